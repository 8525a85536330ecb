/*
 * Shows the amplitude spectrum of one trace in a non-modal dialog. do_fft keeps the largest
 * power-of-two count of samples, runs a complex transform on an interleaved real/imaginary buffer,
 * and keeps the magnitudes and frequencies of the lowest eighth of the bins. The inner FFT_Plot
 * draws these as a polyline with axes, shows the cursor position in the status bar and zooms to a
 * dragged rectangle. setTrace reruns the transform and swaps in a new plot, and each resize
 * records the dialog size that the next plot uses for its view. Closing the window notifies the
 * single registered listener before the dialog disposes itself.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.plot.CommonPlot;
import com.torvatec.gui.util.WindowUtil;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.shapes.cgPolyline;
import com.quavilio.jgeo.seismic.math.fft.cgFFTfloat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.border.EtchedBorder;

class FFT_dialog extends JDialog implements ComponentListener
{

  private FFT_Plot plotContainer;
  private StatusBar statusBar;
  private FFT_Listener listener = null;
  private Container contentPane;
  /**
   * Current dialog size, updated on each resize; FFT_Plot.init subtracts fixed margins from it to
   * size the plot view.
   */
  int frameW = 400, frameH = 400;
  float[] data;
  float dt;
  int id;
  float[] fft_data;
  /**
   * Magnitude of each kept frequency bin, parallel to f_data; both hold nn/8 entries.
   */
  float[] a_data;
  float[] f_data;
  /**
   * Number of samples transformed: the largest power of two, at least 4, that does not exceed
   * data.length.
   */
  int nn;

  /**
   * Callback fired when the user closes the window, before the dialog disposes itself.
   */
  public static interface FFT_Listener
  {
    public void fft_echo();
  }

  /**
   * The trace is stored before init because init transforms it at once and builds the plot at the
   * frameW by frameH size set here.
   */
  public FFT_dialog(Frame frame, float[] data, float dt, int id)
  {
    super(frame, false);
    setTitle("Fast Fourier Transform");
    setSize(frameW, frameH);
    this.data = data;
    this.dt = dt;
    this.id = id;
    init();
  }

  /**
   * Only one listener is kept; a later call replaces the earlier one.
   */
  public void addFFT_Listener(FFT_Listener l)
  {
    listener = l;
  }

  public static FFT_dialog createDialog(Frame frame, float[] data, float dt, int id)
  {
    FFT_dialog d=new FFT_dialog(frame, data, dt, id);
    WindowUtil.showUpperLeftCornered(d);
    return d;
  }

  /**
   * Disposes the plot first, then drops the references so the trace and plot can be released once
   * the window is gone.
   */
  public void dispose()
  {
    if (plotContainer != null) plotContainer.dispose();
    plotContainer=null;
    statusBar=null;
    listener = null;
    data=null;
    super.dispose();
  }

  private void close()
  {
    setVisible(false);
    dispose();
  }

  private void init()
  {
    WindowListener l =
    new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        windowIsClosing();
      }
    };
    addWindowListener(l);

    // The transform must run before setDialog, since the plot is built from a_data and f_data.
    do_fft();
    setDialog();
  }

  /*------------- do fft -----------------------------------*/
  private void do_fft()
  {
    // Raises 2 to the power n, starting at n = 2. For 1000 samples, k runs 4, 8, ..., 512, then
    // 1024 exceeds the length and the loop ends with nn = 512. With fewer than 4 samples, nn is
    // never assigned here.
    int n=2;
    while(true)
    {
      int k = (int) Math.pow(2, n++);
      if(k > data.length) break;
      nn = k;
    }
    // Interleaved complex buffer: even slots hold real parts and odd slots imaginary parts, which
    // stay zero because the trace is real. Samples from index nn onward are left out.
    float[] fft_data = new float[2 * nn + 2];
    for (int i = 0; i < 2*nn+2; i++) fft_data[i] = 0;
    for (int i = 0; i < nn; i++) fft_data[i*2] = data[i];
    new cgFFTfloat();
    cgFFTfloat.complexTransform(fft_data, nn, false);
    // Only the lowest eighth of the bins is kept, so nn = 512 gives 64 points.
    a_data = new float[nn/8];
    f_data = new float[nn/8];
    for (int i=0; i<nn/8; i++)
    {
      // Magnitude of bin i, taken from its real and imaginary parts.
      float v = (float) Math.sqrt(fft_data[i*2]*fft_data[i*2]+fft_data[i*2+1]*fft_data[i*2+1]);
      // For example dt = 0.002 s and nn = 512 give dt*nn = 1.024, so i = 0 maps to 0 Hz
      // and i = 63 to about 61.5 Hz.
      float f = i/(dt*nn);
      a_data[i]=v;
      f_data[i]=f;
    }
  }

  private void setDialog()
  {
    contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());
    plotContainer = new FFT_Plot(this, a_data, f_data);
    contentPane.add(plotContainer, BorderLayout.CENTER);
    statusBar=new StatusBar();
    contentPane.add(statusBar, BorderLayout.SOUTH);

    // Registered after the plot exists, because componentResized calls plotContainer.setNewBounds.
    addComponentListener(this);
  }

  public void setTrace(float[] data, float dt, int id)
  {
    this.data = data;
    this.dt = dt;
    this.id = id;
    do_fft();
    // The old plot is removed and disposed, and a new one is built from the fresh spectrum at the
    // current frameW and frameH. validate lays it out and repaint shows it.
    contentPane.remove(plotContainer);
    plotContainer.dispose();
    plotContainer = new FFT_Plot(this, a_data, f_data);
    contentPane.add(plotContainer, BorderLayout.CENTER);
    invalidate();
    validate();
    repaint();
  }

  public void setStatus(String msg)
  {
    statusBar.setText(msg);
  }

  private void windowIsClosing()
  {
    if(listener !=null) listener.fft_echo();
    dispose();
  }

  public void componentResized(java.awt.event.ComponentEvent componentEvent)
  {
    Dimension d=getSize();
    // Stored so that a plot rebuilt by setTrace is sized to the dialog as it is now.
    frameW = (int) d.getWidth();
    frameH = (int) d.getHeight();
    plotContainer.setNewBounds();

  }

  public void componentHidden(java.awt.event.ComponentEvent componentEvent)
  {
  }

  public void componentMoved(java.awt.event.ComponentEvent componentEvent)
  {
  }

  public void componentShown(java.awt.event.ComponentEvent componentEvent)
  {
  }

  /*---------------------------- inner class --------------- */
  class FFT_Plot extends CommonPlot implements MouseListener, MouseMotionListener
  {
    FFT_dialog parent;
    float[] a_data;
    float[] f_data;
    /**
     * Set by a drag and cleared on release, so release only rescales after an actual drag.
     */
    boolean isDragged = false;

    public FFT_Plot(FFT_dialog parent, float[] a_data, float[] f_data)
    {
      this.parent=parent;
      this.a_data=a_data;
      this.f_data=f_data;
      init();
    }

    private void init()
    {
      // The view size is the dialog size less fixed margins.
      viewW = parent.frameW - 158;
      viewH = parent.frameH - 175;
      int np = a_data.length;
      // All bounds start at 0, so both axes always include 0. Magnitudes and frequencies are never
      // negative, so xmin and zmin stay 0. x0 records the frequency of the first largest
      // amplitude.
      float xmin = 0, xmax = 0, zmin = 0, zmax = 0, x0 = 0;
      for(int i=0; i<np; i++)
      {
        if(xmin > f_data[i]) xmin = f_data[i];
        if(xmax < f_data[i]) xmax = f_data[i];
        if(zmin > a_data[i]) zmin = a_data[i];
        if(zmax < a_data[i])
        {
           zmax = a_data[i];
           x0 = f_data[i];
        }
      }
      // The top of the amplitude axis is the peak plus 10%, scaled by 100 to match yArray; a peak
      // of 2.0 gives 220.
      zmax = (zmax + zmax * 0.1f)*100.0f;
      // The frequency axis stops at ten times a nonzero peak frequency when that is below the
      // highest frequency.
      if (x0 > 0) xmax=Math.min(xmax, x0*10.0f);
      double[] xArray = new double[np];
      double[] yArray = new double[np];
      for(int i = 0; i < np; i++)
      {
        xArray[i] = (double) f_data[i];
        yArray[i] = (double) a_data[i]*100.0f;
      }
      Color color=Color.black;
      cgGraphicAttribute attr = new cgGraphicAttribute();
      attr.setLineWidth(1.0f);
      attr.setLineColor(color);

      cgPolyline polyline = new cgPolyline(np, xArray, yArray);
      polyline.setAttribute(attr);
      _layer.addShape(polyline);

      String hLabel = "Frequency (Hz)";
      String vLabel = "Amplitude ";
      String topLabel = "Trace :  " + parent.id;
      buildView(xmin, zmin, xmax, zmax, vLabel, hLabel, topLabel);

      _plotView.addMouseListener(this);
      _plotView.addMouseMotionListener(this);

      setPreferredSize(new Dimension((int) viewW, (int) viewH));
      setBorder(new EtchedBorder(Color.gray, Color.gray));
    }

    public void mouseMoved(MouseEvent me)
    {
      // The pixel position in the whole plot is the event position plus the scroll offset, mapped
      // linearly onto the axis range. z is inverted because screen y grows downward. For example,
      // _xMin 0, _xMax 100 and width 400 put mx = 100 at 25 Hz. The readout rounds to whole
      // numbers.
      int mx = me.getX() + _plotView.getViewPosition().x;
      int my = me.getY() + _plotView.getViewPosition().y;
      Dimension d = _plotView.getLimits();
      float xV = _xMin + (_xMax - _xMin) * mx / (float) d.getWidth();
      float zV = _zMax - (_zMax - _zMin) * my / (float) d.getHeight();
      parent.setStatus(" Frequency = "+Math.round(xV)+
        "     Amplitude = "+Math.round(zV));
    }

    public void mouseClicked(MouseEvent me)
    {
      // The comparison is exact, so fit(true) runs only for a right click with no other modifier
      // bits set.
      if(me.getModifiers() == InputEvent.BUTTON3_MASK)
        fit(true);
    }

    public void mousePressed(MouseEvent me)
    {
      // Starts a selection rectangle at the pressed data point; dragging grows it and release
      // scales the view to it.
      int mx = me.getX() + _plotView.getViewPosition().x;
      int my = me.getY() + _plotView.getViewPosition().y;
      Dimension d = _plotView.getLimits();
      float xV = _xMin + (_xMax - _xMin) * mx / (float) d.getWidth();
      float zV = _zMax - (_zMax - _zMin) * my / (float) d.getHeight();
      initRectangle(xV, zV);
    }

    public void mouseDragged(MouseEvent me)
    {
      int mx = me.getX() + _plotView.getViewPosition().x;
      int my = me.getY() + _plotView.getViewPosition().y;
      Dimension d = _plotView.getLimits();
      float xV = _xMin + (_xMax - _xMin) * mx / (float) d.getWidth();
      float zV = _zMax - (_zMax - _zMin) * my / (float) d.getHeight();
      drawRectangle(xV, zV);
      isDragged = true;
    }

    public void mouseReleased(MouseEvent me)
    {
      // A click without a drag leaves the scale unchanged.
      if (isDragged)
      {
        isDragged = false;
        int mx = me.getX() + _plotView.getViewPosition().x;
        int my = me.getY() + _plotView.getViewPosition().y;
        Dimension d = _plotView.getLimits();
        float xV = _xMin + (_xMax - _xMin) * mx / (float) d.getWidth();
        float zV = _zMax - (_zMax - _zMin) * my / (float) d.getHeight();
        scaleRectangle(xV, zV);
      }
    }

    public void mouseEntered(MouseEvent me)
    {
    }

    public void mouseExited(MouseEvent me)
    {
    }

  } // end inner class

}
