/*
 * Fills the velocity grid modeldoc.phantomVelocity, indexed [ix][iz], from the two lines in
 * doc.phantomdoc.phantomLines. Each phantomVelocity method walks the grid column by column and
 * writes from an upper boundary downward, either a constant velocity or a start velocity plus
 * depth times a gradient. Some methods write only inside an object layer or a fault shape.
 * buildVelocity starts a thread that rebuilds view.doc.phantomVelocity column by column through
 * velocityTimeDepth and then redraws the view.
 */
package com.torvatec.velmod;

import java.util.ArrayList;

public class Phantom_bottomupdown {

	/**
	 * Supplies the phantom lines, the object and fault documents, layer lookup and progress
	 * reporting.
	 */
	private LayerDoc doc;
	
	public Phantom_bottomupdown(LayerDoc doc) {
		this.doc = doc;
	} 

	/*
	 * A phantom interval velocity layer. 
	 * Two phantom lines: top layer bottom phantom line and velocity phantom line
	 */
	public void phantomVelocity11(VelmodDoc modeldoc) {
		Line line1, line2;
		Point p1, p2;
		int ix, iz, iz1, nx, nz;
		float zMin, dz;
		
		// The first phantom line gives the boundary depth y and the second gives the velocity v at
		// each grid column.
		line1 = (Line)doc.phantomdoc.phantomLines.get(0);
		line2 = (Line)doc.phantomdoc.phantomLines.get(1);
		
		nx = modeldoc.nx;
		nz = modeldoc.nz;
		zMin = modeldoc.zMin;
		dz = modeldoc.dz;
		
		// Progress is reported once every nstep columns; with nx = 250, nstep is 3, so the first
		// update comes at ix = 3 and reports 4/250.
		int nstep = nx / 100 + 1;
		int istep = 0;
		for (ix = 0; ix < nx; ix++) {
			if(istep == nstep) {
				doc.statusUpdate((ix + 1) / (float)nx);
				istep = 0;
			}
			istep++;
			p1 = line1.getViewPoint(ix);
			p2 = line2.getViewPoint(ix);
			// Converts boundary depth to a row index and clamps it into 0..nz-1. With zMin = 0, dz
			// = 10 and y = 35, iz1 is 3.
			iz1 = (int)((p1.y - zMin) / dz);
			if (iz1 < 0) iz1 = 0;
			else if (iz1 >= nz) iz1 = nz - 1;
			for (iz = iz1; iz < nz; iz++) {
				// Cells above the boundary keep whatever value they already held.
				modeldoc.phantomVelocity[ix][iz] = p2.v;
			}
		}
	}

	public void phantomVelocity31(VelmodDoc modeldoc) {
		Line line1, line2;		
		Point p;
		int ix, iz, iz1, nx, nz;
		float xMin, zMin, dx, dz, x, y, z;
		
		line1 = (Line)doc.phantomdoc.phantomLines.get(0);
		line2 = (Line)doc.phantomdoc.phantomLines.get(1);

		// The layer whose ID is the first phantom line's topLineID gives both the upper bound and
		// the membership test below.
		line1 = doc.getLayerFromID(line1.topLineID);

		nx = modeldoc.nx;
		nz = modeldoc.nz;
		xMin = modeldoc.xMin; 
		zMin = modeldoc.zMin;
		dx = modeldoc.dx;
		dz = modeldoc.dz;
		
		int nstep = nx / 100 + 1;
		int istep = 0;
		for (ix = 0; ix < nx; ix++) {
			if(istep == nstep) {
				doc.statusUpdate((ix + 1) / (float)nx);
				istep = 0;
			}
			istep++;
			x = xMin + dx * ix;
			//Get upper bound of current vel layer
			y = doc.objectdoc.getObjectLayerYFromX_lowest(line1, x);
			iz1 = (int)((y - zMin) / dz);
			if (iz1 < 0) iz1 = 0;
			else if (iz1 >= nz) iz1 = nz - 1;
			p = line2.getViewPoint(ix); 
			for (iz = iz1; iz < nz; iz++) {
				z = zMin + dz * iz;
				// The loop runs to the grid bottom, but only cells inside the object layer are
				// written, so the fill stops at the layer's lower edge.
				if(doc.objectdoc.inObjectLayer(x, z, line1)) {
					modeldoc.phantomVelocity[ix][iz] = p.v;
				}
			}	
		}
	}

	public void phantomVelocity11_vg(VelmodDoc modeldoc) {
		Line line1, line2;
		Point p1, p2;
		int ix, iz, iz1, nx, nz;
		float zMin, dz;
		float y, v;
		
		line1 = (Line)doc.phantomdoc.phantomLines.get(0);
		line2 = (Line)doc.phantomdoc.phantomLines.get(1);

		//Calculate velocity from the gradient phantom line  
		nx = modeldoc.nx;
		nz = modeldoc.nz;
		zMin = modeldoc.zMin;
		dz = modeldoc.dz;
		
		int nstep = nx / 100 + 1;
		int istep = 0;
		for (ix = 0; ix < nx; ix++) {
			if(istep == nstep) {
				doc.statusUpdate((ix + 1) / (float)nx);
				istep = 0;
			}
			istep++;
			//line 1
			p1 = line1.getViewPoint(ix);
			//line 2
			p2 = line2.getViewPoint(ix);
			iz1 = (int)((p1.y - zMin) / dz);
			if (iz1 < 0) iz1 = 0;
			else if (iz1 >= nz) iz1 = nz - 1;
			for (iz = iz1; iz < nz; iz++) {
				y = zMin + dz * iz;
				// The second line's v is used as a gradient per depth unit. With p1.v = 2000, p1.y
				// = 100, p2.v = 0.5 and y = 300, v is 2100.
				v = p1.v + (y - p1.y) * p2.v;
				modeldoc.phantomVelocity[ix][iz] = v;
			}
		}
	}
	
	public void phantomVelocity31_vg(VelmodDoc modeldoc) {
		Line line1, line2;
		Point p, p1, p2;
		ArrayList points;
		int ix, iz, iz1, iz2, nx, nz, np, ip;
		float xMin, zMin, dx, dz, x, z, v;
		
		line1 = (Line)doc.phantomdoc.phantomLines.get(0);
		line2 = (Line)doc.phantomdoc.phantomLines.get(1);
		line1 = doc.getLayerFromID(line1.topLineID);

		//Calculate velocity from the gradient phantom line  
		nx = modeldoc.nx;
		nz = modeldoc.nz;
		xMin = modeldoc.xMin; 
		zMin = modeldoc.zMin;
		dx = modeldoc.dx;
		dz = modeldoc.dz;
		
		int nstep = nx / 100 + 1;
		int istep = 0;
		for (ix = 0; ix < nx; ix++) {
			if(istep == nstep) {
				doc.statusUpdate((ix + 1) / (float)nx);
				istep = 0;
			}
			istep++;
			p = line2.getViewPoint(ix);
			x = xMin + dx * ix;
			//Get all bottom boundaries of object velocity layer
			points = doc.objectdoc.getObjectLayerPointFromX(line1, x);
			np = points.size();
			//Calculate velocities within layer between boundaries
			if(np >= 2) {
				for(ip = 1; ip < np; ip++) {
					p1 = (Point)points.get(ip - 1);
					p2 = (Point)points.get(ip);
					iz1 = (int)((p1.y - zMin) / dz);
					if (iz1 < 0) iz1 = 0;
					else if (iz1 >= nz) iz1 = nz - 1;
					iz2 = (int)((p2.y - zMin) / dz);
					if (iz2 < 0) iz2 = 0;
					else if (iz2 >= nz) iz2 = nz - 1;
					for (iz = iz1; iz <= iz2; iz++) {
						z = zMin + dz * iz;
						if(doc.objectdoc.inObjectLayer(x, z, line1)) {
							v = p1.v + (z - p1.y) * p.v;
						    modeldoc.phantomVelocity[ix][iz] = v;
						}
					}
				}
			}
			//Calculate velocities below last boundary
				p1 = (Point)points.get(np - 1);
				iz1 = (int)((p1.y - zMin) / dz);
				if (iz1 < 0) iz1 = 0;
				else if (iz1 >= nz) iz1 = nz - 1;
				for (iz = iz1; iz < nz; iz++) {
					z = zMin + dz * iz;
					if(doc.objectdoc.inObjectLayer(x, z, line1)) {
						 v = p1.v + (z - p1.y) * p.v;
						 modeldoc.phantomVelocity[ix][iz] = v;
					}
				}
			
		}
	}

	/** Vertical gradient method */
	
	public void phantomVelocity22_vg(VelmodDoc modeldoc) {
		Line line1, line2;
		Point p, p21, p22;
		ArrayList objectLayers, objects;
		int ix, iz, ix1, ix2, j, n2, nx, nz;
		float xMin, zMin, dx, dz, x, z, v, vgradient;
		float startX;
		
		// Called before the loop reads the fault document's xmin, xmax, zmin and zmax.
		doc.faultdoc.setShapRange();
		objectLayers = doc.objectdoc.getAllObjectLayers();
		objects = doc.objectdoc.getAllObjects();
		// Get the top phantom line and its properties		
		line1 = (Line)doc.phantomdoc.phantomLines.get(0);
		line2 = (Line)doc.phantomdoc.phantomLines.get(1);
		//1. Build phantom line
		if(line1.lineType == 1) {
			line1 = doc.faultdoc.getPhantomLine1(line1);
		} else if(line1.lineType == 2) {
			line1 = doc.faultdoc.getPhantomLine2(line1);
		}
		if(line2.lineType == 1) {
			line2 = doc.faultdoc.getPhantomLine1(line2);
		} else if(line2.lineType == 2) {
			line2 = doc.faultdoc.getPhantomLine2(line2);
		}	

		//2. Get left to right
		Point p1ps = line1.getFirstViewPoint();
		Point p2ps = line2.getFirstViewPoint();

		// The midpoint of the two lines' first view points is passed to setLinePositionFlag before
		// the isPointValid checks in the loop.
		doc.phantomdoc.setLinePositionFlag((p1ps.x + p2ps.x) / 2.0f, (p1ps.y + p2ps.y) / 2.0f, 
				objectLayers);
		
		ix1 = 0;
		ix2 = modeldoc.nx - 1;
		
		// Get all velocities
		nx = modeldoc.nx;
		nz = modeldoc.nz;
		xMin = modeldoc.xMin; 
		zMin = modeldoc.zMin;
		dx = modeldoc.dx;
		dz = modeldoc.dz;

		startX = doc.faultdoc.xmin + doc.dx;
		
		vgradient = 0;
		n2 = line2.getViewPointCount();
		Point p2min = line2.getViewPoint(0);
		Point p2max = line2.getViewPoint(n2 - 1);
		
		int nstep = nx / 100 + 1;
		int istep = 0;
		for (ix = ix1; ix <= ix2; ix++) {
			if(istep == nstep) {
				doc.statusUpdate((ix + 1) / (float)nx);
				istep = 0;
			}
			istep++;
			x = xMin + dx * ix;
			// Columns outside the fault's x range are skipped. Since ix1 is 0, the view point
			// index equals the column index.
			if(x < doc.faultdoc.xmin || x > doc.faultdoc.xmax) continue;
			//Layer velocity
			p = line1.getViewPoint(ix - ix1);
			//Velocity gradient
			if(x <= p2min.x) vgradient = p2min.v;
			else if(x >= p2max.x) vgradient = p2max.v;
			else {
				// Interpolates the gradient linearly along the second line. Between (100, 0.2) and
				// (200, 0.6), x = 150 gives 0.4. If no segment brackets x, the previous column's
				// gradient is kept.
				for(j = 1; j < n2; j++) {
					p21 = line2.getViewPoint(j - 1);
					p22 = line2.getViewPoint(j);

					if(x >= p21.x && x <= p22.x) {
						vgradient = p21.v + (x - p21.x) * (p22.v - p21.v) / (p22.x - p21.x);
						break;
					}
				}
			}
			for (iz = 0; iz < nz; iz++) {
				z = zMin + dz * iz;
				if(z < doc.faultdoc.zmin || z > doc.faultdoc.zmax) continue;
				// A cell is written only when it lies inside the fault shape and phantomdoc
				// accepts the point.
				if(doc.faultdoc.contains(x, z)) { 
					if(doc.phantomdoc.isPointValid(x, z, objectLayers, objects)) {
				        v = p.v + (z - p.y) * vgradient;
					    modeldoc.phantomVelocity[ix][iz] = v;
					}
				}
			}
		} 
	}

	/*
	 * Builds the velocity on a background thread
	 */
	public void buildVelocity(VelmodView view, Line topLine, ArrayList timeLayers) {
		// Returns at once, because the velocities are computed on the new thread.
		BuildVelocityTask task = new BuildVelocityTask(view, topLine, timeLayers);
		task.start();
	}
	
	/*
	 * Inline thread to run in background 
	 */
	private class BuildVelocityTask extends Thread {
		VelmodView view;
		Line topLine;
		ArrayList timeLayers;
		public BuildVelocityTask(VelmodView view, Line topLine, ArrayList timeLayers) {
			this.view = view;
			this.topLine = topLine;
			this.timeLayers = timeLayers;
		}
		/**
		 * The grid is recomputed first, then the model is redrawn, then the status text and
		 * progress are cleared.
		 */
		public void run( ) {
			runBuildVelocity(view, topLine, timeLayers); 
			updateModel(view);
			view.statusUpdate("");
			view.statusUpdate(0.0f);
		}
	}
	
	private void updateModel(VelmodView view) {

        view.plot.clearTempLine();

        // updateColor3 runs only when setVelocityRange reports true.
        view.doc.modelDirty = true;
        if(view.doc.setVelocityRange()) {
            view.updateColor3();
        }

        view.plot.clearTempLine();
        view.plot.drawModel();
        view.reDrawMainView();
	}

	private void runBuildVelocity(VelmodView view, Line topLine, ArrayList timeLayers) {
		float [][]phantomVelocity;
		float []Velocities;
		float []z, vrms, gv, time, vint;
		int i, ix, nx, iz, nz, npts, ntLine, option;
		float zMin, dz;
		float vmin, vmax;
		
		view.statusUpdate(" Wait, building phantom velocity ...");
		
		// Works in place: each column is copied into Velocities, converted, and then copied back.
		phantomVelocity = view.doc.phantomVelocity;

		nx = view.doc.nx;
		nz = view.doc.nz;
		zMin = view.doc.zMin;
		dz = view.doc.dz;
		
		Velocities = new float[nz];
		ntLine = timeLayers.size();
		// Index 0 holds the top line and indices 1..ntLine hold the time layers.
		npts = ntLine + 1;
		z = new float[npts];
		vrms = new float[npts];
		time = new float[npts];
		vint = new float[npts];
		gv = new float[npts];
		vmin = 0.0f;
		vmax = 100000.0f;
		
		// segyType 1 selects option 0 in velocityTimeDepth, which changes how depths are placed
		// and how velocities are filled between depths.
		option = 1;
		if(view.segydoc.segyType == 1)
			option = 0;
	
		int nstep = nx / 100 + 1;
		int istep = 0;
		for (ix = 0; ix < nx; ix++) {
			if(istep == nstep) {
				view.statusUpdate((ix + 1) / (float)nx);
				istep = 0;
			}
			istep++;

			Point p = topLine.getViewPoint(ix);
			
			z[0] = p.y;
			vrms[0] = p.v;
			time[0] = 0;
			gv[0] = 0;
			
			for (i = 0; i < ntLine; i++) {
				Line line = (Line)timeLayers.get(i);
				p = line.getViewPoint(ix);
				z[i + 1] = p.y;
				vrms[i + 1] = p.v;
				time[i + 1] = view.segydoc.getTimeDistance(z[0], p.y);
				// For segyType 1 the line's v is kept as the gradient gv, and vrms becomes
				// vrms[0]·exp(v·t/2). For example, 2000, 0.5 and t = 2 give about 3297.
				if(view.segydoc.segyType == 1) {
					gv[i + 1] = p.v;
					vrms[i + 1] = vrms[0] * (float)Math.exp( vrms[i + 1] * time[i + 1] * 0.5f);
				}
			}
			for (iz = 0; iz < nz; iz++) {
				Velocities[iz] = phantomVelocity[ix][iz];
			}
			
			velocityTimeDepth(z[0], npts, vrms, time, vint, z, gv,
					vmin, vmax, Velocities, nz, zMin, dz, view.segydoc.timeInterval, option,
					view.doc.iunit);

			for (iz = 0; iz < nz; iz++) {
				phantomVelocity[ix][iz] = Velocities[iz];
			}
		}
	}
	
	private void velocityTimeDepth(float z0, int npts, float[] vrms, float[] time, float[] vint, float[] z, float gv[],
			float vmin, float vmax, float[] vtrc, int nz, float zmin, float dz, float dt, 
			int option, int iunit) {
		int i, iz, iz0, npts1;
		float t1, t2, v22, v2, v12, vmin2, vmax2;
		float sumz;
		float b, z1, z2, v1, v2z;

		/*
		 * option: process either t-z or z-t velocity 
		 * Input:
		 * 		npts: number of layer of input
		 * 		vrms: root-mean-square velocity or interval velocity (m/s)
		 * 		time: two way time
		 * 		vint: interval velocity
		 * 		z:	 depth
		 * Output:
		 * 		vint: interval velocity
		 */
		
		iz0 = (int)((z0 - zmin) / dz);
		// The output trace starts at the top depth's row, clamped into the grid. Rows above it are
		// left unchanged.
		if (iz0 < 0) iz0 = 0;
		else if (iz0 >= nz) iz0 = nz - 1;
		
		npts1 = npts - 1;
		vmin2 = vmin * vmin;
		vmax2 = vmax * vmax;
		// The top interval velocity is the top vrms, clamped to [vmin, vmax].
		vint[0] = vrms[0];
		
		if (vint[0] < vmin) vint[0] = vmin;
		else if (vint[0] > vmax) vint[0] = vmax;
		/* start calculating at top time*/
		z[0] = z0;
		t1 = time[0];
		sumz = z[0];
		v12 = vrms[0] * vrms[0];
		// 8000 is scaled to 26240 when iunit is 2 and to 8 when iunit is 3. It caps the output
		// only for option 0.
		float maxVelocity = 8000.0f;
		if(iunit == 2) maxVelocity *= 3.28f;
		else if(iunit == 3) maxVelocity *= 0.001;
		for (i = 1; i < npts; i++) {
			t2 = time[i];
			//requires t2 >= t1 + dt
			if(t2 < t1 || Math.abs(t2 - t1) < dt) {
				// A time that goes backward or is less than dt past the previous one copies the
				// previous velocity and depth.
				vint[i] = vint[i - 1];
				z[i] = z[i - 1];
				continue;
			}
			v22 = vrms[i] * vrms[i];
			// Dix formula. With t1 = 1, vrms 2000, t2 = 2 and vrms 2500, b is 8.5e6 and vint is
			// about 2915.
			b = t2 * v22 - t1 * v12;
			v2 = b / (t2 - t1);
			/*
			 * restricts the interval velocity and calculates depth
			 */
			if (v2 < vmin2) vint[i] = vmin;
			else if (v2 > vmax2) vint[i] = vmax;
			else vint[i] = (float) Math.sqrt(v2);

			// The interval velocity is capped at twice the layer's vrms.
			if(vint[i] > 2 * vrms[i]) vint[i] = 2 * vrms[i];
			
			// Adds half the two-way time step times vint, which is 1457.5 in the example above.
			sumz += 0.5f * (t2 - t1) * vint[i];
			/* set depth */
			if(option == 1) {
				z[i] = sumz;
			} else {
				// A gradient near zero keeps the summed depth. Otherwise depth comes from z0 +
				// (vint − vint0)/gv. A sign clash between the velocity change and gv copies the
				// previous layer.
				if(Math.abs(gv[i]) < 1.0e-7f) z[i] = sumz; 
				else if((vint[i] < vint[0] && gv[i] >= 0) || (vint[i] > vint[0] && gv[i] <= 0)) { 
					//impossible change of sign; use depth at last layer
					vint[i] = vint[i - 1];
					z[i] = z[i - 1];
				} else
					// change to t-z vel
					z[i] = z[0] + (vint[i] - vint[0]) / gv[i];			
			}
			t1 = t2;
			v12 = v22;
		}
		
		float z15;
		
		// With a single point, every row from iz0 down gets vint[0].
		if (npts == 1) {
			for (iz = iz0; iz < nz; iz++)
				vtrc[iz] = vint[0];
		} else if (npts > 1) {
			iz = iz0;
			z15 = zmin + dz * iz0;
			for (; iz < nz; iz++, z15 += dz) {

				// Rows at or above the top depth get vint[0] for option 0 and vint[1] otherwise.
				if (z15 <= z[0]) {
					if(option == 0) 
						vtrc[iz] = vint[0];
					else
						vtrc[iz] = vint[1];
				} else {
					// Finds the nearest depth at or above z15, starting from the top, and the
					// nearest depth below z15, starting from the last point.
					z1 = z[0];
					v1 = vint[0];
					z2 = z[npts1];
					v2z = vint[npts1];
					for (i = 1; i < npts1; i++) {
						if (z[i] <= z15) {
							if (z15 - z[i] < z15 - z1) {
								z1 = z[i];
								v1 = vint[i];
							}
						}
						if (z[i] > z15) {
							if (z[i] - z15 < z2 - z15) {
								z2 = z[i];
								v2z = vint[i];
							}
						}
					}
					// Option 0 interpolates between the two depths: z1 = 100 with v 2000, z2 = 300
					// with v 3000 and z15 = 150 give 2250. Otherwise the velocity of the point
					// below is used.
					if (z2 != z1 && option != 1) {
						vtrc[iz] = v1 + (v2z - v1) * (z15 - z1) / (z2 - z1);
					} else {
						vtrc[iz] = v2z;
					}
				}
				if(option == 0 && vtrc[iz] > maxVelocity) vtrc[iz] = maxVelocity;
			}
		}
	}

}
