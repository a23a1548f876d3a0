package org.pi4.loclib.apps.spbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The converter as a program, under the stand-in stubs/spbm-proc (needs root), with the example's
 * settings: GPS sentences at 48.1173 N, 11.516667 E.
 */
public class SpbmLocationConverterTest {

	/** runs the program for a few seconds and returns what it printed, then the stand-in's line  */
	private static String run(String... arguments) throws IOException, InterruptedException {
		List<String> command = new ArrayList<String>(Arrays.asList("stubs/spbm-proc", "timeout", "4",
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				"example" + File.pathSeparator + System.getProperty("java.class.path"), SpbmLocationConverter.class.getName()));
		command.addAll(Arrays.asList(arguments));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		InputStream in = process.getInputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			output.write(buffer, 0, n);
		}
		process.waitFor();
		return output.toString("UTF-8");
	}

	@Test
	public void writesTheTileOfAPositionInsideTheBounds() throws Exception {
		String output = run("48.0", "11.5", "0.001", "0.001");
		assertTrue(output, output.endsWith("/proc/spbm/pos: 075 010\n"));
	}

	@Test
	public void printsThePositionOutsideTheBoundsInstead() throws Exception {
		String output = run("49.0", "0.0", "0.001", "0.0001");
		assertTrue(output, output.contains("X coordinate below lower bound\nY coordinate beyond upper bound\n"
				+ "Latitude: 48.1173\nLongitude: 11.516666666666667\nMapped to x: -882\nMapped to y: 115166\n"));
		assertTrue(output, output.endsWith("/proc/spbm/pos: \n"));
	}

	@Test
	public void wrongArgumentsPrintTheUsage() {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(output, true));
		try {
			SpbmLocationConverter.main(new String[] { "48.0", "11.5" });
		} finally {
			System.setOut(out);
		}
		assertEquals("usage: java org.pi4.loclib.apps.spbm.SpbmLocationConverter OffsetLatitude OffsetLongitude StepWidthX StepWidthY\n",
				output.toString());
	}
}
