/*
 * Holds two sets of plot settings, one for black-and-white plots and one for color plots, and
 * keeps them in a tagged text file of name/value lines. The constructor creates both PlotParameter
 * objects and then calls load, which sends each line to setBW or setCOLOR depending on whether the
 * <COLORPLOT> tag has been passed. save writes the same layout back, so a file written by save
 * reloads to the same values. The color section also carries the QC_ values, which live in static
 * fields of SelectTraceDataQC and are shared by everything that reads those fields.
 */
package com.torvatec.prep;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

public class PlotParameters
{
  /**
   * Path of the settings file; when null, both load and save do nothing.
   */
  private String           fileName;

  // Most recently input fromShot, toShot, and incShot.
  public int fromShot              = 1;
  public int toShot                = 0;
  public int incShot               = 1;

  // Most recently input parameters.
  private PlotParameter bwp;
  private PlotParameter colorp;

  public PlotParameters(String fileName)
  {
    this.fileName = fileName;

    // Both objects must exist before load runs because the setters write into them; keys missing
    // from the file keep whatever PlotParameter's constructor set.
    bwp = new PlotParameter();
    colorp = new PlotParameter();
    load();
  }

  private void load()
  {
    String line;
    // A missing, unreadable or directory path returns quietly, so the caller gets the default
    // parameters rather than an error.
    if (fileName == null)
      return;
    File file = new File(fileName);
    if (file.exists() == false
        || file.canRead() == false
        || file.isDirectory() == true)
      return;

    try (BufferedReader reader = new BufferedReader(new FileReader(file)))
    {
      line = reader.readLine();
      // The first line must carry the <PREP-PLOT-PARAMETERS> header, otherwise the file is ignored
      // and every value stays at its default.
      if (line.trim().startsWith("<PREP-PLOT-PARAMETERS>") == false)
      {
        reader.close();
        return;
      }

      // Lines go to the black-and-white set until <COLORPLOT> is seen; nothing switches back, so
      // any later lines go to the color set.
      boolean isBW = true;
      while ((line = reader.readLine()) != null)
      {
        // Both <BWPLOT> and </BWPLOT> contain BWPLOT after the leading '<', so the index is
        // positive and those tag lines are skipped rather than parsed as settings.
        if (line.indexOf("BWPLOT") > 0)
          continue;
        else if (line.indexOf("<COLORPLOT>") >= 0)
        {
          isBW = false;
          continue;
        }
        else if (line.indexOf("</COLORPLOT>") >= 0)
          break;
        if (isBW == true)
          setBW(line);
        else
          setCOLOR(line);
      }
      reader.close();
    }
    catch (Exception exception)
    {
    }
  }

  /**
   * Splits the line on whitespace into a key and a value and matches the key case-insensitively,
   * so "agc_length 2.5" sets agc_length to 2.5. A line with fewer than two tokens throws, which
   * load's catch turns into the end of loading.
   */
  private void setCOLOR(String line)
  {
    StringTokenizer tokenizer = new StringTokenizer(line);
    String name = tokenizer.nextToken().trim();
    String data = tokenizer.nextToken().trim();
    if (name.compareToIgnoreCase("Rasterizer_plotType") == 0)
      colorp.rasterizer_plotType = Integer.parseInt(data);
    else if (name.compareToIgnoreCase("Rasterizer_clipping_factor") == 0)
      colorp.rasterizer_clipping_factor = Float.parseFloat(data);
    else if (name.compareToIgnoreCase("Rasterizer_decimation_spacing") == 0)
      colorp.rasterizer_decimation_spacing = Double.parseDouble(data);
    else if (name.compareToIgnoreCase("AGC_units") == 0)
      colorp.agc_units = Integer.parseInt(data);
    else if (name.compareToIgnoreCase("AGC_length") == 0)
      colorp.agc_length = Double.parseDouble(data);
    else if (name.compareToIgnoreCase("AGC_apply") == 0)
    {
      // Flags are stored as integers: 0 gives false and any other number gives true, so "AGC_apply
      // 2" turns AGC on.
      int b = Integer.parseInt(data);
      if (b == 0)
        colorp.agc_apply = false;
      else
        colorp.agc_apply = true;
    }
    else if (name.compareToIgnoreCase("Normalization_scale") == 0)
      colorp.normalization_scale = Float.parseFloat(data);
    else if (name.compareToIgnoreCase("Normalization_type") == 0)
      colorp.normalization_type = Integer.parseInt(data);
    else if (name.compareToIgnoreCase("Normalization_minLimit") == 0)
      colorp.normalization_minLimit = Float.parseFloat(data);
    else if (name.compareToIgnoreCase("Normalization_maxLimit") == 0)
      colorp.normalization_maxLimit = Float.parseFloat(data);
    else if (name.compareToIgnoreCase("Interpolation_type") == 0)
      colorp.interpolation_type = Integer.parseInt(data);
    else if (name.compareToIgnoreCase("Transformation_tracesPerInch") == 0)
      colorp.transformation_tracesPerInch = Double.parseDouble(data);
    else if (name.compareToIgnoreCase("Transformation_inchesPerSecond") == 0)
      colorp.transformation_inchesPerSecond = Double.parseDouble(data);
    else if (name.compareToIgnoreCase("Transformation_constantTraceSpacing") == 0)
    {
      int b = Integer.parseInt(data);
      if (b == 0)
        colorp.transformation_constantTraceSpacing = false;
      else
        colorp.transformation_constantTraceSpacing = true;
    }
    // This starts a second if-chain, so a key already matched above is also tested here and simply
    // matches nothing.
    if (name.compareToIgnoreCase("MutePrediction") == 0)
      colorp.mutePrediction = Integer.parseInt(data);
    else if (name.compareToIgnoreCase("LineThickness") == 0)
      colorp.lineThickness = Integer.parseInt(data);
    else if (name.compareToIgnoreCase("LineColor") == 0)
    {
      // LineColor takes three whitespace-separated integers, red, green and blue, e.g. "LineColor
      // 255  0  0" gives pure red. java.awt.Color throws for a component outside 0 to 255, and
      // load's catch then ends the load.
      int r = Integer.parseInt(data);
      data = tokenizer.nextToken();
      int g = Integer.parseInt(data);
      data = tokenizer.nextToken();
      int b = Integer.parseInt(data);
      colorp.lineColor = new Color(r, g, b);
    }
    else if (name.compareToIgnoreCase("ColorModel") == 0)
      colorp.colorModel = Integer.parseInt(data);
    else if (name.compareToIgnoreCase("QC_trace1") == 0)
      SelectTraceDataQC.trace1 = Float.parseFloat(data);
    else if (name.compareToIgnoreCase("QC_trace2") == 0)
      SelectTraceDataQC.trace2 = Float.parseFloat(data);
    else if (name.compareToIgnoreCase("QC_time11") == 0)
      SelectTraceDataQC.time11 = Float.parseFloat(data);
    else if (name.compareToIgnoreCase("QC_time12") == 0)
      SelectTraceDataQC.time12 = Float.parseFloat(data);
    else if (name.compareToIgnoreCase("QC_time21") == 0)
      SelectTraceDataQC.time21 = Float.parseFloat(data);
    else if (name.compareToIgnoreCase("QC_time22") == 0)
      SelectTraceDataQC.time22 = Float.parseFloat(data);
  }

  /**
   * Same key parsing as setCOLOR, but without ColorModel and the QC_ keys, so those keys are
   * ignored when they appear before <COLORPLOT>.
   */
  private void setBW(String line)
  {
    StringTokenizer tokenizer = new StringTokenizer(line);
    String name = tokenizer.nextToken().trim();
    String data = tokenizer.nextToken().trim();
    if (name.compareToIgnoreCase("Rasterizer_plotType") == 0)
      bwp.rasterizer_plotType = Integer.parseInt(data);
    else if (name.compareToIgnoreCase("Rasterizer_clipping_factor") == 0)
      bwp.rasterizer_clipping_factor = Float.parseFloat(data);
    else if (name.compareToIgnoreCase("Rasterizer_decimation_spacing") == 0)
      bwp.rasterizer_decimation_spacing = Double.parseDouble(data);
    else if (name.compareToIgnoreCase("AGC_units") == 0)
      bwp.agc_units = Integer.parseInt(data);
    else if (name.compareToIgnoreCase("AGC_length") == 0)
      bwp.agc_length = Double.parseDouble(data);
    else if (name.compareToIgnoreCase("AGC_apply") == 0)
    {
      int b = Integer.parseInt(data);
      if (b == 0)
        bwp.agc_apply = false;
      else
        bwp.agc_apply = true;
    }
    else if (name.compareToIgnoreCase("Normalization_scale") == 0)
      bwp.normalization_scale = Float.parseFloat(data);
    else if (name.compareToIgnoreCase("Normalization_type") == 0)
      bwp.normalization_type = Integer.parseInt(data);
    else if (name.compareToIgnoreCase("Normalization_minLimit") == 0)
      bwp.normalization_minLimit = Float.parseFloat(data);
    else if (name.compareToIgnoreCase("Normalization_maxLimit") == 0)
      bwp.normalization_maxLimit = Float.parseFloat(data);
    else if (name.compareToIgnoreCase("Interpolation_type") == 0)
      bwp.interpolation_type = Integer.parseInt(data);
    else if (name.compareToIgnoreCase("Transformation_tracesPerInch") == 0)
      bwp.transformation_tracesPerInch = Double.parseDouble(data);
    else if (name.compareToIgnoreCase("Transformation_inchesPerSecond") == 0)
      bwp.transformation_inchesPerSecond = Double.parseDouble(data);
    else if (name.compareToIgnoreCase("Transformation_constantTraceSpacing") == 0)
    {
      int b = Integer.parseInt(data);
      if (b == 0)
        bwp.transformation_constantTraceSpacing = false;
      else
        bwp.transformation_constantTraceSpacing = true;
    }
    // As in setCOLOR, this second chain is checked after the first one, and keys from the first
    // chain fall through it unmatched.
    if (name.compareToIgnoreCase("MutePrediction") == 0)
      bwp.mutePrediction = Integer.parseInt(data);
    else if (name.compareToIgnoreCase("LineThickness") == 0)
      bwp.lineThickness = Integer.parseInt(data);
    else if (name.compareToIgnoreCase("LineColor") == 0)
    {
      int r = Integer.parseInt(data);
      data = tokenizer.nextToken();
      int g = Integer.parseInt(data);
      data = tokenizer.nextToken();
      int b = Integer.parseInt(data);
      bwp.lineColor = new Color(r, g, b);
    }
  }

  /**
   * Writes both parameter sets in the layout load expects, with two spaces between key and value,
   * which StringTokenizer reads back as a single separator.
   */
  public void save()
  {
    FileOutputStream outFile;
    if (fileName == null)
      return;
    try
    {
      // Opening the stream truncates any existing file, so if writing fails partway the old
      // contents are already gone.
      outFile = new FileOutputStream(fileName);
      PrintWriter writer = new PrintWriter(outFile);
      writer.println("<PREP-PLOT-PARAMETERS>");
      writer.println("<BWPLOT>");
      writer.println("Rasterizer_plotType  " + bwp.rasterizer_plotType);
      writer.println("Rasterizer_clipping_factor  "+ bwp.rasterizer_clipping_factor);
      writer.println("Rasterizer_decimation_spacing  " + bwp.rasterizer_decimation_spacing);
      writer.println("AGC_units  " + bwp.agc_units);
      writer.println("AGC_length  " + bwp.agc_length);
      // Booleans are written as 1 or 0 to match the integer test used when reading them back.
      if (bwp.agc_apply)
        writer.println("AGC_apply  " + 1);
      else
        writer.println("AGC_apply  " + 0);
      writer.println("Normalization_scale  " + bwp.normalization_scale);
      writer.println("Normalization_type  " + bwp.normalization_type);
      writer.println("Normalization_minLimit  " + bwp.normalization_minLimit);
      writer.println("Normalization_maxLimit  " + bwp.normalization_maxLimit);
      writer.println("Interpolation_type  " + bwp.interpolation_type);
      writer.println("Transformation_tracesPerInch  " + bwp.transformation_tracesPerInch);
      writer.println("Transformation_inchesPerSecond  " + bwp.transformation_inchesPerSecond);
      if (bwp.transformation_constantTraceSpacing)
        writer.println("Transformation_constantTraceSpacing  " + 1);
      else
        writer.println("Transformation_constantTraceSpacing  " + 0);
      writer.println("MutePrediction  " + bwp.mutePrediction);
      // The color is written as three separate integers because setBW and setCOLOR read red, green
      // and blue as three tokens.
      writer.println("LineColor  " + bwp.lineColor.getRed() + "  "
                     + bwp.lineColor.getGreen() + "  "
                     + bwp.lineColor.getBlue());
      writer.println("LineThickness  " + bwp.lineThickness);
      writer.println("</BWPLOT>");

      writer.println("<COLORPLOT>");
      writer.println("Rasterizer_plotType  " + colorp.rasterizer_plotType);
      writer.println("Rasterizer_clipping_factor  "+ colorp.rasterizer_clipping_factor);
      writer.println("Rasterizer_decimation_spacing  " + colorp.rasterizer_decimation_spacing);
      writer.println("AGC_units  " + colorp.agc_units);
      writer.println("AGC_length  " + colorp.agc_length);
      if (colorp.agc_apply)
        writer.println("AGC_apply  " + 1);
      else
        writer.println("AGC_apply  " + 0);
      writer.println("Normalization_scale  " + colorp.normalization_scale);
      writer.println("Normalization_type  " + colorp.normalization_type);
      writer.println("Normalization_minLimit  " + colorp.normalization_minLimit);
      writer.println("Normalization_maxLimit  " + colorp.normalization_maxLimit);
      writer.println("Interpolation_type  " + colorp.interpolation_type);
      writer.println("Transformation_tracesPerInch  " + colorp.transformation_tracesPerInch);
      writer.println("Transformation_inchesPerSecond  " + colorp.transformation_inchesPerSecond);
      if (colorp.transformation_constantTraceSpacing)
        writer.println("Transformation_constantTraceSpacing  " + 1);
      else
        writer.println("Transformation_constantTraceSpacing  " + 0);
      writer.println("MutePrediction  " + colorp.mutePrediction);
      writer.println("LineColor  " + colorp.lineColor.getRed() + "  "
                     + colorp.lineColor.getGreen() + "  "
                     + colorp.lineColor.getBlue());
      writer.println("LineThickness  " + colorp.lineThickness);
      // ColorModel and the QC_ lines appear only in the color section, which is the only section
      // whose setter reads them.
      writer.println("ColorModel  " + colorp.colorModel);

      // These are the current static values in SelectTraceDataQC, so whatever any other code has
      // set there is what gets persisted.
      writer.println("QC_trace1  " + SelectTraceDataQC.trace1);
      writer.println("QC_trace2  " + SelectTraceDataQC.trace2);
      writer.println("QC_time11  " + SelectTraceDataQC.time11);
      writer.println("QC_time12  " + SelectTraceDataQC.time12);
      writer.println("QC_time21  " + SelectTraceDataQC.time21);
      writer.println("QC_time22  " + SelectTraceDataQC.time22);
      writer.println("</COLORPLOT>");

      writer.println("</PREP-PLOT-PARAMETERS>");
      writer.flush();
      writer.close();
      outFile.close();
    }
    catch (Exception e) { }
  }

  /**
   * Returns the stored object itself, so changes the caller makes to it are what a later save
   * writes.
   */
  public PlotParameter getBWParameters()
  {
    return bwp;
  }

  /**
   * Likewise returns the live color set, which save reads directly when writing the file.
   */
  public PlotParameter getColorParameters()
  {
    return colorp;
  }

}
