package org.pi4.nmea0183;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

/**
 * Keeps one shared handler per serial port number, handed out by getInstance. Port N is opened as
 * "COMN" (/dev/COMN on Linux) at 4800 baud, NMEA 0183's rate.
 */
public class SerialPortInputOutputHandler
        extends
            InputOutputHandler implements org.pi4.loclib.SerialPortInputOutputHandler {

    private int port;

    private static HashMap instances = null;

    private SerialPort serialPort;
    
    /** return the instances of InputOutput  */
    public static synchronized InputOutputHandler getInstance(int com) throws IOException {
        if (instances == null)
            instances = new HashMap();
        if (instances.containsKey(Integer.valueOf(com)))
            return ((SerialPortInputOutputHandler) instances.get(Integer.valueOf(com)));
        SerialPortInputOutputHandler spioh = new SerialPortInputOutputHandler(com);
        instances.put(Integer.valueOf(com), spioh);
        return (spioh);
    }

    protected SerialPortInputOutputHandler(int port) throws IOException {
        super();
        this.port = port;
        try {
            serialPort = SerialPort.getCommPort("COM" + port);
        } catch (SerialPortInvalidPortException ex) {
            throw new IOException(ex.getLocalizedMessage());
        }
        serialPort.setComPortParameters(4800, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
        // Reads wait until data arrives.
        serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 0, 0);
        if (!serialPort.openPort()) {
            throw new IOException("Cannot open serial port COM" + port + ".");
        }
        writer = new BufferedWriter(new OutputStreamWriter(serialPort.getOutputStream()));
        init(new BufferedReader(new InputStreamReader(serialPort.getInputStream())));
    }
    
    /** implement Thread interface  */
    public void run() {
        try {
            parse();
        } catch (IOException iox) {
            synchronized (SerialPortInputOutputHandler.class) {
                instances.remove(Integer.valueOf(port));
            }
        }
    }
    
    /** return number of the serial port we are connected to  */
    public int getPort() {
        return port;
    }
    
    /** override close method in InputOutputHandler class  */
    public void close() {
        serialPort.closePort();
        super.close();
        synchronized (SerialPortInputOutputHandler.class) {
            instances.remove(Integer.valueOf(port));
        }
    }
    
}
