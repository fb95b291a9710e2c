/*
 * Carries one run of a job: the job's identifying and deployment details alongside the run's user,
 * log path, status, start and end dates, resource figures and process data, plus
 * previousElapsedTimesMean, trend and outlier. It is a plain bean written by JAXB as a
 * jobExecution element and by Jackson with null properties omitted. Identity rests on the
 * execution ID, not the job ID, so separate runs of one job stay distinct objects under equals and
 * hashCode.
 */
package com.ralnoro.svcs.jobmonitor.model;

import com.ralnoro.jobmonitor.common.Constants;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@XmlRootElement(name="jobExecution")
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class JobExecution {
	
	/**
	 * The job ID links the run to its Job, while the execution ID names this run and is the one
	 * equals and hashCode use.
	 */
	private Integer _jobID;
	private Integer _executionID;
	/**
	 * These job details mirror Job's fields, though deployedVersion and deployedDate here lack the
	 * current prefix that Job's names carry.
	 */
	private String _jobName;
	private JobType _jobType;
	private String _jobPath;
	private String _platform;
	private String _hqServiceID;
	private Integer _deployedVersion;
	private Date _deployedDate;
	private String _userID;
	private String _logPath;
	private ExecutionStatus _status;
	private Date _startDate;
	private Date _endDate;
	private Long _elapsedTime;
	private Long _cpuTime;
	private Long _memory;
	private Long _io;
	private Integer _threadCount;
	private Integer _processID;
	
	private Long _previousElapsedTimesMean;
	private Trend _trend;
	private Boolean _outlier;
	
	/**
	 * Exposes the execution ID to code while keeping it out of the serialized form, where it
	 * already appears as executionID.
	 */
	@XmlTransient
	@JsonIgnore
	public Integer getId() {
		return _executionID;
	}
	
	public Integer getJobID() {
		return _jobID;
	}
	public void setJobID(Integer jobID) {
		_jobID = jobID;
	}

	public Integer getExecutionID() {
		return _executionID;
	}
	public void setExecutionID(Integer executionID) {
		_executionID = executionID;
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

	public Integer getDeployedVersion() {
		return _deployedVersion;
	}
	public void setDeployedVersion(Integer version) {
		_deployedVersion = version;
	}

	/**
	 * Every Date field is cloned in both its getter and setter, so callers and this object never
	 * share a mutable Date.
	 */
	public Date getDeployedDate() {
		return _deployedDate == null ? null : (Date) _deployedDate.clone();
	}
	public void setDeployedDate(Date deployedDate) {
		_deployedDate = deployedDate == null ? null : (Date) deployedDate.clone();
	}

	public String getUserID() {
		return _userID;
	}
	public void setUserID(String userID) {
		_userID = userID;
	}

	public String getLogPath() {
		return _logPath;
	}
	public void setLogPath(String logPath) {
		_logPath = logPath;
	}

	public ExecutionStatus getStatus() {
		return _status;
	}
	public void setStatus(ExecutionStatus status) {
		_status = status;
	}

	public Date getStartDate() {
		return _startDate == null ? null : (Date) _startDate.clone();
	}
	public void setStartDate(Date startDate) {
		_startDate = startDate == null ? null : (Date) startDate.clone();
	}
	
	public Date getEndDate() {
		return _endDate == null ? null : (Date) _endDate.clone();
	}
	public void setEndDate(Date endDate) {
		_endDate = endDate == null ? null : (Date) endDate.clone();
	}

	/**
	 * The resource figures are boxed Longs, so an unset value stays null and Jackson leaves it out
	 * of the JSON.
	 */
	public Long getElapsedTime() {
		return _elapsedTime;
	}
	public void setElapsedTime(Long elapsedTime) {
		_elapsedTime = elapsedTime;
	}

	public Long getCPUTime() {
		return _cpuTime;
	}
	public void setCPUTime(Long cpuTime) {
		_cpuTime = cpuTime;
	}

	public Long getMemory() {
		return _memory;
	}
	public void setMemory(Long memory) {
		_memory = memory;
	}

	public Long getIO() {
		return _io;
	}
	public void setIO(Long io) {
		_io = io;
	}

	public Integer getThreadCount() {
		return _threadCount;
	}
	public void setThreadCount(Integer threadCount) {
		_threadCount = threadCount;
	}

	public Integer getProcessID() {
		return _processID;
	}
	public void setProcessID(Integer processID) {
		_processID = processID;
	}
	
	/**
	 * These three values carry no logic here; they are stored as given and printed at the end of
	 * toString.
	 */
	public Long getPreviousElapsedTimesMean() { 
		return _previousElapsedTimesMean;
	}
	public void setPreviousElapsedTimesMean(Long previousElapsedTimesMean) { 
		_previousElapsedTimesMean = previousElapsedTimesMean;
	}
	
	public Trend getTrend() {
		return _trend;
	}
	public void setTrend(Trend trend) { 
		_trend = trend;
	}

	/**
	 * Returns the boxed Boolean, so callers must allow for null when the flag was never set.
	 */
	public Boolean isOutlier() {
		return _outlier; 
	}
	public void setOutlier(Boolean outlier) { 
		_outlier = outlier;
	}

	/**
	 * Executions that both have IDs are equal exactly when the IDs match; if either lacks one the
	 * check falls back to Object identity, and any non-JobExecution is unequal.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof JobExecution) {
			Integer objExecID = ((JobExecution)obj)._executionID;
			if (_executionID != null && objExecID != null) {
				return _executionID.equals(objExecID);
			}
		}
		return super.equals(obj);
	}

	/**
	 * Returns the execution ID itself, or 0 when there is none, which keeps hashing in line with
	 * equals.
	 */
	public int hashCode() {
		return _executionID != null ? _executionID.intValue() : 0; 
	}
	

	/**
	 * Lists every field in a fixed order with the execution ID first; null dates print as "null"
	 * and the rest go through Constants.DATETIME_FORMAT.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("JobExecution={");
		sb.append("executionID=").append(_executionID);
		sb.append(",jobID=").append(_jobID);
		sb.append(",jobName=").append(_jobName);
		sb.append(",jobType=").append(_jobType);
		sb.append(",jobPath=").append(_jobPath);
		sb.append(",platform=").append(_platform);
		sb.append(",hqService ID=").append(_hqServiceID);
		sb.append(",deployedVersion=").append(_deployedVersion);
		sb.append(",deployedDate=")
			.append(_deployedDate == null ? "null" : Constants.DATETIME_FORMAT.get().format(_deployedDate));
		sb.append(",userID=").append(_userID);
		sb.append(",logPath=").append(_logPath);
		sb.append(",status=").append(_status);
		sb.append(",startDate=")
			.append(_startDate == null ? "null" : Constants.DATETIME_FORMAT.get().format(_startDate));
		sb.append(",endDate=")
			.append(_endDate == null ? "null" : Constants.DATETIME_FORMAT.get().format(_endDate));
		sb.append(",elapsedTime=").append(_elapsedTime);
		sb.append(",cpuTime=").append(_cpuTime);
		sb.append(",memory=").append(_memory);
		sb.append(",io=").append(_io);
		sb.append(",threadCount=").append(_threadCount);
		sb.append(",processID=").append(_processID);
		sb.append(",previousElapsedTimesMean=").append(_previousElapsedTimesMean);
		sb.append(",trend=").append(_trend);
		sb.append(",outlier=").append(_outlier);
		return sb.append('}').toString();
	}

}
