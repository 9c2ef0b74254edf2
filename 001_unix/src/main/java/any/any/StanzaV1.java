/*
 * Reads one stanza-style text file named by the FILE_NAME parameter and returns its sections and
 * parameter-value pairs as rows of a single four-column table (file, section, parameter, value).
 * executeV2 first runs checkParameters, which validates the parameters and stores the file name,
 * optional default section and delimiters in instance fields. It then reads every line with
 * readFile and classifies each trimmed, nonblank line as a continuation, a comment, a pair or a
 * section header, in that order. Pairs gather in a per-section map that flushSectionParameters
 * turns into rows each time a new header starts and once more at end of file, adding the default
 * section's pairs when one is configured and has already been seen. The line counter and
 * continuation flag are per-run instance state reset by clearVars, so concurrent runs on one
 * instance would share them.
 */
package any.any;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;
import com.ibm.jacx.local.AbstractLocalCollector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This is the V1 Stanza Local Collector class.
 */
public class StanzaV1 extends AbstractLocalCollector
{
    
    /** 
     * Name of this collector; used in messages and debug.
     */
    private final String COLLECTOR_NAME = StanzaV1.class.getName();
    
    // Messages 
    
    private static final String MSG_END_EXEC = "ending execution";
    
    /** '-' splits the method name from the message. */
    private static final String MSG_DASH = " - ";
        
    /**
     * {0} is the line number and {1} the raw, untrimmed line; executeV2 logs this at debug level
     * for every line read, blank lines included.
     */
    private static final String MSG_LINE_PROCESS = "Line processing. #{0} : {1}";
    
    // Methods names 
    
    private static final String EXECUTE_METHOD_NAME = "executeV2()";
    /**
     * These method-name strings are only labels passed to logMethodEntry, logMethodExit and the
     * HCVHC0000E text; nothing looks methods up by them.
     */
    private static final String CHECK_PARAMETERS_METHOD_NAME = "checkParameters()";
    private static final String REMOVE_VALUE_METHOD_NAME = "removeNullOrEmptyValues()";
    private static final String CHECK_FILE_NAME_METHOD_NAME = "checkFileName()";
    private static final String CHECK_SECTION_NAME_METHOD_NAME = "checkSectionName()";
    private static final String CHECK_COMMENT_DELIM_METHOD_NAME = "checkCommentDelimiter()";
    private static final String CHECK_LINE_CONT_DELIM_METHOD_NAME = "checkLineContinuationDelimiter()";
    private static final String READ_FILE_METHOD_NAME = "readFile()";
    private static final String EXTRACT_SECTION_METHOD_NAME = "extractSectionName()";    
    private static final String EXTRACT_PARAMETER_VALUE_METHOD_NAME = "extractParameterValuePair()";    
    private static final String EXTRACT_VALUE_METHOD_NAME = "extractValue()";    
    private static final String FLUSH_SECTION_METHOD_NAME = "flushSectionParameters()";
    private static final String IS_COMMENT_LINE_METHOD_NAME = "isCommentLine()";
    private static final String IS_SECTION_METHOD_NAME = "isSectionLine()";
    
    private static final String IS_PARAMETER_VALUE_METHOD_NAME = "isParameterValueLine()";
    private static final String IS_LINE_TO_BE_CONTINUED_METHOD_NAME = "isLineToBeContinued()";
    
    // Constants 
    
    private static final int RELEASE = 1;
    
    /**
     * Returned unchanged by getDescription.
     */
    private static final String DESCRIPTION  = "Description: Collects parameter-value pairs from a stanza file.\n" +
                                               "(HH)";
    
    /**
     * Result holder for extractParameterValuePair; executeV2 copies both fields out at once and
     * does not keep the object.
     */
    private class ParameterValuePair 
    {
        String parameter = null;
        /**
         * Null when nothing follows '='. If only the continuation delimiter follows, it is the
         * empty string after stripping. executeV2 stores "" in place of null, and
         * flushSectionParameters writes "" as a null VALUE.
         */
        String value = null;
    }
    
    /**
     * Supported platforms.
     */
    private static final String[] COMPATIBLE_OS = {
                                                    "AIX",
                                                    "HP-UX",
                                                    "Linux",
                                                    "SunOS",
                                                    "Windows NT",
                                                    "Windows 2000",
                                                    "Windows XP",
                                                    "Windows Server 2003",
                                                    "Windows 2000 (unknown)"
                                                  };
    
    /**
     * Collecor parameters.
     */
    private static final String[] PARAMETERS = {
                                                "FILE_NAME", 
                                                "DEFAULT_SECTION",
                                                "COMMENT_DELIM",
                                                "LINE_CONT_DELIM"
                                               };
    
    /**
     * Used when COMMENT_DELIM is absent. checkCommentDelimiter refuses backslash, so a custom
     * comment delimiter can never equal the default continuation delimiter.
     */
    private static final String DEFAULT_COMMENT_DELIMITER = "#";
    /**
     * A single backslash, used when LINE_CONT_DELIM is absent; a trimmed line ending in it makes
     * the next nonblank line a continuation.
     */
    private static final String DEFAULT_LINE_CONTINUATION_DELIMITER = "\\";
    /**
     * PARAMETERS has no entry for this separator, so it stays '='. Pairs are split at its first
     * occurrence.
     */
    private static final String DEFAULT_PARAMETER_VALUE_DELIMITER = "=";
    
    /**
     * Table name repository.
     */
    private static final String[] TABLENAME = { "ANY_STANZA_V1" };
    
    /**
     * Table columns sizes.  
     */
    private static final int FILE_NAME_COLUMN_SIZE   = 256;
    private static final int SECTION_COLUMN_SIZE     = 128;
    private static final int PARAMETER_COLUMN_SIZE   = 128;
    /**
     * Besides setting the column size, this is the length values are cut to in
     * flushSectionParameters. Section and parameter names are not cut.
     */
    private static final int VALUE_COLUMN_SIZE       = 512;
    
    /**
     * Tables definition.
     */
    private static final CollectorV2.CollectorTable.Column[][] TABLE_DEFINITION = 
      {
        {
            new CollectorV2.CollectorTable.Column("FILE_NAME", Types.VARCHAR, FILE_NAME_COLUMN_SIZE, "not null"),
            new CollectorV2.CollectorTable.Column("SECTION",   Types.VARCHAR, SECTION_COLUMN_SIZE),
            new CollectorV2.CollectorTable.Column("PARAMETER", Types.VARCHAR, PARAMETER_COLUMN_SIZE),
            new CollectorV2.CollectorTable.Column("VALUE",  Types.VARCHAR, VALUE_COLUMN_SIZE)
        }
      };
    
    /**
     * Class for logging.
     */
    private static Logger log = Logger.getLogger(StanzaV1.class); 
    
    /**
     * Registered messages 
     */
    
    private static final String HCVHC0000E = "HCVHC0000E"; // The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}
    private static final String HCVHC0002E = "HCVHC0002E"; // An error occurred while reading the file {0}.
    private static final String HCVHC0008E = "HCVHC0008E"; // Required parameter {0} is missing.
    private static final String HCVHC0010E = "HCVHC0010E"; // Parameter {0} cannot have more than one value.
    private static final String HCVHC0030E = "HCVHC0030E"; // An incorrect value {0} for parameter {1} was specified.
    
    /**
     * Message IDs specific to this collector. Their texts are registered in the static block
     * below; logError finds a text only if its ID is registered there.
     */
    private static final String HCVKA0000E = "HCVKA0000E"; // The LINE_CONT_DELIM and COMMENT_DELIM parameters must have different values.
    private static final String HCVKA0001E = "HCVKA0001E"; // An invalid format of the stanza file {0}. Line: {1}
    
    /**
     * Maps each message ID to its MessageFormat pattern. The map is shared by all instances and
     * filled once when the class is initialised; logError returns null for any ID missing from it.
     */
    private static Hashtable messages = new Hashtable();

    /**
     * The patterns stored here, not the trailing comments on the ID constants, are what logError
     * formats.
     */
    static
    {
        messages.put(HCVHC0000E, "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}");
        messages.put(HCVHC0002E, "An error occurred while reading the file {0}.");
        messages.put(HCVHC0008E, "Required parameter {0} is missing.");
        messages.put(HCVHC0010E, "Parameter {0} cannot have more than one value.");
        messages.put(HCVHC0030E, "An incorrect value {0} for parameter {1} was specified.");        
        
        messages.put(HCVKA0000E, "The LINE_CONT_DELIM and COMMENT_DELIM parameters must have different values.");
        messages.put(HCVKA0001E, "A invalid format of the stanza file {0}. Line: {1}");
    }    
    
    /**
     * Kinds of the last nonblank line, held by executeV2 in currItem and prevItem. A continuation
     * line is accepted only after a VALUE_ITEM, where it is appended to the value, or after a
     * COMMENT_ITEM, where it is ignored. After any other kind it is a format error.
     */
    private static final int UNDEFINED_ITEM = 0;
    private static final int SECTION_ITEM   = 1;
    private static final int PARAMETER_ITEM = 2;
    private static final int VALUE_ITEM     = 3;
    private static final int COMMENT_ITEM   = 4;

    /**
     * Results of isSectionLine. The comment variant tells extractSectionName to cut the line at
     * the comment delimiter before reading the name.
     */
    private static final int NOT_SECTION_LINE            = 0;
    private static final int SECTION_LINE                = 1;
    private static final int SECTION_WITH_COMMENT_LINE   = 2;
    
    /**
     * Results of isParameterValueLine. A pair line that holds a comment leaves currItem at
     * COMMENT_ITEM, so a continuation after it is ignored rather than appended.
     */
    private static final int NOT_PARAM_VALUE_LINE              = 0;
    private static final int PARAM_VALUE_LINE                  = 1;
    private static final int PARAM_VALUE_WITH_COMMENT_LINE     = 2;
    
    private static final String SPACE = " ";
    private static final String LEFT_SQUARE_BRACKET = "[";
    private static final String RIGHT_SQUARE_BRACKET = "]";
    private static final String QUOTE = "\"";
    private static final String GREATER = ">";
    private static final String LESS = "<";
    private static final String QUESTION = "?";
    
    /**
     * isSectionLine treats a line containing any of ':', '[' or ']' as a header candidate. The
     * same characters are refused in parameter names and in DEFAULT_SECTION.
     */
    private static final String[] SECTION_DELIMITERS =  {":", LEFT_SQUARE_BRACKET, RIGHT_SQUARE_BRACKET};
    /**
     * Refused in section names, parameter names and both delimiters. A line holding one and no '='
     * is never a header, so it fails as an invalid line. Values may contain them freely.
     */
    private static final char[]   SPECIAL_VALUE_CHARACTERS = {'$', '^', '%'};
    
    /**
     * Set by checkParameters and written into the FILE_NAME column of every row.
     */
    private String fileName = null;
    /**
     * defaultSectionName and defaultSectionApplied are set only by checkParameters when
     * DEFAULT_SECTION is given. clearVars does not reset them, so on a reused instance they keep
     * an earlier run's values unless the new parameters overwrite them.
     */
    private String defaultSectionName = null;
    private boolean defaultSectionApplied = false;
    private String parameterValueDelimiter = DEFAULT_PARAMETER_VALUE_DELIMITER;
    /**
     * After checkParameters both delimiters are exactly one character long, which
     * isCommentDelimiter and isLineContinuationDelimiter rely on when they read charAt(0).
     */
    private String commentDelimiter = DEFAULT_COMMENT_DELIMITER;
    private String lineContDelimiter = DEFAULT_LINE_CONTINUATION_DELIMITER;
    
    /**
     * Counts physical lines read, blank ones included. When a format error is thrown it still
     * holds the failing line's number, which HCVKA0001E reports.
     */
    private int lineNumber = 0;    
    /**
     * True when the previous nonblank line ended with the continuation delimiter. While it is set,
     * the three classification helpers return a negative result.
     */
    private boolean isLineContinuation = false;
    
    /**
     * Constructor.
     */
    public StanzaV1()
    {
      
    }
    
    public int getReleaseNumber()
    {
        return RELEASE;
    }

    public String getDescription()
    {
        return DESCRIPTION;
    }

    public String[] getCompatibleOS()
    {
        return COMPATIBLE_OS;
    }

    /**
     * Returns a new Vector on each call. checkParameters reads PARAMETERS by index, 0 to 3 as
     * FILE_NAME, DEFAULT_SECTION, COMMENT_DELIM and LINE_CONT_DELIM, so reordering the array
     * changes which parameter is which.
     */
    public Vector getParameters()
    {
        Vector params = new Vector();
        
        params.addAll(Arrays.asList(PARAMETERS));
        
        return params;
    }

    /**
     * Builds new table objects on every call. executeV2 takes the header names from them, and rows
     * are filled positionally in the same column order: file, section, parameter, value.
     */
    public CollectorV2.CollectorTable[] getTables()
    {
        CollectorV2.CollectorTable[] tables = new CollectorV2.CollectorTable[TABLENAME.length];
        
        for (int i = 0; i < TABLENAME.length; i++)
        {
            tables[i] = new CollectorV2.CollectorTable(TABLENAME[i]);
            // TABLE_DEFINITION[i] holds the columns of TABLENAME[i], so the two arrays must keep
            // the same length.
            for (int j = 0; j < TABLE_DEFINITION[i].length; j++)
            {
                tables[i].addColumn(TABLE_DEFINITION[i][j]);
            }
        }
        
        return tables;
    }
    
    /**
     * Returns one Message per table whose first data element is the header row, followed by the
     * data rows. Parameter errors return checkParameters' single error message instead. A read
     * error, an invalid line or any other exception returns one error message and no rows.
     */
    public Message[] executeV2()
    {
        Message[]    returnMessages = null;
        Message[]    errMsgs        = null;
        String[]     headers        = null;
        Vector[]     columns        = new Vector[TABLENAME.length];
        CollectorV2.CollectorTable[] tables = null;
        Object[]         row    = null;

        // prevItem keeps the kind of the last nonblank line; currItem receives the kind of the
        // current one.
        int prevItem = UNDEFINED_ITEM;
        int currItem = UNDEFINED_ITEM;
        
        String line = null;
        // section is the open header, null before the first one. prevSection keeps the header
        // being closed so its pairs can still be flushed under its name after section is
        // overwritten.
        String section = null;
        String prevSection = null;
        String parameter = null;
        String value = null;
        
        // isDefaultSectionExistent turns true once the DEFAULT_SECTION header has been seen and
        // stays true. isDefaultSection is true only while that section is the open one.
        boolean isDefaultSectionExistent = false;
        boolean isDefaultSection = false;
        
        // defaultSectionParams holds the default section's pairs, captured when the next header
        // after it is reached. sectionParams holds the open section's pairs; it is created on its
        // first pair and reset to null at every header.
        Map defaultSectionParams = null;
        Map sectionParams = null;
        
        String msg = null;
        
        int checkVal = NOT_SECTION_LINE;
        
        ParameterValuePair pair = null;        
        
        try
        {
            // Resets the per-run counter and continuation flag; the parameter-derived fields are
            // refreshed by checkParameters instead.
            clearVars();
            logMethodEntry(EXECUTE_METHOD_NAME);
            
            // Must come before anything reads fileName or the delimiters, because checkParameters
            // is what stores them.
            errMsgs = checkParameters();
            if (errMsgs != null)
            {
                return errMsgs;
            }
            
            returnMessages = new Message[TABLENAME.length];
            tables = getTables();
            
            for (int i = 0; i < TABLENAME.length; i++)
            {
                returnMessages[i] = new Message(TABLENAME[i]);
                
                columns[i] = tables[i].getColumns();
                headers = new String[columns[i].size()];
                
                for (int j = 0; j < columns[i].size(); j++)
                {
                    headers[j] = ((CollectorV2.CollectorTable.Column)columns[i].elementAt(j)).getName();
                }
                // The header row of column names always comes first in each table's data, before
                // any data row.
                returnMessages[i].getDataVector().addElement(headers);
            }
            
            // exists() is checked before readFile, so a missing file yields a result row instead
            // of an error. A file that exists but cannot be read still raises an IOException in
            // readFile.
            File file = new File(fileName);
            
            // A missing file is not an error: one row with only FILE_NAME set is returned.
            if (!file.exists())
            {
                // File does not exist.
                
                row = new Object[columns[0].size()];
                row[0] = fileName;                
                row[1] = null;
                row[2] = null;
                row[3] = null;

                returnMessages[0].getDataVector().addElement(row);   

                return returnMessages;
            }
            
            // false keeps comment lines, since the loop classifies them itself. Null means the
            // file has no lines and is handled like a missing file. A file of only blank or
            // comment lines is not null here; it reaches the final flush, which produces the same
            // single row.
            Iterator fileLines = readFile(fileName, false);
            if (fileLines == null)
            {
                // File is empty
                
                row = new Object[columns[0].size()];
                row[0] = fileName;                
                row[1] = null;
                row[2] = null;
                row[3] = null;

                returnMessages[0].getDataVector().addElement(row);   

                return returnMessages;
            }            
            
            while (fileLines.hasNext())
            {
                line = (String)fileLines.next();
                // The counter advances before trimming and before blank lines are skipped, so it
                // matches the physical line in the file.
                lineNumber++;

                msg = MessageFormat.format(MSG_LINE_PROCESS, String.valueOf(lineNumber), line);
                logDebug(msg);                
                
                // Every later check sees the line without indentation. Blank lines are skipped
                // before prevItem and the continuation flag change, so a continuation may span
                // blank lines.
                line = line.trim();
                if (line.length() == 0) continue;
                
                prevItem = currItem;

                // Continuation is tested first, so a continued line is never classified by
                // content. For example, '# x' after a continued value is appended as text.
                if (isLineContinuation)
                {
                    if (prevItem == COMMENT_ITEM)
                    {
                        currItem = COMMENT_ITEM;
                    }
                    else
                    {
                        // Only a pair line without a comment, or a continuation of one, may be
                        // continued. A header ending in the delimiter, such as 'a:\', makes its
                        // next line fail here.
                        if (prevItem != VALUE_ITEM)
                            throw new InvalidStanzaFileFormatException(fileName, line);
                        
                        currItem = VALUE_ITEM;
                        // extractValue drops one trailing delimiter, so a chain of continued lines
                        // can go on. Pieces are joined with no separator: 'k = one \' followed by
                        // 'two' stores 'onetwo'.
                        String v = extractValue(line);
                        // v is null when the line held only the delimiter. parameter still names
                        // the key from the last pair line, and sectionParams exists because that
                        // pair was stored.
                        if (v != null && parameter != null)
                        {
                            value = (String)sectionParams.get(parameter);
                            if (value != null) value = new StringBuffer(value).append(v).toString();
                            else value = v;
                            
                            sectionParams.put(parameter, value);
                        }
                    }
                }
                else if (isCommentLine(line))
                {
                    currItem = COMMENT_ITEM;
                }
                else if ((checkVal = isParameterValueLine(line)) == PARAM_VALUE_LINE || checkVal == PARAM_VALUE_WITH_COMMENT_LINE)
                {
                    pair = extractParameterValuePair(line, checkVal);
                    parameter = pair.parameter;
                    value = pair.value;
                    
                    // A pair with nothing after '=' is stored as "" so the parameter still gets a
                    // row; flushSectionParameters writes "" as a null VALUE.
                    if (value == null) value = "";
                    
                    // Pairs that appear before the first header also land in this map and are
                    // later flushed with a null SECTION.
                    if (sectionParams == null) sectionParams = new Hashtable();
                                                                           
                    // A repeated parameter in one section overwrites the earlier value: 'a = 1'
                    // then 'a = 2' yields a single row with 2.
                    sectionParams.put(parameter, value);
                    
                    if (checkVal == PARAM_VALUE_LINE)
                        currItem = VALUE_ITEM;
                    else 
                        currItem = COMMENT_ITEM;
                }
                else if ((checkVal = isSectionLine(line)) == SECTION_LINE || checkVal == SECTION_WITH_COMMENT_LINE)
                {
                    prevSection = section;
                    
                    section = extractSectionName(line, checkVal);
                    
                    if (section != null)
                    {
                        // Closes the previous section. This is skipped only while no header and no
                        // pair has been read, so a file starting with a header gets no empty
                        // leading row. An earlier header with no pairs still gets its own row of
                        // nulls.
                        if (sectionParams != null || prevSection != null)
                            flushSectionParameters(returnMessages[0], prevSection, sectionParams, defaultSectionParams, isDefaultSectionExistent);
                        
                        // Default-section tracking. Entering the default header marks it seen and
                        // open, and the first header after it captures its pairs as defaults.
                        // Sections placed before it in the file get no defaults, because
                        // isDefaultSectionExistent is still false when they are flushed.
                        if (defaultSectionApplied)
                        {
                            if (section.equals(defaultSectionName))
                            {
                                isDefaultSectionExistent = true;
                                isDefaultSection = true;
                            }
                            else 
                            {
                                if (isDefaultSectionExistent && isDefaultSection)
                                {
                                    // sectionParams is still the map of the default section that
                                    // was just flushed. If the default header occurred earlier
                                    // too, that map may already hold defaults merged in by
                                    // flushSectionParameters.
                                    defaultSectionParams = sectionParams;
                                }
                                isDefaultSection = false;
                            }
                        }
                        sectionParams = null;
                    }
                    
                    if (checkVal == SECTION_LINE)
                    {
                        currItem = SECTION_ITEM;
                    }
                    else
                    {
                        currItem = COMMENT_ITEM;
                    }                   
                }
                else
                {
                    // Reached by a line that is not a comment, holds no '=', and is no header
                    // candidate, such as a word containing '$' or a line starting with the
                    // continuation delimiter.
                    throw new InvalidStanzaFileFormatException(fileName, line);
                }
                
                // Tested on the whole trimmed line, comment part included. So 'k = v # note \'
                // also continues, and its next line is then ignored as a comment.
                if (isLineToBeContinued(line)) 
                {
                    isLineContinuation = true;
                }
                else
                {
                    isLineContinuation = false;
                }
            }
            
            // Flushes the last open section, or the pairs of a file with no headers. It runs even
            // when nothing was collected, which yields one row with only FILE_NAME set.
            flushSectionParameters(returnMessages[0], section, sectionParams, defaultSectionParams, isDefaultSectionExistent);
            
        }
        catch (IOException e)
        {
            // Comes from readFile, for example an existing file that canRead reports as
            // unreadable; it is reported as HCVHC0002E with the file name.
            log.error(MSG_EXECUTION_ERROR, e);
            logMethodExit(EXECUTE_METHOD_NAME);
            errMsgs = logError(HCVHC0002E, new Object[] {fileName});
            // logError returns null only for an unregistered ID; in that case control falls
            // through to the normal exit below.
            if (errMsgs != null) return errMsgs;            
        }
        catch (InvalidStanzaFileFormatException e)
        {
            log.error(MSG_EXECUTION_ERROR, e);
            logMethodExit(EXECUTE_METHOD_NAME);
            // lineNumber still holds the number of the line that failed, counting blank lines.
            errMsgs = logError(HCVKA0001E, new Object[] {fileName, String.valueOf(lineNumber)});
            if (errMsgs != null) return errMsgs; 
        }
        catch (Exception e)
        {
            log.error(MSG_EXECUTION_ERROR, e);
            logMethodExit(EXECUTE_METHOD_NAME);
            // Any other failure is reported only by its exception class name; the stack trace goes
            // to the log just above.
            errMsgs = logError(HCVHC0000E, new Object[] {COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName()});
            if (errMsgs != null) return errMsgs; 
        }

        logMethodExit(EXECUTE_METHOD_NAME);

        return returnMessages;
    }

    private void clearVars()
    {
        lineNumber         = 0;
        isLineContinuation = false;
    }
    
    /**
     * Check whether all required parameters are specified and their values are correct.
     * 
     * @return                   Array of error messages. 
     *                           If there is no errors then returns null.
     */
    private Message[] checkParameters()
    {
        Message[] errMsgs = null;
        Vector param = null;
        
        logMethodEntry(CHECK_PARAMETERS_METHOD_NAME);
        
        // The FILE_NAME parameter must be specified. Only one value.
        
        param = getParameterValues(PARAMETERS[0]);
        // Null and all-blank entries are dropped before counting, so '' and ' ' count as not
        // given.
        removeNullOrEmptyValues(param);
        if (param.size() == 0)
        {
            logMethodExit(CHECK_PARAMETERS_METHOD_NAME);
            errMsgs = logError(HCVHC0008E, new Object[] {PARAMETERS[0]});
            return errMsgs;
        }
        else if (param.size() > 1)
        {
            logMethodExit(CHECK_PARAMETERS_METHOD_NAME);
            errMsgs = logError(HCVHC0010E, new Object[] {PARAMETERS[0]});
            return errMsgs;
        }
        else
        {
            // The value is not trimmed here: padding around a non-blank value stays part of the
            // path given to File.
            fileName = param.elementAt(0).toString();
            if (!checkFileName(fileName))
            {
                logMethodExit(CHECK_PARAMETERS_METHOD_NAME);
                // The bad value is wrapped in single quotes so leading or trailing spaces show in
                // the message.
                errMsgs = logError(HCVHC0030E, new Object[] {new StringBuffer("'").append(fileName).append("'").toString(), PARAMETERS[0]});
                return errMsgs;
            }
        }
        
        // The DEFAULT_SECTION parameter has one value (optional).
        
        param = getParameterValues(PARAMETERS[1]);
        removeNullOrEmptyValues(param);
        if (!param.isEmpty())
        {
            if (param.size() > 1)
            {
                logMethodExit(CHECK_PARAMETERS_METHOD_NAME);
                errMsgs = logError(HCVHC0010E, new Object[] {PARAMETERS[1]});
                return errMsgs;                
            }
            defaultSectionName = param.elementAt(0).toString();
            
            if (!checkSectionName(defaultSectionName))
            {
                logMethodExit(CHECK_PARAMETERS_METHOD_NAME);
                errMsgs = logError(HCVHC0030E, new Object[] {new StringBuffer("'").append(defaultSectionName).append("'").toString(), PARAMETERS[1]});                
                return errMsgs;
            }
            
            // The default-section logic in executeV2 and flushSectionParameters runs only when
            // this is true.
            defaultSectionApplied = true;            
        }
        
        // The COMMENT_DELIM parameter has one value (optional).
        
        param = getParameterValues(PARAMETERS[2]);
        removeNullOrEmptyValues(param);
        if (!param.isEmpty())
        {
            if (param.size() > 1)
            {
                logMethodExit(CHECK_PARAMETERS_METHOD_NAME);
                errMsgs = logError(HCVHC0010E, new Object[] {PARAMETERS[2]});
                return errMsgs;                
            }
            commentDelimiter = param.elementAt(0).toString();
            
            // length() is tested first, so charAt(0) runs only on a one-character value. For
            // example, '//' fails on length and ';' passes.
            if (commentDelimiter.length() > 1 || !checkCommentDelimiter(commentDelimiter.charAt(0)))
            {
                logMethodExit(CHECK_PARAMETERS_METHOD_NAME);
                errMsgs = logError(HCVHC0030E, new Object[] {new StringBuffer("'").append(commentDelimiter).append("'").toString(), PARAMETERS[2]});                
                return errMsgs;
            }
            else if (lineContDelimiter != null && commentDelimiter.equals(lineContDelimiter))
            {
                logMethodExit(CHECK_PARAMETERS_METHOD_NAME);
                errMsgs = logError(HCVKA0000E, null);                
                return errMsgs;
            }
        }
        
        // The LINE_CONT_DELIM parameter has one value (optional).        
        
        param = getParameterValues(PARAMETERS[3]);
        removeNullOrEmptyValues(param);        
        if (!param.isEmpty())
        {
            if (param.size() > 1)
            {
                logMethodExit(CHECK_PARAMETERS_METHOD_NAME);                
                errMsgs = logError(HCVHC0010E, new Object[] {PARAMETERS[3]});
                return errMsgs;
            }
            lineContDelimiter = param.elementAt(0).toString();

            // Same shape as the COMMENT_DELIM check: one character only, then
            // checkLineContinuationDelimiter on that character.
            if (lineContDelimiter.length() > 1 || !checkLineContinuationDelimiter(lineContDelimiter.charAt(0)))
            {
                logMethodExit(CHECK_PARAMETERS_METHOD_NAME);                
                errMsgs = logError(HCVHC0030E, new Object[] {new StringBuffer("'").append(lineContDelimiter).append("'").toString(), PARAMETERS[3]});                
                return errMsgs;
            }
            else if (commentDelimiter != null && lineContDelimiter.equals(commentDelimiter))
            {
                logMethodExit(CHECK_PARAMETERS_METHOD_NAME);
                errMsgs = logError(HCVKA0000E, null);                
                return errMsgs;
            }
        }        

        logMethodExit(CHECK_PARAMETERS_METHOD_NAME);        
        // Still null when every check passed.
        return errMsgs;
    }
    
    /**
     * Edits the Vector in place. After a removal, i steps back so the element that shifted into
     * position i is checked too: ['', ' ', 'x'] ends as ['x'].
     */
    private void removeNullOrEmptyValues(Vector theValues)
    {
        logMethodEntry(REMOVE_VALUE_METHOD_NAME);
        for (int i = 0 ; i < theValues.size(); i++)
        {
           String s = (String)theValues.elementAt(i);
           if (s == null || s.trim().length() == 0)
           {
               theValues.remove(i);
               i--;
           } 
        }
        logMethodExit(REMOVE_VALUE_METHOD_NAME);
    }
    
    /**
     * Check whether COMMENT_DELIM is correct. 
     * 
     * This parameter cannot be:
     *    - a letter or digit
     *    - whitespace
     *    - backslash and forward slash
     *    - {'$', '^', '%'}  - inhibited all these char to use in a file name and in a section name, 
     *                         we need them to check a correcteness of a line format
     *    - equal LINE_CONT_DELIM    
     * 
     * @param aDelimiter  Delimeter.
     */
    private boolean checkCommentDelimiter(char aDelimiter)
    {
        boolean ok = true;
        
        logMethodEntry(CHECK_COMMENT_DELIM_METHOD_NAME);
        
        // Refusing backslash means the comment delimiter can never equal the default continuation
        // delimiter. The special characters are refused here as well.
        if (Character.isLetter(aDelimiter) 
                || Character.isDigit(aDelimiter)
                || Character.isWhitespace(aDelimiter)
                || aDelimiter == '\\'
                || aDelimiter == '/'
                || isSpecialValueChar(aDelimiter))
        {
            ok = false;
        }
        
        logMethodExit(CHECK_COMMENT_DELIM_METHOD_NAME);
        
        return ok;
    }
    
    /**
     * Check whether a file name is correct. 
     * It doesn't allow 
     *   - whitespace (but space is allowed)
     *   - '*'
     *   - pipe ('|')
     *   - '<', '>', '?'
     *   - '"'
     *   
     * @param aName File name.
     */
    private boolean checkFileName(String aName)
    {
        logMethodEntry(CHECK_FILE_NAME_METHOD_NAME);
        
        boolean ok = true;
        
        int len = aName.length();
        
        // Stops at the first refused character. A space is allowed but tab or newline is not, so
        // 'a b.txt' passes and 'a*.txt' fails.
        for (int i = 0 ; i < len; i++)
        {
            char c = aName.charAt(i);
            
            if (isWhitespaceButNotBlank(c))
            {
                ok = false;
                break;
            }
            if (c == '*')
            {
                ok = false;
                break;
            }
            if (c == '|')
            {
                ok = false;
                break;
            }
            if (c == GREATER.charAt(0))
            {
                ok = false;
                break;
            }
            if (c == LESS.charAt(0))
            {
                ok = false;
                break;
            }
            if (c == QUESTION.charAt(0))
            {
                ok = false;
                break;
            }
            if (c == QUOTE.charAt(0))
            {
                ok = false;
                break;
            }
        }
        
        logMethodExit(CHECK_FILE_NAME_METHOD_NAME);        
        return ok;
    }
    
    /**
     * Check whether a section name is correct. 
     * It doesn't allow 
     *   - whitespace (but space is allowed)
     *   - section delimiters (:[])
     *   - '=' 
     *   - {'$', '^', '%'}
     *   
     * @param aName Section name.
     */
    private boolean checkSectionName(String aName)
    {
        logMethodEntry(CHECK_SECTION_NAME_METHOD_NAME);
        
        boolean ok = true;
        
        int len = aName.length();
        
        // A name ending in backslash is rejected before the character scan.
        if (aName.endsWith("\\")) return false;
        
        // '[x]' or 'a:b' fails on a section delimiter, 'a=b' fails on '=', and 'a$' fails on a
        // special character; inner spaces are allowed.
        for (int i = 0; i < len; i++)
        {
            char c = aName.charAt(i);

            if (isWhitespaceButNotBlank(c))
            {
                ok = false;
                break;
            }
            if (isSectionDelimiter(c))
            {
                ok = false;
                break;
            }
            if (c == '=')
            {
                ok = false;
                break;
            }            
            if (isSpecialValueChar(c))
            {
                ok = false;
                break;
            }            
        }
        
        logMethodExit(CHECK_SECTION_NAME_METHOD_NAME);        
        return ok;
    }
    
    /**
     * Check whether LINE_CONT_DELIM is correct. 
     * 
     * This parameter cannot be:
     *    - a letter or digit
     *    - whitespace
     *    - forward slash
     *    - {'$', '^', '%'}  - inhibited all these char to use in a file name and in a section name, 
     *                         we need them to check a correcteness of a line format
     *    - equal COMMENT_DELIM
     *    
     * @param aDelimiter  Delimeter.
     */
    private boolean checkLineContinuationDelimiter(char aDelimiter)
    {
        boolean ok = true;
        
        logMethodEntry(CHECK_LINE_CONT_DELIM_METHOD_NAME);
        
        // Unlike checkCommentDelimiter, this accepts backslash, which is the default continuation
        // delimiter.
        if (Character.isLetter(aDelimiter) 
                || Character.isDigit(aDelimiter)
                || Character.isWhitespace(aDelimiter)
                || isSpecialValueChar(aDelimiter)
                || aDelimiter == '/')
        {
            ok = false;
        }
        
        logMethodExit(CHECK_LINE_CONT_DELIM_METHOD_NAME);
        
        return ok;
    }
    
    /**
     * Returns file lines in an iterator or null if a file doesn't contain any lines.
     * 
     * @param aFileName         File name.
     * @param anIgnoreComments  If true then comment lines are skipped.
     */
    protected Iterator readFile(String aFileName, boolean anIgnoreComments) throws IOException
    {
        logMethodEntry(READ_FILE_METHOD_NAME);
        
        File file = new File(aFileName);
        // canRead is also false for a missing file, but executeV2 has already handled that case
        // with exists().
        if (file.canRead())
        {
            BufferedReader br = null;
            String line = null;
            ArrayList lines = new ArrayList();
            
            try
            {        
                br = new BufferedReader(new FileReader(aFileName));
                
                // readLine strips line terminators; otherwise each line is kept untrimmed.
                while ((line = br.readLine()) != null)
                {
                    // startsWith runs on the untrimmed line, so an indented comment is kept even
                    // when skipping is requested.
                    if (anIgnoreComments && line.startsWith(commentDelimiter)) 
                    {
                        continue;
                    }
                    lines.add(line);
                }
                
                Iterator iterator = null;
                
                // Null rather than an empty iterator signals a file with no lines; executeV2
                // relies on this to emit its single FILE_NAME row.
                if (lines.size() == 0) iterator = null;
                else iterator = lines.iterator();
                
                logMethodExit(READ_FILE_METHOD_NAME);
                return iterator;
            }
            finally
            {
                // If opening the file failed, br is still null and the close throws. That
                // exception is caught and only logged at debug level, so the original IOException
                // is what leaves the method.
                try
                {
                    br.close();
                }
                catch (Exception e)
                {
                    if (log.isDebugEnabled()) logDebug(new StringBuffer("Error closing file ").append(aFileName).toString(), e);
                }
                logMethodExit(READ_FILE_METHOD_NAME);
            }
        }
        else
        {
            // The file cannot be read.
            
            logMethodExit(READ_FILE_METHOD_NAME);  
            throw new IOException(new StringBuffer("Error reading file ").append(aFileName).append(". File is not readable.").toString());
        }        
    }  
    
    /**
     * Takes a trimmed line that isSectionLine accepted. 'name:' and '[name]' lose their markers, a
     * bare name is kept whole, and any comment part is cut off first. Throws for '[' without a
     * closing ']', a leading space inside the markers, non-space whitespace or a special
     * character.
     */
    private String extractSectionName(String aLine, int aLineType) throws InvalidStanzaFileFormatException
    {
        logMethodEntry(EXTRACT_SECTION_METHOD_NAME);
        
        String section = null;
        
        if (aLine != null)
        {
            StringBuffer sb = new StringBuffer();
            String line = null;
            if (aLineType == SECTION_WITH_COMMENT_LINE)
            {
                // The line type guarantees the comment delimiter is present, so pos is never -1
                // here.
                int pos = aLine.indexOf(commentDelimiter);
                line = aLine.substring(0, pos).trim();
            }
            else
            {
                line = aLine;
            }
            
            int len = line.length();
            
            if (aLineType == SECTION_LINE || aLineType == SECTION_WITH_COMMENT_LINE) 
            {
                // A trailing ':' is tested before brackets, so '[a]:' gives the section '[a]' with
                // its brackets kept.
                if (line.endsWith(SECTION_DELIMITERS[0]))
                {
                    line = line.substring(0, len - 1);
                }
                else if (line.startsWith(SECTION_DELIMITERS[1]))
                {
                    if (line.endsWith(SECTION_DELIMITERS[2]))
                    {
                        line = line.substring(1, len - 1);
                    }
                    else
                    {
                        logMethodExit(EXTRACT_SECTION_METHOD_NAME);
                        throw new InvalidStanzaFileFormatException(fileName, line);
                    }
                }
                // A line that holds ':' or a bracket but fits neither form, or a bare name, is
                // taken whole, less a trailing comment, so "a:b" gives the section "a:b".
            }
            else
            {
                logMethodExit(EXTRACT_SECTION_METHOD_NAME);
                return null;
            }

            // len is recomputed because the markers may have been removed.
            len = line.length();
            
            for (int i = 0; i < len; i++)
            {
                char c = line.charAt(i);
                
                // Only a space at index 0 is refused. Since the caller trimmed the line, it can
                // only appear after a '[' is removed, as in '[ a]'. Inner spaces are kept: '[my
                // sect]' gives 'my sect'.
                if (c == ' ' && i == 0)
                {
                    logMethodExit(EXTRACT_SECTION_METHOD_NAME);
                    throw new InvalidStanzaFileFormatException(fileName, aLine);
                }
                if (isWhitespaceButNotBlank(c))
                {
                    logMethodExit(EXTRACT_SECTION_METHOD_NAME);
                    throw new InvalidStanzaFileFormatException(fileName, aLine);
                }
                if (isSpecialValueChar(c))
                {
                    logMethodExit(EXTRACT_SECTION_METHOD_NAME);
                    throw new InvalidStanzaFileFormatException(fileName, aLine);
                }
                sb.append(c);
            }

            // The trim removes spaces before a ':' marker, so 'name :' gives 'name'. ':' or '[]'
            // alone gives an empty name, which is accepted.
            section = sb.toString().trim();
        }
        
        logMethodExit(EXTRACT_SECTION_METHOD_NAME);
        return section;
    }
    
    private ParameterValuePair extractParameterValuePair(String aLine, int aLineType) throws InvalidStanzaFileFormatException
    {
        logMethodEntry(EXTRACT_PARAMETER_VALUE_METHOD_NAME);
        
        ParameterValuePair pair = null;
        
        if (aLine != null)
        {
            // The first '=' splits the pair, so a value may contain more of them: 'k = a=b' gives
            // value 'a=b'.
            if (aLine.indexOf(parameterValueDelimiter) == -1)
            {
                logMethodExit(EXTRACT_PARAMETER_VALUE_METHOD_NAME);
                throw new InvalidStanzaFileFormatException(fileName, aLine);
            }
            
            String line = null;                
            int evPos = aLine.length();
            
            // A line starting with '=' has no parameter name.
            if (aLine.startsWith(parameterValueDelimiter))
            {
                logMethodExit(EXTRACT_PARAMETER_VALUE_METHOD_NAME);
                throw new InvalidStanzaFileFormatException(fileName, aLine);
            }
           
            if (aLineType == PARAM_VALUE_LINE)
            {
                line = aLine;
            }
            else if (aLineType == PARAM_VALUE_WITH_COMMENT_LINE)
            {
                // A comment delimiter before '=' means the '=' lies inside the comment, so 'a # b
                // = c' fails.
                evPos = aLine.indexOf(commentDelimiter);
                
                if (evPos < aLine.indexOf(parameterValueDelimiter))
                {
                    logMethodExit(EXTRACT_PARAMETER_VALUE_METHOD_NAME);
                    throw new InvalidStanzaFileFormatException(fileName, aLine);
                }
                
                // The comment part is dropped, so a continuation delimiter after the comment never
                // reaches the value. For example, 'c = #fff' stores an empty value.
                line = aLine.substring(0, evPos).trim();                    
            }
            else
            {
                logMethodExit(EXTRACT_PARAMETER_VALUE_METHOD_NAME);
                return null;
            }
            
            String param = null;
            String val = null;
            
            int delPos = line.indexOf(parameterValueDelimiter);
            
            param = line.substring(0, delPos).trim();
            val = line.substring(delPos + 1).trim();
            
            int len = param.length();
            
            StringBuffer sb = new StringBuffer();
            // Every character of the name is checked. Spaces inside are allowed, so 'my key = v'
            // gives 'my key'. Section delimiters, either delimiter, special characters and '/'
            // make the line invalid.
            for (int i = 0; i < len; i++)
            {
                char c = param.charAt(i);
                
                if (isSectionDelimiter(c))
                {
                    logMethodExit(EXTRACT_PARAMETER_VALUE_METHOD_NAME);
                    throw new InvalidStanzaFileFormatException(fileName, aLine);
                }
                if (isWhitespaceButNotBlank(c))
                {
                    logMethodExit(EXTRACT_PARAMETER_VALUE_METHOD_NAME);
                    throw new InvalidStanzaFileFormatException(fileName, aLine);
                }
                if (isCommentDelimiter(c))
                {
                    logMethodExit(EXTRACT_PARAMETER_VALUE_METHOD_NAME);
                    throw new InvalidStanzaFileFormatException(fileName, aLine);
                }
                if (isLineContinuationDelimiter(c))
                {
                    logMethodExit(EXTRACT_PARAMETER_VALUE_METHOD_NAME);
                    throw new InvalidStanzaFileFormatException(fileName, aLine);
                }
                if (isSpecialValueChar(c))
                {
                    logMethodExit(EXTRACT_PARAMETER_VALUE_METHOD_NAME);
                    throw new InvalidStanzaFileFormatException(fileName, aLine);
                }
                if (c == '/')
                {
                    logMethodExit(EXTRACT_PARAMETER_VALUE_METHOD_NAME);
                    throw new InvalidStanzaFileFormatException(fileName, aLine);
                }                
                sb.append(c);
            }
            param = sb.toString();
            
            // An empty value becomes null. A value made only of the continuation delimiter passes
            // this test and ends as "" after the strip below.
            if (val != null && val.length() == 0) val = null;
            // Only one trailing delimiter is removed: 'k = v \' gives 'v', and executeV2 treats
            // the next line as its continuation.
            if (val != null && val.endsWith(lineContDelimiter))
            {
                val = val.substring(0, val.length() - 1).trim();
            }

            pair = new ParameterValuePair();
            pair.parameter = param;
            pair.value = val;  
        }
        
        logMethodExit(EXTRACT_PARAMETER_VALUE_METHOD_NAME);
        return pair;
    }        
    
    /**
     * Used for continuation lines. Returns the line without one trailing delimiter, trimmed, or
     * null if nothing else remains; a line without the delimiter is returned as it came.
     */
    private String extractValue(String aLine) throws InvalidStanzaFileFormatException
    {
        logMethodEntry(EXTRACT_VALUE_METHOD_NAME);
        
        String value = null;
        
        if (aLine != null)
        {
            value = aLine;
            if (value.endsWith(lineContDelimiter))
            {
                value = value.substring(0, value.length() - 1).trim();
                if (value.length() == 0) value = null;
            }
        }
        logMethodExit(EXTRACT_VALUE_METHOD_NAME);
        return value;
    }
    
    /**
     * True only when the trimmed line starts with the comment delimiter; a delimiter later in the
     * line is handled by the pair and header checks.
     */
    private boolean isCommentLine(String aLine)
    {
        logMethodEntry(IS_COMMENT_LINE_METHOD_NAME);
        
        if (isLineContinuation)
        {
            logMethodExit(IS_COMMENT_LINE_METHOD_NAME);
            return false;
        }

        boolean ok = false;
        
        if (aLine.startsWith(commentDelimiter)) 
        {
            ok = true;
        }

        logMethodExit(IS_COMMENT_LINE_METHOD_NAME);
        return ok;
    }
    
    private int isSectionLine(String aLine)
    {
        logMethodEntry(IS_SECTION_METHOD_NAME);

        int retVal = NOT_SECTION_LINE;
        
        // executeV2 calls this only when the flag is false, so this early return matters only for
        // other callers.
        if (isLineContinuation)
        {
            logMethodExit(IS_SECTION_METHOD_NAME);
            return retVal;
        }

        // Any ':', '[' or ']' anywhere makes the line a header candidate; extractSectionName then
        // decides whether its shape is valid.
        for (int i = 0; i < SECTION_DELIMITERS.length; i++)
        {
            char delimiter = SECTION_DELIMITERS[i].charAt(0);
            
            if (aLine.indexOf(delimiter) != -1)
            {
                retVal = SECTION_LINE;
                break;
            }
        }
        
        // Without those markers, the line is a bare-name header unless it holds a special
        // character or '=', starts with the continuation delimiter or backslash, or ends with the
        // continuation delimiter. 'main' is a header; 'x\' and '$x' are not.
        if (retVal == NOT_SECTION_LINE)
        { 
            if (
                (containsSpecialValueChar(aLine)) ||
                (aLine.indexOf(parameterValueDelimiter) != -1) ||
                (aLine.startsWith(lineContDelimiter)) ||
                (aLine.startsWith("\\")) ||
                (aLine.endsWith(lineContDelimiter))
               )
            {
                retVal = NOT_SECTION_LINE;
            }
            else
            {
                retVal = SECTION_LINE;
            }
        }
        // A comment anywhere selects the comment variant: 'main # note' gives the section 'main'.
        if (retVal == SECTION_LINE && aLine.indexOf(commentDelimiter) != -1)
        {
            retVal = SECTION_WITH_COMMENT_LINE;
        }    

        logMethodExit(IS_SECTION_METHOD_NAME);
        return retVal;        
    }
    
    private int isParameterValueLine(String aLine)
    {
        logMethodEntry(IS_PARAMETER_VALUE_METHOD_NAME);

        int retVal = NOT_PARAM_VALUE_LINE;
        
        if (isLineContinuation)
        {
            logMethodExit(IS_PARAMETER_VALUE_METHOD_NAME);            
            return retVal;
        }

        // A comment delimiter anywhere, even inside the value, selects the comment variant, and
        // extractParameterValuePair then drops everything from it onward.
        if (aLine.indexOf(parameterValueDelimiter) != -1)
        {
            retVal = PARAM_VALUE_LINE;
            
            if (aLine.indexOf(commentDelimiter) != -1)
            {
                retVal = PARAM_VALUE_WITH_COMMENT_LINE;
            }
        }

        logMethodExit(IS_PARAMETER_VALUE_METHOD_NAME);
        return retVal;        
    
    }    

    private boolean isLineToBeContinued(String aLine)
    {
        logMethodEntry(IS_LINE_TO_BE_CONTINUED_METHOD_NAME);
        
        boolean ok = false;

        // Checks the whole line, comment text included.
        if (aLine.endsWith(lineContDelimiter)) 
        {
            ok = true;
        }

        logMethodExit(IS_LINE_TO_BE_CONTINUED_METHOD_NAME);
        return ok;
    }    
    
    private boolean isWhitespaceButNotBlank(char aChar)
    {
        boolean ok = false;
        
        // True for tab, newline and every other character Character.isWhitespace accepts, except
        // the plain space, which names may contain.
        if (Character.isWhitespace(aChar) && aChar != ' ')
        {
            ok = true;
        }

        return ok;
    }

    private boolean isCommentDelimiter(char aChar)
    {
        boolean ok = false;
        
        // Compares with the first character only; checkParameters leaves a one-character
        // delimiter.
        if (aChar == commentDelimiter.charAt(0)) 
        {
            ok = true;
        }

        return ok;
    }
    
    private boolean isSectionDelimiter(char aChar)
    {
        boolean ok = false;
        
        // Linear scan of the three marker characters; stops at the first match.
        for (int i = 0; i < SECTION_DELIMITERS.length; i++)
        {
            char c = SECTION_DELIMITERS[i].charAt(0);
            
            if (aChar == c)
            {
                ok = true;
                break;
            }            
        }
        return ok;
    }
    
    private boolean isLineContinuationDelimiter(char aChar)
    {
        boolean ok = false;
        
        if (aChar == lineContDelimiter.charAt(0)) 
        {
            ok = true;
        }
        return ok;        
    }
    
    private boolean isSpecialValueChar(char aChar)
    {
        boolean ok = false;
        
        for (int i = 0; i < SPECIAL_VALUE_CHARACTERS.length; i++)
        {
            char c = SPECIAL_VALUE_CHARACTERS[i];
            
            if (aChar == c)
            {
                ok = true;
                break;
            }
        }
        return ok;
    }
    
    private boolean containsSpecialValueChar(String aStr)
    {
        boolean ok = false;
        
        
        // A null string yields false; otherwise the method returns on the first special character
        // found.
        if (aStr != null)
        {
            int len = aStr.length();
            for (int i = 0; i < len; i++)
            {
                char c = aStr.charAt(i);
                if (isSpecialValueChar(c))
                {
                    ok = true;
                    return ok;
                }
                
            }
            return ok;
        }
        
        return ok;
        
    }    
    
    /**
     * Appends one section's rows to aMessage: one row per parameter, or one row with null
     * PARAMETER and VALUE when the section has none.
     */
    private void flushSectionParameters(Message aMessage, String aSection, Map theSectionParams, Map theDefaultSectionParams, boolean anIsDefaultSectionExistent)
    {
        logMethodEntry(FLUSH_SECTION_METHOD_NAME);
        
        Object[] row = null;
        
        String param = null;
        String val = null;

        Map sectionParams = theSectionParams;
        Iterator params = null;
        
        // Merging happens only after the default header has been seen in this file. The first time
        // the default section itself is flushed, theDefaultSectionParams is still null, so nothing
        // is merged into it.
        if (defaultSectionApplied && anIsDefaultSectionExistent)
        {
            if (sectionParams == null) sectionParams = new Hashtable();
            
            if (theDefaultSectionParams != null && theDefaultSectionParams.size() != 0)
            {
                params = theDefaultSectionParams.keySet().iterator();
                while (params.hasNext())
                {
                    param = (String)params.next();

                    // The section's own value wins, and only keys it lacks are copied in. When the
                    // caller passed a map, the copies go into that same map object.
                    if (sectionParams.containsKey(param)) continue;
                    val = (String)theDefaultSectionParams.get(param);
                    sectionParams.put(param, val);
                }            
            }
        }
    
        // An empty map is treated like a missing one, so a section with no pairs still gets its
        // single row of nulls.
        if (sectionParams != null && sectionParams.size() == 0) sectionParams = null;
        
        if (sectionParams != null)
        { 
            // Rows follow the map's key iteration order, which for a Hashtable is not the order in
            // the file.
            params = sectionParams.keySet().iterator();
            
            while (params.hasNext())
            {
                param = (String)params.next();
                val = (String)sectionParams.get(param);
                
                row = new Object[TABLE_DEFINITION[0].length];
                row[0] = fileName;                
                row[1] = aSection;
                row[2] = param;
                // Empty values are written as null. Longer values are cut to VALUE_COLUMN_SIZE
                // characters, so a 600-character value keeps its first 512.
                if (val.equals("")) val = null;
                if (val != null && val.length() > VALUE_COLUMN_SIZE) val = val.substring(0, VALUE_COLUMN_SIZE);
                row[3] = val;
                
                aMessage.getDataVector().addElement(row);                
            }
        }
        else
        {
            row = new Object[TABLE_DEFINITION[0].length];
            row[0] = fileName;                
            row[1] = aSection;
            row[2] = null;
            row[3] = null;

            aMessage.getDataVector().addElement(row);              
        }
        logMethodExit(FLUSH_SECTION_METHOD_NAME);        
    }
        
    /**
     * Log entry into the specified method, for debugging and monitoring.
     * <p>Also logs entry and exit to the framework log.</p>
     *
     * @param aMethodName Name of method that is entering.
     */
    private void logMethodEntry(String aMethodName)
    {
        // Log entry to framework log and service log.
        
        entry(this, aMethodName);
        
        // The string is built only when debug is enabled.
        if (log.isDebugEnabled())
        {
            log.debug(new StringBuffer(aMethodName).append(MSG_DASH).append(MSG_START_EXEC).toString());
        }
    }
    
    /**
     * Log exit from the specified method, for debugging and monitoring.
     * <p>Also logs entry and exit to the framework log.</p>
     *
     * @param aMethodName Name of the method that is exiting.
     */
    private void logMethodExit(String aMethodName)
    {       
        // Log exit to framework log and service log.
        
        exit(this, aMethodName);
        
        if (log.isDebugEnabled())
        {
            log.debug(new StringBuffer(aMethodName).append(MSG_DASH).append(MSG_END_EXEC).toString());  
        }
    }
    
    /**
     * Formats the registered text with theParams and wraps it as 'ID: text' in a one-element
     * array. Returns null for an ID that is not in messages.
     */
    private Message[] logError(String aMessageID, Object[] theParams)
    {
        String text = null;
        Message[] errMsgs = null;
        
        if (messages.containsKey(aMessageID))
        {
            text = (String)messages.get(aMessageID);
            // Texts without '{' skip MessageFormat, which is why HCVKA0000E can be passed null
            // parameters.
            if (text.indexOf("{") != -1)
            {
                text = MessageFormat.format(text, theParams);
            }
            errMsgs = new Message[1];
            errMsgs[0] = errorMessage(new StringBuffer(aMessageID).append(":").append(SPACE).append(text).toString());
        }
        return errMsgs;
    }
    
    private void logDebug(String anInfo)
    {
        // Checks the level first so callers can pass prebuilt strings without a separate guard.
        if (log.isDebugEnabled())
        {
            log.debug(anInfo);
        }
    }
    
    private void logDebug(String anInfo, Exception anException)
    {
        if (log.isDebugEnabled())
        {
            log.debug(anInfo, anException);
        }
    }     
}
