/*
 * Hosts a GridModelApp in a document window and keeps the app's plot sized to the window.
 * createApp builds the app for a file and wraps it in a frame. It then restores saved window
 * geometry or falls back to a size based on the screen, and returns null after reporting any
 * failure. The frame listens to its own component events, so each resize pushes the new size into
 * app.view. dispose and windowIsClosing hand shutdown to the app before the DocumentFrame
 * superclass runs its own.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.DocumentFrame;
import com.torvatec.util.Preferences;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class GridModelFrame extends DocumentFrame implements ComponentListener {


public GridModelApp app;

public GridModelFrame(GridModelApp app) throws Exception 
{
super(app);
        this.app= app;
setTitle(app.getTitle());

   ImageIcon image = Preferences.getResourceImageIcon("images/grid1.gif");
   if (image != null)
      setIconImage(image.getImage());
    
        addComponentListener(this);
       
    }

/**
 *  static factory method for model application
 *  @param filename associated with the model
 */
     public static GridModelFrame createApp(String filename) {
        GridModelFrame f = null;
        GridModelApp app = null;

        try 
        {
            app =
                new GridModelApp(filename, false);
                 
            f = new GridModelFrame(app);
            // Restores stored geometry under the key VIEWMFrame; only when that reports false is
            // the frame sized to 90% by 60% of the screen and centred, e.g. a 1920x1080 screen
            // gives 1728x648.
            if (!FileNameManager.setWindowParmeters(f, "VIEWMFrame")) 
            {
                Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
                double w = size.getWidth()*0.9;
                double h = size.getHeight()*0.6;
                f.setSize((int)w,(int)h);
                f.showCentered();
            }

            if (filename != null)
                f.setTitle("Grid Model - " +filename);
        } catch (Exception e) 
        {
            // If the GridModelApp constructor threw, f is still null, so the dialog has no parent
            // and nothing is disposed; the caller gets null in every failure case.
            Debug.printStackTrace(e);
            String msg = "Error creating grid model viewer.";
            JOptionPane.showMessageDialog(
                    f,
                    msg + "\n" + e.getMessage(),
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
            if (f != null) 
                f.dispose();
            f = null;
        }

        return f;
    }

public void dispose() 
{
GridModelApp app = (GridModelApp)getApp();
if (app != null)
     app.dispose();
         
super.dispose();
}

public void windowIsClosing() {
   
   app.closeFrame();
 super.windowIsClosing();
}
//---------------------------implement ComponentListener Interface-------------------------------

public void componentResized(ComponentEvent e) 
{
Dimension d = this.getSize();
// The plot gets the full frame size, while the background panel gets 50 px less width and 160 px
// less height, e.g. a 1000x700 frame gives a 950x540 panel.
app.view.setPlotSize((float)d.getWidth(), (float)d.getHeight());

// resize of background panel
if (app.view.bkpanel != null) 
    app.view.bkpanel.resizePaint(this.getWidth()-50, this.getHeight()-160);  
            
} 

public void componentHidden(ComponentEvent e) 
{
}

public void componentMoved(ComponentEvent e) 
{
}
 
public void componentShown(ComponentEvent e) 
{
}
} // GridModelFrame
