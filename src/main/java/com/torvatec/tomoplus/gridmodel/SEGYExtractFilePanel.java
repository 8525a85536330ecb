/*
 * Shows a form that loads a grid model by name, fills its fields with the model's depth range, X
 * range, trace spacing and sampling, and on Apply writes a SEGY file through SEGYRestore. The
 * constructor runs init (load the model, lay out the components) and then setValue (copy the model
 * values into the fields) before packing the dialog. Apply calls okay, which checks the license,
 * validates the fields and checks the output name, then disables the button and starts RunTask.
 * RunTask calls apply, which re-enables the button when it finishes. The restore checkbox turns
 * the traverse-file picker on and off and decides whether that file's name is passed to the
 * writer.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.util.LicenseMgr;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

class SEGYExtractFilePanel extends FormPanel {
    private Dialog    dialog;
    private Frame     frame;

    private FilePanel outputFileBrowsePanel;
    /**
     * Picker for the traverse file, enabled only while restoreCheck is selected.
     */
    private FilePanel restoreFileBrowsePanel1 = null;

    private String gridName;
    private StatusBar statusBar;

    /**
     * Grid model loaded in init; its values fill the form's defaults.
     */
    private GridModelDoc doc;
    private JLabel label;

    private Field outputTopField;
    private Field outputBottomField;
    private Field outputTraceField;
    private Field outputSamplingField;
    private Field minXField = null;
    private Field maxXField = null;

    private JCheckBox restoreCheck;
    
    /**
     * Kept as a field so okay can disable it and apply can enable it again.
     */
    private JButton okButton;

    /**
     * init must run before setValue, because setValue writes to fields that init creates and reads
     * the doc that init loads.
     */
    public SEGYExtractFilePanel(Dialog dialog, String grdName) {
	this.dialog = dialog;
	this.frame = dialog.getParentFrame();
	this.gridName = grdName;

	// Do initialization work.
	init(frame);

	// Initialize fields with values from the document.
	setValue();

	dialog.pack();
    }

    /**
     * Clears only the dialog, frame and output picker references; all other fields keep their
     * values.
     */
    public void dispose() {
	dialog = null;
	frame  = null;
	outputFileBrowsePanel = null;
    }

    /**
     * Copies the model values into the fields, replacing whatever init put there; float
     * concatenation gives text such as "1000.0".
     */
    private void setValue() {
	float value;

	value = doc.z0;
	outputTopField.setText(""+value);

	// The bottom lies one full grid extent below the top, for example z0=0, dz=10, nz=100 gives
	// 1000.
	value = doc.z0 + doc.dz*doc.nz;
	outputBottomField.setText(""+value);

	value = doc.dx;
	outputTraceField.setText(""+value);
	
	value = doc.dz;
	outputSamplingField.setText(""+value);

	value = doc.getXMin();
	minXField.setText(""+value);

	value = doc.getXMax();
	maxXField.setText(""+value);
    }

    /**
     * Loads the grid model and builds the panel's components.
     */
    private void init(Frame frame) {
	try {
	    // Loaded before any component is built, because the top field's constructor below reads
	    // doc.z0.
	    doc = new GridModelDoc(gridName);
	} catch (Exception e) {
	    JOptionPane.showMessageDialog (JOptionPane.getFrameForComponent(frame), 
					   "Error opening file.\n"+e.getMessage(), 
					   "Error", 
					   JOptionPane.ERROR_MESSAGE);
	}

	GridBagLayout contentLayout = new GridBagLayout();
	GridBagConstraints c = new GridBagConstraints();
	setLayout(contentLayout);
	// Each label gets gridy=row and its field gets row++, so the pair shares one row and the next
	// pair starts on the row below.
	int row = 0;
	
	label = new JLabel("Output Model Top in Depth:");
	c.gridx = 0;
	c.gridy = row;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.EAST;
	c.insets = new Insets(0,10,0,10);
	contentLayout.setConstraints(label, c);
	add(label);
	outputTopField  = new Field (""+doc.z0);
	outputTopField.setColumns(6);
	c.gridx = 0;
	c.gridy = row++;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.WEST;
	// Label and field share column 0; the 200-pixel left inset pushes the field to the right of
	// the right-anchored label.
	c.insets = new Insets(0,200,0,10);        
	contentLayout.setConstraints(outputTopField, c);
	add(outputTopField);

	label = new JLabel("Output Model Bottom in Depth:");
	c.gridx = 0;
	c.gridy = row;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.EAST;
	c.insets = new Insets(0,10,0,10);
	contentLayout.setConstraints(label, c);
	add(label);
	outputBottomField  = new Field ();
	outputBottomField.setColumns(6);
	c.gridx = 0;
	c.gridy = row++;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.WEST;
	c.insets = new Insets(0,200,0,10);        
	contentLayout.setConstraints(outputBottomField, c);
	add(outputBottomField);

	label = new JLabel("Output Min X Coordinate in 2D:");
	c.gridx = 0;
	c.gridy = row;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.EAST;
	c.insets = new Insets(0,10,0,10);
	contentLayout.setConstraints(label, c);
	add(label);
	minXField  = new Field ();
	minXField.setColumns(6);
	c.gridx = 0;
	c.gridy = row++;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.WEST;
	c.insets = new Insets(0,200,0,10);        
	contentLayout.setConstraints(minXField, c);
	add(minXField);

	label = new JLabel("Output Max X Coordinate in 2D:");
	c.gridx = 0;
	c.gridy = row;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.EAST;
	c.insets = new Insets(0,10,0,10);
	contentLayout.setConstraints(label, c);
	add(label);
	maxXField  = new Field ();
	maxXField.setColumns(6);
	c.gridx = 0;
	c.gridy = row++;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.WEST;
	c.insets = new Insets(0,200,0,10);        
	contentLayout.setConstraints(maxXField, c);
	add(maxXField);

	label = new JLabel("Output Model Trace Spacing:");
	c.gridx = 0;
	c.gridy = row;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.EAST;
	c.insets = new Insets(0,10,0,10);
	contentLayout.setConstraints(label, c);
	add(label);
	outputTraceField  = new Field();
	outputTraceField.setColumns(6);
	c.gridx = 0;
	c.gridy = row++;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.WEST;
	c.insets = new Insets(0,200,0,10);        
	contentLayout.setConstraints(outputTraceField, c);
	add(outputTraceField);

	label = new JLabel("Output Model Sampling Rate:");
	c.gridx = 0;
	c.gridy = row;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.EAST;
	c.insets = new Insets(0,10,0,10);
	contentLayout.setConstraints(label, c);
	add(label);
	outputSamplingField  = new Field();
	outputSamplingField.setColumns(6);
	c.gridx = 0;
	c.gridy = row++;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.WEST;
	c.insets = new Insets(0,200,0,10);        
	contentLayout.setConstraints(outputSamplingField, c);
	add(outputSamplingField);

	restoreCheck = new JCheckBox("Restore Coordinates");
	c.gridx = 0;
	c.gridy = row++;
	c.weightx = 1.0;
	c.weighty = 0.0;
	c.gridwidth = 1;
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.WEST;
	c.insets = new Insets(20,10,0,10);        
	contentLayout.setConstraints(restoreCheck, c);
	add(restoreCheck);

	// Keeps the traverse-file picker's enabled state in step with the checkbox.
	ActionListener l = new ActionListener () {
		public void actionPerformed (ActionEvent e) {
		    if (restoreCheck.isSelected()) {
                        restoreFileBrowsePanel1.setEnabled(true);
                    } else {
                        restoreFileBrowsePanel1.setEnabled(false);
                    }
		}
	    }; 
	restoreCheck.addActionListener(l);

	restoreFileBrowsePanel1 = new FilePanel ("2D Line Traverse File", "2D Line Traverse File", 
								 FileDialog.LOAD, true, "*.dat");
        // Starts disabled to match the checkbox, which is unchecked at first.
        restoreFileBrowsePanel1.setEnabled(false);
	c.gridx = 0;
	c.gridy = row++;
	c.weightx = 1.0;
	c.weighty = 0.0;
	c.gridwidth = 1;
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.WEST;
	c.insets = new Insets(10,10,0,10);  
	restoreFileBrowsePanel1.setColumns(28);
	contentLayout.setConstraints(restoreFileBrowsePanel1, c);
	add(restoreFileBrowsePanel1);

	outputFileBrowsePanel = new FilePanel ("Output 2D Velocity Model File in SEGY", "Output Velocity SEGY File",
					       FileDialog.SAVE, 
					       true, "*.sgy");
	c.gridx = 0;
	c.gridy = row++;
	c.weightx = 1.0;
	c.weighty = 0.0;
	c.gridwidth = 1;
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.WEST;
	c.insets = new Insets(0,10,0,10);  
	outputFileBrowsePanel.setColumns(28);
	contentLayout.setConstraints(outputFileBrowsePanel, c);
	add(outputFileBrowsePanel);

	okButton = new JButton("Apply");
	c.gridx = 0;
	// gridy uses row without incrementing, so the Close button below sits on the same row; the -60
	// and 100 left insets move the two buttons apart inside the one column.
	c.gridy = row;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.CENTER;
	c.insets = new Insets(10,-60,0,10);
	contentLayout.setConstraints(okButton, c);
	add(okButton);
	l = new ActionListener () {
		public void actionPerformed (ActionEvent e) {
		    okay();
		}
	    }; 
	okButton.addActionListener(l);

	JButton cancelButton = new JButton("Close");
	c.gridx = 0;
	c.gridy = row++;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.CENTER;
	c.insets = new Insets(10, 100, 0, 0);
	contentLayout.setConstraints(cancelButton, c);
	add(cancelButton);
	l = new ActionListener () {
		public void actionPerformed (ActionEvent e) {
		    close();
		}
	    }; 
	cancelButton.addActionListener(l);

	statusBar = new StatusBar();
	c.gridx = 0;
	// row was advanced by the Close button, so the status bar gets its own row below the buttons;
	// apply passes it to the writer so the writer can report progress.
	c.gridy = row;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.gridwidth = 1;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.EAST;
	c.insets = new Insets(10, 0, 0, 0);
	contentLayout.setConstraints(statusBar, c);
	add(statusBar);
    }

    public String getOutputFileName() {
	return outputFileBrowsePanel.getFileName();
    }

    public void okay() {
        // validateLicense is called only when getKey returns 1.
        if (LicenseMgr.getKey()==1) {
            LicenseMgr.validateLicense();
        }
        if (!validateValue()) {
            return;
        }

	String outputFileName = getOutputFileName();
	// A null name, or one shorter than two characters, counts as not specified.
	if (outputFileName == null || outputFileName.length() < 2) {
	    incompleteReason = "Output file is not specified.";
	    JOptionPane.showMessageDialog (dialog, 
				       incompleteReason, 
				       "Error", 
				       JOptionPane.ERROR_MESSAGE);
	    return;
	}
	// Run in a separate thread so the status bar can be updated.
	okButton.setEnabled(false);
	// The write runs on its own thread; because the Apply button is disabled first, a second click
	// cannot start a second run while one is still writing.
	RunTask run = new RunTask(); 
	run.start(); 
    }

    /**
     * Checks only that each field parses and that min X does not exceed max X. The range checks
     * (bottom at least top, spacing and sampling above zero) happen later in the getters that
     * apply calls.
     */
    private boolean validateValue() {
        float min = 0.0f, max = 0.0f;
        // warnMsg is updated before each parse so the catch names the field that failed; for
        // example, a valid top and a bottom of "abc" give "Model Bottom Depth does not have a
        // valid number".
        String warnMsg = "Model Top Depth ";
        try {
            float value = Float.parseFloat(outputTopField.getText());
            warnMsg = "Model Bottom Depth ";
            value = Float.parseFloat(outputBottomField.getText());
            warnMsg = "Min X Coordinate in 2D ";
            min =Float.parseFloat(minXField.getText());
            warnMsg = "Max X Coordinate in 2D "; 
            max = Float.parseFloat(maxXField.getText());
            warnMsg = "Model Trace Spacing ";
            value = Float.parseFloat(outputTraceField.getText());
            warnMsg = "Model Sampling Rate ";
            value = Float.parseFloat(outputSamplingField.getText());
        } catch (Exception e) {
            JOptionPane.showMessageDialog (dialog, 
				       warnMsg+"does not have a valid number"); 
            return false;
        }

        // Equal values pass; only min strictly greater than max is rejected.
        if (min > max) {
            JOptionPane.showMessageDialog (dialog, 
				       "The Min X coordinate should be smaller than Max X coordinate!");
	    return false;
        }

	// A traverse file is required only when the box is checked; as with the output file, a name of
	// fewer than two characters is rejected.
	if (restoreCheck.isSelected() && 
            (getRestoreFileBrowsePanel1() == null || getRestoreFileBrowsePanel1().length() < 2)) {
	    JOptionPane.showMessageDialog (dialog, 
				       "Restore coords 2D file is not valid.");
	    return false;
	} 
        return true;
    }

    private class RunTask extends Thread {
	public void run() {
	    apply();
	}
    }

    /**
     * Any exception, including InvalidFieldException from the getters, is caught here and shown as
     * an error dialog, so a field that passed validateValue but fails a getter's range check ends
     * the run with a message.
     */
    private void apply() {
        try {
	    String outputSegyName = getOutputFileName();
	    File file = new File(outputSegyName);
	    // Any existing file at the output path is deleted before the writer is created.
	    if (file.exists()) {
		file.delete();
	    }

	    // Min and max X are parsed directly from the fields, with no getter; the last argument is
	    // null when restore is unchecked.
	    SEGYRestore segyExtract = new SEGYRestore(gridName, outputSegyName,
						      getOutputTop(), getOutputBottom(),
						      Float.parseFloat(minXField.getText()), 
                                                      Float.parseFloat(maxXField.getText()),
						      getOutputTrace(), getOutputSampling(),
						      getRestoreFileBrowsePanel1());
	    segyExtract.writeFile(statusBar);
	    String msg = "Extracting SEGY file has been completed."; 
	    JOptionPane.showMessageDialog(frame, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
	    String msg = "Error in extracting SEGY file. "+e+"\nExtracting SEGY file has been terminated.";
	    JOptionPane.showMessageDialog(frame, msg, 
					  "Error", JOptionPane.ERROR_MESSAGE);
	} finally {
	    // Runs on success and on failure, so the Apply button is never left disabled after a run.
	    okButton.setEnabled(true);
	}
    }

    // Close the dialog.
    public void close() {
	dialog.close();
    }

    //--------Methods for handling output specification fields.

    public float getOutputTop() throws InvalidFieldException {
	// Used by apply and by getOutputBottom; text that does not parse becomes an
	// InvalidFieldException with a message for the user.
	String text = outputTopField.getText ();
	float val = 0;
	try {
	    val = Float.valueOf (text).floatValue();
	} catch (NumberFormatException nfe) {
	    throw new InvalidFieldException ("Top depth be a decimal number.");
	}
	return val;
    }

    public float getOutputBottom() throws InvalidFieldException {
	String text = outputBottomField.getText ();
	float val = 0;
	try {
	    val = Float.valueOf (text).floatValue();
	} catch (NumberFormatException nfe) {
	    throw new InvalidFieldException ("Bottom depth be a decimal number.");
	}
	// Calls getOutputTop again, so an invalid top also stops this getter; a bottom equal to the
	// top is allowed.
	if (val < getOutputTop()) {
	    throw new InvalidFieldException ("Bottom depth must be >= Top depth");
	}
	return val;
    }

    public float getOutputTrace() throws InvalidFieldException {
	String text = outputTraceField.getText ();
	float val = 0;
	try {
	    val = Float.valueOf (text).floatValue();
	} catch (NumberFormatException nfe) {
	    throw new InvalidFieldException ("Trace spacing be a decimal number.");
	}
	// Zero and negative values are rejected, as they are for the sampling rate below.
	if (val <= 0) {
	    throw new InvalidFieldException ("Trace spacing must be > 0.");
	}
	return val;
    }

    public float getOutputSampling() throws InvalidFieldException {
	String text = outputSamplingField.getText ();
	float val = 0;
	try {
	    val = Float.valueOf (text).floatValue();
	} catch (NumberFormatException nfe) {
	    throw new InvalidFieldException ("Sampling rate be a decimal number.");
	}
	if (val <= 0) {
	    throw new InvalidFieldException ("Sampling rate must be > 0.");
	}
	return val;
    }

    public String getRestoreFileBrowsePanel1() {
	// Returns null while the box is unchecked, so a file name left in the disabled picker is never
	// passed to the writer.
	return restoreCheck.isSelected() ? restoreFileBrowsePanel1.getFileName() : null;
    }
}
