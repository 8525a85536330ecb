/*
 * Builds a two-row tool panel for a seismic velocity-model view, with a ViewToolBar2 row on top
 * and a row of icon buttons below, and turns each control event into a call on one Listener
 * supplied by the caller. A single ButtonActionListener handles action events from nearly every
 * control, and a ButtonMouseListener handles press and release on the fast-navigation buttons and
 * release on the slider. The constructor must create the buttons before grouping them and
 * attaching listeners, and it leaves everything disabled. The onButtonRMSVEL, onButtonVELMOD and
 * onButtonSEGY methods then enable sets of controls as each kind of data is loaded. Getters and
 * setters expose the navigator's text, slider and button state to the caller.
 */
package com.torvatec.velmod;

import com.torvatec.util.Preferences;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class ViewToolBar extends JPanel{

	/**
	 * Package-visible, like the other fields without private, so other classes in this package can
	 * reach the button directly.
	 */
	JToggleButton addLayerBtn; // layer button
	private JToggleButton addObjectBtn;
	private JToggleButton addFaultBtn;
	JToggleButton addPointLineBtn;	//pick velocity point layer from gather
	private JToggleButton vlineBtn; //extract layer from velocity model

	private JToggleButton copyLayerBtn;
	private JToggleButton moveLayerBtn;	//move selected layer
	private JToggleButton deleteLayerBtn;
	
	JButton ampUpButton;	//increase amplitude of segy image
	JButton ampDownButton;
	JButton zoomInzButton;	//increase time interval of segy
	JButton zoomOutzButton;
	JButton zoomInhButton;	//increase trace interval of segy
	JButton zoomOuthButton;
    JButton controlPanelButton;	//trace control for segy display

	private JButton zoomInButton;	//zoomIn image
	private JButton zoomOutButton;
	private JToggleButton magnifyButton;

	private JToggleButton addPointBtn;
	private JToggleButton movePointBtn;
	private JToggleButton deletePointBtn;

	private JToggleButton setVelocityBtn;
	
	private JToggleButton createPhantomBtn;		//create phantom image
	private JToggleButton deletePhantomBtn;	

	private JToggleButton smoothLineBtn;	//smooth line
	private JToggleButton smoothPhantomBtn;	//smooth minor phantom
	private JToggleButton smoothPhantom2Btn;	//smooth phantom
	JButton smoothModelBtn;	//smooth velocity model
	JToggleButton onOffLineButton;	//on / off lines
	JToggleButton clearBtn;	//cancel
	private JButton undoBtn;		//undo button
	private JButton redoBtn;        //redo button


	/**
	 * Upper row of the panel; several of its fields are read here directly, so they must exist
	 * once its constructor returns.
	 */
	private ViewToolBar2 toolBar2;

	/**
	 * Receives every callback dispatched by the two inner listener classes; it is set before any
	 * listener is attached, so no event can arrive while it is still null.
	 */
	private Listener listener;

	/**
	 * constructor
	 */
	public ViewToolBar(Listener listener) {
		// Assigned first, because every later event handler dereferences this field.
		this.listener = listener;

		// Two equal-height rows in one column: toolBar2 goes in the first cell and the icon panel
		// in the second, in the order they are added.
		setLayout(new GridLayout(2, 1, 0, 0));
		
		toolBar2 = new ViewToolBar2();
		add(toolBar2);

		JPanel panel = new JPanel();
		// Left alignment with zero gaps packs the 25-pixel buttons edge to edge; the two-space
		// labels added in init are the only separation between groups.
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		init(panel);
		add(panel);

		// Must follow init, because addGroup and addActionListener dereference the button fields
		// that init creates and would throw a NullPointerException if called earlier.
		addGroup();

		addActionListener();
		
		// Starts with every editing and navigation control disabled; the onButton methods enable
		// them once data is loaded.
		onOffButton1(false);
		onOffButton2(false);
	}

	// ----------------------------------------------
	// initial setting
	// ----------------------------------------------
	private void init(JPanel panel) {
		// Shared 25 by 25 size. Only the first few buttons also get it as a minimum size; the rest
		// get only a preferred size.
		Dimension dim1 = new Dimension(25, 25);

		ImageIcon icon = null;

		// When the resource lookup returns null the button falls back to a text label. A few
		// buttons, such as controlPanelButton, fall back to an empty constructor and would show
		// neither text nor icon.
		icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomIn");
		if(icon==null){
			zoomInButton = new JButton("ZoomIn");
		}else{
			zoomInButton = new JButton(icon);
		}
		zoomInButton.setToolTipText("Zoom In");
		zoomInButton.setMinimumSize(dim1);
		zoomInButton.setPreferredSize(dim1);
		panel.add(zoomInButton);
		
		icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomOut");
		if(icon==null){
			zoomOutButton = new JButton("ZoomOut");
		}else{
			zoomOutButton = new JButton(icon);
		}
		zoomOutButton.setToolTipText("Zoom Out");
		zoomOutButton.setMinimumSize(dim1);
		zoomOutButton.setPreferredSize(dim1);
		panel.add(zoomOutButton);
		
		icon = Preferences.getResourceImageIcon("tomoplus.icon.magnify");
		if(icon==null){
			magnifyButton = new JToggleButton("Magnify");
		}else{
			magnifyButton = new JToggleButton(icon);
		}
		magnifyButton.setToolTipText("Magnify Image");
		magnifyButton.setMinimumSize(dim1);
		magnifyButton.setPreferredSize(dim1);
		panel.add(magnifyButton);


		// Two-space labels act as spacers between button groups in the flow layout.
		JLabel label = new JLabel("  ");
		panel.add(label);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.segydp");
		if(icon==null){
			controlPanelButton = new JButton();
		}else{
			controlPanelButton = new JButton(icon);
		}
		controlPanelButton.setToolTipText("Trace Control");
		controlPanelButton.setPreferredSize(dim1);
		controlPanelButton.setMinimumSize(dim1);
		panel.add(controlPanelButton);
	

		icon = Preferences.getResourceImageIcon("tomoplus.icon.traceincrease");
		if(icon==null){
			zoomInhButton = new JButton();
		}else{
			zoomInhButton = new JButton(icon);
		}
		zoomInhButton.setToolTipText("Trace Interval Increase");
		zoomInhButton.setMinimumSize(dim1);
		zoomInhButton.setPreferredSize(dim1);
		// The trace and time interval buttons start disabled here. The constructor also disables
		// them through onOffButton2, and onButtonSEGY enables them.
		zoomInhButton.setEnabled(false);
		panel.add(zoomInhButton);
		

		icon = Preferences.getResourceImageIcon("tomoplus.icon.tracedecrease");
		if(icon==null){
			zoomOuthButton = new JButton();
		}else{
			zoomOuthButton = new JButton(icon);
		}
		zoomOuthButton.setToolTipText("Trace Interval Decrease");
		zoomOuthButton.setMinimumSize(dim1);
		zoomOuthButton.setPreferredSize(dim1);
		zoomOuthButton.setEnabled(false);
		panel.add(zoomOuthButton);
		

		icon = Preferences.getResourceImageIcon("tomoplus.icon.timeincrease");
		if(icon==null){
			zoomInzButton = new JButton();
		}else{
			zoomInzButton = new JButton(icon);
		}
		zoomInzButton.setToolTipText("Time Interval Increase");
		zoomInzButton.setMinimumSize(dim1);
		zoomInzButton.setPreferredSize(dim1);
		zoomInzButton.setEnabled(false);
		panel.add(zoomInzButton);
		

		icon = Preferences.getResourceImageIcon("tomoplus.icon.timedecrease");
		if(icon==null){
			zoomOutzButton = new JButton();
		}else{
			zoomOutzButton = new JButton(icon);
		}
		zoomOutzButton.setToolTipText("Time Interval Decrease");
		zoomOutzButton.setMinimumSize(dim1);
		zoomOutzButton.setPreferredSize(dim1);
		zoomOutzButton.setEnabled(false);
		panel.add(zoomOutzButton);
		

		icon = Preferences.getResourceImageIcon("tomoplus.icon.ampup");
		if(icon==null){
			ampUpButton = new JButton("Up");
		}else{
			ampUpButton = new JButton(icon);
		}
		ampUpButton.setToolTipText("Trace Amplitude Increase");
		ampUpButton.setPreferredSize(dim1);
		ampUpButton.setMinimumSize(dim1);
		panel.add(ampUpButton);
		

		icon = Preferences.getResourceImageIcon("tomoplus.icon.ampdown");
		if(icon==null){
			ampDownButton = new JButton("Down");
		}else{
			ampDownButton = new JButton(icon);
		}
		ampDownButton.setToolTipText("Trace Amplitude Decrease");
		ampDownButton.setPreferredSize(dim1);
		ampDownButton.setMinimumSize(dim1);
		panel.add(ampDownButton);
		

		JLabel label3 = new JLabel("  ");
		panel.add(label3);
		

		// The mode-selecting buttons from here on are JToggleButtons, so they stay pressed.
		// addGroup puts most of them in one ButtonGroup, which lets only one be selected at a
		// time.
		icon = Preferences.getResourceImageIcon("tomoplus.icon.addLayer");
		if(icon==null){
			addLayerBtn = new JToggleButton("Layer");
		}else{
			addLayerBtn = new JToggleButton(icon);
		}
		addLayerBtn.setToolTipText("Build Layer");
		addLayerBtn.setPreferredSize(dim1);
		panel.add(addLayerBtn);
		

		icon = Preferences.getResourceImageIcon("tomoplus.icon.addobject");
		if(icon==null){
			addObjectBtn = new JToggleButton("Object");
		}else{
			addObjectBtn = new JToggleButton(icon);
		}
		addObjectBtn.setToolTipText("Build Object or Object-Layer");
		addObjectBtn.setPreferredSize(dim1);
		panel.add(addObjectBtn);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.addfault");
		if(icon==null){
			addFaultBtn = new JToggleButton("Fault");
		}else{
			addFaultBtn = new JToggleButton(icon);
		}
		addFaultBtn.setToolTipText("Build Fault");
		addFaultBtn.setPreferredSize(dim1);
		panel.add(addFaultBtn);


		icon = Preferences.getResourceImageIcon("tomoplus.icon.import");
		if(icon==null){
			addPointLineBtn = new JToggleButton("Point");
		}else{
			addPointLineBtn = new JToggleButton(icon);
		}
		addPointLineBtn.setToolTipText("Pick Velocity Point Layer From Gather");
		addPointLineBtn.setPreferredSize(dim1);
		panel.add(addPointLineBtn);

		
		icon = Preferences.getResourceImageIcon("tomoplus.icon.velocityIcon");
		if(icon==null){
			vlineBtn = new JToggleButton("Layer");
		}else{
			vlineBtn = new JToggleButton(icon);
		}
		vlineBtn.setToolTipText("Extract Layer From Model Velocity");
		vlineBtn.setPreferredSize(dim1);
		panel.add(vlineBtn);
		

		JLabel label2 = new JLabel("  ");
		panel.add(label2);


		icon = Preferences.getResourceImageIcon("tomoplus.icon.copyint");
		if(icon==null){
			copyLayerBtn = new JToggleButton("Copy");
		}else{
			copyLayerBtn = new JToggleButton(icon);
		}
		copyLayerBtn.setToolTipText("Copy Layer, Object or Fault");
		copyLayerBtn.setPreferredSize(dim1);
		panel.add(copyLayerBtn);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.moveLayer");
		if(icon==null){
			moveLayerBtn = new JToggleButton("Move");
		}else{
			moveLayerBtn = new JToggleButton(icon);
		}
		moveLayerBtn.setToolTipText("Move Layer, Object or Fault");
		moveLayerBtn.setPreferredSize(dim1);
		panel.add(moveLayerBtn);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.deletelayer");
		if(icon==null){
			deleteLayerBtn = new JToggleButton("Delete");
		}else{
			deleteLayerBtn = new JToggleButton(icon);
		}
		deleteLayerBtn.setToolTipText("Delete Layer, Object or Fault");
		deleteLayerBtn.setPreferredSize(dim1);
		panel.add(deleteLayerBtn);
		

		JLabel label4 = new JLabel("  ");
		panel.add(label4);


		icon = Preferences.getResourceImageIcon("tomoplus.icon.addpoint");
		if(icon==null){
			addPointBtn = new JToggleButton("Add");
		}else{
			addPointBtn = new JToggleButton(icon);
		}
		addPointBtn.setToolTipText("Add Point");
		addPointBtn.setPreferredSize(dim1);
		panel.add(addPointBtn);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.movePoint");
		if(icon==null){
			movePointBtn = new JToggleButton("Move Point");
		}else{
			movePointBtn = new JToggleButton(icon);
		}
		movePointBtn.setToolTipText("Move Point");
		movePointBtn.setPreferredSize(dim1);
		panel.add(movePointBtn);


		icon = Preferences.getResourceImageIcon("tomoplus.icon.deletePoint");
		if(icon==null){
			deletePointBtn = new JToggleButton("Delete Point");
		}else{
			deletePointBtn = new JToggleButton(icon);
		}
		deletePointBtn.setToolTipText("Delete Point");
		deletePointBtn.setPreferredSize(dim1);
		panel.add(deletePointBtn);


		JLabel label5 = new JLabel("  ");
		panel.add(label5);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.RemoveTime");
		if(icon==null){
			setVelocityBtn = new JToggleButton("velocity");
		}else{
			setVelocityBtn = new JToggleButton(icon);
		}
		setVelocityBtn.setToolTipText("Set Velocity To Line");
		setVelocityBtn.setPreferredSize(dim1);
		panel.add(setVelocityBtn);

 	 	JLabel label6 = new JLabel("  ");
		panel.add(label6);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.createphan");
		if(icon==null){
			createPhantomBtn = new JToggleButton("Phantom");
		}else{
			createPhantomBtn = new JToggleButton(icon);
		}
		createPhantomBtn.setToolTipText("Create Phantom Image");
		createPhantomBtn.setPreferredSize(dim1);
		panel.add(createPhantomBtn);


		icon = Preferences.getResourceImageIcon("tomoplus.icon.clearpt");
		if(icon==null){
			deletePhantomBtn = new JToggleButton("Phantom");
		}else{
			deletePhantomBtn = new JToggleButton(icon);
		}
		deletePhantomBtn.setToolTipText("Delete Phantom Image");
		deletePhantomBtn.setPreferredSize(dim1);
		panel.add(deletePhantomBtn);

 	 	JLabel label7 = new JLabel("  ");
		panel.add(label7);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.smooth2");
		if(icon==null){
			smoothLineBtn = new JToggleButton("SmoothL");
		}else{
			smoothLineBtn = new JToggleButton(icon);
		}
		smoothLineBtn.setToolTipText("Smooth Line");
		smoothLineBtn.setPreferredSize(dim1);
		panel.add(smoothLineBtn);

		
		// created but not placed on the panel
		icon = Preferences.getResourceImageIcon("tomoplus.icon.smvel1");
		if(icon==null){
			smoothPhantomBtn = new JToggleButton("SmoothP");
		}else{
			smoothPhantomBtn = new JToggleButton(icon);
		}
		smoothPhantomBtn.setToolTipText("Smooth Minor Phantom");
		smoothPhantomBtn.setPreferredSize(dim1);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.smvel");
		if(icon==null){
			smoothPhantom2Btn = new JToggleButton("SmoothV");
		}else{
			smoothPhantom2Btn = new JToggleButton(icon);
		}
		smoothPhantom2Btn.setToolTipText("Smooth Phantom");
		smoothPhantom2Btn.setPreferredSize(dim1);
		// smoothPhantom2Btn is added while smoothPhantomBtn is not, so only one of the two
		// phantom-smoothing toggles shows on the panel.
		panel.add(smoothPhantom2Btn);	

		// smoothModelBtn is a plain JButton and is not grouped, so it fires a one-off action and
		// never holds a selected state.
		icon = Preferences.getResourceImageIcon("tomoplus.icon.modIcon");
		if(icon==null){
			smoothModelBtn = new JButton("SmoothM");
		}else{
			smoothModelBtn = new JButton(icon);
		}
		smoothModelBtn.setToolTipText("Smooth Velocity Model / Field");
		smoothModelBtn.setPreferredSize(dim1);
		panel.add(smoothModelBtn);

		JLabel label8 = new JLabel("  ");
		panel.add(label8);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.stadisplay");
		if(icon==null){
			// onOffLineButton is a toggle but is left out of the ButtonGroup, so it switches on
			// and off on its own without affecting the current editing mode.
			onOffLineButton = new JToggleButton("Display");
		}else{
			onOffLineButton = new JToggleButton(icon);
		}
		onOffLineButton.setToolTipText("On / Off Lines");
		onOffLineButton.setPreferredSize(dim1);
		panel.add(onOffLineButton);

		JLabel label9 = new JLabel("  ");
		panel.add(label9);

		icon = Preferences.getResourceImageIcon("tomoplus.icon.clearAll");
		if(icon==null){
			// clearBtn is a toggle inside the group, so selecting it deselects whichever editing
			// mode was active.
			clearBtn = new JToggleButton("Cancel");
		}else{
			clearBtn = new JToggleButton(icon);
		}
		clearBtn.setToolTipText("Cancel");
		clearBtn.setPreferredSize(dim1);
		panel.add(clearBtn);

		JLabel label10 = new JLabel("  ");
		panel.add(label10);

		
		icon = Preferences.getResourceImageIcon("tomoplus.icon.undo");
		if(icon==null){
			undoBtn = new JButton("Undo");
		}else{
			undoBtn = new JButton(icon);
		}
		undoBtn.setToolTipText("Undo");
		undoBtn.setPreferredSize(dim1);
		panel.add(undoBtn);

		
		icon = Preferences.getResourceImageIcon("tomoplus.icon.redo");
		if(icon==null){
			redoBtn = new JButton("Redo");
		}else{
			redoBtn = new JButton(icon);
		}
		redoBtn.setToolTipText("Redo");
		redoBtn.setPreferredSize(dim1);
		panel.add(redoBtn);
	}
	// ----------------------------------------------
	// insets setting
	// ----------------------------------------------
	public Insets getInsets() {
		// Zero insets on every side keep the two rows flush with the panel border; a new Insets
		// object is returned on each call.
		return new Insets(0, 0, 0, 0);
	}
	
	// ----------------------------------------------
	// Action Listener for button click command
	// ----------------------------------------------
	private void addActionListener(){
		// One instance of each listener class serves every control, so the handlers tell buttons
		// apart only by comparing the event source against the fields.
		ButtonActionListener actionListener = new ButtonActionListener();
		ButtonMouseListener mouseListener = new ButtonMouseListener();
		
		zoomInzButton.addActionListener(actionListener);
		zoomOutzButton.addActionListener(actionListener);
		zoomInhButton.addActionListener(actionListener);
		zoomOuthButton.addActionListener(actionListener);	
		addLayerBtn.addActionListener(actionListener);
		addObjectBtn.addActionListener(actionListener);
		addFaultBtn.addActionListener(actionListener);
		vlineBtn.addActionListener(actionListener);
		addPointLineBtn.addActionListener(actionListener);
		copyLayerBtn.addActionListener(actionListener);
		moveLayerBtn.addActionListener(actionListener);
		deleteLayerBtn.addActionListener(actionListener);
		addPointBtn.addActionListener(actionListener);
		movePointBtn.addActionListener(actionListener);
		deletePointBtn.addActionListener(actionListener);
		setVelocityBtn.addActionListener(actionListener);
		createPhantomBtn.addActionListener(actionListener);
		deletePhantomBtn.addActionListener(actionListener);
		smoothLineBtn.addActionListener(actionListener);
		smoothPhantomBtn.addActionListener(actionListener);
		smoothPhantom2Btn.addActionListener(actionListener);
		smoothModelBtn.addActionListener(actionListener);
		onOffLineButton.addActionListener(actionListener);
		clearBtn.addActionListener(actionListener);
		undoBtn.addActionListener(actionListener);
		redoBtn.addActionListener(actionListener);
		zoomInButton.addActionListener(actionListener);
		zoomOutButton.addActionListener(actionListener);
		magnifyButton.addActionListener(actionListener);
		
		// The fast-step buttons use a mouse listener instead of an action listener, so pressing
		// starts fastnext or fastprev and releasing calls fastStop. Holding the button down keeps
		// the stepping running until release.
		toolBar2.fnextButton.addMouseListener(mouseListener);
		toolBar2.fprevButton.addMouseListener(mouseListener);	
		toolBar2.nextButton.addActionListener(actionListener);
		toolBar2.prevButton.addActionListener(actionListener);	
		toolBar2.selectButton.addActionListener(actionListener);
		toolBar2.sliceButton.addActionListener(actionListener);
		controlPanelButton.addActionListener(actionListener);
		ampUpButton.addActionListener(actionListener);
		ampDownButton.addActionListener(actionListener);
		// The text fields go through the same action listener and are handled by source comparison
		// like the buttons.
		toolBar2.shotSequenceText.addActionListener(actionListener);
		toolBar2.velocityText.addActionListener(actionListener);
		toolBar2.dixButton.addActionListener(actionListener);
		toolBar2.postdmButton.addActionListener(actionListener);
		toolBar2.vdcubeButton.addActionListener(actionListener);
		toolBar2.psdmButton.addActionListener(actionListener);
		// The slider is heard only through mouse release, so updateSlider runs once when the user
		// lets go rather than for every intermediate value during a drag.
		toolBar2.slider.addMouseListener(mouseListener);
		toolBar2.shiftSegyBtn.addActionListener(actionListener);
		toolBar2.v3dButton.addActionListener(actionListener);
		toolBar2.extractButton.addActionListener(actionListener);
	}
	// ----------------------------------------------
	// Button Action Listener for button command
	// ----------------------------------------------
	private class ButtonActionListener implements ActionListener{

		/**
		 * Runs in two stages: the first if statement may call nonFunction, and then the else-if
		 * chain calls at most one specific method for the same source.
		 */
		public void actionPerformed(ActionEvent action){
			Object source = action.getSource();

			// For these mode toggles nonFunction runs first and the chain below still dispatches
			// the button's own method, so one click produces two calls in that order. For example,
			// addLayerBtn calls nonFunction and then addLayer. The point buttons, createPhantomBtn
			// and magnifyButton are not in this list and produce only their own call.
			if(source==addLayerBtn || source==addObjectBtn || source==addFaultBtn
				|| source==vlineBtn || source==addPointLineBtn
				|| source==copyLayerBtn || source==moveLayerBtn
				|| source==deleteLayerBtn 
				|| source==setVelocityBtn
				|| source==deletePhantomBtn 
				|| source==smoothLineBtn || source==smoothPhantomBtn || source==smoothPhantom2Btn
				|| source==toolBar2.selectButton || source==toolBar2.sliceButton) listener.nonFunction();
			
			// Sources are compared by reference against the fields, so a component not listed here
			// triggers no callback even when this listener is attached to it.
			if(source==zoomInzButton)listener.zoomInZ();
			else if(source==zoomOutzButton)listener.zoomOutZ();
			else if(source==zoomInhButton)listener.zoomInH();
			else if(source==zoomOuthButton)listener.zoomOutH();
			else if(source==addLayerBtn)listener.addLayer();
			else if(source==addObjectBtn) listener.addObject();
			else if(source==addFaultBtn) listener.addFault();
			else if(source==vlineBtn)listener.extractLine();
			else if(source==addPointLineBtn)listener.addVelocityPoint();
			else if(source==copyLayerBtn)listener.copyLayer();
			else if(source==moveLayerBtn)listener.moveLayer();
			else if(source==deleteLayerBtn)listener.deleteLayer();
			else if(source==addPointBtn)listener.addPoint();
			else if(source==movePointBtn)listener.movePoint();
			else if(source==deletePointBtn)listener.deletePoint();
			else if(source==setVelocityBtn)listener.setLineVelocity();
			else if(source==createPhantomBtn)listener.createPhantom();
			else if(source==deletePhantomBtn)listener.deletePhantom();
			else if(source==smoothLineBtn)listener.smoothLayer();
			else if(source==smoothPhantomBtn)listener.smoothModel_minor_phantom();
			else if(source==smoothPhantom2Btn)listener.smoothModel_main_phantom();
			else if(source==smoothModelBtn)listener.smoothModel();
			else if(source==onOffLineButton)listener.onOffLine();
			else if(source==clearBtn)listener.nonFunction();
			else if(source==undoBtn)listener.undo();
			else if(source==redoBtn)listener.redo();
			else if(source==zoomInButton)listener.zoomIn();
			else if(source==zoomOutButton)listener.zoomOut();
			else if(source==magnifyButton)listener.magnify();
			else if(source==controlPanelButton)listener.control();
			else if(source==toolBar2.nextButton)listener.nextShot();
			else if(source==toolBar2.prevButton)listener.previousShot();
			else if(source==toolBar2.selectButton)listener.selectLayer();
			else if(source==toolBar2.sliceButton)listener.moveSlice();
			else if(source==ampUpButton)listener.ampUp();
			else if(source==ampDownButton)listener.ampDown();
			else if(source==toolBar2.shotSequenceText)listener.goShotSequence();
			else if(source==toolBar2.velocityText)listener.goShotID();
			else if(source==toolBar2.dixButton)listener.dix();
			else if(source==toolBar2.postdmButton)listener.postdm();
			else if(source==toolBar2.vdcubeButton)listener.vdcube();
			else if(source==toolBar2.psdmButton)listener.psdm();
			else if(source==toolBar2.shiftSegyBtn){
				// ctrl held while clicking
				boolean shift = false;
				// The flag passed on is true only when the Ctrl bit is set in the event modifiers.
				// A plain click passes false, and a Ctrl+click passes true.
				int modifier = action.getModifiers();
				if((modifier&ActionEvent.CTRL_MASK)==ActionEvent.CTRL_MASK) shift = true;
				listener.depthtimeShift(shift);
			}
			else if(source==toolBar2.v3dButton) listener.view3d();
			else if(source==toolBar2.extractButton) listener.extractSegy();
		}
	} 
	// ----------------------------------------------
	// Button Mouse Listener for button command
	// ----------------------------------------------
	private class ButtonMouseListener implements MouseListener{

		/**
		 * Clicked, entered and exited are left empty; only press and release carry behaviour.
		 */
		public void mouseClicked(MouseEvent e){}
		public void mouseEntered(MouseEvent e){}
		public void mouseExited(MouseEvent e){}

		/**
		 * Press starts fast stepping, and mouseReleased stops it. The pair relies on the press and
		 * release events both arriving from the same button.
		 */
		public void mousePressed(MouseEvent e){
			Object source = e.getSource();

			if(source==toolBar2.fnextButton) listener.fastnext();
			else if(source==toolBar2.fprevButton) listener.fastprev();
		}
		public void mouseReleased(MouseEvent e){ // mouse button is released

			Object source = e.getSource();

			if(source==toolBar2.slider){
				// Reads the slider value only at release time and passes it on as the shot to
				// show.
				int shot = toolBar2.slider.getValue();

				listener.updateSlider(shot);
			}else if(source==toolBar2.fnextButton || source==toolBar2.fprevButton ){
				listener.fastStop();
			}
		} 
	}
	/**
	 * group the toggle buttons so that only one is selected
	 */
	private void addGroup(){
		// group for toggle button
		ButtonGroup group = new ButtonGroup();
		// Toggles added to this group are mutually exclusive, and selecting any one deselects the
		// rest. The group also spans selectButton and sliceButton in toolBar2, so choosing a
		// navigator mode cancels an editing mode on the lower row and the reverse.
		group.add(addLayerBtn);
		group.add(addObjectBtn);
		group.add(addFaultBtn);
		group.add(vlineBtn);
		group.add(addPointLineBtn);
		group.add(copyLayerBtn);
		group.add(moveLayerBtn);
		group.add(deleteLayerBtn);
		group.add(movePointBtn);
		group.add(addPointBtn);
		group.add(deletePointBtn);
		group.add(setVelocityBtn);
		group.add(createPhantomBtn);
		group.add(deletePhantomBtn);
		group.add(smoothLineBtn);
		group.add(smoothPhantom2Btn);
		group.add(smoothPhantomBtn);
		group.add(clearBtn);
		group.add(magnifyButton);
		group.add(toolBar2.selectButton); 
		group.add(toolBar2.sliceButton);
	}
	/**
	 * rms velocity file has been already loaded
	 */
	public void onButtonRMSVEL(){
		// onOffButton2(false) disables the navigator and SEG-Y controls, and the two lines after
		// it re-enable only the dix and select buttons. Calling this after onButtonSEGY would undo
		// the SEG-Y enables, so the caller's order of calls matters.
		onOffButton1(true);
		onOffButton2(false);
		
		toolBar2.dixButton.setEnabled(true);
		toolBar2.selectButton.setEnabled(true);
	}
	/**
	 * velocity model file has been already loaded
	 */
	public void onButtonVELMOD(){
		// Same pattern as onButtonRMSVEL: every toolBar2 and SEG-Y control is turned off first,
		// then only select and the three processing buttons are turned back on.
		onOffButton1(true);
		onOffButton2(false);
		
		toolBar2.selectButton.setEnabled(true);
		toolBar2.postdmButton.setEnabled(true);
		toolBar2.vdcubeButton.setEnabled(true);
		toolBar2.psdmButton.setEnabled(true);
	}
	/**
	 * segy file has been already loaded
	 */
	public void onButtonSEGY(int NTRACE){
		// Shot navigation, shift, 3D view and extract are enabled only for more than one trace.
		// For NTRACE = 1 the flag stays false, so those controls are disabled while amplitude,
		// zoom, control panel and slider are still enabled. For NTRACE = 240 everything listed
		// here is enabled.
		boolean isOnOffNTRACE = false;
		if(NTRACE>1) isOnOffNTRACE = true;
		
		toolBar2.shiftSegyBtn.setEnabled(isOnOffNTRACE);
		toolBar2.v3dButton.setEnabled(isOnOffNTRACE);
		toolBar2.extractButton.setEnabled(isOnOffNTRACE);
		toolBar2.fnextButton.setEnabled(isOnOffNTRACE);
		toolBar2.fprevButton.setEnabled(isOnOffNTRACE);
		toolBar2.nextButton.setEnabled(isOnOffNTRACE);
		toolBar2.prevButton.setEnabled(isOnOffNTRACE);
		// These controls and the slider are enabled whatever NTRACE is, because they apply even to
		// a single trace.
		controlPanelButton.setEnabled(true);
		ampUpButton.setEnabled(true);
		ampDownButton.setEnabled(true);
		zoomInzButton.setEnabled(true);
		zoomOutzButton.setEnabled(true);
		zoomInhButton.setEnabled(true);
		zoomOuthButton.setEnabled(true);
		toolBar2.shotIntervalText.setEnabled(isOnOffNTRACE);
		toolBar2.shotSequenceText.setEnabled(isOnOffNTRACE);
		toolBar2.velocityText.setEnabled(isOnOffNTRACE);
		toolBar2.slider.setEnabled(true);
	}
	/**
	 * Switches the lower-row editing and view controls together. Apart from the point-line button,
	 * every control listed here receives the given value.
	 */
	private void onOffButton1(boolean onOff){
		zoomInButton.setEnabled(onOff);
		zoomOutButton.setEnabled(onOff);
		magnifyButton.setEnabled(onOff);

		addLayerBtn.setEnabled(onOff);
		addObjectBtn.setEnabled(onOff);
		addFaultBtn.setEnabled(onOff);

		vlineBtn.setEnabled(onOff);
		addPointLineBtn.setEnabled(false);

		copyLayerBtn.setEnabled(onOff);
		moveLayerBtn.setEnabled(onOff);
		deleteLayerBtn.setEnabled(onOff);
		
		addPointBtn.setEnabled(onOff); 
		movePointBtn.setEnabled(onOff);
		deletePointBtn.setEnabled(onOff);
		setVelocityBtn.setEnabled(onOff);
		createPhantomBtn.setEnabled(onOff);
		deletePhantomBtn.setEnabled(onOff);
		smoothLineBtn.setEnabled(onOff);
		smoothPhantomBtn.setEnabled(onOff);
		smoothPhantom2Btn.setEnabled(onOff);
		smoothModelBtn.setEnabled(onOff);
		onOffLineButton.setEnabled(onOff);
		clearBtn.setEnabled(onOff);
		
		undoBtn.setEnabled(onOff);
		redoBtn.setEnabled(onOff);
	}
	/**
	 * Switches the toolBar2 navigator, processing buttons and SEG-Y display controls together. The
	 * onButton methods call it with false as a reset before selectively re-enabling controls.
	 */
	private void onOffButton2(boolean onOff){
		toolBar2.fnextButton.setEnabled(onOff);
		toolBar2.fprevButton.setEnabled(onOff);
		toolBar2.nextButton.setEnabled(onOff);
		toolBar2.prevButton.setEnabled(onOff);
		toolBar2.selectButton.setEnabled(onOff);
		toolBar2.sliceButton.setEnabled(onOff);
		controlPanelButton.setEnabled(onOff);
		ampUpButton.setEnabled(onOff);
		ampDownButton.setEnabled(onOff);
		zoomInzButton.setEnabled(onOff);
		zoomOutzButton.setEnabled(onOff);
		zoomInhButton.setEnabled(onOff);
		zoomOuthButton.setEnabled(onOff);
		toolBar2.shotIntervalText.setEnabled(onOff);
		toolBar2.shotSequenceText.setEnabled(onOff);
		toolBar2.velocityText.setEnabled(onOff);
		toolBar2.dixButton.setEnabled(onOff);
		toolBar2.postdmButton.setEnabled(onOff);
		toolBar2.vdcubeButton.setEnabled(onOff);
		toolBar2.psdmButton.setEnabled(onOff);
		toolBar2.slider.setEnabled(onOff);
		toolBar2.shiftSegyBtn.setEnabled(onOff);
		toolBar2.v3dButton.setEnabled(onOff);
		toolBar2.extractButton.setEnabled(onOff);
	}
	/**
	 * view SEGYTYPE in display
	 */
	public void setSegyType(String segy){
		// Shows the given text on the navigator's type label unchanged.
		toolBar2.segyTypeLabel.setText(segy);
	}
	/**
	 * shot navigator component (button)
	 */
	public JButton getPreviousButton(){
		return toolBar2.prevButton;
	}
	public JButton getNextButton(){
		return toolBar2.nextButton;
	}
	public JButton getFastNextButton(){
		return toolBar2.fnextButton;
	}
	public JButton getFastPreviousButton(){
		return toolBar2.fprevButton;
	}
	/**
	 * shot navigator component (text)
	 */
	public int getInterval() throws Exception{
		// Parses the field as a decimal int. For example, "5" gives 5, while an empty field or
		// text such as "5.0" throws NumberFormatException, which callers must handle.
		return Integer.parseInt(toolBar2.shotIntervalText.getText());
	}
	public int getSequence() throws Exception{
		// Same parsing rule as getInterval, so any non-integer text in the sequence field throws.
		return Integer.parseInt(toolBar2.shotSequenceText.getText());
	}
	public float getVelocity() throws Exception{
		// Float.parseFloat accepts forms such as "1500" or "1500.5" and ignores leading and
		// trailing whitespace; empty text throws NumberFormatException.
		return Float.parseFloat(toolBar2.velocityText.getText());
	}
	public void setSequence(int sequence){
		// String concatenation writes the plain decimal form, so 12 becomes "12", which
		// getSequence can parse back.
		toolBar2.shotSequenceText.setText(""+sequence);
	}
	public void setVelocity(float velocity){
		// Float to string uses Java's float formatting, so 1500f is written as "1500.0".
		// getVelocity reads that back as the same value.
		toolBar2.velocityText.setText(""+velocity);
	}
	/**
	 * shot navigator component (slider)
	 */
	public void setSlide(int slideForView){
		// Setting the value from code does not go through the mouse-release handler, so it does
		// not call updateSlider.
		toolBar2.slider.setValue(slideForView);
	}
	/**
	 * depth / time shift and extract SEGY
	 */
	public JToggleButton getShiftSegyButton(){
		return toolBar2.shiftSegyBtn;
	}
	public JButton getExtractButton(){
		return toolBar2.extractButton;
	}
	/**
	 * 3D Slice
	 */
	public JToggleButton getSliceButton(){
		return toolBar2.sliceButton;
	}

	/**
	 * Callback contract the owner implements; each method corresponds to one control or event
	 * dispatched by the inner listener classes.
	 */
	public interface Listener {
		void zoomInZ();
		void zoomOutZ();
		void zoomInH();
		void zoomOutH();
		
		void addLayer();
		void addObject();
		void addFault();
		void extractLine();
		void addVelocityPoint();
		void copyLayer();
		void moveLayer();
		void deleteLayer();
		void control();

		void addPoint();
		void deletePoint();
		void movePoint();
		void smoothLayer();
		void smoothModel_main_phantom();
		void smoothModel_minor_phantom();
		void smoothModel();
		void setLineVelocity();

		void createPhantom();
		void deletePhantom();
		void onOffLine();

		/**
		 * Called ahead of the specific callback for most mode toggles, and alone for Cancel.
		 */
		void nonFunction();
		void undo();
		void redo();
		void zoomIn();
		void zoomOut();
		void magnify();

		/**
		 * fastnext and fastprev arrive on mouse press and fastStop on release, so an
		 * implementation should keep stepping between the two calls.
		 */
		void fastnext();
		void fastprev();
		void fastStop();
		void nextShot();
		void previousShot();
		void selectLayer();
		void moveSlice();

		void ampUp();
		void ampDown();

		void dix();
		void postdm();
		void vdcube();
		void psdm();
		/**
		 * The argument is true when Ctrl was held during the click on the shift button.
		 */
		void depthtimeShift(boolean convertType);
		void extractSegy();
		void view3d();

		void goShotID();
		void goShotSequence();
		/**
		 * Receives the slider value read at mouse release.
		 */
		void updateSlider(int shot);
	}
}
