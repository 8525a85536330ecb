/*
 * Shows a survey map that combines the shot and receiver geometry of several seismic projects on
 * one zoomable plot, and saves the project list to a map file. Opening a map or adding a project
 * loads each project's geometry through GeomDoc into three parallel lists that share one index per
 * project. setRange then computes the bounds, and updateShotPlot rebuilds the inner ShotPlot,
 * which reads those bounds and lists to draw its layers. The first shot of each project carries
 * that project's selection flag, which the list, the plot and the selectors all read and write. In
 * 2D mode, saving also writes tie points where the projects' line traverses cross.
 */
package com.torvatec.util;

import com.torvatec.FileNameManager;
import com.torvatec.geom.GeomDoc;
import com.torvatec.geom.build.LineTraverse;
import com.torvatec.gui.framework.MenuItem;
import com.torvatec.gui.plot.CommonPlot;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segy.Receiver;
import com.torvatec.segy.Shot;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.interfaces.cgLayer;
import com.quavilio.jcarnac2d.model.interfaces.cgShape;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.shapes.cgArrow;
import com.quavilio.jcarnac2d.model.shapes.cgImage;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgPolyline;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.model.shapes.cgText;
import com.quavilio.jcarnac2d.selection.cgDeviceSelection;
import com.quavilio.jcarnac2d.selection.cgSelectorCallback;
import com.quavilio.jcarnac2d.util.CircleSymbolPainter;
import com.quavilio.jcarnac2d.util.PlusSymbolPainter;
import com.quavilio.jcarnac2d.util.SquareSymbolPainter;
import com.quavilio.jcarnac2d.util.StarSymbolPainter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The dialog also listens to its own project name list, so selecting names there marks those
 * projects on the plot.
 */
public class DisplayGeometryMap extends JDialog implements
		ListSelectionListener {
	/**
	 * Counts dialogs built with a frame; exit decrements it and clears the shared survey map name
	 * only when the count reaches zero. The constructor without a user interface does not
	 * increment it.
	 */
	private static int numberDisplayGeometryMap = 0;

	private String projectMapName;
	private JPanel shotPane;
	private JLabel textLabel;

	/**
	 * nameV, shotList and receiverList are parallel: index i in each belongs to the same project,
	 * every add and remove changes all three together, and drawing code looks up names by
	 * shot-list index.
	 */
	private Vector<String> nameV;
	private JList nameList;
	private ArrayList<Shot[]> shotList;
	private ArrayList<Receiver[]> receiverList;
	/**
	 * Raw lines from a marker file, each expected as "x y [text...]"; setRange and drawMarkerImage
	 * parse them each time and skip lines that don't fit.
	 */
	private ArrayList<String> markList;
	/**
	 * Start coordinates keyed by the full project path, taken from the first TRAVERSE line of the
	 * project's .trav file; a project without one has no entry.
	 */
	private HashMap<String, float[]> startPoints;
	private ShotPlot plot;
	/**
	 * Bounds of shots and receivers only, copied before markers widen the working bounds;
	 * buildMdlb hands these to the model dialog so markers don't enlarge the model.
	 */
	private float xmin0, ymin0, zmin0, xmax0, ymax0, zmax0;
	/**
	 * Working bounds that also include markers. ShotPlot reads them to set its view, so setRange
	 * must run before a new ShotPlot is built.
	 */
	private float xmin, ymin, zmin, xmax, ymax, zmax;
	private DisplayGeometryMapDoc doc;

	/**
	 * Lets setSymbolSize and Symbol.toString tell the kinds of symbol apart.
	 */
	private enum SymbolType {
		shot, receiver, start, marker
	}

	/**
	 * Set by the first left-click in measure mode; mouseMoved shows the rubber-band segment only
	 * while it is true, and a right-click or toggling the checkbox clears it.
	 */
	private boolean measureStarted = false;
	private StarSymbolPainter starPainter = new StarSymbolPainter();
	private SquareSymbolPainter squarePainter = new SquareSymbolPainter();
	private CircleSymbolPainter circlePainter = new CircleSymbolPainter();
	private PlusSymbolPainter plusPainter = new PlusSymbolPainter();
	/**
	 * Base symbol size in pixels, read by every Symbol constructor: shots add an offset of 0 or 1,
	 * and start points and markers double it.
	 */
	private double symbolSize = 4;

	/**
	 * Holds a single listener, so a later AddListener replaces the earlier one.
	 */
	private Listener listener;

	public void AddListener(Listener listener) {
		this.listener = listener;
	}

	private JMenu viewMI, buildMI;
	private JMenuItem saveItem, saveasItem, xLineItem;
	private JButton removeBtn, activeBtn, fitButton, zoomInButton, zoomOutButton;
	private JToggleButton magnifyButton, selectButton, noButton;
	private JRadioButton shotBtn, receiverBtn;
	private JCheckBox measure;
	/*
	 * is2d3d == 2 enables the line traverse items and the build menu;
	 * is2d3d == 3 skips them
	 */
	private int is2d3d;

	/**
	 * openProjectMap clears this before loading and, when it holds more than one character
	 * afterwards, shows it as a warning and returns before enabling the buttons.
	 */
	public String addNewProjectErr;

	// constructor without a user interface
	public DisplayGeometryMap(int is2d3d) {

		// Only the lists and the document are created here; nameList, startPoints, plot and the
		// widgets stay null. Only paths that touch just these fields, such as addNewProject
		// followed by saveProjectMap(String), can run on an instance built this way.
		nameV = new Vector<String>();
		shotList = new ArrayList<Shot[]>();
		receiverList = new ArrayList<Receiver[]>();
		addNewProjectErr = "";

		this.is2d3d = is2d3d;
		doc = new DisplayGeometryMapDoc();
	}

	/*
	 * create the survey map dialog
	 * 
	 * @param frame
	 */
	public DisplayGeometryMap(Frame frame, int is2d3d) {
		// Modeless, so the main window stays usable while the map is open.
		super(frame, false);
		setTitle("Survey Map");

		this.is2d3d = is2d3d;
		doc = new DisplayGeometryMapDoc();

		// init assigns the menu and button fields that onoffButtons then disables, so the two
		// calls must stay in this order; nothing but Add and the always-on menu items works until
		// a project is loaded.
		init();
		onoffButtons(false);

		// Falls back to a 600 by 600 size and shows the dialog itself only when FileNameManager
		// reports that it applied no stored parameters for this key.
		if (!FileNameManager.setWindowParmeters(this, "SurveyMapDialog")) {
			setSize(600, 600);
			WindowUtil.show(frame, this);
		}

		// Closing through the window frame goes through exit, so the dialog counter and the saved
		// window geometry are updated the same way as with the Exit menu item.
		WindowListener l = new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exit();
			}
		};

		addWindowListener(l);
		numberDisplayGeometryMap++;
	}

	/**
	 * The Add button, Open Survey Map and Exit are left out, so a user can always load the first
	 * project; everything that needs loaded geometry or a plot is switched together.
	 */
	private void onoffButtons(boolean b) {
		viewMI.setEnabled(b);
		buildMI.setEnabled(b);
		saveItem.setEnabled(b);
		saveasItem.setEnabled(b);
		xLineItem.setEnabled(b);
		removeBtn.setEnabled(b);
		activeBtn.setEnabled(b);
		fitButton.setEnabled(b);
		zoomInButton.setEnabled(b);
		zoomOutButton.setEnabled(b);
		magnifyButton.setEnabled(b);
		selectButton.setEnabled(b);
		shotBtn.setEnabled(b);
		receiverBtn.setEnabled(b);
		measure.setEnabled(b);
	}

	/**
	 * The bounds start at opposite infinities, so the first coordinate folded in replaces both
	 * limits. nameList must exist before setPanel places it in the split pane.
	 */
	private void init() {
		projectMapName = null;

		xmin = Float.POSITIVE_INFINITY;
		ymin = Float.POSITIVE_INFINITY;
		zmin = Float.POSITIVE_INFINITY;
		xmax = Float.NEGATIVE_INFINITY;
		ymax = Float.NEGATIVE_INFINITY;
		zmax = Float.NEGATIVE_INFINITY;

		nameV = new Vector<String>();
		nameList = new JList();
		nameList.addListSelectionListener(this);

		shotList = new ArrayList<Shot[]>();
		receiverList = new ArrayList<Receiver[]>();
		startPoints = new HashMap<String, float[]>();
		markList = new ArrayList<String>();

		setLayout(new BorderLayout());

		setMenu();
		setButton();
		setPanel(500, 600);
	}

	/**
	 * Builds the File, View and Build menus and wires each item to one method of this dialog; the
	 * line-traverse items and the Build menu appear only when is2d3d is 2.
	 */
	private void setMenu() {
		JMenuBar mb = new JMenuBar();
		JMenu file;
		JMenuItem item;
		file = new JMenu("File");

		item = new JMenuItem("Open Survey Map");
		file.add(item);

		ActionListener l = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				openProjectMap();
			}
		};

		item.addActionListener(l);
		file.addSeparator();

		saveItem = new JMenuItem("Save");
		file.add(saveItem);

		l = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				saveProjectMap();
			}
		};

		saveItem.addActionListener(l);

		saveasItem = new JMenuItem("Save As");
		file.add(saveasItem);

		l = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				saveAsProjectMap();
			}
		};

		saveasItem.addActionListener(l);
		file.addSeparator();

		// Runs the same save as the Save item, which rewrites the tie-point rows when is2d3d is 2.
		xLineItem = new MenuItem("Update xLine Data");
		file.add(xLineItem);

		l = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				saveProjectMap();
			}

		};

		xLineItem.addActionListener(l);
		file.addSeparator();

		item = new JMenuItem("Exit");
		file.add(item);

		l = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				exit();
			}
		};

		item.addActionListener(l);

		viewMI = new JMenu("View");
		item = new JMenuItem("Load Image");
		viewMI.add(item);

		l = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				loadImage();
			}
		};

		item.addActionListener(l);

		item = new JMenuItem("Remove Image");
		viewMI.add(item);

		l = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				removeImageItem();
			}
		};

		item.addActionListener(l);
		viewMI.addSeparator();

		item = new JMenuItem("Load Markers");
		viewMI.add(item);

		l = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				loadMarkers();
			}
		};

		item.addActionListener(l);

		item = new JMenuItem("Remove Markers");
		viewMI.add(item);

		l = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Clearing markList keeps the next setRange from widening the bounds with the old
				// markers; the marker layer is emptied at once.
				markList.clear();
				plot.removeMarkerPlot();
			}
		};

		item.addActionListener(l);
		viewMI.addSeparator();

		if (is2d3d == 2) {
			item = new JMenuItem("Display Line-Traverse");
			viewMI.add(item);

			l = new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					showLineTraverse();
				}
			};

			item.addActionListener(l);

			item = new JMenuItem("Remove Line-Traverse");
			viewMI.add(item);

			l = new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					removeLineTraverse();
				}
			};

			item.addActionListener(l);
			viewMI.addSeparator();
		}

		// drawNameImage clears the name layer before drawing, so repeated clicks do not stack
		// labels.
		item = new JMenuItem("Display Project Name");
		viewMI.add(item);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				plot.onName();
			}
		};
		item.addActionListener(l);

		item = new JMenuItem("Remove Project Name");
		viewMI.add(item);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				plot.removeName();
			}
		};
		item.addActionListener(l);

		viewMI.addSeparator();

		// Toggling reorders the shot and receiver layers through setShotOnTop; nothing happens
		// before a plot exists.
		JCheckBoxMenuItem shotOnTop = new JCheckBoxMenuItem("ShotOnTop", true);
		shotOnTop.setToolTipText("The shots on top of the receivers?");
		viewMI.add(shotOnTop);

		ItemListener il = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (plot != null)
					plot.setShotOnTop(e.getStateChange() != ItemEvent.SELECTED);
			}
		};
		shotOnTop.addItemListener(il);

		viewMI.addSeparator();
		// add symbol size menu item
		JMenu symSize = new JMenu("Size");
		symSize.setToolTipText("Select symbol size in pixel");
		viewMI.add(symSize);
		// Each radio item's action command is its own label, parsed here as the new size in
		// pixels. "4" starts selected to match the initial symbolSize.
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (plot != null) {
					double size = Double.parseDouble(e.getActionCommand());
					plot.setSymbolSize(size);
				}
			}
		};
		ButtonGroup group = new ButtonGroup();
		JRadioButtonMenuItem one = new JRadioButtonMenuItem("1");
		one.setActionCommand("1");
		one.setSelected(false);
		one.addActionListener(l);
		group.add(one);
		symSize.add(one);

		JRadioButtonMenuItem two = new JRadioButtonMenuItem("2");
		two.setActionCommand("2");
		two.setSelected(false);
		two.addActionListener(l);
		group.add(two);
		symSize.add(two);

		JRadioButtonMenuItem three = new JRadioButtonMenuItem("4");
		three.setActionCommand("4");
		three.setSelected(true);
		three.addActionListener(l);
		group.add(three);
		symSize.add(three);

		JRadioButtonMenuItem four = new JRadioButtonMenuItem("6");
		four.setActionCommand("6");
		four.setSelected(false);
		four.addActionListener(l);
		group.add(four);
		symSize.add(four);

		JRadioButtonMenuItem five = new JRadioButtonMenuItem("8");
		five.setActionCommand("8");
		five.setSelected(false);
		five.addActionListener(l);
		group.add(five);
		symSize.add(five);

		mb.add(file);
		mb.add(viewMI);

		// Always built, and enabled and disabled by onoffButtons, but placed in the menu bar only
		// in 2D mode.
		buildMI = new JMenu("Build");
		item = new JMenuItem("Create 3D Traveltime File");
		buildMI.add(item);

		l = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				buildGtt();
			}
		};

		item.addActionListener(l);

		item = new JMenuItem("Create 3D Velocity Model");
		buildMI.add(item);

		l = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				buildMdlb();
			}
		};

		item.addActionListener(l);

		if (is2d3d == 2)
			mb.add(buildMI);

		this.setJMenuBar(mb);
	}

	/**
	 * Builds the toolbar above the plot. Zoom and fit buttons forward to the plot; magnify, select
	 * and measure pick how mouse events on the plot are read.
	 */
	private void setButton() {
		JPanel panel = new JPanel();
		Insets insets = new Insets(0, 0, 0, 0);
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
		getContentPane().add(panel, BorderLayout.NORTH);
		JButton addBtn = new JButton("Add");
		// Presses arriving closer together than 500 ms do not fire another action, so a double
		// click on Add opens only one file dialog.
		addBtn.setMultiClickThreshhold(500);
		addBtn.setToolTipText("Add new project to survey map");
		addBtn.setMargin(insets);
		panel.add(addBtn);

		ActionListener l = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				addProject();
			}
		};

		addBtn.addActionListener(l);

		removeBtn = new JButton("Remove");
		removeBtn.setMultiClickThreshhold(500);
		removeBtn.setToolTipText("Remove project from survey map");
		removeBtn.setMargin(insets);
		panel.add(removeBtn);

		l = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				removeProject();
			}
		};

		removeBtn.addActionListener(l);

		activeBtn = new JButton("Open");
		activeBtn.setMultiClickThreshhold(500);
		activeBtn.setToolTipText("Open project in main window");
		activeBtn.setMargin(insets);
		panel.add(activeBtn);

		l = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				activeProject();
			}
		};

		activeBtn.addActionListener(l);
		panel.add(new JLabel("  "));

		Dimension buttonDimension = new Dimension(25, 25);
		// When Preferences has no icon for a key, a text button is used instead; every later
		// setting applies to either form.
		ImageIcon icon = Preferences
				.getResourceImageIcon("tomoplus.icon.fit");
		if (icon == null)
			fitButton = new JButton("Fit 1:1");
		else {
			fitButton = new JButton(icon);
		}
		fitButton.setMultiClickThreshhold(500);
		fitButton.setToolTipText("Fit in proportion");
		fitButton.setMinimumSize(buttonDimension);
		fitButton.setPreferredSize(buttonDimension);
		panel.add(fitButton);

		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (plot != null) {
					plot.oneToOne();
				}
			}
		};
		fitButton.addActionListener(l);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomIn");
		if (icon == null)
			zoomInButton = new JButton("Zoom In");
		else {
			zoomInButton = new JButton(icon);
		}
		zoomInButton.setMultiClickThreshhold(500);
		zoomInButton.setToolTipText("Zoom In 2X");

		zoomInButton.setMinimumSize(buttonDimension);
		zoomInButton.setPreferredSize(buttonDimension);
		panel.add(zoomInButton);

		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (plot != null) {
					plot.zoomIn();
				}
			}
		};
		zoomInButton.addActionListener(l);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomOut");
		if (icon == null)
			zoomOutButton = new JButton("Zoom Out");
		else {
			zoomOutButton = new JButton(icon);
		}
		zoomOutButton.setMultiClickThreshhold(500);
		zoomOutButton.setToolTipText("Zoom out by 1/2");
		zoomOutButton.setMinimumSize(buttonDimension);
		zoomOutButton.setPreferredSize(buttonDimension);
		panel.add(zoomOutButton);

		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (plot != null) {
					plot.zoomOut();
				}
			}
		};
		zoomOutButton.addActionListener(l);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.magnify");
		if (icon == null)
			magnifyButton = new JToggleButton("Magnify");
		else {
			magnifyButton = new JToggleButton(icon);
		}
		magnifyButton.setMultiClickThreshhold(500);
		magnifyButton.setToolTipText("Enable Magnify Mode");
		magnifyButton.setMinimumSize(buttonDimension);
		magnifyButton.setPreferredSize(buttonDimension);
		panel.add(magnifyButton);

		icon = Preferences.getResourceImageIcon("images/shotoffset.gif");
		if (icon == null)
			selectButton = new JToggleButton("Select");
		else {
			selectButton = new JToggleButton(icon);
		}
		selectButton.setMultiClickThreshhold(500);
		selectButton.setToolTipText("Select Project");
		selectButton.setMinimumSize(buttonDimension);
		selectButton.setPreferredSize(buttonDimension);
		panel.add(selectButton);

		// Entering magnify or select mode turns measuring off, so at most one mouse mode reads
		// clicks at a time.
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				measure.setSelected(false);
			}
		};
		magnifyButton.addActionListener(l);
		selectButton.addActionListener(l);

		// Never added to the panel. It exists only so the button group can be left with nothing
		// visible selected: measure clicks it to release magnify and select.
		noButton = new JToggleButton();
		ButtonGroup group = new ButtonGroup();
		group.add(magnifyButton);
		group.add(selectButton);
		group.add(noButton);

		measure = new JCheckBox("Measure");
		measure.setToolTipText("Measure the distance for multiple points");
		panel.add(measure);

		// Any change of the checkbox throws away the current polyline and its running total, so
		// each measurement starts fresh.
		ItemListener il = new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (plot != null) {
					plot.clearPolyline();
					plot.distance = 0;
				}
				measureStarted = false;
				if (measure.isSelected()) {
					noButton.doClick();
				}
			}
		};
		measure.addItemListener(il);

		// The two radio buttons are not grouped, so each works as an independent on/off switch for
		// its own layers.
		shotBtn = new JRadioButton("Shot", true);
		shotBtn.setToolTipText("Display Shot");
		panel.add(shotBtn);

		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (plot != null) {
					plot.setShotVisible(shotBtn.isSelected());
				}
			}
		};

		shotBtn.addActionListener(l);

		receiverBtn = new JRadioButton("Receiver", true);
		receiverBtn.setToolTipText("Display Receiver");
		panel.add(receiverBtn);

		l = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (plot != null) {
					plot.setReceiverVisible(receiverBtn.isSelected());
				}
			}
		};

		receiverBtn.addActionListener(l);
	}

	/**
	 * The project list takes the top of a vertical split and the plot container the bottom; the
	 * one-cell grid makes the single ShotPlot fill the container. The label at the bottom shows
	 * positions, distances and symbol details.
	 */
	private void setPanel(int w, int h) {
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.setSize(w, h);
		splitPane.setDividerLocation(0.2);
		getContentPane().add(splitPane, BorderLayout.CENTER);

		JScrollPane namePane = new JScrollPane(nameList,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		shotPane = new JPanel();
		shotPane.setLayout(new GridLayout(1, 1));
		splitPane.setTopComponent(namePane);
		splitPane.setBottomComponent(shotPane);

		textLabel = new JLabel(" ");
		getContentPane().add(textLabel, BorderLayout.SOUTH);
	}

	/**
	 * The shared map name is cleared only when the last map dialog closes; window geometry is
	 * saved under the same key the constructor reads.
	 */
	private void exit() {
		numberDisplayGeometryMap--;
		if (numberDisplayGeometryMap <= 0) {
			FileNameManager.surveyMapName = null;
		}

		FileNameManager.savedWindowParmeters(this, "SurveyMapDialog");
		setVisible(false);
		dispose();
	}

	private void openProjectMap() {
		TomoFileDialog fileDialog = new TomoFileDialog(this, "Load Survey Map",
				FileDialog.LOAD, "*.mline");
		String fileName = fileDialog.getFileName();

		// A null name means the dialog was cancelled.
		if (fileName == null)
			return;

		openProjectMap(fileName);
	}

	public void openProjectMap(String fileName) {
		// A flag of 2 returns before anything is cleared, so the current map stays as it is.
		ProjectFileOpenCheck pfc = new ProjectFileOpenCheck(null, this,
				fileName);
		if (pfc.flag == 2)
			return;

		// markList is not cleared, so loaded markers stay across map changes and still widen the
		// new bounds.
		nameV.clear();
		shotList.clear();
		receiverList.clear();
		startPoints.clear();
		addNewProjectErr = "";

		String pname;
		int m = pfc.okFileNames.size();
		// Only names that ProjectFileOpenCheck accepted are loaded; a project whose database fails
		// is skipped entirely, which keeps the three lists aligned, and only loaded projects get a
		// start point.
		for (int i = 0; i < m; i++) {
			pname = pfc.okFileNames.get(i);
			if (addNewProject(pname)) {
				addStartPoint(pname);
			}
		}

		projectMapName = fileName;
		this.setTitle("Survey Map :  " + fileName);
		FileNameManager.surveyMapName = fileName;

		// Bounds must be ready before updateShotPlot, because the new ShotPlot builds its view
		// from them in its constructor.
		setRange();
		nameList.setListData(nameV);
		updateShotPlot();

		// When a warning is shown, the method returns before onoffButtons, so the buttons keep
		// their earlier state.
		if (addNewProjectErr.length() > 1) {
			JOptionPane.showMessageDialog(this, addNewProjectErr, "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}

		onoffButtons(true);
	}

	/**
	 * Appends to all three lists at the same index only after the database loads; on error it
	 * shows the message and returns false with the lists untouched. It does not check for
	 * duplicates and does not refresh the name list, bounds or plot; callers do that.
	 */
	public boolean addNewProject(String pname) {
		GeomDoc doc = new GeomDoc();
		String err = doc.loadDatabase(pname);
		if (err != null) {
			JOptionPane.showMessageDialog(this, err, "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		Shot[] shots = doc.getShots();
		Receiver[] receivers = doc.getReceivers();
		
		nameV.add(pname);
		shotList.add(shots);
		receiverList.add(receivers);

		return true;
	}

	/**
	 * Expects a first line with a count n, followed by n marker lines read as raw text. If the
	 * file has fewer lines, readLine returns null and null is stored, which the parsers skip; a
	 * first line that is not an integer throws and is reported. markList is emptied before
	 * reading, so earlier markers are dropped even when reading fails.
	 */
	private void loadMarkers() {
		if (nameV == null || nameV.size() == 0) {
			JOptionPane.showMessageDialog(this, "No project.", "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}

		TomoFileDialog fileDialog = new TomoFileDialog(this, "Load Markers",
				FileDialog.LOAD, "*.txt");
		String fileName = fileDialog.getFileName();

		if (fileName == null)
			return;

		try {
			markList.clear();
			BufferedReader reader = new BufferedReader(new FileReader(fileName));
			try {
				String line = reader.readLine();
				int n = Integer.parseInt(line);
				for (int i = 0; i < n; i++) {
					line = reader.readLine();
					markList.add(line);
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			String msg = "Error to read file.\n" + fileName;
			JOptionPane.showMessageDialog(this, msg, "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Only the marker layer is redrawn; the view is not rescaled until the next setRange and
		// plot rebuild.
		plot.updateMarkerPlot();
	}

	private void saveProjectMap() {
		if (nameV.size() == 0) {
			String msg = ("No project");
			JOptionPane.showMessageDialog(this, msg, "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}

		// A map that has never been named goes through Save As so that it gets a file.
		if (projectMapName == null) {
			saveAsProjectMap();
		} else {
			saveProjectMap(projectMapName);
		}
	}

	/**
	 * Runs after every add and remove, but only once the map has a file name; any error string
	 * from the save is ignored.
	 */
	private void autoSaveProjectMap() {
		if (projectMapName != null)
			saveProjectMap(projectMapName);
	}

	private void saveAsProjectMap() {
		if (nameV.size() == 0) {
			String msg = ("No project");
			JOptionPane.showMessageDialog(this, msg, "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}

		TomoFileDialog fileDialog = new TomoFileDialog(this,
				"Save Survey Map", FileDialog.SAVE, "*.mline");
		String fileName = fileDialog.getFileName();

		if (fileName == null)
			return;

		// Set before writing, so later Save and auto-saves go to the new file.
		projectMapName = fileName;
		saveProjectMap(fileName);
	}

	/**
	 * Writes the project count, then one "index    path" line per project with 1-based indices. In
	 * 2D mode it adds tie rows: for each project i whose line traverse loads, every other project
	 * j whose traverse crosses it adds "j x1 x2", the crossing point projected onto each line.
	 * Returns null on success or the exception message; the title and shared map name change even
	 * if writing fails.
	 */
	public String saveProjectMap(String fileName) {
		this.setTitle("Survey Map :  " + fileName);
		FileNameManager.surveyMapName = fileName;
		int n = nameV.size();
		PrintWriter writer = null;

		try {
			File file = new File(fileName);
			// The old file is removed first so the new content never mixes with it.
			if (file.exists())
				file.delete();

			FileOutputStream stream = new FileOutputStream(fileName);
			writer = new PrintWriter(stream);
			writer.println(n);
			for (int i = 0; i < n; i++) {
				int index = i + 1;
				writer.println(index + "    " + nameV.get(i));
			}

			// Output cross lines
			if (is2d3d == 2) {
				for (int i = 0; i < n; i++) {
					String filename1 = getLineTraverseName(nameV.get(i));
					file = new File(filename1);
					if (!file.exists())
						continue;

					float[][] pLine1 = loadProjectLine(filename1);
					if (pLine1 == null)
						continue;

					int index1 = i + 1;
					int m = 0;
					for (int j = 0; j < n; j++) {
						if (i == j)
							continue;

						String filename2 = getLineTraverseName(nameV.get(j));
						file = new File(filename2);
						if (!file.exists())
							continue;

						float[][] pLine2 = loadProjectLine(filename2);
						if (pLine2 == null)
							continue;

						float[] pp = getTiedPoints(pLine1, pLine2);
						if (pp == null)
							continue;

						float x1 = projectToLine(pp, pLine1);
						float x2 = projectToLine(pp, pLine2);

						int index2 = j + 1;
						// m counts the entries on the current row: at 0 a row starts with i's
						// index, and at 5 the row is ended and a new one starts. Example: project
						// 1 crossing projects 2 to 7 gives a row with 2..6 and a second row "1 7
						// ...".
						if (m == 0)
							writer.print(index1);
						else if (m == 5) {
							m = 0;
							writer.println("");
							writer.print(index1);
						}

						writer.print("        " + index2 + "    " + x1 + "    "
								+ x2);
						m++;

					}// end j
					// The row is ended only if something was printed, so a project with no
					// crossings writes no row.
					if (m > 0)
						writer.println("");
				}// end i
			}// end tie point

			writer.flush();
			writer.close();
			stream.close();
		} catch (Exception e) {
			if (writer != null)
				writer.close();
			e.printStackTrace();
			return e.getMessage();
		}

		return null;
	}

	/**
	 * Scans each segment of line1 against each segment of line2 and returns only the first
	 * crossing found. The crossing is solved with Cramer's rule on a*x + b*y = c for both
	 * segments. Example: (0,0)-(2,2) against (0,2)-(2,0) gives a1=2, b1=-2, c1=0, a2=-2, b2=-2,
	 * c2=-4, dd=-8, dx=-8 and dy=-8, so the point is (1,1).
	 */
	private float[] getTiedPoints(float[][] line1, float[][] line2) {
		int np1 = line1.length;
		int np2 = line2.length;
		for (int i1 = 1; i1 < np1; i1++) {
			float x1 = line1[i1 - 1][0];
			float y1 = line1[i1 - 1][1];
			float x2 = line1[i1][0];
			float y2 = line1[i1][1];

			for (int i2 = 1; i2 < np2; i2++) {
				float x3 = line2[i2 - 1][0];
				float y3 = line2[i2 - 1][1];
				float x4 = line2[i2][0];
				float y4 = line2[i2][1];

				if (!Line2D.linesIntersect(x1, y1, x2, y2, x3, y3, x4, y4))
					continue;

				float a1 = (y2 - y1);
				float b1 = (x1 - x2);
				float c1 = x1 * (y2 - y1) - y1 * (x2 - x1);

				float a2 = (y4 - y3);
				float b2 = (x3 - x4);
				float c2 = x3 * (y4 - y3) - y3 * (x4 - x3);

				float dd = a1 * b2 - a2 * b1;
				float dx = c1 * b2 - c2 * b1;
				float dy = a1 * c2 - a2 * c1;

				// A near-zero determinant means parallel or collinear segments; the whole search
				// then returns null instead of trying the remaining segments.
				if (Math.abs(dd) < 0.00001f)
					return null;

				float x = dx / dd;
				float y = dy / dd;

				float[] pp = new float[2];
				pp[0] = x;
				pp[1] = y;

				return pp;
			}

		}

		return null;
	}

	/**
	 * Maps the point through a LineTraverse built on the line and returns its xout value. An
	 * exception here reaches saveProjectMap's catch, ends the write and becomes the save's error
	 * message.
	 */
	private float projectToLine(float[] pp, float[][] projectLine)
			throws Exception {
		LineTraverse lineTraverse = new LineTraverse(projectLine);
		lineTraverse.geom_to_line(pp[0], pp[1]);
		float x = lineTraverse.xout;
		float y = lineTraverse.yout;

		lineTraverse.dispose();
		lineTraverse = null;

		return x;
	}

	// add start point to startPoints
	private void addStartPoint(String projectFileName) {
		int idx = projectFileName.lastIndexOf(".");
		String travs = projectFileName.substring(0, idx) + ".trav";

		Scanner scanner = null;
		try {
			scanner = new Scanner(new File(travs));
			while (scanner.hasNextLine()) {
				String line = scanner.nextLine().trim();
				if (!line.startsWith("TRAVERSE"))
					continue;

				String[] token = line.split("\\s+");
				if (token.length < 3)
					continue;

				float[] coords = new float[2];
				coords[0] = Float.parseFloat(token[1]);
				coords[1] = Float.parseFloat(token[2]);

				startPoints.put(projectFileName, coords);
				break;
			}
		} catch (Exception e) {

		} finally {
			if (scanner != null)
				scanner.close();
		}
	}

	private void addProject() {
		TomoFileDialog fileDialog = new TomoFileDialog(this, "Load Project",
				FileDialog.LOAD, "*.prj");

		String fileName = fileDialog.getFileName();

		if (fileName == null)
			return;

		// Duplicates are rejected by exact path comparison, so one project appears at most once
		// through this button.
		if (nameV.contains(fileName)) {
			String msg = "Project " + fileName + " already opened.";
			JOptionPane.showMessageDialog(this, msg, "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}

		/*
		 * Check input project is valid or not
		 */
		GeomDoc doc = new GeomDoc();
		// Loading first means an invalid project is reported without touching any list.
		String err = doc.loadDatabase(fileName);
		if (err != null) {
			JOptionPane.showMessageDialog(this, err, "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		Shot[] shots = doc.getShots();
		Receiver[] receivers = doc.getReceivers();
		
		nameV.add(fileName);
		nameList.setListData(nameV);
		shotList.add(shots);
		receiverList.add(receivers);
		// Unlike addNewProject, this path refreshes the list, start point, bounds and plot, saves
		// the map if it is named, and enables the buttons.
		addStartPoint(fileName);

		setRange();
		updateShotPlot();
		autoSaveProjectMap();
		onoffButtons(true);
	}

	private void removeProject() {
		int[] indexs = nameList.getSelectedIndices();
		int n = indexs.length;
		if (n <= 0)
			return;

		int reply = JOptionPane.showConfirmDialog(this,
				"Are you sure you want to remove priject?", "Confirm",
				JOptionPane.YES_NO_OPTION);
		if (reply != JOptionPane.YES_OPTION)
			return;

		// decending order
		for (int i = 0; i < n; i++) {
			for (int j = i + 1; j < n; j++) {
				if (indexs[i] < indexs[j]) {
					int temp = indexs[i];
					indexs[i] = indexs[j];
					indexs[j] = temp;
				}
			}
		}

		for (int i = 0; i < n; i++) {
			int ii = indexs[i];
			String projToBeRemoved = nameV.get(ii);

			// The start point is keyed by name, so it must be read from nameV before that entry is
			// removed.
			startPoints.remove(projToBeRemoved);
			nameV.remove(ii);
			shotList.remove(ii);
			receiverList.remove(ii);
		}

		nameList.setListData(nameV);
		setRange();
		updateShotPlot();
		autoSaveProjectMap();
	}

	/**
	 * Resets the bounds, folds in every project, copies the result into the *0 fields, and only
	 * then widens x and y by the markers; z ignores markers. Marker lines that are empty, have
	 * fewer than two tokens or fail to parse are skipped.
	 */
	private void setRange() {
		xmin = Float.POSITIVE_INFINITY;
		ymin = Float.POSITIVE_INFINITY;
		zmin = Float.POSITIVE_INFINITY;
		xmax = Float.NEGATIVE_INFINITY;
		ymax = Float.NEGATIVE_INFINITY;
		zmax = Float.NEGATIVE_INFINITY;

		for (int i = 0; i < shotList.size(); i++) {
			Shot[] shots = shotList.get(i);
			Receiver[] receivers = receiverList.get(i);

			setRange(shots, receivers);
		}

		xmin0 = xmin;
		ymin0 = ymin;
		zmin0 = zmin;
		xmax0 = xmax;
		ymax0 = ymax;
		zmax0 = zmax;

		for (int i = 0; i < markList.size(); i++) {
			String line = markList.get(i);
			if (line == null || line.length() == 0)
				continue;

			String[] token = line.split("\\s+");
			if (token.length < 2)
				continue;

			float x, y;
			try {
				x = Float.parseFloat(token[0]);
				y = Float.parseFloat(token[1]);
			} catch (NumberFormatException e) {
				continue;
			}
			if (xmin > x)
				xmin = x;
			if (xmax < x)
				xmax = x;

			if (ymin > y)
				ymin = y;
			if (ymax < y)
				ymax = y;
		}
	}

	/**
	 * Widens the current bounds without resetting them, then pads any axis that spans less than 1
	 * unit by 1 on each side. Example: receivers all at y=50 give ymin 49 and ymax 51. Because the
	 * padding happens after each project, a later project can widen the padded range further.
	 */
	private void setRange(Shot[] shots, Receiver[] receivers) {

		for (int i = 0; i < shots.length; i++) {
			Shot s = shots[i];
			if (xmin > s.x)
				xmin = s.x;
			if (xmax < s.x)
				xmax = s.x;
			if (ymin > s.y)
				ymin = s.y;
			if (ymax < s.y)
				ymax = s.y;
			if (zmin > s.z)
				zmin = s.z;
			if (zmax < s.z)
				zmax = s.z;
		}

		for (int i = 0; i < receivers.length; i++) {
			Receiver r = receivers[i];
			if (xmin > r.x)
				xmin = r.x;
			if (xmax < r.x)
				xmax = r.x;
			if (ymin > r.y)
				ymin = r.y;
			if (ymax < r.y)
				ymax = r.y;
			if (zmin > r.z)
				zmin = r.z;
			if (zmax < r.z)
				zmax = r.z;
		}

		if (xmax - xmin < 1) {
			xmin = xmin - 1;
			xmax = xmax + 1;
		}

		if (ymax - ymin < 1) {
			ymin = ymin - 1;
			ymax = ymax + 1;
		}

		if (zmax - zmin < 1) {
			zmin = zmin - 1;
			zmax = zmax + 1;
		}
	}

	/**
	 * Throws away the old plot and builds a new one from the current lists and bounds, reusing the
	 * old viewport size or the dialog size minus fixed margins. With no projects the pane is left
	 * empty.
	 */
	private void updateShotPlot() {
		shotPane.removeAll();

		// draw receivers and shots
		if (shotList.size() > 0) {
			int h = 0, w = 0;
			if (plot != null) {
				w = plot.getViewW();
				h = plot.getViewH();
			} else {
				Dimension d = this.getSize();
				w = d.width - 180;
				h = d.height - 350;
			}

			plot = new ShotPlot(w, h);
			shotPane.add(plot);

			// isShowLineTraverse starts true, so in 2D mode each rebuilt plot redraws the
			// traverses until the user removes them.
			if (isShowLineTraverse) {
				showLineTraverse();
			}

		}

		// The component tree changed, so the dialog is laid out again and repainted.
		this.invalidate();
		this.validate();
		this.repaint();

	}

	public void valueChanged(ListSelectionEvent e) {
		boolean b = e.getValueIsAdjusting();
		if (!b)
			return;

		// The first shot of each project holds its selection flag: all flags are cleared, then set
		// for the selected rows. Every project must therefore have at least one shot.
		for (int i = 0; i < shotList.size(); i++) {
			Shot[] shots = shotList.get(i);
			shots[0].type = 0;
		}

		int[] indexs = nameList.getSelectedIndices();
		for (int i = 0; i < indexs.length; i++) {
			int ii = indexs[i];
			Shot[] shots = shotList.get(ii);
			shots[0].type = 1;
		}

		plot.updateSelectShot();

		// Switches to select mode, which also turns measuring off through the button's listener.
		selectButton.doClick();
	}

	/**
	 * Requires exactly one selected project and hands its full path to the listener; without a
	 * listener nothing happens.
	 */
	private void activeProject() {
		if (nameV.size() == 0) {
			String msg = ("No project");
			JOptionPane.showMessageDialog(this, msg, "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}

		// only select one project, otherwise, give warnings
		int[] indexs = nameList.getSelectedIndices();
		int n = indexs.length;
		if (n == 0) {
			String msg = ("No project has been selected");
			JOptionPane.showMessageDialog(this, msg, "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}

		if (n > 1) {
			String msg = ("Select only one project");
			JOptionPane.showMessageDialog(this, msg, "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}

		n = indexs[0];

		if (listener != null) {
			listener.openProject(nameV.get(n));
		}
	}

	/**
	 * The plotting canvas. It keeps one shape layer per kind of content, added in a fixed order,
	 * and reads the outer lists, bounds and widgets directly. Its mouse handlers drive hover text,
	 * project picking, measuring and rectangle zoom.
	 */
	private class ShotPlot extends CommonPlot implements MouseListener,
			MouseMotionListener {
		private cgShapeListLayer imageLayer;
		private cgShapeListLayer shotLayer, selectedShotLayer, receverLayer,
				startPointLayer, markerLayer, lineLayer, nameLayer, tmpLayer;
		private int w, h;
		private boolean isDragged;
		/**
		 * Total length of the fixed measure points, rounded to two decimals; the outer dialog
		 * resets it when the checkbox changes.
		 */
		private float distance;

		/**
		 * Layers are created and added before init, because setPlotModel draws into them.
		 */
		public ShotPlot(int W, int H) {
			imageLayer = new cgShapeListLayer();
			addStackedLayer(imageLayer);

			receverLayer = new cgShapeListLayer();
			addLayer(receverLayer);

			shotLayer = new cgShapeListLayer();
			addLayer(shotLayer);

			selectedShotLayer = new cgShapeListLayer();
			addLayer(selectedShotLayer);

			lineLayer = new cgShapeListLayer();
			addLayer(lineLayer);

			startPointLayer = new cgShapeListLayer();
			addLayer(startPointLayer);

			markerLayer = new cgShapeListLayer();
			addLayer(markerLayer);

			nameLayer = new cgShapeListLayer();
			addLayer(nameLayer);
			
			tmpLayer = new cgShapeListLayer();
			addLayer(tmpLayer);

			this.axisLabel = 50;

			init(W, H);
		}

		/**
		 * Mouse listeners go on the inner view, so event coordinates are relative to the visible
		 * viewport.
		 */
		private void init(int W, int H) {
			setViewSize(W, H);
			reverseModel(true);

			_plotView.addMouseListener(this);
			_plotView.addMouseMotionListener(this);

			setPlotModel();
			setNewBounds();
		}

		private int getViewH() {
			return _plotView.getHeight();
		}

		private int getViewW() {
			return _plotView.getWidth();
		}

		/**
		 * Moves either the receiver or the shot layer back to stack position 2, changing which set
		 * is painted over the other.
		 */
		private void setShotOnTop(boolean shotOnTop) {
			if (shotOnTop) {
				removeLayer(receverLayer);
				insertLayer(receverLayer, 2);
			} else {
				removeLayer(shotLayer);
				insertLayer(shotLayer, 2);
			}
		}

		/**
		 * Draws the symbol layers, then builds the view over the bounds padded by a tenth of each
		 * span on every side. Example: x from 0 to 1000 gives a view from -100 to 1100.
		 */
		private void setPlotModel() {
			drawGraphicImage(400, 400);

			String hLabel = "X";
			String vLabel = "Y";
			String topLabel = null;

			float dx = (xmax - xmin) / 10;
			float dy = (ymax - ymin) / 10;

			buildView(xmin - dx, ymin - dy, xmax + dx, ymax + dy, vLabel,
					hLabel, topLabel);

			drawGraphicImage(w, h);
		}

		private void setReceiverVisible(boolean visible) {
			receverLayer.setVisible(visible);
		}

		private void setShotVisible(boolean visible) {
			shotLayer.setVisible(visible);
			selectedShotLayer.setVisible(visible);
		}

		/**
		 * Returns early if the size did not change. Each layer's symbols are resized to match what
		 * their constructors would give: selected shots get one pixel more, and start points and
		 * markers twice the size. The casts require those layers to hold only symbols; the marker
		 * layer also holds text, which the instanceof check skips.
		 */
		private void setSymbolSize(double size) {
			if (symbolSize == size) {
				return;
			} else {
				symbolSize = size;
			}

			Iterator it = receverLayer.getShapes();
			while (it.hasNext()) {
				cgSymbol symbol = (cgSymbol) it.next();
				symbol.setSize(symbolSize, symbolSize);
			}

			it = shotLayer.getShapes();
			while (it.hasNext()) {
				cgSymbol symbol = (cgSymbol) it.next();
				symbol.setSize(symbolSize, symbolSize);
			}

			it = selectedShotLayer.getShapes();
			while (it.hasNext()) {
				Symbol symbol = (Symbol) it.next();
				if (symbol.type == SymbolType.receiver) {
					symbol.setSize(symbolSize, symbolSize);
				} else {
					symbol.setSize(1 + symbolSize, 1 + symbolSize);
				}
			}

			it = startPointLayer.getShapes();
			while (it.hasNext()) {
				cgSymbol symbol = (cgSymbol) it.next();
				symbol.setSize(symbolSize * 2, symbolSize * 2);
			}

			it = markerLayer.getShapes();
			while (it.hasNext()) {
				cgShape shape = (cgShape) it.next();
				if (shape instanceof cgSymbol) {
					cgSymbol symbol = (cgSymbol) shape;
					symbol.setSize(symbolSize * 2, symbolSize * 2);
				}
			}
		}

		/**
		 * Rebuilds every symbol and name layer from the current lists; the image, traverse and
		 * temporary model-line layers are left untouched.
		 */
		private void drawGraphicImage(int w, int h) {
			receverLayer.removeAllShapes();
			shotLayer.removeAllShapes();
			selectedShotLayer.removeAllShapes();
			startPointLayer.removeAllShapes();
			markerLayer.removeAllShapes();
			nameLayer.removeAllShapes();

			drawReceiverImage(receverLayer, Color.orange);
			drawShotImage(shotLayer, Color.red);
			drawShotImage2(selectedShotLayer, Color.blue);
			drawStartPointImage(startPointLayer, Color.green);
			drawMarkerImage(markerLayer, Color.black);
			drawNameImage(nameLayer, Color.black);

			this.w = w;
			this.h = h;
		}

		public void updateSelectShot() {
			selectedShotLayer.removeAllShapes();
			drawShotImage2(selectedShotLayer, Color.blue);
		}

		/**
		 * Copies all receivers and shots of each flagged project into the blue layer, with shots
		 * one pixel larger, so the selected project stands out.
		 */
		private void drawShotImage2(cgShapeListLayer layer, Color color) {
			cgGraphicAttribute attr = new cgGraphicAttribute();
			attr.setLineColor(color);
			attr.setFillColor(color);

			for (int i = 0; i < shotList.size(); i++) {
				Shot[] shots = shotList.get(i);
				if (shots[0].type == 0)
					continue;

				String projName = nameV.get(i);
				Receiver[] receiver = receiverList.get(i);
				int nr = receiver.length;
				for (int j = 0; j < nr; j++) {
					Symbol symbol = new Symbol(projName, receiver[j]);
					symbol.setAttribute(attr);
					layer.addShape(symbol);
				}

				int ns = shots.length;
				for (int j = 0; j < ns; j++) {
					Symbol symbol = new Symbol(projName, shots[j], 1);
					symbol.setAttribute(attr);
					layer.addShape(symbol);
				}
			}
		}

		private void drawShotImage(cgShapeListLayer layer, Color color) {
			cgGraphicAttribute attr = new cgGraphicAttribute();
			attr.setLineColor(color);
			attr.setFillColor(color);

			for (int i = 0; i < shotList.size(); i++) {
				Shot[] shots = shotList.get(i);
				String projName = nameV.get(i);

				int ns = shots.length;
				for (int j = 0; j < ns; j++) {
					Symbol symbol = new Symbol(projName, shots[j], 0);
					symbol.setAttribute(attr);
					layer.addShape(symbol);
				}
			}
		}

		private void drawReceiverImage(cgShapeListLayer layer, Color color) {
			cgGraphicAttribute attr = new cgGraphicAttribute();
			attr.setLineColor(color);
			attr.setFillColor(color);

			for (int i = 0; i < receiverList.size(); i++) {
				String projName = nameV.get(i);
				Receiver[] receivers = receiverList.get(i);
				for (int j = 0; j < receivers.length; j++) {
					Symbol symbol = new Symbol(projName, receivers[j]);
					symbol.setAttribute(attr);
					layer.addShape(symbol);
				}
			}
		}

		/**
		 * Labels each start point with the file name stripped of its directory and ".prj", for
		 * example "/data/lineA.prj" gives "lineA". Because the symbol carries this short name,
		 * projectSelector finds no nameV match for it.
		 */
		private void drawStartPointImage(cgShapeListLayer layer, Color color) {
			cgGraphicAttribute attr = new cgGraphicAttribute();
			attr.setLineColor(color);
			attr.setFillStyle(2);

			Iterator<String> it = startPoints.keySet().iterator();
			while (it.hasNext()) {
				String projName = it.next();
				float[] coord = startPoints.get(projName);

				int index = projName.lastIndexOf(File.separatorChar);
				if (index != -1) {
					projName = projName.substring(index + 1);
				}

				if (projName.endsWith(".prj")) {
					projName = projName.substring(0, projName.length() - 4);
				}

				Symbol symbol = new Symbol(projName, coord);
				symbol.setAttribute(attr);
				layer.addShape(symbol);
			}
		}

		public void removeMarkerPlot() {
			markerLayer.removeAllShapes();
		}

		public void updateMarkerPlot() {
			markerLayer.removeAllShapes();
			drawMarkerImage(markerLayer, Color.black);
		}

		/**
		 * Parses "x y rest", joins the remaining tokens into the label with a leading space each,
		 * and draws a plus symbol plus a label 10 pixels wide per character. Example: "1500 200
		 * well A" gives the point (1500,200) and the label " well A", 70 wide. A line beginning
		 * with whitespace splits into an empty first token, fails to parse and is skipped.
		 */
		private void drawMarkerImage(cgShapeListLayer layer, Color color) {
			cgGraphicAttribute attr = new cgGraphicAttribute();
			attr.setLineColor(color);
			attr.setFillStyle(2);

			for (int i = 0; i < markList.size(); i++) {
				String line = markList.get(i);
				if (line == null || line.length() == 0)
					continue;

				String[] token = line.split("\\s+");
				if (token.length < 2)
					continue;

				double x, y;
				try {
					x = Double.parseDouble(token[0]);
					y = Double.parseDouble(token[1]);
				} catch (NumberFormatException e) {
					continue;
				}

				String info = "";
				for (int j = 2; j < token.length; j++) {
					info += " " + token[j];
				}

				Symbol symbol = new Symbol(info, x, y);
				symbol.setAttribute(attr);
				layer.addShape(symbol);
				int l = info.length();
				cgText text = new cgText(x, y, 10 * l, 10, info, false, true);
				text.setAlignment(1);
				text.setScalableWidthEnabled(true);
				text.setScalableHeightEnabled(true);
				text.setAttribute(attr);
				layer.addShape(text);
			}
		}

		/**
		 * Widens the float coordinates for the polyline shape; n must not exceed either array's
		 * length. Lines stay on the temporary layer until cleanModelLine.
		 */
		public void drawModelLine(float[] xx, float[] yy, int n) {
			cgGraphicAttribute attr = new cgGraphicAttribute();
			attr.setLineColor(Color.cyan);
			attr.setLineWidth(5f);
			
			double[] x = new double[n];
			double[] y = new double[n];

			for (int i = 0; i < n; i++) {
				x[i] = xx[i];
				y[i] = yy[i];
			}

			cgPolyline line = new cgPolyline(n, x, y);
			line.setAttribute(attr);
			tmpLayer.addShape(line);
		}

		private void onName() {
			drawNameImage(nameLayer, Color.black);
		}

		private void removeName() {
			nameLayer.removeAllShapes();
		}

		/**
		 * Places each project's file name at its first shot, 12 pixels wide per character.
		 */
		private void drawNameImage(cgShapeListLayer layer, Color color) {
			nameLayer.removeAllShapes();
			cgGraphicAttribute attr = new cgGraphicAttribute();
			attr.setLineColor(color);
			attr.setFillColor(color);

			int size = nameV.size();
			for (int i = 0; i < size; i++) {
				String name = nameV.get(i);
				name = new File(name).getName();

				Shot[] shots = shotList.get(i);
				int l = name.length();
				cgText text = new cgText(shots[0].x, shots[0].y, 12 * l, 12,
						name, false, true);
				text.setAlignment(1);
				text.setScalableWidthEnabled(true);
				text.setScalableHeightEnabled(true);
				text.setAttribute(attr);
				nameLayer.addShape(text);
			}
		}

		public void mouseMoved(MouseEvent me) {
			if (_plotView == null)
				return;
			float xV = getModelX(me);
			float zV = getModelZ(me);

			// While measuring, the rubber band follows the cursor, and the label shows the fixed
			// total plus the live segment's azimuth and length, rounded to two decimals. Example:
			// from (0,0) to (3,4) the length is 5.0 and the azimuth 36.87.
			if (measure.isSelected()) {
				if (measureStarted) {
					tryPolyline(xV, zV);

					Vector<Point> v = getPolyline();
					if (v != null && v.size() > 0) {
						Point p = v.get(v.size() - 1);
						float dd = (float) Math.sqrt((p.x - xV) * (p.x - xV)
								+ (p.y - zV) * (p.y - zV));
						dd = Math.round(dd * 100) / 100.0f;

						// calculate azimuth
						float angle = (float) calculateAngle(p.x, p.y, xV, zV);
						angle = Math.round(angle * 100) / 100.0f;

						textLabel.setText("Distance =  " + distance
								+ "    (Azimuth=" + angle + "  Length=" + dd
								+ ")");
					}
				}
				return;
			}

			DecimalFormat format = TorvaTecFormatter.instance().getFormatter(
					"Distance");
			String msg = "Position ( " + format.format(xV) + " , "
					+ format.format(zV) + " ) ";
			textLabel.setText(msg);

			// Adds the scroll position to turn viewport coordinates into full-view coordinates
			// before the hit test; shapeSelector writes the description of the symbol under the
			// cursor into the label.
			java.awt.Point p = _plotView.getViewPosition();
			int mx = me.getX() + p.x;
			int my = me.getY() + p.y;
			cgDeviceSelection
					.selectByPoint(_model1, getTransformation(), mx, my, 1,
							1, shapeSelector, null);
		}

		public void mouseClicked(MouseEvent me) {
			isDragged = false;

			if (magnifyButton.isSelected()) {
				// The modifier test must match exactly, so a click with a modifier key held is
				// ignored. In magnify mode a right-click restores the fitted view only when
				// zoomed.
				if (me.getModifiers() == MouseEvent.BUTTON3_MASK) {
					if (xScale != 1 || yScale != 1) {
						fit(true);
					}
				}
				return;
			}

			// In select mode a left-click picks the project whose symbol lies under the cursor,
			// through projectSelector.
			if (selectButton.isSelected()) {
				if (me.getModifiers() == MouseEvent.BUTTON1_MASK) {
					java.awt.Point p = _plotView.getViewPosition();
					int mx = me.getX() + p.x;
					int my = me.getY() + p.y;
					cgDeviceSelection.selectByPoint(_model1, getTransformation(),
							mx, my, 1, 1, projectSelector, null);
				}
			}

		}

		public void mousePressed(MouseEvent me) {
			isDragged = false;
			if (measure.isSelected()) {
				if (me.getModifiers() == MouseEvent.BUTTON1_MASK) {
					measureStarted = true;

					float xV = getModelX(me);
					float zV = getModelZ(me);
					// The total is recomputed over all vertices on every press. Example: points
					// (0,0), (3,4), (3,10) give 5 + 6 = 11.0.
					addToPolyline(xV, zV);
					Vector<Point> v = getPolyline();

					int size = v.size();
					if (size == 1) {
						return;
					}

					distance = 0;
					for (int i = 1; i < size; i++) {
						Point p1 = v.get(i - 1);
						Point p2 = v.get(i);
						distance += Math.sqrt((p2.x - p1.x) * (p2.x - p1.x)
								+ (p2.y - p1.y) * (p2.y - p1.y));
					}

					distance = Math.round(distance * 100.0) / 100.0f;
					textLabel.setText("Distance =  " + distance);
					
					
				} else if (me.getModifiers() == MouseEvent.BUTTON3_MASK) {
					distance = 0;
					measureStarted = false;
					clearPolyline();
				}
				return;
			}

			if (magnifyButton.isSelected()) {
				if (me.getModifiers() == MouseEvent.BUTTON1_MASK) {
					float xV = getModelX(me);
					float zV = getModelZ(me);
					initRectangle(xV, zV);
				}
				return;
			}
		}

		public void mouseExited(MouseEvent me) {
			textLabel.setText(" ");
		}

		/**
		 * isDragged is set only here and cleared on press and click, so a release zooms only after
		 * a real drag in magnify mode.
		 */
		public void mouseDragged(MouseEvent me) {

			if (magnifyButton.isSelected()) {
				if (me.getModifiers() == MouseEvent.BUTTON1_MASK) {
					float xV = getModelX(me);
					float zV = getModelZ(me);
					drawRectangle(xV, zV);
					isDragged = true;
				}
				return;
			}
		}

		public void mouseReleased(MouseEvent me) {
			if (!isDragged)
				return;

			if (magnifyButton.isSelected()) {
				if (me.getModifiers() == MouseEvent.BUTTON1_MASK) {
					float xV = getModelX(me);
					float zV = getModelZ(me);
					scaleRectangle(xV, zV);
				}
				return;
			}
		}

		public void mouseEntered(MouseEvent me) {

		}
	}// end of ShotPlot

	/**
	 * A plot symbol that remembers what it stands for, so hover text and project picking can go
	 * from a shape back to its project, ID and depth.
	 */
	private class Symbol extends cgSymbol {
		SymbolType type;
		String project;
		int id;
		double depth;

		/**
		 * s is added to the base size: 0 for the normal shot layer, 1 for the selected layer.
		 */
		Symbol(String proj, Shot shot, int s) {
			super(shot.x, shot.y, s + symbolSize, s + symbolSize, 5,
					starPainter, false, true);
			project = proj;
			type = SymbolType.shot;
			id = shot.shotID;
			depth = shot.z;
		}

		Symbol(String proj, Receiver receiver) {
			super(receiver.x, receiver.y, symbolSize, symbolSize, 5,
					squarePainter, false, true);
			project = proj;
			type = SymbolType.receiver;
			id = receiver.id;
			depth = receiver.z;
		}

		Symbol(String proj, float[] coords) {
			super(coords[0], coords[1], 2 * symbolSize, 2 * symbolSize, 5,
					circlePainter, false, true);
			project = proj;
			type = SymbolType.start;
		}

		/**
		 * For markers the project field holds the marker's label text instead of a path.
		 */
		Symbol(String info, double x, double y) {
			super(x, y, 2 * symbolSize, 2 * symbolSize, 5, plusPainter, false,
					true);
			project = info;
			type = SymbolType.marker;
		}

		/**
		 * Markers show their position and label. Other symbols show the short project name, kind,
		 * ID and position, with depth and ID left out for start points. Example: "Project: lineA
		 * ShotID=12  Position ( x , y , z ) ", since "ID=" follows the kind with no space.
		 */
		public String toString() {
			StringBuilder msg = null;
			if (type == SymbolType.marker) {
				msg = new StringBuilder("  Position ( ");
				msg.append(this.getAnchorX()).append(" , ")
						.append(this.getAnchorY()).append(" ) : ");
				msg.append(project == null ? "Information Not Available"
						: project);
				return msg.toString();
			}

			msg = new StringBuilder("Project: ").append(getProjectName());

			String typeString;
			if (type == SymbolType.shot) {
				typeString = "  Shot";
			} else if (type == SymbolType.receiver) {
				typeString = "  Receiver";
			} else {
				typeString = "  Starting Point";
			}

			msg.append(typeString);
			if (type != SymbolType.start) {
				msg.append("ID=").append(id);
			}

			msg.append("  Position ( ").append(getAnchorX()).append(" , ")
					.append(getAnchorY());
			if (type != SymbolType.start) {
				msg.append(" , ").append(depth);
			}

			msg.append(" ) ");
			return msg.toString();
		}

		/**
		 * Strips the directory and a trailing ".prj" from the stored name.
		 */
		private String getProjectName() {
			String projName = new String(project);
			int index = projName.lastIndexOf(File.separatorChar);
			if (index != -1) {
				projName = projName.substring(index + 1);
			}

			if (projName.endsWith(".prj")) {
				projName = projName.substring(0, projName.length() - 4);
			}

			return projName;
		}
	}

	/**
	 * Hover callback: layers and plain AWT shapes return true, and for a Symbol the label is set
	 * to its description.
	 */
	private cgSelectorCallback shapeSelector = new cgSelectorCallback() {
		public boolean shapeSelected(cgLayer shape) {
			return true;
		}

		public boolean shapeSelected(java.awt.Shape shape) {
			return true;
		}

		public boolean shapeSelected(cgShape shape) {
			if (shape == null)
				return false;

			if (!(shape instanceof Symbol))
				return false;

			Symbol sym = (Symbol) shape;
			textLabel.setText(sym.toString());

			return true;
		}
	};

	/**
	 * Click callback that maps a symbol's project path back to its row in nameV. It returns false
	 * for markers, start points and the row that is already the lowest selected index. Otherwise
	 * it flags only that project, selects its row (which also fires valueChanged) and redraws the
	 * blue layer.
	 */
	private cgSelectorCallback projectSelector = new cgSelectorCallback() {
		public boolean shapeSelected(cgLayer shape) {
			return true;
		}

		public boolean shapeSelected(java.awt.Shape shape) {
			return true;
		}

		public boolean shapeSelected(cgShape shape) {
			if (shape == null)
				return false;

			if (!(shape instanceof Symbol))
				return false;

			Symbol sym = (Symbol) shape;

			// find project index
			int index = -1;
			String currentSelectedProject = sym.project;
			for (int i = 0; i < nameV.size(); i++) {
				if (nameV.get(i).equals(currentSelectedProject)) {
					index = i;
					break;
				}
			}

			if (index == -1)
				return false;

			if (index == nameList.getSelectedIndex())
				return false;

			for (int i = 0; i < shotList.size(); i++) {
				Shot[] shots = shotList.get(i);
				shots[0].type = 0;
				if (index == i)
					shots[0].type = 1;
			}

			nameList.setSelectedIndex(index);
			plot.updateSelectShot();

			return true;
		}
	};

	// ========================= drawing line traverse
	// ================================
	private boolean isShowLineTraverse = true;

	/**
	 * Returns at once in 3D mode. Otherwise it reloads every project's traverse file and draws it;
	 * projects without a readable file are skipped. A plot must exist.
	 */
	private void showLineTraverse() {
		if (is2d3d == 3)
			return;

		if (nameV == null || nameV.size() == 0) {
			JOptionPane.showMessageDialog(this, "No project.", "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}

		isShowLineTraverse = true;

		plot.lineLayer.removeAllShapes();
		int size = nameV.size();

		for (int i = 0; i < size; i++) {
			String fileName = getLineTraverseName(nameV.get(i));
			float[][] projectLine = loadProjectLine(fileName);

			addProjectLine(projectLine, plot.lineLayer);
		}

		plot.repaint();
	}

	/*
	 * find line traverse file name
	 */
	private String getLineTraverseName(String name) {
		// The traverse file is the one FileNameManager derives from the project path with the
		// "_projectline.dat" suffix.
		return FileNameManager.getFileName(name, "_projectline.dat");
	}

	/*
	 * remove line traverse from the plot
	 */
	private void removeLineTraverse() {
		if (plot == null)
			return;

		isShowLineTraverse = false;
		plot.lineLayer.removeAllShapes();
		plot.repaint();
	}

	/*
	 * load project line
	 */
	private float[][] loadProjectLine(String fileName) {
		if (fileName == null)
			return null;

		File file = new File(fileName);
		if (!file.exists()) {
			return null;
		}

		if (!file.canRead() || file.isDirectory()) {

			return null;
		}

		float[][] projectLine = null;
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new FileReader(file));

			String line = reader.readLine().trim();
			int np = Integer.parseInt(line);
			if (np == 0) {
				return null;
			}

			projectLine = new float[np][2];

			for (int i = 0; i < np; i++) {
				line = reader.readLine();
				StringTokenizer tokenizer = new StringTokenizer(line);
				projectLine[i][0] = Float.parseFloat(tokenizer.nextToken());
				projectLine[i][1] = Float.parseFloat(tokenizer.nextToken());
			}
		} catch (Exception e) {
			Debug.printStackTrace(e);
			return null;
		} finally {
			com.torvatec.Debug.closeQuietly(reader);
		}

		return projectLine;
	}

	/*
	 * add project line
	 */
	private void addProjectLine(float[][] projectLine, cgShapeListLayer lineLayer) {
		if (projectLine == null)
			return;

		cgGraphicAttribute attr = new cgGraphicAttribute();
		attr.setLineWidth(2f);
		attr.setLineColor(Color.black);

		int np = projectLine.length;

		for (int i = 1; i < np; i++) {
			float x1 = projectLine[i - 1][0];
			float y1 = projectLine[i - 1][1];
			float x2 = projectLine[i][0];
			float y2 = projectLine[i][1];
			
			cgLine line = new cgLine (x1, y1, x2, y2);
			line.setAttribute(attr);
			lineLayer.addShape(line);
		}
		
		
		cgArrow arrow = new cgArrow (projectLine[np-1][0], projectLine[np-1][1], projectLine[np -2][0], projectLine[np-2][1],
				5, 60, 30, 104, 202);
		arrow.setAttribute(attr);

		lineLayer.addShape(arrow);
	}

	/**
	 * Returns the azimuth in degrees, clockwise from the +y axis. The base angle from the x axis
	 * is turned into an angle from y, then adjusted by quadrant. Examples: (3,4) gives 36.87,
	 * (-3,4) gives 323.13, (-3,-4) gives 216.87 and (3,-4) gives 143.13. Straight east is 90, west
	 * 270, and south 180.
	 */
	private double calculateAngle(float x1, float y1, float x2, float y2) {
		double angle = 0;
		if (Math.abs(x2 - x1) < 0.001f) {
			angle = 0;
		} else if (Math.abs(y2 - y1) < 0.001f) {
			angle = 90;
		} else {
			angle = Math.abs(y2 - y1) / Math.abs(x2 - x1);
			angle = 90 - Math.atan(angle) * 180 / Math.PI;
		}

		double dx = x2 - x1;
		double dy = y2 - y1;

		// adjust the angle by the quadrant of the direction
		if (dx >= 0 && dy >= 0) {

		}

		// upper left
		else if (dx <= 0 && dy >= 0) {
			angle = 360 - angle;
		}

		// lower left
		else if (dx <= 0 && dy <= 0) {
			angle = angle + 180;
		}

		// lower right
		else if (dx >= 0 && dy <= 0) {
			angle = 180 - angle;
		}

		return angle;
	}

	/**
	 * Needs at least one project, since the dialog reads its default limits from the plot.
	 */
	private void loadImage() {
		if (nameV == null || nameV.size() == 0) {
			JOptionPane.showMessageDialog(this, "No project.", "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}

		LoadImageDialog d = new LoadImageDialog(this);
		d.pack();
		WindowUtil.show(this, d);
	}

	private void removeImageItem() {
		if (plot == null)
			return;
		plot.imageLayer.removeAllShapes();
		plot.repaint();
	}

	/**
	 * Asks for an image file and the map rectangle it covers. The fields start at the plot's
	 * current view limits, with the plot's z limits standing for y.
	 */
	private class LoadImageDialog extends JDialog {
		private FilePanel inputImagePanel;
		private Field xminField, xmaxField, yminField, ymaxField;

		public LoadImageDialog(JDialog frame) {
			super(frame, false);
			setTitle("Load Image");
			init();
			xminField.setText("" + plot._xMin);
			xmaxField.setText("" + plot._xMax);
			yminField.setText("" + plot._zMin);
			ymaxField.setText("" + plot._zMax);
		}

		private void init() {
			Container contentPane = getContentPane();
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			contentPane.setLayout(layout);

			int row = 0;

			inputImagePanel = new FilePanel("Input Image File", "Input Image File", JFileChooser.OPEN_DIALOG, true, "*.jpg");
			inputImagePanel.setColumns(30);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1;
			c.weighty = 1;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 10, 0, 10);
			layout.setConstraints(inputImagePanel, c);
			contentPane.add(inputImagePanel);

			xminField = new Field(Field.LEFT, "X Coordinate :    min");
			xminField.setColumns(6);
			c.gridx = 0;
			c.gridy = row;
			c.weightx = 1;
			c.weighty = 1;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 10, 0, 0);
			layout.setConstraints(xminField, c);
			add(xminField);

			xmaxField = new Field(Field.LEFT, "max");
			xmaxField.setColumns(6);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1;
			c.weighty = 1;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 220, 0, 10);
			layout.setConstraints(xmaxField, c);
			add(xmaxField);

			yminField = new Field(Field.LEFT, "Y Coordinate :    min");
			yminField.setColumns(6);

			c.gridx = 0;
			c.gridy = row;
			c.weightx = 1;
			c.weighty = 1;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 10, 0, 0);
			layout.setConstraints(yminField, c);
			add(yminField);

			ymaxField = new Field(Field.LEFT, "max");
			ymaxField.setColumns(6);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1;
			c.weighty = 1;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 220, 0, 10);
			layout.setConstraints(ymaxField, c);
			add(ymaxField);

			ActionPanel action = new ActionPanel();
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.CENTER;
			c.insets = new Insets(20, 10, 10, 10);
			layout.setConstraints(action, c);
			contentPane.add(action);

			ActionListener l = new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					run();
				}
			};

			action.getOkButton().addActionListener(l);

			l = new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					close();
				}
			};

			action.getCancelButton().addActionListener(l);
		}

		private void close() {
			setVisible(false);
			dispose();
		}

		/**
		 * Collects every parse error first and checks the min/max order only when all four numbers
		 * parsed, so the user sees all problems in one message.
		 */
		private void run() {
			// get input parameters
			String fileName = inputImagePanel.getFileName();
			if (fileName == null) {
				String err = "Input Image File is not valid.\n";
				JOptionPane.showMessageDialog(this, err, "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			String err = "";

			float xmin = 0, xmax = 0, ymin = 0, ymax = 0;
			try {
				xmin = Float.parseFloat(xminField.getText());
			} catch (Throwable e) {
				err += "x min is not valid. " + e.getMessage() + "\n";
			}

			try {
				xmax = Float.parseFloat(xmaxField.getText());
			} catch (Throwable e) {
				err += "x max is not valid. " + e.getMessage() + "\n";
			}

			try {
				ymin = Float.parseFloat(yminField.getText());
			} catch (Throwable e) {
				err += "y min is not valid. " + e.getMessage() + "\n";
			}

			try {
				ymax = Float.parseFloat(ymaxField.getText());
			} catch (Throwable e) {
				err += "y max is not valid. " + e.getMessage() + "\n";
			}

			if (err.length() == 0) {
				if (xmin >= xmax) {
					err += "x min must be small than x max.\n";
				}

				if (ymin >= ymax) {
					err += "y min must be small than y max.\n";
				}
			}

			if (err.length() > 1) {
				JOptionPane.showMessageDialog(this, err, "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			LoadImage(fileName, xmin, xmax, ymin, ymax);
			close();
		}
	}

	/**
	 * Stretches the image over the given rectangle, anchored at the xmin, ymax corner. Example: x
	 * 0 to 1000 and y 0 to 500 anchor it at (0,500), 1000 wide and 500 high. Any earlier image is
	 * replaced.
	 */
	private void LoadImage(String imageFileName, float xmin, float xmax,
			float ymin, float ymax) {
		BufferedImage bImage = loadImage(imageFileName);
		if (bImage == null)
			return;

		float ww = xmax - xmin;
		float hh = ymax - ymin;

		float xx = xmin;
		float zz = ymax;

		cgImage image = new cgImage(xx, zz, ww, hh, bImage, false, false);
		image.setAttribute(new cgGraphicAttribute());
		plot.imageLayer.removeAllShapes();
		plot.imageLayer.addShape(image);
		plot.repaint();
	}

	/**
	 * MediaTracker waits until the image has fully loaded, so its width and height are known
	 * before the copy into an RGB buffer. Any exception is shown in an error dialog and null is
	 * returned, so LoadImage leaves the plot unchanged.
	 */
	private BufferedImage loadImage(String name) {
		BufferedImage image = null;
		try {
			Image loadedImage = Toolkit.getDefaultToolkit().getImage(name);
			MediaTracker tracker = new MediaTracker(this);

			tracker.addImage(loadedImage, 0);
			tracker.waitForID(0);

			image = new BufferedImage(loadedImage.getWidth(null),
					loadedImage.getHeight(null), BufferedImage.TYPE_INT_RGB);
			Graphics2D g2 = image.createGraphics();
			g2.drawImage(loadedImage, 0, 0, null);

			return image;
		} catch (Exception e) {
			String err = "Error to load image: " + e.getMessage();
			JOptionPane.showMessageDialog(this, err, "Error",
					JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}

	private void buildGtt() {

		// Runs on its own thread so the checks don't block the event thread. The build stops when
		// checkPicker returns false; otherwise receivers are checked and the traveltime dialog
		// gets the shared lists and map name.
		new Thread() {
			public void run() {
				if (!doc.checkPicker(nameV, shotList, textLabel,
						DisplayGeometryMap.this)) {
					return;
				}

				doc.checkReceiver(receiverList);

				DisplayGeometryMapGtt d = new DisplayGeometryMapGtt(
						DisplayGeometryMap.this, doc, nameV, shotList,
						receiverList, projectMapName);
				d.pack();
				WindowUtil.show(DisplayGeometryMap.this, d);
			}
		}.start();
	}

	private void buildMdlb() {
		// Model lines from an earlier run are cleared first, so the plot shows only lines drawn by
		// the new dialog.
		cleanModelLine();

		String err = doc.checkTomoModel(nameV);
		if (err != null) {
			JOptionPane.showMessageDialog(this, err, "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}

		err = "";
		// check 2D models and line traverses
		for (int i = 0; i < doc.modelNameList.size(); i++) {
			String[] names = doc.modelNameList.get(i);
			if (names[1] == null && names[2] == null) {
				err += doc.getName(names[0])
						+ " does not have 2D model and linetraverse\n";
			} else if (names[2] == null) {
				err += doc.getName(names[0]) + " does not have 2D model\n";
			} else if (names[1] == null) {
				err += doc.getName(names[0]) + " does not have linetraverse\n";
			}
		}

		if (err.length() > 1) {
			int reply = JOptionPane.showConfirmDialog(this, err, "Confirm",
					JOptionPane.OK_CANCEL_OPTION);
			if (reply != JOptionPane.OK_OPTION) {
				return;
			}
		}

		// The geometry-only bounds are passed, so markers never enlarge the model area.
		DisplayGeometryMapModel d = new DisplayGeometryMapModel(this, doc,
				xmin0, ymin0, zmin0, xmax0, ymax0, zmax0, projectMapName);
		WindowUtil.show(this, d);

	}

	/**
	 * Called by the model-building code to clear and add cyan lines on the temporary layer; both
	 * need an existing plot.
	 */
	public void cleanModelLine() {
		plot.tmpLayer.removeAllShapes();
	}

	public void drawModelLine(float[] xx, float[] yy, int n) {
		plot.drawModelLine(xx, yy, n);
	}

	/**
	 * Lets the owner window open a project that the user picked on the map.
	 */
	public static interface Listener {
		/**
		 * open the selected project in the main window
		 */
		void openProject(String projectName);
	}

}
