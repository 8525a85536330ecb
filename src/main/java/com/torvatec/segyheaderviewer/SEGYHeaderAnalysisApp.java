package com.torvatec.segyheaderviewer;

import com.torvatec.gui.framework.App;
import com.torvatec.gui.framework.AppControlPanel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Top level application class for SEGY header program.
 */
public class SEGYHeaderAnalysisApp
	extends App
{
    /**
     * Constructor.
     * @param name Name of the application.
     */
       public SEGYHeaderAnalysisApp(String name, String segyFileName) {
	super(name);
	init(segyFileName);
    }
    /**
     * Responds to the close of the application window.
     */
    public void closeWindow() {
	// Ends the application before its control panel and the frame holding it are disposed.
	exit();

	AppControlPanel controlPanel = getControlPanel();
	Frame f = JOptionPane.getFrameForComponent(controlPanel);
	controlPanel.dispose();
	f.dispose();
    }
    /**
     * Initialization method to be called once only to set up the window.
     */
    private void init(String segyFileName) {
	// Set the control panel.
	// Initialize values of the top level component.
	
	SEGYHeaderAnalysisPanel controlPanel =
	    new SEGYHeaderAnalysisPanel(segyFileName);

	// The panel built here becomes the app's control panel. Its Close button is wired just below.
	setControlPanel(controlPanel);

	ActionListener l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    closeWindow();
		}
	    };

	// The panel's Close button shuts the whole window through closeWindow.
	controlPanel.getCloseButton().addActionListener(l);
        
    }
    
}
