/*
 * Wraps coordinates, speed, course and timestamp into a LocationData with a fixed type code.
 */
package org.pi4.loclib;

import javax.microedition.location.QualifiedCoordinates;

public class GpsLocationData extends LocationData {

	public GpsLocationData(QualifiedCoordinates coords, float speed,
			float course, long timestamp)
	{
		super(589825, coords, speed, course, timestamp);
	}

}
