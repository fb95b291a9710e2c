package com.ralnoro.jobmonitor.hqagent.dao;

import com.ralnoro.svcs.jobmonitor.model.StepExecution;

public interface IStepExecutionDAO
{
	/**
	 * Creates or updates the step execution.
	 * @return the stored step execution, with its IDs set
	 */
	public StepExecution updateStepExecution(StepExecution stepExecution);
}
