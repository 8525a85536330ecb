/*
 * Brings lines from outside into the velocity model's line list held by view.layerdoc, limited to
 * the model rectangle that the constructor builds from the view.doc bounds. The public loaders
 * read a datum file, a source/receiver geometry file or a strand file, or take ready-made lines,
 * then rebuild each line's points on the model's x grid. Each line passes addToLineSet, which
 * rejects near-identical lines and inserts the rest in layer order. After at least one insertion
 * an undo set is recorded, the lines are marked dirty and the plot is redrawn. The rectangle is
 * computed once, so later changes to the view.doc bounds are not seen by an existing instance.
 */
package com.torvatec.velmod;

import com.torvatec.Debug;

import java.awt.Frame;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class ImportLineDoc {
    private VelmodView view;
    /**
     * Model extent with x on the horizontal axis and z on the vertical, used by checkMasterPoints
     * to drop lines that lie wholly outside the model.
     */
    private Rectangle2D.Float rectangle;

    public ImportLineDoc(VelmodView view) {
        this.view = view;
        float xmin = view.doc.xMin;
        float zmin = view.doc.zMin;
        float width = view.doc.xMax - view.doc.xMin;
        float height = view.doc.zMax - view.doc.zMin;
        // Rectangle2D takes a corner plus width and height, so xMin 0, xMax 10000, zMin 0, zMax
        // 5000 gives a 10000 by 5000 box at the origin.
        rectangle = new Rectangle2D.Float(xmin, zmin, width, height);
    }

    /**
     * A null result from loadLines2 skips conversion. The status bar is reset to zero on every
     * path.
     */
    public void loadDatum(String fileName) {
        Frame frame = JOptionPane.getFrameForComponent(view);
        ArrayList<Line> lineSet = view.layerdoc.filedoc.loadLines2(fileName, frame);
        if (lineSet != null) {
            ConvertToVelmodLayer(frame, lineSet);
        }
        view.statusUpdate(0f, "");
    }

    /**
     * Only lines with lineType 1 whose master points touch the model rectangle are converted; all
     * others are skipped without a message. Each kept line gets a fresh id, master points clipped
     * to the grid's x range, gridded real points smoothed once, and view points copied from the
     * real points, and only then is it inserted.
     */
    private void ConvertToVelmodLayer(Frame frame, ArrayList<Line> lineSet) {
        int n = lineSet.size();
        if (n == 0) {
            String err = "Warning: No line has been imported.";
            JOptionPane.showMessageDialog(frame, err, "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }
        String msg = "";
        boolean ok = false;
        for (int i = 0; i < n; i++) {
            Line line = lineSet.get(i);
            if (line.lineType == 1 && checkMasterPoints(line)) {
                line.id = view.layerdoc.getUniqueID();
                line.masterPoint = addMasterPoints(line);
                view.layerdoc.gridLine(line);
                view.layerdoc.smoothLine(line, 1);
                line.addViewPoint(line.realPoint);
                if (addToLineSet(line)) {
                    ok = true;
                } else {
                    // The number is the 1-based position in lineSet, so "Line3" names the third
                    // line read.
                    msg += "Line" + (i + 1) + " already exists.\n";
                }
            }
        }
        // Reached when nothing was inserted, whether lines were of another type, out of bounds or
        // duplicates; no undo set is recorded then.
        if (!ok) {
            String err = "Warning: All lines are out of model boundary or duplicate.";
            JOptionPane.showMessageDialog(frame, err, "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // An untouched msg has length 0, so this shows the dialog only when at least one duplicate
        // was reported.
        if (msg.length() > 1) {
            JOptionPane.showMessageDialog(frame, msg, "Warning", JOptionPane.WARNING_MESSAGE);
        }
        view.layerdoc.addUndoSet();
        view.layerdoc.lineDirty = true;
        view.plot.drawLines();
    }

    /**
     * Rejects duplicates first, then finds the layer at the line's second view point and inserts
     * the new line right after it, so the line needs at least two view points. With 5 layers, a
     * returned index of 2 inserts at 3, while a returned index of 4 becomes 5, which equals the
     * count and appends.
     */
    private boolean addToLineSet(Line line) {
        if (checkDuplicateMasterPoints(line))
            return false;
        Point p = line.getViewPoint(1);
        int iLayer = view.layerdoc.getTopLayerIndex(p.x, p.y, false);
        iLayer++;
        if (iLayer == -1 || iLayer == view.layerdoc.getLayerCount()) {
            view.layerdoc.lineSet.add(line);
        } else {
            view.layerdoc.lineSet.add(iLayer, line);
        }
        return true;
    }

    /**
     * Two lines count as the same when they share lineType and master point count and every pair
     * of master points at the same index differs by at most 0.1 in both x and y. For example,
     * (100, 50) matches (100.05, 50.08) but not (100.2, 50). The points are compared in order, so
     * the same points in reverse order are not a match.
     */
    private boolean checkDuplicateMasterPoints(Line line0) {
        int np0 = line0.getMasterPointCount();
        int nlayer = view.layerdoc.getLayerCount();
        for (int i = 0; i < nlayer; i++) {
            Line line = view.layerdoc.getLayer(i);
            if (line.lineType != line0.lineType)
                continue;
            int np = line.getMasterPointCount();
            if (np != np0)
                continue;
            boolean ok = true;
            for (int j = 0; j < np; j++) {
                Point p0 = line0.getMasterPoint(j);
                Point p = line.getMasterPoint(j);
                if (Math.abs(p0.x - p.x) > 0.1f || Math.abs(p0.y - p.y) > 0.1f) {
                    ok = false;
                    break;
                }
            }
            if (!ok)
                continue;
            return true;
        }
        return false;
    }

    /**
     * True as soon as any segment has an end inside the rectangle or crosses it. A line with fewer
     * than two master points has no segment and returns false.
     */
    private boolean checkMasterPoints(Line line) {
        int np = line.getMasterPointCount();
        for (int i = 1; i < np; i++) {
            Point p1 = line.getMasterPoint(i - 1);
            if (rectangle.contains(p1.x, p1.y))
                return true;
            Point p2 = line.getMasterPoint(i);
            if (rectangle.contains(p2.x, p2.y))
                return true;
            if (rectangle.intersectsLine(p1.x, p1.y, p2.x, p2.y))
                return true;
        }
        return false;
    }

    /**
     * The grid has nx + 1 nodes in x. surface holds a depth per node, and surfaceOk marks the
     * nodes the file set directly.
     */
    public void loadGeometry(String fileName) {
        int nx = view.doc.nx + 1;
        float[] surface = new float[nx];
        boolean[] surfaceOk = new boolean[nx];
        if (!loadGeometryFile(fileName, nx, surface, surfaceOk)) {
            view.statusUpdate(0f, "");
            return;
        }
        // At least one loaded depth must lie strictly between zMin and zMax; a depth equal to
        // either bound does not count.
        if (!checkGeometry(nx, surface, surfaceOk)) {
            Frame frame = JOptionPane.getFrameForComponent(view);
            String err = "Warning: Geometry is out model boundary.";
            JOptionPane.showMessageDialog(frame, err, "Warning", JOptionPane.WARNING_MESSAGE);
            view.statusUpdate(0f, "");
            return;
        }
        interpolateData(nx, surface, surfaceOk);
        // convert to view line
        float xmin = view.doc.xMin;
        float dx = view.doc.dx;
        Line line = new Line();
        line.id = view.layerdoc.getUniqueID();
        float x;
        // Every node becomes a real and a view point, and every tenth node a master point. With 25
        // nodes, the master points sit at nodes 0, 10 and 20, so the last node is a master point
        // only when its index is a multiple of 10.
        for (int i = 0; i < nx; i++) {
            x = xmin + dx * i;
            if (i % 10 == 0)
                line.addMasterPoint(x, surface[i]);
            line.addRealPoint(x, surface[i]);
            line.addViewPoint(x, surface[i]);
        }
        // Failure here can only mean a duplicate, and then no undo set is recorded.
        if (addToLineSet(line)) {
            view.layerdoc.addUndoSet();
            view.layerdoc.lineDirty = true;
            view.plot.drawLines();
        } else {
            Frame frame = JOptionPane.getFrameForComponent(view);
            String err = "Warning: Line already exists.";
            JOptionPane.showMessageDialog(frame, err, "Warning", JOptionPane.WARNING_MESSAGE);
        }
        view.statusUpdate(0f, "");
    }

    /**
     * Fills each node without data by linear interpolation between the nearest loaded nodes on its
     * left and right. surfaceOk is never updated, so filled values are never used as anchors for
     * later nodes.
     */
    private void interpolateData(int nx, float[] surface, boolean[] surfaceOk) {
        for (int i = 0; i < nx; i++) {
            if (surfaceOk[i])
                continue;
            int i1 = -1;
            int i2 = -1;
            for (int j = i - 1; j >= 0; j--) {
                if (surfaceOk[j]) {
                    i1 = j;
                    break;
                }
            }
            for (int j = i + 1; j < nx; j++) {
                if (surfaceOk[j]) {
                    i2 = j;
                    break;
                }
            }
            // Neither side has data only when no node was loaded at all, and then the array is
            // left as it is.
            if (i1 == -1 && i2 == -1)
                return;
            // only one side has data: take a second point from the same side to extrapolate
            if (i1 == -1) {
                for (int j = i2 + 1; j < nx; j++) {
                    if (surfaceOk[j]) {
                        i1 = j;
                        break;
                    }
                }
            } else if (i2 == -1) {
                for (int j = i1 - 1; j >= 0; j--) {
                    if (surfaceOk[j]) {
                        i2 = j;
                        break;
                    }
                }
            }
            // Between nodes 2 (z 10) and 5 (z 40), node 3 gets 10 + 1 * 30 / 3 = 20. When only one
            // node has data, the later branches copy its depth unchanged.
            if (i1 != -1 && i2 != -1) {
                float z1 = surface[i1];
                float z2 = surface[i2];
                surface[i] = z1 + (i - i1) * (z2 - z1) / (i2 - i1);
            } else if (i1 != -1) {
                surface[i] = surface[i1];
            } else if (i2 != -1) {
                surface[i] = surface[i2];
            }
        }
    }

    /**
     * Expected format: a count line, then per record a line "is nr", a line "sx sz" and nr lines
     * "ir rx rz". Both source and receiver positions mark surface nodes, and later records
     * overwrite earlier ones at the same node. Returns false after an error dialog if any read or
     * parse fails, so nothing from a partly read file is imported.
     */
    private boolean loadGeometryFile(String fileName, int nx, float[] surface, boolean[] surfaceOk) {
        view.statusUpdate(" Wait, loading geometry data...");
        float xmin = view.doc.xMin;
        float dx = view.doc.dx;
        BufferedReader reader = null;
        try {
            String line = null;
            StringTokenizer stk = null;
            reader = new BufferedReader(new FileReader(fileName));
            line = reader.readLine();
            stk = new StringTokenizer(line);
            int ns = Integer.parseInt(stk.nextToken());
            int is, ir;
            float sx, sz, rx, rz;
            int ix;
            for (int i = 0; i < ns; i++) {
                // Progress is (i + 1) / ns, so it reaches 1 on the last record.
                view.statusUpdate((1f + i) / ns);
                line = reader.readLine();
                stk = new StringTokenizer(line);
                is = Integer.parseInt(stk.nextToken());
                int nr = Integer.parseInt(stk.nextToken());
                line = reader.readLine();
                stk = new StringTokenizer(line);
                sx = Float.parseFloat(stk.nextToken());
                sz = Float.parseFloat(stk.nextToken());
                // The cast truncates toward zero. With xmin 0 and dx 25, sx 60 maps to node 2, and
                // a position less than one dx left of xmin still maps to node 0.
                ix = (int) ((sx - xmin) / dx);
                if (ix >= 0 && ix < nx) {
                    surface[ix] = sz;
                    surfaceOk[ix] = true;
                }
                for (int j = 0; j < nr; j++) {
                    line = reader.readLine();
                    stk = new StringTokenizer(line);
                    ir = Integer.parseInt(stk.nextToken());
                    rx = Float.parseFloat(stk.nextToken());
                    rz = Float.parseFloat(stk.nextToken());
                    ix = (int) ((rx - xmin) / dx);
                    if (ix >= 0 && ix < nx) {
                        surface[ix] = rz;
                        surfaceOk[ix] = true;
                    }
                }
            }
        } catch (Exception ex) {
            // A missing line, a missing token or a bad number all end up here.
            Debug.printStackTrace(ex);
            JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(view),
                    "Error: To load geometry \n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        } finally {
            // Runs on both paths. reader is still null if opening the file failed.
            Debug.closeQuietly(reader);
        }
        return true;
    }

    private boolean checkGeometry(int nx, float[] surface, boolean[] surfaceOk) {
        float zmin = view.doc.zMin;
        float zmax = view.doc.zMax;
        float y;
        for (int i = 0; i < nx; i++)
            if (surfaceOk[i]) {
                y = surface[i];
                if (y > zmin && y < zmax)
                    return true;
            }
        return false;
    }

    /**
     * Uses the same conversion as loadDatum, so its lineType and bounds filters also apply to
     * strands.
     */
    public void loadStrands(String fileName) {
        Frame frame = JOptionPane.getFrameForComponent(view);
        ArrayList lineSet = loadRmsStrands(fileName, frame);

        if (lineSet != null) {
            ConvertToVelmodLayer(frame, lineSet);
        }
        view.statusUpdate(0f, "");
    }

    /**
     * Format: a header whose second token is the layer count. Each layer then has one ignored
     * line, a line whose second token is the point count, that many "x y" lines, and a line whose
     * second token counts trailing lines that are read and discarded. Any parse failure discards
     * the whole set.
     */
    private ArrayList loadRmsStrands(String fileName, Frame frame) {
        view.statusUpdate(" Wait, loading RMS strands...");
        float xmin = view.doc.xMin;
        float dx = view.doc.dx;
        ArrayList lineSet = new ArrayList();
        BufferedReader reader = null;
        try {
            String line = null;
            String token = null;
            StringTokenizer tokenizer = null;
            reader = new BufferedReader(new FileReader(fileName));
            line = reader.readLine();  // title
            tokenizer = new StringTokenizer(line);
            token = tokenizer.nextToken();  // Comment:
            int nLayer = Integer.parseInt(tokenizer.nextToken());
            for (int i = 0; i < nLayer; i++) {
                view.statusUpdate((1f + i) / nLayer);
                line = reader.readLine();  // Interface:
                Line layer = new Line();
                line = reader.readLine();
                tokenizer = new StringTokenizer(line);
                token = tokenizer.nextToken();  // Segment
                int np = Integer.parseInt(tokenizer.nextToken());
                for (int j = 0; j < np; j++) {
                    line = reader.readLine();
                    tokenizer = new StringTokenizer(line);
                    float x = Float.parseFloat(tokenizer.nextToken());
                    float y = Float.parseFloat(tokenizer.nextToken());
                    // x is a grid index and y is in km. With xmin 0 and dx 25, the pair (4, 1.5)
                    // becomes (100, 1500).
                    x = xmin + x * dx;
                    y *= 1000;   // km to meter
                    layer.addMasterPoint(x, y);
                }

                line = reader.readLine();  // Comment: line length
                tokenizer = new StringTokenizer(line);
                token = tokenizer.nextToken();
                np = Integer.parseInt(tokenizer.nextToken());
                for (int j = 0; j < np; j++) {
                    line = reader.readLine();  // point
                }
                lineSet.add(layer);
            }
        } catch (Exception e) {
            Debug.printStackTrace(e);
            JOptionPane.showMessageDialog(frame,
                    "Error: To load lines \n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            // Null tells loadStrands to skip conversion.
            lineSet = null;
        } finally {
            Debug.closeQuietly(reader);
        }
        view.statusUpdate(0f, "");
        return lineSet;
    }

    /**
     * Takes lines already in model form and rebuilds each one by lineType 1 to 5; other types are
     * skipped. The bounds test comes before the type check, so out-of-bounds lines of any type are
     * silently ignored.
     */
    public void ConvertLayerToLayer(ArrayList lineSet) {
        int n = lineSet.size();
        if (n == 0) {
            Frame frame = JOptionPane.getFrameForComponent(view);
            String err = "Warning: No line has been imported.";
            JOptionPane.showMessageDialog(frame, err, "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }
        String msg = "";
        boolean ok = false;
        for (int i = 0; i < n; i++) {
            Line line = (Line) lineSet.get(i);
            if (checkMasterPoints(line)) {
                if (line.lineType == 1) {
                    line = addLayer1(line);
                } else if (line.lineType == 2) {
                    line = addLayer2(line);
                } else if (line.lineType == 3) {
                    line = addLayer3(line);
                } else if (line.lineType == 4) {
                    line = addLayer4(line);
                } else if (line.lineType == 5) {
                    line = addLayer5(line);
                } else
                    continue;
                // addLineHeader copied the source id, so the fresh id must be set after the
                // addLayer call.
                line.id = view.layerdoc.getUniqueID();
                if (addToLineSet(line)) {
                    ok = true;
                } else {
                    msg += "Line" + (i + 1) + " already exists.\n";
                }
            }
        }
        if (!ok) {
            Frame frame = JOptionPane.getFrameForComponent(view);
            String err = "Warning: All lines are out of model boundary or duplicate.";
            JOptionPane.showMessageDialog(frame, err, "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (msg.length() > 1) {
            Frame frame = JOptionPane.getFrameForComponent(view);
            JOptionPane.showMessageDialog(frame, msg, "Warning", JOptionPane.WARNING_MESSAGE);
        }
        view.layerdoc.addUndoSet();
        view.layerdoc.lineDirty = true;
        view.plot.drawLines();
    }

    /**
     * Copies only the attributes and links of line0, not its point lists.
     */
    private void addLineHeader(Line line0, Line line) {
        line.id = line0.id;
        line.lineType = line0.lineType;
        line.overlap = line0.overlap;
        line.cutByTopLine = line0.cutByTopLine;
        line.cutByBottomLine = line0.cutByBottomLine;
        line.leftFaultID = line0.leftFaultID;
        line.rightFaultID = line0.rightFaultID;
        line.topLineID = line0.topLineID;
        line.bottomLineID = line0.bottomLineID;
    }

    /**
     * Keeps master points whose x lies within xmin to xmin + dx * nx, the last grid node. Where a
     * segment crosses a bound from left to right, it adds the crossing point. For example, (-100,
     * 0) to (100, 200) with xmin 0 gives y = 0 + 100 * 200 / 200 = 100, and (0, 100) is put first.
     * The crossing is added only when p1.x < p2.x.
     */
    private ArrayList addMasterPoints(Line line0) {
        int nx = view.doc.nx;
        float xmin = view.doc.xMin;
        float dx = view.doc.dx;
        float xmax = xmin + dx * nx;
        ArrayList masterPoint = new ArrayList();
        int np = line0.getMasterPointCount();
        for (int i = 0; i < np; i++) {
            Point p = line0.getMasterPoint(i);
            if (p.x >= xmin && p.x <= xmax) {
                masterPoint.add(p);
            }
        }
        for (int i = 1; i < np; i++) {
            Point p1 = line0.getMasterPoint(i - 1);
            Point p2 = line0.getMasterPoint(i);
            if (p1.x < xmin && xmin < p2.x) {
                float y = p1.y + (xmin - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
                masterPoint.add(0, new Point(xmin, y));
            }
            if (p1.x < xmax && xmax < p2.x) {
                float y = p1.y + (xmax - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
                masterPoint.add(new Point(xmax, y));
            }
        }
        return masterPoint;
    }

    /**
     * Resamples line0 at all nx + 1 grid nodes into line. Nodes outside line0's x range are
     * extrapolated from its first or last segment. ip keeps the search moving forward, which
     * relies on the x values rising along line0. line0 needs at least two points.
     */
    private void addPoints(ArrayList line0, ArrayList line) {
        int nx = view.doc.nx;
        float xmin = view.doc.xMin;
        float dx = view.doc.dx;
        int np = line0.size();
        Point p01 = (Point) line0.get(0);
        Point p02 = (Point) line0.get(np - 1);
        Point p1 = null;
        Point p2 = null;
        float x, y;
        int ip = 1;
        for (int ix = 0; ix <= nx; ix++) {
            x = xmin + dx * ix;
            if (x <= p01.x) {
                p1 = (Point) line0.get(0);
                p2 = (Point) line0.get(1);
            } else if (x >= p02.x) {
                p1 = (Point) line0.get(np - 2);
                p2 = (Point) line0.get(np - 1);
            } else {
                for (int i = ip; i < np; i++) {
                    p1 = (Point) line0.get(i - 1);
                    p2 = (Point) line0.get(i);
                    if (x >= p1.x && x <= p2.x) {
                        ip = i;
                        break;
                    }
                }
            }
            // Example: p1 (0, 10) and p2 (100, 30) at x 25 give y = 10 + 25 * 20 / 100 = 15.
            y = p1.y + (x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
            line.add(new Point(x, y));
        }
    }

    /**
     * Master points are clipped, and both real and view points are resampled with extrapolation to
     * the full grid.
     */
    private Line addLayer1(Line line0) {
        Line line = new Line();
        addLineHeader(line0, line);
        line.masterPoint = addMasterPoints(line0);
        addPoints(line0.realPoint, line.realPoint);
        addPoints(line0.viewPoint, line.viewPoint);
        return line;
    }

    /**
     * Real points cover the full grid. View points are made only at nodes within the first and
     * last view point's x range, so they are not extrapolated.
     */
    private Line addLayer2(Line line0) {
        Line line = new Line();
        addLineHeader(line0, line);
        line.masterPoint = addMasterPoints(line0);
        addPoints(line0.realPoint, line.realPoint);
        int nx = view.doc.nx;
        float xmin = view.doc.xMin;
        float dx = view.doc.dx;
        float xmax = xmin + dx * nx;
        int np = line0.getViewPointCount();
        Point p01 = line0.getViewPoint(0);
        Point p02 = line0.getViewPoint(np - 1);
        Point p1 = null;
        Point p2 = null;
        float x, y;
        int ip = 1;
        for (int ix = 0; ix <= nx; ix++) {
            x = xmin + dx * ix;
            // A node outside the span is skipped, so p1 and p2 are always set before the division
            // below.
            if (x < p01.x || x > p02.x) {
                continue;
            }
            for (int i = ip; i < np; i++) {
                p1 = line0.getViewPoint(i - 1);
                p2 = line0.getViewPoint(i);
                if (x >= p1.x && x <= p2.x) {
                    ip = i;
                    break;
                }
            }
            y = p1.y + (x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
            line.addViewPoint(x, y);
        }
        return line;
    }

    /**
     * The clipped master points are extended by extendMasterLine before gridding, and view points
     * are copied from the gridded real points. setLineMinMax runs after them, since it comes after
     * the points are built.
     */
    private Line addLayer3(Line line0) {
        Line line = new Line();
        addLineHeader(line0, line);

        line.masterPoint = addMasterPoints(line0);

        ArrayList masterLine = view.layerdoc.extendMasterLine(line.getMasterPoint(), true, true);

        view.layerdoc.objectdoc.gridObjectLayer(line, masterLine);
        view.layerdoc.smoothObjectLayer(line, 1);
        view.layerdoc.objectdoc.setLineLength(line);
        line.addViewPoint(line.realPoint);

        view.layerdoc.objectdoc.setLineMinMax(line);
        view.layerdoc.objectdoc.setForwardBackwardLine(line);

        return line;
    }

    /**
     * Master points are copied unclipped, then gridded and smoothed once by objectdoc before view
     * points and bounds are set.
     */
    private Line addLayer4(Line line0) {
        Line line = new Line();
        addLineHeader(line0, line);

        line.addMasterPoint(line0.masterPoint);

        view.layerdoc.objectdoc.gridObject(line, line.masterPoint);
        view.layerdoc.objectdoc.smoothLine(line, 1);
        line.addViewPoint(line.realPoint);

        view.layerdoc.objectdoc.setLineMinMax(line);
        view.layerdoc.objectdoc.setObjectForwardBackwardLine(line);

        return line;
    }

    /**
     * Master, real and view points are all copied straight from line0's master points, with no
     * gridding or clipping.
     */
    private Line addLayer5(Line line0) {
        Line line = new Line();
        addLineHeader(line0, line);
        line.addMasterPoint(line0.masterPoint);
        line.addRealPoint(line0.masterPoint);
        line.addViewPoint(line0.masterPoint);
        view.layerdoc.objectdoc.setLineMinMax(line);
        return line;
    }
}
