/*
 * Lays out a scale tool bar and a magnify button above a StaticsTopoPlot and ties them to one
 * StaticsTopoDoc. The smoothType field holds the shared mode: the app's Smooth menu sets 1 or 2,
 * the magnify button sets 3, and zooming resets it to 0. smoothLine() reads the mode to pick the x
 * range, smooths the document, and replaces the plot model with one built from the smoothed data.
 * The frame pushes its size in through setPlotSize(), and mouse positions from the plot are echoed
 * to the status bar.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.gui.framework.Document;
import com.torvatec.gui.framework.DocumentView;
import com.torvatec.gui.plot.ScaleToolBar;
import com.torvatec.gui.util.IconButton;
import com.torvatec.util.Preferences;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class StaticsTopoView extends DocumentView implements StaticsTopoPlot.MouseMoveListener
{
   private StaticsTopoDoc doc;
   private StaticsTopoPlot plotContainer;

   /**
    * Last size reported by the frame; zero until the first resize.
    */
   float frameW = 0.0f;
   float frameH = 0.0f;

   /**
    * 0 after zooming, 1 for the entire line, 2 for part of it, 3 after Magnify; only 1 changes the
    * range in smoothLine().
    */
   int smoothType;
   private boolean firstTime = true;

   public StaticsTopoView()
   {
      init();
   }

   public StaticsTopoView(StaticsTopoDoc doc)
   {
      super(doc);
      init();
      setDocument(doc);
   }

   public void dispose()
   {
      doc = null;
      if (plotContainer != null)
         plotContainer.dispose();
      plotContainer = null;
      super.dispose();
   }

   private void init()
   {
      JOptionPane.getFrameForComponent(this);

      // Center plot container.
      BorderLayout layout = new BorderLayout();
      setLayout(layout);

      int row = 0;

      // Add tool bar buttons.
      JPanel panel = new JPanel();
      panel.setLayout(new FlowLayout(FlowLayout.LEFT));
      add(panel, BorderLayout.NORTH);
      ScaleToolBar scaleToolBar = new ScaleToolBar(false);
      panel.add(scaleToolBar);

      // Zooming resets the smooth mode.
      ActionListener l = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            smoothType = 0;
            plotContainer.zoomIn(true);
         }
      };
      scaleToolBar.getZoomInButton().addActionListener(l);
      l = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            smoothType = 0;
            plotContainer.zoomOut();
         }
      };
      scaleToolBar.getZoomOutButton().addActionListener(l);

      // Magnify
      ImageIcon icon = Preferences.getResourceImageIcon("tomoplus.icon.magnify");
      IconButton magnifyButton = new IconButton(icon);
      magnifyButton.setToolTipText("Magnify");
      panel.add(magnifyButton);
      l = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            smoothType = 3;
         }
      };
      magnifyButton.addActionListener(l);

      // Created after the buttons whose listeners use it; those listeners run only on a click, by
      // which time it exists.
      plotContainer = new StaticsTopoPlot(this);
      plotContainer.addMouseMoveListener(this);

      add(plotContainer, BorderLayout.CENTER);
   }

   public void mouseMoved(float x, float y)
   {
      // E.g. x 12.5 and y 3.0 show Position (12.5, 3.0).
      getStatusBar().setText("Position (" + x + ", " + y + ")");
   }

   public void overlay(File file) throws Exception
   {
      plotContainer.overlay(file);
   }

   public void setDocument(Document doc)
   {
      super.setDocument(doc);
      // The plot receives the typed field; a document of another type makes the cast throw
      // ClassCastException.
      this.doc = (StaticsTopoDoc) doc;
      plotContainer.setDocument(this.doc);
   }

   public void setPlotSize(float w, float h)
   {
      frameW = w;
      frameH = h;
      // The null check covers calls after dispose() has cleared the plot.
      if (plotContainer != null)
         plotContainer.setNewBounds();
   }
   public void setSmoothType(int i)
   {
      smoothType = i;
   }
   public void smoothLine(float xx1, float xx2)
   {
      float x1 = xx1, x2 = xx2;
      // Smoothing the entire line widens the range past both ends.
      if (smoothType == 1)
      {
         // E.g. data spanning x 100 to 500 gives 99 to 501, so both end points lie strictly inside
         // the range.
         x1 = doc.getXMin() - 1.0f;
         x2 = doc.getXMax() + 1.0f;
      }
      doc.smoothLine(x1, x2);
      // Each call builds a new model from the smoothed data and swaps it into the plot.
      StaticsTopoModel plotModel = new StaticsTopoModel(doc.getData());
      plotContainer.changePlotModel(plotModel);
   }
}
