/*
 * Adapts a stream of parsed NMEA 0183 sentences to the location-provider API. The constructor
 * picks an input source from Configuration and registers the provider for state changes and five
 * sentence types. Their handlers keep the latest fix in volatile fields and move the provider
 * between AVAILABLE and TEMPORARILY_UNAVAILABLE. Each getLocation call starts a one-shot Worker
 * thread that listens to the same handler until its own fresh data meets the Criteria.
 * setLocationListener schedules periodic notifyLocation calls on a daemon timer; these reuse the
 * cached fix while it is young enough and otherwise block on getLocation.
 */
package org.pi4.loclib;

import java.io.File;
import java.io.IOException;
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

import org.pi4.nmea0183.Gpgga;
import org.pi4.nmea0183.GpggaListener;
import org.pi4.nmea0183.Gpgll;
import org.pi4.nmea0183.GpgllListener;
import org.pi4.nmea0183.Gpgsa;
import org.pi4.nmea0183.GpgsaListener;
import org.pi4.nmea0183.Gprmc;
import org.pi4.nmea0183.GprmcListener;
import org.pi4.nmea0183.Gpvtg;
import org.pi4.nmea0183.GpvtgListener;
import org.pi4.nmea0183.StateChangeListener;

public class GpsLocationProvider extends LocationProvider implements
    StateChangeListener, GprmcListener, GpggaListener, GpgllListener,
    GpgsaListener, GpvtgListener {
  
  /**
   * Read by every Worker in dataMissing to decide which fields a fix must carry before a request
   * completes.
   */
  protected Criteria criteria;
  
  protected org.pi4.nmea0183.InputOutputHandler ioHandler;
  
  /**
   * Latest fix from the provider's own sentence handlers, with speed in m/s; each value stays NaN
   * until a sentence supplies it.
   */
  private volatile double lastLatitude = Double.NaN;
  private volatile double lastLongitude = Double.NaN;
  private volatile float lastHorzAccuracy = Float.NaN;
  private volatile float lastVertAccuracy = Float.NaN;
  private volatile float lastAltitude = Float.NaN;
  private volatile float lastSpeed = Float.NaN;
  private volatile float lastCourse = Float.NaN;
  /**
   * Compared with the current time in notifyLocation; while it is 0, the cached fix is too old to
   * be reused.
   */
  private volatile long lastTime = 0;
  
  /**
   * Workers of pending getLocation calls, guarded by the vector's own monitor so that reset can
   * cancel each one.
   */
  private volatile Vector workers;
  /**
   * Stays TEMPORARILY_UNAVAILABLE until a sentence or the handler reports another state.
   */
  private volatile int state = LocationProvider.TEMPORARILY_UNAVAILABLE;
  
  protected volatile LocationListener listener;
  /**
   * Seconds, stored by setLocationListener after defaults are applied.
   */
  protected int interval;
  protected int timeout;
  protected int maxAge;
  protected Timer timer;
  protected TimerTask timerTask;
  
  /**
   * One provider per Criteria key, shared by all callers that ask with an equal Criteria.
   */
  private static HashMap instances = new HashMap();
  
  /**
   * A null criteria maps to a default Criteria. Any failure while building a provider, such as an
   * unknown source setting or an unparsable port number, is rethrown as a LocationException that
   * carries only the message.
   */
  public static synchronized LocationProvider getInstance(Criteria criteria) throws LocationException {
    try {
      if (criteria == null) {
        criteria = new Criteria();        
      }
      if (instances.containsKey(criteria)) {
        return (GpsLocationProvider)instances.get(criteria);
      } else {
        GpsLocationProvider provider = new GpsLocationProvider(criteria);
        instances.put(criteria, provider);
        return provider;
      }
    } catch (Exception ex) {
      throw new LocationException(ex.getLocalizedMessage());    
    }    
  }
  
  public GpsLocationProvider(Criteria criteria) throws IOException {
    this.criteria = criteria;
    workers = new Vector();
    // A daemon, so that the update timer keeps no program alive.
    timer = new Timer(true);
    // The reader is chosen by the GPS.source setting: serial port 3 by default, a Bluetooth
    // address and RFCOMM channel that must both be set, a recorded file, or a device under /dev/.
    // Any other value fails.
    String source = Configuration.getProperty("GPS.source", "serial port");
    if (source.equals("serial port")) {
      ioHandler = org.pi4.nmea0183.InputOutputHandler.getInstance(Integer.parseInt(Configuration.getProperty("GPS.serialPort", "3")));      
    } else if (source.equals("Bluetooth")) {
      if (Configuration.getProperty("GPS.Bluetooth.address") == null) {
        throw new IllegalStateException("No Bluetooth address specified.");
      }
      if (Configuration.getProperty("GPS.Bluetooth.channel") == null) {
        throw new IllegalStateException("No RFCOMM channel specified.");
      }
      ioHandler = org.pi4.nmea0183.InputOutputHandler.getInstance(Configuration
          .getProperty("GPS.Bluetooth.address"), Integer
          .parseInt(Configuration.getProperty("GPS.Bluetooth.channel")));
    } else if (source.equals("file")) {
      ioHandler = org.pi4.nmea0183.InputOutputHandler.getInstance(new File(
          Configuration.getProperty("GPS.recordedFile", "gpsrecords.txt")),
          true);
    } else if (source.equals("device file")) {
      ioHandler = org.pi4.nmea0183.InputOutputHandler.getInstance(new File("/dev/"
          + Configuration.getProperty("GPS.serialDevice", "ttyS03")), false);
    } else {
      throw new IllegalStateException("Unrecognized GPS source configured.");
    }
    // The provider also registers for GPGLL, which only moves the state; the Worker does not
    // listen to GPGLL.
    ioHandler.addStateChangeListener(this);
    ioHandler.addGprmcListener(this);
    ioHandler.addGpggaListener(this);
    ioHandler.addGpgllListener(this);
    ioHandler.addGpgsaListener(this);
    ioHandler.addGpvtgListener(this);
  }
  
  protected void finalize() {
    timer.cancel();
    ioHandler.removeGprmcListener(this);
    ioHandler.removeGpggaListener(this);
    ioHandler.removeGpgllListener(this);
    ioHandler.removeGpgsaListener(this);
    ioHandler.removeGpvtgListener(this);
    ioHandler.removeStateChangeListener(this);
  }
  
  public int getState() {
    return state;
  }
  
  /**
   * The timeout is in seconds, and -1 waits without limit; 0 and values below -1 are rejected. An
   * interrupt of the caller is passed on. The checks after the join run in order: out of service,
   * then cancelled, then no location, which is reported as a timeout.
   */
  public Location getLocation(int timeout) throws LocationException, InterruptedException {
    if (timeout == 0 || timeout < -1) {
      throw new IllegalArgumentException("Invalid timeout.");
    } else {
      // Create a worker and wait until it's completed
      Worker worker = new Worker();
      // Add the worker to the list of workers as soon as possible
      synchronized (workers) {
        // The worker is listed before its thread starts, so a reset arriving meanwhile still
        // cancels it: cancel sets the flag even when the thread has not begun.
        workers.add(worker);
      }
      Thread thread = new Thread(worker);
      thread.start();
      InterruptedException interrupted = null;
      try {
        if (timeout > 0) {
          // Seconds to milliseconds: a timeout of 5 joins for at most 5000 ms.
          thread.join(timeout * 1000);
        } else {
          thread.join();
        }
      } catch (InterruptedException ex) {
        // An interrupt of the caller is printed, and thrown once the worker is stopped.
        System.err.println("InterruptedException: " + ex.getLocalizedMessage());
        interrupted = ex;
      }
      // A worker still waiting after a timeout or an interrupt ends with its request.
      thread.interrupt();
      // Remove the worker from the list of workers
      synchronized (workers) {
        workers.remove(worker);
      }
      if (interrupted != null) {
        throw interrupted;
      } else if (getState() == LocationProvider.OUT_OF_SERVICE) {
        throw new LocationException("Out of service.");
      } else if (worker.wasCancelled()) {
        throw new InterruptedException("Cancelled by reset.");
      } else if (worker.getLocation() == null) {
        throw new LocationException("Timeout.");
      } else {
        return worker.getLocation();
      }
    }
  }
  
  /**
   * An interval of -1 selects defaults (a 1 s period, with timeout and maxAge of 5 s) and skips
   * the other checks. Otherwise timeout and maxAge must each be -1 or lie between 1 and interval:
   * interval 10 with timeout 5 and maxAge 3 passes, while timeout 12 fails. An interval of 0
   * stores the listener but schedules nothing.
   */
  public synchronized void setLocationListener(LocationListener listener, int interval, int timeout, int maxAge) {
    if (interval < -1) {
      throw new IllegalArgumentException("Invalid interval.");   
    } else if (interval != -1 && (timeout > interval || maxAge > interval)) {
      throw new IllegalArgumentException("Invalid combination of interval, timeout and maxAge.");
    } else if (interval != -1 && timeout < 1 && timeout != -1) {
          throw new IllegalArgumentException("Invalid timeout.");
    } else if (interval != -1 && maxAge < 1 && maxAge != -1) {
          throw new IllegalArgumentException("Invalid maxAge.");
    } else {
      // The previous schedule is cancelled first, so at most one timer task runs per provider.
      if (timerTask != null) {
        timerTask.cancel();
        timerTask = null;
      }
      this.listener = listener;
      this.interval = (interval == -1) ? 1 : interval;
      // A timeout of -1 alone selects the 5 s default, even when an interval is given.
      this.timeout = (interval == -1 || timeout == -1) ? 5 : timeout;
      this.maxAge = (interval == -1 || maxAge == -1) ? 5 : maxAge;
      if (listener != null && interval != 0) {
        timerTask = new TimerTask() {
          public void run() {
            notifyLocation();
          }          
        };
        // A delay of 0 fires the first update at once, then one every interval seconds. Runs share
        // the timer's single thread, so a blocking fresh request holds back later runs.
        timer.scheduleAtFixedRate(timerTask, 0, this.interval * 1000);
      }
    }
  }
  
  protected void notifyLocation() {
    // Create a Location for the listener's locationUpdated method
    Location location;
    // The cached fix is used when its timestamp lies within maxAge seconds of now, in either
    // direction. With maxAge 5, a fix 3000 ms old is reused and one 6000 ms old triggers a
    // blocking request.
    if (Math.abs(lastTime - System.currentTimeMillis()) < maxAge * 1000) {
      location = new GpsLocationData(new QualifiedCoordinates(lastLatitude,
          lastLongitude, lastAltitude, lastHorzAccuracy, lastVertAccuracy),
          lastSpeed, lastCourse, lastTime);
    } else {
      // Any failure (timeout, reset or out of service) still produces an update: the listener gets
      // NaN coordinates stamped with the current time.
      try {
        location = getLocation(timeout);
      } catch (Exception ex) {
        location = new GpsLocationData(new QualifiedCoordinates(Double.NaN,
            Double.NaN, Float.NaN, Float.NaN, Float.NaN), Float.NaN,
            Float.NaN, System.currentTimeMillis());
      }      
    }
    // Listener callbacks from the timer and from stateChanged are serialized on the listener
    // object. The listener is read once, since setLocationListener may clear it meanwhile.
    LocationListener listener = this.listener;
    if (listener != null) {
      synchronized (listener) {
        listener.locationUpdated(this, location);
      }
    }
  }
  
  /**
   * Cancels every pending getLocation. Each one then throws InterruptedException unless
   * out-of-service takes precedence. The listener schedule and the cached fix are left as they
   * are.
   */
  public void reset() {
    synchronized (workers) {
      Iterator it = workers.iterator();
      while (it.hasNext()) {
        Worker worker = (Worker)it.next();
        worker.cancel();
      }
    }
  }
  
  /**
   * Unlike the sentence handlers, this forwards every state the handler reports, even an unchanged
   * one.
   */
  public void stateChanged(int newState) {
    state = newState;
    if (listener != null) {
      synchronized (listener) {
        listener.providerStateChanged(this, newState);        
      }
    }
  }
  
  /**
   * Status 'V' marks a void fix: only the state drops to TEMPORARILY_UNAVAILABLE, and the cached
   * position is kept. The listener is told only on an actual transition.
   */
  public void handleGprmc(Gprmc message) {
    if (message.getStatus() == 'V') {
      if (state != LocationProvider.TEMPORARILY_UNAVAILABLE) {
        state = LocationProvider.TEMPORARILY_UNAVAILABLE;
        if (listener != null) {
          listener.providerStateChanged(this, state);
        }
      }
    } else {
      if (state != LocationProvider.AVAILABLE) {
        state = LocationProvider.AVAILABLE;
        if (listener != null) {
          listener.providerStateChanged(this, state);
        }
      }
      lastLatitude = message.getLatitude().getPosition();
      lastLongitude = message.getLongitude().getPosition();
      lastSpeed = (float)message.getSpeedOverGround();
      if (!Float.isNaN(lastSpeed)) {
        // Knots to m/s: 10 knots becomes about 5.14 m/s.
        lastSpeed *= 0.51444f;
      }
      lastCourse = (float)message.getTrackOverGround();
      lastTime = message.getTimeConstructed();
    }
  }
  
  /**
   * Fix quality 0 means no fix and is handled like a void GPRMC.
   */
  public void handleGpgga(Gpgga message) {
    if (message.getQuality() == 0) {
      if (state != LocationProvider.TEMPORARILY_UNAVAILABLE) {
        state = LocationProvider.TEMPORARILY_UNAVAILABLE;
        if (listener != null) {
          listener.providerStateChanged(this, state);
        }
      }
    } else {
      if (state != LocationProvider.AVAILABLE) {
        state = LocationProvider.AVAILABLE;
        if (listener != null) {
          listener.providerStateChanged(this, state);
        }
      }
      lastLatitude = message.getLatitude().getPosition();
      lastLongitude = message.getLongitude().getPosition();
      lastAltitude = (float)message.getAltitudeAboveGeoid();
      // Horizontal dilution of precision is stored as horizontal accuracy, as handleGpgsa also
      // does.
      lastHorzAccuracy = (float)message.getHorizontalDilutionOfPrecision();
      lastTime = message.getTimeConstructed();
    }
  }
  
  /**
   * Only moves the state; no position from this sentence is stored.
   */
  public void handleGpgll(Gpgll message) {
    if (message.getStatus() == 'V') {
      if (state != LocationProvider.TEMPORARILY_UNAVAILABLE) {
        state = LocationProvider.TEMPORARILY_UNAVAILABLE;
        if (listener != null) {
          listener.providerStateChanged(this, state);
        }
      }
    } else {
      if (state != LocationProvider.AVAILABLE) {
        state = LocationProvider.AVAILABLE;
        if (listener != null) {
          listener.providerStateChanged(this, state);
        }
      }
    }
  }
  
  /**
   * Changes no state, but refreshing lastTime keeps the cached fix young for notifyLocation even
   * without a new position.
   */
  public void handleGpgsa(Gpgsa message) {
    lastHorzAccuracy = (float)message.getHorizontalDilutionOfPrecision();
    lastVertAccuracy = (float)message.getVerticalDilutionOfPrecision();
    lastTime = message.getTimeConstructed();
  }
  
  /**
   * Overwrites the speed and course taken from GPRMC, so 36 km/h becomes 10 m/s. lastTime is left
   * unchanged.
   */
  public void handleGpvtg(Gpvtg message) {
    lastSpeed = (float)message.getSpeedInKmh();
    if (!Float.isNaN(lastSpeed)) {
      // km/h to m/s
      lastSpeed /= 3.6f;
    }
    lastCourse = (float)message.getTrackOverGround();
  }

  /**
   * Serves one getLocation call. Its fields start empty and are set only by its own handlers, so
   * it completes on sentences received after run registers it, never on the provider's cached fix.
   */
  private class Worker implements Runnable, GprmcListener,
      GpggaListener, GpgsaListener, GpvtgListener {
    /**
     * Set by run so that cancel can interrupt the wait; null until the thread starts.
     */
    private volatile Thread thread = null;
    /**
     * Stays null unless run gets past the wait without being cancelled and while the provider is
     * not out of service.
     */
    private Location location = null;
    private volatile boolean cancelled = false;
    
    private volatile double lastLatitude = Double.NaN;
    private volatile double lastLongitude = Double.NaN;
    private volatile float lastHorzAccuracy = Float.NaN;
    private volatile float lastVertAccuracy = Float.NaN;
    private volatile float lastAltitude = Float.NaN;
    private volatile float lastSpeed = Float.NaN;
    private volatile float lastCourse = Float.NaN;
    private volatile long lastTime = 0;
    
    public Worker() {
      
    }
    
    /**
     * Sets the flag before interrupting, so run sees the cancellation when wait() ends, or before
     * it waits if its thread has not started yet.
     */
    public synchronized void cancel() {
      cancelled = true;
      if (thread != null) {
        thread.interrupt();
      }
    }
    
    public boolean wasCancelled() {
      return cancelled;
    }
    
    protected void finalize() {
      ioHandler.removeGpggaListener(this);
      ioHandler.removeGprmcListener(this);
      ioHandler.removeGpgsaListener(this);
      ioHandler.removeGpvtgListener(this);
    }
    
    public Location getLocation() {
      return location;
    }
    
    /**
     * Latitude and longitude are always required; altitude, and speed with course, only when the
     * Criteria ask for them. With altitude required, GPRMC alone leaves lastAltitude NaN, so the
     * worker keeps waiting for a GPGGA.
     */
    private boolean dataMissing() {
      if (Double.isNaN(lastLatitude) || Double.isNaN(lastLongitude)
          || criteria.isAltitudeRequired() && Float.isNaN(lastAltitude)
          || (criteria.isSpeedAndCourseRequired()
              && (Float.isNaN(lastSpeed) || Float.isNaN(lastCourse)))) {
        return true;
      } else {
        return false;
      }
    }

    public void run() {
      thread = Thread.currentThread();
      ioHandler.addGpggaListener(this);
      ioHandler.addGprmcListener(this);
      ioHandler.addGpgsaListener(this);
      ioHandler.addGpvtgListener(this);
      try {
        // Wait for new data
        synchronized (this) {
          if (!cancelled) {
            // A single wakeup ends the wait, and no loop re-checks dataMissing; the handlers call
            // notifyComplete only once dataMissing is false.
            wait();
          }
        }
        // An interrupt skips this step through the empty catch below, leaving location null, which
        // getLocation reports as a timeout.
        if (getState() != LocationProvider.OUT_OF_SERVICE && !cancelled) {
          // Prepare location info object
          location = new GpsLocationData(new QualifiedCoordinates(lastLatitude,
              lastLongitude, lastAltitude, lastHorzAccuracy,
              lastVertAccuracy), lastSpeed, lastCourse, lastTime);
        }
      } catch (InterruptedException e) {} finally {
        // Listeners are removed on every exit path, so a finished worker receives no more
        // sentences.
        ioHandler.removeGpggaListener(this);
        ioHandler.removeGprmcListener(this);
        ioHandler.removeGpgsaListener(this);
        ioHandler.removeGpvtgListener(this);
      }
    }

    private void notifyComplete() {
      synchronized (this) {
        notifyAll();
      }
    }

    /**
     * Quality-0 sentences are ignored and cannot complete the request.
     */
    public void handleGpgga(Gpgga message) {
      if (message.getQuality() == 0) {
        return;
      }
      lastLatitude = message.getLatitude().getPosition();
      lastLongitude = message.getLongitude().getPosition();
      lastAltitude = (float)message.getAltitudeAboveGeoid();
      lastHorzAccuracy = (float)message.getHorizontalDilutionOfPrecision();
      lastTime = message.getTimeConstructed();
      if (!dataMissing()) {
        notifyComplete();
      }
    }

    public void handleGprmc(Gprmc message) {
      if (message.getStatus() == 'V') {
        return;
      }
      lastLatitude = message.getLatitude().getPosition();
      lastLongitude = message.getLongitude().getPosition();
      lastSpeed = (float)message.getSpeedOverGround();
      if (!Float.isNaN(lastSpeed)) {
        lastSpeed *= 0.51444f;
      }
      lastCourse = (float)message.getTrackOverGround();
      lastTime = message.getTimeConstructed();
      if (!dataMissing()) {
        notifyComplete();
      }
    }

    /**
     * Carries no position, but can still complete the request when earlier sentences have already
     * supplied the required fields.
     */
    public void handleGpgsa(Gpgsa message) {
      lastHorzAccuracy = (float)message.getHorizontalDilutionOfPrecision();
      lastVertAccuracy = (float)message.getVerticalDilutionOfPrecision();
      lastTime = message.getTimeConstructed();
      if (!dataMissing()) {
        notifyComplete();
      }
    }

    public void handleGpvtg(Gpvtg message) {
      lastSpeed = (float)message.getSpeedInKmh();
      if (!Float.isNaN(lastSpeed)) {
        // km/h to m/s
        lastSpeed /= 3.6f;
      }
      lastCourse = (float)message.getTrackOverGround();
      if (!dataMissing()) {
        notifyComplete();
      }
    }
  }
}
