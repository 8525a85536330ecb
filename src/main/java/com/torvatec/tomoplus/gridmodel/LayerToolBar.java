/*
 * Builds a left-aligned row of 25 by 25 toggle buttons for the layer editor, grouped as layer,
 * point, smoothing, display and cancel tools with vertical separators between the groups. Each
 * button shows an icon from a resource key when Preferences returns one, and a text label
 * otherwise. Every button starts disabled; on_off switches the visible tools and the two phantom
 * buttons together but leaves undo and redo alone. Callers get the buttons through getters and
 * attach their own actions.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.util.Preferences;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;

public class LayerToolBar extends JPanel {

private JToggleButton addLayerBtn;
private JToggleButton copyLayerBtn;
private JToggleButton moveLayerBtn;
private JToggleButton deleteLayerBtn;

private JToggleButton addPointBtn;
private JToggleButton movePointBtn;
private JToggleButton deletePointBtn;
private JToggleButton smoothBtn;

/**
 * Created, disabled, sized and put in the button group like the tools, but never added to the
 * panel.
 */
private JToggleButton createPhantomBtn;
private JToggleButton deletePhantomBtn;

/**
 * Kept out of the button group, so its on/off state does not depend on which tool is selected.
 */
private JToggleButton displayLineBtn;
private JToggleButton clearBtn;

/**
 * Not added to the panel, not in the group, and not touched by on_off, so they stay disabled
 * unless a caller enables them through the getters.
 */
private JToggleButton undoBtn;
private JToggleButton redoBtn;


/**
 * Package-private; a ButtonGroup allows at most one member selected at a time.
 */
ButtonGroup group;

public LayerToolBar()
{
    init();
}

private void init()
{

    ImageIcon icon;
    JSeparator sep;
    // One Dimension instance is shared by every button's preferred size, and by addLayerBtn's
    // minimum size.
    Dimension dimension = new Dimension(25,25);

    // Left alignment with zero horizontal and vertical gaps places the buttons edge to edge.
    setLayout(new FlowLayout(FlowLayout.LEFT,0,0));

    


    //Layer Buttons

    //Icon for building a layer on a display
    icon = Preferences.getResourceImageIcon("tomoplus.icon.addLayer");
    // The text label is used only when the icon resource cannot be loaded, so the button still
    // shows something.
    if(icon == null)
         addLayerBtn = new JToggleButton("Build");
    else
         addLayerBtn = new JToggleButton(icon);


    addLayerBtn.setEnabled(false);
    addLayerBtn.setToolTipText("Build Layer");
    addLayerBtn.setPreferredSize(dimension);
    // addLayerBtn is the only button that also gets a minimum size.
    addLayerBtn.setMinimumSize(dimension);
    add(addLayerBtn);


    //Icon for copying and moving a layer
    icon = Preferences.getResourceImageIcon("tomoplus.icon.layDataIcon");
    if(icon == null)
         copyLayerBtn = new JToggleButton("Copy");
    else
         copyLayerBtn = new JToggleButton(icon);


    copyLayerBtn.setEnabled(false);
    copyLayerBtn.setToolTipText("Copy and Move Layer");
    copyLayerBtn.setPreferredSize(dimension);
    add(copyLayerBtn);



    //Icon for moving a layer
    icon = Preferences.getResourceImageIcon("tomoplus.icon.moveLayer");
    if(icon == null)
         moveLayerBtn = new JToggleButton("Move");
    else
         moveLayerBtn = new JToggleButton(icon);

    moveLayerBtn.setEnabled(false);
    moveLayerBtn.setToolTipText("Move Layer");
    moveLayerBtn.setPreferredSize(dimension);
    add(moveLayerBtn);


    //Icon for deleting a layer
    icon = Preferences.getResourceImageIcon("tomoplus.icon.deletelayer");
    if(icon == null)
         deleteLayerBtn = new JToggleButton("Delete");
    else
         deleteLayerBtn = new JToggleButton(icon);

    deleteLayerBtn.setEnabled(false);
    deleteLayerBtn.setToolTipText("Delete Layer");
    deleteLayerBtn.setPreferredSize(dimension);
    add(deleteLayerBtn);



    //Separator
    sep = new JSeparator(JSeparator.VERTICAL);
    add(sep);

    
    //Point Buttons

    //Icon for adding a point to the current layer
    icon = Preferences.getResourceImageIcon("tomoplus.icon.addpoint");
    if(icon == null)
         addPointBtn = new JToggleButton("Add");
    else
         addPointBtn = new JToggleButton(icon);

    addPointBtn.setEnabled(false);
    addPointBtn.setToolTipText("Add Point");
    addPointBtn.setPreferredSize(dimension);
    add(addPointBtn);


    //Icon for moving a point of the current layer
    icon = Preferences.getResourceImageIcon("tomoplus.icon.movePoint");
    if(icon == null)
          movePointBtn = new JToggleButton("Move Point");
    else
          movePointBtn = new JToggleButton(icon);

    movePointBtn.setEnabled(false);
    movePointBtn.setToolTipText("Move Point");
    movePointBtn.setPreferredSize(dimension);
    add(movePointBtn);


    //Icon for deleting a point of the current layer
    icon = Preferences.getResourceImageIcon("tomoplus.icon.deletePoint");
    if(icon == null)
          deletePointBtn = new JToggleButton("Delete Point");
    else
          deletePointBtn = new JToggleButton(icon);

    deletePointBtn.setEnabled(false);
    deletePointBtn.setToolTipText("Delete Point");
    deletePointBtn.setPreferredSize(dimension);
    add(deletePointBtn);


    //Separator
    sep = new JSeparator(JSeparator.VERTICAL);
    add(sep);

    //Smoothing Buttons

    //Icon for smoothing a layer
    icon = Preferences.getResourceImageIcon("tomoplus.icon.smooth2");
    if(icon == null)
         smoothBtn = new JToggleButton("Smooth");
    else
         smoothBtn = new JToggleButton(icon);


    smoothBtn.setEnabled(false);
    smoothBtn.setToolTipText("Smooth Layer");
    smoothBtn.setPreferredSize(dimension);
    add(smoothBtn);


    //Separator
    sep = new JSeparator(JSeparator.VERTICAL);
    add(sep);

    //Phantom Buttons (created but not added to the panel)

    //Icon for creating a phantom image
    icon = Preferences.getResourceImageIcon("tomoplus.icon.copyint");
    if(icon == null)
          createPhantomBtn = new JToggleButton("Phantom");
    else
          createPhantomBtn = new JToggleButton(icon);

    createPhantomBtn.setEnabled(false);
    createPhantomBtn.setToolTipText("Create Phantom Image");
    createPhantomBtn.setPreferredSize(dimension);


    //Icon for deleting a phantom image
    icon = Preferences.getResourceImageIcon("tomoplus.icon.clearpt");
    if(icon == null)
        deletePhantomBtn = new JToggleButton("Phantom");
    else
        deletePhantomBtn = new JToggleButton(icon);


    deletePhantomBtn.setEnabled(false);
    deletePhantomBtn.setToolTipText("Delete Phantom Image");
    deletePhantomBtn.setPreferredSize(dimension);


    //Miscellaneous Buttons
    //Icon for switching off or on to display the layer
    icon = Preferences.getResourceImageIcon("tomoplus.icon.stadisplay");
    if(icon == null)
        displayLineBtn = new JToggleButton("Display");
    else
        displayLineBtn = new JToggleButton(icon);

    displayLineBtn.setEnabled(false);
    displayLineBtn.setToolTipText("On / Off Layer");
    displayLineBtn.setPreferredSize(dimension);
    add(displayLineBtn);



    //Separator
    sep = new JSeparator(JSeparator.VERTICAL);
    add(sep);


    //Icon for clearing all activities
    icon = Preferences.getResourceImageIcon("tomoplus.icon.clearAll");
    if(icon == null)
          clearBtn = new JToggleButton("Cancel");
    else
          clearBtn = new JToggleButton(icon);


    clearBtn.setEnabled(false);
    clearBtn.setToolTipText("Cancel");
    clearBtn.setPreferredSize(dimension);
    add(clearBtn);

    // Pressing any member deselects the one selected before. Cancel is a member, so choosing it
    // drops the active editing tool.
    group = new ButtonGroup();


    group.add(createPhantomBtn);
    group.add(deletePhantomBtn);

    group.add(addLayerBtn);
    group.add(copyLayerBtn);
    group.add(moveLayerBtn);
    group.add(deleteLayerBtn);

    group.add(movePointBtn);
    group.add(addPointBtn);
    group.add(deletePointBtn);

    group.add(smoothBtn);
    group.add(clearBtn);

    // This separator is the last component on the panel and follows the Cancel button.
    sep = new JSeparator(JSeparator.VERTICAL);
    add(sep);


    //Icon for undo (not added to the panel)
    icon = Preferences.getResourceImageIcon("tomoplus.icon.undo");
    if(icon == null)
          undoBtn = new JToggleButton("Undo");
    else
          undoBtn = new JToggleButton(icon);


    undoBtn.setEnabled(false);
    undoBtn.setToolTipText("Undo");
    undoBtn.setPreferredSize(dimension);


    //redo (not added to the panel)
    icon = Preferences.getResourceImageIcon("tomoplus.icon.redo");

    if(icon == null)
          redoBtn = new JToggleButton("Redo");
    else
          redoBtn = new JToggleButton(icon);


    redoBtn.setEnabled(false);
    redoBtn.setToolTipText("Redo");
    redoBtn.setPreferredSize(dimension);
}

public  JToggleButton getDeletePhantomButton()
{
       return deletePhantomBtn;
}

public  JToggleButton getAddLayerButton()
{
   return addLayerBtn;
}

public  JToggleButton getCopyLayerButton()
{
   return copyLayerBtn;
}

public  JToggleButton getMovePointButton()
{
   return movePointBtn;
}

public  JToggleButton getAddPointButton()
{
   return addPointBtn;
}

public  JToggleButton getDeletePointButton() {
    return deletePointBtn;
}

public  JToggleButton getClearButton()
{
   return clearBtn;
}

public  JToggleButton getMoveLayerButton()
{
   return moveLayerBtn;
}

public  JToggleButton getDeleteLayerButton()
{
   return deleteLayerBtn;
}

public  JToggleButton getSmoothButton()
{
   return smoothBtn;
}


public  JToggleButton getUndoButton()
{
   return undoBtn;
}

public  JToggleButton getRedoButton()
{
   return redoBtn;
}

public  JToggleButton getDisplayLineButton()
{
   return displayLineBtn;
}


/**
 * Enables or disables the shown tools, the display toggle, Cancel and both phantom buttons
 * together; undo and redo are not changed.
 */
public void on_off(boolean b)
{
    addLayerBtn.setEnabled(b);
    copyLayerBtn.setEnabled(b);
    moveLayerBtn.setEnabled(b);
    deleteLayerBtn.setEnabled(b);

    addPointBtn.setEnabled(b);
    movePointBtn.setEnabled(b);
    deletePointBtn.setEnabled(b);
    smoothBtn.setEnabled(b);

    createPhantomBtn.setEnabled(b);
    deletePhantomBtn.setEnabled(b);

    displayLineBtn.setEnabled(b);
    clearBtn.setEnabled(b);
}

}
