/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.pipeline;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Draws a pipeline's traces. The plot type is a bit mask: 1 wiggle, 2 variable area (positive
 * lobes filled), 4 variable area of the negative lobes, 16 variable density through the colour
 * map. Wiggle excursion is the normalized amplitude in trace spacings, clipped at the clipping
 * value; variable density maps [-clipping value, clipping value] onto the colour map. Traces
 * closer than the decimation threshold (pixels) are thinned out in the wiggle display.
 */
public class cgTraceRasterizer {
    public static final int WIGGLE = 1;
    public static final int VA_POSITIVE = 2;
    public static final int VA_NEGATIVE = 4;
    public static final int VARIABLE_DENSITY = 16;

    private int plotType = WIGGLE | VA_POSITIVE;
    private float clippingValue = 1.0f;
    private double decimationThreshold = 1.0;
    private cgColorMap colorMap = new cgColorMap(64, false, true);
    private Color wiggleColor = Color.black;
    private Color highlightColor = Color.red;

    public cgTraceRasterizer() {
    }

    public float getClippingValue() {
        return clippingValue;
    }

    public void setClippingValue(float v) {
        clippingValue = v;
    }

    public cgColorMap getColorMap() {
        return colorMap;
    }

    public void setColorMap(cgColorMap m) {
        if (m != null) {
            colorMap = m;
        }
    }

    public double getDecimationThreshold() {
        return decimationThreshold;
    }

    public void setDecimationThreshold(double d) {
        decimationThreshold = d;
    }

    public int getPlotType() {
        return plotType;
    }

    public void setPlotType(int t) {
        plotType = t;
    }

    /**
     * Draws pipeline p into g: tr maps the model (trace position, sample value) to device
     * pixels, clip is the device area to fill.
     */
    public void rasterize(Graphics2D g, cgPipeline p, AffineTransform tr, Rectangle clip) {
        int n = p.getDisplayedTraceCount();
        if (n == 0 || clip == null || clip.isEmpty()) {
            return;
        }
        AffineTransform inv;
        try {
            inv = tr.createInverse();
        }
        catch (NoninvertibleTransformException e) {
            return;
        }
        Rectangle2D limits = p.getVirtualModelLimits();
        Shape dataArea = tr.createTransformedShape(limits);
        Rectangle area = dataArea.getBounds().intersection(clip);
        if (area.isEmpty()) {
            return;
        }
        Shape oldClip = g.getClip();
        g.clip(area);
        if ((plotType & VARIABLE_DENSITY) != 0) {
            drawDensity(g, p, tr, inv, area);
        }
        if ((plotType & (WIGGLE | VA_POSITIVE | VA_NEGATIVE)) != 0) {
            drawWiggles(g, p, tr, inv, area);
        }
        g.setClip(oldClip);
    }

    /** Displayed trace indices [first, last] whose positions fall within model x range. */
    private static int[] traceRange(cgPipeline p, double x0, double x1, double margin) {
        int n = p.getDisplayedTraceCount();
        int first = -1, last = -1;
        double lo = Math.min(x0, x1) - margin, hi = Math.max(x0, x1) + margin;
        for (int k = 0; k < n; k++) {
            double x = p.getTracePosition(k);
            if (x >= lo && x <= hi) {
                if (first < 0) {
                    first = k;
                }
                last = k;
            }
        }
        return new int[] {first, last};
    }

    private void drawWiggles(Graphics2D g, cgPipeline p, AffineTransform tr,
       AffineTransform inv, Rectangle area) {
        double spacing = p.getTraceSpacing();
        double spacingPx = Math.abs(tr.getScaleX() * spacing) + Math.abs(tr.getShearY() * spacing);
        if (spacingPx <= 0) {
            return;
        }
        Point2D a = inv.transform(new Point2D.Double(area.x, area.y), null);
        Point2D b = inv.transform(new Point2D.Double(area.x + area.width, area.y + area.height), null);
        double margin = spacing * (Math.abs(clippingValue) + 1);
        int[] range = traceRange(p, a.getX(), b.getX(), margin);
        if (range[0] < 0) {
            return;
        }
        int decimate = 1;
        if (decimationThreshold > spacingPx) {
            decimate = (int)Math.ceil(decimationThreshold / spacingPx);
        }
        double t0 = p.getSampleStart();
        double dt = p.getSampleInterval();
        double y0 = Math.min(a.getY(), b.getY());
        double y1 = Math.max(a.getY(), b.getY());
        int j0 = Math.max(0, (int)Math.floor((y0 - t0) / dt) - 1);
        float clip = Math.abs(clippingValue);
        Object aa = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        for (int k = range[0]; k <= range[1]; k += decimate) {
            float[] s = p.getDisplayTrace(k);
            if (s == null || s.length == 0) {
                continue;
            }
            int j1 = Math.min(s.length - 1, (int)Math.ceil((y1 - t0) / dt) + 1);
            if (j0 > j1) {
                continue;
            }
            double x = p.getTracePosition(k);
            Point2D base0 = tr.transform(new Point2D.Double(x, t0 + j0 * dt), null);
            Point2D base1 = tr.transform(new Point2D.Double(x, t0 + j1 * dt), null);
            Path2D.Double wiggle = new Path2D.Double();
            Path2D.Double fill = new Path2D.Double();
            fill.moveTo(base0.getX(), base0.getY());
            Point2D.Double m = new Point2D.Double();
            Point2D.Double d = new Point2D.Double();
            for (int j = j0; j <= j1; j++) {
                float v = Math.max(-clip, Math.min(clip, s[j]));
                m.setLocation(x + v * spacing, t0 + j * dt);
                tr.transform(m, d);
                if (j == j0) {
                    wiggle.moveTo(d.x, d.y);
                }
                else {
                    wiggle.lineTo(d.x, d.y);
                }
                fill.lineTo(d.x, d.y);
            }
            fill.lineTo(base1.getX(), base1.getY());
            fill.closePath();
            Color c = p.isHighlighted(p.getTraceIndex(k)) ? highlightColor : wiggleColor;
            g.setColor(c);
            // the side of the baseline that holds positive values
            Point2D plus = tr.transform(new Point2D.Double(x + spacing, t0 + j0 * dt), null);
            boolean positiveRight = plus.getX() >= base0.getX();
            Rectangle2D right = new Rectangle2D.Double(base0.getX(), area.y - 1, area.width + 
               Math.abs(base0.getX() - area.x) + spacingPx * (clip + 1), area.height + 2);
            Rectangle2D left = new Rectangle2D.Double(base0.getX() - right.getWidth(), area.y - 1,
               right.getWidth(), area.height + 2);
            Shape saved = g.getClip();
            if ((plotType & VA_POSITIVE) != 0) {
                g.clip(positiveRight ? right : left);
                g.fill(fill);
                g.setClip(saved);
            }
            if ((plotType & VA_NEGATIVE) != 0) {
                g.clip(positiveRight ? left : right);
                g.fill(fill);
                g.setClip(saved);
            }
            if ((plotType & WIGGLE) != 0) {
                g.draw(wiggle);
            }
        }
        if (aa != null) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aa);
        }
    }

    private void drawDensity(Graphics2D g, cgPipeline p, AffineTransform tr,
       AffineTransform inv, Rectangle area) {
        int n = p.getDisplayedTraceCount();
        double[] pos = new double[n];
        for (int k = 0; k < n; k++) {
            pos[k] = p.getTracePosition(k);
        }
        boolean linear = p.getTraceInterpolator().getInterpolationType() != cgTraceInterpolator.NONE;
        double t0 = p.getSampleStart();
        double dt = p.getSampleInterval();
        float clip = (clippingValue == 0) ? 1f : Math.abs(clippingValue);
        float[][] traces = new float[n][];
        BufferedImage img = new BufferedImage(area.width, area.height, BufferedImage.TYPE_INT_ARGB);
        // the transformation is axis aligned: columns give the trace, rows the sample
        int[] col0 = new int[area.width];
        int[] col1 = new int[area.width];
        double[] colW = new double[area.width];
        Point2D.Double dev = new Point2D.Double();
        Point2D.Double mod = new Point2D.Double();
        for (int px = 0; px < area.width; px++) {
            dev.setLocation(area.x + px + 0.5, area.y + 0.5);
            inv.transform(dev, mod);
            int nearest = nearestTrace(pos, mod.x);
            col0[px] = nearest;
            col1[px] = nearest;
            if (linear && nearest >= 0) {
                int other = neighbour(pos, nearest, mod.x >= pos[nearest]);
                if (other >= 0 && pos[other] != pos[nearest]) {
                    col1[px] = other;
                    colW[px] = (mod.x - pos[nearest]) / (pos[other] - pos[nearest]);
                }
            }
        }
        double[] rowJ = new double[area.height];
        for (int py = 0; py < area.height; py++) {
            dev.setLocation(area.x + 0.5, area.y + py + 0.5);
            inv.transform(dev, mod);
            rowJ[py] = (mod.y - t0) / dt;
        }
        for (int px = 0; px < area.width; px++) {
            int k0 = col0[px];
            if (k0 < 0) {
                continue;
            }
            int k1 = col1[px];
            double w = colW[px];
            for (int py = 0; py < area.height; py++) {
                float v = sample(p, traces, k0, rowJ[py], linear);
                if (k1 != k0) {
                    float v1 = sample(p, traces, k1, rowJ[py], linear);
                    v = (float)(v * (1 - w) + v1 * w);
                }
                if (Float.isNaN(v)) {
                    continue;
                }
                img.setRGB(px, py, colorMap.getColorFor(v / clip).getRGB());
            }
        }
        g.drawImage(img, area.x, area.y, null);
    }

    /** Index of the trace nearest to x, -1 when x is more than half a spacing outside. */
    private static int nearestTrace(double[] pos, double x) {
        int best = -1;
        double d = Double.MAX_VALUE;
        for (int k = 0; k < pos.length; k++) {
            double e = Math.abs(pos[k] - x);
            if (e < d) {
                d = e;
                best = k;
            }
        }
        if (best < 0) {
            return -1;
        }
        double half = 0.5;
        if (pos.length > 1) {
            half = Math.abs(pos[pos.length - 1] - pos[0]) / (pos.length - 1) / 2;
        }
        return (d <= half + 1e-9) ? best : -1;
    }

    /** The trace on the larger (up) or smaller side of trace k by position. */
    private static int neighbour(double[] pos, int k, boolean up) {
        int best = -1;
        double d = Double.MAX_VALUE;
        for (int i = 0; i < pos.length; i++) {
            double e = up ? pos[i] - pos[k] : pos[k] - pos[i];
            if (e > 0 && e < d) {
                d = e;
                best = i;
            }
        }
        return best;
    }

    private static float sample(cgPipeline p, float[][] traces, int k, double j, boolean linear) {
        if (traces[k] == null) {
            traces[k] = p.getDisplayTrace(k);
            if (traces[k] == null) {
                traces[k] = new float[0];
            }
        }
        float[] s = traces[k];
        if (s.length == 0 || j < -0.5 || j > s.length - 0.5) {
            return Float.NaN;
        }
        if (!linear) {
            int i = (int)Math.round(j);
            return s[Math.max(0, Math.min(s.length - 1, i))];
        }
        int i = (int)Math.floor(j);
        double f = j - i;
        if (i < 0) {
            return s[0];
        }
        if (i >= s.length - 1) {
            return s[s.length - 1];
        }
        return (float)(s[i] * (1 - f) + s[i + 1] * f);
    }
}
