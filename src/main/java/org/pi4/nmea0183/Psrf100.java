package org.pi4.nmea0183;

import java.text.ParseException;

/**
 * NMEA 0183 $PSRF100 sentence class.
 */
public final class Psrf100 extends Nmea0183Sentence {

    /* The sentence descriptor. */
    private final static String DESCRIPTION = "PSRF100";
    
    /** Fields of the serial port setting command. All fields are required. */
    private int protocol;

    private int baudrate;

    private int dataBits;

    private int stopBits;

    private int parity;
    
    /** Sentence protocol SiRF. */
    public static final int SIRF_PROTOCOL = 0;
    
    /** Sentence protocol NMEA. */
    public static final int NMEA_PROTOCOL = 1;

    /** Parity value for none. */
    public static final int NO_PARITY = 0;

    /** Parity value for odd. */
    public static final int ODD_PARITY = 1;

    /** Parity value for even. */
    public static final int EVEN_PARITY = 2;

    /**
     * Instantiates a new Psrf 100 sentence.
     * 
     * @param protocol the protocol
     * @param baudrate the baudrate
     * @param dataBits the data bits
     * @param stopBits the stop bits
     * @param parity the parity
     * 
     * @throws IllegalArgumentException the illegal argument exception
     */
    public Psrf100(int protocol, int baudrate, int dataBits, int stopBits,
            int parity) throws IllegalArgumentException {
        // Setters run in declaration order, so the first invalid argument decides which exception
        // is thrown. No object is produced if any check fails.
        setProtocol(protocol);
        setBaudrate(baudrate);
        setDataBits(dataBits);
        setStopBits(stopBits);
        setParity(parity);
    }
    
    @Override
    public int getType() {
        return PSRF100_TYPE;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Set the protocol to use for the sentence. Legal values are 'SiRF' and
     * 'NMEA'.
     * 
     * @param protocol New protocol
     * 
     * @throws IllegalArgumentException
     *             if <code>protocol</code> is illegal (not found from sentence
     *             field constants).
     */
    public void setProtocol(int protocol) throws IllegalArgumentException {
        // Only the two protocol constants, 0 and 1, are accepted.
        if (protocol != NMEA_PROTOCOL && protocol != SIRF_PROTOCOL) {
            throw new IllegalArgumentException("Invalid protocol.");
        }

        this.protocol = protocol;
    }

    /**
     * Set the baudrate to use for the sentence.
     * 
     * @param baudrate New baudrate
     * 
     * @throws IllegalArgumentException
     *             if <code>baudrate</code> is not 4800, 9600, 19200 or 38400.
     */
    public void setBaudrate(int baudrate) throws IllegalArgumentException {
        // The baud rate must exactly match one of the four listed rates. Values in between are
        // rejected, not rounded.
        if (baudrate != 4800 && baudrate != 9600 && baudrate != 19200
                && baudrate != 38400) {
            throw new IllegalArgumentException("Invalid baudrate.");
        }

        this.baudrate = baudrate;
    }

    /**
     * Set the number of data bits in the message.
     * 
     * @param dataBits New value for data bits
     * 
     * @throws IllegalArgumentException
     *             if <code>dataBits</code> is not 7 or 8.
     */
    public void setDataBits(int dataBits) throws IllegalArgumentException {
        if (dataBits != 8 && dataBits != 7) {
            throw new IllegalArgumentException("Invalid number of data bits.");
        }

        this.dataBits = dataBits;
    }

    /**
     * Set the number of stop bits.
     * 
     * @param stopBits New value for stop bits
     * 
     * @throws IllegalArgumentException
     *             if <code>stopBits</code> is not 0 or 1.
     */
    public void setStopBits(int stopBits) throws IllegalArgumentException {
        // Only 0 and 1 are accepted here.
        if (stopBits != 0 && stopBits != 1) {
            throw new IllegalArgumentException("Invalid number of stop bits.");
        }

        this.stopBits = stopBits;
    }

    /**
     * Set parity to use for the sentence.
     * 
     * @param parity The parity
     * 
     * @throws IllegalArgumentException
     *             if <code>parity</code> is illegal (not found from sentence
     *             field constants).
     * 
     * @see Psrf100#NO_PARITY
     * @see Psrf100#ODD_PARITY
     * @see Psrf100#EVEN_PARITY
     */
    public void setParity(int parity) throws IllegalArgumentException {
        // Parity is stored as its numeric constant, and that number is what dump() and toString()
        // emit.
        if ((parity != NO_PARITY) && (parity != ODD_PARITY)
                && (parity != EVEN_PARITY)) {
            throw new IllegalArgumentException("Invalid type of parity.");
        }

        this.parity = parity;
    }
    
    /**
     * Parse a Psrf 100 sentence.
     * 
     * @param data
     *            the data without sentence name and checksum
     * 
     * @throws ParseException
     *             on parsing error
     */
    public static Psrf100 parse(String[] data) throws ParseException {
        // All five fields are read as decimal. Extra elements after the fifth are ignored.
        try {
            return new Psrf100(Integer.parseInt(data[0]), Integer
                    .parseInt(data[1]), Integer.parseInt(data[2]), Integer
                    .parseInt(data[3]), Integer.parseInt(data[4]));
        } catch (Exception e) {
            // A short array, a null or non-numeric field, or a value rejected by a setter all
            // become the same ParseException, with offset -1.
            throw new ParseException("Invalid PSRF100 message.", -1);
        }
    }

    @Override
    public String dump() {
        // Fields are printed as their raw numbers, not as names, so parity 2 appears as "Parity:
        // 2".
        StringBuffer sb = new StringBuffer();
        sb.append("Protocol: ");
        sb.append(protocol);
        sb.append("\nBaudrate: ");
        sb.append(baudrate);
        sb.append("\nData bits: ");
        sb.append(dataBits);
        sb.append("\nStop bits: ");
        sb.append(stopBits);
        sb.append("\nParity: ");
        sb.append(parity);

        return sb.toString();
    }

    /**
     * The checksum is calculated over the body without '$' and '*'. Only then are those delimiters
     * added, for example "$PSRF100,1,4800,8,1,0*" followed by the checksum.
     */
    public String toString() {
        StringBuffer msg = new StringBuffer(DESCRIPTION);
        msg.append(',');
        msg.append(protocol);
        msg.append(',');
        msg.append(baudrate);
        msg.append(',');
        msg.append(dataBits);
        msg.append(',');
        msg.append(stopBits);
        msg.append(',');
        msg.append(parity);

        // If the checksum cannot be calculated, the error is printed and the bare body, without
        // '$' or '*', is returned.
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
