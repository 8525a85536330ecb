/*
 * Builds a Swing tool bar of velocity-display and model-editing controls, and hands each control
 * out through getters so other classes can wire up its actions. The constructor runs init once;
 * init creates every button and the slider, adds them left to right, splits them into sections
 * with vertical separators, and makes them all start disabled. Buttons whose icon resource is
 * missing fall back to a text label. Two ButtonGroups make the display-mode toggles exclusive
 * among themselves and the editing and VDCUBE tool toggles exclusive among themselves. The class
 * never enables or listens to a control itself, so the code that holds the tool bar does both
 * through the getters.
 */
package com.torvatec.thrustLine.intvel;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.ToolBar;
import com.torvatec.gui.util.IconButton;
import com.torvatec.util.Preferences;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JToggleButton;

/**
 * Fixed set of controls whose layout and grouping are decided once in init; the fields are private
 * and never reassigned after init, so a getter returns the same component on every call.
 */
public class ViewToolBar extends ToolBar{
    /**
     * Zoom actions are plain buttons: they fire once per click and keep no selected state.
     */
    private JButton zoomInButton,zoomOutButton;

    /**
     * Display-mode toggles; with velmodBtn and vdcubeBtn they form one exclusive group, so at most
     * one display mode is selected at a time.
     */
    private JToggleButton rmsBtn;
    private JToggleButton intBtn;

    private JButton postmigBtn;
    private JToggleButton velmodBtn;
    /**
     * Transparency control, created with the range 0 to 255 and not placed in any button group.
     */
    private JSlider slider;
    private JToggleButton vdcubeBtn;
    private JButton previousBtn;
    private JButton nextBtn;

    /**
     * Editing tools; as toggles in one ButtonGroup they act as a single "current tool" choice,
     * where selecting a new tool releases the previous one.
     */
    private JToggleButton addLayerBtn;
    private JToggleButton addFaultBtn;
    private JToggleButton moveLayerBtn;
    private JToggleButton deleteLayerBtn;
    private JToggleButton addPointBtn;
    private JToggleButton movePointBtn;
    private JToggleButton deletePointBtn;
    private JToggleButton smoothBtn;
    private JButton smoothModelBtn;

    /**
     * Phantom tools; the smoothing and phantom create/delete toggles share the editing group, but
     * onOffLineButton is a plain button and has no selected state.
     */
    private JToggleButton smoothVelocityBtn;
    private JToggleButton smoothPhantomBtn;
    private JButton onOffLineButton;
    private JToggleButton createPhantomBtn;
    private JToggleButton deletePhantomBtn;

    /**
     * clearBtn joins the editing group, so selecting it releases whichever editing or VDCUBE tool
     * was active.
     */
    private JToggleButton clearBtn;
    private JToggleButton runVDcubeBtn;
    private JToggleButton segyBtn;
    private JToggleButton segylineBtn;
	private JToggleButton shiftVdcubeBtn;
    private JButton undoBtn;
    private JButton redoBtn;

    /**
     * All construction is done eagerly here, so every getter returns a built component as soon as
     * the constructor finishes.
     */
    public ViewToolBar() {
      init();
    }

    /**
     * Order matters: components appear left to right in the order they are added, and each
     * ButtonGroup can only be filled after its buttons exist.
     */
    private void init(){
		Insets insets;
		Dimension buttonSize;
		ImageIcon icon;
		JSeparator sep;
		ButtonGroup group;
		
		// Zero margins are applied to the text-labelled display toggles so their labels sit tight
		// against the button edge.
		insets = new Insets(0, 0, 0, 0);
      	// A square 25 by 25 preferred size keeps icon buttons uniform; text fallbacks get the same
      	// size, so a long label such as "Move Point" may be clipped.
      	buttonSize = new Dimension(25, 25);
      	// Left alignment with zero horizontal and vertical gaps packs the controls edge to edge,
      	// with the separators as the only visual breaks.
      	setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

      	// Every icon lookup follows one pattern: when the resource yields null the button gets a
      	// text label instead, so the tool bar still builds when an image is missing.
      	icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomIn");
      	if (icon == null) {
        	zoomInButton = new JButton("ZoomIn");
      	}else {
        	// On an OS named "sunos" (any case), icon-carrying plain buttons are built as
        	// IconButton instead of JButton. The toggle buttons later in the bar are always plain
        	// JToggleButtons, whatever the OS.
        	if(FileNameManager.osName.equalsIgnoreCase("sunos"))
        		zoomInButton = new IconButton(icon);
        	else
        		zoomInButton = new JButton(icon);
		}
        zoomInButton.setToolTipText("Zoom In 2X");
        zoomInButton.setMinimumSize(buttonSize);
        zoomInButton.setPreferredSize(buttonSize);
        zoomInButton.setEnabled(false);
        add(zoomInButton);

      	icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomOut");
      	if (icon == null) {
        	zoomOutButton = new JButton("ZoomOut");
      	}else {
        	if(FileNameManager.osName.equalsIgnoreCase("sunos"))
        		zoomOutButton = new IconButton(icon);
        	else
        		zoomOutButton = new JButton(icon);
		}
        zoomOutButton.setToolTipText("Zoom out by 1/2");
      	zoomOutButton.setMinimumSize(buttonSize);
        zoomOutButton.setPreferredSize(buttonSize);
      	zoomOutButton.setEnabled(false);
        add(zoomOutButton);

      	// First separator ends the zoom section; the display toggles, panel navigation and
      	// transparency slider follow.
      	sep = new JSeparator(JSeparator.VERTICAL);
      	add(sep);
        
        // The spaces around the label widen the button slightly, since its margin is set to zero.
        rmsBtn = new JToggleButton(" RMSVEL ");
        rmsBtn.setToolTipText("Display RMS Velocity");
        rmsBtn.setEnabled(false);
        rmsBtn.setMargin(insets);
        add(rmsBtn);
        
        intBtn = new JToggleButton(" INTVEL ");
        intBtn.setToolTipText("Display Interval Velocity");
        intBtn.setEnabled(false);
        intBtn.setMargin(insets);
        add(intBtn);
        
        postmigBtn = new JButton(" POSTDM ");
        postmigBtn.setToolTipText("Poststack Depth Migration");
        postmigBtn.setEnabled(false);
        postmigBtn.setMargin(insets);
        
        velmodBtn = new JToggleButton(" VELMOD ");
        velmodBtn.setToolTipText("Display Interval Velocity");
        velmodBtn.setEnabled(false);
        velmodBtn.setMargin(insets);
        add(velmodBtn);
        
        vdcubeBtn = new JToggleButton(" VDCUBE ");
        vdcubeBtn.setToolTipText("Display VDCUBE");
        vdcubeBtn.setAlignmentX(JToggleButton.LEFT_ALIGNMENT);
        vdcubeBtn.setEnabled(false);
        vdcubeBtn.setMargin(insets);
        add(vdcubeBtn);
                
        // This group covers only the four display toggles: selecting VDCUBE while RMSVEL is
        // selected, for example, clears RMSVEL. Before any click, none of the four is selected.
        group=new ButtonGroup();
        group.add(rmsBtn);
        group.add(intBtn);
        group.add(velmodBtn);
        group.add(vdcubeBtn);                
                
        // Previous and Next get only a preferred size, unlike the zoom buttons, which also set a
        // minimum size.
        icon = Preferences.getResourceImageIcon("tomoplus.icon.prev");
        if (icon == null) {
          previousBtn = new JButton ("Previous");
        }else {
        	if(FileNameManager.osName.equalsIgnoreCase("sunos"))
        		previousBtn = new IconButton(icon);
        	else
        		previousBtn = new JButton(icon);
        }
        previousBtn.setEnabled(false);
        previousBtn.setToolTipText("Previous Panel");
        previousBtn.setPreferredSize(buttonSize);
        add(previousBtn);

        icon = Preferences.getResourceImageIcon("tomoplus.icon.next");
        if (icon == null) {
          nextBtn = new JButton ("Next");
        }else {
        	if(FileNameManager.osName.equalsIgnoreCase("sunos"))
        		nextBtn = new IconButton(icon);
        	else
        		nextBtn = new JButton(icon);
        }
        nextBtn.setEnabled(false);
        nextBtn.setToolTipText("Next Panel");
        nextBtn.setPreferredSize(buttonSize);
        add(nextBtn);
        // The slider starts at 150 of 0 to 255, about 59 percent of its range, and is sized at 80
        // by 20 so it fits the tool bar's height.
        slider=new JSlider(JSlider.HORIZONTAL,0,255,150);
        slider.setToolTipText("Transparency");
        slider.setEnabled(false);
        slider.setPreferredSize(new Dimension(80,20));
        add(slider);
                
      	// Second separator opens the editing section: layer, fault, point, smoothing and phantom
      	// tools, then Cancel, Undo, Redo and model smoothing.
      	sep = new JSeparator(JSeparator.VERTICAL);
      	add(sep);
                
      	// Editing toggles use JToggleButton on every OS; only their text fallbacks differ when the
      	// icon lookup returns null.
      	icon = Preferences.getResourceImageIcon("tomoplus.icon.addLayer");
      	if (icon == null) {
        	addLayerBtn = new JToggleButton("Build");
      	}else {
        	addLayerBtn = new JToggleButton(icon);
      	}        
      	addLayerBtn.setEnabled(false);
      	addLayerBtn.setToolTipText("Build Layer");
      	addLayerBtn.setPreferredSize(buttonSize);
      	add(addLayerBtn);

      	icon = Preferences.getResourceImageIcon("tomoplus.icon.addfault");
      	if (icon == null) {
        	addFaultBtn = new JToggleButton("Fault");
      	}else {
        	addFaultBtn = new JToggleButton(icon);
      	}        
      	addFaultBtn.setEnabled(false);
      	addFaultBtn.setToolTipText("Build Fault");
      	addFaultBtn.setPreferredSize(buttonSize);
      	add(addFaultBtn);
		
      	icon = Preferences.getResourceImageIcon("tomoplus.icon.moveLayer");
      	if (icon == null) {
        	moveLayerBtn = new JToggleButton("Move");
      	}else {
        	moveLayerBtn = new JToggleButton(icon);
      	}        
      	moveLayerBtn.setEnabled(false);
      	moveLayerBtn.setToolTipText("Move Layer");
      	moveLayerBtn.setPreferredSize(buttonSize);
      	add(moveLayerBtn);
        
      	icon = Preferences.getResourceImageIcon("tomoplus.icon.deletelayer");
      	if (icon == null) {
        	deleteLayerBtn = new JToggleButton("Delete");
      	}else {
        	deleteLayerBtn = new JToggleButton(icon);
      	}        
      	deleteLayerBtn.setEnabled(false);
      	deleteLayerBtn.setToolTipText("Delete Layer");
      	deleteLayerBtn.setPreferredSize(buttonSize);
      	add(deleteLayerBtn);
	
      	icon = Preferences.getResourceImageIcon("tomoplus.icon.addpoint");
      	if (icon == null) {
        	addPointBtn = new JToggleButton("Add");
      	}else {
        	addPointBtn = new JToggleButton(icon);
      	}        
      	addPointBtn.setEnabled(false);
      	addPointBtn.setToolTipText("Add Point");
      	addPointBtn.setPreferredSize(buttonSize);
      	add(addPointBtn);
	
      	icon = Preferences.getResourceImageIcon("tomoplus.icon.movePoint");
      	if (icon == null) {
        	movePointBtn = new JToggleButton("Move Point");
      	}else {
        	movePointBtn = new JToggleButton(icon);
      	}        
      	movePointBtn.setEnabled(false);
      	movePointBtn.setToolTipText("Move Point");
      	movePointBtn.setPreferredSize(buttonSize);
      	add(movePointBtn);
		
      	icon = Preferences.getResourceImageIcon("tomoplus.icon.deletePoint");
      	if (icon == null) {
        	deletePointBtn = new JToggleButton("Delete Point");
      	}else {
        	deletePointBtn = new JToggleButton(icon);
      	}        
      	deletePointBtn.setEnabled(false);
      	deletePointBtn.setToolTipText("Delete Point");
      	deletePointBtn.setPreferredSize(buttonSize);
      	add(deletePointBtn);
	
      	// The three smoothing toggles differ only in icon key and tooltip: layer, major phantom
      	// and minor phantom.
      	icon = Preferences.getResourceImageIcon("tomoplus.icon.smooth2");
      	if (icon == null) {
        	smoothBtn = new JToggleButton("SmoothL");
      	}else {
        	smoothBtn = new JToggleButton(icon);
      	}        
      	smoothBtn.setEnabled(false);
      	smoothBtn.setToolTipText("Smooth Layer");
      	smoothBtn.setPreferredSize(buttonSize);
      	add(smoothBtn);
		
      	icon = Preferences.getResourceImageIcon("tomoplus.icon.smvel");
      	if (icon == null) {
        	smoothVelocityBtn = new JToggleButton("SmoothV");
      	}else {
        	smoothVelocityBtn = new JToggleButton(icon);
      	}        
      	smoothVelocityBtn.setEnabled(false);
     	smoothVelocityBtn.setToolTipText("Smooth Major Phantom");
      	smoothVelocityBtn.setPreferredSize(buttonSize);
		add(smoothVelocityBtn);
		
      	icon = Preferences.getResourceImageIcon("tomoplus.icon.smvel1");
      	if (icon == null) {
        	smoothPhantomBtn = new JToggleButton("SmoothP");
      	}else {
        	smoothPhantomBtn = new JToggleButton(icon);
      	}        
      	smoothPhantomBtn.setEnabled(false);
     	smoothPhantomBtn.setToolTipText("Smooth Minor Phantom");
      	smoothPhantomBtn.setPreferredSize(buttonSize);
		add(smoothPhantomBtn);
		
      	icon = Preferences.getResourceImageIcon("tomoplus.icon.createphan");
      	if (icon == null) {
        	createPhantomBtn = new JToggleButton("Phantom");
      	}else {
        	createPhantomBtn = new JToggleButton(icon);
      	}        
      	createPhantomBtn.setEnabled(false);
     	createPhantomBtn.setToolTipText("Create Phantom Image");
      	createPhantomBtn.setPreferredSize(buttonSize);
      	add(createPhantomBtn);
		
      	icon = Preferences.getResourceImageIcon("tomoplus.icon.clearpt");
      	if (icon == null) {
        	// Both phantom toggles fall back to the same "Phantom" label, so without icons they
        	// can be told apart only by their tooltips.
        	deletePhantomBtn = new JToggleButton("Phantom");
      	}else {
        	deletePhantomBtn = new JToggleButton(icon);
      	}        
      	deletePhantomBtn.setEnabled(false);
     	deletePhantomBtn.setToolTipText("Delete Phantom Image");
      	deletePhantomBtn.setPreferredSize(buttonSize);
        add(deletePhantomBtn);
		
		// This plain button has no group and no selected state; each click is a separate action
		// event.
		icon = Preferences.getResourceImageIcon("tomoplus.icon.stadisplay");
        if (icon == null) {
          onOffLineButton = new JButton ("Display");
        }else {
          onOffLineButton = new JButton(icon);
        	if(FileNameManager.osName.equalsIgnoreCase("sunos"))
        		onOffLineButton = new IconButton(icon);
        	else
        		onOffLineButton = new JButton(icon);
        }
        onOffLineButton.setEnabled(false);
        onOffLineButton.setToolTipText("On / Off Layer");
        onOffLineButton.setPreferredSize(buttonSize);
        add(onOffLineButton);
		
      	// Although labelled Cancel, this is a toggle in the editing group, so it stays selected
      	// until another tool in that group is chosen.
      	icon = Preferences.getResourceImageIcon("tomoplus.icon.clearAll");
      	if (icon == null) {
        	clearBtn = new JToggleButton("Cancel");
      	}else {
        	clearBtn = new JToggleButton(icon);
      	}        
      	clearBtn.setEnabled(false);
      	clearBtn.setToolTipText("Cancel");
        clearBtn.setPreferredSize(buttonSize);
      	add(clearBtn);
        
        // Undo and Redo are plain buttons, each click firing one action, and they follow the same
        // icon and "sunos" fallback as the zoom buttons.
        icon = Preferences.getResourceImageIcon("tomoplus.icon.undo");
        if (icon == null) {
          undoBtn = new JButton ("Undo");
        }else {
        	if(FileNameManager.osName.equalsIgnoreCase("sunos"))
        		undoBtn = new IconButton(icon);
        	else
        		undoBtn = new JButton(icon);
        }
        undoBtn.setEnabled(false);
        undoBtn.setToolTipText("Undo");
        undoBtn.setPreferredSize(buttonSize);
        add(undoBtn);

      	icon = Preferences.getResourceImageIcon("tomoplus.icon.redo");
        if (icon == null) {
          redoBtn = new JButton ("Redo");
        }else {
        	if(FileNameManager.osName.equalsIgnoreCase("sunos"))
        		redoBtn = new IconButton(icon);
        	else
        		redoBtn = new JButton(icon);
        }
        redoBtn.setEnabled(false);
        redoBtn.setToolTipText("Redo");
        redoBtn.setPreferredSize(buttonSize);
        add(redoBtn);

		// Despite its place after Redo, this model-smoothing button joins no group and has no
		// selected state.
		icon = Preferences.getResourceImageIcon("tomoplus.icon.modIcon");
        if (icon == null) {
          smoothModelBtn = new JButton ("SmoothM");
        }else {
        	if(FileNameManager.osName.equalsIgnoreCase("sunos"))
        		smoothModelBtn = new IconButton(icon);
        	else
        		smoothModelBtn = new JButton(icon);
        }
        smoothModelBtn.setEnabled(false);
        smoothModelBtn.setToolTipText("Smooth Velocity Field");
        smoothModelBtn.setPreferredSize(buttonSize);
        add(smoothModelBtn);
		
      	// Third separator opens the VDCUBE section: run, gather display, line picking and
      	// depth-to-time conversion.
      	sep = new JSeparator(JSeparator.VERTICAL);
      	add(sep);
		
      	icon = Preferences.getResourceImageIcon("tomoplus.icon.layervel");
      	if (icon == null) {
        	runVDcubeBtn = new JToggleButton("VDCUBE");
      	}else {
        	runVDcubeBtn = new JToggleButton(icon);
      	}        
		runVDcubeBtn.setToolTipText("Run VDCUBE");
      	runVDcubeBtn.setEnabled(false);
        runVDcubeBtn.setPreferredSize(buttonSize);
		add(runVDcubeBtn);

      	icon = Preferences.getResourceImageIcon("tomoplus.icon.segydp");
      	if (icon == null) {
        	segyBtn = new JToggleButton("segy");
      	}else {
        	segyBtn = new JToggleButton(icon);
      	}        
		segyBtn.setToolTipText("Display VDCUBE CRG Gather");
      	segyBtn.setEnabled(false);
        segyBtn.setPreferredSize(buttonSize);
		add(segyBtn);

      	icon = Preferences.getResourceImageIcon("tomoplus.icon.segyline");
      	if (icon == null) {
        	// Both SEGY toggles fall back to the label "segy", so their tooltips are the only way
        	// to tell them apart when icons are missing.
        	segylineBtn = new JToggleButton("segy");
      	}else {
        	segylineBtn = new JToggleButton(icon);
      	}        
		segylineBtn.setToolTipText("Pick Line Velocity/Gradient From SEGY");
      	segylineBtn.setEnabled(false);
        segylineBtn.setPreferredSize(buttonSize);
		add(segylineBtn);

        // Unlike the other controls this one has no text fallback: whatever the lookup returns is
        // passed straight to the constructor.
        icon = Preferences.getResourceImageIcon("tomoplus.icon.rayIcon");
        shiftVdcubeBtn = new JToggleButton(icon);
        shiftVdcubeBtn.setToolTipText("VDCUBE Depth To Time Conversion");
        shiftVdcubeBtn.setEnabled(false);
        shiftVdcubeBtn.setPreferredSize(buttonSize);
        add(shiftVdcubeBtn);

      	// Reusing the local variable does not undo the first group; the display toggles keep their
      	// exclusivity through their own button models.
      	group=new ButtonGroup();
      	group.add(createPhantomBtn);     
      	group.add(deletePhantomBtn);
      	group.add(addLayerBtn);     
      	group.add(addFaultBtn);     
      	group.add(moveLayerBtn);     
      	group.add(deleteLayerBtn);     
      	group.add(movePointBtn);
      	group.add(addPointBtn);
      	group.add(deletePointBtn);
      	group.add(smoothBtn);
      	group.add(smoothVelocityBtn);
      	group.add(smoothPhantomBtn);
      	// Selecting clearBtn leaves the group with one selected member, Cancel, rather than none;
      	// for example, choosing Add Point and then Cancel leaves only Cancel pressed.
      	group.add(clearBtn);
		
      	// The run, gather and line-picking toggles share the editing group, so starting one of
      	// them releases any active editing tool, and the reverse. shiftVdcubeBtn is left out and
      	// toggles on its own.
      	group.add(runVDcubeBtn);
      	group.add(segyBtn);
      	group.add(segylineBtn);
		
    }

    /**
     * Overrides the insets so no border padding shows around the tightly packed buttons.
     */
    @Override
    public Insets getInsets() {
      // A new Insets is returned on each call, so a caller that changes the result cannot alter
      // the tool bar's own spacing.
      return new Insets(0, 0, 0, 0);
    }

    /**
     * The getters are the only way outside code can reach these private controls; since all start
     * disabled, callers must enable them through these references once the view has data.
     */
    public JButton getZoomInButton() {
      return zoomInButton;
    }

    public JButton getZoomOutButton() {
      return zoomOutButton;
    }

    /**
     * Callers that add listeners to grouped toggles see selection changes from the group as well
     * as from clicks, because the group deselects the previous member.
     */
    public JToggleButton getCreatePhantomButton() {
      return createPhantomBtn;
    }
    public JToggleButton getDeletePhantomButton() {
      return deletePhantomBtn;
    }

    public JToggleButton getAddLayerButton() {
      return addLayerBtn;
    }
    public JToggleButton getAddFaultButton() {
      return addFaultBtn;
    }
    public JToggleButton getMovePointButton() {
      return movePointBtn;
    }

    public JToggleButton getAddPointButton() {
      return addPointBtn;
    }
    public JToggleButton getDeletePointButton() {
      return deletePointBtn;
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
    public JToggleButton getSmoothButton() {
      return smoothBtn;
    }
    public JToggleButton getSmoothVelocityButton() {
      return smoothVelocityBtn;
    }
    public JToggleButton getSmoothPhantomButton() {
      return smoothPhantomBtn;
    }
    public JButton getOnOffLineButton() {
      return onOffLineButton;
    }
    public JButton getUndoButton() {
      return undoBtn;
    }
    public JButton getRedoButton() {
      return  redoBtn;
    }
    public JButton getPostMigButton(){
        return  postmigBtn;
    }
    public JToggleButton getRMSButton(){
        return  rmsBtn;
    }
    public JToggleButton getINTButton(){
        return  intBtn;
    }
    public JToggleButton getVDCUBEButton(){
        return  vdcubeBtn;
    }
    public JButton getPreviousButton(){
        return  previousBtn;
    }
    public JButton getNextButton(){
        return  nextBtn;
    }
    /**
     * Returns the transparency slider, whose value stays between 0 and 255 as set when it was
     * built.
     */
    public JSlider getSliderButton(){
        return  slider;
    }
    public JToggleButton getVelButton(){
        return  velmodBtn;
    }
    public JButton getSmoothModelButton(){
        return  smoothModelBtn;
    }
    public JToggleButton getSegyButton(){
        return  segyBtn;
    }
    public JToggleButton getSegyLineButton(){
        return  segylineBtn;
    }
	public JToggleButton getRunVDcubeButton(){
        return  runVDcubeBtn;
    }
	/**
	 * The one toggle outside both groups, so its selected state does not change when other tools
	 * are selected.
	 */
	public JToggleButton getShiftVdcubeButton(){
        return  shiftVdcubeBtn; 
    }
}
