/*
 * A non-modal dialog for editing how seismic traces are drawn: the wiggle scale, which maximum to
 * use (global, file or trace), the fill style, the trace color and the color map. The constructor
 * copies the color and color-map code from the shared PlotParameters, builds the widgets in init
 * and then loads the current values in setParameters. setParameters must follow init because it
 * writes into those widgets. Apply validates the scale and turns the selections back into numeric
 * codes. Only when a value differs does it store them, save the parameters and notify the
 * registered listener. Close or the window's close box runs cancel, which drops references and
 * disposes the dialog without touching the parameters.
 */
package com.torvatec.thrustLine.intvel;

import com.torvatec.gui.util.Field;
import com.torvatec.util.ActionPanel;

import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;

///////////////////////////////////////////////////////////////////////
//
//	class SegyTracePlotDialog
//
///////////////////////////////////////////////////////////////////////

public class SegyTracePlotDialog extends JDialog{
	
	private Frame frame;
	private PlotParameters parms;
	
	private Field scField;
	
	private JRadioButton maxRBtn1;
	private JRadioButton maxRBtn2;
	private JRadioButton maxRBtn3;
	
	private JRadioButton fillRBtn1;
	private JRadioButton fillRBtn2;
	private JRadioButton fillRBtn3;
	private JRadioButton fillRBtn4;
	
	private JButton colorBtn;
	private JComboBox colorBox;
	
	/**
	 * Pending color and color-map code, which differ from parms until apply copies them back.
	 */
	private Color traceColor;
	private int traceColorMap;
	
	/**
	 * Implemented by the owner to redraw after apply has stored changed parameters.
	 */
	public interface Listener{
		public void updateSegyTracePlot();
	}
	
	private Listener listener;
	
	/**
	 * Only one listener is kept, so a later call replaces the earlier one.
	 */
	public void AddListener(Listener list){
		listener = list;
	}
	
	
	///////////////////////////////////////////
	//
	// Constructor
	//
	///////////////////////////////////////////
	
	public SegyTracePlotDialog(Frame frame,PlotParameters parms){

		// The false argument makes the dialog non-modal, so the owner frame stays usable while it
		// is open.
		super(frame, false);
		setTitle("Trace Plot");

		this.frame = frame;
		this.parms = parms;
		traceColor = parms.traceColor;
		traceColorMap = parms.traceColorMap;
		
		// init must run first because setParameters writes into the widgets it creates.
		init();
		setParameters();
		
		WindowListener wl = new WindowAdapter(){
				public void windowClosing(WindowEvent e){
					cancel();
				}
		};

		addWindowListener(wl);

	}
	
	///////////////////////////////////////////
	//
	// Initialize
	//
	///////////////////////////////////////////
	
	private void init(){
		
		Container contentPane;
		GridBagLayout layout;
		GridBagConstraints c;
		ButtonGroup group;
		JPanel panel;
		JLabel label;
		String colorname[];
		ActionPanel action;
		ActionListener l;
		
		int row;

		contentPane = getContentPane();
		layout = new GridBagLayout();
		c = new GridBagConstraints();
		contentPane.setLayout(layout);

	//	scale
		
		row=0;
		
		scField = new Field("Wiggle Trace Scale","");
		scField.setColumns(5);
		// Every component uses gridx 0. Rows come from the row counter, which advances only on the
		// last component of each row.
		c.gridx=0; c.gridy=row++; c.weightx=0.0; c.weighty=0.0;
		c.fill=GridBagConstraints.NONE;
		c.anchor=GridBagConstraints.WEST;
		c.insets=new Insets(10,10,0,0);
		layout.setConstraints(scField,c);
		contentPane.add(scField);

	//	max

		maxRBtn1 = new JRadioButton("Global Maximum");
		// The three buttons share one cell and sit side by side through left insets of 10, 120 and
		// 220 pixels, not through separate columns.
		c.gridx=0; c.gridy=row; c.weightx=0.0; c.weighty=0.0;
		c.fill=GridBagConstraints.NONE;
		c.anchor=GridBagConstraints.WEST;
		c.insets=new Insets(0,10,0,0);
		layout.setConstraints(maxRBtn1,c);
		contentPane.add(maxRBtn1);
		
		maxRBtn2 = new JRadioButton("File Maximum");
		c.gridx=0; c.gridy=row; c.weightx=0.0; c.weighty=0.0;
		c.fill=GridBagConstraints.NONE;
		c.anchor=GridBagConstraints.WEST;
		c.insets=new Insets(0,120,0,0);
		layout.setConstraints(maxRBtn2,c);
		contentPane.add(maxRBtn2);
		
		maxRBtn3 = new JRadioButton("Trace Maximum");
		c.gridx=0; c.gridy=row++; c.weightx=0.0; c.weighty=0.0;
		c.fill=GridBagConstraints.NONE;
		c.anchor=GridBagConstraints.WEST;
		c.insets=new Insets(0,220,0,0);
		layout.setConstraints(maxRBtn3,c);
		contentPane.add(maxRBtn3);
		
		// Grouping makes the three choices exclusive, and setParameters always selects one of
		// them.
		group = new ButtonGroup();
        group.add(maxRBtn1);
        group.add(maxRBtn2);
        group.add(maxRBtn3);
        
    //	fill type
        
		fillRBtn1 = new JRadioButton("Wiggle Trace");
		c.gridx=0; c.gridy=row; c.weightx=0.0; c.weighty=0.0;
		c.fill=GridBagConstraints.NONE;
		c.anchor=GridBagConstraints.WEST;
		c.insets=new Insets(0,10,0,0);
		layout.setConstraints(fillRBtn1,c);
		contentPane.add(fillRBtn1);
		
		fillRBtn2 = new JRadioButton("Positive Fill");
		c.gridx=0; c.gridy=row; c.weightx=0.0; c.weighty=0.0;
		c.fill=GridBagConstraints.NONE;
		c.anchor=GridBagConstraints.WEST;
		c.insets=new Insets(0,120,0,0);
		layout.setConstraints(fillRBtn2,c);
		contentPane.add(fillRBtn2);
		
		fillRBtn3 = new JRadioButton("Negative Fill");
		c.gridx=0; c.gridy=row; c.weightx=0.0; c.weighty=0.0;
		c.fill=GridBagConstraints.NONE;
		c.anchor=GridBagConstraints.WEST;
		c.insets=new Insets(0,220,0,10);
		layout.setConstraints(fillRBtn3,c);
		contentPane.add(fillRBtn3);
		
		fillRBtn4 = new JRadioButton("Interpolated Density");
		// The fourth option, at inset 320, ends this row, so the counter advances here.
		c.gridx=0; c.gridy=row++; c.weightx=0.0; c.weighty=0.0;
		c.fill=GridBagConstraints.NONE;
		c.anchor=GridBagConstraints.WEST;
		c.insets=new Insets(0,320,0,10);
		layout.setConstraints(fillRBtn4,c);
		contentPane.add(fillRBtn4);
		
		// A separate group lets one maximum choice and one fill choice be selected at the same
		// time.
		group = new ButtonGroup();
        group.add(fillRBtn1);
        group.add(fillRBtn2);
        group.add(fillRBtn3);
        group.add(fillRBtn4);
        
        // The button's text color shows the pending trace color.
        colorBtn = new JButton(" Trace Color ");
		colorBtn.setBorder(new EtchedBorder());
		colorBtn.setFont(new Font(null, Font.PLAIN, 12));
		colorBtn.setFocusPainted(false);

		c.gridx=0; c.gridy=row; c.weightx=0.0; c.weighty=0.0;
		c.fill=GridBagConstraints.NONE;
		c.anchor=GridBagConstraints.WEST;
		c.insets=new Insets(5,10,0,0);
		layout.setConstraints(colorBtn,c);
		contentPane.add(colorBtn);
		
		l = new ActionListener(){
			public void actionPerformed(ActionEvent e){
				setColor();
			}
		};
		colorBtn.addActionListener(l);
		
		panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		// The color-map panel shares the button's row at inset 120, and the counter advances here
		// to end that row.
		c.gridx=0; c.gridy=row++; c.weightx=0.0; c.weighty=0.0;
		c.fill=GridBagConstraints.NONE;
		c.anchor=GridBagConstraints.WEST;
		c.insets=new Insets(5,120,0,0);
		layout.setConstraints(panel,c);
		contentPane.add(panel);
		
		label = new JLabel("Color Map");
		panel.add(label);
		
		// The display order differs from the numeric codes. setParameters and apply translate
		// between index and code; for example, index 0 is code 2 and index 2 is code 0.
		colorname = new String[]{ "Rainbow BP","Rainbow BR","Rainbow PR","Fantasy","Seismic","Nature","Gray Scale" };
		
		colorBox = new JComboBox(colorname);
		panel.add(colorBox);

	//	action
		
		action = new ActionPanel("Apply","Close",true);
		c.gridx=0; c.gridy=row++; c.weightx=0.0; c.weighty=0.0;
		c.fill=GridBagConstraints.BOTH;
		c.anchor=GridBagConstraints.CENTER;
		c.insets=new Insets(20,10,10,10);
		layout.setConstraints(action,c);
		contentPane.add(action);
	
		l = new ActionListener(){
			public void actionPerformed(ActionEvent e){
				apply();
			}
		};
		action.getOkButton().addActionListener(l);
		l = new ActionListener(){
			public void actionPerformed(ActionEvent e){
				cancel();
			}
		};
		action.getCancelButton().addActionListener(l);
		
	}
	
	///////////////////////////////////////////
	//
	// set parameters
	//
	///////////////////////////////////////////
	
	private void setParameters(){
		
		// The scale is shown in the float's default string form, such as "1.5".
		scField.setText(""+parms.traceScale);
	
		// Codes 1 and 2 select Global and File, and any other value selects Trace, which matches
		// apply's default of 3.
		if( parms.traceType==1 ){
			maxRBtn1.setSelected(true);
		}else if( parms.traceType==2 ){
			maxRBtn2.setSelected(true);
		}else{
			maxRBtn3.setSelected(true);
		}
		
		// Fill codes 0, 1 and 2 select the first three buttons, and any other code selects
		// Interpolated Density.
		if( parms.traceFillType==0 ){
			fillRBtn1.setSelected(true);
		}else if( parms.traceFillType==1 ){
			fillRBtn2.setSelected(true);
		}else if( parms.traceFillType==2 ){
			fillRBtn3.setSelected(true);
		}else{
			fillRBtn4.setSelected(true);
		}
		
		// Codes 0 to 5 and 7 each map to one entry, and any other code leaves the box on its first
		// entry, which a JComboBox selects by default.
		if( traceColorMap==2 ){
			colorBox.setSelectedIndex(0);
		}else if( traceColorMap==3 ){
			colorBox.setSelectedIndex(1);
		}else if( traceColorMap==0 ){
			colorBox.setSelectedIndex(2);
		}else if( traceColorMap==4 ){
			colorBox.setSelectedIndex(3);
		}else if( traceColorMap==5 ){
			colorBox.setSelectedIndex(4);
		}else if( traceColorMap==1 ){
			colorBox.setSelectedIndex(5);
		}else if( traceColorMap==7 ){
			colorBox.setSelectedIndex(6);
		}
		
		// With no stored color, the button keeps its default text color.
		if( parms.traceColor!=null ) colorBtn.setForeground(parms.traceColor);
	
	}
	
	///////////////////////////////////////////
	//
	// set color
	//
	///////////////////////////////////////////
	
	private void setColor(){

		// The chooser opens on the stored color, not on a color picked earlier in this session.
		// Cancelling the chooser returns null, and the pending color is kept.
		Color color = JColorChooser.showDialog(this, "Choose Color", parms.traceColor);
		
		if(color != null){
			traceColor = color;
			colorBtn.setForeground(traceColor);
		}
		
	}
	
	///////////////////////////////////////////
	//
	// cancel
	//
	///////////////////////////////////////////
	
	private void cancel(){

		// Nothing is written to parms here, so any edits not yet applied are discarded.
		frame = null;
		scField = null;
		maxRBtn1 = null;
		maxRBtn2 = null;
		maxRBtn3 = null;
		fillRBtn1 = null;
		fillRBtn2 = null;
		fillRBtn3 = null;
		fillRBtn4 = null;

		traceColor = null;
		
		listener = null;

		setVisible(false);
		dispose();

	}
	
	///////////////////////////////////////////
	//
	// apply
	//
	///////////////////////////////////////////
	
	private void apply(){
		
		String msg = null;
		
		float scale=0.0f;
		
		try{
			// A non-number or a value of 0 or below, such as "abc" or "-1", shows the error and
			// returns with the dialog still open and nothing changed.
			scale = Float.parseFloat(scField.getText());
		}catch(Exception ep){
			msg = "The Wiggle Trace Scale is invalid.";
		}
		if( msg==null && scale<=0.0f )  {
			msg = "The Wiggle Trace Scale is invalid.";
		}
		
		if( msg!=null ) {
			JOptionPane.showMessageDialog(this,msg,"Error",JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// type starts at 3 so that Trace Maximum needs no test, in the same way fill starts at 0
		// for Wiggle Trace.
		int type=3;
		if( maxRBtn1.isSelected() ){
			type = 1;
		}else if( maxRBtn2.isSelected() ){
			type = 2;
		}
		
		int fill=0;
		if( fillRBtn2.isSelected() ){
			fill = 1;
		}else if( fillRBtn3.isSelected() ){
			fill = 2;
		}else if( fillRBtn4.isSelected() ){
			fill = 3;
		}
		
		// This is the inverse of the mapping in setParameters; for example, index 5 gives code 1
		// and index 6 gives code 7.
		int ii = colorBox.getSelectedIndex();
		if( ii==0 ){
			traceColorMap = 2;
		}else if( ii==1 ){
			traceColorMap = 3;
		}else if( ii==2 ){
			traceColorMap = 0;
		}else if( ii==3 ){
			traceColorMap = 4;
		}else if( ii==4 ){
			traceColorMap = 5;
		}else if( ii==5 ){
			traceColorMap = 1;
		}else if( ii==6 ){
			traceColorMap = 7;
		}
			
		// Colors are compared by red, green and blue only, so a change in alpha alone is not seen.
		// A null pending color never counts as a change.
		boolean colorChanged=false;
		
		if( parms.traceColor==null && traceColor!=null ) colorChanged=true;
		else if( parms.traceColor!=null && traceColor!=null ){
			if( parms.traceColor.getRed()!=traceColor.getRed() ||
				parms.traceColor.getGreen()!=traceColor.getGreen() ||
				parms.traceColor.getBlue()!=traceColor.getBlue() ) colorChanged=true;
		}

		// The scale is compared as an exact float. When anything differs, every field is written,
		// then saved, then the listener is told, and the dialog stays open for further edits.
		if( colorChanged || parms.traceScale!=scale || parms.traceType!=type || parms.traceFillType!=fill || parms.traceColorMap!=traceColorMap ){
			parms.traceScale = scale;
			parms.traceType = type;
			parms.traceFillType = fill;
			parms.traceColorMap = traceColorMap;
			parms.traceColor = traceColor;
			parms.save();

			if( listener!=null ) listener.updateSegyTracePlot();
		}
		
	}
	
}
