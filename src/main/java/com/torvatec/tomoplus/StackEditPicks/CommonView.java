/*
 * Plot view that follows a seismic view it listens to, so its drawings line up with that view's
 * traces and samples. For invalidation events with ID 100 or 101 it rebuilds its transformation
 * from the seismic view's visible extent, data selector and current transformation. Any other ID
 * leaves it unchanged.
 */
package com.torvatec.tomoplus.StackEditPicks;

import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;
import com.quavilio.jcarnac2d.view.cgPlotView;
import com.quavilio.jgeo.seismic.view.cgSeismicView;
import com.quavilio.jgeo.seismic.view.cgSeismicViewEvent;
import com.quavilio.jgeo.seismic.view.cgSeismicViewListener;

class CommonView extends cgPlotView implements cgSeismicViewListener
{

        public void seismicViewInvalidated( cgSeismicViewEvent event )
        {
                cgSeismicView view = (cgSeismicView) event.getSource();
                switch(event.getID())
                {
                        case 100:
                        case 101:
                                // follow the seismic view's transformation, scaled by the primary key step
                                cgRect mvBbox = view.getMainView().getModel().getBoundingBox();
                                cgRect tvBbox = 
                                        new cgRect(view.getPipeline().getDataSelector().virtualToReal((int)mvBbox.getLeft()) + .5,
                                                view.getPipeline().getDataSelector().getStartSampleValue(),
                                                view.getPipeline().getDataSelector().virtualToReal((int)mvBbox.getRight()) + .5,
                                                view.getPipeline().getDataSelector().getEndSampleValue());
                                double step = view.getPipeline().getDataSelector().getPrimaryKeyStep();
                                cgTransformation tr = view.getTransformation();
                                // Dividing the horizontal scale by the key step puts key values on
                                // the seismic view's pixels. For example, scaleX 10 and step 2
                                // give 5, and an origin x of 100.5 gives a translation of -502.5.
                                cgTransformation trn = new cgTransformation(tr.getScaleX()/step, tr.getScaleY(), -tvBbox.x*tr.getScaleX()/step, -tvBbox.y*tr.getScaleY());
                                setTransformation(trn);
                                break;
                        default:
                            break;
                }
        }
}
