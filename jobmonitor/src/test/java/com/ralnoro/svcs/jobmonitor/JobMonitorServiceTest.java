/*
 * Exercises JobMonitorService against a new in-memory H2 database for each test. The helpers save
 * runs, steps, messages and log blocks through the service's update methods and hand back the
 * stored objects. Later helpers depend on what the earlier ones return: a step needs its run's
 * JobID, ExecutionID and DeployedVersion, and a child step needs its parent's stored IDs. Each
 * test then reads the data back through the query, statistics and delete methods and checks IDs,
 * order and derived values.
 */
package com.ralnoro.svcs.jobmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralnoro.svcs.jobmonitor.model.ExecutionStatus;
import com.ralnoro.svcs.jobmonitor.model.Job;
import com.ralnoro.svcs.jobmonitor.model.JobExecution;
import com.ralnoro.svcs.jobmonitor.model.JobExecutionFilter;
import com.ralnoro.svcs.jobmonitor.model.JobExecutionResult;
import com.ralnoro.svcs.jobmonitor.model.JobFilter;
import com.ralnoro.svcs.jobmonitor.model.JobType;
import com.ralnoro.svcs.jobmonitor.model.LogBlock;
import com.ralnoro.svcs.jobmonitor.model.Message;
import com.ralnoro.svcs.jobmonitor.model.MessageLevel;
import com.ralnoro.svcs.jobmonitor.model.StepExecution;
import com.ralnoro.svcs.jobmonitor.model.StepExecutionFilter;
import com.ralnoro.svcs.jobmonitor.model.StepExecutionResult;
import com.ralnoro.svcs.jobmonitor.model.UpdateResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Before;
import org.junit.Test;

public class JobMonitorServiceTest {

	private JobMonitorService service;

	@Before
	public void setUp() {
		JdbcDataSource dataSource = new JdbcDataSource();
		// The random UUID gives every test its own database. DB_CLOSE_DELAY=-1 keeps an in-memory
		// H2 database alive after its last connection closes, so data outlives each connection the
		// service opens.
		dataSource.setURL("jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1");
		service = new JobMonitorService(dataSource);
		// Schema setup must succeed before any other call. The false argument keeps stored data,
		// as initializeKeepsOrDropsWhatIsStored checks.
		assertTrue(service.initialize(false));
	}

	/**
	 * Builds an unsaved run. The job name is the text after the last '/', so "/jobs/Load
	 * Customers" gives "Load Customers". The platform and the deployed date of 1000 are fixed, so
	 * runs of one path share a deployed version unless a test changes the date. A null end leaves
	 * the run open.
	 */
	private static JobExecution run(String path, JobType type, long start, Long end, ExecutionStatus status) {
		JobExecution execution = new JobExecution();
		execution.setJobPath(path);
		execution.setJobName(path.substring(path.lastIndexOf('/') + 1));
		execution.setJobType(type);
		execution.setPlatform("host1");
		execution.setDeployedDate(new Date(1000));
		execution.setStartDate(new Date(start));
		execution.setEndDate(end == null ? null : new Date(end));
		execution.setStatus(status);
		return execution;
	}

	/**
	 * The returned execution is the stored one, which carries the JobID, ExecutionID and
	 * DeployedVersion that step, message and block need.
	 */
	private JobExecution record(JobExecution execution) {
		return service.updateJobExecution(execution).getJobExecution();
	}

	/**
	 * Copies the run's IDs and version onto the step. With a parent, the step links to the
	 * parent's step and step execution and derives its ancestor iteration key from the parent, so
	 * the parent must already be stored. Every step gets status Success and no end date.
	 */
	private StepExecution step(JobExecution job, StepExecution parent, String node, Integer iteration, long start) {
		StepExecution step = new StepExecution();
		step.setJobID(job.getJobID());
		step.setExecutionID(job.getExecutionID());
		step.setDeployedVersion(job.getDeployedVersion());
		step.setStepNodeID(node);
		step.setStepName("step " + node);
		step.setIterationIndex(iteration);
		step.setStartDate(new Date(start));
		step.setStatus(ExecutionStatus.Success);
		if (parent != null) {
			step.setParentStepID(parent.getStepID());
			step.setParentStepExecutionID(parent.getStepExecutionID());
			step.setAncestorStepsIterationKey(StepExecution.generateAncestorStepsIterationKeyFromParent(parent));
		}
		return service.updateStepExecution(step).getStepExecution();
	}

	/**
	 * Reduces steps to their StepExecutionIDs in list order, so an equality check on the result
	 * also checks the order.
	 */
	private static List<Integer> ids(List<StepExecution> steps) {
		List<Integer> ids = new ArrayList<Integer>();
		for (StepExecution step : steps) {
			ids.add(step.getStepExecutionID());
		}
		return ids;
	}

	/**
	 * Asserts that the first save creates the message, so each call needs a new index and step
	 * combination. A null step gives a message of the run itself.
	 */
	private Message message(JobExecution job, StepExecution step, int index, int line, String text) {
		Message message = new Message();
		message.setExecutionID(job.getExecutionID());
		message.setStepExecutionID(step == null ? null : step.getStepExecutionID());
		message.setIndex(index);
		message.setLineNumber(line);
		message.setLevel(MessageLevel.Warning);
		message.setText(text);
		assertEquals(UpdateResult.Create, service.updateMessage(message));
		return message;
	}

	/**
	 * Returns the result without asserting it, so a test can save the same block index twice and
	 * expect Update.
	 */
	private UpdateResult block(JobExecution job, int index, int startLine, int lines, String text) {
		LogBlock block = new LogBlock();
		block.setJobID(job.getJobID());
		block.setExecutionID(job.getExecutionID());
		block.setBlockIndex(index);
		block.setStartLineNumber(startLine);
		block.setLineCount(lines);
		block.setText(text);
		return service.updateLogBlock(block);
	}

	@Test
	public void recordingCreatesThenUpdatesUnderTheSameIDs() {
		// The first save creates the job, and since no run of this path exists yet, the deployed
		// version is 1.
		JobExecutionResult created = service.updateJobExecution(run("/jobs/Load", JobType.DIJob, 1000, null,
				ExecutionStatus.InProgress));
		JobExecution execution = created.getJobExecution();
		assertEquals(UpdateResult.Create, created.getResult());
		assertEquals(Integer.valueOf(1), execution.getDeployedVersion());

		execution.setEndDate(new Date(4500));
		execution.setStatus(ExecutionStatus.Success);
		JobExecutionResult updated = service.updateJobExecution(execution);
		assertEquals(UpdateResult.Update, updated.getResult());
		assertEquals(execution.getJobID(), updated.getJobExecution().getJobID());
		assertEquals(execution.getExecutionID(), updated.getJobExecution().getExecutionID());
		// Elapsed time follows from the dates: 4500 minus a start of 1000 gives 3500.
		assertEquals(Long.valueOf(3500), updated.getJobExecution().getElapsedTime());
		assertEquals(ExecutionStatus.Success, updated.getJobExecution().getStatus());

		// The step helper has already created the step, so saving it again below is an Update, and
		// 1200 minus 1000 gives an elapsed time of 200.
		StepExecution step = step(execution, null, "A", null, 1000);
		step.setEndDate(new Date(1200));
		StepExecutionResult stepUpdate = service.updateStepExecution(step);
		assertEquals(UpdateResult.Update, stepUpdate.getResult());
		assertEquals(step.getStepID(), stepUpdate.getStepExecution().getStepID());
		assertEquals(step.getStepExecutionID(), stepUpdate.getStepExecution().getStepExecutionID());
		assertEquals(Long.valueOf(200), stepUpdate.getStepExecution().getElapsedTime());

		Message message = message(execution, step, 0, 7, "first");
		message.setText("changed");
		assertEquals(UpdateResult.Update, service.updateMessage(message));
		assertEquals("changed", service.getMessagesForStepExecution(step.getStepExecutionID(), false).get(0).getText());
		assertEquals(UpdateResult.Create, block(execution, 1, 1, 1, "partial"));
		// Saving block index 1 again replaces the partial text instead of adding a block.
		assertEquals(UpdateResult.Update, block(execution, 1, 1, 1, "partial line\n"));
	}

	@Test
	public void jobKeepsItsDeployedVersionAndHQServiceID() {
		// Trace of versions: deployed date 1000 gives version 1. sameDate shares that date, so it
		// also gets version 1 and picks up the job's HQServiceID. newer with date 5000 gets
		// version 2. Updating first keeps version 1 and date 1000. repeated with date 5000 reuses
		// version 2, and the job's current version stays 2.
		JobExecution first = run("/jobs/Load", JobType.DIJob, 1000, null, ExecutionStatus.Success);
		first.setHQServiceID("3:7");
		first = record(first);
		JobExecution sameDate = record(run("/jobs/Load", JobType.DIJob, 2000, null, ExecutionStatus.Success));
		JobExecution newer = run("/jobs/Load", JobType.DIJob, 3000, null, ExecutionStatus.Success);
		newer.setDeployedDate(new Date(5000));
		newer = record(newer);
		// an update of an older run keeps its version and leaves the job's current one alone
		first.setEndDate(new Date(1500));
		JobExecution updated = record(first);
		JobExecution repeated = run("/jobs/Load", JobType.DIJob, 4000, null, ExecutionStatus.Success);
		repeated.setDeployedDate(new Date(5000));
		repeated = record(repeated);

		assertEquals(first.getJobID(), repeated.getJobID());
		assertEquals("3:7", sameDate.getHQServiceID());
		assertEquals(Arrays.asList(1, 1, 2, 1, 2), Arrays.asList(first.getDeployedVersion(),
				sameDate.getDeployedVersion(), newer.getDeployedVersion(), updated.getDeployedVersion(),
				repeated.getDeployedVersion()));
		assertEquals(new Date(1000), updated.getDeployedDate());
		assertEquals(new Date(5000), repeated.getDeployedDate());
		assertEquals(Integer.valueOf(2), service.getJobs(null).get(0).getCurrentDeployedVersion());
	}

	@Test
	public void queriesJobsAndExecutions() {
		// Three runs of one job plus a DM run, with elapsed times 2000, 1000, open, and 7000.
		JobExecution load = record(run("/jobs/Load Customers", JobType.DIJob, 1000, 3000L, ExecutionStatus.Error));
		record(run("/jobs/Load Customers", JobType.DIJob, 5000, 6000L, ExecutionStatus.Success));
		JobExecution latest = record(run("/jobs/Load Customers", JobType.DIJob, 9000, null, ExecutionStatus.InProgress));
		record(run("/dm/nightly.ddf", JobType.DMProcessJob, 2000, 9000L, ExecutionStatus.Success));
		// a run without a status is in none of the counts
		record(run("/jobs/Load Customers", JobType.DIJob, 500, null, null));

		JobFilter jobFilter = new JobFilter();
		// The upper-case keyword still finds "Load Customers", so the name match ignores case.
		jobFilter.setNameKeyword("CUSTOMERS");
		List<Job> jobs = service.getJobs(jobFilter);
		assertEquals(1, jobs.size());
		assertEquals("Load Customers", jobs.get(0).getJobName());

		JobExecutionFilter filter = new JobExecutionFilter();
		filter.setJobID(load.getJobID());
		List<JobExecution> executions = service.getJobExecutions(filter);
		// Runs come newest start first. The statusless run starting at 500 would be fourth and is
		// not checked.
		assertEquals(Arrays.asList(9000L, 5000L, 1000L), Arrays.asList(executions.get(0).getStartDate().getTime(),
				executions.get(1).getStartDate().getTime(), executions.get(2).getStartDate().getTime()));
		assertEquals("/jobs/Load Customers", executions.get(0).getJobPath());
		assertEquals(1, service.getJobExecutionsStatusStatistics(filter).getErrorCount());
		assertEquals(1, service.getJobExecutionsStatusStatistics(filter).getInProgressCount());
		assertEquals(1, service.getJobExecutionsStatusStatistics(filter).getSuccessfulCount());
		// Only closed runs have an elapsed time. For this job that is the 2000 of the Error run,
		// while 7000 over all jobs comes from the DM run (9000 minus 2000).
		assertEquals(Long.valueOf(2000), service.getMaximumElapsedTime(filter));
		assertEquals(Long.valueOf(7000), service.getMaximumElapsedTime(null));
		assertEquals(latest.getExecutionID(), service.getMostRecentExecutionOfJob(load.getJobID()).getExecutionID());

		filter.setJobID(-1);
		// A job with no runs gives null rather than zero.
		assertNull(service.getMaximumElapsedTime(filter));
		assertNull(service.getMostRecentExecutionOfJob(-1));
	}

	@Test
	public void filterFieldsCombine() {
		record(run("/jobs/Load", JobType.DIJob, 1000, 2000L, ExecutionStatus.Success));
		record(run("/jobs/Load", JobType.DIJob, 3000, 4000L, ExecutionStatus.Error));
		record(run("/jobs/Load", JobType.DIJob, 5000, 6000L, ExecutionStatus.Success));
		record(run("/dm/Load.ddf", JobType.DMDataJob, 3000, 4000L, ExecutionStatus.Success));

		JobExecutionFilter filter = new JobExecutionFilter();
		filter.setJobType(JobType.DIJob);
		filter.setAfterDate(new Date(3000));
		filter.setBeforeDate(new Date(5000));
		// The count of 2 fits the DI runs starting at 3000 and 5000, so both date bounds take in
		// an equal start time. The DMDataJob run is left out by type.
		assertEquals(2, service.getJobExecutions(filter).size());
		filter.setStatus(ExecutionStatus.Success);
		assertEquals(Long.valueOf(5000), Long.valueOf(service.getJobExecutions(filter).get(0).getStartDate().getTime()));
		assertEquals(1, service.getJobExecutions(filter).size());

		JobFilter jobFilter = new JobFilter();
		jobFilter.setNameKeyword("load");
		jobFilter.setJobType(JobType.DMDataJob);
		assertEquals("/dm/Load.ddf", service.getJobs(jobFilter).get(0).getJobPath());
		jobFilter.setPlatform("other");
		// Every run uses platform host1, so the platform "other" matches no job.
		assertEquals(0, service.getJobs(jobFilter).size());
	}

	@Test
	public void stepsOverThreeLevels() {
		// Builds loop L, with iterations 1 and 2 of node J under it, and one S under each J.
		JobExecution job = record(run("/jobs/Loop", JobType.DIJob, 1000, null, ExecutionStatus.InProgress));
		StepExecution loop = step(job, null, "L", null, 1000);
		StepExecution first = step(job, loop, "J", 1, 1100);
		StepExecution firstInner = step(job, first, "S", null, 1200);
		StepExecution second = step(job, loop, "J", 2, 2100);
		StepExecution secondInner = step(job, second, "S", null, 2200);

		StepExecutionFilter filter = new StepExecutionFilter();
		filter.setExecutionID(job.getExecutionID());
		assertEquals(5, service.getStepExecutions(filter).size());
		StepExecution byID = new StepExecution();
		byID.setStepExecutionID(secondInner.getStepExecutionID());
		// byID carries only a StepExecutionID, so the set lookup succeeds only if step equality
		// and hashing rest on that ID.
		assertTrue(new HashSet<StepExecution>(service.getStepExecutions(filter)).contains(byID));
		filter.setRootLevelOnly(true);
		assertEquals(ids(Arrays.asList(loop)), ids(service.getStepExecutions(filter)));
		// Both iterations of node J share one step ID and differ only in their execution ID.
		assertEquals(first.getStepID(), second.getStepID());
		assertEquals("2", secondInner.getAncestorStepsIterationKey());

		// Ancestors come root first, so the loop precedes the iteration.
		assertEquals(ids(Arrays.asList(loop, second)),
				ids(service.getAncestorsForStepExecution(secondInner.getStepExecutionID())));
		// Descendants follow creation order here, each iteration followed by its inner step.
		assertEquals(ids(Arrays.asList(first, firstInner, second, secondInner)),
				ids(service.getDescendantsForStepExecution(loop.getStepExecutionID())));
	}

	@Test
	public void mostRecentStepMatchesTheIterationPattern() {
		JobExecution job = record(run("/jobs/Loop", JobType.DIJob, 1000, null, ExecutionStatus.InProgress));
		StepExecution loop = step(job, null, "L", null, 1000);
		StepExecution firstInner = step(job, step(job, loop, "J", 1, 1100), "S", null, 1200);
		StepExecution secondInner = step(job, step(job, loop, "J", 2, 2100), "S", null, 2200);

		// The pattern is matched against the ancestor iteration key. "1%" matches key "1" and so
		// selects firstInner, null selects the latest of all, and "3%" matches nothing.
		assertEquals(firstInner.getStepExecutionID(), service.getMostRecentExecutionOfStep(job.getJobID(),
				firstInner.getStepID(), "1%").getStepExecutionID());
		assertEquals(secondInner.getStepExecutionID(), service.getMostRecentExecutionOfStep(job.getJobID(),
				firstInner.getStepID(), null).getStepExecutionID());
		assertNull(service.getMostRecentExecutionOfStep(job.getJobID(), firstInner.getStepID(), "3%"));
	}

	@Test
	public void readsMessagesOfTheRunAndOfItsSteps() {
		JobExecution job = record(run("/jobs/Load", JobType.DIJob, 1000, null, ExecutionStatus.InProgress));
		StepExecution outer = step(job, null, "A", null, 1000);
		StepExecution inner = step(job, outer, "B", null, 1100);
		// Messages are saved out of order. The expected order of job, outer, inner follows their
		// line numbers 5, 20 and 30.
		message(job, inner, 0, 30, "inner");
		message(job, null, 0, 5, "job");
		message(job, outer, 0, 20, "outer");

		assertEquals("job", service.getMessagesForJobExecution(job.getExecutionID(), false).get(0).getText());
		List<Message> all = service.getMessagesForJobExecution(job.getExecutionID(), true);
		assertEquals(Arrays.asList("job", "outer", "inner"), Arrays.asList(all.get(0).getText(), all.get(1).getText(),
				all.get(2).getText()));
		assertEquals(1, service.getMessagesForStepExecution(outer.getStepExecutionID(), false).size());
		// Including descendants adds the inner step's message to the outer step's own message.
		assertEquals(2, service.getMessagesForStepExecution(outer.getStepExecutionID(), true).size());
	}

	@Test
	public void readsLogTextByBlockAndByLines() {
		JobExecution job = record(run("/jobs/Load", JobType.DIJob, 1000, null, ExecutionStatus.InProgress));
		block(job, 1, 1, 3, "a\nb\nc\n");
		block(job, 2, 4, 2, "d\ne\n");
		block(job, 3, 6, 1, "f");
		block(job, 3, 6, 2, "fg\nh\n");

		assertEquals("d\ne\n", service.getLogBlock(job.getExecutionID(), 2).getText());
		assertNull(service.getLogBlock(job.getExecutionID(), 9));
		LogBlock spanning = service.getLogLines(job.getExecutionID(), 3, 4);
		assertEquals("c\nd\n", spanning.getText());
		assertEquals(3, spanning.getStartLineNumber());
		assertEquals(2, spanning.getLineCount());
		LogBlock toEnd = service.getLogLinesToEnd(job.getExecutionID(), 5);
		assertEquals("e\nfg\nh\n", toEnd.getText());
		assertEquals(3, toEnd.getLineCount());
		assertNull(service.getLogLinesToEnd(job.getExecutionID(), 8));
	}

	@Test
	public void deletesARunAndAJob() {
		JobExecution kept = record(run("/jobs/Load", JobType.DIJob, 1000, null, ExecutionStatus.Success));
		JobExecution deleted = record(run("/jobs/Load", JobType.DIJob, 2000, null, ExecutionStatus.Success));
		StepExecution step = step(deleted, null, "A", null, 2000);
		message(deleted, step, 0, 1, "gone");
		block(deleted, 1, 1, 1, "gone\n");

		// Deleting a run also removes its messages and log blocks, as the two checks after it
		// show, and a second delete reports false.
		assertTrue(service.deleteJobExecution(deleted.getExecutionID()));
		assertFalse(service.deleteJobExecution(deleted.getExecutionID()));
		assertEquals(0, service.getMessagesForJobExecution(deleted.getExecutionID(), true).size());
		assertNull(service.getLogBlock(deleted.getExecutionID(), 1));
		assertEquals(kept.getExecutionID(), service.getMostRecentExecutionOfJob(kept.getJobID()).getExecutionID());

		// Deleting the job also removes its remaining runs.
		assertTrue(service.deleteJob(kept.getJobID()));
		assertEquals(0, service.getJobs(null).size());
		assertEquals(0, service.getJobExecutions(null).size());
		assertFalse(service.deleteJob(kept.getJobID()));
	}

	@Test
	public void initializeKeepsOrDropsWhatIsStored() {
		record(run("/jobs/Load", JobType.DIJob, 1000, null, ExecutionStatus.Success));
		assertTrue(service.initialize(false));
		assertEquals(1, service.getJobs(null).size());
		// With true, initialize drops the stored data.
		assertTrue(service.initialize(true));
		assertEquals(0, service.getJobs(null).size());
	}
}
