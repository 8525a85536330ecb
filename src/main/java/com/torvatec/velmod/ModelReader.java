/*
 * Parses a gridded velocity model file entirely inside its constructor and leaves the results in
 * public fields. The first line is a header giving grid size, spacing, origin and a unit code; the
 * following lines supply nx velocities per depth row, for nz rows. Any read or parse failure is
 * shown in an error dialog and leaves initVelocity null, which callers can test for.
 */
package com.torvatec.velmod;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * This class reads a gridded velocity model from a file.
 * 
 */
public class ModelReader {
	public float initVelocity[][];
	public float xMin;
	public float xMax;
	public float zMin;
	public float zMax;
	public float dx;
	public float dz;
	public int nx;
	public int nz;
	public int iunit;
	public float minVelocity;
	public float maxVelocity;

	ModelReader(String a_fname, int type, StatusBar listener) {
		try (BufferedReader fin = new BufferedReader(new FileReader(a_fname))) {
			String line = null;
			StringTokenizer arg = null;

			line = fin.readLine();
			arg = new StringTokenizer(line);
			int ntokens = arg.countTokens();

			nx = Integer.parseInt(arg.nextToken());
			nz = Integer.parseInt(arg.nextToken());
			dx = Float.parseFloat(arg.nextToken());
			// A 7-token header is nx nz dx dz xMin zMin iunit; a 6-token header omits dz, which
			// then equals dx, so "100 50 25 0 0 1" gives dx = dz = 25.
			if (ntokens == 7) { // header carries its own dz
				dz = Float.parseFloat(arg.nextToken());
			} else {
				dz = dx;
			}
			xMin = Float.parseFloat(arg.nextToken());
			zMin = Float.parseFloat(arg.nextToken());
			iunit = Integer.parseInt(arg.nextToken());
			if (iunit == 0)
				iunit = 1;

			if (type == 1) {
				// This scaling happens before zMax is computed, so zMax uses the scaled spacing.
				dz = dz * 1000;
			}

			// Determine x- and z-max
			xMax = xMin + (dx * nx);
			// Each extent is origin plus count times spacing: with xMin 0, dx 25 and nx 100, xMax
			// is 2500.
			zMax = zMin + (dz * nz);
			// Read in velocity matrix
			initVelocity = new float[nx][nz];

			for (int iz = 0; iz < nz; iz++) {
				if (listener != null) {
					// Reports progress as the fraction of rows started, for example 0.25, 0.5,
					// 0.75 and 1.0 when nz is 4.
					listener.statusUpdate((float) (iz + 1) / (float) nz);
				}
				// one depth row of nx values may span several lines
				int ix = 0;
				while (ix < nx) {
					line = fin.readLine();
					arg = new StringTokenizer(line);
					while (arg.hasMoreTokens()) {
						String token = arg.nextToken();
						float velocity = Float.parseFloat(token);
						initVelocity[ix][iz] = velocity;
						ix++;
					}
				}
			}
			fin.close();
		} catch (Exception ex) {
			Debug.printStackTrace(ex);
			String message = "Error: To load model file.\n" + a_fname + "\n"
					+ ex.getMessage();
			JOptionPane.showMessageDialog(null, message, "Error",
					JOptionPane.ERROR_MESSAGE);
			initVelocity = null;
		}
	}// ModelReader
}// ModelReader
