/*
 * Builds a single row of toolbar controls for stepping through panels, scaling traces and editing
 * velocity strands and points, and hands most of them out through getters. The constructor does
 * all the work. For each control it looks up an icon from Preferences by key, builds the control
 * (most use a text or blank button when that lookup is null), starts it disabled and places it in
 * the next GridBagLayout column through one shared GridBagConstraints. Two ButtonGroups link the
 * controls: one makes the editing and zoom toggles mutually exclusive, the other picks among the
 * trace image and the three RMS field displays. No listeners are attached in this class.
 */
package com.torvatec.thrustLine.rmsvel;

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
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * TomoPlusTool bar Class
 *
 */
public class ViewToolBar extends ToolBar  {

    /**
     * Both zoom toggles come first in the row and also belong to the editing-mode group, so
     * choosing a zoom mode deselects any strand or point tool and the reverse.
     */
    private JToggleButton zoomInButton;
    private JToggleButton zoomOutButton;
    
    /**
     * Package-private, unlike most controls: this label and the five buttons below have no getter,
     * so only code in this package can reach them.
     */
    JLabel fieldName;
    JButton zoomInzButton;  // Zoom In Z direction
    JButton zoomOutzButton; // Zoom Out Z direction
    JButton zoomInhButton;  // Zoom In H direction
    JButton zoomOuthButton; // Zoom Out H direction
    JButton controlPanelButton;
    private JButton fnextButton;
    private JButton fprevButton;
    private JButton nextButton;
    private JButton prevButton;
    /**
     * Both are toggles in the shared editing-mode group, even though they sit among the panel
     * navigation buttons in the row.
     */
    private JToggleButton selectButton;
    private JToggleButton sliceButton;
    private JButton onOffStrandButton;
    private JButton ampUpButton;
    private JButton ampDownButton;
    /**
     * Starts holding "1", and setShotIntervalText puts that same text back; no parsing or range
     * check on its contents happens in this class.
     */
    private JTextField shotIntervalText;
    /**
     * Starts empty and disabled; it is returned by getShotSequenceText, as no getter carries the
     * velocity name.
     */
    private JTextField velocityField;
    private JToggleButton addLayerBtn;
    private JToggleButton copyLayerBtn;
    private JToggleButton moveLayerBtn;
    private JToggleButton deleteLayerBtn;
    private JToggleButton addPointBtn;
    private JToggleButton movePointBtn;
    private JToggleButton deletePointBtn;
    private JToggleButton clearBtn;
    private JToggleButton parameterBtn;
    private JToggleButton smoothBtn;
    private JToggleButton infoBtn;
    private JToggleButton sliceBtn;    
    /**
     * A plain JButton, yet it joins the display group with the three model toggles and starts as
     * that group's selected member.
     */
    private JButton traceBtn;
    private JToggleButton modelBtn;
    private JToggleButton hmodelBtn;
    private JToggleButton vmodelBtn;
    /**
     * This one, undo, redo, the 3D viewer and save are plain action buttons in neither group, so
     * pressing them changes no mode selection.
     */
    private JButton smoothmodelBtn;    
    private JButton undoBtn;
    private JButton redoBtn;  
    /**
     * Never added to the layout. It is the last member of the editing-mode group, and since a
     * ButtonGroup keeps at most one member selected, selecting this invisible button leaves every
     * visible mode toggle unselected.
     */
    private JToggleButton tempButton;
    private JButton v3dButton;
    private JButton saveButton;  
    /**
     * Package-private, so code in this package can reach the mode group directly; the display
     * group built later is held only in a local variable.
     */
    ButtonGroup group;
    

    /**
     * Builds the whole row in one pass. Each block repeats the same steps: look up an icon,
     * construct the control, set tooltip, size and enabled state, then give c the next column and
     * register the constraints before adding. Columns come only from the running col counter, so
     * inserting or removing a block shifts every later control by one column with no index to edit
     * by hand.
     */
    public ViewToolBar() {
        super();
        // One 25 by 25 size is shared by the square buttons; the two text fields use their own 45
        // by 20 size. From the strand tools onward several buttons get only a preferred size, so
        // when the row is squeezed GridBagLayout may fall back to their default minimum size.
        Dimension dimension = new Dimension(25,25);
        // One GridBagConstraints object serves every component. GridBagLayout.setConstraints keeps
        // its own copy, so later changes to c do not move cells already registered, but any field
        // a block leaves unset carries over from the block before it.
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(layout);
        // Next free column; each gridx assignment reads and then increments it, while gridy stays
        // 0 so the toolbar is a single row. Example: zoomInButton gets column 0, zoomOutButton 1,
        // controlPanelButton 2.
        int col=0;
        
        // A null result from Preferences selects the text-label constructor instead of the icon
        // one, so the toggle still shows something.
        ImageIcon icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomIn");              
        if(icon==null) zoomInButton = new JToggleButton("ZoomIn");
        else zoomInButton = new JToggleButton(icon);
        zoomInButton.setToolTipText("Zoom In by Mouse Button: Left-Vertical, Right-Horizontal");
        zoomInButton.setMinimumSize(dimension);
        zoomInButton.setPreferredSize(dimension);
        zoomInButton.setEnabled(false);
        // Full constraint setup for the first cell; the five buttons after zoomOutButton rely on
        // these values because they set only gridx.
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        // Three pixels above and below and none at the sides, so neighbouring buttons touch
        // horizontally.
        c.insets = new Insets(3,0,3,0);
        layout.setConstraints(zoomInButton,c);
        add(zoomInButton);
        
        icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomOut");       
        if(icon==null) zoomOutButton = new JToggleButton("ZoomOut");
        else zoomOutButton = new JToggleButton(icon);
        zoomOutButton.setToolTipText("Zoom Out by Mouse Button: Left-Vertical, Right-Horizontal");
        zoomOutButton.setMinimumSize(dimension);
        zoomOutButton.setPreferredSize(dimension);
        zoomOutButton.setEnabled(false);
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(3,0,3,0);
        layout.setConstraints(zoomOutButton,c);
        add(zoomOutButton);
        
        icon = Preferences.getResourceImageIcon("tomoplus.icon.segydp");
        // Without an icon this button and the next four are built with no text at all, leaving
        // only their tooltips to tell them apart.
        if(icon==null) controlPanelButton = new JButton();
        else controlPanelButton = new JButton(icon);
        controlPanelButton.setToolTipText("Trace Control");
        controlPanelButton.setPreferredSize(dimension);
        controlPanelButton.setMinimumSize(dimension);
        controlPanelButton.setEnabled(false);
        // Only gridx changes here: gridy 0, zero weights, no fill, WEST anchor and insets 3,0,3,0
        // carry over from the zoomOutButton block, so editing that block changes these five cells
        // too.
        c.gridx=col++;
        layout.setConstraints(controlPanelButton,c);
        add(controlPanelButton);
        
        icon = Preferences.getResourceImageIcon("tomoplus.icon.traceincrease");       
        // The trace interval pair comes before the time interval pair in the row, although their
        // fields are declared the other way round.
        if(icon==null) zoomInhButton = new JButton();
        else zoomInhButton = new JButton(icon);
        zoomInhButton.setToolTipText("Trace Interval Increase");
        zoomInhButton.setMinimumSize(dimension);
        zoomInhButton.setPreferredSize(dimension);
        zoomInhButton.setEnabled(false);
        c.gridx=col++;
        layout.setConstraints(zoomInhButton,c);
        add(zoomInhButton);
        
        icon = Preferences.getResourceImageIcon("tomoplus.icon.tracedecrease");       
        if(icon==null) zoomOuthButton = new JButton();
        else zoomOuthButton = new JButton(icon);
        zoomOuthButton.setToolTipText("Trace Interval Decrease");
        zoomOuthButton.setMinimumSize(dimension);
        zoomOuthButton.setPreferredSize(dimension);
        zoomOuthButton.setEnabled(false);
        c.gridx=col++;
        layout.setConstraints(zoomOuthButton,c);
        add(zoomOuthButton);
        
        icon = Preferences.getResourceImageIcon("tomoplus.icon.timeincrease");       
        if(icon==null) zoomInzButton = new JButton();
        else zoomInzButton = new JButton(icon);
        zoomInzButton.setToolTipText("Time Interval Increase");
        zoomInzButton.setMinimumSize(dimension);
        zoomInzButton.setPreferredSize(dimension);
        zoomInzButton.setEnabled(false);
        c.gridx=col++;
        layout.setConstraints(zoomInzButton,c);
        add(zoomInzButton);
        
        icon = Preferences.getResourceImageIcon("tomoplus.icon.timedecrease");       
        if(icon==null) zoomOutzButton = new JButton();
        else zoomOutzButton = new JButton(icon);
        zoomOutzButton.setToolTipText("Time Interval Decrease");
        zoomOutzButton.setMinimumSize(dimension);
        zoomOutzButton.setPreferredSize(dimension);
        zoomOutzButton.setEnabled(false);
        c.gridx=col++;
        layout.setConstraints(zoomOutzButton,c);
        add(zoomOutzButton);
        
        // The amplitude pair is where blocks start setting every constraint field again; each
        // block from here to the end of the constructor does so, so only the five buttons above
        // depend on carried-over values.
        icon = Preferences.getResourceImageIcon("tomoplus.icon.ampup");       
        if(icon==null) ampUpButton = new JButton("Up");
        else ampUpButton = new JButton(icon);        
        ampUpButton.setEnabled(false);
        ampUpButton.setToolTipText("Trace Amplitude Increase");
        ampUpButton.setPreferredSize(dimension);
        ampUpButton.setMinimumSize(dimension);
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        // A 3-pixel left gap separates the amplitude pair from the interval buttons, and the top
        // and bottom insets drop to 0, unlike the buttons before.
        c.insets = new Insets(0,3,0,0);
        layout.setConstraints(ampUpButton,c);
        add(ampUpButton);
        
        icon = Preferences.getResourceImageIcon("tomoplus.icon.ampdown");       
        if(icon==null) ampDownButton = new JButton("Down");
        else ampDownButton = new JButton(icon);
        ampDownButton.setEnabled(false);
        ampDownButton.setToolTipText("Trace Amplitude Decrease");        
        ampDownButton.setPreferredSize(dimension);
        ampDownButton.setMinimumSize(dimension);
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        // A negative left inset pulls this button 2 pixels to the left, tightening it against
        // ampUpButton so the up and down buttons read as one pair.
        c.insets = new Insets(0,-2,0,0);
        layout.setConstraints(ampDownButton,c);
        add(ampDownButton);
        
        JSeparator sep;
        // Separators fill VERTICAL so they stretch to the row's height, with 4 pixels of space on
        // each side.
        sep = new JSeparator(SwingConstants.VERTICAL);        
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.VERTICAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0,4,0,4);
        layout.setConstraints(sep,c);
        add(sep);

        icon = Preferences.getResourceImageIcon("tomoplus.icon.fastLeft");       
        fprevButton = new JButton(icon);
        fprevButton.setEnabled(false);        
        fprevButton.setToolTipText("Fast Previous Panel");
        fprevButton.setPreferredSize(dimension);
        fprevButton.setMinimumSize(dimension);
        // Every field is reset because c still holds the separator's VERTICAL fill, CENTER anchor
        // and 4-pixel side insets; leaving them would stretch this button to the full row height.
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(3,0,3,0);
        layout.setConstraints(fprevButton,c);
        add(fprevButton);     

        icon = Preferences.getResourceImageIcon("tomoplus.icon.prev");       
        if(icon==null) prevButton = new JButton("Prev");
        else prevButton = new JButton(icon);        
        prevButton.setEnabled(false);        
        prevButton.setToolTipText("Previous Panel");
        prevButton.setPreferredSize(dimension);
        prevButton.setMinimumSize(dimension);
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(3,0,3,0);
        layout.setConstraints(prevButton,c);
        add(prevButton);
        
        icon = Preferences.getResourceImageIcon("tomoplus.icon.next");       
        if(icon==null) nextButton = new JButton("Next");
        else nextButton = new JButton(icon);
        nextButton.setEnabled(false);
        // Only nextButton gets a keyboard mnemonic, N, so it can be triggered from the keyboard
        // with the platform's mnemonic modifier even while it shows just an icon.
        nextButton.setMnemonic('N');
        nextButton.setToolTipText("Next Panel");
        nextButton.setPreferredSize(dimension);
        nextButton.setMinimumSize(dimension);
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(3,0,3,0);
        layout.setConstraints(nextButton,c);
        add(nextButton);        
        
        icon = Preferences.getResourceImageIcon("tomoplus.icon.fastRight");       
        if(icon==null) fnextButton = new JButton("FNext");
        else fnextButton = new JButton(icon);
        fnextButton.setEnabled(false);
        fnextButton.setToolTipText("Fast Next Panel");
        fnextButton.setPreferredSize(dimension);
        fnextButton.setMinimumSize(dimension);
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(3,0,3,0);
        layout.setConstraints(fnextButton,c);
        add(fnextButton);
        
        icon=Preferences.getResourceImageIcon("tomoplus.icon.delslice");
        if(icon==null) sliceButton = new JToggleButton("Slice");
        else sliceButton = new JToggleButton(icon);
        sliceButton.setEnabled(false);
        sliceButton.setToolTipText("Move Slice Line");
        sliceButton.setPreferredSize(dimension);
        sliceButton.setMinimumSize(dimension);
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(3,0,3,0);
        layout.setConstraints(sliceButton,c);
        add(sliceButton);

        icon=Preferences.getResourceImageIcon("tomoplus.icon.saverfl");
        if(icon==null) selectButton = new JToggleButton("Select");
        else selectButton = new JToggleButton(icon);
        selectButton.setEnabled(false);
        selectButton.setToolTipText("Select Time Horizon");
        selectButton.setPreferredSize(dimension);
        selectButton.setMinimumSize(dimension);
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(3,0,3,0);
        layout.setConstraints(selectButton,c);
        add(selectButton);
        
        // Kept only as a local because its text never changes; the spaces in the text supply the
        // padding, as its insets have no side gap.
        JLabel label = new JLabel("  Interval ");
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(3,0,3,0);
        layout.setConstraints(label,c);
        add(label);

        shotIntervalText = new JTextField("1");
        // Preferred and minimum are both 45 by 20, so the field neither grows with long text nor
        // shrinks below that when the row is short of space.
        shotIntervalText.setPreferredSize(new Dimension(45,20));
        shotIntervalText.setMinimumSize(new Dimension(45,20));
        shotIntervalText.setEnabled(false);
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(3,0,3,0);
        layout.setConstraints(shotIntervalText,c);
        add(shotIntervalText);      
        
        // Stored in the package-private field so its text can be changed later from inside the
        // package.
        fieldName=new JLabel("  Velocity ");
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(3,0,3,0);
        layout.setConstraints(fieldName,c);
        add(fieldName);
        
        velocityField = new JTextField();
        velocityField.setPreferredSize(new Dimension(45,20));
        velocityField.setMinimumSize(new Dimension(45,20));
        velocityField.setEnabled(false);
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(3,0,3,0);
        layout.setConstraints(velocityField,c);
        add(velocityField);          
        
        sep = new JSeparator(SwingConstants.VERTICAL);               
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.VERTICAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0,4,0,4);
        layout.setConstraints(sep,c);
        add(sep);
        
        icon=Preferences.getResourceImageIcon("tomoplus.icon.addLayer");
        // The fallback label reads "Build", but getBuildButton returns modelBtn; this toggle is
        // reached through getAddLayerButton.
        if(icon==null) addLayerBtn=new JToggleButton("Build");
        else addLayerBtn=new JToggleButton(icon);
        addLayerBtn.setEnabled(false);
        addLayerBtn.setToolTipText("Pick Velocity Strand");
        addLayerBtn.setPreferredSize(dimension);
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        // Insets drop to zero for most cells from here on, so the strand, point and display
        // buttons sit flush against each other.
        c.insets = new Insets(0,0,0,0);
        layout.setConstraints(addLayerBtn,c);
        add(addLayerBtn);
        
        icon =Preferences.getResourceImageIcon("tomoplus.icon.copyint");
        // Like the other strand toggles it starts disabled and is added to the editing-mode group
        // further down.
        if(icon==null) copyLayerBtn = new JToggleButton("Copy");
        else copyLayerBtn = new JToggleButton(icon);
        copyLayerBtn.setEnabled(false);
        copyLayerBtn.setToolTipText("Copy Strand");
        copyLayerBtn.setPreferredSize(dimension);
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,0,0,0);
        layout.setConstraints(copyLayerBtn,c);

        icon=Preferences.getResourceImageIcon("tomoplus.icon.moveLayer");
        if(icon==null) moveLayerBtn=new JToggleButton("Move");
        else moveLayerBtn=new JToggleButton(icon);
        moveLayerBtn.setEnabled(false);
        moveLayerBtn.setToolTipText("Move Strand");
        moveLayerBtn.setPreferredSize(dimension);
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,0,0,0);
        layout.setConstraints(moveLayerBtn,c);  
        add(moveLayerBtn);
                
        icon=Preferences.getResourceImageIcon("tomoplus.icon.deletelayer");
        if(icon==null) deleteLayerBtn=new JToggleButton("Delete");
        else deleteLayerBtn=new JToggleButton(icon);
        deleteLayerBtn.setEnabled(false);
        deleteLayerBtn.setToolTipText("Delete Strand");        
        deleteLayerBtn.setPreferredSize(dimension);
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,0,0,0);
        layout.setConstraints(deleteLayerBtn,c);   
        add(deleteLayerBtn);
        
        sep = new JSeparator(SwingConstants.VERTICAL);        
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.VERTICAL;
        // Later separators use a WEST anchor rather than CENTER; with no horizontal fill and zero
        // weight the cell is only as wide as the separator plus its insets, so the separator lands
        // in the same place either way.
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,4,0,4);
        layout.setConstraints(sep,c);
        add(sep);
        
        icon=Preferences.getResourceImageIcon("tomoplus.icon.addpoint");
        if(icon==null) addPointBtn=new JToggleButton("Add");
        else addPointBtn=new JToggleButton(icon);
        addPointBtn.setEnabled(false);
        addPointBtn.setToolTipText("Add Point");        
        addPointBtn.setPreferredSize(dimension);
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,0,0,0);
        layout.setConstraints(addPointBtn,c);                
        add(addPointBtn); 
        
        icon=Preferences.getResourceImageIcon("tomoplus.icon.movePoint");
        if(icon==null) movePointBtn=new JToggleButton("Move Point");
        else movePointBtn=new JToggleButton(icon);
        movePointBtn.setEnabled(false);
        movePointBtn.setToolTipText("Move Point");        
        movePointBtn.setPreferredSize(dimension);
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,0,0,0);
        layout.setConstraints(movePointBtn,c);
        add(movePointBtn); 
        
        icon=Preferences.getResourceImageIcon("tomoplus.icon.deletePoint");
        if(icon==null) deletePointBtn=new JToggleButton("Delete Point");
        else deletePointBtn=new JToggleButton(icon);
        deletePointBtn.setEnabled(false);
        deletePointBtn.setToolTipText("Delete Point");        
        deletePointBtn.setPreferredSize(dimension);
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,0,0,0);
        layout.setConstraints(deletePointBtn,c); 
        add(deletePointBtn); 
        
        sep = new JSeparator(SwingConstants.VERTICAL);        
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.VERTICAL;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,4,0,4);
        layout.setConstraints(sep,c);
        add(sep);        
        
        icon=Preferences.getResourceImageIcon("tomoplus.icon.layervel");
        if(icon==null) parameterBtn=new JToggleButton("Velocity");
        else parameterBtn=new JToggleButton(icon);
        parameterBtn.setEnabled(false);
        parameterBtn.setToolTipText("Reset Strand Velocity");
        parameterBtn.setPreferredSize(dimension);
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,0,0,0);
        layout.setConstraints(parameterBtn,c);
        add(parameterBtn);
        
        icon=Preferences.getResourceImageIcon("tomoplus.icon.smooth2");
        if(icon==null) smoothBtn=new JToggleButton("Smooth");
        else smoothBtn=new JToggleButton(icon);
        smoothBtn.setEnabled(false);
        smoothBtn.setToolTipText("Smooth Strand");        
        smoothBtn.setPreferredSize(dimension);        
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,0,0,0);
        layout.setConstraints(smoothBtn,c);
        add(smoothBtn);        
        
        icon=Preferences.getResourceImageIcon("tomoplus.icon.layerinfo");
        if(icon==null) infoBtn=new JToggleButton("Info");
        else infoBtn=new JToggleButton(icon);
        infoBtn.setEnabled(false);
        infoBtn.setToolTipText("Strand Information");
        infoBtn.setPreferredSize(dimension);        
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,0,0,0);
        layout.setConstraints(infoBtn,c);
        add(infoBtn);
            
        icon = Preferences.getResourceImageIcon("tomoplus.icon.stadisplay");       
        // Without an icon a text button is used on every platform. With one, an osName equal to
        // "sunos" in any letter case selects IconButton instead of a plain JButton; since
        // IconButton is stored in a JButton field it is a JButton subclass, so callers see the
        // same type. The same switch is repeated for undo, redo, smooth model and the 3D viewer.
        if(icon==null) onOffStrandButton = new JButton("Display");
        else{
           if(com.torvatec.FileNameManager.osName.equalsIgnoreCase("sunos")) {
             onOffStrandButton = new IconButton(icon);
           }else{
             onOffStrandButton = new JButton(icon);
           }
        }
        onOffStrandButton.setEnabled(false);
        onOffStrandButton.setToolTipText("On / Off Strand");
        onOffStrandButton.setPreferredSize(dimension);
        onOffStrandButton.setMinimumSize(dimension);
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        // A 3-pixel left gap sets this button off from the info toggle before it.
        c.insets = new Insets(0,3,0,0);
        layout.setConstraints(onOffStrandButton,c);
        add(onOffStrandButton);        
        
        sep = new JSeparator(SwingConstants.VERTICAL);        
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.VERTICAL;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,4,0,4);
        layout.setConstraints(sep,c);
        add(sep);
        
        icon=Preferences.getResourceImageIcon("tomoplus.icon.clearAll");
        // Both the fallback label and the tooltip read Cancel; as a member of the mode group,
        // selecting it deselects whatever editing or zoom mode was active.
        if(icon==null) clearBtn=new JToggleButton("Cancel");
        else clearBtn=new JToggleButton(icon);
        clearBtn.setEnabled(false);
        clearBtn.setToolTipText("Cancel");
        clearBtn.setPreferredSize(dimension);
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,0,0,0);
        layout.setConstraints(clearBtn,c);        
        add(clearBtn);             
        
        // Fifteen toggles share this group: the four strand tools, three point tools, cancel,
        // select, slice, velocity reset, smooth, info and both zooms. At most one can be selected,
        // so picking any of them drops the previous mode. The group is built after every member's
        // block because a field added before its block runs would still be null, not the button.
        group=new ButtonGroup();
        group.add(addLayerBtn);
        group.add(copyLayerBtn);
        group.add(moveLayerBtn);
        group.add(deleteLayerBtn);
        group.add(addPointBtn);
        group.add(movePointBtn);
        group.add(deletePointBtn);
        group.add(clearBtn);
        group.add(selectButton);
        group.add(sliceButton);
        group.add(parameterBtn);
        group.add(smoothBtn);
        group.add(infoBtn);        
        group.add(zoomInButton);
        group.add(zoomOutButton);        
        // Created with no icon, text or layout cell; it exists only as a group member, so
        // selecting it clears the visible mode toggles.
        tempButton = new JToggleButton();
        group.add(tempButton);            
        
        sep = new JSeparator(SwingConstants.VERTICAL);
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.VERTICAL;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,4,0,4);
        layout.setConstraints(sep,c);
        add(sep);        
        
        icon=Preferences.getResourceImageIcon("tomoplus.icon.undo");       
        if(icon==null) undoBtn = new JButton("Undo");
        else{
           if(com.torvatec.FileNameManager.osName.equalsIgnoreCase("sunos")) {
             undoBtn = new IconButton(icon);
           }else{
             undoBtn = new JButton(icon);
           }
        }        
        undoBtn.setEnabled(false);
        undoBtn.setToolTipText("Undo");
        undoBtn.setPreferredSize(dimension);
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,0,0,0);
        layout.setConstraints(undoBtn,c);
        add(undoBtn);
        
        icon=Preferences.getResourceImageIcon("tomoplus.icon.redo");       
        if(icon==null) redoBtn = new JButton("Redo");
        else{
           if(com.torvatec.FileNameManager.osName.equalsIgnoreCase("sunos")) {
             redoBtn = new IconButton(icon);
           }else{
             redoBtn = new JButton(icon);
           }
        }        
        redoBtn.setEnabled(false);
        redoBtn.setToolTipText("Redo");
        redoBtn.setPreferredSize(dimension);
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,0,0,0);
        layout.setConstraints(redoBtn,c);
        add(redoBtn);          
        
        sep = new JSeparator(SwingConstants.VERTICAL);
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.VERTICAL;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,4,0,4);
        layout.setConstraints(sep,c);
        add(sep);        
        
        icon = Preferences.getResourceImageIcon("tomoplus.icon.segyline");       
        if(icon==null) traceBtn = new JButton("SEGY");
        else traceBtn = new JButton(icon);
        traceBtn.setEnabled(false);
        traceBtn.setToolTipText("Display VTCUBE SEGY Image");        
        traceBtn.setPreferredSize(dimension);
        traceBtn.setMinimumSize(dimension);
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,3,0,0);
        layout.setConstraints(traceBtn,c);
        add(traceBtn);
        
        // The display toggles start unselected and disabled; group1 below fixes which display
        // counts as current.
        icon=Preferences.getResourceImageIcon("tomoplus.icon.rmsxt");
        if(icon==null) modelBtn=new JToggleButton("Model");
        else modelBtn=new JToggleButton(icon);
        modelBtn.setEnabled(false);
        modelBtn.setToolTipText("Display XT RMS Velocity Field");
        modelBtn.setPreferredSize(dimension);
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,0,0,0);
        layout.setConstraints(modelBtn,c);
        add(modelBtn);

        icon=Preferences.getResourceImageIcon("tomoplus.icon.rmsvx");
        // Without icons this toggle and the next fall back to the same "Model" text as modelBtn,
        // so the three differ only in their tooltips.
        if(icon==null) hmodelBtn=new JToggleButton("Model");
        else hmodelBtn=new JToggleButton(icon);
        hmodelBtn.setEnabled(false);
        hmodelBtn.setToolTipText("Display VX RMS Velocity Field");
        hmodelBtn.setPreferredSize(dimension);
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,0,0,0);
        layout.setConstraints(hmodelBtn,c);
        add(hmodelBtn);
        
        icon=Preferences.getResourceImageIcon("tomoplus.icon.rmsvt");
        if(icon==null) vmodelBtn=new JToggleButton("Model");
        else vmodelBtn=new JToggleButton(icon);
        vmodelBtn.setEnabled(false);
        vmodelBtn.setToolTipText("Display VT RMS Velocity Field");
        vmodelBtn.setPreferredSize(dimension);
        c.gridx=col++;
        c.gridy=0;
        // The only nonzero weightx in the row. GridBagLayout gives all spare width to this column,
        // and with a WEST anchor and no fill the button stays at the left of its cell, so the gap
        // opens after it. Example: a toolbar 200 pixels wider than the row's preferred width puts
        // all 200 in this column, pushing the separator, smooth model, 3D and save buttons to the
        // right edge.
        c.weightx=10.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,0,0,0);
        layout.setConstraints(vmodelBtn,c);
        add(vmodelBtn);
        
        // Second group, local to the constructor, holding the trace image button and the XT, VX
        // and VT field toggles. A ButtonGroup accepts any AbstractButton, so the plain traceBtn
        // shares selection with the three toggles: selecting one clears whichever of the four was
        // selected before.
        ButtonGroup group1 = new ButtonGroup();
        group1.add(traceBtn);        
        group1.add(modelBtn);
        group1.add(hmodelBtn);
        group1.add(vmodelBtn);
        // Done after all four have joined group1, so the trace image is the initial choice and the
        // three field toggles start unselected.
        traceBtn.setSelected(true);
                
        sep = new JSeparator(SwingConstants.VERTICAL);
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.VERTICAL;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,4,0,4);
        layout.setConstraints(sep,c);
        add(sep);          
        
        icon=Preferences.getResourceImageIcon("tomoplus.icon.modIcon");       
        if(icon==null) smoothmodelBtn = new JButton("smooth");
        else{
           if(com.torvatec.FileNameManager.osName.equalsIgnoreCase("sunos")) {
             smoothmodelBtn = new IconButton(icon);
           }else{
             smoothmodelBtn = new JButton(icon);
           }
        }        
        smoothmodelBtn.setEnabled(false);
        smoothmodelBtn.setToolTipText("Smooth Model");
        smoothmodelBtn.setPreferredSize(dimension);
        // AbstractButton ignores a press that comes within 1000 milliseconds of the previous one,
        // so a quick double click produces one smooth action rather than two.
        smoothmodelBtn.setMultiClickThreshhold(1000);
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,0,0,0);
        layout.setConstraints(smoothmodelBtn,c);
        add(smoothmodelBtn);            
        
        sep = new JSeparator(SwingConstants.VERTICAL);
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.VERTICAL;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,4,0,4);
        layout.setConstraints(sep,c);
        add(sep);          
        
        icon=Preferences.getResourceImageIcon("tomoplus.icon.frame");
        if(icon==null) v3dButton = new JButton("3DViewer");
        else{
           if(com.torvatec.FileNameManager.osName.equalsIgnoreCase("sunos")) {
             v3dButton = new IconButton(icon);
           }else{
             v3dButton = new JButton(icon);
           }
        }               
        v3dButton.setEnabled(false);
        v3dButton.setToolTipText("Display 3D Image");
        v3dButton.setPreferredSize(dimension);
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,0,0,0);
        layout.setConstraints(v3dButton,c);
        add(v3dButton);   
        
        icon=Preferences.getResourceImageIcon("tomoplus.icon.savegrid");
        if(icon==null) saveButton= new JButton("Save");
        else saveButton= new JButton(icon);
        saveButton.setEnabled(false);
        saveButton.setToolTipText("Extract SEGY Image");
        saveButton.setPreferredSize(dimension);
        c.gridx=col++;
        c.gridy=0;
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,0,0,0);
        layout.setConstraints(saveButton,c);
        add(saveButton);           
        
    }

    /**
     * Simple accessors with no side effects. Each returns the component assigned in the
     * constructor, and no getter creates or replaces a component.
     */
    public JButton get3DButton() { return v3dButton;}  
    public JButton getSaveButton() { return saveButton;}
    
    public JButton getFastNextButton() { return fnextButton;}
    public JButton getFastPrevButton() { return fprevButton;}
    public JButton getNextButton() { return nextButton;}
    public JButton getPrevButton() { return prevButton;}
    
    public JButton getOnOffStrandButton() { return onOffStrandButton;}
    public JButton getAmpUpButton() { return ampUpButton;}
    public JButton getAmpDownButton() { return ampDownButton;}
    
    public JTextField getShotIntervalText() { return shotIntervalText;}
    /**
     * Puts back the same "1" the constructor wrote into the field; the enabled state is left as it
     * is.
     */
    public void setShotIntervalText() { shotIntervalText.setText("1"); } 
    /**
     * Returns velocityField, the box beside the Velocity label, not a separate shot sequence
     * field.
     */
    public JTextField getShotSequenceText() { return velocityField;}
    
    /**
     * Exposes the hidden group member; calling setSelected(true) on it leaves none of the visible
     * mode toggles selected.
     */
    public JToggleButton getTempButton() { return tempButton;}
    public JToggleButton getZoomInButton() { return zoomInButton;}
    public JToggleButton getZoomOutButton() { return zoomOutButton;}    
    public JToggleButton getAddLayerButton() { return addLayerBtn;}
    public JToggleButton getCopyLayerButton() { return copyLayerBtn;}
    public JToggleButton getDeletePointButton() { return deletePointBtn;}
    /**
     * Returns movePointBtn, the Move Point toggle.
     */
    public JToggleButton getDragPointButton() { return movePointBtn;}
    public JToggleButton getClearButton(){ return clearBtn;}
    public JToggleButton getMoveLayerButton() { return moveLayerBtn;}
    public JToggleButton getDeleteLayerButton() { return deleteLayerBtn;}
    public JToggleButton getAddPointButton() { return addPointBtn;}
    public JButton getUndoButton() { return undoBtn;}
    public JButton getRedoButton() { return redoBtn;}  
    
    public JButton getTraceButton() { return traceBtn;}
    /**
     * The three build getters map to the display toggles: the plain getter to the XT field, H to
     * VX and V to VT.
     */
    public JToggleButton getBuildButton() { return modelBtn;}
    public JToggleButton getHBuildButton() { return hmodelBtn;}
    public JToggleButton getVBuildButton() { return vmodelBtn;}    
    public JToggleButton getSelectButton() { return selectButton;}
    public JToggleButton getSliceButton() { return sliceButton; }
    public JToggleButton getParameterButton() { return parameterBtn;}
    public JToggleButton getSmoothButton() { return smoothBtn;}
    public JToggleButton getInformationButton() { return infoBtn;}
    
    /**
     * Returns the smooth model action button, the one whose repeated presses within 1000
     * milliseconds are ignored.
     */
    public JButton getSmoothModelButton() { return smoothmodelBtn;}
    
       
}
