/*
 * Builds and shows a frequency–wavenumber amplitude image of the seismic gather held by the view's
 * current plot, and reads values back as the mouse moves. process transforms each trace to the
 * frequency domain, then transforms each frequency bin across the traces with fftcc, normalises
 * the magnitudes to 0–100, reorders them for display and hands them to drawGrid. drawGrid stores
 * the grid and its two step sizes in per-slot arrays indexed by the view's process data index.
 * updateColor and the mouse handlers read those arrays back, so process must have filled the
 * current slot before they can use it.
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

public class FKSpecPlot extends CommonPlot2 implements MouseListener,MouseMotionListener,PrepDisplay{
   prepView view;
   boolean isDragged;
   private boolean flag = false;
   private boolean replaced = false;

   /**
    * Stored F-K grids, one per process data slot, laid out as [wavenumber row][frequency column],
    * the same layout that mouseMoved reads.
    */
   float[][][] data_pool_kf;
   float df;
   float dt;
   /**
    * Frequency step from the last process call, passed to drawGrid as its first argument.
    */
   float df_kf;
   /**
    * Wavenumber step from the last process call, passed to drawGrid as its second argument.
    */
   float dt_kf;
   /**
    * Half-width of the wavenumber axis, so the image spans -dK to +dK.
    */
   float dK;
   float[] dF;
   float[] dT;
   /**
    * Per-slot copies of the two step sizes; dF_kf turns the x position into a row index and dT_kf
    * turns the z position into a column index.
    */
   float[] dF_kf;
   float[] dT_kf;
   private int colorModel;

   /**
    * clear must run before init so that the per-slot arrays exist at the view's current process
    * data size.
    */
   FKSpecPlot(prepView view)
   {
      this.view=view;
      colorModel=view.colorModel;
      clear();
      init();
   }

   /**
    * The view is a third of the frame less a margin that depends on the OS; for example, frameW
    * 1200 on linux gives 400-97=303 pixels.
    */
   private void init(){
      int w;
      int h;
      if(FileNameManager.osName.equalsIgnoreCase("window") ){
         w=view.frameW/3-107;
         h=view.frameH/3-108;
      }else if(FileNameManager.osName.equalsIgnoreCase("linux") ){
         w=view.frameW/3-97;
         h=view.frameH/3-98;
      }else{
         w=view.frameW/3-102;
         h=view.frameH/3-103;
      }

      setViewSize(w,h);
      hasScrollbar=false;

      hasNAxis=false;
      axisLabel=22;

      hasGrid=false;
      hvGridLine=1;
      majorMinorGridLine=1;

      majorLineW=1.0f;
      minorLineW=1.0f;
      
      tickTextType=1;
      vLabelLocation=2;

      _plotView.addMouseListener(this);
      _plotView.addMouseMotionListener(this);
      setBorder(new EtchedBorder( Color.gray, Color.gray ));
   }

   /**
    * Every trace is read in order, so the call takes time in proportion to the trace count and
    * sets the status bar to (i+1)/nt after each trace; for nt=4 that is 0.25 after the first.
    */
   public void process(prepPlot plot)
   {
      cgMemoryReader reader=plot._reader;
      MemorySegy memorySegy=plot.memorySegy;
      int index= view.processType.getProcessDataIndex();
      int nt=reader.getMetaData().getNumberOfTraces();
   	  int ns=reader.getMetaData().getSamplesPerTrace();
   	  float dt=(float)reader.getMetaData().getSampleRate();

      float[][] grid_data=null;
      cgTraceData traceData = new cgTraceData();
      int m=0;
      for(int i=0; i<nt; ++i) {
         view.statusUpdate((1.0f+i)/nt);
         reader.process(i,null,traceData);
         float[] samples=traceData.getSamples();
         // Real and imaginary parts are read as interleaved pairs (j, j+1) further down, so only
         // the first half of the returned array is kept per trace.
         float[] fft_data=DO_FFT.fft_r2c(samples,dt);
         // The width is taken from the first trace and reused for every later one, which assumes
         // all traces give arrays of the same length.
         if(i==0){
            m=fft_data.length/2;
            grid_data=new float[nt][m];
            df_kf=1/(dt*m);
         }
         for (int j=0; j<m; ++j){
            grid_data[i][j]=fft_data[j];
         }
      }

      float drx=view.doc.getReceivetInterval();
      // With a receiver interval of 25, dK is 20, so the horizontal axis runs from -20 to 20.
      dK=500.f/drx;
      float[][] grid_data_fk=null;

      int[] powerN;
      int nn;
      int mm;
      float[] samplesRe;
      float[] samplesIm;

      // Rounds the trace count up to a power of two for fftcc; for example, nt=48 gives order 6
      // and length 64.
      powerN=getPowerN(nt);
      nn=powerN[0];
      mm=powerN[1];
      samplesRe=new float[mm];
      samplesIm=new float[mm];

      grid_data_fk=new float[mm][m/2];
      // The grid then spans mm*dt_kf across, which equals 2*dK; with drx=25 and mm=64 the step is
      // 0.625 and 64*0.625=40.
      dt_kf=1000.f/(drx*mm);
      // Each pass takes one complex frequency bin (the pair j, j+1) across all traces and turns it
      // into one column of magnitudes.
      for(int j=0; j<m; j+=2){
         // zero padding beyond the last trace
         Arrays.fill(samplesRe, nt, mm, 0f);
         // The zeros have to be restored on every pass, because fftcc writes its result over the
         // whole length mm.
         Arrays.fill(samplesIm, nt, mm, 0f);
         for(int i=0; i<nt; ++i){
            samplesRe[i] = grid_data[i][j];
            samplesIm[i] = grid_data[i][j+1];
         }
         fftcc(1, nn, samplesRe, samplesIm);
         for(int i=0; i<mm; ++i) {
            float r=samplesRe[i];
            float c=samplesIm[i];
            grid_data_fk[i][j/2]=(float)Math.sqrt(r*r+c*c);
         }
      }
      // m now counts complex frequency bins rather than floats.
      m=m/2;
      float max=0;
      for(int i=0; i<mm; ++i) {
         for (int j=0; j<m; ++j) {
            if(max<grid_data_fk[i][j]) max=grid_data_fk[i][j];
         }
      }
      // Scales the peak to 100 to match the 0–100 colour range; a peak of 250 gives a factor of
      // 0.4. An all-zero grid gives a factor of 0, and the values stay zero.
      if (max!=0) max = 100.f/max;
      for(int i=0; i<mm; ++i){
         for(int j=0; j<m; ++j){
            grid_data_fk[i][j] *= max;
         }
      }
      // Swaps the two halves of the rows so that zero wavenumber moves to the middle; with mm=8,
      // row 0 goes to row 4.
      mm=mm/2;
      for(int i=0; i<mm;++i){
         for(int j=0; j<m;++j){
            float temp=grid_data_fk[i][j];
            grid_data_fk[i][j]=grid_data_fk[mm+i][j];
            grid_data_fk[mm+i][j]=temp;
         }
      }
      // Reverses each row so that the highest frequency is in column 0; mouseMoved reads column
      // nz-1-j to undo this.
      for(int i=0; i<mm*2;++i){
         for(int j=0; j<m/2; ++j){
            float temp=grid_data_fk[i][j];
            grid_data_fk[i][j]=grid_data_fk[i][m-j-1];
            grid_data_fk[i][m-j-1]=temp;
         }
      }
      // df_kf arrives in drawGrid's parameter named dt and dt_kf in the one named df, so they are
      // stored in dT_kf and dF_kf.
      drawGrid(grid_data_fk,df_kf,dt_kf);
      view.statusUpdate(0f);
      return;
   }

   /**
    * Draws over the current slot and rebuilds the axes only when needed. grid_data must have at
    * least one row, because its first row gives the column count.
    */
   private void drawGrid(float[][] grid_data,float dt,float df)
   {
      int index= view.processType.getProcessDataIndex();
      data_pool_kf[index]=grid_data;
      dT_kf[index]=dt;
      dF_kf[index]=df;

      float vmin=0;
      float vmax=100;
      int nf=grid_data.length;
      int nw=grid_data[0].length;

      float xmin=0;
      float xmax=0;
      float zmin=0;
      float zmax=dt*nw;

      xmin = -(int) dK;
      xmax = (int) dK;
      // The vertical extent comes from the view's maximum frequency and replaces the dt*nw value
      // set above.
      zmax = view.maxf;

      // The colour bar is fixed at 0–100 to match the normalisation in process.
      ColorBarPlot colorMap= new ColorBarPlot(colorModel,vmin,vmax);
      Color[] color= colorMap.getColors();


      clearShapes();

      CreateImage image = new CreateImage(_layer,color,grid_data,xmin, zmin,xmax,zmax,vmin,vmax,true);

      //draw axis

      if (!flag||Math.abs(zmax-_zMax)>0.1f||Math.abs(xmax-_xMax)>0.1f) {
         // Axes are rebuilt the first time, after updatePlot clears flag, or when either extent
         // moves by more than 0.1 from the current axes; otherwise the existing axes are kept.
         reverseModel(false);
         autoAxis=true;

         tickTextType=1;

         String vLabel="Frequency (Hz)";
         String hLabel="Wavenumber (cycles/km)";
         String topLabel="F-K Spectrum";

         tickTextType=0;

         reverseModel(true);

         buildView(xmin,zmin,xmax,zmax,vLabel,hLabel,topLabel);
      }

      flag = true;
   }

   public void setGridLine(boolean b) { if(b) setGrid();else removeGrid(); }

   /**
    * Redraws the stored grid for the current slot in the new colour model without reprocessing;
    * that slot must already be filled, or drawGrid fails on the null grid.
    */
   public void updateColor(int colorModel)
   {
      this.colorModel=colorModel;
      int index=view.processType.getProcessDataIndex();
      drawGrid(data_pool_kf[index],dT_kf[index],dF_kf[index]);
   }
   
   /**
    * Reallocates every per-slot array at the view's current size, which discards all stored grids
    * and steps.
    */
   public void clear(){
      int size=view.processType.getProcessDataSize();
      data_pool_kf = new float[size][][];
      dF = new float[size];
      dT = new float[size];
      dF_kf=new float[size];
      dT_kf=new float[size];
   }

   /**
    * Drops the stored grids from slot m onward; the step arrays are left as they are.
    */
   public void clear(int m){
      for(int i=m; i<data_pool_kf.length; ++i){
         data_pool_kf[i]=null;
      }
   }

   /**
    * Reallocates at the current size and copies slots 0 to index back, so index must be below both
    * the old size and the new size.
    */
   public void resize(int index){
      float[][][] old_data_pool_kf=data_pool_kf;
      float[] old_dF=dF;
      float[] old_dT=dT;
      float[] old_dF_kf=dF_kf;
      float[] old_dT_kf=dT_kf;
      clear();
      for(int i=0; i<=index; ++i){
         data_pool_kf[i]=old_data_pool_kf[i];
         dF[i]=old_dF[i];
         dT[i]=old_dT[i];
         dF_kf[i]=old_dF_kf[i];
         dT_kf[i]=old_dT_kf[i];
      }
   }
   public String getDisplayName(){return "F-K Spectrum";}
   public String getXLabel(){return "Wavenumber (cycles/km)";}
   public String getYLabel(){return "Frequency (Hz)";}
   public boolean isReplaced(){return replaced;}

   /**
    * Turns the pointer position into axis values, maps them to grid cells with the stored steps,
    * clamps the cell to the grid and reports the values in the status bar.
    */
   public void mouseMoved(MouseEvent me)
   {
      //xV,zV: xValue, zValue in model coordinate
      int mx=me.getX()+_plotView.getViewPosition().x;
      //in plotView coordinant
      int my=me.getY()+_plotView.getViewPosition().y;
      Dimension d=_plotView.getLimits();
      //convert pixel coordinate to world coordinate value
      float xV=_xMin+(((_xMax-_xMin)*mx)/((float)d.getWidth()));
      float zV=_zMin+(((_zMax-_zMin)*my)/((float)d.getHeight()));
      if(isReverse)  zV=_zMax-(((_zMax-_zMin)*my)/((float)d.getHeight()));

      int index=view.processType.getProcessDataIndex();
      // Nothing is shown until process has filled the current slot.
      if (data_pool_kf[index]==null) return;
      int nx=data_pool_kf[index].length;
      int nz=data_pool_kf[index][0].length;
   
      int i=(int)((xV-_xMin)/dF_kf[index]);
      int j=(int)((zV-_zMin)/dT_kf[index]);
      if(i<0)   i=0;
      if(i>=nx) i=nx-1;
      if(j<0)   j=0;
      if(j>=nz) j=nz-1;
      int frequency=Math.round(xV);
      int time=Math.round(zV);
      // The amplitude is truncated to two decimals; 37.468 becomes 3746, then 37.46.
      float v=(int)(data_pool_kf[index][i][nz-1-j]*100)/100f;
      view.statusUpdate(" K = "+frequency+"     Frequency = "+time+"     Amplitude (%) = "+v);
      return;
   }

   /**
    * A right click with no other modifiers fits the view; if both scales were already 1, the plot
    * is recomputed instead.
    */
   public void mouseClicked(MouseEvent me)
   { 
      if(me.getModifiers()==InputEvent.BUTTON3_MASK){
         float xScale0=xScale;
         float yScale0=yScale;
         fit(true);
         if(Math.abs(xScale0-1)<0.0001f&&Math.abs(yScale0-1)<0.0001f){
            updatePlot();
         }
      }
   }

   /**
    * Clearing flag makes drawGrid rebuild the axes after the data is processed again.
    */
   private void updatePlot(){
      flag = false;
      process(view.plot);

   }
   /**
    * Only a plain left press without shift starts a selection rectangle at the pressed point in
    * axis coordinates.
    */
   public void mousePressed(MouseEvent me)
   {
      // Resets the flag here so that a click with no drag does not trigger scaleRectangle on
      // release.
      isDragged=false;
      if(me.isShiftDown()||me.getModifiers()!=InputEvent.BUTTON1_MASK) return;
      //xV,zV: xValue, zValue in model coordinate
      int mx=me.getX()+_plotView.getViewPosition().x;
      //in plotView coordinant
      int my=me.getY()+_plotView.getViewPosition().y;
      Dimension d=_plotView.getLimits();
      //convert pixel coordinate to world coordinate value
      float xV=_xMin+(((_xMax-_xMin)*mx)/((float)d.getWidth()));
      float zV=_zMin+(((_zMax-_zMin)*my)/((float)d.getHeight()));
      if(isReverse)  zV=_zMax-(((_zMax-_zMin)*my)/((float)d.getHeight()));
      initRectangle(xV,zV);
   }

   public void mouseDragged(MouseEvent me)
   { 
      // The same filter as mousePressed, so a drag that began with another button or with shift
      // never draws.
      if(me.isShiftDown()||me.getModifiers()!=InputEvent.BUTTON1_MASK) return;
      int mx=me.getX()+_plotView.getViewPosition().x;
      //in plotView coordinant
      int my=me.getY()+_plotView.getViewPosition().y;
      Dimension d=_plotView.getLimits();
      //convert pixel coordinate to world coordinate value
      float xV=_xMin+(((_xMax-_xMin)*mx)/((float)d.getWidth()));
      float zV=_zMin+(((_zMax-_zMin)*my)/((float)d.getHeight()));
      if(isReverse)  zV=_zMax-(((_zMax-_zMin)*my)/((float)d.getHeight()));
      drawRectangle(xV,zV);
      isDragged=true;
   }

   public void mouseReleased(MouseEvent me)
   {
      // The release point goes to scaleRectangle only when a drag has drawn a rectangle since the
      // press.
      if(isDragged){
         isDragged=false;
         //xV,zV: xValue, zValue in model coordinate
         int mx=me.getX()+_plotView.getViewPosition().x;
         //in plotView coordinant
         int my=me.getY()+_plotView.getViewPosition().y;
         Dimension d=_plotView.getLimits();
         //convert pixel coordinate to world coordinate value
         float xV=_xMin+(((_xMax-_xMin)*mx)/((float)d.getWidth()));
         float zV=_zMin+(((_zMax-_zMin)*my)/((float)d.getHeight()));
         if(isReverse)  zV=_zMax-(((_zMax-_zMin)*my)/((float)d.getHeight()));
         scaleRectangle(xV,zV);
      }
      return;
   }

   public void mouseEntered(MouseEvent me) {return;}
   public void mouseExited( MouseEvent me) {return;}


   /**
    * Returns {order, length} for the smallest power of two, from 2 upward, that is at least min;
    * min 1 gives {1,2} and min 100 gives {7,128}. It returns null when no order below 100
    * qualifies.
    */
   private int[] getPowerN(int min){
      int nn=0;
      for(int i=1; i<100; ++i){
         nn=(int)Math.pow(2,(double)i);
         if(nn>=min){
            int[] r=new int[2];
            r[0]=i;
            r[1]=nn;
            return r;
         }
      }
      return null;
   }

   /**
    * Complex FFT...
    * @param dir 1:forward, otherwise:inverse
    * @param m fft order
    * @param x real data input
    * @param y imaginary data input
    */
   private void fftcc(int dir, int m, float[] x, float[] y)
   {
      // n = 2^m, and x and y must hold at least n entries; the transform is done in place.
      int n=1,i;
      for (i=0; i<m; ++i) 
         n=n*2;
      // bit reversal 
      int half=n>>1;
      int j=0;
      // Moves each element to its bit-reversed index, swapping each pair only once through the i<j
      // test; j is stepped as a reversed-bit counter.
      for (i=0; i<n-1; ++i) {
         if (i<j) {
            float tx=x[i];
            float ty=y[i];
            x[i]=x[j];
            y[i]=y[j];
            x[j]=tx;
            y[j]=ty;
         }
         int k=half;
         while (k<=j) {
            j-=k;
            k>>=1;
         }
         j+=k;
      }

      // Danielson-Lanczos
      float c1=-1;
      float c2=0;
      int span=1;
      for (int l=0; l<m; ++l) {
         int halfSpan=span;
         span<<=1;
         float u1=1;
         float u2=0;
         for (j=0; j<halfSpan; ++j) {
            for (i=j; i<n; i+=span) {
               int partner=i+halfSpan;
               float t1=u1*x[partner]-u2*y[partner];
               float t2=u1*y[partner]+u2*x[partner];
               x[partner]=x[i]-t1;
               y[partner]=y[i]-t2;
               x[i]+=t1;
               y[i]+=t2;
            }
            // Advances the running twiddle (u1, u2) by one step through complex multiplication.
            float z=u1*c1-u2*c2;
            u2=u1*c2+u2*c1;
            u1=z;
         }
         c2=(float)Math.sqrt((1-c1)/2);
         // The sine is negated for the forward direction, which sets the exponent sign.
         if (dir==1) c2=-c2;
         c1=(float)Math.sqrt((1+c1)/2);
      }
      // scaling for forward transform 
      if (dir==1) {
         for (i=0; i<n; ++i) {
            // For a forward transform, every output is divided by n.
            x[i]/=n;
            y[i]/=n;
         }
      }
   }

}
