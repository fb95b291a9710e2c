package com.ralnoro.svcs.jobmonitor.model;

/**
 * Represents the result of a step execution persistence request.
 */
public class StepExecutionResult {
    /**
     * Both fields are set only in the constructor, and there are no setters.
     */
    private UpdateResult _result;
    private StepExecution _execution;

    /**
     * Creates a new result instance.
     *
     * @param result
     *            The result.
     * @param execution
     *            The step execution.
     */
    public StepExecutionResult(UpdateResult result, StepExecution execution) {
        _result = result;
        _execution = execution;
    }

    /**
     * Gets the result.
     *
     * @return The result.
     */
    public UpdateResult getResult() {
        return _result;
    }

    /**
     * Gets the step execution object.
     *
     * @return The step execution.
     */
    public StepExecution getStepExecution() {
        return _execution;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Produces, for example, "Create:StepExecution={...}". A null result or execution throws
        // NullPointerException.
        return new StringBuffer(_result.toString()).append(':').append(_execution.toString()).toString();
    }
}
