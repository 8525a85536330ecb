/*
 * Builds a layered refraction velocity model from first-break picks with the delay-time method and
 * writes it as a layer model file. The constructor runs the steps in a fixed order. readTravelTime
 * fills the shot gathers, the x bounds, the receiver spacing and the receiver gathers.
 * calDelayTime gives each position a delay per refractor, and calV0Velocity gives the top-layer
 * velocity. calVelocity turns the delays into refractor velocities and thicknesses, and
 * outputLayerModel writes the boundaries. The steps share state through fields such as ns, nRfrs,
 * dxr, xmin, xmax and v0, so each needs the earlier ones to have run.
 */
package com.torvatec.gui.util;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.StringTokenizer;

/**
 * Class <code>DelayTime</code> deals with :
 * creating VIS layer model file
 */

public class DelayTime {
	private String travelTimeFile, outFileName;
	/**
	 * Top-layer velocity v0 sampled at the shot positions v0x; calV0Velocity fills it and getV0At
	 * reads it.
	 */
	private float v0x[], v0[];
	/**
	 * Highest refractor index among the picks; refractor picks are numbered from 1, and an index
	 * of 0 or less marks a direct arrival.
	 */
	private int nRfrs = 0;
	/**
	 * Model x range, widened by four receiver spacings beyond every shot and receiver; z range,
	 * set in outputLayerModel; and receiver spacing dxr.
	 */
	private float xmin, zmin, xmax, zmax, dxr;

	/**
	 * Shot gathers sorted by source x; sdt holds one delay per refractor and shot.
	 */
	private ShotTravelTime[] stt;
	private float sdt[][];
	private float[] velx;
	/**
	 * Refractor velocity and layer thickness per refractor, at the shot x positions held in velx.
	 */
	private float vel[][], h[][];

	private int ns;
	private int nnr;
	/**
	 * Receiver gathers built from the shots by reciprocity, each receiver acting as a source; the
	 * r-prefixed arrays mirror the shot arrays for them.
	 */
	private ShotTravelTime rtt[];
	private float rdt[][];
	private float[] rvelx, rvel[], rh[];

	/**
	 * May be null; every use checks for that.
	 */
	private StatusBar statusBar;


	/**
	 * Constructs directly
	 */
	public DelayTime(String travelTimeFile, String outFileName,
                     StatusBar statusBar)
		throws Exception {

		this.statusBar = statusBar;
		if (statusBar != null) {
			statusBar.setText("Delay Time ...");
		}

		this.travelTimeFile = travelTimeFile;
		this.outFileName = outFileName;

		// read first break travel time
		readTravelTime();

		// get delay time
		sdt = new float[nRfrs][ns];
		// Progress text counts the shot and receiver passes together, so it runs from 1 to 2 *
		// nRfrs.
		for (int i = 0; i < nRfrs; i++) {
			if (statusBar != null) {
				statusBar.setText("Delay Time : " + (i + 1) + " of " + nRfrs * 2);
			}
			calDelayTime(i, stt, sdt[i]);
		}
		rdt = new float[nRfrs][nnr];
		for (int i = 0; i < nRfrs; i++) {
			if (statusBar != null) {
				statusBar.setText("Delay Time : " + (i + 1 + nRfrs) +
								  " of " + nRfrs * 2);
			}
			calDelayTime(i, rtt, rdt[i]);
		}

		// get velocity
		calV0Velocity();

		// calVelocity for refractor i reads the results for refractor i - 1, so the refractors
		// must be processed from the top down.
		velx = new float[ns];
		vel = new float[nRfrs][ns];
		h = new float[nRfrs][ns];
		for (int i = 0; i < nRfrs; i++) {
			calVelocity(i, ns, stt, sdt, velx, vel, h);
		}
		rvelx = new float[nnr];
		rvel = new float[nRfrs][nnr];
		rh = new float[nRfrs][nnr];
		for (int i = 0; i < nRfrs; i++) {
			calVelocity(i, nnr, rtt, rdt, rvelx, rvel, rh);
		}
		// Each receiver's velocity and thickness become the mean of its own value and the
		// shot-based value interpolated at the receiver x.
		for (int i = 0; i < nRfrs; i++) {
			for (int j = 0; j < nnr; j++) {
				float rcvx = rvelx[j];
				float tmp = interp(ns, velx, vel[i], rcvx);
				rvel[i][j] = (rvel[i][j] + tmp) / 2;
				tmp = interp(ns, velx, h[i], rcvx);
				rh[i][j] = (rh[i][j] + tmp) / 2;
			}
		}

		// output
		try {

			// The file is written from the shot-based values only; write failures are printed
			// rather than thrown, while read errors above reach the caller.
			outputLayerModel(ns, stt, velx, vel, h);

		}
		catch (Exception ex) {
			Debug.printStackTrace(ex);
		}

	}


	/**
	 * output layer model
	 */
	private void outputLayerModel(int ns, ShotTravelTime[] stt,
								  float[] velx, float[][] vel, float[][] h)
		throws Exception {

		// Looks for the shot interval that holds xmin. While dxr is positive, xmin lies left of
		// every shot, so idx0 stays -1; likewise idxm stays ns.
		int idx0 = -1;
		for (int i = 0; i < ns - 1; i++) {
			if (xmin >= velx[i] && xmin < velx[i + 1]) {
				idx0 = i;
				break;
			}
		}
		int idxm = ns;
		for (int i = ns - 1; i > 0; i--) {
			if (xmax <= velx[i] && xmax > velx[i - 1]) {
				idxm = i;
				break;
			}
		}
		// Example: shots at 0, 10 and 20 with xmin -40 and xmax 60 give idx0 -1, idxm 3, npts 5
		// and outx -40, 0, 10, 20, 60.
		int npts = idxm - idx0 + 1;
		float[] outx = new float[npts];
		outx[0] = xmin;
		outx[npts - 1] = xmax;
		for (int i = idx0 + 1; i < idxm; i++) {
			outx[i - idx0] = velx[i];
		}
		float[] shotx = new float[ns];
		float[] shotz = new float[ns];
		for (int i = 0; i < ns; i++) {
			shotx[i] = stt[i].sx;
			shotz[i] = stt[i].sz;
		}
		float[] outz = new float[npts];
		// Surface z at each output x; interp holds it flat beyond the end shots.
		for (int i = 0; i < npts; i++) {
			outz[i] = interp(ns, shotx, shotz, outx[i]);
		}




		// Thicknesses are added to z, so larger z is deeper. zmax starts as the deepest shot
		// bottom, is padded by half the z range and rounded; zmin is the smallest shot z minus 20.
		zmin = stt[0].sz;
		zmax = stt[0].sz;
		for (int i = 0; i < ns; i++) {
			if (stt[i].sz < zmin) {
				zmin = stt[i].sz;
			}
			float th = 0;
			for (int j = 0; j < nRfrs; j++) {
				th += h[j][i];
			}
			if (th + stt[i].sz > zmax) {
				zmax = th + stt[i].sz;
			}
		}
		zmax = Math.round(zmax + (zmax - zmin) / 2);
		zmin = zmin - 20;

		FileWriter fw = new FileWriter(outFileName);
		PrintWriter pw = new PrintWriter(fw);

		// The file holds a line with the boundary count nRfrs + 1 and 1, then a line with the x
		// and z bounds. Each boundary follows as a point count plus one x, z, velocity line per
		// point; the first boundary is the surface, carrying V0.
		pw.println("" + (nRfrs + 1) + " 1");
		pw.println("" + xmin + " " + zmin + " " + xmax + " " + zmax);

		pw.println("" + npts);
		for (int j = 0; j < npts; j++) {
			pw.println("" + outx[j] + "  " + outz[j] + "  " + getV0At(outx[j]));
		}

		for (int i = 0; i < nRfrs; i++) {

			pw.println("" + npts);
			for (int j = 0; j < npts; j++) {
				float v = interp(ns, velx, vel[i], outx[j]);
				float hh = interp(ns, velx, h[i], outx[j]);

				// outz is updated in place, so each refractor's depth is the boundary above it
				// plus its own thickness.
				outz[j] += hh;

				pw.println("" + outx[j] + "  " + outz[j] + "  " + v);
			}
		}

		pw.close();
		fw.close();

	}

	/**
	 * calculate delay time
	 * shots without a delay time are filled from neighbouring shots
	 */
	private void calDelayTime(int nrfr, ShotTravelTime[] stt, float[] dtime) {
		// Suppose picks follow t = D_src + D_rcv + distance / v. Between shots i and j, receivers
		// beyond i differ in time by d_ji = D_j - D_i + |x_i - x_j| / v. The reciprocal time is
		// t_ji = D_j + D_i + |x_i - x_j| / v, so (t_ji - d_ji) / 2 = D_i. Each shot's delay is the
		// mean of this over its usable partner shots.
		int ns = stt.length;
		for (int i = 0; i < ns; i++) {

			if (statusBar != null) {
				statusBar.setProgressValue((i + 1f) / (float) ns);
			}

			dtime[i] = 0;
			int count = 0;
			float sx = stt[i].sx;
			// with [0:i-1]
			for (int j = 0; j < i; j++) {
				// Only receivers on the far side of shot i from shot j count. A non-positive mean
				// difference, including the -1000 meaning no shared pick, drops the partner.
				float d_ji = getDiffTime(stt[j], stt[i], 1, nrfr + 1);
				if (!(d_ji <= 0)) {
					// A non-positive time at source i counts as missing, so the extrapolated time
					// is tried before the partner is dropped.
					float tji = stt[j].getTimeAt(sx, nrfr + 1);
					if (tji <= 0) {
						tji = stt[j].getExtTimeAt(sx, nrfr + 1);
					}
					if (tji <= 0)
						continue;
					dtime[i] += (tji - d_ji) / 2;
					count++;
				}
			}
			// with [i+1:ns-1]
			for (int j = i + 1; j < ns; j++) {
				float d_ji = getDiffTime(stt[j], stt[i], -1, nrfr + 1);
				if (!(d_ji <= 0)) {
					float tji = stt[j].getTimeAt(sx, nrfr + 1);
					if (tji <= 0) {
						tji = stt[j].getExtTimeAt(sx, nrfr + 1);
					}
					if (tji <= 0)
						continue;
					dtime[i] += (tji - d_ji) / 2;
					count++;
				}
			}
			// dtime determined
			if (count > 0)
				dtime[i] = dtime[i] / count;

		}


		// Shots before the first positive delay copy it, and shots after the last positive delay
		// copy that one. Interior gaps are interpolated by x. Example: delays 0, 5, 0, 9, 0 at x
		// 0, 10, 20, 30, 40 become 5, 5, 7, 9, 9.
		int idx = 0;
		for (int i = 0; i < ns; i++) {
			if (dtime[i] > 0) {
				idx = i;
				break;
			}
		}

		for (int i = 0; i < idx; i++) {
			dtime[i] = dtime[idx];
		}

		for (int i = 0; i < ns; i++) {
			if (dtime[i] > 0) {
				idx = i;
			}
		}
		for (int i = ns - 1; i > idx; i--) {
			dtime[i] = dtime[idx];
		}
		// Interpolates between the already filled left neighbour and the next positive delay;
		// coinciding x positions take the right value.
		for (int i = 1; i < ns - 1; i++) {
			if (dtime[i] <= 0) {
				idx = 0;
				for (int j = i + 1; j < ns; j++) {
					if (dtime[j] > 0) {
						idx = j;
						break;
					}
				}
				if (idx != 0) {
					float a = (stt[i].sx - stt[i - 1].sx) /
						(stt[idx].sx - stt[i - 1].sx);
					if (stt[idx].sx == stt[i - 1].sx) {
						a = 1;
					}
					dtime[i] = dtime[i - 1] * (1 - a) + dtime[idx] * a;

				}
			}
		}

	}


	/**
	 * Calculate first layer velocity
	 */
	private void calV0Velocity() {
		v0x = new float[ns];
		v0 = new float[ns];
		boolean[] hasPick = new boolean[ns];
		for (int i = 0; i < ns; i++) {
			v0[i] = 0;

		}
		// Each shot's V0 is the mean of x-y distance over time for its receivers with a refractor
		// index of 0 or less.
		for (int i = 0; i < ns; i++) {
			float sx = stt[i].sx;
			float sy = stt[i].sy;
			v0x[i] = sx;

			int count = 0;
			for (int j = 0; j < stt[i].nr; j++) {
				if (stt[i].refra[j] <= 0) {
					float rx = stt[i].rx[j];
					float ry = stt[i].ry[j];
					v0[i] += (float) Math.sqrt((rx - sx) * (rx - sx) +
											   (ry - sy) * (ry - sy)) /
						stt[i].rt[j];
					count++;
				}
			}
			if (count > 0) {
				v0[i] = v0[i] / count;
				hasPick[i] = true;
			}
			// With a header V0, every shot takes topV0, so the interpolation below changes
			// nothing.
			if (hasV0) {
				v0[i] = topV0;
				hasPick[i] = true;
			}
		}
		// Shots without direct arrivals take values interpolated from the other shots.
		int nPick = 0;
		float[] px = new float[ns];
		float[] pv = new float[ns];
		for (int i = 0; i < ns; i++) {
			if (hasPick[i]) {
				px[nPick] = v0x[i];
				pv[nPick] = v0[i];
				nPick++;
			}
		}
		// If no shot has a pick, v0 stays zero before smoothing.
		if (nPick > 0) {
			for (int i = 0; i < ns; i++) {
				if (!hasPick[i]) {
					v0[i] = interp(nPick, px, pv, v0x[i]);
				}
			}
		}
		// smooth V0 velocity
		smooth(v0, ns, 3);
	}

	/**
	 * Calculate first layer velocity -- old algorithm
	 */
	private void calV0Velocity_old() {

		float x0 = stt[0].sx;
		float xm = stt[ns - 1].sx;
		float dx = (xm - x0) / (ns - 1) / 4;

		int nv = (int) ( (xm - x0) / dx + 1);
		float[] v = new float[nv];
		float[] vcount = new float[nv];
		for (int i = 0; i < nv; i++) {
			v[i] = 0;
			vcount[i] = 0;
		}

		for (int i = 0; i < ns; i++) {
			float xs = stt[i].sx;

			for (int j = 0; j < stt[i].nr - 2; j++) {
				if (stt[i].refra[j] <= 0) {
					float x1 = stt[i].rx[j];
					for (int k = j + 2; k < stt[i].nr; k++) {
						if (stt[i].refra[k] <= 0) {
							float x2 = stt[i].rx[k];
							// Pairs of direct-arrival receivers at least two apart, on the same
							// side of the source, give |dx / dt|. It is added to the bin at their
							// midpoint; bins are a quarter of the mean shot spacing wide.
							if ( (x1 - xs) * (x2 - xs) < 0) {
								continue;
							}
							float vtmp = Math.abs( (x1 - x2) /
												  (stt[i].rt[j] -
												   stt[i].rt[k]));
							int idx = Math.round( ( (x1 + x2) / 2 - x0) / dx);
							if (idx >= 0 && idx < nv) {
								v[idx] += vtmp;
								vcount[idx]++;
							}
						}
					}
				}
			}
		}

		// Non-empty bins are packed to the front, and vcount is reused for each bin's x, so v and
		// vcount become the interpolation table.
		int counter = 0;
		for (int i = 0; i < nv; i++) {
			if (vcount[i] > 0.1f) {
				v[counter] = v[i] / vcount[i];
				vcount[counter++] = x0 + i * dx;
			}
		}

		v0x = new float[ns];
		v0 = new float[ns];
		for (int i = 0; i < ns; i++) {
			v0x[i] = stt[i].sx;
			v0[i] = interp(counter, vcount, v, v0x[i]);
		}


		// smooth V0 velocity
		smooth(v0, ns, 8);
	}

	/**
	 * Moving average over i - ism to i + ism, clipped at the ends; results go to a copy first, so
	 * only original values are averaged. Example: 0, 0, 9 with ism 1 gives 0, 3, 4.5.
	 */
	private void smooth(float[] data, int size, int ism) {
		float[] sdata = new float[size];

		for (int i = 0; i < size; i++) {
			float sum = 0;
			int id1 = i - ism;
			if (id1 <= 0)
				id1 = 0;
			int id2 = i + ism;
			if (id2 > size - 1)
				id2 = size - 1;
			for (int j = id1; j <= id2; j++) {
				sum += data[j];
			}
			sdata[i] = sum / (id2 - id1 + 1);
		}

		for (int i = 0; i < size; i++) {
			data[i] = sdata[i];
		}
	}

	/**
	 * Calculate layer velocity
	 */
	private void calVelocity(int nrfr, int ns,
							 ShotTravelTime[] stt, float[][] sdt,
							 float velx[], float vel[][], float h[][]) {
		// The shots are sorted, so x0 and xm are the smallest and largest source x; bins are one
		// eighth of the mean shot spacing wide.
		float x0 = stt[0].sx;
		float xm = stt[ns - 1].sx;
		float dx = (xm - x0) / (ns - 1) / 8;

		int nv = (int) ( (xm - x0) / dx + 1);
		float[] v = new float[nv];
		float[] vcount = new float[nv];
		for (int i = 0; i < nv; i++) {
			v[i] = 0;
			vcount[i] = 0;
		}

		for (int i = 0; i < ns; i++) {
			float x1 = stt[i].sx;
			for (int j = 0; j < ns; j++) {
				if (j == i)continue;
				float x2 = stt[j].sx;

				int idx = Math.round( ( (x1 + x2) / 2 - x0) / dx);
				// Each ordered shot pair with a pick on refractor nrfr + 1 at the other source
				// yields distance over (time minus both delays). The result is binned at the
				// pair's midpoint.
				if (stt[i].getTimeAt(x2, nrfr + 1) > 0) {
					float vtmp = Math.abs(x2 - x1) /
										  (stt[i].getTimeAt(x2, nrfr + 1) -
										   sdt[nrfr][i] - sdt[nrfr][j]);
					v[idx] += vtmp;
					vcount[idx]++;
				}
			}
		}

		int counter = 0;
		for (int i = 0; i < nv; i++) {
			if (vcount[i] > 0.1f) {
				v[counter] = v[i] / vcount[i];
				vcount[counter++] = x0 + i * dx;
			}
		}

		for (int i = 0; i < ns; i++) {
			float sx = stt[i].sx;
			velx[i] = sx;
			vel[nrfr][i] = interp(counter, vcount, v, sx);

			// The layer above uses V0 for the first refractor and the previous refractor's
			// velocity otherwise. It is capped at 95% of this refractor's velocity so the square
			// root stays real.
			float vtop;
			if (nrfr == 0) {
				vtop = getV0At(sx);
			}
			else {
				vtop = vel[nrfr - 1][i];
			}

			if (vtop > vel[nrfr][i] * 0.95f) {
				vtop = vel[nrfr][i] * 0.95f;
			}

			// cosang is the cosine of the critical angle. Example: vtop 500 and v 1000 give 0.866;
			// with a delay of 0.01 the thickness is 0.01 * 500 / 0.866, about 5.77.
			float cosang = (float) Math.sqrt(1 - vtop * vtop / vel[nrfr][i] /
											 vel[nrfr][i]);
			// Delays add up with depth, so a deeper layer's own delay is the difference from the
			// refractor above; a negative difference falls back to half that refractor's delay.
			float dtime;
			if (nrfr == 0) {
				dtime = sdt[nrfr][i];
			}
			else {
				dtime = sdt[nrfr][i] - sdt[nrfr - 1][i];
			}
			if (dtime < 0) {
				dtime = sdt[nrfr - 1][i] * 0.5f;
			}
			h[nrfr][i] = dtime * vtop / cosang;
		}


		smooth(vel[nrfr], ns, 8);

		smooth(h[nrfr], ns, 8);

	}

	/**
	 * interpolate
	 */
	float interp(int np, float[] x, float[] y, float xi) {
		// Linear interpolation over ascending x, holding the end values outside the range; the
		// first segment that brackets xi is used. Example: x 0, 10 and y 2, 4 at xi 2.5 give 2.5.
		int i, id = 0;
		float a;

		float retValue = 0;
		if (xi < x[0]) {
			retValue = y[0];
			return retValue;
		}
		if (xi > x[np - 1]) {
			retValue = y[np - 1];
			return retValue;
		}

		for (i = 0; i < np - 1; i++) {
			if ( (xi >= x[i]) && (xi <= x[i + 1])) {
				id = i;
				break;
			}
		}

		a = (xi - x[id]) / (x[id + 1] - x[id]);
		// Coinciding points take the right-hand value.
		if (x[id + 1] == x[id])
			a = 1;
		retValue = y[id] * (1 - a) + y[id + 1] * a;

		return retValue;

	}

	/**
	 * get V0 at x. Assume that v0x is ascending
	 */
	private float getV0At(float x) {
		// Same interpolation as interp over v0x and v0; it returns 0 only when no segment brackets
		// x.
		float retValue = 0;
		int n = v0.length;
		if (x < v0x[0]) {
			return v0[0];
		}
		if (x > v0x[n - 1]) {
			return v0[n - 1];
		}

		for (int i = 0; i < n - 1; i++) {
			if ( (x >= v0x[i]) && (x <= v0x[i + 1])) {
				float a = (x - v0x[i]) / (v0x[i + 1] - v0x[i]);
				if (v0x[i + 1] == v0x[i]) {
					a = 1;
				}
				retValue = v0[i] * (1 - a) + v0[i + 1] * a;
				break;
			}
		}
		return retValue;
	}

	/**
	 * Get mean difference time between two shots (stt1 time - stt2 time)
	 * at the receivers of stt2
	 * iflag :  1 only receivers not left of the stt2 source
	 *         -1 only receivers not right of the stt2 source
	 *         otherwise all receivers
	 * nrfr : refractor index
	 */
	private float getDiffTime(ShotTravelTime stt1, ShotTravelTime stt2,
							  int iflag, int nrfr) {
		// -1000 marks no shared pick; callers treat any non-positive result as unusable.
		float retValue = -1000;
		int count = 0;

		float[] rx = stt2.rx;
		float[] rt = stt2.rt;
		float sx = stt2.sx;
		int nr = stt2.nr;

		float diffTime = 0;
		for (int i = 0; i < nr; i++) {
			// Only stt2 picks on the given refractor count, and non-positive stt1 times are left
			// out.
			if (stt2.refra[i] != nrfr)continue;
			if (iflag == 1 && (rx[i] < sx))continue;
			if (iflag == -1 && (rx[i] > sx))continue;
			float ttime = stt1.getTimeAt(rx[i], nrfr);
			if (ttime > 0) {
				diffTime += ttime - rt[i];
				count++;
			}
		}
		if (count > 0) {
			retValue = diffTime / count;
		}
		return retValue;
	}


	/**
	 * convert 2d first break travel time to 3d format
	 * output source and receiver positions, travel times and refractor indices
	 */
	private void convert2Dto3D(ShotTravelTime[] stt, String outFileName) throws
		Exception {
		// Writes a header with the shot count, then per shot a line of index, receiver count, x,
		// 0.0 and z. Each shot is followed by one line per receiver: index, x, 0.0, z, time and
		// refractor index.
		FileWriter fw = new FileWriter(outFileName);
		PrintWriter pw = new PrintWriter(fw);

		int ns = stt.length;
		pw.println("" + (ns) + "    1");

		for (int i = 0; i < ns; i++) {
			int nr = stt[i].nr;
			pw.println("" + i + "    " + nr + "   " + stt[i].sx + "   " +
					   "0.0" + "  " + stt[i].sz);

			for (int j = 0; j < nr; j++) {
				pw.println("" + j + "   " + stt[i].rx[j] + "   " + "0.0" +
						   "  " + stt[i].rz[j] + "   " + stt[i].rt[j] + "   " +
						   stt[i].refra[j]);
			}
		}
		pw.close();
		fw.close();
	}

	/**
	 * read first break travel time
	 */
	private boolean hasV0 = false;
	/**
	 * The optional third header value; only a value above 300 sets hasV0. That shifts every
	 * refractor index up by one and forces V0 to topV0.
	 */
	private float topV0 = 0;
	/**
	 * The header holds the shot count, a skipped field and an optional V0. Each shot then has an
	 * index and count line, a source line of x z or x y z, and receiver lines of index, x,
	 * optional y, z, time and refractor. Afterwards come dxr, the x bounds and the sorted gathers,
	 * in that order since each needs the earlier.
	 */
	private void readTravelTime() throws Exception {
		boolean is3D = false;
		FileReader fr = new FileReader(travelTimeFile);
		BufferedReader br = new BufferedReader(fr);
		try {

		StringTokenizer stk;
		stk = new StringTokenizer(br.readLine());
		ns = Integer.parseInt(stk.nextToken());
		stt = new ShotTravelTime[ns];
		stk.nextToken();  // skip second header field
		if (stk.hasMoreTokens()) {
			topV0 = Float.parseFloat(stk.nextToken());
			if (topV0 > 300) {
				hasV0 = true;
			}
		}

		for (int i = 0; i < ns; i++) {
			stt[i] = new ShotTravelTime();

			stk = new StringTokenizer(br.readLine());
			stk.nextToken();   // skip index
			int nr = Integer.parseInt(stk.nextToken());

			// read source pos
			stk = new StringTokenizer(br.readLine());
			// Three values on the source line mean that shot's receiver lines also carry y.
			int n = stk.countTokens();
			if (n == 3) {
				is3D = true;
			}
			else {
				is3D = false;
			}
			stt[i].sx = Float.parseFloat(stk.nextToken());
			stt[i].sy = 0;
			if (is3D) {
				stt[i].sy = Float.parseFloat(stk.nextToken());
			}
			stt[i].sz = Float.parseFloat(stk.nextToken());
			stt[i].nr = nr;
			stt[i].rx = new float[nr];
			stt[i].ry = new float[nr];
			stt[i].rz = new float[nr];
			stt[i].rt = new float[nr];
			stt[i].refra = new int[nr];
			// read receiver pos and travel time
			for (int j = 0; j < nr; j++) {
				stk = new StringTokenizer(br.readLine());

				stk.nextToken(); // skip index

				stt[i].rx[j] = Float.parseFloat(stk.nextToken());
				stt[i].ry[j] = 0;
				if (is3D) {
					stt[i].ry[j] = Float.parseFloat(stk.nextToken());
				}
				stt[i].rz[j] = Float.parseFloat(stk.nextToken());
				stt[i].rt[j] = Float.parseFloat(stk.nextToken());
				stt[i].refra[j] = Integer.parseInt(stk.nextToken());

				if (hasV0) {
					stt[i].refra[j]++;
				}
				if (stt[i].refra[j] > nRfrs) {
					nRfrs = stt[i].refra[j];
				}
			}
			// With a header V0, up to seven receivers centred on the one nearest the source are
			// marked as direct arrivals.
			if (hasV0) {
				// set refra[j] = 0 for near receivers
				float minOffset = (float) 1e20;
				int idx = 0;
				for (int j = 0; j < nr; j++) {
					if (Math.abs(stt[i].sx - stt[i].rx[j]) < minOffset) {
						minOffset = Math.abs(stt[i].sx - stt[i].rx[j]);
						idx = j;
					}
				}
				for (int j = Math.max(0, idx - 3); j <= Math.min(nr - 1, idx + 3); j++) {
					stt[i].refra[j] = 0;
				}
			}
		}
		}
		finally {
			br.close();
			fr.close();
		}

		// receiver density
		int nr = stt[0].nr;
		float[] rx = stt[0].rx;
		// First-shot spacings within 30% of the mean spacing are compared with the first such
		// spacing. Unless half the receiver count match it within 10%, the mean is used. Example:
		// receivers at 0, 10, 20, 30, 40 give 10.
		float esdx = Math.abs(rx[nr - 1] - rx[0]) / (nr - 1);
		int count = 0;
		for (int j = 1; j < nr; j++) {
			float dx = Math.abs(rx[j] - rx[j - 1]);
			if (dx < 0.7f * esdx)continue;
			if (dx > 1.3f * esdx)continue;
			if (count == 0)dxr = dx;
			if (dx > 0.9f * dxr && dx < 1.1f * dxr) {
				count++;
			}
		}
		if (count < nr / 2) {
			dxr = esdx;
		}

		// get min and max coords of shots and receivers
		xmin = stt[0].sx;
		xmax = stt[0].sx;
		for (int i = 0; i < ns; i++) {
			if (stt[i].sx < xmin) {
				xmin = stt[i].sx;
			}
			else if (stt[i].sx > xmax) {
				xmax = stt[i].sx;
			}
			for (int j = 0; j < stt[i].nr; j++) {
				if (stt[i].rx[j] < xmin) {
					xmin = stt[i].rx[j];
				}
				else if (stt[i].rx[j] > xmax) {
					xmax = stt[i].rx[j];
				}
			}
		}
		xmin -= 4 * dxr;
		xmax += 4 * dxr;

		// sort travel time
		sortTravelTime(stt);

		// get receiver travel time
		rtt = getRcvTravelTime(stt);
		// Receiver gathers are sorted by receiver x too, since interp and calVelocity expect
		// ascending x.
		sortTravelTime(rtt);
	}

	/**
	 * sort travel time
	 */
	private void sortTravelTime(ShotTravelTime[] stt) {
		// Exchange sort by source x, in place.
		int size = stt.length;

		for (int i = 0; i < size - 1; i++) {
			for (int j = i + 1; j < size; j++) {
				if (stt[j].sx < stt[i].sx) {
					ShotTravelTime ttmp = stt[i];
					stt[i] = stt[j];
					stt[j] = ttmp;
				}
			}
		}
	}

	/**
	 * build receiver gathers from the shot travel times
	 */
	private ShotTravelTime[] getRcvTravelTime(ShotTravelTime[] stt) throws
		Exception {

		// count receiver number nnr
		int nn = (int) ( (xmax - xmin) * 1.2 / dxr); // assume range is 20% greater than acquired
		float[] rrx = new float[nn], rry = new float[nn];
		int[] rns = new int[nn];
		for (int i = 0; i < nn; i++) {
			rrx[i] = 0;
			rns[i] = 0;
		}

		nnr = 0;
		for (int i = 0; i < ns; i++) {
			float[] rx = stt[i].rx;
			float[] ry = stt[i].ry;
			int nr = stt[i].nr;
			for (int j = 0; j < nr; j++) {
				float xx = rx[j];
				float yy = ry[j];
				// check if exists
				boolean bound = false;
				// A receiver within 0.2 * dxr of a known position is counted there, first match
				// winning; otherwise it starts a new position.
				for (int k = 0; k < nnr; k++) {
					if (Math.abs(xx - rrx[k]) < dxr * 0.2f) {
						rns[k]++;
						bound = true;
						break;
					}
				}

				if (!bound) {
					rrx[nnr] = xx;
					rry[nnr] = yy;
					rns[nnr]++;
					nnr++;
				}
			}
		}

		// allocate memory
		int[] count = new int[nnr];
		ShotTravelTime[] rtt = new ShotTravelTime[nnr];
		for (int i = 0; i < nnr; i++) {
			int rnr = rns[i];

			rtt[i] = new ShotTravelTime();

			rtt[i].nr = rnr;
			rtt[i].sx = rrx[i];
			rtt[i].sy = rry[i];
			rtt[i].rx = new float[rnr];
			rtt[i].ry = new float[rnr];
			rtt[i].rz = new float[rnr];
			rtt[i].rt = new float[rnr];
			rtt[i].refra = new int[rnr];

			count[i] = 0;
		}

		// assign travel time to each receiver
		for (int i = 0; i < ns; i++) {
			for (int j = 0; j < stt[i].nr; j++) {
				float xx = stt[i].rx[j];
				int idx = 0;
				// find k such that rrx[k] is near xx
				for (int k = 0; k < nnr; k++) {
					// The same first-match rule finds each position again, so the fill counts
					// match rns.
					if (Math.abs(xx - rrx[k]) < dxr * 0.2f) {
						idx = k;
						break;
					}
				}

				int ic = count[idx];
				// Roles swap: the shot becomes the receiver, keeping the pick's time and refractor
				// index. sz ends up holding the last merged receiver's z.
				rtt[idx].sz = stt[i].rz[j];
				rtt[idx].rx[ic] = stt[i].sx;
				rtt[idx].ry[ic] = stt[i].sy;
				rtt[idx].rz[ic] = stt[i].sz;
				rtt[idx].rt[ic] = stt[i].rt[j];
				rtt[idx].refra[ic] = stt[i].refra[j];

				count[idx]++;
			}
		}

		return rtt;
	}


	/**
	 * Runs the whole build on fixed file names without a status bar.
	 */
	public static void main(String[] args) throws Exception {

		DelayTime dt = new DelayTime("test_1layer.dtt", "test_1layer.mlay",
									 null);
	}

}
