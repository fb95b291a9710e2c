/*
 * Shared base for jobs and steps, forming a tree through addStepInfo and the parent link. When
 * values are not set directly, the getters derive them from the children: status from the worst
 * child status, start time from the earliest child start and end time from the latest child end.
 * Message lists are kept by reference. The copy method rebuilds the tree with only the identifying
 * fields.
 */
package com.ralnoro.jobmonitor.logparser.model.impl;

import com.ralnoro.jobmonitor.logparser.model.ExecutionStatus;
import com.ralnoro.jobmonitor.logparser.model.IJobInfo;
import com.ralnoro.jobmonitor.logparser.model.IMessageInfo;
import com.ralnoro.jobmonitor.logparser.model.IRunnableInfo;
import com.ralnoro.jobmonitor.logparser.model.IStepInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class RunnableInfo implements IRunnableInfo
{
	/**
	 * Step type that makes getARMDescendantSteps stop at a step and not descend into its children.
	 */
	private static final String LOOP_TYPE = "Loop";
	private Date _dteStart;
	private Date _dteEnd;
	private String _sName;
	private String _sServerName;
	private String _sID;
	private Integer _iThreads;
	private Integer _iIteration;
	private ExecutionStatus _status;
	/**
	 * Starts true, so a newly built object counts as updated until someone clears the flag.
	 */
	private boolean _updated = true;
	private List<IMessageInfo> _lStatusMessages;
	private List<IMessageInfo> _lErrors;
	private List<IMessageInfo> _lWarnings;
	private List<IRunnableInfo> _lSteps = new ArrayList<IRunnableInfo>();
	private IRunnableInfo _parent;
	private Object _data;

	public RunnableInfo()
	{
		_lStatusMessages = new ArrayList<IMessageInfo>();
		_lErrors = new ArrayList<IMessageInfo>();
		_lWarnings = new ArrayList<IMessageInfo>();

		// New objects start InProgress, so getStatus returns this stored value and does not derive
		// one until the status is set to null.
		_status = ExecutionStatus.InProgress;
	}

	public String getName()
	{
		return _sName;
	}

	public void setName(
		final String name)
	{
		_sName = name;
	}

	public Integer getThreadCount()
	{
		return _iThreads;
	}

	public void setThreadCount(
		final Integer threads)
	{
		_iThreads = threads;
	}

	public String getServerName()
	{
		return _sServerName;
	}

	public void setServerName(
		final String server)
	{
		_sServerName = server;
	}

	public boolean isUpdated()
	{
		return _updated;
	}

	public void setUpdated(
		final boolean updated)
	{
		_updated = updated;
	}

	@Override
	public void setStatus(
		final ExecutionStatus status)
	{
		// Passing null turns on the status derived from the children in getStatus.
		_status = status;
	}

	/**
	 * Uses the stored status when there is one. Otherwise any child with Error gives Error;
	 * failing that, any child with Warning gives Warning; otherwise the result is Success,
	 * including when there are no children. For example, children with Warning and Error give
	 * Error.
	 */
	public ExecutionStatus getStatus()
	{
		if (_status != null)
			return _status;

		for (IRunnableInfo step: getStepInfo())
			if (step.getStatus() == ExecutionStatus.Error)
				return ExecutionStatus.Error;
		for (IRunnableInfo step: getStepInfo())
			if (step.getStatus() == ExecutionStatus.Warning)
				return ExecutionStatus.Warning;
		return ExecutionStatus.Success;
	}

	@Override
	public void setStatusMessages(
		final List<IMessageInfo> messages)
	{
		// Keeps the given list itself, so later changes to it show up here.
		_lStatusMessages = messages;
	}

	@Override
	public List<IMessageInfo> getStatusMessages()
	{
		return _lStatusMessages;
	}

	@Override
	public void setErrors(
		final List<IMessageInfo> errors)
	{
		_lErrors = errors;
	}

	public List<IMessageInfo> getErrors()
	{
		return _lErrors;
	}

	@Override
	public void setWarnings(
		final List<IMessageInfo> warnings)
	{
		_lWarnings = warnings;
	}

	public List<IMessageInfo> getWarnings()
	{
		return _lWarnings;
	}

	public List<IRunnableInfo> getStepInfo()
	{
		return _lSteps;
	}

	/**
	 * Adds the child and then points its parent back at this object, keeping the tree links in
	 * both directions.
	 */
	public void addStepInfo(
		final IRunnableInfo step)
	{
		_lSteps.add(step);
		step.setParent(this);
	}

	/**
	 * Walks the tree depth first. A direct child that is an IStepInfo and is either a Loop or has
	 * no children is taken as it is; any other child is searched recursively. For example, a job
	 * holding a Loop step with three iterations returns only the Loop step.
	 */
	public List<IStepInfo> getARMDescendantSteps()
	{
		List<IStepInfo> steps = new ArrayList<IStepInfo>();
		for (IRunnableInfo runnable: _lSteps)
			if (runnable instanceof IStepInfo && (LOOP_TYPE.equals(((IStepInfo)runnable).getStepType()) || runnable.getStepInfo().size() == 0))
				steps.add((IStepInfo)runnable);
			else 
				steps.addAll(runnable.getARMDescendantSteps());
		return steps;
	}

	public IRunnableInfo getParent()
	{
		return _parent;
	}

	public void setParent(
		final IRunnableInfo parent)
	{
		_parent = parent;
	} 

	public Integer getIteration()
	{
		return _iIteration;
	}

	public void setIteration(
		final Integer iteration)
	{
		_iIteration = iteration;
	}

	public String getID()
	{
		return _sID;
	}

	public void setID(
		final String id)
	{
		_sID = id;
	}

	/**
	 * A stored start wins. Otherwise the earliest non-null child start is used, and it is null
	 * when there are no children or no child has a start. The Date returned is always a new one.
	 */
	public Date getStartTime()
	{
		if (_dteStart != null)
			return new Date(_dteStart.getTime());
		else
		{
			List<IRunnableInfo> steps = getStepInfo();
			if (steps.size() == 0)
				return null;

			Date start = null;
			for (IRunnableInfo info: steps)
			{
				Date current = info.getStartTime();
				if (current == null)
					continue;
				else if (start == null)
					start = current;
				else if (current.before(start))
					start = current;
			}
			return start == null ? null : new Date(start.getTime());
		}
	}

	public void setStartTime(
		final Date start)
	{
		_dteStart = start != null ? new Date(start.getTime()) : null;
	}

	/**
	 * Same as getStartTime but takes the latest child end. A JobInfo child that is still in
	 * progress contributes null.
	 */
	public Date getEndTime()
	{
		if (_dteEnd != null)
			return new Date(_dteEnd.getTime());

		List<IRunnableInfo> steps = getStepInfo();
		if (steps.size() == 0)
			return null;

		Date end = null;
		for (IRunnableInfo info: steps)
		{
			Date current = info.getEndTime();
			if (current == null)
				continue;
			else if (end == null)
				end = current;
			else if (current.after(end))
				end = current;
		}
		return end == null ? null : new Date(end.getTime());
	}

	public void setEndTime(
		final Date end)
	{
		_dteEnd = end != null ? new Date(end.getTime()) : null;
	}

	public Object getData()
	{
		return _data;
	}

	public void setData(
		final Object data)
	{
		_data = data;
	}

	/**
	 * Copies only the name, server, ID, iteration and children, each child copied recursively.
	 * Times, messages, thread count, data and parent are not carried over. The null status makes
	 * the copy derive its status from the copied children. Objects that are neither jobs nor steps
	 * give null.
	 */
	public IRunnableInfo copy()
	{
		IRunnableInfo copy;
		if (this instanceof IJobInfo)
			copy = new JobInfo();
		else if (this instanceof IStepInfo)
		{
			copy = new StepInfo();
		}
		else
			return null;

		copy.setName(_sName);
		copy.setServerName(_sServerName);
		copy.setID(_sID);
		copy.setIteration(_iIteration);
		copy.setStatus(null);

		for (IRunnableInfo runnable: _lSteps)
			copy.addStepInfo(runnable.copy());
		return copy;
	}

	@Override
	public String toString()
	{
		// For example, name "Load", ID "s1", iteration 2 and three children give "Load (s1) - 2 (3
		// children)".
		return getName() + (_sID != null ? " (" + _sID + ")" : "") + (_iIteration != null ? " - " + _iIteration : "") + " (" + _lSteps.size() + " children)";
	}
}
