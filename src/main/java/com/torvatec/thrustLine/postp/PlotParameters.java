/*
 * Holds the settings for a seismic plot (rasterizer, AGC, normalization, interpolation, trace
 * spacing and view state) and keeps the numeric ones in one of two text files, one for stack plots
 * and one for CRP plots. setForStack or setForCRP loads the matching file into the fields and
 * falls back to a few per-mode defaults when loading fails. saveStack or saveCRP writes the
 * current fields back to the same file. Each line of the file holds a key and a value, and keys
 * are matched without regard to case. The scroll, scale, color map and grid fields are never
 * written or read.
 */
package com.torvatec.thrustLine.postp;

import com.torvatec.FileNameManager;
import com.quavilio.jgeo.seismic.pipeline.cgColorMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

public
class PlotParameters
{
	public int rasterizer_plotType = 16;
	public float rasterizer_clipping_factor = 1;
	public double rasterizer_decimation_spacing = 1;

	public int agc_units = 1;
	public double agc_length = 250;
	public boolean agc_apply = false;

	public float normalization_scale = 2;
	public int normalization_type = 0;
	public float normalization_minLimit = -442;
	public float normalization_maxLimit = 412.75f;

	public int interpolation_type = 0;

	public double transformation_tracesPerInch = 30.0;
	public double transformation_inchesPerSecond = 2.0;
	public boolean transformation_constantTraceSpacing = true;

	public int scrollValue = 0;
	public int vscrollValue = 0;
	public float scaleX = 1;
	public float scaleY = 1;

	public cgColorMap colorMap = null;

	public boolean hasGridLine = true;

	/**
	 * Copies of the plot type and trace density that setForCRP takes after loading or applying
	 * defaults; setForStack leaves them untouched.
	 */
	public int temp_rasterizer_plotType;
	public double temp_transformation_tracesPerInch;

	/**
	 * Result of the last setForStack or setForCRP load; it is also false when the file is absent
	 * or unreadable.
	 */
	public boolean ok = false;

	public
	PlotParameters ()
	{
	}

	public
	void setForStack ()
	{
		String filename = FileNameManager.getFileName (
			"_postp_stackPlot.parm");
		ok = load (filename);
		// Only these three fields fall back. All others keep their declared values, or the values
		// from any lines read before a failed load.
		if (ok == false)
		{
			rasterizer_plotType = 16;
			normalization_scale = 2;
			transformation_tracesPerInch = 30.0;
		}
	}

	public
	void setForCRP ()
	{
		String filename = FileNameManager.getFileName (
			"_postp_crpPlot.parm");
		ok = load (filename);
		if (ok == false)
		{
			rasterizer_plotType = 3;
			normalization_scale = 2;
			transformation_tracesPerInch = 5.0;
		}
		// The snapshot is taken after the defaults, so it holds whatever values the CRP plot
		// starts with.
		temp_rasterizer_plotType = rasterizer_plotType;
		temp_transformation_tracesPerInch = transformation_tracesPerInch;
	}

	private
	boolean load (String filename)
	{
		if (filename == null)
			return false;

		File file = new File (filename);
		if (file.exists () == false || file.canRead () == false
			|| file.isDirectory ())
			return false;

		try (BufferedReader br = new BufferedReader (new FileReader (file)))
		{
			String str = null;
			while ((str = br.readLine ()) != null)
			{
				// Each line needs at least two whitespace-separated tokens. A blank or one-word
				// line makes nextToken throw, which ends the load with false after earlier lines
				// have already changed fields. Tokens after the second are ignored.
				StringTokenizer st = new StringTokenizer (str);
				String s1 = st.nextToken ().trim ();
				String s2 = st.nextToken ().trim ();

				// An unknown key is skipped silently, and when a key repeats, the last value wins.
				if (s1.compareToIgnoreCase ("Rasterizer_plotType") == 0)
					rasterizer_plotType = Integer.parseInt (s2);
				else if (s1.compareToIgnoreCase ("Rasterizer_clipping_factor") == 0)
					rasterizer_clipping_factor = Float.parseFloat (s2);
				else if (s1.compareToIgnoreCase ("Rasterizer_decimation_spacing") == 0)
					rasterizer_decimation_spacing = Double.parseDouble (s2);

				else if (s1.compareToIgnoreCase ("AGC_units") == 0)
					agc_units = Integer.parseInt (s2);
				else if (s1.compareToIgnoreCase ("AGC_length") == 0)
					agc_length = Double.parseDouble (s2);
				else if (s1.compareToIgnoreCase ("AGC_apply") == 0)
				{
					// Flags are stored as integers: 0 means false and any other number means true,
					// so 2 or -1 both turn AGC on.
					int a = Integer.parseInt (s2);
					if (a == 0)
						agc_apply = false;
					else
						agc_apply = true;
				}

				else if (s1.compareToIgnoreCase ("Normalization_scale") == 0)
					normalization_scale = Float.parseFloat (s2);
				else if (s1.compareToIgnoreCase ("Normalization_type") == 0)
					normalization_type = Integer.parseInt (s2);
				else if (s1.compareToIgnoreCase ("Normalization_minLimit") == 0)
					normalization_minLimit = Float.parseFloat (s2);
				else if (s1.compareToIgnoreCase ("Normalization_maxLimit") == 0)
					normalization_maxLimit = Float.parseFloat (s2);

				else if (s1.compareToIgnoreCase ("Interpolation_type") == 0)
					interpolation_type = Integer.parseInt (s2);

				else if (s1.compareToIgnoreCase ("Transformation_tracesPerInch") == 0)
					transformation_tracesPerInch = Double.parseDouble (s2);
				else if (s1.compareToIgnoreCase ("Transformation_inchesPerSecond") == 0)
					transformation_inchesPerSecond = Double.parseDouble (s2);
				else if (s1.compareToIgnoreCase ("Transformation_constantTraceSpacing") == 0)
				{
					int a = Integer.parseInt (s2);
					if (a == 0)
						transformation_constantTraceSpacing = false;
					else
						transformation_constantTraceSpacing = true;
				}
			}
			br.close ();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public
	void saveStack ()
	{
		String filename = FileNameManager.getFileName (
			"_postp_stackPlot.parm");
		save (filename);
	}

	public
	void saveCRP ()
	{
		String filename = FileNameManager.getFileName (
			"_postp_crpPlot.parm");
		save (filename);
	}

	private
	void save (String filename)
	{
		// With no file name, nothing is written and nothing reports it.
		if (filename == null)
			return;

		try
		{
			// FileOutputStream truncates an existing file, so the file holds only the lines below;
			// any error is caught and ignored.
			FileOutputStream out = new FileOutputStream (filename);
			PrintWriter pw = new PrintWriter (out);

			// Each line is a key, two spaces and a value, which load splits back into two tokens;
			// booleans are written as 1 or 0 to match load.
			pw.println ("Rasterizer_plotType  " + rasterizer_plotType);
			pw.println ("Rasterizer_clipping_factor  " + rasterizer_clipping_factor);
			pw.println ("Rasterizer_decimation_spacing  "
				+ rasterizer_decimation_spacing);

			pw.println ("AGC_units  " + agc_units);
			pw.println ("AGC_length  " + agc_length);
			if (agc_apply)
				pw.println ("AGC_apply  1");
			else
				pw.println ("AGC_apply  0");

			pw.println ("Normalization_scale  " + normalization_scale);
			pw.println ("Normalization_type  " + normalization_type);
			pw.println ("Normalization_minLimit  " + normalization_minLimit);
			pw.println ("Normalization_maxLimit  " + normalization_maxLimit);

			pw.println ("Interpolation_type  " + interpolation_type);

			pw.println ("Transformation_tracesPerInch  "
				+ transformation_tracesPerInch);
			pw.println ("Transformation_inchesPerSecond  "
				+ transformation_inchesPerSecond);
			if (transformation_constantTraceSpacing)
				pw.println ("Transformation_constantTraceSpacing  1");
			else
				pw.println ("Transformation_constantTraceSpacing  0");

			pw.flush ();
			pw.close ();
			out.close ();
		}
		catch (Exception e)
		{
		}
	}
}
