/*
 * Builds a stack of depth-shifted copies of a top line down to a bottom boundary, then turns that
 * stack into display segments and into values on a model velocity grid. The topdownPhantom methods
 * fill doc.phantomdoc.phantomLines, and the 22 and 23 variants also store topLine (and, for 22,
 * bottomLine). The setPhantomViewLine methods read phantomLines, topLine and bottomLine and append
 * split segments to phantomLine_show. The phantomVelocity methods read the same state and write
 * modeldoc.phantomVelocity, so they need phantomdoc's top and bottom lines set beforehand.
 * Variants with a leading 2 add faultdoc range and contains tests, and variants ending in 3 take
 * the bottom from objectdoc's object-layer queries.
 */
package com.torvatec.velmod;

import java.util.ArrayList;

public class Phantom_topdown
{   
    /**
     * Every method reads and writes the shared state reached through this document: phantomdoc,
     * objectdoc, faultdoc and the status display.
     */
    private LayerDoc doc;

    public Phantom_topdown(LayerDoc doc)
    {
        this.doc = doc;
    }
    
    /**
     * Builds up to 100 lines, where line i is line1 with every y raised by depthInterval*i and
     * every v by velInterval*i, keeping x and z. Points of line2 are read by the same index j, so
     * line2 needs at least as many view points as line1. For example, with depthInterval 10, a top
     * y of 100 and a bottom y of 130 at every index, lines i=0..3 are stored and the loop ends
     * after i=3, whose y of 130 is no longer above 130.
     */
    public void topdownPhantom11(Line line1, Line line2, float depthInterval, float velInterval)
    {
    	float y=0.0f, v=0.0f;
    	   int np = line1.getViewPointCount();
	    for (int i=0; i<100; i++)
	    {
	        doc.statusUpdate((1.0f+(float)i)/10.f);
	        Line line = new Line();
	        // Generated lines get lineType 0 and record the ids of the two lines they were built
	        // between, which the view-line methods copy onto each segment.
	        line.lineType = 0;
	        line.topLineID = line1.id;
            line.bottomLineID = line2.id;
	        
	        // Offsets grow linearly from zero, so line i=0 is an unshifted copy of line1, and the
	        // view-line methods skip it by starting at index 1.
	        float dy = depthInterval*i;
	        float dv = velInterval*i;
            boolean ok=false;
	        for (int j=0; j<np; j++)
	        {
	        	Point p1 = line1.getViewPoint(j);
	            Point p2 = line2.getViewPoint(j);
	            y = p1.y + dy;
	            v = p1.v + dv;
	            line.addViewPoint(p1.x, y, p1.z, v, 0.0f, 0);
	            // ok turns true if at least one shifted point is still above line2's point with
	            // the same index.
	            if (y < p2.y)  ok = true;
	        }
            
	        doc.phantomdoc.phantomLines.add(line);
	        // The line is stored before this test, so the last stored line is the first one lying
	        // entirely at or below the bottom.
	        if (!ok)  break;
	    }
    }
    /**
     * Same stacking as topdownPhantom11, but a point counts as above the bottom when inObjectLayer
     * reports it outside line2's object layer. The test uses the unshifted x with the shifted y,
     * and stacking stops after the first line whose every point lies inside that layer.
     */
    public void topdownPhantom13(Line line1, Line line2, float depthInterval, float velInterval)
    {
    	float y=0.0f, v=0.0f;
    	   int np = line1.getViewPointCount();
	    for (int i=0; i<100; i++)
	    {
	        doc.statusUpdate((1.0f+(float)i)/10.f);
	        Line line = new Line();
	        line.lineType = 0;
	        line.topLineID = line1.id;
            line.bottomLineID = line2.id;
	        
	        float dy = depthInterval*i;
	        float dv = velInterval*i;
            boolean ok=false;
	        for (int j=0; j<np; j++)
	        {
	        	Point p = line1.getViewPoint(j);
	            y = p.y + dy;
	            v = p.v + dv;
	            line.addViewPoint(p.x, y, p.z, v, 0.0f, 0);
	            // Any single point outside the layer keeps the loop going, so a line touching the
	            // layer at only a few points does not end the stack.
	            if (!doc.objectdoc.inObjectLayer(p.x, y, line2))  ok = true;
	        }
            
	        doc.phantomdoc.phantomLines.add(line);
	        if (!ok)  break;
	    }
    }
    /**
     * Same stacking and termination rule as topdownPhantom11, but both bounding lines first pass
     * through faultdoc. The replaced lines are stored as topLine and bottomLine so later view and
     * velocity passes work on them.
     */
    public void topdownPhantom22(Line line1, Line line2, float depthInterval, float velInterval)
    {
    	// The fault range is set before any phantom line is requested from faultdoc.
    	doc.faultdoc.setShapRange();
    	
    	// lineType 1 and 2 select which faultdoc conversion replaces the line; other types are
    	// used as passed.
    	if (line1.lineType == 1)  line1 = doc.faultdoc.getPhantomLine1(line1);
        else if (line1.lineType == 2)  line1 = doc.faultdoc.getPhantomLine2(line1);
    	
    	if (line2.lineType == 1)  line2 = doc.faultdoc.getPhantomLine1(line2);
        else if (line2.lineType == 2)  line2 = doc.faultdoc.getPhantomLine2(line2);
    	
    	// The replaced lines, not the arguments, become the shared bounds, and the new lines'
    	// topLineID and bottomLineID are taken from them.
    	doc.phantomdoc.topLine = line1;
    	doc.phantomdoc.bottomLine = line2;
    	float y=0.0f, v=0.0f;
    	int np = line1.getViewPointCount();
	    for (int i=0; i<100; i++)
	    {
	        doc.statusUpdate((1.0f+(float)i)/10.f);
	        Line line = new Line();
	        line.lineType = 0;
	        line.topLineID = line1.id;
            line.bottomLineID = line2.id;
	        
	        float dy = depthInterval*i;
	        float dv = velInterval*i;
            boolean ok=false;
	        for (int j=0; j<np; j++)
	        {
	        	Point p1 = line1.getViewPoint(j);
	            Point p2 = line2.getViewPoint(j);
	            y = p1.y + dy;
	            v = p1.v + dv;
	            line.addViewPoint(p1.x, y, p1.z, v, 0.0f, 0);
	            if (y < p2.y)  ok = true;
	        }
            
	        doc.phantomdoc.phantomLines.add(line);
	        if (!ok)  break;
	    }
    }
    /**
     * Like topdownPhantom13, it stops once every shifted point lies inside line2's object layer.
     * The top line is always converted with getPhantomLine2, whatever its lineType, and only
     * topLine is stored, so bottomLine keeps its earlier value.
     */
    public void topdownPhantom23(Line line1, Line line2, float depthInterval, float velInterval)
    {
    	doc.faultdoc.setShapRange();
    	
    	line1 = doc.faultdoc.getPhantomLine2(line1);
    	
    	doc.phantomdoc.topLine = line1;
    	
    	float y=0.0f, v=0.0f;
    	   int np = line1.getViewPointCount();
	    // This variant builds at most 10 lines, so the stack ends after i=9 even if points remain
	    // outside the layer.
	    for (int i=0; i<10; i++)
	    {
	        doc.statusUpdate((1.0f+(float)i)/10.f);
	        Line line = new Line();
	        line.lineType = 0;
	        line.topLineID = line1.id;
            line.bottomLineID = line2.id;
	        
	        float dy = depthInterval*i;
	        float dv = velInterval*i;
            boolean ok=false;
	        for (int j=0; j<np; j++)
	        {
	        	Point p = line1.getViewPoint(j);
	            y = p.y + dy;
	            v = p.v + dv;
	            line.addViewPoint(p.x, y, p.z, v, 0.0f, 0);
	            if (!doc.objectdoc.inObjectLayer(p.x, y, line2))  ok = true;
	        }
            
	        doc.phantomdoc.phantomLines.add(line);
	        if (!ok)  break;
	    }
    }
    
    /**
     * Splits each stored phantom line, except the unshifted first one, into runs of consecutive
     * points and appends each non-empty run to phantomLine_show. A run ends at a point deeper than
     * bottomLine's point with the same index, or at a point isPointValid rejects. For example,
     * points valid, valid, deeper, valid give two segments of 2 and 1 points, both carrying the
     * source line's id.
     */
    public void setPhantomViewLine11()
    {
    	ArrayList objectLayers = doc.objectdoc.getAllObjectLayers();
    	ArrayList objects = doc.objectdoc.getAllObjects();
    	
    	Line line, phantomLine, line1, line2;
    	line1 = doc.phantomdoc.topLine;
    	line2 = doc.phantomdoc.bottomLine;
        
        Point p1 = line1.getFirstViewPoint();
        Point p2 = line2.getFirstViewPoint();
    	
        // The position flag is set from the midpoint of the first points of the top and bottom
        // lines before any isPointValid test, since those tests are evaluated after it.
        doc.phantomdoc.setLinePositionFlag((p1.x+p2.x)/2f, (p1.y+p2.y)/2f, objectLayers);
        
        int m = doc.phantomdoc.phantomLines.size();
	    
        for (int i=1; i<m; i++)
        {
        	phantomLine = (Line)(doc.phantomdoc.phantomLines.get(i));
        	line = new Line();
        	line.id = phantomLine.id;
        	line.lineType = 0;
	        line.topLineID = phantomLine.topLineID;
            line.bottomLineID = phantomLine.bottomLineID;
            
            int np = phantomLine.getViewPointCount();
        	
	    	Point p, pmax;
	    	
	    	for (int ip=0; ip<np; ip++)
        	{
	    		p = phantomLine.getViewPoint(ip);
                        // bottomLine is indexed by the phantom line's point index, so it needs at
                        // least as many points as each phantom line.
                        pmax = line2.getViewPoint(ip);
                        if (p.y > pmax.y)
                        {
                                // Only a run holding points is emitted; consecutive rejected
                                // points start no empty segments.
                                if (line.getViewPointCount()>0)
                                {
                                    doc.phantomdoc.phantomLine_show.add(line);
                                    line = new Line();
                                    line.id = phantomLine.id;
                                    line.lineType = 0;
                                    line.topLineID = phantomLine.topLineID;
                                    line.bottomLineID = phantomLine.bottomLineID;
                                }
                                continue;
                        }
                        
	    		if (doc.phantomdoc.isPointValid(p.x, p.y, objectLayers, objects)) 
	    		{
                                line.viewPoint.add(p);
	    		}
	    		else
	    		{
	    			if (line.getViewPointCount()>0)
	    			{
		    			doc.phantomdoc.phantomLine_show.add(line);
		    			
		    			line = new Line();
		    			line.id = phantomLine.id;
		    	        line.lineType = 0;
				        line.topLineID = phantomLine.topLineID;
			            line.bottomLineID = phantomLine.bottomLineID;
	    			}
	    		}
	    	}
	    	
	    	// Emits the run still open when the points run out.
	    	if (line.getViewPointCount()>0)
			{
    			doc.phantomdoc.phantomLine_show.add(line);
			}
        }
    }
    
    /**
     * Same splitting as setPhantomViewLine11, except that points outside faultdoc.contains are
     * dropped before any other test.
     */
    public void setPhantomViewLine22()
    {
    	ArrayList objectLayers = doc.objectdoc.getAllObjectLayers();
    	ArrayList objects = doc.objectdoc.getAllObjects();
    	
    	Line line, phantomLine, line1, line2;
    	line1 = doc.phantomdoc.topLine;
    	line2 = doc.phantomdoc.bottomLine;
        
        Point p1 = line1.getFirstViewPoint();
        Point p2 = line2.getFirstViewPoint();
    	
        doc.phantomdoc.setLinePositionFlag((p1.x+p2.x)/2f, (p1.y+p2.y)/2f, objectLayers);
        
        int m = doc.phantomdoc.phantomLines.size();
	    
        int np;
        Point p, pmax;
        
        for (int i=1; i<m; i++)
        {
        	phantomLine = (Line)(doc.phantomdoc.phantomLines.get(i));
        	line = new Line();
        	line.id = phantomLine.id;
        	line.lineType = 0;
	        line.topLineID = phantomLine.topLineID;
            line.bottomLineID = phantomLine.bottomLineID;
            
            np = phantomLine.getViewPointCount();
        	
	    	for (int ip=0; ip<np; ip++)
        	{
	    		p = phantomLine.getViewPoint(ip);
                        
                        // A dropped point does not close the current run, so valid points on both
                        // sides of an excluded stretch end up in one segment.
                        if (!doc.faultdoc.contains(p.x, p.y))  continue;
                        
                        pmax = line2.getViewPoint(ip);
                        if (p.y > pmax.y)
                        {
                                if (line.getViewPointCount()>0)
                                {
                                    doc.phantomdoc.phantomLine_show.add(line);
                                    line = new Line();
                                    line.id = phantomLine.id;
                                    line.lineType = 0;
                                    line.topLineID = phantomLine.topLineID;
                                    line.bottomLineID = phantomLine.bottomLineID;
                                }
                                continue;
                        }
			                        
	    		if (doc.phantomdoc.isPointValid(p.x, p.y, objectLayers, objects)) 
	    		{
	    			line.viewPoint.add(p);
	    		}
	    		else
	    		{
	    			if (line.getViewPointCount()>0)
	    			{
		    			doc.phantomdoc.phantomLine_show.add(line);
		    			
		    			line = new Line();
		    			line.id = phantomLine.id;
		    	        line.lineType = 0;
				        line.topLineID = phantomLine.topLineID;
			            line.bottomLineID = phantomLine.bottomLineID;
	    			}
	    		}
	    	}
	    	
	    	if (line.getViewPointCount()>0)
			{
    			doc.phantomdoc.phantomLine_show.add(line);
			}
        }
    }
    
    /**
     * Splits phantom lines like setPhantomViewLine11, but a point ends the current run when
     * inObjectLayer places it inside bottomLine's object layer, rather than when it is deeper than
     * a bottom point. The layer test comes first, so such a point ends the run even if
     * isPointValid would accept it.
     */
    public void setPhantomViewLine13()
    {
    	ArrayList objectLayers = doc.objectdoc.getAllObjectLayers();
    	ArrayList objects = doc.objectdoc.getAllObjects();
    	
    	Line line, phantomLine, line1, line2;
    	line1 = doc.phantomdoc.topLine;
    	line2 = doc.phantomdoc.bottomLine;
        
        Point p1 = line1.getFirstViewPoint();
        Point p2 = line2.getFirstViewPoint();
    	
        doc.phantomdoc.setLinePositionFlag((p1.x+p2.x)/2f, (p1.y+p2.y)/2f, objectLayers);
        
        int m = doc.phantomdoc.phantomLines.size();
	    
        for (int i=1; i<m; i++)
        {
        	phantomLine = (Line)(doc.phantomdoc.phantomLines.get(i));
        	line = new Line();
        	line.id = phantomLine.id;
        	line.lineType = 0;
	        line.topLineID = phantomLine.topLineID;
            line.bottomLineID = phantomLine.bottomLineID;
            
            int np = phantomLine.getViewPointCount();
        	
	    	Point p;
	    	
	    	for (int ip=0; ip<np; ip++)
        	{
	    		p = phantomLine.getViewPoint(ip);
	    		if (doc.objectdoc.inObjectLayer(p.x, p.y, line2)) 
	    		{
	    			if (line.getViewPointCount()>0)
	    			{
		    			doc.phantomdoc.phantomLine_show.add(line);
		    			
		    			line = new Line();
		    			line.id = phantomLine.id;
		    	        line.lineType = 0;
				        line.topLineID = phantomLine.topLineID;
			            line.bottomLineID = phantomLine.bottomLineID;
	    			}
	    		}
	    		else if (doc.phantomdoc.isPointValid(p.x, p.y, objectLayers, objects)) 
	    		{
	    			line.viewPoint.add(p);
	    		}
	    		else
	    		{
	    			if (line.getViewPointCount()>0)
	    			{
		    			doc.phantomdoc.phantomLine_show.add(line);
		    			
		    			line = new Line();
		    			line.id = phantomLine.id;
		    	        line.lineType = 0;
				        line.topLineID = phantomLine.topLineID;
			            line.bottomLineID = phantomLine.bottomLineID;
	    			}
	    		}
	    	}
	    	
	    	if (line.getViewPointCount()>0)
			{
    			doc.phantomdoc.phantomLine_show.add(line);
			}
        }
    }
    
    /**
     * Combines the faultdoc.contains filter of setPhantomViewLine22 with the object-layer test of
     * setPhantomViewLine13. The position flag is set from the top line's first point alone.
     */
    public void setPhantomViewLine23()
    {
    	ArrayList objectLayers = doc.objectdoc.getAllObjectLayers();
    	ArrayList objects = doc.objectdoc.getAllObjects();
    	
    	Line line, phantomLine, line1, line2;
    	line1 = doc.phantomdoc.topLine;
    	line2 = doc.phantomdoc.bottomLine;
        
        Point p1 = line1.getFirstViewPoint();
        
        doc.phantomdoc.setLinePositionFlag(p1.x, p1.y, objectLayers);
        
        int m = doc.phantomdoc.phantomLines.size();
	    
        for (int i=1; i<m; i++)
        {
        	phantomLine = (Line)(doc.phantomdoc.phantomLines.get(i));
        	line = new Line();
        	line.id = phantomLine.id;
        	line.lineType = 0;
	        line.topLineID = phantomLine.topLineID;
            line.bottomLineID = phantomLine.bottomLineID;
            
            int np = phantomLine.getViewPointCount();
        	
	    	Point p;
	    	
	    	for (int ip=0; ip<np; ip++)
        	{
	    		p = phantomLine.getViewPoint(ip);
                        
                        if (!doc.faultdoc.contains(p.x, p.y))  continue;
                        
	    		if (doc.objectdoc.inObjectLayer(p.x, p.y, line2)) 
	    		{
	    			if (line.getViewPointCount()>0)
	    			{
		    			doc.phantomdoc.phantomLine_show.add(line);
		    			
		    			line = new Line();
		    			line.id = phantomLine.id;
		    	        line.lineType = 0;
				        line.topLineID = phantomLine.topLineID;
			            line.bottomLineID = phantomLine.bottomLineID;
	    			}
	    		}
	    		else if (doc.phantomdoc.isPointValid(p.x, p.y, objectLayers, objects)) 
	    		{
	    			line.viewPoint.add(p);
	    		}
	    		else
	    		{
	    			if (line.getViewPointCount()>0)
	    			{
		    			doc.phantomdoc.phantomLine_show.add(line);
		    			
		    			line = new Line();
		    			line.id = phantomLine.id;
		    	        line.lineType = 0;
				        line.topLineID = phantomLine.topLineID;
			            line.bottomLineID = phantomLine.bottomLineID;
	    			}
	    		}
	    	}
	    	
	    	if (line.getViewPointCount()>0)
			{
    			doc.phantomdoc.phantomLine_show.add(line);
			}
        }
    }
    
    /**
     * For each grid column, it fills the cells between the top and bottom lines with the mean
     * velocity of the two phantom lines whose depths bracket the cell. Phantom points are read by
     * grid column ix, so point ip of each phantom line is taken to sit at column ip. Cells that
     * fail isPointValid keep their previous value.
     */
    public void phantomVelocity11(VelmodDoc modeldoc)
    {
    	ArrayList objectLayers = doc.objectdoc.getAllObjectLayers();
    	ArrayList objects = doc.objectdoc.getAllObjects();
    	
    	Line line1, line2;
    	Point p1, p2;
    	
    	line1 = doc.phantomdoc.topLine;
    	line2 = doc.phantomdoc.bottomLine;
        
        p1 = line1.getFirstViewPoint();
        p2 = line2.getFirstViewPoint();
    	
        doc.phantomdoc.setLinePositionFlag((p1.x+p2.x)/2f, (p1.y+p2.y)/2f, objectLayers);
        
        // Model data
        int nx = modeldoc.nx;
        int nz = modeldoc.nz;
        float xMin = modeldoc.xMin, zMin = modeldoc.zMin;
        float dx = modeldoc.dx, dz = modeldoc.dz;
        
        int m = doc.phantomdoc.phantomLines.size();
	    
        // Display status
        int nstep = nx/100 +1;
        // Progress is reported every nstep columns. For nx=450, nstep is 5 and updates fire at
        // ix=5, 10, 15 and so on, because istep is tested before it is incremented.
        int istep = 0;

        float x, y01, y02;
        
        for (int ix=0; ix<nx; ix++)
        {
        	if (istep==nstep)
    		{
        		doc.statusUpdate((1f+ix)/nx);
        		istep = 0;
    		}
        	istep++;
        	
    		// Column x uses modeldoc's origin and spacing, while the bounds are read from the
    		// lines at that x.
    		x = xMin+dx*ix;
    		
            // Find the shallow and deep bounds
    		y01 = doc.phantomdoc.getLineYFromX(x, line1.viewPoint);//y of ix on line1
    		y02 = doc.phantomdoc.getLineYFromX(x, line2.viewPoint);//y of ix on line2
    		
    		// Columns where the top and bottom lie within half a cell of each other are skipped.
    		// With dz=10, a gap of 4 is skipped and a gap of 6 is kept.
    		if (Math.abs(y01-y02) < dz/2f) continue;
			
        	for (int j=1; j<m; j++)
	        {
        		// Each adjacent pair j-1, j of the stack bounds one band of cells.
        		Line phantomLine1 = (Line)(doc.phantomdoc.phantomLines.get(j-1));
		    	Line phantomLine2 = (Line)(doc.phantomdoc.phantomLines.get(j));
		    	
		    	// Find the shallow and deep bounds
		    	float y1 = doc.phantomdoc.getLineYFromX(x, phantomLine1.viewPoint);
		    	float y2 = doc.phantomdoc.getLineYFromX(x, phantomLine2.viewPoint);
		    	 
		    	// The int cast truncates toward zero. With zMin=0 and dz=10, y1=25 and y2=47 give
		    	// iz1=2 and iz2=4, so cells at z=20, 30 and 40 are visited.
		    	int iz1 = (int)((y1-zMin)/dz); 
		    	int iz2 = (int)((y2-zMin)/dz); 
		    	
		    	// adjust for valid range
		    	if (iz1<0) iz1=0;
		    	else if (iz1 >= nz) iz1=nz-1;
		    	
		    	// Both ends are clamped to 0..nz-1 so out-of-grid bounds still index the array. If
		    	// iz2 ends up below iz1, the band loop does nothing.
		    	if (iz2<0) iz2=0;
		    	else if (iz2 >= nz) iz2=nz-1;
		    	
		    	// The range includes both ends, so the cell where one band ends and the next
		    	// begins is visited twice, and the deeper pair's value overwrites the shallower
		    	// one if both pass the tests.
		    	for (int iz=iz1; iz<=iz2; iz++)
		    	{
		    		float z = zMin+dz*iz;
		    		
		    		// Truncation can pull a band's first cell above the top line, for example z=20
		    		// for y1=25. This check and the next keep writes between the overall top and
		    		// bottom.
		    		if (y01 > z) continue;
        			if (y02 < z) continue;
        			
        			if (!doc.phantomdoc.isPointValid(x, z, objectLayers, objects)) continue;
                    
		    		p1 = phantomLine1.getViewPoint(ix);
		    		p2 = phantomLine2.getViewPoint(ix);
		    		
		    		// The cell receives the mean of the two bracketing lines' velocities, for
		    		// example (2000+2200)/2 = 2100, with no weighting by depth.
		    		modeldoc.phantomVelocity[ix][iz] = (p1.v+p2.v)/2f;
		    	}
	        }
        }
    }
    
    /**
     * Like phantomVelocity11, but it visits only the columns spanned by the top line and writes
     * only cells inside faultdoc's x and z range that faultdoc.contains accepts.
     */
    public void phantomVelocity22(VelmodDoc modeldoc)
    {
    	ArrayList objectLayers = doc.objectdoc.getAllObjectLayers();
    	ArrayList objects = doc.objectdoc.getAllObjects();
    	
    	Line line1, line2;
    	Point p1, p2;
    	
    	line1 = doc.phantomdoc.topLine;
    	line2 = doc.phantomdoc.bottomLine;
        
        p1 = line1.getFirstViewPoint();
        p2 = line2.getFirstViewPoint();
    	
        doc.phantomdoc.setLinePositionFlag((p1.x+p2.x)/2f, (p1.y+p2.y)/2f, objectLayers);
        
        // Model data
        int ix1 = Math.round((p1.x - doc.xMin)/doc.dx);
    	// The first column comes from the top line's first x using doc's xMin and dx, not
    	// modeldoc's. With x=200, xMin=0 and dx=25, ix1 is 8.
    	if (ix1<0) ix1=0;
    	
    	// The last column is ix1 plus the top line's point count minus one, capped at nx-1. With
    	// 40 points from column 8, that is column 47.
    	int ix2 = ix1+line1.getViewPointCount()-1;
    	if (ix2>=modeldoc.nx) ix2=modeldoc.nx-1;
    	
        int nx = modeldoc.nx;
        int nz = modeldoc.nz;
        float xMin = modeldoc.xMin, zMin = modeldoc.zMin;
        float dx = modeldoc.dx, dz = modeldoc.dz;
        
        int m = doc.phantomdoc.phantomLines.size();
	    
        // Display status
        int nstep = nx/100 +1;
    	int istep = 0;

        float x, y01, y02;
        
        for (int ix=ix1; ix<=ix2; ix++)
        {
        	if (istep==nstep)
    		{
        		doc.statusUpdate((1f+ix)/nx);
        		istep = 0;
    		}
        	istep++;
        	
    		x = xMin+dx*ix;
    		
    		// Columns outside faultdoc's x range are skipped before any line lookup.
    		if (x < doc.faultdoc.xmin) continue;
    		if (x > doc.faultdoc.xmax) continue;
    		
                // Find the shallow and deep bounds
    		y01 = doc.phantomdoc.getLineYFromX(x, line1.viewPoint);//y of ix on line1
    		y02 = doc.phantomdoc.getLineYFromX(x, line2.viewPoint);//y of ix on line2
    		
    		if (Math.abs(y01-y02) < dz/2f) continue;
			
            for (int j=1; j<m; j++)
            {
        		Line phantomLine1 = (Line)(doc.phantomdoc.phantomLines.get(j-1));
		    	Line phantomLine2 = (Line)(doc.phantomdoc.phantomLines.get(j));
		    	
		    	// Find the shallow and deep bounds
		    	float y1 = doc.phantomdoc.getLineYFromX(x, phantomLine1.viewPoint);
		    	float y2 = doc.phantomdoc.getLineYFromX(x, phantomLine2.viewPoint);
		    	 
		    	int iz1 = (int)((y1-zMin)/dz); 
		    	int iz2 = (int)((y2-zMin)/dz); 
		    	
		    	// adjust for valid range
		    	if (iz1<0) iz1=0;
		    	else if (iz1 >= nz) iz1=nz-1;
		    	
		    	if (iz2<0) iz2=0;
		    	else if (iz2 >= nz) iz2=nz-1;
		    	
		    	for (int iz=iz1; iz<=iz2; iz++)
		    	{
		    		float z = zMin+dz*iz;
		    		
		    		// The cheap z-range tests run before the contains test.
		    		if (z < doc.faultdoc.zmin) continue;
		    		if (z > doc.faultdoc.zmax) continue;
		    		
		    		if (!doc.faultdoc.contains(x, z)) continue;
		    		
		    		if (y01 > z) continue;
        			if (y02 < z) continue;
        			
        			if (!doc.phantomdoc.isPointValid(x, z, objectLayers, objects)) continue;
                                
		    		// Phantom points are indexed relative to ix1, so point 0 corresponds to the
		    		// first covered column.
		    		p1 = phantomLine1.getViewPoint(ix-ix1);
		    		p2 = phantomLine2.getViewPoint(ix-ix1);
		    		
		    		modeldoc.phantomVelocity[ix][iz] = (p1.v+p2.v)/2f;
		    	}
	        }
        }
    }
    
    /**
     * Same filling as phantomVelocity11, but the bottom bound of each column comes from the
     * highest y of bottomLine's object layer at that x rather than from bottomLine's points.
     */
    public void phantomVelocity13(VelmodDoc modeldoc)
    {
    	ArrayList objectLayers = doc.objectdoc.getAllObjectLayers();
    	ArrayList objects = doc.objectdoc.getAllObjects();
    	
    	Line line1, line2;
    	Point p1, p2;
    	
    	line1 = doc.phantomdoc.topLine;
    	line2 = doc.phantomdoc.bottomLine;
        
        p1 = line1.getFirstViewPoint();
        p2 = line2.getFirstViewPoint();
    	
        doc.phantomdoc.setLinePositionFlag((p1.x+p2.x)/2f, (p1.y+p2.y)/2f, objectLayers);
        
        // Model data
        int nx = modeldoc.nx;
        int nz = modeldoc.nz;
        float xMin = modeldoc.xMin, zMin = modeldoc.zMin;
        float dx = modeldoc.dx, dz = modeldoc.dz;
        
        int m = doc.phantomdoc.phantomLines.size();
	    
        // Display status
        int nstep = nx/100 +1;
    	int istep = 0;

        float x, y01, y02;
        
        for (int ix=0; ix<nx; ix++)
        {
        	if (istep==nstep)
    		{
        		doc.statusUpdate((1f+ix)/nx);
        		istep = 0;
    		}
        	istep++;
        	
    		x = xMin+dx*ix;
    		
            // Find the shallow and deep bounds
    		y01 = doc.phantomdoc.getLineYFromX(x, line1.viewPoint);//y of ix on line1
    		// getObjectLayerYFromX_highest supplies the lower bound, so bottomLine's points are
    		// never read here.
    		y02 = doc.objectdoc.getObjectLayerYFromX_highest(line2, x);
    		
    		if (Math.abs(y01-y02) < dz/2f) continue;
			
        	for (int j=1; j<m; j++)
	        {
        		Line phantomLine1 = (Line)(doc.phantomdoc.phantomLines.get(j-1));
		    	Line phantomLine2 = (Line)(doc.phantomdoc.phantomLines.get(j));
		    	
		    	// Find the shallow and deep bounds
		    	float y1 = doc.phantomdoc.getLineYFromX(x, phantomLine1.viewPoint);
		    	float y2 = doc.phantomdoc.getLineYFromX(x, phantomLine2.viewPoint);
		    	 
		    	int iz1 = (int)((y1-zMin)/dz); 
		    	int iz2 = (int)((y2-zMin)/dz); 
		    	
		    	// adjust for valid range
		    	if (iz1<0) iz1=0;
		    	else if (iz1 >= nz) iz1=nz-1;
		    	
		    	if (iz2<0) iz2=0;
		    	else if (iz2 >= nz) iz2=nz-1;
		    	
		    	for (int iz=iz1; iz<=iz2; iz++)
		    	{
		    		float z = zMin+dz*iz;
		    		
		    		if (y01 > z) continue;
        			if (y02 < z) continue;
        			
        			if (!doc.phantomdoc.isPointValid(x, z, objectLayers, objects)) continue;
		    					    		
		    		// As in phantomVelocity11, phantom points are indexed by the absolute grid
		    		// column.
		    		p1 = phantomLine1.getViewPoint(ix);
		    		p2 = phantomLine2.getViewPoint(ix);
		    		
		    		modeldoc.phantomVelocity[ix][iz] = (p1.v+p2.v)/2f;
		    	}
	        }
        }
    }
    
    /**
     * Combines the column span and faultdoc tests of phantomVelocity22 with the object-layer
     * bottom of phantomVelocity13. The position flag uses only the top line's first point.
     */
    public void phantomVelocity23(VelmodDoc modeldoc)
    {
    	ArrayList objectLayers = doc.objectdoc.getAllObjectLayers();
    	ArrayList objects = doc.objectdoc.getAllObjects();
    	
    	Line line1, line2;
    	Point p1, p2 = null;
    	
    	line1 = doc.phantomdoc.topLine;
    	line2 = doc.phantomdoc.bottomLine;
        
        p1 = line1.getFirstViewPoint();
        
        doc.phantomdoc.setLinePositionFlag(p1.x, p1.y, objectLayers);
        
        // Model data
        int ix1 = Math.round((p1.x - doc.xMin)/doc.dx);
    	if (ix1<0) ix1=0;
    	
    	// The last column here is ix1 plus the point count, without subtracting one, capped at
    	// nx-1.
    	int ix2 = ix1+line1.getViewPointCount();
    	if (ix2>=modeldoc.nx) ix2=modeldoc.nx-1;
    	
        int nx = modeldoc.nx;
        int nz = modeldoc.nz;
        float xMin = modeldoc.xMin, zMin = modeldoc.zMin;
        float dx = modeldoc.dx, dz = modeldoc.dz;
        
        int m = doc.phantomdoc.phantomLines.size();
	    
        // Display status
        int nstep = nx/100 +1;
    	int istep = 0;

        float x, y01, y02;
        
        for (int ix=ix1; ix<=ix2; ix++)
        {
        	if (istep==nstep)
    		{
        		doc.statusUpdate((1f+ix)/nx);
        		istep = 0;
    		}
        	istep++;
        	
    		x = xMin+dx*ix;
    		
    		if (x < doc.faultdoc.xmin) continue;
    		if (x > doc.faultdoc.xmax) continue;
    		
            // Find the shallow and deep bounds
    		y01 = doc.phantomdoc.getLineYFromX(x, line1.viewPoint);//y of ix on line1
    		// The bottom bound comes from the object layer of bottomLine at x.
    		y02 = doc.objectdoc.getObjectLayerYFromX_highest(line2, x);
    		
    		if (Math.abs(y01-y02) < dz/2f) continue;
			
            for (int j=1; j<m; j++)
            {
        		Line phantomLine1 = (Line)(doc.phantomdoc.phantomLines.get(j-1));
		    	Line phantomLine2 = (Line)(doc.phantomdoc.phantomLines.get(j));
		    	
		    	// Find the shallow and deep bounds
		    	float y1 = doc.phantomdoc.getLineYFromX(x, phantomLine1.viewPoint);
		    	float y2 = doc.phantomdoc.getLineYFromX(x, phantomLine2.viewPoint);
		    	 
		    	int iz1 = (int)((y1-zMin)/dz); 
		    	int iz2 = (int)((y2-zMin)/dz); 
		    	
		    	// adjust for valid range
		    	if (iz1<0) iz1=0;
		    	else if (iz1 >= nz) iz1=nz-1;
		    	
		    	if (iz2<0) iz2=0;
		    	else if (iz2 >= nz) iz2=nz-1;
		    	
		    	for (int iz=iz1; iz<=iz2; iz++)
		    	{
		    		float z = zMin+dz*iz;
		    		
		    		if (z < doc.faultdoc.zmin) continue;
		    		if (z > doc.faultdoc.zmax) continue;
		    		
		    		if (!doc.faultdoc.contains(x, z)) continue;
		    		
		    		if (y01 > z) continue;
        			if (y02 < z) continue;
        			
        			if (!doc.phantomdoc.isPointValid(x, z, objectLayers, objects)) continue;
		    					    		
		    		// Phantom points are indexed relative to ix1, as in phantomVelocity22.
		    		p1 = phantomLine1.getViewPoint(ix-ix1);
		    		p2 = phantomLine2.getViewPoint(ix-ix1);
		    		
		    		modeldoc.phantomVelocity[ix][iz] = (p1.v+p2.v)/2f;
		    	}
	        }
        }
        
    }
    
    /**
     * Fills each column between the top and bottom lines with one constant velocity, the top
     * line's v at that column. The phantom stack is not used. Cells rejected by isPointValid keep
     * their previous value.
     */
    public void phantomVelocity11_v(VelmodDoc modeldoc)
    {
    	ArrayList objectLayers = doc.objectdoc.getAllObjectLayers();
    	ArrayList objects = doc.objectdoc.getAllObjects();
    	
    	Line line1, line2;
    	Point p1, p2;
    	
    	line1 = doc.phantomdoc.topLine;
    	line2 = doc.phantomdoc.bottomLine;
        
        p1 = line1.getFirstViewPoint();
        p2 = line2.getFirstViewPoint();
    	
        doc.phantomdoc.setLinePositionFlag((p1.x+p2.x)/2f, (p1.y+p2.y)/2f, objectLayers);
        
        // Model data
        int nx = modeldoc.nx;
        int nz = modeldoc.nz;
        float xMin = modeldoc.xMin, zMin = modeldoc.zMin;
        float dx = modeldoc.dx, dz = modeldoc.dz;
        
        // Display status
        int nstep = nx/100 +1;
	    int istep = 0;

        float x, y01, y02;

        for (int ix=0; ix<nx; ix++)
        {
        	if (istep==nstep)
    		{
        		doc.statusUpdate((1f+ix)/nx);
        		istep = 0;
    		}
        	istep++;
        	
    		x = xMin+dx*ix;
    		
    		// Find the shallow and deep bounds
    		y01 = doc.phantomdoc.getLineYFromX(x, line1.viewPoint);//y of ix on line1
    		y02 = doc.phantomdoc.getLineYFromX(x, line2.viewPoint);//y of ix on line2
    		
    		// Both bounds become clamped cell indices before the check below, instead of comparing
    		// depths directly.
    		int iz1 = (int)((y01-zMin)/dz); 
		    int iz2 = (int)((y02-zMin)/dz); 
		    	
		    // adjust for valid range
		    if (iz1<0) iz1=0;
		    else if (iz1 >= nz) iz1=nz-1;
		    	
		    if (iz2<0) iz2=0;
		    else if (iz2 >= nz) iz2=nz-1;
		    	
		    // A column whose bounds fall in the same cell is skipped. With dz=10, y01=25 and
		    // y02=28 both give cell 2, while y02=35 gives cells 2 to 3.
		    if (iz1 == iz2) continue;
			
		    // The top line is read by absolute column index, so its point ip is taken to sit at
		    // column ip.
		    p1 = line1.getViewPoint(ix);
		    float v = p1.v;
		    	
		    for (int iz=iz1; iz<=iz2; iz++)
		    {
				float z = zMin+dz*iz;
					
  				if (!doc.phantomdoc.isPointValid(x, z, objectLayers, objects)) continue;
						    		
				// Every accepted cell in the column receives the same v, so velocity does not vary
				// with depth here.
				modeldoc.phantomVelocity[ix][iz] = v;
			}
        }
    }
    
    /**
     * Constant-velocity filling like phantomVelocity11_v, restricted to the top line's columns and
     * to faultdoc's range and contains test. It converts type 1 and 2 bounds through faultdoc
     * itself rather than relying on topdownPhantom22.
     */
    public void phantomVelocity22_v(VelmodDoc modeldoc)
    {
    	doc.faultdoc.setShapRange();
    	
    	ArrayList objectLayers = doc.objectdoc.getAllObjectLayers();
    	ArrayList objects = doc.objectdoc.getAllObjects();
    	
    	Line line1, line2;
    	Point p1, p2;
    	
    	line1 = doc.phantomdoc.topLine;
    	line2 = doc.phantomdoc.bottomLine;
    	
    	// The conversion runs after setShapRange and before the first points are read, so the
    	// position flag and column span come from the converted lines.
    	if (line1.lineType == 1)  line1 = doc.faultdoc.getPhantomLine1(line1);
        else if (line1.lineType == 2)  line1 = doc.faultdoc.getPhantomLine2(line1);
    	
    	if (line2.lineType == 1)  line2 = doc.faultdoc.getPhantomLine1(line2);
        else if (line2.lineType == 2)  line2 = doc.faultdoc.getPhantomLine2(line2);
        
        p1 = line1.getFirstViewPoint();
        p2 = line2.getFirstViewPoint();
    	
        doc.phantomdoc.setLinePositionFlag((p1.x+p2.x)/2f, (p1.y+p2.y)/2f, objectLayers);
        
        // Model data
        int ix1 = Math.round((p1.x - doc.xMin)/doc.dx);
    	if (ix1<0) ix1=0;
    	
    	// The last column is ix1 plus the point count, capped at nx-1, with no minus one, as in
    	// phantomVelocity23.
    	int ix2 = ix1+line1.getViewPointCount();
    	if (ix2>=modeldoc.nx) ix2=modeldoc.nx-1;
    	
        int nx = modeldoc.nx;
        int nz = modeldoc.nz;
        float xMin = modeldoc.xMin, zMin = modeldoc.zMin;
        float dx = modeldoc.dx, dz = modeldoc.dz;
        
        // Display status
        int nstep = nx/100 +1;
	    int istep = 0;

        float x, y01, y02;

        for (int ix=ix1; ix<=ix2; ix++)
        {
        	if (istep==nstep)
    		{
        		doc.statusUpdate((1f+ix)/nx);
        		istep = 0;
    		}
        	istep++;
        	
    		x = xMin+dx*ix;
    		
    		if (x < doc.faultdoc.xmin) continue;
    		if (x > doc.faultdoc.xmax) continue;
    		
            // Find the shallow and deep bounds
    		y01 = doc.phantomdoc.getLineYFromX(x, line1.viewPoint);//y of ix on line1
    		y02 = doc.phantomdoc.getLineYFromX(x, line2.viewPoint);//y of ix on line2
    		
			int iz1 = (int)((y01-zMin)/dz); 
		    int iz2 = (int)((y02-zMin)/dz); 
		    	
		    // adjust for valid range
		    if (iz1<0) iz1=0;
		    else if (iz1 >= nz) iz1=nz-1;
		    	
		    if (iz2<0) iz2=0;
		    else if (iz2 >= nz) iz2=nz-1;
		    	
		    if (iz1 == iz2) continue;
			
		    // The top line's velocity is read relative to ix1.
		    p1 = line1.getViewPoint(ix-ix1);
		    float v = p1.v;
		    	
		    for (int iz=iz1; iz<=iz2; iz++)
		    {
		    	float z = zMin+dz*iz;
			    		
				if (z < doc.faultdoc.zmin) continue;
		    	if (z > doc.faultdoc.zmax) continue;
	    		
	    		// Cells outside faultdoc.contains are skipped even inside its z range.
	    		if (!doc.faultdoc.contains(x, z)) continue;
	    		
  				if (!doc.phantomdoc.isPointValid(x, z, objectLayers, objects)) continue;
						    		
				modeldoc.phantomVelocity[ix][iz] = v;
			}
        }
    }
    
    /**
     * Constant-velocity filling like phantomVelocity11_v, with the bottom bound of each column
     * taken from bottomLine's object layer.
     */
    public void phantomVelocity13_v(VelmodDoc modeldoc)
    {
    	ArrayList objectLayers = doc.objectdoc.getAllObjectLayers();
    	ArrayList objects = doc.objectdoc.getAllObjects();
    	
    	Line line1, line2;
    	Point p1, p2;
    	
    	line1 = doc.phantomdoc.topLine;
    	line2 = doc.phantomdoc.bottomLine;
        
        p1 = line1.getFirstViewPoint();
        p2 = line2.getFirstViewPoint();
    	
        doc.phantomdoc.setLinePositionFlag((p1.x+p2.x)/2f, (p1.y+p2.y)/2f, objectLayers);
        
        // Model data
        int nx = modeldoc.nx;
        int nz = modeldoc.nz;
        float xMin = modeldoc.xMin, zMin = modeldoc.zMin;
        float dx = modeldoc.dx, dz = modeldoc.dz;
        
        // Display status
        int nstep = nx/100 +1;
	    int istep = 0;

        float x, y01, y02;

        for (int ix=0; ix<nx; ix++)
        {
        	if (istep==nstep)
    		{
        		doc.statusUpdate((1f+ix)/nx);
        		istep = 0;
    		}
        	istep++;
        	
    		x = xMin+dx*ix;
    		
    		// Find the shallow and deep bounds
    		y01 = doc.phantomdoc.getLineYFromX(x, line1.viewPoint);//y of ix on line1
    		// The lower bound is the highest y of bottomLine's object layer at x.
    		y02 = doc.objectdoc.getObjectLayerYFromX_highest(line2, x);
    		
    		int iz1 = (int)((y01-zMin)/dz); 
		    int iz2 = (int)((y02-zMin)/dz); 
		    	
		    // adjust for valid range
		    if (iz1<0) iz1=0;
		    else if (iz1 >= nz) iz1=nz-1;
		    	
		    if (iz2<0) iz2=0;
		    else if (iz2 >= nz) iz2=nz-1;
		    	
		    if (iz1 == iz2) continue;
			
		    p1 = line1.getViewPoint(ix);
		    float v = p1.v;
		    	
		    for (int iz=iz1; iz<=iz2; iz++)
		    {
				float z = zMin+dz*iz;
					
				if (!doc.phantomdoc.isPointValid(x, z, objectLayers, objects)) continue;
						    		
				modeldoc.phantomVelocity[ix][iz] = v;
			}
        }
    }
    
    /**
     * Constant-velocity filling limited to the top line's columns and to faultdoc's range and
     * contains test, with the bottom bound from bottomLine's object layer.
     */
    public void phantomVelocity23_v(VelmodDoc modeldoc)
    {
    	doc.faultdoc.setShapRange();
    	
    	ArrayList objectLayers = doc.objectdoc.getAllObjectLayers();
    	ArrayList objects = doc.objectdoc.getAllObjects();
    	
    	Line line1, line2;
    	Point p1;
    	
    	// The top line is always converted with getPhantomLine2, whatever its lineType, matching
    	// topdownPhantom23. The stored bottomLine is used unchanged.
    	line1 = doc.faultdoc.getPhantomLine2(doc.phantomdoc.topLine);
    	line2 = doc.phantomdoc.bottomLine;
        
        p1 = line1.getFirstViewPoint();
        
        doc.phantomdoc.setLinePositionFlag(p1.x, p1.y, objectLayers);
        
        // Model data
        int ix1 = Math.round((p1.x - doc.xMin)/doc.dx);
    	if (ix1<0) ix1=0;
    	
    	// Here the last column does subtract one: ix1 plus the point count minus one, capped at
    	// nx-1.
    	int ix2 = ix1+line1.getViewPointCount()-1;
    	if (ix2>=modeldoc.nx) ix2=modeldoc.nx-1;
    	
        int nx = modeldoc.nx;
        int nz = modeldoc.nz;
        float xMin = modeldoc.xMin, zMin = modeldoc.zMin;
        float dx = modeldoc.dx, dz = modeldoc.dz;
        
        // Display status
        int nstep = nx/100 +1;
	    int istep = 0;

        float x, y01, y02;
        
        for (int ix=ix1; ix<=ix2; ix++)
        {
        	if (istep==nstep)
    		{
        		doc.statusUpdate((1f+ix)/nx);
        		istep = 0;
    		}
        	istep++;
        	
    		x = xMin+dx*ix;
    		
    		if (x < doc.faultdoc.xmin) continue;
    		if (x > doc.faultdoc.xmax) continue;
    		
            // Find the shallow and deep bounds
    		y01 = doc.phantomdoc.getLineYFromX(x, line1.viewPoint);//y of ix on line1
    		// The lower bound comes from the object layer, so bottomLine's own points are never
    		// indexed.
    		y02 = doc.objectdoc.getObjectLayerYFromX_highest(line2, x);
    		
			int iz1 = (int)((y01-zMin)/dz); 
		    int iz2 = (int)((y02-zMin)/dz); 
		    	
		    // adjust for valid range
		    if (iz1<0) iz1=0;
		    else if (iz1 >= nz) iz1=nz-1;
		    	
		    if (iz2<0) iz2=0;
		    else if (iz2 >= nz) iz2=nz-1;
		    	
		    if (iz1 == iz2) continue;
			
		    // The top line's velocity is read relative to ix1, and each accepted cell of the
		    // column gets this single value.
		    p1 = line1.getViewPoint(ix-ix1);
		    float v = p1.v;
		    
			for (int iz=iz1; iz<=iz2; iz++)
		    {
				float z = zMin+dz*iz;
					
  				if (z < doc.faultdoc.zmin) continue;
		    	if (z > doc.faultdoc.zmax) continue;
	    		
	    		if (!doc.faultdoc.contains(x, z)) continue;
	    		
  				if (!doc.phantomdoc.isPointValid(x, z, objectLayers, objects)) continue;
						    		
				modeldoc.phantomVelocity[ix][iz] = v;
			}
        }
        
    }
}
