/*
 * Keeps this plot view's coordinates aligned with a seismic view: when the seismic view sends
 * event id 100 or 101, it rebuilds its own transformation from that view's scale, visible trace
 * range and sample range.
 */
package com.torvatec.update;

import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;
import com.quavilio.jcarnac2d.view.cgPlotView;
import com.quavilio.jgeo.seismic.view.cgSeismicView;
import com.quavilio.jgeo.seismic.view.cgSeismicViewEvent;
import com.quavilio.jgeo.seismic.view.cgSeismicViewListener;

//// Bind coordinate of some cgPlotViews together.
class CommonView extends cgPlotView implements cgSeismicViewListener
{
    //// Override of cgSeismicViewListener interface.
    public void seismicViewInvalidated(cgSeismicViewEvent e) {
      cgSeismicView view = (cgSeismicView)(e).getSource();
      switch (e.getID()) {
        // Only ids 100 and 101 cause an update; every other event id is ignored.
        case 100:
        case 101: {
          cgRect mvBbox = view.getMainView().getModel().getBoundingBox();
          // The box's x range is the main view's left and right virtual traces mapped to real key
          // values plus 0.5; its y range is the selector's full sample range.
          cgRect tvBbox = new cgRect(
            view.getPipeline().getDataSelector().virtualToReal((int)mvBbox.getLeft()) + 0.5,
            view.getPipeline().getDataSelector().getStartSampleValue(),
            view.getPipeline().getDataSelector().virtualToReal((int)mvBbox.getRight()) + 0.5,
            view.getPipeline().getDataSelector().getEndSampleValue());
          double step = view.getPipeline().getDataSelector().getPrimaryKeyStep();
          cgTransformation tr = view.getTransformation();
          // The x scale is divided by the primary key step so one key step spans one trace width.
          // Each translation term is the box origin times the matching scale, negated, so the
          // box's corner lands on the seismic view's origin.
          cgTransformation trn = new cgTransformation(
            tr.getScaleX()/step,
            tr.getScaleY(),
            -tvBbox.x*tr.getScaleX()/step,
            -tvBbox.y*tr.getScaleY());
          setTransformation(trn);
          }
          break;
        default:
          break;
      }
    }
};
