package unix.any;

import com.ibm.jac.LocalizedException;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * Base class for collectors that report the owner, group and permissions of files, as "ls -ld"
 * shows them.
 */
public abstract class UnixPermsCollector extends UnixCollector
{
    private static final String COLLECT_FILE_PERMISSIONS_METHOD_NAME = "collectFilePermissions()";
    private static final String LS_COMMAND = "ls";
    private static final String PERMISSION_ATTRIBUTE = "permission";

    /**
     * The characters allowed at each place of a mode string; the third, sixth and ninth may also
     * be the setuid, setgid and sticky letters.
     */
    private static final String[] MODE_CHARACTERS = {
        "-dlcbps", "r-", "w-", "xsS-", "r-", "w-", "xsS-", "r-", "w-", "xtT-"
    };

    // log4j logger
    private static Logger log = Logger.getLogger(UnixPermsCollector.class);

    private static ResourceBundle messages = ResourceBundle.getBundle(UnixPermsCollectorMessages.CLASS_NAME);

    /**
     * The attributes of one file. Owner, group and permissions are null when the file does not
     * exist, and the permissions also when its mode can't be read.
     */
    public static class FileAttrs
    {
        public String name = null;
        public boolean fileExists = false;
        public String owner = null;
        public String group = null;
        public String textPerms = null;
        public String octalPerms = null;
    }

    /**
    *   Returns a List of FileAttrs, one per name in theFileNames and in the same order, followed
    *   for a directory by every entry below it when aRecursive is true. With aFollowLinks a link
    *   is described by its target. The error lines of the listing command are added to theErrors
    *   when it is not null. Returns null when the listing command can't be run.
    */
    protected List collectFilePermissions(List theFileNames, boolean aFollowLinks, List theErrors, boolean aRecursive)
        throws LocalizedException
    {
        logMethodEntry(log, COLLECT_FILE_PERMISSIONS_METHOD_NAME);

        List fileAttrsList = new Vector();
        List names = new Vector(theFileNames);
        String options = aFollowLinks ? "-ldL" : "-ld";

        for (int i = 0; i < names.size(); i++)
        {
            FileAttrs fileAttrs = new FileAttrs();
            fileAttrs.name = (String)names.get(i);

            List lines = new Vector();
            int exitCode;
            String param = options + SPACE + SINGLE_QUOTE + fileAttrs.name.replace(SINGLE_QUOTE, "'\\''") + SINGLE_QUOTE;
            try
            {
                exitCode = getOutputFromCommand(getUnixCommand(LS_COMMAND, param), false, lines, theErrors);
            }
            catch (LocalizedException e)
            {
                logLocalizedException(log, e, COLLECT_FILE_PERMISSIONS_METHOD_NAME);
                logMessage(log, MessageFormat.format(messages.getString(UnixPermsCollectorMessages.HCVUU0005W),
                        new Object[] { LS_COMMAND }), Priority.WARN);
                logMethodExit(log, COLLECT_FILE_PERMISSIONS_METHOD_NAME);
                return null;
            }

            // -rw-r-----  1 mqm  mqm  1234 Dec 16 18:00 /var/mqm/qmgrs/QM1/qm.ini
            if (exitCode == NORMAL_EXIT_CODE && lines.size() > 0)
            {
                StringTokenizer st = new StringTokenizer((String)lines.get(0));
                String mode = st.nextToken();
                st.nextToken(); // link count
                fileAttrs.fileExists = true;
                fileAttrs.owner = st.nextToken();
                fileAttrs.group = st.nextToken();
                fileAttrs.octalPerms = getOctalPerms(mode);
                if (fileAttrs.octalPerms != null)
                {
                    fileAttrs.textPerms = mode;
                }

                File file = new File(fileAttrs.name);
                String[] entries = aRecursive ? file.list() : null;
                if (entries != null)
                {
                    // Each entry of a directory goes right after it, so the listing is depth first.
                    for (int j = 0; j < entries.length; j++)
                    {
                        names.add(i + 1 + j, new File(file, entries[j]).getPath());
                    }
                }
            }
            fileAttrsList.add(fileAttrs);
        }

        logMethodExit(log, COLLECT_FILE_PERMISSIONS_METHOD_NAME);
        return fileAttrsList;
    }

    /**
    *   Turns a 10-character mode such as "-rwsr-x--T" into its 4 octal digits ("4750"), or logs
    *   HCVUU0001E or HCVUU0003E and returns null when the mode is not one.
    */
    private String getOctalPerms(String aMode)
    {
        if (aMode.length() != MODE_CHARACTERS.length)
        {
            logMessage(log, MessageFormat.format(messages.getString(UnixPermsCollectorMessages.HCVUU0001E),
                    new Object[] { aMode }), Priority.ERROR);
            return null;
        }

        int special = 0;
        int[] digits = new int[3];

        for (int i = 0; i < MODE_CHARACTERS.length; i++)
        {
            char c = aMode.charAt(i);
            if (MODE_CHARACTERS[i].indexOf(c) == -1)
            {
                logMessage(log, MessageFormat.format(messages.getString(UnixPermsCollectorMessages.HCVUU0003E),
                        new Object[] { PERMISSION_ATTRIBUTE, aMode, String.valueOf(c) }), Priority.ERROR);
                return null;
            }
            if (i == 0 || c == '-')
            {
                continue;
            }

            // places 1 to 9 are r, w and x for the owner, the group and the others
            int who = (i - 1) / 3;
            int bit = 4 >> ((i - 1) % 3);
            if (c == 's' || c == 'S' || c == 't' || c == 'T')
            {
                special += 4 >> who;
            }
            if (c != 'S' && c != 'T')
            {
                digits[who] += bit;
            }
        }

        return "" + special + digits[0] + digits[1] + digits[2];
    }
}
