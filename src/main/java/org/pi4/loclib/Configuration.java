/*
 * Reads settings from the classpath resource loclib.properties on the first getProperty call; an
 * IOException while reading is swallowed, leaving the properties loaded so far, so lookups fall
 * back to the given default or null.
 */
package org.pi4.loclib;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public abstract class Configuration {
	private static Properties properties;
	private static void init() {
		try {
			properties = new Properties();
			InputStream in = Configuration.class.getResource("/loclib.properties").openStream();
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (FileNotFoundException fne) {
		} catch (IOException ioe) {
		}
	}

	public static String getProperty( String key, String defaultValue) {
		if(properties == null) {
			init();
		}
		return properties.getProperty(key, defaultValue);
	}

	public static String getProperty( String key) {
		if(properties == null) {
			init();
		}
		return properties.getProperty(key);
	}
}
