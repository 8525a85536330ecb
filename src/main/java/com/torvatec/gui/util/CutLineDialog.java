/*
 * A modal dialog that lets the user pick which side's line to cut and hands the choice back
 * through public fields. Apply stores 1 for the left option or 2 for the right one in type, sets
 * isOK true and hides the dialog. Cancel sets isOK false and hides it. Because the dialog is
 * modal, the caller's setVisible(true) returns once it is hidden, and the caller then reads isOK
 * and type.
 */
package com.torvatec.gui.util;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JRadioButton;

public class CutLineDialog extends JDialog {

    private Frame frame;
    private JRadioButton leftButton;
    private JRadioButton rightButton;
    /**
     * Only Apply updates this field, so after Cancel it keeps its previous value.
     */
    public int type;
    /**
     * Closing the window from its title bar changes neither field, so isOK keeps whatever it held
     * before.
     */
    public boolean isOK;

    public CutLineDialog(Frame frame) {
        super(frame, true);
        this.frame = frame;
        setTitle("Cross Line");
        init();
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
        c.insets = new Insets(10, 10, 0, 10);     // top,left,bottom,right margin
        layout.setConstraints(leftButton, c);
        contentPane.add(leftButton);

        rightButton = new JRadioButton("Cut Right Side Line");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 10, 0, 10);     // top,left,bottom,right margin
        layout.setConstraints(rightButton, c);
        contentPane.add(rightButton);

        // Grouping makes the two options exclusive. Preselecting Right means type comes out as 2
        // unless the user picks Left.
        ButtonGroup g = new ButtonGroup();
        g.add(leftButton);
        g.add(rightButton);
        rightButton.setSelected(true);

        // Apply and Cancel share the centered cell at row 2. The -70 and +70 left insets pull them
        // apart so they sit side by side.
        JButton okButton = new JButton("Apply");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20, -70, 10, 0);     // top,left,bottom,right margin
        layout.setConstraints(okButton, c);
        contentPane.add(okButton);
        ActionListener l = new ActionListener() {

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
        c.insets = new Insets(20, 70, 10, 0);     // top,left,bottom,right margin
        layout.setConstraints(cancelButton, c);
        contentPane.add(cancelButton);
        l = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        };
        cancelButton.addActionListener(l);


    }

    /**
     * Left is checked first. 0 is returned only when neither option is selected, which the group
     * and the default selection prevent through the UI.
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

    private void cancel() {
        isOK = false;
        setVisible(false);
    }
}
