/*
 * Lets the user pick a velocity (or gradient) time curve across the traces of one line, drawn over
 * an image built from SEGY data. The constructor wraps the reader in a MemorySegy and shows its
 * in-memory data through a seismic pipeline, view and plot. A smoothed, upsampled model image goes
 * into pickView's model layer underneath. Left clicks collect (trace, time) picks and a right
 * click turns them into one time per trace. That curve is smoothed, written into the layer's view
 * points as time and velocity, and drawn. Menu changes rebuild the reader and image, and display
 * settings persist through PlotParameters.
 */
package com.torvatec.thrustLine.intvel;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.thrustLine.rmsvel.SliceParameterDialog;
import com.torvatec.util.CreateImage;
import com.torvatec.util.Point;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jgeo.seismic.editor.cgAbstractEditorBuilder;
import com.quavilio.jgeo.seismic.editor.cgEditorBuilderEvent;
import com.quavilio.jgeo.seismic.editor.cgEditorBuilderListener;
import com.quavilio.jgeo.seismic.editor.cgSeismicEditor;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;
import com.quavilio.jgeo.seismic.pipeline.cgColorMap;
import com.quavilio.jgeo.seismic.pipeline.cgSeismicPipeline;
import com.quavilio.jgeo.seismic.pipeline.cgTraceAGC;
import com.quavilio.jgeo.seismic.pipeline.cgTraceInterpolator;
import com.quavilio.jgeo.seismic.pipeline.cgTraceNormalization;
import com.quavilio.jgeo.seismic.pipeline.cgTraceRasterizer;
import com.quavilio.jgeo.seismic.segy.cgSegyReader;
import com.quavilio.jgeo.seismic.view.cgSeismicPlot;
import com.quavilio.jgeo.seismic.view.cgSeismicTransformation;
import com.quavilio.jgeo.seismic.view.cgSeismicView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * Non-modal dialog that is its own mouse, key, editor-close and slide-window listener, so all
 * input handling is in the methods below.
 */
class TracePlotDialog extends JDialog implements
     MouseListener, KeyListener, MouseMotionListener,
     cgEditorBuilderListener, SliceParameterDialog.Listener
{
	/**
	 * Source of both the pipeline reader and the raw traces array used for the model image;
	 * rebuilt data is fetched from it on every updatePlot.
	 */
	private MemorySegy memorySegy;
		  
   // Seismic Tracer
 
   private cgMemoryReader _reader = null;
   
   /**
    * The three display objects are created together in setTracePanel and stay null if that method
    * throws.
    */
   public  cgSeismicPipeline _pipeline = null;
   public  cgSeismicView _view = null;
   public  cgSeismicPlot _plot = null;

   private StatusBar statusBar;
   
   private PlotParameters plotParameters;

   /**
    * Overlay drawn on top of the seismic view; it holds the temporary picks, the finished line and
    * the model image layer.
    */
   private PickView pickView;

   private Line layer;
   /**
    * Pending picks as Point(trace, time), kept in strictly increasing trace order by addPoint and
    * cleared after each updateLine.
    */
   private Vector points;
   
   private Frame frame;
   
   private ColorBarPlot colorBar;
   private ColorBarPlot modelColorBar;
   private Color lineColor = Color.white;
   
   /**
    * The finished curve with exactly one point per trace (x = 1..nr) when built by updateLine;
    * lineColor and lineSmooth work on it.
    */
   private Vector allPoints;
   
   /**
    * Trace 1 sits at X = xMin and each later trace adds dx, as used for the status bar.
    */
   private float xMin;   
   private float dx;
   
   // Velocity Data
   private int ns;
   /**
    * ns is the sample count of the velocity array and nr the number of traces across the line;
    * picks and the image span traces 1..nr.
    */
   private int nr;
   /**
    * Velocity (or gradient) per time sample, spaced dt apart; the typed-value path in updateLine
    * treats it as non-decreasing.
    */
   private float[] velocity;
   
   /**
    * Samples per trace and sample rate taken from the in-memory reader; dt also spaces the
    * velocity samples.
    */
   private int nt;  
   private float dt;
   
   /**
    * 1 labels the slide window in metres, 2 in feet, anything else gets no unit.
    */
   private int iunit;
   
   private int segyType;  // VELOCITY_FILE 0;
                          // GRADIENT_FILE 1;


   public TracePlotDialog(Frame frame,
                          cgSegyReader reader,
                          int ns, 
                          int nr,
                          Line layer,                        
                          ColorBarPlot colorBar,                          
                          float[] velocity,
                          float zMin,
                          float xMin,
                          float dx,
                          int iunit, int segyType) {
      // Setup order matters: the reader and nt/dt must exist before setTracePanel, and
      // modelColorBar before drawModel.
      super(frame, false);
      
      if(segyType == 0)
         this.setTitle("Pick Line Velocity From SEGY Image:  LineID = "+layer.id);
      else
         this.setTitle("Pick Line Gradient From SEGY Image:  LineID = "+layer.id);
      
      this.frame = frame;
      
      this.layer = layer;
      this.colorBar = colorBar;
      this.velocity = velocity;
      this.ns = ns;
      this.nr = nr;
      this.xMin = xMin;
      this.dx = dx;
      this.iunit = iunit;
      
      this.segyType = segyType;
      
      plotParameters = new PlotParameters(4);
      
      // A stored line colour overrides the white default and is also passed to pickView for
      // temporary picks.
      if(plotParameters.lineColor != null) {
         this.lineColor = plotParameters.lineColor;
      }
      
      pickView = new PickView(this.lineColor);
      
      points = new Vector();
      
      memorySegy = new MemorySegy(reader,layer,ns,nr,zMin);
      
      // Create the seismic reader.    
      _reader = memorySegy.getMemorySegyData(plotParameters.slideWindow, plotParameters.maxType);  
      // After the error message the constructor stops, so no menus, plot or listeners are set up.
      if(_reader == null) {
         String msg = "Error: To create memory SEGY";
         JOptionPane.showMessageDialog(this.frame,msg,
                                        "Error",
                                        JOptionPane.ERROR_MESSAGE);
         return;
      }
      
      // Read here because initParameters, called from setTracePanel, divides by dt*nt.
      nt = _reader.getMetaData().getSamplesPerTrace();
      dt = (float)(_reader.getMetaData().getSampleRate()); 
      
      /************ Making JMenuBar**************/
      setMenu();
      
      // create a control panel component.
      setTracePanel();
      
      // Colour type 2 is the same one the "Rainbow BP" entry in createColorMenu selects.
      modelColorBar = new ColorBarPlot(2,0.0f,100);
      
      // Draws the background image first, then any velocity already stored on the layer.
      drawModel(memorySegy.traces,pickView.modelLayer);
      
      // draw velocity line
      drawVelocityLine();
      
      // Closing the window goes through close so dispose releases the view objects.
      WindowListener l = new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            close();       
         }
      };
      this.addWindowListener(l);
      
      // Backspace and Delete reach keyPressed only while the dialog has focus; mousePressed
      // requests it before each pick.
      this.addKeyListener(this);
   }
 
   
   /**
    * Builds File and View menus whose items call the private actions below.
    */
   private void setMenu() {
      JMenuBar mb = new JMenuBar();
      setJMenuBar(mb); 
      
      // File Menu
      JMenu fileMenu = new JMenu("File"); 
      mb.add(fileMenu);
      
      JMenuItem exitItem = new JMenuItem("Exit"); 
      fileMenu.add(exitItem);
      
      ActionListener l;
      
      l = new ActionListener()  {
         public void actionPerformed(ActionEvent e) {
            close();          
         }
      };
      exitItem.addActionListener(l);
     
      // View menu
      JMenu viewMenu = new JMenu("View"); 
      mb.add(viewMenu);
      
      JMenuItem traceItem = new JMenuItem("Trace Control"); 
      viewMenu.add(traceItem);
      viewMenu.addSeparator();
      
      JMenuItem lineColorItem = new JMenuItem("Line Color"); 
      viewMenu.add(lineColorItem);
      
      JMenuItem smoothItem = new JMenuItem("Line Smooth"); 
      viewMenu.add(smoothItem);
      viewMenu.addSeparator();
      
      JMenuItem slideItem = new JMenuItem("Slide Window Length"); 
      viewMenu.add(slideItem);
      
      JMenuItem displayItem = new JMenuItem("Display Model / Trace"); 
      viewMenu.add(displayItem);
      viewMenu.addSeparator();
      
      JRadioButtonMenuItem maxItem1 = new JRadioButtonMenuItem("Maximum"); 
      viewMenu.add(maxItem1);
      
      JRadioButtonMenuItem maxItem2 = new JRadioButtonMenuItem("Trace Maximum"); 
      viewMenu.add(maxItem2);
      
      ButtonGroup g = new ButtonGroup();
      g.add(maxItem1);
      g.add(maxItem2);
      // The radio selection mirrors the stored mode: 1 selects "Maximum", any other value "Trace
      // Maximum".
      if(plotParameters.maxType == 1) {
         maxItem1.setSelected(true);
      } else 
         maxItem2.setSelected(true);
      
      /**** ActionListener *******************/
      l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               traceControl();
            }
         };
      traceItem.addActionListener(l);
      
      l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               lineColor();
            }
         };
      lineColorItem.addActionListener(l);
      
      l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               lineSmooth();
            }
         };
      smoothItem.addActionListener(l);
      
      l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               slideWindow();
            }
         };
      slideItem.addActionListener(l);
      
      l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               displayTraceModel();
            }
         };
      displayItem.addActionListener(l);
      
      // maximum over all traces
      l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               plotParameters.maxType = 1;
               // Saves the new mode, rebuilds the reader and redraws the model image.
               updatePlot();
            }
         };
      maxItem1.addActionListener(l);
      
      // maximum per trace
      l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               plotParameters.maxType = 2;
               updatePlot();
            }
         };
      maxItem2.addActionListener(l);
      
   }
   
   /**
    * Maps each colour entry to a ColorBarPlot type number through updateColor; the radio group
    * keeps one entry selected.
    */
   private void createColorMenu(JMenu colorMenu) { 
      
      // Create radio buttons for selecting color maps.
      
      JRadioButtonMenuItem jcColorRainbow = new JRadioButtonMenuItem("Rainbow BP"); 
      colorMenu.add(jcColorRainbow);
      ActionListener l = new ActionListener()  {
         public void actionPerformed(ActionEvent e) {
            updateColor(2);       
         }
      };
      jcColorRainbow.addActionListener(l);
      
      JRadioButtonMenuItem colorRainbowC = new JRadioButtonMenuItem("Rainbow BR"); 
      colorMenu.add(colorRainbowC);
      l = new ActionListener()  {
         public void actionPerformed(ActionEvent e) {
            updateColor(3);         
         }
      };
      colorRainbowC.addActionListener(l);
      
      JRadioButtonMenuItem colorRainbow = new JRadioButtonMenuItem("Rainbow PR"); 
      colorMenu.add(colorRainbow);
      l = new ActionListener()  {
         public void actionPerformed(ActionEvent e) {
            updateColor(0);         
         }
      };
      colorRainbow.addActionListener(l);
     
      JRadioButtonMenuItem colorFantasy = new JRadioButtonMenuItem("Fantasy"); 
      colorMenu.add(colorFantasy);
      l = new ActionListener()  {
         public void actionPerformed(ActionEvent e) {
            updateColor(4);          
         }
      };
      colorFantasy.addActionListener(l);
      
      JRadioButtonMenuItem colorSeismic = new JRadioButtonMenuItem("Seismic"); 
      colorMenu.add(colorSeismic);
      l = new ActionListener()  {
         public void actionPerformed(ActionEvent e) {
            updateColor(5);        
         }
      };
      colorSeismic.addActionListener(l);
      
      JRadioButtonMenuItem colorNature = new JRadioButtonMenuItem("Nature"); 
      colorMenu.add(colorNature);
      l = new ActionListener()  {
         public void actionPerformed(ActionEvent e) {
            updateColor(1);         
         }
      };
      colorNature.addActionListener(l);
      
      JRadioButtonMenuItem colorGray = new JRadioButtonMenuItem("Gray Scale"); 
      colorMenu.add(colorGray);
      l = new ActionListener()  {
         public void actionPerformed(ActionEvent e) {
            updateColor(7);         
         }
      };
      colorGray.addActionListener(l);
      
      ButtonGroup g = new ButtonGroup();
      g.add(colorRainbow);
      g.add(jcColorRainbow);
      g.add(colorRainbowC);
      g.add(colorFantasy);
      g.add(colorSeismic);
      g.add(colorNature);
      g.add(colorGray);
      
      // Type 2 matches the colour bar the constructor creates, so the initial selection agrees
      // with the image.
      jcColorRainbow.setSelected(true);
   }
   
   /**
    * Wires the stored PlotParameters into AGC, rasterizer, normalization and interpolation stages,
    * then adds the view, plot and status bar to the content pane.
    */
   private void setTracePanel() {
      getContentPane().setLayout(new BorderLayout());

      // Must run before the transformation below, which reads the scales it may compute.
      initParameters();
       
      try {
         cgTraceAGC agcProcess;

         agcProcess = new cgTraceAGC();
         // Set the AGC parameters.
         agcProcess.applyAGC(plotParameters.agc_apply);
         agcProcess.setUnits(plotParameters.agc_units);
         agcProcess.setWindowLength(plotParameters.agc_length);
			    
         // Create the rasterizer.
         cgTraceRasterizer rasterizer = new cgTraceRasterizer(); 
         rasterizer.setPlotType(plotParameters.rasterizer_plotType);
         rasterizer.setClippingValue(plotParameters.rasterizer_clipping_factor);
         rasterizer.setDecimationThreshold(plotParameters.rasterizer_decimation_spacing);
         // A clone is handed over so later rasterizer changes do not alter the stored parameters
         // until storePlotParameters copies them back.
         if(plotParameters.colorMap != null) {
            cgColorMap colorMap = (cgColorMap)plotParameters.colorMap.clone();
            rasterizer.setColorMap(colorMap);
         }
			    
         cgTraceNormalization normProcess = new cgTraceNormalization(); 
			    
         // Create the seismic pipeline.
         _pipeline = new cgSeismicPipeline(_reader);
         _pipeline.setName("Control Panel");
         // Set the initial values of the AGC, Rasterizer, and Normalization.
         _pipeline.setTraceAGC(agcProcess);
         _pipeline.setTraceNormalization(normProcess);
         _pipeline.setTraceRasterizer(rasterizer);
         // Set the interpolation type
         _pipeline.getTraceInterpolator().setInterpolationType(plotParameters.interpolation_type);
 
         normProcess.setNormalizationMode(plotParameters.normalization_type);
         normProcess.setScale(plotParameters.normalization_scale);
         normProcess.setNormalizationLimits(plotParameters.normalization_minLimit,
                                            plotParameters.normalization_maxLimit);
			     
         // Create the seismic view.
         _view = new cgSeismicView(_pipeline);
         _view.addSeismicViewListener(pickView);

         // pickView is both a view listener and a child drawn on top, so picks stay visible above
         // the traces.
         _view.add(pickView);
         _view.moveViewToTop(pickView);
         _view.addMouseListener(this);
         _view.addMouseMotionListener(this);

         // Right clicks finish a line instead of opening the view's popup; traceControl opens that
         // menu explicitly.
         _view.setPopupMenuEnabled(false);

         // Editors are recreated with this dialog's parent frame as their owner, reusing the
         // existing builders.
         cgSeismicEditor editor = _view.getAnnotationEditor();
         cgAbstractEditorBuilder builder = editor.getBuilder();
         cgSeismicEditor editorAnnotation = new cgSeismicEditor(frame,builder);
         _view.setAnnotationEditor(editorAnnotation);
         
         // Create the pipeline editor.
         editor = _view.getPipelineEditor(_pipeline);
         builder = editor.getBuilder();
         cgSeismicEditor editorPipeline = new cgSeismicEditor(frame,builder);
         _view.setPipelineEditor(_pipeline,editorPipeline);
         
         builder = _view.getPipelineEditor(0).getBuilder();
         // Listen for the editor closing so the plot parameters get stored.
         builder.addEditorBuilderListener(this);
  
         
         // Create transformations
         editor = null;
         
         cgSeismicTransformation transformation;
         // Horizontal and vertical scales come from the parameters, combined with the reader's
         // trace spacing and sample rate.
         transformation = new cgSeismicTransformation(plotParameters.transformation_tracesPerInch,
                                                      0,
                                                      _pipeline.getSeismicReader().getMetaData().getDeltaTrace(),
                                                      plotParameters.transformation_inchesPerSecond,
                                                      2,
                                                      _pipeline.getSeismicReader().getMetaData().getSampleRate());
         transformation.setTraceScaleRoundOff(plotParameters.transformation_constantTraceSpacing);
         _view.setTransformation(transformation);

         // Create the seismic plot.
         _plot = new cgSeismicPlot(_view, 0,5);
         _plot.setPreferredSize(new Dimension(800,200));
         if(segyType == 0) this._plot.setLeftLabel("Velocity");
         else this._plot.setLeftLabel("Gradient");
         _plot.updateMiscAnnotation();
         
         getContentPane().add(_plot, BorderLayout.CENTER);

         // Status bar
         statusBar = new StatusBar();
         getContentPane().add(statusBar,BorderLayout.SOUTH);
      } catch(Exception e) {
         // Any setup failure is only printed, leaving _pipeline, _view or _plot null; traceControl
         // checks for that.
         Debug.printStackTrace(e);
      }
   }
   
   /**
    * Without a stored parameter file, traces are scaled to fill about 800 pixels and the full time
    * range about 200 pixels. For example, 400 traces at 96 dpi gives 400/(800/96) = 48 traces per
    * inch.
    */
   private void initParameters() {
      // Do initialization if the initial parameter values were not 
      // stored (i.e., this is the first time).  
      if((!plotParameters.hasFile)) {
    	  int traceNum = _reader.getMetaData().getNumberOfTraces();
          double dot_inch = Toolkit.getDefaultToolkit().getScreenResolution();
          plotParameters.transformation_tracesPerInch = traceNum/(800/dot_inch);
          plotParameters.transformation_inchesPerSecond = 200/dot_inch/(dt*nt);
          
      }
   }

   // Listener for being notified of when the parameter editor is canceled or exits normally.
   public void closeEditor(cgEditorBuilderEvent e) {
      // Called whenever the pipeline editor closes, normally or cancelled, so the edited settings
      // are always saved.
      storePlotParameters();
   }
   
   /**
    * Copies the current stage settings and transformation scales back into plotParameters and
    * saves them, so the next dialog starts with the same display.
    */
   private void storePlotParameters() {
      cgTraceAGC agcProcess = _pipeline.getTraceAGC();
      cgTraceRasterizer rasterizer = 
               (cgTraceRasterizer)_pipeline.getTraceRasterizer();
      cgTraceNormalization normProcess = 
         (cgTraceNormalization)_pipeline.getTraceNormalization();
      cgTraceInterpolator interpolator = (cgTraceInterpolator)_pipeline.getTraceInterpolator();
      
      cgSeismicTransformation transformation = 
         (cgSeismicTransformation)_view.getTransformation();
      
      plotParameters.rasterizer_plotType = rasterizer.getPlotType();
      plotParameters.rasterizer_clipping_factor = rasterizer.getClippingValue();
      plotParameters.rasterizer_decimation_spacing = rasterizer.getDecimationThreshold();
      plotParameters.agc_apply = agcProcess.isApplied();
      plotParameters.agc_units = agcProcess.getUnits();
      plotParameters.agc_length = agcProcess.getWindowLength();
      plotParameters.normalization_type = normProcess.getNormalizationMode();
      plotParameters.normalization_scale = normProcess.getScale();
      plotParameters.normalization_minLimit = 
             normProcess.getNormLimitMin();
      plotParameters.normalization_maxLimit = 
             normProcess.getNormLimitMax();

      plotParameters.interpolation_type = interpolator.getInterpolationType();
        
      plotParameters.transformation_tracesPerInch =  
                     transformation.getTraceScale();
      plotParameters.transformation_inchesPerSecond = 
                     transformation.getSampleScale();
      plotParameters.transformation_constantTraceSpacing =  
                     transformation.getTraceScaleRoundOff();

      // Cloned so the saved copy is independent of the rasterizer's live colour map.
      plotParameters.colorMap = 
             (cgColorMap)rasterizer.getColorMap().clone();
      
      plotParameters.save();
   }
   
   /**
    * Saves the parameters, fetches a new in-memory reader for the current slide window and maximum
    * mode, and swaps it into the existing pipeline. It then redraws the model and notifies the
    * view so it repaints.
    */
   private void updatePlot() {
      plotParameters.save();
      _reader =  memorySegy.getMemorySegyData(plotParameters.slideWindow, plotParameters.maxType);    
      _pipeline.setSeismicReader(_reader);

      drawModel(memorySegy.traces,pickView.modelLayer);
      _view.getMainView().notifyViewListeners();
   }
   
   /**
    * Drops references to the display objects and disposes pickView before the normal dialog
    * disposal.
    */
   public void dispose() {
      _reader = null;
      _pipeline = null;
      _view = null;
      _plot = null;
      plotParameters = null;
      if(pickView != null) pickView.dispose();
      pickView = null;
      frame = null;
      layer = null;
      points = null;
      super.dispose();      
   }
   
   /**
    * Shared by the Exit item and the window-close handler.
    */
   private void close() {
      this.setVisible(false);
      dispose();    
   }
   
   /**
    * Opens the view's own menu at a fixed 10,10 offset inside the plot; it does nothing if setup
    * failed.
    */
   private void traceControl() {
      if(_pipeline == null || _view == null) return;
      
      JMenu menu = _view.getMenu();
      JPopupMenu popuMenu = menu.getPopupMenu();
      _plot.getSize();
      int x = 10;
      int y = 10;
      popuMenu.show(_plot,x,y); 
   }
   
   private void removeLastPoint() {
      pickView.removeLastPoint(points);
   }
   
   /**
    * Adds a pick and drops any existing pick at the same or a later trace, so the list stays
    * sorted. For example, picks at traces 10, 20, 30 plus a click at 25 leave 10, 20, 25, and the
    * whole temporary line is redrawn.
    */
   private void addPoint(int it, float t) {
      boolean b = false;
      int size = points.size();
      // Walks backwards so removing an element does not shift the indices still to visit.
      for(int i = size-1; i >= 0; i--) {
         Point p = (Point)points.get(i);
         if(p.x >= it) {
            points.remove(i);
            b = true;
         }
      }
      
      points.add(new Point(it,t));
      size = points.size();
      // A lone pick is shown as a point; otherwise only the new segment is drawn, unless picks
      // were removed and the full polyline must be redrawn.
      if(size == 1) {
         pickView.drawTempPoint(it,t);
      } else { 
		 if(b) {
            pickView.drawTempLine(points); 
			} else {
            Point p = (Point)points.get(size-2);
            pickView.drawTempLine(p.x,p.y,  it, t);
         }
      }
   }
   
   /**
    * Turns the pending picks into one time per trace, smooths it, stores it on the layer and draws
    * it. With no picks the user types a value; with one pick a flat line at that time is made.
    */
   private void updateLine() {
      if(points.size() == 0) { //get value from dialog
         
         String str = null;
         if(segyType == 0)
            str = JOptionPane.showInputDialog(frame,"Velocity: ");  
         else
            str = JOptionPane.showInputDialog(frame,"Gradient: ");  
         // Cancel, empty input or unparsable text leaves everything unchanged.
         if(str == null || str.length() == 0) return;
         float v = 0;
         try {
            v = Float.parseFloat(str);
         } catch(Exception e) {
            return;
         }
         
         // velocity[0] and velocity[ns-1] are used as the minimum and maximum of the array.
         if (v < velocity[0] || v > velocity[ns-1]) {
           String msg = "Error: Input data is out of range";

            JOptionPane.showMessageDialog(this.frame,msg,
                                        "Error",
                                        JOptionPane.ERROR_MESSAGE);
            return;
         }
         
         // find the time of the input velocity
         float v1 = 0;
         float v2 = 0;
         int index1 = 0; 
         int index2 = 0;
         // Finds the first sample pair that brackets the typed value.
         for(int i = 1; i < ns; i++) {
            v1 = velocity[i-1];
            v2 = velocity[i];
            if(v1 <=v && v <= v2) {
               index1 = i-1;
               index2 = i;
               break;
            }
         }
         float time1 = dt*index1;
         float time2 = dt*index2;
         // Linear inverse lookup: with dt = 0.004, velocity[3] = 2000, velocity[4] = 2200 and v =
         // 2100, time = 0.012 + 100*0.004/200 = 0.014.
         float time  = (v2 == v1) ? time1 : time1 + (v-v1)*(time2-time1)/(v2-v1);
         
         // Two picks at the first and last trace give a horizontal line at that time.
         points.add(new Point(1,time));
         points.add(new Point(nr,time));
      } else if(points.size() == 1) {
         Point p = (Point)points.get(0);
         // The second point gets a different trace number so the interpolation below never divides
         // by zero; if the pick is already at nr, nr+1 is used.
         points.add(new Point(p.x == nr ? nr + 1 : nr, p.y));
      }

      // create value for all traces
      allPoints = new Vector();
      int size = points.size();
      // Traces before the first pick or after the last are extrapolated along the first or last
      // segment; inner traces use the segment that brackets them.
      for(int i = 1; i <= nr; i++) {
         Point p1 = (Point)points.get(0);
         Point p2 = (Point)points.get(size-1);
         if(i <= p1.x) {
            p2 = (Point)points.get(1); 
         } else if (i >= p2.x) {
            p1 = (Point)points.get(size-2);
         } else {
         
            for(int j = 1; j < size; j++) {
               p1 = (Point)points.get(j-1);
               p2 = (Point)points.get(j);
               if(p1.x <= i && i <= p2.x) break;
            } 
         } 
         // Straight-line interpolation in trace number; for picks (10, 1.0) and (20, 2.0), trace
         // 15 gets time 1.5.
         float y= p1.y + (i-p1.x)*(p2.y-p1.y)/(p2.x-p1.x);
         allPoints.add(new Point(i,y));
      }
     // The smoothing is applied before velocities are looked up, so the stored velocity matches
     // the smoothed time.
     smoothLine(allPoints);
      // compute velocity
      
      setLineVelocity(allPoints); 
       
      //  draw line
      pickView.drawLine(allPoints,colorBar,lineColor);
      
      // Clears the picks so the next click starts a new line.
      points.clear();     
   }
   
   /**
    * Linear interpolation in the velocity array at a time, clamped to the first and last sample
    * outside the array.
    */
   private float getVelocity(float time) {
      int index1 = (int)(time/dt);
      int index2 = (int)Math.ceil(time/dt);
      if(index1 < 0)
         return velocity[0];
      if(index2 >= ns)
         return velocity[ns-1];
      if(index1 == index2)
         return velocity[index1];
      
      // For dt = 0.004 and time 0.014, index1 = 3 and index2 = 4, giving the midpoint of
      // velocity[3] and velocity[4].
      return velocity[index1] + (time-dt*index1)*(velocity[index2]-velocity[index1])/(dt*index2-dt*index1);
   }
   
   /**
    * Centred moving average of the y values, changed in place. Half-width is at most 5 samples, or
    * size/20 if smaller, and shrinks near the ends so the window stays symmetric.
    */
   private void smoothLine(Vector all_) { 
      int size_ = all_.size();
      float[] yy = new float[size_];
      // Curves under 20 points get step 0 and are left unchanged; 200 points give an 11-point
      // window inside.
      int step = Math.min(5,(size_/20));
      
      
      int n0 = 0;  int n1 = size_-1;     
      for(int i = n0; i <= n1; i++) {
         int N = 0;
         float sum = 0.0f;
         int k = 0;
         // k is the distance to the nearer end, so the first and last points keep their values.
         if ((i - n0 )< (n1-i)) { k = i-n0;} else { k = n1-i; }
         k = Math.min(step, k);
         for(int j = i-k; j <= i+k; j++) {
            if (j>= n0 && j <=n1) {
                Point p = (Point)all_.get(j);
                sum += p.y;
                ++N;
            }
         }
         // N is at least 1 because j = i is always inside the range.
         yy[i] = sum/N;
      }
           
      for(int i = 0; i < size_; i++) {
         Point p = (Point)all_.get(i);  
         p.y = yy[i];    
      }
      
   }
   
   /**
    * Redraws a line already stored on the layer; nothing is drawn when the first view point's v2
    * is 0.
    */
   private void drawVelocityLine() {
      Point p = layer.getViewPoint(0);
      if(p.v2 == 0) return;

      allPoints = new Vector();    
      for(int i = 0; i < layer.getViewPointCount(); i++) {
         p = layer.getViewPoint(i);
         // Layer view point i is shown at trace i+1, the same mapping setLineVelocity uses when
         // writing back.
         allPoints.add(new Point(p.x + 1, p.v1, p.v2));
      }
         
      pickView.drawLine(allPoints,colorBar,lineColor);    
      
   }
   
   /**
    * Writes each layer view point's time (v1) and velocity at that time (v2) from the point for
    * the same trace. Layer points beyond the curve reuse its last point.
    */
   private void setLineVelocity(Vector allPoints) {
      int size = allPoints.size();
      int np = layer.getViewPointCount();
      for(int i=0; i < np; i++) {
         Point p = layer.getViewPoint(i);
         
         Point p0;
         if(i < size) {
            p0 = (Point)allPoints.get(i);
         } else {
            p0 = (Point)allPoints.get(size-1);
         }
         p.v1 = p0.y;
         p.v2 = getVelocity(p0.y);
      }    
   }
   
   /**
    * The chooser returns null on cancel, which leaves the colour as it was.
    */
   private void lineColor() {
      Frame frame = JOptionPane.getFrameForComponent(this);
      Color color = JColorChooser.showDialog(
                   frame, 
                   "Choose Color",lineColor);
      // dialog cancelled
      if(color == null) return;
      lineColor = color;
      
      // Redraw line
      if(allPoints != null)
         pickView.drawLine(allPoints,colorBar,lineColor);
      
      // The temporary-pick colour and the saved parameters follow the new choice.
      pickView.setTempColor(lineColor);
      plotParameters.lineColor = lineColor;
      plotParameters.save(); 
   }
   
   /**
    * Each call smooths the current curve once more and recomputes the layer velocities, so
    * repeated use flattens it further.
    */
   private void lineSmooth() {
      if(allPoints == null) return;
      smoothLine(allPoints);
      setLineVelocity(allPoints);   
      pickView.drawLine(allPoints,colorBar,lineColor);
   }
   
   /**
    * Asks for a new slide window length; the answer arrives through updateParameter.
    */
   private void slideWindow() {
      String msg = "Slide Window Length ";
      if(iunit == 1) {
         msg += "(m) ";
         
      } else if(iunit == 2) {
         msg += "(ft) ";
      
      }
      
      SliceParameterDialog d =
             new SliceParameterDialog(this.frame,
                      plotParameters.slideWindow,
                      msg,"Input",0);
      // This dialog receives the value via updateParameter; the id argument there is not used.
      d.AddListener(this);
      d.pack();
      WindowUtil.show(this, d, 0f, .5f);
   }
      
   /**
    * An unchanged length skips the reader rebuild.
    */
   public void updateParameter(float size, int id) {
      if(plotParameters.slideWindow == size) return;
      
      plotParameters.slideWindow = size;
      
      updatePlot();
   }
   
   /**
    * 1 shows the model image, 0 hides it; it starts visible.
    */
   private int OnOffModel = 1;
   
   private void displayTraceModel() {
      // Flips between 1 and 0.
      OnOffModel = 1-OnOffModel;
      pickView.modelLayer.setVisible(OnOffModel == 1);
      _view.getMainView().notifyViewListeners();
   }
   
   /**
    * Rebuilds the background image in modelLayer from the raw traces, with traces on the first
    * index and samples on the second. Each sample row is smoothed across 5 neighbouring traces,
    * upsampled and passed to CreateImage.
    */
   private void drawModel(float[][] traces, cgShapeListLayer modelLayer) {

      // Create the image and add it to the view.
      Color color[] = modelColorBar.getColors();
      
      // Each trace n covers n-0.5 to n+0.5 horizontally, and time runs from 0 to dt*ns.
      float xMin=0.5f, zMin=0.0f, xMax=nr+0.5f, zMax=dt*ns;
      modelLayer.removeAllShapes();
      int nx = traces.length;
      int ny = traces[0].length;
      float[][] indata = new float[nx][ny];
      
      float[] temp = new float[nx];
      
      // smooth along the traces direction
      for(int iy=0; iy<ny; iy++) {
         for(int ix=0; ix<nx; ix++)
             temp[ix] = traces[ix][iy];
         
         // h = 2 gives a 5-trace running mean.
         temp = getSmoothData(temp,2);
         
         for(int ix=0; ix<nx; ix++)
             indata[ix][iy] = temp[ix];               
      }
     
     // Upsampling happens before the per-trace processing and the image creation.
     indata = addMoreGrid(indata);
     
     // Mode 2 ("Trace Maximum") gets an extra memorySegy processing pass on the gridded data.
     if(plotParameters.maxType == 2) {
        memorySegy.processData2(indata);
     }

      new CreateImage(modelLayer,color,indata,xMin,zMin,xMax,zMax);
   }

   /**
    * Switches the image colour bar to the given type and redraws only the model image.
    */
   private void updateColor(int type) {
      modelColorBar = new ColorBarPlot(type,0.0f,100);
      drawModel(memorySegy.traces,pickView.modelLayer);
      _view.getMainView().notifyViewListeners();
   }
   
   /**
    * Resamples the image grid so that any dimension below 100 becomes 100, with bilinear or linear
    * interpolation. Grids with a dimension of 1 or less, and grids already at least 100 by 100,
    * are returned as they are.
    */
   private float[][] addMoreGrid(float[][] indata) {
      float[][] outdata = (float[][])null;
      
      int nx0 = 100, ny0 = 100;
      int nx = indata.length;
      int ny = indata[0].length;
      
      if(nx<=1 || ny <=1) return indata;
      
      // Both dimensions are small, so both are resampled with bilinear interpolation.
      if(nx<nx0 && ny<ny0) {     
         outdata = new float[nx0][ny0];   // 2D 
         
         // Output index i maps to source position i*n/100; for nx = 50, output 7 maps to 3.5,
         // blending samples 3 and 4 equally.
         float rx = (float)nx/nx0, ry = (float)ny/ny0;				
 
         for(int ix=0; ix<nx0; ix++)
         {	  
            float xx = rx * ix; 
            int ix1 = (int)xx;
            int ix2 = ix1 + 1;
            
            // Near the end the pair is pinned to the last two samples so ix2 stays in range.
            if(ix2>=nx) { ix1 = nx - 2;	ix2 = nx - 1;}
            xx -= (float)ix1;
            
            for(int iy=0; iy<ny0; iy++)
            {
               float yy = ry * iy;
               int iy1 = (int)yy;
               int iy2 = iy1 + 1;
               if ( iy2>=ny) { iy1 = ny-2; iy2 = ny-1;}
               yy -= (float)iy1;
               
               /*  z1 --- z2
                   |       |
                   |       |
                   |       |
                   z4 --- z3  */
                
               float  z1 = indata[ix1][iy1];
               float  z2 = indata[ix2][iy1];
               float  z3 = indata[ix2][iy2];
               float  z4 = indata[ix1][iy2];
			   
               // Weights of the four corners z1..z4 add up to 1.
               outdata[ix][iy] = (1.0f-xx)*(1.0f-yy)*z1 + xx*(1.0f-yy)*z2 + xx*yy*z3 + (1.0f-xx)*yy*z4;		    
            }// for iy
         } // for ix
         
      } else if(nx<nx0) {
         // Only the trace direction is short, so samples are interpolated along it only.
         outdata = new float[nx0][ny]; 
         
         float rx = (float)nx/nx0;
         
         for(int iy=0; iy<ny; iy++)
         {
            for(int ix=0; ix<nx0; ix++)
            {
               float xx = rx * ix; 
               int ix1 = (int)xx;
               int ix2 = ix1 + 1;
            
               if(ix2>=nx) { ix1 = nx - 2;	ix2 = nx - 1;}
               xx -= (float)ix1;
            
               float  z1 = indata[ix1][iy];
               float  z2 = indata[ix2][iy];
			   
               outdata[ix][iy] = z1 + xx*(z2-z1); 	
            } // for ix
         } // for iy
         
      } else if(ny<ny0) {
         // Only the sample direction is short, so interpolation runs along it only.
         outdata = new float[nx][ny0]; 
         float ry = (float)ny/ny0;
         for(int ix=0; ix<nx; ix++)
         {
               
            for(int iy=0; iy<ny0; iy++)
            {   
               float yy = ry * iy;
               int iy1 = (int)yy;
               int iy2 = iy1 + 1;
               if ( iy2>=ny) { iy1 = ny-2; iy2 = ny-1;}
               yy -= (float)iy1;
               float  z1 = indata[ix][iy1];
               float  z2 = indata[ix][iy2];
               outdata[ix][iy] = z1 + yy*(z2-z1); 
            }  
         }
      } else {
         // Large enough in both directions; the input array itself is returned.
         outdata = indata;
        
      }  
      
      return outdata;
   }
   
   /**
    * Running-mean filter of half-width h built from prefix sums; near the ends the window shrinks
    * to stay centred. src needs at least 2h+1 entries.
    */
   private float[] getSmoothData(float[] src, int h) 
   {
      int np = src.length;
      
      float[] dst = new float[np];
   
      // Turns src into running sums in place, so the caller's array is overwritten.
      for(int i=1; i<np; i++)    // accumulated
         src[i] += src[i-1];
         
      // Head points average src[0..2i]: a centred window of half-width i.
      for(int i=0; i<=h; i++) 
         dst[i] = src[i*2]/(i*2+1);
        
      int hh = h*2 +1;
      // Full windows: sum of src[i-h..i+h] as a difference of two prefix sums. For h = 2 and src
      // 1..7, dst[3] = (21-1)/5 = 4.
      for(int i=h+1; i<np-h; i++)
      {
         dst[i] = (src[i+h]-src[i-h-1])/hh;
      }      
      // Tail points use half-width np-1-i, so the last point keeps its own value.
      for(int i=np-h; i<np; i++)
      {
         hh = np-1-i;
         dst[i] = (src[np-1]-src[i-hh-1])/(hh*2 + 1);
      }
         
      return dst;   
   }  
 
   /**
    * Shows the trace number, its X coordinate and the value under the cursor in the status bar.
    */
   public void mouseMoved(MouseEvent me) {
      Point2D.Double model_info = _view.screenToModel(me.getX(), me.getY());
      if(model_info == null) return;
         
      int trace_num = (int)model_info.getX();
      float sample_time = (float)model_info.getY();
      
      // Trace 1 maps to xMin; for example xMin = 100 and dx = 25 put trace 5 at X = 200.
      float x = xMin + dx*(trace_num-1);

      String msg = null;
      
      if(segyType == 0) {
         // Velocity is shown rounded to a whole number.
         float v = Math.round(getVelocity(sample_time));
         msg = " Trace " + trace_num + " (X=" + x + ")    Velocity " + v;
      } else {
         // Gradient is shown to three decimals, for example 0.61237 becomes 0.612.
         float v = Math.round(getVelocity(sample_time)*1000)/1000.0f;
         msg = " Trace " + trace_num + " (X=" + x + ")    Gradient " + v;     
      }
      statusBar.setText(msg);  
   }
   
   /**
    * A right click finishes the line from the pending picks; any other press adds a pick at the
    * clicked trace and time.
    */
   public void mousePressed(MouseEvent me) {
      Point2D.Double model_info = _view.screenToModel(me.getX(), me.getY());
      if(model_info == null) return;
         
      int trace_num = (int)model_info.getX();
      float sample_time = (float)model_info.getY();
      
      // Only an exact match counts, so a right click with a modifier key held adds a pick instead.
      if(me.getModifiers() == InputEvent.BUTTON3_MASK) {
         updateLine(); 
      } else {
         // Focus is needed so Backspace or Delete can remove the pick just placed.
         requestFocus();
         addPoint(trace_num,sample_time);       
      }
   }
   
   public void  mouseDragged(MouseEvent me) {
   }
   
   public void mouseReleased(MouseEvent me) {
   }
   
   public void mouseClicked(MouseEvent me) {
   }
   
   public void mouseEntered(MouseEvent me) {
   }
   
   public void mouseExited(MouseEvent me) {
   }
   
   /**
    * Backspace and Delete hand the pick list to pickView to drop the last pick.
    */
   public void keyPressed(KeyEvent ke) {
      if(ke.getKeyCode() == KeyEvent.VK_BACK_SPACE || 
         ke.getKeyCode() == KeyEvent.VK_DELETE) {
         removeLastPoint();
      } 
   }
   
   public void keyReleased(KeyEvent ke) {
   }
   
   public void keyTyped(KeyEvent ke) {
   }
     
}
