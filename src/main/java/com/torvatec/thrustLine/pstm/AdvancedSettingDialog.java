/*
 * Builds an options window whose single GridBag column stacks the velocity model X range, the
 * model grid size, the traveltime sampling factor, a true-amplitude checkbox, a checkbox supplied
 * by the caller, the owner's three output-range fields and an Ok button. Each line of the form
 * takes the next value of a row counter. The pieces inside one line share a cell and are separated
 * only by fixed left insets. The input components are package-visible fields. Ok only disposes the
 * window and leaves their contents in place.
 */
package com.torvatec.thrustLine.pstm;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
class AdvancedSettingDialog extends JDialog {
	JCheckBox _trueAmpChk;
	JTextField _tex_xmin = null;
	JTextField _tex_xmax = null;
	JTextField _tex_griddx = null;
	JTextField _tex_griddz = null;
	JTextField _tex_samp = null;
    public String segyMapName;
    public String modelMapName;

    public AdvancedSettingDialog(Kchoff3 dlg, JCheckBox checkBox) {
        // Non-modal, so the owner stays responsive while this window is shown.
        super(dlg, false);

        setTitle("Options");
        
        Container c = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        c.setLayout(layout);

        JLabel label;
        // Counts form lines: the six lines take gridy 0 through 5, and the Ok button sits at 6.
        int row = 0;
        
        // Model area setting
        
        gbc.gridx = 0;
        gbc.weightx = 0;
        gbc.weighty = 0;

        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;

        label = new JLabel("Velocity Model X-Range :   Min");
        gbc.gridy = row++;
        gbc.insets = new Insets(10,10,0,10);
        layout.setConstraints(label, gbc);
        c.add(label);

        _tex_xmin = new JTextField("", 6);
        // Every component of a line sits in cell gridx 0. Left insets of 10, 210, 290 and 320
        // pixels line up label, field, label and field as columns across lines, so longer label
        // text may need these numbers moved.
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
        // Only this field starts with a value; the range and grid fields begin empty.
        _tex_samp.setText("5");
        gbc.insets = new Insets(10,210,0,10);
        layout.setConstraints(_tex_samp, gbc);
        c.add(_tex_samp);

        _trueAmpChk = new JCheckBox("True Amplitude");

        // Only gridy and insets change here; gridx, fill and anchor carry over from the previous
        // line.
        gbc.gridy = row++;
        gbc.insets = new Insets(10,10,0,10);
        layout.setConstraints(_trueAmpChk, gbc);
        
        c.add(_trueAmpChk);
        
        gbc.gridy = row++;
        gbc.insets = new Insets(10,10,0,10);
        // Swing gives each component only one parent, so adding the caller's checkbox here takes
        // it out of any container that held it before.
        layout.setConstraints(checkBox, gbc);
        
        c.add(checkBox);
        
        JPanel pn2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pn2.add(new JLabel("Output Range:    MinX"));
        // The owner's own text fields are placed in this panel, so typing here edits them
        // directly, and they leave any container that held them before.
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
        // This is the last line, so the counter is read without being incremented.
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
     * Nothing is parsed or checked on close; the typed text stays in the fields.
     */
    private void ok() {
        dispose();
    }

}
