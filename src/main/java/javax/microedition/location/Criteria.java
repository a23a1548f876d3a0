package javax.microedition.location;

/**
 * The Criteria-class is used for defining preference to use for
 * selecting location providers.
 */
public class Criteria {
    /**
     * Accuracies are in meters and response time in milliseconds. NO_REQUIREMENT (0) means no
     * preference for each of them, and the setters store any int without checking.
     */
    private int horzAccuracy;
    private int vertAccuracy;
    private int responseTimePref;
    private int powerPref;
    private boolean costAllowed;
    private boolean speedAndCourseRequired;
    private boolean altitudeRequired;
    private boolean addressInfoRequired;

    /**
     * Power levels run from 0 to 3; setPreferredPowerConsumption does not check that a value is
     * one of them.
     */
    public static final int NO_REQUIREMENT = 0;
    public static final int POWER_USAGE_LOW = 1;
    public static final int POWER_USAGE_MEDIUM = 2;
    public static final int POWER_USAGE_HIGH = 3;

    /**
     * Constructs an instance of this class. The default configuration is to
     * have no requirements for horizontal and vertical accuracy, response time
     * and power consumption. Cost is allowed, and speed, course, altitude and
     * address information are not required.
     */
    public Criteria() {
        this.horzAccuracy = NO_REQUIREMENT;
        this.vertAccuracy = NO_REQUIREMENT;
        this.responseTimePref = NO_REQUIREMENT;
        this.powerPref = NO_REQUIREMENT;
        // Cost is allowed by default, so a new Criteria permits billable resources until
        // setCostAllowed(false) is called.
        this.costAllowed = true;
        this.speedAndCourseRequired = false;
        this.altitudeRequired = false;
        this.addressInfoRequired = false;
    }

    /**
     * Tells the preference for power consumption.
     *
     * @return Either NO_REQUIREMENT, POWER_USAGE_LOW, POWER_USAGE_MEDIUM, or
     *     POWER_USAGE_HIGH if NO_REQUIREMENT is returned then it means that there
     *     isn't any explicitly set requirement.
     */
    public int getPreferredPowerConsumption() {
        return this.powerPref;
    }

    /**
     * Check to see if the user accepts that the application makes use of
     * resources that may be chargeable.
     *
     * @return TRUE  means that billable transmissions or services have been allowed,
     *         FALSE means that only non-billable resources may be used.
     */
    public boolean isAllowedToCost() {
        return this.costAllowed;
    }

    /**
     * Get the needed vertical accuracy in meters.
     *
     * @return Vertical accuracy in meters
     */
    public int getVerticalAccuracy() {
        return this.vertAccuracy;
    }

    /**
     * Get the needed horizontal accuracy in meters.
     *
     * @return Horizontal accuracy in meters
     */
    public int getHorizontalAccuracy() {
        return this.horzAccuracy;
    }

    /**
     * Gets the preferred response time.
     *
     * @return Preferred response time in milliseconds
     */
    public int getPreferredResponseTime() {
        return this.responseTimePref;
    }

    /**
     * This returns a boolean indicating if it is necessary for the
     * Location to have information about speed and course of the device.
     *
     * @return TRUE  speed and course information is required,
     *         FALSE no such requirement.
     */
    public boolean isSpeedAndCourseRequired() {
        return this.speedAndCourseRequired;
    }

    /**
     * Checks if altitude data is required.
     *
     * @return TRUE  altitude information is required,
     *         FALSE no such requirement.
     */
    public boolean isAltitudeRequired() {
        return this.altitudeRequired;
    }

    /**
     * Checks if availability of address fields of Location are
     * required.
     *
     * @return TRUE  address information is required,
     *         FALSE no such requirement.
     */
    public boolean isAddressInfoRequired() {
        return addressInfoRequired;
    }

    /**
     * Sets the desired horizontal accuracy in meters.
     * The following code will set the horizontal accuracy
     * to be 100 meters:
     *
     * <pre>
     * Criteria c = new Criteria();
     * c.setHorizontalAccuracy(100);
     * </pre>
     *
     * @param accuracy Needed horizontal accuracy of location in meters
     */
    public void setHorizontalAccuracy(int accuracy) {
        this.horzAccuracy = accuracy;
    }

    /**
     * Sets the desired vertical accuracy in meters.
     * The following code will set the vertical accuracy
     * to 100 meters:
     *
     * <pre>
     * Criteria c = new Criteria();
     * c.setVerticalAccuracy(100);
     * </pre>
     *
     * @param accuracy Needed vertical accuracy
     */
    public void setVerticalAccuracy(int accuracy) {
        this.vertAccuracy = accuracy;
    }

    /**
     * Sets the preferred response time in milliseconds. The following code
     * will set the response time to 1000 milliseconds:
     *
     * <pre>
     * Criteria c = new Criteria();
     * c.setPreferredResponseTime(1000);
     * </pre>
     *
     * @param time Response time in milliseconds
     */
    public void setPreferredResponseTime(int time) {
        this.responseTimePref = time;
    }

    /**
     * Sets the preferred power consumption level with a value from the
     * following set
     * <dl>
     *   <dt>NO_REQUIREMENT
     *   <dd>No preference. It doesn't matter how much power is consumed by the LocationProvider.
     *   <dt>POWER_USAGE_LOW
     *   <dd>The preference is to consume Low power
     *   <dt>POWER_USAGE_MEDIUM
     *   <dd>The preference is to consume Medium power
     *   <dt>POWER_USAGE_HIGH
     *   <dd>The preference is to consume High power
     * </dl>
     * <p>
     * Here is an example, it will set the value for Low power
     * consumption. All other aspects of the Criteria object are
     * unchanged.
     *
     * <pre>
     * Criteria c = new Criteria();
     * c.setPreferredPowerConsumption(Criteria.POWER_USAGE_LOW);
     * </pre>
     * </p>
     * @param level One of the following values: NO_REQUIREMENT, POWER_USAGE_LOW,
     *              POWER_USAGE_MEDIUM or POWER_USAGE_HIGH
     */
    public void setPreferredPowerConsumption(int level) {
        this.powerPref = level;
    }

    /**
     * Indicates that billable transmissions are allowed
     *
     * @param costAllowed whether billable resources may be used
     */
    public void setCostAllowed(boolean costAllowed) {
        this.costAllowed = costAllowed;
    }

    /**
     * Declares the need for speed and course information
     *
     * @param speedAndCourseRequired whether speed and course are required
     */
    public void setSpeedAndCourseRequired(boolean speedAndCourseRequired) {
        this.speedAndCourseRequired = speedAndCourseRequired;
    }

    /**
     * Declares the need for altitude information
     *
     * @param altitudeRequired whether altitude is required
     */
    public void setAltitudeRequired(boolean altitudeRequired) {
        this.altitudeRequired = altitudeRequired;
    }

    /**
     * Declares the need for address information to be available in the Location
     *
     * @param addressInfoRequired whether address information is required
     */
    public void setAddressInfoRequired(boolean addressInfoRequired) {
        this.addressInfoRequired = addressInfoRequired;
    }

    /**
     * Two Criteria are equal when all their requirements and preferences match;
     * for other classes the comparison is delegated to the other object.
     */
    public boolean equals(Object o) {
        // null is equal to no Criteria.
        if (o == null) {
            return false;
        }
        if (getClass() == o.getClass()) {
            Criteria c = (Criteria) o;
            if (c.horzAccuracy == this.horzAccuracy && c.vertAccuracy == this.vertAccuracy
                    && c.responseTimePref == this.responseTimePref && c.powerPref == this.powerPref
                    && c.costAllowed == this.costAllowed
                    && c.speedAndCourseRequired == this.speedAndCourseRequired
                    && c.isAltitudeRequired() == this.isAltitudeRequired()
                    && c.addressInfoRequired == this.addressInfoRequired) {
                return true;
            }
            return false;
        }
        // For an object of another class, the result is whatever that object's equals returns for
        // this Criteria.
        return o.equals(this);
    }

    /**
     * A very simple hash built from the altitude and the
     * speed/course requirements.
     */
    public int hashCode() {
        // Altitude required adds 1 and speed and course required adds 2, so codes range from 0 to
        // 3. Example: both required gives 3. No other field affects the code.
        int code = 0;

        if(this.altitudeRequired) {
            code++;
        }

        if(speedAndCourseRequired) {
            code += 2;
        }

        return code;
    }
}
