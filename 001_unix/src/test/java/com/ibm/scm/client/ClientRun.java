package com.ibm.scm.client;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the client's start as a user would and reads back what it printed: table name to its rows,
 * the header first, each row split at the tabs.
 */
public class ClientRun {

	public static Map<String, List<String[]>> tables(String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			SCMClient.main(args);
		} finally {
			System.setOut(out);
		}

		Map<String, List<String[]>> tables = new LinkedHashMap<String, List<String[]>>();
		List<String[]> rows = null;
		for (String line : buffer.toString().split("\n")) {
			if (line.indexOf('\t') == -1) {
				rows = new ArrayList<String[]>();
				tables.put(line, rows);
			} else {
				rows.add(line.split("\t", -1));
			}
		}
		return tables;
	}
}
