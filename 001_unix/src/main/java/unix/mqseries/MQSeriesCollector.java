package unix.mqseries;

import com.ibm.jac.JACException;
import com.ibm.jac.LocalizedException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

import unix.any.UnixPermsCollector;

/**
 * Common superclass for UNIX and Linux MQSeries collectors.
 * This abstract class does not implement the  execute() method.
 *
 * The collector messages use a prefix of HCV.
 */
public abstract class MQSeriesCollector extends UnixPermsCollector
{
    /**
     * The class name of this collector.
     */
    protected final String COLLECTOR_NAME = getClass().getName();

    /**
     * The common message catalog to be referenced in this collector.
     */
    protected static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

    /** The UNIX operating system the scripts are compatible with. */
    protected static final String[] COMPATIBLE_OS = {"AIX", "Linux", "SunOS"};

    /**
     * Delimiters used to tokenize dspmq lines of the form KEY(value).
     */
    protected static final String LEFT_PARENTHESIS = "(";
    protected static final String RIGHT_PARENTHESIS = ")";
    protected static final String HYPHEN = "-";

    /**
     * Debug message logged when the collector runs a script command.
     */
    private static final String RUN_MQSC_COMMAND_MSG = "Running script command: ";

    /**
     * Debug message logged with a command's return value.
     */
    private static final String RETURN_VALUE_MSG = "Return value: ";

    /**
     * Method names passed to the entry, exit and exception logging calls.
     */
    protected static final String EXECUTE_METHOD_NAME = "executeV2()";
    private static final String GET_QUEUE_MANAGERS_METHOD_NAME = "getQueueManagers()";
    private static final String GET_OUTPUT_FROM_MQMS_COMMAND_METHOD_NAME = "getOutputFromMQSCCommand()";

    /**
     * Successful status.
     */
    protected static final String SUCCESSFUL_STATUS = "OK";

    /**
     * The queue manager is not running.
     */
    protected static final String NOT_RUNNING_STATUS = "NR";

    /**
     * Incomplete data status.
     */
    protected static final String INCOMPLETE_DATA_STATUS = "ID";

    /**
     * Error status
     */
    protected static final String ERROR_STATUS = "ER";

    /**
     * The su command prefix.
     */
    protected static final String SU_CMD = "su -";

    /**
     * Last line of a script
     */
    private static final String MQSC_END_SCRIPT_COMMAND = "END";

    /**
     * MQSeries super user.
     */
    protected static final String MQM_USER = "mqm";

    /**
     * Queue manager name key in dspmq output
     */
    protected static final String QMNAME_TOKEN = "QMNAME";

    /**
     * Status key in dspmq output
     */
    protected static final String STATUS_TOKEN = "STATUS";

    /**
     * Running status value in dspmq output
     */
    protected static final String RUNNING_TOKEN = "Running";

    /**
     * The token could signal an error (i.e., AMQ.....)
     */
    protected static final String AMQ_TOKEN = "AMQ";

    /**
     * Exit value for a successful script.
     */
    protected static final int NORMAL_EXIT_CODE = 0;

    /**
     * The stack trace from an exception is written to this log.
     */
    private static Logger log = Logger.getLogger(MQSeriesCollector.class);

    /**
     * The date and time of execution.
     * @see #setRundate
     */
    private Timestamp rundate = null;

    // Message IDs
    protected static final String HCVHC0014E = "HCVHC0014E";
    /**
     * Registered with their texts in start().
     */
    protected static final String HCVHC0030E = "HCVHC0030E";

    /**
     * Each JAC class needs to supply an array of compatible operating systems. The JAC base class will get the operating system data and
     * compare it against this array of strings.
     *
     * @return the compatible operating systems
     */
    public String[] getCompatibleOS()
    {
        // Returns the shared static array, so changes to it affect every instance.
        return COMPATIBLE_OS;
    }

    /**
     * Call the superclass method, then register the collector messages.
     *
     * @throws JACException if starting the collector fails
     */
    public void start() throws JACException
    {
        // The superclass start runs first; the two message texts are then registered under their
        // IDs.
        super.start();

        // "The {0} command returned the following error message: {1}"
        addMessage(HCVHC0014E,
            "The {0} command returned the following error message: {1}"); //$NON-NLS-1$ <!-- Helper: The {0} variable contains the name of MQSeries command that failed. The {1} variable contains an error message. { HCVHC0014E ~The {0} command returned the following error message: {1} ~  !-->

        // message ID HCVHC0030E of MQSeries
        // "An incorrect value {0} for parameter {1} was specified."
        addMessage(HCVHC0030E,
            "An incorrect value {0} for parameter {1} was specified."); //$NON-NLS-1$ <!-- Helper: The {0} variable contains the value for the parameter that was incorrect. The {1} variable contains the name of the parameter being set. { HCVHC0030E ~An incorrect value {0} for parameter {1} was specified. ~  !-->
    }

    /**
     * Get the profiled list of queue managers that reside on the system where the collector is run.
     * A queue manager may have a status whose constant value is SUCCESSFUL_STATUS or NOT_RUNNING_STATUS.
     *
     * @return an array of the queue managers; or <code>null</code>, if none were found.
     * @throws LocalizedException if there is an error getting the queue managers
     * @see QueueManager#isSuccessfulStatus
     * @see QueueManager#isErrorStatus
     */
    protected final QueueManager[] getQueueManagers() throws LocalizedException
    {
        logMethodEntry(log, GET_QUEUE_MANAGERS_METHOD_NAME);

        QueueManager[] queueManagers = null;

        // Where the rows returned from the script are stored.
        // A row is delimited by new line character.
        List lines = null;

        // Where an error from a script is stored.
        List errors = null;

        String line = null;
        String msg = null;
        String valueQM = null;
        String valueStatus = null;
        StringTokenizer st = null;
        QueueManager qm = null;
        Vector qms = new Vector();
        String[] cmdArr;
        String cmd = null;
        int exitCode;

        try
        {
            lines = new Vector();
            errors = new Vector();

            cmdArr = getQueueManagerListCommand();

            cmd = "";

            // Build the command string for messages.
            for (int i = 0; i < cmdArr.length; i++)
            {
                // Builds a space-joined copy used only in messages, with a trailing space: {"a",
                // "b"} gives "a b ".
                cmd = new StringBuffer(cmd).append(cmdArr[i]).append(" ").toString(); //$NON-NLS-1$
            }

            // Run the dspmq command
            exitCode = getOutputFromCommand(cmdArr,
                                            false,
                                            lines,
                                            errors);

            // A nonzero exit code is an error, whatever lines were written.
            if (exitCode != NORMAL_EXIT_CODE)
            {
                logMethodExit(log, GET_QUEUE_MANAGERS_METHOD_NAME);

                String error = (String)errors.get(0);

                throw new LocalizedException(HCVHC0014E,
                                             COMMON_MESSAGE_CATALOG,
                                             getMessageText(HCVHC0014E),
                                             new Object[] {new String(cmd), new String(error)});
            }

            // Read each record.
            int count = lines.size();
            for (int i = 0; i < count; i++)
            {
                line = (String)lines.get(i);

                msg = MessageFormat.format(new StringBuffer(cmd).append("Process line: {0}").toString(), //$NON-NLS-1$
                                           line);
                logDebug(log, msg);

                // Trimmed before the prefix test so that indented QMNAME lines still match. Blank
                // and other lines are skipped.
                line = line.trim();

                if ((!line.equals(""))
                    &&
                    (line.startsWith(QMNAME_TOKEN)))
                {
                    // QMNAME(QM_SAMPLE)         STATUS(Running)

                    st = new StringTokenizer(line, RIGHT_PARENTHESIS);

                    // Splitting on ")" turns "QMNAME(QM_SAMPLE)         STATUS(Running)" into
                    // "QMNAME(QM_SAMPLE" and "         STATUS(Running". A QMNAME line lacking
                    // these parentheses makes nextToken throw NoSuchElementException, which the
                    // generic catch reports as HCVHC0000E.
                    valueQM = st.nextToken();

                    valueStatus = st.nextToken();

                    // Splitting "QMNAME(QM_SAMPLE" on "(" gives the key "QMNAME", then the name
                    // "QM_SAMPLE".
                    st = new StringTokenizer(valueQM, LEFT_PARENTHESIS);

                    // First is QMNAME key. Get it because it has an opening parenthesis in it.
                    st.nextToken();

                    // Value.
                    valueQM = st.nextToken();

                    // The status token keeps the padding between the two fields, so it is trimmed
                    // before being split on "(".
                    valueStatus = valueStatus.trim();

                    st = new StringTokenizer(valueStatus, LEFT_PARENTHESIS);

                    // STATUS
                    st.nextToken();

                    // Running
                    valueStatus = st.nextToken();

                    qm = new QueueManager();
                    qm.name = new String(valueQM);

                    // Only the status "Running" counts as OK; every other value, such as
                    // "Running as standby" or "Running elsewhere", becomes NR.
                    if (valueStatus.equals(RUNNING_TOKEN))
                    {
                        qm.status = SUCCESSFUL_STATUS;
                    }
                    else
                    {
                        qm.status = NOT_RUNNING_STATUS;
                    }

                    qms.add(qm);
                }
            }

            // Returns null rather than an empty array when no queue manager was found.
            if (qms.size() > 0)
            {
                queueManagers = new QueueManager[qms.size()];

                Iterator it = qms.iterator();
                int i = 0;
                while (it.hasNext())
                {
                    queueManagers[i++] = (QueueManager)it.next();
                }
            }
        }
        catch (LocalizedException e)
        {
            logMethodExit(log, GET_QUEUE_MANAGERS_METHOD_NAME);
            // Localized exceptions pass through unchanged; only other exceptions are wrapped
            // below.
            throw e;
        }
        catch (Exception e)
        {
            logException(log, e, GET_QUEUE_MANAGERS_METHOD_NAME);
            logMethodExit(log, GET_QUEUE_MANAGERS_METHOD_NAME);

            throw new LocalizedException(HCVHC0000E,
                                         COMMON_MESSAGE_CATALOG,
                                         getMessageText(HCVHC0000E),
                                         new Object[] {COLLECTOR_NAME,
                                                       GET_QUEUE_MANAGERS_METHOD_NAME,
                                                       e.getClass().getName()});
        }

        logMethodExit(log, GET_QUEUE_MANAGERS_METHOD_NAME);
        return queueManagers;
    }


    /**
     * Format su command.
     * E.g., /bin/sh -c LANG=C su - root -c "/mypath/myscript param1 param2"
     *
     * @param anUser is the user in which to run <i>aCommand</i>; e.g., se, root.
     * @param aCommand is the full path and file name; e.g., /usr/bin/dspmq
     * @param aParam is an argument to <i>aCommand</i>; e.g., -m QMGR1. Can be <code>null</code>.
     *
     * @return the string array
     */
    protected String[] getMQCommand(String anUser,
                                    String aCommand,
                                    String aParam)
    {
        // The whole su invocation is one argument to sh -c, so the shell parses it. With "mqm",
        // "/usr/bin/runmqsc" and "QM1", the third element is LANG=C su - mqm -c "/usr/bin/runmqsc
        // QM1".
        String[] cmdArr = null;

        if (aParam != null)
        {
            // LANG=C forces untranslated command output.
            cmdArr = new String[] {UNIX_SHELL, SHELL_FLAG,
                                   new StringBuffer("LANG=C su - ").append(anUser).append(" ").append("-c").append(" ").append("\"").append(aCommand).append(" ").append(aParam).append("\"").toString()};

        }
        else
        {
            // With no parameter, the quotes hold the command alone, with no trailing space.
            cmdArr = new String[] {UNIX_SHELL, SHELL_FLAG,
                                   new StringBuffer("LANG=C su - ").append(anUser).append(" ").append("-c").append(" ").append("\"").append(aCommand).append("\"").toString()};
        }

        return cmdArr;
    }

    /**
     * Get the MQSC command.
     * E.g., /bin/sh -c LANG=C su - mqm -c "/usr/bin/runmqsc SE_1"
     *
     * @param aParam is the queue manager name.
     *
     * @return an array of an MQSeries script string.
     */
    protected String[] getMQSCCommand(String aParam)
    {
        // Always runs as mqm. A null queue manager name yields runmqsc with no argument.
        String[] cmd = getMQCommand(MQM_USER,
                                    "/usr/bin/runmqsc",
                                    aParam);

        return cmd;
    }

    /**
     * Get the command that lists the queue managers (dspmq).
     *
     * @return an array of an MQSeries script string.
     */
    private String[] getQueueManagerListCommand()
    {
        String[] cmd = getUnixCommand("/usr/bin/dspmq",
                                      null);

        return cmd;
    }

    /**
     * Runs the specified MQSC command.
     *
     * @param aQueueManager is the name of the queue manager; can not be <code>null</code> or a blank.
     * @param aMQSCCommand is the MQSC command to run; can not be <code>null</code> or a blank.
     * @param theLines is a list receiving the output lines of the command.
     * @param theErrors is a list of any errors encountered.
     *
     * @return the exit value of the process; 0 is normal, -1 if the command could not be written.
     *
     * @throws LocalizedException if the command can not be run or its output can not be read
     */
    protected final int getOutputFromMQSCCommand(String aQueueManager,
            String aMQSCCommand,
            List theLines,
            List theErrors) throws LocalizedException
    {
        logMethodEntry(log, GET_OUTPUT_FROM_MQMS_COMMAND_METHOD_NAME);

        int exitCode = NORMAL_EXIT_CODE;

        String[] cmdArr = null;
        String cmd = "";
        Process process = null;
        BufferedReader br = null;
        BufferedReader er = null;
        InputStreamReader isr = null;
        InputStreamReader esr = null;
        InputStream is = null;
        InputStream es = null;
        StreamDrainer drainer = null;
        BufferedWriter bw = null;
        OutputStreamWriter osw = null;
        OutputStream os = null;

        String line = null;
        String msg = null;

        // Build the command to run.
        cmdArr = getMQSCCommand(aQueueManager);

        for (int i = 0; i < cmdArr.length; i++)
        {
            cmd = new StringBuffer(cmd).append(cmdArr[i]).append(" ").toString(); //$NON-NLS-1$
        }

        // Logs the MQSC command text, not the shell command that carries it.
        logDebug(log, new StringBuffer(RUN_MQSC_COMMAND_MSG).append(aMQSCCommand).toString());

        try
        {
            try
            {
                // A failure to start the process or to open its output becomes HCVHC0006E.
                process = Runtime.getRuntime().exec(cmdArr);
                // Standard error is drained meanwhile, so the child never blocks on it.
                drainer = new StreamDrainer(process.getErrorStream());

                is = process.getInputStream();
                isr = new InputStreamReader(is);
                br = new BufferedReader(isr);
            }
            catch (IOException e)
            {
                logException(log, e, GET_OUTPUT_FROM_MQMS_COMMAND_METHOD_NAME);
                logMethodExit(log, GET_OUTPUT_FROM_MQMS_COMMAND_METHOD_NAME);
                throw new LocalizedException(HCVHC0006E,
                                             COMMON_MESSAGE_CATALOG,
                                             getMessageText(HCVHC0006E),
                                             new Object[] {new String(cmd)});
            }

            try
            {
                // The MQSC command goes to runmqsc on standard input, not on the command line. END
                // as the last line ends the session, so its output reaches end of stream and the
                // read loop can finish. Without the flush, the buffered text may never reach the
                // process.
                os = process.getOutputStream();
                osw = new OutputStreamWriter(os);
                bw = new BufferedWriter(osw);
                bw.write(aMQSCCommand);
                bw.newLine();
                bw.write(MQSC_END_SCRIPT_COMMAND);
                bw.newLine();
                bw.flush();
            }
            catch (IOException e)
            {
                msg = new StringBuffer("Exception during execution of script command: ").append(aMQSCCommand).append(". The source exception: ").append(e.getClass()).append(": ").append(e.getMessage()).toString();
                logDebug(log, msg);

                if (theErrors != null)
                {
                    theErrors.add(msg);
                }

                // -1 makes the block below skip reading standard output. waitFor still runs
                // afterwards and replaces this value with the real exit code.
                exitCode = -1;
            }

            try
            {
                if (exitCode == NORMAL_EXIT_CODE)
                {
                    // Standard output is drained before waitFor, so the child cannot block on a
                    // full pipe while this thread waits for it to exit.
                    while ((line = br.readLine()) != null)
                    {
                        logDebug(log, new StringBuffer(READ_LINE_MSG).append(line).toString());

                        // A null list is allowed: the output is still read and logged, just not
                        // kept.
                        if (theLines != null)
                        {
                            theLines.add(line);
                        }
                    }
                }

                // Blocks until the process ends. An InterruptedException lands in the generic
                // catch and becomes HCVHC0000E.
                exitCode = process.waitFor();

                // Exit code 20 from runmqsc is not treated as an error.

                if ((exitCode != NORMAL_EXIT_CODE)
                    &&
                    (exitCode != 20))
                {
                    logDebug(log, new StringBuffer(RETURN_VALUE_MSG).append(exitCode).toString());

                    es = drainer.getInputStream();
                    esr = new InputStreamReader(es);
                    er = new BufferedReader(esr);

                    // Each error line is prefixed with a space, so lines "a" and "b" become " a
                    // b".
                    StringBuffer errorLineBuf = new StringBuffer("");

                    while ((line = er.readLine()) != null)
                    {
                        logDebug(log, new StringBuffer(READ_ERROR_LINE_MSG).append(line).toString());
                        errorLineBuf.append(" ").append(line);
                    }

                    String errorLine = errorLineBuf.toString();

                    if (errorLine == null)
                    {
                        errorLine = "";
                    }

                    if (theErrors != null)
                    {
                        theErrors.add(errorLine);
                    }
                }

            }
            catch (IOException e)
            {
                logException(log, e, GET_OUTPUT_FROM_MQMS_COMMAND_METHOD_NAME);

                logMethodExit(log, GET_OUTPUT_FROM_MQMS_COMMAND_METHOD_NAME);

                throw new LocalizedException(HCVHC0007E,
                                             COMMON_MESSAGE_CATALOG,
                                             getMessageText(HCVHC0007E),
                                             new Object[] {new String(cmd)});
            }
            catch (Exception e)
            {
                logException(log, e, GET_OUTPUT_FROM_MQMS_COMMAND_METHOD_NAME);

                logMethodExit(log, GET_OUTPUT_FROM_MQMS_COMMAND_METHOD_NAME);

                throw new LocalizedException(HCVHC0000E,
                                             COMMON_MESSAGE_CATALOG,
                                             getMessageText(HCVHC0000E),
                                             new Object[] {COLLECTOR_NAME,
                                                           GET_OUTPUT_FROM_MQMS_COMMAND_METHOD_NAME,
                                                           e.getClass().getName()});
            }
        }
        finally
        {
            // Each close has its own try, so one failure does not stop the rest. destroy comes
            // last and ends the process if an exception skipped waitFor.
            if (br != null)
            {
                try
                {
                    br.close();
                }
                catch (Exception e)
                {
                }
            }

            if (isr != null)
            {
                try
                {
                    isr.close();
                }
                catch (Exception e)
                {
                }
            }

            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (Exception e)
                {
                }
            }

            if (er != null)
            {
                try
                {
                    er.close();
                }
                catch (Exception e)
                {
                }
            }

            if (esr != null)
            {
                try
                {
                    esr.close();
                }
                catch (Exception e)
                {
                }
            }

            if (es != null)
            {
                try
                {
                    es.close();
                }
                catch (Exception e)
                {
                }
            }

            if (bw != null)
            {
                try
                {
                    bw.close();
                }
                catch (Exception e)
                {
                }
            }

            if (osw != null)
            {
                try
                {
                    osw.close();
                }
                catch (Exception e)
                {
                }
            }

            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (Exception e)
                {
                }
            }

            if (process != null)
            {
                process.destroy();
            }
        }

        // Reached only on normal return; each throwing path logs the method exit itself before it
        // throws.
        logMethodExit(log, GET_OUTPUT_FROM_MQMS_COMMAND_METHOD_NAME);

        return exitCode;
    }

    /**
     * Get the date and time of execution.
     *
     * @return a timestamp
     */
    protected Timestamp getRundate()
    {
        // Null until setRundate is called.
        return rundate;
    }

    /**
     * Set the date and time of execution.
     *
     * @param aRundate is the date and time of execution.
     */
    protected void setRundate(Timestamp aRundate)
    {
        rundate = aRundate;
    }

    /**
     * Convenience method that replaces a null value with an empty string.
     *
     * @param aString
     *            is the string to be checked for null.
     * @return an empty string if <i>aString</i> is <code>null</code>; otherwise <i>aString</i>.
     */
    protected String convertNull(String aString)
    {
        return (aString == null) ? "" : aString;
    }

    /**
     * Basic information about a queue manager.
     */
    protected class QueueManager
    {
        public String name = null;
        public String status = SUCCESSFUL_STATUS;

        public String message = null;

        /**
         * Returns whether this queue manager's data is valid.
         *
         * @return <code>true</code> if this queue's status is 'OK'; <code>false</code> otherwise.
         * @see #isErrorStatus
         */
        public boolean isSuccessfulStatus()
        {
            boolean ok = false;

            // status must not be null; it defaults to OK.
            if (status.equals(SUCCESSFUL_STATUS))
            {
                ok = true;
            }

            return ok;
        }

        /**
         * Returns whether an error occurred while getting this queue manager's data.
         *
         * @return <code>true</code> if this queue's status is 'ER'; <code>false</code> otherwise.
         */
        public boolean isErrorStatus()
        {
            boolean ok = false;

            // Only ER counts as an error; NR is neither successful nor an error.
            if (status.equals(ERROR_STATUS))
            {
                ok = true;
            }

            return ok;
        }
    }  // end of class QueueManager
}
