/*
 * Tests collectFilePermissions on real files whose modes are set with chmod, and
 * getOutputFromCommand on shell commands, through an MQSeriesV3 instance. Each FileAttrs is
 * compared as "textPerms octalPerms", so a wrong digit from the special bits or a mix-up of s/S
 * and t/T shows up directly. The cases cover owners and groups, directories with and without
 * recursion, links followed or not, missing names, and commands that write a lot to one stream.
 */
package unix.any;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unix.any.mqseries.MQSeriesV3;

public class UnixPermsCollectorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final UnixPermsCollector collector = new MQSeriesV3();

	private String file(String name, String mode) throws Exception {
		File file = folder.newFile(name);
		// The exit code of 0 confirms chmod set the mode before the listing is taken.
		assertEquals(0, new ProcessBuilder("chmod", mode, file.getPath()).start().waitFor());
		return file.getPath();
	}

	private List collect(boolean aFollowLinks, List theErrors, boolean aRecursive, String... names) throws Exception {
		return collector.collectFilePermissions(new ArrayList(Arrays.asList(names)), aFollowLinks, theErrors, aRecursive);
	}

	private static String perms(Object attrs) {
		UnixPermsCollector.FileAttrs fileAttrs = (UnixPermsCollector.FileAttrs) attrs;
		return fileAttrs.textPerms + " " + fileAttrs.octalPerms;
	}

	@Test
	public void givesTheOwnerGroupAndModeOfEachFile() throws Exception {
		String name = file("plain", "640");

		// Traced for suidNoX: mode "-rwSr--r--" has "S" in place 3, which adds 4 to the special
		// digit but nothing to the owner digit, giving 4644.
		List attrs = collect(true, null, false, name, file("suid", "4755"), file("suidNoX", "4644"),
				file("sgid", "2750"), file("sgidNoX", "2640"), file("stickyNoX", "1644"));

		UnixPermsCollector.FileAttrs plain = (UnixPermsCollector.FileAttrs) attrs.get(0);
		PosixFileAttributes posix = Files.readAttributes(new File(name).toPath(), PosixFileAttributes.class);
		assertEquals(name, plain.name);
		assertTrue(plain.fileExists);
		assertEquals(posix.owner().getName(), plain.owner);
		assertEquals(posix.group().getName(), plain.group);
		assertEquals("-rw-r----- 0640", perms(plain));
		// "s" in place 3 adds 4 >> 0 = 4 to the special digit and 1 to the owner digit, so 6
		// becomes 7.
		assertEquals("-rwsr-xr-x 4755", perms(attrs.get(1)));
		assertEquals("-rwSr--r-- 4644", perms(attrs.get(2)));
		assertEquals("-rwxr-s--- 2750", perms(attrs.get(3)));
		assertEquals("-rw-r-S--- 2640", perms(attrs.get(4)));
		// "T" in place 9 falls to the others (who 2), so the special digit gets 4 >> 2 = 1 and the
		// others digit stays 4.
		assertEquals("-rw-r--r-T 1644", perms(attrs.get(5)));
	}

	@Test
	public void aDirectoryIsListedWithTheEntriesBelowItWhenRecursive() throws Exception {
		File dir = folder.newFolder("dir");
		// Mode 1777 on the folder puts "t" in place 9, expected below as drwxrwxrwt.
		assertEquals(0, new ProcessBuilder("chmod", "1777", dir.getPath()).start().waitFor());
		folder.newFolder("dir", "sub");
		folder.newFile("dir/sub/key");

		List attrs = collect(true, null, false, dir.getPath());
		assertEquals(1, attrs.size());
		// Without recursion only the named folder is listed, even though it has entries.
		assertEquals("drwxrwxrwt 1777", perms(attrs.get(0)));

		attrs = collect(true, null, true, dir.getPath());
		TreeSet<String> names = new TreeSet<String>();
		// Names are cut to their part below dir, so dir itself shows as "". The set sorts them,
		// which hides the depth-first order of the list.
		for (Object a : attrs) names.add(((UnixPermsCollector.FileAttrs) a).name.substring(dir.getPath().length()));
		assertEquals("[, /sub, /sub/key]", names.toString());
	}

	@Test
	public void aLinkIsFollowedOnlyWhenAsked() throws Exception {
		String target = file("target", "600");
		String link = new File(folder.getRoot(), "link").getPath();
		Files.createSymbolicLink(new File(link).toPath(), new File(target).toPath());

		assertEquals("-rw------- 0600", perms(collect(true, null, false, link).get(0)));
		// Without following, "-ld" describes the link itself; its mode lrwxrwxrwx gives 0777.
		assertEquals("lrwxrwxrwx 0777", perms(collect(false, null, false, link).get(0)));
	}

	@Test
	public void aMissingNameExistsNotAndItsErrorLinesAreKept() throws Exception {
		String missing = new File(folder.getRoot(), "missing").getPath();
		List errors = new ArrayList();

		// The missing name makes the listing fail, so its FileAttrs keeps its defaults, and the
		// loop still goes on to "after".
		List attrs = collect(true, errors, false, missing, file("after", "644"));

		UnixPermsCollector.FileAttrs attr = (UnixPermsCollector.FileAttrs) attrs.get(0);
		assertEquals(missing, attr.name);
		assertFalse(attr.fileExists);
		assertNull(attr.owner);
		assertNull(attr.group);
		assertNull(attr.textPerms);
		assertNull(attr.octalPerms);
		assertEquals(1, errors.size());
		// The single error line collected names the missing path.
		assertTrue(errors.get(0).toString().indexOf(missing) != -1);
		assertEquals("-rw-r--r-- 0644", perms(attrs.get(1)));
	}

	@Test(timeout = 20000)
	public void aCommandsOutputAndErrorLinesAreReadWhileItRuns() throws Exception {
		List lines = new ArrayList();
		List errors = new ArrayList();
		// Standard error gets 50000 lines, more than a pipe holds, so the call only finishes if it
		// reads that stream while the command runs. The exit code 3 is returned unchanged.
		assertEquals(3, collector.getOutputFromCommand(new String[] { "/bin/sh", "-c", "yes e | head -n 50000 >&2; echo out; exit 3" },
				false, lines, errors));
		assertEquals(Arrays.asList("out"), lines);
		assertEquals(50000, errors.size());

		// read from standard error, while standard output is more than its pipe holds
		lines.clear();
		// With true as the second argument the lines come from standard error; the 50000 lines on
		// standard output are read but not kept.
		assertEquals(0, collector.getOutputFromCommand(new String[] { "/bin/sh", "-c", "yes o | head -n 50000; echo err >&2" },
				true, lines, null));
		assertEquals(Arrays.asList("err"), lines);
	}
}
