/*
 * Builds and runs the travel-time viewer window. A private DocumentFrame instance supplies the
 * menu bar and content pane, and displayMainFrame moves them into the separate mainFrame, which is
 * what the user sees. mainFrame stacks three areas in split panes: the travel-time view on top,
 * the shot map, and the reciprocal-error plot. updateReciprocity calls run_reciprocity, which
 * either plots in-memory errors or runs reciprocityTask; that task ensures a "_recip.tt" file is
 * current and then reads it into a new ReciprocalPlot. Mouse events on that plot set the shared
 * update flag that the travel-time screen reads.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.DocumentFrame;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.BackgroundPanel;
import com.torvatec.util.Point;
import com.torvatec.util.Preferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class TravelTimeFrame extends DocumentFrame implements ComponentListener,
				MouseListener, MouseMotionListener {
			
	/**
	 * The window actually shown to the user; this DocumentFrame only lends it its menu bar and
	 * content pane.
	 */
	public JFrame mainFrame = new JFrame("TTIME"); 
	public TravelTimeApp app;
	private JPanel shotPanel = new JPanel(new BorderLayout());
	public JPanel recipErrorPanel = new JPanel(new BorderLayout());

	private JPanel traveltimePanel = new JPanel(new BorderLayout());
	private JPanel statusPanel = new JPanel(new BorderLayout());
	private Box vBox = Box.createVerticalBox();
	/**
	 * The ReciprocalPlot last placed in recipErrorPanel, compared by identity so an unchanged plot
	 * is not re-added.
	 */
	private TravelTimePlot oldplot;
	private boolean ismain=false;
	public ShotDialog shotMap;
	public ReciprocalPlot plot;
	public TravelTimeModel model;
	/**
	 * Set to 1 by the mouse handlers below so the travel-time screen knows the reciprocal plot was
	 * touched.
	 */
	public int update=0; //for traveltime screen
	public StatusBar sb = new StatusBar();
	public BackgroundPanel bkpanel=null;
	
	public int symbSize = 3;
	public JSplitPane vpane=null;
	
	private TravelTimeFrame(TravelTimeApp app, boolean ismain){
		super(app);
		this.app = app;
		this.ismain = ismain;
		setTitle(app.getTitle());			
	
		ImageIcon iconImage = Preferences.getResourceImageIcon("tomoplus.icon.traveltimeApp");
        if (iconImage != null) {
            setIconImage(iconImage.getImage());
        }
		// Resize events on mainFrame, not on this frame, drive componentResized.
		mainFrame.addComponentListener(this);
		
		WindowListener closeListener = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                windowIsClosing();
            }
        };
        mainFrame.addWindowListener(closeListener);		
	}

		
	/**
	 * Returns null if anything in setup throws, after logging the stack trace.
	 */
	public static TravelTimeFrame createApp(String filename) {

		try {
			TravelTimeApp app = new TravelTimeApp(filename,false);

			TravelTimeFrame f = new TravelTimeFrame(app,false);
			// The title gets the file name before the window is shown.
			if(filename != null){
				f.mainFrame.setTitle("TTIME - "+filename);
			}
			// The view and app must point back to this frame before displayMainFrame, because
			// later calls go through app.view.fr.
			app.view.fr = f;
			app.mframe = f;

			// With a file, the split-pane layout is shown first and then the file is opened;
			// without one, a background panel fills the window until data arrives.
			if(filename != null){
				f.displayMainFrame(false);
				app.autoOpen();
			} else {
				f.displayMainFrame(true);
			}
			
			return f;
	   
		} catch (Exception e) {
		    Debug.printMessage("Error creating travel time viewer.");
		    Debug.printStackTrace(e);
		}
		return null;
	}
	
	/**
	 * Entry used by main; window parameters are kept under ~/.torvatec/ttime/ in the user's home.
	 */
	private static void createApp() {

		try {
			TravelTimeApp app = new TravelTimeApp(null,false);
			TravelTimeFrame f = new TravelTimeFrame(app,false);
			String path = System.getProperty("user.home") + "/.torvatec/ttime/";
			// The FileNameManager is built with the settings path before displayMainFrame, whose
			// window-size lookup and fallback placement use FileNameManager.
			new FileNameManager(f,path);
			app.view.fr = f;
			app.mframe = f;
			f.displayMainFrame(true);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void displayMainFrame(boolean withBackground){
					
		ImageIcon iconImage = Preferences.getResourceImageIcon("tomoplus.icon.traveltimeApp");
		setIconImage(iconImage.getImage());			
		mainFrame.setIconImage(iconImage.getImage());			
		// menuBar belongs to this DocumentFrame and is reused as the visible window's menu bar.
		mainFrame.setJMenuBar(menuBar);
		
		traveltimePanel.add(vBox, "South");
		traveltimePanel.removeAll();
		// The DocumentFrame's own content pane becomes the top area of the visible window.
		traveltimePanel.add(getContentPane());
		
		statusPanel.add(sb);
		
		// The lower pane is split again: shot map above, reciprocal errors below.
		JSplitPane vpane1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				 true, shotPanel, recipErrorPanel);

		vpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				 true, traveltimePanel, vpane1);		
	
		// Divider positions are in pixels, so the top area starts 370 pixels tall and the shot map
		// 280.
		vpane1.setDividerLocation(280);
		vpane1.setOneTouchExpandable(true);
		vpane1.setDividerSize(10);
		vpane1.setVisible(true); 


		vpane.setDividerLocation(370);
		vpane.setOneTouchExpandable(true);
		vpane.setDividerSize(10);
		
		Dimension minimumPaneSize = new Dimension(900, 960);
		vpane.setMinimumSize(minimumPaneSize);
		vpane.setPreferredSize(minimumPaneSize);
	
		// With a background the split pane is built but not added, so the panels exist for later
		// updates without being visible yet.
		if(withBackground){
		   bkpanel = new BackgroundPanel(1026,629);
		   mainFrame.getContentPane().setBackground(Color.GRAY);
		   mainFrame.getContentPane().add(bkpanel, "Center");
		}else{
		   bkpanel = null;
		   mainFrame.getContentPane().add(vpane, "Center");	
		}		
		mainFrame.getContentPane().add(statusPanel, "South");

		recipErrorPanel.setVisible(true);			
         
		// When no saved size and position exist under "TraveltimeFrame", the window is given
		// 900×990 and placed next to FileNameManager.frame.
		if(!FileNameManager.setWindowParmeters(mainFrame,"TraveltimeFrame")){
			mainFrame.setSize(900, 990);
			WindowUtil.showNext(FileNameManager.frame, mainFrame);
        } 
		        
        mainFrame.invalidate();
        mainFrame.validate();
        mainFrame.repaint();
        // Closing disposes only this window; the windowClosing listener from the constructor runs
        // the cleanup.
        mainFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);      		
		mainFrame.setVisible(true);
		
	}

	/**
	 * Rebuilds the shot map from scratch for each document, replacing whatever shotPanel held.
	 */
	public void updateShotPlot(TravelTimeDoc doc){
		try{
			ShotDialog shotMap = new ShotDialog(doc);										
			ShotPlot splot = new ShotPlot(doc, shotMap);
			// The frame's shotMap field is set through app.view.fr, which createApp pointed at
			// this frame.
			app.view.fr.shotMap = shotMap;
			app.view.fr.shotMap.plotContainer = splot;
			shotMap.addShotMapListener(app.view);

			// The shot is applied before the panel is rebuilt, so the plot is populated when it is
			// first laid out.
			shotMap.applyShot(); 
		
		    shotPanel.removeAll();
			shotPanel.add(shotMap.toolbar, "North");
			shotPanel.add(splot, "Center");
			// "Last" is BorderLayout's page-end slot, so the shot status bar sits below the plot.
			shotPanel.add(shotMap.statusBar, "Last");		
			shotPanel.invalidate();
			shotPanel.validate();
			shotPanel.repaint();
		}catch(Exception e){
			Debug.printMessage("Error in updating shotPlot");
			Debug.printStackTrace(e);
		}
	}
	
	/**
	 * Returns without changing the panel unless plot is a new object, not the one shown last
	 * time. oldplot is updated afterwards so the next call needs a fresh plot again.
	 */
	public void updateReciprocity(TravelTimeDoc doc, TravelTimeApp app, int symbSize){
		this.app = app;
		try{			
			// run_reciprocity sets plot only when reciprocity data is found; if none is found,
			// plot is still the one from the last call, equals oldplot, and the panel is left as
			// it is.
			run_reciprocity(doc, app, symbSize);
			if(plot == null || plot == oldplot){
				return;
			}

			recipErrorPanel.removeAll();
			recipErrorPanel.add(plot);
			statusPanel.add(sb);
			recipErrorPanel.invalidate();
			recipErrorPanel.validate();
			recipErrorPanel.repaint();
			oldplot = plot;

		}catch(Exception e){
			Debug.printMessage("Error in Updating Reciprocity");
			Debug.printStackTrace(e);			
		}
	}
	
	public void reciprocityError(String filename, TravelTimeDoc doc, int symbSize){
		shotdata [] points  = doc.readOnePointShot(filename);
		if(points != null){ 
			reciprocityError(points, symbSize);
		}else{
			sb.setText(" Warning: There is no reciprocal data");
		}
	}
	
	/**
	 * Requires a non-empty array, because the axis limits and unit come from the first entry.
	 */
	public void reciprocityError(shotdata [] points, int symbSize){
        app.view.upDateProgressBar(0.f);
		int size = points.length;
		plot = new ReciprocalPlot(app.view);
		plot.symbSize = symbSize;
		plot.topLabel = "Reciprocal Errors";		
		int iunit = points[0].iunit;
		float xmin = points[0].minRecX;
		float xmax = points[0].maxRecX;
		float zmin = points[0].minRecZ;
		float zmax = points[0].maxRecZ;

		Point[] temp = new Point[size];	
				
		for(int i=0; i<size; i++){
			// Each point is the shot position against its reciprocal time.
			temp[i] = new Point(points[i].sx, points[i].rt);
		} 
				
		// hasStar true with a size uses drawPointSymbol, so the first point is drawn blue and four
		// times larger than the rest.
		model = new TravelTimeModel(temp, true, false, symbSize);
		plot.addLayModel(model, xmin, xmax, zmin, zmax, iunit, "Reciprocal Errors");

		// Listening on the plot view makes clicks and moves over the reciprocal plot set the
		// update flag.
		plot._plotView.addMouseListener(this);
		plot._plotView.addMouseMotionListener(this);
		sb.setProgressValue(0);
		sb.setText(" Loading Reciprocity has been completed");
	}
	 
	
	/**
	 * The constructor leaves symbSize unset; run_reciprocity assigns it before calling run.
	 */
	class reciprocityTask extends Thread implements Reciprocity.IterationListener{
		TravelTimeDoc doc;
		TravelTimeApp app;
		int symbSize;
		
		public reciprocityTask(TravelTimeFrame f, TravelTimeView view, TravelTimeDoc doc,
										 TravelTimeApp app){
			this.doc = doc;
			this.app = app;			
		}
		
		/**
		 * Returns true when the output is missing or older than the input; for example an input
		 * modified after the output was written forces recalculation, while an output at least as
		 * new as the input is reused.
		 */
		private boolean checkRecipFile(String inname, String outname){
			File out = new File(outname);		
			if(!out.exists()){
				// yes we do need to create it
				return true;
			}

			File in = new File(inname);
			if(out.lastModified() < in.lastModified()){
				// old recip file - needs to be recalculated
				return true;
			}
			// recip file is good - we can use it
			return false;
		}
	
		public void run(){
		
			Frame frame = JOptionPane.getFrameForComponent(app.view);

			// A time file whose name already contains "recip" is skipped entirely, and no plot is
			// made.
			if(!(app.timeFileName.contains("recip"))){
				String inname = app.timeFileName;
				int dotIndex = inname.lastIndexOf('.');			
				// For example "line1.tt" becomes "line1_recip.tt", next to the input.
				String outname = inname.substring(0, dotIndex) + "_recip.tt";
				Debug.printMessage("Checking Reciprocal File : " + outname);
							
				boolean recalculate = checkRecipFile(inname, outname);
				if(recalculate){
					int type = 1;
					try{
						if(type == 1){
							Reciprocity runner = new Reciprocity();
							runner.addIterationListener(this);
						
							Debug.printMessage("Calculating Recip File : " + outname);
							// A non-zero status aborts with a warning that shows the runner's
							// message, and the status bar is cleared so no stale progress is left.
							int status = runner.run(inname, outname);
							if(status != 0){						
								String msg = "Warning : "+ runner.getErrorMessage().trim();
								JOptionPane.showMessageDialog(frame, msg, "Warning", JOptionPane.WARNING_MESSAGE);
								sb.setProgressValue(0);
								sb.setText("");
								return;
							}
						}else{
							Recipdat recipdat = new Recipdat(sb);							
							int status = recipdat.run(inname, outname);
							if(status != 0){
								String msg = "Warning: Create Reciprocal Times has been terminated.";
								JOptionPane.showMessageDialog(frame, msg, "Warning",
														JOptionPane.WARNING_MESSAGE);
								sb.setProgressValue(0);
								sb.setText("");
								return;
							}		
						}
					}catch(Exception e){
						// Any exception is shown to the user in full and also leaves the progress
						// bar reset.
						String error = Debug.printStackTrace(e);
						JOptionPane.showMessageDialog(frame, error, "Error",
														 JOptionPane.ERROR_MESSAGE);
						sb.setProgressValue(0);
						sb.setText("");
						return;						
					}					
				}
				// Reached either after a successful calculation or when the existing file is
				// current.
				reciprocityError(outname, doc, symbSize);
			}
		}
		
		public void iterationComplete(int iteration, int sum) {
			// Progress is a fraction; iteration 3 of 12 gives 0.25.
			float progress = (float)iteration / sum;
			sb.setProgressValue(progress);
			sb.setText("Calculating Reciprocal Errors ...");
		}
	}
	
	public void run_reciprocity(TravelTimeDoc doc, TravelTimeApp app, int symbSize){

		// Shot IDs, removed lines and picked points are reset first so the new reciprocal plot
		// does not inherit selections from the old one.
		app.view.shotIDs = new Vector();    					
		doc.removeLineSet.clear();
		app.view.clearPickedPoints();
		
		// Errors already held by the document are plotted directly, without touching any file.
		if(doc.tError != null){					 
			reciprocityError(doc.tError, symbSize);
			sb.setText("");
			return;
		}else{
            Debug.printMessage("Starting Reciprocal Task");
			reciprocityTask runTask = new reciprocityTask(this, app.view, doc, app);
			runTask.symbSize = symbSize;
			// run() is called directly rather than start(), so the work runs on the calling thread
			// and finishes before this method returns.
			runTask.run();						
		}
	}
	
	public void dispose() {
		// The app is disposed before the frame so it can release its resources while the window
		// still exists.
		TravelTimeApp app = (TravelTimeApp) getApp();
		if(app != null){
			app.dispose();
		}
		super.dispose();
    }

	public void windowIsClosing() {
		// The app closes first, then the DocumentFrame, then the visible window, and only
		// afterwards may the process exit.
		app.closeFrame();
		super.windowIsClosing();
		mainFrame.dispose(); 
		mainFrame.setVisible(false);
		exitPREP();
		
	}

	public void exitPREP(){
		// The JVM exits only for a frame created with ismain set.
		if(ismain) System.exit(0);
	}
	
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	public static void main(String[] args) {	
		// An optional first argument sets the preferences directory, with a trailing slash
		// appended.
		if(args.length >= 1 ) Preferences.PREF_HOME = args[0] + "/";
		// Both native libraries are loaded before the app is created.
		System.loadLibrary("ThrustLineLibC");
		System.loadLibrary("TomoPlusLibC");
		createApp();
		
	}
	
	public void componentResized(ComponentEvent e) {
		// The size comes from this DocumentFrame, while the background panel is sized to
		// mainFrame's content pane.
		Dimension d = getSize();
		app.view.setPlotSize(d.getWidth(), d.getHeight());		
		if(bkpanel != null){
	   	   bkpanel.resizePaint(mainFrame.getContentPane().getWidth(), 
						   mainFrame.getContentPane().getHeight());
		}
		
	}

	public void componentHidden(ComponentEvent e) {}			
	public void componentMoved(ComponentEvent e) {}	
	public void componentShown(ComponentEvent e) {}	

	public void mousePressed(MouseEvent me) {
	    // Presses in resize or all-shot view modes do not flag an update; every other handled
	    // mouse event does.
	    if(ViewType.type != ViewType.RESIZE &&  ViewType.type != ViewType.ALL_SHOT) update=1;			
	}
	public void mouseReleased(MouseEvent me){
		update=1;
	}	
	public void mouseClicked(MouseEvent me){
		update=1;
	}
	public void mouseMoved(MouseEvent me){
		update=1;
	}

	public void mouseDragged(MouseEvent me){
	}

	public void mouseEntered(MouseEvent me){	}

	public void mouseExited(MouseEvent me){ }	
	
}
