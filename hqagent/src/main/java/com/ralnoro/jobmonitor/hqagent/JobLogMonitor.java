package com.ralnoro.jobmonitor.hqagent;

import com.ralnoro.jobmonitor.hqagent.dao.HypericDAO;
import com.ralnoro.jobmonitor.hqagent.dao.IJobExecutionDAO;
import com.ralnoro.jobmonitor.hqagent.dao.IMessageDAO;
import com.ralnoro.jobmonitor.hqagent.dao.IStepExecutionDAO;
import com.ralnoro.jobmonitor.logparser.ILogParser;
import com.ralnoro.jobmonitor.logparser.model.IJobInfo;
import com.ralnoro.jobmonitor.logparser.model.IMessageInfo;
import com.ralnoro.jobmonitor.logparser.model.IRunnableInfo;
import com.ralnoro.jobmonitor.logparser.model.IStepInfo;
import com.ralnoro.svcs.jobmonitor.model.ExecutionStatus;
import com.ralnoro.svcs.jobmonitor.model.JobExecution;
import com.ralnoro.svcs.jobmonitor.model.JobType;
import com.ralnoro.svcs.jobmonitor.model.Message;
import com.ralnoro.svcs.jobmonitor.model.MessageLevel;
import com.ralnoro.svcs.jobmonitor.model.StepExecution;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hyperic.hq.appdef.shared.AppdefEntityID;
import org.hyperic.hq.hqapi1.types.Resource;
import org.hyperic.hq.product.LogTrackPlugin;
import org.hyperic.hq.product.LogTrackPluginManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Implementation of IJobLogMonitor.
 */  
public class JobLogMonitor implements IJobLogMonitor 
{
	private Logger log = LoggerFactory.getLogger(JobLogMonitor.class);

	
	private ILogParser _parser;
	
	@Autowired
	private IJobExecutionDAO _jobExecutionDAO;
	@Autowired
	private IStepExecutionDAO _stepExecutionDAO;
	@Autowired
	private IMessageDAO _messageDAO;
	@Autowired
	private LogTrackPluginManager _ltpm;
	
	private ILogParserFactory _parserFactory;
	private HypericDAO _hypericDAO;
	private IJobLogSender _sender;
	/**
	 * Holds the job and the tree of step records built on earlier refreshes. It is null until the
	 * first refresh with complete job info, and null again after clear.
	 */
	private StepData _root;
	private String _logPath;
	/**
	 * Messages collected during one refresh. flushBufferedMessages writes them with a single DAO
	 * call.
	 */
	private List<Message> _bufferedMessages = new ArrayList<Message>();



	
	/**
	 * Gets the job log sender for this object.
	 * 
	 * @return log sender
	 */
	public IJobLogSender getJobLogSender() 
	{
		return _sender;
	}

	
	/**
	 * Sets the job log sender for this object.
	 * 
	 * @param sender 
	 * 		log sender
	 */
	public void setJobLogSender(IJobLogSender sender) 
	{
		_sender = sender;
	}

	
	/**
	 * Gets the log parser factory for this object.
	 * 
	 * @return parser factory
	 */
	public ILogParserFactory getParserFactory() 
	{
		return _parserFactory;
	}



	
	/**
	 * Sets the log parser factory for this object.
	 * 
	 * @param parserFactory 
	 * 		parser factory
	 */
	public void setParserFactory(ILogParserFactory parserFactory) 
	{
		_parserFactory = parserFactory;
	}

	
	/**
	 * Sets the DAO for Hyperic.
	 * 
	 * @param dao
	 * 		DAO instance
	 */
	public void setHypericDAO(HypericDAO dao)
	{
		_hypericDAO = dao;
	}
	
	
	/**
	 * Gets the DAO for Hyperic.
	 * 
	 * @return DAO instance 
	 */
	public HypericDAO getHypericDAO()
	{
		return _hypericDAO;
	}

	
	/**
	 * Gets the path of the log to be monitored.
	 * 
	 * @return The log path.
	 */
	public String getLogPath() 
	{
		return _logPath;
	}

	
	/**
	 * Sets the path of the log to be monitored.
	 * 
	 * @param logPath The log path.
	 */
	public void setLogPath(String logPath) 
	{
		_logPath = logPath;
		// The parser factory and the sender must be set before the log path, because both are used
		// here.
		_parser = _parserFactory.createParser(_logPath);
		_sender.setJobLogPath(_logPath);
	}

	
	/* (non-Javadoc)
	 * @see com.ralnoro.jobmonitor.hqagent.IJobLogMonitor#reset()
	 */
	public void reset() 
	{
		clear();
		// clear disposed the parser and left _parser null, so a new parser for the same path
		// replaces it.
		_parser = _parserFactory.createParser(_logPath);
		_sender.setJobLogPath(_logPath);
	}


	/**
	 * @see com.ralnoro.jobmonitor.hqagent.IJobLogMonitor#dispose()
	 */
	public void dispose() 
	{
		// This leaves _parser null, so refresh must not run again until reset or setLogPath has
		// been called.
		clear();
	}
	
	
	/**
	 * @see com.ralnoro.jobmonitor.hqagent.IJobLogMonitor#refresh()
	 */
	public void refresh()
	{
		try 
		{
			_parser.parse();
			
			IJobInfo info = _parser.getJobInfo();
			// Each missing field below ends the refresh before _sender.send. No log text is sent
			// until the job header is complete.
			if (info == null)
				return;				//no error, no info, nothing to do. 
			else if (info.getName() == null)
			{
				log.info("Job name is missing.  No job execution created.");
				return; 			//job name is missing
			}
			else if (info.getPath() == null)
			{
				log.info("Job path is missing.  No job execution created.");
				return;				//job path is missing
			}
			else if (info.getLastGeneratedTime() == null)
			{
				log.info("Job last generated time is missing.  No job execution created.");
				return;				//job last generated time is missing
			}
			else if (info.getStartTime() == null)
			{
				log.info("Job start time is missing.  No job execution created.");
				return; 			//job start time is missing
			}
		
			if (info.isUpdated()) 
			{
				// Both flags must be computed before updateJobExecution, which creates _root and
				// overwrites the stored job and its end date. The start event is reported once,
				// while no stored record has a job ID. The finish event is reported once, on the
				// first refresh that sees an end time while the stored record has none.
				boolean reportStarted = _root == null || _root.getJob().getJobID() == null;
				boolean reportFinished = info.getEndTime() != null && (_root == null || _root.getJob().getEndDate() == null);
			    updateJobExecution(info);
			   
				if(reportStarted)
				{
				// _root is non-null here because updateJobExecution created it. The start event
				// goes out before any step messages.
				reportEvent(6, "Job started", _root.getJob().getStartDate());
				}
				updateSteps(_root, info.getStepInfo());
				// Buffered job and step messages are written in one DAO call, after all steps are
				// stored.
				flushBufferedMessages();
				
			    if(reportFinished)
			    {
				reportEvent(6, "Job completed", _root.getJob().getEndDate());
			    }
			}
			else
				log.info("Job information has not changed");
			
			// The sender runs even when the job info is unchanged, so new log text still goes out.
			// An IOException from send is caught below and logged as a parse error.
			_sender.send();			
		} 
		catch(IOException ex) 
		{
			log.error("Error parsing job log: " + _logPath, ex);
		}
	}
	
	
	/**
	 * Clears all state of this object.
	 */
	private void clear()
	{
		_root = null;
		if (_parser != null) 
		{
			_parser.dispose();
			_parser = null;
		}
		// Zeroes the sender's offsets and counters, so the next send starts again from byte 0 and
		// line 1.
		_sender.reset();
	}
	
	
	/**
	 * Creates/updates the job execution record in the db.
	 * @param info
	 * 		Represents the job and step status info parsed from the log.
	 */
	private void updateJobExecution(IJobInfo info) 
	{
		if (_root == null)
			_root = new StepData(new JobExecution());
		JobExecution job = _root.getJob();
		job.setLogPath(_logPath);
		job.setPlatform(_hypericDAO.getFQDN());
		
		updateJobExecutionInstanceFrom(info);
		// The instance the DAO returns replaces _root's job. Its IDs then reach the sender, the HQ
		// service, later steps and messages.
		job = _jobExecutionDAO.updateJobExecution(_root.getJob());
		log.info("job updated:" + job);
		_root.setJob(job);
		// The sender keeps these IDs in int fields, so the returned job must carry a non-null job
		// ID and execution ID.
		_sender.setJobID(job.getJobID());
		_sender.setExecutionID(job.getExecutionID());
		// Must run before updateMessages, because reportEvent drops events while the job has no HQ
		// service ID.
		createHQService(job);					//create the service in hq or does nothing if already created
		// Job-level messages are tracked through _root's message count, the same way as a step's.
		updateMessages(_root, info);
	}
	
	
	/**
	 * Creates or updates the a step execution record in the db.
	 * @param step
	 * 		Step Execution object to be updated
	 * @param stepInfo
	 * 		IRunnableInfo representing the step parsed from the log.
	 * @return
	 * 		StepExecution object that was created/updated in the DB.
	 */
	private StepExecution updateStepExecution(StepExecution step, IRunnableInfo stepInfo) 
	{
		updateStepExecutionFromStepInfo(step, stepInfo);
		StepExecution updatedStep = _stepExecutionDAO.updateStepExecution(step);
		log.info("step updated:" + updatedStep);
		return updatedStep;
	}
	
	
	/**
	 * Updates all child steps for the given parent step.
	 * @param stepInfos
	 * 		The collection of child steps listed in the job log.
	 * @param parent
	 * 		The parent of this collection of child steps.
	 */
	private void updateSteps(StepData parent, List<IRunnableInfo> stepInfos)
	{
		if (stepInfos == null)
			return;
		
		for (int iStep = 0; iStep < stepInfos.size(); ++iStep) 
		{
			IRunnableInfo stepInfo = stepInfos.get(iStep);
			// Children are matched to parsed steps by position. getChildStepData requires indexes
			// 0, 1, 2 in order, with each branch finished before the next; this loop and its
			// depth-first recursion keep that order.
			StepData stepData = parent.getChildStepData(iStep, stepInfo);
			
			// A step that has not changed keeps its stored record. Its messages and children are
			// still checked, since they can change on their own.
			if (stepInfo.isUpdated()) 
			{
				StepExecution step = stepData.getStep();
				// The stored record is kept before recursing, so children created below take their
				// parent IDs from it.
				step = updateStepExecution(step, stepInfo);
				stepData.setStep(step);
			}
			
			updateMessages(stepData, stepInfo);
			updateSteps(stepData, stepInfo.getStepInfo());
		}
		
	}

	/**
	 * Update the messages for the given step.
	 * 
	 * @param stepData
	 * 		The step data containing the step in question.
	 * @param stepInfo
	 * 		The step info containing status messages associated with the step in question.
	 */
	private void updateMessages(StepData stepData,  IRunnableInfo stepInfo)
	{
		List<IMessageInfo> messageInfos = stepInfo.getStatusMessages();
		if(messageInfos == null)
			return;
		// Starts at the count from the previous refresh, so each message is reported and buffered
		// once. Example: a count of 3 with 5 parsed messages handles indexes 3 and 4, then sets
		// the count to 5. If the list gets shorter, nothing is sent and the count drops to the new
		// size.
		for(int iMessage = stepData.getMessageCount(); iMessage < messageInfos.size(); iMessage++)
		{
			IMessageInfo messageInfo = messageInfos.get(iMessage);
			reportEvent(messageInfo);
			Message message = toMidTierMessage(messageInfo);
			// The root StepData has no step, so job-level messages carry no step execution ID.
			if(stepData._step != null)
			{
				message.setStepExecutionID(stepData._step.getStepExecutionID());
			}
			// The index is the message's position within its own step's list.
			message.setIndex(iMessage);
			_bufferedMessages.add(message);
		}
		
		stepData.setMessageCount(messageInfos.size());
	}
	
	
	private void flushBufferedMessages()
	{
		if(_bufferedMessages.isEmpty())
			return;
		
		_messageDAO.updateMessages(_bufferedMessages);
		// The buffer is cleared only after the DAO call returns. If the call throws, the buffer is
		// kept and written again together with the next refresh's messages.
		_bufferedMessages.clear();
	}
	
	/**
	 * Updates the root job execution instance from a parsed job info.
	 * @param jobInfo
	 * 		The parsed job info
	 */
	private void updateJobExecutionInstanceFrom(IJobInfo jobInfo) 
	{
		JobExecution job = _root.getJob();
		
		job.setJobType(toMidTierJobType(jobInfo.getJobType()));
		job.setJobName(jobInfo.getName());
		job.setJobPath(jobInfo.getPath());
		job.setDeployedDate(jobInfo.getLastGeneratedTime());
		job.setUserID(jobInfo.getUserName());
		job.setStatus(toMidTierExecutionStatus(jobInfo.getStatus()));
		job.setStartDate(jobInfo.getStartTime());
		job.setEndDate(jobInfo.getEndTime());

		job.setCPUTime(jobInfo.getCPUTime());
		job.setMemory(jobInfo.getSystemMemory());
		job.setIO(jobInfo.getSystemIO());
		job.setThreadCount(jobInfo.getThreadCount());
		job.setProcessID(jobInfo.getPID());
	}
	
	
	/**
	 * Updates an add/edit ready step execution instance from a parsed step info.
	 * @param step
	 * 		The step execution instance to be updated
	 * @param runnableInfo
	 * 		The parsed step info
	 */
	private void updateStepExecutionFromStepInfo(StepExecution step, IRunnableInfo runnableInfo) 
	{
		step.setStepName(runnableInfo.getName());
		step.setStepNodeID(runnableInfo.getID());
		step.setIterationIndex(runnableInfo.getIteration());
		step.setStatus(toMidTierExecutionStatus(runnableInfo.getStatus()));
		step.setStartDate(runnableInfo.getStartTime());
		step.setEndDate(runnableInfo.getEndTime());
		step.setCPUTime(runnableInfo.getCPUTime());
		step.setMemory(runnableInfo.getSystemMemory());
		step.setIO(runnableInfo.getSystemIO());
		step.setThreadCount(runnableInfo.getThreadCount());
		// Only IStepInfo carries a step type and row count. An embedded IJobInfo gets a fixed type
		// label, and any other kind leaves the type unset.
		if (runnableInfo instanceof IStepInfo) {
			IStepInfo stepInfo = (IStepInfo) runnableInfo;
			step.setStepType(stepInfo.getStepType());
			step.setRecordsProcessed(stepInfo.getRowsProcessed());
		}else{
			if (runnableInfo instanceof IJobInfo) {
				step.setStepType("Embedded Job");
			}
		}
	}
	
	
	/**
	 * Converts a parsed IMessageInfo instance to a Message instance.
	 * 
	 * @param messageInfo
	 * 		The parsed info
	 * @return 
	 * 		A Message instance for mid-tier/db usage.
	 */
	private Message toMidTierMessage(IMessageInfo messageInfo)
	{
		Message message = new Message();
		message.setExecutionID(_root.getJob().getExecutionID());
		message.setDate(messageInfo.getTimestamp());
		message.setLineNumber(messageInfo.getLineNumber());
		message.setLevel(toMidTierMessageLevel(messageInfo.getMessageLevel()));
		message.setText(messageInfo.getMessage());
		return message;
	}
	
	
	/**
	 * Converts a parsed JobType to a JobType usable by the mid-tier/db.
	 * @param jobType
	 * 		Parsed JobType value
	 * @return
	 * 		JobType typed value
	 */
	private JobType toMidTierJobType(com.ralnoro.jobmonitor.logparser.model.JobType jobType) 
	{
		// Switching on a null enum throws NullPointerException, so the parsed type must be set.
		// Any type other than the two DM types maps to DIJob.
		switch(jobType) 
		{
			case DMDataJob:
				return JobType.DMDataJob;
			case DMProcessJob:
				return JobType.DMProcessJob;
			default:
				return JobType.DIJob;
		}
	}
	
	
	/**
	 * Converts a parsed ExecutionStatus to an ExecutionStatus usable by the mid-tier/db.
	 * @param status
	 * 		Parsed ExecutionStatus value
	 * @return
	 * 		ExecutionStatus typed value
	 */
	private ExecutionStatus toMidTierExecutionStatus(com.ralnoro.jobmonitor.logparser.model.ExecutionStatus status) 
	{
		// Any status other than the four listed maps to InProgress. A null status throws
		// NullPointerException.
		switch(status) 
		{
			case Success:
				return ExecutionStatus.Success;
			case Warning:
				return ExecutionStatus.Warning;
			case Error:
				return ExecutionStatus.Error;
			case Canceled:
				return ExecutionStatus.Canceled;
			default:
				return ExecutionStatus.InProgress;
		}
	}
	
	
	/**
	 * Converts a parsed MessageLevel to a MessageLevel usable by the mid-tier/db.
	 * @param level
	 * 		Parsed MessageLevel value
	 * @return
	 * 		MessageLevel typed value
	 */
	private MessageLevel toMidTierMessageLevel(com.ralnoro.jobmonitor.logparser.model.MessageLevel level) 
	{
		// Anything other than Warning and Error maps to Info.
		switch(level) 
		{
			case Warning:
				return MessageLevel.Warning;
			case Error:
				return MessageLevel.Error;
			default:
				return MessageLevel.Info;
		}
	}

	
	/**
	 * Creates the service in Hyperic corresponding to the given job execution record.  
	 * Does nothing if the service is already created.
	 * @param job
	 * 		The corresponding job execution record.  The HQServiceID field will be updated with the service ID (string form of
	 * 		a Hyperic AppdefEntityID)
	 */
	private void createHQService(JobExecution job)
	{
		// The ID is set only on success, so a failed creation is retried on the next refresh.
		// Until then, reportEvent drops events.
		if (job.getHQServiceID() != null)
			return;
		
		try
		{
			Map<String, String> config = new HashMap<String, String>();
			config.put("service.log_track.enable", "true");
			config.put("service.log_track.level", "Info");
			Resource service = _hypericDAO.createBatchJobService(job.getJobPath(), config);
			if (service == null) 
			{
				log.error("Error creating service in Hyperic");
			}
			else
			{
				log.info("Hyperic service created:name=" + service.getName() + ":id=" + service.getId() + ":desc=" + service.getDescription() + 
						":loc=" + service.getLocation() + ":instid=" + service.getInstanceId() + ":typeid=" + service.getTypeId());                     
				AppdefEntityID hqServiceID = new AppdefEntityID(3, service.getInstanceId());
				// The string form of this AppdefEntityID is the key reportEvent uses to look up
				// the log track plugin.
				job.setHQServiceID(hqServiceID.toString());
				// Persists the service ID. The return value is ignored, since _root already holds
				// this job instance.
				_jobExecutionDAO.updateJobExecution(job);
			}
	    } 
		catch(IOException ex) 
	    {
			log.error("Error creating service in Hyperic", ex);
	    }
	}


	/**
	 * Reports the given message with the hyperic agent log track plugin.
	 * @param info	
	 * 		Parsed info to be reported.
	 */
	private void reportEvent(IMessageInfo info) 
	{
		// log track levels: 3=error, 4=warning, 6=info, 7=debug
		int level;
		// A null message level throws NullPointerException here. Levels other than the three
		// listed are reported at 7.
		switch (info.getMessageLevel()) 
		{
			case Info:
				level = 6;
				break;
			case Warning:
				level = 4;
				break;
			case Error:
				level = 3;
				break;
			default:
				level = 7;
		}
		
		reportEvent(level, info.getMessage(), info.getTimestamp());
	}
	
	private void reportEvent(int level, String message, Date time)
	{
		log.info("reporting:" + LogTrackPlugin.getLogLevelLabel(level) + ":" + message);
		// Events raised before the HQ service exists are logged and dropped, not queued.
		String serviceID = _root.getJob().getHQServiceID();
		if (serviceID == null)
		{
			log.error("no hq service id");
			return;
		}
		
		// The time must be non-null. refresh checks the start date and reports completion only
		// with an end time; message timestamps come from the parser.
		LogTrackPlugin ltp = _ltpm.getLogTrackPlugin(serviceID);
		if (ltp != null)
			ltp.reportEvent(time.getTime(), level, _root.getJob().getJobPath(), message);
		else
			log.error("Unable to report events for " + serviceID + " " + message);
	}
	
	
	
	/**
	 * Represents a job/step and its child steps.
	 */
	private static class StepData 
	{
		private JobExecution _job;
		private StepExecution _step;
		private List<StepData> _children;
		private int _messageCount;
		
		
		/**
		 * Constructor used for creating children.
		 */
		private StepData() 
		{
		}

		/**
		 * Constructor used for creating root.
		 * 
		 * @param job The root job.
		 */
		private StepData(JobExecution job) 
		{
			_job = job;
		}
		
		
		public JobExecution getJob() 
		{
			return _job;
		}
		
		
		public void setJob(JobExecution job)
		{
			_job = job;
		}
		
		
		public StepExecution getStep() 
		{
			return _step;
		}
		
		
		public void setStep(StepExecution step) 
		{
			_step = step;
		}

		
		public int getMessageCount()
		{
			return _messageCount;
		}
		
		
		public void setMessageCount(int messageCount)
		{
			_messageCount = messageCount;
		}
		
		
		/**
		 * Gets the step data for the indicated child step.  If the step data does not already exist then it
		 * will be constructed.
		 * @param index
		 * 		The index of the child step amongst its siblings.  This should be increase by one with each 
		 * 		subsequent call.  In other words the children cannot be accessed out of order.  Also another branch
		 * 		of children must be completed before a new one may be started.
		 * @param childStepInfo 	
		 * 		The info for the step being accessed.
		 * @return
		 * 		The step data for the indicated child step.
		 */
		private StepData getChildStepData(int index, IRunnableInfo childStepInfo) 
		{
			if (_children == null) {
				_children = new ArrayList<StepData>();
			}

			if (index < _children.size())
				return _children.get(index);

			// The assert runs only when assertions are enabled. Without it, a larger index still
			// appends one child at the end.
			assert index == _children.size() : "Getting children out of order";

			StepData child = new StepData();
			// The child keeps the job reference it has at creation. A later setJob on the root
			// does not reach existing children.
			child._job = _job;
			// The step record is built when the child is first seen, from the parent's IDs at that
			// time.
			child._step = constructStepExecution();
			_children.add(child);
			return child;
		}

		private StepExecution constructStepExecution() 
		{
			StepExecution step = new StepExecution();
			step.setJobID(_job.getJobID());
			step.setExecutionID(_job.getExecutionID());
			step.setDeployedVersion(_job.getDeployedVersion());
			// Only nested steps get parent IDs and an ancestor iteration key. Children of the root
			// have no parent step.
			if(_step != null){
				step.setParentStepID(_step.getStepID());
				step.setParentStepExecutionID(_step.getStepExecutionID());
				step.setAncestorStepsIterationKey(StepExecution.generateAncestorStepsIterationKeyFromParent(_step));
			}
			return step;
		}
	}
}
