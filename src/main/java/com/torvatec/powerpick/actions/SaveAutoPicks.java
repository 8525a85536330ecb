/*
 * Handles the save-auto-picks action: actionPerformed checks that the auto-pick file of the
 * current pick file exists, asks for a target in a save dialog that lists .auto files, and hands
 * the copy to a SavePick thread. SavePick reports the start and the outcome through the listener's
 * status line.
 */
package com.torvatec.powerpick.actions;

import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.powerpick.FileUtility;
import com.torvatec.powerpick.PickRegister;
import com.torvatec.powerpick.PowerPickListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * Counterpart of LoadAutoPicks: copies the project's current auto-pick file (the pick file name
 * with ".auto" in place of its extension) to a file the user chooses.
 */
public class SaveAutoPicks implements ActionListener {

    private PowerPickListener listener;

    public SaveAutoPicks(PowerPickListener lsn) {
        listener = lsn;
    }

    public void actionPerformed(ActionEvent ae) {
        // With no pick file open the action does nothing.
        if (listener.getPickFileName() == null)
            return;
        String autoFile = PickRegister.getFileName(listener.getPickFileName(), ".auto");
        if (!new File(autoFile).exists()) {
            JOptionPane.showMessageDialog(listener.getFrame(), "No auto picks to save: " + autoFile,
                    "Save Auto Picks", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The dialog opens in the directory kept by TomoFileDialog.
        JFileChooser fc = new JFileChooser(TomoFileDialog.directory);
        fc.setFileFilter(new PickFileFilter());

        if (fc.showSaveDialog(listener.getFrame()) ==
            JFileChooser.APPROVE_OPTION)
        {
            String name = fc.getSelectedFile().getAbsolutePath();
            // The target name always ends in .auto, so the saved copy matches PickFileFilter.
            if (!name.endsWith(".auto"))
                name = name + ".auto";
            new SavePick(autoFile, name).start();
        }
    }

    class SavePick extends Thread {

        String fromFile, toFile;

        SavePick(String from, String to) {
            super("SavePick");
            fromFile = from;
            toFile = to;
        }

        public void run() {
            listener.statusUpdate(0f, " Saving auto picks to " + toFile);
            // FileUtility.copy returns whether it succeeded, and that result picks the final
            // status text.
            boolean ok = FileUtility.copy(fromFile, toFile);
            listener.statusUpdate(0f, ok ? " Auto picks saved to " + toFile
                    : " Fail to save auto picks to " + toFile);
        }
    }

    class PickFileFilter extends FileFilter {
        public boolean accept(File f) {
            // Directories are accepted so the user can move between folders in the dialog.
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
