/*
 * Job-level view of a run: on top of the shared runnable fields it carries the job's path, type,
 * last generated time, process ID and user name.
 */
package com.ralnoro.jobmonitor.logparser.model;

import java.util.Date;

public interface IJobInfo extends IRunnableInfo
{
	public abstract String getPath();

	public abstract void setPath(String path);

	public abstract JobType getJobType();

	public abstract void setJobType(JobType type);

	public abstract Date getLastGeneratedTime();

	public abstract void setLastGeneratedTime(Date time);

	public abstract Integer getPID();

	public abstract void setPID(Integer pid);

	public abstract String getUserName();

	public abstract void setUserName(String name);
}
