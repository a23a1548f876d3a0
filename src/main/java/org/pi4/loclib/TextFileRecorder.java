/*
 * Extends FileRecorder with a buffered character writer over the file, which FileOutputStream
 * truncates on opening. stop flushes and closes the writer, printing any I/O failure instead of
 * throwing it.
 */
package org.pi4.loclib;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public abstract class TextFileRecorder extends FileRecorder {
  
  protected BufferedWriter writer;
  
  protected TextFileRecorder(File file, long duration)
    throws FileNotFoundException {
      super(file, duration);
      this.writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
          file)));
  }
  
  protected void stop() {
    try {
      writer.flush();
      writer.close();
    } catch (IOException ex) {
      System.err.println(ex.getLocalizedMessage());
    }
  }
}
