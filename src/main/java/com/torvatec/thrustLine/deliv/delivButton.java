/*
 * Builds the DELIV toolbar as a left-aligned flow of controls, created in the constructor in the
 * same order they appear on screen. The controls are fit, zoom and save buttons; a block of trace
 * display controls; ten toggle buttons that pick a processing step; and a transparency slider. The
 * step toggles share one ButtonGroup, so at most one of them is selected, and getDelivButton maps
 * delivApp step constants to them. Within this class, the trace display controls start disabled
 * and are switched only through the two setters.
 */
package com.torvatec.thrustLine.deliv;

import com.torvatec.gui.util.IconButton;
import com.torvatec.util.Preferences;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * The buttons on the frame of DELIV application.
 *
 */
public class delivButton extends JPanel {
	/**
	 * Public, and enabled from construction on, unlike the trace display controls below.
	 */
	public IconButton fitButton;
	public IconButton zoomInButton;
	public IconButton zoomOutButton;
	
	/**
	 * Trace display controls. All of them start disabled and are switched by setTraceEnabled and
	 * setZoomButtonEnabled.
	 */
	protected JButton controlButton;
	protected JButton ampupButton;
	protected JButton ampdownButton;
	protected JButton zoomInzButton;
	protected JButton zoomOutzButton;
	protected JButton zoomInhButton;	
	protected JButton zoomOuthButton;	
	/**
	 * These two are text fields, not buttons. They hold the AGC and phase rotation entries.
	 */
	protected JTextField agcButton;
	protected JTextField phaseButton;
	
	// DELIV buttons.
	private JToggleButton statsBtn;    
	private JToggleButton viewmBtn;
	private JToggleButton rmsvelBtn;
	private JToggleButton pstmBtn;   
	private JToggleButton demigBtn;   
	private JToggleButton intvelBtn;  
	private JToggleButton postdmBtn;     
	private JToggleButton psdmBtn;     
	private JToggleButton historyBtn;
	private JToggleButton geomBtn;
	
	/**
	 * Starts disabled, and nothing in this class enables it.
	 */
	public JButton saveBtn;
	/**
	 * Transparency slider from 0 to 255, starting at 125. It starts disabled, and setTraceEnabled
	 * can turn it off but never on.
	 */
	public JSlider slider;
	
	public delivButton() {
		init();
	}
	
	private void init() {
		// Zero margins let the labels of the step toggles fill their buttons without padding.
		Insets insets = new Insets(0, 0, 0, 0);
		// One Dimension object is shared as the minimum and preferred size of every square button.
		Dimension dimension = new Dimension(25, 25);
		setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
		// When the icon resource is missing, the button falls back to a text label, so the toolbar
		// still shows something usable without images.
		ImageIcon icon = Preferences.getResourceImageIcon("tomoplus.icon.fit");
		if (icon == null){
			fitButton = new IconButton("Fit 1:1");
		}else {
			fitButton = new IconButton(icon);
		}
		fitButton.setToolTipText("Fit in proportion");
		fitButton.setMinimumSize(dimension);
		fitButton.setPreferredSize(dimension);
		add(fitButton);
		
		icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomIn");
		if (icon == null) {
			zoomInButton = new IconButton("ZoomIn");
		}else {
			zoomInButton = new IconButton(icon);
		}
		zoomInButton.setToolTipText("Zoom In 2X");
		zoomInButton.setMinimumSize(dimension);
		zoomInButton.setPreferredSize(dimension);
		add(zoomInButton);
		
		icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomOut");
		if (icon == null) {
			zoomOutButton = new IconButton("ZoomOut");
		}else {
			zoomOutButton = new IconButton(icon);
		}
		zoomOutButton.setToolTipText("Zoom Out By 1/2");
		zoomOutButton.setMinimumSize(dimension);
		zoomOutButton.setPreferredSize(dimension);
		add(zoomOutButton);
		
		icon = Preferences.getResourceImageIcon("tomoplus.icon.save");
		if (icon == null) {
			saveBtn = new IconButton("Save");
		}else {
			saveBtn = new IconButton(icon);
		}
		// Created disabled, while the fit and zoom buttons added before it are not.
		saveBtn.setEnabled(false);
		saveBtn.setToolTipText("Save Frame to JPEG");
		saveBtn.setMinimumSize(dimension);
		saveBtn.setPreferredSize(dimension);
		add(saveBtn);
		
		JSeparator sep = new JSeparator(SwingConstants.VERTICAL);
		sep.setPreferredSize(new Dimension(5, 20));
		add(sep);
		
		// No null check here, unlike the fit and zoom buttons. If the icon is missing, the button
		// has neither icon nor text and is identified only by its tooltip.
		controlButton = new JButton(Preferences.getResourceImageIcon("tomoplus.icon.segydp"));
		controlButton.setToolTipText("Control Panel");
		controlButton.setPreferredSize(dimension);
		controlButton.setMinimumSize(dimension);
		controlButton.setEnabled(false);
		add(controlButton);
		
		icon = Preferences.getResourceImageIcon("tomoplus.icon.traceincrease");
		// The fallback is a blank button rather than a text label, so without the icon only the
		// tooltip tells the four interval buttons apart.
		if (icon == null) {
			zoomInhButton = new JButton();
		}else {
			zoomInhButton = new JButton(icon);
		}
		zoomInhButton.setToolTipText("Trace Interval Increase");
		zoomInhButton.setMinimumSize(dimension);
		zoomInhButton.setPreferredSize(dimension);
		zoomInhButton.setEnabled(false);
		add(zoomInhButton); 
		
		icon = Preferences.getResourceImageIcon("tomoplus.icon.tracedecrease");
		if (icon == null) {
			zoomOuthButton = new JButton();
		}else {
			zoomOuthButton = new JButton(icon);
		}
		zoomOuthButton.setToolTipText("Trace Interval Decrease");
		zoomOuthButton.setMinimumSize(dimension);
		zoomOuthButton.setPreferredSize(dimension);	
		zoomOuthButton.setEnabled(false);
		add(zoomOuthButton); 
		
		icon = Preferences.getResourceImageIcon("tomoplus.icon.timeincrease");
		if (icon == null) {
			zoomInzButton = new JButton();
		}else {
			zoomInzButton = new JButton(icon);
		}
		zoomInzButton.setToolTipText("Time Interval Increase");
		zoomInzButton.setMinimumSize(dimension);
		zoomInzButton.setPreferredSize(dimension);	
		zoomInzButton.setEnabled(false);
		add(zoomInzButton);
		
		icon = Preferences.getResourceImageIcon("tomoplus.icon.timedecrease");
		if (icon == null) {
			zoomOutzButton = new JButton();
		}else {
			zoomOutzButton = new JButton(icon);
		}
		zoomOutzButton.setToolTipText("Time Interval Decrease");
		zoomOutzButton.setMinimumSize(dimension);
		zoomOutzButton.setPreferredSize(dimension);	
		zoomOutzButton.setEnabled(false);
		add(zoomOutzButton);
		
		// The two amplitude buttons also take their icon with no fallback.
		ampupButton = new JButton(Preferences.getResourceImageIcon("tomoplus.icon.ampup"));
		ampupButton.setToolTipText("Trace Amplitude Increase");	
		ampupButton.setMinimumSize(dimension);
		ampupButton.setPreferredSize(dimension);
		ampupButton.setEnabled(false);
		add(ampupButton);
		
		ampdownButton = new JButton(Preferences.getResourceImageIcon("tomoplus.icon.ampdown"));
		ampdownButton.setToolTipText("Trace Amplitude Decrease");	
		ampdownButton.setMinimumSize(dimension);
		ampdownButton.setPreferredSize(dimension);
		ampdownButton.setEnabled(false);
		add(ampdownButton);
		
		add(new JLabel("Phase Rotation "));
		// Starts at 0.0 and stays disabled until setTraceEnabled(true).
		phaseButton = new JTextField("0.0");
		phaseButton.setPreferredSize(new Dimension(40, 20));		
		phaseButton.setEnabled(false);
		add(phaseButton);
		
		add(new JLabel("AGC "));
		// Starts empty, which, per its tooltip, means AGC is off.
		agcButton = new JTextField("");
		agcButton.setToolTipText("Turn off AGC with empty");	
		agcButton.setPreferredSize(new Dimension(40, 20));
		agcButton.setEnabled(false);
		add(agcButton);
		
		sep = new JSeparator(SwingConstants.VERTICAL);
		sep.setPreferredSize(new Dimension(5, 20));
		add(sep);
		
		// Toggles are added in this on-screen order, which differs from the order the fields are
		// declared in.
		geomBtn = new JToggleButton(" GEOM "); 
		geomBtn.setToolTipText("Geometry Line Traverse"); 
		geomBtn.setMargin(insets);
		add(geomBtn);
		
		viewmBtn = new JToggleButton(" VIEWM ");    
		viewmBtn.setToolTipText("Tomography Velocity Model"); 
		viewmBtn.setMargin(insets);
		add(viewmBtn);
		
		statsBtn = new JToggleButton(" STATS ");  
		statsBtn.setToolTipText("Tomo Statics");  
		statsBtn.setMargin(insets);
		add(statsBtn);
		
		rmsvelBtn = new JToggleButton(" RMSVEL ");  
		rmsvelBtn.setToolTipText("RMS Velocity Field");  
		rmsvelBtn.setMargin(insets);
		add(rmsvelBtn);
		
		pstmBtn = new JToggleButton(" PSTM ");   
		pstmBtn.setToolTipText("Prestack Time Migration");  
		pstmBtn.setMargin(insets);
		add(pstmBtn);
		
		demigBtn = new JToggleButton(" DEMIG ");   
		demigBtn.setToolTipText("Demigration");  
		demigBtn.setMargin(insets);
		add(demigBtn);
		
		intvelBtn = new JToggleButton(" INTVEL ");   
		intvelBtn.setToolTipText("Interval Velocity Field");  
		intvelBtn.setMargin(insets);
		add(intvelBtn);
		
		postdmBtn = new JToggleButton(" POSTDM "); 
		postdmBtn.setToolTipText("Poststack Depth Migration");  
		postdmBtn.setMargin(insets);
		add(postdmBtn);
		
		psdmBtn = new JToggleButton(" PSDM ");    
		psdmBtn.setToolTipText("Prestack Depth Migration");  
		psdmBtn.setMargin(insets);
		add(psdmBtn);	
		
		historyBtn = new JToggleButton(" HISTORY "); 
		historyBtn.setToolTipText("Analysis History");  
		historyBtn.setMargin(insets);
		add(historyBtn);
		
		// Grouping makes the ten step toggles mutually exclusive: selecting one deselects the
		// previously selected one.
		ButtonGroup group = new ButtonGroup();
		group.add(geomBtn);
		group.add(viewmBtn); 
		group.add(statsBtn); 
		group.add(rmsvelBtn);  
		group.add(pstmBtn);   
		group.add(demigBtn);  
		group.add(intvelBtn); 
		group.add(postdmBtn);   
		group.add(psdmBtn);
		group.add(historyBtn);
		
		slider = new JSlider(0, 255, 125);
		slider.setToolTipText("Transparency");
		slider.setEnabled(false);
		slider.setPreferredSize(new Dimension(100, 20));
		add(slider);
	}
	/**
	 * Get the index'th button.
	 * @param index The buttons order.
	 * @return JToggleButton
	 */
	public JToggleButton getDelivButton(int index) {
		// Java requires switch case labels to be distinct compile-time constants, so each delivApp
		// step value maps to exactly one toggle.
		switch (index) {
		case delivApp.GEOM: 
			return geomBtn;
		case delivApp.VIEWM:
			return viewmBtn;
		case delivApp.STATS:
			return statsBtn;
		case delivApp.RMSVEL:
			return rmsvelBtn;
		case delivApp.PSTM:
			return pstmBtn;
		case delivApp.DEMIG:
			return demigBtn;
		case delivApp.INTVEL:
			return  intvelBtn;
		case delivApp.POSTDM:
			return postdmBtn;
		case delivApp.PSDM:
			return psdmBtn;
		case delivApp.HISTORY:
			return historyBtn;
		}
		// Any index that matches none of the ten constants yields null, so callers must check the
		// result before using it.
		return null;
	}
	
	/**
	 * Covers only the trace and time interval buttons. Fit, zoom in and zoom out are left alone
	 * and stay enabled.
	 */
	public void setZoomButtonEnabled(boolean enable) {
		zoomInzButton.setEnabled(enable);
		zoomOutzButton.setEnabled(enable);
		zoomInhButton.setEnabled(enable);
		zoomOuthButton.setEnabled(enable);
	}
	
	/**
	 * Switches the control panel, amplitude, AGC and phase controls together as one block.
	 */
	public void setTraceEnabled(boolean enable) {
		controlButton.setEnabled(enable);
		ampupButton.setEnabled(enable);
		ampdownButton.setEnabled(enable);		
		agcButton.setEnabled(enable);		
		phaseButton.setEnabled(enable);
		// The slider responds only to a disable request; enabling the trace controls leaves the
		// slider as it was.
		if (enable == false)
			slider.setEnabled(enable);
	}
}
