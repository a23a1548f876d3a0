/*
 * Validates an NMEA-0183 line, splits it into comma-separated fields and passes them to
 * Nmea0183Sentence.parse, which chooses the sentence class. check and parse agree that a checksum
 * exists only when '*' is exactly three characters from the end. The sentence classes also use
 * calculateChecksum to frame their toString output.
 */
package org.pi4.nmea0183;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.StringTokenizer;
import java.util.Vector;

public class Nmea0183Parser {

	private Nmea0183Parser() {
	}

	public static Nmea0183Sentence parse(String sentence) throws ParseException, UnsupportedEncodingException {
		if (!check(sentence))
			throw new ParseException("Invalid NMEA-0183 sentence.", 0);

		int beginChecksum = sentence.lastIndexOf('*');

		String message;
		// A '*' in any other position, as in "$GPVTG*4", is not a checksum and stays in the
		// message text.
		if (beginChecksum == sentence.length() - 3) // Checksum is available
			message = sentence.substring(1, beginChecksum);
		else
			message = sentence.substring(1);

		// Returning the commas as tokens keeps empty fields. For example, "GPVTG,,T," yields
		// GPVTG, "", T and a final "" for the trailing comma.
		StringTokenizer tok = new StringTokenizer(message, ",", true);
		Vector components = new Vector();
		String token;
		while (tok.hasMoreTokens()) {
			token = tok.nextToken();
			if (token.equals(",")) {
				components.add("");
				if (!tok.hasMoreTokens())
					components.add("");
			}

			else {
				components.add(token);
				// Consume the comma
				if (tok.hasMoreTokens()) {
					tok.nextToken();
					if (!tok.hasMoreTokens())
						components.add("");
				}
			}
		}

		return Nmea0183Sentence.parse(components);
	}

	private static boolean check(String sentence) throws ParseException, UnsupportedEncodingException {
		if (sentence == null)
			return false;
		if (sentence.length() <= 3)
			return false;
		// Sentences must begin with a $
		if (sentence.charAt(0) != '$')
			return false;
		// Proprietary sentences skip the letter check and can pass validation, but
		// Nmea0183Sentence.parse recognizes none of them, because all its names start with "GP".
		if (sentence.charAt(1) != 'P') // P indicates proprietary sentence
		{
			// The next five characters must be letters
			if (sentence.length() <= 6)
				return false;

			for (int i = 1; i < 6; i++)
				if (!Character.isLetter(sentence.charAt(i)))
					return false;
		}

		// Check the checksum
		int beginChecksum = sentence.lastIndexOf('*');
		if (beginChecksum != sentence.length() - 3) // Checksum is NOT available
			return true;

		// Checksum available
		String checksum = calculateChecksum(sentence.substring(1, beginChecksum));

		// Hex digits are compared ignoring case, so "*3F" matches the lowercase result "3f".
		if (sentence.substring(beginChecksum + 1).compareToIgnoreCase(checksum) != 0)
			return false;

		return true;
	}

	public static String calculateChecksum(String sentence) throws ParseException, UnsupportedEncodingException {
		if (sentence == null || sentence.length() == 0)
			throw new ParseException("Invalid argument: " + sentence, 0);

		byte[] bytes = sentence.getBytes("US-ASCII");
		if (bytes.length == 0)
			throw new ParseException("Unexpected byte length.", 0);

		// XOR of every byte of the given text, written as two lowercase hex digits. For "AB", 0x41
		// ^ 0x42 = 0x03, which is written "03".
		byte check = bytes[0];
		for (int i = 1; i < bytes.length; i++) {
			check ^= bytes[i];
		}

		String checksum = Integer.toHexString(check & 0xFF);
		if (checksum.length() == 1)
			checksum = "0" + checksum;

		return checksum;
	}
}
