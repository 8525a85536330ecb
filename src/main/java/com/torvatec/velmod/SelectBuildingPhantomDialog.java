/*
 * Shows a modal dialog that asks whether a phantom image should be built automatically from the
 * time domain or manually by selecting layers. The caller opens it, which blocks until Apply or
 * Close hides it, and then reads the public type field. Apply stores 1 for the manual option and 2
 * for the automatic one. Close stores 0.
 */
package com.torvatec.velmod;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SelectBuildingPhantomDialog extends JDialog {
	private JRadioButton rBtn1;
	private JRadioButton rBtn2;
	/**
	 * Set only by apply() and close(). Closing through the window frame hides the dialog without
	 * touching it, so a new dialog then still reads 0.
	 */
	public int type;
	
	public SelectBuildingPhantomDialog(Frame frame) {
		// The dialog is modal, so setVisible(true) in the caller does not return until apply() or
		// close() hides it.
		super(frame, true);
		setTitle("Create Phantom Image");
		init();
	}

	private void init() {
		Container container = getContentPane();

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		container.setLayout(layout);

		int row = 0;
		// The automatic option starts selected, so pressing Apply without any change yields type
		// 2.
		rBtn2 = new JRadioButton("Automatically create phantom image from time domain", true);
		constraints.gridx = 0;
		constraints.gridy = row;
		constraints.weightx = 0.0f;
		constraints.weighty = 0.0f;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		// Only the first row gets a 10-pixel top inset, which separates it from the border; the
		// second row uses 0 so the two options sit close together.
		constraints.insets = new Insets(10, 5, 0, 5);

		layout.setConstraints(rBtn2, constraints);
		container.add(rBtn2);
		
		rBtn1 = new JRadioButton("Manually create phantom image by selecting layers");
		constraints.gridx = 0;
		row++;
		constraints.gridy = row;
		constraints.weightx = 0.0f;
		constraints.weighty = 0.0f;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(0, 5, 0, 5);

		layout.setConstraints(rBtn1, constraints);
		container.add(rBtn1);
		
		// The group keeps the two options mutually exclusive, which is why apply() needs to test
		// only rBtn1.
		ButtonGroup group = new ButtonGroup();
		group.add(rBtn1);
		group.add(rBtn2);
		
		// The Apply/Close panel goes in the third row, centred instead of left-aligned like the
		// options above it.
		RunPanel runner = new RunPanel();
		constraints.gridx = 0;
		row++;
		constraints.gridy = row;
		constraints.weightx = 0.0f;
		constraints.weighty = 0.0f;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = new Insets(10, 5, 5, 5);

		layout.setConstraints(runner, constraints);
		container.add(runner);
		
		ActionListener al;
		
		al = new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				apply();
			}
		};
		runner.getRunButton().addActionListener(al);

		al = new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				close();
			}
		};
		runner.getCloseButton().addActionListener(al);
	}

	/**
	 * Holds the two buttons and exposes them through getters so that init() can attach the
	 * listeners that call apply() and close().
	 */
	private class RunPanel extends JPanel {
		private JButton runButton;
		private JButton closeButton;

		public RunPanel() {
			setLayout(new FlowLayout());
			runButton = new JButton("Apply");
			add(runButton);
			closeButton = new JButton("Close");
			add(closeButton);
		}

		public JButton getCloseButton() {
			return closeButton;
		}

		public JButton getRunButton() {
			return runButton;
		}
	}

	/**
	 * After this, apply() can no longer read rBtn1, so the dialog must not be shown again once
	 * disposed.
	 */
	public void dispose() {
		rBtn1 = null;
		rBtn2 = null;
		super.dispose();
	}

	private void close() {
		type = 0;
		setVisible(false);
	}

	private void apply() {
		// The manual layer-selection option maps to 1, and any other state (the automatic option)
		// maps to 2.
		type = rBtn1.isSelected() ? 1 : 2;
		setVisible(false);
	}
}
