package com.torvatec.tomoplus.statics;

import com.torvatec.format.Statics2DFileType;
import com.torvatec.util.DistanceUnit;
import com.torvatec.util.Point;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The statics topography file.
 */
public class StaticsTopoFile 
{
    /**  The input file name. */
    private String fileName;

    /** The input file object. */
    private File file;

    /** The distance unit used in input file. */
    private DistanceUnit distanceUnit;

    /** The maximum x value. */
    private float xMax;

    /** The maximum time value. */
    private float timeMax;

    /** The minimum x value. */
    private float xMin;

    /** The minimum time value. */
    private float timeMin;

    /** The read listener. */
    private ReadListener readListener;

    /** The statics input file type. */
    private Statics2DFileType fileType;
    
    /** The topo data array. */
	private Point[] data;

    /** 
     * Event listener interface. User classes must implement this
     * interface to receive notification of events to this class.
     */
    public interface ReadListener
    {
        /**
         * Provide the points read from the file.
         * @param np    number of points
         * @param point the point ids
         * @param p     the points
         */
		public void sourcePointsRead(int np, int[] point, Point[] p);

        /**
         * Notification that read is complete.
         */
        public void readEnd();
    }

    /** Default constructor. Note that read listener is not set.  */
    public StaticsTopoFile()
    {
    }
    
    /** 
     * Parameterised constructor. 
     * @param file the input file
     */
    public StaticsTopoFile(File file) throws Exception 
    {
        // open file
        open(file);
    }

    /**
     * Add a ReadListner
     * @param l the read listener
     */
    public void addReadListener(ReadListener l)
    {
        // Only one listener is kept; a second call replaces the first.
        readListener = l;
    }

    /** Closes the file. */
    public void close()
    {
        // Only the references are dropped; data and the min/max values from the last read stay
        // available.
        file     = null;
        fileName = null;
    }

    /** dispose method */
    public void dispose()
    {
        readListener = null;
    }

    /**
     * Return the file name.
     * @return filename.
     */
    public String getName()
    {
        return fileName;
    }
    
    /**
     * Return the distance unit used in the current input file
     * @return the distance unit
     */    
    public DistanceUnit getDistanceUnit()
    {
        return distanceUnit;
    }

	/**
	 * Return the maximum x value of all loaded sources
	 * @return the maximum x value
	 */    
	public float getXMax()
	{
		return xMax;
	}

    /**
     * Return the minimum x value of all loaded sources
     * @return the minimum x value
     */
    public float getXMin() 
    {
        return xMin;
    }	
    
    /**
     * Return the maximum time
     * @return the maximum time
     */    
	public float getTimeMax()
	{
		return timeMax;
	}

    /**
     * Return minimum time
     * @return the minimum time
     */
    public float getTimeMin() 
    {
        return timeMin;
    }	
    
    /**
     * Return the topo data
     * @return the topo data
     */
	public Point[] getData()
	{
		return data;
	}

    /** 
     * Opens the input file.     
	 * @param file the input file
     * @exception Exception exception
     */
    public void open(File file) throws Exception 
    {
        // check
        if (!file.exists()) 
        {
            // Checked in this order, so a missing file reports "not found" before permission or
            // directory errors.
            throw new Exception("File \"" + file.getPath() + "\" not found.");
        }
        if (!file.canRead()) 
        {
            throw new Exception("No permission to read "
							     + "file \"" + file.getPath() + "\".");
        }
        if (file.isDirectory()) 
        {
            throw new Exception("File \"" + file.getPath() + "\" is a directory.");
        }

        // save file
        this.file = file;
	}

    /** 
     * Opens the input file.     
	 * @param fileName the input file name
     * @exception Exception exception
     */
    public void open(String fileName) throws Exception 
    {
        // Only this overload sets fileName; getName() returns null for a file opened through
        // open(File).
        this.fileName = fileName;

        // create File
        file = new File(fileName);

        open(file);
    }

    /**
     * Read the points from the input file  
     * @exception Exception exception
     */
    public void read() throws Exception
    {
        if (file == null) 
        {
            return;
        }

        // read the input file
        read(file);
    }

    /**
     * Read the points (x and time per line) from the input file  
     * @param file the input file
     * @exception Exception exception
     */
    private void read(File file) throws Exception 
    {
		String msg = null; 
        BufferedReader reader = new BufferedReader(new FileReader(file));
		
		String line = null;
		StringTokenizer st = null;
		Vector vp = new Vector(30);
		try
		{

		while ( (line = reader.readLine()) != null) 
		{
			st = new StringTokenizer(line);
			// Every line needs at least two whitespace-separated tokens. A blank or one-token line
			// throws NoSuchElementException, a non-number throws NumberFormatException, and tokens
			// after the second are ignored. A failure here leaves data and the min/max values from
			// any earlier read unchanged.
			float x = Float.parseFloat(st.nextToken().trim());
			float time = Float.parseFloat(st.nextToken().trim());
			vp.add(new Point(x, time));
		}
		}
		finally
		{
			reader.close();
		}

		int ns = vp.size();
		float x, time;
		
		// Sentinels so the first point sets every bound; an empty file leaves them as they are,
		// with an empty data array.
		xMax = -Float.MAX_VALUE;
		timeMax = -Float.MAX_VALUE;
		xMin = Float.MAX_VALUE;
		timeMin = Float.MAX_VALUE;

		// The ids are never filled in, so listeners receive all zeros.
		int sourceIds[] = new int[ns];
		Point sourcePoints[] = new Point[ns];
		
		for (int i = 0; i < ns; i++) 
		{
			Point p = (Point) vp.get(i);
			x = p.x;
			time = p.y;

			sourcePoints[i] = new Point(x, time);

			if (x > xMax) 
			{
				xMax = x;
			}

			if (x < xMin) 
			{
				xMin = x;
			}

			if (time > timeMax) 
			{
				timeMax = time;
			}

			if (time < timeMin) 
			{
				timeMin = time;
			}
	    }

	    // Set before the listener calls so a listener can already use getData() and the min/max
	    // getters.
	    data = sourcePoints;

		// send source points to the listener 
		if (readListener != null) 
		{
		    // The listener gets the same array as getData(), so changes it makes to the points
		    // also appear in data.
		    readListener.sourcePointsRead(ns, sourceIds, sourcePoints);
		}

		// notify the listener this read is finished 
		if (readListener != null) 
		{
		    readListener.readEnd();
		}
    }
}
