/*
 * Holds a line's points in a public array and has no behaviour of its own.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.util.Point;

public class Linedata
{
	public Point [] points;
}
