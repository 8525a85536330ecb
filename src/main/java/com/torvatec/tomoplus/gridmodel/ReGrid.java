package com.torvatec.tomoplus.gridmodel;

import com.torvatec.gui.framework.StatusBar;

/**
 * Project : Tomo+<p>
 * Module  : ReGrid (velocity model)<p>
 * <p>
 *
 */
public class ReGrid {

    private StatusBar progressBar;

    /**
     * Default Contructor
     */
    public ReGrid(StatusBar progressBar) {

        // May be null; progress updates are then skipped.
        this.progressBar = progressBar;
    }

    /**
     * Get Error Message.
     *
     * @return the error message.
     */
    public native static String getErrorMessage();

    /**
     * Runs the native regridding.
     *
     * @return the ReGrid Value of Status.
     */
    public native int run(String inputFileName, String outputFileName, float dx, float dz);

    /**
     * Updates the progress bar with the ratio of i to n.
     *
     * @param i Current value.
     * @param n Maximum value.
     */
    public void iterationComplete(int i, int n) {

        if (progressBar != null) {
            // Reports i / n. A zero n gives a non-finite float rather than an exception.
            progressBar.setProgressValue((float) i / n);
        }
    }
}
