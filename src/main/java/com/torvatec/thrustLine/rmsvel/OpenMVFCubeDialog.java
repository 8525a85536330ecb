/*
 * Modal dialog that asks for an MVF cube SEG-Y file and a baseline RMS velocity model file. The
 * constructor builds the two file panels and an OK/Cancel row in one column, then packs and shows
 * the dialog. After it is hidden, the caller reads isOK, and when that is true it reads
 * segyFileName and velocityFileName. OK fills these only when both panels report a complete entry;
 * Cancel sets isOK to false.
 */
package com.torvatec.thrustLine.rmsvel;

import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.ActionPanel;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class OpenMVFCubeDialog extends JDialog {
	private FilePanel inputFileIBrowsePanel;
	private FilePanel inputFileIIBrowsePanel;  // get vBaseline file.
	/**
	 * Written by isComplete just before it returns false, and shown by apply.
	 */
	private String incompleteReason;
	
	String segyFileName;
	String velocityFileName;
	/**
	 * Set to true only after both file panels pass validation.
	 */
	boolean isOK = false;

public OpenMVFCubeDialog(Frame frame) {
	super(frame,true);
	setTitle("Open MVF Cube SEGY and Baseline RMS Velocity");
	init();
	pack();
	WindowUtil.show(frame, this);
}
private void init() {
	Container contentPane = getContentPane();
	GridBagLayout      layout = new GridBagLayout();
	GridBagConstraints c      = new GridBagConstraints();
	contentPane.setLayout(layout);
	int row = 0;
	inputFileIBrowsePanel = new FilePanel( "Input MVF Cube SEGY File", "Input MVF Cube SEGY File" , 0, true, "*.sgy;*.segy");
	inputFileIBrowsePanel.setColumns(40);
	c.gridx  = 0;
	c.gridy  = row++;
	c.weightx= 1;
	c.weighty= 0;
	c.gridwidth = 1;
	c.fill   = c.NONE;
	c.anchor = c.CENTER;
	c.insets = new Insets(10,10,0,10);
	layout.setConstraints(inputFileIBrowsePanel,c);
	contentPane.add(inputFileIBrowsePanel);
	
	// Same layout as the SEG-Y panel one row lower, limited to files ending in .mdl.
	inputFileIIBrowsePanel = new FilePanel( "Input Baseline RMS Velocity File", "Input Baseline RMS Velocity File" , 0, true, "*.mdl");
	inputFileIIBrowsePanel.setColumns(40);
	c.gridx  = 0;
	c.gridy  = row++;
	c.weightx= 1;
	c.weighty= 0;
	c.gridwidth = 1;
	c.fill   = c.NONE;
	c.anchor = c.CENTER;
	c.insets = new Insets(10,10,0,10);
	layout.setConstraints(inputFileIIBrowsePanel,c);
	contentPane.add(inputFileIIBrowsePanel);
	
	ActionPanel action = new ActionPanel();
	c.gridx  = 0;
	c.gridy  = row++;
	c.weightx= 1;
	c.weighty= 0;
	c.gridwidth = 1;
	c.fill   = c.NONE;
	c.anchor = c.CENTER;
	// The larger top inset sets the buttons apart from the file panels.
	c.insets = new Insets(20,10,10,10);
	layout.setConstraints(action,c);
	contentPane.add(action);
	
	ActionListener l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			close();
		}
	};
	action.getCancelButton().addActionListener(l);

	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			apply();
		}
	};
	action.getOkButton().addActionListener(l);

}
private void close() {
	isOK = false;
	setVisible(false);
}
private void apply() {
	// On failure the dialog stays open, so the user can correct the entry and press OK again.
	if(isComplete() == false){
		JOptionPane.showMessageDialog(this, incompleteReason, "Error", JOptionPane.ERROR_MESSAGE);	
		return;
	}

	segyFileName = getInputFileIName();
	velocityFileName = getInputFileIIName();
	isOK = true;
	setVisible(false);
}
private String getInputFileIName() {
	return inputFileIBrowsePanel.getFileName();
}
private String getInputFileIIName() {
	return inputFileIIBrowsePanel.getFileName();
}
private boolean isComplete() {

	// The SEG-Y panel is checked first, so only the first problem found is reported.
	if(inputFileIBrowsePanel.isComplete() == false) {
		incompleteReason = "Input MVF Cube SEGY File is invalid.\n"+inputFileIBrowsePanel.getIncompleteReason();
		return false;
	}
	if(inputFileIIBrowsePanel.isComplete() == false) {
		incompleteReason = "Input Baseline RMS Velocity File is invalid.\n"+inputFileIIBrowsePanel.getIncompleteReason();
		return false;
	}

	return true;
}
}
