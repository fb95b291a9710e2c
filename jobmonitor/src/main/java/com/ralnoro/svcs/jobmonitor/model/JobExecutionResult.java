/*
 * Pairs the outcome of an update with the job execution it concerns; both are fixed at
 * construction.
 */
package com.ralnoro.svcs.jobmonitor.model;

public class JobExecutionResult {

	private UpdateResult _result;
	private JobExecution _execution;

	public JobExecutionResult(UpdateResult result, JobExecution execution) {
		_result = result;
		_execution = execution;
	}

	public UpdateResult getResult() {
		return _result;
	}
	
	public JobExecution getJobExecution() {
		return _execution;
	}

	/**
	 * Renders as result:execution using each part's own toString.
	 */
	public String toString() {
		return new StringBuffer(_result.toString()).append(':').append(_execution.toString()).toString();
	}

}
