/*
 * Builds and drives the POSTP window for viewing SEGY seismic files: it creates a PostpDoc and a
 * PostpView, merges the view's menus and toolbars with its own File, Information, Colors and Help
 * menus, and wires each item to a handler. Each open command first sets the view's process type
 * through initParameters(fileType, gatherType), where the code pairs file types 1 to 4 with PSTM,
 * DEMIG, POSTDM and PSDM, and gather types 1 to 4 with stack, CRP, CIP and CSG files. open() then
 * loads the chosen file on a background thread guarded by openLock. Later actions such as time
 * lines, statics, printing and CGM export read that process type and the document's SEGY file name
 * to choose file names and plots.
 */
package com.torvatec.thrustLine.postprocess;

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
import com.torvatec.thrustLine.postp.CDatumingRMSDialog;
import com.torvatec.util.TorvaTecConfiguration;
import com.torvatec.util.LicenseMgr;
import com.torvatec.util.Preferences;
import com.quavilio.jcarnac2d.cgm.CGMEncoder;
import com.quavilio.jcarnac2d.util.gui.print.cgPrintPreview;
import com.quavilio.jcarnac2d.view.cgCarnacPageFormat;
import com.quavilio.jcarnac2d.view.cgPlot;
import com.quavilio.jcarnac2d.view.cgPrinter;

import java.awt.FileDialog;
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
 * Serves as the document's StatusListener, mirroring its progress into the status bar, and as the
 * view's listener.
 */
public class PostpApp extends DocumentApp implements StatusListener, PostpView.ViewListener {

    /**
     * Application name handed to the DocumentApp constructor.
     */
    public static final String name = "POSTP";
    /**
     * Document holding the open SEGY data; set in init and cleared to null by dispose, after which
     * handlers that check it do nothing.
     */
    PostpDoc doc;
	PostpView view;
	/**
	 * Last file chosen through loadSegyFile, openSegyFile or loadModelData and returned by
	 * getCurrentFile, so it can name a .mdl model file rather than a SEGY file.
	 */
	private String currentInput;

	/**
	* Starts an instance of PostpApp and opens the last processed SEGY file, if any
	*/
    public PostpApp() {
        // init must run first, because openSegyFile reads the process type that init sets. Passing
        // false means no dialog is shown: if no previously processed PSTM stack file is found, the
        // window starts empty with its menus disabled.
        super(name);
        init();
        openSegyFile(false);
    }

    private void init() {
		// The license check runs before any document, view or menu is built.
		LicenseMgr.validateLicense();

		doc = new PostpDoc();
		// Registering this app lets the document's progress reach statusUpdate and so the status
		// bar.
		doc.addStatusListener(this);

        StatusBar statusBar = new StatusBar();
        setStatusBar(statusBar);

        // The view gets the same status bar, so both report into one place.
        view = new PostpView(doc, statusBar);
        view.addViewListener(this);
        setAppView(view);

		// Default process type, PSTM stack, used by the startup open and by the toolbar text until
		// a menu picks another.
		view.getProcessType().initParameters(1,1);

		// Order matters: createAppMenus needs the view's menus and fills the menus array that the
		// loop below disables, and createToolBars attaches listeners to the view's toolbar
		// buttons.
		createAppMenus();
        createFileMenuItems();
		createToolBars();

		// Disable all menus except the last one until a file is opened
		for (int i = 0; i < menus.length - 1; i++) {
			// The skipped last entry is the Help menu; open() enables the others again.
			menus[i].setEnabled(false);
		}
    }

    private void createFileMenuItems() {

		// The array holds 13 slots (M + 9), exactly matched by the assignments below: submenus,
		// items and three null slots, in the order they go to setFileMenuItems.
		final int M = 4;

		JMenuItem[] fileMenuItems = new JMenuItem[M + 9];
		JMenuItem segyMenuItem1, segyMenuItem11,segyMenuItem13;
		JMenuItem segyMenuItem2, segyMenuItem3, segyMenuItem4,segyMenuItem41,segyMenuItem43;
		ActionListener l;

		int i = 0;
        // 1. file menu
		JMenu menu1 = new JMenu("Open PSTM");
		// Each submenu item sets its process type before calling openSegyFile(true), which reads
		// that type to pick the last processed file or to show a dialog filtered for it.
		fileMenuItems[i++] = menu1;

		segyMenuItem1 = new JMenuItem("CRP Stack");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				view.getProcessType().initParameters(1, 1);
				openSegyFile(true);
			}
		};
		segyMenuItem1.addActionListener(l);
		menu1.add(segyMenuItem1);

		segyMenuItem11 = new JMenuItem("CRP Gathers");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				view.getProcessType().initParameters(1, 2);
				openSegyFile(true);
			}
		};
		segyMenuItem11.addActionListener(l);
		menu1.add(segyMenuItem11);

		segyMenuItem13 = new JMenuItem("CIP Gathers");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				view.getProcessType().initParameters(1, 3);
				openSegyFile(true);
			}
		};
		segyMenuItem13.addActionListener(l);
		menu1.add(segyMenuItem13);

		// 2. file menu
		segyMenuItem2 = new MenuItem("Open DEMIG", false);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				view.getProcessType().initParameters(2, 1);
				openSegyFile(true);
			}
		};
		segyMenuItem2.addActionListener(l);
		fileMenuItems[i++] = segyMenuItem2;

		// 3. file menu
		segyMenuItem3 = new MenuItem("Open POSTDM", false);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				view.getProcessType().initParameters(3, 1);
				openSegyFile(true);
			}
		};
		segyMenuItem3.addActionListener(l);
		fileMenuItems[i++] = segyMenuItem3;

		JMenu menu2 = new JMenu("Open PSDM");
		fileMenuItems[i++] = menu2;

		// The PSDM entries mirror the PSTM ones with file type 4.
		segyMenuItem4 = new JMenuItem("CRP Stack");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				view.getProcessType().initParameters(4, 1);
				openSegyFile(true);
			}
		};
		segyMenuItem4.addActionListener(l);
		menu2.add(segyMenuItem4);

		segyMenuItem41 = new JMenuItem("CRP Gathers");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				view.getProcessType().initParameters(4, 2);
				openSegyFile(true);
			}
		};
		segyMenuItem41.addActionListener(l);
		menu2.add(segyMenuItem41);

		segyMenuItem43 = new JMenuItem("CIP Gathers");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				view.getProcessType().initParameters(4, 3);
				openSegyFile(true);
			}
		};
		segyMenuItem43.addActionListener(l);
		menu2.add(segyMenuItem43);

		fileMenuItems[i++] = null;

		// 4. file menu
		MenuItem loadSegyFileMenuItem = new MenuItem("Load SEGY File", true);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the Open entries, Load SEGY File sets the process type from the chosen
				// file's name instead of beforehand.
				loadSegyFile();
			}
		};
		loadSegyFileMenuItem.addActionListener(l);
		fileMenuItems[i++] = loadSegyFileMenuItem;

		// 5. file menu
		MenuItem lineMenuItem3 = new MenuItem("Load Time Lines", true);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Toggles the time-line overlay; the toolbar's display-line button calls the same
				// method.
				loadTimeLines();
			}
		};
		lineMenuItem3.addActionListener(l);
		fileMenuItems[i++] = lineMenuItem3;

		MenuItem loadStaticsMenuItem3 = new MenuItem("Load Statics Data");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reads the statics file for the current PSTM or PSDM gather data.
				loadStaticsData();
			}
		};
		loadStaticsMenuItem3.addActionListener(l);
		MenuItem loadModelMenuItem3 = new MenuItem("Load Velocity Model");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadModelData();
			}
		};
		loadModelMenuItem3.addActionListener(l);
		fileMenuItems[i++] = loadModelMenuItem3;

		// 6. file menu
		MenuItem saveStaticsMenuItem3 = new MenuItem("Save Statics Data", true);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveStaticsData();
			}
		};
		saveStaticsMenuItem3.addActionListener(l);
		fileMenuItems[i++] = null;

		// 8. file menu
		MenuItem sumMenuItem = new MenuItem("Stack Two SEGY Files");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Guarded by doc != null, so the dialog is not shown after dispose clears the
				// document.
				if (doc != null) {
					// Dialogs are parented to the frame that holds the app view, found through
					// JOptionPane.getFrameForComponent.
					Frame frame = JOptionPane.getFrameForComponent(getAppView());
					MergeFileDialog d = new MergeFileDialog(frame);
					d.pack();
					WindowUtil.show(frame, d);
				}
			}
		};
		sumMenuItem.addActionListener(l);
		fileMenuItems[i++] = sumMenuItem;

		// 9. file menu
		//---- Datuming menu
		JMenu datummingMenu = new JMenu("Datuming");
		fileMenuItems[i++] = datummingMenu;

		MenuItem rmoMenuItem = new MenuItem("Residual Inversion", true);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (doc != null) {
					Frame frame = JOptionPane.getFrameForComponent(getAppView());
					RMODialog d = new RMODialog(frame);
					d.pack();
					WindowUtil.show(frame, d);
				}
			}
		};
		rmoMenuItem.addActionListener(l);

		setFileMenuItems(fileMenuItems);

		MenuItem pstmCDatum = new MenuItem("PSTM");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The datuming IDs 1 to 4 follow the same order as the process file types: PSTM,
				// DEMIG, POSTDM, PSDM.
				clientDatuming(1);
			}
		};
		pstmCDatum.addActionListener(l);
		datummingMenu.add(pstmCDatum);

		MenuItem demigCDatum = new MenuItem("DEMIG");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clientDatuming(2);
			}
		};
		demigCDatum.addActionListener(l);
		datummingMenu.add(demigCDatum);

		MenuItem postdmCDatum = new MenuItem("POSTDM");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clientDatuming(3);
			}
		};
		postdmCDatum.addActionListener(l);
		datummingMenu.add(postdmCDatum);

		MenuItem psdmCDatum = new MenuItem("PSDM");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clientDatuming(4);
			}
		};
		psdmCDatum.addActionListener(l);
		datummingMenu.add(psdmCDatum);

		// RMSVEL uses the RMS datuming dialog instead of CDatumingDialog.
		final MenuItem rmsvelCDatum = new MenuItem("RMSVEL");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rmsvelCDatum();
			}
		};
		rmsvelCDatum.addActionListener(l);
		datummingMenu.add(rmsvelCDatum);

		// 10 file menu
		fileMenuItems[i++] = null;

		MenuItem intToRmsMenuItem = new MenuItem("INT To RMS Velocity Conversion", true);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				intToRms();
			}
		};
		intToRmsMenuItem.addActionListener(l);
		fileMenuItems[i++] = intToRmsMenuItem;

		// 11. CGM Data
		final JMenu cgmMenu = new JMenu("Export to CGM File");
		// CGM export and Print are registered through setUserFileMenu rather than the item array;
		// both offer the same four plots.
		setUserFileMenu(cgmMenu);

		JMenuItem menuItem = new MenuItem("Seismogram");
		cgmMenu.add(menuItem);
		l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Each export and print handler checks that its plot exists, so a choice made
                // before anything is plotted does nothing.
                cgmTrace();
            }
        };
		menuItem.addActionListener(l);

		menuItem = new MenuItem("Average Amplitude Spectrum");
		cgmMenu.add(menuItem);
		l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cgmAmplitude();
            }
        };
		menuItem.addActionListener(l);


		menuItem = new MenuItem("T-Variant Spectrum");
		cgmMenu.add(menuItem);
		l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cgmTVariant();
            }
        };
		menuItem.addActionListener(l);


		menuItem = new MenuItem("Auto Correlogram");
		cgmMenu.add(menuItem);
		l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cgmCorrelogram();
            }
        };
		menuItem.addActionListener(l);

        //-- 12 Print
		final JMenu printMenu = new JMenu("Print");
		setUserFileMenu(printMenu);



		menuItem = new MenuItem("Seismogram");
		printMenu.add(menuItem);
		l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                printTrace();
            }
        };
		menuItem.addActionListener(l);

		menuItem = new MenuItem("Average Amplitude Spectrum");
		printMenu.add(menuItem);
		l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                printAmplitude();
            }
        };
		menuItem.addActionListener(l);


		menuItem = new MenuItem("T-Variant Spectrum");
		printMenu.add(menuItem);
		l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                printTVariant();
            }
        };
		menuItem.addActionListener(l);


		menuItem = new MenuItem("Auto Correlogram");
		printMenu.add(menuItem);
		l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                printCorrelogram();
            }
        };
		menuItem.addActionListener(l);


    }

	/**
	 * Opens the datuming dialog for one product; datumID uses the same 1 to 4 codes as the process
	 * file type.
	 */
	private void clientDatuming(int datumID) {
		final Frame frame = JOptionPane.getFrameForComponent(getAppView());
		CDatumingDialog d = new CDatumingDialog(frame,datumID);
		d.pack();
		WindowUtil.show(frame, d);
	}

	/**
	 * Builds the Colors menu as a one-of-seven group: choosing an entry disables it, enables the
	 * other six, stores its code in view.colorModel and calls view.updateColor. The codes are
	 * Rainbow PR 0, Nature 1, Rainbow BP 2, Rainbow BR 3, Fantasy 4, Seismic 5 and Gray Scale 7.
	 * The listeners read all seven fields, which are all assigned before this method returns.
	 */
	private JMenu createColorMenu() {
		final JMenu colorMenu = new JMenu("Colors");

		jcColorRainbow = new MenuItem("Rainbow BP");
		// Rainbow BP starts disabled, which marks it as the current choice before the user picks
		// one.
		jcColorRainbow.setEnabled(false);
		colorMenu.add(jcColorRainbow);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				colorRainbow.setEnabled(true);
				jcColorRainbow.setEnabled(false);
				colorRainbowC.setEnabled(true);
				colorFantasy.setEnabled(true);
				colorSeismic.setEnabled(true);
				colorNature.setEnabled(true);
				colorGray.setEnabled(true);
				view.colorModel = 2;
				view.updateColor();
			}
		};
		jcColorRainbow.addActionListener(l);

		// A new color entry must also be re-enabled in every other listener, or two entries could
		// end up disabled at once.
		colorRainbowC = new MenuItem("Rainbow BR");
		colorMenu.add(colorRainbowC);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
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
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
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
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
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
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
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
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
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
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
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

    /**
     * Menu bar contents: the view's menus followed by Information, Colors and Help, built by
     * createAppMenus.
     */
    private JMenu[] menus;
    /**
     * Held by OpenDocTask while a document opens, so overlapping opens run one after another.
     */
    private final Object openLock = new Object();
    /**
     * Color menu items, referenced by every color listener to keep exactly one of them disabled.
     */
    private MenuItem colorRainbow;
    private MenuItem jcColorRainbow;
    private MenuItem colorRainbowC;
    private MenuItem colorFantasy;
    private MenuItem colorSeismic;
    private MenuItem colorNature;
    private MenuItem colorGray;

   /**
	* Add the menus from PostpView to the application
	*/
    private void createAppMenus() {
        // get the menus from the view
        JMenu[] viewMenus = view.getMenus();
        // Three slots go beyond the view's menus: Information, Colors and Help. With 4 view menus,
        // for example, the array has 7 entries and Help sits at index 6, the only one init leaves
        // enabled.
        menus = new JMenu[viewMenus.length + 3];
        int menuIndex = 0;

        for (int i = 0; i < viewMenus.length; i++) {
            menus[menuIndex++] = viewMenus[i];
        }

        // add some new menus
        final JMenu optionsMenu = new JMenu("Information");
        // menuIndex now points just past the view menus; the pre-increments below put Colors and
        // Help after Information.
        menus[menuIndex] = optionsMenu;

		// color menu
		menus[++menuIndex] = createColorMenu();

		// add help menu
		final JMenu helpMenu = new JMenu("Help");
		menus[++menuIndex] = helpMenu;

		MenuItem helpManualMenuItem = new MenuItem("POSTP Manual");
		helpMenu.add(helpManualMenuItem);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Frame frame = JOptionPane.getFrameForComponent(view);
				// The lower-cased OS name decides how the manual is launched: Windows goes through
				// cmd start, other systems through the configured PDF reader.
				String osname = System.getProperty("os.name").toLowerCase();
				// get the filename of the pdf file
				//----------------------------------------------------------
				int fp = Preferences.dirName.lastIndexOf(File.separator);
				// The manual is looked up beside the parent of Preferences.dirName. With
				// "/a/torvatec/prefs" this gives "/a/torvatec/doc/ThrustLine_POSTP.pdf". dirName
				// must contain a separator, or substring throws.
				String file = Preferences.dirName.substring(0,fp)+
								System.getProperty("file.separator")+
								"doc/"+"ThrustLine_"+"POSTP.pdf";
				if (osname.indexOf("windows")>=0) {
					// Runs cmd.exe /c start with acrord32 and the manual path as arguments.
					String[] comm = new String[] {"cmd.exe", "/c", "start", "acrord32", file};
					try {
						Runtime rt = Runtime.getRuntime();
						rt.exec(comm);
					}
					catch (Exception ex) {
						// Only exceptions thrown by exec reach this warning; the launched
						// process's exit status is not read.
						JOptionPane.showMessageDialog(frame, file+" can not be opened.", "Warning", JOptionPane.WARNING_MESSAGE);
					}
				}
				else {
					// other platforms
					TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
					// The configuration supplies the whole command array for the manual path.
					String[] command = config.getPDFReaderCommand(file);
					//----------------------------------------------------------
					try {
						Runtime rt = Runtime.getRuntime();
						rt.exec(command);
					}
					catch (Exception ex) {
						JOptionPane.showMessageDialog(frame, file+" can not be opened.", "Warning", JOptionPane.WARNING_MESSAGE);
					}


				}
			}
		};
		helpManualMenuItem.addActionListener(l);

        // The Information menu offers the SEGY header viewer for the current file and a summary
        // dialog of the loaded data.
        MenuItem segyMenuItem = new MenuItem("View SEGY Header");
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openSEGYAnalysis();
            }
        };
        segyMenuItem.addActionListener(l);
        optionsMenu.add(segyMenuItem);

		MenuItem segyDataMenuItem = new MenuItem("Data Information");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dataInformation();
			}
		};
		segyDataMenuItem.addActionListener(l);
		optionsMenu.add(segyDataMenuItem);

        setMenus(menus);
    }

    /**
    * Create the toolbars and attach then to the app
    */
    private void createToolBars() {
        // The view supplies the toolbars; this class only adds the previous, next and time-line
        // listeners.
        setToolBars(view.getToolBars());

		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Previous and next step through neighbouring files named by FileNameManager, and
				// act only on stack data.
				previousFile();
			}
		};
		view.toolBar.getPrevButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				nextFile();
			}
		};
		view.toolBar.getNextButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadTimeLines();
			}
		};
		view.toolBar.getDisplayLineButton().addActionListener(l);

    }

    /**
     * Closes, then disposes the document and the view before the framework teardown; the fields
     * become null so null-guarded handlers skip afterwards.
     */
    public void dispose() {
        if (doc != null) {
        	doc.close();
        	doc.dispose();
        }
        doc = null;
        if (view != null) view.dispose();
        view = null;
        super.dispose();
    }

    /**
    * Invoked when document is closed
    */
    public void documentClosed() {

    }

    /**
    * Invoked when document is opened
    * @param file filename: file open
    */
    public void documentOpened(String file) {
        // Forwards the opened file name to the view.
        view.documentOpened(file);
    }

   /**
	* Set the application document
	* @param doc Document
	*/
    public void setDocument(Document doc) {
    }

    /**
    * @return the PostpView object
    */
    public PostpView getpostpView() {
        return view;
    }

	private void previousFile ()
	{
		// Only stack views (gather type 1) page through neighbouring files; for gather files the
		// button does nothing.
		if (view.getProcessType().gatherType != 1)
 			return;

		// The button stays disabled until on_button runs after a successful open, which blocks
		// repeat clicks while a load is pending; if no neighbour is found or the file is missing,
		// it stays disabled.
		view.toolBar.getPrevButton().setEnabled(false);
		// An offset of -1 asks FileNameManager for the file before the current one; nextFile
		// passes +1.
		String filename = FileNameManager.getNextFileName(doc.getSEGYFileName(), -1);
		if (filename != null && filename.length() > 0) {
			open(filename);
		}
	}
	private void nextFile ()
	{
		if (view.getProcessType().gatherType != 1)
 			return;

		view.toolBar.getNextButton().setEnabled(false);
		String filename = FileNameManager.getNextFileName(doc.getSEGYFileName(), 1);
		if (filename != null && filename.length() > 0) {
			open(filename);
		}
	}

	private void open (String filename)
	{
		// A missing file is reported and nothing changes: the old document, menus and title stay
		// as they were.
		File file = new File(filename);
		if (!file.exists()) {
			String msg = "No SEGY file\n" + filename;
			JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(getAppView()), msg, "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}

		// Start an independent thread to open a document.
		OpenDocTask t = new OpenDocTask(filename);
		// The load runs on its own thread, so the calling event thread returns at once.
		t.start();

		// Set menus enabled when the doc opened.
 		for (int i = 0; i < menus.length - 1; i++) {
 			// Menus are enabled as soon as the thread starts, before the document has loaded, and
 			// they stay enabled if the load fails.
 			menus[i].setEnabled(true);
 		}
	}

	/**
	 * Background loader: waits about a second, then, holding openLock, opens the file into doc
	 * with the current process type, redraws the view, retitles the frame and enables the toolbar
	 * buttons.
	 */
	class OpenDocTask extends Thread
	{
		public String fileName;
		public OpenDocTask(String fileName) {
			this.fileName = fileName;
		}
		public void run() {
			// An interrupted sleep is ignored and the open goes ahead.
			try {
				// Wait a second before opening the document.
				Thread.sleep(1000);
			}
			catch (Exception e) {}
			Frame frame = JOptionPane.getFrameForComponent(view);
			String context = null;
			// Holding openLock keeps two tasks from calling doc.open at once; a second task waits
			// until the first finishes.
			synchronized (openLock) {
			try {
				context = "Failed to open SEGY file.";
				// The process type is read when the task runs, not when it was created, so a menu
				// change made during the one-second wait takes effect.
				doc.open(fileName, frame,view.getProcessType());
				view.runNewPlot();

				frame.setTitle(fileName);

				// Reached only when the open and the plot both succeed; on failure the buttons
				// keep their previous state.
				on_button();
			}
			catch (Exception e) {
				Debug.printStackTrace(e);
				// The error dialog shows the context line followed by the exception text.
				JOptionPane.showMessageDialog(
					JOptionPane.getFrameForComponent(getAppView()),
					context + "\n" + e,
					"Error",
					JOptionPane.ERROR_MESSAGE
				);
			}
			}
		}
	}

	private void openSEGYAnalysis() {
        // Opens the header viewer on the document's current SEGY file name.
        SEGYHeaderAnalysisFrame.createApp(doc.getSEGYFileName());
    }

	/**
	* (Defined in interface StatusListener)
	* called to start a task that might take a while
	*/
	public void statusBegin() {
	}

	/**
	* (Defined in interface StatusListener)
	* called to update the status of a task that might take a while
	* @param v number between 0 and 1 indicating how much of an operation is complete
	* @param msg message describing the operation in progress
	*/
	public void statusUpdate(float v, String msg) {
		// v runs from 0 to 1 and is passed to the bar unchanged, together with the message text.
		StatusBar sb = getStatusBar();
		sb.setText(msg);
		sb.setProgressValue(v);
	}

	/**
	* (Defined in interface StatusListener)
	* called to update the status of a task that might take a while
	* @param v number between 0 and 1 indicating how much of an operation is complete
	*/
	public void statusUpdate(float v) {
		StatusBar sb = getStatusBar();
		sb.setProgressValue(v);
	}

	/**
	* (Defined in interface StatusListener)
	* called to notify the listener that a task is complete
	*/
	public void statusComplete() {
	}

	private void printTrace() {
        // Only the seismogram plot is nested inside view.plot; the spectrum and correlogram plots
        // are fields of the view itself.
        if (view != null && view.plot != null)
            printer(view.plot._plot);
    }

	private void printAmplitude() {
        if (view != null && view._asPlot != null)
            printer(view._asPlot);
    }

	private void printTVariant() {
        if (view != null && view._tvsPlot != null)
            printer(view._tvsPlot);
    }

	private void printCorrelogram() {
        if (view != null && view._acPlot != null)
            printer(view._acPlot);
    }

	/**
	 * Builds a cgPrinter for the plot and shows it in a 400 by 400 print preview window, from
	 * which printing proceeds; the fit, page and orientation values are library codes passed as
	 * they stand.
	 */
	public void printer(cgPlot plot) {
		plot.setExportBounds(plot.getExportBounds());
		cgPrinter printer = new cgPrinter(plot);
		printer.setFitMode(1);
		printer.setPageMode(0);
		cgCarnacPageFormat pageFormat = new cgCarnacPageFormat();
		pageFormat.setOrientation(2);
		// The icon path is relative to the working directory, under images.
		ImageIcon iconImage = new ImageIcon("images" + File.separator + "print.gif");
		cgPrintPreview preview = new cgPrintPreview(printer, pageFormat, "Print");
		if (iconImage != null)
			preview.setIconImage(iconImage.getImage());
		preview.setSize(400, 400);
		preview.setVisible(true);
	}

	private void cgmTrace() {
        if (view != null && view.plot != null)
            saveCGM(view.plot._plot);
    }

	private void cgmAmplitude() {
        if (view != null && view._asPlot != null)
            saveCGM(view._asPlot);
    }

	private void cgmTVariant() {
        if (view != null && view._tvsPlot != null)
            saveCGM(view._tvsPlot);
    }

	private void cgmCorrelogram() {
        if (view != null && view._acPlot != null)
            saveCGM(view._acPlot);
    }

	private void saveCGM(cgPlot plot) {
		// The save dialog filters on *.cgm; a cancelled or empty name ends the export before any
		// file is created.
		String cgmFileName = getFileName("Export CGM File", "*.cgm", FileDialog.SAVE);
		if (cgmFileName == null || cgmFileName.length() == 0) return;
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(cgmFileName));
			CGMEncoder encoder = new CGMEncoder(bos);
			encoder.setAbstractCGM(true);
			plot.exportToCGM(encoder);
			// The flush and close come before the status message, so success is reported only
			// after the stream has been written out.
			bos.flush();
			bos.close();
			String msg = "Export CGM File Is Completed";
			view.statusUpdate(msg);
		} catch(Exception ex) {
			// Any failure, including one from creating the file, shows the file name in an error
			// dialog.
			String msg = "Error to save CGM file \"" + cgmFileName + "\"";
			JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(getAppView()), msg, "Error", JOptionPane.ERROR_MESSAGE);
		} finally {
			// This close covers the path where the export threw before the stream was closed; any
			// error from it is swallowed.
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception ex) {
				}
			}
		}
	}


	/**
	 * Wraps TomoFileDialog: msg is the title, model the name filter and type FileDialog.LOAD or
	 * SAVE; callers treat null as cancel.
	 */
	private String getFileName(String msg, String model, int type) {
    	TomoFileDialog fileDialog = new TomoFileDialog(JOptionPane.getFrameForComponent(view), msg, type, model);
    	return fileDialog.getFileName();
    }


	private void loadSegyFile () {

		// Semicolon-separated filter listing the product name patterns this loader accepts.
		final String nameExtension
		= "*_pstm_*.sgy;*_demig_*.sgy;*_postdm_*.sgy;*_psdm_*.sgy;*_kpsdm_*.sgy;*_stkvel_*.sgy";

		Frame frame = JOptionPane.getFrameForComponent(getAppView());
		TomoFileDialog fileDialog = new TomoFileDialog(frame, "Load SEGY File", FileDialog.LOAD,nameExtension);
		String filename = fileDialog.getFileName();
		if (filename == null) return;

		// set process type
		view.plotParameters.setForStack();
		// Matching is by substring in the order given, so the first hit wins: a name containing
		// _kpsdm_ falls into the psdm branch, and a name with only _stkvel_ matches no branch,
		// keeping the previous process type and typeName with stack parameters.
		if (filename.indexOf("pstm") != -1) {
			view.typeName = "_pstm";
			// Within a product, _stack is tested before crp, cip and CSG/csg, and an unmatched
			// name falls back to stack; CIP and CSG gathers also use the CRP plot parameters.
			if (filename.indexOf("_stack") != -1) {
				view.getProcessType().initParameters(1, 1);
				view.plotParameters.setForStack();
			}
			else if (filename.indexOf("crp") != -1) {
				view.getProcessType().initParameters(1, 2);
				view.plotParameters.setForCRP();
			}
			else if (filename.indexOf("cip") != -1) {
				view.getProcessType().initParameters(1, 3);
				view.plotParameters.setForCRP();
			}
			else if (filename.indexOf("CSG") != -1 || filename.indexOf("csg") != -1) {
				view.getProcessType().initParameters(1, 4);
				view.plotParameters.setForCRP();
			}
			else {
				// default for PSTM stacking
				view.getProcessType().initParameters(1, 1);
				view.plotParameters.setForStack();
			}
		}
		else if (filename.indexOf("demig") != -1) {
			view.getProcessType().initParameters(2, 1);
			view.plotParameters.setForStack();
			view.typeName = "_demig";
		}
		else if (filename.indexOf("velmod_postdm") != -1)
		{
			view.getProcessType().initParameters(3, 1);
			view.plotParameters.setForStack();
			view.typeName = "_velmod_postdm";
		}
		else if (filename.indexOf("psdm") != -1) {
			view.typeName = "_psdm";
			if (filename.indexOf("_stack") != -1) {
				view.getProcessType().initParameters(4, 1);
				view.plotParameters.setForStack();
			}
			else if (filename.indexOf("crp") != -1) {
				view.getProcessType().initParameters(4, 2);
				view.plotParameters.setForCRP();
			}
			else if (filename.indexOf("cip") != -1) {
				view.getProcessType().initParameters(4, 3);
				view.plotParameters.setForCRP();
			}
			else if (filename.indexOf("CSG") != -1 || filename.indexOf("csg") != -1) {
				view.getProcessType().initParameters(4, 4);
				view.plotParameters.setForCRP();
			}
			else {
				// default for PSDM stacking
				view.getProcessType().initParameters(4, 1);
				view.plotParameters.setForStack();
			}
		}
		// open SEGY
		open(filename);

		currentInput = filename;
		// The toolbar text is updated after open has started, from the process type set above.
		view.toolBar.onOffText(view.getProcessType());
	}

	private void openSegyFile(boolean isMenu) {

		// Picks a SEGY file for the current process type and opens it. For stacks it uses the last
		// processed base file with the product suffix; for CRP and CIP gathers it asks
		// FileNameManager for a _crp.sgy or _cip.sgy name based on that file. When nothing is
		// found and isMenu is true, a filtered dialog asks the user; with isMenu false it returns
		// quietly.
		String filename = null;

		// typeName is set for the product even when no file is found and the method returns early.
		if (view.getProcessType().fileType == 1) {
			view.typeName = "_pstm";
			String name = FileNameManager.getLastProcessBaseFileName("_pstm", ".sgy");
			if (view.getProcessType().gatherType  == 1)   //pstm stack
			{
				filename = name;
				if ((filename == null) && isMenu) {
					filename = getFileName("Open PSTM", "*_pstm*.sgy", FileDialog.LOAD);
				}
				view.plotParameters.setForStack();
			} else if (view.getProcessType().gatherType == 2)  // pstm midpoint gathers
			{
				// A null result here leads to the dialog only when the call comes from a menu.
				filename = FileNameManager.getFileName(name, "_crp.sgy");
				if (filename == null && isMenu) {
					filename = getFileName("Open PSTM", "*_pstm*_crp*.sgy", FileDialog.LOAD);
				}
				view.plotParameters.setForCRP();
			} else if (view.getProcessType().gatherType == 3)  //pstm image gathers
			{
				filename = FileNameManager.getFileName(name, "_cip.sgy");
				if (filename == null && isMenu) {
					filename = getFileName("Open PSTM", "*_pstm*_cip*.sgy", FileDialog.LOAD);
				}
				view.plotParameters.setForCRP();
			}

		} else if (view.getProcessType().fileType == 2) {
			view.typeName = "_demig";
			filename = FileNameManager.getLastProcessBaseFileName("_demig", ".sgy");
			if (filename == null && isMenu) {
				filename = getFileName("Open DEMIG", "*_demig*.sgy", FileDialog.LOAD);
			}
			view.plotParameters.setForStack();
		} else if (view.getProcessType().fileType == 3) {
			view.typeName = "_velmod_postdm";
			filename = FileNameManager.getLastProcessBaseFileName("_velmod_postdm", ".sgy");
			if (filename == null && isMenu) {
				filename = getFileName("Open POSTDM", "*_velmod_postdm*.sgy", FileDialog.LOAD);
			}
			view.plotParameters.setForStack();
		} else if (view.getProcessType().fileType == 4) {
			view.typeName = "_psdm";
			String name = FileNameManager.getLastProcessBaseFileName("_psdm", ".sgy");
			if (view.getProcessType().gatherType  == 1)   //psdm stack
			{
				filename = name;
				if ((filename == null) && isMenu) {
					filename = getFileName("Open PSDM", "*_psdm*.sgy", FileDialog.LOAD);
				}
				view.plotParameters.setForStack();
			} else if (view.getProcessType().gatherType == 2)  // psdm midpoint traces
			{
				filename = FileNameManager.getFileName(name, "_crp.sgy");
				if (filename == null && isMenu) {
					filename = getFileName("Open PSDM", "*_psdm*_crp*.sgy", FileDialog.LOAD);
				}

				view.plotParameters.setForCRP();

			} else if (view.getProcessType().gatherType == 3)  //psdm image gathers
			{
				filename = FileNameManager.getFileName(name, "_cip.sgy");
				if (filename == null && isMenu) {
					filename = getFileName("Open PSDM", "*_psdm*_cip*.sgy", FileDialog.LOAD);
				}
				view.plotParameters.setForCRP();
			}
		}
		// Null or empty covers a cancelled dialog, a startup call with nothing found, and process
		// types with no branch above, such as CSG gathers or file types outside 1 to 4.
		if (filename == null || filename.length() == 0) {
			return;
		}

		// Update toolbar.
		view.toolBar.onOffText(view.getProcessType());

		// open SEGY
		open(filename);

		currentInput = filename;
	}

	private void loadTimeLines() {
		// Toggles the time-line overlay for stack views only: loaded lines are cleared and the
		// overlay redrawn empty; otherwise the .line file for the current product is loaded and
		// drawn.
		if (view.getProcessType().gatherType != 1) {
            return;
        }

		// A second press after loading therefore hides the lines instead of reloading them.
		if (view.doc.layers != null) {
			view.doc.layers = null;
			view.plot._pickView.drawLine(view.doc.layers);
			return;
		}

		String fileName = null;
		// Without a project, the line file name comes from the current SEGY file name; inside a
		// project, FileNameManager builds it from the suffix alone.
		if (FileNameManager.projectName == null) {
			if (view.getProcessType().fileType == 1) {
				fileName = FileNameManager.getFileName(doc.segyFileName, "_postp_pstm.line");
			}
			else if (view.getProcessType().fileType == 2) {
				fileName = FileNameManager.getFileName(doc.segyFileName, "_postp_demig.line");
			}
			else if (view.getProcessType().fileType == 3) {
				fileName = FileNameManager.getFileName(doc.segyFileName, "_postp_postdm.line");
			}
			else if (view.getProcessType().fileType == 4) {
				fileName = FileNameManager.getFileName(doc.segyFileName, "_postp_psdm.line");
			}
		}
		else
		{
			if (view.getProcessType().fileType == 1) {
				fileName = FileNameManager.getFileName("_postp_pstm.line");
			}
			else if (view.getProcessType().fileType == 2) {
				fileName = FileNameManager.getFileName("_postp_demig.line");
			}
			else if (view.getProcessType().fileType == 3) {
				fileName = FileNameManager.getFileName("_postp_postdm.line");
			}
			else if (view.getProcessType().fileType == 4) {
				fileName = FileNameManager.getFileName("_postp_psdm.line");
			}
		}

		// fileName stays null for file types outside 1 to 4, and then nothing happens.
		if (fileName != null) {
			File file = new File(fileName);
			if (file.exists()) {
				view.doc.loadLines(fileName);
				view.plot._pickView.drawLine(view.doc.layers);
			} else {
				JOptionPane.showMessageDialog(view,fileName + " does not exist");
			}
		}
	}

    private void loadStaticsData()
    {
        // Statics apply only to gather data (types 2 to 4) of PSTM or PSDM; stack, DEMIG and
        // POSTDM views get no file name and nothing happens.
        String staticsTimeFileName = null;
		if (FileNameManager.projectName == null) {

			if ((view.getProcessType().fileType == 1) &&	(view.getProcessType().gatherType == 2 ||
				view.getProcessType().gatherType == 3 ||view.getProcessType().gatherType == 4))
			{
				staticsTimeFileName = FileNameManager.getFileName(doc.segyFileName,
				"_postp_pstm_statics.dat");
			}
			else if ((view.getProcessType().fileType == 4) &&
				(view.getProcessType().gatherType == 2 || view.getProcessType().gatherType == 3 ||
				view.getProcessType().gatherType == 4)) {
				staticsTimeFileName = FileNameManager.getFileName(doc.segyFileName,
				"_postp_psdm_statics.dat");
				}
		}
		else
		{
			if ((view.getProcessType().fileType == 1) &&	(view.getProcessType().gatherType == 2 ||
				view.getProcessType().gatherType == 3 ||view.getProcessType().gatherType == 4))
			{
				staticsTimeFileName = FileNameManager.getFileName(
				"_postp_pstm_statics.dat");
			}
			else if ((view.getProcessType().fileType == 4) &&
				(view.getProcessType().gatherType == 2 || view.getProcessType().gatherType == 3 ||
				view.getProcessType().gatherType == 4)) {
				staticsTimeFileName = FileNameManager.getFileName(
				"_postp_psdm_statics.dat");
				}
		}
		if (staticsTimeFileName != null) {
			// The dirty flag is cleared before reading, whether the read succeeds or a statics
			// plot exists at all.
			doc.staticsDirty = false;

			if ((view != null)&&(view.staticsPlot != null)) {
				boolean valid = view.staticsPlot.readFile(staticsTimeFileName);

				// Only a successful read redraws the statics line.
				if (valid) {
					view.staticsPlot.drawLine();
				}
			}
		}
    }

    private void saveStaticsData()
    {
        // Same PSTM and PSDM gather rule as loadStaticsData, but the name is always derived from
        // the SEGY file name, with or without a project.
        String staticsTimeFileName = null;
		if ((view.getProcessType().fileType == 1) &&	(view.getProcessType().gatherType == 2 ||
		view.getProcessType().gatherType == 3 ||view.getProcessType().gatherType == 4))
		{
			staticsTimeFileName = FileNameManager.getFileName(doc.segyFileName,
			"_postp_pstm_statics.dat");
		}
		if ((view.getProcessType().fileType == 4) &&
		(view.getProcessType().gatherType == 2 || view.getProcessType().gatherType == 3 ||
		view.getProcessType().gatherType == 4)) {
			staticsTimeFileName = FileNameManager.getFileName(doc.segyFileName,
			"_postp_psdm_statics.dat");
		}
		if (staticsTimeFileName != null) {
			// Nothing is saved when the view has no statics plot; only a failed save reports an
			// error.
			if (view.staticsPlot != null && !view.staticsPlot.saveFile(staticsTimeFileName)) {
				JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(view),
					"Error to save statics file \"" + staticsTimeFileName + "\"", "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
    }

    private void loadModelData()
    {
        // Model loading needs a document that has a model document; otherwise the menu item does
        // nothing.
        if ((doc != null)&&(doc.modeldoc != null)) {
             final Frame frame = JOptionPane.getFrameForComponent(view);

            TomoFileDialog fileDialog = new TomoFileDialog(frame, "Load Model File", FileDialog.LOAD, "*.mdl");
            final String fileName = fileDialog.getFileName();
            if (fileName != null) {
                // The model file is read on a separate thread, so the event thread returns at
                // once.
                LoadModelTasks tasks = new LoadModelTasks(fileName);
                tasks.start();

                currentInput = fileName;
            }
        }
    }

    class LoadModelTasks extends Thread {
        String fileName;

        public LoadModelTasks(String fileName) {
            this.fileName = fileName;
        }

        public void run() {
            // Reads the model into doc.modeldoc away from the event thread.
            doc.modeldoc.loadData(fileName);
        }

    }


	private void dataInformation () {
		Frame frame = JOptionPane.getFrameForComponent(view);

		String msg = null;
		// Gather data (types 2 to 4) gets a shot and receiver summary; stack data gets a trace
		// count and ranges.
		if ((view.getProcessType().gatherType == 2) ||
			(view.getProcessType().gatherType == 3) ||
			(view.getProcessType().gatherType == 4)) {

			// Each range array is read as x minimum, x maximum, z minimum, z maximum, so it must
			// hold at least four values.
			float[] shotRange = doc.getShotRange();
			float[] receiverRange = doc.getReceiverRange();
			String shotUnique = doc.getShotUnique();

			msg = "Number of Shots  : " + doc.getShotCount() + "\n" +
				"\n" +
				"Min Number Traces Per Shot : " + doc.getMinNumberTrace() + "\n" +
				"Max Number Traces Per Shot : " + doc.getMaxNumberTrace() + "\n" +
				"\n" +
				"Total Trace : " + doc.getTotalNumberTrace() + "\n" +
				"\n" +
				"Shot X Range From  " + shotRange[0] + "  To  " +
				shotRange[1] + "\n" +
				"Shot Z Range From  " + shotRange[2] + "  To  " +
				shotRange[3] + "\n" +
				"Receiver X Range From  " + receiverRange[0] + "  To  " +
				receiverRange[1] + "\n" +
				"Receiver Z Range From  " + receiverRange[2] + "  To  " +
				receiverRange[3] + "\n" +
				"\n" + shotUnique;
		} else {
			// The maximum time or depth is rounded to two decimals: 2.34567 becomes 234.567,
			// rounds to 235, then 2.35.
			msg = "Number Of Traces  : " + doc.getNumberTrace() + "\n" +
			"\n" + "X Range From  " + doc.getMinX() + "  To  " +
			doc.getMaxX() + "\n" + "T/D Range From  " + doc.getMinT() +
			"  To  " + Math.round(doc.getMaxT() * 100) / 100f + "\n" +
			"";
		}
		JOptionPane.showMessageDialog(frame,
			msg,
			"Data Information",
			JOptionPane.INFORMATION_MESSAGE
			);
	}

	private void intToRms() {
		Frame frame = JOptionPane.getFrameForComponent(view);
		IntvelToRmsConversionDialog d = new IntvelToRmsConversionDialog(frame);
		d.pack();
		WindowUtil.show(frame, d);
	}

	/**
	 * set toolbar buttons enabled
	 */
	private void on_button() {
		// Called by OpenDocTask after a successful open; re-enables the previous and next buttons
		// that previousFile and nextFile disable, along with the zoom, amplitude and control-panel
		// buttons.
		view.toolBar.getNextButton().setEnabled(true);
		view.toolBar.getPrevButton().setEnabled(true);
		view.toolBar.getZoomInButton().setEnabled(true);
		view.toolBar.getZoomOutButton().setEnabled(true);
		view.toolBar.controlPanelButton.setEnabled(true);
		view.toolBar.ampdownButton.setEnabled(true);
		view.toolBar.ampupButton.setEnabled(true);
        view.toolBar.zoomInhButton.setEnabled(true);
        view.toolBar.zoomInzButton.setEnabled(true);
        view.toolBar.zoomOutzButton.setEnabled(true);
        view.toolBar.zoomOuthButton.setEnabled(true);
	}

	/**
	* Exit POSTP
	*/
	public void exit() {
		// Window parameters are saved and the close event fired before the framework exit.
		saveAsExit();
		super.exit();
	}

	/**
	* Save parameters needed for saving project
	*/
	public void saveAsExit() {
		Frame frame = JOptionPane.getFrameForComponent(getAppView());
		// Window parameters are stored under the key POSTPFrame.
		FileNameManager.savedWindowParmeters(frame, "POSTPFrame");

		if (FileNameManager.projectName != null) {
			// The close notification goes out only inside a project.
			firePropertyChange(true, "POSTP_Close");
		}
	}

	public void firePropertyChange(boolean b, String name) {
		Object old_val = null;
		// The old value is null, so PropertyChangeSupport delivers the event even when the same
		// value was fired before.
		Object new_val = new Boolean(b);
		firePropertyChange(name, old_val, new_val);
	}

	/**
	 * This field is used to manage property change listeners.
	 */
	public PropertyChangeSupport propertyChangeSupport =
		new PropertyChangeSupport(this);

	/**
	 * Fires a property changed event to all registered
	 * listeners.
	 */
	public void firePropertyChange(String name, Object prev_val, Object new_val) {
		propertyChangeSupport.firePropertyChange(name, prev_val, new_val);
	}

	/**
	 * @return the seg file that was last opened
	 */
	public String getCurrentFile() {
		// Null until a file has been chosen through one of the loaders.
		return currentInput;
	}

	private void rmsvelCDatum() {
		final Frame frame = JOptionPane.getFrameForComponent(view);
		// Opens the RMS datuming dialog, parented to the view's frame.
		CDatumingRMSDialog d = new CDatumingRMSDialog(frame);
		d.pack();
		WindowUtil.show(frame, d);
	}
}
