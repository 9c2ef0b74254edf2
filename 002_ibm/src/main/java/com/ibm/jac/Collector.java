package com.ibm.jac;

/**
 * A collector gathers one table of data from the host it runs on.
 */
public interface Collector {
	Message execute();
}
