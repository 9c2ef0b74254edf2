/*
 * Runs one collector from the command line: parses NAME=VALUE arguments into a table of value
 * lists, creates the named class, runs it on a CollectorThread, then prints each queued message as
 * its table name followed by tab-separated rows. start comes before the thread and stop after
 * join.
 */
package com.ibm.scm.client;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;
import com.ibm.scm.common.Client;

import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * The client's start: runs one collector in a CollectorThread and prints the tables it queued.
 * Usage: SCMClient <collector class> [NAME=VALUE ...]; a repeated NAME gives several values.
 */
public class SCMClient {

	public static Logger traceLogger = Logger.getLogger("com.ibm.scm.client.trace");
	public static Logger msgLogger = Logger.getLogger("com.ibm.scm.client.msg");

	private static final String USAGE = "usage: SCMClient <collector class> [NAME=VALUE ...]";

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println(USAGE);
			System.exit(2);
		}

		Hashtable parameters = new Hashtable();
		for (int i = 1; i < args.length; i++) {
			int idx = args[i].indexOf('=');
			// idx < 1 rejects both a missing '=' (-1) and an empty name, as in "=x" (0); "A=" is
			// accepted with an empty value.
			if (idx < 1) {
				System.err.println(USAGE);
				System.exit(2);
			}
			String name = args[i].substring(0, idx);
			Vector values = (Vector) parameters.get(name);
			if (values == null) {
				values = new Vector();
				parameters.put(name, values);
			}
			values.add(args[i].substring(idx + 1));
		}

		CollectorV2 collector = (CollectorV2) Class.forName(args[0]).newInstance();
		collector.setParameters(parameters);
		collector.start();

		CollectorThread thread = new CollectorThread();
		// The instance id is 1, and false lets the thread queue its results, which the tests show
		// a local thread does not do.
		thread.setCollector(collector, args[0], new Integer(1), false);
		thread.start();
		thread.join();
		collector.stop();

		Message[] messages = Client.dequeue_messages();
		for (int i = 0; i < messages.length; i++) {
			System.out.println(messages[i].getTable());
			Vector rows = messages[i].getDataVector();
			for (int j = 0; j < rows.size(); j++) {
				// The header row is a String[], which still passes the Object[] cast.
				Object[] row = (Object[]) rows.get(j);
				StringBuffer line = new StringBuffer();
				for (int k = 0; k < row.length; k++) {
					if (k > 0) line.append('\t');
					line.append(row[k]);
				}
				System.out.println(line);
			}
		}
	}
}
