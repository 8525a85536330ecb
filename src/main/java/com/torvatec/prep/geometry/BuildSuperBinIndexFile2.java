/*
 * Builds a super-gather file from a gather file: it copies the 100-byte header, loads the input's
 * gather index (id, first trace, last trace) into a map grouped by line and cmp, then for every
 * grid cell of every line collects the trace records of all cmps in an ncx by ncy window around
 * it. Those records are relabelled with the cell's id and appended to the output. loadGatherData
 * must run first to fill the map and find the largest gather. setData copies one cmp's traces and
 * advances the shared totalNumberOfTraces counter. saveGatherData appends the new index after all
 * traces, and the header counts are rewritten last.
 */
package com.torvatec.prep.geometry;

import com.torvatec.util.ByteUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.JOptionPane;

public class BuildSuperBinIndexFile2 {
	private GeometryMapApp app;
	private String fileName;
	private int type;
	
	/**
	 * Running count of trace records written to the output; setData increments it, and its values
	 * before and after a window become that super gather's start and end.
	 */
	private long totalNumberOfTraces;
	
	public BuildSuperBinIndexFile2(GeometryMapApp app, String fileName, int type) {
		this.app = app;
		this.fileName = fileName;
		this.type = type;
	}
	
	/**
	 * Returns the number of super gathers written, or -1 after any exception, in which case the
	 * partial output file is deleted and an error dialog is shown.
	 */
	public int buildData(String outFileName) {
		File file = new File(outFileName);
		if (file.exists()) file.delete();
		
		byte[] byteBuf = new byte[100];
		totalNumberOfTraces = 0L;
		int nGather = 0;
		
		String msg = null;
		// type only picks the word used in status and error messages; any other value leaves msg
		// null.
		if (type == 1) {
			msg = "";
		} else if (type == 2) {
			msg = "cag";
		} else if (type == 3) {
			msg = "cog";
		}
		
		RandomAccessFile rFile = null;
		RandomAccessFile wFile = null;
		try {
			rFile = new RandomAccessFile(fileName, "r");
			wFile = new RandomAccessFile(outFileName, "rw");
			// Header layout: trace count as a long at byte 0, gather count at 8, grid size nx and
			// ny at 32 and 36, window size ncx and ncy at 48 and 52; all 100 bytes are copied so
			// the output keeps the same header.
			rFile.read(byteBuf, 0, 100);
			wFile.write(byteBuf, 0, 100);
			
			totalNumberOfTraces = ByteUtil.getLong(byteBuf, 0);
			nGather = ByteUtil.getInt(byteBuf, 8);
			
			int nx = ByteUtil.getInt(byteBuf, 32);
			int ny = ByteUtil.getInt(byteBuf, 36);
			int ncx = ByteUtil.getInt(byteBuf, 48);
			int ncy = ByteUtil.getInt(byteBuf, 52);
			
			int nxy = nx * ny;
			int mx1, mx2, my1, my2;
			// Window reach around a cell: ncx = 3 gives mx1 = 1 and mx2 = 1 (cells ix-1..ix+1);
			// even ncx = 4 gives mx1 = 2 and mx2 = 1, so the window leans to lower indexes.
			mx1 = ncx / 2;
			mx2 = ncx - mx1 - 1;
			my1 = ncy / 2;
			my2 = ncy - my1 - 1;
			
			int cmpBase, iy1, iy2;
			int icmp1, ix1, ix2;
			int line;
			long id;
			int start, end;
			int max;
			
			TreeMap<Integer, HashMap<Integer, int[]>> tracesByLine = 
						new TreeMap<Integer, HashMap<Integer, int[]>>();
			
			ArrayList<int[]> superIndexes = new ArrayList<int[]>(100);
			
			max = loadGatherData(rFile, tracesByLine, totalNumberOfTraces, nGather, nxy,
						byteBuf, msg);
			
			app.statusBar.setText("Wait, saving super " + msg +" gather data ...");
			
			// Reset so it counts only records written to the output, whose offsets are relative to
			// byte 100 of wFile.
			totalNumberOfTraces = 0L;
			
			int lineCount = tracesByLine.size();
			// Sized from the largest input gather because setData reads one cmp's whole range into
			// it at once.
			byteBuf = new byte[Math.max(max, 1) * 12]; // large enough for the biggest gather
			
			//Construct key-mapped traces
			boolean ok;
			HashMap<Integer, int[]> tracesByCmp;
			
			Iterator<Integer> iterator;
			
			int totalSteps = lineCount * ny;
			// Progress is refreshed once every nstep iterations, giving about 100 updates at most.
			int nstep = totalSteps / 100 + 1;
			int stepCount = 0;
			
			int lineIndex = -1;
			for (iterator = tracesByLine.keySet().iterator(); iterator.hasNext();) {
				lineIndex++;
				line = iterator.next();
				tracesByCmp = tracesByLine.get(line);
				
				for (int iy2d = 0; iy2d < ny; iy2d++) {
					
					if (stepCount == nstep) {
						app.statusBar.setProgressValue((float)(iy2d + lineIndex*ny) / totalSteps);
						stepCount = 0;
					}
					stepCount ++;
					
					// cmp numbers in a line are 1-based and row-major: cell (ix2d, iy2d) is ix2d +
					// iy2d*nx + 1.
					cmpBase = iy2d * nx + 1;
					
					iy1 = iy2d - my1;
					iy2 = iy2d + my2;
					// Clamping shrinks the window at grid edges, e.g. iy2d = 0 with my1 = 1 covers
					// rows 0..1 only.
					if (iy1 < 0) iy1 = 0;
					if (iy2 > ny-1) iy2 = ny-1;
					
					for (int ix2d = 0; ix2d < nx; ix2d++) {
						
						icmp1 = ix2d + cmpBase;
						//If ID > integer, then error
						id = (long) line * nxy + icmp1;
						ix1 = ix2d - mx1;
						ix2 = ix2d + mx2;
						if (ix1 < 0) ix1 = 0;
						if (ix2 > nx-1) ix2 = nx-1;
						
						ok = false;
						// Output record index of this cell's first trace; it is kept only if some
						// neighbouring cmp has traces.
						start = (int)totalNumberOfTraces;
						// gather traces from the neighbouring cmps
						for (int j = iy1; j <= iy2; j++) {
							int rowBase = j * nx + 1;
							for (int i = ix1; i <= ix2; i++) {
								int key = i + rowBase;
								boolean found = setData(rFile, wFile, byteBuf, (int)id, key, tracesByCmp);
								if (found) ok = true;
							}
						}
						
						// Cells whose whole window holds no traces get no index entry.
						if (ok) {
							if (id > Integer.MAX_VALUE) {
								rFile.close();
								wFile.close();
								throw new Exception("ID is out of maximum integer.\n" + id);
							}
							if (totalNumberOfTraces > Integer.MAX_VALUE) {
								rFile.close();
								wFile.close();
								throw new Exception("Number Of Traces is out of maximum integer.\n" 
											+ totalNumberOfTraces);
							}
							end = (int)totalNumberOfTraces - 1;
							superIndexes.add(new int[]{(int)id, start, end});
						}
					}
				}
			}
			// The header counts are rewritten only after the traces and index are in place, since
			// the index starts right after the last trace record.
			nGather = superIndexes.size();
			saveGatherData(wFile, superIndexes, nGather, byteBuf, msg);
			//write header into wFile
			wFile.seek(0L);
			wFile.writeLong(totalNumberOfTraces);
			wFile.writeInt(nGather);
			
			rFile.close();
			wFile.close();
		} catch (Exception e) {
			if (rFile != null) try { rFile.close(); } catch (Exception ex) {}
			if (wFile != null) try { wFile.close(); } catch (Exception ex) {}
			file = new File(outFileName);
			if (file.exists()) file.delete();
			e.printStackTrace();
			JOptionPane.showMessageDialog(app, "Error to build super " + msg + ".\n" 
						+ e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			
			app.statusBar.setText("");
			app.statusBar.setProgressValue(0);
			return -1;
		}
		
		app.statusBar.setText("");
		app.statusBar.setProgressValue(0);
		
		return nGather;
	}
	
	private int loadGatherData(RandomAccessFile rFile, 
								TreeMap<Integer, HashMap<Integer, int[]>> tracesByLine, 
								long totalNumberOfTraces, int nGather, 
								int nxy, byte[] byteBuf, String msg)
								throws Exception {
		app.statusBar.setText("Wait, loading " + msg + " index data ...");
		// Index records start right after the trace records, 12 bytes each.
		long pos = 100L + totalNumberOfTraces * 12L;
		rFile.seek(pos);
		
		int max = 0;
		
		int line, cmp;
		int id, nt;
		int start, end;
		HashMap<Integer, int[]> tracesByCmp;
		
		int nstep = nGather / 100 + 1;
		int stepCount = 0;
		for (int i = 0; i < nGather; i++) {
			if (stepCount == nstep) {
				app.statusBar.setProgressValue((float)(i + 1) / nGather);
				stepCount = 0;
			}
			stepCount ++;
			
			rFile.read(byteBuf, 0, 12);
			id = ByteUtil.getInt(byteBuf, 0);
			start = ByteUtil.getInt(byteBuf, 4);
			end = ByteUtil.getInt(byteBuf, 8);
			
			line = (id - 1) / nxy;
			cmp = (id - 1) % nxy + 1;
			
			//group the trace ranges by line and cmp
			if (tracesByLine.containsKey(line)) {
				tracesByCmp = tracesByLine.get(line);
				// A repeated id replaces the earlier range stored for that cmp.
				tracesByCmp.put(cmp, new int[]{start, end});
			} else {
				tracesByCmp = new HashMap<Integer, int[]>(100);
				tracesByCmp.put(cmp, new int[]{start, end});
				tracesByLine.put(line, tracesByCmp);
			}
			nt = end - start + 1;
			if (max < nt) max = nt;
		}
		
		app.statusBar.setText(" ");
		app.statusBar.setProgressValue(0);
		
		return max;
	}
	
	/**
	 * Copies the traces of cmp key, if this line has it, to the current end of wFile, overwriting
	 * the first int of each 12-byte record with the super gather id; returns whether anything was
	 * written.
	 */
	private boolean setData(RandomAccessFile rFile, RandomAccessFile wFile, 
								byte[] byteBuf, int id, int key,
								HashMap<Integer, int[]> tracesByCmp) throws Exception {
		
		if (tracesByCmp.containsKey(key)) {
			int[] index = tracesByCmp.get(key);
			int nt = index[1] - index[0] + 1;
			
			rFile.seek(100L + index[0] * 12L);
			rFile.read(byteBuf, 0, nt * 12);
			
			//replace the id of each trace record
			for (int k = 0; k < nt; k++) {
				ByteUtil.putInt(id, byteBuf, k * 12);
			}
			
			//save to wFile
			wFile.write(byteBuf, 0, nt * 12);
			totalNumberOfTraces += nt;
			return true;
		}
		return false;
		
	}
	
	/**
	 * Writes each super gather as id, start and end ints in a 12-byte record, in collection order:
	 * ascending line, then row, then column.
	 */
	private void saveGatherData(RandomAccessFile wFile, ArrayList<int[]> superIndexes,
								int nGather, byte[] byteBuf, String msg) throws Exception {
		app.statusBar.setText("Wait, saving super " + msg + " index data ...");
		int[] index;
		
		int nstep = nGather / 100 + 1;
		int stepCount = 0;
		for (int i = 0; i < nGather; i++) {
			if (stepCount == nstep) {
				app.statusBar.setProgressValue((float)(i + 1) / nGather);
				stepCount = 0;
			}
			stepCount ++;
			
			index = superIndexes.get(i);
			ByteUtil.putInt(index[0], byteBuf, 0);
			ByteUtil.putInt(index[1], byteBuf, 4);
			ByteUtil.putInt(index[2], byteBuf, 8);
			wFile.write(byteBuf, 0, 12);
		}
		
		app.statusBar.setText(" ");
		app.statusBar.setProgressValue(0);
	}
	
}
