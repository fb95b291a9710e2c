/*
 * Wraps a list of executions so JAXB can write each one as a jobExecution element under a
 * jobExecutions root.
 */
package com.ralnoro.svcs.jobmonitor.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="jobExecutions")
public class JobExecutionList {

	private List<JobExecution> _jobExecutions;

    /**
     * The no-arg constructor, which JAXB needs, starts with an empty list rather than null.
     */
    public JobExecutionList() {
    	_jobExecutions = new ArrayList<JobExecution>(0);
    }
    /**
     * Keeps the given list itself, so later changes to it show through.
     */
    public JobExecutionList(List<JobExecution> jobExecutions) {
    	_jobExecutions = jobExecutions;
    }

	@XmlElement(name="jobExecution")
	public List<JobExecution> getJobExecutions() {
		return _jobExecutions;
	}
	public void setJobExecutions(List<JobExecution> jobExecutions) {
		_jobExecutions = jobExecutions;
	}
	
}
