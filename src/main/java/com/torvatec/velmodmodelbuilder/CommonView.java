/*
 * Keeps this plot's transformation aligned with a seismic view, rebuilding it whenever that view
 * reports event 100 or 101 and ignoring all other events.
 */
package com.torvatec.velmodmodelbuilder;

import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;
import com.quavilio.jcarnac2d.view.cgPlotView;
import com.quavilio.jgeo.seismic.view.cgSeismicView;
import com.quavilio.jgeo.seismic.view.cgSeismicViewEvent;
import com.quavilio.jgeo.seismic.view.cgSeismicViewListener;

/**
 * Plot view that follows the transformation of a seismic view.
 */
class CommonView extends cgPlotView implements cgSeismicViewListener {

	public void seismicViewInvalidated(cgSeismicViewEvent e) {
		cgSeismicView view = (cgSeismicView)e.getSource();
		switch (e.getID()) {
		case 100:
		case 101:
			// set new transformation
			cgRect bboxMV = view.getMainView().getModel().getBoundingBox();
			// X limits are the main view's left and right edges, truncated to int, mapped to real
			// values and shifted by 0.5; Y limits are the start and end sample values.
			cgRect bboxTV = new cgRect(view.getPipeline().getDataSelector().virtualToReal((int)bboxMV.getLeft()) + 0.5,view.getPipeline().getDataSelector().getStartSampleValue(),
					view.getPipeline().getDataSelector().virtualToReal((int)bboxMV.getRight()) + 0.5,view.getPipeline().getDataSelector().getEndSampleValue());
			double step = view.getPipeline().getDataSelector().getPrimaryKeyStep();
			cgTransformation tr = view.getTransformation();
			// With scaleX 2, step 10 and left 100.5, the x scale is 0.2 and the x offset is -20.1.
			cgTransformation trn = new cgTransformation(tr.getScaleX()/step,tr.getScaleY(),-bboxTV.x*tr.getScaleX()/step,-bboxTV.y*tr.getScaleY());
			setTransformation(trn);
			break;
		default:
			break;
		}
	}
}
