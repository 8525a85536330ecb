/*
 * Wraps a StaticsTopoPlotApp in a top-level window that takes its title and icon from the app,
 * keeps the view's plot size in step with the window size, and disposes the app when the window is
 * disposed. It listens to its own component events, and only resizes do work.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.gui.framework.DocumentFrame;
import com.torvatec.util.Debug;
import com.torvatec.util.Preferences;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.ImageIcon;

class StaticsTopoPlotFrame extends DocumentFrame implements ComponentListener
{
   private StaticsTopoPlotApp app;

   public StaticsTopoPlotFrame(StaticsTopoPlotApp app)
   {
      super(app);
      this.app = app;
      setTitle(app.getTitle());

      ImageIcon iconImage =
         Preferences.getResourceImageIcon("tomoplus.icon.staticsApp");
      if (iconImage != null)
         setIconImage(iconImage.getImage());

      addComponentListener(this);
   }

   public void dispose()
   {
      Debug.printMessage("StaticsTopoPlotFrame.dispose");
      // Uses the framework's stored app rather than the field; the app is disposed before the
      // frame itself.
      StaticsTopoPlotApp app = (StaticsTopoPlotApp) getApp();
      if (app != null)
         app.dispose();

      super.dispose();
   }
   public void showRight()
   {
      Toolkit tk = getToolkit();
      Dimension d = tk.getScreenSize();
      Point l = getLocation();
      Dimension s = getSize();
      Point center = new Point(d.width/2, d.height/2);
      // The left edge sits one sixth of the window width left of the screen centre, so most of the
      // window lies right of centre; e.g. a 1920-wide screen and 600-wide window give x = 960 -
      // 100 = 860, with the window centred vertically.
      l.x = center.x - s.width/6;
      l.y = center.y - s.height/2;
      setLocation(l);
      setVisible(true);
   }
   public void showLeft()
   {
      Toolkit tk = getToolkit();
      Dimension d = tk.getScreenSize();
      Point l = getLocation();
      Dimension s = getSize();
      Point center = new Point(d.width/2, d.height/2);
      // The right edge sits on the screen centre, so the whole window lies left of it; e.g. 960 -
      // 600 = 360.
      l.x = center.x - s.width;
      l.y = center.y - s.height/2;
      setLocation(l);
      setVisible(true);
   }
   public void componentHidden(ComponentEvent e)
   {
   }

   public void componentMoved(ComponentEvent e)
   {
   }

   public void componentResized(ComponentEvent e)
   {
      Dimension d = getSize();
      // Passes the whole frame size, borders included, to the view, which stores it and has the
      // plot recompute its bounds.
      app.view.setPlotSize((float)d.getWidth(), (float)d.getHeight());
   }

   public void componentShown(ComponentEvent e)
   {
   }
}
