/*
 * Shows an HTML help page in a non-modal dialog when run, and follows clicked links inside the
 * same pane.
 */
package com.torvatec.util;

import java.awt.Frame;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 *
 * <p>Title: HelpJEditorPane</p>
 *
 */

public class HelpJEditorPane implements Runnable {
    private JEditorPane jep = new JEditorPane();
    private Frame parentFrame;
    private String htmlFileName;

    public HelpJEditorPane(Frame parentFrame, String htmlFileName) {
        this.parentFrame = parentFrame;
        this.htmlFileName = htmlFileName;
    }

    public void run() {
        // Each call builds a new dialog, and DISPOSE_ON_CLOSE releases it when the user closes it.
        JDialog helpDialog = new JDialog(this.parentFrame, "Help");
        helpDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        try {
            // The name is loaded as a URL string. If loading fails, the error is only logged and
            // the dialog still opens empty.
            jep.setPage(this.htmlFileName);
        } catch (IOException ioe) {
		    com.torvatec.Debug.printStackTrace(ioe);
        }
        jep.setEditable(false);
        jep.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Only activated links navigate; hover events are ignored, and a failed load is
                // logged without leaving the current page.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    try {
                        jep.setPage(e.getURL().toString());
                    } catch (Exception ioe) {
		    			com.torvatec.Debug.printStackTrace(ioe);
                    }
                }
            }
        });
        helpDialog.getContentPane().add(new JScrollPane(jep));
        // The dialog opens at a fixed position and size, not relative to the parent frame.
        helpDialog.setBounds(200, 200, 600, 400);
        helpDialog.setVisible(true);
    }

    public void dispose() {

    }
}
