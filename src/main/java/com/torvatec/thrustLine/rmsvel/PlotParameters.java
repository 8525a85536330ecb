/*
 * Holds the display settings of the velocity plot views as public fields with built-in defaults,
 * and keeps them in a text file with one whitespace-separated "name value" line per setting. The
 * constructor calls load() at once, which finds a file path and hands it to load(String) to parse.
 * save() writes every persisted field back to the last path that either load method recorded, so
 * nothing is written until a load has set that path. setParameters overwrites the four scaling
 * fields from the screen resolution and frame size, replacing whatever was loaded for them.
 * Callers read and change the fields directly.
 */
package com.torvatec.thrustLine.rmsvel;

import com.torvatec.FileNameManager;
import com.quavilio.jgeo.seismic.pipeline.cgColorMap;

import java.awt.Color;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

/**
 * Fields with no matching key in load and save keep their defaults between sessions: scrollType,
 * scrollValue, vscrollValue, scaleX, scaleY, direction, velocityHorLineColor, colorMap and
 * segyFileName.
 */
public class PlotParameters {
    // global parameters for all segy classes
    public String segyFileName;
    
    // Rasterizer parameters
    public int rasterizer_plotType = 16;
    /**
     * Read as float and written back through string concatenation, so a saved value such as 1.0
     * reloads unchanged.
     */
    public float rasterizer_clipping_factor = 1;
    public double rasterizer_decimation_spacing = 1.0;

    // AGC parameters
    public int agc_units = 1;
    public double agc_length = 250;
    public boolean agc_apply = false;
	
    // Normalization parameters
    public float normalization_scale = 8;
    public int normalization_type = 0;
    /**
     * Evaluates to -442; the bounds are not symmetric around zero.
     */
    public float normalization_minLimit = -1 * 442;
    public float normalization_maxLimit = 412.75f;
    
    // Interpolation_type: 0=Linear interpolation, 1=B-spline cubic interpolation
    public int interpolation_type = 0;

	// Transformation Horizontal parameters 
    public double transformation_tracesPerInch = 0;
    /**
     * Both horizontal scale fields start at 0 and are normally replaced by setParameters or by a
     * loaded file.
     */
    public double transformation_inchesPerSecond = 0;
    /**
     * Persisted as the integer 1 or 0 rather than as true or false.
     */
    public boolean transformation_constantTraceSpacing = true;
	
	// Transformation Vertical parameters
	public double transformation_inchesPerSecond_H = 0;
	public double transformation_tracesPerInch_V = 0;
	/**
	 * setParameters does not compute this value, so it is set only by its default or by a loaded
	 * file.
	 */
	public double transformation_tracesPerInch_V2 = 50;
	
	// Scroll bar
	public int scrollType = 1;	
	/**
	 * Not persisted: the scroll positions reset to these defaults on every new instance.
	 */
	public int scrollValue = 0;
	public int vscrollValue = 0;

	// Plot size
	public float scaleX = 1;
	public float scaleY = 1;
	
	/**
	 * The start and step values for time and trace, unlike the scroll fields, are saved and
	 * reloaded.
	 */
	public float itime = 0;
	public float dtime = 0.1f;
	public int itrace = 0;
	public int dtrace = 10;

	// Slide window
	public float slideWindow = 50;

	// View trace Vt and Vx on-off
	public int vtOnOffModel = 1; 
	public int vxOnOffModel = 1; 

    // In some unusual cases, the maximum trace for the velocity Vx 
    // not being the same as in Vt section, traceMaximumVXVT parameters save it.
    // This can happen when SEGY file that is loaded is short as compared with the velocity,
    // or the data Vx is very short compared to Vt.
    // Rasterizer needs the real trace number for the velocity section Vx.
    public int traceMaximumVXVT = 1;
	
	/**
	 * Fractions of a frame size; load replaces a WindowWidth or WindowHeight of 1 or more with
	 * 0.65 or 0.7.
	 */
	public double windowWidth = 0.75;
	public double windowHeight = 0.7;
	public double windowWidth2 = 0.4;

	// Color range
	public float minColorVelocity_vx = 0;
	public float maxColorVelocity_vx = 100;
	public float minColorVelocity_vt = 0;
	public float maxColorVelocity_vt = 100;
	/**
	 * No initializer and never assigned in this class, so it stays null until a caller sets it.
	 */
	public cgColorMap colorMap;
	
	// Line colors
	public Color sliceLineColor = Color.red;
	public Color strandColor = Color.green;
	public Color pickLineColor = Color.pink;
	public Color markColor = Color.blue;
	public Color mouseLineColor = Color.lightGray;
	public Color velocityLineColor = Color.yellow;
    /**
     * Not handled by load or save, so it always starts as yellow.
     */
    public Color velocityHorLineColor = Color.yellow;
    
	//LineThickness and MarkSize
	public int sliceLineThickness = 1;
	public int lineThickness = 2;
	public int pickLineThickness = 1;
	public int mouseLineThickness = 1;
	public int markSize = 4;
	
	// Line smooth
	public int lineSmoothPoints = 2;
	
	// Model smooth
	public int modelSmoothPointsX = 5;
	public int modelSmoothPointsZ = 5;
	
	// Direction
	public int direction;
	
	// file name
	private String fileName;
	
	// 0 = No correction, 1 = NMO(ut), 2=  NMO(t). (Default = 2)
	public int gatherCorrectionPriority = 2;
    
	// True when the parameter file was read successfully
    public boolean loadingParameterOK = false;
    
	// Segy type
    public int segyType = 1;
	
    /**
     * At this point segyFileName is still null, so load() can only use the first lookup and not
     * the fallback that is based on the segy file name.
     */
    public PlotParameters() {
		load();
	}

    /**
	 *  Load the value of the parameters.
	 *  The file needs to be called .parm
	 */
	public boolean load() {  
		// The generic lookup is tried first; the fallback for a specific segy file is used only
		// when it returns null and segyFileName has been set before this call.
		fileName = FileNameManager.getFileName("_rmsvel_plot.parm");
		if (fileName == null && segyFileName != null) {
			fileName = FileNameManager.getFileName(segyFileName, "_rmsvel_plot.parm");
		}
		if (fileName == null) {
			return false;
        }
		// make sure the file exists.
		File file = new File(fileName);
		// A missing, unreadable or directory path returns false without changing
		// loadingParameterOK or any field; fileName still keeps the resolved path, so a later
		// save() creates the file there.
		if (!file.exists() || !file.canRead() || file.isDirectory()) {
			return false;
        }
		return load(fileName);
	}
	
	
	// Load the parameter value
    public boolean load(String fname) {
		// The path is stored before the read is tried, so save() targets this file even when
		// parsing fails.
		fileName = fname;
    	try (BufferedReader reader = new BufferedReader(new FileReader(fileName))) {
        	String line = null;
			StringTokenizer st;
			String name, str;
			int b, r, g;
			// Lines are handled in file order, so when a key appears twice the later value wins.
			while ((line = reader.readLine()) != null) {
				st = new StringTokenizer(line);
				// Each line needs at least two tokens: a blank line or a bare name makes nextToken
				// throw, which ends the whole load through the catch below.
				name = st.nextToken();
				str = st.nextToken();
		
				// Keys match without regard to case and must match exactly; unknown names are
				// skipped without error.
				if (name.compareToIgnoreCase("Rasterizer_plotType") == 0) {				
				     rasterizer_plotType = Integer.parseInt(str);
                     
				} else if (name.compareToIgnoreCase("Rasterizer_clipping_factor") == 0) {
					 rasterizer_clipping_factor = Float.parseFloat(str);
                     
				} else if (name.compareToIgnoreCase("Rasterizer_decimation_spacing") == 0) {
					 rasterizer_decimation_spacing = Double.parseDouble(str);
                     
				} else if (name.compareToIgnoreCase("AGC_units") == 0) {
					 agc_units = Integer.parseInt(str);
					
				} else if (name.compareToIgnoreCase("AGC_length") == 0) {
					 agc_length = Double.parseDouble(str);
					
				} else if (name.compareToIgnoreCase("AGC_apply") == 0) {
					 // Any nonzero integer means true; "2" turns AGC on, while a word such as
					 // "true" fails parseInt and ends the load.
					 b = Integer.parseInt(str);
					 if (b == 0) { agc_apply = false; }
					 else { agc_apply = true; }
					
				} else if (name.compareToIgnoreCase("Normalization_scale") == 0) {
					 normalization_scale = Float.parseFloat(str);
                     
				} else if (name.compareToIgnoreCase("Normalization_type") == 0) {
					 normalization_type = Integer.parseInt(str);
                     
				} else if (name.compareToIgnoreCase("Normalization_minLimit") == 0) {
					 normalization_minLimit = Float.parseFloat(str);
                     
				} else if (name.compareToIgnoreCase("Normalization_maxLimit") == 0) {
					 normalization_maxLimit = Float.parseFloat(str);
                    
				} else if (name.compareToIgnoreCase("Interpolation_type") == 0) {
					 interpolation_type = Integer.parseInt(str);
                     
				} else if (name.compareToIgnoreCase("Transformation_tracesPerInch") == 0) {
					transformation_tracesPerInch = Double.parseDouble(str);
                    
				} else if (name.compareToIgnoreCase("Transformation_inchesPerSecond") == 0) {
					transformation_inchesPerSecond = Double.parseDouble(str);
                    
				} else if (name.compareToIgnoreCase("Transformation_constantTraceSpacing") == 0) {
					// Same rule as AGC_apply: 0 gives false and any other integer gives true.
					b = Integer.parseInt(str);
	 				if (b == 0) { transformation_constantTraceSpacing = false;
					} else { transformation_constantTraceSpacing = true; }
                    
				} else if (name.compareToIgnoreCase("Transformation_inchesPerSecond_H") == 0) {
					transformation_inchesPerSecond_H = Double.parseDouble(str);
                    
				} else if (name.compareToIgnoreCase("Transformation_tracesPerInch_V") == 0) {
					transformation_tracesPerInch_V = Double.parseDouble(str);
					
				} else if (name.compareToIgnoreCase("Transformation_tracesPerInch_V2") == 0) {
					transformation_tracesPerInch_V2 = Double.parseDouble(str);
					
				} else if (name.compareToIgnoreCase("SlideWindow") == 0) {
					slideWindow = Float.parseFloat(str);
					
				} else if (name.compareToIgnoreCase("VT_OnOffModel") == 0) {
					vtOnOffModel = Integer.parseInt(str);
					
				} else if (name.compareToIgnoreCase("VX_OnOffModel") == 0) {
					vxOnOffModel = Integer.parseInt(str);
					
				} else if (name.compareToIgnoreCase("TraceMaximumVXVT") == 0) {
					traceMaximumVXVT = Integer.parseInt(str);
					
				} else if (name.compareToIgnoreCase("MinColor_H") == 0) {
					minColorVelocity_vx = Float.parseFloat(str);
					
				} else if (name.compareToIgnoreCase("MaxColor_H") == 0) {
					maxColorVelocity_vx = Float.parseFloat(str);
					
				} else if (name.compareToIgnoreCase("MinColor_V") == 0) {
					minColorVelocity_vt = Float.parseFloat(str);
					
				} else if (name.compareToIgnoreCase("MaxColor_V") == 0) {
					maxColorVelocity_vt = Float.parseFloat(str);
					
				} else if (name.compareToIgnoreCase("WindowWidth2") == 0) {
					windowWidth2 = Double.parseDouble(str);
                    // Values above 1 are clamped to exactly 1, so 1.0 itself is kept.
                    if (windowWidth2 > 1) { windowWidth2 = 1; }
                    
				} else if (name.compareToIgnoreCase("WindowWidth") == 0) {
					windowWidth = Double.parseDouble(str);
                    // Unlike WindowWidth2, a value of 1 or more is replaced by 0.65 instead of
                    // being clamped; for example, 1.2 becomes 0.65. Note that 0.65 differs from
                    // the field default of 0.75.
                    if (windowWidth >= 1) { windowWidth = 0.65; }
                    
				} else if (name.compareToIgnoreCase("WindowHeight") == 0) {
					windowHeight = Double.parseDouble(str);
                    // A height of 1 or more falls back to 0.7, the same as the field default.
                    if (windowHeight >= 1) { windowHeight = 0.7; }
                    
				} else if (name.compareToIgnoreCase("SliceLineColor") == 0) {
					// Color lines carry three integer tokens, red, green and blue, in that order;
					// the value token already read is red. Missing tokens, or components outside 0
					// to 255 that the Color constructor rejects, throw and end the load.
					r = Integer.parseInt(str);
                    str = st.nextToken();
                    g = Integer.parseInt(str);
                    str = st.nextToken();
                    b = Integer.parseInt(str);
					sliceLineColor = new Color(r, g, b);
					
				} else if (name.compareToIgnoreCase("StrandColor") == 0) {
					r = Integer.parseInt(str);
                    str = st.nextToken();
                    g = Integer.parseInt(str);
                    str = st.nextToken();
                    b = Integer.parseInt(str);
					strandColor = new Color(r, g, b);
					
				} else if (name.compareToIgnoreCase("PickLineColor") == 0) {
					r = Integer.parseInt(str);
                    str = st.nextToken();
                    g = Integer.parseInt(str);
                    str = st.nextToken();
                    b = Integer.parseInt(str);
					pickLineColor = new Color(r, g, b);
					
				} else if (name.compareToIgnoreCase("MouseLineColor") == 0) {
					r = Integer.parseInt(str);
                    str = st.nextToken();
                    g = Integer.parseInt(str);
                    str = st.nextToken();
                    b = Integer.parseInt(str);
					mouseLineColor = new Color(r, g, b);
					
				} else if (name.compareToIgnoreCase("VelocityLineColor") == 0) {
					r = Integer.parseInt(str);
                    str = st.nextToken();
                    g = Integer.parseInt(str);
                    str = st.nextToken();
                    b = Integer.parseInt(str);
					velocityLineColor = new Color(r, g, b);
					
				} else if (name.compareToIgnoreCase("MarkColor") == 0) {
					r = Integer.parseInt(str);
                    str = st.nextToken();
                    g = Integer.parseInt(str);
                    str = st.nextToken();
                    b = Integer.parseInt(str);
					markColor = new Color(r, g, b);
					
				} else if (name.compareToIgnoreCase("LineThickness") == 0) {
					 lineThickness = Integer.parseInt(str);
					
				} else if (name.compareToIgnoreCase("SliceLineThickness") == 0) {
					 sliceLineThickness = Integer.parseInt(str);
					
				} else if (name.compareToIgnoreCase("PickLineThickness") == 0) {
					 pickLineThickness = Integer.parseInt(str);
					
				} else if (name.compareToIgnoreCase("MouseLineThickness") == 0) {
					 mouseLineThickness = Integer.parseInt(str);
					
				} else if (name.compareToIgnoreCase("MarkSize") == 0) {
					 markSize = Integer.parseInt(str);
					
				} else if (name.compareToIgnoreCase("SegyType") == 0) {
					 segyType = Integer.parseInt(str);
				
				} else if (name.compareToIgnoreCase("LineSmoothPoints") == 0) {
					lineSmoothPoints = Integer.parseInt(str);
					
				} else if (name.compareToIgnoreCase("ModelSmoothPointsX") == 0) {
					modelSmoothPointsX = Integer.parseInt(str);
					
				} else if (name.compareToIgnoreCase("ModelSmoothPointsZ") == 0) {
					modelSmoothPointsZ = Integer.parseInt(str);
					
				} else if (name.compareToIgnoreCase("ITime") == 0) {
					itime = Float.parseFloat(str);
					
				} else if (name.compareToIgnoreCase("ITrace") == 0) {
					itrace = Integer.parseInt(str);
					
				} else if (name.compareToIgnoreCase("DTime") == 0) {
					dtime = Float.parseFloat(str);
					
				} else if (name.compareToIgnoreCase("DTrace") == 0) {
					dtrace = Integer.parseInt(str);
				
				} else if (name.compareToIgnoreCase("GatherCorrectionPriority") == 0) {
					gatherCorrectionPriority = Integer.parseInt(str);
					
				}
			}   // while 
			reader.close();
			// The flag becomes true only after every line has parsed.
			loadingParameterOK = true;
			return true;
		} catch (Exception e) {
			// Any failure leaves fields set from earlier lines with their new values; settings are
			// not rolled back to their defaults.
			loadingParameterOK = false;
			return false;
		} 
    }
    
    
	/** 
	 *  Save the new value of the parameters
	 */
	public void save() {
		// With no path from an earlier load, nothing is saved, and the call returns silently.
		if (fileName == null) { return; }

		try {
			// Opening the stream truncates the existing file, so the file holds only what this
			// method writes.
			FileOutputStream fostr = new FileOutputStream(fileName);
			PrintWriter out = new PrintWriter(fostr);
			
			// Two spaces separate each key from its value; load's StringTokenizer splits on any
			// whitespace, so every line written here parses back under the same key.
			out.println("Rasterizer_plotType  " + rasterizer_plotType);
			out.println("Rasterizer_clipping_factor  " + rasterizer_clipping_factor);
			out.println("Rasterizer_decimation_spacing  " + rasterizer_decimation_spacing);
			out.println("AGC_units  " + agc_units);
			out.println("AGC_length  " + agc_length);
			// Booleans are written as 1 or 0 to match the integer parsing in load.
			if (agc_apply) { out.println("AGC_apply  1");
			} else { out.println("AGC_apply  0"); }
			out.println("Normalization_scale  " + normalization_scale);
			out.println("Normalization_type  " + normalization_type);
			out.println("Normalization_minLimit  " + normalization_minLimit);
			out.println("Normalization_maxLimit  " + normalization_maxLimit);
			out.println("Interpolation_type  " + interpolation_type);
			out.println("Transformation_tracesPerInch  " + transformation_tracesPerInch);
			out.println("Transformation_inchesPerSecond  " + transformation_inchesPerSecond);
			if (transformation_constantTraceSpacing) { out.println("Transformation_constantTraceSpacing  1");
			} else { out.println("Transformation_constantTraceSpacing  0"); }
			
			out.println("Transformation_inchesPerSecond_H  " + transformation_inchesPerSecond_H);
			out.println("Transformation_tracesPerInch_V  " + transformation_tracesPerInch_V);
			out.println("Transformation_tracesPerInch_V2  " + transformation_tracesPerInch_V2);
			
			out.println("SlideWindow  " + slideWindow);
			out.println("VT_OnOffModel  " + vtOnOffModel);
			out.println("VX_OnOffModel  " + vxOnOffModel);
			out.println("TraceMaximumVXVT  " + traceMaximumVXVT);

			out.println("MinColor_H  " + minColorVelocity_vx);
			out.println("MaxColor_H  " + maxColorVelocity_vx);
			out.println("MinColor_V  " + minColorVelocity_vt);
			out.println("MaxColor_V  " + maxColorVelocity_vt);
			// A windowWidth of 1 or more is saved as is, but it reloads as 0.65 because of the
			// check in load.
			out.println("WindowWidth  " + windowWidth);
			out.println("WindowHeight  " + windowHeight);
			out.println("WindowWidth2  " + windowWidth2);

			// Only red, green and blue are written, so any alpha in these colors is lost and
			// reloads as opaque.
			out.println("SliceLineColor  " + sliceLineColor.getRed() + "  " + sliceLineColor.getGreen() + "  " + sliceLineColor.getBlue());
			out.println("StrandColor  " + strandColor.getRed() + "  " + strandColor.getGreen() + "  " + strandColor.getBlue());
			out.println("PickLineColor  " + pickLineColor.getRed() + "  " + pickLineColor.getGreen() + "  " + pickLineColor.getBlue());			
			out.println("MouseLineColor  " + mouseLineColor.getRed() + "  " + mouseLineColor.getGreen() + "  " + mouseLineColor.getBlue());
			out.println("VelocityLineColor  " + velocityLineColor.getRed() + "  " + velocityLineColor.getGreen() + "  " + velocityLineColor.getBlue());
			out.println("MarkColor  " + markColor.getRed() + "  " + markColor.getGreen() + "  " + markColor.getBlue());
			
			out.println("LineThickness  " + lineThickness);
			out.println("SliceLineThickness  " + sliceLineThickness);
			out.println("PickLineThickness  " + pickLineThickness);
			out.println("MouseLineThickness  " + mouseLineThickness);
			out.println("MarkSize  " + markSize);
			out.println("LineSmoothPoints  " + lineSmoothPoints);
			out.println("ModelSmoothPointsX  " + modelSmoothPointsX);
			out.println("ModelSmoothPointsZ  " + modelSmoothPointsZ);
			
			out.println("ITime  " + itime);
			out.println("ITrace  " + itrace);
			out.println("DTime  " + dtime);
			out.println("DTrace  " + dtrace);
			out.println("SegyType  " + segyType);
            out.println("GatherCorrectionPriority  " + gatherCorrectionPriority);
            
			// Flushing before close pushes buffered lines to the file; I/O errors are caught and
			// ignored, and the caller gets no sign that the save failed.
			out.flush();
			out.close();
			fostr.close();
		} catch (Exception e) { }
    }

	
	/** 
 	 * Set the initial panel size (horizontal and vertical scrollbar sizes)
	 * This is the panel to draw the segy image
	 */ 
    public void setParameters(int ns, int nr, int nt, float dt, int frameW, int frameH) {		
    	// dot per inch on the screen
        int dot_inch = Toolkit.getDefaultToolkit().getScreenResolution();
		
        // Horizontal
        transformation_tracesPerInch = (nr)/((0.6*frameW)/dot_inch);
        // Fits the record length dt*nt into 55% of the frame height. For example, frameH=1000 at
        // 96 dpi gives about 5.73 inches; with dt=0.004 and nt=1000 (4 s) that is about 1.43
        // inches per second. A zero dt*nt makes the quotient infinite, and this value has no
        // clamp.
        transformation_inchesPerSecond = ((0.55*frameH)/dot_inch)/(dt*nt);
        // At least one trace per inch, so a few traces on a wide frame do not give a fraction
        // below 1.
        if (transformation_tracesPerInch < 1) { transformation_tracesPerInch = 1; }
        
        // Vertical
        transformation_inchesPerSecond_H = ((0.15*frameH)/dot_inch)/(dt*ns);
        if (transformation_inchesPerSecond_H < 0.1) { transformation_inchesPerSecond_H = 0.1; }
        // Also uses 15% of the frame width and the ns count; values below one trace per inch are
        // raised to 1.
        transformation_tracesPerInch_V = (ns)/((0.15*frameW)/dot_inch);
        if (transformation_tracesPerInch_V < 1) { transformation_tracesPerInch_V = 1; }
    }



}
