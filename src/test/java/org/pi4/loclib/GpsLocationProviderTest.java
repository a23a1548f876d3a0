/*
 * Tests GpsLocationProvider against the recorded sentences of src/test/resources/gps.nmea: a
 * single getLocation, periodic listener updates, a timed-out request and a reset while no
 * sentences arrive, and the argument checks. Each test gets its provider from provider(), whose
 * criteria require altitude, speed and course. Two tests block the file handler's thread inside a
 * GPGSV listener, so sentences stop reaching the provider. The latch held marks when the block has
 * begun, and release ends it. Their finally blocks release the thread and remove the listener, so
 * later tests get sentences again.
 */
package org.pi4.loclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

import org.junit.Test;
import org.pi4.nmea0183.Gpgsv;
import org.pi4.nmea0183.GpgsvListener;
import org.pi4.nmea0183.InputOutputHandler;

/**
 * The GPS provider on src/test/resources/gps.nmea: 3 s with a fix at 48.1173 N, 11.5167 E,
 * 545.4 m, 22.4 knots, then 2 s without.
 */
public class GpsLocationProviderTest {

	/** a provider of its own, one that waits for altitude, speed and course  */
	private static LocationProvider provider() throws Exception {
		Criteria criteria = new Criteria();
		criteria.setAltitudeRequired(true);
		criteria.setSpeedAndCourseRequired(true);
		return GpsLocationProvider.getInstance(criteria);
	}

	@Test
	public void getLocationGivesDegreesMetersAndMetersPerSecond() throws Exception {
		// getLocation takes its timeout in seconds, so this waits at most 10 s, well past the 3 s
		// of fix at the start of the file.
		Location location = provider().getLocation(10);
		QualifiedCoordinates coordinates = location.getQualifiedCoordinates();
		// Latitude comes as ddmm.mmm: 4807.038 gives 48 + 7.038 / 60 = 48.1173 degrees.
		assertEquals(48.1173, coordinates.getLatitude(), 1e-9);
		// 01131.000 gives 11 + 31.000 / 60 = 11.5166667, hence the looser tolerance.
		assertEquals(11.516667, coordinates.getLongitude(), 1e-6);
		assertEquals(545.4, coordinates.getAltitude(), 1e-4);
		// 22.4 knots (RMC) or 41.5 km/h (VTG)
		assertEquals(11.525, location.getSpeed(), 0.003);
		assertEquals(84.4, location.getCourse(), 1e-4);
		assertTrue(location.isValid());
	}

	@Test
	public void listenerGetsPeriodicUpdates() throws Exception {
		final LocationProvider provider = provider();
		final CountDownLatch updates = new CountDownLatch(3);
		LocationListener listener = new LocationListener() {
			public void locationUpdated(LocationProvider from, Location location) {
				// This runs on the thread that delivers updates, so a failure here is thrown there
				// and not in the test's thread.
				assertTrue(from == provider);
				updates.countDown();
			}

			public void providerStateChanged(LocationProvider from, int newState) {
			}
		};
		// Interval, timeout and maximum age are all 1 s, so three updates fit well within the 5 s
		// wait.
		provider.setLocationListener(listener, 1, 1, 1);
		try {
			assertTrue(updates.await(5, TimeUnit.SECONDS));
		} finally {
			// Interval 0 with default timeout and age ends the periodic updates, even when the
			// await has failed.
			provider.setLocationListener(listener, 0, -1, -1);
		}
	}

	/** a listener that holds the handler's thread until released, so that no sentence reaches a provider  */
	private static GpgsvListener holder(final CountDownLatch held, final CountDownLatch release) {
		return new GpgsvListener() {
			public void handleGpgsv(Gpgsv message) {
				// This counts down before blocking, so held.await in the test returns only once
				// the handler's thread is parked here.
				held.countDown();
				try {
					// An interrupt ends the hold early and lets sentences flow again.
					release.await();
				} catch (InterruptedException e) {
				}
			}
		};
	}

	/** whether a thread still runs in the class a moment later  */
	static boolean runs(Class type) throws InterruptedException {
		// The pause gives an ending thread time to leave. A match needs an exact class name in any
		// frame of any live thread, so nested classes must be passed as Outer$Inner.
		Thread.sleep(500);
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (int i = 0; i < stack.length; i++) {
				if (stack[i].getClassName().equals(type.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void aRequestThatTimesOutEndsItsWorkerAndTheTimerGoesOn() throws Exception {
		LocationProvider provider = provider();
		CountDownLatch held = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		GpgsvListener holder = holder(held, release);
		// getInstance hands out the running handler for a source (see
		// deviceFileHandlerEndsAtTheEndOfItsInput), so the holder added here blocks the thread
		// that feeds sentences.
		InputOutputHandler handler = InputOutputHandler.getInstance(new File("src/test/resources/gps.nmea"), true);
		handler.addGpgsvListener(holder);
		try {
			// From here on no sentence arrives until release.
			assertTrue(held.await(10, TimeUnit.SECONDS));
			try {
				// With the stream held, the 1 s timeout must run out.
				provider.getLocation(1);
				fail("location without sentences");
			} catch (LocationException expected) {
				assertEquals("Timeout.", expected.getMessage());
			}
			// false means the thread of the timed-out request has ended within runs' 500 ms pause.
			assertFalse(runs(Class.forName(GpsLocationProvider.class.getName() + "$Worker")));
			// the listener is cleared while an update waits for its location
			LocationListener listener = new LocationListener() {
				public void locationUpdated(LocationProvider from, Location location) {
				}

				public void providerStateChanged(LocationProvider from, int newState) {
				}
			};
			// An update starts and waits up to 1 s for a location that cannot come.
			provider.setLocationListener(listener, 1, 1, 1);
			Thread.sleep(300);
			provider.setLocationListener(null, 0, -1, -1);
			// 1200 ms reaches past the 1 s timeout, so the pending update ends after its listener
			// is gone.
			Thread.sleep(1200);
			// Registering again after that cleared update checks that the timer still runs.
			provider.setLocationListener(listener, 1, 1, 1);
			provider.setLocationListener(null, 0, -1, -1);
		} finally {
			// The thread is released before the holder is removed. Otherwise it stays blocked in
			// handleGpgsv, and later tests get no sentences.
			release.countDown();
			handler.removeGpgsvListener(holder);
		}
	}

	@Test
	public void resetInterruptsAPendingGetLocation() throws Exception {
		final LocationProvider provider = provider();
		final CountDownLatch held = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		GpgsvListener holder = holder(held, release);
		InputOutputHandler handler = InputOutputHandler.getInstance(new File("src/test/resources/gps.nmea"), true);
		handler.addGpgsvListener(holder);
		// The anonymous thread can capture only final locals, so it reports its exception through
		// this one-element array.
		final Exception[] thrown = new Exception[1];
		try {
			assertTrue(held.await(10, TimeUnit.SECONDS));
			Thread request = new Thread() {
				public void run() {
					try {
						// The 10 s timeout is far longer than the test waits, so only reset can
						// end this request in time.
						provider.getLocation(10);
					} catch (Exception ex) {
						thrown[0] = ex;
					}
				}
			};
			request.start();
			// This gives the request time to start waiting before reset.
			Thread.sleep(500);
			provider.reset();
			// If the request is still blocked after 5 s, thrown[0] stays null and the assertion
			// below fails.
			request.join(5000);
		} finally {
			release.countDown();
			handler.removeGpgsvListener(holder);
		}
		// The message shows what was thrown, or "null".
		assertTrue(String.valueOf(thrown[0]), thrown[0] instanceof InterruptedException);
	}

	@Test
	public void rejectsBadTimeoutsAndIntervals() throws Exception {
		LocationProvider provider = provider();
		// Each row is interval, timeout, max age: interval below -1, timeout above the interval,
		// timeout 0, max age 0.
		int[][] listenerArguments = { { -2, 1, 1 }, { 1, 2, 1 }, { 2, 0, 1 }, { 2, 1, 0 } };
		for (int i = 0; i < listenerArguments.length; i++) {
			try {
				provider.setLocationListener(null, listenerArguments[i][0], listenerArguments[i][1], listenerArguments[i][2]);
				fail("listener arguments " + i + " accepted");
			} catch (IllegalArgumentException expected) {
			}
		}
		// Both 0 and -2 lie outside the valid range. -1, the JSR-179 default, is not tested.
		int[] timeouts = { 0, -2 };
		for (int i = 0; i < timeouts.length; i++) {
			try {
				provider.getLocation(timeouts[i]);
				fail("timeout " + timeouts[i] + " accepted");
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
