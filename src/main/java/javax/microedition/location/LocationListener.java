package javax.microedition.location;

/**
 * Receives the periodic location updates and the state changes of a LocationProvider.
 */
public interface LocationListener {

    /**
     * Called with each location update, at the interval given to setLocationListener.
     *
     * @param provider The provider that sends the update
     * @param location The new location
     */
    void locationUpdated(LocationProvider provider, Location location);

    /**
     * Called when the state of the provider changes.
     *
     * @param provider The provider whose state changed
     * @param newState AVAILABLE, TEMPORARILY_UNAVAILABLE or OUT_OF_SERVICE
     */
    void providerStateChanged(LocationProvider provider, int newState);
}
