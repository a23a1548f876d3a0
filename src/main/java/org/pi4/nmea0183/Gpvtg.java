/*
 * Holds one VTG sentence: true track, magnetic track, speed in knots and speed in km/h. parse
 * reads the values at even indices and ignores the unit letters at odd indices. toString writes T,
 * M, N and K back after each value and then adds '$' and a checksum.
 */
package org.pi4.nmea0183;

import java.text.ParseException;

public class Gpvtg extends Nmea0183Sentence {

	private static final String DESCRIPTION = "GPVTG";

	private double trackOverGroundTrue;
	private double trackOverGroundMagnetic;
	private double speedInKnots;
	private double speedInKmh;

	protected Gpvtg(double trackOverGround, double trackOverGroundMagnetic, double speedInKnots, double speedInKmh) {
		this.trackOverGroundTrue = trackOverGround;
		this.trackOverGroundMagnetic = trackOverGroundMagnetic;
		this.speedInKnots = speedInKnots;
		this.speedInKmh = speedInKmh;
	}

	public static Gpvtg parse(String[] data) throws ParseException {
		try {
			// Only the two track values may be empty, and they become 0.0. An empty or missing
			// speed throws, which is rethrown as ParseException with offset -1. For
			// "054.7,T,034.4,M,005.5,N,010.2,K" the values are 54.7, 34.4, 5.5 and 10.2.
			return new Gpvtg((data[0].equals("") ? 0.0 : Double.parseDouble(data[0])), (data[2].equals("") ? 0.0 : Double.parseDouble(data[2])),
					Double.parseDouble(data[4]), Double.parseDouble(data[6]));
		} catch (Exception e) {
			throw new ParseException("Invalid argument", -1);
		}
	}

	public String getDescription() {
		return DESCRIPTION;
	}

	public int getType() {
		return GPVTG_TYPE;
	}

	/**
	 * Returns the true track, the value read from index 0.
	 */
	public double getTrackOverGround() {
		return trackOverGroundTrue;
	}

	public double getTrackOverGroundMagnetic() {
		return trackOverGroundMagnetic;
	}

	public double getSpeedInKnots() {
		return speedInKnots;
	}

	public double getSpeedInKmh() {
		return speedInKmh;
	}

	public String toString() {
		StringBuffer msg = new StringBuffer(DESCRIPTION);
		msg.append(',');
		msg.append(trackOverGroundTrue);
		msg.append(',');
		msg.append('T');
		msg.append(',');
		msg.append(trackOverGroundMagnetic);
		msg.append(',');
		msg.append('M');
		msg.append(',');
		msg.append(speedInKnots);
		msg.append(',');
		msg.append('N');
		msg.append(',');
		msg.append(speedInKmh);
		msg.append(',');
		msg.append('K');

		String checksum;
		try {
			// If the checksum fails, the error is printed and the text is returned without its '$'
			// and checksum framing.
			checksum = Nmea0183Parser.calculateChecksum(msg.toString());
			msg.insert(0, '$');
			msg.append('*');
			msg.append(checksum);

		} catch (Exception e) {
			System.err.println(e.getLocalizedMessage());
		}

		return msg.toString();
	}

	public String dump() {
		StringBuffer sb = new StringBuffer();
		sb.append("Description: ");
		sb.append(DESCRIPTION);
		sb.append("\n");
		sb.append("Track over ground (true): ");
		sb.append(trackOverGroundTrue);
		sb.append("\n");
		sb.append("Track over ground (magnetic): ");
		sb.append(trackOverGroundMagnetic);
		sb.append("\n");
		sb.append("Speed in knots: ");
		sb.append(speedInKnots);
		sb.append("\n");
		sb.append("Speed in km/h: ");
		sb.append(speedInKmh);
		sb.append("\n");

		return sb.toString();
	}
}
