package com.ralnoro.jobmonitor.logparser.model;

/**
 * A step within a job. Unlike a job, a step stores its own CPU, memory and I/O values instead of
 * aggregating them from its children.
 */
public interface IStepInfo extends IRunnableInfo
{
	/**
	 * Get the number of rows processed for this object.
	 * @return rows processed.
	 */
	public Long getRowsProcessed();

	/**
	 * Set the number of rows processed for this object.
	 * @param rows - rows processed.
	 */
	public void setRowsProcessed(Long rows);

	/**
	 * Get the type of the step.
	 * @return
	 */
	public String getStepType();

	/**
	 * Set the type of the step.
	 * @param type - the step type
	 */
	public void setStepType(String type);

	/**
	 * Set the CPU time (nominal) for the object.
	 * @param cpu - the CPU time
	 */
	public void setCPUTime(Long cpu);

	/**
	 * Set the physical memory for the environment.
	 * @param mem - the system memory
	 */
	public void setSystemMemory(Long mem);

	/**
	 * Set the memory used by the object.
	 * @param mem - the current memory
	 */
	public void setCurrentMemory(Long mem);

	/**
	 * Set the current I/O value of the object.
	 * @param io - the current I/O
	 */
	public void setCurrentIO(Long io);

	/**
	 * Set the system I/O value of the object.
	 * @param io - the system I/O
	 */
	public void setSystemIO(Long io);

	/**
	 * Carried over by copy() along with the step type; the metric values are not.
	 */
	public Integer getLoopLength();

	public void setLoopLength(Integer length);

}
