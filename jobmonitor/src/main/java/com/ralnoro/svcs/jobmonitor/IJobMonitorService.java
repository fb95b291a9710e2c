/*
 * Defines the operations a job monitor service offers over jobs, their executions, the step
 * executions within them, messages and log blocks. Writes go through update methods that return a
 * result object. Reads take a filter object or numeric IDs and return model objects or lists of
 * them. Initialize and the two delete methods report their outcome as a boolean.
 */
package com.ralnoro.svcs.jobmonitor;

import com.ralnoro.svcs.jobmonitor.model.Job;
import com.ralnoro.svcs.jobmonitor.model.JobExecution;
import com.ralnoro.svcs.jobmonitor.model.JobExecutionFilter;
import com.ralnoro.svcs.jobmonitor.model.JobExecutionResult;
import com.ralnoro.svcs.jobmonitor.model.JobExecutionsStatusStatistics;
import com.ralnoro.svcs.jobmonitor.model.JobFilter;
import com.ralnoro.svcs.jobmonitor.model.LogBlock;
import com.ralnoro.svcs.jobmonitor.model.Message;
import com.ralnoro.svcs.jobmonitor.model.StepExecution;
import com.ralnoro.svcs.jobmonitor.model.StepExecutionFilter;
import com.ralnoro.svcs.jobmonitor.model.StepExecutionResult;
import com.ralnoro.svcs.jobmonitor.model.UpdateResult;

import java.util.List;

public interface IJobMonitorService {

	/**
	 * The returned JobExecutionResult pairs an UpdateResult with a JobExecution, so one call
	 * yields both the outcome and an execution object.
	 */
	public JobExecutionResult updateJobExecution(JobExecution jobExecution);

	public List<JobExecution> getJobExecutions(JobExecutionFilter filter);

	public JobExecutionsStatusStatistics getJobExecutionsStatusStatistics(JobExecutionFilter filter);

	public List<Job> getJobs(JobFilter filter);

	public boolean deleteJobExecution(int executionID);

	public boolean deleteJob(int jobID);

	public StepExecutionResult updateStepExecution(StepExecution stepExecution);

	public List<StepExecution> getStepExecutions(StepExecutionFilter filter);

	public List<StepExecution> getAncestorsForStepExecution(int stepExecutionID);

	public List<StepExecution> getDescendantsForStepExecution(int stepExecutionID);

	public UpdateResult updateMessage(Message message);

	public List<Message> getMessagesForStepExecution(int stepExecutionID, boolean detailed);

	public List<Message> getMessagesForJobExecution(int executionID, boolean detailed);

	public UpdateResult updateLogBlock(LogBlock logBlock);

	public LogBlock getLogBlock(int executionID, int blockNumber);

	/**
	 * Both log-line reads return a single LogBlock; this one takes a first and a last line number,
	 * while the next takes only a first line number.
	 */
	public LogBlock getLogLines(int executionID, int firstLineNumber, int lastLineNumber);

	public LogBlock getLogLinesToEnd(int executionID, int firstLineNumber);

	public boolean initialize(boolean deleteExisting);

	public Long getMaximumElapsedTime(JobExecutionFilter filter);

    public JobExecution getMostRecentExecutionOfJob(int jobID);

	public StepExecution getMostRecentExecutionOfStep(Integer jobID, Integer stepOccurrence, String piPathPattern);
}
