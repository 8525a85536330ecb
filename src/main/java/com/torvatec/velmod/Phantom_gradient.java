/*
 * Fills cells of the model's phantomVelocity grid in four ways, each for a region bounded by two
 * lines or layers taken from the LayerDoc's phantom, object and fault documents. Each method walks
 * the grid columns from left to right. In each column it finds the depth range between the
 * bounding curves, and in every cell that the object, phantom or fault checks accept it writes a
 * velocity. That velocity combines a vertical gradient anchored on a point of a line with a
 * horizontal gradient anchored on a start velocity. When both gradients are nonzero the two
 * estimates are averaged, and when both are zero no cell is written.
 */
package com.torvatec.velmod;

import java.util.ArrayList;

public class Phantom_gradient {
    /**
     * Keeps the LayerDoc whose phantom, object and fault documents every method reads and whose
     * statusUpdate receives progress.
     */
    public Phantom_gradient(LayerDoc doc) {
        this.doc = doc;
    }

    // gradient layer
    public void phantomVelocity11(VelmodDoc modeldoc, float vgradient, float hgradient) {
        ArrayList objectLayers = doc.objectdoc.getAllObjectLayers();
        ArrayList objects = doc.objectdoc.getAllObjects();

        Line line1 = (Line) doc.phantomdoc.phantomLines.get(0);
        Line line2 = (Line) doc.phantomdoc.phantomLines.get(1);

        Point p1 = line1.getFirstViewPoint();
        Point p2 = line2.getFirstViewPoint();
        // Sets a position flag from the midpoint of the two lines' first view points before any
        // cell is tested with isPointValid, so that later tests can use it.
        doc.phantomdoc.setLinePositionFlag((p1.x + p2.x) / 2, (p1.y + p2.y) / 2, objectLayers);

        int nx = modeldoc.nx;
        int nz = modeldoc.nz;
        float xMin = modeldoc.xMin;
        float zMin = modeldoc.zMin;
        float dx = modeldoc.dx;
        float dz = modeldoc.dz;

        float z, y1, y2;
        int iz1, iz2;

        // If the lines never separate by more than half a cell, the horizontal term starts from
        // line1's first velocity at xMin.
        float startv = line1.getViewPoint(0).v;
        float startx = xMin;
        // Finds the first column where the lines part by more than dz/2 and anchors the horizontal
        // term just before it. For example, with dz = 10, lines within 5 of each other up to
        // column 3 and 12 apart at column 4 give the mean velocity of column 3 and startx = xMin +
        // 3*dx.
        for (int i = 0; i < nx; i++) {
            p1 = line1.getViewPoint(i);
            p2 = line2.getViewPoint(i);
            if (Math.abs(p1.y - p2.y) > dz / 2) {
                if (i == 0) {
                    startv = (p1.v + p2.v) / 2;
                    startx = xMin + i * dx;
                } else {
                    p1 = line1.getViewPoint(i - 1);
                    p2 = line2.getViewPoint(i - 1);
                    startv = (p1.v + p2.v) / 2;
                    startx = xMin + i * dx - dx;
                }
                break;
            }
        }

        float v1 = 0.0f;
        float v2 = 0.0f;
        // Progress fires every nstep columns. For nx = 250, nstep is 3, so updates come at ix = 3,
        // 6, 9 and so on, reporting (ix+1)/nx.
        int nstep = nx / 100 + 1;
        int istep = 0;
        for (int ix = 0; ix < nx; ix++) {
            if (istep == nstep) {
                doc.statusUpdate(((float) ix + 1) / nx);
                istep = 0;
            }
            istep++;

            float x = xMin + ix * dx;

            y1 = doc.phantomdoc.getLineYFromX(x, line1.viewPoint);
            y2 = doc.phantomdoc.getLineYFromX(x, line2.viewPoint);

            // The cast truncates toward zero, so a depth up to one cell above zMin still maps to
            // row 0. The clamps below keep both rows inside 0..nz-1.
            iz1 = (int) ((y1 - zMin) / dz);
            iz2 = (int) ((y2 - zMin) / dz);

            if (iz1 < 0) {
                iz1 = 0;
            } else if (iz1 >= nz) {
                iz1 = nz - 1;
            }

            if (iz2 < 0) {
                iz2 = 0;
            } else if (iz2 >= nz) {
                iz2 = nz - 1;
            }

            // Equal rows mean the lines meet in this column and nothing is filled. If iz1 is
            // greater than iz2, the inclusive loop below does not run.
            if (iz1 != iz2) {
                // A non-negative vertical gradient measures depth from line1's point in this
                // column, and a negative one measures it from line2's point. View point ix is read
                // for grid column ix.
                if (vgradient >= 0) {
                    Point p = line1.getViewPoint(ix);
                    for (int iz = iz1; iz <= iz2; iz++) {
                        z = zMin + iz * dz;
                        if (doc.phantomdoc.isPointValid(x, z, objectLayers, objects)) {
                            // For example, p.v = 2000, p.y = 100, z = 140 and vgradient = 0.5 give
                            // v1 = 2020. With startv = 1800, x - startx = 300 and hgradient = 0.1,
                            // v2 = 1830, and the stored average is 1925.
                            v1 = p.v + (z - p.y) * vgradient;
                            v2 = startv + (x - startx) * hgradient;
                            if (vgradient != 0.0f && hgradient != 0.0f) {
                                modeldoc.phantomVelocity[ix][iz] = (v1 + v2) / 2.0f;
                            } else if (vgradient != 0.0f) {
                                modeldoc.phantomVelocity[ix][iz] = v1;
                            } else if (hgradient != 0.0f) {
                                modeldoc.phantomVelocity[ix][iz] = v2;
                            }
                        }
                    }
                } else {
                    Point p = line2.getViewPoint(ix);
                    for (int iz = iz1; iz <= iz2; iz++) {
                        z = zMin + iz * dz;
                        if (doc.phantomdoc.isPointValid(x, z, objectLayers, objects)) {
                            v1 = p.v + (z - p.y) * vgradient;
                            v2 = startv + (x - startx) * hgradient;
                            if (vgradient != 0.0f && hgradient != 0.0f) {
                                modeldoc.phantomVelocity[ix][iz] = (v1 + v2) / 2.0f;
                            } else if (vgradient != 0.0f) {
                                modeldoc.phantomVelocity[ix][iz] = v1;
                            } else if (hgradient != 0.0f) {
                                modeldoc.phantomVelocity[ix][iz] = v2;
                            }
                        }
                    }
                }
            }
        }
    }

    //layer under highest layer
    public void phantomVelocity13(VelmodDoc modeldoc, float vgradient, float hgradient) {
        ArrayList objectLayers = doc.objectdoc.getAllObjectLayers();
        ArrayList objects = doc.objectdoc.getAllObjects();

        Line line1 = (Line) doc.phantomdoc.phantomLines.get(0);
        Line line2 = (Line) doc.phantomdoc.phantomLines.get(1);
        // The second phantom line only supplies bottomLineID. The lower boundary used from here on
        // is that layer.
        line2 = doc.getLayerFromID(line2.bottomLineID);

        Point p1 = line1.getFirstViewPoint();
        Point p2 = line2.getFirstViewPoint();
        doc.phantomdoc.setLinePositionFlag((p1.x + p2.x) / 2, (p1.y + p2.y) / 2, objectLayers);

        int nx = modeldoc.nx;
        int nz = modeldoc.nz;
        float xMin = modeldoc.xMin;
        float zMin = modeldoc.zMin;
        float dx = modeldoc.dx;
        float dz = modeldoc.dz;

        float z, y1, y2;
        int iz1, iz2;

        // The horizontal term here always starts at xMin with line1's first velocity. There is no
        // search for where the curves separate.
        float startv = line1.getViewPoint(0).v;

        float v1 = 0.0f;
        float v2 = 0.0f;
        int nstep = nx / 100 + 1;
        int istep = 0;
        for (int ix = 0; ix < nx; ix++) {
            if (istep == nstep) {
                doc.statusUpdate(((float) ix + 1) / nx);
                istep = 0;
            }
            istep++;

            float x = xMin + ix * dx;

            y1 = doc.phantomdoc.getLineYFromX(x, line1.viewPoint);
            // The lower depth comes from the layer's highest point at x rather than from
            // interpolating its view points.
            y2 = doc.objectdoc.getObjectLayerYFromX_highest(line2, x);

            iz1 = (int) ((y1 - zMin) / dz);
            iz2 = (int) ((y2 - zMin) / dz);

            if (iz1 < 0) {
                iz1 = 0;
            } else if (iz1 >= nz) {
                iz1 = nz - 1;
            }

            if (iz2 < 0) {
                iz2 = 0;
            } else if (iz2 >= nz) {
                iz2 = nz - 1;
            }

            if (iz1 != iz2) {
                // The anchor is always line1's point in this column, whatever the sign of
                // vgradient.
                Point p = line1.getViewPoint(ix);
                for (int iz = iz1; iz <= iz2; iz++) {
                    z = zMin + iz * dz;
                    if (doc.phantomdoc.isPointValid(x, z, objectLayers, objects)) {
                        v1 = p.v + (z - p.y) * vgradient;
                        v2 = startv + (x - xMin) * hgradient;
                        if (vgradient != 0.0f && hgradient != 0.0f) {
                            modeldoc.phantomVelocity[ix][iz] = (v1 + v2) / 2.0f;
                        } else if (vgradient != 0.0f) {
                            modeldoc.phantomVelocity[ix][iz] = v1;
                        } else if (hgradient != 0.0f) {
                            modeldoc.phantomVelocity[ix][iz] = v2;
                        }
                    }
                }
            }
        }
    }

    //fault
    public void phantomVelocity22(VelmodDoc modeldoc, float vgradient, float hgradient) {
        // Called before faultdoc's xmin, xmax, zmin and zmax are read below.
        doc.faultdoc.setShapRange();

        ArrayList objectLayers = doc.objectdoc.getAllObjectLayers();
        ArrayList objects = doc.objectdoc.getAllObjects();

        Line line1 = doc.phantomdoc.topLine;
        Line line2 = (Line) doc.phantomdoc.phantomLines.get(1);

        // Line types 1 and 2 replace the top line with one derived by faultdoc. Any other type is
        // used as it is.
        if (line1.lineType == 1) {
            line1 = doc.faultdoc.getPhantomLine1(line1);
        } else if (line1.lineType == 2) {
            line1 = doc.faultdoc.getPhantomLine2(line1);
        }

        Point p1 = line1.getFirstViewPoint();
        Point p2 = line2.getFirstViewPoint();
        doc.phantomdoc.setLinePositionFlag((p1.x + p2.x) / 2, (p1.y + p2.y) / 2, objectLayers);

        int nx = modeldoc.nx;
        int nz = modeldoc.nz;
        float xMin = modeldoc.xMin;
        float zMin = modeldoc.zMin;
        float dx = modeldoc.dx;
        float dz = modeldoc.dz;

        float x, z;

        // ix0 is the column of the anchor line's first point on doc's own grid, so view point ix -
        // ix0 lines up with model column ix. For example, p1.x = 1050, doc.xMin = 1000 and doc.dx
        // = 20 give 2.5, which rounds to 3.
        int ix0 = Math.round((p1.x - doc.xMin) / doc.dx);
        if (vgradient < 0) {
            ix0 = Math.round((p2.x - doc.xMin) / doc.dx);
        }
        if (ix0 < 0) {
            ix0 = 0;
        }

        // startx sits one doc cell right of the fault's left edge. startv is captured from the
        // anchor point of the first column inside the fault, with -1 marking that it has not been
        // set yet.
        float startx = doc.faultdoc.xmin + doc.dx;
        float startv = -1.0f;
        Point p;
        float v1 = 0.0f;
        float v2 = 0.0f;

        int nstep = nx / 100 + 1;
        int istep = 0;
        for (int ix = 0; ix < nx; ix++) {
            if (istep == nstep) {
                doc.statusUpdate(((float) ix + 1) / nx);
                istep = 0;
            }
            istep++;

            x = xMin + ix * dx;

            // Columns outside the fault's x range are skipped before any view point is read.
            if (x < doc.faultdoc.xmin || x > doc.faultdoc.xmax) {
                continue;
            }

            p = line1.getViewPoint(ix - ix0);

            if (vgradient < 0) {
                p = line2.getViewPoint(ix - ix0);
            }

            if (startv == -1.0f) {
                startv = p.v;
            }

            for (int iz = 0; iz < nz; iz++) {
                z = zMin + iz * dz;

                // The bounding-box test on z is a cheap rejection before the full contains test.
                if (z < doc.faultdoc.zmin || z > doc.faultdoc.zmax) {
                    continue;
                }

                if (!doc.faultdoc.contains(x, z)) {
                    continue;
                }

                if (doc.phantomdoc.isPointValid(x, z, objectLayers, objects)) {
                    // With vgradient = 0, v1 is not computed, and it is used only in branches that
                    // need a nonzero vgradient.
                    if (vgradient > 0) {
                        v1 = p.v + (z - p.y) * vgradient;
                    }
                    if (vgradient < 0) {
                        // With a negative gradient, the anchor is on line2. For example, p.v =
                        // 3000, p.y = 200, vgradient = -2 and z = 150 give 3000 + -50 * -2 = 3100.
                        v1 = p.v + (z - p.y) * vgradient;
                    }
                    // v2 is computed only when hgradient is nonzero. Otherwise it keeps its
                    // earlier value and is not stored.
                    if (hgradient != 0.0f) {
                        v2 = startv + (x - startx) * hgradient;
                    }
                    if (vgradient != 0.0f && hgradient != 0.0f) {
                        modeldoc.phantomVelocity[ix][iz] = (v1 + v2) / 2.0f;
                    } else if (vgradient != 0.0f) {
                        modeldoc.phantomVelocity[ix][iz] = v1;
                    } else if (hgradient != 0.0f) {
                        modeldoc.phantomVelocity[ix][iz] = v2;
                    }
                }
            }
        }
    }

    //layer upon higest layer
    public void phantomVelocity31(VelmodDoc modeldoc, float vgradient, float hgradient) {
        Line line1 = (Line) doc.phantomdoc.phantomLines.get(0);
        Line line2 = (Line) doc.phantomdoc.phantomLines.get(1);

        // From here on line1 is that layer, and the first phantom line is no longer read.
        line1 = doc.getLayerFromID(line1.topLineID);

        int nx = modeldoc.nx;
        int nz = modeldoc.nz;
        float xMin = modeldoc.xMin;
        float zMin = modeldoc.zMin;
        float dx = modeldoc.dx;
        float dz = modeldoc.dz;

        float z;
        int iz1, iz2;

        float startv = line1.getViewPoint(0).v;

        float v1 = 0.0f;
        float v2 = 0.0f;
        int nstep = nx / 100 + 1;
        int istep = 0;
        for (int ix = 0; ix < nx; ix++) {
            if (istep == nstep) {
                doc.statusUpdate(((float) ix + 1) / nx);
                istep = 0;
            }
            istep++;

            float x = xMin + ix * dx;

            // Returns the layer's boundary points at x in list order. Each consecutive pair below
            // bounds one depth span to fill.
            ArrayList points = doc.objectdoc.getObjectLayerPointFromX(line1, x);

            int np = points.size();
            if (np >= 2) {
                // Each span measures depth from its first point, p1. For example, points at depths
                // 100, 180 and 260 give spans 100 to 180 and 180 to 260, anchored at 100 and 180.
                for (int ip = 1; ip < np; ip++) {
                    Point p1 = (Point) points.get(ip - 1);
                    Point p2 = (Point) points.get(ip);

                    iz1 = (int) ((p1.y - zMin) / dz);
                    if (iz1 < 0) {
                        iz1 = 0;
                    } else if (iz1 >= nz) {
                        iz1 = nz - 1;
                    }

                    iz2 = (int) ((p2.y - zMin) / dz);
                    if (iz2 < 0) {
                        iz2 = 0;
                    } else if (iz2 >= nz) {
                        iz2 = nz - 1;
                    }

                    // inObjectLayer drops rows between the points that fall outside the layer, so
                    // a pair can leave gaps.
                    for (int iz = iz1; iz <= iz2; iz++) {
                        z = zMin + iz * dz;
                        if (doc.objectdoc.inObjectLayer(x, z, line1)) {
                            v1 = p1.v + (z - p1.y) * vgradient;
                            v2 = startv + (x - xMin) * hgradient;
                            if (vgradient != 0.0f && hgradient != 0.0f) {
                                modeldoc.phantomVelocity[ix][iz] = (v1 + v2) / 2.0f;
                            } else if (vgradient != 0.0f) {
                                modeldoc.phantomVelocity[ix][iz] = v1;
                            } else if (hgradient != 0.0f) {
                                modeldoc.phantomVelocity[ix][iz] = v2;
                            }
                        }
                    }
                }
            }

            // The last boundary point and line2's point in this column bound a final span, filled
            // the same way. This runs even when fewer than two points were returned.
            Point p1 = (Point) points.get(np - 1);
            Point p2 = line2.getViewPoint(ix);

            iz1 = (int) ((p1.y - zMin) / dz);
            if (iz1 < 0) {
                iz1 = 0;
            } else if (iz1 >= nz) {
                iz1 = nz - 1;
            }

            iz2 = (int) ((p2.y - zMin) / dz);
            if (iz2 < 0) {
                iz2 = 0;
            } else if (iz2 >= nz) {
                iz2 = nz - 1;
            }

            for (int iz = iz1; iz <= iz2; iz++) {
                z = zMin + iz * dz;
                if (doc.objectdoc.inObjectLayer(x, z, line1)) {
                    v1 = p1.v + (z - p1.y) * vgradient;
                    // As in the spans above, the horizontal term runs from xMin with line1's first
                    // velocity.
                    v2 = startv + (x - xMin) * hgradient;
                    if (vgradient != 0.0f && hgradient != 0.0f) {
                        modeldoc.phantomVelocity[ix][iz] = (v1 + v2) / 2.0f;
                    } else if (vgradient != 0.0f) {
                        modeldoc.phantomVelocity[ix][iz] = v1;
                    } else if (hgradient != 0.0f) {
                        modeldoc.phantomVelocity[ix][iz] = v2;
                    }
                }
            }
        }
    }

    /**
     * The LayerDoc given to the constructor. Every method reaches the grid spacing, sub-documents
     * and progress reporting through it.
     */
    private LayerDoc doc;
}
