/*
 * Wraps a native migration run: run(psdmParms) records the two output image names, passes the
 * parameters to the native run and returns the native status. Stopping sends stop(1) to the native
 * code and then deletes the log and both output images, so run must have stored the names first.
 * Iteration progress reaches one optional listener through iterationComplete.
 */
package com.torvatec.thrustLine.pstm;

import com.torvatec.FileNameManager;
import com.torvatec.thrustLine.psdm.psdmParms;

import java.io.File;

public class pstmApp {
	public static interface IterationListener { public void iterationComplete(int iteration, int sum); }
	public IterationListener iterationListener;
	private String fileName;
	private String fileName1;

	public void addIterationListener(IterationListener listener) {
		this.iterationListener = listener;
	}

	public void dispose() {
  	this.iterationListener = null;
  }

	/**
	 * Forwards to the listener if one is set; otherwise the call is ignored.
	 */
	public void iterationComplete(int iteration, int sum) {
		if(this.iterationListener!=null) this.iterationListener.iterationComplete(iteration, sum);
	}

	public void stopRun() { this.stop(1); this.deleteFiles(); }

	/**
	 * Needs run(psdmParms) to have stored the names; with a null name the File constructor throws
	 * NullPointerException. The log name is derived from the first image name by FileNameManager.
	 */
	public void deleteFiles() {
		File file = null;
		file = new File(FileNameManager.getFileName(this.fileName, ".log"));
  	if (file.exists()) file.delete();
		file = new File(this.fileName);
  	if (file.exists()) file.delete();
  	file = new File(this.fileName1);
  	if (file.exists()) file.delete();
	}

	public native String getErrorMessage();
	public native int getStatus();

	public native void stop(int i );
	public native int getShots();
	public native int getMmx();
	public native int getMmz();

	public int run(psdmParms p) {
		// Kept so stopRun and deleteFiles can remove these outputs later.
		this.fileName = p.outImageFileName;
		this.fileName1 = p.outImageFileName1;

		this.run(
			p.inSegyFileName,
			p.inVelocityFileName,
			p.finalDatumFileName,
			p.outImageFileName,
			p.outImageFileName1,
			p.bpfLow, p.bpfHigh,
			p.startShotID, p.endShotID, p.shotInterval,
			p.tmax, p.tmax2, p.dxr);

		return this.getStatus();
	}

	private native void run(
		String segyFile,
		String velocityFile,
		String datumFile,
		String outImage,
		String outImage1,
		float bpfLow, float bpfHigh,
		int startShot, int endShot, int shotInterval,
		float tmax, float tmax2, float dxr);
}
