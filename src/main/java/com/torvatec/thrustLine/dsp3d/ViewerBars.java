/*
 * Builds the 3D viewer's tool bar and menu bar once, in the constructor, and wires the buttons,
 * text fields, combo box and menu items to one shared ActionListener, so the caller tells them
 * apart by action command string. The int flag decides which velocity toggles are shown or
 * enabled, the tooltip of the XT toggle, and the labels in the slice-direction combo box. Controls
 * the caller must read or update later are kept in fields and handed out through getters. These
 * are the scale and position fields, the slider, the combo box, the reverse toggle and the three
 * velocity toggles. Every other control is reached only through its action command.
 */
package com.torvatec.thrustLine.dsp3d;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

class ViewerBars {

    private JToolBar toolBar = null;
    private JMenuBar menuBar = null;
    private JTextField _scale = null;
    private JTextField _PositionText = null;
    private JSlider _slide = null;
    private JComboBox _cbox = null;
    private JToggleButton _tgbutton = null;
    /**
     * Indexed 0 = vx, 1 = xt, 2 = vt, which differs from the order the toggles are created and
     * added to the tool bar.
     */
    private JToggleButton[] _xvt = null;

    /**
     * Every field is assigned while these two calls run, so each getter returns a non-null
     * component once construction finishes.
     */
    public ViewerBars(ActionListener actionListener, int flag) {

        toolBar = createToolBar(actionListener, flag);
        menuBar = createMenuBar(actionListener);

    }

    /**
     * Returns the field array itself, so enabling or selecting an element acts on the live button.
     * With any flag other than 0 the vt and vx toggles still exist here even though they were
     * never added to the tool bar.
     */
    public JToggleButton[] getxvt() {
        return _xvt;
    }

    public JToggleButton getOther() {
        return _tgbutton;
    }

    public JSlider getSlide() {
        return _slide;
    }

    public JComboBox getSliceTypeBox() {
        return _cbox;
    }

    public JTextField getPositionText() {
        return _PositionText;
    }

    public JTextField getScale() {
        return _scale;
    }

    public JToolBar getToolBar() {
        return toolBar;
    }

    public JMenuBar getMenuBar() {
        return menuBar;
    }

    /**
     * Adds controls left to right in the order of the calls below; the layout order on screen is
     * exactly this sequence of toolBar.add calls.
     */
    private JToolBar createToolBar(ActionListener actionListener, int flag) {
        JToolBar toolBar = new JToolBar("ToolBar");
        toolBar.setFloatable(false);
        JButton button = new JButton(Resource.axisIcon());
        button.setActionCommand("axis");
        button.setToolTipText("Show axis control dialog");
        button.setBorderPainted(false);
        button.addActionListener(actionListener);
        toolBar.add(button);
        button = new JButton(Resource.centerIcon());
        button.setActionCommand("center");
        button.setToolTipText("Translate to center of view");
        button.setBorderPainted(false);
        button.addActionListener(actionListener);
        toolBar.add(button);
        button = new JButton(Resource.zoominIcon());
        button.setActionCommand("zoomIn");
        button.setToolTipText("Zoom in");
        button.setBorderPainted(false);
        button.addActionListener(actionListener);
        toolBar.add(button);
        button = new JButton(Resource.zoomoutIcon());
        button.setActionCommand("zoomOut");
        button.setToolTipText("Zoom out");
        button.setBorderPainted(false);
        button.addActionListener(actionListener);
        toolBar.add(button);
        toolBar.addSeparator();
        // Slots are filled out of creation order: the xt toggle goes to index 1, vt to 2 and vx to
        // 0.
        _xvt = new JToggleButton[3];
        JToggleButton buttonv = new JToggleButton(Resource.xtIcon());
        buttonv.setActionCommand("xt");
        // With flag 0 this toggle is described as XT RMS velocity and starts disabled; with any
        // other flag it is the enabled velocity-model toggle.
        if (flag == 0) {
            buttonv.setToolTipText("Toggle visibility of XT RMS velocity");
        } else {
            buttonv.setToolTipText("Toggle visibility of velocity model");
        }
        buttonv.setBorderPainted(false);
        buttonv.addActionListener(actionListener);
        if (flag == 0) {
            buttonv.setEnabled(false);
        }
        _xvt[1] = buttonv;
        toolBar.add(buttonv);
        buttonv = new JToggleButton(Resource.vtIcon());
        buttonv.setActionCommand("vt");
        buttonv.setToolTipText("Toggle visibility of VT RMS velocity");
        buttonv.setBorderPainted(false);
        buttonv.addActionListener(actionListener);
        // The vt toggle starts disabled whatever the flag is, and the check below adds it to the
        // bar only for flag 0.
        buttonv.setEnabled(false);
        _xvt[2] = buttonv;
        if (flag == 0) {
            toolBar.add(buttonv);
        }

        buttonv = new JToggleButton(Resource.vxIcon());
        buttonv.setActionCommand("vx");
        buttonv.setToolTipText("Toggle visibility of VX RMS velocity");
        buttonv.setBorderPainted(false);
        buttonv.addActionListener(actionListener);
        buttonv.setEnabled(false);
        _xvt[0] = buttonv;
        if (flag == 0) {
            toolBar.add(buttonv);
        }

        // The icon switches to the velocity picture while selected. The View menu item created
        // later shares the rmsp command, so both reach the same handler branch, but only this
        // toggle carries a selected state.
        JToggleButton tg1button = new JToggleButton(Resource.seismicpIcon());
        tg1button.setSelectedIcon(Resource.velocitypIcon());
        tg1button.setSelected(false);
        tg1button.setActionCommand("rmsp");
        tg1button.setToolTipText("Display between Velocity and Image");
        tg1button.setBorderPainted(false);
        tg1button.addActionListener(actionListener);
        toolBar.add(tg1button);
        toolBar.addSeparator();
        button = new JButton(Resource.colormIcon());
        button.setActionCommand("ccolor");
        button.setToolTipText("Cube Color Map");
        button.setBorderPainted(false);
        button.addActionListener(actionListener);
        toolBar.add(button);
        button = new JButton(Resource.scalednIcon());
        button.setActionCommand("scaledn");
        button.setToolTipText("Scale down amplitude");
        button.setBorderPainted(false);
        button.addActionListener(actionListener);
        // Both text fields share this size. Setting maximum and minimum to the same value keeps
        // the tool bar's box layout from stretching or squeezing them.
        Dimension dms = new Dimension(50, 25);
        // The scale text starts at 1.0; a JTextField fires its action command when the user
        // presses Enter in it.
        _scale = new JTextField("1.0");
        _scale.setMaximumSize(dms);
        _scale.setMinimumSize(dms);
        _scale.setActionCommand("scalev");
        _scale.setToolTipText("Scale Value");
        _scale.addActionListener(actionListener);
        button = new JButton(Resource.scaleupIcon());
        button.setActionCommand("scaleup");
        button.setToolTipText("Scale up amplitude");
        button.setBorderPainted(false);
        button.addActionListener(actionListener);
        toolBar.addSeparator();
        button = new JButton(Resource.backIcon());
        button.setActionCommand("back");
        button.setToolTipText("Move slice back");
        button.setBorderPainted(false);
        button.addActionListener(actionListener);
        toolBar.add(button);
        // Starts empty; the caller is expected to fill it through getPositionText.
        _PositionText = new JTextField();
        _PositionText.setMaximumSize(dms);
        _PositionText.setMinimumSize(dms);
        _PositionText.setActionCommand("positionv");
        _PositionText.setToolTipText("Position Value");
        _PositionText.addActionListener(actionListener);
        toolBar.add(_PositionText);
        button = new JButton(Resource.forwardIcon());
        button.setActionCommand("forward");
        button.setToolTipText("Move slice forward");
        button.setBorderPainted(false);
        button.addActionListener(actionListener);
        toolBar.add(button);
        _tgbutton = new JToggleButton(Resource.reverseIcon());
        _tgbutton.setActionCommand("reverse");
        _tgbutton.setToolTipText("Opposite Slice");
        _tgbutton.setBorderPainted(false);
        _tgbutton.addActionListener(actionListener);
        toolBar.add(_tgbutton);
        // Left with the JSlider defaults and no listener attached here, so range, value and change
        // handling come from the caller through getSlide.
        _slide = new JSlider();
        _slide.setMaximumSize(new Dimension(180, 25));
        toolBar.add(_slide);
        // The first entry is always X. Flag 2 gives X, V, Z; flag 3 gives X, G, T; flag 4 gives X,
        // G, Z. Flag 0, flag 1 and any other value keep X, V, T.
        String[] sliceTypes = {"X", "V", "T"};
        if (flag == 1) {
            sliceTypes[1] = "V";
            sliceTypes[2] = "T";
        } else if (flag == 2) {
            sliceTypes[1] = "V";
            sliceTypes[2] = "Z";
        } else if (flag == 3) {
            sliceTypes[1] = "G";
            sliceTypes[2] = "T";
        } else if (flag == 4) {
            sliceTypes[1] = "G";
            sliceTypes[2] = "Z";
        }
        _cbox = new JComboBox<String>(sliceTypes);
        // Selecting the middle entry before the action listener is attached means this initial
        // choice does not fire a derection event.
        _cbox.setSelectedIndex(1);
        _cbox.setMaximumSize(new Dimension(50, 25));
        _cbox.setActionCommand("derection");
        _cbox.addActionListener(actionListener);
        toolBar.add(_cbox);
        // Shows the stop icon while selected, so the icon tells whether a scan is running.
        JToggleButton tg2button = new JToggleButton(Resource.playIcon());
        tg2button.setSelectedIcon(Resource.stopIcon());
        tg2button.setActionCommand("play");
        tg2button.setToolTipText("Scan/Stop");
        tg2button.setBorderPainted(false);
        tg2button.addActionListener(actionListener);
        toolBar.add(tg2button);
        button = new JButton(Resource.reset());
        button.setActionCommand("rst");
        button.setToolTipText("Reset cube look");
        button.setBorderPainted(false);
        button.addActionListener(actionListener);
        toolBar.add(button);
        button = new JButton(Resource.infoIcon());
        button.setActionCommand("info");
        button.setToolTipText("Cube information");
        button.setBorderPainted(false);
        button.addActionListener(actionListener);
        toolBar.add(button);

        return toolBar;
    }

    /**
     * The File, View and Help menus are built here; every item uses the same listener as the tool
     * bar, so action commands must stay unique across both bars except where a shared handler is
     * intended.
     */
    private JMenuBar createMenuBar(ActionListener actionListener) {
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        menuBar.add(fileMenu);
        JMenu viewMenu = new JMenu("View");
        menuBar.add(viewMenu);
        JMenu helpMenu = new JMenu("Help");
        JMenuItem mItem = new JMenuItem("Open Files");
        mItem.addActionListener(actionListener);
        mItem.setActionCommand("oData");
        fileMenu.addSeparator();
        mItem = new JMenuItem("Import Interface");
        mItem.addActionListener(actionListener);
        mItem.setActionCommand("imporLayer");
        mItem = new JMenuItem("Reconvert the Byte volume");
        mItem.addActionListener(actionListener);
        mItem.setActionCommand("rcVolume");
        fileMenu.add(mItem);
        mItem = new JMenuItem("Remove All");
        mItem.setActionCommand("deleteAll");
        mItem.addActionListener(actionListener);
        fileMenu.add(mItem);
        fileMenu.addSeparator();
        mItem = new JMenuItem("Exit");
        mItem.addActionListener(actionListener);
        mItem.setActionCommand("exit");
        fileMenu.add(mItem);
        mItem = new JMenuItem("Help");
        mItem.addActionListener(actionListener);
        mItem.setActionCommand("3DViewerHelp");
        helpMenu.add(mItem);
        mItem = new JMenuItem("About");
        mItem.addActionListener(actionListener);
        mItem.setActionCommand("aboutHelp");
        helpMenu.add(mItem);
        mItem = new JMenuItem("Viewer Scale");
        mItem.setActionCommand("scale");
        viewMenu.add(mItem);
        mItem.addActionListener(actionListener);
        viewMenu.addSeparator();
        mItem = new JMenuItem("Display between Velocity and Image");
        // Same command as the rmsp tool bar toggle; a handler that reads the toggle's selected
        // state gets nothing from this menu item.
        mItem.setActionCommand("rmsp");
        viewMenu.add(mItem);
        mItem.addActionListener(actionListener);

        return menuBar;

    }

}
