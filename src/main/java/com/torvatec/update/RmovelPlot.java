/*
 * Shows four linked seismic displays in one Swing panel: a stack section, a horizon panel, a
 * semblance panel and a gather panel. Each display is a chain of a memory reader, a pipeline, a
 * view and a plot, and the four are laid out in nested split panes next to a control panel of text
 * fields, arrow buttons and radio buttons. Trace data come from a MemorySegy built from the
 * document, and the update methods fetch fresh readers and tell the views to redraw. Display
 * settings live in the PlotParameters object shared with the owning view, and are written back and
 * saved whenever a divider, scale, amplitude or option changes. Mouse events from the four views
 * become model coordinates, which feed status text, cross-hair lines in the pick views and the
 * owning view's press, drag and release handlers.
 */
package com.torvatec.update;

import com.torvatec.Debug;
import com.torvatec.gui.util.IconButton;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.CreateImage2;
import com.torvatec.util.TorvaTecFormatter;
import com.torvatec.util.Preferences;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.shapes.cgRectangle;
import com.quavilio.jgeo.seismic.editor.cgAbstractEditorBuilder;
import com.quavilio.jgeo.seismic.editor.cgEditorBuilderEvent;
import com.quavilio.jgeo.seismic.editor.cgEditorBuilderListener;
import com.quavilio.jgeo.seismic.editor.cgSeismicEditor;
import com.quavilio.jgeo.seismic.editor.cgTabEditorBuilder;
import com.quavilio.jgeo.seismic.editor.viewimage.cgPipelineEditorBuilder;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;
import com.quavilio.jgeo.seismic.pipeline.cgColorMap;
import com.quavilio.jgeo.seismic.pipeline.cgSeismicPipeline;
import com.quavilio.jgeo.seismic.pipeline.cgTraceAGC;
import com.quavilio.jgeo.seismic.pipeline.cgTraceInterpolator;
import com.quavilio.jgeo.seismic.pipeline.cgTraceNormalization;
import com.quavilio.jgeo.seismic.pipeline.cgTraceRasterizer;
import com.quavilio.jgeo.seismic.view.cgSeismicPlot;
import com.quavilio.jgeo.seismic.view.cgSeismicTransformation;
import com.quavilio.jgeo.seismic.view.cgSeismicView;
import com.quavilio.jgeo.seismic.view.cgSeismicViewEvent;
import com.quavilio.jgeo.seismic.view.cgSeismicViewListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.MatteBorder;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Listens to its own four views for mouse input. It listens to the stack panel's editor builders
 * so that edits made there spread to the other panels, to the slice dialogs for new sizes and
 * limits, and to two scroll bars so the panels scroll together.
 */
class RmovelPlot extends JPanel implements MouseListener, MouseMotionListener, cgEditorBuilderListener,
                cgSeismicViewListener, cgTabEditorBuilder.Listener, SliceParameterDialog.Listener,
                SliceParameterDialog2.Listener, AdjustmentListener
{
	/**
	 * mainSplitPane puts the stack-over-horizon pair on the left and the rest on the right.
	 * rSplitPane stacks r2SplitPane (gather plot beside semblance plot) over the input panel.
	 * r1SplitPane holds the two horizontal scroll bars that sit under those two plots.
	 */
	private JSplitPane mainSplitPane, lSplitPane, rSplitPane, r1SplitPane, r2SplitPane;
	
    /**
     * Stack section chain: the reader feeds the pipeline, the pipeline is added to the view, and
     * the plot wraps the view.
     */
    private cgMemoryReader     _reader = null;
    private cgSeismicPipeline  _pipeline = null;
    private cgSeismicView      _view = null;
    private cgSeismicPlot      _plot = null;
    
    /**
     * Horizon panel chain. Its reader is rebuilt from the stack-horizon data whenever the time,
     * the slide window or the chosen curve changes.
     */
    private cgMemoryReader     _readerH = null;
    private cgSeismicPipeline  _pipelineH = null;
    private cgSeismicView      _viewH = null;
    private cgSeismicPlot      _plotH = null;
    
    /**
     * Semblance panel chain. Its reader is rebuilt when the trace position changes.
     */
    private cgMemoryReader     _readerV = null;
    private cgSeismicPipeline  _pipelineV = null;
    private cgSeismicView      _viewV = null;
    private cgSeismicPlot      _plotV = null;
    
    /**
     * Gather panel chain. Its trace samples can also be overwritten in place by changeGatherData.
     */
    private cgMemoryReader     _readerV2 = null;
    private cgSeismicPipeline  _pipelineV2 = null;
    private cgSeismicView      _viewV2 = null;
    private cgSeismicPlot      _plotV2 = null;
    
    /**
     * Shared with the owning view. Scales, sizes, scroll positions and options are read from it
     * here, changed in place and saved through its save method.
     */
    PlotParameters   plotParameters;
    RmovelView       view;
    RmovelDoc        doc;
    MemorySegy       memorySegy;
    
    /**
     * Scroll bars taken from the plots; the suffix names the panel. jsbH, jsbV, jsbV_h, jsbH_v,
     * jsbH_v2 and jsbV_v2 are removed from their plots. jsbV_h, jsbH_v and jsbH_v2 are then placed
     * elsewhere in the layout. The rest are only driven from code.
     */
    private JScrollBar  jsbH = null;
    private JScrollBar  jsbV = null;
    private JScrollBar  jsbH_h = null;
    private JScrollBar  jsbV_h = null;
    private JScrollBar  jsbH_v = null;
    private JScrollBar  jsbV_v = null;
    private JScrollBar  jsbH_v2 = null;
    private JScrollBar  jsbV_v2 = null;
    
   	/**
   	 * hTextField holds the current time or depth, and vTextField the 1-based trace number. The two
   	 * interval fields hold the step sizes used by the arrow buttons.
   	 */
   	private JTextField hTextField;
   	private JTextField vTextField;
   	private JTextField hIntervalTextField;
   	private JTextField vIntervalTextField;
   	private JRadioButton stackRBtn, semblanceRBtn, originalRBtn;
   	private DecimalFormat format;
    
   	/**
   	 * When selected, the horizon panel follows the chosen curve line, the time arrows step between
   	 * curves, and the time fields are greyed out.
   	 */
   	JRadioButton  vxCurveBtn;
    private IconButton  goButton1, goButton2, goButton3, goButton4; 
    
    /**
     * Each image builder is created on its first draw and then reused, so its extents are fixed
     * from the document values at that moment.
     */
    private CreateImage2 createImageVT, createImageVX, createImageXT;
    
    /**
     * The view must already carry doc and plotParameters, because init reads both. The cursor call
     * needs _plot, which exists only if createPlot did not fail.
     */
    public RmovelPlot(RmovelView view)	{
		this.view = view;
		doc = view.doc;
		plotParameters = view.plotParameters;
		
		init();
		_plot.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

    }
    
	/**
	 * Readers are fetched before any plot is built, because each createPlot call reads its
	 * reader's metadata for the transformation. The horizon reader starts with a null curve line
	 * and the saved slide window.
	 */
	private void init()
    {		
		memorySegy = new MemorySegy(doc);
		_reader = memorySegy.getMemorySegyData_stack();
		_readerH = memorySegy.getMemorySegyData_stackh(null, plotParameters.slideWindow);
		_readerV = memorySegy.getMemorySegyData_semblance();
		_readerV2 = memorySegy.getMemorySegyData_gather();
		
		// The document listener is optional. When it is set, it shows a progress message while the
		// panels are built and clears it at the end.
		if(doc.listener!=null)
			doc.listener.statusUpdate(" Display Traces");
		// Order matters here. The horizon plot draws its model before createTextPanel creates
		// vxCurveBtn, which is why drawModelVX checks the button for null.
		createPlot();
		createPlot_Horizontal();
		createPlot_Vertical();
		createPlot_Vertical2();
		
		// Small minimum sizes let the dividers move almost to the edges. The horizon plot is kept
		// at least 150 pixels high.
		_plot.setMinimumSize(new Dimension(10, 10));
		_plotH.setMinimumSize(new Dimension(10, 150));
		_plotV.setMinimumSize(new Dimension(50, 10));
		_plotV2.setMinimumSize(new Dimension(50, 10));
			
		JPanel textPanel = createTextPanel();
		JPanel radioPanel = createRadioPanel();
		// The input panel holds the horizon plot's vertical scroll bar on the west and the text
		// and radio panels in the centre. setMainPanel adds the row of horizontal scroll bars on
		// the north.
		JPanel inputPanel1 = new JPanel(new BorderLayout());
		inputPanel1.setMinimumSize(new Dimension(200, 150));
		inputPanel1.add(jsbV_h, BorderLayout.WEST);
		
		JPanel inputPanel2 = new JPanel(new GridLayout(1, 2));
		inputPanel2.add(textPanel);
		inputPanel2.add(radioPanel);
		inputPanel1.add(inputPanel2, BorderLayout.CENTER);

		// Formatter for time values. It is used by updateText, the arrow handlers and the status
		// text.
		format = TorvaTecFormatter.instance().getFormatter("Time");
				
		setLayout(new BorderLayout());
		setMainPanel(inputPanel1);
		
		// The slice and zero lines are drawn only after the panels exist. The semblance line is
		// then drawn at the current X and Y indices.
		drawSliceLine();
		drawZeroLine();
		
		view.vPickView.drawLineSemblance(doc.indexX, doc.indexY);
		if(doc.listener!=null)
			doc.listener.statusUpdate(" ");
    }
	
	
	/**
	 * Derives the pixel sizes from the traces panel, less the xy panel's width and 18 pixels of
	 * height. With w 1000 and windowWidth 0.6, w1 is 600 and w2 is 400. These setSize calls give
	 * each pane a size before the proportional divider calls, because Swing's proportional
	 * setDividerLocation works from the pane's current size.
	 */
	private void setMainPanel(JPanel inputPanel)
    {
    	int w = view.tracesPanel.getWidth()-view.xyPanel.getWidth();
    	int h = view.tracesPanel.getHeight()-18;
    	int w1 = (int)(plotParameters.windowWidth*w);
    	int w2 = w-w1;
    	int h1 = (int)(plotParameters.windowHeight*h);
    	
        mainSplitPane  = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);   
        mainSplitPane.setSize(w, h);
        lSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        lSplitPane.setSize(w1, h);
        rSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        rSplitPane.setSize(w2, h);
        r2SplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        r2SplitPane.setSize(w2, h1);
        r1SplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        r1SplitPane.setSize(w2, 20);
  
        // Panes are paired through SplitPaneInfo so that dragging one divider moves its partner.
        // lSplitPane and rSplitPane are paired, keeping the left and right rows level. r2SplitPane
        // and r1SplitPane are paired, keeping the scroll bars under their plots.
        mainSplitPane.setUI(new SplitPaneInfo(null));
        lSplitPane.setUI(new SplitPaneInfo(rSplitPane));
        rSplitPane.setUI(new SplitPaneInfo(lSplitPane));
        r2SplitPane.setUI(new SplitPaneInfo(r1SplitPane));
        r1SplitPane.setUI(new SplitPaneInfo(r2SplitPane));
    	
        mainSplitPane.setLeftComponent(lSplitPane);
        mainSplitPane.setRightComponent(rSplitPane);
        lSplitPane.setTopComponent(_plot);
        lSplitPane.setBottomComponent(_plotH);
        rSplitPane.setTopComponent(r2SplitPane);
        rSplitPane.setBottomComponent(inputPanel);
        r2SplitPane.setLeftComponent(_plotV2);
        r2SplitPane.setRightComponent(_plotV);
        // The gather plot's horizontal bar goes on the left and the semblance plot's on the right,
        // matching the plots in r2SplitPane above them.
        r1SplitPane.setLeftComponent(jsbH_v2);
        r1SplitPane.setRightComponent(jsbH_v);
        inputPanel.add(r1SplitPane, BorderLayout.NORTH);
    
        // Proportional locations must lie between 0 and 1, or Swing throws
        // IllegalArgumentException. The saved fractions come from saveSplitPaneParameters.
        // r1SplitPane reuses windowWidth2 so that it starts aligned with r2SplitPane.
        mainSplitPane.setDividerLocation(plotParameters.windowWidth);
        lSplitPane.setDividerLocation(plotParameters.windowHeight);
        rSplitPane.setDividerLocation(plotParameters.windowHeight);
        r2SplitPane.setDividerLocation(plotParameters.windowWidth2);
        r1SplitPane.setDividerLocation(plotParameters.windowWidth2);
        add(mainSplitPane);
    }
	/**
	 * Split pane UI that, when the user finishes a drag, copies the new divider location to an
	 * optional partner pane and saves the layout fractions. The main pane has no partner.
	 */
	class SplitPaneInfo extends BasicSplitPaneUI{
        private JSplitPane splitPane;
       
        public SplitPaneInfo(JSplitPane splitPane){
            super();
            this.splitPane = splitPane;
        }
        
        /**
         * Runs only at the end of a user drag, not when the divider is set from code. Moving the
         * partner therefore does not trigger a second save.
         */
        protected void finishDraggingTo(int location){
            super.finishDraggingTo(location);
            if (splitPane != null){
                splitPane.setDividerLocation(location);
            }
            saveSplitPaneParameters();            
        }
       
    }
	/**
	 * Stores each divider as a fraction of its pane's current size; a divider at 450 in a 900-wide
	 * pane gives 0.5. Only mainSplitPane, lSplitPane and r2SplitPane are read, because their
	 * partners mirror them. The values are saved at once.
	 */
	private void saveSplitPaneParameters()
	{
		double w = mainSplitPane.getWidth();
		double d = mainSplitPane.getDividerLocation();
		plotParameters.windowWidth = d/w;
		double h = lSplitPane.getHeight();
		d = lSplitPane.getDividerLocation();
		plotParameters.windowHeight = d/h;
		w = r2SplitPane.getWidth();
		d = r2SplitPane.getDividerLocation();
		plotParameters.windowWidth2 = d/w;
		plotParameters.save();
	}
	
	/**
	 * Lays out a four-column grid. Row 0 holds the Horizon button across all columns, and row 1
	 * holds the four arrow buttons. Rows 2 to 6 hold labels and fields, with the time column over
	 * columns 0 and 1 and the trace column over columns 2 and 3.
	 */
	private JPanel createTextPanel()
   	{
	   	JPanel textPanel = new JPanel(); 
		textPanel.setBorder(new BevelBorder(BevelBorder.LOWERED)); 
	   	
		GridBagLayout layout = new GridBagLayout(); 
		GridBagConstraints c = new GridBagConstraints();  
	   	
		textPanel.setLayout(layout);
	
		Dimension dimension = new Dimension(25, 25);
		
		// Not placed in a ButtonGroup, so each click toggles it on or off. Every click goes to
		// vxCurve.
		vxCurveBtn = new JRadioButton("Horizon");
		c.gridx = 0;  c.gridy=0;  
		c.weightx = 0; c.weighty= 0; 
		c.gridwidth = 4;  c.gridheight = 1; 
		c.fill = GridBagConstraints.NONE; 
		c.anchor = GridBagConstraints.WEST; 
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(vxCurveBtn, c);  
		textPanel.add(vxCurveBtn);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				vxCurve();
			}
		};
		vxCurveBtn.addActionListener(l);
		
		ImageIcon icon = Preferences.getResourceImageIcon ("tomoplus.icon.arup");
		// The up-arrow button steps time or depth down through time_down, or moves to the previous
		// curve when Horizon is selected.
		goButton1 = new IconButton(icon); 
		goButton1.setToolTipText("Time/Depth Decrease");
		goButton1.setPreferredSize(dimension);
		goButton1.setMinimumSize(dimension);
		
		c.gridx = 0;  c.gridy=1;  
		c.weightx = 0; c.weighty= 0; 
		c.gridwidth = 1;  c.gridheight = 1; 
		c.fill = GridBagConstraints.NONE; 
		c.anchor = GridBagConstraints.CENTER; 
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(goButton1, c);  
		textPanel.add(goButton1);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e){
				time_down();
			}
		};
		goButton1.addActionListener(l);
		
		icon = Preferences.getResourceImageIcon ("tomoplus.icon.ardown");
		goButton2 = new IconButton(icon); 
		goButton2.setToolTipText("Time/Depth Increase");
		goButton2.setPreferredSize(dimension);
		goButton2.setMinimumSize(dimension);
		
		c.gridx = 1;  c.gridy=1;  
		c.weightx = 0; c.weighty= 0; 
		c.gridwidth = 1;  c.gridheight = 1; 
		c.fill = GridBagConstraints.NONE; 
		c.anchor = GridBagConstraints.CENTER; 
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(goButton2, c);  
		textPanel.add(goButton2);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e){
				time_up();
			}
		};
		goButton2.addActionListener(l);
		
		icon = Preferences.getResourceImageIcon ("tomoplus.icon.prev");
		goButton3 = new IconButton(icon); 
		goButton3.setToolTipText("Trace Decrease");
		goButton3.setPreferredSize(dimension);
		goButton3.setMinimumSize(dimension);
		
		c.gridx = 2;  c.gridy=1;  
		c.weightx = 0; c.weighty= 0; 
		c.gridwidth = 1;  c.gridheight = 1; 
		c.fill = GridBagConstraints.NONE; 
		c.anchor = GridBagConstraints.CENTER; 
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(goButton3, c);  
		textPanel.add(goButton3);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e){
				trace_down();
			}
		};
		goButton3.addActionListener(l);
		
		icon = Preferences.getResourceImageIcon ("tomoplus.icon.next");
		goButton4 = new IconButton(icon); 
		goButton4.setToolTipText("Trace Increase");
		goButton4.setPreferredSize(dimension);
		goButton4.setMinimumSize(dimension);
		
		c.gridx = 3;  c.gridy=1;  
		c.weightx = 0; c.weighty= 0; 
		c.gridwidth = 1;  c.gridheight = 1; 
		c.fill = GridBagConstraints.NONE; 
		c.anchor = GridBagConstraints.CENTER; 
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(goButton4, c);  
		textPanel.add(goButton4);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e){
				trace_up();
			}
		};
		goButton4.addActionListener(l);
		
		// Negative top insets pull these labels up towards the row above to tighten the grid.
		JLabel hLabel = new JLabel("T");
		c.gridx = 0;  c.gridy=2;  
		c.weightx = 0; c.weighty= 0; 
		c.gridwidth =2;  c.gridheight = 1; 
		c.fill = GridBagConstraints.NONE; 
		c.anchor = GridBagConstraints.CENTER; 
		c.insets = new Insets(-2, 0, 0, 0);
		layout.setConstraints(hLabel, c);  
		textPanel.add(hLabel);
		
		JLabel vLabel = new JLabel("X");
		c.gridx = 2;  c.gridy=2;  
		c.weightx = 0; c.weighty= 0; 
		c.gridwidth = 2;  c.gridheight = 1; 
		c.fill = GridBagConstraints.NONE; 
		c.anchor = GridBagConstraints.CENTER; 
		c.insets = new Insets(-2, 0, 0, 0);
		layout.setConstraints(vLabel, c);  
		textPanel.add(vLabel);
		
		hLabel = new JLabel("Interval");
		c.gridx = 0;  c.gridy=3;  
		c.weightx = 0; c.weighty= 0; 
		c.gridwidth = 4;  c.gridheight = 1; 
		c.fill = GridBagConstraints.NONE; 
		c.anchor = GridBagConstraints.CENTER; 
		c.insets = new Insets(-5, 0, 0, 0);
		layout.setConstraints(hLabel, c);  
		textPanel.add(hLabel);
		
		// Default steps are 0.1 in time and 10 traces.
		hIntervalTextField = new JTextField("0.1", 4);
		c.gridx = 0;  c.gridy=4;  
		c.weightx = 0; c.weighty= 0; 
		c.gridwidth = 2;  c.gridheight = 1; 
		c.fill = GridBagConstraints.NONE; 
		c.anchor = GridBagConstraints.CENTER; 
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(hIntervalTextField, c);  
		textPanel.add(hIntervalTextField);
		
		vIntervalTextField = new JTextField("10", 4);
		c.gridx = 2;  c.gridy=4;  
		c.weightx = 0; c.weighty= 0; 
		c.gridwidth = 2;  c.gridheight = 1; 
		c.fill = GridBagConstraints.NONE; 
		c.anchor = GridBagConstraints.CENTER; 
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(vIntervalTextField, c);  
		textPanel.add(vIntervalTextField);
		
		hLabel = new JLabel("Current");
		c.gridx = 0;  c.gridy=5;  
		c.weightx = 0; c.weighty= 0; 
		c.gridwidth = 4;  c.gridheight = 1; 
		c.fill = GridBagConstraints.NONE; 
		c.anchor = GridBagConstraints.CENTER; 
		c.insets = new Insets(5, 0, 0, 0);
		layout.setConstraints(hLabel, c);  
		textPanel.add(hLabel);
		
		// Starts from doc.indexT. Pressing Enter applies the typed time through horizontalPanel.
		hTextField = new JTextField(""+doc.indexT, 4);
		c.gridx = 0;  c.gridy=6;  
		c.weightx = 0; c.weighty= 0; 
		c.gridwidth = 2;  c.gridheight = 1; 
		c.fill = GridBagConstraints.NONE; 
		c.anchor = GridBagConstraints.CENTER; 
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(hTextField, c);  
		textPanel.add(hTextField);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				horizontalPanel();
			}
		};
		hTextField.addActionListener(l);
		
		// doc.indexX is 0-based, while the field shows a 1-based trace number; index 9 shows as
		// 10. Pressing Enter applies it through verticalPanel.
		int ix= doc.indexX+1;
		vTextField = new JTextField(""+ix, 4);
		c.gridx = 2;  c.gridy=6;  
		c.weightx = 0; c.weighty= 0; 
		c.gridwidth = 2;  c.gridheight = 1; 
		c.fill = GridBagConstraints.NONE; 
		c.anchor = GridBagConstraints.CENTER; 
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(vTextField, c);  
		textPanel.add(vTextField);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				verticalPanel();
			}
		};
		vTextField.addActionListener(l);
		
		return textPanel;
   	}
	/**
	 * Three grouped radio buttons set the gather correction priority. The codes are 1 for stack
	 * strands, 2 for semblance strands and 0 for the original gather. If the saved priority is
	 * some other value, no button starts selected.
	 */
	private JPanel createRadioPanel()
   	{
	   	JPanel textPanel = new JPanel(); 
		textPanel.setBorder(new BevelBorder(BevelBorder.LOWERED)); 
	   	
		GridBagLayout layout = new GridBagLayout(); 
		GridBagConstraints c = new GridBagConstraints();  
	   	
		textPanel.setLayout(layout);
		
		JLabel label = new JLabel("Gather Correction Priority :");
		c.gridx = 0;  c.gridy=0;  
		c.weightx = 0; c.weighty= 0; 
		c.gridwidth = 1;  c.gridheight = 1; 
		c.fill = GridBagConstraints.NONE; 
		c.anchor = GridBagConstraints.WEST; 
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(label, c);  
		textPanel.add(label);
		
		stackRBtn = new JRadioButton("Stack Strands");
		c.gridx = 0;  c.gridy=1;  
		c.weightx = 0; c.weighty= 0; 
		c.gridwidth = 1;  c.gridheight = 1; 
		c.fill = GridBagConstraints.NONE; 
		c.anchor = GridBagConstraints.WEST; 
		c.insets = new Insets(10, 0, 0, 0);
		layout.setConstraints(stackRBtn, c);  
		textPanel.add(stackRBtn);
		
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				gatherCorrectionPriority(1);
			}
		};
		stackRBtn.addActionListener(l);
		
		
		semblanceRBtn = new JRadioButton("Semblance Strands");
		c.gridx = 0;  c.gridy=2;  
		c.weightx = 0; c.weighty= 0; 
		c.gridwidth = 1;  c.gridheight = 1; 
		c.fill = GridBagConstraints.NONE; 
		c.anchor = GridBagConstraints.WEST; 
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(semblanceRBtn, c);  
		textPanel.add(semblanceRBtn);
		
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				gatherCorrectionPriority(2);
			}
		};
		semblanceRBtn.addActionListener(l);
		
		originalRBtn = new JRadioButton("Original Gather");
		c.gridx = 0;  c.gridy=3;  
		c.weightx = 0; c.weighty= 0; 
		c.gridwidth = 1;  c.gridheight = 1; 
		c.fill = GridBagConstraints.NONE; 
		c.anchor = GridBagConstraints.WEST; 
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(originalRBtn, c);  
		textPanel.add(originalRBtn);
		
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				gatherCorrectionPriority(0);
			}
		};
		originalRBtn.addActionListener(l);
		
		ButtonGroup g = new ButtonGroup();
		g.add(stackRBtn);g.add(semblanceRBtn);g.add(originalRBtn);
		// setSelected does not fire ActionEvents, so setting the initial state here does not call
		// gatherCorrectionPriority.
		stackRBtn.setSelected(plotParameters.gatherCorrectionPriority==1);
		semblanceRBtn.setSelected(plotParameters.gatherCorrectionPriority==2);
		originalRBtn.setSelected(plotParameters.gatherCorrectionPriority==0);
		
		return textPanel;
   	}
  
	/**
	 * Builds the stack chain. pickView is added as a listener and an overlay, and moved to the top
	 * so picks draw over the traces. Its image layer is filled by drawModelXT first. Only this
	 * panel gets builder listeners through setViewListener, which makes its editors the source of
	 * the settings that updateView copies to the other panels. On failure, the message is printed
	 * and _plot stays null.
	 */
	private void createPlot()
    {
        try	{	
			_pipeline = new cgSeismicPipeline(_reader);
			_pipeline.setName("Stack SEGY Panel");
	        setProcessParameters(_pipeline);
			
	        _view = new cgSeismicView();
	        _view.addPipeline(_pipeline);
	        
	        drawModelXT(view.pickView.imageLayer);
	        _view.addSeismicViewListener(view.pickView);
			_view.add(view.pickView);
	        _view.moveViewToTop(view.pickView);
	        
	        setTransformation(_view, _reader, 
				plotParameters.transformation_tracesPerInch,
				plotParameters.transformation_inchesPerSecond); 
	        	        
	        _plot = new com.quavilio.jgeo.seismic.view.cgSeismicPlot(_view, 0);
	        // Both scroll bars are removed from the stack plot. They keep their models, so
	        // updatePlot and adjustmentValueChanged can still scroll the stack through them.
	        jsbH = _plot.getHorizontalScrollBar();
            jsbV = _plot.getVerticalScrollbar();
            _plot.remove(jsbH); _plot.remove(jsbV);
            
	        setDisplayEditor(_view, _pipeline);
	        setViewListener(_view, _pipeline);
	        setMouseListener(_view);
	        
			_plot.setBorder(new MatteBorder(1,1,1,1,Color.black));
        }
        catch(Exception e) 
        {
            System.err.println("Error: To Create Satck Seismic Plot\n"+e);
        }
    }
	/**
	 * Builds the horizon chain. It uses the stack's traces-per-inch so its traces line up under
	 * the stack, and its own inchesPerSecond_H for height. Its horizontal bar is listened to so
	 * that scrolling it moves the stack sideways. Its vertical bar is removed here and placed in
	 * the input panel by init.
	 */
	private void createPlot_Horizontal()
    {
        try
        {	
			_pipelineH = new cgSeismicPipeline(_readerH);
			_pipelineH.setName("Stack Horizon SEGY Panel");
	        setProcessParameters(_pipelineH);
	        
	        _viewH = new cgSeismicView(_pipelineH );
	        // The model layer image is built from stackhData, and its visibility follows
	        // vxOnOffModel, where 1 means shown.
	        drawModelVX(memorySegy.stackhData, view.hPickView.modelLayer);
	        view.hPickView.modelLayer.setVisible(plotParameters.vxOnOffModel==1);
	        
			_viewH.addSeismicViewListener(view.hPickView);
			_viewH.add(view.hPickView);
			_viewH.moveViewToTop(view.hPickView);
			
			setTransformation(_viewH, _readerH, 
				plotParameters.transformation_tracesPerInch,
				plotParameters.transformation_inchesPerSecond_H); 
	      	
	        _plotH = new cgSeismicPlot(_viewH, 8, 0, 0, 0, 8, 2, 0);
	        jsbH_h= _plotH.getHorizontalScrollBar();
            jsbV_h = _plotH.getVerticalScrollbar();
            jsbH_h.addAdjustmentListener(this);
            _plotH.remove(jsbV_h);
            
	        setDisplayEditor(_viewH, _pipelineH);
	        setMouseListener(_viewH);
	        
			_plotH.setBorder(new MatteBorder(1,1,1,1,Color.black));
		}
		catch(Exception e) 
		{Debug.printStackTrace(e);}
    }
	/**
	 * Builds the semblance chain. It uses its own traces-per-inch and the stack's
	 * inches-per-second so that times line up with the stack. Its vertical bar drives the stack
	 * and gather vertical bars through adjustmentValueChanged.
	 */
	private void createPlot_Vertical()
    {
		try
		{
			_pipelineV = new cgSeismicPipeline(_readerV );
			_pipelineV.setName("Semblance SEGY Panel");
			setProcessParameters(_pipelineV);
		        
			_viewV = new cgSeismicView(_pipelineV);
			drawModelVT(memorySegy.semblanceData, view.vPickView.modelLayer);
			view.vPickView.modelLayer.setVisible(plotParameters.vtOnOffModel==1);
			       
			_viewV.addSeismicViewListener(view.vPickView);
			_viewV.add(view.vPickView);
			_viewV.moveViewToTop(view.vPickView);
			setTransformation(_viewV, _readerV, 
				plotParameters.transformation_tracesPerInch_V,
				plotParameters.transformation_inchesPerSecond); 
	       	
	        _plotV = new cgSeismicPlot(_viewV, 2);
	        jsbH_v= _plotV.getHorizontalScrollBar();
            jsbV_v = _plotV.getVerticalScrollbar();
            jsbV_v.addAdjustmentListener(this);
            _plotV.remove(jsbH_v);
			
	        setDisplayEditor(_viewV, _pipelineV);
	        setMouseListener(_viewV);
	        
			_plotV.setBorder(new MatteBorder(1,1,1,1,Color.black));
		}
		catch(Exception e) 
		{Debug.printStackTrace(e);}
    }
	/**
	 * Builds the gather chain. Both scroll bars are removed: the horizontal one moves to
	 * r1SplitPane, and the vertical one is driven from the semblance panel.
	 */
	private void createPlot_Vertical2()
    {
        try
        {
			_pipelineV2 = new cgSeismicPipeline(_readerV2 );
			_pipelineV2.setName("Gather SEGY Panel");
			setProcessParameters(_pipelineV2);
		        
			_viewV2 = new cgSeismicView(_pipelineV2);
			     
			_viewV2.addSeismicViewListener(view.v2PickView);
			_viewV2.add(view.v2PickView);
			_viewV2.moveViewToTop(view.v2PickView);
			setTransformation(_viewV2, _readerV2, 
				plotParameters.transformation_tracesPerInch_V2,
				plotParameters.transformation_inchesPerSecond); 
	      	
	        _plotV2 = new cgSeismicPlot(_viewV2, 0);
	        jsbH_v2= _plotV2.getHorizontalScrollBar();
            jsbV_v2 = _plotV2.getVerticalScrollbar();
            _plotV2.remove(jsbH_v2);
            _plotV2.remove(jsbV_v2);
			
	        setDisplayEditor(_viewV2, _pipelineV2);
	        setMouseListener(_viewV2);
	        
			_plotV2.setBorder(new MatteBorder(1,1,1,1,Color.black));
		}
		catch(Exception e) 
		{Debug.printStackTrace(e);}
    }
	
	/**
	 * Replaces the view's annotation and pipeline editors with new editors owned by the enclosing
	 * frame. Each new editor reuses the builder of the one it replaces. setViewListener runs after
	 * this in createPlot and fetches the builders from the new editors.
	 */
	private void setDisplayEditor(cgSeismicView theView, cgSeismicPipeline thePipeline)
    {
        Frame frame = JOptionPane.getFrameForComponent(view);
        
        cgSeismicEditor editor1 = theView.getAnnotationEditor();
        cgSeismicEditor editorAnnotation = new cgSeismicEditor(frame, editor1.getBuilder());
        theView.setAnnotationEditor(editorAnnotation);
        
        cgSeismicEditor editor2 = theView.getPipelineEditor(thePipeline);
	    cgSeismicEditor editorPipeline = new cgSeismicEditor(frame, editor2.getBuilder());
	    theView.setPipelineEditor(thePipeline, editorPipeline);
    }
    /**
     * Creates fresh AGC, rasterizer and normalization processes from the saved settings and
     * registers them with the pipeline. A clone of the saved colour map is passed in rather than
     * the shared one. The interpolator is not replaced; the pipeline's existing one only has its
     * type set.
     */
    private void setProcessParameters(cgSeismicPipeline thePipeline)
    {
        /* cgTraceAGC process - create and register with cgSeismicPipeline */
        cgTraceAGC agcProcess = new cgTraceAGC();
        agcProcess.applyAGC(plotParameters.agc_apply);
        agcProcess.setUnits(plotParameters.agc_units);
        agcProcess.setWindowLength(plotParameters.agc_length);
        
        /* cgTraceRasterizer process - create and register */
        cgTraceRasterizer rasterizer = new cgTraceRasterizer();
        rasterizer.setPlotType(plotParameters.rasterizer_plotType);
        rasterizer.setClippingValue(plotParameters.rasterizer_clipping_factor);
        rasterizer.setDecimationThreshold(plotParameters.rasterizer_decimation_spacing);
        if(plotParameters.colorMap!=null){
        	cgColorMap colorMap = (cgColorMap)plotParameters.colorMap.clone();
        	rasterizer.setColorMap(colorMap);
        }
        
        /* cgTraceNormalization process - create and register */
        cgTraceNormalization normProcess = new cgTraceNormalization();
        thePipeline.setTraceAGC(agcProcess);
        thePipeline.setTraceRasterizer(rasterizer);
        thePipeline.setTraceNormalization(normProcess);
        
        normProcess.setNormalizationMode(plotParameters.normalization_type);
        normProcess.setScale(plotParameters.normalization_scale);
        normProcess.setNormalizationLimits(plotParameters.normalization_minLimit, 
        						plotParameters.normalization_maxLimit);
        
		thePipeline.getTraceInterpolator().setInterpolationType(plotParameters.interpolation_type);
		
    }
    
    /**
     * Applies the saved settings to the process objects the pipeline already holds, instead of
     * creating new ones. updateView uses it to copy the stack panel's settings onto the other
     * three panels.
     */
    private void updateProcessParameters(cgSeismicPipeline thePipeline)
    {
    	
    	cgTraceAGC agcProcess = thePipeline.getTraceAGC();
        agcProcess.applyAGC(plotParameters.agc_apply);
        agcProcess.setUnits(plotParameters.agc_units);
        agcProcess.setWindowLength(plotParameters.agc_length);
    	
    	cgTraceRasterizer rasterizer = thePipeline.getTraceRasterizer();
        rasterizer.setPlotType(plotParameters.rasterizer_plotType);
        rasterizer.setClippingValue(plotParameters.rasterizer_clipping_factor);
        rasterizer.setDecimationThreshold(plotParameters.rasterizer_decimation_spacing);
        if(plotParameters.colorMap!=null){
        	cgColorMap colorMap = (cgColorMap)plotParameters.colorMap.clone();
        	rasterizer.setColorMap(colorMap);
        }
        
        cgTraceNormalization normProcess = thePipeline.getTraceNormalization();
       
        normProcess.setNormalizationMode(plotParameters.normalization_type);
        normProcess.setScale(plotParameters.normalization_scale);
        normProcess.setNormalizationLimits(plotParameters.normalization_minLimit, 
        						plotParameters.normalization_maxLimit);
        
		thePipeline.getTraceInterpolator().setInterpolationType(plotParameters.interpolation_type);
		
    }
    
	/* setTransformation():
    Description:
       Create and assign a cgSeismicTransformation object to the cgSeismicView.
    
   Parameters:
      theView - cgSeismicView object for transformation
      theReader - reader supplying the trace spacing and sample rate
      tracesPerInch - number of traces per inch on screen
      inchesPerSecond - number of inches per second on screen
    */
    private void setTransformation(cgSeismicView theView, cgMemoryReader theReader,
                                      double tracesPerInch,
                                   double inchesPerSecond) 
	{
        // Trace spacing and sample rate come from the reader's metadata, so the reader must be
        // ready before this runs. Trace-scale round-off is turned off.
        cgSeismicTransformation transformation =
            new cgSeismicTransformation(tracesPerInch, 0,
			theReader.getMetaData().getDeltaTrace(),
                inchesPerSecond,  2,
		        theReader.getMetaData().getSampleRate());
        transformation.setTraceScaleRoundOff(false);
        theView.setTransformation(transformation);
    }
	
	/**
	 * Changes both scales on the view's existing transformation in place. The cast relies on
	 * setTransformation having installed a cgSeismicTransformation. Callers notify the view
	 * afterwards.
	 */
	private void updateTransformation(cgSeismicView theView, 
				double tracesPerInch,  double inchesPerSecond)
	{
        cgSeismicTransformation transformation = (cgSeismicTransformation)theView.getTransformation();
		transformation.setTraceScale(tracesPerInch);
		transformation.setSampleScale(inchesPerSecond);
	}
	
	/* setViewListener():
    Description:
       This sets up a cgEditorBuilderListener for the editor attached to cgSeismicView.
    
   Parameters:
      theView - cgSeismicView object whose editors are listened to
      thePipeline - cgSeismicPipeline object to get the pipeline editor
    */
    private void setViewListener(cgSeismicView theView, cgSeismicPipeline thePipeline)
    {
       
        // Registers this object on the annotation builder and the pipeline builder, so editor
        // changes reach updateEditorBuilder and closeEditor. The pipeline builder is also cast to
        // cgPipelineEditorBuilder to register for its tab listener callbacks.
        cgSeismicEditor annotationEditor = theView.getAnnotationEditor();
        cgAbstractEditorBuilder annotationBuilder = annotationEditor.getBuilder();
        annotationBuilder.addEditorBuilderListener(this);
        
        cgSeismicEditor traceEditor = theView.getPipelineEditor(thePipeline);
        cgAbstractEditorBuilder traceBuilder = traceEditor.getBuilder();
        traceBuilder.addEditorBuilderListener(this);
        
        cgPipelineEditorBuilder eb = (cgPipelineEditorBuilder) traceEditor.getBuilder();
		eb.addListener(this);
                
        eb.addEditorBuilderListener(this);
    }
	/* setMouseListener():
	   Description:
	      This sets up mouse listeners on the cgSeismicView.
	   
	   Parameters:
	      theView - cgSeismicView object to listen to
	*/
	private void setMouseListener(cgSeismicView theView)
	{
		// The popup menu is disabled so that right-clicks reach mousePressed, which passes the
		// right-button flag on to the view.
		theView.addMouseListener(this);
		theView.addMouseMotionListener(this);
		theView.setPopupMenuEnabled(false);
	}
	/**
	 * Reloads only the stack reader and redraws it; scroll positions are left alone.
	 */
	public void updatePlot2()
    {
		_reader = memorySegy.getMemorySegyData_stack();
		_pipeline.setSeismicReader(_reader);
		_view.getMainView().notifyViewListeners();
    }
	/**
	 * Reloads the stack panel. With scrollType 1, it restores the saved scroll positions to the
	 * stack and gather bars. Otherwise it scrolls the stack and horizon panels back to the left
	 * edge.
	 */
	public void updatePlot()
    {
		_reader = memorySegy.getMemorySegyData_stack();
		_pipeline.setSeismicReader(_reader);
		_view.getMainView().notifyViewListeners();
		if(plotParameters.scrollType==1){
			jsbH.setValue(plotParameters.hscrollValue);
			jsbV.setValue(plotParameters.vscrollValue);
			jsbV_v2.setValue(plotParameters.vscrollValue);
		}
		else{
			jsbH.setValue(0);
			jsbH_h.setValue(0);
		}
    }
	/**
	 * Reloads all four panels and redraws the stack model image, then applies the same scroll rule
	 * as updatePlot.
	 */
	public void updatePlotAll()
    {
		_reader = memorySegy.getMemorySegyData_stack();
		_pipeline.setSeismicReader(_reader);
		_view.getMainView().notifyViewListeners();
		drawModelXT(view.pickView.imageLayer);
		
    	updatePlotHorizontal();
    	updatePlotVertical();
    	updatePlotVertical2();
		
		if(plotParameters.scrollType==1){
			jsbH.setValue(plotParameters.hscrollValue);
			 jsbV.setValue(plotParameters.vscrollValue);
			jsbV_v2.setValue(plotParameters.vscrollValue);
		}
		else{
			jsbH.setValue(0);
			jsbH_h.setValue(0);
		}
    }
    /**
     * Passes the current curve line only while Horizon is selected, and null otherwise. The slide
     * window comes from the saved settings. The model image is redrawn from the new stackhData
     * before the view is notified. It runs on a RunTask thread when started from the controls.
     */
    public void updatePlotHorizontal()
    {
    	Line line = null;
    	if(vxCurveBtn.isSelected()){
    		line = view.stackLayerDoc.curveLine;
    	}
    	_readerH = memorySegy.getMemorySegyData_stackh(line, plotParameters.slideWindow);
    	_pipelineH.setSeismicReader(_readerH);
		drawModelVX(memorySegy.stackhData, view.hPickView.modelLayer);
		_viewH.getMainView().notifyViewListeners();
    }
	/**
	 * Reloads the semblance data, redraws its model image and then redraws the semblance line at
	 * the current X and Y indices.
	 */
	private void updatePlotVertical()
	{
		_readerV = memorySegy.getMemorySegyData_semblance();
		_pipelineV.setSeismicReader(_readerV);
		drawModelVT(memorySegy.semblanceData, view.vPickView.modelLayer);
		_viewV.getMainView().notifyViewListeners();
		view.vPickView.drawLineSemblance(doc.indexX, doc.indexY);
	}
	/**
	 * Reloads the gather data and then asks the view to reapply its gather correction.
	 */
	private void updatePlotVertical2()
	{
		_readerV2 = memorySegy.getMemorySegyData_gather();
		_pipelineV2.setSeismicReader(_readerV2);
		_viewV2.getMainView().notifyViewListeners();
		view.gatherCorrection();
	}
	
	/* storePlotParameters():
	   Description:
	 	Store plot parameters
	*/
	private void storePlotParameters(cgSeismicView theView, cgSeismicPipeline thePipeline)
	{
	    /* get objects that stored in cgSeismicPipeline object */
		cgTraceAGC agcProcess = thePipeline.getTraceAGC();
		// Reads the current settings from the stack pipeline and the stack view's transformation,
		// both of which the user can change through the editors, and writes them into
		// plotParameters. updateView relies on this to have the latest values before copying them
		// to the other panels. The stack scroll positions are captured too, and everything is
		// saved.
		cgTraceRasterizer rasterizer = thePipeline.getTraceRasterizer();
		cgTraceNormalization normProcess = thePipeline.getTraceNormalization();
		cgTraceInterpolator interpolator = (cgTraceInterpolator)(Object)thePipeline.getTraceInterpolator();
		/* get the transformation stored in the cgSeismicView object */
		cgSeismicTransformation transformation = (cgSeismicTransformation)theView.getTransformation();
		
		/* save pipeline parameters */
		plotParameters.rasterizer_plotType = rasterizer.getPlotType();
		plotParameters.rasterizer_clipping_factor = rasterizer.getClippingValue();
		plotParameters.rasterizer_decimation_spacing = rasterizer.getDecimationThreshold();
		plotParameters.agc_apply = agcProcess.isApplied();
		plotParameters.agc_units = agcProcess.getUnits();
		plotParameters.agc_length = agcProcess.getWindowLength();
		plotParameters.normalization_type = normProcess.getNormalizationMode();
		plotParameters.normalization_scale = normProcess.getScale();
		plotParameters.normalization_minLimit = normProcess.getNormLimitMin();
		plotParameters.normalization_maxLimit = normProcess.getNormLimitMax();
		plotParameters.interpolation_type = interpolator.getInterpolationType();
		
		/* save transformation parameters */
		plotParameters.transformation_tracesPerInch = transformation.getTraceScale();
		plotParameters.transformation_inchesPerSecond = transformation.getSampleScale();
		plotParameters.transformation_constantTraceSpacing = transformation.getTraceScaleRoundOff();
	    // A clone of the rasterizer's colour map is stored, rather than the map itself.
	    plotParameters.colorMap = (cgColorMap)rasterizer.getColorMap().clone();
	    
	    plotParameters.hscrollValue = jsbH.getValue();
 		plotParameters.vscrollValue = jsbV.getValue();
		
		plotParameters.save();
	}
	
	/**
	 * Multiplies the shared normalization scale by r and applies it to all four pipelines; a scale
	 * of 1.5 with r 2 gives 3.0. The change builds up across calls and is saved each time.
	 */
	public void updateAmplitude(float r)
	{
		plotParameters.normalization_scale *= r;
		
		cgTraceNormalization normProcess1 = _pipeline.getTraceNormalization();
        normProcess1.setScale(plotParameters.normalization_scale);
        
        cgTraceNormalization normProcess2 = _pipelineH.getTraceNormalization();
        normProcess2.setScale(plotParameters.normalization_scale);
        
		cgTraceNormalization normProcess3 = _pipelineV.getTraceNormalization();
        normProcess3.setScale(plotParameters.normalization_scale);
        
		cgTraceNormalization normProcess4 = _pipelineV2.getTraceNormalization();
        normProcess4.setScale(plotParameters.normalization_scale);
        
		_view.getMainView().notifyViewListeners();
        _viewH.getMainView().notifyViewListeners();
		_viewV.getMainView().notifyViewListeners();
		_viewV2.getMainView().notifyViewListeners();
		
		
		_plot.repaint();
		_plotH.repaint();
		_plotV.repaint();
		_plotV2.repaint();
		plotParameters.save();
	}
	
	/**
	 * Multiplies traces-per-inch by rw and inches-per-second by rh; 20 traces per inch with rw
	 * 1.25 gives 25. The stack is always rescaled. The horizon panel is rescaled only when rh is
	 * exactly 1, passing 0.0 as its vertical scale. The semblance and gather panels are rescaled
	 * only when rw is exactly 1, passing 0.0 as their trace scale.
	 */
	public void updateViewSize(float rw, float rh)
	{
		plotParameters.transformation_tracesPerInch *= rw;
		plotParameters.transformation_inchesPerSecond *= rh;
		
	    updateTransformation(_view, plotParameters.transformation_tracesPerInch,
				plotParameters.transformation_inchesPerSecond);
		
	    _view.getMainView().notifyViewListeners();
		
		if(rh==1.0f){			
		    updateTransformation(_viewH, plotParameters.transformation_tracesPerInch,
				0.0 );
		    _viewH.getMainView().notifyViewListeners();
			
			_plotH.invalidate(); 
	        _plotH.validate();
	        _plotH.repaint(); 
		}
		
		if(rw==1.0f){			    
		    updateTransformation(_viewV, 0.0, plotParameters.transformation_inchesPerSecond);
		    _viewV.getMainView().notifyViewListeners();
		    
		    updateTransformation(_viewV2, 0.0, plotParameters.transformation_inchesPerSecond);
		    _viewV2.getMainView().notifyViewListeners();
			
			_plotV.invalidate(); 
	        _plotV.validate();  
	        _plotV2.invalidate(); 
	        _plotV2.validate(); 
	        
	        _plotV.repaint();
			_plotV2.repaint();
		}
		
		_plot.invalidate(); 
        _plot.validate();
        _plot.repaint(); 
        
		plotParameters.save();
	}
	
	/**
	 * Passes gatherInfo.nt as the samples per trace and gatherInfo.nv as the number of traces.
	 * changeGatherData reads its arguments in that order.
	 */
	public void restoreGatherData()
	{
		int np = view.doc.gatherInfo.nt;
		int nt = view.doc.gatherInfo.nv;
		changeGatherData(memorySegy.gatherData, np, nt);
	}
	/**
	 * gth is flat and trace-major: trace i takes np samples starting at i*np, so with np 500 trace
	 * 3 starts at index 1500. gth must hold at least np*nt values, or arraycopy throws. Each trace
	 * gets a new array. The pipeline is then invalidated for its reader so the new samples show on
	 * redraw.
	 */
	public void changeGatherData(float[] gth, int np, int nt)
	{
		for(int i=0; i<nt; i++){
			float[] dst = new float[np];
			System.arraycopy(gth, i*np, dst, 0, np); 
			memorySegy.ds_gather.getTraceData(i).setSamples(dst);
		}
		_pipelineV2.invalidate(_pipelineV2.getSeismicReader());
		_viewV2.getMainView().notifyViewListeners();
		_plotV2.repaint();
	}
	/**
	 * Drops every reader, pipeline, view, plot and scroll bar reference, disposes the MemorySegy
	 * and requests garbage collection. The mouse handlers check _view and view for null, so they
	 * do nothing once this has run.
	 */
	public void dispose()
	{
		_reader = null;
	    _pipeline = null;
	    _view = null;
	    _plot = null;
	    _readerH = null;
	    _pipelineH = null;
	    _viewH = null;
	    _plotH = null;
	    _readerV = null;
	    _pipelineV = null;
	    _viewV = null;
	    _plotV = null;
	    _readerV2 = null;
	    _pipelineV2 = null;
	    _viewV2 = null;
	    _plotV2 = null;
	    view = null;
	    doc = null;
	    jsbH = null;
	    jsbV = null;
	    jsbH_h = null;
	    jsbV_h = null;
	    jsbH_v = null;
	    jsbV_v = null;
	    jsbH_v2 = null;
	    jsbV_v2 = null;
	    if(memorySegy!=null)
	    	memorySegy.dispose();
	    memorySegy = null;
	    
	    createImageVT = null;
	    createImageVX = null;
	    createImageXT = null;
	    System.gc();
	}
	/**
     * Invoked when an encapsulated builder class of the cgTabEditorBuilder is modified.
     * It calls cgSeismicView's notifyViewListeners when the modification has occurred.
     */
    public void updateEditorBuilder()
    {
    	// Delegates to updateView, which copies the stack panel's settings to the other three
    	// panels.
    	updateView();
    }
        
    /**
     * Invoked when the encapsulated builder classes of the cgTabEditorBuilder is ready to be closed.
     * It calls cgSeismicView's notifyViewListeners when the modification has occurred.
     */
    public void closeEditor(cgEditorBuilderEvent e)
    {
    	updateView();
    }  
    
    /**
     * Invalidation of a view also runs updateView, so the other panels follow changes to the stack
     * settings.
     */
    public void seismicViewInvalidated(cgSeismicViewEvent e)
	{
		updateView();
	}
  
    /**
     * The stack panel is the source of settings. Its values are stored first, because the three
     * copies and the transformations below read plotParameters. Each panel keeps its own scale
     * pair, and the stack itself is not redrawn here.
     */
    private void updateView()
    {
    	storePlotParameters(_view, _pipeline);
    	updateProcessParameters(_pipelineH);
    	updateProcessParameters(_pipelineV);
    	updateProcessParameters(_pipelineV2);
    	
	    updateTransformation(_viewH, plotParameters.transformation_tracesPerInch,
			plotParameters.transformation_inchesPerSecond_H);
		
	    updateTransformation(_viewV, plotParameters.transformation_tracesPerInch_V,
			plotParameters.transformation_inchesPerSecond);
		
	    updateTransformation(_viewV2, plotParameters.transformation_tracesPerInch_V2,
			plotParameters.transformation_inchesPerSecond);
		
	    _viewH.getMainView().notifyViewListeners();
		_viewV.getMainView().notifyViewListeners();
		_viewV2.getMainView().notifyViewListeners();
		
		_plotH.repaint();
		_plotV.repaint();
		_plotV2.repaint();
    }
    
    
    /**
     * The semblance vertical bar drives the stack and gather vertical bars, and the horizon
     * horizontal bar drives the stack horizontal bar. This object listens only to jsbV_v and
     * jsbH_h, so the values set here do not call back into this method. The scroll values are
     * updated in plotParameters but not saved here.
     */
    public void adjustmentValueChanged(AdjustmentEvent e) 
    {	
    	if(e.getSource().equals(jsbV_v))
    	{ 
    		plotParameters.vscrollValue = jsbV_v.getValue();
    		jsbV.setValue(plotParameters.vscrollValue);
    		jsbV_v2.setValue(plotParameters.vscrollValue);
    	} 
    	else if(e.getSource().equals(jsbH_h))
    	{ 
    		plotParameters.hscrollValue = jsbH_h.getValue();
    		jsbH.setValue(plotParameters.hscrollValue);
    	} 
    }
    
    /**
     * Parses the current time and clamps it to the range 0 to maxT-minT; with a range of 3, an
     * input of 4.2 becomes 3.0. The clamped value is written back into the field. Parse failure
     * returns -1, which a valid result can never equal because valid results are at least 0.
     */
    private float getTime()
	{
		
		float val = -1;
		try{
			val = Float.parseFloat(hTextField.getText());
			if(val < 0)val = 0;
			else if(val > doc.stackInfo.maxT-doc.stackInfo.minT)val = doc.stackInfo.maxT-doc.stackInfo.minT;
			hTextField.setText(""+val);
			return val;
		} catch (Exception nfe) {}
		return -1;
	}
	/**
	 * Parses the 1-based trace number and clamps it to the range 1 to getNumTrace(); 0 becomes 1.
	 * The clamped value is written back. Parse failure returns -1.
	 */
	private int getTrace()
	{
		int val = -1;
		try{
			val = Integer.parseInt(vTextField.getText());
			if(val <= 0)val = 1;
			else if(val > doc.getNumTrace())val = doc.getNumTrace();
			vTextField.setText(""+val);
			return val;
		} catch (Exception nfe) {}
		return -1;
	}
	/**
	 * Returns the time step, or -1 when the text does not parse or is zero or negative.
	 */
	private float getTimeInterval()
	{
		float val = -1;
		try{
			val = Float.parseFloat(hIntervalTextField.getText());
			if(val<=0)
				return -1;
			return val;
		} catch (Exception nfe) {}
		return -1;
	}
	/**
	 * Returns the trace step, or -1 when the text does not parse or is zero or negative. The
	 * initial 1 is always replaced before return.
	 */
	private int getTraceInterval()
	{
		int val = 1;
		try{
			val = Integer.parseInt(vIntervalTextField.getText());
			if(val<=0)
				return -1;
			return val;
		} catch (Exception nfe) {}
		return -1;
	}
	
	/**
	 * Runs the reload on a new thread each time. Type 2 reloads the horizon panel, and type 3
	 * reloads the semblance and gather panels. Any other type only re-enables the controls.
	 */
	public void updatePlotTask(int type)
	{
		RunTask task = new RunTask(type);
		task.start();
	}
	/**
	 * After the reload, re-enables the controls that the callers disabled. The time fields are
	 * re-enabled only when Horizon is not selected.
	 */
	private class RunTask extends Thread
	{
		int type;
		public RunTask(int type)
		{
			this.type = type;
		}
		public void run()
    	{
			if(type==2){
				updatePlotHorizontal();
			}else if(type==3){
				updatePlotVertical();
				updatePlotVertical2();
			}
			   
			vxCurveBtn.setEnabled(true);
			goButton1.setEnabled(true);
			goButton2.setEnabled(true);
			goButton3.setEnabled(true);
			goButton4.setEnabled(true);
			onoffText(!vxCurveBtn.isSelected());
			
	   }
	}
	/**
	 * Applies the typed time, which is -1 on a parse failure, through doc.setTime. Nothing is
	 * redrawn when that returns false.
	 */
	private void horizontalPanel()
	{
		boolean ok = doc.setTime(getTime());
		if(!ok)return;
		updatePlotTask(2);
		drawSliceLine();
	}
	/**
	 * Converts the 1-based field value to a 0-based index for doc.setIndexXY; a parse failure
	 * passes -2. On success it reloads the semblance and gather panels, and redraws the slice
	 * line, the pick lines and the semblance cross mark.
	 */
	private void verticalPanel()
	{
		boolean ok = doc.setIndexXY(getTrace()-1);
		if(!ok)return;
		updatePlotTask(3);
		drawSliceLine();
		drawVerticalPickLine();
		
		view.setCrossMarkSemblance();
	}
	/**
	 * Enables or disables the Horizon button and the two time arrows. It always greys out the time
	 * fields; RunTask turns them back on when Horizon is off. The trace arrows are not affected.
	 */
	public void onOffVX(boolean b)
	{
		vxCurveBtn.setEnabled(b);
		goButton1.setEnabled(b);
		goButton2.setEnabled(b);
		onoffText(false);
	}
	
	/**
	 * With Horizon selected, moves to the previous curve, and re-enables the controls at once if
	 * there is none, since no task then runs. Otherwise it steps the time down by the interval,
	 * floored at 0; 1.0 with a step of 0.1 gives 0.9. If the time is unchanged, it stops before
	 * disabling anything. Otherwise it stores the new time in doc.indexT and reloads the horizon
	 * panel on a task.
	 */
	private void time_down()
	{
		if(vxCurveBtn.isSelected()){
			onOffVX(false);
			if(!previousCurve())
				onOffVX(true);
		}
		else{
			float t = getTime();
			float dt = getTimeInterval();
			if(t==-1||dt==-1)return;
			
			t = t-dt;
			if(t<0)t=0;
			if(doc.indexT==t)return;
			
			onOffVX(false);
			
			hTextField.setText(format.format(t));
			doc.indexT = t;
			updatePlotTask(2);
			drawSliceLine();
		}
		
	}
	/**
	 * Mirrors time_down: it moves to the next curve, or steps the time up with stackInfo.maxT as
	 * the ceiling.
	 */
	private void time_up()
	{
		if(vxCurveBtn.isSelected()){
			onOffVX(false);
			if(!nextCurve())
				onOffVX(true);
		}
		else{
			float t = getTime();
			float dt = getTimeInterval();
			if(t==-1||dt==-1)return;
			
			t = t+dt;		    	    	
			if(t>doc.stackInfo.maxT)t=doc.stackInfo.maxT;
			if(doc.indexT==t)return;
			
			onOffVX(false);
			
			hTextField.setText(format.format(t));
			doc.indexT = t;
			updatePlotTask(2);
			drawSliceLine();
		}
	}
	/**
	 * Steps the trace number down by the interval, floored at 1; 25 with a step of 10 gives 15,
	 * which is stored as index 14. The button is disabled before the checks. On the path that
	 * starts a task, RunTask re-enables it. If the index is unchanged or doc rejects it, the
	 * method stops before reloading.
	 */
	private void trace_down()
	{
		int t = getTrace();
		int dt = getTraceInterval();
		if(t==-1||dt==-1)return;
		
		goButton3.setEnabled(false);
		t = t-dt;
		if(t<1)t=1;
		if(doc.indexX==t-1)return;
		
		boolean ok = doc.setIndexXY(t-1);
		if(!ok)return;
		vTextField.setText(""+(t));
		updatePlotTask(3);
		drawSliceLine();
		drawVerticalPickLine();
		
		view.setCrossMarkSemblance();
		
	}
	/**
	 * Mirrors trace_down: it steps up, with the trace count as the ceiling.
	 */
	private void trace_up()
	{
		int t = getTrace();
		int dt = getTraceInterval();
		if(t==-1||dt==-1)return;
		
		goButton4.setEnabled(false);
		t = t+dt;		    	    	
		if(t>doc.getNumTrace())t=doc.getNumTrace();
		if(doc.indexX==t-1)return;
		
		boolean ok = doc.setIndexXY(t-1);
		if(!ok)return;
		vTextField.setText(""+(t));
		updatePlotTask(3);
		drawSliceLine();
		drawVerticalPickLine();
		
		view.setCrossMarkSemblance();
		
	}
	/**
	 * Refreshes both fields from the document, showing the 0-based indexX as a 1-based number.
	 */
	public void updateText()
	{
		int ix= doc.indexX+1;
		hTextField.setText(format.format(doc.indexT));
		vTextField.setText(""+ix);
	}
	/**
	 * Draws the cross-hair lines for the panel first, then writes the status bar text. The label
	 * is Time in seconds, or Depth when time_depth_type is 2, in km when iunit is 1 and in kf
	 * otherwise. itrace is 1-based, so the document is queried at itrace-1.
	 */
	private void setStatus(int type, int itrace, float time, float rx)
	{
		drawMouseLine(type, itrace, time, rx);
		
		String str1 = "Time ";
		String str2 = " (sec)";
		if(doc.time_depth_type==2){
			str1 = "Depth ";
			if(doc.stackInfo.iunit==1)
				str2 = " (km)";
			else
				str2 = " (kf)";
		}
		
		if(type==1){
			// When a model is present and its stack layer is shown and has shapes, display types
			// 10 and 20 show RMO, and 11 and 21 show velocity. Any other display type leaves the
			// status text unchanged.
			if(view.model!=null && view.pickView.modelLayer.isVisible()
					&& view.pickView.modelLayer.getTotalShapes()>0){
				if(view.displayType==10||view.displayType==20){
					float rmo = view.model.getRMO(itrace-1, time);
					view.getStatusBar().setText(" Trace# "+itrace+" (X="+doc.getX(itrace-1)+")    "+str1+format.format(time)+str2+
							"    RMO "+format.format(rmo));
				}
				else if(view.displayType==11||view.displayType==21){
					float rmo = view.model.getVelocity(itrace-1, time);
					view.getStatusBar().setText(" Trace# "+itrace+" (X="+doc.getX(itrace-1)+")    "+str1+format.format(time)+str2+
							"    Velocity "+format.format(rmo));
				}
			}
			else{
				float v = view.doc.getModelVelocity(itrace-1, time);
				view.getStatusBar().setText(" Trace# "+itrace+" (X="+doc.getX(itrace-1)+")    "+str1+format.format(time)+str2+
							"    Velocity "+format.format(v));
			}
		}
		else if(type==2){
			// In the horizon panel, the vertical coordinate passed as time is an RMO screen
			// position, so it is converted back to an RMO value.
			float rmo = doc.getRMOH_ScreenToModel(time);
			view.getStatusBar().setText(" Trace# "+itrace+" (X="+doc.getX(itrace-1)+")    RMO "+format.format(rmo));
		}
		else if(type==3){
			// rx is a fraction of the panel width, turned into a fractional semblance column. With
			// rx 0.5 and nv 40 this gives 20.5. The velocity is a straight interpolation between
			// modelVmin and modelVmax, so rx 0.25 with 1000 and 3000 gives 1500. When the
			// semblance model is shown, the RMO is taken at the mouse column rather than at the
			// nearest trace number.
			float fitrace = rx*doc.semblanceInfo.nv+0.5f;
			float rmo = doc.getRMO_semblance(itrace-1);
			if(plotParameters.vtOnOffModel==1){
				rmo = doc.getRMO_semblance(fitrace-1);
			}
			float velocity = doc.modelVmin+(doc.modelVmax-doc.modelVmin)*rx;
			view.getStatusBar().setText(" RMO "+format.format(rmo)+"  (Velocity "+format.format(velocity)+")    "+str1+format.format(time)+str2);	
		}
		else if(type==4){
			// The gather value is printed without the formatter.
			float rmo = doc.getRMO_gather(itrace-1);
			view.getStatusBar().setText(" Offset "+rmo+"    "+str1+format.format(time)+str2);	
		}
	}
	/**
	 * Draws a full cross in the panel the mouse is over and matching lines in the linked panels.
	 * Stack and horizon share the trace axis, so each shows a vertical line at the same trace in
	 * the other. The stack, semblance and gather panels share the time axis, so each shows a
	 * horizontal time line in the others. The horizon panel's vertical axis is RMO, so it gets no
	 * time line.
	 */
	private void drawMouseLine(int type, int itrace, float time, float rx)
	{
		if(type==1){
			float x1 = 0;
			// The x extent 0 to nx+0.5 covers the traces centred on 1 to nx. Adding one dt to the
			// time span makes the line reach past the last sample.
			float x2 = 0.5f+doc.stackInfo.nx;
			float y1 = 0;
			float y2 = doc.stackInfo.maxT-doc.stackInfo.minT+doc.stackInfo.dt;
			view.pickView.drawMouseLine(x1, time, x2, time, itrace, y1, itrace, y2);
			
			y1 = doc.getRMOH_ModelToScreen(doc.semblanceInfo.minV);
			y2 = doc.getRMOH_ModelToScreen(doc.semblanceInfo.maxV);
			view.hPickView.drawMouseLine(itrace, y1, itrace, y2);
			
			x1 = doc.getScreenFromRMO_semblance(doc.semblanceInfo.minV);
			x2 = doc.getScreenFromRMO_semblance(doc.semblanceInfo.maxV);
			view.vPickView.drawMouseLine(x1, time, x2, time);
			
			x1 = doc.getScreenFromOffset_gather(doc.gatherInfo.minV);
			x2 = doc.getScreenFromOffset_gather(doc.gatherInfo.maxV);
			view.v2PickView.drawMouseLine(x1, time, x2, time);
		}
		else if(type==2){
			float x1 = 0;
			float x2 = 0.5f+doc.stackInfo.nx;
			float y1 = doc.getRMOH_ModelToScreen(doc.semblanceInfo.minV);
			float y2 = doc.getRMOH_ModelToScreen(doc.semblanceInfo.maxV);
			view.hPickView.drawMouseLine(x1, time, x2, time, itrace, y1, itrace, y2);
			
			y1 = 0;
			y2 = doc.stackInfo.maxT-doc.stackInfo.minT+doc.stackInfo.dt;
			view.pickView.drawMouseLine(itrace, y1, itrace, y2);
		}
		else if(type==3){
			// The fractional column from the panel fraction, so that the vertical line follows the
			// mouse between columns; rx 0.5 with nv 40 gives 20.5.
			float fitrace = rx*doc.semblanceInfo.nv+0.5f;
			
			float x1 = doc.getScreenFromRMO_semblance(doc.semblanceInfo.minV);
			float x2 = doc.getScreenFromRMO_semblance(doc.semblanceInfo.maxV);
			float y1 = 0;
			float y2 = view.semblanceLayerDoc.zMax-view.semblanceLayerDoc.zMin;
			view.vPickView.drawMouseLine(x1, time, x2, time, fitrace, y1, fitrace, y2);
			
			x1 = 0;
			x2 = 0.5f+doc.stackInfo.nx;
			view.pickView.drawMouseLine(x1, time, x2, time);
			
			x1 = doc.getScreenFromOffset_gather(doc.gatherInfo.minV);
			x2 = doc.getScreenFromOffset_gather(doc.gatherInfo.maxV);
			view.v2PickView.drawMouseLine(x1, time, x2, time);
		}else if(type==4){
			// Same column mapping as the semblance case, using the gather's nv. The height comes
			// from the semblance layer document's z range.
			float fitrace = rx*doc.gatherInfo.nv+0.5f;
			
			float x1 = doc.getScreenFromOffset_gather(doc.gatherInfo.minV);
			float x2 = doc.getScreenFromOffset_gather(doc.gatherInfo.maxV);
			float y1 = 0;
			float y2 = view.semblanceLayerDoc.zMax-view.semblanceLayerDoc.zMin;
			view.v2PickView.drawMouseLine(x1, time, x2, time, fitrace, y1, fitrace, y2);
			
			x1 = 0;
			x2 = 0.5f+doc.stackInfo.nx;
			view.pickView.drawMouseLine(x1, time, x2, time);
			
			x1 = doc.getScreenFromRMO_semblance(doc.semblanceInfo.minV);
			x2 = doc.getScreenFromRMO_semblance(doc.semblanceInfo.maxV);
			view.vPickView.drawMouseLine(x1, time, x2, time);
		}
		
	}
	public void message(String str)
	{
		view.getStatusBar().setText(str);
	}
	/**
	 * Type 1 edits the horizon height, type 2 the semblance width and type 3 the gather width. The
	 * dialog starts at the current value and returns its result through updateViewSize(float, int)
	 * with the same id.
	 */
	public void sliceWidth(int type)
	{
		Frame frame = JOptionPane.getFrameForComponent(view);
    	SliceParameterDialog2 d = null;
		if(type==1)
    		d = new SliceParameterDialog2(frame, (float)plotParameters.transformation_inchesPerSecond_H, "Stack Horizon View Height", "Input", type);
		else if(type==2)
    		d = new SliceParameterDialog2(frame, (float)plotParameters.transformation_tracesPerInch_V, "Semblance View Width", "Input", type);
		else if(type==3)
    		d = new SliceParameterDialog2(frame, (float)plotParameters.transformation_tracesPerInch_V2, "Gather View Width", "Input", type);
    	
    	d.AddListener(this);
    	d.pack();
        WindowUtil.show(frame, d, 0f, 0.5f);
	}
	/**
	 * Uses id 4 when Horizon is selected, so that a new window reloads the horizon panel.
	 * Otherwise it uses id 41, which only stores and saves the value.
	 */
	public void slideWindow()
	{
		int type = 4;
		if(!vxCurveBtn.isSelected())
			type = 41;
		
		Frame frame = JOptionPane.getFrameForComponent(view);
    	SliceParameterDialog d = new SliceParameterDialog(frame, 
    			plotParameters.slideWindow, 
    			"Slide Window Length (ms)", "Input", type);
    	
		d.AddListener(this);
    	d.pack();
        WindowUtil.show(frame, d, 0f, 0.5f);
	}
	/**
	 * The answer comes back as id 5 and is stored as a whole number.
	 */
	public void lineSmoothPoints()
	{
		Frame frame = JOptionPane.getFrameForComponent(view);
    	SliceParameterDialog d = new SliceParameterDialog(frame, 
    			plotParameters.lineSmoothPoints, 
    			"Line Smooth Points", "Input", 5);
    	d.AddListener(this);
    	d.pack();
    	WindowUtil.show(frame, d);
	}
	
	/**
	 * Acts only on a real change. It saves the new priority and then asks the view to reapply the
	 * gather correction.
	 */
	private void gatherCorrectionPriority(int type)
	{
		if(plotParameters.gatherCorrectionPriority!=type){
			plotParameters.gatherCorrectionPriority = type;
			plotParameters.save();
			
			view.gatherCorrection2();
		}
	}
	/**
	 * Dispatches a dialog result by id, and each branch returns early when the value is unchanged.
	 * Ids 1 to 3 rescale one panel, and id 4 stores the slide window and reloads the horizon
	 * panel. Ids 41 and 5 save and return without a repaint. Ids 11 and 12 set the maximum colour
	 * limit, floored at 1, with the minimum fixed at 0. An unknown id only saves and repaints.
	 */
	public void updateViewSize(float size, int id)
    {
		if(id==1){
			if(plotParameters.transformation_inchesPerSecond_H==size)
				return;
			plotParameters.transformation_inchesPerSecond_H =size;
			
		    updateTransformation(_viewH, 
				(float)plotParameters.transformation_tracesPerInch, 
				plotParameters.transformation_inchesPerSecond_H);
	    	
		    _viewH.getMainView().notifyViewListeners();
		    
		    // Hiding and then reshowing the view makes Swing revalidate and repaint it at the new
		    // scale.
		    _viewH.setVisible(false);
			_viewH.setVisible(true);
		}else if(id==2){
			if(plotParameters.transformation_tracesPerInch_V==size)
				return;
				
			plotParameters.transformation_tracesPerInch_V = size;
			updateTransformation(_viewV, 
					plotParameters.transformation_tracesPerInch_V, 
					plotParameters.transformation_inchesPerSecond);
		    	
		    _viewV.getMainView().notifyViewListeners();
		    
		    _viewV.setVisible(false);
			_viewV.setVisible(true);
		}else if(id==3){
			if(plotParameters.transformation_tracesPerInch_V2==size)
				return;
			plotParameters.transformation_tracesPerInch_V2 = size;
			updateTransformation(_viewV2, 
					plotParameters.transformation_tracesPerInch_V2, 
					plotParameters.transformation_inchesPerSecond);
		    	
		    _viewV2.getMainView().notifyViewListeners();
		    
		    _viewV2.setVisible(false);
			_viewV2.setVisible(true);
		}else if(id==4){
			if(plotParameters.slideWindow==size)
				return;
			plotParameters.slideWindow =size;
			
			updatePlotTask(2);
		}else if(id==41){
			if(plotParameters.slideWindow==size)
				return;
			plotParameters.slideWindow =size;
			plotParameters.save();
			return;
		}else if(id==5){
			if(plotParameters.lineSmoothPoints==(int)size)
				return;
			plotParameters.lineSmoothPoints =(int)size;
			plotParameters.save();
			return;
		}else if(id==11 || id==12){
			if(size<1)size=1;
			updateColorMinMax(id, 0, size);
		}
		plotParameters.save();
		view.invalidate(); 
		view.validate();
		view.repaint(); 
    }
	/**
	 * Flips the semblance model between 1 (shown) and 0 (hidden), saves it and redraws.
	 */
	public void onOffModel_vt()
	{
		plotParameters.vtOnOffModel = 1-plotParameters.vtOnOffModel;
		plotParameters.save();
		
		view.vPickView.modelLayer.setVisible(plotParameters.vtOnOffModel==1);
		_viewV.getMainView().notifyViewListeners();
	}
	/**
	 * Same flip for the horizon model layer.
	 */
	public void onOffModel_vx()
	{
		plotParameters.vxOnOffModel = 1-plotParameters.vxOnOffModel;
		plotParameters.save();
		
		view.hPickView.modelLayer.setVisible(plotParameters.vxOnOffModel==1);
		_viewH.getMainView().notifyViewListeners();
	}
	/**
	 * Marks the current position on the stack, converting the 0-based indexX to a 1-based trace.
	 */
	public void drawSliceLine()
	{
		view.pickView.drawSliceLine(doc.indexX+1, doc.indexT);
	}
	/**
	 * Draws the zero-RMO line across every trace in the horizon panel. In the semblance panel it
	 * draws a vertical line at zero RMO over the full depth range.
	 */
	private void drawZeroLine()
	{
		float x = 0.5f+doc.getNumTrace();
		float y = doc.getRMOH_ModelToScreen(0);
		view.hPickView.drawZeroLine(0, y, x, y);
		
		x = doc.getScreenFromRMO_semblance(0);
		y = view.semblanceLayerDoc.zMax-view.semblanceLayerDoc.zMin;
		view.vPickView.drawZeroLine(x, 0, x, y);
	}
	/**
	 * Collects the x index of every semblance layer line in the current Y row and passes them to
	 * the stack pick view. The first pass only counts, so the array can be sized exactly for the
	 * second pass.
	 */
	public void drawVerticalPickLine()
	{
		int nl = view.semblanceLayerDoc.getLayerCount();
		int n = 0;
		Line line;
	    for(int i=0; i<nl; i++) {
	        line = view.semblanceLayerDoc.getLayer(i);
	        if(line.iy==doc.indexY)
	        	n++;
	    }
	    float[] itraces = new float[n];
	    n = 0;
	    for(int i=0; i<nl; i++) {
	        line = view.semblanceLayerDoc.getLayer(i);
	        if(line.iy==doc.indexY)
	        	itraces[n++] = line.ix;
	    }
	    view.pickView.drawVerticalPickLine(itraces);
	}
	
	/**
	 * The event source identifies the panel. rx is only computed for the semblance and gather
	 * panels. The model x is taken to the nearest trace, so 3.7 gives trace 4.
	 */
	public void mouseMoved(MouseEvent me)
	{
		// Nothing happens after dispose has cleared the views. rx is left at 0 for the stack and
		// horizon panels.
		if(_view==null || view==null)return;
		Point2D.Double model_info=null;
		int type = 0;
		float rx = 0;
		if(me.getSource().equals(_view)){
			model_info = _view.screenToModel(me.getX(), me.getY());
			type = 1;
		}
		else if(me.getSource().equals(_viewH)){
			model_info = _viewH.screenToModel(me.getX(), me.getY());
			type = 2;
		}
		else if(me.getSource().equals(_viewV)){
			model_info = _viewV.screenToModel(me.getX(), me.getY());
			rx = getPanelVX(me);
			type = 3;
		}
		else if(me.getSource().equals(_viewV2)){
			model_info = _viewV2.screenToModel(me.getX(), me.getY());
			rx = getPanelVX2(me);
			type = 4;
		}
		if(type!=0 && model_info!=null){
			 int trace_num = (int)Math.round(model_info.getX());
			 float sample_time = (float)model_info.getY();
			 setStatus(type, trace_num, sample_time, rx);
		}
	}
	
	/**
	 * Forwards presses from the stack and semblance panels. The horizon panel forwards only while
	 * Horizon is selected, and presses in the gather panel are ignored. The right-button flag goes
	 * to the view.
	 */
	public void mousePressed(MouseEvent me)
	{
		if(_view==null || view==null)return;
		Point2D.Double model_info=null;
		int type = 0;
		float rx = 0;
		if(me.getSource().equals(_view)){
			model_info = _view.screenToModel(me.getX(), me.getY());
			type = 1;
		}
		else if(me.getSource().equals(_viewH)){
			if(!vxCurveBtn.isSelected())return;
			model_info = _viewH.screenToModel(me.getX(), me.getY());
			type = 2;
		}
		else if(me.getSource().equals(_viewV)){
			model_info = _viewV.screenToModel(me.getX(), me.getY());
			rx = getPanelVX(me);
			type = 3;
		}
		if(type!=0 && model_info!=null){
			 int trace_num = (int)Math.round(model_info.getX());		    	     	    	     
			 float sample_time = (float)model_info.getY();
			 view.mousePressed(type, trace_num, sample_time, rx, SwingUtilities.isRightMouseButton(me));
		}
	}
	
	/**
	 * Updates the status text and cross-hairs as in mouseMoved, then forwards the drag with the
	 * same panel rules as mousePressed.
	 */
	public void mouseDragged(MouseEvent me)
	{
		if(_view==null||view==null)return;
		Point2D.Double model_info=null;
		int type = 0;
		float rx = 0;
		if(me.getSource().equals(_view)){
			model_info = _view.screenToModel(me.getX(), me.getY());
			type = 1;
		}
		else if(me.getSource().equals(_viewH)){
			if(!vxCurveBtn.isSelected())return;
			model_info = _viewH.screenToModel(me.getX(), me.getY());
			type = 2;
		}
		else if(me.getSource().equals(_viewV)){
			model_info = _viewV.screenToModel(me.getX(), me.getY());
			rx = getPanelVX(me);
			type = 3;
		}
		if(type!=0 && model_info!=null){
			int trace_num = (int)Math.round(model_info.getX());		    	     	    	     
			float sample_time = (float)model_info.getY();
			setStatus(type, trace_num, sample_time, rx);
			view.mouseDragged(type, trace_num, sample_time, rx);
		}
	}
	
	/**
	 * Forwards the release with the same panel rules as mousePressed.
	 */
	public void mouseReleased(MouseEvent me)
	{
		if(_view==null||view==null)return;
		Point2D.Double model_info=null;
		int type = 0;
		float rx = 0;
		if(me.getSource().equals(_view)){
			model_info = _view.screenToModel(me.getX(), me.getY());
			type = 1;
		}
		else if(me.getSource().equals(_viewH)){
			if(!vxCurveBtn.isSelected())return;
			model_info = _viewH.screenToModel(me.getX(), me.getY());
			type = 2;
		}
		else if(me.getSource().equals(_viewV)){
			model_info = _viewV.screenToModel(me.getX(), me.getY());
			rx = getPanelVX(me);
			type = 3;
		}
		if(type!=0 && model_info!=null){
			int trace_num = (int)Math.round(model_info.getX());		    	     	    	     
			float sample_time = (float)model_info.getY();
			view.mouseReleased(type, trace_num, sample_time, rx);
		}
	}
	
	public void mouseClicked(MouseEvent me)
	{
	}
	
	public void mouseEntered(MouseEvent me)
	{
		
	}
	/**
	 * Clears the cross-hairs in all four pick views, whichever view the mouse left.
	 */
	public void mouseExited(MouseEvent me)
   	{
		view.pickView.clearMouseLine();
		view.hPickView.clearMouseLine();
		view.vPickView.clearMouseLine();
		view.v2PickView.clearMouseLine();
	}
	
	/**
	 * Returns the mouse x as a fraction of the semblance view's full exported width, scrolled-off
	 * part included. Scrolled 200, with the mouse at 100 in a width of 1200, gives 0.25. A zero
	 * width returns 0.
	 */
	private float getPanelVX(MouseEvent me)
    {
    	Dimension d = _viewV.getExportSize();
    	float w = (float)d.getWidth();
    	
    	Point p = _viewV.getViewPosition();
        float x = p.x+me.getX();
		
		if(w==0)return 0;
		return x/w; 
    }
	/**
	 * Same fraction for the gather view.
	 */
	private float getPanelVX2(MouseEvent me)
    {
    	Dimension d = _viewV2.getExportSize();
    	float w = (float)d.getWidth();
    	
    	Point p = _viewV2.getViewPosition();
        float x = p.x+me.getX();
		
		if(w==0)return 0;
		return x/w; 
    }
	
	/**
	 * Vertical counterpart: the mouse y as a fraction of the semblance view's full exported
	 * height, or 0 when the height is 0.
	 */
	private float getPanelVZ(MouseEvent me)
    {
    	Dimension d = _viewV.getExportSize();
    	float h = (float)d.getHeight();

    	Point p = _viewV.getViewPosition();
		float y = p.y+me.getY();
		
		if(h==0)return 0;
		return y/h;
    }
	
	/**
	 * Opens the stack view's first pipeline editor at 300 by 500 over the enclosing frame. It does
	 * nothing once the stack chain is missing.
	 */
	public void OpenControlPanel()
	{
		if(_pipeline==null || _view==null)return;
		Frame frame = JOptionPane.getFrameForComponent(view);
		cgSeismicEditor editor = _view.getPipelineEditor(0);
		editor.setSize(300, 500);
		WindowUtil.show(frame, editor);
	}
	public void setPlotSize(double w, double h)
	{
	}
	
	
    /**
     * Disables the controls first; the task started below re-enables them. Selecting Horizon with
     * no stack layers undoes the selection. Otherwise it keeps the current curve line, or takes
     * the first one in the current Y row, and shows it. Deselecting clears the highlighted curve
     * and reloads the horizon panel at the typed time.
     */
    private void vxCurve()
	{
		onOffVX(false);
		if(vxCurveBtn.isSelected()){
			if(view.stackLayerDoc.getLayerCount()==0){
				vxCurveBtn.setSelected(false);
				onOffVX(true);
			}
			else{
				if(view.stackLayerDoc.curveLine==null)
					view.stackLayerDoc.curveLine = view.stackLayerDoc.getFirstLayerY(doc.indexY);
				updateCurvePlot(view.stackLayerDoc.curveLine.id);
			}
			
		}
		else{
			view.pickView.drawCurveLineStack(-1);	
			horizontalPanel();
		}
	}
    
    /**
     * The greyed state also sets the text colour to light grey, so the values are hidden while
     * disabled.
     */
    public void onoffText(boolean b)
   	{
   		if(b){
   			hTextField.setEnabled(true);
   			hTextField.setBackground(Color.white); hTextField.setForeground(Color.black);
    		hIntervalTextField.setEnabled(true);
    		hIntervalTextField.setBackground(Color.white); hIntervalTextField.setForeground(Color.black);
	   	}
   		else{
   			hTextField.setEnabled(false);
   			hTextField.setBackground(Color.lightGray); hTextField.setForeground(Color.lightGray);
    		hIntervalTextField.setEnabled(false);
    		hIntervalTextField.setBackground(Color.lightGray); hIntervalTextField.setForeground(Color.lightGray);
	   	}
   	}
   
	/**
	 * Moves to the previous curve in the current Y row, counting from the current curve's index. A
	 * negative index means none, and false lets the caller re-enable the controls.
	 */
	private boolean previousCurve()
	{
		int index = view.stackLayerDoc.getCurveLineIndex();
		index = view.stackLayerDoc.getPreviousLayerIndex(index, doc.indexY);
		if(index>=0){
			view.stackLayerDoc.curveLine = view.stackLayerDoc.getLayer(index);
			updateCurvePlot(view.stackLayerDoc.curveLine.id);
			return true;
		}
		return false;
	}
	/**
	 * Moves to the next curve in the current Y row; same return rule as previousCurve.
	 */
	private boolean nextCurve()
	{
		int index = view.stackLayerDoc.getCurveLineIndex();
		index = view.stackLayerDoc.getNextLayerIndex(index, doc.indexY);
		if(index>=0){
			view.stackLayerDoc.curveLine = view.stackLayerDoc.getLayer(index);
			updateCurvePlot(view.stackLayerDoc.curveLine.id);
			return true;
		}
		return false;
	}
	/**
	 * Searches forward starting from index0-1 and, if nothing is found, backward from index0, both
	 * within the current Y row. It returns true and shows the curve when either search succeeds.
	 */
	public boolean gotoCurve(int index0)
	{
		int index = view.stackLayerDoc.getNextLayerIndex(index0-1, doc.indexY);
		if(index<0)
			index = view.stackLayerDoc.getPreviousLayerIndex(index0, doc.indexY);
		if(index>=0){
			view.stackLayerDoc.curveLine = view.stackLayerDoc.getLayer(index);
			updateCurvePlot(view.stackLayerDoc.curveLine.id);
			return true;
		}
		return false;
	}
	/**
	 * Highlights the curve in the stack, draws it in the horizon panel and then reloads the
	 * horizon data for it on a task.
	 */
	public void updateCurvePlot(int id)
	{
		view.pickView.drawCurveLineStack(id);
		view.hPickView.drawLineStackH(id);
		updatePlotTask(2);
	}
	/**
	 * The extents are fixed on first use: x from 0.5 to nx+0.5 and depth from 0 to maxT-minT.
	 * Colour-bar colours are copied with alpha set to the saved transparency, which the Color
	 * constructor requires to be in the range 0 to 255. Values below 5 hide the layer, and
	 * anything else shows it again.
	 */
	public void drawModelXT(cgShapeListLayer modelLayer)
	{
		if(createImageXT==null){
			float xMin = 0.5f;
			float zMin = 0;
			float xMax = doc.stackInfo.nx+0.5f;
			float zMax = doc.stackInfo.maxT-doc.stackInfo.minT;
			createImageXT = new CreateImage2(xMin, zMin, xMax, zMax);
		}
		Color[] color = new Color[view.colorBar.getColorSize()];
		for(int i=0; i<color.length; i++){
			Color c = view.colorBar.getColor(i);
			color[i] = new Color(c.getRed(), c.getGreen(), c.getBlue(), plotParameters.transparency);
		}
		
		createImageXT.drawGridImage(modelLayer, color, doc.modelInfo.modelData);
		if(plotParameters.transparency<5)
			modelLayer.setVisible(false);
		else if(!modelLayer.isVisible())
			modelLayer.setVisible(true);
	}
	/**
	 * Extents are x from 0.5 to nv+0.5 and time from 0 to the semblance time span. The traces pass
	 * through addMoreData first, then processData3 when traceMaximumVXVT is 1.
	 */
	private void drawModelVT(float[][] traces, cgShapeListLayer modelLayer)
	{
		if(createImageVT==null){
			float xMin = 0.5f;
			float zMin = 0;
			float xMax = doc.semblanceInfo.nv+0.5f;
			float zMax = doc.semblanceInfo.maxT-doc.semblanceInfo.minT;
			createImageVT = new CreateImage2(xMin, zMin, xMax, zMax);
		}
		Color[] color = view.colorBar.getColors();
		float[][] indata = doc.addMoreData(traces);
		if(plotParameters.traceMaximumVXVT==1)
			doc.processData3(indata);
		
		createImageVT.drawGridImage(modelLayer, color, indata);
	}
	/**
	 * Extents are x from 0.5 to the trace count plus 0.5 and depth dt*nv. The data go through
	 * addMoreData and, when traceMaximumVXVT is 1, processData2.
	 */
	private void drawModelVX(float[][] traces, cgShapeListLayer modelLayer)
	{
		if(createImageVX==null){
			float xMin = 0.5f;
			float zMin = 0;
			float xMax = doc.getNumTrace()+0.5f;
			float zMax = doc.semblanceInfo.dt*doc.semblanceInfo.nv;
			createImageVX = new CreateImage2(xMin, zMin, xMax, zMax);
		}
		Color[] color = view.colorBar.getColors();
		float[][] indata = doc.addMoreData(traces);
		if(plotParameters.traceMaximumVXVT==1)
			doc.processData2(indata);
		
		createImageVX.drawGridImage(modelLayer, color, indata);
		
		// The button is null during construction, because this first runs from
		// createPlot_Horizontal before the text panel exists.
		if(vxCurveBtn!=null && vxCurveBtn.isSelected()){
			float xMin = 0.5f;
			float zMin = 0;
			float xMax = doc.getNumTrace()+0.5f;
			float zMax = doc.semblanceInfo.dt*doc.semblanceInfo.nv;
			
			// White rectangles cover the parts outside the curve's span when the curve's ends lie
			// more than 1 from either edge. A curve from trace 10 to 80 on 100 traces gives ix1 9
			// and ix2 80, so it masks 0.5 to 9 and 80 to 100.5.
			Line line = view.stackLayerDoc.curveLine;
			float ix1 = line.getViewPoint(0).x-1;
			float ix2 = line.getViewPoint(line.getViewPointCount()-1).x;
			if(Math.abs(ix1)>1 || Math.abs(ix2-xMax)>1){
				cgGraphicAttribute attr = new cgGraphicAttribute();
				attr.setLineColor(Color.white); attr.setFillColor(Color.white);
				cgRectangle rectangle1= new cgRectangle(xMin, zMin, ix1, zMax);
				rectangle1.setAttribute(attr);
		 		cgRectangle rectangle2= new cgRectangle(ix2, zMin, xMax, zMax);
		 		rectangle2.setAttribute(attr);
		 		modelLayer.addShape(rectangle1);
		 		modelLayer.addShape(rectangle2);
			}
		}
	}
	/**
	 * Redraws the semblance model with a one-off image builder, using the saved vt colour limits
	 * instead of the cached builder.
	 */
	private void drawModelT(float[][] traces, cgShapeListLayer modelLayer)
	{
		float xMin = 0.5f;
		float zMin = 0;
		float xMax = doc.semblanceInfo.nv+0.5f;
		float zMax = doc.semblanceInfo.maxT-doc.semblanceInfo.minT;
		Color[] color = view.colorBar.getColors();
		float[][] indata = doc.addMoreData(traces);
		if(plotParameters.traceMaximumVXVT==1)
			doc.processData3(indata);
		
		new CreateImage2(modelLayer, color, indata, xMin, zMin, xMax, zMax,
    			plotParameters.minColorVelocity_vt, plotParameters.maxColorVelocity_vt);
	}
	/**
	 * Redraws the horizon model with a one-off builder and the saved vx colour limits, masking
	 * outside the curve as in drawModelVX.
	 */
	private void drawModelX(float[][] traces, cgShapeListLayer modelLayer)
	{
		float xMin = 0.5f;
		float zMin = 0;
		float xMax = doc.getNumTrace()+0.5f;
		float zMax = doc.semblanceInfo.dt*doc.semblanceInfo.nv;
		Color[] color = view.colorBar.getColors();
		float[][] indata = doc.addMoreData(traces);
		if(plotParameters.traceMaximumVXVT==1)
			doc.processData2(indata);
		
		new CreateImage2(modelLayer, color, indata, xMin, zMin, xMax, zMax, 
    			plotParameters.minColorVelocity_vx, plotParameters.maxColorVelocity_vx);
		
		if(vxCurveBtn!=null && vxCurveBtn.isSelected()){
			Line line = view.stackLayerDoc.curveLine;
			float ix1 = line.getViewPoint(0).x-1;
			float ix2 = line.getViewPoint(line.getViewPointCount()-1).x;
			if(Math.abs(ix1)>1 || Math.abs(ix2-xMax)>1){
				cgGraphicAttribute attr = new cgGraphicAttribute();
				attr.setLineColor(Color.white); attr.setFillColor(Color.white);
				cgRectangle rectangle1= new cgRectangle(xMin, zMin, ix1, zMax);
				rectangle1.setAttribute(attr);
		 		cgRectangle rectangle2= new cgRectangle(ix2, zMin, xMax, zMax);
		 		rectangle2.setAttribute(attr);
		 		modelLayer.addShape(rectangle1);
		 		modelLayer.addShape(rectangle2);
			}
		}
	}
	/**
	 * Flag 1 selects the horizon (vx) limits and returns as id 11; anything else selects semblance
	 * (vt) and returns as id 12. The dialog starts at the current maximum.
	 */
	public void colorRange(int flag, String str)
    {  	
		float vmin = 0, vmax = 0;
    	if(flag==1){
    		vmin = plotParameters.minColorVelocity_vx;
    		vmax = plotParameters.maxColorVelocity_vx;
    		flag = 11;
    	}
    	else{
    		vmin = plotParameters.minColorVelocity_vt;
    		vmax = plotParameters.maxColorVelocity_vt;
    		flag = 12;
    	}
    	
    	Frame frame = JOptionPane.getFrameForComponent(view);
    	SliceParameterDialog2 d = new SliceParameterDialog2(frame, 
    			vmax, str, "Amplitude", flag);
    	
    	d.AddListener(this);
    	d.pack();
        WindowUtil.show(frame, d, 0f, 0.5f);
    }
    /**
     * Stores the limits for the given id and redraws that model with them. Other flags only save.
     */
    public void updateColorMinMax(int flag, float vmin, float vmax)
    {    	
    	if(flag==11){
	    	plotParameters.minColorVelocity_vx = vmin;
	    	plotParameters.maxColorVelocity_vx = vmax;
	    	updateModelColorVX();
    	}else if(flag==12){
    		plotParameters.minColorVelocity_vt = vmin;
    		plotParameters.maxColorVelocity_vt = vmax;
    		updateModelColorVT();
    	}
    	plotParameters.save();
    }
    public void updateModelColorVT()
	{
		drawModelT(memorySegy.semblanceData, view.vPickView.modelLayer);
	}
	public void updateModelColorVX()
	{
		drawModelX(memorySegy.stackhData, view.hPickView.modelLayer);
	}
	/**
	 * Redraws all three model images with the cached builders, which do not take the saved colour
	 * limits.
	 */
	public void updateModelColor()
	{
		drawModelVT(memorySegy.semblanceData, view.vPickView.modelLayer);
		drawModelVX(memorySegy.stackhData, view.hPickView.modelLayer);
		drawModelXT(view.pickView.imageLayer);
	}
}
