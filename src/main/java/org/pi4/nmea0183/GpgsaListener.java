package org.pi4.nmea0183;

/**
 * This class is a listener interface for listening to GPGSA messages.
 */
public interface GpgsaListener {

    /**
     * Handle a GPGSA message.
     *
     * @param message A GPGSA message.
     */
    public void handleGpgsa(Gpgsa message);
}
