package com.ibm.scm.client;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;
import com.ibm.jac.SynchronizableCollector;
import com.ibm.jac.utils.CommonLog;
import com.ibm.log.Level;
import com.ibm.scm.common.Client;

import java.util.HashSet;

/**
 * Runs one collector on its own thread. The static lock and collectorsSet make sure that, across
 * all instances, only one collector with a given synchronization string runs at a time.
 */
public class CollectorThread extends Thread {
	private String CLASS_NAME = CollectorThread.class.getName();

	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n"
			+ "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	private static final String revision = " @(#)" + "18" + "  " + "1.4" + "  "
			+ "src/java/com/ibm/scm/client/CollectorThread.java" + ", "
			+ "hc" + ", " + "scm5112" + ", " + "080811a" + "  " 
			+ "7/3/08" + "  " + "06:05:59" + " ";
	
	private Collector collector;
	private Integer instanceID;
	private boolean queueMsgs = true;
	
	/**
	 * Used to synchronize the execution of each collector that is
	 * in the common code.  We must guarantee that only a single
	 * instance of a collector is running at a given time.
	 */
	private static Object lock = new Object();
	/** HashSet of strings that contain each collector that is in progress */
	private static HashSet collectorsSet = new HashSet();
	
	public CollectorThread() {
	}	

	/**
	 * The given name replaces CLASS_NAME in every later log call. When local is true, run() logs
	 * and drops the results instead of queueing them.
	 */
	public synchronized void setCollector(Collector col, String name, Integer theInstanceID, boolean local) {
		CLASS_NAME = name;
		setName("CollectorThread-(" + name + ")");
		collector = col;
		instanceID = theInstanceID;
		if (local) queueMsgs  = false;
		else queueMsgs = true;
	}
	
	/**
	 * Builds one ERROR_LOG message with a header row and then a value row. A null exception is
	 * recorded as "<null>". The collector must already be set.
	 */
	private Message[ ] buildErrorMessage(Exception e) {
		Message errorResult = new Message("ERROR_LOG");
		String[] record = new String[2];
		record[0] = "ERROR_MESSAGE";
		record[1] = "COMPONENT";
		errorResult.getDataVector().addElement(record);
		record = new String[2];
		record[0] = e != null ? e.toString() : "<null>";
		record[1] = collector.getClass().getName();
		errorResult.getDataVector().addElement(record);
		errorResult.setRemoveExisting(false);
		errorResult.setPriority(1);

		return new Message[] { errorResult};
	}
	
	public Message[] runCollector() {
		CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "runCollector()");
		
		Message[] ret_val = null;
		
		// Enter the synchronization code to ensure that only a single
		// instance of any collector is executing at a given time
		synchronized (lock) {
			// Prevent other threads from concurrently running this collector
			boolean canExecute = false;
			// Waits until no other thread holds this collector's synchronization string. wait()
			// releases lock, and any finishing collector's notifyAll wakes all waiters, so each
			// one checks again.
			while (!canExecute) {
				canExecute = requestExecution();
				if (!canExecute) {
					try {
						Client.log("[" + this.getName() + " (" + instanceID + ")] " + "Waiting...");
						lock.wait();
						Client.log("[" + this.getName() + " (" + instanceID + ")] " + "Awaken!");
					} catch (InterruptedException e) {
						Client.log(e);
						CommonLog.logMessage(SCMClient.msgLogger, Level.ERROR, CLASS_NAME, "public Message[] runCollector()", "HCVA0021E", "com.ibm.jac.msg.ClientMessages", new Object[] {e.getMessage()});
						CommonLog.stackTrace(SCMClient.traceLogger, e, CLASS_NAME, "public Message[] runCollector()");

						// Interruption only happens while access has not been granted, so no name
						// was added and there is nothing to remove.
						ret_val = buildErrorMessage(e);
						break; //while
					}
				}
			}
		}
		
		// runCollectorImpl catches every Throwable, so the name is removed once it returns. The
		// finally block still wakes the waiting threads.
		if (ret_val == null) {
			try {
				ret_val = runCollectorImpl();
				//Collector execution is done, remove its class name from the lock set
				removeCollectorNameFromLockSet();
			} finally {
			
				// Wake up all the sleeping threads that are waiting
				// for the collector lock
				synchronized (lock) {
					lock.notifyAll();
				}
			
				Client.log("[" + this.getName() + " (" + instanceID + ")] Finished.");
				CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "runCollector()");
			}
		}
		
		// set collector instance id for each message
		for (int i=0; i<ret_val.length; i++) {
			ret_val[i].setCollectorInstanceId(instanceID);
		}
		
		return ret_val;
	}


	/**
	 * Get the string name for synchronizing this collector, with the collector synchronization string if the collector is SynchronizableCollector, otherwise the class name.
	 *  
	 * @return the String name for synchronizing this collector
	 */
	private String getCollectorSynchronizationString() {
		// SynchronizableCollector may return null. In that case the class name is used, so by
		// default collectors of the same class run one at a time.
		String synchroString = null;
		if (collector instanceof SynchronizableCollector) {
			synchroString = ((SynchronizableCollector) collector).getSynchronizationString();
		}
		if (synchroString == null) {
			synchroString = collector.getClass().getName();
		}
		return synchroString;
	}

	/**
	 * Requests permission to run that collector. If the collector class name is already in the lock set, returns false,
	 * since the collector is already running.
	 * @return true if the collector can start the execution, false otherwise.
	 */
	private boolean requestExecution() {
		boolean canExecute = true;

		String colClass  = getCollectorSynchronizationString();
		// Check and add happen under one monitor, so two threads cannot both be granted the same
		// string.
		synchronized (collectorsSet) {
			if (collectorsSet.contains(colClass)) {
				canExecute = false;
			} else {
				collectorsSet.add(colClass);
				//If the execution is granted, put the collector class name
				//in the set of running collectors
			}
		}			
		
		Client.log("[" + this.getName() + " (" + instanceID + ")] " + "Execution request for '" + colClass + "' is '" + canExecute + "'");
		return canExecute;
	}
	
	/**
	 * Remove the collector name from the set of running collectors 
	 */
	private void removeCollectorNameFromLockSet() {
		Client.log("[" + this.getName() + " ("
				+ instanceID + ")] " + "Droping lock.");
		// This must give the same string as requestExecution did, or the entry added there stays
		// in the set and blocks later runs.
		String colClass = getCollectorSynchronizationString();
		synchronized (collectorsSet) {
			collectorsSet.remove(colClass);
		}
	}

	
	private Message[ ] runCollectorImpl() {
		CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "runCollectorImpl()");
		Message[] results = null;
		try {
			Client.log("[" + this.getName() + " (" + instanceID + ")] " + "About to run collector: " + CLASS_NAME);
			//This depends of the version of the collector; if it implements the new interface,
			//allow to multiple the number of output messages
			if (collector instanceof CollectorV2) {
				CollectorV2 v2 = (CollectorV2)collector;
				results = v2.executeV2();
			} else {	
				//otherwise, use the default implementation
				results = new Message[1];
				results[0] = collector.execute();
			}
			
			if (results == null) {
				results = buildErrorMessage(null);
			}
		} catch (Exception e) {			
			Client.log(e);
			results = buildErrorMessage(e);
			CommonLog.logMessage(SCMClient.msgLogger, Level.ERROR, CLASS_NAME, "public Message[] runCollector()", "HCVA0021E", "com.ibm.jac.msg.ClientMessages", new Object[] {e.getMessage()});
			CommonLog.stackTrace(SCMClient.traceLogger, e, CLASS_NAME, "public Message[] runCollectorImpl()");
		} catch (Throwable t) {			
			Client.log(t);
			// Non-Exception throwables are wrapped so buildErrorMessage records their toString
			// text.
			results = buildErrorMessage(new Exception(t.toString()));
			CommonLog.logMessage(SCMClient.msgLogger, Level.ERROR, CLASS_NAME, "public Message[] runCollector()", "HCVA0021E", "com.ibm.jac.msg.ClientMessages", new Object[] {t.getMessage()});
			CommonLog.stackTrace(SCMClient.traceLogger, t, CLASS_NAME, "public Message[] runCollectorImpl()");
		}
		
		CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "runCollectorImpl()");
		return results;

	}
		
	public void run() {

		CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "run()");
		Message[] results = runCollector();
		
		// Queue the messages for the client to retrieve
		if (queueMsgs == false) {
			Client.log("[" + this.getName() + " (" + instanceID + ")] "
					+ "Suppressing messages from locally installed collector");
		} else if (results != null) {
			Client.queue_messages(results);
		}
		CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "run()");
	}
	
}
