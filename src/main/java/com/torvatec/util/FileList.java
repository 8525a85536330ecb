package com.torvatec.util;

import com.torvatec.gui.util.TomoFileDialog;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Deletes the files that share the chosen project's base name, after asking the user to confirm.
 */
public class FileList {
    public FileList(Frame frame) {
        init(frame);
    }

    /**
     * Runs entirely from the constructor and returns quietly if the dialog is cancelled.
     */
    private void init(Frame frame) {
        TomoFileDialog dialog = new TomoFileDialog(frame, "Project File ", FileDialog.LOAD, "*.prj");
        String prjname = dialog.getFileName();
        if (prjname == null || prjname.length() < 1) {
            return;
        }

        // get SEGY Traces name and Map Name

        String tracesname = null;
        String mapname = null;
        try (BufferedReader bf = new BufferedReader(new FileReader(prjname))) {
            // Line 1 is the traces path and line 2 is the map path. A traces name with "_torvatec_"
            // after position 0 is not protected, and a map line of "null" means no map. Read
            // errors are swallowed, leaving whatever was read so far.
            tracesname = bf.readLine();
            mapname = bf.readLine();
            if (tracesname.indexOf("_torvatec_") > 0) {
                tracesname = null;
            }
            if (mapname.equalsIgnoreCase("null")) {
                mapname = null;
            }
        } catch (Exception e) {

        }
        // Only bare names are kept, because they are compared with the bare names from the
        // directory listing.
        if (tracesname != null) {
            File file = new File(tracesname);
            tracesname = file.getName();
        }
        if (mapname != null) {
            File file = new File(mapname);
            mapname = file.getName();
        }

        // Get file name of the current project
        File file = new File(prjname);
        prjname = file.getName();
        // Get path name of the current project
        String pathname = file.getParent();

        // get basic name to filter files
        String bname = file.getName();

        // p < 1 also covers a leading dot: ".prj" keeps the whole name.
        int p = bname.lastIndexOf('.');
        // use the full name if there is no '.' in file name
        if (p < 1) {
            p = bname.length();
        }

        // get basic name for file filter
        bname = bname.substring(0, p);

        // Get all the files under the current path, which matched the file pattern
        file = new File(pathname);
        // Matches base+"." or base+"_". Base "site" matches "site.prj" and "site_1.dat" but not
        // "site2.dat".
        String[] projects = file.list(new TomoFileFilter(bname));
        int size = projects.length;

        // obtain basic name (accurate pattern) of other project files
        int p1;
        ArrayList<String> prjns = new ArrayList<String>();
        // Another matching project, such as "site_b.prj", adds "site_b." and "site_b_" so that its
        // files are kept.
        for (int i = 0; i < size; i++) {
            if (projects[i].equalsIgnoreCase(prjname)) {
                continue;
            }
            if (!projects[i].endsWith(".prj")) {
                continue;
            }

            // Get pure basic name of project
            p1 = projects[i].lastIndexOf('.');
            bname = projects[i].substring(0, p1);

            prjns.add(bname + ".");
            prjns.add(bname + "_");
        }

        int np = prjns.size();

        // filter out files belonging to other projects

        ArrayList<File> files = new ArrayList<File>();
        int numFiles = 0; // the number of files to delete
        long totalbytes = 0;
        // The chosen .prj itself is not skipped here, so it is deleted too.
        for (int i = 0; i < size; i++) {
            // ignore tracesname and mapname
            if ((tracesname != null && tracesname.equalsIgnoreCase(projects[i])) || (mapname != null && mapname.equalsIgnoreCase(projects[i]))) {
                continue;
            }

            boolean isNotAdd = false;
            for (int j = 0; j < np; j++) {
                String bname1 = prjns.get(j);
                if (projects[i].startsWith(bname1)) {
                    isNotAdd = true;
                    break;
                }
            }

            if (isNotAdd == false) {

                file = new File(pathname, projects[i]);
                files.add(file);
                numFiles++;
                totalbytes += file.length();
            }
        }
        // Added whenever it exists in the project directory.
        file = new File(pathname, "deliv_plot.parm");
        if (file.exists()) {
            files.add(file);
            numFiles++;
            totalbytes += file.length();
        }
        // Integer division: anything under 1 MB shows as 0.
        totalbytes = totalbytes / 1024 / 1024;

        String str = " Number of files : " + numFiles + "\n" + " Total Bytes : " + totalbytes + "MB";
        String title = "Delete All Files";
        int r = JOptionPane.showConfirmDialog(null, str, title, JOptionPane.YES_NO_OPTION);
        // Deletes every collected file, including the project file.
        if (r == JOptionPane.YES_OPTION) {
            // delete files
            for (int i = 0; i < numFiles; i++) {
                file = files.get(i);
                file.delete();
            }
        } else {

            return;
        }

        return;
    }

    /**
     * Accepts names starting with the base name followed by "." or "_".
     */
    class TomoFileFilter implements FilenameFilter {
        private String flt1, flt2;

        public TomoFileFilter(String flt) {
            flt1 = flt + ".";
            flt2 = flt + "_";
        }

        @Override
        public boolean accept(File dir, String fname) {
            if (fname.startsWith(flt1) == true || fname.startsWith(flt2) == true) {
                return true;
            }
            return false;
        }
    }
}
