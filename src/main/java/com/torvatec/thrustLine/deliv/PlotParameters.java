/*
 * Keeps the display settings for one of four processing outputs: rasterizer, AGC, normalization,
 * interpolation and scale transformation. It stores them as name=value text files. The constructor
 * selects the output by an index into PARAM_NAMES and loads the default file, whose name
 * FileNameManager resolves from "_<name>_deliv.plot". getSegyParameters and saveSegyParameters
 * instead use "<name>_deliv.plot" in the directory of a given SEGY file. A load overlays only the
 * keys found in the file onto the current values. A save writes every persisted field in the
 * format load reads, so saving and then loading restores them. The scroll, scale, color map and
 * direction fields are never written or read.
 */
package com.torvatec.thrustLine.deliv;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.quavilio.jgeo.seismic.pipeline.cgColorMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

public class PlotParameters {

	/**
	 * PSTM through PSDM are the indices into PARAM_NAMES. NA has no entry there, so passing it to
	 * the constructor would index out of range in load.
	 */
	public static final int NA = -1;
	public static final int PSTM = 0;
	public static final int DEMIG = 1;
	public static final int POSTDM = 2;
	public static final int PSDM = 3;

    public static final String[] PARAM_NAMES = {
        "pstm", "demig", "postdm", "psdm"
    };

	// ---------------------------------------------------------
	// Rasterizer
	public int rasterizer_plotType = 16;
	public float rasterizer_clipping_factor = 1;
	public double rasterizer_decimation_spacing = 1;
	// ---------------------------------------------------------
	// AGC
	public int agc_units = 1;
	public double agc_length = 250;
	public boolean agc_apply = false;
	// ---------------------------------------------------------
	// Normalization
	public float normalization_scale = 2f;
	public int normalization_type = 0;
	public float normalization_minLimit = -442f;
	public float normalization_maxLimit = 412.75f;
	// ---------------------------------------------------------
	// Interpolation
	public int interpolation_type = 0;
	// ---------------------------------------------------------
	// Transformation
	public double transformation_tracesPerInch = 40;
	public double transformation_inchesPerSecond = 2;
	public boolean transformation_constantTraceSpacing = true;
	// ---------------------------------------------------------
	public int scrollType = 1;
	public int scrollValue = 0;
	public int vscrollValue = 0;
	public float scaleX = 1;
	public float scaleY = 1;
	public cgColorMap colorMap;
	public int direction;
    
    /**
     * Starts true and turns false only after a file has been read to its end without an exception.
     */
    public boolean first = true;
    
    private int paramIndex;
    
    /**
     * paramIndex must be 0 to 3. The file is read during construction, so when it returns the
     * fields hold the file's values, or the defaults if there is no usable file.
     */
    public PlotParameters(int paramIndex) {
        this.paramIndex = paramIndex;
		load();
    }

	private void load() {
		// For example, paramIndex 1 asks for "_demig_deliv.plot".
		String fileName = FileNameManager.getFileName("_" + 
            PARAM_NAMES[paramIndex] + "_deliv.plot");
		if (fileName == null) return;
		
		File file = new File(fileName);
		// A missing path, an unreadable file or a directory leaves every field at its current
		// value.
		if (!file.exists() || !file.canRead() || file.isDirectory()) return;
		load(fileName);
	}
	
	public void getSegyParameters(String segyFileName) {
		File file = new File(segyFileName);
		// For example, "data/line1.segy" with index 0 reads "data/pstm_deliv.plot". Unlike the
		// default file, this name has no leading underscore.
		String fileName = file.getParent() + File.separator + 
            PARAM_NAMES[paramIndex] + "_deliv.plot";
		
		file = new File(fileName);
		if (!file.exists() || !file.canRead() || file.isDirectory()) return;
		load(fileName);
	}
    
	private void load(String fileName) {
		Debug.printMessage(" Read Deliv Plot Parameters:" + fileName);
			
		try (BufferedReader reader = new BufferedReader(new FileReader(fileName))) {
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Splits on '=' alone. So "AGC_length = 300" gives the name "AGC_length" and the
				// value "300" after trimming, and for "a=b=c" only "b" is used as the value.
				StringTokenizer tokens = new StringTokenizer(line, "=");
				// A line with no '=' or an empty line throws here. The catch then ends the read,
				// keeping the keys already applied and leaving first unchanged.
				String varName = tokens.nextToken().trim();					
				String varValue = tokens.nextToken().trim();					

				// Names match ignoring case, unknown names are skipped silently, and a name that
				// appears twice keeps its last value.
				if (varName.compareToIgnoreCase("Rasterizer_plotType") == 0) {
					rasterizer_plotType = Integer.parseInt(varValue);
				} else if (varName.compareToIgnoreCase("Rasterizer_clipping_factor") == 0) {
					rasterizer_clipping_factor = Float.parseFloat(varValue);
				} else if (varName.compareToIgnoreCase("Rasterizer_decimation_spacing") == 0) {
					rasterizer_decimation_spacing = Double.parseDouble(varValue);
				} else if (varName.compareToIgnoreCase("AGC_units") == 0) {
					agc_units = Integer.parseInt(varValue);
				} else if (varName.compareToIgnoreCase("AGC_length") == 0) {
					agc_length = Double.parseDouble(varValue);
				} else if (varName.compareToIgnoreCase("AGC_apply") == 0) {
					// Any nonzero integer means true, so "AGC_apply=2" turns AGC on. A word such
					// as "true" fails to parse and stops the rest of the read.
					int b = Integer.parseInt(varValue);
					if (b == 0) {
						agc_apply = false;
					} else {
						agc_apply = true;
					}
				} else if (varName.compareToIgnoreCase("Normalization_scale") == 0) {
					normalization_scale = Float.parseFloat(varValue);
				} else if (varName.compareToIgnoreCase("Normalization_type") == 0) {
					normalization_type = Integer.parseInt(varValue);
				} else if (varName.compareToIgnoreCase("Normalization_minLimit") == 0) {
					normalization_minLimit = Float.parseFloat(varValue);
				} else if (varName.compareToIgnoreCase("Normalization_maxLimit") == 0) {
					normalization_maxLimit = Float.parseFloat(varValue);
				} else if (varName.compareToIgnoreCase("Interpolation_type") == 0) {
					interpolation_type = Integer.parseInt(varValue);
				} else if (varName.compareToIgnoreCase("Transformation_tracesPerInch") == 0) {
					transformation_tracesPerInch = Double.parseDouble(varValue);
				} else if (varName.compareToIgnoreCase("Transformation_inchesPerSecond") == 0) {
					transformation_inchesPerSecond = Double.parseDouble(varValue);
				} else if (varName.compareToIgnoreCase("Transformation_constantTraceSpacing") == 0) {
					int b = Integer.parseInt(varValue);
					if (b == 0) {
						transformation_constantTraceSpacing = false;
					} else {
						transformation_constantTraceSpacing = true;
					}
				}
			}//while
			reader.close();
			// Reached only when every line parsed, so first stays true after a partial or failed
			// read.
			first = false;
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
	}
	
	/**
	 * Writes to the same path that getSegyParameters reads for this SEGY file and index.
	 */
	public void saveSegyParameters(String segyFileName) {
		File file = new File(segyFileName);
		String fileName = file.getParent() + File.separator + 
		PARAM_NAMES[paramIndex] + "_deliv.plot";
		save(fileName);
	}

	/**
	 * Does nothing when FileNameManager returns no name.
	 */
	public void save() {
		String fileName = FileNameManager.getFileName("_" + 
            PARAM_NAMES[paramIndex] + "_deliv.plot");
		if (fileName == null) return;
		save(fileName);
	}
	
	private void save(String fileName) {
		FileOutputStream os = null;
		PrintWriter fp = null;

		try {
			// Replaces any existing file at this path.
			os = new FileOutputStream(fileName);
			fp = new PrintWriter(os);

			// The key spellings match those load recognizes. Numbers use Java's default text form,
			// for example 412.75 and 250.0, and both parse back unchanged.
			fp.println("Rasterizer_plotType=" + rasterizer_plotType);
			fp.println("Rasterizer_clipping_factor=" + rasterizer_clipping_factor);
			fp.println("Rasterizer_decimation_spacing=" + rasterizer_decimation_spacing);
			fp.println("AGC_units=" + agc_units);
			fp.println("AGC_length=" + agc_length);
			// Booleans are written as 1 or 0 because load reads them back with Integer.parseInt.
			if (agc_apply) {
				fp.println("AGC_apply=1");
			} else {
				fp.println("AGC_apply=0");
			}
			fp.println("Normalization_scale=" + normalization_scale);
			fp.println("Normalization_type=" + normalization_type);
			fp.println("Normalization_minLimit=" + normalization_minLimit);
			fp.println("Normalization_maxLimit=" + normalization_maxLimit);
			fp.println("Interpolation_type=" + interpolation_type);
			fp.println("Transformation_tracesPerInch=" + transformation_tracesPerInch);
			fp.println("Transformation_inchesPerSecond=" + transformation_inchesPerSecond);
			if (transformation_constantTraceSpacing) {
				fp.println("Transformation_constantTraceSpacing=1");
			} else {
				fp.println("Transformation_constantTraceSpacing=0");
			}
			fp.flush();
			fp.close();
			os.close();
		} catch (Exception e) {
			// Failures are only logged, so the caller can't tell whether the file was written.
			Debug.printStackTrace(e);
		}
	}
}
