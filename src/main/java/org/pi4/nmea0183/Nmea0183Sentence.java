/*
 * Base type of the parsed sentences: integer type codes, a static parse that dispatches on the
 * sentence name, and a construction timestamp. InputOutputHandler uses getType to choose which
 * listener list receives a sentence.
 */
package org.pi4.nmea0183;

import java.text.ParseException;
import java.util.Vector;

public abstract class Nmea0183Sentence {

	public static final int GPGGA_TYPE = 0;
	public static final int GPGLL_TYPE = 1;
	public static final int GPGSA_TYPE = 2;
	public static final int GPGSV_TYPE = 3;
	public static final int GPRMC_TYPE = 4;
	public static final int GPVTG_TYPE = 5;
	public static final int PSRF100_TYPE = 6;
	public static final int PSRF103_TYPE = 7;

	protected Nmea0183Sentence() {

	}

	public static Nmea0183Sentence parse(Vector sentence) throws ParseException {
		String name = (String) sentence.get(0);
		// The name is removed from the caller's Vector, so the list passed in is changed. Each
		// subclass parse then reads the remaining fields from index 0.
		sentence.remove(0);

		String[] components = new String[sentence.size()];
		sentence.copyInto(components);

		if (name.equals("GPRMC"))
			return Gprmc.parse(components);
		else if (name.equals("GPGGA"))
			return Gpgga.parse(components);
		else if (name.equals("GPGLL"))
			return Gpgll.parse(components);
		else if (name.equals("GPGSA"))
			return Gpgsa.parse(components);
		else if (name.equals("GPGSV"))
			return Gpgsv.parse(components);
		else if (name.equals("GPVTG"))
			return Gpvtg.parse(components);

		throw new ParseException("NMEA-0183 message not recognized.", 1);
	}

	public abstract int getType();

	public abstract String getDescription();

	public abstract String toString();

	public abstract String dump();

	/**
	 * Set when the object is created, in milliseconds since the epoch. It marks when the line was
	 * parsed, not the time carried in the sentence.
	 */
	long time = System.currentTimeMillis();

	public long getTimeConstructed() {
		return time;
	}

}
