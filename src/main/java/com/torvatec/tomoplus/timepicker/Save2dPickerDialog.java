/*
 * Builds the dialog that exports picked first-break times as a 2D time file and can also write
 * geometry and pick times into SEGY trace headers. ConvertPanel collects the settings, and ok()
 * validates them, asks before any header change, disables Apply and starts a SavePickedTime
 * thread. convert3Dto2D() runs RunTask, which calls project2d, moves the combined result files
 * into the project, optionally runs a Regularizer on the SEGY file, then writes upholes, geometry
 * and a log. The classes share the dialog's fields filename3D, iunit, xV/yV and doc. A disabled
 * Apply button marks a running export: dispose() and RunTask both rely on it.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.gui.util.WindowUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Holds the export settings and is handed to helper dialogs and threads as `this`, so they can
 * read settings back through the public getters below.
 */
class Save2dPickerDialog extends com.torvatec.gui.util.Dialog {
    private TimePickerDoc doc;
    private TimePickerView view;
    private Frame frame;
    /**
     * Passed to SavePickedTime; the constructor always sets it to true.
     */
    private boolean is3D;
	
    private com.torvatec.gui.util.FilePanel filePanel;
    public  ActionPanel			actionPanel;
    /**
     * Last value computed by getZSign(): -1 when reverseSign is selected, otherwise 1.
     */
    private int 				zSign;
    /**
     * Measurement system code: 0 means not chosen, 1 meter, 2 feet. ConvertPanel's radio listeners
     * set it, and its isComplete() rejects 0.
     */
    int         				iunit;
    private JRadioButton 		reverseSign;
    private JRadioButton 		keepSign;
    /**
     * Starts as the first shot's coordinates; RunTask replaces both with ConvertPanel's values
     * just before projecting.
     */
    private float 				xV;
	private float 				yV;
	
    private JRadioButton		updateGeometryBtn;
    private JRadioButton		updatePicktimeBtn;
	private JRadioButton		lineTraverseUpholeBtn;
	boolean 					isAllData = true;
	
    /**
     * These three values are handed unchanged to the Regularizer in RunTask; they are public so
     * they can be adjusted before an export starts.
     */
    public int					timeOffset = 221;
	public int 					timeOffsetByte = 4;
    public float				timeScaling = 1000;
	
    /**
     * Name of the binary 3D time file used as project2d's input, derived from the output .tt name
     * by ConvertPanel.
     */
    String filename3D;
    private com.torvatec.gui.framework.StatusBar statusBar;
    ConvertPanel convertPanel;
	
    /**
     * Builds the components first, then adjusts the header and uphole options to what the document
     * can support.
     */
    public Save2dPickerDialog(TimePickerDoc doc, TimePickerView view, Frame frame) {
        super(frame, false);
        this.setTitle("Export 2D Time File");
        // doc and view must be assigned before init(), because init() and the ConvertPanel it
        // builds read both.
        this.doc = doc;
        this.view = view;
        this.frame  = frame;
        this.is3D = true;
        init();
        // Assumes the document has at least one shot.
        com.torvatec.segy.Shot shot = doc.getNthShot(0);
        xV = shot.x;
        yV = shot.y;
        
        // With the app.thrustline property set to true (case ignored), both header options start
        // selected; the null SEGY name check below can still clear them.
        if("true".equalsIgnoreCase(System.getProperty("app.thrustline"))) {
        	updateGeometryBtn.setSelected(true);
        	updatePicktimeBtn.setSelected(true);
        	
        }
        
        // Without a SEGY file name there is no header to write, so both header options are cleared
        // and locked.
        if(doc.segyFileName == null) {
        	updateGeometryBtn.setSelected(false);
        	updatePicktimeBtn.setSelected(false);
        	updateGeometryBtn.setEnabled( false );
        	updatePicktimeBtn.setEnabled(false);
        }
        
		// Uphole projection is offered, and preselected, only when the document holds at least one
		// uphole; this keeps saveUpholes() from reaching a missing upholeDoc.
		if(doc.upholeDoc == null    ||  
				doc.upholeDoc.upholes == null ||
				doc.upholeDoc.upholes.length == 0 ) {
			lineTraverseUpholeBtn.setSelected(false);
			lineTraverseUpholeBtn.setEnabled(false);
		}
		else {
			lineTraverseUpholeBtn.setSelected(true);
			lineTraverseUpholeBtn.setEnabled(true);
		}
		
    }
	
	
    /**
     * Convenience factory: constructs, packs so the GridBag layout gets its preferred size, then
     * shows the dialog relative to the frame.
     */
    public static  Save2dPickerDialog createDialog(
    		TimePickerDoc doc, TimePickerView view, Frame frame) {
		
    	Save2dPickerDialog dialog = new Save2dPickerDialog(doc, view, frame);
    	dialog.pack();	       
    	WindowUtil.show(frame,  dialog);
		
    	return dialog;
    }
	
    /**
     * Releases the document references so a closed dialog does not keep them alive, except while
     * an export is running.
     */
    public void dispose() {
	super.dispose();
	// Apply stays disabled while an export runs, and the export still needs these references.
	if (actionPanel != null && actionPanel.getApplyButton().isEnabled() == false)
	    return;
	doc	  		= null;
	view 	    = null;
		filePanel   = null;
	actionPanel = null;
    }
	
    protected void finalize() throws Throwable {
	super.finalize();
    }
    /**
     * Lays out one component per GridBag row in column 0, from top to bottom; row is increased
     * after each component is placed.
     */
    private void init() {
	Container contentPane = getContentPane();
	GridBagLayout layout  = new GridBagLayout();
	GridBagConstraints constraints = new GridBagConstraints();
	contentPane.setLayout(layout);
	
	int row = 0;

	doc.getNthShot(0);
	JButton getShotButton  = new JButton("Shot Coordinates ...");
	constraints.gridx = 0; constraints.gridy = row ++;
	constraints.weightx = 0.0; constraints.weighty = 0.0;
	constraints.fill = GridBagConstraints.NONE;   constraints.anchor = GridBagConstraints.WEST;
	constraints.insets = new Insets(10,295, 0,0);
	layout.setConstraints(getShotButton, constraints);
	
	reverseSign = new JRadioButton( "Reverse Sign of Elevation" );
	constraints.gridx = 0; constraints.gridy = row ++;
	constraints.weightx = 0.0; constraints.weighty = 0.0;
	constraints.fill = GridBagConstraints.NONE;   constraints.anchor = GridBagConstraints.WEST;
	constraints.insets = new Insets(10,10, 0,0);
	layout.setConstraints(reverseSign, constraints);
	
	keepSign = new JRadioButton( "Keep Sign of Elevation" );
	constraints.gridx = 0; constraints.gridy = row ++;
	constraints.weightx = 0.0; constraints.weighty = 0.0;
	constraints.fill = GridBagConstraints.NONE;   constraints.anchor = GridBagConstraints.WEST;
	constraints.insets = new Insets(10,10, 0,0);
	layout.setConstraints(keepSign, constraints);
	
	ButtonGroup group1  = new ButtonGroup();
	group1.add(reverseSign);
	group1.add(keepSign);
	
	updateGeometryBtn = new JRadioButton("Place 2D Geometry into SEGY Header");
	constraints.gridx = 0; constraints.gridy = row++;
	constraints.weightx = 0.0; constraints.weighty = 0.0;
	constraints.fill = GridBagConstraints.NONE;   constraints.anchor = GridBagConstraints.WEST;
	constraints.insets = new Insets(10, 10, 0, 0);
	layout.setConstraints(updateGeometryBtn, constraints);
	contentPane.add(updateGeometryBtn );
	updateGeometryBtn.setSelected(false);
	
	updatePicktimeBtn = new JRadioButton("Place Picked Time into SEGY Header");
	constraints.gridx = 0; constraints.gridy = row++;
	constraints.weightx = 0.0; constraints.weighty = 0.0;
	constraints.fill = GridBagConstraints.NONE;   constraints.anchor = GridBagConstraints.WEST;
	constraints.insets = new Insets(0, 10, 0, 0);
	layout.setConstraints(updatePicktimeBtn, constraints);
	contentPane.add(updatePicktimeBtn );
	// Selecting the pick-time option opens the header setup dialog at once; clearing it does
	// nothing.
	ActionListener listener6 = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			updatePicktime();
		}
	};
	updatePicktimeBtn.addActionListener(listener6);
	updatePicktimeBtn.setSelected(false);
	
	lineTraverseUpholeBtn = new JRadioButton("Project Uphole to 2D Line");
	constraints.gridx = 0; constraints.gridy = row++;
	constraints.weightx = 0.0; constraints.weighty = 0.0;
	constraints.fill = GridBagConstraints.NONE;   constraints.anchor = GridBagConstraints.WEST;
	constraints.insets = new Insets(0, 10, 0, 0);
	layout.setConstraints(lineTraverseUpholeBtn, constraints);
	contentPane.add(lineTraverseUpholeBtn );
	
	// ConvertPanel reads doc and view in its constructor, so it must be created here, after both
	// fields are set.
	convertPanel = new ConvertPanel(frame, this);
	constraints.gridx = 0; constraints.gridy = row++;
	constraints.weightx = 0.0; constraints.weighty = 0.0;
	constraints.fill = GridBagConstraints.NONE;   constraints.anchor = GridBagConstraints.CENTER;
	constraints.insets = new Insets(0,10, 0,10);
	layout.setConstraints(convertPanel, constraints);
	contentPane.add(convertPanel);

	
	
	// Rounds each interval to one decimal: for example 12.47 becomes 124.7, rounds to 125, and
	// 125/10 gives 12.5. The same value fills both the label and the editable datuming fields.
	float sSpace = Math.round(doc.getShotInterval()*10)/(float)10;
	float rSpace = Math.round(doc.getReceiverInterval()*10)/(float)10;
	convertPanel.shotLabel.setText("Estimated Shot Spacing:  "+sSpace+"    Estimated Receiver Spacing:  "+rSpace);
    convertPanel.sSpacingField.setText(""+sSpace);
    convertPanel.rSpacingField.setText(""+rSpace);
    

	// Apply runs ok(); Close runs cancel(), which the base Dialog class provides.
	actionPanel = new ActionPanel();
	constraints.gridx = 0; constraints.gridy = row++;
	constraints.weightx = 0.0; constraints.weighty = 0.0;
	constraints.fill = GridBagConstraints.NONE;   constraints.anchor = GridBagConstraints.CENTER;
	constraints.insets = new Insets(20,10,10,10);
	layout.setConstraints(actionPanel, constraints);
	contentPane.add(actionPanel);
	listener6 = new ActionListener() {
	    public void actionPerformed(ActionEvent e) { 
		ok();
	    }
	};
	actionPanel.getApplyButton().addActionListener(listener6);
	listener6 = new ActionListener() {
	    public void actionPerformed(ActionEvent e) { 
		cancel();
	    }
	};
	actionPanel.getCancelButton().addActionListener(listener6);
	// Pressing Enter anywhere in the dialog triggers Apply.
	getRootPane().setDefaultButton(actionPanel.getApplyButton());
	
	
	
	// The status bar is shared with RunTask, Regularizer and the geometry builder for progress
	// text.
	statusBar = new com.torvatec.gui.framework.StatusBar();
	constraints.gridx = 0; constraints.gridy = row++;
	constraints.weightx = 0.0; constraints.weighty = 0.0;
	constraints.fill = GridBagConstraints.BOTH;   
	constraints.insets = new Insets(10,0, 0,0);
	layout.setConstraints(statusBar, constraints);
	contentPane.add(statusBar);
    }
    
    
    /**
     * Only opens the header setup dialog when the button has just become selected; deselecting it
     * opens nothing.
     */
    private void updatePicktime() {
    	if(updatePicktimeBtn.isSelected() == false)
    		return;
    	
    	PicksToSegyHeaderDialog3 dialog = new PicksToSegyHeaderDialog3(this);
    	dialog.pack();
    	WindowUtil.show(this, dialog);

    }
    
    
	/**
	 * Also stores the result in zSign. ok() passes it as the elevation sign factor to
	 * doc.setOffsetPoint.
	 */
	private int getZSign() {
	if(reverseSign.isSelected() == true)
	    zSign = -1;
	else zSign = 1;
	return zSign;
    }
    
    
    public void applyShot(int shot) {
    }
	
    public int relocateCurrentShot(float x, float y) {
    	return -1;
    }
	
    public void relocateAllShots() {
    	
    	
    }
	
    public void updateShotInfo() {
    }
	
    /**
     * Called back when the shot dialog closes; crooked-line projection is enabled only once the
     * document has a project line.
     */
    public void shotDialogClosed() {
	if(convertPanel != null) {
	    convertPanel.ia2dButton.setEnabled(doc.projectLine != null);
	}
    }
	
    private void getReceiverOffset() {
    }
    
    public void statusUpdate(float progress, String shotName) {
    }
	
    public void statusUpdate(float progress) {
    }
    
    /**
     * Sets the inherited completeChecked and incompleteReason fields. It returns false only when
     * no output file name is set.
     */
    public boolean isComplete() {
	completeChecked = true;
	incompleteReason = "Dialog is complete.";
	if(filePanel.getFileName() == null) {
	    incompleteReason = "Output file name not specified.";
	    return false;
	}
	    return true;
	
    }
    /**
     * Handles Apply: it validates, asks for confirmation, locks Apply, updates the document and
     * starts the export thread.
     */
    private void ok() {
		if(convertPanel.isComplete() == false) {
	    Frame frame = JOptionPane.getFrameForComponent(this);
	    JOptionPane.showMessageDialog(frame,
					  convertPanel.get_incompleteReason(), "Error",
					  JOptionPane.ERROR_MESSAGE);
	    return;
		}
		
		// Header writes change the SEGY file itself, so the user must answer Yes before either
		// header option goes ahead.
		if (updatePicktimeBtn.isSelected() || updateGeometryBtn.isSelected()) {
			
			String msg = "The selection will modify SEGY trace header. \n" + "Do you want to proceed?";
			
			int answer = JOptionPane.showConfirmDialog(this, msg, "Confirmation",
					JOptionPane.YES_NO_OPTION);
			if (answer != JOptionPane.YES_OPTION)
				return;
		}
		
		// Apply stays disabled while the export runs; RunTask re-enables it when it finishes, and
		// dispose() checks it to keep the references alive.
		actionPanel.getApplyButton().setEnabled(false);
	
	
		// The document is brought up to date before the offset point and the export thread use it.
		doc.updateDocument();
		// The reference point is placed at the origin; only the elevation sign comes from the
		// dialog.
		doc.setOffsetPoint(0f, 0f, getZSign());
		// Export runs on its own thread so the dialog stays responsive; it receives filename3D and
		// this dialog for reading settings.
		SavePickedTime runner = new SavePickedTime(doc, view, frame, is3D, filename3D,  this);
		runner.start();
		
    } 
    
	
	public StatusBar getStatusBar() {
		return statusBar;
	}
	
	
    /**
     * Holds the Apply and Close buttons side by side; the outer dialog attaches their listeners
     * through the getters.
     */
    class ActionPanel extends JPanel {
    private JButton cancelButton;
    private JButton okButton;
	
    public ActionPanel() {
		init();
    }
	
    private void init() {
        GridBagLayout			layout		= new GridBagLayout();
        GridBagConstraints		constraints	= new GridBagConstraints();
        setLayout(layout);

        // The Apply button keeps the 'O' mnemonic even though its label is Apply.
        okButton = new JButton("Apply");
        okButton.setMnemonic('O');
        int col = 0;
		constraints.gridx = col ++;   constraints.gridy = 0;
		constraints.weightx = 0.0;    constraints.weighty = 0.0;
		constraints.fill    = GridBagConstraints.NONE;   constraints.anchor  = GridBagConstraints.EAST;
		constraints.insets = new Insets(0,0,0,0);
		layout.setConstraints(okButton, constraints);
		add(okButton);

		cancelButton = new JButton("Close");
		cancelButton.setMnemonic('C');
		constraints.gridx = col ++;   constraints.gridy = 0;
		constraints.weightx = 0.0;    constraints.weighty = 0.0;
		constraints.fill    = GridBagConstraints.NONE;   constraints.anchor  = GridBagConstraints.EAST;
		constraints.insets = new Insets(0,10,0,0);
		layout.setConstraints(cancelButton, constraints);
		add(cancelButton);	
    }

    public JButton getCancelButton() {
		return cancelButton;
    }

    public JButton getApplyButton() {
		return okButton;
    }
}
	
    /**
     * The getters below pass straight through to ConvertPanel, so helper classes can read the
     * settings from the dialog alone.
     */
    public String getIncompleteReason() {
    	return convertPanel.getIncompleteReason();
    }
    public String getInputFileName() {
    	return convertPanel.getInputFileName();
    }
    public String getOutputFileName() {
    	return convertPanel.getOutputFileName();
    }
    public float getRefPointX() {
    	return convertPanel.getRefPointX();
    }
    public float getRefPointY() {
    	return convertPanel.getRefPointY();
    }   
    public String getAramcoFileName() {
    	return convertPanel.getAramcoFileName();
    }
    
    public int getShotOffset() {
    	return convertPanel.getShotOffset();
    }
    public int getShotDecimate() {
    	return convertPanel.getShotDecimate();
    }
    /**
     * Declared to throw, but ConvertPanel returns 0 for text it cannot parse.
     */
    public float getShotSpacing() throws Exception {
    	return convertPanel.getShotSpacing();
    }
    public float getReceiverSpacing() throws Exception {
    	return convertPanel.getReceiverSpacing();
    }    

    public float getTmax() throws Exception {
    	return convertPanel.getTmax();
    }
    
    public float getMaxShotOffset() throws Exception {
    	return convertPanel.getMaxShotOffset();
    }
    
    public float getResampDt() throws Exception {
    	return convertPanel.getResampDt();
    }
	
    public int get_ia() {
    	return convertPanel.get_ia();
    }
    public int get_isr() {
    	return convertPanel.get_isr();
    }
    
    public int getSRDUnit() {
    	return convertPanel.getSRDUnit();
    }
    public float get_degree() {
    	return convertPanel.get_degree();
    }
    public boolean get_ProjectLine() {
    	return convertPanel.get_ProjectLine();
    }
    
    
    
    /**
     * Starts the projection on a background thread and returns at once.
     */
    public void convert3Dto2D() {
    	RunTask runTask = new RunTask();
    	runTask.start();
    	
    }
    
    /**
     * Background job that projects the 3D picks to 2D, then runs the optional header, uphole,
     * geometry and log steps; it also receives project2d progress callbacks.
     */
    class RunTask extends Thread implements project2d.IterationListener {
    	public RunTask() {
    		
    	}
    	
    	public void run() {
    		// A short pause before starting; an interrupt during the sleep is ignored.
    		try {Thread.sleep(100);} catch(Exception e) {}
    		statusBar.setText("Projecting Geometry ...");
    		statusBar.setProgressValue(0);
    		// Disabled again here in case the task was started without going through ok().
    		actionPanel.getApplyButton().setEnabled(false);
    		
    		
    		try {
    			project2d 	project2d = new project2d();
    			// Registers this task so iterationComplete() can drive the progress bar during the
    			// run.
    			project2d.addIterationListener((project2d.IterationListener)this);
    			
				// Any coordinates set through the panel, for example by the shift and rotate
				// dialog, replace the first-shot coordinates taken in the constructor.
				if (convertPanel != null) {
					xV = convertPanel.xV;
					yV = convertPanel.yV;
				}

    			
    			// A returned status of 0 means success; any other value ends the export with
    			// project2d's error message.
    			int status = project2d.run(
    					getInputFileName(),
    					get_isr(),
    					get_ia(),
    					xV,  yV,
    					0, 
    					getOutputFileName(),
    					getAramcoFileName(),    		 
    					getShotOffset (),
    					getShotDecimate (),
    					getSRDUnit()		);
    						
    			// Runs even when project2d fails, so any combined files it wrote are still moved
    			// into the project before the status is checked.
    			change_tt_files( getOutputFileName() );
    			statusBar.setProgressValue(0);
    			if(status != 0) {
    				String msg = "Exporting Time File has been terminated.\n" + project2d.getErrorMessage();
    				JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
    			}
    			else {
    				// Crooked-line projection is requested when the "Project to Crooked Line"
    				// button is selected.
    				if(get_ProjectLine() == true)
    					projectToLine();
    				
    				// regularizer is created only when at least one header option is selected, and
    				// the branches below test the same options, so each branch that uses it finds
    				// it set.
    				Regularizer regularizer = null;
    				boolean regularizerOK = false;
					if (updateGeometryBtn.isSelected() || updatePicktimeBtn.isSelected()) {
						
						String outSegyName = doc.getSEGYFileName();
						
						String all3dtt = doc.buildProjectFileName("_all.3dtt");
						regularizer =  new Regularizer(frame, outSegyName, all3dtt, 
								doc, timeOffset, timeOffsetByte, timeScaling );
						
						regularizer.setStatusBar( statusBar );
						
					}

					// Selecting both options uses the single combined header write; otherwise only
					// the selected one runs.
					if (updateGeometryBtn.isSelected() && updatePicktimeBtn.isSelected()) {
						statusBar.setText( "Placing into SEGY Header ..." );
						statusBar.setProgressValue(0);
						regularizerOK = regularizer.setGeometryAndTimeToSegy();
					} else if (updateGeometryBtn.isSelected()) {
						statusBar.setProgressValue(0);
						statusBar.setText("Placing Geometry into SEGY Header ...");
						regularizerOK = regularizer.setGeometryToSegy();
					} else if (updatePicktimeBtn.isSelected()) {
						statusBar.setProgressValue(0);
						statusBar.setText("Placing Time into SEGY Header ...");
						regularizerOK = regularizer.setTimeToSegy();
					}
					
					// These steps run in order after the header step; saveAllGeometry reads the
					// _all.3dtt file that change_tt_files moved into the project.
					saveUpholes();
					saveAllGeometry();
					saveLogFile();
					statusBar.setText("");
					statusBar.setProgressValue(0);
					
					String msg = "Exporting 2D Time File has been completed.";
					// A header write that was requested but returned false is reported as an
					// error, even though the time file itself was exported.
					if (regularizer != null && regularizerOK == false) {
						msg = "Exporting 2D Time File has been completed, but the SEGY trace headers were not written.";
						JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
					} else
		    		JOptionPane.showMessageDialog(frame, msg, "Info", JOptionPane.INFORMATION_MESSAGE);

    			}
    			
    		} catch(Exception e) {
    			// Any exception from the steps above is shown to the user; the cleanup below still
    			// runs.
    			e.printStackTrace();
    			JOptionPane.showMessageDialog(frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    		}
    		
    		// Always reached, so the Apply button is unlocked after success, failure or exception.
    		actionPanel.getApplyButton().setEnabled(true);
    		if(statusBar != null)  {
    			statusBar.setProgressValue(0);
    			statusBar.setText("");
    		}
    	}
    	
    	/**
    	 * Progress is the fraction of iterations done: 25 of 100 gives 0.25. Float division by a
    	 * zero ny gives NaN or Infinity rather than an exception.
    	 */
    	public void iterationComplete(int iy, int ny) {
    		float fraction = ((float)iy)/(float)ny;
    		if(statusBar != null) 
    			statusBar.setProgressValue(fraction);
    	}
    }
    
    /**
     * Form that gathers the geometry, unit, spacing, timing and file settings. Its getters
     * validate text fields, and isComplete() runs all of those checks together.
     */
    class ConvertPanel extends com.torvatec.gui.util.FormPanel {
    	Frame  					parentFrame;
    	Save2dPickerDialog 		parent;
	
    	com.torvatec.gui.util.FilePanel 	inputFileField;
    	com.torvatec.gui.util.FilePanel 	outputFileField;
    	com.torvatec.gui.util.FilePanel 	aramcoFileField;
    	JRadioButton       			     	ia2dButton;
    	JRadioButton       			     	ia3dButton;
    	/**
    	 * Working reference coordinates, first set from the first shot; RunTask copies them into
    	 * the dialog before projecting.
    	 */
    	float 							xV, yV;
    	/**
    	 * -1 means no mode chosen; init() sets it to 1, and both mode buttons keep it at 1.
    	 */
    	int 							ia = -1;
    	int 							isr		= 2;
    	float 							degree = 0f;
    	com.torvatec.gui.util.UIntField	shotOffsetField;
    	com.torvatec.gui.util.UIntField	decimateField;
    	com.torvatec.gui.util.Field			yLimit;
    	com.torvatec.gui.util.Field			sSpacingField;
    	com.torvatec.gui.util.Field			rSpacingField;
    	com.torvatec.gui.util.Field			tmaxField;
    	com.torvatec.gui.util.Field			resampDtField;
    	JLabel							shotLabel;
    	JRadioButton					imeter;
        JRadioButton					ifeet;
	
    	/**
    	 * Uses the outer dialog's doc and view, so those must already be set when the panel is
    	 * built.
    	 */
    	public ConvertPanel(Frame parentFrame, Save2dPickerDialog parent) {
    		this.parentFrame = parentFrame;
    		this.parent		 = parent;
    		com.torvatec.segy.Shot shot = doc.getNthShot(0);
    		xV = shot.x;
    		yV = shot.y;
	    
    		// ia2dButton exists only after init(), so its enabled state is set afterwards.
    		this.init();
    		ia2dButton.setEnabled(doc.projectLine != null);
    	}
	
    	/**
    	 * Returns the dialog's filename3D, which init() and the browse listener keep in step with
    	 * the output name.
    	 */
    	public String getInputFileName() {
    		return parent.filename3D;
    	}
    	public String getOutputFileName() {
    		return outputFileField.getFileName();
    	}
    	/**
    	 * Both reference point getters always return NaN.
    	 */
    	public float getRefPointX() {
    		return Float.NaN;
    	}
    	public float getRefPointY() {
    		return Float.NaN;
    	}	
    	public String getAramcoFileName() {
    		return aramcoFileField.getFileName();
    	}
    	public int get_ia() {
    		return ia;
    	}
    	/**
    	 * Returns 1 for meter and 2 for everything else, including when neither button is
    	 * selected.
    	 */
    	public int getSRDUnit() {
    		if(imeter.isSelected() == true)
    			return 1;
    		else 
    			return 2;
    	}
	    
    	public int get_isr() {
    		return isr;
    	}
    	public float get_degree() {
    		return degree;
    	}
    	public boolean get_ProjectLine() {
    		return ia2dButton.isSelected();
    	}
    	/**
    	 * Unreadable input gives 0 instead of an error; the same holds for getShotDecimate().
    	 */
    	public int getShotOffset() {
    		int value = 0;
    		try{value = shotOffsetField.getValue();}catch(Exception e) {}
    		return value;
    	}
	    
    	/**
    	 * Throws NumberFormatException for text that is not a number; isComplete() turns that into
    	 * the error reason.
    	 */
    	public float getMaxShotOffset() throws Exception {
    		return Float.parseFloat(yLimit.getText());	
    	}
    	public int getShotDecimate() {
    		int value = 0;
    		try{value = decimateField.getValue();}catch(Exception e) {}
    		return value;
    	}
    	/**
    	 * Declared to throw, but unparsable text returns 0 instead.
    	 */
    	public float getShotSpacing() throws InvalidFieldException {
    		float val = 0f;
    		try {
    			val = Float.parseFloat(sSpacingField.getText());
    		} catch (NumberFormatException nfe) {}
    		return val;
    	}
    	public float getReceiverSpacing() throws InvalidFieldException {
    		float val = 0f;
    		try {
    			val = Float.parseFloat(rSpacingField.getText());
    		} catch (NumberFormatException nfe) {}
    		return val;
    	}
    	/**
    	 * Blank text becomes 0 and is then rejected as non-positive; any text that does not parse
    	 * gives the "decimal number" message.
    	 */
    	public float getTmax() throws InvalidFieldException {
    		
    		String text = tmaxField.getText();
	    
    		try {
    			float val;
    			if(text.trim().equals(""))
    				val = 0.0f;
    			else 
    				val = Float.parseFloat(text);
    			
    			if(val <= 0)
    				throw new InvalidFieldException("Tmax must be a positive number.");
    			return val;
    		} catch(NumberFormatException nfe) {
    			throw new InvalidFieldException("Tmax must be a decimal number.");
    		}
    	}
    	/**
    	 * The field holds milliseconds and the value is returned in seconds: "4" becomes 4/1000 =
    	 * 0.004. Blank or non-positive input is rejected.
    	 */
    	public float getResampDt() throws InvalidFieldException {
    		String text = resampDtField.getText();
    		float val;
    		try {
    			if(text.trim().equals("")) 
    				val = 0.0f;
    			else
    				val = Float.parseFloat(text);
    			if(val <= 0f)
    				throw new InvalidFieldException("Resampling rate must be a positive number.");
    		} catch(NumberFormatException nfe) {
    			throw new InvalidFieldException("Resampling rate must be a decimal number.");
    		}
    		return val/1000.0f;
    	}
    	
    	public String get_incompleteReason() {
    		return incompleteReason;
    	}
	    
    	/**
    	 * Builds the panel rows top to bottom, sets defaults taken from the document and the trace
    	 * reader, and derives the 3D input name from the proposed output name.
    	 */
    	private void init() {
    		GridBagLayout 			layout 		= new GridBagLayout();
    		GridBagConstraints 		constraints	= new GridBagConstraints();
    		this.setLayout(layout);
    		int row = 0;
	    
    		JPanel panel1 = new JPanel();
    		panel1.setLayout(new BoxLayout(panel1, BoxLayout.X_AXIS));
	    
    		panel1.setBorder(new TitledBorder(new EtchedBorder(), "Creating 2D Survey Geometry", TitledBorder.LEFT, TitledBorder.TOP, null, Color.darkGray));
	    
    		constraints.gridx = 0;     constraints.gridy = row ++;
    		constraints.weightx = 0.0; constraints.weighty = 0.0;
    		constraints.fill = GridBagConstraints.NONE;   constraints.anchor = GridBagConstraints.WEST;
    		constraints.insets = new Insets(0,0,0,0);
    		layout.setConstraints(panel1, constraints);
	    
    		ia3dButton = new JRadioButton("Rotate to a 2D Profile  ");
    		panel1.add(ia3dButton);
	    
    		// Choosing rotation opens the shift and rotate dialog; both modes set ia to 1.
    		ActionListener listener = new ActionListener() {
    			public void actionPerformed(ActionEvent event) {
    				ia = 1;
    				rotateDialog2();
    			}
    		};
    		ia3dButton.addActionListener(listener);
	    
    		ia2dButton = new JRadioButton( "Project to Crooked Line" );
    		ia2dButton.setSelected(true);
    		// Crooked-line projection is the default mode, with no rotation.
    		ia = 1;
    		degree = 0f;
    		panel1.add(ia2dButton);
	    
    		listener = new ActionListener() {
    			public void actionPerformed(ActionEvent event) {
    				ia = 1;
    				degree = 0f;
    			}
    		};
    		ia2dButton.addActionListener(listener);
	    
    		ButtonGroup bg = new ButtonGroup();
    		bg.add(ia3dButton);
    		bg.add(ia2dButton);
	    
    		JLabel measurelabel = new JLabel("Geometry Coordinates in: ");
    		constraints.gridx = 0;     constraints.gridy = row;
    		constraints.weightx = 0.0; constraints.weighty = 0.0;
    		constraints.fill = GridBagConstraints.NONE;   constraints.anchor = GridBagConstraints.WEST;
    		constraints.insets = new Insets(5,5,0,0);
    		layout.setConstraints(measurelabel, constraints);
    		add(measurelabel);
	    
    		imeter = new JRadioButton("meter");
    		constraints.gridx = 0;     constraints.gridy = row;
    		constraints.weightx = 0.0; constraints.weighty = 0.0;
    		constraints.fill = GridBagConstraints.NONE;   constraints.anchor = GridBagConstraints.WEST;
    		constraints.insets = new Insets(5,180,0,0);
    		layout.setConstraints(imeter, constraints);
    		add(imeter);
	    
    		// The unit buttons write into the outer dialog's iunit field, which is the field
    		// isComplete() reads through parent.
    		listener = new ActionListener() {
    			public void actionPerformed(ActionEvent event) {
    				iunit = 1;
    			}
    		};
    		imeter.addActionListener(listener);
	    
    		ifeet = new JRadioButton("feet");
    		constraints.gridx = 0;     constraints.gridy = row ++;
    		constraints.weightx = 0.0; constraints.weighty = 0.0;
    		constraints.fill = GridBagConstraints.NONE;   constraints.anchor = GridBagConstraints.WEST;
    		constraints.insets = new Insets(5,260,0,0);
    		layout.setConstraints(ifeet, constraints);
    		add(ifeet);
	    
    		listener = new ActionListener() {
    			public void actionPerformed(ActionEvent event) {
    				iunit = 2;
    			}
    		};
    		ifeet.addActionListener(listener);
	    
    		ButtonGroup igroup = new ButtonGroup();
    		igroup.add(imeter);
    		igroup.add(ifeet);
	    
    		// The unit starts as the document's own; a value other than 1 or 2 leaves both buttons
    		// clear, so isComplete() asks for a choice.
    		iunit = doc.mUnit;
	    
    		if(iunit == 1) 
    			imeter.setSelected(true);
    		else if (iunit == 2)
    			ifeet.setSelected(true);
	    
    		// Default limit is 200, read by getMaxShotOffset().
    		yLimit = new com.torvatec.gui.util.Field("Max Line-Offset Shot Allowed: ", "200");
    		yLimit.setColumns(6);
    		constraints.gridx = 0;     constraints.gridy = row ++;
    		constraints.weightx = 1.0; constraints.weighty = 0.0;
    		constraints.fill = GridBagConstraints.NONE;   constraints.anchor = GridBagConstraints.WEST;
    		constraints.insets = new Insets(10,0,0,0);
    		layout.setConstraints(yLimit, constraints);
    		add(yLimit);
	    
    		shotOffsetField = new com.torvatec.gui.util.UIntField(1, "Max Shot Offset Allowed : ");
    		shotOffsetField.setColumns(6);
    		// The default maximum shot offset is 3000000.
    		shotOffsetField.setValue(3000000);
    		constraints.gridx = 0;     constraints.gridy = row ++;
    		constraints.weightx = 1.0; constraints.weighty = 0.0;
    		constraints.fill = GridBagConstraints.NONE;
    		constraints.insets = new Insets(10,0,0,0);
    		constraints.anchor = GridBagConstraints.WEST;
    		layout.setConstraints(shotOffsetField, constraints);

    		shotLabel = new JLabel("Shot Spacing:    ");
    		constraints.gridx = 0;     constraints.gridy = row ++;
    		constraints.weightx = 1.0; constraints.weighty = 0.0;
    		constraints.fill = GridBagConstraints.NONE;  
    		constraints.insets = new Insets(10,5,0,0);
    		constraints.anchor = GridBagConstraints.WEST;
    		layout.setConstraints(shotLabel, constraints);
    		add(shotLabel);
	    
    		decimateField = new com.torvatec.gui.util.UIntField(1, "Decimate Shots: Select Every ith Shot:");
    		// Decimation defaults to 1.
    		decimateField.setValue(1);
    		decimateField.setColumns(4);
    		constraints.gridx = 0;     constraints.gridy = row ++;
    		constraints.weightx = 1.0; constraints.weighty = 0.0;
    		constraints.fill = GridBagConstraints.NONE;  
    		constraints.insets = new Insets(0,0,0,0);
    		constraints.anchor = GridBagConstraints.WEST;
    		layout.setConstraints(decimateField, constraints);
	    
	    
	    
    		sSpacingField = new com.torvatec.gui.util.Field("Shot Spacing for Datuming", null, Font.PLAIN, 0, 180);
    		sSpacingField.getTextField().setColumns(6);
	    
    		constraints.gridx = 0;     constraints.gridy = row ++;
    		constraints.weightx = 1.0; constraints.weighty = 0.0;
    		constraints.fill = GridBagConstraints.NONE;  
    		constraints.insets = new Insets(0,0,0,0);
    		constraints.anchor = GridBagConstraints.WEST;
    		layout.setConstraints(sSpacingField, constraints);
	    
    		rSpacingField = new com.torvatec.gui.util.Field("Receiver Spacing for Datuming", null, Font.PLAIN, 0, 180);
    		rSpacingField.getTextField().setColumns(6);
	    
    		constraints.gridx = 0;     constraints.gridy = row ++;
    		constraints.weightx = 1.0; constraints.weighty = 0.0;
    		constraints.fill = GridBagConstraints.NONE;  
    		constraints.insets = new Insets(0,0,0,0);
    		constraints.anchor = GridBagConstraints.WEST;
    		layout.setConstraints(rSpacingField, constraints);
	    
	    
    		// The reader's sample rate is treated as seconds: 1000 samples at 0.002 give a default
    		// Tmax of 2.0 s.
    		float dt = (float)view.plot._reader.getMetaData().getSampleRate();
    		float tmax =  view.plot._reader.getMetaData().getSamplesPerTrace()* dt;
	    
    		tmaxField = new com.torvatec.gui.util.Field("Maximum Time to Process (s)", "");
    		tmaxField.getTextField().setColumns(3);
    		tmaxField.setText(""+tmax);
    		constraints.gridx = 0;     constraints.gridy = row;
    		constraints.weightx = 1.0; constraints.weighty = 0.0;
    		constraints.fill = GridBagConstraints.NONE;  
    		constraints.insets = new Insets(10,0,0,0);
    		constraints.anchor = GridBagConstraints.WEST;
    		layout.setConstraints(tmaxField, constraints);
	    
    		resampDtField = new com.torvatec.gui.util.Field("Processing Sampling Rate (ms)", "");
    		resampDtField.getTextField().setColumns(3);
    		// The same rate is shown in milliseconds: 0.002 s is displayed as 2.0.
    		resampDtField.setText(""+ 1000.0f*dt);
		
    		constraints.gridx = 0;     constraints.gridy = row ++;
    		constraints.weightx = 1.0; constraints.weighty = 0.0;
    		constraints.fill = GridBagConstraints.NONE;  
    		constraints.insets = new Insets(10,210,0,0);
    		constraints.anchor = GridBagConstraints.WEST;
    		layout.setConstraints(resampDtField, constraints);
    		
	    
    		aramcoFileField = new com.torvatec.gui.util.FilePanel("Input Acme SRD File*", "Input Acme SRD File*",
						 0, true);
    		aramcoFileField.setColumns(30);
    		constraints.gridx = 0;     constraints.gridy = row ++;
    		constraints.weightx = 1.0; constraints.weighty = 0.0;
    		constraints.fill = GridBagConstraints.HORIZONTAL;  constraints.anchor = GridBagConstraints.NORTHWEST;
    		constraints.insets = new Insets(10,0,0,0);
    		layout.setConstraints(aramcoFileField, constraints);
	    
    		outputFileField = new com.torvatec.gui.util.FilePanel("Output 2D Pick File", "  Output 2D Pick File",
					 1, true, "*.tt");
    		outputFileField.setColumns(30);
    		String name =  doc.getNewFileName(".tt");
    		outputFileField.setFileName(name);
	    
    		// Drops the last three characters, taken to be ".tt": "line1.tt" gives "line1.3dttb".
    		// A name shorter than three characters would throw.
    		parent.filename3D = name.substring(0, name.length()-3) + ".3dttb";
	    
    		constraints.gridx = 0;      constraints.gridy = row ++;
    		constraints.weightx = 1.0; constraints.weighty = 0.0;
    		constraints.fill = GridBagConstraints.HORIZONTAL;  
    		constraints.anchor = GridBagConstraints.WEST;
    		constraints.insets = new Insets(10,5,0,0);
    		layout.setConstraints(outputFileField, constraints);
    		add(outputFileField);
	    
    		// filename3D is updated only from the proposed name and from names picked with browse
    		// button 1 of the output field.
    		com.torvatec.gui.util.FilePanel.BrowseButtonListener listener3 = new com.torvatec.gui.util.FilePanel.BrowseButtonListener () {
    			public void BrowseButton(String fileName, int btn) {
    				parent.filename3D = fileName.substring(0, fileName.length()-3) + ".3dttb";
    			}
    		};
    		outputFileField.addBrowseButtonListener(listener3, 1);
    	}
	    
	    
    	/**
    	 * Opens the projection dialog centered on the screen, owned by the frame that contains the
    	 * parent dialog.
    	 */
    	public void project2dDialog() {
    		Frame frame = JOptionPane.getFrameForComponent(parent);
    		Project2DDialog pDialog = new  Project2DDialog( frame, parent);
    		pDialog.pack();
    		WindowUtil.showCentered(pDialog);
    	}
	    
    	public void rotateDialog() {

    	}
	    
	    
    	/**
    	 * Checks the unit first, then parses each field through its getter so the first exception
    	 * message becomes the reason, then checks the output name and the project line.
    	 */
    	public boolean isComplete() {
    		
    		completeChecked = true;
    		incompleteReason = "Panel is imcomplete complete";
    		// parent.iunit is the outer dialog's field, which the unit buttons set.
    		if(parent.iunit == 0) {
    			incompleteReason = "Measurement System must be specified.\n";
    			return false;
    		}
    		if(ia == -1) {
    			incompleteReason = "Rotation Angle must be specified.\n";
    		}
    		
		    
    		// The return values are discarded; only whether each call throws matters here.
    		try {	
    			shotOffsetField.getValue();
    			decimateField.getValue();
    			getShotSpacing();
    			getReceiverSpacing();
    			getTmax();
    			getResampDt();
    			getMaxShotOffset();
    		}catch (Exception e) {
    			incompleteReason = e.getMessage();
    			return false;
    		}
    		
		    
    		if (outputFileField.isComplete() == false) {
    			incompleteReason = "Output file name is invalid.\n"+ outputFileField.getIncompleteReason();
    			return false;
    		}
	    
    		// Export also requires the document's project line.
    		if(doc.projectLine == null){
    			incompleteReason = "\"Line Traverse\" is not available.\n";
    			return false;
    		}
    		return true;
    	}
    }
    
    /**
     * Moves the combined _all.tt and _all.3dtt files written beside the output file to the
     * project's own paths, replacing any older project copies.
     */
    private void change_tt_files(String ttName) {
    	File cur_File;
    	File newFile;
    	
    	//change _all.tt
		String allTT 	= doc.buildProjectFileName("_all.tt");
		// Cuts five characters off the output name and appends "all.tt": "abc_xy.tt" becomes
		// "abc_all.tt".
		String allTT_f 	= ttName.substring(0, ttName.length() - 5) + "all.tt";
	
    	// Nothing is moved when both names are already the same path.
    	if (allTT.compareTo(allTT_f) != 0 ) {
    		cur_File = new File(allTT);
    		if(cur_File.exists())
    			cur_File.delete();
    		
    		newFile = new File(allTT_f);
    		// The rename result is not checked; a failed move leaves the project file deleted.
    		newFile.renameTo(cur_File);
    	}
    	
    	//change _all.3dtt
		String allTT3d 		= doc.buildProjectFileName("_all.3dtt");
		String allTT3d_f 	= ttName.substring(0, ttName.length() - 5) + "all.3dtt";
	
    	if (allTT3d.compareTo(allTT3d_f) != 0 ) {
    		cur_File = new File(allTT3d);
    		
    		if(cur_File.exists())
    			cur_File.delete();
    		
    		newFile = new File(allTT3d_f);
    		newFile.renameTo(cur_File);
    	}    	
    }
    
    
    /**
     * Replaces the extension with the given suffix: "out.tt" with "_picker.log" gives
     * "out_picker.log".
     */
    private String getFileName(String baseName, String EXTENSION) 
    {
		int dot = baseName.lastIndexOf('.');
	
		// No dot, or a dot only in first place, means the suffix is appended to the whole name:
		// ".tt" gives ".tt_picker.log".
		if (dot < 1) 	dot = baseName.length();
		String name =  baseName.substring(0, dot) + EXTENSION;
		return name;
    }
    
    /**
     * Writes a short text log of the export next to the project files, or next to the output file
     * when the project has no name for it.
     */
    private void saveLogFile() 
    {
    	
		String outputFile = getOutputFileName();
	
		String name = doc.buildProjectFileName("_picker.log");
		if( name == null)
			name = getFileName(outputFile, "_picker.log");
	
	
		String date = (new com.torvatec.util.CurrentTime()).getCurrentTime();
    	String segyFile = doc.getSEGYFileName();
    	int firstShotID = doc.getNthShot(0).shotID;
    	int lastShotID = doc.getNthShot(doc.getShotCount() - 1).shotID;
    	// The interval is logged only when both entries agree; otherwise it is set to -1 and the
    	// line is left out.
    	int[] intervals = doc.getPickInterval();
    	int pickInterval = intervals[0];
    	if(intervals[0] != intervals[1]) pickInterval = -1;
    	// Write errors are ignored, so a failed log never stops the export.
    	try {
	    	FileOutputStream fos = new FileOutputStream(name);
	    	PrintWriter pw = new PrintWriter(fos);
	    	pw.println("GeoThrust PICKER Log File");
	    	pw.println(date);
	    	pw.println("<<Start>>");
	    	pw.println("Input SEGY File : " + segyFile);
	    	pw.println("First Shot ID : " + firstShotID);
	    	pw.println("Last Shot ID : " + lastShotID);
	    	if(pickInterval >= 0) pw.println("Shot Sequence Interval for Picking : " + pickInterval);
	    	pw.println("Output File : " + outputFile);
	    	pw.println("<<End>>");
	    	pw.flush();
	    	pw.close();
	    	fos.close();
    	} catch (Exception ioe) {

    	}
    }
    
    /**
     * Rebuilds the survey geometry from the project's _all.3dtt file; it does nothing when the
     * project has no such name or the file does not exist.
     */
    private void saveAllGeometry() {
    	String allTT = doc.buildProjectFileName("_all.3dtt");
    	if (allTT == null)
    		return;

    	File file = new File(allTT);
    	if (file.exists() == false)
    		return;

    	BuildGeometryFromTraveltime builder = 
    			new BuildGeometryFromTraveltime(frame, doc,	allTT );   	

    	builder.setStatusBar(statusBar);
    	builder.runTask();    	
    }
    
    
    private void projectToLine() {
    	
    }
    
    /**
     * Opens the shift and rotate dialog on the document and ConvertPanel; its changes reach
     * RunTask through ConvertPanel's xV and yV.
     */
    public void rotateDialog2() {
    	ShiftRotateDialog dialog = new ShiftRotateDialog(this, doc, convertPanel);
    	dialog.pack();
    	WindowUtil.show(this, dialog);
    	
    }
    
    /**
     * Runs only when uphole projection is selected; the constructor enables that option only when
     * upholes exist.
     */
    private void saveUpholes() {
		if (lineTraverseUpholeBtn.isSelected() == false)
			return;
		String fileName = doc.buildProjectFileName( "_2d.uphole");
		// The projected upholes go to the project's _2d.uphole file.
		doc.upholeDoc.projectUphole( fileName, 0 );
		

    }
    
	/**
	 * Reports whether header byte b is already mapped in the document's SEGY map; with no map it
	 * reports false.
	 */
	public boolean isHeaderUsed (int b) {
		if (doc.segyMap == null)
			return false;
		return doc.segyMap.isHeaderUsed(b);
	}
	

}
