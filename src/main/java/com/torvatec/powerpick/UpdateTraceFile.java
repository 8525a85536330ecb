/*
 * Writes picked arrival times back into the project's trace and shot files, and converts arrival
 * arrays between raw and moveout-corrected times. setFullPicks loads each shot's traces, matches
 * each pick to a trace by sequence number through findMatchedTrace, applies the moveout,
 * overwrites that trace's stored time and then saves the shot's pick count. removeMoveouts and
 * addMoveouts apply the same corrections with opposite signs, in place, to the arrival arrays.
 * getShotTraceWithMoveout and getOffsetTraces share one read-only trace file that is opened on
 * first use and released by close.
 */
package com.torvatec.powerpick;

import com.torvatec.segy.Shot;
import com.torvatec.segy.Trace;
import com.torvatec.tomoplus.timepicker.TimePickerDoc;
import com.torvatec.tomoplus.timepicker.stationData;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

public class UpdateTraceFile {
	
	/**
	 * Opened lazily by the two trace getters and reused across their calls; setFullPicks uses a
	 * local variable of the same name instead.
	 */
	RandomAccessFile traceFile;
	
	public UpdateTraceFile() {
	}
	
	public void setFullPicks(float[][] arrivals, float[] moveout, int[][] ranges, 
			TimePickerDoc document) throws Exception {
		if(document==null) {
			return;
		}
		// arrivals is indexed [range][shot], so it must have at least one row; the shot count
		// comes from the length of the first row.
		int nshots = arrivals[0].length;
		File fd = new File(document.buildProjectFileName(".shot"));
		RandomAccessFile shotFile = new RandomAccessFile(fd, "rw");
		fd = new File(document.buildProjectFileName(".trace"));
		RandomAccessFile traceFile;
		// If the trace file cannot be opened, the shot file that is already open is closed before
		// the exception is rethrown.
		try {
			traceFile = new RandomAccessFile(fd, "rw");
		} catch (IOException e) {
			shotFile.close();
			throw e;
		}

		Shot ashot;
		Trace[] traces;
		int index = 0;
		int pickCount = 0;
		try {
			for(int i=0; i<nshots; i++) {
				ashot = document.getNthShot(i);
				traces = ashot.getTraces(traceFile);
				pickCount = 0;
				for(int j=0; j<ranges.length; j++) {
					index = findMatchedTrace(ranges[j][i], traces);
					if(index<0) continue;
					// A negative arrival means there is no pick: the trace gets -1000 and is not
					// counted.
					if(arrivals[j][i]<0) {
						traces[index].time = -1000.0f;
					} else {
						traces[index].time = arrivals[j][i];
						pickCount ++;
						if(moveout!=null) {
							// Layout of moveout: [0] is a time shift, [1] divides the horizontal
							// shot-receiver distance, and [2] and [3] give an elevation and its
							// divisor; each term applies only when positive. For example, with
							// {0.1, 2000, 0, 0}, a pick of 0.5 at distance 1000 becomes 0.5 - 0.1
							// + 0.5 = 0.9.
							if(moveout[0]>0) { 
								traces[index].time -= moveout[0];
							}
							if(moveout[1]>0) {
								traces[index].d = (float)Math.sqrt(
										(ashot.x-traces[index].recX)*(ashot.x-traces[index].recX) + 
										(ashot.y-traces[index].recY)*(ashot.y-traces[index].recY));
								traces[index].time += traces[index].d/moveout[1];
							}
							if(moveout[2]>0&&moveout[3]>0) {
								traces[index].time -= (moveout[2]-traces[index].recZ)/moveout[3];
								traces[index].time -= (moveout[2]-ashot.z)/moveout[3];
							}
						}
					}
							
					// Records follow a 24-byte header and are 7 floats (28 bytes) each, with time
					// as the first float; seqNum 3 seeks to byte 24 + 84 = 108.
					traceFile.seek(24L+7L*Float.SIZE/8L*traces[index].seqNum); // 7 items with 4 bytes
					traceFile.writeFloat (traces[index].time);
				}
				// The shot record is rewritten only when it has at least one non-negative pick;
				// otherwise its stored pickCount is left unchanged.
				if(pickCount>0) {
					ashot.pickCount = pickCount;
					ashot.save(shotFile, ashot.shotOffset);
				}
			}
		} finally {
			shotFile.close();
			traceFile.close();
		}
	}
	
	/**
	 * Linear search that returns the position of the first trace whose seqNum equals index, or -1
	 * if none does.
	 */
	private int findMatchedTrace(int index, Trace[] traces) {
		int ret = -1;
		for(int j=0; j<traces.length; j++) {
			if(index==traces[j].seqNum) {
				ret = j;
				break;
			}
		}
		return ret;
	}
	
	public void removeMoveouts(float[][] arrivals, float[] moveout, int[][] ranges, 
			TimePickerDoc document, HashMap<Integer, Integer> oldToNew) throws Exception {
		if(document==null) {
			return;
		}
		int nshots = arrivals[0].length;
		File fd = new File(document.buildProjectFileName(".trace"));
		RandomAccessFile traceFile = new RandomAccessFile(fd, "r");

		Shot ashot = null;
		Trace[] traces;
		int index = 0;
		int shotID = 0;
		try {
			for(int i=0; i<nshots; i++) {
				ashot = document.getNthShot(i);
				traces = ashot.getTraces(traceFile);
				// Maps the loop's shot position to an arrival column; a key missing from the map
				// yields null, which throws NullPointerException on unboxing.
				if(oldToNew!=null) {
					shotID = oldToNew.get(i);
				} else {
					shotID = i;
				}
				for(int j=0; j<ranges.length; j++) {
					index = findMatchedTrace(ranges[j][shotID], traces);
					if(index<0) continue;
					// Zero, negative and NaN arrivals all fail the test and are left unchanged.
					if(!(arrivals[j][shotID]>0)) continue;
					if(moveout[0]>0) {
						arrivals[j][shotID] -= moveout[0];
					}
					if(moveout[1]>0) {
						traces[index].d = (float)Math.sqrt(
								(ashot.x-traces[index].recX)*(ashot.x-traces[index].recX) + 
								(ashot.y-traces[index].recY)*(ashot.y-traces[index].recY));
						arrivals[j][shotID] += traces[index].d/moveout[1];
					}
					if(moveout[2]>0&&moveout[3]>0) {
						arrivals[j][shotID] -= (moveout[2]-traces[index].recZ)/moveout[3];
						arrivals[j][shotID] -= (moveout[2]-ashot.z)/moveout[3];
					}
				}
			}
		} finally {
			traceFile.close();
		}
	}
	
	public void addMoveouts(float[][] arrivals, float[] moveout, int[][] ranges, 
			TimePickerDoc document, HashMap<Integer, Integer> oldToNew) throws Exception {
		if(document==null) {
			return;
		}
		int nshots = arrivals[0].length;
		File fd = new File(document.buildProjectFileName(".trace"));
		RandomAccessFile traceFile = new RandomAccessFile(fd, "r");

		Shot ashot;
		Trace[] traces;
		int index = 0;
		int shotID = 0;
		try {
			for(int i=0; i<nshots; i++) {
				ashot = document.getNthShot(i);
				traces = ashot.getTraces(traceFile);
				if(oldToNew!=null) {
					shotID = oldToNew.get(i);
				} else {
					shotID = i;
				}
				for(int j=0; j<ranges.length; j++) {
					index = findMatchedTrace(ranges[j][shotID], traces);
					if(index<0) continue;
					if(!(arrivals[j][shotID]>0)) continue;
					// Each term is the sign-reverse of removeMoveouts, so applying both with the
					// same moveout restores the arrivals up to float rounding.
					if(moveout[0]>0) {
						arrivals[j][shotID] += moveout[0];
					}
					if(moveout[1]>0) {
						traces[index].d = (float)Math.sqrt(
								(ashot.x-traces[index].recX)*(ashot.x-traces[index].recX) + 
								(ashot.y-traces[index].recY)*(ashot.y-traces[index].recY));
						arrivals[j][shotID] -= traces[index].d/moveout[1];
					}
					if(moveout[2]>0&&moveout[3]>0) {
						arrivals[j][shotID] += (moveout[2]-traces[index].recZ)/moveout[3];
						arrivals[j][shotID] += (moveout[2]-ashot.z)/moveout[3];
					}
				}
			}
		} finally {
			traceFile.close();
		}
	}
	
	public Trace[] getShotTraceWithMoveout(int shotID,                   
			float shiftTime, /* pick time = time + shiftTime */
			float velocity, /* pick time = time - distance/velocity */
			float elevation, /* pick time = time + (elevation-shotZ)/eVelocity + (elevation-recZ)/eVelocity */
			float evelocity,
			TimePickerDoc document) throws Exception {
		Shot ashot = document.getNthShot(shotID);
		if(ashot==null) {
			return null;
		}
		if(traceFile==null) {
			File fd = new File(document.buildProjectFileName(".trace"));
			traceFile = new RandomAccessFile(fd, "r");
		}
		
		Trace[] traces = null;
		traces = ashot.getTraces(traceFile);
		// d is not recomputed in this method, so the velocity term below uses whatever value d
		// holds after these calls.
		PickRegister.calculateOffset(ashot, traces);
		PickRegister.calculateOffsetIndex(traces, 
				document.minOffset, document.dOffset, document.numOffset);
		
		// Signs match addMoveouts: the shift and elevation terms are added and the distance term
		// is subtracted.
		if(shiftTime>0||velocity>0||elevation>0||evelocity>0) {
			for(int i=0; i<traces.length; i++) {
				if(shiftTime>0) {
					traces[i].time += shiftTime;
				}
				if(elevation>0&&evelocity>0) {
					traces[i].time += (elevation-ashot.z)/evelocity;
					traces[i].time += (elevation-traces[i].recZ)/evelocity;
				}
				if(velocity>0) {
					traces[i].time -= traces[i].d/velocity;
				}
			}
		}
		return traces;
	}
	
	/**
	 * Closes the shared trace file if a getter opened it.
	 */
	public void close() throws IOException {
		if(traceFile!=null) {
			traceFile.close();
		}
	}
	
	public Trace[] getOffsetTraces(
			int iOffset,
			float shiftTime, /* pick time = time + shiftTime */
			float velocity, /* pick time = time - distance/velocity */
			float elevation, /* pick time = time + (elevation-shotZ)/eVelocity + (elevation-recZ)/eVelocity */
			float evelocity,
			TimePickerDoc pickDoc, 
			HashMap<Integer, Integer> oldToNew) throws Exception {
		
		stationData[] sd = pickDoc.getOffsets(iOffset);
		// A null from getOffsets gives an empty array rather than null.
		if(sd==null) return new Trace[0];

		if (traceFile == null) {
			File fd = new File(pickDoc.buildProjectFileName(".trace"));
			traceFile = new RandomAccessFile(fd, "r");
		}
		Trace[] traces = new Trace[sd.length];
		for(int i=0; i<sd.length; i++){
			traces[i] = new Trace(sd[i].seqTrace);
			traces[i].read(traceFile, sd[i].seqTrace);
		}
		
		Shot oneshot;
		for(int i=0; i<traces.length; i++) {
			oneshot = pickDoc.getShot(traces[i].shotID);
			if(oldToNew != null) {
				// map the old shot index to the current one
				traces[i].traceID = oldToNew.get(pickDoc.getShotSequence(traces[i].shotID)-1);
			} else {
				traces[i].traceID = pickDoc.getShotSequence(traces[i].shotID)-1;
			}
							
			if(shiftTime>0) {
				traces[i].time += shiftTime;
			}
			if(elevation>0&&evelocity>0) {
				traces[i].time += (elevation-oneshot.z)/evelocity;
				traces[i].time += (elevation-traces[i].recZ)/evelocity;
			}
			// Distance is computed here from shot and receiver x and y before the velocity term is
			// applied.
			if(velocity>0) {
				traces[i].d = (float)Math.sqrt(
						(oneshot.x-traces[i].recX)*(oneshot.x-traces[i].recX) + 
						(oneshot.y-traces[i].recY)*(oneshot.y-traces[i].recY));
				traces[i].time -= traces[i].d/velocity;
			}
		}
		return traces;
	}
}
