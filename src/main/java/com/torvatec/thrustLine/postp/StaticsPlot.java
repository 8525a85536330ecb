/*
 * Reads a binary statics file of lines by points and sums each point's values over all lines into
 * the last line. It draws that summed curve as a red polyline with star symbols on a CommonPlot
 * view. Mouse handlers turn pixel positions into data coordinates. Pressing sets a start point,
 * dragging shows a guide line, and releasing after a drag replaces the summed values between the
 * two x positions with a straight line, then redraws and tells the listener. Moving the mouse
 * reports coordinates, plus the ID of any nearby point, and saveFile writes the summed line as
 * text; data, the bounds, the dx/dz tolerances and startX/startY are shared across these steps.
 */
package com.torvatec.thrustLine.postp;

import com.torvatec.Debug;
import com.torvatec.gui.plot.CommonPlot;
import com.torvatec.util.TorvaTecFormatter;
import com.torvatec.util.StreamReader;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgPolyline;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.StarSymbolPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;

public class StaticsPlot extends CommonPlot implements MouseListener, MouseMotionListener {

    /**
     * statusUpdate receives text for a status display, and staticsUpdate is called after each edit
     * of the curve.
     */
    public interface Listener {

        void statusUpdate(String message);
        void staticsUpdate();
    }
    private Listener listener;

    /**
     * Replaces any earlier listener; only one is held.
     */
    public void AddListener( Listener listener ) { 
        this.listener = listener;
    }

    /**
     * Only reads the file: no view is built and no mouse handlers are attached.
     */
    public StaticsPlot(String fileName) {
        if (!readFile(fileName))
            throw new IllegalArgumentException("Cannot read the statics file " + fileName);
    }

    public StaticsPlot(String fileName, int W, int H, Listener listener, int lineThickness ) {

        this.listener = listener;

        if (!readFile(fileName))
            throw new IllegalArgumentException("Cannot read the statics file " + fileName);
        init(W, H, lineThickness);
    }

    /**
     * The view is set 150 pixels narrower and 235 pixels shorter than the size given, and
     * lineThickness is stored before the first draw so later redraws reuse it.
     */
    private void init(int W, int H, int lineThickness ) {

        W -= 150;
        H -= 235;


        setViewSize(W, H);

        reverseModel(false);
        _plotView.addMouseListener(this);
        _plotView.addMouseMotionListener(this);

        this.lineThickness = lineThickness;
        drawLine(lineThickness);
        String vLabel = "Time (s)";
        String hLabel = "Horizontal Distance";
        buildView(xMin, zMin, xMax, zMax, vLabel, hLabel);
    }

    /**
     * Clears the layer first so redraws do not pile shapes on top of older ones.
     */
    public void drawLine() {
        _layer.removeAllShapes();
        drawLine(lineThickness);
    }
    
    /**
     * Only the last line, which readFile filled with the sums, is drawn, using a stroke twice
     * lineThickness, one symbol per point and a polyline through all of them.
     */
    private void drawLine( int lineThickness ) {

        int nLine = data.length;
        int nPoint = data[0].length;
        double X[] = new double[nPoint];
        double Y[] = new double[nPoint];

        cgGraphicAttribute attrLine = new cgGraphicAttribute();
        attrLine.setLineWidth( lineThickness * 2);
        attrLine.setLineColor(Color.red);

        StarSymbolPainter starPainter = new StarSymbolPainter();


        for (int ip = 0; ip < nPoint; ip++) {
            X[ip] = data[nLine - 1][ip][0];
            Y[ip] = data[nLine - 1][ip][1];

            cgSymbol symbol = new cgSymbol( X[ip], Y[ip], 10.0, 10.0, 5, starPainter, false, true);
            symbol.setAttribute(attrLine);
            _layer.addShape(symbol);
        }

        cgPolyline line = new cgPolyline( nPoint, X, Y) ;
        line.setAttribute(attrLine);
        _layer.addShape(line);
    }

    /**
     * Returns the first point lying within dx and dz of the position on both axes; after readFile
     * these tolerances are 1% of each padded span. Returns -1 if no point is that close.
     */
    private int findPoint(float x0, float y0) {
        int nLine = data.length;
        int nPoint = data[0].length;

        for (int ip = 0; ip < nPoint; ip++) {
            float x = data[nLine - 1][ip][0];
            float y = data[nLine - 1][ip][1];

            if (Math.abs(x - x0) < dx && Math.abs(y - y0) < dz) {
                return ip;
            }
        }
        return -1;
    }
    /**
     * Created once on the first drag and then moved, not rebuilt.
     */
    private cgLine tempLine = null;
    private cgGraphicAttribute attr = null;

    private void drawTempLine(float endX, float endY) {

        if (tempLine == null) {
            attr = new cgGraphicAttribute();
            attr.setLineStyle(4);
            attr.setLineWidth(2.0f);
            attr.setLineColor(Color.black);

            tempLine = new cgLine();
            tempLine.setAttribute(attr);
        } else {
            // Removes the previous guide so only one is shown.
            _layer.removeShape(tempLine);
        }

        tempLine.setLine(startX, startY, endX, endY);
        _layer.addShape(tempLine);
    }

    /**
     * Only points with startX <= x <= endX are changed, and only in the summed last line; the
     * per-line values stay the same. For a start of (100, 0.02) and an end of (200, 0.04), r =
     * 0.0002 and a point at x = 150 becomes 0.03.
     */
    private void updateLine(float endX, float endY) {

        int nLine = data.length - 1;
        int nPoint = data[0].length;
        float r = (endY - startY) / (endX - startX);

        for (int ip = 0; ip < nPoint; ip++) {
            float x = data[nLine][ip][0];

            if (startX <= x && x <= endX) {
                float y = startY + (x - startX) * r;
                data[nLine][ip][1] = y;
            }
        }

        _layer.removeAllShapes();
        drawLine(lineThickness);

        if (listener != null) {
            listener.staticsUpdate();
        }
    }

    public void mouseMoved(MouseEvent me) {
        // The scroll offset is added before the linear map over the full view limits: with xMin 0,
        // xMax 1000 and a width of 500, mx = 250 gives 500.
        int mx = me.getX() + _plotView.getViewPosition().x;
        int my = me.getY() + _plotView.getViewPosition().y;

        Dimension d = _plotView.getLimits();
        float xV = _xMin + (_xMax - _xMin) * (float) mx / (float) d.getWidth();
        float zV = _zMin + (_zMax - _zMin) * (float) my / (float) d.getHeight();

        int ip = findPoint(xV, zV);

        DecimalFormat format = TorvaTecFormatter.instance().getFormatter("Distance");

        if (ip == -1) {
            if( listener != null ) { 
                listener.statusUpdate(" Mouse at ( " + format.format(xV) + " , " + format.format(zV) + " ) ");
            }
        } else {
            if( listener != null ) { 
                // The ID shown comes from the first line's record for that point.
                listener.statusUpdate(" Mouse at ( " + format.format(xV) + " , " + format.format(zV) + " )    ShotID " +
                                      (int) data[0][ip][2]);
            }
        }
    }
    
    /**
     * Set by dragging, and lets mouseReleased edit the curve only after a drag, so a plain click
     * changes nothing.
     */
    boolean isDragged = false;
    public void mouseClicked(MouseEvent me) {
        
        // A right click clears the drag flag; the modifiers must equal the button-3 mask exactly.
        if (me.getModifiers() == MouseEvent.BUTTON3_MASK) {
            isDragged = false;
        }
    }

    public void mousePressed(MouseEvent me) {

        int mx = me.getX() + _plotView.getViewPosition().x;
        int my = me.getY() + _plotView.getViewPosition().y;

        Dimension d = _plotView.getLimits();
        float xV = _xMin + (_xMax - _xMin) * (float) mx / (float) d.getWidth();
        float zV = _zMin + (_zMax - _zMin) * (float) my / (float) d.getHeight();

        // Presses beyond the upper bounds are ignored, leaving the previous start point in place.
        if ( xV > _xMax || zV > _zMax) {
            return;
        }

        startX = xV;
        startY = zV;
    }

    public void mouseDragged(MouseEvent me) {

        int mx = me.getX() + _plotView.getViewPosition().x;
        int my = me.getY() + _plotView.getViewPosition().y;

        Dimension d = _plotView.getLimits();
        float xV = _xMin + (_xMax - _xMin) * (float) mx / (float) d.getWidth();
        float zV = _zMin + (_zMax - _zMin) * (float) my / (float) d.getHeight();

        drawTempLine(xV, zV);
        isDragged = true;
    }

    public void mouseReleased(MouseEvent me) {

        
        if( !isDragged )
            return;
        
        int mx = me.getX() + _plotView.getViewPosition().x;
        int my = me.getY() + _plotView.getViewPosition().y;

        Dimension d = _plotView.getLimits();
        float xV = _xMin + (_xMax - _xMin) * (float) mx / (float) d.getWidth();
        float zV = _zMin + (_zMax - _zMin) * (float) my / (float) d.getHeight();

        updateLine(xV, zV);
        isDragged = false;
    }

    public void mouseEntered(MouseEvent me) {
    }

    public void mouseExited(MouseEvent me) {
    }

    
    
    /**
     * The bounds are padded by readFile; dx and dz end up as the point-picking tolerances.
     */
    private float xMin, zMin, xMax, zMax, startX, startY, dx, dz;
    /**
     * Indexed [line][point] as {x, value, id}; after readFile the last line holds the summed
     * values.
     */
    public float[][][] data;
    private int lineThickness;

    /**
     * Expects two ints, the line and point counts, followed by one record per point per line, each
     * an int ID and three floats.
     */
    public boolean readFile(String fileName) {

        FileInputStream stream = null;
        try {
            stream = new FileInputStream(fileName);

            xMin = Float.POSITIVE_INFINITY;
            xMax = Float.NEGATIVE_INFINITY;
            zMin = Float.POSITIVE_INFINITY;
            zMax = Float.NEGATIVE_INFINITY;

            int nLine = StreamReader.readInt(stream);
            int nPoint = StreamReader.readInt(stream);

            // each point record holds one int and three floats
            if (nLine < 0 || nPoint < 0 ||
                (long) nLine * (long) nPoint * 16L > stream.getChannel().size()) {
                stream.close();
                throw new IOException("Invalid statics dimensions: " + nLine + " x " + nPoint);
            }

            // Read into a local array, taken as the plot's data only once the whole file is read,
            // so a file cut short leaves the statics already held as they were.
            float[][][] data = new float[nLine][nPoint][3];

            for (int il = 0; il < nLine; il++) {
                for (int ip = 0; ip < nPoint; ip++) {
                    int id = StreamReader.readInt(stream);
                    float x = StreamReader.readFloat(stream);
                    float y = StreamReader.readFloat(stream);
                    float z = StreamReader.readFloat(stream);

                    data[il][ip][0] = x;
                    // Keeps the first and third floats as x and value; the second float is not
                    // stored.
                    data[il][ip][1] = z;
                    data[il][ip][2] = id;

                    if (xMin > x) {
                        xMin = x;
                    }
                    if (xMax < x) {
                        xMax = x;
                    }
                }
            }
            // Sums each point over all lines into the last line's slot, so values of 0.01, 0.02
            // and 0.03 give 0.06; zMin and zMax come from these sums.
            for (int ip = 0; ip < nPoint; ip++) {
                float m = 0;

                for (int il = 0; il < nLine; il++) {
                    m += data[il][ip][1];
                }

                data[nLine - 1][ip][1] = m;

                if (zMin > m) {
                    zMin = m;
                }
                if (zMax < m) {
                    zMax = m;
                }
            } // ip
            this.data = data;

        } catch (Exception e) {
            // A failure returns false without replacing this.data.
            Debug.printStackTrace(e);
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }

        // Pads each range by 10% of its span on each side, then keeps 1% of the span as the pick
        // tolerance: x from 0 to 1000 gives bounds of -100 and 1100 and a dx of 10. A zero span
        // uses a padding of 1 and a tolerance of 0.1.
        dx = (xMax - xMin) * 0.1f;
        dz = (zMax - zMin) * 0.1f;

        if (dx == 0) {
            dx = 1;
        }
        if (dz == 0) {
            dz = 1;
        }

        xMin -= dx;
        xMax += dx;
        zMin -= dz;
        zMax += dz;

        dx /= 10;
        dz /= 10;

        return true;
    }

    /**
     * Returns false when the file cannot be written.
     */
    public boolean saveFile(String fileName) {

        // With nothing loaded, this writes no file and still returns true.
        if (data == null) {
            return true;
        }

        try {
            FileOutputStream stream = new FileOutputStream(fileName);
            PrintWriter writer = new PrintWriter(stream);

            int nLine = data.length;
            int nPoint = data[0].length;

            // Writes a header row of "1" and the point count, then one row per point of ID, x, a
            // zero, and the summed value.
            writer.println("1  " + nPoint);

            for (int ip = 0; ip < nPoint; ip++) {

                int id = (int) data[nLine - 1][ip][2];
                float x = data[nLine - 1][ip][0];
                float y = 0;
                float z = data[nLine - 1][ip][1];

                writer.println(id + "  " + x + "  " + y + "  " + z);


            }
            writer.flush();
            writer.close();

            stream.close();
        } catch (Exception e) {
            Debug.printStackTrace(e);
            return false;
        }
        return true;
    }
}
