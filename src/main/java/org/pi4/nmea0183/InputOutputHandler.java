/*
 * Reads NMEA-0183 lines from a BufferedReader, parses each one with Nmea0183Parser and passes the
 * result to the listeners registered for its sentence type. The static getInstance methods return
 * a serial port, Bluetooth or file subclass, and a subclass supplies its reader through init.
 * parse loops until close is called or a read fails. Each listener list is locked both while it is
 * changed and while it is dispatched. close stops the loop, closes the reader and tells the state
 * listeners that the source is out of service.
 */
package org.pi4.nmea0183;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.Iterator;
import java.util.Vector;

public abstract class InputOutputHandler extends org.pi4.loclib.InputOutputHandler implements Runnable {

	protected BufferedReader reader;

	protected BufferedWriter writer;

	/**
	 * Volatile so that the parse loop sees a close() made on another thread at its next check. A
	 * readLine that is already running is not interrupted by the flag.
	 */
	private volatile boolean continueParsing = true;

	private Vector gprmcListeners = new Vector();
	private Vector gpggaListeners = new Vector();
	private Vector gpgllListeners = new Vector();
	private Vector gpgsaListeners = new Vector();
	private Vector gpgsvListeners = new Vector();
	private Vector gpvtgListeners = new Vector();
	private Vector stateChangeListeners = new Vector();

	public static synchronized InputOutputHandler getInstance(int comPort) throws IOException {
		return SerialPortInputOutputHandler.getInstance(comPort);
	}

	public static synchronized InputOutputHandler getInstance(String address, int channel) throws IOException {
		return BluetoothInputOutputHandler.getInstance(address, channel);
	}

	public static synchronized InputOutputHandler getInstance(File file, boolean recorded) throws FileNotFoundException {
		// When recorded is true the file goes to FileInputOutputHandler; otherwise it goes to
		// SerialFileInputOutputHandler.
		if (recorded)
			return FileInputOutputHandler.getInstance(file);
		return SerialFileInputOutputHandler.getInstance(file);
	}

	protected InputOutputHandler() {
	}

	public abstract void run();

	/**
	 * readMessage and close use reader without a null check, so init must run before either of
	 * them.
	 */
	protected synchronized void init(BufferedReader reader) {
		this.reader = reader;

		start();
	}

	protected void parse() throws IOException {
		String line;

		while (continueParsing) {
			try {
				// At end of stream readLine returns null, which ends the handler as a read error
				// does.
				line = readMessage();
				if (line == null) {
					throw new EOFException("End of stream.");
				}
				// Dispatch runs on the parsing thread with the list's lock held. An add or remove
				// from another thread therefore waits until all listeners have returned. A handler
				// that adds or removes a listener of its own type changes the Vector during
				// iteration, and the iterator then throws.
				Nmea0183Sentence sentence = Nmea0183Parser.parse(line);
				// Gprmc
				if (sentence.getType() == Nmea0183Sentence.GPRMC_TYPE) {
					synchronized (gprmcListeners) {
						Iterator it = gprmcListeners.iterator();
						while (it.hasNext()) {
							GprmcListener listener = (GprmcListener) it.next();
							listener.handleGprmc((Gprmc) sentence);
						}
					}
				} else if (sentence.getType() == Nmea0183Sentence.GPGGA_TYPE) {
					// Gpgga
					synchronized (gpggaListeners) {
						Iterator it = gpggaListeners.iterator();
						while (it.hasNext()) {
							GpggaListener listener = (GpggaListener) it.next();
							listener.handleGpgga((Gpgga) sentence);
						}
					}
				} else if (sentence.getType() == Nmea0183Sentence.GPGLL_TYPE) {
					// Gpgll
					synchronized (gpgllListeners) {
						Iterator it = gpgllListeners.iterator();
						while (it.hasNext()) {
							GpgllListener listener = (GpgllListener) it.next();
							listener.handleGpgll((Gpgll) sentence);
						}
					}
				} else if (sentence.getType() == Nmea0183Sentence.GPGSA_TYPE) {
					// Gpgsa
					synchronized (gpgsaListeners) {
						Iterator it = gpgsaListeners.iterator();
						while (it.hasNext()) {
							GpgsaListener listener = (GpgsaListener) it.next();
							listener.handleGpgsa((Gpgsa) sentence);
						}
					}
				} else if (sentence.getType() == Nmea0183Sentence.GPGSV_TYPE) {
					// Gpgsv
					synchronized (gpgsvListeners) {
						Iterator it = gpgsvListeners.iterator();
						while (it.hasNext()) {
							GpgsvListener listener = (GpgsvListener) it.next();
							listener.handleGpgsv((Gpgsv) sentence);
						}
					}
				} else if (sentence.getType() == Nmea0183Sentence.GPVTG_TYPE) {
					// Gpvtg
					synchronized (gpvtgListeners) {
						Iterator it = gpvtgListeners.iterator();
						while (it.hasNext()) {
							GpvtgListener listener = (GpvtgListener) it.next();
							listener.handleGpvtg((Gpvtg) sentence);
						}
					}
				}
			} catch (IOException ioe) {
				// A read error closes the handler and is rethrown, which ends the loop; end of
				// stream arrives here as EOFException. A ParseException only skips the current
				// line. Other exceptions, such as one thrown by a listener, leave the loop without
				// calling close.
				System.err.println(ioe.getLocalizedMessage());
				close();
				throw ioe;
			} catch (ParseException ex) {
				System.err.println(ex.getLocalizedMessage());
			}
		}
	}

	protected String readMessage() throws IOException, ParseException {
		// Reads under the reader's own lock. Subclasses may override this method, and a
		// ParseException they throw makes parse skip that line.
		synchronized (reader) {
			return reader.readLine();
		}
	}

	/**
	 * Vector allows duplicates, so a listener added twice is called twice per sentence and needs
	 * two removals. The same holds for every add and remove pair below.
	 */
	public void addGprmcListener(GprmcListener listener) {
		synchronized (gprmcListeners) {
			gprmcListeners.add(listener);
		}
	}

	public void removeGprmcListener(GprmcListener listener) {
		synchronized (gprmcListeners) {
			gprmcListeners.remove(listener);
		}
	}

	public void addGpggaListener(GpggaListener listener) {
		synchronized (gpggaListeners) {
			gpggaListeners.add(listener);
		}
	}

	public void removeGpggaListener(GpggaListener listener) {
		synchronized (gpggaListeners) {
			gpggaListeners.remove(listener);
		}
	}

	public void addGpgllListener(GpgllListener listener) {
		synchronized (gpgllListeners) {
			gpgllListeners.add(listener);
		}
	}

	public void removeGpgllListener(GpgllListener listener) {
		synchronized (gpgllListeners) {
			gpgllListeners.remove(listener);
		}
	}

	public void addGpgsaListener(GpgsaListener listener) {
		synchronized (gpgsaListeners) {
			gpgsaListeners.add(listener);
		}
	}

	public void removeGpgsaListener(GpgsaListener listener) {
		synchronized (gpgsaListeners) {
			gpgsaListeners.remove(listener);
		}
	}

	public void addGpgsvListener(GpgsvListener listener) {
		synchronized (gpgsvListeners) {
			gpgsvListeners.add(listener);
		}
	}

	public void removeGpgsvListener(GpgsvListener listener) {
		synchronized (gpgsvListeners) {
			gpgsvListeners.remove(listener);
		}
	}

	public void addGpvtgListener(GpvtgListener listener) {
		synchronized (gpvtgListeners) {
			gpvtgListeners.add(listener);
		}
	}

	public void removeGpvtgListener(GpvtgListener listener) {
		synchronized (gpvtgListeners) {
			gpvtgListeners.remove(listener);
		}
	}

	public void addStateChangeListener(StateChangeListener listener) {
		synchronized (stateChangeListeners) {
			stateChangeListeners.add(listener);
		}
	}

	public void removeStateChangeListener(StateChangeListener listener) {
		synchronized (stateChangeListeners) {
			stateChangeListeners.remove(listener);
		}
	}

	public void close() {
		try {
			// The flag is cleared first, so the loop stops even if a later step throws. If
			// super.close() or reader.close() throws IOException, the remaining steps are skipped
			// without a message, including the state notification.
			continueParsing = false;
			super.close();
			reader.close();
			notifyStateChangeListener();
		} catch (IOException e) {

		}
	}

	protected void notifyStateChangeListener() {
		synchronized (stateChangeListeners) {
			Iterator it = stateChangeListeners.iterator();
			while (it.hasNext()) {
				StateChangeListener listener = (StateChangeListener) it.next();
				// Every state listener receives OUT_OF_SERVICE, on whichever thread ran close.
				// That includes the parsing thread after a read error.
				listener.stateChanged(StateChangeListener.OUT_OF_SERVICE);
			}
		}
	}
}
