/*
 * Shows a modal dialog with two SEGY file pickers and an OK/Cancel row, with each picker prefilled
 * from the controller's loaded inline file. The constructor builds the panel, packs it and shows
 * the dialog, so as a modal dialog it returns only after a button hides it. Callers then read
 * isOK, getReason and the two file names. OK runs validateFiles, which rejects a choice that would
 * change nothing the controller already displays and stores the explanation in reason.
 */
package com.torvatec.gui.util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class SeismicComparisonFileChooser extends JDialog
{
	private SeismicController controller;
	/**
	 * Stays false unless OK is pressed and validateFiles accepts the choice; Cancel, or closing
	 * the window, leaves it false.
	 */
	private boolean ok = false;
    /**
     * Set only when validateFiles fails; stays null after a successful OK or after Cancel.
     */
    private String reason = null;

    private FilePanel firstBrowsePanel;
    private FilePanel secondBrowsePanel;

	public SeismicComparisonFileChooser(Frame parent,SeismicController c)
	{
		super(parent, true);
		controller=c;
		this.setTitle("Choose The Seismic Files");
		Container pane = getContentPane();
		pane.setLayout(new BorderLayout());
        
        pane.add(new ChooserPanel());

		this.pack();
		setVisible(true);
	}

	public boolean isOK() {return ok;}
    public String getReason() {return reason;}

    /**
     * Both getters read the panels that ChooserPanel builds during construction, so they work once
     * the constructor has returned; validateFiles treats a null name as no file chosen.
     */
    public String getFirstFileName()
    {
        return firstBrowsePanel.getFileName();
    }
    public String getSecondFileName()
    {
        return secondBrowsePanel.getFileName();
    }

    private void shotdown()
	{
		this.setVisible(false);
	}
    /**
     * Compares the chosen names with the controller's inline file names. Example: with orig1
     * "a.sgy", choosing "a.sgy" for f1 and leaving f2 empty fails as already displayed, while
     * "b.sgy" passes. When both names are set, the check fails only if both match; one differing
     * name is enough to pass.
     */
    private boolean validateFiles()
    {
        String f1 = getFirstFileName();
        String f2 = getSecondFileName();
        String orig1 = controller.getSEGY1();
        String orig2 = controller.getSEGY2();
        
        if(f1==null && f2==null)
        {
            reason = "No file chozen.";
            return false;
        }
        
        if(f1==null && f2.equals(orig2))
        {
            reason = f2+" is being displayed.";
            return false;
        }
        if(f2==null && f1.equals(orig1))
        {
            reason = f1+" is being displayed.";
            return false;
        }

        if(f1!=null && f2!=null && f1.equals(orig1) && f2.equals(orig2))
        {
            reason = f1+" and "+f2+" are both being displayed.";
            return false;
        }

        return true;
    }

	class ChooserPanel extends JPanel
	{
		public ChooserPanel()
		{
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			setLayout(layout);

            // Each component takes the next row of a single column: the first picker is row 0, the
            // second row 1 and the buttons row 2.
            int row = 0;// row index in the gridbag

            // add the first SEGY file selector
			firstBrowsePanel = new FilePanel("First Seismic File", "First Seismic File", FilePanel.LOAD, true, "*.sgy;*.segy");
            if(controller != null && controller.isFirstFileAvailable())
                firstBrowsePanel.setFileName(controller.getSEGY1());
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0;
			c.gridwidth = 1;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.CENTER;
			c.insets = new Insets(0, 0, 0, 10);
			firstBrowsePanel.setColumns(20);
			layout.setConstraints(firstBrowsePanel, c);
			add( firstBrowsePanel);

            // add the second SEGY file selector
			secondBrowsePanel = new FilePanel("Second Seismic File", "Second Seismic File", FilePanel.LOAD, true, "*.sgy;*.segy");
            if(controller != null && controller.isSecondFileAvailable())
                secondBrowsePanel.setFileName(controller.getSEGY2());
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0;
			c.gridwidth = 1;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.CENTER;
			c.insets = new Insets(10, 0, 0, 10);
			secondBrowsePanel.setColumns(20);
			layout.setConstraints(secondBrowsePanel, c);
			add(secondBrowsePanel);

            // add the botton panel
            JPanel bottonPanel = new JPanel();
			bottonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0.0;
			c.weighty = 0;
			c.gridwidth = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.CENTER;
			c.insets = new Insets(10, 0, 0, 0);
			layout.setConstraints(bottonPanel, c);
			add(bottonPanel);

			JButton button = new JButton("OK");
			ActionListener l = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					shotdown();
                    // ok holds the validation result; on failure the caller finds the cause
                    // through getReason.
                    ok=validateFiles();
				}
			};
			button.addActionListener(l);
			bottonPanel.add(button);

			button = new JButton("Cancel");
			l = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					shotdown();
					ok=false;
				}
			};
			button.addActionListener(l);
			bottonPanel.add(button);
		}
	}

}
