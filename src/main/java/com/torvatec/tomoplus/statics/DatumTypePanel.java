/*
 * Offers the down going (intermediate) and up going (final) datum choices as two titled sub-panels
 * of radio buttons and reports each click to a single listener. Each pair of buttons sits in its
 * own ButtonGroup, so getType and getFinalType simply report which button of each pair is
 * selected. One shared action listener maps the clicked button to its type code and forwards it.
 * The codes differ across both pairs except NON_SELECTED, which either getter returns when neither
 * button of its pair is set.
 */
package com.torvatec.tomoplus.statics;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

class DatumTypePanel extends JPanel {
    /**
     * The intermediate and final codes do not overlap, so one datumTypeSelected callback can tell
     * all four choices apart; NON_SELECTED (2) is shared by both getters.
     */
    public static final int CONSTANT_DATUM = 0;
    public static final int VARIABLE_DATUM = 1;
    public static final int NON_SELECTED = 2;
    public static final int CONSTANT_FINAL_DATUM = 3;
    public static final int VARIABLE_FINAL_DATUM = 4;
    private JRadioButton constantButton;
    JRadioButton variableButton;
    private JRadioButton constantFiButton;
    JRadioButton variableFiButton;
    /**
     * Only one listener is kept; addSelectionListener replaces any earlier one instead of adding
     * to it.
     */
    private SelectionListener selectionListener;

    public void addSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * getType and getFinalType dereference the buttons, so they must be called before dispose.
     */
    public void dispose() {
        constantButton = null;
        variableButton = null;
        constantFiButton = null;
        variableFiButton = null;
    }

    /**
     * Constructor
     */
    public DatumTypePanel() {
        init();
    }

    public int getType() {
        if (constantButton.isSelected()) {
            return CONSTANT_DATUM;
        } else if (variableButton.isSelected()) {
            return VARIABLE_DATUM;
        }

        return NON_SELECTED;
    }

    public int getFinalType() {
        if (constantFiButton.isSelected()) {
            return CONSTANT_FINAL_DATUM;
        } else if (variableFiButton.isSelected()) {
            return VARIABLE_FINAL_DATUM;
        }

        return NON_SELECTED;
    }

    public void init() {
        // One row of two cells puts the down going and up going sub-panels side by side.
        setLayout(new GridLayout(1, 2));

        JPanel panel1 = new JPanel();
        panel1.setBorder(new TitledBorder(new EtchedBorder(),
                "Down Going", TitledBorder.LEFT, TitledBorder.TOP,
                null, Color.darkGray));

        panel1.setLayout(new GridLayout(1, 2));
        add(panel1);

        // The flat buttons are grouped but not shown
        constantButton = new JRadioButton("Flat Intermediate Datum");

        variableButton = new JRadioButton("Intermediate Datum");
        panel1.add(variableButton);

        JPanel panel2 = new JPanel();
        panel2.setBorder(new TitledBorder(new EtchedBorder(),
                "Up Going", TitledBorder.LEFT, TitledBorder.TOP,
                null, Color.darkGray));

        panel2.setLayout(new GridLayout(1, 2));
        add(panel2);

        constantFiButton = new JRadioButton("Flat Final Datum");

        variableFiButton = new JRadioButton("Floating Datum");
        panel2.add(variableFiButton);

        // Separate groups keep the intermediate and final choices independent, so one button of
        // each pair can be selected at the same time.
        ButtonGroup bp = new ButtonGroup();
        bp.add(constantButton);
        bp.add(variableButton);

        ButtonGroup bg2 = new ButtonGroup();
        bg2.add(constantFiButton);
        bg2.add(variableFiButton);



        // All four buttons share this listener, which compares the event source against each
        // button to pick the matching notify method.
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getSource() == constantButton) {
                    notifyConstantDatumSelected();
                } else if (e.getSource() == variableButton) {
                    notifyVariableDatumSelected();
                } else if (e.getSource() == constantFiButton) {
                    notifyConstantFiDatumSelected();
                } else if (e.getSource() == variableFiButton) {
                    notifyVariableFiDatumSelected();
                }
            }
        };

        constantButton.addActionListener(l);
        constantFiButton.addActionListener(l);
        variableButton.addActionListener(l);
        variableFiButton.addActionListener(l);
    }

    /**
     * Each notify method does nothing when no listener has been registered.
     */
    public void notifyConstantDatumSelected() {
        if (selectionListener != null) {
            selectionListener.datumTypeSelected(DatumTypePanel.CONSTANT_DATUM);
        }
    }

    public void notifyVariableDatumSelected() {
        if (selectionListener != null) {
            selectionListener.datumTypeSelected(DatumTypePanel.VARIABLE_DATUM);
        }
    }

    public void notifyConstantFiDatumSelected() {
        if (selectionListener != null) {
            selectionListener.datumTypeSelected(DatumTypePanel.CONSTANT_FINAL_DATUM);
        }
    }

    public void notifyVariableFiDatumSelected() {
        if (selectionListener != null) {
            selectionListener.datumTypeSelected(DatumTypePanel.VARIABLE_FINAL_DATUM);
        }
    }

    public interface SelectionListener {
        void datumTypeSelected(int type);
    }
}
