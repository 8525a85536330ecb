/*
 * Builds the Swing toolbars and menus for a seismic geometry viewer: a trace display row, a
 * geometry map bar, a stacking chart bar, a table chart bar, a table bar and a main navigation
 * row. Every button and menu item forwards its action to the one Listener given to the
 * constructor, so this class holds widget state and never does the work itself. The chart builders
 * start from getZoomButtons, add their own controls, then pass the row to getGeomStackButtons,
 * which wraps it with view-switch buttons. The five mode toggles are kept exclusive by
 * offToggleButton and read back through getToggleButtonType. Widget fields stay null until the
 * builder that creates them has run, so a panel must be built before its query or setter methods
 * are called.
 */
package com.torvatec.geom;

import com.torvatec.FileNameManager;
import com.torvatec.util.Preferences;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.BevelBorder;

public class GeomButtons {
	/**
	 * Created by getMainButtons; on each click the listener gets the current step from
	 * getInterval.
	 */
	JButton prevButton;
	JButton nextButton;

	/**
	 * The three navigation fields exist only after getMainButtons, so setSequence and setID must
	 * not be called before it.
	 */
	private JTextField shotIntervalText;
	private JTextField sequenceText;
	private JTextField shotIDText;

	/**
	 * Five exclusive toggles in the order Header, FFID, Shot, Receiver, Trace; the button at index
	 * i sends updateTable(i + 1).
	 */
	JToggleButton[] tableButtons;

	JButton columnButton;
	public JButton saveButton;

	/**
	 * Its tooltip and enabled state are rewritten by activeTableButtons, which needs
	 * getTableButtons to have run first.
	 */
	JButton colorMapButton;
	JButton tableChartButton;

	/**
	 * Mode toggles numbered 1 to 5 in the order magnify, select, pickLineTraverse, relocateshot,
	 * killshot; offToggleButton and getToggleButtonType use these numbers.
	 */
	JToggleButton magnifyButton;
	/**
	 * Reassigned by both getStackingChartButton and getGeomMapButton, so it points to the toggle
	 * of whichever bar was built last.
	 */
	JToggleButton selectButton;
	JToggleButton pickLineTraverseButton;
	private JToggleButton relocateshotButton;
	private JToggleButton killshotButton;

	/**
	 * Segy-row toggles; each one's action deselects the other, and getSegyButtonType reads them
	 * with kill taking priority.
	 */
	JToggleButton killButton;
	JToggleButton velocityButton;
	public JTextField velocityField;

	/**
	 * Shared 20x20 size for every icon button except the main row, which builds its own sizes.
	 */
	private Dimension dimension;

	/**
	 * Starts as a detached placeholder so the setEnabled calls in the View 3D handler,
	 * getGeomMapButton and onoffLinetraverseButtons have a menu to act on even in 3D, where
	 * getLineTraverseMenu never replaces it.
	 */
	JMenu lineTraverseMenu = new JMenu("Line Traverse");

	/**
	 * Exclusive pair built by getGeomMapViewMenu; their handlers send displayCoordinate(1) or
	 * displayCoordinate(2).
	 */
	JRadioButtonMenuItem originalItem;
	JRadioButtonMenuItem newItem;

	private Listener listener;

	/**
	 * Only stores the listener; no widgets are built until one of the builder methods is called.
	 */
	public GeomButtons(Listener listener) {
		this.listener = listener;
		dimension = new Dimension(20, 20);
	}

	/**
	 * Trace display row; like every builder here, each button takes an icon from Preferences and
	 * falls back to a text label when the icon lookup returns null.
	 */
	public JPanel getSegyButtons() {
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.setBorder(new BevelBorder(BevelBorder.RAISED));

		// Each anonymous listener reads the listener field when clicked, so the handlers only
		// forward and carry no state of their own.
		JButton controlButton = null;
		ImageIcon icon = Preferences.getResourceImageIcon(
				"tomoplus.icon.segydp");
		if (icon == null) {
			controlButton = new JButton("Control");
		} else {
			controlButton = new JButton(icon);
		}
		controlButton.setToolTipText("Trace Control");
		controlButton.setMinimumSize(dimension);
		controlButton.setPreferredSize(dimension);
		panel.add(controlButton);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.traceControl();
			}
		};
		controlButton.addActionListener(l);

		JButton traceInButton = null;
		icon = Preferences.getResourceImageIcon(
				"tomoplus.icon.traceincrease");
		if (icon == null) {
			traceInButton = new JButton("traceIn");
		} else {
			traceInButton = new JButton(icon);
		}
		traceInButton.setToolTipText("Trace Interval Increase");
		traceInButton.setMinimumSize(dimension);
		traceInButton.setPreferredSize(dimension);
		panel.add(traceInButton);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.traceIn();
			}
		};
		traceInButton.addActionListener(l);

		JButton traceOutButton = null;
		icon = Preferences.getResourceImageIcon(
				"tomoplus.icon.tracedecrease");
		if (icon == null) {
			traceOutButton = new JButton("traceOut");
		} else {
			traceOutButton = new JButton(icon);
		}
		traceOutButton.setToolTipText("Trace Interval Decrease");
		traceOutButton.setMinimumSize(dimension);
		traceOutButton.setPreferredSize(dimension);
		panel.add(traceOutButton);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.traceOut();
			}
		};
		traceOutButton.addActionListener(l);

		JButton timeInButton = null;
		icon = Preferences.getResourceImageIcon(
				"tomoplus.icon.timeincrease");
		if (icon == null) {
			timeInButton = new JButton("timeIn");
		} else {
			timeInButton = new JButton(icon);
		}
		timeInButton.setToolTipText("Time Interval Increase");
		timeInButton.setMinimumSize(dimension);
		timeInButton.setPreferredSize(dimension);
		panel.add(timeInButton);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.timeIn();
			}
		};
		timeInButton.addActionListener(l);

		JButton timeOutButton = null;
		icon = Preferences.getResourceImageIcon(
				"tomoplus.icon.timedecrease");
		if (icon == null) {
			timeOutButton = new JButton("timeOut");
		} else {
			timeOutButton = new JButton(icon);
		}
		timeOutButton.setToolTipText("Time Interval Decrease");
		timeOutButton.setMinimumSize(dimension);
		timeOutButton.setPreferredSize(dimension);
		panel.add(timeOutButton);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.timeOut();
			}
		};
		timeOutButton.addActionListener(l);

		JButton ampupButton = null;
		icon = Preferences.getResourceImageIcon(
				"tomoplus.icon.ampup");
		if (icon == null) {
			ampupButton = new JButton("ampUp");
		} else {
			ampupButton = new JButton(icon);
		}
		ampupButton.setToolTipText("Trace Amplitude Increase");
		ampupButton.setMinimumSize(dimension);
		ampupButton.setPreferredSize(dimension);
		panel.add(ampupButton);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.ampUp();
			}
		};
		ampupButton.addActionListener(l);

		JButton ampdownButton = null;
		icon = Preferences.getResourceImageIcon(
				"tomoplus.icon.ampdown");
		if (icon == null) {
			ampdownButton = new JButton("ampUp");
		} else {
			ampdownButton = new JButton(icon);
		}
		ampdownButton.setToolTipText("Trace Amplitude Decrease");
		ampdownButton.setMinimumSize(dimension);
		ampdownButton.setPreferredSize(dimension);
		panel.add(ampdownButton);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.ampDown();
			}
		};
		ampdownButton.addActionListener(l);

		// Unlike the buttons above, the kill toggle is kept in a field because getSegyButtonType
		// reads its selection.
		killButton = null;
		icon = Preferences.getResourceImageIcon("images/killtrace.gif");
		if (icon == null) {
			killButton = new JToggleButton("kr");
		} else {
			killButton = new JToggleButton(icon);
		}
		killButton.setToolTipText("Kill(left) / Reverse(middle) / Undo(right) Trace");
		killButton.setMinimumSize(dimension);
		killButton.setPreferredSize(dimension);
		panel.add(killButton);
		// kill and velocity modes exclude each other
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// velocityButton is created a few lines below, but this handler runs only on a
				// later click, after it exists.
				velocityButton.setSelected(false);
			}
		};
		killButton.addActionListener(l);

		icon = Preferences.getResourceImageIcon("images/avel.gif");
		if (icon == null) {
			velocityButton = new JToggleButton("v");
		} else {
			velocityButton = new JToggleButton(icon);
		}
		velocityButton.setToolTipText("Measure Velocity");
		velocityButton.setMinimumSize(dimension);
		velocityButton.setPreferredSize(dimension);
		panel.add(velocityButton);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// setSelected fires no ActionEvent, so deselecting the other toggle does not
				// trigger its handler and the two handlers cannot call each other in a loop.
				killButton.setSelected(false);
			}
		};
		velocityButton.addActionListener(l);

		// Pressing Enter in the field sends the parsed number through updateSegyVelocity; text
		// that will not parse clears the field.
		velocityField = new JTextField();
		velocityField.setColumns(5);
		panel.add(velocityField);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateSegyVelocity();
			}
		};
		velocityField.addActionListener(l);

		// The View menu bar sits at the end of the flow row, after the velocity field.
		panel.add(getSegyViewMenu());
		return panel;
	}

	/**
	 * Shared zoom row; it also creates magnifyButton, so every chart bar built from it gets mode
	 * 1.
	 */
	private JPanel getZoomButtons() {
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		JButton fitButton = null;
		ImageIcon icon = Preferences.getResourceImageIcon(
				"tomoplus.icon.fit");
		if (icon == null) {
			fitButton = new JButton("Fit1:1");
		} else {
			fitButton = new JButton(icon);
		}
		fitButton.setToolTipText("Fit in proportion");
		fitButton.setMinimumSize(dimension);
		fitButton.setPreferredSize(dimension);
		panel.add(fitButton);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.fitII();
			}
		};
		fitButton.addActionListener(l);

		JButton zoomInButton = null;
		icon = Preferences.getResourceImageIcon(
				"tomoplus.icon.zoomIn");
		if (icon == null) {
			zoomInButton = new JButton("ZoomIn");
		} else {
			zoomInButton = new JButton(icon);
		}
		zoomInButton.setToolTipText("Zoom In 2X");
		zoomInButton.setMinimumSize(dimension);
		zoomInButton.setPreferredSize(dimension);
		panel.add(zoomInButton);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.zoomIn();
			}
		};
		zoomInButton.addActionListener(l);

		JButton zoomOutButton = null;
		icon = Preferences.getResourceImageIcon(
				"tomoplus.icon.zoomOut");
		if (icon == null) {
			zoomOutButton = new JButton("ZoomOut");
		} else {
			zoomOutButton = new JButton(icon);
		}
		zoomOutButton.setToolTipText("Zoom Out By 1/2");
		zoomOutButton.setMinimumSize(dimension);
		zoomOutButton.setPreferredSize(dimension);
		panel.add(zoomOutButton);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.zoomOut();
			}
		};
		zoomOutButton.addActionListener(l);

		icon = Preferences.getResourceImageIcon(
				"tomoplus.icon.magnify");
		if (icon == null) {
			magnifyButton = new JToggleButton("Magnify");
		} else {
			magnifyButton = new JToggleButton(icon);
		}
		magnifyButton.setToolTipText("Enable Magnify Mode");
		magnifyButton.setMinimumSize(dimension);
		magnifyButton.setPreferredSize(dimension);
		panel.add(magnifyButton);
		// The listener runs first, then every other mode toggle is cleared, so a click on magnify
		// leaves at most magnify selected.
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.magnify();
				offToggleButton(1);
			}
		};
		magnifyButton.addActionListener(l);
		return panel;
	}

	/**
	 * colorbarType picks the initially checked palette and tableFlag decides whether the
	 * row-highlight toggle is enabled.
	 */
	public JPanel getStackingChartButton(int colorbarType, int tableFlag) {
		JPanel panel = getZoomButtons();

		ImageIcon icon = Preferences.getResourceImageIcon(
				"images/addslice.gif");
		if (icon == null) {
			selectButton = new JToggleButton("Row");
		} else {
			selectButton = new JToggleButton(icon);
		}
		selectButton.setToolTipText("Highlight Shot / Receiver Table Row");
		selectButton.setMinimumSize(dimension);
		selectButton.setPreferredSize(dimension);
		// In the stacking chart, row select only clears the other modes; it calls no listener
		// method, unlike the geometry map version.
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				offToggleButton(2);
			}
		};
		selectButton.addActionListener(l);
		panel.add(selectButton);
		// tableFlag 3 or 4 enables the toggle and 1, 2 or 5 disables it; any other value leaves
		// the default, which for a new button is enabled.
		if (tableFlag == 1) {
			selectButton.setEnabled(false);
		} else if (tableFlag == 2) {
			selectButton.setEnabled(false);
		} else if (tableFlag == 3) {
			selectButton.setEnabled(true);
		} else if (tableFlag == 4) {
			selectButton.setEnabled(true);
		} else if (tableFlag == 5) {
			selectButton.setEnabled(false);
		}

		// View and Color each get their own bar, so both sit side by side in the flow row.
		JMenuBar menuBar1 = new JMenuBar();
		menuBar1.setBorder(new BevelBorder(BevelBorder.RAISED));
		panel.add(menuBar1);

		JMenu display = new JMenu("View");
		display.setMargin(new Insets(0, 0, 0, 0));
		menuBar1.add(display);

		JMenuItem view3dItem = new JMenuItem("View 3D");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.viewStacking3D();
			}
		};
		view3dItem.addActionListener(l);

		JMenuItem colorItem = new JMenuItem("Table Row Line Color");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Line style code 3 goes with the stacking chart table row; the line traverse menu
				// sends 1 and the table chart sends 2.
				listener.lineColor(3);
			}
		};
		colorItem.addActionListener(l);

		JMenuItem sizeItem = new JMenuItem("Table Row Line Thickness");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.lineThickness(3);
			}
		};
		sizeItem.addActionListener(l);

		JMenuItem colorbarItem = new JMenuItem("On / Off ColorBar");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.onoffColorBar();
			}
		};
		colorbarItem.addActionListener(l);

		display.add(view3dItem);
		display.addSeparator();
		display.add(colorItem);
		display.add(sizeItem);
		display.addSeparator();
		display.add(colorbarItem);

		JMenuBar menuBar2 = new JMenuBar();
		menuBar2.setBorder(new BevelBorder(BevelBorder.RAISED));
		panel.add(menuBar2);

		JMenu colorMenu = new JMenu("Color");
		colorMenu.setMargin(new Insets(0, 0, 0, 0));
		menuBar2.add(colorMenu);

		JMenuItem rangeItem = new JMenuItem("Color Range");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.colorRange();
			}
		};
		rangeItem.addActionListener(l);

		// Menu order and palette codes differ: the menu lists BP, BR, PR, Fantasy, Seismic,
		// Nature, Gray, which send 2, 3, 0, 4, 5, 1 and 7.
		JRadioButtonMenuItem rbpItem = new JRadioButtonMenuItem(
				"Rainbow BP");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.colorType(2);
			}
		};
		rbpItem.addActionListener(l);

		JRadioButtonMenuItem rbrItem = new JRadioButtonMenuItem(
				"Rainbow BR");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.colorType(3);
			}
		};
		rbrItem.addActionListener(l);

		JRadioButtonMenuItem rprItem = new JRadioButtonMenuItem(
				"Rainbow PR");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.colorType(0);
			}
		};
		rprItem.addActionListener(l);

		JRadioButtonMenuItem fantasyItem = new JRadioButtonMenuItem(
				"Fantasy");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.colorType(4);
			}
		};
		fantasyItem.addActionListener(l);

		JRadioButtonMenuItem seismicItem = new JRadioButtonMenuItem(
				"Seismic");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.colorType(5);
			}
		};
		seismicItem.addActionListener(l);

		JRadioButtonMenuItem natureItem = new JRadioButtonMenuItem(
				"Nature");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.colorType(1);
			}
		};
		natureItem.addActionListener(l);

		JRadioButtonMenuItem gsItem = new JRadioButtonMenuItem(
				"Gray Scale");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.colorType(7);
			}
		};
		gsItem.addActionListener(l);

		colorMenu.add(rangeItem);
		colorMenu.addSeparator();
		colorMenu.add(rbpItem);
		colorMenu.add(rbrItem);
		colorMenu.add(rprItem);
		colorMenu.add(fantasyItem);
		colorMenu.add(seismicItem);
		colorMenu.add(natureItem);
		colorMenu.add(gsItem);

		// One group keeps the palette choice exclusive while items are clicked.
		ButtonGroup g = new ButtonGroup();
		g.add(rbpItem);
		g.add(rbrItem);
		g.add(rprItem);
		g.add(fantasyItem);
		g.add(seismicItem);
		g.add(natureItem);
		g.add(gsItem);
		// Maps the incoming code to the same item whose handler sends it; for example 5 checks
		// Seismic. Code 6 or any value not listed leaves no palette checked.
		if (colorbarType == 0) {
			rprItem.setSelected(true);
		} else if (colorbarType == 1) {
			natureItem.setSelected(true);
		} else if (colorbarType == 2) {
			rbpItem.setSelected(true);
		} else if (colorbarType == 3) {
			rbrItem.setSelected(true);
		} else if (colorbarType == 4) {
			fantasyItem.setSelected(true);
		} else if (colorbarType == 5) {
			seismicItem.setSelected(true);
		} else if (colorbarType == 7) {
			gsItem.setSelected(true);
		}
		// Type 1 adds the button back to the geometry map and the Chart Edit menu.
		panel = getGeomStackButtons(panel, 1);
		return panel;
	}

	/**
	 * plotParameters may be null here, which means the original coordinates; tableFlag enables the
	 * select toggle by the same rules as the stacking chart.
	 */
	public JPanel getGeomMapButton(PlotParameters plotParameters,
	int tableFlag) {
		JPanel panel = getZoomButtons();
		ImageIcon icon = Preferences.getResourceImageIcon(
				"images/addslice.gif");
		if (icon == null) {
			selectButton = new JToggleButton("Row");
		} else {
			selectButton = new JToggleButton(icon);
		}
		selectButton.setToolTipText("Highlight Shot / Receiver Table Row");
		selectButton.setMinimumSize(dimension);
		selectButton.setPreferredSize(dimension);
		// Here each mode toggle calls listener.pickLineTraverse before offToggleButton, so while
		// that call runs, the toggle of the previous mode can still be selected and seen by
		// getToggleButtonType.
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.pickLineTraverse();
				offToggleButton(2);
			}
		};
		selectButton.addActionListener(l);
		panel.add(selectButton);
		if (tableFlag == 1) {
			selectButton.setEnabled(false);
		} else if (tableFlag == 2) {
			selectButton.setEnabled(false);
		} else if (tableFlag == 3) {
			selectButton.setEnabled(true);
		} else if (tableFlag == 4) {
			selectButton.setEnabled(true);
		} else if (tableFlag == 5) {
			selectButton.setEnabled(false);
		}

		icon = Preferences.getResourceImageIcon(
				"images/endline_2d.gif");
		if (icon == null) {
			pickLineTraverseButton = new JToggleButton("LT");
		} else {
			pickLineTraverseButton = new JToggleButton(icon);
		}
		pickLineTraverseButton.setToolTipText("Pick Line Traverse");
		pickLineTraverseButton.setMinimumSize(dimension);
		pickLineTraverseButton.setPreferredSize(dimension);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.pickLineTraverse();
				offToggleButton(3);
			}
		};
		pickLineTraverseButton.addActionListener(l);
		panel.add(pickLineTraverseButton);

		icon = Preferences.getResourceImageIcon("images/moveshot.gif");
		if (icon == null) {
			relocateshotButton = new JToggleButton("MS");
		} else {
			relocateshotButton = new JToggleButton(icon);
		}
		relocateshotButton.setToolTipText("Relocate Shot Coordinate");
		relocateshotButton.setMinimumSize(dimension);
		relocateshotButton.setPreferredSize(dimension);
		// Relocate and kill-shot also send clearShotTime, after pickLineTraverse and before the
		// other modes are cleared.
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.pickLineTraverse();
				listener.clearShotTime();
				offToggleButton(4);
			}
		};
		relocateshotButton.addActionListener(l);
		panel.add(relocateshotButton);

		icon = Preferences.getResourceImageIcon("images/clearpt.gif");
		if (icon == null) {
			killshotButton = new JToggleButton("MS");
		} else {
			killshotButton = new JToggleButton(icon);
		}
		killshotButton.setToolTipText("Kill Shot(left) / Kill Receiver (middle) / Undo Kill(right)");
		killshotButton.setMinimumSize(dimension);
		killshotButton.setPreferredSize(dimension);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.pickLineTraverse();
				listener.clearShotTime();
				offToggleButton(5);
			}
		};
		killshotButton.addActionListener(l);
		panel.add(killshotButton);

		// Disables whichever menu the field holds at this moment; in 3D that is the placeholder,
		// which is never shown.
		panel.add(getGeomMapViewMenu(plotParameters));
		lineTraverseMenu.setEnabled(false);
		if (!FileNameManager.is3D) {
			// getLineTraverseMenu creates a new, enabled JMenu in the field, so the enabled state
			// must be set after that call, not before.
			panel.add(getLineTraverseMenu());
			// The menu is usable only with original coordinates: a null plotParameters or
			// isOriginalCoordinate 1 enables it, and 2 disables it.
			lineTraverseMenu.setEnabled(plotParameters == null || plotParameters.isOriginalCoordinate == 1);
		} else {
			// In 3D a Rotation button that sends applyShiftRotation replaces the line traverse
			// menu.
			JButton rot = new JButton("Rotation");
			l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					listener.applyShiftRotation();
				}
			};
			rot.addActionListener(l);
			panel.add(rot);
		}
		// Type 2 adds the button that switches to the stacking chart.
		panel = getGeomStackButtons(panel, 2);
		return panel;
	}

	/**
	 * Wraps the given panel and adds the view switch buttons:
	 * type 1 geometry map button and chart edit menu, type 2 stacking chart
	 * button, type 3 both buttons.
	 */
	private JPanel getGeomStackButtons(JPanel panel, int type) {
		// The given row goes WEST in a BorderLayout wrapper so the switch buttons can be pinned
		// EAST.
		JPanel panel0 = new JPanel();
		panel0.setBorder(new BevelBorder(BevelBorder.RAISED));
		panel0.setLayout(new BorderLayout());
		panel0.add(panel, BorderLayout.WEST);

		JButton modelButton = null;
		JButton stackingButton = null;

		// Each switch button is created only for the types that place it; in type 1 stackingButton
		// stays null and in type 2 modelButton stays null.
		if (type == 1 || type == 3) {
			ImageIcon icon = Preferences.getResourceImageIcon(
					"tomoplus.icon.shotmapIcon");
			if (icon == null) {
				modelButton = new JButton("Geometry");
			} else {
				modelButton = new JButton(icon);
			}
			modelButton.setToolTipText("Display Geometry Map");
			modelButton.setMinimumSize(dimension);
			modelButton.setPreferredSize(dimension);
			ActionListener l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					listener.displayGeometryMap();
				}
			};
			modelButton.addActionListener(l);
		}

		if (type == 2 || type == 3) {
			ImageIcon icon = Preferences.getResourceImageIcon(
					"tomoplus.icon.2ddisplay");
			if (icon == null) {
				stackingButton = new JButton("Stacking");
			} else {
				stackingButton = new JButton(icon);
			}
			stackingButton.setToolTipText("Display Stacking Chart");
			stackingButton.setMinimumSize(dimension);
			stackingButton.setPreferredSize(dimension);
			ActionListener l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					listener.displayStackingChart();
				}
			};
			stackingButton.addActionListener(l);
		}

		if (type == 1) {
			JMenuBar menuBar = new JMenuBar();
			menuBar.setBorder(new BevelBorder(BevelBorder.RAISED));
			JMenu editMenu = new JMenu("Chart Edit");
			editMenu.setMargin(new Insets(0, 0, 0, 0));
			menuBar.add(editMenu);

			JMenuItem item1 = new JMenuItem("Set Shot-Receiver Order");
			ActionListener l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					listener.sortStackingChart();
				}
			};
			item1.addActionListener(l);

			JMenuItem item2 = new JMenuItem("Shift Receivers");
			l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					listener.shiftStackingChart();
				}
			};
			item2.addActionListener(l);

			editMenu.add(item1);
			editMenu.add(item2);
			// The row is given a fresh left-aligned FlowLayout before the Chart Edit bar is
			// appended to it.
			panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			panel.add(menuBar);
			// Adding the row again without a constraint moves it from WEST to the CENTER of the
			// BorderLayout.
			panel0.add(panel);
			panel0.add(modelButton, BorderLayout.EAST);
		} else if (type == 2) {
			panel0.add(stackingButton, BorderLayout.EAST);
		} else if (type == 3) {
			// Type 3 puts both switch buttons in a new right-hand panel; the original row stays
			// WEST. Any other type leaves only the wrapped row.
			panel = new JPanel();
			panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			panel.add(modelButton);
			panel.add(stackingButton);
			panel0.add(panel, BorderLayout.EAST);
		}

		return panel0;
	}

	/**
	 * Builds the geometry map View menu; its handlers change the line traverse menu's enabled
	 * state to match the chosen display.
	 */
	private JMenuBar getGeomMapViewMenu(PlotParameters plotParameters) {
		JMenuBar menuBar = new JMenuBar();
		menuBar.setBorder(new BevelBorder(BevelBorder.RAISED));

		JMenu display = new JMenu("View");
		display.setMargin(new Insets(0, 0, 0, 0));
		menuBar.add(display);

		JMenuItem view3dItem = new JMenuItem("View 3D");
		view3dItem.setToolTipText("Display 3D Geometry");
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The field is read when the item is clicked, so this reaches the menu that
				// getLineTraverseMenu installed after this menu was built.
				lineTraverseMenu.setEnabled(false);
				listener.view3D();
			}
		};
		view3dItem.addActionListener(l);

		originalItem = new JRadioButtonMenuItem("Original Coordinate");
		originalItem.setToolTipText("Display Original Coordinate");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only Original Coordinate re-enables line traverse; the transformed handler below
				// leaves the menu's state unchanged.
				lineTraverseMenu.setEnabled(true);
				listener.displayCoordinate(1);
			}
		};
		originalItem.addActionListener(l);

		newItem = new JRadioButtonMenuItem("Transformed Coordinate");
		newItem.setToolTipText("Display Transformed Coordinate");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.displayCoordinate(2);
			}
		};
		newItem.addActionListener(l);

		ButtonGroup g2 = new ButtonGroup();
		g2.add(originalItem);
		g2.add(newItem);
		// With no parameters the original display is checked; otherwise isOriginalCoordinate 1 or
		// 2 checks the matching item and any other value checks neither.
		if (plotParameters == null) {
			originalItem.setSelected(true);
			newItem.setSelected(false);
		} else {
			originalItem.setSelected(
					plotParameters.isOriginalCoordinate == 1);
			newItem.setSelected(
					plotParameters.isOriginalCoordinate == 2);
		}

		JMenuItem colorItem = new JMenuItem("Symbol Color");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.symbolColor();
			}
		};
		colorItem.addActionListener(l);

		JMenuItem sizeItem = new JMenuItem("Symbol Size");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.symbolSize();
			}
		};
		sizeItem.addActionListener(l);

		JMenuItem colorbarItem = new JMenuItem("On / Off ColorBar");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.onoffColorBar();
			}
		};
		colorbarItem.addActionListener(l);

		display.add(view3dItem);
		display.addSeparator();
		display.add(originalItem);
		display.add(newItem);
		display.addSeparator();
		display.add(colorItem);
		display.add(sizeItem);
		display.addSeparator();
		display.add(colorbarItem);
		return menuBar;
	}

	/**
	 * Replaces the lineTraverseMenu field with a new menu and returns the bar that holds it; the
	 * old menu is no longer updated after this.
	 */
	private JMenuBar getLineTraverseMenu() {
		JMenuBar menuBar = new JMenuBar();
		menuBar.setBorder(new BevelBorder(BevelBorder.RAISED));

		lineTraverseMenu = new JMenu("Line Traverse");
		lineTraverseMenu.setMargin(new Insets(0, 0, 0, 0));
		menuBar.add(lineTraverseMenu);

		JMenuItem transformItem = new JMenuItem("Apply Line Traverse");
		transformItem.setToolTipText("Transform Geometry To Line Traverse");
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.applyLineTraverse();
			}
		};
		transformItem.addActionListener(l);

		JMenuItem loadItem = new JMenuItem("Load Line");
		loadItem.setToolTipText("Load Line Traverse File");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.loadLineTraverse();
			}
		};
		loadItem.addActionListener(l);

		JMenuItem saveItem = new JMenuItem("Save Line");
		saveItem.setToolTipText("Save Line Traverse File");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.saveLineTraverse();
			}
		};
		saveItem.addActionListener(l);

		JMenuItem colorItem = new JMenuItem("Line Color");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.lineColor(1);
			}
		};
		colorItem.addActionListener(l);

		JMenuItem sizeItem = new JMenuItem("Line Thickness");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.lineThickness(1);
			}
		};
		sizeItem.addActionListener(l);

		JMenuItem smoothpointItem = new JMenuItem("Set Smooth Points...");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.setSmoothLineTraversePoints();
			}
		};
		smoothpointItem.addActionListener(l);

		JMenuItem smoothLineItem = new JMenuItem("Smooth Line");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.smoothLineTraverse();
			}
		};
		smoothLineItem.addActionListener(l);

		JMenuItem undoSmoothLineItem = new JMenuItem("Undo Smooth Line");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.undoSmoothLineTraverse();
			}
		};
		undoSmoothLineItem.addActionListener(l);

		JMenuItem shotLineItem = new JMenuItem("Build Line From Shots");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.shotLineTraverse();
			}
		};
		shotLineItem.addActionListener(l);

		JMenuItem receiverLineItem = new JMenuItem("Build Line From Receivers");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.receiverLineTraverse();
			}
		};
		receiverLineItem.addActionListener(l);

		JMenuItem restoreLineItem = new JMenuItem("Restore Line Traverse");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.restoreLineTraverse();
			}
		};
		restoreLineItem.addActionListener(l);

		JMenuItem reverseLineItem = new JMenuItem("Reverse Line");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.reverseLineTraverse();
			}
		};
		reverseLineItem.addActionListener(l);

		JMenuItem projectLineItem = new JMenuItem("Project ASCII To Line Traverse");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.projectToLineTraverse();
			}
		};
		projectLineItem.addActionListener(l);

		// The only caller reaches this method only when is3D is false, so from there the apply and
		// project items are always added.
		if (!FileNameManager.is3D) {
			lineTraverseMenu.add(transformItem);
			lineTraverseMenu.addSeparator();
		}
		lineTraverseMenu.add(loadItem);
		lineTraverseMenu.add(saveItem);
		lineTraverseMenu.addSeparator();
		lineTraverseMenu.add(colorItem);
		lineTraverseMenu.add(sizeItem);
		lineTraverseMenu.addSeparator();
		lineTraverseMenu.add(restoreLineItem);
		lineTraverseMenu.addSeparator();
		lineTraverseMenu.add(shotLineItem);
		lineTraverseMenu.add(receiverLineItem);
		lineTraverseMenu.addSeparator();
		lineTraverseMenu.add(reverseLineItem);
		lineTraverseMenu.addSeparator();
		lineTraverseMenu.add(smoothpointItem);
		lineTraverseMenu.add(smoothLineItem);
		lineTraverseMenu.add(undoSmoothLineItem);
		if (!FileNameManager.is3D) {
			lineTraverseMenu.addSeparator();
			lineTraverseMenu.add(projectLineItem);
		}
		return menuBar;
	}

	/**
	 * Line style menu for the trace row; it sends segy-specific callbacks instead of the coded
	 * lineColor and lineThickness.
	 */
	private JMenuBar getSegyViewMenu() {
		JMenuBar menuBar = new JMenuBar();
		menuBar.setBorder(new BevelBorder(BevelBorder.RAISED));

		JMenu display = new JMenu("View");
		display.setMargin(new Insets(0, 0, 0, 0));
		menuBar.add(display);

		JMenuItem colorItem = new JMenuItem("Line Color");
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.segyLineColor();
			}
		};
		colorItem.addActionListener(l);

		JMenuItem sizeItem = new JMenuItem("Line Thickness");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.segyLineSize();
			}
		};
		sizeItem.addActionListener(l);

		display.add(colorItem);
		display.add(sizeItem);

		return menuBar;
	}

	/**
	 * Unlike getGeomMapButton, this reads plotParameters fields directly, so it must not be null.
	 */
	public JPanel getTableChartButton(PlotParameters plotParameters) {
		JPanel panel = getZoomButtons();

		JMenuBar menuBar = new JMenuBar();
		menuBar.setBorder(new BevelBorder(BevelBorder.RAISED));
		panel.add(menuBar);

		JMenu display = new JMenu("View");
		display.setMargin(new Insets(0, 0, 0, 0));
		menuBar.add(display);

		JRadioButtonMenuItem curveItem = new JRadioButtonMenuItem(
				"Curve");
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.graphType(1);
			}
		};
		curveItem.addActionListener(l);

		JRadioButtonMenuItem chartItem = new JRadioButtonMenuItem(
				"Histogram");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.graphType(2);
			}
		};
		chartItem.addActionListener(l);

		JRadioButtonMenuItem xyItem = new JRadioButtonMenuItem(
				"X-Y Columns");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.xyGraphType(1);
			}
		};
		xyItem.addActionListener(l);

		JRadioButtonMenuItem yxItem = new JRadioButtonMenuItem(
				"Y-X Columns");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.xyGraphType(2);
			}
		};
		yxItem.addActionListener(l);

		JMenuItem colorItem = new JMenuItem("Line Color");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.lineColor(2);
			}
		};
		colorItem.addActionListener(l);

		JMenuItem sizeItem = new JMenuItem("Line Thickness");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.lineThickness(2);
			}
		};
		sizeItem.addActionListener(l);

		display.add(curveItem);
		display.add(chartItem);
		display.addSeparator();
		display.add(xyItem);
		display.add(yxItem);
		display.addSeparator();
		display.add(colorItem);
		display.add(sizeItem);

		// tableGraphType and xyColumnType each check the item whose handler sends the same code; a
		// value other than 1 or 2 leaves that pair unchecked.
		curveItem.setSelected(
				plotParameters.tableGraphType == 1);
		chartItem.setSelected(
				plotParameters.tableGraphType == 2);
		xyItem.setSelected(
				plotParameters.xyColumnType == 1);
		yxItem.setSelected(
				plotParameters.xyColumnType == 2);

		// Curve/Histogram and X-Y/Y-X form two separate exclusive groups, so one choice of each
		// kind stays checked.
		ButtonGroup g1 = new ButtonGroup();
		g1.add(chartItem);
		g1.add(curveItem);

		ButtonGroup g2 = new ButtonGroup();
		g2.add(xyItem);
		g2.add(yxItem);

		// Type 3 adds both the geometry map and stacking chart switch buttons.
		panel = getGeomStackButtons(panel, 3);
		return panel;
	}

	/**
	 * Table bar: five exclusive table-type toggles, column width and edit buttons, save, and a
	 * right-hand pair for color mapping and charting.
	 */
	public JPanel getTableButtons() {
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		Insets insets = new Insets(0, 0, 0, 0);

		ButtonGroup g = new ButtonGroup();
		int m = 0;
		tableButtons = new JToggleButton[5];
		// Header starts selected, so it is the initial table type, although no updateTable call is
		// sent for that initial state.
		JToggleButton button = new JToggleButton("Header", true);
		button.setToolTipText("Display Header Data");
		button.setMargin(insets);
		panel.add(button);
		g.add(button);
		tableButtons[m++] = button;
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.updateTable(1);
			}
		};
		button.addActionListener(l);

		button = new JToggleButton("FFID");
		button.setToolTipText("Display FFID Data");
		button.setMargin(insets);
		panel.add(button);
		g.add(button);
		tableButtons[m++] = button;
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.updateTable(2);
			}
		};
		button.addActionListener(l);

		button = new JToggleButton("Shot");
		button.setToolTipText("Display Unique Shot (Mouse: left-column, right-row)");
		button.setMargin(insets);
		panel.add(button);
		g.add(button);
		tableButtons[m++] = button;
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.updateTable(3);
			}
		};
		button.addActionListener(l);

		button = new JToggleButton("Receiver");
		button.setToolTipText("Display Unique Receiver (Mouse: left-column, right-row)");
		button.setMargin(insets);
		panel.add(button);
		g.add(button);
		tableButtons[m++] = button;
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.updateTable(4);
			}
		};
		button.addActionListener(l);

		button = new JToggleButton("Trace");
		button.setToolTipText("Display Trace Data");
		button.setMargin(insets);
		panel.add(button);
		g.add(button);
		tableButtons[m++] = button;
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.updateTable(5);
			}
		};
		button.addActionListener(l);

		panel.add(new JLabel(" "));

		JButton colInButton = null;
		ImageIcon icon = Preferences.getResourceImageIcon(
				"images/columnInc.gif");
		if (icon != null) {
			colInButton = new JButton(icon);
		} else {
			colInButton = new JButton("columnIn");
		}
		colInButton.setToolTipText("Table Width Increase");
		// The column buttons set only a preferred size, not a minimum one as the other icon
		// buttons do.
		colInButton.setPreferredSize(dimension);
		panel.add(colInButton);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.columnIn();
			}
		};
		colInButton.addActionListener(l);

		JButton colOutButton = null;
		icon = Preferences.getResourceImageIcon(
				"images/columnDec.gif");
		if (icon != null) {
			colOutButton = new JButton(icon);
		} else {
			colOutButton = new JButton("columnOut");
		}
		colOutButton.setToolTipText("Table Width Decrease");
		colOutButton.setPreferredSize(dimension);
		panel.add(colOutButton);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.columnOut();
			}
		};
		colOutButton.addActionListener(l);

		columnButton = null;
		icon = Preferences.getResourceImageIcon(
				"images/column.gif");
		if (icon != null) {
			columnButton = new JButton(icon);
		} else {
			columnButton = new JButton("column");
		}
		columnButton.setToolTipText("Edit Table Column");
		columnButton.setPreferredSize(dimension);
		panel.add(columnButton);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.editColumn();
			}
		};
		columnButton.addActionListener(l);

		saveButton = null;
		icon = Preferences.getResourceImageIcon(
				"images/save.gif");
		if (icon != null) {
			saveButton = new JButton(icon);
		} else {
			saveButton = new JButton("Save");
		}
		saveButton.setToolTipText("Save Changed Data");
		saveButton.setPreferredSize(dimension);
		panel.add(saveButton);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.saveTableData();
			}
		};
		saveButton.addActionListener(l);

		// The wrapper puts the left row WEST and, further on, the color map and chart buttons
		// EAST.
		JPanel panel0 = new JPanel();
		panel0.setBorder(new BevelBorder(BevelBorder.RAISED));
		panel0.setLayout(new BorderLayout());
		panel0.add(panel, BorderLayout.WEST);

		icon = Preferences.getResourceImageIcon(
				"images/format.gif");
		if (icon != null) {
			colorMapButton = new JButton(icon);
		} else {
			colorMapButton = new JButton("Color");
		}
		colorMapButton.setToolTipText("Apply Column Data As Colors On Geometry Map / Stacking Chart");
		colorMapButton.setPreferredSize(dimension);
		colorMapButton.setMinimumSize(dimension);
		panel.add(colorMapButton);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.setColorMapZ();
			}
		};
		colorMapButton.addActionListener(l);

		tableChartButton = null;
		icon = Preferences.getResourceImageIcon(
				"images/shottime.gif");
		if (icon != null) {
			tableChartButton = new JButton(icon);
		} else {
			tableChartButton = new JButton("Graph");
		}
		tableChartButton.setToolTipText("Display Table Column Chart");
		tableChartButton.setPreferredSize(dimension);
		tableChartButton.setMinimumSize(dimension);
		panel.add(tableChartButton);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.displayTableData();
			}
		};
		tableChartButton.addActionListener(l);

		// the color map and chart buttons move to the right-hand side
		panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.add(colorMapButton);
		panel.add(tableChartButton);
		panel0.add(panel, BorderLayout.EAST);
		return panel0;
	}

	/**
	 * Navigation row; it uses FlowLayout's default gaps, unlike the gapless rows above.
	 */
	public JPanel getMainButtons() {
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));

		// Square icon buttons, 44-pixel fields for interval and sequence, and an 88-pixel FFID
		// field.
		Dimension dimension1 = new Dimension(20, 20);
		Dimension dimension2 = new Dimension(44, 20);
		Dimension dimension3 = new Dimension(88, 20);

		// These icon buttons have no text fallback; a null icon gives an empty button that still
		// works.
		ImageIcon iconFileName = Preferences.getResourceImageIcon(
				"tomoplus.icon.prev");
		prevButton = new JButton(iconFileName);
		prevButton.setToolTipText("Previous FFID");
		prevButton.setPreferredSize(dimension1);
		prevButton.setMinimumSize(dimension1);
		panel.add(prevButton);

		iconFileName = Preferences.getResourceImageIcon(
				"tomoplus.icon.next");
		nextButton = new JButton(iconFileName);
		nextButton.setToolTipText("Next FFID");
		nextButton.setPreferredSize(dimension1);
		nextButton.setMinimumSize(dimension1);
		panel.add(nextButton);

		JLabel label = new JLabel("  Interval");
		panel.add(label);

		// The interval starts at 1, so Previous and Next step one FFID until the user changes it.
		shotIntervalText = new JTextField("1");
		shotIntervalText.setPreferredSize(dimension2);
		shotIntervalText.setMinimumSize(dimension2);
		panel.add(shotIntervalText);

		label = new JLabel("  Seq#");
		panel.add(label);

		sequenceText = new JTextField();
		sequenceText.setPreferredSize(dimension2);
		sequenceText.setMinimumSize(dimension2);
		panel.add(sequenceText);

		label = new JLabel("  FFID");
		panel.add(label);

		shotIDText = new JTextField();
		shotIDText.setPreferredSize(dimension3);
		shotIDText.setMinimumSize(dimension3);
		panel.add(shotIDText);

		// The line traverse shortcut appears only in 2D and sends the same applyLineTraverse as
		// the menu item.
		if (!FileNameManager.is3D) {
			iconFileName = Preferences.getResourceImageIcon(
					"images/import.gif");
			JButton linetraverseButton = new JButton(iconFileName);
			linetraverseButton.setToolTipText("Transform Geometry To Line Traverse");
			linetraverseButton.setPreferredSize(dimension1);
			linetraverseButton.setMinimumSize(dimension1);
			panel.add(linetraverseButton);
			ActionListener l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					listener.applyLineTraverse();
				}
			};
			linetraverseButton.addActionListener(l);
		}

		iconFileName = Preferences.getResourceImageIcon(
				"images/butup.gif");
		JButton buildButton = new JButton(iconFileName);
		buildButton.setToolTipText("Build Project Index");
		buildButton.setPreferredSize(dimension1);
		buildButton.setMinimumSize(dimension1);
		panel.add(buildButton);

		// Handlers are attached after every widget exists; each one reads its field when clicked,
		// so edits made between clicks are picked up.
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.previous(getInterval());
			}
		};
		prevButton.addActionListener(l);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.next(getInterval());
			}
		};
		nextButton.addActionListener(l);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.sequence(getSequence());
			}
		};
		// JTextField fires its action on Enter, so typing a number and pressing Enter jumps to
		// that sequence or FFID.
		sequenceText.addActionListener(l);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.shotID(getID());
			}
		};
		shotIDText.addActionListener(l);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.buildGeometryIndex();
			}
		};
		buildButton.addActionListener(l);

		return panel;
	}

	/**
	 * Writes only the field text; setText fires no ActionEvent, so this does not call back into
	 * listener.sequence.
	 */
	public void setSequence(int sequence) {
		sequenceText.setText("" + sequence);
	}

	public void setID(int id) {
		shotIDText.setText("" + id);
	}

	/** Reads the step interval, resetting the field to 1 when it is empty or not positive. */
	private int getInterval() {
		String str = shotIntervalText.getText();
		// A blank field is written back as 1 so the user can see the value that was used.
		if (str == null ||
		str.trim().length() == 0) {
			str = "" + 1;
			shotIntervalText.setText(str);
		}

		int value = 0;
		try {
			// For example, " 4 " gives 4, "-3" gives 1 and "abc" fails to parse, becomes 0 and is
			// reset to 1, so callers always get at least 1.
			value = Integer.parseInt(str.trim());
		} catch (NumberFormatException nfe) {
			value = 0;
		}
		if (value <= 0) {
			value = 1;
			shotIntervalText.setText("" + value);
		}
		return value;
	}

	/** Returns Integer.MAX_VALUE when the field holds no valid number. */
	private int getSequence() {
		int value = 0;
		try {
			// An empty field or a number beyond int range also throws NumberFormatException, so
			// both give the MAX_VALUE marker.
			value = Integer.parseInt(
					sequenceText.getText().trim());
		} catch (NumberFormatException nfe) {
			value = Integer.MAX_VALUE;
		}
		return value;
	}

	/** Returns Integer.MAX_VALUE when the field holds no valid number. */
	private int getID() {
		int value = 0;
		try {
			// Same parse rule as getSequence: " 1205 " gives 1205, while blank or non-numeric text
			// gives MAX_VALUE.
			value = Integer.parseInt(
					shotIDText.getText().trim());
		} catch (NumberFormatException nfe) {
			value = Integer.MAX_VALUE;
		}
		return value;
	}

	/**
	 * Returns the mode number of the first selected toggle in the order 1 to 5, or 0 when none is
	 * selected or none has been built.
	 */
	public int getToggleButtonType() {
		int type = 0;
		if (magnifyButton != null &&
		magnifyButton.isSelected()) {
			type = 1;
		} else if (selectButton != null &&
		selectButton.isSelected()) {
			type = 2;
		} else if (pickLineTraverseButton != null &&
		pickLineTraverseButton.isSelected()) {
			type = 3;
		} else if (relocateshotButton != null &&
		relocateshotButton.isSelected()) {
			type = 4;
		} else if (killshotButton != null &&
		killshotButton.isSelected()) {
			type = 5;
		}
		return type;
	}

	/** Deselects every mode toggle button except the one of the given type. */
	private void offToggleButton(int type) {
		// Each field is checked for null because the segy and table bars build none of these
		// toggles and the stacking chart builds only magnify and select.
		if (type != 1 &&
		magnifyButton != null) {
			magnifyButton.setSelected(false);
		}
		if (type != 2 &&
		selectButton != null) {
			selectButton.setSelected(false);
		}
		if (type != 3 &&
		pickLineTraverseButton != null) {
			pickLineTraverseButton.setSelected(false);
		}
		if (type != 4 &&
		relocateshotButton != null) {
			relocateshotButton.setSelected(false);
		}
		if (type != 5 &&
		killshotButton != null) {
			killshotButton.setSelected(false);
		}
	}

	/**
	 * g1s2 1 is the geometry map and 2 the stacking chart; tableType uses the updateTable numbers
	 * 1 to 5.
	 */
	public void activeTableButtons(int g1s2, int tableType) {
		if (g1s2 == 1) {
			colorMapButton.setToolTipText("Apply Column Data As Colors On Geometry Map");
		} else if (g1s2 == 2) {
			colorMapButton.setToolTipText("Apply Column Data As Colors On Stacking Chart");
		} else {
			colorMapButton.setToolTipText(" ");
		}

		// For example, g1s2 2 with tableType 5 (Trace) enables the button, while g1s2 1 with
		// tableType 5 disables it; the map accepts only 3 or 4.
		if (g1s2 == 1 &&
		(tableType == 3 || tableType == 4)) {
			colorMapButton.setEnabled(true);
		} else if (g1s2 == 2 &&
		(tableType == 3 || tableType == 4 ||
		tableType == 5)) {
			colorMapButton.setEnabled(true);
		} else {
			colorMapButton.setEnabled(false);
		}
	}

	private void updateSegyVelocity() {
		// Text that Float.parseFloat accepts is passed on unchanged, so "-5" arrives as -5.0 and
		// "NaN" as NaN.
		try {
			float velocity = Float.parseFloat(velocityField.getText());
			listener.updateSegyVelocity(velocity);
		} catch (Exception e) {
			velocityField.setText("");
		}
	}

	/**
	 * Needs getSegyButtons to have run; if both toggles were somehow selected, kill (1) wins over
	 * velocity (2).
	 */
	public int getSegyButtonType() {
		if (killButton.isSelected()) {
			return 1;
		} else if (velocityButton.isSelected()) {
			return 2;
		} else {
			return 0;
		}
	}

	/**
	 * Needs getGeomMapButton to have run. setSelected sends no action, so turning the toggle on
	 * this way neither calls pickLineTraverse nor clears the other modes.
	 */
	public void onoffLinetraverseButtons(boolean b) {
		pickLineTraverseButton.setSelected(b);
		pickLineTraverseButton.setEnabled(b);
		lineTraverseMenu.setEnabled(b);
	}

	/**
	 * Callbacks for every control built here; int arguments are codes chosen by the sender, such
	 * as table type 1 to 5, palette codes, or line style target 1 to 3.
	 */
	public static interface Listener {
		/**
		 * n comes from getInterval and is always at least 1.
		 */
		abstract void previous(int n);

		abstract void next(int n);

		/**
		 * seq is Integer.MAX_VALUE when the field text did not parse.
		 */
		abstract void sequence(int seq);

		/**
		 * id is Integer.MAX_VALUE when the field text did not parse.
		 */
		abstract void shotID(int id);

		abstract void buildGeometryIndex();

		abstract void displayGeometryMap();

		abstract void displayStackingChart();

		abstract void sortStackingChart();

		abstract void shiftStackingChart();

		abstract void zoomIn();

		abstract void zoomOut();

		abstract void fitII();

		abstract void magnify();

		abstract void onoffColorBar();

		abstract void symbolColor();

		abstract void symbolSize();

		abstract void graphType(int type);

		abstract void xyGraphType(int type);

		abstract void view2D();

		abstract void view3D();

		/**
		 * 1 for the original coordinates and 2 for the transformed ones.
		 */
		abstract void displayCoordinate(int type);

		/**
		 * 1 from the line traverse menu, 2 from the table chart and 3 from the stacking chart;
		 * lineThickness uses the same codes.
		 */
		abstract void lineColor(int type);

		abstract void lineThickness(int type);

		abstract void viewStacking3D();

		abstract void applyLineTraverse();

		abstract void loadLineTraverse();

		abstract void saveLineTraverse();

		abstract void setSmoothLineTraversePoints();

		abstract void smoothLineTraverse();

		abstract void undoSmoothLineTraverse();

		abstract void shotLineTraverse();

		abstract void receiverLineTraverse();

		abstract void restoreLineTraverse();

		/**
		 * Called from the select, pick, relocate and kill-shot toggles of the geometry map before
		 * the other modes are cleared.
		 */
		abstract void pickLineTraverse();

		abstract void clearShotTime();

		abstract void reverseLineTraverse();

		abstract void projectToLineTraverse();

		/**
		 * 1 Header, 2 FFID, 3 Shot, 4 Receiver, 5 Trace, matching the order of tableButtons.
		 */
		abstract void updateTable(int type);

		abstract void columnIn();

		abstract void columnOut();

		abstract void editColumn();

		abstract void saveTableData();

		abstract void setColorMapZ();

		abstract void displayTableData();

		abstract void traceControl();

		abstract void traceIn();

		abstract void traceOut();

		abstract void timeIn();

		abstract void timeOut();

		abstract void ampUp();

		abstract void ampDown();

		abstract void segyLineColor();

		abstract void segyLineSize();

		/**
		 * Codes sent are 0 to 5 and 7, matching the checks in getStackingChartButton.
		 */
		abstract void colorType(int type);

		abstract void colorRange();

		abstract void applyShiftRotation();

		/**
		 * Receives the parsed field value with no range check.
		 */
		abstract void updateSegyVelocity(float value);
	}
}
