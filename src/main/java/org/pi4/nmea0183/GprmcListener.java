/*
 * Callback that InputOutputHandler invokes with each parsed RMC sentence.
 */
package org.pi4.nmea0183;

public interface GprmcListener {

	public void handleGprmc(Gprmc sentence);

}
