/*
 * Plots the average amplitude spectrum of a dataset's traces as a filled, colour-coded curve, with
 * frequency on the horizontal axis and amplitude in percent on the vertical axis. FFT_Process
 * reads the traces two at a time and sums their spectra. It then smooths the sum, scales it so its
 * peak is 100, and hands it to drawLine. drawLine stores each result per processing step in data
 * and dT before drawing, so later redraws such as a colour change reuse that cache. Mouse handlers
 * convert pixel positions to frequency and amplitude for the status line and for rectangle zoom.
 */
package com.torvatec.prep;

import com.torvatec.FileNameManager;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.plot.CommonPlot2;
import com.torvatec.util.DO_FFT;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgPolygon;
import com.quavilio.jgeo.seismic.data.cgTraceData;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.border.EtchedBorder;

class AverageSpecPlot extends CommonPlot2 implements MouseListener, MouseMotionListener {
	
	/**
	 * Owning view; supplies the frame size, colour model, processing step index, trace QC and
	 * status line.
	 */
	prepView view;
	
	/**
	 * Set by mouseDragged so that mouseReleased zooms only after a real drag.
	 */
	boolean isDragged;

    /**
     * Cached spectrum per processing step: data[step][0] holds frequencies and data[step][1] the
     * scaled amplitudes, while dT holds the matching sample interval.
     */
    float[][][] data;
    float[] dT;
    
	int colorModel;
	
	/**
	 * False until the first drawLine call, which must build the axes and labels; after that only a
	 * change of the maximum frequency rebuilds them.
	 */
	private boolean flag = false;
	
	public AverageSpecPlot(prepView view) {

		this.view = view;
		
	    this.colorModel = view.colorModel;
		    
	    // clear must run before any draw so that the per-step cache arrays exist.
	    clear();
	    
		init();
	
	}
	
	private void init() {
		int w, h;
		// Each plot takes a third of the frame less a margin that depends on the OS name; for
		// example, a 1200 by 900 frame on linux gives 303 by 202.
		if(FileNameManager.osName.equalsIgnoreCase("window")) {
			w = view.frameW/3 - 107;
			h = view.frameH/3 - 108;

		} else if(FileNameManager.osName.equalsIgnoreCase("linux")) {
			w = view.frameW/3  - 97;
			h = view.frameH/3  - 98;
		} else {
			w = view.frameW/3 - 102;
			h = view.frameH/3 - 103;
		}

		setViewSize(w, h);
		
		hasScrollbar = false;
		hasNAxis = false;
		
		axisLabel = 22;
		hasGrid = true;
		hvGridLine = 1;
		majorMinorGridLine = 1;

		majorLineW = 1.0f;
		vLabelLocation = 2;

		// Listeners go on the inner plot view, so the handlers add its view position to the event
		// coordinates.
		_plotView.addMouseListener(this);
		_plotView.addMouseMotionListener(this);
		
		this.setBorder(new EtchedBorder(Color.gray, Color.gray));
		
	}

    public void FFT_Process(cgMemoryReader reader, MemorySegy memorySegy, boolean all) {

    	// Index into the per-step cache; when all is set and a spectrum is cached, the traces are
    	// not read again.
    	int index = view.processType.getProcessDataIndex();
    	
        if(all && data[index] != null) {
   		
        	drawLine(data[index], dT[index]);
        	
        	return;
        }

        int nt = reader.getMetaData().getNumberOfTraces();

        float dt = (float)reader.getMetaData().getSampleRate();
        
        cgTraceData data = new cgTraceData();

        // Row 0 of an FFT result is used as the frequency axis, and rows 1 and 2 as the amplitudes
        // of the first and second input trace.
        float[][] fft_data = new float[3][];

        // Sum of the spectra, allocated when the first usable pair sets m, the number of frequency
        // bins; row 0 shares that result's frequency array.
        float[][] average_fft_data = (float[][])null;
        
        int m = 0;

        // Traces are taken in pairs (0,1), (2,3) and so on; with an odd count the last trace is
        // handled after the loop.
        for(int i = 0; i<nt-1; i+=2) {
        	
        	view.statusUpdate( (1.0f+i)/nt );

        	// Without all, traces rejected by the QC are skipped and the rest have their samples
        	// replaced by the QC's version.
        	if(!all) {
        		if(!view.traceDataQC.isTraceOK(i)) continue;
        	}
        	
        	boolean b1 = false, b2 = false;
        	
        	reader.process(i, null, data);
 
            float[] samples1 = data.getSamples();
            
            if(!all) {
                samples1 = view.traceDataQC.getNewSamples(samples1, i);        		
        	}
            
            // b1 and b2 mark traces that must not count toward the sum.
            if(!memorySegy.isValidTrace(samples1)) b1 = true;

        	reader.process(i+1, null, data);
 
            float[] samples2 = data.getSamples();
            
            if(!all) {
                samples2 = view.traceDataQC.getNewSamples(samples2, i+1);        		
        	}
            
            if(!memorySegy.isValidTrace(samples2)) b2 = true;
            if(!all && !view.traceDataQC.isTraceOK(i+1)) b2 = true;

            if(b1 && b2) continue;
        	
        	// If only one trace of the pair is valid, it fills both slots, but only valid spectra
        	// are added to the sum.
        	if(b1) {
        		samples1 = samples2;
            } else if(b2) {
                samples2 = samples1;
            }

           fft_data = DO_FFT.fft(samples1, samples2, dt);
           

           if(m==0) {
             m = fft_data[0].length;
             average_fft_data = new float[2][m];
             average_fft_data[0] = fft_data[0];
           }

           // The totals are never divided by the number of traces, because the later scaling to a
           // peak of 100 makes that count irrelevant.
           for(int j=0; j<m; j++) {
            if(!b1) average_fft_data[1][j] += fft_data[1][j];
            if(!b2) average_fft_data[1][j] += fft_data[2][j];
 
           }

        }

        // The unpaired last trace of an odd count goes through the single-trace FFT and is added
        // only if it passes the same checks.
        if(nt%2 > 0 && (all || view.traceDataQC.isTraceOK(nt-1))) {

          reader.process(nt-1, null, data);

          float[] samples = data.getSamples();
          
          if(!all) {
        	  samples = view.traceDataQC.getNewSamples(samples, nt-1);
        	  
          }
          
          if(memorySegy.isValidTrace(samples)) {

              fft_data = DO_FFT.fft(samples, dt);
           
              for(int j=0; j<m; j++) {
               average_fft_data[1][j] += fft_data[1][j];
              }
          }
        }

        // With no usable trace, a zero-filled trace of the expected length supplies the frequency
        // axis and leaves every amplitude at zero.
        if(m==0) {
           int np = reader.getMetaData().getSamplesPerTrace();
           
           if(!all) np = view.traceDataQC.getNumberSamples();
           
           float[] samples = new float[np];
           fft_data = DO_FFT.fft(samples, samples, dt);
           m = fft_data[0].length;
           average_fft_data = new float[2][m];
           average_fft_data[0] = fft_data[0];
        }

        // Copy of the sums, so the smoothing reads unsmoothed values while it overwrites the
        // array.
        float[] temp = new float[m];
        
        for(int i=0; i<m; i++) {
        	temp[i] = average_fft_data[1][i];
        }
                
        // moving average over a window of 9 samples
        for(int i=0; i<m; i++) {
         float v = 0;
         
         int k = 0;
         // The 9-bin window is clipped at the ends and k counts the bins actually used, so bin 0
         // averages bins 0 to 4 (k=5).
         for(int j=i-4; j<=i+4; j++) {
        	 if(j<0 || j>=m) continue;

        	 v +=temp[j];
        	 k++;
         }

         average_fft_data[1][i] = v/k;

        }

        temp = null;

        // Scales to percent of the peak: a peak of 250 gives a factor of 0.4, so that bin becomes
        // 100.
        float max = 0;
        for(int j=0; j<m; j++) {
          if(max < average_fft_data[1][j]) max = average_fft_data[1][j];
        }
        
        // An all-zero spectrum keeps a factor of 1 and gets a single 100 in bin 0.
        if(max == 0) {
          max = 1; average_fft_data[1][0] = 100;
        } else {
          max = 100.f/max;
        }

        for(int j=0; j<m; j++) {
         average_fft_data[1][j] *= max;
        }


        drawLine(average_fft_data, dt);
        
        view.statusUpdate( 0.0f); 
    }  
    
    /**
     * Redraws the plot from a frequency and amplitude pair and caches it under the current step; a
     * null pair only clears the shapes.
     */
    private void drawLine(float[][] data, float dt) {

        clearShapes();
        
        if( data == null ) return;

        int index0 = view.processType.getProcessDataIndex();
        
        this.data[index0] = data;
        dT[index0] = dt;

        float[] f_data = data[0];
        float[] a_data = data[1];

        int np = a_data.length;

        // The axis runs to half the inverse sample interval, rounded up: dt 0.003 gives 166.67 and
        // then 167. The vertical axis is fixed at 0 to 100.
        float xmin = 0.f, xmax = 0.5f/dt, zmin=0.f, zmax = 100;

        xmax = (int)(xmax + 0.9999f);
        
        view.maxf = xmax;
        
        cgGraphicAttribute lineAttr = new cgGraphicAttribute();
        lineAttr.setFillStyle(2);
        lineAttr.setLineColor(Color.black);
        // Horizontal line at the 100 percent top of the axis.
        cgLine line = new cgLine(xmin, zmax, xmax, zmax);
        line.setAttribute(lineAttr);
        _layer.addShape(line);

        ColorBarPlot colorMap = new ColorBarPlot(colorModel, zmin, zmax);

        // Kept at least 1 so the colour fraction never divides by zero; with zmax at 100 it is
        // 100.
        float velocityRange = Math.max(zmax - zmin, 1.f);
        int colorCount = colorMap.getColorSize();
        int colorRange = colorCount - 1;
        
        double[] xArray = new double[4];
        double[] yArray = new double[4];
        
        // Each bin i draws a four-point polygon from the previous frequency to f_data[i], down to
        // zero on both sides; points 0 and 1 carry the previous right edge.
        xArray[0]=f_data[0]; yArray[0]=zmin;
        xArray[1]=f_data[0]; yArray[1]=a_data[0];

        for(int i=1; i<np; i++) {

            if(f_data[i]>xmax) break;

            xArray[2]=f_data[i];
   
            float value = a_data[i];
             
            int count = 1;
      
            // The right edge's height is a centred average over up to 13 bins. Both neighbours at
            // distance j must exist, so near the ends the window shrinks symmetrically; for
            // example, bin 2 averages bins 0 to 4.
            for(int j=1; j<=6; j++) {
             if(i-j < 0 || i+j >= np) continue;

             value += a_data[i-j]; count++;
             value += a_data[i+j]; count++;
            }

            yArray[2] = value/count;
 
            xArray[3]=f_data[i]; yArray[3]=zmin;

            // Colour comes from the unsmoothed amplitude, so 50 percent maps to index round(0.5 *
            // (colorCount - 1)).
            float p = (a_data[i]-zmin)/velocityRange;
            int index = Math.round(p*colorRange);

            
            Color color = colorMap.getColor(index);
            cgGraphicAttribute attr = new cgGraphicAttribute();
            attr.setFillColor(color);
            attr.setLineColor(color);
            
            cgPolygon polyline = new cgPolygon(4, xArray, yArray);

            polyline.setAttribute(attr);
            _layer.addShape(polyline);

            // The right edge becomes the next polygon's left edge, so the polygons join into one
            // curve.
            xArray[0] = xArray[3]; yArray[0] = yArray[3];
            xArray[1] = xArray[2]; yArray[1] = yArray[2];
            
        }

		// Axes and labels are rebuilt on the first draw or when the maximum frequency moves by
		// more than 1 from the current axis; otherwise only addGrid is called.
		if(!flag || (Math.abs(xmax-_xMax) > 1.0f)) {
			String hLabel = "Frequency (Hz)", vLabel = "Amplitude (%)";
			String topLabel = "Average Amplitude Spectrum";
			buildView(xmin, zmin, xmax, zmax, vLabel, hLabel, topLabel);			
		} else {
			addGrid();
		}
		
		flag = true;

    }

    public void setGridLine(boolean b) {
    	if(b) setGrid();
    	else removeGrid();
    }    


    /**
     * Redraws the cached spectrum of the current step with the new colour model, without repeating
     * any FFT.
     */
    public void updateColor(int colorModel) {
		this.colorModel = colorModel;
		
        int index = view.processType.getProcessDataIndex();		
		
	    drawLine(data[index], dT[index]);
    }


    /**
     * Discards every cached spectrum and sizes the cache to the number of processing steps.
     */
    public void clear() {

    	int size = view.processType.getProcessDataSize();

    	data = new float[size][][];
    	dT = new float[size];
    }

    /**
     * Drops the cached spectra from step m onward and keeps the earlier ones; dT is left
     * unchanged.
     */
    public void clear(int m) {
	     for(int i=m; i < data.length; i++) {
		      data[i] = (float[][])null;
	     }
    }

    /**
     * Reallocates the cache to the current step count and copies steps 0 to index, so index must
     * be valid in both the old and the new arrays.
     */
    public void resize(int index) {

	    float[][][] oldData = data;
	    float[] oldDT = dT;

	    clear();

        for(int i=0; i<=index; i++) {
            data[i] = oldData[i];
            dT[i] = oldDT[i];
        }
    }

    public void mouseMoved(MouseEvent me) {

        // Pixel to data coordinates: with width 400, mx 200 and an axis of 0 to 250, xV is 125; z
        // is inverted because screen y grows downward.
        int mx = me.getX() + _plotView.getViewPosition().x;
        int my = me.getY() + _plotView.getViewPosition().y;

        Dimension d = _plotView.getLimits();

        float xV = _xMin + (_xMax-_xMin)*mx/(float)d.getWidth();
        float zV = _zMax - (_zMax-_zMin)*my/(float)d.getHeight();

        view.statusUpdate(" Frequency = "+Math.round(xV)+"     Amplitude = "+Math.round(zV));

        
    }
    public void mouseClicked(MouseEvent me) {

    	// Exact equality means a right click with any other modifier held does not trigger the
    	// fit.
    	if(me.getModifiers() == InputEvent.BUTTON3_MASK) {

    		fit(true);

    	}

    }

    public void mousePressed(MouseEvent me) {

    	int mx = me.getX() + _plotView.getViewPosition().x;
    	int my = me.getY() + _plotView.getViewPosition().y;

    	Dimension d = _plotView.getLimits();

    	float xV = _xMin + (_xMax-_xMin)*mx/(float)d.getWidth();
    	float zV = _zMax - (_zMax-_zMin)*my/(float)d.getHeight();

    	initRectangle(xV, zV);
    }

    public void mouseDragged(MouseEvent me) {

    	int mx = me.getX() + _plotView.getViewPosition().x;
    	int my = me.getY() + _plotView.getViewPosition().y;

    	Dimension d = _plotView.getLimits();

    	float xV = _xMin + (_xMax-_xMin)*mx/(float)d.getWidth();
    	float zV = _zMax - (_zMax-_zMin)*my/(float)d.getHeight();

    	drawRectangle(xV, zV);

    	isDragged = true;

    }

    public void mouseReleased(MouseEvent me) {
    	// A click without a drag leaves the zoom unchanged.
    	if(isDragged) {
    		isDragged = false;
    		int mx = me.getX() + _plotView.getViewPosition().x;
    		int my = me.getY() + _plotView.getViewPosition().y;

    		Dimension d = _plotView.getLimits();

    		float xV = _xMin + (_xMax-_xMin)*mx/(float)d.getWidth();
    		float zV = _zMax - (_zMax-_zMin)*my/(float)d.getHeight();

    		scaleRectangle(xV, zV);
    	}
    }
    public void mouseEntered(MouseEvent me) {

    }

    public void mouseExited(MouseEvent me) {

    }

}
