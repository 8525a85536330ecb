/*
 * Modal dialog that gathers the 1-based header byte position, width code and time scaling for
 * picked times and hands them to the owning Export2dPickerDialog without touching any file. On
 * construction the fields show the parent's current settings where those are positive, otherwise
 * the defaults. apply parses every field through isComplete, asks the parent whether the position
 * is already in use, and on success writes the three values into the parent's fields before
 * closing. Dismissing the window without OK leaves the parent unchanged.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.gui.util.Field;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/** It is used in Export2dPickerDialog.
 */
public class PicksToYOffsetDialog extends JDialog {
	private Export2dPickerDialog parent;

	private Field timeOffsetField1, timeOffsetField2;
	private Field timeScalingField;

	public PicksToYOffsetDialog(Export2dPickerDialog parent) {
		// Modal: the caller's setVisible(true) returns only after apply closes the dialog or the
		// window is dismissed.
		super(parent, true);
		setTitle("Picked Time");
		this.parent = parent;

		init();
		// Zero or negative parent values are taken as unset, keeping "4" for the width and
		// "1000.0" for scaling.
		if(parent.timeOffset > 0) timeOffsetField1.setText(""+parent.timeOffset);
		if(parent.timeOffsetByte > 0){
			// Code 5 is displayed as "4f", which getStringInt turns back into 5. The parent's
			// field itself keeps 5.
			if(parent.timeOffsetByte==5){
				timeOffsetField2.setText(""+(parent.timeOffsetByte-1)+"f");
			}else{
				timeOffsetField2.setText(""+parent.timeOffsetByte);
			}
		};
		if(parent.timeScaling > 0) timeScalingField.setText(""+parent.timeScaling);
	}
	private void init(){
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);		

		int row = 0;		
		
		timeOffsetField1 = new Field("Picked Time Offset :", "", 0, 120);
		timeOffsetField1.setColumns(5);
		c.gridx = 0; c.gridy = row;
		c.weightx = 0; c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets=new Insets(10,10,0,0); 
		layout.setConstraints(timeOffsetField1,c);
		contentPane.add(timeOffsetField1);

		// Width code: 2 writes a short, 4 an int, and "4f" stands for code 5, a float.
		timeOffsetField2 = new Field("byte", "4");
		timeOffsetField2.setColumns(4);
		c.gridx = 0; c.gridy = row++;
		c.weightx = 0; c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets=new Insets(10,210,0,0); 
		layout.setConstraints(timeOffsetField2,c);
		contentPane.add(timeOffsetField2);		

		timeScalingField = new Field("Apply Time Scaling* :", "", 0, 120);
		// Optional, as the asterisk shows; clearing it gives a factor of 1 through getTimeScaling.
		timeScalingField.setText("1000.0");
		timeScalingField.setColumns(5);
		c.gridx = 0; c.gridy = row++;
		c.weightx = 0; c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets=new Insets(10,10,0,0); 
		layout.setConstraints(timeScalingField,c);
		contentPane.add(timeScalingField);

		JButton okButton = new JButton("OK");
		c.gridx=0; c.gridy=row++;
		c.weightx=0; c.weighty=0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20, 10, 10, 10);
		layout.setConstraints(okButton,c);
		contentPane.add(okButton);

		ActionListener l = new ActionListener(){
			public void actionPerformed(ActionEvent e){
				apply();
			}
		};
		okButton.addActionListener(l);		
	}
	public boolean isComplete(){
		String msg = null;
		try {		
			msg = "The Time Offset is invalid.\n";
			int timeOffset=getTimeOffset();
			// Each parse is preceded by its own message, so a failure in the width field, e.g.
			// "4x", is reported as a byte error.
			msg = "The Time Offset byte is invalid.\n";
			int byteT=getTimeOffset_byte();
			msg = "The Time Scaling is invalid.\n";
			float scaling=getTimeScaling();
		}catch(Exception e){
			msg += e.toString();
			JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		};
		return true;
	}

	/**return pick time offset: 1, 73, ...*/
	private int getTimeOffset(){
		return Integer.parseInt(timeOffsetField1.getText());
	}
	/**return pick time offset byte: 2 or 4 or 5*/
	private int getTimeOffset_byte(){
		return getStringInt(timeOffsetField2.getText());
	}
	private float getTimeScaling(){
		String str = timeScalingField.getText();
		// Null or blank text yields 1; anything else must be a float, otherwise the exception
		// reaches isComplete.
		if(str == null || str.trim().length()==0) return 1;
		return Float.parseFloat(str.trim());
	}
	/** return int value of "1f", "2f", "3f", ...
	 *  return Integer.parseInt(str) of other strings.
	 */
	private int getStringInt(String str){
		int val = 0;
		// A trailing f or F adds one: "4f" gives 5, "4" gives 4, and "f" alone throws
		// NumberFormatException on the empty remainder.
		if(str.endsWith("f") || str.endsWith("F")){
			String s = str.substring(0, str.length()-1);
			val = Integer.parseInt(s);
			val++;
		}else{
			val = Integer.parseInt(str);
		};
		return val;
	}
	public void apply(){
		if(isComplete()){
			// The header check takes the zero-based position. The offset is assigned only after
			// it, so the parent never keeps a position in use.
			if(parent.isHeaderUsed(getTimeOffset()-1)){
				JOptionPane.showMessageDialog(this, "This header position has been used", "Warning", JOptionPane.WARNING_MESSAGE);
				return;
			};
			parent.timeOffset = getTimeOffset();
			// Code 5 stays 5 in the parent; only the constructor's display turns it into "4f".
			parent.timeOffsetByte = getTimeOffset_byte();
			parent.timeScaling = getTimeScaling();
			close();
		}
	}
	public void close(){
		// Fields are nulled before dispose, so the dialog cannot be shown again afterwards.
		setVisible(false);
		timeOffsetField1 = timeOffsetField2 = null;
		timeScalingField = null;
		dispose();
	}
}
