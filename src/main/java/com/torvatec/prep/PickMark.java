/*
 * Holds a pick's id and time together with its cgSymbol.
 */
package com.torvatec.prep;

import com.quavilio.jcarnac2d.model.shapes.cgSymbol;

public class PickMark {
	int id;
	float time;
	cgSymbol symbol;
	
	public PickMark(int id, float time, cgSymbol symbol) {
		this.id = id;
		this.time = time;
		this.symbol = symbol;
	}
}
