package com.ralnoro.svcs.jobmonitor.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Represents a collection of step executions.
 */
@XmlRootElement(name = "stepExecutions")
public class StepExecutionList {
    private List<StepExecution> _stepExecutions;

    /**
     * Creates an empty collection with no step executions.
     */
    public StepExecutionList() {
        // Starts empty, so getStepExecutions returns a non-null list after the no-argument
        // constructor.
        _stepExecutions = new ArrayList<StepExecution>(0);
    }

    /**
     * Creates an collection based on the given list of step executions.
     *
     * @param stepExecutions
     *            The list of step executions.
     */
    public StepExecutionList(List<StepExecution> stepExecutions) {
        // Stores the caller's list itself, so later changes to it show through. A null list is
        // kept as null.
        _stepExecutions = stepExecutions;
    }

    /**
     * Gets the step executions.
     *
     * @return The list of step executions.
     */
    @XmlElement(name = "stepExecution")
    public List<StepExecution> getStepExecutions() {
        // Each entry is marshalled as a repeated "stepExecution" element.
        return _stepExecutions;
    }

    /**
     * Sets the step executions.
     *
     * @param stepExecutions
     *            The list of step executions.
     */
    public void setStepExecutions(List<StepExecution> stepExecutions) {
        _stepExecutions = stepExecutions;
    }
}
