package com.ibm.jac;

/**
 * A collector could not be started or run.
 */
public class JACException extends Exception {
	public JACException(String message) {
		super(message);
	}
}
