/*
 * Top-level window of a StaticsPlotApp that keeps the app's plot view sized to the window, places
 * itself on screen and passes closing and disposal on to the app. setBounds, setSize and resize
 * events all forward the new size to app.view.setPlotSize; a resize also repaints app.view.bk at
 * the main panel's size.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.gui.framework.DocumentFrame;
import com.torvatec.util.Preferences;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.ImageIcon;

class StaticsPlotFrame extends DocumentFrame
                       implements ComponentListener {
  private StaticsPlotApp app;

  public StaticsPlotFrame(StaticsPlotApp app) {
    super(app);
    this.app = app;
    setTitle(app.getTitle());
    ImageIcon iconImage = Preferences.getResourceImageIcon("tomoplus.icon.staticsApp");
    if (iconImage != null) {
      setIconImage(iconImage.getImage());
    }
    addComponentListener(this);
  }


  /**
   * The app is looked up through getApp() and disposed before the frame itself.
   */
  public void dispose() {
    StaticsPlotApp app = (StaticsPlotApp) getApp();
    if (app != null) app.dispose();
    super.dispose();
  }

  /**
   * Puts the left edge one sixth of the width left of screen centre and centres the window
   * vertically. Example: a 1920x1080 screen and a 600x400 window give (860, 340).
   */
  public void showRight() {
      Toolkit tk = getToolkit();
      Dimension d = tk.getScreenSize();
      Point l = getLocation();
      Dimension s = getSize();
      Point center = new Point(d.width / 2, d.height / 2);
      l.x = center.x - s.width /6;
      l.y = center.y - s.height / 2;
      setLocation(l);
      setVisible(true);
  }

  /**
   * Puts the right edge at the screen's centre and centres the window vertically.
   */
  public void showLeft() {
    Toolkit tk = getToolkit();
    Dimension d = tk.getScreenSize();
    Point l = getLocation();
    Dimension s = getSize();
    Point center = new Point(d.width / 2, d.height / 2);
    l.x = center.x - s.width ;
    l.y = center.y - s.height / 2;
    setLocation(l);
    setVisible(true);
  } 

  public void windowIsClosing() {
    if (app != null) app.closeFrame();
    super.windowIsClosing();
  }


  public void componentResized(ComponentEvent e) {
    Dimension d = getSize();
    if (app != null && app.view != null)
      app.view.setPlotSize((float)d.getWidth(),(float)d.getHeight());
    // bk is repainted at the main panel's size, with 20 pixels taken off the height.
    if(app !=null && app.view !=null && app.view.bk!= null)
      app.view.bk.resizePaint(app.view.mainPanel.getWidth(),
                app.view.mainPanel.getHeight() -20);

  }

  public void componentHidden(ComponentEvent e) {
  }

  public void componentMoved(ComponentEvent e) {
  }

  public void componentShown(ComponentEvent e) {
  }

  /**
   * app is null until the constructor assigns it; before then only the frame is resized.
   */
  public void setBounds(int x, int y, int w, int h) {
    super.setBounds(x,y,w,h);
    if (app !=null && app.view !=null) {
      app.view.setPlotSize((float)w,(float)h);
    }
  }

  public void setSize(int w, int h) {
    super.setSize(w,h);
    if (app !=null && app.view !=null) {
      app.view.setPlotSize((float)w,(float)h);
    }
  }

}
