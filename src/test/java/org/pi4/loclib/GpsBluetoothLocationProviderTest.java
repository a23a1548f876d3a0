/*
 * Runs the GPS, GPS/Bluetooth and fusion providers together on the recorded GPS and Bluetooth
 * files. While the GPS fix is gone, it checks that both combined providers answer with the
 * Bluetooth average and that the Bluetooth provider's state changes reach a listener. Once the fix
 * returns, it checks that both providers switch back to GPS.
 */
package org.pi4.loclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

import org.junit.Test;

/**
 * The GPS/Bluetooth and fusion providers on the recorded files: the GPS fix comes and goes,
 * the Bluetooth neighbors stay.
 */
public class GpsBluetoothLocationProviderTest {

	@Test
	public void bluetoothWhileGpsIsNotAvailableGpsOnceItIs() throws Exception {
		Criteria criteria = new Criteria();
		criteria.setAltitudeRequired(true);
		LocationProvider gps = GpsLocationProvider.getInstance(criteria);
		LocationProvider gpsBluetooth = GpsBluetoothLocationProvider.getInstance(criteria);
		LocationProvider fusion = SensorFusionLocationProvider.getInstance(criteria);

		awaitGpsState(gps, LocationProvider.AVAILABLE);
		// After a fix, the GPS goes temporarily unavailable, so the combined providers should now
		// fall back to Bluetooth.
		awaitGpsState(gps, LocationProvider.TEMPORARILY_UNAVAILABLE);
		// the state changes of the Bluetooth provider, now the current one, reach the listener
		final BlockingQueue states = new ArrayBlockingQueue(10);
		// An interval of 0 asks for state changes only, so locationUpdated can stay empty.
		gpsBluetooth.setLocationListener(new LocationListener() {
			public void locationUpdated(LocationProvider from, Location location) {
			}

			public void providerStateChanged(LocationProvider from, int newState) {
				states.offer(Integer.valueOf(newState));
			}
		}, 0, -1, -1);
		// Equal criteria yield the Bluetooth provider that the GPS/Bluetooth provider follows, and
		// the states are fed to it directly.
		BluetoothLocationProvider bluetooth = (BluetoothLocationProvider) BluetoothLocationProvider.getInstance(criteria);
		bluetooth.stateChanged(LocationProvider.OUT_OF_SERVICE);
		bluetooth.stateChanged(LocationProvider.AVAILABLE);
		// The queue is polled without waiting, so the test expects both states to be delivered on
		// this thread before the listener is removed.
		gpsBluetooth.setLocationListener(null, 0, -1, -1);
		assertEquals(Integer.valueOf(LocationProvider.OUT_OF_SERVICE), states.poll());
		assertEquals(Integer.valueOf(LocationProvider.AVAILABLE), states.poll());
		// 52.5 is the average of the two known neighbors, at 52 and 53 N.
		assertEquals(52.5, gpsBluetooth.getLocation(5).getQualifiedCoordinates().getLatitude(), 1e-9);
		Location location = fusion.getLocation(5);
		assertEquals(52.5, location.getQualifiedCoordinates().getLatitude(), 1e-9);
		// The fusion provider hands out the Bluetooth location object itself.
		assertTrue(location instanceof BluetoothLocationData);

		awaitGpsState(gps, LocationProvider.AVAILABLE);
		// 48.1173 is the recorded GPS latitude, so the GPS/Bluetooth provider has switched back.
		assertEquals(48.1173, gpsBluetooth.getLocation(5).getQualifiedCoordinates().getLatitude(), 1e-9);
		location = fusion.getLocation(5);
		assertEquals(48.1173, location.getQualifiedCoordinates().getLatitude(), 1e-9);
		assertTrue(location instanceof GpsLocationData);
	}

	/** waits until the GPS provider is in the state, then a little longer for the switch  */
	private static void awaitGpsState(LocationProvider gps, int state) throws InterruptedException {
		// Gives the recorded fix up to 10 s to reach the state; after that, the assertion below
		// fails.
		long end = System.currentTimeMillis() + 10000;
		while (gps.getState() != state && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertEquals(state, gps.getState());
		Thread.sleep(100);
	}
}
