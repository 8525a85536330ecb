/*
 * Runs the SEGY header export tool as an App. The constructor installs a SEGYHeaderExportPanel for
 * the given file and status bar as the control panel and ties its Close button to closeWindow.
 * closeWindow exits the app, then disposes the panel and the window that contains it.
 */
package com.torvatec.segyheaderviewer;

import com.torvatec.gui.framework.App;
import com.torvatec.gui.framework.AppControlPanel;
import com.torvatec.gui.framework.StatusBar;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Export SEGY Header App class.
 */
public class SEGYHeaderExportApp extends App {

  public SEGYHeaderExportApp(String frame, String segyFileName, StatusBar view) {
    super(frame);
    SEGYHeaderExportPanel controlPanel = new SEGYHeaderExportPanel(segyFileName, view);
    setControlPanel(controlPanel);
    
    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        closeWindow();
      }
    };
    controlPanel.getCloseButton().addActionListener(l);
  }
  
  
  public void closeWindow() {
    // Dispose window and exit app.
    exit();
    AppControlPanel controlPanel = getControlPanel();
    // The window is looked up through the panel's parents before the panel is disposed.
    Frame f = JOptionPane.getFrameForComponent(controlPanel);
    controlPanel.dispose();
    f.dispose();
  }

}
