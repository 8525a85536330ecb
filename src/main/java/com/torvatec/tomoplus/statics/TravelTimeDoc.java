package com.torvatec.tomoplus.statics;

import com.torvatec.gui.framework.Document;
import com.torvatec.gui.framework.StatusBar;

/**
 * View model over a traveltime statics file, with plot axes starting at 1.
 */
public class TravelTimeDoc extends Document {
	/**
	 * Minimum time in view
	 */
	public float viewMinTime = 0;
	/**
	 * Maximum time in view
	 */
	public float viewMaxTime = 0;
	private TtStaticsFile ttfile;
	
	
	/**
	 * Construct a Traveltime View model using Traveltime Statics File.
	 * 
	 * @param fileName
	 *            Traveltime file name.
	 * @param sb
	 *            Status bar used while reading the file.
	 * @throws Exception
	 */
	public TravelTimeDoc(String fileName,StatusBar sb) throws Exception {
		// The whole file is read during construction; open or read failures propagate to the
		// caller.
		ttfile = new TtStaticsFile(sb);
		ttfile.open(fileName);
		ttfile.read();
	}

	/**
	 * Get number of columns.
	 */
	public int getColumns() {
		return ttfile.xdim;
	}

	/**
	 * Get number of rows.
	 */
	public int getRows() {
		return ttfile.ydim;
	}

	/**
	 * Get maximum in Y axis (ns).
	 */
	public float getZMax() {
		return ttfile.ns;
	}

	/**
	 * Get maximum in X axis.
	 */
	public float getXMax() {
		return ttfile.maxPlotX;
	}

	/**
	 * Get minimum in Y axis.
	 */
	public float getZMin() {
		// Axes are 1-based, so both minima are fixed at 1.
		return 1;
	}

	/**
	 * Get minimum in X axis.
	 */
	public float getXMin() {
		return 1;
	}

	/**
	 * Get Traveltime grid value.
	 */
	public float[][] getGrid() {
		return ttfile.plotData;
	}

	/**
	 * Get minimum time value in traveltime file.
	 */
	public float getMinTime() {
		return ttfile.timeMin;
	}

	/**
	 * Get maximum time value in traveltime file.
	 */
	public float getMaxTime() {
		return ttfile.timeMax;
	}

	/**
	 * Get shot id.
	 */
	public int getShotId(int i) {
		// An index equal to the array length returns the last element; larger or negative indices
		// still throw ArrayIndexOutOfBoundsException.
		if (i >= ttfile.ids.length)
					return ttfile.ids[i - 1];
		else
			return ttfile.ids[i];
	}

	/**
	 * Get shot coordinate.
	 */
	public float getShotCoord(int i) {
		if (i >= ttfile.sourceCoord.length)
					return ttfile.sourceCoord[i - 1];
		else
			return ttfile.sourceCoord[i];
	}

	/**
	 * Get shot receiver id.
	 */
	public int getRecId(int shotIndex, int i) {
		// A shot index past the end returns 0, and the receiver index is clamped like getShotId's.
		if (shotIndex >= ttfile.recId.length)
					return 0;
		if (i >= ttfile.recId[shotIndex].length)
					return ttfile.recId[shotIndex][i - 1];
		else
			return ttfile.recId[shotIndex][i];
	}

	/**
	 * Get shot receiver coordinate.
	 */
	public float getRecCoord(int shotIndex, int i) {
		if (shotIndex >= ttfile.recXCoords.length)
					return 0;
		if (i >= ttfile.recXCoords[shotIndex].length)
					return ttfile.recXCoords[shotIndex][i - 1];
		else
			return ttfile.recXCoords[shotIndex][i];
	}

	/**
	 * Get traveltime value.
	 * 
	 * @param shotIndex
	 *            Shot index.
	 * @param i
	 *            Receiver index.
	 */
	public float getTT(int shotIndex, int i) {
		// The shot index is bounded by recXCoords while the values come from plotData, so both
		// tables must hold the same number of shots.
		if (shotIndex >= ttfile.recXCoords.length)
					return 0;
		if (i >= ttfile.plotData[shotIndex].length)
					return ttfile.plotData[shotIndex][i - 1];
		else
			return ttfile.plotData[shotIndex][i];
	}

	/**
	 * Get number of receivers in a shot point.
	 * 
	 * @param i
	 *            Shot index.
	 * @return Number of receivers.
	 */
	public int getNumberOfReceivers(int i) {
		// An index equal to the length returns the last shot's count; larger indices throw.
		if (i >= ttfile.nReceiver.length)
			return ttfile.nReceiver[i - 1];
		else
			return ttfile.nReceiver[i];
	}
}
