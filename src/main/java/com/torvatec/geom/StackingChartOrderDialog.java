/*
 * Modeless dialog that lets the user pick a sort key (None, ID, X, Y) and a direction (Ascend,
 * Descend) for the shots and the receivers of a GeomStackingPlot, each pair encoded as one int
 * code from 0 to 6. The constructor builds the controls in init, then seeds them from the plot's
 * sType and rType through setFlag. Every radio click reads the codes back with getShotType and
 * getReceiverType and passes them to setFlag again. Apply sends changed codes to
 * plot.updateSortType on a new thread, and Close nulls the button fields and disposes the dialog.
 */
package com.torvatec.geom;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class StackingChartOrderDialog extends JDialog {
	private GeomStackingPlot plot;
	private JRadioButton shot1Btn;
	private JRadioButton shot2Btn;
	private JRadioButton shot3Btn;
	private JRadioButton shot4Btn;
	private JRadioButton shot5Btn;
	private JRadioButton shot6Btn;
	private JRadioButton receiver1Btn;
	private JRadioButton receiver2Btn;
	private JRadioButton receiver3Btn;
	private JRadioButton receiver4Btn;
	private JRadioButton receiver5Btn;
	private JRadioButton receiver6Btn;
	private JButton applyButton;

	/**
	 * Codes captured by the last apply; the worker thread started there reads these fields rather
	 * than the buttons.
	 */
	private int sType;
	private int rType;

	/**
	 * constructor
	 */
	public StackingChartOrderDialog(Frame frame, GeomStackingPlot plot) {
		super (frame, false);
		setTitle("Set Order");

		this.plot = plot;

		init();

		// Must come after init, because setFlag dereferences the buttons that init creates.
		setFlag(plot.sType, plot.rType);

		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {close();}};
		addWindowListener(l);
	}
	/**
	 * Code layout: 0 is None, 1 to 3 are ID, X and Y ascending, and 4 to 6 are the same keys
	 * descending; for example sType 5 selects X and Descend. Inside a ButtonGroup,
	 * setSelected(false) does not clear a selected button, so for code 0 the direction buttons
	 * keep their previous choice and are only disabled.
	 */
	private void setFlag(int sType, int rType) {
		shot1Btn.setSelected(sType==0);
		shot2Btn.setSelected(sType==1 || sType==4);
		shot3Btn.setSelected(sType==2 || sType==5);
		shot4Btn.setSelected(sType==3 || sType==6);
		shot5Btn.setSelected(sType==1 || sType==2 || sType==3);
		shot6Btn.setSelected(sType==4 || sType==5 || sType==6);
		// Direction is disabled under None because getShotType returns 0 for None before it looks
		// at the direction buttons.
		shot5Btn.setEnabled(sType!=0);
		shot6Btn.setEnabled(sType!=0);

		receiver1Btn.setSelected(rType==0);
		receiver2Btn.setSelected(rType==1 || rType==4);
		receiver3Btn.setSelected(rType==2 || rType==5);
		receiver4Btn.setSelected(rType==3 || rType==6);
		receiver5Btn.setSelected(rType==1 || rType==2 || rType==3);
		receiver6Btn.setSelected(rType==4 || rType==5 || rType==6);
		receiver5Btn.setEnabled(rType!=0);
		receiver6Btn.setEnabled(rType!=0);
	}
	private void init() {
		Container      contentPane = getContentPane();
		GridBagLayout  contentLayout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(contentLayout);
		int row = 0;

		JLabel label = new JLabel("Sort Shot:");
		c.gridx = 0; c.gridy = row++; c.weightx = 0; c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		contentLayout.setConstraints(label, c); contentPane.add(label);

		shot1Btn = new JRadioButton("None");
		shot2Btn = new JRadioButton("ID");
		shot3Btn = new JRadioButton("X");
		shot4Btn = new JRadioButton("Y");
		ButtonGroup g = new ButtonGroup();
		g.add(shot1Btn); g.add(shot2Btn); g.add(shot3Btn); g.add(shot4Btn);
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.add(shot1Btn); panel.add(shot2Btn); 
		panel.add(shot3Btn); panel.add(shot4Btn);
		c.gridx = 0; c.gridy = row++; c.weightx = 0; c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 40, 0, 10);
		contentLayout.setConstraints(panel, c); contentPane.add(panel);

		// Ascend starts selected so that a direction is always chosen. Without it, picking ID from
		// None would leave no direction selected, and getShotType would fall through to 0, so the
		// click listener would put None back.
		shot5Btn = new JRadioButton("Ascend", true);
		shot6Btn = new JRadioButton("Descend");
		g = new ButtonGroup();
		g.add(shot5Btn); g.add(shot6Btn);
		panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.add(shot5Btn); panel.add(shot6Btn);
		c.gridx = 0; c.gridy = row++; c.weightx = 0; c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 40, 0, 10);
		contentLayout.setConstraints(panel, c); contentPane.add(panel);

		label = new JLabel("Sort Receiver:");
		c.gridx = 0; c.gridy = row++; c.weightx = 0; c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		contentLayout.setConstraints(label, c); contentPane.add(label);

		receiver1Btn = new JRadioButton("None");
		receiver2Btn = new JRadioButton("ID");
		receiver3Btn = new JRadioButton("X");
		receiver4Btn = new JRadioButton("Y");
		g = new ButtonGroup();
		g.add(receiver1Btn); g.add(receiver2Btn); 
		g.add(receiver3Btn); g.add(receiver4Btn);
		panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.add(receiver1Btn); panel.add(receiver2Btn);
		panel.add(receiver3Btn); panel.add(receiver4Btn);
		c.gridx = 0; c.gridy = row++; c.weightx = 0; c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 40, 0, 10);
		contentLayout.setConstraints(panel, c); contentPane.add(panel);

		receiver5Btn = new JRadioButton("Ascend", true);
		receiver6Btn = new JRadioButton("Descend");
		g = new ButtonGroup();
		g.add(receiver5Btn); g.add(receiver6Btn);
		panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.add(receiver5Btn); panel.add(receiver6Btn);
		c.gridx = 0; c.gridy = row++; c.weightx = 0; c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 40, 0, 10);
		contentLayout.setConstraints(panel, c); contentPane.add(panel);

		applyButton = new JButton("Apply");
		// Apply and Close share this one cell because row is not incremented; the opposite left
		// insets of -70 and 70 push them to either side of the centre.
		c.gridx = 0; c.gridy = row; c.weightx = 0; c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20, -70, 10, 10);
		contentLayout.setConstraints(applyButton, c); contentPane.add(applyButton);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {apply();}};
		applyButton.addActionListener(l);

		JButton closeButton = new JButton("Close");
		c.gridx = 0; c.gridy = row; c.weightx = 0; c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20, 70, 10, 10);
		contentLayout.setConstraints(closeButton, c);
		contentPane.add(closeButton);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {close();}};
		closeButton.addActionListener(l);


		// Shared by all twelve radio buttons; it re-derives the codes and re-applies them. For
		// example, choosing None gives code 0, which disables both direction buttons, and choosing
		// X afterwards gives 2 or 5 and enables them again.
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setFlag(getShotType(), getReceiverType());
			}
		};
		shot1Btn.addActionListener(l); shot2Btn.addActionListener(l);
		shot3Btn.addActionListener(l); shot4Btn.addActionListener(l);
		shot5Btn.addActionListener(l); shot6Btn.addActionListener(l);
		receiver1Btn.addActionListener(l); receiver2Btn.addActionListener(l);
		receiver3Btn.addActionListener(l); receiver4Btn.addActionListener(l);
		receiver5Btn.addActionListener(l); receiver6Btn.addActionListener(l);
	}
	/**
	 * Returns 0 for None; otherwise the key's position (ID 1, X 2, Y 3), plus 3 when Descend is
	 * selected. If no direction is selected, it falls back to 0.
	 */
	private int getShotType() {
		if (shot1Btn.isSelected()) return 0;

		if (shot2Btn.isSelected()) {
			if (shot5Btn.isSelected()) return 1;
			if (shot6Btn.isSelected()) return 4;
		} else if (shot3Btn.isSelected()) {
			if (shot5Btn.isSelected()) return 2;
			if (shot6Btn.isSelected()) return 5;
		} else if (shot4Btn.isSelected()) {
			if (shot5Btn.isSelected()) return 3;
			if (shot6Btn.isSelected()) return 6;
		}
		return 0;
	}
	/**
	 * Same encoding as getShotType, applied to the receiver buttons.
	 */
	private int getReceiverType() {
		if (receiver1Btn.isSelected()) return 0;

		if (receiver2Btn.isSelected()) {
			if (receiver5Btn.isSelected()) return 1;
			if (receiver6Btn.isSelected()) return 4;
		} else if (receiver3Btn.isSelected()) {
			if (receiver5Btn.isSelected()) return 2;
			if (receiver6Btn.isSelected()) return 5;
		} else if (receiver4Btn.isSelected()) {
			if (receiver5Btn.isSelected()) return 3;
			if (receiver6Btn.isSelected()) return 6;
		}
		return 0;
	}
	/**
	 * After this, the radio fields are null, so setFlag and the getters would throw a
	 * NullPointerException; nothing may call them once the dialog is closed. A worker thread
	 * already started by apply touches only plot, applyButton and the two code fields, none of
	 * which are cleared here.
	 */
	private void close() {
		shot1Btn = null;
		shot2Btn = null;
		shot3Btn = null;
		shot4Btn = null;
		shot5Btn = null;
		shot6Btn = null;
		receiver1Btn = null;
		receiver2Btn = null;
		receiver3Btn = null;
		receiver4Btn = null;
		receiver5Btn = null;
		receiver6Btn = null;

		setVisible(false);
		dispose();
	}

	private void apply() {
		sType = getShotType();
		rType = getReceiverType();
		// Skips the update when neither code differs from the plot's current one, so pressing
		// Apply without a change does no work.
		if (sType == plot.sType && rType == plot.rType) return;

		// Runs updateSortType off the event thread so the dialog stays responsive, and keeps Apply
		// disabled until that call returns.
		new Thread() {
			public void run() {
				applyButton.setEnabled(false);
				plot.updateSortType(sType, rType);
				applyButton.setEnabled(true);
			}
		}.start();
	}
}
