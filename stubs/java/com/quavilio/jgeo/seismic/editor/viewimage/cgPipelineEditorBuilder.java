/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.editor.viewimage;

import com.quavilio.jgeo.seismic.editor.cgTabEditorBuilder;
import com.quavilio.jgeo.seismic.pipeline.cgDataSelector;
import com.quavilio.jgeo.seismic.pipeline.cgSeismicPipeline;
import com.quavilio.jgeo.seismic.pipeline.cgTraceAGC;
import com.quavilio.jgeo.seismic.pipeline.cgTraceNormalization;
import com.quavilio.jgeo.seismic.pipeline.cgTraceRasterizer;
import com.quavilio.jgeo.seismic.view.cgSeismicTransformation;
import com.quavilio.jgeo.seismic.view.cgSeismicView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Pages for a seismic pipeline's settings: data selection, interpolation, AGC, normalization,
 * display (plot type, clipping, decimation) and scale of the view.
 */
public class cgPipelineEditorBuilder extends cgTabEditorBuilder {
    private static final int[] NORMALIZATION_MODES = {cgTraceNormalization.TRACE,
       cgTraceNormalization.SECTION, cgTraceNormalization.LIMITS};

    private cgSeismicPipeline pipeline;
    private cgSeismicView view;

    private JPanel selectorPage;
    private JPanel interpolatorPage;
    private JTextField keyStart = new JTextField(8);
    private JTextField keyEnd = new JTextField(8);
    private JTextField sampleStart = new JTextField(8);
    private JTextField sampleEnd = new JTextField(8);
    private JComboBox<String> interpolation = new JComboBox<String>(new String[] {"None", "Linear"});
    private JCheckBox agcApply = new JCheckBox("Apply AGC");
    private JTextField agcLength = new JTextField(8);
    private JComboBox<String> agcUnits = new JComboBox<String>(new String[] {"Samples", "Milliseconds"});
    private JComboBox<String> normMode =
       new JComboBox<String>(new String[] {"Trace", "Section", "Limits"});
    private JTextField normScale = new JTextField(8);
    private JTextField normMin = new JTextField(8);
    private JTextField normMax = new JTextField(8);
    private JCheckBox wiggle = new JCheckBox("Wiggle");
    private JCheckBox vaPositive = new JCheckBox("Variable area positive");
    private JCheckBox vaNegative = new JCheckBox("Variable area negative");
    private JCheckBox density = new JCheckBox("Variable density");
    private JTextField clipping = new JTextField(8);
    private JTextField decimation = new JTextField(8);
    private JTextField tracesPerInch = new JTextField(8);
    private JTextField inchesPerSecond = new JTextField(8);

    public cgPipelineEditorBuilder(cgSeismicPipeline p, cgSeismicView v) {
        pipeline = p;
        view = v;
        selectorPage = page(new String[] {"First trace", "Last trace", "Start sample value",
           "End sample value"}, new Component[] {keyStart, keyEnd, sampleStart, sampleEnd});
        interpolatorPage = page(new String[] {"Interpolation"}, new Component[] {interpolation});
        getPanels().add("Data Selection", selectorPage);
        getPanels().add("Interpolation", interpolatorPage);
        getPanels().add("AGC", page(new String[] {"", "Window length", "Units"},
           new Component[] {agcApply, agcLength, agcUnits}));
        getPanels().add("Normalization", page(new String[] {"Mode", "Scale", "Minimum limit",
           "Maximum limit"}, new Component[] {normMode, normScale, normMin, normMax}));
        getPanels().add("Display", page(new String[] {"", "", "", "", "Clipping", "Decimation (pixels)"},
           new Component[] {wiggle, vaPositive, vaNegative, density, clipping, decimation}));
        getPanels().add("Scale", page(new String[] {"Traces per inch", "Inches per second"},
           new Component[] {tracesPerInch, inchesPerSecond}));
        reset();
    }

    private static JPanel page(String[] labels, Component[] fields) {
        JPanel grid = new JPanel(new GridLayout(0, 2, 4, 4));
        for (int i = 0; i < labels.length; i++) {
            grid.add(new JLabel(labels[i]));
            grid.add(fields[i]);
        }
        JPanel p = new JPanel(new BorderLayout());
        p.add(grid, BorderLayout.NORTH);
        return p;
    }

    public void removeDataSelector() {
        getPanels().remove(selectorPage);
    }

    public void removeInterpolator() {
        getPanels().remove(interpolatorPage);
    }

    private static double number(JTextField f, double old) {
        try {
            return Double.parseDouble(f.getText().trim());
        }
        catch (NumberFormatException e) {
            return old;
        }
    }

    public void reset() {
        super.reset();
        cgDataSelector s = pipeline.getDataSelector();
        keyStart.setText(String.valueOf(s.getPrimaryKeyStart()));
        keyEnd.setText(String.valueOf(s.getPrimaryKeyEnd()));
        sampleStart.setText(String.valueOf(s.getStartSampleValue()));
        sampleEnd.setText(String.valueOf(s.getEndSampleValue()));
        interpolation.setSelectedIndex(
           pipeline.getTraceInterpolator().getInterpolationType() == 0 ? 0 : 1);
        cgTraceAGC agc = pipeline.getTraceAGC();
        agcApply.setSelected(agc.isApplied());
        agcLength.setText(String.valueOf(agc.getWindowLength()));
        agcUnits.setSelectedIndex(agc.getUnits() == 0 ? 0 : 1);
        cgTraceNormalization n = pipeline.getTraceNormalization();
        int mode = 0;
        for (int i = 0; i < NORMALIZATION_MODES.length; i++) {
            if (NORMALIZATION_MODES[i] == n.getNormalizationMode()) {
                mode = i;
            }
        }
        normMode.setSelectedIndex(mode);
        normScale.setText(String.valueOf(n.getScale()));
        normMin.setText(String.valueOf(n.getNormLimitMin()));
        normMax.setText(String.valueOf(n.getNormLimitMax()));
        cgTraceRasterizer r = pipeline.getTraceRasterizer();
        wiggle.setSelected((r.getPlotType() & cgTraceRasterizer.WIGGLE) != 0);
        vaPositive.setSelected((r.getPlotType() & cgTraceRasterizer.VA_POSITIVE) != 0);
        vaNegative.setSelected((r.getPlotType() & cgTraceRasterizer.VA_NEGATIVE) != 0);
        density.setSelected((r.getPlotType() & cgTraceRasterizer.VARIABLE_DENSITY) != 0);
        clipping.setText(String.valueOf(r.getClippingValue()));
        decimation.setText(String.valueOf(r.getDecimationThreshold()));
        if (view != null && view.getTransformation() instanceof cgSeismicTransformation) {
            cgSeismicTransformation t = (cgSeismicTransformation)view.getTransformation();
            tracesPerInch.setText(String.valueOf(t.getTraceScale()));
            inchesPerSecond.setText(String.valueOf(t.getSampleScale()));
        }
    }

    public void apply() {
        cgDataSelector s = pipeline.getDataSelector();
        if (selectorPage.getParent() != null) {
            s.setPrimaryKeyStart(number(keyStart, s.getPrimaryKeyStart()));
            s.setPrimaryKeyEnd(number(keyEnd, s.getPrimaryKeyEnd()));
            s.setStartSampleValue(number(sampleStart, s.getStartSampleValue()));
            s.setEndSampleValue(number(sampleEnd, s.getEndSampleValue()));
        }
        if (interpolatorPage.getParent() != null) {
            pipeline.getTraceInterpolator().setInterpolationType(interpolation.getSelectedIndex());
        }
        cgTraceAGC agc = pipeline.getTraceAGC();
        agc.applyAGC(agcApply.isSelected());
        agc.setWindowLength(number(agcLength, agc.getWindowLength()));
        agc.setUnits(agcUnits.getSelectedIndex());
        cgTraceNormalization n = pipeline.getTraceNormalization();
        n.setNormalizationMode(NORMALIZATION_MODES[normMode.getSelectedIndex()]);
        n.setScale((float)number(normScale, n.getScale()));
        n.setNormalizationLimits((float)number(normMin, n.getNormLimitMin()),
           (float)number(normMax, n.getNormLimitMax()));
        cgTraceRasterizer r = pipeline.getTraceRasterizer();
        int type = r.getPlotType() & ~(cgTraceRasterizer.WIGGLE | cgTraceRasterizer.VA_POSITIVE |
           cgTraceRasterizer.VA_NEGATIVE | cgTraceRasterizer.VARIABLE_DENSITY);
        type |= wiggle.isSelected() ? cgTraceRasterizer.WIGGLE : 0;
        type |= vaPositive.isSelected() ? cgTraceRasterizer.VA_POSITIVE : 0;
        type |= vaNegative.isSelected() ? cgTraceRasterizer.VA_NEGATIVE : 0;
        type |= density.isSelected() ? cgTraceRasterizer.VARIABLE_DENSITY : 0;
        r.setPlotType(type);
        r.setClippingValue((float)number(clipping, r.getClippingValue()));
        r.setDecimationThreshold(number(decimation, r.getDecimationThreshold()));
        if (view != null && view.getTransformation() instanceof cgSeismicTransformation) {
            cgSeismicTransformation t = (cgSeismicTransformation)view.getTransformation();
            t.setTraceScale(number(tracesPerInch, t.getTraceScale()));
            t.setSampleScale(number(inchesPerSecond, t.getSampleScale()));
        }
        // filter pages added by callers
        commitPages();
        pipeline.invalidate(pipeline);
        if (view != null) {
            view.setTransformation(view.getTransformation());
        }
        fireUpdateEditorBuilder();
    }
}
