/*
 * Tests TextFileRecorder through a subclass that writes each GPGGA sentence of the recorded file's
 * handler as one line. It checks recording for a set duration, recording with duration 0 until
 * Enter arrives on System.in, and refusal of a negative duration.
 */
package org.pi4.loclib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.pi4.nmea0183.Gpgga;
import org.pi4.nmea0183.GpggaListener;
import org.pi4.nmea0183.InputOutputHandler;
import org.pi4.nmea0183.Nmea0183Parser;

public class TextFileRecorderTest {

	/** records the GPGGA sentences of a handler, as a caller of TextFileRecorder writes it  */
	static class GpggaRecorder extends TextFileRecorder implements GpggaListener {
		GpggaRecorder(File file, long duration) throws FileNotFoundException {
			super(file, duration);
		}

		public void handleGpgga(Gpgga message) {
			try {
				// writer is the field inherited from TextFileRecorder. toString gives the sentence
				// text that the test parses back later.
				writer.write(message.toString());
				writer.newLine();
			} catch (IOException ex) {
				// fail here throws on the handler's thread, not in the test.
				fail(ex.getLocalizedMessage());
			}
		}
	}

	@Test
	public void recordsForTheDurationThenReportsFinished() throws Exception {
		File file = File.createTempFile("gpgga", ".txt");
		file.deleteOnExit();
		InputOutputHandler handler = InputOutputHandler.getInstance(new File("src/test/resources/gps.nmea"), true);
		GpggaRecorder recorder = new GpggaRecorder(file, 2000);
		recorder.start();
		handler.addGpggaListener(recorder);
		// Right after start, time still remains.
		assertFalse(recorder.isFinished());
		while (!recorder.isFinished()) {
			Thread.sleep(50);
		}
		handler.removeGpggaListener(recorder);
		// The listener is removed before stop, so no sentence is written during or after stopping.
		recorder.stop();
		assertTrue(recorder.getTimeRemaining() <= 0);

		List<String> lines = Files.readAllLines(file.toPath());
		assertFalse(lines.isEmpty());
		for (String line : lines) {
			// Every line must parse as a GPGGA, which shows that whole sentences were written, one
			// per line.
			assertTrue(Nmea0183Parser.parse(line) instanceof Gpgga);
		}
	}

	@Test
	public void recordsUntilEnterTimeAfterTime() throws Exception {
		File file = File.createTempFile("gpgga", ".txt");
		file.deleteOnExit();
		PipedOutputStream keyboard = new PipedOutputStream();
		InputStream in = System.in;
		// Enter is simulated by writing '\n' into this pipe, which stands in for System.in.
		System.setIn(new PipedInputStream(keyboard));
		try {
			for (int i = 0; i < 2; i++) {
				// Duration 0 makes start block until a line is read from System.in. The loop runs
				// twice to check that a second recorder reads its own Enter from the same stream.
				final GpggaRecorder recorder = new GpggaRecorder(file, 0);
				Thread recording = new Thread() {
					public void run() {
						recorder.start();
					}
				};
				recording.start();
				// Still alive after 500 ms means start is waiting for Enter.
				recording.join(500);
				assertTrue("recording " + i + " ended before Enter", recording.isAlive());
				keyboard.write('\n');
				keyboard.flush();
				recording.join(5000);
				assertFalse(recording.isAlive());
			}
		} finally {
			// The real System.in is restored even when an assertion fails.
			System.setIn(in);
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void rejectsANegativeDuration() throws Exception {
		// The constructor rejects -1, so the file is never created.
		new GpggaRecorder(new File("unused"), -1);
	}
}
