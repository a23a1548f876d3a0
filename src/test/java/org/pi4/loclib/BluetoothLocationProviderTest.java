package org.pi4.loclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.QualifiedCoordinates;

import org.junit.Test;

/**
 * The Bluetooth provider on the recorded scans of src/test/resources/bluetooth-scans.txt, which
 * see 0B1000000001 (52 N, 13 E, 30 m), 0B1000000002 (53 N, 14 E, 50 m) and an unknown device.
 */
public class BluetoothLocationProviderTest {

	@Test
	public void positionIsTheAverageOfTheKnownNeighbors() throws Exception {
		for (int i = 0; i < 3; i++) {
			Location location = BluetoothLocationProvider.getInstance(null).getLocation(5);
			QualifiedCoordinates coordinates = location.getQualifiedCoordinates();
			assertEquals(52.5, coordinates.getLatitude(), 1e-9);
			assertEquals(13.5, coordinates.getLongitude(), 1e-9);
			assertEquals(40.0, coordinates.getAltitude(), 1e-6);
		}
	}

	@Test
	public void scansWithoutAKnownNeighborTimeOutAndEndTheWorker() throws Exception {
		Criteria criteria = new Criteria();
		criteria.setCostAllowed(false);
		BluetoothLocationProvider provider = (BluetoothLocationProvider) BluetoothLocationProvider.getInstance(criteria);
		// a provider of its own that knows none of the neighbors
		provider.locData.clear();
		try {
			provider.getLocation(1);
			fail("location without a known neighbor");
		} catch (LocationException expected) {
			assertEquals("Timeout.", expected.getMessage());
		}
		assertFalse(GpsLocationProviderTest.runs(Class.forName(BluetoothLocationProvider.class.getName() + "$Worker")));
	}
}
