/*
 * Non-modal dialog that takes a local working directory, defaulting to SetWorkingDirectoryDialog's
 * value, and starts one of two scripts under the preference home on it: Check runs bin/rc.mls and
 * Clean runs bin/rc.mrm after a yes/no confirmation. Browse fills the path field from a directory
 * chooser, and Select Nodes opens a MachineDialog. Both scripts get a machine list through -m,
 * taken from the thrust3d or thrustline machines.txt in the user's home when that file exists and
 * otherwise from AvailableMachines.txt. The script is started and left running; the dialog neither
 * waits for it nor reports its result.
 */
package com.torvatec.gui.util;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.util.MachineDialog;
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

public class CleanWorkingDirectoryDialog extends JDialog {
	private JTextField pathField;

	public CleanWorkingDirectoryDialog(Frame frame) {
		super(frame, false);
		setTitle("Clean Working Directory");
		init();
	}

	private void init() {
		final Container contentPane = getContentPane();
		final GridBagLayout layout = new GridBagLayout();
		final GridBagConstraints c = new GridBagConstraints();

		contentPane.setLayout(layout);

		int row = 0;

		final JLabel label = new JLabel("Local Working Directory");
		c.gridx = 0;
		// row advances after each full-width row; the last three buttons all use the same row
		// value.
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, c);
		contentPane.add(label);

		{
			final JPanel panel = new JPanel();
			panel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));

			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.CENTER;
			c.insets = new Insets(0, 10, 0, 10);
			layout.setConstraints(panel, c);
			contentPane.add(panel);

			final String dir = SetWorkingDirectoryDialog.getClusterLocalDir();
			pathField = new JTextField(dir);
			pathField.setColumns(20);
			panel.add(pathField);

			final JButton pathBtn = new JButton("Browse");
			panel.add(pathBtn);

			ActionListener l = new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					setDirectoryName(pathField, "Working Directory");
				}
			};
			pathBtn.addActionListener(l);
		}
		
		final JButton nodeButton = new JButton("Select Nodes");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(nodeButton, c);
		add(nodeButton);

		ActionListener l = new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				selectNodes();
			}
		};
		nodeButton.addActionListener(l);
		
		
		final JButton checkButton = new JButton("Check");
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		// Check, Clean and Close share one grid cell in the last row; left insets of -150, 0 and
		// 150 spread them apart, the negative inset pulling Check left of center.
		c.insets = new Insets(15, -150, 10, 0);
		layout.setConstraints(checkButton, c);
		contentPane.add(checkButton);

		l = new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				apply(1);
			}
		};
		checkButton.addActionListener(l);
		
		final JButton okButton = new JButton("Clean");
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(15, 0, 10, 0);
		layout.setConstraints(okButton, c);
		contentPane.add(okButton);

		l = new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				apply(2);
			}
		};
		okButton.addActionListener(l);

		final JButton cancelButton = new JButton("Close");
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(15, 150, 10, 0);
		layout.setConstraints(cancelButton, c);
		contentPane.add(cancelButton);

		l = new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				close();
			}
		};
		cancelButton.addActionListener(l);
	}
	
	private void selectNodes(){
		// Opens a MachineDialog on FileNameManager.MachineFile, parented to the frame that holds
		// this dialog.
		final Frame frame = JOptionPane.getFrameForComponent(this);
		final MachineDialog d = new MachineDialog(frame, FileNameManager.MachineFile);
		WindowUtil.show(frame, d);
	}
	
	private void setDirectoryName(final JTextField field, final String msg) {
		final Frame frame = JOptionPane.getFrameForComponent(this);
		final JFileChooser chooser = new JFileChooser();

		String path = field.getText();

		// A path of one character or less is not used as the chooser's starting folder, so the
		// chooser opens at its own default.
		if (path != null && path.length() > 1) {
			chooser.setCurrentDirectory(new File(path));
		}

		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		chooser.setDialogTitle(msg);
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);

		int retval = chooser.showOpenDialog(frame);

		if (retval == JFileChooser.CANCEL_OPTION) {
			return;
		}

		path = chooser.getSelectedFile().getAbsolutePath();

		field.setText(path);
	}

	private void close() {
		setVisible(false);
		dispose();
	}

	/**
	 * type 1 comes from the Check button and type 2 from the Clean button; only Clean asks for
	 * confirmation, and a No or a closed confirmation box returns before any script starts.
	 */
	private void apply(final int type) {
		String path = pathField.getText();

		// A blank or all-space path stops with an error dialog; otherwise surrounding spaces stay
		// until applyWorkingDirectory trims them.
		if (path != null && path.trim().length() == 0) {
			JOptionPane.showMessageDialog(this, "No Working Directory", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		if(type == 2){
			final int result = JOptionPane.showConfirmDialog(this, 
					"Are you sure you want to delete folder :\n"+ path, "Confirm", JOptionPane.YES_NO_OPTION);
			if (result != JOptionPane.YES_OPTION) {
				return;
			}
		}
		applyWorkingDirectory(path,type);
	}
	
	private void applyWorkingDirectory(final String path, final int type){
		String execStr = null;
		try{
			// Any type other than 1 runs rc.mrm, which is how apply(2) selects it.
			if(type == 1)
				execStr = Preferences.getPrefHome()+"bin/rc.mls";
			else
				execStr = Preferences.getPrefHome()+"bin/rc.mrm";
			
			final String nodeFileName 					= System.getProperty ("user.home") + (FileNameManager.is3D ? "/.torvatec/thrust3d/machines.txt"      : "/.torvatec/thrustline/machines.txt");
			final String baseAvailableMachineFileName 	= System.getProperty ("user.home") + "/.torvatec/AvailableMachines.txt";
			
			String machineFile = null;
			final File am = new File (nodeFileName);
			// The product-specific list is used only if it exists as a regular file; otherwise
			// AvailableMachines.txt is passed without an existence check.
			if (am.exists() && am.isFile()){		
				machineFile = nodeFileName;
			}else{		
				machineFile = baseAvailableMachineFileName;
			}
			// The command has the form "<prefHome>bin/rc.mls -m <machineFile> <path>", with the
			// path passed as a single argument even when it contains spaces.
			final ProcessBuilder pb = new ProcessBuilder(execStr, "-m", machineFile, path.trim());
			
			// start returns as soon as the process starts. Nothing waits for it; its streams are
			// shared with this program, and an IOException is reported to the user.
			pb.inheritIO();
			pb.start();
		}catch(IOException e){
			// execStr is assigned before start can throw, so the message names the script that
			// could not be run.
			JOptionPane.showMessageDialog(this, "Could not run " + execStr + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}		
	}

	@SuppressWarnings("unused")
	private void apply() {
		String msg = "";
		String path = pathField.getText();

		if (path != null && path.trim().length() == 0) {
			msg = "No Working Directory";
		}

		if (msg.length() > 1) {
			JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		final String nodeFileName 					= System.getProperty ("user.home") + (FileNameManager.is3D ? "/.torvatec/thrust3d/machines.txt"      : "/.torvatec/thrustline/machines.txt");
		final String baseAvailableMachineFileName 	= System.getProperty ("user.home") + "/.torvatec/AvailableMachines.txt";

		String execStr = "xterm -geometry 128x40 -hold -sb -rightbar -si -e  ";
		execStr += Preferences.getPrefHome() + "bin/clearcluster";

		final File am = new File (nodeFileName);
		if (am.exists() && am.isFile())
		{
			execStr += " -m " + nodeFileName;
		}		
		else
		{
			execStr += " -m " + baseAvailableMachineFileName;
		}
		execStr += " -w " + path;
		execStr += " -f yes";
		
		 System.out.println("exec = "+execStr);
		try {
			final Runtime rt = Runtime.getRuntime();
			rt.exec(execStr);
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
	}
}
