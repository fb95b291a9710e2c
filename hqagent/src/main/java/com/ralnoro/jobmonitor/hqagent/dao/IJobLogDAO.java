package com.ralnoro.jobmonitor.hqagent.dao;

import com.ralnoro.svcs.jobmonitor.model.LogBlock;

public interface IJobLogDAO
{
	/**
	 * Creates or updates the block of log text.
	 */
	public void updateJobLog(LogBlock logBlock);
}
