package org.pi4.bluetooth;

/**
 * A Bluetooth device address: the 12 hex digits that JSR-82 gives, e.g. "0B1000000042".
 * Addresses are compared by value, so they can key a HashMap.
 */
public class BluetoothAddress {

	private final String address;

	private BluetoothAddress(String address) {
		this.address = address;
	}

	/**
	 * Parses 12 hex digits, with or without ':' between the bytes, in either letter case.
	 *
	 * @throws IllegalArgumentException if the text is not such an address
	 */
	public static BluetoothAddress parse(String address) {
		String digits = address.replace(":", "").toUpperCase();
		if (!digits.matches("[0-9A-F]{12}")) {
			throw new IllegalArgumentException("Invalid Bluetooth address: " + address);
		}
		return new BluetoothAddress(digits);
	}

	public boolean equals(Object o) {
		return (o instanceof BluetoothAddress) && address.equals(((BluetoothAddress) o).address);
	}

	public int hashCode() {
		return address.hashCode();
	}

	/** return the 12 hex digits of this address  */
	public String toString() {
		return address;
	}
}
