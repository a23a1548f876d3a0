package org.pi4.loclib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Abstract class for recording data from I/O handlers into files.
 *
 */
public abstract class FileRecorder {
	/**
	 * Recording duration in milliseconds. Zero for infinite recording.
	 */
	private long duration = 0;

	/**
	 * Start of recording to calculate remaining duration.
	 */
	private long startTimestamp;
	
	private File file;
	/**
	 * Sets the file and the duration of the recording.
	 * <b>All subclasses must call this constructor!</b>
	 * @param fileObj The file where the recording will be stored.
	 * @param duration Duration of recording in milliseconds. Zero for infinite recording.
	 * @throws IllegalArgumentException If the duration is negative.
	 */
	protected FileRecorder(File fileObj, long duration)
			throws FileNotFoundException
	{
		// Zero is allowed and means infinite recording.
		if(duration < 0) {
			throw new IllegalArgumentException("Invalid duration. " +
					"Must be greater or equal zero.");
		}
		
		this.file = fileObj;
		this.duration = duration;		
	}

	/**
	 * Starts the recording to a file. With infinite recording this blocks
	 * until a line is read from standard input and then stops. Standard
	 * input stays open for the next recording.
	 */
	protected void start() {
	
		// Remaining time counts from start, not from construction; before start the timestamp is
		// 0.
		startTimestamp = System.currentTimeMillis();

		// With a nonzero duration this returns at once; the caller must poll isFinished and call
		// stop itself.
		if(duration == 0) {
			try {
				BufferedReader r = new BufferedReader(new
						InputStreamReader(System.in));
				r.readLine();
			} catch (IOException ioe) {
			} finally {
				// stop runs even if reading standard input fails.
				stop();
			}
		}
	}

	/**
	 * Stops recording. Subclasses flush all data and close the file here.
	 */
	protected void stop() {
	}

	/**
	 * Returns the time that must elapse until the recording is finished in
	 * milliseconds. Must only be called when there is a duration set.
	 * @return Time in milliseconds that must elapse until the recording is finished.
	 */
	protected long getTimeRemaining() {
		// Negative once the end has passed, e.g. start 1000, duration 500, now 1700 gives -200.
		return startTimestamp + duration - System.currentTimeMillis();
	}

	/**
	 * Returns true if the recorder has finished recording according to the
	 * duration parameter. Always false if no duration was set.
	 * @return true if recorder has finished recording, false otherwise.
	 */
	protected boolean isFinished() {
		if(duration == 0) {
			return false;
		} else if(System.currentTimeMillis() > startTimestamp + duration) {
			return true;
		} else {
			return false;
		}
	}
}
