/*
 * Sets up one shared logger that writes to a runtime.log file under the user's home directory, not
 * to the console. Exception traces and messages go to that log, and are echoed to the console only
 * when the app.debug system property is "true".
 */
package com.torvatec.util;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class Debug provides methods for logging and debug output.
 * Console output is turned on with -Dapp.debug=true.
 */
public class Debug {

  private static final boolean debug = "true".equalsIgnoreCase(System.getProperty("app.debug"));
  public static final Logger logger = Logger.getLogger("Thrust3D");

  static {
    try {
      String name = System.getProperty("user.home") + "/.torvatec/thrust3d/";
      File dir = new File(name);
      if( !dir.exists() ) dir.mkdirs();

      // Parent handlers are turned off so log records reach only the file handler and are not
      // copied to the console handler.
      logger.setUseParentHandlers(false);
      logger.addHandler(new FileHandler(name + "runtime.log"));
      logger.setLevel(Level.ALL);
      logger.info(new Date().toString());
    } catch (IOException e) {
      logger.severe(e.getMessage());
    }
  }

  /**
   * Returns the full stack trace text after logging it at SEVERE. Any failure while formatting is
   * swallowed, and the method then returns whatever text it already has.
   */
  public static String printStackTrace(Exception e) {
    if (debug) {
      e.printStackTrace();
    }

    String mes = "";
    try {
      if(logger == null) return mes;

      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);
      pw.flush();
      mes = sw.toString();
      logger.severe(mes);
      pw.close();
    } catch (Exception ex) {
    }

    return mes;
  }

  public static void printMessage(String msg) {
    if ( logger != null ) logger.info(msg);
    if (debug) System.out.println(msg);
  }
}
