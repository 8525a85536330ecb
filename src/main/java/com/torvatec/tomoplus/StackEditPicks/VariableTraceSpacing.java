package com.torvatec.tomoplus.StackEditPicks;

import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;
import com.quavilio.jgeo.seismic.data.cgDataFormat;
import com.quavilio.jgeo.seismic.data.cgHeaderFieldDesc;
import com.quavilio.jgeo.seismic.data.cgHeaderFormat;
import com.quavilio.jgeo.seismic.data.cgSeismicReader;
import com.quavilio.jgeo.seismic.data.cgTraceData;
import com.quavilio.jgeo.seismic.data.cgTraceMetaData;
import com.quavilio.jgeo.seismic.memory.cgMemoryDataSource;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;
import com.quavilio.jgeo.seismic.pipeline.cgPipeline;
import com.quavilio.jgeo.seismic.pipeline.cgSeismicPipeline;
import com.quavilio.jgeo.seismic.pipeline.cgVSSeismicPipeline;
import com.quavilio.jgeo.seismic.pipeline.cgVSTraceRasterizerData;
import com.quavilio.jgeo.seismic.segy.cgSegyReader;
import com.quavilio.jgeo.seismic.view.cgBaseSeismicView;
import com.quavilio.jgeo.seismic.view.cgSeismicImage;
import com.quavilio.jgeo.seismic.view.cgSeismicPlot;
import com.quavilio.jgeo.seismic.view.cgSeismicTransformation;
import com.quavilio.jgeo.seismic.view.cgSeismicView;
import com.quavilio.jgeo.seismic.view.cgVSSeismicView;
import com.quavilio.util.GetToolkitInfo;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.filechooser.FileFilter;

/**
 * Shows one SEG-Y file either at fixed trace spacing or at variable spacing set by _positions.
 * Zoom and direction changes are applied to both plots so they stay in step.
 */
public class VariableTraceSpacing extends JFrame
{
	// Model Space parameters
	private static final double		MODEL_X			=	0.0;		
	private static final double		MODEL_Y			=	0.0;		
	private static final double		CLIPPING_SIZE	= 	100.0;
	
	
	// Default plot parameters
	private static final int		DEFAULT_TRACE_NUM 			= 50;			// Number of traces to read into memory
	private static final double		DEFAULT_TRACES_PER_INCH		= 8;			// Persistent trace spacing
	private static final double 	DEFAULT_INCHES_PER_SECOND	= 2.25;			// Persistent sample spacing

	/**
	 * Matches the value used by the "Left to Right" menu item.
	 */
	private static final int		DEFAULT_DIRECTION	=	1;				// Left to right
	
	// Plot types
	private static final int	REGULAR_PLOT	=	0;
	private static final int	VS_PLOT			=	1;
	
	private static final int	DEFAULT_PLOT_TYPE = REGULAR_PLOT;
	
	private int					_plotType		= 	REGULAR_PLOT;
	private cgSeismicPlot		_plot			= 	null;
	private cgSeismicPlot		_plotReg		=	null;
	private cgSeismicPlot		_plotVS			= 	null;
	private cgBaseSeismicView	_view			= 	null;
	private cgSeismicView		_viewReg		=	null;
	private cgVSSeismicView		_viewVS			= 	null;
	
	private cgSeismicPipeline	_pipelineReg;
	private cgVSSeismicPipeline	_pipelineVS;
	private cgSeismicReader		_seismicReader;

	private double		_defaultPrimaryKeyStart;
	private double		_defaultPrimaryKeyEnd;
	private double		_defaultPrimaryKeyStep;
		
	// Variables to hold the zoom reference scales
	private double	_origTraceScaleReg;
	private double	_origSampleScaleReg;
	
	private double	_origTraceScaleVS;
	private double	_origSampleScaleVS;
	
	private double[]	_positions;
	
	
	public VariableTraceSpacing (String title)
	{
		super(title);
		
		createMenu();
		
		// Create default seismic plots
		
		String	fname = "C:\\tmp\\test.sgy";
		createSeismicPlots(fname);

		setSize(700, 600);
		setVisible(true);
		// Closing the window ends the process, as the Exit menu item does.
		addWindowListener(
			new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					System.exit(0);
				}
			}
		);
	}
	
	public static void main(String[] args)
	{
		new VariableTraceSpacing("Variable Trace Spacing");
	}
	
	
	
	/**
	 * The data source must be built before either plot: building it fills _positions, which the
	 * variable-spacing plot needs for its model extent and rasterizer data. Both plots share one
	 * memory reader.
	 */
	private void createSeismicPlots(String	segyFile)
	{
		// Create a memory data source with the fields from the SEGY
		
		cgMemoryDataSource	dataSource = createMemoryDataSourceFromSEGY(segyFile);
		cgMemoryReader		reader = new cgMemoryReader(dataSource);
		
		// Fixed (regular) trace spacing
		
		createFixedSpacingSeismicPlot(reader);
		
		// Variable trace spacing
		
		createVariableSpacingSeismicPlot(reader);
		
		// Set the default active plot
		
		setPlotType(VS_PLOT);
		
	}
	
	
	private void createFixedSpacingSeismicPlot(cgSeismicReader	reader)
	{
		// Create Fixed trace spacing plot
	
		_pipelineReg = new cgSeismicPipeline(reader);
		_pipelineReg.getTraceNormalization().setScale(0.25f);
		_pipelineReg.getTraceRasterizer().setClippingValue(4.0f);

	
		// Create the View with routines for the View Transformation
	
		_viewReg = new cgSeismicView(_pipelineReg);
	
		// Set the initial View to the actual extents of the data
	
		cgSeismicTransformation transformation = new cgSeismicTransformation(
				DEFAULT_TRACES_PER_INCH,
				0,
				_pipelineReg.getSeismicReader().getMetaData().getDeltaTrace(),
				DEFAULT_INCHES_PER_SECOND,
				2,
				_pipelineReg.getSeismicReader().getMetaData().getSampleRate());
	
		// Save the Reference Scales
		_origTraceScaleReg  = transformation.getScaleX();
		_origSampleScaleReg = transformation.getScaleY();
		
		// The scales above are captured before any zoom. ZoomReset divides them by the current
		// scales to get the factor that returns to this view.
		_viewReg.setTransformation(transformation);
		
		// Create the Plot
		
		_plotReg = new cgSeismicPlot(_viewReg, 5, 0, 0, 0);
	}
	
	
	private void createVariableSpacingSeismicPlot(cgSeismicReader	reader)
	{
		// Variable spacing (VS) seismic plot
		
		_pipelineVS = new cgVSSeismicPipeline(reader);
		// Same normalization and clipping as the fixed-spacing pipeline, so both plots render
		// amplitudes alike.
		_pipelineVS.getTraceNormalization().setScale(0.25f);
		_pipelineVS.getTraceRasterizer().setClippingValue(4.0f);
		
		// Set the initial view to be 0.5 x screen width
		
		Dimension	scrDim = GetToolkitInfo.getScreenSize();
		// The trace model extent below rounds the last position up to a multiple of 1000. With
		// generatePositionArray2 and 50 traces, the last position is 100 + (1 + … + 49) = 1325,
		// which gives 2000.
		int			pixelsPerInch = GetToolkitInfo.getScreenResolution();
		
		// initial model space for trace dimension is from 0 to max trace position
		
		int	modelTraceEnd = (int )(Math.ceil(_positions[_positions.length - 1] / 1000) * 1000);
		
		// The sample axis of the model rectangle runs from the reader's bottom limit to its top
		// limit. The device height is derived from the top limit: for 2.0 at 96 pixels per inch,
		// the height is 2.0 × 2.25 × 96 = 432 pixels.
		double	modelSampleStart = _pipelineVS.getSeismicReader().getModelLimits().getBottom();
		double	modelSampleEnd = _pipelineVS.getSeismicReader().getModelLimits().getTop();
		
		cgRect	modelSpaceVS = new cgRect(0, modelSampleStart, modelTraceEnd, modelSampleEnd);
		
		cgRect	deviceSpaceVS = new cgRect(0, 0, scrDim.width * 0.5, 
							modelSampleEnd * DEFAULT_INCHES_PER_SECOND * pixelsPerInch);
		
		// Left & Down (e.g. no invert in x or y) - gets the natural orientation

		cgTransformation	trVS = new cgTransformation(modelSpaceVS, deviceSpaceVS, false, false);

		// Save the Reference Scales
		_origTraceScaleVS  = trVS.getScaleX();
		_origSampleScaleVS = trVS.getScaleY();
		
		// Create the appropriate rasterizer data object for variable trace spacing
		
		cgVSTraceRasterizerData	vstrd = new cgVSTraceRasterizerData(_positions, modelSpaceVS, CLIPPING_SIZE);
		
		// Create the View with routines for the View Transformation
		
		_viewVS = new cgVSSeismicView(_pipelineVS, vstrd);
		
		// Set the View Transformation
		
		_viewVS.setTransformation(trVS);
		
		// Create the Plot
		
		_plotVS = new cgSeismicPlot(_viewVS, 5, 0, 0, 0);
		
		/*
		 * Apply the following to add the TraceID attribute to the variable spacing plot.
		 * 
		 * 	- Find the TraceID attribute as available to the plot
		 * 	- Add the attribute to the plot
		 */
	
		cgHeaderFieldDesc			traceIdDesc = null;
		// The raw list holds cgHeaderFieldDesc entries. If no TraceID entry is found, no trace
		// axis is added.
		List 						availableHeaders = _plotVS.getAvailable();
	
		// Find the TraceID field (identifier -1)
		Iterator iterator = availableHeaders.iterator();
		while (iterator.hasNext())
		{
			cgHeaderFieldDesc desc = (cgHeaderFieldDesc) iterator.next();
			if (desc.getIdentifier() == -1)
			{
				traceIdDesc = desc;
				break;
			}
		}
		if (traceIdDesc != null)
			_plotVS.addTraceAxis(traceIdDesc, 10, true);

	}
	
		
	private cgMemoryDataSource	createMemoryDataSourceFromSEGY(String	segyFile)
	{
		// Create a SEGY reader
		
		cgSegyReader reader = null;
		
		
		try
		{
			// Any failure to open the file ends the process with status 1, so reader is never null
			// past this block.
			reader = new cgSegyReader(segyFile);
		} catch (Exception e)
		{
			System.out.println("Error: " + e.getMessage());
			System.exit(1);
		}
		
		// Need to access the individual trace meta data fields
		
		int		traceNum = reader.getMetaData().getNumberOfTraces();
		
		// Only the first 50 traces are loaded. The memory data source, the header arrays and
		// _positions are all sized by this capped count.
		if (traceNum > DEFAULT_TRACE_NUM)
			traceNum = DEFAULT_TRACE_NUM;
		
		int		sampleNum = reader.getMetaData().getSamplesPerTrace();
		double	sampleRate = reader.getMetaData().getSampleRate();
		
		// Get the Trace Header Fields (for an array of data parse once, then use)
		
		cgDataFormat			dataFormat = reader.getDataFormat();
		List<cgHeaderFormat>	fmtList = dataFormat.getTraceHeaderFormats();
		// Only the first trace header format is used. An empty format list makes get(0) throw.
		cgHeaderFormat			traceHeader = fmtList.get(0);
		List<cgHeaderFieldDesc>	headerFlds = traceHeader.getHeaderFields();
		int						fieldsNum = headerFlds.size();
		
		cgMemoryDataSource	dataSource = new cgMemoryDataSource(traceNum, sampleNum, fieldsNum);
		dataSource.setSampleRate(sampleRate);
		
		/*
		 * Save the individual trace data
		 */
		
		cgTraceData		data = new cgTraceData();
		
		for (int i = 0; i < traceNum; ++i)
		{
			// The same cgTraceData object is filled for every trace, so each trace's samples are
			// copied into their own array before being stored.
			reader.process(i, null, data);
			
			// Make a local copy of the trace samples
			
			float[] src = data.getSamples();
			float[] dst = new float[src.length];
			System.arraycopy(src, 0, dst, 0, src.length);
			dataSource.getTraceData(i).setSamples(dst);
		}
		
		/*
		 * Save the individual Trace Meta Data Fields
		 */

		cgTraceMetaData		traceMeta = null;
		cgHeaderFieldDesc	fldDesc = null;

		// Collect the header values per field
		
		double[][]	headerValues = new double[fieldsNum][traceNum];

		// Header values are gathered field-major ([field][trace]) so each field's whole column can
		// be passed to setFieldData in one call.
		for (int i = 0; i < traceNum; ++i)
		{
			traceMeta = reader.getTraceMetaData(i);

			// Cycle through each field for a given trace
			
			for (int j = 0; j < fieldsNum; ++j)
			{
				fldDesc = headerFlds.get(j);
				
				headerValues[j][i] = traceMeta.getFieldAsDouble(fldDesc.getIdentifier());
			}
		}

		// Now save the field data to the object

		for (int j = 0; j < fieldsNum; ++j)
		{
			fldDesc = headerFlds.get(j);
			
			dataSource.getTraceHeaderField(j).setName(fldDesc.getName());
			dataSource.getTraceHeaderField(j).setType(fldDesc.getType());
			dataSource.getTraceHeaderField(j).setKeyType(fldDesc.getKeyType());
			dataSource.getTraceHeaderField(j).setAnnStepTraceRelative(fldDesc.isAnnStepTraceRelative());

			// Now copy the individual data values
			
			dataSource.getTraceHeaderField(j).setFieldData(headerValues[j]);
		}
		
		// initial generation of an array containing position along the profile
		
		_positions = generatePositionArray2(traceNum);
		
		
		return dataSource;
	}
	
	
	/**
	 * Gaps are random in [0, 100), so positions never decrease and repeats are possible. traceNum
	 * must be at least 1.
	 */
	private double[]	generatePositionArray(int	traceNum)
	{
		// initial generation of an array containing position along the profile
		// just randomly spacing traces
		
		double[]	positions = new double[traceNum];
		
		positions[0] = 100;
		
		for (int i = 1; i < positions.length; ++i)
			positions[i] = positions[i-1] + 100 * Math.random(); 
		
		return positions;
	}
	
	
	/**
	 * Positions start at 100, and the gap before trace i is i: 100, 101, 103, 106, 110, and so on.
	 * The array is strictly increasing. traceNum must be at least 1, or positions[0] throws.
	 */
	private double[]	generatePositionArray2(int	traceNum)
	{
		// Spacing between traces grows by one with each trace
		
		double[]	positions = new double[traceNum];
		
		positions[0] = 100;
		
		for (int i = 1; i < positions.length; ++i)
			positions[i] = positions[i-1] + i; 
		
		return positions;
	}
	
	
	/**
	 * Creates the menu bar for the plot demo.
	 */
	private void createMenu()
	{
		JMenuBar menubar = new JMenuBar();
		
		/*
		 * ------------------------------------------------------------------
		 * File Menu
		 * ------------------------------------------------------------------
		 */
	
		JMenu	file_menu = new JMenu("File");
		JMenuItem open = new JMenuItem("Open...");
		JMenuItem exit = new JMenuItem("Exit");
	
		file_menu.add(open);
		file_menu.addSeparator();
		file_menu.add(exit);
	
		open.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				openFile();
			}
		});
	
		exit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				System.exit(0);
			}
		});
	
		/*
		 * ------------------------------------------------------------------
		 * Zoom Menu
		 * ------------------------------------------------------------------
		 */
	
		JMenu	zoom_menu = new JMenu("Zoom");
		JMenuItem zoom_in_dev = new JMenuItem("Zoom In (Device Space)");
		JMenuItem zoom_out_dev = new JMenuItem("Zoom Out (Device Space)");
		
		zoom_menu.add(zoom_in_dev);
		zoom_menu.add(zoom_out_dev);
		zoom_in_dev.addActionListener(new ZoomAtPointDev(2.0));
		zoom_out_dev.addActionListener(new ZoomAtPointDev(0.5));
		
		JMenuItem zoom_in_mod = new JMenuItem("Zoom In (Model Space)");
		JMenuItem zoom_out_mod = new JMenuItem("Zoom Out (Model Space)");
		
		zoom_menu.add(zoom_in_mod);
		zoom_menu.add(zoom_out_mod);
		zoom_in_mod.addActionListener(new ZoomAtPointModel(2.0));
		zoom_out_mod.addActionListener(new ZoomAtPointModel(0.5));
		
		JMenuItem zoom_reset = new JMenuItem("Zoom Reset");
		zoom_reset.addActionListener(this.new ZoomReset());
		zoom_menu.add(zoom_reset);
	
		/*
		 * ------------------------------------------------------------------
		 * Direction Menu
		 * ------------------------------------------------------------------
		 */
	
		JMenu	direct_menu = new JMenu("Direction");
		JMenuItem l2r = new JMenuItem("Left to Right");
		JMenuItem r2l = new JMenuItem("Right to Left");
		JMenuItem t2b = new JMenuItem("Top to Bottom");
		direct_menu.add(l2r);
		direct_menu.add(r2l);
		direct_menu.add(t2b);
	
		// The direction codes 1, 2 and 4 are passed through to setDirection unchanged.
		l2r.addActionListener(new SetDirectionListener(1));
		r2l.addActionListener(new SetDirectionListener(2));
		t2b.addActionListener(new SetDirectionListener(4));
	
		/*
		 * ------------------------------------------------------------------
		 * Plot Type Menu
		 * ------------------------------------------------------------------
		 */
	
		JMenu	plottype = new JMenu("Plot Type");
		JMenuItem reg = new JMenuItem("Regular");
		JMenuItem vs = new JMenuItem("Variable spacing");
	
		plottype.add(reg);
		plottype.add(vs);
	
		reg.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				setPlotType(REGULAR_PLOT);
			}
		});
	
		vs.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				setPlotType(VS_PLOT);
			}
		});
	
	
		menubar.add(file_menu);
		menubar.add(zoom_menu);
		menubar.add(direct_menu);
		menubar.add(plottype);
	
		setJMenuBar(menubar);
	}
	
	/**
	 * Event handler for the item Open in the file menu.
	 */
	
	void openFile () 
	{
		String title = "Open File";
		
		// Without the SeismicViewer.dataPath property, the chooser starts in the working
		// directory.
		String dataPath = System.getProperty("SeismicViewer.dataPath");
		
		if (dataPath == null)
			dataPath = ".";
		
		JFileChooser fileChooser = new JFileChooser(dataPath);
		
		fileChooser.setDialogTitle(title);
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.addChoosableFileFilter(new SegyFileFilter());
		
		//Show it.
		int     val = fileChooser.showOpenDialog(this);
		
		if (val == JFileChooser.APPROVE_OPTION)
		{
			boolean properType = false;
			
			// createSeismicPlots replaces every plot, view and reference scale. When it then calls
			// setPlotType, _plot and _view still refer to the previous plots, so the old direction
			// is kept and the old plot is removed. The variable-spacing plot always becomes
			// active.
			String path = fileChooser.getSelectedFile().getAbsolutePath();
			
			// Create new seismic plots from the segy file
			
			createSeismicPlots(path);
		}
	}
	
	/*
	 * ****************************************************************************
	 * ****************************************************************************
	 *  REGULAR OR VARIABLE SPACING SEISMIC PLOT METHODS
	 * ****************************************************************************
	 * ****************************************************************************
	 */


	/**
	 * Changes the type of seismic plot
	 */
	
	private void setPlotType (int type)
	{
		// The direction is taken from the outgoing view so it carries over to the incoming one. On
		// the first call there is no plot yet, so the default left-to-right value applies.
		int	direction = DEFAULT_DIRECTION;
		
		if (_plot != null)
		{
			// The old plot is removed before the new one is added, so the content pane holds only
			// one plot.
			getContentPane().remove(_plot);
			direction = _view.getDirection();
		}

		switch (type) 
		{
			case VS_PLOT:
				_view = _viewVS;
				_plot = _plotVS;
				break;
			default:
				_view = _viewReg;
				_plot = _plotReg;
				break;
		}

		_plotType = type;
		
		_view.setDirection(direction);
		
		getContentPane().add(_plot);
		_plot.repaint();
		setVisible(true);
	}

	
	/*
	 * ----------------------------------------------------------------------------
	 * Inner class for zoom in explicit Device Space.
	 * ----------------------------------------------------------------------------
	 */
	
	private class ZoomAtPointDev implements ActionListener 
	{
		private double _scale;
		public ZoomAtPointDev(double scale) 
		{
			_scale = scale;
		}

		/**
		 * The center is taken from the active view only but applied to both plots. The hidden plot
		 * therefore zooms about the active view's pixel center, which keeps the two zoom levels in
		 * step when switching plot types.
		 */
		public void actionPerformed(ActionEvent event) 
		{
			// Zoom At the view center
			
			int	x = _view.getSize().width / 2;
			int	y = _view.getSize().height / 2;
			
			// Regular Plot
			_plotReg.scaleTo(x, y, _scale, _scale, true);
			
			// VS Plot
			_plotVS.scaleTo(x, y, _scale, _scale, true);
			
			_plot.repaint();
		}
	}

	/*
	 * ----------------------------------------------------------------------------
	 * Inner class for zoom in explicit Model Space.
	 * ----------------------------------------------------------------------------
	 */
	
	private class ZoomAtPointModel implements ActionListener 
	{
		private double	_scale;
		
		public ZoomAtPointModel(double scale) 
		{
			_scale = scale;
		}

		/**
		 * Unlike the device-space zoom, each plot here zooms about the center of its own visible
		 * model area.
		 */
		public void actionPerformed(ActionEvent event) 
		{
			cgRect modelLim = null;
			
			// Regular Plot - Zoom at View Center
			
			modelLim = _viewReg.getViewModelLimits();
			double	x = modelLim.getCenterX();
			double	y = modelLim.getCenterY();
			
			_plotReg.scaleTo(x, y, _scale, _scale);

			// VS Plot - Zoom at View Center
			
			modelLim = _viewVS.getViewModelLimits();
			x = modelLim.getCenterX();
			y = modelLim.getCenterY();
			
			_plotVS.scaleTo(x, y, _scale, _scale);

			_plot.repaint();
		}
	}

	
	/*
	 * ----------------------------------------------------------------------------
	 * Inner class for zoom reset listener to controls
	 * ----------------------------------------------------------------------------
	 */
	private class ZoomReset implements ActionListener
	{
		public ZoomReset()
		{
		}
	
		public void actionPerformed(ActionEvent event)
		{
			// Reset the Reg Plot
			
			resetZoom(_origTraceScaleReg, _origSampleScaleReg, _pipelineReg, _viewReg, _plotReg);
			
			// Reset the VS Plot
			
			resetZoom(_origTraceScaleVS, _origSampleScaleVS, _pipelineVS, _viewVS, _plotVS);
		}
	
		/**
		 * Each factor is original scale ÷ current scale. A trace scale of 8 that has been zoomed
		 * to 32 gives 0.25, which brings the plot back. When the axes are swapped, the current X
		 * scale belongs to samples, so the pairing is crossed. A null view is skipped.
		 */
		private void resetZoom(
			double				origTraceScale,
			double				origSampleScale,
			cgPipeline			pipeline,
			cgBaseSeismicView	view,
			cgSeismicPlot		plot)
		{
			double	scaleX;
			double	scaleY;
			
			
			if (view == null)
				return;
	
			// Orientation 12: trace and sample axes are swapped
			if (cgSeismicImage.calculateOrientation(view.getDirection()) == 12)
			{
				scaleX = origSampleScale / view.getTransformation().getScaleX();
				scaleY = origTraceScale / view.getTransformation().getScaleY();
			}
			else
			{
				scaleX = origTraceScale / view.getTransformation().getScaleX();
				scaleY = origSampleScale / view.getTransformation().getScaleY();
			}
	
			plot.scaleTo(view.getSize().width / 2, view.getSize().height / 2, scaleX, scaleY, true);
	
			plot.validate();
			plot.repaint();
		}
	}

	/*
	 * ----------------------------------------------------------------------------
	 * Inner class for direction listeners
	 * ----------------------------------------------------------------------------
	 */
	
	private class SetDirectionListener implements ActionListener
	{
		int	_direction;

		public SetDirectionListener(int direction)
		{
			_direction = direction;
		}

		/**
		 * Both plots get the new direction so that switching plot types keeps it. Only the active
		 * plot is revalidated and repainted.
		 */
		public void actionPerformed(ActionEvent event)
		{
			_plotReg.getBaseView().setDirection(_direction);
			_plotVS.getBaseView().setDirection(_direction);
			
			_plot.validate();
			_plot.repaint();
		}
	}
	
    /**
     * SEGY file filter.
     * Accept all directories and all segy files.
     */
    private class SegyFileFilter extends FileFilter 
    {
        private static final String _segy = "segy";
        private static final String _sgy  = "sgy";
        private static final String _dat  = "dat";
    
        //Accept all directories and all segy files.
        public boolean accept(File f) 
        {
            boolean	acceptFile = false;
            
            if (f.isDirectory()) 
			{
                return true;
            }
    
            String extension = getExtension(f.getName());
            if (extension == null)
                return false;
    
            if ((  extension.compareToIgnoreCase(_segy) == 0)
             || (extension.compareToIgnoreCase(_sgy) == 0)
             || (extension.compareToIgnoreCase(_dat) == 0))
                return true;
    
            return false;	
        }
    
        //The description of this filter
        public String getDescription() 
        {
            return "SEG-Y Seismic Data";
        }
    
        /*
         * Get the extension of a file.
         */
    
        private String getExtension(String fileName) 
        {
            String ext = null;
            // i > 0 rejects names that start with a dot, such as ".sgy", and the length check
            // rejects a trailing dot. For example, "line1.SGY" yields "sgy".
            int i = fileName.lastIndexOf('.');
    
            if (i > 0 &&  i < fileName.length() - 1) 
			{
                ext = fileName.substring(i + 1).toLowerCase();
            }
            
            return ext;
        }
    }
}
