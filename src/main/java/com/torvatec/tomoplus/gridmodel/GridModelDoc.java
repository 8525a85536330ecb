/*
 * Loads a velocity grid from a text file whose header gives nx, nz, dx, an optional dz, x0, z0 and
 * a unit code, followed by the cell values, and derives from it an air-velocity cutoff plus the
 * minimum/maximum range used for display. Ray paths, reflectors and datum points are read from
 * binary streams through StreamReader, an SRD polyline from text, and shot/receiver geometry from
 * either two geometry files or one text file. openGrid has to run before openReflector and
 * load_srd, which use the grid's x extent, and before openRay, which checks the grid's distance
 * unit. A StatusListener, when set, receives progress, and saveGrid writes the grid back in the
 * seven-field header format.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.Document;
import com.torvatec.gui.util.StatusListener;
import com.torvatec.segy.ShotReceiverReader;
import com.torvatec.util.Debug;
import com.torvatec.util.DistanceUnit;
import com.torvatec.util.Point;
import com.torvatec.util.StreamReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * GridModelDoc class
 *
 */

public class GridModelDoc extends Document {

    // interface for add grid info
    protected int nx, nz;
    /**
     * Built from iunit in readGridFile, so getUnit needs a grid to have been read first.
     */
    protected DistanceUnit distanceUnit;
    protected float dx, dz;
    protected float x0, z0;
    /**
     * Raw unit code from the header; calcVelocityRange filters by it: 30 and above skips
     * non-positive cells, 10 to 29 counts every cell, below 10 skips cells at or below
     * airVelocity.
     */
    protected int iunit;

    /**
     * Row-major by depth row: cell (ix, iz) is at nx * iz + ix, for nx * nz entries in all.
     */
    protected float[] grid;
    protected int cellCount = 0;
    protected float width = 0;
    protected float height = 0;
    /**
     * Zero doubles as "not yet computed": getMinVelocity and getMaxVelocity call calcVelocityRange
     * lazily when they see it.
     */
    protected float minVelocity = 0;
    protected float maxVelocity = 0;

    protected String fileName;

    protected float lineThickness = 2f;

    private Linedata[] rayLines = null;
    private Linedata[] reflectorLines = null;

    private StatusListener statusListener; // for showing reading progress

    /**
     * Must be set before the grid is read; readGridFile then forces airVelocity to -1, so only
     * cells at or below -1 are left out of the range.
     */
    public boolean isRayDensity = false; // if last method for obtin grid for ray density;

    public boolean isVeloRangeOpen = false;
    /**
     * These starting values only matter until a grid is read; readGridFile replaces the view range
     * with the filtered data range, and setViewRange can override it afterwards.
     */
    private float viewMinVelocity = 100000;
    /**
     * Unwidened filtered range, kept apart from minVelocity/maxVelocity, which get widened when
     * the range is flat.
     */
    private float originalMin;
    private float viewMaxVelocity = 0;
    private float originalMax;

    /**
     * Reset at the start of each reflector, so after reading they describe only the last reflector
     * in the file.
     */
    private float reflectorXmin;
    private float reflectorZmin;
    private float reflectorXmax;
    private float reflectorZmax;

    // For Data
    private int np;
    private float[] px; // x
    private float[] py; // y

    // For SRD
    public Vector srd;
    public float srdZmin, srdZmax, srdXmin, srdXmax;
    /**
     * Set by load_srd when any raw SRD point falls outside the grid's x or z extent.
     */
    public boolean outModel; // is srd, extra of model

    public int modelSmoothPoinX = 5, modelSmoothPoinZ = 5;

    /**
     * Cutoff at or below which cells are treated as air and left out of the velocity range; chosen
     * from the unit code in readGridFile.
     */
    public float airVelocity;

    /**
     * Lists of Point filled by loadGeometry or loadGeometryFromAllGeom; null after a failed text
     * load.
     */
    public ArrayList shots, receivers;


    /**
     * constructor
     */
    public GridModelDoc() {
    }

    public GridModelDoc(String file) throws Exception {
        openGrid(file);
    }

    /**
     * The unit argument is not used; this behaves like the single-argument constructor.
     */
    public GridModelDoc(String file, int unit) throws Exception {
        openGrid(file);
    }

    /**
     * The flag is assigned before openGrid because readGridFile reads it to choose the air cutoff.
     */
    public GridModelDoc(String file, boolean is) throws Exception {
        isRayDensity = is;
        openGrid(file);
    }

    public GridModelDoc(String file, StatusListener sl) throws Exception{
        addStatusListener(sl);
        openGrid(file);
    }

    public void addStatusListener(StatusListener sl) {
        statusListener = sl;
    }

    public void setVeloRangeOpen(boolean b) {
        isVeloRangeOpen = b;
    }

    public void setViewRange(float min, float max) {
        viewMinVelocity = min;
        viewMaxVelocity = max;
    }

    /**
     * Recomputes the range from the grid using the iunit filter. Example with iunit 1 (air 340)
     * and cells {0, 1500, 3000}: 0 is skipped, giving 1500..3000. If every counted cell is 2000,
     * the range is widened to 1800..2200. If no cell passes the filter, both ends fall back to
     * airVelocity, and originalMin/originalMax keep the infinities.
     */
    public void calcVelocityRange() {
        float min = Float.POSITIVE_INFINITY;
        float max = Float.NEGATIVE_INFINITY;
        float f;

        for (int i = 0; i < cellCount; i++) {
            f = grid[i];
            if (iunit >= 30) {
                if (f <= 0) continue;
            } else if (iunit >= 10) {
                // every value counts
            } else { // iunit < 10
                if (f <= airVelocity) continue;
            }

            if (f > max) max = f;

            if (f < min) min = f;
        }

        originalMin = min;
        originalMax = max;

        if (Float.isInfinite(min) || Float.isInfinite(max)) {
            min = airVelocity;
            max = airVelocity;
        }

        // A zero-width range is widened by ten percent each way, so the display still has a span
        // to spread its colors across.
        if (Math.abs(max - min) < 0.000001f) { // zero
            minVelocity = min * 0.9f;
            maxVelocity = max * 1.1f;
        } else {
            minVelocity = min;
            maxVelocity = max;
        }
    }

    /**
     * getLineThickness method
     *
     * @return a value
     */
    public float getLineThickness() {
        return lineThickness;
    }

    public Linedata[] getRayLines() {
        return rayLines;
    }

    public Linedata[] getReflectorLines() {
        return reflectorLines;
    }

    /**
     * close method
     *
     */
    public void close() {
        // Clears the grid geometry and the ray/reflector overlays, and drops the listener before
        // the Document base class closes.
        grid = null;
        fileName = null;
        nz = 0;
        nx = 0;
        z0 = x0 = 0f;
        dx = 0f;
        cellCount = 0;
        width = height = 0f;
        rayLines = null;
        reflectorLines = null;
        statusListener = null;
        super.close();
    }

    /**
     * dispose method
     *
     */
    public void dispose() {
        close();
        super.dispose();
    }

    /**
     * getCellWidth method
     *
     * @return a value
     */
    public float getCellWidth() {
        return dx;
    }

    /**
     * getCellHeight method
     *
     * @return a value
     */
    public float getCellHeight() {
        return dz;
    }

    /**
     * getGrid
     *
     * @return grid
     */
    public float[] getGrid() {
        return grid;
    }

    /**
     * getMaxVelocity method
     *
     * @return a value
     */
    public float getMaxVelocity() {
        // Lazy: a stored zero triggers a full recompute from the grid.
        if (maxVelocity == 0) calcVelocityRange();
        return maxVelocity;
    }

    /**
     * getColumns
     *
     * @return nx
     */
    public int getColumns() {
        return nx;
    }

    /**
     * getXMax method
     *
     * @return a value
     */
    public float getXMax() {
        // Right edge of the last column, e.g. x0 10, dx 5, nx 4 gives 30.
        return x0 + dx * nx;
    }

    /**
     * getXMin method
     *
     * @return a value
     */
    public float getXMin() {
        return x0;
    }

    // get X min z for wave reflector.
    public float getReflectorXmin() {
        return reflectorXmin;
    }

    public float getReflectorXmax() {
        return reflectorXmax;
    }

    public float getReflectorZmin() {
        return reflectorZmin;
    }

    public float getReflectorZmax() {
        return reflectorZmax;
    }

    /**
     * getRows method
     *
     * @return nz
     */
    public int getRows() {
        return nz;
    }

    /**
     * getZMax method
     *
     * @return a value
     */
    public float getZMax() {
        return z0 + dz * nz;
    }

    /**
     * getZMin method
     *
     * @return a value
     */
    public float getZMin() {
        return z0;
    }

    public DistanceUnit getDistanceUnit() {
        return distanceUnit;
    }

    public int getUnit() {
        return distanceUnit.getValue();
    }

    /**
     * getViewMinVelocity method
     *
     * @return a value
     */
    public float getViewMinVelocity() {
        return viewMinVelocity;
    }

    public float getViewMaxVelocity() {
        return viewMaxVelocity;
    }


    /**
     * getMinVelocity method
     *
     * @return a value
     */
    public float getMinVelocity() {
        if (minVelocity == 0) calcVelocityRange();
        return minVelocity;
    }

    /**
     * getVelocity method
     *
     * @param x a float
     * @param z a float
     * @return a value
     */
    public float getVelocity(float x, float z) {
        // Nearest-cell lookup by truncation, with no interpolation. Example with x0 0, dx 10, nx
        // 5: x 27 gives column 2, x 100 gives 10, which is clamped to 4. The int cast truncates
        // toward zero, so x -3 already gives 0 before clamping.
        int ix, iz, i;

        x -= x0;
        z -= z0;

        ix = (int) (x / dx);
        if (ix < 0) ix = 0;
        if (ix > nx - 1) ix = nx - 1;

        iz = (int) (z / dz);
        if (iz < 0) iz = 0;
        if (iz > nz - 1) iz = nz - 1;

        i = nx * iz + ix;

        return grid[i];
    }

    /**
     * getGridName method
     *
     * @return fileName String
     */
    public String getGridName() {
        return fileName;
    }

    /**
     * openGrid method
     *
     * @param f a String
     * @throws Exception Occures when error happens.
     */
    public void openGrid(String f) throws Exception {
        File file;

        fileName = f;
        // Overlays and SRD from the previous grid are dropped so they are never shown against a
        // new grid.
        rayLines = null;
        reflectorLines = null;
        srd = null;

        file = new File(f);
        if (!file.exists()) throw new Exception("File \"" + f + "\" not found.");

        if (!file.canRead()) throw new Exception("No permission to read file \"" + f + "\".");

        if (file.isDirectory()) throw new Exception("File \"" + f + "\" is a directory.");

        // Parsing happens before super.open, so a parse exception stops the Document from being
        // opened on this file.
        readGridFile(f);

        super.open(f);
    }

    public void openRay(String f) throws Exception {
        File file;

        rayLines = null;

        file = new File(f);
        if (!file.exists()) throw new Exception("File \"" + f + "\" not found.");

        if (!file.canRead()) throw new Exception("No permission to read file \"" + f + "\".");

        if (file.isDirectory()) throw new Exception("File \"" + f + "\" is a directory.");

        readRayPath(f);
    }

    public void openReflector(String f) throws Exception {
        File file;

        reflectorLines = null;

        file = new File(f);
        if (!file.exists()) throw new Exception("File \"" + f + "\" not found.");

        if (!file.canRead()) throw new Exception("No permission to read file \"" + f + "\".");

        if (file.isDirectory()) throw new Exception("File \"" + f + "\" is a directory.");

        readReflector(f);
    }

    /**
     * Parses the header and cell values, then sets airVelocity, the view range and the display
     * range. A header with exactly seven tokens carries dz; any other count is read as the
     * six-field form with dz equal to dx.
     */
    private void readGridFile(String filename) throws Exception {
        BufferedReader reader;
        StringTokenizer token;
        boolean hasDz;
        String msg = null;
        String line;
        int zi;

        reader = new BufferedReader(new FileReader(filename));
        try {

        line = reader.readLine();
        if (line == null) {
            msg = "Input Model File is not right";
            throw new Exception(msg);
        }

        token = new StringTokenizer(line.trim());
        // Example: "100 50 10 0 0 1" has six tokens, so dz becomes 10 and the last token is the
        // unit.
        hasDz = (token.countTokens() == 7) ? true : false;

        nx = Integer.parseInt(token.nextToken().trim());
        nz = Integer.parseInt(token.nextToken().trim());
        dx = Float.parseFloat(token.nextToken().trim());
        // Zero sizes are rejected here, before any array is allocated.
        if ( nx == 0 ) { // zero
            reader.close();
            throw new Exception("nx is zero");
        }

        if ( nz == 0 ) { // zero
            reader.close();
            throw new Exception("nz is zero");
        }

        if (dx == 0 ) { // zero
            reader.close();
            throw new Exception("dx is zero");
        }

        if (hasDz) {
            dz = Float.parseFloat(token.nextToken().trim());
        } else {
            dz = dx;
        }


        x0 = Float.parseFloat(token.nextToken().trim());
        z0 = Float.parseFloat(token.nextToken().trim());

        iunit = Integer.parseInt(token.nextToken().trim());
        distanceUnit = new DistanceUnit(iunit);
        // The DistanceUnit object is built before this check, but the exception still stops the
        // read.
        if (iunit == 0) {
            reader.close();
            throw new Exception("Distance Unit is zero");
        }

        cellCount = nx * nz;
        width = dx * nx;
        height = dz * nz;
        grid = new float[cellCount];

        // zi runs across lines, so values may wrap over any number of lines. Fewer than nx * nz
        // values leave trailing cells at 0; more throw ArrayIndexOutOfBoundsException.
        zi = 0;
        line = reader.readLine();
        while (line != null) {
            token = new StringTokenizer(line.trim());
            int k = token.countTokens();
            for (int i = 0; i < k; i++) {
                grid[zi++] = Float.parseFloat(token.nextToken().trim());
            }
            line = reader.readLine();
        }
        Debug.printMessage("Number of Cells in Model : " + cellCount);

        } finally {
            reader.close();
        }
        // Cutoff by unit value: 1 gives 340, 2 gives 1116, 3 gives 0.34, and 10 or above gives
        // negative infinity, so no cell is excluded. Values 4 to 9 leave airVelocity as it was
        // before the read.
        if (distanceUnit.getValue() == 0) {
            airVelocity = grid[0];
        } else if (distanceUnit.getValue() == 1) {
            airVelocity = 340;
        } else if (distanceUnit.getValue() == 2) {
            airVelocity = 1116;
        } else if (distanceUnit.getValue() == 3) {
            airVelocity = 0.34f;
        } else if (distanceUnit.getValue() >= 10) {
            airVelocity = Float.NEGATIVE_INFINITY;
        }

        if (isRayDensity) airVelocity = -1;

        // Same filtering as the below-10 branch of calcVelocityRange, but applied for every unit,
        // so the view range starts equal to the data range.
        viewMaxVelocity = Float.NEGATIVE_INFINITY;
        viewMinVelocity = Float.POSITIVE_INFINITY;

        for (int i=0; i<cellCount; i++) {
            if (grid[i] <= airVelocity) continue;

            if (grid[i] > viewMaxVelocity) viewMaxVelocity = grid[i];

            if (grid[i] < viewMinVelocity) viewMinVelocity = grid[i];
        }

        originalMin = viewMinVelocity;
        originalMax = viewMaxVelocity;

        Debug.printMessage("Unit="+iunit+" range ("+originalMin+","+originalMax+")");

        isVeloRangeOpen = false;

        // Flat ranges are widened the same way as in calcVelocityRange.
        if (Math.abs(originalMax - originalMin) < 0.000001f) { // zero
            minVelocity = originalMin * 0.9f;
            maxVelocity = originalMax * 1.1f;
        } else {
            minVelocity = originalMin;
            maxVelocity = originalMax;
        }
    }

    /**
     * Binary layout: int ray count, int unit code, then for each ray an int point count followed
     * by that many x,z float pairs.
     */
    private void readRayPath(String rayPathFileName) throws Exception {
        File file = new File(rayPathFileName);
        FileInputStream stream = new FileInputStream(file);
        try {
        int ns = 0;

        ns = StreamReader.readInt(stream);

        int unitVal = StreamReader.readInt(stream);
        DistanceUnit fileUnit = new DistanceUnit(unitVal);

        // A unit mismatch throws before anything is allocated, leaving rayLines null as set by
        // openRay.
        if ( !fileUnit.equals(distanceUnit) ) {
            throw new Exception("Raypath file uses different distance unit");
        }

        if (statusListener != null) {
            statusListener.statusBegin();
        }

        String updateMsg = "Reading raypath file ...";

        rayLines = new Linedata[ns];
        for (int i = 0; i < ns; i++) {
            if (statusListener != null) {
                // Fraction of rays started, e.g. ray 3 of 4 reports 0.75.
                statusListener.statusUpdate( (float) i / ns, updateMsg);
            }

            rayLines[i] = new Linedata();

            int pointCount = 0;

            pointCount = StreamReader.readInt(stream);

            rayLines[i].points = new Point[pointCount];
            float x = 0.0f;
            float y = 0.0f;
            for (int j = 0; j < pointCount; j++) {
                x = StreamReader.readFloat(stream);
                y = StreamReader.readFloat(stream);

                rayLines[i].points[j] = new Point(x, y);
            }
        }

        if (statusListener != null) {
            statusListener.statusUpdate(1f, updateMsg);
        }


        if (statusListener != null) {
            statusListener.statusComplete();
        }

        } finally {
            stream.close();
        }
    }

    /**
     * Binary layout: int reflector count, then for each reflector an int point count and that many
     * x,z float pairs, with each reflector stretched to the grid's full x extent.
     */
    private void readReflector(String reflectorFileName) throws Exception {
        File file = new File(reflectorFileName);
        FileInputStream stream = new FileInputStream(file);
        try {
        String msg = null;

        int nfl = 0;
        msg = "Error reading nfl value.";
        nfl = StreamReader.readInt(stream);

        if (statusListener != null) {
            statusListener.statusBegin();
        }

        String updateMsg = "Reading reflector file ...";

        reflectorLines = new Linedata[nfl];
        for (int i = 0; i < nfl; i++) {
            reflectorXmin = Float.POSITIVE_INFINITY;
            reflectorXmax = Float.NEGATIVE_INFINITY;

            if (statusListener != null) {
                statusListener.statusUpdate( (float) i / nfl, updateMsg);
            }

            reflectorLines[i] = new Linedata();

            int count = 0;
            msg = "Error reading point count for reflector " + (i + 1);
            count = StreamReader.readInt(stream);
            reflectorLines[i].points = new Point[count];
            float x = 0.0f;
            float y = 0.0f;
            for (int j = 0; j < count; j++) {
                msg = "Error reading point x for reflector " + (i + 1) + " for point " + (j + 1);
                x = StreamReader.readFloat(stream);
                msg = "Error reading point z for reflector " + (i + 1) + " for point " + (j + 1);
                y = StreamReader.readFloat(stream);

                reflectorLines[i].points[j] = new Point(x, y);

                // The z stored with each bound is the z of the leftmost or rightmost point, not
                // the smallest or largest z. Example: points (5,100),(20,80) give Xmin 5 with Zmin
                // 100 and Xmax 20 with Zmax 80.
                if (reflectorXmin > x) {
                    reflectorXmin = x;
                    reflectorZmin = y;
                }
                if (reflectorXmax < x) {
                    reflectorXmax = x;
                    reflectorZmax = y;
                }
            }

            // Extends the reflector flat to the grid edges. Example: on a grid spanning 0..50, the
            // points (5,100),(20,80) become (0,100),(5,100),(20,80),(50,80).
            if (reflectorXmin > getXMin()) {
                reflectorXmin = getXMin();
                // add a new point to the begin
                int len = reflectorLines[i].points.length;
                Point[] tmpPoints = new Point[len + 1];
                tmpPoints[0] = new Point(reflectorXmin, reflectorZmin);
                for (int k = 0; k < len; k++) {
                    tmpPoints[k + 1] = reflectorLines[i].points[k];
                }
                reflectorLines[i].points = tmpPoints;

            }
            if (reflectorXmax < getXMax()) {
                reflectorXmax = getXMax();
                // add a new point to the end
                int len = reflectorLines[i].points.length;
                Point[] tmpPoints = new Point[len + 1];
                tmpPoints[len] = new Point(reflectorXmax, reflectorZmax);
                for (int k = 0; k < len; k++) {
                    tmpPoints[k] = reflectorLines[i].points[k];
                }
                reflectorLines[i].points = tmpPoints;
            }
        }

        if (statusListener != null) {
            statusListener.statusUpdate(1f, updateMsg);
        }


        if (statusListener != null) {
            statusListener.statusComplete();
        }

        } finally {
            stream.close();
        }
    }

    /**
     * Replaces only the array; nx, nz, cellCount and the velocity ranges stay as they were, so the
     * new array needs nx * nz values in the same row-major order.
     */
    public void setGrid(float[] grid){
        this.grid = grid;
    }

    /**
     * Progress protocol for external readers: index 0 begins, indexes below ns report index/ns
     * (index 2 of 4 gives 0.5), and index at or past ns reports done and completes.
     */
    public void readingComplete(int index, int ns){
        String updateMsg = "Reading velocity grid file ...";
        if (statusListener !=null ) {
            if (index < ns) {
                if (index == 0) {
                    statusListener.statusBegin();
                }

                statusListener.statusUpdate( (float) index / ns, updateMsg);
            } else {
                statusListener.statusUpdate(1f, updateMsg);
                statusListener.statusUpdate(0f, "Reading file is finished");
                statusListener.statusComplete();
            }
        }
    }

    public void setLineThickness(float f) {
        lineThickness = f;
    }

    public int getNumberOfPoints() {
        return np;
    }

    public float[] getPointsX() {
        return px;
    }

    public float[] getPointsY() {
        return py;
    }

    public void openDatum(String f) throws Exception {
        File file = new File(f);
        if (!file.exists()) throw new Exception("File \"" + f + "\" not found.");

        if (!file.canRead()) throw new Exception("No permission to read file \"" + f + "\".");

        if (file.isDirectory()) throw new Exception("File \"" + f + "\" is a directory.");

        readDatum(file);
    }

    /**
     * Binary layout: int count, then interleaved x,y float pairs that fill px and py.
     */
    private void readDatum(File file) throws Exception {
        FileInputStream stream = new FileInputStream(file);
        try {
        String msg = null;

        msg = "Error reading np value.";
        np = StreamReader.readInt(stream);

        px = new float[np];
        py = new float[np];

        for (int i = 0; i < np; i++) {
            msg = "Error reading x value.";
            px[i] = StreamReader.readFloat(stream);

            msg = "Error reading y value.";
            py[i] = StreamReader.readFloat(stream);
        }
        } finally {
            stream.close();
        }
    }

    /**
     * Reads "x z" lines into srd, then linearly extrapolates from the first two and last two
     * points out to the grid's x edges. Example: a first pair (10,5),(20,7) with xmin 0 gives y =
     * 5 + (0-10)*(2/10) = 3, so (0,3) is inserted at the front. Any read or parse error, including
     * a file with fewer than two points, leaves srd null without throwing.
     */
    public void load_srd(String fname) {
        srd = new Vector();
        srdXmin = Float.POSITIVE_INFINITY;
        srdXmax = Float.NEGATIVE_INFINITY;
        srdZmin = Float.POSITIVE_INFINITY;
        srdZmax = Float.NEGATIVE_INFINITY;

        try {
            BufferedReader reader = new BufferedReader(new FileReader(fname));
            try {
            String line = null;
            StringTokenizer tokenizer = null;

            float x, z;
            line = reader.readLine();
            while (line != null) {
                tokenizer = new StringTokenizer(line);
                x = Float.parseFloat(tokenizer.nextToken().trim());
                z = Float.parseFloat(tokenizer.nextToken().trim());
                srd.add(new Point(x, z));
                // Bounds come from the raw points only, so the extrapolated edge points never
                // affect outModel.
                if (srdXmin > x) srdXmin = x;
                if (srdXmax < x) srdXmax = x;

                if (srdZmin > z) srdZmin = z;
                if (srdZmax < z) srdZmax = z;

                line = reader.readLine();
            }
            } finally {
                reader.close();
            }

            float xmin = getXMin();
            float xmax = getXMax();

            Point p1 = (Point) srd.get(0);
            Point p2;
            if (p1.x > xmin) {
                p2 = (Point) srd.get(1);
                float y = p1.y + (xmin - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
                srd.insertElementAt(new Point(xmin, y), 0);
            }

            // The end extension uses the last two points, after the front point may already have
            // been inserted.
            int k = srd.size();
            p1 = (Point) srd.get(k-1);
            if (p1.x < xmax) {
                p2 = (Point) srd.get(k-2);
                float y = p1.y + (xmax - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
                srd.add(new Point(xmax, y));
            }

            outModel = false;

            float zmin = getZMin();
            float zmax = getZMax();

            if (srdXmin < xmin) outModel = true;
            if (srdXmax > xmax) outModel = true;
            if (srdZmin < zmin) outModel = true;
            if (srdZmax > zmax) outModel = true;

        } catch (Exception e) {
            srd = null;
        }
    }


    /**
     * Writes all seven header fields, so the file re-reads in the form that includes dz. Each
     * depth row starts a new line, with up to six values per line, each placed in a 13-character
     * column. On any exception it prints the stack trace and returns false.
     */
    public boolean saveGrid(String fileName) {
        if ( statusListener != null ) {
            statusListener.statusUpdate(0f,"Wait, Saving Data ...");
        }

        FileOutputStream fos;
        PrintWriter pw;
        StringBuffer buffer = new StringBuffer();

        try {
            fos = new FileOutputStream(fileName);
            pw = new PrintWriter(fos);

            pw.println(nx + "  " + nz + "  " + dx + "  " + dz + "  " + x0 + "  " + z0 + "  " + iunit);

            int i, k;

            for ( int iz = 0; iz < nz; iz++) {
                k = 0;
                // The buffer is cleared for each depth row so two rows never share a line.
                buffer.delete(0, buffer.length());
                for (int ix = 0; ix < nx; ix++) {
                    i = nx * iz + ix;

                    float v = grid[i];

                    // Column k starts at 13k+1, e.g. 1, 14, 27; a value longer than twelve
                    // characters pushes the later columns right, because padding is only added
                    // when the buffer is short.
                    addString(buffer, 13 * k + 1, v);
                    addString(buffer, 13 * (k + 1), " ");
                    if (++k == 6) {
                        pw.println(buffer.toString());
                        k = 0;
                        buffer.delete(0, buffer.length());
                    }
                }

                // Writes the partial last line of a row, e.g. nx 15 gives lines of 6, 6 and 3
                // values.
                if (k != 0) {
                    pw.println(buffer.toString());
                }
            }

            buffer = null;

            pw.flush();
            pw.close();
            fos.close();

        } catch (Exception e) {
            com.torvatec.Debug.printStackTrace(e);
            return false;
        }

        if ( statusListener != null ) {
            statusListener.statusUpdate(0f," Finished");
        }

        return true;
    }


    /**
     * Pads with spaces up to the offset; when the buffer is already at or past it, size is zero or
     * negative and nothing is padded.
     */
    private void addString(StringBuffer buffer, int offset, String s) {
        int size = offset - buffer.length();

        for ( int j=0; j<size; j++ ) {
            buffer.append(" ");
        }
        buffer.append(s);
    }

    void addString(StringBuffer buffer, int offset, int i) {
        int size = offset - buffer.length();

        for ( int j=0; j<size; j++ ) {
            buffer.append(" ");
        }
        buffer.append(i);
    }

    void addString(StringBuffer buffer, int offset, float f) {
        int size = offset - buffer.length();

        for ( int j=0; j<size; j++ ) {
            buffer.append(" ");
        }
        buffer.append(f);
    }

    private void addString(StringBuffer buffer, int offset) {
        int size = offset - buffer.length();

        for ( int j=0; j<size; j++ ) {
            buffer.append(" ");
        }
    }

    /**
     * Looks up the shot and receiver geometry files through FileNameManager; both have to exist.
     * If the receiver read throws after the shot read succeeded, shots is already replaced while
     * receivers keeps its old value.
     */
    private boolean loadGeometryFromAllGeom() {
        String sFileName = FileNameManager.getFileName("_geom_shot.dat");
        if ( sFileName==null ) return false;
        File sFile = new File(sFileName);
        if ( !sFile.exists() ) return false;

        String rFileName = FileNameManager.getFileName("_geom_receiver.dat");
        if ( rFileName==null ) return false;
        File rFile = new File(rFileName);
        if ( !rFile.exists() ) return false;

        ShotReceiverReader geom = new ShotReceiverReader();
        try	{
            shots = (ArrayList)geom.getShotReceiverGeometry(sFileName);
            receivers = (ArrayList)geom.getShotReceiverGeometry(rFileName);
            return true;
        } catch(Exception e) {
            return false;
        }

    }

    /**
     * The geometry file pair takes precedence; the given text file is read only when that pair is
     * missing or fails.
     */
    public boolean loadGeometryAuto(String fileName) {
        boolean fromAllGeom = loadGeometryFromAllGeom();
        if ( fromAllGeom ) return true;

        return loadGeometry(fileName);
    }

    /**
     * Text layout: first line holds the shot count; each shot has an "id receiverCount" line, an
     * "x z" line, then one "id x z" line per receiver. Any error sets both lists to null and
     * returns false.
     */
    public boolean loadGeometry(String fileName ) {
        try {

            shots = new ArrayList();
            receivers = new ArrayList();

            HashSet<Integer> hashSet = new HashSet<>();
            Debug.printMessage("Load Geometry in VIEWM " + fileName);

            BufferedReader reader = new BufferedReader(new FileReader(fileName));
            try {

            String line = reader.readLine();
            StringTokenizer tokenizer = new StringTokenizer(line);

            int ns = Integer.parseInt(tokenizer.nextToken());

            for (int i = 0; i < ns; i++) {
                if (statusListener != null) {
                    statusListener.statusUpdate((1 + i) / (float) ns, "");
                }

                line = reader.readLine();
                tokenizer = new StringTokenizer(line);
                int sID = Integer.parseInt(tokenizer.nextToken());
                int nr = Integer.parseInt(tokenizer.nextToken());

                line = reader.readLine();
                tokenizer = new StringTokenizer(line);
                float sx = Float.parseFloat(tokenizer.nextToken());
                float sz = Float.parseFloat(tokenizer.nextToken());

                shots.add(new Point(sx, sz, 0f, sID));

                for (int j = 0; j < nr; j++) {
                    line = reader.readLine();
                    tokenizer = new StringTokenizer(line);
                    int rID = Integer.parseInt(tokenizer.nextToken());
                    float rx = Float.parseFloat(tokenizer.nextToken());
                    float rz = Float.parseFloat(tokenizer.nextToken());

                    // Receivers are de-duplicated by ID across all shots, keeping the coordinates
                    // from the first time each ID appears.
                    if (!hashSet.contains(rID)) {
                        receivers.add(new Point(rx, rz, 0f, rID));
                        hashSet.add(rID);
                    }

                }

            }

            } finally {
                reader.close();
            }
        } catch (Exception ex) {
            shots = null;
            receivers = null;
            Debug.printStackTrace(ex);
            return false;
        }

        if (statusListener != null) {
            statusListener.statusUpdate(0f, "");
        }

        return true;
    }

    /**
     * Filtered range before widening, from whichever of readGridFile or calcVelocityRange ran
     * last.
     */
    public float getOriginalMinValue() {
        return originalMin;
    }

    public float getOriginalMaxValue() {
        return originalMax;
    }
}
