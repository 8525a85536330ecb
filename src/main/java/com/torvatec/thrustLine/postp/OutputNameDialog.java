/*
 * Asks for the name of an output SEGY file in a modal dialog, optionally starting from a given
 * name. After the dialog closes, the caller reads the public fields: ok is true and
 * outSegyFileName holds the chosen name when OK passed validation. Cancel or closing the window
 * leaves ok false and the name null.
 */
package com.torvatec.thrustLine.postp;

import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.ActionPanel;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class OutputNameDialog extends JDialog {
    private FilePanel outSegyFilePanel;
    /**
     * Filled by isComplete() when OK is pressed and cleared by cancel(). It keeps the initial name
     * until then.
     */
    public String outSegyFileName;
    public boolean ok;

    public OutputNameDialog(Frame frame, String outSegyFileName) {
        // true makes the dialog modal to its frame.
        super(frame, true);
        setTitle("Output");
        this.outSegyFileName = outSegyFileName;
        init();
        if (outSegyFileName != null) {
            outSegyFilePanel.setFileName(outSegyFileName);
        }
        pack();
        WindowUtil.show(frame, this);
        // Closing the window through its frame controls is treated exactly like Cancel.
        WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        };
        addWindowListener(l);
    }

    private void init() {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        Container contentPane = getContentPane();
        contentPane.setLayout(layout);
        int row = 0;

        outSegyFilePanel = new FilePanel("Output POSTP SEGY File", "Output SEGY File",
                1, true, "*.sgy");
        outSegyFilePanel.setColumns(38);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 10, 10);
        layout.setConstraints(outSegyFilePanel, c);
        contentPane.add(outSegyFilePanel);

        ActionPanel action = new ActionPanel();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(10, 0, 10, 0);
        layout.setConstraints(action, c);
        contentPane.add(action);

        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        };
        action.getOkButton().addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        };
        action.getCancelButton().addActionListener(l);
    }

    /**
     * A missing name keeps the dialog open with an error box. Otherwise ok is set before the
     * dialog is hidden and disposed, so the caller sees a consistent result.
     */
    private void apply() {
        String msg = isComplete();
        if (msg != null) {
            JOptionPane.showMessageDialog(this, msg,
                    "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        ok = true;
        setVisible(false);
        this.dispose();
    }

    /**
     * The name is cleared here so a caller that checks only outSegyFileName also sees the dialog
     * as cancelled.
     */
    public void cancel() {
        outSegyFileName = null;
        ok = false;
        setVisible(false);
        this.dispose();
    }

    /**
     * Returns null when the file panel yields a name and an error message otherwise. In both cases
     * it first copies the panel's name into outSegyFileName.
     */
    private String isComplete() {
        String incompleteReason = "File name is not valid.";
        outSegyFileName = outSegyFilePanel.getFileName();
        if (outSegyFileName == null) {
            return incompleteReason;
        }
        return null;
    }
}
