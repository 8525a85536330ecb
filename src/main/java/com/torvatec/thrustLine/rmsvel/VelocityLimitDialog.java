/*
 * Modal dialog for entering a minimum and maximum RMS velocity, which are kept in a small
 * parameter file between uses. The constructor builds the form and then fills it from that file.
 * Apply checks both fields, copies them into the public rmsV1 and rmsV2, saves them and hides the
 * dialog with isOK true. Close hides it with isOK false. Because the dialog is modal, callers read
 * isOK and the two values once showing it returns.
 */
package com.torvatec.thrustLine.rmsvel;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.InvalidFieldException;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class VelocityLimitDialog extends JDialog {
	private String projectFileName;
	private String incompleteReason;

	private Field rmsv1Field;
	private Field rmsv2Field;

	/**
	 * Public results read by the caller after the dialog hides; readParameters and apply also
	 * write them.
	 */
	public float rmsV1;
	public float rmsV2;
	public boolean isOK;

	public VelocityLimitDialog(Frame owner, String projectFileName) {
		// The true flag makes the dialog modal, so showing it blocks the caller until apply or
		// close hides it.
		super(owner, true);

		this.projectFileName = projectFileName;

		setTitle("Set Velocity Limit");

		// init must run first because readParameters writes into the fields that init creates.
		init();

		readParameters();
	}

	private void init() {
		Container window = getContentPane();
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		window.setLayout(gridbag);

		int JL = GridBagConstraints.WEST;

		int y = 0;

		//
		//	RMS Velocity min / max
		//
		rmsv1Field = new Field("RMS Velocity", "min", 0, 90);
		rmsv1Field.setColumns(5);
		c.gridx = 0;
		c.gridy = ++y;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = JL;
		c.insets = new Insets(10, 10, 0, 10);
		gridbag.setConstraints(rmsv1Field, c);
		window.add(rmsv1Field);

		// Placed in the same grid cell as the min field; the 200-pixel left inset shifts it right
		// so both sit on one row.
		rmsv2Field = new Field(1, "max ");
		rmsv2Field.setColumns(5);
		c.gridx = 0;
		c.gridy = y;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = JL;
		c.insets = new Insets(10, 200, 0, 10);
		gridbag.setConstraints(rmsv2Field, c);
		window.add(rmsv2Field);

		//
		//	Apply / Close buttons
		// 
		RunPanel runner = new RunPanel();
		c.gridx = 0;
		c.gridy = ++y;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20, 0, 10, 0);
		gridbag.setConstraints(runner, c);
		window.add(runner);
		ActionListener l = new ActionListener() {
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

	private float getVelocity(Field field) throws InvalidFieldException {
		String text = field.getText();
		return Float.parseFloat(text);
	}

	/**
	 * Resets incompleteReason on each call so that only the latest failure message is shown.
	 */
	private boolean isComplete() {
		incompleteReason = "Input is not complete.\n";

		try {
			getVelocity(rmsv1Field);
			getVelocity(rmsv2Field);
		} catch (InvalidFieldException ife) {
			incompleteReason = incompleteReason + ife.getMessage();
			return false;
		}

		return true;
	}

	class RunPanel extends JPanel {
		private JButton runButton;
		private JButton closeButton;

		public RunPanel() {
			GridBagLayout gridbag = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();

			setLayout(gridbag);

			runButton = new JButton("Apply");
			c.gridx = 0;
			c.gridy = 0;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(0, 0, 0, 0);
			gridbag.setConstraints(runButton, c);
			add(runButton);

			closeButton = new JButton("Close");
			c.gridx = 1;
			c.gridy = 0;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 10, 0, 0);
			gridbag.setConstraints(closeButton, c);
			add(closeButton);
		}

		public JButton getCloseButton() {
			return closeButton;
		}

		public JButton getRunButton() {
			return runButton;
		}
	}

	private void apply() {
		if (! isComplete()) {
			JOptionPane.showMessageDialog(this, incompleteReason, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		try {
			rmsV1 = getVelocity(rmsv1Field);
			rmsV2 = getVelocity(rmsv2Field);
			saveParameters();
		} catch (Exception e) { }
		// isOK becomes true even if saving failed, because saveParameters and this block swallow
		// every exception.
		isOK = true;
		// Hiding the modal dialog returns control to the code that showed it.
		setVisible(false);
	}

	public void close() {
		isOK = false;
		setVisible(false);
	}

	private void readParameters() {
		// Looks up the file name from the suffix alone first, then together with the project file
		// name, and skips loading if both lookups give null.
		String fileName = FileNameManager.getFileName("_rmsvel_velocityLimit.parm");
		if (fileName == null) fileName = FileNameManager.getFileName(projectFileName, "_rmsvel_velocityLimit.parm");
		if (fileName == null) return;

		File file = new File(fileName);
		if (! file.exists() || ! file.canRead() || file.isDirectory()) return;	

		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line = reader.readLine();
			// Expects the first line to hold two whitespace-separated numbers, e.g. "1.5  3.0"
			// gives rmsV1 = 1.5 and rmsV2 = 3.0.
			StringTokenizer tokenizer = new StringTokenizer(line);
			rmsV1 = Float.parseFloat(tokenizer.nextToken());
			rmsV2 = Float.parseFloat(tokenizer.nextToken());
			reader.close();

			// The field texts change only if both numbers parse, because any exception skips
			// straight to the empty catch.
			rmsv1Field.setText("" + rmsV1);
			rmsv2Field.setText("" + rmsV2);
		} catch (Exception e) { }	
	}

	private void saveParameters() {
		String fileName = FileNameManager.getFileName("_rmsvel_velocityLimit.parm");
		if (fileName == null) fileName = FileNameManager.getFileName(projectFileName, "_rmsvel_velocityLimit.parm");
		if (fileName == null) return;

		try {
			FileOutputStream stream = new FileOutputStream(fileName);
			PrintWriter writer = new PrintWriter(stream);

			// Writes one line in the two-number layout that readParameters parses.
			writer.println(rmsV1 + "  " + rmsV2);
			writer.flush();
			writer.close();
			stream.close();
		} catch (Exception e) { }	
	}

}
