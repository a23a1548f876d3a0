package javax.microedition.location;

/**
 * Thrown when a location cannot be obtained or a provider cannot be given.
 */
public class LocationException extends Exception {

    /**
     * Constructs a LocationException with the given message.
     *
     * @param message The detail message
     */
    public LocationException(String message) {
        super(message);
    }
}
