/*
 * Estimates position from nearby Bluetooth devices: a file maps device addresses to coordinates,
 * and each neighbor report from the shared input/output handler averages the coordinates of the
 * known devices in it. handleNeighbors keeps the latest average as a cached fix, which the timer
 * task set up by setLocationListener hands out while it is younger than maxAge. Otherwise, and on
 * every getLocation call, a Worker thread registers its own neighbors listener and waits for the
 * next report with a known device, bounded by a timeout in seconds. reset cancels all waiting
 * workers, and handler state changes are stored and passed on to the listener.
 */
package org.pi4.loclib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

import org.pi4.bluetooth.BluetoothAddress;
import org.pi4.bluetooth.Neighbors;
import org.pi4.bluetooth.NeighborsListener;
import org.pi4.bluetooth.StateChangeListener;

public class BluetoothLocationProvider extends LocationProvider
implements StateChangeListener, NeighborsListener
{

	protected Criteria criteria;
	
	
	
	

	/**
	 * Workers of the getLocation calls in progress; reset walks this list, so additions and
	 * removals lock on it.
	 */
	private volatile Vector<Worker> workers;

	
	protected LocationListener listener;
	protected int interval;
	protected int timeout;
	protected int maxAge;
	protected TimerTask timerTask;
	protected Timer timer;
	
	
	protected org.pi4.bluetooth.InputOutputHandler ioHandler;
	
	
	
	
	
	/**
	 * Cached fix written by handleNeighbors and read by the timer task; lastTime stays 0 until the
	 * first fix, which makes the cache look far older than any ordinary maxAge.
	 */
	private volatile double lastLatitude = Double.NaN;
	private volatile double lastLongitude = Double.NaN;
	private volatile float lastHorzAccuracy = Float.NaN;
	/**
	 * Never assigned in this class, so every reported fix carries NaN vertical accuracy.
	 */
	private volatile float lastVertAccuracy = Float.NaN;
	private volatile float lastAltitude = Float.NaN;
	private volatile long lastTime = 0;

	/**
	 * Bluetooth address to QualifiedCoordinates, filled by loadLocData during construction and
	 * only read afterwards.
	 */
	protected HashMap locData;
	
	private int state;
	
	/**
	 * Providers already created, keyed by Criteria; getInstance hands back an existing entry
	 * instead of building a second provider with its own handler registrations.
	 */
	private static HashMap instances = new HashMap();
	
	public static synchronized LocationProvider getInstance(Criteria criteria)
	throws LocationException
	{
		// A null criteria is replaced by a fresh Criteria, which then serves as the map key.
		if(criteria == null) {
			criteria = new Criteria();
		}
		
		
		if (instances.containsKey(criteria)) {

			return (BluetoothLocationProvider) instances.get(criteria);
		} else {
			BluetoothLocationProvider prov = new BluetoothLocationProvider(criteria);
			instances.put(criteria, prov);
			
			return prov;
		}		
	}
	
	/**
	 * Bluetooth.source picks the neighbor source: the live device, or a recorded file named by
	 * Bluetooth.recordedFile; any other value throws LocationException out of getInstance. File
	 * and read errors while loading are only printed, so the provider is still created, possibly
	 * with an empty or partly filled address table.
	 */
	private BluetoothLocationProvider(Criteria criteria) throws LocationException {
		this.criteria = criteria;
		workers = new Vector();
		// A daemon, so that the update timer keeps no program alive.
		timer = new Timer(true);
		locData = new HashMap();
		try {
			String source = Configuration.getProperty("Bluetooth.source","device");
			if ( source.equals("device")) 
			{
				ioHandler = org.pi4.bluetooth.InputOutputHandler.getInstance();
			} else if (source.equals("file"))
			{
				ioHandler = org.pi4.bluetooth.InputOutputHandler.getInstance(new File(Configuration.getProperty("Bluetooth.recordedFile","bluetoothrecords.txt")));
			} else {
				throw new LocationException("Unrecognized Bluetooth source configured.");
			}
			ioHandler.addStateChangeListener(this);		
			ioHandler.addNeighborsListener(this);
			loadLocData();

		} catch (FileNotFoundException fnfe) {
			System.err.println(fnfe.getLocalizedMessage());
		} catch (IOException ioe) {
			System.err.println(ioe.getLocalizedMessage());			
		}
	}

	/**
	 * Reads blocks of four lines: address, latitude, longitude, altitude. A missing or unreadable
	 * file leaves the table empty, and a later block for the same address replaces the earlier
	 * one. A block cut short throws IOException with the earlier blocks already kept, while a
	 * number that does not parse throws NumberFormatException, which the constructor does not
	 * catch. Both accuracies of every entry stay 0.
	 */
	private void loadLocData() throws FileNotFoundException, IOException {
		File locationDataFile = new File(Configuration.getProperty("Bluetooth.locationFile","bluetoothlocationdata.txt"));
		if ((!locationDataFile.isFile()) || (!locationDataFile.canRead())) {
			return;
		}		
		String line;		
		BluetoothAddress ad;
		QualifiedCoordinates co;
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(locationDataFile)));
		try {
			while ((line = reader.readLine()) != null) {
				ad = BluetoothAddress.parse(line);
				co = new QualifiedCoordinates(0.0,0.0,0.0f,0.0f,0.0f);
				line = reader.readLine();
				if(line == null) throw new IOException("Latitude value is not available.");
				co.setLatitude(Double.parseDouble(line));
				line = reader.readLine();
				if(line == null) throw new IOException("Longitude value is not available.");
				co.setLongitude(Double.parseDouble(line));
				line = reader.readLine();
				if(line == null) throw new IOException("Altitude value is not available.");
				co.setAltitude(Float.parseFloat(line));
				locData.put(ad, co);			
			}
		} finally {
			reader.close();
		}
	}
	
	protected void finalize() {
		timer.cancel();
		ioHandler.removeNeighborsListener(this);
		ioHandler.removeStateChangeListener(this);		
	}
	
	public int getState() {
		return state;
	}

	/**
	 * timeout is in seconds, with -1 meaning no limit; 0 and values below -1 are rejected. For
	 * example, 5 joins the worker thread for at most 5000 ms.
	 */
	public Location getLocation(int timeout) throws
	LocationException, InterruptedException
	{

		if(timeout == 0 || timeout < -1) {
			throw new IllegalArgumentException("Invalid timeout.");
		}

		Worker worker = new Worker();
		
		// Added before the thread starts, so a reset coming at any point can reach this worker.
		synchronized(workers) {
			workers.add(worker);
		}
		
		Thread thread = new Thread(worker);
		thread.start();
		InterruptedException interrupted = null;

		try {
			if(timeout > 0) {
				thread.join(timeout * 1000);
			} else {
				thread.join();
			}
		} catch (InterruptedException ex) {
			System.err.println("InterruptedException: " +
					ex.getLocalizedMessage());
			interrupted = ex;
		}
		// A worker still waiting after a timeout or an interrupt ends with its request.
		thread.interrupt();

		synchronized(workers) {
			workers.remove(worker);
		}
		// An interrupt of the caller is passed on. Then checked in this order: out of service,
		// then cancellation, and only then a missing location is reported as timeout.
		if(interrupted != null) {
			throw interrupted;
		}

		if(getState() == OUT_OF_SERVICE) {
			throw new LocationException("Out of service.");
		}

		if(worker.wasCancelled()) {
			throw new InterruptedException("Cancelled by reset.");
		}

		if(worker.getLocation() == null) {
			throw new LocationException("Timeout.");
		}

		return worker.getLocation();
	}

	/**
	 * Checks run in this order: interval 10 with timeout 15 fails the combination test, and
	 * interval 10 with timeout 0 fails the timeout test. An interval of -1 selects defaults,
	 * updates every second with timeout and maxAge 5; with any other interval, -1 for timeout or
	 * maxAge also means 5. Interval 0 keeps the listener for state changes but schedules no
	 * updates. Any earlier task is cancelled first, so only the newest settings are scheduled.
	 */
	public synchronized void setLocationListener(LocationListener listener, int interval,
			int timeout, int maxAge) {

		if(interval < -1) {
			throw new IllegalArgumentException("Invalid interval.");
		} else if(interval != -1 && (timeout > interval || maxAge > interval)) {
			throw new IllegalArgumentException("Invalid combination of interval, timeout and maxAge.");
		} else if(timeout < 1 && timeout != -1 && interval != -1) {
			throw new IllegalArgumentException("Invalid timeout.");
		} else if(maxAge < 1 && maxAge != -1 && interval != -1) {
			throw new IllegalArgumentException("Invalid maxAge.");
		}

		if(timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

		this.listener = listener;
		this.interval = (interval == -1) ? 1 : interval;
		this.timeout = (interval == -1 || timeout == -1) ? 5 : timeout;
		this.maxAge = (interval == -1 || maxAge == -1) ? 5 : maxAge;
	
		
		if(listener != null && interval != 0) {

			timerTask = new TimerTask() {
				public void run() { notifyLocation(); }
			};

			// The first run is immediate, then one every interval seconds on the timer's single
			// thread; a notifyLocation blocked in getLocation delays later runs, which fixed-rate
			// scheduling then fires in quick succession.
			timer.scheduleAtFixedRate(timerTask, 0, this.interval * 1000);
		}


	}

	/**
	 * With maxAge 5, a fix taken 3000 ms ago is reported from the cache, while one taken 7000 ms
	 * ago triggers a fresh getLocation with the stored timeout. Any failure there, whether
	 * timeout, cancellation or out of service, becomes a location with all coordinates NaN stamped
	 * with the current time, so the listener still hears something on every run.
	 */
	protected void notifyLocation() {
		Location location;
		if (Math.abs(this.lastTime-System.currentTimeMillis())<maxAge*1000) {

			location = new BluetoothLocationData(new QualifiedCoordinates(this.lastLatitude,this.lastLongitude,this.lastAltitude,this.lastHorzAccuracy,this.lastVertAccuracy), this.lastTime);
	
			//for testing
		
			System.out.println(location);
			System.out.println(lastAltitude);
		} else { // if lastLoctation is too old
			try {
				location = getLocation(this.timeout);
			} catch (Exception ex) {
				location = new BluetoothLocationData(new QualifiedCoordinates(Double.NaN,Double.NaN,Float.NaN,Float.NaN,Float.NaN), System.currentTimeMillis());
			}
		}
		// Read once, since setLocationListener may clear it meanwhile.
		LocationListener listener = this.listener;
		if(listener != null) {
			listener.locationUpdated(this, location);
		}
	}

	/**
	 * Cancels only the workers registered at this moment; their getLocation calls then throw
	 * InterruptedException unless the provider is out of service, and requests started afterwards
	 * are not affected.
	 */
	public void reset() {
		synchronized(workers) {
			Iterator it = workers.iterator();
			Worker worker;

			while(it.hasNext()) {
				worker = (Worker) it.next();
				worker.cancel();
			}
		}
	}

	
	/**
	 * Averages the known devices among the neighbors and skips unknown addresses: known devices at
	 * latitudes 10.0 and 12.0 plus one unknown device give 11.0. A report without any known device
	 * leaves the cached fix and its time unchanged, so the cache keeps aging.
	 */
	public synchronized	void handleNeighbors(Neighbors nb) {
		if (nb.size()==0) return;
		double latitudeTemp = 0.0;
		double longitudeTemp = 0.0;
		float altitudeTemp = 0.0f;
		float horzAccuracyTemp = 0.0f;
		int counter = 0;
		synchronized(nb) {
			Iterator it = nb.getNeighborBa();
			BluetoothAddress ba;
			QualifiedCoordinates co;
			while (it.hasNext()) {
				ba = (BluetoothAddress) it.next();
				co = (QualifiedCoordinates) locData.get(ba);
				if (co!=null) {
					latitudeTemp += co.getLatitude();
					longitudeTemp += co.getLongitude();
					altitudeTemp += co.getAltitude();
					horzAccuracyTemp += co.getHorizontalAccuracy();
					counter++;
				}
			}
			if (counter!=0) {			
				this.lastLatitude = latitudeTemp/counter;
				this.lastLongitude = longitudeTemp/counter;
				this.lastAltitude = altitudeTemp/counter;
				this.lastHorzAccuracy = horzAccuracyTemp/counter;
				this.lastTime = System.currentTimeMillis();
			}
		}
	  }
	
	
	/**
	 * Stored before forwarding, so getLocation calls finishing afterwards see OUT_OF_SERVICE and
	 * throw; the listener hears the change even with interval 0.
	 */
	public void stateChanged(int newState) {
		state = newState;
		if(listener != null) {
			listener.providerStateChanged(this, newState);
		}
	}


	
	
	/**
	 * One per getLocation call; it listens to neighbor reports itself and keeps its own fix, so
	 * only a report arriving after the request started can answer it, never the provider's cached
	 * fix.
	 */
	private class Worker implements Runnable, NeighborsListener
	{
		private volatile Thread thread = null;

		/**
		 * Stays null when the wait is interrupted, cancelled or ends out of service, which
		 * getLocation turns into the matching exception.
		 */
		private Location location = null;

		private volatile boolean cancelled = false;

		private volatile double lastLatitude = Double.NaN;
		private volatile double lastLongitude = Double.NaN;
		private volatile float lastHorzAccuracy = Float.NaN;
		private volatile float lastVertAccuracy = Float.NaN;
		private volatile float lastAltitude = Float.NaN;
		private volatile long lastTime = 0;
		
		public Worker()
		{
			
		}

		// Before its thread has started, the flag alone keeps run from waiting.
		public synchronized void cancel()
		{
			cancelled = true;
			if(thread != null) {
				thread.interrupt();
			}
		}

		public boolean wasCancelled()
		{
			return cancelled;
		}

	    protected void finalize() {
	    	ioHandler.removeNeighborsListener(this);
	    }

		
		public Location getLocation()
		{
			return location;
		}

		public void run()
		{
			// Recorded before the wait so that cancel can interrupt it.
			thread = Thread.currentThread();

			ioHandler.addNeighborsListener(this);

			try {
				synchronized(this) {
					// Ends when handleNeighbors notifies or cancel interrupts. Reports without a
					// known neighbor never notify, so the wait continues.
					if(!cancelled) {
						wait();
					}
				}

				// Even after a wake-up, no location is built if the provider went out of service
				// or a reset came in meanwhile.
				if(getState() != OUT_OF_SERVICE && !cancelled) {					
					location = new BluetoothLocationData(new QualifiedCoordinates(this.lastLatitude,this.lastLongitude,this.lastAltitude,this.lastHorzAccuracy,this.lastVertAccuracy), this.lastTime);
				}
			} catch(InterruptedException ex) {
			} finally {
				// Unregistered on every exit, including an interrupt.
				ioHandler.removeNeighborsListener(this);
			}
		}

		/**
		 * The same averaging as the provider's handleNeighbors, written into this worker's own
		 * fields before the waiting run is woken.
		 */
		public void handleNeighbors(Neighbors nb) {
			if (nb.size()==0) return;
			double latitudeTemp = 0.0;
			double longitudeTemp = 0.0;
			float altitudeTemp = 0.0f;
			float horzAccuracyTemp = 0.0f;
			int counter = 0;
			synchronized(nb) {
				Iterator it = nb.getNeighborBa();
				BluetoothAddress ba;
				QualifiedCoordinates co;

				while (it.hasNext()) {
					ba = (BluetoothAddress) it.next();
					co = (QualifiedCoordinates) locData.get(ba);
					if (co!=null) {
						latitudeTemp += co.getLatitude();
						longitudeTemp += co.getLongitude();
						altitudeTemp += co.getAltitude();
						horzAccuracyTemp += co.getHorizontalAccuracy();
						counter++;
					}
				}
				if (counter!=0) {			
					this.lastLatitude = latitudeTemp/counter;
					this.lastLongitude = longitudeTemp/counter;
					this.lastAltitude = altitudeTemp/counter;
					this.lastHorzAccuracy = horzAccuracyTemp/counter;
					this.lastTime = System.currentTimeMillis();
				}
			}
		
			// Only a report with a known neighbor completes the request.
			if(counter == 0) return;
			synchronized(this) {
				notifyAll();
			}
		}
	}

}
