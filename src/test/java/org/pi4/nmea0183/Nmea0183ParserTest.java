/*
 * Tests the NMEA 0183 package: parsing of six GP sentence types, rejection of bad sentences, round
 * trips through toString, building and parsing of the PSRF100 and PSRF103 commands, and
 * InputOutputHandler. For the handler it checks that each listener gets its own sentence type and
 * that a device-file handler ends at the end of its input. The constants are complete sentences
 * with checksums, shared by the parse and round-trip tests.
 */
package org.pi4.nmea0183;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.Vector;

import org.junit.Test;

public class Nmea0183ParserTest {

	static final String GPRMC = "$GPRMC,123519.00,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*44";
	static final String GPGGA = "$GPGGA,123519.00,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,0000*69";
	static final String GPGLL = "$GPGLL,4807.038,N,01131.000,E,123519.00,A*0B";
	static final String GPGSA = "$GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39";
	static final String GPGSV = "$GPGSV,2,1,08,01,40,083,46,02,17,308,41,12,07,344,39,14,22,228,45*75";
	static final String GPVTG = "$GPVTG,084.4,T,,M,022.4,N,041.5,K*6C";

	@Test
	public void parsesEachSentenceType() throws Exception {
		Gprmc rmc = (Gprmc) Nmea0183Parser.parse(GPRMC);
		assertEquals("123519.00", rmc.getTimeStamp().toString());
		assertEquals('A', rmc.getStatus());
		// 4807.038 in ddmm.mmm gives 48 + 7.038 / 60 = 48.1173.
		assertEquals(48.1173, rmc.getLatitude().getPosition(), 1e-9);
		// 01131.000 gives 11 + 31 / 60 = 11.5166667, within 1e-6 of the expected value.
		assertEquals(11.516666, rmc.getLongitude().getPosition(), 1e-6);
		// The speed stays in knots here, as written in the sentence.
		assertEquals(22.4, rmc.getSpeedOverGround(), 0);
		assertEquals(84.4, rmc.getTrackOverGround(), 0);
		assertEquals("230394", rmc.getDate().toString());
		// This is the indicator of the magnetic variation 003.1,W.
		assertEquals('W', rmc.getMagneticVariationEastWestIndicator());

		Gpgga gga = (Gpgga) Nmea0183Parser.parse(GPGGA);
		assertEquals(1, gga.getQuality());
		// The field "08" becomes 8.
		assertEquals(8, gga.getNumberOfSatellitesInView());
		assertEquals(545.4, gga.getAltitudeAboveGeoid(), 0);
		// The empty age field reads as 0.0.
		assertEquals(0.0, gga.getAgeOfDifferentialGpsData(), 0);

		Gpgll gll = (Gpgll) Nmea0183Parser.parse(GPGLL);
		assertEquals('A', gll.getStatus());
		assertEquals('E', gll.getLongitude().getDirection());

		Gpgsa gsa = (Gpgsa) Nmea0183Parser.parse(GPGSA);
		assertEquals(3, gsa.getMode());
		// Only 04, 05, 09, 12 and 24 are filled among the twelve satellite slots, and the empty
		// slots are not counted.
		assertEquals(5, gsa.getSatellitesUsed().size());
		// The last of the three dilution fields is the vertical one.
		assertEquals(2.1, gsa.getVerticalDilutionOfPrecision(), 0);

		Gpgsv gsv = (Gpgsv) Nmea0183Parser.parse(GPGSV);
		assertEquals(8, gsv.getNumberOfSatellitesInView());
		// The message says 8 in view but carries four satellites. The fourth, 14,22,228,45, has
		// azimuth 228.
		assertEquals(4, gsv.getSatelliteInfo().size());
		assertEquals(228, ((SatelliteInfo) gsv.getSatelliteInfo().get(3)).getAzimuth());

		Gpvtg vtg = (Gpvtg) Nmea0183Parser.parse(GPVTG);
		assertEquals(84.4, vtg.getTrackOverGround(), 0);
		assertEquals(41.5, vtg.getSpeedInKmh(), 0);

		// times without a fraction, and a fix without a DGPS station
		String[] plain = { "GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,",
				"GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W", "GPGLL,4807.038,N,01131.000,E,123519,A" };
		for (int i = 0; i < plain.length; i++) {
			// Each sentence is rebuilt with $, * and a computed checksum, so only the time without
			// a fraction differs from the constants.
			Nmea0183Sentence sentence = Nmea0183Parser.parse("$" + plain[i] + "*" + Nmea0183Parser.calculateChecksum(plain[i]));
			// A time of 123519 is still dumped with hundredths, as 12:35:19.00.
			assertTrue(sentence.dump(), sentence.dump().contains("Time stamp: 12:35:19.00\n"));
		}
	}

	@Test
	public void rejectsBadSentences() throws Exception {
		String[] bad = { GPGGA.replace("*69", "*68"), // wrong checksum
				"GPGGA,123519.00*00", // no '$'
				"$PSRF100,1,4800,8,1,0" }; // valid, but not a sentence that parse knows
		for (int i = 0; i < bad.length; i++) {
			try {
				Nmea0183Parser.parse(bad[i]);
				fail("accepted " + bad[i]);
			} catch (ParseException expected) {
			}
		}
	}

	@Test
	public void toStringParsesBackToTheSameFields() throws Exception {
		String[] sentences = { GPRMC, GPGGA, GPGLL, GPGSA, GPGSV, GPVTG };
		for (int i = 0; i < sentences.length; i++) {
			Nmea0183Sentence sentence = Nmea0183Parser.parse(sentences[i]);
			// The dumps are compared rather than the texts, so the check covers the parsed fields
			// and not the exact formatting.
			Nmea0183Sentence back = Nmea0183Parser.parse(sentence.toString());
			assertEquals(sentence.getType(), back.getType());
			assertEquals(sentence.dump(), back.dump());
		}
		assertTrue(Nmea0183Parser.parse(GPRMC).dump().contains("Time stamp: 12:35:19.00\n"));
		// The date 230394 (ddmmyy) is dumped as 23.03.94.
		assertTrue(Nmea0183Parser.parse(GPRMC).dump().contains("Date: 23.03.94\n"));
	}

	@Test
	public void buildsWritesAndParsesSirfCommands() throws Exception {
		Psrf100 psrf100 = new Psrf100(Psrf100.NMEA_PROTOCOL, 4800, 8, 1, Psrf100.NO_PARITY);
		String text = psrf100.toString();
		assertEquals("$PSRF100,1,4800,8,1,0*0e", text);
		// parse takes only the fields, and must rebuild exactly the same text, checksum included.
		assertEquals(text, Psrf100.parse(fields(text)).toString());
		try {
			// The constructor rejects 1200 baud with IllegalArgumentException.
			new Psrf100(Psrf100.NMEA_PROTOCOL, 1200, 8, 1, Psrf100.NO_PARITY);
			fail("baud rate 1200 accepted");
		} catch (IllegalArgumentException expected) {
		}
		try {
			// parse rejects parity 3 with a ParseException instead.
			Psrf100.parse(new String[] { "1", "4800", "8", "1", "3" });
			fail("parity 3 accepted");
		} catch (ParseException expected) {
		}

		Psrf103 psrf103 = new Psrf103(0, 0, (byte) 31, true);
		text = psrf103.toString();
		// The byte 31 is written as hex 1f, and true as 01.
		assertEquals("$PSRF103,0,0,1f,01*" + Nmea0183Parser.calculateChecksum("PSRF103,0,0,1f,01"), text);
		assertEquals(text, Psrf103.parse(fields(text)).toString());
		// parse accepts padded numbers and upper-case hex, and gives the same fields.
		assertEquals(psrf103.dump(), Psrf103.parse(new String[] { "00", "00", "1F", "01" }).dump());
		try {
			new Psrf103(6, 0, (byte) 1, true);
			fail("message 6 accepted");
		} catch (IllegalArgumentException expected) {
		}
		try {
			Psrf103.parse(new String[] { "00", "2", "01", "01" });
			fail("mode 2 accepted");
		} catch (ParseException expected) {
		}
	}

	@Test
	public void fileHandlerHandsEachListenerItsSentenceType() throws Exception {
		// Vector is synchronized, which matters because the listeners add from the handler's
		// thread while the test reads.
		final Vector gsv = new Vector();
		final Vector vtg = new Vector();
		GpgsvListener gsvListener = new GpgsvListener() {
			public void handleGpgsv(Gpgsv message) {
				gsv.add(message.getDescription());
			}
		};
		GpvtgListener vtgListener = new GpvtgListener() {
			public void handleGpvtg(Gpvtg message) {
				vtg.add(message.getDescription());
			}
		};
		InputOutputHandler handler = InputOutputHandler.getInstance(new File("src/test/resources/gps.nmea"), true);
		handler.addGpgsvListener(gsvListener);
		handler.addGpvtgListener(vtgListener);
		// both come once in each pass through the recorded file
		long end = System.currentTimeMillis() + 10000;
		// The test polls for up to 10 s, until both listeners have had a sentence.
		while ((gsv.isEmpty() || vtg.isEmpty()) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		// The listeners are removed first, so the handler stops calling them during the asserts.
		handler.removeGpgsvListener(gsvListener);
		handler.removeGpvtgListener(vtgListener);
		assertEquals("GPGSV", gsv.get(0));
		assertEquals("GPVTG", vtg.get(0));
	}

	@Test
	public void deviceFileHandlerEndsAtTheEndOfItsInput() throws Exception {
		File file = File.createTempFile("gps", ".nmea");
		file.deleteOnExit();
		// The file holds a single GPGGA line ending in CRLF.
		Files.write(file.toPath(), (GPGGA + "\r\n").getBytes("US-ASCII"));
		InputOutputHandler handler = InputOutputHandler.getInstance(file, false);
		// once ended, it leaves the handlers that getInstance hands out
		long end = System.currentTimeMillis() + 5000;
		// The test polls for up to 5 s, until getInstance hands out a new handler for the same
		// file.
		while (InputOutputHandler.getInstance(file, false) == handler && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertNotSame(handler, InputOutputHandler.getInstance(file, false));
	}

	/** the fields of a sentence between its name and its checksum  */
	private static String[] fields(String sentence) {
		// This needs a '*' in the sentence. "$PSRF100,1,4800,8,1,0*0e" becomes PSRF100 plus five
		// fields, and the name is dropped in the copy below. String.split drops trailing empty
		// fields.
		String[] parts = sentence.substring(1, sentence.indexOf('*')).split(",");
		String[] fields = new String[parts.length - 1];
		System.arraycopy(parts, 1, fields, 0, fields.length);
		return fields;
	}
}
