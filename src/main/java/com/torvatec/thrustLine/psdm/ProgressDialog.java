/*
 * Non-modal dialog titled with the file name, whose whole content is a SEG-Y display built from
 * the app, file name, frame and trace parameters; closing the window hides and disposes it.
 */
package com.torvatec.thrustLine.psdm;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

public class ProgressDialog extends JDialog {
		
	public ProgressDialog(psdmApp app, Frame frame, String fileName, TraceParameter parameter) {
		// Passing false makes the dialog non-modal, so the owner frame stays usable.
		super(frame, false);
		setTitle(fileName);
		init(app, frame, fileName, parameter);

		// Add a window listener
		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
                closeWindow();
			}
		};
		this.addWindowListener(l);
	}

	private void init(psdmApp app, Frame frame, String fileName, TraceParameter parameter) {
		SEGY_Display segyDisplay = new SEGY_Display(app, fileName, parameter, frame);
		getContentPane().add(segyDisplay);
	}

	private void closeWindow() {		
		setVisible(false);
		dispose();
	}
	
}
