/*
 * Package-private holder of four ints and four floats; the constructor fills every field except xx
 * and yy, which start at 0.
 */
package com.torvatec.prep.geometry;

class GeometryShotData {
	int id;
	int ifile;
	int start;
	int end;
	float x;
	float y;
	float xx;
	float yy;

	public GeometryShotData(int id, int ifile, int start, int end, float x,
			float y) {
		this.id = id;
		this.ifile = ifile;
		this.start = start;
		this.end = end;
		this.x = x;
		this.y = y;
	}

}
