/*
 * Loads a 3D statics table from a text file into parallel per-point arrays, with shots first and
 * receivers after. It tracks the value range of each column and serves whichever column the
 * display type selects. open validates the path and calls read, which parses the header counts and
 * the rows. read then pads the x and y extents using the spacing from getDx, and may replace
 * elevations from a sibling .u file. getDx and getDy cache their results, and close resets arrays,
 * ranges and caches so the same instance can be opened again.
 */
package com.torvatec.format;

import com.torvatec.Debug;
import com.torvatec.gui.framework.Document;
import com.torvatec.gui.util.StatusListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class Statics3DModel extends Document {

	/**
	 * Values of displayType; each one selects one per-point column in getDisplayName, getData,
	 * getMinValue and getMaxValue.
	 */
	public static final int STATICS = 0;
	public static final int ELEVATION = 1;
	public static final int INTER_DATUM = 2;
	public static final int FINAL_DATUM = 3;
	private int displayType = STATICS;

	/**
	 * Shot and receiver counts from the header line; shots fill indices 0 to ns-1 of every array,
	 * receivers follow, and total is ns + nr.
	 */
	private int ns, nr;
	private int total;
	private int id[];
	/**
	 * Parallel arrays of length total, indexed in file row order; z holds the file's elevation
	 * negated unless the .u file has replaced it.
	 */
	private float statics[], x[], y[], z[], interDatum[], finalDatum[];
	/**
	 * Only read() updates these, and only by widening them; close() resets them, so a second open
	 * on the same instance starts from fresh ranges.
	 */
	private float xMin = Float.POSITIVE_INFINITY;
	private float xMax = Float.NEGATIVE_INFINITY;
	private float yMin = Float.POSITIVE_INFINITY;
	private float yMax = Float.NEGATIVE_INFINITY;
	private float minStatics = Float.POSITIVE_INFINITY;
	private float maxStatics = Float.NEGATIVE_INFINITY;
	private float minElevation = Float.POSITIVE_INFINITY;
	private float maxElevation = Float.NEGATIVE_INFINITY;
	private float minInterDatum = Float.POSITIVE_INFINITY;
	private float maxInterDatum = Float.NEGATIVE_INFINITY;
	private float minFinalDatum = Float.POSITIVE_INFINITY;
	private float maxFinalDatum = Float.NEGATIVE_INFINITY;

	/**
	 * Float.MAX_VALUE marks the spacing as not yet computed; close() resets it.
	 */
	private float minDX = Float.MAX_VALUE;
	private float minDY = Float.MAX_VALUE;

	public String fileName;

	/**
	 * Optional; every call on it is null-checked, and it receives begin, progress and completion
	 * events during read.
	 */
	private StatusListener statusListener;

	public void addStatusListener(StatusListener statusListener) {
		this.statusListener = statusListener;
	}

	public int getDisplayType() {
		return displayType;
	}

	public void setDisplayType(int display) {
		displayType = display;
	}

	public int[] getID() {
		return this.id;
	}

	/**
	 * Returns the smallest nonzero horizontal distance between sampled points, computed on the
	 * first call and then cached. It compares every ordered pair among the first min(ns, 100)
	 * shots, then each pair once among the first min(nr, 1000) receivers starting at index ns;
	 * shots are never paired with receivers. For example, shots at (0,0) and (30,40) give 50. If
	 * every pair coincides, Double.MAX_VALUE cast to float becomes infinity, and that value is
	 * cached. It needs the arrays filled by read.
	 */
	public float getDx() {

		if (minDX != Float.MAX_VALUE)
			return minDX;
		double srcD = Double.MAX_VALUE;
		double delta = 0.0f;
		int maxnum = 100;
		int count = 0;

		if (ns < 100) maxnum = ns;
		float sum = 0.0f;

		for (int i = 0; i < maxnum; i++) {
			for (int j = 0; j < maxnum; j++) {
				if (i == j) continue;
				delta = Math.sqrt((x[i] - x[j]) * (x[i] - x[j]) + (y[i] - y[j]) * (y[i] - y[j]));
				if (delta != 0.0) {
					srcD = Math.min(srcD, delta);
					sum += delta;
					count++;
				}
			}
		}

		maxnum = nr < 1000 ? nr : 1000;
		for (int i = getSource(); i < getSource() + maxnum; i++) {
			for (int j = i + 1; j < getSource() + maxnum; j++) {
				delta = Math.sqrt((x[i] - x[j]) * (x[i] - x[j]) + (y[i] - y[j]) * (y[i] - y[j]));
				if (delta != 0.0) {
					srcD = Math.min(srcD, delta);
					sum += delta;
					count++;
				}
			}
		}
		minDX = (float)srcD;
		return minDX;
	}

	/**
	 * Works like getDx but measures only the absolute y difference and visits each shot pair once;
	 * for example, y values 0, 0 and 12 give 12, because the equal pair is skipped.
	 */
	public float getDy() {

		if (minDY != Float.MAX_VALUE)
			return minDY;
		double srcD = Double.MAX_VALUE;
		double delta = 0.0f;
		int maxnum = 100;

		if (ns < 100) maxnum = ns;
		for (int i = 0; i < maxnum; i++) {
			for (int j = i + 1; j < maxnum; j++) {
				delta = Math.sqrt((y[i] - y[j]) * (y[i] - y[j]));
				if (delta != 0.0) {
					srcD = Math.min(srcD, delta);
				}
			}
		}

		maxnum = nr < 1000 ? nr : 1000;
		for (int i = getSource(); i < getSource() + maxnum; i++) {
			for (int j = i + 1; j < getSource() + maxnum; j++) {
				delta = Math.sqrt((y[i] - y[j]) * (y[i] - y[j]));
				if (delta != 0.0 && srcD > delta)
					srcD = delta;
			}
		}
		minDY = (float)srcD;
		return minDY;
	}

	/**
	 * Closes this statics model.
	 */
	public void close() {

		// id is not cleared here, so getID still returns the previous array after close.
		statics = null;
		x = null;
		y = null;
		z = null;
		interDatum = null;
		finalDatum = null;
		fileName = null;
		ns = 0;
		nr = 0;
		total = 0;
		minDX = Float.MAX_VALUE;
		minDY = Float.MAX_VALUE;
		xMin = Float.POSITIVE_INFINITY;
		xMax = Float.NEGATIVE_INFINITY;
		yMin = Float.POSITIVE_INFINITY;
		yMax = Float.NEGATIVE_INFINITY;
		minStatics = Float.POSITIVE_INFINITY;
		maxStatics = Float.NEGATIVE_INFINITY;
		minElevation = Float.POSITIVE_INFINITY;
		maxElevation = Float.NEGATIVE_INFINITY;
		minInterDatum = Float.POSITIVE_INFINITY;
		maxInterDatum = Float.NEGATIVE_INFINITY;
		minFinalDatum = Float.POSITIVE_INFINITY;
		maxFinalDatum = Float.NEGATIVE_INFINITY;

		super.close();
	}

	/**
	 * Releases all system resources from this object and
	 * renders it inoperable. This method must be called when
	 * an instance of this class is no longer in use.
	 */
	public void dispose() {
		// Resets the data through close, then drops the listener so no later status callbacks
		// reach it.
		close();
		statusListener = null;
		super.dispose();
	}

	public float[] getStatics() {
		return statics;
	}

	public float[] getX() {
		return x;
	}

	public float[] getY() {
		return y;
	}

	public float[] getElevation() {
		return z;
	}

	public float[] getInterDatum() {
		return interDatum;
	}

	public float[] getFinalDatum() {
		return finalDatum;
	}

	public String getDisplayName() {
		switch (displayType) {
			case STATICS:
				return "   Statics: ";
			case ELEVATION:
				return "   Elevation: ";
			case INTER_DATUM:
				return "   Intermediate Datum: ";
			case FINAL_DATUM:
				return "   Final Datum: ";
			default:
				return null;
		}
	}

	/**
	 * Returns the stored array itself, so writes by callers change the model; an unknown
	 * displayType gives null.
	 */
	public float[] getData() {
		switch (displayType) {
			case STATICS:
				return statics;
			case ELEVATION:
				return z;
			case INTER_DATUM:
				return interDatum;
			case FINAL_DATUM:
				return finalDatum;
			default:
				return null;
		}
	}

	/**
	 * An unknown displayType yields NaN here and in getMaxValue.
	 */
	public float getMinValue() {
		switch (displayType) {
		case STATICS:
			return minStatics;
		case ELEVATION:
			return minElevation;
		case INTER_DATUM:
			return minInterDatum;
		case FINAL_DATUM:
			return minFinalDatum;
		default:
			return Float.NaN;
		}
	}

	public float getMaxValue() {
		switch (displayType) {
			case STATICS:
				return maxStatics;
			case ELEVATION:
				return maxElevation;
			case INTER_DATUM:
				return maxInterDatum;
			case FINAL_DATUM:
				return maxFinalDatum;
			default:
				return Float.NaN;
		}
	}


	public float getXMax() {
		return xMax;
	}

	public float getXMin() {
		return xMin;
	}

	public float getYMax() {
		return yMax;
	}

	public float getYMin() {
		return yMin;
	}

	/**
	 * Returns number of shot point
	 * @return number of shot point
	 */
	public int getSource() {
		return ns;
	}

	/**
	 * Returns number of receiver point
	 * @return number of receiver point
	 */
	public int getReceiver() {
		return nr;
	}

	/**
	 * Opens the specified file and reads it.
	 * @param fileName the name of the file to open
	 * @throws Exception auxiliary exception
	 */
	public void open(String fileName)
		throws Exception{

		this.fileName = fileName;
		File file = new File(fileName);

		if (!file.exists()) throw new Exception ("File \"" +fileName+ "\" not found.");
		else if (!file.canRead()) throw new Exception ("No permission to read file \"" + fileName + "\".");
		else if (file.isDirectory()) throw new Exception ("File \"" + fileName + "\" is a directory.");

		// Reads the .u sibling only when replacing ".3sts" changes the name and the renamed file
		// exists; for example, "line.3sts" checks for "line.u". super.open runs only if read does
		// not throw.
		read(file, !fileName.replace(".3sts", ".u").equals(fileName) && new File(fileName.replace(".3sts", ".u")).exists());

		super.open(fileName);
	}

	private void read(File file, boolean readU) throws Exception {

		BufferedReader reader = null;
		BufferedReader rma = null;
		String msg = "Error reading.";

		reader = new BufferedReader(new FileReader(file));
		try {
			// The header gives the shot count, then the receiver count; an empty file or a short
			// header throws, and the catch below reports it.
			String[] value = reader.readLine().trim().split("\\s+"); // statics

			ns = Integer.parseInt(value[0]);
			nr = Integer.parseInt(value[1]);
			total = ns + nr;

			if (statusListener != null)
				statusListener.statusBegin();

			String updateMsg = "Reading Statics File ...";

			id = new int[total];
			statics = new float[total];
			x = new float[total];
			y = new float[total];
			z = new float[total];
			interDatum = new float[total];
			finalDatum = new float[total];

			for (int count = 0; count < total; ++count) {

				if (statusListener != null)
					statusListener.statusUpdate((float) (count) / (total), updateMsg);

				value = reader.readLine().trim().split("\\s+"); // statics

				// Only the first row is checked for width, so a table with six or fewer columns is
				// rejected. A later short row fails on indexing instead.
				if (count == 0) {
					if (value.length <= 6) // Old Statics File
						throw new Exception("You are trying to display the old formastaticsed statics file.");
				}

				id[count] = Integer.parseInt(value[0]);
				x[count] = Float.parseFloat(value[1]);
				y[count] = Float.parseFloat(value[2]);
				// Elevation is stored negated; the range below is taken over the negated values.
				z[count] = - Float.parseFloat(value[3]);
				statics[count] = Float.parseFloat(value[4]);
				interDatum[count] = Float.parseFloat(value[5]);
				finalDatum[count] = Float.parseFloat(value[6]);

				xMin = Math.min(xMin, x[count]);
				xMax = Math.max(xMax, x[count]);
				yMin = Math.min(yMin, y[count]);
				yMax = Math.max(yMax, y[count]);

				minStatics = Math.min(minStatics, statics[count]);
				maxStatics = Math.max(maxStatics, statics[count]);

				minElevation = Math.min(minElevation, z[count]);
				maxElevation = Math.max(maxElevation, z[count]);

				minInterDatum = Math.min(minInterDatum, interDatum[count]);
				maxInterDatum = Math.max(maxInterDatum, interDatum[count]);

				minFinalDatum = Math.min(minFinalDatum, finalDatum[count]);
				maxFinalDatum = Math.max(maxFinalDatum, finalDatum[count]);
			}

			Debug.printMessage("Stats Range : " + minStatics + " to " + maxStatics);

			// expand range of x and y for better display
			float d = xMax - xMin;
			// Pads each side by 10% of the extent plus 0.3 of the spacing; for example, x from 0
			// to 1000 with spacing 25 becomes -107.5 to 1107.5. getDx must run after every row is
			// stored, because it reads x and y.
			xMin = (float) (xMin - d * 0.1 - getDx() * 0.3);
			xMax = (float) (xMax + d * 0.1 + getDx() * 0.3);

			d = yMax - yMin;
			yMin = (float) (yMin - d * 0.1 - getDx() * 0.3);
			yMax = (float) (yMax + d * 0.1 + getDx() * 0.3);

			if (statusListener != null)
				statusListener.statusUpdate(1.0f, "Reading Statics File has been completed");

			if (statusListener != null)
				statusListener.statusComplete();
			
			// Nulling the reference after closing keeps the finally block from closing this reader
			// a second time.
			reader.close();
			reader = null;
						
			if (!readU)
				return;
			
			// read U file
			final String uniqFile = file.getPath().replace(".3sts", ".u");
			rma = new BufferedReader(new FileReader(uniqFile));
			String[] line = rma.readLine().trim().split("\\s+");

			int nShots = Integer.parseInt(line[0]); // shot
			int nRecs = Integer.parseInt(line[1]); // receiver

			// If the counts do not match, the .3sts elevations and their range stay as read.
			if (nShots + nRecs != ns + nr) {
				rma.close();
				return;
			}
			
			// Shot lines have no null check, so a .u file that ends early throws here. Receiver
			// lines below stop at end of file instead and keep the remaining elevations.
			for (int i = 0; i < nShots; ++i) {
				line = rma.readLine().trim().split("\\s+"); // shot
				// Taken as is, not negated; minElevation and maxElevation are recomputed after
				// the U file is read.
				float xsz = Float.parseFloat(line[3]); // elevation
				z[i] = xsz; // replace existing elevation
			}
			for (int i = 0; i < nRecs; ++i) {
				final String receiverLine = rma.readLine();
				if (receiverLine == null) break;
				line = receiverLine.trim().split("\\s+"); // receiver
				z[i + nShots] = Float.parseFloat(line[3]); // replace existing elevation
			}

			rma.close();

			// The range is rebuilt from scratch because replaced elevations can fall outside the
			// range taken from the .3sts rows.
			minElevation = Float.POSITIVE_INFINITY;
			maxElevation = Float.NEGATIVE_INFINITY;
			for (int i = 0; i < total; ++i) {
				minElevation = Math.min(minElevation, z[i]);
				maxElevation = Math.max(maxElevation, z[i]);
			}
		} catch (Exception ex) {
			// Any failure, including parse and format errors, clears the progress display and is
			// rethrown with "Error reading." prepended to its message. Fields filled before the
			// failure keep their partly updated values.
			if (statusListener != null)
				statusListener.statusUpdate(0f, "");
			throw new Exception(msg + "\n" + ex.getMessage());
		} finally {
			if (reader != null)
				reader.close();
			if (rma != null)
				rma.close();
		}
	}

	public float getOriginMin() {
		// Lowers the minimum by 1% of its magnitude and scales the maximum by 1.01; e.g. 10 and 50
		// give 9.9 and 50.5, while a negative minimum such as -20 gives -20.2.
		return minStatics - Math.abs(minStatics) * (float)0.01;
	}

	/**
	 * Scales by 1.01, so a positive maximum rises by 1% while a negative one moves down; for
	 * example, -10 gives -10.1.
	 */
	public float getOriginMax() {
		return maxStatics * (float)1.01;
	}
}
