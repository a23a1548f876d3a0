package org.pi4.nmea0183;

import java.text.ParseException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class represents the GPGSA message.  It has the following fields:
 * <ul>
 * <li> GPS Operating Mode
 * <ul>
 * <li> A = Automatic 2D/3D, M = Manual 2D/3D
 * <li> 2 = 2D Fix, 3 = 3D Fix
 * </ul>
 * <li> PRNs of Satellites Used for Position Fix: (up to 12 satellites)
 * <li> Position Dilution of Precision (PDOP)
 * <li> Horizontal Dilution of Precision (HDOP)
 * <li> Vertical Dilution of Precision (VDOP)
 * </ul>
 */
public class Gpgsa extends Nmea0183Sentence {
    private static final String DESCRIPTION = "GPGSA";

    private char selectionMode;
    private int mode;
    private Vector satellitesUsed;
    private double positionDilutionOfPrecision;
    private double horizontalDilutionOfPrecision;
    private double verticalDilutionOfPrecision;

    /*
     * Constructor is called by static method parse().
     */
    protected Gpgsa(char selectionMode, int mode, Vector satellitesUsed, double positionDilutionOfPrecision, double horizontalDilutionOfPrecision,
            double verticalDilutionOfPrecision) {
        this.selectionMode = selectionMode;
        this.mode = mode;
        this.satellitesUsed = satellitesUsed;
        this.positionDilutionOfPrecision = positionDilutionOfPrecision;
        this.horizontalDilutionOfPrecision = horizontalDilutionOfPrecision;
        this.verticalDilutionOfPrecision = verticalDilutionOfPrecision;
    }

    /**
     * Reads exactly twelve slots from offset. Empty slots are skipped, so the Vector holds only
     * the PRNs present, in order. If fewer than offset + 12 fields exist, the index exception
     * becomes a ParseException in parse().
     */
    private static Vector extractSatellitesUsed(String[] data, int offset) {
        final int MAX_NUMBER_OF_SATELLITES = 12;
        // Starts empty and grows by one element per PRN.
        Vector v = new Vector(0, 1);

        for (int i = 0; i < MAX_NUMBER_OF_SATELLITES; i++) {
            if (!data[offset + i].equals("")) {
                v.addElement(data[offset + i]);
            }
        }
        return v;
    }

    /** Parses the given array of Strings and creates a Gpgsa object.
     * @param data The array of Strings Gpgsa data
     * @return A Gpgsa object
     * @throws ParseException if parsing wasn't successful.
     */
    public static Gpgsa parse(String[] data) throws ParseException {
        try {
            // Index layout: [0] selection mode, [1] mode, [2..13] PRN slots, [14] PDOP, [15] HDOP,
            // [16] VDOP. At least 17 fields are required.
            return new Gpgsa(data[0].charAt(0), Integer.parseInt(data[1]), extractSatellitesUsed(data, 2), Double.parseDouble(data[14]),
                    Double.parseDouble(data[15]), Double.parseDouble(data[16]));
        } catch (Exception exception) {
            throw new ParseException("Invalid argument", -1);
        }
    }

    /** return description
     * @return description of this messages
     */
    public String getDescription() {
        return DESCRIPTION;
    }

    /** return type
     * @return type of this message
     */
    public int getType() {
        return GPGSA_TYPE;
    }

    /** return selection mode of this messages
     * @return selection mode (A, M)
     */
    public char getSelectionMode() {
        return selectionMode;
    }

    /** return mode of this messages
     * @return mode (2, 3)
     */
    public int getMode() {
        return mode;
    }

    /** return satellites used
     * @return satellites used
     */
    public Vector getSatellitesUsed() {
        // Returns the internal Vector itself, so changes made by the caller show up in toString()
        // and dump().
        return satellitesUsed;
    }

    /** return position dilution of precision
     * @return position dilution of precision
     */
    public double getPositionDilutionOfPrecision() {
        return positionDilutionOfPrecision;
    }

    /** return horizontal dilution of precision
     * @return horizontal dilution of precision
     */
    public double getHorizontalDilutionOfPrecision() {
        return horizontalDilutionOfPrecision;
    }

    /** return vertical dilution of precision
     * @return vertical dilution of precision
     */
    public double getVerticalDilutionOfPrecision() {
        return verticalDilutionOfPrecision;
    }

    /** get message as NMEA0183 string
     * @return NMEA0183 string representation of this message
     */
    public String toString() {
        final int MAX_NUMBER_OF_SATELLITES = 12;
        StringBuffer msg = new StringBuffer(DESCRIPTION);

        msg.append(',');
        msg.append(selectionMode);
        msg.append(',');
        msg.append(mode);
        msg.append(',');

        // Every PRN is followed by a comma, and the padding loop fills the remaining slots. With
        // "04,05,09" this writes "04,05,09," plus nine commas. That keeps twelve PRN fields, so
        // PDOP lands where parse() expects it.
        for (Enumeration e = satellitesUsed.elements(); e.hasMoreElements(); msg.append(',')) {
            msg.append(e.nextElement());
        }

        for (int i = satellitesUsed.size(); i < MAX_NUMBER_OF_SATELLITES; i++) {
            msg.append(',');
        }

        msg.append(positionDilutionOfPrecision);
        msg.append(',');
        msg.append(horizontalDilutionOfPrecision);
        msg.append(',');
        msg.append(verticalDilutionOfPrecision);

        try {
            // Checksum over the body without '$'. On failure the sentence is returned without '$'
            // and "*checksum".
            String checksum = Nmea0183Parser.calculateChecksum(msg.toString());
            msg.insert(0, '$');
            msg.append('*');
            msg.append(checksum);
        } catch (Exception ex) {
            System.err.println(ex.getLocalizedMessage());
        }
        return msg.toString();
    }

    /** dump this message
     * @return dump of this message
     */
    public String dump() {
        StringBuffer sb = new StringBuffer();

        sb.append("Description: ");
        sb.append(DESCRIPTION);
        sb.append("\n");
        sb.append("Selection mode: ");
        sb.append(selectionMode);
        sb.append("\n");
        sb.append("Mode: ");
        sb.append(mode);
        sb.append("\n");
        sb.append("Satellites used for fix: ");
        sb.append("\n");

        // Each PRN gets its own line in the dump.
        for (Enumeration e = satellitesUsed.elements(); e.hasMoreElements(); sb.append("\n")) {
            sb.append(e.nextElement());
        }

        sb.append("Position DOP: ");
        sb.append(positionDilutionOfPrecision);
        sb.append("\n");
        sb.append("Horizontal DOP: ");
        sb.append(horizontalDilutionOfPrecision);
        sb.append("\n");
        sb.append("Vertical DOP: ");
        sb.append(verticalDilutionOfPrecision);
        sb.append("\n");
        return sb.toString();
    }
}
