/*
 * Non-modal dialog that shows a GridDoc as a colour image through GridPlot, with a status bar
 * below it. GridPlot calls statusUpdate as the mouse moves, and the dialog writes the cursor
 * position and cell value there. Closing the window hides and disposes the dialog.
 */
package com.torvatec.update;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.plot.ColorBarPlot;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

class GridDialog extends JDialog implements ComponentListener, GridPlot.Listener
{
  private GridPlot plot;
  private StatusBar statusBar;

  public GridDialog(Frame frame, String fileName, GridDoc doc, int colorModel)
  {
    super(frame, false);
    this.setTitle(fileName);
    this.setSize(400, 400);
    // The colour scale spans the document's own minimum and maximum values, so the full data range
    // uses every colour.
    ColorBarPlot colorMap = new ColorBarPlot(colorModel, doc.getMinVelocity(), doc
        .getMaxVelocity());
    GridPlot plot = new GridPlot(doc, colorMap, this);
    this.getContentPane().add(plot, BorderLayout.CENTER);
    statusBar = new StatusBar();
    this.getContentPane().add(statusBar, BorderLayout.SOUTH);

    WindowListener l = new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        // Hidden first, then disposed, which frees the window's native resources.
        setVisible(false);
        dispose();
      }
    };
    this.addWindowListener(l);
  }

  // Implementation of GridPlot.Listener
  public void statusUpdate(float x, float y, String msg)
  {
    String str;
    // The coordinates arrive already rounded to two decimals by GridPlot.
    str = "Mouse cursor at : (" + x + ", " + y + ")";
    str += "    Value = " + msg;
    statusBar.setText(str);
  }

  // Implementation of ComponentListener
  public void componentHidden(ComponentEvent ce)
  {
  }

  public void componentMoved(ComponentEvent ce)
  {
  }

  public void componentResized(ComponentEvent ce)
  {
    plot.setNewBounds();
  }

  public void componentShown(ComponentEvent ce)
  {
  }

}
