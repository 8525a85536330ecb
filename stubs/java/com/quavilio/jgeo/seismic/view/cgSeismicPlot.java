/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.view;

import com.quavilio.jcarnac2d.util.cgTransformation;
import com.quavilio.jcarnac2d.view.cgPlot;
import com.quavilio.jgeo.seismic.data.cgHeaderFieldDesc;
import com.quavilio.jgeo.seismic.data.cgHeaderFormat;
import com.quavilio.jgeo.seismic.data.cgSeismicReader;
import com.quavilio.jgeo.seismic.memory.cgMemoryDataSource;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;
import com.quavilio.jgeo.seismic.pipeline.cgDataSelector;
import com.quavilio.jgeo.seismic.pipeline.cgPipeline;
import com.quavilio.jgeo.seismic.segy.cgSegyReader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * Frames a seismic view with trace axes (top and/or bottom), sample axes (left and/or right),
 * title, labels and scroll bars. The first constructor int is the mask of annotated sides:
 * 1 top, 2 bottom, 4 left, 8 right; the others are accepted and not used.
 */
public class cgSeismicPlot extends cgPlot {
    private static final int NORTH = 1;
    private static final int SOUTH = 2;
    private static final int WEST = 4;
    private static final int EAST = 8;
    private static final int AXIS_HEIGHT = 34;
    private static final int AXIS_WIDTH = 60;

    private cgBaseSeismicView view;
    private int sides;
    private String title = "";
    private String topLabel = "";
    private String leftLabel = "";
    private boolean sampleGridLine = false;
    private NumberFormat sampleFormat = new DecimalFormat("0.###");
    private NumberFormat traceFormat = new DecimalFormat("0.##");
    private List<TraceAxis> traceAxes = new ArrayList<TraceAxis>();
    private TraceAnnotation north;
    private TraceAnnotation south;
    private JPanel leftContainer = new JPanel(new BorderLayout());
    private JPanel rightContainer = new JPanel(new BorderLayout());
    private boolean adjusting = false;

    /** One row of trace annotation: a label and, every step traces, the trace's value. */
    private static class TraceAxis {
        String label;
        double step;
        cgHeaderFieldDesc field;

        TraceAxis(String label, double step, cgHeaderFieldDesc field) {
            this.label = label;
            this.step = (step <= 0) ? 10 : step;
            this.field = field;
        }
    }

    public cgSeismicPlot(cgBaseSeismicView v, int a) {
        super(v);
        view = v;
        sides = a;
        build();
    }

    public cgSeismicPlot(cgBaseSeismicView v, int a, int b) {
        this(v, a);
    }

    public cgSeismicPlot(cgBaseSeismicView v, int a, int b, int c) {
        this(v, a);
    }

    public cgSeismicPlot(cgBaseSeismicView v, int a, int b, int c, int d) {
        this(v, a);
    }

    public cgSeismicPlot(cgBaseSeismicView v, int a, int b, int c, int d, int e) {
        this(v, a);
    }

    public cgSeismicPlot(cgBaseSeismicView v, int a, int b, int c, int d, int e, int f, int g) {
        this(v, a);
    }

    private void build() {
        if ((sides & NORTH) != 0) {
            north = new TraceAnnotation(true);
            addAnnotation("North", north);
        }
        if ((sides & SOUTH) != 0) {
            south = new TraceAnnotation(false);
            addAnnotation("South", south);
        }
        leftContainer.setOpaque(false);
        rightContainer.setOpaque(false);
        if ((sides & WEST) != 0) {
            leftContainer.add(new SampleAnnotation(true), BorderLayout.CENTER);
            leftContainer.setPreferredSize(new Dimension(AXIS_WIDTH + 16, 10));
        }
        else {
            leftContainer.setPreferredSize(new Dimension(0, 0));
        }
        if ((sides & EAST) != 0) {
            rightContainer.add(new SampleAnnotation(false), BorderLayout.CENTER);
            rightContainer.setPreferredSize(new Dimension(AXIS_WIDTH, 10));
        }
        else {
            rightContainer.setPreferredSize(new Dimension(0, 0));
        }
        addAnnotation("West", leftContainer);
        addAnnotation("East", rightContainer);
        addScrollbar("South");
        addScrollbar("East");
        AdjustmentListener l = new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                if (adjusting) {
                    return;
                }
                view.setViewPosition(getHorizontalScrollbar().getValue(),
                   getVerticalScrollbar().getValue());
            }
        };
        getHorizontalScrollbar().addAdjustmentListener(l);
        getVerticalScrollbar().addAdjustmentListener(l);
        setPreferredSize(new Dimension(600, 500));
    }

    /** Called by the view when its transformation or position changed. */
    void viewUpdated() {
        adjusting = true;
        try {
            Dimension lim = view.getLimits();
            Dimension vis = view.getVisibleAmount();
            Point p = view.getViewPosition();
            getHorizontalScrollbar().setValues(p.x, Math.max(1, Math.min(vis.width, lim.width)), 0,
               Math.max(lim.width, 1));
            getVerticalScrollbar().setValues(p.y, Math.max(1, Math.min(vis.height, lim.height)), 0,
               Math.max(lim.height, 1));
            getHorizontalScrollbar().setBlockIncrement(Math.max(1, vis.width * 9 / 10));
            getVerticalScrollbar().setBlockIncrement(Math.max(1, vis.height * 9 / 10));
            getHorizontalScrollbar().setUnitIncrement(Math.max(1, vis.width / 20));
            getVerticalScrollbar().setUnitIncrement(Math.max(1, vis.height / 20));
        }
        finally {
            adjusting = false;
        }
        repaint();
    }

    public void doLayout() {
        super.doLayout();
        viewUpdated();
    }

    /** Validating the plot, even when it is valid, validates its view too. */
    public void validate() {
        super.validate();
        view.validate();
    }

    public cgSeismicView getView() {
        return (view instanceof cgSeismicView) ? (cgSeismicView)view : null;
    }

    public cgBaseSeismicView getBaseView() {
        return view;
    }

    public cgTransformation getTransformation() {
        return view.getTransformation();
    }

    public Point getViewPosition() {
        return view.getViewPosition();
    }

    public Dimension getLimits() {
        return view.getLimits();
    }

    // ---- zoom ----

    /** Multiplies the zoom by (sx, sy) about the centre of the part shown. */
    public void scaleTo(double sx, double sy) {
        Point2D c = view.centreModelPoint();
        view.zoomAbout(c.getX(), c.getY(), sx, sy);
    }

    /** Multiplies the zoom by (fx, fy) and centres the model point (x, y). */
    public void scaleTo(double x, double y, double fx, double fy) {
        view.zoomAbout(x, y, fx, fy);
    }

    /** Multiplies the zoom by (fx, fy) keeping what is under view pixel (x, y) in place. */
    public void scaleTo(int x, int y, double fx, double fy, boolean b) {
        view.zoomAtDevice(x, y, fx, fy);
    }

    /** Full size of the display in pixels at the current zoom. */
    public Dimension getScrollableAmount() {
        return view.getLimits();
    }

    public JScrollBar getHorizontalScrollBar() {
        return getHorizontalScrollbar();
    }

    public JScrollBar getVerticalScrollBar() {
        return getVerticalScrollbar();
    }

    // ---- annotation sizes and containers ----

    public double getNorthAnnotationHeight() {
        return (north == null) ? 0 : north.getHeight();
    }

    public double getSouthAnnotationHeight() {
        return (south == null) ? 0 : south.getHeight();
    }

    public double getWestAnnotationWidth() {
        return leftContainer.getWidth();
    }

    public double getEastAnnotationWidth() {
        return rightContainer.getWidth();
    }

    public JComponent getLeftAnnotationContainer() {
        return leftContainer;
    }

    public JComponent getRightAnnotationContainer() {
        return rightContainer;
    }

    // ---- labels ----

    public void setTitle(String s) {
        title = (s == null) ? "" : s;
        updateMiscAnnotation();
    }

    public String getTitle() {
        return title;
    }

    public void setTopLabel(String s) {
        topLabel = (s == null) ? "" : s;
        updateMiscAnnotation();
    }

    public String getTopLabel() {
        return topLabel;
    }

    public void setLeftLabel(String s) {
        leftLabel = (s == null) ? "" : s;
        updateMiscAnnotation();
    }

    public String getLeftLabel() {
        return leftLabel;
    }

    public void setSampleGridLine(boolean b) {
        sampleGridLine = b;
    }

    public boolean getSampleGridLine() {
        return sampleGridLine;
    }

    public void setSampleAxesNumberFormat(NumberFormat f) {
        if (f != null) {
            sampleFormat = f;
        }
    }

    public void setTraceAxesNumberFormat(NumberFormat f) {
        if (f != null) {
            traceFormat = f;
        }
    }

    // ---- trace axes ----

    public void addTraceAxis(String s, double step, boolean b) {
        cgHeaderFieldDesc field = null;
        if (s != null && s.trim().length() > 0) {
            for (cgHeaderFieldDesc d : getAvailable()) {
                if (s.trim().equalsIgnoreCase(d.getName())) {
                    field = d;
                }
            }
        }
        traceAxes.add(new TraceAxis(s, step, field));
        updateTraceAxes();
    }

    public void addTraceAxis(cgHeaderFieldDesc s, int step, boolean b) {
        traceAxes.add(new TraceAxis(s.getName(), step, s));
        updateTraceAxes();
    }

    public void removeAllTraceAxes() {
        traceAxes.clear();
        updateTraceAxes();
    }

    /**
     * Header fields that trace axes can show: the trace number (identifier -1) and the fields
     * of the first pipeline's reader.
     */
    public List<cgHeaderFieldDesc> getAvailable() {
        List<cgHeaderFieldDesc> l = new ArrayList<cgHeaderFieldDesc>();
        l.add(new cgHeaderFieldDesc(-1, "Trace ID", 1, true));
        cgPipeline p = view.getPipeline();
        cgSeismicReader r = (p == null) ? null : p.getSeismicReader();
        if (r instanceof cgSegyReader) {
            for (cgHeaderFormat f : ((cgSegyReader)r).getDataFormat().getTraceHeaderFormats()) {
                l.addAll(f.getHeaderFields());
            }
        }
        else if (r instanceof cgMemoryReader) {
            cgMemoryDataSource s = ((cgMemoryReader)r).getDataSource();
            for (int i = 0; i < s.getTraceHeaderFieldNum(); i++) {
                l.add(new cgHeaderFieldDesc(i, s.getTraceHeaderField(i).getName(),
                   s.getTraceHeaderField(i).getType(), s.getTraceHeaderField(i).isAnnStepTraceRelative()));
            }
        }
        return l;
    }

    /** Value a trace axis shows for reader trace i. */
    private String traceValue(TraceAxis a, int i, double key) {
        cgPipeline p = view.getPipeline();
        cgSeismicReader r = (p == null) ? null : p.getSeismicReader();
        if (a.field != null && a.field.getIdentifier() >= 0 && r != null && i >= 0) {
            try {
                if (r instanceof cgSegyReader) {
                    return traceFormat.format(((cgSegyReader)r).getTraceMetaData(i)
                       .getFieldAsDouble(a.field.getIdentifier()));
                }
                if (r instanceof cgMemoryReader) {
                    double[] d = ((cgMemoryReader)r).getDataSource()
                       .getTraceHeaderField(a.field.getIdentifier()).getFieldData();
                    if (i < d.length) {
                        return traceFormat.format(d[i]);
                    }
                }
            }
            catch (RuntimeException e) {
                return "";
            }
        }
        return traceFormat.format(key);
    }

    public void updateTraceAxes() {
        int rows = Math.max(1, traceAxes.size());
        int h = AXIS_HEIGHT + (rows - 1) * 14;
        if (north != null) {
            north.setPreferredSize(new Dimension(10, h + 34));
        }
        if (south != null) {
            south.setPreferredSize(new Dimension(10, h));
        }
        revalidate();
        repaint();
    }

    public void updateSampleAxes() {
        view.setSampleGrid(sampleGridLine ? niceStep(view.getModelLimits().getHeight() / 8) : 0);
        repaint();
    }

    public void updateMiscAnnotation() {
        updateTraceAxes();
    }

    /** 1, 2 or 5 times a power of ten, not below x. */
    static double niceStep(double x) {
        if (x <= 0 || Double.isNaN(x) || Double.isInfinite(x)) {
            return 1;
        }
        double p = Math.pow(10, Math.floor(Math.log10(x)));
        double m = x / p;
        return ((m <= 1) ? 1 : (m <= 2) ? 2 : (m <= 5) ? 5 : 10) * p;
    }

    // ---- annotation components ----

    private class TraceAnnotation extends JComponent {
        private boolean top;

        TraceAnnotation(boolean top) {
            this.top = top;
            setPreferredSize(new Dimension(10, AXIS_HEIGHT + (top ? 34 : 0)));
            setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
        }

        protected void paintComponent(Graphics g0) {
            Graphics2D g = (Graphics2D)g0;
            g.setColor(Color.black);
            g.setFont(getFont());
            FontMetrics fm = g.getFontMetrics();
            int y = 0;
            if (top) {
                Font f = getFont();
                g.setFont(f.deriveFont(Font.BOLD, 13f));
                FontMetrics bm = g.getFontMetrics();
                g.drawString(title, (getWidth() - bm.stringWidth(title)) / 2, bm.getAscent());
                g.setFont(f);
                g.drawString(topLabel, (getWidth() - fm.stringWidth(topLabel)) / 2, 16 + fm.getAscent());
                y = 34;
            }
            cgPipeline p = view.getPipeline();
            if (p == null || p.getSeismicReader() == null) {
                return;
            }
            List<TraceAxis> axes = new ArrayList<TraceAxis>(traceAxes);
            if (axes.isEmpty()) {
                double span = view.getViewModelLimits().getWidth();
                double px = Math.abs(view.getTransformation().getScaleX());
                double step = niceStep(Math.max(1, 60 / Math.max(px, 1e-9)));
                axes.add(new TraceAxis("", step, null));
            }
            Point vp = view.getViewPosition();
            cgDataSelector sel = p.getDataSelector();
            int n = p.getDisplayedTraceCount();
            int tickY = top ? getHeight() - 1 : 0;
            for (int row = 0; row < axes.size(); row++) {
                TraceAxis a = axes.get(row);
                int textY = top ? y + fm.getAscent() + row * 14 : 8 + fm.getAscent() + row * 14;
                int step = (int)Math.max(1, Math.round(a.step));
                int lastRight = Integer.MIN_VALUE;
                for (int k = 0; k < n; k += step) {
                    double x = p.getTracePosition(k);
                    double dx = view.getTransformation().transform(new Point2D.Double(x,
                       p.getDataSelector().getStartSampleValue()), null).getX() - vp.x;
                    if (dx < -50 || dx > getWidth() + 50) {
                        continue;
                    }
                    double key = sel.virtualToReal(k + 1);
                    String s = traceValue(a, p.getTraceIndex(k), key);
                    int w = fm.stringWidth(s);
                    int sx = (int)Math.round(dx) - w / 2;
                    if (sx > lastRight + 4) {
                        g.drawString(s, sx, textY);
                        lastRight = sx + w;
                    }
                    if (row == 0) {
                        int ix = (int)Math.round(dx);
                        g.drawLine(ix, tickY, ix, top ? tickY - 5 : tickY + 5);
                    }
                }
            }
            g.drawLine(0, tickY, getWidth(), tickY);
        }
    }

    private class SampleAnnotation extends JComponent {
        private boolean left;

        SampleAnnotation(boolean left) {
            this.left = left;
            setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
        }

        protected void paintComponent(Graphics g0) {
            Graphics2D g = (Graphics2D)g0;
            g.setColor(Color.black);
            g.setFont(getFont());
            FontMetrics fm = g.getFontMetrics();
            int edge = left ? getWidth() - 1 : 0;
            g.drawLine(edge, 0, edge, getHeight());
            if (left && leftLabel.length() > 0) {
                Graphics2D r = (Graphics2D)g.create();
                r.translate(fm.getAscent(), (getHeight() + fm.stringWidth(leftLabel)) / 2);
                r.rotate(-Math.PI / 2);
                r.drawString(leftLabel, 0, 0);
                r.dispose();
            }
            cgPipeline p = view.getPipeline();
            if (p == null || p.getSeismicReader() == null) {
                return;
            }
            cgTransformation tr = view.getTransformation();
            Point vp = view.getViewPosition();
            com.quavilio.jcarnac2d.util.cgRect vis = view.getViewModelLimits();
            double sy = Math.abs(tr.getScaleY());
            double step = niceStep(Math.max(fm.getHeight() * 2.5, 30) / Math.max(sy, 1e-12));
            double start = p.getDataSelector().getStartSampleValue();
            double end = p.getDataSelector().getEndSampleValue();
            double lo = Math.max(start, vis.getMinY());
            double hi = Math.min(end, vis.getMaxY());
            for (double v = Math.ceil(lo / step) * step; v <= hi + step * 1e-6; v += step) {
                double dy = tr.transform(new Point2D.Double(vis.getCenterX(), v), null).getY() - vp.y;
                int iy = (int)Math.round(dy);
                String s = sampleFormat.format(v);
                if (left) {
                    g.drawLine(edge - 5, iy, edge, iy);
                    g.drawString(s, edge - 7 - fm.stringWidth(s), iy + fm.getAscent() / 2);
                }
                else {
                    g.drawLine(0, iy, 5, iy);
                    g.drawString(s, 8, iy + fm.getAscent() / 2);
                }
            }
        }
    }
}
