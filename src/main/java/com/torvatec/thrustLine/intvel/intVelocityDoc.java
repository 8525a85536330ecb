/*
 * Keeps two velocity grids of nx by nz cells, indexed [column][depth row], on one shared geometry:
 * intVelocity, loaded from a text model, and phantomVelocity, which starts as a copy and is then
 * rewritten region by region. Builders take boundary lines from layerdoc and first store a
 * velocity on every line point. They then pick a fill rule from the lines' lineType and phantom
 * types and write the cells between the lines. Smoothers average windows read from a snapshot, and
 * restorers copy cells back from intVelocity. loadModel must run first, because it sets the size,
 * spacing and origin that every other method reads; save, load and topographic-curve helpers
 * exchange text files, and many builders call the single listener without a null check.
 */
package com.torvatec.thrustLine.intvel;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.thrustLine.rmsvel.LayerModelDoc;
import com.torvatec.util.Point;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Column ix lies at real x traceMinX + traceInterval*ix, while grid lookups use xMin + dx*ix,
 * which loadModel makes equal to ix itself; that is why line point x values are used directly as
 * column numbers.
 */
public class intVelocityDoc {
    public String intName;
    public String phantomName;
    /**
     * Sized nx by nz by loadModel or initIntVelocity; setVelocityRange clamps it in place, and the
     * restorers (initModel, initModel_overlap, initModel_fault, deletePhantom_object) copy from it
     * into phantomVelocity.
     */
    public float[][] intVelocity;
    /**
     * Same shape as intVelocity; initPhantomImage copies intVelocity into it, and the builders and
     * smoothers overwrite the cells of the region they handle, leaving the rest as they were.
     */
    public float[][] phantomVelocity;
    /**
     * Row 0 holds real x and row 1 depth for nx+1 points; the extra last point sits one
     * traceInterval past the last column and repeats its depth, and readTopoLine accepts a cached
     * curve only when its count is nx+1.
     */
    public double[][] topoLine;
//---------------------------------------------------------------------------------------------
    public float xMin, xMax, zMin, zMax, dx, dz;
    public int nx, nz;
    /**
     * Taken from the last header token of a model file, with 0 replaced by 1, and written back
     * unchanged by SaveTask.
     */
    public int iunit;
//--------------------------------------------------------------------------------------------
    public float traceInterval,  traceMinX;
    /**
     * Data ranges, recomputed by scanning after loads, clamping and phantom rewrites;
     * initIntVelocity and initPhantomImage copy them across instead of rescanning.
     */
    public float minVelocity_int, maxVelocity_int,minVelocity_phantom, maxVelocity_phantom;
    /**
     * Display ranges, kept apart from the data ranges; they are reset to the data range on load,
     * in setVelocityRange and when one grid is copied into the other, but
     * checkPhantomVelocityRange leaves them alone.
     */
    public float minColorVelocity_int, maxColorVelocity_int,minColorVelocity_phantom, maxColorVelocity_phantom;
    /**
     * Filled from the Dix log file by the constructor and replaced by setVelocityRange; they stay
     * unchanged if the file is missing or unreadable.
     */
    public float minDixVelocity, maxDixVelocity;
    /**
     * Supplies layers, faults, the phantom document and the cube document; the builders, smoothers
     * and restorers dereference it, so it must be assigned before any of them run.
     */
    public LayerDoc layerdoc;
    public int transparency = 150;
    /**
     * Only one listener is held and AddListener replaces it. Save and load test it for null, but
     * the builders and smoothers call it directly.
     */
    private Listener listener = null;
    /**
     * Half-widths of the smoothing window in columns and rows, so the defaults average up to 11 by
     * 11 = 121 cells, fewer where the window is clipped at a grid edge.
     */
    public int stepX = 5;
    public int stepY = 5;
    //--------------------------------------------------------------------------------------------
    public interface Listener {
        public void statusUpdate(float p, String title);
        public void statusUpdate(float p);
        public void runPostDepthMigration();
    }
    public void AddListener(Listener listener) {
        this.listener = listener;
    }
    /**
     * Only the Dix bounds are read here; grids and geometry stay unset until a model is loaded.
     */
    public intVelocityDoc() {
        readDixParameters();
    }
    /**
     * Drops the grids, layer document, names and listener so their memory can be released;
     * topoLine and the geometry fields are kept.
     */
    public void dispose() {
        intVelocity = null;
        phantomVelocity = null;
        layerdoc = null;
        intName = null;
        phantomName = null;
        listener = null;
    }
    /**
     * Converts real coordinates to a cell by truncation and clamps only at the high end, so
     * callers must pass x >= xMin and z >= zMin; with xMin 0, dx 1, zMin 0 and dz 10, the point
     * (3.7, 25) reads cell [3][2].
     */
    public float getPhantomVelocity(float x, float z) {
        int ix = (int) ((x-xMin)/dx);
        int iz = (int) ((z-zMin)/dz);
        if(ix >= nx)
            ix = nx-1;
        if(iz >= nz)
            iz = nz-1;
        return phantomVelocity[ix][iz];
    }
    /**
     * Same lookup as getPhantomVelocity applied to the int grid, with the same requirement that
     * coordinates are not below xMin and zMin.
     */
    public float getIntVelocity(float x, float z) {
        int ix = (int) ((x-xMin)/dx);
        int iz = (int) ((z-zMin)/dz);
        if(ix >= nx)
            ix = nx-1;
        if(iz >= nz)
            iz = nz-1;
        return intVelocity[ix][iz];
    }
    /**
     * Orders the two bounds first, so (3000, 1500) and (1500, 3000) act alike, stores them as the
     * Dix bounds, then clamps every int cell into the range while tracking the new minimum and
     * maximum in the same pass; a cell of 1200 becomes 1500.
     */
    public void setVelocityRange(float vmin, float vmax) {
        // Infinite seeds let the first cell set both extremes; with nx or nz of 0 they stay
        // infinite.
        minVelocity_int = Float.POSITIVE_INFINITY;
        maxVelocity_int = Float.NEGATIVE_INFINITY;

        float velmax = Math.max(vmin, vmax);
        vmin = Math.min(vmin, vmax);
        vmax = velmax;
        minDixVelocity = vmin;
        maxDixVelocity = vmax;
        for(int iz =0;iz< nz;iz++) {
            for(int ix = 0;ix< nx;ix++) {
                if(intVelocity[ix][iz] < vmin) {
                    intVelocity[ix][iz] = vmin;
                } else if(intVelocity[ix][iz] > vmax) {
                    intVelocity[ix][iz] = vmax;
                }

                if(minVelocity_int > intVelocity[ix][iz])
                    minVelocity_int = intVelocity[ix][iz];
                if(maxVelocity_int < intVelocity[ix][iz])
                    maxVelocity_int = intVelocity[ix][iz];
            }
        }
        // The display range is reset to the clamped data range, discarding any earlier colour
        // choice.
        minColorVelocity_int = minVelocity_int;
        maxColorVelocity_int = maxVelocity_int;
    }
    //----------------------------------------------------------------------------------------------
    private void checkPhantomVelocityRange() {
        minVelocity_phantom = Float.POSITIVE_INFINITY;
        maxVelocity_phantom = Float.NEGATIVE_INFINITY;

        for(int iz =0;iz< nz;iz++) {
            for(int ix = 0;ix< nx;ix++) {
                if(minVelocity_phantom > phantomVelocity[ix][iz])
                    minVelocity_phantom = phantomVelocity[ix][iz];
                if(maxVelocity_phantom < phantomVelocity[ix][iz])
                    maxVelocity_phantom = phantomVelocity[ix][iz];
            }
        }
    }
    //----------------------------------------------------------------------------------------------
    public void initIntVelocity() {
        intVelocity = new float[nx][nz];

        for(int ix =0;ix< nx;ix++) {
            for(int iz = 0;iz< nz;iz++) {
                intVelocity[ix][iz] = phantomVelocity[ix][iz];
            }
        }
        minVelocity_int = minVelocity_phantom;
        maxVelocity_int = maxVelocity_phantom;
        minColorVelocity_int = minColorVelocity_phantom;
        maxColorVelocity_int = maxColorVelocity_phantom;
    }
    /**
     * Reuses an existing phantom array without checking its size, so it must already be nx by nz
     * when present; a new one is allocated only when the field is null.
     */
    public void initPhantomImage() {
        if(phantomVelocity== null)
            phantomVelocity = new float[nx][nz];
        for(int ix =0;ix< nx;ix++) {
            for(int iz = 0;iz< nz;iz++) {
                phantomVelocity[ix][iz] = intVelocity[ix][iz];
            }
        }
        minVelocity_phantom = minVelocity_int;
        maxVelocity_phantom = maxVelocity_int;

        minColorVelocity_phantom = minColorVelocity_int;
        maxColorVelocity_phantom = maxColorVelocity_int ;
    }
    //------------------------------------------------------------------------------------------
    public void buildPhantomImage(Vector phantomLine) {
        int size = phantomLine.size();
        // An empty group returns before any listener call or range scan.
        if(size==0)
            return;
        Line line1 = (Line) phantomLine.get(0);
        Line line2 = (Line) phantomLine.get(size-1);

        // The type-16 handler reads indices 0, 1 and 2, so such a group must hold at least three
        // lines.
        if(line1.bottomPhantomType==16 && line2.topPhantomType==16) {
            buildPhantomImage16(phantomLine);
        } else {
                // Point velocities must be written before the handlers below read p.z and p.v; the
                // sampling path also reads the current phantom grid, so it has to run before any
                // cell is overwritten.
                setVelocityToLinePoint(phantomLine);

                if(line1.lineType==2 || line2.lineType==2) {
                    if(line1.bottomPhantomType==4 && line2.topPhantomType==4) {
                        buildPhantomImage_overlap_constant(line1, line2);
                    } else if(line1.bottomPhantomType==5 && line2.topPhantomType==5){
                        buildPhantomImage_overlap_gradient(line1, line2);
                    } else if(line1.bottomVelocity < 0.001f && line2.topVelocity < 0.001f) {
                        buildPhantomImage_overlap(phantomLine);
                    } else {
                        buildPhantomImage_overlap_inputVelocity(phantomLine);
                    }
                } else if(line1.lineType==4 || line2.lineType==4){
                    if(line1.bottomPhantomType==5 && line2.topPhantomType==5){
                        buildPhantomImage_fault_gradient(line1, line2);
                    } else {
                        buildPhantomImage_fault(phantomLine);
                    }
                } else if(line1.lineType==6 || line2.lineType==6){
                    if(line1.bottomPhantomType==5 && line2.topPhantomType==5){
                        buildPhantomImage_TopBottom_gradient(line1, line2);
                    } else {
                        buildPhantomImage_TopBottom(phantomLine);
                    }
                } else if(line1.bottomPhantomType==5 && line2.topPhantomType==5){
                    // applyLineVelocity switches to the handler that takes a per-column gradient
                    // from each top point's v2.
                    if(line1.applyLineVelocity)
                        buildPhantomImage_gradient_segy(line1, line2);
                    else
                        buildPhantomImage_gradient(line1, line2);
                } else {
                    // Each adjacent pair of lines bounds one band; progress is (1+il)/size, so a
                    // group of 4 lines reports 0.5, 0.75 and 1.0.
                    for(int il=1;il<size;il++) {
                        listener.statusUpdate((1+il)/(float) size);
                        line1 = (Line) phantomLine.get(il-1);
                        line2 = (Line) phantomLine.get(il);
                        buildPhantomImage(line1, line2);
                    }
                }
    }
        // Runs after whichever handler was chosen, then signals completion with 0.
        checkPhantomVelocityRange();
        listener.statusUpdate(0.0f);
    }
    //----------------------------------------------------------------------------------------------
    public void buildAllPhantomImage(Vector lineSet) {
        if(lineSet== null)
            return;
        int size = lineSet.size();

        int layerIndex = 0;

        // Groups start at index layerIndex and end at the next line of lineType 0 or 2, inclusive.
        // The closing line also opens the next group. When no such line follows, the group runs
        // to the last line.
        while(layerIndex < size-1) {
            Vector phantomLine = new Vector();
            // Kept because layerIndex moves to the closing line during the scan, and the fault
            // query needs the group's first index.
            int iLayer0 = layerIndex;
            for(int il=layerIndex;il<size;il++) {
                //select phantom line
                Line line = (Line) lineSet.get(il);
                phantomLine.add(line);
                // The il != layerIndex test stops the opening line, which may itself be of type 0
                // or 2, from closing the group at once.
                if(((line.lineType==0 || line.lineType==2) && il!=layerIndex) || il==size-1) {
                    layerIndex = il;
                    break;
                }
            }
            Vector faults = layerdoc.faultdoc.getFault(iLayer0, layerIndex);
            if(faults.size() > 0) {
                buildAllPhantomImage(iLayer0, layerIndex);
            } else {
                //compute points' velocity
                for(int il1=1;il1 < phantomLine.size()-1; il1++) {
                    Line line = (Line) phantomLine.get(il1);
                    if(line.topVelocity < 0.001f) {
                        setVelocityToLinePoint(line);
                    } else {
                        setVelocityToLinePoint(line, line.topVelocity, line.bottomVelocity);
                    }
                }
                Line line1 = (Line) phantomLine.firstElement();
                Line line2 = (Line) phantomLine.lastElement();

                // The top boundary faces this group only from above, so its bottomVelocity is put
                // in both fields; the bottom boundary likewise gets its topVelocity in both.
                if(line1.bottomVelocity < 0.001f) {
                    setVelocityToLinePoint(line1);
                } else {
                    setVelocityToLinePoint(line1, line1.bottomVelocity, line1.bottomVelocity);
                }
                if(line2.topVelocity < 0.001f) {
                    setVelocityToLinePoint(line2);
                } else {
                    setVelocityToLinePoint(line2, line2.topVelocity, line2.topVelocity);
                }
                // Both ends need a positive phantom type for a build; otherwise the band is
                // restored from the int grid.
                if(line1.bottomPhantomType > 0 && line2.topPhantomType > 0) {
                    buildPhantomImage(phantomLine);
                } else {
                    initModel(line1, line2);
                }
            }
        }
        checkPhantomVelocityRange();
    }
    private void buildAllPhantomImage(int iLayer1, int iLayer2) {
    }
    //---------------------------------------------------------------------------------------------
    public void buildPhantomImage(int iLayer) {
        int iLayer1 = layerdoc.getTopLayerIndex(iLayer);
        int iLayer2 = layerdoc.getBottomLayerIndex(iLayer);

        Vector phantomLine = new Vector();
        Line line1=null, line2 =null;

        if(iLayer1==-1) {
            line1 = getFlatLayer(zMin);
        } else {
             line1 = layerdoc.getLayer(iLayer1);
        }
        phantomLine.add(line1);
        boolean ok = false;
        // Only lineType 1 layers lying between the neighbours join the group as interior lines,
        // and ok records whether any did.
        for(int i=iLayer1+1;i < iLayer;i++) {
            Line line = layerdoc.getLayer(i);
            if(line.lineType==1) {
                ok = true;
                phantomLine.add(line);
            }
        }
        line2 = layerdoc.getLayer(iLayer);

        // With no interior line and a top that is not of constant type 4, the band is reset from
        // the int grid instead of being built.
        if(!(ok || line1.bottomPhantomType==4)) {
            initModel(line1, line2);
        } else {
            phantomLine.add(line2);
            buildPhantomImage(phantomLine);
        }

        // Second band: iLayer becomes the top line, so the test below uses its own
        // bottomPhantomType.
        phantomLine = new Vector();
        line1 = layerdoc.getLayer(iLayer);
        phantomLine.add(line1);

        line2 = null;
        if(iLayer2==-1) {
            // Setting iLayer2 to the layer count lets the interior scan run to the last layer when
            // there is no lower neighbour.
            iLayer2 = layerdoc.getLayerCount();
            line2 = getFlatLayer(zMax);
        } else {
            line2 = layerdoc.getLayer(iLayer2);
        }
        ok = false;
        for(int i=iLayer+1;i < iLayer2;i++) {
            Line line = layerdoc.getLayer(i);
            if(line.lineType==1) {
                ok = true;
                phantomLine.add(line);
            }
        }

        if(!(ok || line1.bottomPhantomType==4)) {
            initModel(line1, line2);
        } else {
            phantomLine.add(line2);
            buildPhantomImage(phantomLine);
        }

        checkPhantomVelocityRange();
    }
    //----------------------------------------------------------------------------------------------
    private void buildPhantomImage_gradient(Line line1, Line line2) {
        float topVelocity = line1.bottomVelocity;
        float bottomVelocity = line2.topVelocity;
        float vGradient = line1.vGradient;
        float hGradient = line1.hGradient;
        Point p1, p2;
        int i01, i02;

        float xmin = 0.0f;

        // xmin becomes the real x of the first column where the lines are more than dz/10 apart,
        // that is, where the layer has thickness; it stays 0 if they never separate.
        for(int i=0;i<nx;i++) {
            p1 = line1.getViewPoint(i);
            p2 = line2.getViewPoint(i);
            if(Math.abs(p1.y-p2.y) > dz/10) {
                xmin = traceMinX + traceInterval*i;
                break;
            }
        }
        // With a bottom velocity given, the stored gradients only choose the mode: a nonzero
        // vertical one is recomputed, else a nonzero horizontal one, so the velocity reaches
        // bottomVelocity across the layer.
        if(bottomVelocity > 0.0f) {
            if(vGradient != 0.0f) {
                i01 = getStartIndex(line1, xMin);
                i02 = getStartIndex(line2, xMin);
                float h = 0.0f;
                for(int i=0;i<nx;i++) {
                    p1 = line1.getRealPoint(i+i01);
                    p2 = line2.getRealPoint(i+i02);
                    float dh = Math.abs(p1.y-p2.y);
                    if(h < dh)
                        h = dh;
                }
                // h is the greatest thickness over all columns, measured on real points offset by
                // each line's start index; 2000 at top, 3000 at bottom, h 500 and dz 10 give
                // 1000/490, about 2.04 per depth unit. h must differ from dz.
                vGradient = (bottomVelocity-topVelocity)/(h-dz);
            } else if(hGradient != 0.0f) {
                float xmax = 0.0f;
                for(int i=nx-1;i>=0;i--) {
                    p1 = line1.getViewPoint(i);
                    p2 = line2.getViewPoint(i);
                    if(Math.abs(p1.y-p2.y) > dz/10) {
                        xmax = traceMinX + traceInterval*i;
                        break;
                    }
                }
                // Spreads the change over the thick part of the layer: 2000 to 3000 between xmin
                // 1000 and xmax 6000 gives 0.2 per unit of x.
                hGradient = (bottomVelocity-topVelocity)/(xmax-xmin);
            }
        }
        int n1 = line1.getRealPointCount();
        i01 = getStartIndex(line1, xMin);
        for(int ix=0;ix< nx;ix++) {
            int m1 = ix+i01;
            // Columns past the end of line1's real points reuse its last point.
            if(m1 >= n1)
                m1 = n1-1;
            // The real point gives the reference depth for the vertical term, while the view
            // points bound the filled rows.
            Point p01 = line1.getRealPoint(m1);
            p1 = line1.getViewPoint(ix);
            p2 = line2.getViewPoint(ix);
            if (Math.abs(p1.y - p2.y) < dz / 10)
                continue;


            // Ceiling on the top and truncation on the bottom keep filled rows between the lines;
            // with zMin 0 and dz 10, a top at 25 and bottom at 88 fill rows 3 to 8. A top row of 0
            // or 1 is moved to 0 so a band at the surface starts at the first row.
            int iz1 = (int) Math.ceil((p1.y - zMin) / dz);
            int iz2 = (int) ((p2.y - zMin) / dz);
            if (iz1 <= 1)
                iz1 = 0;
            // Bottom rows past the grid are clipped to the last row.
            if (iz2 >= nz)
                iz2 = nz - 1;
            float x=traceMinX + traceInterval*ix;
            for (int iz = iz1; iz <= iz2; iz++) {
                float z = zMin + dz * iz;
                float velocity = topVelocity+vGradient*(z-p01.y);
                // The horizontal term applies only right of xmin, so velocity is flat left of
                // where the layer opens.
                if (hGradient != 0.0f && x > xmin) {
                    velocity += hGradient * (x-xmin);
                }
                // The cap applies only when a bottom velocity above 0.001 was given, so a zero
                // bottom leaves the gradient unbounded.
                if(bottomVelocity > 0.001f && velocity > bottomVelocity)
                    velocity =  bottomVelocity;
                phantomVelocity[ix][iz] = velocity;
            }
        }
    }
    //----------------------------------------------------------------------------------------------
    private void buildPhantomImage_gradient_segy(Line line1, Line line2) {
        float topVelocity = line1.bottomVelocity;
        float bottomVelocity = line2.topVelocity;
        float vStart = topVelocity;
        Point p1, p2;
        int iz1,iz2;

        for(int ix=0;ix< nx;ix++) {
                p1 = line1.getViewPoint(ix);
                p2 = line2.getViewPoint(ix);
                iz1 = (int) Math.ceil((p1.y - zMin) / dz);
                iz2 = (int) ((p2.y - zMin) / dz);
                if (iz1 <= 1)
                    iz1 = 0;
                if (iz2 >= nz)
                    iz2 = nz - 1;

                for (int iz = iz1; iz <= iz2; iz++) {
                    float z = zMin + dz * iz;
                    float velocity = vStart + p1.v2*(z-p1.y);
                    if(bottomVelocity > 0.001f && velocity > bottomVelocity)
                        velocity =  bottomVelocity;
                    phantomVelocity[ix][iz] = velocity;
                }
            }
    }
    //----------------------------------------------------------------------------------------------
    private void buildPhantomImage(Line line1, Line line2) {
        // Set once before the loop because the type-4 value is the same for every column.
        float v = 0f;
        if(line1.bottomPhantomType==4)
            v = line1.bottomVelocity;
        Point p1, p2;
        int iz1,iz2;

        for(int ix=0;ix< nx;ix++) {
            p1 = line1.getViewPoint(ix);
            p2 = line2.getViewPoint(ix);
            if (Math.abs(p1.y - p2.y) < dz / 10)
                continue;

            iz1 = (int) Math.ceil((p1.y - zMin) / dz);
            iz2 = (int) ((p2.y - zMin) / dz);
            if (iz1 <= 1)
                iz1 = 0;
            if (iz2 >= nz)
                iz2 = nz - 1;

            if (line1.bottomPhantomType == 6 || line1.bottomPhantomType == 6) {
                v = p1.z;
            } else if (line1.bottomPhantomType == 7 || line1.bottomPhantomType == 7) {
                v = p2.z;
            } else if (line1.bottomPhantomType == 4) {
                // constant velocity: keep the layer's bottom velocity
            } else {
                v = (p1.z + p2.v) / 2.0f;
            }

            for (int iz = iz1; iz <= iz2; iz++) {
                phantomVelocity[ix][iz] = v;
            }
        }
    }
    //----------------------------------------------------------------------------------------------
    private void buildPhantomImage16(Vector phantomLine) {
        Line line1 = (Line) phantomLine.get(0);
        Line line2 = (Line) phantomLine.get(1);
        Line line3 = (Line) phantomLine.get(2);

        if(layerdoc.vdcubedoc.segyType == 0) {
            if(line2.applyLineVelocity)
                setVelocityToLinePoint2(line2);
            else
                setVelocityToLinePoint(line2);
        } else {
            if(line2.applyLineVelocity)
                setVelocityToLinePoint2(line1);
            else
                setVelocityToLinePoint(line1);

            setVelocityToLinePoint2(line2);
        }
        if(layerdoc.vdcubedoc.segyType == 0)
            buildPhantomImage16_velocity(line1, line2, line3);
        else
            buildPhantomImage16_gridient(line1, line2, line3);

    }
    //----------------------------------------------------------------------------------------------
    private void buildPhantomImage16_velocity(Line line1, Line line2, Line line3) {
        Point p1, p2, p3;
        int iz1, iz3;
        float g;

        for (int ix = 0; ix < nx; ix++) {
            p1 = line1.getViewPoint(ix);
            p3 = line3.getViewPoint(ix);
            if (Math.abs(p1.y - p3.y) < dz / 10)
                continue;

            iz1 = (int) Math.ceil((p1.y - zMin) / dz);
            iz3 = (int) ((p3.y - zMin) / dz);
            if(iz1 <= 1)
                iz1 = 0;
            if(iz3 >= nz)
                iz3 = nz-1;

            p2 = line2.getViewPoint(ix);
            g = p2.v;

            for (int iz = iz1; iz <= iz3; iz++) {
                phantomVelocity[ix][iz] = g;
            }
        }
    }
    //----------------------------------------------------------------------------------------------
    private void buildPhantomImage16_gridient(Line line1, Line line2, Line line3) {
        Point p1, p2, p3;
        int iz1, iz3;
        float g, vStart;
        for (int ix = 0; ix < nx; ix++) {
            p1 = line1.getViewPoint(ix);
            p3 = line3.getViewPoint(ix);
            if (Math.abs(p1.y - p3.y) < dz / 10)
                continue;

            iz1 = (int) Math.ceil((p1.y - zMin) / dz);
            iz3 = (int) ((p3.y - zMin) / dz);
            if(iz1 <= 1)
                iz1 = 0;
            if(iz3 >= nz)
                iz3 = nz-1;

            p2 = line2.getViewPoint(ix);
            g = p2.v;
            vStart = p1.v;

            for (int iz = iz1; iz <= iz3; iz++) {
                float z = zMin + dz * iz;
                float velocity = vStart + g*(z-p1.y);
                phantomVelocity[ix][iz] = velocity;
            }
        }
    }
    //---------------------------------------------------------------------------------------------
    private void setVelocityToLinePoint(Vector phantomLine) {
        int size = phantomLine.size();
        Line line;
        Line line1 = (Line) phantomLine.get(0);
        Line line2 = (Line) phantomLine.get(size-1);

        if(line1.applyLineVelocity || line2.applyLineVelocity) {
                if(line1.bottomPhantomType==5 && line2.topPhantomType==5) {
                    if(line1.bottomVelocity < 0.001f) {
                        setVelocityToLinePoint(line1);
                    } else {
                        setVelocityToLinePoint(line1, line1.bottomVelocity, line1.bottomVelocity);
                    }
                    setVelocityToLinePoint2(line2);
                } else {
                    setVelocityToLinePoint2(line1);
                    setVelocityToLinePoint2(line2);
                    for(int il=1;il<size-1;il++) {
                        line = (Line) phantomLine.get(il);
                        setVelocityToLinePoint2(line);
                    }
                }
        } else {
                if(line1.bottomVelocity < 0.001f) {
                        setVelocityToLinePoint(line1);
                    } else {
                        setVelocityToLinePoint(line1, line1.bottomVelocity, line1.bottomVelocity);
                    }
            if(line2.topVelocity < 0.001f) {
                        setVelocityToLinePoint(line2);
                    } else {
                        setVelocityToLinePoint(line2, line2.topVelocity, line2.topVelocity);
                    }

            for(int il=1;il<size-1;il++) {
                 line = (Line) phantomLine.get(il);
                 if(line.topVelocity < 0.001f) {
                        setVelocityToLinePoint(line);
                    } else {
                        setVelocityToLinePoint(line, line.topVelocity, line.bottomVelocity);
                    }
            }
        }
    }
    //---------------------------------------------------------------------------------------------
    private void setVelocityToLinePoint(Line line) {
        int ix, iz;
        for(int i=0;i<line.getRealPointCount();i++) {
            Point p = line.getRealPoint(i);
            ix = (int) p.x;
            iz = (int) ((p.y-zMin)/dz);
            if(ix < 0)
                ix = 0;
            else if(ix >= nx)
                ix = nx-1;

            if(iz < 0)
                iz = 0;
            else if(iz >= nz)
                iz = nz-1;
            p.z = phantomVelocity[ix][iz];
            p.v = p.z;
        }
        for(int i=0;i<line.getViewPointCount();i++) {
            Point p = line.getViewPoint(i);
            ix = (int) p.x;
            iz = (int) ((p.y-zMin)/dz);
            if(ix < 0)
                ix = 0;
            else if(ix >= nx)
                ix = nx-1;

            if(iz < 0)
                iz = 0;
            else if(iz >= nz)
                iz = nz-1;
            p.z = phantomVelocity[ix][iz];
            p.v = p.z;
        }
    }
    //---------------------------------------------------------------------------------------------
    private void setVelocityToLinePoint(Line line, float velocity1, float velocity2) {
        for(int i=0;i<line.getRealPointCount();i++) {
            Point p = line.getRealPoint(i);
            p.z = velocity2;
            p.v = velocity1;
        }
        for(int i=0;i<line.getViewPointCount();i++) {
            Point p = line.getViewPoint(i);
            p.z = velocity2;
            p.v = velocity1;
        }
    }
    //---------------------------------------------------------------------------------------------
    private void setVelocityToLinePoint2(Line line) {
        for(int i=0;i<line.getRealPointCount();i++) {
            Point p = line.getRealPoint(i);
            p.z = p.v2;
            p.v = p.v2;
        }
        for(int i=0;i<line.getViewPointCount();i++) {
            Point p = line.getViewPoint(i);
            p.z = p.v2;
            p.v = p.v2;
        }
    }
    //---------------------------------------------------------------------------------------------
    private void buildPhantomImage_overlap(Vector phantomLine) {
        int size = phantomLine.size();
        Line line, line1, line2;
        line1 = (Line) phantomLine.get(0);
        line2 = (Line) phantomLine.get(size-1);
        Point p1, p2;

        Vector forwardLines1 = layerdoc.getForwardLine(line1);
        Vector backwardLines1 = layerdoc.getBackwardLine(line1);
        float[][] yLine1 = layerdoc.getHighLowerLines(line1);

        Vector forwardLines2 = layerdoc.getForwardLine(line2);
        Vector backwardLines2 = layerdoc.getBackwardLine(line2);
        float[][] yLine2 = layerdoc.getHighLowerLines(line2);
        float z;

        p2 = null;
        for(int il=0;il<size;il++) {
            listener.statusUpdate((1+il)/(float)size);
            line = (Line) phantomLine.get(il);
            // The last line is used as a start only if it is itself an overlap line; its points
            // then search with lastLine set.
            if(il==size-1 && line.lineType != 2)
                continue;
            int np = line.getViewPointCount();

            for(int ip=0;ip<np;ip++) {
                p1 = line.getViewPoint(ip);
                Point p11 = p1;
                Point p12 = p1;
                if(ip > 0)
                    p11 = line.getViewPoint(ip-1);
                if(ip < np-1)
                    p12 = line.getViewPoint(ip+1);

                // Points taken: both ends, local turning points in x, and points where x steps in
                // the line's running direction, taken as decreasing for the last line and
                // increasing for the others.
                if(ip==0 || ip==np-1 || ((il==size-1 && p12.x < p1.x && p1.x < p11.x) ||
                        (il < size-1 && p11.x < p1.x && p1.x < p12.x)
                        || (p1.x < p11.x && p1.x < p12.x) || p1.x > p11.x && p1.x > p12.x) ) {

                    if(il==size-1) {
                        p2 = getLowerPoint(p1, il, phantomLine, true);
                    } else {
                        p2 = getLowerPoint(p1, il, phantomLine, false);
                    }
                    if(p2 == null)
                        continue;

                    // p.x is used as the column number, clamped only at the high end.
                    int ix = (int) p1.x;
                    if(ix >= nx)
                        ix = nx-1;
                    if (Math.abs(p1.y - p2.y) < dz / 10)
                        continue;

                    int iz1 = (int) Math.ceil((p1.y - zMin) / dz);
                    int iz2 = (int) ((p2.y - zMin) / dz);
                    float v = (p1.z + p2.v)/2.0f;

                    float x = xMin + dx * ix;
                    for (int iz = iz1; iz <= iz2; iz++) {
                        // The cell centre, half a row below the row top, is what isValid tests.
                        z = zMin + dz * iz + dz / 2;
                        boolean b1 = layerdoc.isValid(x, z, yLine1[0], yLine1[1], forwardLines1, backwardLines1, 2);
                        boolean b2 = layerdoc.isValid(x, z, yLine2[0], yLine2[1], forwardLines2, backwardLines2, 1);
                        if(b1 && b2) {
                            phantomVelocity[ix][iz] = v;
                        }
                    }
                }
            }
        }
        listener.statusUpdate(0.0f);
    }
    //---------------------------------------------------------------------------------------------
    private void buildPhantomImage_overlap_inputVelocity(Vector phantomLine) {
        int size = phantomLine.size();
        Line line, line1, line2;
        line1 = (Line) phantomLine.get(0);
        line2 = (Line) phantomLine.get(size-1);

        Vector forwardLines1 = layerdoc.getForwardLine(line1);
        Vector backwardLines1 = layerdoc.getBackwardLine(line1);
        float[][] yLine1 = layerdoc.getHighLowerLines(line1);

        Vector forwardLines2 = layerdoc.getForwardLine(line2);
        Vector backwardLines2 = layerdoc.getBackwardLine(line2);
        float[][] yLine2 = layerdoc.getHighLowerLines(line2);
        float z;
        Point pp, p1, p2;

        // vv carries over between lines, so an overlap line that is not first reuses the value
        // found for the line before it.
        float vv = 0.0f;
        for(int il=0;il<size;il++) {
            listener.statusUpdate((1+il)/(float)size);
                line = (Line) phantomLine.get(il);
                if(il==size-1 && line.lineType != 2)
                    continue;
                int np = line.getViewPointCount();
                if(np==0)
                    continue;

                if(line.lineType==2) {
                    if(il==0) {
                        // Index 1 needs the top line to have at least two view points.
                        pp = line.getViewPoint(1);
                        pp = getLowerPoint(pp, il, phantomLine, false);
                        vv = pp.v;
                    }
                } else {
                    pp = getLowerPoint(line.getViewPoint(np/2), il, phantomLine, false);
                    if(pp == null || pp.viewID==0) {
                        pp = getLowerPoint(line.getViewPoint(np/4), il, phantomLine, false);
                        if(pp == null || pp.viewID==0)
                            pp = getLowerPoint(line.getViewPoint(np*3/4), il, phantomLine, false);
                    }
                    if(pp == null)
                        continue;
                    vv = pp.v;
                }

                p2 = null;
                for(int ip=0;ip<np;ip++) {
                    p1 = line.getViewPoint(ip);
                    Point p11 = p1;
                    Point p12 = p1;
                    if(ip > 0) 
                        p11 = line.getViewPoint(ip-1);
                    if(ip < np-1) 
                        p12 = line.getViewPoint(ip+1);
                    
                    if(ip==0 || ip==np-1 || ((il==size-1 && p12.x < p1.x && p1.x < p11.x) || 
                            (il < size-1 && p11.x < p1.x && p1.x < p12.x) 
                            || (p1.x < p11.x && p1.x < p12.x) || p1.x > p11.x && p1.x > p12.x) ) {
                        if(il==size-1) {
                            p2 = getLowerPoint(p1, il, phantomLine, true);
                        } else {
                            p2 = getLowerPoint(p1, il, phantomLine, false);
                        }
                        if(p2 == null)
                            continue;
                        
                        int ix = (int) p1.x;
                        if(ix >= nx)
                            ix = nx-1;
                        if (Math.abs(p1.y - p2.y) < dz / 10)
                            continue;

                        int iz1 = (int) Math.ceil((p1.y - zMin) / dz);
                        int iz2 = (int) ((p2.y - zMin) / dz);
                        // Mean of the current point's p.z and the velocity sampled from the line
                        // underneath.
                        float v = (p1.z + vv)/2.0f;
                        if(il==size-1) {
                            v = p2.v;
                        }
                        
                        float x = xMin + dx * ix;
                        for (int iz = iz1; iz <= iz2; iz++) {
                            z = zMin + dz * iz + dz / 2;
                            boolean b1 = layerdoc.isValid(x, z, yLine1[0], yLine1[1], forwardLines1,backwardLines1,2);
                            boolean b2 = layerdoc.isValid(x, z, yLine2[0], yLine2[1], forwardLines2,backwardLines2,1);
                            if(b1 && b2) 
                                phantomVelocity[ix][iz] = v;
                        }
                    }
                }
            }
        listener.statusUpdate(0.0f);
    }
    //---------------------------------------------------------------------------------------------
    private void buildPhantomImage_overlap_constant(Line line1, Line line2) {
        float velocity = line1.bottomVelocity;

        float xmin = Float.POSITIVE_INFINITY;
        float xmax = Float.NEGATIVE_INFINITY;
        float zmin = Float.POSITIVE_INFINITY;
        float zmax = Float.NEGATIVE_INFINITY;
        Point p;
        float x,z;

        Vector forwardLines1 = layerdoc.getForwardLine(line1);
        Vector backwardLines1 = layerdoc.getBackwardLine(line1);
        float[][] yLine1 = layerdoc.getHighLowerLines(line1);

        Vector forwardLines2 = layerdoc.getForwardLine(line2);
        Vector backwardLines2 = layerdoc.getBackwardLine(line2);
        float[][] yLine2 = layerdoc.getHighLowerLines(line2);

        for(int ip=0;ip<line1.getViewPointCount();ip++) {
            p = line1.getViewPoint(ip);
            if(xmin > p.x)
                xmin = p.x;
            if(xmax < p.x)
                xmax = p.x;
            if(zmin > p.y)
                zmin = p.y;
            if(zmax < p.y)
                zmax = p.y;
        }
        for(int ip=0;ip<line2.getViewPointCount();ip++) {
            p = line2.getViewPoint(ip);
            if(xmin > p.x)
                xmin = p.x;
            if(xmax < p.x)
                xmax = p.x;
            if(zmin > p.y)
                zmin = p.y;
            if(zmax < p.y)
                zmax = p.y;
        }
        // Box corners become cells by truncation; with dx 1 and xMin 0 the x values are column
        // numbers already.
        int ix1 = (int)((xmin-xMin)/dx);
        int ix2 = (int)((xmax-xMin)/dx);
        int iz1 = (int)((zmin-zMin)/dz);
        int iz2 = (int)((zmax-zMin)/dz);

        for(int ix=ix1;ix<ix2;ix++) {
            listener.statusUpdate((1+ix)/(float)(ix2-ix1));
            x = xMin + dx*ix;
            for(int iz=iz1;iz<iz2;iz++) {
                z = zMin + dz*iz + dz/2;
                boolean b1 = layerdoc.isValid(x, z, yLine1[0], yLine1[1], forwardLines1, backwardLines1, 2);
                boolean b2 = layerdoc.isValid(x, z, yLine2[0], yLine2[1], forwardLines2, backwardLines2, 1);
                if(b1 && b2)
                    phantomVelocity[ix][iz] = velocity;
            }
        }
    }
    //---------------------------------------------------------------------------------------------
    private void buildPhantomImage_overlap_gradient(Line line1, Line line2) {
        float topVelocity = line1.bottomVelocity;
        float bottomVelocity = line2.topVelocity;
        float vGradient = line1.vGradient;
        float hGradient = line1.hGradient;

        float xmin = Float.POSITIVE_INFINITY;
        float xmax = Float.NEGATIVE_INFINITY;
        float zmin = Float.POSITIVE_INFINITY;
        float zmax = Float.NEGATIVE_INFINITY;
        Point p;
        float x,z;

        Vector forwardLines1 = layerdoc.getForwardLine(line1);
        Vector backwardLines1 = layerdoc.getBackwardLine(line1);
        float[][] yLine1 = layerdoc.getHighLowerLines(line1);

        Vector forwardLines2 = layerdoc.getForwardLine(line2);
        Vector backwardLines2 = layerdoc.getBackwardLine(line2);
        float[][] yLine2 = layerdoc.getHighLowerLines(line2);

        for(int ip=0;ip<line1.getViewPointCount();ip++) {
            p = line1.getViewPoint(ip);
            if(xmin > p.x)
                xmin = p.x;
            if(xmax < p.x)
                xmax = p.x;
            if(zmin > p.y)
                zmin = p.y;
            if(zmax < p.y)
                zmax = p.y;
        }
        for(int ip=0;ip<line2.getViewPointCount();ip++) {
            p = line2.getViewPoint(ip);
            if(xmin > p.x)
                xmin = p.x;
            if(xmax < p.x)
                xmax = p.x;
            if(zmin > p.y)
                zmin = p.y;
            if(zmax < p.y)
                zmax = p.y;
        }
        if(bottomVelocity > 0.0f) {
            if(vGradient != 0.0f) {
                // The vertical gradient is spread over the box height less two rows: 2000 to 3000
                // with zmin 100, zmax 620 and dz 10 gives 1000/500 = 2 per unit.
                vGradient = (bottomVelocity-topVelocity)/(zmax-zmin-dz-dz);
            } else if(hGradient != 0.0f) {
                // The horizontal gradient is spread across the whole section width,
                // (nx-1)*traceInterval, not just the box.
                hGradient = (bottomVelocity-topVelocity)/((nx-1)*traceInterval);
            }
        }

        int ix1 = (int)((xmin-xMin)/dx);
        int ix2 = (int)((xmax-xMin)/dx);
        int iz1 = (int)((zmin-zMin)/dz);
        int iz2 = (int)((zmax-zMin)/dz);

        for(int ix=ix1;ix<ix2;ix++) {
            listener.statusUpdate((1+ix)/(float)(ix2-ix1));
            x = xMin + dx*ix;
            for(int iz=iz1;iz<iz2;iz++) {
                // Tested at the row top here, not at the centre used by the constant fill.
                z = zMin + dz*iz;
                boolean b1 = layerdoc.isValid(x, z, yLine1[0], yLine1[1], forwardLines1, backwardLines1, 2);
                boolean b2 = layerdoc.isValid(x, z, yLine2[0], yLine2[1], forwardLines2, backwardLines2, 1);
                if (b1 && b2) {
                    p = getPointLineDxy(x, z, line1);
                    float velocity = topVelocity + vGradient*p.y + hGradient * p.x;
                    if(bottomVelocity > 0.001f && velocity > bottomVelocity)
                        velocity =  bottomVelocity;
                    phantomVelocity[ix][iz] = velocity;
                }
            }
        }
    }
    //---------------------------------------------------------------------------------------------
    private Point getPointLineDxy(float x, float y, Line line) {
        float d, y0, dd, l;

        Point p1, p2;
        d = Float.MAX_VALUE;
        l = 0;
        for(int i=1;i<line.getViewPointCount();i++) {
            p1 = line.getViewPoint(i-1);
            p2 = line.getViewPoint(i);
            // Segments running right to left are skipped.
            if(p1.x > p2.x)
                continue;
            if(p1.x <= x && x <= p2.x) {
                y0 = p1.y + (x-p1.x)*(p2.y-p1.y)/(p2.x-p1.x);
                if(y0 < y) {
                    dd = Math.abs(y0-y);
                    if(d > dd) {
                        d = dd;
                        l = i-1;
                    }
                }
            }
        }
        return new Point(traceInterval*l,d);
    }
    //---------------------------------------------------------------------------------------------
    private Point getLowerPoint(Point p0, int ii, Vector phantomLine, boolean lastLine) {
        Point pp=null, p1, p2;
        float y, d;
        float dd = Float.POSITIVE_INFINITY;
        for(int il=0;il<phantomLine.size();il++) {
            if(il==ii && !lastLine && il > 0)
                continue;
            Line line = (Line) phantomLine.get(il);
            if(line.getViewPointCount()==0)
                continue;
            Point p11 = line.getFirstPoint();
            Point p22 = line.getLastPoint();
            // The first and last points give the x extent tested, so the line is taken as starting
            // left of where it ends.
            if(p11.x > p0.x || p0.x > p22.x)
                continue;
            for(int ip=1;ip<line.getViewPointCount();ip++) {
                p1 = line.getViewPoint(ip-1);
                p2 = line.getViewPoint(ip);
                if((p1.x <= p0.x && p0.x <= p2.x) || (p2.x <= p0.x && p0.x < p1.x)) {
                    y = p1.y + (p0.x-p1.x)*(p2.y-p1.y)/(p2.x-p1.x);
                    if(y > p0.y) {
                        d = Math.abs(y-p0.y);
                        // d > 0 drops crossings at exactly p0's depth.
                        if(d > 0f && dd > d) {
                            dd = d;
                            if(Math.abs(p1.x-p0.x)<Math.abs(p2.x-p0.x)) {
                                pp = p1;
                            } else {
                                pp = p2;
                            }
                            pp.viewID = il;
                        }
                    }
                }
            }
        }
        return pp;
    }
    
//----------------------------------------------------------------------------------------------
    public void smoothModel(Line line1, Line line2) {

        if(line1.lineType == 2 || line2.lineType  == 2) {
            smoothModel_overlap(line1, line2);
        } else if(line1.lineType == -1 || line2.lineType  == -1) {
            smoothModel_overlap_phantom(line1, line2);
        } else if(line1.lineType == 4 || line2.lineType == 4
                                               || line1.lineType == 5 || line2.lineType == 5) {
            smoothModel_fault(line1, line2);
        } else {
            float[][] tempV = new float[nx][nz];

            for(int iz=0;iz< nz;iz++) {
                for(int ix=0;ix< nx;ix++)
                    tempV[ix][iz] = phantomVelocity[ix][iz];
            }

            for(int ix=0;ix< nx;ix++) {
                listener.statusUpdate((1+ix)/(float)nx);

                // Window bounds are clipped to the grid, so at column 2 with stepX 5 the window
                // spans columns 0 to 7.
                int ix1 = ix-stepX;
                int ix2 = ix+stepX;
                if(ix1 < 0)
                    ix1 = 0;
                if(ix2 >= nx)
                    ix2 = nx-1;

                Point p1 = line1.getViewPoint(ix);
                Point p2 = line2.getViewPoint(ix);
                if(Math.abs(p1.y-p2.y) < dz/10) {
                    continue ;
                }

                int iz01 = (int) Math.ceil((p1.y - zMin)/dz);
                int iz02 = (int) ((p2.y - zMin)/dz);
                if(iz01 <= 1)
                    iz01= 0;
                if(iz02 >= nz)
                    iz02 = nz-1;

                for(int iz=iz01;iz <= iz02;iz++) {
                    int iz1 = iz-stepY;
                    int iz2 = iz+stepY;
                    if(iz1 < 0)
                        iz1 = 0;
                    if(iz2 >= nz)
                        iz2 = nz-1;

                    int m = 0;
                    float v = 0.0f;
                    for(int iz0=iz1;iz0<=iz2;iz0++) {
                        for(int ix0=ix1;ix0<=ix2;ix0++) {
                            m++;
                            v += tempV[ix0][iz0];
                        }
                    }
                    // m counts the cells actually in the clipped window, 36 at a corner cell with
                    // both steps 5.
                    phantomVelocity[ix][iz] = v/m;
                }
            }
        }
        listener.statusUpdate(0.0f);
        checkPhantomVelocityRange();
    }
    //---------------------------------------------------------------------------------------------
    public void smoothModel_object(Line line) {
        float xmin = Float.POSITIVE_INFINITY;
        float xmax = Float.NEGATIVE_INFINITY;
        float zmin = Float.POSITIVE_INFINITY;
        float zmax = Float.NEGATIVE_INFINITY;
        Point p;

        for(int i=0;i<line.getViewPointCount();i++) {
            p = line.getViewPoint(i);
            if(xmin > p.x)
                xmin = p.x;
            if(xmax < p.x)
                xmax = p.x;

            if(zmin > p.y)
                zmin = p.y;
            if(zmax < p.y)
                zmax = p.y;
        }

        // xmin and xmax are read as column numbers and depths turned into rows, with ceiling
        // widening the far sides.
        int ix1 = (int) xmin;
        int ix2 = (int) Math.ceil(xmax);
        int iz1 = (int) ((zmin - zMin)/dz);
        int iz2 = (int) Math.ceil((zmax - zMin)/dz);

        float[][] tempV = new float[nx][nz];
        for(int iz=0;iz< nz;iz++) {
            for(int ix=0;ix< nx;ix++)
                tempV[ix][iz] = phantomVelocity[ix][iz];
        }

        for(int ix=ix1;ix <=ix2;ix++) {
            listener.statusUpdate((1+ix)/(float)(ix2-ix1));
            float x = ix;
            int ix11 = ix-stepX;
            int ix22 = ix+stepX;
            if(ix11 < 0)
                ix11 = 0;
            if(ix22 >= nx)
                ix22 = nx-1;

            for(int iz=iz1;iz <= iz2;iz++) {
                float z = zMin+dz*iz;
                if(layerdoc.inObject(x, z, line)) {
                    int iz11 = iz-stepY;
                    int iz22 = iz+stepY;
                    if(iz11 < 0)
                        iz11 = 0;
                    if(iz22 >= nz)
                        iz22 = nz-1;
                    int m = 0;
                    float v = 0.0f;
                    for(int iz0=iz11;iz0<=iz22;iz0++) {
                        for(int ix0=ix11;ix0<=ix22;ix0++) {
                            m++;
                            v += tempV[ix0][iz0];
                        }
                    }
                    phantomVelocity[ix][iz] = v/m;
                }
            }
        }
        checkPhantomVelocityRange();
        listener.statusUpdate(0.0f);
    }
    //---------------------------------------------------------------------------------------------
    private void smoothModel_overlap_phantom(Line line1, Line line2) {
//line1 is phantom line
        float[][] tempV = new float[nx][nz];

        for(int iz=0;iz< nz;iz++) {
            for(int ix=0;ix< nx;ix++)
                tempV[ix][iz] = phantomVelocity[ix][iz];
        }

        int index1 = (int) line1.getViewPoint(0).x;
        int index2 = index1+line1.getViewPointCount()-1;

        for(int ix=index1;ix< index2;ix++) {
            listener.statusUpdate((1+ix)/(float)(index2-index1));

            int ix1 = ix-stepX;
            int ix2 = ix+stepX;
            if(ix1 < 0)
                ix1 = 0;
            if(ix2 >= nx)
                ix2 = nx-1;

            Point p1 = line1.getViewPoint(ix-index1);
            Point p2 = line2.getViewPoint(ix-index1);

            int iz01 = (int) Math.ceil((p1.y - zMin)/dz);
            int iz02 = (int) ((p2.y - zMin)/dz);
            if(iz01 <= 1)
                iz01= 0;
            if(iz02 >= nz)
                iz02 = nz-1;

            for(int iz=iz01;iz <= iz02;iz++) {
                int iz1 = iz-stepY;
                int iz2 = iz+stepY;
                if(iz1 < 0)
                    iz1 = 0;
                if(iz2 >= nz)
                    iz2 = nz-1;

                int m = 0;
                float v = 0.0f;
                for(int iz0=iz1;iz0<=iz2;iz0++) {
                    for(int ix0=ix1;ix0<=ix2;ix0++) {
                        m++;
                        v += tempV[ix0][iz0];
                    }
                }
                phantomVelocity[ix][iz] = v/m;
            }
        }
        listener.statusUpdate(0.0f);
    }
    //---------------------------------------------------------------------------------------------
    private void smoothModel_overlap(Line line1, Line line2) {
//one line is overlap line, another is input line
        float[][] tempV = new float[nx][nz];

        for(int iz=0;iz< nz;iz++) {
            for(int ix=0;ix< nx;ix++)
                tempV[ix][iz] = phantomVelocity[ix][iz];
        }
        float xmin = Float.POSITIVE_INFINITY;
        float xmax = Float.NEGATIVE_INFINITY;
        float zmin = Float.POSITIVE_INFINITY;
        float zmax = Float.NEGATIVE_INFINITY;
        Point p;
        float x,z;

        Vector forwardLines1 = layerdoc.getForwardLine(line1);
        Vector backwardLines1 = layerdoc.getBackwardLine(line1);
        float[][] yLine1 = layerdoc.getHighLowerLines(line1);

        Vector forwardLines2 = layerdoc.getForwardLine(line2);
        Vector backwardLines2 = layerdoc.getBackwardLine(line2);
        float[][] yLine2 = layerdoc.getHighLowerLines(line2);

        for(int ip=0;ip<line1.getViewPointCount();ip++) {
            p = line1.getViewPoint(ip);
            if(xmin > p.x)
                xmin = p.x;
            if(xmax < p.x)
                xmax = p.x;
            if(zmin > p.y)
                zmin = p.y;
            if(zmax < p.y)
                zmax = p.y;
        }

        for(int ip=0;ip<line2.getViewPointCount();ip++) {
            p = line2.getViewPoint(ip);
            if(xmin > p.x)
                xmin = p.x;
            if(xmax < p.x)
                xmax = p.x;
            if(zmin > p.y)
                zmin = p.y;
            if(zmax < p.y)
                zmax = p.y;
        }

        int ix1 = (int)((xmin-xMin)/dx);
        int ix2 = (int)((xmax-xMin)/dx);
        int iz1 = (int)((zmin-zMin)/dz);
        int iz2 = (int)((zmax-zMin)/dz);

        for(int ix=ix1;ix<ix2;ix++) {
            listener.statusUpdate((1+ix)/(float)(ix2-ix1));
            x = xMin + dx*ix;
            for(int iz=iz1;iz<iz2;iz++) {
                z = zMin + dz*iz + dz/2;
                boolean b1 = layerdoc.isValid(x, z, yLine1[0], yLine1[1], forwardLines1, backwardLines1, 2);
                boolean b2 = layerdoc.isValid(x, z, yLine2[0], yLine2[1], forwardLines2, backwardLines2, 1);
                if(b1 && b2) {
                    int iz01 = iz-stepY;
                    int iz02 = iz+stepY;
                    if(iz01 < 0)
                        iz01 = 0;
                    if(iz02 >= nz)
                        iz02 = nz-1;
                    int ix01 = ix-stepX;
                    int ix02 = ix+stepX;
                    if(ix01 < 0)
                        ix01 = 0;
                    if(ix02 >= nx)
                        ix02 = nx-1;
                    int m = 0;
                    float v = 0.0f;
                    for(int iz0=iz01;iz0<=iz02;iz0++) {
                        for(int ix0=ix01;ix0<=ix02;ix0++) {
                            m++;
                            v += tempV[ix0][iz0];
                        }
                    }
                    phantomVelocity[ix][iz] = v/m;
                }
            }
        }
        listener.statusUpdate(0.0f);
    }
    
//----------------------------------------------------------------------------------------------
    public void initModel(Line line1, Line line2) {
        Line TopLine = layerdoc.phantomdoc.TopLine;
        Line BottomLine = layerdoc.phantomdoc.BottomLine;

        if(TopLine != null && BottomLine != null) {
            if(TopLine.lineType==3 || TopLine.lineType==4
                    || BottomLine.lineType==3 || BottomLine.lineType==4 ) {
                initModel_fault(TopLine, BottomLine);
            }
        } else {
            if(line1.lineType == 2 || line2.lineType  == 2) {
                initModel_overlap(line1, line2);
            } else {
                int iz1,iz2;
                Point p1, p2;
                for(int ix=0;ix< nx;ix++) {
                    p1 = line1.getViewPoint(ix);
                    p2 = line2.getViewPoint(ix);
                    if (Math.abs(p1.y - p2.y) < dz / 10) {
                        continue;
                    }

                    iz1 = (int) Math.ceil((p1.y - zMin) / dz);
                    iz2 = (int) ((p2.y - zMin) / dz);
                    if (iz1 <= 1) {
                        iz1 = 0;
                    }
                    if (iz2 >= nz) {
                        iz2 = nz - 1;
                    }

                    for (int iz = iz1; iz <= iz2; iz++) {
                        phantomVelocity[ix][iz] = intVelocity[ix][iz];
                    }
                }
            }
        }
        checkPhantomVelocityRange();
    }
    //---------------------------------------------------------------------------------------------
    private void initModel_overlap(Line line11, Line line12) {
        float xmin = Float.POSITIVE_INFINITY;
        float xmax = Float.NEGATIVE_INFINITY;
        float zmin = Float.POSITIVE_INFINITY;
        float zmax = Float.NEGATIVE_INFINITY;
        Point p;
        float x,z;

        Vector forwardLines1 = layerdoc.getForwardLine(line11);
        Vector backwardLines1 = layerdoc.getBackwardLine(line11);
        float[][] yLine1 = layerdoc.getHighLowerLines(line11);

        Vector forwardLines2 = layerdoc.getForwardLine(line12);
        Vector backwardLines2 = layerdoc.getBackwardLine(line12);
        float[][] yLine2 = layerdoc.getHighLowerLines(line12);

        for(int ip=0;ip<line11.getViewPointCount();ip++) {
            p = line11.getViewPoint(ip);
            if(xmin > p.x)
                xmin = p.x;
            if(xmax < p.x)
                xmax = p.x;
            if(zmin > p.y)
                zmin = p.y;
            if(zmax < p.y)
                zmax = p.y;
        }
        for(int ip=0;ip<line12.getViewPointCount();ip++) {
            p = line12.getViewPoint(ip);
            if(xmin > p.x)
                xmin = p.x;
            if(xmax < p.x)
                xmax = p.x;
            if(zmin > p.y)
                zmin = p.y;
            if(zmax < p.y)
                zmax = p.y;
        }
        int ix1 = (int)((xmin-xMin)/dx);
        int ix2 = (int)((xmax-xMin)/dx);
        int iz1 = (int)((zmin-zMin)/dz);
        int iz2 = (int)((zmax-zMin)/dz);

        for(int ix=ix1;ix<ix2;ix++) {
            listener.statusUpdate((1+ix)/(float)(ix2-ix1));
            x = xMin + dx*ix;
            for(int iz=iz1;iz<iz2;iz++) {
                z = zMin + dz*iz + dz/2;

                boolean b1 = layerdoc.isValid(x, z, yLine1[0], yLine1[1], forwardLines1, backwardLines1, 2);
                boolean b2 = layerdoc.isValid(x, z, yLine2[0], yLine2[1], forwardLines2, backwardLines2, 1);
                if(b1 && b2) {
                    phantomVelocity[ix][iz] = intVelocity[ix][iz];
                }
            }
        }
        listener.statusUpdate(0.0f);
    }
    //---------------------------------------------------------------------------------------------
    private boolean faultOK(float x, float y, Line fault, int l1r2) {
//l1r2 = 1 means on the left side of the fault
//l1r2 = 2 means on the right side of the fault
        if(fault==null)
            return true;
        for(int i=1;i<fault.getMasterPointCount();i++) {
            Point p1 = fault.getMasterPoint(i-1);
            Point p2 = fault.getMasterPoint(i);
            if((p1.y <= y && y <= p2.y) || (p2.y <= y && y <= p1.y)) {
                float x0 = p1.x + (y - p1.y)*(p2.x-p1.x)/(p2.y-p1.y);
                if(((l1r2 == 1 && x < x0) || (l1r2 == 2 && x > x0))) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return true;
    }
    //---------------------------------------------------------------------------------------------
    private boolean layerOK(float x, float y, Line line, int l1r2) {
//l1r2 = 1 means on the left side of the line
//l1r2 = 2 means on the right side of the line
        if(line==null)
            return true;
        for(int i=1;i<line.getViewPointCount();i++) {
            Point p1 = line.getViewPoint(i-1);
            Point p2 = line.getViewPoint(i);
            if((p1.y <= y && y <= p2.y) || (p2.y <= y && y <= p1.y)) {
                float x0 = p1.x + (y - p1.y)*(p2.x-p1.x)/(p2.y-p1.y);
                if((l1r2 == 1 && x < x0) || (l1r2 == 2 && x > x0))
                    return false;
                else
                    return true;
            }
        }
        return false;
    }
    //---------------------------------------------------------------------------------------------
    private void buildPhantomImage_fault(Vector phantomLine) {
        int size = phantomLine.size();
        Line line2;
        Line line1 = (Line) phantomLine.get(0);
        line2 = (Line) phantomLine.get(size-1);

        Line leftFault1 = layerdoc.faultdoc.getFault(line1.faultID[0]);
        Line leftFault2 = layerdoc.faultdoc.getFault(line1.faultID[2]);
        Line rightFault1 = layerdoc.faultdoc.getFault(line1.faultID[1]);
        Line rightFault2 = layerdoc.faultdoc.getFault(line1.faultID[3]);

        leftFault1 = layerdoc.extendFault(leftFault1);
        leftFault2 = layerdoc.extendFault(leftFault2);
        rightFault1 = layerdoc.extendFault(rightFault1);
        rightFault2 = layerdoc.extendFault(rightFault2);

        int phantomType = 0;

        if(line1.lineType==4) {
            phantomType = line1.bottomPhantomType;
        } else if(line2.lineType==4) {
            phantomType = line2.topPhantomType;
        }

        float v = 0f;
        Point p1, p2;
        int iz1, iz2, i01, i02, n1, n2;

        for (int il = 1; il < size; il++) {
            listener.statusUpdate((1 + il) / (float) size);

            line1 = (Line) phantomLine.get(il - 1);
            line2 = (Line) phantomLine.get(il);

            n1 = line1.getRealPointCount();
            n2 = line2.getRealPointCount();
            // getStartIndex gives the offset into each line's real points that lines up with
            // column 0.
            i01 = getStartIndex(line1, xMin);
            i02 = getStartIndex(line2, xMin);

            for (int ix = 0; ix < nx; ix++) {
                float x = xMin + dx * ix;

                int m1 = ix + i01;
                int m2 = ix + i02;
                // Columns past a line's last real point reuse that point.
                if (m1 >= n1)
                    m1 = n1 - 1;
                if (m2 >= n2)
                    m2 = n2 - 1;

                p1 = line1.getRealPoint(m1);
                p2 = line2.getRealPoint(m2);

                if (Math.abs(p1.y - p2.y) < dz / 10)
                    continue;

                iz1 = (int) Math.ceil((p1.y - zMin) / dz);
                iz2 = (int) ((p2.y - zMin) / dz);
                if (iz1 <= 1)
                    iz1 = 0;
                if (iz2 >= nz)
                    iz2 = nz - 1;

                if (phantomType == 4) {
                    v = line1.bottomVelocity;
                } else {
                    v = (p1.z + p2.v) / 2.0f;
                }

                for (int iz = iz1; iz <= iz2; iz++) {
                    float y = zMin + dz * iz;
                    if (faultOK(x, y, leftFault1, 1) && faultOK(x, y, leftFault2, 1)
						&& faultOK(x, y, rightFault1, 2) && faultOK(x, y, rightFault2, 2)) {
                        phantomVelocity[ix][iz] = v;
                    }
                }
            }
        }
    }
    //---------------------------------------------------------------------------------------------
    private void buildPhantomImage_fault_gradient(Line line1, Line line2) {
        Line leftFault1 = layerdoc.faultdoc.getFault(line1.faultID[0]);
        Line leftFault2 = layerdoc.faultdoc.getFault(line1.faultID[2]);
        Line rightFault1 = layerdoc.faultdoc.getFault(line1.faultID[1]);
        Line rightFault2 = layerdoc.faultdoc.getFault(line1.faultID[3]);

        leftFault1 = layerdoc.extendFault(leftFault1);
        leftFault2 = layerdoc.extendFault(leftFault2);
        rightFault1 = layerdoc.extendFault(rightFault1);
        rightFault2 = layerdoc.extendFault(rightFault2);

        float topVelocity = line1.bottomVelocity;
        float bottomVelocity = line2.topVelocity;
        float vGradient = line1.vGradient;
        float hGradient = line1.hGradient;
        Point p1, p2;
        int i01, i02, iz1, iz2, m1, m2;

        float xmin = getViewMinX(line1, line2, leftFault1, leftFault2);
        if(bottomVelocity > 0.0f) {
            float xmax = getViewMaxX(line1, line2, rightFault1, rightFault2);
            if(vGradient != 0.0f) {
                i01 = getStartIndex(line1, xMin);
                i02 = getStartIndex(line2, xMin);
                float h = 0.0f;
                // Thickness is measured only over columns inside the fault-bounded x extent.
                for(int i=0;i<nx;i++) {
                    float xx = traceMinX + traceInterval*i;
                    if(xx < xmin || xx > xmax)
                        continue;
                    p1 = line1.getRealPoint(i+i01);
                    p2 = line2.getRealPoint(i+i02);
                    float dh = Math.abs(p1.y-p2.y);
                    if(h < dh)
                        h = dh;
                }
                vGradient = (bottomVelocity-topVelocity)/(h-dz);
            } else if(hGradient != 0.0f) {
                hGradient = (bottomVelocity-topVelocity)/(xmax-xmin);
            }
        }

        int n1 = line1.getRealPointCount();
        int n2 = line2.getRealPointCount();
        i01 = getStartIndex(line1, xMin);
        i02 = getStartIndex(line2, xMin);

        for(int ix=0;ix< nx;ix++) {
            float x = xMin+dx*ix;
            m1 = ix+i01;
            m2 = ix+i02;
            if(m1 >= n1)
                m1 = n1-1;
            if(m2 >= n2)
                m2 = n2-1;
            p1 = line1.getRealPoint(m1);
            p2 = line2.getRealPoint(m2);
            if(Math.abs(p1.y-p2.y) < dz/10)
                    continue;

            iz1 = (int) Math.ceil((p1.y - zMin)/dz);
            iz2 = (int) ((p2.y - zMin)/dz);
            if(iz1 <= 1)
                iz1 = 0;
            if(iz2 >= nz)
                iz2 = nz-1;
            float xx = traceMinX + traceInterval*ix;
            for (int iz = iz1; iz <= iz2; iz++) {
                float y = zMin + dz * iz;
                if(faultOK(x, y, leftFault1, 1) && faultOK(x, y, leftFault2, 1)
                        && faultOK(x, y, rightFault1, 2) && faultOK(x, y, rightFault2, 2)) {
                    // The first filled row takes the top point's p.z; rows below it take the
                    // gradient value.
                    if (iz == iz1) {
                        phantomVelocity[ix][iz] = p1.z;
                    } else {
                        float z = zMin + dz * iz;
                        float velocity = topVelocity + vGradient * (z - p1.y);
                        if (hGradient > 0.0f && xx > xmin) {
                            velocity += hGradient * (xx - xmin);
                        }
                        if (bottomVelocity > 0.001f && velocity > bottomVelocity)
                            velocity = bottomVelocity;
                        phantomVelocity[ix][iz] = velocity;
                    }
                }
            }
        }
    }
//-----------------------------------------------------------------
    private float getViewMinX(Line line1, Line line2, Line leftFault1, Line leftFault2) {
        float xmin;
        Point p1, p2;
        int n1,n2,i01,i02,m1,m2,iz1,iz2;

        if(leftFault1 == null && leftFault2 == null) {
            for(int i=0;i<nx;i++) {
                p1 = line1.getViewPoint(i);
                p2 = line2.getViewPoint(i);
                if(Math.abs(p1.y - p2.y) > dz/10) {
                    xmin = traceMinX + traceInterval*i;
                    return xmin;
                }
            }
        } else {
            n1 = line1.getRealPointCount();
            n2 = line2.getRealPointCount();
            i01 = getStartIndex(line1, xMin);
            i02 = getStartIndex(line2, xMin);

            for(int ix=0;ix< nx;ix++) {
                m1 = ix+i01;
                m2 = ix+i02;
                if(m1 >= n1)
                    m1 = n1-1;
                if(m2 >= n2)
                    m2 = n2-1;
                p1 = line1.getRealPoint(m1);
                p2 = line2.getRealPoint(m2);
                if(Math.abs(p1.y-p2.y) < dz/10)
                    continue;
                iz1 = (int) Math.ceil((p1.y - zMin)/dz);
                iz2 = (int) ((p2.y - zMin)/dz);
                if(iz1 <= 1)
                    iz1 = 0;
                if(iz2 >= nz)
                    iz2 = nz-1;
                float x = xMin+dx*ix;

                for(int iz=iz1;iz<=iz2;iz++) {
                    float y = zMin + dz*iz;
                    if(faultOK(x, y, leftFault1, 1) && faultOK(x, y, leftFault2, 1)) {
                        xmin = traceMinX + traceInterval*ix;
                        return xmin;
                    }
                }
            }
        }
        return traceMinX ;
    }
//-----------------------------------------------------------------
    private float getViewMaxX(Line line1, Line line2, Line leftFault1, Line leftFault2) {
        float xmax;
        Point p1, p2;
        int n1,n2,i01,i02,m1,m2,iz1,iz2;

        if(leftFault1 == null && leftFault2 == null) {
            for(int i=nx-1;i>=0;i--) {
                p1 = line1.getViewPoint(i);
                p2 = line2.getViewPoint(i);
                if(Math.abs(p1.y - p2.y) > dz/10) {
                    xmax = traceMinX + traceInterval*i;
                    return xmax;
                }
            }
        } else {
            n1 = line1.getRealPointCount();
            n2 = line2.getRealPointCount();
            i01 = getStartIndex(line1, xMin);
            i02 = getStartIndex(line2, xMin);

            for(int ix=nx-1;ix>=0;ix--) {
                m1 = ix+i01;
                m2 = ix+i02;
                if(m1 >= n1)
                    m1 = n1-1;
                if(m2 >= n2)
                    m2 = n2-1;
                p1 = line1.getRealPoint(m1);
                p2 = line2.getRealPoint(m2);
                if(Math.abs(p1.y-p2.y) < dz/10)
                    continue;
                iz1 = (int) Math.ceil((p1.y - zMin)/dz);
                iz2 = (int) ((p2.y - zMin)/dz);
                if(iz1 <= 1)
                    iz1 = 0;
                if(iz2 >= nz)
                    iz2 = nz-1;
                float x = xMin+dx*ix;

                for(int iz=iz1;iz<=iz2;iz++) {
                    float y = zMin + dz*iz;
                    if(faultOK(x, y, leftFault1, 2) && faultOK(x, y, leftFault2, 2)) {
                        xmax = traceMinX + traceInterval*ix;
                        return xmax;
                    }
                }
            }
        }
        return traceMinX;
    }
//-----------------------------------------------------------------
private float getViewMinX_layer(Line line1, Line line2, Line leftFault1) {
        float xmin;
        Point p1, p2;
        int n1,n2,i01,i02,m1,m2,iz1,iz2;
        float x;
        if(leftFault1 == null) {
            for(int i=0;i<nx;i++) {
                p1 = line1.getViewPoint(i);
                p2 = line2.getViewPoint(i);
                if(Math.abs(p1.y - p2.y) > dz/10) {
                    xmin = traceMinX + traceInterval*i;
                    return xmin;
                }
            }
        } else {
            n1 = line1.getRealPointCount();
            n2 = line2.getRealPointCount();
            i01 = getStartIndex(line1, xMin);
            i02 = getStartIndex(line2, xMin);

            for(int ix=0;ix< nx;ix++) {
                m1 = ix+i01;
                m2 = ix+i02;
                if(m1 >= n1)
                    m1 = n1-1;
                if(m2 >= n2)
                    m2 = n2-1;
                p1 = line1.getRealPoint(m1);
                p2 = line2.getRealPoint(m2);
                if(Math.abs(p1.y-p2.y) < dz/10)
                    continue;
                iz1 = (int) Math.ceil((p1.y - zMin)/dz);
                iz2 = (int) ((p2.y - zMin)/dz);
                if(iz1 <= 1)
                    iz1 = 0;
                if(iz2 >= nz)
                    iz2 = nz-1;
                x = xMin+dx*ix;

                for(int iz=iz1;iz<=iz2;iz++) {
                    float y = zMin + dz*iz;
                    if(layerOK(x, y, leftFault1,1)) {
                        xmin = traceMinX + traceInterval*ix;
                        return xmin;
                    }
                }
            }
        }
        return traceMinX ;
    }
//-----------------------------------------------------------------
    private float getViewMaxX_layer(Line line1, Line line2, Line leftFault1) {
        float xmax;
        Point p1, p2;
        int n1,n2,i01,i02,m1,m2,iz1,iz2;

        if(leftFault1 == null) {
            for(int i=nx-1;i>=0;i--) {
                p1 = line1.getViewPoint(i);
                p2 = line2.getViewPoint(i);
                if(Math.abs(p1.y - p2.y) > dz/10) {
                    xmax = traceMinX + traceInterval*i;
                    return xmax;
                }
            }
        } else {
            n1 = line1.getRealPointCount();
            n2 = line2.getRealPointCount();
            i01 = getStartIndex(line1, xMin);
            i02 = getStartIndex(line2, xMin);

            for(int ix=nx-1;ix>=0;ix--) {
                m1 = ix+i01;
                m2 = ix+i02;
                if(m1 >= n1)
                    m1 = n1-1;
                if(m2 >= n2)
                    m2 = n2-1;
                p1 = line1.getRealPoint(m1);
                p2 = line2.getRealPoint(m2);
                if(Math.abs(p1.y-p2.y) < dz/10)
                    continue;
                iz1 = (int) Math.ceil((p1.y - zMin)/dz);
                iz2 = (int) ((p2.y - zMin)/dz);
                if(iz1 <= 1)
                    iz1 = 0;
                if(iz2 >= nz)
                    iz2 = nz-1;
                float x = xMin+dx*ix;

                for(int iz=iz1;iz<=iz2;iz++) {
                    float y = zMin + dz*iz;
                    if(layerOK(x, y, leftFault1, 2)) {
                        xmax = traceMinX + traceInterval*ix;
                        return xmax;
                    }
                }
            }
        }
        return traceMinX;
    }
//-----------------------------------------------------------------
    private int getStartIndex(Line line, float xmin) {
    return layerdoc.phantomdoc.getStartIndex(line, xmin);
	}
//--------------------------------------------------------------------------------------------
    private void initModel_fault(Line line1, Line line2) {
        Line leftFault1 = layerdoc.faultdoc.getFault(line1.faultID[0]);
        Line leftFault2 = layerdoc.faultdoc.getFault(line1.faultID[2]);
        Line rightFault1 = layerdoc.faultdoc.getFault(line1.faultID[1]);
        Line rightFault2 = layerdoc.faultdoc.getFault(line1.faultID[3]);

        leftFault1 = layerdoc.extendFault(leftFault1);
        leftFault2 = layerdoc.extendFault(leftFault2);
        rightFault1 = layerdoc.extendFault(rightFault1);
        rightFault2 = layerdoc.extendFault(rightFault2);

        Point p1, p2;
        int n1,n2,i01,i02,m1,m2,iz1,iz2;

        n1 = line1.getRealPointCount();
        n2 = line2.getRealPointCount();
        i01 = getStartIndex(line1, xMin);
        i02 = getStartIndex(line2, xMin);

        for(int ix=0;ix< nx;ix++) {
            float x = xMin+dx*ix;
            m1 = ix+i01;
            m2 = ix+i02;
            if(m1 >= n1)
                m1 = n1-1;
            if(m2 >= n2)
                m2 = n2-1;
            p1 = line1.getRealPoint(m1);
            p2 = line2.getRealPoint(m2);
            if(Math.abs(p1.y-p2.y) < dz/10)
                continue;

            iz1 = (int) Math.ceil((p1.y - zMin)/dz);
            iz2 = (int) ((p2.y - zMin)/dz);
            if(iz1 <= 1)
                iz1 = 0;
            if(iz2 >= nz)
                iz2 = nz-1;
            for(int iz=iz1;iz<=iz2;iz++) {
                float y = zMin + dz*iz;
                if(faultOK(x, y, leftFault1, 1) && faultOK(x, y, leftFault2, 1)
                        && faultOK(x, y, rightFault1, 2) && faultOK(x, y, rightFault2, 2)) {
                    phantomVelocity[ix][iz] = intVelocity[ix][iz];
                }
            }
        }
    }
//----------------------------------------------------------------------------------------------
    private void smoothModel_fault(Line line1, Line line2) {
        float[][] tempV = new float[nx][nz];

        for(int iz=0;iz< nz;iz++) {
            for(int ix=0;ix< nx;ix++)
                tempV[ix][iz] = phantomVelocity[ix][iz];
        }

        Line leftFault1 = null;
        Line leftFault2 = null;
        Line rightFault1 = null;
        Line rightFault2 = null;
        if(line1.faultID[0]!=-1) {
            leftFault1 = layerdoc.faultdoc.getFault(line1.faultID[0]);
        } else if(line2.faultID[0]!=-1) {
            leftFault1 = layerdoc.faultdoc.getFault(line2.faultID[0]);
        }
        if(line1.faultID[2]!=-1) {
            leftFault2 = layerdoc.faultdoc.getFault(line1.faultID[2]);
        } else if(line2.faultID[2]!=-1) {
            leftFault2 = layerdoc.faultdoc.getFault(line2.faultID[2]);
        }
        if(line1.faultID[1]!=-1) {
            rightFault1 = layerdoc.faultdoc.getFault(line1.faultID[1]);
        } else if(line2.faultID[1]!=-1) {
            rightFault1 = layerdoc.faultdoc.getFault(line2.faultID[1]);
        }
        if(line1.faultID[3]!=-1) {
            rightFault2 = layerdoc.faultdoc.getFault(line1.faultID[3]);
        } else if(line2.faultID[3]!=-1) {
            rightFault2 = layerdoc.faultdoc.getFault(line2.faultID[3]);
        }

        leftFault1 = layerdoc.extendFault(leftFault1);
        leftFault2 = layerdoc.extendFault(leftFault2);
        rightFault1 = layerdoc.extendFault(rightFault1);
        rightFault2 = layerdoc.extendFault(rightFault2);

        Point p1, p2;
        int n1,n2,i01,i02,m1,m2,iz1,iz2,ix1,ix2,iz01,iz02;

        n1 = line1.getRealPointCount();
        n2 = line2.getRealPointCount();
        i01 = getStartIndex(line1, xMin);
        i02 = getStartIndex(line2, xMin);

        for(int ix=0;ix< nx;ix++) {
            listener.statusUpdate((1+ix)/(float)nx);

            float x = xMin+dx*ix;
            m1 = ix+i01;
            m2 = ix+i02;
            if(m1 >= n1)
                m1 = n1-1;
            if(m2 >= n2)
                m2 = n2-1;
            p1 = line1.getRealPoint(m1);
            p2 = line2.getRealPoint(m2);
            if(Math.abs(p1.y-p2.y) < dz/10)
                continue;

            iz1 = (int) Math.ceil((p1.y - zMin)/dz);
            iz2 = (int) ((p2.y - zMin)/dz);
            if(iz1 <= 1)
                iz1 = 0;
            if(iz2 >= nz)
                iz2 = nz-1;

            for(int iz=iz1;iz<=iz2;iz++) {
                float y = zMin + dz*iz;
                if(faultOK(x, y, leftFault1, 1) && faultOK(x, y, leftFault2, 1)
                        && faultOK(x, y, rightFault1, 2) && faultOK(x, y, rightFault2, 2)) {
                    ix1 = ix-stepX;
                    ix2 = ix+stepX;
                    if(ix1 < 0)
                        ix1 = 0;
                    if(ix2 >= nx)
                        ix2 = nx-1;

                    iz01 = iz-stepY;
                    iz02 = iz+stepY;
                    if(iz01 < 0)
                        iz01 = 0;
                    if(iz02 >= nz)
                        iz02 = nz-1;
                    int m = 0;
                    float v = 0.0f;
                    for(int iz0=iz01;iz0<=iz02;iz0++) {
                        for(int ix0=ix1;ix0<=ix2;ix0++) {
                            m++;
                            v += tempV[ix0][iz0];
                        }
                    }
                    // Skips the write if the window held no cells.
                    if(m > 0)
                        phantomVelocity[ix][iz] = v/m;
                }
            }
        }
        listener.statusUpdate(0.0f);
    }
//----------------------------------------------------------------------------------------------
    public Line getFlatLayer(float depth) {
        Line line = new Line();
        line.addMasterPoint(xMin+dx,depth);
        line.addMasterPoint(xMax-dx,depth);
        for(int i=0;i<nx;i++) {
            line.addRealPoint(i,depth);
            line.addViewPoint(i,depth);
        }
        return line;
    }
    //---------------------------------------------------------------------------------------------
    public float getLayerMinDepth() {
        String fileName= FileNameManager.getLastFileName(".lay");
        if(fileName==null)
            return 0.0f;
        com.torvatec.tomoplus.gridmodel.LayerDoc layerdoc = new com.torvatec.tomoplus.gridmodel.LayerDoc();
        layerdoc.loadLines(fileName);

        float z = Float.MAX_VALUE;
        if(layerdoc.lineSet != null && layerdoc.lineSet.size() > 0) {
            com.torvatec.util.Line line = layerdoc.getLayer(0);
            Point p;
            for(int i=0;i<line.getViewPointCount();i++) {
                p = line.getViewPoint(i);
                if(z > p.y)
                    z = p.y;
            }

        } else {
            z = 0.0f;
        }
       return z; 

    }
    //---------------------------------------------------------------------------------------------
    public boolean checkModel(String fileName, Frame frame) {
        if(fileName==null) {
            return false;
        }
        File file = new File(fileName);
        if(file.exists() && file.canRead() && !file.isDirectory()) {
            String line = null;
            StringTokenizer tokenizer;
            BufferedReader dataIn = null;
            try {
                dataIn = new BufferedReader(new FileReader(file));
                line = dataIn.readLine();
                tokenizer = new StringTokenizer(line);
                int m = tokenizer.countTokens();
                int nx0 = Integer.parseInt(tokenizer.nextToken());
                int nz0 = Integer.parseInt(tokenizer.nextToken());
                float traceInterval0 = Float.parseFloat(tokenizer.nextToken());
                // With 6 tokens dz equals the trace interval; the final token is not read here.
                float dz0 = (m==7) ? Float.parseFloat(tokenizer.nextToken()) : traceInterval0;
                float traceMinX0 = Float.parseFloat(tokenizer.nextToken());
                float zMin0 = Float.parseFloat(tokenizer.nextToken());

                dataIn.close();

//check model size
                if(nx0 != nx || nz0 != nz) {
                    String msg="Error: The Model has diffrent size\n"+
                            "Original model size : "+nx+" x "+nz+"\n"+
                            "Loading model size : "+nx0+" x "+nz0;
                    JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
//check grid
                if(Math.abs(traceInterval0-traceInterval)>0.001f  || Math.abs(dz0-dz)>0.001f) {
                    String msg="Error: The Model has diffrent grid size\n"+
                            "Original model grid size : "+traceInterval+" and "+dz+"\n"+
                            "Loading model grid size : "+traceInterval0+" and "+dz0;
                    JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
//check model location
                if(Math.abs(traceMinX0-traceMinX)>0.001f  || Math.abs(zMin0-zMin)>0.001f) {
                    String msg="Error: The Model has diffrent coordinate\n"+
                            "Original model start : "+traceMinX+" , "+zMin+"\n"+
                            "Loading model start : "+traceMinX0+" , "+zMin0;
                    JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                return true;
            }catch(Exception e) {
                try { if(dataIn != null) dataIn.close(); } catch(Exception e2) {}
                JOptionPane.showMessageDialog(frame, "Error: To read file\n"+
                        fileName, "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            JOptionPane.showMessageDialog(frame, "Error: Can't open file\n"+
                    fileName, "Error", JOptionPane.ERROR_MESSAGE);
        }
        return false;
    }
    //---------------------------------------------------------------------------------------------
     public void saveIntVelocity(Frame frame,String filename) {
        SaveTask m = new SaveTask(frame, filename, intVelocity, 1);
        m.run();
    }
     
    public void saveInitVelocity(Frame frame, String filename) {
        SaveTask m = new SaveTask(frame, filename, intVelocity, 1);
        m.start();
    }
    /**
     * The save runs on its own thread; type 0 makes the task call runPostDepthMigration after it
     * finishes.
     */
    public void savePhantomVelocity(Frame frame,String filename, int type) {
        SaveTask m = new SaveTask(frame, filename, phantomVelocity, type);
        m.start();
    }
    /**
     * Synchronous save of the phantom grid with type 2, which skips the post-save callback.
     */
    public void savePhantomVelocity(Frame frame,String filename) {
        SaveTask m = new SaveTask(frame, filename, phantomVelocity, 2);
        m.run();
    }
    /**
     * Writes a grid in the format loadModel reads: a seven-token header, then depth rows in order,
     * each listing columns wrapped six values per text line. The task keeps the array reference
     * given at construction, so later reassignment of the field does not redirect it.
     */
    class SaveTask  extends Thread {
        Frame frame;
        String filename="";
        float[][] velocity;
        int type;

        public SaveTask(Frame parent, String fileName, float[][] velocity, int type) {
            frame = parent;
            filename = fileName;
            this.velocity = velocity;
            this.type = type;
        }
        public void run() {
            if(listener != null) {
                listener.statusUpdate(0.0f, " Wait, Saving Data ...");
            }
            FileOutputStream out = null;
            try {
                // Pauses 100 ms first; an interrupt during the pause ends in the catch block and
                // shows the error dialog.
                sleep(100);
                out = new FileOutputStream(filename);
                PrintWriter dataOut = new PrintWriter(out);

                // Header order is nx, nz, trace interval, dz, traceMinX, zMin, iunit, matching the
                // 7-token branch of loadModel.
                dataOut.println(nx+"  "+nz+"  "+traceInterval+"  "+dz+"  "+traceMinX+"  "+zMin+"  "+iunit);
                int k;
                for(int iz=0;iz< nz;iz++) {
                    if(listener != null)
                        listener.statusUpdate((1+iz)/(float)(nz));
                    k = 0;
	            for(int ix=0;ix< nx;ix++) {
                        dataOut.print("  "+velocity[ix][iz]);
                            k++;
                            // With nx 14 a row prints as 6, 6 and 2 values; with nx 12 it prints 6
                            // and 6 and the closing println below is skipped, so no empty line
                            // appears.
                            if(k==6) {
                                k = 0;
                                dataOut.println(" ");
                            }
                        }
                        
                        if(k > 0){
                            dataOut.println(" ");
                        }
                    }
                dataOut.flush();
                // PrintWriter hides write failures, so checkError is turned into an IOException to
                // reach the dialog.
                if(dataOut.checkError()) throw new java.io.IOException("Error writing "+filename);
                dataOut.close();
                out.close();
                if(listener!= null)
                    listener.statusUpdate(0.0f, " Finished");
                if(listener!= null && type == 0)
                    listener.runPostDepthMigration();
            }catch(Exception e) {
                Debug.printStackTrace(e);
                try { if(out != null) out.close(); } catch(Exception e2) {}
                JOptionPane.showMessageDialog(frame, "Error: To Save Velocity Model\n" +
                        e, "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    /**
     * The stored name changes only when the load succeeds.
     */
    public boolean loadPhantomVelocity(String fileName, Frame frame) {
        boolean ok = loadModel(fileName, frame, false);
        if(ok)
            phantomName = fileName;
        return ok;
    }
    public boolean loadInitVelocity(String fileName, Frame frame) {
        boolean ok = loadModel(fileName, frame, true);
        if(ok)
            intName = fileName;
        return ok;                
    }
    //--------------------------------------------------------------------------------------------
    private boolean loadModel(String fileName, Frame frame, boolean isINT) {
        if(fileName==null) {
            return false;
        }
        File file = new File(fileName);
        if(file.exists() && file.canRead() && !file.isDirectory()) {
        } else {
            return false;
        }

        String line = null;
        StringTokenizer tokenizer = null;
        if(listener != null) {
            listener.statusUpdate(0.0f, " Wait, Loading Data");
        }
        BufferedReader dataIn = null;
        try {
            dataIn = new BufferedReader(new FileReader(file));
            line = dataIn.readLine();
            tokenizer  = new StringTokenizer(line);
            // m counts header tokens: 7 means dz is present, otherwise dz takes the trace
            // interval, and the header must still hold at least six tokens.
            int m = tokenizer.countTokens();
            nx = Integer.parseInt(tokenizer.nextToken());
            nz = Integer.parseInt(tokenizer.nextToken());
            traceInterval = Float.parseFloat(tokenizer.nextToken());
            if(m==7)
                dz = Float.parseFloat(tokenizer.nextToken());
            else
                dz = traceInterval;
            traceMinX = Float.parseFloat(tokenizer.nextToken());
            zMin = Float.parseFloat(tokenizer.nextToken());
            iunit = Integer.parseInt(tokenizer.nextToken());
            if(iunit==0)
                iunit=1;

			// Grid x is set to column units, so xMax equals nx and line point x values serve as
			// column numbers.
			dx = 1.0f;
			xMin = 0;
			xMax = nx;

			zMax = zMin + dz*nz;

            if(isINT) {
                // Only the target grid is reallocated, and its data range is seeded with
                // infinities so the read loop can track it.
                intVelocity = new float[nx][nz];
                minVelocity_int = Float.POSITIVE_INFINITY;
                maxVelocity_int = Float.NEGATIVE_INFINITY;
            } else {
                phantomVelocity = new float[nx][nz];
                minVelocity_phantom = Float.POSITIVE_INFINITY;
                maxVelocity_phantom = Float.NEGATIVE_INFINITY;
            }
            for(int iz=0;iz< nz;iz++) {
                if(listener != null) {
                    listener.statusUpdate((1+iz)/(float)(nz));
                }
	   	    // Reads text lines until nx values are taken for this row; values may spread over any
	   	    // number of lines, but a row must end at a line break, so the six-per-line files from
	   	    // SaveTask read back row by row.
	   	    for(int ix=0;ix< nx;) {
                        line = dataIn.readLine();
                        tokenizer  = new StringTokenizer(line);
                        while(tokenizer.hasMoreTokens()) {
                            float v = Float.parseFloat(tokenizer.nextToken());
                            if(isINT) {
                                intVelocity[ix][iz] = v;
                                if(minVelocity_int > v)
                                    minVelocity_int = v;
                                if(maxVelocity_int < v)
                                    maxVelocity_int = v;
                            } else {
                                phantomVelocity[ix][iz] = v;
                                if(minVelocity_phantom > v)
                                    minVelocity_phantom = v;
                                if(maxVelocity_phantom < v)
                                    maxVelocity_phantom = v;
                            }
                            ix++;
                        }
                    }
            }
            dataIn.close();
        }catch(Exception e) {
            Debug.printStackTrace(e);
            try { if(dataIn != null) dataIn.close(); } catch(Exception e2) {}
            JOptionPane.showMessageDialog(frame, "Error: To Load Velocity\n"+
                    fileName, "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The display range follows the loaded data.
        if(isINT) {
           minColorVelocity_int = minVelocity_int ;
           maxColorVelocity_int = maxVelocity_int ;
        } else {
            minColorVelocity_phantom = minVelocity_phantom ;
            maxColorVelocity_phantom = maxVelocity_phantom  ;
        }
        if(listener != null) {
            listener.statusUpdate(0.0f, " Finished");
        }
        return true;
    }
//-----------------------------------------------------------------------------------------
    public void setTopoLine(double[][] line,float velocity) {
        topoLine = new double[2][nx+1];
        for(int i=0;i< nx;i++) {
            topoLine[0][i]=traceMinX+traceInterval*i;
            topoLine[1][i]=zMin;
            if(line != null)
                topoLine[1][i] += line[1][i]*velocity/2;
        }
        // The extra point lies one interval beyond the last column at the same depth; nx must be
        // at least 1.
        topoLine[0][nx] = topoLine[0][nx-1]+traceInterval;
        topoLine[1][nx] = topoLine[1][nx-1];
        saveTopoLine(velocity);
    }
    /**
     * A cached curve of the right length wins; otherwise the last strand file for this process is
     * used, and with neither, topoLine stays as it was.
     */
    public void loadTopoLine() {
        if(readTopoLine())
            return;

        String fileName = FileNameManager.getLastProcessBaseFileName("_rmsvel_strand", ".line");
        if(fileName==null)
            return ;
        loadTopoLineFromStrands(fileName);
    }
    /**
     * Uses strand layer 1 only when there are at least two layers and the first two velocities
     * differ by no more than 0.1, converting its view-point y to depth as zMin + y*v2/2; that line
     * must have at least nx view points.
     */
    public void loadTopoLineFromStrands(String fileName) {
        LayerModelDoc strandDoc = new LayerModelDoc();
        strandDoc.loadStrands(null, fileName);
        int nLine = strandDoc.getLayerCount();
        if(nLine < 2)
             return ;
        float v1 = strandDoc.getVelocity(0);
        float v2 = strandDoc.getVelocity(1);
        if(Math.abs(v1-v2) > 0.1f)
             return ;

 //------only can use contant velocity
        topoLine = new double[2][nx+1];
        com.torvatec.thrustLine.rmsvel.Line line = strandDoc.getLayer(1);
        Point p;
        for(int i=0;i< nx;i++) {
            p = line.getViewPoint(i);
            topoLine[0][i]=traceMinX+traceInterval*i;
            topoLine[1][i]=zMin+p.y*v2/2;
        }
        topoLine[0][nx] = topoLine[0][nx-1]+traceInterval;
        topoLine[1][nx] = topoLine[1][nx-1];
        strandDoc.dispose();
        saveTopoLine(v2);
    }
    /**
     * Resamples layer 0 of a layer file at each column's real x into topoLine and returns layer 1
     * resampled the same way. x left of the first point or right of the last is extended along the
     * end segment, so each layer needs at least two view points. Returns null without a file or
     * layers, and also with only one layer, though topoLine is then already set.
     */
    public float[][] loadTopoLineFromLayer(String fileName) {
//sets the top curve and returns the bottom curve
        if(fileName== null)
            return null;
        com.torvatec.tomoplus.gridmodel.LayerDoc layerDoc = new com.torvatec.tomoplus.gridmodel.LayerDoc();
        layerDoc.loadLines(fileName);
        
        int nLayer = layerDoc.getLayerCount();
        if(nLayer == 0)
             return null;
        int n;
 //-------top line----------------------------------------------------------------------------------------
        topoLine = new double[2][nx+1];
        com.torvatec.util.Line line = layerDoc.getLayer(0);
        n = line.getViewPointCount();
        Point p01 = line.getViewPoint(0);
        Point p02 = line.getViewPoint(n-1), p1, p2 ;
        float x, y;
        for(int i=0;i< nx;i++) {
            x = traceMinX+traceInterval*i;
            if(x <= p01.x) {
                p1 = p01;
                p2 = line.getViewPoint(1);
                y = p1.y+(x-p1.x)*(p2.y-p1.y)/(p2.x-p1.x);
                topoLine[0][i]=x;
                topoLine[1][i]=y;
            } else if(x >= p02.x) {
                p1 = line.getViewPoint(n-2);
                p2 = p02;
                y = p1.y+(x-p1.x)*(p2.y-p1.y)/(p2.x-p1.x);
                topoLine[0][i]=x;
                topoLine[1][i]=y;
            } else {
                // Interior x takes the first segment that spans it; if none does, the column keeps
                // its zero entries.
                Loop2:
                for(int j=1;j<n;j++) {
                    p1 = line.getViewPoint(j-1);
                    p2 = line.getViewPoint(j);
                    if(p1.x <= x && x <= p2.x) {
                        y = p1.y+(x-p1.x)*(p2.y-p1.y)/(p2.x-p1.x);
                        topoLine[0][i]=x;
                        topoLine[1][i]=y;
                        break Loop2;
                    }
                }
            }
        }
        topoLine[0][nx] = topoLine[0][nx-1]+traceInterval;
        topoLine[1][nx] = topoLine[1][nx-1];
//-------bottom line----------------------------------------------------------------------------------------
        if(nLayer == 1)
             return null;
        float[][] downLine = new  float[2][nx+1];
        line = layerDoc.getLayer(1);
        n = line.getViewPointCount();
        p01 = line.getViewPoint(0);
        p02 = line.getViewPoint(n-1);
        for(int i=0;i< nx;i++) {
            x = traceMinX+traceInterval*i;
            if(x <= p01.x) {
                p1 = p01;
                p2 = line.getViewPoint(1);
                y = p1.y+(x-p1.x)*(p2.y-p1.y)/(p2.x-p1.x);
                downLine[0][i]=x;
                downLine[1][i]=y;
            } else if(x >= p02.x) {
                p1 = line.getViewPoint(n-2);
                p2 = p02;
                y = p1.y+(x-p1.x)*(p2.y-p1.y)/(p2.x-p1.x);
                downLine[0][i]=x;
                downLine[1][i]=y;
            } else {
                Loop4:
                for(int j=1;j<n;j++) {
                    p1 = line.getViewPoint(j-1);
                    p2 = line.getViewPoint(j);
                    if(p1.x <= x && x <= p2.x) {
                        y = p1.y+(x-p1.x)*(p2.y-p1.y)/(p2.x-p1.x);
                        downLine[0][i]=x;
                        downLine[1][i]=y;
                        break Loop4;
                    }
                }
            }
        }
        downLine[0][nx] = downLine[0][nx-1]+traceInterval;
        downLine[1][nx] = downLine[1][nx-1];
//end--------------------------------------------------------------------------------------------------------
        layerDoc.dispose();
       saveTopoLine(0f);
       return downLine;
    }
//------------------------------------------------------------------------------------------------
    private void saveTopoLine(float velocity) {
        if(topoLine == null)
            return;
        String fileName= FileNameManager.getFileName("_velmod_topoLine.dat");
        try {
            FileOutputStream out = new FileOutputStream(fileName);
            PrintWriter dataOut = new PrintWriter(out);

            dataOut.println(topoLine[0].length+"  "+velocity);
            for(int i=0;i<topoLine[0].length;i++) {
                dataOut.println(i+"  "+topoLine[0][i]+"  "+topoLine[1][i]);
            }
            dataOut.flush();
            dataOut.close();
            out.close();
        }catch(Exception e) {
            Debug.printStackTrace(e);
        }
    }
    /**
     * Accepts the cache only if its count is nx+1, so a curve built for another grid width is
     * ignored; values pass through Float.parseFloat and keep only float precision, and topoLine is
     * replaced only after every point is read.
     */
    private boolean readTopoLine() {
        String line, fileName= FileNameManager.getFileName("_velmod_topoLine.dat");

        File file = new File(fileName);
        if(!file.exists()) {
            return false;
        }
        try {
            BufferedReader dataIn = new BufferedReader(new FileReader(fileName));
            line = dataIn.readLine();
            StringTokenizer tokenizer = new StringTokenizer(line);
            int n = Integer.parseInt(tokenizer.nextToken());
            if(n != nx+1) {
                dataIn.close();
                return false;
            }

            double[][] topo = new double[2][n];
            for(int i=0;i<n;i++) {
                line = dataIn.readLine();
                tokenizer = new StringTokenizer(line);
                tokenizer.nextToken();
                topo[0][i] = Float.parseFloat(tokenizer.nextToken());
                topo[1][i] = Float.parseFloat(tokenizer.nextToken());
            }
            topoLine = topo;
            dataIn.close();

        }catch(Exception e) {
            Debug.printStackTrace(e);
            return false;
        }
        return true;
    }
    //------------------------------------------------------------------------------------------------
    private void readDixParameters() {
        String line, fileName= FileNameManager.getFileName("_velmod_dix.log");
        if(fileName==null)
            return;

        File file = new File(fileName);
        if(file.exists() && file.canRead() && !file.isDirectory()) {
            try {
                BufferedReader dataIn = new BufferedReader(new FileReader(file));
                line = dataIn.readLine();
                StringTokenizer tokenizer = new StringTokenizer(line);

                minDixVelocity = Float.parseFloat(tokenizer.nextToken());
                maxDixVelocity = Float.parseFloat(tokenizer.nextToken());
                dataIn.close();
            }catch(Exception e) {}
        } else {
            return;
        }
    }

    //---------------------------------------------------------------------------------------------------------
//input line, left layer, right layer
    //---------------------------------------------------------------------------------------------
    private void buildPhantomImage_TopBottom_gradient(Line line1, Line line2) {
        Point p1, p2;
        Line leftLine = null;
        Line rightLine = null;
        if(line1.index[0] != -1)
            leftLine = layerdoc.getLayer(line1.index[0]);
        if(line1.index[1] != -1)
            rightLine = layerdoc.getLayer(line1.index[1]);

        float topVelocity = line1.bottomVelocity;
        float bottomVelocity = line2.topVelocity;
        float vGradient = line1.vGradient;
        float hGradient = line1.hGradient;

        int i01, i02;
        float xmin = getViewMinX_layer(line1, line2, leftLine);
        if(bottomVelocity > 0.0f) {
            float xmax = getViewMaxX_layer(line1, line2, rightLine);
            if(vGradient != 0.0f) {
                i01 = getStartIndex(line1, xMin);
                i02 = getStartIndex(line2, xMin);
                float h = 0.0f;
                for(int i=0;i<nx;i++) {
                    float xx = traceMinX + traceInterval*i;
                    if(xx < xmin || xx > xmax)
                        continue;
                    p1 = line1.getRealPoint(i+i01);
                    p2 = line2.getRealPoint(i+i02);
                    float dh = Math.abs(p1.y-p2.y);
                    if(h < dh)
                        h = dh;
                }
                vGradient = (bottomVelocity-topVelocity)/(h-dz);
            } else if(hGradient != 0.0f) {
                hGradient = (bottomVelocity-topVelocity)/(xmax-xmin);
            }
        }

        int n1 = line1.getRealPointCount();
        int n2 = line2.getRealPointCount();
        i01 = getStartIndex(line1, xMin);
        i02 = getStartIndex(line2, xMin);

        int iz1, iz2, m1, m2;
        boolean b1, b2;

        for(int ix=0;ix< nx;ix++) {
            float x = xMin+dx*ix;
            m1 = ix+i01;
            m2 = ix+i02;
            if(m1 >= n1)
                m1 = n1-1;
            if(m2 >= n2)
                m2 = n2-1;
            p1 = line1.getRealPoint(m1);
            p2 = line2.getRealPoint(m2);
//----left line              
            b1 = !layerOK(x, p1.y, leftLine,1);
            b2 = !layerOK(x, p2.y, leftLine,1);
            if(b1 && b2)
                    continue;
//----right line             
            b1 = !layerOK(x, p1.y, rightLine,2);
            b2 = !layerOK(x, p2.y, rightLine,2);
            if(b1 && b2)
                    continue;
            if(Math.abs(p1.y-p2.y) < dz/10)
                    continue;

            iz1 = (int) Math.ceil((p1.y - zMin)/dz);
            iz2 = (int) ((p2.y - zMin)/dz);
            if(iz1 <= 1)
                iz1 = 0;
            if(iz2 >= nz)
                iz2 = nz-1;
            float xx = traceMinX + traceInterval*ix;
            for (int iz = iz1; iz <= iz2; iz++) {
                float y = zMin + dz * iz;
                if(layerOK(x, y, leftLine,1) && layerOK(x, y, rightLine,2)) {
                    if (iz == iz1) {
                        phantomVelocity[ix][iz] = p1.z;
                    } else {
                        float z = zMin + dz * iz;
                        float velocity = topVelocity + vGradient * (z - p1.y);
                        if (hGradient > 0.0f && xx > xmin) {
                            velocity += hGradient * (xx - xmin);
                        }
                        if (bottomVelocity > 0.001f && velocity > bottomVelocity)
                            velocity = bottomVelocity;
                        phantomVelocity[ix][iz] = velocity;
                    }
                }
            }
        }
    }
    //----------------------------------------------------------------------------------------------
    private void buildPhantomImage_TopBottom(Vector phantomLine) {
        int size = phantomLine.size();
        Line line2;
        Line line1 = (Line) phantomLine.get(0);
        line2 = (Line) phantomLine.get(size-1);

        Point p1, p2;
        Line leftLine = null;
        Line rightLine = null;
        if(line1.index[0] != -1)
            leftLine = layerdoc.getLayer(line1.index[0]);
        if(line1.index[1] != -1)
            rightLine = layerdoc.getLayer(line1.index[1]);

        int phantomType = 0;

        if(line1.lineType==4) {
            phantomType = line1.bottomPhantomType;
        } else if(line2.lineType==4) {
            phantomType = line2.topPhantomType;
        }

            float v = 0f;
            int iz1, iz2, i01, i02, n1, n2;
            boolean b1, b2;


            for (int il = 1; il < size; il++) {
                listener.statusUpdate((1 + il) / (float) size);
                line1 = (Line) phantomLine.get(il - 1);
                line2 = (Line) phantomLine.get(il);

                n1 = line1.getRealPointCount();
                n2 = line2.getRealPointCount();
                i01 = getStartIndex(line1, xMin);
                i02 = getStartIndex(line2, xMin);

                for (int ix = 0; ix < nx; ix++) {
                    float x = xMin + dx * ix;
                    int m1 = ix + i01;
                    int m2 = ix + i02;
                    if (m1 >= n1)
                        m1 = n1 - 1;
                    if (m2 >= n2)
                        m2 = n2 - 1;

                    p1 = line1.getRealPoint(m1);
                    p2 = line2.getRealPoint(m2);
//----left line
                    b1 = !layerOK(x, p1.y, leftLine,1);
                    b2 = !layerOK(x, p2.y, leftLine,1);
                    if(b1 && b2)
                        continue;
//----right line
                    b1 = !layerOK(x, p1.y, rightLine,2);
                    b2 = !layerOK(x, p2.y, rightLine,2);
                    if(b1 && b2)
                        continue;
                    
                    if (Math.abs(p1.y - p2.y) < dz / 10)
                        continue;

                    iz1 = (int) Math.ceil((p1.y - zMin) / dz);
                    iz2 = (int) ((p2.y - zMin) / dz);
                    if (iz1 <= 1)
                        iz1 = 0;
                    if (iz2 >= nz)
                        iz2 = nz - 1;

                    if (phantomType == 4) {
                        v = line1.bottomVelocity;
                    } else {
                        v = (p1.z + p2.v) / 2.0f;
                    }

                    for (int iz = iz1; iz <= iz2; iz++) {
                        float y = zMin + dz * iz;
                        if(layerOK(x, y, leftLine,1) && layerOK(x, y, rightLine,2)) {
                            phantomVelocity[ix][iz] = v;
                        }
                    }
                }
            }
    }
    //--------------------------------------------------------------------------------------------
    public void buildPhantomImage_object(Line line, int type) {
        if(type ==1) {
            buildPhantomImage_object_constant(line, line.topVelocity);
        } else {
            buildPhantomImage_object_gradient(line);
        }
    }
    /**
     * Writes the velocity into every cell of the object's bounding box whose column and row top
     * layerdoc.inObject accepts; bounds are inclusive and widened by ceiling, and view-point x is
     * read as a column number.
     */
    private void buildPhantomImage_object_constant(Line line, float velocity) {
        float xmin = Float.POSITIVE_INFINITY;
        float xmax = Float.NEGATIVE_INFINITY;
        float zmin = Float.POSITIVE_INFINITY;
        float zmax = Float.NEGATIVE_INFINITY;
        Point p;

        for(int i=0;i<line.getViewPointCount();i++) {
            p = line.getViewPoint(i);
            if(xmin > p.x)
                xmin = p.x;
            if(xmax < p.x)
                xmax = p.x;

            if(zmin > p.y)
                zmin = p.y;
            if(zmax < p.y)
                zmax = p.y;
        }

        int ix1 = (int) xmin;
        int ix2 = (int) Math.ceil(xmax);
        int iz1 = (int) ((zmin - zMin)/dz);
        int iz2 = (int) Math.ceil((zmax - zMin)/dz);

        float x,z;
        for(int ix=ix1;ix <=ix2;ix++) {
            listener.statusUpdate((1+ix)/(float)(ix2-ix1));
            x = ix;
            for(int iz=iz1;iz <= iz2;iz++) {
                z = zMin+dz*iz;
                if(layerdoc.inObject(x, z, line)) {
                    phantomVelocity[ix][iz] = velocity;
                }
            }
        }
        checkPhantomVelocityRange();
        listener.statusUpdate(0.0f);
    }
    /**
     * Velocity inside an object is top + vGradient*(z - zmin) + hGradient*(column -
     * xmin)*traceInterval, capped at bottomVelocity when positive; with a bottom velocity, a
     * nonzero vertical gradient becomes (bottom-top)/(zmax-zmin-dz), else a nonzero horizontal one
     * (bottom-top)/((xmax-xmin-1)*traceInterval). Example: 2000 to 2500 with zmin 100, zmax 360
     * and dz 10 gives 2 per unit.
     */
    private void buildPhantomImage_object_gradient(Line line) {
        float xmin = Float.POSITIVE_INFINITY;
        float xmax = Float.NEGATIVE_INFINITY;
        float zmin = Float.POSITIVE_INFINITY;
        float zmax = Float.NEGATIVE_INFINITY;
        Point p;
        float topVelocity ;
        float bottomVelocity ;
        float vGradient ;
        float hGradient ;

        for(int i=0;i<line.getViewPointCount();i++) {
            p = line.getViewPoint(i);
            if(xmin > p.x)
                xmin = p.x;
            if(xmax < p.x)
                xmax = p.x;

            if(zmin > p.y)
                zmin = p.y;
            if(zmax < p.y)
                zmax = p.y;
        }
        topVelocity = line.topVelocity;
        bottomVelocity = line.bottomVelocity;
        vGradient = line.vGradient;
        hGradient = line.hGradient;

        if(bottomVelocity > 0.0f) {
            if(vGradient != 0.0f) {
                vGradient = ((bottomVelocity-topVelocity)/(zmax-zmin-dz));
            } else if(hGradient != 0.0f) {
                hGradient = ((bottomVelocity-topVelocity)/((xmax - xmin-1)*traceInterval));
            }
        }
        int ix1 = (int) xmin;
        int ix2 = (int) Math.ceil(xmax);
        int iz1 = (int) ((zmin - zMin)/dz);
        int iz2 = (int) Math.ceil((zmax - zMin)/dz);

        float x,z;
        for(int ix=ix1;ix <=ix2;ix++) {
            listener.statusUpdate((1+ix)/(float)(ix2-ix1));
            x = ix;
            for(int iz=iz1;iz <= iz2;iz++) {
                z = zMin+dz*iz;
                if(layerdoc.inObject(x, z, line)) {
                    float velocity = topVelocity + vGradient*(z-zmin) + hGradient * (x - xmin)*traceInterval;
                    if(bottomVelocity > 0.0001f && velocity > bottomVelocity)
                        velocity =  bottomVelocity;
                    phantomVelocity[ix][iz] = velocity;
                }
            }
        }
        checkPhantomVelocityRange();
        listener.statusUpdate(0.0f);
    }

    /**
     * Restores the object's cells from the int grid, using the same bounding-box walk and inObject
     * test as the object fills.
     */
    public void deletePhantom_object(Line line) {
        float xmin = Float.POSITIVE_INFINITY;
        float xmax = Float.NEGATIVE_INFINITY;
        float zmin = Float.POSITIVE_INFINITY;
        float zmax = Float.NEGATIVE_INFINITY;
        Point p;

        for(int i=0;i<line.getViewPointCount();i++) {
            p = line.getViewPoint(i);
            if(xmin > p.x)
                xmin = p.x;
            if(xmax < p.x)
                xmax = p.x;

            if(zmin > p.y)
                zmin = p.y;
            if(zmax < p.y)
                zmax = p.y;
        }

        int ix1 = (int) xmin;
        int ix2 = (int) Math.ceil(xmax);
        int iz1 = (int) ((zmin - zMin)/dz);
        int iz2 = (int) Math.ceil((zmax - zMin)/dz);

        float x,z;
        for(int ix=ix1;ix <=ix2;ix++) {
            listener.statusUpdate((1+ix)/(float)(ix2-ix1));
            x = ix;
            for(int iz=iz1;iz <= iz2;iz++) {
                z = zMin+dz*iz;
                if(layerdoc.inObject(x, z, line)) {
                    phantomVelocity[ix][iz] = intVelocity[ix][iz];
                }
            }
        }
        checkPhantomVelocityRange();
        listener.statusUpdate(0.0f);
    }

}
