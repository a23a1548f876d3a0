/*
 * Checks Coordinates in three areas: geodesic distance and azimuth against known values,
 * conversion between decimal degrees and "degrees:minutes" text in both directions, and that
 * out-of-range values and malformed text raise IllegalArgumentException.
 */
package javax.microedition.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CoordinatesTest {

	/** Vincenty's own example: Flinders Peak to Buninyong  */
	private static final Coordinates FLINDERS_PEAK = new Coordinates(-(37 + 57 / 60.0 + 3.72030 / 3600),
			144 + 25 / 60.0 + 29.52440 / 3600, 0);
	private static final Coordinates BUNINYONG = new Coordinates(-(37 + 39 / 60.0 + 10.15610 / 3600),
			143 + 55 / 60.0 + 35.38390 / 3600, 0);

	@Test
	public void distanceIsTheWgs84Geodesic() {
		// The tolerance is one centimetre on a geodesic of about 55 km.
		assertEquals(54972.271, FLINDERS_PEAK.distance(BUNINYONG), 0.01);
		assertEquals(0.0, BUNINYONG.distance(BUNINYONG), 0);
		// across the 180 degree meridian, the short way round
		assertEquals(2226389.8, new Coordinates(0, 170, 0).distance(new Coordinates(0, -170, 0)), 1);
	}

	@Test
	public void azimuthToIsClockwiseFromNorth() {
		// The forward and back azimuths differ by 179.69453 degrees, not 180, because the geodesic
		// bends: 306.86816 minus 127.17363.
		assertEquals(306.86816, FLINDERS_PEAK.azimuthTo(BUNINYONG), 0.01);
		assertEquals(127.17363, BUNINYONG.azimuthTo(FLINDERS_PEAK), 0.01);
		assertEquals(90.0, new Coordinates(0, 170, 0).azimuthTo(new Coordinates(0, -170, 0)), 0);
		assertEquals(180.0, new Coordinates(10, 5, 0).azimuthTo(new Coordinates(-20, 5, 0)), 0);
		// From the north pole every direction is south, so 180 is expected whatever the
		// destination.
		assertEquals(180.0, new Coordinates(90, 0, 0).azimuthTo(BUNINYONG), 0);
		// Equal points give 0 rather than NaN.
		assertEquals(0.0, BUNINYONG.azimuthTo(BUNINYONG), 0);
		try {
			BUNINYONG.azimuthTo(null);
			fail("null destination accepted");
		} catch (NullPointerException expected) {
		}
	}

	@Test
	public void convertsBothWays() {
		// The minus sign applies to the whole value: -(12 + 30/60) = -12.5.
		assertEquals(-12.5, Coordinates.convert("-12:30"), 0);
		assertEquals(48.1173, Coordinates.convert("48:7.038"), 1e-9);
		// 0.755 degree is 45.3 minutes; DD_MM shows the whole 45, while DD_MM_SS shows the minutes
		// to two decimals as 45.30.
		assertEquals("12:45", Coordinates.convert(12.755, Coordinates.DD_MM));
		assertEquals("12:45.30", Coordinates.convert(12.755, Coordinates.DD_MM_SS));
		assertEquals("-05:30", Coordinates.convert(-5.5, Coordinates.DD_MM));
		assertEquals("-120:15.00", Coordinates.convert(-120.25, Coordinates.DD_MM_SS));
		// less than a degree below zero, and hundredths that round up to a whole minute
		assertEquals(-0.5, Coordinates.convert("-0:30"), 0);
		assertEquals("-00:30", Coordinates.convert(-0.5, Coordinates.DD_MM));
		// 0.99999 degree is 59.9994 minutes, which rounds to 60.00 and must carry into the
		// degrees.
		assertEquals("-01:00.00", Coordinates.convert(-0.99999, Coordinates.DD_MM_SS));
		assertEquals("13:00.00", Coordinates.convert(12.99999, Coordinates.DD_MM_SS));
	}

	@Test
	public void rejectsValuesOutOfRangeAndBadFormats() {
		// Each case must be refused: text without a colon, non-digit degrees, a value beyond 180,
		// NaN, an unknown format code, a latitude above 90 and a longitude below -180.
		Runnable[] bad = { () -> Coordinates.convert("12.5"), () -> Coordinates.convert("1x:30"),
				() -> Coordinates.convert(180.5, Coordinates.DD_MM), () -> Coordinates.convert(Double.NaN, Coordinates.DD_MM),
				() -> Coordinates.convert(12.5, 3), () -> new Coordinates(90.5, 0, 0), () -> new Coordinates(0, -180.5, 0) };
		for (int i = 0; i < bad.length; i++) {
			try {
				bad[i].run();
				fail("case " + i + " accepted");
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
