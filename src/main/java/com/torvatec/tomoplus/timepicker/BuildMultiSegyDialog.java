/*
 * Non-modal progress dialog that turns a list of SEGY files into a multi-file project: one
 * sub-project folder per file, then a line-list file and a project file that points to it. The
 * constructor lays out two label and progress-bar pairs and starts a worker thread. buildProjects
 * reads the list, and runBuildProjects then moves iFile forward one file at a time, calling
 * NewProject.createNewProject for each ".sgy" name while NewProject reports per-file progress
 * through the StatusListener methods. Other names pause the chain until a "ssf_to_segy_ok"
 * property change arrives. After the last file, finishedProject writes both files and opens the
 * result according to is2d3d.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.StatusListener;
import com.torvatec.gui.util.WindowUtil;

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

public class BuildMultiSegyDialog extends JDialog implements StatusListener,
        PropertyChangeListener {
    private NewProjectListener parent;
    private JLabel textLabel1, textLabel2;
    private JProgressBar progressBar1, progressBar2;

    /**
     * projectName is the project file path; its folder resolves bare names in the list file, and
     * it is the base for the line-list and sub-project paths.
     */
    private String projectName, segyListFileName, segyMapFileName;
    /**
     * crogType, copyType and is2d3d pass unchanged to every createNewProject call; is2d3d, 2 or 3,
     * also picks what finishedProject opens.
     */
    private int crogType;
    private int copyType;
    private int is2d3d;
    private ArrayList<String> projectList;
    private NewProject newProject;
    private String projectPath, mlineName;

    /**
     * Paths of the existing SEGY files; iFile is the 1-based number of the file in progress, out
     * of nFiles.
     */
    private ArrayList<String> list;
    private int nFiles, iFile;
    /**
     * Volatile because the Cancel button and window-close handlers change it on the event thread
     * while the worker thread reads it between files.
     */
    private volatile boolean run;

    public BuildMultiSegyDialog(Frame frame,
            NewProjectListener parent, String projectName,
            String segyListFileName, String segyMapFileName,
            int is2d3d, int crogType, int copyType) {
        // false makes the dialog non-modal, so showing it does not block and the constructor goes
        // on to start the build.
        super(frame, false);

        setTitle("Build Multi-SEGY Project");

        this.parent = parent;
        this.projectName = projectName;
        this.segyListFileName = segyListFileName;
        this.segyMapFileName = segyMapFileName;
        this.is2d3d = is2d3d;
        this.crogType = crogType;
        this.copyType = copyType;
        this.init();
        
        pack();
        WindowUtil.show(frame, this);

        WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        };

        addWindowListener(l);
        // Called last, after the window listener is added, so closing the window during the build
        // is already handled.
        run();
    }

    /**
     * A call during a build only asks to stop: it clears run and sets the shared NewProject.stop
     * flag, leaving the dialog visible. Any call while run is false hides and disposes the dialog.
     */
    private void close() {
        if (run) {
            run = false;
            NewProject.stop = true;
        } else {
            setVisible(false);
            dispose();
        }
    }

    private void init() {
        Container contentPane = getContentPane();
        GridBagLayout contentLayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        contentPane.setLayout(contentLayout);
        Dimension d = new Dimension(500, 20);
        textLabel1 = new JLabel(" ");
        textLabel1.setPreferredSize(d);

        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        contentLayout.setConstraints(textLabel1, c);
        contentPane.add(textLabel1);

        progressBar1 = new JProgressBar();
        progressBar1.setMinimum(0);
        progressBar1.setMaximum(100);
        progressBar1.setPreferredSize(d);
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 10, 0, 10);
        contentLayout.setConstraints(progressBar1, c);
        contentPane.add(progressBar1);

        textLabel2 = new JLabel(" ");
        textLabel2.setPreferredSize(d);
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        contentLayout.setConstraints(textLabel2, c);
        contentPane.add(textLabel2);

        progressBar2 = new JProgressBar();
        progressBar2.setMinimum(0);
        progressBar2.setMaximum(100);
        progressBar2.setPreferredSize(d);
        c.gridx = 0;
        c.gridy = 3;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 10, 0, 10);
        contentLayout.setConstraints(progressBar2, c);
        contentPane.add(progressBar2);

        JButton cancelButton = new JButton("Cancel");
        c.gridx = 0;
        c.gridy = 4;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 10, 0, 10);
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

    /**
     * Lower bar for NewProject's per-file progress; a fraction of 0.425 shows as 42.
     */
    public void statusUpdate(float percentComplete, String msg) {
        progressBar2.setValue((int) (100.f * percentComplete));
        textLabel2.setText(msg);
        repaint();
    }

    public void statusUpdate(float percentComplete) {
        progressBar2.setValue((int) (100.f * percentComplete));
        repaint();
    }

    /**
     * Upper bar counts whole files: k = 3 of n = 8 gives 300 / 8 = 37 by integer division.
     */
    private void statusUpdate0(int k, int n, String fileName) {
        textLabel1.setText("SEGY File ( " + k + " / " + n + " ) :  " + fileName);
        progressBar1.setValue(100 * k / n);
        repaint();
    }

    /**
     * Uses the same upper-bar arithmetic as statusUpdate0, so n must not be zero.
     */
    public void statusUpdate00(int k, int n, String fileName) {
        textLabel1.setText("Check ID Unique, SEGY File ( " + k + " / " + n + " ) :  " + fileName);
        progressBar1.setValue(100 * k / n);
        repaint();
    }

    public void clearMassage() {
        textLabel1.setText(" ");
        progressBar1.setValue(0);
        textLabel2.setText(" ");
        progressBar2.setValue(0);
        repaint();
    }

    /**
     * The build runs on its own thread, so the constructor returns while files are processed; an
     * interrupted sleep is ignored and the build goes on.
     */
    private void run() {
        new Thread() {
            public void run() {
                try{
                    Thread.sleep(100);
                }catch(Exception e){}
                
                buildProjects();
            }
        }.start();
    
    }
    
    /**
     * Returns early, leaving the dialog open with run false, when the list is empty, cancelled or
     * unreadable. The old project file and line-list file are deleted before any file is built,
     * and both are recreated only in finishedProject, so a stopped build leaves neither.
     */
    private void buildProjects() {
        list = getFileList();

        if (list == null) {
            return;
        }

        mlineName = FileNameManager.getFileName(projectName, ".mline");

        projectPath = FileNameManager.getFileName(projectName, "");

        projectList = new ArrayList<String>();

        File file = new File(projectName);

        if (file.exists()) {
            file.delete();
        }

        file = new File(mlineName);

        if (file.exists()) {
            file.delete();
        }

        newProject = new NewProject(false);
        newProject.addStatusListener(this);
        nFiles = list.size();
        iFile = 0;
        run = true;
        runBuildProjects();
    }

    /**
     * Both files are written before anything is opened. run is cleared before close() so that
     * close disposes the dialog instead of only requesting a stop.
     */
    private void finishedProject() {
        newProject = null;
        clearMassage();
        saveSurveyMap(mlineName);
        saveProjectFile(mlineName);

        if (is2d3d == 2) {
            parent.openSurveyMap(mlineName);
        } else if (is2d3d == 3) {
            checkErr();
        }

        run = false;
        close();

        if (is2d3d == 2) {
            JOptionPane.showMessageDialog(getParent(),
                "Building New Project has been completed.", "Info",
                JOptionPane.INFORMATION_MESSAGE);
        }else if( is2d3d == 3){
            parent.openMultiSegy( projectName);
        }
    }

    /**
     * Each call handles the next file. Once iFile passes nFiles, the build finishes. A ".sgy" file
     * is built, and on success the next call follows directly, one stack frame per file. Any other
     * name returns without continuing, and propertyChange resumes the chain. A false run stops the
     * chain at the next call, so finishedProject is not reached.
     */
    private void runBuildProjects() {
        if (!run) {
            return;
        }
        ++iFile;

        if (iFile > nFiles) {
            finishedProject();

            return;
        }

        String segyFileName = list.get(iFile - 1);
        statusUpdate0(iFile, nFiles, segyFileName);
        
        if (segyFileName.endsWith(".sgy")) {
            if( buildIndexFile(segyFileName, segyMapFileName)) runBuildProjects();
        }
    }
    
    /**
     * Example: iFile = 7 and the base name "line" give the folder projectPath + "_007_line" with
     * "line.prj" inside it. The path joins projectList before creation, so it stays listed even
     * when creation fails; a failure clears run, shows the error and returns false.
     */
    private boolean buildIndexFile( String segyFileName, String segyMapFileName){
        File file = new File(segyFileName);
        String name = FileNameManager.getFileName(file.getName(), "");
        String projectFileName = projectPath + "_"
                + getIndexString(iFile) + "_" + name + File.separator;
        file = new File(projectFileName);
        file.mkdir();
        projectFileName = projectFileName + name + ".prj";
        projectList.add(projectFileName);

        try {
            newProject.createNewProject(null, projectFileName,
                    segyFileName, segyMapFileName, crogType, is2d3d, copyType);
        } catch (Exception e) {
            run = false;
            e.printStackTrace();

            String err = "Failure to create project index file.\n"
                    + e.getMessage() + "\n" + segyFileName;
            JOptionPane.showMessageDialog(this, err, "Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        return true;
    }
    
    /**
     * Blank lines are skipped, and a line without the platform separator is taken relative to the
     * project file's folder. Missing files are gathered into one warning. "Continue" is option 0,
     * which equals OK_OPTION, so Cancel or closing the warning returns null. An empty result also
     * becomes null.
     */
    private ArrayList<String> getFileList() {
        try {
            ArrayList<String> list = new ArrayList<String>();
            File file = new File(projectName);
            String path = file.getParent() + File.separator;
            BufferedReader reader = new BufferedReader(new FileReader(
                        segyListFileName));
            String line = null;

            String err = "";

            while ((line = reader.readLine()) != null) {
                line = line.trim();

                if (line.length() == 0) {
                    continue;
                }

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

            if (err.length() > 1) {
                Object[] options = { "Continue", "Cancel" };
                err = "File does not exist:\n" + err;

                int reply = JOptionPane.showOptionDialog(this, err, "Warning",
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.WARNING_MESSAGE, null, options, options[0]);

                if (reply != JOptionPane.OK_OPTION) {
                    return null;
                }
            }

            if (list.size() == 0) {
                list = null;
            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();

            String err = "Failure to read list file.\n" + e.getMessage() + "\n"
                    + segyListFileName;
            JOptionPane.showMessageDialog(this, err, "Error",
                    JOptionPane.ERROR_MESSAGE);

            return null;
        }
    }

    /**
     * Pads to three digits: 7 becomes "007" and 42 becomes "042"; values of 1000 and above print
     * with no padding.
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
     * The first line names the line-list file and the second the SEGY list file. PrintWriter does
     * not throw on write errors, so checkError after close turns them into an exception that
     * reaches the same error dialog.
     */
    private void saveProjectFile(String fileName) {
        try {
            FileOutputStream stream = new FileOutputStream(projectName);
            PrintWriter writer = new PrintWriter(stream);
            writer.println(fileName);
            writer.println(segyListFileName);
            writer.flush();
            writer.close();
            if (writer.checkError()) {
                throw new IOException("Write error: " + projectName);
            }
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this,
                "Failure to create project file.\n" + e.getMessage(), "Error",
                JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Line-list layout: a count line, then one "index    path" line per sub-project, numbered from
     * 1 in build order.
     */
    private void saveSurveyMap(String fileName) {
        int n = projectList.size();

        try {
            FileOutputStream stream = new FileOutputStream(fileName);
            PrintWriter writer = new PrintWriter(stream);
            writer.println(n);

            for (int i = 0; i < n; ++i) {
                int index = i + 1;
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
            JOptionPane.showMessageDialog(this,
                "Failure to create surveyMap.\n" + e.getMessage(), "Error",
                JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The information dialog receives every sub-project path in build order.
     */
    private void checkErr() {
        new MultiSegyInformationDialog(this, projectList);
    }

    /**
     * projectName must contain a '.'. Example: projectName "/p/proj.prj" and "/d/line1.ssf" give
     * "/p/proj", then the fixed marker, then "line1" with ".sgy" in place of the last extension.
     */
    private String getNewSegyFileName(String ssfFileName) {
        int p = projectName.lastIndexOf('.');
        String newSegyFileName = projectName.substring(0, p) + "_torvatec_";
        p = ssfFileName.lastIndexOf(File.separatorChar) + 1;
        newSegyFileName += ssfFileName.substring(p, ssfFileName.length());
        p = newSegyFileName.lastIndexOf('.');
        newSegyFileName = newSegyFileName.substring(0, p) + ".sgy";

        return newSegyFileName;
    }

    /**
     * Only "ssf_to_segy_ok" is acted on: its new value is taken as the converted SEGY path and
     * built with no map file, and on success the chain moves on. iFile is not advanced here, so
     * the sub-project takes the number of the list entry it came from.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        String prop_name = evt.getPropertyName();
        Object new_val = evt.getNewValue();

        if (prop_name.equals("ssf_to_segy_ok")) {
            if( buildIndexFile((String) new_val, null)) {
                runBuildProjects();
            }
        }
    }
}
