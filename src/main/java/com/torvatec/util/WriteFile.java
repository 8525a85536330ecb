/*
 * Writes geometry data from a Parameter to a text file and reports the outcome in a message dialog
 * over the given frame. Each line pairs one shot with one receiver of the same group, giving both
 * IDs and both positions separated by two spaces.
 */
package com.torvatec.util;

import java.awt.Frame;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.swing.JOptionPane;

/**
 * WriteFile.
 * Write Array Data to a File.
 */

public class WriteFile {

  PrintWriter writer = null;
  String fileName;
  Frame frame;

  /**
   * Writes the shot and receiver geometry to the given file.
   *
   * @param para
   *          Parameter
   */
  public WriteFile(String fileName, Parameter para, Frame frame) {
    super();

    this.fileName = fileName;
    this.frame = frame;
    // All the writing happens during construction; the object is not needed afterwards.
    init(para);
  }

  private void close() {
    writer = null;
    fileName = null;
    System.gc();
  }

  /**
   * To initialize
   */
  private void init(Parameter para) {
    try {
      FileOutputStream stream = new FileOutputStream(fileName);
      writer = new PrintWriter(stream);

      // Every shot in a group is paired with every receiver in that group: a group with 2 shots
      // and 3 receivers yields 6 lines.
      for (int k = 0; k < para.nGroup; k++) {
        for (int i = 0; i < para.ns[k]; i++) {
          for (int j = 0; j < para.nr[k]; j++) {
            writer.println(para.sID[k][i] + "  " + para.rID[k][j] + "  " + para.shotX[k][i] + "  " + para.shotZ[k][i] + "  " + para.receiverX[k][j] + "  " + para.receiverZ[k][j]);
          }
        }
      }

    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(frame, "Error in save geometry file.",
          "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    finally {
      // The finally block also runs on the catch's return, closing a partly written file.
      if (writer != null) {
        writer.flush();
        writer.close();
      }
    }

    // PrintWriter does not throw on write failures, so its error flag is checked before success is
    // reported.
    if (writer.checkError()) {
      JOptionPane.showMessageDialog(frame, "Error in save geometry file.",
          "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    JOptionPane.showMessageDialog(frame, "Saving geometry file is complete.",
        "Info", JOptionPane.INFORMATION_MESSAGE);
  }

}
