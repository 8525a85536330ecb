/*
 * Computes and draws either a time-variant amplitude spectrum or an F-K spectrum from the traces
 * read through a cgMemoryReader, skipping traces whose kill flag is 1. FFT_Process slides short
 * windows down pairs of traces, sums the spectra of all live traces, smooths them with a 3×5 box
 * and scales them to 0–100. FFT_Process_kf transforms each trace over time, then transforms each
 * frequency column across traces using the document's DX spacing. drawGrid caches each result per
 * ProcessType.type in data_pool or data_pool_kf, so later calls and colour changes redraw without
 * recomputing, and clear empties those caches. A double left click toggles between the two views,
 * a right click fits, a drag draws a zoom rectangle, and mouse moves report the value under the
 * cursor.
 */
package com.torvatec.thrustLine.postp;

import com.torvatec.FileNameManager;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.plot.CommonPlot2;
import com.torvatec.util.CreateImage;
import com.torvatec.util.DO_FFT;
import com.torvatec.util.TorvaTecFormatter;
import com.quavilio.jgeo.seismic.data.cgTraceData;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.border.EtchedBorder;

class TVariantSpecPlot extends CommonPlot2 implements MouseListener,	MouseMotionListener {
	postpView view;
	
	/**
	 * Set by mouseDragged and reset by mouseReleased, so only a drag, not a plain press and
	 * release, rescales the view.
	 */
	boolean isDragged;
	
	/**
	 * Selects the F-K view; updatePlot toggles it, and FFT_Process, updateColor and mouseMoved
	 * branch on it.
	 */
	boolean isKF = false;
	
	/**
	 * Cache of smoothed time-variant grids, one slot per process type at index ProcessType.type -
	 * 1, laid out as [frequency][window].
	 */
	float[][][] data_pool;
	/**
	 * Cache of F-K grids with the same indexing, laid out as [wavenumber][frequency], with the
	 * frequency columns stored in reverse order.
	 */
	float[][][] data_pool_kf;
	
	float df;
	/**
	 * Time step between windows; set to the half-window hop after the first time-variant
	 * computation.
	 */
	float dt;
	float df_kf;
	/**
	 * Wavenumber step of the across-trace transform, multiplied by 1000; dK is half the width of
	 * the wavenumber axis.
	 */
	float dt_kf;
	float dK;
	
	int colorModel;

	public TVariantSpecPlot(postpView view) {
		this.view = view;
		this.colorModel = view.colorModel;
		init();
		
	}

	private void init() {
		// Both caches get one slot per process type.
		data_pool = new float[ProcessType.size][][];
		data_pool_kf = new float[ProcessType.size][][];
		int w, h;
		// The plot takes a third of the frame less an OS-dependent margin, e.g. a frame width of
		// 1000 on Linux gives 1000/3 - 97 = 236.
		if (FileNameManager.osName.equalsIgnoreCase("window")) {
			w = view.frameW / 3 - 107;
			h = view.frameH / 3 - 108;
		} else if (FileNameManager.osName.equalsIgnoreCase("linux")) {
			w = view.frameW / 3 - 97;
			h = view.frameH / 3 - 98;
		} else {
			w = view.frameW / 3 - 102;
			h = view.frameH / 3 - 103;
		}
		setViewSize(w, h);
		hasScrollbar = false;
		hasNAxis = false;
		axisLabel = 22;
		hasGrid = true;

		hvGridLine = 1;
		majorMinorGridLine = 1;
		majorLineW = 1;
		minorLineW = 1;

		tickTextType = 1;

		vLabelLocation = 2;
		_plotView.addMouseListener(this);
		_plotView.addMouseMotionListener(this);
		setBorder(new EtchedBorder(Color.gray, Color.gray));
	}

	
	public void FFT_Process_kf(cgMemoryReader reader, MemorySegy menorySegy) {
		// A cached grid for the current type is redrawn as is, with no reading or transforming.
		if (data_pool_kf[ProcessType.type - 1] != null) {
			drawGrid(data_pool_kf[ProcessType.type - 1], df_kf, dt_kf, false);
			return;
		}

		int m = 0;
		int mm = 0;
		int nt = reader.getMetaData().getNumberOfTraces();
		int np = reader.getMetaData().getSamplesPerTrace();
		float dt = (float) reader.getMetaData().getSampleRate();

		float[][] fft_data = null;
		float[][] grid_data = null;

		cgTraceData data = new cgTraceData();

		float[] samples1 = null;
		float[] samples2 = null;

		// Traces go in pairs so that each DO_FFT.fft call transforms two traces; row 0 of the
		// result gives the frequencies and rows 1 and 2 give the two spectra.
		for (int i = 0; i < nt - 1; i = i + 2) {
			view.statusUpdate((i + 1.0f) / nt);
			boolean b1 = view.doc.getKillFlag(i) == 1;
			boolean b2 = view.doc.getKillFlag(i + 1) == 1;

			if (b1 && b2) {
				continue;
			}

			if (!b1) {
				reader.process(i, null, data);
				samples1 = data.getSamples();
			}

			if (!b2) {
				reader.process(i + 1, null, data);
				samples2 = data.getSamples();
			}

			// If one trace of the pair is dead, its partner's samples are passed twice so the pair
			// call still works; only the live trace's row is accumulated below.
			if (b1) {
				samples1 = samples2;
			} else if (b2) {
				samples2 = samples1;
			}

			fft_data = DO_FFT.fft(samples1, samples2, dt);

			// The first live pair fixes the number of frequencies m, allocates the
			// trace-by-frequency grid and sets df_kf.
			if (m == 0) {
				m = fft_data[0].length;
				grid_data = new float[nt][m];
				df_kf = fft_data[0][1] - fft_data[0][0];
			}
			if (!b1 && !b2) {
				for (int j = 0; j < m; j++) {
					grid_data[i][j] += fft_data[1][j];
					grid_data[i + 1][j] += fft_data[2][j];
				}
			} else if (b1) {
				for (int j = 0; j < m; j++) {
					grid_data[i + 1][j] += fft_data[2][j];
				}
			} else {
				for (int j = 0; j < m; j++) {
					grid_data[i][j] += fft_data[1][j];
				}
			}
		}

		// With an odd trace count, the last trace is transformed on its own.
		if (nt % 2 > 0) {
			boolean b = view.doc.getKillFlag(nt - 1) == 1;
			if (!b) {
				reader.process(nt - 1, null, data);
				float[] samples = data.getSamples();
				fft_data = DO_FFT.fft(samples, dt);
				m = fft_data[0].length;

				for (int j = 0; j < m; j++) {
					grid_data[nt - 1][j] += fft_data[1][j];
				}
			}
		}

		float drx = view.doc.getDX();
		// Half-width of the wavenumber axis, e.g. DX 25 gives dK = 20.
		dK = 500.f/drx;
		
		
		float[][] grid_data_fk = null;
		samples1 = new float[nt];
		samples2 = new float[nt];
		// Second pass: pairs of frequency columns are transformed across traces with spacing drx,
		// and the spectra fill the upper half of the rows, from mm to 2mm-1.
		for (int j = 0; j < m - 1; j = j + 2) {
			for (int i = 0; i < nt; i++) {
				samples1[i] = grid_data[i][j];
				samples2[i] = grid_data[i][j + 1];
			}
			fft_data = DO_FFT.fft(samples1, samples2, drx);

			mm = fft_data[0].length;

			// The first column pair sets the wavenumber step, scaled by 1000.
			if (j == 0) {
				grid_data_fk = new float[mm * 2][m];
				dt_kf = fft_data[0][1] - fft_data[0][0];
				dt_kf *= 1000;
			}

			for (int i = 0; i < mm; i++) {
				grid_data_fk[mm + i][j] = fft_data[1][i];
				grid_data_fk[mm + i][j + 1] = fft_data[2][i];
			}
		}

		// With an odd m, the last frequency column is transformed alone.
		if (m % 2 > 0) {
			for (int i = 0; i < nt; i++) {
				samples1[i] = grid_data[i][m - 1];
			}

			fft_data = DO_FFT.fft(samples1, drx);
			mm = fft_data[0].length;

			for (int i = 0; i < mm; i++) {
				grid_data_fk[mm + i][m - 1] = fft_data[1][i];
			}
		}
		// The first 4 wavenumber rows on each side of zero are left out of the maximum and of the
		// output, unless there are fewer than 10 rows.
		int skip = 4;
		if(mm<10)
		 skip = 0;
		// The peak comes from the positive half only and then becomes a factor that scales it to
		// 100, e.g. a peak of 250 gives 0.4.
		float max = 0;

		for (int i = 0; i < m; i++) {
			for (int j = 0; j < mm; j++) {
				if(j<skip)
				 continue;
				if (max < grid_data_fk[mm + j][i]) {
					max = grid_data_fk[mm + j][i];
				}
			}
		}

		if (max != 0.0f) {
			max = 100.0f / max;
		}

		for (int i = 0; i < m; i++) {
			for (int j = 0; j < mm; j++) {
				grid_data_fk[mm + j][i] *= max;
			}
		}

		// mirror the positive wavenumbers onto the negative half
		for (int i = 0; i < m; i++) {
			for (int j = 0; j < mm; j++) {
				grid_data_fk[mm - 1 - j][i] = grid_data_fk[mm + j][i];
			}
		}
		// Frequency columns are limited to view.maxf, e.g. maxf 100 with df_kf 0.5 keeps 200.
		m = Math.min(m, (int)(view.maxf / df_kf));
		
		// Drops the skipped rows next to zero from both halves, e.g. mm 64 and skip 4 give 60
		// negative and 60 positive rows.
		float[][] out_data = new float[mm*2-skip-skip][m];
		for (int i = 0; i < mm-skip; i++) {
			for (int j = 0; j < m; j++)
				out_data[i][j] = grid_data_fk[i][j];
		}
		for (int i = skip; i < mm; i++) {
			for (int j = 0; j < m; j++)
				out_data[mm - skip -skip + i][j] = grid_data_fk[mm + i][j];
		}
		
		// Rows per side needed to span ±dK, e.g. dK 20 with a step of 0.5 gives 41, so 82 rows in
		// all.
		int maxX = (int) (dK/dt_kf + 1);
		
		float[][] final_data = new float[maxX * 2][m];
		// If more rows are needed than the data has, the first mm out_data rows are shifted down
		// by dm and the rest stay zero; otherwise 2·maxX rows are taken starting at dm. In both
		// cases the frequency columns are reversed.
		if (maxX > mm / 2) {
			int dm = maxX - mm / 2;
			for (int i = 0; i < mm; i++) {
				for (int j = 0; j < m; j++)
					final_data[i + dm][j] = out_data[i][m - 1 - j];
			}
		} else {
			int dm = mm / 2 - maxX;
			for (int i = 0; i < maxX * 2; i++) {
				for (int j = 0; j < m; j++)
					final_data[i][j] = out_data[i + dm][m - 1 - j];
			}
		}
		// The regular_type false path caches final_data in data_pool_kf.
		drawGrid(final_data, df_kf, dt_kf, false);
		view.statusUpdate(0.0f);
	}
	
	public void FFT_Process(cgMemoryReader reader, MemorySegy menorySegy) {

		if(isKF) {
			FFT_Process_kf(reader, menorySegy);
			return;
		}
		
		if (data_pool[ProcessType.type - 1] != null) {
			drawGrid(data_pool[ProcessType.type - 1], dt, df, true);
			return;
		}

		int nt = reader.getMetaData().getNumberOfTraces();
		int np = reader.getMetaData().getSamplesPerTrace();
		float dt = (float) reader.getMetaData().getSampleRate();

		// 0.128 s windows, each slid by half a window
		float s = 0.128f / 2;
		// Samples per 0.128 s window; e.g. a sample rate of 0.004 gives n = 32 and a hop of 16.
		int n = (int) (0.128f / dt);
		int slid = (int) (s / dt);

		// A hop of at least 1 keeps the window loops moving.
		if (slid == 0) {
			slid = 1;
		}

		int m = 0;
		int nw = 0;
		// Counts the window starts, the same count as the ww loop below: e.g. np 1001, n 32 and
		// hop 16 give 61.
		for (int i = n; i <= np; i += slid) {
			nw++;
		}
		float[][] fft_data = null;
		float[][] grid_data = null;
		float[][] smooth_data = null;

		// Buffers are n + n/2 long, but only the first n values are written, so each window goes
		// into the FFT with zeros after it.
		float[] data1 = new float[n + n / 2];
		float[] data2 = new float[n + n / 2];
		cgTraceData data3 = new cgTraceData();
		float[] samples1 = null;
		float[] samples2 = null;
		for (int i = 0; i < nt - 1; i = i + 2) {
			view.statusUpdate((i + 1.0f) / nt);
			boolean b1 = view.doc.getKillFlag(i) == 1;
			boolean b2 = view.doc.getKillFlag(i + 1) == 1;

			if (b1 && b2) {
				continue;
			}

			if (!b1) {
				reader.process(i, null, data3);
				samples1 = data3.getSamples();
			}

			if (!b2) {
				reader.process(i + 1, null, data3);
				samples2 = data3.getSamples();
			}
			if (b1) {
				samples1 = samples2;
			}
			if (b2) {
				samples2 = samples1;
			}
			int iw = 0;
			// Row iw collects the spectra of all live traces for the window that starts at sample
			// ww.
			for (int ww = 0; ww <= np - n; ww += slid) {
				System.arraycopy(samples1, ww, data1, 0, n);
				System.arraycopy(samples2, ww, data2, 0, n);
				fft_data = DO_FFT.fft(data1, data2, dt);
			
				// The first window of the first live pair fixes m and df and allocates the
				// window-by-frequency grid.
				if (m == 0 && iw == 0) {
					m = fft_data[0].length;
					df = fft_data[0][1] - fft_data[0][0];
					grid_data = new float[nw][m];
				}
				for (int j = 0; j < m; j++) {
					if (!b1)
						grid_data[iw][j] += fft_data[1][j];
					if (!b2)
						grid_data[iw][j] += fft_data[2][j];
				}
				iw++;
			}
		}

		// With an odd trace count, the last trace is windowed and transformed alone, adding into
		// the same rows.
		if (nt % 2 > 0) {
			boolean b = view.doc.getKillFlag(nt - 1) == 1;
			if (!b) {
				reader.process(nt - 1, null, data3);
				samples1 = data3.getSamples();

				int iw = 0;
				for (int ww = 0; ww <= np - n; ww += slid) {
					System.arraycopy(samples1, ww, data1, 0, n);
					fft_data = DO_FFT.fft(data1, dt);

					for (int j = 0; j < m; j++) {
						grid_data[iw][j] += fft_data[1][j];
					}
					iw++;
				}
			}
		}

		// smooth
		m = Math.min(m, (int)(view.maxf / df + 1));
		
		// Output is transposed to [frequency][window]; each cell averages the cells that exist
		// within ±1 window and ±2 frequencies, e.g. the corner cell averages 2×3 = 6 cells, and
		// the cell itself means the count is never zero.
		smooth_data = new float[m][nw];
		for (int i = 0; i < nw; i++) {
			for (int j = 0; j < m; j++) {
				float c1 = 0;
				int c2 = 0;
				for (int ii = i - 1; ii <= i + 1; ii++) {
					if (ii < 0 || ii >= nw) {
						continue;
					}
					for (int jj = j - 2; jj <= j + 2; jj++) {
						if (jj < 0 || jj >= m) {
							continue;
						}
						c1 += grid_data[ii][jj];
						c2++;
					}
				}
				smooth_data[j][i] = c1 / c2;
			}
		}
		grid_data = null;
		// Scales the peak to 100 so the grid matches the colour bar's 0–100 range.
		float max = 0;

		for (int i = 0; i < nw; i++) {
			for (int j = 0; j < m; j++) {
				if (max < smooth_data[j][i]) {
					max = smooth_data[j][i];
				}
			}
		}

		if (max != 0.0f)
			max = 100.0f / max;
		for (int i = 0; i < nw; i++) {
			for (int j = 0; j < m; j++) {
				smooth_data[j][i] *= max;
			}
		}

		// endSmooth
		
		this.dt = s;
		// The window hop goes in as the vertical step, so the time axis runs to s·nw, e.g. 0.064 ×
		// 61 ≈ 3.9 s.
		drawGrid(smooth_data, s, df, true);
		
		view.statusUpdate(0.0f);
	}

	private void drawGrid(float[][] grid_data, float dt, float df, boolean regular_type) {
		
		clearShapes();
		
		// Every draw path stores the grid it shows in the current type's cache slot, which
		// mouseMoved and updateColor read.
		if (regular_type) {
			data_pool[ProcessType.type - 1] = grid_data;
		} else {
			data_pool_kf[ProcessType.type - 1] = grid_data;			
		}

		float vmin = 0.0f;
		float vmax = 100.0f;

		int nf = grid_data.length;
		int nw = grid_data[0].length;

		float xmin = 0.0f;
		float xmax = 0.0f;
		float zmin = 0.0f;
		// For the time-variant view the axis ends at step × columns; the F-K branch below replaces
		// the limits with ±dK, truncated to whole numbers, and 0..maxf.
		float zmax = dt * nw;
		
		if(!regular_type) {
			xmin  = -(int)(dK);
			xmax  = (int)(dK);
			zmax = view.maxf;
		}
		else {
			xmax = view.maxf;
		}
		
		drawGridLine(xmin, xmax, zmin, zmax);

		ColorBarPlot colorMap = new ColorBarPlot(colorModel, vmin, vmax);
		Color[] color = colorMap.getColors();
		if(!regular_type) {			
			new CreateImage(_layer, color, grid_data, xmin, zmin, xmax, zmax, vmin, vmax, true);
		}
		else
			new CreateImage(_layer, color, grid_data, xmin, zmin, xmax, zmax, vmin, vmax);
		
		String hLabel = "Frequency (Hz)";
		String vLabel = "Time (s) ";
		String topLabel = "Time-Variant Spectrum";
		// For file types 3 and 4, except the listed process types, the labels switch to depth and
		// wavenumber; a unit other than 1 or 2 leaves the unit text empty and the horizontal label
		// unchanged.
		if ((ProcessType.fileType == 3 || ProcessType.fileType == 4)
				&& ProcessType.type != ProcessType.d2tconversion && ProcessType.type != ProcessType.deconvolution
				&& ProcessType.type != ProcessType.tvsw && ProcessType.type != ProcessType.wbpf
				&& ProcessType.type != ProcessType.fxdecon && ProcessType.type != ProcessType.d2tconversion2
				&& ProcessType.type != ProcessType.wbpf2) {

			String name = "";
			int iunit = view.doc.getUnit();
			if (iunit == 1) {
				name = "(km)";
			} else if (iunit == 2) {
				name = "(kf)";
			}
			vLabel = "Depth " + name;
			if (iunit == 1)
				hLabel = "Wavenumber" + "(cycles/km)";
			else if (iunit == 2)
				hLabel = "Wavenumber" + "(cycles/kf)";
		}
		
		// Reverse mode and tick style are reset on each draw because the F-K branch below changes
		// them.
		reverseModel(false);
		autoAxis = true;
		tickTextType = 1;

		if(!regular_type) {
			int iunit = view.doc.getUnit();
			if(iunit == 1) hLabel = "Wavenumber" + "(cycles/km)";
			else if (iunit == 2) hLabel = "Wavenumber" + "(cycles/kf)";
			else hLabel = "Wavenumber" + "(cycles)";
			
			vLabel = "Frequency (Hz)";
			topLabel = "F-K Spectrum";
			tickTextType = 0;
			reverseModel(true);
		}
		
		buildView(xmin, zmin, xmax, zmax, vLabel, hLabel, topLabel);

	}

	/**
	 * drawGrid calls this with the axis limits; it does nothing here.
	 */
	public void drawGridLine(float xmin, float xmax, float tmin, float tmax) {
	}

	public void setGridLine(boolean b) {
		if (b)
			setGrid();
		else
			removeGrid();
	}
	
	/**
	 * Redraws the cached grid in the new colours, so the current type must already have been
	 * computed.
	 */
	public void updateColor(int index) {
		colorModel = index;
		if(isKF)
			drawGrid(data_pool_kf[ProcessType.type - 1], df_kf, dt_kf, false);
		else
			drawGrid(data_pool[ProcessType.type - 1], dt, df, true);
	}
	
	public void clear() {
		for(int i=0; i<data_pool.length; i++) {
			data_pool[i] = null;
		}
		
		for(int i=0; i<data_pool_kf.length; i++) {
			data_pool_kf[i] = null;
		}
		
	}
	
	/**
	 * Drops the caches for type m and all later types, e.g. m = 3 clears from index 2 on.
	 */
	public void clear(int m) {
		for(int i= m-1; i<data_pool.length; i++) {
			data_pool[i] = null;
		}
		
		for(int i=m-1; i<data_pool_kf.length; i++) {
			data_pool_kf[i] = null;
		}
	}
	
	/**
	 * Flips the view, then recomputes or redraws from the cache using the main plot's reader.
	 */
	private void updatePlot() {
		isKF = !isKF;		
		if(isKF)
		 FFT_Process_kf(view.plot._reader, view.plot.menorySegy );
		else
			FFT_Process(view.plot._reader, view.plot.menorySegy );
	}
	
	public void mouseClicked(MouseEvent me) {
		// Only clicks whose modifiers equal BUTTON3_MASK exactly fit the view; any other double
		// click toggles the view.
		if (me.getModifiers() == InputEvent.BUTTON3_MASK) {
			fit(true);
		} else {
			if (me.getClickCount() >= 2) {
				updatePlot();
			}
		}
	}

	public void mousePressed(MouseEvent me) {
		int x = me.getX() + _plotView.getViewPosition().x;
		int y = me.getY() + _plotView.getViewPosition().y;
		float xV, zV;
		Dimension d = _plotView.getLimits();

		// Pixel to data: the viewport offset is added and the result mapped linearly across the
		// limits, e.g. x 100 of 400 pixels over 0..100 gives 25; in reverse mode z is measured
		// down from _zMax.
		xV = _xMin + (_xMax - _xMin) * x / (float) d.getWidth();
		zV = _zMin + (_zMax - _zMin) * y / (float) d.getHeight();
		if (isReverse)
			zV = _zMax - (_zMax - _zMin) * y / (float) d.getHeight();

		initRectangle(xV, zV);

	}

	public void mouseReleased(MouseEvent me) {
		float xV, zV;
		// Ends the zoom only if a drag came first.
		if (isDragged) {
			isDragged = false;

			int x = me.getX() + _plotView.getViewPosition().x;
			int y = me.getY() + _plotView.getViewPosition().y;

			Dimension d = _plotView.getLimits();
			xV = _xMin + (_xMax - _xMin) * x / (float) d.getWidth();
			zV = _zMin + (_zMax - _zMin) * y / (float) d.getHeight();
			if (isReverse)
				zV = _zMax - (_zMax - _zMin) * y / (float) d.getHeight();

			scaleRectangle(xV, zV);
		}
	}

	public void mouseDragged(MouseEvent me) {

		float xV, zV;
		int x = me.getX() + _plotView.getViewPosition().x;
		int y = me.getY() + _plotView.getViewPosition().y;

		Dimension d = _plotView.getLimits();
		xV = _xMin + (_xMax - _xMin) * x / (float) d.getWidth();
		zV = _zMin + (_zMax - _zMin) * y / (float) d.getHeight();
		if (isReverse)
			zV = _zMax - (_zMax - _zMin) * y / (float) d.getHeight();

		drawRectangle(xV, zV);
		isDragged = true;
	}

	public void mouseMoved(MouseEvent me) {

		int x = me.getX() + _plotView.getViewPosition().x;
		int y = me.getY() + _plotView.getViewPosition().y;
		float xV, zV;
		Dimension d = _plotView.getLimits();
		xV = _xMin + (_xMax - _xMin) * x / (float) d.getWidth();
		zV = _zMin + (_zMax - _zMin) * y / (float) d.getHeight();

		if (isReverse)
			zV = _zMax - (_zMax - _zMin) * y / (float) d.getHeight();
		
		if(isKF)
		{
			// In the F-K view, x is rounded to K, and "time" holds the frequency truncated to a
			// whole number.
			float frequency = Math.round(xV);
			String time = "";
			float time0 = (int) (zV * 100) / (float) 100;
			time = ""+(int)time0;
							
			int k = data_pool_kf[ProcessType.type - 1] == null ? 0 : data_pool_kf[ProcessType.type - 1].length;
			// K = 0 maps to the middle row, e.g. 82 rows, xV 5 and a step of 0.5 give row 51.
			int i = (int) (xV / dt_kf);
			int j = (int) (zV /df_kf);
			i = k / 2 + i;
			
			if (data_pool_kf[ProcessType.type - 1] == null || i >= data_pool_kf[ProcessType.type - 1].length
					|| j >= data_pool_kf[ProcessType.type - 1][0].length)
				return;

			int v = Math.round(data_pool_kf[ProcessType.type - 1][i][j]);

		    view.statusUpdate(" K = " + frequency + "     Frequency = " + time + "     Amplitude (%) = " + v);	

		}
		else
		{
			
		
		int frequency = Math.round(xV);
		String time = TorvaTecFormatter.instance().getFormatter("Time").format(zV);
		
		// Grid indices come from frequency and time steps; positions past the cached grid print
		// nothing.
		int i = (int) (xV / df);
		int j = (int) (zV / dt);
		
		if (data_pool[ProcessType.type - 1] == null || i >= data_pool[ProcessType.type - 1].length
				|| j >= data_pool[ProcessType.type - 1][0].length)
			return;

		int v = Math.round(data_pool[ProcessType.type - 1][i][j]);
				
		// The label choice follows the same file-type and process-type test as drawGrid.
		if (ProcessType.fileType == 3 || ProcessType.fileType == 4) {

			if (ProcessType.type != ProcessType.d2tconversion && ProcessType.type != ProcessType.deconvolution && ProcessType.type != ProcessType.tvsw
					&& ProcessType.type != ProcessType.wbpf && ProcessType.type != ProcessType.fxdecon && ProcessType.type != ProcessType.d2tconversion2
					&& ProcessType.type != ProcessType.wbpf2) {
				view.statusUpdate(" Wavenumber = " + frequency + "     Time = " + time + "     Amplitude (%) = " + v);	
			}
			else
			   view.statusUpdate(" Frequency = " + frequency + "     Time = " + time + "     Amplitude (%) = " + v);
		} else {
			view.statusUpdate(" Frequency = " + frequency
					+ "     Time = " + time + "     Amplitude (%) = " + v);
		}
		}
	}

	public void mouseEntered(MouseEvent me) {

	}

	public void mouseExited(MouseEvent me) {

	}
}
