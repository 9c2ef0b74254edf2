package com.ibm.jacx;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.JACException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * This class implements default functionality for Datacollectors.
 */
public abstract class AbstractCollector extends CollectorV2 {
	
	protected static final String LOG_FILE_NAME = "Log4j.properties";
	private static final String MSG_LOG4J_INIT_SUCCESS = "Log4J has been successfully initialized."; 	
	private static final String MSG_INCOMPATIBLE_OS = "Incompatible OS: ";
	protected static final String M_EXECUTE_V2 = "executeV2() - ";
	
	protected static final String MSG_START_EXEC = "starting execution";
	protected static final String MSG_EXECUTION_ERROR = "Execution of collector instance has failed: ";
	
	protected int RELEASE = 1;

	//Map containing string values returned by System.getProperty(OS_NAME) vs strings used accross collectors 
	private  static final HashMap OS = new HashMap();
	
	// system properties
	protected static final String USR_DIR = "user.dir";
	protected static final String SYSTEM_USR_DIR = System.getProperty(USR_DIR);
	
	protected static final String OS_NAME = "os.name";
	protected static final String HOST_NAME = "host.name";
	
	protected static final String DIR_CONFIG  = "config";
	protected static final String DIR_SCRIPTS="scripts";
	
	protected static final String FILE_SEPARATOR = "file.separator";
	protected static final String SYSTEM_FILE_SEPARATOR = System.getProperty(FILE_SEPARATOR);

	// regular expressions and string literals used in regular expressions
	protected static final String ASTERISK =  "*";
	protected static final String DOT =  ".";
	protected static final String EMPTY =  "";
	protected static final String HASH = "#";
	protected static final String SLASH =  "/";
	protected static final String COLON =  ":";
	protected static final String SEMICOLON = ";";
	protected static final String UNDERSCORE = "_";
	
	protected static final String COMMA = ",";
	
	protected static final String BACKSLASH = "\\";
	
	protected static final String RIGHT_PARENTHESIS = ")";
	
	protected static final String IP_ADDRESS = "IP_ADDRESS";
	protected static final String NEW_LINE = "\n";
	protected static final String PIPE = "|";
	protected static final String QUIT = "quit";
	protected static final String TRUE = "true";
	protected static final String FALSE = "false";
	protected static final String NOT_NULL = "not null";
	
	// supported OS
	protected static final String OS_SOLARIS = "SunOS";
	protected static final String OS_AIX     = "AIX";
	protected static final String OS_LINUX   = "Linux";

	protected static final String OS_WINNT = "Windows NT";
	protected static final String OS_W2K = "Windows 2000";
	protected static final String OS_WINXP = "Windows XP";
	
	
	
	protected boolean isNotInitialized = true;
	
	protected String configDir;
	
	
	
	
	static {
		
		// map os.name values to the names used by collectors
		//key = os.name value
		//value = string value used accross collectors
		OS.put(OS_SOLARIS, OS_SOLARIS);
		OS.put(OS_AIX, OS_AIX);
		OS.put(OS_LINUX, OS_LINUX);
		
        OS.put(OS_W2K, OS_W2K);
        OS.put(OS_WINNT, OS_WINNT);
        OS.put(OS_WINXP, OS_WINXP);
	}
	
	
	private static Logger log;
	
	
	/**
	 * Default behaviour
	 */
	public void start() throws JACException {
		// Each call to start() marks the instance as not initialized again.
		isNotInitialized = true;
	}
	



	/**
	 * Builds configDir from the runtime class name, so each subclass has its own folder. Example:
	 * user.dir "/opt/c" and class a.B give "/opt/c/scripts/a.B/config/Log4j.properties". Without
	 * that file nothing is configured and log is not assigned.
	 */
	protected void initLog4j() {
		// need to form the path to config dir
		this.configDir = new StringBuffer(SYSTEM_FILE_SEPARATOR).append(DIR_SCRIPTS).append(SYSTEM_FILE_SEPARATOR).
				append(this.getClass().getName()).append(SYSTEM_FILE_SEPARATOR).
				append(DIR_CONFIG).append(SYSTEM_FILE_SEPARATOR).toString();

		// need to form path to Log4j.properties file
		StringBuffer absoluteFilePathSB = new StringBuffer(SYSTEM_USR_DIR).append(
				this.configDir).append(LOG_FILE_NAME);
		
		File file = new File(absoluteFilePathSB.toString());
		if (file.exists()) {
			
			try {
				// Need to set host.name system property before configuring
				setLog4jEnv();
				// log
				PropertyConfigurator.configure(absoluteFilePathSB.toString());
			} catch (Throwable t) {
				// Failures here, including an unresolvable local host, are only printed; the
				// logger is still obtained below.
				t.printStackTrace();
			}
			
			// The logger is named after AbstractCollector, not the subclass.
			log = Logger.getLogger(AbstractCollector.class);
			if(log.isDebugEnabled()) {
				log.debug(MSG_LOG4J_INIT_SUCCESS);
			}
		}
	}
	
	
	

	private void setLog4jEnv() throws UnknownHostException {
		// Need to set host.name system property (short host name)
		InetAddress addr = InetAddress.getLocalHost();
		String hostname = addr.getHostName();
		
		int idx = -1;		
		// Keeps only the part before the first dot, e.g. "host1.a.b" becomes "host1"; a name
		// without a dot is kept whole.
		if ((idx = hostname.indexOf(DOT)) >  -1) {
			hostname = hostname.substring(0, idx);
		}

		System.setProperty(HOST_NAME, hostname);
	}
	
	protected String getOsName() throws IOException {
		
		boolean isIncompatible = true;
		// Only the six exact os.name values put in the static map are recognised; any other value
		// gives null. That null matches no entry and is reported as "Incompatible OS: null". Every
		// entry of getCompatibleOS() must be non-null, since equals is called on it.
		String os = (String)OS.get(System.getProperty(OS_NAME));
		
		String[] compatible = getCompatibleOS();
		for (int i = 0; i < compatible.length; i++) {
			if (compatible[i].equals(os)) {
				isIncompatible = false;
				break;
			}
		}

		if (isIncompatible) throw new IOException(new StringBuffer(MSG_INCOMPATIBLE_OS).append(os).toString());

		return os;
	}
	
	public int getReleaseNumber() {
		return RELEASE;
	}   
	
	public Vector getParameters() {
		// A new empty Vector on every call.
		return new Vector();
	}
	
	/**
	 * Copies a child process's stream into memory on a thread of its own, so the child never
	 * blocks on that full pipe while its other stream is read.
	 */
	protected static class StreamDrainer extends Thread {
		private InputStream in;
		private ByteArrayOutputStream out = new ByteArrayOutputStream();

		public StreamDrainer(InputStream in) {
			this.in = in;
			setDaemon(true);
			start();
		}

		public void run() {
			byte[] buf = new byte[4096];
			int n;
			try {
				while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
			} catch (IOException e) {
				// the stream was closed when the process was destroyed
			}
		}

		/** Waits for the end of the stream and returns what it held. */
		public InputStream getInputStream() throws InterruptedException {
			join();
			return new ByteArrayInputStream(out.toByteArray());
		}
	}
}
