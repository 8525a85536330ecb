/*
 * Shows a set of P190 geometry files on one depth-coloured 2D map and lets the user step through
 * files and shots, by list, toolbar, timer or map click. The constructor builds the layout and
 * starts a thread that runs loadAll. loadAll reads every file once to keep its shot list and widen
 * a shared x/y/z extent, draws all shots, shows the first file, and then starts another thread
 * that buckets every shot into a 10 by 10 grid for click lookup. Moving to another file goes
 * through loadOneFile, and moving within the current file goes through plot.updateReceiver; both
 * share fileIndex, shotIndex, fileShots and nshot. The lock flag mutes the list listener while the
 * code sets the selection itself, and lock2 blanks map lookups while the grid is built.
 */
package com.torvatec.segd;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.util.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Serves as its own listener: toolbar commands arrive in actionPerformed, file list clicks in
 * valueChanged and colour bar edits in colorBarChanged.
 */
public class P190DataGeometryMap extends JDialog implements ListSelectionListener, ActionListener, ColorBarPlot.Listener {

    /**
     * Created on the first loadOneFile call and reused after that; loadAll uses its own local
     * reader with the same name, so this field is still null while loading runs.
     */
    private P190DataDoc p190FileReader = null;
    private JList nameList;
    private JLabel nameLabel;
    private JPanel mainPlotPane;
    private JPanel plotPane;      // all the object in 2d panel will be in plotPane
    private P190DataPlot plot;
    private P190DataToolBar toolBar; // the toolbar panel
    private ColorBarPlot colorBar;
    StatusBar statusBar;

    /**
     * Paths in list order; an index into this vector is the file index used by every other field.
     */
    private Vector<String> nameV;
    int nfile, totalShots;
    int nshot;
    /**
     * One shot list per file, in nameV order, filled by loadAll and read by the drawing pass and
     * setShotIntoGrid.
     */
    ArrayList<ArrayList<P190DataDoc.SHOT>> fileShotList;
    /**
     * Shots of the file now shown, replaced by loadOneFile; nshot is its size.
     */
    ArrayList<P190DataDoc.SHOT> fileShots;
    /**
     * shotIndex is a 0-based position in fileShots; nextButton sets it to -1 to tell loadOneFile
     * to land on the last shot.
     */
    int shotIndex, fileIndex;
    /**
     * Set while loadOneFile selects the list row, so valueChanged does not reload the same file.
     */
    private boolean lock;
    /**
     * Set while the click grid is being built; getShotFromGrid returns null meanwhile.
     */
    private boolean lock2;
    private Display3dGeometry display3d;
    private DisplayCommonChannel displayCC;
    
    /**
     * Non-null only while auto stepping; autoButton creates it and autoStopButton clears it.
     */
    private javax.swing.Timer timer = null;
    private int delayTime = 1000;
    
    /**
     * Combined source and receiver extent over all files; setShotIntoGrid later widens x and y by
     * 1% on each side.
     */
    float xmin, xmax, ymin, ymax, zmin, zmax;
    private String unit = "";
    
    /**
     * Grid of nx by ny cells of size dx by dy; ddx and ddy are 1% of the unpadded ranges and bound
     * how far a click may be from a shot.
     */
    private int nx, ny;
    private float dx, dy, ddx, ddy;
    private ArrayList<P190DataDoc.SHOT>[][] gridList; 
    
    /**
     * The dialog is laid out and shown before any file is read, so progress appears in the status
     * bar while loadAll runs.
     */
    public P190DataGeometryMap(JDialog parent, Vector<String> nameV) {

        super(parent, false);
        setTitle("P190 Geometry Map");

        this.nameV = nameV;
        nfile = nameV.size();
        
        nameList = new JList(nameV);
        nameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        setSize(1400, 1000);
        getContentPane().setLayout(new BorderLayout());
        setPanel();
        
        WindowUtil.show(parent, this);
        WindowListener l = new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                exit();
            }
        };
        this.addWindowListener(l);

        // Loading runs off the calling thread so the constructor returns at once.
        new Thread() {

            public void run() {
                loadAll();
            }
        }.start();
    }

    /**
     * Builds the left file list and the right mainPlotPane, which holds plotPane with the label
     * above the plot; loadAll later adds the colour bar (west) and tool panel (north) to plotPane,
     * and the view methods swap what mainPlotPane holds.
     */
    private void setPanel() {

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setDividerLocation(400);
        getContentPane().add(splitPane, BorderLayout.CENTER);

        JScrollPane namePane = new JScrollPane(nameList, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
       
        plotPane = new JPanel();
        plotPane.setLayout(new BorderLayout());
        
        mainPlotPane = new JPanel();
        mainPlotPane.setLayout(new BorderLayout());
        mainPlotPane.add(plotPane);
        
        JPanel shotPane = new JPanel();
        shotPane.setLayout(new BorderLayout());
        plotPane.add(shotPane, BorderLayout.CENTER);

        nameLabel = new JLabel(" ");
        JPanel pane = new JPanel();
        pane.setBackground(Color.white);
        pane.add(nameLabel);
        shotPane.add(pane, BorderLayout.NORTH);

        plot = new P190DataPlot(1000, 1000, this);
        shotPane.add(plot, BorderLayout.CENTER);

        splitPane.setTopComponent(namePane);
        splitPane.setBottomComponent(mainPlotPane);
        
        statusBar = new StatusBar();
        getContentPane().add(statusBar, BorderLayout.SOUTH);
        
        toolBar = new P190DataToolBar(this);
        plot.setToolBar(toolBar);
    }
    
    private void exit() {

        this.setVisible(false);
        this.dispose();
    }

    public void dispose() {
        // Auto stepping ends with the dialog, so the timer no longer loads shots into it.
        if (timer != null) {
            autoStopButton();
        }
        super.dispose();
    }

    /**
     * Runs in two passes: the first opens each file to collect shots and extents, the second draws
     * the stored shots without reopening files.
     */
    private void loadAll() {
        
        // Starting at the infinities lets the first file's bounds replace them outright.
        xmin = Float.POSITIVE_INFINITY;
        xmax = Float.NEGATIVE_INFINITY;
        ymin = Float.POSITIVE_INFINITY;
        ymax = Float.NEGATIVE_INFINITY; 
        zmin = Float.POSITIVE_INFINITY;
        zmax = Float.NEGATIVE_INFINITY; 
        totalShots = 0;
        
        fileShotList = new ArrayList(); 
        fileShots = new ArrayList();
        
        P190DataDoc p190FileReader = new P190DataDoc();
        
        // Progress is reported every nstep files; for nfile = 250, nstep = 3 and the text updates
        // at files 4, 7, 10 and so on.
        int nstep = nfile / 100 + 1;
        int istep = 0;
        boolean ok = false;
        
        for (int ifile = 0; ifile < nfile; ifile++) {
            
            if (istep >= nstep) {
                statusBar.setText("Wait, loading file:  " + (ifile+1)+" / " + nfile);
                statusBar.setProgressValue((float) (ifile + 1) / nfile);
                istep = 0;
            }
            istep++;
            
            String p190FileName = nameV.get(ifile);
            // Only the first file is opened with the second flag set, and its grid unit is used as
            // the unit for every file.
            if (ifile == 0) {
                ok = p190FileReader.openFile(p190FileName, true, true, false, true, false);
                unit = p190FileReader.grid_unit;
            } else {
                ok = p190FileReader.openFile(p190FileName, false, true, false, true, false);
            }
            
            // A failed file stops loading here, so the plot, colour bar, list listener and grid
            // are never set up.
            if (!ok) {
                JOptionPane.showMessageDialog(this, p190FileReader.errorMsg, "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            // The reader's shot list for this file is stored; the same reader object then opens
            // the next file.
            fileShotList.add(p190FileReader.shotList);
            
            totalShots += p190FileReader.shotList.size();
           
            // Bounds take both source and receiver extents so every plotted point lies inside the
            // map.
            float x1 = Math.min(p190FileReader.sxMin, p190FileReader.rxMin);
            float x2 = Math.max(p190FileReader.sxMax, p190FileReader.rxMax);         
            float y1 = Math.min(p190FileReader.syMin, p190FileReader.ryMin);
            float y2 = Math.max(p190FileReader.syMax, p190FileReader.ryMax);   
            float z1 = Math.min(p190FileReader.szMin, p190FileReader.rzMin);
            float z2 = Math.max(p190FileReader.szMax, p190FileReader.rzMax);
            
            if(xmin > x1) xmin = x1;
            if(xmax < x2) xmax = x2;
            if(ymin > y1) ymin = y1;
            if(ymax < y2) ymax = y2;
            if(zmin > z1) zmin = z1;
            if(zmax < z2) zmax = z2;
            
        }
        
        // plot geometry in area plot
        plot.setPlotModel(xmin, xmax, ymin, ymax, unit, null);
        
        // The colour bar spans the full depth range of all files; the plot reads symbol colours
        // from it.
        colorBar = new ColorBarPlot("Depth", 2, zmin, zmax, 1);
        colorBar.addListener(this); 
        plotPane.add(colorBar, BorderLayout.WEST);
        plot.setColorBar(colorBar);
        
        istep  = 0;
        statusBar.setText("Wait, drawing geometry ...");
        for (int ifile = 0; ifile < nfile; ifile++) {
            
            if (istep >= nstep) {
                statusBar.setProgressValue((float) (ifile + 1) / nfile);
                istep = 0;
            }
            istep++;
            
            ArrayList<P190DataDoc.SHOT> shots = fileShotList.get(ifile);
            plot.addShotShapes(shots);
        }        
                
        // Shows file 0 at shot 0; loadOneFile reopens that file through the field reader.
        shotIndex = 0;
        fileIndex = 0;
        plotPane.add(toolBar.getToolPanel(), BorderLayout.NORTH);
        loadOneFile(0, 0);
        plot.invalidatePlotLayer();
        nameLabel.setText(nameV.get(0));
        
        // Attached only after loading, so clicks in the list earlier have no effect.
        nameList.addListSelectionListener(this);
        statusBar.setText(" ");
        statusBar.setProgressValue(0);
        plotPane.invalidate();
        plotPane.validate();
        plotPane.repaint();
        
        // initialize grid to map the position
        new Thread() {
            public void run() {
                lock2 = true;
                setShotIntoGrid();
                lock2 = false;
            }
        }.start();
    }
    
    /**
     * Reopens the file and picks the shot. With ishot = -1, the shot is the last one if shotIndex
     * is -1 and the first one otherwise; any other ishot is used as given, falling back to 0 when
     * past the end. Example: ishot = 40 in a 30-shot file gives shot 0.
     */
    private void loadOneFile(int ifile, int ishot) {

        fileIndex = ifile;
        String p190FileName = nameV.get(fileIndex);
        
        if (p190FileReader == null) {          
            p190FileReader = new P190DataDoc(this, statusBar);
        }
       
        if (!p190FileReader.openFile(p190FileName, false, false)) {
            JOptionPane.showMessageDialog(this, p190FileReader.errorMsg, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        fileShots = p190FileReader.shotList;
        nshot = fileShots.size();
        
        if (ishot == -1) {
            if (shotIndex == -1) {
                shotIndex = nshot - 1;
            } else {
                shotIndex = 0;
            }
        } else {
            shotIndex = ishot;
            if (shotIndex >= nshot) {
                shotIndex = 0;
            }
        }
        
        plot.updateFile(fileShots, shotIndex);
        nameLabel.setText(nameV.get(fileIndex));
       
        // Index field shows the file number in component 2 and the shot number in components 1 and
        // 3, both 1-based.
        if (toolBar.getComponent() == 2) {
            toolBar.setIndex(fileIndex + 1);
        } else if (toolBar.getComponent() == 1) {
            toolBar.setIndex(shotIndex+1);
        } else if (toolBar.getComponent() == 3) {
            toolBar.setIndex(shotIndex+1);
        }
        setIDField();
        
        // Without lock the selection change would reach valueChanged and reload the file.
        lock = true;
        nameList.setSelectedIndex(fileIndex);
        lock = false;
        // Both step buttons are re-enabled, clearing any end-of-range disabling done by
        // nextButton.
        toolBar.setEnableButton(true, true);
        
        statusBar.setText(" ");
        statusBar.setProgressValue(0);
    }
    
    /**
     * Pads the x and y extent by 1% per side so a shot on the maximum edge still falls inside the
     * last cell. Example: x from 0 to 1000 gives ddx = 10, padded range -10 to 1010, dx = 102, and
     * x = 1000 lands in cell (1010)/102 = 9.9, that is 9. The padded values overwrite the shared
     * extent fields.
     */
    private void setShotIntoGrid() {
       
        ddx = (xmax-xmin)/100;
        ddy = (ymax-ymin)/100;
        xmin -= ddx;
        xmax += ddx;
        ymin -= ddy;
        ymax += ddy;
        
        nx = 10;
        ny = 10;
        
        dx = (xmax - xmin) / nx;
        dy = (ymax - ymin) / ny;
        
        gridList = new ArrayList[ny][nx];
        
        int nf = fileShotList.size();
        
        for(int i=0; i<nf; i++) {
            
            ArrayList<P190DataDoc.SHOT> shots = fileShotList.get(i);
            int ns = shots.size();
            
            for(int j=0; j<ns; j++) {
                
                P190DataDoc.SHOT s = shots.get(j);
                
                // Cells are chosen from the shot position only; receivers are not bucketed.
                int ix = (int) ((s.x - xmin)/dx);
                int iy = (int) ((s.y - ymin)/dy);
                
                if(gridList[iy][ix] == null) {
                    gridList[iy][ix] = new ArrayList();
                }
                
                // Each shot records its file and position in that file, which gotoSelectedShot
                // uses to jump to it.
                s.file_number = i;
                s.sail_number = j;
                gridList[iy][ix].add(s);
            }
        }
    }
    
    /**
     * Looks only in the cell holding the point and returns the nearest shot whose x and y offsets
     * are both under ddx and ddy; a shot just across a cell border is not found. Example: with
     * ranges of 1000, a click at (500, 500) matches a shot at (505, 497) but not one at (512,
     * 500).
     */
    private P190DataDoc.SHOT getShotFromGrid (float x, float y) {
        
        if(lock2) {
            return null;
        }
        
        int ix = (int) ((x - xmin)/dx);
        int iy = (int) ((y - ymin)/dy);
       
        // The fixed 10 matches nx and ny set in setShotIntoGrid.
        if(ix<0 || ix>=10 || iy<0 || iy>=10) {
            return null;
        }
       
        ArrayList<P190DataDoc.SHOT> shots = gridList[iy][ix];
        if(shots == null) {
            return null;
        }
        
        P190DataDoc.SHOT shot = null;
        float dd = Float.POSITIVE_INFINITY;
        
        for(int i=0; i<shots.size(); i++) {
            P190DataDoc.SHOT s = shots.get(i);
            float dxx = x - s.x;
            float dyy = y - s.y;
            
            if(Math.abs(dxx) < ddx && Math.abs(dyy) < ddy) {
                float d = (float) Math.sqrt(dxx*dxx + dyy*dyy);
                if(dd > d) {
                    dd = d;
                    shot = s;
                }
            }
        }
        
        return shot;
    }
    
    /**
     * A shot in another file triggers a full loadOneFile with its stored indices; a different shot
     * in the current file only redraws receivers; the current shot does nothing.
     */
    public void gotoSelectedShot(float x, float y) {
        
        P190DataDoc.SHOT shot = getShotFromGrid(x, y);
        if(shot == null) {
            return;
        }
        
        if(fileIndex != shot.file_number) {
            loadOneFile(shot.file_number, shot.sail_number);
            showShotMessage();
        } else if(shotIndex != shot.sail_number) {
            shotIndex = shot.sail_number;
            plot.updateReceiver(fileShots, shotIndex);
            toolBar.setIndex(shotIndex+1);
            setIDField();
            showShotMessage();
        }
    }
    
    /**
     * Returns to the 2D map, disposes any 3D or common-channel view, and re-enables the file list
     * that viewCC disabled.
     */
    private void view2d() {
        
        mainPlotPane.removeAll();
        mainPlotPane.add(plotPane, BorderLayout.CENTER);
        mainPlotPane.invalidate();
        mainPlotPane.validate();
        mainPlotPane.repaint();
        
        //dispose any 3d or Common-Channel displays:
        if (display3d != null) {
            display3d.dispose();
        }
        display3d = null;
        
        if (displayCC != null) {
            displayCC.dispose();
        }
        displayCC = null;
        
        nameList.setEnabled(true);
    }

    /**
     * Builds the 3D view on a new thread and swaps it into mainPlotPane; afterwards file and shot
     * changes call its updateFile and updateReceiver.
     */
    private void view3d() {
        
       new Thread() {
            public void run() {
                display3d = new Display3dGeometry(P190DataGeometryMap.this, P190DataGeometryMap.this, P190DataGeometryMap.this);
                
                mainPlotPane.removeAll();
                mainPlotPane.add(display3d, BorderLayout.CENTER);
                mainPlotPane.invalidate();
                mainPlotPane.validate();
                mainPlotPane.repaint();
            }
        }.start();
    }

    /**
     * The file list stays disabled until view2d; the common-channel view is sized to the current
     * plotPane.
     */
    private void viewCC() {
        
        nameList.setEnabled(false);
        
        new Thread() {
            public void run() {
                displayCC = new DisplayCommonChannel(P190DataGeometryMap.this, P190DataGeometryMap.this, plotPane.getWidth(), plotPane.getHeight(), unit);
                
                mainPlotPane.removeAll();
                mainPlotPane.add(displayCC, BorderLayout.CENTER);
                mainPlotPane.invalidate();
                mainPlotPane.validate();
                mainPlotPane.repaint();
            }
        }.start();
        
    }

    /**
     * Ignores events raised by loadOneFile; a new row loads that file at shot 0, or at its last
     * shot if shotIndex is -1.
     */
    public void valueChanged(ListSelectionEvent e) {

        if (lock) {
            return;
        }
        int index = nameList.getSelectedIndex();
        if (index != fileIndex) {
            loadOneFile(index, -1);
            
            if (display3d != null) {
                display3d.updateFile();
            }
        }

    }

    /**
     * r is +1 or -1 and the step is the toolbar interval times r. Component 2 steps files, 1 steps
     * shots within the file, and 3 steps shots and rolls into the next or previous file. Manual
     * steps clamp at the ends, and a press that is already at an end only disables that
     * direction's button. Auto steps wrap instead. Example: 5 files, fileIndex 3, interval 3,
     * forward: manual gives 4, auto gives 0.
     */
    private void nextButton(int r, boolean auto) {
      
        if (!auto) {
            toolBar.setEnableButton(true, true);
        }
        int step = toolBar.getInterval() * r;

        if (toolBar.getComponent() == 2) {

            if (!auto) {
                if (fileIndex == 0 && r == -1) {
                    toolBar.setEnableButton(false, true);
                    return;
                } else if (fileIndex == (nfile - 1) && r == 1) {
                    toolBar.setEnableButton(true, false);
                    return;
                }
                fileIndex += step;
                if (fileIndex < 0) {
                    fileIndex = 0;
                } else if (fileIndex >= nfile) {
                    fileIndex = nfile - 1;
                }
            } else {
                fileIndex += step;
                if (fileIndex < 0) {
                    fileIndex = nfile - 1;
                } else if (fileIndex >= nfile) {
                    fileIndex = 0;
                }
            }
            loadOneFile(fileIndex, -1);
            
            if (display3d != null) {
                display3d.updateFile();
            }
            
        } else if (toolBar.getComponent() == 1) {

            if (!auto) {
                if (shotIndex == 0 && r == -1) {
                    toolBar.setEnableButton(false, true);
                    return;
                } else if (shotIndex == (nshot - 1) && r == 1) {
                    toolBar.setEnableButton(true, false);
                    return;
                }
                shotIndex += step;
                if (shotIndex < 0) {
                    shotIndex = 0;
                } else if (shotIndex >= nshot) {
                    shotIndex = nshot - 1;
                }
            } else {
                shotIndex += step;
                if (shotIndex < 0) {
                    shotIndex = nshot - 1;
                } else if (shotIndex >= nshot) {
                    shotIndex = 0;
                }
            }
            plot.updateReceiver(fileShots, shotIndex);
            toolBar.setIndex(shotIndex + 1);
            setIDField();
         
            if (display3d != null) {
                display3d.updateReceiver();
            }
            
        } else if (toolBar.getComponent() == 3) {
            // Component 3 rolls over to the neighbouring file whatever the step size. Example:
            // shotIndex 1, interval 5, backward gives -4, which is set to -1 so loadOneFile lands
            // on the last shot of the previous file.
            shotIndex += step;
            if (shotIndex < 0) {
                shotIndex = -1;
                fileIndex--;
                if (fileIndex < 0) {
                    fileIndex = nfile - 1;
                }

                loadOneFile(fileIndex, -1);
                
                if (display3d != null) {
                    display3d.updateFile();
                }
                
            } else if (shotIndex >= nshot) {
                shotIndex = 0;
                fileIndex++;
                if (fileIndex >= nfile) {
                    fileIndex = 0;
                }
                loadOneFile(fileIndex, -1);
                
                if (display3d != null) {
                    display3d.updateFile();
                }

            } else {

                plot.updateReceiver(fileShots, shotIndex);
                toolBar.setIndex(shotIndex + 1);
                setIDField();
              
                if (display3d != null) {
                    display3d.updateReceiver();
                }
            }
        }
        // Early returns above skip this, so the status bar keeps its old text at an end.
        showShotMessage();
    }

    /**
     * Recolours plotted symbols after the colour bar range or scale changes.
     */
    public void colorBarChanged() {
        plot.updateSymbolColor(); 
    }
    
    /**
     * Reports the current shot's point number, easting, northing, depth and channel count.
     */
    private void showShotMessage() {
        
        P190DataDoc.SHOT s = fileShots.get(shotIndex);
        String msg = "Shot:    Point Number = " + s.id + "    Map grid Easting = " + s.x+ "    Map grid Northing = " + s.y + "    Depth = " + s.z+ "    Channels = " + s.nr ;
        statusBar.setText(msg);
    }
    
    /**
     * The typed index is 1-based and checked against the file count or the shot count of the
     * current file; an out-of-range value brings an error and restores the field. A file change
     * loads at the first shot unless shotIndex is -1.
     */
    private void indexTextField() {
        int i = toolBar.getIndex();
        if (toolBar.getComponent() == 2) {
            if (i <= 0 || i > (nfile)) {
                JOptionPane.showMessageDialog(this, "File sequence is out of range (1 to " + nfile + ")", "Error", JOptionPane.ERROR_MESSAGE);
                toolBar.setIndex(fileIndex + 1);
                return;
            } else if (i - 1 != fileIndex) {
                fileIndex = i - 1;
                loadOneFile(fileIndex, -1);
            }
        } else if (toolBar.getComponent() == 1 || toolBar.getComponent() == 3) {
            if (i <= 0 || i > (nshot)) {
                JOptionPane.showMessageDialog(this, "Shot sequence is out of range (1 to " + nshot + ")", "Error", JOptionPane.ERROR_MESSAGE);
                toolBar.setIndex(shotIndex + 1);
                return;
            } else if (i - 1 != shotIndex) {
                shotIndex = i - 1;
                plot.updateReceiver(fileShots, shotIndex);
            }
        }
    }
    
    /**
     * Keeps the ID field in step with the shot at shotIndex; fileShots must be loaded first.
     */
    private void setIDField() {
        P190DataDoc.SHOT shot = fileShots.get(shotIndex);
        toolBar.setID(shot.id);
    }
    
    /**
     * Integer.MAX_VALUE from getID is taken as no entry. The search covers the current file only,
     * the first matching point number wins, and a miss shows an error and restores the field.
     */
    private void idTextField() {
        int id = toolBar.getID();
        if(id == Integer.MAX_VALUE) {
            return;
        }
        for (int i = 0; i < nshot; i++) {
            P190DataDoc.SHOT shot = fileShots.get(i);
            if (id == shot.id) {
                if (i != shotIndex) {
                    shotIndex = i;
                    plot.updateReceiver(fileShots, shotIndex);
                }
                return;
            }
        }
        JOptionPane.showMessageDialog(this, "Can't find Source Point Number "+id +" from current file", "Error", JOptionPane.ERROR_MESSAGE);
        setIDField();
    }
    
    /**
     * Cancel or blank input aborts; text that does not parse resets the delay to 1000 ms and
     * values below 1 become 1. The Swing timer fires on the event thread, calling nextButton in
     * wrapping mode each period until stopped.
     */
    private void autoButton(int type) {
        
        String str = JOptionPane.showInputDialog(this, "Delay Time (ms)", String.valueOf(delayTime));
        if (str == null || str.trim().length() == 0) {
            return;
        }
        try {
            delayTime = Integer.parseInt(str);
            if (delayTime < 1) {
                delayTime = 1;
            }
        } catch (Exception e) {
            delayTime = 1000;
        }

        // Step buttons are disabled and the stop button enabled for the whole run.
        toolBar.noneButton.doClick();
        toolBar.setEnableButton(false, false);
        toolBar.setEnableButton2(true);
        
        timer = new javax.swing.Timer(delayTime, new AutoShotListener(type));
        timer.start();
    }
    
    /**
     * Requires a running timer; dispose checks that before calling here.
     */
    private void autoStopButton() {
        toolBar.setEnableButton(true, true);
        toolBar.setEnableButton2(false);
        timer.stop();
        timer = null;
    }
    
    /**
     * Holds the step direction, +1 or -1, for every tick.
     */
    private class AutoShotListener implements ActionListener {

        int type;

        public AutoShotListener(int type) {
            this.type = type;
        }

        public void actionPerformed(ActionEvent evt) {
            nextButton(type, true);
        }
    }

    /**
     * Dispatches on the action command strings sent by the toolbar; commands with empty branches
     * do nothing.
     */
    public void actionPerformed(ActionEvent e) {

        String command = e.getActionCommand();

        if (command.equals("fitButton")) {
            
            toolBar.noneButton.doClick();
            // fit(false) is used only when both plot scales are 1, fit(true) otherwise.
            if(plot.xScale == 1 && plot.yScale == 1) {
                plot.fit(false);
            } else {
                plot.fit(true);
            }

        } else if (command.equals("zoomInButton")) {
            
            toolBar.noneButton.doClick();
            plot.zoomIn();

        } else if (command.equals("zoomOutButton")) {
            
            toolBar.noneButton.doClick();
            plot.zoomOut();

        } else if (command.equals("magnifyButton")) {

        } else if (command.equals("selecttButton")) {
            
        } else if (command.equals("nextButton")) {

            nextButton(1, false);

        } else if (command.equals("prevButton")) {

            nextButton(-1, false);
        
        } else if (command.equals("autoPrevButton")) { 
            autoButton(-1);
        } else if (command.equals("autoNextButton")) { 
            autoButton(1);
        } else if (command.equals("autoStopButton")) { 
            autoStopButton();
        } else if (command.equals("indexTextField")) {

            indexTextField();

        } else if (command.equals("idTextField")) {

            idTextField();        
            
        } else if (command.equals("componentBox")) {

            // After the component changes, the index field switches between file and shot
            // numbering; buttons are re-enabled only when no auto run is active.
            if (toolBar.getComponent() == 2) {
                toolBar.setIndex(fileIndex+1);
            } else if (toolBar.getComponent() == 1) {
                toolBar.setIndex(shotIndex+1);
            } else if (toolBar.getComponent() == 3) {
                toolBar.setIndex(shotIndex+1);
            }
            setIDField();
            if (timer == null) {
                toolBar.setEnableButton(true, true);
            }
        } else if (command.equals("view2dButton")) {

            view2d();

        } else if (command.equals("view3dButton")) {

            view3d();

        } else if (command.equals("viewCCButton")) {

            viewCC();

        } else if (command.equals("lineColor")) {

        } else if (command.equals("lineSize")) {

        } else if (command.equals("delayTime")) {

        } 

    }

}
