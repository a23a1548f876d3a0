package org.pi4.nmea0183;

import java.text.ParseException;

/**
 * NMEA 0183 $PSRF103 sentence class.
 */
public final class Psrf103 extends Nmea0183Sentence {

    /* The sentence descriptor. */
    static final String DESCRIPTION = "PSRF103";

    /**
     * Always between 0 and 5, as enforced by setProtocolParameters.
     */
    private int message;

    private int mode;

    /**
     * The rate is a signed byte with no range check of its own. Its hex text must therefore lie
     * between -80 and 7F to parse.
     */
    private byte rate;

    private boolean enableChecksum;

    /**
     * Instantiates a new Psrf 103 sentence.
     * 
     * @param message the message
     * @param mode the mode
     * @param rate the rate
     * @param checksum the checksum
     * 
     * @throws IllegalArgumentException on invalid arguments
     */
    public Psrf103(int message, int mode, byte rate, boolean checksum)
            throws IllegalArgumentException {
        // All validation happens before any field is assigned. A rejected call therefore leaves an
        // existing object unchanged.
        setProtocolParameters(message, mode, rate, checksum);
    }
    
    @Override
    public int getType() {
        return PSRF103_TYPE;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Set SiRF protocol message and its parameters.
     * 
     * @param msg SiRF protocol message
     * 
     * @throws IllegalArgumentException
     *             if <code>msg</code> or <code>mode</code> is out of range.
     */
    public void setProtocolParameters(int msg, int mode, byte rate, boolean checksum)
            throws IllegalArgumentException {

        // prevent messing up by disallowing invalid values
        if (msg < 0 || msg > 5) {
            throw new IllegalArgumentException("Invalid message number.");
        }
        // The mode must be 0 or 1. The rate and checksum flag are accepted as given.
        if (mode < 0 || mode > 1) {
            throw new IllegalArgumentException("Invalid mode.");
        }

        this.message = msg;
        this.mode = mode;
        this.rate = rate;
        this.enableChecksum = checksum;
    }

    /**
     * Parse a Psrf 103 sentence.
     * 
     * @param nmeaData
     *            the data without sentence name and checksum
     * 
     * @throws ParseException
     *             on parsing error
     */
    public static Psrf103 parse(String[] nmeaData) throws ParseException {
        // The message and rate fields are read as hex, and the mode as decimal. The checksum flag
        // is true only for the exact text "01".
        try {
            return new Psrf103(
                    Integer.parseInt(nmeaData[0], 16), 
                    Integer.parseInt(nmeaData[1]), 
                    Byte.parseByte(nmeaData[2], 16), 
                    nmeaData[3].equals("01"));
        } catch (Exception e) {
            // Too few fields, a null field, bad digits, or a value out of range all map to this
            // single ParseException.
            throw new ParseException("Invalid PSRF103 message.", -1);
        }
    }

    @Override
    public String dump() {
        StringBuffer sb = new StringBuffer();
        sb.append("Message: ");
        sb.append(message);
        sb.append("\nMode: ");
        sb.append(mode);
        sb.append("\nRate: ");
        sb.append(rate);
        sb.append("\nEnable Checksum: ");
        sb.append(enableChecksum);

        return sb.toString();
    }

    /**
     * Built like Psrf100.toString(): the checksum covers the body only, then '$' and '*' are
     * added. On failure the body is returned bare. The rate is written in hex and the checksum
     * flag as 01 or 00, as parse reads them.
     */
    public String toString() {
        StringBuffer msg = new StringBuffer(DESCRIPTION);
        msg.append(',');
        msg.append(message);
        msg.append(',');
        msg.append(mode);
        msg.append(',');
        msg.append(Integer.toString(rate, 16));
        msg.append(',');
        msg.append(enableChecksum ? "01" : "00");

        try {
            String checksum = Nmea0183Parser.calculateChecksum(msg.toString());
            msg.insert(0, '$');
            msg.append('*');
            msg.append(checksum);
        } catch (Exception e) {
            System.err.println(e.getLocalizedMessage());
        }

        return msg.toString();
    }

}
