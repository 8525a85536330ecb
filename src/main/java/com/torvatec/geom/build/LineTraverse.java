package com.torvatec.geom.build;

/**
 * A crooked line traverse: the polyline projectLine[i] = {x, y} of map points, in order along
 * the line. geom_to_line turns a map point into line coordinates (distance along the line from
 * its first point, signed offset from it, positive to the left of the direction of travel);
 * line_to_geom turns line coordinates back into a map point. Before the first and after the last
 * point the line is continued along its end segments. Results are left in xout and yout.
 */
public class LineTraverse {

    public float xout;
    public float yout;

    private double[] px, py; // vertices
    private double[] s;      // distance along the line of each vertex
    private int np;

    public LineTraverse(float[][] projectLine) {
        // Repeated points would make zero-length segments, so they are dropped.
        np = 0;
        px = new double[projectLine.length];
        py = new double[projectLine.length];
        s = new double[projectLine.length];
        for (int i = 0; i < projectLine.length; i++) {
            double x = projectLine[i][0];
            double y = projectLine[i][1];
            if (np > 0 && x == px[np - 1] && y == py[np - 1]) continue;
            px[np] = x;
            py[np] = y;
            s[np] = np == 0 ? 0 : s[np - 1] + Math.hypot(x - px[np - 1], y - py[np - 1]);
            np++;
        }
    }

    /**
     * Projects the map point (x, y) onto the nearest point of the line: xout is the distance
     * along the line, yout the signed perpendicular offset.
     */
    public void geom_to_line(float x, float y) {
        if (np < 2) {
            xout = np == 0 ? 0 : (float) Math.hypot(x - px[0], y - py[0]);
            yout = 0;
            return;
        }
        double best = Double.POSITIVE_INFINITY;
        double bestS = 0, bestOff = 0;
        for (int i = 0; i < np - 1; i++) {
            double dx = px[i + 1] - px[i];
            double dy = py[i + 1] - py[i];
            double len = s[i + 1] - s[i];
            double ux = dx / len, uy = dy / len;
            double rx = x - px[i], ry = y - py[i];
            double t = rx * ux + ry * uy;
            // End segments continue past the line ends; inner ones are clamped to the segment.
            if (t < 0 && i > 0) t = 0;
            if (t > len && i < np - 2) t = len;
            double qx = px[i] + t * ux, qy = py[i] + t * uy;
            double d = Math.hypot(x - qx, y - qy);
            if (d < best) {
                best = d;
                bestS = s[i] + t;
                bestOff = ux * ry - uy * rx; // cross product: positive on the left
            }
        }
        xout = (float) bestS;
        yout = (float) bestOff;
    }

    /**
     * The map point at distance sx along the line and offset sy from it (positive to the left):
     * xout is its X and yout its Y.
     */
    public void line_to_geom(float sx, float sy) {
        if (np < 2) {
            xout = np == 0 ? sx : (float) (px[0] + sx);
            yout = np == 0 ? sy : (float) (py[0] + sy);
            return;
        }
        int i = 0;
        while (i < np - 2 && sx > s[i + 1]) i++;
        double len = s[i + 1] - s[i];
        double ux = (px[i + 1] - px[i]) / len;
        double uy = (py[i + 1] - py[i]) / len;
        double t = sx - s[i];
        xout = (float) (px[i] + t * ux - sy * uy);
        yout = (float) (py[i] + t * uy + sy * ux);
    }

    public void dispose() {
        px = null;
        py = null;
        s = null;
    }
}
