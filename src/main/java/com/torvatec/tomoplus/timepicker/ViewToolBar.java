/*
 * Builds and rearranges a two-row Swing control strip for a seismic time picker. It holds gather
 * type toggles, shot navigation, interval, sequence and ID fields, pick and edit modes, and snap,
 * save, export and display buttons. The constructor creates every control once and places them
 * with one GridBagLayout, so that the second row's edit tools start at the column of the first
 * pick mode button. It then groups the exclusive toggles and disables everything.
 * viewToolBar_multiProject rebuilds only the arrangement, adding or dropping SEGY file navigation
 * controls and a name box in front, and uses the type field to skip rebuilding the layout already
 * shown. onOffButton and onOffSegyButtons enable the whole set or part of it, and
 * setNextPreviousTip retitles the navigation tooltips.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.gui.framework.ToolBar;
import com.torvatec.util.Preferences;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/*
 * This class is a toolbar including the most frequently used button in the project
 */


class ViewToolBar extends ToolBar{

	/**
	 * Created only when viewToolBar_multiProject(true) builds the multi-file layout, so it is null
	 * until then. Each such rebuild replaces it with a new, empty, editable combo box.
	 */
	JComboBox segyNameBox;
	
	/**
	 * These three toggles share one ButtonGroup made in the constructor, so selecting one
	 * deselects the others. CSG starts selected.
	 */
	JToggleButton shotButton, receiverButton, offsetButton;
	
	JButton nextButton, prevButton;
	
	JTextField shotIntervalText, sequenceText, shotIDText;
	
	JButton moveoutButton, lineupButton, nomoveoutButton, shotmapButton;
	
	JToggleButton layDataButton; // lay the display reference from previous project if available
	
	JButton controlPanelButton, zoomInzButton, zoomOutzButton, zoomInhButton, 
			zoomOuthButton, ampupButton, ampdownButton;
	
	/**
	 * With movePickButton, these eight radio buttons form group g2, so the picking, editing and
	 * move-pick modes exclude one another. Line starts selected.
	 */
	JRadioButton linePickButton, pointPickButton, trackerButton, autoButton, removeButton, 
			killButton, reverseButton, velocityButton;
	
	JToggleButton movePickButton;
	
	JButton clearAllPickButton, slip1Button, slip2Button, slip3Button, 
			saveButton, pick2DButton, pick3DButton;
	
	JButton undoBtn, redoBtn, powerpick;
	JToggleButton autoTrackerButton;

	TimePickerDoc doc = null;
	
	/**
	 * Like segyNameBox, these are built only in the multi-file layout and are re-created on each
	 * switch into it. They show "PF" and "NF" as text when their icons are missing.
	 */
	JButton previousFileBtn, nextFileBtn;
	
	/**
	 * Unlike the Interval and Seq# labels, this label is kept in a field, so the rebuild re-adds
	 * the same instance with whatever text it holds.
	 */
	JLabel srIDLabel;
	
	/**
	 * g2 is kept as a field while the gather group is a local. Both groups survive a rebuild,
	 * because removing buttons from the tool bar does not take them out of a ButtonGroup.
	 */
	ButtonGroup g2;
	
	/**
	 * Records which layout is showing: 0 for the single-file layout built by the constructor, 1
	 * once viewToolBar_multiProject(true) has added the file navigation controls. A request for
	 * the layout already showing returns early because of it.
	 */
	private int type;
	/**
	 * constructor
	 */
	public ViewToolBar(TimePickerDoc doc){
		// Every control field except the file navigation ones and segyNameBox is created here
		// exactly once. viewToolBar_multiProject later only rearranges these same instances, so
		// listeners and state attached to them stay valid across layout switches.
		super();
		this.doc = doc;
		this.type = 0;
		// One 25x25 size is used for every icon button. Setting it as the minimum as well as the
		// preferred size keeps GridBagLayout from shrinking the buttons when the bar is narrower
		// than its preferred width.
		Dimension dim = new Dimension(25,25);
		ImageIcon imageIcon;
		GridBagLayout gridbag = new GridBagLayout();
	    GridBagConstraints c = new GridBagConstraints();
	    setLayout(gridbag);
	    
	    int gridx = 0;
	    // With every weight zero, columns keep their preferred widths, and GridBagLayout centres
	    // the whole grid in any extra room instead of stretching a cell.
	    c.gridy = 0;
	    c.weightx = 0.0;
	    c.weighty = 0.0;
	    c.gridwidth = 1;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.WEST;
	    
	    /**
	     * laying the plain icon
	     */
	    c.insets = new Insets(0, 0, 0, 0);
	    // The three gather toggles use short text labels with zero margins, so unlike the icon
	    // buttons they take their width from the text.
	    shotButton = new JToggleButton("CSG");
	    shotButton.setMargin(new Insets(0,0,0,0));
  	    shotButton.setToolTipText("Common Shot Gather");
  	    // c is one shared constraints object, and setConstraints stores a copy, so changing c
  	    // afterwards does not move controls already placed. The post-increment puts CSG in column
  	    // 0 and leaves gridx at 1 for the next control.
  	    c.gridx = gridx++;
	    gridbag.setConstraints(shotButton, c);	  
	    add(shotButton);
	    
	    receiverButton = new JToggleButton("CRG");
  	    receiverButton.setMargin(new Insets(0,0,0,0));
  	    receiverButton.setToolTipText("Common Receiver Gather");
  	    c.gridx = gridx++;
	    gridbag.setConstraints(receiverButton, c);	  
	    add(receiverButton);
	    
	    offsetButton = new JToggleButton("COG");
  	    offsetButton.setMargin(new Insets(0,0,0,0));
  	    offsetButton.setToolTipText("Common Offset Gather");
  	    c.gridx = gridx++;
	    gridbag.setConstraints(offsetButton, c);	  
	    add(offsetButton);
	    
		imageIcon = Preferences.getResourceImageIcon("tomoplus.icon.prev");
		// When the icon resource is not found, the button is made with neither icon nor text, so
		// only its tooltip identifies it. The same fallback is used for each icon button below.
		if (imageIcon == null){
			prevButton = new JButton();
		}else{
			prevButton = new JButton(imageIcon);
		}
		prevButton.setToolTipText("Previous Shot");
  	    prevButton.setPreferredSize(dim);
  	    prevButton.setMinimumSize(dim);
  	    c.gridx = gridx++;
	    gridbag.setConstraints(prevButton, c);	  
	    add(prevButton);
	    
		imageIcon = Preferences.getResourceImageIcon("tomoplus.icon.next");
		if (imageIcon == null){
			nextButton = new JButton();
		}else{
			nextButton = new JButton(imageIcon);
		}
		nextButton.setToolTipText("Next Shot");
		nextButton.setPreferredSize(dim);
  	    nextButton.setMinimumSize(dim);
  	    c.gridx = gridx++;
	    gridbag.setConstraints(nextButton, c);	  
	    add(nextButton);
	    
	    final JPanel p2 = new JPanel();
	    // GridLayout gives all six children, three labels and three text fields, cells of the same
	    // size. The fields' 40x20 preferred size and the label texts therefore compete for one
	    // common cell width.
	    p2.setLayout(new GridLayout(1,6));	

	    c.gridx = gridx++;
	    // The panel takes column 5 and spans eight columns. gridwidth must be reset to 1
	    // afterwards, or every later control would also span eight.
	    c.gridwidth = 8;
	    gridbag.setConstraints(p2, c);	  
	    add(p2);
	    
	    JLabel label = new JLabel(" Interval");
	    p2.add(label);
	   
	    // The interval field starts at "1", while the sequence and shot ID fields start empty.
	    shotIntervalText = new JTextField("1");
	    shotIntervalText.setPreferredSize(new Dimension(40, 20));
	    shotIntervalText.setMinimumSize(new Dimension(40, 20));
	    p2.add(shotIntervalText);
	    
	    label = new JLabel("     Seq#");
	    p2.add(label);
	   
	    sequenceText = new JTextField();
	    sequenceText.setPreferredSize(new Dimension(40, 20));
	    sequenceText.setMinimumSize(new Dimension(40, 20));
	    p2.add(sequenceText);
	    
	    srIDLabel = new JLabel("   ShotID");
	    p2.add(srIDLabel);
	   
	    shotIDText = new JTextField();
	    shotIDText.setPreferredSize(new Dimension(40, 20));
	    shotIDText.setMinimumSize(new Dimension(40, 20));
	    p2.add(shotIDText);
	    
	    c.gridwidth = 1;
	    // After the panel, gridx is 6. Adding 8 moves it to 14, so the pick mode buttons start at
	    // column 14.
	    gridx += 8;
	   
	    
	    // The first pick mode column is saved so the second row's edit tools can start at the same
	    // column and sit under Line, Point, Tracker and Predictive: Remove at 14, Kill at 15,
	    // Reverse at 16, Velocity at 17.
	    final int linePickX = gridx;
	    
	    linePickButton = new JRadioButton("Line");
  	    c.gridx = gridx++;
	    gridbag.setConstraints(linePickButton, c);	  
	    add(linePickButton);
	    
	    pointPickButton = new JRadioButton("Point");
  	    c.gridx = gridx++;
	    gridbag.setConstraints(pointPickButton, c);	  
	    add(pointPickButton);
	    
	    trackerButton = new JRadioButton("Tracker");
  	    c.gridx = gridx++;
	    gridbag.setConstraints(trackerButton, c);	  
	    add(trackerButton);
	    
	    autoButton = new JRadioButton("Predictive");
  	    c.gridx = gridx++;
	    gridbag.setConstraints(autoButton, c);	  
	    add(autoButton);
	    
		// The three snap buttons, save and the two export buttons continue the first row in
		// columns 18 to 23, ending with 3D export.
		imageIcon = Preferences.getResourceImageIcon("tomoplus.icon.snap0");
		if (imageIcon == null){
			slip1Button = new JButton();
		}else{
			slip1Button = new JButton(imageIcon);
		}
		slip1Button.setToolTipText("Snap Cross Zero");
		slip1Button.setPreferredSize(dim);
  	    slip1Button.setMinimumSize(dim);
  	    c.gridx = gridx++;
	    gridbag.setConstraints(slip1Button, c);	  
	    add(slip1Button);
	    
		imageIcon = Preferences.getResourceImageIcon("tomoplus.icon.snapt");
		if (imageIcon == null){
			slip2Button = new JButton();
		}else{
			slip2Button = new JButton(imageIcon);
		}
		slip2Button.setToolTipText("Snap Trough");
		slip2Button.setPreferredSize(dim);
  	    slip2Button.setMinimumSize(dim);
  	    c.gridx = gridx++;
	    gridbag.setConstraints(slip2Button, c);	  
	    add(slip2Button);
	    
		imageIcon = Preferences.getResourceImageIcon("tomoplus.icon.snapp");
		if (imageIcon == null){
			slip3Button = new JButton();
		}else{
			slip3Button = new JButton(imageIcon);
		}
		slip3Button.setToolTipText("Snap Peak");
		slip3Button.setPreferredSize(dim);
  	    slip3Button.setMinimumSize(dim);
  	    c.gridx = gridx++;
	    gridbag.setConstraints(slip3Button, c);	  
	    add(slip3Button);
	    
		imageIcon = Preferences.getResourceImageIcon("tomoplus.icon.save");
		if (imageIcon == null){
			saveButton = new JButton();
		}else{
			saveButton = new JButton(imageIcon);
		}
		saveButton.setToolTipText("Save Picked Time");
		saveButton.setPreferredSize(dim);
  	    saveButton.setMinimumSize(dim);
  	    c.gridx = gridx++;
	    gridbag.setConstraints(saveButton, c);	  
	    add(saveButton);
	    
		imageIcon = Preferences.getResourceImageIcon("tomoplus.icon.save2d");
		if (imageIcon == null){
			pick2DButton = new JButton();
		}else{
			pick2DButton = new JButton(imageIcon);
		}
		pick2DButton.setName("Export2D");
		pick2DButton.setToolTipText("Export 2D Picks");
		pick2DButton.setPreferredSize(dim);
  	    pick2DButton.setMinimumSize(dim);
  	    c.gridx = gridx++;
	    gridbag.setConstraints(pick2DButton, c);	  
	    add(pick2DButton);
	    
		imageIcon = Preferences.getResourceImageIcon("tomoplus.icon.save3d");
		if (imageIcon == null){
			pick3DButton = new JButton();
		}else{
			pick3DButton = new JButton(imageIcon);
		}
		pick3DButton.setName("Export3D");
		pick3DButton.setToolTipText("Export 3D Picks");
		pick3DButton.setPreferredSize(dim);
  	    pick3DButton.setMinimumSize(dim);
  	    c.gridx = gridx++;
	    gridbag.setConstraints(pick3DButton, c);	  
	    add(pick3DButton);
	    
	    // The second row restarts at column 0 with display tools. The map and lay-data buttons
	    // take 0 and 1, followed by moveout, lineup, the no-moveout button, trace control, four
	    // zoom buttons and two amplitude buttons, ending at column 11.
	    gridx = 0;
	    c.gridy = 1;
	    
		imageIcon = Preferences.getResourceImageIcon("tomoplus.icon.shotmapIcon");
		if (imageIcon == null){
			shotmapButton = new JButton();
		}else{
			shotmapButton = new JButton(imageIcon);
		}
		shotmapButton.setToolTipText("Shot and Receiver Map");
		shotmapButton.setPreferredSize(dim);
  	    shotmapButton.setMinimumSize(dim);
  	    c.gridx = gridx++;
	    gridbag.setConstraints(shotmapButton, c);	  
	    add(shotmapButton);
	    
		imageIcon = Preferences.getResourceImageIcon("tomoplus.icon.layDataIcon");
		if (imageIcon == null){
			layDataButton = new JToggleButton();
		}else{
			layDataButton = new JToggleButton(imageIcon);
		}
		layDataButton.setToolTipText("On/Off Previous Picked Time");
		layDataButton.setPreferredSize(dim);
  	    layDataButton.setMinimumSize(dim);
  	    c.gridx = gridx++;
	    gridbag.setConstraints(layDataButton, c);	  
	    add(layDataButton);
	    
		imageIcon = Preferences.getResourceImageIcon("tomoplus.icon.vreduce");
		if (imageIcon == null){
			moveoutButton = new JButton();
		}else{
			moveoutButton = new JButton(imageIcon);
		}
		moveoutButton.setToolTipText("Velocity Reduction");
		moveoutButton.setPreferredSize(dim);
  	    moveoutButton.setMinimumSize(dim);
  	    c.gridx = gridx++;
	    gridbag.setConstraints(moveoutButton, c);	  
	    add(moveoutButton);
	    
		imageIcon = Preferences.getResourceImageIcon("tomoplus.icon.lineup");
		if (imageIcon == null){
			lineupButton = new JButton();
		}else{
			lineupButton = new JButton(imageIcon);
		}
		lineupButton.setToolTipText("Picker Lineup");
		lineupButton.setPreferredSize(dim);
  	    lineupButton.setMinimumSize(dim);
  	    c.gridx = gridx++;
	    gridbag.setConstraints(lineupButton, c);	  
	    add(lineupButton);
	    
		imageIcon = Preferences.getResourceImageIcon("tomoplus.icon.createphan");
		if (imageIcon == null){
			nomoveoutButton = new JButton();
		}else{
			nomoveoutButton = new JButton(imageIcon);
		}
		nomoveoutButton.setToolTipText("No Moveout/Picker Lineup");
		nomoveoutButton.setPreferredSize(dim);
  	    nomoveoutButton.setMinimumSize(dim);
  	    c.gridx = gridx++;
	    gridbag.setConstraints(nomoveoutButton, c);	  
	    add(nomoveoutButton);
	    	    
		imageIcon = Preferences.getResourceImageIcon("tomoplus.icon.segydp");
		if (imageIcon == null){
			controlPanelButton = new JButton();
		}else{
			controlPanelButton = new JButton(imageIcon);
		}
		controlPanelButton.setToolTipText("Trace Control");
		controlPanelButton.setPreferredSize(dim);
  	    controlPanelButton.setMinimumSize(dim);
  	    c.gridx = gridx++;
	    gridbag.setConstraints(controlPanelButton, c);	  
	    add(controlPanelButton);
	    
	    imageIcon = Preferences.getResourceImageIcon("tomoplus.icon.traceincrease");
		if (imageIcon == null){
			zoomInhButton = new JButton();
		}else{
			zoomInhButton = new JButton(imageIcon);
		}
		zoomInhButton.setToolTipText("Trace Interval Increase");
		zoomInhButton.setMinimumSize(dim);
		zoomInhButton.setPreferredSize(dim);
  	    c.gridx = gridx++;
	    gridbag.setConstraints(zoomInhButton, c);	  
	    add(zoomInhButton);
	    
	    imageIcon = Preferences.getResourceImageIcon("tomoplus.icon.tracedecrease");
		if (imageIcon == null){
			zoomOuthButton = new JButton();
		}else{
			zoomOuthButton = new JButton(imageIcon);
		}
		zoomOuthButton.setToolTipText("Trace Interval Decrease");
		zoomOuthButton.setMinimumSize(dim);
		zoomOuthButton.setPreferredSize(dim);
  	    c.gridx = gridx++;
	    gridbag.setConstraints(zoomOuthButton, c);	  
	    add(zoomOuthButton);
	    
	    imageIcon = Preferences.getResourceImageIcon("tomoplus.icon.timeincrease");
		if (imageIcon == null){
			zoomInzButton = new JButton();
		}else{
			zoomInzButton = new JButton(imageIcon);
		}
		zoomInzButton.setToolTipText("Time Interval Increase");
		zoomInzButton.setMinimumSize(dim);
		zoomInzButton.setPreferredSize(dim);
  	    c.gridx = gridx++;
	    gridbag.setConstraints(zoomInzButton, c);	  
	    add(zoomInzButton);
	    
	    imageIcon = Preferences.getResourceImageIcon("tomoplus.icon.timedecrease");
		if (imageIcon == null){
			zoomOutzButton = new JButton();
		}else{
			zoomOutzButton = new JButton(imageIcon);
		}
		zoomOutzButton.setToolTipText("Time Interval Decrease");
		zoomOutzButton.setMinimumSize(dim);
		zoomOutzButton.setPreferredSize(dim);
  	    c.gridx = gridx++;
	    gridbag.setConstraints(zoomOutzButton, c);	  
	    add(zoomOutzButton);

	    imageIcon = Preferences.getResourceImageIcon("tomoplus.icon.ampup");
		if (imageIcon == null){
			ampupButton = new JButton();
		}else{
			ampupButton = new JButton(imageIcon);
		}
		ampupButton.setToolTipText("Trace Amplitude Increase");
		ampupButton.setMinimumSize(dim);
		ampupButton.setPreferredSize(dim);
  	    c.gridx = gridx++;
	    gridbag.setConstraints(ampupButton, c);	  
	    add(ampupButton);
	    
	    imageIcon = Preferences.getResourceImageIcon("tomoplus.icon.ampdown");
		if (imageIcon == null){
			ampdownButton = new JButton();
		}else{
			ampdownButton = new JButton(imageIcon);
		}
		ampdownButton.setToolTipText("Trace Amplitude Decrease");
		ampdownButton.setMinimumSize(dim);
		ampdownButton.setPreferredSize(dim);
  	    c.gridx = gridx++;
	    gridbag.setConstraints(ampdownButton, c);	  
	    add(ampdownButton);
	    
	    // second row: edit tools below the pick mode buttons
	    gridx = linePickX;
	    removeButton = new JRadioButton("Remove");
  	    c.gridx = gridx++;
	    gridbag.setConstraints(removeButton, c);	  
	    add(removeButton);
	    
	    killButton = new JRadioButton("Kill");
  	    c.gridx = gridx++;
	    gridbag.setConstraints(killButton, c);	  
	    add(killButton);
	    
	    reverseButton = new JRadioButton("Reverse");
  	    c.gridx = gridx++;
	    gridbag.setConstraints(reverseButton, c);	  
	    add(reverseButton);
	    
	    velocityButton = new JRadioButton("Velocity");
  	    c.gridx = gridx++;
	    gridbag.setConstraints(velocityButton, c);	  
	    add(velocityButton);
 	    
		// Move pick is a toggle button, yet it joins group g2 below. Switching it on clears the
		// selected mode radio button, and choosing a mode turns it off.
		imageIcon = Preferences.getResourceImageIcon("tomoplus.icon.moveallshotup");
		if (imageIcon == null){
			movePickButton = new JToggleButton();
		}else{
			movePickButton = new JToggleButton(imageIcon);
		}
		movePickButton.setToolTipText("Move Pick Vertically");
		movePickButton.setPreferredSize(dim);
  	    movePickButton.setMinimumSize(dim);
  	    c.gridx = gridx++;
	    gridbag.setConstraints(movePickButton, c);	  
	    add(movePickButton);
	    
	    imageIcon = Preferences.getResourceImageIcon("tomoplus.icon.clear");
		if (imageIcon == null){
			clearAllPickButton = new JButton();
		}else{
			clearAllPickButton = new JButton(imageIcon);
		}
		clearAllPickButton.setToolTipText("Remove Picks");
		clearAllPickButton.setPreferredSize(dim);
  	    clearAllPickButton.setMinimumSize(dim);
  	    c.gridx = gridx++;
	    gridbag.setConstraints(clearAllPickButton, c);	  
	    add(clearAllPickButton);
	    
		imageIcon = Preferences.getResourceImageIcon("tomoplus.icon.undo");
		if (imageIcon == null){
			undoBtn = new JButton();
		}else{
			undoBtn = new JButton(imageIcon);
		}
		undoBtn.setToolTipText("Undo Picks");
		undoBtn.setPreferredSize(dim);
  	    undoBtn.setMinimumSize(dim);
  	    c.gridx = gridx++;
	    gridbag.setConstraints(undoBtn, c);	  
	    add(undoBtn);
    
		imageIcon = Preferences.getResourceImageIcon("tomoplus.icon.redo");
		if (imageIcon == null){
			redoBtn = new JButton();
		}else{
			redoBtn = new JButton(imageIcon);
		}
		redoBtn.setToolTipText("Redo Picks");
		redoBtn.setPreferredSize(dim);
  	    redoBtn.setMinimumSize(dim);
  	    c.gridx = gridx++;
	    gridbag.setConstraints(redoBtn, c);	  
	    add(redoBtn);
    
		imageIcon = Preferences.getResourceImageIcon("images/endline_2d.gif");
		if (imageIcon == null){
			autoTrackerButton = new JToggleButton();
		}else{
			autoTrackerButton = new JToggleButton(imageIcon);
		}
		autoTrackerButton.setToolTipText("Interactive Tracker");
		autoTrackerButton.setPreferredSize(dim);
  	    autoTrackerButton.setMinimumSize(dim);
  	    c.gridx = gridx++;
	    gridbag.setConstraints(autoTrackerButton, c);	  
	    add(autoTrackerButton);
	    
	    // Unlike the other icon buttons, the lookup result goes straight to the constructor. The
	    // button starts disabled here and is disabled again by onOffButton(false) below.
	    powerpick = new JButton(Preferences.getResourceImageIcon("tomoplus.icon.frame"));
	    powerpick.setPreferredSize(dim);
	    powerpick.setMinimumSize(dim);
	    powerpick.setToolTipText("Show Volume-Based Picker");
	    powerpick.setEnabled(false);
 	    c.gridx = gridx++;
	    gridbag.setConstraints(powerpick, c);	  
	    add(powerpick);
	    
	    // The gather group is only a local, but the toggles stay grouped after the constructor
	    // returns, so CSG, CRG and COG remain mutually exclusive.
	    ButtonGroup g = new ButtonGroup();
	    g.add(shotButton);
	    g.add(receiverButton);
	    g.add(offsetButton);
	    shotButton.setSelected(true);
	    
	    g2 = new ButtonGroup();
	    g2.add(linePickButton);
	    g2.add(pointPickButton);
	    g2.add(trackerButton);
	    g2.add(autoButton);
	    g2.add(removeButton);
	    g2.add(killButton);
	    g2.add(reverseButton);
	    g2.add(velocityButton);
	    g2.add(movePickButton);
	    // Selecting Line here, like CSG above, gives each group a selection from the start.
	    linePickButton.setSelected(true);
	    
	    // Every control starts disabled and stays so until onOffButton(true) or
	    // onOffSegyButtons(true) is called.
	    onOffButton(false);
	}
	
	/**
	 *===============shift tool bar functions when multiple segy files are loaded========
	 */
	
	public void viewToolBar_multiProject(boolean isBegin){
		// true asks for the multi-file layout and false for the single-file one. If type already
		// matches the request, the method returns without touching the bar, so repeated calls do
		// not re-create the file controls.
		if(isBegin){
			if(type==1) return;
		}else{
			if(type==0) return;
		}
		
		// removeAll detaches every child, including the file navigation controls and segyNameBox,
		// so switching back to single-file drops them. The shared controls are then re-added in
		// their new columns.
		removeAll();
		final Dimension dim = new Dimension(25,25);
		ImageIcon imageIcon;
		GridBagLayout gridbag = new GridBagLayout();
	    GridBagConstraints c = new GridBagConstraints();
	    setLayout(gridbag);
	    int gridx = 0;
	    c.gridy = 0;
	    c.weightx = 0.0;
	    c.weighty = 0.0;
	    c.gridwidth = 1;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.WEST;
	    c.insets = new Insets(0, 0, 0, 0);
	    
		// type is updated before the new layout is built. The file controls take columns 0 to 2,
		// which shifts every first-row control three columns right.
		if (isBegin) {
			type = 1;
			/**
			 * SEGY file navigation controls
			 */
			
			imageIcon = Preferences.getResourceImageIcon("tomoplus.icon.fastLeft");
			if (imageIcon == null){
				// Unlike the other icon buttons, these fall back to short text, so they stay
				// recognisable without an icon.
				previousFileBtn = new JButton("PF");
			}else{
				previousFileBtn = new JButton(imageIcon);
			}
			previousFileBtn.setToolTipText("Previous SEGY File");
			previousFileBtn.setPreferredSize(dim);
	  	    previousFileBtn.setMinimumSize(dim);
	  	    c.gridx = gridx++;
		    gridbag.setConstraints(previousFileBtn, c);	
		    add(previousFileBtn);
			
		    JLabel label2 = new JLabel("SEGY");
		    c.gridx = gridx++;
		    gridbag.setConstraints(label2,c);
		    add(label2);
		    
			imageIcon = Preferences.getResourceImageIcon("tomoplus.icon.fastRight");
			if (imageIcon == null){
				nextFileBtn = new JButton("NF");
			}else{
				nextFileBtn = new JButton(imageIcon);
			}
			nextFileBtn.setToolTipText("Next SEGY File");
			nextFileBtn.setPreferredSize(dim);
	  	    nextFileBtn.setMinimumSize(dim);
	  	    c.gridx = gridx++;
		    gridbag.setConstraints(nextFileBtn, c);	
		    add(nextFileBtn);
		    
			
		}else{
			type = 0;
		}
			// Both layouts continue here with the same gather toggles and shot navigation: columns
			// 0 to 4 in the single-file layout, 3 to 7 in the multi-file one.
			c.gridx = gridx++;
		    gridbag.setConstraints(shotButton, c);
		    add(shotButton);
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(receiverButton, c);
		    add(receiverButton);
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(offsetButton, c);	 
		    add(offsetButton);
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(prevButton, c);
		    add(prevButton);
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(nextButton, c);
		    add(nextButton);
		    
		    
		    // Each rebuild makes a fresh panel and fresh Interval and Seq# labels. The three text
		    // fields and srIDLabel are moved into it and keep the text typed in them.
		    final JPanel p2 = new JPanel();
		    p2.setLayout(new GridLayout(1,6));	

		    c.gridx = gridx++;
		    c.gridwidth = 8;
		    gridbag.setConstraints(p2, c);	  
		    add(p2);
		    
		    final JLabel label1 = new JLabel(" Interval");
		    p2.add(label1);
		    p2.add(shotIntervalText);
		    
		    final JLabel label2 = new JLabel("     Seq#");
		    p2.add(label2);
		    
		    p2.add(sequenceText);
		    p2.add(srIDLabel);
		    
		    p2.add(shotIDText);
		    
		    c.gridwidth = 1;
		    // In single-file the panel sits at column 5, so gridx becomes 6 and then 14. In
		    // multi-file the panel sits at 8, so gridx becomes 9 and then 17. The pick modes
		    // therefore start at 14 or 17.
		    gridx += 8;
		    
		    final int linePickX = gridx;
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(linePickButton, c);	  
		    add(linePickButton);
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(pointPickButton, c);	  
		    add(pointPickButton);
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(trackerButton, c);	  
		    add(trackerButton);
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(autoButton, c);	  
		    add(autoButton);
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(slip1Button, c);	  
		    add(slip1Button);
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(slip2Button, c);	  
		    add(slip2Button);
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(slip3Button, c);	  
		    add(slip3Button);
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(saveButton, c);	  
		    add(saveButton);
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(pick2DButton, c);	  
		    add(pick2DButton);
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(pick3DButton, c);	  
		    add(pick3DButton);
		   
		    gridx = 0;
		    c.gridy = 1;
		    
		    // In the multi-file layout the second row begins with an editable combo box spanning
		    // columns 0 to 2. A new, empty box replaces any earlier one, so its items are not
		    // carried over.
		    if(isBegin){
		    	segyNameBox = new JComboBox();
		    	segyNameBox.setEditable(true);
		    	segyNameBox.setMinimumSize(new Dimension(77, 25));
		    	segyNameBox.setPreferredSize(new Dimension(77, 25));
		    	c.gridx = gridx++;
		    	c.gridwidth = 3;
		    	gridbag.setConstraints(segyNameBox, c);	
		    	add(segyNameBox);
		    	
		    	// skip the remaining columns spanned by the combo box
			    c.gridx = gridx++;
			    c.gridx = gridx++;
		    }
		    
		    c.gridx = gridx++;
		    // gridwidth must go back to 1 here, since it is still 3 after the combo box in the
		    // multi-file layout.
		    c.gridwidth = 1;
		    gridbag.setConstraints(shotmapButton, c);	  
		    add(shotmapButton);
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(layDataButton, c);
		    add(layDataButton);
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(moveoutButton, c);
		    add(moveoutButton);
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(lineupButton, c);	  
		    add(lineupButton);
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(nomoveoutButton, c);
		    add(nomoveoutButton);
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(controlPanelButton, c);
		    add(controlPanelButton);
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(zoomInhButton, c);
		    add(zoomInhButton);
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(zoomOuthButton, c);
		    add(zoomOuthButton);
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(zoomInzButton, c);
		    add(zoomInzButton);
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(zoomOutzButton, c);	  
		    add(zoomOutzButton);
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(ampupButton, c);
		    add(ampupButton);
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(ampdownButton, c);
		    add(ampdownButton);
		    
		    // Restarting at the saved column keeps Remove, Kill, Reverse and Velocity under Line,
		    // Point, Tracker and Predictive in either layout, at column 14 or 17.
		    gridx = linePickX;
		    c.gridx = gridx++;
		    gridbag.setConstraints(removeButton, c);	  
		    add(removeButton);
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(killButton, c);	  
		    add(killButton);
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(reverseButton, c);	  
		    add(reverseButton);
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(velocityButton, c);	  
		    add(velocityButton);
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(movePickButton, c);	  
		    add(movePickButton);
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(clearAllPickButton, c);	  
		    add(clearAllPickButton);
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(undoBtn, c);	  
		    add(undoBtn);
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(redoBtn, c);	  
		    add(redoBtn);
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(autoTrackerButton, c);	  
		    add(autoTrackerButton);
		    
		    c.gridx = gridx++;
		    gridbag.setConstraints(powerpick, c);	  
		    add(powerpick);
		    
		    // Children were removed and added, so the bar is invalidated, laid out again by
		    // validate and repainted. Without this the old arrangement may stay on screen until
		    // something else triggers a layout.
		    invalidate();
		    validate();
		    repaint();
	}
	
	/**
	 * On/Off the button when without dataset
	 * @param isOn
	 */
	public void onOffButton(boolean isOn){
	    // Sets every button and text field created in the constructor to the same state. The file
	    // navigation buttons, segyNameBox and the labels are not touched, so they keep whatever
	    // state they have.
	    shotmapButton.setEnabled(isOn);
	    shotButton.setEnabled(isOn);
		receiverButton.setEnabled(isOn);
		offsetButton.setEnabled(isOn);
		nextButton.setEnabled(isOn);
		prevButton.setEnabled(isOn);
		shotIntervalText.setEnabled(isOn);
		sequenceText.setEnabled(isOn);
		shotIDText.setEnabled(isOn);
		layDataButton.setEnabled(isOn);
		moveoutButton.setEnabled(isOn);
		lineupButton.setEnabled(isOn);
		nomoveoutButton.setEnabled(isOn);
		controlPanelButton.setEnabled(isOn);
		zoomInzButton.setEnabled(isOn);
		zoomOutzButton.setEnabled(isOn);
		zoomInhButton.setEnabled(isOn);
		zoomOuthButton.setEnabled(isOn);
		ampupButton.setEnabled(isOn);
		ampdownButton.setEnabled(isOn);
		linePickButton.setEnabled(isOn);
		pointPickButton.setEnabled(isOn);
		trackerButton.setEnabled(isOn);
		autoButton.setEnabled(isOn);
		removeButton.setEnabled(isOn);
		killButton.setEnabled(isOn);
		reverseButton.setEnabled(isOn);
		velocityButton.setEnabled(isOn);
		clearAllPickButton.setEnabled(isOn);
		movePickButton.setEnabled(isOn);
		slip1Button.setEnabled(isOn);
		slip2Button.setEnabled(isOn);
		slip3Button.setEnabled(isOn);
		saveButton.setEnabled(isOn);
		pick2DButton.setEnabled(isOn);
		pick3DButton.setEnabled(isOn);
		autoTrackerButton.setEnabled(isOn);
		undoBtn.setEnabled(isOn);
		redoBtn.setEnabled(isOn);
		if (powerpick != null) powerpick.setEnabled(isOn);
	}
	
	// mode: 1 = shot, 2 = receiver, 3 = offset
	public void setNextPreviousTip(int mode){
		// Modes 1 to 3 select the shot, receiver or offset wording. Any other value leaves both
		// tooltips as they were.
		if (mode == 1){
			nextButton.setToolTipText("Next Shot");
			prevButton.setToolTipText("Previous Shot");
		}else if (mode == 2){
			nextButton.setToolTipText("Next Receiver");
			prevButton.setToolTipText("Previous Receiver");
		}else if (mode == 3){
			nextButton.setToolTipText("Next Offset");
			prevButton.setToolTipText("Previous Offset");
		}
	}
	
	/**
	 * TimePickerApp passes whether a SEGY file is open. It toggles a subset: CRG/COG, the
	 * kill, reverse, tracker and predictive modes, moveout and lineup, trace control, amplitude,
	 * the snaps, the interactive tracker and powerpick. CSG, shot navigation, the text fields,
	 * zoom, Line/Point/Remove/Velocity, move pick, save, export, undo and redo are left as they
	 * are.
	 */
	public void onOffSegyButtons(boolean isOn){
		// The shot map, lay-data and clear-all buttons are also left alone. Because only this
		// subset changes, call order matters. onOffButton(false) followed by
		// onOffSegyButtons(true) enables just this subset. onOffButton(true) followed by
		// onOffSegyButtons(false) leaves CSG, navigation, the fields, zoom, Line, Point, Remove,
		// Velocity, move pick, save, export, undo, redo and the buttons above enabled.
		receiverButton.setEnabled(isOn);
		offsetButton.setEnabled(isOn);
	    
		killButton.setEnabled(isOn);
		reverseButton.setEnabled(isOn);
		trackerButton.setEnabled(isOn);
		autoButton.setEnabled(isOn);
		moveoutButton.setEnabled(isOn);
		lineupButton.setEnabled(isOn);
		nomoveoutButton.setEnabled(isOn);
		controlPanelButton.setEnabled(isOn);
		ampupButton.setEnabled(isOn);
		ampdownButton.setEnabled(isOn);
		slip1Button.setEnabled(isOn);
		slip2Button.setEnabled(isOn);
		slip3Button.setEnabled(isOn);
		autoTrackerButton.setEnabled(isOn);
		if (powerpick != null) {
			powerpick.setEnabled(isOn);
		}
	}
}
