package com.ibm.jac;

import com.ibm.jac.utils.CommonLog;

import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * A collector that returns several tables at once. The client hands it its parameters, starts it,
 * runs executeV2 and stops it.
 */
public abstract class CollectorV2 implements Collector {

	private static Logger log = Logger.getLogger(CollectorV2.class);

	/** Parameter name to a Vector of its values. */
	private Hashtable parameters = new Hashtable();

	public abstract Message[] executeV2();

	public abstract CollectorTable[] getTables();

	public abstract String[] getCompatibleOS();

	/**
	 * The first message of executeV2, or null when it gives none.
	 */
	public Message execute() {
		Message[] messages = executeV2();
		return (messages == null || messages.length == 0) ? null : messages[0];
	}

	public void setParameters(Hashtable theParameters) {
		parameters = theParameters;
	}

	/**
	 * A new Vector of the values of the parameter, empty when it has none, so callers may change it.
	 */
	public Vector getParameterValues(String name) {
		Vector values = (Vector) parameters.get(name);
		return values == null ? new Vector() : new Vector(values);
	}

	public void start() throws JACException {
	}

	public void stop() {
	}

	/**
	 * One ERROR_LOG message: the header row, then the text and this collector's class name.
	 */
	public Message errorMessage(String text) {
		Message message = new Message("ERROR_LOG");
		message.getDataVector().addElement(new String[] { "ERROR_MESSAGE", "COMPONENT" });
		message.getDataVector().addElement(new String[] { text, getClass().getName() });
		return message;
	}

	public Message errorMessage(LocalizedException e) {
		return errorMessage(e.getMessageKey() + ": " + e.getMessage());
	}

	public void entry(Object caller, String method) {
		CommonLog.entry(log, caller.getClass().getName(), method);
	}

	public void exit(Object caller, String method) {
		CommonLog.exit(log, caller.getClass().getName(), method);
	}

	public void stackTrace(Throwable t, Object caller, String method) {
		CommonLog.stackTrace(log, t, caller.getClass().getName(), method);
	}

	/**
	 * The text comes already formatted with the parameters, so it is written as it is.
	 */
	public void logMessage(String id, String catalog, String text, Object[] params) {
		log.info(id + " " + text);
	}

	/**
	 * The name and columns of one table a collector fills.
	 */
	public static class CollectorTable {
		private String tableName;
		private Vector columns = new Vector();

		public CollectorTable(String tableName) {
			this.tableName = tableName;
		}

		public String getTableName() {
			return tableName;
		}

		public void addColumn(Column column) {
			columns.addElement(column);
		}

		public Vector getColumns() {
			return columns;
		}

		/**
		 * A column: its name, java.sql.Types type, size and an optional constraint such as "not null".
		 */
		public static class Column {
			private String name;
			private int sqlType;
			private int size;
			private String constraint;

			public Column(String name, int sqlType, int size) {
				this(name, sqlType, size, null);
			}

			public Column(String name, int sqlType, int size, String constraint) {
				this.name = name;
				this.sqlType = sqlType;
				this.size = size;
				this.constraint = constraint;
			}

			public String getName() {
				return name;
			}
		}
	}
}
