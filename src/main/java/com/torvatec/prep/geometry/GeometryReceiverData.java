package com.torvatec.prep.geometry;

class GeometryReceiverData {
	int id;
	float x;
	float y;
	/**
	 * Rotated coordinates; GeometryDoc sets them after the map rotation is known.
	 */
	float xx;
	float yy;

	public GeometryReceiverData(int id, float x, float y) {
		this.id = id;
		this.x = x;
		this.y = y;
	}

}
