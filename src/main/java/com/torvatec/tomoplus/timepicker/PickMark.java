package com.torvatec.tomoplus.timepicker;

import com.quavilio.jcarnac2d.model.shapes.cgSymbol;

// a picked time with the symbol that marks it
class PickMark {
	/**
	 * Fields are package-private, so timepicker classes read them directly.
	 */
	int id;
	float time;
	cgSymbol symbol;

	public PickMark(int id, float time, cgSymbol symbol) {
		this.id = id;
		this.time = time;
		this.symbol = symbol;
	}
}
