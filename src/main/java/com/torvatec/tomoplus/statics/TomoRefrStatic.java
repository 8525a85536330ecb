/*
 * Builds a dialog that collects every input for a tomography-based refraction statics run and
 * hands them to a tomorefr runner. The constructor asks FileNameManager for default file names,
 * lays out the form, then fills the file panels with those defaults. The OK button calls run(),
 * which validates through isComplete() before reading any value. Four datum radio buttons each
 * open a nested sub-dialog that is kept in a field of the outer dialog. isComplete() and run()
 * read depths, elevations, velocities and datum file names straight from the sub-dialog behind the
 * selected button, and because sub-dialogs only hide on their own OK, those values stay readable
 * until the outer dialog starts the run.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.tomoplus.gridmodel.LayerDoc;
import com.torvatec.util.ActionPanel;
import com.torvatec.util.DataRound;
import com.torvatec.util.Line;

import java.awt.Color;
import java.awt.Container;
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

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Top-level form. Every widget field below is created in init(), so none of them can be used
 * before the constructor has called it.
 */
class TomoRefrStatic extends JDialog {

    /**
     * File choosers for the velocity model, the full travel times, the refraction travel times and
     * the output. Their text is read only through the getters below, at validation time and at run
     * time.
     */
    private FilePanel inputTimePanel;
    private FilePanel inputFullTimePanel;
    private FilePanel inputVeloPanel;
    private FilePanel outputPanel;
    /**
     * Minimum refraction velocity. getVel() parses it and rejects negative values.
     */
    private Field velField;
    /**
     * Down-going (intermediate) datum choice. No button is preselected, so getTypeValue() returns
     * 0 until the user clicks one.
     */
    private JRadioButton flatRBtn, variableRBtn;
    /**
     * Up-going (final) datum choice. Like the down-going pair, nothing is selected at start and
     * getFinalType() returns 0.
     */
    private JRadioButton flatFinalRBtn, variableFinalRBtn;
    /**
     * Output time unit. ms starts selected, and getTimeUnit() maps ms to 0 and sec to 1.
     */
    private JRadioButton msButton, secButton;
    /**
     * Each sub-dialog stays null until its radio button is first clicked, because only that
     * button's listener creates it. isComplete() and run() dereference only the dialog that
     * matches the current selection.
     */
    private ConstantDatumDialog constantDatumDialog;
    private VariableDatumDialog variableDatumDialog;
    private ConstantFiDatumDialog constantFiDatumDialog;
    private VariableFiDatumDialog variableFiDatumDialog;
    /**
     * Package-private and also handed to the tomorefr runner, so the runner receives the same bar
     * that run() writes its progress message into.
     */
    StatusBar statusBar;
    private Frame frame;
    /**
     * Reason left by the last failing isComplete() call; run() shows it in an error box.
     */
    private String incompleteReason;

    // default file name
    private String traveltimeFile;
    /**
     * Defaults filled in by getFileName(). Any of them may be null, in which case the matching
     * panel keeps whatever FilePanel starts with.
     */
    private String traveltimeFullFile;
    private String gridmodelFile;
    private String outputFile;

    /**
     * Order matters here. getFileName() must run first so the defaults exist, and init() must run
     * before the setFileName calls because the panels are created inside it.
     */
    public TomoRefrStatic (Frame  frame ){
        super ( frame );
        setTitle( "Calculate Tomo-Refr Statics Times");
        this.frame = frame;
        getFileName();
        init();
        if (traveltimeFile!= null)
            inputTimePanel.setFileName(traveltimeFile);
        if (traveltimeFullFile!= null)
            inputFullTimePanel.setFileName(traveltimeFullFile);
        if (gridmodelFile!= null)
            inputVeloPanel.setFileName(gridmodelFile);
        if (outputFile != null)
            outputPanel.setFileName(outputFile);
    }
    // get default file name
     private void getFileName(){
         // The refraction picks default to the current travel-time file. The full travel-time
         // default is requested with the _all.tt suffix, and the output with the .sts extension,
         // which matches the *.sts filter on the output panel.
         traveltimeFile = FileNameManager.getCurrentTravelTimeFileName();
         traveltimeFullFile=FileNameManager.getFileName("_all.tt");
        gridmodelFile=FileNameManager.getLastTomoGridModelFileName();
        outputFile = FileNameManager.getNewFileName(".sts");
    }
    /**
     * These four getters return whatever the panels hold at the moment of the call. No checking
     * happens here; that is left to isComplete().
     */
    private String getInputTimeFileName() {
        return inputTimePanel.getFileName();
    }
    private String getInputFullTimeFileName() {
        return inputFullTimePanel.getFileName();
    }

    private String getInputVeloFileName() {
        return inputVeloPanel.getFileName();
    }

    private String getOutputFileName() {
        return outputPanel.getFileName();
    }

    /**
     * Example: "1500" gives 1500.0, and " 1500 " gives the same because Float.valueOf ignores
     * surrounding whitespace. "-5" fails the sign test, while "" or "abc" throws
     * NumberFormatException and is reported as not a decimal number.
     */
    private float getVel() throws InvalidFieldException {
        try {
            String text = velField.getText();
            float val = Float.valueOf(text).floatValue();
            // Zero passes, since only strictly negative values are rejected.
            if (val < 0.0f) {
                throw new InvalidFieldException("Velocity must be non-negative number.");
            }
            return val;
        } catch (NumberFormatException nfe) {
            throw new InvalidFieldException("Velocity must be a decimal number.");
        }
    }

    /**
     * Encodes the down-going choice as 0 = none, 1 = flat, 2 = variable. isComplete() and run()
     * branch on these exact codes.
     */
    private int getTypeValue() {
                int type = 0; 
	        if (flatRBtn.isSelected())
                        type =1;
                else if (variableRBtn.isSelected())
                        type = 2;
                return type;
     }
    /**
     * Uses the same coding for the up-going datum: 0 = none, 1 = flat final datum, 2 = floating
     * datum.
     */
    private int getFinalType() {
                int type = 0; 
	        if (flatFinalRBtn.isSelected())
                        type =1;
                else if (variableFinalRBtn.isSelected())
                        type = 2;
                return type;
     }

    /**
     * Returns 0 only when ms is selected. The two buttons share a group and ms starts selected, so
     * 1 means sec.
     */
    private int getTimeUnit() {
                int msecFlag = 0; //ms
	        if (msButton.isSelected())
                        msecFlag =0;
                else 
                        msecFlag = 1;
                return msecFlag;
     }

    /**
     * Places every component in a single GridBagLayout column and reuses one constraints object.
     * setConstraints copies the constraints at the moment it is called, so each block resets every
     * field of c that its component depends on before calling it.
     */
    private void init() {
        Container contentPane = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);

        // row counts grid rows. Some components share a row by reading row without incrementing it
        // and then shifting sideways with a large left inset.
        int row = 0;

// velocity file panel

        inputVeloPanel = new FilePanel("Input Tomo - Velocity Model File",
                                         "Input Tomo - Velocity Model File",
                                         FilePanel.LOAD, true, "*.mdl");
        // All three input panels and the output panel use 28 columns, so their text fields line
        // up.
        inputVeloPanel.setColumns(28);
        // Row 0 holds the velocity model. Rows 1 and 2 below hold the full and refraction
        // travel-time panels, in the same order that isComplete() checks them.
        c.gridx = 0; c.gridy = row++;
        c.weightx = 1.0; c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets( 10, 10, 0, 10);
        layout.setConstraints( inputVeloPanel, c);
        contentPane.add( inputVeloPanel);

//  traveltime file panel

        inputFullTimePanel = new FilePanel("Input Full Travel Time File",
                                         "Input Full Travel Time File",
                                         FilePanel.LOAD, true, "*.tt");
        inputFullTimePanel.setColumns(28);
        c.gridx = 0; c.gridy = row++;
        c.weightx = 1.0; c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets( 10, 10, 0, 10);
        layout.setConstraints( inputFullTimePanel, c);
        contentPane.add( inputFullTimePanel);

        inputTimePanel = new FilePanel("Input Refraction Travel Time File",
                                         "Input Refraction Travel Time File",
                                         FilePanel.LOAD, true, "*.tt");
        inputTimePanel.setColumns(28);
        c.gridx = 0; c.gridy = row++;
        c.weightx = 1.0; c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets( 10, 10, 0, 10);
        layout.setConstraints( inputTimePanel, c);
        contentPane.add( inputTimePanel);

// velocity

        JLabel label = new JLabel("Minimum Refraction Velocity :");
        // The label and the velocity field share one cell, because gridy uses row without ++. The
        // field's 200-pixel left inset pushes it past the label text so the two appear side by
        // side.
        c.gridx = 0; c.gridy = row;
        c.weightx = 1.0; c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets( 10, 10, 0, 10);
        layout.setConstraints( label, c);
        contentPane.add(label);
        try {
            velField = new Field( null, null);
        } catch (Exception e) {}
        velField.setColumns(8);
        c.gridx = 0; c.gridy = row++;
        c.weightx = 1.0; c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets( 10, 200, 0, 10);
        layout.setConstraints( velField, c);
        contentPane.add( velField);

// intermediate datum 

        JPanel panel = new JPanel( );
        panel.setBorder ( new TitledBorder(new EtchedBorder (), "Down Going", TitledBorder.LEFT,
                                   TitledBorder.TOP, null, Color.darkGray ) );
        panel.setLayout( new GridLayout( 1, 2 ) );
        c.gridx = 0; c.gridy = row++;
        c.weightx = 1.0; c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets( 10, 10, 0, 10);
        layout.setConstraints( panel, c);
        contentPane.add(panel);
        flatRBtn = new JRadioButton("Flat Intermediate Datum");
        variableRBtn = new JRadioButton("Variable Intermediate Datum");
        // add buttons to panel
        panel.add(flatRBtn);
        panel.add(variableRBtn);
        // Every click, including a repeated click on a button that is already selected, disposes
        // the previous flat-datum dialog and builds a fresh one, so values typed earlier are lost.
        // The "grid" argument makes the panel create its straight/curved ray buttons.
        ActionListener listener = new ActionListener(){
	                public  void actionPerformed(ActionEvent e){
                             if (constantDatumDialog != null)
                                 constantDatumDialog.dispose();
                             constantDatumDialog = new ConstantDatumDialog (frame, "grid");
                             constantDatumDialog.pack();
                             WindowUtil.showCentered(constantDatumDialog);
                       }
                };
        flatRBtn.addActionListener(listener);
        // Same pattern for the variable intermediate datum. VariableDatumDialog takes no mode
        // argument.
        listener = new ActionListener(){
	                public  void actionPerformed(ActionEvent e){
                            if (variableDatumDialog != null)
                                variableDatumDialog.dispose();
                            variableDatumDialog = new VariableDatumDialog (frame);
                            variableDatumDialog.pack();
                            WindowUtil.showCentered(variableDatumDialog);
                       }
                };
        variableRBtn.addActionListener(listener);

// final datum 

        panel = new JPanel( );
        panel.setBorder ( new TitledBorder(new EtchedBorder (), "Up Going", TitledBorder.LEFT,
                                   TitledBorder.TOP, null, Color.darkGray ) );
        panel.setLayout( new GridLayout( 1, 2 ) );
        c.gridx = 0; c.gridy = row++;
        c.weightx = 1.0; c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets( 10, 10, 0, 10);
        layout.setConstraints( panel, c);
        contentPane.add(panel);
        flatFinalRBtn = new JRadioButton("Flat Final Datum");
        variableFinalRBtn = new JRadioButton("Floating Datum");
        // add buttons to panel
        panel.add(flatFinalRBtn);
        panel.add(variableFinalRBtn);
        // The flat final datum dialog is also built in "grid" mode.
        listener = new ActionListener(){
	                public  void actionPerformed(ActionEvent e){
                             if (constantFiDatumDialog != null)
                                 constantFiDatumDialog.dispose();
                             constantFiDatumDialog = new ConstantFiDatumDialog (frame, "grid");
                             constantFiDatumDialog.pack();
                             WindowUtil.showCentered(constantFiDatumDialog);
                       }
                };
        flatFinalRBtn.addActionListener(listener);
        listener = new ActionListener(){
	                public  void actionPerformed(ActionEvent e){
                            if (variableFiDatumDialog != null)
                                variableFiDatumDialog.dispose();
                            variableFiDatumDialog = new VariableFiDatumDialog (frame);
                            variableFiDatumDialog.pack();
                            WindowUtil.showCentered(variableFiDatumDialog);
                       }
                };
        variableFinalRBtn.addActionListener(listener);
        // Two separate groups keep the two choices independent. One down-going and one up-going
        // button can be selected at the same time, but only one button of each pair.
        ButtonGroup group = new ButtonGroup ( );
        group.add( flatRBtn);
        group.add( variableRBtn);

        ButtonGroup groupFinal = new ButtonGroup ( );
        groupFinal.add( flatFinalRBtn);
        groupFinal.add( variableFinalRBtn);

// output panel
        outputPanel = new FilePanel("Output Statics Time File",
                                         "Output Migration Image File",
                                         FilePanel.SAVE, true, "*.sts");
        outputPanel.setColumns(28);
        // ++row skips one index here, leaving row 6 empty. GridBagLayout gives a row with no
        // components zero height, so the gap does not show.
        c.gridx = 0; c.gridy = ++row;
        c.weightx = 1.0; c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets( 10, 10, 0, 10);
        layout.setConstraints( outputPanel, c);
        contentPane.add( outputPanel);

// time unit in 
        label = new JLabel("Statics Time in: ");
        // The label, ms and sec share one row. The 110- and 170-pixel left insets place the two
        // buttons after the label text.
        c.gridx = 0; c.gridy = ++row;
        c.weightx = 0.0; c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets( 10, 10, 0, 5);
        layout.setConstraints( label, c);
        contentPane.add( label);
        msButton = new JRadioButton(" ms " );
        msButton.setSelected(true);
        c.gridx = 0; c.gridy = row;
        c.weightx = 0.0; c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets( 10, 110, 0, 5);
        layout.setConstraints( msButton, c);
        contentPane.add( msButton);
        secButton = new JRadioButton(" sec ");
        c.gridx = 0; c.gridy = row;
        c.weightx = 0.0; c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets( 10, 170, 0, 5);
        layout.setConstraints( secButton, c);
        contentPane.add( secButton);
        ButtonGroup bg = new ButtonGroup ( );
        // add buttons to radio button group
        bg.add( msButton);
        bg.add( secButton);

// action panel

        ActionPanel action = new ActionPanel();
        c.gridx = 0; c.gridy = ++row;
        c.weightx = 0.0; c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets( 20, 10, 10, 10);
        layout.setConstraints( action, c);
        contentPane.add( action);

        listener = new ActionListener(){
	                public  void actionPerformed(ActionEvent e){
                            run(); 
                       }
                };
        action.getOkButton().addActionListener(listener);

        // Cancel hides and disposes this dialog and any datum dialogs already opened.
        listener = new ActionListener(){
	                public  void actionPerformed(ActionEvent e){
                                setVisible( false);
                                dispose();
                                if (constantDatumDialog != null) constantDatumDialog.dispose();
                                if (variableDatumDialog != null) variableDatumDialog.dispose();
                                if (constantFiDatumDialog != null) constantFiDatumDialog.dispose();
                                if (variableFiDatumDialog != null) variableFiDatumDialog.dispose();
                       }
                };
        action.getCancelButton().addActionListener(listener);

// status bar

        statusBar = new StatusBar();
        c.gridx = 0; c.gridy = ++row;
        c.weightx = 0.0; c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets( 10, 10, 0, 10);
        layout.setConstraints( statusBar, c);
        contentPane.add( statusBar);
    }

    /**
     * Checks the form in a fixed order and stops at the first failure, storing a message plus the
     * panel's own reason. File panels come before the velocity field, so with an empty refraction
     * file and a negative velocity only the file error is reported.
     */
    public boolean isComplete() {
        incompleteReason = "Panel is complete.";
        // check velocity model file
        if (inputVeloPanel.isComplete() == false) {
            String msg = "Input velocity model file is invalid.\n";
            incompleteReason = msg + inputVeloPanel.getIncompleteReason();
            return false;
        }

        // check full travel time file
        if (inputFullTimePanel.isComplete() == false) {
            String msg = "Input full travel time file is invalid.\n";
            incompleteReason = msg + inputFullTimePanel.getIncompleteReason();
            return false;
        }

        // check travel time file
        if (inputTimePanel.isComplete() == false) {
            String msg = "Input travel time file is invalid.\n";
            incompleteReason = msg + inputTimePanel.getIncompleteReason();
            return false;
        }

        // check output statics file
        if (outputPanel.isComplete() == false) {
            String msg = "Output statics time file is invalid.\n";
            incompleteReason = msg + outputPanel.getIncompleteReason();
            return false;
        }

        // check velocity field
        try {
            // Called only for its exception; the parsed value is thrown away.
            getVel();
        } catch (InvalidFieldException ife) {
            incompleteReason = ife.getMessage();
            return false;
        }

        // check intermediate datum specified
        if(getTypeValue() == 0) {
		String msg = "Intermediate Datum is not specified.\n";
		incompleteReason = msg;
		return false;
        }
	else if(getTypeValue() == 1) {
	    // In this code a datum button becomes selected only through a click, and the click's
	    // listener has already created constantDatumDialog. The decision rests on the isComplete()
	    // that the dialog inherits from Dialog.
	    if ( ! constantDatumDialog.isComplete() ) {
                incompleteReason = "Flat Intermediate Datum is invalid.\n";
                return false;
            }
	}
	else if(getTypeValue() == 2) {
	    if ( ! variableDatumDialog.isComplete() ) {
                incompleteReason = "Variable Intermediate Datum is invalid.\n";
                return false;
            }
	}

        // check final datum specified
        if(getFinalType() == 0) {
		String msg = "Final Datum is not specified.\n";
		incompleteReason = msg;
		return false;
        }
	else if(getFinalType() == 1) {
	    if ( ! constantFiDatumDialog.isComplete() ) {
                incompleteReason = "Flat Final Datum is invalid.\n";
                return false;
            }
	}
	else if(getFinalType() == 2) {
	    if ( ! variableFiDatumDialog.isComplete() ) {
                incompleteReason = "Floating Datum is invalid.\n";
                return false;
            }
	}

        return true;
    }

    /**
     * Validation comes first so the getters below are expected to succeed. The error box shows the
     * reason stored by isComplete().
     */
    public void run() { 
        if (! isComplete()) {
            JOptionPane.showMessageDialog(frame, incompleteReason,
                    "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The progress text is set before the runner is built, and the runner receives this same
        // status bar.
        statusBar.setText("Calculate Tomo-Refr Statics Times in Progress ...");

        // These defaults are used when a branch below does not assign a value. An unused datum
        // name reaches the runner as a single space rather than null, and an unused number reaches
        // it as 0.
        String velName=null;
        String timeName=null;
        String fullTimeName=null;
        String outFileName=null;
	float minVelocity = 0.0f;
	int type = 0;
	int finalType = 0;
        String datumName=" ";
        String datumNameFinal=" ";
	float depth = 0.0f;
	float zele = 0.0f;
	float rpvel = 0.0f;
	int timeUnit=0;

	 // All getter exceptions are caught together. An exception stops the remaining assignments,
	 // and every variable not yet assigned keeps its default from above.
	 try {
             // get all parameters first
             velName=getInputVeloFileName();
             timeName=getInputTimeFileName();
             fullTimeName=getInputFullTimeFileName();
             outFileName=getOutputFileName();
             minVelocity=getVel();
             type=getTypeValue();
             finalType=getFinalType();
             timeUnit=getTimeUnit();

	    // A flat intermediate datum supplies depth, elevation and velocity. A variable one
	    // supplies its datum file, elevation and velocity, and depth stays 0.
	    if(type == 1) {
		    depth = constantDatumDialog.getDepth();
		    zele = constantDatumDialog.getElevation();
		    rpvel = constantDatumDialog.getVelocity();
   	    }
	    else if(type == 2) {
		    datumName = variableDatumDialog.getDatumFileName();
		    zele = variableDatumDialog.getElevation();
		    rpvel = variableDatumDialog.getVelocity();
   	    }

	    // Final-datum values are read after the intermediate ones and overwrite them. With flat
	    // intermediate and flat final datums, zele and rpvel come from the final dialog and only
	    // depth survives from the intermediate one. A floating final datum replaces only rpvel, so
	    // zele keeps the intermediate value.
	    if(finalType == 1) {
		    zele = constantFiDatumDialog.getElevation();
		    rpvel = constantFiDatumDialog.getVelocity();
   	    }
	    else if(finalType == 2) {
		    datumNameFinal = variableFiDatumDialog.getDatumFileName();
		    rpvel = variableFiDatumDialog.getVelocity();
   	    }
        } catch (Exception e) {}

        // The frame, the status bar and the thirteen collected values go to tomorefr in this fixed
        // order, and run() ends after calling start().
        tomorefr runner = new tomorefr (frame, statusBar, velName,
			        timeName, fullTimeName, outFileName, 
			        minVelocity, type, finalType,
                                datumName, datumNameFinal, depth, zele, rpvel, timeUnit);
        runner.start();
    }

    /**
     * Sub-dialog for the flat intermediate datum. It is a thin wrapper whose getters forward to
     * the ConstantDatumPanel it holds, so the outer dialog can still read values after this dialog
     * is hidden.
     */
    class ConstantDatumDialog extends Dialog {
        private ConstantDatumPanel constantDatumPanel;
	String mode;
	Frame myParent;

	/**
	 * This constructor leaves mode null, which skips the ray-type buttons in the panel. The outer
	 * dialog uses the two-argument form.
	 */
	public ConstantDatumDialog(Frame parent ) {
		super( parent, false);
		init();
	}
	/**
	 * mode must be set before init(), because init() passes it to the panel constructor.
	 */
	public ConstantDatumDialog(Frame parent, String newMode ) {
		super( parent, false);
                myParent=parent;
		mode = newMode;
		init();
	}

   	/**
   	 * The panel is the only cell at (0,0). The outer dialog's listener packs and centres this
   	 * dialog after construction.
   	 */
   	public void init() {
			setTitle("Flat Intermediate Datum Dialog");
            	Container contentPane = getContentPane();
		GridBagLayout contentlayout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
        	contentPane.setLayout(contentlayout);
       		constantDatumPanel = new ConstantDatumPanel(this, mode);
           	c.gridx = 0; c.gridy = 0;
            	c.weightx = 0.0; c.weighty = 0.0;
          	c.fill = GridBagConstraints.NONE;
            	c.anchor = GridBagConstraints.WEST;
            	c.insets = new Insets( 0, 0, 0, 10);
            	contentlayout.setConstraints( constantDatumPanel, c);
            	contentPane.add( constantDatumPanel);
	}
   	public float getDepth() throws InvalidFieldException {
             return constantDatumPanel.getDepth();
	}
   	public float getElevation() throws InvalidFieldException {
             return constantDatumPanel.getElevation();
	}
   	public float getVelocity()  throws InvalidFieldException {
              return constantDatumPanel.getVelocity();
	}
        /**
         * The ray choice is recorded in the panel only when one of its ray buttons is clicked.
         * run() does not pass it on.
         */
        public String getRayPathName(){
    		return constantDatumPanel.getRayPathName();
	}
        public int getRayType(){
    		return constantDatumPanel.getRayType();
	}
	/**
	 * Form holding the weathering depth, the elevation-correction depth and the replacement
	 * velocity. The constructor builds the widgets and then prefills depth and velocity from the
	 * most recent layer file.
	 */
	class ConstantDatumPanel extends FormPanel {
            	private Field depthField, elevationDepthField, replacementVelocity;
            	private Dialog  dialog;
            	private Frame frame;
            	private DatumOKPanel okPanel;
	        private String mode;
                /**
                 * rayType is 0 for straight rays (the default) and 1 for curved. rayName holds the
                 * name chosen when curved is clicked and stays null until then.
                 */
                private String rayName = null;
                private int rayType = 0;
                private JRadioButton straightRays,curvedRays;
               	private FilePanel inputFilePanel;

		public ConstantDatumPanel (Dialog parentDialog, String newMode) {
        		dialog = parentDialog;
	       		mode = newMode;
        		// getParentFrame() comes from the Dialog base class, and the frame is passed on to
        		// init().
        		frame = parentDialog.getParentFrame();
        		init(frame);
                        // setData() must follow init(), because it writes into fields that init()
                        // creates.
                        setData();
		}

       /**
        * Prefills two fields when FileNameManager reports a .lay file: the replacement velocity is
        * the average z of the last layer's points, rounded up, and the weathering depth is the
        * first layer's largest y, rounded down. Example: z values 1480, 1520, 1530 average 1510.0
        * before roundUp, and y values 3.2, 7.9, 5.1 give 7.9 before roundDown. With no file, both
        * fields stay as init() left them.
        */
       private void setData(){
           LayerDoc doc ;
           String fileName;
                 // replacement v
            fileName =
             FileNameManager.getLastFileName(".lay");
            if(fileName != null) {
               doc = new LayerDoc();
               doc.loadLines(fileName);
               if(doc.lineSet != null && doc.lineSet.size() > 0) {
                 // last surface
                 int nLayer = doc.getLayerCount();
                 // The last layer is index nLayer-1. Its z values are averaged and written as the
                 // velocity.
                 Line line = doc.getLayer( nLayer-1 );
                 float v0 = 0.0f;
		 for ( int i = 0; i < line.getViewPointCount(); i++ ) {
			v0 += line.getViewPoint(i).z;
		 }
		 DataRound round = new DataRound();
		 // A layer with no points leaves the velocity empty.
		 if (line.getViewPointCount() > 0) {
                     // Float division; the count is positive here because of the enclosing check.
                     v0 = v0/line.getViewPointCount();
                     int v= round.roundUp(v0);
                     replacementVelocity.setText(""+v);
		 }
                 // get depth for weather
                 if (nLayer > 0 && doc.getLayer( 0 ).getViewPointCount() > 0) {
                     line = doc.getLayer( 0 );
                     // get max y 
                     float dd0 = line.getViewPoint(0).y;
		     for ( int i = 0; i < line.getViewPointCount(); i++ ) {
                         float y = line.getViewPoint(i).y;
                         if (dd0 < y) dd0 = y;
                     } 
                     round = new DataRound();
                     int d= round.roundDown(dd0);
                     depthField.setText(""+d);
                 }    
                 
               }   
               // The document is disposed whenever a file name was found, whether or not it held
               // any layers.
               doc.dispose();
               doc = null;   
           }
   
       }		
 
          	/**
          	 * Uses the same single-column GridBag scheme as the outer dialog. Each label shares
          	 * its row with its field, and the field's 240-pixel left inset moves it to the right
          	 * of the label.
          	 */
          	public void init(Frame frame) {
             		GridBagLayout layout = new GridBagLayout();
            		GridBagConstraints c = new GridBagConstraints();
            		setLayout( layout);
            		int row = 0;
	    		JLabel label = new JLabel("Depth for Weathering Correction:  ");
			c.gridx = 0; c.gridy = row;
			c.weightx = 0.0; c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets( 10, 10, 0, 10);
			layout.setConstraints( label, c);
			add(label);
  	    		try {
                 		depthField = new Field( null, null);
            		} catch (Exception e) {}
             		depthField.setColumns(6);
             		c.gridx = 0; c.gridy = row++;
             		c.weightx = 0.0; c.weighty = 0.0;
             		c.fill = GridBagConstraints.NONE;
             		c.anchor = GridBagConstraints.WEST;
             		c.insets = new Insets( 10, 240, 0, 00);
             		layout.setConstraints( depthField, c);
             		add( depthField);

            		// == compares references. It matches because the outer dialog passes the
            		// literal "grid", and equal string literals are one interned object. A mode
            		// string with the same text built at run time would not match.
            		if (mode == "grid" )  {
 	    			// Straight is preselected, matching the rayType default of 0.
 	    			straightRays = new JRadioButton(  "Straight Rays" );
				straightRays.setSelected(true);
				c.gridx = 0; c.gridy = row;
				c.weightx = 0.0; c.weighty = 0.0;
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.WEST;
				c.insets = new Insets( 0, 10, 0, 10);
				layout.setConstraints( straightRays, c);
 	    			curvedRays = new JRadioButton(  "Curved Rays" );
				c.gridx = 0; c.gridy = row++;
				c.weightx = 0.0; c.weighty = 0.0;
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.WEST;
				c.insets = new Insets( 0, 120, 0, 10);
				layout.setConstraints( curvedRays, c);
				ButtonGroup group = new ButtonGroup ( );
				group.add( straightRays);
				group.add( curvedRays);
            			// Straight resets rayType to 0 but keeps any rayName left over from an
            			// earlier curved choice.
            			ActionListener listener = new ActionListener() {
                        		public void actionPerformed( ActionEvent e ) {
					        rayType = 0;
                        		}
                    		};
                    		straightRays.addActionListener(listener);
            			// Choosing curved asks for a file straight away through inputFileName(),
            			// and whatever that returns becomes rayName.
            			listener = new ActionListener() {
                        		public void actionPerformed( ActionEvent e ) {
					        rayType = 1;
                                                rayName=inputFileName();
		        		}
                    		};
                    		curvedRays.addActionListener(listener);
			}
			
	    		label = new JLabel("Depth for Elevation Correction *:  ");
			c.gridx = 0; c.gridy = row;
			c.weightx = 0.0; c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			// A negative top inset pulls this row up toward the one above. The velocity row below
			// does the same with -20 on its label and -10 on its field.
			c.insets = new Insets( -10, 10, 0, 10);
			layout.setConstraints( label, c);
			add(label);

  	    		try {
                 		elevationDepthField = new Field( null, null);
            		} catch (Exception e) {}
             		elevationDepthField.setColumns(6);
             		c.gridx = 0; c.gridy = row++;
             		c.weightx = 0.0; c.weighty = 0.0;
             		c.fill = GridBagConstraints.NONE;
             		c.anchor = GridBagConstraints.WEST;
             		c.insets = new Insets( 0, 240, 10, 00);
             		layout.setConstraints( elevationDepthField, c);
             		add( elevationDepthField);

	    		label = new JLabel("Constant Replacement Velocity *:  ");
			c.gridx = 0; c.gridy = row;
			c.weightx = 0.0; c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets( -20, 10, 0, 10);
			layout.setConstraints( label, c);
			add(label);
  	    		try {
                 		replacementVelocity = new Field( null, null);
            		} catch (Exception e) {}
             		replacementVelocity.setColumns(6);
             		c.gridx = 0; c.gridy = row++;
             		c.weightx = 0.0; c.weighty = 0.0;
             		c.fill = GridBagConstraints.NONE;
             		c.anchor = GridBagConstraints.WEST;
             		c.insets = new Insets( -10, 240, 10, 00);
             		layout.setConstraints( replacementVelocity, c);
             		add( replacementVelocity);
            			

            		// OK validates the form and hides the dialog; Cancel forwards to the Dialog
            		// base class through cancel().
            		okPanel = new DatumOKPanel ( );
             		c.gridx = 0; c.gridy = row++;
             		c.weightx = 0.0; c.weighty = 0.0;
             		c.fill = GridBagConstraints.NONE;
             		c.anchor = GridBagConstraints.CENTER;
             		c.insets = new Insets( 10, 0, 10, 0);
             		layout.setConstraints( okPanel, c);
           		add( okPanel );
           		ActionListener listener = new ActionListener() {
                		public void actionPerformed( ActionEvent e ) {
		        		okay();
           		     	}
           		};
             		okPanel.getOKButton().addActionListener(listener);

           		listener = new ActionListener() {
                		public void actionPerformed( ActionEvent e ) {
		        		cancel();
                    		}
           		};
             		okPanel.getCancelButton().addActionListener(listener);
	     }
            /**
             * Places the selectFileName window relative to the screen centre and this panel's
             * size, then reads its file name right after setVisible(true) returns. Example: on a
             * 1920x1080 screen with a 600x300 panel, the centre is (960,540) and the window goes
             * to (860,390).
             */
            public String inputFileName(){
                  String name = null;
                  Frame f = JOptionPane.getFrameForComponent( this  );
                  selectFileName fileName = new selectFileName( f,"***");
                  Toolkit tk = this.getToolkit();
                  Dimension d = tk.getScreenSize();
                  Point loc = getLocation();
                  Dimension s = getSize();
                  Point center = new Point (d.width / 2, d.height / 2);
                  loc.x = center.x - s.width / 6;
                  loc.y = center.y - s.height / 2;
                  fileName.setLocation( loc);
                  fileName.setVisible(true);
                  name = fileName.getFileName();
    		  return name;
            }
            /**
             * Hides the dialog rather than disposing it, so the fields keep their values for
             * TomoRefrStatic.run() to read. An invalid form stays open and shows an error box
             * owned by this dialog.
             */
            public void okay() {
                 if (! isComplete() ) {
                        JOptionPane.showMessageDialog( dialog, getIncompleteReason(),
                               "Error", JOptionPane.ERROR_MESSAGE );
                 } else {
                        dialog.setVisible(false);
                 }
            }

            public void cancel() {
                dialog.cancel();
            }

            /**
             * Parses depth, elevation and velocity in that order, and the first failure's message
             * follows a fixed prefix. Depth has no blank-field default, so an empty weathering
             * depth fails here while an empty elevation or velocity passes.
             */
            public boolean isComplete() {
                completeChecked = true;  // base class variable
                // check depth field
                try {
                    getDepth();
	                // check elev datum field
                        getElevation();
	                // check vel field
                        getVelocity();
                } catch (InvalidFieldException ife) {
                    String msg = "Datuming depth field is invlaid \n";
                    incompleteReason =  msg +  ife.getMessage();
                    return false;
                }
                return true;
            }

            /**
             * There is no blank check, so "" throws and is reported as a depth error.
             * Float.valueOf still skips surrounding spaces, so " 4 " gives 4.0.
             */
            public float getDepth() throws InvalidFieldException {
                 String text = depthField.getText();
                 float val = 0.0f;
                 try {
                    val = Float.valueOf(text).floatValue();
                } catch (NumberFormatException nfe) {
                    throw new InvalidFieldException ( 
			    "Depth must be a decimal number." );
                }
                return val;
            }
            /**
             * A blank field returns -10000.0f instead of raising an error. The text is trimmed
             * first, so whitespace-only input also counts as blank. Example: "  " gives -10000.0f,
             * and " 12.5 " gives 12.5.
             */
            public float getElevation() throws InvalidFieldException {
                 String text = elevationDepthField.getText().trim();
                 if(text == null || text.equals(""))  {
                          return -10000.0f;
                 }
                 float val = 0.0f;
                 try {
                    val = Float.valueOf(text).floatValue();
                } catch (NumberFormatException nfe) {
                    throw new InvalidFieldException ( 
			    "Depth must be a decimal number." );
                }
                return val;
            }
            /**
             * Unlike getElevation, this does not trim before the blank test. "" gives -10000.0f,
             * but "  " reaches Float.valueOf, which treats it as empty and throws, so it is
             * reported as not a decimal number.
             */
            public float getVelocity() throws InvalidFieldException {
                 String text = replacementVelocity.getText();
                 if(text == null || text.equals(""))  {
                          return -10000.0f;
                 }
                 float val = 0.0f;
                 try {
                    val = Float.valueOf(text).floatValue();
                } catch (NumberFormatException nfe) {
                    throw new InvalidFieldException ( 
			    "Velocity must be a decimal number." );
                }
                return val;
            }
           public String getRayPathName(){
    		return rayName;
	   }
           public int getRayType(){
    		return rayType;
	   }
	}
    }
    /**
     * Wrapper for the variable intermediate datum. Its getters forward to VariableDatumPanel, and
     * run() reads the datum file, elevation and velocity through them.
     */
    class VariableDatumDialog extends Dialog {
        private VariableDatumPanel  variableDatumPanel;

	public VariableDatumDialog(Frame parent) {
		super( parent, false);
		init();
	}

   	/**
   	 * The panel sits in the single cell (0,0) with a 10-pixel margin on each side. The outer
   	 * dialog's listener packs and centres this dialog.
   	 */
   	public void init() {
			setTitle("Variable Intermediate Datum Dialog");
       			Container contentPane = getContentPane();
       			GridBagLayout contentlayout = new GridBagLayout();
       			GridBagConstraints c = new GridBagConstraints();
        		contentPane.setLayout(contentlayout);
       			variableDatumPanel = new VariableDatumPanel (this);
           		c.gridx = 0; c.gridy = 0;
            		c.weightx = 0.0; c.weighty = 0.0;
           		c.fill = GridBagConstraints.NONE;
            		c.anchor = GridBagConstraints.WEST;
            		c.insets = new Insets( 0, 10, 0, 10);
            		contentlayout.setConstraints( variableDatumPanel, c);
            		contentPane.add( variableDatumPanel);
	}
   	public float getElevation() throws InvalidFieldException {
              return variableDatumPanel.getElevation();
	}
   	public float getVelocity()  throws InvalidFieldException {
              return variableDatumPanel.getVelocity();
	}
   	public String getDatumFileName() {
              return variableDatumPanel.getDatumFileName();
	}

	/**
	 * Form with a datum file, an elevation-correction depth and a replacement velocity. Here
	 * depthField holds the elevation-correction value that getElevation() reads.
	 */
	class VariableDatumPanel extends FormPanel {
            	private Dialog dialog;
            	private Frame frame;
            	private Field depthField;
            	private DatumOKPanel OKPanel;
               	private FilePanel inputFilePanel;
            	private Field replacementVelocity;
		public VariableDatumPanel(Dialog parentDialog) {
        		dialog = parentDialog;
        		frame = parentDialog.getParentFrame();
        		// init() runs before setData(), which fills fields that init() creates.
        		init(frame);
 	       		setData();
		}
    /**
     * Differs from the flat form in two ways: the depth is the first layer's smallest y rather
     * than its largest, and it is set only when there are at least two layers. Example: y values
     * 3.2, 7.9, 5.1 give 3.2 before roundDown. The velocity is the rounded-up average z of the
     * last layer, as in the flat form.
     */
    private void setData(){
           LayerDoc doc ;
           String fileName;
                 // replacement v
            fileName =
             FileNameManager.getLastFileName(".lay");
            if(fileName != null) {
               doc = new LayerDoc();
               doc.loadLines(fileName);
               if(doc.lineSet != null && doc.lineSet.size() > 0) {
                 // last surface
                 int nLayer = doc.getLayerCount();
                 Line line = doc.getLayer( nLayer-1 );
                 float v0 = 0.0f;
		 for ( int i = 0; i < line.getViewPointCount(); i++ ) {
			v0 += line.getViewPoint(i).z;
		 }
		 DataRound round = new DataRound();
		 // A layer with no points leaves the velocity empty.
		 if (line.getViewPointCount() > 0) {
                     v0 = v0/line.getViewPointCount();
                     int v= round.roundUp(v0);
                     replacementVelocity.setText(""+v);
		 }
                 // get depth for weather
                 if (nLayer > 1 && doc.getLayer( 0 ).getViewPointCount() > 0) {
                     line = doc.getLayer( 0 );
                     // get min y 
                     float dd0 = line.getViewPoint(0).y;
		     for ( int i = 0; i < line.getViewPointCount(); i++ ) {
                         float y = line.getViewPoint(i).y;
                         if (dd0 > y) dd0 = y;
                     } 
                     round = new DataRound();
                     int d= round.roundDown(dd0);
                     depthField.setText(""+d);
                 }    
                 
               }   
               doc.dispose();
               doc = null;   
           }
   
    }		
		private void init(Frame frame) {
            		GridBagLayout layout = new GridBagLayout();
            		GridBagConstraints c = new GridBagConstraints();
            		setLayout( layout);
            		int row = 0;
			// Uses the four-argument FilePanel form, which passes no file pattern, unlike the main
			// dialog's panels.
			inputFilePanel = new FilePanel("Input Variable Intermediate Datum File",
					      "Input Variable Intermediate Datum File",
					      FilePanel.LOAD, true);
  			c.gridx = 0; c.gridy = row++;
			c.weightx = 1.0; c.weighty = 0.0;
			c.anchor = GridBagConstraints.NORTHWEST;
	 		c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(5, 0, 0, 10);
                         inputFilePanel.setColumns(28);
             		layout.setConstraints( inputFilePanel, c);
            		add( inputFilePanel);
	
	    		// The label is anchored EAST and fills horizontally. The field below shares its
	    		// cell, shifted right by a 240-pixel inset.
	    		JLabel label = new JLabel("Depth for Elevation Correction *: ");
			c.gridx = 0; c.gridy = row;
			c.weightx = 0.0; c.weighty = 0.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(10, 0, 0, 10);
			layout.setConstraints( label, c);
			 add( label);

  	    		try {
                 		depthField = new Field( null, null);
            		} catch (Exception e) {}
             		depthField.setColumns(5);
             		c.gridx = 0; c.gridy = row++;
             		c.weightx = 0.0; c.weighty = 0.0;
             		c.fill = GridBagConstraints.HORIZONTAL;
             		c.anchor = GridBagConstraints.WEST;
             		c.insets = new Insets( 10, 240, 0, 10);
             		layout.setConstraints( depthField, c);
             		add( depthField);

	    		label = new JLabel("Constant replacement velocity *: ");
			c.gridx = 0; c.gridy = row;
			c.weightx = 0.0; c.weighty = 0.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(5, 0, 0, 10);
			 layout.setConstraints( label, c);
			add( label);
            		 try {
                                    replacementVelocity = new Field(null, null);
             		 } catch (Exception e) {}
                         replacementVelocity.setColumns(5);
             		 c.gridx = 0; c.gridy = row++;
             		 c.weightx = 0.0; c.weighty = 0.0;
             		 c.fill = GridBagConstraints.HORIZONTAL;
             		 c.anchor = GridBagConstraints.WEST;
             		 c.insets = new Insets( 5, 240, 0, 10);
             		 layout.setConstraints( replacementVelocity, c);
             		add( replacementVelocity);

           		DatumOKPanel okPanel = new DatumOKPanel();
            		c.gridx = 0; c.gridy = row++;
            		c.weightx = 0.0; c.weighty = 0.0;
            		c.fill = GridBagConstraints.NONE;
            		c.anchor = GridBagConstraints.CENTER;
            		c.insets = new Insets( 10, 0, 10, 0);
            		layout.setConstraints( okPanel, c);
            		add( okPanel);
            		ActionListener listener = new ActionListener() {
               			 public void actionPerformed( ActionEvent e ) {
                      			okay( );
               			 }
            		};
            		okPanel.getOKButton().addActionListener(listener);

            		listener = new ActionListener() {
               			public void actionPerformed( ActionEvent e ) {
                     			cancel( );
               			}
            		};
            		okPanel.getCancelButton().addActionListener(listener);
        	}

        	/**
        	 * Same contract as the flat form: hide on success so the outer run() can still read
        	 * the values, and show an error box otherwise.
        	 */
        	public void okay() {
            		if (! isComplete() ) {
                		JOptionPane.showMessageDialog( dialog, getIncompleteReason(),
				"Error", JOptionPane.ERROR_MESSAGE );
            		} else {
                		dialog.setVisible(false);
            		}
        	}
        	public void cancel() {
            		dialog.cancel();
        	}
        	/**
        	 * Checks only elevation and velocity. The datum file panel is not consulted by this
        	 * method.
        	 */
        	public boolean isComplete() {
            		completeChecked = true;  // base class variable
            		// check depth field
            		try {
               			 getElevation();
                   		// check vel datum field
					getVelocity();
            		} catch (InvalidFieldException ife) {
                		String msg = "Datuming depth field is invlaid \n";
                		incompleteReason =  msg +  ife.getMessage();
                		return false;
            		}
            		return true;
        	}

        	/**
        	 * Reads depthField. Blank or whitespace-only text gives -10000.0f, " 25 " gives 25.0,
        	 * and "x" raises the depth error.
        	 */
        	public float getElevation() throws InvalidFieldException {
			 float val;
                	 String text = depthField.getText().trim();
			 if(text == null || text.equals(""))  {
                              return -10000.0f;
                     	 }

                	 val = 0.0f;
                	 try {
                    		val = Float.valueOf(text).floatValue();
                	 } catch (NumberFormatException nfe) {
                			throw new InvalidFieldException ( 
			    			"Depth must be a decimal number." );
                		}
                        return val;
        	}
        	/**
        	 * This velocity getter trims before the blank test, so whitespace-only input yields
        	 * -10000.0f here, unlike the flat form.
        	 */
        	public float getVelocity() throws InvalidFieldException {
			 float val;
                	 String text = replacementVelocity.getText().trim();
			 if(text == null || text.equals(""))  {
                              return -10000.0f;
                     	 }

                	 val = 0.0f;
                	 try {
                    		val = Float.valueOf(text).floatValue();
                	 } catch (NumberFormatException nfe) {
                			throw new InvalidFieldException ( 
			    			"Velocity must be a decimal number." );
                		}
                        return val;
        	}
                /**
                 * Returns the panel's text as it stands; run() passes it on as datumName.
                 */
                public String getDatumFileName(){
			return inputFilePanel.getFileName();
		}
	}
    }
    /**
     * Wrapper for the flat final datum, with the same shape as the flat intermediate one. Its
     * nested ConstantDatumPanel is a separate class because each is declared inside its own
     * dialog, so a change to one form does not reach the other.
     */
    class ConstantFiDatumDialog extends Dialog {
        private ConstantDatumPanel constantDatumPanel;
	String mode;
	Frame myParent;

	public ConstantFiDatumDialog(Frame parent ) {
		super( parent, false);
		init();
	}
	/**
	 * mode must be set before init(), which passes it to the panel.
	 */
	public ConstantFiDatumDialog(Frame parent, String newMode ) {
		super( parent, false);
                myParent=parent;
		mode = newMode;
		init();
	}

   	public void init() {
			setTitle("Flat Final Datum Dialog");
            	Container contentPane = getContentPane();
		GridBagLayout contentlayout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
        	contentPane.setLayout(contentlayout);
       		// Resolves to the ConstantDatumPanel nested in this class, not the one in
       		// ConstantDatumDialog.
       		constantDatumPanel = new ConstantDatumPanel(this, mode);
           	c.gridx = 0; c.gridy = 0;
            	c.weightx = 0.0; c.weighty = 0.0;
          	c.fill = GridBagConstraints.NONE;
            	c.anchor = GridBagConstraints.WEST;
            	c.insets = new Insets( 0, 0, 0, 10);
            	contentlayout.setConstraints( constantDatumPanel, c);
            	contentPane.add( constantDatumPanel);
	}
   	/**
   	 * getDepth is still offered, but run() takes only elevation and velocity from the final-datum
   	 * dialog.
   	 */
   	public float getDepth() throws InvalidFieldException {
             return constantDatumPanel.getDepth();
	}
   	public float getElevation() throws InvalidFieldException {
             return constantDatumPanel.getElevation();
	}
   	public float getVelocity()  throws InvalidFieldException {
              return constantDatumPanel.getVelocity();
	}
        public String getRayPathName(){
    		return constantDatumPanel.getRayPathName();
	}
        public int getRayType(){
    		return constantDatumPanel.getRayType();
	}
	class ConstantDatumPanel extends FormPanel {
            	private Field depthField, elevationDepthField, replacementVelocity;
            	private Dialog  dialog;
            	private Frame frame;
            	private DatumOKPanel okPanel;
	        private String mode;
                private String rayName = null;
                private int rayType = 0;
                private JRadioButton straightRays,curvedRays;
               	private FilePanel inputFilePanel;

		/**
		 * No setData call here, so nothing is prefilled from a layer file.
		 */
		public ConstantDatumPanel (Dialog parentDialog, String newMode) {
        		dialog = parentDialog;
	       		mode = newMode;
        		frame = parentDialog.getParentFrame();
        		init(frame);
		}

       		public void init(Frame frame) {
             		GridBagLayout layout = new GridBagLayout();
            		GridBagConstraints c = new GridBagConstraints();
            		setLayout( layout);
            		int row = 0;
	    		JLabel label = new JLabel("Depth for Weathering Correction:  ");
			c.gridx = 0; c.gridy = row;
			c.weightx = 0.0; c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets( 10, 10, 0, 10);
			layout.setConstraints( label, c);
  	    		try {
                 		depthField = new Field( null, null);
            		} catch (Exception e) {}
             		depthField.setColumns(6);
             		c.gridx = 0; c.gridy = row++;
             		c.weightx = 0.0; c.weighty = 0.0;
             		c.fill = GridBagConstraints.NONE;
             		c.anchor = GridBagConstraints.WEST;
             		c.insets = new Insets( 10, 240, 0, 00);
             		layout.setConstraints( depthField, c);

            		// Reference comparison, as in the intermediate form; it works because the
            		// outer dialog passes the literal "grid".
            		if (mode == "grid" )  {
 	    			straightRays = new JRadioButton(  "Straight Rays" );
				straightRays.setSelected(true);
				c.gridx = 0; c.gridy = row;
				c.weightx = 0.0; c.weighty = 0.0;
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.WEST;
				c.insets = new Insets( 0, 10, 0, 10);
				layout.setConstraints( straightRays, c);
 	    			curvedRays = new JRadioButton(  "Curved Rays" );
				c.gridx = 0; c.gridy = row++;
				c.weightx = 0.0; c.weighty = 0.0;
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.WEST;
				c.insets = new Insets( 0, 120, 0, 10);
				layout.setConstraints( curvedRays, c);
				ButtonGroup group = new ButtonGroup ( );
				group.add( straightRays);
				group.add( curvedRays);
                                straightRays.setSelected(true);
            			// Straight sets rayType 0. Curved sets 1 and asks for a file name at once
            			// through inputFileName().
            			ActionListener listener = new ActionListener() {
                        		public void actionPerformed( ActionEvent e ) {
					        rayType = 0;
                        		}
                    		};
                    		straightRays.addActionListener(listener);
            			listener = new ActionListener() {
                        		public void actionPerformed( ActionEvent e ) {
					        rayType = 1;
                                                rayName=inputFileName();
		        		}
                    		};
                    		curvedRays.addActionListener(listener);
			}
			
	    		label = new JLabel("Depth for Elevation Correction *:  ");
			c.gridx = 0; c.gridy = row;
			c.weightx = 0.0; c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets( -10, 10, 0, 10);
			layout.setConstraints( label, c);
			add(label);

  	    		try {
                 		elevationDepthField = new Field( null, null);
            		} catch (Exception e) {}
             		elevationDepthField.setColumns(6);
             		c.gridx = 0; c.gridy = row++;
             		c.weightx = 0.0; c.weighty = 0.0;
             		c.fill = GridBagConstraints.NONE;
             		c.anchor = GridBagConstraints.WEST;
             		c.insets = new Insets( 0, 240, 10, 00);
             		layout.setConstraints( elevationDepthField, c);
             		add( elevationDepthField);

	    		label = new JLabel("Constant Replacement Velocity *:  ");
			c.gridx = 0; c.gridy = row;
			c.weightx = 0.0; c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets( -20, 10, 0, 10);
			layout.setConstraints( label, c);
			add(label);
  	    		try {
                 		replacementVelocity = new Field( null, null);
            		} catch (Exception e) {}
             		replacementVelocity.setColumns(6);
             		c.gridx = 0; c.gridy = row++;
             		c.weightx = 0.0; c.weighty = 0.0;
             		c.fill = GridBagConstraints.NONE;
             		c.anchor = GridBagConstraints.WEST;
             		c.insets = new Insets( -10, 240, 10, 00);
             		layout.setConstraints( replacementVelocity, c);
             		add( replacementVelocity);
            			

            		okPanel = new DatumOKPanel ( );
             		c.gridx = 0; c.gridy = row++;
             		c.weightx = 0.0; c.weighty = 0.0;
             		c.fill = GridBagConstraints.NONE;
             		c.anchor = GridBagConstraints.CENTER;
             		c.insets = new Insets( 10, 0, 10, 0);
             		layout.setConstraints( okPanel, c);
           		add( okPanel );
           		ActionListener listener = new ActionListener() {
                		public void actionPerformed( ActionEvent e ) {
		        		okay();
           		     	}
           		};
             		okPanel.getOKButton().addActionListener(listener);

           		listener = new ActionListener() {
                		public void actionPerformed( ActionEvent e ) {
		        		cancel();
                    		}
           		};
             		okPanel.getCancelButton().addActionListener(listener);
	     }
            /**
             * Same placement rule as the intermediate form: x is the screen centre minus one sixth
             * of the panel width, and y is the centre minus half the panel height.
             */
            public String inputFileName(){
                  String name = null;
                  Frame f = JOptionPane.getFrameForComponent( this  );
                  selectFileName fileName = new selectFileName( f,"***");
                  Toolkit tk = this.getToolkit();
                  Dimension d = tk.getScreenSize();
                  Point loc = getLocation();
                  Dimension s = getSize();
                  Point center = new Point (d.width / 2, d.height / 2);
                  loc.x = center.x - s.width / 6;
                  loc.y = center.y - s.height / 2;
                  fileName.setLocation( loc);
                  fileName.setVisible(true);
                  name = fileName.getFileName();
    		  return name;
            }
            /**
             * Hides on success so the outer dialog can read elevation and velocity later, and
             * shows an error box otherwise.
             */
            public void okay() {
                 if (! isComplete() ) {
                        JOptionPane.showMessageDialog( dialog, getIncompleteReason(),
                               "Error", JOptionPane.ERROR_MESSAGE );
                 } else {
                        dialog.setVisible(false);
                 }
            }

            public void cancel() {
                dialog.cancel();
            }

            /**
             * Checks elevation, then velocity. Unlike the intermediate form, the weathering depth
             * is not part of this check.
             */
            public boolean isComplete() {
                completeChecked = true;  // base class variable
                try {
	                // check elev datum field
                        getElevation();
	                // check vel field
                        getVelocity();
                } catch (InvalidFieldException ife) {
                    String msg = "Datuming depth field is invlaid \n";
                    incompleteReason =  msg +  ife.getMessage();
                    return false;
                }
                return true;
            }

            /**
             * There is no blank default: empty text throws and is reported as a depth error.
             */
            public float getDepth() throws InvalidFieldException {
                 String text = depthField.getText();
                 float val = 0.0f;
                 try {
                    val = Float.valueOf(text).floatValue();
                } catch (NumberFormatException nfe) {
                    throw new InvalidFieldException ( 
			    "Depth must be a decimal number." );
                }
                return val;
            }
            /**
             * Trimmed blank text gives -10000.0f; any other text must parse as a float.
             */
            public float getElevation() throws InvalidFieldException {
                 String text = elevationDepthField.getText().trim();
                 if(text == null || text.equals(""))  {
                          return -10000.0f;
                 }
                 float val = 0.0f;
                 try {
                    val = Float.valueOf(text).floatValue();
                } catch (NumberFormatException nfe) {
                    throw new InvalidFieldException ( 
			    "Depth must be a decimal number." );
                }
                return val;
            }
            /**
             * There is no trim before the blank test, so whitespace-only input fails parsing and
             * is reported as not a decimal number.
             */
            public float getVelocity() throws InvalidFieldException {
                 String text = replacementVelocity.getText();
                 if(text == null || text.equals(""))  {
                          return -10000.0f;
                 }
                 float val = 0.0f;
                 try {
                    val = Float.valueOf(text).floatValue();
                } catch (NumberFormatException nfe) {
                    throw new InvalidFieldException ( 
			    "Velocity must be a decimal number." );
                }
                return val;
            }
           public String getRayPathName(){
    		return rayName;
	   }
           public int getRayType(){
    		return rayType;
	   }
	}
    }
    /**
     * Wrapper for the floating datum. run() takes the datum file name and the velocity from it,
     * but not the elevation.
     */
    class VariableFiDatumDialog extends Dialog {
        private VariableDatumPanel  variableDatumPanel;

	public VariableFiDatumDialog(Frame parent) {
		super( parent, false);
		init();
	}

   	/**
   	 * The panel is the single cell (0,0). The outer listener packs and centres this dialog after
   	 * construction.
   	 */
   	public void init() {
			setTitle("Floating Datum Dialog");
       			Container contentPane = getContentPane();
       			GridBagLayout contentlayout = new GridBagLayout();
       			GridBagConstraints c = new GridBagConstraints();
        		contentPane.setLayout(contentlayout);
       			variableDatumPanel = new VariableDatumPanel (this);
           		c.gridx = 0; c.gridy = 0;
            		c.weightx = 0.0; c.weighty = 0.0;
           		c.fill = GridBagConstraints.NONE;
            		c.anchor = GridBagConstraints.WEST;
            		c.insets = new Insets( 0, 10, 0, 10);
            		contentlayout.setConstraints( variableDatumPanel, c);
            		contentPane.add( variableDatumPanel);
	}
   	public float getElevation() throws InvalidFieldException {
              return variableDatumPanel.getElevation();
	}
   	public float getVelocity()  throws InvalidFieldException {
              return variableDatumPanel.getVelocity();
	}
   	public String getDatumFileName() {
              return variableDatumPanel.getDatumFileName();
	}

	/**
	 * A separate VariableDatumPanel class nested in this dialog. Unlike the intermediate one it
	 * has no setData, so its fields get no layer-file defaults.
	 */
	class VariableDatumPanel extends FormPanel {
            	private Dialog dialog;
            	private Frame frame;
            	private Field depthField;
            	private DatumOKPanel OKPanel;
               	private FilePanel inputFilePanel;
            	private Field replacementVelocity;
		public VariableDatumPanel(Dialog parentDialog) {
        		dialog = parentDialog;
        		frame = parentDialog.getParentFrame();
        		init(frame);
		}
		private void init(Frame frame) {
            		GridBagLayout layout = new GridBagLayout();
            		GridBagConstraints c = new GridBagConstraints();
            		setLayout( layout);
            		int row = 0;
			// Uses the four-argument FilePanel form with no file pattern; getDatumFileName() reads
			// its text.
			inputFilePanel = new FilePanel("Input Floating Datum File",
					      "Input Floating Datum File",
					      FilePanel.LOAD, true);
  			c.gridx = 0; c.gridy = row++;
			c.weightx = 1.0; c.weighty = 0.0;
			c.anchor = GridBagConstraints.NORTHWEST;
	 		c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(5, 0, 0, 10);
                         inputFilePanel.setColumns(28);
             		layout.setConstraints( inputFilePanel, c);
            		add( inputFilePanel);
	
	    		JLabel label = new JLabel("Depth for Elevation Correction *: ");
			c.gridx = 0; c.gridy = row;
			c.weightx = 0.0; c.weighty = 0.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(10, 0, 0, 10);
			layout.setConstraints( label, c);

  	    		try {
                 		depthField = new Field( null, null);
            		} catch (Exception e) {}
             		depthField.setColumns(5);
             		c.gridx = 0; c.gridy = row++;
             		c.weightx = 0.0; c.weighty = 0.0;
             		c.fill = GridBagConstraints.HORIZONTAL;
             		c.anchor = GridBagConstraints.WEST;
             		c.insets = new Insets( 10, 240, 0, 10);
             		layout.setConstraints( depthField, c);

	    		label = new JLabel("Constant Replacement Velocity *: ");
			c.gridx = 0; c.gridy = row;
			c.weightx = 0.0; c.weighty = 0.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(5, 0, 0, 10);
			 layout.setConstraints( label, c);
			add( label);
            		 try {
                                    replacementVelocity = new Field(null, null);
             		 } catch (Exception e) {}
                         replacementVelocity.setColumns(5);
             		 c.gridx = 0; c.gridy = row++;
             		 c.weightx = 0.0; c.weighty = 0.0;
             		 c.fill = GridBagConstraints.HORIZONTAL;
             		 c.anchor = GridBagConstraints.WEST;
             		 c.insets = new Insets( 5, 240, 0, 10);
             		 layout.setConstraints( replacementVelocity, c);
             		add( replacementVelocity);

           		DatumOKPanel okPanel = new DatumOKPanel();
            		c.gridx = 0; c.gridy = row++;
            		c.weightx = 0.0; c.weighty = 0.0;
            		c.fill = GridBagConstraints.NONE;
            		c.anchor = GridBagConstraints.CENTER;
            		c.insets = new Insets( 10, 0, 10, 0);
            		layout.setConstraints( okPanel, c);
            		add( okPanel);
            		ActionListener listener = new ActionListener() {
               			 public void actionPerformed( ActionEvent e ) {
                      			okay( );
               			 }
            		};
            		okPanel.getOKButton().addActionListener(listener);

            		listener = new ActionListener() {
               			public void actionPerformed( ActionEvent e ) {
                     			cancel( );
               			}
            		};
            		okPanel.getCancelButton().addActionListener(listener);
        	}

        	/**
        	 * Hides on success so run() can read the floating datum's file and velocity
        	 * afterwards, and shows an error box otherwise.
        	 */
        	public void okay() {
            		if (! isComplete() ) {
                		JOptionPane.showMessageDialog( dialog, getIncompleteReason(),
				"Error", JOptionPane.ERROR_MESSAGE );
            		} else {
                		dialog.setVisible(false);
            		}
        	}
        	public void cancel() {
            		dialog.cancel();
        	}
        	/**
        	 * Validates only elevation and velocity. The first parse failure is reported behind
        	 * the fixed prefix.
        	 */
        	public boolean isComplete() {
            		completeChecked = true;  // base class variable
            		// check depth field
            		try {
               			 getElevation();
                   		// check vel datum field
					getVelocity();
            		} catch (InvalidFieldException ife) {
                		String msg = "Datuming depth field is invlaid \n";
                		incompleteReason =  msg +  ife.getMessage();
                		return false;
            		}
            		return true;
        	}

        	/**
        	 * Trimmed blank text returns -10000.0f, and non-numeric text raises the depth error.
        	 */
        	public float getElevation() throws InvalidFieldException {
			 float val;
                	 String text = depthField.getText().trim();
			 if(text == null || text.equals(""))  {
                              return -10000.0f;
                     	 }

                	 val = 0.0f;
                	 try {
                    		val = Float.valueOf(text).floatValue();
                	 } catch (NumberFormatException nfe) {
                			throw new InvalidFieldException ( 
			    			"Depth must be a decimal number." );
                		}
                        return val;
        	}
        	/**
        	 * Trims before the blank test, so whitespace-only input gives -10000.0f rather than an
        	 * error.
        	 */
        	public float getVelocity() throws InvalidFieldException {
			 float val;
                	 String text = replacementVelocity.getText().trim();
			 if(text == null || text.equals(""))  {
                              return -10000.0f;
                     	 }

                	 val = 0.0f;
                	 try {
                    		val = Float.valueOf(text).floatValue();
                	 } catch (NumberFormatException nfe) {
                			throw new InvalidFieldException ( 
			    			"Velocity must be a decimal number." );
                		}
                        return val;
        	}
                /**
                 * Returns the floating datum file name as it stands; run() passes it on as
                 * datumNameFinal.
                 */
                public String getDatumFileName(){
			return inputFilePanel.getFileName();
		}
	}
    }
}
