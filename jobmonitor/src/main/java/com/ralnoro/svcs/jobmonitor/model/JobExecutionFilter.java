/*
 * Holds optional criteria for choosing job executions, each left null when it should not apply,
 * and renders the set criteria as a readable expression joined by &&. Dates are copied on the way
 * in and out, as in the model classes.
 */
package com.ralnoro.svcs.jobmonitor.model;

import com.ralnoro.jobmonitor.common.Constants;

import java.util.Date;

public class JobExecutionFilter {

	/**
	 * Separator appended after every set criterion; toString trims the last one.
	 */
	private static final String AND = " && ";

	private Integer _jobID;
	private Integer _executionID;
	/**
	 * toString labels afterDate as an inclusive lower bound on start and beforeDate as an
	 * inclusive upper bound.
	 */
	private Date _afterDate;
	private Date _beforeDate;
	private String _nameKeyword;
	private String _platform;
	private JobType _jobType;
	private ExecutionStatus _status;
	private String _hqServiceID;
	private String _userID;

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

	public Date getAfterDate() {
		return _afterDate == null ? null : (Date) _afterDate.clone();
	}
	public void setAfterDate(Date afterDate) {
		_afterDate = afterDate == null ? null : (Date) afterDate.clone();
	}

	public Date getBeforeDate() {
		return _beforeDate == null ? null : (Date) _beforeDate.clone();
	}
	public void setBeforeDate(Date beforeDate) {
		_beforeDate = beforeDate == null ? null : (Date) beforeDate.clone();
	}
	
	public String getNameKeyword() {
		return _nameKeyword;
	}
	public void setNameKeyword(String nameKeyword) {
		_nameKeyword = nameKeyword;
	}

	public String getPlatform() {
		return _platform;
	}
	public void setPlatform(String platform) {
		_platform = platform;
	}

	public JobType getJobType() {
		return _jobType;
	}
	public void setJobType(JobType jobType) {
		_jobType = jobType;
	}

	public ExecutionStatus getStatus() {
		return _status;
	}
	public void setStatus(ExecutionStatus status) {
		_status = status;
	}

	public String getHqServiceID() {
		return _hqServiceID;
	}
	public void setHqServiceID(String hqServiceID) {
		_hqServiceID = hqServiceID;
	}
	
	public String getUserID() {
		return _userID;
	}
	public void setUserID(String userID) {
		_userID = userID;
	}
	
	/**
	 * Each non-null field appends its term and a separator, in declaration order.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("filter=(");
		if (_jobID != null) sb.append("jobid=").append(_jobID).append(AND);
		if (_executionID != null) sb.append("executionid=").append(_executionID).append(AND);
		if (_afterDate != null) {
			sb.append("start>=").append(Constants.DATETIME_FORMAT.get().format(_afterDate)).append(AND);
		}
		if (_beforeDate != null) {
			sb.append("start<=").append(Constants.DATETIME_FORMAT.get().format(_beforeDate)).append(AND);
		}
		if (_nameKeyword != null) sb.append("name contains ").append(_nameKeyword).append(AND);
		if (_platform != null) sb.append("platform=").append(_platform).append(AND);
		if (_jobType != null) sb.append("jobType=").append(_jobType).append(AND);
		if (_status != null) sb.append("status=").append(_status).append(AND);
		if (_hqServiceID != null) sb.append("hqserviceid=").append(_hqServiceID).append(AND);
		if (_userID != null) sb.append("userid=").append(_userID).append(AND);
		// drop the trailing separator
		int length = sb.length() - AND.length();
		// Example: with only jobID 5 set the buffer holds "filter=(jobid=5 && ", whose last four
		// characters equal AND and are cut, giving "filter=(jobid=5)". With nothing set the tail
		// is "er=(", so nothing is cut and the result is "filter=()"; the buffer starts eight
		// characters long, so the index never goes negative.
		if (AND.equals(sb.substring(length))) sb.setLength(length); 
		return sb.append(")").toString();

	}

}
