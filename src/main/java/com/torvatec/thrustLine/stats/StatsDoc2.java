/*
 * Loads two SEG-Y gathers into memory, type 1 into the shot fields and type 2 into the receiver
 * fields, with each trace's ID, X and depth-positive elevation taken from its trace header. Picks
 * on those traces are made in three ways: snapping a line to a peak, trough or zero through a
 * helper StatsDoc, interpolating straight between two clicks in lineRun, or running a
 * TrackingPicker on a worker thread. Tracker picks live in per-type arrays in which -1000 marks a
 * trace without a pick. They reach the Listener on the Swing event thread and are turned into a
 * layer by buildLayer. setTracker must run after the data are loaded and before any tracker call,
 * since it builds the buffers that lineRun, trackerRunTask and buildLayer use. saveLayerToStatics
 * writes the thickness between the first two horizons of each gather as a text table keyed by
 * trace ID.
 */
package com.torvatec.thrustLine.stats;

import com.torvatec.Debug;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.tomoplus.timepicker.TrackerParameterDialog;
import com.torvatec.tomoplus.timepicker.TrackingPicker;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.Line;
import com.torvatec.util.Point;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class StatsDoc2 implements TrackingPicker.IterationListener  {
//variable -----------------------------------------------------------------
	public final int NONFUNCTION = 0,
										ADDLAYER = 1,
										COPYLAYER = 11,
										MOVELAYER = 2,
										DELETELAYER = 3,
										ADDPOINT = 4,
										MOVEPOINT = 5,
										DELETEPOINT = 6,
										SMOOTHLINE = 8,
										SNAPPEAK0 = 13,
										SNAPPEAK1 = 14,
										SNAPPEAK2 = 15,
										TRACKER = 16;
	/**
	 * Holds one of the codes above; this class only stores it.
	 */
	public int pickType = NONFUNCTION;
	
	private Frame frame;
	public String segyFileName1;
	public String segyFileName2;
	/**
	 * Indexed as [trace][sample]; a load for one type replaces that type's arrays as a whole.
	 */
	public float[][] shotData,receiverData;
	public int[] sIDs, rIDs;
	public float[] sXs, sZs, rXs, rZs;
	public int ns, nr, snz, rnz;
	/**
	 * szMax is the sample interval times the sample count, so 1000 samples at 0.002 s give 2.0 s.
	 */
	public float sdz, rdz, szMax, rzMax;
	/**
	 * Read from the binary header at byte 3254 and passed unchanged to the tracker parameter
	 * dialog.
	 */
	private int iunit;

	private StatsDoc doc;

	public TrackingPicker trackingPicker;
	/**
	 * The flat copies and the pick arrays are built for the tracker; shot_xyz is refilled from the
	 * first trace before each run.
	 */
	private float[] spicktime, rpicktime, sdata, rdata, s_trace_xyz, 
		r_trace_xyz, shot_xyz;
	public int nClick = 0;
	public int trace;
	/**
	 * Sign of the picking direction: above zero picks go with rising trace index, otherwise with
	 * falling index.
	 */
	public int direction;
	public float time;
	/**
	 * Scratch point buffers shared by trackerUpdate and buildLayer, sized to the larger of the two
	 * trace counts.
	 */
	private double[] xArray, zArray;

	private Listener listener;

//constructor -----------------------------------------------------------------
	public StatsDoc2(Frame frame, Listener listener) {
		this.frame = frame;
		this.listener = listener;
		
		// Used only for its snapPeak, snapTrough and snapZero routines.
		doc = new StatsDoc(null, null);
	}

//public method -----------------------------------------------------------------
	public void dispose() {
		frame = null;
		listener = null;
	}

//SEGY data --------------------------------------------------------------------
	public boolean loadSegyData(String segyFileName, int type) {
		if (segyFileName == null) return false;
		File file = new File(segyFileName);
		if (!file.exists()) return false;

		// The file name is recorded before reading, so it stays set even if the read below fails.
		if (type == 1) segyFileName1 = segyFileName;
		else if (type == 2) segyFileName2 = segyFileName;
		if (listener != null)listener.statusUpdate(" Wait, Loading SEGY data...");
		RandomAccessFile segyFile = null;
		try {
			segyFile = new RandomAccessFile(segyFileName,"r");
			SEGYHeaderMap segyMap = new SEGYHeaderMap();

			int nx = getTraceCount(segyFile);
			// Standard SEG-Y binary header: samples per trace at byte 3220 and the sample interval
			// in microseconds at 3216, hence the division to seconds.
			int nz = getSegyHeadUnsignedShort(segyFile,3220L);
			float dz = (float)getSegyHeadShort(segyFile,3216L)/1000000.0F;
			iunit = getSegyHeadShort(segyFile,3254L);

			float[][] data = new float[nx][nz];
			int[] IDs = new int[nx];
			float[] xx = new float[nx];
			float[] zz = new float[nx];
			// Each trace is a 240-byte header plus 4 bytes per sample, so 1000 samples give 4240
			// bytes.
			int length = 240+nz*4;
			byte[] buf = new byte[length];
			float eleScaler = (float)getSegyHeadShort(segyFile,3600+segyMap.elevationScaler);
			float locScaler = (float)getSegyHeadShort(segyFile,3600+segyMap.coordinateScaler);
			// A negative scaler means divide, so -100 becomes 0.01 and a stored elevation of 12345
			// gives zz = -123.45.
			if (eleScaler ==0) eleScaler=1; else if (eleScaler<0) eleScaler=-1/eleScaler;
			if (locScaler ==0) locScaler=1; else if (locScaler<0) locScaler=-1/locScaler;

			for (int ix=0; ix<nx; ix++) {
				if (listener != null) listener.statusUpdate((1+ix)/(float)nx);
				// Traces follow the 3600-byte file header back to back; the offset is built as a
				// long so large files do not overflow int.
				long traceStart = 3600L + (long)length*ix;
				segyFile.seek(traceStart);
				// Bytes past the end of the file are left at whatever buf held before, since the
				// read count is not checked.
				segyFile.read(buf,0,length);
				if (type == 1) {
					IDs[ix] = ByteUtil.getInt(buf, segyMap.sourceID);
					xx[ix] = locScaler*(float)ByteUtil.getInt(buf, segyMap.sourceX_Coordinate);
					zz[ix] = -1.0F*eleScaler*(float)ByteUtil.getInt(buf, segyMap.sourceElevation);
				} else if (type == 2) {
					IDs[ix] = ByteUtil.getInt(buf,segyMap.receiverID);
					xx[ix] = locScaler*(float)ByteUtil.getInt(buf,segyMap.receiverX_Coordinate);
					zz[ix] = -1.0F*eleScaler*(float)ByteUtil.getInt(buf,segyMap.receiverElevation);
				}
				for (int iz=0; iz<nz; iz++)
					data[ix][iz] = ByteUtil.getFloat(buf,240+iz*4);
			}
			segyFile.close();
			if (type == 1) {
				ns = nx;
				sIDs = IDs;	sXs = xx; sZs = zz;
				snz = nz; sdz = dz; szMax = dz*nz;
				shotData = data;
			} else if (type == 2) {
				nr = nx;
				rIDs = IDs; rXs = xx; rZs = zz;
				rnz = nz; rdz =dz; rzMax = dz*nz;
				receiverData = data;
			}
			// A tracker set up before this load tracks the new traces: their copies, picks and
			// the point arrays are sized to them afresh, and the click count restarts.
			if (trackingPicker != null) {
				if (type == 1) {
					spicktime = new float[ns]; sdata = getTraceData(shotData, ns, snz);
					s_trace_xyz = getTraceXYZ(sXs, sZs, ns);
				} else if (type == 2) {
					rpicktime = new float[nr]; rdata = getTraceData(receiverData, nr, rnz);
					r_trace_xyz = getTraceXYZ(rXs, rZs, nr);
				}
				// Both buffers take the larger count, so points from either gather fit.
				xArray = new double[Math.max(ns, nr)]; zArray = new double[Math.max(ns, nr)];
				nClick = 0;
			}
		} catch (Exception e) {
			Debug.printStackTrace(e);
			if (segyFile != null) try { segyFile.close(); } catch (Exception e2) {}
			JOptionPane.showMessageDialog(frame,"Error: To read file \n" + segyFileName + "\n"+e.getMessage(),
				"Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if (listener != null) listener.statusUpdate("");
		if (listener != null) listener.statusUpdate(0.0F);
		return true;
	}

	private int getTraceCount(RandomAccessFile segyFile) throws Exception {
		long length = segyFile.length();
		long nSamples = (long)getSegyHeadUnsignedShort(segyFile,3220L)*4L;
        // Trailing bytes that do not fill a whole trace are ignored by the integer division.
        int nTraces = (int)((length-3600L)/(nSamples+240L));
        return nTraces;
    }

    private int getSegyHeadUnsignedShort(RandomAccessFile segyFile, long position) throws Exception {
		segyFile.seek(position);
		return segyFile.readUnsignedShort();
	}
    /**
     * RandomAccessFile reads big-endian, the byte order the header fields are read in here.
     */
    private short getSegyHeadShort(RandomAccessFile segyFile, long position) throws Exception {
		segyFile.seek(position);
		return segyFile.readShort();
	}

//statics --------------------------------------------------------------------
	public boolean  saveLayerToStatics(LayerDoc layerDoc1, LayerDoc layerDoc2,
		String fileName) {
		// Loading goes on only when the two layer counts are not (0,0), (1,0) or (0,1); a gather
		// with one layer or none gets zero thickness from getLayer.
		if (layerDoc1.getLayerCount()==0 && layerDoc2.getLayerCount()==0) {
			JOptionPane.showMessageDialog(frame,"Warning: No Horizon.",
				"Error", JOptionPane.WARNING_MESSAGE);
			return false;
		} else if (layerDoc1.getLayerCount()==1 && layerDoc2.getLayerCount()==0) {	
			JOptionPane.showMessageDialog(frame,"Warning: Only One CSG Horizon.",
				"Error", JOptionPane.WARNING_MESSAGE);
			return false;
		} else if (layerDoc1.getLayerCount()==0 && layerDoc2.getLayerCount()==1) {	
			JOptionPane.showMessageDialog(frame,"Warning: Only One CRG Horizon.",
				"Error", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		Line line1 = getLayer(layerDoc1);
		Line line2 = getLayer(layerDoc2);
		
		try {
			int ns0 = line1.getViewPointCount();
			int nr0 = line2.getViewPointCount();
			FileOutputStream stream = new FileOutputStream(fileName);
			PrintWriter writer = new PrintWriter(stream);
			// The first row gives the row counts of the shot table and the receiver table that
			// follow.
			writer.println(ns0+"    "+nr0);
			for(int i=0; i<ns0; i++) {
				Point p = line1.getViewPoint(i);
				// View points count traces from 1; the index is clamped to the loaded traces, so x
				// = 0 maps to the first trace.
				int index = (int)p.x - 1;
				if (index < 0) index = 0;
				else if (index >= ns) index = ns - 1;
				// Each row is trace ID, X, depth and thickness, with columns split by four spaces.
				writer.println(sIDs[index]+"    "+sXs[index]+"    "+sZs[index]+"    "+p.z);
			}
			for(int i=0; i<nr0; i++) {
				Point p = line2.getViewPoint(i);
				int index = (int)p.x - 1;
				if (index < 0) index = 0;
				else if (index >= nr) index = nr - 1;
				writer.println(rIDs[index]+"    "+rXs[index]+"    "+rZs[index]+"    "+p.z);
			}
			writer.flush();
			writer.close();
			stream.close();
		} catch (Exception e) {
			Debug.printStackTrace(e);
			JOptionPane.showMessageDialog(frame,"Error: To save layer to statics file \n" + e.getMessage(),
				"Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Builds one view point per trace with z equal to the second layer's depth minus the first's,
	 * or zero on every trace when fewer than two layers exist.
	 */
	private Line getLayer(LayerDoc layerDoc) {
		Line line = new Line();
		if (layerDoc.getLayerCount() <= 1) {
			for (int i=1; i<=layerDoc.nx; i++) line.addViewPoint(i, 0.0F, 0.0F);
		} else {
			Line line1 = layerDoc.getLayer(0);
			Line line2 = layerDoc.getLayer(1);
			Point p11 = line1.getFirstPoint();
			Point p12 = line1.getLastPoint();
			Point p21 = line2.getFirstPoint();
			Point p22 = line2.getLastPoint();
			int i11 = (int)p11.x;
			int i12 = (int)p12.x;
			int i21 = (int)p21.x;
			int i22 = (int)p22.x;
			for (int i=1; i<=layerDoc.nx; i++) {
				// Only traces inside both layers' spans count; with one layer on 3..50 and the
				// other on 5..40, traces 5 to 40 are kept.
				if (i < i11 || i < i21 || i > i12 || i > i22) continue;
				// Assumes each layer has one view point per trace from its first point on, so
				// trace i is at offset i minus the first x.
				Point p1 = line1.getViewPoint(i-i11);
				Point p2 = line2.getViewPoint(i-i21);
				line.addViewPoint(i, 0.0F, p2.z-p1.z);
			}
		}
		return line;
	}
	
//snap picks --------------------------------------------------------------------
	public void snapPeak(Line line, int viewType) {
		if (viewType == 1) {
			// 100 and the 0.0 start time are passed unchanged for both gathers; only the data and
			// sampling differ.
			doc.snapPeak(line,100,shotData,0.0F,sdz,snz);
		} else {
			doc.snapPeak(line,100,receiverData,0.0F,rdz,rnz);
		}
	}

	public void snapTrough(Line line, int viewType) {
		if (viewType == 1) {
			doc.snapTrough(line,100,shotData,0.0F,sdz,snz);
		} else {
			doc.snapTrough(line,100,receiverData,0.0F,rdz,rnz);
		}
	}

	public void snapZero(Line line, int viewType) {
		if (viewType == 1) {
			doc.snapZero(line,100,shotData,0.0F,sdz,snz);
		} else {
			doc.snapZero(line,100,receiverData,0.0F,rdz,rnz);
		}
	}

//tracker --------------------------------------------------------------------
	public synchronized void setTracker(StatsSegyDisplay view) {
		// Buffers are built only on the first call, sized from the data loaded at that time (a
		// later loadSegyData builds its own again). Later calls only clear the picks.
		if (trackingPicker == null) {
			trackingPicker = new TrackingPicker();
			trackingPicker.addIterationListener(this);
			trackingPicker.trackerTraceLen = view.parms1.trackerTraceLen;
			trackingPicker.trackerStep = view.parms1.trackerStep;
			trackingPicker.trackerWindow = view.parms1.trackerWindow;
			trackingPicker.trackerTraces = view.parms1.trackerTraces;
			trackingPicker.trackerType = view.parms1.trackerType;
			spicktime = new float[ns];
			rpicktime = new float[nr];
			sdata = getTraceData(shotData, ns, snz);
			rdata = getTraceData(receiverData, nr, rnz);
			s_trace_xyz = getTraceXYZ(sXs, sZs, ns);
			r_trace_xyz = getTraceXYZ(rXs, rZs, nr);
			shot_xyz = new float[3];
			xArray = new double[Math.max(ns, nr)];
			zArray = new double[Math.max(ns, nr)];
			// A negative trace length falls back to the whole record in milliseconds, so 1000
			// samples at 0.002 s give 2000.
			if(trackingPicker.trackerTraceLen < 0) trackingPicker.trackerTraceLen = (int) (sdz*snz*1000);
		}
		// -1000 marks a trace with no pick; trackerUpdate and buildLayer keep only picks above
		// zero.
		for(int i=0; i<ns; i++) spicktime[i] = -1000F;
		for(int i=0; i<nr; i++) rpicktime[i] = -1000F;
		nClick = 0;
	}

	public void trackerParameters(StatsSegyDisplay view) {
		if(trackingPicker == null) setTracker(view);
		// The dialog edits the shared picker's settings in place, and the view hears its property
		// changes.
		TrackerParameterDialog d = new TrackerParameterDialog(frame,trackingPicker, iunit);
		d.addPropertyChangeListener(view);
		d.pack();
		WindowUtil.show(frame,d);
	}
	
	/**
	 * A click that steps against the direction keeps only the new pick and clears every pick
	 * beyond it; otherwise picks are filled on a straight line between the two clicks.
	 */
	public synchronized void lineRun(int type,int it1, float time1, int it2, float time2) {
		int nt =0;float[] picktime = null;
		if (type == 1) {nt=ns;picktime=spicktime;} else {nt=nr;picktime=rpicktime;}

		if(direction > 0) {
			if(it1 >= it2) {
				picktime[it2] = time2;
				for(int i = it2+1; i<nt; i++) picktime[i] = -1000F;
			}
			else {
				float r = (time2-time1)/(it2-it1);
				// With it1 = 10 at 0.5 s and it2 = 14 at 0.7 s, r is 0.05 and traces 10 to 14 get
				// 0.5, 0.55, 0.6, 0.65 and 0.7.
				for(int i=it1; i<=it2; i++) picktime[i] = time1+r*(i-it1);
			}
		}
		else {
			if(it1 <= it2) {
				picktime[it2] = time2;
				for(int i = it2-1; i>=0; i--) picktime[i] = -1000F;
			}
			else {
				float r = (time2-time1)/(it2-it1);
				// The same line, walked from it2 up to it1; at i = it2 it gives time2 exactly.
				for(int i=it2; i<=it1; i++) picktime[i] = time1+r*(i-it1);
			}
		}
		trackerUpdate(type,picktime,nt);
	}
	/**
	 * Clicks that step back are handled synchronously by lineRun, once a tracker run still going
	 * has ended. Forward clicks run the tracker on a new thread.
	 */
	public void trackerRun(int type,int it1, float time1, int it2, float time2) {
		if(direction > 0) {
			if(it1 >= it2) {
				lineRun(type,it1,time1,it2,time2);
				return;
			}
		}
		else {
			if(it1 <= it2) {
				lineRun(type,it1,time1,it2,time2);
				return;
			}
		}
		// trackerRunTask runs on this thread, not the caller's, one run at a time; its listener
		// calls and any error dialog reach the event thread.
		TrackerTask task = new TrackerTask(type,it1,time1,it2,time2);
		task.start();
	}
	/**
	 * Carries one click pair to trackerRunTask off the caller's thread.
	 */
	private class TrackerTask extends Thread {
		int type;
		int it1;
		int it2;
		float time1;
		float time2;
		
		public TrackerTask(int type,int it1,float time1, int it2, float time2) {
			this.type = type;
			this.it1 = it1;
			this.it2 = it2;
			this.time1 = time1;
			this.time2 = time2;
		}
		
		@Override
		public void run() {
			trackerRunTask(type,it1,time1,it2,time2);
		}
	}
	
	private float[] getTraceData(float[][] traces, int nt, int np) {
		// Flattens row by row: sample ip of trace it lands at it*np + ip.
		float[] data = new float[nt*np];
		for(int it=0; it<nt; it++) {
			for(int ip=0; ip<np; ip++) {
				data[it*np+ip] = traces[it][ip];
			}
		}
		return data;
	}
	private float[] getTraceXYZ(float[] Xs, float[] Zs, int nt) {
		// Three values per trace: X from Xs and zero for the other two.
		float[] data = new float[nt*3];
		for(int it=0; it<nt; it++) {
			data[it*3] = Xs[it];
			data[it*3+1] = 0.0F;
			data[it*3+2] = 0.0F;
		}
		return data;
	}
	
	@Override
	public void iterationComplete(final int iteration, final int sum) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				listener.statusUpdate((float)iteration/sum);
			}
		});
	}
	/**
	 * Shares this object's lock with lineRun, setTracker and buildLayer, so picks are not changed
	 * under a running tracker.
	 */
	private synchronized void trackerRunTask(int type,int it1, float time1, int it2, float time2) {
		int nt =0, np=0;float dt=0;float[] picktime = null, data=null,trace_xyz=null;
		if (type == 1) {
			nt=ns; np=snz; dt=sdz;picktime=spicktime;data=sdata;
			trace_xyz = s_trace_xyz;
			// The tracker's source position is taken from the first trace of the chosen gather.
			shot_xyz[0] = sXs[0]; shot_xyz[1] = 0.0F; shot_xyz[2] = sZs[0];
		} else {
			nt=nr; np=rnz; dt=rdz;picktime=rpicktime;data=rdata;
			trace_xyz = r_trace_xyz;
			shot_xyz[0] = rXs[0]; shot_xyz[1] = 0.0F; shot_xyz[2] = rZs[0];
		}
		// Both clicked picks are stored before the run, which starts from the second click.
		picktime[it1] = time1;
		picktime[it2] = time2;
		int ierr = trackingPicker.run(it2, time2, nt, np, dt,shot_xyz[0],shot_xyz[1],shot_xyz[2],
								picktime, data, trace_xyz,
								trackingPicker.trackerTraceLen, trackingPicker.trackerStep, 
								trackingPicker.trackerWindow, trackingPicker.trackerTraces,
								trackingPicker.trackerType);
		// Picks are published only on success; on failure the dialog is shown and the partial
		// picks stay in the array.
		if (ierr == 0) trackerUpdate(type,picktime,nt);
		else SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(frame,"Error in Tracking Picker. Please do again!");
			}
		});
		// Resets the progress bar whether the run succeeded or not.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				listener.statusUpdate(0.0F);
			}
		});
	}

	/**
	 * Collects picks above zero into xArray and zArray in the picking direction, then hands them
	 * to the listener on the event thread.
	 */
	private void trackerUpdate(final int type,float[] picktime, int nt) {
		int np=0;
		// Picks count traces from 0, the plot from 1.
		if(direction > 0) {
			for(int it=0; it<nt; it++) {
				if(picktime[it] > 0) {
					xArray[np] = (double) (it + 1);
					zArray[np++] = picktime[it];
				}
			}
		}
		else {
			for(int it=nt-1; it>=0; it--) {
				if(picktime[it] > 0) {
					xArray[np] = (double) (it + 1);
					zArray[np++] = picktime[it];
				}
			}
		}

		// A single surviving pick is reported without points, and all picks are cleared.
		// The view is drawn on the event thread, from a copy of the points, since the next run
		// refills them.
		if (np == 1) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					listener.trackerUpdate(type);
				}
			});
			for(int i=0; i<nt; i++) picktime[i] = -1000F;
			nClick = 0;
		}
		else {
			final double[] xs = xArray.clone(), zs = zArray.clone();
			final int n = np;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					listener.trackerUpdate(type,xs,zs,n);
				}
			});
		}
	}

	/**
	 * Turns the chosen gather's picks into the only line of layerDoc and clears the picks; with no
	 * pick above zero nothing changes and false is returned.
	 */
	public synchronized boolean buildLayer(int type,LayerDoc layerDoc) {
		float[] picktime = null;
		if (type == 1 ) picktime = spicktime;
		else if (type == 2) picktime = rpicktime;
		int nt = picktime.length;
		int np=0;
		// Points are gathered in rising trace order whatever the direction.
		for(int it=0; it<nt; it++) {
				if(picktime[it] > 0) {
					xArray[np] = (double) (it + 1);
					zArray[np++] = picktime[it];
				}
		}
		if (np == 0) return false;
		for(int i=0; i<nt; i++) picktime[i] = -1000F;
		nClick = 0;

		Line line = new Line();
		line.id = layerDoc.getUniqueID();
		line.width = layerDoc.parameters.windowWidth;
		
		// Every tenth pick becomes a master point, so 25 picks give masters at picks 0, 10 and 20,
		// while all 25 become view points.
		for(int ip=0; ip<np; ip+=10) line.addMasterPoint((float)xArray[ip],0.0F, (float)zArray[ip]);
		for(int ip=0; ip<np; ip++) line.addViewPoint((float)xArray[ip],0.0F,(float)zArray[ip]);

		// Replaces any line the layer document held, then records an undo step and marks it for
		// redraw.
		layerDoc.lineSet.clear();
		layerDoc.lineSet.add(line);
		layerDoc.addUndoSet();
		layerDoc.lineDirty = true;
		return true;
	}

	/**
	 * Receives progress, status text and tracker results; each tracker result is delivered on the
	 * event thread.
	 */
	public interface Listener  {
		public void statusUpdate(float percent);
		public void statusUpdate(String msg);
		public void trackerUpdate(int type, double[] xvals, double[]  tvals, int nPointsUsed );
		public void trackerUpdate(int type);
	}
}
