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

import org.pi4.loclib.Configuration;

/**
 * FileInputOutputHandler is an InputOutputHandler to read from file.
 */
public class FileInputOutputHandler extends InputOutputHandler implements org.pi4.loclib.FileInputOutputHandler {
    private final File file;

    private boolean looping = true;
    /**
     * Shares one handler per File. Entries are removed on close() or after a read failure.
     */
    private static HashMap instances = null;

    /** return the instances of InputOutput  */
    public synchronized static InputOutputHandler getInstance(File file) throws FileNotFoundException {
        if (instances == null)
            instances = new HashMap();
        if (instances.containsKey(file))
            return ((FileInputOutputHandler) instances.get(file));
        FileInputOutputHandler fioh = new FileInputOutputHandler(file);
        instances.put(file, fioh);
        return (fioh);
    }

    protected FileInputOutputHandler(File file) throws FileNotFoundException {
        this.file = file;
        // Looping stays on unless the property is set to something other than "on".
        looping = Configuration.getProperty("GPS.recordedFile.loop", "on").equals("on");
        init(new BufferedReader(new InputStreamReader(new FileInputStream(file))));
    }

    /** implement Thread interface  */
    public void run() {
        try {
            parse();
        } catch (IOException iox) {
            synchronized (FileInputOutputHandler.class) {
                instances.remove(file);
            }
        }
    }

    /** return file
     * @return File that is being read
     */
    public File getFile() {
        return file;
    }

    /**
     * Each line holds a delay in milliseconds, a tab, then the sentence. For example,
     * "250\t$GPGGA,..." sleeps 250 ms and then returns "$GPGGA,...". This replays the recorded
     * timing.
     */
    protected String readMessage() throws IOException, ParseException {
        try {
            long delay;
            String line;

            // at end of file, reopen it when looping is enabled
            synchronized(reader){
                // The old reader is closed under its own lock. The replacement is assigned outside
                // it, and later reads lock the new reader.
                line = reader.readLine();
                if (line == null && looping) {
                    reader.close();
                }
            }
            // Restarts from the beginning of the file. On an empty file the second read is also
            // null, which ends the handler below, as the end of the file does without looping.
            if (line == null && looping) {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                synchronized (reader) {
                    line = reader.readLine();
                }
            }
            if (line == null) {
                throw new EOFException("Possibly zero size file?");
            }
            
            int index = line.indexOf('\t');
            if (index == -1) {
                throw new ParseException("No tab delimiter found.", -1);
            }

            delay = Long.parseLong(line.substring(0, index));

            // delay processing of read data
            try {
                // An interrupt only cuts the wait short; the line is still returned. A negative
                // delay makes Thread.sleep throw IllegalArgumentException, which is not converted.
                Thread.sleep(delay);
            } catch (InterruptedException e) {
            }

            return (line.substring(index + 1));
        } catch (NumberFormatException ex) {
            // A non-numeric delay field is reported as a ParseException at offset 0.
            throw new ParseException(ex.getLocalizedMessage(), 0);
        }
    }
    
    /** override close method in InputOutputHandler class  */
    public void close() {
        super.close();
        synchronized (FileInputOutputHandler.class) {
            instances.remove(file);
        }
    }
}
