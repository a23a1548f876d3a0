package org.pi4.loclib.apps.spbm;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

import org.pi4.loclib.GpsLocationProvider;

/**
 * Converts position data from a location provider into SPBM host specific coordinates.
 */
public class SpbmLocationConverter implements LocationListener {
    /**
     * The origin and step width are fixed at construction. X is derived from latitude and Y from
     * longitude, so the steps are in degrees.
     */
    private final double OFFSET_X;
    private final double OFFSET_Y;
    private final double STEP_X;
    private final double STEP_Y;

    /**
     * Instantiates a new SPBM location converter.  The constructor reads the location
     * of the local origin for the coordinates on the SPBM host system (offsetX,
     * offsetY) and the size of the mapped tiles in global coordinates
     * (stepX, stepY).
     *
     * @param offsetX The latitude of the local origin.
     * @param offsetY The longitude of the local origin.
     * @param stepX The width of the tiles in the x-axis.
     * @param stepY The width of the tiles in the y-axis.
     */
    public SpbmLocationConverter(double offsetX, double offsetY, double stepX, double stepY) {
        // If the provider cannot be created, the message is printed and the converter is still
        // built, but it never receives updates.
        try{
            Criteria criteria = new Criteria();
            LocationProvider lp = new GpsLocationProvider(criteria);
            // Asks for an update every second, with a one-second timeout and a one-second maximum
            // age.
            lp.setLocationListener(this, 1, 1, 1);
        } catch (IOException ex) {
            System.out.println(ex.getLocalizedMessage());
        }

        OFFSET_X = offsetX;
        OFFSET_Y = offsetY;
        STEP_X = stepX;
        STEP_Y = stepY;
    }

    /*
     * Write converted data into spbm pseudo device. 
     */
    public void locationUpdated(LocationProvider provider, Location loc) {
        QualifiedCoordinates coord = loc.getQualifiedCoordinates();
        boolean error = false;

        // A location without coordinates, or with NaN ones after a timeout, has no tile.
        if (coord == null || Double.isNaN(coord.getLatitude()) || Double.isNaN(coord.getLongitude())) {
            return;
        }

        // Example: latitude 48.5, OFFSET_X 48.0, STEP_X 0.001 gives x = 500. The cast truncates
        // toward zero, so a position less than one step below the origin maps to 0, not to a
        // negative value.
        int x = (int) ((coord.getLatitude() - OFFSET_X) / STEP_X);
        int y = (int) ((coord.getLongitude() - OFFSET_Y) / STEP_Y);

        // Every check runs, so all violated bounds are reported before the write is suppressed.
        if (x < 0) {
            System.out.println("X coordinate below lower bound");
            error = true;
        }
        
        if (y < 0) {
            System.out.println("Y coordinate below lower bound");
            error = true;
        }

        // The upper bound 65535 keeps each value within four hex digits.
        if (x > 65535) {
            System.out.println("X coordinate beyond upper bound");
            error = true;
        }

        if (y > 65535) {
            System.out.println("Y coordinate beyond upper bound");
            error = true;
        }

        if (!error) {
            try {
                // The device file is opened, written and closed again on every update.
                PrintWriter pw = new PrintWriter(new FileWriter("/proc/spbm/pos"), true);
                // The format is a leading zero before each hex value, separated by a space. For
                // example, x = 500 and y = 26 give "01f4 01a".
                pw.println("0" + Integer.toHexString(x) + " 0" + Integer.toHexString(y));
                pw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("Latitude: " + coord.getLatitude());
            System.out.println("Longitude: " + coord.getLongitude());
            System.out.println("Mapped to x: " + x);
            System.out.println("Mapped to y: " + y);
        }
    }

    public void providerStateChanged(LocationProvider provider, int newState) {
        System.out.println("Location provider " + provider + " new state: " + newState);
    }

    /**
     * Convert coordinates for use SPBM host applications.  This application needs
     * four parameters:  Offset latitude and longitude and also the "step width" (the
     * width of the tile when mapped to SPBM host coordinates) in x and y axis.
     *
     * @param args A 4-element array with offset latitude and longitude and step width x and y.
     */
    public static void main(String[] args) {
        // Exactly four numeric arguments are required. A non-numeric one makes parseDouble throw
        // NumberFormatException.
        if (args.length != 4) {
            System.out.println("usage: java org.pi4.loclib.apps.spbm.SpbmLocationConverter OffsetLatitude OffsetLongitude StepWidthX StepWidthY");
            return;
        }

        new SpbmLocationConverter(Double.parseDouble(args[0]), Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]));
    }
}
