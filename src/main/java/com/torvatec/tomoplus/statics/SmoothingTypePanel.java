/*
 * Wraps a single radio button that toggles whether an intermediate datum is smoothed, reports the
 * choice as SMOOTHING or NON_SMOOTHING, and notifies one optional listener on each click.
 */
package com.torvatec.tomoplus.statics;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

class SmoothingTypePanel extends JPanel {
	public static final int SMOOTHING = 1;
	public static final int NON_SMOOTHING = 0;
	private JRadioButton smoothingButton;
	private SelectionListener selectionListener;

	public SmoothingTypePanel() {
		init(false);
	}

	/**
	 * grid only chooses the button's wording; the behavior is the same either way.
	 */
	public SmoothingTypePanel(boolean grid) {
		init(grid);
	}

	/**
	 * Holds one listener, and a second call replaces the first.
	 */
	public void addSelectionListener(SelectionListener l) {
		selectionListener = l;
	}

	/**
	 * Reads the live button state, so the result reflects the latest toggle.
	 */
	public int getSmoothing() {
		if (smoothingButton.isSelected())
			return SMOOTHING;
		else
			return NON_SMOOTHING;
	}

	private void init(boolean grid) {
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(layout);
		if (!grid) {
			smoothingButton = new JRadioButton(
					"Smooth Intermediate Datum with A Filter");
		} else {
			smoothingButton = new JRadioButton(
					"Apply A Filter to Smooth Intermediate Datum");
		}
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.insets = new Insets(0, 0, 0, 10);
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHWEST;
		layout.setConstraints(smoothingButton, c);
		add(smoothingButton);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				notifySmoothingSelected();
			}
		};
		smoothingButton.addActionListener(l);
	}

	/**
	 * Passes SMOOTHING on every click, including a click that clears the button; getSmoothing
	 * gives the actual current state.
	 */
	public void notifySmoothingSelected() {
		if (selectionListener != null)
			selectionListener.smoothingSelected(SMOOTHING);
	}

	public interface SelectionListener {
		public void smoothingSelected(int smoothing);
	}
}
