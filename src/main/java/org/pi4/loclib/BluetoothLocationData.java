/*
 * Location built from Bluetooth-derived coordinates and a timestamp, with speed and course both
 * NaN.
 */
package org.pi4.loclib;

import javax.microedition.location.QualifiedCoordinates;

public class BluetoothLocationData extends LocationData {

	public BluetoothLocationData(QualifiedCoordinates coordinates, long timestamp) {
		super(589840, coordinates, Float.NaN, Float.NaN, timestamp);
	}

}
