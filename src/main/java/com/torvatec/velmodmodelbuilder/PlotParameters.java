/*
 * Holds display, gain, normalization, transformation, drawing and tracker settings as public
 * fields with built-in defaults, and keeps them in a plain-text file with one "Key value" line per
 * setting. The constructor loads the named file and overwrites only the fields whose keys it
 * finds, and records in ok whether the whole file was read. save writes every persisted field back
 * to that same path, in the key format that load accepts. setParameters derives the two
 * transformation scales from a data size and a screen area in pixels, independently of the file.
 */
package com.torvatec.velmodmodelbuilder;

import com.quavilio.jgeo.seismic.pipeline.cgColorMap;

import java.awt.Color;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

public class PlotParameters
{
  /**
   * Defaults stay in force for any key the file lacks, so a missing or partial file still leaves
   * every field with a value.
   */
  public int rasterizer_plotType = 16;
  public float rasterizer_clipping_factor = 1.0f;
  public double rasterizer_decimation_spacing = 1;
  public int agc_units = 1;
  public double agc_length = 250;
  public boolean agc_apply = false;
  public float normalization_scale = 8.0f;
  public int normalization_type = 0;
  public float normalization_minLimit = -442;
  public float normalization_maxLimit = 412.75f;
  public int interpolation_type = 0;
  public double transformation_tracesPerInch = 0;
  public double transformation_inchesPerSecond = 0;
  public boolean transformation_constantTraceSpacing = true;
  public int scrollType = 0x1;
  public int scrollValue = 0;
  public int vscrollValue = 0;
  public float scaleX = 1.0f;
  public float scaleY = 1.0f;
  public cgColorMap colorMap;
  public Color strandColor = Color.green;
  public Color polygonColor = Color.cyan;
  public Color pointsColor = Color.magenta;
  public Color markColor = Color.red;
  public Color tempLineColor = Color.red;
  public int strandThickness = 2;
  public int polygonThickness = 4;
  public int pointsThickness = 2;
  public int markThickness = 2;
  public int tempLineThickness = 1;
  public int lineSmoothPoints = 2;
  public float trackerTraceLen = -1.0f;
  public float trackerStep = 5.0f;
  public float trackerWindow = -1.0f;
  public int trackerTraces = 0;
  public int trackerType = 3;

  /**
   * True only when load reached the end of the file without an exception; when false, fields
   * parsed before the failure keep their new values and the rest keep defaults.
   */
  public boolean ok = false;
  /**
   * Set at the start of load even if the file then fails to open, so save can still write to that
   * path later; null only when the constructor was given null.
   */
  private String fileName;

  /**
   * Loading runs at once, and a failed load still yields a usable object, so callers read ok to
   * know whether the file was fully applied.
   */
  public PlotParameters(String fileName)
  {
    ok =  load(fileName);
  }

  /**
   * Takes the first whitespace-separated token of each line as the key and the second as the
   * value. Keys match case-insensitively, unknown keys are skipped and extra tokens are ignored.
   * Returns false on any exception, such as an unreadable file, a value that does not parse, or a
   * line with fewer tokens than its key needs.
   */
  private boolean load(String fileName)
  {
    this.fileName = fileName;
    try (BufferedReader reader = new BufferedReader(new FileReader(fileName)))
    {
      String str = null;
      // A key that appears twice takes the value from its later line, since each match simply
      // overwrites the field.
      while ((str = reader.readLine()) != null)
      {
        StringTokenizer tokenizer = new StringTokenizer(str);
        // A blank line has no token, so nextToken throws here and loading ends with false; a key
        // alone on its line throws on the next call in the same way.
        String token = tokenizer.nextToken();
        str = tokenizer.nextToken();
        if (token.compareToIgnoreCase("Rasterizer_plotType") == 0)
        {
          rasterizer_plotType = Integer.parseInt(str);
        } else
         if (token.compareToIgnoreCase("Rasterizer_clipping_factor") == 0)
         {
           rasterizer_clipping_factor = Float.parseFloat(str);
         } else 
         if (token.compareToIgnoreCase("Rasterizer_decimation_spacing") == 0)
         {
           rasterizer_decimation_spacing = Double.parseDouble(str);
         } else 
         if (token.compareToIgnoreCase("AGC_units") == 0)
         {
           agc_units = Integer.parseInt(str);
         } else 
         if (token.compareToIgnoreCase("AGC_length") == 0)
         {
           agc_length = Double.parseDouble(str);
         } else
         if (token.compareToIgnoreCase("AGC_apply") == 0)
         {
           // Booleans are stored as integers: 0 means false and any other value, e.g. 2 or -1,
           // means true, which matches the 1 or 0 that save writes.
           int intVal = Integer.parseInt(str);
           if (intVal == 0)
           {
             agc_apply = false;
           } else
           {
             agc_apply = true;
           }
         } else
         if (token.compareToIgnoreCase("Normalization_scale") == 0)
         {
           normalization_scale = Float.parseFloat(str);
         } else
         if (token.compareToIgnoreCase("Normalization_type") == 0)
         {
           normalization_type = Integer.parseInt(str);
         } else
         if (token.compareToIgnoreCase("Normalization_minLimit") == 0)
         {
           normalization_minLimit = Float.parseFloat(str);
         } else
         if (token.compareToIgnoreCase("Normalization_maxLimit") == 0)
         {
           normalization_maxLimit = Float.parseFloat(str);
         } else
         if (token.compareToIgnoreCase("Interpolation_type") == 0)
         {
           interpolation_type = Integer.parseInt(str);
         } else
         if (token.compareToIgnoreCase("Transformation_tracesPerInch") == 0)
         {
           transformation_tracesPerInch = Double.parseDouble(str);
         } else
         if (token.compareToIgnoreCase("Transformation_inchesPerSecond") == 0)
         {
           transformation_inchesPerSecond = Double.parseDouble(str);
         } else
         if (token.compareToIgnoreCase("Transformation_constantTraceSpacing") == 0)
         {
           int intVal = Integer.parseInt(str);
           if (intVal == 0)
           {
             transformation_constantTraceSpacing = false;
           }
           else
           {
             transformation_constantTraceSpacing = true;
           }
         } else
         if (token.compareToIgnoreCase("StrandColor") == 0)
         {
           // Color keys carry three tokens, red, green and blue, read in turn from the same
           // tokenizer. The Color constructor rejects any component outside 0 to 255 with an
           // exception, and the catch turns that into a false result.
           int r = Integer.parseInt(str);
           str = tokenizer.nextToken();
           int g = Integer.parseInt(str);
           str = tokenizer.nextToken();
           int b = Integer.parseInt(str);
           strandColor = new Color(r, g, b);
         } else
         if (token.compareToIgnoreCase("PolygonColor") == 0)
         {
           int r = Integer.parseInt(str);
           str = tokenizer.nextToken();
           int g = Integer.parseInt(str);
           str = tokenizer.nextToken();
           int b = Integer.parseInt(str);
           polygonColor = new Color(r, g, b);
         } else
         if (token.compareToIgnoreCase("MarkColor") == 0)
         {
           int r = Integer.parseInt(str);
           str = tokenizer.nextToken();
           int g = Integer.parseInt(str);
           str = tokenizer.nextToken();
           int b = Integer.parseInt(str);
           markColor = new Color(r, g, b);
         } else
         if (token.compareToIgnoreCase("TempLineColor") == 0)
         {
           int r = Integer.parseInt(str);
           str = tokenizer.nextToken();
           int g = Integer.parseInt(str);
           str = tokenizer.nextToken();
           int b = Integer.parseInt(str);
           tempLineColor = new Color(r, g, b);
         } else
         if (token.compareToIgnoreCase("PointsColor") == 0)
         {
           int r = Integer.parseInt(str);
           str = tokenizer.nextToken();
           int g = Integer.parseInt(str);
           str = tokenizer.nextToken();
           int b = Integer.parseInt(str);
           pointsColor = new Color(r, g, b);
         } else
         if (token.compareToIgnoreCase("TempLineThickness") == 0)
         {
           tempLineThickness = Integer.parseInt(str);
         } else
         if (token.compareToIgnoreCase("StrandThickness") == 0)
         {
           strandThickness = Integer.parseInt(str);
         } else
         if (token.compareToIgnoreCase("PolygonThickness") == 0)
         {
           polygonThickness = Integer.parseInt(str);
         } else 
         if (token.compareToIgnoreCase("MarkThickness") == 0)
         {
           markThickness = Integer.parseInt(str);
         } else 
         if (token.compareToIgnoreCase("PointsThickness") == 0)
         {
           pointsThickness = Integer.parseInt(str);
         } else
         if (token.compareToIgnoreCase("LineSmoothPoints") == 0)
         {
           lineSmoothPoints = Integer.parseInt(str);
         } else
         if (token.compareToIgnoreCase("TrackerTraceLen") == 0)
         {
           trackerTraceLen = Float.parseFloat(str);
         } else
         if (token.compareToIgnoreCase("TrackerStep") == 0)
         {
           trackerStep = Float.parseFloat(str);
         } else
         if (token.compareToIgnoreCase("TrackerWindow") == 0)
         {
           trackerWindow = Float.parseFloat(str);
         } else
         if (token.compareToIgnoreCase("TrackerTraces") == 0)
         {
           trackerTraces = Integer.parseInt(str);
         } else
         if (token.compareToIgnoreCase("TrackerType") == 0)
         {
           trackerType = Integer.parseInt(str);
         }
      } 
      // The reader is closed here and again by the try-with-resources block; a second close of a
      // BufferedReader has no further effect.
      reader.close();
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  public void save()
  {
    // Without a file name there is nowhere to write, so save does nothing.
    if (fileName == null)
    {
      return;
    }
    try
    {
      // Opening the stream replaces the file's previous contents. Any exception, e.g. a parent
      // directory that does not exist, is discarded, so save gives the caller no sign of success
      // or failure.
      FileOutputStream stream = new FileOutputStream(fileName);
      PrintWriter writer = new PrintWriter(stream);
      // Each line is the key, two spaces and the value, which the whitespace tokenizer in load
      // splits back apart. Floats print in Java's default form, e.g. 412.75, which parseFloat
      // reads back to the same value.
      writer.println("Rasterizer_plotType  " + rasterizer_plotType);
      writer.println("Rasterizer_clipping_factor  " + rasterizer_clipping_factor);
      writer.println("Rasterizer_decimation_spacing  " + rasterizer_decimation_spacing);
      writer.println("AGC_units  " + agc_units);
      writer.println("AGC_length  " + agc_length);
      if (agc_apply)
      {
        writer.println("AGC_apply  1");
      } else
      {
        writer.println("AGC_apply  0");
      }
      writer.println("Normalization_scale  " + normalization_scale);
      writer.println("Normalization_type  " + normalization_type);
      writer.println("Normalization_minLimit  " + normalization_minLimit);
      writer.println("Normalization_maxLimit  " + normalization_maxLimit);
      writer.println("Interpolation_type  " + interpolation_type);
      writer.println("Transformation_tracesPerInch  " + transformation_tracesPerInch);
      writer.println("Transformation_inchesPerSecond  " + transformation_inchesPerSecond);
      if (transformation_constantTraceSpacing)
      {
        writer.println("Transformation_constantTraceSpacing  1");
      } else
      {
        writer.println("Transformation_constantTraceSpacing  0");
      }
      // Colors are written as three integer components separated by spaces, the form the color
      // branches in load expect.
      writer.println("StrandColor  " + strandColor.getRed() + "  " +
                     strandColor.getGreen() + "  " + strandColor.getBlue());
      writer.println("PolygonColor  " + polygonColor.getRed() + "  " +
                     polygonColor.getGreen() + "  " + polygonColor.getBlue());
      writer.println("PointsColor  " + pointsColor.getRed() + "  " +
                     pointsColor.getGreen() + "  " + pointsColor.getBlue());
      writer.println("MarkColor  " + markColor.getRed() + "  " +
                     markColor.getGreen() + "  " + markColor.getBlue());
      writer.println("TempLineColor  " + tempLineColor.getRed() + "  " +
                     tempLineColor.getGreen() + "  " + tempLineColor.getBlue());
      writer.println("StrandThickness  " + strandThickness);
      writer.println("PolygonThickness  " + polygonThickness);
      writer.println("PointsThickness  " + pointsThickness);
      writer.println("MarkThickness  " + markThickness);
      writer.println("TempLineThickness  " + tempLineThickness);
      writer.println("LineSmoothPoints  " + lineSmoothPoints);
      writer.println("TrackerTraceLen  " + trackerTraceLen);
      writer.println("TrackerStep  " + trackerStep);
      writer.println("TrackerWindow  " + trackerWindow);
      writer.println("TrackerTraces  " + trackerTraces);
      writer.println("TrackerType  " + trackerType);
      // Flushing before closing pushes the buffered lines into the file; PrintWriter records write
      // errors internally instead of throwing them, so those do not reach the catch.
      writer.flush();
      writer.close();
      stream.close();
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Sets the horizontal scale so that nr traces fill w pixels, and the vertical scale so that nt
   * samples of dt seconds fill h pixels, both in inches of the current screen.
   */
  public void setParameters(int ns, int nr, int nt, float dt, int w, int h)
  {
    // Screen resolution in dots per inch, used to turn pixel sizes into inches; Toolkit throws
    // HeadlessException here when no display is available.
    int dot_inch = Toolkit.getDefaultToolkit().getScreenResolution();
    // Both w / dot_inch and h / dot_inch are floating-point divisions. With w = 1000 and 96 dpi
    // that gives about 10.42 inches, and nr = 500 then gives 48.0 traces per inch.
    transformation_tracesPerInch = (double) nr / ((double) w / dot_inch);
    // With h = 600 at 96 dpi (6.25 inches), dt = 0.004 and nt = 1000 (4 seconds), the result is
    // 1.5625 inches per second.
    transformation_inchesPerSecond = (double) h / dot_inch /
                                     (dt * nt);
    // A result below one trace per inch is raised to 1; for example, nr = 5 across 10.42 inches
    // gives 0.48 and becomes 1. Inches per second has no such floor, and w = 0 yields infinity,
    // which this check leaves unchanged.
    if (transformation_tracesPerInch < 1)
    {
      transformation_tracesPerInch = 1;
    }

  }
}
