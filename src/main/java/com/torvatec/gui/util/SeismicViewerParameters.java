/*
 * Holds viewer display settings (rasterizer, AGC, normalization, interpolation and scale) as
 * public fields with defaults, and keeps them in a text file named after the given path. The
 * constructor fixes that file name and calls load at once, so values from an existing readable
 * file replace the defaults. If there is no such file, the defaults stay. Each file line is a
 * name, whitespace and a value. save writes the same names that load matches, so a save followed
 * by a load restores every field. Callers read and set the fields directly and call save
 * themselves.
 */
package com.torvatec.gui.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

/**
 * SeismicViewerParameters
 *      Contains processing parameters, stored in a ".par" file next to the SEG-Y file
 */

public class SeismicViewerParameters {

  /**
   * Set once in the constructor. load and save both return at once if it is null.
   */
  private String fileName;

  // Rasterizer Params
  public int rasterizerPlotType = 3;
  public float rasterizerClippingFactor = 1.0f;
  public double rasterizerDecimationSpacing = 1.0;

  // AGC
  public int agcUnits = 1;
  public double agcLength = 250;
  public boolean agcApply = false;

  // Normalization
  public float normalizationScale = 2.0f;
  public int normalizationType = 0;
  public float normalizationMinLimit = -442.0f;
  public float normalizationMaxLimit = 412.75f;
 
  // Interpolation
  public int interpolationType = 0;
  
  // Transformation (horizontal & vertical scales)
  public double transformationTracesPerInch = 30; //traces per inch
  public double transformationInchesPerSecond = 2; //inches per second
  
  // Loaded?
  public boolean loaded = false;
  
  // Modified?
  public boolean modified = true;
    
  public SeismicViewerParameters(String segyFile) {
    // For example, "line.sgy" gives "line.sgy.par".
    fileName = segyFile + ".par";
    load();
  }
  
  public void load () {
    if (fileName == null) return;
    
    File file = new File(fileName);
    // A missing or unreadable path, or a directory, leaves every field at its default and loaded
    // false.
    if (file.exists()==false || file.canRead()==false || 
        file.isDirectory()==true) return;
    
    try {
      BufferedReader reader = new BufferedReader(new FileReader(file));
      try {
      String line = null;
      while ((line = reader.readLine())!=null) {
        StringTokenizer tokenizer = new StringTokenizer(line);
        // The tokenizer splits on whitespace, so a line with fewer than two tokens, an empty line
        // included, throws. The catch below then ends the whole load, keeping fields already read
        // and leaving loaded false.
        String name = tokenizer.nextToken().trim();
        String data = tokenizer.nextToken().trim();
        // Names match ignoring case. An unknown name is skipped, and a repeated name keeps its
        // last value.
        if (name.compareToIgnoreCase("Rasterizer_plotType")==0) {
          rasterizerPlotType = Integer.parseInt(data);
          continue;
        } else if (name.compareToIgnoreCase("Rasterizer_clipping_factor")==0) {
          rasterizerClippingFactor = Float.parseFloat(data);
          continue;
        } else if (name.compareToIgnoreCase("Rasterizer_decimation_spacing")==0) {
          rasterizerDecimationSpacing = Double.parseDouble(data);
          continue;
        } else if (name.compareToIgnoreCase("AGC_units")==0) {
          agcUnits = Integer.parseInt(data);
          continue;
        } else if (name.compareToIgnoreCase("AGC_length")==0) {
          agcLength = Double.parseDouble(data);
          continue;
        } else if (name.compareToIgnoreCase("AGC_apply")==0) {
          agcApply = Boolean.parseBoolean(data);
          continue; 
        } else if (name.compareToIgnoreCase("Normalization_scale")==0) {
          normalizationScale = Float.parseFloat(data);
          continue;
        } else if (name.compareToIgnoreCase("Normalization_type")==0) {
          normalizationType = Integer.parseInt(data);
          continue;
        } else if (name.compareToIgnoreCase("Normalization_minLimit")==0) {
          normalizationMinLimit = Float.parseFloat(data);
          continue;
        } else if (name.compareToIgnoreCase("Normalization_maxLimit")==0) {
          normalizationMaxLimit = Float.parseFloat(data);
          continue;
        } else if (name.compareToIgnoreCase("Interpolation_type")==0) {
          interpolationType = Integer.parseInt(data);
          continue;
        } else if (name.compareToIgnoreCase("Transformation_tracesPerInch")==0) {
          transformationTracesPerInch = Double.parseDouble(data);
          continue;
        } else if (name.compareToIgnoreCase("Transformation_inchesPerSecond")==0) {
          transformationInchesPerSecond = Double.parseDouble(data);
          continue;
        } 
      }
      } finally {
        // Closing in finally releases the file even when a parse error stops the loop.
        reader.close();
      }
      // Reached only after every line has parsed, so loaded is true only for a fully read file.
      loaded = true;
    } catch (Exception e) { }
  }
  
  public void save () {
     if (fileName == null) return;

     try {
      // Overwrites any existing file. Any exception is swallowed, so the caller gets no sign that
      // a write failed.
      FileOutputStream stream = new FileOutputStream(fileName);
      PrintWriter writer = new PrintWriter (stream);
       // Two spaces separate name and value, which load's whitespace tokenizer accepts. Booleans
       // print as true or false, the form Boolean.parseBoolean reads back.
       writer.println("Rasterizer_plotType  "+rasterizerPlotType);
       writer.println("Rasterizer_clipping_factor  "+rasterizerClippingFactor);
       writer.println("Rasterizer_decimation_spacing  "+rasterizerDecimationSpacing);
       writer.println("AGC_units  "+agcUnits);
       writer.println("AGC_length  "+agcLength);
       writer.println("AGC_apply  "+agcApply);
       writer.println("Normalization_scale  "+normalizationScale);
       writer.println("Normalization_type  "+normalizationType);
       writer.println("Normalization_minLimit  "+normalizationMinLimit);
       writer.println("Normalization_maxLimit  "+normalizationMaxLimit);
       writer.println("Interpolation_type  "+interpolationType);
       writer.println("Transformation_tracesPerInch  "+transformationTracesPerInch);
       writer.println("Transformation_inchesPerSecond  "+transformationInchesPerSecond);
       writer.flush();
       writer.close();
       stream.close();
     } catch (Exception e) { } 
  }
}
