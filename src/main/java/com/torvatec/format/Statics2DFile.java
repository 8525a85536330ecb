package com.torvatec.format;

import com.torvatec.util.DistanceUnit;
import com.torvatec.util.Point;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;

import javax.swing.JOptionPane;

/**
 * This class represents a set of traveltimes of source and
 * receiver locations on surface.
 *
 *
 */
public class Statics2DFile {

	public static int PROMAX_FLIP = -1;

	/**
	 * Static, so one overlay file and flag are shared by every instance.
	 */
	public static File overlayFile = null;
	public static boolean isOverlay = false;
	private String fileName;
	private File file;
	private DistanceUnit distanceUnit;

	/**
	 * These hold the infinity seeds after a read with no points, and keep their old values when
	 * read() returns early.
	 */
	public float xMax;	// max offset
	public float timeMax;	// max traveltime
	public float xMin;
	public float timeMin;

	private ReadListener readListener;
	private Statics2DFileType fileType;

	/**
	 * data1 holds the shot points and data2 the receiver points, each sorted with Arrays.sort, so
	 * Point must be Comparable. Only the read without a shift assigns them.
	 */
	public Point[] data1;
	public Point[] data2;

	/**
	 * Creates a new file specification.
	 */
	public Statics2DFile() {
	}

	/**
	 * Creates a new file specification with given file type
	 * and opens the file for future I/O operations.
	 * @param file the file to open
	 * @throws Exception IOException thrown by open method
	 */
	public Statics2DFile(File file, Statics2DFileType fileType) throws Exception {
		// Only validates and remembers the file; call read() to load points.
		open(file, fileType);
	}

	/**
	 * Sets the read listener.
	 * @param readListener begins the read listener
	 */
	public void addReadListener(ReadListener readListener) {
		this.readListener = readListener;
	}

	/**
	 * Closes the file, but keeps the data already read.
	 */
	public void close() {
		// Points and ranges survive; a later read() returns at once because file is null.
		file = null;
		fileName = null;
	}

	/**
	 * Releases all system resources from this object and
	 * renders it inoperable.  This method must be called when
	 * an instance of this class is no longer in use.
	 */
	public void dispose() {
		readListener = null;
	}

	/**
	 * Returns file type of static correction.
	 * @return file type of static correction
	 */
	public Statics2DFileType getStaticsFileType() {
		return fileType;
	}

	/**
	 * Returns the name of the file.
	 * @return name of the file
	 */
	public String getName() {
		return fileName;
	}

	/**
	 * Returns unit of distance.
	 * @return unit of distance
	 */
	public DistanceUnit getDistanceUnit() {
		return distanceUnit;
	}

	/**
	 * Returns max offset distance.
	 * @return max offset distance
	 */
	public float getXMax(){
		return xMax;
	}

	/**
	 * Returns min offset distance.
	 * @return min offset distance
	 */
	public float getXMin(){
		return xMin;
	}

	/**
	 * Returns max traveltime.
	 * @return max traveltime
	 */
	public float getTimeMax(){
		return timeMax;
	}

	/**
	 * Returns min traveltime.
	 * @return min traveltime
	 */
	public float getTimeMin(){
		return timeMin;
	}

	/**
	 * Opens the file with given file type. The file is checked for
	 * existence and readability, but no data is read.
	 * @param file the file to open
	 * @param fileType the file type for I/O operations.
	 * @throws Exception auxiliary exception
	 */
	public void open(File file, Statics2DFileType fileType) throws Exception {
		// Set before the checks, so a failing open still replaces the file type while the previous
		// file stays.
		this.fileType = fileType;

		// Checks run in this order, so a missing file reports not found rather than a permission
		// error.
		if (!file.exists()) throw new Exception ("File \"" +file+ "\" not found.");
		else if (!file.canRead()) throw new Exception ("No permission to read file \"" + file + "\".");
		else if (file.isDirectory()) throw new Exception ("File \"" + file + "\" is a directory.");
		this.file = file;
	}

	/**
	 * Opens the specified file name with given file type for this file.
	 * @param fileName the file name to open
	 * @param fileType the file type for I/O operations
	 * @throws Exception auxiliary exception
	 */
	public void open(String fileName, Statics2DFileType fileType) throws Exception {
		// Only this overload sets fileName; opening by File leaves getName() returning the earlier
		// name or null.
		open(new File(fileName), fileType);
		this.fileName = fileName;
	}

	/**
	 * Reads trace location file.
	 * @throws Exception
	 */
	public void read() throws Exception{

		// Does nothing until open() succeeds, and again after close().
		if (file == null) return;

		// Only TOMOPLUS is parsed; any other type leaves the object unchanged.
		if (fileType.getValue() == Statics2DFileType.TOMOPLUS)
			readTomoPlus(file);
	}

	/**
	 * Reads TomoPlus trace location file
	 * @param file TomoPlus trace location file
	 * @throws Exception
	 */
	private void readTomoPlus(File file) throws Exception {

		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
		String line = reader.readLine();

		// An empty file shows a dialog and returns before the ranges are reset, so earlier data is
		// kept.
		if (line == null) {

			JOptionPane.showMessageDialog(null, file+" is invaild");
			reader.close();
			return ;
		}
		line = line.trim();
		// Header: first token is the shot count, second the receiver count; extra tokens are
		// ignored.
		String value[] = line.split("\\s+");

		int ns = Integer.parseInt(value[0]);	// number of shot point
		distanceUnit = new DistanceUnit(DistanceUnit.NULL);
		int nr = Integer.parseInt(value[1]);	// number of receiver point
		// Seeded with infinities so the first point sets both bounds.
		xMax = Float.NEGATIVE_INFINITY;
		timeMax = Float.NEGATIVE_INFINITY;
		xMin = Float.POSITIVE_INFINITY;
		timeMin = Float.POSITIVE_INFINITY;

		int j;
		int id;
		float x, zz, time;
		float d1, d2;
		Point[] po1 = null;
		Point[] po2 = null;

		po1 = new Point[ns];
		po2 = new Point[nr];

		// combined shot and receiver data in one file
		for (j = 0; j < ns; j++) {
			// Shot rows come first and receiver rows follow with no separator. Each row is id, x,
			// elevation, time, then optionally d1 and d2. A short file ends the loop early and
			// leaves the remaining slots null.
			line = reader.readLine();
			if(line == null) break;
			line = line.trim();
			value = line.split("\\s+");
			id = Integer.parseInt(value[0]);
			x = Float.parseFloat(value[1]);
			zz = Float.parseFloat(value[2]);
			time = Float.parseFloat(value[3]);
			// The time becomes the point's y, which setData1 and the shifted read treat as time.
			po1[j] = new Point(x, time);
			po1[j].z = zz;
			po1[j].id = id;
			// Only exactly six columns supply d1 and d2; any other count uses the negated
			// elevation for both, e.g. z = 12.5 gives d1 = d2 = -12.5.
			if (value.length != 6) {
				po1[j].d1 = -zz;
				po1[j].d2 = -zz;
			}
			else {
				d1 = Float.parseFloat(value[4]);
				d2 = Float.parseFloat(value[5]);
				po1[j].d1 = d1;
				po1[j].d2 = d2;
			}
			if (x > xMax)
				xMax = x;
			if (x < xMin)
				xMin = x;
			if (time > timeMax)
				timeMax = time;
			if (time < timeMin)
				timeMin = time;
		}

		int nsRead = j;
		for (j = 0; j < nr; j++) {
			line = reader.readLine();
			if(line == null) break;
			line = line.trim();
			value = line.split("\\s+");
			id = Integer.parseInt(value[0]);
			x = Float.parseFloat(value[1]);
			zz = Float.parseFloat(value[2]);
			time = Float.parseFloat(value[3]);
			po2[j] = new Point(x, time);
			po2[j].z = zz;
			po2[j].id = id;
			if (value.length != 6) {
				po2[j].d1 = -zz;
				po2[j].d2 = -zz;
			}
			else {
				d1 = Float.parseFloat(value[4]);
				d2 = Float.parseFloat(value[5]);
				po2[j].d1 = d1;
				po2[j].d2 = d2;
			}
			if (x > xMax)
				xMax = x;
			if (x < xMin)
				xMin = x;
			if (time > timeMax)
				timeMax = time;
			if (time < timeMin)
				timeMin = time;
		}

		po1 = Arrays.copyOf(po1, nsRead);
		po2 = Arrays.copyOf(po2, j);
		// Listeners get each sorted array before data1 and data2 are assigned; a zero count skips
		// both the sort and its callback, but readEnd always follows.
		if (ns > 0) {
			Arrays.sort(po1);
			if (readListener != null)
				readListener.sourcePointsRead(ns, po1);
		}
		if (nr > 0){
			Arrays.sort(po2);
			if (readListener != null)
				readListener.receiverPointsRead(nr, po2);
		}
		if (readListener != null)
			readListener.readEnd();

		data1 = po1;
		data2 = po2;
		} finally {
			reader.close();
		}
	}

	/**
	 * Reads trace location file.
	 * @throws Exception
	 */
	public void read(float shift) throws Exception{

		if (file == null) return;

		if (fileType.getValue() == Statics2DFileType.TOMOPLUS)
			readTomoPlus(file, shift);
	}

	/**
	 * Reads TomoPlus trace location file
	 * @param file TomoPlus trace location file
	 * @throws Exception
	 */
	private void readTomoPlus(File file, float shift) throws Exception {

		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
		String line = reader.readLine();
		if (line == null) {
			JOptionPane.showMessageDialog(null, file+" is invaild");
			return ;
		}
		line = line.trim();
		String[] value = line.split("\\s+");

		int ns = Integer.parseInt(value[0]);	// number of shot point
		distanceUnit = new DistanceUnit(DistanceUnit.NULL);
		int nr = Integer.parseInt(value[1]);	// number of receiver point
		xMax = Float.NEGATIVE_INFINITY;
		timeMax = Float.NEGATIVE_INFINITY;
		xMin = Float.POSITIVE_INFINITY;
		timeMin = Float.POSITIVE_INFINITY;

		int j;
		int id;
		float x, zz, time;
		float d1, d2;
		Point[] po1 = null;
		Point[] po2 = null;

		po1 = new Point[ns];
		po2 = new Point[nr];

		// combined shot and receiver data in one file
		for (j = 0; j < ns; j++) {
			line = reader.readLine().trim();
			value = line.split("\\s+");
			id = Integer.parseInt(value[0]);
			x = Float.parseFloat(value[1]);
			zz = Float.parseFloat(value[2]);
			time = Float.parseFloat(value[3]);
			po1[j] = new Point(x, time);
			po1[j].z = zz;
			po1[j].id = id;
			if (value.length != 6) {
				po1[j].d1 = -zz;
				po1[j].d2 = -zz;
			}
			else {
				d1 = Float.parseFloat(value[4]);
				d2 = Float.parseFloat(value[5]);
				po1[j].d1 = d1;
				po1[j].d2 = d2;
			}
			if (x > xMax)
				xMax = x;
			if (x < xMin)
				xMin = x;
			if (time > timeMax)
				timeMax = time;
			if (time < timeMin)
				timeMin = time;
		}

		// The shift is added after the shot time range was taken, so timeMin and timeMax are moved
		// by the same shift before receivers are added; e.g. time 0.12 with shift 0.05 stores y = 0.17.
		for (j = 0; j < ns; j++) {
			po1[j].y = po1[j].y + shift;
		}
		timeMin += shift;
		timeMax += shift;
		// Shots are sorted only when a listener is registered.
		if (readListener != null) {
			Arrays.sort(po1);
			readListener.sourcePointsRead(ns, po1);
		}
		if (nr > 0)
			po2 = new Point[nr];

		for (j = 0; j < nr; j++) {
			line = reader.readLine().trim();
			value = line.split("\\s+");
			id = Integer.parseInt(value[0]);
			x = Float.parseFloat(value[1]);
			zz = Float.parseFloat(value[2]);
			time = Float.parseFloat(value[3]);
			po2[j] = new Point(x, time);
			po2[j].z = zz;
			po2[j].id = id;
			if (value.length != 6) {
				po2[j].d1 = -zz;
				po2[j].d2 = -zz;
			}
			else {
				d1 = Float.parseFloat(value[4]);
				d2 = Float.parseFloat(value[5]);
				po2[j].d1 = d1;
				po2[j].d2 = d2;
			}
			if (x > xMax)
				xMax = x;
			if (x < xMin)
				xMin = x;
			if (time > timeMax)
				timeMax = time;
			if (time < timeMin)
				timeMin = time;
		}
		if (nr > 0) {
			Arrays.sort(po2);
			if (readListener != null)
				readListener.receiverPointsRead(nr, po2);
		}
		if (readListener != null)
			readListener.readEnd();

		// This variant never assigns data1 or data2; its points reach only the listener.
		} finally {
			reader.close();
		}
	}

	/**
	 * Sets the processed data point.
	 * @param data1 time-distance data points for source.
	 * @param data2 time-distance data point for receiver.
	 */
	public void setData1(Point[] data1, Point[] data2){

		// Only the time range is rebuilt; xMin and xMax keep their read values. Null arrays or
		// null entries throw.
		timeMax = Float.NEGATIVE_INFINITY;
		timeMin = Float.POSITIVE_INFINITY;

		this.data1 = data1;
		float time = 0;
		for (int i = 0; i < data1.length; i++) {
			time = data1[i].y;
			if (time > timeMax)
				timeMax = time;
			if (time < timeMin)
				timeMin = time;
		}
		setData2(data2);
	}

	/**
	 * Sets the processed data point.
	 * @param data2 time-distance data point.
	 */
	private void setData2(Point[] data2){

		// Accumulates into the range setData1 just reset; called alone it would merge with stale
		// bounds.
		this.data2 = data2;
		float time = 0;
		for (int i = 0; i < data2.length; i++) {
			time = data2[i].y;
			if (time > timeMax)
				timeMax = time;
			if (time < timeMin)
				timeMin = time;
		}
	}
	/**
	 * Only given current points with <code>zData1</code>
	 * and <code>zData2</code>.
	 * @param data1 time-distance data points for source.
	 * @param data2 time-distance data point for receiver.
	 */
	public void setDataOnly(Point[] data1, Point[] data2){

		// Ranges are left as they were, even if they no longer match these points.
		this.data1 = data1;
		this.data2 = data2;
	}

	/**
	 * The listener interface for receiving file reading events.
	 * The class that is interested in processing a reading
	 * events implements this interface, and the object created
	 * with that class is registered with the
	 * <code>Statics2DFile</code> class, using the <code>addReadListener</code> method.
	 *
	 *
	 */
	public interface ReadListener{
		/**
		 * Source points are read from file.
		 * @param count number of source points
		 * @param points source data points
		 */
		public void sourcePointsRead(int count, Point []points);
		/**
		 * Receiverpoints are read from file.
		 * @param count number of receiver points
		 * @param points receiver data points
		 */
		public void receiverPointsRead(int count, Point []points);
		/**
		 * Reading file completed.
		 */
		public void readEnd();
	}
}
