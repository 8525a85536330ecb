/*
 * Builds the launcher frame that holds the module buttons and menu, keeps track of which
 * processing steps of the open project are done, and opens each module's window. Menu and button
 * callbacks arrive here; most module actions first call LicenseMgr.validateLicense, end the
 * process if it throws, then create a module frame and register this object as its
 * PropertyChangeListener. Module frames report back through propertyChange, which sets a
 * completion flag on the shared FileNameManager, redraws the button icons and saves the flags. The
 * project path lives in fileManager.projectName, which is also read as
 * FileNameManager.projectName, so it must be set before geom, timepick_open or adjustProject run.
 */
package com.torvatec;

import com.torvatec.geom.GeomApp;
import com.torvatec.geom.NewNoGeometryProjectDialog;
import com.torvatec.gui.util.AboutTorvaTec;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.prep.prepFrame;
import com.torvatec.thrustLine.deliv.delivApp;
import com.torvatec.thrustLine.postp.postpFrame;
import com.torvatec.thrustLine.psdm.psdmFrame;
import com.torvatec.thrustLine.rmsvel.rmsvelFrame;
import com.torvatec.tomoplus.gridmodel.GridModelFrame;
import com.torvatec.tomoplus.statics.StaticsFrame;
import com.torvatec.tomoplus.timepicker.NewProjectDialog;
import com.torvatec.tomoplus.timepicker.NewProjectListener;
import com.torvatec.tomoplus.timepicker.TimePickerFrame;
import com.torvatec.tomoplus.tomography.Tomography;
import com.torvatec.tomoplus.tomography.TomographyFrame;
import com.torvatec.tomoplus.traveltime.TravelTimeFrame;
import com.torvatec.update.RmovelFrame;
import com.torvatec.util.DisplayGeometryMap;
import com.torvatec.util.TorvaTecConfiguration;
import com.torvatec.util.LicenseMgr;
import com.torvatec.util.Preferences;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

/** 
 * <p>The ThrustLineApp class is for a frame window of ThrustLine.
 * </p>
 */
@SuppressWarnings("unchecked")
public class
ThrustLineApp extends JFrame 
	implements 
	PropertyChangeListener, 
	ThrustLineButton.Listener, 
	ThrustLineMenu.Listener,
	NewProjectListener,
	DisplayGeometryMap.Listener,
	NewNoGeometryProjectDialog.Listener
{
    /**
     * Holds the project path, the per-step completion flags and the saved parameters; it is
     * created in the constructor before init runs, because init and every icon refresh read it.
     */
    private FileNameManager fileManager;
    /**
     * Built in init; its setIcon redraws the buttons from the flags in fileManager, and its
     * nameLabel shows the project file name.
     */
    private ThrustLineButton buttonManager;
    private ThrustLineMenu menuManager;
    /**
     * Chooses the window title, the variant of menu and buttons that is built, and the key under
     * which the window placement is saved.
     */
    protected boolean forTomoPlus = false;

    /**
     * online machine file.
     */
    public static String MachineFile = System.getProperty("user.home") + "/.torvatec/thrustline/machines.txt";
	
    static {
		// Runs once, when the class is loaded, so the native libraries are present before any
		// module calls into them; they are loaded only when the lowercased os.name lacks "window",
		// and a library that is not found makes class loading fail.
		String osname = System.getProperty("os.name").toLowerCase();
		if (osname.indexOf("window") < 0) {
			System.loadLibrary("ThrustLineLibC");
			System.loadLibrary("TomoPlusLibC");
			System.loadLibrary("PrepLibC");
		}
    }

    public ThrustLineApp() {
        // Delegates with false, which gives the default title and the default menu and button set.
        this(false);
    }
    
  public ThrustLineApp(boolean forTomoPlus) 
    {
	  setTitle(forTomoPlus ? "TomoPlus\u1d40\u1d39"
			              : "ThrustLine\u1d40\u1d39");
      this.forTomoPlus = forTomoPlus;

      // Sets FileNameManager.osName from the first substring that matches; when none matches,
      // osName keeps whatever value it already had.
      String osname = System.getProperty("os.name").toLowerCase();
      if (osname.indexOf("window") >= 0) {
		  FileNameManager.osName = "window";
      }
      else if (osname.indexOf("linux") >= 0) {
		  FileNameManager.osName = "linux";
      }
      else if (osname.indexOf("unix") >= 0) {
		  FileNameManager.osName = "unix";
      }
      else if (osname.indexOf("sunos") >= 0) {
		  FileNameManager.osName = "sunos";
      }
	
      // These tests compare the whole lowercased os.name with exact words, so only a name that is
      // exactly "linux" or "unix" takes the Metal branch; any other name goes to the else branch.
      if (osname.equalsIgnoreCase("linux") || osname.equalsIgnoreCase("unix")) {
          // The theme is set before the Metal look and feel is installed, so the installed look
          // and feel uses it.
          MetalTheme selectedTheme = new DemoMetalTheme();
          MetalLookAndFeel.setCurrentTheme(selectedTheme);
	  
		  try {
			  UIManager.setLookAndFeel
				  ("javax.swing.plaf.metal.MetalLookAndFeel");
		  } catch (Exception ex) {
			  System.err.println
				  ("UIManager.setLookAndFeel " + ex.toString());
		  }
      }
      else {
          if (osname.equalsIgnoreCase("window")) {
              try {
                  UIManager.setLookAndFeel
                      ("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
              } catch (Exception ex) {
                  System.err.println
                      ("Warning: Failed to set native look and feel.");
              }
          }
          else {
              try {
                  UIManager.setLookAndFeel
                      (UIManager.getSystemLookAndFeelClassName());
              } catch (Exception ex) {
                  System.err.println
                      ("Warning: Failed to set native look and feel.");
              }
          }
      }
      
      // msg is filled in before the calls that can fail, so the error dialog carries that text
      // along with the exception message.
      String msg = " ";
      try {
          msg = "Failed to load preferences.";
          Preferences.load();

          // A missing image gives a null icon, so getImage throws; the catch below then shows the
          // dialog and ends the process with status 1.
          ImageIcon iconImage = Preferences.getResourceImageIcon("images/tomo.gif"); 
          setIconImage(iconImage.getImage());
          setResizable(false);

          Preferences.getValue("tomoplus.debug");
      } catch (Exception ex) {
          JOptionPane.showMessageDialog(null, msg+"\n"+ex.getMessage(), "Error",
              JOptionPane.ERROR_MESSAGE);
          System.exit(1);
      }

      // The per-user folder under the home directory is where FileNameManager keeps its files.
      fileManager = new FileNameManager(this, System.getProperty("user.home") + "/.torvatec/thrustline/");
	  init();
    }
    
    private void init() {
    	// Closing is routed through windowClosing and exit() so that the window placement and the
    	// project flags are saved before the process ends.
    	setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    	// buttonManager must exist before loadIcon and setButton below use it.
    	buttonManager = new ThrustLineButton(this, forTomoPlus);
		fileManager.initParameters();
		// Resets the 3D mode to off for every new frame.
		FileNameManager.is3D = false;
    	
		loadIcon();
		setMenu();
		setButton();
		
		WindowListener listener = new WindowAdapter() {
            @Override
			public void windowClosing(WindowEvent e) {
				exit();
			}
        };
        
		addWindowListener(listener);
    }
    
    private void loadIcon() {
    	buttonManager.loadIcon();
    }
    
    /**
     * Initializes menu.
     */
    private void setMenu() {
    	menuManager = new ThrustLineMenu(this, forTomoPlus);
    	setJMenuBar(menuManager);
    }
    
    /**
     * Initializes buttons.
     */
    private void setButton() {
    	buttonManager.setButton(getContentPane());
    }
    
    private void setIcon() {
    	buttonManager.setIcon(fileManager);
    }
    
    // check if the file is a multi-project file.
    private boolean isMultiProjects(String projectFileName) {
		// Reads the first two lines of the chosen project file. A true result means the file was
		// handled here, either by opening a map or by showing an error, so openProject must stop;
		// false means it should be opened as a single project. Example: a file whose first line is
		// /d/all.mline and whose second line is present opens that map. With fewer than two lines,
		// a sibling .mline built from the project name is opened if it exists. Any exception, such
		// as an unreadable file, also gives false.
		try {
			BufferedReader stream = new BufferedReader
				(new FileReader(projectFileName));
			String name = stream.readLine();
			String mapName = stream.readLine();
			stream.close();
			if (name == null || mapName == null) { //one project
				String fileName = FileNameManager.getFileName(projectFileName,".mline");
				File file = new File(fileName);
				if (file.exists()) {
					openSurveyMap(fileName);
					return true;
				}
				else
					return false;
			}
			// A first line that does not end in .mline is taken as the data path of a single
			// project.
			if (!name.endsWith(".mline")) {	//single project
				return false;
			}
			File file = new File(name);
			if (!file.exists()) {
                String err = "The file does not exist.\n"+name;
    			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
				return true;
			}
			//multi-project: open the .mline map
			openSurveyMap(name);
			return true;
		}
		catch (Exception e) {
			return false;
		}
    }
    
	// ThrustLineMenu.Listener methods
	public void clear() {
        // Saves the window placement, then the flags, while projectName still points at the
        // closing project; only after that is the name cleared and the parameters reset, so the
        // flags land in the right project.
        FileNameManager.savedWindowParmeters(this, 
                        forTomoPlus ? "ThrustLineForTomoPlusFrame" : "ThrustLineFrame");
		saveProjectFlag();
		fileManager.projectName = null;
		fileManager.initParameters();
		buttonManager.nameLabel.setText("  ");
		setIcon();
	}
	
    /**
     * Performs the same saves as clear, then ends the process with status 0. When the app.script
     * property is set, it first writes the script path into a file named runHistory followed by
     * the current time in milliseconds and .log, in the script's folder.
     */
    public void exit() {
        FileNameManager.savedWindowParmeters(this,
                                forTomoPlus ? "ThrustLineForTomoPlusFrame" : "ThrustLineFrame");
		saveProjectFlag();
        String script = System.getProperty("app.script");
        if (script == null || script.length() == 0) {
	        // With no launcher script there is nothing to record, so the process ends here.
	        System.exit(0);
        }
		try {
			File f = new File(script);
			String dir = f.getParent();
			String historyFile = dir + File.separator + "runHistory"
					+ System.currentTimeMillis() + ".log";
			FileOutputStream stream = new FileOutputStream(new File(
					historyFile));
			PrintWriter writer = new PrintWriter(stream);
			writer.println(script);
			writer.flush();
			writer.close();
		} catch (Exception ee) {
			// A failure to write the history file is reported, but the process still exits.
			JOptionPane.showMessageDialog(this,
					"Temporary file retrieving not successful.\n"
					+ "Go ahead.");
		}
        System.exit(0);
    }
    
    // *****************************************************
    // Buttons Modules execution
    // *****************************************************
    // ************** Project Unit and Geometry **************
    // ThrustLineMenu.Listener methods
    public void newProject(int type) {
    	// A license failure ends the process here. A type of 1 opens the full new-project dialog
    	// and a type of 2 opens the no-geometry dialog; any other type does nothing. The dialog
    	// later calls back newProject(NewProjectDialog) or geom(...) through its listener.
    	try {
    		LicenseMgr.validateLicense();
    	}
    	catch (Exception e) {
    		System.exit(1);
    	}

		if (type == 1) {
			NewProjectDialog projectDialog = new NewProjectDialog (
													this, 2);
			projectDialog.AddListener(this);
			projectDialog.pack();
			WindowUtil.showNext(FileNameManager.frame, projectDialog);
		}
		else if (type == 2) {
			NewNoGeometryProjectDialog projectDialog = new NewNoGeometryProjectDialog (
												this);
			projectDialog.AddListener(this);
			projectDialog.pack();
			WindowUtil.showNext(FileNameManager.frame, projectDialog);
		}
    }
    
    public void newProject(NewProjectDialog projectDialog) {
    	try {
    		LicenseMgr.validateLicense();
    	}
    	catch (Exception e) {
    		System.exit(1);
    	}

    	// With projectFlag 0 the dialog must supply a project name and a SEGY name and must not
    	// have been canceled; with projectFlag 1 the name is taken as it is; any other flag leaves
    	// the frame unchanged.
    	if (projectDialog.projectFlag == 0) {
        	String projectName = projectDialog.getProjectFileName();
	    	if (projectName == null 
	    		|| projectName.length() == 0
                || projectDialog.getSEGYFileName() == null
		        || projectDialog.getCanceled()) {
				return;
	    	}
	    	fileManager.projectName = projectName;
    	}
    	else if (projectDialog.projectFlag == 1) {
    		fileManager.projectName = projectDialog.getProjectFileName();
    	}
    	else
    		return;
    	
	    // initParameters clears the previous project's step flags before dataOK marks the new
	    // project as loaded.
	    fileManager.initParameters();
	    fileManager.dataOK = true;

		setIcon();
		setProjectName();
		saveProjectFlag();
        // GeomApp reports its progress through propertyChange, which is why this frame listens to
        // it.
        GeomApp app = new GeomApp(projectDialog, 2);
        app.addPropertyChangeListener(this);
    }

    public void openProject() {
        // Unlike the other actions, a license failure here shows the message and returns without
        // ending the process.
        try {
            LicenseMgr.validateLicense();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), "Error",
                JOptionPane.ERROR_MESSAGE);
            return;
        }

        TomoFileDialog fileDialog 
            = new TomoFileDialog(this, "Open project file", FileDialog.LOAD, "*.prj");
        // A null or empty name means the file dialog was canceled.
        String name = fileDialog.getFileName();
        if (name == null || name.length() == 0) {
            return;
        }
        
        //check if it is a multi-project file.
        if (isMultiProjects(name))
        	return;
        //else single project
		fileManager.projectName = name;
        
		// adjustProject runs first because it may rewrite the paths inside the project file that
		// readParameters then reads; the recent-projects list is updated only when both succeed.
		// On an exception, projectName has already been set but dataOK and the icons are left as
		// they were.
		try {
			adjustProject();
			readParameters();
			menuManager.syncRecentProjects(name);
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(this, 
                "Error: To read project parameters\n"+e, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		fileManager.dataOK = true;
		setIcon();
		setProjectName();
		repaint();
    }

	// Called by ThrustLineMenu
    public void openProject(String name) {
    	try {
    		LicenseMgr.validateLicense();
    	}
    	catch (Exception e) {
    		System.exit(1);
    	}
    	
		fileManager.projectName = name;

		try {
			adjustProject();
			readParameters();
			menuManager.syncRecentProjects(name);
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(this, 
                "Error: To read project parameters\n"+e, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		fileManager.dataOK = true;
		setIcon();
		setProjectName();
		repaint();
    }
	
	/**
	 * Reads the project file, whose first line is the SEGY path and second line the map path. A
	 * path that does not start with the project folder is redirected to a file of the same name in
	 * that folder when one exists; otherwise, if the original exists, the user may copy it into
	 * the folder. Example: project /d/p.prj, SEGY /e/s.sgy, and /d/s.sgy exists, so the first line
	 * becomes /d/s.sgy. The file is rewritten whenever a path changes or the map line is missing.
	 */
	private void adjustProject() throws Exception {
		File projFile = new File(FileNameManager.projectName);
		String projDir = projFile.getParent();
		
		// read segy path in the proj
		BufferedReader reader = new BufferedReader
			(new FileReader(projFile));
		String segy = reader.readLine();
		// A first line that is missing or shorter than two characters counts as no SEGY file and
		// aborts the open.
		if (segy == null || segy.length() < 2) {
			reader.close();
			throw new Exception("No SEGY file defined for the project "+FileNameManager.projectName);
		}
		File segyFile = new File(segy);
		String possibleSegyInProjDir = projDir + File.separator + segyFile.getName();
		File possibleSegyFileInProjDir = new File(possibleSegyInProjDir);
		// Set by any branch that changes a path, and read once at the end to decide whether the
		// project file is written again.
		boolean rewriteProjFile = false;
		// Defaults to the original path, so a rewrite that the map line alone triggers still keeps
		// the SEGY line.
		String updatedSegyFile = segy;
		// The test is a plain string prefix, so any path whose text begins with the project folder
		// counts as already inside it.
		if (!segy.startsWith(projDir)) {
			// Check to see if segy file is in same folder as project file
			if (possibleSegyFileInProjDir.exists() && !possibleSegyFileInProjDir.isDirectory()) {
				rewriteProjFile = true;
				updatedSegyFile = possibleSegyInProjDir;
			}
			else if (segyFile.exists() && !segyFile.isDirectory()) {
				int option = JOptionPane.showConfirmDialog(this, 
						"The SEGY file does not reside in the project folder.\n Do you want to copy it over?", 
						"File Not In Project Folder", JOptionPane.YES_NO_OPTION);
				if (option == JOptionPane.YES_OPTION) {
					rewriteProjFile = true;
					updatedSegyFile = possibleSegyInProjDir;

					// Copy segy file
		            InputStream in = null;
		            OutputStream out = null;
		            try {
		                in = new FileInputStream(segyFile);
		                out = new FileOutputStream(possibleSegyFileInProjDir);
		                byte[] buf = new byte[1024];
		                int len;
		                // read returns -1 at end of file, which ends the loop; the copy goes in
		                // blocks of up to 1024 bytes.
		                while ((len = in.read(buf)) > 0) {
		                    out.write(buf, 0, len);
		                }
		            } catch (IOException e) {
		                // The project file reader is closed here because the exception leaves this
		                // method before the normal close.
		                reader.close();
		                throw e;
		            } finally {
		                // The nested finally closes the output even when closing the input throws.
		                try {
		                    if (in != null) in.close();
		                } finally {
		                    if (out != null) out.close();
		                }
		            }
				}
			}
	        
		}

		// check whether the map file is inside the project dir.
		String map = reader.readLine();
		// A missing map line becomes an empty path, so getName returns an empty name and the
		// candidate path is just the project folder plus a separator.
		File mapFile = new File(map == null ? "" : map);
		String possibleMapInProjDir = projDir + File.separator + mapFile.getName();
		File possibleMapFileInProjDir = new File(possibleMapInProjDir);
		String updatedMapFile = null;
		if (map != null && map.length() >= 2) {
			if (!map.startsWith(projDir)) {
				// Check to see if map file is in same folder as project file
				if (possibleMapFileInProjDir.exists() && !possibleMapFileInProjDir.isDirectory()) {
					rewriteProjFile = true;
					updatedMapFile = possibleMapInProjDir;
				}
				else if (mapFile.exists() && !mapFile.isDirectory()) {
					int option = JOptionPane.showConfirmDialog(this, 
							"The MAP file does not reside in the project folder.\n Do you want to copy it over?", 
							"File Not In Project Folder", JOptionPane.YES_NO_OPTION);
					if (option == JOptionPane.YES_OPTION) {
						rewriteProjFile = true;
						updatedMapFile = possibleMapInProjDir;

						// Copy map file
		                InputStream in = null;
		                OutputStream out = null;
		                try {
		                    in = new FileInputStream(mapFile);
		                    out = new FileOutputStream(possibleMapFileInProjDir);
		                    byte[] buf = new byte[1024];
		                    int len;
		                    while ((len = in.read(buf)) > 0) {
		                        out.write(buf, 0, len);
		                    }
		                } catch (IOException e) {
		                    reader.close();
		                    throw e;
		                } finally {
		                    try {
		                        if (in != null) in.close();
		                    } finally {
		                        if (out != null) out.close();
		                    }
		                }
					}
				}

				// map file not found: keep the path as it is
				else {
					// A map that is found neither in the project folder nor at its path keeps its
					// path, so the line is written back unchanged if a rewrite happens.
					updatedMapFile = map;
				}
			}
			else
				updatedMapFile = map;
		}
		else
			rewriteProjFile = true;
	
		// rewrite project file with new paths if it is necessary
		if (rewriteProjFile) {
			ArrayList<String> lines = new ArrayList<String>();
			lines.add(updatedSegyFile == null ? "" : updatedSegyFile);
			// updatedMapFile is set only by the copy, same-folder, keep-as-is or already-inside-projDir
			// branches. In every other case a rewrite writes this line
			// empty.
			lines.add(updatedMapFile == null ? "" : updatedMapFile);
			// reader previously reads first two lines of proj file
			String line = null;
			// The reader is already past the first two lines, so only the remaining lines are
			// copied here, each with surrounding spaces trimmed.
			while ((line = reader.readLine()) != null) {
				lines.add(line.trim());
			}
			reader.close();
			// The reader was closed above, and PrintStream then replaces the project file with the
			// collected lines.
			PrintStream writer = new PrintStream(FileNameManager.projectName);
			for (int i = 0; i < lines.size(); i++) {
				writer.println(lines.get(i));
			}
			writer.flush();
			writer.close();
			
		}
		else
			reader.close();
	}
    
    /**
     * Shows only the part after the last separator, so /d/proj/a.prj becomes a.prj; the full path
     * goes into the recent-files list. projectName must not be null here.
     */
    private void setProjectName() {
    	String projectName = fileManager.projectName;
		int length = projectName.length();
		int start = projectName.lastIndexOf(File.separator)+1;
		String name = projectName.substring(start, length);
        buttonManager.nameLabel.setText(name);
        FileNameManager.saveRecentFile(projectName);
    }
    
    public void openSurveyMap(String fileName) {
        // The map window and its listener are set up on the calling thread; only openProjectMap
        // runs on the new thread, so reading the map does not block the event thread.
        DisplayGeometryMap d = new DisplayGeometryMap(this, 2);
        d.AddListener(this);
        // load the map in a background thread
        RunOpenSurveyMapTask task = new RunOpenSurveyMapTask(d, fileName);
    	task.start();
    }
    
    private class RunOpenSurveyMapTask extends Thread {
    	DisplayGeometryMap d; 
    	String fileName;

    	public RunOpenSurveyMapTask(DisplayGeometryMap d, 
    	                            String fileName) {
    		this.d = d;
    		this.fileName = fileName;
    	}

        @Override
		public void run() {
	            d.openProjectMap(fileName);
	    }
    }
    
    // GEOM
    public void geom() {
        // Opens the geometry module on the current project; this path makes no license check of
        // its own.
        GeomApp app = new GeomApp(FileNameManager.projectName, 2);
        app.addPropertyChangeListener(this);
    }
    
    // Called by DisplayGeometryMap
    public void geom(String projectName, 
    		String segyName, 
    		int ffid_offse, 
    		int ffid_byte, 
    		int channel_offse,  
    		int channel_byte, 
    		boolean copySegy) {
    	// Called back by DisplayGeometryMap. It sets up the new project much as newProject does,
    	// then starts GeomApp on the given SEGY file with the FFID and channel offsets and byte
    	// positions passed in.
    	try {
    		LicenseMgr.validateLicense();
    	}
    	catch (Exception e) {
    		System.exit(1);
    	}

    	if (projectName == null 
    		|| projectName.length() == 0) {
			return;
    	}
    	
    	fileManager.projectName = projectName;
    	fileManager.initParameters();
		fileManager.dataOK = true;

    	setIcon();
		setProjectName();
		saveProjectFlag();
		
        GeomApp app = new GeomApp(projectName, segyName, ffid_offse, ffid_byte, 
        		              channel_offse, channel_byte, copySegy, 2);
        // Set after construction, once GeomApp has been built with these arguments.
        app.withoutGEOM = true;
        app.addPropertyChangeListener(this);
    }
    
    // ************** Preprocessing **************
    // Time Pick
    public void timepick() {
    	timepick(null);
    }
    
    private void timepick(NewProjectDialog projectDialog) {
    	try {
    		LicenseMgr.validateLicense();
    	}
    	catch (Exception e) {
    		System.exit(1);
    	}
  
    	// A null dialog means the picker opens the current project; a dialog means it starts a new
    	// one.
    	if (projectDialog == null) {
    		timepick_open();
    	}
    	else {
    		timepick_new(projectDialog);
    	}
    	
    }
    
    private void timepick_new(NewProjectDialog projectDialog) {
        TimePickerFrame f = TimePickerFrame.createApp(projectDialog);
        f.app.propertyChangeSupport.addPropertyChangeListener(this);
    }
    
    private void timepick_open() {
        TimePickerFrame f = TimePickerFrame.createApp(fileManager.projectName);
        f.app.propertyChangeSupport.addPropertyChangeListener(this);
    }
    
    /* First Arrival Traveltime Computation */
    public void traveltime() {
	    try {
	    	LicenseMgr.validateLicense();
	    } 
	    catch (Exception e) {
	    	System.exit(1);
	    }

        // Name is obtained from the latest .tt file.
        String name = FileNameManager.getLastFileName(".tt");
        TravelTimeFrame f = TravelTimeFrame.createApp(name);
        // createApp can return null, in which case there is no frame to listen to.
        if (f != null)
			f.app.propertyChangeSupport.addPropertyChangeListener(this);
    }
    
    /* Tomography Computation */
    public void tomography() {
	    try {
	    	LicenseMgr.validateLicense();
	    } 
	    catch (Exception e) {
	    	System.exit(1);
	    }
	    
	    Tomography app = TomographyFrame.createApp(this);
        app.propertyChangeSupport.addPropertyChangeListener(this);
    }

    // Grid Model
    public void gridmodel() {
	    try {
	    	LicenseMgr.validateLicense();
	    } catch (Exception e) {
	    	System.exit(1);
	    }

        // Starts from the most recent grid model file; as with traveltime, a null frame is
        // skipped.
        String name = FileNameManager.getLastTomoGridModelFileName();
        GridModelFrame f = GridModelFrame.createApp(name);
        if (f != null)
            f.app.propertyChangeSupport.addPropertyChangeListener(this);
    }

    /* Statics */
    public void statics() {
	    try {
	    	LicenseMgr.validateLicense();
	    } 
	    catch (Exception e) {
	    	System.exit(1);
	    }

        StaticsFrame f = StaticsFrame.createApp(this);
        f.app.propertyChangeSupport.addPropertyChangeListener(this);
    }
    
    public void wdatum() {
    	try {
    		LicenseMgr.validateLicense();	
    	}
    	catch (Exception e) {
    		System.exit(1);
    	}

        String projectName = fileManager.projectName;
        prepFrame f = prepFrame.createApp(projectName);
        f.app.propertyChangeSupport.addPropertyChangeListener(this);
    }
    // end Preprocessing
    
    // ************** RMS-Velocity **************
    /* Velocity Cube */
    public void vtcube() {
	    try {
	    	LicenseMgr.validateLicense();
	    }
	    catch (Exception e) {
	    	System.exit(1);
	    }

        // The license is checked again inside migration, so this path validates it twice; the
        // value 6 is passed straight through to psdmFrame.createApp.
        migration(6);
    }

    /* RMS-Velocity Analysis */
    public void rmsvel() {
	    try {
	    	LicenseMgr.validateLicense();
	    }
	    catch (Exception e) {
	    	System.exit(1);
	    }

		// The analysis starts from the latest file whose name carries the _vtcube suffix and the
		// .sgy extension.
		String name = FileNameManager.getLastProcessBaseFileName("_vtcube", ".sgy");
        rmsvelFrame f = rmsvelFrame.createApp(name);
        f.app.propertyChangeSupport.addPropertyChangeListener(this);
    }

    /* Prestack Time Migration */
    public void pstm() {
    	try {
    		LicenseMgr.validateLicense();
    	}
    	catch (Exception e) {
    		System.exit(1);
    	}

        migration(1);
    }
    
    /* Prestack Time Demigration */
    public void demig() {
	    try {
	    	LicenseMgr.validateLicense();
	    }
	    catch (Exception e) {
	    	System.exit(1);
	    }

    	migration(4);
    }
    
    public void intvel() {
        try {
            LicenseMgr.validateLicense();
        }
        catch (Exception e) {
            System.exit(1);
        }
        
        try {
            // The velocity model module is looked up by name and its
            // createApp(PropertyChangeListener) is called with this frame as the listener. Any
            // failure, including a missing class, is swallowed, so the action then does nothing.
            Class cls = Class.forName("com.torvatec.velmod.VelmodFrame");
            Object[] params = new Object[1];
            params[0] = this;
            Class[] paramCls = new Class[1];
            paramCls[0] = PropertyChangeListener.class;
            Method mtd = cls.getMethod("createApp", paramCls);
            mtd.invoke(this, params);
        }
        catch (Exception ex) {
        }
    }
    
    /* Migration */
    public void psdm() {
	    try {
	    	LicenseMgr.validateLicense();
	    }
	    catch (Exception e) {
	    	System.exit(1);
	    }

        migration(2);
    }

    /**
     * Every migration-style action goes through here; MIG_TYPE selects the mode that
     * psdmFrame.createApp opens, with vtcube passing 6, pstm 1, demig 4 and psdm 2.
     */
    private void migration(final int MIG_TYPE) {
    	try {
    		LicenseMgr.validateLicense();
    	}
    	catch (Exception e) {
    		System.exit(1);
    	}

        psdmFrame psdm_frame = psdmFrame.createApp(MIG_TYPE);
        psdm_frame.app.propertyChangeSupport.addPropertyChangeListener(this);
    }

    /* Updating */
    public void update() {
	    try {
	    	LicenseMgr.validateLicense();
	    }
	    catch (Exception e) {
	    	System.exit(1);
	    }

        // The update module starts from the project's _rmo3d.par parameter file.
        RmovelFrame f = RmovelFrame.createApp (FileNameManager.getFileName("_rmo3d.par"));
        f.app.propertyChangeSupport.addPropertyChangeListener(this);
    }
    
    // ************** Postprocessing **************
    public void postp() {
    	try {
    		LicenseMgr.validateLicense();
    	}
    	catch (Exception e) {
    		System.exit(1);
    	}
        postpFrame f = postpFrame.createApp(null);
        f.app.propertyChangeSupport.addPropertyChangeListener(this);
    }
    
    public void deliv() {
	    try {
	    	LicenseMgr.validateLicense();
	    }
	    catch (Exception e) {
	    	System.exit(1);
	    }

    	// The delivery window is raised in front of the launcher once it has been created.
    	delivApp app = new delivApp(null);
    	app.addPropertyChangeListener(this);
    	app.toFront();
    }
      
    /**
     * Geometry counts as done only when the .shot, .rec and .trace files built from the given
     * project name all exist; a null name gives false.
     */
    private boolean hasIndexFiles(String pFileName) {
    	if (pFileName == null)
    		return false;
    	
    	String fileName = FileNameManager.getFileName(pFileName, ".shot");
    	File file = new File(fileName);
    	if (!file.exists())
    		return false;
    	
    	fileName = FileNameManager.getFileName(pFileName, ".rec");
    	file = new File(fileName);
    	if (!file.exists())
    		return false;
    	
    	fileName = FileNameManager.getFileName(pFileName, ".trace");
    	file = new File(fileName);
    	if (!file.exists())
    		return false;
    	
    	return true;
    }
    
    /**
     * Maps each event name from a module to a step flag on fileManager. The flag value is always
     * true, so events only ever set flags and never clear them. The close events with empty
     * branches still fall through to the icon refresh and the save below, while a name not listed
     * returns at once with nothing refreshed. Both DEMIG_sgy and DEPTHM_sgy set demigOK, and both
     * UPDATE_OK and UPDATE_Close set updateOK.
     */
    public void propertyChange(PropertyChangeEvent evt) {
		String prop_name = evt.getPropertyName();
		Object new_val = evt.getNewValue();
		boolean flag = true;
      
		com.torvatec.util.Debug.printMessage("**FlagChange**   "+prop_name);
		if (prop_name.equals("Geometry")) {
        	// For geometry the new value is the project path, and the flag reflects whether the
        	// index files really exist rather than being set to true.
        	fileManager.geomOK = hasIndexFiles((String)new_val);
		}
		else if (prop_name.equals("TimePick_tt")) {
    		fileManager.timepickOK = flag;
		}
		else if (prop_name.equals("TimePickClose")) {
		}
		else if (prop_name.equals("TravelTime_mdl")) {
    		fileManager.traveltimeOK = flag;
		}
		else if (prop_name.equals("TravelTime_ModelSize")
			|| prop_name.equals("TravelTimeClose")) {
		}
		else if (prop_name.equals("Tomography_mdl")) {
	    	fileManager.tomographyOK = flag;
		}
		else if (prop_name.equals("TomographyClose")) {
		}
		else if (prop_name.equals("GridModel")) {
	    	fileManager.gridmodelOK = flag;
		}
		else if (prop_name.equals("GridModelClose")) {
		}
		else if (prop_name.equals("Statics_sts")) {
	    	fileManager.staticsOK = flag;
		}
		else if (prop_name.equals("StaticsClose")) {
		}
		else if (prop_name.equals("PREP_APPLY_OK")) {
	    	fileManager.wdatumOK = flag;
		}
		else if (prop_name.equals("PREP_Close")) {
		}
		else if (prop_name.equals("VTCUBE_sgy")) {
	    	fileManager.vtcubeOK = flag;
		}
		else if (prop_name.equals("VTCUBE_Close")) {
		}
		else if (prop_name.equals("RMSVEL_mdl")) {
	    	fileManager.rmvelOK = flag;
		}
		else if (prop_name.equals("RMSVEL_Close")) {
		}
		else if (prop_name.equals("PSTM_sgy")) {
	    	fileManager.pstmOK = flag;
		}
		else if (prop_name.equals("PSTM_Close")) {
		}
		else if (prop_name.equals("DEMIG_sgy")) {
	    	fileManager.demigOK = flag;
		}
		else if (prop_name.equals("DEPTHM_sgy")) {
	    	fileManager.demigOK = flag;
		}
		else if (prop_name.equals("INTVEL_mdl")) {
	    	fileManager.intvelOK = flag;
		}
		else if (prop_name.equals("INTVEL_Close")) {
		}
		else if (prop_name.equals("PSDM_sgy")) {
	    	fileManager.psdmOK = flag;
		}
		else if (prop_name.equals("PSDM_Close")) {
		}
		else if (prop_name.equals("POSTP_Close")) {
	    	fileManager.postpOK = flag;
		}
		else if (prop_name.equals("UPDATE_OK")) {
			fileManager.updateOK = flag;
		}
		else if (prop_name.equals("DELIV_Close")) {
	    	fileManager.delivOK = flag;
		}
		else if (prop_name.equals("UPDATE_Close")) {
	    	fileManager.updateOK = flag;
		}
		else {
            return;
		}
      
		// Redraws the buttons and then stores the flags, so a module's result survives a restart.
		setIcon();
		saveProjectFlag();
    }
    
    private void saveProjectFlag() {
    	fileManager.saveProjectFlag();
    }
    
    private void readParameters() throws Exception {
    	fileManager.readParameters();
	}
    
    /**
     * Starts this application.
     * @param args command line arguments
     */
    public static void 
    main(String[] args)
    {
		// The first argument replaces the preferences home; it must be set before the constructor
		// calls Preferences.load.
		if (args.length >= 1) {
			Preferences.PREF_HOME = args[0]+"/";
		}
		
        System.setProperty("app.thrustline", "true");
    	JFrame app = new ThrustLineApp();
        // setWindowParmeters returns false when no placement is stored, and the frame then gets
        // its fixed 155 by 740 size in the upper-left corner. A stored placement keeps its
        // position, but the size is forced back to 155 by 740, and hiding and showing the frame
        // again relays it out.
        if (!FileNameManager.setWindowParmeters(app, "ThrustLineFrame")) {
            app.setSize(155, 740);
            WindowUtil.showUpperLeftCornered(app);
        }
        else {
        	// use stored parameters, but reset the window size
        	if (app.getWidth() != 155 || app.getHeight() != 740) {
        		app.setSize(155, 740);
                app.setVisible(false);
                app.setVisible(true);
                app.repaint();
        	}
        }
        
        // The frame expects to be started with the app.script property set; without it the user is
        // told to use the launcher and the process ends, unless app.debug is "true".
        String script = System.getProperty("app.script");
        if (script == null || script.length() == 0) {
        	// allow display after close if debug mode
            String allowNoLauncher = System.getProperty("app.debug");
        	if ("true".equalsIgnoreCase(allowNoLauncher)) {
        		return;
        	}
            JOptionPane.showMessageDialog(
                    app, "Please start ThrustLine through TorvaTec Software Suites");
            System.exit(0);
        }
    }
    
    // ThrustLineMenu.Listener methods
	public void aboutItemAction() {
		AboutTorvaTec.showAboutMe(this, "GeoThrust", "3.4", "2019", showVersion());
	}
    
	// Version notice
	private String showVersion() {
		// The version is the second line of version.txt on the class path. An empty string is
		// returned when the resource is missing, when it has fewer than two lines, or when reading
		// fails.
		InputStream stream = ClassLoader.getSystemResourceAsStream("version.txt");	
		String version = "";
		if (stream == null) {
			return version;
		}
    	InputStreamReader isr = new InputStreamReader(stream);
    	BufferedReader reader = new BufferedReader(isr);
		try {
	    	
        	String line = reader.readLine();
        	if (line == null) {
        		reader.close();
        	}
	        
        	line = reader.readLine();
        	if (line != null) {
        		version = line;
        	}

        	reader.close();
		}
		catch (IOException e) {
		}
		finally {
			// Closes the reader again whichever way the try block ended; any error on this close
			// is ignored.
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
			}
		}
		return version;
	}
	
	public void helpManualItemAction() {
		String osname = System.getProperty("os.name").toLowerCase();
		// The manual is a PDF under the doc folder of Preferences.dirName.
		String file = Preferences.dirName+"doc/"+"ThrustLine_"+"Index.pdf";
		// This test looks for the substring "windows" and runs the PDF through cmd; other systems
		// take the reader command from the configuration.
		if (osname.indexOf("windows") >= 0) {
			String[] comm = {"cmd.exe", "/c", "start", "acrord32", file};
			try {
				Runtime rt = Runtime.getRuntime();  
				rt.exec (comm);
			}
			catch (Exception ex) {
				JOptionPane.showMessageDialog(this, file + " can not be opened.", "Warning",
						JOptionPane.WARNING_MESSAGE);
			}
		}
		else {		
	        // get PDF reader's name
	        TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
	        String[] command = config.getPDFReaderCommand(file);
			try {
				Runtime rt = Runtime.getRuntime();  
				rt.exec (command);
			}
			catch (Exception ex) {
				JOptionPane.showMessageDialog(this, file + " can not be opened.", "Warning",
						JOptionPane.WARNING_MESSAGE);
			}
		}
	}
	
	public void information () {
		new FieldInformationDialog (this);
	}
	
	/**
	 * Shows the Display Geometry map.
	 */
	public void projectMap() {
    	try {
    		LicenseMgr.validateLicense();
    	}
    	catch (Exception e) {
    		System.exit(1);
    	}

        // Opens an empty geometry map; the listener routes the map's callbacks, such as geom(...),
        // back to this frame.
        DisplayGeometryMap d = new DisplayGeometryMap(this, 2);
        d.AddListener(this);
    }
	
	/**
	 * Reads and checks the SEGY file name in the project file.
	 */
	public String getSegyFileName() {
		// Returns the SEGY path from the first line of the project file when that file exists.
		// Otherwise the part from the last separator on, trying the platform separator, then a
		// backslash, then a slash, is joined to the project's folder. Example: project /d/p.prj
		// with first line /old/s.sgy gives /d/s.sgy. A result whose file does not exist, a null
		// project name, or any exception gives null.
		String segyFileName = null;
		String projectFileName = fileManager.projectName;
		if (projectFileName != null) {
			try {
				BufferedReader stream = new BufferedReader
					(new FileReader(projectFileName));
				String name = stream.readLine();
				stream.close();
				File file = new File(name);
                if (file.exists()) {
					segyFileName = name;
                }
                else {
                	int projectSepIndex = projectFileName.lastIndexOf(File.separator);
                	int nameSepIndex = name.lastIndexOf(File.separator);
                	int nameLength = name.length();
                	if (nameSepIndex == -1) {
                		nameSepIndex = name.lastIndexOf('\\');
                		if (nameSepIndex == -1) {
                			nameSepIndex = name.lastIndexOf('/');
                		}
                	}
                	
                	segyFileName = projectFileName.substring(0,projectSepIndex)
                	                               + name.substring(nameSepIndex, nameLength);
                	file = new File(segyFileName);
                	if (!file.exists()) {
                        segyFileName = null;
                	}
                }
			}
			catch (Exception e) {
				segyFileName = null;
			}
		}
		return segyFileName;
	}
	
	/**
	 * Returns this frame, to be used as the parent window of dialogs.
	 */
	public Frame getTopFrame() {
		return this;
	}

    // Method for open multiple segys
    public void openMultiSegy(String fileName)
    {
	return;
    }
	
}
