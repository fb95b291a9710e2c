/*
 * Counts job executions by status, with one counter for each ExecutionStatus value, and is
 * serialized by JAXB and Jackson.
 */
package com.ralnoro.svcs.jobmonitor.model;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@XmlRootElement(name="jobExecutionsStatusStatistics")
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class JobExecutionsStatusStatistics {
	
	/**
	 * The counters are primitive ints, so they start at 0 and the NON_NULL setting never drops
	 * them from the JSON.
	 */
	private int _inProgressCount;
	private int _successfulCount;
	private int _warningCount;
	private int _errorCount;
	private int _canceledCount;
	
	public int getInProgressCount() { return _inProgressCount; }
	public void setInProgressCount(int inProgressCount) {
		_inProgressCount = inProgressCount;
	}

	public int getSuccessfulCount() { return _successfulCount; }
	public void setSuccessfulCount(int successfulCount) {
		_successfulCount = successfulCount;
	}

	public int getWarningCount() { return _warningCount; }
	public void setWarningCount(int warningCount) {
		_warningCount = warningCount;
	}

	public int getErrorCount() { return _errorCount; }
	public void setErrorCount(int errorCount) {
		_errorCount = errorCount;
	}

	public int getCanceledCount() { return _canceledCount; }
	public void setCanceledCount(int canceledCount) {
		_canceledCount = canceledCount;
	}

	/**
	 * Prints the five counts in ExecutionStatus declaration order, for example in
	 * progress=2,successful=5,warning=0,error=1,canceled=0.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder("JobExecutionsStatusStatistics={");
		sb.append("in progress=").append(_inProgressCount);
		sb.append(",successful=").append(_successfulCount);
		sb.append(",warning=").append(_warningCount);
		sb.append(",error=").append(_errorCount);
		sb.append(",canceled=").append(_canceledCount);
		return sb.append("}").toString();
	}

}
