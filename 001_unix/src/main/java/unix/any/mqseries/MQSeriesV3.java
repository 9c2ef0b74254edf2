/*
 * Gathers queue manager configuration from a Unix host into eight result tables and returns them
 * as Message objects, one per table. executeV2 fixes one rundate, gets the queue managers from the
 * inherited getQueueManagers, and pairs each one with its mqs.ini stanza to locate its qm.ini. The
 * qm.ini file permissions, stanzas and service stanzas are read through those pairings, and
 * dmpmqaut output and several MQSC DISPLAY commands are then parsed for each manager. The command
 * steps share each manager's status and message: any step may lower them, and every later command
 * step skips a manager that isSuccessfulStatus no longer accepts, so the call order matters.
 */
package unix.any.mqseries;

import any.any.StanzaV1;

import com.ibm.jac.JACException;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.io.File;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

import unix.any.UnixPermsCollector;
import unix.mqseries.MQSeriesCollector;

/**
 * 
 * Collects information about MQSeries queue managers.
 * 
 */
public class MQSeriesV3 extends MQSeriesCollector
{
	/**
	 * Returned unchanged by getDescription.
	 */
	private static final String DESCRIPTION = "Description: Returns information about MQSeries queue managers\n." +
		"(HH)";
	/**
	 * Returned by getReleaseNumber and written to the debug log at the start of every executeV2
	 * run.
	 */
	private static final int RELEASE = 3;

	/**
	 * A queue manager together with the location of its qm.ini, whose path is built as prefix +
	 * "/qmgrs/" + directory + "/qm.ini"; for example, Prefix=/var/mqm and Directory=QM1 give
	 * /var/mqm/qmgrs/QM1/qm.ini.
	 */
	private class QueueManagerConfigFile extends QueueManager
	{
		QueueManagerConfigFile()
		{
		}
		
		/**
		 * Copies only name, status and message from the given manager, so prefix and directory
		 * stay null until they are set separately.
		 */
		QueueManagerConfigFile(QueueManager aQM)
		{
			this.name = aQM.name;
			this.status = aQM.status;
			this.message = aQM.message;
		}

		/**
		 * Both fields are filled from the mqs.ini stanza whose Name matches. They stay null for a
		 * manager that mqs.ini does not list.
		 */
		String prefix = null;
		String directory = null;
	}
	
	/**
	 * Parallel to TABLE_COLUMNS. Entry i of each array describes the same table, and the
	 * *_DATA_IDX constants below index both arrays as well as the Message array that
	 * prepareReturnMessages builds from this list, so all three must keep the same order.
	 */
	private static final String[] TABLE_NAMES = {
		"UNIX_MQSERIES_STATUS_V3",
		"UNIX_MQSERIES_QMINI_STANZAS_V3",
		"UNIX_MQSERIES_OAM_STANZAS_V3",
		"UNIX_MQSERIES_AUTHORITIES_V3",
		"UNIX_MQSERIES_MANAGER_ATTRS_V3",
		"UNIX_MQSERIES_CHANNEL_ATTRS_V3",
		"UNIX_MQSERIES_FILE_PERMS_V3",
		"UNIX_MQSERIES_REMOTE_QUEUE_V3",
	};

	private static final String QUEUE_MANAGER_COLUMN = "QUEUE_MANAGER";
	private static final String QUEUE_NAME_COLUMN = "QUEUE_NAME";
	private static final String QUEUE_TYPE_COLUMN = "QUEUE_TYPE";
	private static final String RUNDATE_COLUMN = "RUNDATE";
	private static final String VALUE_COLUMN = "VALUE";
	private static final String GROUP_COLUMN = "GROUP";
	private static final String ATTRIBUTE_COLUMN = "ATTRIBUTE";
	/**
	 * Serves both as the width of the STATUS table's MESSAGE column and as the length at which
	 * executeV2 cuts status messages.
	 */
	private static final int MESSAGE_COLUMN_SIZE = 512;

	/**
	 * Each collect method sizes its row from one of these arrays and fills cells by position in
	 * column order. In the file permissions table, cell 4 (FILE_EXIST) is a SMALLINT holding 1 or
	 * 0. The remote queue table has no RUNDATE column, so its rows carry only three cells.
	 */
	private static final CollectorTable.Column[][] TABLE_COLUMNS = {
		{
			new CollectorTable.Column(QUEUE_MANAGER_COLUMN, Types.VARCHAR, 128),
			new CollectorTable.Column(RUNDATE_COLUMN, Types.TIMESTAMP, 32),
			new CollectorTable.Column("STATUS", Types.VARCHAR, 3),
			new CollectorTable.Column("MESSAGE", Types.VARCHAR, MESSAGE_COLUMN_SIZE)
		},
		{
			new CollectorTable.Column(QUEUE_MANAGER_COLUMN, Types.VARCHAR, 128),
			new CollectorTable.Column(RUNDATE_COLUMN, Types.TIMESTAMP, 32),
			new CollectorTable.Column("SECTION", Types.VARCHAR, 128),
			new CollectorTable.Column("PARAMETER", Types.VARCHAR, 128),
			new CollectorTable.Column(VALUE_COLUMN, Types.VARCHAR, 128)
		},
		{
			new CollectorTable.Column(QUEUE_MANAGER_COLUMN, Types.VARCHAR, 128),
			new CollectorTable.Column(RUNDATE_COLUMN, Types.TIMESTAMP, 32),
			new CollectorTable.Column("STANZA", Types.VARCHAR, 32),
			new CollectorTable.Column(VALUE_COLUMN, Types.VARCHAR, 128)
		},
		{
			new CollectorTable.Column(QUEUE_MANAGER_COLUMN, Types.VARCHAR, 128),
			new CollectorTable.Column(RUNDATE_COLUMN, Types.TIMESTAMP, 32),
			new CollectorTable.Column("OBJECT_TYPE", Types.VARCHAR, 32),
			new CollectorTable.Column("OBJTYPE_PROFILE", Types.VARCHAR, 256),
			new CollectorTable.Column(GROUP_COLUMN, Types.VARCHAR, 32),
			new CollectorTable.Column("AUTHORITY", Types.VARCHAR, 256)
		},
		{
			new CollectorTable.Column(QUEUE_MANAGER_COLUMN, Types.VARCHAR, 128),
			new CollectorTable.Column(RUNDATE_COLUMN, Types.TIMESTAMP, 32),
			new CollectorTable.Column(ATTRIBUTE_COLUMN, Types.VARCHAR, 64),
			new CollectorTable.Column(VALUE_COLUMN, Types.VARCHAR, 128)
		},
		{
			new CollectorTable.Column(QUEUE_MANAGER_COLUMN, Types.VARCHAR, 128),
			new CollectorTable.Column(RUNDATE_COLUMN, Types.TIMESTAMP, 32),
			new CollectorTable.Column("CHANNEL", Types.VARCHAR, 128),
			new CollectorTable.Column(ATTRIBUTE_COLUMN, Types.VARCHAR, 64),
			new CollectorTable.Column(VALUE_COLUMN, Types.VARCHAR, 128)
		},
		{
			new CollectorTable.Column(QUEUE_MANAGER_COLUMN, Types.VARCHAR, 512),
			new CollectorTable.Column(RUNDATE_COLUMN, Types.TIMESTAMP, 32),
			new CollectorTable.Column(ATTRIBUTE_COLUMN, Types.VARCHAR, 128),
			new CollectorTable.Column("FILE_NAME", Types.VARCHAR, 2048),
			new CollectorTable.Column("FILE_EXIST", Types.SMALLINT, 0),
			new CollectorTable.Column("OWNER", Types.VARCHAR, 32),
			new CollectorTable.Column(GROUP_COLUMN, Types.VARCHAR, 64),
			new CollectorTable.Column("TEXT_PERMISSIONS", Types.VARCHAR, 20),
			new CollectorTable.Column("OCTAL_PERMISSIONS", Types.VARCHAR, 4)
		},
		{
			new CollectorTable.Column(QUEUE_MANAGER_COLUMN, Types.VARCHAR, 128),
			new CollectorTable.Column(QUEUE_NAME_COLUMN, Types.VARCHAR, 256),
			new CollectorTable.Column(QUEUE_TYPE_COLUMN, Types.VARCHAR, 128)
		}
	};
	
	/**
	 * Positions shared by TABLE_NAMES, TABLE_COLUMNS and the returned Message array. Each value
	 * must equal the table's place in TABLE_NAMES.
	 */
	private static final int UNIX_MQSERIES_STATUS_DATA_IDX = 0;
	private static final int UNIX_MQSERIES_QM_INI_STANZAS_DATA_IDX = 1;
	private static final int UNIX_MQSERIES_OAM_STANZAS_DATA_IDX = 2;
	private static final int UNIX_MQSERIES_AUTHORITIES_DATA_IDX = 3;
	private static final int UNIX_MQSERIES_MANAGER_ATTRS_DATA_IDX = 4;
	private static final int UNIX_MQSERIES_CHANNEL_ATTRS_DATA_IDX = 5;
	private static final int UNIX_MQSERIES_FILE_PERMS_DATA_IDX = 6;
	private static final int UNIX_MQSERIES_REMOTE_QUEUE_DATA_IDX = 7;

	/**
	 * Values written into the ATTRIBUTE column of the permissions and manager attribute tables, or
	 * into the STANZA column of the OAM stanza table, to tell the sources of the rows apart.
	 */
	private static final String QM_INI_ATTRIBUTE = "QM_INI";
	private static final String SERVICE_STANZA_ATTRIBUTE = "SERVICE_STANZA";
	private static final String SERVICE_COMPONENT_STANZA_ATTRIBUTE = "SERVICE_COMPONENT_STANZA";
	private static final String CHAD_ATTRIBUTE = "CHAD";
	private static final String SSLKEYR_ATTRIBUTE = "SSLKEYR";
	private static final String MCAUSER_ATTRIBUTE = "MCAUSER";
	private static final String CNFGEV_ATTRIBUTE = "CONFIGEV";
	private static final String CMDEV_ATTRIBUTE = "CMDEV";
	private static final String SSLCIPH_ATTRIBUTE = "SSLCIPH";
	private static final String PUTAUT_ATTRIBUTE = "PUTAUT";
	private static final String SSLCAUTH_ATTRIBUTE = "SSLCAUTH";
	private static final String SSLPEER_ATTRIBUTE = "SSLPEER";
	private static final String CHLTYPE_ATTRIBUTE = "CHLTYPE";

	/**
	 * Fixed location of the file that lists queue managers; each qm.ini is then found under the
	 * Prefix and Directory read from this file.
	 */
	private static final String MQS_INI_FILE_NAME = "/var/mqm/mqs.ini";
	private static final String QM_INI_FILE_NAME = "qm.ini";
	private static final String QMGRS_SUBDIR = "qmgrs";
	private static final String KDB_EXT = ".kdb";

	/**
	 * Matched with startsWith against trimmed lines, so any line that begins with one of these
	 * words counts. "Service:" and "ServiceComponent:" differ at their eighth character, so
	 * neither test captures the other's lines.
	 */
	private static final String QUEUE_MANAGER_TOKEN = "QueueManager";
	private static final String NAME_TOKEN = "Name";
	private static final String PREFIX_TOKEN = "Prefix";
	private static final String DIRECTORY_TOKEN = "Directory";
	private static final String SERVICE_TOKEN = "Service:";
	private static final String SERVICE_COMPONENT_TOKEN = "ServiceComponent:";
	/**
	 * Compared with the lowercased, trimmed text before the first colon of a dmpmqaut output line.
	 */
	private static final String PROFILE_TOKEN = "profile";
	private static final String OBJECT_TYPE_TOKEN = "object type";
	private static final String ENTITY_TOKEN = "entity";
	private static final String ENTITY_TYPE_TOKEN = "entity type";
	private static final String AUTHORITY_TOKEN = "authority";

	/**
	 * MQSC commands passed to getOutputFromMQSCCommand, one run per command per manager.
	 */
	private static final String QMGR_CHAD_SCRIPT_COMMAND = "DIS QMGR CHAD";
	private static final String QMGR_SSLKEYR_SCRIPT_COMMAND = "DIS QMGR SSLKEYR";
	private static final String QMGR_CNFGEV_SCRIPT_COMMAND = "DIS QMGR CONFIGEV";
	private static final String QMGR_CMDEV_SCRIPT_COMMAND = "DIS QMGR CMDEV";
	private static final String QMGR_QR_SCRIPT_COMMAND = "DIS QR(*)";
	/**
	 * Expands to "DIS CHANNEL(*) TYPE SSLCIPH MCAUSER PUTAUT SSLCAUTH SSLPEER".
	 * collectChannelAttributes then looks for these attribute names, plus CHLTYPE, in the output.
	 */
	private static final String CHANNEL_ATTRS_SCRIPT_COMMAND = "DIS CHANNEL(*) " +
			"TYPE " + SSLCIPH_ATTRIBUTE + " " + MCAUSER_ATTRIBUTE + " " +
			PUTAUT_ATTRIBUTE + " " + SSLCAUTH_ATTRIBUTE + " " + SSLPEER_ATTRIBUTE;

	/**
	 * In MQSC output, a line that starts with the expected one of these codes switches parsing on.
	 * Any other line that starts with AMQ_TOKEN is treated as an error for that manager.
	 */
	private static final String AMQ8414_TOKEN = "AMQ8414";
	private static final String AMQ8408_TOKEN = "AMQ8408";
	private static final String AMQ8409_TOKEN = "AMQ8409";
	private static final String CHANNEL_TOKEN = "CHANNEL";

	/**
	 * Used only as labels in entry and exit logging and as a parameter of HCVHC0000E errors.
	 */
	private static final String GET_QM_INI_PATH_METHOD_NAME = "getQmIniPath()";
	private static final String COLLECT_QM_INI_FILE_PERMS_METHOD_NAME = "collectQmIniFilePerms()";
	private static final String COLLECT_QM_INI_STANZAS_METHOD_NAME = "collectQmIniStanzas()";
	private static final String COLLECT_SERVICE_STANZAS_METHOD_NAME = "collectServiceStanzas()";
	private static final String COLLECT_AUTHORITIES_METHOD_NAME = "collectAuthorities()";
	private static final String COLLECT_QM_CHAD_ATTRIBUTES_METHOD_NAME = "collectQmChadAttributes()";
	private static final String COLLECT_QM_CNFGEV_ATTRIBUTES_METHOD_NAME = "collectQmCnfgAttributes()";
	private static final String COLLECT_QM_CMDEV_ATTRIBUTES_METHOD_NAME = "collectQmCmdEVAttributes";
	private static final String COLLECT_QM_SSLKEYR_ATTRIBUTES_METHOD_NAME = "collectQmSSLKeyrAttributes()";
	private static final String COLLECT_CHANNEL_ATTRIBUTES_METHOD_NAME = "collectChannelAttributes()";
	private static final String COLLECT_REMOTE_QUEUES="collectRemoteQueues()";

	
	/**
	 * Default message for a manager that has no matching mqs.ini stanza.
	 * CANNOT_GET_QM_INI_PERMS_MSG takes {0} as the file path and {1} as the manager name.
	 */
	private static final String NOT_SPECIFIED_QM_MSG = "Queue manager is not specified in the mqs.ini file";
	private static final String CANNOT_GET_QM_INI_PERMS_MSG = "Cannot get permissions of QM.INI file {0} of queue manager {1}";
	private static final String FILE_NOT_EXIST_MSG = "File or directory does not exist: ";
	
	/**
	 * Its text is registered in start(), and getQmIniPath and collectServiceStanzas use it to
	 * report a missing file.
	 */
	private static final String HCVHC0003E = "HCVHC0003E";

	private static Logger log = Logger.getLogger(MQSeriesV3.class);
	
	public String getDescription()
	{
		return DESCRIPTION;
	}

	public int getReleaseNumber()
	{
		return RELEASE;
	}

	/**
	 * Builds one CollectorTable per name and adds columns in array order, so the column order
	 * matches the cell positions the collect methods fill.
	 */
	public CollectorTable[] getTables()
	{
		CollectorTable[] tables = new CollectorTable[TABLE_NAMES.length];

		for (int i = 0; i < TABLE_NAMES.length; i++)
		{
			tables[i] = new CollectorTable(TABLE_NAMES[i]);
			
			for (int j = 0; j < TABLE_COLUMNS[i].length; j++)
			{
				tables[i].addColumn(TABLE_COLUMNS[i][j]);		
			}
		}

		return tables;
	}

	/**
	 * Calls super.start() first, then registers the HCVHC0003E text so that later
	 * getMessageText(HCVHC0003E) calls in a run can resolve it.
	 */
	public void start() throws JACException
	{
		super.start();
		
		addMessage(HCVHC0003E, "The file {0} does not exist");
	}

	/**
	 * Runs one collection pass. If anything throws, the already collected rows are dropped and a
	 * single error message is returned instead; otherwise the per-table messages go through
	 * formEmptyRunContext.
	 */
	public Message[] executeV2()
	{
		// Sets up log4j the first time a run happens.
		if (isNotInitialized) initLog4j();
		logDebug(log, COLLECTOR_NAME + DOT + SPACE + RELEASE_MSG + getReleaseNumber());
		
		logMethodEntry(log, EXECUTE_METHOD_NAME);
		
		Message[] returnMessages = null;
		Object[] row = null;
		
		try
		{
			// The rundate is taken once, so every row of this run carries the same timestamp
			// through getRundate.
			Timestamp rundate = new Timestamp(new Date().getTime());
			setRundate(rundate);

			// One Message per table, in TABLE_NAMES order; the collect methods append rows to each
			// message's data vector.
			returnMessages = prepareReturnMessages(TABLE_NAMES);

			// When this is null, every table stays empty and the run still ends through
			// formEmptyRunContext.
			QueueManager[] queueManagers = getQueueManagers();

			if (queueManagers != null)
			{
				QueueManagerConfigFile[] qmConfigs = null;
				// Throws HCVHC0003E if mqs.ini is missing. The LocalizedException catch below then
				// turns that into the only returned message.
				QueueManagerConfigFile[] mqsIniConfigs = getQmIniPath(queueManagers);

				// A count mismatch is only logged; managers are matched by name below.
				if (queueManagers.length != mqsIniConfigs.length)
				{
					logMessage(log,
							"The quantity of queue managers specified by the dspmq conmmand " +
							" is not equal to the number of queue managers specified in the mqs.ini file",
							Priority.WARN);
				}

				qmConfigs = new QueueManagerConfigFile[queueManagers.length];

				QueueManagerConfigFile qmc = null;
				QueueManagerConfigFile mqsIniConfig = null;
				QueueManager qm = null;
				String status = null;

				// Builds one config entry per manager, starting from ERROR_STATUS and
				// NOT_SPECIFIED_QM_MSG. The first mqs.ini entry with an exactly equal name
				// replaces these with the manager's own status, a null message, and the stanza's
				// prefix and directory; a manager without a match keeps the error.
				for (int i = 0; i < queueManagers.length; i++)
				{
					qm = queueManagers[i];
					status = qm.status;
					qmc = new QueueManagerConfigFile();
					qmc.name = qm.name;
					qmc.status = ERROR_STATUS;
					qmc.message = NOT_SPECIFIED_QM_MSG;

					for (int j = 0; j < mqsIniConfigs.length; j++)
					{
						mqsIniConfig = mqsIniConfigs[j];

						if (qmc.name.equals(mqsIniConfig.name))
						{
							qmc.status = status;							
							qmc.message = null;
							qmc.prefix = mqsIniConfig.prefix;
							qmc.directory = mqsIniConfig.directory;
							break;
						}											
					}

					qmConfigs[i] = qmc;
				}

				// The first three steps work on the config copies, so status changes they make
				// stay on those copies. The remaining steps update queueManagers, and each one
				// skips managers that an earlier step has moved away from a successful status.
				collectQmIniFilePerms(qmConfigs, returnMessages);
				collectQmIniStanzas(qmConfigs, returnMessages);
				collectServiceStanzas(qmConfigs, returnMessages);
				collectAuthorities(queueManagers, returnMessages);
				collectQmChadAttributes(queueManagers, returnMessages);
				collectQmSSLKeyrAttributes(queueManagers, returnMessages);
				collectQmCnfgAttributes(queueManagers, returnMessages);
				collectQmCmdEVAttributes(queueManagers, returnMessages);
			
				collectChannelAttributes(queueManagers, returnMessages);
				collectRemoteQueues(queueManagers, returnMessages);
				String msg = null;

				// Writes one STATUS row per manager from queueManagers after every step has run,
				// so the row shows the last status and message set by the command steps. A null
				// message leaves the MESSAGE cell null; for example, a 600-character message is
				// cut to its first 512 characters.
				for (int i = 0; i < queueManagers.length; i++)
				{
					row = new Object[TABLE_COLUMNS[UNIX_MQSERIES_STATUS_DATA_IDX].length];
					row[0] = queueManagers[i].name;
					row[1] = getRundate();
					row[2] = queueManagers[i].status;
					msg = queueManagers[i].message;

					if (msg != null)
					{						
						if (msg.length() > MESSAGE_COLUMN_SIZE)
						{
							msg = msg.substring(0, MESSAGE_COLUMN_SIZE);
						}

						row[3] = msg;				
					}

					returnMessages[UNIX_MQSERIES_STATUS_DATA_IDX].getDataVector().add(row);
				}
			}
		}
		catch (LocalizedException e)
		{
			logMethodExit(log, EXECUTE_METHOD_NAME);
			Message[] message = { errorMessage(e) };
			return message;
		}
		catch (Exception e)
		{
			logException(log, e, EXECUTE_METHOD_NAME);
			logMethodExit(log, EXECUTE_METHOD_NAME);
			Message[] message = logError(HCVHC0000E, 
				new Object[] { COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName() });
			return message;
		}

		// Reached only on the normal path, including the case where getQueueManagers returned
		// null.
		returnMessages = formEmptyRunContext(returnMessages);
		logMethodExit(log, EXECUTE_METHOD_NAME);
		return returnMessages;
	}

	/**
	 * Reads mqs.ini and returns one entry per QueueManager stanza, holding its Name, Prefix and
	 * Directory. Returns an empty array when no stanza was completed. Throws HCVHC0003E when the
	 * file is missing.
	 */
	private QueueManagerConfigFile[] getQmIniPath(QueueManager[] theQueueManagers) throws LocalizedException
	{
		logMethodEntry(log, GET_QM_INI_PATH_METHOD_NAME);
		QueueManagerConfigFile[] qmConfigs = new QueueManagerConfigFile[0];

		try
		{
			File mqsFile = new File(MQS_INI_FILE_NAME);

			if (!mqsFile.exists())
			{
				logFatal(log, HCVHC0003E, new Object[] {new String(MQS_INI_FILE_NAME)});
				throw (new LocalizedException(HCVHC0003E, COMMON_MESSAGE_CATALOG
						, getMessageText(HCVHC0003E), new Object[] {new String(MQS_INI_FILE_NAME)}));
			}

			// readFile gives null when the file holds no line but comments.
			List lns = readFile(MQS_INI_FILE_NAME, true);
			// A null list is replaced by an empty iterator, so the method returns an empty array.
			Iterator lines = (lns == null ? new Vector() : lns).iterator();
			
			Vector qms = new Vector();
			String line = null;
			String msg = null;
			StringTokenizer st = null;

			String qmName = null;
			String qmPrefix = null;
			String qmDir = null;

			// start opens a stanza at a QueueManager line, and Name, Prefix and Directory are
			// accepted only while it is set. A Directory line closes the stanza and stores it. The
			// three values are not cleared between stanzas, so a stanza without a Prefix line
			// reuses the previous stanza's prefix; for example, QM1 with Prefix=/var/mqm followed
			// by QM2 with no Prefix also gives QM2 /var/mqm.
			boolean start = false;
			boolean end = false;

			QueueManagerConfigFile qmc = null;

			while (lines.hasNext())
			{
				line = (String)lines.next();
				msg = PROCESS_LINE_MSG + line;
				logDebug(log, msg);
				line = line.trim();

				// Lines are trimmed first, so indented comment lines are skipped too.
				if (line.startsWith("#"))
				{
					continue;
				}

				// QueueManager:
				if (line.startsWith(QUEUE_MANAGER_TOKEN))
				{
					start = true;
				}
				// Name=QM1
				else if (start && line.startsWith(NAME_TOKEN))
				{
					// Only the text up to the next "=" is kept as the value. A line such as
					// "Name=" has no second token, so nextToken throws, and that exception is
					// reported as HCVHC0000E.
					st = new StringTokenizer(line, "=");

					st.nextToken(); // Name
					qmName = st.nextToken(); // QM1
				}
				// Prefix=/var/mqm
				else if (start && line.startsWith(PREFIX_TOKEN))
				{
					st = new StringTokenizer(line, "=");

					st.nextToken(); // Prefix
					qmPrefix = st.nextToken(); // /var/mqm
				}
				// Directory=QM1
				else if (start && line.startsWith(DIRECTORY_TOKEN))
				{
					st = new StringTokenizer(line, "=");

					st.nextToken(); // Directory
					qmDir = st.nextToken(); // QM1

					end = true;
				}

				if (end)
				{
					qmc = new QueueManagerConfigFile();
					qmc.name = qmName;
					qmc.prefix = qmPrefix;
					qmc.directory = qmDir;
					qms.add(qmc);
					
					end = false;
					start = false;
				}
			}

			// Copies the stanzas into the array in file order.
			if (qms.size() > 0)
			{
				qmConfigs = new QueueManagerConfigFile[qms.size()];

				Iterator it = qms.iterator();
				int i = 0;

				while (it.hasNext())
				{
					qmConfigs[i++] = (QueueManagerConfigFile)it.next();
				}
			}
		}
		catch (LocalizedException e)
		{
			logMethodExit(log, GET_QM_INI_PATH_METHOD_NAME);
			throw e;
		}
		catch (Exception e)
		{
			logException(log, e, GET_QM_INI_PATH_METHOD_NAME);
			logMethodExit(log, GET_QM_INI_PATH_METHOD_NAME);
			throw (new LocalizedException(HCVHC0000E, COMMON_MESSAGE_CATALOG, 
				getMessageText(HCVHC0000E), new Object[] {COLLECTOR_NAME, GET_QM_INI_PATH_METHOD_NAME, e.getClass().getName()}));
		}

		logMethodExit(log, GET_QM_INI_PATH_METHOD_NAME);
		return qmConfigs;
	}

	/**
	 * For each config entry, asks the inherited collectFilePermissions for its qm.ini and writes
	 * one permissions row per returned FileAttrs, tagged QM_INI. A null result marks the entry
	 * INCOMPLETE_DATA_STATUS with the formatted CANNOT_GET_QM_INI_PERMS_MSG instead. The entry's
	 * status is not checked first.
	 */
	private void collectQmIniFilePerms(QueueManagerConfigFile[] theQMConfigs, Message[] theMessages)
		throws LocalizedException
	{		
		logMethodEntry(log, COLLECT_QM_INI_FILE_PERMS_METHOD_NAME);

		QueueManagerConfigFile qmc = null;
		String fileName = null;
		List files = null;
		List filePerms = null;
		UnixPermsCollector.FileAttrs fileAttrs = null;
		Object[] row = null;

		try
		{
			for (int i = 0; i < theQMConfigs.length; i++)
			{
				qmc = theQMConfigs[i];

				// For example, prefix /var/mqm and directory QM1 give /var/mqm/qmgrs/QM1/qm.ini.
				// The same path is stored in the FILE_NAME cell of every row.
				fileName = qmc.prefix + "/" + QMGRS_SUBDIR + "/" + 
						   qmc.directory + "/" + QM_INI_FILE_NAME;
				
				files = new Vector();
				files.add(fileName);
				
				filePerms = collectFilePermissions(files, true, null, false);
				
				if (filePerms != null)
				{
					fileAttrs = null;
					
					int permCount = filePerms.size();
					
					for (int j = 0; j < permCount; j++)
					{
						fileAttrs = (UnixPermsCollector.FileAttrs)filePerms.get(j);

						row = new Object[TABLE_COLUMNS[UNIX_MQSERIES_FILE_PERMS_DATA_IDX].length];
						row[0] = qmc.name;
						row[1] = getRundate();
						row[2] = QM_INI_ATTRIBUTE;
						row[3] = fileName;
					
						// FILE_EXIST is stored as 1 when the file exists and 0 when it does not.
						if (fileAttrs.fileExists)
						{
							row[4] = new Short((short)1);
						}
						else
						{
							row[4] = new Short((short)0);
						}

						row[5] = fileAttrs.owner;
						row[6] = fileAttrs.group;
						row[7] = fileAttrs.textPerms;
						row[8] = fileAttrs.octalPerms;
			
						theMessages[UNIX_MQSERIES_FILE_PERMS_DATA_IDX].getDataVector().add(row);
					}
				}
				else
				{
					// For example, this gives "Cannot get permissions of QM.INI file
					// /var/mqm/qmgrs/QM1/qm.ini of queue manager QM1".
					String msg = MessageFormat.format(CANNOT_GET_QM_INI_PERMS_MSG, 
		        	    								new String[]{fileName, qmc.name});
					qmc.status = INCOMPLETE_DATA_STATUS;
					qmc.message = msg;
				}	
			}	
		}
		catch (LocalizedException e)
		{
			logMethodExit(log, COLLECT_QM_INI_FILE_PERMS_METHOD_NAME);
			throw e;
		}
		catch (Exception e)
		{
			logException(log, e, COLLECT_QM_INI_FILE_PERMS_METHOD_NAME);
			logMethodExit(log, COLLECT_QM_INI_FILE_PERMS_METHOD_NAME);
			throw (new LocalizedException(HCVHC0000E, COMMON_MESSAGE_CATALOG, 
				getMessageText(HCVHC0000E), 
				new Object[] {COLLECTOR_NAME, COLLECT_QM_INI_FILE_PERMS_METHOD_NAME, e.getClass().getName()}));
		}
		
		logMethodExit(log, COLLECT_QM_INI_FILE_PERMS_METHOD_NAME);
	}
	
	/**
	 * Scans each qm.ini line by line. The first Name line after a "Service:" line gives a
	 * SERVICE_STANZA row, and the first Name line after a "ServiceComponent:" line gives a
	 * SERVICE_COMPONENT_STANZA row; both go to the OAM stanza table. A missing or unreadable file
	 * sets the entry to ERROR_STATUS with a formatted message, and the loop moves on to the next
	 * manager.
	 */
	private void collectServiceStanzas(QueueManagerConfigFile[] theQMConfigs, Message[] theMessages)
		throws LocalizedException
	{
		logMethodEntry(log, COLLECT_SERVICE_STANZAS_METHOD_NAME);

		QueueManagerConfigFile qmc = null;
		String path = null;
		Iterator lines = null;
		String line = null;
		String msg = null;
		File qmIniFile = null;

		try 
		{
			// These flags are declared outside the manager loop. A flag still set at the end of
			// one file therefore carries into the next file, where that file's first Name line
			// will consume it.
			boolean startService = false;
			boolean startComponent = false;
			StringTokenizer st = null;
			String serviceName = null;
			Object[] row = null;

			for (int i = 0; i < theQMConfigs.length; i++)
			{
				qmc = theQMConfigs[i];
				
				// Skips entries for which isErrorStatus holds, for example the managers that
				// executeV2 found missing from mqs.ini.
				if (qmc.isErrorStatus())
				{
					continue;
				}

				path = qmc.prefix + "/" + QMGRS_SUBDIR + "/" + 
					   qmc.directory + "/" + QM_INI_FILE_NAME;
				
				qmIniFile = new File(path);
				
				if (qmIniFile.exists())
				{
					try
					{
						// This call sits inside the try, so a null list, which makes
						// lns.iterator() throw, is reported the same way as a read failure:
						// HCVHC0002E with the path.
						List lns = readFile(path, true);
						lines = lns.iterator();
					}
					catch(Exception e)
					{
						msg = getMessageText(HCVHC0002E);
						msg = MessageFormat.format(msg, new String[]{path});
						
						qmc.status = ERROR_STATUS;
						qmc.message = msg;
						
						continue;
					}
				}
				else
				{
					msg = getMessageText(HCVHC0003E);
					msg = MessageFormat.format(msg, new String[]{path});
					
					qmc.status = ERROR_STATUS;
					qmc.message = msg;
					
					continue;
				}

				while (lines.hasNext())
				{
					line = (String)lines.next();
					msg = PROCESS_LINE_MSG + line;
					logDebug(log, msg);
					line = line.trim();

					if (line.startsWith("#"))
					{
						continue;
					}

					if (line.startsWith(SERVICE_TOKEN))
					{
						startService = true;
						continue;
					}
					else if (startService && line.startsWith(NAME_TOKEN))
					{
						serviceName = null;
						st = new StringTokenizer(line, "=");
						
						st.nextToken(); // Name
						
						// For "Name=" no token follows, so serviceName stays null; the row is
						// still added, with a null VALUE cell.
						if (st.countTokens() != 0)
						{
							serviceName = st.nextToken();
						}
						
						startService = false;
						
						logDebug(log, "Queue manager: " + qmc.name + 
								   ". Service name: " + serviceName);

						row = new Object[TABLE_COLUMNS[UNIX_MQSERIES_OAM_STANZAS_DATA_IDX].length];
						
						row[0] = new String(qmc.name);
						row[1] = getRundate();
						row[2] = SERVICE_STANZA_ATTRIBUTE;
						
						if (serviceName != null)
						{
							row[3] = new String(serviceName);
						}

						theMessages[UNIX_MQSERIES_OAM_STANZAS_DATA_IDX].getDataVector().add(row);
					}
					else if(line.startsWith(SERVICE_COMPONENT_TOKEN))
					{
						startComponent = true;
						continue;
					}
					else if (startComponent && line.startsWith(NAME_TOKEN))
					{
						serviceName = null;
						st = new StringTokenizer(line, "=");
						
						st.nextToken(); // Name
						
						if (st.countTokens() != 0)
						{
							serviceName = st.nextToken();
						}
						
						startComponent = false;
						
						logDebug(log, "Queue manager: " + qmc.name + 
								" ServiceComponent name: " + serviceName);

						row = new Object[TABLE_COLUMNS[UNIX_MQSERIES_OAM_STANZAS_DATA_IDX].length];

						row[0] = qmc.name;
						row[1] = getRundate();
						row[2] = SERVICE_COMPONENT_STANZA_ATTRIBUTE;

						if (serviceName != null)
						{
							row[3] = serviceName;
						}

						theMessages[UNIX_MQSERIES_OAM_STANZAS_DATA_IDX].getDataVector().add(row);					
					}
				}				
			}
		}
		catch (Exception e)
		{
			logException(log, e, COLLECT_SERVICE_STANZAS_METHOD_NAME);
			logMethodExit(log, COLLECT_SERVICE_STANZAS_METHOD_NAME);
			throw (new LocalizedException(HCVHC0000E, COMMON_MESSAGE_CATALOG, 
				getMessageText(HCVHC0000E), 
				new Object[] {COLLECTOR_NAME, COLLECT_SERVICE_STANZAS_METHOD_NAME, e.getClass().getName()}));
		}

		logMethodExit(log, COLLECT_SERVICE_STANZAS_METHOD_NAME);
	}	

	/**
	 * Runs a StanzaV1 collector on each qm.ini and copies its parsed rows into the QMINI stanzas
	 * table. The single instance is reused: setParameters, start, executeV2 and stop are called in
	 * that order for each file. Entries with an error status, and files that do not exist, are
	 * skipped without changing status.
	 */
	private void collectQmIniStanzas(QueueManagerConfigFile[] theQMConfigs, Message[] theMessages)
		throws LocalizedException 
	{
		logMethodEntry(log, COLLECT_QM_INI_STANZAS_METHOD_NAME);

		Object[] newRow = null;
		QueueManagerConfigFile qmc = null;
		String path = null;
		String msg = null;
		File qmIniFile = null;

		try 
		{
			StanzaV1 stanzaCollector = new StanzaV1();
			
			Hashtable parameters = null;
			Vector v = null;
			
			Message[] messages = null;
			Message dataMessage = null;
			Vector data = null;
			Object[] oldRow = null;
			Object[] row = null;
			
			for (int i = 0; i < theQMConfigs.length; i++)
			{
				qmc = theQMConfigs[i];
				
				if (qmc.isErrorStatus())
				{
					continue;
				}

				path = qmc.prefix + "/" + QMGRS_SUBDIR + "/" + 
					   qmc.directory + "/" + QM_INI_FILE_NAME;
				
				qmIniFile = new File(path);
				
				if (qmIniFile.exists())
				{
					// StanzaV1 receives the file through a FILE_NAME parameter whose value is a
					// Vector holding just this path.
					parameters = new Hashtable();

					v = new Vector();
					v.add(path);
					parameters.put("FILE_NAME", v); //filename=path

					stanzaCollector.setParameters(parameters);
					stanzaCollector.start();
					messages = stanzaCollector.executeV2();
					stanzaCollector.stop();

					if (messages != null)
					{
						// At debug level, logs every cell of every returned row, each followed by
						// " : ".
						if (log.isDebugEnabled())
						{
							logDebug(log, "Messages returned from any.any.StanzaV1 collector:");
							
							for (int k = 0; k < messages.length; k++)
							{
								data = messages[k].getDataVector();
								
								int size = data.size();

								for (int l = 0; l < size; l++)
								{
									row = (Object[])data.get(l);

									msg = "";

									Object s = null;

									for (int m = 0; m < row.length; m++)
									{
										s = row[m];

										msg += s + " : ";
									}

									logDebug(log, msg);
								}
							}						
						}

						// If the first cell of the first row of the first message reads
						// ERROR_MESSAGE, ignoring case, this manager is skipped and its status is
						// left unchanged. An empty data vector makes get(0) throw, and that
						// exception is reported as HCVHC0000E.
						if (messages[0].getDataVector().get(0) != null && 
							((String)((Object[])messages[0].getDataVector().get(0))[0]).equalsIgnoreCase("ERROR_MESSAGE"))
						{
							continue;
						}
						
						dataMessage = messages[0];
						data = dataMessage.getDataVector();
						
						if (data.size() > 1)
						{
							oldRow = null;
							newRow = null;
							
							// Row 0 is skipped, and cells 1 to 3 of each remaining row map to
							// SECTION, PARAMETER and VALUE. For example, {c0, s, p, v} becomes
							// {manager name, rundate, s, p, v}.
							for (int j = 1; j < data.size(); j++)// ignore first row
							{
								oldRow = (Object[])data.get(j);
								newRow = new Object[TABLE_COLUMNS[UNIX_MQSERIES_QM_INI_STANZAS_DATA_IDX].length];
								newRow[0] = qmc.name;
								newRow[1] = getRundate();
								newRow[2] = oldRow[1];//1 - stanza is copied to column 2 in Collector Table
								newRow[3] = oldRow[2];
								newRow[4] = oldRow[3];
								theMessages[UNIX_MQSERIES_QM_INI_STANZAS_DATA_IDX].getDataVector().add(newRow);
							}
						}
					}
				}
				else
				{
					// Unlike collectServiceStanzas, which runs next, this step only logs a missing
					// file.
					logDebug(log, FILE_NOT_EXIST_MSG + path);
				}
			}
		}
		catch (Exception e)
		{
			logException(log, e, COLLECT_QM_INI_STANZAS_METHOD_NAME);
			logMethodExit(log, COLLECT_QM_INI_STANZAS_METHOD_NAME);
			throw (new LocalizedException(HCVHC0000E, COMMON_MESSAGE_CATALOG, 
				getMessageText(HCVHC0000E), 
				new Object[] {COLLECTOR_NAME, COLLECT_QM_INI_STANZAS_METHOD_NAME, e.getClass().getName()}));
		}

		logMethodExit(log, COLLECT_QM_INI_STANZAS_METHOD_NAME);
	}
	
	/**
	 * Runs dmpmqaut for each manager whose status is successful and parses its output into
	 * authority records. "key: value" lines fill the fields, and a line starting with "-" closes a
	 * record. Each record with a profile becomes a row of object type, profile, entity (written to
	 * the GROUP column) and authority. Entity type is logged only. An AMQ line, or a non-blank
	 * line without a colon, stops parsing for that manager.
	 */
	private void collectAuthorities(QueueManager[] theQMs, Message[] theMessages)
		throws LocalizedException
	{
		logMethodEntry(log, COLLECT_AUTHORITIES_METHOD_NAME);
		
		String[] cmdArr = null;
		String cmd = null;
		QueueManager qm = null;
		List lines = null;
		List errors = null;
		String line = null;
		String errorLine = null;
		String msg = null;
		Object[] row = null;

		String token = null;
		String profile = null;
		String objectType = null;
		String entity = null;
		String entityType = null;
		String authority = null;
		StringTokenizer st = null;

		try 
		{
			boolean error = false;
			
			for (int i = 0; i < theQMs.length; i++)
			{
				qm = theQMs[i];
				
				if (qm.isSuccessfulStatus())
				{ 	
					cmdArr = getAuthorizationCommand(qm.name);
					// The joined command line is used only in messages and ends with a trailing
					// space; for example, {"a", "b"} gives "a b ".
					cmd = "";
					
					for(int j = 0; j < cmdArr.length; j++) 
					{ 
						cmd += cmdArr[j] + " "; 
					} 
					
					lines = new Vector();
					errors = new Vector();
					
					int exitCode = getOutputFromCommand(cmdArr, true, lines, errors);
					
					int count = lines.size();
					error =  false;
					errorLine = null;
					profile = null;
					objectType = null;
					entity = null;
					entityType = null;
					authority = null;
					
					for (int j = 0; j < count; j++)
					{
						line = (String)lines.get(j);
						msg = PROCESS_LINE_MSG + line;
						logDebug(log, msg);
						line =  line.trim();
						
						if (line.length() == 0)
						{
							continue;
						}
						else if (line.startsWith("No matching authority records."))
						{
							logDebug(log, "The queue manager " + qm.name + 
								" has OAM disabled.");
							break;
						}
						else if (line.startsWith(AMQ_TOKEN))
						{
							error = true;
							logDebug(log, "The command " + cmd + ". The AMQ" + 
								"xxxx code was received. " + line);
							qm.status = INCOMPLETE_DATA_STATUS;
							msg = getMessageText(HCVHC0014E);
							msg = MessageFormat.format(msg, new String(cmd), new String(line));							
							qm.message = msg;
							break;
						}
						else if (line.startsWith("-"))
						{
							if (profile != null)
							{								
								row = new Object[TABLE_COLUMNS[UNIX_MQSERIES_AUTHORITIES_DATA_IDX].length];
								row[0] = qm.name;
								row[1] = getRundate();
								row[2] = objectType;
								row[3] = profile;
								row[4] = entity;
								row[5] = authority;	
				
								theMessages[UNIX_MQSERIES_AUTHORITIES_DATA_IDX].getDataVector().add(row);
								
								if (log.isDebugEnabled())
								{
									logDebug(log, "The queue manager: " + qm.name + "; object type: " + 
												  convertNull(objectType) + "; entity type: " + 
												  convertNull(entityType) + "; entity: " + convertNull(entity) + 
												  "; profile: " + convertNull(profile) + "; authority: " + 
												  convertNull(authority));
								}

								profile = null;
								objectType = null;
								entity = null;
								entityType = null;
								authority = null;
							}
						}
						else if (line.indexOf(":") == -1)
						{
							error = true;
							errorLine = "The command " + cmdArr[0] + ". The message was received: " + line;
							logDebug(log, errorLine);
							break;
						}
						else
						{
							// The value is only the text between the first and second colons, so a
							// value that contains a colon is cut. For example, "object type:
							// queue" gives key "object type" and value "queue". Except for entity,
							// a key with nothing after its colon makes nextToken throw, which ends
							// the run as HCVHC0000E.
							st = new StringTokenizer(line, ":");
							token = st.nextToken().trim();
							token = token.toLowerCase();

							if (token.equals(PROFILE_TOKEN))
							{
								profile = (st.nextToken()).trim();
							}
							else if (token.equals(OBJECT_TYPE_TOKEN))
							{
								objectType = (st.nextToken()).trim();
							}
							else if (token.equals(ENTITY_TOKEN))
							{
								if (st.hasMoreTokens())
								{
									entity = (st.nextToken()).trim();
								}
								else
								{
									entity = "";
								}
							}
							else if (token.equals(ENTITY_TYPE_TOKEN))
							{
								entityType = (st.nextToken()).trim();
							}
							else if (token.equals(AUTHORITY_TOKEN))
							{
								authority = (st.nextToken()).trim();
							}
						}						
					}

					// Flushes the last record when the output does not end with a separator line.
					if (profile != null)
					{
						row = new Object[TABLE_COLUMNS[UNIX_MQSERIES_AUTHORITIES_DATA_IDX].length];
						row[0] = qm.name;
						row[1] = getRundate();
						row[2] = objectType;
						row[3] = profile;
						row[4] = entity;
						row[5] = authority;	
								
						theMessages[UNIX_MQSERIES_AUTHORITIES_DATA_IDX].getDataVector().add(row);
	
						if (log.isDebugEnabled())
						{
							logDebug(log, "The queue manager: " + qm.name + "; object type: " + 
									  convertNull(objectType) + "; entity type: " + 
									  convertNull(entityType) + "; entity: " + convertNull(entity) + 
									  "; profile: " + convertNull(profile) + "; authority: " + 
									  convertNull(authority));
						}
					}
					
					// Sets ERROR_STATUS only when the exit code is neither NORMAL_EXIT_CODE nor 40
					// and parsing set the error flag. The detail is the first output line if it is
					// not blank, otherwise errorLine. This replaces the INCOMPLETE_DATA_STATUS set
					// for an AMQ line.
					if (exitCode != NORMAL_EXIT_CODE && exitCode != 40 &&
						error)
					{
						logDebug(log, "The return value = " + exitCode);
						// dmpmqaut's standard error was read into lines; errors stays empty.
						String errorMsg = (String)lines.get(0);
						errorMsg = errorMsg.trim();
						
						if (!errorMsg.equals(""))
						{
							msg = getMessageText(HCVHC0014E);
							msg = MessageFormat.format(msg, new String(cmd), new String(errorMsg));
							qm.status = ERROR_STATUS;	
							qm.message = msg;
						}
						else if (errorLine != null)
						{
							qm.status = ERROR_STATUS;	
							qm.message = errorLine;						
						}
					}
					
					// Both lists are new for each manager; clearing them only drops their contents
					// before the next iteration.
					if (lines != null) 
					{ 
						lines.clear(); 
						lines = null; 
					} 
					
					if (errors != null) 
					{ 
						errors.clear(); 
						errors = null; 
					} 
				}				
			}	
		}
		catch (LocalizedException e)
		{
			logMethodExit(log, COLLECT_AUTHORITIES_METHOD_NAME);
			throw e;
		}
		catch (Exception e)
		{
			logException(log, e, COLLECT_AUTHORITIES_METHOD_NAME);
			logMethodExit(log, COLLECT_AUTHORITIES_METHOD_NAME);
			throw (new LocalizedException(HCVHC0000E, COMMON_MESSAGE_CATALOG, 
					getMessageText(HCVHC0000E), 
					new Object[] {COLLECTOR_NAME, COLLECT_AUTHORITIES_METHOD_NAME, e.getClass().getName()}));
		}

		logMethodExit(log, COLLECT_AUTHORITIES_METHOD_NAME);
	}

	/**
	 * Runs "DIS QMGR CONFIGEV" for each manager whose status is successful. After the AMQ8408
	 * line, the first line that contains CONFIGEV gives a single MANAGER_ATTRS row. Exit code 10
	 * records nothing and leaves status alone; any other non-normal code sets ERROR_STATUS with
	 * the first line of errors as the message.
	 */
	private void collectQmCnfgAttributes(QueueManager[] theQMs, Message[] theMessages)
		throws LocalizedException
	{
		logMethodEntry(log, COLLECT_QM_CNFGEV_ATTRIBUTES_METHOD_NAME);

		QueueManager qm = null;
		String[] cmdArr = null;
		String cmd = null;
		List lines = null;
		List errors = null;
		String line = null;
		String msg = null;
		Object[] row = null;

		String cnfgevAttr = null;
		int idx = 0;
		int idx2 = 0;
		
		boolean found = false;
		
		try
		{
			for (int i = 0; i < theQMs.length; i++)
			{				
				qm = theQMs[i];
			
				if (!qm.isSuccessfulStatus())
				{
					continue;
				}

				// The command array is used only to build the text of HCVHC0014E messages.
				cmdArr = getMQSCCommand(qm.name);
				
				cmd = "";
				
				for(int j = 0; j < cmdArr.length; j++) 
				{ 
					cmd += cmdArr[j] + " "; 
				} 

				lines = new Vector();
				errors = new Vector();

				int exitCode = getOutputFromMQSCCommand(qm.name, 
														QMGR_CNFGEV_SCRIPT_COMMAND,
														lines, errors);

				if (exitCode == NORMAL_EXIT_CODE)
				{
					line = null;
					msg = null;
					row = null;
					cnfgevAttr = null;
					found = false;
					int count = lines.size();

					for (int j = 0; j < count; j++)
					{
						line = (String)lines.get(j);
						msg = PROCESS_LINE_MSG + line;
						logDebug(log, msg);
						line =  line.trim();

						if (line.startsWith(AMQ_TOKEN))
						{
							// AMQ8408 precedes the queue manager details; any other AMQ code is an error
							if (line.startsWith(AMQ8408_TOKEN))
							{
								found = true;
							}
							else
							{
								qm.status = INCOMPLETE_DATA_STATUS;
								msg = getMessageText(HCVHC0014E);
								msg = MessageFormat.format(msg, new String(cmd+" " + QMGR_CNFGEV_SCRIPT_COMMAND ), new String(line));
								qm.message = msg;
								break;
							}					
						}				
						else if (found && line.indexOf(CNFGEV_ATTRIBUTE) != -1)
						{
							// Cutting the line at the attribute name first means that parentheses
							// earlier on the same line are not used. For example,
							// "CONFIGEV(ENABLED)" gives "ENABLED" and "CONFIGEV( )" gives null.
							// Without both parentheses the row is still written, with a null
							// value.
							line = line.substring(line.indexOf(CNFGEV_ATTRIBUTE));
							idx = line.indexOf("(");
							idx2 = line.indexOf(")");
							
							if (idx != -1 && idx2 != -1)
							{
								cnfgevAttr = line.substring(idx + 1, idx2).trim();
								logDebug(log, "Value of " + CNFGEV_ATTRIBUTE + " attribute: " + cnfgevAttr);
								
								if (cnfgevAttr.equals(""))
								{
									cnfgevAttr = null;
								}
							}

							row = new Object[TABLE_COLUMNS[UNIX_MQSERIES_MANAGER_ATTRS_DATA_IDX].length];
							row[0] = qm.name;
							row[1] = getRundate();
							row[2] = CNFGEV_ATTRIBUTE;
							row[3] = cnfgevAttr;
							theMessages[UNIX_MQSERIES_MANAGER_ATTRS_DATA_IDX].getDataVector().add(row);						

							// Stops at the first match, so each manager gets at most one CONFIGEV
							// row.
							break;
						}
					}

					if (lines != null) 
					{ 
						lines.clear(); 
						lines = null; 
					} 
				
					if (errors != null) 
					{ 
						errors.clear(); 
						errors = null; 
					} 				
				}
				else if (exitCode != 10)
				{
					// When errors is empty, get(0) throws, and the run ends with HCVHC0000E.
					String errorLine = (String)errors.get(0);
				
					if (errorLine == null)
					{
						errorLine = "";		
					}
				
					qm.status = ERROR_STATUS;	
					qm.message = errorLine;
				}
			}			
		}
		catch (LocalizedException e)
		{
			logMethodExit(log, COLLECT_QM_CNFGEV_ATTRIBUTES_METHOD_NAME);
			throw e;
		}
		catch (Exception e)
		{
			logException(log, e, COLLECT_QM_CNFGEV_ATTRIBUTES_METHOD_NAME);
			logMethodExit(log, COLLECT_QM_CNFGEV_ATTRIBUTES_METHOD_NAME);
			throw (new LocalizedException(HCVHC0000E, COMMON_MESSAGE_CATALOG, 
					getMessageText(HCVHC0000E), 
					new Object[] {COLLECTOR_NAME, COLLECT_QM_CNFGEV_ATTRIBUTES_METHOD_NAME, e.getClass().getName()}));
		}

		logMethodExit(log, COLLECT_QM_CNFGEV_ATTRIBUTES_METHOD_NAME);

	}
	

	/**
	 * Works like collectQmCnfgAttributes, but runs "DIS QMGR CMDEV" and writes a CMDEV row. Exit
	 * code 10 likewise leaves the manager untouched.
	 */
	private void collectQmCmdEVAttributes(QueueManager[] theQMs, Message[] theMessages)
	throws LocalizedException
	 {
	logMethodEntry(log, COLLECT_QM_CMDEV_ATTRIBUTES_METHOD_NAME); 
		QueueManager qm = null;
		String[] cmdArr = null;
		String cmd = null;
		List lines = null;
		List errors = null;
		String line = null;
		String msg = null;
		Object[] row = null;

		String cmdevAttr = null;
		int idx = 0;
		int idx2 = 0;
		
		boolean found = false;
		
		try
		{
			for (int i = 0; i < theQMs.length; i++)
			{				
				qm = theQMs[i];
			
				if (!qm.isSuccessfulStatus())
				{
					continue;
				}

				cmdArr = getMQSCCommand(qm.name);
				
				cmd = "";
				
				for(int j = 0; j < cmdArr.length; j++) 
				{ 
					cmd += cmdArr[j] + " "; 
				} 

				lines = new Vector();
				errors = new Vector();

				int exitCode = getOutputFromMQSCCommand(qm.name, 
														QMGR_CMDEV_SCRIPT_COMMAND,
														lines, errors);

				if (exitCode == NORMAL_EXIT_CODE)
				{
					line = null;
					msg = null;
					row = null;
					cmdevAttr = null;
					found = false;
					int count = lines.size();

					for (int j = 0; j < count; j++)
					{
						line = (String)lines.get(j);
						msg = PROCESS_LINE_MSG + line;
						logDebug(log, msg);
						line =  line.trim();

						if (line.startsWith(AMQ_TOKEN))
						{
							// AMQ8408 precedes the queue manager details; any other AMQ code is an error
							if (line.startsWith(AMQ8408_TOKEN))
							{
								found = true;
							}
							else
							{
								qm.status = INCOMPLETE_DATA_STATUS;
								msg = getMessageText(HCVHC0014E);
								msg = MessageFormat.format(msg, new String(cmd+" " + QMGR_CMDEV_SCRIPT_COMMAND ), new String(line));
								qm.message = msg;
								break;
							}					
						}				
						else if (found && line.indexOf(CMDEV_ATTRIBUTE) != -1)
						{
							// For example, "CMDEV(DISABLED)" gives "DISABLED"; empty parentheses
							// give a null value cell.
							line = line.substring(line.indexOf(CMDEV_ATTRIBUTE));
							idx = line.indexOf("(");
							idx2 = line.indexOf(")");
							
							if (idx != -1 && idx2 != -1)
							{
								cmdevAttr = line.substring(idx + 1, idx2).trim();
								logDebug(log, "Value of " + CMDEV_ATTRIBUTE + " attribute: " + cmdevAttr);
								
								if (cmdevAttr.equals(""))
								{
									cmdevAttr = null;
								}
							}

							row = new Object[TABLE_COLUMNS[UNIX_MQSERIES_MANAGER_ATTRS_DATA_IDX].length];
							row[0] = qm.name;
							row[1] = getRundate();
							row[2] = CMDEV_ATTRIBUTE;
							row[3] = cmdevAttr;
							theMessages[UNIX_MQSERIES_MANAGER_ATTRS_DATA_IDX].getDataVector().add(row);						

							break;
						}
					}

					if (lines != null) 
					{ 
						lines.clear(); 
						lines = null; 
					} 
				
					if (errors != null) 
					{ 
						errors.clear(); 
						errors = null; 
					} 				
				}
				else if (exitCode != 10)
				{
					String errorLine = (String)errors.get(0);
				
					if (errorLine == null)
					{
						errorLine = "";		
					}
				
					qm.status = ERROR_STATUS;	
					qm.message = errorLine;
				}
			}			
		}
		catch (LocalizedException e)
		{
			logMethodExit(log, COLLECT_QM_CMDEV_ATTRIBUTES_METHOD_NAME);
			throw e;
		}
		catch (Exception e)
		{
			logException(log, e, COLLECT_QM_CMDEV_ATTRIBUTES_METHOD_NAME);
			logMethodExit(log, COLLECT_QM_CMDEV_ATTRIBUTES_METHOD_NAME);
			throw (new LocalizedException(HCVHC0000E, COMMON_MESSAGE_CATALOG, 
					getMessageText(HCVHC0000E), 
					new Object[] {COLLECTOR_NAME, COLLECT_QM_CMDEV_ATTRIBUTES_METHOD_NAME, e.getClass().getName()}));
		}

		logMethodExit(log, COLLECT_QM_CMDEV_ATTRIBUTES_METHOD_NAME);

	}

	/**
	 * Reads SSLKEYR from "DIS QMGR SSLKEYR" into a MANAGER_ATTRS row, then records the permissions
	 * of the key repository location in the permissions table tagged SSLKEYR. Every non-normal
	 * exit code sets ERROR_STATUS from the first line of errors; this method has no exit code 10
	 * case.
	 */
	private void collectQmSSLKeyrAttributes(QueueManager[] theQMs, Message[] theMessages)
		throws LocalizedException
	{
		logMethodEntry(log, COLLECT_QM_SSLKEYR_ATTRIBUTES_METHOD_NAME);

		QueueManager qm = null;
		String[] cmdArr = null;
		String cmd = null;
		List lines = null;
		List errors = null;
		String line = null;
		String msg = null;
		Object[] row = null;

		Vector kds = null;
		File f = null;

		List filePerms = null;
		UnixPermsCollector.FileAttrs fileAttrs = null;
        String sslKeyrAttr = null;
        boolean found = false;
        int idx = 0;
        int idx2 = 0;
		
		try
		{
			for (int i = 0; i < theQMs.length; i++)
			{				
				qm = theQMs[i];
			
				if (!qm.isSuccessfulStatus())
				{
					continue;
				}

				cmdArr = getMQSCCommand(qm.name);
				
				cmd = "";
				
				for(int j = 0; j < cmdArr.length; j++) 
				{ 
					cmd += cmdArr[j] + " "; 
				} 

				// Reset for each manager, so the permissions part below runs only when this
				// manager's output held a non-empty value.
				sslKeyrAttr = null;
				
				lines = new Vector();
				errors = new Vector();

				int exitCode = getOutputFromMQSCCommand(qm.name, 
														QMGR_SSLKEYR_SCRIPT_COMMAND,
														lines, errors);

				if (exitCode == NORMAL_EXIT_CODE)
				{
					line = null;
					msg = null;
					int count = lines.size();
					found = false;
					
					for (int j = 0; j < count; j++)
					{
						line = (String)lines.get(j);
						msg = PROCESS_LINE_MSG + line;
						logDebug(log, msg);
						line =  line.trim();
						
						if (line.startsWith(AMQ_TOKEN))
						{
							// AMQ8408 precedes the queue manager details; any other AMQ code is an error
							if (line.startsWith(AMQ8408_TOKEN))
							{
								found = true;
							}
							else
							{
								qm.status = INCOMPLETE_DATA_STATUS;
								msg = getMessageText(HCVHC0014E);
								msg = MessageFormat.format(msg, new String(cmd+ " "+ QMGR_SSLKEYR_SCRIPT_COMMAND), new String(line));
								qm.message = msg;
								break;
							}					
						}
						else if (found && line.indexOf(SSLKEYR_ATTRIBUTE) != -1)
						{							
							line = line.substring(line.indexOf(SSLKEYR_ATTRIBUTE));
							idx = line.indexOf("(");
							idx2 = line.indexOf(")");
																		
							if (idx != -1 && idx2 != -1)
							{
								sslKeyrAttr = line.substring(idx + 1, idx2).trim();
								logDebug(log, "Value of " + SSLKEYR_ATTRIBUTE + " attribute: " + sslKeyrAttr);
								if (sslKeyrAttr.equals(""))
								{
									sslKeyrAttr=null;
								}
							}
							
							row=new Object[TABLE_COLUMNS[UNIX_MQSERIES_MANAGER_ATTRS_DATA_IDX].length];
							row[0] = qm.name;
							row[1] = getRundate();
							row[2] = SSLKEYR_ATTRIBUTE;
							row[3] = sslKeyrAttr;
							theMessages[UNIX_MQSERIES_MANAGER_ATTRS_DATA_IDX].getDataVector().add(row);						
								
							break;
						}
					}
					
					if (lines != null) 
					{ 
						lines.clear(); 
						lines = null; 
					} 
					
					if (errors != null) 
					{ 
						errors.clear(); 
						errors = null; 
					} 
				}
				else
				{
					String errorLine = (String)errors.get(0);
					
					if (errorLine == null)
					{
						errorLine = "";		
					}
					
					qm.status = ERROR_STATUS;	
					qm.message = errorLine;
				}
			
				// ".kdb" is appended unless already present. For example,
				// "/var/mqm/qmgrs/QM1/ssl/key" becomes "/var/mqm/qmgrs/QM1/ssl/key.kdb". If that
				// is an existing file, its parent "/var/mqm/qmgrs/QM1/ssl" is walked; an existing
				// directory is walked as it is; a missing path falls back to its parent directory.
				if (sslKeyrAttr != null)
				{
					String sslKeyDir = sslKeyrAttr;
					if (!sslKeyrAttr.endsWith(KDB_EXT))
					{
						sslKeyDir += KDB_EXT;
					}
										
					f = new File(sslKeyDir);
					
					if (f.exists())
					{
						// a key database file: collect its whole directory
						if (!f.isDirectory())
						{
							// A value with no "/" gives -1 here, so substring throws and the run
							// ends with HCVHC0000E.
							int pos = sslKeyDir.lastIndexOf('/');
							sslKeyDir = sslKeyDir.substring(0, pos);
							f = new File(sslKeyDir);
						}
					}
					else
					{
						logDebug(log, FILE_NOT_EXIST_MSG + sslKeyDir);
						int pos = sslKeyDir.lastIndexOf('/');
						sslKeyDir = sslKeyDir.substring(0, pos);
						f = new File(sslKeyDir);
					}
				
					if (f.exists())
					{
						// The directory itself is listed first and listFiles adds everything below
						// it, so the directory gets its own permissions row. Here FILE_NAME comes
						// from fileAttrs.name rather than from a built path.
						kds = new Vector();
						kds.add(f.getAbsolutePath());
						
						listFiles(f, kds);
								
						filePerms = collectFilePermissions(kds, true, null, false);
				
						if (filePerms != null)
						{
							fileAttrs = null;
					
							int permCount = filePerms.size();
					
							for (int j = 0; j < permCount; j++)
							{
								fileAttrs = (UnixPermsCollector.FileAttrs)filePerms.get(j);

								row = new Object[TABLE_COLUMNS[UNIX_MQSERIES_FILE_PERMS_DATA_IDX].length];
								row[0] = qm.name;
								row[1] = getRundate();
								row[2] = SSLKEYR_ATTRIBUTE;
								row[3] = fileAttrs.name;
				
								if (fileAttrs.fileExists)
								{
									row[4] = new Short((short)1);
								}
								else
								{
									row[4] = new Short((short)0);
								}

								row[5] = fileAttrs.owner;
								row[6] = fileAttrs.group;
								row[7] = fileAttrs.textPerms;
								row[8] = fileAttrs.octalPerms;
			
								theMessages[UNIX_MQSERIES_FILE_PERMS_DATA_IDX].getDataVector().add(row);							
							}
						}							
					}
					else
					{
						// When even the fallback directory is missing, one row with FILE_EXIST 0
						// is written; owner, group and permission cells stay null.
						row = new Object[TABLE_COLUMNS[UNIX_MQSERIES_FILE_PERMS_DATA_IDX].length];
						row[0] = qm.name;
						row[1] = getRundate();
						row[2] = SSLKEYR_ATTRIBUTE;
						row[3] = sslKeyDir;
				
						row[4] = new Short((short)0);

						theMessages[UNIX_MQSERIES_FILE_PERMS_DATA_IDX].getDataVector().add(row);
						
						logDebug(log, FILE_NOT_EXIST_MSG + sslKeyDir);
					}
				}
			}			
		}
		catch (LocalizedException e)
		{
			logMethodExit(log, COLLECT_QM_SSLKEYR_ATTRIBUTES_METHOD_NAME);
			throw e;
		}
		catch (Exception e)
		{
			logException(log, e, COLLECT_QM_SSLKEYR_ATTRIBUTES_METHOD_NAME);
			logMethodExit(log, COLLECT_QM_SSLKEYR_ATTRIBUTES_METHOD_NAME);
			throw (new LocalizedException(HCVHC0000E, COMMON_MESSAGE_CATALOG, 
					getMessageText(HCVHC0000E), 
					new Object[] {COLLECTOR_NAME, COLLECT_QM_SSLKEYR_ATTRIBUTES_METHOD_NAME, e.getClass().getName()}));
		}

		logMethodExit(log, COLLECT_QM_SSLKEYR_ATTRIBUTES_METHOD_NAME);
	}

	/**
	 * Same flow as collectQmCnfgAttributes, for "DIS QMGR CHAD". The difference is that every
	 * non-normal exit code, 10 included, sets ERROR_STATUS from the first line of errors.
	 */
	private void collectQmChadAttributes(QueueManager[] theQMs, Message[] theMessages)
		throws LocalizedException
	{
		logMethodEntry(log, COLLECT_QM_CHAD_ATTRIBUTES_METHOD_NAME);

		QueueManager qm = null;
		String[] cmdArr = null;
		String cmd = null;
		List lines = null;
		List errors = null;
		String line = null;
		String msg = null;
		Object[] row = null;

		String chadAttr = null;
		int idx = 0;
		int idx2 = 0;
		
		boolean found = false;
		
		try
		{
			for (int i = 0; i < theQMs.length; i++)
			{				
				qm = theQMs[i];
			
				if (!qm.isSuccessfulStatus())
				{
					continue;
				}

				cmdArr = getMQSCCommand(qm.name);
				
				cmd = "";
				
				for(int j = 0; j < cmdArr.length; j++) 
				{ 
					cmd += cmdArr[j] + " "; 
				} 

				lines = new Vector();
				errors = new Vector();

				int exitCode = getOutputFromMQSCCommand(qm.name, 
														QMGR_CHAD_SCRIPT_COMMAND,
														lines, errors);

				if (exitCode == NORMAL_EXIT_CODE)
				{
					line = null;
					msg = null;
					row = null;
					chadAttr = null;
					found = false;
					int count = lines.size();

					for (int j = 0; j < count; j++)
					{
						line = (String)lines.get(j);
						msg = PROCESS_LINE_MSG + line;
						logDebug(log, msg);
						line =  line.trim();

						if (line.startsWith(AMQ_TOKEN))
						{
							// AMQ8408 precedes the queue manager details; any other AMQ code is an error
							if (line.startsWith(AMQ8408_TOKEN))
							{
								found = true;
							}
							else
							{
								qm.status = INCOMPLETE_DATA_STATUS;
								msg = getMessageText(HCVHC0014E);
								msg = MessageFormat.format(msg, new String(cmd+ " " + QMGR_CHAD_SCRIPT_COMMAND), new String(line));
								qm.message = msg;
								break;
							}
						}				
						else if (found && line.indexOf(CHAD_ATTRIBUTE) != -1)
						{ 
							// For example, "CHAD(DISABLED)" gives "DISABLED"; empty parentheses
							// store null.
							line = line.substring(line.indexOf(CHAD_ATTRIBUTE));
						
							idx = line.indexOf("(");
							idx2 = line.indexOf(")");
						
							if (idx != -1 && idx2 != -1)
							{
								chadAttr = line.substring(idx + 1, idx2).trim();
								logDebug(log, "Value of " + CHAD_ATTRIBUTE + " attribute: " + chadAttr);
								if (chadAttr.equals(""))
								{
									chadAttr = null;
								}
							}

							row = new Object[TABLE_COLUMNS[UNIX_MQSERIES_MANAGER_ATTRS_DATA_IDX].length];
							row[0] = qm.name;
							row[1] = getRundate();
							row[2] = CHAD_ATTRIBUTE;
							row[3] = chadAttr;
							theMessages[UNIX_MQSERIES_MANAGER_ATTRS_DATA_IDX].getDataVector().add(row);
														
							break;
						}
					}

					if (lines != null) 
					{ 
						lines.clear(); 
						lines = null; 
					} 
					
					if (errors != null) 
					{ 
						errors.clear(); 
						errors = null; 
					}
				}
				else
				{
					String errorLine = (String)errors.get(0);
					
					if (errorLine == null)
					{
						errorLine = "";		
					}
					
					qm.status = ERROR_STATUS;	
					qm.message = errorLine;
				}
			}		
		}
		catch (LocalizedException e)
		{
			logMethodExit(log, COLLECT_QM_CHAD_ATTRIBUTES_METHOD_NAME);
			throw e;
		}
		catch (Exception e)
		{
			logException(log, e, COLLECT_QM_CHAD_ATTRIBUTES_METHOD_NAME);
			logMethodExit(log, COLLECT_QM_CHAD_ATTRIBUTES_METHOD_NAME);
			throw (new LocalizedException(HCVHC0000E, COMMON_MESSAGE_CATALOG, 
					getMessageText(HCVHC0000E), 
					new Object[] {COLLECTOR_NAME, COLLECT_QM_CHAD_ATTRIBUTES_METHOD_NAME, e.getClass().getName()}));
		}

		logMethodExit(log, COLLECT_QM_CHAD_ATTRIBUTES_METHOD_NAME);
	}
	
	
	/*====================================================================================================
	 * This method obtains the list of remote queues with their queue types.
	 *===================================================================================================*/
	private void collectRemoteQueues(QueueManager[] theQMs, Message[] theMessages) throws LocalizedException
	{
		// Uses "DIS QR(*)". Once the AMQ8409 line has been seen, every following non-AMQ line
		// gives one three-cell row: manager, queue name, queue type.
		logMethodEntry(log,COLLECT_REMOTE_QUEUES);
		QueueManager qm=null;
		String[] cmdArr=null;
		String cmd=null;
		List lines=null;
		List errors=null;
		String line=null;
		String msg=null;
		Object[] row=null;
		String queueName=null;
		String queueType=null;
		
		boolean found=false;
		
		try
		{
			for (int i=0; i<theQMs.length;i++)
			{
				qm=theQMs[i];
				if(!qm.isSuccessfulStatus())
				{
					continue;
				}
				cmdArr=getMQSCCommand(qm.name);
				cmd="";
				for(int j=0; j<cmdArr.length;j++) 
				{ 
					cmd+=cmdArr[j]+" "; 
				}
				lines=new Vector();
				errors=new Vector();
				// Any non-normal exit code sets ERROR_STATUS from the first line of errors.
				int exitCode=getOutputFromMQSCCommand(qm.name,QMGR_QR_SCRIPT_COMMAND,lines,errors);
				if(exitCode==NORMAL_EXIT_CODE)
				{
					line=null;
					msg=null;
					row=null;
					found=false;
					queueName=null;
					queueType=null;
					int count=lines.size();
					for(int j=0; j<count; j++)
					{
						line=(String)lines.get(j);
						msg=PROCESS_LINE_MSG+line;
						logDebug(log,msg);
						line=line.trim();
						
						if(line.startsWith(AMQ_TOKEN)){
							if(line.startsWith(AMQ8409_TOKEN))
							{
								found=true;
							}
							else
							{
								qm.status=INCOMPLETE_DATA_STATUS;
								msg=getMessageText(HCVHC0014E);
								msg=MessageFormat.format(msg,new String(cmd+" " + QMGR_QR_SCRIPT_COMMAND), new String(line));
								qm.message = msg;
								break;
							}
						}
						else if (found)
						{
							// each line holds QUEUE(name) followed by TYPE(type)
							StringTokenizer token= new StringTokenizer(line);
							// Reads whitespace-separated tokens in pairs and takes the text
							// between the parentheses of each. For example, "QUEUE(Q1)
							// TYPE(QREMOTE)" gives Q1 and QREMOTE. The two values are not reset
							// between lines, so a line without parentheses repeats the previous
							// pair; with more than one pair on a line, the last pair wins. A token
							// with "(" but no ")" makes substring throw.
							while (token.hasMoreTokens()) {
								String str = token.nextToken();
								str = str.trim();
								log.debug("line1: " + str);
								if(str.indexOf("(")!=-1 )
									queueName=str.substring(str.indexOf("(")+1,str.indexOf(")"));
								
								if("".equals(queueName)) queueName=null;
								
								if (token.hasMoreTokens()) {
									str = token.nextToken();
									log.debug("line2: " + str);
									if(str.indexOf("(") != -1)  
										queueType = str.substring(str.indexOf("(")+1, str.indexOf(")"));
									
									if("".equals(queueType)) queueType=null;
								}
							}
							
							row=new Object[TABLE_COLUMNS[UNIX_MQSERIES_REMOTE_QUEUE_DATA_IDX].length];
							row[0] = qm.name;
							row[1] = queueName;
							row[2] = queueType;
							theMessages[UNIX_MQSERIES_REMOTE_QUEUE_DATA_IDX].getDataVector().add(row);
							
						}
						
					}
					
				if(lines!=null)
				{
					lines.clear();
					lines=null;
				}
				
				if(errors!=null)
				{
					errors.clear();
					errors=null;
				}
				
			}
			else
			{
				String errorLine=(String)errors.get(0);
				if(errorLine==null)
				{
					errorLine="";
				}
				qm.status=ERROR_STATUS;
				qm.message=errorLine;
			}
		}
		}
		catch(LocalizedException e)
		{
			logMethodExit(log, COLLECT_REMOTE_QUEUES);
			throw e;
		}
		catch(Exception e)
		{
			logException(log, e, COLLECT_REMOTE_QUEUES);
			logMethodExit(log, COLLECT_REMOTE_QUEUES);
			throw (new LocalizedException(HCVHC0000E, COMMON_MESSAGE_CATALOG, 
					getMessageText(HCVHC0000E), 
					new Object[] {COLLECTOR_NAME, COLLECT_REMOTE_QUEUES, e.getClass().getName()}));
		}

		logMethodExit(log, COLLECT_REMOTE_QUEUES);
	}

	
	/**
	 * Logs its entry and returns null for any input.
	 */
	private String getName(String line){
		logMethodEntry(log, "getNameMethod");

		return null;	
	}

	/**
	 * Runs the channel DISPLAY command for each manager whose status is successful. After the
	 * AMQ8414 line, each line is parsed into ATTR(value) pairs, and each pair becomes a row with
	 * the current channel name. Every non-normal exit code sets ERROR_STATUS from the first line
	 * of errors.
	 */
	private void collectChannelAttributes(QueueManager[] theQMs, Message[] theMessages)
		throws LocalizedException
	{
		logMethodEntry(log, COLLECT_CHANNEL_ATTRIBUTES_METHOD_NAME);

		QueueManager qm = null;
		String[] cmdArr = null;
		String cmd = null;
		List lines = null;
		List errors = null;
		String line = null;
		String msg = null;
		Object[] row = null;

		String channel = null;
		String attr = null;
		String value = null;
		boolean found = false;
		int idx2 = 0;
		int idx = 0; 
		
		try
		{
			
			for (int i = 0; i < theQMs.length; i++)
			{				
				qm = theQMs[i];
			
				if (!qm.isSuccessfulStatus())
				{
					continue;
				}

				cmdArr = getMQSCCommand(qm.name);
				
				cmd = "";
				
				for(int j = 0; j < cmdArr.length; j++) 
				{ 
					cmd += cmdArr[j] + " "; 
				} 

				lines = new Vector();
				errors = new Vector();

				int exitCode = getOutputFromMQSCCommand(qm.name, 
														CHANNEL_ATTRS_SCRIPT_COMMAND,
														lines, errors);

				if (exitCode == NORMAL_EXIT_CODE)
				{
					line = null;
					msg = null;
					row = null;
					channel = null;
					attr = null;
					value = null;
					found = false;
					
					int count = lines.size();

					for (int j = 0; j < count; j++)
					{
						line = (String)lines.get(j);
						msg = PROCESS_LINE_MSG + line;
						logDebug(log, msg);
						line =  line.trim();
					
						if(line.startsWith(AMQ_TOKEN)){
							// AMQ8414 precedes the channel details; any other AMQ code is an error
							if(line.startsWith(AMQ8414_TOKEN)){
								found = true;
							}
							else
							{
								qm.status = INCOMPLETE_DATA_STATUS;
								msg = getMessageText(HCVHC0014E);
								msg = MessageFormat.format(msg, new String(cmd+" " + CHANNEL_ATTRS_SCRIPT_COMMAND), new String(line));
								qm.message = msg;
								break;
							}
						}				
						else if(found)
						{ 
							// A line containing CHANNEL sets the channel name from its first
							// parentheses, and parsing continues after the ")". The name then
							// carries over to the following lines until the next CHANNEL line.
							if(line.indexOf(CHANNEL_TOKEN)!=-1){
								idx = line.indexOf("(");
								idx2= line.indexOf(")");
								
								if(idx!=-1 && idx2!=-1){
									channel = line.substring(idx+1, idx2).trim();
																										
									logDebug(log,"Channel name: " + channel);							
									
									if(channel.equals("")){
										channel=null;
									}
									line = line.substring(idx2+1).trim();
								}
							}
							
							// Peels pairs off the front of the remaining text while any of the six
							// attribute names appears anywhere in it, so other pairs placed before
							// them are written too. For example, "MCAUSER( ) PUTAUT(DEF)" gives
							// (MCAUSER, null), then (PUTAUT, DEF). A missing "(" or ")" ends the
							// line.
							while(line.indexOf(CHLTYPE_ATTRIBUTE)!=-1 || line.indexOf(MCAUSER_ATTRIBUTE)!=-1 || line.indexOf(SSLCIPH_ATTRIBUTE)!=-1 || line.indexOf(PUTAUT_ATTRIBUTE)!= -1 || line.indexOf(SSLCAUTH_ATTRIBUTE)!=-1 || line.indexOf(SSLPEER_ATTRIBUTE)!=-1){
								idx = line.indexOf("(");
								
								if (idx == -1)
								{
									break;
								}
														
								attr=line.substring(0,idx).trim();
							
								if (attr.equals(""))
								{
									attr = null;
								}

								idx2 = line.indexOf(")");					
					
								if (idx2 == -1)
								{
									break;
								}							
					
								value = line.substring(idx + 1, idx2).trim();
					
								if (log.isDebugEnabled())
								{
									logDebug(log, "Value of " + attr + " attribute: " + value);	
								}

								if (value.equals(""))
								{
									value = null;
								}
							
								line = line.substring(idx2 + 1).trim();
							
								row = new Object[TABLE_COLUMNS[UNIX_MQSERIES_CHANNEL_ATTRS_DATA_IDX].length];
							
								row[0] = qm.name;
								row[1] = getRundate();
								row[2] = channel;
								row[3] = attr;
								row[4] = value;
							
								theMessages[UNIX_MQSERIES_CHANNEL_ATTRS_DATA_IDX].getDataVector().add(row);
							}
						}
					}

					if (lines != null) 
					{ 
						lines.clear(); 
						lines = null; 
					} 
				
					if (errors != null) 
					{ 
						errors.clear(); 
						errors = null; 
					} 					
				}
				else
				{
					String errorLine = (String)errors.get(0);
					
					if (errorLine == null)
					{
						errorLine = "";		
					}
					
					qm.status = ERROR_STATUS;	
					qm.message = errorLine;
				}			
			}
		}
		catch (LocalizedException e)
		{
			logMethodExit(log, COLLECT_CHANNEL_ATTRIBUTES_METHOD_NAME);
			throw e;
		}
		catch (Exception e)
		{
			logException(log, e, COLLECT_CHANNEL_ATTRIBUTES_METHOD_NAME);
			logMethodExit(log, COLLECT_CHANNEL_ATTRIBUTES_METHOD_NAME);
			throw (new LocalizedException(HCVHC0000E, COMMON_MESSAGE_CATALOG, 
					getMessageText(HCVHC0000E), 
					new Object[] {COLLECTOR_NAME, COLLECT_CHANNEL_ATTRIBUTES_METHOD_NAME, e.getClass().getName()}));
		}

		logMethodExit(log, COLLECT_CHANNEL_ATTRIBUTES_METHOD_NAME);
	}		
	
	/**
	 * Adds the absolute path of every entry below the directory, depth first, recursing into each
	 * subdirectory after adding it. When File.listFiles returns null, for a non-directory or on an
	 * I/O error, nothing is added.
	 */
	private void listFiles(File aDirectory, List theFiles)
	{
		File[] fileList = aDirectory.listFiles();
		
		if (fileList != null)
		{
			for (int i = 0; i < fileList.length; i++)
			{
				if (!fileList[i].isDirectory())
				{
					theFiles.add(fileList[i].getAbsolutePath());
				}
				else
				{
					theFiles.add(fileList[i].getAbsolutePath());
					listFiles(fileList[i], theFiles);
				}
			}
		}	
	}
	
	/**
	 * Builds the dmpmqaut command run as MQM_USER through the inherited getMQCommand. "-m" and the
	 * manager name travel as one argument; for example, QM1 gives "-m QM1".
	 */
	private String[] getAuthorizationCommand(final String aParam)
	{
		String[] cmd = getMQCommand(MQM_USER, "/usr/bin/dmpmqaut", "-m " + aParam);
		return cmd;
	}
}
