package com.torvatec.gui.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Handles the labeling and field attachment in a uniform manner. It provides
 * a label field and an associated text field.
 * 
 * @see		JPanel
 */
public class Field extends JPanel {
    /**
     * Label position codes for the three-argument init. Any value other than TOP or LEFT is laid
     * out like RIGHT.
     */
    public static final int TOP   = 0;
    public static final int LEFT  = 1;
    public static final int RIGHT = 2;
    private JLabel		labelField;
    private JLabel		labelField2;
    private JTextField	textField;


    /**
     * Construct a labeled field with no label.
     */
    public Field() {
	    // No label is created, so labelField stays null. setText(null) is ignored, so the field
	    // starts empty.
	    init(null,null);
    }

    /**
     * Construct a labeled field with no label.
     *
     * @param text The text string to put in the text field.
     */
    public Field(String text) {
	    init(null,text);
    }

    /**
     * Construct an labeled field.
     *
     * @param label The label string to put with the text field.
     * @param text The text string to put in the text field.
     */
    public Field(String label, String text) {
	    init(label,text);
    }

    /**
     * Construct an labeled field.
     *
     * @param label The label string to put with the text field.
     * @param text The text string to put in the text field.
     * @param labelPosition The position of the label relative to the field.
     */
    public Field(String label, String text, int labelPosition) {
		init(label,text,labelPosition);
    }

    /**
     *  Initialize a labeled field.
     *
     * @param labelPosition The position of the label relative to the field.
     * @param label	The string to use for the field label
     */
	public Field(int labelPosition, String label)
	{
		// Passes an empty string rather than null, so the text field is explicitly cleared.
		init(label,"", labelPosition);
	}

    /**
     * Construct a labeled field with two labels.
     *
     * @param label1 The first label string to put with the text field.
     * @param label2 The second label.
     * @param labelPosition1 The position of the first label offset relative
     *			to the starting point.
     * @param labelPosition2 The position of the second label offset relative
     *			to the starting point.
     */
    public Field(String label1, String label2, int labelPosition1, 
		int labelPosition2) {
		init(label1,label2,labelPosition1,labelPosition2);
    }

    /**
     * Construct a labeled field with two labels.
     *
     * @param label1 The label string on the left with the text field.
     * @param label2 The label on the right of the field.
     * @param labelPosition1 The position of the first label offset relative
     *			to the starting point.
     * @param labelPosition2 The position of the second label offset relative
     *			to the starting point.
     * @param fieldPosition	The position of the field relative to the first
     *			label.
     */
    public Field(String label1, String label2, int labelPosition1, 
		int labelPosition2, int fieldPosition)
    {
	    init(label1,label2,labelPosition1,labelPosition2,fieldPosition);
    }

    /**
     * Construct an labeled field with indention from the left.
     *
     * @param label The label string to put with the text field.
     * @param textPosition The left indent position of the text field.
     */
    public Field(String label, int textPosition) {
		init(label,textPosition);
    }

    /**
     * Label and text field share cell (0,0) of an inner panel. The field's left inset of
     * textPosition pixels is what moves it past the label. For example, textPosition 80 starts the
     * field 80 pixels from the cell's left edge, and the label shows in that gap.
     */
    private void init(String label, int textPosition) {
		GridBagLayout	 constr = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		JPanel		 panel = new JPanel(constr);

		// setLabel dereferences labelField, so the label must exist before that call.
		labelField = new JLabel();
		setLabel(label);
		labelField.setFont(new Font("Times", Font.PLAIN, 12));
	
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(5,0,0,0);
		constr.setConstraints(labelField,constraints);
		panel.add(labelField);
	
		textField = new JTextField();
		textField.setFont(new Font("Times", Font.PLAIN, 12));
		textField.setMinimumSize(new Dimension(60,30));

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.insets = new Insets(0,textPosition,0,0);
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constr.setConstraints(textField,constraints);
		panel.add(textField);
		
		// Wrapping the grid panel in a left-aligned FlowLayout keeps it at its preferred size
		// instead of stretching.
		setLayout(new FlowLayout(FlowLayout.LEFT));
		add(panel);
    }

    private void init(String label, String text) {
		setLayout(new FlowLayout(FlowLayout.LEFT));
		Dimension minDim = new Dimension(60,30);

		// With a null label, labelField stays null; setEnabled checks for that.
		if (label != null) {
		    labelField = new JLabel();
		    labelField.setMinimumSize(minDim);
		    setLabel(label);
	
		    add(labelField);
		}
	
		textField = new JTextField();
		textField.setFont(new Font("Times", Font.PLAIN, 12));
		textField.setMinimumSize(new Dimension(60,30));
		setText(text);
		add(textField);
    }

    /**
     * The constraints object is reused for both components. Any field not reassigned for the text
     * field keeps the label's value.
     */
    private void init(String label, String text, int labelPosition) {
		GridBagLayout constr = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
	
		setLayout(constr);
	
		if (label != null) {
		    labelField = new JLabel();
		    setLabel(label);
		    // For RIGHT the label moves to column 1 with a 5 pixel gap, and the text field takes
		    // column 0.
		    if (labelPosition == RIGHT) {
				constraints.gridx = 1;
				constraints.gridy = 0;
				constraints.weightx = 0;
				constraints.weighty = 0;
				constraints.fill = GridBagConstraints.NONE;
				constraints.anchor = GridBagConstraints.WEST;
				constraints.insets = new Insets(0,5,0,0);
		    } else {
				constraints.gridx = 0;
				constraints.gridy = 0;
				constraints.weightx = 0;
				constraints.weighty = 0;
				constraints.fill = GridBagConstraints.NONE;
				constraints.anchor = GridBagConstraints.WEST;
				constraints.insets = new Insets(0,0,0,0);
		    }
		    constr.setConstraints(labelField,constraints);
		    add(labelField);
		}
	
		textField = new JTextField();
		textField.setFont(new Font("Times", Font.PLAIN, 12));
		textField.setMinimumSize(new Dimension(60,30));
		if (text != null) setText(text);
	
		// TOP puts the field on row 1 under the label. LEFT puts it in column 1 beside the label.
		// Anything else puts it in column 0, left of a RIGHT label.
		if (labelPosition == TOP) {
		    constraints.gridx = 0;
		    constraints.gridy = 1;
		    constraints.insets = new Insets(5,0,0,0);
		} else if (labelPosition == LEFT) {
		    constraints.gridx = 1;
		    constraints.gridy = 0;
		    constraints.insets = new Insets(0,5,0,0);
		} else {
		    constraints.gridx = 0;
		    constraints.gridy = 0;
		    constraints.insets = new Insets(0,5,0,0);
		}
		// Weight 1 gives the field's cell all extra width, but fill NONE keeps the field at its
		// own size, anchored WEST.
		constraints.weightx = 1;
		constraints.weighty = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constr.setConstraints(textField,constraints);
		add(textField);
    }

    /**
     * Both labels sit in cell (0,0) and are told apart only by their left insets in pixels.
     * labelPosition1 and labelPosition2 must differ by at least the first label's width to avoid
     * overlap.
     */
    private void init(String label1, String label2, int labelPosition1, 
		int labelPosition2)
    {
		GridBagLayout constr = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
	
		setLayout(constr);
	
		if (label1 != null) {
		    // These labels keep the default font; only the text field gets the Times font.
		    labelField = new JLabel(label1);

		    constraints.gridx = 0;
		    constraints.gridy = 0;
		    constraints.weightx = 0;
		    constraints.weighty = 0;
		    constraints.fill = GridBagConstraints.NONE;
		    constraints.anchor = GridBagConstraints.WEST;
		    constraints.insets = new Insets(0,labelPosition1,0,0);
		    constr.setConstraints(labelField,constraints);
		    add(labelField);
		}
	
		if (label2 != null) {
		    labelField2 = new JLabel(label2);
		    constraints.gridx = 0;
		    constraints.gridy = 0;
		    constraints.weightx = 0;
		    constraints.weighty = 0;
		    constraints.fill = GridBagConstraints.NONE;
		    constraints.anchor = GridBagConstraints.WEST;
		    constraints.insets = new Insets(0,labelPosition2,0,0);
		    constr.setConstraints(labelField2,constraints);
		    add(labelField2);
		}
	
		textField = new JTextField();
		textField.setFont(new Font("Times", Font.PLAIN, 12));
		textField.setMinimumSize(new Dimension(60,30));
	
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(0,5,0,0);
		constr.setConstraints(textField,constraints);
		add(textField);
    }

    /**
     * All three components share cell (0,0) and are placed by left insets only. For example,
     * labelPosition1 0, fieldPosition 80 and labelPosition2 200 put label1 at x 0, the field at 80
     * and label2 at 200.
     */
    private void init(String label1, String label2, int labelPosition1, 
		int labelPosition2, int fieldPosition)
    {
	    	GridBagLayout constr = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
	
		setLayout(constr);
	
		// These constraints are set once. Only the insets change for each component added below.
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		if (label1 != null) {
		    labelField = new JLabel(label1);
		    constraints.insets = new Insets(0,labelPosition1,0,0);
		    constr.setConstraints(labelField,constraints);
		    add(labelField);
	    }
		
		if (label2 != null) {
		    labelField2 = new JLabel(label2);
		    constraints.insets = new Insets(0,labelPosition2,0,0);
		    constr.setConstraints(labelField2,constraints);
		    add(labelField2);
	    }
		
		textField = new JTextField();
		textField.setFont(new Font("Times", Font.PLAIN, 12));
		textField.setMinimumSize(new Dimension(60,30));
		constraints.insets = new Insets(0,fieldPosition,0,0);
		constr.setConstraints(textField,constraints);
		add(textField);
    }

    /**
     * Check if the field is enabled or disabled.
     *
     * @return TRUE if the field is enabled and FALSE if disabled.
     * @see #setEnabled
     */
    public boolean getEnabled() {
		return textField.isEnabled();
    }

    /**
     * Get the text string from the field.
     *
     * @return The string.
     */
    public String getText() {
		return textField.getText();
    }

    /**
     * Get the text field.
     *
     * @return The pointer to textField.
     */
    public JTextField getTextField() {
		return textField;
    }

    public void setColumns (int n) {
		textField.setColumns (n);
    }

    /**
     * Enable or disable the field.
     *
     * @param enable Whether to enable (TRUE) or disable (FALSE) the field.
     * @see #getEnabled
     */
    public void setEnabled(boolean enable) {
		// Only the child components change; the panel's own enabled state is left as it was.
		textField.setEnabled(enable);
		if (labelField != null) labelField.setEnabled(enable);
		if (labelField2 != null) labelField2.setEnabled(enable);
    }

    /**
     * Set the label string of the field.
     *
     * @param label The label string.
     */
    public void setLabel(String label) {
		// A null label leaves the current label text unchanged.
		if (label == null || labelField == null) return;
		labelField.setText(label);
    }

    /**
     * Set the text string of the field.
     *
     * @param text The text string.
     */
    public void setText (String text) {
		// A null text leaves the current contents unchanged.
		if (text == null) return;
		textField.setText (text);
    }

    /**
     * JPanel's constructor installs look-and-feel colours through this override before textField
     * is assigned, so the null check is required. The panel's own background is never changed
     * here.
     */
    public void setBackground (Color c) {
		if (textField != null) {
		    textField.setBackground(c);
		}
    }

    public void setForeground (Color c) {
		if (textField != null) {
		    textField.setForeground(c);
		}
    }
}
