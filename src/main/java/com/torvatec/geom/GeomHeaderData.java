/*
 * Holds a fixed set of survey geometry header values and moves them between three forms: a byte
 * buffer, a four-column string table, and the start of a random-access file. getData and putData
 * share one layout of 33 four-byte slots in field order, from version at offset 0 to yGridSize at
 * offset 128, so both must change together. setHeaderTable and getTableData share the same order
 * as 1-based row numbers 1 to 33. save encodes through putData and then overwrites the first 200
 * bytes of the file.
 */
package com.torvatec.geom;

import com.torvatec.util.ByteUtil;

import java.io.RandomAccessFile;

/**
 * Most fields are public and are read and written directly by callers, so the byte, table and file
 * forms reflect whatever was last assigned.
 */
public class GeomHeaderData {
	/**
	 * Package-private, unlike the other fields, yet it is still stored in slot 0 and in table row
	 * 1.
	 */
	int version;
	public int nTraces;
	public int nFields;
	public int nShots;
	public int nReceivers;
	public int nCMPs;
	public int nOffsets;
	public int nAzimuths;
	public int nSamples;
	public float sampleInterval;
	public int iunit;
	public float shotSpacing;
	public float receiverSpacing;
	public float offsetInterval;
	public float minimumOffset;
	public float maximumOffset;
	public float minimumX;
	public float maximumX;
	public float minimumY;
	public float maximumY;
	public float minimumZ;
	public float maximumZ;
	public float minimumXX;
	public float maximumXX;
	public float minimumYY;
	public float maximumYY;
	public int transformType;
	public float rotationX;
	public float rotationY;
	public float rotationAngle;
	public int npoints;
	public float xGridSize;
	public float yGridSize;
	/**
	 * These two fields are not part of the byte layout or the table, so save and getData leave
	 * them as they are.
	 */
	public int nOffsetMin;
	public int nOffsetMax;

	/**
	 * Before any data is loaded, rotationAngle is 90 and every other field is zero; getData or a
	 * table row 30 replaces it.
	 */
	public GeomHeaderData() {
		rotationAngle = 90.0f;
	};

	/**
	 * Decodes ints and floats in order, advancing p by 4 before each read after the first, so
	 * field k (1-based) comes from offset (k-1)*4. The buffer must hold at least 132 bytes, and
	 * any bytes after that are ignored.
	 */
	public void getData(byte[] byteBuff) {
		int p = 0;
		version = ByteUtil.getInt(byteBuff, p);
		nTraces = ByteUtil.getInt(byteBuff, p += 4);
		nFields = ByteUtil.getInt(byteBuff, p += 4);
		nShots = ByteUtil.getInt(byteBuff, p += 4);
		nReceivers = ByteUtil.getInt(byteBuff, p += 4);
		nCMPs = ByteUtil.getInt(byteBuff, p += 4);
		nOffsets = ByteUtil.getInt(byteBuff, p += 4);
		nAzimuths = ByteUtil.getInt(byteBuff, p += 4);
		nSamples = ByteUtil.getInt(byteBuff, p += 4);
		sampleInterval = ByteUtil.getFloat(byteBuff, p += 4);
		iunit = ByteUtil.getInt(byteBuff, p += 4);
		shotSpacing = ByteUtil.getFloat(byteBuff, p += 4);
		receiverSpacing = ByteUtil.getFloat(byteBuff, p += 4);
		offsetInterval = ByteUtil.getFloat(byteBuff, p += 4);
		minimumOffset = ByteUtil.getFloat(byteBuff, p += 4);
		maximumOffset = ByteUtil.getFloat(byteBuff, p += 4);
		minimumX = ByteUtil.getFloat(byteBuff, p += 4);
		maximumX = ByteUtil.getFloat(byteBuff, p += 4);
		minimumY = ByteUtil.getFloat(byteBuff, p += 4);
		maximumY = ByteUtil.getFloat(byteBuff, p += 4);
		minimumZ = ByteUtil.getFloat(byteBuff, p += 4);
		maximumZ = ByteUtil.getFloat(byteBuff, p += 4);
		minimumXX = ByteUtil.getFloat(byteBuff, p += 4);
		maximumXX = ByteUtil.getFloat(byteBuff, p += 4);
		minimumYY = ByteUtil.getFloat(byteBuff, p += 4);
		maximumYY = ByteUtil.getFloat(byteBuff, p += 4);
		transformType = ByteUtil.getInt(byteBuff, p += 4);
		rotationX = ByteUtil.getFloat(byteBuff, p += 4);
		rotationY = ByteUtil.getFloat(byteBuff, p += 4);
		// Slot 30, which starts at offset 116, replaces the constructor default of 90.
		rotationAngle = ByteUtil.getFloat(byteBuff, p += 4);
		npoints = ByteUtil.getInt(byteBuff, p += 4);
		xGridSize = ByteUtil.getFloat(byteBuff, p += 4);
		yGridSize = ByteUtil.getFloat(byteBuff, p += 4);
	}

	/**
	 * Mirror of getData and must keep the identical field order and int or float choice for each
	 * slot. Otherwise a saved header would read back into the wrong fields.
	 */
	private void putData(byte[] byteBuff) {
		int p = 0;
		ByteUtil.putInt(version, byteBuff, p);
		ByteUtil.putInt(nTraces, byteBuff, p += 4);
		ByteUtil.putInt(nFields, byteBuff, p += 4);
		ByteUtil.putInt(nShots, byteBuff, p += 4);
		ByteUtil.putInt(nReceivers, byteBuff, p += 4);
		ByteUtil.putInt(nCMPs, byteBuff, p += 4);
		ByteUtil.putInt(nOffsets, byteBuff, p += 4);
		ByteUtil.putInt(nAzimuths, byteBuff, p += 4);
		ByteUtil.putInt(nSamples, byteBuff, p += 4);
		ByteUtil.putFloat(sampleInterval, byteBuff, p += 4);
		ByteUtil.putInt(iunit, byteBuff, p += 4);
		ByteUtil.putFloat(shotSpacing, byteBuff, p += 4);
		ByteUtil.putFloat(receiverSpacing, byteBuff, p += 4);
		ByteUtil.putFloat(offsetInterval, byteBuff, p += 4);
		ByteUtil.putFloat(minimumOffset, byteBuff, p += 4);
		ByteUtil.putFloat(maximumOffset, byteBuff, p += 4);
		ByteUtil.putFloat(minimumX, byteBuff, p += 4);
		ByteUtil.putFloat(maximumX, byteBuff, p += 4);
		ByteUtil.putFloat(minimumY, byteBuff, p += 4);
		ByteUtil.putFloat(maximumY, byteBuff, p += 4);
		ByteUtil.putFloat(minimumZ, byteBuff, p += 4);
		ByteUtil.putFloat(maximumZ, byteBuff, p += 4);
		ByteUtil.putFloat(minimumXX, byteBuff, p += 4);
		ByteUtil.putFloat(maximumXX, byteBuff, p += 4);
		ByteUtil.putFloat(minimumYY, byteBuff, p += 4);
		ByteUtil.putFloat(maximumYY, byteBuff, p += 4);
		ByteUtil.putInt(transformType, byteBuff, p += 4);
		ByteUtil.putFloat(rotationX, byteBuff, p += 4);
		ByteUtil.putFloat(rotationY, byteBuff, p += 4);
		ByteUtil.putFloat(rotationAngle, byteBuff, p += 4);
		ByteUtil.putInt(npoints, byteBuff, p += 4);
		ByteUtil.putFloat(xGridSize, byteBuff, p += 4);
		ByteUtil.putFloat(yGridSize, byteBuff, p += 4);
	}

	/**
	 * Fills a display table: column 0 gets the 1-based row number, and columns 1 and 2 get the two
	 * header name strings for each row. Column 3 is then given the current field values, always
	 * for rows 0 to 32. tableData therefore needs at least 33 rows of at least 4 columns, whatever
	 * the length of headerNames.
	 */
	public void setHeaderTable(String[][] tableData, String[][] headerNames) {
		int nSample = headerNames.length;
		for (int i = 0; i < nSample; i++) {
			// These numbers are the keys that getTableData uses to map edited values back to
			// fields. For example, row index 9 gets "10", which maps to sampleInterval.
			tableData[i][0] = String.valueOf(i + 1);
			tableData[i][1] = headerNames[i][0];
			tableData[i][2] = headerNames[i][1];
		}
		// Reuses the name i for the value pass, and each i++ moves down one row in the same order
		// as the byte slots.
		int i = 0;
		tableData[i++][3] = String.valueOf(version);
		tableData[i++][3] = String.valueOf(nTraces);
		tableData[i++][3] = String.valueOf(nFields);
		tableData[i++][3] = String.valueOf(nShots);
		tableData[i++][3] = String.valueOf(nReceivers);
		tableData[i++][3] = String.valueOf(nCMPs);
		tableData[i++][3] = String.valueOf(nOffsets);
		tableData[i++][3] = String.valueOf(nAzimuths);
		tableData[i++][3] = String.valueOf(nSamples);
		tableData[i++][3] = String.valueOf(sampleInterval);
		tableData[i++][3] = String.valueOf(iunit);
		tableData[i++][3] = String.valueOf(shotSpacing);
		tableData[i++][3] = String.valueOf(receiverSpacing);
		tableData[i++][3] = String.valueOf(offsetInterval);
		tableData[i++][3] = String.valueOf(minimumOffset);
		tableData[i++][3] = String.valueOf(maximumOffset);
		tableData[i++][3] = String.valueOf(minimumX);
		tableData[i++][3] = String.valueOf(maximumX);
		tableData[i++][3] = String.valueOf(minimumY);
		tableData[i++][3] = String.valueOf(maximumY);
		tableData[i++][3] = String.valueOf(minimumZ);
		tableData[i++][3] = String.valueOf(maximumZ);
		tableData[i++][3] = String.valueOf(minimumXX);
		tableData[i++][3] = String.valueOf(maximumXX);
		tableData[i++][3] = String.valueOf(minimumYY);
		tableData[i++][3] = String.valueOf(maximumYY);

		tableData[i++][3] = String.valueOf(transformType);
		tableData[i++][3] = String.valueOf(rotationX);
		tableData[i++][3] = String.valueOf(rotationY);
		tableData[i++][3] = String.valueOf(rotationAngle);

		tableData[i++][3] = String.valueOf(npoints);
		tableData[i++][3] = String.valueOf(xGridSize);
		tableData[i++][3] = String.valueOf(yGridSize);
	}

	/**
	 * Routes each row's column 3 text to a field chosen by the number in column 0, not by row
	 * position, so rows may be sorted or partial. A number outside 1 to 33 is skipped. Duplicate
	 * numbers leave the last row's value in place.
	 */
	public void getTableData(String[][] tableData) throws Exception {
		int n = tableData.length;
		for (int i = 0; i < n; i++) {
			// A non-numeric value in column 0 or column 3 throws NumberFormatException. Fields set
			// from earlier rows keep their new values when that happens.
			int ii = Integer.parseInt(tableData[i][0]);

			// Integer fields are parsed with parseInt, so text like "12.0" fails for them. Float
			// fields accept both "12" and "12.0".
			if (ii == 1)
				version = Integer.parseInt(tableData[i][3]);
			else if (ii == 2)
				nTraces = Integer.parseInt(tableData[i][3]);
			else if (ii == 3)
				nFields = Integer.parseInt(tableData[i][3]);
			else if (ii == 4)
				nShots = Integer.parseInt(tableData[i][3]);
			else if (ii == 5)
				nReceivers = Integer.parseInt(tableData[i][3]);
			else if (ii == 6)
				nCMPs = Integer.parseInt(tableData[i][3]);
			else if (ii == 7)
				nOffsets = Integer.parseInt(tableData[i][3]);
			else if (ii == 8)
				nAzimuths = Integer.parseInt(tableData[i][3]);
			else if (ii == 9)
				nSamples = Integer.parseInt(tableData[i][3]);
			else if (ii == 10)
				sampleInterval = Float.parseFloat(tableData[i][3]);
			else if (ii == 11)
				iunit = Integer.parseInt(tableData[i][3]);
			else if (ii == 12)
				shotSpacing = Float.parseFloat(tableData[i][3]);
			else if (ii == 13)
				receiverSpacing = Float.parseFloat(tableData[i][3]);
			else if (ii == 14)
				offsetInterval = Float.parseFloat(tableData[i][3]);
			else if (ii == 15)
				minimumOffset = Float.parseFloat(tableData[i][3]);
			else if (ii == 16)
				maximumOffset = Float.parseFloat(tableData[i][3]);
			else if (ii == 17)
				minimumX = Float.parseFloat(tableData[i][3]);
			else if (ii == 18)
				maximumX = Float.parseFloat(tableData[i][3]);
			else if (ii == 19)
				minimumY = Float.parseFloat(tableData[i][3]);
			else if (ii == 20)
				maximumY = Float.parseFloat(tableData[i][3]);
			else if (ii == 21)
				minimumZ = Float.parseFloat(tableData[i][3]);
			else if (ii == 22)
				maximumZ = Float.parseFloat(tableData[i][3]);
			else if (ii == 23)
				minimumXX = Float.parseFloat(tableData[i][3]);
			else if (ii == 24)
				maximumXX = Float.parseFloat(tableData[i][3]);
			else if (ii == 25)
				minimumYY = Float.parseFloat(tableData[i][3]);
			else if (ii == 26)
				maximumYY = Float.parseFloat(tableData[i][3]);
			else if (ii == 27)
				transformType = Integer.parseInt(tableData[i][3]);
			else if (ii == 28)
				rotationX = Float.parseFloat(tableData[i][3]);
			else if (ii == 29)
				rotationY = Float.parseFloat(tableData[i][3]);
			else if (ii == 30)
				rotationAngle = Float.parseFloat(tableData[i][3]);
			else if (ii == 31)
				npoints = Integer.parseInt(tableData[i][3]);
			else if (ii == 32)
				xGridSize = Float.parseFloat(tableData[i][3]);
			else if (ii == 33)
				yGridSize = Float.parseFloat(tableData[i][3]);
		}
	}

	/**
	 * Always writes at file offset 0, replacing whatever header the file held in its first 200
	 * bytes. The file's current position is left at 200.
	 */
	public void save(RandomAccessFile databaseFile) throws Exception {
		// The layout uses only 132 of these bytes. The rest stay zero because Java zero-fills new
		// arrays, so the file gets a fixed 200-byte header area.
		byte[] byteBuff = new byte[200];
		putData(byteBuff);
		databaseFile.seek(0);
		databaseFile.write(byteBuff, 0, 200);
	}
}
