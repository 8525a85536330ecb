/*
 * Pairs a text label with a text field in a one-row, two-column grid, both set in a 12-point plain
 * Times font. The accessors and setters pass straight through to the text field, and setEnabled
 * also greys out the label so the pair changes together.
 */
package com.torvatec.gui.util;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class GridField extends JPanel 
{
    private JLabel labelField;
    private JTextField textField;

    public GridField(String label)
    {
	setLayout(new GridLayout(1,2));

        labelField = new JLabel(label);
        add(labelField);
        labelField.setFont(new Font("Times", Font.PLAIN, 12));

        textField = new JTextField();
	textField.setFont(new Font("Times", Font.PLAIN, 12));
        add(textField);
    }

    /**
     * With grid n, the right-hand cell holds an inner one-row grid of n cells: the text field
     * fills the first and empty labels fill the rest. For example, grid 3 gives the field one
     * third of that half, while grid 1 adds no padding labels.
     */
    public GridField(String label, int grid)
    {
	setLayout(new GridLayout(1,2));

        labelField = new JLabel(label);
        add(labelField);
        labelField.setFont(new Font("Times", Font.PLAIN, 12));

        textField = new JTextField();
	textField.setFont(new Font("Times", Font.PLAIN, 12));

	JPanel gridP = new JPanel(new GridLayout(1,grid));
	gridP.add(textField);
	for(int i=1;i<grid;i++) gridP.add(new JLabel());

        add(gridP);
    }

    public boolean getEnabled() {
	return  textField.isEnabled(  );
    }

    public String getText() {
	return  textField.getText(  );
    }

    public JTextField getTextField() {
	return  textField;
    }

    public void setColumns(int columns) {
        textField.setColumns(columns);
    }

    public void setEnabled(boolean enabled) {
        textField.setEnabled(enabled);
	// The label's enabled state follows the field's, so the pair always looks enabled or disabled
	// as one.
	if(labelField != null) labelField.setEnabled(enabled);
    }

    public void setLabel(String label) {
	if (label == null) return;
        labelField.setText(label);
    }

    public void setText(String text) {
	// Null is ignored, so the field keeps whatever text it already shows.
	if (text == null) return;
        textField.setText(text);
    }

}
