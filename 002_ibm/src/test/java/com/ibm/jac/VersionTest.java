/*
 * Checks that Version.main writes the expected banner to standard error, capturing the stream in a
 * buffer and restoring it in finally so later tests print normally.
 */
package com.ibm.jac;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class VersionTest {

	@Test
	public void mainPrintsTheLibraryVersionOnStandardError() {
		PrintStream err = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setErr(new PrintStream(buffer, true));
		try {
			Version.main(new String[0]);
		} finally {
			System.setErr(err);
		}
		assertEquals("IBM SCM v5.1.1.52 build-080922a", buffer.toString().trim());
	}
}
