/*
 * Exposes the File that an implementing handler works with.
 */
package org.pi4.loclib;

import java.io.File;

public interface FileInputOutputHandler {
	
	File getFile();
}
