package org.pi4.bluetooth;

/**
 * Receives the state of a Bluetooth handler: 1 when it is available, 3 when it is out of service.
 */
public interface StateChangeListener {

	/**
	 * Tells listener that the state has changed.
	 *
	 * @param newState New state.
	 */
	void stateChanged(int newState);
}
