/*
 * Shows a modeless window that holds a Project2DPanel of projection choices and a Close button.
 * Each constructor records its caller in one of three owner fields and then builds the same
 * layout. The other two fields stay null, which is how the panel's listeners find the one owner
 * whose isr they update.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.gui.util.Dialog;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Modeless dialog holding the projection choice. Exactly one of the three owner fields is
 * set, depending on which constructor ran. Project2DPanel writes the chosen mode into that owner's
 * panel.
 */
public class Project2DDialog extends Dialog {
	private Project2DPanel convertTypePanel;
	Project3dPickto2dDialog project3dPick;
	Save2dPickerDialog save2dPicker;
	Convert3Dto2D convert3Dto2D;
	int isr = 0;

	/**
	 * Used when the choice should go to convert3Dto2D.gli3DPanel; the other two constructors send
	 * it to the caller's convertPanel instead.
	 */
	public Project2DDialog(Frame frame, Convert3Dto2D parent) {
		super(frame, false);
		this.convert3Dto2D = parent;
		init();
	}
	public Project2DDialog(Frame frame, Save2dPickerDialog parent) {
		super(frame, false);
		this.save2dPicker = parent;
		init();
	}
	public Project2DDialog(Frame frame, Project3dPickto2dDialog parent) {
		super(frame, false);
		this.project3dPick = parent;
		init();
	}	
	private void init() {
		setTitle("Pick Format Converter");

		Container contentPane = getContentPane();
		GridBagLayout contentLayout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(contentLayout);

		// Make a panel
		convertTypePanel = new Project2DPanel(this);
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 10, 10);
		contentLayout.setConstraints(convertTypePanel, c);
		contentPane.add(convertTypePanel);

		JButton closeButton = new JButton("Close");
		closeButton.setMnemonic('C');
		c.gridx = 0;
		// Row 3 leaves rows 1 and 2 empty, and GridBagLayout gives empty rows no height, so the
		// button sits directly under the panel with only the 20-pixel insets between them.
		c.gridy = 3;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20, 0, 20, 0);
		contentLayout.setConstraints(closeButton, c);
		contentPane.add(closeButton);
		ActionListener listener = new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Closing needs no apply step, because each radio-button click has already written
				// its code into the owner.
				close();
			}
		};
		closeButton.addActionListener(listener);
	}
}
