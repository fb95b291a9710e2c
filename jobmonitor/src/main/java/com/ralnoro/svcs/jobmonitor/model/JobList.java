/*
 * Wraps a list of jobs so JAXB can write each one as a job element under a jobs root.
 */
package com.ralnoro.svcs.jobmonitor.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="jobs")
public class JobList {

	private List<Job> _jobs;

    public JobList() {
    	_jobs = new ArrayList<Job>(0);
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public JobList(List<Job> jobs) {
    	_jobs = jobs;
    }

    @XmlElement(name="job")
	public List<Job> getJobs() {
		return _jobs;
	}
	public void setJobs(List<Job> jobs) {
		_jobs = jobs;
	}
	
}
