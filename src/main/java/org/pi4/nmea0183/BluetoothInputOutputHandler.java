package org.pi4.nmea0183;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Keeps one shared handler per Bluetooth address, handed out by getInstance.
 */
public class BluetoothInputOutputHandler extends InputOutputHandler {

    private String address = null;

    private int channel = 0;

    private static HashMap instances = null;

    private StreamConnection conn;

    // private constructor
    private BluetoothInputOutputHandler(String address, int channel) throws IOException {
        super();
        this.address = address;
        this.channel = channel;
        // The RFCOMM channel goes into the URL in decimal, e.g. ":10".
        conn = (StreamConnection) Connector.open("btspp://" + address + ":" + channel);
        init(new BufferedReader(new InputStreamReader(conn.openInputStream())));
        writer = new BufferedWriter(new OutputStreamWriter(conn.openOutputStream()));
    }

    /** return the instances of InputOutput  */
    public static synchronized InputOutputHandler getInstance(String address, int channel) throws IOException {
        // Instances are keyed by address alone. A later call with the same address but another
        // channel returns the existing handler, which keeps its first channel.
        if (instances == null)
            instances = new HashMap();
        if (instances.containsKey(address))
            return ((BluetoothInputOutputHandler) instances.get(address));
        BluetoothInputOutputHandler boih = new BluetoothInputOutputHandler(address, channel);
        instances.put(address, boih);
        return (boih);
    }

    /** return MAC address of the bluetooth device we are connected with  */
    public String getAddress() {
        return (address);
    }

    /** return port number we are connected to  */
    public int getChannel() {
        return (channel);
    }

    /** implement Thread interface  */
    public void run() {
        try {
            parse();
        } catch (IOException iox) {
            // After a read failure the handler deregisters itself, so the next getInstance opens a
            // fresh connection.
            synchronized (BluetoothInputOutputHandler.class) {
                instances.remove(address);
            }
        }
    }

    /** override close method in InputOutputHandler class  */
    public void close() {
        try {
            // A failure to close is ignored so that super.close() and deregistration still run.
            conn.close();
        } catch (IOException iox) {
        }
        super.close();
        synchronized (BluetoothInputOutputHandler.class) {
            instances.remove(address);
        }
    }
}
