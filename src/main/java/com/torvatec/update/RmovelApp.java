/*
 * Runs the UPDATE application window. It ties a document, a status bar and a view into the
 * DocumentApp framework, then builds the File items, the other menus and the toolbars. It keeps
 * most of them disabled until a project has opened. Projects open on background threads that check
 * the license, load the document, set up the plot and then enable the menus. Dialogs report back
 * through propertyChange: "UPDATE_OK" carries a parameter file to open and "SMOOTH_POINTS" carries
 * smoothing sizes. On exit the user is asked to save changed strands, and "UPDATE_Close" is then
 * sent to anyone registered on propertyChangeSupport.
 */
package com.torvatec.update;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.DocumentApp;
import com.torvatec.gui.framework.MenuItem;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.SmoothPointDialog;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.TorvaTecConfiguration;
import com.torvatec.util.LicenseMgr;
import com.torvatec.util.Preferences;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;

public class RmovelApp extends DocumentApp implements PropertyChangeListener {

	RmovelDoc doc;
	RmovelView view;
	RmovelFrame theFrame;
	/**
	 * Slots that hold null become separators; onOffMenus relies on the first three slots being RMO
	 * Inversion, a separator and Open RMO File.
	 */
	private MenuItem[] fileMenuItems;
	/**
	 * Holds the view's menus followed by Options, Information, Colors and Help, in that order;
	 * onOffMenus leaves the last entry, Help, enabled.
	 */
	private JMenu[] menus;
	private JMenu colorMenu;

	/**
	 * With an existing path, init runs first and then the project loads on an OpenTask, because
	 * open(String) needs doc and view. A path that does not exist starts rmoTask instead, which
	 * shows the parameter dialog after a delay; a null path only names the app. The title set here
	 * is replaced by "UPDATE - " plus the name once open(String) runs.
	 */
	public RmovelApp(String projectFileName) {
		super("UPDATE");
		init();
		if (projectFileName != null) {
			File file = new File(projectFileName);
			if (file.exists()) {
				view.statusUpdate(" Wait, Opening RMO file...");
				OpenTask task = new OpenTask(projectFileName);
				task.start();
				Frame frame = JOptionPane.getFrameForComponent(getAppView());
				frame.setTitle(projectFileName);
			} else {
				rmoTask task = new rmoTask();
				task.start();
			}
		} else
			setName("UPDATE");
	}

	/**
	 * Order matters: the view takes the document and status bar, and listens to the document so
	 * that its changes reach the view. The menus and toolbars read the view's menus and toolbars.
	 * onOffMenus needs colorMenu and menus, which exist only after createAppMenus.
	 */
	private void init() {

		doc = new RmovelDoc();
		setDocument(doc);
		StatusBar statusBar = new StatusBar();
		setStatusBar(statusBar);
		view = new RmovelView(doc, statusBar);
		setAppView(view);
		doc.addDocListener(view);

		// Menu and Toolbar
		createFileMenuItems();
		createAppMenus();
		createToolBars();
		onOffMenus(false);
	}

	private void createFileMenuItems() {
		// The fourteen slots are filled exactly: nine items and five separators. Adding an item
		// means enlarging the array and checking the start index used by onOffMenus.
		fileMenuItems = new MenuItem[14];
		int i = 0;

		// File / RMO Inversion
		MenuItem rmoMenuItem = new MenuItem("RMO Inversion");
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rmo();
			}
		};
		rmoMenuItem.addActionListener(l);
		fileMenuItems[i++] = rmoMenuItem;
		fileMenuItems[i++] = null; // Separator

		// File / Open RMO File
		MenuItem openMenuItem = new MenuItem("Open RMO File");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				open();
			}
		};
		openMenuItem.addActionListener(l);
		fileMenuItems[i++] = openMenuItem;
		fileMenuItems[i++] = null; // Separator
		
		// File / LoadStrands
		MenuItem loadStrandMenuItem = new MenuItem("Load Picked Strands");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadStrands();
			}
		};
		loadStrandMenuItem.addActionListener(l);
		fileMenuItems[i++] = loadStrandMenuItem;

		// File / SaveStrands
		MenuItem saveMenuItem = new MenuItem("Save Picked Strands");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveStrands(0);
			}
		};
		saveMenuItem.addActionListener(l);
		fileMenuItems[i++] = saveMenuItem;
		fileMenuItems[i++] = null; // Separator
		
		// File / Load RMO Map
		MenuItem loadRMOMapMenuItem = new MenuItem("Load RMO Map");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadRMOMap();
			}
		};
		loadRMOMapMenuItem.addActionListener(l);
		fileMenuItems[i++] = loadRMOMapMenuItem;

		// File / Save RMO Map
		MenuItem saveRMOMapMenuItem = new MenuItem("Save RMO Map");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveRMOMap();
			}
		};
		saveRMOMapMenuItem.addActionListener(l);
		fileMenuItems[i++] = saveRMOMapMenuItem;
		fileMenuItems[i++] = null; // Separator

		// File / Load Velocity Model
		MenuItem loadModelMenuItem = new MenuItem("Load Velocity Model");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadVelocityModel();
			}
		};
		loadModelMenuItem.addActionListener(l);
		fileMenuItems[i++] = loadModelMenuItem;
		
		// File / Save Velocity Model
		MenuItem saveModelMenuItem = new MenuItem("Save Velocity Model");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveVelocityModel();
			}
		};
		saveModelMenuItem.addActionListener(l);
		fileMenuItems[i++] = saveModelMenuItem;
		fileMenuItems[i++] = null; // Separator

		// File / Display 2D Grid Model
		MenuItem modelImageItem = new MenuItem("Display 2D Grid Model");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				displayModel();
			}
		};
		modelImageItem.addActionListener(l);
		fileMenuItems[i++] = modelImageItem;

		setFileMenuItems(fileMenuItems);
	}

	private void createAppMenus() {

		// View's menu
		JMenu[] viewMenus = view.getMenus();

		// Six slots fit two view menus plus the four built here. If the view returns more than
		// two, the array overflows. If it returns fewer, trailing null slots would break
		// onOffMenus.
		menus = new JMenu[6];
		int menuIndex = 0;
		for (int i = 0; i < viewMenus.length; i++) {
			menus[menuIndex++] = viewMenus[i];
		}

		// OptionMenu
		JMenu OptionMenu = new JMenu("Options");
		// Options takes the slot after the view menus without an increment, so each later menu
		// uses a pre-increment to move to the next slot.
		menus[menuIndex] = OptionMenu;

		// SegyMenu
		JMenu SegyMenu = new JMenu("Information");
		menus[++menuIndex] = SegyMenu;

		// ColorMenu
		menus[++menuIndex] = createColorMenu();

		// HelpMenu
		JMenu helpMenu = new JMenu("Help");
		menus[++menuIndex] = helpMenu;

		JMenuItem helpManualMenuItem = new JMenuItem("UPDATE Manual");
		helpMenu.add(helpManualMenuItem);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Frame frame = JOptionPane.getFrameForComponent(view);
				String osname = System.getProperty("os.name").toLowerCase();

				// The manual sits in a doc folder next to the preferences directory. For a dirName
				// of /opt/app/prefs, the path becomes /opt/app/doc/ThrustLine_UPDATE.pdf.
				int fp = Preferences.dirName.lastIndexOf(File.separator);
				String file = Preferences.dirName.substring(0, fp) + System.getProperty("file.separator") + "doc/" + "ThrustLine_" + "UPDATE.pdf";
				// Windows launches Acrobat Reader through cmd start; other systems get their
				// command from TorvaTecConfiguration. Only an exception from exec produces the
				// warning; a reader that starts and then fails is not detected.
				if (osname.indexOf("windows") >= 0) {
					String[] comm = {"cmd.exe", "/c", "start", "acrord32", file};
											
					try {
						Runtime rt = Runtime.getRuntime();
						rt.exec(comm);
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(frame, file+" can not be opened.", "Warning", JOptionPane.WARNING_MESSAGE);
					}
				}else{
					TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
					// The path is passed as one argument, so it may contain spaces.
					String[] command = config.getPDFReaderCommand(file);
					
					try {
						Runtime rt = Runtime.getRuntime();
						rt.exec(command);
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(frame, file+" can not be opened.", "Warning", JOptionPane.WARNING_MESSAGE);
					}
				}
			}
		};
		helpManualMenuItem.addActionListener(l);

		// OptionMenu /"Delete All Horizons"
		JMenuItem deleteAllCurveMenuItem = new JMenuItem("Delete All Horizons");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteTimeCurve(1);
			}
		};
		deleteAllCurveMenuItem.addActionListener(l);
		OptionMenu.add(deleteAllCurveMenuItem);

		// OptionMenu /"Delete Current Horizons"
		JMenuItem deleteAllCurveMenuItem2 = new JMenuItem("Delete Current Horizons");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteTimeCurve(2);
			}
		};
		deleteAllCurveMenuItem2.addActionListener(l);
		// is2d3d is read once, while the menus are built and before any project is opened, so the
		// value the document starts with decides whether the "Delete Current" items exist.
		if (doc.is2d3d == 3)
			OptionMenu.add(deleteAllCurveMenuItem2);

		// OptionMenu /"Delete All Semblance Strands"
		JMenuItem deleteAllVXMenuItem = new JMenuItem("Delete All Semblance Strands");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteVerticalStrands(1);
			}
		};
		deleteAllVXMenuItem.addActionListener(l);
		OptionMenu.add(deleteAllVXMenuItem);

		// OptionMenu /"Delete Current Semblance Strands"
		JMenuItem deleteAllVXMenuItem2 = new JMenuItem("Delete Current Semblance Strands");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteVerticalStrands(2);
			}
		};
		deleteAllVXMenuItem2.addActionListener(l);
		if (doc.is2d3d == 3)
			OptionMenu.add(deleteAllVXMenuItem2);

		OptionMenu.addSeparator();

		// OptionMenu /"Line Smooth Points"
		JMenuItem lineSmoothPointsItem = new JMenuItem("Line Smooth Points");
		// Line smoothing is handled entirely by the plot. Model smoothing opens a dialog whose
		// result comes back as "SMOOTH_POINTS".
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				view.plot.lineSmoothPoints();
			}
		};
		lineSmoothPointsItem.addActionListener(l);
		OptionMenu.add(lineSmoothPointsItem);

		// OptionMenu /"Model Smooth Points"
		JMenuItem modelSmoothPointsItem = new JMenuItem("Model Smooth Points");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				modelSmoothPoints();
			}
		};
		modelSmoothPointsItem.addActionListener(l);
		OptionMenu.add(modelSmoothPointsItem);

		// SegyMenu / Stack SEGY information
		JMenuItem xtMenuItem = new JMenuItem("Stack SEGY Information");
		SegyMenu.add(xtMenuItem);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stackInformation();
			}
		};
		xtMenuItem.addActionListener(l);

		// SegyMenu / Gather SEGY information
		JMenuItem vxMenuItem = new JMenuItem("Gather SEGY Information");
		SegyMenu.add(vxMenuItem);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				gatherInformation();
			}
		};
		vxMenuItem.addActionListener(l);

		// SegyMenu / Semblance SEGY information
		JMenuItem vtMenuItem = new JMenuItem("Semblance SEGY Information");
		SegyMenu.add(vtMenuItem);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				semblanceInformation();
			}
		};
		vtMenuItem.addActionListener(l);

		// SegyMenu / Velocity Model information
		JMenuItem mdlxMenuItem = new JMenuItem("Velocity Model Information");
		SegyMenu.add(mdlxMenuItem);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				modelInformation();
			}
		};
		mdlxMenuItem.addActionListener(l);

		setMenus(menus);
	}

	/**
	 * Each radio item passes a colour code to the view's colour bar, and the menu order does not
	 * follow the code order. The ButtonGroup keeps one item selected, and Rainbow PR (code 0)
	 * starts selected.
	 */
	private JMenu createColorMenu() {
		colorMenu = new JMenu("Colors");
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

		ButtonGroup g = new ButtonGroup();
		g.add(colorRainbow);
		g.add(jcColorRainbow);
		g.add(colorRainbowC);
		g.add(colorFantasy);
		g.add(colorSeismic);
		g.add(colorNature);
		g.add(colorGray);
		colorRainbow.setSelected(true);
		return colorMenu;
	}

	/**
	 * The file loop starts at index 3, so RMO Inversion and Open RMO File stay usable before a
	 * project is loaded; null separators are skipped. The menu loop stops before the last entry,
	 * Help. Colors is also inside that loop, so it is switched twice.
	 */
	private void onOffMenus(boolean b) {

		for (int i = 3; i < fileMenuItems.length; i++) {
			if (fileMenuItems[i] != null)
				fileMenuItems[i].setEnabled(b);
		}
		colorMenu.setEnabled(b);
		for (int i = 0; i < menus.length - 1; i++) {
			menus[i].setEnabled(b);
		}
	}

	private void updateColor(int c) {
		view.updateColorBar(c);
	}

	private void createToolBars() {
		setToolBars(view.getToolBars());
	}

	/**
	 * The document is closed before it is disposed. Nulling doc and view makes the view checks in
	 * IsSaveFile see nothing left to save.
	 */
	public void dispose() {
		if (doc != null) {
			doc.close();
			doc.dispose();
		}
		doc = null;
		if (view != null) {
			view.dispose();
		}
		view = null;
		super.dispose();
	}

	/**
	 * A cancelled or empty choice returns quietly, and a missing file gets a message. The load
	 * itself runs on an OpenTask, so the dialog callback returns at once.
	 */
	private void open() {
		Frame frame = JOptionPane.getFrameForComponent(getAppView());
		TomoFileDialog fileDialog = new TomoFileDialog(frame, "Load File ", FileDialog.LOAD, "*_rmo3d*.par");
		String fileName = fileDialog.getFileName();
		if (fileName == null || fileName.length() < 1)
			return;

		File file = new File(fileName);
		if (!file.exists()) {
			JOptionPane.showMessageDialog(frame, "Selected file does not exist.");
			return;
		}

		view.statusUpdate(" Wait, Opening RMO file...");
		OpenTask task = new OpenTask(fileName);
		task.start();
	}

	/**
	 * Carries the chosen file name to open(String) on its own thread.
	 */
	private class OpenTask extends Thread {
		String fileName;

		public OpenTask(String fileName) {
			this.fileName = fileName;
		}

		public void run() {
			open(fileName);
		}
	}

	/**
	 * A failed license check ends the process with status 1. The plot, toolbar buttons and menus
	 * are enabled only after doc.open succeeds. On failure, the stack trace is printed, an error
	 * is shown and the status bar is reset to zero progress.
	 */
	private void open(String projectFileName) {

		try {
			LicenseMgr.validateLicense();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(theFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
		Frame frame = JOptionPane.getFrameForComponent(getAppView());
		frame.setTitle("UPDATE - " + projectFileName);

		try {
			doc.open(frame, projectFileName);
			view.initPlot();
			view.viewToolBar.onOffButton(true);
			onOffMenus(true);
		} catch (Exception e) {
			Debug.printStackTrace(e);
			JOptionPane.showMessageDialog(frame, "Failed to open file.\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			view.statusUpdate(0.0F, " ");
		}
	}

	private void stackInformation() {
		// The last argument is the axis label given to getModelinfo: "Offset" for gathers and
		// "RMO" for stack and semblance.
		information(doc.stackInfo, doc.stackSegyFileName, "Stack SEGY Information", "RMO");
	}

	private void gatherInformation() {
		information(doc.gatherInfo, doc.gatherSegyFileName, "Gather SEGY Information", "Offset");
	}

	private void semblanceInformation() {
		information(doc.semblanceInfo, doc.semblanceSegyFileName, " Semblance SEGY Information", "RMO");
	}

	/**
	 * The text is built by the info object from the document's 2D/3D flag and time/depth type,
	 * together with the SEG-Y file name.
	 */
	private void information(SgeyFileInformation info, String name, String title, String rmo) {
		Frame frame = JOptionPane.getFrameForComponent(view);
		String msg = info.getModelinfo(doc.is2d3d, doc.time_depth_type, name, title, rmo);
		JOptionPane.showMessageDialog(frame, msg, title, JOptionPane.INFORMATION_MESSAGE);
	}

	private void modelInformation() {
		Frame frame = JOptionPane.getFrameForComponent(view);
		// Shows the velocity model file name above the description from modelInfo.
		String msg = doc.velocityModelFileName + "\n" + doc.modelInfo.getModelinfo();
		JOptionPane.showMessageDialog(frame, msg, "Velocity Model Information", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Each layer document writes to its own .3line file: stack to _update_xt, hstack to _update_vx
	 * and semblance to _update_vt. Type 0, used by the menu, saves every layer that exists. Any
	 * other type, such as 1 on exit, saves only layers whose lineDirty is set.
	 */
	private void saveStrands(int type) {
		
		String name1 = doc.getFileNameNew("_update_xt", ".3line");
		String name2 = doc.getFileNameNew("_update_vx", ".3line");
		String name3 = doc.getFileNameNew("_update_vt", ".3line");

		if (type == 0) {
			if (view.stackLayerDoc != null)
				view.stackLayerDoc.saveLines(name1);
			if (view.hstackLayerDoc != null)
				view.hstackLayerDoc.saveLines(name2);
			if (view.semblanceLayerDoc != null)
				view.semblanceLayerDoc.saveLines(name3);
		} else {

			if (view.stackLayerDoc != null && view.stackLayerDoc.lineDirty)
				view.stackLayerDoc.saveLines(name1);
			if (view.hstackLayerDoc != null && view.hstackLayerDoc.lineDirty)
				view.hstackLayerDoc.saveLines(name2);
			if (view.semblanceLayerDoc != null && view.semblanceLayerDoc.lineDirty)
				view.semblanceLayerDoc.saveLines(name3);
		}
	}

	/**
	 * Cancel or an empty name does nothing; otherwise the view loads the file.
	 */
	private void loadStrands() {
		Frame frame = JOptionPane.getFrameForComponent(getAppView());
		TomoFileDialog fileDialog = new TomoFileDialog(frame, "Load File ", FileDialog.LOAD, "*.3line");
		String fileName = fileDialog.getFileName();
		if (fileName == null || fileName.length() < 1)
			return;

		view.loadStrands(fileName);
	}

	/**
	 * Type 1 clears every horizon in both stack layer documents and resets their undo history.
	 * Type 2 removes only the layer at the current doc.indexY and records an undo step only for a
	 * layer where removal succeeded. Both types mark the layers dirty, so exit offers to save,
	 * then redraw the stack views.
	 */
	private void deleteTimeCurve(int type) {
		Frame frame = JOptionPane.getFrameForComponent(view);
		String msg = "Are you sure you want to delete all horizons?";
		if (type == 2)
			msg = "Are you sure you want to delete horizons?";
		int reply = JOptionPane.showConfirmDialog(frame, msg, "Question", JOptionPane.YES_NO_OPTION);
		if (reply != JOptionPane.YES_OPTION)
			return;

		if (type == 1) {
			view.stackLayerDoc.lineSet.clear();
			view.hstackLayerDoc.lineSet.clear();
			view.stackLayerDoc.initUndoSet();
			view.hstackLayerDoc.initUndoSet();
		} else if (type == 2) {
			boolean ok1 = view.stackLayerDoc.deleteLayerByIndexY(doc.indexY);
			boolean ok2 = view.hstackLayerDoc.deleteLayerByIndexY(doc.indexY);
			if (ok1)
				view.stackLayerDoc.addUndoSet();
			if (ok2)
				view.hstackLayerDoc.addUndoSet();
		}
		view.stackLayerDoc.lineDirty = true;
		view.hstackLayerDoc.lineDirty = true;
		view.setFirstStrands();

		view.pickView.drawLineStack();
		view.pickView.drawCurveLineStack(-1);
		view.hPickView.drawLineStackH(-1);
		
		view.setCrossMarkSemblance();
		// Gather data is restored only when horizons drive gather correction, which is priority 1.
		if(view.plotParameters.gatherCorrectionPriority == 1)
			view.plot.restoreGatherData();
		if (type == 1)
			view.updateListButton();

		// A shown velocity curve depends on the deleted horizons, so the button is cleared, the
		// curve dropped and plot task 2 rerun.
		if (view.plot.vxCurveBtn.isSelected()) {
			view.plot.vxCurveBtn.setSelected(false);
			view.stackLayerDoc.curveLine = null;
			view.plot.updatePlotTask(2);
		}
		view.statusUpdate(0.0F);
	}

	/**
	 * Semblance counterpart of deleteTimeCurve: type 1 clears all strands and the undo history,
	 * while type 2 removes the strands at doc.indexY. Gather data is restored only when semblance
	 * drives correction, which is priority 2.
	 */
	private void deleteVerticalStrands(int type) {
		Frame frame = JOptionPane.getFrameForComponent(view);
		String msg = "Are you sure you want to delete all semblance strands?";
		if (type == 2)
			msg = "Are you sure you want to delete semblance strands?";
		int reply = JOptionPane.showConfirmDialog(frame, msg, "Question", JOptionPane.YES_NO_OPTION);
		if (reply != JOptionPane.YES_OPTION)
			return;

		if (type == 1) {
			view.semblanceLayerDoc.lineSet.clear();
			view.semblanceLayerDoc.initUndoSet();
		} else if (type == 2) {
			boolean ok = view.semblanceLayerDoc.deleteLayerByIndexY(doc.indexY);
			if (ok)
				view.semblanceLayerDoc.addUndoSet();
		}
		view.semblanceLayerDoc.lineDirty = true;

		view.vPickView.drawLineSemblance(doc.indexX, doc.indexY);
		view.vPickView.rv2LineLayer.removeAllShapes();
		if(view.plotParameters.gatherCorrectionPriority == 2)
			view.plot.restoreGatherData();
			
		view.plot.drawVerticalPickLine();
		if (type == 1)
			view.updateListButton();
		view.statusUpdate(0.0F);
	}

	/**
	 * Prompts and saves run before the framework exit, while the view and layer documents still
	 * exist.
	 */
	public void exit() {
		IsSaveFile();
		super.exit();
	}

	/**
	 * Window geometry is saved under "RMOVELFrame". A save prompt appears if any of the three
	 * layer documents has changed lines, and the answer Yes saves only the changed ones.
	 * "UPDATE_Close" is sent only when the stack and semblance layer documents exist.
	 */
	public void IsSaveFile() {

		Frame frame = JOptionPane.getFrameForComponent(getAppView());
		FileNameManager.savedWindowParmeters(frame, "RMOVELFrame");

		if (view != null && view.stackLayerDoc != null && view.semblanceLayerDoc != null && (view.stackLayerDoc.lineDirty || view.hstackLayerDoc.lineDirty || view.semblanceLayerDoc.lineDirty)) {
			int s = JOptionPane.showConfirmDialog(frame, "Save Picked Strands ?", "Question", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (s == JOptionPane.YES_OPTION) {
				saveStrands(1);
			}
		}

		if (view != null)
			view.IsSaveFile(-2);

		if (view != null && view.stackLayerDoc != null && view.semblanceLayerDoc != null) {
			firePropertyChange(true, "UPDATE_Close");
		}
		theFrame.exitPREP();
	}

	/**
	 * The old value is null, so PropertyChangeSupport always delivers the event; it only drops
	 * events whose old and new values are equal and non-null.
	 */
	public void firePropertyChange(boolean b, String name) {
		Object old_val = null;
		Object new_val = new Boolean(b);
		firePropertyChange(name, old_val, new_val);
	}

	/**
	 * Public so that other windows can register directly for "UPDATE_Close".
	 */
	public PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	public void firePropertyChange(String name, Object prev_val, Object new_val) {
		propertyChangeSupport.firePropertyChange(name, prev_val, new_val);
	}

	/**
	 * Waits two seconds before opening the parameter dialog. An interrupted sleep is ignored, and
	 * the dialog opens anyway.
	 */
	private class rmoTask extends Thread {
		public void run() {
			try {
				sleep(2000L);
			} catch (Exception e) {
			}
			rmo();
		}
	}

	/**
	 * A failed license check ends the process with status 1. The dialog is seeded with the current
	 * project file name, and this app listens to it so that "UPDATE_OK" reaches propertyChange.
	 */
	private void rmo() {

		try {
			LicenseMgr.validateLicense();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(theFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
		RmovelPar d = new RmovelPar(theFrame, doc.projectFileName);
		d.addPropertyChangeListener(this);
	}

	/**
	 * A cancelled dialog returns; the grid is read and shown on a DisplayModelTask.
	 */
	private void displayModel() {
		Frame frame = JOptionPane.getFrameForComponent(view);
		TomoFileDialog fileDialog = new TomoFileDialog(frame, "Open Grid Model File", FileDialog.LOAD, "*.mdl");
		String name = fileDialog.getFileName();
		if (name == null || name == "")
			return;

		DisplayModelTask task = new DisplayModelTask(name);
		task.start();
	}

	/**
	 * Inside run, the local doc is a separate GridDoc read from the chosen file and hides the
	 * app's project document. A null grid means the read failed. The colour model follows the view
	 * when it exists and is 0 otherwise.
	 */
	private class DisplayModelTask extends Thread {
		String fileName;

		public DisplayModelTask(String fileName) {
			this.fileName = fileName;
		}

		public void run() {
			try {
				sleep(100L);
			} catch (Exception e) {
			}
			Frame frame = JOptionPane.getFrameForComponent(view);
			GridDoc doc = new GridDoc(fileName, getStatusBar());
			if (doc.getGrid() == null) {
				JOptionPane.showMessageDialog(frame, "Error to read model file\n" + fileName, "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}

			int colorModel = 0;
			if (view != null)
				colorModel = view.colorModel;

			GridDialog d = new GridDialog(frame, fileName, doc, colorModel);
			WindowUtil.showLeftCentered(d);
		}
	}

	private void saveRMOMap() {
		// saveAllModel kind 1 is the RMO map and needs rmsVelocity; saveVelocityModel uses kind 2
		// and needs vVelocity.
		if(view.model ==null || view.model.rmsVelocity == null){
			Frame frame = JOptionPane.getFrameForComponent(view);
			JOptionPane.showMessageDialog(frame, "No RMO Map", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		view.model.saveAllModel(1,-1);
	}
	
	private void saveVelocityModel() {
		if(view.model ==null || view.model.vVelocity == null){
			Frame frame = JOptionPane.getFrameForComponent(view);
			JOptionPane.showMessageDialog(frame, "No Velocit Model", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		view.model.saveAllModel(2,-1);
	}
	
	private void loadRMOMap() {
		
		Frame frame = JOptionPane.getFrameForComponent(view);
		TomoFileDialog fileDialog = new TomoFileDialog(frame, "Open RMO Map File", FileDialog.LOAD, "*_update_rmo*.mdl");
		String name = fileDialog.getFileName();
		if (name == null || name == "")
			return;
		// The model is created on demand, so a map can be loaded before anything has created it;
		// kind 1 loads the RMO map.
		if(view.model == null)
			view.createModel();
		
		view.model.loadAllModel(name,1);
		return;
	}
	
	private void loadVelocityModel() {
		
		Frame frame = JOptionPane.getFrameForComponent(view);
		TomoFileDialog fileDialog = new TomoFileDialog(frame, "Open Velocity Model File", FileDialog.LOAD, "*_update_velocityo*.mdl");
		String name = fileDialog.getFileName();
		if (name == null || name == "")
			return;
		// Same as loadRMOMap, but kind 2 loads the velocity model.
		if(view.model == null)
			view.createModel();
		
		view.model.loadAllModel(name,2);
		return;
	}
	
	private void modelSmoothPoints() {
		Frame frame = JOptionPane.getFrameForComponent(view);
		// The grid size comes from the stack: nx traces by nt samples, with samples used as the z
		// size.
		int nx			= doc.stackInfo.nx;
		int nz			= doc.stackInfo.nt;
		// The dialog receives twice the stored values; a stored modelSmoothPointsX of 5 shows as
		// 10.
		int npx			= view.plotParameters.modelSmoothPointsX*2;
		int npz			= view.plotParameters.modelSmoothPointsZ*2;
		SmoothPointDialog d = new SmoothPointDialog(frame, nx, nz, npx, npz,2);
		d.pack();
		WindowUtil.show(frame, d);
		d.addPropertyChangeListener(this);
	}
	/**
	 * "SMOOTH_POINTS" carries an int array of x then z sizes, which are stored and saved with the
	 * plot parameters. "UPDATE_OK" carries the parameter file name to open, and a null value opens
	 * nothing. Other property names are ignored.
	 */
	public void propertyChange(PropertyChangeEvent evt) {

		String prop_name = evt.getPropertyName();
		Object new_val = evt.getNewValue();

		if (prop_name.equals("SMOOTH_POINTS")) {
			int[] np = (int[]) new_val;
			view.plotParameters.modelSmoothPointsX = np[0];
			view.plotParameters.modelSmoothPointsZ = np[1];
			view.plotParameters.save();

		}else if (prop_name.equals("UPDATE_OK")) {
			if (new_val != null) {
				view.statusUpdate(" Wait, Opening RMO file...");
				String parFileName = (String) new_val;
				OpenTask task = new OpenTask(parFileName);
				task.start();
			}
		} 
	}
}
