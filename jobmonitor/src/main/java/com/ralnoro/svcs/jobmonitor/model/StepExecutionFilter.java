package com.ralnoro.svcs.jobmonitor.model;

import com.ralnoro.jobmonitor.common.Constants;

import java.util.Date;

/**
 * Defines filter criteria for queries against step execution records.
 */
public class StepExecutionFilter {
    /**
     * Separates criteria in toString, and is also matched to strip the trailing separator.
     */
    private static final String AND = " && ";

    /**
     * Null criteria mean no filter and are left out of toString.
     */
    private Integer _jobID;
    private Integer _executionID;
    /**
     * This is a primitive, so false means no restriction on step level and it is not printed.
     */
    private boolean _rootLevelOnly;
    private Integer _stepID;
    private Integer _stepExecutionID;
    private Integer _iterationIndex;
    private Integer _parentStepID;
    private Integer _parentStepExecutionID;
    private String _ancestorStepsIterationKey;
    private Integer _deployedVersion;
    private Date _afterDate;
    private Date _beforeDate;

    /**
     * Gets the job identifier.
     *
     * @return The job identifier.
     */
    public Integer getJobID() {
        return _jobID;
    }

    /**
     * Sets the job identifier.
     *
     * @param jobID
     *            The job identifier.
     */
    public void setJobID(Integer jobID) {
        _jobID = jobID;
    }

    /**
     * Gets the execution identifier.
     *
     * @return The execution identifier.
     */
    public Integer getExecutionID() {
        return _executionID;
    }

    /**
     * Sets the execution identifier.
     *
     * @param executionID
     *            The execution identifier.
     */
    public void setExecutionID(Integer executionID) {
        _executionID = executionID;
    }

    /**
     * Gets whether only root level steps should be filtered.
     *
     * @return True if only root level steps should be filtered; otherwise,
     *         false.
     */
    public boolean getRootLevelOnly() {
        return _rootLevelOnly;
    }

    /**
     * Sets whether only root level steps should be filtered.
     *
     * @param rootLevelOnly
     *            True if only root level steps should be filtered; otherwise,
     *            false.
     */
    public void setRootLevelOnly(boolean rootLevelOnly) {
        _rootLevelOnly = rootLevelOnly;
    }

    /**
     * Gets the step ID.
     *
     * @return The step ID.
     */
    public Integer getStepID() {
        return _stepID;
    }

    /**
     * Sets the step ID.
     *
     * @param stepID
     *            The step ID.
     */
    public void setStepID(Integer stepID) {
        _stepID = stepID;
    }

    /**
     * Gets the step execution ID.
     *
     * @return The step execution ID.
     */
    public Integer getStepExecutionID() {
        return _stepExecutionID;
    }

    /**
     * Sets the step execution ID.
     *
     * @param stepExecutionID
     *            The step execution ID.
     */
    public void setStepExecutionID(Integer stepExecutionID) {
        _stepExecutionID = stepExecutionID;
    }

    /**
     * Gets the step iteration index.
     *
     * @return The step iteration index.
     */
    public Integer getIterationIndex() {
        return _iterationIndex;
    }

    /**
     * Sets the step iteration index.
     *
     * @param iterationIndex
     *            The step iteration index.
     */
    public void setIterationIndex(Integer iterationIndex) {
        _iterationIndex = iterationIndex;
    }

    /**
     * Gets the parent step ID.
     *
     * @return The parent step ID.
     */
    public Integer getParentStepID() {
        return _parentStepID;
    }

    /**
     * Sets the parent step ID.
     *
     * @param parentStepID
     *            The parent step ID.
     */
    public void setParentStepID(Integer parentStepID) {
        _parentStepID = parentStepID;
    }

    /**
     * Gets the parent step execution ID.
     *
     * @return The parent step execution ID.
     */
    public Integer getParentStepExecutionID() {
        return _parentStepExecutionID;
    }

    /**
     * Sets the parent step execution ID.
     *
     * @param parentStepExecutionID
     *            The parent step execution ID.
     */
    public void setParentStepExecutionID(Integer parentStepExecutionID) {
        _parentStepExecutionID = parentStepExecutionID;
    }

    /**
     * Gets the ancestor steps iteration key.
     *
     * @return The ancestor steps iteration key.
     */
    public String getAncestorStepsIterationKey() {
        return _ancestorStepsIterationKey;
    }

    /**
     * Sets the ancestor steps iteration key.
     *
     * @param ancestorStepsIterationKey
     *            The ancestor steps iteration key.
     */
    public void setAncestorStepsIterationKey(String ancestorStepsIterationKey) {
        _ancestorStepsIterationKey = ancestorStepsIterationKey;
    }

    /**
     * Gets the version of the deployed job to filter against.
     *
     * @return The deployed version.
     */
    public Integer getDeployedVersion() {
        return _deployedVersion;
    }

    /**
     * Sets the version of the deployed job to filter against.
     *
     * @param deployedVersion
     *            The deployed version.
     */
    public void setDeployedVersion(Integer deployedVersion) {
        _deployedVersion = deployedVersion;
    }

    /**
     * Gets the date that returned step executions must have started after.
     *
     * @return The the date that returned step executions must have started
     *         after, or null to indicate no filter.
     */
    public Date getAfterDate() {
        // Copies on get and set so the stored bounds cannot be changed from outside.
        return (_afterDate != null) ? (Date) _afterDate.clone() : null;
    }

    /**
     * Sets the date that returned step executions must have started after.
     *
     * @param afterDate
     *            The the date that returned step executions must have started
     *            after, or null to indicate no filter.
     */
    public void setAfterDate(Date afterDate) {
        _afterDate = (afterDate != null) ? (Date) afterDate.clone() : null;
    }

    /**
     * Gets the date that returned step executions must have started before.
     *
     * @return The the date that returned step executions must have started
     *         before, or null to indicate no filter.
     */
    public Date getBeforeDate() {
        return (_beforeDate != null) ? (Date) _beforeDate.clone() : null;
    }

    /**
     * Sets the date that returned step executions must have started before.
     *
     * @param beforeDate
     *            The the date that returned step executions must have started
     *            before, or null to indicate no filter.
     */
    public void setBeforeDate(Date beforeDate) {
        _beforeDate = (beforeDate != null) ? (Date) beforeDate.clone() : null;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("step filter=(");

        // Each set criterion is appended followed by AND, and the last AND is removed afterwards.
        if (_jobID != null) {
            builder.append("jobID=").append(_jobID).append(AND);
        }
        if (_executionID != null) {
            builder.append("executionID=").append(_executionID).append(AND);
        }

        if (_rootLevelOnly) {
            builder.append("rootLevelOnly").append(AND);
        }

        if (_stepID != null) {
            builder.append("stepID=").append(_stepID).append(AND);
        }
        if (_stepExecutionID != null) {
            builder.append("_stepExecutionID=").append(_stepExecutionID).append(AND);
        }
        if (_iterationIndex != null) {
            builder.append("iterationIndex=").append(_iterationIndex).append(AND);
        }
        if (_parentStepID != null) {
            builder.append("parentStepID=").append(_parentStepID).append(AND);
        }
        if (_parentStepExecutionID != null) {
            builder.append("parentStepExecutionID=").append(_parentStepExecutionID).append(AND);
        }
        if (_ancestorStepsIterationKey != null) {
            builder.append("ancestorStepsIterationKey=").append(_ancestorStepsIterationKey).append(AND);
        }
        if (_deployedVersion != null) {
            builder.append("deployedVersion=").append(_deployedVersion).append(AND);
        }

        if (_afterDate != null) {
            // afterDate prints as "start>=" and beforeDate as "start<=", both in the shared format
            // from Constants.
            builder.append("start>=").append(Constants.DATETIME_FORMAT.get().format(_afterDate)).append(AND);
        }
        if (_beforeDate != null) {
            builder.append("start<=").append(Constants.DATETIME_FORMAT.get().format(_beforeDate)).append(AND);
        }

        // Drops the trailing separator. Example: jobID 5 plus rootLevelOnly gives "step
        // filter=(jobID=5 && rootLevelOnly)".
        int length = builder.length() - AND.length();
        // With no criteria, the 13-character prefix does not end in AND, so nothing is cut and the
        // result is "step filter=()". The prefix is also longer than AND, so the substring index
        // is never negative.
        if (AND.equals(builder.substring(length))) {
            builder.setLength(length);
        }

        return builder.append(")").toString();
    }
}
