package com.ralnoro.jobmonitor.hqagent.dao;

import com.ralnoro.svcs.jobmonitor.model.JobExecution;

public interface IJobExecutionDAO
{
	/**
	 * Creates or updates the job execution.
	 * @return the stored job execution, with its IDs set
	 */
	public JobExecution updateJobExecution(JobExecution jobExecution);
}
