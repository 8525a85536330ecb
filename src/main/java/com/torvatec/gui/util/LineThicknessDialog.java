/*
 * Modal dialog that offers five radio buttons for a line width and reports the choice through two
 * public fields. The constructor stores the incoming width in lineThickness and selects the
 * matching button. OK maps the selected button back to 0, 1, 2, 4 or 6, sets isOK to whether that
 * differs from the input, stores the new value and hides the dialog. Because the dialog is modal,
 * the caller's setVisible(true) returns once it hides. If the window is closed without OK, isOK
 * keeps its default false and lineThickness keeps its input.
 */
package com.torvatec.gui.util;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JRadioButton;

/**
 * Line thickness setting dialog
 *
 */

public class LineThicknessDialog extends JDialog 
{
    private Frame frame;
    private JRadioButton noneButton;
    private JRadioButton thinButton;
    private JRadioButton mediumButton;
    private JRadioButton thickButton;
    private JRadioButton superButton;

	//To be read
    public int lineThickness;   // (in)
	//the value was changed or not
    public boolean isOK;   // (out)

    /**
     * Expected widths are 0, 1, 2, 4 or 6; any other value, such as 3, leaves no button selected.
     */
    public LineThicknessDialog(Frame frame, int lineThickness) 
    {
	super(frame, true);
	this.frame = frame;
	this.lineThickness = lineThickness;
	setTitle("Size");
	init();
    }

    private void init() 
    {
        Container contentPane = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);

        // Display Type

        int row = 0;
        noneButton = new JRadioButton("None");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(noneButton, c);
        contentPane.add(noneButton);

        thinButton = new JRadioButton("Thin");
        c.gridx = 0;
        c.gridy = row++; 
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 10, 0, 10);
        layout.setConstraints(thinButton, c);
        contentPane.add(thinButton);

        mediumButton = new JRadioButton("Medium");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 10, 0, 10);
        layout.setConstraints(mediumButton, c);
        contentPane.add(mediumButton);

        thickButton = new JRadioButton("Thick");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 10, 0, 10);
        layout.setConstraints(thickButton, c);
        contentPane.add(thickButton);

        superButton = new JRadioButton("Super");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 10, 0, 10);
        layout.setConstraints(superButton, c);
        contentPane.add(superButton);

        // The group makes the five buttons mutually exclusive, so getTypeValue finds at most one
        // selected.
        ButtonGroup g = new ButtonGroup();
        g.add(noneButton);
        g.add(thinButton);
        g.add(mediumButton);
        g.add(thickButton);
        g.add(superButton);

	JButton runButton = new JButton("OK");
	c.gridx = 0;
	c.gridy = row++;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.CENTER;
	c.insets = new Insets(20, 0, 10, 0);
	layout.setConstraints(runButton, c);
	contentPane.add(runButton);
	ActionListener l = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		ok();
	    }
	};
	runButton.addActionListener(l);

	// Selection can only be set once all buttons have been created above.
	setType();
    }

    private void setType() 
    {
	if (lineThickness==0)
	    noneButton.setSelected(true);
	else if (lineThickness==1)
	    thinButton.setSelected(true);
 	else if (lineThickness==2)
             mediumButton.setSelected(true);
           else if (lineThickness==4)
                thickButton.setSelected(true);
              else if (lineThickness==6)
                     superButton.setSelected(true);
    }

    /**
     * If no button is selected, the result is 0, the same as None. For example, an input of 3
     * confirmed without a choice returns 0 and makes isOK true.
     */
    private int getTypeValue() 
    {
	int val=0;
	if (noneButton.isSelected())
	    val=0;
        else if (thinButton.isSelected())
             val=1;
           else if (mediumButton.isSelected())
                val=2;
              else if (thickButton.isSelected())
                   val=4;
                 else if (superButton.isSelected())
                      val=6;    
	return val;
    }

    private void ok() 
    {
	int n = getTypeValue();
	// isOK is true only when the value changed; for example, an input of 2 with Medium still
	// selected gives false.
	if (n==lineThickness)
	    isOK = false;
	else
	    isOK = true;
	lineThickness = n;

	// Hiding the dialog returns control to the modal caller, which then reads the public fields.
	setVisible(false);
    }
}
