package javax.microedition.location;

/**
 * The Coordinates class represents the coordinates of a Location.
 * These coordinates are in the World Geodetic System 1984.
 * The constructor checks the ranges of latitude and longitude; the setters
 * perform no checking, so callers must keep the values on the surface of the Earth.
 */
public class Coordinates {
    /**
     * Output-type codes for convert(double, int); any other value makes that method throw
     * IllegalArgumentException.
     */
    public static final int DD_MM_SS = 1;
    public static final int DD_MM = 2;

    /**
     * Small offset in degrees (about 0.5 meters at the equator) applied in
     * Vincenty's algorithm when two latitudes or two longitudes are exactly equal,
     * since the iteration does not behave well for those cases.
     */
    private static final double DELTA = 5e-07;

    /**
     * Convergence threshold (in radians) for lambda in Vincenty's iteration.
     */
    private static final double DEFAULT_PRECISION = 0.00000000005;

    /**
     * Upper bound for the iterations of Vincenty's algorithm, in case it does not converge.
     */
    private static final int MAX_LOOP_EXECUTIONS = 1000;

    /**
     * Decimal degrees. Only the constructor enforces [-90, 90] and [-180, 180]; the setters store
     * any value, so later code cannot rely on these ranges.
     */
    private double latitude;
    private double longitude;
    private float altitude;

    /**
     * Constructs a new Coordinates instance.The latitude is given in decimal degrees N/S and
     * the value must be in the interval [-90.0, 90.0].
     * The longitude is also given in decimal degrees E/W and the value must be in the
     * interval [-180.0,180.0].
     *
     * @param latitude Latitude
     * @param longitude Longitude
     * @param altitude Altitude from ellipsoid in meters
     *
     * @throws IllegalArgumentException if given latitude does not fall in
     *    the interval [-90.0, 90.0] or if given longitude does not fall in the
     *     interval [-180.0,180.0]
     */
    public Coordinates(double latitude, double longitude,
                       float altitude) {
        // The bounds are inclusive, so exactly ±90 and ±180 are accepted.
        if (latitude < -90.0 || latitude > 90.0) {
            throw new IllegalArgumentException("Invalid latitude.");
        }
        if (longitude < -180.0 || longitude > 180.0) {
            throw new IllegalArgumentException("Invalid longitude.");
        }
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    /**
     * Gets the altitude in meters.
     *
     * @return The altitude
     */
    public float getAltitude() {
        return altitude;
    }

    /**
     * Get the latitude in decimal degrees.
     *
     * @return The latitude
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * Gets the longitude in decimal degrees.
     *
     * @return The longitude
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * Sets the altitude in meters from the ellipsoid. The altitude is Float.NaN If unknown.
     *
     * @param altitude The altitude
     */
    public void setAltitude(float altitude) {
            this.altitude = altitude;
    }

    /**
     * Sets the latitude in decimal degrees. It should be a double in [-90.0, 90.0];
     * the value is not checked.
     *
     * @param latitude The latitude
     */
    public void setLatitude(double latitude) {
            this.latitude = latitude;
    }

    /**
     * Sets the longitude in decimal degrees. It should be a double in [-180.0, 180.0];
     * the value is not checked.
     *
     * @param longitude The longitude
     */
    public void setLongitude(double longitude) {
            this.longitude = longitude;
    }

    /**
     * Calculates the azimuth (clockwise from north) from this coordinate
     * to the provided coordinate, in degrees.
     *
     * @param to Destination coordinates for calculating the azimuth
     *
     * @return Azimuth in degrees
     *
     * @throws NullPointerException if <code>to</code> is null
     */
    public float azimuthTo(Coordinates to) {
        // Checked first, so a null destination fails with this message rather than in the getter
        // calls below.
        if (to == null) {
            throw new NullPointerException("Destination coordinates not specified.");
        }

        // return 0 azimuth if both coordinates are equal
        if (this.latitude == to.getLatitude() &&
            this.longitude == to.getLongitude()) {
            // Identical points return 0, and this takes precedence over the pole cases, so a pole
            // to itself gives 0, not 180.
            return 0;
        }

        // special cases for the north and south pole
        if (this.latitude == 90) {
            // azimuth to south from north pole:
            return 180;
        }

        // As with the north pole above, only the origin is tested: from the south pole every
        // destination gives 0, whatever its longitude.
        if (this.latitude == -90) {
            // azimuth to north from south pole:
            return 0;
        }

        double lat1, lon1, lat2, lon2;
        
        lat1 = this.getLatitude();
        lon1 = this.getLongitude();
        lat2 = to.getLatitude();
        lon2 = to.getLongitude();

        // Only longitudes of strictly opposite sign can be closer across the 180 meridian; neither
        // can be 0 here, so shiftLongitudeBy180Degrees never takes its NaN branch from this call.
        if (lon1 < 0 && lon2 > 0 ||
            lon1 > 0 && lon2 < 0) {
            double smallerLon = 0.0, largerLon = 0.0;
            if (lon2 > lon1) {
                smallerLon = lon1;
                largerLon = lon2;
            } else {
                smallerLon = lon2;
                largerLon = lon1;
            }
            double crossingMeridianDistance = Math.abs(largerLon - smallerLon);
            // Example: lon1 = 170 and lon2 = -170 give crossingMeridianDistance 340 and
            // sameSideMeridianDistance 10 + 10 = 20, so both are shifted, to -10 and 10; lon2 >
            // lon1 still means eastward.
            double sameSideMeridianDistance =
                Math.abs(180.0 - largerLon) + Math.abs(-180.0 - smallerLon);
            if (sameSideMeridianDistance < crossingMeridianDistance) {
                // the shorter way crosses the 180 degree meridian, so shift both
                // longitudes by 180 degrees to keep them on a continuous range
                lon1 = shiftLongitudeBy180Degrees(lon1);
                lon2 = shiftLongitudeBy180Degrees(lon2);
            }
        }

        // points on the same latitude or the same longitude
        if (lat1 == lat2) {
            // Along one parallel the result is a constant 90 or 270 for any distance; equal
            // coordinates already returned above, so one of these branches always applies.
            if (lon1 < lon2) {
                return 90.0f;
            } else if (lon1 > lon2) {
                return 270.0f;
            }
        }

        if (lon1 == lon2) {
            // Together with the latitude check, these early returns mean the quadrant mapping
            // below never sees equal latitudes or longitudes, so alpha21 is always assigned.
            if (lat1 < lat2) {
                return 0.0f;
            } else if (lat1 > lat2) {
                return 180.0f;
            }
        }

        // spherical triangle between the origin, the destination and the corner point
        // at the destination's latitude and the origin's longitude; phi is the angle
        // at the origin, derived with the law of cosines.
        double cornerLat = lat2;
        // The corner shares lon1 with the origin and lat2 with the destination, so b runs along
        // the origin's meridian and a along the destination's parallel.
        double cornerLon = lon1;
        double phi;
        double a, b, c;
        // a is distance between the corner point and the destination
        a = calculateVincentyDistanceWgs84(cornerLat, cornerLon, lat2, lon2);
        // b is distance between the origin and the corner point
        b = calculateVincentyDistanceWgs84(lat1, lon1, cornerLat, cornerLon);
        // c is distance between the origin and the destination
        c = calculateVincentyDistanceWgs84(lat1, lon1, lat2, lon2);
        // Law of cosines a² = b² + c² - 2bc·cos(phi), solved for phi. Example: a = 3, b = 4, c = 5
        // gives cos(phi) = (9 - 16 - 25) / -40 = 0.8, so phi is about 36.87 degrees.
        phi = Math.toDegrees(Math.acos((Math.pow(a, 2) - Math.pow(b, 2) - Math.pow(c, 2)) / (-2 * b * c)));

        // map phi to the azimuth depending on the quadrant of the destination
        double alpha21 = Double.NaN;
        // b points north when lat2 > lat1 and south otherwise, so phi is measured from north in
        // the upper cases and from south in the lower ones, then mirrored for westward
        // destinations.
        if (lat2 > lat1) {
            if (lon2 > lon1) {
                alpha21 = phi;
            } else if (lon2 < lon1) {
                alpha21 = 360.0 - phi;
            }
        } else if (lat2 < lat1) {
            if (lon2 > lon1) {
                alpha21 = 180.0 - phi;
            } else if (lon2 < lon1) {
                alpha21 = 180.0 + phi;
            }
        }

        return (float)alpha21;
    }

    /**
     * private function only, used in azimuthTo():
     * shift the longitude by 180 degrees.
     * positive values are decreased, negative values increased by 180;
     * 0 gives NaN.
     */
    private double shiftLongitudeBy180Degrees(double inputLongitude) {
        // azimuthTo only passes nonzero longitudes, so the NaN branch is not reached from there.
        if (inputLongitude > 0) {
            return inputLongitude - 180;
        } else if (inputLongitude < 0) {
            return inputLongitude + 180;
        } else {
            return Double.NaN;
        }
    }

    /**
     * Calculates the geodesic distance between two coordinates in meters.
     *
     * @param to The coordinates for the end-point of the distance calculation
     *
     * @return The calculated distance in meters
     */
    public float distance(Coordinates to) {
        // There is no null check, so a null destination throws NullPointerException at
        // to.getLatitude(). Identical points return exactly 0 here, because the Vincenty routine
        // would nudge equal values by DELTA and report a small nonzero distance.
        if (this.latitude == to.getLatitude() &&
            this.longitude == to.getLongitude()) {
            return 0;
        }

        double lat1, lon1, lat2, lon2;
        
        lat1 = this.getLatitude();
        lon1 = this.getLongitude();
        lat2 = to.getLatitude();
        lon2 = to.getLongitude();

        return (float)calculateVincentyDistanceWgs84(lat1, lon1, lat2, lon2);
    }

    /**
     * This method converts a string in Degrees:Minutes format into a decimal degrees value.
     * Expected format of the String is:
     * "[-]DDD:MM" where:
     * DDD represents an integer number of degrees
     * MM represents the number of minutes (double)
     *
     * @param coordinate the coordinate in String format
     * @return the coordinate (longitude or latitude) in double, negative values represent South or West
     *
     * @throws IllegalArgumentException If the given coordinate is not valid
     */
    public static double convert(String coordinate) {
        try {
            // Everything before the first ':' must parse as an int and everything after it as a
            // double. A null string, a missing ':' (indexOf gives -1, so substring(0, -1) throws)
            // or a bad number all end in the catch below.
            int degrees = Integer.parseInt(coordinate.substring(0, coordinate.indexOf(':')));
            double minutes = Double.parseDouble(coordinate.substring(coordinate.indexOf(':') + 1));
            // The minutes take the sign of the string, which "-0:30" carries although its degrees
            // are 0. Example: "-12:30" gives -12 - 0.5 = -12.5, and "12:30" gives 12.5.
            if (coordinate.startsWith("-")) {
                minutes = minutes / 60;
                return degrees - minutes;
            } else {
                minutes = minutes / 60;
                return degrees + minutes;
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Illegal coordinate string");
        }
    }

    /**
     * This method converts a geographic coordinate value into a string.
     * Output formats:
     * DD_MM "[-]DD:MM" where:
     *     DD represents an integer number of degrees
     *     MM represents the whole number of minutes
     * DD_MM_SS "[-]DD:MM.FF" where:
     *     DD represents an integer number of degrees
     *     MM represents the whole number of minutes
     *     FF represents the hundredths of a minute
     *
     * @param coordinate the coordinate (longitude or latitude) in double, negative values for
     *                   South or West
     * @param outputType an integer constant specifying the output type
     *
     * @return The coordinate (longitude or latitude) in specified output format
     * @throws IllegalArgumentException If the given value or the given output type is not valid
     *     or if coordinate value is out of range [-180.0,180.0] or is not number
     */
    public static String convert(double coordinate, int outputType) {
        // NaN needs its own test, because every comparison with NaN is false.
        if ((coordinate < -180) ||
            (coordinate > 180)  ||
            Double.isNaN(coordinate)) {
            throw new IllegalArgumentException("Coordinate value out of range or not a number");
        }

        try {
            int degrees;
            double decfrac;
            int minutes;
            int minfrac;
            int sign;

            // degrees is truncated toward zero and decfrac is the magnitude of the remainder, so
            // the sign is written from the coordinate itself, as degrees is 0 between -1 and 0.
            // Example: 12.755 and -12.755 both give decfrac of about 0.755.
            if (coordinate >= 0) {
                degrees = (int)Math.floor(coordinate);
                decfrac = coordinate - degrees;
            } else {
                degrees = (int)Math.ceil(coordinate);
                decfrac = (-1) * (coordinate - degrees);
            }
            // Example: decfrac 0.755 gives 45.3 minutes, so minutes = 45 and minfrac = rint(0.3 *
            // 100) = 30; 12.755 then formats as "12:45" or "12:45.30".
            minutes = (int)Math.floor((decfrac * 60));

            minfrac = (int)Math.rint(((decfrac * 60) - minutes) * 100);

            StringBuffer output = new StringBuffer();

            switch (outputType) {
                case DD_MM:
                    /**
                     * adding leading zeroes if degrees are < 10
                     */
                    sign = 1;

                    // Degrees from -9 to 9 are padded to two digits. For negatives the '-' is
                    // written by hand and sign = -1 makes the appended value positive, so no
                    // second minus appears; -10 and below keep sign 1 and print their own minus.
                    if (degrees < 10 && coordinate >= 0) {
                        output.append(0);
                    }

                    if (coordinate < 0 && degrees > -10) {
                        output.append('-');
                        output.append(0);
                        sign = -1;
                    }

                    output.append(sign * degrees);
                    output.append(':');

                    /**
                     * adding leading zeroes if minutes are < 10
                     */
                    if (minutes < 10) {
                        output.append(0);
                    }

                    output.append(minutes);
                    break;
                case DD_MM_SS:
                    /**
                     * adding leading zeroes if degrees are < 10
                     */
                    sign = 1;

                    // Hundredths that round up to 100 carry into the minutes, and 60 minutes into
                    // the degrees, away from zero.
                    if (minfrac == 100) {
                        minfrac = 0;
                        minutes++;
                    }
                    if (minutes == 60) {
                        minutes = 0;
                        degrees += (coordinate < 0) ? -1 : 1;
                    }

                    // Same degree and minute formatting as DD_MM; the hundredths of a minute
                    // follow the '.'.
                    if (degrees < 10 && coordinate >= 0) {
                        output.append(0);
                    }

                    if (coordinate < 0 && degrees > -10) {
                        output.append('-');
                        output.append(0);
                        sign = -1;
                    }

                    output.append(sign * degrees);
                    output.append(':');
                    
                    /**
                     * adding leading zeroes if minutes are < 10
                     */
                    if (minutes < 10) {
                        output.append(0);
                    }

                    output.append(minutes);
                    output.append('.');

                    /**
                     * adding leading zeroes if the minute fraction is < 10
                     */
                    if (minfrac < 10) {
                        output.append(0);
                    }

                    
                    output.append(minfrac);

                    break;
                default:
                    // This exception is caught below and replaced, so callers see "Illegal
                    // coordinate or output type" for an unknown outputType as well.
                    throw new IllegalArgumentException("Illegal output type");
            }
            
            return output.toString();
        } catch (Exception e) {
            throw new IllegalArgumentException("Illegal coordinate or output type");
        }
    }
    
    /**
     * calculates the geodesic distance between two coordinates
     * according to the WGS84 ellipsoid using Vincenty's formula,
     * with the default precision.
     * all parameters are in degrees, the result is in meters.
     */
    private static double calculateVincentyDistanceWgs84(double latitude1, double longitude1,
        double latitude2, double longitude2) {
        return calculateVincentyDistanceWgs84(latitude1, longitude1,
                                              latitude2, longitude2, DEFAULT_PRECISION);
    }
    
    /**
     * calculates the geodesic distance between two coordinates
     * according to the WGS84 ellipsoid using Vincenty's formula.
     * internally it's calculating with radians.
     * all parameters are in degrees, the result is in meters.
     *
     * A0 = 6378137 (major axis)
     * B0 = 6356752.3142 (minor axis, stored as float)
     * FLAT = (A0 - B0) / A0
     *
     * precision is the convergence threshold for lambda in radians.
     */
    private static double calculateVincentyDistanceWgs84(double latitude1, double longitude1,
            double latitude2, double longitude2, double precision) {
        // Equal latitudes or longitudes are moved apart by DELTA before the iteration. Latitudes
        // at or above 89 move south and others north; longitudes at or above 179 move west and
        // others east, so the nudged values stay within range.
        if (latitude1 == latitude2) {
            if (latitude2 >= 89) {
                latitude2-=DELTA;
            } else {
                latitude2+=DELTA;
            }
        }
        
        if (longitude1 == longitude2) {
            if (longitude2 >= 179) {
                longitude2-=DELTA;
            } else {
                longitude2+=DELTA;
            }
        }

        double LAT1 = Math.toRadians(latitude1);
        double LAT2 = Math.toRadians(latitude2);
        double LON1 = Math.toRadians(longitude1);
        double LON2 = Math.toRadians(longitude2);

        float A0 = 6378137F;       //major axis
        float B0 = 6356752.3142F;  //minor axis
        // FLAT is a literal, not computed from A0 and B0, so changing either axis does not update
        // it.
        double FLAT = 0.0033527815248817205;  //flattening, (A0 - B0) / A0

        /**
         * reduced latitude (on sphere with radius of the minor axis,  i.e. B)
         */
        double u1;

        /**
         * reduced latitude (on sphere with radius of the minor axis, i.e. B)
         */
        double u2;

        /**
         * difference in longitude
         */
        double omega;

        double lambdaOld = Double.NaN;
        double lambda    = Double.NaN;
        // angular distance on a sphere between the points
        double sigma = Double.NaN;
        // azimuth at the equator
        double alpha12 = Double.NaN;

        /**
         * used in the algorithm
         */
        boolean executeLoop = true;
        int counter = 0;
        
        u1 = Math.atan((1-FLAT)*Math.tan(LAT1));
        u2 = Math.atan((1-FLAT)*Math.tan(LAT2));

        double sinSigma = Double.NaN; // angular distance on a sphere between the points
        double cosSigma = Double.NaN;

        // Example: longitudes 170 and -170 give omega = 340 degrees in radians; since that exceeds
        // pi it becomes 2*pi - omega = 20 degrees. Only the magnitude is used afterwards.
        omega = LON1 - LON2;
        
        // take the shorter way around the globe
        if (omega > Math.PI) omega = 2*Math.PI - omega;
        if (omega < -Math.PI) omega = 2*Math.PI + omega;
        
        omega = Math.abs(omega);

        lambda = omega;
        
        // temporary values used in Vincenty's formula
        double x, r, s, d;
        double cos2sigmam = Double.NaN;
        double c = Double.NaN;
        double a = Double.NaN;
        double b = Double.NaN;
        double deltasigma = Double.NaN;
        double s1 = Double.NaN;
        
        // lambdaOld starts as NaN and any comparison with NaN is false, so executeLoop is what
        // forces the first pass. The loop ends once lambda changes by no more than precision, or
        // after MAX_LOOP_EXECUTIONS passes, keeping the last values.
        while ((Math.abs(lambdaOld - lambda) > precision) ||
                executeLoop) {
            executeLoop = false;

            if (counter >= MAX_LOOP_EXECUTIONS) {
                break;
            }

            counter++;
            
            lambdaOld = lambda;
            
            x = Math.cos(u2)*Math.sin(lambda);
            r = Math.cos(u1)*Math.sin(u2);
            s = Math.sin(u1)*Math.cos(u2)*Math.cos(lambda);
            d = r - s;

            sinSigma = Math.sqrt(Math.pow(x, 2) + Math.pow(d, 2));
            cosSigma = Math.sin(u1)*Math.sin(u2) + (Math.cos(u1)*Math.cos(u2)*Math.cos(lambda));

            sigma = Math.atan2(sinSigma, cosSigma);

            alpha12 = Math.asin((Math.cos(u1)*Math.cos(u2)*Math.sin(lambda))/Math.sin(sigma));

            cos2sigmam = Math.cos(sigma) -
                         ((2 * Math.sin(u1) * Math.sin(u2)) / Math.pow(Math.cos(alpha12), 2));

            // eqn 10
            c = (FLAT/16) * Math.pow(Math.cos(alpha12), 2) *
                (4 + (FLAT*(4-3*Math.pow(Math.cos(alpha12), 2))));

            // eqn 11
            lambda = omega + (1-c)*FLAT*Math.sin(alpha12)*(sigma + c*Math.sin(sigma)*(cos2sigmam+c*Math.cos(sigma)*(-1+(2*Math.pow(cos2sigmam, 2)))));
        }

        // eqn 12
        x = Math.pow(Math.cos(alpha12), 2) * (Math.pow(A0, 2) - Math.pow(B0, 2)) / Math.pow(B0, 2);
        
        // eqn 3
        a = 1+ ((x/16384)*(4096+(x*(-768+x*(320-175*x)))));
        
        // eqn 4
        b = (x/1024)*(256+x*(-128+x*(74-47*x)));

        // eqn 6
        deltasigma = b*Math.sin(sigma)*(cos2sigmam+(b/4) * (Math.cos(sigma)*(-1+2*Math.pow(cos2sigmam, 2)) - (b/6)*cos2sigmam*(-3+4*Math.pow(Math.sin(sigma), 2))*(-3+4*Math.pow(cos2sigmam, 2))));
        
        // eqn 19: geodesic distance
        s1 = B0*a*(sigma-deltasigma);
        
        return s1;
    }
}
