import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

/**
 * The library's short example: one location from the configured provider, then a few periodic
 * updates from a LocationListener. The settings come from the first loclib.properties on the
 * class path.
 */
public class Locate implements LocationListener {
    private int updates = 0;

    public static void main(String[] args) throws Exception {
        Criteria criteria = new Criteria();
        criteria.setAltitudeRequired(true);
        criteria.setSpeedAndCourseRequired(true);
        LocationProvider provider = LocationProvider.getInstance(criteria);
        print("Location", provider.getLocation(30));

        Locate listener = new Locate();
        provider.setLocationListener(listener, 1, 1, 1);
        synchronized (listener) {
            while (listener.updates < 3) {
                listener.wait();
            }
        }
        // the providers' threads run until the program ends
        System.exit(0);
    }

    private static void print(String what, Location location) {
        QualifiedCoordinates coordinates = location.getQualifiedCoordinates();
        System.out.println(what + ": latitude " + coordinates.getLatitude() + ", longitude "
                + coordinates.getLongitude() + ", altitude " + coordinates.getAltitude() + " m, speed "
                + location.getSpeed() + " m/s");
    }

    public synchronized void locationUpdated(LocationProvider provider, Location location) {
        print("Update", location);
        updates++;
        notifyAll();
    }

    public void providerStateChanged(LocationProvider provider, int newState) {
        System.out.println("State: " + newState);
    }
}
