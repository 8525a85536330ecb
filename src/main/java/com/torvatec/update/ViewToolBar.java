/*
 * Builds a single-row toolbar of navigation, display and editing controls and hands them to other
 * code through getters; the class attaches no listeners itself. The constructor places each widget
 * in the next GridBagLayout column by incrementing a counter and reusing one GridBagConstraints
 * object, so the order of the add steps is the left-to-right order on screen. Every button, text
 * field and the slider starts disabled, and onOffButton enables or disables all of them together.
 * The ten toggle buttons share one ButtonGroup, so selecting one mode deselects the one selected
 * before.
 */
package com.torvatec.update;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.ToolBar;
import com.torvatec.gui.util.IconButton;
import com.torvatec.util.Preferences;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * Keeps a field for each interactive widget so the getters and onOffButton can reach it after
 * construction; labels and separators stay local to the constructor and are not kept.
 */
public class ViewToolBar extends ToolBar
{  
  private JButton        nextButton;
  private JButton        prevButton;
  private JButton        onOffStrandButton;
  private JButton        ampUpButton,ampDownButton;
  private JButton        smoothmodelBtn;
  /**
   * These four have package access and no getters, unlike the other widgets, so only code in
   * com.torvatec.update can reach them directly.
   */
  JButton				 zoomInzButton,zoomOutzButton,zoomInhButton,zoomOuthButton;
  private JTextField     shotIntervalText;
  private JTextField     shotSequenceText;
  /**
   * All ten toggles go into the same ButtonGroup at the end of the constructor, so at most one of
   * them is selected at a time.
   */
  private JToggleButton     selectButton,sliceButton,addLayerBtn,moveLayerBtn,deleteLayerBtn,
  							addPointBtn,movePointBtn,deletePointBtn,clearBtn,smoothBtn;
  private JButton 		 undoBtn,redoBtn;
  private JSlider		 slider;
          
  /**
   * Adds 35 components in columns 0 to 34, and each block follows the same steps: load an icon,
   * fall back when it is null, size and disable the widget, set gridx from col++, then add it.
   * Because one GridBagConstraints is reused, any field a block does not set keeps the value left
   * by the block before. GridBagLayout.setConstraints stores a copy, so later changes to c do not
   * move components already added.
   */
  public ViewToolBar()
  {
	// Shared 25 x 25 pixel size. The zoom, prev/next, slice, select, amplitude and display buttons
	// get it as both minimum and preferred size. The rest set only the preferred size and keep
	// their default minimum.
	Dimension buttonsize=new Dimension(25,25);
  	
    GridBagLayout gridBag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    setLayout(gridBag);
    // Every add uses col++, so inserting a widget anywhere shifts all later widgets one column to
    // the right. Trace: the four zoom buttons take columns 0 to 3, the first separator 4, prev 5,
    // next 6, and the slider ends at 34.
    int col=0;
    ImageIcon icon;
    // The null check covers a missing icon for this key. The zoom buttons then become empty
    // buttons with no text, identified only by their tooltip.
    icon=Preferences.getResourceImageIcon("tomoplus.icon.traceincrease");
	if ( icon==null ) {
		zoomInhButton = new JButton();
	} else {
		zoomInhButton = new JButton(icon);
	}
	zoomInhButton.setToolTipText("Trace Interval Increase");
	zoomInhButton.setMinimumSize(buttonsize);
	zoomInhButton.setPreferredSize(buttonsize);
	zoomInhButton.setEnabled(false);
    // Only gridx is set for the first four buttons, so gridy, fill, anchor and insets are still
    // the defaults of a new GridBagConstraints. The separator block below is the first to set
    // them.
    c.gridx = col++;
    gridBag.setConstraints(zoomInhButton, c);
    add(zoomInhButton);
    
    icon=Preferences.getResourceImageIcon("tomoplus.icon.tracedecrease");
	if ( icon==null ) {
		zoomOuthButton = new JButton();
	} else {
		zoomOuthButton = new JButton(icon);
	}
	zoomOuthButton.setToolTipText("Trace Interval Decrease");
	zoomOuthButton.setMinimumSize(buttonsize);
	zoomOuthButton.setPreferredSize(buttonsize);
	zoomOuthButton.setEnabled(false);
    c.gridx = col++;
    gridBag.setConstraints(zoomOuthButton, c);
    add(zoomOuthButton);
    
    icon=Preferences.getResourceImageIcon("tomoplus.icon.timeincrease");
	if ( icon==null ) {
		zoomInzButton = new JButton();
	} else {
		zoomInzButton = new JButton(icon);
	}
	zoomInzButton.setToolTipText("Time Interval Increase");
	zoomInzButton.setMinimumSize(buttonsize);
	zoomInzButton.setPreferredSize(buttonsize);
	zoomInzButton.setEnabled(false);
    c.gridx = col++;
    gridBag.setConstraints(zoomInzButton, c);
    add(zoomInzButton);
    
	icon=Preferences.getResourceImageIcon("tomoplus.icon.timedecrease");
	if ( icon==null ) {
		zoomOutzButton = new JButton();
	} else {
		zoomOutzButton = new JButton(icon);
	}
	zoomOutzButton.setToolTipText("Time Interval Decrease");
	zoomOutzButton.setMinimumSize(buttonsize);
	zoomOutzButton.setPreferredSize(buttonsize);
	zoomOutzButton.setEnabled(false);
    c.gridx = col++;
    gridBag.setConstraints(zoomOutzButton, c);
    add(zoomOutzButton);
    
  	// Separators use fill VERTICAL so they stretch to the row height rather than keeping their
  	// preferred height, and the insets add horizontal gaps, here 4 pixels on each side.
  	JSeparator sep = new JSeparator(SwingConstants.VERTICAL);
    c.gridx = col++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.VERTICAL;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(0,4,0,4);
    gridBag.setConstraints(sep, c);
    add(sep);
    
    // Unlike the zoom buttons, the fallback here is a text button, so the toolbar still shows a
    // readable label without the icon.
    icon=Preferences.getResourceImageIcon("tomoplus.icon.prev");
	if ( icon==null ) {
		prevButton = new JButton("Prev");
	} else {
		// osName is compared ignoring case, so any capitalisation of sunos selects IconButton.
		// IconButton is stored in a JButton field, so it is a JButton subtype and the getters
		// still return it as one. The zoom buttons and all toggle buttons never take this branch.
		if ( FileNameManager.osName.equalsIgnoreCase("sunos"))
			prevButton = new IconButton(icon);
		else
			prevButton = new JButton(icon);
	}
	prevButton.setEnabled(false);
	prevButton.setToolTipText("Previous Panel");
	prevButton.setPreferredSize(buttonsize);
	prevButton.setMinimumSize(buttonsize);
    c.gridx = col++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    // Top and bottom insets of 3 make this cell 31 pixels tall for a 25-pixel button, and the same
    // insets carry on through the RMO field.
    c.insets = new Insets(3,0,3,0);
    gridBag.setConstraints(prevButton, c);
    add(prevButton);
    
    icon=Preferences.getResourceImageIcon("tomoplus.icon.next");
	if ( icon==null ) {
		nextButton = new JButton("Next");
	} else {
		if ( FileNameManager.osName.equalsIgnoreCase("sunos"))
			nextButton = new IconButton(icon);
		else
			nextButton = new JButton(icon);
	}
	nextButton.setEnabled(false);
	nextButton.setToolTipText("Next Panel");
	nextButton.setPreferredSize(buttonsize);
	nextButton.setMinimumSize(buttonsize);
    c.gridx = col++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(3,0,3,0);
    gridBag.setConstraints(nextButton, c);
    add(nextButton);
    
  	sep = new JSeparator(SwingConstants.VERTICAL);
    c.gridx = col++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.VERTICAL;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(0,1,0,4);
    gridBag.setConstraints(sep, c);
    add(sep);
    
    // Slice and select join the ButtonGroup later, so choosing either one deselects any strand or
    // point mode that was selected.
    icon=Preferences.getResourceImageIcon("tomoplus.icon.delslice");
	if ( icon==null ) {
		sliceButton = new JToggleButton("Slice");
	} else {
		sliceButton = new JToggleButton(icon);
	}
	sliceButton.setEnabled(false);
	sliceButton.setToolTipText("Move Slice Line");
	sliceButton.setPreferredSize(buttonsize);
	sliceButton.setMinimumSize(buttonsize);
    c.gridx = col++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(3,0,3,0);
    gridBag.setConstraints(sliceButton, c);
    add(sliceButton);
    
    icon=Preferences.getResourceImageIcon("tomoplus.icon.saverfl");
	if ( icon==null ) {
		selectButton = new JToggleButton("Select");
	} else {
		selectButton = new JToggleButton(icon);
	}
	selectButton.setEnabled(false);
	selectButton.setToolTipText("Select Horizon or Semblance");
	selectButton.setPreferredSize(buttonsize);
	selectButton.setMinimumSize(buttonsize);
    c.gridx = col++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(3,0,3,0);
    gridBag.setConstraints(selectButton, c);
    add(selectButton);
    
	// Labels are neither stored nor touched by onOffButton, so they keep their normal look while
	// the fields beside them are disabled.
	JLabel label = new JLabel("  Interval");
    c.gridx = col++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(3,0,3,0);
    gridBag.setConstraints(label, c);
    add(label);
    
    // Starts as 1, the same text setShotIntervalText restores. The field does no validation, so
    // callers of getShotIntervalText get whatever string was typed.
    shotIntervalText = new JTextField("1");
    shotIntervalText.setPreferredSize(new Dimension(45,20));
    shotIntervalText.setMinimumSize(new Dimension(45,20));
    shotIntervalText.setEnabled(false);
    c.gridx = col++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(3,0,3,0);
    gridBag.setConstraints(shotIntervalText, c);
    add(shotIntervalText);
    
    label = new JLabel("  RMO");
    c.gridx = col++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(3,0,3,0);
    gridBag.setConstraints(label, c);
    add(label);    
        
	// Starts empty, unlike the interval field, and nothing in this class resets it.
	shotSequenceText = new JTextField();
    shotSequenceText.setPreferredSize(new Dimension(45,20));
    shotSequenceText.setMinimumSize(new Dimension(45,20));
    shotSequenceText.setEnabled(false);
    c.gridx = col++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(3,0,3,0);
    gridBag.setConstraints(shotSequenceText, c);
    add(shotSequenceText);

    // The amplitude buttons switch to a left inset of 3 with zero top and bottom, instead of the
    // 3-pixel top and bottom insets used just before.
    icon=Preferences.getResourceImageIcon("tomoplus.icon.ampup");
	if ( icon==null ) {
		ampUpButton = new JButton("Up");
	} else {
		if ( FileNameManager.osName.equalsIgnoreCase("sunos"))
			ampUpButton = new IconButton(icon);
		else
			ampUpButton = new JButton(icon);
	}
	ampUpButton.setEnabled(false);
	ampUpButton.setToolTipText("Trace Amplitude Increase");
	ampUpButton.setPreferredSize(buttonsize);
	ampUpButton.setMinimumSize(buttonsize);
    c.gridx = col++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0,3,0,0);
    gridBag.setConstraints(ampUpButton, c);
    add(ampUpButton);
    
    icon=Preferences.getResourceImageIcon("tomoplus.icon.ampdown");
	if ( icon==null ) {
		ampDownButton = new JButton("Down");
	} else {
		if ( FileNameManager.osName.equalsIgnoreCase("sunos"))
			ampDownButton = new IconButton(icon);
		else
			ampDownButton = new JButton(icon);
	}
	ampDownButton.setEnabled(false);
	ampDownButton.setToolTipText("Trace Amplitude Decrease");
	ampDownButton.setPreferredSize(buttonsize);
	ampDownButton.setMinimumSize(buttonsize);
    c.gridx = col++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0,3,0,0);
    gridBag.setConstraints(ampDownButton, c);
    add(ampDownButton);
    
  	sep = new JSeparator(SwingConstants.VERTICAL);
    c.gridx = col++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.VERTICAL;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(0,1,0,4);
    gridBag.setConstraints(sep, c);
    add(sep);
    
    
    // The text fallbacks in this group (Build, Move, Delete) differ from the tooltips, so without
    // icons the Pick Strand action shows as Build.
    icon=Preferences.getResourceImageIcon("tomoplus.icon.addLayer");
	if ( icon==null ) {
		addLayerBtn = new JToggleButton("Build");
	} else {
		addLayerBtn = new JToggleButton(icon);
	}
	addLayerBtn.setEnabled(false);
	addLayerBtn.setToolTipText("Pick Strand");
	addLayerBtn.setPreferredSize(buttonsize);
    c.gridx = col++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0,0,0,0);
    gridBag.setConstraints(addLayerBtn, c);
    add(addLayerBtn);
    
    icon=Preferences.getResourceImageIcon("tomoplus.icon.moveLayer");
	if ( icon==null ) {
		moveLayerBtn = new JToggleButton("Move");
	} else {
		moveLayerBtn = new JToggleButton(icon);
	}
	moveLayerBtn.setEnabled(false);
	moveLayerBtn.setToolTipText("Move Strand");
	moveLayerBtn.setPreferredSize(buttonsize);
    c.gridx = col++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0,0,0,0);
    gridBag.setConstraints(moveLayerBtn, c);
    add(moveLayerBtn);
    
    icon=Preferences.getResourceImageIcon("tomoplus.icon.deletelayer");
	if ( icon==null ) {
		deleteLayerBtn = new JToggleButton("Delete");
	} else {
		deleteLayerBtn = new JToggleButton(icon);
	}
	deleteLayerBtn.setEnabled(false);
	deleteLayerBtn.setToolTipText("Delete Strand");
	deleteLayerBtn.setPreferredSize(buttonsize);
    c.gridx = col++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0,0,0,0);
    gridBag.setConstraints(deleteLayerBtn, c);
    add(deleteLayerBtn);
    
  	sep = new JSeparator(SwingConstants.VERTICAL);
    c.gridx = col++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.VERTICAL;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0,4,0,4);
    gridBag.setConstraints(sep, c);
    add(sep);
    
    icon=Preferences.getResourceImageIcon("tomoplus.icon.addpoint");
	if ( icon==null ) {
		addPointBtn = new JToggleButton("Add");
	} else {
		addPointBtn = new JToggleButton(icon);
	}
	addPointBtn.setEnabled(false);
	addPointBtn.setToolTipText("Add Point");
	addPointBtn.setPreferredSize(buttonsize);
    c.gridx = col++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0,0,0,0);
    gridBag.setConstraints(addPointBtn, c);
    add(addPointBtn);
    
    icon=Preferences.getResourceImageIcon("tomoplus.icon.movePoint");
	if ( icon==null ) {
		movePointBtn = new JToggleButton("Move Point");
	} else {
		movePointBtn = new JToggleButton(icon);
	}
	movePointBtn.setEnabled(false);
	movePointBtn.setToolTipText("Move Point");
	movePointBtn.setPreferredSize(buttonsize);
    c.gridx = col++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0,0,0,0);
    gridBag.setConstraints(movePointBtn, c);
    add(movePointBtn);
    
    icon=Preferences.getResourceImageIcon("tomoplus.icon.deletePoint");
	if ( icon==null ) {
		deletePointBtn = new JToggleButton("Delete Point");
	} else {
		deletePointBtn = new JToggleButton(icon);
	}
	deletePointBtn.setEnabled(false);
	deletePointBtn.setToolTipText("Delete Point");
	deletePointBtn.setPreferredSize(buttonsize);
    c.gridx = col++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0,0,0,0);
    gridBag.setConstraints(deletePointBtn, c);
    add(deletePointBtn);
    
  	sep = new JSeparator(SwingConstants.VERTICAL);
    c.gridx = col++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.VERTICAL;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0,4,0,4);
    gridBag.setConstraints(sep, c);
    add(sep);
    
    icon=Preferences.getResourceImageIcon("tomoplus.icon.smooth2");
	if ( icon==null ) {
		smoothBtn = new JToggleButton("Smooth");
	} else {
		smoothBtn = new JToggleButton(icon);
	}
	smoothBtn.setEnabled(false);
	smoothBtn.setToolTipText("Smooth Strand");
	smoothBtn.setPreferredSize(buttonsize);
    c.gridx = col++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0,0,0,0);
    gridBag.setConstraints(smoothBtn, c);
    add(smoothBtn);
    
    // A plain JButton, not a toggle, so it is outside the ButtonGroup and clicking it leaves the
    // selected editing mode unchanged.
    icon=Preferences.getResourceImageIcon("tomoplus.icon.stadisplay");
	if ( icon==null ) {
		onOffStrandButton = new JButton("Display");
	} else {
		if ( FileNameManager.osName.equalsIgnoreCase("sunos"))
			onOffStrandButton = new IconButton(icon);
		else
			onOffStrandButton = new JButton(icon);
	}
	onOffStrandButton.setEnabled(false);
	onOffStrandButton.setToolTipText("On / Off Strands");
	onOffStrandButton.setPreferredSize(buttonsize);
	onOffStrandButton.setMinimumSize(buttonsize);
    c.gridx = col++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0,3,0,0);
    gridBag.setConstraints(onOffStrandButton, c);
    add(onOffStrandButton);
    
  	sep = new JSeparator(SwingConstants.VERTICAL);
    c.gridx = col++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.VERTICAL;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0,4,0,4);
    gridBag.setConstraints(sep, c);
    add(sep);
    
    // This Cancel toggle is in the ButtonGroup, and a ButtonGroup does not let the user deselect
    // its selected button by clicking it again. Selecting Cancel is therefore the toolbar's way to
    // leave another mode without choosing a new one.
    icon=Preferences.getResourceImageIcon("tomoplus.icon.clearAll");
	if ( icon==null ) {
		clearBtn = new JToggleButton("Cancel");
	} else {
		clearBtn = new JToggleButton(icon);
	}
	clearBtn.setEnabled(false);
	clearBtn.setToolTipText("Cancel");
	clearBtn.setPreferredSize(buttonsize);
    c.gridx = col++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0,0,0,0);
    gridBag.setConstraints(clearBtn, c);
    add(clearBtn);
    
  	sep = new JSeparator(SwingConstants.VERTICAL);
    c.gridx = col++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.VERTICAL;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0,4,0,4);
    gridBag.setConstraints(sep, c);
    add(sep);
    
    // Undo and redo are plain buttons and start disabled. Nothing in this class tracks history, so
    // their enabled state changes only through onOffButton or code that holds the getters.
    icon=Preferences.getResourceImageIcon("tomoplus.icon.undo");
	if ( icon==null ) {
		undoBtn = new JButton("Undo");
	} else {
		if ( FileNameManager.osName.equalsIgnoreCase("sunos"))
			undoBtn = new IconButton(icon);
		else
			undoBtn = new JButton(icon);
	}
	undoBtn.setEnabled(false);
	undoBtn.setToolTipText("Undo");
	undoBtn.setPreferredSize(buttonsize);
    c.gridx = col++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0,0,0,0);
    gridBag.setConstraints(undoBtn, c);
    add(undoBtn);    
    
    icon=Preferences.getResourceImageIcon("tomoplus.icon.redo");
	if ( icon==null ) {
		redoBtn = new JButton("Redo");
	} else {
		if ( FileNameManager.osName.equalsIgnoreCase("sunos"))
			redoBtn = new IconButton(icon);
		else
			redoBtn = new JButton(icon);
	}
	redoBtn.setEnabled(false);
	redoBtn.setToolTipText("Redo");
	redoBtn.setPreferredSize(buttonsize);
    c.gridx = col++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0,0,0,0);
    gridBag.setConstraints(redoBtn, c);
    add(redoBtn);   
    
  	sep = new JSeparator(SwingConstants.VERTICAL);
    c.gridx = col++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.VERTICAL;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0,4,0,4);
    gridBag.setConstraints(sep, c);
    add(sep);
    
    // Uses the key modIcon with text fallback smooth. This is a one-shot JButton, separate from
    // the smoothBtn toggle that belongs to the ButtonGroup.
    icon=Preferences.getResourceImageIcon("tomoplus.icon.modIcon");
	if ( icon==null ) {
		smoothmodelBtn = new JButton("smooth");
	} else {
		if ( FileNameManager.osName.equalsIgnoreCase("sunos"))
			smoothmodelBtn = new IconButton(icon);
		else
			smoothmodelBtn = new JButton(icon);
	}
	smoothmodelBtn.setEnabled(false);
	smoothmodelBtn.setToolTipText("Smooth Model");
	smoothmodelBtn.setPreferredSize(buttonsize);
    c.gridx = col++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0,0,0,0);
    gridBag.setConstraints(smoothmodelBtn, c);
    add(smoothmodelBtn);
    
    // Built after all ten toggles exist. For example, choosing movePointBtn while addLayerBtn is
    // selected deselects addLayerBtn. Nothing is selected at first, and bg is local, so the group
    // stays reachable only through the buttons' models.
    ButtonGroup bg = new ButtonGroup();
    bg.add(addLayerBtn);
    bg.add(moveLayerBtn);
    bg.add(deleteLayerBtn);
    bg.add(addPointBtn);
    bg.add(movePointBtn);
    bg.add(deletePointBtn);
    bg.add(clearBtn);
    bg.add(selectButton);
    bg.add(sliceButton);
    bg.add(smoothBtn);
    
    // JSlider(min, max, value): range 0 to 255, starting at 100, with an 80 x 20 preferred size.
    slider=new JSlider(0,255,100);
    slider.setToolTipText("Transparency");
    slider.setEnabled(false);
	slider.setPreferredSize(new Dimension(80,20));
    // The slider takes the next column after smoothmodelBtn.
    c.gridx = col++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    // The left inset of 5 separates the slider from smoothmodelBtn, which has zero insets.
    c.insets = new Insets(0,5,0,0);
    gridBag.setConstraints(slider, c);
    add(slider);
   }
  
  /**
   * The getters return the single instances made in the constructor and never null once
   * construction finishes, since each icon branch above assigns its field on both paths.
   */
  public JButton getNextButton() {
	  return nextButton;
  }
  
  public JButton getPrevButton() {
	  return prevButton;
  }
  
  public JButton getOnOffStrandButton() {
	  return onOffStrandButton;
  }
  
  public JButton getAmpUpButton() {
	  return ampUpButton;
  }
  
  public JButton getAmpDownButton() {
	  return ampDownButton;
  }

  public JTextField getShotIntervalText() {
    return shotIntervalText;
  }
  
  /**
   * Resets the interval field to 1, the constructor's initial text, without changing its enabled
   * state.
   */
  public void setShotIntervalText() {
    shotIntervalText.setText("1");
  }
  
  public JTextField getShotSequenceText() {
    return shotSequenceText;
  }
  
  public JToggleButton getAddLayerButton() {
    return addLayerBtn;
  }
  
  public JToggleButton getDeletePointButton() {
    return deletePointBtn;
  }
  
  /**
   * Returns movePointBtn, the Move Point toggle.
   */
  public JToggleButton getDragPointButton() {
	    return movePointBtn;
  }
  
  public JToggleButton getClearButton() {
    return clearBtn;
  }
  
  public JToggleButton getMoveLayerButton() {
	  return moveLayerBtn;
  } 
  
  public JToggleButton getDeleteLayerButton() {
	  return deleteLayerBtn;
  }  
  
  public JToggleButton getAddPointButton() {
	  return addPointBtn;
  }
  
  public JButton getUndoButton() {
	  return undoBtn;
  }
  
  public JButton getRedoButton() {
	  return redoBtn;
  }
  
  public JToggleButton getSelectButton() {
	  return selectButton;
  }
  
  public JToggleButton getSliceButton() {
	  return sliceButton;
  }
  
  public JToggleButton getSmoothButton() {
	  return smoothBtn;
  }
  public JButton getSmoothModelButton() {
	  return smoothmodelBtn;
  }
  
  /**
   * Returns the transparency JSlider, not a button.
   */
  public JSlider getSliderButton() {
	  return slider;
  }
  /**
   * Sets the enabled state of all 25 widgets kept in fields, the same set disabled in the
   * constructor, so onOffButton(true) unlocks the whole toolbar at once. Selection is left alone:
   * a toggle selected before disabling stays selected in the ButtonGroup.
   */
  public void onOffButton(boolean flag){
	  zoomInzButton.setEnabled(flag);
	  zoomOutzButton.setEnabled(flag);
      zoomInhButton.setEnabled(flag);
	  zoomOuthButton.setEnabled(flag);
	  nextButton.setEnabled(flag);
	  prevButton.setEnabled(flag);
	  selectButton.setEnabled(flag);
	  sliceButton.setEnabled(flag);
	  onOffStrandButton.setEnabled(flag);
	  ampUpButton.setEnabled(flag);
	  ampDownButton.setEnabled(flag);
	  shotIntervalText.setEnabled(flag);
	  shotSequenceText.setEnabled(flag);
	  addLayerBtn.setEnabled(flag);
	  moveLayerBtn.setEnabled(flag);
	  deleteLayerBtn.setEnabled(flag);
	  addPointBtn.setEnabled(flag);
	  movePointBtn.setEnabled(flag);
	  deletePointBtn.setEnabled(flag);
	  clearBtn.setEnabled(flag);
	  smoothBtn.setEnabled(flag);
	  smoothmodelBtn.setEnabled(flag);
	  undoBtn.setEnabled(flag);
	  redoBtn.setEnabled(flag);
	  slider.setEnabled(flag);
  }
}
