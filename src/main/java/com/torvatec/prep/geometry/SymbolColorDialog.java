/*
 * Non-modal dialog for picking five plot colors held in a PlotParameters. Each swatch button shows
 * its color as its background and opens a color chooser on click. Apply copies all five
 * backgrounds into the parameters, saves them and fires a property change. Close, or the window's
 * close box, hides and disposes the dialog. The button backgrounds are the only working copy, so
 * nothing reaches the parameters until Apply.
 */
package com.torvatec.prep.geometry;

import java.awt.Color;
import java.awt.Container;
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

class SymbolColorDialog extends JDialog 
{
	/**
	 * Shared object that apply edits in place; close clears the reference.
	 */
	private PlotParameters parms;
	private JButton shotBtn;
	private JButton receiverBtn;
	private JButton midpointBtn;
	private JButton gridLineBtn;
        private JButton lineBtn;
	
	SymbolColorDialog(JDialog frame, PlotParameters parms)
	{
		// The false argument makes the dialog non-modal, so the owner stays usable while it is
		// open.
		super(frame, false);
		
		setTitle("Color");
		
		// init must run first, because the buttons it creates get their starting colors just
		// below.
		init();
		
		this.parms = parms;
		
		shotBtn.setBackground(parms.shotColor);
		receiverBtn.setBackground(parms.receiverColor);
		midpointBtn.setBackground(parms.midpointColor);
		gridLineBtn.setBackground(parms.gridLineColor);
                lineBtn.setBackground(parms.lineColor);
		
		// The window's close box goes through the same close() as the Close button.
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
		
		// Labels fill rows 0 to 4 of column 0; row is reset below so the buttons line up beside
		// them.
		int row = 0;
		
		JLabel label = new JLabel("Shot Color");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		// Labels are right-aligned and buttons left-aligned, so each pair meets at the column
		// boundary.
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(5, 10, 0, 10);
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		label = new JLabel("Receiver Color");
		c.gridy = row++;
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		label = new JLabel("Midpoint Color");
		c.gridy = row++;
		layout.setConstraints(label, c);
		contentPane.add(label);		
		
		label = new JLabel("Bin Line Color");
		c.gridy = row++;
		layout.setConstraints(label, c);
		contentPane.add(label);	
                
                label = new JLabel("Line Color");
                c.gridy = row++;
                layout.setConstraints(label, c);
                contentPane.add(label);	
		
		row = 0;
		
		// The blank text only gives the swatch a size, while the color lives in the background.
		shotBtn = new JButton("    ");
		c.gridx = 1;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(5, 0, 0, 10);
		layout.setConstraints(shotBtn, c);
		contentPane.add(shotBtn);
		ActionListener l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setColor(shotBtn);
			}
		};
		shotBtn.addActionListener(l);
		
		receiverBtn = new JButton("    ");
		c.gridy = row++;
		layout.setConstraints(receiverBtn, c);
		contentPane.add(receiverBtn);
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setColor(receiverBtn);
			}
		};
		receiverBtn.addActionListener(l);		
		
		midpointBtn = new JButton("    ");
		c.gridy = row++;
		layout.setConstraints(midpointBtn, c);
		contentPane.add(midpointBtn);	
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setColor(midpointBtn);
			}
		};
		midpointBtn.addActionListener(l);	
		
		gridLineBtn = new JButton("    ");
		c.gridy = row++;
		layout.setConstraints(gridLineBtn, c);
		contentPane.add(gridLineBtn);	
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setColor(gridLineBtn);
			}
		};
		gridLineBtn.addActionListener(l);
		
                lineBtn = new JButton("    ");
                c.gridy = row++;
                layout.setConstraints(lineBtn, c);
                contentPane.add(lineBtn);       
                l = new ActionListener()
                {
                        public void actionPerformed(ActionEvent e)
                        {
                                setColor(lineBtn);
                        }
                };
                lineBtn.addActionListener(l);                   
                
                
		////////////////////////////
		//  APPLY BUTTON
		////////////////////////////
		JButton okButton = new JButton("Apply");
		c.gridx = 0;
		// Apply and Close share this two-column cell below the last color row, and their left
		// insets of -65 and 65 push them apart so they sit side by side.
		c.gridwidth = 2;
		c.gridy = row++;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, -65, 5, 0);
		layout.setConstraints(okButton, c);
		l = new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				apply();
			}
		};
		okButton.addActionListener(l);
		contentPane.add(okButton);
		
		
		////////////////////////////
		//  CLOSE BUTTON
		////////////////////////////
		JButton closeButton = new JButton("Close");
		c.insets = new Insets(10, 65, 5, 0);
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
		// Colors are read from the swatch backgrounds, where chosen colors are held until this
		// point.
		parms.shotColor = shotBtn.getBackground();
		parms.receiverColor = receiverBtn.getBackground();
		parms.midpointColor = midpointBtn.getBackground();
		parms.gridLineColor = gridLineBtn.getBackground();
                parms.lineColor = lineBtn.getBackground();
		parms.save();
		
		// Listeners registered on this dialog for this property name learn of the change, and with
		// a null old value the event is always sent.
		firePropertyChange("SymbolColorUpdate", null, new Boolean(true));
	}
	
	private void close()
	{
		setVisible(false);
		// References to the parameters and buttons are dropped before dispose releases the
		// window's resources.
		parms = null;
		shotBtn = null;
		receiverBtn = null;
		midpointBtn = null;
		gridLineBtn = null;
        lineBtn = null;
		this.dispose();
	}
	
	private void setColor(JButton button)
	{
		// The chooser opens on the current swatch color; Cancel returns null and leaves the swatch
		// unchanged.
		Color color = JColorChooser.showDialog(this, "Choose Color", button.getBackground());
		if (color != null)
		{
			button.setBackground(color);
		}
	}	
}
