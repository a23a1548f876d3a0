package org.pi4.bluetooth;

import java.io.IOException;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

/**
 * Scans with the local Bluetooth device (JSR-82) again and again, and reports the devices that
 * each inquiry found. There is one such handler, handed out by getInstance.
 */
public class DeviceInputOutputHandler extends InputOutputHandler implements DiscoveryListener {

	private static DeviceInputOutputHandler instance = null;

	private final DiscoveryAgent agent;

	private volatile boolean scanning = true;

	/** the neighbors of the inquiry in progress, and whether it has ended  */
	private Neighbors found;
	private boolean completed;
	private int discType;

	/** return the instance, created on first use  */
	public static synchronized InputOutputHandler getInstance() throws IOException {
		if (instance == null) {
			instance = new DeviceInputOutputHandler();
		}
		return instance;
	}

	/**
	 * The discovery agent is taken on the caller's thread; where there is no Bluetooth this
	 * throws a BluetoothStateException.
	 */
	private DeviceInputOutputHandler() throws BluetoothStateException {
		agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
		start();
	}

	/** implement Thread interface  */
	public void run() {
		try {
			while (scanning) {
				Neighbors neighbors = new Neighbors();
				synchronized (this) {
					found = neighbors;
					completed = false;
					if (!agent.startInquiry(DiscoveryAgent.GIAC, this)) {
						throw new BluetoothStateException("Inquiry not started.");
					}
					while (!completed) {
						wait();
					}
				}
				if (discType == INQUIRY_ERROR) {
					throw new BluetoothStateException("Inquiry failed.");
				}
				if (scanning) {
					notifyNeighborsListeners(neighbors);
				}
			}
		} catch (BluetoothStateException bse) {
			System.err.println(bse.getLocalizedMessage());
			close();
		} catch (InterruptedException ie) {
			close();
		}
	}

	public synchronized void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
		found.add(BluetoothAddress.parse(device.getBluetoothAddress()));
	}

	public synchronized void inquiryCompleted(int discType) {
		this.discType = discType;
		completed = true;
		notifyAll();
	}

	public void servicesDiscovered(int transID, ServiceRecord[] records) {
	}

	public void serviceSearchCompleted(int transID, int respCode) {
	}

	/** stops scanning, then tells the state listeners OUT_OF_SERVICE  */
	public void close() {
		scanning = false;
		agent.cancelInquiry(this);
		super.close();
		synchronized (DeviceInputOutputHandler.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
