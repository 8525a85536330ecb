/*
 * Holds a velocity grid model read through ReadFile, together with optional ray paths, reflector
 * polylines, a datum point list and an srd polyline, and gives their extents to views. Each open
 * variant checks the grid file, calls readFile to fill the dimensions and grid, and computes the
 * velocity range. It then reads any side files and only then hands the name to the base Document.
 * readRayPath compares its unit with the one readFile set, and readReflector pads lines to
 * getXMin/getXMax, so the grid must be read first. Grid-read progress arrives through
 * readingComplete and is forwarded to the single status listener.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.gui.framework.Document;
import com.torvatec.gui.util.StatusListener;
import com.torvatec.tomoplus.gridmodel.FileParms;
import com.torvatec.tomoplus.gridmodel.ReadFile;
import com.torvatec.util.DistanceUnit;
import com.torvatec.util.Point;
import com.torvatec.util.StreamReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.StringTokenizer;
import java.util.Vector;

public class GridModelDoc extends Document implements ReadFile.ReadFileListener {

	/**
	 * Grid size in columns (x) and rows (z); cells are square with side dx, so x spans
	 * x0..x0+nx*dx and z spans z0..z0+nz*dx.
	 */
	private int nx, nz;
	private DistanceUnit distanceUnit;
	private float dx, x0, z0;
	/**
	 * Row-major cell velocities: cell (ix, iz) is at index nx*iz+ix, and the length is cellCount =
	 * nx*nz.
	 */
	private float[] grid;

	private int cellCount = 0;
	/**
	 * A cached range of 0 means not yet computed, which makes getMinVelocity/getMaxVelocity
	 * recompute it on demand.
	 */
	private float width = 0f, height = 0f, minVelocity = 0f, maxVelocity = 0f;

	private String fileName;

	private float lineThickness = 0.2f;
	private Linedata[] mLines = null;
	private Linedata[] reflectorLines = null;

	private StatusListener statusListener;
	/**
	 * Static, so setting it through any instance affects whichever instance reads a grid next;
	 * readFile sets it back to false after each read.
	 */
	public static boolean isVeloRangeOpen = false; 
	private float viewMinVelocity = 0f;
	private float viewMaxVelocity = 0f;
	
	/**
	 * X extents of the reflector points, with the z values taken at the leftmost and rightmost x;
	 * filled by readReflector.
	 */
	private float reflectorXmin,reflectorZmin,reflectorXmax,reflectorZmax;

	/**
	 * Datum points filled by readDatum; px and py both have length np.
	 */
	private int np;
	private float[] px;
	private float[] py;
    /**
     * Filled by load_srd, and set to null when that load throws.
     */
    public Vector srd; 
    public float srdZmin,srdZmax,srdXmin,srdXmax;
    /**
     * Set by load_srd when any srd point read from the file lies outside the grid extents.
     */
    public boolean outModel;
 	/**
 	 * Cells at or below this value are skipped by the range calculation and by clamping; readFile
 	 * sets it from the distance unit.
 	 */
 	float airVelocity;
    
	public GridModelDoc() {
	}

	public GridModelDoc(String filename) throws Exception {
		this.open(filename);
	}

	public GridModelDoc(String filename, StatusListener listener) throws Exception {
		addStatusListener(listener);
		this.open(filename);
	}

	public void addStatusListener(StatusListener listener) {
		this.statusListener = listener;
	}

	/** If true, the next grid read clamps velocities to the view range. */
	public void setVeloRangeOpen(boolean isOpen) {
		isVeloRangeOpen = isOpen;
	}

	/**
	 * Set the velocity range of the data field. It is effective only when
	 * isVeloRangeOpen is true
	 */
	public void setViewRange(float minval, float maxval) {
		// Neither bound is checked against the other; readFile applies the max limit first and
		// then the min limit.
		viewMinVelocity = minval;
		viewMaxVelocity = maxval;
	}

	/**
	 * Get the min and max values for velocity in the whole grid
	 */
	private void calcVelocityRange() {
		// Starting from the infinities means that if no cell exceeds airVelocity, both results
		// stay infinite after widening.
		float min = Float.POSITIVE_INFINITY;
		float max = Float.NEGATIVE_INFINITY;
		for (int i = 0; i < cellCount; i++) {
			float val = grid[i];
			if (val <= airVelocity)
				continue;

			if (val > max)
				max = val;
			if (val < min)
				min = val;
		}

		/** Widen the range by 1% of the actual values */
		minVelocity = min * 0.99f;
		// With cells from 1500 to 4000, the stored range becomes 1485 to 4040.
		maxVelocity = max * 1.01f;
	}

	public float getLineThickness() {
		return lineThickness;
	}
	public Linedata[] getmLines() {
		return mLines;
	}

	public Linedata[] getReflectorLines() {
		return reflectorLines;
	}

	/**
	 * Clears grid data and dimensions before the base close; the velocity range, reflector lines,
	 * datum and srd data are left as they were.
	 */
	public void close() {
		grid = null;
		fileName = null;
		nz = nx = 0;
		z0 = x0 = dx = 0f;
		cellCount = 0;
		width = 0f;
		height = 0f;
		mLines = null;
		super.close();
		System.gc();
	}

	/**
	 * Only dispose drops the listener; close keeps it so that a later open can still report
	 * progress.
	 */
	public void dispose() {
		close();
		statusListener = null;
		super.dispose();
	}

	public float getCellWidth() {
		return dx;
	}

	public float[] getGrid() {
		return grid;
	}

	public float getMaxVelocity() {
		// A zero cache triggers a scan of the current grid, so a grid whose widened maximum is
		// exactly 0 is rescanned on every call.
		if (maxVelocity == 0f) {
			calcVelocityRange();
		}
		return maxVelocity;
	}

	public int getColumns() {
		return nx;
	}

	public float getXMax() {
		// Right edge of the last column: x0=100, nx=50, dx=2 gives 200.
		return x0 + (nx * dx);
	}

	public float getXMin() {
		return x0;
	}

	public float getReflectorXmin() {
		return reflectorXmin;
	}
	public float getReflectorXmax() {
		return reflectorXmax;
	}

	public float getReflectorZmin() {
		return reflectorZmin;
	}
	public float getReflectorZmax() {
		return reflectorZmax;
	}

	public int getRows() {
		return nz;
	}

	public float getZMax() {
		// Rows use dx as well, because cells are square.
		return z0 + (nz * dx);
	}

	public float getZMin() {
		return z0;
	}

	public DistanceUnit getDistanceUnit() {
		return distanceUnit;
	}

	public float getViewMinVelocity() {
		return viewMinVelocity;
	}

	public float getViewMaxVelocity() {
		return viewMaxVelocity;
	}
	public float getMinVelocity() {
		if (minVelocity == 0f) {
			calcVelocityRange();
		}
		return minVelocity;
	}

	/**
	 * Maps a world point to a cell by the fraction of width and height at which it lies, truncated
	 * to an index. Example: x0=0, width=100, nx=50 and x=37 give fx=0.37 and ix=18. The point is
	 * expected to lie inside the grid extents, because the index is used without a range check.
	 */
	public float getVelocity(float x, float z) {
		x -= x0;
		z -= z0;

		float fx = x / width;
		float fz = z / height;

		int ix = (int) (fx * nx);
		int iz = (int) (fz * nz);

		int i = (nx * iz) + ix;

		return grid[i];
	}

	/** Only velocity grid model data */
	public void open(String filename) throws Exception {
		// Clears earlier overlay lines so that a grid-only open shows no old rays or reflectors.
		fileName = filename;
		mLines = null;
		reflectorLines = null;

		File f = new File(filename);
		if (!f.exists())
			throw new Exception("File \"" + filename + "\" not found.");
		if (!f.canRead())
			throw new Exception("No permission to read file \"" + filename + "\".");
		if (f.isDirectory())
			throw new Exception("File \"" + filename + "\" is a directory.");
		// readFile must come before calcVelocityRange, which scans the newly loaded grid.
		readFile(filename);
		calcVelocityRange();
		// Reached only after every read has succeeded; any read error throws before this call.
		super.open(filename);
		System.gc();
	}

	/** GridModel + RayPath */
	public void open(String filename, String raypathFileName) throws Exception {
		fileName = filename;
		mLines = null;
		reflectorLines = null;

		File f = new File(filename);
		if (!f.exists())
			throw new Exception("File \"" + filename + "\" not found.");
		if (!f.canRead())
			throw new Exception("No permission to read file \"" + filename + "\".");
		if (f.isDirectory())
			throw new Exception("File \"" + filename + "\" is a directory.");
		readFile(filename);
		calcVelocityRange();
		// Runs after readFile because it rejects a raypath whose unit differs from the grid's
		// distanceUnit.
		readRayPath(raypathFileName);
		super.open(filename);
	}
	/** GridModel + Reflector */
	public void openReflector(String filename, String reflectorFile) throws Exception {
		fileName = filename;
		mLines = null;
		reflectorLines = null;

		File f = new File(filename);
		if (!f.exists())
			throw new Exception("File \"" + filename + "\" not found.");
		if (!f.canRead())
			throw new Exception("No permission to read file \"" + filename + "\".");
		if (f.isDirectory())
			throw new Exception("File \"" + filename + "\" is a directory.");
		readFile(filename);
		calcVelocityRange();

		// Runs after readFile because reflector lines are padded out to the grid's x extents.
		readReflector(reflectorFile);
		super.open(filename);
	}

	/** GridModel + Raypath + Reflector */
	public void open(String filename, String raypathFileName, String reflectorFile) throws Exception {
		// Initialize
		mLines = null;
		reflectorLines = null;
		fileName = filename;

		File f = new File(filename);
		if (!f.exists())
			throw new Exception("File \"" + filename + "\" not found.");
		if (!f.canRead())
			throw new Exception("No permission to read file \"" + filename + "\".");
		if (f.isDirectory())
			throw new Exception("File \"" + filename + "\" is a directory.");
		readFile(filename);
		calcVelocityRange();
		readRayPath(raypathFileName);

		readReflector(reflectorFile);
		super.open(filename);
	}

	/**
	 * Parsing is delegated to ReadFile, which reports progress back to readingComplete on this
	 * object. The dimensions, origin, unit and grid array are then copied from ReadFile's static
	 * getters.
	 */
	private void readFile(String filename) throws Exception {
		String msg = null;
		ReadFile app = new ReadFile();
		app.addReadFileListener(this);
		FileParms parms = new FileParms();
		parms.inputFileName = filename;
		int status = app.readFile(parms);
		// A non-zero status means failure; ReadFile's message becomes the exception text.
		if (status != 0) {
			msg = ReadFile.getErrorMessage();
			throw new Exception(msg);
		}

		nx = ReadFile.getNx();
		nz = ReadFile.getNz();

		dx = ReadFile.getDx();
		x0 = ReadFile.getX0();
		z0 = ReadFile.getZ0();

		int distanceUnitValue = ReadFile.getDistanceUnit();
		distanceUnit = new DistanceUnit(distanceUnitValue);
		if (distanceUnit.getValue() == 0)
			throw new Exception("Distance Unit is zero");

		// Derived sizes: nx=50 and dx=2 give width=100.
		cellCount = nx * nz;
		width = nx * dx;
		height = nz * dx;
		grid = new float[cellCount];
		
		grid = ReadFile.getGrid();

		// Speed of sound in air for the grid's distance unit
		if (distanceUnit.getValue() == 0)
		{
			airVelocity = grid[0];
		}
		else if (distanceUnit.getValue() == 1)
		{
			airVelocity = 340;
		}
		else if (distanceUnit.getValue() == 2)
		{
			airVelocity = 1116;
		}
		else if (distanceUnit.getValue() == 3)
		{
			airVelocity = (float)0.34;
		}

		// Clamping runs only when the flag is set. It skips cells at or below airVelocity and pins
		// the rest into the view range; with a view of 2000..3000, a cell at 3500 becomes 3000.
		// Units outside 1 to 3 leave airVelocity at its previous value for this skip.
		if (isVeloRangeOpen) {
			for (int i = 0; i < cellCount; i++) {
				if(grid[i]<=airVelocity) continue;
				if (grid[i] > viewMaxVelocity)
					grid[i] = viewMaxVelocity;
				if (grid[i] < viewMinVelocity)
					grid[i] = viewMinVelocity;
			}
		}
		// Cleared even when no clamping happened, so each clamped read needs the flag set again.
		isVeloRangeOpen = false;
		app = null;
	}

	/**
	 * Binary layout: the ray count ns and a unit, then for each ray a point count followed by that
	 * many x,z float pairs.
	 */
	private void readRayPath(String raypathFilename) throws Exception {
		File f = new File(raypathFilename);
		if (!f.exists())
			throw new Exception("File \"" + raypathFilename + "\" not found.");
		if (!f.canRead())
			throw new Exception("No permission to read file \"" + raypathFilename + "\".");
		if (f.isDirectory())
			throw new Exception("File \"" + raypathFilename + "\" is a directory.");
		FileInputStream fin = new FileInputStream(f);
		try {
		String msg = null;

		int ns = 0;
		msg = "Error reading ns value.";
		ns = StreamReader.readInt(fin);

		msg = "Error reading unit value.";
		int unit_value = StreamReader.readInt(fin);

		DistanceUnit d = new DistanceUnit(unit_value);
		// Ray coordinates are taken as given, so they must share the grid's distance unit.
		if (!d.equals(distanceUnit))
			throw new Exception("Raypath file uses different distance unit");

		StatusListener sListener;
		sListener = statusListener;
		if (sListener != null)
			sListener.statusBegin();
		String updateMsg = "Reading raypath file ...";
		// Each ray becomes one Linedata, and progress i/ns is reported before each ray is read.
		mLines = new Linedata[ns];
		for (int i = 0; i < ns; i++) {
			if (sListener != null)
				sListener.statusUpdate(((float) i / ns), updateMsg);
			mLines[i] = new Linedata();
			int count = 0;
			msg = "Error reading shot point count.";
			count = StreamReader.readInt(fin);
			mLines[i].points = new com.torvatec.util.Point[count];
			float x = 0.0f, z = 0.0f;
			for (int j = 0; j < count; j++) {
				msg = "Error reading point x.";
				x = StreamReader.readFloat(fin);

				msg = "Error reading point z.";
				z = StreamReader.readFloat(fin);

				mLines[i].points[j] = new com.torvatec.util.Point(x, z);
			}
		}
		if (sListener != null)
			sListener.statusUpdate(1.0f, updateMsg);
		if (sListener != null)
			sListener.statusComplete();

		} finally {
			// The stream is closed on success and on any read error.
			fin.close();
		}
	}

	/**
	 * Same binary layout but without a unit: a reflector count, then for each reflector a point
	 * count and its x,z pairs. Each line is then extended horizontally to the grid's left and
	 * right edges.
	 */
	private void readReflector(String reflectorFilename) throws Exception {
		File f = new File(reflectorFilename);
		if (!f.exists())
			throw new Exception("File \"" + reflectorFilename + "\" not found.");
		if (!f.canRead())
			throw new Exception("No permission to read file \"" + reflectorFilename + "\".");
		if (f.isDirectory())
			throw new Exception("File \"" + reflectorFilename + "\" is a directory.");
		FileInputStream fin = new FileInputStream(f);
		try {
		String msg = null;

		int nfl = 0;
		msg = "Error reading nfl value.";
		nfl = StreamReader.readInt(fin);

		StatusListener sListener;
		sListener = statusListener;
		if (sListener != null)
			sListener.statusBegin();
		String updateMsg = "Reading reflector file ...";
		reflectorLines = new Linedata[nfl];
		for (int i = 0; i < nfl; i++) {
			// The x bounds are reset for each reflector, so after the loop the extent fields
			// describe only the last reflector.
			reflectorXmin=Float.POSITIVE_INFINITY;
			reflectorXmax=Float.NEGATIVE_INFINITY;
			if (sListener != null)
				sListener.statusUpdate(((float) i / nfl), updateMsg);
			reflectorLines[i] = new Linedata();
			int count = 0;
			msg = "Error reading point count for reflector " + (i + 1);
			count = StreamReader.readInt(fin);
			reflectorLines[i].points = new com.torvatec.util.Point[count];
			float x = 0.0f, z = 0.0f;
			for (int j = 0; j < count; j++) {
				msg = "Error reading point x for reflector " + (i + 1) + " for point " + (j + 1);
				x = StreamReader.readFloat(fin);

				msg = "Error reading point z for reflector " + (i + 1) + " for point " + (j + 1);
				z = StreamReader.readFloat(fin);

				reflectorLines[i].points[j] = new com.torvatec.util.Point(x, z);
				// Keeps the z found at the smallest and largest x; the padding points use it as
				// their height.
				if(reflectorXmin>x) {
					reflectorXmin=x;
					reflectorZmin=z;
				}
				if(reflectorXmax<x) {
					reflectorXmax=x;
					reflectorZmax=z;
				}
			}

			// A line that starts right of the grid's left edge gets a point at (getXMin, z of its
			// leftmost point) prepended; for a grid starting at 0, a leftmost point (12, 40) adds
			// (0, 40).
			if(reflectorXmin>getXMin()) {
				reflectorXmin=getXMin();

				int len=reflectorLines[i].points.length;
				com.torvatec.util.Point tmp[]=new com.torvatec.util.Point[len+1];
				tmp[0]=new com.torvatec.util.Point(reflectorXmin,reflectorZmin);
				for(int k=0;k<len;k++) tmp[k+1]=reflectorLines[i].points[k];
				reflectorLines[i].points=tmp;
			}
			
			// Likewise, a line that ends left of the grid's right edge gets (getXMax, z of its
			// rightmost point) appended.
			if(reflectorXmax<getXMax()) {
				reflectorXmax=getXMax();
				
				int len=reflectorLines[i].points.length;
				com.torvatec.util.Point tmp[]=new com.torvatec.util.Point[len+1];
				tmp[len]=new com.torvatec.util.Point(reflectorXmax,reflectorZmax);
				for(int k=0;k<len;k++) tmp[k]=reflectorLines[i].points[k];
				reflectorLines[i].points=tmp;
			}	
		}
		if (sListener != null)
			sListener.statusUpdate(1.0f, updateMsg);
		if (sListener != null)
			sListener.statusComplete();

		} finally {
			fin.close();
		}
	}

	public void setGrid(float[] grid) {
		this.grid = grid;
	}

	/**
	 * Called by ReadFile with the cells loaded so far and the total. It begins status at 0 and
	 * reports the fraction while loading. When loading completes it shows 100%, resets the bar
	 * with a finished message, and then completes.
	 */
	public void readingComplete(int loaded, int count) {
		String updateMsg = "Reading velocity grid file ...";
		StatusListener sListener;
		sListener = statusListener;
		if (sListener != null) {
			if (loaded < count) {
				if (loaded == 0)
					sListener.statusBegin();
				sListener.statusUpdate(((float) loaded / count), updateMsg);
			} else {
				sListener.statusUpdate(1.0f, updateMsg);
				sListener.statusUpdate(0.0f, "Reading file is finished");
				sListener.statusComplete();
			}
		}
	}

	public void setLineThickness(float f) {
		lineThickness = f;
	}
	
	public int getNumberOfPoints() {
		return np;
	}

	public float[] getPointsX(){
		return px;
	}

	public float[] getPointsY() {
		return py;
	}

	/**
	 * Loads datum points independently of the grid state; it applies the same existence,
	 * permission and directory checks as open.
	 */
	public void openDatum(String filename) throws Exception {
		File f = new File(filename);
		if(!f.exists() ) throw new Exception("File \""+filename+"\" not found.");
		if(!f.canRead() ) throw new Exception("No permission to read file \""+filename+"\".");
		if(f.isDirectory()) throw new Exception("File \""+filename+"\" is a directory.");
		readDatum(f);
	}
		
	/**
	 * Text format: each line holds x and y separated by whitespace. A line with fewer than two
	 * tokens or a non-number throws before np, px and py are assigned, so the earlier datum data
	 * stays in place.
	 */
	private void readDatum(File f) throws Exception {

		String msg = null;
		BufferedReader in = new BufferedReader(new FileReader(f));
		
		String inputLine=null;
		StringTokenizer st=null;
		
		Vector v = new Vector(30);
		
		try {
		while( (inputLine=in.readLine())!=null) {
			st=new StringTokenizer(inputLine);
			float x=Float.parseFloat(st.nextToken().trim());
			float y=Float.parseFloat(st.nextToken().trim());
			v.add(new Point(x,y));
		}
		} finally {
			in.close();
		}
		
		np=v.size();
		px=new float[np];
		py=new float[np];
		for(int i=0;i<np;i++) {
			Point p=(Point)v.get(i);
			px[i]=p.x;
			py[i]=p.y;
		}
		
	}
	  /**
	   * Reads "x z" text lines into srd and tracks their extents. It then extends the polyline to
	   * the grid's x edges by linear extrapolation from its end segments. Any exception, including
	   * one from an empty file at srd.get(0), sets srd to null.
	   */
	  public void load_srd(String filename) {
		  
		  srd=new Vector();
	      srdXmin=Float.POSITIVE_INFINITY;
	      srdXmax=Float.NEGATIVE_INFINITY;
	      srdZmin=Float.POSITIVE_INFINITY;
	      srdZmax=Float.NEGATIVE_INFINITY;
	      try{
	        BufferedReader brin=new BufferedReader(new FileReader(filename));
	        try {
	        String inputline=null;
	        StringTokenizer st=null;
	        while((inputline=brin.readLine())!=null){
	           st=new StringTokenizer(inputline);
	           float x=Float.parseFloat(st.nextToken().trim());
	           float z=Float.parseFloat(st.nextToken().trim());
	           srd.add(new Point(x,z));
	           if(srdXmin>x) srdXmin=x;
	           if(srdXmax<x) srdXmax=x;
	           if(srdZmin>z) srdZmin=z;
	           if(srdZmax<z) srdZmax=z;
	        }
	        } finally {
	        brin.close();
	        }
	      
	 
	        
	       // 第一点
	        float xmin=getXMin();
	        float xmax=getXMax();
	       
	        Point p1,p2;
	        p1=(Point)srd.get(0);
	        if(p1.x>xmin) {
	           p2=(Point)srd.get(1);
	           // Extrapolates along the first segment: with (10,5), (20,7) and xmin 0, y = 5 +
	           // (0-10)*(2/10) = 3.
	           float y=p1.y+(xmin-p1.x)*(p2.y-p1.y)/(p2.x-p1.x);
	           srd.insertElementAt(new Point(xmin,y),0);
	          
	        }
	        // 最后一点
	        int size=srd.size();
	        p1=(Point)srd.get(size-1);
	        if(p1.x<xmax) {
	           p2=(Point)srd.get(size-2);
	           // Extrapolates along the last segment in the same way, toward xmax.
	           float y=p1.y+(xmax-p1.x)*(p2.y-p1.y)/(p2.x-p1.x);
	           srd.add(new Point(xmax,y));
	          
	        }
	       
	        // Compares the extents of the points read from the file, recorded before
	        // extrapolation, with the grid bounds on both axes.
	        outModel=false;
	          
	        float zmin=getZMin();
	        float zmax=getZMax();
	        if(srdXmin<xmin) outModel=true;
	        if(srdXmax>xmax) outModel=true;
	        if(srdZmin<zmin) outModel=true;
	        if(srdZmax>zmax) outModel=true;

	      } catch(Exception ex) {srd=null;}
	     
	        
	     }  
 }
