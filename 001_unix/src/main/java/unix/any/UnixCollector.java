package unix.any;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;
import com.ibm.jacx.AbstractCollector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * Base class for collectors that gather data by running Unix shell commands and reading files. It
 * also shares one table of message texts and log helpers with every subclass.
 */
public abstract class UnixCollector extends AbstractCollector
{
    /**
     * getClass() gives the runtime subclass, so messages name the concrete collector rather than
     * UnixCollector.
     */
    protected final String COLLECTOR_NAME = getClass().getName();

    protected static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";   
    
    // static string definitions
    protected static final String SPACE = " ";
    protected static final String EQUAL = "=";
    protected static final String QUOTE = "\"";
    protected static final String SINGLE_QUOTE = "'";
    protected static final String UNIX_SHELL = "/bin/sh";
    protected static final String SHELL_FLAG = "-c";
    /**
     * Prefixed to each shell command so that command sets its environment for that command only.
     * Forcing the C locale keeps the output text in a form that parsing code can rely on.
     */
    protected static final String UNIX_LOCALE = "LANG=C";
    /**
     * Used instead of UNIX_LOCALE when the os.name property is exactly "HP-UX".
     */
    protected static final String UNIX95_LOCALE = "UNIX95=y LANG=C";
    protected static final int NORMAL_EXIT_CODE = 0;
    
    // constants containing method names used for logging
    private static final String PREPARE_MESSAGES_METHOD_NAME = "prepareReturnMessages()";
    private static final String FORM_EMPTY_RUN_CONTEXT_METHOD_NAME = "formEmptyRunContext()";
    private static final String REMOVE_VALUE_METHOD_NAME = "removeNullOrEmptyValues()";
    private static final String GET_UNIX_COMMAND_METHOD_NAME = "getUnixCommand()";
    private static final String GET_OUTPUT_FROM_COMMAND_METHOD_NAME = "getOutputFromCommand()";
    private static final String READ_FILE_METHOD_NAME = "readFile()";
    
    // constants containing parts of message texts used for logging
    protected static final String RELEASE_MSG = "Release: ";
    protected static final String END_EXEC_MSG = "ending execution";
    protected static final String DASH_MSG = " - ";
    protected static final String EXCEPTION_MSG = "Exception during collector instance execution: ";
    protected static final String RUN_COMMAND_MSG = "Running command: ";
    protected static final String READ_FILE_MSG = "Reading file: ";
    protected static final String READ_LINE_MSG = "Read line: ";
    protected static final String READ_ERROR_LINE_MSG = "Read error line: ";
    protected static final String PROCESS_LINE_MSG = "Process line: ";
    
    // message ids
    protected static final String HCVHC0000E = "HCVHC0000E";  // structure for collector error messages
    protected static final String HCVHC0002E = "HCVHC0002E";  // an error occurred reading a file
    protected static final String HCVHC0006E = "HCVHC0006E";  // an error occurred running a command
    protected static final String HCVHC0007E = "HCVHC0007E";  // an error occurred reading the output
                                                              // from a command
    
    // log4j logger
    private static Logger log = Logger.getLogger(UnixCollector.class);
    
    // a hash table containing the messages used by the collector
    private static Hashtable messages = new Hashtable();
    
    static
    {
        // Placeholders {0}, {1} and {2} are filled by MessageFormat, in the order of the parameter
        // arrays built below.
        messages.put(HCVHC0000E, "The {0} collector encountered an exception in the {1} method.  " +
                     "The following exception was not handled: {2}.");
        
        messages.put(HCVHC0002E, "An error occurred reading the file {0}");
        messages.put(HCVHC0006E, "An error occurred running the {0} command.");
        messages.put(HCVHC0007E, "An error occurred while reading the output from the {0} command.");
    }
    
    // Operating System name string indicating which O/S the collector is currently
    // being run on
    private String osName = null;

    public UnixCollector()
    {
        super();
        
        // Read once per instance. getUnixCommand compares this value on every call.
        osName = System.getProperty("os.name");
    }

    protected String getOsName()
    {
        return osName;
    }

    /**
    *   Prepares a Message[] which contains an empty Message object for each possible table.
    *<p>
    *   Each table in the returned Message object will have its column headers set.
    */
    protected Message[] prepareReturnMessages(String[] theTableNames)
    {
        logMethodEntry(log,PREPARE_MESSAGES_METHOD_NAME);
        
        Message[] returnMessages = null;

        returnMessages = new Message[theTableNames.length];
        
        String[] headers = null;
        Vector[] columns = new Vector[theTableNames.length];
        CollectorV2.CollectorTable[] tables = getTables();
        
        // tables[i] must describe theTableNames[i]. getTables() must list at least as many tables
        // as there are names, in the same order, or the row headers land on the wrong message.
        for (int i = 0; i < theTableNames.length; i++)
        {
            returnMessages[i] = new Message(theTableNames[i]);
            
            columns[i] = tables[i].getColumns();
            
            headers = new String[columns[i].size()];
            
            // add the column headers to the current message
            for (int j = 0; j < columns[i].size(); j++)
            {
                headers[j] = ((CollectorV2.CollectorTable.Column)columns[i].elementAt(j)).getName();
            }
            // add the columns list to the message
            returnMessages[i].getDataVector().addElement(headers);
        }
        
        logMethodExit(log,PREPARE_MESSAGES_METHOD_NAME);
        
        return returnMessages;
        
    }  //  End prepareReturnMessages() method
    
    /**
    *   Removes the String values in theValues which are empty strings or null.
    */
    protected void removeNullOrEmptyValues(List theValues)
    {
        logMethodEntry(log,REMOVE_VALUE_METHOD_NAME);
        
        // Whitespace-only strings count as empty. Every element must be a String or null, or the
        // cast throws ClassCastException.
        for (int i = 0; i < theValues.size(); i++)
        {
            String s = (String)theValues.get(i);

            if ((s == null) || (s.trim().length()==0))
            {
                theValues.remove(i);
                // After remove() the next element shifts into slot i. Stepping back makes the loop
                // test that slot again, so runs of empty values are all removed.
                i--;
            }
        }
        logMethodExit(log,REMOVE_VALUE_METHOD_NAME);
    }  //  End removeNullOrEmptyValues() method
                
    /**
    *   Forms an empty run context for the messages in theMessages (just in case it couldn't be
    *   formed while searching the collector object).
    */
    protected Message[] formEmptyRunContext(Message[] theMessages)
    {
        logMethodEntry(log,FORM_EMPTY_RUN_CONTEXT_METHOD_NAME);
        
        Object[] row = null;
        CollectorV2.CollectorTable[] tables = getTables();
        
        for (int i = 0; i < theMessages.length; i++)
        {
            // table name and column headings are present, look for missing run context
            if (theMessages[i].getDataVector().size() == 1)
            {
                // An all-null row as wide as the table, matched to the message by index as in
                // prepareReturnMessages. The array passed in is changed in place and also
                // returned.
                row = new Object[tables[i].getColumns().size()];
                
                // add the empty run context to the current message
                theMessages[i].getDataVector().add(row);
            }
        }
        logMethodExit(log,FORM_EMPTY_RUN_CONTEXT_METHOD_NAME);
        return theMessages;
    }  //  End formEmptyRunContext() method
    
    /**
    *   Returns a shell command array to execute a Unix command using the default Unix locale (C).
    */
    protected String[] getUnixCommand(String aCommand, String aParam)
    {
        logMethodEntry(log,GET_UNIX_COMMAND_METHOD_NAME);

        String[] cmdArr = null;

        // The whole command goes to /bin/sh -c as one string, so the shell splits aParam and
        // applies its quoting and metacharacters. For example, ("df", "-k") on a non-HP-UX system
        // gives {"/bin/sh", "-c", "LANG=C df -k"}.
        if (aParam != null)
        {
            if (osName.equals("HP-UX"))
            {
                cmdArr = new String[] 
	            { 
	                UNIX_SHELL, 
	                SHELL_FLAG, 
	                UNIX95_LOCALE + SPACE + aCommand + SPACE + aParam 
	            };
            }
            else
            {
                cmdArr = new String[] 
                { 
                    UNIX_SHELL, 
                    SHELL_FLAG, 
                    UNIX_LOCALE + SPACE + aCommand + SPACE + aParam 
                };
            }   
        }  
        else
        {
            if (osName.equals("HP-UX"))
            {
                cmdArr = new String[] 
                {
                    UNIX_SHELL, 
	                SHELL_FLAG,
	                UNIX95_LOCALE + SPACE + aCommand 
                };
            }
            else
            {
                cmdArr = new String[] 
                {
                    UNIX_SHELL, 
	                SHELL_FLAG,
	                UNIX_LOCALE + SPACE + aCommand 
                };
            }
        }
        logMethodExit(log,GET_UNIX_COMMAND_METHOD_NAME);
        return cmdArr;
    }  //  End getUnixCommand() method
    
    /**
    *  Lines read from the output of the command will be added to theLines List, all lines
    *  read from the error output will be added to theErrors List.
    */
    protected final int getOutputFromCommand(String[] anCmdArr, boolean anErrorStream, List theLines, List theErrors) throws LocalizedException
    {
        logMethodEntry(log,GET_OUTPUT_FROM_COMMAND_METHOD_NAME);

        int exitCode = NORMAL_EXIT_CODE;
        String cmd = "";
        Process process = null;
        BufferedReader br = null;
        BufferedReader er = null;
        InputStreamReader isr = null;
        InputStreamReader esr = null;
        InputStream is = null;
        InputStream es = null;
        StreamDrainer drainer = null;
        String line = null;        

        for (int i=0;i<anCmdArr.length;i++)
        {
            // Used only for logging and message parameters. It keeps a trailing space, e.g.
            // "/bin/sh -c LANG=C df -k ".
            cmd = cmd + anCmdArr[i] + SPACE;
        }

        logDebug(log, RUN_COMMAND_MSG + cmd);

        try
        {
            try
            {
                // A one-element array goes to exec(String), which splits the text on whitespace
                // itself. Longer arrays are passed as the argument list unchanged.
                if (anCmdArr.length == 1)
                {
                    process = Runtime.getRuntime().exec(anCmdArr[0]);
                }
                else
                {
                    process = Runtime.getRuntime().exec(anCmdArr);
                }
                // When anErrorStream is true, standard error is read into theLines and standard
                // output is dropped.
                if (anErrorStream)
                {
                    is = process.getErrorStream();
                }
                else
                {
                    is = process.getInputStream();
                }
                isr = new InputStreamReader(is);
                br = new BufferedReader(isr);
                // The other stream is drained meanwhile, so the child never blocks on it.
                drainer = new StreamDrainer(anErrorStream ? process.getInputStream() : process.getErrorStream());
            }
            catch (IOException e)
            {  
                String msg = e.getMessage();
                // theLines and theErrors may each be null, in which case their lines are only
                // logged. On a launch failure the exception text is added to theErrors before
                // HCVHC0006E is thrown.
                if (theErrors != null)
                {
                    theErrors.add(msg);
                }
                logException(log,e,GET_OUTPUT_FROM_COMMAND_METHOD_NAME);
                logMethodExit(log,GET_OUTPUT_FROM_COMMAND_METHOD_NAME);
                throw new LocalizedException(HCVHC0006E, COMMON_MESSAGE_CATALOG, getMessageText(HCVHC0006E), new Object[] { new String(cmd) });
            } 
            
            try
            {
                line = null;
                while ((line=br.readLine()) != null)
                {
                    logDebug(log, READ_LINE_MSG + line);
                    if (theLines != null)
                    {
                        theLines.add(line);
                    }
                }
                // Output is read to its end before waiting, so the exit status is known only after
                // the stream closes. A non-zero exit code is returned to the caller, not thrown.
                exitCode = process.waitFor();
                if (exitCode != NORMAL_EXIT_CODE) // error occurred in exec of cmd, log errors
                {
                    // Error lines are collected only after a non-zero exit. If anErrorStream was
                    // true, this stream has already been read to its end into theLines.
                    es = anErrorStream ? process.getErrorStream() : drainer.getInputStream();
                    esr = new InputStreamReader(es);
                    er = new BufferedReader(esr);
                    line = null;
                    while ((line=er.readLine()) != null)
                    {
                        logDebug(log, READ_ERROR_LINE_MSG + line);
                        if (theErrors != null)
                        {
                            theErrors.add(line);
                        }
                    }
                }
            }
            catch (IOException e)
            {
                logException(log,e,GET_OUTPUT_FROM_COMMAND_METHOD_NAME);
                logMethodExit(log,GET_OUTPUT_FROM_COMMAND_METHOD_NAME);
                throw new LocalizedException(HCVHC0007E, COMMON_MESSAGE_CATALOG, getMessageText(HCVHC0007E), new Object[] { new String(cmd) });
            } 
            catch (Exception e)
            {
                logException(log,e,GET_OUTPUT_FROM_COMMAND_METHOD_NAME);
                logMethodExit(log,GET_OUTPUT_FROM_COMMAND_METHOD_NAME);
                throw new LocalizedException(HCVHC0000E, COMMON_MESSAGE_CATALOG, getMessageText(HCVHC0000E),  
                        new Object[] { COLLECTOR_NAME, GET_OUTPUT_FROM_COMMAND_METHOD_NAME, e.getClass().getName() });
            }      
        }
        finally
        {
            if (br != null)
            {
                try
                {
                    br.close();
                }
                catch (Exception e)
                { // no recovery at this point
                }
            }
            if (isr != null)
            {
                try
                {
                    isr.close();
                }
                catch (Exception e)
                { // no recovery at this point
                }
            }
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (Exception e)
                { // no recovery at this point
                }
            }
            if (er != null)
            {
                try
                {
                    er.close();
                }
                catch (Exception e)
                { // no recovery at this point
                }
            }
            if (esr != null)
            {
                try
                {
                    esr.close();
                }
                catch (Exception e)
                { // no recovery at this point
                }
            }
            if (es != null)
            {
                try
                {
                    es.close();
                }
                catch (Exception e)
                { // no recovery at this point
                }
            }
            // Runs on every path, so the child process is destroyed even after a read failure.
            if (process != null)
            {
                process.destroy();
            }
        }  // end outer try-catch-finally block
        logMethodExit(log,GET_OUTPUT_FROM_COMMAND_METHOD_NAME);
        return exitCode;
    }  //  End getOutputFromCommand() method
    
    /**
    *   Reads a file to retrieve the lines of information from the file and returns
    *   them in a List, or null if no lines were read.  If anIgnoreComments=false then
    *   all lines in the file will be added to the List, otherwise lines that start with
    *   the comment (#) character are skipped.
    */
    protected List readFile(String aFileName, boolean anIgnoreComments) throws LocalizedException
    {
        
        logMethodEntry(log,READ_FILE_METHOD_NAME);
        
        List lines = new Vector();

        BufferedReader br = null;
        FileReader fr = null;
        
        File file = new File(aFileName);
        
        // Checked before opening, so a missing or unreadable file raises HCVHC0002E without an
        // IOException being logged.
        if (!file.exists() || !file.canRead())
        {
            logMethodExit(log,READ_FILE_METHOD_NAME); 
            throw new LocalizedException(HCVHC0002E, COMMON_MESSAGE_CATALOG, getMessageText(HCVHC0002E), 
                    new Object[] { new String(aFileName) });
        }
        
        logDebug(log, READ_FILE_MSG + aFileName);
        try
        {  
            String line = null;
            fr = new FileReader(aFileName);
            br = new BufferedReader(fr);
            while ((line=br.readLine()) != null)
            {
                logDebug(log, READ_LINE_MSG + line);
                // the line begins with the comment character
                if (line.trim().startsWith("#"))
                {
                    if (!anIgnoreComments)
                    {
                        lines.add(line);
                    }
                }
                else
                {
                    lines.add(line);
                }
            }
        }
        catch (IOException e)
        { 
            logException(log,e,READ_FILE_METHOD_NAME);
            logMethodExit(log,READ_FILE_METHOD_NAME);
            throw new LocalizedException
                (HCVHC0002E, COMMON_MESSAGE_CATALOG, getMessageText(HCVHC0002E), new Object[] { new String(aFileName) });
        }
        catch (Exception e)
        { // log & report any other type of exception
            logException(log,e,READ_FILE_METHOD_NAME);
            logMethodExit(log,READ_FILE_METHOD_NAME);
            throw new LocalizedException(HCVHC0000E, COMMON_MESSAGE_CATALOG, getMessageText(HCVHC0000E),  
                        new Object[] { COLLECTOR_NAME, READ_FILE_METHOD_NAME, e.getClass().getName() });
        }  
        finally
        {
            if (fr != null)
            {
                try
                {
                    fr.close();
                }
                catch (Exception e)
                { // no recovery at this point
                }
            }
            if (br != null)
            {
                try
                {
                    br.close();
                }
                catch (Exception e)
                { // no recovery at this point
                }            
            }
        }

        // Callers get null, not an empty list, for an empty file or a file holding only comments
        // that were skipped.
        if (lines.size() == 0)
        {
            lines = null;
        }  
        logMethodExit(log,READ_FILE_METHOD_NAME);
        return lines;
    }  //  End readFile() method
    
    protected void addMessage(String aMessageID, String aMessageText)
    {
        // messages is static, so this text is visible to every collector instance. An existing ID
        // is overwritten. Once the text contains "{", MessageFormat also treats single quotes in
        // it as quoting.
        messages.put(aMessageID, aMessageText);
    }  //  End addMessage() method
    
    public void logMethodEntry(Logger aLogger, String aMethodName)
    {
        // Writes to the JAC entry trace even when debug logging is off.
        entry(this, aMethodName);
        
        if (aLogger.isDebugEnabled())
        {
            aLogger.debug(aMethodName + DASH_MSG + MSG_START_EXEC);
        }
    }
    
    public void logMethodExit(Logger aLogger, String aMethodName)
    {
        exit(this, aMethodName);
        
        if (aLogger.isDebugEnabled())
        {
            aLogger.debug(aMethodName + DASH_MSG + END_EXEC_MSG);   
        }
    }
    
    /**
    *   Logs an exception to the default Collector Logger and to the JAC tracing.
    */
    public void logException(Logger aLogger, Throwable anException, String aMethodName)
    {
        // The trace is always recorded. The Logger receives the exception summary and its full
        // stack trace as two ERROR entries.
        stackTrace(anException, this, aMethodName);
        
        if (aLogger.isEnabledFor(Priority.ERROR))
        {
            aLogger.error(EXCEPTION_MSG + anException);
         
            StringWriter sw = new StringWriter();
            PrintWriter pw = null;
            
            try
            {
                pw = new PrintWriter(sw);
                anException.printStackTrace(pw);
                aLogger.error(sw.toString());
                pw.close();
            }
            catch (Exception e)
            {
            }
        }
    }  //  End logException() method
    
    /**
    *   Logs a LocalizedException exception to the default Collector Logger and to the JAC tracing.
    */
    protected void logLocalizedException(Logger aLogger, LocalizedException anException, String aMethodName)
    {
        stackTrace(anException, this, aMethodName);
        
        if (aLogger.isEnabledFor(Priority.ERROR))
        {
            String msgKey = anException.getMessageKey();
            String msg = anException.getDefaultMessage();
            Object[] params = anException.getMessageParameters();
            // MessageFormat runs only when the text has a placeholder. The logged form is "<key>
            // <text>", e.g. "HCVHC0002E An error occurred reading the file /etc/hosts".
            if (msg.indexOf("{") != -1)
            {
                msg = MessageFormat.format(msg, params);
            }            
            
            msg = msgKey + " " + msg;
            
            aLogger.error(EXCEPTION_MSG + msg);
        }
    }  //  End logLocalizedException() method
    
    /**
    *   Logs a fatal internal error message to the default Collector Logger.
    */
    protected Message[] logFatal(Logger aLogger, String aMessageID, Object[] theParams)
    {
        Message[] message = null;
        String text = "";
        
        // For an unknown ID this returns null, but a FATAL line is still logged with the ID and
        // empty text.
        if (messages.containsKey(aMessageID))
        {
            text = (String)messages.get(aMessageID);
            if (text.indexOf("{") != -1)
            {
                text = MessageFormat.format(text, theParams);
            }               
            // fatal error messages are included directly in the Message context  
	        message = new Message[] { errorMessage(aMessageID + ":" + SPACE + text) };      
        }
        
        // and to the Collector Logger
        aLogger.fatal(MSG_EXECUTION_ERROR + aMessageID + SPACE +
                       text);
      
        return message;
        
    }  //  End logFatal() method
    
    /**
    *   Logs a fatal internal error message (contained in anException) to the default Collector Logger.
    */
    protected Message[] logFatal(Logger aLogger, LocalizedException anException)
    {
        Message[] message = null;

        String msgKey = anException.getMessageKey();
        String msg = anException.getDefaultMessage();
        Object[] params = anException.getMessageParameters();
        if (msg.indexOf("{") != -1)
        {
            msg = MessageFormat.format(msg, params);
        }            
            
        // This formatted string goes only to the Logger. The returned Message is built from the
        // exception itself.
        msg = msgKey + " " + msg;
           
        // fatal error messages are included directly in the Message context  
        message = new Message[] { errorMessage(anException) };      
   
        // and to the Collector Logger
        aLogger.fatal(MSG_EXECUTION_ERROR + msg);
      
        return message;
        
    }  //  End logFatal() method  
    
    /**
    *   Builds an error message for a known messageID, formatted with theParams.
    *   Returns null if the messageID is unknown.
    */
    protected Message[] logError(String aMessageID, Object[] theParams)
    {
        Message[] message = null;
        
        if (messages.containsKey(aMessageID))
        {
            String text = (String)messages.get(aMessageID);
            if (text.indexOf("{") != -1)
            {
                text = MessageFormat.format(text, theParams);
            }                          
            message = new Message[] { errorMessage(aMessageID + ":" + SPACE + text) };
        }
        
        return message;
    }  // End of logError method
    
    protected void logMessage(Logger aLogger, String aMessageID, Object[] theParams, Priority aPriority)
    {
        String text = "";
        
        if (messages.containsKey(aMessageID))
        {
            text = (String)messages.get(aMessageID);
            if (text.indexOf("{") != -1)
            {
                text = MessageFormat.format(text, theParams);
            }            
        }
        
        // The JAC logging gets the raw parameters along with the already formatted text. An
        // unknown ID gives empty text here and in the log line.
        super.logMessage(aMessageID, COMMON_MESSAGE_CATALOG, text, theParams);
        
        //write the message to the Collector Logger
        aLogger.log(aPriority, aMessageID + " " + text);
    }  //  End logMessage() method
    
    public void logMessage(Logger aLogger, String aMessage, Priority aPriority)
    { 
        if (aLogger.isEnabledFor(aPriority))
        {
            aLogger.log(aPriority, aMessage); 
        }
    }  //  End logMessage() method
    
    public void logDebug(Logger aLogger, String aMessage)
    {
        if (aLogger.isDebugEnabled())
        {
        	aLogger.debug(aMessage); 
        }
        	
    }  //  End logDebug() method
    
    protected String getMessageText(String aMessageID)
    {
        // An unknown ID gives "", which then becomes the default text of the LocalizedException
        // being built.
        String text = "";
        
        if (messages.containsKey(aMessageID))
        {
            text = (String)messages.get(aMessageID);
        }
        
        return text;
    }  //  End getMessageText() method
    
}  //  End UnixCollector class
