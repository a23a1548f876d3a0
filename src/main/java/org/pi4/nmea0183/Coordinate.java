package org.pi4.nmea0183;

/**
 * A coordinate describes the position (latitude or longitude) of a point given
 * in degrees and minutes.  The direction specifies the hemisphere, e.g.,
 * <li>N for north or
 * <li>S for  south.
 */
public class Coordinate {
    private int degrees;

    private double minutes;

    private char direction;

    /**
     * Expects the NMEA layout with the last two digits before the point as whole minutes. For
     * example, "4807.038" gives 48 degrees and 7.038 minutes. At least three digits must precede
     * the point, or parsing throws.
     */
    public Coordinate(String position, char direction) throws IllegalArgumentException {
        int i = position.indexOf('.');

        if (i == -1) {
            throw new IllegalArgumentException("Invalid argument.");
        }

        degrees = Integer.parseInt(position.substring(0, i - 2));
        minutes = Double.parseDouble(position.substring(i - 2));
        this.direction = direction;
    }

    /** return position in decimal degrees
	 * @return position in decimal degrees
	 */
    public double getPosition() {
        // Example: 48 + 7.038 / 60 = 48.1173 decimal degrees.
        double coord = degrees + minutes / 60;

        // The direction is checked only here, so an invalid character is accepted by the
        // constructor and fails on first use.
        switch (direction) {
        case 'N':
        case 'E':
            return coord;
        case 'S':
        case 'W':
            return -coord;
        default:
            throw new IllegalStateException("Invalid direction.");
        }
    }

    /** return degrees
	 * @return degrees of this coordinate
	 */
    public int getDegrees() {
        return degrees;
    }

    /** return minutes
	 * @return minutes of this coordinate
	 */
    public double getMinutes() {
        return minutes;
    }

    /** return direction
	 * @return direction (N,S,E,W) of this coordinate
	 */
    public char getDirection() {
        return direction;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append(degrees);

        // Pads minutes below 10 to two whole digits, so 48 and 7.038 print as "4807.038" and can
        // be split again by the constructor.
        if (minutes < 10) {
            sb.append('0');
        }

        sb.append(minutes);
        sb.append(',');
        sb.append(direction);

        return sb.toString();
    }

    /** dump position in decimal degrees followed by the direction  */
    public String dump() {
        return getPosition() + " " + direction;
    }
}
