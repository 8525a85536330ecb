/*
 * Shows a depth model as an interactive plot: layer, fault and object lines drawn over a seismic
 * image, with optional well-velocity columns and trace panels on their own layers. Two image
 * sources share one image layer. A depth-migrated file is read by name; a panel from a reader is
 * shown when the display type is 4. Each has its own pipeline, view and image, built from stored
 * plot parameters and written back when the trace editor closes. Mouse handlers turn pixels into
 * trace-index x and depth z, then act on the document by its pick type; press, drag and release
 * share an anchor point and the isDragged flag.
 */
package com.torvatec.thrustLine.intvel;

import com.torvatec.Debug;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.plot.CommonPlot;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.CreateImage;
import com.torvatec.util.DistanceUnit;
import com.torvatec.util.Point;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgPolygon;
import com.quavilio.jcarnac2d.model.shapes.cgPolyline;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.DotSymbolPainter;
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
import com.quavilio.jgeo.seismic.view.cgSeismicTransformation;
import com.quavilio.jgeo.seismic.view.cgSeismicView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JOptionPane;

public class LayerPlot extends CommonPlot implements MouseListener, MouseMotionListener,
		                                                 cgEditorBuilderListener
		                                                 , cgTabEditorBuilder.Listener {

	/**
	 * Owning view; it supplies the plot parameters, the display type, the velocity documents and
	 * the actions that rebuild models and images.
	 */
	private intvelView                  view;
	/**
	 * Layer document holding picked points, layers, objects, trace geometry and the current pick
	 * type.
	 */
	public LayerDoc                     doc;

	/**
	 * Colour bar that maps a velocity or amplitude to a fill colour for well columns and grid
	 * trace images.
	 */
	private ColorBarPlot                colorMap;

	/**
	 * Pipeline for the SEGY file loaded by name; it stays null until the first loadImage_postdm
	 * call succeeds.
	 */
	private cgSeismicPipeline _pipeline_postdm;
	/**
	 * Pipeline for the panel reader; it stays null until loadImage_vdcube succeeds.
	 */
	private cgSeismicPipeline _pipeline_vdcube;

	/**
	 * Views that own the editors for each pipeline; storePlotParameters reads the trace and sample
	 * scales from them.
	 */
	private cgSeismicView    _view_postdm ;
	private cgSeismicView    _view_vdcube ;

	/**
	 * Image shapes placed on imageLayer; only one of the two is kept there at a time.
	 */
	private cgGenericSeismicImage    _image_postdm;
	private cgGenericSeismicImage    _image_vdcube;

	/**
	 * Stacked layers, added to the plot in the order image, model, well velocity, trace.
	 */
	public cgShapeListLayer             modelLayer;
	public cgShapeListLayer             imageLayer;

	/**
	 * Overlay layers: lineLayer holds the current pick line and its point symbols, and tempLayer
	 * holds the rubber-band or highlight line during a drag.
	 */
	private cgShapeListLayer            lineLayer;
	private cgShapeListLayer            tempLayer;

	private cgShapeListLayer            wellVelocityLayer;
	private cgShapeListLayer            traceLayer;

	/**
	 * Dashed black style shared by drawTempLine(), drawTempLine(x, y) and the symbols from
	 * drawMasterPoint.
	 */
	private cgGraphicAttribute          attrLine;

	/**
	 * Trace spacing used to build the current file image; updateTrace compares it with a new
	 * file's spacing to decide whether to rebuild.
	 */
	private float                       traceInterval;

	/**
	 * Set on each drag event and cleared on press, so mouseReleased acts only at the end of a real
	 * drag.
	 */
	private boolean                     isDragged;

	/**
	 * Only one listener is kept; AddListener replaces any earlier one.
	 */
	private Listener                    listener;

	/**
	 * Last well-velocity list drawn, one list of points per well, kept for redraws and for hover
	 * hit tests.
	 */
	private ArrayList[]                 wellVelocity;

	/**
	 * Last trace panels drawn, kept so drawTraces() can redraw them. Entry i gives panel i's x
	 * origin, depth origin, trace spacing and sample spacing, and traces[i][trace][sample] holds
	 * its amplitudes.
	 */
	private float[]                     rx0;
	private float[]                     rz0;
	private float[]                     rdx;
	private float[]                     rdz;
	private float[][][]                 traces;


	public interface Listener {
		void statusUpdate(String msg);
	}


	public void AddListener(Listener l) {

		listener = l;
	}


	/**
	 * The document and colour bar must be set before init, because setPlotModel and updatePlot
	 * read them.
	 */
	public LayerPlot(intvelView v, LayerDoc doc, ColorBarPlot c, int frameW, int frameH) {

		view = v;
		this.doc = doc;
		colorMap = c;

		init(frameW, frameH);

	}


	private void init(int frameW, int frameH) {

		// The plot area is the frame size less fixed margins, for example a 1200 by 900 frame
		// gives a 965 by 650 plot.
		int W = frameW - 235;
		int H = frameH - 250;

		setViewSize(W, H);
		reverseModel(false);

		_plotView.addMouseListener(this);
		_plotView.addMouseMotionListener(this);

		// The model is built before any layer is added, and every layer exists before updatePlot,
		// because clearLine and the draw methods call into all of them.
		setPlotModel();

		imageLayer = new cgShapeListLayer();
		addStackedLayer(imageLayer);

		modelLayer = new cgShapeListLayer();
		addStackedLayer(modelLayer);

		wellVelocityLayer = new cgShapeListLayer();
		addStackedLayer(wellVelocityLayer);

		traceLayer = new cgShapeListLayer();
		addStackedLayer(traceLayer);

		lineLayer = new cgShapeListLayer();
		addLayer(lineLayer);

		tempLayer = new cgShapeListLayer();
		addLayer(tempLayer);

		// Line style 4 is used as the dashed style for temporary lines; the width follows the
		// plot's line thickness.
		attrLine = new cgGraphicAttribute();
		attrLine.setLineWidth(view.plotParameters.lineThickness);
		attrLine.setLineStyle(4);
		attrLine.setLineColor(Color.black);

		updatePlot();
	}


	private void setPlotModel() {

		DistanceUnit dunit = new DistanceUnit(doc.getUnit());
		String unitName = dunit.getLabel();

		String vLabel = "Depth " + unitName;
		String hLabel = "Horizontal Distance " + unitName;

		// The x extent covers nx traces from traceMinX; for example a minimum of 100, an interval
		// of 12.5 and 80 traces give 100 to 1100.
		float xMin = doc.traceMinX;
		float xMax = doc.traceMinX + doc.traceInterval * doc.nx;
		float zMin = doc.zMin;
		float zMax = doc.zMax;

		buildView(xMin, zMin, xMax, zMax, vLabel, hLabel);
	}


	@Override
	public void dispose() {

		// Fields are cleared before the superclass disposes the plot; the well, trace and image
		// fields are left as they are.
		doc       = null;
		colorMap  = null;
		view      = null;

		modelLayer= null;
		imageLayer= null;
		lineLayer = null;
		tempLayer = null;
		attrLine  = null;
		listener  = null;

		super.dispose();
	}



	//------------------------------------------------------------------------------------


	private void loadImage_vdcube(cgSegyReader reader) {

		// Builds a fresh pipeline for the panel reader from plotParameters_vdcube: AGC, rasterizer
		// with a clone of the stored colour map, normalisation and interpolation type, then limits
		// the data selector to the document's key range and length. The image then replaces
		// whatever imageLayer held. Any exception is only printed and the plot is still repainted,
		// so a failed load leaves the earlier image or an empty layer.
		try {

			cgTraceAGC         agcProcess  = new cgTraceAGC();

			agcProcess.applyAGC(view.plotParameters_vdcube.agc_apply);
			agcProcess.setUnits(view.plotParameters_vdcube.agc_units);
			agcProcess.setWindowLength(view.plotParameters_vdcube.agc_length);

			cgTraceRasterizer  rasterizer = new cgTraceRasterizer();

			rasterizer.setPlotType(view.plotParameters_vdcube.rasterizer_plotType);
			rasterizer.setClippingValue(view.plotParameters_vdcube.rasterizer_clipping_factor);
			rasterizer.setDecimationThreshold(view.plotParameters_vdcube.rasterizer_decimation_spacing);

			if (view.plotParameters_vdcube.colorMap != null) {
				// A clone is passed so edits made through the pipeline do not reach the stored
				// parameter object directly.
				cgColorMap colorMap = (cgColorMap) view.plotParameters_vdcube.colorMap.clone();
				rasterizer.setColorMap(colorMap);
			}

			cgTraceNormalization normProcess  = new cgTraceNormalization();

			_pipeline_vdcube = new cgSeismicPipeline(reader);

			_pipeline_vdcube.setName("Control Panel");
			_pipeline_vdcube.setTraceAGC(agcProcess);
			_pipeline_vdcube.setTraceNormalization(normProcess);
			_pipeline_vdcube.setTraceRasterizer(rasterizer);

			_pipeline_vdcube.getTraceInterpolator().setInterpolationType(view.plotParameters_vdcube.interpolation_type);
			normProcess.setNormalizationMode(view.plotParameters_vdcube.normalization_type);
			normProcess.setScale(view.plotParameters_vdcube.normalization_scale);
			normProcess.setNormalizationLimits(view.plotParameters_vdcube.normalization_minLimit,
					view.plotParameters_vdcube.normalization_maxLimit);

			cgSeismicDataSelector dataSelector = (cgSeismicDataSelector) _pipeline_vdcube.getDataSelector();

			dataSelector.setPrimaryKeyStart(view.vdcubedoc.start);
			dataSelector.setPrimaryKeyEnd(view.vdcubedoc.end);

			// The selected samples end at the document's length, so the image stops at that value.
			float  zmax = view.vdcubedoc.getLength();
			dataSelector.setEndSampleValue(zmax);

			_view_vdcube = new cgSeismicView(_pipeline_vdcube);
			_view_vdcube.setPopupMenuEnabled(false);

			setDisplayEditor(_view_vdcube, _pipeline_vdcube);


			float feetPT = view.vdcubedoc.dx;
			float msPS   = view.vdcubedoc.dt;
			float xmin   = view.vdcubedoc.xMin;

			// A zero trace spacing in the panel document falls back to the model's trace interval.
			if (feetPT == 0)
				feetPT = doc.traceInterval;

			// The image is anchored at the panel's x minimum and the plot's top depth _zMin.
			_image_vdcube = new cgGenericSeismicImage(xmin, _zMin, feetPT, msPS, _pipeline_vdcube);
			_image_vdcube.setAttribute(new cgGraphicAttribute());

			imageLayer.removeAllShapes();
			imageLayer.addShape(_image_vdcube);

			reader = null;

		} catch (Exception e) {

			Debug.printStackTrace(e);
		}

		repaint();

	}


	private void loadImage_postdm(String segyFileName) {

		try {

			// Same chain as loadImage_vdcube but driven by view.plotParameters, with no key range
			// or end sample set on the data selector.
			cgSegyReader reader = new cgSegyReader(segyFileName);

			cgTraceAGC         agcProcess  = new cgTraceAGC();

			agcProcess.applyAGC(view.plotParameters.agc_apply);
			agcProcess.setUnits(view.plotParameters.agc_units);
			agcProcess.setWindowLength(view.plotParameters.agc_length);

			cgTraceRasterizer  rasterizer = new cgTraceRasterizer();

			rasterizer.setPlotType(view.plotParameters.rasterizer_plotType);
			rasterizer.setClippingValue(view.plotParameters.rasterizer_clipping_factor);
			rasterizer.setDecimationThreshold(view.plotParameters.rasterizer_decimation_spacing);

			if (view.plotParameters.colorMap != null) {
				cgColorMap colorMap = (cgColorMap) view.plotParameters.colorMap.clone();
				rasterizer.setColorMap(colorMap);
			}

			cgTraceNormalization normProcess  = new cgTraceNormalization();

			_pipeline_postdm = new cgSeismicPipeline(reader);
			_pipeline_postdm.setName("Control Panel");

			_pipeline_postdm.setTraceAGC(agcProcess);
			_pipeline_postdm.setTraceNormalization(normProcess);
			_pipeline_postdm.setTraceRasterizer(rasterizer);

			_pipeline_postdm.getTraceInterpolator().setInterpolationType(view.plotParameters.interpolation_type);
			normProcess.setNormalizationMode(view.plotParameters.normalization_type);
			normProcess.setScale(view.plotParameters.normalization_scale);
			normProcess.setNormalizationLimits(view.plotParameters.normalization_minLimit,
					view.plotParameters.normalization_maxLimit);

			cgSeismicDataSelector dataSelector = (cgSeismicDataSelector) _pipeline_postdm.getDataSelector();

			_view_postdm = new cgSeismicView(_pipeline_postdm);
			_view_postdm.setPopupMenuEnabled(false);

			setDisplayEditor(_view_postdm, _pipeline_postdm);

			// Spacing is looked up per file name, with the same fallback to the model interval
			// when it is zero.
			float feetPT = view.vdcubedoc.getTraceInterval(segyFileName);
			if (feetPT == 0)
				feetPT = doc.traceInterval;

			// The reader's sample rate is scaled by 1000 to give the sample step used by the
			// image.
			float msPS = (float) reader.getMetaData().getSampleRate() * 1000f;

			// Recorded so a later updateTrace with a file of different spacing forces this method
			// to run again.
			traceInterval = feetPT;
			float xmin = view.vdcubedoc.getTraceX0(segyFileName);
			// no stored x origin for this file
			if (xmin == -1.010101E06F) {
				xmin = _xMin;
			}

			_image_postdm = new cgGenericSeismicImage(xmin, _zMin, feetPT, msPS, _pipeline_postdm);
			_image_postdm.setAttribute(new cgGraphicAttribute());

			imageLayer.removeAllShapes();
			imageLayer.addShape(_image_postdm);

			reader = null;

		} catch (Exception e) {

			Debug.printStackTrace(e);
		}

		repaint();
	}




	private void setDisplayEditor(cgSeismicView theView, cgSeismicPipeline thePipeline) {

		// Replaces the view's default editor with one parented to this plot's frame, reusing the
		// default editor's builder.
		Frame frame = JOptionPane.getFrameForComponent(view);

		// set the editor for the trace, default trace pipeline
		cgSeismicEditor editor2 =  theView.getPipelineEditor(thePipeline);
		cgSeismicEditor editorPipeline = new cgSeismicEditor(frame,editor2.getBuilder());

		theView.setPipelineEditor(thePipeline, editorPipeline);

		// return the pipeline editor
		cgSeismicEditor traceEditor = theView.getPipelineEditor(thePipeline);
		// The editor is fetched again after it is set, so the builder changes below apply to the
		// editor now installed.
		cgPipelineEditorBuilder eb = (cgPipelineEditorBuilder) traceEditor.getBuilder();

		// disable the data selector and interpolation panel
		eb.removeDataSelector();
		eb.removeInterpolator();

		// listen for changes in the pipeline -> update display
		eb.addListener(this);
		// This plot is registered for both listener types; their callbacks are updateEditorBuilder
		// and closeEditor below.
		eb.addEditorBuilderListener(this);
	}



	//------------------------------------------------------------------------------------


	public void traceEditor() {

		// Display type 4 opens the panel pipeline's editor and any other type opens the file
		// pipeline's; nothing opens when that view has not been loaded.
		cgSeismicEditor editor = null;

		if (view.displayType == 4) {

			if (_view_vdcube != null)
				editor = _view_vdcube.getPipelineEditor(0);

		} else {
			if (_view_postdm != null)
				editor = _view_postdm.getPipelineEditor(0);
		}

		if (editor != null) {

			editor.setSize(300, 500);
			Frame frame = JOptionPane.getFrameForComponent(view);
			WindowUtil.show(frame, editor);
		}
	}


	/**
	 * Requires the image for the active display type to exist. Setting the pipeline again and
	 * invalidating the shape makes the image render again with the edited settings.
	 */
	public void updateEditorBuilder() {

		if (view.displayType == 4) {

			_image_vdcube.setPipeline(_pipeline_vdcube);
			_image_vdcube.invalidateShape();

		} else {

			_image_postdm.setPipeline(_pipeline_postdm);
			_image_postdm.invalidateShape();
		}

		repaint();
	}


	/**
	 * Same refresh as updateEditorBuilder, then the edited settings are copied into the matching
	 * parameter object and saved, so later loads start from them.
	 */
	public void closeEditor(cgEditorBuilderEvent e) {

		if (view.displayType == 4) {

			_image_vdcube.setPipeline(_pipeline_vdcube);
			_image_vdcube.invalidateShape();

			storePlotParameters(view.plotParameters_vdcube, _pipeline_vdcube, _view_vdcube);

		} else {

			_image_postdm.setPipeline(_pipeline_postdm);
			_image_postdm.invalidateShape();

			storePlotParameters(view.plotParameters, _pipeline_postdm, _view_postdm);
		}

		repaint();
	}


	private void storePlotParameters(PlotParameters plotParameters, cgSeismicPipeline _pipeline, cgSeismicView _view) {

		// Casts assume the pipeline and view were built by loadImage_postdm or loadImage_vdcube
		// and hold these concrete types.
		cgTraceAGC                agcProcess = _pipeline.getTraceAGC();
		cgTraceRasterizer         rasterizer = (cgTraceRasterizer) _pipeline.getTraceRasterizer();
		cgTraceNormalization      normProcess =  (cgTraceNormalization) _pipeline.getTraceNormalization();
		cgTraceInterpolator       interpolator =  (cgTraceInterpolator) _pipeline.getTraceInterpolator();
		cgSeismicTransformation   transformation = (cgSeismicTransformation) _view.getTransformation();


		plotParameters.rasterizer_plotType          = rasterizer.getPlotType();
		plotParameters.rasterizer_clipping_factor   = rasterizer.getClippingValue();
		plotParameters.rasterizer_decimation_spacing= rasterizer.getDecimationThreshold();

		plotParameters.agc_apply                    = agcProcess.isApplied();
		plotParameters.agc_units                    = agcProcess.getUnits();
		plotParameters.agc_length                   = agcProcess.getWindowLength();

		plotParameters.normalization_type           = normProcess.getNormalizationMode();
		plotParameters.normalization_scale          = normProcess.getScale();
		plotParameters.normalization_minLimit       = normProcess.getNormLimitMin();
		plotParameters.normalization_maxLimit       = normProcess.getNormLimitMax();

		plotParameters.interpolation_type           = interpolator.getInterpolationType();

		// Trace and sample scales come from the view's transformation, not the pipeline.
		plotParameters.transformation_tracesPerInch = transformation.getTraceScale();
		plotParameters.transformation_inchesPerSecond = transformation.getSampleScale();
		plotParameters.transformation_constantTraceSpacing = transformation.getTraceScaleRoundOff();

		// The rasterizer must have a colour map here; a clone is stored so later pipeline edits do
		// not change the saved parameters.
		plotParameters.colorMap                     = (cgColorMap) rasterizer.getColorMap().clone();

		plotParameters.save();
	}


	/**
	 * Pushes the stored parameters for the active display type into its pipeline; the matching
	 * pipeline and view must already exist.
	 */
	private void setPlotParameters() {

		if (view.displayType == 4) {

			setPlotParameters(view.plotParameters_vdcube, _pipeline_vdcube, _view_vdcube);

		} else {

			setPlotParameters(view.plotParameters, _pipeline_postdm, _view_postdm);
		}
	}

	/**
	 * Reverse of storePlotParameters for the pipeline stages. Of the transformation, only the
	 * constant trace spacing setting is applied.
	 */
	private void setPlotParameters(PlotParameters plotParameters, cgSeismicPipeline _pipeline, cgSeismicView _view) {

		cgTraceAGC                agcProcess = _pipeline.getTraceAGC();
		cgTraceRasterizer         rasterizer = (cgTraceRasterizer) _pipeline.getTraceRasterizer();
		cgTraceNormalization      normProcess =  (cgTraceNormalization) _pipeline.getTraceNormalization();
		cgTraceInterpolator       interpolator =  (cgTraceInterpolator) _pipeline.getTraceInterpolator();
		cgSeismicTransformation   transformation = (cgSeismicTransformation) _view.getTransformation();

		agcProcess.applyAGC(plotParameters.agc_apply);
		agcProcess.setUnits(plotParameters.agc_units);
		agcProcess.setWindowLength(plotParameters.agc_length);

		rasterizer.setPlotType(plotParameters.rasterizer_plotType);
		rasterizer.setClippingValue(plotParameters.rasterizer_clipping_factor);
		rasterizer.setDecimationThreshold(plotParameters.rasterizer_decimation_spacing);

		// With no stored colour map the rasterizer keeps the map it already has.
		if (plotParameters.colorMap != null) {
			cgColorMap colorMap = (cgColorMap) plotParameters.colorMap.clone();
			rasterizer.setColorMap(colorMap);
		}

		interpolator.setInterpolationType(plotParameters.interpolation_type);

		normProcess.setNormalizationMode(plotParameters.normalization_type);
		normProcess.setScale(plotParameters.normalization_scale);
		normProcess.setNormalizationLimits(plotParameters.normalization_minLimit,
				plotParameters.normalization_maxLimit);

		transformation.setTraceScaleRoundOff(plotParameters.transformation_constantTraceSpacing);

	}


	//-------------------------------------------------------------------------


	public void updateTrace(String segyFileName, int flag) {

		// The title is cleared first, so it stays blank even when the file name is null or loading
		// fails.
		updateTitle(" ");

		if (segyFileName == null)
			return;

		try {

			// Spacing for this file, with zero meaning "use the model interval".
			float dr = view.vdcubedoc.getTraceInterval(segyFileName);
			if (dr == 0f) {
				dr = doc.traceInterval;
			}

			// A full rebuild is needed when no file image exists yet or when the spacing differs
			// by more than 0.01. For example, a stored spacing of 12.5 and a new file at 25
			// trigger loadImage_postdm, which also places the image, so the method returns before
			// the flag is checked.
			if (_pipeline_postdm == null || _view_postdm == null || _image_postdm == null
					|| Math.abs(traceInterval - dr) > 0.01f) {

				loadImage_postdm(segyFileName);
				return;
			}

			// The panel image is taken off and the file image put back, so switching from display
			// type 4 shows the file again.
			if (imageLayer.containsShape(_image_vdcube))
				imageLayer.removeShape(_image_vdcube);

			if (!imageLayer.containsShape(_image_postdm))
				imageLayer.addShape(_image_postdm);

			// Flag 1 only brings back the existing image without reading the file again.
			if (flag == 1)
				return;

			// Reusing the pipeline with a new reader keeps editor state; the stored parameters are
			// applied again right after.
			cgSegyReader reader = new cgSegyReader(segyFileName);

			_pipeline_postdm.setSeismicReader(reader);

			setPlotParameters();

			int sampleNum = reader.getMetaData().getSamplesPerTrace();
			// The end sample is the sample step times the sample count; for example a step of 4
			// and 1000 samples end at 4000.
			double dt = reader.getMetaData().getSampleRate() * 1000;

			double zmin = 0;
			double zmax = dt * sampleNum;

			cgSeismicDataSelector dataSelector = (cgSeismicDataSelector) _pipeline_postdm.getDataSelector();

			dataSelector.setEndSampleValue(zmax);

			_image_postdm.setScale(dr, dt);

			updateEditorBuilder();

		} catch (Exception e) {

			// A failed load is both printed and shown to the user in a dialog, then the plot is
			// repainted.
			Debug.printStackTrace(e);
			JOptionPane.showMessageDialog(view, "Error: To load SEGY file. \n" + e, "Error",
					JOptionPane.ERROR_MESSAGE);
		}

		repaint();
	}


	public void updateTrace(cgSegyReader reader, int flag) {

		if (reader == null)
			return;

		// The panel image is rebuilt on every call, so it always reflects the reader and the
		// current plotParameters_vdcube.
		loadImage_vdcube(reader);

		// Panels are counted from 1 in the title, so ishot 0 shows as "Panel 1 of nShot".
		int ishot = view.vdcubedoc.ishot + 1;

		String msg = null;

		// Segy type 0 labels the value as a velocity; any other type labels it as a gradient.
		if (view.vdcubedoc.segyType == 0) {

			msg = "Panel " + ishot + " of " + view.vdcubedoc.nShot +
					" :  Velocity " + view.vdcubedoc.getVelocity();
		} else {
			msg = "Panel " + ishot + " of " + view.vdcubedoc.nShot +
					" :  Gradient " + view.vdcubedoc.getVelocity();
		}


		updateTitle(msg);

		repaint();
	}


	public void updateTrace(int start, int end) {

		// Requires the panel pipeline to be loaded. The key range is taken from the panel
		// document, and updateEditorBuilder then refreshes the image for the active display type.
		cgSeismicDataSelector dataSelector = (cgSeismicDataSelector) _pipeline_vdcube.getDataSelector();

		dataSelector.setPrimaryKeyStart(view.vdcubedoc.start);
		dataSelector.setPrimaryKeyEnd(view.vdcubedoc.end);

		updateEditorBuilder();

		int ishot = view.vdcubedoc.ishot + 1;

		String msg = null;

		if (view.vdcubedoc.segyType == 0) {

			msg = "Panel " + ishot + " of " + view.vdcubedoc.nShot +
					" :  Velocity " + view.vdcubedoc.getVelocity();
		} else {
			msg = "Panel " + ishot + " of " + view.vdcubedoc.nShot +
					" :  Gradient " + view.vdcubedoc.getVelocity();
		}

		updateTitle(msg);

		repaint();
	}


	public void updatePlot() {

		// Order matters: drawGraph empties the base layer before drawing layers, and drawObject
		// only appends objects, so objects must come after it. The pick line is drawn last from
		// doc.points.
		clearLine();
		drawGraph();
		drawObject();
		drawWellVelocity();
		drawTraces();
		drawLine(true);
		repaint();
	}


	public void updateColor(ColorBarPlot colorMap) {

		this.colorMap = colorMap;
		updatePlot();
	}


	public void clearLine() {

		lineLayer.removeAllShapes();
		tempLayer.removeAllShapes();
	}


	/**
	 * A hit on a visible well column takes priority over the model velocity.
	 */
	private void checkVelocity(float x, float y) {

		if (checkWellVelocity(x, y))
			return;

		float velocity = view.intdoc.getPhantomVelocity(x, y);

		String msg = null;

		// The phantom velocity uses -1 for air and -2 for an unknown velocity; any other value is
		// rounded for display.
		if (velocity == -1)
			msg = " Air Space";
		else if (velocity == -2)
			msg = " Velocity Unknown";
		else
			msg = " Velocity " + (Math.round(velocity));


		// Traces are shown counted from 1; for example x = 20.4 in trace units gives "Trace 21".
		int it = (int) x + 1;
		msg = msg + "    Trace " + it;

		// x is turned from trace units into distance before it reaches the status bar.
		x = doc.traceMinX + doc.traceInterval * x;

		view.statusUpdate(x, y, msg);
	}


	private void getLayerinformation(float x, float y) {

		// A negative index means no line was found at the point, and nothing is reported.
		int layerIndex = doc.findAllLine(x, y);
		if (layerIndex < 0) {
			return;
		}

		Line line = doc.getLayer(layerIndex);

		String msg = null;

		if (line.lineType == 0)
			msg = " Layer :  ";
		else if (line.lineType == -1 || line.lineType == 1)
			msg = " Phantom_layer :  ";
		else if (line.lineType == 2)
			msg = " Overlap_layer :  ";
		else if (line.lineType == 3)
			msg = " Fault :  ";
		else if (line.lineType == 4)
			msg = " Fault_layer :  ";
		else if (line.lineType == 5)
			msg = " Phantom_layer :  ";
		else if (line.lineType == 6)
			msg = " Object :  ";

		msg = msg + "ID=" + line.id + "  Sequence=" + layerIndex;

		// Velocities are listed only when above 0.001, so zero means "not set".
		if (line.topVelocity > 0.001f)
			msg = msg + "  Top Velocity=" + line.topVelocity;

		if (line.bottomVelocity > 0.001f)
			msg = msg + "  Bottom Velocity=" + line.bottomVelocity;

		// A positive v2 on the line's first view point marks its velocity as coming from SEGY.
		Point p = line.getViewPoint(0);

		if (p.v2 > 0)
			msg = msg + "   SEGY-Velocity";

		view.statusUpdate(msg);
	}


	public void drawObject() {

		// A line thickness of 0 hides objects as well as layers.
		if (view.plotParameters.lineThickness == 0 || doc.getObjectCount() == 0)
			return;

		cgGraphicAttribute attrLine = new cgGraphicAttribute();
		attrLine.setLineWidth(view.plotParameters.lineThickness);
		attrLine.setLineColor(view.plotParameters.layerColor);

		for (int i = 0; i < doc.getObjectCount(); i++) {

			double[] X = doc.getObjectX(i);
			double[] Y = doc.getObjectY(i);

			cgPolyline line = new cgPolyline(X.length, X, Y);
			line.setAttribute(attrLine);

			// Objects go onto the inherited base layer after drawGraph has filled it, and are
			// never cleared here.
			_layer.addShape(line);
		}
	}


	private void drawGraph() {

		// The base layer is emptied even when nothing is drawn afterwards, so a zero thickness or
		// an empty document leaves it blank.
		_layer.removeAllShapes();

		if (view.plotParameters.lineThickness == 0 || doc.getLayerCount() == 0)
			return;

		cgGraphicAttribute attrLine = new cgGraphicAttribute();
		attrLine.setLineWidth(view.plotParameters.lineThickness);
		attrLine.setLineColor(view.plotParameters.layerColor);

		// Phantom lines are always drawn 1 wide in the layer colour.
		cgGraphicAttribute attrPhantom = new cgGraphicAttribute();
		attrPhantom.setLineWidth(1f);
		attrPhantom.setLineColor(view.plotParameters.layerColor);

		cgGraphicAttribute attrFault = new cgGraphicAttribute();
		attrFault.setLineWidth(view.plotParameters.lineThickness);
		attrFault.setLineColor(view.plotParameters.faultColor);


		// First pass: every line except faults. Faults are added in a second pass so they come
		// after all other lines in the layer's shape list.
		for (int i = 0; i < doc.getLayerCount(); i++) {

			Line layer = doc.getLayer(i);

			// faults are drawn afterwards
			if (layer.lineType == 3)
				continue;

			if (layer.getViewPointCount() == 0)
				continue;

			// Phantom types -1, 1 and 5 are not drawn when the line carries its own velocity.
			if (layer.applyLineVelocity) {
				if (layer.lineType == -1 ||
						layer.lineType == 1 ||
						layer.lineType == 5)
					continue;
			}

			double[] X = doc.getLineX(i);
			double[] Y = doc.getLineY(i);

			int np = X.length;
			// Lines with fewer than two points are skipped in this pass; the fault pass has no
			// such check.
			if (np < 2)
				continue;


			cgPolyline line = new cgPolyline(np, X, Y);

			if (layer.lineType == -1 ||
					layer.lineType == 1 ||
					layer.lineType == 5)

				line.setAttribute(attrPhantom);
			else
				line.setAttribute(attrLine);

			_layer.addShape(line);
		}

		for (int i = 0; i < doc.getLayerCount(); i++) {

			Line layer = doc.getLayer(i);

			if (layer.lineType != 3)
				continue;

			double[] X = doc.getLineX(i);
			double[] Y = doc.getLineY(i);

			cgPolyline line = new cgPolyline(X.length, X, Y);
			line.setAttribute(attrFault);

			_layer.addShape(line);
		}

	}


	/**
	 * isAdd true draws doc.points, which are in trace units, after turning x into distance. false
	 * draws doc.xArray and doc.yArray, which the document fills during edits, as they stand.
	 * Either way the line replaces the earlier one in lineLayer.
	 */
	public void drawLine(boolean isAdd) {

		lineLayer.removeAllShapes();

		// With no picked points, lineLayer is left empty.
		if (doc.points == null || doc.points.size() == 0)
			return;

		double[] X = null;
		double[] Z = null;

		if (isAdd) {
			int n = doc.points.size();

			X = new double[n];
			Z = new double[n];

			for (int i = 0; i < n; i++) {

				Point p = (Point) doc.points.get(i);

				X[i] = doc.traceMinX + doc.traceInterval * p.x;
				Z[i] = p.y;
			}

		} else {

			X = doc.xArray;
			Z = doc.yArray;
		}

		cgGraphicAttribute attrLine = new cgGraphicAttribute();
		// Pick lines are drawn at half the layer thickness in the pick colour.
		attrLine.setLineWidth(view.plotParameters.lineThickness / 2);
		attrLine.setLineColor(view.plotParameters.pickLineColor);

		cgPolyline line = new cgPolyline(X.length, X, Z);
		line.setAttribute(attrLine);

		lineLayer.addShape(line);
	}


	/**
	 * Rubber-band line for a layer being moved, drawn from the document's working arrays in the
	 * dashed style.
	 */
	private void drawTempLine() {

		tempLayer.removeAllShapes();

		double[] X = doc.xArray;
		double[] Z = doc.yArray;

		int np = X.length;

		cgPolyline line = new cgPolyline(np, X, Z);
		line.setAttribute(attrLine);

		tempLayer.addShape(line);

	}

	/**
	 * Highlights line i in solid black on tempLayer; -1 only clears the layer.
	 */
	private void drawTempLine(int i) {

		tempLayer.removeAllShapes();
		if (i == -1)
			return;

		double[] X = doc.getLineX(i);
		double[] Z = doc.getLineY(i);

		int np = X.length;

		cgPolyline line = new cgPolyline(np, X, Z);

		cgGraphicAttribute attrLine = new cgGraphicAttribute();
		attrLine.setLineWidth(view.plotParameters.lineThickness);
		attrLine.setLineColor(Color.black);

		line.setAttribute(attrLine);
		tempLayer.addShape(line);
	}

	/**
	 * Rubber band from the press anchor doc.X0, doc.Y0 to the cursor. Both x values are in trace
	 * units and are turned into distance first.
	 */
	private void drawTempLine(float x, float y) {

		tempLayer.removeAllShapes();

		float x1 = doc.traceMinX + doc.traceInterval * doc.X0;
		float y1 = doc.Y0;
		x = doc.traceMinX + doc.traceInterval * x;

		cgLine line = new cgLine(x1, y1, x, y);
		line.setAttribute(attrLine);

		tempLayer.addShape(line);
	}


	/**
	 * Adds a marker for each picked point without clearing lineLayer, so callers call
	 * drawLine(false) first to reset it.
	 */
	private void drawMasterPoint() {

		DotSymbolPainter painter = new DotSymbolPainter();

		Vector points = doc.points;

		for (int j = 0; j < points.size(); j++) {

			Point p = (Point) points.get(j);
			float x = doc.traceMinX + doc.traceInterval * p.x;

			cgSymbol symbol = new cgSymbol(x, p.y, 10, 10, 5, painter, false, true);

			symbol.setAttribute(attrLine);

			lineLayer.addShape(symbol);

		}
	}


	/**
	 * When the document reports that the phantom image must be reset, the view rebuilds it for the
	 * current layer; otherwise a plain redraw is enough.
	 */
	private void updatePhantom() {

		if (doc.resetPhantomImage(doc.layerIndex))
			view.buildPhantomImage(doc.layerIndex);

		else
			updatePlot();
	}


	/**
	 * The top layer under the point is highlighted before the view runs the panel for that layer
	 * index.
	 */
	private void runVDCUBE(float x, float y) {

		int iLayer = doc.getTopLayerIndex(x, y);

		drawTempLine(iLayer);

		view.runVDCUBE(iLayer);

	}



	/**
	 * Points that the document classes as an object are stored as an object and return false, so
	 * the caller clears the pick line. Otherwise the result of the document's addLayer_final
	 * decides, and a plot redraw follows on success.
	 */
	private boolean addLayer_final(Frame frame) {

		Vector points = doc.points;

		if (doc.isObject(points)) { // add an object

			doc.addObject(points);
			drawObject();
			return false;
		}

		if (doc.addLayer_final(frame)) {

			updatePlot();
			return true;
		} else
			return false;
	}





	/**
	 * Toggles the well columns; invalidate, validate and repaint make the change show at once.
	 */
	public void onOffWellvelocity() {

		wellVelocityLayer.setVisible(!wellVelocityLayer.isVisible());
		invalidate();
		validate();
		repaint();
	}

	/**
	 * Only shows the well layer; a layer that is already visible is left as is, with no repaint.
	 */
	public void onWellvelocityLayer() {

		if (!wellVelocityLayer.isVisible()) {

			wellVelocityLayer.setVisible(true);

			invalidate();
			validate();
			repaint();

		}
	}

	public void drawWellVelocity() {

		if (wellVelocity != null)
			drawWellVelocity(wellVelocity);
	}


	/**
	 * Each pair of consecutive points in a well becomes a filled quad half a width either side of
	 * the well path, coloured by the mean of the two velocities. The half width is the x range
	 * divided by wellVelocityWidth; for example 2000 / 100 gives 20, a column 40 wide. A width
	 * setting of 0 leaves the layer empty but still keeps the list.
	 */
	public void drawWellVelocity(ArrayList[] vList) {

		wellVelocity = vList;

		wellVelocityLayer.removeAllShapes();

		if(view.plotParameters.wellVelocityWidth == 0)
			return;

		float dx = (_xMax - _xMin) / view.plotParameters.wellVelocityWidth;

		double[] xArray = new double[4];
		double[] yArray = new double[4];

		int n = vList.length;
		for (int i = 0; i < n; i++) {

			ArrayList data = vList[i];
			int np = data.size();

			for (int j = 1; j < np; j++) {

				Point p1 = (Point) data.get(j - 1);
				Point p2 = (Point) data.get(j);

				xArray[0] = p1.x - dx;
				yArray[0] = p1.z;

				xArray[1] = p1.x + dx;
				yArray[1] = p1.z;

				xArray[2] = p2.x + dx;
				yArray[2] = p2.z;

				xArray[3] = p2.x - dx;
				yArray[3] = p2.z;

				// For example velocities of 2000 and 2400 take the colour for 2200.
				Color color = colorMap.getColor((p1.v + p2.v) / 2);

				cgGraphicAttribute attr = new cgGraphicAttribute();
				attr.setLineColor(color);
				attr.setFillColor(color);

				cgPolygon polygon = new cgPolygon(4, xArray, yArray);
				polygon.setAttribute(attr);

				wellVelocityLayer.addShape(polygon);
			}
		}
	}


	/**
	 * Hover hit test against the same columns drawn by drawWellVelocity. It returns false when the
	 * layer is hidden or the width is 0, so checkVelocity falls back to the model.
	 */
	private boolean checkWellVelocity(float x, float z) {

		if (wellVelocity == null || !wellVelocityLayer.isVisible())
			return false;

		if(view.plotParameters.wellVelocityWidth == 0)
			return false;

		x = doc.traceMinX + doc.traceInterval * x;

		String msg = null;

		float dx = (_xMax - _xMin) / view.plotParameters.wellVelocityWidth;

		int n = wellVelocity.length;

		for (int i = 0; i < n; i++) {

			ArrayList data = wellVelocity[i];
			int np = data.size();

			for (int j = 1; j < np; j++) {

				Point p1 = (Point) data.get(j - 1);
				Point p2 = (Point) data.get(j);

				// Depth is assumed to increase along a well; the first segment spanning z gives
				// the well's x at that depth by linear interpolation. For example p1 (100, 0), p2
				// (120, 200) and z = 100 give x0 = 110.
				if( p1.z <= z && z <= p2.z ) {

					float x0 = p1.x + (z - p1.z) * (p2.x-p1.x) / (p2.z - p1.z);
					if(Math.abs(x - x0) < dx ) {

						msg = " Well Velocity " + (Math.round((p1.v + p2.v) / 2));
						view.statusUpdate(x, z, msg);
						return true;

					} else {

						// not on this well, try the next one
						break;
					}
				}

			}
		}

		return false;
	}


	/**
	 * A new pick counts as a duplicate when it lies within doc.dx and doc.dz of the last picked
	 * point on both axes; only the last point is checked.
	 */
	private boolean isDuplicate(float x, float y) {

		if (doc.points == null || doc.points.size() == 0)
			return false;


		Point p = (Point) doc.points.get(doc.points.size() - 1);

		if (Math.abs(x - p.x) > doc.dx || Math.abs(y - p.y) > doc.dz)
			return false;

		return true;
	}



	/**
	 * Toggles the trace panels and refreshes the display.
	 */
	public void onOffTrace() {

		traceLayer.setVisible(!traceLayer.isVisible());

		invalidate();
		validate();
		repaint();

	}


	public void onTraceLayer() {

		if (!traceLayer.isVisible()) {

			traceLayer.setVisible(true);

			invalidate();
			validate();
			repaint();
		}
	}


	/**
	 * Redraws the last panels passed to drawTraces, if any.
	 */
	public void drawTraces() {

		if (traces != null) {

			drawTraces(rx0, rz0, rdx, rdz, traces);
		}

	}


	/**
	 * Stores the panels for later redraws, then draws them as a colour grid when the fill type is
	 * 3 or as wiggle lines otherwise. For trace type 1, one scale covers all panels: the smallest
	 * trace spacing times traceScale over the largest absolute amplitude. For example spacing 10,
	 * scale 0.5 and maximum 20 give 0.25, so a sample 8 above the trace mean is drawn 2 to the
	 * right.
	 */
	public void drawTraces(float[] rx0, float[] rz0, float[] rdx, float[] rdz, float[][][] traces) {

		this.rx0 = rx0;
		this.rz0 = rz0;
		this.rdx = rdx;
		this.rdz = rdz;
		this.traces = traces;

		if (view.plotParameters.traceFillType == 3) {

			drawTraces_grid();
			return;
		}

		int n = traces.length;

		float vmax = 0;

		if (view.plotParameters.traceType == 1) {

			float dw = Float.POSITIVE_INFINITY;

			for (int i = 0; i < n; i++) {

				int nt = traces[i].length;
				int np = traces[i][0].length;

				if (dw > rdx[i])
					dw = rdx[i];

				for (int j = 0; j < nt; j++) {

					for (int k = 0; k < np; k++) {

						float v = Math.abs(traces[i][j][k]);
						if (vmax < v)
							vmax = v;
					}
				}
			}

			vmax = dw * view.plotParameters.traceScale / vmax;
		}

		// Panels are cleared only after the scale is found and are then redrawn from scratch.
		traceLayer.removeAllShapes();

		for (int i = 0; i < n; i++) {
			drawTraces(rx0[i], rz0[i], rdx[i], rdz[i], traces[i], vmax);
		}
	}


	/**
	 * The vmax passed in is the shared scale for trace type 1 and 0 otherwise. Type 2 builds a
	 * scale from this panel's largest amplitude, and type 3 builds one per trace.
	 */
	private void drawTraces(float rx0, float rz0, float rdx, float rdz, float[][] traces, float vmax) {

		PlotParameters parms = view.plotParameters;

		int nt = traces.length;
		int np = traces[0].length;

		cgGraphicAttribute attr = new cgGraphicAttribute();

		if (parms.traceColor == null) {
			attr.setLineColor(Color.black);
			attr.setFillColor(Color.black);

		} else {
			attr.setLineColor(parms.traceColor);
			attr.setFillColor(parms.traceColor);
		}

		if (parms.traceType == 2) { // same amplitude for all traces

			for (int i = 0; i < nt; i++) {

				for (int j = 0; j < np; j++) {

					float v = Math.abs(traces[i][j]);
					if (vmax < v)
						vmax = v;
				}
			}

			vmax = rdx * parms.traceScale / vmax;
		}


		// Two extra slots let the fill polygon close back along the zero line.
		double[] xArray = new double[np + 2];
		double[] yArray = new double[np + 2];

		for (int i = 0; i < nt; i++) {

			float x = rx0 + rdx * i;

			float v0 = 0;

			for (int j = 0; j < np; j++) {
				v0 = v0 + traces[i][j];
			}

			// Each trace is drawn about its own mean, so a constant offset does not push the
			// wiggle off its x position.
			v0 = v0 / (float) np;

			if (parms.traceType == 3) { // each trace has its max amplitude

				vmax = 0;
				for (int j = 0; j < np; j++) {

					float v = Math.abs(traces[i][j]);
					if (vmax < v)
						vmax = v;
				}

				vmax = rdx * parms.traceScale / vmax;
			}

			for (int j = 0; j < np; j++) {

				xArray[j] = x + (traces[i][j] - v0) * vmax;
				yArray[j] = rz0 + rdz * j;

			}

			cgPolyline polyline = new cgPolyline(np, xArray, yArray);
			polyline.setAttribute(attr);
			traceLayer.addShape(polyline);

			// Fill type 1 clamps samples left of the trace to x, filling the right-hand lobes;
			// type 2 clamps samples right of it, filling the left-hand lobes. The two added points
			// run back up the trace line at the last and first depths to close the polygon.
			if (parms.traceFillType != 0) {

				for (int j = 0; j < np; j++) {

					if (parms.traceFillType == 1) {

						if (xArray[j] < x)
							xArray[j] = x;

					} else if (parms.traceFillType == 2) {

						if (xArray[j] > x)
							xArray[j] = x;
					}
				}

				xArray[np] = x;
				yArray[np] = yArray[np - 1];

				xArray[np + 1] = x;
				yArray[np + 1] = yArray[0];

				cgPolygon polygon = new cgPolygon(np + 2, xArray, yArray);
				polygon.setAttribute(attr);
				traceLayer.addShape(polygon);
			}
		}
	}


	/**
	 * For trace type 1 the global minimum and maximum over all panels are passed on as colour
	 * limits; other types pass infinities, which drawTraces_grid does not use.
	 */
	private void drawTraces_grid() {

		int n = traces.length;

		float vmin = Float.POSITIVE_INFINITY;
		float vmax = Float.NEGATIVE_INFINITY;

		if (view.plotParameters.traceType == 1) {

			for (int i = 0; i < n; i++) {
				int nt = traces[i].length;
				int np = traces[i][0].length;

				for (int j = 0; j < nt; j++) {

					for (int k = 0; k < np; k++) {

						float v = traces[i][j][k];
						if (vmin > v)
							vmin = v;

						if (vmax < v)
							vmax = v;
					}
				}
			}
		}

		traceLayer.removeAllShapes();

		for (int i = 0; i < n; i++) {
			drawTraces_grid(rx0[i], rz0[i], rdx[i], rdz[i], traces[i], vmin, vmax);
		}
	}


	private void drawTraces_grid(float rx0, float rz0, float rdx, float rdz, float[][] traces, float vmin, float vmax) {

		PlotParameters parms = view.plotParameters;

		int nt = traces.length;
		int np = traces[0].length;

		float[][] data0 = (float[][]) null;

		// Type 3 rescales each trace to a percentage of its largest absolute value, e.g. with max
		// 50 a sample of -25 becomes -50. An all-zero trace stays 0.
		if (parms.traceType == 3) { // each trace has its max amplitude

			data0 = new float[nt][np];

			for (int j = 0; j < nt; j++) {

				float max = 0;
				for (int k = 0; k < np; k++) {

					if (max < Math.abs(traces[j][k]))
						max = Math.abs(traces[j][k]);
				}

				for (int k = 0; k < np; k++) {
					data0[j][k] = (max == 0) ? 0 : 100 * traces[j][k] / max;
				}
			}

		} else
			data0 = traces;

		// The grid has at least 400 cells each way, so small panels are interpolated up. For
		// example 50 traces give nx = 400 and a step rxx = 49 / 399, and the last column maps onto
		// trace 49 exactly.
		int nx = Math.max(400, nt);
		int ny = Math.max(400, np);

		float[][] data = new float[nx][ny];

		float rxx = (float) (nt - 1) / (nx - 1);
		float ryy = (float) (np - 1) / (ny - 1);

		// bilinear resampling onto the image grid
		for (int j = 0; j < nx; j++) {

			float xx = rxx * j;
			int ix1 = (int) xx;
			int ix2 = ix1 + 1;
			// Neighbour indices are clamped at the last trace or sample, so the final row and
			// column reuse the edge value.
			if (ix2 >= nt)
				ix2 = nt - 1;

			xx = xx - ix1;

			for (int k = 0; k < ny; k++) {

				float yy = ryy * k;
				int iy1 = (int) yy;
				int iy2 = iy1 + 1;
				if (iy2 >= np)
					iy2 = np - 1;

				yy = yy - iy1;

				float z1 = data0[ix1][iy1];
				float z2 = data0[ix2][iy1];
				float z3 = data0[ix2][iy2];
				float z4 = data0[ix1][iy2];

				data[j][k] = (1 - xx) * (1 - yy) * z1 +
						xx * (1 - yy) * z2 +
						xx * yy * z3 +
						(1 - xx) * yy * z4;
			}
		}

		// The plot's colour bar is used unless the trace colour map differs from the view's colour
		// model; in that case a new bar spanning 0 to 100 is built.
		Color[] color = colorMap.getColors();

		if (parms.traceColorMap != view.colorModel) {
			ColorBarPlot theColorBar = new ColorBarPlot(parms.traceColorMap, 0f, 100f);
			color = theColorBar.getColors();
		}

		float xMin = rx0;
		float zMin = rz0;
		// The image spans from the first to the last trace and sample centres.
		float xMax = xMin + rdx * (nt - 1);
		float zMax = zMin + rdz * (np - 1);

		// Only trace type 1 passes explicit value limits, so all panels share one colour scale.
		if (parms.traceType == 1) {

			CreateImage createImage = new CreateImage(traceLayer, color, data,
					xMin, zMin, xMax, zMax, vmin, vmax);
		} else {

			CreateImage createImage = new CreateImage(traceLayer, color, data,
					xMin, zMin, xMax, zMax);
		}
	}


	/**
	 * Turns a mouse x into trace-index units. The pixel plus scroll offset maps linearly over the
	 * x range, then the trace origin and interval are removed. For example a range of 0 to 1000
	 * over 500 pixels and pixel 250 give 500; with origin 0 and interval 25 that is trace 20.
	 */
	private float getX(MouseEvent me) {

		int mx = me.getX() + _plotView.getViewPosition().x;

		Dimension d = _plotView.getLimits();

		float xV = _xMin + (_xMax - _xMin) * mx / (float) d.getWidth();
		xV = (xV - doc.traceMinX) / doc.traceInterval;

		return xV;
	}


	/**
	 * Depth maps linearly from pixel to the z range with no further conversion.
	 */
	private float getZ(MouseEvent me) {

		int my = me.getY() + _plotView.getViewPosition().y;

		Dimension d = _plotView.getLimits();
		float zV = _zMin + (_zMax - _zMin) * my / (float) d.getHeight();

		return zV;
	}


	//-----------------------------  mouse ---------------------------------

	@Override
	public void mouseMoved(MouseEvent me) {

		// Hover reports the velocity under the cursor in the status bar.
		if (_plotView == null)
			return;

		float xV = getX(me);
		float zV = getZ(me);

		checkVelocity(xV, zV);
	}

	/**
	 * A click without a drag is handled here, since mouseReleased ignores it. Pick types 13, 14
	 * and 11 use a single point (nPoint 1), while a drag through mouseReleased uses two. The
	 * equality test on modifiers means the right button with no other modifier held.
	 */
	@Override
	public void mouseClicked(MouseEvent me) {

		float xV = getX(me);
		float zV = getZ(me);

		if (doc.pickType == 0) {

			if (me.getModifiers() == InputEvent.BUTTON3_MASK) {

				fit(true);
				return;
			}

			getLayerinformation(xV, zV);

		} else if (doc.pickType == 13) {

			// An object phantom handled by the view ends the click before any layer phantom is
			// made.
			if (view.buildObjectPhantomImage(xV, zV))
				return;


			doc.nPoint = 1;
			Frame frame = JOptionPane.getFrameForComponent(view);

			if (doc.createPhantom(xV, zV, frame)) {

				view.buildPhantomImage();
			}

		} else if (doc.pickType == 14) {

			if (view.deleteObjectPhantomImage(xV, zV))
				return;

			doc.nPoint = 1;

			if (doc.deletePhantom(xV, zV)) {

				view.initModel(xV, zV);
			}

		} else if (doc.pickType == 11) {

			doc.nPoint = 1;
			view.smoothModel(xV, zV);

		}


	}

	/**
	 * Each press resets isDragged, so a later release counts only if a drag event came between
	 * them.
	 */
	@Override
	public void mousePressed(MouseEvent me) {

		isDragged = false;

		float xV = getX(me);
		float zV = getZ(me);

		if (doc.pickType == 0) {

			// In view mode a plain left press starts a zoom rectangle, with x turned into
			// distance.
			if (me.getModifiers() == InputEvent.BUTTON1_MASK) {

				xV = doc.traceMinX + doc.traceInterval * xV;
				initRectangle(xV, zV);
			}

			return;
		}


		if (view.displayType == 4) {

			if (doc.pickType == 18) {

				runVDCUBE(xV, zV);
				return;
			}
		}

		// start point of a dragged line
		if (doc.pickType == 13 || doc.pickType == 14 || doc.pickType == 11)  {

			// Stores the anchor for the rubber band and for the two-point action run on release.
			doc.X0 = xV;
			doc.Y0 = zV;
			return;

		} else if (doc.pickType == 3) {

			// A result of 1, or any delete while velocity shifting is on, needs only a redraw; 2
			// means a modelled layer was removed and the model is rebuilt at the point.
			int r = doc.deleteLayer(xV, zV);

			if (r == 1 || view.vdcubedoc.shiftVelocity) // delete pregiven Layer
				updatePlot();

			else if (r == 2) { // delete modeled Layer

				view.initModel(xV, zV);
			}

			return;

		} else if (doc.pickType == 4) {

			if (doc.moveLayer_init(xV, zV))
				drawLine(false);

			return;
		}

		if (doc.pickType == 10) {

			// A layer under the point is smoothed first; only when none is found does an object
			// get smoothed.
			if (doc.smoothLayer(xV, zV)) {

				updatePhantom();

			} else if( doc.smoothObject(xV, zV)) {

				updatePlot();
			}


			return;
		}

		if (doc.pickType == 12) {

			view.smoothModel_phantom(xV, zV);
			return;

		}


		// edit points of a line
		if (doc.pickType == 6 || doc.pickType == 5 ||
				doc.pickType == 7 ) {

			// The first press picks the line to edit. Later presses act on it: a right press
			// finishes the edit, and otherwise the pick type moves (6), adds (5) or deletes (7) a
			// point.
			if (!doc.lineActive) {

				if (doc.activePoint(xV, zV)) {

					drawLine(false);
					drawMasterPoint();
				}

			} else {

				if (me.getModifiers() == InputEvent.BUTTON3_MASK) {

					doc.point_final(true);
					updatePhantom();

				} else if (doc.pickType == 6) {

					doc.movePoint_init(xV, zV);

				} else if (doc.pickType == 5) {

					if (doc.addPoint(xV, zV)) {

						drawLine(false);
						drawMasterPoint();
					}

				} else if (doc.pickType == 7) {

					if (doc.deletePoint(xV, zV)) {

						drawLine(false);
						drawMasterPoint();
					}
				}
			}

			return;

		}

		if (doc.pickType == 16) {

			view.displaySEGY(xV,zV);
			return;

		} else if (doc.pickType == 17) {

			view.setSegyVelocity(xV,zV);
			return;

		} else if (doc.pickType == 1 || doc.pickType == 15) {

			// Focus goes to the view, and a plain right press finishes the pick while a left press
			// adds a point.
			view.requestFocus();

			if (me.getModifiers() == InputEvent.BUTTON3_MASK) {

				Frame frame = JOptionPane.getFrameForComponent(view);

				// flat line: complete it across the whole model
				if(doc.pickType == 1) {

					// For a flat line, no points prompts for a depth and adds two points just
					// inside both model edges; one point is extended to both edges at its depth.
					// An empty, cancelled or unparsable entry abandons the pick with nothing
					// added.
					int np = doc.points.size();
					if(np == 0) {

						String str = JOptionPane.showInputDialog(frame, "Flat Line Depth: ");
						if(str == null || str.length() == 0)
							return;

						float y = 0f;

						try {
							y = Float.parseFloat(str);
						} catch (Exception e) {
							return;
						}

						doc.points.add(new Point(doc.xMin + doc.dx, y));
						doc.points.add(new Point(doc.xMax - doc.dx, y));

					} else if(np == 1) {

						Point p = (Point)doc.points.get(0);

						doc.points.insertElementAt(new Point(doc.xMin + doc.dx, p.y), 0);
						doc.points.add(new Point(doc.xMax - doc.dx, p.y));
					}

				}

				// If no layer was added, the pick line is cleared.
				if (!addLayer_final(frame)) {
					clearLine();
				}

			} else {

				// A point too close to the last pick is ignored, so repeated clicks on one spot
				// add nothing.
				if (!isDuplicate(xV, zV)) {

					doc.addLayer(xV, zV);
					drawLine(true);
				}
			}

			return;
		}
	}


	@Override
	public void mouseDragged(MouseEvent me) {

		// Marks the gesture as a drag so mouseReleased will act on it.
		isDragged = true;

		float xV = getX(me);
		float zV = getZ(me);

		if (doc.pickType == 0) {

			xV = doc.traceMinX + doc.traceInterval * xV;
			drawRectangle(xV, zV);
			return;
		}

		if (doc.pickType == 4) {

			// The temporary line is redrawn only when the document accepts the move.
			if (doc.moveLayer_moving(xV, zV))
				drawTempLine();

			return;

		} else if (doc.pickType == 6) {

			if (doc.movePoint_moving(xV, zV))
				drawTempLine(xV, zV);


			return;

		} else if ((doc.pickType == 13) ||
				(doc.pickType == 14) || (doc.pickType == 11) ) {

			drawTempLine(xV, zV);
			return;
		}

	}


	@Override
	public void mouseReleased(MouseEvent me) {

		float xV = getX(me);
		float zV = getZ(me);

		// Releases after a plain click are ignored; mouseClicked handles those.
		if (!isDragged)
			return;

		isDragged = false;

		// Move actions are finished only if the document accepts the final position; layer moves
		// may rebuild the phantom image.
		if (doc.pickType == 4) {

			if (doc.moveLayer_final(xV, zV)) {

				updatePhantom();
			}

			return;

		} else if (doc.pickType == 6) {

			if (doc.movePoint_final(xV, zV)) {

				drawLine(false);
				drawMasterPoint();
			}

			return;

		} else if (doc.pickType == 0) {

			// Zoom ends by scaling to the dragged rectangle, with x in distance units.
			xV = doc.traceMinX + doc.traceInterval * xV;
			scaleRectangle(xV, zV);
		}

		// Pick types 13, 14 and 11 clear the rubber band and run their two-point form from the
		// press anchor to the release point.
		if (doc.pickType == 13) {

			tempLayer.removeAllShapes();

			doc.nPoint = 2;

			Frame frame = JOptionPane.getFrameForComponent(view);

			if (doc.createPhantom(xV, zV, frame)) {

				view.buildPhantomImage();
			}
		}

		if (doc.pickType == 14) {

			tempLayer.removeAllShapes();

			doc.nPoint = 2;

			if (doc.deletePhantom(xV, zV)) {

				view.initModel(xV, zV);
			}
		}

		if (doc.pickType == 11) {

			tempLayer.removeAllShapes();

			doc.nPoint = 2;

			view.smoothModel(xV, zV);

		}
	}

	@Override
	public void mouseEntered(MouseEvent me) {

	}

	@Override
	public void mouseExited(MouseEvent me) {

	}

	//----------------------------------------------------------------------------------

}
