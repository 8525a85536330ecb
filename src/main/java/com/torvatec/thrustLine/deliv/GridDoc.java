/*
 * Loads a velocity grid from a text file and holds it as grid[ix][iz], together with its spacing,
 * origin, distance unit and velocity range. The file has a header line followed by values for each
 * depth row, and one row may span several lines. After loading, the grid can be mirrored in x,
 * sampled at a point, or resampled onto a different x geometry through Delaunay triangulation.
 * Progress goes to the Listener, which also receives the triangulation callbacks. run must be
 * called before any getter is used; a failed load leaves grid null.
 */
package com.torvatec.thrustLine.deliv;

import com.torvatec.Debug;
import com.torvatec.delaunaytriangulation.BuildLayerFromPoints;
import com.torvatec.util.DataRound;
import com.torvatec.util.DistanceUnit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class GridDoc implements BuildLayerFromPoints.Listener{
	
	public String name = null;
	public String vname = null;
	private String fileName = null;
	private int nx;
	private int nz; 
	
	private DistanceUnit distanceUnit; 

	private float dx, dz, x0, z0;
	private float [][]grid;
	private float minVelocity, maxVelocity;
	public float minColorVelocity, maxColorVelocity;
	public float airVelocity, traceInterval, traceMinX;
	
	public boolean  invertPlot;
	
	
	//listener 有進度回報功能
    public interface Listener
    {
    /**  進度回報
    @param progress 進度比例
    @param msg 狀態訊息
    */
    public void statusUpdate(float progress);
    public void statusUpdate(float progress, String msg);

    }
    
    private Listener listener;

    /**
     * Only the names are stored here; the grid and its geometry stay unset until run loads a file.
     */
    public GridDoc(String name, String vname)
	{
		this.name = name;
		this.vname = vname;
	}
    public void run(String fileName, Listener listener) throws Exception
    {
    	this.fileName = fileName;
    	this.listener = listener;
    	// The boolean result of loadData is ignored. On failure, the reason has already been shown
    	// in a dialog or logged, and grid stays null.
    	loadData(fileName);
    	invertPlot = false;
    }
    public void dispose()
    {
    	name = null;
    	fileName = null;
    	grid = null;
    	this.distanceUnit = null;
    }
    public float getDx()
	{
		return dx;
	}
    public float getDz()
	{
		return dz;
	}
	public float getMinVelocity()
	{
		return minVelocity;
	}
	public float getMaxVelocity()
	{
		return maxVelocity;
	}
	public int getNx()
	{
		return nx;
	}
	
	public int getNz()
	{
		return nz;
	}
	/**
	 * When the plot is inverted, the two x bounds swap. Callers that draw from getXMin to getXMax
	 * therefore see the axis reversed, matching the mirrored columns.
	 */
	public  float getXMax()
	{
		if( invertPlot)
			return x0;
		
		 return  x0 + dx * nx;
	}
	public  float getXMin()
	{
		if( invertPlot)
			return x0 + dx * nx;
		return x0;
	}
	
	public  float getZMax()
	{
		return z0 + dz * nz;
	}
	public  float getZMin()
	{
		return z0;
	}
	public DistanceUnit getDistanceUnit()
	{
		return distanceUnit;
	}
	public float getVelocity( float x, float z)
	{
		// The distance is measured from getXMin into the grid, so inversion mirrors the lookup
		// along with the data. With x0=0, dx=10, nx=10 inverted, x=95 gives ix=0, which now holds
		// the column covering 90..100. The clamps keep points past either edge on the edge cell.
		int ix = (int)( (invertPlot ? getXMin()-x : x-getXMin()) /dx);
		int iz = (int)((z-z0)/dz);
		
		if( ix <0) ix=0;
		if( iz <0) iz=0;
		if( ix >= nx) ix = nx-1;
		if( iz >= nz) iz = nz-1;
		
		return grid[ix][iz];
	
	}
	/**
	 * Calling this twice restores the original order. With nx=5, columns 0 and 4 swap and 1 and 3
	 * swap, while the middle column 2 stays in place.
	 */
	public void invertPlot(  )
	{
		invertPlot = !invertPlot;
		int nx0 = nx/2;
		for( int ix=0; ix<nx0; ix++)			
			for(int iz=0; iz<nz; iz++)
			{
				//swap
				float temp = grid[ix][iz];
				grid[ix][iz] = grid[nx-1-ix][iz];
				grid[nx-1-ix][iz] = temp;
			}
		
	}
	
	public  String  getFileName()
	{		
		return fileName;

	}
	/**
	 * Returns false after a dialog if the path is missing, unreadable or a directory. Any parse or
	 * read error is caught: grid is set to null and false is returned, so the caller receives no
	 * exception.
	 */
	public boolean loadData( String fileName)throws Exception
	{
		// 檢查檔案是否存在、權限與目錄
		File file = new File(fileName);
		if (!file.exists())		{
			JOptionPane.showMessageDialog(null, fileName + " does not exist.");
			return false;
		}

		if (!file.canRead()) {
			JOptionPane.showMessageDialog(null, fileName + " can not be read.");
			return false;
		}

		if (file.isDirectory()) {
			JOptionPane.showMessageDialog(null, fileName + " is dirctory.");
			return false;
		}
		if( listener != null)
			listener.statusUpdate(0, " Loading Grid MOdel ...");
		
		BufferedReader reader = null;
		String line = null;
		StringTokenizer tokenizer = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			
			line = reader.readLine();
			tokenizer = new StringTokenizer(line);
			int tokenCount = tokenizer.countTokens();
 
			// Header tokens are nx, nz, traceInterval, an optional dz, traceMinX, z0 and the unit
			// code. With 7 tokens dz is read from the file; with 6 it equals traceInterval.
			nx = Integer.parseInt(tokenizer.nextToken().trim());
			nz = Integer.parseInt(tokenizer.nextToken().trim());
			 traceInterval = Float.parseFloat( tokenizer.nextToken().trim());
			 if( tokenCount == 7)
				 dz = Float.parseFloat( tokenizer.nextToken().trim());
			  else dz = traceInterval;
				 
			 traceMinX = Float.parseFloat( tokenizer.nextToken().trim());
			 z0 = Float.parseFloat( tokenizer.nextToken().trim());
			 
			int iunit = Integer.parseInt(tokenizer.nextToken().trim());
			distanceUnit = new DistanceUnit(iunit);
			
			 // Unit 0 takes the first grid value as air, set once it is read below.
			 if( distanceUnit.getValue()==1)			
				 airVelocity = 340;
			 else if( distanceUnit.getValue()==2)			
				 airVelocity = 1116f;
			 else if( distanceUnit.getValue()==3)			
				 airVelocity = 0.34f;
			dx = traceInterval;
			x0 = traceMinX;
			
			grid = new float[nx][nz];
			
			float v;
			
			// The bounds start at the infinities so that the first qualifying value sets them.
			minVelocity = Float.POSITIVE_INFINITY;
			maxVelocity = Float.NEGATIVE_INFINITY;

			for (int iz = 0; iz < nz; iz++) {
				if( listener != null)
					listener.statusUpdate( (1+iz)/(float)nz);
				
				int ix=0;
				// Values fill ix across one depth row from as many lines as needed. Each value is
				// stored at [ix][iz], so the file order (row by row in z) becomes column-major
				// x-first storage.
				while (ix < nx) { 	
					line = reader.readLine();
					tokenizer = new StringTokenizer(line);
					while( tokenizer.hasMoreTokens()) {
						 v = Float.parseFloat (tokenizer.nextToken().trim());
						 grid[ix++][iz] = v; //swap
						 // Because ix has already been incremented, ix==1 marks the first value in
						 // the file.
						 if( distanceUnit.getValue()==0 && iz == 0 && ix == 1) airVelocity = v;
						 // The minimum counts only values strictly above the air velocity, so air
						 // cells are left out. With air 340 and values 340, 1500 and 2000, the
						 // range is 1500..2000.
						 if( minVelocity > v && v > airVelocity ) minVelocity = v;
						 if( maxVelocity < v ) maxVelocity = v;
					}
				}	
			}
			reader.close();
			
			//change color scale
			DataRound r = new DataRound();
			// The colour scale is widened to rounded bounds so that the colour bar starts and ends
			// on round numbers.
			minColorVelocity = r.roundDown( minVelocity);
			maxColorVelocity = r.roundUp( maxVelocity);
			
		}// end try 		

		catch (Exception e) {
			grid = null;
			try { if( reader != null) reader.close(); } catch (Exception e2) {}
			Debug.printStackTrace(e);
			if( listener != null)
				listener.statusUpdate(0,  " ");
			
			return false;
		}
		if( listener != null)
			listener.statusUpdate(0,  " Loading Grid Model has been completed");
		return true;	
	}	
	public float [][]getGrid()
	{
		return grid;
	}
	/**
	 * range holds a new x origin, spacing and count, and the count is capped at nx. If the origin
	 * is within 1 unit and the spacing is equal, the stored array itself is returned.
	 */
	public float [][]getGrid( float [] range,  
				               float [] zrange )
	{
		float newx0 = range[0];
		float newdx = range[1];
		int newnx   = Math.min( nx, (int)range[2]);
		System.out.println("model range ="+x0+", "+dx+" sgy range="+newx0+", "+newdx);
		if( Math.abs(newx0-x0)<=1 && Math.abs(newdx-dx)<=0)// same geometry
			return grid;
			
		BuildLayerFromPoints build = new BuildLayerFromPoints( this);
		
		// z, x, value
		float gridData[][] = new float[grid.length * grid[0].length][3]; 
		for( int i=0, ix=0; ix<nx; ix++)
			for(int ip=0; ip<nz; ip++, i++)
		{
			gridData[i][1] = x0+dx*ix;
			gridData[i][0] = z0+dz*ip;
			gridData[i][2] = grid[ix][ip];
		}
		build.buildTriangulation(gridData, gridData.length);
		float [][]newgrid= build.getSurface( nz, newnx, z0, newx0, dz, newdx);
		gridData = null;
		if( listener != null)
			listener.statusUpdate(0,  "");
		
		return newgrid;
	}
	/**
	 * Because done is counted from zero, (1+done)/total reaches 1 on the final step.
	 */
	public void updateProgress(int done, int total )
    {
		if( listener != null)
			listener.statusUpdate( (1+done)/(float)total);
    }
	public void updateProgress(String msg)
	{
		if( listener != null)
			listener.statusUpdate(0, " Building Overlay...");
	}

}
