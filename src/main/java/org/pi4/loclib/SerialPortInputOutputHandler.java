/*
 * Declares a single accessor that returns a port number as an int.
 */
package org.pi4.loclib;

public interface SerialPortInputOutputHandler {
  
  public int getPort();
  
}
