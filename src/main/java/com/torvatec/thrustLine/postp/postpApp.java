/*
 * Builds the POSTP main window around a postpDoc data document and a postpView display. The
 * constructor checks the license, wires menus and tool bars, and tries to open the most recent
 * processed SEGY file. Menu handlers set the process type through ProcessType.initParameters, and
 * then openSegyFile or loadSegyFile picks a file. open hands that file to an OpenDocTask thread,
 * which loads the document and starts the plot while holding openLock. The shared statics
 * ProcessType.fileType and fileType2 then decide which line, statics and navigation actions apply.
 * Other handlers open processing dialogs, print or export the view's plots as CGM, and switch the
 * color scheme.
 */
package com.torvatec.thrustLine.postp;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.Document;
import com.torvatec.gui.framework.DocumentApp;
import com.torvatec.gui.framework.MenuItem;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.StatusListener;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segyheaderviewer.SEGYHeaderAnalysisFrame;
import com.torvatec.thrustLine.psdm.psdmFrame;
import com.torvatec.util.TorvaTecConfiguration;
import com.torvatec.util.LicenseMgr;
import com.torvatec.util.Preferences;
import com.quavilio.jcarnac2d.cgm.CGMEncoder;
import com.quavilio.jcarnac2d.util.gui.print.cgPrintPreview;
import com.quavilio.jcarnac2d.view.cgCarnacPageFormat;
import com.quavilio.jcarnac2d.view.cgPlot;
import com.quavilio.jcarnac2d.view.cgPrinter;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Registered in init as the document's status listener, so progress from postpDoc reaches the
 * status bar, and as a view listener on postpView.
 */
public class postpApp extends DocumentApp implements StatusListener, postpView.ViewListener
{
	/**
	 * Passed to the DocumentApp constructor as the window name, and also used to build the manual
	 * file name ThrustLine_POSTP.pdf in the Help handler.
	 */
	public static final String name = "POSTP";
	postpDoc doc;
	postpView view;

	/**
	 * Set to the last file handed to open or to the loaded model file.
	 */
	private String currentInput;
	private MenuItem colorRainbow;
	private MenuItem jcColorRainbow;
	private MenuItem colorRainbowC;
	private MenuItem colorFantasy;
	private MenuItem colorSeismic;
	private MenuItem colorNature;
	private MenuItem colorGray;
	/**
	 * Top-level menus in display order: the view's own menus, then Information, Colors, Utility
	 * and Help, exactly as createAppMenus fills them.
	 */
	private JMenu[] menus;
	/**
	 * Held by OpenDocTask around load and plot, so two opens started close together run one after
	 * the other, not interleaved.
	 */
	private final Object openLock = new Object();

	/**
	 * init selects the pair (1, 1), the same pair the Open PSTM > CRP Stack item uses.
	 * openSegyFile(false) then opens the latest processed PSTM stack without ever showing a
	 * dialog. If no such file is found, the window starts with nothing loaded.
	 */
	public postpApp(String filename)
	{
		super(name);
		init();
		openSegyFile(false);
	}

	private void init()
	{
		// The license is validated before any document, view or menu is created.
		LicenseMgr.validateLicense();
		ProcessType.initParameters(1, 1);
		// The document comes first because the postpView constructor takes it, and the status
		// listener is attached before any file can be opened.
		doc = new postpDoc();
		doc.addStatusListener(this);

		StatusBar statusBar = new StatusBar();
		setStatusBar(statusBar);

		// The view must exist before createAppMenus and createToolBars, since both take their
		// menus, tool bars and buttons from it.
		view = new postpView(doc, statusBar);
		view.addViewListener(this);
		setAppView(view);

		createAppMenus();
		createFileMenuItems();
		createToolBars();

		// keep only the last two menus enabled until a file is opened
		for (int i = 0; i < menus.length - 2; i++)
			menus[i].setEnabled(false);
	}

	private void createFileMenuItems()
	{
		// 13 slots are allocated, and exactly 13 assignments to fileMenuItems follow, two of them
		// after setFileMenuItems. Adding or removing an entry means changing this size, or the
		// later writes throw ArrayIndexOutOfBoundsException.
		final int M = 4;
		JMenuItem[] fileMenuItems = new JMenuItem[M + 9];
		int i = 0;

		JMenu menu1 = new JMenu("Open PSTM");
		fileMenuItems[i++] = menu1;
		JMenuItem segyMenuItem1 = new JMenuItem("CRP Stack");
		ActionListener l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				// Each open handler sets the process pair first and then calls openSegyFile, which
				// branches on ProcessType.fileType and fileType2, so this order must stay. Passing
				// true allows a file dialog when no recent file is found.
				ProcessType.initParameters(1, 1);
				openSegyFile(true);
			}
		};
		segyMenuItem1.addActionListener(l);
		menu1.add(segyMenuItem1);

		JMenuItem segyMenuItem11 = new JMenuItem("CRP Gathers");
		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				ProcessType.initParameters(1, 2);
				openSegyFile(true);
			}
		};
		segyMenuItem11.addActionListener(l);
		menu1.add(segyMenuItem11);

		JMenuItem segyMenuItem13 = new JMenuItem("CIP Gathers");
		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				ProcessType.initParameters(1, 3);
				openSegyFile(true);
			}
		};
		segyMenuItem13.addActionListener(l);
		menu1.add(segyMenuItem13);

		MenuItem segyMenuItem2 = new MenuItem("Open DEMIG", false);
		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				ProcessType.initParameters(2, 1);
				openSegyFile(true);
			}
		};
		segyMenuItem2.addActionListener(l);
		fileMenuItems[i++] = segyMenuItem2;

		MenuItem segyMenuItem3 = new MenuItem("Open POSTDM",false);
		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				ProcessType.initParameters(3, 1);
				openSegyFile(true);
			}
		};
		segyMenuItem3.addActionListener(l);
		fileMenuItems[i++] = segyMenuItem3;

		JMenu menu2 = new JMenu("Open PSDM");
		fileMenuItems[i++] = menu2;
		JMenuItem segyMenuItem4 = new JMenuItem("CRP Stack");
		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				ProcessType.initParameters(4, 1);
				openSegyFile(true);
			}
		};
		segyMenuItem4.addActionListener(l);
		menu2.add(segyMenuItem4);

		JMenuItem segyMenuItem41 = new JMenuItem("CRP Gathers");
		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				ProcessType.initParameters(4, 2);
				openSegyFile(true);
			}
		};
		segyMenuItem41.addActionListener(l);
		menu2.add(segyMenuItem41);

		JMenuItem segyMenuItem43 = new JMenuItem("CIP Gathers");
		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				ProcessType.initParameters(4, 3);
				openSegyFile(true);
			}
		};
		segyMenuItem43.addActionListener(l);
		menu2.add(segyMenuItem43);

		fileMenuItems[i++] = null;

		MenuItem loadSegyFileMenuItem = new MenuItem("Load SEGY File", true);
		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				loadSegyFile();
			}
		};
		loadSegyFileMenuItem.addActionListener(l);
		fileMenuItems[i++] = loadSegyFileMenuItem;

		MenuItem lineMenuItem3 = new MenuItem("Load Time Lines", true);
		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				loadTimeLines();
			}
		};
		lineMenuItem3.addActionListener(l);
		fileMenuItems[i++] = lineMenuItem3;

		MenuItem loadStaticsMenuItem3 = new MenuItem("Load Statics Data");
		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				loadStaticsData();
			}
		};
		loadStaticsMenuItem3.addActionListener(l);

		MenuItem loadModelMenuItem3 = new MenuItem("Load Velocity Model");
		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				loadModelData();
			}
		};
		loadModelMenuItem3.addActionListener(l);
		fileMenuItems[i++] = loadModelMenuItem3;

		MenuItem saveStaticsMenuItem3 = new MenuItem("Save Statics Data", true);
		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				saveStaticsData();
			}
		};
		saveStaticsMenuItem3.addActionListener(l);

		fileMenuItems[i++] = null;
		MenuItem sumMenuItem = new MenuItem("Stack Two SEGY Files");
		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				// doc is null only after dispose has run, so a late click does nothing.
				if (doc == null)
					return;

				Frame frame = JOptionPane.getFrameForComponent(getAppView());
				MergeFileDialog d = new MergeFileDialog(frame);
				d.pack();
				WindowUtil.show(frame, d);
			}
		};
		sumMenuItem.addActionListener(l);
		fileMenuItems[i++] = sumMenuItem;

		//-----------------Datuming-----------------------------------------------------
		JMenu datummingMenu = new JMenu("Datuming");
		fileMenuItems[i++] = datummingMenu;

		MenuItem rmoMenuItem = new MenuItem("Residual Inversion", true);
		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				if (doc == null)
					return;

				Frame frame = JOptionPane.getFrameForComponent(getAppView());
				RMODialog d = new RMODialog(frame);
				d.pack();
				WindowUtil.show(frame, d);
			}
		};
		rmoMenuItem.addActionListener(l);

		setFileMenuItems(fileMenuItems);

		MenuItem pstmCDatum= new MenuItem("PSTM");
		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				// The datum ids 1 to 4 follow the same PSTM, DEMIG, POSTDM, PSDM order that
				// openSegyFile uses for ProcessType.fileType.
				clientDatuming(1);
			}
		};
		pstmCDatum.addActionListener(l);
		datummingMenu.add(pstmCDatum);

		MenuItem demigCDatum = new MenuItem("DEMIG");
		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				clientDatuming(2);
			}
		};
		demigCDatum.addActionListener(l);
		datummingMenu.add(demigCDatum);

		MenuItem postdmCDatum= new MenuItem("POSTDM");
		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				clientDatuming(3);
			}
		};
		postdmCDatum.addActionListener(l);
		datummingMenu.add(postdmCDatum);

		MenuItem psdmCDatum = new MenuItem("PSDM");
		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				clientDatuming(4);
			}
		};
		psdmCDatum.addActionListener(l);
		datummingMenu.add(psdmCDatum);

		MenuItem rmsvelCDatum = new MenuItem("RMSVEL");
		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				rmsvelCDatum();
			}
		};
		rmsvelCDatum.addActionListener(l);
		datummingMenu.add(rmsvelCDatum);


		fileMenuItems[i++] = null;
		// Opens a non-modal dialog chain via intToRms, and does not depend on any loaded document.
		MenuItem intToRmsMenuItem = new MenuItem("INT To RMS Velocity Conversion", true);
		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				intToRms();
			}
		};
		intToRmsMenuItem.addActionListener(l);
		fileMenuItems[i++] = intToRmsMenuItem;

		//------------------cgm File  --------------------------------------
		JMenu cgmMenu = new JMenu("Export to CGM File");
		// The CGM export and Print menus list the same four plots. Each handler below silently
		// does nothing when the view or that plot is null, for example before any file has been
		// loaded.
		setUserFileMenu(cgmMenu);

		JMenuItem menuItem = new MenuItem("Seismogram");
		cgmMenu.add(menuItem);
		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				cgmTrace();
			}
		};
		menuItem.addActionListener(l);

		menuItem = new MenuItem("Average Amplitude Spectrum");
		cgmMenu.add(menuItem);
		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				cgmAmplitude();
			}
		};
		menuItem.addActionListener(l);

		menuItem = new MenuItem("T-Variant Spectrum");
		cgmMenu.add(menuItem);
		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				cgmTVariant();
			}
		};
		menuItem.addActionListener(l);

		menuItem = new MenuItem("Auto Correlogram");
		cgmMenu.add(menuItem);
		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				cgmCorrelogram();
			}
		};
		menuItem.addActionListener(l);

		//-------------------print-----------------------------------------

		JMenu printMenu = new JMenu("Print");
		setUserFileMenu(printMenu);

		menuItem = new MenuItem("Seismogram");
		printMenu.add(menuItem);
		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				printTrace();
			}
		};
		menuItem.addActionListener(l);

		menuItem = new MenuItem("Average Amplitude Spectrum");
		printMenu.add(menuItem);
		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				printAmplitude();
			}
		};
		menuItem.addActionListener(l);

		menuItem = new MenuItem("T-Variant Spectrum");
		printMenu.add(menuItem);
		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				printTVariant();
			}
		};
		menuItem.addActionListener(l);

		menuItem = new MenuItem("Auto Correlogram");
		printMenu.add(menuItem);
		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				printCorrelogram();
			}
		};
		menuItem.addActionListener(l);
	}

	private void createAppMenus()
	{
		JMenu[] viewMenus = view.getMenus();
		// Four extra slots are reserved for Information, Colors, Utility and Help. If the view
		// returns 3 menus, they fill 0 to 2, Information lands at 3, Colors at 4, Utility at 5 and
		// Help at 6.
		menus = new JMenu[viewMenus.length + 4];

		int menuIndex = 0;
		for (int i = 0; i < viewMenus.length; i++)
			menus[menuIndex++] = viewMenus[i];

		JMenu optionsMenu = new JMenu("Information");
		// menuIndex already points past the view menus after the loop, so Information goes there
		// directly and each later menu pre-increments the index.
		menus[menuIndex] = optionsMenu;
		menus[++menuIndex] = createColorMenu();

		JMenu utilityMenu = new JMenu("Utility");
		menus[++menuIndex] = utilityMenu;

		MenuItem utilityMenuItem = new MenuItem("Poststack Kirchhoff Time Migration");
		utilityMenu.add(utilityMenuItem);
		ActionListener l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				psKirchhoffTimeMigration();
			}
		};
		utilityMenuItem.addActionListener(l);

		utilityMenuItem = new MenuItem("Poststack Wave-Equation Time Migration");
		utilityMenu.add(utilityMenuItem);
		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				psWaveEquationTimeMigration();
			}
		};
		utilityMenuItem.addActionListener(l);

		utilityMenuItem = new MenuItem("Poststack Kirchhoff Depth Migration");
		utilityMenu.add(utilityMenuItem);
		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				psKirchhoffDepthMigration();
			}
		};
		utilityMenuItem.addActionListener(l);

		utilityMenuItem = new MenuItem("Poststack Wave-Equation Depth Migration");
		utilityMenu.add(utilityMenuItem);
		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				psWaveEquationDepthMigration();
			}
		};
		utilityMenuItem.addActionListener(l);

		MenuItem helpManualMenuItem = new MenuItem("POSTP Manual");
		JMenu helpMenu = new JMenu("Help");
		menus[++menuIndex] = helpMenu;
		helpMenu.add(helpManualMenuItem);

		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				Frame frame = JOptionPane.getFrameForComponent(view);

				// The manual sits in a doc folder beside the preferences directory. With
				// Preferences.dirName "/opt/tl/prefs", the last separator is cut off and the path
				// becomes "/opt/tl/doc/ThrustLine_POSTP.pdf". dirName must contain a separator:
				// lastIndexOf would return -1, and substring(0, -1) throws outside the try blocks.
				String osname = System.getProperty("os.name").toLowerCase();
				int fp = Preferences.dirName.lastIndexOf(File.separator);
				String file = Preferences.dirName.substring(0, fp) +System.getProperty("file.separator")+  "doc/" + "ThrustLine_" + name + ".pdf";

				if (osname.indexOf("windows") >= 0)
				{
					// On Windows the file is passed to the start command with the acrord32 reader.
					// Other systems get the whole command array from
					// TorvaTecConfiguration.getPDFReaderCommand.
					String[] comm = {"cmd.exe", "/c", "start", "acrord32", file};
					try
					{
						 Runtime rt = Runtime.getRuntime();
						 // exec launches the reader and returns without waiting for it, so only a
						 // failure to start the process reaches the warning below.
						 rt.exec(comm);
				
					}
					catch(Exception ex)
					{
						JOptionPane.showMessageDialog(frame, file + " can not be opened.", "Warning", JOptionPane.WARNING_MESSAGE);
					}
				}
				else
				{
					TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
					String[] command = config.getPDFReaderCommand(file);

					try
					{
						 Runtime rt = Runtime.getRuntime();
						 rt.exec(command);
					}
					catch(Exception ex)
					{
						JOptionPane.showMessageDialog(frame, file + " can not be opened.", "Warning", JOptionPane.WARNING_MESSAGE);
					}
				}
			}
		};
		helpManualMenuItem.addActionListener(l);

		MenuItem segyMenuItem = new MenuItem("View SEGY Header");
		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				// Reads the header of the SEGY file the document currently holds.
				openSEGYAnalysis();
			}
		};
		segyMenuItem.addActionListener(l);
		optionsMenu.add(segyMenuItem);

		MenuItem segyDataMenuItem = new MenuItem("Data Information");
		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				dataInformation();
			}
		};
		segyDataMenuItem.addActionListener(l);
		optionsMenu.add(segyDataMenuItem);
		setMenus(menus);
	}

	private void clientDatuming(int a_datumID)
	{
		Frame frame = JOptionPane.getFrameForComponent(getAppView());
		CDatumingDialog d = new CDatumingDialog(frame, a_datumID);
		d.pack();
		WindowUtil.show(frame, d);
	}

	/**
	 * The seven color items behave like a radio group: the disabled item always names the scheme
	 * in use.
	 */
	private JMenu createColorMenu()
	{
		JMenu colorMenu = new JMenu("Colors");
		// Rainbow BP starts disabled, so it is the marked entry when the window first appears.
		jcColorRainbow = new MenuItem("Rainbow BP");
		jcColorRainbow.setEnabled(false);
		colorMenu.add(jcColorRainbow);
		ActionListener l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// These handlers use items created further down this method. They only run on a
				// click, after all seven fields have been assigned.
				colorRainbow.setEnabled(true);
				jcColorRainbow.setEnabled(false);
				colorRainbowC.setEnabled(true);
				colorFantasy.setEnabled(true);
				colorSeismic.setEnabled(true);
				colorNature.setEnabled(true);
				colorGray.setEnabled(true);
				// Each handler disables only its own item, enables the other six, and sets
				// view.colorModel before asking the view to updateColor.
				view.colorModel = 2;
				view.updateColor();
			}
		};
		jcColorRainbow.addActionListener(l);

		colorRainbowC = new MenuItem("Rainbow BR");
		colorMenu.add(colorRainbowC);
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				colorRainbow.setEnabled(true);
				jcColorRainbow.setEnabled(true);
				colorRainbowC.setEnabled(false);
				colorFantasy.setEnabled(true);
				colorSeismic.setEnabled(true);
				colorNature.setEnabled(true);
				colorGray.setEnabled(true);
				view.colorModel = 3;
				view.updateColor();
			}
		};
		colorRainbowC.addActionListener(l);

		colorRainbow = new MenuItem("Rainbow PR");
		colorMenu.add(colorRainbow);
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				colorRainbow.setEnabled(false);
				jcColorRainbow.setEnabled(true);
				colorRainbowC.setEnabled(true);
				colorFantasy.setEnabled(true);
				colorSeismic.setEnabled(true);
				colorNature.setEnabled(true);
				colorGray.setEnabled(true);
				view.colorModel = 0;
				view.updateColor();
			}
		};
		colorRainbow.addActionListener(l);

		colorFantasy = new MenuItem("Fantasy");
		colorMenu.add(colorFantasy);
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				colorRainbow.setEnabled(true);
				jcColorRainbow.setEnabled(true);
				colorRainbowC.setEnabled(true);
				colorFantasy.setEnabled(false);
				colorSeismic.setEnabled(true);
				colorNature.setEnabled(true);
				colorGray.setEnabled(true);
				view.colorModel = 4;
				view.updateColor();
			}
		};
		colorFantasy.addActionListener(l);

		colorSeismic = new MenuItem("Seismic");
		colorMenu.add(colorSeismic);
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				colorRainbow.setEnabled(true);
				jcColorRainbow.setEnabled(true);
				colorRainbowC.setEnabled(true);
				colorFantasy.setEnabled(true);
				colorSeismic.setEnabled(false);
				colorNature.setEnabled(true);
				colorGray.setEnabled(true);
				view.colorModel = 5;
				view.updateColor();
			}
		};
		colorSeismic.addActionListener(l);

		colorNature = new MenuItem("Nature");
		colorMenu.add(colorNature);
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				colorRainbow.setEnabled(true);
				jcColorRainbow.setEnabled(true);
				colorRainbowC.setEnabled(true);
				colorFantasy.setEnabled(true);
				colorSeismic.setEnabled(true);
				colorNature.setEnabled(false);
				colorGray.setEnabled(true);
				view.colorModel = 1;
				view.updateColor();
			}
		};
		colorNature.addActionListener(l);

		colorGray = new MenuItem("Gray Scale");
		colorMenu.add(colorGray);
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				colorRainbow.setEnabled(true);
				jcColorRainbow.setEnabled(true);
				colorRainbowC.setEnabled(true);
				colorFantasy.setEnabled(true);
				colorSeismic.setEnabled(true);
				colorNature.setEnabled(true);
				colorGray.setEnabled(false);
				view.colorModel = 7;
				view.updateColor();
			}
		};
		colorGray.addActionListener(l);
		return colorMenu;

	}

	private void createToolBars()
	{
		// The tool bars come from the view. Only the previous, next and display-line buttons are
		// wired here, and zoom is left to the view.
		setToolBars(view.getToolBars());

		ActionListener l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				previousFile();
			}
		};
		view.toolBar.getPrevButton().addActionListener(l);

		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				nextFile();
			}
		};
		view.toolBar.getNextButton().addActionListener(l);

		l = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				// The same toggle as the Load Time Lines menu item: a first press shows the lines,
				// and the next press hides them.
				loadTimeLines();
			}
		};
		view.toolBar.getDisplayLineButton().addActionListener(l);
	}

	/**
	 * Closes the document before disposing it, and then clears both references. Handlers that test
	 * doc or view for null become no-ops after this.
	 */
	public void dispose()
	{
		if (doc != null)
		{
			doc.close();
			doc.dispose();
		}
		doc = null;

		if (view != null)
			view.dispose();
		view = null;
		super.dispose();
	}

	public void documentClosed()
	{
	}

	public void documentOpened(String name)
	{
		// The opened name is forwarded to the view, which owns the title and plot state.
		view.documentOpened(name);
	}

	public postpView getpostpView() { return view; }

	private void previousFile()
	{
		// Stepping through neighboring files only applies to stack data, where fileType2 is 1, and
		// gathers ignore the buttons.
		if (ProcessType.fileType2 != 1)
			return;

		// The button stays disabled until on_button runs after a successful load in OpenDocTask. A
		// missing neighbor, a missing file or a failed open leaves it off.
		view.toolBar.getPrevButton().setEnabled(false);
		// An offset of -1 asks FileNameManager for the file before the current SEGY file; nextFile
		// passes +1 for the one after.
		String filename = FileNameManager.getNextFileName(doc.getSEGYFileName(), -1);
		if (filename != null && filename.length() > 0)
			open(filename);
	}

	private void nextFile()
	{
		if (ProcessType.fileType2 != 1)
			return;

		view.toolBar.getNextButton().setEnabled(false);
		String filename = FileNameManager.getNextFileName(doc.getSEGYFileName(), 1);
		if (filename != null && filename.length() > 0)
			open(filename);
	}

	/**
	 * Checks that the file exists on the calling thread and warns if it does not. The load itself
	 * runs on a new OpenDocTask, so this returns at once.
	 */
	private void open(String filename)
	{
		File file = new File(filename);
		if (!file.exists())
		{
			String msg = "No SEGY file\n" + filename;
			JOptionPane.showMessageDialog( JOptionPane.getFrameForComponent(getAppView()),
						msg, "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}

		OpenDocTask t = new OpenDocTask(filename);
		t.start();

		// All menus except the last are enabled as soon as the load starts, not when it finishes.
		// The last menu, Help, was never disabled in init.
		for (int i = 0; i < menus.length - 1; i++)
			menus[i].setEnabled(true);
	}

	/**
	 * A background thread that loads one SEGY file into the shared doc and starts its plot.
	 */
	class OpenDocTask extends Thread
	{
		public String fileName;
		public OpenDocTask(String fileName)
		{
			this.fileName = fileName;
		}

		public void run()
		{
			// Waits one second before opening; an interrupt during the wait is ignored.
			try{Thread.sleep(1000);}catch(Exception e){}
			Frame frame = JOptionPane.getFrameForComponent(view);
			String context = null;
			synchronized (openLock)
			{
			try
			{
				// context is set before doc.open so the error dialog names the failed step. Any
				// exception, including one from the join below, ends in that dialog and leaves the
				// navigation buttons untouched.
				context = "Failed to open SEGY file.";
				 doc.open(fileName, frame);
				view.runNewPlot();
				// The frame title shows the full path of the file just loaded.
				frame.setTitle(fileName);
				on_button();
				// The lock is held until the plot started above is done, so a second open waits.
				view.plotTask.join();
			}
			catch (Exception e)
			{
				Debug.printStackTrace(e);
				JOptionPane.showMessageDialog( JOptionPane.getFrameForComponent(getAppView()),
						context + "\n" + e, "Error", JOptionPane.ERROR_MESSAGE);
			}
			}
		}
	}

	private void openSEGYAnalysis()
	{
		SEGYHeaderAnalysisFrame.createApp(doc.getSEGYFileName());
	}

	public void setDocument(Document doc)
	{
	}

	public void statusBegin()
	{
	}

	public void statusComplete() { }

	/**
	 * Called through the StatusListener registration from init, typically during document loading.
	 * v is shown as the bar's progress value alongside the message.
	 */
	public void statusUpdate(float v, String msg)
	{
		StatusBar sb = getStatusBar();
		sb.setText(msg);
		sb.setProgressValue(v);
	}

	public void statusUpdate(float v)
	{
		StatusBar sb = getStatusBar();
		sb.setProgressValue(v);
	}

	private void printTrace()
	{
		// view.plot wraps the seismogram, so its inner _plot is what gets printed; the spectrum
		// and correlogram plots are passed directly.
		if (view != null && view.plot != null)
			printer(view.plot._plot);
	}

	private void printAmplitude()
	{
		if (view != null && view._asPlot != null)
			printer(view._asPlot);
	}

	private void printTVariant()
	{
		if (view != null && view._tvsPlot != null)
			printer(view._tvsPlot);
	}

	private void printCorrelogram()
	{
		if (view != null && view._acPlot != null)
			printer(view._acPlot);
	}

	/**
	 * Builds a cgPrinter for the plot and opens a 400 by 400 print preview. The preview does the
	 * actual printing.
	 */
	public void printer(cgPlot plot)
	{
		Frame parent = JOptionPane.getFrameForComponent(view);

		// Reapplies the plot's current export bounds before the printer is built, so the printer
		// is given the area as it stands now.
		plot.setExportBounds(plot.getExportBounds());
		cgPrinter printer = new cgPrinter(plot);
		printer.setFitMode(1);
		printer.setPageMode(0);

		cgCarnacPageFormat pageFormat = new cgCarnacPageFormat ();
		pageFormat.setOrientation(2);

		// The icon path is relative, so it resolves against the process working directory.
		ImageIcon iconImage = new ImageIcon("images" + File.separator + "print.gif");

		cgPrintPreview preview = new cgPrintPreview(printer, pageFormat, "Print");
		if (iconImage != null)
			preview.setIconImage(iconImage.getImage());
		preview.setSize(400, 400);
		preview.setVisible(true);
	}

	private void cgmTrace()
	{
		if (view != null && view.plot != null)
			saveCGM(view.plot._plot);
	}

	private void cgmAmplitude()
	{
		if (view != null && view._asPlot != null)
			saveCGM(view._asPlot);
	}

	private void cgmTVariant()
	{
		if (view != null && view._tvsPlot != null)
			saveCGM(view._tvsPlot);
	}

	private void cgmCorrelogram()
	{
		if (view != null && view._acPlot != null)
			saveCGM(view._acPlot);
	}

	/**
	 * Asks for a target name and writes the plot as an abstract CGM through CGMEncoder. An empty
	 * or cancelled name ends the method before any file is created.
	 */
	private void saveCGM(cgPlot plot)
	{
		String cgmFileName = getFileName("Export CGM File", "*.cgm", 1);
		if (cgmFileName == null || cgmFileName.length() == 0)
			return;

		BufferedOutputStream bos = null;
		try
		{
			bos = new BufferedOutputStream(new FileOutputStream(cgmFileName));
			CGMEncoder encoder = new CGMEncoder(bos);
			encoder.setAbstractCGM (true);
			plot.exportToCGM(encoder);
			// The stream is flushed and closed before the success message, so the status bar only
			// reports completion once all bytes are written.
			bos.flush();
			bos.close();

			String msg = "Export CGM File Is Completed";
			view.statusUpdate(msg);
		}
		catch (Exception ex)
		{
			// The file FileOutputStream already created is not deleted here, so a failed export
			// can leave a partial file behind.
			String msg = "Error to save CGM file \"" + cgmFileName + "\"";
			JOptionPane.showMessageDialog( JOptionPane.getFrameForComponent(getAppView()),
								msg, "Error", JOptionPane.ERROR_MESSAGE);
		}
		finally
		{
			// Closes the stream when an exception skipped the normal close; any error from this
			// close is swallowed.
			if (bos != null)
				try { bos.close(); } catch (Exception e) {}
		}
	}

	private String getFileName(String msg, String model, int type)
	{
		TomoFileDialog fileDialog = new TomoFileDialog(JOptionPane.getFrameForComponent(view),
							       msg, type, model);
		String filename = fileDialog.getFileName();

		return filename;
	}

	private void loadSegyFile()
	{
		 // Semicolon-separated filter accepting only the processed SEGY kinds this app recognizes.
		 String nameExtension = "*_pstm_*.sgy;*_demig_*.sgy;*_postdm_*.sgy;*_psdm_*.sgy;*_kpsdm_*.sgy;*_stkvel_*.sgy";

		Frame frame = JOptionPane.getFrameForComponent(getAppView());
		TomoFileDialog fileDialog = new TomoFileDialog(frame, "Load SEGY File",
							       0, nameExtension);
		String filename = fileDialog.getFileName();
		// Only a null name returns here. An empty name reaches open, which reports it as a missing
		// file.
		if (filename == null)
			return;

		// Stack display is the default. A name matching none of the branches below, such as a
		// _stkvel_ file, keeps this setting but keeps the previous ProcessType pair and typeName.
		view.plotParameters.setForStack();

		// The checks run in order, and the first match wins. "line1_pstm_crp.sgy" has no "_stack",
		// contains "crp", and gets (1, 2) with the CRP display. "x_pstm_stack_crp.sgy" matches
		// "_stack" first and opens as a stack.
		if (filename.indexOf("pstm") != -1)
		{
			view.typeName = "_pstm";
			if (filename.indexOf("_stack") != -1)
			{
				ProcessType.initParameters(1, 1);
				view.plotParameters.setForStack();
			}
			else if (filename.indexOf("crp") != -1)
			{
				ProcessType.initParameters(1, 2);
				view.plotParameters.setForCRP();
			}
			else if (filename.indexOf("cip") != -1)
			{
				ProcessType.initParameters(1, 3);
				view.plotParameters.setForCRP();
			}
			else if (filename.indexOf("CSG") != -1 || filename.indexOf("csg") != -1)
			{
				ProcessType.initParameters(1, 4);
				view.plotParameters.setForCRP();
			}
			else
			{
				ProcessType.initParameters(1, 1);
				view.plotParameters.setForStack();
			}
		}
		else if (filename.indexOf("demig") != -1)
		{
			ProcessType.initParameters(2, 1);
			view.plotParameters.setForStack();
			view.typeName = "_demig";
		}
		else if (filename.indexOf("velmod_postdm") != -1)
		{
			ProcessType.initParameters(3, 1);
			view.plotParameters.setForStack();
			view.typeName = "_velmod_postdm";
		}
		else if (filename.indexOf("psdm") != -1)
		{
			view.typeName = "_psdm";
			if (filename.indexOf("_stack") != -1)
			{
				ProcessType.initParameters(4, 1);
				view.plotParameters.setForStack();
			}
			else if (filename.indexOf("crp") != -1)
			{
				ProcessType.initParameters(4, 2);
				view.plotParameters.setForCRP();
			}
			else if (filename.indexOf("cip") != -1)
			{
				ProcessType.initParameters(4, 3);
				view.plotParameters.setForCRP();
			}
			else if (filename.indexOf("CSG") != -1 || filename.indexOf("csg") != -1)
			{
				ProcessType.initParameters(4, 4);
				view.plotParameters.setForCRP();
			}
			else
			{
				ProcessType.initParameters(4, 1);
				view.plotParameters.setForStack();
			}
		}


		// open starts the background load before currentInput is recorded and the tool bar text is
		// updated.
		open(filename);
		currentInput = filename;
		view.toolBar.onOffText();
	}

	/**
	 * First tries the latest processed file of the selected type from FileNameManager. A file
	 * dialog is shown only when none is found and isMenu is true.
	 */
	private void openSegyFile(boolean isMenu)
	{
		String filename = null;
		if (ProcessType.fileType == 1)
		{
			view.typeName = "_pstm";
			String name = FileNameManager.getLastProcessBaseFileName("_pstm", ".sgy");
			if (ProcessType.fileType2 == 1)
			{
				filename = name;
				if ( filename == null && isMenu)
					filename = getFileName("Open PSTM", "*_pstm*.sgy", 0);
				view.plotParameters.setForStack();
			}
			else if (ProcessType.fileType2 == 2)
			{
				// Gather files are located from the stack base name by FileNameManager, using the
				// _crp or _cip suffix.
				filename = FileNameManager.getFileName(name, "_crp.sgy");
				if (filename == null && isMenu)
					filename = getFileName("Open PSTM", "*_pstm*_crp*.sgy", 0);
				view.plotParameters.setForCRP();
			}
			else if (ProcessType.fileType2 == 3)
			{
				filename = FileNameManager.getFileName(name, "_cip.sgy");
				if (filename == null && isMenu)
					filename = getFileName("Open PSTM", "*_pstm*_cip*.sgy", 0);
				view.plotParameters.setForCRP();
			}
		}
		else if (ProcessType.fileType == 2)
		{
			view.typeName = "_demig";
			filename = FileNameManager.getLastProcessBaseFileName("_demig", ".sgy");
			if ( filename == null && isMenu)
				filename = getFileName("Open DEMIG", "*_demig*.sgy", 0);
			view.plotParameters.setForStack();
		}
		else if (ProcessType.fileType == 3)
		{
			view.typeName = "_velmod_postdm";
			filename = FileNameManager.getLastProcessBaseFileName("_velmod_postdm", ".sgy");
			if ( filename == null && isMenu)
				filename = getFileName("Open POSTDM", "*_velmod_postdm*.sgy", 0);
			view.plotParameters.setForStack();
		}
		else if (ProcessType.fileType == 4)
		{
			view.typeName = "_psdm";
			String name = FileNameManager.getLastProcessBaseFileName("_psdm", ".sgy");
			if (ProcessType.fileType2 == 1)
			{
				filename = name;
				if (filename == null && isMenu)
					filename = getFileName("Open PSDM", "*_psdm*.sgy", 0);
				view.plotParameters.setForStack();
			}
			else if (ProcessType.fileType2 == 2)
			{
				filename = FileNameManager.getFileName(name, "_crp.sgy");
				if (filename == null && isMenu)
					filename = getFileName("Open PSDM", "*_psdm*_crp*.sgy", 0);
				view.plotParameters.setForCRP();
			}
			else if (ProcessType.fileType2 == 3)
			{
				filename = FileNameManager.getFileName(name, "_cip.sgy");
				if (filename == null && isMenu)
					filename = getFileName("Open PSDM", "*_psdm*_cip*.sgy", 0);
				view.plotParameters.setForCRP();
			}
		}

		// With no file found, or a fileType2 value this method has no branch for, it returns here.
		// typeName and the plot parameters have already been changed by then.
		if (filename == null || filename.length() == 0)
			return;

		view.toolBar.onOffText();
		open(filename);
		currentInput = filename;
	}

	/**
	 * Only stack data (fileType2 1) has time lines. Each call flips between showing and hiding
	 * them.
	 */
	private void loadTimeLines()
	{
		if (ProcessType.fileType2 != 1)
			return;

		//hide time lines
		if (view.doc.layers != null)
		{
			// Clearing layers and drawing with null hides the lines. The next call then sees null
			// and loads them again.
			view.doc.layers = null;
			view.plot._pickView.drawLine(view.doc.layers);
			return;
		}

		String fileName = null;
		// Without a project, the line file is named after the loaded SEGY file. Inside a project,
		// FileNameManager builds a project-wide name from the suffix alone.
		if (FileNameManager.projectName == null)
		{
			if (ProcessType.fileType == 1)
				fileName = FileNameManager.getFileName(doc.segyFileName, "_postp_pstm.line");
			else if (ProcessType.fileType == 2)
				fileName = FileNameManager.getFileName(doc.segyFileName, "_postp_demig.line");
			else if (ProcessType.fileType == 3)
				fileName = FileNameManager.getFileName(doc.segyFileName, "_postp_postdm.line");
			else if (ProcessType.fileType == 4)
				fileName = FileNameManager.getFileName(doc.segyFileName, "_postp_psdm.line");
		}
		else
		{
			if (ProcessType.fileType == 1)
				fileName = FileNameManager.getFileName("_postp_pstm.line");
			else if (ProcessType.fileType == 2)
				fileName = FileNameManager.getFileName("_postp_demig.line");
			else if (ProcessType.fileType == 3)
				fileName = FileNameManager.getFileName("_postp_postdm.line");
			else if (ProcessType.fileType == 4)
				fileName = FileNameManager.getFileName("_postp_psdm.line");
		}

		// A missing line file is skipped silently, and the lines stay hidden.
		if (fileName != null)
		{
			File file = new File(fileName);
			if (file.exists())
			{
				view.doc.loadLines(fileName);
				view.plot._pickView.drawLine(view.doc.layers);
			}
		}
	}

	/**
	 * Statics apply only to PSTM or PSDM gathers (fileType2 2, 3 or 4). Stacks and the other file
	 * types leave the name null, and nothing happens.
	 */
	private void loadStaticsData()
	{
		String staticsTimeFileName = null;
		if (FileNameManager.projectName == null)
		{
			if (ProcessType.fileType == 1 &&
			    (ProcessType.fileType2 == 2 ||
			     ProcessType.fileType2 == 3 ||
			     ProcessType.fileType2 == 4))
				staticsTimeFileName = FileNameManager.getFileName(doc.segyFileName, "_postp_pstm_statics.dat");
			else if (ProcessType.fileType == 4 &&
			    	 (ProcessType.fileType2 == 2 ||
			    	  ProcessType.fileType2 == 3 ||
			    	  ProcessType.fileType2 == 4))
				staticsTimeFileName = FileNameManager.getFileName(doc.segyFileName, "_postp_psdm_statics.dat");
		}
		else
		{
			if (ProcessType.fileType == 1 &&
			    (ProcessType.fileType2 == 2 ||
			     ProcessType.fileType2 == 3 ||
			     ProcessType.fileType2 == 4))
				staticsTimeFileName = FileNameManager.getFileName("_postp_pstm_statics.dat");
			else if (ProcessType.fileType == 4 &&
			    	 (ProcessType.fileType2 == 2 ||
			    	  ProcessType.fileType2 == 3 ||
			    	  ProcessType.fileType2 == 4))
				staticsTimeFileName = FileNameManager.getFileName("_postp_psdm_statics.dat");
		}

		if (staticsTimeFileName != null)
		{
			// The dirty flag is cleared before reading, so it is also cleared when readFile fails.
			// The line is redrawn only when readFile reports success.
			doc.staticsDirty = false;
			if (view != null && view.staticsPlot != null && view.staticsPlot.readFile(staticsTimeFileName))
				view.staticsPlot.drawLine();
		}
	}

	private void saveStaticsData()
	{
		String staticsTimeFileName = null;

		// The name always derives from the SEGY file name here, whatever
		// FileNameManager.projectName holds. The two conditions exclude each other, so at most one
		// assignment happens.
		if (ProcessType.fileType == 1 && (ProcessType.fileType2 == 2 ||
		    ProcessType.fileType2 == 3 || ProcessType.fileType2 == 4))
			staticsTimeFileName = FileNameManager.getFileName(doc.segyFileName, "_postp_pstm_statics.dat");

		if (ProcessType.fileType == 4 && (ProcessType.fileType2 == 2 ||
		    ProcessType.fileType2 == 3 || ProcessType.fileType2 == 4))
			staticsTimeFileName = FileNameManager.getFileName(doc.segyFileName, "_postp_psdm_statics.dat");

		if (staticsTimeFileName != null && view.staticsPlot != null && !view.staticsPlot.saveFile(staticsTimeFileName))
			JOptionPane.showMessageDialog( JOptionPane.getFrameForComponent(getAppView()),
					"Error to save statics file \"" + staticsTimeFileName + "\"", "Error", JOptionPane.ERROR_MESSAGE);
	}

	private void loadModelData()
	{
		// A model can only be loaded after the document has created its model document.
		if (doc == null || doc.modeldoc == null)
			return;

		Frame frame = JOptionPane.getFrameForComponent(view);
		TomoFileDialog fileDialog = new TomoFileDialog(frame, "Load Model File",
							       0, "*.mdl");
		String fileName = fileDialog.getFileName();
		if (fileName != null)
		{
			// The load runs on its own thread and does not take openLock, so it can overlap with a
			// SEGY open.
			LoadModelTasks tasks = new LoadModelTasks(fileName);
			tasks.start();
			currentInput = fileName;
		}
	}

	class LoadModelTasks extends Thread
	{
		String fileName;
		public LoadModelTasks(String fileName)
		{
			this.fileName = fileName;
		}

		public void run()
		{
			doc.modeldoc.loadData(fileName);
		}
	}

	private void dataInformation()
	{
		Frame frame = JOptionPane.getFrameForComponent(view);
		String msg=null;

		// Gathers report per-shot counts and shot and receiver ranges. Each range array holds X
		// minimum and maximum in [0] and [1], and Z minimum and maximum in [2] and [3].
		if(ProcessType.fileType2==2||ProcessType.fileType2==3||ProcessType.fileType2==4)
		{
		    float[] shotRange = doc.getShotRange();
		    float[] receiverRange = doc.getReceiverRange();
		    String shotidUnique = doc.getShotUnique();

		    msg = 	"Number of Shots  : " + doc.getShotCount() + "\n\n" +
			    	"Min Number Traces Per Shot : " + doc.getMinNumberTrace() + "\n" +
			    	"Max Number Traces Per Shot : " + doc.getMaxNumberTrace() + "\n\n"+
			    	"Total Trace : " + doc.getTotalNumberTrace() + "\n\n"+
			    	"Shot X Range From  " + shotRange[0] + "  To  " + shotRange[1] + "\n" +
			    	"Shot Z Range From  " + shotRange[2] + "  To  " + shotRange[3] + "\n" +
 			    	"Receiver X Range From  " + receiverRange[0] + "  To  " + receiverRange[1] + "\n" +
			    	"Receiver Z Range From  " + receiverRange[2] + "  To  " + receiverRange[3] + "\n"+
			    	"\n" + shotidUnique;
		}
		else
		{
		    // Stacks report trace count and the X and time or depth extent. The maximum is rounded
		    // to two decimals: 3.14159 gives Math.round(314.159) = 314, then 3.14.
		    msg ="Number Of Trace  : "+ doc.getNumberTrace() + "\n"+
			 "\n"+
			 "X Range From  " + doc.getMinX() + "  To  " + doc.getMaxX()+"\n"+
			 "T/D Range From  " +doc.getMinT() + "  To  " +Math.round(doc.getMaxT()*100f)/100f+"\n" +
			 "";
		}
		JOptionPane.showMessageDialog(frame, msg,"Data Information", JOptionPane.INFORMATION_MESSAGE);
	}

	private void intToRms()
	{
		Frame frame = JOptionPane.getFrameForComponent(view);
		IntvelToRmsConversionDialog d = new IntvelToRmsConversionDialog(frame);
		d.pack();
		WindowUtil.show(frame, d);
	}

	private void rmsvelCDatum()
	{
		Frame frame = JOptionPane.getFrameForComponent(view);
		CDatumingRMSDialog d = new CDatumingRMSDialog(frame);
		d.pack();
		WindowUtil.show(frame, d);
	}

	/**
	 * Called from OpenDocTask after a successful load. It re-enables the navigation buttons
	 * disabled by previousFile or nextFile, plus zoom.
	 */
	private void on_button()
	{
	    view.toolBar.getNextButton().setEnabled(true);
	    view.toolBar.getPrevButton().setEnabled(true);

		view.toolBar.getZoomInButton().setEnabled(true);
		view.toolBar.getZoomOutButton().setEnabled(true);
	}

	/**
	 * Window settings are saved before the superclass exits, while the frame still exists.
	 */
	public void exit()
	{
		saveAsExit();
		super.exit();
	}

	public void saveAsExit()
	{
		Frame frame = JOptionPane.getFrameForComponent(getAppView());
		// Stores the frame's window parameters under the "POSTPFrame" key. The close event is sent
		// only when running inside a project.
		FileNameManager.savedWindowParmeters(frame,"POSTPFrame");
		if(FileNameManager.projectName != null)
			firePropertyChange(true,"POSTP_Close");
	}

	private void psKirchhoffTimeMigration()
	{
		psdmFrame.createApp(101);
	}

	private void psWaveEquationTimeMigration()
	{
		Frame frame = JOptionPane.getFrameForComponent(getAppView());
		JOptionPane.showMessageDialog(frame,"Oops!,  N/A . . .", " ", JOptionPane.WARNING_MESSAGE);
	}

	private void psKirchhoffDepthMigration()
	{
		psdmFrame.createApp(102);
	}

	private void psWaveEquationDepthMigration()
	{
		Frame frame = JOptionPane.getFrameForComponent(getAppView());
		psdmFrame.createApp(frame, 3, null);
	}

	/**
	 * Wraps the flag in a Boolean and fires it with a null old value. PropertyChangeSupport skips
	 * an event only when old and new are equal and non-null, so every call here reaches the
	 * listeners.
	 */
	public void firePropertyChange(boolean b,String name)
	{
		Object old_val = null;
		Object new_val = new Boolean(b);
		firePropertyChange(name,old_val,new_val);
	}

	/**
	 * Public so that the code that created this window can register for events such as
	 * "POSTP_Close". It is created during construction, before init runs.
	 */
	public PropertyChangeSupport propertyChangeSupport   = new PropertyChangeSupport(this);

	public void firePropertyChange(String name, Object prev_val, Object new_val)
	{
		propertyChangeSupport.firePropertyChange(name,prev_val,new_val);
	}
}
