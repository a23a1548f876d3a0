/*
 * Combines the GPS and Bluetooth providers built for the same Criteria and answers location and
 * state requests from one of them: GPS while it reports AVAILABLE, Bluetooth otherwise. It
 * registers itself on both with interval 0 to hear their state changes, and only the current
 * provider gets the caller's interval, timeout and maxAge. Only GPS state changes move the choice,
 * and locations and state changes reach the caller's listener only when they come from the current
 * provider.
 */
package org.pi4.loclib;

import java.util.HashMap;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

public class GpsBluetoothLocationProvider extends LocationProvider implements LocationListener {
	private LocationProvider gpsProv;
	private LocationProvider btProv;
	private volatile LocationProvider curProv;
	// The state that this provider last had, which the current provider has already left when it
	// tells of a change.
	private volatile int state;

	private LocationListener listener = null;
	private int interval = -1;
	private int timeout = -1;
	private int maxAge = -1;
	
	

	private static HashMap instances = new HashMap();
	
	public static synchronized LocationProvider getInstance(Criteria criteria)
	throws LocationException
	{
		if(criteria == null) {
			criteria = new Criteria();
		}
		
		
		if (instances.containsKey(criteria)) {

			return (GpsBluetoothLocationProvider) instances.get(criteria);
		} else {
			GpsBluetoothLocationProvider prov = new GpsBluetoothLocationProvider(criteria);
			instances.put(criteria, prov);
			
			return prov;
		}		
	}
	
	private GpsBluetoothLocationProvider(Criteria criteria)
	throws LocationException
	{
		gpsProv = GpsLocationProvider.getInstance(criteria);
		btProv = BluetoothLocationProvider.getInstance(criteria);

		curProv = (gpsProv.getState() == AVAILABLE) ?
				gpsProv : btProv;
		state = getState();
				
		// Interval 0 keeps both registrations for state changes until setLocationListener passes
		// the caller's settings to the current provider.
		gpsProv.setLocationListener(this, 0, -1, -1);
		btProv.setLocationListener(this, 0, -1, -1);
	}
	
	protected void finalize() {
		gpsProv.setLocationListener(null, 0, -1, -1);
		btProv.setLocationListener(null, 0, -1, -1);		
	}
	
	public void setLocationListener(LocationListener listener, int interval,
			int timeout, int maxAge)
	{
		this.listener = listener;
		// A null listener forces interval 0 on the current provider; the other provider keeps its
		// interval 0 registration.
		this.interval = (listener == null) ? 0 : interval;
		this.timeout = timeout;
		this.maxAge = maxAge;

		curProv.setLocationListener(this, this.interval, this.timeout, this.maxAge);
	}

	public Location getLocation(int timeout)
	throws LocationException, InterruptedException
	{
		return curProv.getLocation(timeout);
	}

	public void reset() {
		gpsProv.reset();
		btProv.reset();
	}

	public int getState() {
		return curProv.getState();
	}

	/**
	 * Example: GPS is current and AVAILABLE, then reports TEMPORARILY_UNAVAILABLE. Bluetooth
	 * becomes current and gets the caller's settings, GPS drops back to interval 0, and because
	 * GPS is no longer current the change is not forwarded; state then takes the Bluetooth
	 * provider's state.
	 */
	public void providerStateChanged(LocationProvider provider, int newState) {
		// Recorded before any switch, so it is the state of the previous provider.
		int oldState = state;

		if(provider == gpsProv) {
			if(curProv != gpsProv && newState == AVAILABLE) {
				curProv = gpsProv;
				btProv.setLocationListener(this, 0, -1, -1);
				curProv.setLocationListener(this, interval, timeout, maxAge);
			} else if(curProv == gpsProv && newState != AVAILABLE) {
				curProv = btProv;
				gpsProv.setLocationListener(this, 0, -1, -1);
				curProv.setLocationListener(this, interval, timeout, maxAge);
			}
		}

		if(listener != null && provider == curProv && newState != oldState) {
			listener.providerStateChanged(this, newState);
		}
		state = getState();
	}

	public void locationUpdated(LocationProvider provider, Location location) {
		if(provider == curProv && listener != null) {
			listener.locationUpdated(this, location);
		}
	}
}
