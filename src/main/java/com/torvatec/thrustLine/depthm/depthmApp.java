/*
 * Wraps a native task, logged as POSTDM, that takes an input SEG-Y file and a velocity file and
 * writes an output image. runTask stores the output path, logs the inputs, calls the native run
 * and returns the native status code. Progress goes to one optional listener through
 * iterationComplete. stopRun signals the native side to stop, then deletes the output image and
 * its log file.
 */
package com.torvatec.thrustLine.depthm;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;

import java.io.File;

public class depthmApp {
	public depthmApp() {
	}

	public interface IterationListener {
		public void iterationComplete(int iteration, int totalIterations);
	}

	public IterationListener iterationListener;

	/**
	 * A single listener is kept, and a second call replaces the first.
	 */
	public void addIterationListener(IterationListener l) {
		iterationListener = l;
	}

	public void dispose() {
		iterationListener = null;
	}

	public void iterationComplete(int iteration, int totalIterations) {
		if (iterationListener != null)
			iterationListener.iterationComplete(iteration, totalIterations);
	}

	/**
	 * The stop signal is sent before deleting, and deletion uses the path stored by runTask.
	 */
	public void stopRun() {
		stop(1);
		deleteFiles();
	}

	// Removes the output image file and its log file.
	private void deleteFiles() {
		File deletedFile = null;
		deletedFile = new File(FileNameManager.getFileName(fileName, ".log"));
		if (deletedFile.exists())
			deletedFile.delete();
		deletedFile = new File(fileName);
		if (deletedFile.exists())
			deletedFile.delete();
	}

	// The following methods are implemented in native code.

	public native String getErrorMessage();

	public native int getStatus();

	public native void stop(int sig);

	public native int getShots();

	public native int getMmx();

	public native int getMmz();

	private String fileName;

	public int runTask(String inSegyFileName, String inVelocityFileName, String outImageFileName,
			float bpfLow, float bpfHigh, float tpLow, float tpHigh, int nParallel,
			float tmax, float tmax2, float dzvel, float elevation, int waveType) {
		// Kept so that deleteFiles can find the output image and its ".log" companion.
		this.fileName = outImageFileName;
		Debug.printMessage("Running POSTDM : input sgy=" + inSegyFileName
				+ " input velocity=" + inVelocityFileName + " output=" + outImageFileName);
		run(inSegyFileName, inVelocityFileName, outImageFileName, bpfLow, bpfHigh, tpLow, tpHigh, nParallel, tmax,
				tmax2, dzvel, elevation, waveType);
		return getStatus();
	}

	private native void run(String inSegyFileName, String inVelocityFileName, String outImageFileName,
			float bpfLow, float bpfHigh, float tpLow, float tpHigh, int nParallel,
			float tmax, float tmax2, float dzvel, float elevation, int waveType);
}
