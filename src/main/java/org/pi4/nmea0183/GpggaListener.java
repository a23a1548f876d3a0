package org.pi4.nmea0183;

/**
 * GpggaListener is an interface for listening the GPGGA messages.
 */
public interface GpggaListener {

    /**
     * Handles a GPGGA message.  This function is called whenever a GPGGA
     * message was received.
     *
     * @param message A GPGGA message.
     */
    public void handleGpgga(Gpgga message);
}
