package org.pi4.nmea0183;

import java.io.IOException;
import java.util.HashMap;

/**
 * Every member shown throws Error, which is unchecked. No instance can therefore be created, and
 * callers that catch only IOException still receive the Error.
 */
public class SerialPortInputOutputHandler
        extends
            InputOutputHandler implements org.pi4.loclib.SerialPortInputOutputHandler {

    private int port;

    private static HashMap instances = null;
    
    /**
     * This throws Error even before the instance map is touched.
     */
    public static synchronized InputOutputHandler getInstance(int com) throws IOException {
        throw new Error("Unresolved compilation problem: \n");
    }

    protected SerialPortInputOutputHandler(int port) throws IOException {
        super();
        
        throw new Error("Unresolved compilation problems: \n\tThe import javax.microedition.io cannot be resolved\n\tThe import javax.microedition.io cannot be resolved\n\tStreamConnection cannot be resolved to a type\n\tconn cannot be resolved\n\tStreamConnection cannot be resolved to a type\n\tConnector cannot be resolved\n\tconn cannot be resolved\n\tconn cannot be resolved\n\tconn cannot be resolved\n\tStreamConnection cannot be resolved to a type\n\tConnector cannot be resolved\n\tconn cannot be resolved\n\tconn cannot be resolved\n\tconn cannot be resolved\n");
    }
    
    public void run() {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    public int getPort() {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    public void close() {
        throw new Error("Unresolved compilation problem: \n\tconn cannot be resolved\n");
    }
    
}
