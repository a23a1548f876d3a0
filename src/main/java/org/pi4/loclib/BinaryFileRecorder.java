package org.pi4.loclib;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Class for recording binary data from I/O handlers into files.
 * <b>Be aware</b>:
 * It is neccessary to flush the output stream to ensure that all data was
 * written to disk. This can be done by overriding the stop method
 * of the super class.
 *
 */
public abstract class BinaryFileRecorder extends FileRecorder {
	protected FileOutputStream stream;

	/**
	 * {@inheritDoc}
	 */
	protected BinaryFileRecorder(File fileName, long duration)
			throws FileNotFoundException
	{
		super(fileName, duration);
		// The stream is opened here, so the file is created or truncated when the recorder is
		// built, before start is called.
		stream = new FileOutputStream(fileName);
	}

	
	/**
	 * Must flush the output stream and close it.
	 */
	protected void stop() {
		try {
			// Flush comes before close; an IOException from either is ignored.
			stream.flush();
			stream.close();
		} catch (IOException ioe) {
		}
	}
}
