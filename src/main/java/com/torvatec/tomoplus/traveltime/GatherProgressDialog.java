/*
 * Standalone frame that hosts a GatherProgressPanel for one gather run and keeps a link to the
 * GatherDialog that asked for it. The constructor validates the license and builds the panel, but
 * nothing runs until start() starts the panel's worker thread. Closing the window or a successful
 * run calls dispose(), which disposes the panel first and then the frame.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.util.LicenseMgr;
import com.torvatec.util.Preferences;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Do actual work while showing progress
 */
public class GatherProgressDialog extends JFrame {

    /**
     * Read by the panel's worker thread to call finished() after a successful run.
     */
    GatherDialog parent;
    GatherProgressPanel progressPanel;

    /**
     * Build progress frame
     */
    public GatherProgressDialog(GatherDialog parent, FileParms parms) {

        this.parent = parent;
        init(parms);
    }

    /**
     * Dispose this dialog.
     */
    public void dispose() {

        // The null check and reset let a second dispose, from a window close after success or the
        // reverse, skip the panel.
        if (progressPanel != null) {
            progressPanel.dispose();
        }
        progressPanel = null;


        super.dispose();

    }

    /**
     * Build progress frame
     *
     * @param parms - parameters
     */
    private void init(FileParms parms) {

        // Validate License
        LicenseMgr.validateLicense();

        // Build dialog
        setTitle("Create Receiver-Gather Travel Times from Shot-Gather Travel Times");

        // Attempt to set Icon Image
        ImageIcon iconImage = Preferences.getResourceImageIcon("tomoplus.icon.traveltimeApp");
        // A missing icon resource leaves the default frame icon.
        if (iconImage != null) {
            setIconImage(iconImage.getImage());
        }

        // Get dialog container
        Container contentPane = getContentPane();
        GridBagLayout contentLayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(contentLayout);

        // Add different panels to dialog
        int row = 0;

        progressPanel = new GatherProgressPanel(this, parms);

        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(10, 10, 10, 10);

        contentLayout.setConstraints(progressPanel, c);
        contentPane.add(progressPanel);

        // Define the window closing action
        WindowListener l = new WindowAdapter() {

            public void windowClosing(WindowEvent e) {

                windowIsClosing();
            }
        };

        addWindowListener(l);
    }

    /**
     * Start threads
     */
    public void start() {

        // Must be called after construction; no work starts otherwise.
        progressPanel.start();
    }

    /**
     * Window is closing
     */
    public void windowIsClosing() {

        dispose();
    }
}
