/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.math.editor;

import com.quavilio.jgeo.seismic.math.filters.cgTaperFilterProcess;
import com.quavilio.jgeo.seismic.math.filters.cgTaperFrequencyBoundary;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Editor of a cgTaperFilterProcess: the on/off switch and the four corner frequencies. commit()
 * writes the fields back; the editor dialog calls it when the user applies.
 */
public class cgTaperFilterPanel extends JPanel {
    private cgTaperFilterProcess process;
    private JCheckBox apply = new JCheckBox("Apply band-pass filter");
    private JTextField[] fields = new JTextField[4];

    public cgTaperFilterPanel(cgTaperFilterProcess p) {
        process = p;
        setLayout(new GridLayout(0, 2, 4, 4));
        add(apply);
        add(new JLabel());
        String[] names = {"Low cut (Hz)", "Low pass (Hz)", "High pass (Hz)", "High cut (Hz)"};
        for (int i = 0; i < 4; i++) {
            fields[i] = new JTextField(8);
            add(new JLabel(names[i]));
            add(fields[i]);
        }
        reset();
    }

    /** Shows the process's current settings. */
    public void reset() {
        cgTaperFrequencyBoundary b = process.getTaperFilter().getFrequencyBoundary();
        apply.setSelected(process.isApplied());
        fields[0].setText(String.valueOf(b._f1));
        fields[1].setText(String.valueOf(b._f2));
        fields[2].setText(String.valueOf(b._f3));
        fields[3].setText(String.valueOf(b._f4));
    }

    /** Writes the settings to the process; unreadable numbers keep their old value. */
    public void commit() {
        cgTaperFrequencyBoundary b = process.getTaperFilter().getFrequencyBoundary();
        float[] f = {b._f1, b._f2, b._f3, b._f4};
        for (int i = 0; i < 4; i++) {
            try {
                f[i] = Float.parseFloat(fields[i].getText().trim());
            }
            catch (NumberFormatException e) {
            }
        }
        b._f1 = f[0];
        b._f2 = f[1];
        b._f3 = f[2];
        b._f4 = f[3];
        process.applyTaper(apply.isSelected());
    }
}
