/*
 * Holds one job's descriptive data as a bean that JAXB and Jackson turn into XML or JSON, with
 * null properties left out of the JSON. Identity rests on the job ID, which equals, hashCode and
 * getId all read, and the deployed date is copied on the way in and out.
 */
package com.ralnoro.svcs.jobmonitor.model;

import com.ralnoro.jobmonitor.common.Constants;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@XmlRootElement(name="job")
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class Job {

	private Integer _jobID;
	private String _jobName;
	private JobType _jobType;
	private String _jobPath;
	private String _platform;
	private String _hqServiceID;
	private Integer _currentDeployedVersion;
	private Date _currentDeployedDate;
	
	/**
	 * Gives code an ID accessor without adding an extra id property to the XML or JSON, where the
	 * value already appears as jobID.
	 */
	@XmlTransient
	@JsonIgnore
	public Integer getId() {
		return _jobID;
	}
	
	public Integer getJobID() {
		return _jobID;
	}
	public void setJobID(Integer jobID) {
		_jobID = jobID;
	}
	public String getJobName() {
		return _jobName;
	}
	public void setJobName(String name) {
		_jobName = name;
	}
	public JobType getJobType() {
		return _jobType;
	}
	public void setJobType(JobType type) {
		_jobType = type;
	}

	public String getJobPath() {
		return _jobPath;
	}
	public void setJobPath(String jobPath) {
		_jobPath = jobPath;
	}

	public String getPlatform() {
		return _platform;
	}
	public void setPlatform(String platform) {
		_platform = platform;
	}
	
	public String getHQServiceID() {
		return _hqServiceID;
	}
	public void setHQServiceID(String serviceID) {
		_hqServiceID = serviceID;
	}

	public Integer getCurrentDeployedVersion() {
		return _currentDeployedVersion;
	}
	public void setCurrentDeployedVersion(Integer version) {
		_currentDeployedVersion = version;
	}

	/**
	 * Date is mutable, so the getter and setter each clone it; changing a Date passed in or handed
	 * out never alters this job.
	 */
	public Date getCurrentDeployedDate() {
		return _currentDeployedDate == null ? null : (Date) _currentDeployedDate.clone();
	}
	public void setCurrentDeployedDate(Date deployedDate) {
		_currentDeployedDate = deployedDate == null ? null : (Date) deployedDate.clone();
	}

	/**
	 * Two jobs that both have an ID are equal when the IDs match; if either ID is null the check
	 * falls back to Object identity, so a job without an ID equals only itself, and a non-Job is
	 * never equal.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof Job) {
			Integer objJobID = ((Job)obj)._jobID;
			if (_jobID != null && objJobID != null) {
				return _jobID.equals(objJobID);
			}
		}
		return super.equals(obj);
	}

	/**
	 * Stays consistent with equals: jobs with the same ID hash alike, and every job without an ID
	 * hashes to 0.
	 */
	public int hashCode() {
		return _jobID != null ? _jobID.intValue() : 0; 
	}
	

	public String toString() {
		StringBuffer sb = new StringBuffer("Job={");
		sb.append("jobID=").append(_jobID);
		sb.append(",jobName=").append(_jobName);
		sb.append(",jobType=").append(_jobType);
		sb.append(",jobPath=").append(_jobPath);
		sb.append(",platform=").append(_platform);
		sb.append(",hqService ID=").append(_hqServiceID);
		sb.append(",deployedVersion=").append(_currentDeployedVersion);
		// A null date prints as "null" instead of going through the shared formatter.
		sb.append(",deployedDate=")
			.append(_currentDeployedDate == null ? "null" : Constants.DATETIME_FORMAT.get().format(_currentDeployedDate));
		return sb.append('}').toString();
	}

}
