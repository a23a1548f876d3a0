package org.pi4.nmea0183;

/**
 * stateChanged receives one of the three codes below, 1 to 3.
 */
public interface StateChangeListener {

    /** Device is turned on and available. */
    final int AVAILABLE = 1;

    /** Device is temporarily unavailable. */
    final int TEMPORARILY_UNAVAILABLE = 2;

    /** Device is permanently out of service. */
    final int OUT_OF_SERVICE = 3;
    
    /**
     * Tells listener that the state has changed.
     * 
     * @param newState New state.
     */
    void stateChanged(int newState);
    
}
