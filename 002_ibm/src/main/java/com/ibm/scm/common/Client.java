package com.ibm.scm.common;

import com.ibm.jac.Message;

import java.util.Arrays;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * The client's log and its queue of collector results, shared by every collector thread.
 */
public class Client {

	private static Logger log = Logger.getLogger(Client.class);

	private static Vector queue = new Vector();

	public static void log(String text) {
		log.info(text);
	}

	public static void log(Throwable t) {
		log.error(t.toString(), t);
	}

	public static void queue_messages(Message[] messages) {
		queue.addAll(Arrays.asList(messages));
	}

	/**
	 * Takes every queued message, oldest first, and empties the queue.
	 */
	public static Message[] dequeue_messages() {
		synchronized (queue) {
			Message[] messages = (Message[]) queue.toArray(new Message[queue.size()]);
			queue.clear();
			return messages;
		}
	}
}
