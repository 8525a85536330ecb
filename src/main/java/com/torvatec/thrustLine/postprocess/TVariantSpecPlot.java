/*
 * Builds and shows one of two spectrum images from a reader's traces, skipping traces whose kill
 * flag is 1. The time-variant spectrum runs FFTs over sliding windows, sums them over all live
 * traces, then box-smooths the result. The f-k spectrum runs an FFT along time for each trace,
 * then an FFT across traces for each frequency. FFT_Process and FFT_Process_kf each scale their
 * grid so its peak is 100 and pass it to drawGrid, which caches it at slot processIndex - 1 and
 * paints it against a 0–100 color bar; later requests for that slot redraw from the cache until
 * clear empties it. isKF selects which spectrum is shown, and a double click flips it.
 */
package com.torvatec.thrustLine.postprocess;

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

class TVariantSpecPlot extends CommonPlot2 implements MouseListener, MouseMotionListener
{
   PostpView view;

   boolean isDragged;

   /**
    * Starts in time-variant mode; FFT_Process hands off to FFT_Process_kf while this is set.
    */
   boolean isKF=false;

   /**
    * Cache of finished time-variant grids, indexed by processIndex - 1; each grid is
    * [frequency][window].
    */
   float[][][] data_pool;

   float[][][] data_pool_kf;

   /**
    * Frequency step of the time-variant grid, taken from the first FFT result.
    */
   float df;

   /**
    * Holds the window slide in seconds (half the 128 ms window), not the sample rate; FFT_Process
    * keeps the sample rate in a local that shadows this field.
    */
   float dt;

   float df_kf;//f-k dy

   float dt_kf;//f-k dx

   /**
    * Wavenumber half-range for the f-k image, set in FFT_Process_kf and used as the x limits in
    * drawGrid.
    */
   float dK;

   /**
    * drawGrid builds its color bar from this, so updateColor must change it before redrawing.
    */
   int colorModel;

   public TVariantSpecPlot( PostpView v)
   {
      view = v;
      colorModel=view.colorModel;
      init();
   }

   private void init()
  {

     view.getProcessType();
     // Both caches have 20 slots, so every lookup by processIndex - 1 needs processIndex in 1..20.
     data_pool= new float[20][][];

     view.getProcessType();
     data_pool_kf= new float[20][][];

     int W,H; //set frame width and height

     // The plot takes a third of the view's frame in each direction, less a margin that depends on
     // the OS name.
     if (FileNameManager.osName.equalsIgnoreCase("window"))
     {
       W = view.frameW / 3 - 107;
       H = view.frameH / 3 - 108;
     }
     else if (FileNameManager.osName.equalsIgnoreCase("linux"))
     {
       W = view.frameW / 3 - 97;
       H = view.frameH / 3 - 98;
     }
     else
     {
       W = view.frameW / 3 - 102;
       H = view.frameH / 3 - 103;
     }


     setViewSize(W,H);

     hasScrollbar = false;
     hasNAxis     = false; //true for horizontal axis
     axisLabel    = 22;
     hasGrid      = true;
     hvGridLine   = 1;//set horizontal grids off
     majorMinorGridLine	= 1; //set minor grid line off
     majorLineW=1;
     minorLineW=1;
     tickTextType=1;
     vLabelLocation=2;

     // Listeners sit on the viewport, so each handler adds the view position to the event point to
     // get plot coordinates.
     _plotView.addMouseListener(this);
     _plotView.addMouseMotionListener (this);

     this.setBorder(new EtchedBorder (Color.gray, Color.gray));
   }

  public void FFT_Process_kf(cgMemoryReader reader, MemorySegy menorySegy)
  {
    // A grid cached for this slot is redrawn without reading any traces.
    if (data_pool_kf[view.getProcessType().processIndex - 1] != null)
    {
      drawGrid(data_pool_kf[view.getProcessType().processIndex - 1], df_kf, dt_kf,
               false);
      return;
    }

    int nt = reader.getMetaData().getNumberOfTraces();
    reader.getMetaData().getSamplesPerTrace();
    float dt = (float) reader.getMetaData().getSampleRate();

    float[][] grid_data = null;
    float[][] grid_data_fk = null;

    cgTraceData data = new cgTraceData();

    //f-t
    int m = 0;
    int mm = 0;
    float samples1[] = null;
    float samples2[] = null;

    // Traces go through the FFT two at a time; an odd last trace is handled after the loop.
    for (int i = 0; i < nt - 1; i += 2)
    {
      view.statusUpdate( (1 + i) / (float) nt);
      boolean b1 = view.doc.getKillFlag(i) == 1;
      boolean b2 = view.doc.getKillFlag(i + 1) == 1;

      if (b1 && b2)
      {
        continue;
      }
      if (!b1)
      {
        reader.process(i, null, data);
        samples1 = data.getSamples();
      }

      if (!b2)
      {
        reader.process(i + 1, null, data);
        samples2 = data.getSamples();
      }

      // A killed trace borrows its partner's samples so the two-input FFT still gets two arrays;
      // only the live result is added below.
      if (b1)
      {
        samples1 = samples2;
      }
      else if (b2)
      {
        samples2 = samples1;
      }

      // f[0] is used as the frequency axis (its step becomes df_kf), and f[1] and f[2] as the
      // spectra of the first and second inputs.
      float f[][] = DO_FFT.fft(samples1, samples2, dt);
      // The first pair with a live trace fixes the column count m and allocates one row per trace;
      // rows of killed traces stay zero.
      if (m == 0)
      {
        m = f[0].length;
        grid_data = new float[nt][m];

        df_kf = f[0][1] - f[0][0];

      }
      if (b1 || b2)
      {
        if (b1)
        {
          for (int j = 0; j < m; j++) 
            grid_data[i + 1][j] += f[2][j];

        }
        else
        {
          for (int j = 0; j < m; j++) 
            grid_data[i][j] += f[1][j];
        }
      }
      else
      {
        for (int j = 0; j < m; j++)
        {
          grid_data[i][j] += f[1][j];
          grid_data[i + 1][j] += f[2][j];
        }
      }
    }

    // With an odd trace count, the last trace gets a single-input FFT; if it is killed, its row
    // stays zero.
    if (nt % 2 > 0)
    {
      boolean b = view.doc.getKillFlag(nt - 1) == 1;
      if (!b)
      {
        reader.process(nt - 1, null, data);
        float samples[] = data.getSamples();
        float f[][] = DO_FFT.fft(samples, dt);
        m = f[0].length;
        for (int j = 0; j < m; j++) 
          grid_data[nt - 1][j] += f[1][j];

      }
    }

    //f-k
    float drx = view.doc.getDX();

    // This equals 1000 times the spatial Nyquist 1/(2·drx), the same ×1000 scale applied to dt_kf
    // below, so dK / dt_kf counts wavenumber bins.
    dK = 500F / drx;

    samples1 = new float[nt];
    samples2 = new float[nt];

    // Second pass: each pair of frequency columns, read down all nt traces, is transformed across
    // traces with spacing drx.
    for (int j = 0; j < m - 1; j += 2)
    {
      for (int i = 0; i < nt; i++) {
        samples1[i] = grid_data[i][j];
        samples2[i] = grid_data[i][j + 1];
      }

      float[][] f = DO_FFT.fft(samples1, samples2, drx);
      mm = f[0].length;
      if (j == 0)
      {
        // Twice mm rows: the positive wavenumbers fill rows mm..2mm-1 here, and rows 0..mm-1 are
        // filled by the mirror step below.
        grid_data_fk = new float[mm * 2][m];

        dt_kf = f[0][1] - f[0][0];
        dt_kf *= 1000;
      }
      for (int i = 0; i < mm; i++)
      {
        grid_data_fk[mm + i][j] = f[1][i];
        grid_data_fk[mm + i][j + 1] = f[2][i];
      }
    }
    // With an odd column count, the last frequency column gets a single-input FFT.
    if (m % 2 > 0) {
      for (int i = 0; i < nt; i++) {
        samples1[i] = grid_data[i][m - 1];
      }
      float[][] f = DO_FFT.fft(samples1, drx);
      mm = f[0].length;
      for (int i = 0; i < mm; i++)
      {
        grid_data_fk[mm + i][m - 1] = f[1][i];
      }
    }
    //f-k scalar
    int skip_f = 4;
    // The skip_f wavenumber rows nearest zero are left out of the peak search and the output; with
    // fewer than 10 rows nothing is skipped.
    if (mm < 10) {
      skip_f = 0;
    }
    // Peak is taken over positive rows only, before mirroring, so scaling makes it 100; an
    // all-zero grid leaves max at 0 and the grid stays zero.
    float max = 0;
    for (int i = 0; i < m; i++)
    {
      for (int j = 0; j < mm; j++)
      {
        if (j < skip_f) {
          continue;
        }
        if (max < grid_data_fk[mm + j][i]) {
          max = grid_data_fk[mm + j][i];
        }
      }
    }
    if (max != 0)
    {
      max = 100F / max;
    }
    for (int i = 0; i < m; i++)
    {
      for (int j = 0; j < mm; j++)
      {
        grid_data_fk[mm + j][i] *= max;
      }
    }

    //copy to mirror data
    for (int i = 0; i < m; i++)
    {
      // Negative wavenumbers mirror the positive ones: row mm - 1 - j copies row mm + j.
      for (int j = 0; j < mm; j++)
      {
        grid_data_fk[mm - 1 - j][i] = grid_data_fk[mm + j][i];
      }
    }
    //set frequency
    m = Math.min(m, (int) (view.maxf / df_kf));
    // Output drops skip_f rows on each side of zero wavenumber. For example, mm = 64 and skip_f =
    // 4 give 120 rows: rows 0..59 come from rows 0..59 and rows 60..119 from rows 68..127.
    float[][] out_data = new float[mm * 2 - skip_f - skip_f][m];

    for (int i = 0; i < mm - skip_f; i++)
    {
      for (int j = 0; j < m; j++) {
        out_data[i][j] = grid_data_fk[i][j];
      }
    }
    for (int i = skip_f; i < mm; i++)
    {
      for (int j = 0; j < m; j++) {
        out_data[mm - skip_f - skip_f + i][j] = grid_data_fk[mm + i][j];
      }
    }
    // From here mm counts output rows, both signs together.
    mm = out_data.length;
    //set wavenumber
    int maxX = ( (int) (dK / dt_kf + 1));

    // maxX is the number of wavenumber bins up to dK, so the final grid spans -dK..dK with 2·maxX
    // rows.
    float[][] final_data = new float[maxX * 2][m];

    // If the data is narrower than ±dK, it is centred with dm zero rows on each side; otherwise
    // the middle 2·maxX rows are kept. For example, 120 rows and maxX = 40 give dm = 20, keeping
    // rows 20..99.
    if (maxX > mm / 2) {
      int dm = maxX - mm / 2;
      for (int i = 0; i < mm; i++)
      {
        for (int j = 0; j < m; j++)
        {
          // Columns are written in reverse frequency order, which drawGrid pairs with
          // reverseModel(true) for the f-k view.
          final_data[i + dm][j] = out_data[i][m - 1 - j];
        }
      }
    }
    else {
      int dm = mm / 2 - maxX;
      for (int i = 0; i < maxX * 2; i++)
      {
        for (int j = 0; j < m; j++)
        {
          final_data[i][j] = out_data[i + dm][m - 1 - j];
        }
      }
    }

    // drawGrid also stores final_data in data_pool_kf, which is what the cache check at the top
    // reads.
    drawGrid(final_data, df_kf, dt_kf, false);
    view.statusUpdate(0);
  }

   /**
    * Computes the time-variant spectrum, or hands off to FFT_Process_kf when isKF is set; either
    * way a cached grid for the current slot is reused.
    */
   public void FFT_Process(cgMemoryReader reader, MemorySegy menorySegy)
   {

     if (isKF)
     {
       FFT_Process_kf(reader, menorySegy);
       return;
     }

     if (data_pool[view.getProcessType().processIndex - 1] != null)
     {
       drawGrid(data_pool[view.getProcessType().processIndex - 1], dt, df, true);
       return;
     }

     int nt = reader.getMetaData().getNumberOfTraces();
     int np = reader.getMetaData().getSamplesPerTrace();
     float dt = (float) reader.getMetaData().getSampleRate();
     
     // The sample rate is used as seconds per sample here: with 0.002, dn = 64 samples per window
     // and slid = 32, so windows overlap by half.
     float w=0.128F; //128ms
     
     float s=w/2F;
     
     int dn = (int) (w/dt);
     
     int slid=(int)(s/dt);

     if (slid == 0) {
       slid = 1;
     }

     int nw=0;
     int ww=dn;


     // Counts the windows whose end fits in the trace. For example, np = 1000, dn = 64 and slid =
     // 32 give 30 windows, starting at 0, 32, …, 928.
     while(true)
     {
       if(ww>np)break;
       nw++;
       ww+=slid;
     }

     float[][] grid_data = null;

     // Only the first dn entries are ever written, so the last dn/2 stay zero and pad each window
     // for the FFT.
     float[] data1 = new float[dn+dn/2];

     float[] data2 = new float[dn+dn/2];

     cgTraceData data = new cgTraceData();

     int m = 0;
     float samples1[] = null;
     float samples2[] = null;

     // traces are taken in pairs; an odd last trace is handled below
     for (int i = 0; i < nt - 1; i += 2) {
       view.statusUpdate( (1 + i) / (float) nt);
       boolean b1 = view.doc.getKillFlag(i) == 1;
       boolean b2 = view.doc.getKillFlag(i + 1) == 1;

       if (b1 && b2)
       {
         continue;
       }
       if (!b1)
       {
         reader.process(i, null, data);
         samples1 = data.getSamples();
       }

       if (!b2)
       {
         reader.process(i + 1, null, data);
         samples2 = data.getSamples();
       }

       if (b1)
       {
         samples1 = samples2;
       }
       // A killed trace borrows its partner's samples, but only live spectra are added below.
       if (b2)
       {
         samples2 = samples1;
       }

       int iw=0;
       
       ww=0;
       // Same window starts as counted above, so iw stays below nw.
       while(true)
       {
         if(ww>np-dn) break;
         System.arraycopy(samples1, ww, data1, 0, dn);
         System.arraycopy(samples2, ww, data2, 0, dn);
         
         float f[][] = DO_FFT.fft(data1, data2, dt);
         // The first window of the first processed pair fixes m and df and allocates one row per
         // window.
         if (m == 0&&iw==0)
         {
           m = f[0].length;
           df = f[0][1] - f[0][0];
           grid_data = new float[nw][m];

         }
         
         for(int j=0; j<m;j++)
         {
           // Killed traces add nothing, even though their partner's data went through the FFT.
           if (!b1) grid_data[iw][j] += f[1][j];
         }
         
         for(int j=0; j<m;j++)
         {
           if (!b2) grid_data[iw][j] += f[2][j];
         }
         iw++;
         ww+=slid;
       }
     }

     // An odd last trace is windowed alone; this reuses grid_data and m from the pair loop.
     if (nt % 2 > 0) {
       boolean b = view.doc.getKillFlag(nt - 1) == 1;
       if (!b)
       {
         reader.process(nt - 1, null, data);
         samples1 = data.getSamples();

         int iw=0;
         ww=0;
         while(true)
         {
           if(ww>np-dn) break;
           System.arraycopy(samples1, ww, data1, 0, dn);
           float f[][] = DO_FFT.fft(data1, dt);
           
           for (int j = 0; j < m; j++)
           {
             grid_data[iw][j] += f[1][j];
           }
           
           iw++;
           ww+=slid;
         }
       }
     }

     // Keeps frequencies up to view.maxf. For example, maxf = 100 and df = 5 keep at most 21
     // columns.
     m = Math.min(m, (int) (view.maxf / df + 1));

     //smooth fft
     float[][] smooth_data = new float[m][nw];

     // Each cell becomes the mean of a 3-window by 5-frequency box clipped at the edges, and the
     // result is transposed to [frequency][window] for drawing.
     for (int i = 0; i < nw; i++)
     {
       for (int j = 0; j < m; j++)
       {
         float c1 = 0;
         int c2 = 0;
         for (int ii = i - 1; ii <= i + 1; ii++)
         {
           // c2 counts only in-range cells, so at corner (0,0) the mean is over 2 windows × 3
           // frequencies = 6 cells.
           if (ii < 0 || ii >= nw) {
             continue;
           }
           for (int jj = j - 2; jj <= j + 2; jj++)
           {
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
     grid_data=null;

     // Scaling makes the largest smoothed value 100, matching the 0–100 color bar; if every value
     // is 0, max stays 0 and the grid stays zero.
     float max = 0;

     for (int i = 0; i < nw; i++)
     {
       for (int j = 0; j < m; j++)
       {

         if (max < smooth_data[j][i]) {
           max = smooth_data[j][i];
         }
       }
     }

     if (max != 0)
     {
       max = 100F / max;
     }

     for (int i = 0; i < nw; i++)
     {
       for (int j = 0; j < m; j++)
       {
         smooth_data[j][i] *= max;
       }
     }

     // The field keeps the slide time so cached redraws and the mouse readout can map window
     // columns to seconds.
     this.dt=s;
     drawGrid(smooth_data, s, df, true);

     view.statusUpdate(0);
   }
  
   /**
    * Caches grid_data in the slot chosen by regular_type, then sets axis limits, colors, labels
    * and orientation and builds the view; for the f-k grid, the dt argument only feeds zmax, which
    * is then replaced by maxf.
    */
   private void drawGrid(float[][] grid_data,float dt,float df,
                         boolean regular_type)
   {
     clearShapes();

     if (regular_type)
     {

       data_pool[view.getProcessType().processIndex-1] = grid_data;
     }
     else
     {

       data_pool_kf[view.getProcessType().processIndex-1] = grid_data;
     }

     float vmin = 0;
     float vmax = 100;

     int nf = grid_data.length;
     int nw = grid_data[0].length;

     //Grid Min and Max
     float xmin = 0;
     float xmax = 0;
     float zmin = 0;
     // For the time-variant grid, the vertical axis runs from 0 to the slide time times the window
     // count.
     float zmax = dt * nw;

     // The f-k image spans -dK..dK with the fraction cut off, and runs vertically from 0 to maxf.
     if (!regular_type)
     {
       xmin = -(int) dK;
       xmax = (int) dK;

       zmax = view.maxf;
     }
     else
     {
       xmax = view.maxf;
     }
     drawGridLine(xmin,xmax,zmin,zmax);

     ColorBarPlot colorMap;
     Color color[];

     // Colors cover 0..100, the range both process methods scale their grids into.
     colorMap = new ColorBarPlot(colorModel, vmin,vmax);
     color = colorMap.getColors();

     if (!regular_type)
     {
       new CreateImage(_layer, color, grid_data, xmin, zmin, xmax, zmax,
                       vmin,vmax,true);
     }
     else
     {
       new CreateImage(_layer, color, grid_data, xmin, zmin, xmax, zmax,
                       vmin,vmax);
     }

     String hLabel="Frequency (Hz)";
     String vLabel="Time (s) ";
     String topLabel="Time-Variant Spectrum";

     // For fileType 3 or 4, except types 4 to 8, the time-variant labels switch to depth and
     // wavenumber using the document's unit.
     if (view.getProcessType().fileType==3 || view.getProcessType().fileType==4)
     {
       if (view.getProcessType().type==4 || view.getProcessType().type==5 ||
           view.getProcessType().type==6 || view.getProcessType().type==7 ||
           view.getProcessType().type==8)
       {
       }
       else
       {
         String name="";
         int iunit=view.doc.getUnit();
         if (iunit==1) name="(km)";
         else if (iunit==2) name="(kf)";

         vLabel="Depth "+name;

         if (iunit==1) hLabel="Wavenumber(cycles/km)";
         else if (iunit==2) hLabel="Wavenumber(cycles/kf)";
       }
     }
     reverseModel(false);
     autoAxis     = true;
     tickTextType=1;

     // The f-k view always gets wavenumber and frequency labels and a reversed vertical axis.
     if (!regular_type)
     {
       int iunit=view.doc.getUnit();
       if (iunit==1) hLabel="Wavenumber(cycles/km)";
       else if (iunit==2) hLabel="Wavenumber(cycles/kf)";
       else hLabel="Wavenumber(cycles)";
       vLabel="Frequency (Hz)";
       topLabel="F-K Spectrum";
       tickTextType=0;

       reverseModel(true);
     }

     buildView(xmin, zmin, xmax, zmax, vLabel, hLabel,topLabel);
  }

  public void drawGridLine(float xmin,float xmax,float tmin,float tmax)
  {
  }


   public void setGridLine(boolean b)
  {
    if (b) setGrid();
    else removeGrid();
  }

   /**
    * Redraws the current slot from the cache with the new color model, without recomputing.
    */
   public void updateColor(int index)
  {
    colorModel=index;
     if (isKF)
     {
       // This only redraws from the cache, using slot processIndex - 1, so that grid must already
       // have been computed.
       drawGrid(data_pool_kf[view.getProcessType().processIndex-1],df_kf,dt_kf, false);
     }
     else
       drawGrid(data_pool[view.getProcessType().processIndex-1],dt,df, true);
  }

  /**
   * Empties every cached grid of both kinds, so the next request recomputes.
   */
  public void clear()
  {
    for (int i = 0; i < data_pool.length;i++)data_pool[i] = null;
    for (int i = 0; i < data_pool_kf.length; i++)data_pool_kf[i] = null;
  }

  /**
   * Empties slots m-1 and up in both caches, that is processIndex m and later; for example, m = 3
   * clears slots 2..19.
   */
  public void clear(int m)
  {
    for (int i = m-1; i < data_pool.length;i++)data_pool[i] = null;
    for (int i=m-1; i<data_pool_kf.length; i++) data_pool_kf[i]=null;
  }

  /**
   * Flips the mode and then computes or recalls the grid for that mode from the main plot's
   * reader.
   */
  private void updatePlot()
  {
    isKF=!isKF;

    if (isKF)
      FFT_Process_kf(view.plot._reader, view.plot.menorySegy);
    else
      FFT_Process(view.plot._reader, view.plot.menorySegy);
  }


  public void mouseMoved(MouseEvent me)
  {
     int x = me.getX() + _plotView.getViewPosition().x;
     int y = me.getY() + _plotView.getViewPosition().y;

     Dimension d = _plotView.getLimits();

     //calculate mouse position on virtual axes
     float xV = _xMin + (_xMax - _xMin) * x / (float) d.getWidth();
     float zV = _zMin + (_zMax - _zMin) * y / (float) d.getHeight();
     // With a reversed axis, z is measured down from the top, so the pixel-to-axis mapping is
     // inverted.
     if(isReverse)
       zV=_zMax-(_zMax-_zMin)*y/(float)d.getHeight();

     if (isKF)
     {
       float frequency = Math.round(xV);
       float time=(int)(zV*100F)/100F;

       if (data_pool_kf[view.getProcessType().processIndex - 1] == null) return;

       int k=((int)(data_pool_kf[view.getProcessType().processIndex - 1].length));

       // Zero wavenumber is the middle row of the f-k grid, so the column offset is shifted by
       // half the row count.
       int i = (int) (xV / dt_kf);

       int j = (int) (zV / df_kf);

       i=k/2+i;

       // Readout is skipped when the cursor maps outside the cached grid.
       if (data_pool_kf[view.getProcessType().processIndex - 1] == null ||
           i >= data_pool_kf[view.getProcessType().processIndex - 1].length ||
           j >=
           data_pool_kf[view.getProcessType().processIndex - 1][0].length) return;

       int v = Math.round(data_pool_kf[view.getProcessType().processIndex - 1][i][j]);

       //Display to top frame
       view.statusUpdate(" K = " + frequency + "     Frequency = " + (int) time + "     Amplitude (%) = " + v);
     }
     else
     {
       int frequency=Math.round(xV);
       String time=TorvaTecFormatter.instance().getFormatter("Time").format(zV);

       // Row by frequency, column by window. For example, xV = 25 and df = 5 give row 5; zV = 0.3
       // and dt = 0.064 give column 4.
       int i = (int) (xV / df);

       int j = (int) (zV / dt);

       if (data_pool[view.getProcessType().processIndex - 1] == null ||
           i >= data_pool[view.getProcessType().processIndex - 1].length ||
           j >=
           data_pool[view.getProcessType().processIndex - 1][0].length) return;

       int v = Math.round(data_pool[view.getProcessType().processIndex - 1][i][j]);

       // Status wording follows the same fileType/type test that drawGrid uses for its labels.
       if (view.getProcessType().fileType==3 || view.getProcessType().fileType==4)
       {
         if (view.getProcessType().type==4 || view.getProcessType().type==5 ||
             view.getProcessType().type==6 || view.getProcessType().type==7 ||
             view.getProcessType().type==8)
         {
           view.statusUpdate(" Frequency = " + frequency + "     Time = " +
                             time +  "     Amplitude (%) = " + v);
         }
         else
         {
           view.statusUpdate(" Wavenumber = " + frequency + "     Time = " + time +  "     Amplitude (%) = " + v);
         }
       }
       else
       {
         //Display to top frame
         view.statusUpdate(" Frequency = " + frequency + "     Time = " +time + "     Amplitude (%) = " + v);
       }
     }
  }


  public void mouseEntered(MouseEvent me)
  {
  }

  public void mouseClicked(MouseEvent me)
  {
    // Modifiers must be exactly the right button to refit the view; a double click with any other
    // button switches between the two spectra.
    if( me.getModifiers() == InputEvent.BUTTON3_MASK )
    {
      fit(true);
    }
    else if (me.getClickCount() >= 2)//double click
    {
      updatePlot();
    }
  }

  public void mousePressed(MouseEvent me)
  {
    int x = me.getX() + _plotView.getViewPosition().x;
    int y = me.getY() + _plotView.getViewPosition().y;

    Dimension d = _plotView.getLimits();

    //calculate mouse position on virtual axes
    float xV = _xMin + (_xMax - _xMin) * x / (float) d.getWidth();
    float zV = _zMin + (_zMax - _zMin) * y / (float) d.getHeight();

    if (isReverse) zV=_zMax-(_zMax-_zMin)*y/(float)d.getHeight();

    // Begins a zoom rectangle at the press point; drag and release complete it.
    initRectangle(xV, zV);
  }

  public void mouseDragged(MouseEvent me)
  {
    int x = me.getX() + _plotView.getViewPosition().x;
    int y = me.getY() + _plotView.getViewPosition().y;


    Dimension d = _plotView.getLimits();

    //calculate mouse position on virtual axes
    float xV = _xMin + (_xMax - _xMin) * x / (float) d.getWidth();
    float zV = _zMin + (_zMax - _zMin) * y / (float) d.getHeight();
    if (isReverse) zV=_zMax-(_zMax-_zMin)*y/(float)d.getHeight();

    drawRectangle(xV, zV);

    // Marks a drag so that release zooms; a plain click with no drag never reaches scaleRectangle.
    isDragged=true;
  }

  public void mouseReleased(MouseEvent me)
  {
    // The flag is cleared before scaling, so each drag zooms once.
    if (isDragged)
    {
      isDragged = false;

      int x = me.getX() + _plotView.getViewPosition().x;
      int y = me.getY() + _plotView.getViewPosition().y;

      Dimension d = _plotView.getLimits();

      //calculate mouse position on virtual axes
      float xV = _xMin + (_xMax - _xMin) * x / (float) d.getWidth();
      float zV = _zMin + (_zMax - _zMin) * y / (float) d.getHeight();
      if (isReverse) zV = _zMax - (_zMax - _zMin) * y / (float) d.getHeight();

      scaleRectangle(xV, zV);
    }
  }

  public void mouseExited(MouseEvent me)
  {
  }

}
