/*
 * Builds a seismic display pipeline from a SEGY reader, sets it up from the plot parameters shared
 * through the owning view, and puts the resulting image into an image layer as that layer's only
 * shape. loadImage and loadImageV differ only in which document supplies the origin, the spacing
 * and the trace range, and both call initSegyView first, which creates the pipeline and view that
 * every later method reads. When the pipeline editor calls back, the image is re-bound and
 * redrawn, the pipeline's current settings are copied into the parameters and saved, and the
 * view's segyplotV, when set, re-applies them through updateSegyV. updateTrace and updateAmplitude
 * change the pipeline directly and then take that same refresh path.
 */
package com.torvatec.velmod;

import com.torvatec.gui.util.WindowUtil;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jgeo.seismic.editor.cgEditorBuilderEvent;
import com.quavilio.jgeo.seismic.editor.cgEditorBuilderListener;
import com.quavilio.jgeo.seismic.editor.cgSeismicEditor;
import com.quavilio.jgeo.seismic.editor.cgTabEditorBuilder;
import com.quavilio.jgeo.seismic.editor.viewimage.cgPipelineEditorBuilder;
import com.quavilio.jgeo.seismic.pipeline.cgColorMap;
import com.quavilio.jgeo.seismic.pipeline.cgSeismicDataSelector;
import com.quavilio.jgeo.seismic.pipeline.cgSeismicPipeline;
import com.quavilio.jgeo.seismic.pipeline.cgTraceAGC;
import com.quavilio.jgeo.seismic.pipeline.cgTraceInterpolator;
import com.quavilio.jgeo.seismic.pipeline.cgTraceNormalization;
import com.quavilio.jgeo.seismic.pipeline.cgTraceRasterizer;
import com.quavilio.jgeo.seismic.segy.cgSegyReader;
import com.quavilio.jgeo.seismic.view.cgGenericSeismicImage;
import com.quavilio.jgeo.seismic.view.cgSeismicImage;
import com.quavilio.jgeo.seismic.view.cgSeismicTransformation;
import com.quavilio.jgeo.seismic.view.cgSeismicView;

import java.awt.Frame;

import javax.swing.JOptionPane;

/**
 * Registered on its own pipeline editor builder under both listener interfaces in
 * setDisplayEditor; the callbacks below are how editor changes reach the image and the saved
 * parameters.
 */
public class SegyPlot implements cgEditorBuilderListener, cgTabEditorBuilder.Listener {

// Handle
   private VelmodView      view;
// SEGY Plot View
   private cgSeismicPipeline _pipeline;
   /**
    * Replaced on every initSegyView; its transformation is read by storePlotParameters and written
    * by setPlotParameters.
    */
   private cgSeismicView   _view;

// Segy image
   private cgGenericSeismicImage  _image;
   private cgSeismicImage         _image0;

   /**
    * Cleared before each load, so it holds only the most recent image.
    */
   private cgShapeListLayer       imageLayer;

   public SegyPlot ( VelmodView view, cgShapeListLayer imageLayer ) {
      this.view = view;

      this.imageLayer = imageLayer;
   }

   /**
    * Other methods dereference view, so none of them may run after this.
    */
   public void dispose ( ) {
      view = null;
      imageLayer = null;
   }

   /**
    * initSegyView must run first, because the image constructor below takes the _pipeline it
    * creates.
    */
   public void loadImage ( cgSegyReader reader ) {
   // Segy View
      initSegyView ( reader, 1 );
      float           feetPT;
      float           msPS;
      float           xmin, zmin;

      feetPT = view.segydoc.dx;
      msPS   = view.segydoc.dz;
      // Shifts the image origin back by half a trace spacing, e.g. xMin 100 and dx 25 give 87.5,
      // so the first trace sits half a cell inside the left edge; loadImageV applies no such
      // shift.
      xmin   = (float)(view.segydoc.xMin - view.segydoc.dx/2.0);
      zmin   = view.segydoc.zMin;

      _image = new cgGenericSeismicImage ( xmin,
                                           zmin,
                                           feetPT,
                                           msPS,
                                          _pipeline );

      _image.setAttribute ( new cgGraphicAttribute () );

      imageLayer.removeAllShapes ();
      imageLayer.addShape ( _image );
   }

   /**
    * Same steps as loadImage, but origin, trace range and sample range come from segydocV, with dr
    * as the horizontal spacing.
    */
   public void loadImageV ( cgSegyReader reader ) {
   // Segy View
      initSegyView ( reader, 3 );
      float           feetPT;
      float           msPS;
      float           xmin, zmin;

      feetPT = view.segydocV.dr;
      msPS   = view.segydocV.dz;
      xmin   = view.segydocV.rMin;
      zmin   = view.segydocV.zMin;

      _image = new cgGenericSeismicImage ( xmin,
                                           zmin,
                                           feetPT,
                                           msPS,
                                          _pipeline );

      _image.setAttribute ( new cgGraphicAttribute () );

      imageLayer.removeAllShapes ();
      imageLayer.addShape ( _image );
   }


   /**
    * type 1 takes the trace range from segydoc and type 3 from segydocV; any other value leaves
    * the data selector at its defaults.
    */
   private void initSegyView ( cgSegyReader reader, int type ) {
   // Traces: APPLY AUTOMATIC GAIN CONTROL
      cgTraceAGC  agcProcess = new cgTraceAGC ( );
      agcProcess.applyAGC( view.parms.agc_apply );
      agcProcess.setUnits( view.parms.agc_units );
      agcProcess.setWindowLength( view.parms.agc_length );


   // Create the seismic trace rasterizer
      cgTraceRasterizer rasterizer = new cgTraceRasterizer ( );
      rasterizer.setPlotType( view.parms.rasterizer_plotType );
      rasterizer.setClippingValue( view.parms.rasterizer_clipping_factor );
      rasterizer.setDecimationThreshold( view.parms.rasterizer_decimation_spacing );

   // Set the color map to use if desired.
      if ( view.parms.colorMap != null ) {
         // The rasterizer is given a clone, not the parameters' own map object, and
         // storePlotParameters later clones it back the other way.
         cgColorMap      colorMap = (cgColorMap)view.parms.colorMap.clone ( );
         rasterizer.setColorMap( colorMap );
      }

   // Create the seismic trace normalizer.
      final cgTraceNormalization normProcess = new cgTraceNormalization ( );

   // Create a Seismic-Pipeline reading from the SEGY reader.
      _pipeline = new cgSeismicPipeline ( reader );
      _pipeline.setName ( "Control Panel" );

   // Set the Interpolator,AGC,Normalizer,TraceRasterizer processes
   // used for data manipulation in the editor views.
      _pipeline.setTraceAGC ( agcProcess );
      _pipeline.setTraceNormalization ( normProcess );
      _pipeline.setTraceRasterizer ( rasterizer );
      _pipeline.getTraceInterpolator().setInterpolationType( view.parms.interpolation_type );

   // If "fixed" normalization is used the range of values needs to be defined.
      normProcess.setNormalizationMode( view.parms.normalization_type );
      normProcess.setScale( view.parms.normalization_scale );
   // Define the actual seismic digital values for the colors defined
      normProcess.setNormalizationLimits( view.parms.normalization_minLimit,
                                          view.parms.normalization_maxLimit );
   // Select the trace range and the sample length to display.
      final
      cgSeismicDataSelector dataSelector = (cgSeismicDataSelector)_pipeline.getDataSelector ();
      if (type ==1) {
        dataSelector.setPrimaryKeyStart( view.segydoc.start );
        dataSelector.setPrimaryKeyEnd( view.segydoc.end );
        // The end sample is the vertical extent measured from zMin, e.g. zMin 500 and zMax 4500
        // give 4000.
        dataSelector.setEndSampleValue ( view.segydoc.zMax-view.segydoc.zMin );
      } else if ( type == 3) {
        dataSelector.setPrimaryKeyStart( view.segydocV.start );
        dataSelector.setPrimaryKeyEnd( view.segydocV.end );
        dataSelector.setEndSampleValue ( view.segydocV.zMax-view.segydocV.zMin );
      }

   // Create an interactive view to display the seismic image to the user.
      _view = new cgSeismicView ( _pipeline );
      _view.setPopupMenuEnabled ( false );
      // Must follow the view's creation, since the editor is looked up on this view for this
      // pipeline.
      setDisplayEditor ( _view, _pipeline );

   }

   /**
    * Swaps the view's default pipeline editor for one parented on the frame that contains the
    * owning view, reusing the default's builder. If no default editor exists it returns early, no
    * listeners are registered, and the editor callbacks never fire.
    */
   private void setDisplayEditor ( cgSeismicView theView,cgSeismicPipeline thePipeline ) {

      Frame  frame = JOptionPane.getFrameForComponent ( view );

   // Get the seismic viewer data
      cgSeismicEditor         editor2 = theView.getPipelineEditor ( thePipeline );
      if ( editor2 == null )
         return;

   // Create a new editor using the builder from the viewer.
      cgSeismicEditor         editorPipeline = new cgSeismicEditor ( frame, editor2.getBuilder () );
   // Set the cgSeismicEditor to the viewer
      theView.setPipelineEditor ( thePipeline, editorPipeline );

   // Get the seismic editor for the viewer and its editor builder
      cgSeismicEditor traceEditor = theView.getPipelineEditor ( thePipeline );
      final cgPipelineEditorBuilder eb = (cgPipelineEditorBuilder)traceEditor.getBuilder ();

      // With these removed, the editor offers no trace-range or interpolator controls; the range
      // is set only through initSegyView and updateTrace.
      eb.removeDataSelector ();

      eb.removeInterpolator ();

      eb.addListener( this );
      eb.addEditorBuilderListener( this );
   }


   /**
    * Opens the view's first pipeline editor at 300 by 500; it does nothing if the view has no
    * editor.
    */
   public void traceEditor() {
      cgSeismicEditor         editor = _view.getPipelineEditor ( 0 );

      if ( editor != null ) {

         editor.setSize ( 300, 500 );

         Frame frame = JOptionPane.getFrameForComponent ( view );

         WindowUtil.show ( frame, editor );
      }
   }

   /**
    * Setting the same pipeline again and invalidating makes the image redraw with the current
    * processing settings. The settings are then saved so the other plot can pick them up in
    * updateSegyV.
    */
   public void updateEditorBuilder () {
      _image.setPipeline ( _pipeline );
      _image.invalidateShape ();

      storePlotParameters( view.parms, _pipeline, _view );
      if ( view.segyplotV!=null )
         view.segyplotV.updateSegyV();
   }

   /**
    * Same refresh, save and propagate steps as updateEditorBuilder, run when the editor closes.
    */
   public void closeEditor ( cgEditorBuilderEvent e ) {
      _image.setPipeline ( _pipeline );
      _image.invalidateShape ();

      storePlotParameters( view.parms, _pipeline, _view );
      if ( view.segyplotV!=null )
         view.segyplotV.updateSegyV();
   }


   /**
    * The parameters shadow the fields of the same name, but the callers pass those same fields.
    * rasterizer.getColorMap() must be non-null here because it is cloned unconditionally. Trace
    * and sample scales are stored, but setPlotParameters restores only the round-off flag.
    */
   private void storePlotParameters( PlotParameters parms,
                                     cgSeismicPipeline _pipeline, cgSeismicView _view ) {

      cgTraceAGC  agcProcess  = _pipeline.getTraceAGC();
      cgTraceRasterizer rasterizer = _pipeline.getTraceRasterizer();
      cgTraceNormalization normProcess = _pipeline.getTraceNormalization();
      cgTraceInterpolator interpolator = (cgTraceInterpolator)(Object)_pipeline.getTraceInterpolator();
      cgSeismicTransformation  transformation = (cgSeismicTransformation)_view.getTransformation();

      parms.rasterizer_plotType       = rasterizer.getPlotType() ;
      parms.rasterizer_clipping_factor = rasterizer.getClippingValue() ;
      parms.rasterizer_decimation_spacing = rasterizer.getDecimationThreshold() ;

      parms.agc_apply      = agcProcess.isApplied() ;
      parms.agc_units      = agcProcess.getUnits() ;
      parms.agc_length     = agcProcess.getWindowLength() ;

      parms.normalization_type        = normProcess.getNormalizationMode() ;
      parms.normalization_scale       = normProcess.getScale() ;
      parms.normalization_minLimit    = normProcess.getNormLimitMin() ;
      parms.normalization_maxLimit    = normProcess.getNormLimitMax() ;

      parms.interpolation_type        = interpolator.getInterpolationType() ;

      parms.transformation_tracesPerInch = transformation.getTraceScale ();
      parms.transformation_inchesPerSecond   = transformation.getSampleScale ();
      parms.transformation_constantTraceSpacing = transformation.getTraceScaleRoundOff();

   // Color Model
      parms.colorMap = (cgColorMap)rasterizer.getColorMap ().clone ( );

      // Persists every copied value at once, so each editor change or close writes the full
      // settings.
      parms.save();

   }

   /**
    * Called by another plot after it has saved its settings, so this pipeline mirrors them and
    * redraws.
    */
   public void updateSegyV(  ) {

      setPlotParameters( view.parms );

      _image.setPipeline ( _pipeline );
      _image.invalidateShape ();

   }

   /**
    * Applies the parameters in the reverse direction of storePlotParameters. The color map is
    * replaced only when one is stored, and of the transformation only the constant-trace-spacing
    * flag is applied.
    */
   private void setPlotParameters( PlotParameters parms ) {

      cgTraceAGC  agcProcess  = _pipeline.getTraceAGC();
      cgTraceRasterizer rasterizer = _pipeline.getTraceRasterizer();
      cgTraceNormalization normProcess = _pipeline.getTraceNormalization();
      cgTraceInterpolator interpolator = (cgTraceInterpolator)(Object)_pipeline.getTraceInterpolator();
      cgSeismicTransformation  transformation = (cgSeismicTransformation)_view.getTransformation();

      agcProcess.applyAGC( parms.agc_apply );
      agcProcess.setUnits( parms.agc_units );
      agcProcess.setWindowLength( parms.agc_length );

      rasterizer.setPlotType( parms.rasterizer_plotType );
      rasterizer.setClippingValue( parms.rasterizer_clipping_factor );
      rasterizer.setDecimationThreshold( parms.rasterizer_decimation_spacing );

      if ( parms.colorMap != null ) {
         cgColorMap      colorMap = (cgColorMap)parms.colorMap.clone ( );
         rasterizer.setColorMap( colorMap );
      }

      interpolator.setInterpolationType( parms.interpolation_type );

      normProcess.setNormalizationMode( parms.normalization_type );
      normProcess.setScale( parms.normalization_scale );
      normProcess.setNormalizationLimits( parms.normalization_minLimit, parms.normalization_maxLimit );

      transformation.setTraceScaleRoundOff( parms.transformation_constantTraceSpacing );
   }

   /**
    * The new range takes effect through updateEditorBuilder, which also redraws and saves the
    * parameters.
    */
   public void updateTrace( int start, int end ) {
      final
      cgSeismicDataSelector dataSelector = (cgSeismicDataSelector)_pipeline.getDataSelector ();


      dataSelector.setPrimaryKeyStart( start );
      dataSelector.setPrimaryKeyEnd( end );

      updateEditorBuilder( );
   }

   /**
    * Scales the current normalization by a factor, e.g. scale 2.0 and r 1.25 give 2.5. The new
    * scale is written to the parameters before the refresh, which stores and saves it as well.
    */
   public void updateAmplitude( float r ) {
      final cgTraceNormalization normProcess = _pipeline.getTraceNormalization();
      view.parms.normalization_scale = normProcess.getScale() * r;
      normProcess.setScale( view.parms.normalization_scale );

      updateEditorBuilder( );

      view.parms.save();
   }
}
