/*
 * Shows a velocity grid model as a color bar on the west and a GridPlot in the center, and edits
 * the document's flat, row-major velocity array (cell index = columns * row + column) from layer
 * lines, closed objects and picked points. Most layer and velocity toolbar buttons only set
 * layerdoc.pickType, and code reading that mode later calls back into public methods such as
 * fillVelocity(x, y), smoothVelocity(x, y) and setWellParameter(x, y). Worker threads that write
 * the grid hold gridLock and then redraw through plotContainer. PlotOpenedTask rebuilds the color
 * bar and plot from the current document, replacing the placeholder widgets that init adds.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.DocumentView;
import com.torvatec.gui.framework.MenuItem;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.framework.ToolBar;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.util.StatusListener;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.BackgroundPanel;
import com.torvatec.util.DataRound;
import com.torvatec.util.Line;
import com.torvatec.util.Point;
import com.torvatec.util.PrinterAndCGM;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Registers itself as the color bar's listener, the document's status listener and its own key
 * listener, so color bar changes, status messages and key presses all come back into the methods
 * of this class.
 */
public class GridModelView extends DocumentView
                 implements StatusListener, KeyListener, 
                            ColorBarPlot.Listener {
	
	/**
	 * Set only by the app constructor; PlotOpenedTask checks it for null before each use, while
	 * saveGrid and saveLine require it to be set.
	 */
	GridModelApp app;
    /**
     * Set only by setDocument; the app constructor leaves it null, which is why the zoom and fit
     * handlers test it before acting.
     */
    GridModelDoc doc;
    LayerDoc layerdoc;
    LayerPlot layerplot;
    public ColorBarPlot colorBar;
    /**
     * Passed as the color model to each ColorBarPlot that PlotOpenedTask builds.
     */
    public int colorModel=2;
    /**
     * init stores an empty GridPlot here without adding it, so drawing calls have a target before
     * any document is shown; PlotOpenedTask replaces it with a GridPlot bound to doc.
     */
    public GridPlot plotContainer;
    /**
     * Makes the "GridModelShow" property change fire only on the first plot build, and only when
     * the app has autoShow set.
     */
    private boolean firstTime = true;
    
    /**
     * Visibility of layerplot.lineLayer; the display-line button toggles it, and each plot rebuild
     * sets it false for ray density and true otherwise.
     */
    private boolean onLayer = true;
    
    /**
     * Written by setPlotSize just before plotContainer.setNewBounds is called.
     */
    float frameW = 0.0f;
    float frameH = 0.0f;
    
    public GridModelToolBar toolBar;
    
    /**
     * Fills the center until the first plot build, which removes it and sets it to null; from then
     * on each rebuild removes plotContainer instead.
     */
    public BackgroundPanel bkpanel = new BackgroundPanel(1026, 598);
    
    /**
     * Grows with each setWellData call; getWell returns indices into this array and
     * setWellParameter reads the chosen entry from it.
     */
    WellData[] wells = null;
    ArrayList markPoints = null;
    /**
     * Last file passed to load_image; traceEditor only proceeds when this name ends in ".sgy".
     */
    public String imageFileName = null;
    
    BuildLayerFromVelocityDialog buildLayerFromVelocity;
    
    /**
     * Held by updateGridModelObjectTask, fillVelocityTask and SmoothModelTask while they write the
     * grid, so these workers run one after another on the shared array.
     */
    private final Object gridLock = new Object();

    /**
     * Builds the view without a document; init adds a placeholder color bar and background panel
     * until setDocument supplies a model.
     */
    public GridModelView(GridModelApp app) {
        this.app = app;
        layerdoc = new LayerDoc();
        layerplot = new LayerPlot(this, layerdoc);
        init();
    }

    /**
     * setDocument must come after init because PlotOpenedTask removes the colorBar and bkpanel
     * that init added, and it uses the layerplot built here.
     */
    public GridModelView(GridModelDoc doc) {
        super(doc, new StatusBar());
        layerdoc = new LayerDoc();
        layerplot = new LayerPlot(this, layerdoc);
        init();
        setDocument(doc);
    }
    
    /**
     * Appends instead of replacing: with 2 wells stored and 3 new ones, the result holds 5, the
     * new ones at indices 2 to 4. The redraw goes through plotContainer, which init has already
     * created.
     */
    public void setWellData(WellData[] wells_new) {
    	if (wells == null) {
    		wells = wells_new;
    	}
    	else {
    		int nw1 = wells.length;
    		int nw2 = wells_new.length;
    		WellData[] temp = new WellData[nw1+nw2];
    		for (int i = 0; i < nw1; i++) 
    			temp[i] = wells[i];
    		for (int i = 0; i < nw2; i++)
    			temp[i+nw1] = wells_new[i];
    		wells = temp;
    	}
    	drawWells();
    }
    
    /**
     * Builds one Plot menu with three items and hands it to the framework through setMenus.
     */
    private void createMenus() {
        JMenu plotMenu = new JMenu("Plot");
        plotMenu.setMnemonic('P');
        MenuItem fitMenuItem = new MenuItem(
                "Fit in Proportion", false, KeyEvent.VK_F, false);
        MenuItem zoomInMenuItem = new MenuItem(
                "Zoom In 2X", false, KeyEvent.VK_I, false);
        MenuItem zoomOutMenuItem = new MenuItem(
                "Zoom Out By 1/2", false, KeyEvent.VK_O, false);

        plotMenu.add(fitMenuItem);
        plotMenu.add(zoomInMenuItem);
        plotMenu.add(zoomOutMenuItem);
        
        JMenu[] menus = new JMenu[] { plotMenu };
        setMenus(menus);
    }
    
    /**
     * Each button gets an anonymous listener that forwards to one method of this class; the layer
     * and velocity buttons mostly just switch layerdoc.pickType, so the actual edit is done later
     * by code that reads the mode.
     */
    private void createToolBars() { 
 	   
       toolBar = new GridModelToolBar();        

       ToolBar[] tbs = new ToolBar[] {toolBar};
       
       ActionListener l;
       
       // The fit button disables itself after being pressed, even when no plot or document exists
       // yet.
       l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				if (plotContainer != null && doc != null) 
					plotContainer.fitViewm(false);
                toolBar.getFitButton().setEnabled(false);
            }
        };
                
       toolBar.getFitButton().addActionListener(l);
        
       l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				if (plotContainer != null && doc != null) 
               		plotContainer.zoomIn();
            }
        };
                
       toolBar.getZoomInButton().addActionListener(l);
       
       l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				if (plotContainer != null && doc != null) 
               		plotContainer.zoomOut();
            }
        };
                
       toolBar.getZoomOutButton().addActionListener(l);
       
       l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				addLayer();
            }
        };
               
       toolBar.layerToolBar.getAddLayerButton().addActionListener(l);
       
       l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				copyLayer();
            }
        };
               
       toolBar.layerToolBar.getCopyLayerButton().addActionListener(l);
       
       l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				moveLayer();
            }
        };
               
       toolBar.layerToolBar.getMoveLayerButton().addActionListener(l);
       
       l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				deleteLayer();
            }
        };
               
       toolBar.layerToolBar.getDeleteLayerButton().addActionListener(l);
        
       l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				addPoint();
            }
        };
               
       toolBar.layerToolBar.getAddPointButton().addActionListener(l);
       
       l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				deletePoint();
            }
        };
               
       toolBar.layerToolBar.getDeletePointButton().addActionListener(l);
       
       l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				movePoint();
            }
        };
               
       toolBar.layerToolBar.getMovePointButton().addActionListener(l);
       
       // The clear button maps to nonFunction, which drops the pick mode and deselects any line
       // and point.
       l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				nonFunction();
            }
        };
               
       toolBar.layerToolBar.getClearButton().addActionListener(l);
       
       l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				smoothLayer();
            }
        };
               
       toolBar.layerToolBar.getSmoothButton().addActionListener(l);
       
       l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				onOffLayer();
            }
        };
               
       toolBar.layerToolBar.getDisplayLineButton().addActionListener(l);
       
       l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                undo();
            }
        };
        
       toolBar.layerToolBar.getUndoButton().addActionListener(l);
       
       l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                redo();
            }
        };
                
       toolBar.layerToolBar.getRedoButton().addActionListener(l);
             
       l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                traceEditor();
            }
        };
                
       toolBar.getSegyControlButton().addActionListener(l);

       l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fixzone();
            }
        };
                
       toolBar.getFixZoneButton().addActionListener(l);

       l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fillVelocity();
            }
        };
                
       toolBar.getFillVelocityButton().addActionListener(l);
       
       l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                smoothVelocity();
            }
        };
                
       toolBar.getSmoothModelButton().addActionListener(l);
       
       l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                velocityToLayer();
            }
        };
                
       toolBar.getVelocityLayerButton().addActionListener(l);

       setToolBars(tbs);
    }
    
    private void fixzone() {
    	layerdoc.pickType = LayerDoc.FIXZONE;
    }

    private void fillVelocity() {
    	layerdoc.pickType = LayerDoc.FILLVELOCITY;
    }

    private void smoothVelocity() {
    	layerdoc.pickType = LayerDoc.SMOOTHVELOCITY;
    }

    /**
     * Starting a new layer empties the collected points and the temporary line, so points from an
     * earlier pick do not carry over.
     */
    private void addLayer() {
    	layerdoc.pickType = LayerDoc.ADDLAYER;
    	layerdoc.points.clear();
    	layerplot.clearLine();
    }
    
    private void copyLayer() {
    	layerdoc.pickType = LayerDoc.COPYLAYER;
    }
    
    private void moveLayer() {
    	layerdoc.pickType = LayerDoc.MOVELAYER;
    }
    
    private void deleteLayer() {
    	layerdoc.pickType = LayerDoc.DELETELAYER;
    }
    
    private void addPoint() {
    	layerdoc.pickType = LayerDoc.ADDPOINT;
    }
    
    private void deletePoint() {
    	layerdoc.pickType = LayerDoc.DELETEPOINT;
    }
    
    private void movePoint() {
    	layerdoc.pickType = LayerDoc.MOVEPOINT;
    }
    
    public void setWellParameter() {
    	layerdoc.pickType = LayerDoc.SETWELLPARAMETER;
    }
    
    /**
     * Resets to no pick mode; -1 in layerIndex and pointIndex means no layer or point is selected.
     * setDocument and velocityToLayer call this so that editing starts from a clean state.
     */
    private void nonFunction() {
    	layerdoc.pickType = LayerDoc.NONFUNCTION;
    	layerdoc.lineActive = false;
    	layerdoc.layerIndex = -1;
    	layerdoc.pointIndex = -1;
    	layerplot.clearLine();
    }
    
    private void smoothLayer() {
    	layerdoc.pickType = LayerDoc.SMOOTHLAYER;
    }
    
    private void undo() {
    	if (layerdoc.getUndoSet()) {
    	}
    }
    
    private void redo() {
    	if (layerdoc.getRedoSet()) {
    	}
    }
    
    /**
     * Once colorBar is null, a PlotOpenedTask that runs afterwards returns at its first check
     * instead of rebuilding.
     */
    public void dispose() {
    	doc = null;
    	colorBar = null;   	
    	super.dispose();
    }

    public void documentClosed() {
    }
    
    public void documentOpened(String name) {
    }
    
    /**
     * Rebuilds the whole plot on a new thread; exportCGM and print call this after they produce
     * output.
     */
    public void updateDocument() {
    	PlotOpenedTask t = new PlotOpenedTask(this);
    	t.start();
    }
    
    /** 
     * Draw color bar and model grid. 
     */
    class PlotOpenedTask extends Thread {
    	/**
    	 * The view registered as the new color bar's listener; it is the same object as the
    	 * enclosing instance.
    	 */
    	GridModelView view;
    	PlotOpenedTask(GridModelView gridView) {
    		view = gridView;
    	}
    	/**
    	 * The steps run in a fixed order: pause 100 ms, replace the color bar, replace the center
    	 * component, attach the three line layers, draw overlays, then lay out again. The color
    	 * bar must exist before the GridPlot, because the new plot is built with it.
    	 */
    	public void run() {
            try {
                sleep(100);	//pause 100 millisecond
            } catch (Exception e) {
            }
            
            // colorBar is null only after dispose, so a rebuild started just before disposal does
            // nothing.
            if(colorBar == null) return;
            remove(colorBar);
            // Ray density gets a "Ray Count" bar, iunit of 10 or more gets a "Value" bar over the
            // view range, and anything else gets a velocity bar. Where isVeloRangeOpen is set the
            // view range is used, otherwise the document's own minimum and maximum.
            if (app != null && app.isRayDensity) {
            	if (doc.isVeloRangeOpen)	// all velocity values
            		colorBar = new ColorBarPlot("Ray Count", colorModel, doc.getViewMinVelocity(), doc.getViewMaxVelocity());
            	else	//local velocity values
            		colorBar = new ColorBarPlot("Ray Count", colorModel, doc.getMinVelocity(), doc.getMaxVelocity());
            }
            else if(doc.iunit >= 10) {
            	colorBar = new ColorBarPlot("Value", colorModel, doc.getViewMinVelocity(), doc.getViewMaxVelocity(), 2);
            }
            else {
            	if (doc.isVeloRangeOpen)	// all velocity values
                	colorBar = new ColorBarPlot(colorModel, doc.getViewMinVelocity(), doc.getViewMaxVelocity());
                else 	//local velocity values
                	colorBar = new ColorBarPlot(colorModel, doc.getMinVelocity(), doc.getMaxVelocity());
            }
            colorBar.addListener(view);
            add(colorBar, BorderLayout.WEST);
            layerplot.setColorBar(colorBar);
            
            //remove BackgroundPanel & plotContainer
            if (bkpanel != null) {
            	// On the first build bkpanel still fills the center and is discarded for good;
            	// later builds find it null and remove the previous GridPlot instead.
            	remove(bkpanel);
            	bkpanel = null;
            } else {
            	remove(plotContainer);
            }
            if (plotContainer != null)
            	plotContainer = null;
            
            // draw colorbar, velocity model, surface line
            plotContainer = new GridPlot(view, doc, colorBar, layerplot);
            add(plotContainer, BorderLayout.CENTER);
            // The fixzone, line and temporary layers are attached in this order on every rebuild,
            // since the new GridPlot starts without them.
            plotContainer.addLineLayer(layerplot.fixzoneLayer);
            plotContainer.addLineLayer(layerplot.lineLayer);
            plotContainer.addLineLayer(layerplot.tempLayer);
            // Ray-density views hide the layer lines; all other views show them, overriding any
            // earlier toggle by onOffLayer.
            if (app != null && app.isRayDensity) {
            	onLayer = false;
            	layerplot.lineLayer.setVisible(onLayer);
            }
            else {
            	onLayer = true;
            	layerplot.lineLayer.setVisible(onLayer);
            }
            
            // wells, rays, reflectors
            drawSRDLine();

            // Overlays are drawn only when their source exists: wells loaded here, and ray or
            // reflector file names set on the app.
            if (wells != null)
            	drawWells();
            if (app != null && app.rayFileName != null)
            	drawRayLines();
            if (app != null && app.reflectorFileName != null)
            	drawReflectorLines();	
            
            if (app != null && app.geometryOn)
            	plotContainer.onGeometry();
            
            // Components were removed and added, so layout is invalidated and redone before
            // repainting.
            invalidate();
            validate();
            repaint();
            // After the first automatic show, firstTime stays false, so later rebuilds do not fire
            // the property change again.
            if (firstTime && app != null && app.autoShow) {            
            	app.firePropertyChange(true, "GridModelShow");
            	firstTime = false;
            }
    	}
    }
    
    /**
     * Adds a blank color bar on the west and the background panel in the center. The key listener
     * lets keyPressed delete points while a layer is being added.
     */
    private void init() {
        BorderLayout layout = new BorderLayout();
        this.setLayout(layout);
        colorBar = new ColorBarPlot();
        add(colorBar, BorderLayout.WEST);
        plotContainer = new GridPlot();
        add(bkpanel, BorderLayout.CENTER);
        this.setBackground(Color.GRAY);	
        createMenus();
        createToolBars();	
        addKeyListener(this);
    }

    /**
     * Redraws the grid with the new color mapping, draws the wells again on top, then clears the
     * status text and progress.
     */
    public void colorBarChanged() {
        plotContainer.drawGraphic();
       
        if (wells != null)
        	drawWells();
       
        setProgressBar(0.0f, "");
    }    
    
    /**
     * Shows the cut value in the status text and resets progress to zero.
     */
    public void colorBarCutMessage(float f) {
        setProgressBar(0.0f, " " + f);
    }
    
    /**
     * Zero insets let the color bar and the plot reach the edges of the view.
     */
    public Insets getInsets() {
        return new Insets(0, 0, 0, 0);
    }
    
    public void mouseMoved(float x, float z) {
        getStatusBar().setText("Position (" + x + ", " + z + ")");
    }
    
    public void setProgressBar(float v, String str) {
        getStatusBar().setText(str);
        getStatusBar().setProgressValue(v);
    }
    
        
    /**
     * Does nothing beyond storing doc unless the document is open. Otherwise it hands layerdoc the
     * model extent, velocity range, cell size and grid counts before the plot is built. The task
     * is run with run() rather than start(), so the plot is built on the caller's thread and
     * exists when this method returns.
     */
    public void setDocument(GridModelDoc doc) {
        this.doc = doc;

        if (doc.isOpen()) {
        	nonFunction();
        	layerdoc.setParameters(doc.getXMin(), doc.getXMax(), doc.getZMin(), doc.getZMax(),
        			doc.getMinVelocity(), doc.getMaxVelocity(), 
					doc.getCellWidth(), doc.getCellHeight(),
					doc.getColumns(), doc.getRows());
        	layerplot.updatePlot();
            doc.addStatusListener(this);
            PlotOpenedTask t = new PlotOpenedTask(this);
            t.run();
        }
    }
    
    public void drawWells() {
    	plotContainer.drawWells(wells);
    }
    
    public void drawRayLines() {
    	plotContainer.drawRayLines();
    }
    
    public void drawReflectorLines() {
    	plotContainer.drawReflectorLines();
    }
    
    public void disableRaypath() {
    	plotContainer.disableRaypath();
    }
    
    /**
     * Unlike the other draw methods, this one tolerates a null plotContainer.
     */
    public void drawSRDLine() {
    	if (plotContainer != null)
    		plotContainer.drawSRDLine();
    }   
    /**
     * The StatusListener callbacks come from doc during long operations and drive the status bar's
     * wait state, text and progress.
     */
    public void statusBegin() {
        getStatusBar().startWait(" ");
    }
    
    public void statusComplete() {
        getStatusBar().endWait();
    }
    
    public void statusUpdate(float v, String msg) {
        StatusBar sb = getStatusBar();
        sb.setText(msg);
        sb.setProgressValue(v);
    }
    
    public void statusUpdate(float v) {
        StatusBar sb = getStatusBar();
        sb.setProgressValue(v);
    }
    
    public void setProgressBar(float v) {
        StatusBar sb = getStatusBar();
        sb.setProgressValue(v);
    }
    
    public void setPlotSize(float w, float h) {
    	frameW = w;
        frameH = h;
        if(plotContainer != null)
            plotContainer.setNewBounds();
    }

    /**
     * Samples grid velocities onto the points of the currently active line.
     */
    public void setVelocityToLayer() {
    	Line line = layerdoc.activeLine;
    	setVelocityToLayer(line);
    }

    /**
     * saveLine calls this so that every layer carries current grid velocities when it is written.
     */
    public void setVelocityToAllLayer() {
    	int nLayer = layerdoc.getLayerCount();
    	for (int i = 0; i < nLayer; i++) {
    		Line line = layerdoc.getLayer(i);
        	setVelocityToLayer(line);
    	}
    }
    /** This function finds the velocity for each layer 
     *  1. Obtain  column location and z depth from user specified line location
     *  2. Assign layer velocity to what is in the grid[] for that location
     *  3. grid[] is the whole velocity matrix and points.z is the layer line nodes
     */
    public void setVelocityToLayer(Line line) {

    	// Each view point is mapped to the grid cell that contains it, and that cell's velocity is
    	// stored in the point's z; the point's y holds depth.
    	int nx = doc.getColumns();
    	float dx = doc.getCellWidth();
        float dz = doc.getCellHeight();
        float xMin = doc.getXMin();
        float zMin = doc.getZMin();
        float[] grid = doc.getGrid();
    	
    	int np = line.getViewPointCount();
    	Point p;
    	for (int ip = 0; ip < np; ip++) {
    		p = line.getViewPoint(ip);
    		
    		// The int cast truncates toward zero. With xMin=0, dx=10, zMin=0, dz=5 and nx=100, the
    		// point (25, 12) gives i=2 and j=2, so index=202.
    		int i = (int) ((p.x-xMin)/dx);
    		int j = (int) ((p.y-zMin)/dz);
    		
    		int index = nx*j+i;  // i and j are column & row locations
    								
    		// Indices outside the array are clamped to the first or last cell, so points above or
    		// beyond the grid take the velocity of a corner cell.
    		if (index < 0) 
    			index = 0;
    		else if (index >= grid.length)
    			index = grid.length-1;
    		p.z = grid[index];
    	}
    }

    /**
     * A cancelled dialog gives a null name and returns; the "GridModel" property change fires only
     * when doc.saveGrid reports success.
     */
    public void saveGrid() {
    	String fileName = null;
		Frame frame = JOptionPane.getFrameForComponent(this);

		TomoFileDialog fileDialog = new TomoFileDialog(frame, "Save Model", FileDialog.SAVE, "*.mdl");
		fileName = fileDialog.getFileName();
		if(fileName == null)
			return;
		 
		if (doc.saveGrid(fileName)) {
			app.firePropertyChange(true, "GridModel");
		}
		
    }
    
    /** If bLoadIn is true, a .lay file is chosen in a dialog and the lines are marked dirty,
     *  otherwise the last used .lay file is loaded.
     * 
     * @param bLoadIn
     */
    public void loadLine(boolean bLoadIn) {
    	String fileName = null;
        if (!bLoadIn) {
        	fileName = FileNameManager.getLastFileName(".lay");
        } else {
        	Frame frame = JOptionPane.getFrameForComponent(this);
    		TomoFileDialog fileDialog = new TomoFileDialog(frame, "Load Line File", FileDialog.LOAD, "*.lay");
    		fileName = fileDialog.getFileName();
        }
        if(fileName == null)
	    	return;
	    // Lines are replaced from the file before the plot is refreshed. Only a file the user
	    // picked marks the lines dirty; reloading the last used file does not.
	    layerdoc.loadLines(fileName);
	    if (bLoadIn)
	    	layerdoc.lineDirty = true;
	    // After the plot refresh, checkLayerInModel warns about lines that have no point inside
	    // the model rectangle.
	    layerplot.updatePlot();
	    
	    //check layer that off velocity region
	    checkLayerInModel();
    }
    
    /**
     * Velocities are sampled onto every layer and the layers are sorted before writing, so the
     * saved file reflects the current grid.
     */
    public void saveLine(Frame frame, String fileName) {
    	setVelocityToAllLayer();
    	layerdoc.sortLayer();
    	layerdoc.saveLines(fileName, frame);
        app.firePropertyChange(true, "GridModel");
    }
    
    /**
     * Recomputes the velocity range from the grid, passes it on to layerdoc, and labels the bar
     * either with the view range or with the computed range rounded outward by DataRound.
     */
    private void updateColorBar() {
        doc.calcVelocityRange();
    	layerdoc.setMinVelocity(doc.getMinVelocity());
        layerdoc.setMaxVelocity(doc.getMaxVelocity());
        
        if (doc.isVeloRangeOpen) {
        	colorBar.updateLabel(doc.getViewMinVelocity(), doc.getViewMaxVelocity());
        }
        else {
        	DataRound r = new DataRound();
        	float vMin = r.roundDown(doc.getMinVelocity());
        	float vMax = r.roundUp(doc.getMaxVelocity());
        	colorBar.updateLabel(vMin, vMax);
        }
    }
    
    /**
     * Unlike updateColorBar, this does not recompute the range; for iunit of 10 or more it labels
     * with the original minimum and maximum values. It then redraws the grid and the wells.
     */
    public void updateColorBar2() {
    	if (doc.isVeloRangeOpen) {
        	colorBar.updateLabel(doc.getViewMinVelocity(), doc.getViewMaxVelocity());
        }
    	else {
    		if (doc.iunit < 10) {
    			DataRound r = new DataRound();
    			float vMin = r.roundDown(doc.getMinVelocity());
    			float vMax = r.roundUp(doc.getMaxVelocity());
    			colorBar.updateLabel(vMin, vMax);
    		}
    		else {
    			colorBar.updateLabel(doc.getOriginalMinValue(), doc.getOriginalMaxValue());
    		}
    	}
        
    	plotContainer.drawGraphic();
    	if (wells != null)
    		drawWells();
    }
    
    /**
     * Lines of type 2 never trigger an update. After confirmation, the region between the active
     * line and the layer at layerIndex is filled: type 3 lines fill along paired segments, others
     * fill column by column. The velocity -1 makes each column take its velocity from the active
     * line's point.
     */
    public void updateGridModel() {
    	Line line1 = layerdoc.activeLine;
    	if (line1.lineType == 2)
    		return;

    	//ask to user to update grid models.
    	Frame frame = JOptionPane.getFrameForComponent(this);
    	int response=JOptionPane.showConfirmDialog(frame, 
				"Update Grid Model ?",
				"Layer",
				JOptionPane.YES_NO_OPTION, 
				JOptionPane.INFORMATION_MESSAGE);
    	if (response != JOptionPane.YES_OPTION)
    		return;
    	
    	Line line2 = layerdoc.getLayer(layerdoc.layerIndex);
    	if (line1.lineType == 3) {
    		updateGridModel_segment(line1, line2);
    	}
    	else {
    		updateGridModel(line1, line2, -1.0f);
    	}
    }
    
    // velocity -181818 means smoothing instead of filling
    private void updateGridModel(Line line1, Line line2, float velocity) {
    	// The index math requires each line to have one view point per grid column, since point ix
    	// is read for column ix.
    	float zMin = doc.getZMin();
        int nz = doc.getRows();
        int nx = doc.getColumns();
        float dx = doc.getCellWidth();
        float dz = doc.getCellHeight();
        float[] grid = doc.getGrid();
        // Smoothing reads from this untouched copy, so each cell is averaged from original values
        // and not from neighbours already smoothed in this pass.
        float[] tempV = null;
        if (velocity == -181818.0f) {
        	tempV = new float[grid.length];
            System.arraycopy(grid, 0, tempV, 0, grid.length);
        }
        float v = velocity;
        
        for (int ix = 0; ix < nx; ix++) {
        	setProgressBar((float)(ix+1)/nx, "Wait, filling velocity...");
        	Point p1 = line1.getViewPoint(ix);
        	Point p2 = line2.getViewPoint(ix);
        	float x1 = p1.x;
        	float y1 = p1.y;
        	float x2 = p2.x;
        	float y2 = p2.y;
        	// Any negative velocity, the smoothing value included, makes v come from the top
        	// line's point z, which holds the velocity sampled by setVelocityToLayer.
        	if (velocity < 0)
        		v = p1.z;
        	
        	// The depths are swapped so that iy1 <= iy2 no matter which line lies on top.
        	if (y1 > y2) {
        		float temp = y1;
        		y1 = y2;
        		y2 = temp;
        	}
        	
    		// With zMin=0, dz=5, y1=12 and y2=31, rows 2 to 6 are filled; the bound is inclusive,
    		// so the cells holding both boundary points change.
    		int iy1 = (int) ((y1-zMin)/dz);
    		int iy2 = (int) ((y2-zMin)/dz);
        		
        	for (int iy = iy1; iy <= iy2; iy++) {
        		int index = nx*iy+ix;
        		if (index < 0) 
            		index = 0;
            	else if (index >= grid.length)
            		index = grid.length-1;
        		
        		if (velocity == -181818.0f)
        			smoothModel(grid, tempV, ix, iy, nx, nz, index);
        		else
        			grid[index] = v;
        	}
        }
    }
    
    private void updateGridModel_segment(Line line1, Line line2) {
    	// Pairs point i of each line up to the shorter count and treats each pair as a straight
    	// segment, writing line1's point velocity into every cell the segment crosses.
    	int np1 = line1.getViewPointCount();
		int np2 = line2.getViewPointCount();
		int np = Math.min(np1, np2);
		float xMin = doc.getXMin();
        float zMin = doc.getZMin();
        float xMax = doc.getXMax();
        float zMax = doc.getZMax();
        int nz = doc.getRows();
        int nx = doc.getColumns();
        float dx = doc.getCellWidth();
        float dz = doc.getCellHeight();
        // Stepping at a fifth of the cell height samples each row several times, so no row is
        // skipped along a steep segment.
        float dz0 = dz/5.0f;
        float[] grid = doc.getGrid();
        
        for (int i = 0; i < np; i++) {
        	setProgressBar((float)(i+1)/np, "Wait, filling velocity...");
        	Point p1 = line1.getViewPoint(i);
        	Point p2 = line2.getViewPoint(i);
        	float x1 = p1.x;
        	float y1 = p1.y;
        	float x2 = p2.x;
        	float y2 = p2.y;
        	float velocity = p1.z;
        	// x and y are swapped together, so the walk always runs from the shallower endpoint
        	// down to the deeper one.
        	if (y1 > y2) {
        		float temp = x1;
        		x1 = x2;
        		x2 = temp;
        		temp = y1;
        		y1 = y2;
        		y2 = temp;
        	}
        	
        	for (float y = y1; y <= y2; y+=dz0) {
        		// Linear interpolation of x at depth y: from (0, 10) to (40, 20), y=15 gives x=20.
        		float x = x1 + (y-y1)*(x2-x1)/(y2-y1);
        		int ix = (int)((x-xMin)/dx);
        		int iy = (int)((y-zMin)/dz);
        		int index = nx*iy+ix;
        		if (index < 0) 
            		index = 0;
            	else if (index >= grid.length)
            		index = grid.length-1;
        		
        		grid[index] = velocity;
        	}
        }
    }
    
    private void updateGridModel_segment(Line line1, Line line2, float velocity) {
    	// Finds the x range that both lines cover, from the larger first x to the smaller last x,
    	// which presumes each line's points run in increasing x.
    	int np1 = line1.getViewPointCount();
		int np2 = line2.getViewPointCount();
		
		Point p1 = line1.getViewPoint(0);
    	Point p2 = line2.getViewPoint(0);
    	float xmin = Math.max(p1.x, p2.x);
    	p1 = line1.getViewPoint(np1-1);
    	p2 = line2.getViewPoint(np2-1);
    	float xmax = Math.min(p1.x, p2.x);
    	
    	int i11 = 0, i12 = 0;
    	int i21 = 0, i22 = 0;
    	// These four scans find, in each line, the first point at or past xmin and the last point
    	// at or before xmax.
    	for (int i = 0; i < np1; i++) {
    		p1 = line1.getViewPoint(i);
    		if (p1.x >= xmin) {
    			i11 = i;
    			break;
    		}
    	}
    	for (int i = np1-1; i >= 0; i--) {
    		p1 = line1.getViewPoint(i);
    		if (p1.x <= xmax) {
    			i12 = i;
    			break;
    		}
    	}
    	for (int i = 0; i < np2; i++) {
    		p1 = line2.getViewPoint(i);
    		if (p1.x >= xmin) {
    			i21 = i;
    			break;
    		}
    	}
    	for (int i = np2-1; i >= 0; i--) {
    		p1 = line2.getViewPoint(i);
    		if (p1.x <= xmax) {
    			i22 = i;
    			break;
    		}
    	}
    	
    	int i1 = 0;
    	// i2 is the shorter of the two spans, and the loop stops below it, so the last paired
    	// point is not filled.
    	int i2 = Math.min(i12-i11, i22-i21);
    	
    	float xMin = doc.getXMin();
        float zMin = doc.getZMin();
        int nz = doc.getRows();
        int nx = doc.getColumns();
        float dx = doc.getCellWidth();
        float dz = doc.getCellHeight();
        
        // Consecutive paired points are written to consecutive columns starting at ix0. For
        // example, with xMin=0, dx=10 and overlap starting at x=30, ix0=3.
        int ix0 = (int) ((xmin-xMin)/dx);
        float[] grid = doc.getGrid();
        float[] tempV = null;
        // Like the column fill, smoothing works from an unmodified copy of the grid.
        if (velocity == -181818.0f) {
        	tempV = new float[grid.length];
            System.arraycopy(grid, 0, tempV, 0, grid.length);
        }
        
        for (int i = i1; i < i2; i++) {
        	if (velocity == -181818.0f)
        		setProgressBar((float)(i-i1+1)/(i2-i1));
        	
        	p1 = line1.getViewPoint(i+i11);
        	p2 = line2.getViewPoint(i+i21);
        	
        	int ix = ix0 + i;
        	
        	int iy1 = (int) ((p1.y-zMin)/dz);
            int iy2 = (int) ((p2.y-zMin)/dz);
            
        	// There is no depth swap here, so cells are written only where line1's point lies
        	// above line2's.
        	for (int iy = iy1; iy <= iy2; iy++) {
        		int index = nx*iy+ix;
        		if (index < 0) 
            		index = 0;
            	else if (index >= grid.length)
            		index = grid.length-1;
        		
        		if (velocity == -181818.0f)
        			smoothModel(grid, tempV, ix, iy, nx, nz, index);
        		else
        			grid[index] = velocity;
        	}
        }
    }
    
    private void smoothModel(float[] grid, float[] tempV, int ix, int iz, int nx, int nz, int index) {
    	// Air cells, those at or below doc.airVelocity, are left unchanged and are also excluded
    	// from the average.
    	if (grid[index] <= doc.airVelocity)
    		return;
    	// The window spans 2*modelSmoothPoinX+1 columns and 2*modelSmoothPoinZ+1 rows, clipped at
    	// the grid edges. With both set to 1, an interior cell averages 9 snapshot cells, or 7 if
    	// two of them are air.
    	int ix1 = ix - doc.modelSmoothPoinX;
		int ix2 = ix + doc.modelSmoothPoinX;
		if (ix1 < 0)
			ix1 = 0;
		if (ix2 >= nx)
			ix2 = nx-1;
		int iz1 = iz - doc.modelSmoothPoinZ;
		int iz2 = iz + doc.modelSmoothPoinZ;
		if (iz1 < 0)
			iz1 = 0;
		if (iz2 >= nz)
			iz2 = nz-1;
    				
		int m = 0;
		float v = 0;
		for (int iz0 = iz1; iz0 <= iz2; iz0++) {
			for (int ix0 = ix1; ix0 <= ix2; ix0++) {
				int index0 = nx*iz0+ix0;
				if (tempV[index0] <= doc.airVelocity)
					continue;
				v += tempV[index0];
				m++;
			}
		}
		// If every cell in the window is air, m stays 0 and the cell keeps its value.
		if (m > 0) 
			grid[index] = v/m;
    }
    
    /**
     * Runs the object fill on a worker thread so the caller returns at once; the fill waits on
     * gridLock if another grid edit is running.
     */
    public void updateGridModel_object() {
    	updateGridModelObjectTask task = new updateGridModelObjectTask();
    	task.start();	
    }
    
    private class updateGridModelObjectTask extends Thread {
    	/**
    	 * The color range update and the redraw happen inside the lock, after the fill, so they
    	 * see the completed grid.
    	 */
    	public void run() {
    		synchronized (gridLock) {
    		runUpdateGridModelObject();
    		updateColor();
        	setProgressBar(0, "");
    		}
    	}
    }
    /** 
     * Update velocity model grids for objects. 
     */
    private void runUpdateGridModelObject() {
    	// Fills every cell whose corner lies inside the active line's closed outline with that
    	// line's velocity, first limiting the search to the outline's bounding box.
    	Line line = layerdoc.activeLine;
    	
    	int nz = doc.getRows();
        int nx = doc.getColumns();
        float dx = doc.getCellWidth();
        float dz = doc.getCellHeight();
        float[] grid = doc.getGrid();
        
        // The bounds start inverted, minimum at the model maximum and maximum at the model
        // minimum, so the first point sets all four.
        float xMinObject = doc.getXMax();
        float zMinObject = doc.getZMax();
        float xMaxObject = doc.getXMin();
        float zMaxObject = doc.getZMin();
        
        for (int i = 0; i < line.getViewPointCount(); i++) {
        	Point p = line.getViewPoint(i);
        	if (xMinObject > p.x)
        		xMinObject = p.x;
        	if (xMaxObject < p.x)
        		xMaxObject = p.x;
        	if (zMinObject > p.y)
        		zMinObject = p.y;
        	if (zMaxObject < p.y)
        		zMaxObject = p.y;
        }
        
        float xMin = doc.getXMin();
        float zMin = doc.getZMin();
        // With xMin=0 and dx=10, an outline spanning x 23 to 57 scans columns 2 to 5.
        int ix1 = (int) ((xMinObject - xMin)/dx);
        int ix2 = (int) ((xMaxObject - xMin)/dx);
        int iz1 = (int) ((zMinObject - zMin)/dz);
        int iz2 = (int) ((zMaxObject - zMin)/dz);
        
        boolean ok = true;
        for (int j = iz1; j <= iz2; j++) {
        	setProgressBar((float)(j-iz1)/(iz2-iz1), "Wait, filling velocity into object...");
        	int n = nx*j;
        	for (int i = ix1; i <= ix2; i++) {
        		int p = n+i;
        		// The guard stops writes past the last cell. The test point is rebuilt from p as
        		// the cell's top-left corner, xMin+dx*column and zMin+dz*row.
        		if (p < grid.length) {
        			float x = xMin+dx*(p%nx);
        			float y = zMin+dz*(p/nx);
        			ok = layerdoc.inObject(x, y, line);
        			if (ok)
        				grid[p] = line.velocity;
        		}
        	}
        }
        // Only the outline region is redrawn, using the new velocity, rather than the whole grid.
        plotContainer.drawGraphic_update(line.viewPoint, line.velocity);
    }
    
    private void updateGridModel_object2(float gradient) {
    	// Same outline fill as runUpdateGridModelObject, except that the velocity grows with row
    	// distance below the top row of the bounding box.
    	Line line = layerdoc.activeLine;
    	
    	int nz = doc.getRows();
        int nx = doc.getColumns();
        float dx = doc.getCellWidth();
        float dz = doc.getCellHeight();
        float[] grid = doc.getGrid();
        
        float xMinObject = doc.getXMax();
        float zMinObject = doc.getZMax();
        float xMaxObject = doc.getXMin();
        float zMaxObject = doc.getZMin();
        
        for (int i = 0; i < line.getViewPointCount(); i++) {
        	Point p = line.getViewPoint(i);
        	if (xMinObject > p.x)
        		xMinObject = p.x;
        	if (xMaxObject < p.x)
        		xMaxObject = p.x;
        	if (zMinObject > p.y)
        		zMinObject = p.y;
        	if (zMaxObject < p.y)
        		zMaxObject = p.y;
        }
        
        float xMin = doc.getXMin();
        float zMin = doc.getZMin();
        int ix1 = (int) ((xMinObject - xMin)/dx);
        int ix2 = (int) ((xMaxObject - xMin)/dx);
        int iz1 = (int) ((zMinObject - zMin)/dz);
        int iz2 = (int) ((zMaxObject - zMin)/dz);
        
        boolean ok = true;
        for (int j = iz1; j <= iz2; j++) {
        	setProgressBar((float)(j-iz1)/(iz2-iz1), "Wait, filling velocity into object...");
        	int n = nx*j;
        	for (int i = ix1; i <= ix2; i++) {
        		int p = n+i;
        		if (p < grid.length) {
        			float x = xMin+dx*(p%nx);
        			float y = zMin+dz*(p/nx);
        			ok = layerdoc.inObject(x, y, line);
        			// With velocity 2000, gradient 0.5 and dz=10, a cell three rows below the top
        			// gets 2000+0.5*10*3=2015.
        			if (ok)
        				grid[p] = line.velocity+gradient*dz*(j-iz1);
        		}
        	}
        }
        plotContainer.drawGraphic_update(line.viewPoint, line.velocity);
    }
    
    private void updateGridModel_gradient(Line line1, Line line2, float velocity, float gradient) {
    	// Fills each column between the two lines with v0 plus gradient times depth below line1's
    	// point. Like updateGridModel, it reads one view point per column.
    	float zMin = doc.getZMin();
        int nz = doc.getRows();
        int nx = doc.getColumns();
        float dx = doc.getCellWidth();
        float dz = doc.getCellHeight();
        float[] grid = doc.getGrid();
        float v0 = velocity;
        
        for (int ix = 0; ix < nx; ix++) {
        	Point p1 = line1.getViewPoint(ix);
        	Point p2 = line2.getViewPoint(ix);
        	if (velocity < 0)
        		v0 = p1.z;
    		
    		int iy1 = (int) ((p1.y-zMin)/dz);
        	int iy2 = (int) ((p2.y-zMin)/dz);
        	
        	for (int iy = iy1; iy <= iy2; iy++) {
        		// z is the top depth of the row. With p1.y=100, v0=1500, gradient 2, dz=10 and
        		// zMin=0, row 12 gives 1500+2*(120-100)=1540.
        		float z = zMin + dz*iy;
        		float v = v0+gradient*(z-p1.y);
        		int index = nx*iy+ix;
        		if (index < 0) 
            		index = 0;
            	else if (index >= grid.length)
            		index = grid.length-1;
        		grid[index] = v;
        	}
        }
    }
    
    private void updateGridModel_segment_gradient(Line line1, Line line2, float velocity, float gradient) {
    	// Uses the same overlap search and column offset as the segment fill that takes a
    	// velocity, and writes gradient-based values instead of a constant.
    	int np1 = line1.getViewPointCount();
		int np2 = line2.getViewPointCount();
			
		Point p1 = line1.getViewPoint(0);
    	Point p2 = line2.getViewPoint(0);
    	float xmin = Math.max(p1.x, p2.x);
    	p1 = line1.getViewPoint(np1-1);
    	p2 = line2.getViewPoint(np2-1);
    	float xmax = Math.min(p1.x, p2.x);
    	
    	int i11 = 0, i12 = 0;
    	int i21 = 0, i22 = 0;
    	for (int i = 0; i < np1; i++) {
    		p1 = line1.getViewPoint(i);
    		if (p1.x >= xmin) {
    			i11 = i;
    			break;
    		}
    	}
    	for (int i = np1-1; i >= 0; i--) {
    		p1 = line1.getViewPoint(i);
    		if (p1.x <= xmax) {
    			i12 = i;
    			break;
    		}
    	}
    	for (int i = 0; i < np2; i++) {
    		p1 = line2.getViewPoint(i);
    		if (p1.x >= xmin) {
    			i21 = i;
    			break;
    		}
    	}
    	for (int i = np2-1; i >= 0; i--) {
    		p1 = line2.getViewPoint(i);
    		if (p1.x <= xmax) {
    			i22 = i;
    			break;
    		}
    	}
    	
    	int i1 = 0;
    	int i2 = Math.min(i12-i11, i22-i21);
    	
    	float xMin = doc.getXMin();
        float zMin = doc.getZMin();
        int nz = doc.getRows();
        int nx = doc.getColumns();
        float dx = doc.getCellWidth();
        float dz = doc.getCellHeight();
        
        int ix0 = (int) ((xmin-xMin)/dx);
        float[] grid = doc.getGrid();
        float v0 = velocity;
        
        for (int i = i1; i < i2; i++) {
        	p1 = line1.getViewPoint(i+i11);
        	p2 = line2.getViewPoint(i+i21);
        
        	if (velocity < 0)
        		v0 = p1.z;
    		
        	int ix = ix0 + i;
    		int iy1 = (int) ((p1.y-zMin)/dz);
        	int iy2 = (int) ((p2.y-zMin)/dz);
        	
        	for (int iy = iy1; iy <= iy2; iy++) {
        		float z = zMin + dz*iy;
        		float v = v0+gradient*(z-p1.y);
        		int index = nx*iy+ix;
        		if (index < 0) 
            		index = 0;
            	else if (index >= grid.length)
            		index = grid.length-1;
        		grid[index] = v;
        	}
        }
    }

    public void load_image(String filename) {
		imageFileName = filename;
		// Each call flips the overlay alpha: 255 becomes 150, and any other value becomes 255.
		if (plotContainer.alpha == 255) {
			plotContainer.alpha = 150;
		}
		else {
			plotContainer.alpha = 255;
		}
    	plotContainer.updateImage(filename);
	}

    private void traceEditor() {
		if(imageFileName==null || !imageFileName.endsWith(".sgy")) {
			Frame frame = JOptionPane.getFrameForComponent(this);
			JOptionPane.showMessageDialog(frame,
					"No Overlay SEGY ",
					"Warning",
					JOptionPane.WARNING_MESSAGE);
			
		} else {
			plotContainer.traceEditor();
		}
	}

	/**
	 * Both exportCGM and print pass the color bar's inner component together with the plot, then
	 * rebuild the view through updateDocument.
	 */
	public void exportCGM() {
    	PrinterAndCGM cgm = new PrinterAndCGM();
    	cgm.cgm(colorBar._colorBar, plotContainer);
    	updateDocument();
    }
    
    public void print() {
    	PrinterAndCGM printer = new PrinterAndCGM();
    	printer.printer(colorBar._colorBar, plotContainer);
    	updateDocument();
    }

	/**
	 * Backspace and Delete undo the last picked point only while a layer is being added; the
	 * temporary line is redrawn only when a point was actually removed.
	 */
	public void keyPressed(KeyEvent ke) {
		if (layerdoc.pickType == LayerDoc.ADDLAYER &&
				(ke.getKeyCode()==KeyEvent.VK_BACK_SPACE || ke.getKeyCode()==KeyEvent.VK_DELETE)) {
			if (layerdoc.removeLastPoint()) {
				layerplot.drawTempLine(1);
			}
		}
	}
	public void keyReleased(KeyEvent ke) {
	}
	public void keyTyped(KeyEvent ke) {
	}
	
	/**
	 * Taking focus in add-layer mode lets keyPressed receive Backspace and Delete.
	 */
	public void mousePressed() {
		if (layerdoc.pickType == LayerDoc.ADDLAYER)
			this.requestFocus();
	}
	
	private void onOffLayer() {
		onLayer = !onLayer;
		layerplot.lineLayer.setVisible(onLayer);
	}
	
	/**
	 * The dialog is modal, so its fields are read once it closes; they are copied before dispose.
	 * A negative velocity, which is what unparsable text gives, keeps the object's existing
	 * velocity.
	 */
	public void fillVelocity(float x, float y) {
		Frame frame = JOptionPane.getFrameForComponent(this);
		InputVelocityDialog d = new InputVelocityDialog(frame);
		d.pack();
		
		WindowUtil.show(frame, d);
		
		int velocityType = d.velocityType;
		float velocity = d.velocity;
		float gradient = d.gradient;
		
		boolean isOK = d.isOK;
		
		d.dispose();
		d = null;
		
		if (!isOK) {
			return;
		}
		
		Line object = layerdoc.getObject(x, y);
		
		// A constant fill of a clicked object goes through the object task; every other case,
		// including gradient fills of objects, goes through fillVelocityTask.
		if (object != null && velocityType == 1) {
			if (velocity >= 0)
				object.velocity = velocity;
			layerdoc.activeLine = object;
			updateGridModel_object();
		} 
		else {
			fillVelocityTask task = new fillVelocityTask(
					x, y, velocityType, velocity, gradient, object);	
			task.start();
		}
	}
    
	/**
	 * Holds the click position and the dialog values so the fill can run later on its own thread.
	 */
	private class fillVelocityTask extends Thread {
		float x;
		float y;
		int velocityType;
		float velocity;
		float gradient;
		Line object;
		
		public fillVelocityTask(float x, float y, int velocityType, float velocity, float gradient, Line object) {
			this.x = x;
			this.y = y;
			this.velocityType = velocityType;
			this.velocity = velocity;
			this.gradient = gradient;
			this.object = object;
		}
		public void run() {
			synchronized (gridLock) {
				runFillVelocity(x, y, velocityType, velocity, gradient, object);
			}
		}
	}
	
	private void runFillVelocity(float x, float y, int velocityType, float velocity, float gradient, Line object) {
		// A non-null object arrives here only when the dialog type is not 1, so objects on this
		// path always get the gradient fill.
		if (object != null) {
			if (velocity >= 0)
				object.velocity = velocity;
			layerdoc.activeLine = object;
			updateGridModel_object2(gradient);
		}
		else {
			Line topLine = layerdoc.getTopLine(x, y);
			Line bottomLine = layerdoc.getBottomLine(x, y);
			// Type 1 is a constant fill and type 2 a gradient fill; if either bounding line has
			// lineType 3, the segment variant is used. A velocity of -1 makes each column use the
			// top line's point velocity.
			if (velocityType == 1) {
				if (topLine.lineType == 3 || bottomLine.lineType == 3) 
					updateGridModel_segment(topLine, bottomLine, velocity);
				else
					updateGridModel(topLine, bottomLine, velocity);
			}
			else if (velocityType == 2) {
				if (topLine.lineType == 3 || bottomLine.lineType == 3)
					updateGridModel_segment_gradient(topLine, bottomLine, velocity, gradient);
				else
					updateGridModel_gradient(topLine, bottomLine, velocity, gradient);
			}
			// When no top line bounds the click and a surface exists, cells above the surface are
			// reset to air velocity after the fill.
			if (!layerdoc.hasTopLine && plotContainer.surfaceXY!=null) {
				setAirVelocity();
			}
		}
		// The color range is recomputed because the fill may have moved the grid's minimum or
		// maximum.
		updateColor();
		setProgressBar(0, "");
	}
	
	/**
	 * Recomputes the color range, redraws the grid, then draws the wells again on top.
	 */
	public void updateColor() {
		updateColorBar();
        plotContainer.drawGraphic();
        if (wells != null)
        	drawWells();        	
    }
		
	/**
	 * Smoothing runs on a worker thread under gridLock, like the fill tasks.
	 */
	public void smoothVelocity(float x, float y) {
		SmoothModelTask task = new SmoothModelTask(x, y);
		task.start();
	}
		
    private class SmoothModelTask extends Thread {
    	private float x;
    	private float y;
    	
    	public SmoothModelTask(float x, float y) {
    		this.x = x;
    		this.y = y;
    	}
    	
    	/**
    	 * An object at the click is smoothed over its outline; otherwise the band between the top
    	 * and bottom lines is smoothed with the -181818 value. Progress is cleared after the lock
    	 * is released.
    	 */
    	public void run() {
    		synchronized (gridLock) {
    		Line object = layerdoc.getObject(x, y);
			if (object != null) {
				smoothModel_object(object);
			}
			else {
				Line topLine = layerdoc.getTopLine(x, y);
				Line bottomLine = layerdoc.getBottomLine(x, y);
				if (topLine.lineType == 3 || bottomLine.lineType == 3) {
					updateGridModel_segment(topLine, bottomLine, -181818.0f);
				}
				else {
					updateGridModel(topLine, bottomLine, -181818.0f);
				}
			}
			plotContainer.drawGraphic();
    		}
			setProgressBar(0, "");		
    	}
    }
    
    private void smoothModel_object(Line line) {
    	// Replaces each cell whose corner lies inside the outline with a box average taken from a
    	// snapshot of the whole grid.
    	int nz = doc.getRows();
    	int nx = doc.getColumns();
    	float xMin = doc.getXMin();
        float zMin = doc.getZMin();
        float dx = doc.getCellWidth();
        float dz = doc.getCellHeight();
        float[] grid = doc.getGrid();
        
        // The infinite starting bounds let the first point set all four limits.
        float xmin = Float.POSITIVE_INFINITY;
        float xmax = Float.NEGATIVE_INFINITY;
        float zmin = Float.POSITIVE_INFINITY;
        float zmax = Float.NEGATIVE_INFINITY;
        Point p;
        for (int i = 0; i < line.getViewPointCount(); i++) {
        	p = line.getViewPoint(i);
        	if (xmin > p.x)
        		xmin = p.x;
        	if (xmax < p.x)
        		xmax = p.x;
        	if (zmin > p.y)
        		zmin = p.y;
        	if (zmax < p.y)
        		zmax = p.y;
        }
        int ix1 = (int) ((xmin-xMin)/dx);
        // ceil on the upper bounds includes the last, partly covered column and row. With xMin=0,
        // dx=10 and xmax=57, ix2=6.
        int ix2 = (int) Math.ceil((xmax-xMin)/dx);
        int iz1 = (int) ((zmin-zMin)/dz);
        int iz2 = (int) Math.ceil((zmax-zMin)/dz);
        
        // The snapshot is stored as [column][row], unlike the flat row-major grid, so the average
        // never reads cells already smoothed in this pass.
        float[][] tempV = new float[nx][nz];
        for (int iz = 0; iz < nz; iz++) {
        	for (int ix = 0; ix < nx; ix++) {
        		int index = nx*iz+ix;
				tempV[ix][iz] = grid[index];
        	}
        }
        
        for (int ix = ix1; ix <= ix2; ix++) {
        	setProgressBar((float)(ix-ix1)/(ix2-ix1), "Wait, smoothing object...");
        	float x = xMin+dx*ix;
        	int ix11 = ix - doc.modelSmoothPoinX;
			int ix22 = ix + doc.modelSmoothPoinX;
			if (ix11 < 0)
				ix11 = 0;
			if (ix22 >= nx)
				ix22 = nx-1;
			
        	for (int iz = iz1; iz <= iz2; iz++) {
        		float z = zMin+dz*iz;
        		if (layerdoc.inObject(x, z, line)) {
        			int iz11 = iz - doc.modelSmoothPoinZ;
        			int iz22 = iz + doc.modelSmoothPoinZ;
        			if (iz11 < 0)
        				iz11 = 0;
        			if (iz22 >= nz)
        				iz22 = nz-1;
        			
        			// Unlike smoothModel, air cells are not excluded here. The window always
        			// contains the cell itself, so m is at least 1.
        			int m = 0;
        			float v = 0f;
        			
        			for (int iz0 = iz11; iz0 <= iz22; iz0++) {
	        			for (int ix0 = ix11; ix0 <= ix22; ix0++) {
	        				m++;
	        				v += tempV[ix0][iz0];
	        			}
        			}
        			int index = nx*iz+ix;
        			grid[index] = v/m;
        		}
        	}
        }
    }
    
    /**
     * Modal dialog that collects the fill type, velocity and gradient. The defaults of -1 mean
     * "not given", and isOK stays false unless Apply is pressed.
     */
    class InputVelocityDialog extends JDialog {
    	private Frame frame;
    		
    	private JRadioButton constantRBtn;
    	private JRadioButton gradientRBtn;
    	private JTextField velocityText;
    	private JTextField gradientText;
    	
    	public int velocityType = 1;
    	public float velocity = -1.0f;
    	public float gradient = -1.0f;
    	
    	public boolean isOK;
    	    	
    	public InputVelocityDialog(Frame frame) {
    		super(frame, true);
    		this.frame = frame;
    		setTitle("Fill In Velocity");
    		init();
    		
    		// While the constant option is selected, the gradient field is greyed out by giving
    		// its text the background colour; it stays editable.
    		gradientText.setBackground(Color.lightGray);
    		gradientText.setForeground(Color.lightGray);
    	}
    	
    	private void init() {
    		Container contentPane = getContentPane();
    		GridBagLayout layout = new GridBagLayout();
    		GridBagConstraints c  = new GridBagConstraints();
    		contentPane.setLayout(layout);
    		
    		int row = 0;
    		constantRBtn = new JRadioButton("Constant Velocity", true);
    		c.gridx = 0; c.gridy = row++;
			c.weightx = 0.0; c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 10, 0, 10);
			layout.setConstraints(constantRBtn, c);
    		contentPane.add(constantRBtn);
    		ActionListener l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					gradientText.setBackground(Color.lightGray);
					gradientText.setForeground(Color.lightGray);
				}
			};
    		constantRBtn.addActionListener(l);
    		
    		gradientRBtn = new JRadioButton("Constant Gradient");
    		c.gridx = 0; c.gridy = row++;
			c.weightx = 0.0; c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 10, 0, 10);
			layout.setConstraints(gradientRBtn, c);
    		contentPane.add(gradientRBtn);
    		l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					gradientText.setBackground(Color.white);
					gradientText.setForeground(Color.black);
				}
			};
    		gradientRBtn.addActionListener(l);
    		
    		ButtonGroup g = new ButtonGroup();
    		g.add(constantRBtn);
    		g.add(gradientRBtn);
    		
    		JLabel label = new JLabel("Velocity :");
    		// The label and its text field share one grid cell; the field's 70-pixel left inset
    		// places it to the right of the label.
    		c.gridx = 0; c.gridy = row;
			c.weightx = 0.0; c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 10, 0, 10);
			layout.setConstraints(label, c);
    		contentPane.add(label);
    		
    		velocityText = new JTextField(8);
    		c.gridx = 0; c.gridy = row++;
			c.weightx = 0.0; c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 70, 0, 10);
			layout.setConstraints(velocityText, c);
    		contentPane.add(velocityText);
    		
    		label = new JLabel("Gradient :");
    		c.gridx = 0; c.gridy = row;
			c.weightx = 0.0; c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 10, 0, 10);
			layout.setConstraints(label, c);
    		contentPane.add(label);
    		
    		gradientText = new JTextField(8);
    		c.gridx = 0; c.gridy = row++;
			c.weightx = 0.0; c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 70, 0, 10);
			layout.setConstraints(gradientText, c);
    		contentPane.add(gradientText);
    		
    		// Apply and Close share the same cell because only Close advances row; the -70 and 70
    		// left insets push them to either side.
    		JButton okButton = new JButton("Apply");
    		c.gridx = 0; c.gridy = row;
			c.weightx = 0.0; c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.CENTER;
			c.insets = new Insets(20, -70, 10, 0);
			layout.setConstraints(okButton, c);
    		contentPane.add(okButton);
    		l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ok();
				}
			};
    		okButton.addActionListener(l);
    		
    		JButton cancelButton = new JButton("Close");
    		c.gridx = 0; c.gridy = row++;
			c.weightx = 0.0; c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.CENTER;
			c.insets = new Insets(20, 70, 10, 0);
			layout.setConstraints(cancelButton, c);
    		contentPane.add(cancelButton);
    		l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cancel();
				}
			};
    		cancelButton.addActionListener(l);
    	}
    	
    	/**
    	 * Empty or unparsable text gives -1, which callers treat the same as a negative number
    	 * typed in.
    	 */
    	private float getVelocity() {
            float value=0.0f;
    		try {
    			String str = velocityText.getText();
    			value = Float.parseFloat(str);
    		} catch(Exception e) {
    			value = -1.0f;
    		}
    		return value;
        }

        private float getGradient() {
            float value=0.0f;
    		try {
    			String str = gradientText.getText();
    			value = Float.parseFloat(str);
    		} catch(Exception e) {
    			value = -1.0f;
    		}
    		return value;    		
    	}
        
    	/**
    	 * The values are read only on Apply, and isOK is set before hiding so the caller can tell
    	 * Apply from Close.
    	 */
    	private void ok() {
    		velocity = getVelocity();
    		gradient = getGradient();
    		
    		if (constantRBtn.isSelected())
    			velocityType = 1;
    		else if (gradientRBtn.isSelected())
    			velocityType = 2;
    		else
    			velocityType = 0;
    		
    		isOK = true;
    		setVisible(false);
    	}
    	
    	private void cancel() {
    		isOK = false;
    		setVisible(false);
    	}
    }
    
    /**
     * Clears any pick state before opening the dialog that builds a layer from velocity.
     */
    private void velocityToLayer() {
    	nonFunction();
    	Frame frame = JOptionPane.getFrameForComponent(this);
    	buildLayerFromVelocity = new BuildLayerFromVelocityDialog(frame, this);
    	buildLayerFromVelocity.pack();
		WindowUtil.show(frame, buildLayerFromVelocity, 0.1f, 0.15f);

    }
    
    /** 
     * Set well parameter 
     */
    public void setWellParameter(float x0, float y0) {
    	// Nothing happens without loaded wells or when no well lies close enough to the click.
    	if (wells == null)
    		return;
    	
    	int iw = getWell(x0, y0);
    	
    	if (iw == -1)
    		return;
    	
    	WellData well = wells[iw];
    	
    	Frame frame = JOptionPane.getFrameForComponent(this);
    	
        // The click is mapped to pixels in proportion to the plot size, then shifted by the plot's
        // and the frame's positions, plus 100 pixels down. A click midway across an 800-pixel-wide
        // plot gives cx=400 before the shifts.
        int cx = (int)((x0-doc.getXMin())/(doc.getXMax()-doc.getXMin())*plotContainer.getViewDX());
        int cy = (int)((y0-doc.getZMin())/(doc.getZMax()-doc.getZMin())*plotContainer.getViewDZ());
        cx+=plotContainer.getX();
        cy+=plotContainer.getY();
        cx+=frame.getX();
        cy+=frame.getY();
        cx+=0;
        cy+=100;
        
    	WellParameterDialog d = new WellParameterDialog(frame, this, well);
    	d.pack();
    	d.setLocation(cx, cy);
        d.setVisible(true);
    	
    }
    
    public int getWell(float x0, float y0) {
    	// Returns the nearest well whose track passes within a tolerance of the click, or -1 when
    	// none does.
    	int iw = -1;
    	float dd = Float.POSITIVE_INFINITY;
    	
    	// The base tolerance is a fiftieth of the model width, scaled by the well's width: a
    	// 1000-unit model gives 20, and a width of 2 gives 40. A width of zero or less falls back
    	// to 20.
    	float dx0 = (doc.getXMax()-doc.getXMin())/50;
    	
    	int nw = wells.length;
    	for (int i = 0; i < nw; i++) {
    		WellData well = wells[i];
    		
    		float dx = dx0*well.width;
    		if (dx <= 0)
    			dx = dx0;
    		
    		for (int j = 1; j < well.numVel; j++) {
        		Point p1 = well.vels[j-1];
        		Point p2 = well.vels[j];
        		float x1 = p1.x;
        		float y1 = p1.y;
        		float x2 = p2.x;
        		float y2 = p2.y;
        		// Only the first segment whose depth range contains y0 is checked for each well,
        		// which presumes the points run in increasing depth.
        		if (y1 <= y0 && y0 <= y2) {
        			// A horizontal segment would divide by zero in the interpolation, so its first
        			// point's x is used instead.
        			if (y1 == y2) {
        				float d = Math.abs(x1-x0);
        				if (d < dx && dd > d) {
        					dd = d;
        					iw = i;
        				}
        			}
        			else {
        				float x = x1+(y0-y1)*(x2-x1)/(y2-y1);
        				float d = Math.abs(x-x0);
        				if (d < dx && dd > d) {
        					dd = d;
        					iw = i;
        				}
        			}
        			break;
        		}
        	}
    	}
    	return iw;
    }
    
    private void setAirVelocity() {
    	// surfaceXY is read by column index, so it needs at least one entry per grid column.
    	Point[] surfaceXY = plotContainer.surfaceXY;
    	float[] grid = doc.getGrid();
    	 int nz = doc.getRows();
         int nx = doc.getColumns();
         float dz = doc.getCellHeight();
         float z0 = doc.getZMin();
         for (int i = 0; i < nx; i++) {
        	 for (int j = 0; j < nz; j++) {
        		 float z = z0 + dz*j;
        		 // Each column is scanned from the top, and the scan stops at the first row at or
        		 // below the surface, so only cells above the surface become air.
        		 if (z < surfaceXY[i].y) {
        			 int p = nx*j+i;
        			 grid[p] = doc.airVelocity;
        		 }
        		 else {
        			 break;
        		 }
        	 }
         }
    }
    
    public void checkLayerInModel() {
    	// Counts the lines that have no point strictly inside the model rectangle, separately for
    	// each lineType.
    	int nL = 0;  //layer
    	int nS = 0;  //line
    	int nO = 0;  //object
    	float xmin = doc.getXMin();
    	float xmax = doc.getXMax();
    	float zmin = doc.getZMin();
    	float zmax = doc.getZMax();
    	int nLayer = layerdoc.getLayerCount();
    	for (int i = 0; i < nLayer; i++) {
    		Line line = layerdoc.getLayer(i);
    		boolean ok = false;
    		int np = line.getViewPointCount();
    		for (int ip = 0; ip < np; ip++) {
    			Point p = line.getViewPoint(ip);
    			// The comparisons are strict, so a point lying exactly on the model boundary
    			// counts as outside.
    			if (p.x > xmin && p.x < xmax && p.y > zmin && p.y < zmax) {
    				ok = true;
    				break;
    			}
    		}
    		if (!ok) {
    			// lineType 1 counts as a layer and 0 as an object; every other type counts as a
    			// line.
    			if (line.lineType == 1) 
    				nL++;
    			else if (line.lineType == 0)
    				nO++;
    			else
    				nS++;
    		}
    	}
    	// The warning appears only if at least one line is outside, with one message line for each
    	// nonzero count.
    	if (nL > 0 || nS > 0 || nO > 0) {
    		String msg = "";
    		if (nL > 0)
    			msg += "" + nL + " Layer(s) outside of the model.\n";
    		if (nS > 0)
    			msg += "" + nS + " Line(s) outside of the model.\n";
    		if (nO > 0)
    			msg += "" + nO + " Object(s) outside of the model.\n";
    		Frame frame = JOptionPane.getFrameForComponent(this);
    		JOptionPane.showMessageDialog(frame,
    				msg,
        			"Warning",
        			JOptionPane.WARNING_MESSAGE);
    	}
    }
    
    public boolean isLayerOn() {
    	return onLayer;
    }
}
