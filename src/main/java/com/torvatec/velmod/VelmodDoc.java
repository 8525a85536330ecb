/*
 * Holds a gridded velocity model of nx by nz cells indexed [ix][iz], with initVelocity kept for
 * restoring and phantomVelocity as the working copy that edits, smoothing and saving act on.
 * loadModel reads the text format that runSaveModelTask writes, and it rolls back to the previous
 * grid if parsing fails. setVelocityRange recomputes the min/max and colour range after the values
 * change. A single optional Listener receives progress; the smoothing methods call it without a
 * null check, so one must be registered before smoothing. getDepthFromTime converts a time at an x
 * position into depth by walking down one column.
 */
package com.torvatec.velmod;

import com.torvatec.Debug;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class VelmodDoc {
	public PlotParameters parms;

	public String fileName; // velocity model file name

	public float[][] initVelocity; // for restore initial velocity
	public float[][] phantomVelocity; // the current iterated velocity
	public float[][] smoothData;

	public float xMin;
	public float xMax;
	public float zMin;
	public float zMax;
	public float dx;
	public float dz;
	public int nx;
	public int nz;
	public int iunit; // = 1 for meters, and 2 for feet
	
	public float minVelocity; // from iterated velocity
	public float maxVelocity;
	/**
	 * Both start at 0, so the first setVelocityRange on a non-zero model reports a change.
	 */
	public float minColorVelocity = 0f;
	public float maxColorVelocity = 0f;

	public ArrayList wellVelocity; // velocity from well log files
	public ArrayList[] segyVelocity; // velocity from segy trace

	public boolean hasMainProject;

	/**
	 * Set by the grid constructor and smoothModel(); cleared by a successful load or save.
	 */
	public boolean modelDirty = false;
	
	Listener listener;

	/**
	 * Only one listener is kept; a second call replaces the first.
	 */
	public void AddListener(Listener listener) {
		this.listener = listener;
	}

	public VelmodDoc() {
		
	}
	
	/**
	 * vmod becomes initVelocity by reference, while phantomVelocity is a new array filled with its
	 * values, so edits to the working copy leave vmod untouched; vmod must be at least nx by nz.
	 */
	public VelmodDoc(float vmod[][], int nx, int nz, float minX, float minZ, float dx, float dz, int iunit) {
		this.initVelocity = vmod;
		this.nx = nx;
		this.nz = nz;
		this.xMin = minX;
		this.zMin = minZ;
		this.dx = dx;
		this.dz = dz;
		this.iunit = iunit;

		// Extents cover whole cells, e.g. xMin 0, dx 10, nx 100 gives xMax 1000.
		xMax = this.xMin + dx * nx;
		zMax = this.zMin + dz * nz;

		phantomVelocity = new float[nx][nz];
		for (int ix = 0; ix < nx; ix++) {
			for (int iz = 0; iz < nz; iz++) {
				phantomVelocity[ix][iz] = initVelocity[ix][iz];
			}
		}
		setVelocityRange();
		
		modelDirty = true;
	
		this.smoothData = null;
		this.wellVelocity = null;
		this.segyVelocity = null;
	}

	public void dispose() {
		parms = null;
		fileName = null;
		phantomVelocity = null;
		initVelocity = null;
		wellVelocity = null;
		segyVelocity = null;
		listener = null;
	}

	/**
	 * Returns the working velocity of the cell containing (x, z), clamped to the grid. For
	 * example, with xMin 0 and dx 10, x=25 gives ix 2, and any x at or beyond xMax uses the last
	 * column.
	 */
	public float getVelocity(float x, float z) {
		int ix = (int) ((x - xMin) / dx);
		int iz = (int) ((z - zMin) / dz);
		
		if (ix < 0) {
			ix = 0;
		} else if (ix >= nx) {
			ix = nx - 1;
		}
		
		if (iz < 0) {
			iz = 0;
		} else if (iz >= nz) {
			iz = nz - 1;
		}
		
		return phantomVelocity[ix][iz];
	}

	/**
	 * Recomputes min/max over phantomVelocity, copies them into the colour range, and returns
	 * whether the colour range had differed. With nx or nz zero the min and max stay at positive
	 * and negative infinity.
	 */
	public boolean setVelocityRange() {
		minVelocity = Float.POSITIVE_INFINITY;
		maxVelocity = Float.NEGATIVE_INFINITY;
		for (int iz = 0; iz < nz; iz++) {
			for (int ix = 0; ix < nx; ix++) {
				if (minVelocity > phantomVelocity[ix][iz]) {
					minVelocity = phantomVelocity[ix][iz];
				}
				if (maxVelocity < phantomVelocity[ix][iz]) {
					maxVelocity = phantomVelocity[ix][iz];
				}
			}
		}
		boolean isChange = false;
		if (minColorVelocity != minVelocity || maxColorVelocity != maxVelocity) {
			isChange = true;
		}
		minColorVelocity = minVelocity;
		maxColorVelocity = maxVelocity;
		return isChange;
	}

	/**
	 * When isThread is 1, writing happens on a background thread after a 100 ms pause, and
	 * modelDirty is cleared when writing starts. fileName changes only when writing succeeds.
	 */
	public void savePhantomVelocity(Frame owner, String filename, int isThread, int displayUnit) {
		if (isThread == 1) {
			SaveTask task = new SaveTask(owner, filename, displayUnit);
			task.start();
		} else {
			if (runSaveModelTask(owner, filename, displayUnit)) {
				modelDirty = false;
				this.fileName = filename;
			}
		}
	}

	/**
	 * Delayed background save. type carries the display unit that selects the dz scaling in
	 * runSaveModelTask.
	 */
	private class SaveTask extends Thread {
		Frame frame;
		String filename;
		int type;

		public SaveTask(Frame frame, String filename, int type) {
			this.frame = frame;
			this.filename = filename;
			this.type = type;
		}

		public void run() {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
			// Clearing first means that if the model is marked dirty again while the write runs,
			// that mark survives a successful save; on failure the flag is restored only if it was
			// set before.
			boolean wasDirty = modelDirty;
			modelDirty = false;
			if (runSaveModelTask(frame, filename, type)) {
				VelmodDoc.this.fileName = filename;
			} else if (wasDirty) {
				modelDirty = true;
			}
		}
	}

	public interface Listener {
		void statusUpdate(float p0);

		void statusUpdate(float p0, String p1);
	}
	
	/**
	 * Writes a header line "nx nz dx dz xMin zMin iunit", then for each depth row the nx values,
	 * six per line, with each row ending on its own line break. It reports progress (n+1)/nz,
	 * shows an error dialog on failure, and returns whether the write completed.
	 */
	public boolean runSaveModelTask(Frame frame, String filename, int type) {
		if(listener != null) {
			listener.statusUpdate(0, " Wait, Saving Data ...");
		}
		
		boolean ok = false;
		float dzValue = dz;
		// loadModel multiplies dz by 1000 when given type 1, so the same type must be used for
		// saving and loading to get back the same dz.
		if(type == 1) {
//			type = 1 for kilometer and vertical axis
			dzValue = dz / 1000;
		}
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(filename);
			PrintWriter writer = new PrintWriter(fileOutputStream);
			writer.println(nx + "  " + nz + "  " + dx + "  " + dzValue + "  " + xMin + "  " + zMin + "  " + iunit);

			int n, i;
			for (n = 0; n < nz; n++) {
				if(listener != null) {
					listener.statusUpdate((float)(1 + n) / nz);
				}
				
				i = 0;
				for (int m = 0; m < nx; m++) {
					writer.print("  " + phantomVelocity[m][n]);
					// For nx=14, a row is written as lines of 6, 6 and 2 values; the check after
					// the loop closes the short last line.
					if (++i == 6) {
						i = 0;
						writer.println(" ");
					}
				}
				if (i > 0) {
					writer.println(" ");
				}
			}
			writer.flush();
			writer.close();
			fileOutputStream.close();
			// PrintWriter does not throw on write failures, so its error flag is the only way a
			// failed write turns into a false result.
			if (writer.checkError()) {
				throw new IOException("Write error");
			}
			ok = true;
		} catch (Exception e) {
			Debug.printStackTrace(e);
			JOptionPane.showMessageDialog(frame, "Error: To Save Velocity Model\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		if(listener != null) {
			listener.statusUpdate(0, "");
		}
		return ok;
	}

	/**
	 * Returns false without changing anything for a null name or a path that is missing,
	 * unreadable or a directory.
	 */
	public boolean loadModel(String filename, int type) {
		if(filename == null) {
			return false;
		}
		
		File f = new File(filename);
		if (!f.exists() || !f.canRead() || f.isDirectory()) {
			return false;
		}
		
		if(listener != null) {
			listener.statusUpdate(0, " Wait, Loading Data");
		}
		
		// Snapshot of the current grid so that a parse failure below can restore it.
		int oldNx = nx, oldNz = nz, oldIunit = iunit;
		float oldDx = dx, oldDz = dz, oldXMin = xMin, oldZMin = zMin, oldXMax = xMax, oldZMax = zMax;
		float[][] oldInit = initVelocity, oldPhantom = phantomVelocity;
		try (BufferedReader inBuffer = new BufferedReader(new FileReader(f))) {
			String line = null;
			StringTokenizer st = null;
			
			line = inBuffer.readLine();
			st = new StringTokenizer(line);
			// A seven-token header carries dz; with six tokens the cells are taken as square (dz =
			// dx).
			int nn = st.countTokens();
			nx = Integer.parseInt(st.nextToken());
			nz = Integer.parseInt(st.nextToken());
			dx = Float.parseFloat(st.nextToken());
			if(nn == 7) {
				dz = Float.parseFloat(st.nextToken());
			} else { 
				dz = dx;
			}
			xMin = Float.parseFloat(st.nextToken());
			zMin = Float.parseFloat(st.nextToken());
			iunit = Integer.parseInt(st.nextToken());
			// A stored unit of 0 is read as 1 (meters).
			if(iunit==0) iunit=1;

			if(type == 1) {
//				type = 1 for kilometer and vertical axis
				dz = dz * 1000;
			}
			xMax = xMin + dx * nx;
			zMax = zMin + dz * nz;

			initVelocity = new float[nx][nz]; // for restore initial velocity
			phantomVelocity = new float[nx][nz]; // for iterated velocity
			int n = 0, m = 0;

			// Values may wrap across lines freely: each depth row reads lines until nx values are
			// collected. If the file ends early, the remaining cells stay 0 and the load still
			// succeeds.
			while (n < nz) {
				if(listener != null) {
					listener.statusUpdate((float)(1 + n) / nz);
				}
				m = 0;
				while (m < nx) {
					line = inBuffer.readLine();
					if (line == null) {
						break;
					}
					st = new StringTokenizer(line);

					while (st.hasMoreTokens()) {
						// A token is parsed before the bound check, so any surplus token on a
						// row's last line must still be a number or the load fails.
						float data = Float.parseFloat(st.nextToken());
						if (m >= nx) {
							break;
						}
						initVelocity[m][n] = data;
						phantomVelocity[m][n] = data;
						m++;
					} // end of one line data
				} // end of while (m<nx) { one row of nx data
				n++;
			} // end of while (n<nz) {
			inBuffer.close();
			
			setVelocityRange();

			this.fileName = filename;
			this.modelDirty = false;
			
			// Derived data from the previous grid no longer matches the new dimensions, so it is
			// dropped.
			smoothData = null;
			wellVelocity = null;
			segyVelocity = null;
			
			if(listener != null) {
				listener.statusUpdate(0, "");
			}
			return true;

		} catch (Exception e) {
			// The rollback restores geometry and arrays only; fileName and modelDirty keep their
			// previous values.
			Debug.printStackTrace(e);
			nx = oldNx; nz = oldNz; iunit = oldIunit;
			dx = oldDx; dz = oldDz; xMin = oldXMin; zMin = oldZMin; xMax = oldXMax; zMax = oldZMax;
			initVelocity = oldInit; phantomVelocity = oldPhantom;
			if(listener != null) {
				listener.statusUpdate(0, "");
			}
			return false;
		}
	}

	/**
	 * Smooths a copy of the working velocities into smoothData, leaving phantomVelocity unchanged;
	 * the existing buffer is reused when present.
	 */
	public void smoothData() {
		if(smoothData == null) {
			smoothData = new float[nx][nz];
		}
		for(int ix = 0; ix < nx; ix++) {
			for(int iy = 0; iy < nz; iy++) {
				smoothData[ix][iy] = phantomVelocity[ix][iy];
			}
		}
		// Point counts become half-widths: 5 points give h 2 (a 5-point window), and 4 points also
		// give h 2.
		int nxx = parms.modelSmoothPointsX / 2;
		int nyy = parms.modelSmoothPointsZ / 2;
		smoothModel(smoothData, nx, nz, nxx, nyy);
	}

	/**
	 * Smooths the working velocities in place and marks the model as needing a save.
	 */
	public void smoothModel() {
		int nxx = parms.modelSmoothPointsX / 2;
		int nyy = parms.modelSmoothPointsZ / 2;
		smoothModel(phantomVelocity, nx, nz, nxx, nyy);
		
		modelDirty = true;
	}
	
	/**
	 * Separable smoothing: every depth row is smoothed along x first, then every column along z
	 * over the result. Progress runs over nx+nz steps.
	 */
	public void smoothModel(float[][] vel, int nx, int nz, int nxx, int nyy) {
		listener.statusUpdate(0, " Wait, Smoothing Model ...");
		
		// the smoothing window 2 * h + 1 must fit into the trace
		if(nxx > (nx - 1) / 2) {
			// For example, nx 4 limits the half-width to 1, a 3-point window.
			nxx = (nx - 1) / 2;
		}
		if(nyy > (nz - 1) / 2) {
			nyy = (nz - 1) / 2;
		}
		float inX[] = new float[nx];
		float outX[] = new float[nx];
		float inY[] = new float[nz];
		float outY[] = new float[nz];
		for(int iy = 0; iy < nz; iy++) {
			listener.statusUpdate((float)(1 + iy) / (nx + nz));
			for(int ix = 0; ix < nx; ix++) {
				inX[ix] = vel[ix][iy];
			}
			smoothData(inX, outX, nxx);
			for(int ix = 0; ix < nx; ix++) {
				vel[ix][iy] = outX[ix];
			}
		}
		
		for(int ix = 0; ix < nx; ix++) {
			listener.statusUpdate((float)(1 + ix + nz) / (nx + nz));
			for(int iy = 0; iy < nz; iy++) {
				inY[iy] = vel[ix][iy];
			}
			smoothData(inY, outY, nyy);
			for(int iy = 0; iy < nz; iy++) {
				vel[ix][iy] = outY[iy];
			}
		}
		
		listener.statusUpdate(0, "");
	}
	
	// running mean over 2 * h + 1 points using a cumulative sum; the window shrinks at both ends
	private void smoothData(float[] in, float[] out, int h) {
		// The input array is overwritten with running sums, so callers pass scratch copies such as
		// inX and inY.
		int np = in.length;
		for (int i = 1; i < np; i++) {
			in[i] = in[i - 1] + in[i];
		}
	
		// Near the start the window is centred and shrinks: with h=2, out[0]=in0, out[1]=mean of
		// in0..in2, out[2]=mean of in0..in4.
		for (int i = 0; i <= h; i++) {
			out[i] = in[i * 2] / (i * 2 + 1);
		}
		int hh = h * 2 + 1;
		// Full window: the prefix-sum difference covers in[i-h]..in[i+h].
		for (int i = h + 1; i < np - h; i++) {
			out[i] = (in[i + h] - in[i - h - 1]) / hh;
		}
	
		// Mirror of the start: with np=10 and h=2, i=8 averages in7..in9 and i=9 keeps in9.
		for (int i = np - h; i < np; i++) {
			hh = np - 1 - i;
			out[i] = (in[np - 1] - in[i - hh - 1]) / (hh * 2 + 1);
		}
	}
	
	public void statusUpdate(float f) {
		listener.statusUpdate(f);
	}
	
	/**
	 * Sets each real and view point's velocity from the working model at its (x, y), with y used
	 * as depth.
	 */
	public void setLineVelocityFromModel(Line line) {
		int np = line.getRealPointCount();
		for (int i = 0; i < np; i++) {
			Point p = line.getRealPoint(i);
			p.v = getVelocity(p.x, p.y);
		}
		np = line.getViewPointCount();
		for (int i = 0; i < np; i++) {
			Point p = line.getViewPoint(i);
			p.v = getVelocity(p.x, p.y);
		}
	}
	
	/**
	 * Copies the initial model back into the working copy; modelDirty and the velocity range are
	 * left as they were.
	 */
	public void restoreVelocity() {
		for (int ix=0; ix<nx; ix++) {
			for (int iy=0; iy<nz; iy++) {
				phantomVelocity[ix][iy] = initVelocity[ix][iy];
			}
		}
	}

	
	
// ---------- get depth from time ---------------------------
// ----------------------------------------------------------
	private float airVelocityPlus=0f;// for first velocity large air velocity

	/**
	 * For any iunit other than 1 or 2 the threshold keeps its previous value, which is 0 until
	 * this is first called.
	 */
	public void setAirVelocityPlus(){
		if(iunit == 1) {
//			meter unit
			airVelocityPlus=350f;
		} else if(iunit == 2) {
//			feet unit
			airVelocityPlus=1120f;
		}
	}
	
	/**
	 * Finds the depth at which the accumulated one-way time dz/v down the column at mx reaches
	 * gtime, using initVelocity. Time starts at the first cell faster than airVelocityPlus, then
	 * the depth is interpolated linearly inside the crossing cell. If gtime is never reached, it
	 * returns zMax.
	 */
	public float getDepthFromTime(float mx, float gtime) {
		int ix = (int) ((mx - xMin) / dx);
		if (ix < 0) {
			ix = 0;
		} else if (ix >= nx) {
			ix = nx - 1;
		}

//		if velocity greater than air velocity, then it is the water bottom.
		int n1=0;
		// If no cell exceeds the threshold, n1 stays 0 and timing starts at the top.
		for (int n=0; n<nz; n++) {
			if(initVelocity[ix][n] > airVelocityPlus) {
				n1=n;
				break;
			}
		}
		
		float accumulateTime = 0f;
		float time1 = 0f, time2 = 0f;
		float z1 = 0f, z2 = 0f;
		boolean inFlag = false;
		// Skipped upper cells add no time but still count toward depth, because z1 is measured
		// from zMin.
		for (int n = n1; n < nz; n++) {
			float dtime = dz / initVelocity[ix][n];
			accumulateTime += dtime;
			if (accumulateTime >= gtime) {
				inFlag = true;
				time1 = accumulateTime - dtime;
				time2 = accumulateTime;
				z1 = zMin + dz * n;
				z2 = z1 + dz;
				break;
			}
		}
		if (!inFlag) {
			return zMax;
		}
		// For example, with dz 10, v 2000 and n1 0, each cell takes 0.005; gtime 0.012 is crossed
		// in cell 2 (0.010 to 0.015), giving depth zMin + 20 + 0.002*10/0.005 = zMin + 24.
		float depth = z1 + (gtime - time1) * (z2 - z1) / (time2 - time1);

		return depth;
	}
}
