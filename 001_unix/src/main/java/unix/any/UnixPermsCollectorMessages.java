package unix.any;

import java.util.ListResourceBundle;

/**
 * <p>These are the messages for the collector.</p>
 */
public class UnixPermsCollectorMessages extends ListResourceBundle
{
    /**
     * Copyright Notice
     * @hidden
     */
    private static final String COPYRIGHT = "Acme Confidential OCO Source Materials 5724-F82 (C) Copyright Acme Software 2003, 2004 The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office."; //$NON-NLS-1$

    /** The class name of this message bundle. */
    public static final String CLASS_NAME = "unix.any.UnixPermsCollectorMessages"; //$NON-NLS-1$

// Put each Msg ID into a static field.
    public static final String HCVUU0001E = "HCVUU0001E"; //$NON-NLS-1$
    /**
     * Each ID constant holds its own name as its value. The same string is the key in contents and
     * also starts the English text.
     */
    public static final String HCVUU0003E = "HCVUU0003E"; //$NON-NLS-1$
    public static final String HCVUU0005W = "HCVUU0005W"; //$NON-NLS-1$

	// Add each Msg ID to the English contents.
	private static final Object[][] contents =
	{
// Put each middle-tier message ID as a String, along with it's message String
// in English here.
//
		{HCVUU0001E, "HCVUU0001E The permission string specified, [{0}], is not the correct length." }, //$NON-NLS-1$ <!-- Helper: The {0} variable contains the value of the permission string. { HCVUU0001E ~The permission string specified, [{0}], is not the correct length. ~  !-->
		{HCVUU0003E, "HCVUU0003E The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}]." }, //$NON-NLS-1$ <!-- Helper: The {0} variable contains the type of file attribute. The {1} variable contains a specific file attribute. The {2} variable contains the value specified for the file attribute. { HCVUU0003E ~The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}]. ~  !-->
		{HCVUU0005W, "HCVUU0005W Unable to run the {0} command." }, //$NON-NLS-1$ <!-- Helper: The {0} variable contains the name of the command that could not be run. { HCVUU0005W ~Unable to run the {0} command. ~  !-->
	};

	/**
	 * Gets a listing of middle-tier messages, in English.
	 *
	 * @return the English version of the messages
	 */
	public Object[][] getContents()
	{
		// ListResourceBundle builds its lookup from this array. The same array object is returned
		// on every call, so writing into it changes the bundle's source. {0}, {1} and {2} are
		// MessageFormat argument indexes, filled by position.
		return contents;
	}
}
