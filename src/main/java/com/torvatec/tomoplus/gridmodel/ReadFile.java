/*
 * Wraps a native model reader. readFile(FileParms) passes the input file name and the hasZ flag to
 * the native read2File and returns the native status. After that, the static native getters expose
 * the grid dimensions, origin, cell sizes, distance unit, grid values and error text. Progress
 * goes to a single registered listener through readingComplete.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.gui.framework.App;
import com.torvatec.gui.framework.AppControlPanel;

import java.awt.Frame;

import javax.swing.JOptionPane;

public class ReadFile extends App {
    int hasZ = 0;

    public interface ReadFileListener {
        public void readingComplete(int done, int total);
    }

    private ReadFileListener readFileListener;

    /**
     * Keeps one listener only; a second call replaces the first.
     */
    public void addReadFileListener(ReadFileListener r) {
        readFileListener = r;
    }

    public ReadFile() {
        hasZ = 0;
    }

    public ReadFile(int z) {
        hasZ = z;
    }

    public void closeWindow() {
        exit();
        AppControlPanel controlPanel = this.getControlPanel();
        Frame f = JOptionPane.getFrameForComponent(controlPanel);
        controlPanel.dispose();
        f.dispose();
    }

    /**
     * Drops the listener before the base dispose so no further progress calls reach it.
     */
    public void dispose() {
        readFileListener = null;
        super.dispose();
    }

    public void readingComplete(int done, int total) {
        if (readFileListener != null)
            readFileListener.readingComplete(done, total);
    }

    public native static String getErrorMessage();

    public native static int getNx();

    public native static int getNz();

    public native static float getDx();

    public native static float getDz();

    public native static float getX0();

    public native static float getZ0();

    public native static int getDistanceUnit();

    public native static float[] getGrid();

    public native static int getStatus();

    public int readFile(FileParms parms) {
        read2File(parms.inputFileName, hasZ);
        return getStatus();
    }

    private native void readFile(String fileName);

    private native void read2File(String fileName, int hasZ);

}
