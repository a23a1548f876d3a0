package org.pi4.loclib;

import java.util.HashMap;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

/**
 * Location provider that delegates all requests to a
 * GpsBluetoothLocationProvider.
 */
public class SensorFusionLocationProvider extends LocationProvider {
  
  private Criteria criteria;
  private GpsBluetoothLocationProvider gbProv;
  
  /**
   * Providers are cached per Criteria, as in GpsLocationProvider, and a null criteria maps to the
   * default Criteria entry.
   */
  private static HashMap instances = new HashMap();
  
  public static synchronized LocationProvider getInstance(Criteria criteria)
    throws LocationException {
      if (criteria == null) {
        criteria = new Criteria();        
      }
      if (instances.containsKey(criteria)) {
        return (SensorFusionLocationProvider)instances.get(criteria);
      } else {
        SensorFusionLocationProvider prov = new SensorFusionLocationProvider(criteria);
        instances.put(criteria, prov);
        return prov;
      }
  }
  
  /**
   * Initializes the current location provider with a criteria.
   * 
   * @param criteria
   *                The criteria.
   */
  private SensorFusionLocationProvider(Criteria criteria)
      throws LocationException {
    this.criteria = criteria;
    // The cast requires GpsBluetoothLocationProvider.getInstance to return that type; any other
    // type throws ClassCastException here.
    gbProv = (GpsBluetoothLocationProvider)GpsBluetoothLocationProvider.getInstance(criteria);
  }

  /**
   * Returns the state of the underlying GPS provider.
   * 
   * @return the current state: OUT_OF_SERVICE, TEMPORARILY_UNAVAILABLE or
   *         AVAILABLE.
   */
  public int getState() {
    return gbProv.getState();
  }

  /**
   * Sets the location listener with interval and timeouts.
   * 
   * @param listener
   *                The location listener.
   * @param interval
   *                The time in seconds between two updates sent to listener.
   * @param timeout
   *                The timeout in seconds for getting a location.
   * @param maxAge
   *                The maximal age in seconds of a cached location.
   * 
   */
  public void setLocationListener(LocationListener listener, int interval,
      int timeout, int maxAge) {
    // All argument checks and defaults are left to the delegate, so the same
    // IllegalArgumentException cases apply.
    gbProv.setLocationListener(listener, interval, timeout, maxAge);
  }

  /**
   * Returns the current location.
   * 
   * @param timeout
   *                The timeout in seconds.
   * @return The current location.
   */
  public Location getLocation(int timeout) throws LocationException,
      InterruptedException {
    // The delegate decides timeout handling and which exceptions are thrown.
    return gbProv.getLocation(timeout);   
  }

  /**
   * Resets the underlying GPS provider.
   */
  public void reset() {
    gbProv.reset();
  }

}
