package com.ibm.jac;

/**
 * A collector that names the string it synchronizes on: collectors giving the same string never
 * run at the same time. A null string means the collector's class name.
 */
public interface SynchronizableCollector {
	String getSynchronizationString();
}
