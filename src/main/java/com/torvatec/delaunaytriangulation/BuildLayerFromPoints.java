/*
 * Turns scattered x, y, z sample points into a regular height grid. One of the buildTriangulation
 * methods must run first. It wraps the samples as Points whose id is their input index, then
 * either records a degenerate mode for fewer than three points or builds a DelaunayTriangulation.
 * getSurface samples the triangulation at each grid cell centre, or builds a constant or
 * nearest-sample grid in the other modes, and either fills cells outside the triangulation by
 * neighbour averaging or sets them to a given value. Progress from the triangulation and from the
 * grid loop is relayed to the optional Listener.
 */
package com.torvatec.delaunaytriangulation;

import java.util.ArrayList;

public class BuildLayerFromPoints implements DelaunayTriangulation.Listener {

    /**
     * Relays progress from DelaunayTriangulation to this class's own listener and ignores it when
     * none is set.
     */
    public void updateProgress(int pos, int total) {
        if (listener != null) {
            listener.updateProgress(pos, total);
        }
    }

    /**
     * Receives both counted progress (position out of total) and text status messages.
     */
    public interface Listener {

        public void updateProgress(int pos, int total);

        public void updateProgress(String message);
    }
    private DelaunayTriangulation dt;
    /**
     * init chooses this from the point count, or setType forces it. getSurface takes the
     * triangulation path only for 3. Every other value except 0 and 1, including 4, ends in the
     * nearest-sample path of getSurface2.
     */
    private int type = 3; // 0: no surface, 1: horizontal surface, 2: nearest point, 3: general case
    private int np; // number of sampling points
    private Point[] points; // sampling points
    private Listener listener;

    public BuildLayerFromPoints(Listener l) {
        listener = l;
    }

    /**
     * Uses the first np rows of xyz, each holding x, y and z at indices 0, 1 and 2; row i becomes
     * the Point with id i.
     */
    public void buildTriangulation(float[][] xyz, int np) {
        Point[] points = new Point[np];
        for (int i = 0; i < np; i++) {
            points[i] = new Point(i, xyz[i][0], xyz[i][1], xyz[i][2]);
        }
        init(points, np);
    }

    public void buildTriangulation(ArrayList<float[]> list) {
        final int np = list.size();
        Point[] points = new Point[np];
        for (int i = 0; i < np; i++) {
            float[] xyz = list.get(i);
            points[i] = new Point(i, xyz[0], xyz[1], xyz[2]);
        }
        init(points, np);
    }

    /**
     * A count below three is stored as the type itself, so no triangulation is built and dt stays
     * null.
     */
    private void init(Point[] points, int np) {
        if (listener != null) {
            listener.updateProgress(" Launching Topography Builder ...");
        }

        this.np = np;
        this.points = points;
        if (np < 3) {
            type = np;
            return;
        }

        // Before triangulating, swaps points[i] with its mirror points[np - 1 - i] for every even
        // i below np / 2. Example np = 6: i = 0 swaps 0 and 5, and i = 2 swaps 2 and 3, giving p5,
        // p1, p3, p2, p4, p0. Only positions change; each Point keeps its id.
        int np_2 = np / 2;
        for (int i = 0;
                i < np_2; i += 2) {
            Point p1 = points[i];
            Point p2 = points[np - 1 - i];
            points[i] = p2;
            points[np - 1 - i] = p1;
        }

        dt = new DelaunayTriangulation(points, this);
        type = 3;
        // A chSize of 2 switches to type 4, which getSurface serves with the nearest-sample grid
        // instead of the triangulation.
        if (dt.chSize() == 2) {
            type = 4;
            System.out.println("chSize = 4");
        }
    }

    public void setType(int type) {
        this.type = type; // 0: no surface, 1: horizontal surface, 2: nearest point, 3: general case
    }

    private boolean inModel(float x, float y) {
        return dt.contains(x, y);
    }

    /**
     * interpolate surface
     *
     * @param nx x- grid count
     * @param ny y- grid count
     * @param x0 x-coordinates of a center of left-bottom grid
     * @param y0 y-coordinates of a center of left-bottom grid
     * @param dx grid interval
     * @param dy grid interval
     * @return interpolated surface
     */
    public float[][] getSurface(int nx, int ny, float x0, float y0, float dx, float dy) {
        // Cells outside the triangulation are filled rather than marked, so the nan value 0 is
        // never applied here.
        return getSurface(nx, ny, x0, y0, dx, dy, true, 0.0f);
    }

    /**
     * Cell (i, j) is row i along y and column j along x, centred at x0 + dx * j, y0 + dy * i. The
     * result is indexed value[row][column].
     */
    public float[][] getSurface(int nx, int ny, float x0, float y0, float dx, float dy, boolean fill, float nan) {
        if (listener != null) {
            listener.updateProgress(" Building Topography ...");
        }
        float[][] value = new float[ny][nx];
        boolean[][] ok = new boolean[ny][nx];
        if (type != 3) {
            return getSurface2(nx, ny, x0, y0, dx, dy, value);
        }

        // Reports progress about every hundredth of the rows. Example ny = 250: nstep = 3, and
        // istep reaches 3 at rows 3, 6, 9 and so on, each reporting i + 1 of 250.
        int nstep = ny / 100 + 1;
        int istep = 0;
        float x, y;
        for (int i = 0; i < ny; i++) {
            if (istep >= nstep) {
                if (listener != null) {
                    listener.updateProgress(i + 1, ny);
                }
                istep = 0;
            }
            istep++;

            y = y0 + dy * i;
            for (int j = 0; j < nx; j++) {
                x = x0 + dx * j;
                // Only cells inside the triangulation get an interpolated height; the rest keep 0
                // until they are filled or set to nan.
                ok[i][j] = inModel(x, y);
                if (ok[i][j]) {
                    value[i][j] = (float) dt.z(x, y);
                }
            }
        }

        if (fill) {
            // Each outside cell takes the average of already valid neighbours, so filling spreads
            // outward from the triangulated area.
            fillCell(value, ok, nx, ny);
        } else {
            for (int i = 0; i < ny; i++) {
                for (int j = 0; j < nx; j++) {
                    if (!ok[i][j]) {
                        value[i][j] = nan;
                    }
                }
            }
        }

        ok = null;

        if (listener != null) {
            // Once the grid is done, a count of 0 of 1 and a blank message are sent.
            listener.updateProgress(0, 1);
        }

        if (listener != null) {
            listener.updateProgress(" ");
        }

        return value;
    }

    /**
     * value arrives all zero from getSurface, so type 0 returns a flat zero grid.
     */
    private float[][] getSurface2(int nx, int ny, float x0, float y0, float dx, float dy, float[][] value) {
        if (type == 0) {
            if (listener != null) {
                listener.updateProgress(0, 1);
            }
            if (listener != null) {
                listener.updateProgress(" ");
            }
            return value;
        }

        if (type == 1) {
            // With a single sample, the whole grid takes that sample's height.
            float height = (float) points[0].z;
            for (int i = 0; i < ny; i++) {
                for (int j = 0; j < nx; j++) {
                    value[i][j] = height;
                }
            }
            if (listener != null) {
                listener.updateProgress(0, 1);
            }
            if (listener != null) {
                listener.updateProgress(" ");
            }
            return value;
        }

        // Finds the nearest sample by squared xy distance, brute force, costing nx * ny * np
        // comparisons. The strict comparison keeps the lowest-index point on ties.
        for (int i = 0; i < ny; i++) {
            final float y = y0 + dy * i;
            for (int j = 0; j < nx; j++) {
                final float x = x0 + dx * j;
                float height = 0;
                double dd = Double.POSITIVE_INFINITY;
                for (int ip = 0; ip < np; ip++) {
                    Point p = points[ip];
                    double dxx = p.x - x;
                    double dyy = p.y - y;
                    double d = dxx * dxx + dyy * dyy;
                    if (dd > d) {
                        dd = d;
                        height = (float) p.z;
                    }
                }
                value[i][j] = height;
            }
        }

        if (listener != null) {
            listener.updateProgress(0, 1);
        }

        if (listener != null) {
            listener.updateProgress(" ");
        }

        return value;
    }

    /**
     * Fills invalid cells with the average of their valid neighbours,
     * repeating until every cell is valid.
     *
     * @param value grid values
     * @param flag1 flags whether each cell holds a valid value
     * @param nx number of cell along x
     * @param ny number of cell along y
     */
    public void fillCell(float[][] value, boolean[][] flag1, final int nx, final int ny) {

        // flag1 marks cells valid at the start of a pass, and flag2 collects those filled during
        // it. A pass therefore averages only values valid before it, and the filled area grows by
        // one ring per pass. Example: an invalid cell with valid neighbours 2.0 and 4.0 gets 3.0.
        // flag1 is updated in place and ends all true unless some cells cannot be reached.
        boolean[][] flag2 = new boolean[ny][nx];
        for (int iy = 0; iy < ny; iy++) {
            for (int ix = 0; ix < nx; ix++) {
                flag2[iy][ix] = flag1[iy][ix];
            }
        }

        for (;;) {
            boolean filled = false;
            for (int iy = 0; iy < ny; iy++) {
                for (int ix = 0; ix < nx; ix++) {
                    if (flag1[iy][ix]) {
                        continue;
                    }
                    // The 3 x 3 window is clamped at the grid edges. The centre cell is invalid,
                    // so it never counts toward m.
                    int ix1 = ix - 1;
                    int ix2 = ix + 1;
                    int iy1 = iy - 1;
                    int iy2 = iy + 1;

                    if (ix1 < 0) {
                        ix1 = 0;
                    }
                    if (ix2 >= nx) {
                        ix2 = nx - 1;
                    }
                    if (iy1 < 0) {
                        iy1 = 0;
                    }
                    if (iy2 >= ny) {
                        iy2 = ny - 1;
                    }

                    int m = 0;
                    float v = 0;
                    for (int j = iy1; j <= iy2; j++) {
                        for (int i = ix1; i <= ix2; i++) {
                            if (flag1[j][i]) {
                                v += value[j][i];
                                m++;
                            }
                        }
                    }
                    if (m > 0) {
                        value[iy][ix] = v / m;
                        flag2[iy][ix] = true;
                        filled = true;
                    }
                }
            }

            // Copies this pass's results back into flag1 for the next pass and checks whether
            // every cell is now valid.
            boolean ok = true;
            for (int iy = 0; iy < ny; iy++) {
                for (int ix = 0; ix < nx; ix++) {
                    flag1[iy][ix] = flag2[iy][ix];
                    if (!flag1[iy][ix]) {
                        ok = false;
                    }
                }
            }
            // stop as well when no further cell can be filled
            if (ok || !filled) {
                break;
            }
        }
    }

    /**
     * For each invalid cell, takes the nearest valid cell to the left, right, below and above
     * within its own row and column, and blends them with weights of one over the distance. Filled
     * cells are not marked valid, so only originally valid cells serve as sources.
     */
    public void fillCell2(float[][] value, boolean[][] flag, final int nx, final int ny) {
        float d1 = 0, d2 = 0, d3 = 0, d4 = 0;

        for (int iy = 0; iy < ny; iy++) {
            for (int ix = 0; ix < nx; ix++) {
                if (flag[iy][ix]) {
                    continue;
                }
                int ix1 = -1;
                int ix2 = -1;
                int iy1 = -1;
                int iy2 = -1;

                for (int i = ix - 1; i >= 0; i--) {
                    if (flag[iy][i]) {
                        ix1 = i;
                        break;
                    }
                }
                for (int i = ix + 1; i < nx; i++) {
                    if (flag[iy][i]) {
                        ix2 = i;
                        break;
                    }
                }
                for (int i = iy - 1; i >= 0; i--) {
                    if (flag[i][ix]) {
                        iy1 = i;
                        break;
                    }
                }
                for (int i = iy + 1; i < ny; i++) {
                    if (flag[i][ix]) {
                        iy2 = i;
                        break;
                    }
                }

                // A missing side has index -1 here. Its weight is zeroed below when it is the only
                // missing side.
                d1 = 1.0f / (ix - ix1);
                d2 = 1.0f / (ix2 - ix);
                d3 = 1.0f / (iy - iy1);
                d4 = 1.0f / (iy2 - iy);

                // Uses all four sides, or exactly three; a cell with two or more missing sides is
                // left unchanged. Example: left 10 at distance 1, right 2 at distance 3, and above
                // and below 10 at distance 1 give weights 1, 1/3, 1, 1, and (10 + 2/3 + 10 + 10) /
                // (10/3) = 9.2.
                if (ix1 > -1 && ix2 > -1 && iy1 > -1 && iy2 > -1) {
                } else if (ix1 == -1 && ix2 > -1 && iy1 > -1 && iy2 > -1) {
                    d1 = 0;
                } else if (ix1 > -1 && ix2 == -1 && iy1 > -1 && iy2 > -1) {
                    d2 = 0;
                } else if (ix1 > -1 && ix2 > -1 && iy1 == -1 && iy2 > -1) {
                    d3 = 0;
                } else if (ix1 > -1 && ix2 > -1 && iy1 > -1 && iy2 == -1) {
                    d4 = 0;
                } else {
                    continue;
                }

                final float d = d1 + d2 + d3 + d4;
                value[iy][ix] = ((ix1 > -1 ? value[iy][ix1] * d1 : 0)
                        + (ix2 > -1 ? value[iy][ix2] * d2 : 0)
                        + (iy1 > -1 ? value[iy1][ix] * d3 : 0)
                        + (iy2 > -1 ? value[iy2][ix] * d4 : 0)) / d;
            }
        }
    }

    /**
     * For types other than 3 and 4, z is applied to the stored points by array position. For types
     * 3 and 4, each triangulation vertex takes z at its id, which is its input index.
     */
    public void setPointZ(float[] z) {
        if (type != 3 && type != 4) {
            for (int ip = 0; ip < np; ip++) {
                Point p = points[ip];
                p.z = z[ip];
            }
        } else {
            ArrayList<Point> points = dt.getVertices();
            int np = points.size();
            for (int i = 0; i < np; i++) {
                Point p = points.get(i);
                p.z = z[p.id];
            }
        }
    }

    /**
     * Afterwards progress calls are skipped because listener is null, and getSurface needs a fresh
     * buildTriangulation.
     */
    public void dispose() {
        if (dt != null) {
            dt.dispose();
        }
        dt = null;
        points = null;
        listener = null;
    }
}
