/*
 * Shows one toggling radio button for applying an elevation scalar. getScale turns its current
 * state into ELEVATIONSCALE or NON_ELEVATIONSCALE, and each click passes ELEVATIONSCALE to the one
 * listener set through addSelectionListener0.
 */
package com.torvatec.segyheaderviewer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

class ElevationScalarPanel0 extends JPanel {
    public static final int ELEVATIONSCALE = 1;
    public static final int NON_ELEVATIONSCALE = 0;

    /**
     * Stands alone, outside any button group, so clicking it alternately selects and clears it.
     */
    private JRadioButton elevationScaleRadioButton;

    /**
     * The field has the same name as the interface type. In expressions such as the null check
     * below, Java resolves that name to this field.
     */
    private SelectionListener0 SelectionListener0;

    /**
     * Class constructor.
     */
    public ElevationScalarPanel0(){
        init();
    }

    /**
     * Adds the <code>SelectionListener0</code>.
     *
     * @see SelectionListener0
     * @param l  the <code>SelectionListener0</code>.
     */
    public void addSelectionListener0 (SelectionListener0 l) {
        // Keeps only the latest listener; a null argument silences notification.
        SelectionListener0 = l;
    }

    public int getScale(){
        if(elevationScaleRadioButton.isSelected()) return ELEVATIONSCALE;
        else return NON_ELEVATIONSCALE;
    }

    private void init() {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        setLayout(layout);

        elevationScaleRadioButton = new JRadioButton("Apply Elevation Scalar");
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0d;
        c.weighty = 0d;
        // Leaves ten pixels of space on the right side of the button's cell.
        c.insets = new Insets(0,0,0,10);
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
     * The value is fixed even when the click has just cleared the button, so listeners should read
     * getScale for the real state.
     */
    public void notifyScalarSelected() {
        if (SelectionListener0 != null) {
            SelectionListener0.elevationScalarSelected(ELEVATIONSCALE);
        }
    }

    /**
     * This interface defines the method desired in a listener for
     * this class. This method will called when the user selects a
     * new ElevationScalar type
     *
     * @see ElevationScalarPanel0#addSelectionListener0
     */
    public static interface SelectionListener0 {
        public void elevationScalarSelected(int elevationScalar);
    }
}
