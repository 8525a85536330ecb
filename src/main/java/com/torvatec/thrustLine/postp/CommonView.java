/*
 * Copies a seismic view's zoom and offset into this plot view whenever that view reports event 100
 * or 101, so trace keys and sample values land at the same screen positions in both views.
 */
package com.torvatec.thrustLine.postp;

import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;
import com.quavilio.jcarnac2d.view.cgPlotView;
import com.quavilio.jgeo.seismic.view.cgSeismicView;
import com.quavilio.jgeo.seismic.view.cgSeismicViewEvent;
import com.quavilio.jgeo.seismic.view.cgSeismicViewListener;

class CommonView extends cgPlotView implements cgSeismicViewListener
{
  public void seismicViewInvalidated(cgSeismicViewEvent e)
  {
    cgSeismicView view = (cgSeismicView)e.getSource();
    switch(e.getID())
    {
    case 100:
    case 101:
      cgRect mvBbox = view.getMainView().getModel().getBoundingBox(); // Virtual co-ordinates
      // Logical co-ordinates
      cgRect tvBbox = new cgRect(view.getPipeline().getDataSelector().virtualToReal((int)mvBbox.getLeft()) + 0.5, view.getPipeline().getDataSelector().getStartSampleValue(), view.getPipeline().getDataSelector().virtualToReal((int)mvBbox.getRight()) + 0.5, view.getPipeline().getDataSelector().getEndSampleValue());
      double step = view.getPipeline().getDataSelector().getPrimaryKeyStep();
      cgTransformation tr = view.getTransformation();
      // Uses the seismic view's scale factors with x divided by the primary key step, and offsets
      // them so the box's left key and start sample land at the origin.
      cgTransformation trn = new cgTransformation(tr.getScaleX()/step, tr.getScaleY(), -tvBbox.x*tr.getScaleX()/step, -tvBbox.y*tr.getScaleY());
      setTransformation(trn);
    default:
      break;
    }
  }
}
