/*
 * Shows a grid velocity model as a color bar on the west and a GridPlot in the center, and keeps a
 * list of picked points for a datuming depth line. init builds placeholder components, the Plot
 * menu and the scale toolbar, and setDocument then binds the GridModelDoc and registers the view
 * as its status listener. When a document opens, a background thread waits, rebuilds the color bar
 * and plot from the document's velocity range, and draws the SRD line. load fills the points from
 * a file and passes them to the plot, save writes them out through StaticsApp.save, and clear
 * empties them along with the plot's shapes.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.gui.framework.Document;
import com.torvatec.gui.framework.DocumentView;
import com.torvatec.gui.framework.MenuItem;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.framework.ToolBar;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.plot.ScaleToolBar;
import com.torvatec.gui.util.StatusListener;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.util.Point;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class GridModelView extends DocumentView implements StatusListener 
{
    private GridModelDoc doc;
    public ColorBarPlot colorBar;
    /**
     * Color model passed to every ColorBarPlot built when a document opens; defaults to 2.
     */
    public int colorModel = 2;
    public GridPlot plotContainer;
    /**
     * When true, the next open-document rebuild uses the document's view velocity range instead of
     * its full range. DocOpenedTask resets it to false, so it affects only one rebuild.
     */
    private boolean isVeloRangeOpen = false;
    public void setVeloRangeOpen(boolean open){this.isVeloRangeOpen = open;}
    /**
     * Point objects in the order they were added, x as horizontal position and y as depth; save
     * writes them in this order.
     */
    private Vector points; 
    private JRadioButton magnifyButton, cellButton, drawLineButton;
    int radioType = 0;
    /**
     * Path chosen in the last save that got past the file dialog, returned by getDatumFile; null
     * until then.
     */
    private String datumDepthFileName = null;
    private boolean firstTime = true;
    float frameW = 0.0f,  frameH = 0.0f;
    
    /**
     * Puts the picked cell's velocity and position in the status bar, e.g. "Velocity 1500.0 at
     * (10.0, 20.0)".
     */
    public void cellSelected(float x, float z, float velocity)
    {
        getStatusBar().setText("Velocity " + velocity + " at (" + x + ", " + z + ")");
    }
    /**
     * Builds a single Plot menu with mnemonic P and three items, and passes it to the framework
     * through setMenus.
     */
    private void createMenus()
    {
        
        JMenu plotMenu = new JMenu("Plot");
        plotMenu.setMnemonic('P');
        
        MenuItem item = new MenuItem("Fit in Proportion", false, KeyEvent.VK_F, false);

        MenuItem scaleUp3XItem = new MenuItem("Zoom In 2X", false, KeyEvent.VK_I, false);
        MenuItem scaleDown3XItem = new MenuItem("Zoom Out By 1/2", false, KeyEvent.VK_O, false);

        plotMenu.add(item);
        
        plotMenu.add(scaleUp3XItem);
        plotMenu.add(scaleDown3XItem);
        
        JMenu[] menus = new JMenu[1];

        menus[0] = plotMenu;
        
        ActionListener l = new ActionListener() 
        {
            public void actionPerformed(ActionEvent e)
            {
            }
        };

        setMenus(menus);
    }
//============================================================================
    private void createToolBars()
    {
        // Wires the scale toolbar's fit, zoom-in and zoom-out buttons to the plot.
        ScaleToolBar scaleToolBar = new ScaleToolBar(true);
       
        JPanel[] plotToolBars = new ToolBar[1];

        plotToolBars[0] = scaleToolBar;
    
        JPanel[] tbs = new ToolBar[plotToolBars.length];

        for (int i = 0; i < plotToolBars.length; i++)
        {
            tbs[i] = plotToolBars[i];
        }

        // The listeners read the plotContainer field at click time, so they act on the plot that
        // DocOpenedTask rebuilds, not on the one created in init.
        ActionListener l = new ActionListener() 
        {
            public void actionPerformed(ActionEvent e)
            {
                plotContainer.fit(false);
            }
        };
        scaleToolBar.getFitButton().addActionListener(l);
             
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e){plotContainer.zoomIn();}
        };

        scaleToolBar.getZoomInButton().addActionListener(l);
       
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {plotContainer.zoomOut(); }
        };
      
        scaleToolBar.getZoomOutButton().addActionListener(l);
        
        setToolBars(tbs);
    }
    /**
     * Drops the references to the document, color bar and points before the framework disposes the
     * view.
     */
    public void dispose()
    {	
        doc = null;
        colorBar = null;
        points = null;
        super.dispose();
    }
//============================================================================
    public void documentClosed()
    {
        super.documentClosed();
    }
//============================================================================
    public void documentOpened(String name)
    {
        super.documentOpened(name);
        
        DocOpenedTask t = new DocOpenedTask(this);
        t.start();

        if(points == null)
        {
            return;
        }
        
        points.removeAllElements();
    }
//============================================================================
    public void updateDocument()
    {
    }
//============================================================================
    class DocOpenedTask extends Thread
    {
        GridModelView view;

        DocOpenedTask(GridModelView gridView)
        {
            view = gridView;
        }
        public void  run()
        {
            try
            {
             // Waits one second before rebuilding; an interruption is ignored and the rebuild goes
             // ahead anyway.
             Thread.sleep(1000);
            }
            catch (Exception e)
            {
            }
            
            // The old bar is removed before a new one is added at WEST, so only one component
            // holds that region.
            remove(colorBar);
            
            if (colorBar != null)
            {
                colorBar = null;
            }
            
            // Picks the velocity range that sets the bar's color scale: view min/max when the
            // velocity-range flag is set, otherwise the document's full min/max.
            if(isVeloRangeOpen)
            {
                colorBar = new ColorBarPlot(colorModel, doc.getViewMinVelocity(), doc.getViewMaxVelocity());
            }
            else
            {
                colorBar = new ColorBarPlot(colorModel, doc.getMinVelocity(), doc.getMaxVelocity());
            }
            
            add(colorBar, BorderLayout.WEST);

            //----------------------------------------------------

            remove(plotContainer);

            if (plotContainer != null)
            {
                plotContainer = null;
            }

            // The new plot receives the new color bar, so its colors follow the same scale.
            plotContainer = new GridPlot(view, doc, colorBar);
            add(plotContainer, BorderLayout.CENTER);
            
            // Runs after the new plot is created, so the SRD line is drawn on the current plot.
            drawSRDLine();
           
            if (magnifyButton != null)
            {
                magnifyButton.setSelected(true);
            }
            // Re-lays out the view after the two components were swapped.
            validate();
            
            isVeloRangeOpen = false;
        }
    }
//============================================================================
    public GridModelView(GridModelDoc doc)
    {
        super(doc);
        
        init();
        setDocument(doc);
    }
//============================================================================
    public GridModelView()
    {
        init();
    }
    
    private void init()
    {
        points = new Vector();
        // Ten-pixel gaps between the color bar and the plot.
        BorderLayout layout = new BorderLayout(10, 10);
        setLayout(layout);
        
        colorBar = new ColorBarPlot();
        add(colorBar, BorderLayout.WEST);
        
        plotContainer = new GridPlot();
        add(plotContainer, BorderLayout.CENTER);
    
        createMenus();
        createToolBars();
    }
//============================================================================
    public Insets getInsets() 
    {
        // Fixed ten-pixel margin on every side of the view.
        return new Insets(10, 10, 10, 10);
    }
//============================================================================
    public void setPoint(float x, float y)
    {
        // Appends a picked point; points accumulate until documentOpened, load or clear empties
        // the list.
        points.addElement(new Point(x, y));
    }
//============================================================================
    public void lineSelected(float x1, float y1, float x2, float y2)
    {
    }
//============================================================================
    public void mouseMoved(float x, float z)
    {
        getStatusBar().setText("Position (" + x + ", " + z + ")");
    }
//============================================================================
    public void setProgressBar(float progress, String text)
    {
        getStatusBar().setText(text);
        getStatusBar().setProgressValue(progress);
    }
//============================================================================
    public void setDocument(Document doc)
    {
        // The cast to GridModelDoc throws ClassCastException for any other Document type. The view
        // then registers for progress callbacks and hands the document to the plot.
        super.setDocument(doc);
    
        this.doc = (GridModelDoc)doc;

        this.doc.addStatusListener(this);

        if(doc.isOpen())
        {
        }
        
        plotContainer.setDocument(this.doc);
    }
//============================================================================
    public void statusBegin()
    {
        getStatusBar().startWait(" ");
    }
//============================================================================
    public void statusComplete() 
    {
        getStatusBar().endWait();
    }
//============================================================================
    public void statusUpdate(float progress, String msg) 
    {
        StatusBar sb = getStatusBar();
        
        sb.setText(msg);
        sb.setProgressValue(progress);
    }
//============================================================================
    public void statusUpdate(float progress) 
    {
        StatusBar sb = getStatusBar();
        
        sb.setProgressValue(progress);
    }
//============================================================================
    public String getDatumFile()
    {
        return datumDepthFileName;
    }
//============================================================================
    public void save(String gridFileName)
    {
        // With no points there is nothing to write, so no dialog is shown.
        if(points == null || points.size() == 0)
        {
            return;
        }
        
        Frame frame = JOptionPane.getFrameForComponent(this);
        
        TomoFileDialog fileDialog = new TomoFileDialog(frame, "Save Datuming Depth File", FileDialog.SAVE);
            	
        // A null file name means the dialog was cancelled.
        String fileName = fileDialog.getFile();

    	if(fileName == null)
        {
            return;
        }
    	
    	String dir = fileDialog.getDirectory();
	    File file;
    	
        if (dir != null)
        {
            file = new File(dir, fileName);
        }
    	else
        {
            file = new File("");
        }
        datumDepthFileName = file.getPath();  

        // StaticsApp.save takes a count and parallel arrays. For example, points (0,5) and (100,7)
        // give np=2, xx={0,100} and zz={5,7}.
        int np = points.size();

        float[] xx = new float[np];
        float[] zz = new float[np];
        
        for(int i = 0; i < np; i++)
        {
         Point tmpPoint = (Point)points.elementAt(i);
         xx[i] = tmpPoint.x;
         zz[i] = tmpPoint.y;
        }

        try
        {
            // A nonzero status is reported with StaticsApp.getErrorMessage, and zero with a
            // completion notice. Thrown exceptions get their own error dialog.
            int status = StaticsApp.save(gridFileName, datumDepthFileName, np, xx, zz);
            if(status != 0)
            {
                  JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(this), 
                    "Error in saving datuming file:\n" + StaticsApp.getErrorMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
            else
            {
                  JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(this), 
                "Saving datuming file is finished.\n", "Info", JOptionPane.INFORMATION_MESSAGE);	    
            
            }
        }
        catch (Exception e)
        {   
            JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(this), 
                    "Error in saving datuming file:\n" + e, "Error", JOptionPane.ERROR_MESSAGE);
        }
        
    }
//============================================================================
    public void load()
    {
    
        // Reads a datuming file and replaces the current points with its contents.
        Frame frame = JOptionPane.getFrameForComponent(this);
        
        TomoFileDialog fileDialog = new TomoFileDialog(frame, "Load Datuming Depth File",
        		FileDialog.LOAD);
        
        String fileName = fileDialog.getFile();
        
        if(fileName == null)
        {
            return;
        }
        
        String dir = fileDialog.getDirectory();
        File file;
        
        if (dir != null)
        {
           file = new File(dir, fileName);
        }
        else
        {
           file = new File("");
        }

        String datumFileName = file.getPath();
        
        
        // The old points are cleared before reading, so after a failure the list holds only what
        // was added before the error.
        if(points != null)
        {
           points.removeAllElements();
        }
        else
        {
           points = new Vector();
        }
        
        
        // A throwaway GridModelDoc serves as the reader; the view's own document is left
        // untouched.
        GridModelDoc model = new GridModelDoc();
        
        try
        {
            model.openDatum(datumFileName);
            
            int np = model.getNumberOfPoints();
            float[] x = new float[np];
            float[] y = new float[np];
            
           
            // The preallocated arrays are replaced by the returned ones. The loop runs to np, so
            // the returned arrays must hold at least np values.
            x = model.getPointsX();
            y = model.getPointsY();
            
            for (int i = 0; i < np; i++)
            {
                   Point point = new Point(x[i], y[i]);
        	   points.addElement(point);
            }
           
        }
        catch(Exception e)
        {
             String msg = "Error loading datum file\n";
            
             JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(this), 
                    msg + e, "Error", JOptionPane.ERROR_MESSAGE);
        }
         
        // Runs even after a load error, so the plot always receives the current list.
        plotContainer.setLine(points);  //add imported points into the Statics model  
    }
//============================================================================
    public void clear()
    {
    	// Empties the points, removes all shapes from the plot's layer and sets the plot's
    	// firstClicked flag to true. It stops early if the points or the plot are missing.
    	if(points == null)
        {
            return;
        }

        points.removeAllElements();
    	
        if(plotContainer == null)
        {
            return;
        }
		
        if(plotContainer.theLayer != null)
        {
            plotContainer.theLayer.removeAllShapes();          
        }
        plotContainer.firstClicked = true;
        
    }
//============================================================================
    public void  setPlotSize(float w, float h)
    {
        // Stores the new size, then asks the plot to recompute its bounds if it exists.
        frameW = w;
        frameH = h;
        
        if(plotContainer != null)
        {
          plotContainer.setNewBounds();
        }
    }
//============================================================================
    public void drawSRDLine()
    {
        // Null guard, because the view can be asked to draw before it has a plot.
        if(plotContainer != null)
        {
            plotContainer.drawSRDLine();
        }
    }
}
