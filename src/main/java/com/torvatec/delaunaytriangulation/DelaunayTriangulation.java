package com.torvatec.delaunaytriangulation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;

/**
 * Delaunay triangulation of points in the x-y plane (Bowyer-Watson insertion in order of x), with
 * linear interpolation of z on the triangles. Points with the same x and y as an earlier point
 * are left out. Vertex z values are read when z(x, y) is called, so they may be changed after
 * the triangulation is built.
 */
public class DelaunayTriangulation {

    public interface Listener {
        public void updateProgress(int pos, int total);
    }

    private static final double EPS = 1e-9;

    /** Vertices in insertion order; the coordinates below are relative to (x0, y0). */
    private ArrayList<Point> vertices;
    private double x0, y0;
    private double[] vx, vy;
    /** Triangles as vertex index triples, counter-clockwise. */
    private int[] tri;
    private int nTri;
    private int hullSize;

    // point location: a grid of buckets over the bounding box, each holding triangle numbers
    private double minX, minY, maxX, maxY, cellW, cellH;
    private int nCellX, nCellY;
    private int[][] buckets;
    private int lastTri = -1;

    public DelaunayTriangulation(Point[] pts, Listener listener) {
        // distinct points, sorted by x for the sweep
        vertices = new ArrayList<Point>(pts.length);
        HashSet<String> seen = new HashSet<String>();
        for (Point p : pts) {
            if (p != null && seen.add(p.x + "," + p.y)) vertices.add(p);
        }
        Point[] sorted = vertices.toArray(new Point[0]);
        Arrays.sort(sorted, new Comparator<Point>() {
            public int compare(Point a, Point b) {
                int c = Double.compare(a.x, b.x);
                return c != 0 ? c : Double.compare(a.y, b.y);
            }
        });
        vertices = new ArrayList<Point>(Arrays.asList(sorted));
        int n = sorted.length;
        if (n == 0) {
            tri = new int[0];
            return;
        }

        x0 = sorted[0].x;
        y0 = sorted[0].y;
        vx = new double[n + 3];
        vy = new double[n + 3];
        minX = minY = Double.POSITIVE_INFINITY;
        maxX = maxY = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < n; i++) {
            vx[i] = sorted[i].x - x0;
            vy[i] = sorted[i].y - y0;
            minX = Math.min(minX, vx[i]); maxX = Math.max(maxX, vx[i]);
            minY = Math.min(minY, vy[i]); maxY = Math.max(maxY, vy[i]);
        }
        hullSize = convexHullSize(n);
        triangulate(n, listener);
        buildBuckets();
    }

    /**
     * Number of points on the convex hull; 2 means the points lie on one line and 1 that they
     * are all the same point.
     */
    public int chSize() {
        return hullSize;
    }

    /** Whether (x, y) lies in a triangle, its edges included. */
    public boolean contains(float x, float y) {
        return locate(x - x0, y - y0) >= 0;
    }

    /** z at (x, y), linear on the triangle that holds the point; NaN outside the triangulation. */
    public double z(float x, float y) {
        double px = x - x0, py = y - y0;
        int t = locate(px, py);
        if (t < 0) return Double.NaN;
        int a = tri[3 * t], b = tri[3 * t + 1], c = tri[3 * t + 2];
        double det = (vx[b] - vx[a]) * (vy[c] - vy[a]) - (vx[c] - vx[a]) * (vy[b] - vy[a]);
        double wb = ((px - vx[a]) * (vy[c] - vy[a]) - (vx[c] - vx[a]) * (py - vy[a])) / det;
        double wc = ((vx[b] - vx[a]) * (py - vy[a]) - (px - vx[a]) * (vy[b] - vy[a])) / det;
        double wa = 1 - wb - wc;
        return wa * vertices.get(a).z + wb * vertices.get(b).z + wc * vertices.get(c).z;
    }

    /** The points of the triangulation, each once. */
    public ArrayList<Point> getVertices() {
        return vertices;
    }

    public void dispose() {
        vertices = null;
        vx = vy = null;
        tri = null;
        buckets = null;
    }

    // ------------------------------------------------------------------------------------

    private void triangulate(int n, Listener listener) {
        // a super triangle that holds every point well inside
        double d = Math.max(Math.max(maxX - minX, maxY - minY), 1.0);
        double mx = (minX + maxX) / 2, my = (minY + maxY) / 2;
        vx[n] = mx - 100 * d;  vy[n] = my - 100 * d;
        vx[n + 1] = mx + 100 * d;  vy[n + 1] = my - 100 * d;
        vx[n + 2] = mx;  vy[n + 2] = my + 100 * d;

        ArrayList<double[]> open = new ArrayList<double[]>();   // {a, b, c, cx, cy, r2}
        ArrayList<double[]> done = new ArrayList<double[]>();
        open.add(circum(n, n + 1, n + 2));

        ArrayList<int[]> edges = new ArrayList<int[]>();
        int step = n / 100 + 1;
        for (int i = 0; i < n; i++) {
            if (listener != null && i % step == 0) listener.updateProgress(i + 1, n);
            double px = vx[i], py = vy[i];
            edges.clear();
            for (int k = open.size() - 1; k >= 0; k--) {
                double[] t = open.get(k);
                double dx = px - t[3];
                double dy = py - t[4];
                // points come in order of x: a circle left of this point holds no later point
                if (dx > 0 && dx * dx > t[5] * (1 + EPS)) {
                    done.add(t);
                    removeAt(open, k);
                    continue;
                }
                if (dx * dx + dy * dy <= t[5] * (1 + EPS)) {
                    int a = (int) t[0], b = (int) t[1], c = (int) t[2];
                    addEdge(edges, a, b);
                    addEdge(edges, b, c);
                    addEdge(edges, c, a);
                    removeAt(open, k);
                }
            }
            for (int[] e : edges) {
                open.add(circum(e[0], e[1], i));
            }
        }
        if (listener != null) listener.updateProgress(n, n);

        done.addAll(open);
        tri = new int[3 * done.size()];
        nTri = 0;
        for (double[] t : done) {
            int a = (int) t[0], b = (int) t[1], c = (int) t[2];
            if (a >= n || b >= n || c >= n) continue;
            // counter-clockwise
            if (orient(a, b, c) < 0) { int s = b; b = c; c = s; }
            if (orient(a, b, c) == 0) continue;
            tri[3 * nTri] = a; tri[3 * nTri + 1] = b; tri[3 * nTri + 2] = c;
            nTri++;
        }
    }

    /** Adds an edge of a removed triangle; an edge shared by two removed triangles is inner. */
    private static void addEdge(ArrayList<int[]> edges, int a, int b) {
        for (int k = 0; k < edges.size(); k++) {
            int[] e = edges.get(k);
            if ((e[0] == a && e[1] == b) || (e[0] == b && e[1] == a)) {
                removeAt(edges, k);
                return;
            }
        }
        edges.add(new int[] {a, b});
    }

    private static <T> void removeAt(ArrayList<T> list, int k) {
        int last = list.size() - 1;
        list.set(k, list.get(last));
        list.remove(last);
    }

    private double[] circum(int a, int b, int c) {
        double ax = vx[a], ay = vy[a];
        double bx = vx[b] - ax, by = vy[b] - ay;
        double cx = vx[c] - ax, cy = vy[c] - ay;
        double d = 2 * (bx * cy - by * cx);
        if (d == 0) {
            // collinear: an unbounded circle that is never completed
            return new double[] {a, b, c, ax, ay, Double.POSITIVE_INFINITY};
        }
        double b2 = bx * bx + by * by, c2 = cx * cx + cy * cy;
        double ux = (cy * b2 - by * c2) / d;
        double uy = (bx * c2 - cx * b2) / d;
        double r2 = ux * ux + uy * uy;
        return new double[] {a, b, c, ax + ux, ay + uy, r2};
    }

    private double orient(int a, int b, int c) {
        return (vx[b] - vx[a]) * (vy[c] - vy[a]) - (vx[c] - vx[a]) * (vy[b] - vy[a]);
    }

    /** Monotone chain over the points, which are sorted by x then y. */
    private int convexHullSize(int n) {
        if (n < 3) {
            return (n == 2 && (vx[0] != vx[1] || vy[0] != vy[1])) ? 2 : n;
        }
        int[] hull = new int[2 * n];
        int k = 0;
        for (int i = 0; i < n; i++) {
            while (k >= 2 && cross(hull[k - 2], hull[k - 1], i) <= 0) k--;
            hull[k++] = i;
        }
        for (int i = n - 2, lower = k + 1; i >= 0; i--) {
            while (k >= lower && cross(hull[k - 2], hull[k - 1], i) <= 0) k--;
            hull[k++] = i;
        }
        return k - 1;
    }

    private double cross(int o, int a, int b) {
        return (vx[a] - vx[o]) * (vy[b] - vy[o]) - (vy[a] - vy[o]) * (vx[b] - vx[o]);
    }

    private void buildBuckets() {
        if (nTri == 0) return;
        int g = (int) Math.ceil(Math.sqrt(nTri));
        nCellX = g;
        nCellY = g;
        cellW = Math.max(maxX - minX, 1e-12) / nCellX;
        cellH = Math.max(maxY - minY, 1e-12) / nCellY;
        int[] count = new int[nCellX * nCellY];
        for (int pass = 0; pass < 2; pass++) {
            if (pass == 1) {
                buckets = new int[count.length][];
                for (int i = 0; i < count.length; i++) buckets[i] = new int[count[i]];
                Arrays.fill(count, 0);
            }
            for (int t = 0; t < nTri; t++) {
                int a = tri[3 * t], b = tri[3 * t + 1], c = tri[3 * t + 2];
                int i1 = cellX(Math.min(vx[a], Math.min(vx[b], vx[c])));
                int i2 = cellX(Math.max(vx[a], Math.max(vx[b], vx[c])));
                int j1 = cellY(Math.min(vy[a], Math.min(vy[b], vy[c])));
                int j2 = cellY(Math.max(vy[a], Math.max(vy[b], vy[c])));
                for (int j = j1; j <= j2; j++) {
                    for (int i = i1; i <= i2; i++) {
                        int cell = j * nCellX + i;
                        if (pass == 1) buckets[cell][count[cell]] = t;
                        count[cell]++;
                    }
                }
            }
        }
    }

    private int cellX(double x) {
        return Math.max(0, Math.min(nCellX - 1, (int) ((x - minX) / cellW)));
    }

    private int cellY(double y) {
        return Math.max(0, Math.min(nCellY - 1, (int) ((y - minY) / cellH)));
    }

    private int locate(double px, double py) {
        if (buckets == null) return -1;
        double tol = EPS * Math.max(maxX - minX, maxY - minY);
        if (px < minX - tol || px > maxX + tol || py < minY - tol || py > maxY + tol) return -1;
        if (lastTri >= 0 && inside(lastTri, px, py)) return lastTri;
        int[] cell = buckets[cellY(py) * nCellX + cellX(px)];
        for (int t : cell) {
            if (inside(t, px, py)) {
                lastTri = t;
                return t;
            }
        }
        return -1;
    }

    private boolean inside(int t, double px, double py) {
        int a = tri[3 * t], b = tri[3 * t + 1], c = tri[3 * t + 2];
        double area = orient(a, b, c);
        double tol = -EPS * area;
        return side(a, b, px, py) >= tol && side(b, c, px, py) >= tol && side(c, a, px, py) >= tol;
    }

    private double side(int a, int b, double px, double py) {
        return (vx[b] - vx[a]) * (py - vy[a]) - (px - vx[a]) * (vy[b] - vy[a]);
    }
}
