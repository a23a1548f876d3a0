/*
 * Tests the serial-port and device-file sources of InputOutputHandler against stubs/serial-gps,
 * which replays gps.nmea on a pseudo-terminal linked at /dev/COM3. Before each test that process
 * is started and its ready line awaited, and after each it is destroyed and waited for. Both
 * handler tests register a GPGSV-free GPGGA listener, take the first sentence from a queue and
 * check its fields.
 */
package org.pi4.nmea0183;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The serial port and device file sources on the stand-in GPS receiver stubs/serial-gps, which
 * links a pseudo-terminal at /dev/COM3 (needs root).
 */
public class SerialGpsTest {

	private Process serialGps;

	@Before
	public void startSerialGps() throws IOException {
		// The arguments are port number 3, which matches /dev/COM3, and the file to replay.
		serialGps = new ProcessBuilder("stubs/serial-gps", "3", "src/test/resources/gps.nmea").redirectErrorStream(true).start();
		// it says so once /dev/COM3 is there
		String line = new BufferedReader(new InputStreamReader(serialGps.getInputStream())).readLine();
		// readLine blocks until the first line, so a test runs only once the device exists.
		assertEquals("serial GPS on /dev/COM3", line);
	}

	@After
	public void stopSerialGps() throws InterruptedException {
		serialGps.destroy();
		// Waiting for the process to end keeps the next test from starting while the old
		// pseudo-terminal is still there.
		serialGps.waitFor();
	}

	@Test
	public void serialPortHandlerHandsOnTheSentences() throws Exception {
		assertHandsOnGpgga(InputOutputHandler.getInstance(3));
	}

	@Test
	public void deviceFileHandlerHandsOnTheSentences() throws Exception {
		assertHandsOnGpgga(InputOutputHandler.getInstance(new File("/dev/COM3"), false));
	}

	@Test(expected = IOException.class)
	public void portWithNothingBehindItThrows() throws Exception {
		// Nothing is linked behind port 97, so opening it must fail.
		InputOutputHandler.getInstance(97);
	}

	private static void assertHandsOnGpgga(InputOutputHandler handler) throws InterruptedException {
		// offer drops sentences once 100 are queued instead of blocking the handler's thread.
		final BlockingQueue received = new ArrayBlockingQueue(100);
		GpggaListener listener = new GpggaListener() {
			public void handleGpgga(Gpgga message) {
				received.offer(message);
			}
		};
		handler.addGpggaListener(listener);
		try {
			// poll returns null if no GPGGA arrives within 10 s, which the next assertion catches.
			Gpgga gpgga = (Gpgga) received.poll(10, TimeUnit.SECONDS);
			assertTrue(gpgga != null);
			assertEquals(48.1173, gpgga.getLatitude().getPosition(), 1e-9);
			assertEquals("123519.00", gpgga.getTimeStamp().toString());
		} finally {
			handler.removeGpggaListener(listener);
			// The listener is removed before close, and both happen even when an assertion fails.
			handler.close();
		}
	}
}
