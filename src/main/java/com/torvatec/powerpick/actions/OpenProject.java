/*
 * Lets the user pick a project file, reads four file names from it into the shared listener, then
 * loads the 3D volume on a background thread. actionPerformed shows a chooser limited to .prj
 * files and passes the chosen path to openProject. openProject parses the file and then calls
 * load. load shows the frame and starts OpenViewer3d, which drives the listener's loading steps
 * and reports progress on the status bar. The busy flag lets only one loader thread per instance
 * run at a time.
 */
package com.torvatec.powerpick.actions;

import com.torvatec.FileNameManager;
import com.torvatec.powerpick.PowerPickListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class OpenProject implements ActionListener {
    private PowerPickListener listener;
    /**
     * Set on the calling thread and cleared by the worker thread, so it is volatile; while it is
     * true, further load() calls start no new thread.
     */
    private volatile boolean busy = false;

    public OpenProject(PowerPickListener listener) {
        this.listener = listener;
    }

    public void actionPerformed(ActionEvent ev) {
        JFileChooser fileDialog = new JFileChooser(".");
        fileDialog.setFileFilter(new TomoFileFilter("*.prj"));
        int accept = fileDialog.showOpenDialog(listener.getFrame());
        if (accept != JFileChooser.APPROVE_OPTION)
            return; // cancelled
        String fileName = fileDialog.getSelectedFile().getAbsolutePath();
        if (fileName == null || fileName.length() == 0)
            return;
        openProject(fileName);
    }

    public void openProject(String fileName) {
        // The project name is stored before the existence check, so a missing file still updates
        // it and then returns silently without loading.
        listener.setProjectFileName(fileName);

        File prjFile = new File(fileName);
        if (!prjFile.exists()) {
            return;
        }
        // The file must hold four lines in order: seismic file, SEGY file, map file, pick file. A
        // shorter file makes readLine return null, so trim throws and the error dialog below is
        // shown instead of loading.
        try (BufferedReader raf = new BufferedReader(new FileReader(prjFile))) {
            listener.setSeismicFileName(raf.readLine().trim());
            listener.setSegyFileName(raf.readLine().trim());
            String mapFileName = raf.readLine().trim();
            // The literal text "null", in any case, means the project has no map file.
            if (mapFileName.equalsIgnoreCase("null")) {
                mapFileName = null;
            }
            listener.setMapFileName(mapFileName);
            listener.setPickFileName(raf.readLine().trim());
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(listener.getFrame(), "Error to read project file", "Error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        load();
    }

    public void load() {
        if (!listener.getFrame().isVisible()) {
            if (!FileNameManager.setWindowParmeters(listener.getFrame(), "PowerPickFrame")) {
                listener.getFrame().setVisible(true);
            }
        }
        if (!busy) {
            busy = true;
            new Thread(new OpenViewer3d(), "open3dwin").start();
        }
    }

    class OpenViewer3d implements Runnable {
        public void run() {
            try {
                listener.getStatusBar().setText(" Loading 3D Volume ...");
                // dataDir is the project file's parent directory. If the path has no parent,
                // getParent returns null and the argument becomes "dataDir=null".
                String[] args = new String[] { "dataDir=" + new File(listener.getProjectFileName()).getParent(),
                        "fileList=" + listener.getSegyFileName() };
                listener.getStatusBar().setProgressValue(0.15f);
                listener.loadData(args);
                listener.getStatusBar().setProgressValue(0.3F);
                listener.updateTimePicker(-1, -1);
                listener.getStatusBar().setProgressValue(0.5F);
                // The pick file's extension is swapped for ".auto", e.g. "line1.pick" becomes
                // "line1.auto". A name with no dot makes lastIndexOf return -1, and substring then
                // throws.
                int dotIndex = listener.getPickFileName().lastIndexOf('.');
                String pick3DFileName = listener.getPickFileName().substring(0, dotIndex) + ".auto";
                listener.getStatusBar().setProgressValue(0.7F);
                listener.setFirstBreak(pick3DFileName, false, 0);
                listener.getStatusBar().setProgressValue(1.0F);
                listener.getStatusBar().setText(" Loading 3D Volume has been completed");
                listener.enableIcons(2);
            } finally {
                // Cleared in finally, so a failed load still lets a later load() start a new
                // thread.
                busy = false;
            }
            // Runs only when loading returns normally; the short pause keeps the full progress bar
            // visible before it is reset to zero.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            listener.getStatusBar().setProgressValue(0);
        }
    }

    class TomoFileFilter extends FileFilter {
        private String flt;

        public TomoFileFilter(String flt) {
            // Keeps the text from the first dot on, so "*.prj" becomes ".prj" for the suffix test.
            int idx = flt.indexOf(".");
            this.flt = flt.substring(idx);
        }

        public boolean accept(File pathname) {
            // Directories are accepted so the user can navigate into them; the suffix match is
            // case-sensitive.
            if (pathname.isDirectory() || pathname.getName().endsWith(flt)) {
                return true;
            } else {
                return false;
            }
        }

        public String getDescription() {
            return "Project File (*.prj)";
        }
    }
}
