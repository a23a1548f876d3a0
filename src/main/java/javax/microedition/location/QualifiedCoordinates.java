package javax.microedition.location;

/**
 * Coordinates with their horizontal and vertical accuracy in meters; Float.NaN if unknown.
 */
public class QualifiedCoordinates extends Coordinates {
    private float horizontalAccuracy;
    private float verticalAccuracy;

    /**
     * Constructs new qualified coordinates; the ranges are checked as in Coordinates.
     *
     * @param latitude Latitude in decimal degrees
     * @param longitude Longitude in decimal degrees
     * @param altitude Altitude in meters
     * @param horizontalAccuracy Horizontal accuracy in meters
     * @param verticalAccuracy Vertical accuracy in meters
     */
    public QualifiedCoordinates(double latitude, double longitude, float altitude,
                                float horizontalAccuracy, float verticalAccuracy) {
        super(latitude, longitude, altitude);
        this.horizontalAccuracy = horizontalAccuracy;
        this.verticalAccuracy = verticalAccuracy;
    }

    /**
     * Returns the horizontal accuracy in meters.
     *
     * @return The horizontal accuracy
     */
    public float getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    /**
     * Returns the vertical accuracy in meters.
     *
     * @return The vertical accuracy
     */
    public float getVerticalAccuracy() {
        return verticalAccuracy;
    }
}
