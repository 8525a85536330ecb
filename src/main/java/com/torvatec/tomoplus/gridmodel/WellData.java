package com.torvatec.tomoplus.gridmodel;

import com.torvatec.util.Point;

import java.awt.Color;

/**
 * This class holds data for displaying 2D tomography wells.
 *
 */
class WellData {

	/**
	 * Well ID
	 */
	public int id;

	/**
	 * Well X location
	 */
	public float wx;	
	
	/**
	 * Well Z location
	 */
	public float wz;	
	
	/**
	 * Well Unit
	 */
	public int iunit;
	
	/**
     * Number of velocity values in a well
     */
    public int numVel;

    /**
     * Array of velocity values in a well
     */
    public Point[] vels;

	/**
	 * Line color
	 */
	public Color color = Color.black;

	/**
	 * Well image width inpercentage
	 */
	public float width = 8f;

	
}
