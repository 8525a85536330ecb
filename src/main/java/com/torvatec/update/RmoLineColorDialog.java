/*
 * Lets the user pick plot line colors in a non-modal dialog and write them back to the shared
 * PlotParameters. The constructor builds the grid through init, then paints each swatch button
 * with the current color from parms. Each swatch's background is the only place a pending choice
 * is held. Clicking a swatch opens a color chooser via setColor. Apply copies every button
 * background back into parms, saves it and tells the Listener to redraw. Close or the window's
 * close button hides and disposes the dialog, so choices not yet applied are lost.
 */
package com.torvatec.update;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class RmoLineColorDialog extends JDialog {
	
	private PlotParameters parms;
	private Listener listener;
	/**
	 * Swatch buttons: the background of each is the pending value for one parms color field, read
	 * back only in apply.
	 */
	private JButton lineBtn;
	private JButton curveBtn;
	private JButton sliceBtn;
	private JButton rv1Btn;
	private JButton rv2Btn;
	private JButton tempLineBtn;
	private JButton markBtn;
	private JButton zeroLineBtn;
	private JButton mouseLineBtn;

	public RmoLineColorDialog(Frame frame, PlotParameters parms, Listener listener) {
		// false makes the dialog non-modal, so the owner frame stays usable while it is open.
		super(frame, false);
		this.setTitle("Color");
		
		// init must run first because it creates the buttons whose backgrounds are set below;
		// setting them earlier would hit null fields.
		init();
		
		this.parms = parms;
		this.listener = listener;
		
		lineBtn.setBackground(parms.strandColor);
		curveBtn.setBackground(parms.curveLineColor);
		sliceBtn.setBackground(parms.sliceLineColor);
		rv1Btn.setBackground(parms.rv1LineColor);
		rv2Btn.setBackground(parms.rv2LineColor);
		tempLineBtn.setBackground(parms.tempLineColor);
		markBtn.setBackground(parms.markColor);
		zeroLineBtn.setBackground(parms.zeroLineColor);
		mouseLineBtn.setBackground(parms.mouseLineColor);

		// Routes the title-bar close through close so it ends the same way as the Close button.
		WindowListener l = new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		};
		addWindowListener(l);
	}

	/**
	 * Lays out labels in column 0 and swatches in column 1 with one shared GridBagConstraints. The
	 * row counter runs separately for each column, so the n-th label lines up with the n-th added
	 * button. Adding or reordering an entry on one side without the other misaligns them.
	 */
	private void init() {

		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);
		
		int row = 0;
		JLabel label = new JLabel("Strand Color");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		label = new JLabel("Highlight Strand Color");
		c.gridy = row++;
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		label = new JLabel("Slice Line Color");
		c.gridy = row++;
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		label = new JLabel("Semblance Velocity Line Color");
		c.gridy = row++;
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		label = new JLabel("Zero RMO Line Color");
		c.gridy = row++;
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		label = new JLabel("Mouse Pointer Line Color");
		c.gridy = row++;
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		label = new JLabel("Temp Line Color");
		c.gridy = row++;
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		label = new JLabel("Mark Color");
		c.gridy = row++;
		layout.setConstraints(label, c);
		contentPane.add(label);

		// Reset so the first swatch lands beside the first label.
		row = 0;
		lineBtn = new JButton("    ");
		c.gridx = 1;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 10);
		layout.setConstraints(lineBtn, c);
		contentPane.add(lineBtn);
		// Each listener passes its own button to setColor, so the chosen color goes to that swatch
		// only.
		ActionListener l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setColor(lineBtn);
			}
		};
		lineBtn.addActionListener(l);

		curveBtn = new JButton("    ");
		c.gridy = row++;
		layout.setConstraints(curveBtn, c);
		contentPane.add(curveBtn);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setColor(curveBtn);
			}
		};
		curveBtn.addActionListener(l);
		
		sliceBtn = new JButton("    ");
		c.gridy = row++;
		layout.setConstraints(sliceBtn, c);
		contentPane.add(sliceBtn);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setColor(sliceBtn);
			}
		};
		sliceBtn.addActionListener(l);

		// rv1Btn is not shown; it only carries its color through to apply()
		rv1Btn = new JButton("    ");
		rv2Btn = new JButton("    ");
		c.gridy = row++;
		layout.setConstraints(rv2Btn, c);
		contentPane.add(rv2Btn);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setColor(rv2Btn);
			}
		};
		rv2Btn.addActionListener(l);
		
		zeroLineBtn = new JButton("    ");
		c.gridy = row++;
		layout.setConstraints(zeroLineBtn, c);
		contentPane.add(zeroLineBtn);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setColor(zeroLineBtn);
			}
		};
		zeroLineBtn.addActionListener(l);

		mouseLineBtn = new JButton("    ");
		c.gridy = row++;
		layout.setConstraints(mouseLineBtn, c);
		contentPane.add(mouseLineBtn);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setColor(mouseLineBtn);
			}
		};
		mouseLineBtn.addActionListener(l);

		tempLineBtn = new JButton("    ");
		c.gridy = row++;
		layout.setConstraints(tempLineBtn, c);
		contentPane.add(tempLineBtn);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setColor(tempLineBtn);
			}
		};
		tempLineBtn.addActionListener(l);

		markBtn = new JButton("    ");
		c.gridy = row++;
		layout.setConstraints(markBtn, c);
		contentPane.add(markBtn);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setColor(markBtn);
			}
		};
		markBtn.addActionListener(l);

		// Apply
		JButton okButton = new JButton("Apply");
		// After eight swatch rows the counter is 8, so Apply and Close share row 8 across both
		// columns, centered. The -65 and 65 left insets push them apart so they sit side by side
		// instead of on top of each other.
		c.gridx = 0;
		c.gridwidth = 2;
		c.gridy = row++;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, -65, 0, 0);
		layout.setConstraints(okButton, c);
		l = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				apply();
			}
		};
		okButton.addActionListener(l);
		contentPane.add(okButton);

		// Close
		JButton closeButton = new JButton("Close");
		c.insets = new Insets(10, 65, 0, 0);
		layout.setConstraints(closeButton, c);
		l = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		};
		closeButton.addActionListener(l);
		contentPane.add(closeButton);
	}

	/**
	 * Stores every swatch color in parms before save, so the saved state and the listener's redraw
	 * both see the new values. rv1LineColor receives the color it was loaded with, since that
	 * button has no chooser.
	 */
	private void apply() {

		parms.sliceLineColor = sliceBtn.getBackground();
		parms.strandColor = lineBtn.getBackground();
		parms.curveLineColor = curveBtn.getBackground();
		parms.rv1LineColor = rv1Btn.getBackground();
		parms.rv2LineColor = rv2Btn.getBackground();
		parms.tempLineColor = tempLineBtn.getBackground();
		parms.markColor = markBtn.getBackground();
		parms.zeroLineColor = zeroLineBtn.getBackground();
		parms.mouseLineColor = mouseLineBtn.getBackground();
		parms.save();
		
		listener.updateLineColor();

	}

	private void close() {
		setVisible(false);
		dispose();
	}

	/**
	 * JColorChooser.showDialog returns null when the user cancels, in which case the swatch keeps
	 * its current color.
	 */
	private void setColor(JButton button) {
		Color color = JColorChooser.showDialog(this, "Choose Color", button.getBackground());
		if(color != null) {
			button.setBackground(color);
		}
	}

	/**
	 * Callback the owner implements to redraw once apply has updated and saved parms.
	 */
	public interface Listener {
		public void updateLineColor();
	}
}
