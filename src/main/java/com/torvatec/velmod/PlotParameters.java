/*
 * Holds display settings for a seismic and velocity plot in public fields, and reads and writes
 * them as a plain-text file of name-value lines. The constructor that takes a file name calls
 * load, which overwrites only the fields whose keys appear in the file and then looks for a
 * sibling colour-map file. save writes every persisted field back to the same path and then writes
 * the colour map beside it. The colour-map path is derived from fileName by swapping ".parm" for
 * ".color", so both files travel together. Callers change the fields directly between load and
 * save; nothing else guards them.
 */
package com.torvatec.velmod;

import com.quavilio.jgeo.seismic.pipeline.cgColorMap;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

//==============================================================================================

public class PlotParameters
{
  /**
   * Each field keeps the default shown here unless load finds its key in the file, so a missing or
   * partial file still yields a usable set of values.
   */
  public int rasterizer_plotType         = 16;
  public float rasterizer_clipping_factor = 1.0f;
  public double rasterizer_decimation_spacing = 1.0;

  public int agc_units = 1;
  public double agc_length = 250.0;
  /**
   * Stored in the file as the integer 0 or 1 rather than as true or false.
   */
  public boolean agc_apply = false; 

  public float normalization_scale = 8.0f;
  public int normalization_type	   = 4;
  /**
   * Read and written with Float.parseFloat and Float's string form, so a value such as -442.0
   * comes back unchanged.
   */
  public float normalization_minLimit= -442.0f;
  public float normalization_maxLimit= 412.75f;

  public int interpolation_type = 0;

  public double transformation_tracesPerInch = 50.0;
  public double transformation_inchesPerSecond = 2.0;
  /**
   * Stored as 0 or 1 in the file, like agc_apply.
   */
  public boolean transformation_constantTraceSpacing = true;
  /**
   * Not part of the parameter file; it lives in the sibling ".color" file. It stays null until
   * loadColor finds that file, and saveColor writes nothing while it is null.
   */
  public cgColorMap colorMap;

  /**
   * These three scroll values and traceMaximum's neighbours differ in one way: the scroll values
   * have no key in save or load, so each new instance starts from these defaults.
   */
  public int scrollType = 1;
  public int hscrollValue = 0;
  public int vscrollValue = 0;

  public float slideWindow = 50.0f;
  public float shiftWindow = 0.0f;

  public int traceMaximum  = 1;
 
  /**
   * save writes this value, but load skips its key, so a freshly loaded instance always has 1.0
   * here.
   */
  public float velocityPanelScale = 1.0f;

  public int transparency = 150;

   /**
    * load clamps both window fractions into the range 0.0 to 1.0; a value assigned directly to the
    * field is not clamped.
    */
   public double windowWidth = 0.7;
   public double windowHeight = 0.7;

   public int lineSmoothPoints = 2;
   public int modelSmoothPointsX = 10;
   public int modelSmoothPointsZ = 10;

   /**
    * Each colour is persisted as three integers for red, green and blue, so any alpha in a Color
    * assigned here is lost on a save and reload.
    */
   public Color strandColor = Color.white;
   public Color objectColor = Color.gray;
   public Color phantomColor = Color.green;
   public Color faultColor = Color.gray.darker();
   public Color sliceLineColor = Color.red;
   public Color xLocationLineColor = Color.red;
   public Color selectedLineColor = Color.blue;
   public Color shiftLineColor = Color.cyan;
   public Color tempLineColor = Color.black;
   public Color markColor = Color.blue;
   public Color mouseLineColor = Color.lightGray;
   public Color velocityPanelColor = Color.green.darker();
   public Color scrollLineColor = Color.gray;
   public Color velocityPointColor = Color.black;


   public int sliceLineThickness = 1;
   /**
    * A thickness of 0 is a legal stored value; load passes any integer through without a range
    * check.
    */
   public int xLocationLineThickness = 0;
   public int lineThickness = 2;
   public int objectThickness = 2;
   public int faultThickness = 2;
   public int phantomThickness = 1;
   public int selectedLineThickness = 2;
   public int shiftLineThickness = 4;
   public int tempLineThickness = 2;
   public int markThickness = 2;
   public int mouseLineThickness = 1;
   public int scrollLineThickness = 1;
   public int velocityPointThickness = 4;
   
   public int wellVelocityWidth = 10;

   public float segyTraceScale = 1.0f;
   public Color segyTraceColor = Color.black;
   public int segyTraceType = 1;

   public int lineColorType = 1;

   /**
    * Persisted under the key "ColorBarType", not under its own name.
    */
   public int colorModel = 0;
   public int colorbarOnOff = 1;
   /**
    * The four axis flags share one file line, written and read in the order N, S, E, W.
    */
   public int axisOnOffN = 0;
   public int axisOnOffS = 0;
   public int axisOnOffW = 0;
   public int axisOnOffE = 0;

   /**
    * Path of the parameter file. While it is null, load and save both return at once, and the
    * colour-map path is built from this value.
    */
   public String fileName;

//==========================================================================================

   public PlotParameters() {   }

   /**
    * Storing the name before calling load matters, because load and loadColor both read fileName.
    */
   public PlotParameters(String fileName)
   {
     this.fileName = fileName;
     load();
   }

//-----------------------------------------------------------------------------------------

   private void load()
   {
     // Covers the no-argument constructor path, where fileName is still null.
     if(fileName == null) return;

     File file = new File(fileName);
     // A missing, unreadable or directory path leaves every field at its default and colorMap
     // null.
     if(!file.exists() || !file.canRead() || file.isDirectory()) return;


     // Any exception inside this block is caught below and ends loading silently. Fields set by
     // earlier lines keep their new values, and loadColor is skipped.
     try (BufferedReader br = new BufferedReader(new FileReader(file)))
     {
       String line = null;
       String name, data;
       int r, g, b, itmp;

       // Reads to end of file; lines may appear in any order because each is matched by its key
       // alone.
       while( (line = br.readLine()) != null)
       {
         // Splits on the default whitespace delimiters, so the double spaces save writes between
         // tokens, and any tabs, are both accepted.
         StringTokenizer st = new StringTokenizer(line);
         // A blank line or a line with only a name has fewer than two tokens, so nextToken throws
         // NoSuchElementException. That ends the loop through the catch below.
         name = st.nextToken();
         data = st.nextToken();

         // Keys match case-insensitively, so "agc_apply" and "AGC_APPLY" both hit the right
         // branch. An unknown key falls through every branch and the line is ignored. If a key
         // appears twice, the later line wins.
         if( name.compareToIgnoreCase("Rasterizer_plotType") == 0 )
         {
           rasterizer_plotType = Integer.parseInt(data);
         }
	 else if( name.compareToIgnoreCase("Rasterizer_clipping_factor") == 0 )
         {
           rasterizer_clipping_factor = Float.parseFloat(data);
         }
	 else if( name.compareToIgnoreCase("Rasterizer_decimation_spacing") == 0 )
         {
           rasterizer_decimation_spacing = Double.parseDouble(data);
         }
         else if ( name.compareToIgnoreCase("AGC_units") == 0 )
         {
           agc_units = Integer.parseInt(data);
         }
         else if( name.compareToIgnoreCase("AGC_length") == 0 )
         {
           agc_length = Double.parseDouble(data);
         }
         else if( name.compareToIgnoreCase("AGC_apply") == 0 )
         {
           itmp = Integer.parseInt(data);
           // Any nonzero integer counts as true; for example "AGC_apply 2" sets the flag. A
           // non-integer such as "true" makes parseInt throw and stops the load.
           if(itmp == 0) agc_apply = false; else agc_apply = true;
         }
         else if( name.compareToIgnoreCase("Normalization_scale") == 0 )
         {
           normalization_scale = Float.parseFloat(data);
         }
         else if( name.compareToIgnoreCase("Normalization_type") == 0 )
         {
           normalization_type = Integer.parseInt(data);
         }
         else if( name.compareToIgnoreCase("Normalization_minLimit") == 0 )
         {
           normalization_minLimit = Float.parseFloat(data);
         }
         else if( name.compareToIgnoreCase("Normalization_maxLimit") == 0 )
         {
           normalization_maxLimit = Float.parseFloat(data);
         }
	 else if( name.compareToIgnoreCase("Interpolation_type") == 0 )
         {
           interpolation_type = Integer.parseInt(data);
         }
         else if( name.compareToIgnoreCase("Transformation_tracesPerInch") == 0 )
         {
           transformation_tracesPerInch = Double.parseDouble(data);
         }
         else if( name.compareToIgnoreCase("Transformation_inchesPerSecond") == 0 )
         {
           transformation_inchesPerSecond = Double.parseDouble(data);
         }
         else if( name.compareToIgnoreCase("Transformation_constantTraceSpacing") == 0 )
         {
           itmp = Integer.parseInt(data);
           if(itmp == 0) transformation_constantTraceSpacing = false;
           else transformation_constantTraceSpacing = true;
         }
	 else if( name.compareToIgnoreCase("SlideWindow") == 0 )
         {
           slideWindow = Float.parseFloat(data);
         }
	 else if( name.compareToIgnoreCase("ShiftWindow") == 0 )
         {
           shiftWindow = Float.parseFloat(data);
         }
	 else if( name.compareToIgnoreCase("TraceMaximum") == 0 )
         {
           traceMaximum = Integer.parseInt(data);
         }
	 else if( name.compareToIgnoreCase("WindowWidth") == 0 )
         {
           windowWidth = Double.parseDouble(data);
           // For example, "WindowWidth 1.3" becomes 1.0 and "-0.2" becomes 0.0. A value inside the
           // range, such as 0.7, is kept as is.
           if(windowWidth < 0.0) windowWidth = 0.0;
           else if(windowWidth > 1.0) windowWidth = 1.0;
         }
	 else if( name.compareToIgnoreCase("WindowHeight") == 0 )
         {
           windowHeight = Double.parseDouble(data);
           if(windowHeight < 0.0) windowHeight = 0.0;
           else if(windowHeight > 1.0) windowHeight = 1.0;
         }
	 else if( name.compareToIgnoreCase("LineSmoothPoints") == 0 )
         {
           lineSmoothPoints = Integer.parseInt(data);
         }
	 else if( name.compareToIgnoreCase("ModelSmoothPointsX") == 0 )
         {
           modelSmoothPointsX = Integer.parseInt(data);
         }
	 else if( name.compareToIgnoreCase("ModelSmoothPointsZ") == 0 )
         {
           modelSmoothPointsZ = Integer.parseInt(data);
         }
	 else if( name.compareToIgnoreCase("Transparency") == 0 )
         {
           transparency = Integer.parseInt(data);
         }
         else if( name.compareToIgnoreCase("SliceLineColor") == 0 )
         {
           // A colour line carries three integers after the name, for example "SliceLineColor 255
           // 0 0". The first one is already in data, and the next two are pulled from the same
           // tokenizer.
           r = Integer.parseInt(data);
           data = st.nextToken(); g = Integer.parseInt(data);
           data = st.nextToken(); b = Integer.parseInt(data);
           // Color's constructor throws IllegalArgumentException for a component outside 0 to 255.
           // That exception lands in the catch and ends loading.
           sliceLineColor = new Color(r, g, b);
         }
         else if( name.compareToIgnoreCase("StrandColor") == 0 )
         {
           r = Integer.parseInt(data);
           data = st.nextToken(); g = Integer.parseInt(data);
           data = st.nextToken(); b = Integer.parseInt(data);
           strandColor = new Color(r, g, b);
         }
         else if( name.compareToIgnoreCase("ObjectColor") == 0 )
         {
           r = Integer.parseInt(data);
           data = st.nextToken(); g = Integer.parseInt(data);
           data = st.nextToken(); b = Integer.parseInt(data);
           objectColor = new Color(r, g, b);
         }
         else if( name.compareToIgnoreCase("PhantomColor") == 0 )
         {
           r = Integer.parseInt(data);
           data = st.nextToken(); g = Integer.parseInt(data);
           data = st.nextToken(); b = Integer.parseInt(data);
           phantomColor = new Color(r, g, b);
         }
         else if( name.compareToIgnoreCase("FaultColor") == 0 )
         {
           r = Integer.parseInt(data);
           data = st.nextToken(); g = Integer.parseInt(data);
           data = st.nextToken(); b = Integer.parseInt(data);
           faultColor = new Color(r, g, b);
         }
         else if( name.compareToIgnoreCase("SelectedLineColor") == 0 )
         {
           r = Integer.parseInt(data);
           data = st.nextToken(); g = Integer.parseInt(data);
           data = st.nextToken(); b = Integer.parseInt(data);
           selectedLineColor = new Color(r, g, b);
         }
         else if( name.compareToIgnoreCase("TempLineColor") == 0 )
         {
           r = Integer.parseInt(data);
           data = st.nextToken(); g = Integer.parseInt(data);
           data = st.nextToken(); b = Integer.parseInt(data);
           tempLineColor = new Color(r, g, b);
         }
         else if( name.compareToIgnoreCase("MarkColor") == 0 )
         {
           r = Integer.parseInt(data);
           data = st.nextToken(); g = Integer.parseInt(data);
           data = st.nextToken(); b = Integer.parseInt(data);
           markColor = new Color(r, g, b);
         }
         else if( name.compareToIgnoreCase("MouseLineColor") == 0 )
         {
           r = Integer.parseInt(data);
           data = st.nextToken(); g = Integer.parseInt(data);
           data = st.nextToken(); b = Integer.parseInt(data);
           mouseLineColor = new Color(r, g, b);
         }
         else if( name.compareToIgnoreCase("VelocityPanelColor") == 0 )
         {
           r = Integer.parseInt(data);
           data = st.nextToken(); g = Integer.parseInt(data);
           data = st.nextToken(); b = Integer.parseInt(data);
           velocityPanelColor = new Color(r, g, b);
         }
         else if( name.compareToIgnoreCase("XLocationLineColor") == 0 )
         {
           r = Integer.parseInt(data);
           data = st.nextToken(); g = Integer.parseInt(data);
           data = st.nextToken(); b = Integer.parseInt(data);
           xLocationLineColor = new Color(r, g, b);
         }
         else if( name.compareToIgnoreCase("ShiftLineColor") == 0 )
         {
           r = Integer.parseInt(data);
           data = st.nextToken(); g = Integer.parseInt(data);
           data = st.nextToken(); b = Integer.parseInt(data);
           shiftLineColor = new Color(r, g, b);
         }
         else if( name.compareToIgnoreCase("ScrollLineColor") == 0 )
         {
           r = Integer.parseInt(data);
           data = st.nextToken(); g = Integer.parseInt(data);
           data = st.nextToken(); b = Integer.parseInt(data);
           scrollLineColor = new Color(r, g, b);
         }
         else if( name.compareToIgnoreCase("VelocityPointColor") == 0 )
         {
           r = Integer.parseInt(data);
           data = st.nextToken(); g = Integer.parseInt(data);
           data = st.nextToken(); b = Integer.parseInt(data);
           velocityPointColor = new Color(r, g, b);
         }
         else if( name.compareToIgnoreCase("LineThickness") == 0 )
         {
           lineThickness = Integer.parseInt(data);
         }
         else if( name.compareToIgnoreCase("ObjectThickness") == 0 )
         {
           objectThickness = Integer.parseInt(data);
         }
         else if( name.compareToIgnoreCase("PhantomThickness") == 0 )
         {
           phantomThickness = Integer.parseInt(data);
         }
         else if( name.compareToIgnoreCase("FaultThickness") == 0 )
         {
           faultThickness = Integer.parseInt(data);
         }
         else if( name.compareToIgnoreCase("SliceLineThickness") == 0 )
         {
           sliceLineThickness = Integer.parseInt(data);
         }
         else if( name.compareToIgnoreCase("XLocationLineThickness") == 0 )
         {
           xLocationLineThickness = Integer.parseInt(data);
         }
         else if( name.compareToIgnoreCase("ShiftLineThickness") == 0 )
         {
           shiftLineThickness = Integer.parseInt(data);
         }
         else if( name.compareToIgnoreCase("SelectedLineThickness") == 0 )
         {
           selectedLineThickness = Integer.parseInt(data);
         }
         else if( name.compareToIgnoreCase("TempLineThickness") == 0 )
         {
           tempLineThickness = Integer.parseInt(data);
         }
         else if( name.compareToIgnoreCase("MarkThickness") == 0 )
         {
           markThickness = Integer.parseInt(data);
         }
         else if( name.compareToIgnoreCase("MouseLineThickness") == 0 )
         {
           mouseLineThickness = Integer.parseInt(data);
         }
         else if( name.compareToIgnoreCase("ScrollLineThickness") == 0 )
         {
           scrollLineThickness = Integer.parseInt(data);
         }

         else if( name.compareToIgnoreCase("VelocityPointThickness") == 0 )
         {
           velocityPointThickness = Integer.parseInt(data);
         }
         else if( name.compareToIgnoreCase("ColorBarOnOff") == 0 )
         {
           colorbarOnOff = Integer.parseInt(data);
         }
	 else if( name.compareToIgnoreCase("ColorBarType") == 0 )
         {
           colorModel = Integer.parseInt(data);
         }
	 else if( name.compareToIgnoreCase("AxisOnOff") == 0 )
         {
           // Expects four integers on the line in N, S, E, W order, which matches what save
           // writes. A line with fewer tokens throws after assigning the flags read so far.
           axisOnOffN = Integer.parseInt(data);
	   data = st.nextToken();
           axisOnOffS = Integer.parseInt(data);
	   data = st.nextToken();
           axisOnOffE = Integer.parseInt(data);
	   data = st.nextToken();
           axisOnOffW = Integer.parseInt(data);
         }
         else if( name.compareToIgnoreCase("SegyTraceColor") == 0 )
         {
           r = Integer.parseInt(data);
           data = st.nextToken(); g = Integer.parseInt(data);
           data = st.nextToken(); b = Integer.parseInt(data);
           segyTraceColor = new Color(r, g, b);
         }
         else if( name.compareToIgnoreCase("SegyTraceScale") == 0 )
         {
           segyTraceScale = Float.parseFloat(data);
         }
         else if( name.compareToIgnoreCase("SegyTraceType") == 0 )
         {
           segyTraceType = Integer.parseInt(data);
         }
         else if( name.compareToIgnoreCase("VelocityPanelScale") == 0 )
         {
           // saved, but not read back
         }
         else if( name.compareToIgnoreCase("WellVelocityWidth") == 0 )
         {
           wellVelocityWidth = Integer.parseInt(data);
         }
         else if( name.compareToIgnoreCase("LineColorType") == 0 )
         {
           lineColorType = Integer.parseInt(data);
         }

       }

       // The reader is closed here, before the colour file is opened. The automatic close at the
       // end of the try block then has no further effect on a closed BufferedReader.
       br.close();

       // Reached only when every line parsed without an exception. A file that fails partway keeps
       // whatever colorMap was set before.
       loadColor();
     }
     catch(Exception e){}
   }

//-------------------------------------------------------------------------------------------

   public void save()
   {
     // Without a path nothing is written. An instance made with the no-argument constructor must
     // have fileName assigned first.
     if(fileName == null) return;
     try
     {
         // Opening the stream truncates any existing file at this path, so each save replaces the
         // whole file rather than merging with it.
         FileOutputStream fos = new FileOutputStream(fileName);
         PrintWriter pw = new PrintWriter(fos);

         // Each line is the key, two spaces, then the value's default string form. load splits on
         // any whitespace, so the exact spacing does not matter when the file is read back.
         pw.println("Rasterizer_plotType  " + rasterizer_plotType);
         pw.println("Rasterizer_clipping_factor  " + rasterizer_clipping_factor);
	 pw.println("Rasterizer_decimation_spacing  " + rasterizer_decimation_spacing);
	 pw.println("AGC_units  " + agc_units);
	 pw.println("AGC_length  " + agc_length);
         // Written as 0 or 1 to match the integer parse in load.
         if(agc_apply) pw.println("AGC_apply  1"); else pw.println("AGC_apply  0");
         pw.println("Normalization_scale  " + normalization_scale);
         pw.println("Normalization_type  " + normalization_type);
         pw.println("Normalization_minLimit  " + normalization_minLimit);
         pw.println("Normalization_maxLimit  " + normalization_maxLimit);
	 pw.println("Interpolation_type  " + interpolation_type);
         pw.println("Transformation_tracesPerInch  " + transformation_tracesPerInch);
         pw.println("Transformation_inchesPerSecond  " + transformation_inchesPerSecond);
         if(transformation_constantTraceSpacing) pw.println("Transformation_constantTraceSpacing  1");
         else pw.println("Transformation_constantTraceSpacing  0");
         pw.println("SlideWindow  " + slideWindow);
         pw.println("ShiftWindow  " + shiftWindow);
         pw.println("TraceMaximum  " + traceMaximum);
         // Written for completeness, but load ignores this key.
         pw.println("VelocityPanelScale  " + velocityPanelScale);
         pw.println("WindowWidth  " + windowWidth);
         pw.println("WindowHeight  " + windowHeight);
         pw.println("LineSmoothPoints  " + lineSmoothPoints);
         pw.println("ModelSmoothPointsX  " + modelSmoothPointsX);
         pw.println("ModelSmoothPointsZ  " + modelSmoothPointsZ);
         pw.println("Transparency  " + transparency);
         pw.println("LineColorType  " + lineColorType);
         // Writes only red, green and blue as decimal integers, for example "SliceLineColor  255
         // 0  0".
         pw.println("SliceLineColor  " + sliceLineColor.getRed() + "  " + sliceLineColor.getGreen() + "  " + sliceLineColor.getBlue());
         pw.println("StrandColor  " + strandColor.getRed() + "  " + strandColor.getGreen() + "  " + strandColor.getBlue());
         pw.println("ObjectColor  " + objectColor.getRed() + "  " + objectColor.getGreen() + "  " + objectColor.getBlue());
         pw.println("PhantomColor  " + phantomColor.getRed() + "  " + phantomColor.getGreen() + "  " + phantomColor.getBlue());
         pw.println("FaultColor  " + faultColor.getRed() + "  " + faultColor.getGreen() + "  " + faultColor.getBlue());
         pw.println("SelectedLineColor  " + selectedLineColor.getRed() + "  " + selectedLineColor.getGreen() + "  " + selectedLineColor.getBlue());
         pw.println("TempLineColor  " + tempLineColor.getRed() + "  " + tempLineColor.getGreen() + "  " + tempLineColor.getBlue());
         pw.println("MarkColor  " + markColor.getRed() + "  " + markColor.getGreen() + "  " + markColor.getBlue());
         pw.println("MouseLineColor  " + mouseLineColor.getRed() + "  " + mouseLineColor.getGreen() + "  " + mouseLineColor.getBlue());
         pw.println("VelocityPanelColor  " + velocityPanelColor.getRed() + "  " + velocityPanelColor.getGreen() + "  " + velocityPanelColor.getBlue());
         pw.println("SegyTraceColor  " + segyTraceColor.getRed() + "  " + segyTraceColor.getGreen() + "  " + segyTraceColor.getBlue());
         pw.println("XLocationLineColor  " + xLocationLineColor.getRed() + "  " + xLocationLineColor.getGreen() + "  " + xLocationLineColor.getBlue());
         pw.println("ShiftLineColor  " + shiftLineColor.getRed() + "  " + shiftLineColor.getGreen() + "  " + shiftLineColor.getBlue());
         pw.println("ScrollLineColor  " + scrollLineColor.getRed() + "  " + scrollLineColor.getGreen() + "  " + scrollLineColor.getBlue());
         pw.println("VelocityPointColor  " + velocityPointColor.getRed() + "  " + velocityPointColor.getGreen() + "  " + velocityPointColor.getBlue());

         pw.println("SliceLineThickness  " + sliceLineThickness);
         pw.println("LineThickness  " + lineThickness);
         pw.println("ObjectThickness  " + objectThickness);
         pw.println("PhantomThickness  " + phantomThickness);
         pw.println("FaultThickness  " + faultThickness);
         pw.println("SelectedLineThickness  " + selectedLineThickness);
         pw.println("TempLineThickness  " + tempLineThickness);
         pw.println("MarkThickness  " + markThickness);
         pw.println("MouseLineThickness  " + mouseLineThickness);
         pw.println("XLocationLineThickness  " + xLocationLineThickness);
         pw.println("ShiftLineThickness  " + shiftLineThickness);
         pw.println("ScrollLineThickness  " + scrollLineThickness);
         pw.println("VelocityPointThickness  " + velocityPointThickness);
         pw.println("SegyTraceScale  " + segyTraceScale);
         pw.println("SegyTraceType  " + segyTraceType);

         pw.println("WellVelocityWidth  " + wellVelocityWidth);

	 pw.println("ColorBarOnOff  " + colorbarOnOff);
	 pw.println("ColorBarType  " + colorModel);
	 // Single spaces separate the four flags here; load's tokenizer treats them the same as the
	 // double spaces used elsewhere.
	 pw.println("AxisOnOff  " + axisOnOffN+ " " + axisOnOffS + " " + axisOnOffE + " " + axisOnOffW);

         // PrintWriter records write errors instead of throwing them, so the catch below mainly
         // sees failures to open or close the stream, or ones from saveColor.
         pw.flush();
         pw.close();
         fos.close();

         // Runs only after the parameter file is fully written and closed. Any exception thrown by
         // the colour-map save is swallowed by the same catch.
         saveColor();
     } catch(Exception e){}

   } // end of save


 //-------------------------------------------------------------------------------------------

   private void saveColor()
   {
    // With no colour map in memory, nothing is written and any existing ".color" file on disk is
    // left as it was.
    if(colorMap==null) return;

    // String.replace swaps every occurrence of the literal ".parm". For example,
    // "plots/line1.parm" becomes "plots/line1.color".
    String fn = fileName.replace(".parm",".color");
    colorMap.save(new File(fn));
   }

//-------------------------------------------------------------------------------------------

   private void loadColor()
   {
    // Uses the same derivation as saveColor, so a map saved for "a.parm" is found again as
    // "a.color".
    String fn = fileName.replace(".parm",".color");
    File file = new File(fn);
    if(!file.exists() || !file.canRead() || file.isDirectory()) return;

    // Replaces the reference held in colorMap with a new instance built from the file; whatever
    // that constructor throws propagates up into load's catch.
    colorMap = new cgColorMap(file);
   }

//-------------------------------------------------------------------------------------------

}
