package com.torvatec.segyheaderviewer;

import com.torvatec.gui.framework.App;
import com.torvatec.gui.framework.AppControlPanel;
import com.torvatec.gui.framework.StatusBar;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Top level application class for SEGY header program.
 */
public class SEGYHeaderEditApp
	extends App
{
    /**
     * Constructor.
     * @param name Name of the application.
     */
       public SEGYHeaderEditApp(String name, String segyFileName, StatusBar view) {
	super(name);

	// Set the control panel.
	// Initialize values of the top level component.
	
	SEGYHeaderEditPanel controlPanel =
	    new SEGYHeaderEditPanel(segyFileName, view);

	setControlPanel(controlPanel);

	ActionListener l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    closeWindow();
		}
	    };

	// Clicking Close shuts the whole window through closeWindow.
	controlPanel.getCloseButton().addActionListener(l);
    }
    /**
     * Responds to the close of the application window.
     */
    public void closeWindow() {
	// Ends the application, then disposes the control panel and the frame that holds it.
	exit();

	AppControlPanel controlPanel = getControlPanel();
	Frame f = JOptionPane.getFrameForComponent(controlPanel);
	controlPanel.dispose();
	f.dispose();
    }
    
}
