/*
 * Checks that LocationProvider.getInstance picks the provider class named by the "provider"
 * setting, that equal criteria share a provider, and that proximity listeners are validated and
 * then refused. The first test swaps the setting through reflection and restores it in a finally
 * block, because later tests in the same JVM read the same table.
 */
package javax.microedition.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Properties;

import org.junit.Test;
import org.pi4.loclib.BluetoothLocationProvider;
import org.pi4.loclib.Configuration;
import org.pi4.loclib.GpsBluetoothLocationProvider;
import org.pi4.loclib.GpsLocationProvider;
import org.pi4.loclib.SensorFusionLocationProvider;

public class LocationProviderTest {

	@Test
	public void getInstanceGivesTheConfiguredProvider() throws Exception {
		assertTrue(LocationProvider.getInstance(null) instanceof GpsLocationProvider);
		// the settings are read once per JVM; the test changes the table that was read
		Configuration.getProperty("provider");
		// The static "properties" field of Configuration is read by reflection with a null
		// receiver, so the test can edit the table in place.
		Field field = Configuration.class.getDeclaredField("properties");
		field.setAccessible(true);
		Properties settings = (Properties) field.get(null);
		try {
			settings.setProperty("provider", "Bluetooth");
			assertTrue(LocationProvider.getInstance(null) instanceof BluetoothLocationProvider);
			settings.setProperty("provider", "GPS/Bluetooth");
			assertTrue(LocationProvider.getInstance(null) instanceof GpsBluetoothLocationProvider);
			settings.setProperty("provider", "fusion");
			assertTrue(LocationProvider.getInstance(null) instanceof SensorFusionLocationProvider);
			// Names are matched exactly as written: "fusion" is accepted in lower case, but "gps"
			// is not.
			settings.setProperty("provider", "gps");
			try {
				LocationProvider.getInstance(null);
				fail("provider gps accepted");
			} catch (LocationException expected) {
			}
		} finally {
			// Restores the value the first assertion relied on, so other tests still get the GPS
			// provider.
			settings.setProperty("provider", "GPS");
		}
		assertNull(LocationProvider.getLastKnownLocation());
	}

	@Test
	public void equalCriteriaShareAProviderOthersDoNot() throws Exception {
		Criteria precise = new Criteria();
		precise.setHorizontalAccuracy(10);
		Criteria moving = new Criteria();
		moving.setSpeedAndCourseRequired(true);
		// A null criteria and a default Criteria share one provider, while asking for 10 m
		// horizontal accuracy gives a different one.
		assertSame(LocationProvider.getInstance(null), LocationProvider.getInstance(new Criteria()));
		assertNotSame(LocationProvider.getInstance(null), LocationProvider.getInstance(precise));
		// Equality takes the speed-and-course flag into account.
		assertFalse(new Criteria().equals(moving));
	}

	@Test
	public void proximityListenersAreCheckedThenRefused() throws Exception {
		ProximityListener listener = new ProximityListener() {
		};
		Coordinates here = new Coordinates(48.1173, 11.5167, 0);
		// The argument checks come first, in this order, and only valid arguments reach the
		// refusal.
		try {
			LocationProvider.addProximityListener(null, here, 10);
			fail("null listener accepted");
		} catch (NullPointerException expected) {
		}
		try {
			LocationProvider.addProximityListener(listener, null, 10);
			fail("null coordinates accepted");
		} catch (NullPointerException expected) {
		}
		try {
			LocationProvider.addProximityListener(listener, here, Float.NaN);
			fail("NaN radius accepted");
		} catch (IllegalArgumentException expected) {
		}
		try {
			LocationProvider.addProximityListener(listener, here, 0);
			fail("radius 0 accepted");
		} catch (IllegalArgumentException expected) {
		}
		try {
			LocationProvider.addProximityListener(listener, here, 10);
			fail("proximity listener accepted");
		} catch (LocationException expected) {
			assertEquals("Not supported.", expected.getMessage());
		}
		// Removing a listener that was never added passes silently; only null is rejected.
		LocationProvider.removeProximityListener(listener);
		try {
			LocationProvider.removeProximityListener(null);
			fail("null listener removed");
		} catch (NullPointerException expected) {
		}
	}
}
