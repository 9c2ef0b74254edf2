package com.ibm.jacx.local;

import com.ibm.jacx.AbstractCollector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public abstract class AbstractLocalCollector extends AbstractCollector {

	private static Logger log;

	private static final String M_FIND = "find(String absolutePath,FileFilter fileFilter,List files) - ";
	private static final String MSG_OMIT_RECURSION = "omitting recursion for ";

	private static final String DEFAULT_ENCODING;
	
	protected static final String 
		M_READ = "read(String fileName,boolean ignoreComments) - ",
		M_EXEC = "exec(String cmd) - ",
		MSG_READ_FILE_ERROR = "Error reading file ",
		MSG_EMPTY_CMD = "Empty command", 
		MSG_CLOSE_FILE_ERROR =  "Error closing file ",
		MSG_FILE_NOT_READABLE = " does not exists or is not readable.";
	
	
	static {
		log = Logger.getLogger(AbstractLocalCollector.class);
				
		// Read once at class load; exec uses it whenever no charset is given.
		DEFAULT_ENCODING = System.getProperty("file.encoding"); 
	}

	/**
	 * The method reads the lines of a file, optionally ignoring
	 * the line comments (starting with '#').
	 * 
	 * @param fileName full path to input file.
	 * 
	 * @param ignoreComments ignore lines starting with '#'
	 * 
	 * @return iterator over the lines of the file.
	 * 
	 * @throws IOException file can't be read (does not exists or is protected).
	 */	
	protected Iterator readFile(String fileName, boolean ignoreComments) throws IOException { 
		
		// The whole file is read into memory before the iterator is returned, so the file is
		// already closed while callers iterate. FileReader decodes with the platform default
		// charset.
		File file = new File(fileName);
		if (file.exists() && file.canRead()) {
		
			BufferedReader in = null;
			String s = null;
			ArrayList list = new ArrayList();
		        
			try {
				in = new BufferedReader(new FileReader(fileName));
				
				while ((s = in.readLine()) != null) {
					// Only lines whose first character is '#' are dropped; "  #x" and blank lines
					// are kept.
					if (ignoreComments && s.startsWith(HASH)) continue;
					list.add(s);
				}
		        	
				return list.iterator();
			} finally {
				// If opening the file fails, in is still null. The exception raised by close is
				// caught here, and the original failure propagates.
				try {
					in.close();
				} catch (Throwable t) {
					if(log.isDebugEnabled())  {
						log.debug(new StringBuffer(M_READ).append(MSG_CLOSE_FILE_ERROR).append(t).toString());			
					}				
				}	
			}
		}
		
		throw new IOException(new StringBuffer(M_READ).append(MSG_READ_FILE_ERROR).append(fileName).append(MSG_FILE_NOT_READABLE).toString());
	}
	
	
	/**
	 * The method splits the command into tokens separated by whitespace
	 * (space, tab etc), runs it and returns iterator over the lines
	 * of its output.
	 * 
	 * @param cmd command.
	 * 
	 * @return iterator over output lines.
	 * 
	 * @throws IOException if command execution fails.
	 * 
	 * @see AbstractLocalCollector#exec(String[]) 
	 */	
	protected Iterator exec(String cmd) throws IOException { 
		int count = 0;
		
		// A whitespace-only command passes this check but produces a zero-length array, which
		// Runtime.exec rejects.
		if (cmd.length() == 0) throw new IllegalArgumentException(M_EXEC + MSG_EMPTY_CMD);
	
		// Splits on whitespace only and ignores quotes: ls "a b" becomes ls, "a and b".
		StringTokenizer st = new StringTokenizer(cmd);
		String[] cmdarray = new String[st.countTokens()];
		
		while (st.hasMoreTokens()) {
			cmdarray[count++] = st.nextToken();
		}
		
		return exec(cmdarray);	
	}


	/**
	 * The method returns iterator over the output lines of the command,
	 * decoded with the default file encoding.
	 * 
	 * @param cmdarray array containing the command to call and its arguments.
	 * 
	 * @return iterator over output lines.
	 * 
	 * @throws IOException if command execution fails.
	 * 
	 * @see AbstractLocalCollector#exec(String[],String[],String)
	 */	
	protected Iterator exec(String[] cmdarray) throws IOException { 
		return exec(cmdarray, null, null);
	}


	/**
	 * The method returns iterator over the output lines of the command. 
	 * 
	 * @param	cmdarray 	array containing the command to call and its arguments.
	 * @param	envp         array of strings, each element of which has 
     *                       environment variable settings in 
     *                       the format <i>name</i>=<i>value</i>,
     *                       or <tt>null</tt> if the subprocess
     *                       should inherit the environment of
     *                       the current process.	 
	 * @param 	enc 		 name specifying the charset of the process output (can be null).
	 * 
	 * @return iterator over output lines.
	 * 
	 * @throws IOException if command execution fails.
	 */	
	protected Iterator exec(String[] cmdarray, String[] envp, String enc) throws IOException { 
		
		Process process = null;
		BufferedReader in = null;
		String s = null;
		ArrayList list = new ArrayList();
		
        try {
        	if(enc == null) enc = DEFAULT_ENCODING;
        	
  			// Only standard output is collected; standard error is drained and dropped, and the
  			// exit code is not checked.
  			process = Runtime.getRuntime().exec(cmdarray, envp);
  			new StreamDrainer(process.getErrorStream());
          	in = new BufferedReader(new InputStreamReader(process.getInputStream(), enc));
          	
          	while ((s = in.readLine()) != null) {
            	list.add(s);
            }
          	
         	// Returns once standard output reaches end of stream. The finally block then closes
         	// the reader before destroying the process.
         	return list.iterator();
		} finally { 
			if(in != null) in.close();
			if(process != null) process.destroy();
		}
	}

	/**
	 * The method returns iterator over the output lines of the command,
	 * decoded with the given charset.
	 * 
	 * @param cmdarray array containing the command to call and its arguments.
	 * @param enc name specifying the charset of the process output (can be null).
	 * 
	 * @return iterator over output lines.
	 * 
	 * @throws IOException if command execution fails.
	 * 
	 * @see AbstractLocalCollector#exec(String[],String[],String)
	 */	
	protected Iterator exec(String[] cmdarray, String enc) throws IOException { 
		return exec(cmdarray, null, enc);
	}

	protected List find(String absolutePath, String prefixFilter) {
		// A null prefix becomes "", which every name starts with, so all files are returned.
		if (prefixFilter == null) prefixFilter = "";
		class PrefixFilter implements FileFilter {
			private String prefix;
			PrefixFilter(String prefix) {
				this.prefix = prefix;
			}
			/**
			 * Directories are always accepted so the search descends into them. The prefix applies
			 * only to file names: "log" keeps "log.txt" and "logger" but drops "app.log".
			 */
			public boolean accept(File pathname) {
				if (!pathname.isDirectory() && !pathname.getName().startsWith(prefix))
					return false;
				return true;
			}
		};
		return find(absolutePath, new PrefixFilter(prefixFilter), new ArrayList());
	}

	/**
	 * Depth-first search that appends matches to the given list and returns that same list. A
	 * SecurityException stops only the directory at this level; files already added remain in the
	 * list.
	 */
	private List find(String absolutePath, FileFilter fileFilter, List files) {
		try {
			File[] entries = new File(absolutePath).listFiles(fileFilter);
			// not a directory or not readable
			if (entries == null) return files;
			List list = Arrays.asList(entries);
			ListIterator iterator = list.listIterator();
			while (iterator.hasNext()) {
				File file = (File) iterator.next();
				if (file.isDirectory()) {
					files = find(file.getAbsolutePath(), fileFilter, files);
				} else {
					files.add(file);
				}
			}
		} catch (SecurityException e) {
			// access denied, skip this directory
			if(log.isDebugEnabled()) {
				log.debug(new StringBuffer(M_FIND).append(MSG_OMIT_RECURSION).append(absolutePath).toString());
			}
			log.warn(e);
		}
		return files;
	}

}
