/*
 * Offers one toggling radio button for applying an elevation scaler and reports its state as
 * ELEVATIONSCALE or NON_ELEVATIONSCALE. getScale reads the button's current state, while each
 * click forwards ELEVATIONSCALE to the single registered listener.
 */
package com.torvatec.segyheaderviewer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

class ElevationScalarPanel extends JPanel {
    public static final int ELEVATIONSCALE = 1;
    public static final int NON_ELEVATIONSCALE = 0;

    /**
     * Not in a ButtonGroup, so each click toggles it on or off.
     */
    private JRadioButton elevationScaleRadioButton;

    private SelectionListener selectionListener;

    /**
     * Class constructor.
     */
    public ElevationScalarPanel() {
        init();
    }

    /**
     * Adds the <code>SelectionListener</code>.
     *
     * @param l the <code>SelectionListener</code>.
     * @see SelectionListener
     */
    public void addSelectionListener(SelectionListener l) {
        // Replaces any earlier listener; null stops notifications.
        selectionListener = l;
    }

    public int getScale() {
        if (elevationScaleRadioButton.isSelected()) return ELEVATIONSCALE;
        else return NON_ELEVATIONSCALE;
    }

    private void init() {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        setLayout(layout);

        elevationScaleRadioButton = new JRadioButton("Apply Elevation Scaler");
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0d;
        c.weighty = 0d;
        // Pads the right edge of the button's cell by ten pixels.
        c.insets = new Insets(0, 0, 0, 10);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        layout.setConstraints(elevationScaleRadioButton, c);
        add(elevationScaleRadioButton);

        ActionListener l;

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                notifyScalarSelected();
            }
        };
        elevationScaleRadioButton.addActionListener(l);
    }

    /**
     * Sends ELEVATIONSCALE on every click, including a click that clears the button, so a listener
     * that needs the actual state should call getScale.
     */
    public void notifyScalarSelected() {
        if (selectionListener != null) {
            selectionListener.elevationScalarSelected(ELEVATIONSCALE);
        }
    }

    /**
     * This interface defines the method desired in a listener for
     * this class. This method will called when the user selects a
     * new ElevationScalar type
     *
     * @see ElevationScalarPanel#addSelectionListener
     */
    public static interface SelectionListener {
        public void elevationScalarSelected(int elevationScalar);
    }
}
