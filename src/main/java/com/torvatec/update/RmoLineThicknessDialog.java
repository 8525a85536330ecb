/*
 * Lets the user pick plot line thicknesses from fixed drop-down lists in a non-modal dialog and
 * write them to the shared PlotParameters. The constructor builds label and combo box pairs
 * through init, then selects each box's entry from the matching int in parms. Apply parses every
 * selected string back to an int, stores it in parms, saves and notifies the Listener. Close or
 * the window's close hides and disposes the dialog, discarding picks not yet applied.
 */
package com.torvatec.update;

import java.awt.Container;
import java.awt.Dimension;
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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class RmoLineThicknessDialog extends JDialog {
	
	private PlotParameters parms;
	private Listener listener;
	/**
	 * Each box holds one pending thickness as a string from getComboBox's list; rvBtn maps to
	 * rvLineThickness.
	 */
	private JComboBox lineBtn;
	private JComboBox curveBtn;
	private JComboBox sliceBtn;
	private JComboBox rvBtn;
	private JComboBox tempLineBtn;
	private JComboBox markBtn;
	private JComboBox zeroLineBtn;
	private JComboBox mouseLineBtn;

	public RmoLineThicknessDialog(Frame frame, PlotParameters parms, Listener listener) {
		super(frame, false);
		this.setTitle("Thickness");
		
		init();
		
		this.parms = parms;
		this.listener = listener;
		
		// The items are strings, so each int is turned into text to match. On a non-editable box,
		// setSelectedItem leaves the selection unchanged when the text is not in the list. So a
		// stored 3 shows as the first item "0", and Apply would then write 0.
		lineBtn.setSelectedItem("" + parms.lineThickness);
		curveBtn.setSelectedItem("" + parms.curveThickness);
		sliceBtn.setSelectedItem("" + parms.sliceLineThickness);
		rvBtn.setSelectedItem("" + parms.rvLineThickness);
		tempLineBtn.setSelectedItem("" + parms.tempLineThickness);
		markBtn.setSelectedItem("" + parms.markThickness);
		zeroLineBtn.setSelectedItem("" + parms.zeroLineThickness);
		mouseLineBtn.setSelectedItem("" + parms.mouseLineThickness);

		WindowListener l = new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		};
		addWindowListener(l);
	}

	/**
	 * Each row places a label in column 0, then its box in column 1 with the same gridy, reusing
	 * one constraints object. gridx must go back to 0 before each label because it is left at 1
	 * after the box.
	 */
	private void init() {

		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);
		
		int row = 0;
		JLabel label = new JLabel("Strand Thickness");
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		lineBtn = getComboBox();
		c.gridx = 1;
		layout.setConstraints(lineBtn, c);
		contentPane.add(lineBtn);

		label = new JLabel("Highlight Strand Thickness");
		c.gridx = 0;
		row++;
		c.gridy = row;
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		curveBtn = getComboBox();
		c.gridx = 1;
		layout.setConstraints(curveBtn, c);
		contentPane.add(curveBtn);
		
		label = new JLabel("Slice Line Thickness");
		c.gridx = 0;
		row++;
		c.gridy = row;
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		sliceBtn = getComboBox();
		c.gridx = 1;
		layout.setConstraints(sliceBtn, c);
		contentPane.add(sliceBtn);

		label = new JLabel("Semblance Velocity Line Thickness");
		c.gridx = 0;
		row++;
		c.gridy = row;
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		rvBtn = getComboBox();
		c.gridx = 1;
		layout.setConstraints(rvBtn, c);
		contentPane.add(rvBtn);
		
		label = new JLabel("Zero RMO Line Thickness");
		c.gridx = 0;
		row++;
		c.gridy = row;
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		zeroLineBtn = getComboBox();
		c.gridx = 1;
		layout.setConstraints(zeroLineBtn, c);
		contentPane.add(zeroLineBtn);
		
		label = new JLabel("Mouse Pointer Line Thickness");
		c.gridx = 0;
		++row;
		c.gridy = row;
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		mouseLineBtn = getComboBox();
		c.gridx = 1;
		layout.setConstraints(mouseLineBtn, c);
		contentPane.add(mouseLineBtn);
		
		label = new JLabel("Temp Line Thickness");
		c.gridx = 0;
		++row;
		c.gridy = row;
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		tempLineBtn = getComboBox();
		c.gridx = 1;
		layout.setConstraints(tempLineBtn, c);
		contentPane.add(tempLineBtn);
		
		label = new JLabel("Mark Thickness");
		c.gridx = 0;
		row++;
		c.gridy = row;
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		markBtn = getComboBox();
		c.gridx = 1;
		layout.setConstraints(markBtn, c);
		contentPane.add(markBtn);

		// Apply
		JButton okButton = new JButton("Apply");
		// Row 8 holds both buttons spanning the two columns. The -65 and 65 left insets offset
		// them from the centered cell so they appear side by side.
		c.gridx = 0;
		c.gridwidth = 2;
		row++;
		c.gridy = row;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, -65, 0, 0);
		layout.setConstraints(okButton, c);
		ActionListener l = new ActionListener() {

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
	 * Builds a new box and model on each call, so boxes do not share a selection. The fixed 80 by
	 * 20 preferred and minimum sizes stop GridBagLayout from shrinking a box when space is short.
	 */
	private JComboBox getComboBox() {
		String[] object = { "0", "1", "2", "4", "6", "8", "10", "15", "20", "30" };
		JComboBox box = new JComboBox<>(object);
		
		box.setPreferredSize(new Dimension(80, 20));
		box.setMinimumSize(new Dimension(80, 20));
		
		return box;
	}

	/**
	 * Every list item is a numeric string, so parseInt does not throw here. Values are stored
	 * before save, so the saved state and the listener's redraw match.
	 */
	private void apply() {

		parms.lineThickness = Integer.parseInt((String) lineBtn.getSelectedItem());
		parms.curveThickness = Integer.parseInt((String) curveBtn.getSelectedItem());
		parms.sliceLineThickness = Integer.parseInt((String) sliceBtn.getSelectedItem());
		parms.rvLineThickness = Integer.parseInt((String) rvBtn.getSelectedItem());
		parms.tempLineThickness = Integer.parseInt((String) tempLineBtn.getSelectedItem());
		parms.markThickness = Integer.parseInt((String) markBtn.getSelectedItem());
		parms.zeroLineThickness = Integer.parseInt((String) zeroLineBtn.getSelectedItem());
		parms.mouseLineThickness = Integer.parseInt((String) mouseLineBtn.getSelectedItem());
		parms.save();
		
		listener.updateLineThickness();

	}

	private void close() {
		setVisible(false);
		dispose();
	}

	/**
	 * Callback the owner implements to redraw once apply has stored and saved the new thicknesses.
	 */
	public interface Listener {
		public void updateLineThickness();
	}
}
