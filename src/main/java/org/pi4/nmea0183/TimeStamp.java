package org.pi4.nmea0183;

/**
 * UTC time of an NMEA 0183 sentence, split from the field "hhmmss.ff" into hour, minute, second
 * and the fraction after the point.
 */
public class TimeStamp {
    private int hour;

    private int minute;

    private int second;

    private int fraction;

    public TimeStamp(int hour, int minute, int second, int fraction) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.fraction = fraction;
    }

    /** get time stamp as NMEA0183 field
     * @return "hhmmss.ff", two digits a part, e.g. "123519.50"
     */
    public String toString() {
        return twoDigits(hour) + twoDigits(minute) + twoDigits(second) + '.' + twoDigits(fraction);
    }

    /** dump time stamp
     * @return "hh:mm:ss.ff", e.g. "12:35:19.50"
     */
    public String dump() {
        return twoDigits(hour) + ':' + twoDigits(minute) + ':' + twoDigits(second) + '.' + twoDigits(fraction);
    }

    /** pads a value below 10 with a leading zero; shared with Date  */
    static String twoDigits(int value) {
        return (value < 10 ? "0" : "") + value;
    }
}
