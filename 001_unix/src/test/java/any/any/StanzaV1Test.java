/*
 * Tests the StanzaV1 collector end to end. Each test writes a stanza file into a temporary folder
 * and runs the collector on it, either through the client's main entry via ClientRun or directly
 * through run. It then checks the rows of the ANY_STANZA_V1 table or the text of the ERROR_LOG
 * message. The cases cover section headers, a default section, continuation lines, changed
 * delimiters, missing or empty files, parameter errors and unreadable input.
 */
package any.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ibm.jac.Message;
import com.ibm.scm.client.ClientRun;

import java.io.File;
import java.io.FileWriter;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StanzaV1Test {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Returns the path of a new file in the temporary folder holding the text; the folder rule
	 * deletes it after each test, so tests never share files.
	 */
	private String file(String text) throws Exception {
		File file = folder.newFile();
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file.getPath();
	}

	/** Runs the collector as MQSeriesV3 does: parameters, start, executeV2, stop. */
	private static Message[] run(String... namesAndValues) throws Exception {
		// Arguments come in name, value pairs, and a name given twice gets both values in its
		// Vector; for example ("A", "1", "A", "2") gives A -> [1, 2], which is how the
		// more-than-one-value errors are produced.
		Hashtable parameters = new Hashtable();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			Vector values = (Vector) parameters.get(namesAndValues[i]);
			if (values == null) {
				values = new Vector();
				parameters.put(namesAndValues[i], values);
			}
			values.add(namesAndValues[i + 1]);
		}
		// A new collector for each call, so no parameters or state from an earlier run can leak
		// into the next.
		StanzaV1 collector = new StanzaV1();
		collector.setParameters(parameters);
		collector.start();
		Message[] messages = collector.executeV2();
		collector.stop();
		return messages;
	}

	/** The rows after the header as "SECTION PARAMETER=VALUE", sorted: rows of a section come in no fixed order. */
	private static String rows(Message[] messages) {
		// Row 0 of the data vector is the header, hence the loop from 1; column 0, the file name,
		// is left out and columns 1 to 3 are section, parameter and value.
		assertEquals("ANY_STANZA_V1", messages[0].getTable());
		TreeSet<String> rows = new TreeSet<String>();
		Vector data = messages[0].getDataVector();
		for (int i = 1; i < data.size(); i++) {
			Object[] row = (Object[]) data.get(i);
			rows.add(row[1] + " " + row[2] + "=" + row[3]);
		}
		// TreeSet.toString gives "[x, y]" in sorted order, so expected strings list the rows
		// alphabetically, with "null" where a section, parameter or value is null.
		return rows.toString();
	}

	private static String error(Message[] messages) {
		assertEquals("ERROR_LOG", messages[0].getTable());
		// Row 0 of ERROR_LOG is its header, so row 1 column 0 holds the message text.
		return (String) ((Object[]) messages[0].getDataVector().get(1))[0];
	}

	@Test
	public void theStartPrintsOneRowPerParameterOfEachSection() throws Exception {
		// "top = 0" comes before any header, so it belongs to no section and is printed first,
		// with its section as the text "null".
		String name = file("top = 0\n[db]\nhost = localhost\nport = 5432\n");

		Map<String, List<String[]>> tables = ClientRun.tables("any.any.StanzaV1", "FILE_NAME=" + name);

		List<String[]> rows = tables.get("ANY_STANZA_V1");
		assertEquals(4, rows.size());
		assertArrayEquals(new String[] { "FILE_NAME", "SECTION", "PARAMETER", "VALUE" }, rows.get(0));
		assertArrayEquals(new String[] { name, "null", "top", "0" }, rows.get(1));
		TreeSet<String> db = new TreeSet<String>();
		// Only the two db rows are gathered into a set, because their order is not fixed while the
		// first row's is.
		db.add(rows.get(2)[1] + " " + rows.get(2)[2] + "=" + rows.get(2)[3]);
		db.add(rows.get(3)[1] + " " + rows.get(3)[2] + "=" + rows.get(3)[3]);
		assertEquals("[db host=localhost, db port=5432]", db.toString());

		// a repeated NAME gives the collector two values
		tables = ClientRun.tables("any.any.StanzaV1", "FILE_NAME=" + name, "FILE_NAME=" + name);
		assertEquals("HCVHC0010E: Parameter FILE_NAME cannot have more than one value.", tables.get("ERROR_LOG").get(1)[0]);
	}

	@Test
	public void sectionsAreNamedWithAColonInBracketsOrBare() throws Exception {
		// Traced: "first:" and "fourth" open sections bare or with a colon, "# note" after a
		// header is dropped, "c=" gives a null value, and the section "empty:" with no parameters
		// still gets one row with null parameter and value.
		String name = file("# head\nfree = 1\n\nfirst:\na = 1\n[second] # note\nb = 2\nthird\nc=\nempty:\nfourth # note\nd = 4\n");

		assertEquals("[empty null=null, first a=1, fourth d=4, null free=1, second b=2, third c=null]", rows(run("FILE_NAME", name)));
	}

	@Test
	public void theDefaultSectionFillsTheSectionsAfterIt() throws Exception {
		// "defaults" gives t=30 and r=3 to db and web, which come after it; db keeps its own r=5
		// and web, having none, gets both; "before" comes earlier and gets nothing.
		String name = file("[before]\nx = 0\n[defaults]\nt = 30\nr = 3\n[db]\nr = 5\n[web]\n");

		assertEquals("[before x=0, db r=5, db t=30, defaults r=3, defaults t=30, web r=3, web t=30]",
				rows(run("FILE_NAME", name, "DEFAULT_SECTION", "defaults")));
	}

	@Test
	public void continuedLinesAndTrailingComments() throws Exception {
		// The backslash joins "/usr " and "/local" into "/usr/local". A backslash after a comment
		// carries the comment onto the next line, so "ignored = yes" and "also = ignored" give no
		// rows.
		String name = file("[s]\npath = /usr \\\n  /local\nkey = v # note \\\nignored = yes\n# c \\\nalso = ignored\nlast = 1 # tail\n");
		assertEquals("[s key=v, s last=1, s path=/usr/local]", rows(run("FILE_NAME", name)));

		// a continuation after a section header is a format error
		name = file("[s]\n\nt: \\\nx = 1\n");
		assertEquals("HCVKA0001E: A invalid format of the stanza file " + name + ". Line: 4", error(run("FILE_NAME", name)));
	}

	@Test
	public void theCommentAndContinuationDelimitersCanBeChanged() throws Exception {
		String name = file("; comment\n[s]\na = one +\ntwo ; kept\nb = x # y\n");

		// With ";" as the comment sign and "+" as the continuation sign, "#" no longer starts a
		// comment, so b keeps "x # y". The joined line for a keeps " ; kept" after "onetwo".
		assertEquals("[s a=onetwo ; kept, s b=x # y]", rows(run("FILE_NAME", name, "COMMENT_DELIM", ";", "LINE_CONT_DELIM", "+")));
	}

	@Test
	public void aMissingOrEmptyFileGivesOneRowWithOnlyTheFileName() throws Exception {
		String missing = new File(folder.getRoot(), "none").getPath();
		// A missing file gives one row with the file name followed by three nulls.
		assertArrayEquals(new Object[] { missing, null, null, null }, (Object[]) run("FILE_NAME", missing)[0].getDataVector().get(1));

		String empty = file("");
		// An empty file gives the same single row.
		assertArrayEquals(new Object[] { empty, null, null, null }, (Object[]) run("FILE_NAME", empty)[0].getDataVector().get(1));
	}

	@Test
	public void wrongParametersGiveTheirErrors() throws Exception {
		String name = file("a = 1\n");

		// A FILE_NAME of only spaces counts as missing.
		assertEquals("HCVHC0008E: Required parameter FILE_NAME is missing.", error(run("FILE_NAME", "  ")));
		assertEquals("HCVHC0010E: Parameter DEFAULT_SECTION cannot have more than one value.",
				error(run("FILE_NAME", name, "DEFAULT_SECTION", "a", "DEFAULT_SECTION", "b")));
		// The "|" in the name and a COMMENT_DELIM of "x" are both rejected as incorrect values.
		assertEquals("HCVHC0030E: An incorrect value 'a|b' for parameter FILE_NAME was specified.", error(run("FILE_NAME", "a|b")));
		assertEquals("HCVHC0030E: An incorrect value 'x' for parameter COMMENT_DELIM was specified.",
				error(run("FILE_NAME", name, "COMMENT_DELIM", "x")));
		assertEquals("HCVKA0000E: The LINE_CONT_DELIM and COMMENT_DELIM parameters must have different values.",
				error(run("FILE_NAME", name, "COMMENT_DELIM", "+", "LINE_CONT_DELIM", "+")));
	}

	@Test
	public void aBadLineOrAnUnreadableFileStopsTheRun() throws Exception {
		String name = file("[s]\na = 1\n$HOME\n");
		// "$HOME" is neither a header, a parameter nor a comment, so the run stops with its line
		// number, 3.
		assertEquals("HCVKA0001E: A invalid format of the stanza file " + name + ". Line: 3", error(run("FILE_NAME", name)));

		String directory = folder.newFolder().getPath();
		// A directory passes the parameter checks but fails when it is read as a file.
		assertEquals("HCVHC0002E: An error occurred while reading the file " + directory + ".", error(run("FILE_NAME", directory)));
	}
}
