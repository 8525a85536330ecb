/*
 * Builds six controls once, in the constructor, and attaches no listeners itself. The code that
 * owns the toolbar takes each control through its getter and wires its actions. That same code
 * decides when smooth and save become enabled. Each icon button shows a text label instead when
 * Preferences returns no image for its key.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.gui.framework.ToolBar;
import com.torvatec.util.Preferences;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;

/**
 * Toolbar of the shot map: receiver map of the current shot, shot and receiver display toggles,
 * and the floating-datum layer buttons. Layer, smooth and save unlock in that order, so smooth and
 * save start disabled.
 */
class ShotToolBar extends ToolBar {
    /**
     * Unlike the layer, smooth and save buttons, it gets no fixed size, so its text fallback
     * "Receiver Map" is sized by its label.
     */
    private JButton reverButton;
    private JToggleButton shotButton;
    private JToggleButton receiverButton;
    private JButton layerButton;
    private JButton smoothButton;
    private JButton saveButton;

    public ShotToolBar() {
        init();
    }

    private void init() {
        // This 25 by 25 size goes to the layer, smooth and save buttons whether they got an icon
        // or text.
        Dimension buttonDimension = new Dimension(25, 25);
        // Left alignment with zero horizontal and vertical gaps packs the controls edge to edge.
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        ImageIcon icon = Preferences.getResourceImageIcon("tomoplus.icon.shotmapIcon");
        if (icon == null) {
            reverButton = new JButton("Receiver Map");
        } else {
            reverButton = new JButton(icon);
        }
        reverButton.setToolTipText("Receiver Map of the Current Shot");
        add(reverButton);

        // Both start selected, matching the plot, which shows shots and receivers at first.
        shotButton = new JToggleButton("Shot", true);
        shotButton.setToolTipText("Display Shots");
        add(shotButton);

        receiverButton = new JToggleButton("Receiver", true);
        receiverButton.setToolTipText("Display Receivers");
        add(receiverButton);

        icon = Preferences.getResourceImageIcon("tomoplus.icon.addLayer");
        if (icon == null) {
            layerButton = new JButton("Layer");
        } else {
            layerButton = new JButton(icon);
        }
        layerButton.setToolTipText("Build Floating Datum From Receivers");
        layerButton.setMinimumSize(buttonDimension);
        layerButton.setPreferredSize(buttonDimension);
        add(layerButton);

        icon = Preferences.getResourceImageIcon("tomoplus.icon.smooth2");
        if (icon == null) {
            smoothButton = new JButton("Smooth");
        } else {
            smoothButton = new JButton(icon);
        }
        // Starts disabled; only a caller holding getSmoothButton can enable it.
        smoothButton.setEnabled(false);
        smoothButton.setToolTipText("Smooth Floating Datum");
        smoothButton.setMinimumSize(buttonDimension);
        smoothButton.setPreferredSize(buttonDimension);
        add(smoothButton);

        icon = Preferences.getResourceImageIcon("tomoplus.icon.save");
        if (icon == null) {
            saveButton = new JButton("Save");
        } else {
            saveButton = new JButton(icon);
        }
        // Starts disabled in the same way as smooth, and is enabled only through getSaveButton.
        saveButton.setEnabled(false);
        saveButton.setToolTipText("Save Floating Datum File");
        saveButton.setMinimumSize(buttonDimension);
        saveButton.setPreferredSize(buttonDimension);
        add(saveButton);
    }

    /**
     * Each getter returns the one instance made in init, so listeners added by callers act on the
     * button that is shown.
     */
    public JButton getReverButton() {
        return reverButton;
    }

    public JToggleButton getShotButton() {
        return shotButton;
    }

    public JToggleButton getReceiverButton() {
        return receiverButton;
    }

    public JButton getLayerButton() {
        return layerButton;
    }

    public JButton getSmoothButton() {
        return smoothButton;
    }

    public JButton getSaveButton() {
        return saveButton;
    }
}
