/*
 * A plot view that follows a seismic view: on event id 100 or 101 it rebuilds its own
 * transformation from that view's scales and visible range, and it ignores every other id.
 */
package com.torvatec.thrustLine.stats;

import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;
import com.quavilio.jcarnac2d.view.cgPlotView;
import com.quavilio.jgeo.seismic.view.cgSeismicView;
import com.quavilio.jgeo.seismic.view.cgSeismicViewEvent;
import com.quavilio.jgeo.seismic.view.cgSeismicViewListener;

class CommonView extends cgPlotView implements cgSeismicViewListener {

	public void seismicViewInvalidated(cgSeismicViewEvent e) {
		cgSeismicView view = (cgSeismicView)e.getSource();

		switch(e.getID()) {
			case 100 :
			case 101 : {
				// The main view's box is in virtual trace indices; virtualToReal maps its left and
				// right edges, plus 0.5, and the vertical extent is the selector's sample range.
				cgRect mvBbox = view.getMainView().getModel().getBoundingBox();
				cgRect tvBbox =
					new cgRect(
						view.getPipeline().getDataSelector().virtualToReal((int)mvBbox.getLeft()) + 0.5,
						view.getPipeline().getDataSelector().getStartSampleValue(),
						view.getPipeline().getDataSelector().virtualToReal((int)mvBbox.getRight()) + 0.5,
						view.getPipeline().getDataSelector().getEndSampleValue());
	
				double step = view.getPipeline().getDataSelector().getPrimaryKeyStep();
				// Example: scaleX 2, step 5 and left edge 100.5 give an x scale of 0.4 and an x
				// offset of -40.2, so the left edge plots at zero.
				cgTransformation tr = view.getTransformation();
				// follow the seismic view, with the x scale divided by the primary key step
				cgTransformation trn =
					new cgTransformation(
						tr.getScaleX()/step, tr.getScaleY(),
						-tvBbox.x*tr.getScaleX()/step, -tvBbox.y*tr.getScaleY());
				setTransformation(trn);
			}
		}
	}
}
