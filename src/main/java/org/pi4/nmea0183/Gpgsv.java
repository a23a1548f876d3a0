/*
 * Holds one GSV sentence: a message count, a message number, the number of satellites in view and
 * a list of SatelliteInfo records. parse reads three integers, then reads blocks of four fields
 * from index 3 to the end of the array, and each block becomes one SatelliteInfo. toString
 * rebuilds the sentence text and frames it with '$' and a checksum from Nmea0183Parser. dump gives
 * a labelled listing with one line per value.
 */
package org.pi4.nmea0183;

import java.text.ParseException;
import java.util.Enumeration;
import java.util.Vector;

public class Gpgsv extends Nmea0183Sentence {

	private static final String DESCRIPTION = "GPGSV";

	private int totalNumberOfMessages;
	private int messageNumber;
	private int numberOfSatellitesInView;
	private Vector satelliteInfo;

	protected Gpgsv(int totalNumberOfMessages, int messageNumber, int numberOfSatellitesInView, Vector satelliteInfo) {
		this.totalNumberOfMessages = totalNumberOfMessages;
		this.messageNumber = messageNumber;
		this.numberOfSatellitesInView = numberOfSatellitesInView;
		this.satelliteInfo = satelliteInfo;
	}

	public static Gpgsv parse(String[] data) throws ParseException {
		try {
			// Any failure is rethrown as ParseException with offset -1, so the offset of an inner
			// exception is lost. This covers an integer that does not parse, a short array and the
			// block-count ParseException thrown below.
			return new Gpgsv(Integer.parseInt(data[0]), Integer.parseInt(data[1]), Integer.parseInt(data[2]), extractAllSatelliteInfos(data, 3));
		} catch (Exception ex) {
			throw new ParseException("Invalid argument", -1);
		}
	}

	private static SatelliteInfo extractSatelliteInfo(String[] data, int offset) {
		// Only the fourth field of a block may be empty, and it then becomes -1. The first three
		// fields must be integers, or NumberFormatException is thrown.
		return new SatelliteInfo(Integer.parseInt(data[offset]), Integer.parseInt(data[offset + 1]), Integer.parseInt(data[offset + 2]), (data[offset
				+ 3].equals("") ? -1 : Integer.parseInt(data[offset + 3])));
	}

	private static Vector extractAllSatelliteInfos(String[] data, int offset) throws ParseException {
		final int DATABLOCK_LENGTH = 4;
		final int MAX_NUMBER_OF_BLOCKS = 4;
		Vector v = new Vector(0, 1);
		for (int i = offset; i < data.length; i += DATABLOCK_LENGTH) {
			// Every block needs all four of its fields. With 11 entries the blocks start at 3 and
			// 7, and the second ends exactly at index 10. With 10 entries the block at 7 needs
			// index 10, so it throws with offset 7.
			if (i + DATABLOCK_LENGTH - 1 >= data.length)
				throw new ParseException("Invalid number of arguments.", i);
			v.addElement(extractSatelliteInfo(data, i));
		}
		return v;
	}

	public String getDescription() {
		return DESCRIPTION;
	}

	public int getType() {
		return GPGSV_TYPE;
	}

	public int getTotalNumberOfMessages() {
		return totalNumberOfMessages;
	}

	public int getMessageNumber() {
		return messageNumber;
	}

	public int getNumberOfSatellitesInView() {
		return numberOfSatellitesInView;
	}

	public Vector getSatelliteInfo() {
		return satelliteInfo;
	}

	public String toString() {
		StringBuffer msg = new StringBuffer(DESCRIPTION);
		msg.append(',');
		msg.append(totalNumberOfMessages);
		msg.append(',');
		msg.append(messageNumber);
		msg.append(',');
		msg.append(numberOfSatellitesInView);
		msg.append(',');

		Enumeration e = satelliteInfo.elements();
		while (e.hasMoreElements()) {
			msg.append(e.nextElement().toString());
			if (e.hasMoreElements())
				msg.append(',');
		}

		String checksum;
		try {
			// The checksum covers the text without '$'. If it cannot be computed, the error is
			// printed and the text is returned without '$', '*' or a checksum.
			checksum = Nmea0183Parser.calculateChecksum(msg.toString());
			msg.insert(0, '$');
			msg.append('*');
			msg.append(checksum);

		} catch (Exception ex) {
			System.err.println(ex.getLocalizedMessage());
		}

		return msg.toString();
	}

	public String dump() {
		StringBuffer sb = new StringBuffer();
		sb.append("Description: ");
		sb.append(DESCRIPTION);
		sb.append("\n");
		sb.append("Total number of messages: ");
		sb.append(totalNumberOfMessages);
		sb.append("\n");
		sb.append("Message number: ");
		sb.append(messageNumber);
		sb.append("\n");
		sb.append("Number of sats in view: ");
		sb.append(numberOfSatellitesInView);
		sb.append("\n");

		Enumeration e = satelliteInfo.elements();
		while (e.hasMoreElements()) {
			SatelliteInfo satInfo = (SatelliteInfo) e.nextElement();
			sb.append(satInfo.dump());
			sb.append("\n");
		}

		return sb.toString();
	}
}
