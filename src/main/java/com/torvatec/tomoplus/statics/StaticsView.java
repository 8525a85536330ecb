/*
 * Hosts the tomographic statics window. A toolbar of five buttons either opens a residual-statics
 * dialog or switches the view into a STATS display. The central area is swapped between a
 * background image, the statics plot, a travel-time plot with colour bar, and the STATS or SEG-Y
 * panels. The integer buttonType records which layout is showing (0 plot, 2 STATS, 3 and 4 SEG-Y),
 * and setMainPanel uses it to tear a STATS layout down and restore the normal menu before a plot
 * is shown again. Dialogs and displays report back through propertyChange. Travel-time files load
 * through OpenDocTask1, and its components are always attached on the event thread.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.Debug;
import com.torvatec.gui.framework.Document;
import com.torvatec.gui.framework.DocumentView;
import com.torvatec.gui.framework.ToolBar;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.thrustLine.stats.ReflectionStackResidualDialog;
import com.torvatec.thrustLine.stats.RefractionStackResidualDialog;
import com.torvatec.thrustLine.stats.StatsApp;
import com.torvatec.thrustLine.stats.StatsSegyDisplay;
import com.torvatec.tomoplus.DisplayListener;
import com.torvatec.util.BackgroundPanel;
import com.torvatec.util.TorvaTecFormatter;
import com.torvatec.util.Point;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Provide the plotting for tomoStatics.
 *
 */
class StaticsView extends DocumentView 
implements StaticsPlot.MouseMoveListener,
		   MouseListener,
		   DisplayListener,
		   PropertyChangeListener,
		   RefractionStackResidualDialog.Listener,
		   ReflectionStackResidualDialog.Listener
 {
	/**
	 * Owner application, used for the open actions routed from property events and for opening the
	 * time range on a colour-bar double click.
	 */
	private StaticsPlotApp app;
	/**
	 * Control panel that gives access to the application objects whose menus and windows this view
	 * swaps and fires events on.
	 */
	StaticsControlPanel panel;
	private StaticsDoc doc;
	/**
	 * Travel-time document assigned by setDocument1 when an OpenDocTask1 finishes; setPlot1 clears
	 * it and polls it to know when loading is done.
	 */
	public TravelTimeDoc doc1;

	StaticsPlot plotContainer;

	/**
	 * Colour model index passed to every ColorBarPlot built by the loader.
	 */
	public int colorModel=0;
	public ColorBarPlot colorBar;

	/**
	 * When true, the next travel-time load takes its colour range from viewMinTime and viewMaxTime
	 * instead of from the document; the loader resets it to false afterwards.
	 */
	public  boolean isTimeRangeOpen = false;
	/**
	 * Filled from the loaded document's minimum and maximum time when no velocity range dialog is
	 * open.
	 */
	public  float originMinVelocity;
	public  float originMaxVelocity;

	/**
	 * View time range in seconds, set by setViewRange and multiplied by 1000 for the millisecond
	 * colour bar.
	 */
	float viewMinTime;
	float viewMaxTime;

	//toolbar
	private JButton tomostatics , correlationstatics, traveltimestatics, staticsPower, masttstatics;

	/**
	 * Current layout: 0 for the plot area, 2 for the StatsApp plot, 3 for the two-file SEG-Y
	 * display and 4 for the single-file one. It is also passed to the MASTT dialog.
	 */
	private int buttonType = 0;

	/**
	 * Plot size in pixels; setPlotSize recomputes both from the window size.
	 */
	float frameW = 1000; //width
	float frameH = 730; //height

	private JScrollPane scrollPanel;
	public JPanel namePanel;
	public JPanel mainPanel;
	/**
	 * Shown in the centre until setPlot first replaces it, after which it is null and setPlotSize
	 * takes the other branch.
	 */
	public BackgroundPanel bk; //for background image icon

	//******************Stats****************************
	private StatsApp statsApp;
	private StatsSegyDisplay statsSegyDisplay;

	/** Create a new StaticsView object. */
	public StaticsView(StaticsControlPanel panel, StaticsPlotApp app) {
		this.panel = panel;
		this.app=app;
		init();
	}

	/** Dispose the unused object for garbage collection. */
	public void dispose() {
		// The plot, StatsApp and the SEG-Y display are disposed before the superclass, and each
		// reference is nulled so a second call is a no-op for them.
		doc=null;
		if (plotContainer!=null) plotContainer.dispose();
		plotContainer=null;

		if (statsApp!=null) statsApp.dispose();
		statsApp=null;

		if (statsSegyDisplay!=null) statsSegyDisplay.dispose();
		statsSegyDisplay=null;

		super.dispose();
	}

	/**
	 * Builds the toolbar, the statics plot, the background and the file-name strip, then wires
	 * each button. The "Reflection Correlation Residual" button is wired to reflection().
	 */
	private void init() {
		boolean tomoPlus = false;
		String forTP = System.getProperty("app.tomoplus");
		// With the system property app.tomoplus set to "true", in any case, the two reflection
		// buttons are disabled.
		if ("true".equalsIgnoreCase(forTP)) tomoPlus = true;

		setLayout(new BorderLayout());

		mainPanel = new JPanel(new BorderLayout());
		add(mainPanel,BorderLayout.CENTER);

		//ToolBar
		ToolBar[] tbs = new ToolBar[1];
		tbs[0]=new ToolBar();
		tbs[0].setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		Insets insets = new Insets(1,1,1,1);

		//tomostatics
		tomostatics = new JButton("TomoStatics");		
		tomostatics.setMargin(insets);

		correlationstatics = new JButton("Refraction Traveltime Residual");
		correlationstatics.setMargin(insets);

		staticsPower = new JButton("Stack Power Residual");
		staticsPower.setMargin(insets);

		traveltimestatics = new JButton("Reflection Correlation Residual");
		traveltimestatics.setEnabled(!tomoPlus);
		traveltimestatics.setMargin(insets);

		masttstatics = new JButton("MASTT Reflection Residual");
		masttstatics.setEnabled(!tomoPlus);
		masttstatics.setMargin(insets);

		tbs[0].add(tomostatics);
		tbs[0].add(correlationstatics);
		tbs[0].add(staticsPower);
		tbs[0].add(traveltimestatics);
		tbs[0].add(masttstatics);

		setToolBars(tbs);

		// Created here but only added to the layout when setPlot runs; until then the background
		// panel fills the centre.
		plotContainer = new StaticsPlot(frameW, frameH);
		plotContainer.addMouseMoveListener(this);

		bk = new BackgroundPanel(1026, 629);
		mainPanel.add(bk, BorderLayout.CENTER);

		mainPanel.setBackground(Color.GRAY);

		//The area for TRace file names
		namePanel = new JPanel();
		namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
		JLabel label = new JLabel("  ");
		namePanel.add(label);

		// Labels run along the x axis with no horizontal scrollbar, so names that do not fit are
		// cut off rather than scrolled.
		scrollPanel = new JScrollPane(namePanel,  JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		mainPanel.add(scrollPanel, BorderLayout.NORTH);

		//************Actions**************
		//tomostatics
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tomostatics();
			}
		};
		tomostatics.addActionListener(l);

		//correlationstatics
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				correlationstatics();
			}
		};
		correlationstatics.addActionListener(l);

		//traveltimestatics
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reflection();
			}
		};
		traveltimestatics.addActionListener(l);
		
		//staticsPower
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stackPower();
			}
		};
		staticsPower.addActionListener(l);
		
		//masttstatics
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mastt();
			}
		};
		masttstatics.addActionListener(l);
	}
	
	/**
	 * Opens the MASTT dialog, passing the current layout code, with this view as its display
	 * listener.
	 */
	private void mastt() {
		Frame frame = JOptionPane.getFrameForComponent(StaticsView.this);
		MASTTReflectionDialog d = new MASTTReflectionDialog(frame, buttonType);
		d.setDisplayListener(this);
		com.torvatec.gui.util.WindowUtil.show(frame, d);
	}

	/**
	 * Same action as the ResidualStatics_Finished event: fire Statics_sts on app0, then open a
	 * window for the given file.
	 */
	public void statsStsDisplay(String stsFileName)
	{
		panel.app0.firePropertyChange(true, "Statics_sts");
		panel.app.displayWindow(stsFileName);
	}

	/**
	 * Reuses an existing SEG-Y display by updating both plots in place. Only when none exists does
	 * it build a new one, with no statics file.
	 */
	public void statsSegyDisplay0(String segyFileName1, String segyFileName2)
	{
		if( statsSegyDisplay == null )
		{	
			statsSegyDisplay(segyFileName1, segyFileName2, null);
		}
		else
		{
			statsSegyDisplay.updatePlot1( segyFileName1);
			statsSegyDisplay.updatePlot2( segyFileName2);
		}
	}

	/**
	 * Single-file variant: reuses the display by updating plot 1, otherwise builds the single-file
	 * layout with no layer file.
	 */
	public void statsSegyDisplay0(String segyFileName1)
	{
		if( statsSegyDisplay == null )
		{	
			statsSegyDisplay(segyFileName1, null);
		}
		else
		{
			statsSegyDisplay.updatePlot1( segyFileName1);
		}
	}

	/**
	 * Replaces the whole view with a new two-file SEG-Y display sized to the current main panel.
	 * The frame title shows the first path in full but only the bare name of the second file.
	 */
	public void statsSegyDisplay(String segyFileName1, String segyFileName2, String stsFileName)
	{
		Frame frame = JOptionPane.getFrameForComponent(StaticsView.this);	
		// Used only for its name in the title; a null second path makes the File constructor
		// throw.
		File file = new File( segyFileName2 );

		frame.setTitle("STATS : "  + segyFileName1 +" and " + file.getName());

		Dimension d = mainPanel.getSize(null);
		int w = (int)d.getWidth();
		int h = (int)d.getHeight();

		//To avoid multiple instance of the object.
		if( statsSegyDisplay != null)
			statsSegyDisplay.dispose();

		statsSegyDisplay = new StatsSegyDisplay(frame, getStatusBar(), segyFileName1, segyFileName2, stsFileName, w, h);

		statsSegyDisplay.addPropertyChangeListener(StaticsView.this);

		// The display's toolbar and body take the view's places directly, so setMainPanel must
		// later clear the view and re-add mainPanel.
		this.removeAll();

		//menubar
		panel.app.resetMenu(statsSegyDisplay.menuBar );

		add(statsSegyDisplay.toolBar, BorderLayout.NORTH);
		add(statsSegyDisplay, BorderLayout.CENTER);
		this.invalidate();
		this.validate();
		this.repaint();

		buttonType = 3;
	}

	/**
	 * Single-file counterpart of the two-file display; the layer file may be null, as
	 * statsSegyDisplay0 passes.
	 */
	public void statsSegyDisplay(String segyFileName, String layerFileName)
	{
		Frame frame = JOptionPane.getFrameForComponent(StaticsView.this);		
		frame.setTitle("STATS : "  + segyFileName );

		Dimension d = mainPanel.getSize(null);
		int w = (int)d.getWidth();
		int h = (int)d.getHeight();

		//To avoid multiple instance of the object.
		if( statsSegyDisplay != null)
			statsSegyDisplay.dispose();

		statsSegyDisplay = new StatsSegyDisplay(frame, getStatusBar(), segyFileName, layerFileName, w, h);

		statsSegyDisplay.addPropertyChangeListener(StaticsView.this);

		this.removeAll();

		//menubar
		panel.app.resetMenu(statsSegyDisplay.menuBar );
		
		add(statsSegyDisplay.toolBar, BorderLayout.NORTH);
		add(statsSegyDisplay, BorderLayout.CENTER);
		this.invalidate();
		this.validate();
		this.repaint();

		buttonType = 4;
	}

	/**
	 * Undoes a STATS or SEG-Y layout. It empties the view and the main panel, puts mainPanel back
	 * in the centre and restores the normal menu. Type 2 also turns off the StatsApp panel and
	 * hides its toolbar first. In layout 0 it does nothing, so callers must refill mainPanel
	 * themselves.
	 */
	private void setMainPanel()
	{
		if (buttonType == 2)
		{
			if( statsApp != null)
				statsApp.offStatsPanel();

			if( statsApp != null)
				statsApp.toolBar.setVisible(false);

			this.removeAll();
			mainPanel.removeAll();
			add(mainPanel, BorderLayout.CENTER);

			//menubar
			panel.app.restoreMenu(); 			
		}
		else if (buttonType == 3 || buttonType == 4)
		{
			this.removeAll();
			mainPanel.removeAll();
			add(mainPanel, BorderLayout.CENTER);

			//menubar
			panel.app.restoreMenu(); 			
		}

	}

	/**
	 * Shows an existing StatsApp's toolbar and plot in place of the view contents, swaps in its
	 * menu and titles the frame with the given name. It runs on the UpdateStatsPlot event and
	 * needs statsApp to be set.
	 */
	private void updateStatsPlot(String name)
	{
		Frame frame = JOptionPane.getFrameForComponent(StaticsView.this);	

		//remove
		this.removeAll();

		add(statsApp.toolBar, BorderLayout.NORTH);
		add(statsApp.plot, BorderLayout.CENTER);

		//menubar
		panel.app.resetMenu(statsApp.menuBar);	//STATS

		frame.setTitle("STATS : " + name);
		this.invalidate();
		this.validate();
		this.repaint();

		buttonType = 2;
	}

	/**
	 * One pixel at left and right, none at top and bottom.
	 */
	public Insets getInsets(){
		return new Insets(0,1,0,1); //represents the top, left , bottom , right
	}

	//************************************************
	//Plot
	//************************************************
	// for panel
	public  boolean isVeloRangeOpen = false;

	/**
	 * Flag read by the loader; when false the loader copies the document's time range into
	 * originMinVelocity and originMaxVelocity.
	 */
	public void setVeloRangeOpen( boolean isOpen)
	{
		isVeloRangeOpen = isOpen;
	}

	//시작 화면 Plot---------------------------------------------------------------
	public void setPlot()	
	{
		//stats
		setMainPanel();

		buttonType = 0;
		bk = null;

		//Statics
		mainPanel.removeAll();
		mainPanel.add(scrollPanel, BorderLayout.NORTH);
		mainPanel.add(plotContainer, BorderLayout.CENTER );


		this.invalidate();
		this.validate();
		this.repaint();
	}

	/**
	 * Loads a travel-time file and blocks until it is on screen or has failed, returning the
	 * document or null.
	 */
	public TravelTimeDoc setPlot1(File file)
	{
		//stats
		setMainPanel();

		buttonType = 0;

		OpenDocTask1 t = new OpenDocTask1(file);	
		// run() is called directly, not start(), so the file is read on this thread before the
		// wait below begins. doc1 is assigned only inside the Runnable that run() executes at once
		// on the event thread or posts with invokeLater otherwise, so the loop polls every 100 ms
		// until that Runnable has executed or the load has failed. An interrupt or a failed load
		// returns null.
		doc1 = null;
		t.run();  //Thread를 이용하지 않는 이유는 파일을 모두 읽은 뒤 그 다음에 작업을 수행해야함.

		try 
		{
			while (doc1 == null && !t.failed) 
			{
				Thread.sleep(100);
			}
		}
		catch (Exception e) 
		{
			return null;
		}

		return doc1;
	}

	/**
	 * Stores the range only; it takes effect on the next load when isTimeRangeOpen is true.
	 */
	public void setViewRange(float min, float max) //범위 check
	{
		viewMinTime = min;
		viewMaxTime = max;
	}

	/**
	 * Asynchronous load: returns at once, and the new plot replaces the main panel when the
	 * thread's Runnable runs.
	 */
	public void updateDocument(File file)
	{
		OpenDocTask1 t = new OpenDocTask1(file);
		t.start();		
	}

	/**
	 * Reads a travel-time file, builds its colour bar and, on the event thread, swaps a TimePlot
	 * into the main panel. The failed flag is volatile because setPlot1 polls it from another
	 * thread.
	 */
	class OpenDocTask1 extends Thread 
	{
		private File file;
		private volatile boolean failed;

		public OpenDocTask1(File file) 
		{
			this.file = file;
		}

		public void run() 
		{

			try 
			{
				final TravelTimeDoc doc1 = new TravelTimeDoc( file.getPath(), getStatusBar());

				//ColorBar----------------------------------------------------------------------------
				final ColorBarPlot colorBar;
				// Colour-bar limits are seconds times 1000. For example, a document spanning 0.05
				// to 0.8 s gives a bar from 50 to 800 ms.
				if( isTimeRangeOpen == false)
				{
					colorBar = new ColorBarPlot("Time (ms)", colorModel, doc1.getMinTime()*1000, doc1.getMaxTime()*1000 );
				}
				else
				{
					colorBar = new ColorBarPlot("Time (ms)", colorModel, viewMinTime*1000 , viewMaxTime*1000 ); 
				}

				// The view listens on the colour bar so that a right-button double click there
				// opens the time range dialog.
				if (colorBar != null) colorBar.addMouseListener(StaticsView.this);

				Runnable r = new Runnable() 
				{
					public void run() 
					{
						// Everything already in the main panel, including the statics plot and
						// name strip, is dropped; setPlot puts them back.
						mainPanel.removeAll();
						StaticsView.this.colorBar = colorBar;

						mainPanel.add(colorBar, BorderLayout.WEST);
						TimePlot tp = new TimePlot(StaticsView.this,doc1, colorBar);
						mainPanel.add(tp, BorderLayout.CENTER);

						setDocument1(doc1);

						//velocity panel 값 초기화
						if( isVeloRangeOpen == false)
						{
							originMinVelocity = doc1.getMinTime();
							originMaxVelocity = doc1.getMaxTime();

							//if 문을 타지않으므로 초기화 필요						
							isTimeRangeOpen = false;
							setVeloRangeOpen(false);
						}

						// Both range flags end false after every successful load, so a custom
						// range applies to one load only.
						isTimeRangeOpen = false;	//각 case에 따라서 초기화가 필요
						isVeloRangeOpen = false;

						StaticsView.this.invalidate();
						StaticsView.this.validate();
						StaticsView.this.repaint();
					}
				};
				if (SwingUtilities.isEventDispatchThread()) r.run();
				else SwingUtilities.invokeLater(r);
			} 
			catch (Exception e) 
			{
				failed = true;
				Debug.printStackTrace(e);
				String msg = "Error occurs in opening file \"" + file.getPath() + "\n" +
				e.toString() + "\n" + e.getMessage();
				// The message is shown from the loading thread itself, with the control panel as
				// parent, and setPlot1 then returns null.
				JOptionPane.showMessageDialog(panel, msg, "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	//----------------------------------------------------------------

	public void setNameLabel()
	{
		int size = doc.fileVector.size();
		if (size > 0) 
			namePanel.removeAll();

		
		for (int i=0 ; i<size ; i++) 
		{
			//color
			Color color=(Color)doc.colorVector2.elementAt(i);
			File f = (File)doc.fileVector.elementAt(i);
			String name = f.getName();
			JLabel label = new JLabel(name+"    ");
			label.setForeground(color);
			namePanel.add(label);
		}
		this.invalidate();
		this.validate();
	}

	/**
	 * Resets the strip to a single blank label so that it keeps its height.
	 */
	public void clearNameLabel(){

		namePanel.removeAll();
		JLabel label = new JLabel("  ");
		namePanel.add(label);
		this.invalidate();
		this.validate();
	}

    //Status Bar Position
    public void mouseMoved(float x, float y) 
    {
    		Point p=getID(x, y);
    		
        String strX=TorvaTecFormatter.instance().getFormatter("Distance").format(x);
        String strY=TorvaTecFormatter.instance().getFormatter("Distance").format(y);
        if(p==null){
        		getStatusBar().setText("Position ("+strX+", "+strY+")");
        }else if(p.type==1){
        		getStatusBar().setText("Position ("+strX+", "+strY+")"+"    Shot ID: "+p.id);
        }else if(p.type==2){
        		getStatusBar().setText("Position ("+strX+", "+strY+")"+"    Receiver ID: "+p.id);
        }else if(p.type==3){
        		getStatusBar().setText("Position ("+strX+", "+strY+")"+"    Shot ID: "+p.id+"    Receiver ID: "+p.viewID);        	
        }
    }

	/**
	 * Status text for a pick on a trace: shot and receiver IDs with their x-coordinates, and the
	 * time, formatted by the shared Distance and Time formatters.
	 */
	public void mouseMoved(int shotId, float shotX, int recId, float recX, float time)
	{
		//Shot Info, Rec Info
		String recStrX=TorvaTecFormatter.instance().getFormatter("Distance").format(recX);
		String shotStrX=TorvaTecFormatter.instance().getFormatter("Distance").format(shotX);
		String timeStr=TorvaTecFormatter.instance().getFormatter("Time").format(time);

		getStatusBar().setText("Shot ID: "+shotId+","+
				"Shot X-coordinate: "+shotStrX+
				","+"Receiver ID: "+recId+
				","+
				"Receiver X-Coordinate: "+recStrX +
				","+
				"Time: "+timeStr);
	}

	/**
	 * Progress is the fraction x/y; for example 25 of 100 gives 0.25.
	 */
	public void progressBar(float x, float y)
	{
		//Progress bar
		getStatusBar().setProgressValue(x/y);
	}
	
	public void overlay(File file) throws Exception {
		plotContainer.overlay(file);
	}
	public void subtract(File file, float shift) throws Exception {
		plotContainer.subtract(file, shift);
	}

	/**
	 * Sets the statics document for both the view and the statics plot; getID and setNameLabel
	 * read it.
	 */
	public void setDocument(Document doc)
	{
		super.setDocument(doc);
		this.doc = (StaticsDoc)doc;
		plotContainer.setDocument(this.doc);
	}

	/**
	 * Makes the travel-time document the view's document. The statics plot is handed this.doc, the
	 * statics document, not the travel-time one.
	 */
	public void setDocument1(Document doc)
	{
		super.setDocument(doc);
		this.doc1 = (TravelTimeDoc)doc;
		plotContainer.setDocument(this.doc);
	}

	/**
	 * set width, height for plot 
	 * @param w
	 * @param h
	 */
	public void setPlotSize(float w, float h)
	{
		frameW = w -156;
		frameH = h -275;

		if( bk != null)
		{
			if (plotContainer != null) plotContainer.setPlotSize(frameW, frameH);
		}
		else
		{
			if (plotContainer != null) plotContainer.setNewBounds();
		}
	}

	/**
	 * Opens the refraction traveltime residual dialog; its property events, such as
	 * ResidualStatics_Finished, come back to propertyChange.
	 */
	private void correlationstatics()
	{
		//dialog
		Frame frame = JOptionPane.getFrameForComponent(StaticsView.this);
		ResidualStaticsDialog d = new ResidualStaticsDialog(frame);
		d.addPropertyChangeListener(this);
		d.pack();
		com.torvatec.gui.util.WindowUtil.show(frame, d);
	}
	
	/**
	 * Opens the stack power residual dialog, with results routed through propertyChange like the
	 * other dialogs.
	 */
	private void stackPower() {

		Frame frame = JOptionPane.getFrameForComponent(StaticsView.this);		
		
		StackPowerDialog d = new StackPowerDialog(frame);
		d.addPropertyChangeListener(this);
		d.pack();
		com.torvatec.gui.util.WindowUtil.show(frame, d);
	}

	private void traveltimestatics()
	{
		//dialog
		Frame frame = JOptionPane.getFrameForComponent(StaticsView.this);		
		ReflectionResidualStaticsDialog d = new ReflectionResidualStaticsDialog(frame);
		d.addPropertyChangeListener(this);
		d.pack();
		com.torvatec.gui.util.WindowUtil.show(frame, d);
	}

	private void refStack()
	{
		//dialog
		Frame frame = JOptionPane.getFrameForComponent(StaticsView.this);		
		//dialog
		RefractionStackResidualDialog d = new RefractionStackResidualDialog(frame, buttonType);
		d.addListener(this);
		com.torvatec.gui.util.WindowUtil.show(frame, d);
	}

	/**
	 * Does nothing while the STATS plot is already showing. The first call only creates a StatsApp
	 * sized to the main panel and listens to it. Later calls re-show the existing plot, toolbar
	 * and menu and enter layout 2.
	 */
	private void reflection()
	{
		if (buttonType == 2) return;

		Frame frame = JOptionPane.getFrameForComponent(StaticsView.this);		
		if( statsApp == null || statsApp.plot == null)
		{
			Dimension d = mainPanel.getSize(null);
			int w = (int)d.getWidth();
			int h = (int)d.getHeight();

			statsApp = new StatsApp(frame, getStatusBar(), w, h);
			statsApp.propertyChangeSupport.addPropertyChangeListener(this);
		}
		else
		{
			if (statsApp.plot != null)
			{
				this.removeAll();

				add(statsApp.toolBar, BorderLayout.NORTH);
				add(statsApp.plot, BorderLayout.CENTER);				

				frame.setTitle("STATS : " + statsApp.doc.segyFileName);

				//menubar
				panel.app.resetMenu(statsApp.menuBar);	//STATS

				//toolbar
				statsApp.toolBar.setVisible(true);

				this.invalidate();
				this.validate();
				this.repaint();

				buttonType = 2;
			}
		}
	}

	/**
	 * Hands the TomoStatics dialog to the control panel, owned by this view's frame.
	 */
	private void tomostatics()		
	{
		Frame owner = JOptionPane.getFrameForComponent(this);
		panel.tomoStaticsDialog(owner);
	}

	private void exit()
	{
		panel.app.plotFrame.windowIsClosing();
	}

	private void helpManual()
	{
		panel.app.manual();
	}

	/**
	 * Routes events from dialogs, StatsApp and the SEG-Y display by property name. Unknown names
	 * are ignored. A null property name would throw at the first comparison.
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		String prop_name = evt.getPropertyName();
		Object new_val = evt.getNewValue();

		if (prop_name.equals("ResidualStatics_Finished")) 
		{		
			panel.app0.firePropertyChange(true, "Statics_sts");
			// The new value must be a String file path; the cast throws otherwise.
			panel.app.displayWindow((String)new_val);
		} 
		else if (prop_name.equals("UpdateStatsPlot")) 
		{
			updateStatsPlot((String) new_val);
		}
		else if (prop_name.equals("Exit")) 
		{
			exit();
		}
		else if (prop_name.equals("HelpManual")) 
		{
			helpManual();
		}
		else if (prop_name.equals("OpenStaticsFile")) 
		{
			app.open1();
		}
		else if (prop_name.equals("OpenResidualPlot")) 
		{
			app.open2();
		}
	}
	
    /**
     * Finds the receiver (data2) and the shot (data1) nearest the cursor inside a search box of
     * one fiftieth of the document's range on each axis. For an x range of 0 to 5000, dx0 is 100,
     * so a point at 1000 qualifies for a cursor at 1030 but not at 1100. The winner's type field
     * is written on the document's own Point object.
     */
    private Point getID(float x, float y) {
    		if(doc==null||doc.file==null) return null;
    		
    		float dx0=(doc.getXMax()-doc.getXMin())/50f;
    		float dy0=(doc.getTimeMax()-doc.getTimeMin())/50f;
        
        float dd2=Float.POSITIVE_INFINITY;
        Point p2=null;
        
        Point[] points=doc.getData2();
        // Only the receiver array is checked for null; the shot array is used directly below.
        if(points==null){
        		return null;
        }
        int n=points.length;
        for (int i=0 ; i<n ; i++) {
            Point p=points[i];
            float dx= Math.abs(x-p.x);
            float dy= Math.abs(y-p.y);
            if(dx<dx0&&dy<dy0){
                float d=(float)Math.sqrt(dx*dx+dy*dy);
                if(dd2>d){
                    dd2=d;
                    p2=p;
                    p2.type=2;
                }
            }
        }
        
        float dd1=Float.POSITIVE_INFINITY;
        Point p1=null;
        
        points=doc.getData1();
        n=points.length;
        for (int i=0 ; i<n ; i++) {
            Point p=points[i];
            float dx= Math.abs(x-p.x);
            float dy= Math.abs(y-p.y);
            if(dx<dx0&&dy<dy0){
                float d=(float)Math.sqrt(dx*dx+dy*dy);
                if(dd1>d){
                    dd1=d;
                    p1=p;
                    p1.type=1;
                }
            }
        }
        
        // When both are found and lie within one hundredth of the box of each other, such as 1
        // unit for dx0 of 100, they count as one spot. The shot is returned as type 3, carrying
        // the receiver ID in viewID. Otherwise the closer one wins, and a tie goes to the
        // receiver.
        if(p1!=null&&p2!=null){
        	if(Math.abs(p1.x-p2.x)<dx0/100f&&Math.abs(p1.y-p2.y)<dy0/100f){
        		p1.type=3;
        		p1.viewID=p2.id;
        		return p1;
        	}else{
        		//shot위치에 receiver또는 receiver위치에 shot
        		//two point is too close
	        	if(dd1<dd2){
	        		return p1;
	        	}else{
	        		return p2;
	        	}
        	}
        }else if(p1!=null&&p2==null){
        	return p1;
        }else if(p1==null&&p2!=null){
        	return p2;
        }else{
            return null;	
        }
    }

	/**
	 * Only a double click with the right button and no other modifier matches, because the
	 * modifiers are compared for equality.
	 */
	public void mouseClicked(MouseEvent e) {
		
		if (e.getClickCount() == 2 && e.getModifiers() == InputEvent.BUTTON3_MASK){
			
			if (app != null){ 	
				app.timeRangeOpen();
			}
		}
	}

	public void mousePressed(MouseEvent e) {}

	public void mouseReleased(MouseEvent e) {}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}
}
