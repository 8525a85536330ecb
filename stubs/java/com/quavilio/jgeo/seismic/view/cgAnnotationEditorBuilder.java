/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.view;

import com.quavilio.jgeo.seismic.editor.cgTabEditorBuilder;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Annotation page of a seismic view: the title, labels and sample grid lines of the plot around
 * it.
 */
class cgAnnotationEditorBuilder extends cgTabEditorBuilder {
    private cgBaseSeismicView view;
    private JTextField title = new JTextField(16);
    private JTextField topLabel = new JTextField(16);
    private JTextField leftLabel = new JTextField(16);
    private JCheckBox grid = new JCheckBox("Sample grid lines");

    cgAnnotationEditorBuilder(cgBaseSeismicView v) {
        view = v;
        JPanel g = new JPanel(new GridLayout(0, 2, 4, 4));
        g.add(new JLabel("Title"));
        g.add(title);
        g.add(new JLabel("Top label"));
        g.add(topLabel);
        g.add(new JLabel("Left label"));
        g.add(leftLabel);
        g.add(new JLabel(""));
        g.add(grid);
        JPanel p = new JPanel(new BorderLayout());
        p.add(g, BorderLayout.NORTH);
        getPanels().add("Annotation", p);
    }

    private cgSeismicPlot plot() {
        return (cgSeismicPlot)SwingUtilities.getAncestorOfClass(cgSeismicPlot.class, view);
    }

    public void reset() {
        super.reset();
        cgSeismicPlot p = plot();
        if (p != null) {
            title.setText(p.getTitle());
            topLabel.setText(p.getTopLabel());
            leftLabel.setText(p.getLeftLabel());
            grid.setSelected(p.getSampleGridLine());
        }
    }

    public void apply() {
        cgSeismicPlot p = plot();
        if (p != null) {
            p.setTitle(title.getText());
            p.setTopLabel(topLabel.getText());
            p.setLeftLabel(leftLabel.getText());
            p.setSampleGridLine(grid.isSelected());
            p.updateMiscAnnotation();
            p.updateSampleAxes();
        }
        super.apply();
    }
}
