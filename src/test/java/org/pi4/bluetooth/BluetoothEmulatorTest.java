/*
 * Runs the Bluetooth NMEA source and the device scanner against BlueCove's emulator. Two emulated
 * stacks run the same receiver and publish their addresses through a queue. The first address to
 * arrive becomes the GPS source, and the other serves only as a neighbor. One test reads a GPGGA
 * sentence through the NMEA handler. The other waits for a scan that sees both devices, then
 * checks the AVAILABLE and OUT_OF_SERVICE states.
 */
package org.pi4.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.pi4.nmea0183.Gpgga;
import org.pi4.nmea0183.GpggaListener;

import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * The Bluetooth GPS source and the neighbor scan on BlueCove's in-process emulator, with two
 * emulated GPS receivers in sight.
 */
public class BluetoothEmulatorTest {

	/**
	 * The latitude field 4807.038 N is 48 + 7.038/60 = 48.1173 degrees, the value the first test
	 * expects.
	 */
	private static final String GPGGA = "$GPGGA,123519.00,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,0000*69";

	/**
	 * The capacity is two, one slot per emulated receiver.
	 */
	private static final BlockingQueue addresses = new ArrayBlockingQueue(2);

	/**
	 * an emulated device, discoverable, that writes GPGGA sentences to the first client of its
	 * tenth service, on RFCOMM channel 10
	 */
	private static final Runnable GPS_RECEIVER = new Runnable() {
		public void run() {
			try {
				LocalDevice local = LocalDevice.getLocalDevice();
				local.setDiscoverable(DiscoveryAgent.GIAC);
				StreamConnectionNotifier server = null;
				for (int channel = 1; channel <= 10; channel++) {
					server = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + new UUID(0x1101) + ";name=GPS");
				}
				// The address is published only after the service is open, so the tests never
				// connect before the service exists.
				addresses.put(local.getBluetoothAddress());
				// Blocks until a client connects; only that first client is served.
				StreamConnection connection = server.acceptAndOpen();
				Writer out = new OutputStreamWriter(connection.openOutputStream());
				while (true) {
					out.write(GPGGA + "\r\n");
					out.flush();
					Thread.sleep(200);
				}
			} catch (Exception ex) {
				// the client went away
			}
		}
	};

	private static String gpsAddress;
	private static String otherAddress;

	@BeforeClass
	public static void startEmulator() throws Exception {
		// This is set before the stacks start so that BlueCove uses the emulator.
		System.setProperty("bluecove.stack", "emulator");
		EmulatorTestsHelper.startInProcessServer();
		EmulatorTestsHelper.useThreadLocalEmulator();
		EmulatorTestsHelper.runNewEmulatorStack(GPS_RECEIVER);
		EmulatorTestsHelper.runNewEmulatorStack(GPS_RECEIVER);
		// Arrival order decides which device becomes the GPS source; poll returns null if a
		// receiver does not start within 10 s.
		gpsAddress = (String) addresses.poll(10, TimeUnit.SECONDS);
		otherAddress = (String) addresses.poll(10, TimeUnit.SECONDS);
	}

	@AfterClass
	public static void stopEmulator() {
		EmulatorTestsHelper.stopInProcessServer();
	}

	@Test
	public void gpsHandlerHandsOnWhatTheReceiverWrites() throws Exception {
		final BlockingQueue received = new ArrayBlockingQueue(100);
		// Connects to channel 10 of the first device, where its receiver's service listens.
		org.pi4.nmea0183.InputOutputHandler handler = org.pi4.nmea0183.InputOutputHandler.getInstance(gpsAddress, 10);
		handler.addGpggaListener(new GpggaListener() {
			public void handleGpgga(Gpgga message) {
				// offer, unlike put, does not block the handler's thread if the queue is full.
				received.offer(message);
			}
		});
		try {
			Gpgga gpgga = (Gpgga) received.poll(10, TimeUnit.SECONDS);
			assertTrue(gpgga != null);
			assertEquals(48.1173, gpgga.getLatitude().getPosition(), 1e-9);
		} finally {
			// Closed in finally so the connection ends even if an assertion fails; the receiver's
			// write loop then stops through its exception.
			handler.close();
		}
	}

	@Test
	public void deviceHandlerReportsTheDevicesInSight() throws Exception {
		final BlockingQueue scans = new ArrayBlockingQueue(100);
		final BlockingQueue states = new ArrayBlockingQueue(100);
		InputOutputHandler handler = InputOutputHandler.getInstance();
		handler.addStateChangeListener(new StateChangeListener() {
			public void stateChanged(int newState) {
				states.offer(Integer.valueOf(newState));
			}
		});
		handler.addNeighborsListener(new NeighborsListener() {
			public void handleNeighbors(Neighbors neighbors) {
				// A HashSet relies on BluetoothAddress comparing by value, so the parsed addresses
				// below can be found in it.
				Set seen = new HashSet();
				for (Iterator it = neighbors.getNeighborBa(); it.hasNext();) {
					seen.add(it.next());
				}
				scans.offer(seen);
			}
		});
		Set seen = (Set) scans.poll(30, TimeUnit.SECONDS);
		// Closing before the assertions queues OUT_OF_SERVICE behind the AVAILABLE of the first
		// report.
		handler.close();
		assertEquals(2, seen.size());
		assertTrue(seen.contains(BluetoothAddress.parse(gpsAddress)));
		assertTrue(seen.contains(BluetoothAddress.parse(otherAddress)));
		// AVAILABLE with the first report, OUT_OF_SERVICE once closed
		assertEquals(Integer.valueOf(1), states.poll(10, TimeUnit.SECONDS));
		assertEquals(Integer.valueOf(3), states.poll(10, TimeUnit.SECONDS));
	}
}
