/*
 * Collects three file names (an input statics file, an input full-geometry travel-time file and an
 * output statics file) and runs the full-statics interpolation on them. The constructor builds the
 * file panels in init and then fills them with suggested names from FileNameManager, so init must
 * come first. Pressing OK calls run, which checks every panel through isComplete, passes the three
 * names to Inetrsta_run and reports the outcome in a message box. Cancel hides and disposes the
 * dialog. After a run, whether it succeeded or failed, the dialog stays open.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.FilePanel;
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

class InterPolateFullDialog extends JDialog
{
	private FilePanel inputTimePanel;
	private FilePanel inputVeloPanel;
	private FilePanel outputPanel;
	private Frame frame;
	/**
	 * Written by isComplete and shown by run when the check fails; it holds the message from the
	 * first panel that failed.
	 */
	private String incompleteReason;
	
	public InterPolateFullDialog (Frame frame)
	{
		super (frame);
		setTitle ("Interpolate Full Statics");
		this.frame = frame;
		init ();
		setFileName ();
	}

	/**
	 * Suggests names: the most recent .sts file as input, the _all.tt travel-time file, and a new
	 * .sts name for output. A null suggestion leaves that panel unchanged.
	 */
	private void setFileName ()
	{
		String inStaticsFile = FileNameManager.getLastFileName (".sts");
		String allTravelTimeFile = FileNameManager.getFileName ("_all.tt");
		String outputStaticsFile = FileNameManager.getNewFileName (".sts");
		
		if (inStaticsFile != null) inputVeloPanel.setFileName (inStaticsFile);
		if (allTravelTimeFile != null) inputTimePanel.setFileName (allTravelTimeFile);
		if (outputStaticsFile != null) outputPanel.setFileName (outputStaticsFile);
	}

	private String getInputTimeFileName ()
	{
		return inputTimePanel.getFileName ();
	}

	private String getInputVeloFileName ()
	{
		return inputVeloPanel.getFileName ();
	}

	private String getOutputFileName ()
	{
		return outputPanel.getFileName ();
	}

	private void init ()
	{
		// layout of the main panel
		Container contentPane = getContentPane ();
		GridBagLayout layout = new GridBagLayout ();
		GridBagConstraints c = new GridBagConstraints ();
		contentPane.setLayout (layout);
		int row = 0;

		// create input statics file panel
		inputVeloPanel = new FilePanel ("Input Statics File",
			"Input Statics File", FilePanel.LOAD, true, "*.sts");
		inputVeloPanel.setColumns (28);
		c.gridx = 0; c.gridy = row++;
		c.weightx = 1; c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets (10, 10, 0, 10);
		layout.setConstraints (inputVeloPanel, c);
		contentPane.add (inputVeloPanel);

		// create travel time file panel
		inputTimePanel = new FilePanel ("Input Full Geometry File",
			"Input Full Geometry File", FilePanel.LOAD, true, "*.tt");
		inputTimePanel.setColumns (28);
		c.gridx = 0; c.gridy = row++;
		c.weightx = 1; c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets (10, 10, 0, 10);
		layout.setConstraints (inputTimePanel, c);
		contentPane.add (inputTimePanel);

		// create output file panel
		outputPanel = new FilePanel ("Output New Statics File",
			"Output New Statics File", FilePanel.SAVE, true, "*.sts");
		outputPanel.setColumns (28);
		// Pre-increment puts the output panel at gridy 3 and the action panel at gridy 4, so the
		// grid uses rows 0, 1, 3 and 4.
		c.gridx = 0; c.gridy = ++row;
		c.weightx = 1.0; c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets (10, 10, 0, 10);
		layout.setConstraints (outputPanel, c);
		contentPane.add (outputPanel);

		// create action panel
		ActionPanel action = new ActionPanel ();
		c.gridx = 0; c.gridy = ++row;
		c.weightx = 0; c.weighty = 0;
		// NONE with CENTER keeps the buttons at their preferred size, centred under the file
		// panels.
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets (20, 10, 10, 10);
		layout.setConstraints (action, c);
		contentPane.add (action);

		// add ok button action listener
		ActionListener l = new ActionListener ()
		{
			public void actionPerformed (ActionEvent e) { run (); }
		};
		action.getOkButton ().addActionListener (l);

		// add cancel button action listener
		l = new ActionListener ()
		{
			public void actionPerformed (ActionEvent e) {
				setVisible (false); dispose (); }
		};
		action.getCancelButton ().addActionListener (l);
	}

	/**
	 * Checks the travel-time panel, then the statics input, then the output. It returns false at
	 * the first failure, with a message that names the field followed by that panel's own reason.
	 */
	public boolean isComplete ()
	{
		incompleteReason = "Panel is complete.";
		
		if (!inputTimePanel.isComplete ()) {
			String msg = "Input full geometry file is invalid.\n";
			incompleteReason = msg + inputTimePanel.getIncompleteReason ();
			return false;
		}
		if (!inputVeloPanel.isComplete ()) {
			String msg = "Input statics file is invalid.\n";
			incompleteReason = msg + inputVeloPanel.getIncompleteReason ();
			return false;
		}
		if (!outputPanel.isComplete ()) {
			String msg = "Output new statics file is invalid.\n";
			incompleteReason = msg + outputPanel.getIncompleteReason ();
		    return false;
		}
						
		return true;
	}

	public void run ()
	{
		if (!isComplete ()) {
			JOptionPane.showMessageDialog (frame, incompleteReason, 
				"Error", JOptionPane.ERROR_MESSAGE); return;
		}
		try {
			String velName = getInputVeloFileName ();
			String timeName = getInputTimeFileName ();
			String outFileName = getOutputFileName ();
			Inetrsta runner = new Inetrsta ();
			// A non-zero return code means the run stopped. It is turned into an exception that
			// carries Inetrsta's error message, so the single catch below reports it.
			int ierr = runner.Inetrsta_run (velName, timeName, outFileName);
			if (ierr != 0) {
				String msg = "Interpolate Full Statics is terminated.";
				throw new Exception (msg + "\n" + Inetrsta.getErrorMessage ());
			}
			String msg ="Interpolate Full Statics is finished";
			JOptionPane.showMessageDialog (frame, msg, "Info", 
				JOptionPane.INFORMATION_MESSAGE);
		} catch (Throwable e) {
			// Catching Throwable also covers errors raised inside the interpolation; they are
			// shown in a Fatal Error box instead of reaching the event thread.
			JOptionPane.showMessageDialog (frame, e, "Fatal Error", 
				JOptionPane.ERROR_MESSAGE);
		}
	}
}
