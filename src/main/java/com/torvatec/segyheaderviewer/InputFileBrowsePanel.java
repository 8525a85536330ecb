/*
 * Wraps one file chooser for a SEGY input file, pre-filled with the given name, and reports
 * through the inherited form fields whether a usable file has been chosen.
 */
package com.torvatec.segyheaderviewer;

import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

class InputFileBrowsePanel extends FormPanel{
    private FilePanel inputFileBrowsePanel;

    public InputFileBrowsePanel(String segyFileName) {
        init(segyFileName);
    }

    private void init(String segyFileName) {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(layout);

        inputFileBrowsePanel = new FilePanel("SEGY Input File",
                "SEGY Input File", FilePanel.LOAD, true,
                "*.sgy;*.segy");
        inputFileBrowsePanel.setFileName(segyFileName);
        inputFileBrowsePanel.setColumns(13);
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(inputFileBrowsePanel, c);
        add(inputFileBrowsePanel);
    }

    public String getInputFileName() {
        return inputFileBrowsePanel.getFileName();
    }

    /**
     * Marks that the check ran and leaves a reason for the caller to read; a null name and a name
     * the chooser itself rejects each give their own message, and only when both tests pass does
     * the reason stay 'Document is complete.'.
     */
    public boolean isComplete() {
        completeChecked = true;
        incompleteReason = "Document is complete.";
        if (inputFileBrowsePanel.getFileName() == null) {
            incompleteReason = "SEGY input file is not specified.";
            return false;
        }
        if (!inputFileBrowsePanel.isComplete()) {
            incompleteReason = "SEGY input file name is invalid.\n" +
                    inputFileBrowsePanel.getIncompleteReason();
            return false;
        }

        return true;
    }
}
