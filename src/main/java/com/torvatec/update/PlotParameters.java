/*
 * Holds the display settings for seismic plots and velocity plots, and stores them in a plain text
 * file with one whitespace-separated key and value per line. The String constructor first applies
 * the defaults, then calls load, which overwrites each field whose key appears in the file. save
 * writes the same keys back in a fixed order, so a saved file reloads to the same values.
 * setParameters works out the transformation scale fields from the frame size, the screen
 * resolution and the window fractions. The ok flag is set only after a whole file has been read
 * without an exception.
 */
package com.torvatec.update;

import com.quavilio.jgeo.seismic.pipeline.cgColorMap;

import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

/**
 * Callers read and write the fields directly. The field initializers set the defaults for the
 * display, color and thickness fields, and the no-argument constructor sets the defaults for the
 * rasterizer, AGC, normalization, interpolation and transformation fields.
 */
public class PlotParameters {

   /**
    * Only the String constructor assigns this field. With the no-argument constructor it stays
    * null, so load and save both return at once and do nothing.
    */
   private String fileName;

   public int rasterizer_plotType ;
   public float rasterizer_clipping_factor ;
   public double rasterizer_decimation_spacing ;
   public int agc_units;
   public double agc_length;
   /**
    * Stored in the file as 0 or 1; on load any non-zero integer counts as true.
    */
   public boolean agc_apply;
   public float normalization_scale ;
   public int normalization_type;
   public float normalization_minLimit;
   public float normalization_maxLimit;
   public int interpolation_type;

   public double transformation_tracesPerInch ;
   public double transformation_inchesPerSecond ;
   /**
    * Stored in the file as 0 or 1, in the same way as agc_apply.
    */
   public boolean transformation_constantTraceSpacing ;

// for velocity plot
   public double transformation_inchesPerSecond_H ;
   public double transformation_tracesPerInch_V ;
   public double transformation_tracesPerInch_V2 ;

   /**
    * load and save never touch colorMap, direction, scrollType or the scroll values, so these stay
    * at their initial values across a save and reload.
    */
   public cgColorMap colorMap ;
   public int direction ;
   public int scrollType = 1;
   public int hscrollValue = 0, vscrollValue = 0;
   public float slideWindow = 0.0f;
   public int vtOnOffModel = 1;
   public int vxOnOffModel = 1;
   public int traceMaximumVXVT = 1;
   public int transparency = 100; 
   public double windowWidth = 0.65, windowHeight = 0.7; // fractions of the frame width and height
   /**
    * setParameters uses this to split the width left over after windowWidth (1 - windowWidth)
    * between the V plot and the V2 plot.
    */
   public double windowWidth2 = 0.5;

   /**
    * In the file the vx range is stored under MinColor_H and MaxColor_H, and the vt range under
    * MinColor_V and MaxColor_V.
    */
   public float minColorVelocity_vx = (float) 0.0, maxColorVelocity_vx = (float) 100.0; // vx model
   public float minColorVelocity_vt = (float) 0.0, maxColorVelocity_vt = (float) 100.0; // vt model
   public int lineSmoothPoints = 2;
   public int modelSmoothPointsX = 20, modelSmoothPointsZ = 20;
   public java.awt.Color sliceLineColor = java.awt.Color.red;
   public java.awt.Color strandColor = java.awt.Color.green;
   public java.awt.Color curveLineColor = java.awt.Color.blue;
   public java.awt.Color rv1LineColor = java.awt.Color.pink;
   public java.awt.Color rv2LineColor = java.awt.Color.pink;
   public java.awt.Color tempLineColor = java.awt.Color.black;
   public java.awt.Color markColor = java.awt.Color.blue;
   public java.awt.Color zeroLineColor = java.awt.Color.white;
   public java.awt.Color mouseLineColor = java.awt.Color.lightGray;
   public int sliceLineThickness = 2;
   /**
    * These are written and read under the keys LineThickness, CurveThickness,
    * VelocityLineThickness, TempLineThickness and MarkThickness.
    */
   public int lineThickness = 2, curveThickness = 4, rvLineThickness = 2, tempLineThickness = 2, markThickness = 4;
   public int zeroLineThickness = 2;
   public int mouseLineThickness = 2;
   public int gatherCorrectionPriority = 2;
   public int colorbarOnOff = 0;

   // ok means that parameters have been read already successfully
   public boolean ok = false;

   /**
    * Applies defaults only. fileName stays null, so load and save do nothing for an instance built
    * this way.
    */
   public PlotParameters(){
      // set default values; user can set the new values, later
      rasterizer_plotType = 16 ;
      rasterizer_clipping_factor = 1.0f ;
      rasterizer_decimation_spacing = 1.0 ;

      agc_units = 1;
      agc_length = 250.0;
      agc_apply = false;
      normalization_scale = (float) 8.0 ;
      normalization_type = 0 ;
      normalization_minLimit = (float) -442.0 ;
      normalization_maxLimit = (float) 412.750 ;
      interpolation_type = 0 ;

      transformation_tracesPerInch = 50.0 ;
      transformation_inchesPerSecond = 2.0 ;
      transformation_constantTraceSpacing = true ;
      // for velocity plot
      transformation_inchesPerSecond_H = 10.0 ;
      transformation_tracesPerInch_V = 50.0;
      transformation_tracesPerInch_V2 = 50.0;
   }

   public PlotParameters(String saveFileName) {

      this();
      fileName = saveFileName;
      // Runs after this() so that keys missing from the file keep their default values.
      load();

   }

   /**
    * Reads fileName line by line and assigns the field that matches each key. Values are parsed
    * with the primitive wrapper parse methods.
    */
   public void load() {
      
      if(fileName == null) return;

      File f = new File(fileName);
      // A missing or unreadable file, or a directory, makes load return silently. The defaults
      // stay in place and ok stays false.
      if(!f.exists() || !f.canRead() || f.isDirectory()) return;

      try (BufferedReader br =  new BufferedReader (new FileReader (f))) {
         String line = null;

         while ((line = br.readLine()) != null) {

            // The default delimiters of StringTokenizer split on spaces, tabs and line breaks, so
            // any run of whitespace between key and value is accepted.
            StringTokenizer stk = new StringTokenizer(line);
            // On a blank line nextToken throws NoSuchElementException. The catch below swallows
            // it, so every line after it is skipped and ok stays false.
            String token = stk.nextToken();
            
            // The second token is taken before the key is checked, so a line that holds only a key
            // ends the load, even when the key is unknown.
            String rgbValue = stk.nextToken();
            // Keys match without regard to case and must match whole, so "LineThickness" never
            // matches "SliceLineThickness". Unknown keys fall through every branch and are
            // ignored. If a key appears twice, the later line wins.
            if(token.compareToIgnoreCase("Rasterizer_plotType")==0) {
               rasterizer_plotType = Integer.parseInt(rgbValue);
            }
            else if(token.compareToIgnoreCase("Rasterizer_clipping_factor")==0) {
               rasterizer_clipping_factor = Float.parseFloat(rgbValue);
            }
            else if(token.compareToIgnoreCase("Rasterizer_decimation_spacing")==0) {
               rasterizer_decimation_spacing = Double.parseDouble(rgbValue);
            }
            else if(token.compareToIgnoreCase("AGC_units")==0) {
               agc_units = Integer.parseInt(rgbValue);
            }
            else if(token.compareToIgnoreCase("AGC_length")==0) {
               agc_length = Double.parseDouble(rgbValue);
            }
            else if(token.compareToIgnoreCase("AGC_apply")==0) {
               // Any non-zero value turns AGC on. For example "AGC_apply 2" gives true.
               int value = Integer.parseInt(rgbValue);
               if(value == 0) agc_apply = false;
               else agc_apply = true;
            }

            else if(token.compareToIgnoreCase("Normalization_scale")==0) {
               normalization_scale = Float.parseFloat(rgbValue);
            }
            else if(token.compareToIgnoreCase("Normalization_type")==0) {
               normalization_type = Integer.parseInt(rgbValue);
            }
            else if(token.compareToIgnoreCase("Normalization_minLimit")==0) {
               normalization_minLimit = Float.parseFloat(rgbValue);
            }
            else if(token.compareToIgnoreCase("Normalization_maxLimit")==0) {
               normalization_maxLimit = Float.parseFloat(rgbValue);
            }
            else if(token.compareToIgnoreCase("Interpolation_type")==0) {
               interpolation_type = Integer.parseInt(rgbValue);
            }

            else if(token.compareToIgnoreCase("Transformation_tracesPerInch")==0) {
               transformation_tracesPerInch = Double.parseDouble(rgbValue);
            }
            else if(token.compareToIgnoreCase("Transformation_inchesPerSecond")==0) {
               transformation_inchesPerSecond = Double.parseDouble(rgbValue);
            }
            else if(token.compareToIgnoreCase("Transformation_constantTraceSpacing")==0) {
               int value = Integer.parseInt(rgbValue);
               if(value == 0)
                  transformation_constantTraceSpacing = false;
               else
                  transformation_constantTraceSpacing = true;
            }

// for velocity plot 
            else if(token.compareToIgnoreCase("Transformation_inchesPerSecond_H")==0) {
               transformation_inchesPerSecond_H = Double.parseDouble(rgbValue);
            }
            else if(token.compareToIgnoreCase("Transformation_tracesPerInch_V")==0) {
               transformation_tracesPerInch_V = Double.parseDouble(rgbValue);
            }
            else if(token.compareToIgnoreCase("Transformation_tracesPerInch_V2")==0) {
               transformation_tracesPerInch_V2 = Double.parseDouble(rgbValue);
            }

            else if(token.compareToIgnoreCase("SlideWindow")==0) {
               slideWindow = Float.parseFloat(rgbValue);
            }
            else if(token.compareToIgnoreCase("VT_OnOffModel")==0) {
               vtOnOffModel = Integer.parseInt(rgbValue);
            }
            else if(token.compareToIgnoreCase("VX_OnOffModel")==0) {
               vxOnOffModel = Integer.parseInt(rgbValue);
            }
            else if(token.compareToIgnoreCase("TraceMaximumVXVT")==0) {
               traceMaximumVXVT = Integer.parseInt(rgbValue);
            }

            else if(token.compareToIgnoreCase("MinColor_H")==0) {
               // The _H keys fill the vx range, and the _V keys below fill the vt range.
               minColorVelocity_vx = Float.parseFloat(rgbValue);
            }
             else if(token.compareToIgnoreCase("MaxColor_H")==0) {
               maxColorVelocity_vx = Float.parseFloat(rgbValue);
            }

            else if(token.compareToIgnoreCase("MinColor_V")==0) {
               minColorVelocity_vt = Float.parseFloat(rgbValue);
            }
             else if(token.compareToIgnoreCase("MaxColor_V")==0) {
               maxColorVelocity_vt = Float.parseFloat(rgbValue);
            }
             else if(token.compareToIgnoreCase("WindowWidth")==0) {
               windowWidth = Double.parseDouble(rgbValue);
            }
             else if(token.compareToIgnoreCase("WindowHeight")==0) {
               windowHeight = Double.parseDouble(rgbValue);
            }
            else if(token.compareToIgnoreCase("WindowWidth2")==0) {
               windowWidth2 = Double.parseDouble(rgbValue);
            }
            else if(token.compareToIgnoreCase("LineSmoothPoints")==0) {
               lineSmoothPoints = Integer.parseInt(rgbValue);
            }
            else if(token.compareToIgnoreCase("ModelSmoothPointsX")==0) {
               modelSmoothPointsX = Integer.parseInt(rgbValue);
            }
            else if(token.compareToIgnoreCase("ModelSmoothPointsZ")==0) {
               modelSmoothPointsZ = Integer.parseInt(rgbValue);
            }
            else if(token.compareToIgnoreCase("Transparency")==0) {
               transparency = Integer.parseInt(rgbValue);
            }
            else if(token.compareToIgnoreCase("SliceLineColor")==0) {
               // A color line holds three integers after the key, for example "SliceLineColor 255
               // 0 0", which gives red. Tokens after the third are ignored. A value outside 0 to
               // 255 makes the Color constructor throw IllegalArgumentException, which ends the
               // load.
               int red = Integer.parseInt(rgbValue);
               rgbValue = stk.nextToken();
               int green = Integer.parseInt(rgbValue);
               rgbValue = stk.nextToken();
               int blue = Integer.parseInt(rgbValue);
               sliceLineColor = new java.awt.Color(red,green,blue);
            }
            else if(token.compareToIgnoreCase("StrandColor")==0) {
               int red = Integer.parseInt(rgbValue);
               rgbValue = stk.nextToken();
               int green = Integer.parseInt(rgbValue);
               rgbValue = stk.nextToken();
               int blue = Integer.parseInt(rgbValue);
               strandColor = new java.awt.Color(red,green,blue);
            }
            else if(token.compareToIgnoreCase("CurveColor")==0) {
               int red = Integer.parseInt(rgbValue);
               rgbValue = stk.nextToken();
               int green = Integer.parseInt(rgbValue);
               rgbValue = stk.nextToken();
               int blue = Integer.parseInt(rgbValue);
               curveLineColor = new java.awt.Color(red,green,blue);
            }
            else if(token.compareToIgnoreCase("VelocityLine1Color")==0) {
               int red = Integer.parseInt(rgbValue);
               rgbValue = stk.nextToken();
               int green = Integer.parseInt(rgbValue);
               rgbValue = stk.nextToken();
               int blue = Integer.parseInt(rgbValue);
               rv1LineColor = new java.awt.Color(red,green,blue);
            }
            else if(token.compareToIgnoreCase("VelocityLine2Color")==0) {
               int red = Integer.parseInt(rgbValue);
               rgbValue = stk.nextToken();
               int green = Integer.parseInt(rgbValue);
               rgbValue = stk.nextToken();
               int blue = Integer.parseInt(rgbValue);
               rv2LineColor = new java.awt.Color(red,green,blue);
            }
            else if(token.compareToIgnoreCase("TempLineColor")==0) {
               int red = Integer.parseInt(rgbValue);
               rgbValue = stk.nextToken();
               int green = Integer.parseInt(rgbValue);
               rgbValue = stk.nextToken();
               int blue = Integer.parseInt(rgbValue);
               tempLineColor = new java.awt.Color(red,green,blue);
            }
            else if(token.compareToIgnoreCase("MarkColor")==0) {
               int red = Integer.parseInt(rgbValue);
               rgbValue = stk.nextToken();
               int green = Integer.parseInt(rgbValue);
               rgbValue = stk.nextToken();
               int blue = Integer.parseInt(rgbValue);
               markColor = new java.awt.Color(red,green,blue);
            }
            else if(token.compareToIgnoreCase("ZeroLineColor")==0) {
               int red = Integer.parseInt(rgbValue);
               rgbValue = stk.nextToken();
               int green = Integer.parseInt(rgbValue);
               rgbValue = stk.nextToken();
               int blue = Integer.parseInt(rgbValue);
               zeroLineColor = new java.awt.Color(red,green,blue);
            }
            else if(token.compareToIgnoreCase("MouseLineColor")==0) {
               int red = Integer.parseInt(rgbValue);
               rgbValue = stk.nextToken();
               int green = Integer.parseInt(rgbValue);
               rgbValue = stk.nextToken();
               int blue = Integer.parseInt(rgbValue);
               mouseLineColor = new java.awt.Color(red,green,blue);
            }

            else if(token.compareToIgnoreCase("LineThickness")==0) {
               // Each branch compares the whole key, so the order of these branches does not
               // change the result.
               lineThickness = Integer.parseInt(rgbValue);
            }
            else if(token.compareToIgnoreCase("SliceLineThickness")==0) {
               sliceLineThickness = Integer.parseInt(rgbValue);
            }
            else if(token.compareToIgnoreCase("CurveThickness")==0) {
               curveThickness = Integer.parseInt(rgbValue);
            }
            else if(token.compareToIgnoreCase("VelocityLineThickness")==0) {
               rvLineThickness = Integer.parseInt(rgbValue);
            }
            else if(token.compareToIgnoreCase("TempLineThickness")==0) {
               tempLineThickness = Integer.parseInt(rgbValue);
            }
            else if(token.compareToIgnoreCase("MarkThickness")==0) {
               markThickness = Integer.parseInt(rgbValue);
            }
            else if(token.compareToIgnoreCase("ZeroLineThickness")==0) {
               zeroLineThickness = Integer.parseInt(rgbValue);
            }
            else if(token.compareToIgnoreCase("MouseLineThickness")==0) {
               mouseLineThickness = Integer.parseInt(rgbValue);
            }
            else if(token.compareToIgnoreCase("GatherCorrectionPriority")==0) {
               gatherCorrectionPriority = Integer.parseInt(rgbValue);
            }
            else if(token.compareToIgnoreCase("ColorBarOnOff")==0) {
               colorbarOnOff = Integer.parseInt(rgbValue);
            }
         }
         br.close();
         // This is reached only when every line was handled. If any parse fails, the fields
         // assigned from earlier lines keep their new values but ok stays false.
         ok = true;
      }
      catch (Exception ex) {
      }
   }

   /**
    * Writes every persisted field in the format that load reads: key, two spaces, value, with
    * colors as three integers.
    */
   public void save() {
      
      if(fileName == null) return;

      try {

         // FileOutputStream creates the file, or truncates it if it already exists, so the old
         // contents are replaced and not merged.
         FileOutputStream fos = new FileOutputStream(fileName);
         PrintWriter pw = new PrintWriter(fos);

         // The key strings here must match those tested in load exactly (apart from case), or the
         // saved value is ignored on reload.
         pw.println("Rasterizer_plotType" + "  " + rasterizer_plotType);

         pw.println("Rasterizer_clipping_factor" + "  " + rasterizer_clipping_factor);

         pw.println("Rasterizer_decimation_spacing" + "  " + rasterizer_decimation_spacing);

         pw.println("AGC_units" + "  " + agc_units);
         pw.println("AGC_length" + "  " + agc_length);
         // Booleans are written as 0 or 1 because load parses them with Integer.parseInt. The text
         // "true" would fail to parse and end the load.
         if(agc_apply == false)
            pw.println("AGC_apply" + "  " + "0");
         else
            pw.println("AGC_apply" + "  " + "1");

         // Floats and doubles are written with their default string form, for example 412.75,
         // which Float.parseFloat and Double.parseDouble read back to the same value.
         pw.println("Normalization_scale" + "  " + normalization_scale);
         pw.println("Normalization_type" + "  " + normalization_type);
         pw.println("Normalization_minLimit" + "  " + normalization_minLimit);
         pw.println("Normalization_maxLimit" + "  " + normalization_maxLimit);
         pw.println("Interpolation_type" + "  " + interpolation_type);

         pw.println("Transformation_tracesPerInch" + "  " + transformation_tracesPerInch);
         pw.println("Transformation_inchesPerSecond" + "  " + transformation_inchesPerSecond);
         if(transformation_constantTraceSpacing)
            pw.println("Transformation_constantTraceSpacing" + "  " + "1");
         else
            pw.println("Transformation_constantTraceSpacing" + "  " + "0");
         pw.println("Transformation_inchesPerSecond_H" + "  " + transformation_inchesPerSecond_H);
         pw.println("Transformation_tracesPerInch_V" + "  " + transformation_tracesPerInch_V);
         pw.println("Transformation_tracesPerInch_V2" + "  " + transformation_tracesPerInch_V2);

         pw.println("SlideWindow" + "  " + slideWindow);

         pw.println("VT_OnOffModel" + "  " + vtOnOffModel);
         pw.println("VX_OnOffModel" + "  " + vxOnOffModel);
         pw.println("TraceMaximumVXVT" + "  " + traceMaximumVXVT);

         pw.println("MinColor_H" + "  " + minColorVelocity_vx);
         pw.println("MaxColor_H" + "  " + maxColorVelocity_vx);

         pw.println("MinColor_V" + "  " + minColorVelocity_vt);
         pw.println("MaxColor_V" + "  " + maxColorVelocity_vt);

         pw.println("WindowWidth" + "  " + windowWidth);
         pw.println("WindowHeight" + "  " + windowHeight);
         pw.println("WindowWidth2" + "  " + windowWidth2);

         pw.println("LineSmoothPoints" + "  " + lineSmoothPoints);
         pw.println("ModelSmoothPointsX" + "  " + modelSmoothPointsX);
         pw.println("ModelSmoothPointsZ" + "  " + modelSmoothPointsZ);

         pw.println("Transparency" + "  " + transparency);

         // Only red, green and blue are written. load rebuilds each color with the three-argument
         // constructor, so any alpha a color had comes back opaque.
         pw.println("SliceLineColor" + "  " + sliceLineColor.getRed() + "  "
         + sliceLineColor.getGreen() + "  " + sliceLineColor.getBlue());
         pw.println("StrandColor" + "  " + strandColor.getRed() + "  "
         + strandColor.getGreen() + "  " + strandColor.getBlue());
         pw.println("CurveColor" + "  " + curveLineColor.getRed() + "  "
         + curveLineColor.getGreen() + "  " + curveLineColor.getBlue());
          pw.println("VelocityLine1Color" + "  " + rv1LineColor.getRed() + "  "
         + rv1LineColor.getGreen() + "  " + rv1LineColor.getBlue());
         pw.println("VelocityLine2Color" + "  " + rv2LineColor.getRed() + "  "
         + rv2LineColor.getGreen() + "  " + rv2LineColor.getBlue());
         pw.println("TempLineColor" + "  " + tempLineColor.getRed() + "  "
         + tempLineColor.getGreen() + "  " + tempLineColor.getBlue());
         pw.println("MarkColor" + "  " + markColor.getRed() + "  "
         + markColor.getGreen() + "  " + markColor.getBlue());
         pw.println("ZeroLineColor" + "  " + zeroLineColor.getRed() + "  "
         + zeroLineColor.getGreen() + "  " + zeroLineColor.getBlue());
         pw.println("MouseLineColor" + "  " + mouseLineColor.getRed() + "  "
         + mouseLineColor.getGreen() + "  " + mouseLineColor.getBlue());


         // These keys are written in a different order from the branches in load. File order does
         // not matter, since each line is matched on its own.
         pw.println("SliceLineThickness" + "  " + sliceLineThickness);
         pw.println("LineThickness" + "  " + lineThickness);
         pw.println("CurveThickness" + "  " + curveThickness);
         pw.println("VelocityLineThickness" + "  " + rvLineThickness);
         pw.println("TempLineThickness" + "  " + tempLineThickness);
         pw.println("MarkThickness" + "  " + markThickness);
         pw.println("ZeroLineThickness" + "  " + zeroLineThickness);
         pw.println("MouseLineThickness" + "  " + mouseLineThickness);
         pw.println("GatherCorrectionPriority" + "  " + gatherCorrectionPriority);
         pw.println("ColorBarOnOff" + "  " + colorbarOnOff);

         pw.flush();
         pw.close();
         fos.close();
      }
      catch (Exception ex) {
         // Every I/O failure is swallowed. The caller gets no signal, and the file may hold only
         // the lines written before the failure.
         ;
      }
   }

   /**
    * Derives the five transformation scales so that the plots fit the parts of the frame given by
    * windowWidth, windowHeight and windowWidth2. frameWidth and frameHeight are in pixels. w1 is
    * the extent fitted across the main width, h1 the extent fitted down the main height, h2 the
    * extent for the H plot in the height left below it, and w3 the extent for the V and V2 plots
    * in the width left beside it.
    */
   public void setParameters(float frameWidth, float frameHeight, float w1, float h1, float h2,
      float w3) {

      // now we should set the transformation parameters as most as possible inside the window

      // the width of screen is (frame width / dpi), and the traces should fit on the screen as far as possible
      int dot_inch = Toolkit.getDefaultToolkit().getScreenResolution();

      // For a frame 1000 px wide at 100 DPI with windowWidth 0.65, the plot is 6.5 inches wide.
      // With w1 = 500 this gives 550 / 6.5 ≈ 84.6 traces per inch. The factor 1.1 makes the w1
      // traces fill about 91% of the width.
      transformation_tracesPerInch = (w1*1.1) / ((windowWidth*frameWidth)/dot_inch);

      // For a frame 800 px high at 100 DPI with windowHeight 0.7, the height is 0.7 * 0.9 * 800 =
      // 504 px, or 5.04 inches. With h1 = 2 this gives 2.52 inches per second. h1 = 0 gives
      // Infinity, not an exception.
      transformation_inchesPerSecond = (windowHeight*0.9*frameHeight)/dot_inch / h1;
      // Only tracesPerInch is held at 1.0 or more. inchesPerSecond has no lower bound.
      if(transformation_tracesPerInch < 1.0)
         transformation_tracesPerInch = 1.0;

 // for Velocity plots
      transformation_inchesPerSecond_H = ((1.0-windowHeight)*0.7*frameHeight)/dot_inch / h2;
      // With the numbers above and h2 = 1, the H scale is (0.3 * 0.7 * 800) / 100 / 1 = 1.68
      // inches per second. Anything below 0.1 is raised to 0.1.
      if(transformation_inchesPerSecond_H < 0.1)
         transformation_inchesPerSecond_H = 0.1;

      // With windowWidth 0.65 and windowWidth2 0.5 on a 1000 px frame at 100 DPI, the V area is
      // 175 px or 1.75 inches. With w3 = 100 this gives 180 / 1.75 ≈ 102.9 traces per inch. If
      // windowWidth is 1.0 the divisor is zero and the result is Infinity, which the clamp leaves
      // as it is.
      transformation_tracesPerInch_V = (w3*1.8) / (((1.0 - windowWidth)*windowWidth2*frameWidth)/dot_inch);
      if(transformation_tracesPerInch_V < 1.0)
         transformation_tracesPerInch_V = 1.0;

      // V2 uses the rest of the leftover width, (1 - windowWidth2), with no 1.8 factor. The same
      // numbers give 100 / 1.75 ≈ 57.1 traces per inch.
      transformation_tracesPerInch_V2 = w3 / (((1.0 -windowWidth)*(1.0 - windowWidth2)*frameWidth)/dot_inch);
      if(transformation_tracesPerInch_V2 < 1.0)
         transformation_tracesPerInch_V2 = 1.0;
    }

}
