/*
 * Holds the state for browsing a SEG-Y file shot by shot and for building a velocity model from a
 * reflection-point list and a velocity grid, both read from text files. open builds the file
 * information and the reader, then selects shot 0. The navigation methods change thShot and call
 * setTrace, which recomputes the 1-based trace range that getAmplitude reads from.
 * loadReflectionPoints and loadTomoData both overwrite the shared extent fields xMin to zMax, so
 * those describe whichever was loaded last. Layers from a LayerDoc split the points for a text
 * summary and for savePointsTomo, and progress goes to the one registered listener.
 */
package com.torvatec.velmodmodelbuilder;

import com.torvatec.Debug;
import com.torvatec.gui.framework.Document;
import com.torvatec.util.Point;
import com.quavilio.jgeo.seismic.data.cgTraceData;
import com.quavilio.jgeo.seismic.segy.cgSegyReader;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class ModelBuilderDoc extends Document {
	public String segyFileName;
	public String pointsFileName;
	public cgSegyReader segyData;
	public SgeyFileInformation sgyInfo;
	/**
	 * thShot is the 0-based shot index; startIndex and endIndex are the first and last trace
	 * numbers of that shot, set only by setTrace.
	 */
	public int thShot, startIndex, endIndex;
	private cgTraceData tdata = new cgTraceData();
	public ArrayList reflectionPoints;
	
	/**
	 * Indexed [ix][iz] and filled by loadTomoData; getVelocity returns 0 while it is null.
	 */
	public float [][] grid;
	public int nx, nz;
	public float dx, dz;
	public float xMin, xMax, zMin, zMax;
	public float minVelocity, maxVelocity;
	public int segyType;

	public ModelBuilderDoc.Listener listener;

	public interface Listener {
		public void statusUpdate( float ratio);
		public void statusUpdate( float ratio, String msg);
	}

	/**
	 * Only one listener is kept, so a second call replaces the first.
	 */
	public void addDocListener(ModelBuilderDoc.Listener listener) {
		this.listener = listener;
	}
	
	@Override
	public void dispose() {
		this.segyFileName = null;
		this.pointsFileName = null;
		this.segyData = null;
		this.sgyInfo = null;
		this.tdata = null;
		this.reflectionPoints = null;
		System.gc();
	}

	@Override
	public void open(String fileName) throws Exception {
		
		if ( listener != null ) {
			listener.statusUpdate(0.0f, "Reading Segy Information");
		}
		
		this.segyFileName = fileName;
        // sgyInfo must be built before setTrace runs, because setTrace reads its receiver count.
        this.sgyInfo = new SgeyFileInformation( fileName, segyType);
        
        segyData = new cgSegyReader(fileName);

        thShot = 0;
		setTrace();

		if ( listener != null ) {
			listener.statusUpdate(0.0f, " ");
		}
    }
		
	public boolean nextShot(int deltaShot) {
		int nShot = sgyInfo.nShot;
		
		// With nShot 10, thShot 8 and deltaShot 2, the sum 10 is not below 10, so the shot stays
		// and false is returned.
		if ( thShot+deltaShot >= nShot) return false;

		thShot = thShot + deltaShot;
		setTrace();
		
		return true;
	}

	/**
	 * shotID is 1-based, so shot ID 1 selects thShot 0; asking for the current shot returns false
	 * and does nothing.
	 */
	public boolean runShotID(int shotID) {

		if ( thShot == shotID-1 ) return false;
		
		thShot = shotID-1;
		setTrace();	

		return true;
	}

	public boolean prevShot(int deltaShot) {
		if ( thShot-deltaShot < 0) return false;

		thShot = thShot-deltaShot;
		setTrace();
		
		return true;
	}

	public boolean gotoShot(int newShot) {
		if ( thShot == newShot ) return false;

		thShot = newShot;
		setTrace();
		return true;
	}

	/**
	 * Maps an offset to the shot whose bin [minOffset + dOffset*i, minOffset + dOffset*(i+1))
	 * holds it: with minOffset 100 and dOffset 50, offset 180 falls in 150 to 200, giving shot 1.
	 * If no bin matches, shot 0 is used, and the int overload returns false when the shot is
	 * unchanged.
	 */
	public boolean gotoShot(float xoffset) {
		int newShot = 0;
		
		if ( xoffset <= sgyInfo.minOffset ) {
			newShot = 0;
		}
		else if ( xoffset >= sgyInfo.maxOffset ) {
			newShot = sgyInfo.nShot - 1;
		} 
		else {
			for ( int i = 0; i < sgyInfo.nShot; ++i ) {
				float xoffset1 = sgyInfo.minOffset + sgyInfo.dOffset*i;
				float xoffset2 = sgyInfo.minOffset + sgyInfo.dOffset*(i+1);
				if ( xoffset1 <= xoffset && xoffset < xoffset2 ) {
					newShot = i; break;
				}
			}
		}
		return gotoShot(newShot);
	}
	
	/**
	 * xOffset is a 1-based receiver number, taken to the nearest trace: with startIndex 97, xOffset
	 * 2.6 or 3.4 reads trace 98. With minT 0, dt 0.004 and zOffset 1.0 the sample index is 250;
	 * only that index is clamped.
	 */
	public float getAmplitude( float xOffset, float zOffset) {
		int ir = Math.round(xOffset) - 1;
		int  it = (int)((zOffset-sgyInfo.minT) / sgyInfo.dt);

		if ( it < 0 ) it = 0;
		else if ( it >= sgyInfo.nSamples ) it = sgyInfo.nSamples - 1;
		
		ir = startIndex+ir-1;
		segyData.process(ir, null, tdata);
		
		float [] src = tdata.getSamples();
		return src[it];
	}
	
	/**
	 * With 48 receivers and thShot 2, startIndex is 97 and endIndex is 144.
	 */
	private void setTrace() {
		startIndex = sgyInfo.nReceiver * thShot+1;
		endIndex = startIndex+sgyInfo.nReceiver-1;		
	}
				
	public void statusUpdate(float ratio) {
		if ( listener != null ) {
			listener.statusUpdate(ratio);
		}
	}
	
	public float getCurrentOffset() {
		if ( sgyInfo == null ) return 0f;
		
		// Offset of the current shot, using the same spacing as gotoShot(float); 0 before any file
		// is opened.
		return sgyInfo.minOffset + sgyInfo.dOffset * thShot;
	}
	
	public void loadReflectionPoints(String fileName) throws Exception  {
		this.pointsFileName = fileName;
	
		this.reflectionPoints = new ArrayList();

		// Starting at the infinities lets the first point set both bounds; an empty file leaves
		// them infinite.
		xMin = Float.POSITIVE_INFINITY; xMax = Float.NEGATIVE_INFINITY;
		zMin = Float.POSITIVE_INFINITY; zMax = Float.NEGATIVE_INFINITY;
		
		BufferedReader br = new BufferedReader(new FileReader(fileName));
		String line = null;
		try {
		
		while( (line = br.readLine()) != null ){
			Point p = new Point();
			// Each line must hold five whitespace-separated tokens (id, x, y, v1, v2); a shorter
			// line throws, and the points already read stay in the list.
			StringTokenizer st = new StringTokenizer(line);
			p.id = Integer.parseInt(st.nextToken());
			// x and y are scaled by 1000 on reading, and savePointsTomo divides by 1000 on
			// writing, so a saved file reads back at the same scale.
			p.x = Float.parseFloat( st.nextToken()) * 1000f;
			p.y = Float.parseFloat( st.nextToken()) * 1000f;
			p.v1 = Float.parseFloat( st.nextToken());
			p.v2 = Float.parseFloat( st.nextToken());
			
			reflectionPoints.add(p);

			if ( xMin > p.x ) xMin = p.x;
			if ( xMax < p.x ) xMax = p.x;
			if ( zMin > p.y ) zMin = p.y;
			if ( zMax < p.y ) zMax = p.y;
		}
		
		} finally { br.close(); }
	}
	
	public void loadTomoData( String fileName) throws Exception 
	{	
	
		if ( listener != null ) {
			listener.statusUpdate(0.0f, " Wait, Loading data...");
		}
		
		BufferedReader br = new BufferedReader(new FileReader(fileName));
		try {
		// The header is nx nz dx [dz] xMin zMin plus one integer: seven tokens means dz is given,
		// and six means dz equals dx.
		String line = br.readLine();  // read 1st line
		StringTokenizer st = new StringTokenizer(line);

		int m = st.countTokens();
		
		nx = Integer.parseInt(st.nextToken());
		nz = Integer.parseInt(st.nextToken());
		dx = Float.parseFloat(st.nextToken());
		if ( m == 7  ) dz = Float.parseFloat(st.nextToken());
		else           dz = dx;
		xMin = Float.parseFloat(st.nextToken());
		zMin = Float.parseFloat(st.nextToken());
		// last header field is read but not used
		Integer.parseInt(st.nextToken());
		
		// With nx 100, dx 10 and xMin 0, xMax is 1000, the far edge of the last cell rather than
		// its start.
		xMax = xMin + dx * nx;
		zMax = zMin + dz * nz;
		
		grid = new float[nx][nz];
		
		minVelocity = Float.POSITIVE_INFINITY;
		maxVelocity = Float.NEGATIVE_INFINITY;

		for ( int iz = 0; iz < nz; ++iz ) {
			
			if ( listener != null ) {
				// Ratio is (iz+1)/nz, so it reaches 1.0 on the last depth row.
				listener.statusUpdate( (1f + iz)/nz);
			}
				
			// One depth row of nx values may span several lines, and lines are read until nx
			// values are collected; a row must end exactly at a line end, or values spill past
			// index nx.
			int ix = 0;
			while( ix < nx ) {
				line = br.readLine();
				st = new StringTokenizer(line);
				while( st.hasMoreTokens()) {
					float v = Float.parseFloat(st.nextToken());
					grid[ix++][iz] = v;

					if ( minVelocity > v ) minVelocity = v;
					if ( maxVelocity < v ) maxVelocity = v;
				}
			}
		}
		} finally { br.close(); }
				
		if ( listener != null ) {
			listener.statusUpdate(0.0f, "");
		}
	}	
	
	/**
	 * For each layer, gives the bounding box of its view points and the number of reflection
	 * points that inObject places inside it. Groups are numbered from 1, and a point inside
	 * several layers is counted in each.
	 */
	public String getGroupPointsInformation(LayerDoc layerDoc)
	{
		String msg = "";
		
		int np = reflectionPoints.size();
		
		int nLayer = layerDoc.getLayerCount();
		
		for ( int i = 1; i <= nLayer; ++i ) {
			Line line = layerDoc.getLayer(i-1);
			float xmin = Float.POSITIVE_INFINITY, xmax = Float.NEGATIVE_INFINITY;
			float zmin = Float.POSITIVE_INFINITY, zmax = Float.NEGATIVE_INFINITY;
			
			int mp = line.getViewPointCount();
			for ( int ip = 0; ip < mp; ++ip )
			{
				Point p = line.getViewPoint(ip);
				if ( xmin > p.x ) xmin = p.x;
				if ( xmax < p.x ) xmax = p.x;
				if ( zmin > p.y ) zmin = p.y;
				if ( zmax < p.y ) zmax = p.y;
			}
			
			int m = 0;
			for ( int ip = 0; ip < np; ++ip )
			{
				Point p = (Point)this.reflectionPoints.get(ip);
				if ( layerDoc.inObject(p.x, p.y, line) ) ++m;
			}
			
			msg += "Group" +  i + " ( X: " + (int)xmin +" to " + (int)xmax + 
				"  Z: " + (int)zmin + " to " + (int)zmax + " ) contains " + m + " points.\n"; 
		}
		
		return msg;
	}
	
	/**
	 * Needs a listener to be set, since it is called here without a null check.
	 */
	public boolean savePointsTomo(Frame frame, String fileName, LayerDoc layerDoc)
	{
		listener.statusUpdate(0.0f, "Wait, Saving Data ...");
	
		int np = reflectionPoints.size();
		
		int nLayer = layerDoc.getLayerCount();
		
		ArrayList [] list = new ArrayList[nLayer];
		
		// m counts the non-empty layers and is written as the group count; empty layers are
		// skipped when writing, so the header matches the groups that follow.
		int m = 0;
		for ( int i = 0; i < nLayer; ++i ) {
			listener.statusUpdate( (1f + i)/nLayer);
			
			Line line = layerDoc.getLayer(i);
		
			list[i] = new ArrayList();

			for ( int ip = 0; ip < np; ++ip )
			{
				Point p = (Point)this.reflectionPoints.get(ip);
				if ( layerDoc.inObject(p.x, p.y, line) ) {
					list[i].add(p);
				}
			}
			if ( list[i].size() > 0 ) ++m;
		}
		
		try {
			FileOutputStream fos = new FileOutputStream(fileName);
			PrintWriter pw = new PrintWriter(fos);
			
			pw.println(m);
			
			for ( int i = 0; i < nLayer; ++i ) {
				
				listener.statusUpdate( (1f + i)/nLayer);
				
				int mp = list[i].size();
				if ( mp == 0 ) continue;
				
				layerDoc.getLayer(i);
				
				mp = list[i].size();
				pw.println(mp);
				for ( int ip = 0; ip < mp; ++ip ) 
				{
					Point p = (Point)list[i].get(ip);
					
					float x = p.x / 1000f;
					float y = p.y / 1000f;
					pw.println(p.id + "    " + x + "    " + y +"    " + p.v1 + "    " +p.v2);
				}
			}
			
			pw.flush();
			pw.close();
			fos.close();
			// PrintWriter does not throw on write errors, so checkError is the only sign of one;
			// it is routed to the catch path, which shows a dialog and returns false.
			if (pw.checkError())
				throw new IOException("Could not write " + fileName);
			listener.statusUpdate(0.0f, "");
			return true;
		}
		catch ( Exception ex)
		{
			Debug.printStackTrace(ex);
			JOptionPane.showMessageDialog(frame,
				"Error: To save lines " + "\n" +
				ex.getMessage(),
				"Error", JOptionPane.ERROR_MESSAGE);
			listener.statusUpdate(0.0f, "");
			return false;
		}
	}
	
	public float getVelocity( float xpt, float ypt)
	{
		if ( grid == null ) return 0f;
		
		// Picks the cell by truncation, then clamps to the grid: with xMin 0 and dx 10, xpt 25
		// gives ix 2, and any xpt past the last cell gives nx-1.
		int ix = (int)((xpt-xMin)/dx);
		int iz = (int)((ypt-zMin)/dz);
		
		if ( ix < 0 ) ix = 0;
		if ( iz < 0 ) iz = 0;
		
		if ( ix >= nx ) ix = nx - 1;
		if ( iz >= nz ) iz = nz - 1;
		
		return grid[ix][iz];
	}
}
