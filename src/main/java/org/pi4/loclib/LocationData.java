/*
 * Base Location that holds the method, coordinates, speed, course and timestamp given at
 * construction and returns them from plain getters. The address stays null unless a subclass sets
 * it.
 */
package org.pi4.loclib;

import javax.microedition.location.AddressInfo;
import javax.microedition.location.Location;
import javax.microedition.location.QualifiedCoordinates;

abstract class LocationData extends Location {
  
  protected QualifiedCoordinates coordinates = null;
  protected AddressInfo addressInfo = null;
  protected float course = Float.NaN;
  protected int locationMethod = 0;
  protected float speed = Float.NaN;
  protected long timeStamp = 0;
  
  /**
   * Derived once in the constructor; the getters never recompute it.
   */
  protected boolean isValid = true;
  

  protected LocationData(int locationMethod, QualifiedCoordinates coordinates,
      float speed, float course, long timeStamp) {
    this.locationMethod = locationMethod;
    this.coordinates = coordinates;
    this.speed = speed;
    this.course = course;
    this.timeStamp = timeStamp;
    // Only null coordinates make a location invalid; a QualifiedCoordinates object holding NaN
    // values still counts as valid.
    this.isValid = coordinates != null;
  }

  public AddressInfo getAddressInfo() {
    return this.addressInfo;
  }

  public float getCourse() {
    return this.course;
  }

  public int getLocationMethod() {
    return this.locationMethod;
  }

  public float getSpeed() {
    return this.speed;
  }

  public long getTimestamp() {    
    return this.timeStamp;
  }

  public QualifiedCoordinates getQualifiedCoordinates() {    
    return this.coordinates;
  }

  public boolean isValid() {
    return this.isValid;
  }
}
