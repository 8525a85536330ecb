/*
 * Builds the viewer's Swing toolbar and menu bar, and registers the controls it creates in a
 * shared Hashtable under fixed string keys. Callers can then look up a group of controls by key,
 * for example to attach listeners or enable them. The toolbar method fills the "_GeneralTool"
 * group and nests a slice-navigation panel whose controls go into a separate "SliceControl" group.
 * The menu method only registers four empty item lists and returns a bar with no menus.
 * Hashtable.put replaces any earlier entry, so building again into the same table swaps in the new
 * lists.
 */
package com.torvatec.powerpick.viewer3D;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToolBar;

class WindowBuilder {

    /**
     * Only static factory methods are offered, so the class is never instantiated.
     */
    private WindowBuilder() {
    }

    /**
     * Creates tool bar and returns it.
     *
     * @return tool bar
     */
    public static JToolBar createToolBar(Hashtable table) {

        JToolBar toolBar = new JToolBar("ToolBar");
        toolBar.setFloatable(false);
        ArrayList GeneralTool = new ArrayList();
        table.put("_GeneralTool", GeneralTool);
        // Each icon button gets this size as both preferred and maximum, so the toolbar keeps it
        // at 25x25 instead of stretching it.
        Dimension size = new Dimension(25, 25);
        Dimension separator = new Dimension(8, 20);
        JButton button;

        // The three auto-picking buttons share the action command "CreateLayer" and differ only by
        // icon and tooltip. A listener that must tell them apart has to use the event source, not
        // the command string.
        button = new JButton(Resource.lyIcon());
        button.setPreferredSize(size);
        button.setMaximumSize(size);
        // Every toolbar button starts disabled and fires no action until something enables it.
        button.setEnabled(false);
        GeneralTool.add(button);
        button.setActionCommand("CreateLayer");
        button.setToolTipText("Auto picking with shot seeds");
        toolBar.add(button);

        button = new JButton(Resource.offsetIcon());
        button.setPreferredSize(size);
        button.setMaximumSize(size);
        button.setEnabled(false);
        GeneralTool.add(button);
        button.setActionCommand("CreateLayer");
        button.setToolTipText("Auto picking with offset seeds");
        toolBar.add(button);

        button = new JButton(Resource.allIcon());
        button.setPreferredSize(size);
        button.setMaximumSize(size);
        button.setEnabled(false);
        GeneralTool.add(button);
        button.setActionCommand("CreateLayer");
        button.setToolTipText("Auto picking with both seeds");
        toolBar.add(button);

        button = new JButton(Resource.commitIcon());
        button.setPreferredSize(size);
        button.setMaximumSize(size);
        button.setEnabled(false);
        GeneralTool.add(button);
        button.setActionCommand("CommitPick");
        button.setToolTipText("Commit current auto picks");
        // Of the toolbar buttons, only the commit button turns on rollover.
        button.setRolloverEnabled(true);
        toolBar.add(button);

        toolBar.addSeparator(separator);
        button = new JButton(Resource.axisIcon());
        button.setPreferredSize(size);
        button.setMaximumSize(size);
        button.setEnabled(false);
        GeneralTool.add(button);
        button.setActionCommand("axis");
        button.setToolTipText("Show axis control dialog");
        toolBar.add(button);

        button = new JButton(Resource.centerIcon());
        button.setPreferredSize(size);
        button.setMaximumSize(size);
        button.setEnabled(false);
        GeneralTool.add(button);
        button.setActionCommand("center");
        button.setToolTipText("Translate to center of view");
        toolBar.add(button);

        button = new JButton(Resource.zoominIcon());
        button.setPreferredSize(size);
        button.setMaximumSize(size);
        button.setEnabled(false);
        GeneralTool.add(button);
        button.setActionCommand("zoomIn");
        button.setToolTipText("Zoom in");
        toolBar.add(button);

        button = new JButton(Resource.zoomoutIcon());
        button.setPreferredSize(size);
        button.setMaximumSize(size);
        button.setEnabled(false);
        GeneralTool.add(button);
        button.setActionCommand("zoomOut");
        button.setToolTipText("Zoom out");
        toolBar.add(button);

        toolBar.addSeparator(separator);

        button = new JButton(Resource.colormIcon());
        button.setPreferredSize(size);
        button.setMaximumSize(size);
        button.setEnabled(false);
        GeneralTool.add(button);
        button.setActionCommand("ccolor");
        button.setToolTipText("Colormap of Auto-Picks");
        toolBar.add(button);

        button = new JButton(Resource.propertyIcon());
        button.setPreferredSize(size);
        button.setMaximumSize(size);
        button.setEnabled(false);
        GeneralTool.add(button);
        button.setActionCommand("property");
        button.setToolTipText("Display the property dialog");
        toolBar.add(button);

        button = new JButton(Resource.deleteIcon());
        button.setEnabled(false);
        GeneralTool.add(button);
        button.setActionCommand("delete");
        button.setToolTipText("Delete selected object");
        toolBar.addSeparator(separator);

        // The slice-navigation controls are registered under their own key. This lets them be
        // handled as a group apart from the general tool buttons.
        ArrayList alist = new ArrayList();
        table.put("SliceControl", alist);
        toolBar.add(createControllerPanel(alist));
        return toolBar;
    }

    /**
     * Each control built here is appended to the given list in creation order. The list holds a
     * combo box, slider, label and text field as well as buttons, so entries are not all of one
     * component type.
     */
    private static JPanel createControllerPanel(ArrayList generalTool) {

        JPanel panel = new JPanel(new BorderLayout());
        JPanel paneleft = new JPanel();
        JButton button = new JButton(" Seed - ");
        button.setActionCommand("PreSlice");
        button.setToolTipText("Previous Line with seeds");
        generalTool.add(button);
        button.setEnabled(false);
        paneleft.add(button);
        // The two-entry seed-type selector is the only control in this panel left enabled from the
        // start, and it fires "SeedType" when the choice changes.
        JComboBox type = new JComboBox(new String[]{"Shot ", "Offset"});
        type.setActionCommand("SeedType");
        type.setEditable(false);
        type.setToolTipText("Choose shot/offset seeds");
        generalTool.add(type);
        paneleft.add(type);
        button = new JButton(" Seed + ");
        button.setActionCommand("NextSlice");
        button.setToolTipText("Next Line with seeds");
        generalTool.add(button);
        button.setEnabled(false);
        paneleft.add(button);
        // With a left-to-right orientation, BEFORE_LINE_BEGINS places the seed controls on the
        // west side, and AFTER_LINE_ENDS below puts the navigation group on the east side.
        panel.add(paneleft, BorderLayout.BEFORE_LINE_BEGINS);

        JPanel panerighjt = new JPanel();
        button = new JButton("Select");
        button.setActionCommand("HighlightSlice");
        button.setToolTipText("Highlight Slice");
        generalTool.add(button);
        button.setEnabled(false);
        panerighjt.add(button);
        button = new JButton("|<< ");
        button.setActionCommand("FirstSlice");
        button.setToolTipText("Go to the first");
        generalTool.add(button);
        button.setEnabled(false);
        panerighjt.add(button);

        // A default JSlider spans 0 to 100 and starts at 50; nothing here changes that range.
        JSlider slider = new JSlider();

        // Setting the minimum and maximum to the same 150x20 size keeps the slider at a fixed
        // width inside the panel's flow layout.
        Dimension size = new Dimension(150, 20);
        slider.setMaximumSize(size);
        slider.setMinimumSize(size);
        slider.setEnabled(false);
        generalTool.add(slider);
        panerighjt.add(slider);

        button = new JButton(" >>|");
        button.setActionCommand("LastSlice");
        button.setToolTipText("Go to the last");
        generalTool.add(button);
        button.setEnabled(false);
        panerighjt.add(button);

        JLabel shotoffset = new JLabel(" Seq#");
        generalTool.add(shotoffset);
        panerighjt.add(shotoffset);

        // The five-column field is fixed at 50x20 and fires "SliceIndex" when Enter is pressed in
        // it.
        JTextField indexField = new JTextField(5);
        size = new Dimension(50, 20);
        indexField.setEnabled(false);
        indexField.setMaximumSize(size);
        indexField.setMinimumSize(size);
        indexField.setActionCommand("SliceIndex");
        generalTool.add(indexField);
        panerighjt.add(indexField);
        panel.add(panerighjt, BorderLayout.AFTER_LINE_ENDS);
        return panel;
    }

    /**
     * Creates menu bar and returns it.
     *
     * @return menu bar
     */
    public static JMenuBar createMenuBar(Hashtable table) {

        // No menus are added, so the returned bar is empty. Only the four registered lists are
        // useful, and a lookup that iterates one of them performs no steps while it stays empty.
        JMenuBar menuBar = new JMenuBar();
        //File menu items
        ArrayList fMenuItems = new ArrayList();
        table.put("_fileMenuItems", fMenuItems);

        //Tool menu items
        ArrayList tMenuItems = new ArrayList();
        table.put("_toolMenuItem", tMenuItems);

        //Torvatec menu items
        ArrayList GeotItems = new ArrayList();
        table.put("_GeotMenuItems", GeotItems);

        //View menu item
        ArrayList vMenuItems = new ArrayList();
        table.put("_viewMenuItems", vMenuItems);


        return menuBar;
    }
}
