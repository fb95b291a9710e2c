/*
 * Kinds of job that a parsed log can describe.
 */
package com.ralnoro.jobmonitor.logparser.model;

public enum JobType
{
	DIJob,
	DMDataJob,
	DMProcessJob
}
