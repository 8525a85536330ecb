/*
 * Builds and drives a Swing panel of linked seismic displays: a main plot of a trace range, a
 * horizontal VX panel built from a time slice or a picked curve, a vertical VT panel built from
 * one trace, an optional gather panel, and a small control form. MemorySegy turns the shared doc
 * into in-memory readers, and each reader feeds its own pipeline, view and plot. Model images are
 * painted into pick-view layers owned by the enclosing rmsvelView. Display settings edited on the
 * main plot flow through updateView into plotParameters and on to the other panels, while
 * listeners keep scroll bars and split dividers in step. Mouse events become model coordinates and
 * are forwarded to the enclosing view with a numeric panel type. The constructor's call to init
 * must create readers before plots, and plots before the split-pane layout that places their
 * scroll bars.
 */
package com.torvatec.thrustLine.rmsvel;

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
import com.quavilio.jgeo.seismic.segy.cgSegyReader;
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
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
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

public class rmsvelPlot extends JPanel implements MouseListener, MouseMotionListener, cgEditorBuilderListener, cgSeismicViewListener, cgTabEditorBuilder.Listener, SliceParameterDialog.Listener, AdjustmentListener
{	
	/**
	 * Built in setMainPanel; r1SplitPane and r2SplitPane stay null unless a gather panel exists,
	 * which initLocation checks before using them.
	 */
	private JSplitPane mainSplitPane, lSplitPane, rSplitPane, r1SplitPane,r2SplitPane;
	/**
	 * Set to false in init when no gather reader could be built, and otherwise left true.
	 */
	public boolean useSemblance4Horizon = true;
	/**
	 * When true, the time buttons step through the curves of view.cLayerDoc instead of shifting
	 * the time, mouse moves over the main plot report type 4, and drawModelVX masks the model
	 * outside the current curve.
	 */
	public boolean vxCurveOn = false;
	
    /**
     * Main display chain: the reader supplies traces to the pipeline, the view renders the
     * pipeline with the pick view on top, and the plot wraps the view.
     */
    private cgMemoryReader _reader = null;
    private cgSeismicPipeline _pipeline = null;
    /**
     * Optional second pipeline on the main view, created by overlaySegy and dropped by
     * removeOverlaySegy.
     */
    private cgSeismicPipeline _pipeline_overlay = null;
    private cgSeismicView _view = null;
    cgSeismicPlot _plot = null;
    
    /**
     * Horizontal (VX) panel chain; its reader is replaced on background threads by the update
     * tasks below.
     */
    private cgMemoryReader _readerH = null;
    private cgSeismicPipeline _pipelineH = null;
    private cgSeismicView _viewH = null;
    cgSeismicPlot _plotH = null;
    /**
     * Guards the horizontal reload. hTaskSeq goes up each time an update task is created, so a
     * task that finds a newer number once it holds the lock skips its work.
     */
    private final Object hTaskLock = new Object();
    private volatile int hTaskSeq = 0;
  
    /**
     * Vertical (VT) panel chain, rebuilt on the caller's thread by updatePlotVertical.
     */
    private cgMemoryReader _readerV = null;
    private cgSeismicPipeline _pipelineV = null;
    private cgSeismicView _viewV = null;
    cgSeismicPlot _plotV = null;
    
    /**
     * Gather panel chain. All four fields stay null when MemorySegy returns no gather reader, and
     * the methods that use them check for that.
     */
    private cgMemoryReader _readerV2 = null;
    private cgSeismicPipeline _pipelineV2 = null;
    private cgSeismicView _viewV2 = null;
    private cgSeismicPlot _plotV2 = null;
    
    PlotParameters plotParameters;
    rmsvelView view;
    rmsvelDoc doc;
    MemorySegy memorySegy;
    JRadioButton vxCurveBtn,semblanceRBtn;
    
    /**
     * Scroll bars taken from the plots. jsbH and jsbV are removed from the main plot and set from
     * jsbH_h and jsbV_v; jsbV_h and jsbH_v are moved into the bottom-right panel.
     */
    private JScrollBar jsbH = null;
    private JScrollBar jsbV = null;
    
    private JScrollBar jsbH_h = null;
    private JScrollBar jsbV_h = null;
    
    private JScrollBar jsbH_v = null;
    private JScrollBar jsbV_v = null;
    
    private JScrollBar jsbH_v2 = null;
    private JScrollBar jsbV_v2 = null;
    
    /**
     * Control-form fields: the current time and trace, and the step sizes used by the arrow
     * buttons.
     */
    private JTextField hTextField, vTextField,hIntervalTextField,vIntervalTextField;
  
    /**
     * Takes doc and plotParameters from the given view, so both must already be set on it;
     * startIndex and endIndex select the range shown in the main plot.
     */
    public rmsvelPlot(rmsvelView view,cgSegyReader segyData,int startIndex, int endIndex)
    {
    	this.view=view;
    	this.doc=view.doc;
    	this.plotParameters=view.plotParameters;
    	setLayout(new BorderLayout());
        init(segyData,startIndex,endIndex);
        _plot.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  
    private void init(cgSegyReader segyData,int startIndex, int endIndex)
    {
    	// The defaults of trace 25 and 0.1 s apply only when the saved starting trace or time is
    	// zero.
    	int trace=25;
    	float time=0.1f;    		
    	if (plotParameters.itime!=0.0f)
    		 time=plotParameters.itime;
    	if (plotParameters.itrace!=0 )
    		trace=plotParameters.itrace;
    	
    	// The starting trace and time go into the shared doc before any reader is built, because
    	// the text fields and later updates read them from there.
    	doc.theTrace=trace;
    	doc.theTime=time;
    	// MemorySegy receives the doc's amplitude limits, and every reader for the four panels
    	// comes from it.
    	memorySegy=new MemorySegy(segyData,doc.getAmin(),doc.getAmax());
    	
    	_reader = memorySegy.getMemorySegyData(startIndex, endIndex);	
    	// The vertical reader is cut at one trace and the horizontal reader at one time, both with
    	// the same slide window and traceMaximumVXVT setting; the gather reader may be null.
    	_readerV = memorySegy.getMemorySegyDataVertical(doc,trace,doc.getReceiverCount(),doc.getShotCount(),plotParameters.slideWindow,plotParameters.traceMaximumVXVT);
    	_readerH = memorySegy.getMemorySegyDataHorizontal(doc,time,doc.getReceiverCount(),doc.getShotCount(),plotParameters.slideWindow,plotParameters.traceMaximumVXVT);
    	_readerV2 = memorySegy.getMemorySegyData_gather(doc);
		
    	// Order matters: each createPlot method needs its reader, and setMainPanel and the bottom
    	// panel below need the scroll bars these methods extract.
    	createPlot();
    	createPlot_Horizontal();
    	createPlot_Vertical();
    	
    	// Without a gather reader there is no gather plot, so semblance cannot drive the
    	// horizontal panel.
    	if (_readerV2!=null){
    		createPlot_Vertical2();
            _plotV2.setMinimumSize(new Dimension(50,10));
    	}
    	else
    		useSemblance4Horizon=false;
        _plot.setMinimumSize(new Dimension(10,10));
        _plotH.setMinimumSize(new Dimension(10,150));
        _plotV.setMinimumSize(new Dimension(50,10));
        	 
        JPanel t=createTextPanel();
        t.setMinimumSize(new Dimension(150,150));
        // Bottom-right panel: the horizontal panel's vertical scroll bar sits on the west and the
        // control form in the centre. The north slot gets the vertical panel's horizontal scroll
        // bar here; setMainPanel either re-adds it or replaces it with a split pane that pairs it
        // with the gather's scroll bar.
        JPanel u=new JPanel(new BorderLayout());  
        u.setMinimumSize(new Dimension(150,150));
        u.add(jsbV_h,BorderLayout.WEST);
        u.add(jsbH_v,BorderLayout.NORTH);
        u.add(jsbV_h,BorderLayout.WEST);
        u.add(t, BorderLayout.CENTER);        
    	        
        if (doc.getAmin()==0.0f && doc.getAmax()==0.0f && doc.sgyInfo.type!=2 )
        {
	        _pipeline.highlightTrace(0, true);
	        _pipeline.highlightTrace(doc.getReceiverCount()-1, true);
	        _pipeline.getTraceRasterizer().setPlotType(17);   	
        }
       
        setMainPanel(u);
        
    }
    
    /**
     * Lays out the panels. The main split divides left from right at windowWidth. The left side
     * stacks the main plot above the horizontal panel. The right side stacks the vertical panel,
     * paired with the gather panel when present, above bottomPane, and both sides split at
     * windowHeight.
     */
    private void setMainPanel(JPanel bottomPane){
    	int width=view.tracesPanel.getWidth()-view.colorBar.getWidth();
		int height=view.tracesPanel.getHeight()-18;    		
		int w0=(int) (plotParameters.windowWidth*width);		
		int w1=width-w0;
		int h0=(int) (plotParameters.windowHeight*height);
    
		// Drops any previous layout so this method can rebuild the panel from scratch.
		removeAll();
		mainSplitPane=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		// Each split pane gets an explicit size before its proportional divider is set, because
		// JSplitPane.setDividerLocation(double) converts the fraction to pixels using the pane's
		// current size.
		mainSplitPane.setSize(width,height);
		lSplitPane=new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		lSplitPane.setSize(w0,height);
		rSplitPane=new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		rSplitPane.setSize(w1,height);
		
	    // The left and right vertical splits are linked to each other, so dragging one horizontal
	    // divider moves the other to the same pixel position.
	    lSplitPane.setUI(new SplitPaneInfo(new JSplitPane[]{rSplitPane}));
	    rSplitPane.setUI(new SplitPaneInfo(new JSplitPane[]{lSplitPane}));
	    mainSplitPane.setDividerLocation(plotParameters.windowWidth);
	    lSplitPane.setDividerLocation(plotParameters.windowHeight);
	    rSplitPane.setDividerLocation(plotParameters.windowHeight);	
	    
	    add(mainSplitPane);
		mainSplitPane.setLeftComponent(lSplitPane);
		mainSplitPane.setRightComponent(rSplitPane);		
		lSplitPane.setTopComponent(_plot);
		lSplitPane.setBottomComponent(_plotH);			    
	
	    // With a gather panel, r2SplitPane holds the gather and vertical plots side by side, and
	    // r1SplitPane holds their horizontal scroll bars below in the same proportions. Each of
	    // the two is linked to the other, and a drag of the main divider resets both.
	    if (_plotV2!=null){
	    	r2SplitPane=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	    	rSplitPane.setTopComponent(r2SplitPane);    	
	    	r2SplitPane.setLeftComponent(_plotV2);
	    	r2SplitPane.setRightComponent(_plotV);
	    	rSplitPane.setBottomComponent(bottomPane);
	    	
	    	jsbH_v2 = _plotV2.getHorizontalScrollBar();
		    r1SplitPane=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		    r1SplitPane.setLeftComponent(jsbH_v2);
		    r1SplitPane.setRightComponent(jsbH_v);
		    
		    mainSplitPane.setUI(new SplitPaneInfo(new JSplitPane[]{r2SplitPane,r1SplitPane}));
		    r2SplitPane.setUI(new SplitPaneInfo(new JSplitPane[]{r1SplitPane}));
		    r1SplitPane.setUI(new SplitPaneInfo(new JSplitPane[]{r2SplitPane}));
		    bottomPane.add(r1SplitPane,BorderLayout.NORTH);
		    
		    // Both rows start at windowWidth2, so each scroll bar lines up under its plot.
		    r1SplitPane.setDividerLocation(plotParameters.windowWidth2);
		    r2SplitPane.setDividerLocation(plotParameters.windowWidth2);
				    
	    }
	    else{
	    	rSplitPane.setTopComponent(_plotV);    	
	    	rSplitPane.setBottomComponent(bottomPane);
		    bottomPane.add(jsbH_v,BorderLayout.NORTH);
	    }

    }
    
    /**
     * Moves the gather/vertical divider of both linked rows to a proportion, and does nothing when
     * no gather panel was built.
     */
    public void initLocation(double position){
    	if (r1SplitPane!=null)
    		r1SplitPane.setDividerLocation(position);
    	if (r2SplitPane!=null)
    		r2SplitPane.setDividerLocation(position);
    }
    
    /**
     * Reapplies the stored proportions to every divider, then re-lays out and repaints the panel.
     */
    public void setSplitPane(){
		mainSplitPane.setDividerLocation(plotParameters.windowWidth);
		lSplitPane.setDividerLocation(plotParameters.windowHeight);
		rSplitPane.setDividerLocation(plotParameters.windowHeight);
	
	    initLocation(plotParameters.windowWidth2); 
	    
	    invalidate();
	    validate();
	    repaint();
    }
    
    /**
     * Stores the main and left dividers as fractions of their pane size. For example, a divider at
     * 600 pixels in a 1000-pixel pane stores 0.6. windowWidth2 is not updated here.
     */
    private void saveSplitPaneParameters(){
		double width=(double) mainSplitPane.getWidth();
		double w=(double)mainSplitPane.getDividerLocation();
		plotParameters.windowWidth=w/width;
		
		double height=(double)lSplitPane.getHeight();
		double h=(double)lSplitPane.getDividerLocation();
		plotParameters.windowHeight=h/height;
		plotParameters.save();
    }
    
    /**
     * Split-pane UI that copies a finished drag to its linked panes, then persists the divider
     * proportions through saveSplitPaneParameters.
     */
    class SplitPaneInfo extends BasicSplitPaneUI{
        private JSplitPane[] splitPane;
    	
		public SplitPaneInfo(JSplitPane[] splitPane){
			this.splitPane=splitPane;
		}
		
	     /**
	      * BasicSplitPaneUI calls finishDraggingTo when a user drag of the divider ends, so a
	      * location set in code does not cascade through the links.
	      */
	     protected void finishDraggingTo(int location) {
	          super.finishDraggingTo(location);
	          updateLocation(location);   
	     }
	  
	     private void updateLocation(int location){
	    	 if (splitPane!=null){
	    		 // With one link, the linked pane takes the same pixel location. With several,
	    		 // each takes half the width right of the divider, measured on the enclosing view.
	    		 // For example, a view width of 1200 and a location of 700 give 250 for each.
	    		 if (splitPane.length==1)
	    			 splitPane[0].setDividerLocation(location);
	    		 else{
	    			 for (int i=0;i<splitPane.length;i++)
	    				 splitPane[i].setDividerLocation((view.getWidth()-location)/2);
	    		 }
	    		 // Runs after every finished drag, so each drag writes the preferences.
	    		 saveSplitPaneParameters();
	    	 }
	     }

    }
    
    /**
     * Builds the control form: a Horizon/Semblance radio pair, four arrow buttons, interval fields
     * for stepping, and current time and trace fields.
     */
    private JPanel createTextPanel() {
    	JPanel wholePanel=new JPanel();
    	wholePanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
    	wholePanel.setLayout(new BoxLayout(wholePanel,BoxLayout.Y_AXIS));
    	
    	JPanel strands=new JPanel(new GridLayout(1,2));
    	strands.setBorder(BorderFactory.createTitledBorder(""));   	
    	vxCurveBtn=new JRadioButton("Horizon ");
    	strands.add(vxCurveBtn);
    	
		// Choosing Horizon passes 1 and Semblance passes 2 to gatherCorrectionPriority.
		ActionListener lst = new ActionListener(){
			public void actionPerformed (ActionEvent e){
				gatherCorrectionPriority(1);				 
			}
		};
		vxCurveBtn.addActionListener(lst);
		
		semblanceRBtn=new JRadioButton("Semblance ");
    	strands.add(semblanceRBtn);		
		wholePanel.add(strands);
		
		lst = new ActionListener(){
			public void actionPerformed (ActionEvent e){
				gatherCorrectionPriority(2);				 
			}
		};
		semblanceRBtn.addActionListener(lst);
		
		ButtonGroup group=new ButtonGroup();
		group.add(vxCurveBtn);
		group.add(semblanceRBtn);
		// setSelected fires no ActionEvent, so the initial Semblance selection does not call
		// gatherCorrectionPriority.
		semblanceRBtn.setSelected(true);
    	
		// GridBag rows: 1 holds the arrow buttons, 2 the VX and VT labels spanning two columns
		// each, 3 the Interval label, 4 the step fields, 5 the Current label, and 6 the current
		// time and trace fields.
		JPanel p = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        p.setLayout(gbl);
        Dimension d= new Dimension(25,25);
        
        // The up arrow calls time_down, which moves the horizontal slice to an earlier time, or to
        // the previous curve in curve mode.
        ImageIcon icon = Preferences.getResourceImageIcon("tomoplus.icon.arup");
        IconButton button = new IconButton(icon);
        button.setToolTipText("Time Decrease for VX");
        button.setPreferredSize(d);
        button.setMinimumSize(d);
        gbc.gridx =0;
        gbc.gridy =1;
        gbc.weightx=0.0;
        gbc.weighty=0.0;
        gbc.gridwidth=1;
        gbc.gridheight=1;
        gbc.fill=GridBagConstraints.NONE;
        gbc.anchor=GridBagConstraints.CENTER;
   		gbc.insets=new Insets(0,0,0,0);
        gbl.setConstraints (button,gbc);
        p.add(button);
        lst = new ActionListener(){
        	public void actionPerformed (ActionEvent e){
        		time_down();				 
        	}
        };
        button.addActionListener(lst);	
        
        // The down arrow calls time_up, which moves to a later time or the next curve.
        icon = Preferences.getResourceImageIcon("tomoplus.icon.ardown");
        button = new IconButton(icon);
        button.setToolTipText("Time Increase for VX");
        button.setPreferredSize(d);
        button.setMinimumSize(d);
        gbc.gridx =1;
        gbc.gridy =1;
        gbc.weightx=0.0;
        gbc.weighty=0.0;
        gbc.gridwidth=1;
        gbc.gridheight=1;
        gbc.fill=GridBagConstraints.NONE;
        gbc.anchor=GridBagConstraints.CENTER;   		
   		gbc.insets=new Insets(0,0,0,0);
        gbl.setConstraints (button,gbc);
        p.add(button);
        lst = new ActionListener(){
        	public void actionPerformed (ActionEvent e){
        		time_up();				 
        	}
        };
        button.addActionListener(lst);
        
        // The previous and next buttons step the vertical panel's trace by the trace interval.
        icon = Preferences.getResourceImageIcon("tomoplus.icon.prev");
        button = new IconButton(icon);
        button.setToolTipText("Trace Decrease for VT");
        button.setPreferredSize(d);
        button.setMinimumSize(d);
        gbc.gridx =2;
        gbc.gridy =1;
        gbc.weightx=0.0;
        gbc.weighty=0.0;
        gbc.gridwidth=1;
        gbc.gridheight=1;
        gbc.fill=GridBagConstraints.NONE;
        gbc.anchor=GridBagConstraints.CENTER;
   		gbc.insets=new Insets(0,0,0,0);
        gbl.setConstraints (button,gbc);
        p.add(button);
        lst = new ActionListener(){
        	public void actionPerformed (ActionEvent e){
        		trace_down();				 
        	}
        };
        button.addActionListener(lst);
        
        icon = Preferences.getResourceImageIcon("tomoplus.icon.next");        
        button = new IconButton(icon);
        button.setToolTipText("Trace Increase for VT");
        button.setPreferredSize(d);
        button.setMinimumSize(d);
        gbc.gridx =3;
        gbc.gridy =1;
        gbc.weightx=0.0;
        gbc.weighty=0.0;
        gbc.gridwidth=1;
        gbc.gridheight=1;
        gbc.fill=GridBagConstraints.NONE;
        gbc.anchor=GridBagConstraints.CENTER;
   		gbc.insets=new Insets(0,0,0,0);
        gbl.setConstraints (button,gbc);
        p.add(button);
        lst = new ActionListener(){
        	public void actionPerformed (ActionEvent e){
        		trace_up();				 
        	}
        };
        button.addActionListener(lst);
        
        JLabel label =new JLabel("VX");
	    gbc.gridx=0;
	    gbc.gridy=2;
	    gbc.weightx=0.0;
	    gbc.weighty=0.0;
	    gbc.gridheight=1;
	    gbc.gridwidth=2;
	    gbc.fill=GridBagConstraints.NONE;
	    gbc.anchor=GridBagConstraints.CENTER;
	    // The negative top insets pull the labels up toward the buttons above them.
	    gbc.insets=new Insets(-2,0,0,0);
	    gbl.setConstraints(label,gbc);
		p.add(label);	
		
		label =new JLabel("VT");
	    gbc.gridx=2;
	    gbc.gridy=2;
	    gbc.weightx=0.0;
	    gbc.weighty=0.0;
	    gbc.gridheight=1;
	    gbc.gridwidth=2;
	    gbc.fill=GridBagConstraints.NONE;
	    gbc.anchor=GridBagConstraints.CENTER;
	    gbc.insets=new Insets(-2,0,0,0);
	    gbl.setConstraints(label,gbc);
		p.add(label);	
		
		label =new JLabel("Interval");
	    gbc.gridx=0;
	    gbc.gridy=3;
	    gbc.weightx=0.0;
	    gbc.weighty=0.0;
	    gbc.gridheight=1;
	    gbc.gridwidth=4;
	    gbc.fill=GridBagConstraints.NONE;
	    gbc.anchor=GridBagConstraints.CENTER;
	    gbc.insets=new Insets(-5,0,0,0);
	    gbl.setConstraints(label,gbc);
		p.add(label);	
		
		// The step sizes start from the stored dtime and dtrace; the arrow handlers write back
		// each valid interval they use.
		hIntervalTextField = new JTextField(Float.toString(plotParameters.dtime),4);        
        gbc.gridx=0;
        gbc.gridy=4;
        gbc.weightx=0.0;
        gbc.weighty=0.0;
        gbc.gridheight=1;
        gbc.gridwidth=2;
        gbc.fill=GridBagConstraints.HORIZONTAL;
        gbc.anchor=GridBagConstraints.CENTER;
   		gbc.insets=new Insets(0,0,0,5);
        gbl.setConstraints (hIntervalTextField,gbc);
        p.add(hIntervalTextField);
        

        vIntervalTextField = new JTextField(Integer.toString(plotParameters.dtrace),4);        
        gbc.gridx=2;
        gbc.gridy=4;
        gbc.weightx=0.0;
        gbc.weighty=0.0;
        gbc.gridheight=1;
        gbc.gridwidth=2;
        gbc.fill=GridBagConstraints.HORIZONTAL;
        gbc.anchor=GridBagConstraints.CENTER;
   		gbc.insets=new Insets(0,5,0,0);
        gbl.setConstraints (vIntervalTextField,gbc);
        p.add(vIntervalTextField);
        
        label =new JLabel("Current");
	    gbc.gridx=0;
	    gbc.gridy=5;
	    gbc.weightx=0.0;
	    gbc.weighty=0.0;
	    gbc.gridheight=1;
	    gbc.gridwidth=4;
	    gbc.fill=GridBagConstraints.NONE;
	    gbc.anchor=GridBagConstraints.CENTER;
	    gbc.insets=new Insets(5,0,0,0);
	    gbl.setConstraints(label,gbc);
		p.add(label);			    
        
        // Pressing Enter in the current time or trace field fires its ActionListener, which
        // applies the typed value.
        hTextField = new JTextField(Float.toString(doc.theTime),4);        
        gbc.gridx=0;
        gbc.gridy=6;
        gbc.weightx=0.0;
        gbc.weighty=0.0;
        gbc.gridheight=1;
        gbc.gridwidth=2;
        gbc.fill=GridBagConstraints.HORIZONTAL;
        gbc.anchor=GridBagConstraints.CENTER;
   		gbc.insets=new Insets(0,0,0,5);
        gbl.setConstraints (hTextField,gbc);
        p.add(hTextField);
        lst = new ActionListener(){
        	public void actionPerformed (ActionEvent e){
        		horizontalPanel();				 
        	}
        };
        hTextField.addActionListener(lst);        

        
        vTextField = new JTextField(doc.theTrace + "",4);        
        gbc.gridx=2;
        gbc.gridy=6;
        gbc.weightx=0.0;
        gbc.weighty=0.0;
        gbc.gridheight=1;
        gbc.gridwidth=2;
        gbc.fill=GridBagConstraints.HORIZONTAL;
        gbc.anchor=GridBagConstraints.CENTER;
   		gbc.insets=new Insets(0,5,0,0);
        gbl.setConstraints (vTextField,gbc);
        p.add(vTextField);
        lst = new ActionListener(){
        	public void actionPerformed (ActionEvent e){
        		verticalPanel();				 
        	}
        };
        vTextField.addActionListener(lst);
        
        wholePanel.add(p);
        
        return wholePanel;
    }
    
    /**
     * Builds the main display. The pick view is added to the view, moved to the top so picks draw
     * over the traces, and registered for the view's change events.
     */
    private void createPlot()
    {
        try
        {
            _pipeline = new cgSeismicPipeline(_reader);
            _pipeline.setName("Main SEGY Panel");
            setProcessParameters(_pipeline);

            _view = new cgSeismicView();
            _view.addPipeline(_pipeline);
            _view.addSeismicViewListener(view.pickView);
            _view.add(view.pickView);
    		_view.moveViewToTop(view.pickView);

            // The main plot uses the shared trace scale and the main sample scale from
            // plotParameters.
            setTransformation(_view, _reader, plotParameters.transformation_tracesPerInch, plotParameters.transformation_inchesPerSecond);

            _plot = new cgSeismicPlot(_view, 0);
            // Both scroll bars leave the main plot but stay in fields, so its scrolling is set
            // from jsbH_h and jsbV_v in adjustmentValueChanged and from saved values in
            // updatePlot.
            jsbH = _plot.getHorizontalScrollBar();
            jsbV = _plot.getVerticalScrollbar();
            _plot.remove(jsbH);
            _plot.remove(jsbV);
            
            // Only the main view registers this class for editor and view events, so its display
            // settings are the ones updateView copies to the other panels.
            setDisplayEditor(_view, _pipeline);  
            setViewListener(_view,_pipeline);
            setMouseListener(_view);    
        	
        	_plot.setBorder(new MatteBorder(1,1,1,1,Color.black));
        }
        catch (Exception e)
        {
        	// Any failure is printed, and the fields not yet assigned stay null.
        	Debug.printStackTrace(e);
        }
    }
    
    /**
     * Builds the horizontal panel. The VX model image is drawn into the horizontal pick view's
     * model layer, which is visible only when vxOnOffModel is 1.
     */
    private void createPlot_Horizontal(){
        try
        {
            _pipelineH = new cgSeismicPipeline(_readerH);
            _pipelineH.setName("Control Panel");
            setProcessParameters(_pipelineH);
            
            _viewH = new cgSeismicView(_pipelineH);
            drawModelVX(memorySegy.vxTraces, view.hPickView.modelLayer);
            view.hPickView.modelLayer.setVisible(plotParameters.vxOnOffModel==1);          
            _viewH.addSeismicViewListener(view.hPickView);
            _viewH.add(view.hPickView);
    		_viewH.moveViewToTop(view.hPickView);

            // Shares the main trace scale but has its own sample scale,
            // transformation_inchesPerSecond_H.
            setTransformation(_viewH, _readerH, plotParameters.transformation_tracesPerInch, plotParameters.transformation_inchesPerSecond_H);
         
            _plotH = new cgSeismicPlot(_viewH, 8, 0, 0, 0, 8, 2, 0);
          
            // The horizontal scroll bar stays on this plot and drives the main plot's horizontal
            // scroll; the vertical one moves to the bottom panel.
            jsbH_h = _plotH.getHorizontalScrollBar();
            jsbV_h = _plotH.getVerticalScrollbar();
            jsbH_h.addAdjustmentListener(this);
            _plotH.remove(jsbV_h);
            
            setDisplayEditor(_viewH, _pipelineH);
            setMouseListener(_viewH);
        	_plotH.setBorder(new MatteBorder(1,1,1,1,Color.black));   
        }
        catch (Exception e)
        {
        	Debug.printStackTrace(e);
        }
    }
    
    /**
     * Builds the vertical panel the same way. The VT model goes into the vertical pick view's
     * layer and is shown when vtOnOffModel is 1.
     */
    private void createPlot_Vertical()
    {
        try
        {
            _pipelineV = new cgSeismicPipeline(_readerV);
            _pipelineV.setName("Control Panel");
            setProcessParameters(_pipelineV);
            
            _viewV = new cgSeismicView(_pipelineV);
            drawModelVT(memorySegy.vtTraces, view.vPickView.modelLayer);
            view.vPickView.modelLayer.setVisible(plotParameters.vtOnOffModel==1);          
            _viewV.addSeismicViewListener(view.vPickView);
            _viewV.add(view.vPickView);
    		_viewV.moveViewToTop(view.vPickView);

            // Has its own trace scale, transformation_tracesPerInch_V, and shares the main sample
            // scale so that times line up with the main plot.
            setTransformation(_viewV, _readerV, plotParameters.transformation_tracesPerInch_V, plotParameters.transformation_inchesPerSecond);
         
            _plotV = new cgSeismicPlot(_viewV, 2);   
          
            // The vertical scroll bar stays here and drives the main and gather plots; the
            // horizontal one is placed under the panel by setMainPanel.
            jsbH_v = _plotV.getHorizontalScrollBar();
            jsbV_v = _plotV.getVerticalScrollbar();
            jsbV_v.addAdjustmentListener(this);
            _plotV.remove(jsbH_v);
            
            setDisplayEditor(_viewV, _pipelineV);
            setMouseListener(_viewV);
        	_plotV.setBorder(new MatteBorder(1,1,1,1,Color.black));   
        }
        catch (Exception e)
        {
        	Debug.printStackTrace(e);
        }
    }

    /**
     * Replaces the view's annotation editor and pipeline editor with new editors parented to the
     * application's frame, reusing each old editor's builder.
     */
    private void setDisplayEditor(cgSeismicView theView, cgSeismicPipeline thePipeline) {
        Frame frame = JOptionPane.getFrameForComponent(view);

        // create annotation editor
        cgSeismicEditor oldAnnotationEditor = theView.getAnnotationEditor();
        cgSeismicEditor editorAnnotation = new cgSeismicEditor(frame, oldAnnotationEditor.getBuilder());
        theView.setAnnotationEditor(editorAnnotation);

        // create trace data editor
        cgSeismicEditor oldPipelineEditor = theView.getPipelineEditor(thePipeline);
        cgSeismicEditor editorPipeline = new cgSeismicEditor(frame, oldPipelineEditor.getBuilder());
        theView.setPipelineEditor(thePipeline, editorPipeline);
    }
    
    /**
     * Installs fresh AGC, rasterizer and normalization stages on a new pipeline from
     * plotParameters. The colour map is cloned, so the pipeline does not hold the instance kept in
     * plotParameters.
     */
    private void setProcessParameters(cgSeismicPipeline thePipeline)
    {
        cgTraceAGC agcProcess = new cgTraceAGC();
        agcProcess.applyAGC(plotParameters.agc_apply);
        agcProcess.setUnits(plotParameters.agc_units);
        agcProcess.setWindowLength(plotParameters.agc_length);

        cgTraceRasterizer rasterizer = new cgTraceRasterizer();
        rasterizer.setPlotType(plotParameters.rasterizer_plotType);
        rasterizer.setClippingValue(plotParameters.rasterizer_clipping_factor);
        rasterizer.setDecimationThreshold(plotParameters.rasterizer_decimation_spacing);
        if (plotParameters.colorMap!=null){
        	cgColorMap colorMap = (cgColorMap) plotParameters.colorMap.clone();
            rasterizer.setColorMap(colorMap);
        }
     
        cgTraceNormalization normProcess = new cgTraceNormalization();
        
        thePipeline.setTraceAGC(agcProcess);
        thePipeline.setTraceRasterizer(rasterizer);
        thePipeline.setTraceNormalization(normProcess);
        //construct the pipeline
        normProcess.setNormalizationMode(plotParameters.normalization_type);
        normProcess.setScale(plotParameters.normalization_scale);
        normProcess.setNormalizationLimits(plotParameters.normalization_minLimit,plotParameters.normalization_maxLimit);
        
        // Only the type of the pipeline's existing interpolator is set; no new interpolator is
        // installed.
        thePipeline.getTraceInterpolator().setInterpolationType(plotParameters.interpolation_type);
    }
    
    /**
     * Applies the same settings as setProcessParameters, but to the stages the pipeline already
     * has, so no stage object is replaced.
     */
    private void updateProcessParameters(cgSeismicPipeline thePipeline) {
    	cgTraceAGC agcProcess = thePipeline.getTraceAGC();
        agcProcess.applyAGC(plotParameters.agc_apply);
        agcProcess.setUnits(plotParameters.agc_units);
        agcProcess.setWindowLength(plotParameters.agc_length);

        cgTraceRasterizer rasterizer = (cgTraceRasterizer)thePipeline.getTraceRasterizer();
        rasterizer.setPlotType(plotParameters.rasterizer_plotType);
        rasterizer.setClippingValue(plotParameters.rasterizer_clipping_factor);
        rasterizer.setDecimationThreshold(plotParameters.rasterizer_decimation_spacing);
        if (plotParameters.colorMap!=null){
        	cgColorMap colorMap = (cgColorMap) plotParameters.colorMap.clone();
            rasterizer.setColorMap(colorMap);
        }
     
        cgTraceNormalization normProcess = (cgTraceNormalization)thePipeline.getTraceNormalization();
      
        //construct the pipeline
        normProcess.setNormalizationMode(plotParameters.normalization_type);
        normProcess.setScale(plotParameters.normalization_scale);
        normProcess.setNormalizationLimits(plotParameters.normalization_minLimit,plotParameters.normalization_maxLimit);
        
        thePipeline.getTraceInterpolator().setInterpolationType(plotParameters.interpolation_type);
    }
    
    /**
     * Builds a transformation from the given trace and sample scales plus the reader's trace
     * spacing and sample rate, then installs it on the view.
     */
    private void setTransformation(cgSeismicView theView, cgMemoryReader theReader, double tracesPerInch, double inchesPerSecond)
    {
        cgSeismicTransformation transformation = new cgSeismicTransformation(
                                                     tracesPerInch, 
                                                     0, 
                                                     theReader.getMetaData().getDeltaTrace(), 
                                                     inchesPerSecond, 
                                                     2, 
                                                     theReader.getMetaData().getSampleRate());
        transformation.setTraceScaleRoundOff(false);
        theView.setTransformation(transformation);
    }
    
    /**
     * Changes only the two scales on the view's existing transformation; the callers here follow
     * it with notifyViewListeners to redraw. A null view is ignored.
     */
    private void updateTransformation(cgSeismicView theView, double tracesPerInch, double inchesPerSecond){    	
    	if (theView==null)
    		return;
        cgSeismicTransformation transformation=(cgSeismicTransformation)theView.getTransformation();        
        transformation.setTraceScale(tracesPerInch);
        transformation.setSampleScale(inchesPerSecond);
    }
    
    /**
     * Subscribes this class to the annotation editor's builder, to the pipeline editor's builder
     * as both builder listener and tab listener, and to the view itself, so updateView runs on
     * each of their events.
     */
    private void setViewListener(cgSeismicView theView, cgSeismicPipeline thePipeline){
    	if (theView==null)
    		return;    	
        cgSeismicEditor annotationEditor = theView.getAnnotationEditor();
        cgAbstractEditorBuilder annotationBuilder = (cgAbstractEditorBuilder)annotationEditor.getBuilder();
        annotationBuilder.addEditorBuilderListener(this);
        cgSeismicEditor traceEditor = theView.getPipelineEditor(thePipeline);
        cgAbstractEditorBuilder traceBuilder = (cgAbstractEditorBuilder)traceEditor.getBuilder();
        traceBuilder.addEditorBuilderListener(this);
        theView.addSeismicViewListener(this); 
        
        cgPipelineEditorBuilder eb = (cgPipelineEditorBuilder)traceEditor.getBuilder();
        eb.addListener(this);
        eb.addEditorBuilderListener(this);
    }
    
     /**
      * Routes the view's mouse events to this class and turns off the view's own popup menu.
      */
     private void setMouseListener(cgSeismicView theView){
    	theView.addMouseListener(this);
    	theView.addMouseMotionListener(this);
    	theView.setPopupMenuEnabled(false);
    }

    /**
     * Reloads the main range and the overlay's key range. With scrollType 1 the saved scroll
     * positions are restored on the main and gather plots; otherwise the main and horizontal
     * panels scroll back to the start.
     */
    public void updatePlot(int start,int end){  
    	 updatePlot2(start,end);
    	 updateOverlaySegy(start,end);
    	 if (plotParameters.scrollType==1){
	    	 jsbH.setValue(plotParameters.scrollValue);
	    	 jsbV.setValue(plotParameters.vscrollValue);
	    	 if (jsbV_v2!=null)
	    		 jsbV_v2.setValue(plotParameters.vscrollValue);    		
    	 }
    	 else{
    		 jsbH.setValue(0);
    		 jsbH_h.setValue(0);
    	 }
    }
    
    /**
     * Swaps a fresh in-memory reader for the range into the existing pipeline and notifies the
     * view so it redraws; the overlay is left alone.
     */
    public void updatePlot2(int start,int end){    	
       _reader = memorySegy.getMemorySegyData(start,end);
       _pipeline.setSeismicReader(_reader);
       _view.getMainView().notifyViewListeners();     
    } 
    
    /**
     * Points the main pipeline at a SEG-Y file opened from the given name. If opening fails, the
     * error is printed and the pipeline keeps its previous reader.
     */
    public void updatePlot3(String segyName) {
		try {
			cgSegyReader sgyFile =new cgSegyReader(segyName);
	    	_pipeline.setSeismicReader(sgyFile);
	        _view.getMainView().notifyViewListeners();		    
		} catch (Exception ex) {
			Debug.printStackTrace(ex);
		}  
     } 
    
    /**
     * Each call starts a new thread to rebuild the VX slice, so the caller returns at once.
     */
    public void updatePlotHorizontal(float time){
    	UpdatePlotHorizontalTask1 task=new UpdatePlotHorizontalTask1(time);
    	task.start();
    }
    
    /**
     * Reloads the horizontal panel at a given time and saves that time as the starting time.
     */
    private class UpdatePlotHorizontalTask1 extends Thread {
    	private float time;
    	private int seq;
    	
    	public UpdatePlotHorizontalTask1(float time) {	
    		this.time=time;
    		// The number is taken when the task is created, on the caller's thread, so tasks are
    		// numbered in request order.
    		this.seq=++hTaskSeq;
        }		
		
        public void run() {
        	synchronized (hTaskLock) {
        		// A task created after this one has raised hTaskSeq, so this reload is skipped.
        		// For example, three quick clicks create tasks 5, 6 and 7; any of them that
        		// reaches the lock after task 7 exists skips, leaving task 7 to load.
        		if (seq==hTaskSeq)
        			reloadTime();
        	}
        }
        
        private void reloadTime() {
        	// The reader, its pipeline and the VX model layer are refreshed together, so the model
        	// image matches the new slice.
        	_readerH = memorySegy.getMemorySegyDataHorizontal(doc,time,doc.getReceiverCount(),doc.getShotCount(),plotParameters.slideWindow,plotParameters.traceMaximumVXVT);
        	_pipelineH.setSeismicReader(_readerH);        
        	drawModelVX(memorySegy.vxTraces, view.hPickView.modelLayer);
            _viewH.getMainView().notifyViewListeners(); 
            plotParameters.itime=time;
            plotParameters.save();
        }    
    }
    
    /**
     * Like the time version, but builds the VX panel along a picked curve. A null curve does
     * nothing, and no time is saved.
     */
    public void updatePlotHorizontal(Line line){
    	if (line==null)
    		return;
    	UpdatePlotHorizontalTask2 task=new UpdatePlotHorizontalTask2(line);
    	task.start();
    }
    
    private class UpdatePlotHorizontalTask2 extends Thread {
    	private Line line;
    	private int seq;
    	
    	public UpdatePlotHorizontalTask2(Line line) {	
    		this.line=line;
    		// Shares hTaskSeq with the time task, so a curve request supersedes a pending time
    		// request and the reverse.
    		this.seq=++hTaskSeq;
        }		
		
        public void run() {
        	synchronized (hTaskLock) {
        		if (seq==hTaskSeq)
        			reloadLine();
        	}
        }
        
        private void reloadLine() {
        	_readerH = memorySegy.getMemorySegyDataHorizontal(doc,line,doc.getReceiverCount(),doc.getShotCount(),plotParameters.slideWindow,plotParameters.traceMaximumVXVT);
        	_pipelineH.setSeismicReader(_readerH);        
        	drawModelVX(memorySegy.vxTraces, view.hPickView.modelLayer);
            _viewH.getMainView().notifyViewListeners(); 
        }    
    }
    
    /**
     * Runs on the caller's thread: rebuilds the VT slice and its model at the trace, saves the
     * trace as the starting trace, then regenerates the gather.
     */
    public void updatePlotVertical(int trace){
    	_readerV = memorySegy.getMemorySegyDataVertical(doc,trace,doc.getReceiverCount(),doc.getShotCount(),plotParameters.slideWindow,plotParameters.traceMaximumVXVT);
    	_pipelineV.setSeismicReader(_readerV);        
    	drawModelVT(memorySegy.vtTraces, view.vPickView.modelLayer);
        _viewV.getMainView().notifyViewListeners(); 
        plotParameters.itrace=trace;
        plotParameters.save();
        updatePlotVerticalGather(trace);
    }
    
    /**
     * Rebuilds the gather reader from the doc. When MemorySegy returns null, the method stops
     * before touching the gather pipeline, which may itself be null.
     */
    public void updatePlotVerticalGather(int trace){
       _readerV2 = memorySegy.getMemorySegyData_gather(doc);   
       if (_readerV2==null)
    	   return;
       _pipelineV2.setSeismicReader(_readerV2);
       _viewV2.getMainView().notifyViewListeners();     
    } 
    
    /**
     * Copies the current settings of the main pipeline and view, plus the main scroll positions,
     * into plotParameters, where updateView reads them to bring the other panels in line.
     */
    private void storePlotParameters(cgSeismicView theView, cgSeismicPipeline thePipeline){
 
    	cgTraceAGC agcProcess = thePipeline.getTraceAGC();
        cgTraceRasterizer rasterizer = (cgTraceRasterizer)thePipeline.getTraceRasterizer();
        cgTraceNormalization normProcess = (cgTraceNormalization)thePipeline.getTraceNormalization();
        cgTraceInterpolator interpolator = (cgTraceInterpolator)thePipeline.getTraceInterpolator();
        cgSeismicTransformation transformation=(cgSeismicTransformation)theView.getTransformation();
        plotParameters.rasterizer_plotType=rasterizer.getPlotType();
        plotParameters.rasterizer_clipping_factor=rasterizer.getClippingValue();
        plotParameters.rasterizer_decimation_spacing=rasterizer.getDecimationThreshold();      
        plotParameters.agc_apply=agcProcess.isApplied();
        plotParameters.agc_units=agcProcess.getUnits();
        plotParameters.agc_length=agcProcess.getWindowLength();        
        plotParameters.normalization_type=normProcess.getNormalizationMode();
        plotParameters.normalization_scale=normProcess.getScale();     
        plotParameters.normalization_minLimit=normProcess.getNormLimitMin();
        plotParameters.normalization_maxLimit=normProcess.getNormLimitMax();
        plotParameters.interpolation_type=interpolator.getInterpolationType();
        plotParameters.transformation_tracesPerInch=transformation.getTraceScale();
        plotParameters.transformation_inchesPerSecond=transformation.getSampleScale();
        plotParameters.transformation_constantTraceSpacing=transformation.getTraceScaleRoundOff();
        plotParameters.colorMap=(cgColorMap)rasterizer.getColorMap().clone();
        plotParameters.scrollValue=jsbH.getValue();
        plotParameters.vscrollValue=jsbV.getValue();
        plotParameters.direction=theView.getDirection();
    }
    
    /**
     * The main, horizontal and vertical pipelines are each scaled from their own current value.
     * plotParameters.normalization_scale ends with the vertical pipeline's new value, which the
     * gather pipeline also receives, while the overlay takes the main value. For example, scales
     * of 2, 2 and 3 with a factor of 1.5 become 3, 3 and 4.5, and 4.5 is saved.
     */
    public void updateAmplitude(float factor){
    	cgTraceNormalization normMain = (cgTraceNormalization)_pipeline.getTraceNormalization();
    	plotParameters.normalization_scale=normMain.getScale()*factor;
    	normMain.setScale(plotParameters.normalization_scale);
    	
    	if (_pipeline_overlay!=null){
	    	cgTraceNormalization normOverlay = (cgTraceNormalization)_pipeline_overlay.getTraceNormalization();
	    	normOverlay.setScale(plotParameters.normalization_scale);
    	}
    	
    	cgTraceNormalization normH = (cgTraceNormalization)_pipelineH.getTraceNormalization();
    	plotParameters.normalization_scale=normH.getScale()*factor;
    	normH.setScale(plotParameters.normalization_scale);
    	
    	cgTraceNormalization normV = (cgTraceNormalization)_pipelineV.getTraceNormalization();
    	plotParameters.normalization_scale=normV.getScale()*factor;
    	normV.setScale(plotParameters.normalization_scale);
    	
    	if (_pipelineV2!=null){
	    	cgTraceNormalization normV2 = (cgTraceNormalization)_pipelineV2.getTraceNormalization();
	    	normV2.setScale(plotParameters.normalization_scale);
    	}
    	
    	// Every view is notified and every plot repainted so the new scales show at once, then the
    	// parameters are saved.
    	_view.getMainView().notifyViewListeners();
    	_viewH.getMainView().notifyViewListeners();
    	_viewV.getMainView().notifyViewListeners();
    	if (_viewV2!=null)
    		_viewV2.getMainView().notifyViewListeners();
    	_plot.repaint();
       	_plotH.repaint();
       	_plotV.repaint();
       	if (_plotV2!=null)
       		_plotV2.repaint();
       	plotParameters.save();
    }
    
    /**
     * Drops the references to all displays and releases MemorySegy. The mouse handlers check
     * _view, _viewH and _viewV and ignore events once they are null.
     */
    public void dispose(){  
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
    	
    	view=null;
    	jsbH = null;
    	jsbV = null;
    	
    	jsbH_h = null;
    	jsbV_h = null;
    	
    	jsbH_v = null;
    	jsbV_v = null;
    	
    	if (memorySegy!=null)
    		memorySegy.dispose();
    	memorySegy=null;
    }
    
    /**
     * The three editor and view callbacks below all lead to updateView.
     */
    @Override
	public void updateEditorBuilder() 
    { 
    	updateView();
    }
    
    @Override
	public void closeEditor(cgEditorBuilderEvent e) 
    {
        updateView();       
    }
    
    @Override
	public void seismicViewInvalidated(cgSeismicViewEvent e) {
       updateView();    	
    }
        
    /**
     * Reads the main display settings into plotParameters and pushes them to the horizontal and
     * vertical pipelines and transformations. Each panel keeps its own scale on the axis it does
     * not share with the main plot: the horizontal panel's time axis, and the trace axis of the
     * vertical and gather panels.
     */
    private void updateView(){
        storePlotParameters(_view, _pipeline);
        updateProcessParameters(_pipelineH);
        updateProcessParameters(_pipelineV);
        updateTransformation(_viewH, plotParameters.transformation_tracesPerInch, plotParameters.transformation_inchesPerSecond_H);
        updateTransformation(_viewV, plotParameters.transformation_tracesPerInch_V, plotParameters.transformation_inchesPerSecond);
      
        
        if (_viewV2!=null)
        	updateTransformation(_viewV2, plotParameters.transformation_tracesPerInch_V2, plotParameters.transformation_inchesPerSecond);

        
    	_viewH.getMainView().notifyViewListeners();
    	_viewV.getMainView().notifyViewListeners();
    	// The gather pipeline takes only the plot type and clipping value; its other processing
    	// settings stay as they were when it was built.
    	if (_viewV2!=null){
    		_viewV2.getPipeline().getTraceRasterizer().setPlotType(plotParameters.rasterizer_plotType);
    		_viewV2.getPipeline().getTraceRasterizer().setClippingValue(plotParameters.rasterizer_clipping_factor);
    		_viewV2.getMainView().notifyViewListeners();
    	}
        
       	_plotH.repaint();
       	_plotV.repaint();
       	if (_plotV2!=null)
       		_plotV2.repaint();
       	plotParameters.save();
    }
    
    /**
     * Keeps scroll positions in step. Scrolling the vertical panel moves the main and gather plots
     * vertically, and scrolling the horizontal panel moves the main plot horizontally. Both
     * positions are kept in plotParameters for updatePlot.
     */
    public void adjustmentValueChanged(AdjustmentEvent e)
	 {
    	if( e.getSource().equals(jsbV_v))	
		{
    		plotParameters.vscrollValue=jsbV_v.getValue();
    		jsbV.setValue(plotParameters.vscrollValue);
    		if (jsbV_v2!=null)
    			jsbV_v2.setValue(plotParameters.vscrollValue);    		
		}
		else if( e.getSource().equals(jsbH_h))	
		{
			plotParameters.scrollValue=jsbH_h.getValue();
			 jsbH.setValue(plotParameters.scrollValue);    			
		}						 
	 }
    
    /**
     * Parses the current-time field and clamps it to the doc's time range, writing any clamped
     * value back into the field. For example, 9.0 with a maximum of 4.0 returns and shows 4.0.
     * Text that is not a number returns -1.
     */
    private float getTime(){
		float val = -1;
		Float vObj = null;
		try{
			vObj = new Float(hTextField.getText());
			val = vObj.floatValue();
			if (val < doc.getMinT())
			{
				val = doc.getMinT();
				hTextField.setText(Float.toString(doc.getMinT()));
			}
			if (val > doc.getMaxT())
			{
				val = doc.getMaxT();
				hTextField.setText(Float.toString(doc.getMaxT()));
			}
			return val;
		}catch(Exception nfe){
			return -1;
		}
	}
		
	/**
	 * Parses the current-trace field and clamps it to 1 through the receiver count, rewriting the
	 * field when clamped. For example, 0 becomes 1, and 500 with 240 receivers becomes 240. Bad
	 * text returns -1.
	 */
	private int getTrace()
	{
		int val = -1;
		Integer vObj = null;
		try
		{
			vObj = new Integer(vTextField.getText());
			val = vObj.intValue();
			if (val <= 0)
			{
				val = 1;
				vTextField.setText("" + 1);
			}
			if (val > doc.getReceiverCount())
			{
				val = doc.getReceiverCount();
				vTextField.setText("" + doc.getReceiverCount());
			}
			return val;
		}catch(Exception nfe){
			return -1;
		}
	}
	
	/**
	 * Returns the positive step typed in the time interval field, or -1 when it is zero, negative
	 * or not a number.
	 */
	private float getTimeInterval()
	{
		float val = -1;
		Float vObj = null;
		try
		{
			vObj = new Float(hIntervalTextField.getText());
			val = vObj.floatValue();
			if (val <= 0) 	return -1;	
			return val;
		}catch(Exception nfe){
			return -1;
		}
	}
	
	/**
	 * Same rule for the trace interval field, as an integer.
	 */
	private int getTraceInterval()
	{
		int val = -1;
		Integer vObj = null;
		try
		{
			vObj = new Integer(vIntervalTextField.getText());
			val = vObj.intValue();
			if (val <= 0) 	return -1;		
			return val;
		}catch(Exception nfe){
			return -1;
		}
	}
	/**
	 * Applies a typed time. Invalid text or an unchanged time does nothing; otherwise the doc time
	 * is updated, the horizontal panel reloads in the background, and the view redraws its lines
	 * with code 4.
	 */
	private void horizontalPanel(){	
		float val = getTime();
		if (val == -1) 	return;
		if ( doc.theTime == val) return;
		
		doc.theTime = val;
		updatePlotHorizontal(val);
		view.updateAllLines(4);
	}
	 
	/**
	 * Applies a typed trace the same way, reloading the vertical panel on this thread and
	 * redrawing the lines with code 3.
	 */
	private void verticalPanel()
	{	
		int val = getTrace();
		if (val == -1) 	return;
		if (doc.theTrace == val) return;
		
		doc.theTrace = val;
		updatePlotVertical(val);
		view.updateAllLines(3);
	}

	/**
	 * In curve mode, steps to the previous curve. Otherwise moves the slice one interval earlier,
	 * stopping at 0 rather than at the doc's minimum time; for example, 0.05 with an interval of
	 * 0.1 gives 0.
	 */
	private void time_down()
	{
		if (vxCurveOn){
			previousCurve();
			return;
		}
		
		float val = getTime();
		float interval = getTimeInterval();
		if(val == -1 || interval == -1) return;
		float t = val - interval;
		if(t < 0) t = 0;
		// The interval used is kept in plotParameters as the form's default step.
		plotParameters.dtime = interval;	
		doc.theTime = t;
		updatePlotHorizontal(t);
		view.updateAllLines(4);
		// The field is rewritten with the formatted result, since the step may differ from what
		// was typed.
		hTextField.setText(TorvaTecFormatter.instance().getFormatter("Time").format(t));

	}
	
	/**
	 * In curve mode, steps to the next curve. Otherwise moves the slice one interval later, capped
	 * at the doc's maximum time; for example, 3.95 plus 0.1 with a maximum of 4.0 gives 4.0.
	 */
	private void time_up()
	{
		if (vxCurveOn){
			nextCurve();
			return;
		}
		
		float val = getTime();
		float interval = getTimeInterval();
		if(val == -1 || interval == -1) return;
		float t = val + interval;
		if(t > doc.getMaxT()) t = doc.getMaxT();
		plotParameters.dtime = interval;
	
		doc.theTime = t;
		updatePlotHorizontal(t);
		view.updateAllLines(4);
		hTextField.setText(TorvaTecFormatter.instance().getFormatter("Time").format(t));

	}
	
	/**
	 * Moves the vertical panel one trace interval lower, never below trace 1; for example, trace 3
	 * with an interval of 5 gives 1.
	 */
	private void trace_down()
	{
		int val = getTrace();
		int interval = getTraceInterval();
		if(val == -1 || interval == -1) return;
		int t = val - interval;
		if(t < 1) t = 1;
		plotParameters.dtrace = interval;
		doc.theTrace = t;
		updatePlotVertical(t);
		view.updateAllLines(3);
		vTextField.setText("" + t);

	}
	
	/**
	 * Moves one trace interval higher, capped at the receiver count; for example, 238 plus 5 with
	 * 240 receivers gives 240.
	 */
	private void trace_up()
	{
		int val = getTrace();
		int interval = getTraceInterval();
		if(val == -1 || interval == -1) return;
		int t = val + interval;
		if(t > doc.getReceiverCount()) t = doc.getReceiverCount();
		plotParameters.dtrace = interval;
		doc.theTrace = t;
		updatePlotVertical(t);
		view.updateAllLines(3);
		vTextField.setText("" + t);

	}
	public void updateText(){		
		// The time uses the shared Time formatter, the same one the arrow handlers write with.
		hTextField.setText(TorvaTecFormatter.instance().getFormatter("Time").format(doc.theTime));
		vTextField.setText("" + doc.theTrace);
	}
	
	/**
	 * Writes the status bar for the panel type. Types 1 and 4 show trace and time; type 2 shows
	 * the trace and the velocity the doc gives for that time; type 3 shows the velocity for the
	 * trace and the time. The trace is rounded to the nearest integer, and SEG-Y type 3 labels the
	 * value as a percentage.
	 */
	private void setStatus(int type,float itrace0, float time){		
		int itrace=Math.round(itrace0);
		if (type==1 || type==4){
			view.getStatusBar().setText(" Trace "+ itrace + "    Time " + TorvaTecFormatter.instance().getFormatter("Time").format(time)+ " (sec) ");
		}
		else if (type==2){
			String prefix="    Velocity ";
			if (view.plotParameters.segyType==3)
				prefix="    Percentage ";
			// Rounds to two decimals: 1234.567 times 100 rounds to 123457, which divides back to
			// 1234.57.
			float velocity=Math.round(doc.getVelocityFromTimeH(time)*100)/100.0f;
			view.getStatusBar().setText(" Trace "+ itrace+prefix+velocity);	
		}
		else if (type==3){
			String prefix=" Velocity ";
			if (view.plotParameters.segyType==3)
				prefix=" Percentage ";
			float velocity=Math.round(doc.getVelocityFromTraceIndexV(itrace0)*100)/100.0f;
			view.getStatusBar().setText(prefix+velocity+"    Time "+ TorvaTecFormatter.instance().getFormatter("Time").format(time) + " (sec) ");	
		}
	}
	
	public void message(String str) {
		view.getStatusBar().setText(str);		
	}	
	
	/**
	 * Opens the slide-window dialog with window type 3, the code updateParameter uses for the
	 * slide window.
	 */
	public void slideWindow() {
		Frame frame = JOptionPane.getFrameForComponent(view);
		SliceParameterDialog d = new SliceParameterDialog(frame, plotParameters.slideWindow, "Time Slide Window Length (ms)", "Input", 3);
	    d.AddListener(this);
	    d.pack();
	    WindowUtil.show(frame, d,0.0f, 0.5f);
	}
	
	/**
	 * Rescales the main plot, multiplying the trace scale by rw and the sample scale by rh; for
	 * example, 20 traces per inch with an rw of 1.5 becomes 30. Only the main view's
	 * transformation is changed here.
	 */
	public void updateViewSize(float rw, float rh){
		plotParameters.transformation_tracesPerInch=plotParameters.transformation_tracesPerInch*rw;
		plotParameters.transformation_inchesPerSecond*= + rh;
		updateTransformation(_view,plotParameters.transformation_tracesPerInch, plotParameters.transformation_inchesPerSecond);
		_view.getMainView().notifyViewListeners();  
		view.invalidate();
		view.validate();
		view.repaint();
		plotParameters.save();
	}
	
	/**
	 * Rescales only the horizontal panel's time axis by rh and saves it.
	 */
	public void updateViewSizeH(float rh){	
		plotParameters.transformation_inchesPerSecond_H*=rh;
		updateTransformation(_viewH,plotParameters.transformation_tracesPerInch,plotParameters.transformation_inchesPerSecond_H);
		_viewH.getMainView().notifyViewListeners();
		view.invalidate();
		view.validate();
		view.repaint();
		plotParameters.save();
	}
	
	/**
	 * Rescales only the vertical panel's trace axis by rw and saves it.
	 */
	public void updateViewSizeV(float rw){		
		plotParameters.transformation_tracesPerInch_V*=rw;
		updateTransformation(_viewV,plotParameters.transformation_tracesPerInch_V,plotParameters.transformation_inchesPerSecond);
		_viewV.getMainView().notifyViewListeners();   
		view.invalidate();
		view.validate();
		view.repaint();
		plotParameters.save();
	}
	
	/**
	 * Applies a multiplicative change chosen by windowType: 1 is the horizontal sample scale, 2
	 * the vertical trace scale, 3 the gather trace scale, 4 and 5 the VX and VT colour maximum
	 * with the minimum reset to 0, and 6 the gather amplitude. A factor of exactly 1 returns early
	 * for types 1, 2, 3 and 6, without saving; types 4 and 5 always redraw.
	 */
	public void updatePlotView(float fValue, int windowType){
		if (windowType==1){
			if (fValue==1.0f) return;
			plotParameters.transformation_inchesPerSecond_H*= fValue;
			updateTransformation(_viewH,(float)plotParameters.transformation_tracesPerInch,plotParameters.transformation_inchesPerSecond_H);
			_viewH.getMainView().notifyViewListeners();
		}		
		else if (windowType==2){
			if (fValue==1.0f) return;
			plotParameters.transformation_tracesPerInch_V*= fValue;			
			updateTransformation(_viewV,plotParameters.transformation_tracesPerInch_V,plotParameters.transformation_inchesPerSecond);
			_viewV.getMainView().notifyViewListeners();
		}		
		else if (windowType==3){
			if (fValue==1.0f || _viewV2==null) return;
			plotParameters.transformation_tracesPerInch_V2*= fValue;			
			updateTransformation(_viewV2,plotParameters.transformation_tracesPerInch_V2,plotParameters.transformation_inchesPerSecond);
			_viewV2.getMainView().notifyViewListeners();
		}
		else if (windowType==4){
			plotParameters.minColorVelocity_vx=0;
			plotParameters.maxColorVelocity_vx*=fValue;			
			updateModelColorVX();
		}
		else if (windowType==5){
			plotParameters.minColorVelocity_vt=0;
			plotParameters.maxColorVelocity_vt*=fValue;			
			updateModelColorVT();
		}
		else if (windowType==6){
			if (fValue==1.0f) return;
			if (_pipelineV2!=null){
				// Type 6 changes the shared normalization_scale but applies it only to the gather
				// pipeline.
				plotParameters.normalization_scale*=fValue;				
	        	cgTraceNormalization normV2 = (cgTraceNormalization)_pipelineV2.getTraceNormalization();
	        	normV2.setScale(plotParameters.normalization_scale);
			}
			if (_viewV2!=null)
				_viewV2.getMainView().notifyViewListeners();	
		}			
		plotParameters.save();
		view.invalidate();
		view.validate();
		view.repaint();
	}
	
	/**
	 * Sets absolute values chosen by windowType: 1 is the horizontal sample scale (at least 0.1),
	 * 2 the vertical trace scale (at least 1), 3 the slide window, 11 and 12 the VX and VT colour
	 * maximum (at least 1, with the minimum set to 0), and 13 the gather trace scale (at least 1).
	 * For types 1, 2, 3 and 13, an unchanged value returns without redrawing or saving.
	 */
	public void updateParameter(float fValue, int windowType){
		if (windowType==1){
			if (fValue<0.1f)
				fValue=0.1f;
			if (plotParameters.transformation_inchesPerSecond_H==fValue)
				return;
			plotParameters.transformation_inchesPerSecond_H=fValue;
			updateTransformation(_viewH,plotParameters.transformation_tracesPerInch,plotParameters.transformation_inchesPerSecond_H);
			_viewH.getMainView().notifyViewListeners();
			_plotH.invalidate();
			_plotH.validate();
			_plotH.repaint();
			plotParameters.save();
		}		
		else if (windowType==2){
			if (fValue<1.0f)
				fValue=1.0f;
			if (plotParameters.transformation_tracesPerInch_V==fValue)
				return;
			plotParameters.transformation_tracesPerInch_V=fValue;		
			updateTransformation(_viewV,plotParameters.transformation_tracesPerInch_V,plotParameters.transformation_inchesPerSecond);
			_viewV.getMainView().notifyViewListeners();
			_plotV.invalidate();
			_plotV.validate();
			_plotV.repaint();
			plotParameters.save();
		}	
		else if (windowType==3){			
			if (plotParameters.slideWindow==fValue){
				return;
			}
			plotParameters.slideWindow=fValue;
			// The slide window affects how both slices are computed, so both are rebuilt.
			updateVXVT();
		}		
		else if (windowType==11 || windowType==12){
			if (fValue<1.0f)
				fValue=1.0f;
			updateColorMinMax(windowType,0,fValue);		
		}	
		else if (windowType==13){
			if (fValue<1.0f)
				fValue=1.0f;
			if (plotParameters.transformation_tracesPerInch_V2==fValue)
				return;
			plotParameters.transformation_tracesPerInch_V2=fValue;		
			updateTransformation(_viewV2,plotParameters.transformation_tracesPerInch_V2,plotParameters.transformation_inchesPerSecond);
			_viewV2.getMainView().notifyViewListeners();
			_plotV2.invalidate();
			_plotV2.validate();
			_plotV2.repaint();
			plotParameters.save();
		}			
	}
	
	/**
	 * Rebuilds the VT slice at the current trace, which also regenerates the gather, then the VX
	 * slice from the current curve in curve mode or from the current time otherwise.
	 */
	public void updateVXVT(){
		updatePlotVertical(doc.theTrace);
		if (vxCurveOn){
			Line line=view.cLayerDoc.getLayer();
			updatePlotHorizontal(line);
		}
		else
			updatePlotHorizontal(doc.theTime);
		plotParameters.save();
	}
	
	public void onOffModel_vt(){
		// Subtracting from 1 flips the flag between 0 and 1; the VT model layer is shown only when
		// it is 1.
		plotParameters.vtOnOffModel=1-plotParameters.vtOnOffModel;
		plotParameters.save();
		view.vPickView.modelLayer.setVisible(plotParameters.vtOnOffModel==1);
		_viewV.getMainView().notifyViewListeners();
	}
	
	public void onOffModel_vx(){
		// Same toggle for the VX model layer on the horizontal panel.
		plotParameters.vxOnOffModel=1-plotParameters.vxOnOffModel;
		plotParameters.save();	
		view.hPickView.modelLayer.setVisible(plotParameters.vxOnOffModel==1);
		_viewH.getMainView().notifyViewListeners();
	}
    
    /**
     * Mouse Events Handler
     */    
	public void mouseMoved(MouseEvent me)	{
		// Maps the event to model coordinates of the panel it came from, with a type code: 1 for
		// the main plot (4 in curve mode), 2 for the horizontal panel and 3 for the vertical one.
		// Events from any other view, such as the gather, give no model point and are ignored.
		if ( _view==null || _viewH==null || _viewV==null) return;
		Point2D.Double model_info=null;
		int type=0;
		
		if (me.getSource().equals(_view)){
			model_info=_view.screenToModel(me.getX(), me.getY());	
			type=1;
			if (vxCurveOn)
				type=4;
		}
		else if (me.getSource().equals(_viewH)){
			model_info=_viewH.screenToModel(me.getX(), me.getY());	
			type=2;
		}
		else if (me.getSource().equals(_viewV)){
			model_info=_viewV.screenToModel(me.getX(), me.getY());	
			type=3;
		}
		
		if (model_info==null)
			return;	

	    float trace_num=(float)model_info.getX();
		float sample_time=(float)model_info.getY();	
		// On the vertical panel, the x position is replaced by getPanelVX's value, computed from
		// the view's pixel width and the shot count.
		if (type==3)
			trace_num=getPanelVX(me);
	
		setStatus(type, trace_num, sample_time);
		view.mouseMoved(type,trace_num,sample_time);		
	}
	
	/**
	 * Presses on the main plot always report type 4, unlike mouseMoved, and whether the right
	 * button was used is passed on.
	 */
	public void mousePressed(MouseEvent me){
		if ( _view==null || _viewH==null || _viewV==null) return;
		Point2D.Double model_info=null;
		int type=0;
		if (me.getSource().equals(_view)){
			model_info=_view.screenToModel(me.getX(), me.getY());	
			type=4;
		}
		else if (me.getSource().equals(_viewH)){
			model_info=_viewH.screenToModel(me.getX(), me.getY());	
			type=2;
		}
		else if (me.getSource().equals(_viewV)){
			model_info=_viewV.screenToModel(me.getX(), me.getY());	
			type=3;
		}			
			
		if (model_info==null)
			return;	
	    float trace_num=(float)model_info.getX();
		float sample_time=(float)model_info.getY();		
	
		if (type==3)
			trace_num=getPanelVX(me);
	 
		view.mousePressed(type,trace_num,sample_time,SwingUtilities.isRightMouseButton(me));
	}
	
	/**
	 * Drags update the status bar as well as the enclosing view, with the main plot reported as
	 * type 4.
	 */
	public void mouseDragged(MouseEvent me)	{
		if ( _view==null || _viewH==null || _viewV==null) return;
		Point2D.Double model_info=null;
		int type=0;
		if (me.getSource().equals(_view)){
			model_info=_view.screenToModel(me.getX(), me.getY());	
			type=4;
		}
		else if (me.getSource().equals(_viewH)){
			model_info=_viewH.screenToModel(me.getX(), me.getY());	
			type=2;
		}
		else if (me.getSource().equals(_viewV)){
			model_info=_viewV.screenToModel(me.getX(), me.getY());	
			type=3;
		}
		
		if (model_info==null)
			return;	

	    float trace_num=(float)model_info.getX();
		float sample_time=(float)model_info.getY()	;

		if (type==3)
			trace_num=getPanelVX(me);
	
		setStatus(type, trace_num, sample_time);
		view.mouseDragged(type,trace_num,sample_time);	
	}
	
	/**
	 * Releases are forwarded to the enclosing view without a status update.
	 */
	public void mouseReleased(MouseEvent me){
		if ( _view==null || _viewH==null || _viewV==null) return;
		Point2D.Double model_info=null;
		int type=0;
		if (me.getSource().equals(_view)){
			model_info=_view.screenToModel(me.getX(), me.getY());	
			type=4;
		}
		else if (me.getSource().equals(_viewH)){
			model_info=_viewH.screenToModel(me.getX(), me.getY());	
			type=2;
		}
		else if (me.getSource().equals(_viewV)){
			model_info=_viewV.screenToModel(me.getX(), me.getY());	
			type=3;
		}
			
		if (model_info==null)
			return;	

	    float trace_num=(float)model_info.getX();
		float sample_time=(float)model_info.getY()	;

		if (type==3)
			trace_num=getPanelVX(me);
		
		view.mouseReleased(type,trace_num,sample_time);		
	}

   
	public void mouseClicked(MouseEvent me)	{
	}
	
	public void mouseEntered(MouseEvent me) {
		// Takes keyboard focus whenever the pointer enters one of the views.
		requestFocus();
	}
	
	/**
	 * Clears the pointer line from all three pick views when the pointer leaves a view, then lets
	 * the enclosing view refresh its status.
	 */
	public void mouseExited(MouseEvent me) {
		view.pickView.clearMouseLine();
		view.hPickView.clearMouseLine();
		view.vPickView.clearMouseLine();
		view.statusUpdate();
	}
    
	/**
	 * Shows the editor of the main view's first pipeline at 300 by 500 pixels; does nothing before
	 * the main display exists or after dispose.
	 */
	public void OpenControlPanel() {
		 if ( _pipeline == null || _view==null || _plot==null ) return;
		 Frame frame = JOptionPane.getFrameForComponent(view);
		 cgSeismicEditor editor = _view.getPipelineEditor(0);
		 editor.setSize(300, 500);
		 WindowUtil.show(frame, editor);
	}
	
	/**
	 * Replaces any existing overlay with a new pipeline on the main view that reads
	 * doc.segyData_overlay, which must already be set. It uses the main processing settings, but
	 * plot type 16 and the current transparency.
	 */
	public void overlaySegy(Color[] colors)	{
		if (_pipeline_overlay!=null)
			_view.removePipeline(_pipeline_overlay);
		
		_pipeline_overlay = new cgSeismicPipeline(doc.segyData_overlay);
		_pipeline_overlay.setName("Overlay SEGY Panel");
		setProcessParameters(_pipeline_overlay);		
		
		_pipeline_overlay.getTraceRasterizer().setPlotType(16);		
		updateTransparency(view.getTransparencyValue(),colors);
		// For a reader that is not a cgMemoryReader, the data selector limits the primary key to
		// the main range, shifted by one. For example, indices 0 to 99 select keys 1 to 100.
		if (!(doc.segyData_overlay instanceof  cgMemoryReader)){			
			_pipeline_overlay.getDataSelector().setPrimaryKeyStart(doc.startIndex+1);
			_pipeline_overlay.getDataSelector().setPrimaryKeyEnd(doc.endIndex+1);
		}
		_view.addPipeline(_pipeline_overlay);	
		// Called after addPipeline because it looks up the view's editor for this pipeline.
		setDisplayEditor(_view, _pipeline_overlay);
	}
	
	public void removeOverlaySegy()	{
		if (_pipeline_overlay!=null){
			_view.removePipeline(_pipeline_overlay);
		}
		_pipeline_overlay=null;		
	}
	
	/**
	 * Keeps an overlay that is not held in memory on the same key range as the main plot when
	 * updatePlot changes the range.
	 */
	private void updateOverlaySegy(int startIndex,int endIndex){
		if (_pipeline_overlay!=null && !(doc.segyData_overlay instanceof  cgMemoryReader)){
			_pipeline_overlay.getDataSelector().setPrimaryKeyStart(startIndex+1);
			_pipeline_overlay.getDataSelector().setPrimaryKeyEnd(endIndex+1);
			_pipeline_overlay.getDataSelector().invalidate();
		}
	}
	
	/**
	 * Sets the overlay's colour alpha, where any value of 50 or below becomes 0, fully
	 * transparent. When colours are given, a new map with one entry per colour and a white
	 * background replaces the old one; otherwise the existing map is changed in place.
	 */
	public void updateTransparency(int alpha, Color[] colors){
		if (_pipeline_overlay==null)
			return;
		if (alpha<=50)
			alpha=0;
		
		cgColorMap colormap=_pipeline_overlay.getTraceRasterizer().getColorMap();
		if (colors!=null){	
			colormap=new cgColorMap(colors.length,false,true);
			for (int i=0; i<colors.length;i++){
				colormap.setColor(i,colors[i],false);
			}		
			colormap.setBackground(Color.white);	
			_pipeline_overlay.getTraceRasterizer().setColorMap(colormap);
		}
	
		int size=colormap.getRampSize();
		for (int i=0;i<size;i++){
			Color color=colormap.getColor(i);
			// Each ramp colour keeps its RGB and takes the new alpha.
			color=new Color(color.getRed(),color.getGreen(),color.getBlue(),alpha);
			if (i==size-1)
				colormap.setColor(i,color,true);
			else
				colormap.setColor(i,color,false);		
		}
	}
	
	/**
	 * Saves the chosen priority and tells the enclosing view. Flag 1 enters curve mode and shows
	 * the current curve; any other flag leaves it and reloads the horizontal panel at the current
	 * time. Finally the time fields are enabled or disabled to match.
	 */
	private void gatherCorrectionPriority(int flag){
    	plotParameters.gatherCorrectionPriority=flag;
    	plotParameters.save();
    	
    	view.gatherCorrectionPriority();
    	if (flag==1){
    		vxCurveOn=true;
    		view.setCurve();
    	}
    	else{     		
    		vxCurveOn=false;     
    		updatePlotHorizontal(doc.theTime);
    		view.updateAllLines();
    	}	
    	
    	onoffText();
	}
	
	public void onoffText(){
		// The time fields are disabled in curve mode because the time buttons step through curves
		// then.
		hTextField.setEnabled(!vxCurveOn);
		hIntervalTextField.setEnabled(!vxCurveOn);
	}
	
	private void previousCurve(){
		// Stops at the first curve; otherwise moves the index down by one and shows that curve.
		if (view.cLayerDoc.curveIndex<=0)
			return;
		
		view.cLayerDoc.curveIndex--;
		view.setCurve();			
	}
	
	private void nextCurve(){
		// Stops at the last curve; otherwise moves the index up by one and shows that curve.
		if (view.cLayerDoc.curveIndex==view.cLayerDoc.getLayerCount()-1)
			return;
		
		view.cLayerDoc.curveIndex++;
		view.setCurve();			
	}	
	/**
	 * Resamples a grid bilinearly to at least 400 by 400 points, keeping any larger dimension, so
	 * the first and last points land on the input's corners. For example, 101 input columns become
	 * 400 with a step of 100/399, and column 399 maps to input column 100. The input needs at
	 * least one row and one column.
	 */
	private float[][] addMoreGrid(float[][] vxvt){
    	int vxn = vxvt.length;   
    	int nnt = vxvt[0].length;    
    	int nx =Math.max(400,vxn);
    	int ny = Math.max(400,nnt); 
       	float[][] vv=new float[nx][ny];    	
    	float rxx = (float)(vxn-1)/(float)(nx-1);
    	float ryy = (float)(nnt-1)/(float)(ny-1);
    	float xx,yy;
    	float z1,z2,z3,z4;
    	int ix1,ix2,iy1,iy2;
    	for (int j=0; j<nx;j++){
    		xx = rxx*j;
    		ix1 = (int)xx;
    		ix2 = ix1+1;
    		// Clamping the neighbour keeps the last column inside the array; at that point the
    		// fractional weight is 0 or very close to it.
    		if (ix2 >= vxn) ix2=vxn-1;
    		xx = xx-ix1;
    		for (int k=0; k<ny;k++){
    			yy = ryy*k;
    			iy1 = (int)yy;
    			iy2 = iy1+1;
    			// The same clamp keeps the last row inside the array.
    			if (iy2 >= nnt) iy2=nnt-1;
    			yy = yy-iy1;
    			z1 = vxvt[ix1][iy1];
    			z2 = vxvt[ix2][iy1];
    			z3 = vxvt[ix2][iy2];
    			z4 = vxvt[ix1][iy2];
    			// Weighted average of the four surrounding values. For example, at fractions 0.25
    			// across and 0.5 down, the corners get weights 0.375, 0.125, 0.125 and 0.375.
    			vv[j][k] = (1-xx)*(1-yy)*z1+xx*(1-yy)*z2+xx*yy*z3+(1-xx)*yy*z4;
    		}
    	}
    	return vv;
    }
     
    /**
     * Running mean over 2·nSmooth+1 points, with the window narrowed near the ends so it stays
     * centred. The input is overwritten with its prefix sums, and at least 2·nSmooth+1 values are
     * needed. For example, [1,2,3,4,5,6] with nSmooth 1 has prefix sums [1,3,6,10,15,21] and gives
     * [1,2,3,4,5,6].
     */
    private float[] getSmoothData(float[] input, int nSmooth){
    	int np=input.length;
    	float[] output=new float[np];
    	for (int i=1;i<np;i++)
    		input[i]=input[i-1]+input[i];
    	
    	// The leading points average input[0] through input[2i], a window of half-width i centred
    	// on i.
    	for (int i=0;i<=nSmooth;i++)
    		output[i]=input[2*i]/(2*i+1);
 
    	int ns2=nSmooth*2+1;
    	// The middle points subtract two prefix sums; in the example, i=3 gives (15-3)/3 = 4.
    	for (int i=nSmooth+1;i<np-nSmooth;i++)
    		output[i]=(input[i+nSmooth]-input[i-nSmooth-1])/ns2;
    	
    	// The trailing points use half-width np-1-i, so the last value comes back unchanged.
    	for (int i=np-nSmooth;i<np;i++){
    		ns2=np-1-i;
    		output[i]=(input[np-1]-input[i-ns2-1])/(2*ns2+1);
    	}
    	return output;
    }

    /**
     * Renders the VT grid into the model layer. The grid is resampled to at least 400 by 400,
     * processed by MemorySegy according to traceMaximumVXVT, and drawn over x from 0.5 to
     * shotCount+0.5, one unit per shot centred on indices 1 to shotCount, with times from 0 to the
     * doc's maximum.
     */
    private void drawModelVT(float[][] vtTraces, cgShapeListLayer modelLayer){       
        Color[] color = view.colorBar.getColors();
        float xMin = 0.5f;
        float zMin = 0.0f;
        float xMax = doc.getShotCount()+0.5f;
        float zMax = doc.getMaxT();   
    	float[][] indata=addMoreGrid(vtTraces);

    	if (plotParameters.traceMaximumVXVT==1)
    		memorySegy.processData3(indata);	
    	else
    		memorySegy.processData4(indata);    		
    	
        new CreateImage2(modelLayer, color, indata, xMin, zMin, xMax, zMax,plotParameters.minColorVelocity_vt,plotParameters.maxColorVelocity_vt);      
     }
    
    /**
     * Renders the VX grid. Each time row is smoothed along x with a five-point running mean, then
     * resampled to at least 400 by 400 and processed by MemorySegy. It is drawn over receivers 0.5
     * to receiverCount+0.5 and times 0 to DT times the shot count.
     */
    private void drawModelVX(float[][] vxTraces, cgShapeListLayer modelLayer){       
        Color[] color = view.colorBar.getColors();
        float xMin = 0.5f;
        float zMin = 0.0f; 
        float xMax = doc.getReceiverCount()+0.5f;
        float zMax = doc.getDT()*(doc.getShotCount()-0);       
       
        int nx=vxTraces.length;     
	    int ny=vxTraces[0].length;   
	    float[][] indata=new float[nx][ny];	
	    float[] temp=new float[nx];
	    for (int iy= 0; iy<ny; iy++){
	    	for (int ix=0;ix<nx;ix++)
	    		temp[ix]=vxTraces[ix][iy];	    
	    	// getSmoothData overwrites temp with prefix sums and returns a new array, so temp is
	    	// refilled from vxTraces for each row.
	    	temp=getSmoothData(temp,2);
	    	for (int ix=0; ix<nx; ix++)
		    	indata[ix][iy]=temp[ix];
	     }
	    
	    indata=addMoreGrid(indata);
	    if (plotParameters.traceMaximumVXVT==1)
    		memorySegy.processData2(indata);	
    	else
    		memorySegy.processData4(indata);  	  	
	    
       new CreateImage2(modelLayer, color, indata, xMin, zMin, xMax, zMax,plotParameters.minColorVelocity_vx,plotParameters.maxColorVelocity_vx);      
          
       // In curve mode, white rectangles cover the model left and right of the current curve when
       // either end lies more than one unit from the panel edge. For example, a curve from x 10 to
       // 100 with xMax 120.5 masks 0.5 to 9 and 100 to 120.5.
       if (vxCurveOn && view.cLayerDoc.getLayerCount()>0){
    	   Line line=view.cLayerDoc.getLayer();
           float ix1=line.getViewPoint(0).x-1.0f;
    	   float ix2=line.getViewPoint(line.getViewPointCount()-1).x;
    	        	
    	   if (Math.abs(ix1)>1.0f || Math.abs(ix2-xMax)>1.0f){
    		   cgGraphicAttribute attr = new cgGraphicAttribute();
    	   	   attr.setLineColor(Color.white);
    	   	   attr.setFillColor(Color.white);
    		   cgRectangle rectangle1 = new cgRectangle(xMin,zMin,ix1,zMax);
    		   rectangle1.setAttribute(attr);
    		   cgRectangle rectangle2 = new cgRectangle(ix2,zMin,xMax,zMax);
    		   rectangle2.setAttribute(attr);
    		   modelLayer.addShape(rectangle1);
    		   modelLayer.addShape(rectangle2);
    	   } 
       }           
     }  
    
    public void updateModelColorVT(){
    	// Redraws the VT model from the current data, for example after its colour range changes.
    	drawModelVT(memorySegy.vtTraces, view.vPickView.modelLayer);      
    }

    public void updateModelColorVX(){
    	drawModelVX(memorySegy.vxTraces, view.hPickView.modelLayer);      
    }
    /**
     * Opens a dialog for the VX colour maximum (type 1) or the VT one (any other type), passing
     * window type 11 or 12, which updateParameter turns into an updateColorMinMax call.
     */
    public void colorRange(int windowType,String title) {
    	float minValue=0;
    	float maxValue=0;
    	if (windowType==1){
    		minValue=plotParameters.minColorVelocity_vx;
    		maxValue=plotParameters.maxColorVelocity_vx;
    		windowType=11;
    	}
    	else{
    		minValue=plotParameters.minColorVelocity_vt;
    		maxValue=plotParameters.maxColorVelocity_vt;
    		windowType=12;  	
    	}
    	   	 
		Frame frame = JOptionPane.getFrameForComponent(view);
		SliceParameterDialog d = new SliceParameterDialog(frame, maxValue, title, "Amplitude", windowType);
	    d.AddListener(this);
	    d.pack();
	    WindowUtil.show(frame, d,0.0f, 0.5f);	    	   
	}
	
	/**
	 * Stores the new colour range for VX (11) or VT (12) and redraws that model; any other type
	 * only saves.
	 */
	public void updateColorMinMax(int windowType, float minValue, float maxValue){
		if (windowType==11){
			plotParameters.minColorVelocity_vx=minValue;
			plotParameters.maxColorVelocity_vx=maxValue;
			updateModelColorVX();
		}
		else if (windowType==12){
			plotParameters.minColorVelocity_vt=minValue;
			plotParameters.maxColorVelocity_vt=maxValue;
			updateModelColorVT();
		}	
		plotParameters.save();
	}
	
	/**
	 * Builds the gather panel. When no saved parameters were loaded, its trace scale is chosen so
	 * that every gather trace fits into its share of the width.
	 */
	private void createPlot_Vertical2(){
    	try{
            _pipelineV2 = new cgSeismicPipeline(_readerV2);
            _pipelineV2.setName("Gather SEGY Panel");
            setProcessParameters(_pipelineV2);
            _viewV2 = new cgSeismicView(_pipelineV2);
          
            // For example, a 1600-pixel view with windowWidth 0.6 and windowWidth2 0.5 gives 320
            // pixels, or 3.33 inches at 96 dpi, so 50 traces give 15 traces per inch.
            double width=view.getWidth()*(1-plotParameters.windowWidth)*plotParameters.windowWidth2;
            int pinch=Toolkit.getDefaultToolkit().getScreenResolution();
            double inchs=width/pinch;
            int trace=_readerV2.getMetaData().getNumberOfTraces();
            if (!plotParameters.loadingParameterOK)
            	plotParameters.transformation_tracesPerInch_V2=Math.round(trace/inchs);
            setTransformation(_viewV2, _readerV2, plotParameters.transformation_tracesPerInch_V2, plotParameters.transformation_inchesPerSecond);
            _plotV2 = new cgSeismicPlot(_viewV2, 0);
            jsbH_v2 = _plotV2.getHorizontalScrollBar();
            // Both scroll bars leave the plot: setMainPanel puts the horizontal one under it, and
            // the vertical one is set from jsbV_v.
            jsbV_v2 = _plotV2.getVerticalScrollbar();
            _plotV2.remove(jsbH_v2);
            _plotV2.remove(jsbV_v2);
            
            setDisplayEditor(_viewV2, _pipelineV2);
            setMouseListener(_viewV2);    
        	_plotV2.setBorder(new MatteBorder(1,1,1,1,Color.black));
        }
        catch (Exception e){
        	e.printStackTrace();
        }
    }
	
	/**
     * Converts a mouse position on the vertical panel to a trace number
     * in model units.
     * @param me mouse event on the vertical panel
     * @return vertical panel model trace_num
     */
	private  float getPanelVX(MouseEvent me){  
		// For example, an export width of 600 pixels, 30 shots and x = 300 give 15.5; a zero width
		// returns 0.
		Dimension d =_viewV.getExportSize();  	
		float  w=(float)d.getWidth();
		Point p = _viewV.getViewPosition();
        float x=p.x + me.getX(); 
	    if (w==0.0f) return 0.0f;
		return x/w*doc.getShotCount()+0.5f;
	}
	
	/**
	 * Regenerates the gather from the doc, then loads MemorySegy's gather array back into it; does
	 * nothing without gather info.
	 */
	public void restoreGatherData(){
		if (view.doc.gatherInfo!=null){
			int np=view.doc.gatherInfo.nSamples;
			int nt=view.doc.gatherInfo.nv;			
			memorySegy.getMemorySegyData_gather(doc);			 
			changeGatherData(memorySegy.getGatherArray(),np,nt);
		}
	}
	
	/**
	 * The array holds nt traces of np samples one after another, so trace i starts at i·np; for
	 * example, with np 500, trace 2 is elements 1000 to 1499. The gather array needs at least
	 * nt·np values, and the gather panel must exist.
	 */
	public void changeGatherData(float[] gather, int np, int nt){
		if (view.doc.gatherInfo==null)
			return;
		for (int i=0; i<nt;i++){
			float[] dat0=new float[np];
			System.arraycopy(gather, i*np, dat0, 0, np);
			memorySegy.ds_gather.getTraceData(i).setSamples(dat0);
		}
		
		// The pipeline is invalidated for its reader and the view is notified, so the new samples
		// show on the next paint.
		_pipelineV2.invalidate(_pipelineV2.getSeismicReader());
		_viewV2.getMainView().notifyViewListeners();
        _plotV2.repaint();
	}
	
	/**
	 * Turns a probability grid into an in-memory overlay reader on the doc, then shows it over the
	 * main plot with the given colours.
	 */
	public void createOverlay(float[][] probability, Color[] colors){
		doc.segyData_overlay=memorySegy.getOverlayData(probability);
		overlaySegy(colors);
	 }
}
