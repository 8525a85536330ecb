/*
 * Edits line colors held in PlotParameters through swatch buttons whose background is the chosen
 * color. The type code picks which rows appear: 1 shows only the line row, 3 only the table row
 * line, and 2 shows both. The constructor seeds the swatches from the parameters after init has
 * built them. apply copies the swatches back, saves, and fires a property change named for the
 * type so that listeners on this dialog can redraw. The dialog is non-modal and stays open after
 * Apply.
 */
package com.torvatec.geom;

import java.awt.Color;
import java.awt.Container;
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
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Choose line color.
 */
public class LineColorDialog extends JDialog
{
	private PlotParameters parms;
	private JButton lineBtn, highLightBtn;
	/**
	 * Any other value builds only the Apply and Close buttons, and apply then saves without firing
	 * an event.
	 */
	private int type; // 1=traverse line, 2=line and table row mark, 3=table row line


	public LineColorDialog(Frame frame, PlotParameters parms, int type)
	{
        super(frame,false);
        this.setTitle("Color");

        this.parms = parms;
    	this.type = type;

        init();

        // Runs after init because the buttons it colors exist only once init has made them; a
        // button that the type does not use stays null.
        if(type==1)
        	lineBtn.setBackground(parms.lineTraverseColor);
        else if(type==2)
        {
        	lineBtn.setBackground(parms.lineColor);
        	highLightBtn.setBackground(parms.highLightColor);
        }
        else if(type==3)
        	highLightBtn.setBackground(parms.highLightColor);

        WindowListener l = new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
            	close();
            }
        };
        this.addWindowListener(l);
	}

	private void init()
    {
    	Container contentPane = this.getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);
        int row=0;

        // row advances only when a row is added, so type 1 puts the buttons in row 1, type 2 in
        // row 2 and type 3 in row 1.
        if(type==1 || type==2)
        {
        	JLabel label = new JLabel("Line Color");
        	c.gridx = 0;
        	c.gridy = row;
        	c.weightx = 1.0;
        	c.weighty = 1.0;
        	c.fill = GridBagConstraints.NONE;
        	c.anchor = GridBagConstraints.EAST;
    		c.insets = new Insets(5,10,0,10);
        	layout.setConstraints(label, c);
        	contentPane.add(label);

        	lineBtn = new JButton("    ");
        	c.gridx = 1;
        	c.gridy = row++;
        	c.weightx = 1.0;
        	c.weighty = 1.0;
        	c.fill = GridBagConstraints.NONE;
        	c.anchor = GridBagConstraints.WEST;
    		c.insets = new Insets(5,0,0,10);
        	layout.setConstraints(lineBtn, c);
        	contentPane.add(lineBtn);

        	ActionListener l = new ActionListener()
        	{
        		public void actionPerformed(ActionEvent e)
        		{
        			setColor(lineBtn);
        		}
        	};
            lineBtn.addActionListener(l);
        }

        if(type==2 || type==3)
        {
        	JLabel label = null;
        	if(type==2)
        		label = new JLabel("Table Row Mark Color");
        	else
        		label = new JLabel("Table Row Line Color");
        	c.gridx = 0;
        	c.gridy = row;
        	c.weightx = 1.0;
        	c.weighty = 1.0;
        	c.fill = GridBagConstraints.NONE;
        	c.anchor = GridBagConstraints.EAST;
    		c.insets = new Insets(5,10,0,10);
        	layout.setConstraints(label, c);
        	contentPane.add(label);

        	highLightBtn = new JButton("    ");
        	c.gridx = 1;
        	c.gridy = row++;
        	c.weightx = 1.0;
        	c.weighty = 1.0;
        	c.fill = GridBagConstraints.NONE;
        	c.anchor = GridBagConstraints.WEST;
    		c.insets = new Insets(5,0,0,10);
        	layout.setConstraints(highLightBtn, c);
        	contentPane.add(highLightBtn);

        	ActionListener l = new ActionListener()
        	{
        		public void actionPerformed(ActionEvent e)
        		{
        			setColor(highLightBtn);
        		}
        	};
            highLightBtn.addActionListener(l);
        }

        JButton okButton = new JButton("Apply");
        c.gridx = 0;
        c.gridwidth = 2;
        c.gridy = row++;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
		// Apply and Close share one cell that spans both columns on the same grid row. The -65 and
		// 65 left insets push them apart so they sit side by side around the centre.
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

    private void apply()
	{
    	// The swatch backgrounds are the only record of the picked colors until this point, so
    	// choosing a color without clicking Apply changes nothing in the parameters.
    	if(type==1)
    		parms.lineTraverseColor = lineBtn.getBackground();
    	else if(type==2)
    	{
    		parms.lineColor = lineBtn.getBackground();
    		parms.highLightColor = highLightBtn.getBackground();
    	}
    	else if(type==3)
    		parms.highLightColor = highLightBtn.getBackground();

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
		this.setVisible(false);
		// Drops the references to parms and lineBtn before disposing.
		parms = null;
		lineBtn = null;
		this.dispose();
	}

	private void setColor(JButton button)
	{
		// A cancelled chooser returns null, which leaves the swatch unchanged.
		Color col = JColorChooser.showDialog(this,"Choose Color",button.getBackground());
		if(col!=null)
			button.setBackground(col);
	}
}
