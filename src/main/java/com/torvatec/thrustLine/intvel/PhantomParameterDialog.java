/*
 * Modal dialog that gathers the parameters for building phantom lines in one of six modes and
 * returns them through public fields. Picking a mode radio button runs a handler that enables,
 * relabels and greys the numeric fields that mode uses. The line-velocity checkbox then toggles
 * some of those fields again, depending on the mode. Apply zeroes the outputs and validates them
 * with isComplete; on success it copies them into static fields, records the mode, sets isOK and
 * hides the dialog, while Close only clears isOK and hides. The static copies and the remembered
 * mode prefill the next instance.
 */
package com.torvatec.thrustLine.intvel;

import com.torvatec.gui.util.Field;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Because the dialog is modal, a setVisible(true) call blocks until apply or close hides it; after
 * that, isOK and the public values can be read.
 */
public class PhantomParameterDialog extends JDialog {
    private Frame frame;
    /**
     * Message that apply shows when isComplete fails. isComplete sets it before each parse or
     * check, so it names the field whose parse or check failed.
     */
    private String incompleteReason;
    /**
     * Zero versus nonzero only chooses the wording of vgBtn and the checkbox in vg mode.
     */
    private int segyType;
    /**
     * A value of -1 removes three modes in the constructor; it is not read anywhere else.
     */
    private int iLayer;
    private JRadioButton interpolateBtn;
    private JRadioButton topdownBtn;
    private JRadioButton bottomupBtn;
    private JRadioButton constantBtn;
    private JRadioButton gradientBtn;
    private JRadioButton vgBtn;
    private JCheckBox lineBox;
    private Field nLineField;
    private Field depthIntervalField;
    private Field hGradientField;
    private Field vGradientField;
    private Field topVelocityField;
    private Field bottomVelocityField;  
    /**
     * Outputs written by isComplete and zeroed by apply before each validation. Fields the chosen
     * mode does not read stay 0, and the values are meaningful only when isOK is true.
     */
    public int nLine;
    public float depthInterval;
    public float hGradient;
    public float vGradient;
    public float topVelocity;
    public float bottomVelocity;
    /**
     * Mode code from getTypeValue: 1, 2, 3, 4, 5 or 16.
     */
    public int type;    
    public boolean isOK;
    /**
     * Checkbox state captured at validation time.
     */
    public boolean applyLineVelocity;
    
    /**
     * Shared by all instances and holding the last accepted values. The constructor prefills a
     * field only when its value is positive, so zero or negative values are never restored.
     */
    public static int nLine0;
    public static float depthInterval0;
    public static float hGradient0;
    public static float vGradient0;
    public static float topVelocity0;
    public static float bottomVelocity0;
    /**
     * Mode code from the last successful apply, starting at 1 (interpolate). It is only set from a
     * type that passed isComplete, which excludes 0, so it always matches one branch of the
     * constructor's click chain.
     */
    private static int previousSelect = 1;
	
	public PhantomParameterDialog(Frame frame, int segyType, int iLayer) { 	
		super(frame, true);
		setTitle("Build Phantom");
		this.frame = frame;
		this.segyType = segyType;
		this.iLayer = iLayer;
		// init must run before the clicks below, because it creates the buttons and attaches the
		// listeners that doClick fires.
		init();
		// doClick both selects the button and fires its listener, so enabling and labels match the
		// restored mode. The handlers also uncheck the line-velocity box, so that choice is never
		// restored.
		if(previousSelect == 1)
		    interpolateBtn.doClick();
		else if(previousSelect == 2)
		    topdownBtn.doClick();
		else if(previousSelect == 3)		
		    bottomupBtn.doClick();
		else if(previousSelect == 4)
		    constantBtn.doClick();
		else if(previousSelect == 5)
		    gradientBtn.doClick();
		else if(previousSelect == 16)
		    vgBtn.doClick();
		
		// Prefill runs after the mode click. The handlers change only labels, colours and
		// enabling, never text, so the restored text survives. A stored vGradient0 of -0.5, for
		// example, fails the > 0 test and is not written.
		if(nLine0 > 0) nLineField.setText(""+nLine0);
		if(depthInterval0 > 0)
            depthIntervalField.setText(""+depthInterval0);
		if(hGradient0 > 0)
		    hGradientField.setText(""+hGradient0);
		if(vGradient0 > 0)
		    vGradientField.setText(""+vGradient0);
		if(topVelocity0 > 0) 
		    topVelocityField.setText(""+topVelocity0);
		if(bottomVelocity0 > 0)
		    bottomVelocityField.setText(""+bottomVelocity0);
		// With iLayer -1, the interpolate, bottom-up and vg modes are disabled. If the remembered
		// mode was one of them, top-down is clicked after it: previousSelect 3 clicks bottomupBtn
		// first and then topdownBtn, so the top-down field setup is the one left in place.
		if(iLayer == -1) {
		    interpolateBtn.setEnabled(false);
		    bottomupBtn.setEnabled(false);
		    vgBtn.setEnabled(false);
		    if(previousSelect == 1 || previousSelect == 3 || previousSelect == 16) {
					topdownBtn.doClick();
			}
		}
	}
	
	/**
	 * Builds a single-column GridBagLayout with one component per row and wires every listener.
	 * The handlers and isComplete use the components assigned here, so this must run first.
	 */
	private void init() {
		Container contentPane = getContentPane();
        GridBagLayout layout = new GridBagLayout();		   	    		
	    GridBagConstraints c = new GridBagConstraints();		
	    contentPane.setLayout(layout);
		// row is incremented before each use, so the first component sits in row 1; only the
		// relative order of the rows matters.
		int row = 0;
	    
// Type	    
		interpolateBtn = new JRadioButton("Interpolate Between Top-Bottom Layers"); 
		// The same constraints object is reused for every component. GridBagLayout.setConstraints
		// stores a copy, so later edits to c do not move components already added.
		c.gridx = 0;
		++row;
	    c.gridy = row;
		c.weightx = 0.0D;
		c.weighty = 0.0D;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(interpolateBtn, c);
		contentPane.add(interpolateBtn);
        topdownBtn = new JRadioButton("Top Layer Down"); 
    	c.gridx = 0;
    	++row;
        c.gridy = row;
    	c.weightx = 0.0D;
    	c.weighty = 0.0D;
    	c.fill = GridBagConstraints.NONE;
    	c.anchor = GridBagConstraints.WEST;
    	c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(topdownBtn, c);
    	contentPane.add(topdownBtn);
        bottomupBtn = new JRadioButton("Bottom Layer Up"); 
    	c.gridx = 0;
    	++row;
        c.gridy = row;
    	c.weightx = 0.0D;
    	c.weighty = 0.0D;
    	c.fill = GridBagConstraints.NONE;
    	c.anchor = GridBagConstraints.WEST;
    	c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(bottomupBtn, c);
    	contentPane.add(bottomupBtn);
        // Only the label depends on segyType; either way the button yields type code 16.
        if(segyType == 0)        
            vgBtn = new JRadioButton("Bottom Layer Velocity Up-Down");
        else
            vgBtn = new JRadioButton("Top Layer Velocity - Bottom Layer Gradient");
    	c.gridx = 0;
    	++row;
        c.gridy = row;
    	c.weightx = 0.0D;
    	c.weighty = 0.0D;
    	c.fill = GridBagConstraints.NONE;
    	c.anchor = GridBagConstraints.WEST;
    	c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(vgBtn, c);
    	contentPane.add(vgBtn);   	
        constantBtn = new JRadioButton("Constant Velocity"); 
    	c.gridx = 0;
    	++row;
        c.gridy = row;
    	c.weightx = 0.0D;
    	c.weighty = 0.0D;
    	c.fill = GridBagConstraints.NONE;
    	c.anchor = GridBagConstraints.WEST;
    	c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(constantBtn, c);
    	contentPane.add(constantBtn);
        gradientBtn = new JRadioButton("Constant Gradient"); 
    	c.gridx = 0;
    	++row;
        c.gridy = row;
    	c.weightx = 0.0D;
    	c.weighty = 0.0D;
    	c.fill = GridBagConstraints.NONE;
    	c.anchor = GridBagConstraints.WEST;
    	c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(gradientBtn, c);
    	contentPane.add(gradientBtn);     	    	    	    	
        // Selecting one button deselects the others, so getTypeValue finds at most one selected.
        ButtonGroup g = new ButtonGroup();        
        g.add(interpolateBtn);
		g.add(topdownBtn);
		g.add(bottomupBtn);		
		g.add(constantBtn);
		g.add(gradientBtn);
		g.add(vgBtn);
		// Kept outside the button group; its listener reacts to whichever mode is current.
		lineBox = new JCheckBox ("Using Line Velocity Picked From SEGY");
        c.gridx = 0;
    	++row;
        c.gridy = row;
    	c.weightx = 0.0D;
    	c.weighty = 0.0D;
    	c.fill = GridBagConstraints.NONE;
    	c.anchor = GridBagConstraints.WEST;
    	c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(lineBox, c);
    	contentPane.add(lineBox);


// Action		
        ActionListener l;
		// Each mode handler sets all six numeric fields and the checkbox, so the resulting state
		// never depends on the previous mode.
		l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				interpolateOn();
            }
        };
		interpolateBtn.addActionListener(l);	
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				// Top-down and bottom-up share one handler; only the depth-field label differs.
				moveDepthOn("Layer Move Down Interval ");
            }
        };
		topdownBtn.addActionListener(l);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				moveDepthOn("Layer Move Up Interval ");
            }
        };
		bottomupBtn.addActionListener(l);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				constantOn();
            }
        };
		constantBtn.addActionListener(l);	
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				gradientOn();
            }
        };
		gradientBtn.addActionListener(l);						
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				vgOn();
            }
        };
		vgBtn.addActionListener(l);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				lineBoxOn();
            }
        };
		lineBox.addActionListener(l);
		
// Layer Number										
		nLineField = new Field(1, "Number Of Lines ");
		nLineField.setColumns(6);		  					
	    c.gridx = 0;
    	++row;
        c.gridy = row;
	    c.weightx = 0.0D;
	    c.weighty = 0.0D;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.EAST;
	    c.insets = new Insets(10, 10, 0, 10);
	    layout.setConstraints(nLineField, c);
	    contentPane.add(nLineField);
	    
// Depth Interval										
	    depthIntervalField = new Field(1, "Depth Interval ");
	    depthIntervalField.setColumns(6);		  					
		c.gridx = 0;
		++row;
        c.gridy = row;
		c.weightx = 0.0D;
		c.weighty = 0.0D;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(depthIntervalField, c);
		contentPane.add(depthIntervalField);	    
	    
// Top Layer Velocity 										
        topVelocityField = new Field(1, "Top Layer Velocity * ");
        topVelocityField.setColumns(6);		  					
	    c.gridx = 0;
    	++row;
        c.gridy = row;
	    c.weightx = 0.0D;
	    c.weighty = 0.0D;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.EAST;	    	 
	    c.insets = new Insets(10, 10, 0, 10);    	
	    layout.setConstraints(topVelocityField, c);
	    contentPane.add(topVelocityField);
        
// Bottom Layer Velocity 										
        bottomVelocityField = new Field(1, "Bottom Layer Velocity * ");
        bottomVelocityField.setColumns(6);		  					
	    c.gridx = 0;
    	++row;
        c.gridy = row;
	    c.weightx = 0.0D;
	    c.weighty = 0.0D;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.EAST;	    	 
	    c.insets = new Insets(10, 10, 0, 10);    	
	    layout.setConstraints(bottomVelocityField, c);
	    contentPane.add(bottomVelocityField);
	    
// Vertical Gradient										
      vGradientField = new Field(1, "Vertical Gradient * ");
      vGradientField.setColumns(6);		  					
	    c.gridx = 0;
    	++row;
        c.gridy = row;
	    c.weightx = 0.0D;
	    c.weighty = 0.0D;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.EAST;	    	 
	    c.insets = new Insets(10, 10, 0, 10);    	
	    layout.setConstraints(vGradientField, c);
	    contentPane.add(vGradientField);
	    
// Horizon Gradient										
      hGradientField = new Field(1, "Horizon Gradient * ");
      hGradientField.setColumns(6);		  					
	    c.gridx = 0;
    	++row;
        c.gridy = row;
	    c.weightx = 0.0D;
	    c.weighty = 0.0D;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.EAST;	    	 
	    c.insets = new Insets(10, 10, 0, 10);    	
	    layout.setConstraints(hGradientField, c);
	    contentPane.add(hGradientField);	        
        
// Run Panel		
		RunPanel runner = new RunPanel();    	
	    c.gridx = 0;
    	++row;
        c.gridy = row;
	    c.weightx = 0.0D;
	    c.weighty = 0.0D;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.CENTER;
	    c.insets = new Insets(20, 0, 10, 0);
	    layout.setConstraints(runner, c);
	    contentPane.add(runner);
	    
	    l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        };
		runner.getRunButton().addActionListener(l);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        };
		runner.getCloseButton().addActionListener(l);
	}

	/**
	 * Interpolate mode takes the number of lines plus an optional top/bottom velocity pair.
	 * Disabled fields get light-grey text on a light-grey background, which hides their text
	 * without clearing it, so the text can reappear in a later mode.
	 */
	private void interpolateOn() {
        nLineField.setEnabled(true);
        nLineField.setLabel("Number Of Phantom Lines ");
        nLineField.setBackground(Color.white);
        nLineField.setForeground(Color.black);
        depthIntervalField.setEnabled(false);
        depthIntervalField.setLabel(" ");
        depthIntervalField.setBackground(Color.lightGray);
        depthIntervalField.setForeground(Color.lightGray);        
        topVelocityField.setEnabled(true);
        topVelocityField.setLabel("Top Layer Velocity ** ");
        topVelocityField.setBackground(Color.white);
        topVelocityField.setForeground(Color.black);
        bottomVelocityField.setEnabled(true);
        bottomVelocityField.setLabel("Bottom Layer Velocity ** ");
        bottomVelocityField.setBackground(Color.white);
        bottomVelocityField.setForeground(Color.black);
        vGradientField.setEnabled(false);
        vGradientField.setLabel(" ");
        vGradientField.setBackground(Color.lightGray);
        vGradientField.setForeground(Color.lightGray);       
        hGradientField.setEnabled(false);
        hGradientField.setLabel(" ");
        hGradientField.setBackground(Color.lightGray);
        hGradientField.setForeground(Color.lightGray);                
        // setSelected does not fire the checkbox's ActionListener. Unchecking here quietly drops
        // whatever lineBoxOn had toggled for the previous mode.
        lineBox.setSelected(false);
        lineBox.setEnabled(true);
        lineBox.setText("Using Line Velocity Picked From SEGY");      
    }

    /**
     * Only the depth interval is editable, labelled with msg.
     */
    private void moveDepthOn(String msg) {
        nLineField.setEnabled(false);
        nLineField.setLabel("  ");
        nLineField.setBackground(Color.lightGray);
        nLineField.setForeground(Color.lightGray);
        depthIntervalField.setEnabled(true);
        depthIntervalField.setLabel(msg);
        depthIntervalField.setBackground(Color.white);
        depthIntervalField.setForeground(Color.black);        
        topVelocityField.setEnabled(false);
        topVelocityField.setLabel("  ");
        topVelocityField.setBackground(Color.lightGray);
        topVelocityField.setForeground(Color.lightGray);
        bottomVelocityField.setEnabled(false);
        bottomVelocityField.setLabel("  ");
        bottomVelocityField.setBackground(Color.lightGray);
        bottomVelocityField.setForeground(Color.lightGray);
        vGradientField.setEnabled(false);
        vGradientField.setLabel(" ");
        vGradientField.setBackground(Color.lightGray);
        vGradientField.setForeground(Color.lightGray);       
        hGradientField.setEnabled(false);
        hGradientField.setLabel(" ");
        hGradientField.setBackground(Color.lightGray);
        hGradientField.setForeground(Color.lightGray);              
        lineBox.setSelected(false);
        lineBox.setEnabled(true);        
        lineBox.setText("Using Line Velocity Picked From SEGY");
    }

    /**
     * A single fill velocity is read from topVelocityField under a new label; isComplete requires
     * it to be positive.
     */
    private void constantOn() {
        nLineField.setEnabled(false);
        nLineField.setLabel("  ");
        nLineField.setBackground(Color.lightGray);
        nLineField.setForeground(Color.lightGray);
        depthIntervalField.setEnabled(false);
        depthIntervalField.setLabel(" ");
        depthIntervalField.setBackground(Color.lightGray);
        depthIntervalField.setForeground(Color.lightGray);        
        topVelocityField.setEnabled(true);
        topVelocityField.setLabel("Fill In Velocity ");
        topVelocityField.setBackground(Color.white);
        topVelocityField.setForeground(Color.black);
        bottomVelocityField.setEnabled(false);
        bottomVelocityField.setLabel("  ");
        bottomVelocityField.setBackground(Color.lightGray);
        bottomVelocityField.setForeground(Color.lightGray);
        vGradientField.setEnabled(false);
        vGradientField.setLabel(" ");
        vGradientField.setBackground(Color.lightGray);
        vGradientField.setForeground(Color.lightGray);       
        hGradientField.setEnabled(false);
        hGradientField.setLabel(" ");
        hGradientField.setBackground(Color.lightGray);
        hGradientField.setForeground(Color.lightGray);                
        lineBox.setSelected(false);
        lineBox.setEnabled(false);  // Never have line velocity.
    }

	/**
	 * The top field holds the minimum velocity, the bottom field an optional maximum, and both
	 * gradient fields are editable.
	 */
	private void gradientOn() {	    
        nLineField.setEnabled(false);
        nLineField.setLabel(" ");
        nLineField.setBackground(Color.lightGray);
        nLineField.setForeground(Color.lightGray);
        depthIntervalField.setEnabled(false);
        depthIntervalField.setLabel(" ");
        depthIntervalField.setBackground(Color.lightGray);
        depthIntervalField.setForeground(Color.lightGray);        
        topVelocityField.setEnabled(true);
        topVelocityField.setLabel("Minimum Velocity ");
        topVelocityField.setBackground(Color.white);
        topVelocityField.setForeground(Color.black);
        bottomVelocityField.setEnabled(true);        
        bottomVelocityField.setLabel("Maximum Velocity * ");
        bottomVelocityField.setBackground(Color.white);
        bottomVelocityField.setForeground(Color.black);
        vGradientField.setEnabled(true);
        vGradientField.setLabel("Vertical Gradient ** ");
        vGradientField.setBackground(Color.white);
        vGradientField.setForeground(Color.black);     
        hGradientField.setEnabled(true);
        hGradientField.setLabel("Horizon Gradient ** ");
        hGradientField.setBackground(Color.white);
        hGradientField.setForeground(Color.black);    
        lineBox.setSelected(false);
        lineBox.setEnabled(false);  // Never use line velocity  
	}

	/**
	 * No numeric field is editable here; only the checkbox remains, and isComplete accepts this
	 * mode without reading any field.
	 */
	private void vgOn() {	
        nLineField.setEnabled(false);
        nLineField.setLabel("  ");
        nLineField.setBackground(Color.lightGray);
        nLineField.setForeground(Color.lightGray);
        depthIntervalField.setEnabled(false);
        depthIntervalField.setLabel(" ");
        depthIntervalField.setBackground(Color.lightGray);
        depthIntervalField.setForeground(Color.lightGray);        
        topVelocityField.setEnabled(false);
        topVelocityField.setLabel(" ");
        topVelocityField.setBackground(Color.lightGray);
        topVelocityField.setForeground(Color.lightGray);
        bottomVelocityField.setEnabled(false);
        bottomVelocityField.setLabel("  ");
        bottomVelocityField.setBackground(Color.lightGray);
        bottomVelocityField.setForeground(Color.lightGray);
        vGradientField.setEnabled(false);
        vGradientField.setLabel(" ");
        vGradientField.setBackground(Color.lightGray);
        vGradientField.setForeground(Color.lightGray);       
        hGradientField.setEnabled(false);
        hGradientField.setLabel(" ");
        hGradientField.setBackground(Color.lightGray);
        hGradientField.setForeground(Color.lightGray);         
        lineBox.setSelected(false);
        lineBox.setEnabled(true);  
        if(segyType == 0)
            lineBox.setText("Using Line Velocity Picked From SEGY");
        else
            lineBox.setText("Using Top Line Velocity Picked From SEGY");
     }

	/**
	 * Checked disables the fields that the line velocity replaces, and unchecked re-enables them.
	 * Type 1 toggles the velocity pair, types 2 and 3 the depth interval, and type 5 both
	 * gradients plus the top field's label. Types 4 and 16 change nothing here.
	 */
	private void lineBoxOn() {
		boolean selected = lineBox.isSelected();
		// Reads the mode from the radio buttons at click time rather than from the public type
		// field, which is only set during validation.
		int type = getTypeValue();
		if(selected) {
			if(type == 1) {
		        topVelocityField.setEnabled(false);
		        topVelocityField.setBackground(Color.lightGray);
		        topVelocityField.setForeground(Color.lightGray);
		        bottomVelocityField.setEnabled(false);
		        bottomVelocityField.setBackground(Color.lightGray);
		        bottomVelocityField.setForeground(Color.lightGray);	
			}	
			else if(type == 2 ||
					type == 3) {
		        depthIntervalField.setEnabled(false);
		        depthIntervalField.setBackground(Color.lightGray);
		        depthIntervalField.setForeground(Color.lightGray);		
			}
			else if(type == 5) {
			    vGradientField.setEnabled(false);
                vGradientField.setBackground(Color.lightGray);
                vGradientField.setForeground(Color.lightGray);
                hGradientField.setEnabled(false);
                hGradientField.setBackground(Color.lightGray);
                hGradientField.setForeground(Color.lightGray);
                     
                topVelocityField.setLabel("Top Line Velocity ");
			}					
		}
		else {
			if(type == 1) {	        
		        topVelocityField.setEnabled(true);
		        topVelocityField.setBackground(Color.white);
		        topVelocityField.setForeground(Color.black);
		        bottomVelocityField.setEnabled(true);
		        bottomVelocityField.setBackground(Color.white);
		        bottomVelocityField.setForeground(Color.black);		
			}	
			else if(type == 2 ||
					type == 3) {
		        depthIntervalField.setEnabled(true);
		        depthIntervalField.setBackground(Color.white);
		        depthIntervalField.setForeground(Color.black);		
			} 
			else if(type == 5) {                
                vGradientField.setEnabled(true);
                vGradientField.setBackground(Color.white);
                vGradientField.setForeground(Color.black);
                hGradientField.setEnabled(true);
                hGradientField.setBackground(Color.white);
                hGradientField.setForeground(Color.black);
                topVelocityField.setLabel("Minimum Velocity ");
                     
            }
		}
	}
	
	/**
	 * Null or blank text reads as 0, meaning not given. Other text goes to Float.parseFloat, which
	 * throws NumberFormatException for text such as "12a"; callers turn that into a false from
	 * isComplete with incompleteReason already naming the field.
	 */
	private float getData(Field field) throws Exception {
		String s = field.getText();
		if(s == null || s.trim().length() <= 0) return 0;
		return Float.parseFloat(s);
	}					  		  	  		  	      	
    
    // Type codes: 1 interpolate, 2 top down, 3 bottom up, 4 constant, 5 gradient, 16 velocity-gradient.
    private int getTypeValue() {
        // Stays 0 when no button is selected, which isComplete reports as "Wrong type.".
        int val = 0;                
        if(interpolateBtn.isSelected()) 
            val = 1;
        else if(topdownBtn.isSelected()) 
            val = 2;
        else if(bottomupBtn.isSelected()) 
            val = 3;
        else if(constantBtn.isSelected()) 
            val = 4;
        else if(gradientBtn.isSelected()) 
            val = 5;
        else if(vgBtn.isSelected()) 
            val = 16;
        return val; 
    } 	

	/**
	 * Validates only the fields the current mode uses and stores them in the public outputs; on
	 * failure it returns false with incompleteReason set. Outputs a mode does not read keep the
	 * zeros apply wrote beforehand.
	 */
	private boolean isComplete() {			
		applyLineVelocity = lineBox.isSelected();						
		type = getTypeValue();
		if(type == 1) {    //interpolate
		    try {
		        // Set before any parse, so an exception in getData leaves this message in place.
		        incompleteReason = "Number Of Phantom Lines is not valid.";
        		if(nLineField.getText() == null ||
        	           nLineField.getText().trim().length() == 0)
        			    return false;
        		// The cast truncates toward zero: "3.9" gives 3. Zero is accepted; only a negative
        		// count fails.
        		nLine = (int)getData(nLineField);
        		if(nLine < 0) return false; 
        			           			
        		// With line velocity, the velocity fields are not read and both velocities stay 0.
        		if(applyLineVelocity) {  
                    return true;
                }
        		else {
        		    // Each reason is set just before its parse, so a bad bottom value such as
        		    // "abc" reports the bottom field.
        		    incompleteReason = "Top Layer Velocity is not valid.";
        		    topVelocity = getData(topVelocityField);
        		    incompleteReason = "Bottom Layer Velocity is not valid.";
        		    bottomVelocity = getData(bottomVelocityField);
        		    // The bottom value is checked first while its message is still current; the
        		    // top check then resets the message to its own.
        		    if(bottomVelocity < 0) return false;
        		    if(topVelocity < 0) {
        		        incompleteReason = "Top Layer Velocity is not valid.";
        		        return false;
        		    }
        		    // Both blank (both 0) or both positive pass. For example, top 1500 with bottom
        		    // blank gives 1500 and 0 and fails.
        		    if((topVelocity == 0 && bottomVelocity > 0) ||
        		       (topVelocity > 0 && bottomVelocity == 0)) {
        		        incompleteReason = "Both velocity must be selected or not selected";
            		    return false;
                    }
        		    return true;
        		}               
	    	}
            catch(Exception e) {return false;}
		}	    	
		
		else if(type == 2) {  // layer move down
		    // Without line velocity, the interval must be strictly positive: a blank field gives 0
		    // and fails with this message.
		    if(!applyLineVelocity) {
				incompleteReason = "Layer Move Down Interval is not valid.";
		        try {depthInterval = getData(depthIntervalField);}
	            catch(Exception e) {return false;}
	            if(depthInterval <= 0) return false;
			}
			else {
			    // With line velocity, the last accepted interval is reused, for example 150 from
			    // an earlier apply. With none stored it is 200. depthInterval0 changes only on a
			    // successful apply.
			    if(depthInterval0 > 0)
			        depthInterval = depthInterval0;
				else
				    depthInterval = 200; // Default.
			}
		}
		else if(type == 3) {  // layer move up
			if(!applyLineVelocity) {
				incompleteReason = "Layer Move Up Interval is not valid.";
		        try {depthInterval = getData(depthIntervalField);}
	            catch(Exception e) {return false;}
	            if(depthInterval <= 0) return false;
			}
			else {
			    if(depthInterval0 > 0)
			        depthInterval = depthInterval0;
				else
				    depthInterval = 200; // Default.
			}
		}
		
		else if(type == 4) { // Constant
			// A blank field gives 0, which fails the positivity check below.
			incompleteReason = "Fill In Velocity is not valid.";
    		try {topVelocity = getData(topVelocityField);}
	    	catch(Exception e) {return false;}
	    	if(topVelocity <= 0) return false;
		}
		
		else if(type == 5) {  // Gradient
		    // All four fields are parsed whether or not the line velocity is used. Disabled
		    // gradient fields therefore still need numeric or blank text.
		    try {
		        if(applyLineVelocity)
		            incompleteReason = "Top Line Velocity is not valid.";
		        else
		            incompleteReason = "Minimum Velocity is not valid.";
			    topVelocity = getData(topVelocityField);
			    
			    incompleteReason = "Maximum Velocity is not valid.";
			    bottomVelocity = getData(bottomVelocityField);
			    
			    incompleteReason = "Vertical Gradient is not valid.";
			    vGradient = getData(vGradientField);
			    
			    incompleteReason = "Horizon Gradient is not valid.";
			    hGradient = getData(hGradientField);
	    	}
            catch(Exception e) {return false;}
            
		    // A blank or non-positive minimum fails, and the message matches the label lineBoxOn
		    // gave the field.
		    if(topVelocity <= 0) {	 // Must have top velocity    
		        if(applyLineVelocity)
		            incompleteReason = "Top Line Velocity is not valid.";
		        else
		            incompleteReason = "Minimum Velocity is not valid.";                
		        return false;
            }
		    // For example, top 2000 with bottom 1800 fails, while bottom blank (0) passes as no
		    // maximum.
		    if(bottomVelocity > 0 && bottomVelocity <= topVelocity) { // A given maximum must exceed the minimum.
		        incompleteReason = "Maximum Velocity is not valid.";
		        return false;
            }
		    // With line velocity, the empty statement skips the gradient requirement. Otherwise at
		    // least one gradient must be nonzero, and negatives pass: vGradient -0.3 with
		    // hGradient blank is accepted.
		    if(applyLineVelocity);
		    else if(vGradient == 0 && hGradient == 0) {
		        incompleteReason = "Gradient must be selected";
			    return false;  // One gradient must be provided.
            }
		}
		
		else if(type == 16) { // vgradient.
			// No field is read, so every numeric output stays at apply's zeros.
			return true;
		}
		
		else {
			// Reached only when no mode button is selected.
			incompleteReason = "Wrong type.";		    
	    	return false;
		}
		// Types 2 through 5 end here after passing their checks.
		return true;
	}	

	/**
	 * Holds Apply and Close side by side; init attaches their listeners through the getters.
	 */
	class RunPanel extends JPanel {
		private JButton runButton;
    	private JButton closeButton;
    	public RunPanel() {		
    		GridBagLayout layout = new GridBagLayout();
    		GridBagConstraints c = new GridBagConstraints();
    		setLayout(layout);	    	
	    	runButton = new JButton("Apply");
	    	c.gridx = 0;
	    	c.gridy = 0;
	    	c.weightx = 0.0D;
	    	c.weighty = 0.0D;
	    	c.fill = GridBagConstraints.NONE;
	    	c.anchor = GridBagConstraints.EAST;
	    	c.insets = new Insets(0, 0, 0, 0);
	    	layout.setConstraints(runButton, c);
	    	add(runButton);
	    	closeButton = new JButton("Close");
	    	c.gridx = 1;
	    	c.gridy = 0;
	    	c.weightx = 0.0D;
	    	c.weighty = 0.0D;
	    	c.fill = GridBagConstraints.NONE;
	    	c.anchor = GridBagConstraints.WEST;
	    	c.insets = new Insets(0, 10, 0, 0);
	    	layout.setConstraints(closeButton, c);
	    	add(closeButton);	    						      
	    }
	    public JButton getCloseButton() {return closeButton;}
	    public JButton getRunButton() {return runButton;}	    
    }

	private void apply() {
		// Zeroing first keeps values from a failed attempt or from another mode out of the outputs
		// of this validation.
		nLine = 0;
	    depthInterval = 0;
	    hGradient = 0;
	    vGradient = 0;
		topVelocity = 0;
		bottomVelocity = 0;		
		// On failure the dialog stays open for correction, and isOK and the static copies are left
		// as they were.
		if(!isComplete()) {
			JOptionPane.showMessageDialog(this, incompleteReason, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Every value is stored, including zeros for fields this mode ignored. After a
		// constant-mode apply, for example, nLine0 becomes 0, and the next dialog does not prefill
		// the line count.
		nLine0 = nLine;	
		depthInterval0 = depthInterval;	
		hGradient0 = hGradient;
		vGradient0 = vGradient;
		topVelocity0 = topVelocity;
		bottomVelocity0 = bottomVelocity;
		previousSelect = type;
		// Set before hiding, because hiding is what returns control to the code waiting on the
		// modal dialog.
		isOK = true;
		setVisible(false);              
	}

	/**
	 * Leaves the public values and static copies untouched; callers tell the outcomes apart by
	 * isOK.
	 */
	public void close() {
		isOK = false;
		setVisible(false);
	}
}
