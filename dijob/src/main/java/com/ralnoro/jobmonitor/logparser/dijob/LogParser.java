/*
 * Parses a SAS DI job log into a tree of job and step records holding timings, resource use,
 * errors and warnings. readFile cuts the log into blocks that end at an ARM note, joining ARM
 * notes that span several lines and keeping a whole loop transform in one block. For each block,
 * parse(String[]) builds the block's message list and, as a side effect, grows the job and step
 * tree through processJobCommentTags, processStepTags and processJobRuntimeTags;
 * parseMessagesForStep then fills the current step from those messages. The fields _jobRoot,
 * _runActiveParent, _runCheckpoint, _stepCurrent and _iStepsParsed carry state between these
 * calls, and _map keeps a JobState per job path so that a later parse of the same log with the
 * same process ID resumes instead of starting over.
 */
package com.ralnoro.jobmonitor.logparser.dijob;

import com.ralnoro.jobmonitor.logparser.ILogParser;
import com.ralnoro.jobmonitor.logparser.model.ExecutionStatus;
import com.ralnoro.jobmonitor.logparser.model.IJobInfo;
import com.ralnoro.jobmonitor.logparser.model.IMessageInfo;
import com.ralnoro.jobmonitor.logparser.model.IRunnableInfo;
import com.ralnoro.jobmonitor.logparser.model.IStepInfo;
import com.ralnoro.jobmonitor.logparser.model.JobType;
import com.ralnoro.jobmonitor.logparser.model.MessageLevel;
import com.ralnoro.jobmonitor.logparser.model.impl.JobInfo;
import com.ralnoro.jobmonitor.logparser.model.impl.MessageInfo;
import com.ralnoro.jobmonitor.logparser.model.impl.StepInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The LogParser class is an implementation of the ILogParser
 * interface, and is capable of parsing the log associated with a DI job.
 */
public class LogParser implements ILogParser
{
    // The logger
    private Logger log = LoggerFactory.getLogger(LogParser.class);

    // The time difference between 01JAN1970 (beginning of epoch) and 01JAN1960 (beginning of SAS time)
    private final static long   SAS_DATE_OFFSET    = 315619200;
    private final static int    MILLISECONDS       = 1000;              // 1000 ms in 1 s
    /**
     * Only the first 17 of the 19 trailing characters that METADATA_ID_TAG_LENGTH cuts from a Job
     * or Step header line are kept as the ID; the last two are dropped.
     */
    private final static int    FQID_LENGTH        = 17;
    private final static int    METADATA_ID_TAG_LENGTH = 19;
    /**
     * Indexes into the array produced by splitting an ARM line on '|'; parseToken then takes the
     * last whitespace-separated word of that field.
     */
    private final static int    TOKEN_METADATA_FQID          = 1;         // ARM line: Subject fully qualified metadata id
    private final static int    TOKEN_ROWS_PROCESSED         = 13;        // ARM line: Rows Processed
    private final static int    TOKEN_CURRENT_MEMORY         = 15;        // ARM line: Current Memory
    private final static int    TOKEN_SYSTEM_MEMORY          = 17;        // ARM line: System Memory
    private final static int    TOKEN_THREADS                = 19;        // ARM line: Threads: used by the step
    private final static int    TOKEN_CURRENT_IO             = 23;        // ARM line: Current IO
    private final static int    TOKEN_SYSTEM_IO              = 25;        // ARM line: System IO
    private final static int    TOKEN_CPU_TIME               = 27;        // ARM line: CPU Time (seconds)
    private final static int    TOKEN_START_TIME             = 31;        // ARM line: start timestamp, seconds since 01JAN1960
    private final static int    TOKEN_END_TIME               = 33;        // ARM line: end timestamp, seconds since 01JAN1960

    /**
     * The value after this prefix is compared with the PID stored in _map to decide whether a
     * parse resumes an earlier one.
     */
    private final static String PID_TAG                   = "Process ID:";
    /**
     * Filled in with the active job's name; a line containing the result closes a nested job in
     * processJobRuntimeTags.
     */
    private final static String JOB_END_COMMENT_TAG       = "/**  Job end %s **/";
    /**
     * A message holding this text ends a block in parseMessagesForStep, and the rest of that block
     * is ignored.
     */
    private final static String JOB_END_MACRO_TAG         = "%let etls_endTime = %sysfunc(datetime(),datetime.);";
    private final static String ARM_DELIMITER_EXPRESSION  = "\\|";           // Delimiter used in ARM line. This is a regular expression so delimiter is a reserved regex character with regex markers
    /**
     * Matches lines that start with a nonzero digit; such lines never become messages in
     * parse(String[]).
     */
    private final static String LINE_NUMBER_EXPRESSION    = "[1-9].*";
    private final static String DIS_ARM_EXPRESSION        = ".*_DISARM.*";
    private final static String END_DIS_ARM_EXPRESSION   = ".*_ENDDISARM.*";
    private final static String PERF_ARM_EXPRESSION       = ".*%perfstrt.*";
    private final static String MPRINT_EXPRESSION         = ".*MPRINT.*";
    private final static String MPRINT_TAG                = "MPRINT";

    private final static String COMMENT_CONTINUING_START_TAG = "                  ";     // This indentation is based on the "Job:" text
    /**
     * A header line ending with this is passed to both processJobCommentTags and processStepTags.
     */
    private final static String COMMENT_ENDING_TAG           = " *";

    /**
     * With find() on a line that starts with a digit, the first match is that line's leading run
     * of digits.
     */
    private final static Pattern LINE_NUMBER_PATTERN       = Pattern.compile("[0-9]*");

    /**
     * Warning lines that start with this text are not counted as warnings.
     */
    private final static String WARNING_LABEL  = "WARNING%QUOTE(:)";
    private final static String BEGIN_DIS_ARM_TAG   = "_DISARM";
    private final static String END_DIS_ARM_TAG     = "_ENDDISARM";
    /**
     * _DISARM lines containing this word are not taken as ARM records in parseMessagesForStep.
     */
    private final static String DIS_ARM_PROC              = "PROCEDURE";
    /**
     * An ARM note containing this closes the block of an outer loop in readFile and marks the loop
     * as finished in parse().
     */
    private final static String LOOP_SUMMARY_TAG             = "SUMM";

    private Charset _charset;
    private Locale _locale;
    /**
     * Null means the locale-specific tags below must be reloaded; setLocale clears it.
     */
    private ResourceBundle _bundle;

    private String      _tagJobName;
    private String      _tagServer;
    private String      _tagLocation;
    private String      _tagLastGenerated;
    private String      _tagStep;
    private String      _tagTransformationType;
    private String      _pageNumberExpression;
    private String      _tagNote;
    private String      _tagNoteExpression;
    private String      _tagNoteProcedure;
    private String      _tagError;
    private String      _tagWarning;
    private String      _tagDISArmDisarm;
    private String      _tagLoop;
    private String      _tagLoopEnd;
    private String      _tagLoopTransformHeader;
    private String      _tagLoopTransformEnd;
    private String[]    _defaultTags;
    /**
     * Built by getMessageExpression from _defaultTags; a line must match it to start a message.
     */
    private String      _parseExpression;
    private String      _continueExpression;
    private String      _ARMPageNumberExpression;

    /**
     * Root of the tree for the current parse; it can be swapped for a stored root when the PID
     * matches a saved JobState.
     */
    private IJobInfo        _jobRoot;
    /**
     * The job or loop that newly found steps and nested jobs are added to.
     */
    private IRunnableInfo   _runActiveParent;
    /**
     * Where a resumed parse goes on from; it advances each time a block's step is taken.
     */
    private IRunnableInfo   _runCheckpoint;
    /**
     * Step whose header was seen but which has not yet been added to its parent.
     */
    private IStepInfo       _stepCurrent;
    /**
     * Count of leading blocks already taken; blocks below it, apart from block 0, are skipped.
     */
    private int             _iStepsParsed = 0;
    private String          _sLogPath;

    /**
     * Saved parse state keyed by job path (location plus job name).
     */
    private Map<String, JobState> _map = new HashMap<String, JobState>();

    /**
     * Builds "(?s).*(t1|t2|...).*" so a line matches if it contains any tag, even across line
     * breaks; the tags go in unescaped, and the '|' left after the last tag is removed by
     * deleteCharAt. For example, tags A and B give "(?s).*(A|B).*".
     */
    private static String getMessageExpression(List<String> tags)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("(?s).*(");
        for(String tag : tags)
        {
            sb.append(tag);
            sb.append('|');
        }
        sb.deleteCharAt(sb.length()-1);
        sb.append(").*");
        return sb.toString();
    }

    /**
     * Joins five patterns with '|'; in parse(String[]), a following line matching any of them
     * starts a new message instead of continuing the current one. _parseExpression,
     * _pageNumberExpression and _tagNoteExpression must be set before this runs, which is why it
     * is called near the end of initializeLocaleSpecificResources.
     */
    private String getContinueExpression()
    {
        StringBuffer continueExpression = new StringBuffer();
        continueExpression.append(LINE_NUMBER_EXPRESSION);
        continueExpression.append('|');
        continueExpression.append(_parseExpression);
        continueExpression.append('|');
        continueExpression.append(MPRINT_EXPRESSION);
        continueExpression.append('|');
        continueExpression.append(_pageNumberExpression);
        continueExpression.append('|');
        continueExpression.append(_tagNoteExpression);
        return continueExpression.toString();
    }

    /**
     * Constructor
     */
    public LogParser()
    {
    }

    public String getLogPath()
    {
        return _sLogPath;
    }

    /**
     * Sets the log path.
     *
     * @param path
     *		The log path.
     */
    public void setLogPath(String path)
    {
        _sLogPath = path;
    }

    public void setCharset(Charset charset)
    {
        _charset = charset;
    }

    public Charset getCharset()
    {
        return _charset;
    }

    public void setLocale(Locale locale)
    {
        _locale = locale;
        // Clearing the bundle makes the next parse reload every tag for the new locale.
        _bundle = null;
    }

    public Locale getLocale()
    {
        return _locale;
    }

    private IJobInfo createNewJobInfo()
    {
        IJobInfo job = new JobInfo();
        // Every job node, root or nested, gets the DIJob type.
        job.setJobType(JobType.DIJob);
        return job;
    }

    private IStepInfo createNewStepInfo()
    {
        return new StepInfo();
    }

    /**
     * Falls back to the default locale, then loads the bundle and derives every tag and pattern
     * once; nothing is reloaded until setLocale clears _bundle.
     */
    private void initializeLocaleSpecificResources()
    {
        if (_locale == null)
            _locale = Locale.getDefault();
        log.debug("locale used during parsing={}",_locale.getDisplayName(Locale.ENGLISH));
        if (_bundle == null)
        {
            _bundle = ResourceBundle.getBundle("PropertyBundle", _locale);
            _tagJobName = _bundle.getString("LogParser.JobTag.txt");
            _tagServer = _bundle.getString("LogParser.MetadataServerTag.txt");
            _tagLocation = _bundle.getString("LogParser.LocationTag.txt");
            _tagLastGenerated = _bundle.getString("LogParser.GeneratedOnTag.txt");
            _tagStep = _bundle.getString("LogParser.StepTag.txt");
            _tagTransformationType = _bundle.getString("LogParser.TransformTag.txt");
            // A numbered line carrying the system title marks a page header; these lines are
            // skipped when messages are joined.
            _pageNumberExpression = LINE_NUMBER_EXPRESSION + _bundle.getString("LogParser.TheSASSystem.txt") + ".*";
            _tagNote = _bundle.getString("LogParser.Note.txt");
            _tagNoteExpression =  _tagNote + ".*";
            // Messages that start with this note form are dropped in parse(String[]).
            _tagNoteProcedure = _tagNote + ": PROCEDURE";
            _tagError = _bundle.getString("LogParser.Error.txt");
            _tagWarning = _bundle.getString("LogParser.Warning.txt");
            // A line containing this ARM note ends a transform's block in readFile.
            _tagDISArmDisarm = _bundle.getString("LogParser.Note.txt") + ": " + BEGIN_DIS_ARM_TAG;
            _tagLoop = _bundle.getString("LogParser.LoopStartName.txt");
            _tagLoopEnd = _bundle.getString("LogParser.LoopEndName.txt");
            // A loop header is a numbered line with the transform tag, optional whitespace, then
            // the loop name; the end pattern below uses the loop-end name instead.
            _tagLoopTransformHeader = LINE_NUMBER_EXPRESSION + _bundle.getString("LogParser.TransformTag.txt") + "[\\s]*" + _tagLoop + ".*";
            _tagLoopTransformEnd = LINE_NUMBER_EXPRESSION + _bundle.getString("LogParser.TransformTag.txt") + "[\\s]*" + _tagLoopEnd + ".*";
            _defaultTags = new String[]{_tagError, _tagWarning, BEGIN_DIS_ARM_TAG, END_DIS_ARM_TAG};
            _parseExpression = getMessageExpression(Arrays.asList(_defaultTags));
            _continueExpression = getContinueExpression();
            // Lets ARM continuation lines and page headers both extend an ARM message in
            // parse(String[]).
            _ARMPageNumberExpression = DIS_ARM_EXPRESSION + '|' + _pageNumberExpression;
        }
    }

    /**
     * Parses the job log
     */
    public void parse()
    {
        // Must run first, since readFile and every tag test use the loaded tags.
        initializeLocaleSpecificResources();
        File logFile = new File(_sLogPath);
        List<String[]> logLists = readFile(logFile);
        // A fresh root and counters are set for each run; a PID line matching a saved state can
        // replace them while block 0 is parsed.
        _jobRoot = createNewJobInfo();
        _runActiveParent = _jobRoot;
        _runCheckpoint = _jobRoot;
        _iStepsParsed = 0;
        for (int i = 0; i < logLists.size(); i++)
        {
            // Cleared so a step pending from the previous block cannot be filled by this one.
            _stepCurrent = null;

            // Blocks already taken in an earlier run are skipped, but block 0 is always read so
            // its header and PID lines can restore the saved state.
            if (0 < i && i < _iStepsParsed)
            {
                continue;
            }

            List<Message> messages = parse(logLists.get(i));

            // parsing the block may restore a previous state, changing _iStepsParsed
            if (i < _iStepsParsed)
            {
                continue;
            }

            boolean bStepFinished = false;
            // A block ending at a loop-end step counts as finished only if its last message
            // contains SUMM and carries that loop-end step's own ID.
            if (_stepCurrent != null && _tagLoopEnd.equals(_stepCurrent.getStepType()))
            {
                if (messages.size() > 0)
                {
                    String lastMessage = messages.get(messages.size() - 1).getText();
                    String fqid = parseFQID(lastMessage);
                    bStepFinished = lastMessage.contains(LOOP_SUMMARY_TAG) && (fqid != null) && fqid.equals(_stepCurrent.getID());
                }
                if (bStepFinished)
                {
                    // The loop-end transform tag already moved the active parent back to the
                    // loop's parent, so the loop is that parent's last child.
                    IStepInfo loop = (IStepInfo) _runActiveParent.getStepInfo().get(_runActiveParent.getStepInfo().size() - 1);
                    // Makes the loop active so the top-level close in parseMessagesForStep moves
                    // back to the loop's parent and resets the checkpoint there.
                    _runActiveParent = loop;
                    parseMessagesForStep(messages, loop, true, _stepCurrent.getID(), true);

                    List<IRunnableInfo> loopSteps = loop.getStepInfo();
                    // For each nested loop, the last loopLength children are removed, recursively.
                    for (int j = 0; j < loopSteps.size(); j++)
                    {
                        removeLastIteration(loopSteps.get(j));
                    }
                }
            }
            else if (_runActiveParent != null && _runActiveParent instanceof IStepInfo && _tagLoop.equals(((IStepInfo)_runActiveParent).getStepType()))
            {
                bStepFinished = false;
            }
            else
            {
                bStepFinished = parseMessagesForStep(messages, _stepCurrent, false, null, false);
            }

            // The counter only grows; for example, finishing block 3 sets it to 4, and a resumed
            // parse then skips blocks 1 to 3.
            if (bStepFinished && (_iStepsParsed <= i))
            {
                _iStepsParsed = i + 1;
            }
        }

        // State is saved only when a Location header gave the root a path, since the path is the
        // map key.
        if (_jobRoot.getPath() != null)
        {
            // Steps that never got a start time from an ARM record are dropped with their
            // subtrees.
            removeUnstartedChildren(_jobRoot);
            if (!ExecutionStatus.InProgress.equals(_jobRoot.getStatus()))
                updateNonterminalStatus(_jobRoot);

            // The checkpoint, not the active parent, is saved as the place to resume from.
            _map.put(_jobRoot.getPath(), new JobState(_jobRoot, _runCheckpoint, _iStepsParsed));
        }
    }

    /**
     * Walks children from the end so that removing one does not shift the indexes still to be
     * visited.
     */
    private void removeUnstartedChildren(IRunnableInfo info)
    {
        List<IRunnableInfo> steps = info.getStepInfo();
        for (int i = steps.size() - 1; i >= 0; i--)
        {
            if (steps.get(i).getStartTime() == null)
            {
                steps.remove(i);
            }
            else
            {
                removeUnstartedChildren(steps.get(i));
            }
        }
    }

    /**
     * Acts only on loop steps; with 6 children and a loop length of 2, index 4 is removed twice,
     * taking the last two children. Children of non-loop steps are never visited.
     */
    private void removeLastIteration(IRunnableInfo step)
    {
        if (step instanceof IStepInfo && _tagLoop.equals(((IStepInfo) step).getStepType()))
        {
            List<IRunnableInfo> loopSteps = step.getStepInfo();
            int loopLength = ((IStepInfo)step).getLoopLength();
            int removeIndex = loopSteps.size() - loopLength;
            for (int i = 0; i < loopLength; i++)
            {
                loopSteps.remove(removeIndex);
            }

            for (int i = 0; i < loopSteps.size(); i++)
            {
                removeLastIteration(loopSteps.get(i));
            }
        }
    }

    /**
     * Returns the last word of the second '|'-separated field, or null when the line has fewer
     * than two fields (it is not an ARM line).
     */
    private String parseFQID(String arm)
    {
        //TODO replace with regex in property files; remove magic index
        String[] tokens = arm.split(ARM_DELIMITER_EXPRESSION);
        return tokens.length > TOKEN_METADATA_FQID ? parseToken(tokens[TOKEN_METADATA_FQID]) : null;
    }

    /**
     * Depth first, each loop-end child hands its ID to the sibling just before it and is then
     * removed; i-- makes the next element, which moves into slot i, get checked. For example, [A,
     * End(id X), B] becomes [A(id X), B]. A loop-end child at index 0 stays.
     */
    private void fixLoopIDs(IRunnableInfo step)
    {
        List<IRunnableInfo> children = step.getStepInfo();
        for (int i = 0; i < children.size(); i++)
        {
            IRunnableInfo child = children.get(i);
            if (child.getStepInfo().size() > 0)
                fixLoopIDs(child);

            if (child instanceof IStepInfo && _tagLoopEnd.equals(((IStepInfo)child).getStepType()))
            {
                int index = children.indexOf(child);
                if (index > 0)
                {
                    children.get(index-1).setID(child.getID());
                    children.remove(index);
                    i--;
                }
            }
        }
    }

    /**
     * For a loop step, spreads the messages over the loop's ARM descendants one iteration at a
     * time, recursing into each; for any other step, collects errors, warnings and the ARM record
     * into the step. Returns true when the block is taken, which lets parse() advance
     * _iStepsParsed.
     */
    private boolean parseMessagesForStep(List<Message> messages, IStepInfo step, boolean bLoop, String loopEndID, boolean bTopLevel)
    {
        if (step != null && _tagLoop.equals(step.getStepType()))
        {
            fixLoopIDs(step);

            // The descendant list is fetched again after copies are added, so indexes past the
            // first iteration reach the copies.
            List<IStepInfo> loopDescendants = step.getARMDescendantSteps();
            List<IRunnableInfo> loopSteps = step.getStepInfo();
            int originalDescendantCount = loopDescendants.size();
            int originalStepCount = loopSteps.size();

            int iteration = 1;

            // Set on the first call, before any copies exist, so it always holds the size of one
            // iteration.
            if (step.getLoopLength() == null)
            {
                step.setLoopLength(originalStepCount);
            }

            if (originalDescendantCount == 0 || messages.size() == 1)
            {
                // No ARM steps to distribute across the loop iterations
                loopSteps.clear();
            }
            else
            {
                int startMessage = 0;
                int descendantIndex = 0;
                // Original children that have no iteration number yet are marked as iteration 1.
                for (int i = 0; i < originalStepCount; i++)
                {
                    IRunnableInfo info = loopSteps.get(i);
                    if (info.getIteration() == null)
                    {
                        info.setIteration(iteration);
                    }
                }

                // Each _DISARM note closes one descendant: messages from startMessage up to and
                // including that note go to it.
                for (int i = 0; i < messages.size(); i++)
                {
                    if (messages.get(i).getText().contains(_tagDISArmDisarm))
                    {
                        String currentStepID = parseFQID(messages.get(i).getText());
                        // The loop end's own record stops the spreading.
                        if (loopEndID != null && loopEndID.equals(currentStepID))
                        {
                            break;
                        }

                        // At the start of each iteration after the first, one copy of each
                        // original child is appended, tagged with that iteration.
                        if (iteration > 1 && descendantIndex == 0)
                        {
                            for (int j = 0; j < originalStepCount; j++)
                            {
                                IRunnableInfo copyStep = loopSteps.get(j).copy();
                                copyStep.setIteration(iteration);
                                loopSteps.add(copyStep);
                            }
                            loopDescendants = step.getARMDescendantSteps();
                        }

                        // Picks the descendant for this iteration; with 3 descendants, iteration 2
                        // and descendantIndex 1, the index is 1 + 1 * 3 = 4.
                        IStepInfo currentStep = loopDescendants.get(descendantIndex + (iteration - 1) * originalDescendantCount);
                        // A nested loop's range runs on to the ARM note carrying the nested loop's
                        // own ID, and that ID is passed as its loopEndID.
                        if (currentStep != null && _tagLoop.equals(currentStep.getStepType()))
                        {
                            currentStepID = currentStep.getID();
                            String id = "";
                            boolean bFound = false;
                            while (!bFound)
                            {
                                if (messages.get(i).getText().contains(_tagDISArmDisarm))
                                {
                                    id = parseFQID(messages.get(i).getText());
                                    bFound = currentStepID.equals(id);
                                }
                                if (!bFound)
                                {
                                    i++;
                                }
                                if (i >= messages.size())
                                {
                                    break;
                                }
                            }
                            parseMessagesForStep(messages.subList(startMessage, i+1), currentStep, true, currentStepID, false);
                            // The nested loop's status is derived from its messages and children
                            // once its range is spread.
                            updateNonterminalStatus(currentStep);
                        }
                        else
                        {
                            // bLoop is true, so the descendant, already in the tree, is not added
                            // to the active parent again.
                            parseMessagesForStep(messages.subList(startMessage, i+1), currentStep, true, null, false);
                        }
                        // The next descendant's messages start after the note that closed this
                        // one; a full set of descendants moves to the next iteration.
                        startMessage = i+1;
                        descendantIndex++;
                        if (descendantIndex == originalDescendantCount)
                        {
                            iteration++;
                            descendantIndex = 0;
                        }
                    }
                }
            }

            // Only the top-level call closes the loop. It clears the active parent's status and
            // moves back to the loop's parent, and the checkpoint with it.
            if (bTopLevel)
            {
                _runActiveParent.setStatus(null);
                _runActiveParent = step.getParent();
                _runCheckpoint = _runActiveParent;
            }
            // A loop step always reports its block as taken.
            return true;
        }
        else
        {
            List<IMessageInfo> stepErrorsList = new ArrayList<IMessageInfo>();
            List<IMessageInfo> stepWarningsList = new ArrayList<IMessageInfo>();
            List<IMessageInfo> stepWarningsAndErrorsList = new ArrayList<IMessageInfo>();
            List<IMessageInfo> jobWarningsAndErrorsList = new ArrayList<IMessageInfo>();
            List<String> armList = new ArrayList<String>();
            // Set when the job end macro is reached
            boolean bJobEnd = false;
            // Inside a loop, every message counts as a step message; otherwise only messages after
            // the one holding the step tag do, and earlier ones go to the job.
            boolean bStepStarted = bLoop;

            for (int j = 0; j < messages.size(); j++)
            {
                String text = messages.get(j).getText();

                // Reaching the job-end macro clears an InProgress status on the active parent and
                // stops the scan; later messages in the block are ignored.
                if (text.indexOf(JOB_END_MACRO_TAG) >= 0)
                {
                    if (ExecutionStatus.InProgress.equals(_runActiveParent.getStatus()))
                    {
                        _runActiveParent.setStatus(null);
                        _runActiveParent.setUpdated(true);
                    }
                    bJobEnd = true;
                    break;
                }

                if (text.indexOf(_tagStep) >= 0)
                {
                    bStepStarted = true;
                }

                // An error line must start with the error tag; lines that start with ERRORCHECK or
                // ERRORS= are not counted.
                if (text.indexOf(_tagError) == 0 && text.indexOf("ERRORCHECK") != 0 && text.indexOf("ERRORS=") != 0)
                {
                    IMessageInfo messageInfo = createMessage(text, messages.get(j).getLineNumber(), MessageLevel.Error);
                    if (bStepStarted)
                    {
                        stepErrorsList.add(messageInfo);
                        stepWarningsAndErrorsList.add(messageInfo);
                    }
                    else
                    {
                        jobWarningsAndErrorsList.add(messageInfo);
                    }
                }
                else if (text.indexOf(_tagWarning) == 0 && text.indexOf(WARNING_LABEL) != 0)
                {
                    IMessageInfo messageInfo = createMessage(text, messages.get(j).getLineNumber(), MessageLevel.Warning);
                    if (bStepStarted)
                    {
                        stepWarningsList.add(messageInfo);
                        stepWarningsAndErrorsList.add(messageInfo);
                    }
                    else
                    {
                        jobWarningsAndErrorsList.add(messageInfo);
                    }
                }
                else if (text.indexOf(BEGIN_DIS_ARM_TAG) >= 0)
                {
                    // Only the note form of a _DISARM line counts as an ARM record, and not one
                    // mentioning PROCEDURE.
                    if (text.indexOf(DIS_ARM_PROC) < 0 && text.indexOf(_tagDISArmDisarm) >= 0)
                    {
                        armList.add(text);
                    }
                }
                else if (text.indexOf(END_DIS_ARM_TAG) >= 0)
                {
                    armList.add(text);
                }
            }

            // The job-end block is taken whole: its job-level messages take the job's end time.
            if (bJobEnd)
            {
                updateMessageTimestamps(jobWarningsAndErrorsList, _jobRoot.getEndTime());
                addJobMessages(jobWarningsAndErrorsList);
                return true;
            }
            // Without a named step the block is not taken, so a later run parses it again.
            if (step == null || step.getName() == null)
            {
                return false;
            }
            else if (armList.size() > 0 && !bJobEnd)
            {
                // Only the first ARM record in the block is used for the step's figures.
                processARMTags(armList.get(0), step);
                if (step.getStartTime() == null)
                {
                    return false;
                }

                updateMessageTimestamps(stepWarningsAndErrorsList, step.getStartTime());
                // Job-level messages from this block take the step's start time as their
                // timestamp, and are added to the job now that the block is taken.
                updateMessageTimestamps(jobWarningsAndErrorsList, step.getStartTime());
                addJobMessages(jobWarningsAndErrorsList);
                step.setStatusMessages(stepWarningsAndErrorsList);
                step.setErrors(stepErrorsList);
                step.setWarnings(stepWarningsList);
                updateTerminalStatus(step);

                // Top-level steps join the active parent here; loop descendants are already in the
                // tree.
                if (!bLoop)
                {
                    _runActiveParent.addStepInfo(step);
                }

                _jobRoot.setUpdated(true);
                // The checkpoint moves to the active parent after each taken step.
                _runCheckpoint = _runActiveParent;
                return true;
            }
        }
        // Reached when a named step has no ARM record; the block is not taken.
        return false;
    }

    private IMessageInfo createMessage(String text, Integer lineNumber, MessageLevel level)
    {
        IMessageInfo messageInfo = new MessageInfo();
        messageInfo.setMessage(text);
        messageInfo.setLineNumber(lineNumber);
        messageInfo.setMessageLevel(level);
        return messageInfo;
    }

    private void updateMessageTimestamps(List<IMessageInfo> messages, Date timestamp)
    {
        for (IMessageInfo msg : messages)
        {
            msg.setTimestamp(timestamp);
        }
    }

    /**
     * Errors go to the job's error list and every other level to its warnings; all of them also go
     * to its status messages.
     */
    private void addJobMessages(List<IMessageInfo> messages)
    {
        for (IMessageInfo msg : messages)
        {
            (MessageLevel.Error.equals(msg.getMessageLevel()) ? _jobRoot.getErrors() : _jobRoot.getWarnings()).add(msg);
            _jobRoot.getStatusMessages().add(msg);
        }
    }

    /**
     * Any error gives Error, otherwise any warning gives Warning, otherwise Success.
     */
    private void updateTerminalStatus(IRunnableInfo step)
    {
        if (step.getErrors().size() > 0)
        {
            step.setStatus(ExecutionStatus.Error);
        }
        else if (step.getWarnings().size() > 0)
        {
            step.setStatus(ExecutionStatus.Warning);
        }
        else
        {
            step.setStatus(ExecutionStatus.Success);
        }
    }

    /**
     * Errors give Error; warnings give Warning only if every child is Success, else null; with
     * neither, the status is set to null.
     */
    private void updateNonterminalStatus(IRunnableInfo runnable)
    {
        if (runnable.getErrors().size() > 0)
        {
            runnable.setStatus(ExecutionStatus.Error);
        }
        else if (runnable.getWarnings().size() > 0)
        {
            boolean bAllChildrenSuccessful = true;
            for (IRunnableInfo step : runnable.getStepInfo())
            {
                if (!step.getStatus().equals(ExecutionStatus.Success))
                {
                    bAllChildrenSuccessful = false;
                }
            }

            runnable.setStatus(bAllChildrenSuccessful ? ExecutionStatus.Warning : null);
        }
        else
        {
            runnable.setStatus(null);
        }
    }

    /**
     * The root of the latest parse, which may be a tree restored from a saved JobState.
     */
    public IJobInfo getJobInfo()
    {
        return _jobRoot;
    }

    public void dispose()
    {
    }

    /**
     * Returns the log as blocks of lines. A block ends at the line holding the ARM note, except
     * inside loop transforms, where the whole loop, up to its SUMM note, stays in one block.
     */
    private List<String[]> readFile(File logFile)
    {
        List<String[]> logLists = new ArrayList<String[]>();
        List<String> stringList = new ArrayList<String>();

        if (_charset == null)
            _charset = Charset.defaultCharset();
        // The file is closed also when reading fails.
        try (InputStream fileIn = new FileInputStream(logFile);
            Reader fileReader = new InputStreamReader(fileIn, _charset);
            BufferedReader in = new BufferedReader(fileReader))
        {
            String str;
            // inLoopCount is the depth of open loop transforms; summLoop is set when the outermost
            // loop closes, so the next cut waits for the SUMM note.
            int inLoopCount = 0;
            boolean summLoop = false;

            while ((str = in.readLine()) != null)
            {
                log.trace("line={}",str);

                // The end pattern is tested first, so a line is never counted both as a loop end
                // and as a loop header.
                if (str.matches(_tagLoopTransformEnd))
                {
                    if (--inLoopCount == 0)
                    {
                        summLoop = true;
                    }
                }
                else if (str.matches(_tagLoopTransformHeader))
                {
                    inLoopCount++;
                }

                // Tested on the line as read, before any ARM continuation lines are joined to it.
                boolean transformEnding = str.contains(_tagDISArmDisarm);

                if (str.matches(DIS_ARM_EXPRESSION) && str.contains(_tagNote))
                {
                    boolean insideARMBlock = true;  // need to detect if we are inside the ARM block

                    // An ARM note split over several lines is joined without separators until the
                    // end marker appears. A record the file ends inside is left for the next read.
                    if (!str.matches(END_DIS_ARM_EXPRESSION))
                    {
                        StringBuffer curLine = new StringBuffer(str);
                        String nextLine;
                        while (insideARMBlock && (nextLine = in.readLine()) != null)
                        {
                            curLine.append(nextLine);
                            if (curLine.toString().matches(END_DIS_ARM_EXPRESSION))
                            {
                                insideARMBlock = false;
                            }
                        }
                        if (insideARMBlock)
                        {
                            break;
                        }
                        str = curLine.toString();
                    }
                    else
                    {
                        insideARMBlock = false;
                    }
                }

                stringList.add(str);

                // After an outer loop closes, only an ARM note containing SUMM ends the block; ARM
                // notes before it stay inside.
                if (transformEnding && summLoop)
                {
                    if (stringList.get(stringList.size() - 1).contains(LOOP_SUMMARY_TAG))
                    {
                        summLoop = false;
                        addMessage(logLists, stringList);
                        stringList = new ArrayList<String>();
                    }
                }
                else if (transformEnding && inLoopCount == 0)
                {
                    addMessage(logLists, stringList);
                    stringList = new ArrayList<String>();
                }
            }

            // Lines after the last ARM note form the final block.
            addMessage(logLists, stringList);
        }
        catch(IOException e)
        {
            // Blocks finished before the error are still returned; the lines of the unfinished
            // block are lost.
            log.error("IOException while parsing log named " + logFile.getAbsolutePath(), e);
        }
        return(logLists);
    }

    private void addMessage(List<String[]> logLists, List<String> stringList)
    {
        // Empty lists are skipped, so no block is ever empty.
        if (stringList.size() == 0)
            return;

        String[] lines = new String[stringList.size()];
        stringList.toArray(lines);
        logLists.add(lines);
    }

    private boolean isContainsLineNumber(String line)
    {
        // True for a line that starts with a nonzero digit and is not a page header.
        return ((!line.matches(_pageNumberExpression)) && (line.matches(LINE_NUMBER_EXPRESSION)) && (line.charAt(0) != ' '));
    }

    /**
     * Turns a block's lines into messages, tracking the highest line number seen so far. Header
     * comments that wrap onto several lines are joined first, and each line is also passed to the
     * tag handlers that grow the job and step tree.
     */
    private List<Message> parse(String[] logLines)
    {
        List<Message> list = new ArrayList<Message>();
        boolean armLineEncountered = false;
        // Only ever raised, so a lower number later in the block does not lower it.
        Integer iLineNumber = 0;
        for (int i = 0; i < logLines.length; i++)
        {
            if (isContainsLineNumber(logLines[i]))
            {
                Matcher matcher = LINE_NUMBER_PATTERN.matcher(logLines[i]);
                matcher.find();
                try
                {
                    int newLineNumber = Integer.parseInt(matcher.group(0));
                    if (newLineNumber > iLineNumber)
                    {
                        iLineNumber = newLineNumber;
                    }
                }
                catch (NumberFormatException nfe)
                {
                }
            }
            String currentLine = logLines[i].trim();

            // Location, Job and Step headers can wrap: the trailing suffix is split off,
            // continuation text is appended, and the suffix is then put back.
            if ((currentLine.contains(_tagLocation) || currentLine.contains(_tagJobName) || currentLine.contains(_tagStep)) && i < logLines.length-1)
            {
                String suffix;
                if (currentLine.contains(_tagLocation))
                {
                    // A Location line loses only its final character, and "*" is put back as the
                    // suffix.
                    suffix = "*";
                    currentLine = currentLine.substring(0, currentLine.length() - 1).trim();
                }
                else
                {
                    // For Job and Step lines the suffix is the 19-character ID tag.
                    suffix = currentLine.substring(currentLine.length() - METADATA_ID_TAG_LENGTH);
                    currentLine = currentLine.substring(0, currentLine.length() - METADATA_ID_TAG_LENGTH).trim();
                }

                while (i < (logLines.length-1))
                {
                    int start = logLines[i + 1].indexOf('*');
                    // A following line without '*' is skipped entirely and is not processed on its
                    // own.
                    if (start == -1 || start == logLines[i+1].length())
                    {
                        i++;
                        continue;
                    }
                    String nextLine = logLines[i + 1].substring(start + 1);
                    // A continuation line has 18 spaces after its '*'; the text after them, minus
                    // its last character and trailing spaces, is appended.
                    if (nextLine.startsWith(COMMENT_CONTINUING_START_TAG))
                    {
                        String extra = nextLine.substring(COMMENT_CONTINUING_START_TAG.length(), nextLine.length() - 1);
                        extra = StringUtils.stripEnd(extra, " ");
                        currentLine = currentLine.concat(extra);
                        i++;
                    }
                    else
                    {
                        // The first line that is not a continuation ends the join, and the suffix
                        // is put back after a space. If the lines run out first, the suffix is not
                        // put back.
                        currentLine = currentLine.concat(" " + suffix);
                        break;
                    }
                }
            }

            // Only complete header comment lines are checked for job and step tags.
            if (currentLine.endsWith(COMMENT_ENDING_TAG))
            {
                processJobCommentTags(currentLine);
                processStepTags(currentLine);
            }

            processJobRuntimeTags(currentLine);

            // Step header lines become messages so parseMessagesForStep can see where the step
            // starts.
            if (currentLine.contains(_tagStep))
            {
                list.add(new Message(currentLine, iLineNumber));
            }

            // The job-end macro becomes a message only at the top level, not inside a nested job
            // or loop.
            if (currentLine.contains(JOB_END_MACRO_TAG) && _jobRoot.equals(_runActiveParent))
            {
                list.add(new Message(currentLine, iLineNumber));
            }

            // ARM lines from %perfstrt are not treated as ARM records.
            armLineEncountered = currentLine.matches(DIS_ARM_EXPRESSION) && !currentLine.matches(PERF_ARM_EXPRESSION);

            if (!currentLine.matches(LINE_NUMBER_EXPRESSION))
            {
                if (currentLine.matches(_parseExpression))
                {
                    StringBuffer message = new StringBuffer(currentLine);
                    if (!armLineEncountered)
                    {
                        // A normal message takes each following line until one is blank or matches
                        // the continue pattern; page headers are skipped.
                        for (; i < logLines.length - 1 && !logLines[i + 1].matches(_continueExpression) && logLines[i+1].trim().length() != 0; i++)
                        {
                            if (!logLines[i + 1].matches(_pageNumberExpression) && logLines[i+1].trim().length() > 0)
                            {
                                message.append(" ").append(logLines[i + 1].trim());
                            }
                        }
                    }
                    else
                    {
                        // An ARM message keeps going while its end marker is missing and the next
                        // line is an ARM line, a page header or blank.
                        for (; i < logLines.length - 1 && !logLines[i].matches(END_DIS_ARM_EXPRESSION) && (logLines[i + 1].matches(_ARMPageNumberExpression) || logLines[i+1].trim().length() == 0);
                             i++)
                        {
                            if (!logLines[i + 1].matches(_pageNumberExpression) && logLines[i+1].trim().length() > 0)
                            {
                                message.append(" ").append(logLines[i + 1].trim());
                            }
                        }
                    }

                    String text = message.toString();
                    // Procedure notes and MPRINT lines are not kept as messages.
                    if (!text.startsWith(_tagNoteProcedure) && !text.startsWith(MPRINT_TAG))
                    {
                        list.add(new Message(text, iLineNumber));
                    }
                }
            }
        }

        return list;
    }

    /**
     * The first Job tag names the root; a later one starts a nested job under the active parent,
     * adding any pending step to the parent first.
     */
    private void processJobCommentTags(String currentLine)
    {
        if (currentLine.contains(_tagJobName))
        {
            //TODO replace with regex in property files; remove magic index
            String[] tokens = currentLine.split(_tagJobName);
            // Name and ID are cut from the text after the tag: the name comes before the last 19
            // characters, and the ID is the first 17 of them.
            String name = tokens[1].substring(0, tokens[1].length() - METADATA_ID_TAG_LENGTH).trim();
            //TODO do more basic validation of job name
            String id = tokens[1].substring(tokens[1].length() - METADATA_ID_TAG_LENGTH, tokens[1].length() - METADATA_ID_TAG_LENGTH + FQID_LENGTH);

            if (_runActiveParent.getName() == null)
            {
                _runActiveParent.setName(name);
                _runActiveParent.setID(id);
            }
            else
            {
                if (_stepCurrent != null)
                {
                    _runActiveParent.addStepInfo(_stepCurrent);
                    _stepCurrent = null;
                }
                IJobInfo inner = createNewJobInfo();
                inner.setName(name);
                inner.setID(id);
                _runActiveParent.addStepInfo(inner);
                _runActiveParent = inner;
            }
        }
        else if (currentLine.contains(_tagServer) && _runActiveParent.getServerName() == null)
        {
            //TODO replace with regex in property files; remove magic index
            String[] tokens = currentLine.split(_tagServer);
            // The server is taken once per runnable; the last character is dropped before
            // trimming.
            String server = tokens[1].substring(0, tokens[1].length() - 1).trim();
            _runActiveParent.setServerName(server);
        }
        else if (currentLine.contains(_tagLocation) && _runActiveParent instanceof IJobInfo && ((IJobInfo)_runActiveParent).getPath() == null)
        {
            //TODO replace with regex in property files; remove magic index
            String[] tokens = currentLine.split(_tagLocation);
            String location = tokens[1].substring(0, tokens[1].length() - 1).trim();
            ((IJobInfo)_runActiveParent).setPath(location + "/" + _runActiveParent.getName());
        }
        else if (currentLine.contains(_tagLastGenerated) && _runActiveParent instanceof IJobInfo && ((IJobInfo)_runActiveParent).getLastGeneratedTime() == null)
        {
            //TODO replace with regex in property files; remove magic index
            String[] tokens = currentLine.split(_tagLastGenerated);
            String time = tokens[1].substring(0, tokens[1].length() - 1).trim();
            try
            {
                // Uses the locale's FULL date and time style; if parsing fails, the time is left
                // unset and only logged.
                DateFormat format = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, _locale);
                Date date = format.parse(time);
                ((IJobInfo)_runActiveParent).setLastGeneratedTime(date);
            } catch (ParseException e)
            {
                log.info("Parsing generated date failed.  Locale is {}.", _locale);
            }
        }
    }

    /**
     * A Job end comment naming the active job closes a nested job and returns to its parent; the
     * root job is never closed here. The first PID line either restores saved state or records the
     * PID.
     */
    private void processJobRuntimeTags(String currentLine)
    {
        if (currentLine.contains(String.format(JOB_END_COMMENT_TAG,_runActiveParent.getName())))
        {
            if (_runActiveParent.getParent() != null)
            {
                if (ExecutionStatus.InProgress.equals(_runActiveParent.getStatus()))
                {
                    _runActiveParent.setStatus(null);
                }

                if (_stepCurrent != null)
                {
                    _runActiveParent.addStepInfo(_stepCurrent);
                    _stepCurrent = null;
                }
                _runActiveParent = _runActiveParent.getParent();
            }
        }
        else if (currentLine.startsWith(PID_TAG) && _jobRoot.getPID() == null)
        {
            // TODO: What if PID tag present multiple times - toss out or reset tree?
            String token = currentLine.substring(PID_TAG.length()).trim();
            Integer pid = Integer.parseInt(token);

            // Looks up the saved state by the root's path, so the Location header must come before
            // the PID line for a match.
            JobState state = _map.get(_jobRoot.getPath());

            // Same path and PID: the saved tree is resumed, and restoring _iStepsParsed makes
            // parse() skip the blocks already taken. Updated flags are cleared so only new changes
            // are flagged.
            if (state != null && pid.equals(state.getRootJob().getPID()))
            {
                _jobRoot = state.getRootJob();
                _runActiveParent = state.getActiveRunnable();
                _runCheckpoint = _runActiveParent;
                _iStepsParsed = state.getStepsParsed();
                _jobRoot.setUpdated(false);
                _runActiveParent.setUpdated(false);
            }
            else
            {
                // A different or unknown PID starts fresh; the saved state is replaced when this
                // parse ends.
                _jobRoot.setPID(pid);
            }
        }
    }

    /**
     * A Step tag adds any pending step to the active parent and starts a new one. A transform tag
     * sets the pending step's type, so a Step line must come first; a Loop type makes the step the
     * active parent, and a loop-end type moves back to the parent.
     */
    private void processStepTags(String currentLine)
    {
        if (currentLine.contains(_tagStep))
        {
            //TODO replace with regex in property files; remove magic index
            String[] tokens = currentLine.split(_tagStep);
            String name = tokens[1].substring(0, tokens[1].length() - METADATA_ID_TAG_LENGTH).trim();
            String id = tokens[1].substring(tokens[1].length() - METADATA_ID_TAG_LENGTH, tokens[1].length() - METADATA_ID_TAG_LENGTH + FQID_LENGTH);
            if (_stepCurrent != null)
            {
                _runActiveParent.addStepInfo(_stepCurrent);
            }
            _stepCurrent = createNewStepInfo();
            _stepCurrent.setName(name);
            _stepCurrent.setID(id);
        }
        else if (currentLine.contains(_tagTransformationType))
        {
            //TODO replace with regex in property files; remove magic index
            String[] tokens = currentLine.split(_tagTransformationType);
            String type = tokens[1].substring(0, tokens[1].length() - 1).trim();
            _stepCurrent.setStepType(type);

            if (_tagLoop.equals(type))
            {
                _runActiveParent.addStepInfo(_stepCurrent);
                _runActiveParent = _stepCurrent;
                _stepCurrent = null;
            }
            else if (_tagLoopEnd.equals(type))
            {
                _runActiveParent = _runActiveParent.getParent();
            }
        }
    }

    private void processARMTags(String arm, IStepInfo step)
    {
        //TODO replace with regex in property files; remove magic index
        String[] tokens = arm.split(ARM_DELIMITER_EXPRESSION);
        // Times are in seconds since 1960; subtracting the offset gives epoch seconds, so a token
        // of 315619260 becomes 60 s and then Date(60000).
        Double start = Double.parseDouble(parseToken(tokens[TOKEN_START_TIME])) - SAS_DATE_OFFSET;
        step.setStartTime(new Date(Math.round(start * MILLISECONDS)));
        Double end = Double.parseDouble(parseToken(tokens[TOKEN_END_TIME])) - SAS_DATE_OFFSET;
        step.setEndTime(new Date(Math.round(end * MILLISECONDS)));
        Double cpu = Double.parseDouble(parseToken(tokens[TOKEN_CPU_TIME]));
        // CPU seconds become rounded milliseconds; 1.2345 s gives Math.round(1234.5) = 1235.
        step.setCPUTime(Math.round(cpu * MILLISECONDS));
        step.setCurrentMemory(Long.parseLong(parseToken(tokens[TOKEN_CURRENT_MEMORY])));
        step.setSystemMemory(Long.parseLong(parseToken(tokens[TOKEN_SYSTEM_MEMORY])));
        step.setCurrentIO(Long.parseLong(parseToken(tokens[TOKEN_CURRENT_IO])));
        step.setSystemIO(Long.parseLong(parseToken(tokens[TOKEN_SYSTEM_IO])));
        step.setThreadCount(Integer.parseInt(parseToken(tokens[TOKEN_THREADS])));
        String rows = parseToken(tokens[TOKEN_ROWS_PROCESSED]);
        // An empty rows field leaves the count unset, and a negative count is stored as 0.
        if (rows.length() > 0)
        {
            long rowCount = Long.parseLong(rows);
            if (rowCount < 0)
            {
                rowCount = 0;
            }
            step.setRowsProcessed(rowCount);
        }
    }

    private String parseToken(String token)
    {
        // Returns the last whitespace-separated word; "a b 42" gives "42", and a blank token gives
        // "".
        String [] tokens = token.trim().split("\\s+");
        return(tokens[tokens.length - 1]);
    }

    /**
     * Snapshot of a run, holding the root, the runnable at the checkpoint and the number of blocks
     * taken, used to resume on the next parse.
     */
    private static class JobState
    {
        private IJobInfo _jobRoot;
        private IRunnableInfo _runActiveParent;
        private int _iStepsParsed;

        public JobState(IJobInfo root, IRunnableInfo active, int steps)
        {
            _jobRoot = root;
            _runActiveParent = active;
            _iStepsParsed = steps;
        }

        public IJobInfo getRootJob()
        {
            return _jobRoot;
        }

        public IRunnableInfo getActiveRunnable()
        {
            return _runActiveParent;
        }

        public int getStepsParsed()
        {
            return _iStepsParsed;
        }
    }

    /**
     * A message's text paired with the highest line number seen up to it in its block.
     */
    private static class Message
    {
        private Integer _iLineNumber;
        private String _sText;

        public Message(String text, Integer lineNumber)
        {
            _iLineNumber = lineNumber;
            _sText = text;
        }

        public Integer getLineNumber()
        {
            return _iLineNumber;
        }

        public String getText()
        {
            return _sText;
        }

        @Override
        public String toString()
        {
            return _iLineNumber + " " + _sText;
        }
    }
}
