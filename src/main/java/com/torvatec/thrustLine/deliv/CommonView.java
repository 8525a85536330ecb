/*
 * Plot view that copies the placement of a seismic view it listens to. When that view sends an
 * invalidation event with ID 100 or 101, it builds a new transformation from the seismic view's
 * transformation and data range, then applies it to itself.
 */
package com.torvatec.thrustLine.deliv;

import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;
import com.quavilio.jcarnac2d.view.cgPlotView;
import com.quavilio.jgeo.seismic.view.cgSeismicView;
import com.quavilio.jgeo.seismic.view.cgSeismicViewEvent;
import com.quavilio.jgeo.seismic.view.cgSeismicViewListener;

class CommonView extends cgPlotView implements cgSeismicViewListener {
	
	public void seismicViewInvalidated( cgSeismicViewEvent e ) {
		cgSeismicView view = (cgSeismicView) e.getSource();
		cgRect tvBbox;
		switch( e.getID() ) {
			// IDs 100 and 101 share one branch; any other ID falls through to default and leaves
			// the transformation as it is.
			case 100:
			case 101:
				// The main view's left and right bounds are cast to int, mapped through the data
				// selector's virtualToReal and shifted by 0.5. The vertical extent comes from the
				// selector's start and end sample values.
				cgRect mvBbox = view.getMainView().getModel().getBoundingBox();
				tvBbox = new cgRect(
					view.getPipeline().getDataSelector().virtualToReal(
						(int) mvBbox.getLeft() ) + 0.5, 
					view.getPipeline().getDataSelector().getStartSampleValue(), 
					view.getPipeline().getDataSelector().virtualToReal( 
						(int) mvBbox.getRight() ) + 0.5, 
					view.getPipeline().getDataSelector().getEndSampleValue() );
				double step = view.getPipeline().getDataSelector().
					getPrimaryKeyStep();
				// The x scale is divided by the primary key step, and each offset is the box
				// origin times the negated scale. For example, scale X 2 with step 4 gives 0.5,
				// and a box left of 10.5 gives an x offset of -5.25.
				cgTransformation tr = view.getTransformation();
				cgTransformation trn = new cgTransformation(
					tr.getScaleX()/step, tr.getScaleY(), 
					- tvBbox.x*tr.getScaleX()/step, - tvBbox.y*tr.getScaleY() );
				setTransformation( trn );
				break;
			default:
				break;
		}
	}
}
