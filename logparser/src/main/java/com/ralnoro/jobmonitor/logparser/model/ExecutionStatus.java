/*
 * Lifecycle states of a job or step; RunnableInfo starts every object as InProgress.
 */
package com.ralnoro.jobmonitor.logparser.model;

public enum ExecutionStatus
{
	InProgress,
	Success,
	Warning,
	Error,
	Canceled
}
