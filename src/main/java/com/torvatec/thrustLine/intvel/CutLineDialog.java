/*
 * A modal dialog for choosing which side of a cross line to cut: left, right or neither. The two
 * radio buttons are kept exclusive by their own listeners, not by a ButtonGroup, so both may be
 * unselected. Apply stores the choice in the public type field as 0 for none, 1 for left or 2 for
 * right, and sets isOK. Cancel clears isOK. Both hide the dialog, after which the caller reads the
 * public fields.
 */
package com.torvatec.thrustLine.intvel;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JRadioButton;

public class CutLineDialog extends JDialog {

    private Frame frame;
    private JRadioButton leftButton;
    private JRadioButton rightButton;
    public int type;
    public boolean isOK;

    public CutLineDialog(Frame frame) {
        super(frame, true);
        this.frame = frame;
        setTitle("Cross Line");
        init();
        // Selecting one button clears the other. Without a ButtonGroup, clicking a selected button
        // also deselects it, which leaves type 0.
        ActionListener l = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (leftButton.isSelected()) {
                    rightButton.setSelected(false);
                }
            }
        };
        leftButton.addActionListener(l);
        l = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (rightButton.isSelected()) {
                    leftButton.setSelected(false);
                }
            }
        };
        rightButton.addActionListener(l);
    }

    private void init() {
        Container contentPane = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);
        int row = 0;

        leftButton = new JRadioButton("Cut Left Side Line");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(leftButton, c);
        contentPane.add(leftButton);
        rightButton = new JRadioButton("Cut Right Side Line");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 10, 0, 10);
        layout.setConstraints(rightButton, c);
        contentPane.add(rightButton);
        JButton okButton = new JButton("Apply");
        c.gridx = 0;
        // The Apply and Cancel buttons share grid row 2, since row is read here and only
        // incremented after Cancel uses it. The -70 and +70 left insets push them apart within
        // that one cell.
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20, -70, 10, 0);
        layout.setConstraints(okButton, c);
        contentPane.add(okButton);
        ActionListener l = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        };
        okButton.addActionListener(l);
        JButton cancelButton = new JButton("Cancel");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20, 70, 10, 0);
        layout.setConstraints(cancelButton, c);
        contentPane.add(cancelButton);
        l = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        };
        cancelButton.addActionListener(l);
    }

    /**
     * Left is checked first, though the listeners keep both from being selected at once through
     * the mouse.
     */
    private int getTypeValue() {
        int val = 0;
        if (leftButton.isSelected()) {
            val = 1;
        } else if (rightButton.isSelected()) {
            val = 2;
        }
        return val;
    }

    private void ok() {
        type = getTypeValue();
        isOK = true;
        setVisible(false);
    }

    /**
     * type keeps whatever a previous Apply stored, so callers should check isOK before reading it.
     */
    private void cancel() {
        isOK = false;
        setVisible(false);
    }
}
