package com.torvatec.tomoplus.statics;

import com.torvatec.gui.framework.Document;
import com.torvatec.util.Point;

import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.swing.JOptionPane;

/**
 * The statics topography doc.
 */
class StaticsTopoDoc extends Document 
{
	/** The statics topo file. */
    private StaticsTopoFile file;

	/**
	 * Default Constructor.
	 */
	public StaticsTopoDoc() 
	{
	}

	/**
	 * Parameterised Constructor.
	 * @param fileName the input file name
	 * @exception Exception exception
	*/
	public StaticsTopoDoc(String fileName) throws Exception 
	{
		// open() calls close() first, so it is reached here with file still null and skips the
		// file close.
		super(fileName);

		// open file
		open(fileName);
	}
	
	/**
	 * Add a ReadListner
	 * @param l the read listener
	 */
    public void addReadListener(StaticsTopoFile.ReadListener l)
    {
    	// file is only created by open(), so calling this on a document built with the default
    	// constructor throws NullPointerException.
    	file.addReadListener(l);
	}

	/**
	 * Close the current file
	 */
	@Override
	public void close() 
	{
		// close the file
		if (file != null) {
			file.close();
			// Dropping the reference makes read() a no-op and the getters throw until open() is
			// called again.
			file = null;
		}
		
		// super method
		super.close();
	}

	/**
	 * Return the statics file
	 * @return the static file
	 */
    public StaticsTopoFile getFile() 
    {
		return file;
	}
	
	/**
	 * Get the maximum X value
	 * @return the maximum X value
	 */
	public float getXMax() 
	{
		return file.getXMax();
	}

	/**
	 * Get the minimum x value
	 * @return the minimum x value
	 */
	public float getXMin() 
	{
		return file.getXMin();
	}
	
	/**
	 * Get the maximum time value
	 * @return the maximum time value
	 */
    public float getTimeMax()
    {
        return file.getTimeMax();
	}
	
	/**
	 * Get the minimum time value
	 * @return the minimum time value
	 */
    public float getTimeMin()
    {
        return file.getTimeMin();
	}
	
	/**
	 * Get the model data  
	 * @return the model data
	 */
	public Point[] getData()
	{
		return file.getData();
	}

	/**
	 * Open an input file
	 * @param fileName the input file name
	 * @exception Exception exception
	  */
	@Override
	public void open(String fileName) throws Exception 
	{
		// close previous file
		close();
		
		// create model file object
		file = new StaticsTopoFile();
		
		// open file
		file.open(fileName);
		
		// super method
		super.open(fileName);
	}

	/**
	 * Read the model file
	 * @exception Exception exception
	 */
    public void read() throws Exception
    {
    	if (file == null) 
    	{
    		return;
    	}

		file.read();
	}

	/**
	 * Save the statics data to the given file
	 * @param fileName the output file name
	 */
	public void save(String fileName) 
	{
		// Null data, which is the case before read(), fails at data.length below; that exception
		// is caught and reported in the dialog like any write error.
		Point[] data = getData();

		try 
		{
			int np = data.length;
			FileOutputStream out = new FileOutputStream(fileName);
			PrintWriter pw = new PrintWriter(out);
			for (int p = 0; p < np; p++) 
			{
				// One "x  y" pair per line, whitespace separated, so StaticsTopoFile.read() can
				// load the saved file again.
				pw.println(data[p].x + "  " + data[p].y);
			}
			pw.flush();
			pw.close();
			out.close();
		} 
		catch (Exception e) 
		{
			JOptionPane.showMessageDialog(null, "Error: To save data\n" + e, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Smooth curve with a moving average between the two x coordinates
	 * @param x1 first coordinate 
	 * @param x2 second coordinate
	 */
	public void smoothLine(float x1, float x2) 
	{
		Point points[];
		points = getData();
		int size = points.length;
		float[] yy;
		float[] newY;
		Point p = null;
		int n0 = size;
		int n1 = size - 1;

		// n0 is the first point with x >= x1, or size if there is none. This and the next search
		// assume points are sorted by ascending x.
		for (int i = 0; i < size; i++) 
		{
			p = points[i];
			if (p.x >= x1) 
			{
				n0 = i;
				break;
			}
		}
		// n1 is the first point with x >= x2, or the last point if there is none; if n0 > n1
		// nothing is smoothed.
		for (int i = 0; i < size; i++) 
		{
			p = points[i];
			if (p.x >= x2) 
			{
				n1 = i;
				break;
			}
		}

		// Averages read from yy, the original values, so points already smoothed in this pass do
		// not feed into later ones.
		yy = new float[size];
		newY = new float[size];
		for (int i = 0; i < size; i++) 
		{
			p = points[i];
			yy[i] = p.y;
			newY[i] = p.y;
		}

		int n = 10;

		for (int i = n0; i <= n1; i++) 
		{
			int count = 0;
			float sum = (float) 0;
			int k = 0;

			// The half-width is the distance to the nearer range end, capped at n = 10. This keeps
			// the window symmetric: n0 = 0, n1 = 30, i = 3 gives k = 3 and averages points 0..6,
			// and the end points n0 and n1 keep their value.
			if ((i - n0) < (n1 - i)) 
			{
				k = i - n0;
			} 
			else 
			{
				k = n1 - i;
			}

			k = Math.min(n, k);

			for (int j = i - k; j <= i + k; j++) 
			{
				if (j < n0 || j > n1) 
				{
					continue;
				}
				sum += yy[j];
				count++;
			}
			// count is at least 1, since j = i is always inside [n0, n1].
			newY[i] = sum / count;
		}

		for (int i = 0; i < size; i++) 
		{
			// Writes into the array returned by getData(), so the file's data and min/max values
			// are not recalculated.
			points[i].y = newY[i];
		}
	}
	
}
