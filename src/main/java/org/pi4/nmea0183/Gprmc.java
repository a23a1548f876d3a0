/*
 * Holds one RMC sentence: time, status, latitude and longitude, speed and track, date, and
 * magnetic variation with its direction. parse builds TimeStamp, Coordinate and Date objects from
 * substrings of the fields that follow the sentence name. toString writes the fields back in the
 * same order, each through its own toString, and then frames the text with '$' and a checksum from
 * Nmea0183Parser. dump lists the values on labelled lines.
 */
package org.pi4.nmea0183;

import java.text.ParseException;

public class Gprmc extends Nmea0183Sentence {

	private final static String DESCRIPTION = "GPRMC";

	private TimeStamp timeStamp;
	private char status;
	private Coordinate latitude;
	private Coordinate longitude;
	private double speedOverGround;
	private double trackOverGround;
	private Date date;
	private double magneticVariation;
	private char magneticVariationEastWestIndicator;

	protected Gprmc(TimeStamp timeStamp, char status, Coordinate latitude, Coordinate longitude, double dSpeedOverGround, double dTrackOverGround, Date date,
			double dMagneticVariation, char magneticVariationEastWestIndicator) {
		this.timeStamp = timeStamp;
		this.status = status;
		this.latitude = latitude;
		this.longitude = longitude;
		this.speedOverGround = dSpeedOverGround;
		this.trackOverGround = dTrackOverGround;
		this.date = date;
		this.magneticVariation = dMagneticVariation;
		this.magneticVariationEastWestIndicator = magneticVariationEastWestIndicator;
	}

	/**
	 * Field order: time, status, latitude and its hemisphere, longitude and its hemisphere, speed,
	 * track, date, variation, variation direction. The time is split as "123519.25" to 12, 35, 19,
	 * 25, and "123519" to a fraction of 0; index 6 is skipped. Empty track or variation becomes
	 * 0.0, and an empty direction becomes '\0'. An empty status or speed throws. Every failure
	 * becomes a ParseException with offset -1.
	 */
	public static Gprmc parse(String[] data) throws ParseException {
		try {
			// The date field is cut like the time, into three two-digit pieces in order, so
			// "230394" gives 23, 3 and 94. A date shorter than six characters throws. Each
			// Coordinate receives the raw value text and the first character of the hemisphere
			// field that follows it.
			return new Gprmc(new TimeStamp(Integer.parseInt(data[0].substring(0, 2)), Integer.parseInt(data[0].substring(2, 4)), Integer.parseInt(data[0].substring(4,
					6)), (data[0].length() > 7 ? Integer.parseInt(data[0].substring(7)) : 0)), data[1].charAt(0), new Coordinate(data[2], data[3].charAt(0)), new Coordinate(data[4],
					data[5].charAt(0)), Double.parseDouble(data[6]), (data[7].equals("") ? 0.0 : Double.parseDouble(data[7])), new Date(Integer.parseInt(data[8].substring(0,
					2)), Integer.parseInt(data[8].substring(2, 4)), Integer.parseInt(data[8].substring(4, 6))), (data[9].equals("") ? 0.0 : Double.parseDouble(data[9])),
					(data[10].equals("") ? '\0' : data[10].charAt(0)));
		} catch (Exception e) {
			throw new ParseException("Invalid Argument", -1);
		}
	}

	public String getDescription() {
		return DESCRIPTION;
	}

	public int getType() {
		return GPRMC_TYPE;
	}

	public TimeStamp getTimeStamp() {
		return timeStamp;
	}

	public char getStatus() {
		return status;
	}

	public Coordinate getLatitude() {
		return latitude;
	}

	public Coordinate getLongitude() {
		return longitude;
	}

	public double getSpeedOverGround() {
		return speedOverGround;
	}

	public double getTrackOverGround() {
		return trackOverGround;
	}

	public Date getDate() {
		return date;
	}

	public double getMagneticVariation() {
		return magneticVariation;
	}

	public char getMagneticVariationEastWestIndicator() {
		return magneticVariationEastWestIndicator;
	}

	public String toString() {
		StringBuffer msg = new StringBuffer(DESCRIPTION);
		msg.append(',');
		msg.append(timeStamp.toString());
		msg.append(',');
		msg.append(status);
		msg.append(',');
		msg.append(latitude.toString());
		msg.append(',');
		msg.append(longitude.toString());
		msg.append(',');
		// Doubles are written in Java's own format. A speed read as "022.4" comes back as "22.4",
		// and an empty track or variation that was stored as 0.0 comes back as "0.0", not as an
		// empty field.
		msg.append(speedOverGround);
		msg.append(',');
		msg.append(trackOverGround);
		msg.append(',');
		msg.append(date.toString());
		msg.append(',');
		msg.append(magneticVariation);
		msg.append(',');
		// A missing direction, stored as '\0', is left out. The comma before it stays, so the
		// field count still matches the parsed form.
		if (magneticVariationEastWestIndicator != '\0')
			msg.append(magneticVariationEastWestIndicator);

		String checksum;
		try {
			// The checksum covers the text without '$'. If it cannot be computed, the error is
			// printed and the text is returned without '$', '*' or a checksum.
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
		sb.append("Status: ");
		sb.append(status);
		sb.append("\n");
		sb.append("Time stamp: ");
		sb.append(timeStamp.dump());
		sb.append("\n");
		sb.append("Latitude: ");
		sb.append(latitude.dump());
		sb.append("\n");
		sb.append("Longitude: ");
		sb.append(longitude.dump());
		sb.append("\n");
		sb.append("Speed over ground: ");
		sb.append(speedOverGround);
		sb.append("\n");
		sb.append("Track over ground: ");
		sb.append(trackOverGround);
		sb.append("\n");
		sb.append("Date: ");
		sb.append(date.dump());
		sb.append("\n");
		sb.append("Magnetic variation: ");
		sb.append(magneticVariation);
		sb.append("\n");

		return sb.toString();
	}
}
