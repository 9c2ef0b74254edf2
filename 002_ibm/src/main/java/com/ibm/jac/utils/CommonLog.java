package com.ibm.jac.utils;

import com.ibm.log.Level;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Tracing and message logging shared by the library and the client. Method entry, exit and stack
 * traces are written at debug; a message at its own level, with its ID and parameters.
 */
public class CommonLog {

	public static void entry(Logger logger, String className, String method) {
		if (logger.isDebugEnabled()) {
			logger.debug(className + "." + method + " - entry");
		}
	}

	public static void exit(Logger logger, String className, String method) {
		if (logger.isDebugEnabled()) {
			logger.debug(className + "." + method + " - exit");
		}
	}

	public static void stackTrace(Logger logger, Throwable t, String className, String method) {
		if (logger.isDebugEnabled()) {
			logger.debug(className + "." + method + " - exception", t);
		}
	}

	/**
	 * The catalog is not read here, so the line holds the message ID and its parameters, e.g.
	 * "HCVA0021E [boom] (com.x.C.run())".
	 */
	public static void logMessage(Logger logger, Level level, String className, String method,
			String messageId, String catalog, Object[] params) {
		String text = messageId + " " + (params == null ? "[]" : Arrays.asList(params).toString());
		logger.log(org.apache.log4j.Level.toLevel(level.toString()), text + " (" + className + "." + method + ")");
	}
}
