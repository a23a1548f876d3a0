package org.pi4.nmea0183;

import java.text.ParseException;

/**
 * This class represents the GPGLL message.  It has the following fields:
 * <ul>
 * <li> Latitude
 * <li> North or South
 * <li> Longitude
 * <li> East or West
 * <li> Time
 * <li> Status: A = Data Valid, V = Data Not Valid
 * </ul>
 */
public class Gpgll extends Nmea0183Sentence {
    private final static String DESCRIPTION = "GPGLL";

    private Coordinate latitude;
    private Coordinate longitude;
    private TimeStamp timeStamp;
    private char status;

    /*
     * Constructor is called by static method parse().
     */
    protected Gpgll(Coordinate latitude, Coordinate longitude, TimeStamp timeStamp, char status) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.timeStamp = timeStamp;
        this.status = status;
    }

    /** Parses the given array of Strings and creates a Gpgll object.
     * @param data The array of Strings Gpgll data
     * @return A Gpgll object
     * @throws ParseException if parsing wasn't successful.
     */
    public static Gpgll parse(String[] data) throws ParseException {
        try {
            // Field order differs from GPGGA: latitude, N/S, longitude, E/W, time, status. The
            // time has the same hhmmss form, with or without a point and a fraction.
            return new Gpgll(new Coordinate(data[0], data[1].charAt(0)), new Coordinate(data[2], data[3].charAt(0)), new TimeStamp(Integer.parseInt(data[4]
                    .substring(0, 2)), Integer.parseInt(data[4].substring(2, 4)), Integer.parseInt(data[4].substring(4, 6)), (data[4].length() > 7 ? Integer.parseInt(data[4]
                    .substring(7)) : 0)), data[5].charAt(0));
        } catch (Exception exception) {
            // Any failure, including too few fields, becomes a ParseException at offset -1.
            throw new ParseException("Invalid argument", -1);
        }
    }

    /** return latitude of this message
     * @return latitude of this message
     */
    public Coordinate getLatitude() {
        return latitude;
    }

    /** return longitude of this message
    * @return longitude of this message
    */
    public Coordinate getLongitude() {
        return longitude;
    }

    /** return time stamp of this message
     * @return time stamp of this message
     */
    public TimeStamp getTimeStamp() {
        return timeStamp;
    }

    /** return status of this message
     * @return status of this message
     */
    public char getStatus() {
        return status;
    }

    /** return message description
     * @return message description
     */
    public String getDescription() {
        return DESCRIPTION;
    }

    /** return message type
     * @return message type
     */
    public int getType() {
        return GPGLL_TYPE;
    }

    /** get message as NMEA0183 string
     * @return NMEA0183 string representation of this message
     */
    public String toString() {
        StringBuffer msg = new StringBuffer(DESCRIPTION);

        msg.append(',');
        msg.append(latitude.toString());
        msg.append(',');
        msg.append(longitude.toString());
        msg.append(',');
        // The time stamp is appended through its own toString().
        msg.append(timeStamp);
        msg.append(',');
        msg.append(status);

        try {
            // Same scheme as Gpgga: checksum over the body, then '$' in front and "*checksum" at
            // the end. On failure neither is added.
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
        sb.append("Latitude: ");
        sb.append(latitude.dump());
        sb.append("\n");
        sb.append("Longitude: ");
        sb.append(longitude.dump());
        sb.append("\n");
        sb.append("Time stamp: ");
        sb.append(timeStamp.dump());
        sb.append("\n");
        sb.append("Status: ");
        sb.append(status);
        sb.append("\n");
        return sb.toString();
    }
}
