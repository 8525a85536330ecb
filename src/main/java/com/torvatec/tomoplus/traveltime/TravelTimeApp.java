/*
 * Hosts the travel-time viewer inside the document-app framework: it builds the view, menus,
 * toolbar and status bar, then loads travel-time files on background threads. open and autoOpen
 * record the file name and start an OpenDocTask. That task swaps in a new TravelTimeDoc, feeds the
 * shot/receiver plot and the reciprocity panel, and then enables the toolbar buttons and file menu
 * items. createVelocityModel takes extents and receiver spacing from the loaded document, runs a
 * model dialog and writes an XML history file. The class shares doc, view, mframe and the two file
 * names with its tasks, and mframe is never assigned here, so it must be set before open, exit or
 * any task runs.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.FileNameManager;
import com.torvatec.format.XmlUtility;
import com.torvatec.gui.framework.Document;
import com.torvatec.gui.framework.DocumentApp;
import com.torvatec.gui.framework.MenuItem;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.Debug;
import com.torvatec.util.DistanceUnit;
import com.torvatec.util.TorvaTecConfiguration;
import com.torvatec.util.LicenseMgr;
import com.torvatec.util.Preferences;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeSupport;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JOptionPane;

import org.w3c.dom.Element;

/**
 * The main application class.
 */

public class TravelTimeApp extends DocumentApp {
	/**
	 * Passed to the framework as the application name and used as the window-title prefix, e.g.
	 * "TTIME - line1.tt".
	 */
	private static final String name = "TTIME";
	/**
	 * The loaded document, replaced by OpenDocTask on its own thread; it stays null until the
	 * first load succeeds, and setGeometrySize, createVelocityModel and the save methods
	 * dereference it.
	 */
	TravelTimeDoc doc;
	TravelTimeView view;
	/**
	 * Fallback for autoOpen when timeFileName is null, and the base name for the "_all.tt" lookup
	 * in createVelocityModel.
	 */
	private String lastFileName;
	public String timeFileName;
	TravelTimeFrame mframe;
	/**
	 * When true, OpenDocTask waits 2000 ms instead of 1000 ms before loading.
	 */
	public boolean autoDisplayRMS;

	/**
	 * Stores the file as both the current and the last name and builds the UI, but loads nothing;
	 * loading starts only through open or autoOpen.
	 */
	public TravelTimeApp(String filename, boolean autoDisplay) throws Exception {
		super(name);
		timeFileName = filename;
		lastFileName = filename;
		autoDisplayRMS = autoDisplay;
		init(autoDisplay);
	}

	private void createAppMenus() {
		// Five slots take menus owned by the view's plot menu and the sixth holds Help, so view
		// must already exist when this runs.
		JMenu[] menus = new JMenu[6];

		menus[0] = view.plotMenu.viewMenu;
		menus[1] = view.plotMenu.geomInfoMenu;
		menus[2] = view.plotMenu.dataSelectionMenu;
		menus[3] = view.plotMenu.dataQCMenu;
		menus[4] = view.plotMenu.optionMenu;

		JMenu helpMenu = new JMenu("Help");
		helpMenu.setMnemonic('H');
		menus[5] = helpMenu;

		MenuItem helpManualMenuItem = new MenuItem("TTime Manual");
		helpMenu.add(helpManualMenuItem);
		// Builds the manual path under Preferences.dirName/doc and hands it to an external viewer;
		// any exception from exec shows a warning naming the file.
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Frame frame = JOptionPane.getFrameForComponent(view);
				// The OS name is lower-cased so a value such as "Windows 10" matches "windows".
				String osname = java.lang.System.getProperty("os.name")
						.toLowerCase();
				String file = Preferences.dirName + "/doc/" + "ThrustLine_"
						+ "TTIME" + ".pdf";
				if (osname.indexOf("windows") >= 0) {
					Runtime rt;
					String[] comm = {"cmd.exe", "/c", "start", "acrord32", file};
					try {
						rt = Runtime.getRuntime();
						rt.exec(comm);
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(frame, file
								+ " can not be opened.", "Warning",
								JOptionPane.WARNING_MESSAGE);
					}

				} else {
					TorvaTecConfiguration config = TorvaTecConfiguration
							.getInstance();
					// On other systems the viewer command comes from the "PDFReader" configuration
					// property, followed by the file path as one argument.
					String[] command = config.getPDFReaderCommand(file);
					Runtime rt;
					try {
						rt = Runtime.getRuntime();
						rt.exec(command);
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(frame, file
								+ " can not be opened.", "Warning",
								JOptionPane.WARNING_MESSAGE);
					}
				}
			}
		};
		helpManualMenuItem.addActionListener(listener);
		setMenus(menus);

	}

	/**
	 * Kept as a field so OpenDocTask can enable these items after a successful load.
	 */
	private MenuItem[] fileMenuItems;

	private void createFileMenuItems() {
		fileMenuItems = new MenuItem[5];

		int i = 0;
		MenuItem openMenuItem = new MenuItem("Open 2D TravelTime File");
		openMenuItem.setMnemonic('O');
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				open();
			}
		};
		openMenuItem.addActionListener(listener);
		fileMenuItems[i++] = openMenuItem;

		// Slot 1 is left null; the enabling loop in OpenDocTask skips null entries.
		fileMenuItems[i++] = null;

		MenuItem convertMenuItem = new MenuItem("Convert to Column Data File",
				true);
		// Convert, export and print start disabled and are enabled only when a load finishes
		// without an exception.
		convertMenuItem.setEnabled(false);
		listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				convertFormat();
			}
		};
		convertMenuItem.addActionListener(listener);
		fileMenuItems[i++] = convertMenuItem;

		MenuItem cgmMenuItem = new MenuItem("Export to CGM File", true);
		cgmMenuItem.setEnabled(false);
		listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exportCGM();
			}
		};
		cgmMenuItem.addActionListener(listener);
		fileMenuItems[i++] = cgmMenuItem;

		MenuItem printMenuItem = new MenuItem("Print");
		printMenuItem.setEnabled(false);
		listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				print();
			}
		};
		printMenuItem.addActionListener(listener);
		fileMenuItems[i++] = printMenuItem;
		setFileMenuItems(fileMenuItems);

	}

	private void createToolBar() {
		setToolBars(view.getToolBars());
	}

	/**
	 * Order is: dispose the main frame, save its window parameters and fire "TravelTimeClose", run
	 * the framework exit, then call exitPREP.
	 */
	public void exit() {
		mframe.mainFrame.dispose();
		closeFrame();
		super.exit();
		mframe.exitPREP();
	}

	/**
	 * Closes this tool's frames and fires the close event without calling the framework's exit.
	 */
	public void exitFrame() {
		closeFrame();
		mframe.setVisible(false);
		mframe.dispose();
		mframe.mainFrame.dispose();
		mframe.exitPREP();
	}

	public void closeFrame() {
		// Saves the main frame's window parameters under the key "TraveltimeFrame", then notifies
		// listeners with "TravelTimeClose" = true.
		FileNameManager.savedWindowParmeters(mframe.mainFrame,
				"TraveltimeFrame");
		firePropertyChange(true, "TravelTimeClose");
	}

	/**
	 * Null checks let this run more than once, or before any document has been loaded.
	 */
	public void dispose() {
		if (doc != null)
			doc.dispose();
		doc = null;
		if (view != null)
			view.dispose();
		view = null;
	}

	private void init(boolean autoDisplay) throws Exception {
		// The status bar is created first so the view can be given it, and the view must exist
		// before the menus and toolbar because both read from it.
		StatusBar statusBar = new StatusBar();
		setStatusBar(statusBar);

		view = new TravelTimeView();
		view.app = this;
		view.setStatusBar(statusBar);

		setAppView(view);

		createAppMenus();

		createFileMenuItems();

		createToolBar();
	}

	/**
	 * Opens a travel time file chosen by the user.
	 */
	public void open() {
		Frame frame = JOptionPane.getFrameForComponent(getAppView());

		if (LicenseMgr.getKey() == 1) {
			LicenseMgr.validateLicense();
		}

		TomoFileDialog fileDialog = new TomoFileDialog(JOptionPane
				.getFrameForComponent(getAppView()), "Open Travel Time File",
				FileDialog.LOAD, "*.tt");
		String fileName = fileDialog.getFileName();
		// A cancelled dialog returns before any title, file name or view state changes.
		if (fileName == null) {
			return;
		}
		view.defaultSelectSize();
		frame.setTitle(name + " - " + fileName);
		mframe.mainFrame.setTitle(name + " - " + fileName);
		this.timeFileName = fileName;
		this.lastFileName = fileName;

		view.offButton();
		mframe.app = this;

		// Returns at once; the file is read on the task's thread, so doc is still the old document
		// (or null) here.
		OpenDocTask task = new OpenDocTask(fileName, view, this);
		task.start();
	}

	/**
	 * Reloads the current file without prompting, falling back to lastFileName when timeFileName
	 * is null.
	 */
	public void autoOpen() {
		if (timeFileName == null)
			this.timeFileName = lastFileName;
		if (mframe != null)
			mframe.setTitle(this.timeFileName);

		view.defaultSelectSize();

		OpenDocTask task = new OpenDocTask(timeFileName, view, this);
		task.start();

	}

	/**
	 * Loads a travel time file in the background and updates the plots.
	 */

	class OpenDocTask extends Thread {
		String timeFileName;
		TravelTimeView view;
		TravelTimeApp app;

		public OpenDocTask(String timeFileName2, TravelTimeView view2,
				TravelTimeApp app2) {
			super();
			timeFileName = timeFileName2;
			view = view2;
			app = app2;
		}

		public void run() {
			int delay = 1000;
			if (autoDisplayRMS)
				delay = 2000;
			// If a background panel has replaced the tabbed plot pane, it is removed and vpane is
			// put back in the centre.
			if(mframe.bkpanel != null) {//restore the tabbed plot pane.
				mframe.mainFrame.getContentPane().remove(mframe.bkpanel);
				mframe.bkpanel = null;
				mframe.mainFrame.getContentPane().add(mframe.vpane, BorderLayout.CENTER);
			}
			getStatusBar().setText("Loading Data ...");
			try {
				Thread.sleep(delay);
				// The previous document is disposed before the new one is built, so doc is null
				// while the new file is being read.
				if (doc != null) {
					doc.dispose();
					doc = null;
				}
				// The plot size is copied only once vpane has been laid out with a positive width.
				if (mframe.vpane.getSize().width > 0) {
					view.setPlotSize(mframe.vpane.getSize().width,
							mframe.vpane.getSize().height);
				}

				doc = new TravelTimeDoc(timeFileName, view);
				view.documentOpened(doc);

				// Example: "/data/line1.tt" gives "/data/line1_all.tt"; with no dot (-1) or a dot
				// only at index 0, the whole name is kept before "_all.tt" is added.
				int dotIndex = timeFileName.lastIndexOf('.');
				if (dotIndex < 1)
					dotIndex = timeFileName.length();
				String allttname = timeFileName.substring(0, dotIndex)
						+ "_all.tt";
				// The shot/receiver plot prefers the sibling _all.tt file, then the project's
				// _all.tt, and otherwise uses the document just loaded.
				if ((new File(allttname)).exists()) {
					Debug.printMessage("Loading " + allttname
							+ " in Shot/Receiver Plot");
					mframe.updateShotPlot(new TravelTimeDoc(allttname, view));
				} else if (FileNameManager.projectName != null
						&& (new File(allttname = FileNameManager
								.getFileName("_all.tt"))).exists()) {
					Debug.printMessage("Loading " + allttname
							+ " in Shot/Receiver Plot");
					mframe.updateShotPlot(new TravelTimeDoc(allttname, view));
				} else {
					Debug.printMessage("Loading " + timeFileName
							+ " in Shot/Receiver Plot");
					mframe.updateShotPlot(doc);
				}

				// The five toolbar actions stay disabled until a document has loaded.
				view.mtoolBar.getSingleButton().setEnabled(true);
				view.mtoolBar.getOffsetButton().setEnabled(true);
				view.mtoolBar.getBuildButton().setEnabled(true);
				view.mtoolBar.getPoorPickButton().setEnabled(true);
				view.mtoolBar.getVelocityButton().setEnabled(true);
				// Names containing "rms.tt" or "recip.tt" skip the reciprocity update; their panel
				// is cleared, and only this branch sets "Finished Loading" here.
				if (!timeFileName.contains("rms.tt")
						&& !timeFileName.contains("recip.tt"))
					mframe.updateReciprocity(doc, app, mframe.symbSize);
				else {
					mframe.recipErrorPanel.removeAll();
					mframe.recipErrorPanel.repaint();
					getStatusBar().setText("Finished Loading");
				}
			} catch (Exception e) {
				com.torvatec.Debug.printStackTrace(e);
				String msg = "Error in OpenDocTask \"" + timeFileName + "\".\n"
						+ e;
				JOptionPane.showMessageDialog(JOptionPane
						.getFrameForComponent(getAppView()), msg, "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			for (int i = 0; i < fileMenuItems.length; i++) {
				if (fileMenuItems[i] != null)
					fileMenuItems[i].setEnabled(true);
			}
		} // end of run()

	}

	/**
	 * The framework callbacks below are left empty; document state is handled by OpenDocTask
	 * instead.
	 */
	public void setDocument(Document doc) {

	}

	public void updateDocument() {

	}

	public void documentClosed() {

	}

	/**
	 * Implements callback from Document class.
	 */
	public void documentOpened(String str) {
	}

	/**
	 * Skips redrawing when the size is unchanged; otherwise it stores the size and rebuilds the
	 * reciprocity plot for the current doc.
	 */
	public void setSymbolSize(int size) {
		if (mframe.model.symbolSize == size)
			return;

		mframe.model.symbolSize = size;
		mframe.updateReciprocity(doc, this, mframe.model.symbolSize);
	}

	/**
	 * Same pattern for the shot map: an unchanged size returns early, a new size redraws all shots
	 * with the current shot highlighted.
	 */
	public void setGeometrySize(int size) {
		if (view.fr.shotMap.plotContainer.shotSize == size)
			return;

		view.fr.shotMap.plotContainer.shotSize = size;
		view.fr.shotMap.plotContainer.drawingPlotModel(doc.getShots(),
				doc.currentShot, size);
	}

	// Overlay the travel time
	public void overlay() {
		TomoFileDialog fileDialog = new TomoFileDialog(JOptionPane
				.getFrameForComponent(getAppView()), "Overlay Traveltimes",
				FileDialog.LOAD, "*.tt");

		// Uses the directory and file parts separately, and a null in either one is treated as a
		// cancel.
		String fileName = fileDialog.getFile();
		if (fileName == null)
			return;

		String dir = fileDialog.getDirectory();
		if (dir == null)
			return;

		File file = new File(dir, fileName);
		overlay(file);
	}

	/**
	 * Loads the overlay on its own thread; the main doc is not touched, and failures appear as an
	 * error dialog.
	 */
	public void overlay(File file) {
		OverlayDocTask task = new OverlayDocTask(file);
		task.start();
	}

	class OverlayDocTask extends Thread {
		private File file;

		public OverlayDocTask(File file) {
			super();
			this.file = file;
		}

		public void run() {
			try {
				TravelTimeDoc overdoc = new TravelTimeDoc(file.getPath(), view);
				view.addOverLayModel(overdoc);

			} catch (Exception e) {
				String msg = "Error overlaying file \"" + file.getPath()
						+ "\".\n" + e;

				e.printStackTrace();
				JOptionPane.showMessageDialog(JOptionPane
						.getFrameForComponent(getAppView()), msg, "Error",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * modelType 1 builds a model with no sources, and type 0 picks the single-layer dialog while
	 * any other value picks the multi-layer dialog; thickness is added below ZMax to give the
	 * model bottom.
	 */
	public void createVelocityModel(int modelType, int type, float[] db,
			float[] da, float[] vel, float[] h, float thickness) {
		Frame frame = JOptionPane.getFrameForComponent(getAppView());

		if (LicenseMgr.getKey() == 1) {
			LicenseMgr.validateLicense();
		}

		DistanceUnit distanceUnit = doc.getDistanceUnit();
		int pointCount = db.length;
		shotdata[] shots = doc.getShots();

		// minimum in z (depth) direction
		float ZMin = doc.getZMin();
		// minimum in x (distance) direction
		float RMin = doc.getXMin();
		// maximum in z (depth) direction
		float ZMax = doc.getZMax();
		// maximum in x (distance) direction
		float RMax = doc.getXMax();
		// Depth of the currently selected shot, passed only to the multi-layer dialog.
		float shotZ0 = shots[doc.currentShot].sz;
		doc.setModelSize();
		float[][] modelSize = doc.modelSize;
		// Widens the data extents to cover modelSize, where row 0 is the x range [min, max] and
		// row 1 is the z range.
		if (modelSize != null) {
			if (RMin > modelSize[0][0])
				RMin = modelSize[0][0];
			if (RMax < modelSize[0][1])
				RMax = modelSize[0][1];
			if (ZMin > modelSize[1][0])
				ZMin = modelSize[1][0];
			if (ZMax < modelSize[1][1])
				ZMax = modelSize[1][1];
		}

		int sourceCount;
		float[] sourceDepth, shotX;
		// start with a large upper bound for the receiver spacing
		float minSpace = 1000000.0f;
		// For modelType 1, sourceCount is 0 and one-element zero arrays are passed so the dialog
		// still gets non-empty arrays.
		if (modelType == 1) {
			sourceCount = 0;
			sourceDepth = new float[1];
			shotX = new float[1];
			shotX[0] = 0;
			sourceDepth[0] = 0;
		} else {
			sourceCount = shots.length;
			sourceDepth = new float[sourceCount];
			shotX = new float[sourceCount];
			for (int i = 0; i < sourceCount; i++) {
				shotX[i] = shots[i].sx;
				sourceDepth[i] = shots[i].sz;
			}
		}
		// Spacing is measured on at most the first four shots. Example: receivers at x = 0, 5, 10
		// with equal z give distances 5 and 5, so minSpace = 5. Zero distances from repeated
		// positions are ignored, and if no pair is found minSpace stays 1,000,000.
		int Ns = Math.min(shots.length, 4);
		// get the minimum receiver spacing from the first shots
		try {
			for (int j = 0; j < Ns; j++) {
				shotdata shot = doc.readShot(j);
				int numofRecs = shot.recCount;
				for (int i = 1; i < numofRecs; i++) {
					float x1 = shot.receivers[i - 1].recX;
					float z1 = shot.receivers[i - 1].recZ;
					float x2 = shot.receivers[i].recX;
					float z2 = shot.receivers[i].recZ;
					float dr = x1 - x2;
					float dz = z1 - z2;
					float dist = (float) Math.sqrt(dr * dr + dz * dz);
					if (dist > 0 && minSpace > dist)
						minSpace = dist;
				}
			}
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
		// prefer the _all.tt file when it exists
		int dotIndex = lastFileName.lastIndexOf('.');
		if (dotIndex < 1)
			dotIndex = lastFileName.length();
		String tname = lastFileName.substring(0, dotIndex) + "_all.tt";
		File file = new File(tname);
		if (!file.exists()) {
			if (FileNameManager.projectName != null) {
				tname = FileNameManager.getFileName("_all.tt");
				if (!(new File(tname)).exists())
					tname = lastFileName;
			} else
				tname = lastFileName;
		}
		Debug.printMessage("Build Initial Model with " + tname);

		boolean isOK = false;
		String outputFileName = null;

		// single layer
		if (type == 0) {
			VelocityModelDialog dialog = new VelocityModelDialog(frame, tname,
					pointCount, distanceUnit, db, da, shotX, sourceDepth,
					sourceCount, modelType, ZMin, ZMax, RMin, RMax, ZMax
							+ thickness, minSpace);
			dialog.pack();
			WindowUtil.show(frame, dialog);
			isOK = dialog.isOK;
			outputFileName = dialog.getOutputFileName();
		} else { // multi-layers
			VelocityModelDialog2 dialog = new VelocityModelDialog2(frame,
					pointCount, distanceUnit, vel, h, ZMin, ZMax, RMin, RMax,
					ZMax + thickness, shotZ0);
			dialog.pack();
			WindowUtil.show(frame, dialog);
			isOK = dialog.isOK;
			outputFileName = dialog.getOutputFileName();
		}

		// The history file is written and the model opened only when the dialog was confirmed, but
		// "TravelTime_mdl" is fired in every case.
		if (isOK) {
			// Save xml file
			saveHisFile(outputFileName, vel, h);
			// autoopen the mdl file
			view.viewModel(outputFileName);
		}
		firePropertyChange(true, "TravelTime_mdl");
	}

	// save the travel time file with the poor picks removed
	public void saveRemovedPoorTravelTime() {
		// In project mode the output name comes from the project naming; otherwise the user
		// chooses it in a save dialog.
		String name = null;
		if (FileNameManager.projectName != null)
			name = FileNameManager.getNewFileName(".tt");
		else {
			TomoFileDialog fileDialog = new TomoFileDialog(JOptionPane
					.getFrameForComponent(getAppView()),
					"Output Travel Time File", FileDialog.SAVE, "*.tt");
			name = fileDialog.getFileName();
		}
		if (name == null) {
			return;
		}

		// The currently loaded file cannot be overwritten; after the error the method calls itself
		// to ask for another name.
		if (name.equals(timeFileName)) {
			Frame frame = JOptionPane.getFrameForComponent(getAppView());
			JOptionPane.showMessageDialog(frame,
					"The file has been opened, can't save.", "Error",
					JOptionPane.ERROR_MESSAGE);
			saveRemovedPoorTravelTime();
		} else {
			doc.saveRemovedPoorTravelTime(name);
			// The new file is then loaded in place of the current one.
			autoOpen(name);
		}
	}

	public void saveRemovedSinglePoorTravelTime() {
		String name = null;
		if (FileNameManager.projectName != null)
			name = FileNameManager.getNewFileName(".tt");
		else {
			TomoFileDialog fileDialog = new TomoFileDialog(JOptionPane
					.getFrameForComponent(getAppView()),
					"Output Travel Time File", FileDialog.SAVE, "*.tt");
			name = fileDialog.getFileName();
			if (name == null) {
				return;
			}
		}

		// Unlike the method above, rejecting the open file's name here does not ask again.
		if (name.equals(timeFileName)) {
			Frame frame = JOptionPane.getFrameForComponent(getAppView());
			JOptionPane.showMessageDialog(frame,
					"The file has been opened, can't save.", "Error",
					JOptionPane.ERROR_MESSAGE);
		} else {
			doc.saveRemovedSinglePoorTravelTime(name);
			autoOpen(name);
		}

	}

	/**
	 * Writes a ThrustLineHistory XML file with project, module, parent, input and output entries.
	 * The shot count, pick-time range and layer table are nested under the input entry.
	 */
	private void saveHisFile(String outputFile, float[] vel, float[] h) {

		String xmlFile = FileNameManager.getFileName(outputFile, ".hst");
		// Falls back to a fixed name when no name can be derived from the output file.
		if (xmlFile == null)
			xmlFile = "project" + "_" + "ttime" + ".hst";

		String inputTraveltimeFileName = timeFileName;

		// Number of shots picked
		int nShot = doc.getNumOfShots();
		// Minimum first break pick time
		float minPickTime = doc.getTMin();
		// Maximum first break pick time
		float maxPickTime = doc.getTMax();
		// Num of Layers
		int size = vel.length;

		try {
			org.w3c.dom.Document xdoc = XmlUtility.createXMLDocument();

			Element rootEle = xdoc.createElement("ThrustLineHistory");
			xdoc.appendChild(rootEle);

			String value = FileNameManager.projectName;
			// A missing project is written as the literal text "null".
			if (value == null)
				value = "null";
			Element fieldEle = xdoc.createElement("project");
			XmlUtility.appendTextNode(fieldEle, "Name", value, xdoc);
			rootEle.appendChild(fieldEle);

			fieldEle = xdoc.createElement("module");
			XmlUtility.appendTextNode(fieldEle, "Name", "TTIME", xdoc);
			rootEle.appendChild(fieldEle);

			fieldEle = xdoc.createElement("parent");
			String parent = "project" + "_" + "picker" + ".hst";
			if (FileNameManager.projectName != null)
				parent = FileNameManager.getFileName("_" + "picker" + ".hst");
			XmlUtility.appendTextNode(fieldEle, "Name", parent, xdoc);
			rootEle.appendChild(fieldEle);

			fieldEle = xdoc.createElement("input");
			XmlUtility.appendTextNode(fieldEle, "Name",
					inputTraveltimeFileName, xdoc);
			rootEle.appendChild(fieldEle);

			Element subfieldEle = xdoc.createElement("Parameters");
			XmlUtility.appendTextNode(subfieldEle, "Number_of_Shots_Picked",
					Integer.toString(nShot), xdoc);
			XmlUtility.appendTextNode(subfieldEle, "Minimum_Pick_Time", Float
					.toString(minPickTime), xdoc);
			XmlUtility.appendTextNode(subfieldEle, "Maximum_Pick_Time", Float
					.toString(maxPickTime), xdoc);

			Element layfieldEle = xdoc.createElement("Layers");
			XmlUtility.appendTextNode(layfieldEle, "Size", Integer
					.toString(size), xdoc);
			// One Layer element per velocity: the last gets thickness "infinity" and the others
			// get h truncated to int (12.7 becomes "12"), so h needs at least vel.length - 1
			// entries.
			for (int i = 0; i < size; i++) {
				Element layerEle = xdoc.createElement("Layer");
				if(i == size -1)
					XmlUtility.appendTextNode(layerEle, "Thickness","infinity", xdoc);
				else
				    XmlUtility.appendTextNode(layerEle, "Thickness",Integer.toString((int) h[i]), xdoc);
				XmlUtility.appendTextNode(layerEle, "Velocity", Integer
						.toString((int) vel[i]), xdoc);
				layfieldEle.appendChild(layerEle);
			}
			subfieldEle.appendChild(layfieldEle);
			// fieldEle still refers to the input element here, so Parameters becomes a child of
			// input.
			fieldEle.appendChild(subfieldEle);

			fieldEle = xdoc.createElement("output");
			XmlUtility.appendTextNode(fieldEle, "Name", outputFile, xdoc);
			rootEle.appendChild(fieldEle);

			XmlUtility.saveXMLDocument(xdoc, xmlFile);
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
	}

	/**
	 * Sets both file names and the title, then reloads through autoOpen().
	 */
	public void autoOpen(String name) {
		this.timeFileName = name;
		this.lastFileName = name;
		mframe.mainFrame.setTitle(name);
		autoOpen();
	}

	private void print() {
		view.print();
	}

	private void exportCGM() {
		view.exportCGM();
	}

	private void convertFormat() {
		Frame frame = JOptionPane.getFrameForComponent(view);
		ConvertFormatDialog dlg = new ConvertFormatDialog(frame, timeFileName);
		dlg.pack();
		WindowUtil.showCentered(dlg);
	}

	public void firePropertyChange(boolean value, String name) {
		// A null old value means PropertyChangeSupport fires even when the same flag is sent
		// twice.
		Object old_val = null;
		Object new_val = (new Boolean(value));
		firePropertyChange(name, old_val, new_val);
	}

	/**
	 * Listeners register directly on this public field; both firePropertyChange overloads route
	 * through it.
	 */
	public PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(
			this);

	public void firePropertyChange(String name, Object prev_val, Object new_val) {
		propertyChangeSupport.firePropertyChange(name, prev_val, new_val);
	}

}
