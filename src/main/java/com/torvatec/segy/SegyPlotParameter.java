/*
 * A plain holder of SEG-Y plot settings: rasterizing, AGC, normalization, interpolation, axis
 * transformation, scroll positions, scale factors, color map and grid lines. Every field is public
 * and gets its default at construction, so callers read and set the fields directly.
 */
package com.torvatec.segy;

import com.quavilio.jgeo.seismic.pipeline.cgColorMap;

public class SegyPlotParameter
{
    public int    rasterizer_plotType = 97;
    public float  rasterizer_clipping_factor = 1.0f;
    public double rasterizer_decimation_spacing = 1.0;

    public int    agc_units = 1;
    public double agc_length = 250;
    public boolean agc_apply = false;

    public float  normalization_scale = 4.0f;
    public int    normalization_type  = 0;
    public float  normalization_minLimit = -442f;
    public float  normalization_maxLimit = 412.75f;

    public int    interpolation_type = 0;

    public double transformation_tracesPerInch = 10;
    public double transformation_inchesPerSecond = 1;
    public boolean transformation_constantTraceSpacing = false;

    public int    scrollValue = 0;
    public int    vscrollValue = 0;

    public float  scaleX = 1;
    public float  scaleY = 1;

    public cgColorMap colorMap = null;
    public boolean    hasGridLine = true;

    public SegyPlotParameter()
    { } // SegyPlotParameter()
} // SegyPlotParameter
