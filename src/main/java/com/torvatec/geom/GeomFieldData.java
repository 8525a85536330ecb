/*
 * Holds one field record (id, start, end) and reads or writes it as three 4-byte ints at offsets
 * 0, 4 and 8 of a buffer through ByteUtil.
 */
package com.torvatec.geom;

import com.torvatec.util.ByteUtil;

public class GeomFieldData {

	public int id;
	public int start;
	public int end;

	public GeomFieldData() {
	}

	public void getData(byte[] byteBuff) {
		int offset = 0;
		id = ByteUtil.getInt(byteBuff, offset);
		offset += 4;
		start = ByteUtil.getInt(byteBuff, offset);
		offset += 4;
		end = ByteUtil.getInt(byteBuff, offset);
	}

	public void putData(byte[] byteBuff) {
		int offset = 0;
		ByteUtil.putInt(id, byteBuff, offset);
		offset += 4;
		ByteUtil.putInt(start, byteBuff, offset);
		offset += 4;
		ByteUtil.putInt(end, byteBuff, offset);
	}
}
