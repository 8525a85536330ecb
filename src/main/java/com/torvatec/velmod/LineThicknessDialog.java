/*
 * Builds a non-modal settings dialog with one thickness drop-down per drawing element, seeded from
 * the caller's PlotParameters object. The constructor builds the controls first and only then
 * copies each current thickness into its box. Apply reads every box back as an integer into that
 * same object, saves it, and then calls the Listener. Close and the window's close box both hide
 * and dispose the dialog without writing anything, so selections that were not applied are lost.
 */
package com.torvatec.velmod;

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

/**
 * Holds references to the caller's PlotParameters and Listener, and Apply changes the parameters
 * in place, so edits land directly on the caller's object.
 */
public class LineThicknessDialog extends JDialog {
	private PlotParameters parms;
	private Listener listener;

	/**
	 * One drop-down per thickness field of PlotParameters. Each holds the same fixed list of size
	 * strings from getComboBox, and apply maps each box back to exactly one field.
	 */
	private JComboBox lineBtn;
	private JComboBox objectBtn;
	private JComboBox sliceBtn;
	private JComboBox faultBtn;
	private JComboBox phantomBtn;
	private JComboBox tempLineBtn;
	private JComboBox markBtn;
	private JComboBox selectedLineBtn;
	private JComboBox mouseLineBtn;
	private JComboBox locationLineBtn;
	private JComboBox shiftLineBtn;
	private JComboBox scrollLineBtn;
	private JComboBox velocityPointBtn;

	public LineThicknessDialog(Frame frame, PlotParameters parms,
			Listener listener) {
		super(frame, false); // false -> make it a non-modal dialog

		setTitle("Thickness");

		// init must run before the selections below because it is what creates the combo boxes;
		// selecting first would dereference null fields.
		init();

		this.parms = parms;
		this.listener = listener;

		// Selections are made by string, so a stored thickness must match a listed size exactly. A
		// value such as 3 is not in the list, so the non-editable box keeps its default first
		// entry "0", and a later Apply writes 0 back.
		lineBtn.setSelectedItem("" + parms.lineThickness);
		objectBtn.setSelectedItem("" + parms.objectThickness);
		sliceBtn.setSelectedItem("" + parms.sliceLineThickness);
		faultBtn.setSelectedItem("" + parms.faultThickness);
		phantomBtn.setSelectedItem("" + parms.phantomThickness);
		tempLineBtn.setSelectedItem("" + parms.tempLineThickness);
		markBtn.setSelectedItem("" + parms.markThickness);
		selectedLineBtn.setSelectedItem("" + parms.selectedLineThickness);
		mouseLineBtn.setSelectedItem("" + parms.mouseLineThickness);
		shiftLineBtn.setSelectedItem("" + parms.shiftLineThickness);
		locationLineBtn.setSelectedItem("" + parms.xLocationLineThickness);
		scrollLineBtn.setSelectedItem("" + parms.scrollLineThickness);
		velocityPointBtn.setSelectedItem("" + parms.velocityPointThickness);

		// Sends the title-bar close through the same close() as the Close button, so both paths
		// hide and dispose the dialog.
		final WindowListener windowListener = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		};
		addWindowListener(windowListener);
	}

	private void init() {
		final Container contentPane = getContentPane();
		final GridBagLayout layout = new GridBagLayout();
		// A single constraints object is reused for every component. Each block changes only gridx
		// and gridy, so the weight, fill, anchor and insets set here carry over to every label and
		// box row.
		final GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);

		int row = 0;
		JLabel label = new JLabel("Strand Thickness");
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		// Labels sit in column 0, right-aligned against their box in column 1, giving one
		// label/box pair per row.
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(label, c);
		contentPane.add(label);

		lineBtn = getComboBox();
		c.gridx = 1;
		layout.setConstraints(lineBtn, c);
		contentPane.add(lineBtn);

		label = new JLabel("Fault Thickness");
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);

		faultBtn = getComboBox();
		c.gridx = 1;
		layout.setConstraints(faultBtn, c);
		contentPane.add(faultBtn);

		label = new JLabel("Object Line Thickness");
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);

		objectBtn = getComboBox();
		c.gridx = 1;
		layout.setConstraints(objectBtn, c);
		contentPane.add(objectBtn);

		label = new JLabel("Phantom Line Thickness");
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);

		phantomBtn = getComboBox();
		c.gridx = 1;
		layout.setConstraints(phantomBtn, c);
		contentPane.add(phantomBtn);

		label = new JLabel("Velocity Point Thickness");
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);

		velocityPointBtn = getComboBox();
		c.gridx = 1;
		layout.setConstraints(velocityPointBtn, c);
		contentPane.add(velocityPointBtn);

		label = new JLabel("Highlight Strand Thickness");
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);

		selectedLineBtn = getComboBox();
		c.gridx = 1;
		layout.setConstraints(selectedLineBtn, c);
		contentPane.add(selectedLineBtn);

		label = new JLabel("Slice Line Thickness");
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);

		sliceBtn = getComboBox();
		c.gridx = 1;
		layout.setConstraints(sliceBtn, c);
		contentPane.add(sliceBtn);

		label = new JLabel("Gather X Line Thickness");
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);

		locationLineBtn = getComboBox();
		c.gridx = 1;
		layout.setConstraints(locationLineBtn, c);
		contentPane.add(locationLineBtn);

		label = new JLabel("VG/DT Indicate Line Thickness");
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);

		scrollLineBtn = getComboBox();
		c.gridx = 1;
		layout.setConstraints(scrollLineBtn, c);
		contentPane.add(scrollLineBtn);

		label = new JLabel("Time/Depth Shift Line Thickness");
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);

		shiftLineBtn = getComboBox();
		c.gridx = 1;
		layout.setConstraints(shiftLineBtn, c);
		contentPane.add(shiftLineBtn);

		label = new JLabel("Mouse Pointer Line Thickness");
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);

		mouseLineBtn = getComboBox();
		c.gridx = 1;
		layout.setConstraints(mouseLineBtn, c);
		contentPane.add(mouseLineBtn);

		label = new JLabel("Temp Line Thickness");
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);

		tempLineBtn = getComboBox();
		c.gridx = 1;
		layout.setConstraints(tempLineBtn, c);
		contentPane.add(tempLineBtn);

		label = new JLabel("Mark Thickness");
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);

		markBtn = getComboBox();
		c.gridx = 1;
		layout.setConstraints(markBtn, c);
		contentPane.add(markBtn);

		// Apply button
		JButton okButton = new JButton("Apply");
		// Apply and Close share the row after the last thickness, each spanning both columns and
		// centred. The opposite left insets of -65 and 65 push Apply left and Close right, so they
		// sit side by side instead of on top of each other.
		c.gridx = 0;
		c.gridwidth = 2;
		c.gridy = ++row;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, -65, 0, 0);
		layout.setConstraints(okButton, c);
		ActionListener actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply();
			}
		};
		okButton.addActionListener(actionListener);
		contentPane.add(okButton);

		JButton closeButton = new JButton("Close");
		// Only the insets change here, so Close reuses Apply's gridy, gridwidth and anchor and
		// lands in the same row.
		c.insets = new Insets(10, 65, 0, 0);
		layout.setConstraints(closeButton, c);
		actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		};
		closeButton.addActionListener(actionListener);
		contentPane.add(closeButton);
	}

	/**
	 * Builds a fresh box for each call, holding the ten listed sizes from 0 to 30. Pinning both
	 * preferred and minimum size at 80 by 20 keeps GridBagLayout from shrinking the boxes when the
	 * dialog is narrow.
	 */
	private JComboBox getComboBox() {
		String[] sizes = { "0", "1", "2", "4", "6", "8", "10", "15", "20", "30" };
		JComboBox btn = new JComboBox(sizes);
		btn.setPreferredSize(new Dimension(80, 20));
		btn.setMinimumSize(new Dimension(80, 20));

		return btn;
	}

	/**
	 * Every item is one of getComboBox's numeric strings, so the parse cannot fail here. All
	 * fields are written before save is called, and the listener is called only after saving, so
	 * it runs with the parameters already updated and stored.
	 */
	private void apply() {
		parms.lineThickness = Integer.parseInt((String) lineBtn.getSelectedItem());
		parms.objectThickness = Integer.parseInt((String) objectBtn.getSelectedItem());
		parms.sliceLineThickness = Integer.parseInt((String) sliceBtn.getSelectedItem());
		parms.faultThickness = Integer.parseInt((String) faultBtn.getSelectedItem());
		parms.tempLineThickness = Integer.parseInt((String) tempLineBtn.getSelectedItem());
		parms.markThickness = Integer.parseInt((String) markBtn.getSelectedItem());
		parms.phantomThickness = Integer.parseInt((String) phantomBtn.getSelectedItem());
		parms.mouseLineThickness = Integer.parseInt((String) mouseLineBtn.getSelectedItem());
		parms.selectedLineThickness = Integer.parseInt((String) selectedLineBtn.getSelectedItem());
		parms.shiftLineThickness = Integer.parseInt((String) shiftLineBtn.getSelectedItem());
		parms.xLocationLineThickness = Integer.parseInt((String) locationLineBtn.getSelectedItem());
		parms.scrollLineThickness = Integer.parseInt((String) scrollLineBtn.getSelectedItem());
		parms.velocityPointThickness = Integer.parseInt((String) velocityPointBtn.getSelectedItem());
		parms.save();

		listener.updateLineThickness();
	}

	/**
	 * Hides the dialog and releases its native resources; selections not yet applied are never
	 * written to the parameters.
	 */
	private void close() {
		this.setVisible(false);
		dispose();
	}

	/**
	 * Callback the owner implements to react after Apply has updated and saved the thickness
	 * values.
	 */
	public static interface Listener {
		public void updateLineThickness();
	}

}
