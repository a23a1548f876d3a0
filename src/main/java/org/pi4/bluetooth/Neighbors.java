package org.pi4.bluetooth;

import java.util.Iterator;
import java.util.Vector;

/**
 * The addresses of the Bluetooth devices that one scan saw.
 */
public class Neighbors {

	private Vector neighbors = new Vector();

	/** adds an address seen by the scan; a handler fills the set before it reports it  */
	void add(BluetoothAddress address) {
		neighbors.add(address);
	}

	public int size() {
		return neighbors.size();
	}

	/** return an Iterator over the BluetoothAddress of each neighbor  */
	public Iterator getNeighborBa() {
		return neighbors.iterator();
	}
}
