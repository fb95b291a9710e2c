package com.ralnoro.jobmonitor.logparser.model;

import java.util.Date;
import java.util.List;

/**
 * A node in the job and step tree. When a container has no value of its own for start time, end
 * time or status, it derives that value from its children. A JobInfo always aggregates its metrics
 * from its direct children.
 */
public interface IRunnableInfo
{
	/**
	 * Get the name of the step/job.
	 * @return the name of the object
	 */
	public abstract String getName();

	/**
	 * Set the name of the object.
	 * @param name of the object.
	 */
	public abstract void setName(String name);

	/**
	 * Get the start time of the object.
	 * @return the start time.
	 */
	public abstract Date getStartTime();

	/**
	 * Get the end time of the object.
	 * @return the end time.
	 */
	public abstract Date getEndTime();

	/**
	 * Get the CPU time (nominal) for the object.
	 * @return
	 */
	public abstract Long getCPUTime();

	/**
	 * Get the physical memory for the environment when the object last executed.
	 * @return physical memory for the environment
	 */
	public abstract Long getSystemMemory();

	/**
	 * Get the memory used by the object last execution.
	 * @return physical memory used during last execution.
	 */
	public abstract Long getCurrentMemory();

	/**
	 * Get the current I/O value of the object.
	 * @return current I/O value.
	 */
	public abstract Long getCurrentIO();

	/**
	 * Get the system I/O value of the object.
	 * @return system I/O value.
	 */
	public abstract Long getSystemIO();

	/**
	 * Get the number of threads that this objects descendants use.
	 * 
	 * @return
	 */
	public abstract Integer getThreadCount();

	/**
	 * Set the number of threads that this objects descendants use.
	 * @param threads - number of threads
	 */
	public abstract void setThreadCount(Integer threads);

	/**
	 * Get the server where the job ran.
	 * @return
	 */
	public abstract String getServerName();

	/**
	 * Set the server where the job ran.
	 * @param server - the server
	 */
	public abstract void setServerName(String server);

	/**
	 * Determines if the data in the container has been updated.
	 * @return true if updated
	 */
	public abstract boolean isUpdated();

	/**
	 * Set the updated flag.
	 * @param updated - updated flag
	 */
	public abstract void setUpdated(boolean updated);

	/**
	 * Get the status of the object. This determines if the object has completed execution or if it is still in progress.
	 * @return the execution status
	 */
	public abstract ExecutionStatus getStatus();

	/**
	 * Set the status of the object.
	 * @param status
	 */
	public abstract void setStatus(ExecutionStatus status);

	/**
	 * Get all info messages
	 * @return list of info messages
	 */
	public abstract List<IMessageInfo> getStatusMessages();

	/**
	 * Set all info messages
	 * @param messages - list of info messages
	 */
	public abstract void setStatusMessages(List<IMessageInfo> messages);

	/**
	 * Get all errors
	 * @return list of errors
	 */
	public abstract List<IMessageInfo> getErrors();

	/**
	 * Set all errors
	 * @param errors - list of errors
	 */
	public abstract void setErrors(List<IMessageInfo> errors);

	/**
	 * Get all warnings
	 * @return list of warnings
	 */
	public abstract List<IMessageInfo> getWarnings();

	/**
	 * Set all warnings
	 * @param warnings - list of warnings
	 */
	public abstract void setWarnings(List<IMessageInfo> warnings);

	/**
	 * Get all child objects. For containers (jobs), this will return the list of steps. e.g., for loops, the iterations. For steps, loops and 
	 * cluster operation (e.g., table loads).
	 * @return - list of steps contained in the container
	 */
	public abstract List<IRunnableInfo> getStepInfo();

	/**
	 * Add an execution step to the object. This will also set the containers parent object to the current object.
	 * @param step - the step
	 */
	public abstract void addStepInfo(IRunnableInfo step);

	/**
	 * Get all descendant steps that are loops or have no children.
	 * @return - list of matching descendant steps.
	 */
	public List<IStepInfo> getARMDescendantSteps();

	/**
	 * Get the parent of the object. The job is the only object that should not have a parent.
	 * @return the parent.
	 */
	public abstract IRunnableInfo getParent();

	/**
	 * Set the parent of the object.
	 * @param parent - the parent
	 */
	public abstract void setParent(IRunnableInfo parent);

	/**
	 * Get the iteration number.
	 * @return iteration number or null if this is not an iteration
	 */
	public abstract Integer getIteration();

	/**
	 * Set the iteration of the object.
	 * @param iteration - the iteration
	 */
	public abstract void setIteration(Integer iteration);

	/**
	 * Get the id of the object.
	 * @return the id
	 */
	public abstract String getID();

	/**
	 * Set the id of the object.
	 * @param id - the id
	 */
	public abstract void setID(String id);

	/**
	 * Set the start time of the object.
	 * @param start - the start time
	 */
	public abstract void setStartTime(Date start);

	/**
	 * Set the end time of the object.
	 * @param end - the end time
	 */
	public abstract void setEndTime(Date end);

	/**
	 * Get any data attached to the object.
	 * @return any data
	 */
	public abstract Object getData();

	/**
	 * Attach generic data to the container.
	 * @param data - any data
	 */
	public abstract void setData(Object data);

	/**
	 * Copies the node and, recursively, its children, and parents each child copy to the new node.
	 * Times, thread count, messages, data and the updated flag are not carried over. The copy's
	 * status is cleared to null, so RunnableInfo derives it from the copied children instead of
	 * starting as InProgress. Subtypes other than job or step return null.
	 */
	public IRunnableInfo copy();
}
