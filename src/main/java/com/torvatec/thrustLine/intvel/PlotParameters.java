/*
 * Holds display settings for a plot window and stores them as a plain text file of name/value
 * lines. The constructor's type code selects which parameter file FileNameManager resolves, and
 * load runs at once, so fields start at their defaults and are then overwritten by whatever the
 * file holds. save writes the current values back to that same file in the format load parses, so
 * what save writes load reads back. hasFile records whether a load got through the whole file.
 */
package com.torvatec.thrustLine.intvel;

import com.torvatec.FileNameManager;
import com.quavilio.jgeo.seismic.pipeline.cgColorMap;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

public class PlotParameters
{	// for display
    public int rasterizer_plotType=16;
    public float rasterizer_clipping_factor=0.2f;
    public double rasterizer_decimation_spacing=1.0f;

    public int agc_units=1;
    public double agc_length=250.0;
    public boolean agc_apply=false;

    public float normalization_scale=2.0f;
    public int normalization_type=0;
    public float normalization_minLimit=-442.0f;
    public float normalization_maxLimit=412.75f;

    public int interpolation_type=0;
    public double transformation_tracesPerInch=40.0;
    public double transformation_inchesPerSecond=2.0;
    public boolean transformation_constantTraceSpacing=true;

    public int scrollType=1;
    public int scrollValue=0;
    public int vscrollValue=0;
    public float scaleX=1.0f;
    public float scaleY=1.0f;

    public cgColorMap colorMap;
    public int direction;

    /**
     * Set true only after load reads every line without an exception. It stays false when the type
     * has no file name, no readable file exists, or a line fails to parse.
     */
    public boolean hasFile=false;

    /**
     * Type code given to the constructor. Values 1 to 4 each pick a parameter file; any other
     * value leaves load and save with no path, so both return without doing anything.
     */
    private int type;
    public float slideWindow=0.0f;
    /**
     * Read and written under the key TraceMaxType, and saved only when type is 4.
     */
    public int maxType=2;
    /**
     * Null until a LineColor line is loaded. save writes it only for type 4 and only when it is
     * not null.
     */
    public java.awt.Color lineColor=null;
    public int wellVelocityWidth=200;

    public float traceScale=1.0f;
    public int traceType=1;
    public int traceFillType=1;
    public int traceColorMap=0;
    /**
     * Null until a TraceColor line is loaded, and save omits the TraceColor line while it is null.
     */
    public Color traceColor=null;
    public int lineThickness=2;

    /**
     * Stored in the file under the key HorizonLineColor.
     */
    public Color layerColor=Color.white;
    public Color faultColor=Color.lightGray;
    public Color pickLineColor=Color.black;

    //-----------------------------------------------------------------------------------------------------
    public PlotParameters( int t )
    {	type=t;
	// Loading here means a new instance already reflects the saved file, if there is one.
	load();
    }

    public void load()
    {	String path=null;
	if( type == 1 ) path = FileNameManager.getFileName( "_intvel_plot.parm" );
	else if( type == 2 ) path = FileNameManager.getFileName( "_vdcube_plot.parm" );
	else if( type == 3 ) path = FileNameManager.getFileName( "_vdcube_crg.parm" );
	else if( type == 4 ) path = FileNameManager.getFileName( "_vdcube_line.parm" );
	// Types other than 1 to 4 leave path null, so nothing is read and the defaults stand.
	if( path == null ) return;

	File f = new File( path );
	if( !f.exists() || !f.canRead() || f.isDirectory() ) return;

	try (BufferedReader reader = new BufferedReader( new FileReader( f ) ))
	{
	    String line="";
	    // Each line must hold a name followed by at least one whitespace-separated value. A line
	    // with fewer tokens throws, the catch at the end stops the load there and hasFile stays
	    // false, while fields set by earlier lines keep their new values.
	    while( (line = reader.readLine()) != null )
	    {	StringTokenizer token = new StringTokenizer( line );
		String varName = token.nextToken();
		String varValue = token.nextToken();
		// Names match regardless of case. A name matching no branch is passed over, so unknown
		// keys in the file change nothing.
		if( varName.compareToIgnoreCase( "Rasterizer_plotType" ) == 0 ) rasterizer_plotType = Integer.parseInt( varValue );
		else if( varName.compareToIgnoreCase( "Rasterizer_clipping_factor" ) == 0 ) rasterizer_clipping_factor = Float.parseFloat( varValue );
		else if( varName.compareToIgnoreCase( "Rasterizer_decimation_spacing" ) == 0 ) rasterizer_decimation_spacing = Double.parseDouble( varValue );

		else if( varName.compareToIgnoreCase( "AGC_units" ) == 0 ) agc_units = Integer.parseInt( varValue );
		else if( varName.compareToIgnoreCase( "AGC_length" ) == 0 ) agc_length = Double.parseDouble( varValue );
		else if( varName.compareToIgnoreCase( "AGC_apply" ) == 0 )
		{   int a = Integer.parseInt( varValue );
		    // Any nonzero integer counts as true, while save only ever writes 1 or 0.
		    if( a == 0 ) agc_apply = false; else agc_apply = true;
		}

		else if( varName.compareToIgnoreCase( "Normalization_scale" ) == 0 ) normalization_scale = Float.parseFloat( varValue );
		else if( varName.compareToIgnoreCase( "Normalization_type" ) == 0 ) normalization_type = Integer.parseInt( varValue );
		else if( varName.compareToIgnoreCase( "Normalization_minLimit" ) == 0 ) normalization_minLimit = Float.parseFloat( varValue );
		else if( varName.compareToIgnoreCase( "Normalization_maxLimit" ) == 0 ) normalization_maxLimit  = Float.parseFloat( varValue );

		else if( varName.compareToIgnoreCase( "Interpolation_type" ) == 0 ) interpolation_type = Integer.parseInt( varValue );
		else if( varName.compareToIgnoreCase( "Transformation_tracesPerInch" ) == 0 ) transformation_tracesPerInch = Double.parseDouble( varValue );
		else if( varName.compareToIgnoreCase( "Transformation_inchesPerSecond" ) == 0 ) transformation_inchesPerSecond = Double.parseDouble( varValue );
		else if( varName.compareToIgnoreCase( "Transformation_constantTraceSpacing" ) == 0 )
		{   int a = Integer.parseInt( varValue );
		    if( a == 0 ) transformation_constantTraceSpacing = false; else transformation_constantTraceSpacing = true;
		}
		else if( varName.compareToIgnoreCase( "SlideWindow" ) == 0 ) slideWindow = Float.parseFloat( varValue );
		else if( varName.compareToIgnoreCase( "TraceMaxType" ) == 0 ) maxType = Integer.parseInt( varValue );
		else if( varName.compareToIgnoreCase( "LineColor" ) == 0 )
		{   int r=Integer.parseInt( varValue );
		    varValue = token.nextToken();
		    int g=Integer.parseInt( varValue );
		    varValue = token.nextToken();
		    int b=Integer.parseInt( varValue );
		    lineColor = new java.awt.Color( r, g, b );
		}
		else if( varName.compareToIgnoreCase( "WellVelocityWidth" ) == 0 ) wellVelocityWidth = Integer.parseInt( varValue );
		else if( varName.compareToIgnoreCase( "LoadSegyTrace" ) == 0 )
		{   traceScale = Float.parseFloat( varValue );
		    varValue = token.nextToken();
		    traceType = Integer.parseInt( varValue );
		}

		// A second if chain starts here. Since every key name differs, a line still matches at
		// most one branch across both chains.
		if( varName.compareToIgnoreCase( "LoadSegyTraceFill" ) == 0 ) traceFillType = Integer.parseInt( varValue );
		else if( varName.compareToIgnoreCase( "TraceColorMap" ) == 0 ) traceColorMap = Integer.parseInt( varValue );
		else if( varName.compareToIgnoreCase( "TraceColor" ) == 0 )
		{   int r=Integer.parseInt( varValue );
		    varValue = token.nextToken();
		    int g=Integer.parseInt( varValue );
		    varValue = token.nextToken();
		    int b=Integer.parseInt( varValue );
		    traceColor = new java.awt.Color( r, g, b );
		}
		else if( varName.compareToIgnoreCase( "LineThickness" ) == 0 ) lineThickness = Integer.parseInt( varValue );
		else if( varName.compareToIgnoreCase( "HorizonLineColor" ) == 0 )
		{   int r=Integer.parseInt( varValue );
		    varValue = token.nextToken();
		    int g=Integer.parseInt( varValue );
		    varValue = token.nextToken();
		    int b=Integer.parseInt( varValue );
		    layerColor = new java.awt.Color( r, g, b );
		}
		else if( varName.compareToIgnoreCase( "FaultLineColor" ) == 0 )
		{   int r=Integer.parseInt( varValue );
		    varValue = token.nextToken();
		    int g=Integer.parseInt( varValue );
		    varValue = token.nextToken();
		    int b=Integer.parseInt( varValue );
		    faultColor = new java.awt.Color( r, g, b );
		}
		else if( varName.compareToIgnoreCase( "PickLineColor" ) == 0 )
		{   int r=Integer.parseInt( varValue );
		    varValue = token.nextToken();
		    int g=Integer.parseInt( varValue );
		    varValue = token.nextToken();
		    int b=Integer.parseInt( varValue );
		    pickLineColor = new java.awt.Color( r, g, b );
		}
	    }
	    reader.close();
	    // Reached only when every line parsed.
	    hasFile=true;
	} catch( Exception e ) { }
    }

    public void save()
    {	String path=null;
	if( type == 1 ) path = FileNameManager.getFileName( "_intvel_plot.parm" );
	else if( type == 2 ) path = FileNameManager.getFileName( "_vdcube_plot.parm" );
	else if( type == 3 ) path = FileNameManager.getFileName( "_vdcube_crg.parm" );
	else if( type == 4 ) path = FileNameManager.getFileName( "_vdcube_line.parm" );
	if( path == null ) return;
	try
	{   FileOutputStream fos = new FileOutputStream( path );
	    PrintWriter wr = new PrintWriter(  fos );
	    // Each line is the key, two spaces, then the value, which load splits on whitespace.
	    // Floats and doubles print through Java's default conversion, which parseFloat and
	    // parseDouble read back to the same value.
	    wr.println( "Rasterizer_plotType  " + rasterizer_plotType );
	    wr.println( "Rasterizer_clipping_factor  " + rasterizer_clipping_factor );
	    wr.println( "Rasterizer_decimation_spacing  " + rasterizer_decimation_spacing );
	    wr.println( "AGC_units  " + agc_units );
	    wr.println( "AGC_length  " + agc_length );
	    if( agc_apply ) wr.println( "AGC_apply  1" );
	    else wr.println( "AGC_apply  0" );

	    wr.println( "Normalization_scale  " + normalization_scale );
	    wr.println( "Normalization_type  " + normalization_type );
	    wr.println( "Normalization_minLimit  " + normalization_minLimit );
	    wr.println( "Normalization_maxLimit  " + normalization_maxLimit );

	    wr.println( "Interpolation_type  " + interpolation_type );
	    wr.println( "Transformation_tracesPerInch  " + transformation_tracesPerInch );
	    wr.println( "Transformation_inchesPerSecond  " + transformation_inchesPerSecond );
	    if( transformation_constantTraceSpacing ) wr.println( "Transformation_constantTraceSpacing  1" );
	    else wr.println( "Transformation_constantTraceSpacing  0" );

	    // SlideWindow, TraceMaxType and LineColor are written only for type 4. For other types the
	    // file holds none of them, and a later load leaves those fields at their defaults.
	    if( type == 4 )
	    {   wr.println( "SlideWindow  " + slideWindow );
		wr.println( "TraceMaxType  " + maxType );
		if( lineColor != null )
		wr.println( "LineColor  " + lineColor.getRed() + "  " + lineColor.getGreen() + "  " + lineColor.getBlue() );
	    }
	    wr.println( "WellVelocityWidth  " + wellVelocityWidth );
	    // Scale and trace type share one line, in the order load's LoadSegyTrace branch expects.
	    wr.println( "LoadSegyTrace  " + traceScale + "  " + traceType );
	    wr.println( "LoadSegyTraceFill  " + traceFillType );
	    wr.println( "TraceColorMap  " + traceColorMap );
	    if( traceColor != null )
	    wr.println( "TraceColor  " + traceColor.getRed() + "  " + traceColor.getGreen() + "  " + traceColor.getBlue() );

	    wr.println( "LineThickness  " + lineThickness );
	    // These three colours must not be null because they are written unconditionally. An
	    // exception here would be swallowed by the catch after part of the file has been written.
	    wr.println( "HorizonLineColor  " + layerColor.getRed() + "  " + layerColor.getGreen() + "  " + layerColor.getBlue() );
	    wr.println( "FaultLineColor  " + faultColor.getRed() + "  " + faultColor.getGreen() + "  " + faultColor.getBlue() );
	    wr.println( "PickLineColor  " + pickLineColor.getRed() + "  " + pickLineColor.getGreen() + "  " + pickLineColor.getBlue() );

	    wr.flush();
	    wr.close();
	    fos.close();
	} catch( Exception e ) { }
    }

}
