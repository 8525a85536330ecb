/*
 * Presents five mutually exclusive radio buttons, stacked in one column, for choosing how header
 * bytes are displayed, and maps the choice to and from the TraceHeaderView type constants. getType
 * reads which button is selected. setType clicks the matching button, which runs that button's
 * action listener and so reports the choice to the single registered SelectionListener, just as a
 * user click does. The constructor selects the standard type before any listener can be
 * registered, so that first selection is never reported.
 */
package com.torvatec.segyheaderviewer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class DisplayTypePanel extends JPanel {
    /**
     * These fields are set to null by dispose, after which getType and setType fail with a
     * NullPointerException.
     */
    JRadioButton standardRadioButton;
    JRadioButton twoBytesRadioButton;
    JRadioButton fourBytesRadioButton;
    JRadioButton fourBytesFloatRadioButton;
    JRadioButton fourBytesFloatRadioButton2;
    /**
     * Holds at most one listener. Each addSelectionListener call replaces the previous one, and
     * passing null turns notification off.
     */
    private SelectionListener selectionListener;

    /**
     * Class constructor.
     */
    public DisplayTypePanel() {
        init();
    }

    /**
     * Adds the <code>SelectionListener</code>.
     *
     * @param l the <code>SelectionListener</code>.
     * @see SelectionListener
     */
    public void addSelectionListener(SelectionListener l) {
        selectionListener = l;
    }

    /**
     * Disposes of the class's resources.
     */
    public void dispose() {
        // Only drops references; the buttons stay added to the panel, so the panel should not be
        // queried or set after this runs.
        selectionListener = null;
        standardRadioButton = null;
        twoBytesRadioButton = null;
        fourBytesRadioButton = null;
        fourBytesFloatRadioButton = null;
        fourBytesFloatRadioButton2 = null;
    }

    /**
     * Returns the chosen display type, as a byte display type integer
     * from 0 (standard) to 4 (IBM float).
     */
    public int getType() {
        // Checks the buttons in display order and returns the constant of the first selected one;
        // the ButtonGroup keeps at most one selected.
        if (standardRadioButton.isSelected())
            return TraceHeaderView.STANDARD;
        else if (twoBytesRadioButton.isSelected())
            return TraceHeaderView.TWO_BYTES;
        else if (fourBytesRadioButton.isSelected())
            return TraceHeaderView.FOUR_BYTES;
        else if (fourBytesFloatRadioButton.isSelected())
            return TraceHeaderView.FOUR_BYTES_Float;
        else if (fourBytesFloatRadioButton2.isSelected())
            return TraceHeaderView.FOUR_BYTES_Float2;
        // Reached only when no button is selected, so callers still get a usable type.
        return TraceHeaderView.STANDARD;
    }

    private void init() {
        GridBagLayout layout = new GridBagLayout();
        // One constraints object serves every button because setConstraints stores a copy, and
        // gridy is the value that moves each button to the next row.
        GridBagConstraints c = new GridBagConstraints();

        setLayout(layout);

        standardRadioButton = new JRadioButton("Standard Display");
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0d;
        c.weighty = 0d;
        // NONE fill with WEST anchor keeps each button at its natural size and left-aligned in its
        // cell.
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        layout.setConstraints(standardRadioButton, c);
        add(standardRadioButton);

        twoBytesRadioButton = new JRadioButton("2I Display");
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0d;
        c.weighty = 0d;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        layout.setConstraints(twoBytesRadioButton, c);
        add(twoBytesRadioButton);

        fourBytesRadioButton = new JRadioButton("4I Display");
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 0d;
        c.weighty = 0d;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        layout.setConstraints(fourBytesRadioButton, c);
        add(fourBytesRadioButton);

        fourBytesFloatRadioButton = new JRadioButton("4f(IEEE) Display");
        c.gridx = 0;
        c.gridy = 3;
        c.weightx = 0d;
        c.weighty = 0d;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        layout.setConstraints(fourBytesFloatRadioButton, c);
        add(fourBytesFloatRadioButton);

        fourBytesFloatRadioButton2 = new JRadioButton("4F(IBM) Display");
        c.gridx = 0;
        c.gridy = 4;
        c.weightx = 0d;
        c.weighty = 0d;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        layout.setConstraints(fourBytesFloatRadioButton2, c);
        add(fourBytesFloatRadioButton2);

        // Grouping makes the selection exclusive: choosing one button deselects the previous one.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(standardRadioButton);
        buttonGroup.add(twoBytesRadioButton);
        buttonGroup.add(fourBytesRadioButton);
        buttonGroup.add(fourBytesFloatRadioButton);
        buttonGroup.add(fourBytesFloatRadioButton2);

        // Each button gets its own listener forwarding to the matching notify method, so user
        // clicks and doClick calls from setType take the same path.
        ActionListener l;

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                notifyStandardSelected();
            }
        };
        standardRadioButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                notifyTwoBytesSelected();
            }
        };
        twoBytesRadioButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                notifyFourBytesSelected();
            }
        };
        fourBytesRadioButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                notifyFourBytesFloatSelected();
            }
        };
        fourBytesFloatRadioButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                notifyFourBytesFloatSelected2();
            }
        };
        fourBytesFloatRadioButton2.addActionListener(l);

        // Runs while selectionListener is still null, so nothing is notified; it also gives
        // getType a selected button from the start.
        setType(TraceHeaderView.STANDARD);
    }

    /**
     * Each notify method sends one fixed constant and does nothing without a listener. Because
     * they are public, they can report a type without changing the buttons.
     */
    public void notifyStandardSelected() {
        if (selectionListener != null) {
            selectionListener.displayTypeSelected(TraceHeaderView.STANDARD);
        }
    }

    public void notifyTwoBytesSelected() {
        if (selectionListener != null) {
            selectionListener.displayTypeSelected(TraceHeaderView.TWO_BYTES);
        }
    }

    public void notifyFourBytesSelected() {
        if (selectionListener != null) {
            selectionListener.displayTypeSelected(TraceHeaderView.FOUR_BYTES);
        }
    }

    public void notifyFourBytesFloatSelected() {
        if (selectionListener != null) {
            selectionListener.displayTypeSelected(TraceHeaderView.FOUR_BYTES_Float);
        }
    }

    public void notifyFourBytesFloatSelected2() {
        if (selectionListener != null) {
            selectionListener.displayTypeSelected(TraceHeaderView.FOUR_BYTES_Float2);
        }
    }

    /**
     * Selects the appropriate radio button based on the type integer.
     *
     * @param type the integer value of the display type, from 0 to 4;
     *             other values select nothing.
     */
    public void setType(int type) {
        // doClick fires the action listener even if the button is already selected, so every
        // matching call notifies the listener; an unmatched value changes nothing and notifies no
        // one.
        if (type == TraceHeaderView.STANDARD)
            standardRadioButton.doClick();
        else if (type == TraceHeaderView.TWO_BYTES)
            twoBytesRadioButton.doClick();
        else if (type == TraceHeaderView.FOUR_BYTES)
            fourBytesRadioButton.doClick();
        else if (type == TraceHeaderView.FOUR_BYTES_Float)
            fourBytesFloatRadioButton.doClick();
        else if (type == TraceHeaderView.FOUR_BYTES_Float2)
            fourBytesFloatRadioButton2.doClick();
    }

    /**
     * This interface defines the method desired in a listener for
     * this class. This method will called when the user selects a
     * new display type
     *
     * @see DisplayTypePanel#addSelectionListener
     */
    public static interface SelectionListener {
        public void displayTypeSelected(int displayType);
    }
}
