/*
 * A titled panel that collects settings for a cluster run: a working directory on the compute
 * nodes' local disks, typed or picked with a directory chooser, and a cores-per-node count, plus a
 * button that opens a node-selection dialog on a machines file in the user's home directory.
 * During construction the directory field is filled from a stored cluster directory or, if there
 * is none, from a /tmp path built from the user and project names. isComplete checks both fields,
 * and getParameters and setParameters copy them to and from a Parameters object.
 */
package com.torvatec.thrustLine.stats.applystatics;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.SetWorkingDirectoryDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.MachineDialog;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class ActionTypePanel extends JPanel{

	/**
	 * Owner dialog, used as the parent of the node-selection dialog.
	 */
	private JDialog dialog;

	private JButton pathBtn;
	private JTextField pathField;
	
	
	private JButton machineButton;
	
	private Field nParallelField;

	
	public ActionTypePanel(JDialog dialog) {
			this.dialog = dialog; 
			
			init();
			
			initPath();
	}
	
	/**
	 * Replaces the insets that come from the titled border with a fixed 10-pixel top gap and no
	 * gap on the other sides.
	 */
	public Insets getInsets() {
		return new Insets(10, 0, 0, 0); // top, left, bottom, right
	}

	private void init() 
	{
		setBorder( new TitledBorder(new EtchedBorder(), "Cluster Action", TitledBorder.LEFT, 
				TitledBorder.TOP, null, Color.darkGray));
		
		JPanel contentPane = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);
		add (contentPane);

		int row=0;

		
		JLabel label  = new JLabel(" Define Working Directory on Local Disks of Computing Nodes");
		c.gridx = 0; c.gridy = row++;
		c.weightx = 0.0;c.weighty = 0.0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST

;		
		c.insets = new Insets(0, 0, 0, 0); 
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		
		JPanel panel= new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(0, 0, 5, 0); 
		layout.setConstraints(panel, c);
		contentPane.add(panel);
		
		
		pathField = new JTextField();
		pathField.setColumns(38);
		panel.add(pathField);
		
		JButton pathBtn = new JButton("Browse");
		panel.add(pathBtn);
		
		// Browse hands the text field to the chooser, which reads its starting path from the field
		// and writes the chosen directory back into it.
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setWorkingDirectoryName(pathField);
			}
		};
		pathBtn.addActionListener(l);

		
	    //*******************************   Machines ******************//
			
		 panel= new JPanel();
			panel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.gridwidth = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.CENTER;
			c.insets = new Insets(0, 0, 0, 0);  
			layout.setConstraints(panel, c);
			contentPane.add(panel); 
			
			machineButton = new JButton("Select Nodes");
			machineButton.setMargin(new Insets(0,0,0,0));
			panel.add (machineButton);
			
			// Whether this machines file exists only sets the button's initial selected state.
			String machineFileName =  System.getProperty("user.home")+"/.torvatec/thrustline/machines.txt";
			File fr = new File (machineFileName);
			if (fr.exists() ) {
				machineButton.setSelected(true);
			} else machineButton.setSelected(false); 
			
			l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					selectMachines();
					// Marked selected once selectMachines returns, whatever was done in the
					// dialog.
					machineButton.setSelected(true);
				}
			};
			machineButton.addActionListener(l);
			
			nParallelField = new Field(1, "        Cores Per Node");
			nParallelField.setColumns(5);
			panel.add(nParallelField);
	}
	

	/**
	 * Opens a chooser that allows only directories, starting at the field's path when it has at
	 * least two characters, and puts the chosen absolute path into the field; Cancel leaves the
	 * field unchanged.
	 */
	private void setWorkingDirectoryName(JTextField field) {
		Frame frame = JOptionPane.getFrameForComponent(this);
		JFileChooser chooser=new JFileChooser();

		String path = field.getText();

		if (path != null && path.length() > 1) {
			chooser.setCurrentDirectory(new File (path)); 
		}

		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		chooser.setDialogTitle("Working Directory");
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);

		int retval = chooser.showOpenDialog(frame);

		if (retval == JFileChooser.CANCEL_OPTION) {
			return;
		}

		path = chooser.getSelectedFile().getAbsolutePath();
		field.setText (path) ;
	}

	/**
	 * Opens the machine dialog on the same file path whose existence set the button's initial
	 * state, parented to the owner dialog's frame.
	 */
	private void selectMachines() {

		Frame frame = JOptionPane.getFrameForComponent(dialog);         

		MachineDialog machineDialog = new MachineDialog(frame , System.getProperty("user.home")+"/.torvatec/thrustline/machines.txt"); 
		WindowUtil.show(dialog, machineDialog );

	}
	
	/**
	 * Returns null when both fields pass and otherwise the message for the first check that fails.
	 * A blank directory fails first; after that the cores text must parse to an integer above
	 * zero, so "4" passes and "0" or "abc" fails.
	 */
	public String isComplete() {
		int n;
		String incompleteReason =null;
		try 
		{
			// The message is set before each check so the catch returns the message of the check
			// that threw; non-numeric cores text makes parseInt throw while the cores message is
			// current.
			incompleteReason =  "Working Directory is not valid.";
			if( pathField.getText() == null ||  pathField.getText().trim().length()==0 ) {
				return incompleteReason;
			} 
			
			incompleteReason =  "Cores Per Node is not valid.";
			n = Integer.parseInt( nParallelField.getText().trim());
			if ( n <= 0 )  {
				return incompleteReason;
			}
			
			
		} 
		catch (Exception ife) {
				return incompleteReason;
		}
		return null;

	}


	private void initPath() 
	{
		// A stored cluster directory wins; a default is built only when it is null.
		String path = SetWorkingDirectoryDialog.getClusterLocalDir();
		
		if ( path== null ) 
		{
		if (FileNameManager.projectName != null) 
		{
			// /tmp/userName/thrustline/projectName/stats
			String name = FileNameManager.projectName ;
			// Keeps the project file name without folders or extension; with "/" as separator,
			// "/home/u/proj/survey.tl" gives "survey". With no dot, or a dot only in a folder
			// name, end falls below start and the whole tail is kept.
			int start = name.lastIndexOf(File.separator) +1;
			int end = name.lastIndexOf(".");
			if (end < start) end = name.length();
			name = name.substring(start, end);
			
			String userName = System.getProperty("user.name"); 
			
			// For the "survey" example this gives /tmp/<user>/thrustline/survey/stats.
			path = File.separator+"tmp"+File.separator+userName+File.separator+"thrustline"+File.separator+ name +File.separator;
			path+="stats";
		} 
		else {
			// project has not been saved yet
			String userName = System.getProperty("user.name"); 
			// Same layout without the project folder: /tmp/<user>/thrustline/stats.
			path = File.separator+"tmp"+File.separator+userName+File.separator+"thrustline"+File.separator;
			path+="stats";
		}
		}
		
		pathField.setText(path);

	}
	/**
	 * Copies the trimmed directory and the cores count into parms; parseInt throws
	 * NumberFormatException on non-integer text, so isComplete should pass first.
	 */
	public void getParameters( Parameters parms ) 
	{
		
		parms.workingDirectory = pathField.getText().trim();
		parms.cpus =  Integer.parseInt(nParallelField.getText().trim());

	}

	/**
	 * Overwrites a field only when the incoming value is usable, cpus above zero or a non-null
	 * directory; otherwise the current text, such as the default path, stays.
	 */
	public void setParameters( Parameters parms ) 
	{
		if (parms.cpus > 0) {
			nParallelField.setText(""+parms.cpus); 
		}

		if ( parms.workingDirectory != null) {
			pathField.setText(parms.workingDirectory); 
		}
			
	}
	
	
}
