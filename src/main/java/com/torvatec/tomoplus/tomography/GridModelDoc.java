package com.torvatec.tomoplus.tomography;

import com.torvatec.Debug;
import com.torvatec.util.DataRound;
import com.torvatec.util.DistanceUnit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * The data model of a grid velocity model.
 *
 * The model file is loaded when run() is called.
 */
public class GridModelDoc {
	public String name;
	public String vname;
	// Information from data point file
	private String fileName;
	private int nx;
	private int nz;
	private DistanceUnit distanceUnit;
	private float dx;
	private float dz;
	private float x0;
	private float z0;
	private float grid[][];
	private float minVelocity;
	private float maxVelocity;
	public float minColorVelocity;
	public float maxColorVelocity;
	public float airVelocity;
	public float traceInterval; //dx
	public float traceMinX; //x0
	public boolean invertPlot;
	// Listener
	private Listener listener;

	public GridModelDoc(String name,String vname) {
		this.name = name;
		this.vname = vname;
	}

	public void run(String fileName, Listener listener) throws Exception {
		// Save input argument
		this.fileName = fileName;
		this.listener = listener;

		// Load the model
		if (!loadData(fileName)) {
			return;
		}

		// Initialize the air velocity
		invertPlot = false;
		// Relies on loadData having set distanceUnit and grid. Unit 0 takes the top-left cell as
		// the air velocity. Units 1 to 3 use the speed of sound in that unit's velocity scale, and
		// any other unit value leaves airVelocity unchanged.
		if (distanceUnit.getValue() == 0) {
			airVelocity = grid[0][0];
		} else if (distanceUnit.getValue() == 1) {
			airVelocity = 340.0f;
		} else if (distanceUnit.getValue() == 2) {
			airVelocity = 1116.0f;
		} else if (distanceUnit.getValue() == 3) {
			airVelocity = 0.34f; //0.34 mm/ns = 0.34 m/us = 340 m/s
		}
	}

	/**
	 * Clean up
	 */
	public void dispose() {
		name = null;
		fileName = null;
		grid = null;
		distanceUnit = null;
	}

	public float getDx() {
		return dx;
	}

	public float getDz() {
		return dz;
	}

	public float[][] getGrid() {
		return grid;
	}

	public float getMinVelocity() {
		return minVelocity;
	}

	public float getMaxVelocity() {
		return maxVelocity;
	}

	public int getNx() {
		return nx;
	}

	public int getNz() {
		return nz;
	}

	/**
	 * While invertPlot is set, XMin and XMax swap, so XMin is greater than XMax and the axis runs
	 * right to left.
	 */
	public float getXMax() {
		if (invertPlot) {
			return x0;
		}
		return x0 + dx * (float) nx;
	}

	public float getXMin() {
		if (invertPlot) {
			return (x0 + dx * (float) nx);
		}
		return x0;
	}

	public float getZMax() {
		return z0 + dz * (float) nz;
	}

	public float getZMin() {
		return z0;
	}

	public DistanceUnit getDistanceUnit() {
		return distanceUnit;
	}

	public float getVelocity(float x, float z) {
		// Offsets are measured from getXMin, so they follow inversion together with the mirrored
		// grid columns. Indices are floored and clamped to the last cell, e.g. x0=0, dx=2, x=5
		// gives ix=2. Math.abs maps points before the origin onto the mirrored cells after it.
		int ix = (int) Math.abs(((x - getXMin()) / dx));
		int iz = (int) Math.abs(((z - z0) / dz));
		if (ix < 0) {
			ix = 0;
		}
		if (iz < 0) {
			iz = 0;
		}
		if (ix >= nx) {
			ix = nx - 1;
		}
		if (iz >= nz) {
			iz = nz - 1;
		}
		return grid[ix][iz];
	}

	public void invertPlot() {
		float temp;
		invertPlot = !invertPlot;
		// Mirrors the columns in place, so calling this twice restores the grid. For nx=5 it swaps
		// 0 with 4 and 1 with 3, and the middle column stays.
		int nx0 = nx / 2;
		for (int ix = 0; ix < nx0; ++ix) {
			for (int iz = 0; iz < nz; ++iz) {
				temp = grid[ix][iz];
				grid[ix][iz] = grid[nx - 1 - ix][iz];
				grid[nx - 1 - ix][iz] = temp;
			}
		}
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Load data from data point file specified by file name.
	 *
	 * The header line holds the whitespace separated values
	 * nx nz dx [dz] x0 z0 unit, followed by the grid values.
	 *
	 * @param fileName
	 *            file name
	 * @return true if successful, otherwise false
	 */
	public boolean loadData(String fileName) throws Exception {
		File file = new File(fileName);
		if (!file.exists()) {
			JOptionPane.showMessageDialog(null, fileName + " does not exist.");
			return false;
		}
		if (!file.canRead()) {
			JOptionPane.showMessageDialog(null, fileName + " can not be read.");
			return false;
		}
		// see file to make sure it isn't a directory
		if (file.isDirectory()) {
			JOptionPane.showMessageDialog(null, fileName + " is dirctory.");
			return false;
		}

		// Notify load grid model is started
		if (listener != null) {
			listener.statusUpdate(0.0f, " Loading Grid MOdel ...");
		}

		// Open the file
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			try {

			// Read file line by line.
			String line = null;
			StringTokenizer tokenizer = null;

			// Read header
			line = reader.readLine();
			// A missing header makes readLine return null, which throws here and is handled by the
			// catch below.
			tokenizer = new StringTokenizer(line);
			int m = tokenizer.countTokens();
			nx = Integer.parseInt(tokenizer.nextToken().trim());
			nz = Integer.parseInt(tokenizer.nextToken().trim());
			traceInterval = Float.parseFloat(tokenizer.nextToken().trim());
			// Seven tokens means dz is given. Any other count takes dz equal to dx. A dz differing
			// by more than 0.1 only warns and loading continues.
			if (m == 7){ //has dx and dz
				dz = Float.parseFloat(tokenizer.nextToken().trim());
				if (Math.abs(dz - traceInterval) > 0.1f) {
					System.err.println("Warning: dx = " + traceInterval + ", dz = " + dz);
					System.err.println("Current Algorithm only handles dx=dz initial model");
					Debug.printMessage("Warning: dx = " + traceInterval + ", dz = " + dz + "\n"
							+ "Current Algorithm only handles dx=dz initial model");
				}
			}
			else{
				dz = traceInterval;
			}
			traceMinX = Float.parseFloat(tokenizer.nextToken().trim());
			z0 = Float.parseFloat(tokenizer.nextToken().trim());
			int iunit = Integer.parseInt(tokenizer.nextToken().trim());
			distanceUnit = new DistanceUnit(iunit);
			dx = traceInterval;
			x0 = traceMinX;
			// Continue to read the grid model
			grid = new float[nx][nz];
			// Starting at the infinities lets the first value set both limits.
			minVelocity = Float.POSITIVE_INFINITY;
			maxVelocity = Float.NEGATIVE_INFINITY;

			// Read grid vs. depth (z) (first column)
			for (int iz = 0; iz < nz; iz++) {
				if (listener != null)
					listener.statusUpdate(((float) (1 + iz)) / (float) (nz));
				// Read a line
				int ix = 0;
				while (ix < nx) {
					line = reader.readLine();
					// Skip null line
					if (line == null || line.trim().length() == 0)
						break;
					// Read values from a line
					tokenizer = new StringTokenizer(line);
					while (tokenizer.hasMoreTokens()) {
						float v = Float.parseFloat(tokenizer.nextToken().trim());
						grid[ix++][iz] = v;
						if (minVelocity > v)
							minVelocity = v;
						if (maxVelocity < v)
							maxVelocity = v;
					}
				}
			}
			} finally {
				reader.close();
			}

			// Get data minimum and maximum
			if (minVelocity > 2.0f) {
				DataRound r = new DataRound();
				minColorVelocity = r.roundDown(minVelocity);
				maxColorVelocity = r.roundUp(maxVelocity);
			}
		} catch (Exception e) {
			// Any read or parse failure drops the grid and returns false. Header fields may
			// already hold the partly parsed values.
			grid = null;
			Debug.printStackTrace(e);
			if (listener != null)
				listener.statusUpdate(0.0f, " ");
			return false;
		}

		// Notify load grid model is finished
		if (listener != null)
			listener.statusUpdate(0.0f, " Loading Grid Model has been completed");

		return true;
	}


	public static interface Listener {
		public void statusUpdate(float percentage);

		public void statusUpdate(float percentage, String message);
	}
}
