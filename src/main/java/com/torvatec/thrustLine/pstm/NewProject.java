/*
 * Scans a SEG-Y file's trace headers once and writes four index outputs from them: a header map, a
 * shot list, a shot-depth list and a receiver list. createIndexFile runs readSegy first and then
 * the writers, because the writers only read the segyMap, shotsV and receiversV state that
 * readSegy fills. Header fields are located and sized through SEGYHeaderMap, where a width code of
 * 2, 4 or 5 picks short, int or float decoding. Shots are runs of consecutive traces sharing a
 * source id, and receivers are kept unique and sorted by id. An optional Listener gets progress
 * fractions during the scan.
 */
package com.torvatec.thrustLine.pstm;

import com.torvatec.Debug;
import com.torvatec.segy.Receiver;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.segy.Shot;
import com.torvatec.util.ByteUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class NewProject {
	private String segyFileName;
	private String segyMapFileName;
	private String shotFileName;
	private String shotdFileName;
	private String receiverFileName;
	private String mapFileName;
	private SEGYHeaderMap segyMap;
	/**
	 * Shot entries in the order their runs appear in the file; each records the first and last
	 * trace index of its run.
	 */
	private ArrayList shotsV;
	/**
	 * Receiver entries with unique ids in ascending id order, which the binary search in
	 * hasReceiver depends on.
	 */
	private ArrayList receiversV;
	private Listener listener;

	/**
	 * Receives scan progress as the fraction of traces read, up to 1, and 0 again once indexing
	 * succeeds.
	 */
	public static interface Listener { public void setProgressBar(float p); }
	/**
	 * Only one listener is held; a second call replaces the first.
	 */
	public void addListener(Listener listener) { this.listener = listener; }

	/**
	 * Only stores the paths; nothing is opened until createIndexFile. A null segyMapFileName
	 * selects the default header map.
	 */
	public NewProject(String segyFileName, String segyMapFileName, String shotFileName, String shotdFileName, String receiverFileName, String mapFileName) {
		this.segyFileName = segyFileName;
		this.segyMapFileName = segyMapFileName;
		this.shotFileName = shotFileName;
		this.shotdFileName = shotdFileName;
		this.receiverFileName = receiverFileName;
		this.mapFileName = mapFileName;
	}

	/**
	 * Returns null on success or the exception's message on failure. On failure the partial state
	 * is kept and the listener is not reset; on success dispose clears the SEG-Y name, map, lists
	 * and listener, so a second call has no SEG-Y name to open.
	 */
	public String createIndexFile() {
		try {
			this.readSegy();
			this.writeMapFile();
			this.writeShotFile();
			this.writeShotDepthFile();
			this.writeReceiverFile();
		} catch(Exception ex) {
			Debug.printStackTrace(ex);
			return ex.getMessage();
		}

		if(this.listener!=null) this.listener.setProgressBar(0.0f);
		this.dispose();

		return null;
	}

	private void dispose() {
		this.segyFileName = null;
		this.segyMapFileName = null;
		this.segyMap = null;
		this.shotsV = null;
		this.receiversV = null;
		this.listener = null;
	}

	private void readSegy() throws Exception {
		if(this.segyMapFileName==null) {
			this.segyMap = new SEGYHeaderMap();
		} else {
			this.segyMap = new SEGYHeaderMap(this.segyMapFileName);
		}

		RandomAccessFile segyFile = new RandomAccessFile(this.segyFileName, "r");
		try {
		int n1 = this.getTraceCount(segyFile);
		// With no complete trace there is nothing to index.
		if(n1==0) throw new Exception("No complete trace in " + this.segyFileName);

		this.shotsV = new ArrayList(100);
		this.receiversV = new ArrayList(100);

		byte[] buff = new byte[240];
		// Holds the full trace size in bytes: the 240-byte header plus 4 bytes per sample, with
		// the sample count read as an unsigned big-endian short at offset 3714; for 1000 samples
		// each trace spans 4240 bytes.
		long nSamples = buff.length + 4 * this.getSegyHeadUnsignedShort(segyFile, 3714);
		int sid0 = 0, sid = 0;
		int rid = 0;
		long traceStart = 3600;
		// The first header is read before the loop to seed shot 0; the loop then reads trace 0
		// again, finds the same id and only registers its receiver.
		segyFile.seek(traceStart); segyFile.read(buff, 0, 240);

		// get shot 0
		if(this.segyMap.sourceID_byte==2) sid0 = ByteUtil.getShort(buff, this.segyMap.sourceID);
		else if(this.segyMap.sourceID_byte==4) sid0 = ByteUtil.getInt(buff, this.segyMap.sourceID);
		Shot s = this.getShotCoordinate(buff);
		s.start = 0;
		s.shotID = sid0;
		s.traceOffset = 0;
		this.shotsV.add(s);

		// Progress is reported about every n1/100+1 traces, roughly 100 updates in all; for
		// n1=250, nstep is 3 and the first report comes at it=3 with 4/250.
		int nstep = n1 / 100 + 1;
		int istep = 0;

		// read trace header info
		for(int it=0; it<n1; it++) {
			if(this.listener!=null) {
				if(istep==nstep) {
					this.listener.setProgressBar((float) (1+it)/n1);
					istep = 0;
				}
				istep++;
			}
			// Traces have a fixed size, so trace it starts at 3600 plus it times that size; with
			// 4240-byte traces, trace 2 starts at 12080.
			traceStart = 3600 + nSamples * it;
			segyFile.seek(traceStart);
			segyFile.read(buff, 0, 240);

			// shot id
			if(this.segyMap.sourceID_byte==2) sid = ByteUtil.getShort(buff, this.segyMap.sourceID);
			else if(this.segyMap.sourceID_byte==4) sid = ByteUtil.getInt(buff, this.segyMap.sourceID);

			// new shot ?
			if(sid!=sid0) {
				// set previous shot end
				s = (Shot) this.shotsV.get(this.shotsV.size()-1);
				// The id is compared only with the previous trace's id, so an id that reappears
				// after other ids starts a separate Shot entry.
				s.end = it-1;

				s = this.getShotCoordinate(buff);
				s.start = it;
				s.shotID = sid;
				// Offset grows by 28 bytes per trace index; a run starting at trace 50 gets 1400.
				s.traceOffset = 28L * it;
				this.shotsV.add(s);
				sid0 = sid;
			}

			// receiver id
			if(this.segyMap.receiverID_byte==2) rid = ByteUtil.getShort(buff, this.segyMap.receiverID);
			else if(this.segyMap.receiverID_byte==4) rid = ByteUtil.getInt(buff, this.segyMap.receiverID);

			// not in list yet?
			if(!this.hasReceiver(rid)) {
				// Coordinates come from the first trace carrying this id; later traces with the
				// same id are not read for coordinates.
				Receiver r = this.getReceiverCoordinate(buff);
				r.id = rid; this.addReceiver(r);
			}
		}

		// set final shot end
		s = (Shot) this.shotsV.get(this.shotsV.size()-1);
		// The last run has no following id change, so its end is set here to the final trace
		// index.
		s.end = n1-1;

		} finally { segyFile.close(); }
	}

	/**
	 * Builds a Shot from one 240-byte header; only x, y, z and depth are set here, and the caller
	 * fills start, shotID and traceOffset.
	 */
	private Shot getShotCoordinate(byte[] buff) {
		float sx = 0, sy = 0, sz = 0, sd = 0;

		float eleScaler = 0, locScaler = 0;
		if(this.segyMap.elevationScaler_byte==2) eleScaler = ByteUtil.getShort(buff, this.segyMap.elevationScaler);
		else if(this.segyMap.elevationScaler_byte==4) eleScaler = ByteUtil.getInt(buff, this.segyMap.elevationScaler);
		else if(this.segyMap.elevationScaler_byte==5) eleScaler = ByteUtil.getFloat(buff, this.segyMap.elevationScaler);
		if(this.segyMap.coordinateScaler_byte==2) locScaler = ByteUtil.getShort(buff, this.segyMap.coordinateScaler);
		else if(this.segyMap.coordinateScaler_byte==4) locScaler = ByteUtil.getInt(buff, this.segyMap.coordinateScaler);
		else if(this.segyMap.coordinateScaler_byte==5) locScaler = ByteUtil.getFloat(buff, this.segyMap.coordinateScaler);
		// A zero or unmapped scaler means no scaling, and a negative one acts as a divisor: -100
		// becomes 0.01, so an int coordinate of 123456 yields 1234.56.
		if(eleScaler==0) eleScaler = 1;
		if(locScaler==0) locScaler = 1;
		if(eleScaler<0) eleScaler = -1/eleScaler;
		if(locScaler<0) locScaler = -1/locScaler;

		// Short and int coordinates are scaled, float ones (code 5) are taken as stored, and any
		// other code leaves the value at 0.
		if(this.segyMap.sourceX_Coordinate_byte==2) sx = locScaler * ByteUtil.getShort(buff, this.segyMap.sourceX_Coordinate);
		else if(this.segyMap.sourceX_Coordinate_byte==4) sx = locScaler * ByteUtil.getInt(buff, this.segyMap.sourceX_Coordinate);
		else if(this.segyMap.sourceX_Coordinate_byte==5) sx = ByteUtil.getFloat(buff, this.segyMap.sourceX_Coordinate);

		if(this.segyMap.sourceY_Coordinate_byte==2) sy = locScaler * ByteUtil.getShort(buff, this.segyMap.sourceY_Coordinate);
		else if(this.segyMap.sourceY_Coordinate_byte==4) sy = locScaler * ByteUtil.getInt(buff, this.segyMap.sourceY_Coordinate);
		else if(this.segyMap.sourceY_Coordinate_byte==5) sy = ByteUtil.getFloat(buff, this.segyMap.sourceY_Coordinate);

		if(this.segyMap.sourceElevation_byte==2) sz = eleScaler * ByteUtil.getShort(buff, this.segyMap.sourceElevation);
		else if(this.segyMap.sourceElevation_byte==4) sz = eleScaler * ByteUtil.getInt(buff, this.segyMap.sourceElevation);
		else if(this.segyMap.sourceElevation_byte==5) sz = ByteUtil.getFloat(buff, this.segyMap.sourceElevation);
		// Applied as a multiplier after scaling, whatever the width code.
		sz = sz * this.segyMap.reverseSourceElevation;

		// shot depth
		if(this.segyMap.sourceDepth>0) {
			// Depth is read only when a positive offset is mapped, otherwise it stays 0; it uses
			// the elevation scaler.
			if(this.segyMap.sourceDepth_byte==2) sd = eleScaler * ByteUtil.getShort(buff, this.segyMap.sourceDepth);
			else if(this.segyMap.sourceDepth_byte==4) sd = eleScaler * ByteUtil.getInt(buff, this.segyMap.sourceDepth);
			else if(this.segyMap.sourceDepth_byte==5) sd = ByteUtil.getFloat(buff, this.segyMap.sourceDepth);
		}

		Shot s = new Shot();
		s.x = sx;
		s.y = sy;
		s.z = sz;
		s.depth = sd;

		return s;
	}

	/**
	 * Same scaler rules as getShotCoordinate, applied to the receiver fields; no depth is read and
	 * the caller sets the id.
	 */
	private Receiver getReceiverCoordinate(byte[] buff) {
		float rx = 0, ry = 0, rz = 0;

		float eleScaler = 0, locScaler = 0;
		if(this.segyMap.elevationScaler_byte==2) eleScaler = ByteUtil.getShort(buff, this.segyMap.elevationScaler);
		else if(this.segyMap.elevationScaler_byte==4) eleScaler = ByteUtil.getInt(buff, this.segyMap.elevationScaler);
		else if(this.segyMap.elevationScaler_byte==5) eleScaler = ByteUtil.getFloat(buff, this.segyMap.elevationScaler);
		if(this.segyMap.coordinateScaler_byte==2) locScaler = ByteUtil.getShort(buff, this.segyMap.coordinateScaler);
		else if(this.segyMap.coordinateScaler_byte==4) locScaler = ByteUtil.getInt(buff, this.segyMap.coordinateScaler);
		else if(this.segyMap.coordinateScaler_byte==5) locScaler = ByteUtil.getFloat(buff, this.segyMap.coordinateScaler);
		if(eleScaler==0) eleScaler = 1;
		if(locScaler==0) locScaler = 1;
		if(eleScaler<0) eleScaler = -1/eleScaler;
		if(locScaler<0) locScaler = -1/locScaler;

		if(this.segyMap.receiverX_Coordinate_byte==2) rx = locScaler * ByteUtil.getShort(buff, this.segyMap.receiverX_Coordinate);
		else if(this.segyMap.receiverX_Coordinate_byte==4) rx = locScaler * ByteUtil.getInt(buff, this.segyMap.receiverX_Coordinate);
		else if(this.segyMap.receiverX_Coordinate_byte==5) rx = ByteUtil.getFloat(buff, this.segyMap.receiverX_Coordinate);

		if(this.segyMap.receiverY_Coordinate_byte==2) ry = locScaler * ByteUtil.getShort(buff, this.segyMap.receiverY_Coordinate);
		else if(this.segyMap.receiverY_Coordinate_byte==4) ry = locScaler * ByteUtil.getInt(buff, this.segyMap.receiverY_Coordinate);
		else if(this.segyMap.receiverY_Coordinate_byte==5) ry = ByteUtil.getFloat(buff, this.segyMap.receiverY_Coordinate);

		if(this.segyMap.receiverElevation_byte==2) rz = eleScaler * ByteUtil.getShort(buff, this.segyMap.receiverElevation);
		else if(this.segyMap.receiverElevation_byte==4) rz = eleScaler * ByteUtil.getInt(buff, this.segyMap.receiverElevation);
		else if(this.segyMap.receiverElevation_byte==5) rz = ByteUtil.getFloat(buff, this.segyMap.receiverElevation);
		rz = rz * this.segyMap.reverseReceiverElevation;

		Receiver r = new Receiver();
		r.x = rx;
		r.y = ry;
		r.z = rz;

		return r;
	}

	private void writeMapFile() throws Exception {
		this.segyMap.saveHeaderMap(this.mapFileName);
	}

	private void writeShotFile() throws Exception {
		File file = new File(this.shotFileName);
		// The old file is deleted first because opening in "rw" mode does not truncate, so a
		// shorter new file would keep stale trailing bytes.
		if(file.exists()) file.delete();
		RandomAccessFile shotFile = new RandomAccessFile(file, "rw");

		int shotCount = this.shotsV.size();
		// Header is the shot count as a big-endian int followed by four zero floats, then one
		// record per shot in scan order written by Shot.save.
		shotFile.writeInt(shotCount);
		shotFile.writeFloat(0); shotFile.writeFloat(0);
		shotFile.writeFloat(0); shotFile.writeFloat(0);

		for(int i=0; i<shotCount; i++) {
			Shot s = (Shot) this.shotsV.get(i);
			s.save(s, shotFile);
		}

		shotFile.close();
	}

	private void writeShotDepthFile() throws Exception {
		File file = new File(this.shotdFileName);
		if(file.exists()) file.delete();
		RandomAccessFile shotdFile = new RandomAccessFile(file, "rw");

		int shotCount = this.shotsV.size();
		// Layout is an int 1, the shot count, then one shotID int and depth float pair per shot,
		// all big-endian.
		shotdFile.writeInt(1);
		shotdFile.writeInt(shotCount);

		for(int i=0; i<shotCount; i++) {
			Shot s = (Shot) this.shotsV.get(i);
			shotdFile.writeInt(s.shotID);
			shotdFile.writeFloat(s.depth);
		}

		shotdFile.close();
	}

	private void writeReceiverFile() throws Exception {
		File file = new File(this.receiverFileName);
		if(file.exists()) file.delete();
		RandomAccessFile receiverFile = new RandomAccessFile(file, "rw");

		int receiverCount = this.receiversV.size();
		// Same header layout as the shot file, then the receivers in ascending id order.
		receiverFile.writeInt(receiverCount);
		receiverFile.writeFloat(0); receiverFile.writeFloat(0);
		receiverFile.writeFloat(0); receiverFile.writeFloat(0);

		for(int i=0; i<receiverCount; i++) {
			Receiver r = (Receiver) this.receiversV.get(i);
			r.save(receiverFile);
		}

		receiverFile.close();
	}

	/**
	 * Binary search over receiversV, correct only while addReceiver keeps it sorted; an empty list
	 * gives right=-1 and returns false at once.
	 */
	private boolean hasReceiver(int key) {
		int left = 0, right = this.receiversV.size()-1;
		while(right>=left) {
			int mid = (right + left) / 2;
			Receiver mReceiver = (Receiver) this.receiversV.get(mid);

			if(key==mReceiver.id) return true;

			else if(key<mReceiver.id) right = mid - 1;
			else left = mid + 1;
		}

		return false;
	}

	/**
	 * Inserts before the first entry with a larger id, or appends, keeping ascending order: ids 3
	 * and 7 plus a new 5 give 3, 5, 7. Duplicates are not rejected here, so readSegy checks
	 * hasReceiver first.
	 */
	private void addReceiver(Receiver r0) {
		int size = this.receiversV.size();

		for(int i=0; i<size; i++) {
			Receiver r = (Receiver) this.receiversV.get(i);
			if(r0.id<r.id) { this.receiversV.add(i, r0); return; }
		}

		this.receiversV.add(r0);
	}

	private int getTraceCount(RandomAccessFile segyFile) throws Exception {
		long length = segyFile.length();
		long nSamples = this.getSegyHeadUnsignedShort(segyFile, 3714) * 4;
		// Integer division drops an incomplete trailing trace: a file of 3600 + 10*4240 + 100
		// bytes with 1000 samples gives 10.
		int nTraces = (int) ((length - 3600) / (nSamples + 240));
		return nTraces;
	}

	private int getSegyHeadShort(RandomAccessFile segyFile, long p) throws Exception {
		segyFile.seek(p);
		return segyFile.readShort();
	}

	private int getSegyHeadUnsignedShort(RandomAccessFile segyFile, long p) throws Exception {
		segyFile.seek(p);
		return segyFile.readUnsignedShort();
	}
}
