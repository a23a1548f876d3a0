package org.pi4.nmea0183;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.HashMap;

public class SerialFileInputOutputHandler extends InputOutputHandler
        implements
            org.pi4.loclib.FileInputOutputHandler {

    private final File device;

    /**
     * Created lazily and keyed by File. Equality compares paths, so two different spellings of the
     * same device get separate handlers.
     */
    private static HashMap instances = null;

    /**
     * Get the instance of a 'handler' for NMEA0183 data coming from a serial
     * device whose path is given.
     * <p>
     * Instances for the same device are 'reused'.
     * 
     * @param device the serial device
     * @return the handler for the device
     * @throws FileNotFoundException if the device cannot be opened
     */
    public static synchronized InputOutputHandler getInstance(File device)
            throws FileNotFoundException {
        if (instances == null) {
            instances = new HashMap();
        }

        // An existing handler is returned whatever its state. Entries leave the map only through
        // close() or an IOException in run().
        if (instances.containsKey(device))
            return (InputOutputHandler) instances.get(device);

        // If the constructor cannot open the device, FileNotFoundException propagates before
        // put(), so nothing is cached.
        SerialFileInputOutputHandler sfioh = new SerialFileInputOutputHandler(
                device);
        instances.put(device, sfioh);

        return sfioh;
    }

    protected SerialFileInputOutputHandler(File device)
            throws FileNotFoundException {
        this.device = device;
        // The device is opened here, at construction, not when run() starts.
        init(new BufferedReader(new InputStreamReader(new FileInputStream(
                device))));
    }

    public void run() {
        try {
            parse();
        } catch (IOException iox) {
            // Dropping the entry lets the next getInstance() for this device open a new handler.
            synchronized (SerialFileInputOutputHandler.class) {
                instances.remove(device);
            }
        }
    }

    public File getFile() {
        return device;
    }

    /**
     * Skips empty lines; end of input ends the handler.
     * 
     * @see InputOutputHandler#readMessage()
     */
    protected synchronized String readMessage() throws IOException,
            ParseException {
        String message = null;

        // Empty lines are skipped. End of input (null) is turned into an EOFException instead of
        // returning null.
        do {
            message = super.readMessage();
            if (message != null) {
                if (message.length() > 0) {
                    break;
                }
            } else {
                throw new EOFException("Possibly zero size file?");
            }
        } while (true);

        return message;
    }

    public void close() {
        // Removing the entry after closing means a later getInstance() opens the device again.
        super.close();

        synchronized (SerialFileInputOutputHandler.class) {
            instances.remove(device);
        }
    }

}
