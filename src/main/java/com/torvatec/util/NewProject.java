/*
 * Builds a binary shot index for a SEG-Y file so later code can jump straight to each shot's
 * traces. Either create method deletes any old index, opens the SEG-Y file read-only and the index
 * read-write, fills the shared shot list, then writes that list with its coordinate bounds.
 * createShotIndexFile groups consecutive traces that share a source ID into shots, finding each
 * boundary by stepping ahead and then narrowing the step. createShotIndexFile2 instead scans every
 * trace and keeps four extreme source positions. Progress goes to the single registered listener.
 */
package com.torvatec.util;

import com.torvatec.Debug;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.segy.Shot;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class NewProject {
	private String segyFileName;
	private String shotFileName;
	private SEGYHeaderMap segyMap;
	private RandomAccessFile segyFile;
	private RandomAccessFile shotFile;
	/**
	 * Shots in trace order, filled by writeProject or writeProject2 and read by writeShotFile, so
	 * one of those must run first; the elements are Shot objects.
	 */
	private ArrayList shotsV;


	public interface Listener {
		public void setProgressBar(float r, String info);
		public void setProgressBar(float r);
	}
	private Listener listener;
	/**
	 * Only one listener is kept; a second call replaces the first.
	 */
	public void addListener(Listener el) { listener = el; }
	
	/**
	 * Drops references only; the create methods have already closed both files, whether they
	 * succeeded or failed.
	 */
	public void dispose() {
		segyFileName = null;
		shotFileName = null;
		segyMap = null;
		segyFile  = null;
		shotFile = null;
		shotsV = null;
		listener = null;
	}

	/******************************************************************************/

	public NewProject(String segyFileName, SEGYHeaderMap segyMap, String shotFileName) {
		this.segyFileName = segyFileName;
		// segyMap may be null; the create methods then use a default SEGYHeaderMap.
		this.segyMap = segyMap;
		this.shotFileName = shotFileName;
	}

	/******************************************************************************/

	public boolean createShotIndexFile() {
		// Constructs an index file used for fast jumps to shot data.
		if (listener != null) listener.setProgressBar(0, " Wait, creating data SEGY geometry file...");
		//
		try {
			File file = new File(shotFileName);
			if (file.exists()) {
				// Deleting the old index first matters because rw mode does not truncate, so stale
				// bytes from a longer earlier file would remain past the new end.
				file.delete();
			}
			//
			if (segyMap == null) {
				segyMap = new SEGYHeaderMap();
			}
			//
			segyFile = new RandomAccessFile(segyFileName, "r");
			shotFile = new RandomAccessFile(shotFileName, "rw");
			//
			writeProject(); 
			// Must follow writeProject, which fills shotsV.
			writeShotFile(); 
			//
			segyFile.close(); 
			shotFile.close(); 
		}
		catch (Exception e) { 
			// Any read or write failure lands here; both files are closed and false reports
			// failure, though a partly written index may remain.
			Debug.printStackTrace(e);
			Debug.closeQuietly(segyFile);
			Debug.closeQuietly(shotFile);
			return false; 
		}
		// Clears the progress text after success; the failure path skips this.
		if (listener != null) listener.setProgressBar(0, "");
		return true;
	}

	/******************************************************************************/

	public boolean createShotIndexFile2() {
		// Constructs an index file used for fast jumps to shot data.
		if (listener != null) listener.setProgressBar(0, " Wait, creating model SEGY geometry file...");
		//
		try {
			File file = new File(shotFileName);
			if (file.exists()) {
				file.delete();
			}
			//
			if (segyMap == null) {
				segyMap = new SEGYHeaderMap();
			}
			//
			segyFile = new RandomAccessFile(segyFileName, "r");
			shotFile = new RandomAccessFile(shotFileName, "rw");
			//
			writeProject2(); 
			writeShotFile(); 
			//
			segyFile.close(); 
			shotFile.close(); 
		}
		catch (Exception e) { 
			Debug.printStackTrace(e);
			Debug.closeQuietly(segyFile);
			Debug.closeQuietly(shotFile);
			return false; 
		}
		if (listener != null) listener.setProgressBar(0, "");
		return true;
	}

	/******************************************************************************/

	private void writeProject() throws Exception {
		int traceCount = getTraceCount();
		long tssn = 0;
		int shotID1 = 0; 
		int shotID2 = 0; 
		//
		int m;
		long nSamples;
		long traceStart;
		//
		Shot s = new Shot();
		shotsV = new ArrayList<>();
		//
		byte[] buf = new byte[240];
		ByteUtil byteUtil = new ByteUtil();
		//
		traceStart = 3600;
		setShotData(s, traceStart, tssn, buf, byteUtil);
		int currentShotID = s.shotID;
		//
		nSamples = 240 + 4 * getSegyHeadUnsignedShort(traceStart + 114);
		m = 1000;
		// Jumps ahead by m traces and narrows the step down to find each shot boundary.
		for (tssn=m; ; ) {
			// Clamping makes the last trace the final probe, and the loop only ends there; m is cut
			// to the step actually taken, so that backing up returns to the previous probe. Only a
			// one-trace line cuts it to 0: there is no later trace, and its one shot ends at trace 0.
			if (tssn >= traceCount) { m -= (int)(tssn - traceCount + 1); tssn = traceCount - 1; }
			if (m == 0) break;
			traceStart = 3600 + nSamples * tssn;
			// Reads the source ID of the trace just before tssn, then of trace tssn; a boundary is
			// where the two differ.
			segyFile.seek(traceStart + segyMap.sourceID - nSamples);
			if (segyMap.sourceID_byte == 2) shotID1 = (int)segyFile.readShort();
			else if (segyMap.sourceID_byte == 4) shotID1 = segyFile.readInt();
			segyFile.seek(traceStart + segyMap.sourceID);
			if (segyMap.sourceID_byte == 2) shotID2 = (int)segyFile.readShort();
			else if (segyMap.sourceID_byte == 4) shotID2 = segyFile.readInt();
			// The previous trace is still the current shot and this one is not, so tssn starts a
			// new shot. Example: if the first shot spans traces 0 to 239 of 1000, probes go 999,
			// 99, 198, 297, back to 207 and on by nines to 243, then by ones from 235 to 240,
			// where the shot ends at 239.
			if ((currentShotID == shotID1) && (currentShotID != shotID2)) {
				if (listener != null) listener.setProgressBar((1+tssn)/(float)traceCount);
				s.end = (int)tssn - 1;
				shotsV.add((Object)s);
				s = new Shot();
				setShotData(s, traceStart, tssn, buf, byteUtil);
				// A shot that starts at the last trace is a one-trace shot; after the loop its end
				// is set to that trace.
				if (tssn == traceCount - 1) break;
				currentShotID = s.shotID;
				// The step resets for the next shot.
				m = 1000;
			} else if ((currentShotID == shotID1) && (currentShotID == shotID2)) {
				// Still inside the shot at the last trace, so the loop ends and the shot closes
				// there.
				if (tssn == traceCount - 1) break;
			} else {
				// Overshot: the previous trace already belongs to another shot. The step goes back
				// to the last probe that was inside the shot and retries with a tenth of the step,
				// never below 1.
				if (m != 1) {
					tssn -= m;
					m = m/10;
					if (m == 0) m = 1;
				}
			}
			tssn += m;
		}
		//
		if (listener != null) listener.setProgressBar(1);
		// Closes the shot still open: tssn is the last trace, or 0 for a one-trace file.
		s.end = (int)tssn;
		shotsV.add((Object)s);
	}

	/****************************************************************************/

	private void setShotData(Shot s, long traceStart, long tssn, byte[] buf, ByteUtil byteUtil) throws Exception {
		// Loads the 240-byte header of the trace at traceStart into buf. The field widths in
		// segyMap pick the decoder: 2 short, 4 int, 5 float, 6 IBM float.
		segyFile.seek(traceStart);
		segyFile.read(buf, 0, 240);
		//
		float eleScaler = 0;
		float locScaler = 0;
		if (segyMap.elevationScaler_byte == 2) eleScaler = byteUtil.getShort(buf, segyMap.elevationScaler);
		else if (segyMap.elevationScaler_byte == 4) eleScaler = byteUtil.getInt(buf, segyMap.elevationScaler);
		else if (segyMap.elevationScaler_byte == 5) eleScaler = byteUtil.getFloat(buf, segyMap.elevationScaler);
		else if (segyMap.elevationScaler_byte == 6) eleScaler = byteUtil.getFloat_ibm(buf, segyMap.elevationScaler);
		//
		if (segyMap.coordinateScaler_byte == 2) locScaler = byteUtil.getShort(buf, segyMap.coordinateScaler);
		else if (segyMap.coordinateScaler_byte == 4) locScaler = byteUtil.getInt(buf, segyMap.coordinateScaler);
		else if (segyMap.coordinateScaler_byte == 5) locScaler = byteUtil.getFloat(buf, segyMap.coordinateScaler);
		else if (segyMap.coordinateScaler_byte == 6) locScaler = byteUtil.getFloat_ibm(buf, segyMap.coordinateScaler);
		//
		if (eleScaler == 0) eleScaler = 1; //eleScaler = 0 means 1 and not 0.
		if (locScaler == 0) locScaler = 1;
		// Example: a scaler of -100 becomes 0.01, so a stored X of 123456 gives 1234.56; a
		// positive scaler of 10 multiplies instead.
		if (eleScaler < 0) eleScaler = -1 / eleScaler; //A negative value is a divisor;
		if (locScaler < 0) locScaler = -1 / locScaler; //then, should be divided.
		//
		if (segyMap.sourceX_Coordinate_byte == 2) s.x = locScaler * byteUtil.getShort(buf, segyMap.sourceX_Coordinate);
		else if (segyMap.sourceX_Coordinate_byte == 4) s.x = locScaler * byteUtil.getInt(buf, segyMap.sourceX_Coordinate);
		else if (segyMap.sourceX_Coordinate_byte == 5) s.x = byteUtil.getFloat(buf, segyMap.sourceX_Coordinate);
		else if (segyMap.sourceX_Coordinate_byte == 6) s.x = byteUtil.getFloat_ibm(buf, segyMap.sourceX_Coordinate);
		//
		if (segyMap.sourceY_Coordinate_byte == 2) s.y = locScaler * byteUtil.getShort(buf, segyMap.sourceY_Coordinate);
		else if (segyMap.sourceY_Coordinate_byte == 4) s.y = locScaler * byteUtil.getInt(buf, segyMap.sourceY_Coordinate);
		else if (segyMap.sourceY_Coordinate_byte == 5) s.y = byteUtil.getFloat(buf, segyMap.sourceY_Coordinate);
		else if (segyMap.sourceY_Coordinate_byte == 6) s.y = byteUtil.getFloat_ibm(buf, segyMap.sourceY_Coordinate);
		//
		if (segyMap.sourceElevation_byte == 2) s.z = eleScaler * byteUtil.getShort(buf, segyMap.sourceElevation);
		else if (segyMap.sourceElevation_byte == 4) s.z = eleScaler * byteUtil.getInt(buf, segyMap.sourceElevation);
		else if (segyMap.sourceElevation_byte == 5) s.z = byteUtil.getFloat(buf, segyMap.sourceElevation);
		else if (segyMap.sourceElevation_byte == 6) s.z = byteUtil.getFloat_ibm(buf, segyMap.sourceElevation);
		// Float-coded values skip the scalers above, but elevation of every kind is multiplied by
		// reverseSourceElevation.
		s.z *= segyMap.reverseSourceElevation;
		//
		if (segyMap.sourceID_byte == 2) s.shotID = byteUtil.getShort(buf, segyMap.sourceID);
		else if (segyMap.sourceID_byte == 4) s.shotID = byteUtil.getInt(buf, segyMap.sourceID);
		// Only start is set here; the caller sets end once the shot's last trace is found.
		s.start = (int)tssn;
	}

	/****************************************************************************/

	private void writeShotFile() throws Exception {
		int shotCount = shotsV.size();
		//
		float minShotX = Float.POSITIVE_INFINITY;
		float maxShotX = Float.NEGATIVE_INFINITY;
		float minShotY = Float.POSITIVE_INFINITY;
		float maxShotY = Float.NEGATIVE_INFINITY;
		float minShotZ = Float.POSITIVE_INFINITY;
		float maxShotZ = Float.NEGATIVE_INFINITY;
		// 
		Shot s;
		//
		shotFile.seek(0);
		// Layout: shot count, then X min and max and Y min and max (zeros until patched below),
		// then each shot as Shot.save writes it, then Z min and max.
		shotFile.writeInt(shotCount);
		shotFile.writeFloat(0);
		shotFile.writeFloat(0);
		shotFile.writeFloat(0);
		shotFile.writeFloat(0);
		//
		for (int i=0; i<shotCount; i++) {
			s = (Shot)shotsV.get(i);
			s.save(shotFile);
			//
			if (s.x > maxShotX) maxShotX = s.x;
			if (s.x < minShotX) minShotX = s.x;
			if (s.y > maxShotY) maxShotY = s.y;
			if (s.y < minShotY) minShotY = s.y;
			if (s.z > maxShotZ) maxShotZ = s.z;
			if (s.z < minShotZ) minShotZ = s.z;
		}
		shotFile.writeFloat(minShotZ);
		shotFile.writeFloat(maxShotZ);
		//
		shotFile.seek(4);
		shotFile.writeFloat(minShotX);
		shotFile.writeFloat(maxShotX);
		shotFile.writeFloat(minShotY);
		shotFile.writeFloat(maxShotY);
	}

	/****************************************************************************/

	private int getTraceCount() throws Exception {
		long length = segyFile.length();
		//
		segyFile.seek(3714);
		// Bytes 3714 and 3715 are offset 114 of the first trace header, read as the sample count,
		// with 4 bytes assumed per sample.
		int nSamples = 4 * segyFile.readUnsignedShort();
		//
		int nTraces = (int)((length - 3600) / (nSamples + 240));
		return nTraces;
	}

	/******************************************************************************/

	private short getSegyHeadShort(long position) throws Exception {
		segyFile.seek(position);
		return segyFile.readShort();
	}

	/******************************************************************************/

	private int getSegyHeadUnsignedShort(long position) throws Exception {
		// RandomAccessFile reads big-endian, matching SEG-Y byte order.
		segyFile.seek(position);
		return segyFile.readUnsignedShort();
	}

	/****************************************************************************/

	private void writeProject2() throws Exception {
		int traceCount = getTraceCount();
		//
		long traceStart;
		byte[] buf = new byte[240];
		ByteUtil byteUtil = new ByteUtil();
		//
		traceStart = 3600;
		segyFile.seek(3714);
		long nSamples = 240 + 4 * segyFile.readUnsignedShort();
		//
		Shot s, s1, s2, s3, s4;
		s = new Shot();
		s1 = new Shot();
		s2 = new Shot();
		s3 = new Shot();
		s4 = new Shot();
		//
		setShotData(s, traceStart, 0, buf, byteUtil);
		setShot(s1, s);
		setShot(s2, s);
		setShot(s3, s);
		setShot(s4, s);
		//
		int nstep = traceCount / 100 + 1;
		int istep = nstep;
		for (int tssn=1; tssn<traceCount; tssn++) {
			if (listener != null && istep == nstep) {
				listener.setProgressBar((1+tssn)/(float)traceCount);
				istep = 0;
			}
			istep++;
			traceStart = 3600 + nSamples * tssn;
			setShotData(s, traceStart, tssn, buf, byteUtil);
			//
			setShots(s1, s2, s3, s4, s);
		}
		shotsV = new ArrayList<>();
		shotsV.clear();
		// Order is least X, least Y, greatest X, greatest Y.
		shotsV.add((Object)s1);
		shotsV.add((Object)s3);
		shotsV.add((Object)s2);
		shotsV.add((Object)s4);
	}

	/****************************************************************************/

	private void setShots(Shot s1, Shot s2, Shot s3, Shot s4, Shot s) {
		// X values within 0.001 count as equal; s1 keeps the least X, with ties going to the least
		// Y. For example, s1 at (10, 5) and s at (10.0005, 3) tie on X, so s replaces s1.
		if (Math.abs(s1.x - s.x) < 0.001f) {
			if (s1.y > s.y) {
				setShot(s1, s);
			}
		} else if (s1.x > s.x) {
			setShot(s1, s);
		}
		// s2 keeps the greatest X, with ties going to the greatest Y.
		if (Math.abs(s2.x - s.x) < 0.001f) {
			if (s2.y < s.y) {
				setShot(s2, s);
			}
		} else if (s2.x < s.x) {
			setShot(s2, s);
		}
		// s3 keeps the least Y, with ties going to the greatest X.
		if (Math.abs(s3.y - s.y) < 0.001f) {
			if (s3.x < s.x) {
				setShot(s3, s);
			}
		} else if (s3.y > s.y) {
			setShot(s3, s);
		}
		// s4 keeps the greatest Y, with ties going to the least X.
		if (Math.abs(s4.y - s.y) < 0.001f) {
			if (s4.x > s.x) {
				setShot(s4, s);
			}
		} else if (s4.y < s.y) {
			setShot(s4, s);
		}
	}

	/****************************************************************************/

	private void setShot(Shot s1, Shot s2) {
		// Copies values out of the scratch shot so it can be overwritten on the next trace; start
		// and end stay as they were in s1.
		s1.shotID = s2.shotID;
		s1.x = s2.x;
		s1.y = s2.y;
		s1.z = s2.z;
		//
		s1.shotOffset = s2.shotOffset;
		s1.traceOffset = s2.traceOffset;
		s1.pickCount = s2.pickCount;
	}

	/****************************************************************************/

}
