/*
 * Offers three exclusive radio buttons for projecting picks to the receiver line, the source line
 * or both. Each click writes a matching code into the isr field of whichever owner the enclosing
 * Project2DDialog holds: 1 for receiver, 0 for source and 2 for both. Receiver is preselected, but
 * setSelected fires no ActionEvent, so the owner's isr keeps its own starting value until a button
 * is clicked.
 */
package com.torvatec.tomoplus.timepicker;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class Project2DPanel extends JPanel {
	private JRadioButton sourceReceiverButton;
	private JRadioButton receiverButton;
	private JRadioButton sourceButton;
	/**
	 * The listeners read the owner fields through this reference when a button is clicked, not
	 * when the panel is built.
	 */
	private Project2DDialog parent;

	public Project2DPanel(Project2DDialog parent) {
		this.parent = parent;
		init();
	}
	/**
	 * Clears only the button references; the listeners stay attached to the buttons themselves.
	 */
	public void dispose() {
		sourceReceiverButton = null;
		receiverButton = null;
		sourceButton = null;
	}
	private void init() {
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(layout);
		int row = 0;		
		// Rows follow creation order, so receiverButton is shown first and sourceReceiverButton last.
		receiverButton = new JRadioButton("Project to Receiver Line");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(receiverButton, c);
		add(receiverButton);
		
		sourceButton = new JRadioButton("Project to Source Line");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.insets = new Insets(0, 0, 0, 0);
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(sourceButton, c);
		add(sourceButton);
		
		sourceReceiverButton = new JRadioButton("Project to Source & Receiver Line");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.insets = new Insets(0, 0, 0, 0);
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(sourceReceiverButton, c);
		add(sourceReceiverButton);
		
		// The group makes selecting one button deselect the other two; the chosen code itself
		// lives only in the owner's isr.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(sourceReceiverButton);
		buttonGroup.add(receiverButton);
		buttonGroup.add(sourceButton);
		receiverButton.setSelected(true);
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
					// Only the owner field set by the dialog's constructor is non-null, so exactly
					// one of these three writes takes effect.
					if(parent.convert3Dto2D != null)parent.convert3Dto2D.gli3DPanel.isr = 2;
					if(parent.save2dPicker != null)parent.save2dPicker.convertPanel.isr = 2;
					if(parent.project3dPick != null)parent.project3dPick.convertPanel.isr = 2;				
			    	}
			};
		sourceReceiverButton.addActionListener(listener);
		 listener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
						if(parent.convert3Dto2D != null)parent.convert3Dto2D.gli3DPanel.isr = 1;
						if(parent.save2dPicker != null)parent.save2dPicker.convertPanel.isr = 1;
						if(parent.project3dPick != null)parent.project3dPick.convertPanel.isr = 1;
				    }
			};
		receiverButton.addActionListener(listener);
		listener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
						// Source-only writes code 0; the receiver listener above writes 1 and the
						// both-lines listener writes 2.
						if(parent.convert3Dto2D != null)parent.convert3Dto2D.gli3DPanel.isr = 0;
						if(parent.save2dPicker != null)parent.save2dPicker.convertPanel.isr = 0;
						if(parent.project3dPick != null)parent.project3dPick.convertPanel.isr = 0;
				    }
			};
		sourceButton.addActionListener(listener);
	}
}
