/*
 * Holds the display settings for a stack plot and a CRP plot, stored as whitespace-separated
 * key/value text files whose paths come from FileNameManager. setForStack and setForCRP load their
 * own file, and if loading fails they reset three fields to plot-specific defaults. Any field
 * parsed before a failure keeps its new value. save writes every persisted field under the same
 * keys load recognises, with booleans as 0/1, so a saved file loads back into the same values.
 * Callers read and write the public fields directly.
 */
package com.torvatec.thrustLine.postprocess;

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
	 * These initial values are the same three that setForStack restores when its load fails.
	 */
	public int rasterizer_plotType = 16;
	public float rasterizer_clipping_factor = 1.f;
	public double rasterizer_decimation_spacing = 1.;

	public int agc_units = 1;
	public double agc_length = 250.;
	public boolean agc_apply = false;
	
	public float normalization_scale = 2.f;
	public int normalization_type = 0;
	public float normalization_minLimit = -442.f;
	public float normalization_maxLimit = 412.75f;
	public int interpolation_type = 0;
	
	public double transformation_tracesPerInch = 30.;
	public double transformation_inchesPerSecond = 2.;
	public boolean transformation_constantTraceSpacing = true;

	/**
	 * load and save never touch the fields from here through hasGridLine, so none of them is
	 * persisted.
	 */
	public int scrollValue = 0;
	public int vscrollValue = 0;
	public float scaleX = 1.f;
	public float scaleY = 1.f;
	public cgColorMap colorMap = null;
	public boolean hasGridLine = true;
	
	
	/**
	 * Only setForCRP sets these two, copying the plot type and trace density that are in effect
	 * after loading or the default fallback.
	 */
	public int temp_rasterizer_plotType;
	public double temp_transformation_tracesPerInch;	
	/**
	 * Holds the result of the most recent setForStack or setForCRP load, and stays false until one
	 * of them runs.
	 */
	public boolean ok = false;
	
	/////////////////////
	public PlotParameters() {
	}
	
	/////////////////////
	public void setForStack() {
        String filename = FileNameManager.getFileName("_postp_stackPlot.parm");
        
        ok = load(filename);
        // Only these three fields fall back; every other field keeps its current value, including
        // any value parsed before the failure.
        if(!ok) {
        	rasterizer_plotType = 16;
        	normalization_scale = 2.f;
        	transformation_tracesPerInch = 30.;
        }
	}
	
	/////////////////////
	public void setForCRP() {
        String filename = FileNameManager.getFileName("_postp_crpPlot.parm");
        
        ok = load(filename);
        if(!ok) {
        	// The CRP defaults differ from the stack ones, with plot type 3 and 5 traces per inch
        	// instead of 16 and 30.
        	rasterizer_plotType = 3;
        	normalization_scale = 2.f;
        	transformation_tracesPerInch = 5.;
        }		
        
        temp_rasterizer_plotType = rasterizer_plotType;
    	temp_transformation_tracesPerInch = transformation_tracesPerInch;
	}
	
	/////////////////////
	private boolean load(String filename) {
        // A null name, or a path that is missing, unreadable or a directory, returns false before
        // any field changes.
        if(filename==null) return false;
        
        File f = new File(filename);
        if (!f.exists() || !f.canRead() || f.isDirectory()) return false;
        
        try (BufferedReader reader = new BufferedReader(new FileReader(f))) {
            String line = null;
            while ( (line=reader.readLine()) != null) {
                // The first token is the key and the second the value, and extra tokens are
                // ignored. A blank or single-token line makes nextToken throw, and the catch below
                // then returns false.
                StringTokenizer t1 = new StringTokenizer(line);
                String key = t1.nextToken().trim();
                String sval = t1.nextToken().trim();
                
                // Keys match without regard to case, and unknown keys are skipped silently. A
                // value that does not parse throws and ends the load with false.
                if(key.compareToIgnoreCase("Rasterizer_plotType")==0) rasterizer_plotType=Integer.parseInt(sval);
                
                else if(key.compareToIgnoreCase("Rasterizer_clipping_factor")==0) rasterizer_clipping_factor=Float.parseFloat(sval);
                else if(key.compareToIgnoreCase("Rasterizer_decimation_spacing")==0) rasterizer_decimation_spacing=Double.parseDouble(sval);

                else if(key.compareToIgnoreCase("AGC_units")==0) agc_units=Integer.parseInt(sval);
                else if(key.compareToIgnoreCase("AGC_length")==0) agc_length=Double.parseDouble(sval);
                else if(key.compareToIgnoreCase("AGC_apply")==0) {
                	// Any nonzero integer means true; for example "AGC_apply 2" sets true, while
                	// "AGC_apply true" fails to parse.
                	int v = Integer.parseInt(sval);
                	if(v==0) agc_apply=false;
                	else agc_apply=true;
                }
                
                else if(key.compareToIgnoreCase("Normalization_scale")==0) normalization_scale=Float.parseFloat(sval);
                else if(key.compareToIgnoreCase("Normalization_type")==0) normalization_type=Integer.parseInt(sval);
                else if(key.compareToIgnoreCase("Normalization_minLimit")==0) normalization_minLimit=Float.parseFloat(sval);
                else if(key.compareToIgnoreCase("Normalization_maxLimit")==0) normalization_maxLimit=Float.parseFloat(sval);
                else if(key.compareToIgnoreCase("Interpolation_type")==0) interpolation_type=Integer.parseInt(sval);
                
                else if(key.compareToIgnoreCase("Transformation_tracesPerInch")==0) transformation_tracesPerInch=Double.parseDouble(sval);
                else if(key.compareToIgnoreCase("Transformation_inchesPerSecond")==0) transformation_inchesPerSecond=Double.parseDouble(sval);
                else if(key.compareToIgnoreCase("Transformation_constantTraceSpacing")==0) {
                	int v = Integer.parseInt(sval);
                	if(v==0) transformation_constantTraceSpacing=false;
                	else transformation_constantTraceSpacing=true;
                }
            }
            reader.close();
        } catch (Exception e) {
            return false;
        }
		
		// An empty file also reaches this point, returning true with no field changed.
		return true;
	}
	
	
	/////////////////////
	public void saveStack() {
        String filename = FileNameManager.getFileName("_postp_stackPlot.parm");
        save(filename);
	}
	
	/////////////////////
	public void saveCRP() {
        String filename = FileNameManager.getFileName("_postp_crpPlot.parm");
        save(filename);
	}
	
	/**
	 * Writes each key followed by two spaces and the value, so a float prints like "2.0", which
	 * load parses back. Any exception is swallowed, so the caller cannot tell whether the write
	 * failed.
	 */
	private void save(String filename) {
        if(filename==null) return;
        
        try {
            // FileOutputStream truncates an existing file, so the old settings are replaced
            // completely.
            FileOutputStream os = new FileOutputStream(filename);
            PrintWriter writer = new PrintWriter(os);
            
            writer.println("Rasterizer_plotType  "+rasterizer_plotType);
            writer.println("Rasterizer_clipping_factor  "+rasterizer_clipping_factor);
            writer.println("Rasterizer_decimation_spacing  "+rasterizer_decimation_spacing);
            
            writer.println("AGC_units  "+agc_units);
            writer.println("AGC_length  "+agc_length);
            // Booleans are written as 1/0 because load parses these keys as integers.
            if(agc_apply) writer.println("AGC_apply  1"); else writer.println("AGC_apply  0");
            
            writer.println("Normalization_scale  "+normalization_scale);
            writer.println("Normalization_type  "+normalization_type);
            writer.println("Normalization_minLimit  "+normalization_minLimit);
            writer.println("Normalization_maxLimit  "+normalization_maxLimit);
            writer.println("Interpolation_type  "+interpolation_type);
            
            writer.println("Transformation_tracesPerInch  "+transformation_tracesPerInch);
            writer.println("Transformation_inchesPerSecond  "+transformation_inchesPerSecond);
            if(transformation_constantTraceSpacing) writer.println("Transformation_constantTraceSpacing  1");
            else writer.println("Transformation_constantTraceSpacing  0");
            
            writer.flush();
            writer.close();
            os.close();
        } catch (Exception e) {
        }		
	}
}
