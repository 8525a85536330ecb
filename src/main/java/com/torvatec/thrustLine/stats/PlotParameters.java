/*
 * Holds display and processing settings for a stats plot and stores them as a plain-text file of
 * key and value lines, with an optional color map kept in a sibling file. load or load2 resolve a
 * path through FileNameManager, remember it in fileName, and parse each line into the matching
 * public field. save later writes every field back to that remembered path, so one of the load
 * methods must run first; a failed load still leaves the path set. The color map is read and
 * written beside the parameter file, with ".parm" swapped for ".color". The initTraceParameters
 * methods derive the transformation scales from screen resolution and window size, and copy pulls
 * a subset of settings from another instance.
 */
package com.torvatec.thrustLine.stats;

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

public class PlotParameters
{
    public int    rasterizer_plotType             = 16;      // Rasterizer
    public float  rasterizer_clipping_factor      = 1.0f;
    public double rasterizer_decimation_spacing   = 1.0;

    public int    agc_units                       = 1;       // AGC
    public double agc_length                      = 250.0;
    public boolean agc_apply                      = false;

    public float  normalization_scale             = 8.0f;    // Normalization
    public int    normalization_type              = 0;
    public float  normalization_minLimit          = -442.0f;
    public float  normalization_maxLimit          = 412.75f;

    public int    interpolation_type              = 0;       // Interpolation

    public double transformation_tracesPerInch    = 0.0d;    // Transformation
    public double transformation_inchesPerSecond  = 0.0d;
    public boolean transformation_constantTraceSpacing = true;

    /**
     * Set by loadColor only when a readable .color file sits beside the parameter file, or shared
     * in through copy; while it is null, saveColor writes nothing.
     */
    public cgColorMap colorMap;

    public int windowWidth                       = 100;      // window dim
    public int lineSmoothPoints                  = 2;
    public int traceSmoothPointsX                = 2;
    public int traceSmoothPointsZ                = 0;
    public Color lineColor                       = Color.red;
    public Color projectionColor                 = Color.green;
    public Color phantomColor                    = Color.pink;
    public Color linkLineColor                   = Color.blue;
    public Color tempLineColor                   = Color.black;
    public int lineThickness                     = 2;
    public int projectionThickness               = 2;
    public int phantomThickness                  = 1;
    public int linkLineThickness                 = 1;
    public int tempLineThickness                 = 2;
    public float trackerTraceLen                 = -1.0f;
    public float trackerStep                     = 5.0f;
    public float trackerWindow                   = -1.0f;
    public int trackerTraces                     = 0;
    public int trackerType                       = 3;
    /**
     * Stays null unless a SegyFileName line is read or it is assigned directly.
     */
    public String segyFileName;
    /**
     * Path chosen by load or load2 before parsing starts; save and both color helpers reuse it.
     */
    private String fileName;

    /**
     * With no project name, the file name stats_<name>.parm is combined with fn and the platform
     * separator; otherwise the project form _stats_<name>.parm is used. For name "seis" these are
     * stats_seis.parm and _stats_seis.parm.
     */
    public boolean load2(String fn, String name)
    {
        if (FileNameManager.projectName == null)
        {
            fileName = FileNameManager.getFileName(fn, File.separator, "stats_" + name + ".parm");
        }
        else
            fileName = FileNameManager.getFileName("_stats_" + name + ".parm");

        // fileName is stored before parsing, so a later save targets this path even if this read
        // fails or the file does not exist yet.
        return load_parm(fileName);
    }

    /**
     * Same path rules as load2, with the fixed name stats_plot.parm.
     */
    public boolean load(String inFileName)
    {
        if (FileNameManager.projectName == null)
            fileName = FileNameManager.getFileName(inFileName, File.separator, "stats_plot.parm");
        else
            fileName = FileNameManager.getFileName("_stats_plot.parm");

        return load_parm(fileName);
    }

    /**
     * Returns false for a null name, for a missing, unreadable or directory path, and for any
     * exception while parsing. Values go straight into the fields, so lines read before a failing
     * line keep their new values.
     */
    private boolean load_parm(String fileName)
    {
        if (fileName == null) return (false);

        File file = new File(fileName);
        if (!file.exists() || !file.canRead() || file.isDirectory()) return (false);

        try (BufferedReader reader = new BufferedReader( new FileReader(fileName) ))
        {
            String line = null;
            StringTokenizer tok;
            String s1, s2;
            int r, g, b;

            while ( (line = reader.readLine() ) != null)
            {
                // Splits on whitespace. A blank line, or a key with no value, makes nextToken
                // throw NoSuchElementException; the catch turns that into a false return, and the
                // remaining lines are not read.
                tok = new StringTokenizer(line);

                s1 = tok.nextToken(); 
                s2 = tok.nextToken();

                          // Keys match ignoring case, so "agc_length 300" works too. Unknown keys
                          // fall through every branch and are skipped, and a repeated key is
                          // overwritten, so its last occurrence wins.
                          if (s1.compareToIgnoreCase("Rasterizer_plotType") == 0)
                {
                    rasterizer_plotType = Integer.parseInt(s2);
                }
                else if (s1.compareToIgnoreCase("Rasterizer_clipping_factor") == 0)
                {
                    rasterizer_clipping_factor = Float.parseFloat(s2);      // 1.0
                }
                else if (s1.compareToIgnoreCase("Rasterizer_decimation_spacing") == 0)
                {
                    rasterizer_decimation_spacing = Double.parseDouble(s2); // 1.0
                }
                else if (s1.compareToIgnoreCase("AGC_units") == 0)          // 1
                {
                    agc_units = Integer.parseInt(s2);
                }
                else if (s1.compareToIgnoreCase("AGC_length") == 0)
                {
                    agc_length = Double.parseDouble(s2);                    // 250
                }
                else if (s1.compareToIgnoreCase("AGC_apply") == 0)
                {
                    // Any nonzero integer turns the flag on; a word such as "true" fails parseInt
                    // and so fails the whole load.
                    int k = Integer.parseInt(s2);
                    if (k == 0) agc_apply = false;
                    else        agc_apply = true;
                }
                else if (s1.compareToIgnoreCase("Normalization_scale") == 0)
                {
                    normalization_scale = Float.parseFloat(s2);             // 8.0
                }
                else if (s1.compareToIgnoreCase("Normalization_type") == 0)
                {
                    normalization_type = Integer.parseInt(s2);
                }
                else if (s1.compareToIgnoreCase("Normalization_minLimit") == 0)
                {
                    normalization_minLimit = Float.parseFloat(s2);
                }
                else if (s1.compareToIgnoreCase("Normalization_maxLimit") == 0)
                {
                    normalization_maxLimit = Float.parseFloat(s2);
                }
                else if (s1.compareToIgnoreCase("Interpolation_type") == 0)
                {
                    interpolation_type = Integer.parseInt(s2);
                }
                else if (s1.compareToIgnoreCase("Transformation_tracesPerInch") == 0)
                {
                    transformation_tracesPerInch = Double.parseDouble(s2);
                }
                else if (s1.compareToIgnoreCase("Transformation_inchesPerSecond") == 0)
                {
                    transformation_inchesPerSecond = Double.parseDouble(s2);
                }
                else if (s1.compareToIgnoreCase("Transformation_constantTraceSpacing") == 0)
                {
                    // Same 0 or nonzero rule as AGC_apply.
                    int k = Integer.parseInt(s2);
                    if (k == 0) transformation_constantTraceSpacing = false;
                    else        transformation_constantTraceSpacing = true;
                }
                else if (s1.compareToIgnoreCase("WindowWidth") == 0)
                {
                    windowWidth = Integer.parseInt(s2);
                }
                else if (s1.compareToIgnoreCase("TraceSmoothPointsX") == 0)
                {
                    traceSmoothPointsX = Integer.parseInt(s2);
                }
                else if (s1.compareToIgnoreCase("TraceSmoothPointsZ") == 0)
                {
                    traceSmoothPointsZ = Integer.parseInt(s2);
                }
                else if (s1.compareToIgnoreCase("LineSmoothPoints") == 0)
                {
                    lineSmoothPoints = Integer.parseInt(s2);
                }
                else if (s1.compareToIgnoreCase("LineColor") == 0)
                {
                    // A color line carries three integers for red, green and blue, for example
                    // "LineColor 255 0 0" for red. A component outside 0 to 255 makes the Color
                    // constructor throw IllegalArgumentException, which ends the load with false.
                    r = Integer.parseInt(s2);
                    s2 = tok.nextToken(); g = Integer.parseInt(s2);
                    s2 = tok.nextToken(); b = Integer.parseInt(s2);
                    lineColor = new Color(r, g, b);
                }
                else if (s1.compareToIgnoreCase("ProjectionColor") == 0)
                {
                    r = Integer.parseInt(s2);
                    s2 = tok.nextToken(); g = Integer.parseInt(s2);
                    s2 = tok.nextToken(); b = Integer.parseInt(s2);
                    projectionColor = new Color(r, g, b);
                }
                else if (s1.compareToIgnoreCase("PhantomColor") == 0)
                {
                    r = Integer.parseInt(s2);
                    s2 = tok.nextToken(); g = Integer.parseInt(s2);
                    s2 = tok.nextToken(); b = Integer.parseInt(s2);
                    phantomColor = new Color(r, g, b);
                }
                else if (s1.compareToIgnoreCase("LinkLineColor") == 0)
                {
                    r = Integer.parseInt(s2);
                    s2 = tok.nextToken(); g = Integer.parseInt(s2);
                    s2 = tok.nextToken(); b = Integer.parseInt(s2);
                    linkLineColor = new Color(r, g, b);
                }
                else if (s1.compareToIgnoreCase("TempLineColor") == 0)
                {
                    r = Integer.parseInt(s2);
                    s2 = tok.nextToken(); g = Integer.parseInt(s2);
                    s2 = tok.nextToken(); b = Integer.parseInt(s2);
                    tempLineColor = new Color(r, g, b);
                }
                else if (s1.compareToIgnoreCase("LineThickness") == 0)
                {
                    lineThickness = Integer.parseInt(s2);
                }
                else if (s1.compareToIgnoreCase("ProjectionThickness") == 0)
                {
                    projectionThickness = Integer.parseInt(s2);
                }
                else if (s1.compareToIgnoreCase("PhantomThickness") == 0)
                {
                    phantomThickness = Integer.parseInt(s2);
                }
                else if (s1.compareToIgnoreCase("LinkLineThickness") == 0)
                {
                    linkLineThickness = Integer.parseInt(s2);
                }
                else if (s1.compareToIgnoreCase("TempLineThickness") == 0)
                {
                    tempLineThickness = Integer.parseInt(s2);
                }
                else if (s1.compareToIgnoreCase("SegyFileName") == 0)
                {
                    // The rest of the line after the key is kept, so the value may contain
                    // spaces.
                    segyFileName = line.trim().substring(s1.length()).trim();
                }
                else if (s1.compareToIgnoreCase("TrackerTraceLen") == 0)
                {
                    trackerTraceLen = Float.parseFloat(s2);
                }
                else if (s1.compareToIgnoreCase("TrackerStep") == 0)
                {
                    trackerStep = Float.parseFloat(s2);
                }
                else if (s1.compareToIgnoreCase("TrackerWindow") == 0)
                {
                    trackerWindow = Float.parseFloat(s2);
                }
                else if (s1.compareToIgnoreCase("TrackerTraces") == 0)
                {
                    trackerTraces = Integer.parseInt(s2);
                }
                else if (s1.compareToIgnoreCase("TrackerType") == 0)
                {
                    trackerType = Integer.parseInt(s2);
                }
            }
            reader.close();
            // Reached only when every line parsed, so a failed load never touches the color map.
            loadColor();
        }
        catch (Exception e)
        {
            return (false);
        }
        return (true);
    }

    /**
     * Rewrites the whole file with one "Key  value" line per field, using the key spellings
     * load_parm accepts. Booleans are written as 1 or 0 and colors as three integers, so a save
     * followed by a load gives back the same values. Any exception is swallowed, and the color
     * file is then not written.
     */
    public void save()
    {
        if (fileName == null) return;
        try
        {
            // Opening the stream truncates any existing file at this path before the new lines are
            // written.
            FileOutputStream fos = new FileOutputStream(fileName);
            PrintWriter output = new PrintWriter(fos);

                             // Rasterizer:
        	output.println("Rasterizer_plotType  " + rasterizer_plotType);
        	output.println("Rasterizer_clipping_factor  " + rasterizer_clipping_factor);
        	output.println("Rasterizer_decimation_spacing  " + rasterizer_decimation_spacing);

                             // AGC:
        	output.println("AGC_units  " + agc_units);
        	output.println("AGC_length  " + agc_length);
                             if (agc_apply) output.println("AGC_apply  1");
                             else           output.println("AGC_apply  0");

                             // Normalization:
        	output.println("Normalization_scale  " + normalization_scale);
        	output.println("Normalization_type  " + normalization_type);
        	output.println("Normalization_minLimit  " + normalization_minLimit);
        	output.println("Normalization_maxLimit  " + normalization_maxLimit);

                             // Interpolation:
        	output.println("Interpolation_type  " + interpolation_type);

                             // Transformation:
        	output.println("Transformation_tracesPerInch  " + transformation_tracesPerInch);
        	output.println("Transformation_inchesPerSecond  " + transformation_inchesPerSecond);
                             if (transformation_constantTraceSpacing)
                                 output.println("Transformation_constantTraceSpacing  1");
                             else
                                 output.println("Transformation_constantTraceSpacing  0");

        	output.println("WindowWidth  " + windowWidth);
        	output.println("TraceSmoothPointsX  " + traceSmoothPointsX);
        	output.println("TraceSmoothPointsZ  " + traceSmoothPointsZ);
        	output.println("LineSmoothPoints  " + lineSmoothPoints);
        	output.println("LineColor  " + lineColor.getRed() + "  " + lineColor.getGreen() + "  " + lineColor.getBlue());
        	output.println("ProjectionColor  " + projectionColor.getRed() + "  " + projectionColor.getGreen() + "  " + projectionColor.getBlue());
        	output.println("PhantomColor  " + phantomColor.getRed() + "  " + phantomColor.getGreen() + "  " + phantomColor.getBlue());
        	output.println("LinkLineColor  " + linkLineColor.getRed() + "  " + linkLineColor.getGreen() + "  " + linkLineColor.getBlue());
        	output.println("TempLineColor  " + tempLineColor.getRed() + "  " + tempLineColor.getGreen() + "  " + tempLineColor.getBlue());

        	output.println("LineThickness  " + lineThickness);
        	output.println("ProjectionThickness  " + projectionThickness);
        	output.println("PhantomThickness  " + phantomThickness);
        	output.println("LinkLineThickness  " + linkLineThickness);
        	output.println("TempLineThickness  " + tempLineThickness);

        	output.println("TrackerTraceLen  " + trackerTraceLen);
        	output.println("TrackerStep  " + trackerStep);
        	output.println("TrackerWindow  " + trackerWindow);
        	output.println("TrackerTraces  " + trackerTraces);
        	output.println("TrackerType  " + trackerType);

                             // An unset segyFileName is not written, so it stays unset on load.
                             if (segyFileName != null)
                                 output.println("SegyFileName  " + segyFileName);

                             output.flush();
                             output.close();
                             fos.close();
            // Runs only after the parameter file was written and closed without an exception.
            saveColor();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * String.replace changes every occurrence of ".parm" in the path; for /data/stats_plot.parm
     * the color file is /data/stats_plot.color.
     */
    private void saveColor()
    {
        if (colorMap == null) return;

        String colorName = fileName.replace(".parm", ".color");
        colorMap.save(new File(colorName));
    }

    /**
     * With no readable .color file, colorMap is left as it was, so a map already present survives
     * a reload.
     */
    private void loadColor()
    {
        String colorName = fileName.replace(".parm", ".color");
        File file = new File(colorName);
        if (!file.exists() || !file.canRead() || file.isDirectory()) return;

        colorMap = new cgColorMap(file);
    }

    /**
     * Sets both transformation scales from the screen's dots per inch so that nr traces fill w
     * pixels across and nt samples of dt seconds fill h pixels down.
     */
    public void initTraceParameters(int nr, int nt, float dt, int w, int h)
    {
        // AWT reports the screen resolution in dots per inch; in a headless environment this call
        // throws HeadlessException.
        int dot_inch = Toolkit.getDefaultToolkit().getScreenResolution();
        // w / dot_inch is computed in double. With nr=500, w=1000 and 96 dpi: about 10.42 inches,
        // giving 48 traces per inch. If w is 0 the divisor is 0, and the result is Infinity, or
        // NaN when nr is 0.
        transformation_tracesPerInch   = (double) nr / (  (double) w / dot_inch );
        // h / dot_inch is computed in floating point. With h=720 at 96 dpi that gives 7.5, then
        // dt=0.004 and nt=1000 give 7.5/4 = 1.875.
        transformation_inchesPerSecond = (double) h / dot_inch / (dt * nt);
        // Clamped to at least one trace per inch: 5 traces over 1000 pixels at 96 dpi gives 0.48,
        // which is raised to 1.0. NaN and Infinity pass the test unchanged, because NaN < 1.0 is
        // false.
        if (transformation_tracesPerInch < 1.0) transformation_tracesPerInch = 1.0;
    }

    /**
     * Variant that takes the total time t in seconds instead of nt and dt, and fits that time into
     * half of h.
     */
    public void initTraceParameters2(int nr, float t, int w, int h)
    {
        int dot_inch = Toolkit.getDefaultToolkit().getScreenResolution();
        // Same width rule as initTraceParameters: traces divided by the window width in inches.
        transformation_tracesPerInch   = (double) nr / (  (double) w / dot_inch );
        // Uses half the height, in floating point. With h=720 at 96 dpi: 360/96=3.75, and
        // t=2 gives 1.875.
        transformation_inchesPerSecond = h / 2.0 / dot_inch / t;
        // Same lower bound of one trace per inch as initTraceParameters.
        if (transformation_tracesPerInch < 1.0) transformation_tracesPerInch = 1.0;
    }

    /**
     * Copies only the rasterizer, AGC, normalization, interpolation and transformation settings.
     * Window, smoothing, color, thickness and tracker fields, segyFileName and fileName keep their
     * current values.
     */
    public void copy(PlotParameters p)
    {
        rasterizer_plotType             = p.rasterizer_plotType;
        rasterizer_clipping_factor      = p.rasterizer_clipping_factor;
        rasterizer_decimation_spacing   = p.rasterizer_decimation_spacing;

        agc_units                       = p.agc_units;
        agc_length                      = p.agc_length;
        agc_apply                       = p.agc_apply;

        normalization_scale             = p.normalization_scale;
        normalization_type              = p.normalization_type;
        normalization_minLimit          = p.normalization_minLimit;
        normalization_maxLimit          = p.normalization_maxLimit;

        interpolation_type              = p.interpolation_type;

        transformation_tracesPerInch    = p.transformation_tracesPerInch;
        transformation_inchesPerSecond  = p.transformation_inchesPerSecond;
        transformation_constantTraceSpacing = p.transformation_constantTraceSpacing;
        // The reference is shared, not cloned, so a later change to the map is seen through both
        // instances.
        colorMap = p.colorMap;
    }

}
