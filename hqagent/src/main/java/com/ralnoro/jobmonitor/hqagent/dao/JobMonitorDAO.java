/*
 * Hands each of the agent's four DAO interfaces on to one IJobMonitorService. For job and step
 * executions it unwraps the stored record from the service's result object, so callers get the row
 * with its IDs set. Messages go one service call each, in list order.
 */
package com.ralnoro.jobmonitor.hqagent.dao;

import com.ralnoro.svcs.jobmonitor.IJobMonitorService;
import com.ralnoro.svcs.jobmonitor.model.JobExecution;
import com.ralnoro.svcs.jobmonitor.model.LogBlock;
import com.ralnoro.svcs.jobmonitor.model.Message;
import com.ralnoro.svcs.jobmonitor.model.StepExecution;

import java.util.List;

/**
 * The agent's DAOs, each call handed on to the job monitor service.
 */
public class JobMonitorDAO implements IJobExecutionDAO, IStepExecutionDAO, IMessageDAO, IJobLogDAO
{
	private final IJobMonitorService _service;

	public JobMonitorDAO(IJobMonitorService service)
	{
		_service = service;
	}

	public JobExecution updateJobExecution(JobExecution jobExecution)
	{
		return _service.updateJobExecution(jobExecution).getJobExecution();
	}

	public StepExecution updateStepExecution(StepExecution stepExecution)
	{
		return _service.updateStepExecution(stepExecution).getStepExecution();
	}

	public void updateMessages(List<Message> messages)
	{
		// An empty list makes no call; an exception from one message stops the loop with the
		// earlier ones already stored.
		for (Message message : messages)
			_service.updateMessage(message);
	}

	public void updateJobLog(LogBlock logBlock)
	{
		_service.updateLogBlock(logBlock);
	}
}
