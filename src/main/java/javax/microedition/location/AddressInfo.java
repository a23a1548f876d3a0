package javax.microedition.location;

/**
 * Textual address of a location. No provider gives address information, so
 * Location.getAddressInfo returns null.
 */
public class AddressInfo {
}
