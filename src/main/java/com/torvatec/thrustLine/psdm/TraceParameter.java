package com.torvatec.thrustLine.psdm;

import com.quavilio.jgeo.seismic.pipeline.cgDataSelector;
import com.quavilio.jgeo.seismic.pipeline.cgSeismicDataSelector;
import com.quavilio.jgeo.seismic.pipeline.cgTraceAGC;
import com.quavilio.jgeo.seismic.pipeline.cgTraceInterpolator;
import com.quavilio.jgeo.seismic.pipeline.cgTraceNormalization;
import com.quavilio.jgeo.seismic.pipeline.cgTraceRasterizer;
import com.quavilio.jgeo.seismic.view.cgSeismicTransformation;

/*
 * This class is a structure of trace display parameters
 */

public class TraceParameter 
   {
   /**
    * 0 until a SEGY_Display derives the scales from the data; it then sets 1 and keeps the stored
    * values from then on.
    */
   public int flag=0;
   /**
    * 0 selects a plot height of 460 pixels; any other value selects 490.
    */
   public int autodisplay = 0;
   
   public cgTraceRasterizer rasterizer;
   public cgTraceAGC agcProcess;
   public cgTraceInterpolator interpProcess;
   public cgTraceNormalization normProcess;
   public cgDataSelector dataSelector;
   public cgSeismicTransformation transformation;
   
   /** Plot style: Positive Wiggle, Wiggle and Variable Area Positive,
   Variable Density, or Wiggle, Variable Density and Variable Area Positive.
   */
   public int rasterizer_plotType = 3;
   /** Clipping factor: "One" means no clipping.
   *  "Two" means that values beyond +/-(traceAmp/2) are clipped. */
   public float rasterizer_clipping_factor = 1;
   
   public int agc_units = 1;
   public double agc_length =100;
   public boolean  agc_apply = false;
   
   /** Scale for the normalization. */
   public float normalization_scale = 0.05f;
   /** Normalization mode. */
   public int normalization_type = 5;
   
   public float normalization_minLimit = -442;
   public float normalization_maxLimit = 412.75f;
   
   public int interpolation_type = 0;
   /**
    * These defaults are used only if flag is already 1, because flag 0 replaces them.
    */
   public double transformation_tracesPerInch = 12;
   public double transformation_inchesPerSecond = 0.5;
   
public TraceParameter(psdmApp _app)
   {
   // These processors are shared by every pipeline built from this object.
   agcProcess = new cgTraceAGC();
   /** Sets the window units (MILLISECONDS or TRACE_SAMPLES). */
   agcProcess.setUnits(agc_units);
   /** Enables/disables the AGC processor. */
   agcProcess.applyAGC(agc_apply);
   /** Sets the AGC window length in milliseconds or
   in number of trace samples (depending on the units). */
   agcProcess.setWindowLength(agc_length);
   normProcess = new cgTraceNormalization();
   /** Sets the normalization mode. */
   normProcess.setNormalizationMode(0);
   
   rasterizer = new cgTraceRasterizer();
   rasterizer.setClippingValue(rasterizer_clipping_factor);
   interpProcess = new cgTraceInterpolator();
   
   dataSelector = new cgSeismicDataSelector();
   
   // MIG_TYPE 1 to 4 switch the mode to 0 and the scale to 5 or 2.5. Any other value keeps mode 5
   // and scale 0.05.
   if(_app.MIG_TYPE == _app.PSTM)
	{
	normalization_scale = 5;
   	normalization_type = 0;
	}
   else if(_app.MIG_TYPE == _app.PSDM)
	{
	normalization_scale = 5;
   	normalization_type = 0;
	}
   else if(_app.MIG_TYPE == _app.DEPTHM)
	{
	normalization_scale = 2.5f;
   	normalization_type = 0;
	}
   else if(_app.MIG_TYPE == _app.DEMIG)
	{
	normalization_scale = 2.5f;
   	normalization_type = 0;
	}
   }
   
   
   
   
   }
