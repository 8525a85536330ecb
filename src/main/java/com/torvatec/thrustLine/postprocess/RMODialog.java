/*
 * Dialog titled for residual inversion that holds one RMOFilePanel, built with the dialog itself
 * as its owner and placed alone in the grid with 10-pixel margins on every side.
 */
package com.torvatec.thrustLine.postprocess;

import com.torvatec.gui.util.Dialog;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class RMODialog extends Dialog {

	private RMOFilePanel rmoFilePanel;

	public RMODialog(Frame parent) {

		super(parent,false);
		init();

	}

	private void init() {

		this.setTitle("Residual Inversion");

		Container contentPane = this.getContentPane();
		GridBagLayout contentLayout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		contentPane.setLayout(contentLayout);

		rmoFilePanel = new RMOFilePanel(this);

		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		// Zero weights with NONE fill keep the panel at its preferred size, centred, when the
		// dialog is enlarged.
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(10, 10, 10, 10);

		contentLayout.setConstraints(rmoFilePanel, c);
		contentPane.add(rmoFilePanel);
	}

	
}
