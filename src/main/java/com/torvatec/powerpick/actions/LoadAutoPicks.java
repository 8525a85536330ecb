/*
 * Lets the user choose a .auto pick file and loads it on a separate thread. The chooser opens in
 * TomoFileDialog.directory. When the user approves a file, the LoadPick thread passes its absolute
 * path to listener.setFirstBreak(path, false, 0) and then calls enableIcons(5), so both calls run
 * off the event thread.
 */
package com.torvatec.powerpick.actions;

import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.powerpick.PowerPickListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class LoadAutoPicks implements ActionListener {

    private PowerPickListener listener;

    public LoadAutoPicks(PowerPickListener lsn) {
        listener = lsn;
    }

    public void actionPerformed(ActionEvent ae) {
        JFileChooser fc = new JFileChooser(TomoFileDialog.directory);
        fc.setFileFilter(new PickFileFilter());


        if (fc.showOpenDialog(listener.getFrame()) ==
            JFileChooser.APPROVE_OPTION)
        {
            new LoadPick(fc.getSelectedFile().getAbsolutePath()).start();
        }
    }

    class LoadPick extends Thread {

        String pick3DFileName;

        LoadPick(String s) {
            super("LoadPick");
            pick3DFileName = s;
        }

        public void run() {
            listener.setFirstBreak(pick3DFileName, false, 0);
            listener.enableIcons(5);
        }
    }

    class PickFileFilter extends FileFilter {
        public boolean accept(File f) {
            // Directories stay listed so the user can move between folders. The suffix test is
            // case-sensitive, so names ending in .AUTO are hidden.
            if (f.isDirectory())
                return true;
            if (f.getName().endsWith(".auto"))
                return true;
            return false;
        }
        public String getDescription() {
            return "Volume Pick (*.auto)";
        }
    }
}
