package javax.microedition.location;

import org.pi4.loclib.BluetoothLocationProvider;
import org.pi4.loclib.Configuration;
import org.pi4.loclib.GpsBluetoothLocationProvider;
import org.pi4.loclib.GpsLocationProvider;
import org.pi4.loclib.SensorFusionLocationProvider;

/**
 * The LocationProvider class is used to retrieve location information. It can be thought of as a handle to a module
 * in the underlying hardware and software system that provides geographical location information.
 * The application uses the getInstance method to obtain a LocationProvider; which implementation is returned
 * depends on the configured "provider" property.
 */
public abstract class LocationProvider {
    /**
     * Values returned by getState().
     */
    public static final int AVAILABLE = 1;
    public static final int TEMPORARILY_UNAVAILABLE = 2;
    public static final int OUT_OF_SERVICE = 3;

    /**
     * Gets an instance of this class. The implementation is chosen by the configuration property
     * "provider" ("GPS" by default, or "Bluetooth", "GPS/Bluetooth" or "fusion"); the criteria are
     * passed on to the chosen implementation.
     *
     * @param criteria The criteria for provider selection
     *
     * @return A LocationProvider implementation
     *
     * @throws LocationException If the configured provider is not recognized
     */
    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        // The property is read on every call. Matching uses String.equals, so it is exact and
        // case-sensitive.
        String provider = Configuration.getProperty("provider", "GPS");

        if(provider.equals("GPS")) {
            return GpsLocationProvider.getInstance(criteria);
        } else if(provider.equals("Bluetooth")) {
            return BluetoothLocationProvider.getInstance(criteria);
        } else if(provider.equals("GPS/Bluetooth")) {
            return GpsBluetoothLocationProvider.getInstance(criteria);
        } else if(provider.equals("fusion")) {
            return SensorFusionLocationProvider.getInstance(criteria);
        } else {
            // Any other value, including a different letter case or surrounding spaces, ends here.
            throw new LocationException("Unrecognized LocationProvider configured.");
        }
    }

    /**
     * Gets the last-known location of the provider. No last-known location is
     * kept, so this always returns null.
     *
     * @return null
     */
    public static Location getLastKnownLocation() {
        // Callers must handle null; no location is stored by this class.
        return null;
    }

    /**
     * Get the provider status.
     *
     * @return The current state of the provider
     */
    public abstract int getState();

    /**
     * Implementation of this is synchronous; i.e. if the Location haven't been recieved or if an error
     * hasn't occured we will wait up to the number of seconds specefied in timeout.
     *
     * @param timeout A request timeout in seconds
     *
     * @return The recieved location in this request
     *
     * @throws LocationException Thrown if either hard error or timeout expired
     * @throws InterruptedException Thrown if reset() is called on a provider
     */
    public abstract Location getLocation(int timeout) throws LocationException, InterruptedException;
    
    /**
     * Register a LocationListener. The implementation also sets the criteria for the events to be delivered
     * to the LocationListener, for example interval between calls. A registered listener can be unregistered
     * by setting the listener to null. The interval value has possible different states;
     *      Zero, the implementation will have to supply the locations as fast as it can.
     *      Positive value, they imply the minimum interval time in seconds between which the locations are delivered.
     *      -1 indicates the default interval.
     *
     * @param listener Application specific listener, or null to remove the listener.
     * @param interval Requested time between updates in seconds or -1, 0 or bigger interval.
     * @param timeout Timeout for registration or -1
     * @param maxAge Maximum age of an acceptable stale location in seconds.
     *
     * @throws IllegalArgumentException If the value of any argument is invalid
     */
    public abstract void setLocationListener(LocationListener listener, int interval, int timeout, int maxAge);

     /**
     * Add a proximity listener. Proximity listeners are not supported: after the arguments have been
     * checked, a LocationException is always thrown.
     *
     * @param listener The listener instance which gets events of approaching
     * @param coordinates The coordinates for the proximity point
     * @param proximityRadius The radius from the point within to trigger the event
     *
     * @throws NullPointerException If the listener or the coordinates are null
     * @throws IllegalArgumentException If the radius is zero, negative or NaN
     * @throws LocationException Always for valid arguments, since proximity listeners are not supported
     */
    public static void addProximityListener(ProximityListener listener, Coordinates coordinates, float proximityRadius)
        throws LocationException {
        // Checks run in the order listener, coordinates, radius, so when several arguments are bad
        // the first one decides the exception.
        if (listener == null) {
            throw new NullPointerException("Invalid listener.");
        }
        if (coordinates == null) {
            throw new NullPointerException("Invalid coordinates.");
        }
        // NaN needs the explicit test, since NaN <= 0 is false.
        if (proximityRadius <= 0 || Float.isNaN(proximityRadius)) {
            throw new IllegalArgumentException("Invalid proximityRadius.");
        }
        // Reached only when all arguments are valid.
        throw new LocationException("Not supported.");
    }

    /**
     * Removes ProximityListener. Since no proximity listeners are registered,
     * this only checks the argument.
     *
     * @param listener The listener to be removed.
     *
     * @throws NullPointerException If the listener is null
     */
    public static void removeProximityListener(ProximityListener listener) {
        // Nothing can have been registered, so the only effect is rejecting null.
        if (listener == null) {
            throw new NullPointerException("Invalid listener.");
        }
    }

    /**
     * Resets the provider, so that it can be used for a new session. If a provider is in the middle of
     * a blocking call this will cause InterruptedException being thrown within the blocked thread.
     */
    public abstract void reset();

    /**
     * Protected, so only subclasses and classes in this package create instances; applications
     * obtain one through getInstance.
     */
    protected LocationProvider() {

    }
}
