/*
 * Runnable model for a whole job. Besides the job-only fields, it works out thread count, CPU
 * time, memory and I/O from its direct child steps instead of storing them. Most figures take the
 * largest value reported by any child, while CPU time adds all children together. It hides the end
 * time while the job is still running, and it extends the base copy with the job-only fields.
 */
package com.ralnoro.jobmonitor.logparser.model.impl;

import com.ralnoro.jobmonitor.logparser.model.ExecutionStatus;
import com.ralnoro.jobmonitor.logparser.model.IJobInfo;
import com.ralnoro.jobmonitor.logparser.model.IRunnableInfo;
import com.ralnoro.jobmonitor.logparser.model.JobType;

import java.util.Date;

public class JobInfo extends RunnableInfo implements IJobInfo
{
	private String _sOMRLocation;
	private String _sUsername;
	private Integer _iPID;
	private Date _dteGenerated;
	private JobType _jobType;

	public JobInfo()
	{
		super();
	}

	public String getPath()
	{
		return _sOMRLocation;
	}

	public void setPath(
		final String location)
	{
		_sOMRLocation = location;
	}

	public JobType getJobType()
	{
		return _jobType;
	}

	public void setJobType(
		final JobType jobType)
	{
		_jobType = jobType;
	}

	public Date getLastGeneratedTime()
	{
		// Returns a new Date each time so callers cannot change the stored time.
		return _dteGenerated != null ? new Date(_dteGenerated.getTime()) : null;
	}

	public void setLastGeneratedTime(
		final Date generated)
	{
		// Stores its own copy, so later changes to the caller's Date have no effect.
		_dteGenerated = generated != null ? new Date(generated.getTime()) : null;
	}

	public Integer getPID()
	{
		return _iPID;
	}

	public void setPID(
		final Integer pid)
	{
		_iPID = pid;
	}

	public String getUserName()
	{
		return _sUsername;
	}

	public void setUserName(
		final String name)
	{
		_sUsername = name;
	}

	/**
	 * The job's thread count is always derived from its steps, so it cannot be set directly.
	 */
	@Override
	public void setThreadCount(
		final Integer threads)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Largest thread count among the direct children. Children that report null are skipped. For
	 * example, children reporting 2, null and 4 give 4. If there are no children, or every child
	 * reports null, the result is null rather than 0.
	 */
	public Integer getThreadCount()
	{
		Integer threads = 0;
		boolean bThreadsFound = false;
		for (IRunnableInfo step: getStepInfo())
		{
			Integer stepThreads = step.getThreadCount();
			if (stepThreads != null)
			{
				bThreadsFound = true;
				if (stepThreads > threads)
					threads = stepThreads;
			}
		}
		return bThreadsFound ? threads : null;
	}

	/**
	 * Sum of the children's CPU times with nulls skipped, so children with 3 and 5 give 8. Unlike
	 * the thread count, this returns 0 rather than null when nothing is reported.
	 */
	@Override
	public Long getCPUTime()
	{
		Long cpu = 0L;
		for (IRunnableInfo step: getStepInfo())
		{
			Long stepCPU = step.getCPUTime();
			if (stepCPU != null)
				cpu += stepCPU;
		}
		return cpu;
	}

	/**
	 * Largest value reported by a direct child. It starts at 0, so no children, all nulls or only
	 * negative values give 0.
	 */
	@Override
	public Long getSystemMemory()
	{
		Long max = 0L;
		for (IRunnableInfo step: getStepInfo())
		{
			Long stepMem = step.getSystemMemory();
			if (stepMem != null && stepMem > max)
				max = stepMem;
		}
		return max;
	}

	@Override
	public Long getCurrentMemory()
	{
		Long max = 0L;
		for (IRunnableInfo step: getStepInfo())
		{
			Long stepMem = step.getCurrentMemory();
			if (stepMem != null && stepMem > max)
				max = stepMem;
		}
		return max;
	}

	@Override
	public Long getCurrentIO()
	{
		Long max = 0L;
		for (IRunnableInfo step: getStepInfo())
		{
			Long stepIO = step.getCurrentIO();
			if (stepIO != null && stepIO > max)
				max = stepIO;
		}
		return max;
	}

	@Override
	public Long getSystemIO()
	{
		Long max = 0L;
		for (IRunnableInfo step: getStepInfo())
		{
			Long stepIO = step.getSystemIO();
			if (stepIO != null && stepIO > max)
				max = stepIO;
		}
		return max;
	}

	/**
	 * A job still in progress reports no end time, even if one is stored or a child has already
	 * finished.
	 */
	@Override
	public Date getEndTime()
	{
		if (ExecutionStatus.InProgress == getStatus())
			return null;
		else
			return super.getEndTime();
	}

	/**
	 * The base copy builds a JobInfo because this object is an IJobInfo, so the cast holds. That
	 * copy has a null status, so its status is worked out from the copied children.
	 */
	@Override
	public IRunnableInfo copy()
	{
		IJobInfo copy = (IJobInfo)super.copy();
		copy.setJobType(_jobType);
		copy.setPath(_sOMRLocation);
		copy.setLastGeneratedTime(_dteGenerated);
		copy.setPID(_iPID);
		return copy;
	}
}
