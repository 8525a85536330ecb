/*
 * Builds a form for editing a minimum and a maximum range value, each in a labelled field that
 * starts with the constructor's float, above a row of Apply, Restore and Close buttons. Apply and
 * Restore record a status code and then call ok. Only if isComplete finds both fields filled does
 * ok hide the owning dialog; otherwise it shows the reason in an error box and leaves the dialog
 * open. Close goes straight to the dialog's cancel without any checks. After the dialog hides, the
 * caller reads getStatus and the two float getters.
 */
package com.torvatec.gui.util;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class GridParmsPanel extends FormPanel implements Complete
{
    private Dialog dialog; 
    private Field velocityField;   // Minimum viewed velocity 
    private Field velocityField2;  // Maximum viewed velocity 

    /**
     * Restore sets 1 and Apply sets 2 before closing. Close leaves the value untouched, so callers
     * read it after the dialog hides.
     */
    private int status = 0;  // 1=restore, 2=apply
    private String valueName = "Velocity";

    public GridParmsPanel(Dialog dialog, float min, float max) 
    {
        this(dialog, min, max, "Velocity");
    }

    public GridParmsPanel(Dialog dialog, float min, float max, String vName) 
    {
        this.dialog = dialog;
        valueName = vName;
        init(min, max);
    }

    /**
     * Parses the minimum field's text as a float. Text that is not a number makes the Float
     * constructor throw the unchecked NumberFormatException. isComplete only tests for empty text,
     * so a value such as "abc" passes it and fails here instead.
     */
    public float getMinVelocity() throws InvalidFieldException 
    {
        float minVelocity = (new Float(velocityField.getText())).floatValue();
        return minVelocity;
    }

    public float getMaxVelocity() throws InvalidFieldException 
    {
        float maxVelocity = (new Float(velocityField2.getText())).floatValue();
        return maxVelocity;
    }

    /**
     * Stacks the components in one column of a GridBagLayout, incrementing row after each one so
     * the minimum field, maximum field and buttons land in rows 0, 1 and 2. One constraints object
     * is reused, so every member is reassigned before each setConstraints call, which stores a
     * copy.
     */
    private void init(float min, float max) 
    {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(layout);

        // Contents, row-by-row
        int row = 0;

        // Float.toString seeds the text, so for example min 0.5f starts the field as "0.5".
        velocityField = new Field("Minimum Range ", Float.toString(min), Field.LEFT);
        velocityField.setColumns(6);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 0, 0, 0);
        layout.setConstraints(velocityField, c);
        add(velocityField);

        // Velocity 

        velocityField2 = new Field("Maximum Range ", Float.toString(max), Field.LEFT);
        velocityField2.setColumns(6);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 0, 0, 0);
        layout.setConstraints(velocityField2, c);
        add(velocityField2);

        // ActionPanel

        final ActionPanel actionPanel = new ActionPanel();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        // The button row stretches to the panel's width and gets a 20-pixel gap above it to
        // separate it from the fields.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20, 10, 10, 10);
        layout.setConstraints(actionPanel, c);
        // Each button gets its own listener that calls the matching handler: Close calls cancel,
        // Apply calls apply and Restore calls restore.
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        };
        actionPanel.getCancelButton().addActionListener(l);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        };
        actionPanel.getApplyButton().addActionListener(l);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                restore();
            }
        };
        actionPanel.getRestoreButton().addActionListener(l);
        add(actionPanel);
    }

    /**
     * Closing is left entirely to the dialog; the fields are neither validated nor read here.
     */
    public void cancel() {
        dialog.cancel();
    }

    /**
     * The inherited checks run first. The minimum field is tested before the maximum, so only the
     * first empty one is reported through incompleteReason. Whitespace or non-numeric text counts
     * as defined here.
     */
    public boolean isComplete() 
    {
        if (!super.isComplete()){
            return false; 
	}

	String mv = velocityField.getText();
        if (mv.length() < 1) {
          incompleteReason = "Minimum viewed velocity is not defined.";
          return false;
        }

	mv = velocityField2.getText();
        if (mv.length() < 1) {
          incompleteReason = "Maximum viewed velocity is not defined.";
          return false;
        }

        return true;
    }

    public int getStatus(){
    	return status;
    }

    private void restore() 
    {
        // Status is set before validation, so it keeps 1 even when ok finds an empty field and the
        // dialog stays open.
        status = 1;
        ok();
    }

    private void apply() 
    {
        status = 2;
        ok();
    }

    /**
     * On failure the error box is parented to the dialog and the dialog stays visible, so the user
     * can correct the field and press again.
     */
    private void ok() 
    { 
        if (!isComplete()) 
            JOptionPane.showMessageDialog( dialog, getIncompleteReason(), 
                                           "Error", JOptionPane.ERROR_MESSAGE);
        else 
            dialog.setVisible(false);
    }

/*
 * The ActionPanel is a nested class containing the Apply, Restore and Close
 * buttons.
 */

class ActionPanel extends JPanel 
{
    private JButton applyButton;
    private JButton cancelButton;
    private JButton restoreButton;

    public ActionPanel() {
        init();
    }

    /**
     * Puts Apply, Restore and Close in columns 0, 1 and 2 of a single row, with a 10-pixel gap
     * before each button after the first. The mnemonics A, R and C let each button be pressed from
     * the keyboard.
     */
    private void init() {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(layout);

        // Apply button 
        
        applyButton = new JButton("Apply");
        applyButton.setMnemonic('A');
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(applyButton, c);
        add(applyButton);

        // Restore button 

        restoreButton = new JButton("Restore");
        restoreButton.setMnemonic('R');
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(0, 10, 0, 0);
        layout.setConstraints(restoreButton, c);
        add(restoreButton);

        // Cancel button 
        
        cancelButton = new JButton("Close");
        cancelButton.setMnemonic('C');
        c.gridx = 2;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(0, 10, 0, 0);
        layout.setConstraints(cancelButton, c);
        add(cancelButton);
    }

    /**
     * The outer panel attaches its listeners through these getters, so the buttons do nothing
     * until that wiring in its init has run.
     */
    public JButton getCancelButton() {
        return cancelButton;
    }

    public JButton getApplyButton() {
        return applyButton;
    }

    public JButton getRestoreButton() {
        return restoreButton;
    }
}

}
