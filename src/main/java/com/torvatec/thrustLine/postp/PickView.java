/*
 * Draws and edits mute picks over a set of seismic traces, using three layers in one model: grid
 * lines, the committed mute line, and temporary picks. drawLine(int, float) collects picks in a
 * list whose trace numbers must increase and draws them on the temporary layer. drawLine() commits
 * the picks: setPoint writes them into each trace's mute time, interpolating linearly between
 * picks, then redraws the mute line for all traces. The static ProcessType.type selects which mute
 * time is used, muteTime2 for inside mute and muteTime1 for outside mute and plain mute. Trace
 * numbers on the x axis are 1-based.
 */
package com.torvatec.thrustLine.postp;

import com.torvatec.segy.Trace;
import com.torvatec.util.Point;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.models.cgContainerModel;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgPolyline;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.DotSymbolPainter;
import com.quavilio.jcarnac2d.util.cgTransformation;

import java.awt.Color;
import java.util.Vector;

public class PickView extends CommonView {
    cgContainerModel model;
    cgShapeListLayer lineLayer, tempLayer, gridLineLayer;
    cgGraphicAttribute attrLine, tempAttr;
    Trace[] traces;
    /**
     * Picks not yet committed, as Point objects whose x is a 1-based trace number and whose y is a
     * time. They are cleared by setPoint and clearTemp.
     */
    Vector points;

    Color lineColor;
    int lineThickness = 1;
    boolean hasGridLine = true;
    float maxTime = 0;
    float dTime = 0.1f;
    int nt;

    public PickView(Trace[] traces) {
        super();
        this.traces = traces;
        if (traces != null) {
            nt = traces.length;
        }
        model = new cgContainerModel();
        gridLineLayer = new cgShapeListLayer();
        lineLayer = new cgShapeListLayer();
        tempLayer = new cgShapeListLayer();
        setModel(model);
        setTransformation(new cgTransformation());
        model.addLayer(gridLineLayer);
        model.addLayer(lineLayer);
        model.addLayer(tempLayer);
        lineColor = Color.red;
        attrLine = new cgGraphicAttribute(model);
        attrLine.setLineWidth(lineThickness);
        attrLine.setLineColor(lineColor);
        // Temporary picks are drawn thicker than the committed line, and in its color as set at
        // construction.
        tempAttr = new cgGraphicAttribute(model);
        tempAttr.setLineWidth(4);
        tempAttr.setLineColor(lineColor);
        tempAttr.setLineStyle(4);
        points = new Vector();
    }

    /**
     * A null array is ignored. The grid is redrawn only when the trace count changes.
     */
    public void setTrace(Trace[] traces) {
        if (traces != null) {
            int temp1 = this.traces == null ? 0 : this.traces.length;
            int temp2 = traces.length;
            this.traces = traces;
            nt = temp2;
            if (temp1 != temp2) {
                drawGridLine();
            }
        }
    }

    /**
     * Changing color or thickness calls drawLine(), which also commits any pending picks into the
     * traces.
     */
    public void setColor(Color color) {
        lineColor = color;
        attrLine.setLineColor(lineColor);
        drawLine();
    }

    public void setThickness(int thickness) {
        lineThickness = thickness;
        attrLine.setLineWidth(lineThickness);
        drawLine();
    }

    /**
     * The parameter nt shadows the field, so the trace count is unchanged. maxTime becomes nt *
     * dt, for example 1000 * 0.004 = 4.0.
     */
    public void setTime(int nt, float dt, float dTime) {
        float temp = this.maxTime;
        maxTime = nt * dt;
        this.dTime = dTime;
    }

    public void setGridLine(boolean b) {

    }

    public void drawGridLine() {

    }

    /**
     * Replaces everything on the temporary layer with one segment and does not repaint.
     */
    public void drawLine(int i1, float t1, int i2, float t2) {
        tempLayer.removeAllShapes();
        cgLine line = new cgLine(i1, t1, i2, t2);
        line.setAttribute(tempAttr);
        tempLayer.addShape(line);
    }

    public void drawTempLine() {
        tempLayer.removeAllShapes();
        int size = points.size();
        for (int i = 1; i < size; ++i) {
            Point p1 = (Point) points.get(i - 1);
            Point p2 = (Point) points.get(i);
            cgLine line = new cgLine(p1.x, p1.y, p2.x, p2.y);
            line.setAttribute(tempAttr);
            tempLayer.addShape(line);
        }
        this.repaint();
    }

    /**
     * The first pick is drawn as a dot symbol. Each later pick is drawn as a segment from the
     * previous one and is dropped unless its trace number is greater, so the picks stay strictly
     * increasing in x.
     */
    public void drawLine(int i, float t) {
        int size = points.size();
        if (size == 0) {
            DotSymbolPainter painter_circle = new DotSymbolPainter();
            cgSymbol symbol = new cgSymbol(i, t, 1, 1, 5,
                    painter_circle, false, true);
            symbol.setAttribute(tempAttr);
            tempLayer.addShape(symbol);
        } else {
            Point p = (Point) points.get(size - 1);
            if (i <= p.x) {
                return;
            }
            cgLine line = new cgLine(p.x, p.y, i, t);
            line.setAttribute(tempAttr);
            tempLayer.addShape(line);
        }
        points.add(new Point(i, t));
        this.repaint();
    }

    public void drawLine() {
        lineLayer.removeAllShapes();
        tempLayer.removeAllShapes();
        setPoint();
        // Needs a non-null traces array. x is the 1-based trace number, and y is the mute time
        // chosen by ProcessType.type. A trace stays at y = 0 if the type matches none of the three
        // cases.
        int np = traces.length;
        double[] xArray = new double[np];
        double[] yArray = new double[np];
        for (int i = 0; i < np; ++i) {
            xArray[i] = i + 1;
            if (ProcessType.type == ProcessType.inside_mute) {
                yArray[i] = traces[i].muteTime2;
            } else if (ProcessType.type == ProcessType.outside_mute) {
                yArray[i] = traces[i].muteTime1;
            } else if (ProcessType.type == ProcessType.mute) {
                yArray[i] = traces[i].muteTime1;
            }
        }
        cgPolyline line = new cgPolyline(np, xArray, yArray);
        line.setAttribute(attrLine);
        lineLayer.addShape(line);
        this.repaint();
    }

    /**
     * Each element of layers is a Vector of Points drawn as one polyline in the committed style. A
     * null list just clears the view.
     */
    public void drawLine(Vector layers) {
        lineLayer.removeAllShapes();
        tempLayer.removeAllShapes();
        if (layers == null) {
            this.repaint();
            return;
        }
        int size = layers.size();
        for (int i = 0; i < size; ++i) {
            Vector line = (Vector) layers.get(i);
            int np = line.size();
            double[] xArray = new double[np];
            double[] yArray = new double[np];
            for (int j = 0; j < np; ++j) {
                Point p = (Point) line.get(j);
                xArray[j] = p.x;
                yArray[j] = p.y;
            }
            cgPolyline polyLine = new cgPolyline(np, xArray, yArray);
            polyLine.setAttribute(attrLine);
            lineLayer.addShape(polyLine);
        }
        this.repaint();
    }

    private void setPoint() {
        int np = points.size();
        // A single pick sets only the mute time of its own trace, at index x - 1.
        if (np == 1) {
            Point p = (Point) points.get(0);
            int i = (int) p.x - 1;

            if (ProcessType.type == ProcessType.inside_mute) {
                traces[i].muteTime2 = p.y;
            } else if (ProcessType.type == ProcessType.outside_mute) {
                traces[i].muteTime1 = p.y;
            } else if (ProcessType.type == ProcessType.mute) {
                traces[i].muteTime1 = p.y;
            }
        } else {
            // interpolate the mute time linearly between consecutive picks
            for (int i = 1; i < points.size(); ++i) {
                Point p1 = (Point) points.get(i - 1);
                int i1 = (int) p1.x;
                float t1 = p1.y;
                Point p2 = (Point) points.get(i);
                int i2 = (int) p2.x;
                float t2 = p2.y;
                // Picks on the same trace are skipped, which also avoids dividing by zero.
                if (i1 == i2) {
                    continue;
                }
                // For example, picks (3, 100) and (5, 140) give a ratio of 20, so traces 3, 4 and
                // 5 (indexes 2 to 4) get 100, 120 and 140. Shared end points are written twice
                // with the same value.
                float ratio = (t2 - t1) / (i2 - i1);
                for (int j = i1; j <= i2; ++j) {
                    if (ProcessType.type == ProcessType.inside_mute) {
                        traces[j - 1].muteTime2 = t1 + (j - i1) * ratio;
                    } else if (ProcessType.type == ProcessType.outside_mute) {
                        traces[j - 1].muteTime1 = t1 + (j - i1) * ratio;
                    } else if (ProcessType.type == ProcessType.mute) {
                        traces[j - 1].muteTime1 = t1 + (j - i1) * ratio;
                    }
                }
            }
        }
        // The picks are consumed whether or not any trace changed. With no picks, no trace is
        // modified.
        points.clear();
    }

    public void clearAll() {
        lineLayer.removeAllShapes();
        clearTemp();
    }

    public void clearTemp() {
        tempLayer.removeAllShapes();
        points.clear();
        this.repaint();
    }

    /**
     * After this call the layers, attributes and point list are null, so no drawing method may be
     * called again.
     */
    public void dispose() {
        model = null;
        lineLayer = null;
        tempLayer = null;
        lineColor = null;
        attrLine = null;
        tempAttr = null;
        traces = null;
        points = null;
        System.gc();
    }
}
