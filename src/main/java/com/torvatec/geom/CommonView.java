/*
 * Keeps this plot view's transformation in step with a seismic view. On event ID 100 or 101 it
 * rebuilds the transformation from the seismic view's visible trace range, sample range, scale and
 * primary key step. Other IDs are ignored.
 */
package com.torvatec.geom;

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
	cgSeismicView vw = (cgSeismicView) e.getSource();
	switch( e.getID() )
	{
	    case 100: 
	    case 101: 
	    {
		// Align this view's transformation with the visible trace and sample range of the seismic view
		cgRect mvBbox = vw.getMainView().getModel().getBoundingBox();
		cgRect tvBbox = new cgRect( vw.getPipeline().getDataSelector().virtualToReal((int) mvBbox.getLeft() ) + 0.5, 
					vw.getPipeline().getDataSelector().getStartSampleValue(), 
					vw.getPipeline().getDataSelector().virtualToReal((int) mvBbox.getRight() ) + 0.5, 
					vw.getPipeline().getDataSelector().getEndSampleValue() );

		double step = vw.getPipeline().getDataSelector().getPrimaryKeyStep();
		cgTransformation tr = vw.getTransformation();
		// The X scale is divided by the primary key step, and both axes are shifted by the box
		// origin times the new scale. For example, scaleX 2, step 4 and tvBbox.x 10.5 give an X
		// scale of 0.5 and an X offset of -5.25.
		cgTransformation trn = new cgTransformation(tr.getScaleX() / step, tr.getScaleY(), -tvBbox.x * tr.getScaleX() / step, -tvBbox.y * tr.getScaleY() );
		setTransformation(trn);

		break;
	    }
	}
    }
}
