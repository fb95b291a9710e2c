/*
 * Stores and reads the job monitor's records (jobs, their runs, steps, step runs, messages and log
 * text blocks) over plain JDBC, with each call taking and closing its own connection. Writes go
 * through save, upsert, update and insert, which build SQL from comma-separated column lists with
 * key values bound after the others. Reads go through query and a RowMapper per model type.
 * Filters become WHERE clauses through Where, which adds a condition only for a set value, so a
 * null filter matches every row.
 */
package com.ralnoro.svcs.jobmonitor;

import com.ralnoro.svcs.jobmonitor.model.ExecutionStatus;
import com.ralnoro.svcs.jobmonitor.model.Job;
import com.ralnoro.svcs.jobmonitor.model.JobExecution;
import com.ralnoro.svcs.jobmonitor.model.JobExecutionFilter;
import com.ralnoro.svcs.jobmonitor.model.JobExecutionResult;
import com.ralnoro.svcs.jobmonitor.model.JobExecutionsStatusStatistics;
import com.ralnoro.svcs.jobmonitor.model.JobFilter;
import com.ralnoro.svcs.jobmonitor.model.JobType;
import com.ralnoro.svcs.jobmonitor.model.LogBlock;
import com.ralnoro.svcs.jobmonitor.model.Message;
import com.ralnoro.svcs.jobmonitor.model.MessageLevel;
import com.ralnoro.svcs.jobmonitor.model.StepExecution;
import com.ralnoro.svcs.jobmonitor.model.StepExecutionFilter;
import com.ralnoro.svcs.jobmonitor.model.StepExecutionResult;
import com.ralnoro.svcs.jobmonitor.model.UpdateResult;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IJobMonitorService on plain JDBC. The tables are those of jobmonitor-schema.sql; every value is
 * bound as a parameter. An SQLException is rethrown as an IllegalStateException carrying it.
 */
public class JobMonitorService implements IJobMonitorService {

	private static final Logger log = LoggerFactory.getLogger(JobMonitorService.class);

	private static final String SCHEMA = "/jobmonitor-schema.sql";
	/**
	 * Every query on jobs starts from this column list, which toJob reads by name.
	 */
	private static final String JOB_SELECT = "SELECT j.job_id, j.job_name, j.job_type, j.job_path, j.platform, "
		+ "j.hq_service_id, j.current_deployed_version, j.current_deployed_date FROM job j";
	private static final String EXECUTION_COLUMNS = "job_id, deployed_version, deployed_date, user_id, log_path, "
		+ "status, start_date, end_date, elapsed_time, cpu_time, memory, io, thread_count, process_id";
	private static final String EXECUTION_FROM = " FROM job_execution e JOIN job j ON j.job_id = e.job_id";
	/**
	 * replace puts the e alias on each column after the first, whose "e." is written just before
	 * it: "job_id, deployed_version" becomes "e.job_id, e.deployed_version".
	 */
	private static final String EXECUTION_SELECT = "SELECT e.execution_id, j.job_name, j.job_type, j.job_path, "
		+ "j.platform, j.hq_service_id, e." + EXECUTION_COLUMNS.replace(", ", ", e.")
		+ EXECUTION_FROM;
	/**
	 * Newest runs come first; the execution ID breaks ties between runs with the same start date.
	 */
	private static final String EXECUTION_ORDER = " ORDER BY e.start_date DESC, e.execution_id DESC";
	private static final String STEP_EXECUTION_COLUMNS = "step_id, execution_id, parent_step_execution_id, "
		+ "ancestor_steps_iteration_key, iteration_index, status, start_date, end_date, elapsed_time, cpu_time, "
		+ "memory, io, thread_count, records_processed";
	private static final String STEP_EXECUTION_SELECT = "SELECT se.step_execution_id, s.job_id, s.deployed_version, "
		+ "s.parent_step_id, s.step_node_id, s.step_name, s.step_type, se."
		+ STEP_EXECUTION_COLUMNS.replace(", ", ", se.") + " FROM step_execution se JOIN step s ON s.step_id = se.step_id";
	private static final String MESSAGE_COLUMNS = "message_date, line_number, message_level, message_text";
	/**
	 * Key columns go last in upserts, so their values follow the value columns' values in the same
	 * argument list.
	 */
	private static final String MESSAGE_KEY = "execution_id, step_execution_id, message_index";
	private static final String LOG_BLOCK_COLUMNS = "job_id, start_line_number, line_count, block_text";
	private static final String LOG_BLOCK_KEY = "execution_id, block_index";
	/**
	 * A case-insensitive substring match: a keyword "load" matches a job named "Nightly LOAD".
	 */
	private static final String NAME_CONTAINS = "LOCATE(LOWER(?), LOWER(j.job_name)) > 0";

	private final DataSource _dataSource;

	public JobMonitorService(DataSource dataSource) {
		_dataSource = dataSource;
	}

	/**
	 * Returns false and logs the cause when the schema cannot be read or a statement fails,
	 * instead of throwing.
	 */
	public boolean initialize(boolean deleteExisting) {
		try (Connection connection = _dataSource.getConnection();
				Statement statement = connection.createStatement();
				InputStream schema = getClass().getResourceAsStream(SCHEMA)) {
			if (deleteExisting) {
				// With deleteExisting, all six tables are dropped so that the script recreates
				// them empty.
				statement.execute("DROP TABLE IF EXISTS log_block, message, step_execution, step, job_execution, job");
			}
			// The script is split at a semicolon followed by optional whitespace and a newline, so
			// each statement must end its line with ";". A semicolon inside a line stays in its
			// statement, and blank pieces are skipped.
			for (String sql : new String(schema.readAllBytes(), StandardCharsets.UTF_8).split(";\\s*\\n")) {
				if (!sql.isBlank()) {
					statement.execute(sql);
				}
			}
			return true;
		} catch (SQLException | IOException ex) {
			log.error("Setting up the job monitor tables failed", ex);
			return false;
		}
	}

	public JobExecutionResult updateJobExecution(JobExecution jobExecution) {
		// IS NOT DISTINCT FROM lets a run with a null platform find a job stored with a null
		// platform, which "=" would never match.
		List<Job> jobs = query(JOB_SELECT + " WHERE j.job_path = ? AND j.platform IS NOT DISTINCT FROM ?",
			JobMonitorService::toJob, jobExecution.getJobPath(), jobExecution.getPlatform());
		Date deployedDate = jobExecution.getDeployedDate();
		String hqServiceID = jobExecution.getHQServiceID();
		Integer executionID = jobExecution.getExecutionID();
		int jobID;
		// A new job starts at version 1; an existing job starts from its stored version, or 1 when
		// that is null.
		int version = 1;
		if (jobs.isEmpty()) {
			jobID = insert("job", "job_name, job_type, job_path, platform, hq_service_id, current_deployed_version, "
				+ "current_deployed_date", jobExecution.getJobName(), jobExecution.getJobType(),
				jobExecution.getJobPath(), jobExecution.getPlatform(), hqServiceID, version, deployedDate);
		} else {
			Job job = jobs.get(0);
			jobID = job.getJobID();
			if (job.getCurrentDeployedVersion() != null) {
				version = job.getCurrentDeployedVersion();
			}
			// A stored run is looked up only when the incoming run already has an ID.
			JobExecution stored = executionID == null ? null : getJobExecution(executionID);
			// each new deployed date is the next version; a stored run leaves the job's current one alone
			if (stored != null || deployedDate == null || deployedDate.equals(job.getCurrentDeployedDate())) {
				deployedDate = job.getCurrentDeployedDate();
			} else if (job.getCurrentDeployedDate() != null) {
				// Example: a job at version 3 whose current date is D1 receives a new run dated
				// D2, so it moves to version 4 with D2. A later run dated D2 or with no date
				// leaves it at 4. When the job had no date yet, the first date is stored without
				// raising the version.
				version++;
			}
			// A run that brings no HQ service ID keeps the one already stored on the job.
			if (hqServiceID == null) {
				hqServiceID = job.getHQServiceID();
			}
			// The job's name and type are overwritten with the values of each run saved.
			update("job", "job_name, job_type, hq_service_id, current_deployed_version, current_deployed_date", "job_id",
				jobExecution.getJobName(), jobExecution.getJobType(), hqServiceID, version, deployedDate, jobID);
			// A run that is saved again keeps its own version and date, so it never moves to a
			// version deployed after it.
			if (stored != null) {
				version = stored.getDeployedVersion();
				deployedDate = stored.getDeployedDate();
			}
		}

		// The order must match EXECUTION_COLUMNS. The elapsed time is derived from the two dates,
		// not taken from the run.
		Object[] values = {jobID, version, deployedDate, jobExecution.getUserID(), jobExecution.getLogPath(),
			jobExecution.getStatus(), jobExecution.getStartDate(), jobExecution.getEndDate(),
			elapsedTime(jobExecution.getStartDate(), jobExecution.getEndDate()), jobExecution.getCPUTime(),
			jobExecution.getMemory(), jobExecution.getIO(), jobExecution.getThreadCount(), jobExecution.getProcessID()};
		UpdateResult result = executionID == null ? UpdateResult.Create : UpdateResult.Update;
		executionID = save("job_execution", EXECUTION_COLUMNS, "execution_id", executionID, values);
		// The run is read back so that it carries the job's joined columns and the derived elapsed
		// time.
		return new JobExecutionResult(result, getJobExecution(executionID));
	}

	private JobExecution getJobExecution(int executionID) {
		JobExecutionFilter filter = new JobExecutionFilter();
		filter.setExecutionID(executionID);
		return first(getJobExecutions(filter));
	}

	public List<JobExecution> getJobExecutions(JobExecutionFilter filter) {
		Where where = executionWhere(filter);
		return query(EXECUTION_SELECT + where + EXECUTION_ORDER, JobMonitorService::toJobExecution, where.params());
	}

	public JobExecutionsStatusStatistics getJobExecutionsStatusStatistics(JobExecutionFilter filter) {
		Where where = executionWhere(filter);
		// a run without a status is in none of the counts
		where.and("e.status IS NOT NULL");
		JobExecutionsStatusStatistics statistics = new JobExecutionsStatusStatistics();
		// One row comes back per distinct status; each count is set on the matching field.
		query("SELECT e.status, COUNT(*)" + EXECUTION_FROM + where
				+ " GROUP BY e.status", rs -> {
			int count = rs.getInt(2);
			// valueOf throws for a status name with no enum constant; every status that is not one
			// of the four named cases is counted as canceled.
			switch (ExecutionStatus.valueOf(rs.getString(1))) {
			case InProgress:
				statistics.setInProgressCount(count);
				break;
			case Success:
				statistics.setSuccessfulCount(count);
				break;
			case Warning:
				statistics.setWarningCount(count);
				break;
			case Error:
				statistics.setErrorCount(count);
				break;
			default:
				statistics.setCanceledCount(count);
			}
			return null;
		}, where.params());
		return statistics;
	}

	public Long getMaximumElapsedTime(JobExecutionFilter filter) {
		Where where = executionWhere(filter);
		// An aggregate without GROUP BY yields one row even when no run matches (its value is then
		// null), so get(0) always has a row to read.
		return query("SELECT MAX(e.elapsed_time)" + EXECUTION_FROM + where,
			rs -> rs.getObject(1, Long.class), where.params()).get(0);
	}

	public JobExecution getMostRecentExecutionOfJob(int jobID) {
		JobExecutionFilter filter = new JobExecutionFilter();
		filter.setJobID(jobID);
		// first works because EXECUTION_ORDER puts the newest start date first.
		return first(getJobExecutions(filter));
	}

	public List<Job> getJobs(JobFilter filter) {
		Where where = new Where();
		if (filter != null) {
			where.and("j.job_id = ?", filter.getJobID()).and(NAME_CONTAINS, filter.getNameKeyword())
				.and("j.platform = ?", filter.getPlatform()).and("j.job_type = ?", filter.getJobType());
		}
		return query(JOB_SELECT + where + " ORDER BY j.job_id", JobMonitorService::toJob, where.params());
	}

	/**
	 * Messages, log blocks and step runs are deleted before the run row. The result is true only
	 * when a run row was actually removed.
	 */
	public boolean deleteJobExecution(int executionID) {
		execute("DELETE FROM message WHERE execution_id = ?", executionID);
		execute("DELETE FROM log_block WHERE execution_id = ?", executionID);
		execute("DELETE FROM step_execution WHERE execution_id = ?", executionID);
		return execute("DELETE FROM job_execution WHERE execution_id = ?", executionID) > 0;
	}

	public boolean deleteJob(int jobID) {
		// Each run goes through deleteJobExecution so its dependent rows are removed before the
		// job's steps and the job itself.
		for (Integer executionID : query("SELECT execution_id FROM job_execution WHERE job_id = ?",
				rs -> rs.getInt(1), jobID)) {
			deleteJobExecution(executionID);
		}
		execute("DELETE FROM step WHERE job_id = ?", jobID);
		return execute("DELETE FROM job WHERE job_id = ?", jobID) > 0;
	}

	/**
	 * The step definition is identified by job, deployed version, parent step and node ID; a step
	 * with no parent matches through IS NOT DISTINCT FROM. It is created when missing, and
	 * otherwise only its name and type are refreshed.
	 */
	public StepExecutionResult updateStepExecution(StepExecution stepExecution) {
		Object[] stepKey = {stepExecution.getJobID(), stepExecution.getDeployedVersion(),
			stepExecution.getParentStepID(), stepExecution.getStepNodeID()};
		String stepKeyColumns = "job_id, deployed_version, parent_step_id, step_node_id";
		Integer stepID = first(query("SELECT step_id FROM step WHERE " + matches(stepKeyColumns),
			rs -> rs.getInt(1), stepKey));
		if (stepID == null) {
			stepID = insert("step", stepKeyColumns + ", step_name, step_type", stepKey[0], stepKey[1], stepKey[2],
				stepKey[3], stepExecution.getStepName(), stepExecution.getStepType());
		} else {
			update("step", "step_name, step_type", "step_id", stepExecution.getStepName(),
				stepExecution.getStepType(), stepID);
		}

		// The order must match STEP_EXECUTION_COLUMNS, with the step ID resolved above in the
		// first place.
		Object[] values = {stepID, stepExecution.getExecutionID(), stepExecution.getParentStepExecutionID(),
			stepExecution.getAncestorStepsIterationKey(), stepExecution.getIterationIndex(),
			stepExecution.getStatus(), stepExecution.getStartDate(), stepExecution.getEndDate(),
			elapsedTime(stepExecution.getStartDate(), stepExecution.getEndDate()), stepExecution.getCPUTime(),
			stepExecution.getMemory(), stepExecution.getIO(), stepExecution.getThreadCount(),
			stepExecution.getRecordsProcessed()};
		Integer stepExecutionID = stepExecution.getStepExecutionID();
		UpdateResult result = stepExecutionID == null ? UpdateResult.Create : UpdateResult.Update;
		stepExecutionID = save("step_execution", STEP_EXECUTION_COLUMNS, "step_execution_id", stepExecutionID,
			values);
		return new StepExecutionResult(result, getStepExecution(stepExecutionID));
	}

	public List<StepExecution> getStepExecutions(StepExecutionFilter filter) {
		Where where = new Where();
		if (filter != null) {
			where.and("s.job_id = ?", filter.getJobID()).and("se.execution_id = ?", filter.getExecutionID())
				.and("se.step_id = ?", filter.getStepID())
				.and("se.step_execution_id = ?", filter.getStepExecutionID())
				.and("se.iteration_index = ?", filter.getIterationIndex())
				.and("s.parent_step_id = ?", filter.getParentStepID())
				.and("se.parent_step_execution_id = ?", filter.getParentStepExecutionID())
				.and("se.ancestor_steps_iteration_key = ?", filter.getAncestorStepsIterationKey())
				.and("s.deployed_version = ?", filter.getDeployedVersion())
				.and("se.start_date >= ?", filter.getAfterDate()).and("se.start_date <= ?", filter.getBeforeDate());
			// Root level means no parent step execution, which cannot be expressed through
			// Where.and with a value.
			if (filter.getRootLevelOnly()) {
				where.and("se.parent_step_execution_id IS NULL");
			}
		}
		// Ordering by ID returns step runs in the order they were first saved.
		return query(STEP_EXECUTION_SELECT + where + " ORDER BY se.step_execution_id",
			JobMonitorService::toStepExecution, where.params());
	}

	private StepExecution getStepExecution(int stepExecutionID) {
		StepExecutionFilter filter = new StepExecutionFilter();
		filter.setStepExecutionID(stepExecutionID);
		return first(getStepExecutions(filter));
	}

	/**
	 * Walks parent links upward one query per level, then reverses the list so the root comes
	 * first. The step itself is left out, and a missing parent ends the walk.
	 */
	public List<StepExecution> getAncestorsForStepExecution(int stepExecutionID) {
		List<StepExecution> ancestors = new ArrayList<StepExecution>();
		StepExecution step = getStepExecution(stepExecutionID);
		while (step != null && step.getParentStepExecutionID() != null) {
			step = getStepExecution(step.getParentStepExecutionID());
			if (step != null) {
				ancestors.add(step);
			}
		}
		Collections.reverse(ancestors);
		return ancestors;
	}

	/**
	 * Pre-order recursion: each child is followed by its whole subtree before its next sibling, at
	 * one query per step run visited.
	 */
	public List<StepExecution> getDescendantsForStepExecution(int stepExecutionID) {
		List<StepExecution> descendants = new ArrayList<StepExecution>();
		StepExecutionFilter filter = new StepExecutionFilter();
		filter.setParentStepExecutionID(stepExecutionID);
		for (StepExecution child : getStepExecutions(filter)) {
			descendants.add(child);
			descendants.addAll(getDescendantsForStepExecution(child.getStepExecutionID()));
		}
		return descendants;
	}

	public StepExecution getMostRecentExecutionOfStep(Integer jobID, Integer stepOccurrence, String piPathPattern) {
		// stepOccurrence is compared with step_id, and the pattern is matched with LIKE. Any null
		// argument drops its condition, so all nulls give the latest step run of any job.
		Where where = new Where().and("s.job_id = ?", jobID).and("se.step_id = ?", stepOccurrence)
			.and("se.ancestor_steps_iteration_key LIKE ?", piPathPattern);
		return first(query(STEP_EXECUTION_SELECT + where
				+ " ORDER BY se.start_date DESC, se.step_execution_id DESC", JobMonitorService::toStepExecution,
			where.params()));
	}

	public UpdateResult updateMessage(Message message) {
		// Values come first, then the key (execution, step execution, index). A job-level message
		// with a null step execution still finds its row through IS NOT DISTINCT FROM.
		return upsert("message", MESSAGE_COLUMNS, MESSAGE_KEY, message.getDate(), message.getLineNumber(),
			message.getLevel(), message.getText(), message.getExecutionID(), message.getStepExecutionID(),
			message.getIndex());
	}

	public List<Message> getMessagesForStepExecution(int stepExecutionID, boolean detailed) {
		List<Object> ids = new ArrayList<Object>();
		ids.add(stepExecutionID);
		// With detail, every descendant's ID is added, and one "?" is built per ID for the IN
		// list.
		if (detailed) {
			for (StepExecution descendant : getDescendantsForStepExecution(stepExecutionID)) {
				ids.add(descendant.getStepExecutionID());
			}
		}
		String marks = String.join(", ", Collections.nCopies(ids.size(), "?"));
		return query("SELECT " + MESSAGE_KEY + ", " + MESSAGE_COLUMNS + " FROM message WHERE step_execution_id IN ("
			+ marks + ") ORDER BY line_number, message_index", JobMonitorService::toMessage, ids.toArray());
	}

	public List<Message> getMessagesForJobExecution(int executionID, boolean detailed) {
		// Without detail, only messages tied to no step are returned.
		return query("SELECT " + MESSAGE_KEY + ", " + MESSAGE_COLUMNS + " FROM message WHERE execution_id = ?"
				+ (detailed ? "" : " AND step_execution_id IS NULL") + " ORDER BY line_number, message_index",
			JobMonitorService::toMessage, executionID);
	}

	public UpdateResult updateLogBlock(LogBlock logBlock) {
		// Keyed by execution and block index, so sending the same index again rewrites that
		// block's text and line count.
		return upsert("log_block", LOG_BLOCK_COLUMNS, LOG_BLOCK_KEY, logBlock.getJobID(),
			logBlock.getStartLineNumber(), logBlock.getLineCount(), logBlock.getText(), logBlock.getExecutionID(),
			logBlock.getBlockIndex());
	}

	public LogBlock getLogBlock(int executionID, int blockNumber) {
		return first(query("SELECT " + LOG_BLOCK_KEY + ", " + LOG_BLOCK_COLUMNS + " FROM log_block WHERE "
			+ matches(LOG_BLOCK_KEY), JobMonitorService::toLogBlock, executionID, blockNumber));
	}

	public LogBlock getLogLines(int executionID, int firstLineNumber, int lastLineNumber) {
		List<LogBlock> blocks = query("SELECT " + LOG_BLOCK_KEY + ", " + LOG_BLOCK_COLUMNS + " FROM log_block "
				+ "WHERE execution_id = ? AND start_line_number <= ? AND start_line_number + line_count > ? "
				+ "ORDER BY start_line_number", JobMonitorService::toLogBlock, executionID, lastLineNumber,
			firstLineNumber);
		StringBuilder text = new StringBuilder();
		LogBlock lines = null;
		for (LogBlock block : blocks) {
			// each line keeps its line break
			String[] blockLines = block.getText().split("(?<=\n)");
			// The loop is bounded by both line_count and the pieces actually split, so a last line
			// without a break still counts as one line.
			for (int i = 0; i < block.getLineCount() && i < blockLines.length; i++) {
				int lineNumber = block.getStartLineNumber() + i;
				if (lineNumber < firstLineNumber || lineNumber > lastLineNumber) {
					continue;
				}
				// The result starts at the first line really taken, not at the first block's start
				// line. When no line falls in the range, null is returned.
				if (lines == null) {
					lines = new LogBlock();
					lines.setJobID(block.getJobID());
					lines.setExecutionID(executionID);
					lines.setStartLineNumber(lineNumber);
				}
				text.append(blockLines[i]);
				lines.setLineCount(lines.getLineCount() + 1);
			}
		}
		if (lines != null) {
			lines.setText(text.toString());
		}
		return lines;
	}

	public LogBlock getLogLinesToEnd(int executionID, int firstLineNumber) {
		// Integer.MAX_VALUE as the last line makes every block from firstLineNumber onward
		// qualify.
		return getLogLines(executionID, firstLineNumber, Integer.MAX_VALUE);
	}

	// ---- rows to model ----

	private static Job toJob(ResultSet rs) throws SQLException {
		Job job = new Job();
		job.setJobID(rs.getInt("job_id"));
		job.setJobName(rs.getString("job_name"));
		job.setJobType(toJobType(rs.getString("job_type")));
		job.setJobPath(rs.getString("job_path"));
		job.setPlatform(rs.getString("platform"));
		job.setHQServiceID(rs.getString("hq_service_id"));
		// getObject with a type keeps SQL NULL as null, where getInt would give 0.
		job.setCurrentDeployedVersion(rs.getObject("current_deployed_version", Integer.class));
		job.setCurrentDeployedDate(toDate(rs.getTimestamp("current_deployed_date")));
		return job;
	}

	private static JobExecution toJobExecution(ResultSet rs) throws SQLException {
		JobExecution execution = new JobExecution();
		execution.setExecutionID(rs.getInt("execution_id"));
		execution.setJobID(rs.getInt("job_id"));
		execution.setJobName(rs.getString("job_name"));
		execution.setJobType(toJobType(rs.getString("job_type")));
		execution.setJobPath(rs.getString("job_path"));
		execution.setPlatform(rs.getString("platform"));
		execution.setHQServiceID(rs.getString("hq_service_id"));
		execution.setDeployedVersion(rs.getObject("deployed_version", Integer.class));
		execution.setDeployedDate(toDate(rs.getTimestamp("deployed_date")));
		execution.setUserID(rs.getString("user_id"));
		execution.setLogPath(rs.getString("log_path"));
		execution.setStatus(toStatus(rs.getString("status")));
		execution.setStartDate(toDate(rs.getTimestamp("start_date")));
		execution.setEndDate(toDate(rs.getTimestamp("end_date")));
		execution.setElapsedTime(rs.getObject("elapsed_time", Long.class));
		execution.setCPUTime(rs.getObject("cpu_time", Long.class));
		execution.setMemory(rs.getObject("memory", Long.class));
		execution.setIO(rs.getObject("io", Long.class));
		execution.setThreadCount(rs.getObject("thread_count", Integer.class));
		execution.setProcessID(rs.getObject("process_id", Integer.class));
		return execution;
	}

	private static StepExecution toStepExecution(ResultSet rs) throws SQLException {
		StepExecution step = new StepExecution();
		step.setStepExecutionID(rs.getInt("step_execution_id"));
		step.setStepID(rs.getInt("step_id"));
		step.setJobID(rs.getInt("job_id"));
		step.setExecutionID(rs.getInt("execution_id"));
		step.setDeployedVersion(rs.getObject("deployed_version", Integer.class));
		step.setParentStepID(rs.getObject("parent_step_id", Integer.class));
		step.setParentStepExecutionID(rs.getObject("parent_step_execution_id", Integer.class));
		step.setAncestorStepsIterationKey(rs.getString("ancestor_steps_iteration_key"));
		step.setStepNodeID(rs.getString("step_node_id"));
		step.setIterationIndex(rs.getObject("iteration_index", Integer.class));
		step.setStepName(rs.getString("step_name"));
		step.setStepType(rs.getString("step_type"));
		step.setStatus(toStatus(rs.getString("status")));
		step.setStartDate(toDate(rs.getTimestamp("start_date")));
		step.setEndDate(toDate(rs.getTimestamp("end_date")));
		step.setElapsedTime(rs.getObject("elapsed_time", Long.class));
		step.setCPUTime(rs.getObject("cpu_time", Long.class));
		step.setMemory(rs.getObject("memory", Long.class));
		step.setIO(rs.getObject("io", Long.class));
		step.setThreadCount(rs.getObject("thread_count", Integer.class));
		step.setRecordsProcessed(rs.getObject("records_processed", Long.class));
		return step;
	}

	private static Message toMessage(ResultSet rs) throws SQLException {
		Message message = new Message();
		message.setExecutionID(rs.getInt("execution_id"));
		message.setStepExecutionID(rs.getObject("step_execution_id", Integer.class));
		message.setIndex(rs.getInt("message_index"));
		message.setDate(toDate(rs.getTimestamp("message_date")));
		message.setLineNumber(rs.getInt("line_number"));
		String level = rs.getString("message_level");
		// A null level stays null; any other name must be a MessageLevel constant, or valueOf
		// throws.
		message.setLevel(level == null ? null : MessageLevel.valueOf(level));
		message.setText(rs.getString("message_text"));
		return message;
	}

	private static LogBlock toLogBlock(ResultSet rs) throws SQLException {
		LogBlock block = new LogBlock();
		block.setJobID(rs.getInt("job_id"));
		block.setExecutionID(rs.getInt("execution_id"));
		block.setBlockIndex(rs.getInt("block_index"));
		block.setStartLineNumber(rs.getInt("start_line_number"));
		block.setLineCount(rs.getInt("line_count"));
		block.setText(rs.getString("block_text"));
		return block;
	}

	private static JobType toJobType(String value) {
		// Enums are stored by name (see bind), so valueOf reverses the write; an unknown name
		// throws.
		return value == null ? null : JobType.valueOf(value);
	}

	private static ExecutionStatus toStatus(String value) {
		return value == null ? null : ExecutionStatus.valueOf(value);
	}

	private static Date toDate(Timestamp timestamp) {
		return timestamp == null ? null : new Date(timestamp.getTime());
	}

	private static Long elapsedTime(Date start, Date end) {
		// Null unless both dates are set: a start at 1000 ms and an end at 4500 ms give 3500.
		return start == null || end == null ? null : end.getTime() - start.getTime();
	}

	private static <T> T first(List<T> list) {
		return list.isEmpty() ? null : list.get(0);
	}

	// ---- SQL ----

	private static Where executionWhere(JobExecutionFilter filter) {
		Where where = new Where();
		// Each set criterion adds one AND condition; name matching is by substring, the other
		// fields by equality.
		if (filter != null) {
			where.and("e.job_id = ?", filter.getJobID()).and("e.execution_id = ?", filter.getExecutionID())
				.and("e.start_date >= ?", filter.getAfterDate()).and("e.start_date <= ?", filter.getBeforeDate())
				.and(NAME_CONTAINS, filter.getNameKeyword()).and("j.platform = ?", filter.getPlatform())
				.and("j.job_type = ?", filter.getJobType()).and("e.status = ?", filter.getStatus())
				.and("j.hq_service_id = ?", filter.getHqServiceID()).and("e.user_id = ?", filter.getUserID());
		}
		return where;
	}

	/**
	 * "a, b" gives "a IS NOT DISTINCT FROM ? AND b IS NOT DISTINCT FROM ?", which also matches nulls.
	 */
	private static String matches(String columns) {
		return columns.replace(", ", " IS NOT DISTINCT FROM ? AND ") + " IS NOT DISTINCT FROM ?";
	}

	/**
	 * Updates the row with the given id, or inserts one when the id is null.
	 * @return the row's id
	 */
	private int save(String table, String columns, String idColumn, Integer id, Object[] values) {
		// A null ID means a new row and returns the generated key. Otherwise the ID is appended
		// after the values, because update binds the SET values before the WHERE key.
		if (id == null) {
			return insert(table, columns, values);
		}
		Object[] valuesAndID = Arrays.copyOf(values, values.length + 1);
		valuesAndID[values.length] = id;
		update(table, columns, idColumn, valuesAndID);
		return id;
	}

	/**
	 * Updates the row whose key columns hold the trailing values, or inserts it when there is none.
	 */
	private UpdateResult upsert(String table, String columns, String keyColumns, Object... valuesThenKey) {
		// Tries an update first, and inserts only when no row matched. The insert lists the key
		// columns after the value columns, which is the order the arguments already have.
		if (update(table, columns, keyColumns, valuesThenKey) > 0) {
			return UpdateResult.Update;
		}
		insert(table, columns + ", " + keyColumns, valuesThenKey);
		return UpdateResult.Create;
	}

	private int update(String table, String columns, String keyColumns, Object... valuesThenKey) {
		// "a, b" keyed by "id" gives "UPDATE t SET a = ?, b = ? WHERE id IS NOT DISTINCT FROM ?";
		// the result is the count of rows changed.
		return execute("UPDATE " + table + " SET " + columns.replace(", ", " = ?, ") + " = ? WHERE "
			+ matches(keyColumns), valuesThenKey);
	}

	/**
	 * @return the generated key, or 0 for a table without one
	 */
	private int insert(String table, String columns, Object... values) {
		// One placeholder per value, so the column list and the values must be in the same order
		// and of the same length.
		String sql = "INSERT INTO " + table + " (" + columns + ") VALUES ("
			+ String.join(", ", Collections.nCopies(values.length, "?")) + ")";
		try (Connection connection = _dataSource.getConnection();
				PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			bind(statement, values);
			statement.executeUpdate();
			try (ResultSet keys = statement.getGeneratedKeys()) {
				// Only the first generated key is read; a table whose key is supplied by the
				// caller, such as message or log_block, returns 0 here.
				return keys.next() ? keys.getInt(1) : 0;
			}
		} catch (SQLException ex) {
			throw new IllegalStateException(ex.getMessage(), ex);
		}
	}

	private int execute(String sql, Object... params) {
		try (Connection connection = _dataSource.getConnection();
				PreparedStatement statement = connection.prepareStatement(sql)) {
			bind(statement, params);
			// Returns the affected row count, which deletes and upserts use to tell whether a row
			// existed.
			return statement.executeUpdate();
		} catch (SQLException ex) {
			throw new IllegalStateException(ex.getMessage(), ex);
		}
	}

	/**
	 * Needed because the standard functional interfaces cannot throw the checked SQLException that
	 * ResultSet getters declare.
	 */
	private interface RowMapper<T> {
		T map(ResultSet rs) throws SQLException;
	}

	private <T> List<T> query(String sql, RowMapper<T> mapper, Object... params) {
		try (Connection connection = _dataSource.getConnection();
				PreparedStatement statement = connection.prepareStatement(sql)) {
			bind(statement, params);
			List<T> rows = new ArrayList<T>();
			// All rows are mapped before the statement and connection close, so callers never hold
			// a live ResultSet.
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					rows.add(mapper.map(rs));
				}
			}
			return rows;
		} catch (SQLException ex) {
			throw new IllegalStateException(ex.getMessage(), ex);
		}
	}

	private static void bind(PreparedStatement statement, Object[] params) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			Object param = params[i];
			// Dates are bound as Timestamps so they keep their milliseconds, and enums as their
			// names, which the to* readers turn back into constants.
			if (param instanceof Date) {
				param = new Timestamp(((Date) param).getTime());
			} else if (param instanceof Enum) {
				param = ((Enum<?>) param).name();
			}
			statement.setObject(i + 1, param);
		}
	}

	/**
	 * A WHERE clause built from the criteria that are set; a null value adds nothing.
	 */
	private static final class Where {
		private final StringBuilder _sql = new StringBuilder();
		private final List<Object> _params = new ArrayList<Object>();

		/**
		 * The condition must hold exactly one "?", and a null value skips both the condition and
		 * its parameter, so the two stay in step.
		 */
		Where and(String condition, Object value) {
			if (value != null) {
				and(condition);
				_params.add(value);
			}
			return this;
		}

		void and(String condition) {
			// The first condition opens the clause with WHERE and each later one adds AND.
			_sql.append(_sql.length() == 0 ? " WHERE " : " AND ").append(condition);
		}

		Object[] params() {
			return _params.toArray();
		}

		@Override
		public String toString() {
			return _sql.toString();
		}
	}
}
