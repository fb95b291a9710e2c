package com.ralnoro.svcs.jobmonitor.model;

/**
 * Specifies the type of persistence action performed for a step execution.
 */
public enum UpdateResult {
    /**
     * The constant names appear before the colon in StepExecutionResult.toString.
     */
    Create, Update
}
