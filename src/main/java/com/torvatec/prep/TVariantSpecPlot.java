/*
 * Builds and shows a normalised spectrum image of the traces reached through a prep plot's reader,
 * in one of two modes chosen by isKF: a time-variant spectrum (frequency against window time) or
 * an F-K spectrum (wavenumber against frequency). FFT_Process computes sliding-window spectra of
 * trace pairs, stacks them, box-smooths them, scales the peak to 100 and passes the grid to
 * drawGrid. FFT_Process_kf transforms each trace in time, then across traces with fftcc, and
 * reorders the result before drawGrid. drawGrid keeps the grid and its spacings per process-data
 * index, so updateColor and mouseMoved reuse them without recomputing. clear() must size the
 * spacing arrays before any drawGrid, which the constructor ensures.
 */
package com.torvatec.prep;

import com.torvatec.FileNameManager;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.plot.CommonPlot2;
import com.torvatec.util.CreateImage;
import com.torvatec.util.DO_FFT;
import com.quavilio.jgeo.seismic.data.cgTraceData;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Arrays;

import javax.swing.border.EtchedBorder;

class TVariantSpecPlot extends CommonPlot2 implements MouseListener, MouseMotionListener 
{
	
	private prepView view;

	private boolean isDragged;
	
	/**
	 * Selects F-K mode; only updatePlot flips it.
	 */
	private boolean isKF = false;
	
	/**
	 * Last grids passed to drawGrid, kept for colour changes and the mouse readout.
	 */
	private float [][] data_pool;
	private float [][] data_pool_kf;
	
	private float df, dt, df_kf, dt_kf, dK;
	/**
	 * Spacings per process-data index, sized by clear() and written only by drawGrid.
	 */
	private float [] dF, dT, dF_kf, dT_kf;
	
	private int colorModel;
	
	/**
	 * False forces drawGrid to rebuild the axes; drawGrid sets it and updatePlot resets it.
	 */
	private boolean flag = false; 
	
	/**
	 * Remembered from the last FFT_Process call so that updatePlot recomputes with the same trace
	 * selection.
	 */
	private boolean all;
	

	public TVariantSpecPlot(prepView view){
		
		this.view = view;
		
		colorModel = view.colorModel;
		
		clear();
		
		init();
	}
	
	private void init(){
		
		int w, h;
		
		// Plot size is a third of the frame less an OS-dependent margin, e.g. frameW 1200 on
		// "window" gives 400 - 107 = 293.
		if(FileNameManager.osName.equalsIgnoreCase("window")){
			
			w = view.frameW/3-107;
			h = view.frameH/3-108;
			
		}else if(FileNameManager.osName.equalsIgnoreCase("linux")){
			
			w = view.frameW/3-97;
			h = view.frameH/3-98;
			
		}else{
			
			w = view.frameW/3-102;
			h = view.frameH/3-103;
		}
		
		setViewSize(w, h);
		
		hasScrollbar = false;
		
		hasNAxis = false;
		
		axisLabel = 22;
		
		hasGrid = false;
		
		hvGridLine = 1;
		
		majorMinorGridLine = 1;
		
		majorLineW = 1.0f;
		
		minorLineW = 1.0f;
		
		tickTextType = 1;
		
		vLabelLocation = 2;
		
		_plotView.addMouseListener(this);
		_plotView.addMouseMotionListener(this);
		
		setBorder(new EtchedBorder(Color.gray, Color.gray));
	}
	
	
	/**
	 * Each row of grid_data holds the first m values of one trace's fft_r2c output. Adjacent
	 * entries j and j+1 are then taken as the real and imaginary parts of one frequency and
	 * transformed across the traces, zero-padded to a power of two.
	 */
	private void FFT_Process_kf(cgMemoryReader reader, MemorySegy memorySegy, boolean all){
		
		   int nt = reader.getMetaData().getNumberOfTraces();
		   float dt= (float)reader.getMetaData().getSampleRate();
		   
		   float [] y, fft_data;

		   float [][] grid_data = null;
		   cgTraceData data = new cgTraceData();

		   int m = 0;
		   for (int i=0; i<nt; i++) {
			   view.statusUpdate(((1.0f + i)/ nt));

			   reader.process(i, null, data);
			   y = data.getSamples();
			   fft_data = DO_FFT.fft_r2c(y, dt);
			   if (i == 0) {
				   m = fft_data.length/2;
				   grid_data = new float [nt][m];
				   // Set once from the first trace; e.g. dt 0.002 and m 512 give about 0.977.
				   df_kf = 1.0f/(dt*m);
			   }
			   for (int j=0; j<m; j++) {
				   grid_data[i][j] = fft_data[j];
			   }
		   }

			float drx = view.doc.getReceivetInterval();
			// Half-width of the wavenumber axis, e.g. drx 25 gives dK 20 and an axis from -20 to
			// 20.
			dK = 500.0f/ drx;
		   
		   float [][] grid_data_fk = null;
		   
		   // Holds the exponent fftcc needs and the padded length, e.g. nt 100 gives {7, 128}.
		   int [] powerN = getPowerN(nt);
		   
		   int nn = powerN[0];
		   int mm = powerN[1];
		   
		   float [] samples1 = new float [mm];
		   float [] samples2 = new float [mm];
		   grid_data_fk = new float [mm][m/2];
		   
		   // Wavenumber step per row, e.g. drx 25 and mm 128 give 0.3125.
		   dt_kf = 1000.0f/ (drx * mm);
		   
		   float r, c;
		   for (int j=0; j<m; j=j+2) {
			   
			   // zero padding beyond the traces must not keep the previous transform
			   Arrays.fill(samples1, 0.0f);
			   Arrays.fill(samples2, 0.0f);
			   
			   for (int i=0; i<nt; i++) {
				   samples1[i] = grid_data[i][j];
				   samples2[i] = grid_data[i][j+1];
			   }
			   
			   // Direction 1 uses the negative-sine twiddles and divides the result by the length.
			   fftcc(1, nn, samples1, samples2);
			   
			   for (int i=0; i<mm; i++) {
				   r = samples1[i];
				   c = samples2[i];
				   // Column j/2 because each pass uses two input columns.
				   grid_data_fk[i][j/2] = (float)Math.sqrt(r * r + c * c);
			   }
		   }
		   
		   // From here m counts complex columns, which is the width of grid_data_fk.
		   m = m/2;

		   
		   // Scales the peak to 100 to match the 0–100 colour bar; an all-zero grid stays zero
		   // because max stays 0.
		   float max = 0.0f;
		   for (int i=0; i<mm; i++) {
			   for (int j=0; j<m; j++) {
				   if (max < grid_data_fk[i][j]) {
					   max = grid_data_fk[i][j];
				   }
			   }
		   }
		   if (max != 0.0f) {
			   max = 100.0f / max;
		   }
		   for (int i=0; i<mm; i++) {
			   for (int j=0; j<m; j++) {
				   grid_data_fk[i][j] = max * grid_data_fk[i][j];
			   }
		   }
		   
		   // The first part swaps the upper and lower halves of the rows (for 128 rows, 0–63 with
		   // 64–127) so zero wavenumber sits in the middle. The second part reverses column order,
		   // which is why mouseMoved reads column nz-1-j.
		   mm = mm/2;
		   //first part
		   float temp;
		   for (int i=0; i<mm; i++) {
			   for (int j=0; j<m; j++) {
				   temp = grid_data_fk[i][j];
				   grid_data_fk[i][j] = grid_data_fk[mm+i][j];
				   grid_data_fk[mm+i][j] = temp;
			   }
		   }
		   
		   //second part
		   for (int i=0; i<mm*2; i++) {
			   for (int j=0; j<m/2; j++) {
				   temp = grid_data_fk[i][j];
				   grid_data_fk[i][j] = grid_data_fk[i][m-j-1];
				   grid_data_fk[i][m-j-1] = temp;
			   }
		   }
		   
		   // Argument order makes dT_kf hold the frequency step and dF_kf the wavenumber step,
		   // which is how mouseMoved divides them.
		   drawGrid(grid_data_fk, df_kf, dt_kf, false);

		   view.statusUpdate(0.0f);
	}
	
	/**
	 * In F-K mode this only delegates. Otherwise each window yields one row of stacked spectra.
	 * The grid is cut at view.maxf, smoothed, transposed to [frequency][window], normalised and
	 * drawn.
	 */
	public void FFT_Process(prepPlot plot, boolean all){
		
		   this.all = all;

		   cgMemoryReader reader = plot._reader;
		   MemorySegy memorySegy = plot.memorySegy;
		   
		   if(isKF){
			   FFT_Process_kf(reader, memorySegy, all);
			   return;
		   }

		   int index = view.processType.getProcessDataIndex();

		   int nt = reader.getMetaData().getNumberOfTraces();
		   int np = reader.getMetaData().getSamplesPerTrace();
		   float dt= (float)reader.getMetaData().getSampleRate();
		   
		   // With QC applied, the sample count and samples come from traceDataQC instead of the
		   // raw reader.
		   if(!all){
				np = view.traceDataQC.getNumberSamples();
		   }

		   // Window length shrinks for small sample rates. E.g. dt 0.002 keeps w 0.128, so dn = 64
		   // samples, s = 0.064 and slid = 32.
		   float w = 0.128f;
		   if(dt < 0.0001f){
			   w = w/100;
		   }else if(dt < 0.001f){
			   w = w/10;
		   }
		   

		   float s = w/ 2.0f;
		   
		   int dn = (int)(w/dt);
		   int slid = (int)(s/dt);
		   
		   // A step of at least one sample keeps both window loops advancing.
		   if(slid == 0) slid = 1;
		   
		   int nw = 0; 
		   // Counts the same windows as the loop below. E.g. np 1000, dn 64 and slid 32 give
		   // starts 0 to 928, so nw is 30.
		   for(int i = dn; i <= np; i = i+slid){
			   nw++;
		   }
		   
		   if(nw == 0) nw = 1;
		   
		   float [][] grid_data = null;
		   // Only the first dn entries are rewritten per window; the last dn/2 stay zero.
		   float [] data1 = new float[dn+dn/2];
		   float [] data2 = new float[dn+dn/2]; 
		   cgTraceData data = new cgTraceData();
		   int m = 0;
		   
		   //pairs of traces
		   for(int i = 0; i < nt - 1; i = i+2){
			   view.statusUpdate (((1.0f + i)/ nt));
			   
			   if(all == false){
				   if(view.traceDataQC.isTraceOK(i) == false) continue;
			   }

			   boolean b1 = false;
			   boolean b2 = false;
			   
			   //first trace
			   reader.process(i, null, data);
			   float [] samples1 = data.getSamples();
			   if(all == false){
				   samples1 = view.traceDataQC.getNewSamples(samples1, i);
			   }
			   if(memorySegy.isValidTrace(samples1) == false){ 
				   b1 = true;
			   }

			   //second trace
			   reader.process(i+1, null, data);
			   float [] samples2 = data.getSamples();
			   if(all == false){
				   samples2 = view.traceDataQC.getNewSamples(samples2, i+1);
			   }
			   if(memorySegy.isValidTrace(samples2) == false){
				   b2 = true;
			   }
			   if(all == false && view.traceDataQC.isTraceOK(i+1) == false){
				   b2 = true;
			   }

			   //both are invalid traces
			   if(b1 && b2) continue; 
			   
			   //only one valid trace
			   if(b1){
				   // An invalid trace borrows its partner's samples so the paired FFT still gets
				   // two inputs; the checks on b1 and b2 below keep it out of the stack.
				   samples1 = samples2;
			   }else if(b2){
				   samples2 = samples1;
			   } 
			   
			   int iw = 0;
			   
			   for(int ww = 0; ww <= np - dn ; ww = ww+slid){
				   
				   System.arraycopy (samples1, ww, data1, 0, dn);
				   System.arraycopy (samples2, ww, data2, 0, dn);
				   
				   //do FFT
				   float [][] fft_data = DO_FFT.fft(data1, data2, dt);
				   
				   //get output size
				   if(m == 0 && iw == 0){
					   // Output length and frequency step are fixed by the first window computed,
					   // taking the step from the first two values of fft_data[0].
					   m = fft_data[0].length;
					   df = fft_data[0][1] - fft_data[0][0];
					   grid_data = new float [nw][m];
				   }
				   
				   for (int j = 0; j < m; j++) {
					   // Adds rather than assigns, stacking the spectra of all valid traces per
					   // window.
					   if(!b1) grid_data[iw][j] += fft_data[1][j];
					   if(!b2) grid_data[iw][j] += fft_data[2][j];
				   }
				   
				   iw++;
			   }

		   }
		   

		   //odd number of traces
		   if(nt % 2 > 0){

			   if((all == false) && (view.traceDataQC.isTraceOK(nt-1) == false)) {
				   //do nothing
			   }else{ 

				   reader.process(nt-1, null, data);
				   float [] samples1 = data.getSamples();
				   if(all == false){
					   samples1 = view.traceDataQC.getNewSamples(samples1, nt-1);
				   }

				   if(memorySegy.isValidTrace(samples1) == false){ 
					   //invalid trace - do nothing
				   }else{   

					   int iw = 0;
					   for(int ww = 0; ww <= np - dn ; ww = ww+slid){

						   System.arraycopy (samples1, ww, data1, 0, dn);

						   //do FFT
						   float [][] fft_data = DO_FFT.fft(data1, dt);

						   // Relies on m set by the pairs; with m still 0 this adds nothing.
						   for (int j = 0; j < m; j++) {
							   grid_data[iw][j] += fft_data[1][j];
						   }
						   iw++;
					   } 

				   }

			   }
		   }


		   // Reached when no window was stacked; sizes a zero grid from a transform of the current
		   // buffers.
		   if(m == 0){
			   float [][] fft_data = DO_FFT.fft(data1, data2, dt);
			   m = fft_data[0].length;
			   df = fft_data[0][1] - fft_data[0][0];
			   grid_data = new float[nw][m];
		   }
		   
		   // Keeps frequencies up to view.maxf, e.g. maxf 100 and df 2 keep 51 columns.
		   m = Math.min(m, (int)(view.maxf/df + 1.0f)); 	   

		   float [][] smooth_data = new float [m][nw];
		   float c1;
		   int c2;

		   for (int i = 0; i < nw; i++) {
			   for (int j = 0; j < m; j++) {
				   c1 = 0.0f;
				   c2 = 0;
				   // Averages a 3-window by 5-frequency box clipped at the edges, so a corner cell
				   // averages 2×3 = 6 values.
				   for (int ii = i-1; ii <= i+1; ii++) {
					   if (ii<0 || ii>=nw) continue;
					   for (int jj = j-2; jj <= j+2; jj++) {
						   if (jj<0 || jj>=m) continue;
						   c1 += grid_data[ii][jj];
						   c2 ++;
					   }
				   }
				   smooth_data[j][i] = c1/c2;
			   }
		   }
		   grid_data = null;

		   
		   // Same peak-to-100 scaling as in F-K mode.
		   float max = 0.0f;
		   for (int i = 0; i < nw; i++) {
			   for (int j = 0; j < m; j++) {
				   if (max < smooth_data[j][i]) {
					   max = smooth_data[j][i];
				   }
			   }
		   }
		   if (max != 0.0f) {
			   max = 100.0f / max;
		   }
		   for (int i = 0; i < nw; i++) {
			   for (int j = 0; j < m; j++) {
				   smooth_data[j][i] = max * smooth_data[j][i];
			   }
		   }

		   // The slide step s is passed as the time spacing, so the time axis spans s·nw, e.g.
		   // 0.064 × 30 = 1.92 s.
		   drawGrid(smooth_data, s, df, true);
		   
		   
		   view.statusUpdate(0.0f);
	}	

	/**
	 * Axes are rebuilt only on the first draw after a reset, or when the x or z extent changes by
	 * more than 0.1. Redraws with the same extents keep the current axes and zoom.
	 */
	private void drawGrid(float [][] grid_data, float dt, float df, boolean regular_type){

		   int index = view.processType.getProcessDataIndex();
		   if(regular_type){
			   data_pool = grid_data;
			   dT[index] = dt;
			   dF[index] = df;
		   }else{
			   data_pool_kf = grid_data;
			   dT_kf[index] = dt;
			   dF_kf[index] = df;
		   }
		   
		   float vmin = 0.0f;
		   float vmax = 100.0f;
		   
		   int nf = grid_data.length;
		   int nw = grid_data[0].length;
		   float xmin = 0.0f; 
		   float xmax = 0.0f;
		   float zmin = 0.0f;
		   float zmax = dt*nw;
		   if(regular_type == false){
			   xmin = - (int)dK; 
			   xmax = (int)dK;	
			   zmax = view.maxf;
		   }else{
			   xmax = view.maxf;
		   }
		   
		   // The fixed 0–100 range matches the normalisation done in both FFT paths.
		   ColorBarPlot colorMap = new ColorBarPlot(colorModel, vmin, vmax);
		   Color [] color = colorMap.getColors();
		   
		   clearShapes();
		   
		   //image
		   if(regular_type == false){
			   new CreateImage(_layer, color, grid_data, xmin, zmin, xmax, zmax, vmin, vmax, true);
		   }else{
			   new CreateImage(_layer, color, grid_data, xmin, zmin, xmax, zmax, vmin, vmax);
		   } 
		   
		 //axis
		   if(flag == false || Math.abs(zmax - _zMax) > 0.1f || Math.abs(xmax - _xMax) > 0.1f){
			   
			   	String hLabel = "Frequency (Hz)";
				String vLabel = "Time (s) ";
				String topLabel = "Time-Variant Spectrum";
				reverseModel(false);
				autoAxis = true; 
				tickTextType = 1; 
				
				if(regular_type == false){
					vLabel = "Frequency (Hz)";
					hLabel = "Wavenumber (cycles/km)";
					topLabel = "F-K Spectrum";
					tickTextType = 0;
					reverseModel(true);
				}
 
				buildView(xmin, zmin, xmax, zmax, vLabel, hLabel, topLabel);
		   }
		   
		   // Later redraws with unchanged extents skip buildView.
		   flag = true;
	}
	
	public void setGridLine(boolean b){
		
		if(b){
			setGrid();
		}else{
			removeGrid();
		}
	}
	
	/**
	 * Needs the grid of the current mode to have been computed already.
	 */
	public void updateColor(int colorModel){
		
		this.colorModel = colorModel;
		
		int index = view.processType.getProcessDataIndex();
		
		if(isKF){
			drawGrid(data_pool_kf, dT_kf[index], dF_kf[index], false);
		}else{
		   drawGrid(data_pool, dT[index], dF[index], true);
		}
	}

	/**
	 * Drops the grids and reallocates every spacing array at the current process-data size,
	 * discarding stored spacings.
	 */
	public void clear(){
		
		int size = view.processType.getProcessDataSize();
		data_pool = null;
		data_pool_kf = null;
		dF = new float[size];
		dT = new float[size];
		dF_kf = new float[size];
		dT_kf = new float[size];
	} 
	
	/**
	 * Drops only the grids; the spacing arrays and their values stay.
	 */
	public void clear(int m){

		data_pool = null;
		data_pool_kf = null; 
	}
	
	/**
	 * Copies entries 0 to index into the newly sized arrays. index must be below both the old and
	 * new sizes, e.g. index 2 copies three entries.
	 */
	public void resize(int index){
		
		data_pool_kf = null;
		
		float [] old_dF = dF;
		float [] old_dT = dT;
		
		float [] old_dF_kf = dF_kf;
		float [] old_dT_kf = dT_kf;
		
		clear();
		
		for(int i = 0; i <= index; i++){
			dF[i] = old_dF[i];
			dT[i] = old_dT[i];
			dF_kf[i] = old_dF_kf[i];
			dT_kf[i] = old_dT_kf[i];
		}
	}

	/**
	 * Axes are forced to rebuild because the two modes have different extents and labels.
	 */
	private void updatePlot(){
		
		flag = false;
		
		isKF = !isKF;
		
		if(isKF){
			FFT_Process_kf(view.plot._reader, view.plot.memorySegy, all);
		}else{
			FFT_Process(view.plot, all);
		}
	}

	public void mouseMoved(MouseEvent me){

		int mx = me.getX() +  _plotView.getViewPosition().x;
		int my = me.getY() +  _plotView.getViewPosition().y;
		
		Dimension d = _plotView.getLimits();

		// Maps the pixel to an axis value, e.g. x range -20..20 over 400 pixels at mx 100 gives
		// -10.
		float xV = _xMin + (_xMax - _xMin) * mx / (float)d.getWidth ();
		float zV = _zMin + (_zMax - _zMin) * my / (float)d.getHeight ();

		if(isReverse){
			zV = _zMax - (_zMax - _zMin) * my / (float)d.getHeight ();
		}
		
		int index = view.processType.getProcessDataIndex();
		
		if(isKF){
			
			if(data_pool_kf == null) return;

			int nx = data_pool_kf.length; 
			int nz = data_pool_kf[0].length; 
			
			// Row index counts from the left edge, so negative wavenumbers map to low rows; both
			// indices are then clamped into the grid.
			int i = (int)((xV - _xMin) / dF_kf[index]); 
			int j = (int)((zV - _zMin) / dT_kf[index]);

			if(i < 0){ 
				i = 0;
			}else if(i >= nx){
				i = nx - 1;
			} 

			if(j < 0){
				j = 0;
			}else if(j >= nz){
				j = nz -1;
			}

			int frequency = Math.round(xV);
			int time = Math.round(zV);
			float v = data_pool_kf[i][(nz -1) - j];
			// Truncates to two decimals, e.g. 37.456 becomes 37.45.
			v = (int)(v*100)/100.0f;
			view.statusUpdate(" K = " + frequency
					+ "     Frequency = " + time
					+ "     Amplitude (%) = " + v);

		}else{ 

			   int frequency = Math.round(xV);
			   float time = Math.round(zV*100)/100.0f;

			   // Pointer positions beyond the stored grid leave the status line unchanged.
			   int i = (int)(xV / dF[index]);
			   int j = (int)(zV / dT[index]);
			   
			   if(data_pool == null || i >= data_pool.length || j >= data_pool[0].length) return;
			   
			   int v = Math.round(data_pool[i][j]);

			   view.statusUpdate(" Frequency = " + frequency
					+ "     Time = " + time
					+ "     Amplitude (%) = " + v);
		   
		   }

	}
	
	public void mouseClicked(MouseEvent me){

		// Modifiers must equal META_MASK exactly, which AWT also reports for the right button. The
		// first such click resets the zoom; a click at scale 1 on both axes switches mode.
		if (me.getModifiers() == InputEvent.META_MASK){
			float xScale0 = xScale;
			float yScale0 = yScale;
			fit(true);
			if(Math.abs(xScale0 - 1.0f) < 0.0001f && Math.abs(yScale0 - 1.0f) < 0.0001f){
				updatePlot();
			}
		}
	}
	
	public void mousePressed(MouseEvent me){
		
		// Cleared on every press so that a click without a drag never zooms on release.
		isDragged = false;	
		if(me.isShiftDown())return;
		if(me.getModifiers() == InputEvent.BUTTON1_MASK){
			int mx = me.getX() +  _plotView.getViewPosition().x;
			int my = me.getY() +  _plotView.getViewPosition().y;
			Dimension d = _plotView.getLimits();
			float xV = _xMin + (_xMax - _xMin) * mx / (float)d.getWidth ();
			float zV = _zMin + (_zMax - _zMin) * my / (float)d.getHeight ();
			if(isReverse){
				zV = _zMax - (_zMax - _zMin) * my / (float)d.getHeight ();
			}
			initRectangle(xV, zV);
			return;
		}
	}
	
	public void mouseDragged(MouseEvent me){
		
		if(me.isShiftDown())return;
		if(me.getModifiers() == InputEvent.BUTTON1_MASK){
			int mx = me.getX() +  _plotView.getViewPosition().x;
			int my = me.getY() +  _plotView.getViewPosition().y;
			Dimension d = _plotView.getLimits();
			float xV = _xMin + (_xMax - _xMin) * mx / (float)d.getWidth ();
			float zV = _zMin + (_zMax - _zMin) * my / (float)d.getHeight ();

			if(isReverse){
				zV = _zMax - (_zMax - _zMin) * my / (float)d.getHeight ();
			}

			drawRectangle (xV, zV);
			
			isDragged = true;

			return;
		}
		
	} 

	public void mouseReleased(MouseEvent me){
		
		if(isDragged){
			
			isDragged = false;
			
			int mx = me.getX() +  _plotView.getViewPosition().x;
			int my = me.getY() +  _plotView.getViewPosition().y;
			Dimension d = _plotView.getLimits();

			float xV = _xMin + (_xMax - _xMin) * mx / (float)d.getWidth ();
			float zV = _zMin + (_zMax - _zMin) * my / (float)d.getHeight ();

			if(isReverse){
				zV = _zMax - (_zMax - _zMin) * my / (float)d.getHeight ();
			}

			scaleRectangle(xV, zV);

		} 
	}

	public void mouseEntered(MouseEvent me){  }
	public void mouseExited(MouseEvent me){  }
	
	
    /**
     * Smallest power of two at or above min, starting from 2, e.g. min 100 gives {7, 128}.
     */
    private int[] getPowerN (int min) {

    	int nn = 0;
    	for (int i = 1; i<100; i++) {
    		nn = (int)Math.pow(2.0, i);
    		if (nn >= min) {
    			int [] result = new int [2];
    			result[0] = i;
    			result[1] = nn;
    			return result;
    		} 
    	}
    	return null;
    }	
	
    //do FFT
    private void fftcc (int dir, int m, float [] x, float [] y) {

        int n, i, i1, j, k, i2, l, l1, l2;
        float c1, c2, tx, ty, t1, t2, u1, u2, z;

        // n = 2^m; both arrays must hold at least n values.
        n = 1;
        for (i = 0; i < m; i++) {
            n *= 2;
        }

        int n2 = n >> 1;
        j = 0;
        // Bit-reversal reordering so the butterflies below can work in place.
        for (i = 0; i < n - 1; i++) {
            if (i < j) {
                tx = x[i];
                ty = y[i];
                x[i] = x[j];
                y[i] = y[j];
                x[j] = tx;
                y[j] = ty;
            }
            k = n2;
            while (k <= j) {
                j -= k;
                k >>= 1;
            }
            j += k;
        }

        // Twiddles start at angle π, and each stage halves the angle with half-angle formulas;
        // direction 1 negates the sine.
        c1 = -1.0f;
        c2 = 0.0f;
        l2 = 1;
        for (l = 0; l < m; l++) {
            l1 = l2;
            l2 <<= 1;
            u1 = 1.0f;
            u2 = 0.0f;
            for (j = 0; j < l1; j++) {
                for (i = j; i < n; i += l2) {
                    i1 = i + l1;
                    t1 = u1 * x[i1] - u2 * y[i1];
                    t2 = u1 * y[i1] + u2 * x[i1];
                    x[i1] = x[i] - t1;
                    y[i1] = y[i] - t2;
                    x[i] += t1;
                    y[i] += t2;
                }
                z = u1 * c1 - u2 * c2;
                u2 = u1 * c2 + u2 * c1;
                u1 = z;
            }
            c2 = (float)Math.sqrt((1.0f - c1) / 2.0f);
            if (dir == 1) {
                c2 = -c2;
            }
            c1 = (float)Math.sqrt((1.0f + c1) / 2.0f);
        }

        if (dir == 1) {
            for (i = 0;  i < n; i++) {
                x[i] = x[i] / n;
                y[i] = y[i] / n;
            }
        }
    }

}
