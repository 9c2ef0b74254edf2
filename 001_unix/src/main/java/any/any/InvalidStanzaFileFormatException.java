package any.any;

/**  
  * Invalid format of stanza file exception.
 */
public class InvalidStanzaFileFormatException  extends Exception {
	
	/**
	 * Prefix of every message; the file-name constructor appends a space and the name to it.
	 */
	private static final String DEFAULT_MESSAGE = "Invalid format of stanza file";
	
	/**  
	*	 	File name.  
	* @uml.property  name="fileName"
	*/
	private String fileName = null;

	/**  
	* 		Error line.  
	* @uml.property  name="line"
	*/
	private String line = null;

	/**  
	*	Default contructor.  
	 */
	public InvalidStanzaFileFormatException() {
		super(DEFAULT_MESSAGE);
	}

	/**  
	*	 Constructor with file name and error line.	 
	* 	@param aFileName File name.	 
	* 	@param aLine Error line.	 
	 */
	public InvalidStanzaFileFormatException(String aFileName, String aLine) {
		// The message carries the file name but not the line; read the line through getLine(). A
		// null name shows as "null".
		super(DEFAULT_MESSAGE + " " + aFileName);
		this.fileName = aFileName;
		this.line     = aLine;
	}

	/** 
	* 	Gets name of file with invalid format.	 
	* 	@return Name of file with invalid format of stanza file.
	* @uml.property  name="fileName"
	 */
	public String getFileName() {
		return fileName;
	}

	/**  
	*	 Gets line with invalid format.	 
	*	@return Line with invalid format.
	* @uml.property  name="line"
	 */
	public String getLine() {
		return line;
	}
}
