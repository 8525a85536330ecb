/*
 * Builds a single-row Swing tool bar whose buttons pass each click to a Listener supplied by the
 * caller. The constructor creates the buttons and lays them out left to right in one GridBagLayout
 * row, with vertical separators between the groups of buttons. It then attaches one shared
 * ButtonAction to every button, disables the whole bar, and puts the editing toggles into one
 * ButtonGroup. ButtonAction finds the Listener method to call by comparing the event source with
 * each field, so every field must be set before setActions runs. The bar starts disabled, and
 * onOffButtons(true) is the only call here that enables it.
 */
package com.torvatec.thrustLine.stats;

import com.torvatec.util.Preferences;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * Extends a plain JPanel instead of a JToolBar, so all spacing comes from the GridBag constraints
 * below. Every button is kept in a field so that ButtonAction can identify the clicked button by
 * reference.
 */
public class StatsToolBar2 extends JPanel {
	/**
	 * Zoom and amplitude controls are push buttons, so they fire an action on each click and never
	 * stay selected.
	 */
	private JButton zoomInButton;
	private JButton zoomOutButton;
	private JButton ampUpButton;
	private JButton ampDownButton;

	/**
	 * The layer and point editing modes are toggles that groupButtons places in a ButtonGroup, so
	 * that at most one mode is selected at a time.
	 */
	private JToggleButton addLayerBtn;
	private JToggleButton copyLayerBtn;
	private JToggleButton moveLayerBtn;
	private JToggleButton deleteLayerBtn;

	private JToggleButton addPointBtn;
	private JToggleButton movePointBtn;
	private JToggleButton deletePointBtn;

	private JToggleButton trackerBtn;
	
	/**
	 * The suffix matches the int that ButtonAction passes to snapPeak: 0 for the zero-crossing
	 * tooltip, 1 for trough and 2 for peak.
	 */
	private JToggleButton snapBtn0;
	private JToggleButton snapBtn1;
	private JToggleButton snapBtn2;

	private JToggleButton smoothBtn;
	private JToggleButton onOffStrandButton;
	private JToggleButton clearBtn;
	
	/**
	 * Unlike the other buttons, these three are package-private, so other classes in this package
	 * can reach them directly.
	 */
	JButton undoBtn;
	JButton redoBtn;
	
	JButton applyBtn;

	/**
	 * Receives every button callback. It is never null-checked, so a null listener throws
	 * NullPointerException on the first click instead of at construction.
	 */
	private Listener listener;

	/**
	 * A flag of 1 labels the last button " Apply ". Any other value labels it " Save ". The calls
	 * must run in this order because setActions, onOffButtons and groupButtons all dereference the
	 * fields that setToolButtons assigns.
	 */
	public StatsToolBar2(Listener listener, int flag) {
		super();
		this.listener = listener;
		setToolButtons(flag);
		setActions();
		// This disables all 21 buttons. It overrides the individual setEnabled(false) calls in
		// setToolButtons, so those calls do not change the starting state.
		onOffButtons(false);
		groupButtons();
	}

	/**
	 * Create and add tool buttons.
	 */
	private void setToolButtons(int flag) {
		ImageIcon icon;
		// Every icon button gets this 25x25 box. A button that falls back to a text label such as
		// "Delete Point" is still squeezed into the same box.
		Dimension dimension = new Dimension(25, 25);
		GridBagLayout layout = new GridBagLayout();
		// One constraints object is reused for every component. This works because
		// GridBagLayout.setConstraints stores a copy, which is also why every field is set again
		// before each add.
		GridBagConstraints c = new GridBagConstraints();
		
		JSeparator sep;

		setLayout(layout);
		// The post-increment places components in columns 0, 1, 2 and so on in the order they are
		// added. For example, zoom in takes column 0, zoom out column 1, the first separator
		// column 2 and amplitude up column 3.
		int col = 0;

		// When the icon lookup returns null, the button falls back to a short text label. Every
		// button below repeats this pattern with its own key.
		icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomIn");
		if (icon == null) {
			zoomInButton = new JButton("ZoomIn");
		} else {
			zoomInButton = new JButton(icon);
		}
		zoomInButton.setToolTipText("Zoom In");
		zoomInButton.setMinimumSize(dimension);
		zoomInButton.setPreferredSize(dimension);
		zoomInButton.setEnabled(false);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		// Only the two zoom buttons have 3-pixel top and bottom insets, so they set the row height
		// at 25 + 3 + 3 = 31 pixels. Every other cell has zero vertical inset.
		c.insets = new Insets(3, 0, 3, 0);
		layout.setConstraints(zoomInButton, c);
		add(zoomInButton);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomOut");
		if (icon == null) {
			zoomOutButton = new JButton("ZoomOut");
		} else {
			zoomOutButton = new JButton(icon);
		}
		zoomOutButton.setToolTipText("Zoom Out");
		zoomOutButton.setMinimumSize(dimension);
		zoomOutButton.setPreferredSize(dimension);
		zoomOutButton.setEnabled(false);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(3, 0, 3, 0);
		layout.setConstraints(zoomOutButton, c);
		add(zoomOutButton);
		
		// Separators fill VERTICAL, so they stretch to the full row height set by the tallest
		// cell. The 4-pixel left and right insets keep them apart from their neighbours.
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

		icon = Preferences.getResourceImageIcon("tomoplus.icon.ampup");
		if (icon == null) {
			ampUpButton = new JButton("Up");
		} else {
			ampUpButton = new JButton(icon);
		}
		ampUpButton.setToolTipText("Trace Amplitude Increase");
		ampUpButton.setPreferredSize(dimension);
		ampUpButton.setMinimumSize(dimension);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(ampUpButton, c);
		add(ampUpButton);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.ampdown");
		if (icon == null) {
			ampDownButton = new JButton("Down");
		} else {
			ampDownButton = new JButton(icon);
		}
		ampDownButton.setToolTipText("Trace Amplitude Decrease");
		ampDownButton.setPreferredSize(dimension);
		ampDownButton.setMinimumSize(dimension);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(ampDownButton, c);
		add(ampDownButton);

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

		icon = Preferences.getResourceImageIcon("tomoplus.icon.addLayer");
		if (icon == null) {
			addLayerBtn = new JToggleButton("add");
		} else {
			addLayerBtn = new JToggleButton(icon);
		}
		// The tooltips speak of horizons while the field names speak of layers. The trailing
		// comments keep the older wording.
		addLayerBtn.setToolTipText("Pick Horizon"); // Add Layer
		addLayerBtn.setPreferredSize(dimension);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(addLayerBtn, c);
		add(addLayerBtn);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.layDataIcon");
		if (icon == null) {
			copyLayerBtn = new JToggleButton("Copy");
		} else {
			copyLayerBtn = new JToggleButton(icon);
		}
		// The copy toggle is explicitly disabled here like the zoom buttons. onOffButtons(true)
		// later enables it together with everything else.
		copyLayerBtn.setEnabled(false);
		copyLayerBtn.setToolTipText("Copy and Smooth Projection Horizon");
		copyLayerBtn.setPreferredSize(dimension);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(copyLayerBtn, c);
		add(copyLayerBtn);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.moveLayer");
		if (icon == null) {
			moveLayerBtn = new JToggleButton("Move");
		} else {
			moveLayerBtn = new JToggleButton(icon);
		}
		moveLayerBtn.setToolTipText("Move Horizon"); // Move Layer
		moveLayerBtn.setPreferredSize(dimension);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(moveLayerBtn, c);
		add(moveLayerBtn);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.deletelayer");
		if (icon == null) {
			deleteLayerBtn = new JToggleButton("Delete");
		} else {
			deleteLayerBtn = new JToggleButton(icon);
		}
		deleteLayerBtn.setToolTipText("Delete Horizon"); // Delete Layer
		deleteLayerBtn.setPreferredSize(dimension);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(deleteLayerBtn, c);
		add(deleteLayerBtn);
		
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

		icon = Preferences.getResourceImageIcon("tomoplus.icon.addpoint");
		if (icon == null) {
			addPointBtn = new JToggleButton("Add");
		} else {
			addPointBtn = new JToggleButton(icon);
		}
		addPointBtn.setToolTipText("Add Point");
		addPointBtn.setPreferredSize(dimension);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(addPointBtn, c);
		add(addPointBtn);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.movePoint");
		if (icon == null) {
			movePointBtn = new JToggleButton("Move Point");
		} else {
			movePointBtn = new JToggleButton(icon);
		}
		movePointBtn.setToolTipText("Move Point");
		movePointBtn.setPreferredSize(dimension);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(movePointBtn, c);
		add(movePointBtn);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.deletePoint");
		if (icon == null) {
			deletePointBtn = new JToggleButton("Delete Point");
		} else {
			deletePointBtn = new JToggleButton(icon);
		}
		deletePointBtn.setToolTipText("Delete Point");
		deletePointBtn.setPreferredSize(dimension);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(deletePointBtn, c);
		add(deletePointBtn);
		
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

		icon = Preferences.getResourceImageIcon("tomoplus.icon.import");
		if (icon == null) {
			trackerBtn = new JToggleButton("tracker");
		} else {
			trackerBtn = new JToggleButton(icon);
		}
		// The tracker toggle belongs to the same ButtonGroup as the editing modes, so choosing
		// tracking deselects the current edit mode.
		trackerBtn.setToolTipText("Tracking Pick Horizon");
		trackerBtn.setPreferredSize(dimension);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(trackerBtn, c);
		add(trackerBtn);
		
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

		icon = Preferences.getResourceImageIcon("tomoplus.icon.snap0");
		if (icon == null) {
			snapBtn0 = new JToggleButton("snap");
		} else {
			snapBtn0 = new JToggleButton(icon);
		}
		// The three snap toggles also share the editing ButtonGroup, so picking a snap type
		// replaces the selected edit mode instead of combining with it.
		snapBtn0.setToolTipText("Snap Cross Zero");
		snapBtn0.setPreferredSize(dimension);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(snapBtn0, c);
		add(snapBtn0);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.snapt");
		if (icon == null) {
			snapBtn1 = new JToggleButton("snap");
		} else {
			snapBtn1 = new JToggleButton(icon);
		}
		snapBtn1.setToolTipText("Snap Trough");
		snapBtn1.setPreferredSize(dimension);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(snapBtn1, c);
		add(snapBtn1);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.snapp");
		if (icon == null) {
			snapBtn2 = new JToggleButton("snap");
		} else {
			snapBtn2 = new JToggleButton(icon);
		}
		snapBtn2.setToolTipText("Snap Peak");
		snapBtn2.setPreferredSize(dimension);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(snapBtn2, c);
		add(snapBtn2);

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

		icon = Preferences.getResourceImageIcon("tomoplus.icon.smooth2");
		if (icon == null) {
			smoothBtn = new JToggleButton("Smooth");
		} else {
			smoothBtn = new JToggleButton(icon);
		}
		smoothBtn.setToolTipText("Smooth Horizon"); // Smooth Layer
		smoothBtn.setPreferredSize(dimension);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(smoothBtn, c);
		add(smoothBtn);

		// This toggle is left out of the ButtonGroup. Its selected state flips on each click,
		// independently of the mode toggles.
		icon = Preferences.getResourceImageIcon("tomoplus.icon.stadisplay");
		if (icon == null) {
			onOffStrandButton = new JToggleButton("Display");
		} else {
			onOffStrandButton = new JToggleButton(icon);
		}
		onOffStrandButton.setToolTipText("On / Off Horizons"); // Strands Display
		onOffStrandButton.setPreferredSize(dimension);
		onOffStrandButton.setMinimumSize(dimension);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(onOffStrandButton, c);
		add(onOffStrandButton);
		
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

		// Although it acts as a cancel command, this is a grouped toggle. Clicking it deselects
		// the active mode, and it stays selected until another group member is chosen.
		icon = Preferences.getResourceImageIcon("tomoplus.icon.clearAll");
		if (icon == null) {
			clearBtn = new JToggleButton("Cancel");
		} else {
			clearBtn = new JToggleButton(icon);
		}
		clearBtn.setToolTipText("Cancel");
		clearBtn.setPreferredSize(dimension);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(clearBtn, c);
		add(clearBtn);
		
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

		// Undo and redo are push buttons, so repeated clicks fire undo or redo repeatedly without
		// any selected state.
		icon = Preferences.getResourceImageIcon("tomoplus.icon.undo");
		if (icon == null) {
			undoBtn = new JButton("Undo");
		} else {
			undoBtn = new JButton(icon);
		}
		undoBtn.setToolTipText("Undo");
		undoBtn.setPreferredSize(dimension);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(undoBtn, c);
		add(undoBtn);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.redo");
		if (icon == null) {
			redoBtn = new JButton("Redo");
		} else {
			redoBtn = new JButton(icon);
		}
		redoBtn.setToolTipText("Redo");
		redoBtn.setPreferredSize(dimension);
		c.gridx = col++;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(redoBtn, c);
		add(redoBtn);
		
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
		
		// The label depends on the constructor flag, but the tooltip below is the same for both
		// labels.
		if(flag == 1){
			applyBtn = new JButton(" Apply ");
		}else{
			applyBtn = new JButton(" Save ");
		}
		applyBtn.setEnabled(false);
		applyBtn.setToolTipText("Save Horizons To Statics Data");
		
		// With a zero margin and no preferred size set, this button is as wide as its padded text,
		// unlike the fixed 25x25 buttons.
		applyBtn.setMargin(new Insets(0,0,0,0));
		c.gridx = col++;
		c.gridy = 0;
		// This is the only cell with a horizontal weight, so all extra panel width goes to this
		// last column. With anchor WEST and fill NONE, the button keeps its size and the spare
		// space opens to its right, which keeps the whole bar left-aligned.
		c.weightx = 10f;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(applyBtn, c);
		add(applyBtn);

	}

	/**
	 * One listener instance serves all 21 buttons. Its actionPerformed decides which Listener
	 * method to call.
	 */
	private void setActions() {
		ButtonAction action = new ButtonAction();
		ampUpButton.addActionListener(action);
		ampDownButton.addActionListener(action);
		addLayerBtn.addActionListener(action);
		copyLayerBtn.addActionListener(action);
		moveLayerBtn.addActionListener(action);
		deleteLayerBtn.addActionListener(action);
		addPointBtn.addActionListener(action);
		movePointBtn.addActionListener(action);
		deletePointBtn.addActionListener(action);
		trackerBtn.addActionListener(action);
		snapBtn0.addActionListener(action);
		snapBtn1.addActionListener(action);
		snapBtn2.addActionListener(action);
		smoothBtn.addActionListener(action);
		clearBtn.addActionListener(action);
		undoBtn.addActionListener(action);
		redoBtn.addActionListener(action);
		onOffStrandButton.addActionListener(action);
		zoomInButton.addActionListener(action);
		zoomOutButton.addActionListener(action);
		applyBtn.addActionListener(action);
	}

	private class ButtonAction implements ActionListener {

		/**
		 * Dispatches by reference equality against the fields, calling exactly one Listener method
		 * per event. Swing delivers action events on the event dispatch thread, so each callback
		 * runs there. A source that matches no field is ignored.
		 */
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			if (source == ampUpButton) {
				listener.ampUp();
			} else if (source == ampDownButton) {
				listener.ampDown();
			} else if (source == trackerBtn) {
				listener.tracker();
			} else if (source == addLayerBtn) {
				listener.addLayer();
			} else if (source == copyLayerBtn) {
				listener.copyLayer();
			} else if (source == moveLayerBtn) {
				listener.moveLayer();
			} else if (source == deleteLayerBtn) {
				listener.deleteLayer();
			} else if (source == addPointBtn) {
				listener.addPoint();
			} else if (source == movePointBtn) {
				listener.movePoint();
			} else if (source == deletePointBtn) {
				listener.deletePoint();
			} else if (source == snapBtn0) {
				// The snap buttons all call one method, distinguished by index: 0 for zero
				// crossing, 1 for trough and 2 for peak.
				listener.snapPeak(0);
			} else if (source == snapBtn1) {
				listener.snapPeak(1);
			} else if (source == snapBtn2) {
				listener.snapPeak(2);
			} else if (source == smoothBtn) {
				listener.smoothLine();
			} else if (source == clearBtn) {
				listener.cancelFunction();
			} else if (source == undoBtn) {
				listener.undo();
			} else if (source == redoBtn) {
				listener.redo();
			} else if (source == onOffStrandButton){
				// The selection has already toggled when the event fires, and the value sent is
				// its negation. The first click selects the button and sends false, and the second
				// click deselects it and sends true.
				listener.onOffStrand(!onOffStrandButton.isSelected());
			} else if (source == zoomInButton) {
				listener.zoomIn();
			} else if (source == zoomOutButton) {
				listener.zoomOut();
			} else if (source == applyBtn){
				listener.apply();
			} 
		}
	}

	/**
	 * Has one callback per button, and none of them returns anything. snapPeak only receives 0, 1
	 * or 2, and onOffStrand receives the inverted selection state of its toggle.
	 */
	public interface Listener {
		public void zoomOut();
		public void zoomIn();
		public void ampUp();
		public void ampDown();
		public void tracker();
		public void addLayer();
		public void copyLayer();
		public void moveLayer();
		public void deleteLayer();
		public void addPoint();
		public void movePoint();
		public void deletePoint();
		public void snapPeak(int type);
		public void smoothLine();
		public void cancelFunction();
		public void undo();
		public void redo();
		public void onOffStrand(boolean flag);
		public void apply();
	}
	
	/**
	 * Enables or disables all 21 buttons at once. Selection is left unchanged, so a mode toggle
	 * that was selected before disabling is still selected when the bar is enabled again.
	 */
	public void onOffButtons(boolean flag){
		ampUpButton.setEnabled(flag);
		ampDownButton.setEnabled(flag);
		addLayerBtn.setEnabled(flag);
		copyLayerBtn.setEnabled(flag);
		moveLayerBtn.setEnabled(flag);
		deleteLayerBtn.setEnabled(flag);
		addPointBtn.setEnabled(flag);
		movePointBtn.setEnabled(flag);
		deletePointBtn.setEnabled(flag);
		trackerBtn.setEnabled(flag);
		snapBtn0.setEnabled(flag);
		snapBtn1.setEnabled(flag);
		snapBtn2.setEnabled(flag);
		smoothBtn.setEnabled(flag);
		clearBtn.setEnabled(flag);
		undoBtn.setEnabled(flag);
		redoBtn.setEnabled(flag);
		onOffStrandButton.setEnabled(flag);
		zoomInButton.setEnabled(flag);
		zoomOutButton.setEnabled(flag);
		applyBtn.setEnabled(flag);
	}

	/**
	 * Places 13 toggles in one ButtonGroup, so at most one of the edit modes, tracking, cancel and
	 * the snap types is selected at a time. No button is selected at first. The strand display
	 * toggle stays outside the group, so its state is independent.
	 */
	private void groupButtons() {
		ButtonGroup group = new ButtonGroup();
		group.add(addLayerBtn);
		group.add(copyLayerBtn);
		group.add(moveLayerBtn);
		group.add(deleteLayerBtn);
		group.add(addPointBtn);
		group.add(movePointBtn);
		group.add(deletePointBtn);
		group.add(smoothBtn);
		group.add(clearBtn);
		group.add(trackerBtn);
		group.add(snapBtn0);
		group.add(snapBtn1);
		group.add(snapBtn2);

	}

}
