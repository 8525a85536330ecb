/*
 * Holds the display settings for a seismic plot as public fields: rasterizing, AGC, amplitude
 * normalization, scaling, scrolling, color map and pick-line style. The constructor fills in every
 * default, so a new instance is usable before any field is changed.
 */
package com.torvatec.prep;

import com.quavilio.jgeo.seismic.pipeline.cgColorMap;

import java.awt.Color;

/**
 * plot parameters.
 */

public class PlotParameter {
	public int rasterizer_plotType;
	public float rasterizer_clipping_factor;
	public double rasterizer_decimation_spacing;

	public int    agc_units;
	public double agc_length;
	public boolean agc_apply;

	/**
	 * normalization_minLimit and normalization_maxLimit give the amplitude range used with
	 * normalization_scale.
	 */
	public float    normalization_scale; 
	public int      normalization_type;
	public float    normalization_minLimit;
	public float    normalization_maxLimit;
	public int      interpolation_type;
	public double   transformation_tracesPerInch;
	public double   transformation_inchesPerSecond;
	public boolean  transformation_constantTraceSpacing;
	
	/**
	 * Scroll positions and zoom factors start at 0 and 1, meaning an unscrolled, unzoomed view.
	 */
	public int vscrollValue, scrollValue;
	public float scaleX, scaleY; 

	public cgColorMap colorMap;
	public boolean hasGridLine;
	public Color lineColor;
	public int lineThickness;
	
	public int mutePrediction, colorModel, colorHeight;
	
	public PlotParameter() 
	{
		// DEFAULT VALUES
		rasterizer_plotType             = 16;
		rasterizer_clipping_factor      = (float)1;
		rasterizer_decimation_spacing   = 1;

		agc_units  = 1;
		agc_length = 250;
		agc_apply = false;
		
		normalization_scale     	= (float)8;
		normalization_type      	= 0;
		normalization_minLimit  	= -442;
		normalization_maxLimit  	= 412.75f;

		interpolation_type              =   0;
		transformation_tracesPerInch    =  30;
		transformation_inchesPerSecond  =   3;
		transformation_constantTraceSpacing = false;

		vscrollValue = 0; scrollValue = 0;
		
		scaleX = scaleY = 1;
		
		// There is no color map until one is assigned, so code reading colorMap must allow for
		// null.
		colorMap = null; 

		hasGridLine = true;
		
		// These match the lineColor and lineThickness arguments that the pick view constructor
		// takes.
		lineColor = Color.red;
		lineThickness = 1;
		
		mutePrediction = 1;
		colorModel = 2;
		colorHeight = 500;
	}
}
