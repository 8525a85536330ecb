/*
 * Builds and drives the main window for velocity modelling: it checks the license, creates a
 * status bar and an intvelView, fills the File, View, POSTDM, Options, Colors and Help menus, and
 * then loads the first document on a background thread. Most menu handlers branch on
 * view.displayType: 1 selects the RMS document (rmsdoc), 2 the interval model in intdoc, and 3 or
 * 4 the phantom model, with 3 using layerdoc and 4 using layerdoc_vdcube and vdcubedoc. Dialogs
 * call back through the Listener interfaces and propertyChange. Saves and conversions set
 * isLogChanged, which exit() reads to decide whether a log file is written. Events such as
 * "INTVEL_mdl" and "INTVEL_Close" are broadcast through propertyChangeSupport.
 */
package com.torvatec.thrustLine.intvel;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.DocumentApp;
import com.torvatec.gui.framework.MenuItem;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.LineThicknessDialog;
import com.torvatec.gui.util.SmoothPointDialog;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.thrustLine.rmsvel.SaveModelAsSegy;
import com.torvatec.util.HelpJEditorPane;
import com.torvatec.util.LicenseMgr;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JColorChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;

/**
 * Serves as the application frame and as the callback target of the resize, SEGY import and trace
 * plot dialogs. It also receives property changes from the well log import dialog.
 */
public class intvelApp extends DocumentApp implements ResizeModelDialog.Listener, ImportSegyFileDialog.Listener,
		SegyTracePlotDialog.Listener, PropertyChangeListener {
	/**
	 * Holds the view that owns the RMS, interval, layer and VDCUBE documents and all drawing.
	 * Nearly every method reads it without a null check, so it must stay set until dispose().
	 */
	intvelView view;

	/**
	 * Set when a model is saved or converted, and cleared by saveLogFile(). A log file is written
	 * on exit only while it is true.
	 */
	private boolean isLogChanged = false;

	/**
	 * The title is passed to DocumentApp. init() runs before openFile() because the background
	 * load in OpenDocTask uses the view that init() creates.
	 */
	public intvelApp() {
		super("VELMOD");
		init();
		openFile();
	}

	/**
	 * Validates the license before any UI exists. The status bar is created first because the
	 * view's constructor takes it. The view is installed before the menus and toolbars, since
	 * createToolBars() asks the view for its toolbars and createAppMenus() stores the POSTDM menu
	 * in it.
	 */
	private void init() {
		
		LicenseMgr.validateLicense();
		
        StatusBar statusBar = new StatusBar();
        setStatusBar( statusBar );
		view = new intvelView(statusBar);
		setAppView(view);
		createFileMenuItems();
		createAppMenus();
		createToolBars();
	}

	/**
	 * Builds the File menu items in display order and hands them to the framework as one array.
	 * Each item only forwards to a private handler.
	 */
	private void createFileMenuItems() {
		MenuItem[] fileMenuItems = null;
		int i;

		// Sized for exactly the 19 items added below. Adding an item without raising this size
		// overflows the array at fileMenuItems[i++].
		fileMenuItems = new MenuItem[19];
		i = 0;

		// "DIX Conversion..."
		MenuItem intMenuItem = new MenuItem("DIX Conversion", false, KeyEvent.VK_D, true);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				conversion();
			}
		};
		intMenuItem.addActionListener(l);
		fileMenuItems[i++] = intMenuItem;

		// "Open RMS Velocity Field ..."
		MenuItem loadRMSMenuItem = new MenuItem("Open RMS Velocity Field", true);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadRMSVelocity();
			}
		};
		loadRMSMenuItem.addActionListener(l);
		fileMenuItems[i++] = loadRMSMenuItem;

		// "Open INTVEL Velocity Model..."
		MenuItem loadVELMODMenuItem = new MenuItem("Open INTVEL Velocity Model");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadVELMODVelocity();
			}
		};
		loadVELMODMenuItem.addActionListener(l);
		fileMenuItems[i++] = loadVELMODMenuItem;

		// "Save Velocity Model"
		MenuItem saveMenuItem = new MenuItem("Save Velocity Model", true);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveVelocity();
			}
		};
		saveMenuItem.addActionListener(l);
		fileMenuItems[i++] = saveMenuItem;

		// "Save Velocity As..."
		MenuItem saveAsMenuItem = new MenuItem("Save Velocity Model As");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveVelocityAs();
			}
		};
		saveAsMenuItem.addActionListener(l);
		fileMenuItems[i++] = saveAsMenuItem;

		// "Save As SEGY..."
		MenuItem saveAsSegyMenuItem = new MenuItem("Save Velocity Model To SEGY");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveVelocityAsSegy();
			}
		};
		saveAsSegyMenuItem.addActionListener(l);
		fileMenuItems[i++] = saveAsSegyMenuItem;

		// "Save Horizons"
		MenuItem lineMenuItem = new MenuItem("Save Horizons");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveLines();
			}
		};
		lineMenuItem.addActionListener(l);
		fileMenuItems[i++] = lineMenuItem;

		// "Save Horizons As..."
		MenuItem lineAsMenuItem = new MenuItem("Save Horizons As");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveAsLines();
			}
		};
		lineAsMenuItem.addActionListener(l);
		fileMenuItems[i++] = lineAsMenuItem;

		// "Save As Layer..."
		MenuItem lineAsLayerMenuItem = new MenuItem("Save Horizons As Layer");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveAsLayer();
			}
		};
		lineAsLayerMenuItem.addActionListener(l);
		fileMenuItems[i++] = lineAsLayerMenuItem;

		// "Load  Velocity Model ..."
		MenuItem loadMenuItem = new MenuItem("Load Velocity Model", true);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadVelocity();
			}
		};
		loadMenuItem.addActionListener(l);
		fileMenuItems[i++] = loadMenuItem;

		// "Load Migration Image ..."
		MenuItem loadSegyMenuItem = new MenuItem("Load Migration Image");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadSegy();
			}
		};
		loadSegyMenuItem.addActionListener(l);
		fileMenuItems[i++] = loadSegyMenuItem;

		// "Load Horizons..."
		MenuItem loadLineMenuItem = new MenuItem("Load Horizons");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadLines();
			}
		};
		loadLineMenuItem.addActionListener(l);
		fileMenuItems[i++] = loadLineMenuItem;

		// "Load Datum File ..."
		MenuItem loadDatumMenuItem = new MenuItem("Load Datum File", true);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadDatum();
			}
		};
		loadDatumMenuItem.addActionListener(l);
		fileMenuItems[i++] = loadDatumMenuItem;

		// "Load Strands ..."
		MenuItem loadStrandsMenuItem = new MenuItem("Load RMS Strands File");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadStrands();
			}
		};
		loadStrandsMenuItem.addActionListener(l);
		fileMenuItems[i++] = loadStrandsMenuItem;

		// "Load Well Velocity..."
		MenuItem loadWellMenuItem = new MenuItem("Load Well Velocity File");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadWell();
			}
		};
		loadWellMenuItem.addActionListener(l);
		fileMenuItems[i++] = loadWellMenuItem;

		// "Load SEGY Trace ..."
		MenuItem loadTraceMenuItem = new MenuItem("Load SEGY File");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadTrace();
			}
		};
		loadTraceMenuItem.addActionListener(l);
		fileMenuItems[i++] = loadTraceMenuItem;

		// "Merge VDCUBE"
		MenuItem sumVdcubeMenuItem = new MenuItem("Merge VDCUBE Files", true);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sumVDCUBE();
			}
		};
		sumVdcubeMenuItem.addActionListener(l);
		fileMenuItems[i++] = sumVdcubeMenuItem;

		// "Export CGM ..."
		MenuItem menuItem = new MenuItem("Export to CGM File", true);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cgm();
			}
		};
		menuItem.addActionListener(l);
		fileMenuItems[i++] = menuItem;

		// "Print..."
		menuItem = new MenuItem("Print");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				print();
			}
		};
		menuItem.addActionListener(l);
		fileMenuItems[i++] = menuItem;

		setFileMenuItems(fileMenuItems);
	}

	// ----------------------------------------------------
	private void sumVDCUBE() {
		// Opens the VDCUBE merge dialog, passing 1 as its second argument. The result is not read
		// here.
		Frame frame = JOptionPane.getFrameForComponent(view);
        SelectVdcubeDialog d = new SelectVdcubeDialog(frame, 1 );
		d.pack();
		WindowUtil.show(frame, d);
	}

	// ----------------------------------------------------
	private void smoothPoint() {
		// Opens the smoothing dialog with the grid size of the current model. When intdoc has no
		// grid (nx or nz is 0), it falls back to the RMS grid. The smoothing point counts default
		// to twice intdoc's stepX and stepY, so a step of 5 gives 10.
		Frame frame = JOptionPane.getFrameForComponent(view);

		int nx = view.intdoc.nx;
		int nz = view.intdoc.nz;
		int npx = view.intdoc.stepX * 2;
		int npz = view.intdoc.stepY * 2;
		if (nx == 0 || nz == 0) {
			nx = view.rmsdoc.nx;
			nz = view.rmsdoc.nz;
		}
		// z1t2 is 1 for every display except RMS, which passes 2.
		int z1t2 = 1;
		// display type 1: RMS velocity
		if (view.displayType == 1)
			z1t2 = 2;
		SmoothPointDialog d = new SmoothPointDialog(frame, nx, nz, npx, npz, z1t2);
		d.pack();
		WindowUtil.show(frame, d);
		// The view is registered as the dialog's property listener, so it receives the smoothing
		// result directly instead of this class.
		d.addPropertyChangeListener(view);
	}

	/**
	 * Shows grid size, extent, sampling and velocity range for the current display. RMS values
	 * come from rmsdoc, display 2 uses the interval velocity range of intdoc, and any other
	 * display uses the phantom velocity range of intdoc.
	 */
	private void modelinformation() {
		String nxMsg = null;
		String nzMsg = null;
		String dxMsg = null;
		String dzMsg = null;
		String xminMsg = null;
		String xmaxMsg = null;
		String zminMsg = null;
		String zmaxMsg = null;
		String vminMsg = null;
		String vmaxMsg = null;
		String unitMsg = null;
		int iunit = 0;

		if (view.displayType == 1) {
			// --- RMS velocity ---
			nxMsg = "" + view.rmsdoc.nx;
			nzMsg = "" + view.rmsdoc.nz;
			dxMsg = "" + view.rmsdoc.traceInterval;
			dzMsg = "" + view.rmsdoc.dz;
			xminMsg = "" + view.rmsdoc.traceMinX;
			// The right edge is computed as traceMinX + traceInterval * nx. For example, 1000 +
			// 12.5 * 80 gives 2000.
			float xmax = view.rmsdoc.traceMinX + view.rmsdoc.traceInterval * view.rmsdoc.nx;
			// Rounds to two decimals. The float cast before dividing by 100 keeps the fraction, so
			// 1234.5678 becomes round(123456.78) = 123457, which gives 1234.57.
			xmaxMsg = "" + ((float) Math.round(xmax * 100)) / 100;
			zminMsg = "" + ((float) Math.round(view.rmsdoc.zMin * 100)) / 100;
			zmaxMsg = "" + ((float) Math.round(view.rmsdoc.zMax * 100)) / 100;
			vminMsg = "" + ((float) Math.round(view.rmsdoc.minVelocity * 100)) / 100;
			vmaxMsg = "" + ((float) Math.round(view.rmsdoc.maxVelocity * 100)) / 100;
			iunit = view.rmsdoc.iunit;
		} else if (view.displayType == 2) {
			// --- init velocity ---
			nxMsg = "" + view.intdoc.nx;
			nzMsg = "" + view.intdoc.nz;
			dxMsg = "" + view.intdoc.traceInterval;
			dzMsg = "" + view.intdoc.dz;
			xminMsg = "" + view.intdoc.traceMinX;
			float xmax = view.intdoc.traceMinX + view.intdoc.traceInterval * view.intdoc.nx;
			xmaxMsg = "" + ((float) Math.round(xmax * 100)) / 100;
			zminMsg = "" + ((float) Math.round(view.intdoc.zMin * 100)) / 100;
			zmaxMsg = "" + ((float) Math.round(view.intdoc.zMax * 100)) / 100;
			vminMsg = "" + ((float) Math.round(view.intdoc.minVelocity_int * 100)) / 100;
			vmaxMsg = "" + ((float) Math.round(view.intdoc.maxVelocity_int * 100)) / 100;
			iunit = view.intdoc.iunit;
		} else {
			// --- PHANTOM velocity ---
			nxMsg = "" + view.intdoc.nx;
			nzMsg = "" + view.intdoc.nz;
			dxMsg = "" + view.intdoc.traceInterval;
			dzMsg = "" + view.intdoc.dz;
			xminMsg = "" + view.intdoc.traceMinX;
			float xmax = view.intdoc.traceMinX + view.intdoc.traceInterval * view.intdoc.nx;
			xmaxMsg = "" + ((float) Math.round(xmax * 100)) / 100;
			zminMsg = "" + ((float) Math.round(view.intdoc.zMin * 100)) / 100;
			zmaxMsg = "" + ((float) Math.round(view.intdoc.zMax * 100)) / 100;
			vminMsg = "" + ((float) Math.round(view.intdoc.minVelocity_phantom * 100)) / 100;
			vmaxMsg = "" + ((float) Math.round(view.intdoc.maxVelocity_phantom * 100)) / 100;
			iunit = view.intdoc.iunit;
		}

		// iunit 1 is shown as meter and iunit 2 as feet. Other values set no unit text.
		if (iunit == 1) {
			unitMsg = "meter";
		} else if (iunit == 2) {
			unitMsg = "feet";
		}

		Frame frame = JOptionPane.getFrameForComponent(view);
		String msg = "Model Information  : " + "\n" + "    nx = " + nxMsg + "    nz = " + nzMsg + "\n" + "    xMin = "
				+ xminMsg + "    xMax = " + xmaxMsg + "\n" + "    zMin = " + zminMsg + "    zMax = " + zmaxMsg + "\n"
				+ "    dx = " + dxMsg + "    dz = " + dzMsg + "\n" + "    Minimum Velocity = " + vminMsg + "\n"
				+ "    Maximum Velocity = " + vmaxMsg + "\n" + "    Measurement System = " + unitMsg + "\n" + " ";
		JOptionPane.showMessageDialog(frame, msg, "Model Information", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Shows the header parameters of the loaded migration image. Display 3 reads them from the
	 * SEGY file named in layerdoc, and display 4 from the fields of vdcubedoc. For other displays,
	 * or when no file or reader is present, it returns without a dialog.
	 */
	private void segyinformation() {
		if (view.displayType == 3) {
			// --- Trace Display ---
			if (view.layerdoc.segyFileName == null)
				return;
			try {
				// The returned array is read by position: trace count, sample count, xMin, xMax,
				// dx, zMin, zMax and dz at indexes 0 to 7. The two counts are cast to int for
				// display.
				float[] data = view.vdcubedoc.getTraceParameters(view.layerdoc.segyFileName);
				if (data != null) {

					String nrMsg = "" + (int) data[0];
					String nzMsg = "" + (int) data[1];
					String xminMsg = "" + data[2];
					String xmaxMsg = "" + data[3];
					String dxMsg = "" + data[4];
					String zminMsg = "" + data[5];
					String zmaxMsg = "" + data[6];
					String dzMsg = "" + data[7];
					String unitMsg = "";
					if (view.intdoc.iunit == 1) {
						unitMsg = "(m)";
					} else if (view.intdoc.iunit == 2) {
						unitMsg = "(ft)";
					}

					Frame frame = JOptionPane.getFrameForComponent(view);
					String msg = "POSTDM SEGY Information  : " + "\n" + "\n" + "    Number of Traces = " + nrMsg + "\n"
							+ "    Number of Samples = " + nzMsg + "\n" + "    xMin = " + xminMsg + " " + unitMsg + "\n"
							+ "    xMax = " + xmaxMsg + " " + unitMsg + "\n" + "    dx = " + dxMsg + " " + unitMsg
							+ "\n" + "    zMin = " + zminMsg + " " + unitMsg + "\n" + "    zMax = " + zmaxMsg + " "
							+ unitMsg + "\n" + "    dz = " + dzMsg + " " + unitMsg + "\n" + " ";
					JOptionPane.showMessageDialog(frame, msg, "Model Information", JOptionPane.INFORMATION_MESSAGE);

				} else {
					// A null result is turned into an exception so that it reaches the same error
					// dialog as a read failure.
					throw new java.io.IOException(view.layerdoc.segyFileName);
				}
			} catch (Exception e) {
				// Any failure reading the file is logged and reported in an error dialog.
				Debug.printStackTrace(e);
				Frame frame = JOptionPane.getFrameForComponent(view);
				JOptionPane.showMessageDialog(frame, "Failed to read SEGY information\n" + e, "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
		} else if (view.displayType == 4) {
			// -- VDCUBE ----
			if (view.vdcubedoc.reader == null)
				return;

			String nsMsg = "" + view.vdcubedoc.nShot;
			String nrMsg = "" + view.vdcubedoc.nReceiver;
			String nzMsg = "" + view.vdcubedoc.nSamples;
			String xminMsg = "" + view.vdcubedoc.xMin;
			String xmaxMsg = "" + view.vdcubedoc.xMax;
			String dxMsg = "" + view.vdcubedoc.dx;
			String zminMsg = "" + view.vdcubedoc.zMin;
			String zmaxMsg = "" + view.vdcubedoc.zMax;
			String dzMsg = "" + view.vdcubedoc.dt;
			// The first and last entries of vdcubedoc.velocity are reported as the minimum and
			// maximum. This matches the true extremes only when the array is in ascending order.
			String vminMsg = "" + view.vdcubedoc.velocity[0];
			String vmaxMsg = "" + view.vdcubedoc.velocity[view.vdcubedoc.velocity.length - 1];

			String typeMsg1 = "Velocities";
			// segyType 1 switches the labels from velocities to gradients. The values shown are
			// the same either way.
			if (view.vdcubedoc.segyType == 1)
				typeMsg1 = "Gradients";
			String typeMsg2 = "Velocity";
			if (view.vdcubedoc.segyType == 1)
				typeMsg2 = "Gradient";

			String unitMsg = "";
			if (view.intdoc.iunit == 1) {
				unitMsg = "(m)";
			} else if (view.intdoc.iunit == 2) {
				unitMsg = "(ft)";
			}

			Frame frame = JOptionPane.getFrameForComponent(view);
			String msg = "VDCUBE SEGY Information  : " + "\n" + "\n" + "    Number of " + typeMsg1 + " = " + nsMsg
					+ "\n" + "    Number of Traces = " + nrMsg + "\n" + "    Number of Samples = " + nzMsg + "\n"
					+ "    xMin = " + xminMsg + " " + unitMsg + "\n" + "    xMax = " + xmaxMsg + " " + unitMsg + "\n"
					+ "    dx = " + dxMsg + " " + unitMsg + "\n" + "    zMin = " + zminMsg + " " + unitMsg + "\n"
					+ "    zMax = " + zmaxMsg + " " + unitMsg + "\n" + "    dz = " + dzMsg + " " + unitMsg + "\n"
					+ "    Minimum " + typeMsg2 + " = " + vminMsg + "\n" + "    Maximum " + typeMsg2 + " = " + vmaxMsg
					+ "\n" + " ";

			JOptionPane.showMessageDialog(frame, msg, "Model Information", JOptionPane.INFORMATION_MESSAGE);
		}

	}

	// ---------------------------------------------------
	private void createAppMenus() {
		// Builds five top-level menus in this order: View, POSTDM, Options, Colors and Help. The
		// array size must match the number of menus added through menuIndex.
		JMenu menus[] = new JMenu[5];
		int menuIndex = 0;

		// View Menu
		JMenu viewMenu = new JMenu("View");
		menus[menuIndex++] = viewMenu;

		// "Line Thickness ..."
		JMenuItem lineThicknessMenuItem = new JMenuItem("Line Thickness");
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				view.changeThickness();
			}
		};
		lineThicknessMenuItem.addActionListener(l);
		viewMenu.add(lineThicknessMenuItem);

		// "Line Color"...
		JMenuItem lineColorMenuItem = new JMenuItem("Line Color");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeLineColor(1);
			}
		};
		lineColorMenuItem.addActionListener(l);
		viewMenu.add(lineColorMenuItem);

		// "Fault Color"...
		JMenuItem faultColorMenuItem = new JMenuItem("Fault Color");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeLineColor(2);
			}
		};
		faultColorMenuItem.addActionListener(l);
		viewMenu.add(faultColorMenuItem);

		// "Picking Line Color"...
		JMenuItem pickColorMenuItem = new JMenuItem("Picking Line Color");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeLineColor(3);
			}
		};
		pickColorMenuItem.addActionListener(l);
		viewMenu.add(pickColorMenuItem);

		viewMenu.addSeparator();

		// "Migration Image Control"
		JMenuItem traceEditorMenuItem = new JMenuItem("Migration Image Control");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				view.traceEditor();
			}
		};
		traceEditorMenuItem.addActionListener(l);
		viewMenu.add(traceEditorMenuItem);

		viewMenu.addSeparator();
		// "Well Velocity Width ..."
		JMenuItem wellvelocityMenuItem = new JMenuItem("Well Velocity Width");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				wellVelocityWidth();
			}
		};
		wellvelocityMenuItem.addActionListener(l);
		viewMenu.add(wellvelocityMenuItem);

		// "On / Off Well Velocity ..."
		JMenuItem onOffWellvelocityMenuItem = new JMenuItem("On / Off Well Velocity");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				view.layerplot.onOffWellvelocity();
			}
		};
		onOffWellvelocityMenuItem.addActionListener(l);
		viewMenu.add(onOffWellvelocityMenuItem);

		viewMenu.addSeparator();

		// "SEGY Trace Plot ..."
		JMenuItem traceMenuItem = new JMenuItem("SEGY Trace Plot");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				traceParameter();
			}
		};
		traceMenuItem.addActionListener(l);
		viewMenu.add(traceMenuItem);

		// "On / Off SEGY Trace ..."
		JMenuItem onOffTraceMenuItem = new JMenuItem("On / Off SEGY Trace");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				view.layerplot.onOffTrace();
			}
		};
		onOffTraceMenuItem.addActionListener(l);
		viewMenu.add(onOffTraceMenuItem);

		// POSTDM
		JMenu postdmMenu = new JMenu("POSTDM");
		menus[menuIndex++] = postdmMenu;
		// The view keeps a reference to the POSTDM menu it contributes to.
		if (view != null)
			view.postdmMenu = postdmMenu;
		MenuItem postdmMenuMenuItem = new MenuItem("Poststack Depth Migration");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				view.postDepthMigration();
			}
		};
		postdmMenuMenuItem.addActionListener(l);
		postdmMenu.add(postdmMenuMenuItem);

		// Option Menu
		JMenu optionMenu = new JMenu("Options");
		menus[menuIndex++] = optionMenu;

		// "Restore Model"...
		MenuItem restoreMenuItem = new MenuItem("Restore Original Model");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				restoreVelocity();
			}
		};
		restoreMenuItem.addActionListener(l);
		optionMenu.add(restoreMenuItem);

		optionMenu.addSeparator();

		// "Delete All Layers"...
		MenuItem deleteAllMenuItem = new MenuItem("Delete All Layers");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteAllLayer();
			}
		};
		deleteAllMenuItem.addActionListener(l);
		optionMenu.add(deleteAllMenuItem);

		// "Delete All Phantoms..."
		MenuItem deletePhantomMenuItem = new MenuItem("Delete All Phantoms");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteAllPhantom();
			}
		};
		deletePhantomMenuItem.addActionListener(l);
		optionMenu.add(deletePhantomMenuItem);

		optionMenu.addSeparator();

		// "Modify Model ..."
		MenuItem resizeMenuItem = new MenuItem("Modify Grid Model");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				resizeModel();
			}
		};
		resizeMenuItem.addActionListener(l);
		optionMenu.add(resizeMenuItem);

		MenuItem smoothpointMenuItem = new MenuItem("Model Smooth Points");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				smoothPoint();
			}
		};
		smoothpointMenuItem.addActionListener(l);
		optionMenu.add(smoothpointMenuItem);

		optionMenu.addSeparator();

		// "Model Information"
		MenuItem modelinfoMenuItem = new MenuItem("Model Information");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				modelinformation();
			}
		};
		modelinfoMenuItem.addActionListener(l);
		optionMenu.add(modelinfoMenuItem);

		// "Migration Image Information"
		MenuItem segyinfoMenuItem = new MenuItem("Migration Image Information");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				segyinformation();
			}
		};
		segyinfoMenuItem.addActionListener(l);
		optionMenu.add(segyinfoMenuItem);

		// Color Menu
		menus[menuIndex++] = createColorMenu();

		// Help Menu
		JMenu helpMenu = new JMenu("Help");
		helpMenu.setMnemonic(KeyEvent.VK_H);
		menus[menuIndex++] = helpMenu;
		{
			// The manual is opened from doc/velmod/velmod_Manual.htm under the working directory,
			// given as a file: URL. The help pane runs on its own thread with priority 6, so
			// loading it does not block the menu handler.
			MenuItem helpManualMenuItem = new MenuItem("VELMOD Manual");
			helpMenu.add(helpManualMenuItem);
			l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Frame frame = JOptionPane.getFrameForComponent(view);
					String file = "file:" + System.getProperty("user.dir") + System.getProperty("file.separator")
							+ "doc/velmod/velmod_Manual.htm";
					HelpJEditorPane helpPane = new HelpJEditorPane(frame, file);

					Thread t1 = new Thread((Runnable) helpPane);
					t1.setPriority(6);
					t1.start();
				}
			};

			helpManualMenuItem.addActionListener(l);
		}

		setMenus(menus);
	}

	// ---------------------------------------------------
	private JMenu createColorMenu() {
		JMenu colorMenu = new JMenu("Colors");

		JRadioButtonMenuItem jcColorRainbow = new JRadioButtonMenuItem("Rainbow BP");
		colorMenu.add(jcColorRainbow);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateColor(2);
			}
		};
		jcColorRainbow.addActionListener(l);

		JRadioButtonMenuItem colorRainbowC = new JRadioButtonMenuItem("Rainbow BR");
		colorMenu.add(colorRainbowC);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateColor(3);
			}
		};
		colorRainbowC.addActionListener(l);

		JRadioButtonMenuItem colorRainbow = new JRadioButtonMenuItem("Rainbow PR");
		colorMenu.add(colorRainbow);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateColor(0);
			}
		};
		colorRainbow.addActionListener(l);

		JRadioButtonMenuItem colorFantasy = new JRadioButtonMenuItem("Fantasy");
		colorMenu.add(colorFantasy);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateColor(4);
			}
		};
		colorFantasy.addActionListener(l);

		JRadioButtonMenuItem colorSeismic = new JRadioButtonMenuItem("Seismic");
		colorMenu.add(colorSeismic);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateColor(5);
			}
		};
		colorSeismic.addActionListener(l);

		JRadioButtonMenuItem colorNature = new JRadioButtonMenuItem("Nature");
		colorMenu.add(colorNature);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateColor(1);
			}
		};
		colorNature.addActionListener(l);

		JRadioButtonMenuItem colorGray = new JRadioButtonMenuItem("Gray Scale");
		colorMenu.add(colorGray);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateColor(7);
			}
		};
		colorGray.addActionListener(l);

		// Put the radio buttons in a ButtonGroup.
		ButtonGroup g = new ButtonGroup();
		g.add(colorRainbow);
		g.add(jcColorRainbow);
		g.add(colorRainbowC);
		g.add(colorFantasy);
		g.add(colorSeismic);
		g.add(colorNature);
		g.add(colorGray);

		colorRainbow.setSelected(true);
		colorMenu.addSeparator();

		// "Color Range"...
		JMenuItem colorRangeMenuItem = new JMenuItem("ColorBar Range");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				colorRange();
			}
		};
		colorRangeMenuItem.addActionListener(l);
		colorMenu.add(colorRangeMenuItem);

		return colorMenu;
	}

	// -----------------------
	private void createToolBars() {
		// The toolbars come from the view, so the view must already exist.
		setToolBars(view.getToolBars());
	}

	// ------------------------------------------------------------
	public void dispose() {
		
		// The view is disposed and cleared before the framework tears down the frame.
		if( view != null )
			view.dispose();
		
		view = null;
		super.dispose();
	}

	// ------------------------------------------------------------
	public void documentClosed() {
	}

	// ------------------------------------------------------------
	public void documentOpened(final String fullPath) {
	}

	// ------------------------------------------------------------
	protected void finalize() throws Throwable {
		// Only delegates to the superclass.
		super.finalize();
	}

	// ------------------------------------------------------------
	private void openFile() {
		
		// When the license key is 1, validation is repeated before the first document is opened.
		if( LicenseMgr.getKey() == 1) {
			LicenseMgr.validateLicense();
		}
		
		// The document is opened on a separate thread so the constructor returns without waiting
		// for the file to load.
		OpenDocTask t = new OpenDocTask();
		t.start();
	}

	//
	// -----------------------------
	//
	class OpenDocTask extends Thread {
		public OpenDocTask() {
		}

		public void run() {
			try {
				view.openFile();
			} catch (Exception e) {
				Debug.printStackTrace(e);
				Frame frame = JOptionPane.getFrameForComponent(getAppView());
				JOptionPane.showMessageDialog(frame, "Failed run view\n" + e, "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	// -----------------------------
	private void colorRange() {
		if( view == null )
			return;
			
			
		float vmin = 0;
		float vmax = 0;
		float vminModel = 0;
		float vmaxModel = 0;
		float vminDix = view.intdoc.minDixVelocity;
		float vmaxDix = view.intdoc.maxDixVelocity;
		if (view.displayType == 1) {
			vmin = view.rmsdoc.minColorVelocity;
			vmax = view.rmsdoc.maxColorVelocity;
			vminModel = view.rmsdoc.minVelocity;
			vmaxModel = view.rmsdoc.maxVelocity;
		} else if (view.displayType == 2) {
			vmin = view.intdoc.minColorVelocity_int;
			vmax = view.intdoc.maxColorVelocity_int;
			vminModel = view.intdoc.minVelocity_int;
			vmaxModel = view.intdoc.maxVelocity_int;
		} else if (view.displayType == 3 || view.displayType == 4) {
			vmin = view.intdoc.minColorVelocity_phantom;
			vmax = view.intdoc.maxColorVelocity_phantom;
			vminModel = view.intdoc.minVelocity_phantom;
			vmaxModel = view.intdoc.maxVelocity_phantom;
		} else {
			return;
		}

		Frame frame = JOptionPane.getFrameForComponent(getAppView());
		ColorRangeDialog d = new ColorRangeDialog(frame, vmin, vmax, vminModel, vmaxModel, vminDix, vmaxDix);
		d.pack();
		WindowUtil.show(frame, d, 0, 0.5f);
		// On cancel nothing is written back. The values are read only when isOK is set.
		if (!d.isOK) {
			d.dispose();
			d = null;
			return;
		}
		if (view.displayType == 1) {
			view.rmsdoc.minColorVelocity = d.vmin;
			view.rmsdoc.maxColorVelocity = d.vmax;
		} else if (view.displayType == 2) {
			view.intdoc.minColorVelocity_int = d.vmin;
			view.intdoc.maxColorVelocity_int = d.vmax;
		} else if (view.displayType == 3) {
			view.intdoc.minColorVelocity_phantom = d.vmin;
			view.intdoc.maxColorVelocity_phantom = d.vmax;
		} else if (view.displayType == 4) {
			view.intdoc.minColorVelocity_phantom = d.vmin;
			view.intdoc.maxColorVelocity_phantom = d.vmax;
		}

		d.dispose();
		d = null;
		// Re-applies the current color model so the image is redrawn with the new limits.
		view.updateColor(view.colorModel);
	}

	// -----------------------------
	private void restoreVelocity() {
		view.restoreVelocity();
	}

	// -----------------------------
	private void loadRMSVelocity() {
		// Picks an RMS model file using the "*_rmsvel*_??.mdl" pattern and loads it on a
		// LoadModelTask of type 1.
		Frame frame = JOptionPane.getFrameForComponent(view);
		TomoFileDialog fileDialog = new TomoFileDialog(frame, "Load RMS Velocity File", 0,
				"*_rmsvel*_??.mdl");
		final String fileName = fileDialog.getFileName();
		if (fileName == null || fileName.length() < 1) {
			return;
		}

		// When no project is set, the project name defaults to out.prj in the folder of the chosen
		// file. For example, /data/a_rmsvel_01.mdl gives /data/out.prj.
		if (FileNameManager.projectName == null) {
			File file = new File(fileName);
			String path = file.getParent();
			String name = "out.prj";
			FileNameManager.projectName = path + File.separator + name;
		}

		LoadModelTask t = new LoadModelTask(1, fileName);
		t.start();
	}

	// -----------------------------
	private void loadVELMODVelocity() {
		// Same flow as loadRMSVelocity with the "*.mdl" pattern, including the default project
		// name, but it loads through type 3.
		Frame frame = JOptionPane.getFrameForComponent(view);
		TomoFileDialog fileDialog = new TomoFileDialog(frame, "Load INTVEL Velocity File", 0,
				"*.mdl");
		final String fileName = fileDialog.getFileName();
		if (fileName == null || fileName.length() < 1) {
			return;
		}

		if (FileNameManager.projectName == null) {
			File file = new File(fileName);
			String path = file.getParent();
			String name = "out.prj";
			FileNameManager.projectName = path + File.separator + name;
		}

		LoadModelTask t = new LoadModelTask(3, fileName);
		t.start();
	}

	// -----------------------------
	private void loadVelocity() {
		// Loading into an existing velocity model is offered only for displays 2, 3 and 4. Unlike
		// the two loaders above, it does not set a default project name.
		if (view.displayType != 2 && view.displayType != 3 && view.displayType != 4)
			return;

		Frame frame = JOptionPane.getFrameForComponent(view);
		TomoFileDialog fileDialog = new TomoFileDialog(frame, "Load Velocity File", 0, "*velmod*.mdl");
		final String fileName = fileDialog.getFileName();
		if (fileName == null || fileName.length() < 1)
			return;

		LoadModelTask t = new LoadModelTask(2, fileName);
		t.start();
	}

	/**
	 * Runs one model load on its own thread. type 1 calls view.loadRMSVelocity, 2 calls
	 * view.loadVelocity and 3 calls view.loadVELMODVelocity. Any other value does nothing.
	 */
	class LoadModelTask extends Thread {
		int type;
		String name;

		public LoadModelTask(int type, String name) {
			this.type = type;
			this.name = name;
		}

		public void run() {
			if (type == 1)
				view.loadRMSVelocity(name);
			else if (type == 2)
				view.loadVelocity(name);
			else if (type == 3)
				view.loadVELMODVelocity(name);
		}
	}

	// -----------------------------
	private void loadSegy() {
		view.loadSegy();
	}

	// -----------------------------
	private void saveVelocity() {
		// Saves the current model under its own name. For RMS, it returns if there is no name and
		// asks before overwriting an existing file. For display 2, it delegates to the view. The
		// window title is updated to the saved file name.
		Frame frame = JOptionPane.getFrameForComponent(view);
		if (view.displayType == 1) {
			if (view.rmsdoc.rmsName == null)
				return;
			if ((new File(view.rmsdoc.rmsName)).exists()) {
				int reply = JOptionPane
						.showConfirmDialog(frame, "Overwrite Model File? \n" + view.rmsdoc.rmsName, "Save Model File",
								JOptionPane.YES_NO_OPTION);
				if (reply != JOptionPane.YES_OPTION)
					return;
			}

			view.rmsdoc.saveRMS(frame, view.rmsdoc.rmsName);
			frame.setTitle(view.rmsdoc.rmsName);

		} else if (view.displayType == 2) {
			view.saveInitVelocity();
			frame.setTitle(view.intdoc.intName);

		} else {
			// For the phantom displays, a modified interval model is saved first, then the phantom
			// model. The "INTVEL_mdl" event tells listeners a model was written and marks the log
			// for exit().
			if (view.intvel_dirty)
				view.saveInitVelocity();
			view.savePhantomVelocity(true, 2);
			firePropertyChange( true, "INTVEL_mdl" );
			isLogChanged = true;

			// The title shows the phantom model name, with the migration image file name appended
			// when one is loaded.
			if (view.layerdoc.segyFileName == null)
				frame.setTitle(view.intdoc.phantomName);
			else {
				File file = new File(view.layerdoc.segyFileName);
				String name = view.intdoc.phantomName + " and " + file.getName();
				frame.setTitle(name);
			}
		}
	}

	// -----------------------------
	private void saveVelocityAs() {
		// Writes the model of the current display to a chosen .mdl file: RMS from rmsdoc, display
		// 2 as the initial interval model, and otherwise as the phantom model.
		Frame frame = JOptionPane.getFrameForComponent(view);
		TomoFileDialog fileDialog = new TomoFileDialog(frame, "Save Velocity Model File", 1, "*.mdl");
		final String fileName = fileDialog.getFileName();

		if (fileName == null || fileName.length() < 1)
			return;

		if (view.displayType == 1) {
			view.rmsdoc.saveRMS(frame, fileName);
		} else if (view.displayType == 2) {
			view.intdoc.saveInitVelocity(frame, fileName);
		} else {
			view.intdoc.savePhantomVelocity(frame, fileName, 2);
		}
	}

	// -----------------------------
	private void saveVelocityAsSegy() {
		// Exports the current model as SEGY. It first checks that the sample interval, scaled to
		// the header unit, fits in a signed 16-bit field with a maximum of 32767. It then picks
		// the velocity grid and geometry of the current display and writes the file on a
		// background task.
		Frame frame = JOptionPane.getFrameForComponent(view);

		// the sample interval must fit in the 2-byte trace header
		String time = "*1000";
		float tempdz = view.intdoc.dz;
		// For non-RMS models, intdoc.dz is divided by 1000 here and multiplied by 1000000 below,
		// giving dz * 1000: dz = 10 gives 10000, which fits, while dz = 40 gives 40000 and is
		// refused. RMS dz is multiplied by 1000000 directly, so 0.004 gives 4000.
		float tempDZ = view.intdoc.dz / 1000;
		if (view.displayType == 1) {
			time = "*1000*1000";
			tempdz = view.rmsdoc.dz;
			tempDZ = view.rmsdoc.dz;
		}
		tempDZ = tempDZ * 1000 * 1000;
		if (tempDZ > Short.MAX_VALUE) {
			// The warning shows the raw dz with the factor that was applied, so the user can see
			// the scaled value.
			String msg = "Sample Interval " + tempdz + time + " can't put in 2 bytes trace header";
			JOptionPane.showMessageDialog(frame, msg, "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}

		// ---
		float[][] velocity = (float[][]) null;
		if (view.displayType == 1) {
			velocity = view.rmsdoc.velocity;
		} else if (view.displayType == 2) {
			velocity = view.intdoc.intVelocity;
		} else {
			velocity = view.intdoc.phantomVelocity;
		}
		TomoFileDialog fileDialog = new TomoFileDialog(frame, "Save As SEGY File ", 1, "*.sgy");
		final String fileName = fileDialog.getFileName();

		if (fileName == null || fileName.length() < 1)
			return;

		StatusBar statusBar = getStatusBar();
		// Geometry defaults to intdoc, with dz divided by 1000 and reverseZ set to -1. For RMS,
		// all four values come from rmsdoc unscaled, and reverseZ is 1.
		float x0 = view.intdoc.traceMinX;
		float z0 = view.intdoc.zMin;
		float dx = view.intdoc.traceInterval;
		float dz = view.intdoc.dz / 1000;
		int iunit = view.intdoc.iunit;
		int reverseZ = -1;
		if (view.displayType == 1) {
			x0 = view.rmsdoc.traceMinX;
			z0 = view.rmsdoc.zMin;
			dx = view.rmsdoc.traceInterval;
			dz = view.rmsdoc.dz;
			reverseZ = 1;
		}

		SaveModelAsSegy task = new SaveModelAsSegy(frame, statusBar, fileName, velocity, x0, z0, dx, dz, iunit, reverseZ);
		task.start();
	}

	// -----------------------------
	private void loadLines() {
		view.loadLayers();
	}

	// -----------------------------
	private void loadDatum() {
		// Datum and strands files both go through loadTopo, with 1 for datum and 2 for strands.
		view.loadTopo(1);
	}

	// -----------------------------
	private void loadStrands() {
		view.loadTopo(2);
	}

	// -----------------------------
	private void saveLines() {
		view.saveLines();
	}

	// -----------------------------
	private void saveAsLines() {
		// Horizons can be saved only on display 3 (layerdoc) or display 4 (layerdoc_vdcube), and
		// only when that document exists. Otherwise it returns before showing a file dialog.
		if (view.displayType == 3) {
			if (view.layerdoc == null)
				return;
		} else if (view.displayType == 4) {
			if (view.layerdoc_vdcube == null)
				return;
		} else {
			return;
		}
		Frame frame = JOptionPane.getFrameForComponent(view);
		TomoFileDialog fileDialog = new TomoFileDialog(frame, "Save Horizon File", 1, "*.line");
		final String fileName = fileDialog.getFileName();

		if (fileName == null || fileName.length() < 1)
			return;

		if (view.displayType == 4)
			view.layerdoc_vdcube.saveLines(fileName, frame);
		else
			view.layerdoc.saveLines(fileName, frame);
	}

	// -----------------------------
	private void saveAsLayer() {
		// Same checks as saveAsLines. The layer file is written with saveLines2, which takes
		// intdoc's traceMinX and traceInterval for both displays.
		if (view.displayType == 3) {
			if (view.layerdoc == null)
				return;
		} else if (view.displayType == 4) {
			if (view.layerdoc_vdcube == null)
				return;
		} else {
			return;
		}
		Frame frame = JOptionPane.getFrameForComponent(view);
		TomoFileDialog fileDialog = new TomoFileDialog(frame, "Save As Layer File", 1, "*.lay");
		final String fileName = fileDialog.getFileName();

		if (fileName == null || fileName.length() < 1)
			return;

		if (view.displayType == 4)
			view.layerdoc_vdcube.saveLines2(fileName, frame, view.intdoc.traceMinX, view.intdoc.traceInterval);
		else
			view.layerdoc.saveLines2(fileName, frame, view.intdoc.traceMinX, view.intdoc.traceInterval);
	}

	// -----------------------------------------
	private void changeLineColor(final int type) {
		Frame frame = JOptionPane.getFrameForComponent(view);
		Color color0 = null;
		if (type == 1) {
			color0 = view.plotParameters.layerColor;
		} else if (type == 2) {
			color0 = view.plotParameters.faultColor;
		} else if (type == 3) {
			color0 = view.plotParameters.pickLineColor;
		}

		final Color color = JColorChooser.showDialog(frame, "Choose Color", color0);
		if (color != null) {
			if (type == 1) {
				view.plotParameters.layerColor = color;
				view.plotParameters_vdcube.layerColor = color;
			} else if (type == 2) {
				view.plotParameters.faultColor = color;
				view.plotParameters_vdcube.faultColor = color;
			} else if (type == 3) {
				view.plotParameters.pickLineColor = color;
				view.plotParameters_vdcube.pickLineColor = color;
			}
			view.plotParameters.save();
			view.plotParameters_vdcube.save();
			// Only horizon and fault colors trigger a redraw here.
			if (type == 1 || type == 2)
				view.layerplot.updatePlot();
		}
	}

	// -----------------------------
	private void loadWell() {
		// Well velocity import is offered only on displays 3 and 4. The dialog gets layerdoc's dz
		// and reports back through propertyChange as "UpdateWellVelocity".
		if (view.displayType != 3 && view.displayType != 4)
			return;

		Frame frame = JOptionPane.getFrameForComponent(view);
		ImportWelllogFileDialog d = new ImportWelllogFileDialog(frame, view.layerdoc.dz);
		d.addPropertyChangeListener(this);

		d.pack();
		WindowUtil.show(frame, d, 0, 0.5f);
	}

	// -----------------------------------------
	private void updateWellVelocity(ArrayList[] data) {
		// Turns the well velocity layer on before drawing, so new data is visible even if the
		// layer was switched off.
		view.layerplot.onWellvelocityLayer();
		view.layerplot.drawWellVelocity(data);
	}
	
	// -----------------------------------------
    private void wellVelocityWidth() {
		Frame frame = JOptionPane.getFrameForComponent( view );
		int lineThickness = 0;
		if( view.plotParameters.wellVelocityWidth == 0) lineThickness = 0;
		else if( view.plotParameters.wellVelocityWidth == 600  ) lineThickness = 1;
		else if( view.plotParameters.wellVelocityWidth == 400  ) lineThickness = 2;
		else if( view.plotParameters.wellVelocityWidth == 200  ) lineThickness = 4;
		else if( view.plotParameters.wellVelocityWidth == 100  ) lineThickness = 6;
		
		LineThicknessDialog d = new LineThicknessDialog( frame, lineThickness );
		d.pack();
		WindowUtil.show( frame, d, 0.1f, 0.1f );
		// The result and isOK are read before dispose(). The width is saved and the plot redrawn
		// only on OK.
		lineThickness = d.lineThickness;
		boolean ok = d.isOK;
		d.dispose();
		d = null;
		if( ! ok ) return;
 
		if(lineThickness == 0 ) view.plotParameters.wellVelocityWidth = 0;
		else if(lineThickness == 1 ) view.plotParameters.wellVelocityWidth = 600;
		else if(lineThickness == 2 ) view.plotParameters.wellVelocityWidth = 400;
		else if(lineThickness == 4 ) view.plotParameters.wellVelocityWidth = 200;
		else if(lineThickness == 6 ) view.plotParameters.wellVelocityWidth = 100;

		view.plotParameters.save();
		view.layerplot.drawWellVelocity();
    }


	// -----------------------------
	private void loadTrace() {
		// SEGY traces can be loaded only on displays 3 and 4. The dialog returns the traces
		// through updateSegyTrace.
		if (view.displayType != 3 && view.displayType != 4)
			return;

		Frame frame = JOptionPane.getFrameForComponent(view);
		ImportSegyFileDialog d = new ImportSegyFileDialog(frame, null);
		d.AddListener(this);

		d.pack();
		WindowUtil.show(frame, d, 0.1f, 0.1f);
	}

	// -----------------------------------------
	public void updateSegyTrace(float x0[], float z0[], float dx[], float dz[], float[][][] traces) {
		view.layerplot.onTraceLayer();
		view.layerplot.drawTraces(x0, z0, dx, dz, traces);
	}

	// -----------------------------------------
	public void updateSegyTracePlot() {
		// Callback from SegyTracePlotDialog after plot settings change. It redraws the traces
		// already loaded.
		view.layerplot.drawTraces();
	}

	// -----------------------------
	private void traceParameter() {
		Frame frame = JOptionPane.getFrameForComponent(view);

		// The dialog receives the model display's plot parameters. The VDCUBE parameter set is not
		// passed.
		SegyTracePlotDialog d = new SegyTracePlotDialog(frame, view.plotParameters);
		d.AddListener(this);

		d.pack();
		WindowUtil.show(frame, d, 0.1f, 0.1f);
	}

	// -----------------------------
	private void cgm() {
		if (view != null)
			view.cgm();
	}

	private void print() {
		if (view != null)
			view.printer();
	}

	// -----------------------------
	private void conversion() {
		// A successful Dix conversion is broadcast as "INTVEL_mdl" and marked for the log, the
		// same as a saved phantom model.
		if (view.dixConversion()) {
			firePropertyChange( true, "INTVEL_mdl" );
			isLogChanged = true;
		}
	}

	// ----------------------------------------
	private void resizeModel() {
		// Resizing needs an interval document and display 2, 3 or 4. The dialog always receives
		// the phantom velocity grid with intdoc's geometry, whichever of these displays is active.
		if (view == null || view.intdoc == null)
			return;
		if (view.displayType != 2 && view.displayType != 3 && view.displayType != 4)
			return;

		Frame frame = JOptionPane.getFrameForComponent(getAppView());
		ResizeModelDialog d = new ResizeModelDialog(frame, view.intdoc.phantomVelocity, view.intdoc.nx,
				view.intdoc.nz, view.intdoc.traceMinX, view.intdoc.zMin, view.intdoc.zMax, view.intdoc.traceInterval,
				view.intdoc.dz);
		d.AddListener(this);
		d.pack();
		WindowUtil.show(frame, d);
	}

	// ----------------------------------------
	public void resizeModel(float[][] data, int nx, int nz, float xMin, float xMax, float zMin, float zMax, float dx,
			float dz) {
		view.resizeModel(data, nx, nz, xMin, xMax, zMin, zMax, dx, dz);
	}

	// ----------------------------------------
	public void statusUpdate(float v) {
		view.statusUpdate(v);
	}

	// --------------------------
	private void updateColor(int i) {
		view.updateColor(i);
	}

	// --------------------------
	private void deleteAllPhantom() {
		view.deleteAllPhantom();
	}

	// --------------------------
	private void deleteAllLayer() {
		view.deleteAllLayer();
	}

	//
	// ----- Log File ------
	//
	private void saveLogFile() {
		if ( isLogChanged ) {
			new SaveLogFile( );
		}
		isLogChanged = false;
	}
	
	//
	// ------------------------------------------------------------
	//
	public void exit() {
		Frame frame = JOptionPane.getFrameForComponent(view);
		FileNameManager.savedWindowParmeters(frame, "INTVELFrame");

		// layer
		boolean layerDirty = view.layerdoc != null && view.layerdoc.lineDirty;
		boolean vdcubeDirty = view.layerdoc_vdcube != null && view.layerdoc_vdcube.lineDirty;
		if (layerDirty || vdcubeDirty) {
			String msg = null;
			if (layerDirty && vdcubeDirty)
				msg = "Save Velmod and VDCUBE Horizons ?";
			else if (layerDirty)
				msg = "Save Velmod Horizons ?";
			else if (vdcubeDirty)
				msg = "Save VDCUBE Horizons ?";

			int r = JOptionPane.showConfirmDialog(frame, msg, "Question", JOptionPane.YES_NO_OPTION,
					JOptionPane.INFORMATION_MESSAGE);
			if (r == JOptionPane.YES_OPTION) {
				if (layerDirty) {
					String name = FileNameManager.getNewProcessBaseFileName("_velmod_phantom", ".line");
					view.layerdoc.saveLines(name, frame);
				}
				if (vdcubeDirty) {
					// Before overwriting _vdcube.line, the existing file is renamed to
					// _vdcube_0.line, and any older backup is deleted first. This keeps exactly
					// one previous version.
					String name = FileNameManager.getFileName("_vdcube.line");
					File file = new File(name);
					if (file.exists()) {
						String name0 = FileNameManager.getFileName("_vdcube_0.line");
						File file0 = new File(name0);
						if (file0.exists())
							file0.delete();
						file.renameTo(file0);
					}
					view.layerdoc_vdcube.saveLines(name, frame);
				}
			}
		}

		// vel
		if (view.intvel_dirty || view.phantomvel_dirty) {
			String msg = null;
			if (view.intvel_dirty && view.phantomvel_dirty)
				msg = "Save INTVEL and VELMOD-VDCUBE Velocity Model ?";
			else if (view.intvel_dirty)
				msg = "Save INTVEL Velocity Model ?";
			else if (view.phantomvel_dirty)
				msg = "Save VELMOD-VDCUBE Velocity Model ?";

			int r = JOptionPane.showConfirmDialog(frame, msg, "Question", JOptionPane.YES_NO_OPTION,
					JOptionPane.INFORMATION_MESSAGE);
			if (r == JOptionPane.YES_OPTION) {
				if (view.intvel_dirty) {
					String name = FileNameManager.getNewProcessBaseFileName("_velmod_dix", ".mdl");
					view.intdoc.saveIntVelocity(frame, name);
				}
				// Saving the phantom model marks the log, so saveLogFile below writes it.
				if (view.phantomvel_dirty) {
					String name = FileNameManager.getNewProcessBaseFileName("_velmod", ".mdl");
					view.intdoc.savePhantomVelocity(frame, name);
					isLogChanged = true;
				}
			}
		}

		saveLogFile();
		
		firePropertyChange( true, "INTVEL_Close" );

		super.exit();
	}

	//
	// --- PropertyChangeSupport -----
	//
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
	   String prop_name = evt.getPropertyName();
	   Object old_val = evt.getOldValue();
	   Object new_val = evt.getNewValue();
		
	   if( prop_name.equals( "UpdateWellVelocity") ) {
		   ArrayList[] data = (ArrayList[])new_val;
	       updateWellVelocity( data );  
	   }
	}
	/**
	 * Broadcasts a flag under the given name. Because the old value is null, PropertyChangeSupport
	 * always delivers the event, even when the same value is sent twice.
	 */
	public void firePropertyChange(boolean b, String name) {
		Object old_val = null;
		Object new_val = new Boolean(b);
		firePropertyChange(name, old_val, new_val);
	}

	/**
	 * Other code registers its listeners on this public field. Events from this class reach only
	 * those listeners.
	 */
	public PropertyChangeSupport propertyChangeSupport = 
  		new PropertyChangeSupport (this);
	
	public void firePropertyChange(String name, Object prev_val, Object new_val) {
		propertyChangeSupport.firePropertyChange (name, prev_val, new_val);
	}
	
	
}
