package org.pi4.nmea0183;

/**
 * Date of an NMEA 0183 sentence, split from the field "ddmmyy" into day, month and two-digit year.
 */
public class Date {
    private int day;

    private int month;

    private int year;

    public Date(int day, int month, int year) {
        this.day = day;
        this.month = month;
        this.year = year;
    }

    /** get date as NMEA0183 field
     * @return "ddmmyy", e.g. "230394"
     */
    public String toString() {
        return TimeStamp.twoDigits(day) + TimeStamp.twoDigits(month) + TimeStamp.twoDigits(year);
    }

    /** dump date
     * @return "dd.mm.yy", e.g. "23.03.94"
     */
    public String dump() {
        return TimeStamp.twoDigits(day) + '.' + TimeStamp.twoDigits(month) + '.' + TimeStamp.twoDigits(year);
    }
}
