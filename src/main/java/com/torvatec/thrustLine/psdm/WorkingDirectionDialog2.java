/*
 * Lets the user pick a local working directory and then either check it or remove it by running an
 * external script. The path lives in one text field that the Browse button fills from a directory
 * chooser. Check and Remove both go through apply, which rejects a blank path and, for Remove
 * only, asks for confirmation before applyWorkingDirectory starts the script. The script gets a
 * machine list file under the user's home directory and the trimmed path as arguments, and the
 * dialog does not wait for it. Close hides and disposes the dialog.
 */
package com.torvatec.thrustLine.psdm;

import com.torvatec.util.Preferences;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class WorkingDirectionDialog2 extends JDialog
{
	/**
	 * Holds the directory that Check and Remove act on; it is read when a button is pressed, so
	 * text typed by hand counts as much as a Browse choice.
	 */
	private JTextField pathField;
	
	/**
	 * The dialog is modal to the given frame; a null directory name leaves the field empty.
	 */
	public WorkingDirectionDialog2(Frame frame, String directoryName)
	{
		super(frame, true);
		setTitle("Working Directory");	
		init();
		if(directoryName != null) pathField.setText(directoryName);
	}
	
	private void init()
	{	
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout(); 
		GridBagConstraints c = new GridBagConstraints(); 
		contentPane.setLayout(layout); 
		
		// Row counter for the grid: the label takes row 0 and the path panel row 1, and all three
		// buttons stay on row 2 because row is not advanced after the panel.
		int row = 0;
		String msg = " Check and Remove Following Local Working Directory";
		JLabel label = new JLabel(msg);
		c.gridx = 0; c.gridy = row++;
		c.weightx = 0; c.weighty = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, c); contentPane.add(label);
		
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
		c.gridx = 0; c.gridy = row++;
		c.weightx = 0; c.weighty = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(5, 10, 10, 10);
		layout.setConstraints(panel, c); contentPane.add(panel);
		
		pathField = new JTextField();
		pathField.setColumns(30);
		panel.add(pathField);
		JButton pathBtn = new JButton("Browse");
		panel.add(pathBtn);
		
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setWorkingDirectoryName();}};
		pathBtn.addActionListener(listener);	
		
		// check, remove and close buttons share one row
		JButton okButton = new JButton("Check");
		c.gridx = 0; c.gridy = row;
		c.weightx = 0; c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		// All three buttons sit in the same grid cell, so only their left insets keep them apart:
		// -180 pulls Check left of centre, 0 leaves Remove centred, and 180 pushes Close to the
		// right.
		c.insets = new Insets(10, -180, 10, 0);
		layout.setConstraints(okButton, c); contentPane.add(okButton);
		// Check passes 1 and Remove below passes 2; applyWorkingDirectory picks the script from
		// this number.
		listener = new ActionListener() {public void actionPerformed(ActionEvent e) {apply(1);}};
		okButton.addActionListener(listener);
		
		JButton removeButton = new JButton("Remove");
		c.gridx = 0; c.gridy = row;
		c.weightx = 0; c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 0, 10, 0);
		layout.setConstraints(removeButton, c); contentPane.add(removeButton);
		listener = new ActionListener() {public void actionPerformed(ActionEvent e) {apply(2);}};
		removeButton.addActionListener(listener);
				
		JButton cancelButton = new JButton("Close");
		c.gridx = 0; c.gridy = row;
		c.weightx = 0; c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 180, 10, 0);
		layout.setConstraints(cancelButton, c); contentPane.add(cancelButton);
		listener = new ActionListener() {public void actionPerformed(ActionEvent e) {close();}};
		cancelButton.addActionListener(listener);
	}
	
	private void setWorkingDirectoryName()
	{
		Frame frame = JOptionPane.getFrameForComponent(this );
		JFileChooser chooser = new JFileChooser();
		String path = pathField.getText();
		// The current text seeds the chooser's start folder only when it has more than one
		// character, so an empty or one-character field leaves the chooser at its default folder.
		if(path != null && path.length() > 1) chooser.setCurrentDirectory(new File(path));
		
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		chooser.setDialogTitle("Working Directory");
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		int retval = chooser.showOpenDialog(frame );
		// On cancel the field keeps its previous text.
		if(retval == JFileChooser.CANCEL_OPTION) return;

		path = chooser.getSelectedFile().getAbsolutePath();
		pathField.setText(path);
	}
	
	private void apply(int type)
	{
		String path = pathField.getText();
		// Text made only of spaces counts as empty, so nothing runs and an error is shown instead.
		if(path != null && path.trim().length() == 0)
		{
			JOptionPane.showMessageDialog(this, "No Working Directory", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// confirm to delete
		if(type == 2) {
			int answer = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete folder :\n" + path, "Confirm", JOptionPane.YES_NO_OPTION );
			// Any answer but Yes, including closing the confirm box, leaves the folder untouched.
			if(answer != JOptionPane.YES_OPTION) return;
		}
		
		applyWorkingDirectory(path, type);
	}
	
	private void close()
	{
		setVisible(false);
		dispose();
	}
	
	private void applyWorkingDirectory(String path, int type)
	{	
		String execStr = null;
		try {
			// Type 1 runs rc.mls and every other type, which from the buttons means 2, runs
			// rc.mrm1; both sit in the bin folder under the preferences home.
			if(type == 1)
			execStr = Preferences.getPrefHome() + "bin/rc.mls";
			else execStr = Preferences.getPrefHome() + "bin/rc.mrm1";
			// The path stays one argument even when it contains spaces. The process is started
			// and not waited on; its streams are shared with this program.
			new ProcessBuilder(execStr, "-m",
				System.getProperty("user.home") + "/.torvatec/thrustline/machines.txt", path.trim()).inheritIO().start();
		} catch (IOException e) {
			// Only a failure to start the process lands here; the script's own exit status is
			// never seen.
			JOptionPane.showMessageDialog(this, "Could not run " + execStr + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}
