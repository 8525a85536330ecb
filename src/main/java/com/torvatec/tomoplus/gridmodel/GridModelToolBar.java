/*
 * Builds the grid model window's toolbar: a row of icon buttons, a spacer, a nested LayerToolBar
 * and a set of mode toggles. Each control gets an icon from Preferences by key, or a text label
 * when no image is found. The toolbar attaches no listeners itself, so outside code reaches each
 * control through its getter and wires the actions. on_off switches the whole bar, including the
 * nested layer toolbar, and init ends by calling it with false. The toolbar therefore starts
 * disabled until a caller enables it. Five toggles are registered with the layer toolbar's group
 * once every toggle exists.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.gui.framework.ToolBar;
import com.torvatec.util.Preferences;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JToggleButton;

public class GridModelToolBar extends ToolBar
{

/**
 * Plain JButtons are used for one-shot actions; the JToggleButton fields keep a selected state and
 * are the ones registered with layerToolBar.group.
 */
private JButton fitButton;
private JButton zoomInButton;
private JButton zoomOutButton;
private JButton informationButton;
private JButton veloRangeButton;
private JButton restoreButton;
private JButton rayButton;
private JButton rayDensityButton;
private JButton reflectorButton;
private JButton geometryButton;
private JButton geom2layerButton;
private JToggleButton wellButton;
private JButton thickButton;
private JButton segyButton;
private JButton reGridButton;
private JButton drawGridButton;
private JButton segyControlButton;
private JToggleButton velocity2layerButton;
private JToggleButton fillVelocityButton;
private JToggleButton smoothModelButton;
private JToggleButton fixZoneButton;

/**
 * Nested toolbar placed after the spacer label. Its group collects the five toggles and its on_off
 * is driven from this class's on_off, so it must be constructed before either of those runs.
 */
LayerToolBar layerToolBar;

public GridModelToolBar() 
{
super();
        init();   
} 

private void init() 
{
// Every button gets 25x25 as both minimum and preferred size, so icon buttons and text-fallback
// buttons take the same footprint.
Dimension buttonDimension = new Dimension(25,25);
        ImageIcon iconImage = null;

// Left-aligned with zero horizontal and vertical gaps, so controls sit edge to edge and the order
// of the add calls below is the order on screen.
setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
// Each button follows one pattern: look up an icon by property key, and when Preferences returns
// null fall back to a short text label so the button still shows something without image
// resources.
iconImage = Preferences.getResourceImageIcon("tomoplus.icon.fit");  
if (iconImage == null) 
    fitButton = new JButton("Fit 1:1");
else 
    fitButton = new JButton(iconImage);
fitButton.setToolTipText("Fit in proportion");
fitButton.setMinimumSize(buttonDimension);
fitButton.setPreferredSize(buttonDimension);
add(fitButton);


 iconImage = Preferences.getResourceImageIcon("tomoplus.icon.zoomIn");  
if (iconImage == null) 
    zoomInButton = new JButton("Zoom In");
else 
    zoomInButton = new JButton(iconImage);
// No listener is attached to any button in this class; what a press does is decided by the code
// that fetches the button through its getter.
zoomInButton.setToolTipText("Zoom In 2X");
zoomInButton.setMinimumSize(buttonDimension);
zoomInButton.setPreferredSize(buttonDimension);
add(zoomInButton);


iconImage = Preferences.getResourceImageIcon("tomoplus.icon.zoomOut");  
if (iconImage == null) 
    zoomOutButton = new JButton("Zoom Out");
else 
    zoomOutButton = new JButton(iconImage);
zoomOutButton.setToolTipText("Zoom out by 1/2");
zoomOutButton.setMinimumSize(buttonDimension);
zoomOutButton.setPreferredSize(buttonDimension);
add(zoomOutButton);

iconImage = Preferences.getResourceImageIcon("tomoplus.icon.datinfo");  
if (iconImage == null) 
    informationButton = new JButton("info");
else 
    informationButton = new JButton(iconImage);
informationButton.setToolTipText("Model information.");
informationButton.setMinimumSize(buttonDimension);
informationButton.setPreferredSize(buttonDimension);
add(informationButton);


iconImage = Preferences.getResourceImageIcon("tomoplus.icon.velocityRange");  
if (iconImage == null) 
    veloRangeButton = new JButton("velocity range pick");
else 
    veloRangeButton = new JButton(iconImage);
veloRangeButton.setToolTipText("Choose the Range of Velocity to View.");
veloRangeButton.setMinimumSize(buttonDimension);
veloRangeButton.setPreferredSize(buttonDimension);
add(veloRangeButton);

iconImage = Preferences.getResourceImageIcon("tomoplus.icon.modIcon");  
if (iconImage == null) 
    restoreButton = new JButton("Model");
else 
    restoreButton = new JButton(iconImage);
restoreButton.setToolTipText("Display Model Only");
restoreButton.setMinimumSize(buttonDimension);
restoreButton.setPreferredSize(buttonDimension);
add(restoreButton);

iconImage = Preferences.getResourceImageIcon("tomoplus.icon.raydensity");  
if (iconImage == null) 
    rayDensityButton = new JButton("Density");
else 
    rayDensityButton = new JButton(iconImage);
rayDensityButton.setToolTipText("Display Ray Density");
rayDensityButton.setMinimumSize(buttonDimension);
rayDensityButton.setPreferredSize(buttonDimension);
add(rayDensityButton);

iconImage = Preferences.getResourceImageIcon("tomoplus.icon.rayIcon");  
if (iconImage == null) 
    rayButton = new JButton("Raypath");
else 
    rayButton = new JButton(iconImage);
rayButton.setToolTipText("Display Raypath");
rayButton.setMinimumSize(buttonDimension);
rayButton.setPreferredSize(buttonDimension);
add(rayButton);

iconImage = Preferences.getResourceImageIcon("tomoplus.icon.reflector");  
if (iconImage == null) 
    reflectorButton = new JButton("Reflector");
else 
    reflectorButton = new JButton(iconImage);
reflectorButton.setToolTipText("Display Reflector");
reflectorButton.setMinimumSize(buttonDimension);
reflectorButton.setPreferredSize(buttonDimension);
add(reflectorButton);

iconImage = Preferences.getResourceImageIcon("tomoplus.icon.shotmapIcon");  
if (iconImage == null) 
    geometryButton = new JButton("Geometry");
else 
    geometryButton = new JButton(iconImage);
geometryButton.setToolTipText("Display Geometry");
geometryButton.setMinimumSize(buttonDimension);
geometryButton.setPreferredSize(buttonDimension);
add(geometryButton);

// Its text fallback repeats the geometry button's label, so without icons only the tooltip tells
// the two apart.
iconImage = Preferences.getResourceImageIcon("tomoplus.icon.maktop");  
if (iconImage == null) 
    geom2layerButton = new JButton("Geometry");
else 
    geom2layerButton = new JButton(iconImage);
// Disabled at creation and set disabled again by every on_off call, so on_off never enables this
// button.
geom2layerButton.setEnabled(false);
geom2layerButton.setToolTipText("Build Layer From Receiver");
geom2layerButton.setMinimumSize(buttonDimension);
geom2layerButton.setPreferredSize(buttonDimension);
add(geom2layerButton);

iconImage = Preferences.getResourceImageIcon("tomoplus.icon.linesize");  
if (iconImage == null) 
    thickButton = new JButton("Line Size");
else 
    thickButton = new JButton(iconImage);
thickButton.setToolTipText("Change Line Thickness");
 thickButton.setMinimumSize(buttonDimension);
 thickButton.setPreferredSize(buttonDimension);
add(thickButton);


iconImage = Preferences.getResourceImageIcon("tomoplus.icon.segyModIcon");  
if (iconImage == null) 
    segyButton = new JButton("Output SEGY");
else 
    segyButton = new JButton(iconImage);
segyButton.setToolTipText("Output SEGY");
 segyButton.setMinimumSize(buttonDimension);
segyButton.setPreferredSize(buttonDimension);
add(segyButton);

iconImage = Preferences.getResourceImageIcon("tomoplus.icon.regrid");  
if (iconImage == null) 
    reGridButton = new JButton("regrid");
else 
    reGridButton = new JButton(iconImage);
reGridButton.setToolTipText("Re-grid model");
 reGridButton.setMinimumSize(buttonDimension);
reGridButton.setPreferredSize(buttonDimension);
add(reGridButton);

iconImage = Preferences.getResourceImageIcon("tomoplus.icon.applyGrid");  
if (iconImage == null) 
    drawGridButton = new JButton("Draw Grid");
else 
    drawGridButton = new JButton(iconImage);

// Like geom2layerButton, on_off always disables this one, so after construction it can be enabled
// only by a direct call through its getter.
iconImage = Preferences.getResourceImageIcon("tomoplus.icon.segydp");  
if (iconImage == null) 
    segyControlButton = new JButton("Control");
else 
    segyControlButton = new JButton(iconImage);
segyControlButton.setToolTipText("SEGY Control Panel");
 segyControlButton.setMinimumSize(buttonDimension);
segyControlButton.setPreferredSize(buttonDimension);
add(segyControlButton);

// From here on the controls are JToggleButtons. wellButton and the four toggles created later are
// registered with layerToolBar.group at the end of init.
iconImage = Preferences.getResourceImageIcon("tomoplus.icon.loadwell");  
if (iconImage == null) 
    wellButton = new JToggleButton("Well");
else 
    wellButton = new JToggleButton(iconImage);
wellButton.setToolTipText("Set Well Parameters");
 wellButton.setMinimumSize(buttonDimension);
wellButton.setPreferredSize(buttonDimension);
add(wellButton);


iconImage = Preferences.getResourceImageIcon("tomoplus.icon.velocityIcon");  
if (iconImage == null) 
    velocity2layerButton = new JToggleButton("Layer");
else 
    velocity2layerButton = new JToggleButton(iconImage);
// Disabled at creation, but unlike geom2layerButton it follows the flag passed to on_off, so
// on_off(true) enables it.
velocity2layerButton.setEnabled(false);
velocity2layerButton.setToolTipText("Extract Layer From Model Velocity");
velocity2layerButton.setMinimumSize(buttonDimension);
velocity2layerButton.setPreferredSize(buttonDimension);
add(velocity2layerButton);

        // Empty 5x28 label used as a fixed spacer between the button run and the layer toolbar.
        JLabel label = new JLabel("");
        label.setMinimumSize(new Dimension(5,28) );
        label.setPreferredSize(new Dimension(5,28) );
        add(label);

layerToolBar = new LayerToolBar();
// Only the minimum size is set here, so the preferred size comes from LayerToolBar itself.
layerToolBar.setMinimumSize(new Dimension(260,28) );
add(layerToolBar);

iconImage = Preferences.getResourceImageIcon("tomoplus.icon.2ddisplay");  
if (iconImage == null) 
    fixZoneButton = new JToggleButton("fix");
else 
    fixZoneButton = new JToggleButton(iconImage);
fixZoneButton.setToolTipText("Fixing user-defined zones");
fixZoneButton.setMinimumSize(buttonDimension);
fixZoneButton.setPreferredSize(buttonDimension);
add(fixZoneButton);


iconImage = Preferences.getResourceImageIcon("tomoplus.icon.layervel");  
if (iconImage == null) 
    fillVelocityButton = new JToggleButton("fill");
else 
    fillVelocityButton = new JToggleButton(iconImage);
fillVelocityButton.setToolTipText("Fill in velocity");
fillVelocityButton.setMinimumSize(buttonDimension);
fillVelocityButton.setPreferredSize(buttonDimension);
add(fillVelocityButton);

iconImage = Preferences.getResourceImageIcon("tomoplus.icon.smvel");  
if (iconImage == null) 
    smoothModelButton = new JToggleButton("smooth");
else 
    smoothModelButton = new JToggleButton(iconImage);
smoothModelButton.setToolTipText("Smooth partial model");
smoothModelButton.setMinimumSize(buttonDimension);
smoothModelButton.setPreferredSize(buttonDimension);
add(smoothModelButton);

// Must come after all five toggles are created, since each field is still null until its
// construction line has run.
layerToolBar.group.add(velocity2layerButton);
layerToolBar.group.add(fillVelocityButton);
layerToolBar.group.add(smoothModelButton);
layerToolBar.group.add(fixZoneButton);
layerToolBar.group.add(wellButton);

// Disables the controls so the toolbar starts inactive. This call also needs every field above to
// be assigned, drawGridButton included, or setEnabled would throw a NullPointerException.
on_off(false);
} //end INIT

/**
 * Empty, because the toolbar registers no listeners and holds no resources of its own.
 */
public void dispose()
{
}

/**
 * Each getter returns the live instance held by this toolbar, which is the only way outside code
 * can reach the private buttons.
 */
public JButton getFitButton()
{
return fitButton;
} 

public JButton getZoomInButton()
{
return zoomInButton;
} 

public JButton getZoomOutButton()
{
return zoomOutButton;
} 

public JButton getVeloRangeButton()
{
return veloRangeButton;
} 

public JButton getRestoreButton()
{
return restoreButton;
} 

public JButton getRayDensityButton()
{
return rayDensityButton;
} 

public JButton getRayButton()
{
return rayButton;
} 

public JButton getReflectorButton()
{
return reflectorButton;
} 

public JButton getThickButton()
{
return thickButton;
} 

public JButton getSegyButton()
{
return segyButton;
} 

public JButton getReGridButton()
{
return reGridButton;
} 

public JButton getDrawGridButton()
{
return drawGridButton;
} 

public JButton getInformationButton()
{
return informationButton;
} 

public JToggleButton getWellButton()
{
return wellButton;
} 

public JButton getGeometryButton()
{
return geometryButton;
} 

public JButton getGeomToLayerButton()
{
return geom2layerButton;
} 

public JButton getSegyControlButton()
{
return segyControlButton;
} 

public JToggleButton getFillVelocityButton()
{
return fillVelocityButton;
} 

public JToggleButton getSmoothModelButton()
{
return smoothModelButton;
} 

public JToggleButton getFixZoneButton()
{
return fixZoneButton;
} 

public JToggleButton getVelocityLayerButton()
{
return velocity2layerButton;
}

/**
 * Enables or disables the whole toolbar in one call. geom2layerButton and segyControlButton ignore
 * b and are disabled every time, so on_off(true) enables 19 of the 21 controls.
 */
public void on_off(boolean b)
{
fitButton.setEnabled(b);
zoomInButton.setEnabled(b);
zoomOutButton.setEnabled(b);
informationButton.setEnabled(b);
veloRangeButton.setEnabled(b);
restoreButton.setEnabled(b);
rayButton.setEnabled(b);
rayDensityButton.setEnabled(b);
reflectorButton.setEnabled(b);
geometryButton.setEnabled(b);
geom2layerButton.setEnabled(false);
wellButton.setEnabled(b);
thickButton.setEnabled(b);
segyButton.setEnabled(b);
reGridButton.setEnabled(b);
drawGridButton.setEnabled(b);
segyControlButton.setEnabled(false);
fillVelocityButton.setEnabled(b);
smoothModelButton.setEnabled(b);
fixZoneButton.setEnabled(b);
velocity2layerButton.setEnabled(b);
// Passes the same flag down so the nested layer toolbar's controls track this toolbar's state.
layerToolBar.on_off(b);
}

} // GridModelToolBar
