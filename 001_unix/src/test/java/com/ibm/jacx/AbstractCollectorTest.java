/*
 * Checks that a Log4j.properties placed under scripts/<collector class>/config in the working
 * directory configures a MQSeriesV3 run. The test writes that file, runs executeV2, removes the
 * file and the folders it made, and resets the logger. It then reads the log file the appender
 * wrote. The layout begins with ${host.name}, so a line that does not start with a space shows the
 * property was set before Log4j was configured.
 */
package com.ibm.jacx;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unix.any.mqseries.MQSeriesV3;

public class AbstractCollectorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theCollectorsOwnLog4jPropertiesConfigureItsRun() throws Exception {
		File config = new File(System.getProperty("user.dir"), "scripts/unix.any.mqseries.MQSeriesV3/config/Log4j.properties");
		File log = folder.newFile("collector.log");
		config.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(config);
		writer.write("log4j.logger.com.ibm.jacx.AbstractCollector=DEBUG, F\n"
				+ "log4j.appender.F=org.apache.log4j.FileAppender\n"
				+ "log4j.appender.F.File=" + log.getPath() + "\n"
				+ "log4j.appender.F.layout=org.apache.log4j.PatternLayout\n"
				+ "log4j.appender.F.layout.ConversionPattern=${host.name} %m%n\n");
		writer.close();
		try {
			new MQSeriesV3().executeV2();
		} finally {
			// removes the file, then each folder it made that is left empty
			for (File f = config; !f.getName().equals("scripts"); f = f.getParentFile()) f.delete();
			new File(System.getProperty("user.dir"), "scripts").delete();
			// Dropping the appenders and the level keeps the file appender from writing into later
			// tests run in the same JVM.
			Logger.getLogger(AbstractCollector.class).removeAllAppenders();
			Logger.getLogger(AbstractCollector.class).setLevel(null);
		}

		String written = new String(Files.readAllBytes(log.toPath()));
		// The last line logged must be the successful initialization message.
		assertTrue(written, written.endsWith(" Log4J has been successfully initialized.\n"));
		assertTrue(written, !written.startsWith(" "));
	}
}
