/*
 * Builds a family of lines that blend a top line into a bottom line, splits them into displayable
 * runs, and paints averaged velocities from them into a model grid. The interpolatePhantom methods
 * append lines to doc.phantomdoc.phantomLines. The setPhantomViewLine methods read that list and
 * append pieces to phantomLine_show, while the phantomVelocity methods read the same list and
 * write modeldoc.phantomVelocity. Those two later families also read phantomdoc.topLine and
 * bottomLine, so an interpolate call has to run first for there to be anything to show or paint.
 * Nothing here clears either list, so repeated calls accumulate lines.
 */
package com.torvatec.velmod;

import java.util.ArrayList;

public class Phantom_interpolate
{
	/**
	 * Shared document: supplies the grid origin and spacing, the progress callback, and the
	 * phantom, object and fault sub-documents that every method reads or fills.
	 */
	private LayerDoc doc;

	public Phantom_interpolate(LayerDoc doc)
	{
		this.doc=doc;
	}

	/**
	 * Appends nLine+2 lines that blend line1 into line2 point by point. With nLine=3 the fractions
	 * are 0, 0.25, 0.5, 0.75 and 1, so the first and last lines copy the y and v of the bounding
	 * lines. Points are paired by index, so line2 needs at least as many view points as line1. x
	 * and z come from line1, and id is left at its default.
	 */
	public void interpolatePhantom11(Line line1, Line line2, int nLine)
	{
		// After the increment nLine counts gaps, so the loop makes one more line than that.
		nLine++;
		int np=line1.getViewPointCount();
		for(int i=0; i<=nLine; i++){
			doc.statusUpdate(((float)(1+i))/(1+nLine));

			Line line=new Line();
			line.lineType=0;
			line.topLineID=line1.id;
			line.bottomLineID=line2.id;
			// r runs from 0 to 1 inclusive; only y and velocity are blended.
			float r=((float)i)/((float)(nLine));
			for(int j=0; j<np; j++){
				Point p1=line1.getViewPoint(j);
				Point p2=line2.getViewPoint(j);
				float y=p1.y+(p2.y-p1.y)*r;
				float v=p1.v+(p2.v-p1.v)*r;
				line.addViewPoint(p1.x,y,p1.z,v,0,0);
			}
			doc.phantomdoc.phantomLines.add(line);
		}
	}
	
	/**
	 * Same blend as interpolatePhantom11, but done once per forward line stored on line2, each
	 * over its own column span. The bottom edge of each group is the layer that
	 * getLayerFromForwardLine builds with mode 1, indexed from 0 at column ix1. Each group's lines
	 * carry id ifL so that later passes can pick them out. The group's first line copies line1,
	 * while its last reuses bottomLine's Point objects rather than new ones.
	 */
	public void interpolatePhantom13(Line line1, Line line2, int nLine)
	{
		nLine++;
		int np=line1.getViewPointCount();
		int nfL=line2.topForwardLines.size();
		for(int ifL=0; ifL<nfL; ifL++){
			ArrayList pArray=(ArrayList)line2.topForwardLines.get(ifL);
			Point p01=(Point)pArray.get(0);
			Point p02=(Point)pArray.get(pArray.size()-1);
			// Endpoint x values snap to the nearest column: with xMin=0 and dx=25, x=110 gives
			// round(4.4)=4. The start is clamped to 0 and the end to line1's last point, so
			// line1.getViewPoint(ix) stays in range.
			int ix1=Math.round((p01.x-doc.xMin)/doc.dx);
			int ix2=Math.round((p02.x-doc.xMin)/doc.dx);
			if(ix1<0) ix1=0;
			if(ix2>=np) ix2=np-1;

			Line bottomLine=doc.objectdoc.getLayerFromForwardLine
			(pArray,line1.id,line2.id,ix1,ix2,p01,p02,1);

			for(int i=0; i<=nLine; i++){
				// Progress counts across all groups, nfL*(nLine+1) lines in total.
				doc.statusUpdate(((float)(1+i+ifL*(nLine+1)))/(nfL*(nLine+1)));
				Line line=new Line();
				line.id=ifL;
				line.lineType=0;
				line.topLineID=line1.id;
				line.bottomLineID=line2.id;
				if(i==0) {
					for(int ix=ix1; ix<=ix2; ix++){
						// x is rebuilt from the column index rather than taken from the point, so
						// the group's lines sit exactly on the grid.
						float x=doc.xMin+doc.dx*ix;
						Point p1=line1.getViewPoint(ix);
						line.addViewPoint(x,p1.y,p1.z,p1.v,0,0);
					}
					doc.phantomdoc.phantomLines.add(line);
				}
				else if(i==nLine) {
					for(int ix=ix1; ix<=ix2; ix++){
						// bottomLine is indexed relative to ix1, so its point 0 matches column
						// ix1.
						Point p2=bottomLine.getViewPoint(ix-ix1);
						line.viewPoint.add(p2);
					}
					doc.phantomdoc.phantomLines.add(line);
				}
				else{
					float r=((float)i)/nLine;
					for(int ix=ix1; ix<=ix2; ix++){
						Point p1=line1.getViewPoint(ix);
						Point p2=bottomLine.getViewPoint(ix-ix1);
						float x=doc.xMin+doc.dx*ix;
						float y=p1.y+(p2.y-p1.y)*r;
						float v=p1.v+(p2.v-p1.v)*r;
						line.addViewPoint(x,y,p1.z,v,0,0);
					}
					doc.phantomdoc.phantomLines.add(line);
				}
			}
		}
	}//interpolatePhantom13()

	/**
	 * Mirror of interpolatePhantom13. Here the forward lines come from line1, and
	 * getLayerFromForwardLine is called with mode 2 to give the top edge. The blend runs from that
	 * layer down to line2, whose own point count bounds the clamped end column.
	 */
	public void interpolatePhantom31(Line line1, Line line2, int nLine)
	{
		nLine++;
		int np=line2.getViewPointCount();
		int nfL=line1.topForwardLines.size();
		for(int ifL=0; ifL<nfL; ifL++){
			ArrayList pArray=(ArrayList)line1.topForwardLines.get(ifL);
			Point p01=(Point)pArray.get(0);
			Point p02=(Point)pArray.get(pArray.size()-1);
			int ix1=Math.round((p01.x-doc.xMin)/doc.dx);
			int ix2=Math.round((p02.x-doc.xMin)/doc.dx);
			if(ix1<0) ix1=0;
			if(ix2>=np) ix2=np-1;

			Line topLine=doc.objectdoc.getLayerFromForwardLine
			(pArray,line1.id,line2.id,ix1,ix2,p01,p02,2);

			for(int i=0; i<=nLine; i++){
				doc.statusUpdate(((float)(1+i+ifL*(nLine+1)))/(nfL*(nLine+1)));
				Line line=new Line();
				line.id=ifL;
				line.lineType=0;
				line.topLineID=line1.id;
				line.bottomLineID=line2.id;
				if(i==0) {
					for(int ix=ix1; ix<=ix2; ix++){
						// The group's top line reuses the layer's Point objects directly.
						Point p1=topLine.getViewPoint(ix-ix1);
						line.viewPoint.add(p1);
					}
					doc.phantomdoc.phantomLines.add(line);
				}
				else if(i==nLine) {
					for(int ix=ix1; ix<=ix2; ix++){
						float x=doc.xMin+doc.dx*ix;
						Point p2=line2.getViewPoint(ix);
						line.addViewPoint(x,p2.y,p2.z,p2.v,0,0);
					}
					doc.phantomdoc.phantomLines.add(line);
				}
				else{
					float r=((float)i)/nLine;
					for(int ix=ix1; ix<=ix2; ix++){
						Point p1=topLine.getViewPoint(ix-ix1);
						Point p2=line2.getViewPoint(ix);
						float x=doc.xMin+doc.dx*ix;
						float y=p1.y+(p2.y-p1.y)*r;
						float v=p1.v+(p2.v-p1.v)*r;
						line.addViewPoint(x,y,p1.z,v,0,0);
					}
					doc.phantomdoc.phantomLines.add(line);
				}
			}
		}
	}//interpolatePhantom31

	/**
	 * Cuts every interior phantom line into runs of consecutive points that isPointValid accepts,
	 * and appends each run to phantomLine_show. The first and last lines, which match the bounding
	 * lines, are skipped by starting at 1 and stopping before m-1, so fewer than three lines
	 * yields nothing. Points are shared with the source line, not copied.
	 */
	public void setPhantomViewLine11()
	{
		ArrayList objectLayers=doc.objectdoc.getAllObjectLayers();
		ArrayList objects=doc.objectdoc.getAllObjects();
		Line line1=doc.phantomdoc.topLine;
		Line line2=doc.phantomdoc.bottomLine;
		Point p1=line1.getFirstViewPoint();
		Point p2=line2.getFirstViewPoint();
		// The flag is set at the midpoint of the two lines' first points before any isPointValid
		// call; every method below that tests validity opens with the same call.
		doc.phantomdoc.setLinePositionFlag((p1.x+p2.x)/2, (p1.y+p2.y)/2, objectLayers);

		int m=doc.phantomdoc.phantomLines.size();
		for(int i=1; i<m-1; i++){
			doc.statusUpdate(((float)(1+i))/m);
			Line phantomLine=(Line)doc.phantomdoc.phantomLines.get(i);
			Line line=new Line();
			line.id=phantomLine.id;
			line.lineType=0;
			line.topLineID=phantomLine.topLineID;
			line.bottomLineID=phantomLine.bottomLineID;
			int np=phantomLine.getViewPointCount();
			for(int ip=0; ip<np; ip++){
				Point p=phantomLine.getViewPoint(ip);
				if(doc.phantomdoc.isPointValid(p.x,p.y,objectLayers,objects)){
					line.viewPoint.add(p);
				}
				else{
					if(line.getViewPointCount()>0) {
						doc.phantomdoc.phantomLine_show.add(line);
						line=new Line();
						line.id=phantomLine.id;
						line.lineType=0;
						line.topLineID=phantomLine.topLineID;
						line.bottomLineID=phantomLine.bottomLineID;
					}
				}
			}//ip
			// Flushes the run still open when the line ends.
			if(line.getViewPointCount()>0){
				doc.phantomdoc.phantomLine_show.add(line);
			}
		}//i
	}//setPhantomViewLine11()

	/**
	 * Like setPhantomViewLine11, but only points inside the fault region take part. Points outside
	 * it are skipped without closing the run, so two valid stretches separated only by outside
	 * points end up in one shown line. Only an invalid point inside the region splits a run.
	 */
	public void setPhantomViewLine22()
	{
		ArrayList objectLayers=doc.objectdoc.getAllObjectLayers();
		ArrayList objects=doc.objectdoc.getAllObjects();
		Line line1=doc.phantomdoc.topLine;
		Line line2=doc.phantomdoc.bottomLine;
		Point p1=line1.getFirstViewPoint();
		Point p2=line2.getFirstViewPoint();
		doc.phantomdoc.setLinePositionFlag((p1.x+p2.x)/2, (p1.y+p2.y)/2, objectLayers);

		int m=doc.phantomdoc.phantomLines.size();
		for(int i=1; i<m-1; i++){
			doc.statusUpdate(((float)(1+i))/m);
			Line phantomLine=(Line)doc.phantomdoc.phantomLines.get(i);
			Line line=new Line();
			line.id=phantomLine.id;
			line.lineType=0;
			line.topLineID=phantomLine.topLineID;
			line.bottomLineID=phantomLine.bottomLineID;
			int np=phantomLine.getViewPointCount();
			for(int ip=0; ip<np; ip++){
				Point p=phantomLine.getViewPoint(ip);
				if(doc.faultdoc.contains(p.x,p.y)){
					if(doc.phantomdoc.isPointValid(p.x,p.y,objectLayers,objects)){
						line.viewPoint.add(p);
					}
					else{
						if(line.getViewPointCount()>0) {
							doc.phantomdoc.phantomLine_show.add(line);
							line=new Line();
							line.id=phantomLine.id;
							line.lineType=0;
							line.topLineID=phantomLine.topLineID;
							line.bottomLineID=phantomLine.bottomLineID;
						}
					}
				}
			}//ip
			if(line.getViewPointCount()>0){
				doc.phantomdoc.phantomLine_show.add(line);
			}
		}//i
	}//setPhantomViewLine22()


	/**
	 * For each forward line of the bottom line, splits every phantom line whose id is ifL, the
	 * first and last included, into runs. A point stays in a run only if it passes both
	 * isPointValid and isPointToPointOk against the bottom layer's y at the same index. Lines from
	 * other groups fail the id test, so only the groups built by interpolatePhantom13 will show.
	 */
	public void setPhantomViewLine13()
	{
		ArrayList objectLayers=doc.objectdoc.getAllObjectLayers();
		ArrayList objects=doc.objectdoc.getAllObjects();
		Line line1=doc.phantomdoc.topLine;
		Line line2=doc.phantomdoc.bottomLine;
		Point p1=line1.getFirstViewPoint();
		Point p2=line2.getFirstViewPoint();
		doc.phantomdoc.setLinePositionFlag((p1.x+p2.x)/2, (p1.y+p2.y)/2, objectLayers);

		int m=doc.phantomdoc.phantomLines.size();
		// The end column is clamped against the top line's point count, as in
		// interpolatePhantom13, so the rebuilt layer spans the same columns as the group's lines.
		int np=line1.getViewPointCount();
		int nfL=line2.topForwardLines.size();
		for(int ifL=0; ifL<nfL; ifL++){
			ArrayList pArray=(ArrayList)line2.topForwardLines.get(ifL);
			Point p01=(Point)pArray.get(0);
			Point p02=(Point)pArray.get(pArray.size()-1);
			int ix1=Math.round((p01.x-doc.xMin)/doc.dx);
			int ix2=Math.round((p02.x-doc.xMin)/doc.dx);
			if(ix1<0) ix1=0;
			if(ix2>=np) ix2=np-1;

			Line bottomLine=doc.objectdoc.getLayerFromForwardLine
			(pArray,line1.id,line2.id,ix1,ix2,p01,p02,1);

			for(int i=0; i<m; i++){
				doc.statusUpdate(((float)(1+i+ifL*m))/(nfL*m));
				Line phantomLine=(Line)doc.phantomdoc.phantomLines.get(i);
				// Every group scans the whole list; only lines tagged with this group's index go
				// on.
				if(phantomLine.id!=ifL) continue;
					Line line=new Line();
					line.id=phantomLine.id;
					line.lineType=0;
					line.topLineID=phantomLine.topLineID;
					line.bottomLineID=phantomLine.bottomLineID;
				int np0=phantomLine.getViewPointCount();
				for(int ip=0; ip<np0; ip++){
					Point p=phantomLine.getViewPoint(ip);
					if(!doc.phantomdoc.isPointValid(p.x,p.y,objectLayers,objects)){
						if(line.getViewPointCount()>0) {
							doc.phantomdoc.phantomLine_show.add(line);
							line=new Line();
							line.id=phantomLine.id;
							line.lineType=0;
							line.topLineID=phantomLine.topLineID;
							line.bottomLineID=phantomLine.bottomLineID;
						}
						continue;
					}
					// Index ip works for bottomLine because each line in the group starts at
					// column ix1, as bottomLine does.
					p2=bottomLine.getViewPoint(ip);
					if(!doc.objectdoc.isPointToPointOk
					(line2,ifL,p.x,p.y,p2.y)){
						if(line.getViewPointCount()>0) {
							doc.phantomdoc.phantomLine_show.add(line);
							line=new Line();
							line.id=phantomLine.id;
							line.lineType=0;
							line.topLineID=phantomLine.topLineID;
							line.bottomLineID=phantomLine.bottomLineID;
						}
						continue;
					}
					line.viewPoint.add(p);
				}//ip
				if(line.getViewPointCount()>0){
					doc.phantomdoc.phantomLine_show.add(line);
				}
			}//i
		}//ifL
	}//setPhantomViewLine13()

	/**
	 * Mirror of setPhantomViewLine13 for the groups from interpolatePhantom31. Forward lines come
	 * from the top line, the layer is built with mode 2, and the extra test compares against the
	 * top layer's y.
	 */
	public void setPhantomViewLine31()
	{
		ArrayList objectLayers=doc.objectdoc.getAllObjectLayers();
		ArrayList objects=doc.objectdoc.getAllObjects();
		Line line1=doc.phantomdoc.topLine;
		Line line2=doc.phantomdoc.bottomLine;
		Point p1=line1.getFirstViewPoint();
		Point p2=line2.getFirstViewPoint();
		doc.phantomdoc.setLinePositionFlag((p1.x+p2.x)/2, (p1.y+p2.y)/2, objectLayers);

		int m=doc.phantomdoc.phantomLines.size();
		int np=line2.getViewPointCount();
		int nfL=line1.topForwardLines.size();
		for(int ifL=0; ifL<nfL; ifL++){
			ArrayList pArray=(ArrayList)line1.topForwardLines.get(ifL);
			Point p01=(Point)pArray.get(0);
			Point p02=(Point)pArray.get(pArray.size()-1);
			int ix1=Math.round((p01.x-doc.xMin)/doc.dx);
			int ix2=Math.round((p02.x-doc.xMin)/doc.dx);
			if(ix1<0) ix1=0;
			if(ix2>=np) ix2=np-1;

			Line topLine=doc.objectdoc.getLayerFromForwardLine
			(pArray,line1.id,line2.id,ix1,ix2,p01,p02,2);

			for(int i=0; i<m; i++){
				doc.statusUpdate(((float)(1+i+ifL*m))/(nfL*m));
				Line phantomLine=(Line)doc.phantomdoc.phantomLines.get(i);
				if(phantomLine.id!=ifL) continue;
					Line line=new Line();
					line.id=phantomLine.id;
					line.lineType=0;
					line.topLineID=phantomLine.topLineID;
					line.bottomLineID=phantomLine.bottomLineID;
				int np0=phantomLine.getViewPointCount();
				for(int ip=0; ip<np0; ip++){
					Point p=phantomLine.getViewPoint(ip);
					if(!doc.phantomdoc.isPointValid(p.x,p.y,objectLayers,objects)){
						if(line.getViewPointCount()>0) {
							doc.phantomdoc.phantomLine_show.add(line);
							line=new Line();
							line.id=phantomLine.id;
							line.lineType=0;
							line.topLineID=phantomLine.topLineID;
							line.bottomLineID=phantomLine.bottomLineID;
						}
						continue;
					}
					p1=topLine.getViewPoint(ip);
					if(!doc.objectdoc.isPointToPointOk
					(line1,ifL,p.x,p.y,p1.y)){
						if(line.getViewPointCount()>0) {
							doc.phantomdoc.phantomLine_show.add(line);
							line=new Line();
							line.id=phantomLine.id;
							line.lineType=0;
							line.topLineID=phantomLine.topLineID;
							line.bottomLineID=phantomLine.bottomLineID;
						}
						continue;
					}
					line.viewPoint.add(p);
				}//ip
				if(line.getViewPointCount()>0){
					doc.phantomdoc.phantomLine_show.add(line);
				}
			}//i
		}//ifL
	}//setPhantomViewLine31()



	/**
	 * Paints modeldoc.phantomVelocity column by column. For each pair of neighbouring phantom
	 * lines, it finds the rows between their depths at x and writes the mean of their velocities
	 * to every valid cell there. Columns where the top and bottom lines are less than half a row
	 * apart are left alone. Point ix of each phantom line is read for column ix, so the lines are
	 * expected to start at the model's first column. A cell shared by two pairs keeps the later
	 * pair's value.
	 */
	public void phantomVelocity11(VelmodDoc modeldoc)
	{
		ArrayList objectLayers=doc.objectdoc.getAllObjectLayers();
		ArrayList objects=doc.objectdoc.getAllObjects();
		Line line1=doc.phantomdoc.topLine;
		Line line2=doc.phantomdoc.bottomLine;
		Point p1=line1.getFirstViewPoint();
		Point p2=line2.getFirstViewPoint();
		doc.phantomdoc.setLinePositionFlag((p1.x+p2.x)/2, (p1.y+p2.y)/2, objectLayers);

		int nx=modeldoc.nx;
		int nz=modeldoc.nz;
		float xMin=modeldoc.xMin;
		float zMin=modeldoc.zMin;
		float dx=modeldoc.dx;
		float dz=modeldoc.dz;

		int m=doc.phantomdoc.phantomLines.size();

		// Progress is reported once every nstep columns; with nx=250, nstep=3, so the first report
		// comes at ix=3.
		int nstep=nx/100+1; int istep=0;
		for(int ix=0; ix<nx; ix++){
			if(istep==nstep) {
				doc.statusUpdate(((float)(1+ix))/nx);
				istep=0;
			}
			istep++;

			float x=xMin+dx*ix;
			float y01=doc.phantomdoc.getLineYFromX(x,line1.viewPoint);
			float y02=doc.phantomdoc.getLineYFromX(x,line2.viewPoint);
			if(Math.abs(y01-y02)<dz/2) continue;
			for(int j=1; j<m; j++){
				Line phantomLine1=(Line)doc.phantomdoc.phantomLines.get(j-1);
				Line phantomLine2=(Line)doc.phantomdoc.phantomLines.get(j);

				float y1=doc.phantomdoc.getLineYFromX(x,phantomLine1.viewPoint);
				float y2=doc.phantomdoc.getLineYFromX(x,phantomLine2.viewPoint);
				// The cast truncates toward zero: y1=105, zMin=0 and dz=10 give row 10. Both rows
				// are then clamped into 0..nz-1, and if iz1 ends below iz2's index order the row
				// loop runs zero times.
				int iz1=(int)((y1-zMin)/dz);
				int iz2=(int)((y2-zMin)/dz);

				if(iz1<0) iz1=0;
					else if(iz1>=nz) iz1=nz-1;
				if(iz2<0) iz2=0;
					else if(iz2>=nz) iz2=nz-1;

				for(int iz=iz1; iz<=iz2; iz++){
					float z=zMin+dz*iz;
					if(!doc.phantomdoc.isPointValid(x,z,objectLayers,objects)) continue;
						// Velocity comes from the pair's points at this column and is not varied
						// with depth, so every row in the band gets the same value.
						p1=phantomLine1.getViewPoint(ix);
						p2=phantomLine2.getViewPoint(ix);
						modeldoc.phantomVelocity[ix][iz]=(p1.v+p2.v)/2f;
				}//iz

			}//j
		}//ix
	}//phantomVelocity11()

	/**
	 * Variant of phantomVelocity11 limited to the fault. Columns run only over the span of the top
	 * line, starting where its first point falls on the LayerDoc grid. Each cell must lie inside
	 * the fault's bounding box and pass faultdoc.contains as well as isPointValid. Phantom lines
	 * are indexed relative to that start column.
	 */
	public void phantomVelocity22(VelmodDoc modeldoc)
	{
		ArrayList objectLayers=doc.objectdoc.getAllObjectLayers();
		ArrayList objects=doc.objectdoc.getAllObjects();
		Line line1=doc.phantomdoc.topLine;
		Line line2=doc.phantomdoc.bottomLine;
		Point p1=line1.getFirstViewPoint();
		Point p2=line2.getFirstViewPoint();
		doc.phantomdoc.setLinePositionFlag((p1.x+p2.x)/2, (p1.y+p2.y)/2, objectLayers);

		int ix1=Math.round((p1.x-doc.xMin)/doc.dx);
		if(ix1<0) ix1=0;
		// End column = start + points - 1, clamped to the model width; for example, start 40 with
		// 61 points ends at 100.
		int ix2=ix1+line1.getViewPointCount()-1;
		if(ix2>=modeldoc.nx) ix2=modeldoc.nx-1;

		int nx=modeldoc.nx;
		int nz=modeldoc.nz;
		float xMin=modeldoc.xMin;
		float zMin=modeldoc.zMin;
		float dx=modeldoc.dx;
		float dz=modeldoc.dz;

		int m=doc.phantomdoc.phantomLines.size();

		int nstep=nx/100+1; int istep=0;
		for(int ix=ix1; ix<=ix2; ix++){
			if(istep==nstep) {
				// The fraction is taken against the full model width, so it starts above zero when
				// ix1 does.
				doc.statusUpdate(((float)(1+ix))/nx);
				istep=0;
			}
			istep++;

			float x=xMin+dx*ix;
			// The bounding-box tests on x here and on z below come before the contains test.
			if(x<doc.faultdoc.xmin || x>doc.faultdoc.xmax) continue;

			float y01=doc.phantomdoc.getLineYFromX(x,line1.viewPoint);
			float y02=doc.phantomdoc.getLineYFromX(x,line2.viewPoint);
			if(Math.abs(y01-y02)<dz/2) continue;
			for(int j=1; j<m; j++){
				Line phantomLine1=(Line)doc.phantomdoc.phantomLines.get(j-1);
				Line phantomLine2=(Line)doc.phantomdoc.phantomLines.get(j);

				float y1=doc.phantomdoc.getLineYFromX(x,phantomLine1.viewPoint);
				float y2=doc.phantomdoc.getLineYFromX(x,phantomLine2.viewPoint);
				int iz1=(int)((y1-zMin)/dz);
				int iz2=(int)((y2-zMin)/dz);

				if(iz1<0) iz1=0;
					else if(iz1>=nz) iz1=nz-1;
				if(iz2<0) iz2=0;
					else if(iz2>=nz) iz2=nz-1;

				for(int iz=iz1; iz<=iz2; iz++){
					float z=zMin+dz*iz;
					if(z<doc.faultdoc.zmin || z>doc.faultdoc.zmax) continue;
					if(!doc.faultdoc.contains(x,z)) continue;
					if(!doc.phantomdoc.isPointValid(x,z,objectLayers,objects)) continue;
						p1=phantomLine1.getViewPoint(ix-ix1);
						p2=phantomLine2.getViewPoint(ix-ix1);
						modeldoc.phantomVelocity[ix][iz]=(p1.v+p2.v)/2f;
				}//iz

			}//j
		}//ix

	}//phantomVelocity22 ()

	/**
	 * For each forward line of the bottom line, paints the cells between each neighbouring pair of
	 * phantom lines in that group. A pair that straddles two groups fails the id test and is
	 * skipped. Before a cell gets the pair's mean velocity, it must pass isPointValid and
	 * isPointToPointOk against the bottom layer's y at that column.
	 */
	public void phantomVelocity13(VelmodDoc modeldoc)
	{
		ArrayList objectLayers=doc.objectdoc.getAllObjectLayers();
		ArrayList objects=doc.objectdoc.getAllObjects();
		Line line1=doc.phantomdoc.topLine;
		Line line2=doc.phantomdoc.bottomLine;
		Point p1=line1.getFirstViewPoint();
		Point p2=line2.getFirstViewPoint();
		doc.phantomdoc.setLinePositionFlag((p1.x+p2.x)/2, (p1.y+p2.y)/2, objectLayers);

		int nx=modeldoc.nx;
		int nz=modeldoc.nz;
		float xMin=modeldoc.xMin;
		float zMin=modeldoc.zMin;
		float dx=modeldoc.dx;
		float dz=modeldoc.dz;

		int m=doc.phantomdoc.phantomLines.size();
		int nfL=line2.topForwardLines.size();
		for(int ifL=0; ifL<nfL; ifL++){
			ArrayList pArray=(ArrayList)line2.topForwardLines.get(ifL);
			Point p01=(Point)pArray.get(0);
			Point p02=(Point)pArray.get(pArray.size()-1);
			int ix1=Math.round((p01.x-doc.xMin)/doc.dx);
			int ix2=Math.round((p02.x-doc.xMin)/doc.dx);
			if(ix1<0) ix1=0;
			// Here the end column is clamped to doc.nx, while x, the rows and the written array
			// use modeldoc's grid.
			if(ix2>=doc.nx) ix2=doc.nx-1;

			Line bottomLine=doc.objectdoc.getLayerFromForwardLine
			(pArray,line1.id,line2.id,ix1,ix2,p01,p02,1);

			for(int i=1; i<m; i++){

				doc.statusUpdate(((float)(1+i+ifL*m))/(nfL*m));

				Line phantomLine1=(Line)doc.phantomdoc.phantomLines.get(i-1);
				// Both lines of the pair must carry this group's id.
				if(phantomLine1.id!=ifL) continue;
				Line phantomLine2=(Line)doc.phantomdoc.phantomLines.get(i);
				if(phantomLine2.id!=ifL) continue;

				for(int ix=ix1; ix<=ix2; ix++){
					float x=xMin+dx*ix;
					float y1=doc.phantomdoc.getLineYFromX(x,phantomLine1.viewPoint);
					float y2=doc.phantomdoc.getLineYFromX(x,phantomLine2.viewPoint);
					int iz1=(int)((y1-zMin)/dz);
					int iz2=(int)((y2-zMin)/dz);
					if(iz1<0) iz1=0;
						else if(iz1>=nz) iz1=nz-1;
					if(iz2<0) iz2=0;
						else if(iz2>=nz) iz2=nz-1;
					for(int iz=iz1; iz<=iz2; iz++){
						float z=zMin+dz*iz;
						if(!doc.phantomdoc.isPointValid(x,z,objectLayers,objects)) continue;
							p2=bottomLine.getViewPoint(ix-ix1);
							if(!doc.objectdoc.isPointToPointOk
							(line2,ifL,x,z,p2.y)) continue;
						p1=phantomLine1.getViewPoint(ix-ix1);
						p2=phantomLine2.getViewPoint(ix-ix1);
						modeldoc.phantomVelocity[ix][iz]=(p1.v+p2.v)/2f;
					}//iz
				}//ix

			}//i
		}//ifL
	}//phantomVelocity13()

	/**
	 * Mirror of phantomVelocity13 for the groups built from the top line's forward lines. Cells
	 * are tested against the top layer that getLayerFromForwardLine returns with mode 2.
	 */
	public void phantomVelocity31(VelmodDoc modeldoc)
	{
		ArrayList objectLayers=doc.objectdoc.getAllObjectLayers();
		ArrayList objects=doc.objectdoc.getAllObjects();
		Line line1=doc.phantomdoc.topLine;
		Line line2=doc.phantomdoc.bottomLine;
		Point p1=line1.getFirstViewPoint();
		Point p2=line2.getFirstViewPoint();
		doc.phantomdoc.setLinePositionFlag((p1.x+p2.x)/2, (p1.y+p2.y)/2, objectLayers);

		int nx=modeldoc.nx;
		int nz=modeldoc.nz;
		float xMin=modeldoc.xMin;
		float zMin=modeldoc.zMin;
		float dx=modeldoc.dx;
		float dz=modeldoc.dz;

		int m=doc.phantomdoc.phantomLines.size();
		int nfL=line1.topForwardLines.size();
		for(int ifL=0; ifL<nfL; ifL++){
			ArrayList pArray=(ArrayList)line1.topForwardLines.get(ifL);
			Point p01=(Point)pArray.get(0);
			Point p02=(Point)pArray.get(pArray.size()-1);
			int ix1=Math.round((p01.x-doc.xMin)/doc.dx);
			int ix2=Math.round((p02.x-doc.xMin)/doc.dx);
			if(ix1<0) ix1=0;
			if(ix2>=doc.nx) ix2=doc.nx-1;

			Line topLine=doc.objectdoc.getLayerFromForwardLine
			(pArray,line1.id,line2.id,ix1,ix2,p01,p02,2);

			for(int i=1; i<m; i++){

				doc.statusUpdate(((float)(1+i+ifL*m))/(nfL*m));

				Line phantomLine1=(Line)doc.phantomdoc.phantomLines.get(i-1);
				if(phantomLine1.id!=ifL) continue;
				Line phantomLine2=(Line)doc.phantomdoc.phantomLines.get(i);
				if(phantomLine2.id!=ifL) continue;

				for(int ix=ix1; ix<=ix2; ix++){
					float x=xMin+dx*ix;
					float y1=doc.phantomdoc.getLineYFromX(x,phantomLine1.viewPoint);
					float y2=doc.phantomdoc.getLineYFromX(x,phantomLine2.viewPoint);
					int iz1=(int)((y1-zMin)/dz);
					int iz2=(int)((y2-zMin)/dz);
					if(iz1<0) iz1=0;
						else if(iz1>=nz) iz1=nz-1;
					if(iz2<0) iz2=0;
						else if(iz2>=nz) iz2=nz-1;
					for(int iz=iz1; iz<=iz2; iz++){
						float z=zMin+dz*iz;
						if(!doc.phantomdoc.isPointValid(x,z,objectLayers,objects)) continue;
							p1=topLine.getViewPoint(ix-ix1);
							if(!doc.objectdoc.isPointToPointOk
							(line1,ifL,x,z,p1.y)) continue;
						p1=phantomLine1.getViewPoint(ix-ix1);
						p2=phantomLine2.getViewPoint(ix-ix1);
						modeldoc.phantomVelocity[ix][iz]=(p1.v+p2.v)/2f;
					}//iz
				}//ix

			}//i
		}//ifL
	}//phantomVelocity31()

	/**
	 * Entry point for the fault case. It computes the fault's shape range and substitutes the
	 * phantom line for any bounding line of type 1 or 2; lines of other types are used as given.
	 * It then records the pair as phantomdoc.topLine and bottomLine and blends exactly as
	 * interpolatePhantom11 does.
	 */
	public void interpolatePhantom22(Line line1, Line line2, int nLine)
	{
		doc.faultdoc.setShapRange();
		// fault-bounded lines are replaced by their phantom counterparts
		if(line1.lineType==1) line1=doc.faultdoc.getPhantomLine1(line1);
			else if(line1.lineType==2) line1=doc.faultdoc.getPhantomLine2(line1);
		if(line2.lineType==1) line2=doc.faultdoc.getPhantomLine1(line2);
			else if(line2.lineType==2) line2=doc.faultdoc.getPhantomLine2(line2);
		// Stored so that setPhantomViewLine22 and phantomVelocity22 read the substituted lines.
		doc.phantomdoc.topLine=line1;
		doc.phantomdoc.bottomLine=line2;

		nLine++;
		int np=line1.getViewPointCount();
		for(int i=0; i<=nLine; i++){
			doc.statusUpdate(((float)(1+i))/(1+nLine));

			Line line=new Line();
			line.lineType=0;
			line.topLineID=line1.id;
			line.bottomLineID=line2.id;
			// With nLine=2 before the increment, r takes 0, 1/3, 2/3 and 1.
			float r=((float)i)/((float)(nLine));
			for(int j=0; j<np; j++){
				Point p1=line1.getViewPoint(j);
				Point p2=line2.getViewPoint(j);
				float y=p1.y+(p2.y-p1.y)*r;
				float v=p1.v+(p2.v-p1.v)*r;
				line.addViewPoint(p1.x,y,p1.z,v,0,0);
			}
			doc.phantomdoc.phantomLines.add(line);
		}
	}
	
}
