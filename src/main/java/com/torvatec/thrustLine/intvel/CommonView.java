/*
 * Keeps this plot view's transformation aligned with a seismic view that it listens to. On event
 * IDs 100 and 101 it takes the main view's bounding box and maps its left and right trace
 * positions to real key values. X is scaled per primary key step, and the result is offset so that
 * the box's start sample lines up with the seismic view. Any other event ID is ignored.
 */
package com.torvatec.thrustLine.intvel;

import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;
import com.quavilio.jcarnac2d.view.cgPlotView;
import com.quavilio.jgeo.seismic.view.cgSeismicView;
import com.quavilio.jgeo.seismic.view.cgSeismicViewEvent;
import com.quavilio.jgeo.seismic.view.cgSeismicViewListener;

class CommonView extends cgPlotView implements cgSeismicViewListener {

    @Override
    public void seismicViewInvalidated(cgSeismicViewEvent e) {
        cgSeismicView view = (cgSeismicView) e.getSource();
        switch (e.getID()) {
            case 100:
            case 101: {
                cgRect mvBbox = view.getMainView().getModel().getBoundingBox();
                // virtualToReal takes int, so the box edges are truncated before conversion; the
                // +0.5 then moves each edge half a unit.
                cgRect tvBbox = new cgRect(
                        view.getPipeline().getDataSelector().virtualToReal((int) mvBbox.getLeft()) + 0.5,
                        view.getPipeline().getDataSelector().getStartSampleValue(),
                        view.getPipeline().getDataSelector().virtualToReal((int) mvBbox.getRight()) + 0.5,
                        view.getPipeline().getDataSelector().getEndSampleValue());
                double step = view.getPipeline().getDataSelector().getPrimaryKeyStep();
                cgTransformation tr = view.getTransformation();
                // With scaleX 2, step 4 and left edge 100.5, the X scale is 0.5 and the X offset
                // is -100.5 * 0.5 = -50.25.
                cgTransformation trn = new cgTransformation(tr.getScaleX() / step, tr.getScaleY(), -tvBbox.x * tr.getScaleX() / step, -tvBbox.y * tr.getScaleY());
                setTransformation(trn);
            }
            break;
        }
    }
}
