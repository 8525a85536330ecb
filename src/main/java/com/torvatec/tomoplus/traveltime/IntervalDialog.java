/*
 * Dialog for editing a movie frame interval in milliseconds. The caller passes the current value
 * to the constructor and reads the public sleepTime field once the dialog is hidden. Apply parses
 * the text field through getTime and then hides the dialog; Close hides it without changing
 * sleepTime. Neither button disposes the dialog.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.InvalidFieldException;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class IntervalDialog extends Dialog {
    private ActionPanel actionPanel;
    private IntervalPanel intervalPanel;
    /**
     * Keeps the caller's value until Apply parses a valid integer.
     */
    public int sleepTime;

    public IntervalDialog(Frame parent, int sleepTime) {
        super(parent, true);
        // This has to be assigned before init, because IntervalPanel copies sleepTime into its
        // text field while it is being built.
        this.sleepTime = sleepTime;
        setTitle("Movie Interval Time");
        init();
    }

    protected void finalize() throws Throwable {
        super.finalize();
    }

    private void init() {
        Container contentPane = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);

        // Create two panels
        intervalPanel = new IntervalPanel();
        actionPanel = new ActionPanel();

        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 10, 10, 10);
        layout.setConstraints(intervalPanel, c);
        contentPane.add(intervalPanel);

        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 10, 10, 10);
        layout.setConstraints(actionPanel, c);
        contentPane.add(actionPanel);

        // Add listeners to the buttons
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // getTime runs before the hide, so sleepTime is already updated when the dialog
                // disappears; a bad entry still closes the dialog.
                getTime();
                setVisible(false);
            }
        };
        actionPanel.getOkButton().addActionListener(l);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        };
        actionPanel.getCancelButton().addActionListener(l);
    }

    /**
     * Any exception from parsing, such as the NumberFormatException for "abc" or empty text, is
     * swallowed, so sleepTime keeps its previous value. Zero and negative values are accepted as
     * typed.
     */
    public void getTime() {
        try {
            int i = intervalPanel.getInput();
            sleepTime = i;
        } catch (Exception E) {
        }
    }

    /**
     * Apply is in column 0 and Close in column 1, separated by a 10-pixel left inset on Close.
     */
    class ActionPanel extends JPanel {
        private JButton cancelButton, okButton;

        public ActionPanel() {
            init();
        }

        private void init() {
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            setLayout(layout);
            okButton = new JButton("Apply");
            int col = 0;
            c.gridx = col++;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            c.insets = new Insets(0, 0, 0, 0);
            layout.setConstraints(okButton, c);
            this.add(okButton);

            cancelButton = new JButton("Close");
            c.gridx = col++;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            c.insets = new Insets(0, 10, 0, 0);
            layout.setConstraints(cancelButton, c);
            this.add(cancelButton);
        }

        public JButton getCancelButton() {
            return cancelButton;
        }

        public JButton getOkButton() {
            return okButton;
        }
    }

    class IntervalPanel extends FormPanel {
        private Field timeField;

        public IntervalPanel() {
            init();
        }

        /**
         * Integer.valueOf throws NumberFormatException for text that is not a plain decimal
         * integer, for example "12.5".
         */
        public int getInput() throws InvalidFieldException {
            String text = timeField.getText();
            return Integer.valueOf(text).intValue();
        }

        private void init() {

            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            setLayout(layout);

            JLabel label;

            label = new JLabel("Movie Time Interval (ms):");
            c.gridx = 0;
            c.gridy = 1;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(0, 0, 0, 0);
            layout.setConstraints(label, c);
            add(label);

            try {
                timeField = new Field("");
            } catch (Exception e) {
            }
            timeField.setColumns(6);
            // The field starts with the enclosing dialog's current interval as its text.
            timeField.setText("" + IntervalDialog.this.sleepTime);

            c.gridx = 1;
            c.gridy = 1;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(0, 10, 0, 0);
            layout.setConstraints(timeField, c);
            add(timeField);
        }
    }
}
