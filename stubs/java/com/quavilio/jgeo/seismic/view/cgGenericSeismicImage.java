/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.view;

import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.interfaces.cgShape;
import com.quavilio.jcarnac2d.model.interfaces.cgShapeRenderer;
import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;
import com.quavilio.jcarnac2d.view.cgGraphicsRenderer;
import com.quavilio.jgeo.seismic.pipeline.cgSeismicPipeline;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

/**
 * A shape showing a pipeline's traces inside an ordinary plot model: displayed trace k (0-based)
 * at x0 + k * traceSpacing, sample j at z0 + j * sampleSpacing.
 */
public class cgGenericSeismicImage implements cgShape {
    private double x0;
    private double z0;
    private double traceSpacing;
    private double sampleSpacing;
    private cgSeismicPipeline pipeline;
    private cgGraphicAttribute attribute = new cgGraphicAttribute();
    private boolean visible = true;

    public cgGenericSeismicImage(double x0, double z0, double traceSpacing, double sampleSpacing,
       cgSeismicPipeline p) {
        this.x0 = x0;
        this.z0 = z0;
        this.traceSpacing = traceSpacing;
        this.sampleSpacing = sampleSpacing;
        this.pipeline = p;
    }

    public void setPipeline(cgSeismicPipeline p) {
        pipeline = p;
    }

    public void setScale(float traceSpacing, double sampleSpacing) {
        this.traceSpacing = traceSpacing;
        this.sampleSpacing = sampleSpacing;
    }

    /** Drops the pipeline's cached traces so the image is drawn from the current settings. */
    public void invalidateShape() {
        if (pipeline != null) {
            pipeline.invalidate(this);
        }
    }

    public void setAttribute(cgGraphicAttribute a) {
        if (a != null) {
            attribute = a;
        }
    }

    public cgGraphicAttribute getAttribute() {
        return attribute;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean b) {
        visible = b;
    }

    /** Maps the pipeline's model (trace position, sample value) onto this image's model. */
    private AffineTransform pipelineToImage() {
        double dt = pipeline.getSampleInterval();
        double t0 = pipeline.getSampleStart();
        double sy = sampleSpacing / dt;
        return new AffineTransform(traceSpacing, 0, 0, sy, x0 - traceSpacing, z0 - t0 * sy);
    }

    public cgRect getBoundingBox(cgTransformation t) {
        if (pipeline == null || pipeline.getSeismicReader() == null) {
            return new cgRect(x0, z0, x0, z0);
        }
        cgRect lim = pipeline.getVirtualModelLimits();
        double[] p = {lim.getMinX(), lim.getMinY(), lim.getMaxX(), lim.getMaxY()};
        pipelineToImage().transform(p, 0, p, 0, 2);
        return new cgRect(p[0], p[1], p[2], p[3]);
    }

    public void render(cgShapeRenderer r, cgRect rect) {
        if (pipeline == null || pipeline.getSeismicReader() == null ||
            !(r instanceof cgGraphicsRenderer)) {
            return;
        }
        cgGraphicsRenderer gr = (cgGraphicsRenderer)r;
        Graphics2D g = gr.getGraphics();
        AffineTransform tr = new AffineTransform(r.getTransformation());
        tr.concatenate(pipelineToImage());
        Rectangle clip = gr.getClipping();
        if (clip == null) {
            clip = g.getClipBounds();
        }
        pipeline.getTraceRasterizer().rasterize(g, pipeline, tr, clip);
    }
}
