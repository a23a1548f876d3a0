package javax.microedition.location;

/**
 * The Location class represents the standard set of basic location information: the time
 * stamped coordinates, accuracy, speed, course and the positioning method used.
 */
public abstract class Location {

    /**
     * Protected, so only subclasses create instances; providers hand them out.
     */
    protected Location() {

    }

    /**
     * Returns the coordinates of this location and their accuracy.
     *
     * @return The coordinates, or null if they are not available
     */
    public abstract QualifiedCoordinates getQualifiedCoordinates();

    /**
     * Returns the ground speed in meters per second, or Float.NaN if unknown.
     *
     * @return The speed
     */
    public abstract float getSpeed();

    /**
     * Returns the course in degrees relative to true north, or Float.NaN if unknown.
     *
     * @return The course
     */
    public abstract float getCourse();

    /**
     * Returns the time stamp of the measurement in milliseconds since the epoch.
     *
     * @return The time stamp
     */
    public abstract long getTimestamp();

    /**
     * Returns the bit field of the method that was used to obtain this location.
     *
     * @return The location method
     */
    public abstract int getLocationMethod();

    /**
     * Returns the textual address information of this location.
     *
     * @return The address information, or null if not available
     */
    public abstract AddressInfo getAddressInfo();

    /**
     * Tells whether this location holds valid coordinates.
     *
     * @return true if the coordinates are valid
     */
    public abstract boolean isValid();
}
