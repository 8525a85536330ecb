/*
 * Top-level document window for the time picker. The static createApp factories build a
 * TimePickerApp from a new-project dialog or a project name, then createFrame wraps it and links
 * app.frame back to the window. It then tries to restore saved window geometry through
 * FileNameManager, and otherwise sizes from the screen and shows the frame. The frame listens to
 * its own resize events to keep the app view's plot area matched, and dispose and windowIsClosing
 * deregister it from FileNameManager.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.DocumentFrame;
import com.torvatec.util.Preferences;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.ImageIcon;

public class TimePickerFrame extends DocumentFrame implements ComponentListener {

  /**
   * Back reference read by componentResized to reach the view.
   */
  public TimePickerApp app;

  /**
   * Private so frames are built only through the factories, which also set app.frame.
   */
  private TimePickerFrame(TimePickerApp app) {
    super(app);
    this.app = app;

    ImageIcon iconImage = Preferences.getResourceImageIcon("images/pickersm.gif");
    if (iconImage != null) {
      setIconImage(iconImage.getImage());
    }
    addComponentListener(this);
  }

  public static TimePickerFrame createApp(NewProjectDialog dialogParent) {
    TimePickerApp app = new TimePickerApp(dialogParent, null);
    return createFrame(app);
  }

  public static TimePickerFrame createApp(String projectName) {
    TimePickerApp app = new TimePickerApp(projectName, null);
    return createFrame(app);
  }
  
  /**
   * When no saved geometry is applied, the frame fills the screen right of a 140-pixel strip at
   * 90% of its height; a 1920x1080 screen gives 1780x972 at x=140. Only this fallback branch makes
   * the frame visible here.
   */
  private static TimePickerFrame createFrame(TimePickerApp app) {
     TimePickerFrame frame = new TimePickerFrame(app);
     app.frame = frame;
   
    if (!FileNameManager.setWindowParmeters(frame, "TimePickerFrame")) {
      Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
      int widthTLFrame = 140;
      double w = (size.getWidth()) - widthTLFrame;
      double h = size.getHeight()*0.9;
      frame.setSize((int)w, (int) h);
      frame.setLocation( widthTLFrame, 0);
      frame.setVisible(true);
    }   
    return frame; 
  }
  
 
  /**
   * Same fallback sizing as createFrame, but it uses the app constructor that takes no project or
   * dialog and does not return the frame.
   */
  private static void createApp() {
    TimePickerApp app = new TimePickerApp(null);
    TimePickerFrame frame = new TimePickerFrame(app);
    app.frame = frame;
    
    if (!FileNameManager.setWindowParmeters(frame, "TimePickerFrame")) {
      Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
      int widthTLFrame = 140;
      double w = (size.getWidth()) - widthTLFrame;
      double h = size.getHeight()*0.9;
      frame.setSize((int)w, (int) h);
      frame.setLocation( widthTLFrame, 0);
      frame.setVisible(true);
    }
  }

  /**
   * Deregisters the window, disposes the app, then releases the Swing resources.
   */
  public void dispose() {
    FileNameManager.disposeWindow(this);
    TimePickerApp app = (TimePickerApp) getApp();
    if (app != null) {
      app.dispose();
    }
    super.dispose();
  }

  /**
   * Deregisters the window again when the frame is garbage collected.
   */
  protected void finalize() throws Throwable {
    FileNameManager.disposeWindow(this);
    super.finalize();
  }

  /**
   * Deregisters and calls exit before the superclass closing handling runs.
   */
  public void windowIsClosing() {
    FileNameManager.disposeWindow(this);
    exit();
    super.windowIsClosing();
  }

  /**
   * The plot gets the full frame size. The background panel, if present, gets 20 pixels less width
   * and 160 less height, so a 1780x972 frame gives 1760x812.
   */
  public void componentResized(ComponentEvent e) {
    Dimension d = getSize();
    app.view.setPlotSize(d.getWidth(), d.getHeight());
    if(app.view.bkpanel != null) app.view.bkpanel.resizePaint(getWidth()-20, getHeight()-160);
  }

  public void componentHidden(ComponentEvent e) {}
  public void componentMoved(ComponentEvent e) {}
  public void componentShown(ComponentEvent e) {}
}
