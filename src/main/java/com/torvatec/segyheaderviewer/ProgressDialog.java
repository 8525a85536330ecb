/*
 * Runs one pick extraction inside a modeless dialog that holds a ProgressPanel. The caller builds
 * and shows the dialog, then calls start, which hands off to the panel's worker thread. The type
 * value is passed to the panel, where 2 selects the 2D extraction and any other value selects 3D.
 * Disposing the dialog also disposes the panel.
 */
package com.torvatec.segyheaderviewer;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

public
class ProgressDialog extends JDialog {

    private ProgressPanel progressPanel;
    private int type;

    public
    ProgressDialog(Frame frame, ExtractParms parms, int type) {
        // The false argument makes the dialog modeless, so the parent window stays usable while
        // extraction runs.
        super(frame, false);

        setTitle("Extracting Picks");

        this.type = type;

        init(parms);
    }

    public
    void dispose() {

        if (progressPanel != null) {
            progressPanel.dispose();
        }
        progressPanel = null;

        super.dispose();
    }

    private
    void init(ExtractParms parms) {

        Container contentPane = getContentPane();
        GridBagLayout contentLayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(contentLayout);

        int row = 0;

        progressPanel = new ProgressPanel(this, parms, type);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(10, 10, 10, 10);
        contentLayout.setConstraints(progressPanel, c);
        contentPane.add(progressPanel);

        WindowListener l = new WindowAdapter() {
    		public
            void windowClosing(WindowEvent e) {
    			// Disposing rather than hiding fires windowClosed, which listeners such as the
    			// extract panel use to re-enable their button.
    			windowIsClosing();
    		}
    	};
        addWindowListener(l);
    }

    // Call from parent to start.
    public
    void start() {
        progressPanel.start();
    }

    public
    void windowIsClosing() {
        dispose();
    }
}
