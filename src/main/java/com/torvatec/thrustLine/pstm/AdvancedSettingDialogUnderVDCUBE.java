/*
 * Builds an options window with the same model range, grid size, sampling factor, true-amplitude
 * and output-range lines as the plain options dialog, without a caller checkbox. A titled panel at
 * the top holds four ray-tracing radio buttons in two rows of two. A ButtonGroup keeps at most one
 * strategy selected, and the first is selected at construction. Ok only disposes the window. Two
 * private helpers turn a text field into a non-negative int or float and map bad input to 0.
 */
package com.torvatec.thrustLine.pstm;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

@SuppressWarnings("serial")
class AdvancedSettingDialogUnderVDCUBE extends JDialog {
	JCheckBox _trueAmpChk;
	JTextField _tex_xmin = null;
	JTextField _tex_xmax = null;
	JTextField _tex_griddx = null;
	JTextField _tex_griddz = null;
	JTextField _tex_samp = null;
	JRadioButton _ray1Btn = null;
	JRadioButton _ray2Btn = null;
	JRadioButton _ray3Btn = null;
	JRadioButton _ray4Btn = null;
	
    public String segyMapName;
    public String modelMapName;

    public AdvancedSettingDialogUnderVDCUBE(KirchoffUnderVDCUBE dlg) {
        // Non-modal, so the owner window keeps working while this one is open.
        super(dlg, false);

        setTitle("Options");
        
        Container c = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        c.setLayout(layout);
        
        JPanel hp = new JPanel();
        hp.setBorder(new TitledBorder(new EtchedBorder(), "Ray-Tracing Strategy"));
        
        GridBagLayout layout2 = new GridBagLayout();
        GridBagConstraints gbc2 = new GridBagConstraints();
        hp.setLayout(layout2);
        
        _ray1Btn = new JRadioButton("Eikonal Solver");
        _ray2Btn = new JRadioButton("Maximum Amplitude");
        _ray3Btn = new JRadioButton("Shortest Path");
        _ray4Btn = new JRadioButton("Maximum Angle");
        // Grouping makes selecting one button clear the others. Selecting the first button below
        // means a strategy is chosen before the user touches anything.
        ButtonGroup bg = new ButtonGroup();
        bg.add(_ray1Btn);
        bg.add(_ray2Btn);
        bg.add(_ray3Btn);
        bg.add(_ray4Btn);
        _ray1Btn.setSelected(true);

        gbc2.gridx = 0;
        gbc2.gridy = 0;
        gbc2.weightx = 0;
        gbc2.weighty = 0;
        // REMAINDER width plus a shared gridy puts the two buttons of a panel row in one cell, and
        // left insets of 10 and 200 split them into two visual columns.
        gbc2.gridwidth = GridBagConstraints.REMAINDER;
        gbc2.fill = GridBagConstraints.NONE;
        gbc2.anchor = GridBagConstraints.WEST;
        gbc2.insets = new Insets(0,10,0,0);
        layout2.setConstraints(_ray1Btn, gbc2);
        // Passing gbc2 to add gives the panel's GridBagLayout its own copy of the constraints, so
        // later changes to gbc2 do not move buttons already added.
        hp.add(_ray1Btn, gbc2);

        gbc2.insets = new Insets(0,200,0,0);
        layout.setConstraints(_ray2Btn, gbc2);        
        hp.add(_ray2Btn, gbc2);
        
        // The second panel row holds the remaining two strategies, using the same pair of insets.
        gbc2.gridy = 1;
        
        gbc2.insets = new Insets(0,10,0,0);
        layout.setConstraints(_ray3Btn, gbc2);        
        hp.add(_ray3Btn, gbc2);

        gbc2.insets = new Insets(0,200,0,0);
        layout.setConstraints(_ray4Btn, gbc2);        
        hp.add(_ray4Btn, gbc2);
        
        JLabel label;
        // Line order: radio panel at 0, X range at 1, grid size at 2, sampling at 3, true
        // amplitude at 4, output range at 5, and Ok at 6.
        int row = 0;
        
        gbc.gridx = 0;
        gbc.weightx = 0;
        gbc.weighty = 0;

        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        
        gbc.gridy = row++;
        gbc.insets = new Insets(5,8,0,0);
        layout.setConstraints(hp, gbc);
        c.add(hp);
        
        // Model area setting
        
        label = new JLabel("Velocity Model X-Range :   Min");
        gbc.gridy = row++;
        gbc.insets = new Insets(10,10,0,10);
        layout.setConstraints(label, gbc);
        c.add(label);

        _tex_xmin = new JTextField("", 6);
        // Components of a line share cell gridx 0. Left insets of 210, 290 and 320 align these
        // fields with the matching ones on the grid-size line.
        gbc.insets = new Insets(10,210,0,10);
        layout.setConstraints(_tex_xmin, gbc);
        c.add(_tex_xmin);

        label = new JLabel("Max");
        gbc.insets = new Insets(10,290,0,10);
        layout.setConstraints(label, gbc);
        c.add(label);

        _tex_xmax = new JTextField("", 6);
        gbc.insets = new Insets(10,320,0,10);
        layout.setConstraints(_tex_xmax, gbc);
        c.add(_tex_xmax);

        
        label = new JLabel("Velocity Model Grid Size :   DX");
        gbc.gridx = 0;
        gbc.gridy = row++;
        gbc.weightx = 0;
        gbc.weighty = 0;

        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        
        gbc.insets = new Insets(10,10,0,10);
        layout.setConstraints(label, gbc);
        c.add(label);

        _tex_griddx = new JTextField("", 6);
        gbc.insets = new Insets(10,210,0,10);
        layout.setConstraints(_tex_griddx, gbc);
        c.add(_tex_griddx);

        label = new JLabel("DZ");
        gbc.insets = new Insets(10,290,0,10);
        layout.setConstraints(label, gbc);
        c.add(label);

        _tex_griddz = new JTextField("", 6);
        gbc.insets = new Insets(10,320,0,10);
        layout.setConstraints(_tex_griddz, gbc);
        c.add(_tex_griddz);
        
        label = new JLabel("Traveltime Table Sampling Factor");
        gbc.gridx = 0;
        gbc.gridy = row++;
        gbc.weightx = 0;
        gbc.weighty = 0;

        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        
        gbc.insets = new Insets(10,10,0,10);
        layout.setConstraints(label, gbc);
        c.add(label);

        _tex_samp = new JTextField("", 6);
        // The sampling factor is the only field with a starting value.
        _tex_samp.setText("5");
        gbc.insets = new Insets(10,210,0,10);
        layout.setConstraints(_tex_samp, gbc);
        c.add(_tex_samp);

        _trueAmpChk = new JCheckBox("True Amplitude");

        gbc.gridy = row++;
        gbc.insets = new Insets(10,10,0,10);
        layout.setConstraints(_trueAmpChk, gbc);
        
        c.add(_trueAmpChk);
        
        JPanel pn2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pn2.add(new JLabel("Output Range:    MinX"));
        // The owner's text fields are moved into this panel, so edits here land directly in them
        // and they leave their previous container.
        pn2.add(dlg._tex14_0);
        pn2.add(new JLabel("   MaxX"));
        pn2.add(dlg._tex14_1);
        pn2.add(new JLabel("   DX"));
        pn2.add(dlg._tex14_2);

        gbc.gridx = 0;
        gbc.weightx = 0;
        gbc.weighty = 0;

        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;

        gbc.gridy = row++;
        gbc.insets = new Insets(0,10,10,0);
        layout.setConstraints(pn2, gbc);
        c.add(pn2);
        
        JButton okButton = new JButton("Ok");
       
        gbc.gridx = 0;
        gbc.gridy = row;

        gbc.weightx = 0;
        gbc.weighty = 0;

        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.CENTER;

        gbc.insets = new Insets(10,0,10,0);
        layout.setConstraints(okButton, gbc);
        c.add(okButton);

        ActionListener l;
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        };
        okButton.addActionListener(l);
    }

    /**
     * Closing does no parsing or checking; the field contents are kept.
     */
    private void ok() {
        dispose();
    }

    

    /**
     * Returns the text as an int, with negatives clamped to 0. Anything parseInt rejects also
     * yields 0, including empty text, surrounding spaces, decimals and out-of-range numbers. A
     * null field yields 0 too, because its exception is caught. Examples: "12" gives 12, "-4"
     * gives 0, "3.5" gives 0.
     */
    private int getInteger(JTextField tf) {
        int v = 0;

        try {
            v = Integer.parseInt(tf.getText());
            if (v < 0) {
                v = 0;
            }

        } catch (Exception e) {
            v = 0;
        }

        return v;
    }

    /**
     * Float version of the int helper. parseFloat ignores surrounding spaces, so " 2.5 " gives
     * 2.5, while "-1" gives 0 and empty or non-numeric text gives 0.
     */
    private float getFloat(JTextField tf) {
        float v = 0;

        try {
            v = Float.parseFloat(tf.getText());
            if (v < 0) {
                v = 0;
            }

        } catch (Exception e) {
            v = 0;
        }

        return v;
    }
}
