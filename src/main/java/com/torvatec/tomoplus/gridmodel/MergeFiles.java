/*
 * Merges two text velocity-model grids into one grid that covers both, then fills the gaps by
 * triangulating the known samples. run parses each file's header and rejects a unit mismatch. It
 * then places every sample of both files on a merged grid whose origin and spacing are the smaller
 * of the two and whose extent reaches the farther end, and the second file overwrites the first
 * where cells coincide. The non-NaN cells go to BuildLayerFromPoints, and the resulting surface is
 * written in the same header-plus-values format, while a non-null StatusBar receives stage text
 * and progress through iterationComplete.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.delaunaytriangulation.BuildLayerFromPoints;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.util.Debug;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * Project : Tomo+<p>
 * Module  : MergeFiles (velocity model)<p>
 * <p>
 *
 */
public class MergeFiles {

    /**
     * May be null; run and iterationComplete check it before updating it, so a null bar merges
     * without showing progress.
     */
    private StatusBar progressBar;

    /**
     * Default Contructor
     */
    public MergeFiles(StatusBar progressBar) {

        this.progressBar = progressBar;
    }

    /**
     * Get Error Message.
     *
     * @return the error message.
     */
    public native static String getErrorMessage();

    /**
     * Merges two velocity model grid files into one output model.
     *
     * @return 0 on success, 1 if the two models have different units.
     */
    public int run(String inputFileIName, String inputFileIIName, String outputFileName) throws IOException {


        Debug.printMessage("Models : " + inputFileIName + "\n" + inputFileIIName);

        // read velocity model grid file
        BufferedReader in = new BufferedReader(new FileReader(inputFileIName));
        // Declared before the try so the finally block closes it only if the second file was
        // actually opened.
        BufferedReader in2 = null;
        try {
        String dataLine = in.readLine();
        if (dataLine == null) {
            String msg = "Input Model File is invalid";
            throw new IOException(msg);
        }
        StringTokenizer token = new StringTokenizer(dataLine.trim());
        // A seven-token header carries its own dz; with six tokens the cell height is taken equal
        // to dx, so the order is nx nz dx [dz] x0 z0 unit.
        boolean hasDz = token.countTokens() == 7;
        int nx1 = Integer.parseInt(token.nextToken().trim());
        int nz1 = Integer.parseInt(token.nextToken().trim());
        float dx1 = Float.parseFloat(token.nextToken().trim());
        float dz1 = 0;
        if (hasDz) {
            dz1 = Float.parseFloat(token.nextToken().trim());
        } else {
            dz1 = dx1;
        }

        float x01 = Float.parseFloat(token.nextToken().trim());
        float z01 = Float.parseFloat(token.nextToken().trim());
        int iunit = Integer.parseInt(token.nextToken().trim());

        in2 = new BufferedReader(new FileReader(inputFileIIName));
        String dataLine2 = in2.readLine();
        if (dataLine2 == null) {
            String msg = "Input Model File is invalid";
            throw new IOException(msg);
        }
        token = new StringTokenizer(dataLine2.trim());
        boolean hasDz2 = token.countTokens() == 7;
        int nx2 = Integer.parseInt(token.nextToken().trim());
        int nz2 = Integer.parseInt(token.nextToken().trim());
        float dx2 = Float.parseFloat(token.nextToken().trim());
        float dz2 = 0;
        if (hasDz2) {
            dz2 = Float.parseFloat(token.nextToken().trim());
        } else {
            dz2 = dx2;
        }
        float x02 = Float.parseFloat(token.nextToken().trim());
        float z02 = Float.parseFloat(token.nextToken().trim());
        int iunit2 = Integer.parseInt(token.nextToken().trim());
        // Grids in different units cannot be combined, so the method returns 1 without creating
        // the output file.
        if (iunit != iunit2) {
            in.close();
            in2.close();
            JOptionPane.showMessageDialog(progressBar, "Could not handle two models with different units.");
            return 1;
        }


        // Example: file one has x0=0, nx=10, dx=10 and ends at 100; file two has x0=50, nx=20,
        // dx=5 and ends at 150; the merged grid gets x0=0, dx=5, mx=150 and nx=round(150/5)=30.
        // Each end is taken as x0+n*d, one spacing past the last node.
        float x0 = Math.min(x01, x02);
        float z0 = Math.min(z01, z02);
        float dx = Math.min(dx1, dx2);
        float dz = Math.min(dz1, dz2);
        float mx = Math.max(x01 + nx1 * dx1, x02 + nx2 * dx2);
        float mz = Math.max(z01 + nz1 * dz1, z02 + nz2 * dz2);
        int nx = Math.round((mx - x0) / dx);
        int nz = Math.round((mz - z0) / dz);
        if (progressBar != null) {
            progressBar.setText("Reading...");
        }
        // NaN marks cells that no input sample reached; these are excluded from the triangulation
        // below.
        float[][] velone = new float[nx][nz];

        for (int i = 0; i < nx; i++) {
            Arrays.fill(velone[i], Float.NaN);
        }

        // Values are consumed in x-fastest order: ix wraps to 0 after nx1 values and iz advances,
        // however the values are split across text lines.
        int ix = 0;
        int iz = 0;
        dataLine = in.readLine();
        while (dataLine != null) {

            token = new StringTokenizer(dataLine.trim());
            int k = token.countTokens();
            for (int n = 0; n < k; n++) {
                // Each sample goes to the merged cell holding its coordinate. In the example, file
                // one's ix=3 lies at x=30 and lands in column 6, so the odd columns it skips stay
                // NaN unless file two fills them.
                velone[(int) ((x01 + ix * dx1 - x0) / dx)][(int) ((z01 + iz * dz1 - z0) / dz)] =
                        Float.parseFloat(token.nextToken().trim());
                ix++;
                if (ix == nx1) {
                    ix = 0;
                    iz++;
                }
            }
            // Stops after nz1 complete rows, so any trailing lines in the file are ignored.
            if (iz >= nz1) {
                break;
            }
            iterationComplete(iz, nz1);
            dataLine = in.readLine();
        }
        in.close();
        ix = 0;
        iz = 0;
        // The second file is placed after the first, so where both map to the same cell its value
        // wins.
        dataLine = in2.readLine();
        while (dataLine != null) {

            token = new StringTokenizer(dataLine.trim());
            int k = token.countTokens();
            for (int n = 0; n < k; n++) {
                velone[(int) ((x02 + ix * dx2 - x0) / dx)][(int) ((z02 + iz * dz2 - z0) / dz)] =
                        Float.parseFloat(token.nextToken().trim());
                ix++;
                if (ix == nx2) {
                    ix = 0;
                    iz++;
                }
            }
            if (iz >= nz2) {
                break;
            }
            iterationComplete(iz, nz2);
            dataLine = in2.readLine();
        }
        in2.close();

        // The first pass only counts known cells, so that gridData can be sized exactly.
        int knownPoints = 0;
        for (ix = 0; ix < nx; ix++) {
            for (iz = 0; iz < nz; iz++) {
                if (!Float.isNaN(velone[ix][iz])) {
                    knownPoints++;
                }
            }
        }

        if (progressBar != null) {
            progressBar.setText("Interpolating...");
        }
        // (1+0)/1 sets the bar to full before the triangulation, which reports no progress of its
        // own here.
        iterationComplete(0, 1);
        // interpolate the points
        BuildLayerFromPoints build = new BuildLayerFromPoints(null);

        float[][] gridData = new float[knownPoints][3];

        knownPoints = 0;
        for (ix = 0; ix < nx; ix++) {
            for (iz = 0; iz < nz; iz++) {
                if (!Float.isNaN(velone[ix][iz])) {
                    // Each known cell becomes an (x, z, velocity) triple at its node coordinate
                    // x0+ix*dx, z0+iz*dz.
                    gridData[knownPoints++] = new float[]{x0 + ix * dx, z0 + iz * dz, velone[ix][iz]};
                }
            }
        }

        Debug.printMessage("Dimension of Model : " + nx + "," + nz);
        // Dropping the reference lets the full grid be garbage-collected while the triangulation
        // runs.
        velone = null;

        build.buildTriangulation(gridData, gridData.length);
        // The returned surface is indexed [iz][ix], which is how the write loop reads it.
        float[][] mdlv = build.getSurface(nx, nz, x0, z0, dx, dz);

        PrintWriter os = new PrintWriter(new FileOutputStream(outputFileName));

        if (progressBar != null) {
            progressBar.setText("Writing...");
        }
        // The header always has seven tokens, so the output carries an explicit dz even when
        // neither input did.
        os.println(nx + "  " + nz + "  " + dx + "  " + dz + "  " + x0 + "  " + z0 + "  " + iunit);
        for (iz = 0; iz < nz; iz++) {
            iterationComplete(iz, nz);
            // Values are written six to a line, and each row of nx values ends its own line even
            // when its last line is short.
            int k = 0;
            for (ix = 0; ix < nx; ix++) {
                os.print("  " + mdlv[iz][ix]);
                ++k;
                if (k == 6) {
                    k = 0;
                    os.println(" ");
                }
            }
            if (k > 0)
                os.println(" ");
        }
        os.flush();
        os.close();
        if (progressBar != null) {
            progressBar.setText(" Compete");
        }
        return 0;
        } finally {
            // Runs on every exit, including parse exceptions; closing a BufferedReader that was
            // already closed above has no effect.
            in.close();
            if (in2 != null) {
                in2.close();
            }
        }
    }

    /**
     * Updates the progress bar with the ratio of (i + 1) to n.
     *
     * @param i Current value.
     * @param n Maximum value.
     */
    public void iterationComplete(int i, int n) {

        if (progressBar != null) {
            // Reports (i+1)/n, so row index 0 of n already shows one row done, and i=n-1 shows
            // 1.0.
            progressBar.setProgressValue((1.0f + i) / n);
        }
    }
}
