/*
 * Severity used to sort parsed messages into status, warning or error lists.
 */
package com.ralnoro.jobmonitor.logparser.model;

public enum MessageLevel
{
	Info,
	Warning,
	Error
}
