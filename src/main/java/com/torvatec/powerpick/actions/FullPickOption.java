/*
 * Static prompts for picking: a three-button choice of seed algorithm, and a modal dialog that
 * asks for a minimum and maximum offset. getMinMaxInputs blocks while OffsetDialog is shown,
 * because the dialog's constructor makes it visible and it is modal. It then reads the range the
 * dialog stored.
 */
package com.torvatec.powerpick.actions;

import com.torvatec.gui.util.ActionPanel;
import com.torvatec.powerpick.PowerPickListener;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FullPickOption {

    /**
     * Returns 0, 1 or 2 for the three labels in order, or JOptionPane.CLOSED_OPTION (-1) if the
     * dialog is closed without a choice.
     */
    public static int getOption(PowerPickListener lsn) {
        return JOptionPane.showOptionDialog(lsn.getFrame(),
                "Choose Algorithms",
                "Options",
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                new String[] {
                    "Using Shot Seeds",
                    "Using Offset Seeds",
                    "Using Both Seeds"
                },
                "Using Shot Seeds");
    }

    public static float[] getMinMaxInputs(Frame frame, double min, double max) {

        OffsetDialog od = new OffsetDialog(frame, min, max);

        // Null when the dialog was cancelled or closed. Otherwise the min and max as typed, with
        // no check that min <= max.
        return od.getRange();
    }

    static class OffsetDialog extends JDialog {
        JTextField min = new JTextField("");
        JTextField max = new JTextField("");

        float offsets[] = null;

        ActionPanel action = new ActionPanel();

        OffsetDialog(Frame frame, double dmin, double dmax) {
            // The dialog is modal, so the setVisible(true) at the end of this constructor returns
            // only after dispose runs.
            super(frame, true);

            // The fields are prefilled with the given bounds in Double's text form, which
            // Float.parseFloat accepts.
            min.setText(""+dmin);
            max.setText(""+dmax);

            this.setTitle("Picking with Both Seeds");
            JPanel panel = new JPanel(new GridLayout(2, 2, 5, 5));
            panel.add(new JLabel("Min Offset"));
            panel.add(min);
            panel.add(new JLabel("Max Offset"));
            panel.add(max);
            panel.setBorder(BorderFactory.createTitledBorder("Choose Offset Range:"));
            getContentPane().add(panel);

            action.getCancelButton().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    dispose();
                }
            });
            action.getOkButton().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // Both fields must parse before offsets is set. If either fails, the dialog
                    // stays open and offsets keeps its earlier value.
                    try {
                        offsets = new float[] {
                            Float.parseFloat(min.getText()),
                            Float.parseFloat(max.getText())
                        };
                        dispose();
                    }
                    catch (NumberFormatException nfe) {
                        // invalid input: keep the dialog open
                    }
                }
            });

            getContentPane().add(action, BorderLayout.SOUTH);

            this.setSize(220, 150);
            this.setLocationRelativeTo(frame);
            this.setVisible(true);
        }

        public float[] getRange() {
            return offsets;
        }
    }
}
