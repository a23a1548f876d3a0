package org.pi4.bluetooth;

/**
 * Receives the neighbors found by each Bluetooth scan.
 */
public interface NeighborsListener {

	/**
	 * Called on the handler's thread with the devices that one scan saw.
	 *
	 * @param neighbors The neighbors; possibly none.
	 */
	void handleNeighbors(Neighbors neighbors);
}
