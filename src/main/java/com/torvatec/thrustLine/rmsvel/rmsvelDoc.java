/*
 * Holds one RMS velocity analysis session. It opens a main SEG-Y file plus optional gather and
 * semblance files, tracks the current shot and that shot's trace range, and converts between
 * velocity, time, trace index and screen position using header data collected in
 * SgeyFileInformation. open must run first, because readSegyInfo creates sgyInfo, which most
 * getters and the navigation methods dereference. Each navigation method records the old shot in
 * prevThShot and calls setTrace to recompute startIndex and endIndex. It also checks an overlay
 * SEG-Y against the main file's geometry, builds a surface line from trace headers and reads a
 * baseline velocity grid from a text file.
 */
package com.torvatec.thrustLine.rmsvel;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.Document;
import com.quavilio.jgeo.seismic.data.cgBinaryHeaderFieldDesc;
import com.quavilio.jgeo.seismic.data.cgHeaderFormat;
import com.quavilio.jgeo.seismic.data.cgSeismicReader;
import com.quavilio.jgeo.seismic.data.cgTraceMetaData;
import com.quavilio.jgeo.seismic.segy.cgSegyReader;
import com.quavilio.jgeo.seismic.segy.cgStandardSegyFormat;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Document class for RMSVEL.
 */
public class rmsvelDoc extends Document {
	/**
	 * Progress callbacks; a single listener is held, and addDocListener replaces any earlier one.
	 */
	public interface Listener {
		/**
		 * update the value completion rate of progress.
		 * @param per 0 to 1. -1 indicates failure of task.
		 */
		public void statusUpdate(float per);
		public void statusUpdate(float per, String message);
	}
	
	public String projectFileName;
	private String segyFileName;
	public String velocityModelFileName;
	/**
	 * Main reader, created by openSegyFile with the extended trace header format.
	 */
	public cgSegyReader segyData;
	/**
	 * Null when no "_gth.sgy" companion exists next to the main file.
	 */
	public cgSegyReader gatherSegyData;
	/**
	 * Falls back to a second reader on the main file when no "_smb.sgy" companion exists.
	 */
	public cgSegyReader semblanceSegyData;
	/**
	 * Set only by loadOverlaySegy after its size and sample-rate checks pass.
	 */
	public cgSeismicReader segyData_overlay;
	public SgeyFileInformation sgyInfo;
	public SgeyFileInformation gatherInfo;
	public SgeyFileInformation semblanceInfo;
	
	/**
	 * Adds four extra fields to the first trace header format; the integer keys are what
	 * getSurfaceLine passes to getFieldAsInt and getFieldAsShort.
	 */
	private class RmsvelSgyFormat extends cgStandardSegyFormat {
		public static final int VELOCITY=1007;
		public static final int DatumScalar=1005;
		public static final int FloatDatum=1003;
		public static final int FinalDatum=1001;
		public RmsvelSgyFormat() { 
			Vector traceHeaderFormats = getTraceHeaderFormats();
			cgHeaderFormat traceHeaderFormat = (cgHeaderFormat)
			traceHeaderFormats.get(0);

			cgBinaryHeaderFieldDesc fieldDesc = new cgBinaryHeaderFieldDesc(40 , 4 , FinalDatum, "elevation1", 0 , false);
			traceHeaderFormat.addFieldDescription(fieldDesc);
			fieldDesc = new cgBinaryHeaderFieldDesc(52 , 4 , FloatDatum, "elevation2", 0 , false);
			traceHeaderFormat.addFieldDescription(fieldDesc);
			fieldDesc = new cgBinaryHeaderFieldDesc(68 , 2 , DatumScalar, "scaler", 0 , false);
			traceHeaderFormat.addFieldDescription(fieldDesc);
			fieldDesc = new cgBinaryHeaderFieldDesc(92 , 2 , VELOCITY, "velocity", 0 , false);	
			traceHeaderFormat.addFieldDescription(fieldDesc);
		}
	}
	
	/**
	 * Shot index held before the last move; openSegyFile sets it to -1.
	 */
	public int prevThShot;
	/**
	 * Zero-based index of the current shot.
	 */
	public int thShot;
	/**
	 * Inclusive trace range of the current shot inside the main file, set by setTrace.
	 */
	public int startIndex, endIndex;
	/**
	 * Current cursor trace and time; findSliceLine and getSegyGatherIndex read them.
	 */
	public int theTrace;
	public float theTime;
	
	public Listener listener;
	public void addDocListener(Listener listener) {this.listener = listener;}
	
	public int findSlice;//-1: 다른 line에서 선택되지 않음. 1: slice line, 2: hyperbola line
	
	public rmsvelDoc() {
	}
	
	/**
	 * Each reader is null-checked before it is closed, so this also works after open failed
	 * partway.
	 */
	public void dispose () {
		projectFileName = null;
		segyFileName = null;
		
		if (segyData != null) segyData.close();
		segyData = null;
		
		if (sgyInfo != null) {
			sgyInfo.dispose();
			sgyInfo = null;
		}
		
		if (gatherSegyData != null) gatherSegyData.close();
		gatherSegyData = null;

		if (semblanceSegyData != null) semblanceSegyData.close();
		semblanceSegyData = null;

		// The overlay field is typed as the general reader, so it is closed only when it is a
		// cgSegyReader.
		if (segyData_overlay instanceof cgSegyReader) ((cgSegyReader)segyData_overlay).close();
		segyData_overlay = null;
		
		listener = null;
		super.close();
	}
	
	/* (non-Javadoc)
	 * @see com.torvatec.gui.framework.Document#open(java.lang.String)
	 */
	public void open(final String segyFileName) throws Exception {
		// Order matters: readSegyInfo must build sgyInfo before setTrace reads nReceiver from it.
		if (listener != null) listener.statusUpdate(0, "Reading Segy Information");
		
		this.segyFileName = segyFileName;
		
		readSegyInfo();
		openSegyFile();
		setTrace();
		
		if (listener != null) listener.statusUpdate(0, " ");
	}
	
	private void openSegyFile() throws Exception {
		try {
			segyData = new cgSegyReader(segyFileName, new RmsvelSgyFormat());

			// Starts on the first shot; -1 marks that no earlier shot exists.
			thShot = 0;
			prevThShot = -1;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * True only when a separate "_smb.sgy" file was found by readSegyInfo.
	 */
	public boolean hasSemblanceFile = false;
	/**
	 * Builds the companion names from the main file name, and opens each companion only if it
	 * exists on disk.
	 */
	private void readSegyInfo() throws Exception {
		sgyInfo = new SgeyFileInformation(segyFileName);
		
		String str = FileNameManager.getFileName(segyFileName, "_gth.sgy");
		File f = new File(str);
		if (f.exists()) {
			gatherInfo = new SgeyFileInformation(str);
			// Gather offsets are adjusted before any gather index lookup uses them.
			gatherInfo.modifyOffset();
			gatherSegyData = new cgSegyReader(str, new RmsvelSgyFormat());
		} else {
			Debug.printMessage("There is no gather file: " + str);
			gatherInfo = null;
		}

		str = FileNameManager.getFileName(segyFileName, "_smb.sgy");
		f = new File(str);
		if (f.exists()) {
			hasSemblanceFile = true;
			semblanceInfo = new SgeyFileInformation(str);
			semblanceSegyData = new cgSegyReader(str, new RmsvelSgyFormat());
		} else {
			hasSemblanceFile = false;
			// Without a semblance file, the semblance info and reader point at the main file, so
			// semblance conversions still have data.
			semblanceInfo = new SgeyFileInformation(segyFileName);
			semblanceSegyData = new cgSegyReader(segyFileName, new RmsvelSgyFormat());
			Debug.printMessage("There is no semblance file: " + str);
		}

	}
	
	/**
	 * Refuses a step that passes the last shot: with nShot 10, thShot 8 and step 2, 8+2 >= 10
	 * returns false and nothing changes.
	 */
	public boolean nextShot(int jumpStep) {
		int ns = sgyInfo.nShot;
		
		if (thShot+jumpStep >= ns) return false;
		
		prevThShot = thShot;
		thShot+=jumpStep;
		setTrace();
		return true;
	}
		
	/**
	 * The id is one-based: id 5 selects shot index 4. Returns false when that shot is already
	 * current.
	 */
	public boolean runShotID(int id) {
		if(thShot==id-1) return false;

		prevThShot = thShot;
		thShot=id-1;
		setTrace();
		return true;
	}

	/**
	 * Refuses a step that would go below shot 0, leaving state unchanged.
	 */
	public boolean prevShot(int jumpStep) {
		if (thShot-jumpStep < 0) return false;
		
		prevThShot = thShot;
		thShot-=jumpStep;
		setTrace();
		return true;
	}

	/**
	 * Takes a zero-based index and returns false when it is already current.
	 */
	public boolean gotoShot(int shot) {
		if (thShot == shot) return false;
		
		prevThShot = thShot;
		thShot = shot;
		setTrace();
		return true;
	}

	/**
	 * Moves to the first shot whose velocity lies within 0.1 of the target; returns false if none
	 * matches or that shot is already current.
	 */
	public boolean gotoShot(float velocity) {
		int ns = getShotCount();
		for (int i = 0;i < ns;i++) 
			if (Math.abs(velocity - getVelocity(i)) < 0.1f) return gotoShot(i);

		return false;
	}

	/**
	 * With 48 receivers per shot, shot 2 covers traces 96 to 143.
	 */
	private void setTrace() {
		startIndex = sgyInfo.nReceiver * thShot;
		endIndex = startIndex + sgyInfo.nReceiver - 1;
	}
	
	/**
	 * shot id에서 velocity 계산
	 */
	public float getVelocityFromTimeH(float time) {
		// Maps time linearly from [0, hMaxT] onto the first-to-last velocity span: for velocities
		// 1500 to 3000 and hMaxT 2, time 1 gives 2250.
		float v1 = sgyInfo.velocity[0];
		float v2 = sgyInfo.velocity[sgyInfo.velocity.length-1];
		float t1 = 0;
		float t2 = sgyInfo.hMaxT;
		float velocity = v1 + (time - t1) * (v2-v1)/(t2-t1);
		return velocity;
	}
	/**
	 * velocity에서 shot id 계산
	 */
	public float getTimeFromVelocityH(float velocity) {
		// Inverse of getVelocityFromTimeH; divides by zero when the first and last velocities are
		// equal.
		float v1 = sgyInfo.velocity[0];
		float v2 = sgyInfo.velocity[sgyInfo.velocity.length-1];
		float t1 = 0;
		float t2 = sgyInfo.hMaxT;
		float time = t1 + (velocity - v1) * (t2-t1)/(v2-v1);
		return time;
	}
	/**
	 * intensity line, wiggle line에서 velocity 계산
	 */
	public float getVelocityFromTraceIndexV(float itrace) {
		// Trace position 0.5 maps to the first velocity and n+0.5 maps to the last: for four
		// velocities 1000 to 1300, position 2.5 gives 1000 + 2*300/4 = 1150.
		float v1 = sgyInfo.velocity[0];
		float v2 = sgyInfo.velocity[sgyInfo.velocity.length-1];
		float x1 = 0.5f;
		float x2 = sgyInfo.velocity.length + 0.5f;
		float velocity = v1 + (itrace - x1) * (v2-v1)/(x2-x1);
		return velocity;
	}
	/**
	 * velocity에서 intensity, wiggle trace index 계산
	 */
	public float getTraceIndexFromVelocityV(float velocity) {
		float v1 = sgyInfo.velocity[0];
		float v2 = sgyInfo.velocity[sgyInfo.velocity.length-1];
		float x1 = 0.5f;
		float x2 = sgyInfo.velocity.length + 0.5f;
		// The trailing -1 shifts the result one unit below the forward map, so the first velocity
		// gives -0.5 rather than 0.5.
		float itrace = x1 + (velocity - v1) * (x2-x1)/(v2-v1)-1;
		return itrace;
	}
	public float getVelocity() { return getVelocity(thShot);}
	/**
	 * Out-of-range indices are clamped to the first or last velocity instead of throwing.
	 */
	public float getVelocity(int shotIndex) {
		int index = shotIndex;
		
		if (index < 0) index = 0;
		else if (index >= sgyInfo.velocity.length) index = sgyInfo.velocity.length-1;
		return sgyInfo.velocity[index];
	}
	/**
	 * Scans only the first nShot entries, so velocity must hold at least nShot values.
	 */
	public float getMinVelocity() {
		float v = sgyInfo.velocity[0];
		for (int i = 1;i < sgyInfo.nShot;i++) if (v > sgyInfo.velocity[i]) v = sgyInfo.velocity[i];
		return v;
	}
	public float getMaxVelocity() {
		float v = sgyInfo.velocity[0];
		for (int i = 1;i < sgyInfo.nShot;i++) if (v < sgyInfo.velocity[i]) v = sgyInfo.velocity[i];
		return v;
	}

	/**
	 * Returns the first shot within tolerance (0.01 when type is 2, 0.1 otherwise); failing that,
	 * the nearest shot; 0 when there are no shots.
	 */
	public int getShotOfVelocity(float velocity) {
		int ishot = 0;
		float ddv = Float.POSITIVE_INFINITY;
		for (int i = 0;i < sgyInfo.nShot;i++) {
			float dv = Math.abs(velocity - sgyInfo.velocity[i]);
			if (sgyInfo.type == 2) {
				if (dv < 0.01f) return i;
			} else {
				if (dv < 0.1f) return i;
			}
			if (ddv > dv) {
				ddv = dv;
				ishot = i;
			}
		}
		
		return ishot;
	}
	
	/**
	 * Clamps the receiver index to the array bounds, as getRecZ does below.
	 */
	public float getRecX(int iRec) {
		int index = iRec;
		
		if (index < 0) index = 0;
		else if (index >= sgyInfo.rx.length) index = sgyInfo.rx.length-1;
		return sgyInfo.rx[index];
	}

	public float getRecZ(int iRec) {
		int index = iRec;
		
		if (index < 0) index = 0;
		else if (index >= sgyInfo.rz.length) index = sgyInfo.rz.length-1;
		return sgyInfo.rz[index];
	}

	public float getMinT() {return sgyInfo.minT;}
	public float getMaxT() {return sgyInfo.maxT;}
	public float getMinX() {return sgyInfo.minX;}
	public float getMaxX() {return sgyInfo.maxX;}
	public float getDT() {return sgyInfo.dt;}
	public float getDX() {return sgyInfo.dx;}
	public int getNumSamples() {return sgyInfo.nSamples;}
	public int getShotCount() {return sgyInfo.nShot;}
	public int getReceiverCount() {return sgyInfo.nReceiver;}
	public float getHMaxT() {return sgyInfo.hMaxT;}
	public float getVMaxX() {return sgyInfo.vMaxX;}
	public String getSEGYFileName() {return segyFileName;}
	public int getUnit() {return sgyInfo.iUnit;}

	public float getAmin() {return sgyInfo.amin;}
	public float getAmax() {return sgyInfo.amax;}

	/**
	 * Assumes even velocity spacing and returns the step between the first two entries, or 0 when
	 * there is one velocity.
	 */
	public float getDV() {
		if (sgyInfo.velocity.length == 1) return 0;
		else return sgyInfo.velocity[1] - sgyInfo.velocity[0];
	}

	public void statusUpdate(float per) {
		if (listener != null) listener.statusUpdate(per);
	}
	
	/**
	 * Hit-tests the mouse position against the current slice lines and leaves the result in
	 * findSlice. Views 1 and 4 allow 1% of the receiver count (at least 1) and 1% of the time
	 * range; a trace hit wins over a time hit. Views 2 and 3 allow 5% of the shot count: 480
	 * receivers give dx 4, and 100 shots give dx 5.
	 */
	public void findSliceLine(int viewType, float mvX,float mvH) { 
		findSlice = -1;

		int dx;
		float dt;
		
		if ((viewType == 4) || (viewType == 1)) {
			dx = getReceiverCount() / 100;
			if (dx == 0) dx = 1;

			dt = (getMaxT() - getMinT())/ 100;
			if (Math.abs(theTrace - mvX) <= dx) findSlice = 1;
			else if (Math.abs(theTime - mvH) <= dt) findSlice = 2;
		} else if (viewType == 2) {
			dx = getShotCount() / 20;
			if (dx == 0) dx = 1;
			
			// In this view the vertical axis counts shots in steps of the sample interval, so the
			// position is divided by DT to get a shot index.
			int ishot = (int)(mvH / getDT());
			if (Math.abs(thShot - ishot) <= dx) findSlice = 1;
		} else if (viewType == 3) {
			dx = getShotCount() / 20;
			if (dx == 0) dx = 1;
			
			if (Math.abs(thShot - mvX) <= dx) findSlice = 1;
		}
	}
	
	/**
	 * Returns null on success, or an error message otherwise. The new file must match total traces
	 * (shots × receivers), samples per trace and sample rate. The previous overlay is closed only
	 * after the new one passes every check.
	 */
	public String loadOverlaySegy(String overlayFileName) {
		cgSeismicReader previous = segyData_overlay;
		segyData_overlay = null;
		try {
			segyData_overlay = new cgSegyReader(overlayFileName);
			
			int traceNum = segyData_overlay.getMetaData().getNumberOfTraces();
			int sampleNum = segyData_overlay.getMetaData().getSamplesPerTrace();
			float dt = (float)segyData_overlay.getMetaData().getSampleRate();
			if (traceNum != getShotCount() * getReceiverCount()) {
				((cgSegyReader)segyData_overlay).close();
				segyData_overlay = null;
				return "Error: Number of traces does not match " + traceNum;
			} else {
				if (getNumSamples() != sampleNum) {
					((cgSegyReader)segyData_overlay).close();
					segyData_overlay = null;
					return "Error: Number of samples does not match " + sampleNum;
				} else {
					// Rates are compared in thousandths, with truncation toward zero.
					if ((int)(dt*1000) != (int)(getDT()*1000)) {
						((cgSegyReader)segyData_overlay).close();
						segyData_overlay = null;
						return "Error: Sample rate does not match " + dt;
					}
				}
			}
		} catch (Exception e) {
			if (segyData_overlay != null) ((cgSegyReader)segyData_overlay).close();
			segyData_overlay = null;
			return "Error: To load " + overlayFileName + "\n" + e.toString();
		}
		
		if (previous instanceof cgSegyReader) ((cgSegyReader)previous).close();
		return null;
	}

	/**
	 * Builds a line for the first nReceiver traces, with one-based x positions. A view point is
	 * added for every trace and a master point for every tenth trace. Returns null when any trace
	 * has velocity 0, or on any read error.
	 */
	public Line getSurfaceLine() { //in x-time domain
		int time_depth_type = 1;
		int numTrace= sgyInfo.nReceiver;
		int i;
		float e1,e2,scaler,t,velocity;
		Line line=new Line();
		line.id=1;
		try {
			cgTraceMetaData traceMetaData= segyData.getTraceMetaData(0);
			// The scaler comes from trace 0 only. 0 becomes 1, and a negative value becomes its
			// reciprocal: -10 gives 0.1.
			scaler = traceMetaData.getFieldAsShort(RmsvelSgyFormat.DatumScalar);
			if(scaler==0) scaler=(float)1.0;
			if(scaler<0) scaler=-(float)1.0/scaler;
			for(i=0;i<numTrace;i++){
				traceMetaData = segyData.getTraceMetaData(i);
				if(time_depth_type==1){//time
					e1 = traceMetaData.getFieldAsInt(RmsvelSgyFormat.FinalDatum);
					e2 = traceMetaData.getFieldAsInt(RmsvelSgyFormat.FloatDatum);
					velocity = traceMetaData.getFieldAsShort(RmsvelSgyFormat.VELOCITY);
					if(velocity==0) {
						Debug.printMessage(" SurfaceLine:No Velocity Value in Trace Header 92");
						return null;
					} 
					// Two-way time between the two elevations: e1 1200, e2 1000, scaler 0.1 and
					// velocity 2000 give 2*200*0.1/2000 = 0.02; negative times are clamped to 0.
					t=2*(e1-e2)*scaler/velocity;
					if(t<0) t=0;
				} else {//depth
					e2 = traceMetaData.getFieldAsInt(RmsvelSgyFormat.FloatDatum);
					t= -1*e2*scaler/1000-sgyInfo.minT;
					if(t<sgyInfo.minT) {
						Debug.printMessage("RmsvelDoc No Surface Line in SEGY");
						return null;
					}
				}
				if(i%10==0) line.addMasterPoint(1.0f+i, t);
				line.addViewPoint(1.0f+i, t);
			}
		} catch (Exception e) {
			Debug.printStackTrace(e);
			line = null;
		}
		return line;
	}

	/**
	 * Gather index for the current trace and the given velocity index.
	 * @param iv velocity index
	 * @return gather index
	 */
	public int getSegyGatherIndex(int iv) {
		// Looks up the gather for shot 0 at the current cursor trace; gatherInfo is null without a
		// gather file, so this requires one.
		int g = gatherInfo.getSegyGatherIndex(0, theTrace, iv);
		
		return g;
	}
	
	/**
	 * (v) velocity value in semblance model to screen index
	 * @param v velocity
	 * @return screen index value
	 */
	public float getScreenFromRMO_semblance(float v) {
		// With minV 1000 and dv 50, v 1100 gives 2.5. Results are capped at nv-1 but have no lower
		// bound.
		float index = (v - semblanceInfo.minV) / semblanceInfo.dv + 0.5f;
		if (index >= semblanceInfo.nv) index = semblanceInfo.nv - 1.0f;
		
		return index;
	}
	
	/**
	 * (z) screen index to semblance model velocity index
	 * @param z screen location
	 * @return semblance velocity
	 */
	public float getRMOH_ScreenToModel(float z) {
		// Maps z from [0, dt*(nv-1)] onto [minV, maxV]. With a single velocity, dt is used as the
		// span so the division is not by zero.
		float _minZ = 0, _maxZ = semblanceInfo.dt; //_maxZ는 아무값이나 가능
		if (semblanceInfo.nv > 1) _maxZ = semblanceInfo.dt*(semblanceInfo.nv-1);
		float r = semblanceInfo.minV+(z-_minZ)*(semblanceInfo.maxV-semblanceInfo.minV)/(_maxZ - _minZ);

		return r;
	}
	/**
	 * semblance model velocity to screen location
	 * @param r velocity location
	 * @return screen location
	 */
	public float getRMOH_ModelToScreen(float r) {
		float _minZ = 0, _maxZ = semblanceInfo.dt; //_maxZ는 아무값이나 가능
		if (semblanceInfo.nv > 1) _maxZ = semblanceInfo.dt*(semblanceInfo.nv-1);
		// Inverse of getRMOH_ScreenToModel; divides by zero when maxV equals minV.
		float z = _minZ+(r-semblanceInfo.minV)*(_maxZ - _minZ)/(semblanceInfo.maxV-semblanceInfo.minV);

		return z;
	}
	
	/*
	 ****************************************************************************************************
	 * Baseline Velocity Model
	 ****************************************************************************************************
	 */
	int mnx,mnz;
	/**
	 * Baseline grid: node spacing, origin, scaled value bounds, and values indexed [x][z].
	 */
	float mdx,mdz;
	float mx0,mz0;
	float mMinV,mMaxV;
	float[][] mVelocity;
	
    /**
     * Index 0 is the first trace at minX.
     */
    public float getTraceX(float index) { 	//index는 0부터 시작한다.
    	return sgyInfo.minX + sgyInfo.dx * index;
    }
    
    /**
     * Baseline velocity model을 text file에서 읽는다.
     */
	boolean loadBaselineRMSVelocity(String fName,Frame aFrame) {
		// Expects a header line "nx nz dx dz x0 z0" followed by values with x varying fastest
		// within each z row. A row may span any number of lines. On any parse or read failure the
		// reader is closed, a dialog is shown and false is returned.
		if (listener != null) listener.statusUpdate(0, " Wait, Loading Data");
		
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(fName));
			String line, str;
			StringTokenizer st;
			
			line=in.readLine();
			
			st = new StringTokenizer(line);
			mnx=Integer.parseInt(st.nextToken());
			mnz=Integer.parseInt(st.nextToken());
			mdx=Float.parseFloat(st.nextToken());
			mdz=Float.parseFloat(st.nextToken());
			mx0=Float.parseFloat(st.nextToken());
			mz0=Float.parseFloat(st.nextToken());
			 
			mMinV = Float.POSITIVE_INFINITY;
			mMaxV = Float.NEGATIVE_INFINITY;
			mVelocity = new float[mnx][mnz];

			float v;
			int ix,iz;
			for (iz = 0;iz < mnz;iz++) {
				// Reports progress once per z row: with 200 rows, row index 99 reports 0.5.
				if (listener != null) listener.statusUpdate((1.0f+iz)/mnz);
				
				ix = 0;
				while (ix < mnx) {
					line=in.readLine();
					
					st = new StringTokenizer(line);
					while (st.hasMoreTokens()) {
						str = st.nextToken();
						v = Float.parseFloat(str);
						// A line holding more values than remain in the grid overruns the array;
						// the exception is handled by the catch below.
						mVelocity[ix++][iz] = v;
						
						if (mMinV > v) mMinV = v;
						if (mMaxV < v) mMaxV = v;
					}
				}
			}
			in.close();
		} catch (Exception e) {
			if (in != null) {
				try { in.close(); } catch (Exception ce) { Debug.printStackTrace(ce); }
			}
			Debug.printStackTrace(e);
			JOptionPane.showMessageDialog(aFrame,"Error: To Load Velocity\n" + e.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Bounds are scaled by sgyInfo's minV and maxV divided by 100, then rounded outward: 2000
		// with minV 80 gives 1600.
		mMinV = (float)Math.floor(mMinV * sgyInfo.minV / 100);
		mMaxV = (float)Math.ceil(mMaxV * sgyInfo.maxV / 100);
		
		if (listener != null) listener.statusUpdate(0, " ");
		return true;
	}

	/**
	 * Picks the nearest grid node, clamped to the grid, and scales it by per/100: x0 0, dx 25 and
	 * mx 60 give round(2.4) = node 2. Requires a successful loadBaselineRMSVelocity first.
	 */
	public float getBaselineVelocity(float mx,float mz,float per) {
		int ix,iz;
		ix = Math.round((mx-mx0)/mdx);
		if (ix < 0) ix = 0;
		else if (ix > mnx-1) ix = mnx-1;
		iz = Math.round((mz-mz0)/mdz);
		if (iz < 0) iz = 0;
		else if (iz > mnz-1) iz = mnz-1;
		
		float v;
		v = mVelocity[ix][iz] * per / 100;
		
		return v;
	}
	
}
