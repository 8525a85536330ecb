/*
 * Holds the display settings for the time picker's trace plot (rasterizer, AGC, normalization,
 * interpolation, scaling, band filter, data window). It also persists them, together with moveout
 * and elevation fields kept on the shared TimePickerDoc, to a text file whose name is built from
 * the document's project file name. loadPlotParms reads whitespace-separated name/value lines and
 * overwrites matching fields, and savePlotParms writes the same names back in a fixed order.
 * duplicate copies the plot fields into an instance with no document, so that copy cannot be
 * loaded or saved.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.FileNameManager;
import com.torvatec.util.Debug;
import com.quavilio.jgeo.seismic.pipeline.cgColorMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

public class PlotParameters {

	/**
	 * Supplies the parameter file name and receives the moveout and elevation values on load; it
	 * is null in instances made by duplicate.
	 */
	private TimePickerDoc doc;
	public int rasterizer_plotType = 16;
	public float rasterizer_clipping_factor = 0.5f;
	public double data_selector_start = -1.0;
	public double data_selector_end = -1.0;
	public double data_selector_step = -1.0;

	public int agc_units = 1;
	public double agc_length = 250;
	public boolean agc_apply = true;

	public float normalization_scale = 2;
	public int normalization_type = 5;
	public float normalization_minLimit = -442;
	public float normalization_maxLimit = 412.75f;

	public int interpolation_type = 0;

	public double transformation_tracesPerInch = 16;
	public double transformation_inchesPerSecond = 4;

	public int scrollValue = 0;
	public int vscrollValue = 0;
	public float scaleX = 1.0f;
	public float scaleY = 1.0f;
	public cgColorMap colorMap = null;
	public boolean filter_apply = false;
	/**
	 * Written and read under the names filter_f1 to filter_f4 rather than these field names.
	 */
	public float f1 = 10.0f, f2 = 20.0f, f3 = 80.0f, f4 = 90.0f;

	public PlotParameters(TimePickerDoc doc) {
		this.doc = doc;
	}

	/**
	 * Fields not named in the file keep their current values, and unknown names are skipped. Names
	 * match case-insensitively, and if a name repeats, its last line wins.
	 */
	public void loadPlotParms() {
		String fileName = FileNameManager.getFileName(doc.projectFileName,
				"_picker_plot.parm");

		File parmFile = new File(fileName);
		if (!parmFile.exists()) {
			// Parameter file does not exist.
			return;
		}

		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(parmFile));

			String line = null;
			String parName = null;
			String strValue = null;
			StringTokenizer st = null;

			while ((line = in.readLine()) != null) {
				st = new StringTokenizer(line);
				// Each line needs at least two tokens. A blank or one-token line makes nextToken
				// throw NoSuchElementException, which is handled in the catch just like a bad
				// number. Values parsed before the failing line stay applied.
				parName = st.nextToken();
				strValue = st.nextToken();

				if (parName.equalsIgnoreCase("MoveoutType")) {
					doc.moveoutType = Integer.parseInt(strValue);
				} else if (parName.equalsIgnoreCase("MoveOutTime")) {
					doc.moveoutTime = Float.parseFloat(strValue);
				} else if (parName.equalsIgnoreCase("MoveOutVelocity")) {
					doc.moveoutVelocity = Float.parseFloat(strValue);
				} else if (parName.equalsIgnoreCase("ApplyElevation")) {
					doc.applyElevation = Integer.parseInt(strValue);
				} else if (parName.equalsIgnoreCase("Elevation")) {
					doc.elevation = Float.parseFloat(strValue);
				} else if (parName.equalsIgnoreCase("ReplaceVelocity")) {
					doc.repVelocity = Float.parseFloat(strValue);
				} else if (parName.equalsIgnoreCase("rasterizer_plotType")) {
					rasterizer_plotType = Integer.parseInt(strValue);
				} else if (parName
						.equalsIgnoreCase("rasterizer_clipping_factor")) {
					rasterizer_clipping_factor = Float.parseFloat(strValue);
				} else if (parName.equalsIgnoreCase("agc_apply")) {
					// Only the exact lowercase "true" gives true, which is what savePlotParms
					// writes for a boolean. "TRUE" or "1" give false.
					agc_apply = (strValue.equals("true")) ? true : false;
				} else if (parName.equalsIgnoreCase("agc_units")) {
					agc_units = Integer.parseInt(strValue);
				} else if (parName.equalsIgnoreCase("agc_length")) {
					// The double field is parsed through Float.parseFloat, so a saved value keeps
					// only float precision; data_selector_start and data_selector_end below are
					// read the same way.
					agc_length = Float.parseFloat(strValue);
				} else if (parName.equalsIgnoreCase("normalization_type")) {
					normalization_type = Integer.parseInt(strValue);
				} else if (parName.equalsIgnoreCase("normalization_scale")) {
					normalization_scale = Float.parseFloat(strValue);
				} else if (parName.equalsIgnoreCase("normalization_minLimit")) {
					normalization_minLimit = Float.parseFloat(strValue);
				} else if (parName.equalsIgnoreCase("normalization_maxLimit")) {
					normalization_maxLimit = Float.parseFloat(strValue);
				} else if (parName.equalsIgnoreCase("interpolation_type")) {
					interpolation_type = Integer.parseInt(strValue);
				} else if (parName.equalsIgnoreCase("TracesPerInch")) {
					transformation_tracesPerInch = Double
							.parseDouble(strValue);
				} else if (parName.equalsIgnoreCase("InchesPerSecond")) {
					transformation_inchesPerSecond = Double
							.parseDouble(strValue);
				} else if (parName.equalsIgnoreCase("filter_apply")) {

					filter_apply = (strValue.equals("true")) ? true : false;
				} else if (parName.equalsIgnoreCase("filter_f1")) {

					f1 = Float.parseFloat(strValue);
				} else if (parName.equalsIgnoreCase("filter_f2")) {

					f2 = Float.parseFloat(strValue);
				} else if (parName.equalsIgnoreCase("filter_f3")) {

					f3 = Float.parseFloat(strValue);
				} else if (parName.equalsIgnoreCase("filter_f4")) {

					f4 = Float.parseFloat(strValue);
				} else if (parName.equalsIgnoreCase("data_selector_start")) {
					data_selector_start = Float.parseFloat(strValue);
				} else if (parName.equalsIgnoreCase("data_selector_end")) {
					data_selector_end = Float.parseFloat(strValue);
				}

			}

			// Setting the reader to null here keeps the catch block from closing it a second time.
			in.close();
			in = null;
		} catch (Exception e) {
			// On any read or parse failure the file is deleted after the reader is closed. The
			// next load then finds no file and returns at once, and the next save writes a fresh
			// file.
			Debug.printStackTrace(e);
			Debug.printMessage("Remove file :" + fileName);
			// close parm file
			try {
				if (in != null)
					in.close();
			} catch (IOException ex) {
			}

			// delete parm file
			parmFile.delete();
		}
	}

	/**
	 * Overwrites the whole file each time. data_selector_step, colorMap, the scroll and scale
	 * fields are not written, so they fall back to their defaults in a new instance. Errors are
	 * only printed, so the caller gets no sign of a failed save.
	 */
	public void savePlotParms() {
		String fileName = FileNameManager.getFileName(doc.projectFileName,
				"_picker_plot.parm");

		try {
			PrintWriter pw = new PrintWriter(new FileOutputStream(fileName));
			// Each line is a name, a run of spaces, and the value; the width of the gap does not
			// matter because StringTokenizer splits on any run of whitespace.
			pw.println("MoveoutType    " + doc.moveoutType);
			pw.println("MoveOutTime    " + doc.moveoutTime);
			pw.println("MoveOutVelocity    " + doc.moveoutVelocity);
			pw.println("ApplyElevation    " + doc.applyElevation);
			pw.println("Elevation    " + doc.elevation);
			pw.println("ReplaceVelocity    " + doc.repVelocity);
			pw.println("rasterizer_plotType    " + rasterizer_plotType);
			pw.println("rasterizer_clipping_factor    "
					+ rasterizer_clipping_factor);
			pw.println("agc_apply    " + agc_apply);
			pw.println("agc_units    " + agc_units);
			pw.println("agc_length     " + agc_length);
			pw.println("normalization_type     " + normalization_type);
			pw.println("normalization_scale     " + normalization_scale);
			pw.println("normalization_minLimit     " + normalization_minLimit);
			pw.println("normalization_maxLimit     " + normalization_maxLimit);
			pw.println("interpolation_type     " + interpolation_type);
			pw.println("TracesPerInch     " + transformation_tracesPerInch);
			pw.println("InchesPerSecond     " + transformation_inchesPerSecond);
			pw.println("filter_apply     " + filter_apply);
			pw.println("filter_f1     " + f1);
			pw.println("filter_f2     " + f2);
			pw.println("filter_f3     " + f3);
			pw.println("filter_f4     " + f4);
			// These two double fields print in Java's double format, for example -1.0, which
			// Float.parseFloat reads back on load.
			pw.println("data_selector_start  " + data_selector_start);
			pw.println("data_selector_end  " + data_selector_end);
			pw.flush();
			pw.close();
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
	}

	/**
	 * The copy gets a null document, so calling loadPlotParms or savePlotParms on it throws
	 * NullPointerException when reading doc.projectFileName. The scroll and scale fields are not
	 * copied and start at their defaults.
	 */
	public PlotParameters duplicate() {
		PlotParameters parms = new PlotParameters(null);

		parms.rasterizer_plotType = rasterizer_plotType;
		parms.rasterizer_clipping_factor = rasterizer_clipping_factor;
		parms.data_selector_start = data_selector_start;
		parms.data_selector_end = data_selector_end;
		parms.data_selector_step = data_selector_step;
		parms.agc_units = agc_units;
		parms.agc_length = agc_length;
		parms.agc_apply = agc_apply;
		parms.normalization_scale = normalization_scale;
		parms.normalization_type = normalization_type;
		parms.normalization_minLimit = normalization_minLimit;
		parms.normalization_maxLimit = normalization_maxLimit;
		parms.interpolation_type = interpolation_type;
		parms.transformation_tracesPerInch = transformation_tracesPerInch;
		parms.transformation_inchesPerSecond = transformation_inchesPerSecond;
		// Only the reference is assigned, so the original and the copy share one cgColorMap
		// object.
		parms.colorMap = colorMap;
		parms.filter_apply = filter_apply;
		parms.f1 = f1;
		parms.f2 = f2;
		parms.f3 = f3;
		parms.f4 = f4;

		return parms;
	}
}
