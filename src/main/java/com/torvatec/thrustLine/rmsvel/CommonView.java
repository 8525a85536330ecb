package com.torvatec.thrustLine.rmsvel;

import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;
import com.quavilio.jcarnac2d.view.cgPlotView;
import com.quavilio.jgeo.seismic.view.cgSeismicView;
import com.quavilio.jgeo.seismic.view.cgSeismicViewEvent;
import com.quavilio.jgeo.seismic.view.cgSeismicViewListener;

/**
 * A view that tracks selector events.
 */
class CommonView
extends cgPlotView
implements cgSeismicViewListener
{
	/**
     * A method which is called by the Map View ( source )
     * to notify any views ( target ) of
     * the seismicViewInvalidated event our View cares about.
     * Here the view changes the transformation to
     * display correctly current plot
     */
    public void seismicViewInvalidated( cgSeismicViewEvent e )
    {
        cgSeismicView view = (cgSeismicView)e.getSource();
        switch (e.getID())
        {
        case 100:
        case 101:
	        // map view size or transformation changed, update the view coordinates
	        cgRect mvBbox = view.getMainView().getModel().getBoundingBox();
	        // The box runs from the real key of the first visible trace to the last, over the full
	        // sample range.
	        cgRect tvBbox = new cgRect( view.getPipeline().getDataSelector().virtualToReal( (int)mvBbox.getLeft() ) + 0.5,
	                view.getPipeline().getDataSelector().getStartSampleValue(),
	                view.getPipeline().getDataSelector().virtualToReal( (int)mvBbox.getRight() ) + 0.5,
	                view.getPipeline().getDataSelector().getEndSampleValue() );
	        
	        // correct transformation according to scale
	        double step = view.getPipeline().getDataSelector().getPrimaryKeyStep();
	        cgTransformation tr = view.getTransformation();
	        // Divides the x scale by the key step so real key values map to the same pixels, and
	        // shifts the origin to the box corner. With scaleX 10 and step 2 the scale is 5 per
	        // key unit, and x = 100 moves by -500.
	        cgTransformation trn = new cgTransformation( tr.getScaleX() / step, tr.getScaleY(),
	              	                                    - tvBbox.x * tr.getScaleX() / step,
	              	                                    - tvBbox.y * tr.getScaleY() );
	        this.setTransformation( trn );
        	break;
        default: break;
        }
    }
}
