/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.view;

import com.quavilio.jcarnac2d.model.models.cgContainerModel;
import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;
import com.quavilio.jcarnac2d.view.cgPlotView;
import com.quavilio.jgeo.seismic.pipeline.cgPipeline;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows the traces of its pipelines in a main cgPlotView, with cgPlotView overlays laid over it
 * (added with add, all filling the view and sharing its scroll position). The main view's model
 * is the first pipeline's model extent; the transformation maps it so its top-left corner is
 * device (0, 0), times the zoom factors, mirrored by the direction (1 left to right, 2 right to
 * left, 4 top to bottom, 8 bottom to top). Changes of transformation, zoom, data or scroll
 * position reach the cgSeismicViewListeners as cgSeismicViewEvents; a transformation change keeps
 * the scroll position within the new limits. Scales changed in place on the transformation reach
 * the overlays, listeners and plot as by setTransformation when the view is next laid out,
 * validated or shown again, or when the main view notifies its listeners.
 */
public class cgBaseSeismicView extends JComponent {
    protected List<cgPipeline> pipelines = new ArrayList<cgPipeline>();
    protected SeismicMainView mainView;
    private cgTransformation transformation;
    private double baseScaleX = 1;
    private double baseScaleY = 1;
    private double zoomX = 1;
    private double zoomY = 1;
    private double appliedScaleX;
    private double appliedScaleY;
    private int direction = 1 | 4;
    private List<cgSeismicViewListener> listeners = new ArrayList<cgSeismicViewListener>();
    private boolean syncing = false;
    private double sampleGridStep = 0;
    private ChangeListener pipelineListener = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            mainView.notifyViewListeners();
        }
    };

    public cgBaseSeismicView() {
        setLayout(null);
        setOpaque(true);
        setBackground(Color.white);
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK |
           AWTEvent.HIERARCHY_EVENT_MASK);
        mainView = new SeismicMainView();
        mainView.setModel(new cgContainerModel());
        super.addImpl(mainView, null, -1);
        mainView.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (syncing) {
                    return;
                }
                syncTransformation();
                followTransformation();
                fireSeismicViewEvent(cgSeismicViewEvent.TRANSFORMATION_CHANGED);
            }
        });
        setTransformation(new cgSeismicTransformation(cgSeismicTransformation.DEFAULT_TRACES_PER_INCH,
           0, 1, cgSeismicTransformation.DEFAULT_INCHES_PER_SECOND, 2, 0.004));
    }

    /** The view drawing the traces. */
    public class SeismicMainView extends cgPlotView {
        protected void paintComponent(Graphics g) {
            syncTransformation();
            Graphics2D g2 = (Graphics2D)g.create();
            try {
                Point p = getViewPosition();
                g2.translate(-p.x, -p.y);
                Rectangle clip = g2.getClipBounds();
                if (clip == null) {
                    clip = new Rectangle(p.x, p.y, getWidth(), getHeight());
                }
                paintPipelines(g2, clip);
            }
            finally {
                g2.dispose();
            }
            super.paintComponent(g);
        }
    }

    /** Draws all pipelines, then the sample grid, into g, whose space is the full device space. */
    public void paintPipelines(Graphics2D g, Rectangle deviceClip) {
        for (cgPipeline p : new ArrayList<cgPipeline>(pipelines)) {
            p.getTraceRasterizer().rasterize(g, p, getTransformation(), deviceClip);
        }
        cgRect lim = getModelLimits();
        if (sampleGridStep > 0 && lim.getHeight() / sampleGridStep < 10000) {
            g.setColor(Color.gray);
            double first = Math.ceil(lim.getMinY() / sampleGridStep) * sampleGridStep;
            for (double v = first; v <= lim.getMaxY(); v += sampleGridStep) {
                java.awt.geom.Point2D a = transformation.transform(
                   new java.awt.geom.Point2D.Double(lim.getMinX(), v), null);
                java.awt.geom.Point2D b = transformation.transform(
                   new java.awt.geom.Point2D.Double(lim.getMaxX(), v), null);
                g.draw(new java.awt.geom.Line2D.Double(a, b));
            }
        }
    }

    /** Draws horizontal grid lines every step sample units; 0 for none. */
    public void setSampleGrid(double step) {
        sampleGridStep = step;
        repaint();
    }

    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    // ---- pipelines ----

    protected void addPipelineInternal(cgPipeline p) {
        if (p == null || pipelines.contains(p)) {
            return;
        }
        pipelines.add(p);
        p.addChangeListener(pipelineListener);
        mainView.notifyViewListeners();
    }

    protected void removePipelineInternal(cgPipeline p) {
        if (pipelines.remove(p)) {
            p.removeChangeListener(pipelineListener);
            mainView.notifyViewListeners();
        }
    }

    public cgPipeline getPipeline() {
        return pipelines.isEmpty() ? null : pipelines.get(0);
    }

    public cgPlotView getMainView() {
        return mainView;
    }

    // ---- transformation ----

    public cgTransformation getTransformation() {
        return transformation;
    }

    public void setTransformation(cgTransformation t) {
        if (t == null) {
            return;
        }
        if (t != transformation) {
            baseScaleX = Math.abs(t.getScaleX()) / zoomX;
            baseScaleY = Math.abs(t.getScaleY()) / zoomY;
            if (baseScaleX == 0) {
                baseScaleX = 1;
            }
            if (baseScaleY == 0) {
                baseScaleY = 1;
            }
            transformation = t;
        }
        syncing = true;
        try {
            syncTransformation();
            appliedScaleX = Math.abs(transformation.getScaleX());
            appliedScaleY = Math.abs(transformation.getScaleY());
            mainView.setTransformation(transformation);
            mainView.clampViewPosition();
            Point p = getViewPosition();
            mainView.setViewPosition(p.x, p.y);
            for (cgPlotView v : overlays()) {
                v.setTransformation(transformation);
                v.setViewPosition(p.x, p.y);
            }
        }
        finally {
            syncing = false;
        }
        revalidatePlot();
        fireSeismicViewEvent(cgSeismicViewEvent.TRANSFORMATION_CHANGED);
        repaint();
    }

    /** Runs setTransformation when the transformation's scales were changed in place since. */
    private void followTransformation() {
        if (Math.abs(transformation.getScaleX()) != appliedScaleX ||
            Math.abs(transformation.getScaleY()) != appliedScaleY) {
            setTransformation(transformation);
        }
    }

    /** Model extent shown: the first pipeline's, or a unit square. */
    public cgRect getModelLimits() {
        cgPipeline p = getPipeline();
        if (p == null || p.getSeismicReader() == null) {
            return new cgRect(0, 0, 1, 1);
        }
        return p.getVirtualModelLimits();
    }

    /**
     * Brings the model box and the transformation in line with the pipeline, zoom and direction.
     * Returns whether anything changed.
     */
    protected boolean syncTransformation() {
        if (transformation == null) {
            return false;
        }
        cgRect lim = getModelLimits();
        cgContainerModel model = mainView.getModel();
        boolean changed = !lim.equals(model.getBoundingBox());
        if (changed) {
            model.setBoundingBox(lim);
        }
        double[] before = new double[6];
        transformation.getMatrix(before);
        double sx, sy;
        if (transformation instanceof cgSeismicTransformation) {
            cgSeismicTransformation st = (cgSeismicTransformation)transformation;
            if (st.getZoomX() != zoomX || st.getZoomY() != zoomY) {
                st.setZoom(zoomX, zoomY);
            }
            sx = Math.abs(st.getScaleX());
            sy = Math.abs(st.getScaleY());
        }
        else {
            sx = baseScaleX * zoomX;
            sy = baseScaleY * zoomY;
        }
        double tx = -lim.getMinX() * sx;
        double ty = -lim.getMinY() * sy;
        if ((direction & 2) != 0) {
            sx = -sx;
            tx = -lim.getMaxX() * sx;
        }
        if ((direction & 8) != 0) {
            sy = -sy;
            ty = -lim.getMaxY() * sy;
        }
        transformation.setTransform(sx, 0, 0, sy, tx, ty);
        double[] after = new double[6];
        transformation.getMatrix(after);
        return changed || !Arrays.equals(before, after);
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int d) {
        direction = d;
        if ((direction & 3) == 0) {
            direction |= 1;
        }
        if ((direction & 12) == 0) {
            direction |= 4;
        }
        setTransformation(transformation);
    }

    // ---- zoom and scrolling ----

    /** Sets the zoom factors (1 = the transformation's own scales), keeping the centre shown. */
    public void setZoom(double zx, double zy) {
        java.awt.geom.Point2D c = centreModelPoint();
        zoomX = (zx <= 0) ? 1 : zx;
        zoomY = (zy <= 0) ? 1 : zy;
        setTransformation(transformation);
        centreOn(c.getX(), c.getY());
    }

    public double getZoomX() {
        return zoomX;
    }

    public double getZoomY() {
        return zoomY;
    }

    /** Multiplies the zoom by (fx, fy) and shows the model point (x, y) at the centre. */
    public void zoomAbout(double x, double y, double fx, double fy) {
        if (fx <= 0 || fy <= 0 || Double.isNaN(fx) || Double.isNaN(fy) || Double.isInfinite(fx) ||
            Double.isInfinite(fy)) {
            return;
        }
        zoomX *= fx;
        zoomY *= fy;
        setTransformation(transformation);
        centreOn(x, y);
    }

    /** Multiplies the zoom by (fx, fy) keeping the model point under device pixel (dx, dy). */
    public void zoomAtDevice(int dx, int dy, double fx, double fy) {
        java.awt.geom.Point2D m = deviceToVirtual(dx, dy);
        if (fx <= 0 || fy <= 0 || m == null) {
            return;
        }
        zoomX *= fx;
        zoomY *= fy;
        setTransformation(transformation);
        java.awt.geom.Point2D d = transformation.transform(m, null);
        setViewPosition((int)Math.round(d.getX() - dx), (int)Math.round(d.getY() - dy));
    }

    protected java.awt.geom.Point2D centreModelPoint() {
        Dimension vis = getSize();
        java.awt.geom.Point2D m = deviceToVirtual(vis.width / 2, vis.height / 2);
        if (m == null) {
            cgRect lim = getModelLimits();
            return new java.awt.geom.Point2D.Double(lim.getCenterX(), lim.getCenterY());
        }
        return m;
    }

    protected void centreOn(double x, double y) {
        java.awt.geom.Point2D d = transformation.transform(new java.awt.geom.Point2D.Double(x, y), null);
        Dimension vis = getSize();
        setViewPosition((int)Math.round(d.getX() - vis.width / 2.0),
           (int)Math.round(d.getY() - vis.height / 2.0));
    }

    /** Model point (virtual coordinates) under the view pixel (x, y), or null. */
    protected java.awt.geom.Point2D deviceToVirtual(int x, int y) {
        Point p = getViewPosition();
        try {
            return transformation.inverseTransform(
               new java.awt.geom.Point2D.Double(x + p.x, y + p.y), null);
        }
        catch (java.awt.geom.NoninvertibleTransformException e) {
            return null;
        }
    }

    public Point getViewPosition() {
        return mainView.getViewPosition();
    }

    public void setViewPosition(int x, int y) {
        syncing = true;
        try {
            mainView.setViewPosition(x, y);
            Point p = mainView.getViewPosition();
            for (cgPlotView v : overlays()) {
                v.setViewPosition(p.x, p.y);
            }
        }
        finally {
            syncing = false;
        }
        fireSeismicViewEvent(cgSeismicViewEvent.VIEW_MOVED);
        revalidatePlot();
        repaint();
    }

    /** Full size of the display in pixels. */
    public Dimension getLimits() {
        syncTransformation();
        return mainView.getLimits();
    }

    /** Size of the part shown. */
    public Dimension getVisibleAmount() {
        return getSize();
    }

    /** The model rectangle currently shown, in the main view's model coordinates. */
    public cgRect getViewModelLimits() {
        Point p = getViewPosition();
        Dimension d = getSize();
        return transformation.inverseTransform(new cgRect(p.x, p.y, p.x + d.width, p.y + d.height));
    }

    /** Tells an enclosing cgSeismicPlot to update its scroll bars and axes. */
    protected void revalidatePlot() {
        cgSeismicPlot plot = (cgSeismicPlot)SwingUtilities.getAncestorOfClass(cgSeismicPlot.class, this);
        if (plot != null) {
            plot.viewUpdated();
        }
    }

    // ---- listeners ----

    public void addSeismicViewListener(cgSeismicViewListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeSeismicViewListener(cgSeismicViewListener l) {
        listeners.remove(l);
    }

    protected void fireSeismicViewEvent(int id) {
        cgSeismicViewEvent e = new cgSeismicViewEvent(this, id);
        for (cgSeismicViewListener l : new ArrayList<cgSeismicViewListener>(listeners)) {
            l.seismicViewInvalidated(e);
        }
        repaint();
    }

    // ---- overlays ----

    protected List<cgPlotView> overlays() {
        List<cgPlotView> l = new ArrayList<cgPlotView>();
        for (Component c : getComponents()) {
            if (c instanceof cgPlotView && c != mainView) {
                l.add((cgPlotView)c);
            }
        }
        return l;
    }

    protected void addImpl(Component comp, Object constraints, int index) {
        // overlays go above the main view
        super.addImpl(comp, constraints, (index < 0) ? 0 : index);
        comp.setBounds(0, 0, getWidth(), getHeight());
        if (comp instanceof cgPlotView && comp != mainView) {
            cgPlotView v = (cgPlotView)comp;
            if (v.getTransformation() == null) {
                v.setTransformation(transformation);
            }
            Point p = getViewPosition();
            v.setViewPosition(p.x, p.y);
        }
    }

    /** Puts an overlay above the others. */
    public void moveViewToTop(cgPlotView v) {
        if (v.getParent() == this) {
            setComponentZOrder(v, 0);
            repaint();
        }
    }

    public void doLayout() {
        for (Component c : getComponents()) {
            c.setBounds(0, 0, getWidth(), getHeight());
        }
        followTransformation();
    }

    public void validate() {
        super.validate();
        followTransformation();
    }

    protected void processHierarchyEvent(HierarchyEvent e) {
        super.processHierarchyEvent(e);
        if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing()) {
            followTransformation();
        }
    }

    public void setBounds(int x, int y, int w, int h) {
        boolean resized = (w != getWidth() || h != getHeight());
        super.setBounds(x, y, w, h);
        if (resized) {
            doLayout();
            Point p = getViewPosition();
            setViewPosition(p.x, p.y);
        }
    }

    public boolean isOptimizedDrawingEnabled() {
        return false;
    }

    // Mouse events reaching this view are handed to overlays that do not listen themselves.
    protected void processMouseEvent(MouseEvent e) {
        super.processMouseEvent(e);
        cgPlotView.handOn(this, e, overlays());
    }

    protected void processMouseMotionEvent(MouseEvent e) {
        super.processMouseMotionEvent(e);
        cgPlotView.handOn(this, e, overlays());
    }
}
