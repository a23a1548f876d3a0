/*
 * Callback that InputOutputHandler invokes with each parsed VTG sentence.
 */
package org.pi4.nmea0183;

public interface GpvtgListener {

	public void handleGpvtg(Gpvtg sentence);

}
