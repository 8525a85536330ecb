/*
 * Loads a project's acquisition geometry and shows shots, receivers and midpoints on a map in a
 * non-modal dialog. Menu, button and color-bar callbacks drive shift/rotate transforms, bin (cell)
 * grids, gathers and index building from here. The constructor builds the widgets, creates the
 * GeometryDoc and PlotParameters, then starts a thread that waits one second and calls runPlot to
 * load the project and add the plot. Slow work runs on background threads and returns to the Swing
 * thread through invokeLater. doc.geomType and doc.mouseType are state shared with the document
 * and switched by these handlers.
 */
package com.torvatec.prep.geometry;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.ByteUtil;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class GeometryMapApp extends JDialog implements PropertyChangeListener,
		GeometryMenu.Listener, ColorBarPlot.Listener, GeometryListener {
	public GeometryDoc doc;
	public GeometryMapPlot plot;
	public PlotParameters parms;
	public GeometryMenu menus;
	public GeometryButton buttons;
	private ColorBarPlot colorBar;
	StatusBar statusBar;
	public int interval=1;
	/**
	 * Initial visibility of each symbol type; these are copied into parms and set the menu's check
	 * state, and the on* toggles flip them later.
	 */
	public boolean onShot=true;
	public boolean onReceiver=true;
	public boolean onMidPoint=false;

	public GeometryMapApp(Frame parent, String inProjectName, String thisProjectName,
			ArrayList<String> subProjectNames) {
		super(parent, false);
		this.setTitle("Geometry Map");

		// init must run first, because the statusBar it creates is passed to GeometryDoc below.
		init();
        // When no saved size and position exist under this key, the dialog falls back to 1000x700
        // and is shown relative to the parent.
        if (!FileNameManager.setWindowParmeters(this, "PrepGeometryMapDialog")) {
    		setSize(1000, 700);
            WindowUtil.show(parent, this);
        }
		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exit();
			}
		};
		addWindowListener(l);

		// With no subprojects the dialog works on the current project alone, so the input project
		// name is replaced.
		if(subProjectNames==null) inProjectName=thisProjectName;
		doc = new GeometryDoc(this, statusBar, inProjectName, subProjectNames);
		parms = new PlotParameters(inProjectName);
		parms.onShot=onShot;
		parms.onReceiver=onReceiver;
		parms.onMidPoint=onMidPoint;

    	// plot after a short delay so the dialog is up first
    	new Thread() {
    		public void run() {
    			// An interrupted sleep is ignored and plotting still proceeds; runPlot itself runs
    			// on this background thread.
    			try {sleep(1000);} catch(Exception ex) { }
    			runPlot();
    		}
    	}.start();
	}

	/**
	 * Handles events fired by the symbol color, symbol size and shot interval dialogs registered
	 * below; other property names are ignored.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String prop_name = evt.getPropertyName();
		Object new_value = evt.getNewValue();

		if (prop_name.equals("SymbolColorUpdate"))
			SymbolColorUpdate();
		else if (prop_name.equals("SymbolSizeUpdate"))
			SymbolSizeUpdate();
		else if (prop_name.equals("ShotInterval"))
			shotIntervalUpdate();
	}

	private void init() {
		this.setLayout(new BorderLayout());
		menus = new GeometryMenu(this);
		setJMenuBar(menus.getMenu(onShot, onReceiver, onMidPoint));
		buttons=new GeometryButton(this);
		this.add(buttons.getButton(), BorderLayout.NORTH);
		statusBar = new StatusBar();
		add(statusBar,BorderLayout.SOUTH);
	}

	public void exit() {
        FileNameManager.savedWindowParmeters(this, "PrepGeometryMapDialog");
        setVisible(false);
        dispose();
    }

    private void runPlot() {
		try {
			// If loading fails, plot stays null, and the zoom and fit handlers then do nothing.
			if (!doc.loadProject()) return;
			// A 2D project always shows the original geometry.
			if(!FileNameManager.is3D) doc.geomType=0;
			// Saved parameters and cell lines are loaded into parms and doc before the plot is
			// constructed.
			setInputData();
			checkDatabase(); 
			plot = new GeometryMapPlot(this, statusBar);
			// Only the component change is posted to the Swing thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					add(plot, BorderLayout.CENTER);
					invalidate();
					validate();
					repaint();
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, "Error to run plot.\n"+ex.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

    public void addColorBar(ColorBarPlot newColorBar) {
    	// Any previous color bar is removed so the west slot holds one bar; registering as its
    	// listener routes changes to colorBarChanged.
    	if(colorBar!=null) remove(colorBar);
        add(newColorBar, BorderLayout.WEST);
        colorBar=newColorBar;
        colorBar.addListener(this);

        invalidate();
        validate();
        repaint();
    }

    // ------------------------------------------------------
    public void fitII() {
    	if(plot!=null) plot.oneToOne();
    }
    public void zoomOut() {
    	if(plot!=null) plot.zoomOut();
    }
    public void zoomIn() {
    	if(plot!=null) plot.zoomIn();
    }
    public void magnify() {
    	// Mouse modes used here: 1 magnify, 2 angle, 3 distance, and 0 while the transformed
    	// geometry is shown.
    	doc.mouseType=1;
    }
    public void distance() {
    	// Temporary drawings are kept when switching from magnify mode and cleared from any other
    	// mode.
    	if(doc.mouseType!=1 && plot!=null) plot.clearTemp();
    	doc.mouseType=3;
    	statusBar.setText("");
    }
    public void measureAngle() {
    	if(plot!=null) plot.clearTemp();
    	doc.mouseType=2;
    	statusBar.setText("");
    }
    public void symbolColor() {
    	SymbolColorDialog d = new SymbolColorDialog(this, parms);
        d.pack();
        WindowUtil.show(this, d);
        d.addPropertyChangeListener(this);
    }
    public void symbolSize() {
    	SymbolThicknessDialog d = new SymbolThicknessDialog(this, parms);
        d.pack();
        WindowUtil.show(this, d);
        d.addPropertyChangeListener(this);
    }
    private void SymbolColorUpdate() {
    	plot.updateColor();
    }
    private void SymbolSizeUpdate() {
    	plot.updateSize();
    }
    private void shotIntervalUpdate() {
    	plot.updateByShotInterval();
    }

    //------------------------------------------------------
	private void setInputData() {
		String fileName=FileNameManager.getFileName(doc.projectName, "_prep_geometry_input.txt");
		// A null name means there is no parameter file to load, so the buttons keep their
		// defaults.
		if(fileName==null) return;
		boolean ok=parms.loadParameters(this, fileName);
		if(ok) {
            buttons.setInputData(parms.a, parms.x0, parms.y0, 
            		parms.dx, parms.dy, parms.xmin, parms.ymin, parms.xshift, parms.yshift,
            		parms.ncx, parms.ncy, parms.a1, parms.a2, parms.o1, 
            		parms.o2, parms.oType, parms.a1Type, parms.a2Type, parms.suCell,
            		parms.commonType);
			// Cell lines are built only when both cell sizes are positive; for example, dx=0 skips
			// them.
			if(parms.dx>0 && parms.dy>0) doc.setCellLines(parms, true);
		}
	}
	
	private void checkDatabase() {
		if(doc.receiverMap.size()==0) { }
	}

    //------------------------------------------------------
    public void doTransform() {
    	String fileName=FileNameManager.getFileName(doc.projectName, "_prep_geometry_input.txt");
    	// Parameters are read from the buttons and checked, and nothing happens if they are
    	// rejected.
    	boolean ok=parms.setTranformParameters(this, fileName, buttons); ;
    	if(!ok) return;

    	// go to work
    	new Thread() {
    		public void run() {
    			// The shift/rotate runs off the Swing thread; afterwards the view switches to the
    			// transformed geometry and the toggle button is enabled.
    			doc.shiftRotateShotReceiver(parms.a, parms.x0, parms.y0);

    			SwingUtilities.invokeLater(new Runnable() {
					public void run() {
		    			doc.geomType=1;
		    			displayGeometry();
		    			buttons.srBtn.setEnabled(true);
					}
    			});
    		}
    	}.start();
    }

    // toggles between original (0) and shifted/rotated (1) geometry
    public void undoredoTransform() {
    	// 1 - geomType flips 0 to 1 and 1 to 0.
    	doc.geomType=1-doc.geomType;
		displayGeometry();
     }

    private void displayGeometry() {
		plot.setPlotModel();
		// When a grid is shown, cells are recomputed for the geometry now selected, so the bins
		// follow the displayed coordinates.
		if(plot.hasGridLine()) {
   			doc.setCellLines(parms, true);
			plot.setCellModel();
		}
		plot.updatePaint();
		
		// Angle measurement is allowed only in the original geometry; returning to it restores
		// angle mode if its button is still selected.
		buttons.angleButton.setEnabled(doc.geomType==0);
		if(doc.geomType==1) doc.mouseType=0;
		else if(buttons.angleButton.isSelected()) doc.mouseType=2;
		if(doc.geomType==1) buttons.srBtn.setToolTipText("Display Original Geometry");
		else if(doc.geomType==0) buttons.srBtn.setToolTipText("Display Shift and Rotate Geometry");
		
		// Any gather result belongs to the previous bins, so show/hide is disabled and the color
		// bar removed until setGather runs again.
		buttons.showHideBtn.setEnabled(false);
		buttons.showHideBtn.setSelected(false);

		if(colorBar!=null) {
			remove(colorBar);
			invalidate();
	        validate();
	        repaint();
		}
    }

    //------------------------------------------------------
    public void setCellLines() {
    	String fileName=FileNameManager.getFileName(doc.projectName, "_prep_geometry_input.txt");
    	boolean ok=parms.setCellParameters(this, buttons); ;
    	if(!ok) return;

		// Cells are recomputed and saved to the project's standard parameter file before the cell
		// model is rebuilt.
		doc.setCellLines(parms, true);
	    	
		parms.saveParameters(this, fileName);
		
		plot.setCellModel();

		buttons.showHideBtn.setEnabled(false);
		buttons.showHideBtn.setSelected(false);

		if(colorBar!=null) {
			remove(colorBar);
			invalidate();
	        validate();
	        repaint();
		}
	}

    public void setGather() {
    	// A gather needs bins, so the Create step must have produced grid lines first.
    	if(!plot.hasGridLine()) {
    		String err="Press <Create> Button to Create Bin first.";
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
    		return;
    	}
    	
    	String fileName=FileNameManager.getFileName(doc.projectName, "_prep_geometry_input.txt");
    	boolean ok=parms.setGatherParameters(this, fileName, buttons, false); ;
    	if(!ok) return;

    	// go to work
    	new Thread() {
    		public void run() {
    			applyGather();
    		}
    	}.start();
    }
    
    private void applyGather() {
		// On failure nothing on screen changes; on success the grid model and show/hide button are
		// updated on the Swing thread.
		boolean ok=doc.setCellGatherData(parms);
		if(!ok) return;

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				plot.setGridModel();
				buttons.showHideBtn.setEnabled(true);
				buttons.showHideBtn.setSelected(false);
			}
		});
    }
    
    public void undoredoGather() {
    	// A selected show/hide button hides both the gather grid and its color bar.
    	boolean b=buttons.showHideBtn.isSelected();
    	plot.undoredoGridModel(!b);
    	colorBar.setVisible(!b);
    }

	public void loadParameters() {
		TomoFileDialog fileDialog=new TomoFileDialog(this, "Load File", 0, "*_prep_geometry_input.txt");
		String fileName=fileDialog.getFileName();
		if(fileName==null) return;
		boolean ok=parms.loadParameters(this, fileName);
		if(ok) {
            buttons.setInputData(parms.a, parms.x0, parms.y0, 
            		parms.dx, parms.dy, parms.xmin, parms.ymin, parms.xshift, parms.yshift,
            		parms.ncx, parms.ncy, parms.a1, parms.a2, parms.o1, 
            		parms.o2, parms.oType, parms.a1Type, parms.a2Type, parms.suCell,
            		parms.commonType);
		}
	}
	public void saveParameters() {
		TomoFileDialog fileDialog=new TomoFileDialog(this, "Save File", 1, "*_prep_geometry_input.txt");
		String fileName=fileDialog.getFileName();
		if(fileName==null) return;
		parms.saveParameters(this, fileName);
	}

	/**
	 * Fills an 80-byte header, so outBuf must hold at least 80 bytes: bytes 0-11 are zero, 12-23
	 * hold angle and origin, 24-47 the cell grid, and 48-79 group 2.
	 */
	public void setHeader(byte[] outBuf) {
		ByteUtil.putLong(0, outBuf, 0);
		ByteUtil.putInt(0, outBuf, 8);

		// Group 1
		if(doc.geomType==0) {
			// The original geometry is written as angle 90 with a zero origin; the transformed one
			// uses the applied angle and origin.
			ByteUtil.putFloat(90.0f, outBuf, 12);
			ByteUtil.putFloat(0, outBuf, 16);
			ByteUtil.putFloat(0, outBuf, 20);
		} else {
			ByteUtil.putFloat(parms.a, outBuf, 12);
			ByteUtil.putFloat(parms.x0, outBuf, 16);
			ByteUtil.putFloat(parms.y0, outBuf, 20);
		}
		ByteUtil.putFloat(parms.dx, outBuf, 24);
		ByteUtil.putFloat(parms.dy, outBuf, 28);
		ByteUtil.putInt(parms.nx, outBuf, 32);
		ByteUtil.putInt(parms.ny, outBuf, 36);
		// The first cell centre is written, not its edge; for example, xmin=100 and dx=25 give
		// 112.5.
		ByteUtil.putFloat(parms.xmin+parms.dx/2.0f, outBuf, 40);
		ByteUtil.putFloat(parms.ymin+parms.dy/2.0f, outBuf, 44);
		
		// Group 2
		ByteUtil.putInt(parms.ncx, outBuf, 48);
		ByteUtil.putInt(parms.ncy, outBuf, 52);
		ByteUtil.putFloat(parms.a1, outBuf, 56);
		// Ranges are stored as widths: a1=10 and a2=40 store 10 and 30, and the same applies to o1
		// and o2.
		ByteUtil.putFloat(parms.a2-parms.a1, outBuf, 60);
		ByteUtil.putInt(0, outBuf, 64);
		ByteUtil.putFloat(parms.o1, outBuf, 68);
		ByteUtil.putFloat(parms.o2-parms.o1, outBuf, 72);
		ByteUtil.putInt(0, outBuf, 76);
	}

	//------------------------------------------------------
	public void cmpIndexFile() {
		String fileName=FileNameManager.getFileName(doc.projectName, "_prep_geometry_input.txt");
		
		// Gather settings are taken from the buttons without the checks setGather applies, and
		// cells are rebuilt with the false flag before saving.
		parms.setGatherParameters_build(buttons);
		doc.setCellLines(parms, false);

		parms.saveParameters(this, fileName);

		// The index dialog opens only after the parameters have been saved to the project file.
		BuildIndexDialog d = new BuildIndexDialog(this);
	    d.pack();
	    WindowUtil.show(this, d);
	}

	//------------------------------------------------------
	public void onReceiver() {
		// Each toggle flips the flag and passes the new state to the plot.
		onReceiver=!onReceiver;
		plot.onReceiver(onReceiver);
	}
	public void onShot() {
		onShot=!onShot;
		plot.onShot(onShot);
	}
	public void onMidPoint() {
		onMidPoint=!onMidPoint;
		plot.onMidPoint(onMidPoint);
	}
	public void shotInterval() {
		ShotIntervalDialog d = new ShotIntervalDialog(this, parms);
		// pack replaces this size with the dialog's preferred size.
		d.setSize(65, 30);
        d.pack();
        WindowUtil.show(this, d);
        d.addPropertyChangeListener(this);
	}
	
	public void colorBarChanged() {
		// Redraws the plot with the current color bar after the bar reports a change.
		plot.updateColorBar(colorBar);
	}
}
