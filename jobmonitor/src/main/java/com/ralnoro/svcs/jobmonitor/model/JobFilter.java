/*
 * Holds optional job selection criteria, each null when unused, and prints the set ones joined by
 * &&.
 */
package com.ralnoro.svcs.jobmonitor.model;

public class JobFilter {

	private static final String AND = " && ";

	private Integer _jobID;
	private String _nameKeyword;
	private String _platform;
	private JobType _jobType;
	
	/**
	 * Leaves every criterion null, so a fresh filter prints as "filter=()".
	 */
	public JobFilter() { }

	public Integer getJobID() {
		return _jobID;
	}
	public void setJobID(Integer jobID) {
		_jobID = jobID;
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

	public String toString() {
		StringBuffer sb = new StringBuffer("filter=(");
		if (_jobID != null) sb.append("jobid=").append(_jobID).append(AND);
		if (_nameKeyword != null) sb.append("name contains ").append(_nameKeyword).append(AND);
		if (_platform != null) sb.append("platform=").append(_platform).append(AND);
		if (_jobType != null) sb.append("jobType=").append(_jobType).append(AND);
		// drop the trailing separator
		int length = sb.length() - AND.length();
		// Cuts the final separator: jobType DIJob alone gives "filter=(jobType=DIJob && ", trimmed
		// to "filter=(jobType=DIJob)".
		if (AND.equals(sb.substring(length))) sb.setLength(length); 
		return sb.append(")").toString();

	}

}
