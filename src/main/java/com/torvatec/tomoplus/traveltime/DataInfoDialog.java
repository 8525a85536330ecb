/*
 * Lets the user choose a travel time file (*.tt) and, on Apply, runs the native data information
 * routine on it. On success, the results are read back through Datinfo's static getters and passed
 * to a separate DataInfoShowDialog, and then this dialog closes. isComplete validates the file
 * field first and sets the inherited incompleteReason that ok shows in its error message. The
 * inner ActionPanel only builds the Apply and Close buttons; the outer dialog attaches their
 * listeners.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.WindowUtil;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DataInfoDialog extends Dialog {

    private Frame frame;
    private FilePanel inputFileIBrowsePanel;
    private ActionPanel action;

    // Create the dialog for the given travel time file.
    public DataInfoDialog(Frame parent, String fileName) {
	super(parent, false);

	// The parent is kept as the owner for error message boxes and for the result dialog.
	frame = parent;

	init(fileName);
    }

    // Initialize UI components.
    private void init(String fileName) {
	this.setTitle("Data Information");

	GridBagLayout layout = new GridBagLayout();
	GridBagConstraints c = new GridBagConstraints();
	int row;

	getContentPane().setLayout(layout);

	// row counts grid rows: the file panel goes on row 0 and the button panel on row 1.
	row = 0;
	inputFileIBrowsePanel = new FilePanel("Input Travel Time File",
		"Input Travel Time File", FilePanel.LOAD, true, "*.tt");
	inputFileIBrowsePanel.setFileName(fileName);
	c.gridx = 0;
	c.gridy = row++;
	c.weightx = 1.0;
	c.weighty = 0.0;
	c.gridwidth = 1;
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.CENTER;
	c.insets = new Insets(10, 10, 0, 10);
	inputFileIBrowsePanel.setColumns(20);
	layout.setConstraints(inputFileIBrowsePanel, c);
	getContentPane().add(inputFileIBrowsePanel);

	// Action Panel
	action = new ActionPanel();
	c.gridx = 0;
	c.gridy = row++;
	c.weightx = 0;
	c.weighty = 0;
	c.gridwidth = 1;
	// HORIZONTAL fill lets the button panel span the column, unlike the file panel above, which
	// keeps its preferred size.
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.CENTER;
	c.insets = new Insets(20, 0, 10, 0);
	layout.setConstraints(action, c);

	// Close calls close, and Apply calls ok, which validates, runs and may close the dialog
	// itself.
	ActionListener l = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		close();
	    }
	};
	action.getCloseButton().addActionListener(l);

	l = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		ok();
	    }
	};
	action.getRunButton().addActionListener(l);
	getContentPane().add(action);
    }

    // close dialog
    public void close() {
	super.close();
    }

    // Run ok
    public void ok() {
	// Check panel is complete.

	if (!isComplete()) {
	    // incompleteReason was just set by isComplete.
	    JOptionPane.showMessageDialog(frame, this.incompleteReason,
		    "Error", JOptionPane.ERROR_MESSAGE);
	    return;
	}

	// Data process
	int status;

	try {
	    // Disabled before the native call. It is enabled again on a nonzero status or an
	    // exception.
	    action.getRunButton().setEnabled(false);
	    
	    // Call native data information routine
	    status = Datinfo.run(getInputFileIName());

	    // Show result information
	    if(status!=0) {
		action.getRunButton().setEnabled(true);
		String msg = "Error to get Data Information.";		
		JOptionPane.showMessageDialog(frame, msg, "Error",
			JOptionPane.ERROR_MESSAGE);
	    }else { // Show Data Information Dialog
		
		// The getters return values left by the run call, so they are read only after a zero
		// status. The argument order must match DataInfoShowDialog's parameters exactly, because
		// many neighbouring parameters share the int or float type and a swap would still compile.
		DataInfoShowDialog d = new DataInfoShowDialog(frame, this.getInputFileIName(),
			Datinfo.getNs(), Datinfo.getMr(), Datinfo.getNtotal(), 
			Datinfo.getIunit(), Datinfo.getReceiverDr(), Datinfo.getSourceDs(), 
			Datinfo.getReceiverDrave(), Datinfo.getSourceDsave(), 
			Datinfo.getSourceXmin(), Datinfo.getSourceXmax(), 
			Datinfo.getReceiverXmin(), Datinfo.getReceiverXmax(),
			Datinfo.getSourceIDmin(), Datinfo.getSourceIDmax(), 
			Datinfo.getReceiverIDmin(), Datinfo.getReceiverIDmax(),			
			Datinfo.getSourceRepeat(), Datinfo.getReceiverRepeat(),
			Datinfo.getReceiverUnique(), Datinfo.getSourceOrien(),
			Datinfo.getReceiverOrien(), Datinfo.getSourceReverse(),
			Datinfo.getReceiverReverse());
		
		// pack sizes the dialog to fit its labels before it is centered.
		d.pack();
		WindowUtil.showCentered(d);
		
		// This is reached only on success; after a failure, this dialog stays open so the user can
		// change the file and retry.
		this.close();
	    }	
	} catch (Exception e) {
	    // Covers failures from the native call and from building the result dialog; Apply is
	    // re-enabled and the exception message is shown.
	    action.getRunButton().setEnabled(true);
	    JOptionPane.showMessageDialog(frame, e.getMessage(), "Error",
		    JOptionPane.ERROR_MESSAGE);
	}

    }


    // Return the input travel time file name.
    public String getInputFileIName() {
	// Returns the panel's current text, which may differ from the constructor's fileName if the
	// user edited or browsed.
	return inputFileIBrowsePanel.getFileName();
    }

    // Are all of the input fields complete?
    public boolean isComplete() {
	// completeChecked and incompleteReason are inherited from Dialog.
	completeChecked = true;
	// Assume complete and look for reason not to be.
	incompleteReason = "Panel is complete.";

	if (!this.inputFileIBrowsePanel.isComplete()) {
	    // This becomes the message ok shows when the file panel reports itself incomplete.
	    incompleteReason = "Input travel file name is invalid.\n";
	    return false;
	}

	return true;
    }

    // Inner class ActionPanel
    class ActionPanel extends JPanel {

	private JButton runButton;
	private JButton closeButton;

	// Null constructor
	public ActionPanel() {
	    init();
	}

	// Initialize UI components.
	private void init() {
	    GridBagLayout layout = new GridBagLayout();
	    GridBagConstraints c = new GridBagConstraints();

	    this.setLayout(layout);

	    // Apply button
	    runButton = new JButton("Apply");
	    runButton.setMnemonic('A');
	    c.gridx = 0;
	    c.gridy = 0;
	    c.weightx = 0;
	    c.weighty = 0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.EAST;
	    c.insets = new Insets(0, 0, 0, 0);
	    layout.setConstraints(runButton, c);
	    add(runButton);

	    // Close button
	    closeButton = new JButton("Close");
	    closeButton.setMnemonic('C');
	    c.gridx = 1;
	    c.gridy = 0;
	    c.weightx = 0;
	    c.weighty = 0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.EAST;
	    // The left inset of 10 separates Close from Apply, which sits in column 0 of the same row.
	    c.insets = new Insets(0, 10, 0, 0);
	    layout.setConstraints(closeButton, c);
	    add(closeButton);

	}

	// Return the close button.
	public JButton getCloseButton() {
	    return closeButton;
	}

	// Return the run button.
	public JButton getRunButton() {
	    return runButton;
	}

    } // End class ActionPanel

} // End class DataInfoDialog
