package com.torvatec.tomoplus.gridmodel;

import com.torvatec.gui.framework.StatusBar;

/**
 * Project : Tomo+<p>
 * Module  : PartialFile (velocity model)<p>
 * <p>
 *
 */
public class PartialFile {

    private StatusBar progressBar;

    /**
     * Get Error Message.
     *
     * @return the error message.
     */
    public native static String getErrorMessage();

    /**
     * Default Contructor
     */
    public PartialFile(StatusBar progress) {

        // May be null; progress updates are then skipped.
        this.progressBar = progress;
    }

    /**
     * Runs the native partial file extraction.
     *
     * @return the status value.
     */
    public native int run(String inputFileName, float x0, float z0, float dx, float dz,
                          String outputFileName);

    /**
     * Updates the progress bar with the ratio of i to n.
     *
     * @param i Current value.
     * @param n Maximum value.
     */
    public void iterationComplete(int i, int n) {

        if (progressBar != null) {
            // Reports i / n, so passing i equal to n shows the bar full. Unlike MergeFiles, no one
            // is added to i.
            progressBar.setProgressValue((float) i / n);
        }
    }
}
