package com.ibm.jac;

import java.util.Vector;

/**
 * The rows a collector returns for one table: the data vector holds the column header row
 * (String[]) first, then one Object[] per row.
 */
public class Message {
	private String table;
	private Vector dataVector = new Vector();
	private boolean removeExisting = true;
	private int priority;
	private Integer collectorInstanceId;

	public Message(String table) {
		this.table = table;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public Vector getDataVector() {
		return dataVector;
	}

	public void setRemoveExisting(boolean removeExisting) {
		this.removeExisting = removeExisting;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public Integer getCollectorInstanceId() {
		return collectorInstanceId;
	}

	public void setCollectorInstanceId(Integer collectorInstanceId) {
		this.collectorInstanceId = collectorInstanceId;
	}
}
