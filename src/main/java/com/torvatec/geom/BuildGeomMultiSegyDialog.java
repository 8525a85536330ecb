/*
 * Shows a non-modal progress dialog and, on a background thread, builds one geometry project per
 * file named in a list file, then writes a map file and a project file that points to it.
 * getFileList reads and resolves the list, and runBuildProjects walks it by advancing iFile and
 * calling buildIndexFile, calling itself again after each success. After the last file,
 * finishedProject writes the map and project files, shows a summary and asks the parent to open
 * the first project. An entry not ending in .sgy halts the chain; propertyChange continues it when
 * it receives "ssf_to_segy_ok". The run flag and projList are shared between the build thread and
 * the Cancel/close path.
 */
package com.torvatec.geom;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.StatusListener;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.tomoplus.timepicker.NewProjectListener;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Build Multi-SEGY project.
 * 
 */
public class BuildGeomMultiSegyDialog extends JDialog implements StatusListener,
  PropertyChangeListener {

  /**
   * Told to open the first built project once every file is done.
   */
  private NewProjectListener parent;
  
  private JLabel textLabel1, textLabel2;

  private JProgressBar progressBar1, progressBar2;

  /**
   * projectName is the path of the project file written at the end; its parent directory resolves
   * bare names in the list file, and FileNameManager derives the map file name and project folder
   * prefix from it.
   */
  private String projectName, segyListFileName, segyMapFileName;

  /**
   * crogType, copyType and is2d3d are passed unchanged to NewGeomTask.run for each file.
   */
  private int crogType, copyType;
  
  private int is2d3d;

  /**
   * The .prj paths in build order, written to the map file with 1-based indices.
   */
  private ArrayList<String> projectList;

  /**
   * Paths from the list file that existed when read, accessed as list.get(iFile - 1).
   */
  private ArrayList<String> list;

  private String projectPath, mlineName;

  /**
   * The .prj path built for iFile == 1, handed to the parent on completion.
   */
  private String firstGDB = null;

  /**
   * Guarded by its own monitor because the build thread adds to it while close, run from the
   * Cancel button or window events, iterates or clears it.
   */
  private ArrayList<NewGeomProject> projList = new ArrayList<NewGeomProject>();

  /**
   * iFile is the 1-based index of the current file: 0 before the first, and above nFiles once all
   * are done.
   */
  private int nFiles, iFile;

  /**
   * Volatile because close writes it while the build thread reads it in runBuildProjects.
   */
  private volatile boolean run;

  /**
   * create a dialog with 2 progress bars
   */
  public BuildGeomMultiSegyDialog(Frame frame, NewProjectListener parent, String projectName,
    String segyListFileName, String segyMapFileName, int is2d3d, int crogType, int copyType, int segy_ssf_type) {
    // Non-modal, so showing the dialog does not block; the build runs on the thread started at the
    // end of this constructor.
    super(frame, false);
    // Any type other than 1, 2 or 3 leaves the title unset.
    if (segy_ssf_type == 1)
      this.setTitle("Build Multi-SSF Project");
    else if (segy_ssf_type == 2)
      this.setTitle("Build Multi-SEGY Project");
    else if (segy_ssf_type == 3)
      this.setTitle("Build Multi-SEGY/SSF Project");
    this.parent = parent;
    this.projectName = projectName;
    this.segyListFileName = segyListFileName;
    this.segyMapFileName = segyMapFileName;
    this.is2d3d = is2d3d;
    this.crogType = crogType;
    this.copyType = copyType;
    init();
    pack();
    WindowUtil.show(frame, this);
    // Window closing goes through close, so while a build runs it cancels rather than disposes.
    WindowListener w = new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        BuildGeomMultiSegyDialog.this.close();
      }
    };
    this.addWindowListener(w);

    run();

  }

  /**
   * Two-step close: while run is true it only clears run and sets stop on each project, leaving
   * the dialog open; a later call, or the one from finishedProject after run is cleared, empties
   * projList and disposes.
   */
  private void close() {
    if (this.run) {
      this.run = false;
      synchronized (projList) {
        for (int i = 0; i < projList.size(); i++) {
          projList.get(i).stop = true;
        }
      }
    } else {
      synchronized (projList) {
        projList.clear();
      }
      this.setVisible(false);
      this.dispose();
    }
  }

  private void init() {
    Container contentPane = this.getContentPane();
    GridBagLayout contentLayout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    contentPane.setLayout(contentLayout);

    Dimension d = new Dimension(500, 20);

    textLabel1 = new JLabel(" ");
    textLabel1.setPreferredSize(d);
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 0; /* How to expand when extra space */
    c.weighty = 0; /* How to expand when extra space */
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10); /* top,left,bottom,right */
    contentLayout.setConstraints(textLabel1, c);
    contentPane.add(textLabel1);

    progressBar1 = new JProgressBar();
    progressBar1.setMinimum(0);
    progressBar1.setMaximum(100);
    progressBar1.setPreferredSize(d);
    c.gridx = 0;
    c.gridy = 1;
    c.weightx = 0; /* How to expand when extra space */
    c.weighty = 0; /* How to expand when extra space */
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0, 10, 0, 10); /* top,left,bottom,right */
    contentLayout.setConstraints(progressBar1, c);
    contentPane.add(progressBar1);

    textLabel2 = new JLabel(" ");
    textLabel2.setPreferredSize(d);
    c.gridx = 0;
    c.gridy = 2;
    c.weightx = 0; /* How to expand when extra space */
    c.weighty = 0; /* How to expand when extra space */
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10); /* top,left,bottom,right */
    contentLayout.setConstraints(textLabel2, c);
    contentPane.add(textLabel2);

    progressBar2 = new JProgressBar();
    progressBar2.setMinimum(0);
    progressBar2.setMaximum(100);
    progressBar2.setPreferredSize(d);
    c.gridx = 0;
    c.gridy = 3;
    c.weightx = 0; /* How to expand when extra space */
    c.weighty = 0; /* How to expand when extra space */
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0, 10, 0, 10); /* top,left,bottom,right */
    contentLayout.setConstraints(progressBar2, c);
    contentPane.add(progressBar2);

    JButton cancelButton = new JButton("Cancel");
    c.gridx = 0;
    c.gridy = 4;
    c.weightx = 0; /* How to expand when extra space */
    c.weighty = 0; /* How to expand when extra space */
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(10, 10, 0, 10); /* top,left,bottom,right */
    contentLayout.setConstraints(cancelButton, c);
    contentPane.add(cancelButton);

    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close();
      }
    };

    cancelButton.addActionListener(l);

  }

  public void statusBegin() {
  }

  public void statusComplete() {
  }

  public void statusUpdate(float percentComplete, String msg) {
    // percentComplete is a fraction: 0.25 gives a bar value of 25.
    progressBar2.setValue((int) (100f * percentComplete));
    textLabel2.setText(msg);
    this.repaint();
  }

  public void statusUpdate(float percentComplete) {
    progressBar2.setValue((int) (100f * percentComplete));
    this.repaint();
  }

  private void statusUpdate0(int k, int n, String fileName) {
    textLabel1.setText("SEGY File ( " + k + " / " + n + " ) :  " + fileName);
    // Multiplies before the integer division: k = 3, n = 8 gives 300 / 8 = 37.
    progressBar1.setValue(100 * k / n);
    this.repaint();
  }
  
  public void statusUpdate00(int k, int n, String fileName) {
    textLabel1.setText("Check ID Unique, SEGY File ( " + k + " / " + n + " ) :  " + fileName);
    progressBar1.setValue(100 * k / n);
    this.repaint();
  }

  public void clearMassage() {
    this.textLabel1.setText(" ");
    this.progressBar1.setValue(0);

    this.textLabel2.setText(" ");
    this.progressBar2.setValue(0);

    this.repaint();
  }

  /**
   * The build runs off the calling thread after a 100 ms pause; an interrupted sleep is ignored.
   */
  private void run() {
    new Thread() {
      public void run() {
        try {
          Thread.sleep(100);
        } catch (Exception e) {
        }
        buildProjects();
      }
    }.start();
  }

  private void buildProjects() {

    // get File List
    list = getFileList();
    // Null means the list was unreadable, the user cancelled over missing files, or no file
    // exists; nothing is built and run stays false, so Cancel disposes the dialog.
    if (list == null)
      return; // err

    mlineName = FileNameManager.getFileName(projectName, ".mline");
    projectPath = FileNameManager.getFileName(projectName, "");
    projectList = new ArrayList<String>();

    // Existing project and map files are deleted before building, so a build that stops early
    // leaves none behind.
    File file = new File(projectName);
    if (file.exists())
      file.delete();
    file = new File(mlineName);
    if (file.exists())
      file.delete();

    nFiles = list.size();
    iFile = 0;
    run = true;

    // Each successful file calls runBuildProjects again, so stack depth grows with the number of
    // files.
    runBuildProjects(); // recrusive call
  }

  private void finishedProject() {
    this.clearMassage();
    statusUpdate(0f, "Showing information");

    // The map is written first because the project file's first line names it.
    saveSurveyMap(mlineName);
    saveProjectFile(mlineName);
    
    new MultiSegyInformationDialog(this, projectList);

    
    // Cleared before close so close takes the dispose branch.
    this.run = false;
    
    this.close();

    JOptionPane.showMessageDialog(this.getParent(),
            "Building New Project has been completed.",
            "Info", JOptionPane.INFORMATION_MESSAGE);
        
    // Opening the first project is deferred to the event thread.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        parent.openMultiSegy(firstGDB);
      }
    });

  }

  /**
   * iFile is incremented before the bound check: with nFiles = 2, successive calls see 1 and 2,
   * then 3 triggers finishedProject.
   */
  private void runBuildProjects() {
    if (!run)
      return;
    iFile++;

    if (iFile > nFiles) {
      finishedProject();
      return;
    }

    String segyFileName = list.get(iFile - 1);
    statusUpdate0(iFile, nFiles, segyFileName);

    // A non-.sgy entry or a failed build ends the chain here; a failed build has also cleared run.
    if (segyFileName.endsWith(".sgy") && buildIndexFile(segyFileName, segyMapFileName)) {
      runBuildProjects(); // recrusive call
    }
  }

  private boolean buildIndexFile(String segyFileName, String segyMapFileName) {
    File file = new File(segyFileName);
    String name = FileNameManager.getFileName(file.getName(), "");

    // For projectPath P, file base name N and iFile 2, the folder is P_002_N plus a separator, and
    // the .prj path below becomes P_002_N/N.prj.
    String projectFileName =
      projectPath + "_" + getIndexString(iFile) + "_" + name + File.separator;
    file = new File(projectFileName);
    file.mkdir();

    projectFileName += name + ".prj";

    // Recorded before the build runs, so a failed file's path stays in projectList.
    projectList.add(projectFileName);
    if (iFile == 1)
      firstGDB = projectFileName;

    // map file name : segyMapFileName
    try {
      // This dialog is passed as the status listener; a null result simply leaves nothing for
      // close to stop.
      NewGeomProject np = new NewGeomTask().run(projectFileName, segyFileName, segyMapFileName,
        crogType, is2d3d, copyType, (Frame) getParent(), this);
      if (np != null) {
        synchronized (projList) {
          projList.add(np);
        }
      }
      return true;
    } catch (Exception e) {
      // Clearing run stops any further runBuildProjects calls.
      run = false;
      e.printStackTrace();
      String err =
        "Failure to create Multi-SEGY Project.\n" + e.getMessage() + "\n" + segyFileName;
      JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }

  }

  private ArrayList<String> getFileList() {
    try {
      ArrayList<String> list = new ArrayList<String>();

      File file = new File(projectName);
      // Entries without a separator are resolved against the project file's directory.
      String path = file.getParent() + File.separator;

      BufferedReader reader = new BufferedReader(new FileReader(segyListFileName));
      String line = null;
      String err = "";
      while ((line = reader.readLine()) != null) {
        line = line.trim();
        if (line.length() == 0)
          continue;
        if (!line.contains(File.separator)) {
          line = path + line;
        }

        file = new File(line);
        if (file.exists()) {
          list.add(line);
        } else {
          err += line + "\n";
        }
      }
      reader.close();

      // err holds one line per missing path, so any content means at least one was missing.
      if (err.length() > 1) {
        Object[] options = {
          "Continue", "Cancel"
        };
        err = "File does not exist:\n" + err;
        int reply =
          JOptionPane.showOptionDialog(this, err, "Warning", JOptionPane.DEFAULT_OPTION,
            JOptionPane.WARNING_MESSAGE, null, options, options[0]);
        // Only "Continue" (index 0, equal to OK_OPTION) proceeds; "Cancel" or closing the dialog
        // returns null.
        if (reply != JOptionPane.OK_OPTION)
          return null;
      }

      // An empty list becomes null so no build starts.
      if (list.size() == 0)
        list = null;

      return list;
    } catch (Exception e) {
      e.printStackTrace();
      String err = "Failure to read list file.\n" + e.getMessage() + "\n" + segyListFileName;
      JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
      return null;
    }

  }

  /**
   * Zero-pads to three digits: 7 gives "007", 42 gives "042", 123 stays "123"; 1000 and above come
   * out unpadded.
   */
  private String getIndexString(int i) {
    String str = null;
    if (i < 10) {
      str = "00" + Integer.toString(i);
    } else if (i < 100) {
      str = "0" + Integer.toString(i);
    } else {
      str = Integer.toString(i);
    }
    return str;

  }

  /**
   * Writes two lines: the given map file name, then the list file name.
   */
  private void saveProjectFile(String fileName) {

    try {
      FileOutputStream stream = new FileOutputStream(projectName);
      PrintWriter writer = new PrintWriter(stream);

      writer.println(fileName);
      writer.println(segyListFileName);

      writer.flush();
      writer.close();
      // PrintWriter does not throw on write failures; checkError reports them after the flush and
      // close.
      if (writer.checkError()) {
        throw new IOException("Write error: " + projectName);
      }
      stream.close();
    } catch (Exception e) {
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, "Failure to create project file.\n" + e.getMessage(),
        "Error", JOptionPane.ERROR_MESSAGE);
    }

  }

  /**
   * Format: the project count, then one "index    path" line per project with index starting at 1.
   */
  private void saveSurveyMap(String fileName) {
    int n = projectList.size();

    try {
      FileOutputStream stream = new FileOutputStream(fileName);
      PrintWriter writer = new PrintWriter(stream);

      writer.println(n);

      int index = 0;
      for (int i = 0; i < n; i++) {
        index = i + 1;
        writer.println(index + "    " + projectList.get(i));
      }

      writer.flush();
      writer.close();
      if (writer.checkError()) {
        throw new IOException("Write error: " + fileName);
      }
      stream.close();
    } catch (Exception e) {
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, "Failure to create surveyMap.\n" + e.getMessage(),
        "Error", JOptionPane.ERROR_MESSAGE);
    }

  }

  public void propertyChange(PropertyChangeEvent evt) {
    String prop_name = evt.getPropertyName();
    Object new_val = evt.getNewValue();
    // The new value is a file name, built with no map file; since iFile is not advanced first, the
    // build reuses the index of the paused entry, and runBuildProjects then moves on to the next
    // one.
    if (prop_name.equals("ssf_to_segy_ok") && buildIndexFile((String) new_val, null))
      runBuildProjects();
  }

}
