/*
 * Edits line thicknesses and the table row mark size held in PlotParameters through combo boxes of
 * fixed choices. It uses the same type codes and event names as the color dialog. The constructor
 * selects each box's current value after init builds it. apply parses the selected text back to an
 * int, saves, and fires the change event.
 */
package com.torvatec.geom;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Choose line thickness.
 */
public class LineThicknessDialog extends JDialog
{
	private PlotParameters parms;
	private JComboBox lineBtn, highLightBtn;
	private int type; // 1=traverse line, 2=line and table row mark, 3=table row line

	public LineThicknessDialog(Frame frame, PlotParameters parms, int type)
	{
        super(frame,false);
        this.setTitle("Size");

        this.parms = parms;
        this.type = type;

        this.init();

        // Selection matches by string, so the value is turned into text first. A value not among
        // the items, such as 12, leaves the first item "0" selected in these non-editable boxes.
        if(type==1)
        	lineBtn.setSelectedItem(""+parms.lineTraverseThickness);
        else if(type==2)
        {
        	lineBtn.setSelectedItem(""+parms.lineThickness);
        	// Type 2 ties the second box to highLightSize and type 3 ties it to
        	// highLightThickness, so the same box edits different fields depending on type.
        	highLightBtn.setSelectedItem(""+parms.highLightSize);
        }
        else if(type==3)
        	highLightBtn.setSelectedItem(""+parms.highLightThickness);

        WindowListener l = new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
            	close();
            }
        };
        addWindowListener(l);
	}

	private void init()
    {
    	Container contentPane = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);
        int row=0;

        if(type==1 || type==2)
        {
        	JLabel label = new JLabel("Line Thickness");
        	c.gridx = 0;
        	c.gridy = row;
        	c.weightx = 1.0;
        	c.weighty = 1.0;
        	c.fill = GridBagConstraints.NONE;
        	c.anchor = GridBagConstraints.EAST;
    		c.insets = new Insets(5,10,0,10);
        	layout.setConstraints(label, c);
        	contentPane.add(label);

        	lineBtn = getComboBox();
        	// The combo box reuses the label's constraints except for gridx, so it keeps the EAST
        	// anchor and the label's insets.
        	c.gridx = 1;
        	layout.setConstraints(lineBtn, c);
        	contentPane.add(lineBtn);
        }

        if(type==2 || type==3)
        {
        	JLabel label = null;
        	if(type==2)
        		label = new JLabel("Table Row Mark Size");
        	else
        		label = new JLabel("Table Row Line Thickness");
        	c.gridx = 0;
        	// row is bumped before use here, so type 3 leaves row 0 empty and places its one row
        	// at 1. Type 2 stacks rows 0 and 1, and the buttons go in row 2 for types 2 and 3 and
        	// in row 1 for type 1.
        	row++;
        	c.gridy = row;
        	c.weightx = 1.0;
        	c.weighty = 1.0;
        	c.fill = GridBagConstraints.NONE;
        	c.anchor = GridBagConstraints.EAST;
    		c.insets = new Insets(5,10,0,10);
        	layout.setConstraints(label, c);
        	contentPane.add(label);

        	highLightBtn = getComboBox();
        	c.gridx = 1;
        	layout.setConstraints(highLightBtn, c);
        	contentPane.add(highLightBtn);
        }

        JButton okButton = new JButton("Apply");
        c.gridx = 0;
        c.gridwidth = 2;
        row++;
        c.gridy = row;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10,-65,0,0);
        layout.setConstraints(okButton, c);
        ActionListener l = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	apply();
            }
        };
        okButton.addActionListener(l);
        contentPane.add(okButton);

        JButton closeButton = new JButton("Close");
        c.insets = new Insets(10,65,0,0);
        layout.setConstraints(closeButton, c);
        l = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	close();
            }
        };
        closeButton.addActionListener(l);
        contentPane.add(closeButton);
    }

	private JComboBox getComboBox()
	{
		// Every item is a decimal integer string, so the parseInt calls in apply cannot fail;
		// after 10 the list jumps to 15 and 20.
		String[] object = {"0","1","2","3","4","5","6","7","8","9","10","15","20"};
		JComboBox box = new JComboBox(object);
		box.setPreferredSize(new Dimension(80,20));
		box.setMinimumSize(new Dimension(80,20));
		return box;
	}

    private void apply()
	{
    	if(type==1)
    		parms.lineTraverseThickness = Integer.parseInt((String)lineBtn.getSelectedItem());
    	else if(type==2)
    	{
    		parms.lineThickness = Integer.parseInt((String)lineBtn.getSelectedItem());
    		parms.highLightSize = Integer.parseInt((String)highLightBtn.getSelectedItem());
    	}
    	else if(type==3)
    		parms.highLightThickness = Integer.parseInt((String)highLightBtn.getSelectedItem());

    	parms.save();

        if(type==1)
    		firePropertyChange("LineTraverseAttributeUpdate",null,new Boolean(true));
        else if(type==2)
        	firePropertyChange("LineAttributeUpdate",null,new Boolean(true));
        else if(type==3)
        	firePropertyChange("TableRowLineAttributeUpdate",null,new Boolean(true));
	}

	private void close()
	{
		setVisible(false);
		parms = null;
		lineBtn = null;
		this.dispose();
	}
}
