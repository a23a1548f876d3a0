package org.pi4.bluetooth;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Replays recorded scans. Each line holds a delay in milliseconds, a tab, then the addresses
 * that one scan saw, separated by commas; nothing after the tab is a scan that saw nobody. At the
 * end of the file it starts over.
 */
public class FileInputOutputHandler extends InputOutputHandler implements org.pi4.loclib.FileInputOutputHandler {

	private final File file;

	private BufferedReader reader;

	private volatile boolean replaying = true;

	/**
	 * Shares one handler per File. Entries are removed on close() or after a read failure.
	 */
	private static HashMap instances = new HashMap();

	/** return the instance for the file  */
	public static synchronized InputOutputHandler getInstance(File file) throws FileNotFoundException {
		if (instances.containsKey(file))
			return (FileInputOutputHandler) instances.get(file);
		FileInputOutputHandler fioh = new FileInputOutputHandler(file);
		instances.put(file, fioh);
		return fioh;
	}

	protected FileInputOutputHandler(File file) throws FileNotFoundException {
		this.file = file;
		reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
		start();
	}

	/** return file
	 * @return File that is being read
	 */
	public File getFile() {
		return file;
	}

	/** implement Thread interface  */
	public void run() {
		try {
			while (replaying) {
				String line = reader.readLine();
				if (line == null) {
					// start over; an empty file is a source that fails
					reader.close();
					reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
					line = reader.readLine();
					if (line == null) {
						throw new IOException("Empty file: " + file);
					}
				}
				try {
					int index = line.indexOf('\t');
					if (index == -1) {
						throw new IllegalArgumentException("No tab delimiter found.");
					}
					long delay = Long.parseLong(line.substring(0, index));
					Neighbors neighbors = new Neighbors();
					StringTokenizer tok = new StringTokenizer(line.substring(index + 1), ",");
					while (tok.hasMoreTokens()) {
						neighbors.add(BluetoothAddress.parse(tok.nextToken()));
					}
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
					}
					if (replaying) {
						notifyNeighborsListeners(neighbors);
					}
				} catch (IllegalArgumentException ex) {
					// a malformed line, including a non-numeric delay, is reported and skipped
					System.err.println(ex.getLocalizedMessage());
				}
			}
			reader.close();
		} catch (IOException ioe) {
			System.err.println(ioe.getLocalizedMessage());
			close();
		}
	}

	/** stops the replay, then tells the state listeners OUT_OF_SERVICE  */
	public void close() {
		replaying = false;
		super.close();
		synchronized (FileInputOutputHandler.class) {
			instances.remove(file);
		}
	}
}
