/*
 * Runs the 2D pick extraction tool as an App. init installs a SEGYHeaderExtractPanel for the given
 * SEGY file as the control panel and ties its Close button to closeWindow. closeWindow exits the
 * app, then disposes the panel and the frame that contains it.
 */
package com.torvatec.segyheaderviewer;

import com.torvatec.gui.framework.App;
import com.torvatec.gui.framework.AppControlPanel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class SEGYHeaderExtractApp extends App {

  /**
   * SEGYHeaderExtractFrame's constructor sets this to the frame that hosts this app.
   */
  Frame frame;
  
  public SEGYHeaderExtractApp(String name, String segyFileName) {
    super(name);
    init(segyFileName);
  }
  
  
  public void closeWindow() {
    // Dispose window and exit app.
    exit();
    AppControlPanel controlPanel = getControlPanel();
    Frame f = JOptionPane.getFrameForComponent(controlPanel);
    controlPanel.dispose();
    f.dispose();
  }


  private void init(String segyFileName) {
    SEGYHeaderExtractPanel controlPanel = new SEGYHeaderExtractPanel(segyFileName);
    setControlPanel(controlPanel);
    
    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        closeWindow();
      }
    };
    controlPanel.getCloseButton().addActionListener(l);
  }

}
