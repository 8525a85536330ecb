/*
 * Builds a one-row toolbar of file/shot navigation, display scaling, processing-sequence and
 * statics controls, placing each component in the next GridBagLayout column from left to right.
 * Icons are looked up through Preferences; when one is missing, IconButtons fall back to a text
 * label while plain JButtons stay blank with only a tooltip. Most controls start disabled, and
 * onOffText later enables them according to a ProcessType's gather type. The toolbar registers no
 * listeners itself; other code fetches the components through the getters and wires up their
 * behavior.
 */
package com.torvatec.thrustLine.postprocess;

import com.torvatec.gui.framework.ToolBar;
import com.torvatec.gui.util.IconButton;
import com.torvatec.util.Preferences;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ViewToolBar extends ToolBar {

	private IconButton zoomInButton;
	private IconButton zoomOutButton;
	private JTextField shotIntervalText;
	private JTextField shotIDText;
	private IconButton nextButton;
	private IconButton prevButton;
	private IconButton commonButton;
	private IconButton pprocessButton;
	private IconButton nprocessButton;
	private IconButton displayLineButton;
	private IconButton displayStaticsButton;
	private JButton processSeqButton;
	private JButton applyBtn;
	private JButton queueButton;

	/**
	 * These six scaling buttons and controlPanelButton are package-visible and have no getters, so
	 * code in this package reaches them directly.
	 */
	JButton zoomInzButton;
	JButton zoomOutzButton;
	JButton zoomInhButton;
	JButton zoomOuthButton;
	JButton ampupButton;
	JButton ampdownButton;

	JButton controlPanelButton;

	/**
	 * Default Constructor
	 */
	public ViewToolBar() {
		super();
		init();
	}

	/**
	 * Initialize this toolbar
	 *
	 */
	private void init()
	{
		ImageIcon icon;
		// Minimum and preferred size shared by most of the square buttons.
		Dimension dimension = new Dimension(25, 25);

		GridBagLayout layout = new GridBagLayout();
		// One constraints object is reused for every component; setConstraints stores a copy, so
		// each change affects only components added after it, and any field not reset carries over
		// to the next component.
		GridBagConstraints c = new GridBagConstraints();

		setLayout(layout);

		// Next free column in row 0; each component takes col and post-increments it, so the order
		// of the add calls is the order on screen.
		int col = 0;

		icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomIn");
		// Without the icon resource the button shows the text label instead.
		if(icon == null)
			zoomInButton = new IconButton("Zoom In");
		else
			zoomInButton = new IconButton(icon);
		zoomInButton.setToolTipText("Zoom In 2X");
		zoomInButton.setMinimumSize(dimension);
		zoomInButton.setPreferredSize(dimension);
		// Starts disabled, and onOffText leaves the zoom buttons alone, so they are enabled only
		// by code holding them through their getters.
		zoomInButton.setEnabled(false);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		// Only the first control gets a left inset of 3; later buttons use 0 so they sit next to
		// each other.
		c.insets = new Insets(3, 3, 3, 0);
		layout.setConstraints(zoomInButton,c);
		add(zoomInButton);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomOut");
		if(icon == null)
			zoomOutButton = new IconButton("Zoom Out");
		else
			zoomOutButton = new IconButton(icon);
		zoomOutButton.setToolTipText("Zoom out by 1/2");
		zoomOutButton.setMinimumSize(dimension);
		zoomOutButton.setPreferredSize(dimension);
		zoomOutButton.setEnabled(false);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(3, 0, 3, 0);
		layout.setConstraints(zoomOutButton, c);
		add(zoomOutButton);

		// Create a separator
		JSeparator sep = new JSeparator(SwingConstants.VERTICAL);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		// VERTICAL fill stretches the separator to the row's height, and the 4-pixel side insets
		// leave a gap on each side.
		c.fill = GridBagConstraints.VERTICAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(0, 4, 0, 4);
		layout.setConstraints(sep, c);
		add(sep);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.prev");
		if(icon == null)
			prevButton = new IconButton("Prev");
		else
			prevButton = new IconButton(icon);
		// File/shot navigation starts disabled; onOffText enables it for every gather type.
		prevButton.setEnabled(false);
		prevButton.setToolTipText("Previous File/Shot");
		// A separate 25 by 25 Dimension with the same values as the shared one.
		prevButton.setPreferredSize(new Dimension(25, 25));
		prevButton.setMinimumSize(dimension);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(3, 0, 3, 0);
		layout.setConstraints(prevButton, c);
		add(prevButton);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.next");
		if(icon == null)
			nextButton = new IconButton("Next");
		else
			nextButton = new IconButton(icon);
		nextButton.setEnabled(false);
		nextButton.setToolTipText("Next File/Shot");
		nextButton.setPreferredSize(new Dimension(25, 25));
		nextButton.setMinimumSize(dimension);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(3, 0, 3, 0);
		layout.setConstraints(nextButton, c);
		add(nextButton);

		JLabel label = new JLabel(" Interval ");
		label.setToolTipText("Skip Interval");
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(3, 0, 3, 0);
		layout.setConstraints(label, c);
		add(label);

		// The skip interval starts at "1", the same value setShotIntervalText restores.
		shotIntervalText = new JTextField("1");
		shotIntervalText.setPreferredSize(new Dimension(30, 20));
		shotIntervalText.setMinimumSize(new Dimension(30, 20));
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(3, 0, 3, 0);
		layout.setConstraints(shotIntervalText, c);
		add(shotIntervalText);
		
		label = new JLabel(" Seq#");
		label.setToolTipText("Select File / Shot");
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(3, 0, 3, 0);
		layout.setConstraints(label, c);
		add(label);
		// Starts empty; callers read and fill it through getShotIDText.
		shotIDText = new JTextField();
		shotIDText.setPreferredSize(new Dimension(40, 20));
		shotIDText.setMinimumSize(new Dimension(40, 20));
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(3, 0, 3, 0);
		layout.setConstraints(shotIDText, c);
		add(shotIDText);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.rtosIcon");
		if(icon == null)
			commonButton = new IconButton("Common");
		else
			commonButton = new IconButton(icon);
		commonButton.setEnabled(false);
		commonButton.setToolTipText("Display Common Shot/Common Receiver");
		commonButton.setPreferredSize(new Dimension(25, 25));
		commonButton.setMinimumSize(dimension);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		// A 5-pixel left inset sets this button apart from the Seq# field.
		c.insets = new Insets(3, 5, 3, 0);
		layout.setConstraints(commonButton, c);
		add(commonButton);

		// Create a separator
		sep = new JSeparator(SwingConstants.VERTICAL);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.VERTICAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(0, 4, 0, 4);
		layout.setConstraints(sep, c);
		add(sep);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.segydp");
		// A plain JButton built without an icon gets no text either, leaving an empty button
		// identified only by its tooltip.
		if(icon == null)
			controlPanelButton = new JButton();
		else
			controlPanelButton = new JButton(icon);
		controlPanelButton.setMargin(new Insets(0,0,0,0));
		controlPanelButton.setToolTipText("Trace Control");
		controlPanelButton.setPreferredSize(dimension);
		controlPanelButton.setMinimumSize(dimension);
		controlPanelButton.setEnabled(false);
		c.gridx = col++;
		// Only gridx and insets change here, so this button and the six after it keep the
		// separator's VERTICAL fill and CENTER anchor from the constraints above.
		c.insets = new Insets(3, 0, 3, 0);
		layout.setConstraints(controlPanelButton, c);
		add(controlPanelButton);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.traceincrease");
		if(icon == null)
			zoomInhButton = new JButton();
		else
			zoomInhButton = new JButton(icon);
		zoomInhButton.setMargin(new Insets(0,0,0,0));
		zoomInhButton.setToolTipText("Trace Interval Increase");
		zoomInhButton.setMinimumSize(dimension);
		zoomInhButton.setPreferredSize(dimension);
		zoomInhButton.setEnabled(false);
		c.gridx = col++;
		// Just the column moves; the insets set for controlPanelButton still apply.
		layout.setConstraints(zoomInhButton, c);
		add(zoomInhButton);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.tracedecrease");
		if(icon == null)
			zoomOuthButton = new JButton();
		else
			zoomOuthButton = new JButton(icon);
		zoomOuthButton.setMargin(new Insets(0,0,0,0));
		zoomOuthButton.setToolTipText("Trace Interval Decrease");
		zoomOuthButton.setMinimumSize(dimension);
		zoomOuthButton.setPreferredSize(dimension);
		zoomOuthButton.setEnabled(false);
		c.gridx = col++;
		layout.setConstraints(zoomOuthButton, c);
		add(zoomOuthButton);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.timeincrease");
		if(icon == null)
			zoomInzButton = new JButton();
		else
			zoomInzButton = new JButton(icon);
		zoomInzButton.setMargin(new Insets(0,0,0,0));
		zoomInzButton.setToolTipText("Time Interval Increase");
		zoomInzButton.setMinimumSize(dimension);
		zoomInzButton.setPreferredSize(dimension);
		zoomInzButton.setEnabled(false);
		c.gridx = col++;
		layout.setConstraints(zoomInzButton, c);
		add(zoomInzButton);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.timedecrease");
		if(icon == null)
			zoomOutzButton = new JButton();
		else
			zoomOutzButton = new JButton(icon);
		zoomOutzButton.setMargin(new Insets(0,0,0,0));
		zoomOutzButton.setToolTipText("Time Interval Decrease");
		zoomOutzButton.setMinimumSize(dimension);
		zoomOutzButton.setPreferredSize(dimension);
		zoomOutzButton.setEnabled(false);
		c.gridx = col++;
		layout.setConstraints(zoomOutzButton, c);
		add(zoomOutzButton);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.ampup");
		if(icon == null)
			ampupButton = new JButton();
		else
			ampupButton = new JButton(icon);
		ampupButton.setMargin(new Insets(0,0,0,0));
		ampupButton.setToolTipText("Trace Amplitude Increase");
		ampupButton.setMinimumSize(dimension);
		ampupButton.setPreferredSize(dimension);
		ampupButton.setEnabled(false);
		c.gridx = col++;
		layout.setConstraints(ampupButton, c);
		add(ampupButton);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.ampdown");
		if(icon == null)
			ampdownButton = new JButton();
		else
			ampdownButton = new JButton(icon);
		ampdownButton.setMargin(new Insets(0,0,0,0));
		ampdownButton.setToolTipText("Trace Amplitude Decrease");
		ampdownButton.setMinimumSize(dimension);
		ampdownButton.setPreferredSize(dimension);
		ampdownButton.setEnabled(false);
		c.gridx = col++;
		// Reasserts the (3,0,3,0) insets already in effect since controlPanelButton.
		c.insets = new Insets(3, 0, 3, 0);
		layout.setConstraints(ampdownButton, c);
		add(ampdownButton);

		// Create a separator
		sep = new JSeparator(SwingConstants.VERTICAL);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.VERTICAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(0, 4, 0, 4);
		layout.setConstraints(sep, c);
		add(sep);

		// Text-only button with no icon lookup; it keeps Swing's default enabled state, and
		// onOffText never changes it.
		processSeqButton = new JButton("PS");
		processSeqButton.setMargin(new Insets(0,0,0,0));
		processSeqButton.setFocusPainted(false);

		processSeqButton.setToolTipText("Processing Sequence");
		processSeqButton.setPreferredSize(dimension);
		processSeqButton.setMinimumSize(dimension);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(3, 0, 3, 0);
		layout.setConstraints(processSeqButton, c);
		add(processSeqButton);

		// The process buttons reuse the prev/next icons and, unlike the file/shot buttons, are
		// enabled from the start.
		icon = Preferences.getResourceImageIcon("tomoplus.icon.prev");
		if(icon == null)
			pprocessButton = new IconButton("Prev");
		else
			pprocessButton = new IconButton(icon);
		pprocessButton.setEnabled(true);
		pprocessButton.setToolTipText("Prev Process");
		pprocessButton.setPreferredSize(dimension);
		pprocessButton.setMinimumSize(dimension);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(3, 0, 3, 0);
		layout.setConstraints(pprocessButton, c);
		add(pprocessButton);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.next");
		if(icon == null)
			nprocessButton = new IconButton("Next");
		else
			nprocessButton = new IconButton(icon);
		nprocessButton.setEnabled(true);
		nprocessButton.setToolTipText("Next Process");
		nprocessButton.setPreferredSize(dimension);
		nprocessButton.setMinimumSize(dimension);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(3, 0, 3, 0);
		layout.setConstraints(nprocessButton, c);
		add(nprocessButton);

		// Create a separator
		sep = new JSeparator(SwingConstants.VERTICAL);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.VERTICAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 4, 0, 4);
		layout.setConstraints(sep, c);
		add(sep);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.stahorizon");
		if(icon == null)
			displayLineButton = new IconButton("Lines");
		else
			displayLineButton = new IconButton(icon);
		// Starts disabled; onOffText turns it on only for gather type 1, the opposite of the
		// statics button.
		displayLineButton.setEnabled(false);
		displayLineButton.setToolTipText("On/Off the residual statics correlation window horizons");
		displayLineButton.setPreferredSize(dimension);
		displayLineButton.setMinimumSize(dimension);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(3, 0, 3, 0);
		layout.setConstraints(displayLineButton, c);
		add(displayLineButton);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.stadisplay");
		if(icon == null)
			displayStaticsButton = new IconButton("Statics");
		else
			displayStaticsButton = new IconButton(icon);
		displayStaticsButton.setEnabled(false);
		displayStaticsButton.setToolTipText("Display / Skip Statics");
		displayStaticsButton.setPreferredSize(dimension);
		displayStaticsButton.setMinimumSize(dimension);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(3, 0, 3, 0);
		layout.setConstraints(displayStaticsButton, c);
		add(displayStaticsButton);

		// Create a separator
		sep = new JSeparator(SwingConstants.VERTICAL);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.VERTICAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 4, 0, 4);
		layout.setConstraints(sep, c);
		add(sep);

		// the queue button is created but not placed on the toolbar
		queueButton = new JButton("Queue");

		applyBtn = new JButton("Apply ");
		applyBtn.setToolTipText("Apply Defined Processes");

		c.gridx = col++;
		c.gridy = 0;
		// This is the only column with nonzero weightx, so GridBagLayout gives it all the extra
		// width; with anchor WEST, Apply stays next to the last separator and every control packs
		// toward the left edge.
		c.weightx = 10.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(applyBtn, c);
		add(applyBtn);
	}

	/**
	 * Each getter returns the component itself, so callers attach listeners to and change the
	 * state of the very instance shown on the toolbar.
	 */
	public JButton getNextButton() {
		return nextButton;
	}

	public JButton getPrevButton() {
		return prevButton;
	}

	public JButton getZoomInButton() {
		return zoomInButton;
	}

	public JButton getZoomOutButton() {
		return zoomOutButton;
	}

	public JButton getPrevProcessButton() {
		return pprocessButton;
	}

	public JButton getNextProcessButton() {
		return nprocessButton;
	}

	public JButton getApplyButton() {
		return applyBtn;
	}

	/**
	 * queueButton is never added to this container, yet onOffText still enables it.
	 */
	public JButton getQueueButton() {
		return queueButton;
	}

	public JButton getProcessSequenceButton() {
		return processSeqButton;
	}
	public JTextField getShotIntervalText() {
		return shotIntervalText;
	}
	
	public JTextField getShotIDText() {
		return shotIDText;
	}

	/**
	 * Resets the interval to its initial "1".
	 */
	public void setShotIntervalText() {
		shotIntervalText.setText("1");
	}

	public JButton getDisplayStaticsButton(){
		return displayStaticsButton;
	}

	public JButton getDisplayLineButton(){
		return displayLineButton;
	}

	public JButton getCommonButton() {
		return commonButton;
	}

	/**
	 * Example: gatherType 1 sets b0 false, which disables commonButton, displayStaticsButton and
	 * the interval field and enables displayLineButton; any other value, say 0, does the reverse.
	 * Navigation, the Seq# field and queueButton are enabled either way, and the zoom, scaling and
	 * process buttons are not touched.
	 */
	public void onOffText(ProcessType postp) {
		boolean b0 = true;
		if (postp.gatherType == 1) {
			b0 = false;
			commonButton.setEnabled(false);
		}
		else {
			commonButton.setEnabled(true);
		}
		nextButton.setEnabled(true);
		prevButton.setEnabled(true);
		shotIntervalText.setEnabled(b0);
		shotIDText.setEnabled(true);
		queueButton.setEnabled(true);

		// Lines and statics are never enabled together, since one follows !b0 and the other
		// follows b0.
		displayLineButton.setEnabled(!b0);
		displayStaticsButton.setEnabled(b0);

		if (b0) {
			shotIntervalText.setBackground(Color.white);
			shotIntervalText.setForeground(Color.black);
		} else {
			shotIntervalText.setBackground(Color.lightGray);
			// Foreground matches background, so the interval text is hidden while the field is
			// disabled.
			shotIntervalText.setForeground(Color.lightGray);
		}
	}

}
