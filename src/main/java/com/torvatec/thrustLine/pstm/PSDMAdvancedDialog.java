/*
 * Builds a non-modal options dialog for a KirchhoffPSDM owner as a single GridBag column, one row
 * per setting. Rows with two values put the second label and field in the same cell, pushed right
 * by large left insets rather than extra columns. Besides its own fields it hosts the owner's
 * output-range fields and, when the owner's postpType is 1, its CMP offset fields; an optional
 * extra check box gets a row of its own. Ok only disposes the dialog, so the values stay in the
 * components for the owner to read.
 */
package com.torvatec.thrustLine.pstm;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PSDMAdvancedDialog extends JDialog {

	/**
	 * Package-private, so other classes in this package can read the chosen values after the
	 * dialog closes.
	 */
	JCheckBox _trueAmpChk;
	JTextField _tex_xmin =  null;
	JTextField _tex_xmax =  null;
	JTextField _tex_griddx = null;
	JTextField _tex_griddz  = null;
	JTextField _tex_samp  = null;
	JTextField _ray_tex_samp  = null;
	public String segyMapName;
	public String modelMapName;

	public PSDMAdvancedDialog(KirchhoffPSDM dlg, JCheckBox extraChk) {
		// false makes the dialog non-modal, so the owner stays usable while it is open.
		super(dlg, false);

		this.setTitle("Options");
		Container contentPane = this.getContentPane();

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);

		int row = 0;

		// velocity x range
		c.gridx = 0; c.weightx = 0; c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		JLabel label = new JLabel(new String("Velocity Model X-Range :   Min"));
		// Each section takes the next row index; row ends one past the last used row, which the Ok
		// button takes.
		c.gridy = row++;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, c);
		contentPane.add(label);
		this._tex_xmin =  new JTextField("", 6);
		// The field shares the label's cell; the 210-pixel left inset pushes it past the label
		// text, and insets of 290 and 320 place the Max label and field further along.
		c.insets = new Insets(10, 210, 0, 10);
		layout.setConstraints(this._tex_xmin, c);
		contentPane.add(this._tex_xmin);

		label = new JLabel(new String("Max"));
		c.insets = new Insets(10, 290, 0, 10);
		layout.setConstraints(label, c);
		contentPane.add(label);
		this._tex_xmax =  new JTextField("", 6);
		c.insets = new Insets(10, 320, 0, 10);
		layout.setConstraints(this._tex_xmax, c);
		contentPane.add(this._tex_xmax);


		// velocity grid size
		label = new JLabel(new String("Velocity Model Grid Size :   DX"));
		c.gridx = 0;c.gridy = row++; c.weightx = 0; c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, c);
		contentPane.add(label);
		this._tex_griddx =  new JTextField("", 6);
		c.insets = new Insets(10, 210, 0, 10);
		layout.setConstraints(this._tex_griddx, c);
		contentPane.add(this._tex_griddx);

		label = new JLabel(new String("DZ"));
		c.insets = new Insets(10, 290, 0, 10);
		layout.setConstraints(label, c);
		contentPane.add(label);
		this._tex_griddz =  new JTextField("", 6);
		c.insets = new Insets(10, 320, 0, 10);
		layout.setConstraints(this._tex_griddz, c);
		contentPane.add(this._tex_griddz);

		// sampling factor
		label = new JLabel(new String("Traveltime Table Sampling Factor"));
		c.gridx = 0;c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, c);
		contentPane.add(label);

		// Defaults are a traveltime sampling factor of 2 here and a raytracing surface factor of 4
		// below.
		this._tex_samp =  new JTextField("2", 6);
		c.insets = new Insets(10, 210, 0, 10);
		layout.setConstraints(this._tex_samp, c);
		contentPane.add(this._tex_samp);

		// raytracing surface sampling factor
		label = new JLabel(new String("Raytracing Surface Sampling Factor"));
		c.gridx = 0;c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, c);
		contentPane.add(label);

		this._ray_tex_samp =  new JTextField("4", 6);
		c.insets = new Insets(10, 210, 0, 10);
		layout.setConstraints(this._ray_tex_samp, c);
		contentPane.add(this._ray_tex_samp);

		// keep true amplitude
		this._trueAmpChk = new JCheckBox("True Amplitude");
		// gridx, fill, anchor and weights carry over from the previous row because the same
		// constraints object is reused.
		c.gridy = row++;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(this._trueAmpChk, c);
		contentPane.add(this._trueAmpChk);

		// optional extra check box
		if(extraChk !=null) {
			// The extra check box takes a row only when supplied, which moves every later row down
			// by one.
			c.gridy = row++;
			c.insets = new Insets(10, 10, 0, 10);
			layout.setConstraints(extraChk, c);
			contentPane.add(extraChk);
		}

		// output range
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(new JLabel(new String("Output Range:    MinX")));
		// Adding the owner's fields here takes them out of any container they were in, since a
		// Swing component has a single parent.
		panel.add(dlg._tex14_0);
		panel.add(new JLabel(new String("   MaxX")));
		panel.add(dlg._tex14_1);
		panel.add(new JLabel(new String("   DX")));
		panel.add(dlg._tex14_2);

		c.gridx = 0; c.gridy = row++;
		c.weightx = 0; c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 10, 0);
		layout.setConstraints(panel, c);
		contentPane.add(panel);

		// cmp headers
		if(dlg.postpType==1) {
			// The CMP X and Y rows, each an offset field and its byte field, appear only for
			// postpType 1.
			panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			panel.add(new JLabel("CMP X Coordinate Offset "));
			panel.add(dlg._cmpXOffsetField);
			panel.add(new JLabel("      byte "));
			panel.add(dlg._cmpXOffsetField2);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 10, 0, 0);
			layout.setConstraints(panel, c);
			contentPane.add(panel);

			panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			panel.add(new JLabel("CMP Y Coordinate Offset "));
			panel.add(dlg._cmpYOffsetField);
			panel.add(new JLabel("      byte "));
			panel.add(dlg._cmpYOffsetField2);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 10, 0, 0);
			layout.setConstraints(panel, c);
			contentPane.add(panel);
		}

		// OK button
		JButton okButton = new JButton("Ok");
		c.gridx = 0; c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		// Unlike the other rows, the button is centred in its column.
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 0, 10, 0);
		layout.setConstraints(okButton, c);
		contentPane.add(okButton);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) { PSDMAdvancedDialog.this.ok(); }
		};
		okButton.addActionListener(l);
	}

	/**
	 * Only closes and releases the dialog; nothing is validated or copied.
	 */
	private void ok() { this.dispose(); }
}
