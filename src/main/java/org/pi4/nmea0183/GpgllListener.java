package org.pi4.nmea0183;

/**
 * GpgllListener is the listener interface for listening to GPGLL messages.
 */
public interface GpgllListener {

    /**
     * Handles a GPGLL message.
     *
     * @param message A GPGLL message.
     */
    public void handleGpgll(Gpgll message);
}
