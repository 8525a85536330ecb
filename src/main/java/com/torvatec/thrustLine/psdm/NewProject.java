package com.torvatec.thrustLine.psdm;

import com.torvatec.Debug;
import com.torvatec.segy.Receiver;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.segy.Shot;
import com.torvatec.segy.Trace;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Converts one SEGY file into a project's .shot, .rec and .trace files, each named after the SEGY
 * file with its extension replaced.
 */
public class NewProject {

	private final String SHOT_EXTENSION = ".shot";
	private final String RECEIVER_EXTENSION = ".rec";
	private final String TRACE_EXTENSION = ".trace";

	private String segyFileName;

	private SEGYHeaderMap segyMap;

	private RandomAccessFile segyFile;
	private RandomAccessFile shotFile;
	private RandomAccessFile receiverFile;
	private RandomAccessFile traceFile;

	private java.util.Vector shotsV;
	private java.util.Vector receiversV;

	private Listener listener;

	/**
	 * Allows for other objects (like progress bars) to listen for update
	 * statuses
	 */
	public void addListener(Listener lsn) {
		this.listener = lsn;
	}

	public interface Listener {
		void setProgressBar(float value);
	}

	public NewProject(String segyFileName) {
		this.segyFileName = segyFileName;
	}

	/**
	 * Creates the shot, receiver and trace files needed for this project from
	 * the SEGY file. The shot ids are automatically generated from the trace
	 * headers. A type of 4 swaps the receiver and source header fields.
	 * Returns false if no segyFile exists or an error occurs
	 */
	public boolean createShotTraceFile(int SEIS_TYPE) {
		try {
			// use the standard SEGY header map
			segyMap = new SEGYHeaderMap();

			// Shot positions are read from the map's receiver fields and trace receiver positions
			// from its source fields; type 4 exchanges the two sets before any header is read.
			if (SEIS_TYPE == 4) {
				// flip receiver and source info
				int tempid = segyMap.receiverID;
				int tempx = segyMap.receiverX_Coordinate;
				int tempy = segyMap.receiverY_Coordinate;
				int tempz = segyMap.receiverElevation;

				segyMap.receiverID = segyMap.sourceID;
				segyMap.receiverX_Coordinate = segyMap.sourceX_Coordinate;
				segyMap.receiverY_Coordinate = segyMap.sourceY_Coordinate;
				segyMap.receiverElevation = segyMap.sourceElevation;

				segyMap.sourceID = tempid;
				segyMap.sourceX_Coordinate = tempx;
				segyMap.sourceY_Coordinate = tempy;
				segyMap.sourceElevation = tempz;
			}

			// ensure that the file exists
			File file = new File(segyFileName);
			// A missing SEGY file returns false before any output file is opened.
			if (!file.exists())
				return false;

			// start building the shot segyFile
			segyFile = new RandomAccessFile(segyFileName, "r");

			// "line.sgy" becomes "line.shot"; a name without a dot just gets the extension
			// appended.
			file = new File(getFileName(SHOT_EXTENSION));
			shotFile = new RandomAccessFile(file, "rw");

			file = new File(getFileName(RECEIVER_EXTENSION));
			receiverFile = new RandomAccessFile(file, "rw");

			// make the trace segyFile
			file = new File(getFileName(TRACE_EXTENSION));
			traceFile = new RandomAccessFile(file, "rw");

			// write the file tag
			traceFile.writeLong(2005012801L);

			writeProject();

			segyFile.close();
			shotFile.close();
			traceFile.close();
			receiverFile.close();

			return true;
		} catch (Exception e) {
			Debug.printStackTrace(e);
			Debug.closeQuietly(segyFile);
			Debug.closeQuietly(shotFile);
			Debug.closeQuietly(traceFile);
			Debug.closeQuietly(receiverFile);
			return false;
		}
	}

	// produces the shot and trace files needed for this project
	private void writeProject() throws Exception {

		// make sure trace file is valid
		int traceCount = getTraceCount();
		// With no traces, only the file tag is written and the shot and receiver files stay empty,
		// without even a count.
		if (traceCount == 0) {
			return;
		}
		// variables needed for loop
		int tssn = 0; // total sequence number
		int seqShot = 0;

		Trace t = new Trace(tssn);
		Shot s = new Shot();

		// create the shot and receiver vectors for temp storage
		shotsV = new java.util.Vector(100);
		receiversV = new java.util.Vector(100);

		// trace file current read position
		long traceStart = 3600L;

		// get the scaling
		float eleScaler = (float) getSegyHeadShort(traceStart
				+ segyMap.elevationScaler);
		float locScaler = (float) getSegyHeadShort(traceStart
				+ segyMap.coordinateScaler);

		// SEGY scaler rule: 0 means 1, positive multiplies, negative divides (-100 gives 0.01).
		// Only the first trace's scalers are read and applied to every trace.
		if (eleScaler == 0)
			eleScaler = 1.0f;
		if (locScaler == 0)
			locScaler = 1.0f;
		if (eleScaler < 0)
			eleScaler = -1.0f / eleScaler;
		if (locScaler < 0)
			locScaler = -1.0f / locScaler;

		// get the x, y coordinates of the first shot
		s.x = locScaler
				* getSegyHeadInt(traceStart + segyMap.receiverX_Coordinate);
		s.y = locScaler
				* getSegyHeadInt(traceStart + segyMap.receiverY_Coordinate);
		s.z = eleScaler
				* getSegyHeadInt(traceStart + segyMap.receiverElevation);
		// The shot id is the scaled x truncated to int (12345.7 gives 12345). Two shots with the
		// same truncated x share an id.
		s.shotID = (int) s.x; // get an id for the shot

		int currentShotID = s.shotID; // to detect if the shot id has changed

		// set the trace values
		t.shotID = currentShotID;
		t.seqNum = tssn;

		t.recX = locScaler
				* getSegyHeadInt(traceStart + segyMap.sourceX_Coordinate);
		t.recY = locScaler
				* getSegyHeadInt(traceStart + segyMap.sourceY_Coordinate);
		t.recZ = eleScaler
				* getSegyHeadInt(traceStart + segyMap.sourceElevation);
		t.recID = getSegyHeadInt(traceStart + segyMap.sourceID);

		// save the first trace
		t.save2(traceFile);

		// add the first receiver to the list
		receiversV.addElement(new Receiver(t.recID, t.recX, t.recY, t.recZ));

		// save the start info for the first trace
		s.start = tssn;
		int startSeqNum = tssn;
		// Skip the 8-byte long file tag written before any trace.
		s.traceOffset = 8L; // first element is the file tag
		long traceStartByte = s.traceOffset;

		tssn++;

		// get the number of samples per trace
		segyFile.seek(traceStart + 114L);

		// calculate the trace segyFile size from this info unsigned short
		// therefore no minus factor
		int nSamples = 240 + 4
				* segyFile.readUnsignedShort();

		// report to the listeners every 1%
		int step = traceCount / 100 + 1;
		int iskip = step;

		// look through the remaining traces for information
		for (; tssn < traceCount; tssn++) {
			// update the listeners
			if (iskip == step) {
				if (listener != null) {
					listener.setProgressBar((tssn + 1.0f) / traceCount);
				}
				iskip = 0;
			}

			iskip++;
			// go to the start of the next trace
			traceStart += nSamples;

			// check if we need to start a new shot for this trace
			float shotX = locScaler
					* getSegyHeadInt(traceStart + segyMap.receiverX_Coordinate);
			int shotID = (int) shotX;
			// A new shot starts whenever the id differs from the previous trace's. Traces must
			// therefore be grouped by shot, or one shot splits into several entries.
			if (shotID != currentShotID) {
				// get the other shot info
				float shotY = locScaler
						* getSegyHeadInt(traceStart + segyMap.receiverY_Coordinate);
				float shotZ = eleScaler
						* getSegyHeadInt(traceStart + segyMap.receiverElevation);

				seqShot++;

				// set the end information for the last shot
				s.end = tssn - 1;
				// done, save it for later
				shotsV.addElement(s);

				// create the new shot
				s = new Shot(shotID);

				// set the new shot start information
				startSeqNum = tssn;
				// get the current file pointer position
				traceStartByte = traceFile.getFilePointer();

				s.start = startSeqNum;
				s.traceOffset = traceStartByte;

				s.x = shotX;
				s.y = shotY;
				s.z = shotZ;

				// change the current shot ID
				currentShotID = shotID;
			}
			// set the new values for the trace

			t.shotID = shotID;
			t.seqNum = tssn;

			t.recX = locScaler
					* getSegyHeadInt(traceStart + segyMap.sourceX_Coordinate);
			t.recY = locScaler
					* getSegyHeadInt(traceStart + segyMap.sourceY_Coordinate);
			t.recZ = eleScaler
					* getSegyHeadInt(traceStart + segyMap.sourceElevation);

			t.recID = getSegyHeadInt(traceStart + segyMap.sourceID);

			// done, save it to disk
			t.save2(traceFile);

			// add the receiver to the list if unique
			if (!hasReceiver(t.recID)) {
				receiversV.addElement(new Receiver(t.recID, t.recX, t.recY,
						t.recZ));
			}
		}

		// report to the listeners that the progress is complete
		if (listener != null) {
			listener.setProgressBar(0.0f);
		}

		// set the end information for the last shot
		s.end = tssn - 1;
		// done, save it for later
		shotsV.addElement(s);

		// write the shot and receiver files
		writeShotFile();
		writeReceiverFile();

		// check that the shots are unique
		checkShotUnique();
	}

	// warns if the shot ids are not unique
	private void checkShotUnique() {
		int nshot = 0;
		int ns = shotsV.size();

		for (int i = 1; i <= ns; i++) {
			Shot shotA = (Shot) shotsV.elementAt(i - 1);
			for (int j = i + 1; j <= ns; j++) {
				Shot shotB = (Shot) shotsV.elementAt(j - 1);
				if (shotA.shotID == shotB.shotID) {
					// Counts duplicate pairs, not distinct ids: three shots sharing one id give 3.
					// Counting stops at 100.
					if (++nshot >= 100) {
						break;
					}
				}
			}
			if (nshot >= 100) {
				break;
			}
		}

		if (nshot >= 100) {
			String msg = "More than " + nshot + " Shot IDs are not unique";
			JOptionPane.showMessageDialog(null, msg, "Error",
					JOptionPane.ERROR_MESSAGE);
		} else {
			if (nshot > 0) {
				String msg = "" + nshot + " Shot ID(s) are not unique";
				JOptionPane.showMessageDialog(null, msg, "Error",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	// saves the shot information to the file
	private void writeShotFile() throws Exception {
		int shotCount = shotsV.size();

		// write the number of shots and the survey info
		shotFile.seek(0);
		// Header: shot count followed by four zero floats, 20 bytes in all.
		shotFile.writeInt(shotCount);
		shotFile.writeFloat(0.0f);
		shotFile.writeFloat(0.0f);
		shotFile.writeFloat(0.0f);
		shotFile.writeFloat(0.0f);

		// save the shots
		for (int i = 0; i < shotCount; i++) {
			Shot s = (Shot) shotsV.elementAt(i);
			s.save(s, shotFile);
		}
	}

	// saves the receiver information to the file
	private void writeReceiverFile() throws Exception {
		int receiverCount = receiversV.size();

		// write the number of receivers and the survey info
		receiverFile.seek(0);
		receiverFile.writeInt(receiverCount);
		receiverFile.writeFloat(0.0f);
		receiverFile.writeFloat(0.0f);
		receiverFile.writeFloat(0.0f);
		receiverFile.writeFloat(0.0f);

		// save the receivers
		for (int i = 0; i < receiverCount; i++) {
			Receiver r = (Receiver) receiversV.elementAt(i);
			r.save(receiverFile);
		}
	}

	// returns True if this receiver already exists
	private boolean hasReceiver(int recID) {
		Enumeration e = receiversV.elements();
		while (e.hasMoreElements()) {
			Receiver r = (Receiver) e.nextElement();
			if (r.id == recID) {
				return true;
			}
		}
		return false;
	}

	// returns number of traces in the current trace segyFile.length() - SEGY
	// header
	private int getTraceCount() throws Exception {
		int nTraces = 0;
		long length = segyFile.length();

		segyFile.seek(3714L);
		int nSamples = 4 * segyFile.readUnsignedShort();
		// Integer division drops a trailing partial trace. The sample count comes from the first
		// trace header (3600 + 114).
		nTraces = (int) ((length - 3600) / (nSamples + 240));

		return nTraces;
	}

	// returns the short value at this location
	private int getSegyHeadShort(long offset) throws Exception {
		segyFile.seek(offset);
		// RandomAccessFile reads big-endian, as SEGY stores it. The short is sign-extended, so
		// negative scalers stay negative.
		return segyFile.readShort();
	}

	// returns the int value at this location
	private int getSegyHeadInt(long offset) throws Exception {
		segyFile.seek(offset);
		return segyFile.readInt();
	}

	// returns the float value at this location
	private float getSegyHeadFloat(long offset) throws Exception {
		segyFile.seek(offset);
		return segyFile.readFloat();
	}

	// returns the double value at this location
	private double getSegyHeadDouble(long offset) throws Exception {
		segyFile.seek(offset);
		return segyFile.readDouble();
	}

	// returns the file name with the new EXTENSION
	private String getFileName(String extension) {
		String fileName = null;
		int extensionIndex = segyFileName.lastIndexOf('.');
		if (extensionIndex == -1) {
			fileName = segyFileName + extension;
		} else {
			fileName = segyFileName.substring(0, extensionIndex) + extension;
		}
		return fileName;
	}

}
