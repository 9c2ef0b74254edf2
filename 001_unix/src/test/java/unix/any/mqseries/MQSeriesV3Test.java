/*
 * Tests the MQSeriesV3 and MQSeriesV3test collectors, each run once through ClientRun against
 * managers written under /var/mqm. The output is kept in static maps shared by every test. Before
 * the class, any existing mqs.ini is saved, then a new one naming TQ1, TQ2 and TQ3 is written with
 * their qm.ini, status and command output files, and both collectors are run. After the class, the
 * manager folders are removed and mqs.ini is restored. The tests need write access to /var/mqm and
 * pick each manager's rows with rows.
 */
package unix.any.mqseries;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.scm.client.ClientRun;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs both collectors once through the client's start, on the MQSeries command stand-in
 * (stubs/mq, installed by the build command) and on managers written under /var/mqm: TQ1 running
 * with every file, TQ2 ended, TQ3 running without manager attributes.
 */
public class MQSeriesV3Test {

	private static final File MQS_INI = new File("/var/mqm/mqs.ini");
	private static final String TQ1 = "/var/mqm/qmgrs/TQ1";
	/**
	 * Null when no mqs.ini existed before the tests; removeTheManagers then deletes the written
	 * one instead of restoring it.
	 */
	private static byte[] savedMqsIni;
	private static Map<String, List<String[]>> v3;
	private static Map<String, List<String[]>> v3test;

	private static void write(String path, String text) throws Exception {
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}

	@BeforeClass
	public static void runOnThreeManagers() throws Exception {
		savedMqsIni = MQS_INI.exists() ? Files.readAllBytes(MQS_INI.toPath()) : null;
		String mqsIni = "AllQueueManagers:\n   DefaultPrefix=/var/mqm\n";
		for (String name : new String[] { "TQ1", "TQ2", "TQ3" }) {
			// Each manager stanza gives Name, Prefix and Directory; for TQ1 these are TQ1,
			// /var/mqm and TQ1, matching the files written below under /var/mqm/qmgrs/TQ1.
			mqsIni += "QueueManager:\n   Name=" + name + "\n   Prefix=/var/mqm\n   Directory=" + name + "\n";
		}
		write(MQS_INI.getPath(), mqsIni);

		// The Service and ServiceComponent stanzas here also feed the OAM stanza table checked in
		// qmIniStanzasAndServiceStanzasBecomeRows.
		String qmIni = "#* qm.ini *#\nLog:\n   LogPrimaryFiles=3\nService:\n   Name=AuthorizationService\n   EntryPoints=13\n"
				+ "ServiceComponent:\n   Service=AuthorizationService\n   Name=MQSeries.UNIX.auth.service\n";
		write(TQ1 + "/qm.ini", qmIni);
		// "Running" for TQ1 and TQ3 against "Ended normally" for TQ2 decides which managers get
		// command rows.
		write(TQ1 + "/status", "Running\n");
		// SSLKEYR points at TQ1/ssl/key, so the ssl folder and its key.kdb and key.sth get
		// permission rows. The blank "CMDEV( )" must become a null value.
		write(TQ1 + "/attributes", "CHAD(DISABLED)\nSSLKEYR(" + TQ1 + "/ssl/key)\nCONFIGEV(ENABLED)\nCMDEV( )\n");
		write(TQ1 + "/channels", "CHANNEL(TO.TQ2)   CHLTYPE(SDR)\nSSLCIPH(TLS_RSA_WITH_AES_128_CBC_SHA)\n"
				+ "MCAUSER( )   PUTAUT(DEF)\n\nCHANNEL(SVRCONN.1)\nCHLTYPE(SVRCONN)   SSLPEER(CN=peer)\n");
		write(TQ1 + "/queues", "REMOTE.Q1\nREMOTE.Q2\n");
		// Three records split by dashed lines; the last has no separator after it and must still
		// be kept.
		write(TQ1 + "/authorities", "profile:     SYSTEM.ADMIN.COMMAND.QUEUE\nobject type: queue\nentity:      mqm\n"
				+ "entity type: group\nauthority:   allmqi dlt chg dsp clr\n- - - - - - - -\n"
				+ "profile:     @class\nobject type: qmgr\nentity:      admins\nentity type: group\nauthority:   crt\n"
				+ "- - - - - - - -\nprofile:     TQ1\nobject type: qmgr\nentity:      app\nentity type: principal\nauthority:   connect inq\n");
		write(TQ1 + "/ssl/key.kdb", "");
		write(TQ1 + "/ssl/key.sth", "");
		// Mode 600 on both key files is expected below as -rw-------|0600.
		new ProcessBuilder("chmod", "600", TQ1 + "/ssl/key.kdb", TQ1 + "/ssl/key.sth").start().waitFor();
		new ProcessBuilder("chmod", "640", TQ1 + "/qm.ini").start().waitFor();
		write("/var/mqm/qmgrs/TQ2/qm.ini", qmIni);
		write("/var/mqm/qmgrs/TQ2/status", "Ended normally\n");
		write("/var/mqm/qmgrs/TQ3/qm.ini", qmIni);
		write("/var/mqm/qmgrs/TQ3/status", "Running\n");

		// Run once for the whole class: ClientRun keeps table order in a LinkedHashMap, which the
		// table-order assertions rely on.
		v3 = ClientRun.tables("unix.any.mqseries.MQSeriesV3");
		v3test = ClientRun.tables("unix.any.mqseries.MQSeriesV3test");
	}

	@AfterClass
	public static void removeTheManagers() throws Exception {
		new ProcessBuilder("rm", "-rf", TQ1, "/var/mqm/qmgrs/TQ2", "/var/mqm/qmgrs/TQ3").start().waitFor();
		if (savedMqsIni != null) Files.write(MQS_INI.toPath(), savedMqsIni);
		else MQS_INI.delete();
	}

	/** The rows of a V3 table for one manager, without the RUNDATE column, each joined with '|'. */
	private static List<String> rows(String table, String manager) {
		List<String[]> rows = v3.get(table);
		// Whether column 1 is RUNDATE is checked from the header, and that column is dropped so
		// expected rows do not depend on when the run happened.
		boolean rundate = rows.get(0)[1].equals("RUNDATE");
		List<String> found = new ArrayList<String>();
		for (String[] row : rows.subList(1, rows.size())) {
			if (!row[0].equals(manager)) continue;
			List<String> values = new ArrayList<String>(Arrays.asList(row));
			if (rundate) values.remove(1);
			String joined = values.toString();
			// List.toString gives "[TQ1, OK, null]"; cutting the brackets and replacing ", " gives
			// "TQ1|OK|null".
			found.add(joined.substring(1, joined.length() - 1).replace(", ", "|"));
		}
		return found;
	}

	@Test
	public void mqSeriesV3FillsItsEightTables() {
		assertEquals(Arrays.asList("UNIX_MQSERIES_STATUS_V3", "UNIX_MQSERIES_QMINI_STANZAS_V3", "UNIX_MQSERIES_OAM_STANZAS_V3",
				"UNIX_MQSERIES_AUTHORITIES_V3", "UNIX_MQSERIES_MANAGER_ATTRS_V3", "UNIX_MQSERIES_CHANNEL_ATTRS_V3",
				"UNIX_MQSERIES_FILE_PERMS_V3", "UNIX_MQSERIES_REMOTE_QUEUE_V3"), new ArrayList<String>(v3.keySet()));
		assertEquals(Arrays.asList("TQ1|OK|null"), rows("UNIX_MQSERIES_STATUS_V3", "TQ1"));
		assertEquals(Arrays.asList("TQ1|CHAD|DISABLED", "TQ1|SSLKEYR|" + TQ1 + "/ssl/key", "TQ1|CONFIGEV|ENABLED", "TQ1|CMDEV|null"),
				rows("UNIX_MQSERIES_MANAGER_ATTRS_V3", "TQ1"));
		assertEquals(Arrays.asList("TQ1|REMOTE.Q1|QREMOTE", "TQ1|REMOTE.Q2|QREMOTE"), rows("UNIX_MQSERIES_REMOTE_QUEUE_V3", "TQ1"));
		// The qm.ini row comes first; its owner and group are expected to be root, the user that
		// writes the files here.
		assertEquals("TQ1|QM_INI|" + TQ1 + "/qm.ini|1|root|root|-rw-r-----|0640", rows("UNIX_MQSERIES_FILE_PERMS_V3", "TQ1").get(0));
	}

	@Test
	public void mqSeriesV3testGivesTheSameDataUnderTestTableNames() {
		assertEquals(v3.size(), v3test.size());
		Iterator<String> names = v3test.keySet().iterator();
		for (String name : v3.keySet()) {
			String testName = names.next();
			// Table names must match pairwise in order with only _V3 turned into _T3; headers and
			// row counts are compared, not row contents.
			assertEquals(name.replace("_V3", "_T3"), testName);
			assertEquals(v3.get(name).size(), v3test.get(testName).size());
			assertArrayEquals(v3.get(name).get(0), v3test.get(testName).get(0));
		}
	}

	@Test
	public void aManagerThatIsNotRunningHasNoMqscRows() {
		// TQ2's status "Ended normally" gives NR, and none of the command-based tables has a row
		// for it.
		assertEquals(Arrays.asList("TQ2|NR|null"), rows("UNIX_MQSERIES_STATUS_V3", "TQ2"));
		for (String table : new String[] { "UNIX_MQSERIES_AUTHORITIES_V3", "UNIX_MQSERIES_MANAGER_ATTRS_V3",
				"UNIX_MQSERIES_CHANNEL_ATTRS_V3", "UNIX_MQSERIES_REMOTE_QUEUE_V3" }) {
			assertEquals(table, 0, rows(table, "TQ2").size());
		}
	}

	@Test
	public void anUnexpectedAmqLineMarksTheDataIncomplete() {
		List<String> status = rows("UNIX_MQSERIES_STATUS_V3", "TQ3");
		assertEquals(1, status.size());
		// TQ3 runs without an attributes file, so its only status row is ID with the error text
		// from its first runmqsc command, and it gets no manager attribute rows.
		assertTrue(status.get(0), status.get(0).startsWith("TQ3|ID|The /bin/sh -c LANG=C su - mqm -c \"/usr/bin/runmqsc TQ3\"  DIS QMGR CHAD "
				+ "command returned the following error message: AMQ8147"));
		assertEquals(0, rows("UNIX_MQSERIES_MANAGER_ATTRS_V3", "TQ3").size());
	}

	@Test
	public void authorityRecordsAreSplitOnSeparatorsAndTheLastOneIsKept() {
		assertEquals(Arrays.asList("TQ1|queue|SYSTEM.ADMIN.COMMAND.QUEUE|mqm|allmqi dlt chg dsp clr", "TQ1|qmgr|@class|admins|crt",
				"TQ1|qmgr|TQ1|app|connect inq"), rows("UNIX_MQSERIES_AUTHORITIES_V3", "TQ1"));
		// TQ3 has no authority records: nothing of TQ1's is written again under its name
		assertEquals(0, rows("UNIX_MQSERIES_AUTHORITIES_V3", "TQ3").size());
	}

	@Test
	public void aFailingDspmqIsAnError() throws Exception {
		File aside = new File("/var/mqm/mqs.ini.aside");
		// Moving mqs.ini aside makes dspmq fail; the finally block puts it back so the shared
		// files stay intact for the remaining tests.
		MQS_INI.renameTo(aside);
		Map<String, List<String[]>> tables;
		try {
			tables = ClientRun.tables("unix.any.mqseries.MQSeriesV3");
		} finally {
			aside.renameTo(MQS_INI);
		}
		String error = tables.get("ERROR_LOG").get(1)[0];
		assertTrue(error, error.startsWith("HCVHC0014E: The /bin/sh -c LANG=C /usr/bin/dspmq  command returned the following error message: "));
	}

	@Test
	public void channelAttributesSpreadOverSeveralLines() {
		// TO.TQ2's attributes span three lines and the blank line ends it; "MCAUSER( )" gives
		// null.
		assertEquals(Arrays.asList("TQ1|TO.TQ2|CHLTYPE|SDR", "TQ1|TO.TQ2|SSLCIPH|TLS_RSA_WITH_AES_128_CBC_SHA", "TQ1|TO.TQ2|MCAUSER|null",
				"TQ1|TO.TQ2|PUTAUT|DEF", "TQ1|SVRCONN.1|CHLTYPE|SVRCONN", "TQ1|SVRCONN.1|SSLPEER|CN=peer"),
				rows("UNIX_MQSERIES_CHANNEL_ATTRS_V3", "TQ1"));
	}

	@Test
	public void theKeyRepositoryDirectoryAndItsFilesGetPermissionRows() {
		List<String> perms = rows("UNIX_MQSERIES_FILE_PERMS_V3", "TQ1");
		assertEquals(4, perms.size());
		// Row 0 is QM_INI and row 1 the ssl folder; rows 2 and 3 are sorted before comparing,
		// since File.list returns entries in no fixed order.
		assertEquals("TQ1|SSLKEYR|" + TQ1 + "/ssl|1|root|root|drwxr-xr-x|0755", perms.get(1));
		List<String> files = new ArrayList<String>(perms.subList(2, 4));
		Collections.sort(files);
		assertEquals(Arrays.asList("TQ1|SSLKEYR|" + TQ1 + "/ssl/key.kdb|1|root|root|-rw-------|0600",
				"TQ1|SSLKEYR|" + TQ1 + "/ssl/key.sth|1|root|root|-rw-------|0600"), files);
	}

	@Test
	public void qmIniStanzasAndServiceStanzasBecomeRows() {
		List<String> stanzas = rows("UNIX_MQSERIES_QMINI_STANZAS_V3", "TQ1");
		Collections.sort(stanzas);
		// Sorted before comparing, so the order of stanza rows does not matter.
		assertEquals(Arrays.asList("TQ1|Log|LogPrimaryFiles|3", "TQ1|ServiceComponent|Name|MQSeries.UNIX.auth.service",
				"TQ1|ServiceComponent|Service|AuthorizationService", "TQ1|Service|EntryPoints|13", "TQ1|Service|Name|AuthorizationService"),
				stanzas);
		// One row each for the Service stanza's Name and the ServiceComponent stanza's Name, in
		// file order.
		assertEquals(Arrays.asList("TQ1|SERVICE_STANZA|AuthorizationService", "TQ1|SERVICE_COMPONENT_STANZA|MQSeries.UNIX.auth.service"),
				rows("UNIX_MQSERIES_OAM_STANZAS_V3", "TQ1"));
	}
}
