package org.pi4.nmea0183;

import java.text.ParseException;

/**
 * This class represents the GPGGA message.  It has the following fields:
 * <ul>
 * <li> GPS Fix Data
 * <li> Time
 * <li> Latitude
 * <li> North or South
 * <li> Longitude
 * <li> East or West
 * <li> Fix quality
 * <ul>
 * <li> 0 = invalid
 * <li> 1 = GPS fix
 * <li> 2 = DGPS fix
 * </ul>
 * <li> Number of satellites being tracked
 * <li> Horizontal dilution of position
 * <li> Altitude, Meters, above mean sea level
 * <li> Height of geoid (mean sea level) above WGS84 ellipsoid
 * <li> Time in seconds since last DGPS update
 * <li> DGPS station ID number
 * </ul>
 */
public class Gpgga extends Nmea0183Sentence {
    private static final String DESCRIPTION = "GPGGA";

    private TimeStamp timeStamp;
    private Coordinate latitude;
    private Coordinate longitude;
    private int quality;
    private int numberOfSatellitesInView;
    private double horizontalDilutionOfPrecision;
    private double altitudeAboveGeoid;
    private String unitsOfAltitudeAboveGeoid;
    private double geoidalSeparation;
    private String unitsOfGeoidalSeparation;
    private double ageOfDifferentialGpsData;
    private int referenceStationId;

    /*
     * Constructor is called from static method parse().
     */
    protected Gpgga(TimeStamp timeStamp, Coordinate latitude, Coordinate longitude, int quality, int numberOfSatellitesInView, double horizontalDilutionOfPrecision,
            double altitudeAboveGeoid, String unitsOfAltitudeAboveGeoid, double geoidalSeparation, String unitsOfGeoidalSeparation, double ageOfDifferentialGpsData,
            int referenceStationId) {
        this.timeStamp = timeStamp;
        this.latitude = latitude;
        this.longitude = longitude;
        this.quality = quality;
        this.numberOfSatellitesInView = numberOfSatellitesInView;
        this.horizontalDilutionOfPrecision = horizontalDilutionOfPrecision;
        this.altitudeAboveGeoid = altitudeAboveGeoid;
        this.unitsOfAltitudeAboveGeoid = unitsOfAltitudeAboveGeoid;
        this.geoidalSeparation = geoidalSeparation;
        this.unitsOfGeoidalSeparation = unitsOfGeoidalSeparation;
        this.ageOfDifferentialGpsData = ageOfDifferentialGpsData;
        this.referenceStationId = referenceStationId;
    }

    /** Parses the given array of Strings and creates a Gpgga object.
     * @param data The array of Strings Gpgga data
     * @return A Gpgga object
     * @throws ParseException if parsing wasn't successful.
     */
    public static Gpgga parse(String[] data) throws ParseException {
        try {
            // data starts after the sentence id. [0] is the time, [1]/[2] latitude and hemisphere,
            // [3]/[4] longitude and hemisphere, [5] quality, [6] satellites, [7] HDOP, [8]/[9]
            // altitude and unit, [10]/[11] separation and unit, [12] DGPS age, [13] station id.
            // The time is hhmmss, optionally followed by a point and a fraction, e.g. "123519.50"
            // gives 12, 35, 19, 50 and "123519" gives a fraction of 0. An empty station id gives 0.
            return new Gpgga(new TimeStamp(Integer.parseInt(data[0].substring(0, 2)), Integer.parseInt(data[0].substring(2, 4)), Integer.parseInt(data[0]
                    .substring(4, 6)), (data[0].length() > 7 ? Integer.parseInt(data[0].substring(7)) : 0)), new Coordinate(data[1], data[2].charAt(0)), new Coordinate(data[3], data[4]
                    .charAt(0)), Integer.parseInt(data[5]), Integer.parseInt(data[6]), Double.parseDouble(data[7]),
                    (data[8].equals("") ? 0.0D : Double.parseDouble(data[8])), data[9], (data[10].equals("") ? 0.0D : Double.parseDouble(data[10])),
                    data[11], (data[12].equals("") ? 0.0D : Double.parseDouble(data[12])), (data[13].equals("") ? 0 : Integer.parseInt(data[13])));
        } catch (Exception exception) {
            // Every failure, including too few fields, becomes the same ParseException at offset
            // -1, and the cause is discarded.
            throw new ParseException("Invalid argument", -1);
        }
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public int getType() {
        return GPGGA_TYPE;
    }

    /** return time stamp of this message
     * @return time stamp of this message
     */
    public TimeStamp getTimeStamp() {
        return timeStamp;
    }

    /** return latitude
     * @return latitude of this location
     */
    public Coordinate getLatitude() {
        return latitude;
    }

    /** return longitude
     * @return longitude of this location
     */
    public Coordinate getLongitude() {
        return longitude;
    }

    /** return quality
     * @return quality of this location
     */
    public int getQuality() {
        return quality;
    }

    /** return number of satellite in view
     * @return number of satellite in view
     */
    public int getNumberOfSatellitesInView() {
        return numberOfSatellitesInView;
    }

    /** return horizontal dilusion of precision
     * @return horizontal dilusion of precision
     */
    public double getHorizontalDilutionOfPrecision() {
        return horizontalDilutionOfPrecision;
    }

    /** return altitude above geoid
     * @return altitude above geoid
     */
    public double getAltitudeAboveGeoid() {
        return altitudeAboveGeoid;
    }

    /** return unit of altitude above geoid
     * @return unit of altitude above geoid
     */
    public String getUnitsOfAltitudeAboveGeoid() {
        return unitsOfAltitudeAboveGeoid;
    }

    /** return geoidal separation
     * @return geoidal separation
     */
    public double getGeoidalSeparation() {
        return geoidalSeparation;
    }

    /** return unit of geoidal separation
     * @return unit of geoidal separation
     */
    public String getUnitsOfGeoidalSeparation() {
        return unitsOfGeoidalSeparation;
    }

    /** return age of differential GPS
     * @return age of differential GPS
     */
    public double getAgeOfDifferentialGpsData() {
        return ageOfDifferentialGpsData;
    }

    /** return references station id
     * @return references station id
     */
    public int getReferenceStationId() {
        return referenceStationId;
    }

    /** get message as NMEA0183 string
     * @return NMEA0183 string representation of this message
     */
    public String toString() {
        // Rebuilds the sentence from parsed values, so numbers use Java formatting. "545.40" comes
        // back as "545.4", and an empty altitude comes back as "0.0".
        StringBuffer msg = new StringBuffer(DESCRIPTION);

        msg.append(',');
        msg.append(timeStamp.toString());
        msg.append(',');
        // Coordinate.toString() already ends with ",N" or similar, so it supplies both the value
        // and hemisphere fields.
        msg.append(latitude.toString());
        msg.append(',');
        msg.append(longitude.toString());
        msg.append(',');
        msg.append(quality);
        msg.append(',');
        msg.append(numberOfSatellitesInView);
        msg.append(',');
        msg.append(horizontalDilutionOfPrecision);
        msg.append(',');
        msg.append(altitudeAboveGeoid);
        msg.append(',');
        msg.append(unitsOfAltitudeAboveGeoid);
        msg.append(',');
        msg.append(geoidalSeparation);
        msg.append(',');
        msg.append(unitsOfGeoidalSeparation);
        msg.append(',');
        msg.append(ageOfDifferentialGpsData);
        msg.append(',');
        msg.append(referenceStationId);

        try {
            // The checksum covers only the body without '$'. If it fails, the sentence is returned
            // without '$' and without "*checksum".
            String checksum = Nmea0183Parser.calculateChecksum(msg.toString());
            msg.insert(0, '$');
            msg.append('*');
            msg.append(checksum);
        } catch (Exception ex) {
            System.err.println(ex.getLocalizedMessage());
        }
        return msg.toString();
    }

    /** dump this NMEA0183 sentence
     * @return dump of this object
     */
    public String dump() {
        StringBuffer sb = new StringBuffer();

        sb.append("Description: ");
        sb.append(DESCRIPTION);
        sb.append("\n");
        sb.append("Time stamp: ");
        // The dump shows latitude and longitude in signed decimal degrees rather than the NMEA
        // layout.
        sb.append(timeStamp.dump());
        sb.append("\n");
        sb.append("Latitude: ");
        sb.append(latitude.dump());
        sb.append("\n");
        sb.append("Longitude: ");
        sb.append(longitude.dump());
        sb.append("\n");
        sb.append("Quality: ");
        sb.append(quality);
        sb.append("\n");
        sb.append("# of satellites in view: ");
        sb.append(numberOfSatellitesInView);
        sb.append("\n");
        sb.append("Horizontal dilution: ");
        sb.append(horizontalDilutionOfPrecision);
        sb.append("\n");
        sb.append("Altitude above geoid: ");
        sb.append(altitudeAboveGeoid);
        sb.append("\n");
        sb.append("Unit (altitude above geoid): ");
        sb.append(unitsOfAltitudeAboveGeoid);
        sb.append("\n");
        sb.append("Geoidal separation: ");
        sb.append(geoidalSeparation);
        sb.append("\n");
        sb.append("Unit (geoidal separation): ");
        sb.append(unitsOfGeoidalSeparation);
        sb.append("\n");
        sb.append("Age of diff. GPS data: ");
        sb.append(ageOfDifferentialGpsData);
        sb.append("\n");
        sb.append("Reference station ID: ");
        sb.append(referenceStationId);
        sb.append("\n");
        return sb.toString();
    }
}
