package org.pi4.bluetooth;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Reports on its own thread the neighbors that each Bluetooth scan saw to the registered
 * listeners. The state listeners hear AVAILABLE with the first report and OUT_OF_SERVICE when the
 * handler is closed or its source fails.
 */
public abstract class InputOutputHandler extends org.pi4.loclib.InputOutputHandler {

	static final int AVAILABLE = 1;

	static final int OUT_OF_SERVICE = 3;

	private boolean reported = false;

	private Vector neighborsListeners = new Vector();
	private Vector stateChangeListeners = new Vector();

	/** return the handler that scans with the local Bluetooth device  */
	public static synchronized InputOutputHandler getInstance() throws IOException {
		return DeviceInputOutputHandler.getInstance();
	}

	/** return the handler that replays the scans recorded in the file  */
	public static synchronized InputOutputHandler getInstance(File file) throws FileNotFoundException {
		return FileInputOutputHandler.getInstance(file);
	}

	protected InputOutputHandler() {
	}

	/**
	 * Hands one scan to the neighbors listeners, after telling the state listeners AVAILABLE if
	 * this is the first report.
	 */
	protected void notifyNeighborsListeners(Neighbors neighbors) {
		if (!reported) {
			reported = true;
			notifyStateChangeListeners(AVAILABLE);
		}
		synchronized (neighborsListeners) {
			Iterator it = neighborsListeners.iterator();
			while (it.hasNext()) {
				((NeighborsListener) it.next()).handleNeighbors(neighbors);
			}
		}
	}

	protected void notifyStateChangeListeners(int state) {
		synchronized (stateChangeListeners) {
			Iterator it = stateChangeListeners.iterator();
			while (it.hasNext()) {
				((StateChangeListener) it.next()).stateChanged(state);
			}
		}
	}

	public void addNeighborsListener(NeighborsListener listener) {
		synchronized (neighborsListeners) {
			neighborsListeners.add(listener);
		}
	}

	public void removeNeighborsListener(NeighborsListener listener) {
		synchronized (neighborsListeners) {
			neighborsListeners.remove(listener);
		}
	}

	public void addStateChangeListener(StateChangeListener listener) {
		synchronized (stateChangeListeners) {
			stateChangeListeners.add(listener);
		}
	}

	public void removeStateChangeListener(StateChangeListener listener) {
		synchronized (stateChangeListeners) {
			stateChangeListeners.remove(listener);
		}
	}

	/**
	 * Subclasses stop their scans first; this waits for the thread and then tells the state
	 * listeners OUT_OF_SERVICE.
	 */
	public void close() {
		super.close();
		notifyStateChangeListeners(OUT_OF_SERVICE);
	}
}
