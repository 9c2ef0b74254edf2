/*
 * Tests the exec and find methods of AbstractLocalCollector through a StanzaV1 instance, on shell
 * commands and on files in a temporary folder. exec output lines are sorted before they are
 * compared, so the checks do not depend on line order.
 */
package com.ibm.jacx.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import any.any.StanzaV1;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AbstractLocalCollectorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Any concrete subclass serves; StanzaV1 is used only to reach the inherited exec and find.
	 */
	private final AbstractLocalCollector collector = new StanzaV1();

	private static List<String> list(Iterator lines) {
		List<String> list = new ArrayList<String>();
		while (lines.hasNext()) list.add(lines.next().toString());
		Collections.sort(list);
		return list;
	}

	/**
	 * The timeout turns a hang into a failure, for example when a command blocks on a full
	 * standard error pipe that is never read.
	 */
	@Test(timeout = 20000)
	public void execGivesTheStandardOutputLines() throws Exception {
		// The extra spaces vanish because echo receives "a" and "b" as two arguments.
		assertEquals("[a b]", list(collector.exec("echo  a   b")).toString());
		// Only standard output comes back; "two" went to standard error and is not among the
		// lines.
		assertEquals("[one, three]", list(collector.exec(new String[] { "sh", "-c", "echo one; echo two >&2; echo three" })).toString());
		// more on standard error than its pipe holds
		assertEquals("[done]", list(collector.exec(new String[] { "sh", "-c", "head -c 200000 /dev/zero >&2; echo done" })).toString());
		try {
			collector.exec("/no/such/command");
			fail();
		} catch (IOException expected) {
		}
		try {
			// An empty command fails with IllegalArgumentException, not IOException.
			collector.exec("");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void findGivesTheFilesBelowWhoseNameHasThePrefix() throws Exception {
		folder.newFile("log.txt");
		folder.newFile("app.log");
		folder.newFolder("sub");
		folder.newFile("sub/logger");
		String root = folder.getRoot().getPath();

		List<String> found = new ArrayList<String>();
		for (Object file : collector.find(root, "log")) found.add(((File) file).getPath().substring(root.length()));
		Collections.sort(found);
		// The prefix is matched against each file's own name at any depth: "app.log" has "log"
		// only at its end and "sub" is a folder, so only log.txt and sub/logger match.
		assertEquals("[/log.txt, /sub/logger]", found.toString());
		// A null prefix matches every file, and the count of 3 shows the folder "sub" is not
		// itself returned.
		assertEquals(3, collector.find(root, null).size());
	}
}
