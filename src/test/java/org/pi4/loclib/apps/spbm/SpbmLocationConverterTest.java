/*
 * Runs SpbmLocationConverter in a separate JVM under stubs/spbm-proc and a four-second timeout,
 * then checks the tail of its combined output. run puts a settings folder ahead of the class path,
 * so that folder's loclib.properties is used. The arguments follow the usage line: offset
 * latitude, offset longitude, step width x, step width y. The output ends with the /proc/spbm/pos
 * line and the exit status.
 */
package org.pi4.loclib.apps.spbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.pi4.nmea0183.Nmea0183Parser;

/**
 * The converter as a program, under the stand-in stubs/spbm-proc (needs root), for four seconds,
 * with the example's settings: GPS sentences at 48.1173 N, 11.516667 E.
 */
public class SpbmLocationConverterTest {

	/**
	 * runs the program with the settings of the folder and returns what it printed, then the
	 * stand-in's line and the exit status, 124 where the timeout stopped it
	 */
	private static String run(String settings, String... arguments) throws IOException, InterruptedException {
		// timeout exits with 124 when it kills the command, which is why runs that last the whole
		// 4 s end in "exit 124".
		List<String> command = new ArrayList<String>(Arrays.asList("stubs/spbm-proc", "timeout", "4",
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				settings + File.pathSeparator + System.getProperty("java.class.path"), SpbmLocationConverter.class.getName()));
		command.addAll(Arrays.asList(arguments));
		// Merging stderr into stdout gives one stream, read in order.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		InputStream in = process.getInputStream();
		byte[] buffer = new byte[4096];
		// The output is read to its end before waitFor, so the child never stalls on a full pipe.
		for (int n; (n = in.read(buffer)) != -1;) {
			output.write(buffer, 0, n);
		}
		return output.toString("UTF-8") + "exit " + process.waitFor() + "\n";
	}

	@Test
	public void writesTheTileOfAPositionInsideTheBounds() throws Exception {
		String output = run("example", "48.0", "11.5", "0.001", "0.001");
		assertTrue(output, output.endsWith("/proc/spbm/pos: 075 010\nexit 124\n"));
	}

	@Test
	public void printsThePositionOutsideTheBoundsInstead() throws Exception {
		// x = (48.1173 − 49.0) / 0.001 = −882.7 and y = 11.516666 / 0.0001 = 115166.7. Both are
		// truncated to −882 and 115166, and both fall outside the bounds.
		String output = run("example", "49.0", "0.0", "0.001", "0.0001");
		assertTrue(output, output.contains("X coordinate below lower bound\nY coordinate beyond upper bound\n"
				+ "Latitude: 48.1173\nLongitude: 11.516666666666667\nMapped to x: -882\nMapped to y: 115166\n"));
		// Nothing is written for a position outside the bounds.
		assertTrue(output, output.endsWith("/proc/spbm/pos: \nexit 124\n"));
	}

	@Test
	public void writesNothingWithoutAFixAndEndsWithItsSource() throws Exception {
		File settings = Files.createTempDirectory("spbm").toFile();
		File sentences = new File(settings, "void.nmea");
		// Status V marks the position void, so this single sentence carries no fix.
		String gprmc = "GPRMC,123519.00,V,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W";
		// Each line is delay-in-ms, a tab, then the sentence, with the checksum computed over the
		// text between $ and *.
		Files.write(sentences.toPath(), ("200\t$" + gprmc + "*" + Nmea0183Parser.calculateChecksum(gprmc) + "\n").getBytes("US-ASCII"));
		Files.write(new File(settings, "loclib.properties").toPath(),
				("GPS.source=file\nGPS.recordedFile.loop=off\nGPS.recordedFile=" + sentences + "\n").getBytes("ISO-8859-1"));
		String output = run(settings.getPath(), "48.0", "11.5", "0.001", "0.001");
		assertTrue(output, output.endsWith("/proc/spbm/pos: \nexit 0\n"));
	}

	@Test
	public void wrongArgumentsPrintTheUsage() {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// The stream auto-flushes, so everything main prints is in output before it is read.
		System.setOut(new PrintStream(output, true));
		try {
			// Two arguments instead of four should print only the usage line.
			SpbmLocationConverter.main(new String[] { "48.0", "11.5" });
		} finally {
			System.setOut(out);
		}
		assertEquals("usage: java org.pi4.loclib.apps.spbm.SpbmLocationConverter OffsetLatitude OffsetLongitude StepWidthX StepWidthY\n",
				output.toString());
	}
}
