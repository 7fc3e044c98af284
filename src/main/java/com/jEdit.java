package com;

import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point that builds a Controller at construction and calls its start on each
 * startApp.
 */
public class jEdit extends MIDlet {

  private Controller controller = null;

  public jEdit() {
    controller = new Controller(this);
  }

  public void startApp() {
    controller.start();
  }

  public void pauseApp() {
    // Method not implemented
  }

  /**
   * Tells the platform the MIDlet is destroyed, whatever the flag says.
   */
  public void destroyApp(final boolean presume) {
    notifyDestroyed();
  }

}
