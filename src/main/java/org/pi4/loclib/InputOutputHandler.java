/*
 * Base for a reader whose run body executes on a thread of its own once start is called; close
 * waits for that thread to end, except from that thread itself.
 */
package org.pi4.loclib;

public abstract class InputOutputHandler implements Runnable {
  
  private Thread worker;
  
  protected InputOutputHandler() {
    
  }
  
  public void start() {
    worker = new Thread(this);
    worker.start();
  }
  
  public abstract void run();

  public void close() {
    if (worker != null) {
      if (worker.isAlive()) {
        if (worker != Thread.currentThread()) {
          try {
            worker.join();
          } catch (InterruptedException e) {}
        }
      }
    }
  }
}
