/*
 * Writes a 2D velocity array, indexed [trace][sample], to a binary SEG-Y-style file on its own
 * thread, or synchronously through runSaveSegy. The file gets a 3600-byte header and then, for
 * each first index of velocity, a 240-byte trace header followed by nSamples four-byte floats.
 * type only selects the wording of the completion and error dialogs, and the status bar progress
 * is reset to 0 on both outcomes.
 */
package com.torvatec.velmod;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.util.ByteUtil;

import java.awt.Frame;
import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.JOptionPane;

public class SaveModelAsSegy extends Thread {

	private Frame frame;
	private StatusBar statusBar;

	private String segyFileName;
	private float[][] velocity;
	private float x0, z0, dx, dz;
	private short iunit;
	/**
	 * Multiplies the written elevation, so passing -1 flips its sign.
	 */
	private int reverseZ = 1;
	private int type;


	public SaveModelAsSegy(Frame frame, StatusBar statusBar,
			String segyFileName, float[][] velocity,
			 float x0, float z0, float dx, float dz,  int iunit, int reverseZ, int type) {

		this.frame = frame;
		this.statusBar = statusBar;
		this.segyFileName = segyFileName;
		this.velocity = velocity;
		this.x0 = x0;
		this.z0 = z0;
		this.dx = dx;
		this.dz = dz;
		this.iunit = (short)iunit;
		this.reverseZ = reverseZ;

		this.type = type;
	}

	public void run() {
		runSaveSegy();
	}


	public boolean runSaveSegy() {
		try {
			File file = new File(segyFileName);
			// Deleting first means no bytes from an earlier, longer file are left after the new
			// data.
			if (file.exists() ) {
				file.delete();
			}
			RandomAccessFile segyFile = new RandomAccessFile(segyFileName, "rw");

			try {
				saveFileHeader(segyFile);
				saveTrace(segyFile);
			} finally {
				segyFile.close();
			}
		 	statusBar.setProgressValue(0);


		 	String msg = null;
		   	if (type == 1) {
		   		msg = "Extract SEGY Image has been completed.";
		   	} else {
				msg = "Save SEGY file has been completed.";
		   	}

			JOptionPane.showMessageDialog(frame, msg, "Info",
	                JOptionPane.INFORMATION_MESSAGE);
			return true;
		} catch( Exception ex ) {
			Debug.printStackTrace(ex);

		 	String msg = null;
		   	if (type == 1) {
		   		msg = "Error: To Extract SEGY Image.\n"+ex.getMessage();
		   	} else {
		   		msg = "Error: To save SEGY file.\n"+ex.getMessage();
		   	}

			JOptionPane.showMessageDialog(frame, msg, "Error",
	                JOptionPane.ERROR_MESSAGE);
		 	statusBar.setProgressValue(0);
			return false;
		}
	}

	private void saveFileHeader(RandomAccessFile segyFile)
	 throws Exception {
		// Requires at least one trace, since the sample count is read from velocity[0].
		int nTrace = velocity.length;
		int nSamples = velocity[0].length;
		int nBytes = 3600;
		// Bytes not set below stay zero from allocation. Counts and intervals are cast to short,
		// so values above 32767 do not fit.
		byte[] byteBuf = new byte[nBytes];

		ByteUtil.putShort((short)nTrace, byteBuf, 3212);
		ByteUtil.putShort((short)nTrace, byteBuf, 3214);

		// The spacing is scaled by 1000 and truncated: dz 0.5 gives 500.
		short sampleInterval = (short)(int)(dz*1000f);
		ByteUtil.putShort(sampleInterval, byteBuf, 3216);
		ByteUtil.putShort(sampleInterval, byteBuf, 3218);

		ByteUtil.putShort((short)nSamples, byteBuf, 3220);
		ByteUtil.putShort((short)nSamples, byteBuf, 3222);

		ByteUtil.putShort((short)5, byteBuf, 3224);   // format

		ByteUtil.putShort((short)(int)(dx * 10f), byteBuf, 3234);  // subScaler
		ByteUtil.putShort(iunit, byteBuf, 3254);

		segyFile.write(byteBuf, 0, nBytes);
	}


	private void saveTrace(RandomAccessFile segyFile)
	 throws Exception {
		int nTrace = velocity.length;
		int nSamples = velocity[0].length;
		int nBytes = 240 + nSamples*4;
		// One buffer is reused for every trace; each field is rewritten on every pass and the
		// sample area is fully overwritten.
		byte[] byteBuf = new byte[nBytes];

		short sampleInterval = (short)(int)(dz*1000f);

		short elevationScaler0 = 1;
		short coordinateScaler0 = -10;
		int   elevationScaler = 1;
		int   coordinateScaler = 10;

		// Coordinates are stored as ten times their value (x0 12.3 becomes 123), paired with the
		// -10 coordinate scaler in each trace header.
		int xx0 = (int)(x0*coordinateScaler);
		// z0 is truncated to an integer before the reverseZ sign is applied, so 12.7 becomes 12,
		// or -12 when reverseZ is -1.
		int zz0 = (int)(z0*elevationScaler)*reverseZ;
 		for (int it=0; it<nTrace; it++) {
 			statusBar.setProgressValue((1f+it)/nTrace);
 			ByteUtil.putInt(it+1, byteBuf, 0);    	// trace sequence number within line
 			ByteUtil.putInt(it+1, byteBuf, 4);		//trace sequence number within file
 			ByteUtil.putInt(1, byteBuf, 8);   // field record

 			ByteUtil.putInt(it+1, byteBuf, 12);   // trace number within field record

 			ByteUtil.putShort((short)nSamples, byteBuf, 114);
 			ByteUtil.putShort(sampleInterval, byteBuf, 116);

			ByteUtil.putShort(elevationScaler0, byteBuf, 68);
			ByteUtil.putShort(coordinateScaler0, byteBuf, 70);
			ByteUtil.putShort(iunit, byteBuf, 88);   		// units code

			ByteUtil.putInt(xx0, byteBuf, 72);   // source coordinate
			ByteUtil.putInt(0, byteBuf, 76);
			ByteUtil.putInt(zz0, byteBuf, 44);   // source elevation
			ByteUtil.putInt(0, byteBuf, 48);


 			// Each trace's x position advances by dx from x0, with the same tenfold scaling.
 			int xx = (int)((x0+dx*it)*coordinateScaler);;
 			ByteUtil.putInt(xx, byteBuf, 80);      // group coordinate
 			ByteUtil.putInt(0, byteBuf, 84);
 			ByteUtil.putInt(zz0, byteBuf, 40);     // receiver elevation

			for (int ip=0; ip<nSamples; ip++) {
				ByteUtil.putFloat(velocity[it][ip], byteBuf, 240 + ip*4);
			}
			segyFile.write(byteBuf, 0, nBytes);
 		}
	}


}
