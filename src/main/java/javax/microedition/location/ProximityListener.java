package javax.microedition.location;

/**
 * Listener for the proximity of a point. Proximity events are not supported, so
 * LocationProvider.addProximityListener refuses every listener.
 */
public interface ProximityListener {
}
