/*
 * Swing panel with a near-offset velocity radio button and a maximum-memory entry field, which
 * forwards selection changes to one listener. Clicking the radio button reports its new state
 * through gridSelected. Well and layer notifications are sent only when other code calls their
 * notify methods. Callers read the panel's values as ints through getVariableGrid and
 * getMaxMemory.
 */
package com.torvatec.tomoplus.tomography;

import com.torvatec.gui.util.Field;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

class WellSelectPanel extends JPanel {
    public static final int WELL_SELECT = 1;
    public static final int NON_SELECT = 0;

    /**
     * Holds one listener only; addSelectionListener replaces any earlier one, and null stops
     * notifications.
     */
    private SelectionListener selectionListener;

    JRadioButton layerRadioButton;
    JRadioButton gridRadioButton;
    Field maxMemoryField;

    public WellSelectPanel() {
        init();
    }

    public void addSelectionListener(SelectionListener l) {
        selectionListener = l;
    }

    private void init() {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(layout);

        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;
        c.insets = new Insets(0, 180, 0, 0);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.SOUTH;
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.insets = new Insets(0, 15, 0, 10);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;


        gridRadioButton = new JRadioButton("Apply Near-Offset Velocities *");

        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.insets = new Insets(0, 225, 0, 10);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        layout.setConstraints(gridRadioButton, c);
        add(gridRadioButton);

        // Each click forwards the button's state after the click. A radio button that is not in a
        // group toggles, so a click that clears it reports false.
        ActionListener gridRadioHandler = new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                notifyGridSelected();
            }
        };
        gridRadioButton.addActionListener(gridRadioHandler);

        maxMemoryField = new Field(Field.LEFT, "Max Memory Allowed (Mb)");
        maxMemoryField.setColumns(6);
        // The field starts at 300 Mb until the user edits it.
        maxMemoryField.setText("300");
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.insets = new Insets(10, 20, 0, 10);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        layout.setConstraints(maxMemoryField, c);
        add(maxMemoryField);
    }

    /**
     * Does nothing when no listener is set.
     */
    public void notifyWellSelected(boolean b) {
        if (selectionListener != null) {
            selectionListener.wellSelected(b);
        }
    }


    public void notifyLayerSelected(boolean b) {
        if (selectionListener != null) {
            selectionListener.layerSelected(b);
        }
    }


    public void notifyGridSelected() {
        boolean b = gridRadioButton.isSelected();
        if (selectionListener != null) {
            selectionListener.gridSelected(b);
        }

    }

    /**
     * Returns 1 when near-offset velocities are selected and 0 otherwise.
     */
    public int getVariableGrid() {
        if (gridRadioButton.isSelected()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * A negative entry is made positive, so "-250" gives 250, and text that is not an integer,
     * such as "abc" or an empty field, gives 0.
     */
    public int getMaxMemory() {
        int m = 0;
        try {
            String text = maxMemoryField.getText();
            m = Integer.parseInt(text);
            if (m < 0) m = -m;
        } catch (NumberFormatException nfe) {
            m = 0;
        }

        return m;
    }


    /**
     * Receives the state of the well, layer and grid options; the panel calls each method only
     * through its matching notify method.
     */
    public static interface SelectionListener {

        public void wellSelected(boolean b);

        public void layerSelected(boolean b);

        public void gridSelected(boolean b);
    }

}
