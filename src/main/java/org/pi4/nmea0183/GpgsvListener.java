/*
 * Callback that InputOutputHandler invokes with each parsed GSV sentence.
 */
package org.pi4.nmea0183;

public interface GpgsvListener {

	public void handleGpgsv(Gpgsv sentence);

}
