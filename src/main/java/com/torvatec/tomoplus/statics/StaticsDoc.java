/*
 * Holds one loaded 2D statics file and the display state the statics views read from it. open
 * closes any previous file, opens a new Statics2DFile of the given type and records its bare name;
 * read then fills the file's two point arrays, which the getters hand out directly. The colour
 * palettes and per-file vectors are rebuilt by init and close. The line-or-dot setting is kept
 * across sessions in a small parameter file, loaded at construction and written by saveParameters,
 * and saveData writes the current points out in one of two text layouts.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.format.Statics2DFile;
import com.torvatec.format.Statics2DFileType;
import com.torvatec.gui.framework.Document;
import com.torvatec.util.DistanceUnit;
import com.torvatec.util.Point;
import com.torvatec.util.StringFormater;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

public class StaticsDoc extends Document {
	/**
	 * Null until open succeeds and again after close; every getter that delegates to it assumes a
	 * file is open.
	 */
	Statics2DFile file; 	
	public Vector fileVector;
	public Vector colorVector;
	public Vector colorVector2;
	public Vector shiftVector;
	public Vector layer;
	public Vector zMinVector;
	public Vector zMaxVector;	
	public String fileName;
	
	/**
	 * Position in the colour vectors for the overlay being drawn; StaticsModel reads it, so it
	 * must stay below the seven entries each palette holds.
	 */
	public int index;
	
	public int smoothPoints = 0;
	public int smoothPointr = 0;
		
	public int mouseType = 1;
	public int lineType = 1;
	/**
	 * A value of 1 makes StaticsModel join points with a polyline; loadParameters and
	 * saveParameters persist it.
	 */
	public int linedotType = 1;
	public int clickCount = 0;

public StaticsDoc() 
{
	init();
}

public StaticsDoc(String title) throws Exception
{
		super(title);

		init();
																								
		open(title);
}

public void addReadListener(Statics2DFile.ReadListener listener)
{
	file.addReadListener(listener);
}

/**
 * Releases the open file and resets the vectors and both palettes before the framework close;
 * layer and the loaded settings are kept.
 */
public void close()
{
	if (file != null) {
		file.close();
		file = null;
	}
	
	//Initialize vectors
	fileVector = new Vector();
	colorVector = new Vector();
	colorVector2 = new Vector();
	shiftVector = new Vector();
	zMinVector = new Vector();
	zMaxVector = new Vector();
		
	colorVector2.add(Color.cyan.darker());
	colorVector2.add(Color.orange.darker());
	colorVector2.add(Color.magenta.darker());
	colorVector2.add(Color.green.darker());
	colorVector2.add(Color.pink.darker());
	colorVector2.add(Color.yellow.darker());
	colorVector2.add(Color.DARK_GRAY);
		
	//Set color vector
	colorVector.add(Color.cyan);
	colorVector.add(Color.orange);
	colorVector.add(Color.magenta);
	colorVector.add(Color.green);
	colorVector.add(Color.pink);
	colorVector.add(Color.yellow);
	colorVector.add(Color.gray);
	
	super.close();
}

public Statics2DFile getFile()
{
	return file;
}

public DistanceUnit getDistanceUnit()
{
	return file.getDistanceUnit();
}

public Statics2DFileType getStaticsFileType()
{
	return file.getStaticsFileType();
}

public Point[] getData1() {
	return file.data1;
}

public Point[] getData2() {
	return file.data2;
}

public Point getData1(int i) {
	return file.data1[i];
}

public Point getData2(int i) {
	return file.data2[i];
}

public float getXMax() {
	return file.getXMax();
}

public float getXMin() {
	return file.getXMin();
}

public float getTimeMax() {
	return file.getTimeMax();
}

public float getTimeMin() {
	return file.getTimeMin();
}

//Initialize the document
public void init()
{
	//Initialize vectors
	fileVector = new Vector();
	colorVector = new Vector();
	shiftVector = new Vector();
	layer = new Vector();
	zMinVector = new Vector();
	zMaxVector = new Vector();
		
	//Set color vector
	colorVector.add(Color.cyan.darker());
	colorVector.add(Color.orange.darker());
	colorVector.add(Color.magenta.darker());
	colorVector.add(Color.green.darker());
	colorVector.add(Color.pink);
	colorVector.add(Color.yellow);
	colorVector.add(Color.gray);
	
	loadParameters();
}

/**
 * If the new file fails to open, the exception propagates before fileName is set or the framework
 * open runs.
 */
public void open(String title, Statics2DFileType fileType) throws Exception
{
	// file is set before calling super.open()
	close();
	
	file = new Statics2DFile();
	file.open(title, fileType);

	fileName = getFileName(title);
	super.open(title);
}

/**
 * Does nothing when no file is open.
 */
public void read() throws Exception
{
	if (file == null) {
		return;
	}
	
	file.read();	
}

/**
 * Returns the text after the last platform separator, so "data/run1.sta" on a "/" platform gives
 * "run1.sta"; a path without a separator comes back whole, since lastIndexOf gives -1 and the
 * increment makes it 0.
 */
public String getFileName(String path)
{
	String s = null;
	int p1 = path.lastIndexOf(File.separator);
	p1++;
	int p2 = path.length();
	if (p1 == -1) {
		s = path;
	}
	else {
		s = path.substring(p1, p2);
	}
	return s;
}

/**
 * Writes a header with the two point counts, then every data1 point followed by every data2 point;
 * a null array counts as zero. Any failure, including a write error found by checkError after
 * closing, is shown in an error dialog instead of thrown.
 */
public void saveData(String pathname) 
{
	Point[] data1 = getData1();
	Point[] data2 = getData2();
	
	try {
		// Times keep exactly three decimals and coordinates one, without grouping, so time 0.5
		// prints as "0.500" and coordinate 1234.5 as "1234.5".
		DecimalFormat dftime = new DecimalFormat();
		dftime.setGroupingUsed(false);
		dftime.setMaximumFractionDigits(3);
		dftime.setMinimumFractionDigits(3);
	
		DecimalFormat dfxyz = new DecimalFormat();
		dfxyz.setGroupingUsed(false);
		dfxyz.setMaximumFractionDigits(1);
		dfxyz.setMinimumFractionDigits(1);
	
		FileOutputStream fos = new FileOutputStream(pathname);
		PrintWriter out = new PrintWriter(fos);
	
		int n1 = 0;
		int n2 = 0;
		if (data1 != null) n1 = data1.length;
		if (data2 != null) n2 = data2.length;
	
		//Print number of data points
		out.println(n1+"    "+n2);
	
		Statics2DFileType ft = getStaticsFileType();
		// Type value 1 gets positioned columns of id, x, z, time (y), d1 and d2, placed by
		// StringFormater at 10 to 85 in steps of 15.
		if (ft.getValue() == 1) {
			for (int i = 0; i < n1; i++) {
				StringBuffer sb = StringFormater.createBuffer(10, Integer.toString(data1[i].id), true);
				StringFormater.addString(sb, 25, dfxyz.format(data1[i].x), true);
				StringFormater.addString(sb, 40, dfxyz.format(data1[i].z), true);
				StringFormater.addString(sb, 55, dftime.format(data1[i].y), true);
				StringFormater.addString(sb, 70, dfxyz.format(data1[i].d1), true);
				StringFormater.addString(sb, 85, dfxyz.format(data1[i].d2), true);
				out.println(sb.toString());
			}
			for (int i = 0; i < n2; i++) {
				StringBuffer sb = StringFormater.createBuffer(10, Integer.toString(data2[i].id), true);
				StringFormater.addString(sb, 25, dfxyz.format(data2[i].x), true);
				StringFormater.addString(sb, 40, dfxyz.format(data2[i].z), true);
				StringFormater.addString(sb, 55, dftime.format(data2[i].y), true);
				StringFormater.addString(sb, 70, dfxyz.format(data2[i].d1), true);
				StringFormater.addString(sb, 85, dfxyz.format(data2[i].d2), true);
				out.println(sb.toString());
			}
		}
		else
		{
			// Other types write only x truncated to an int and y as is, so x 12.7 and y 0.25 give
			// "12  0.25".
			for (int i = 0; i < n1; i++) {
				out.println((int)(data1[i].x)+"  "+data1[i].y);
			}
			for (int i = 0; i < n2; i++) {
				out.println((int)(data2[i].x)+"  "+data2[i].y);
			}
		}
		
		out.close();
		fos.close();
		if (out.checkError()) throw new IOException("Write failed: " + pathname);
	} catch(Exception e) {
		JOptionPane.showMessageDialog(null,"Error: To save data\n"+e,"Error",JOptionPane.ERROR_MESSAGE);
	}	
}

/**
 * Reads name-value lines from "_stats.parm", recognising only LineDotType. A missing or unreadable
 * file keeps the default, and a short line or non-numeric value ends reading silently with earlier
 * settings kept.
 */
private void loadParameters() 
{
	String pathname = FileNameManager.getFileName("_stats.parm");
	if (pathname == null) return;
	
	File file = new File(pathname);
	if (!file.exists() || !file.canRead() || file.isDirectory()) {
		return;
	}
	
	BufferedReader in = null;
	try {
		in = new BufferedReader(new FileReader(file));
		String line = null;
		while ((line = in.readLine()) != null) {
			
			StringTokenizer st = new StringTokenizer(line);
			String first = st.nextToken();
			String second = st.nextToken();
			if      (first.compareToIgnoreCase("LineDotType") == 0)
				linedotType = Integer.parseInt(second);					
			
		}
	} catch(Exception e) {
	} finally {
		Debug.closeQuietly(in);
	}
}

/**
 * Overwrites "_stats.parm" with the current LineDotType; failures are ignored.
 */
public void saveParameters() 
{
	String pathname = FileNameManager.getFileName("_stats.parm");
	if (pathname == null) return;
	
	try {
		FileOutputStream fos = new FileOutputStream(pathname);
		PrintWriter out = new PrintWriter(fos);
		
		out.println("LineDotType  "+linedotType);
					
		out.flush();
		out.close();
		fos.close();
	} catch (Exception e) {}
}

}
