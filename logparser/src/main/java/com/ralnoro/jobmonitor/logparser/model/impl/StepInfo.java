/*
 * Adds to the shared RunnableInfo node the data that a single step carries: a step type, a loop
 * length, and CPU, memory, I/O and row counts, each held through a plain getter and setter pair
 * with no checks or derivation.
 */
package com.ralnoro.jobmonitor.logparser.model.impl;

import com.ralnoro.jobmonitor.logparser.model.IRunnableInfo;
import com.ralnoro.jobmonitor.logparser.model.IStepInfo;

/**
 * Stores its own metrics. Every metric stays null until it is set.
 */
public class StepInfo extends RunnableInfo implements IStepInfo
{
	private Long _dCPU;
	private Long _iSystemMemory;
	private Long _iCurrentMemory;
	private Long _iSystemIO;
	private Long _iCurrentIO;
	private Long _iRows;
	/**
	 * When this equals "Loop", RunnableInfo.getARMDescendantSteps returns the step whole instead
	 * of descending into its children.
	 */
	private String _sType;
	private Integer _iLoopLength;

	@Override
	public Long getRowsProcessed()
	{
		return _iRows;
	}

	@Override
	public void setRowsProcessed(
		final Long rows)
	{
		_iRows = rows;
	}

	public String getStepType()
	{
		return _sType;
	}

	@Override
	public void setStepType(
		final String type)
	{
		_sType = type;
	}

	@Override
	public Long getCPUTime()
	{
		return _dCPU;
	}

	@Override
	public void setCPUTime(
		final Long cpu)
	{
		_dCPU  = cpu;
	}

	@Override
	public Long getSystemMemory()
	{
		return _iSystemMemory;
	}

	@Override
	public void setSystemMemory(
		final Long mem)
	{
		_iSystemMemory = mem;
	}

	@Override
	public Long getCurrentMemory()
	{
		return _iCurrentMemory;
	}

	@Override
	public void setCurrentMemory(
		final Long mem)
	{
		_iCurrentMemory = mem;
	}

	@Override
	public Long getCurrentIO()
	{
		return _iCurrentIO;
	}

	@Override
	public void setCurrentIO(
		final Long io)
	{
		_iCurrentIO = io;
	}

	@Override
	public Long getSystemIO()
	{
		return _iSystemIO;
	}

	@Override
	public void setSystemIO(
		final Long io)
	{
		_iSystemIO = io;
	}

	/**
	 * For an IStepInfo that is not also an IJobInfo, super.copy builds a new StepInfo, which makes
	 * the casts to IStepInfo hold.
	 */
	@Override
	public IRunnableInfo copy()
	{
		// Adds the step type and loop length to what RunnableInfo.copy carries. CPU, memory, I/O
		// and row counts stay null in the copy.
		IRunnableInfo copy = super.copy();
		((IStepInfo)copy).setStepType(_sType);
		((IStepInfo)copy).setLoopLength(_iLoopLength);
		return copy;
	}

	@Override
	public Integer getLoopLength()
	{
		return _iLoopLength;
	}

	@Override
	public void setLoopLength(
		final Integer length)
	{
		_iLoopLength = length;
	}
}
