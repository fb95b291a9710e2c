package com.ralnoro.svcs.jobmonitor.model;

import com.ralnoro.jobmonitor.common.Constants;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Represents an execution of a step.
 */
@XmlRootElement(name = "stepExecution")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class StepExecution {
    /**
     * Every field except _isParent is an object, so unset values stay null and NON_NULL inclusion
     * leaves them out of JSON. _isParent is always written.
     */
    private Integer _stepID;
    private Integer _stepExecutionID;
    private Integer _parentStepID;
    private Integer _parentStepExecutionID;
    /**
     * Colon-separated iteration indexes of the ancestor steps, as built by
     * generateAncestorStepsIterationKeyFromParent.
     */
    private String _ancestorStepsIterationKey;
    private boolean _isParent;
    private String _stepNodeID;
    private Integer _iterationIndex;
    private Integer _deployedVersion;
    private Integer _jobID;
    private Integer _executionID;
    private String _stepName;
    private String _stepType;
    private ExecutionStatus _status;
    private Date _startDate;
    private Date _endDate;
    private Long _elapsedTime;
    private Long _cpuTime;
    private Long _memory;
    private Long _io;
    private Integer _threadCount;
    private Long _recordsProcessed;
    private Long _previousElapsedTimesMean;
    /**
     * A null trend means not set, which is separate from Trend.NotCalculated.
     */
    private Trend _trend;
    private Boolean _outlier;

    /**
     * Generates an ancestor steps iteration key from the given parent step
     * execution.
     *
     * @param parentStepExecution
     *            The parent step execution.
     * @return The ancestor steps iteration key.
     */
    public static String generateAncestorStepsIterationKeyFromParent(StepExecution parentStepExecution) {
        // A step with no parent has no key.
        if (parentStepExecution == null)
            return null;

        String parentAncestorIterationKey = parentStepExecution.getAncestorStepsIterationKey();
        Integer iterationIndex = parentStepExecution.getIterationIndex();

        // A parent without an iteration index adds nothing. The child inherits the parent's key
        // unchanged, and that key may be null.
        if (iterationIndex == null)
            return parentAncestorIterationKey;

        String indexKey = iterationIndex.toString();
        // For the first iterating ancestor, the key is just its index, for example "3".
        if (parentAncestorIterationKey == null)
            return indexKey;

        // Appends the parent's index to the parent's own key. Example: key "0:2" with index 3
        // gives "0:2:3".
        return new StringBuilder(parentAncestorIterationKey).append(':').append(iterationIndex).toString();
    }

    /**
     * Gets the identifier for this step execution.
     *
     * @return The step execution ID.
     */
    @XmlTransient
    @JsonIgnore
    public Integer getId() {
        // Returns the same value as getStepExecutionID. It is hidden from XML and JSON so the ID
        // is not serialized twice.
        return _stepExecutionID;
    }

    /**
     * Gets the step ID for this step execution.
     *
     * @return The step ID.
     */
    public Integer getStepID() {
        return _stepID;
    }

    /**
     * Sets the step ID for this step execution.
     *
     * @param stepID
     *            The step ID.
     */
    public void setStepID(Integer stepID) {
        _stepID = stepID;
    }

    /**
     * Gets the identifier for this step execution.
     *
     * @return The step execution ID.
     */
    public Integer getStepExecutionID() {
        return _stepExecutionID;
    }

    /**
     * Sets the identifier for this step execution.
     *
     * @param stepExecutionID
     *            The step execution ID.
     */
    public void setStepExecutionID(Integer stepExecutionID) {
        _stepExecutionID = stepExecutionID;
    }

    /**
     * Gets the identifier for the parent step.
     *
     * @return The parent step ID.
     */
    public Integer getParentStepID() {
        return _parentStepID;
    }

    /**
     * Sets the identifier for the parent step.
     *
     * @param parentStepID
     *            The parent step ID.
     */
    public void setParentStepID(Integer parentStepID) {
        _parentStepID = parentStepID;
    }

    /**
     * Gets the identifier for the parent step execution.
     *
     * @return The parent step execution ID.
     */
    public Integer getParentStepExecutionID() {
        return _parentStepExecutionID;
    }

    /**
     * Sets the identifier for the parent step execution.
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
     * Returns whether or not the step is a parent step with multiple iteration
     * step executions.
     *
     * @return True if step is a parent; otherwise, false.
     */
    public boolean getIsParent() {
        // Named getIsParent so the bean property is "isParent".
        return _isParent;
    }

    /**
     * Sets whether or not the step is a parent step with multiple iteration
     * step executions.
     *
     * @param isParent
     *            True if step is a parent; otherwise, false.
     */
    public void setIsParent(boolean isParent) {
        _isParent = isParent;
    }

    /**
     * Gets the node ID for the step.
     *
     * @return The node ID.
     */
    public String getStepNodeID() {
        return _stepNodeID;
    }

    /**
     * Sets the node ID for the step.
     *
     * @param stepNodeID
     *            The node ID.
     */
    public void setStepNodeID(String stepNodeID) {
        _stepNodeID = stepNodeID;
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
     * Gets the version of the deployed job.
     *
     * @return The deployed version.
     */
    public Integer getDeployedVersion() {
        return _deployedVersion;
    }

    /**
     * Sets the version of the deployed job.
     *
     * @param version
     *            The deployed version.
     */
    public void setDeployedVersion(Integer version) {
        _deployedVersion = version;
    }

    /**
     * Gets the identifier for the job that this step execution is related to.
     *
     * @return The job ID.
     */
    public Integer getJobID() {
        return _jobID;
    }

    /**
     * Sets the identifier for the job that this step execution is related to.
     *
     * @param jobID
     *            The job ID.
     */
    public void setJobID(Integer jobID) {
        _jobID = jobID;
    }

    /**
     * Gets the identifier for the job execution that this step execution is
     * related to.
     *
     * @return The execution ID.
     */
    public Integer getExecutionID() {
        return _executionID;
    }

    /**
     * Sets the identifier for the job execution that this step execution is
     * related to.
     *
     * @param executionID
     *            The execution ID.
     */
    public void setExecutionID(Integer executionID) {
        _executionID = executionID;
    }

    /**
     * Gets the step name.
     *
     * @return The step name.
     */
    public String getStepName() {
        return _stepName;
    }

    /**
     * Sets the step name.
     *
     * @param stepName
     *            The step name.
     */
    public void setStepName(String stepName) {
        _stepName = stepName;
    }

    /**
     * Gets the step type, as a string representation.
     *
     * @return The step type.
     */
    public String getStepType() {
        return _stepType;
    }

    /**
     * Sets the step type, as a string representation.
     *
     * @param stepType
     *            The step type.
     */
    public void setStepType(String stepType) {
        _stepType = stepType;
    }

    /**
     * Gets the execution status for the step execution.
     *
     * @return The execution status.
     */
    public ExecutionStatus getStatus() {
        return _status;
    }

    /**
     * Sets the execution status for the step execution.
     *
     * @param status
     *            The execution status.
     */
    public void setStatus(ExecutionStatus status) {
        _status = status;
    }

    /**
     * Gets the start date and time for the step execution.
     *
     * @return The start date and time, or null if not started.
     */
    public Date getStartDate() {
        // Date getters and setters copy, so the stored start and end dates cannot be changed
        // through a shared reference.
        return (_startDate != null) ? (Date) _startDate.clone() : null;
    }

    /**
     * Sets the start date and time for the step execution.
     *
     * @param startDate
     *            The start date and time, or null if not started.
     */
    public void setStartDate(Date startDate) {
        _startDate = (startDate != null) ? (Date) startDate.clone() : null;
    }

    /**
     * Gets the end date and time for the step execution.
     *
     * @return The end date and time, or null if not completed, errored, or
     *         canceled.
     */
    public Date getEndDate() {
        return (_endDate != null) ? (Date) _endDate.clone() : null;
    }

    /**
     * Sets the end date and time for the step execution.
     *
     * @param endDate
     *            The end date and time, or null if not completed, errored,
     *            or canceled.
     */
    public void setEndDate(Date endDate) {
        _endDate = (endDate != null) ? (Date) endDate.clone() : null;
    }

    /**
     * Gets the elapsed time, in milliseconds, for the step execution.
     *
     * @return The elapsed time, in milliseconds.
     */
    public Long getElapsedTime() {
        // Elapsed time is in milliseconds. Null means it was not recorded.
        return _elapsedTime;
    }

    /**
     * Sets the elapsed time, in milliseconds, for the step execution.
     *
     * @param elapsedTime
     *            The elapsed time, in milliseconds.
     */
    public void setElapsedTime(Long elapsedTime) {
        _elapsedTime = elapsedTime;
    }

    /**
     * Gets the CPU time for the step execution.
     *
     * @return The CPU time.
     */
    public Long getCPUTime() {
        return _cpuTime;
    }

    /**
     * Sets the CPU time for the step execution.
     *
     * @param cpuTime
     *            The CPU time.
     */
    public void setCPUTime(Long cpuTime) {
        _cpuTime = cpuTime;
    }

    /**
     * Gets the memory used by the step execution.
     *
     * @return The memory.
     */
    public Long getMemory() {
        return _memory;
    }

    /**
     * Sets the memory used by the step execution.
     *
     * @param memory
     *            The memory.
     */
    public void setMemory(Long memory) {
        _memory = memory;
    }

    /**
     * Gets the IO used by the step execution.
     *
     * @return The IO.
     */
    public Long getIO() {
        return _io;
    }

    /**
     * Sets the IO used by the step execution.
     *
     * @param io
     *            The IO.
     */
    public void setIO(Long io) {
        _io = io;
    }

    /**
     * Gets the thread count for the step execution.
     *
     * @return The thread count.
     */
    public Integer getThreadCount() {
        return _threadCount;
    }

    /**
     * Sets the thread count for the step execution.
     *
     * @param threadCount
     *            The thread count.
     */
    public void setThreadCount(Integer threadCount) {
        _threadCount = threadCount;
    }

    /**
     * Gets the number of records processed by the step execution.
     *
     * @return The number of records processed.
     */
    public Long getRecordsProcessed() {
        return _recordsProcessed;
    }

    /**
     * Sets the number of records processed by the step execution.
     *
     * @param recordsProcessed
     *            The number of records processed.
     */
    public void setRecordsProcessed(Long recordsProcessed) {
        _recordsProcessed = recordsProcessed;
    }

    /**
     * Gets the elapsed times mean for executions of this step.
     *
     * @return The elapsed times mean.
     */
    public Long getPreviousElapsedTimesMean() {
        return _previousElapsedTimesMean;
    }

    /**
     * Sets the elapsed times mean for executions of this step.
     *
     * @param previousElapsedTimesMean
     *            The elapsed times mean.
     */
    public void setPreviousElapsedTimesMean(Long previousElapsedTimesMean) {
        _previousElapsedTimesMean = previousElapsedTimesMean;
    }

    /**
     * Gets the trend of the elapsed time for the execution in relation to
     * previous executions.
     *
     * @return The elapsed time trend.
     */
    public Trend getTrend() {
        return _trend;
    }

    /**
     * Sets the trend of the elapsed time for the execution in relation to
     * previous executions.
     *
     * @param trend
     *            The elapsed time trend.
     */
    public void setTrend(Trend trend) {
        _trend = trend;
    }

    /**
     * Returns whether or not the elapsed time for the execution is considered
     * an outlier in relation to previous executions.
     *
     * @return True if it is an outlier; otherwise, false.
     */
    public Boolean isOutlier() {
        // The Boolean is boxed, so null means not determined, which is distinct from false.
        return _outlier;
    }

    /**
     * Sets whether or not the elapsed time for the execution is considered an
     * outlier in relation to previous executions.
     *
     * @param outlier
     *            True if it is an outlier; otherwise, false.
     */
    public void setOutlier(Boolean outlier) {
        _outlier = outlier;
    }

    /**
     * Indicates whether the given object is equal to this object.
     *
     * @param obj
     *            The object to compare.
     * @return True if they are equal; otherwise, false.
     */
    @Override
    public boolean equals(Object obj) {
        // Two executions compare by stepExecutionID only when both have one.
        if (obj instanceof StepExecution) {
            Integer objStepExecutionID = ((StepExecution) obj)._stepExecutionID;
            if (_stepExecutionID != null && objStepExecutionID != null) {
                return _stepExecutionID.equals(objStepExecutionID);
            }
        }

        // If either ID is null, equality falls back to Object identity, so an execution without an
        // ID equals only itself.
        return super.equals(obj);
    }

    /**
     * Gets the hash code for this object.
     *
     * @return The hash code.
     */
    @Override
    public int hashCode() {
        // Matches equals: the hash is the step execution ID, or 0 when unset.
        return (_stepExecutionID != null) ? _stepExecutionID.intValue() : 0;
    }

    /**
     * Returns a string representation of the object.
     *
     * @return A string containing keyed execution status values.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("StepExecution={");
        sb.append("stepID=").append(_stepID);
        sb.append(",stepExecutionID=").append(_stepExecutionID);
        sb.append(",parentStepID=").append(_parentStepID);
        sb.append(",parentStepExecutionID=").append(_parentStepExecutionID);
        sb.append(",ancestorStepsIterationKey=").append(_ancestorStepsIterationKey);
        sb.append(",isParent=").append(_isParent);
        sb.append(",stepNodeID=").append(_stepNodeID);
        sb.append(",iterationIndex=").append(_iterationIndex);
        sb.append(",deployedVersion=").append(_deployedVersion);
        sb.append(",jobID=").append(_jobID);
        sb.append(",executionID=").append(_executionID);
        sb.append(",stepName=").append(_stepName);
        sb.append(",stepType=").append(_stepType);
        sb.append(",status=").append(_status);
        // Null dates print as "null". Other dates use the shared format from Constants.
        sb.append(",startDate=")
                .append((_startDate == null) ? "null" : Constants.DATETIME_FORMAT.get().format(_startDate));
        sb.append(",endDate=").append((_endDate == null) ? "null" : Constants.DATETIME_FORMAT.get().format(_endDate));
        sb.append(",elapsedTime=").append(_elapsedTime);
        sb.append(",cpuTime=").append(_cpuTime);
        sb.append(",memory=").append(_memory);
        sb.append(",io=").append(_io);
        sb.append(",threadCount=").append(_threadCount);
        sb.append(",recordsProcessed=").append(_recordsProcessed);
        sb.append(",previousElapsedTimesMean=").append(_previousElapsedTimesMean);
        sb.append(",trend=").append(_trend);
        sb.append(",outlier=").append(_outlier);
        return sb.append("}").toString();
    }
}
