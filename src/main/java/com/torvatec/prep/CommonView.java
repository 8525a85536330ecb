/*
 * Keeps this plot view's coordinate transformation aligned with a seismic view. For the two event
 * IDs it handles, it maps real trace keys and sample values onto the seismic view's screen scale;
 * it ignores all other events.
 */
package com.torvatec.prep;

import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;
import com.quavilio.jcarnac2d.view.cgPlotView;
import com.quavilio.jgeo.seismic.view.cgSeismicView;
import com.quavilio.jgeo.seismic.view.cgSeismicViewEvent;
import com.quavilio.jgeo.seismic.view.cgSeismicViewListener;

public class CommonView extends cgPlotView implements cgSeismicViewListener{

	
	public void seismicViewInvalidated(cgSeismicViewEvent e) {
		
		cgSeismicView view = (cgSeismicView)e.getSource();
		
		switch(e.getID()) {
		
			case 100:
			case 101:
				cgRect mvBbox = view.getMainView().getModel().getBoundingBox();

				cgRect tvBbox = new cgRect(
						  view.getPipeline().getDataSelector().virtualToReal((int)mvBbox.getLeft()) + 0.5 ,
			              view.getPipeline().getDataSelector().getStartSampleValue(),
			              view.getPipeline().getDataSelector().virtualToReal((int)mvBbox.getRight()) + 0.5,
			              view.getPipeline().getDataSelector().getEndSampleValue());
				
				// Dividing the horizontal scale by the key step makes one key step as wide as one
				// trace. The offsets put the box's left key and start sample at the origin.
				double step = view.getPipeline().getDataSelector().getPrimaryKeyStep();
				
				cgTransformation tr = view.getTransformation();
				
				
				cgTransformation trn = new cgTransformation(
						tr.getScaleX()/step, tr.getScaleY(), 
	                    -tvBbox.x * tr.getScaleX()/step, 
	                    -tvBbox.y * tr.getScaleY());

                setTransformation(trn);

		}   // end switch
	} // end seismicViewInvalidated
	

}
