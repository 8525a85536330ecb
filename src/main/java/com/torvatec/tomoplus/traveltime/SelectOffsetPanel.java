/*
 * Collects an input travel-time file, a minimum and a maximum shot offset, and an output file
 * name, then runs SelectOffset on a background thread. Pressing Apply calls selectOffset. It
 * validates the form through isComplete, disables Apply and starts LimitOffThread. That thread
 * reads the fields again, calls SelectOffset.run with the shared status bar for progress, and
 * reports the outcome in a message box. On success it passes the output file name to the owning
 * dialog. Whatever the outcome, the thread's finally block re-enables Apply and clears the status
 * bar. Close hands control back to the dialog.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.util.LicenseMgr;
import com.torvatec.util.MsgLog;
import com.torvatec.util.Preferences;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class SelectOffsetPanel extends FormPanel {
    /**
     * The owning dialog supplies the parent frame, is asked to close, and receives the output file
     * name after a successful run.
     */
    private SelectOffsetDialog dialog;
    private Frame frame;
	private Field rangeField;
	private Field xMinField;
    private FilePanel outputFileBrowsePanel;
    private FilePanel inputFileBrowsePanel;
	/**
	 * The worker thread and SelectOffset share this status bar for text and progress, and the
	 * worker resets it when it finishes.
	 */
	private StatusBar statusBar;
	private SelectOffsetPanel.RunPanel runPanel;

    /**
     * Builds the whole form at once; travelTimeFile only prefills the input panel, and the user
     * may change it before Apply.
     */
    public SelectOffsetPanel(SelectOffsetDialog dialog, String travelTimeFile) {
        this.dialog = dialog;
        frame = dialog.getParentFrame();
        init(frame, travelTimeFile);
    }

    /**
     * Read when the worker runs, so the thread uses whatever name the input panel shows at that
     * moment.
     */
    private String getTravelTimeName() {
        return inputFileBrowsePanel.getFileName();
    }

    private void init(Frame frame, String travelTimeFile){
        // Each component takes the next grid row from top to bottom, and c is reused, so every
        // block resets the constraints it relies on.
        int row = 0;
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(layout);

        inputFileBrowsePanel = new FilePanel("Input Travel Time File", "Input Travel Time File", FilePanel.LOAD, true, "*.tt");
        inputFileBrowsePanel.setColumns(30);
        inputFileBrowsePanel.setFileName(travelTimeFile);
        c.gridx = 0;
        c.gridy = row++;
        // A weightx of 1 with fill NONE and a WEST anchor gives the column the spare width while
        // the component keeps its preferred width, aligned left.
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10,1,0,10);
        layout.setConstraints(inputFileBrowsePanel, c);
        add(inputFileBrowsePanel);

        xMinField = new Field(Field.LEFT, "Minimum Shot Offset Allowed   ");
        xMinField.setColumns(8);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10,1,0,10);
        layout.setConstraints(xMinField, c);
        add(xMinField);

        rangeField = new Field(Field.LEFT, "Maximum Shot Offset Allowed  ");
        // A stored maximum offset prefills the field after a round trip through float, so "500"
        // shows as "500.0". A stored value that does not parse throws NumberFormatException out of
        // the constructor; with no stored value the field stays empty.
        String pref = Preferences.getValue("tomoplus.traveltime.rnage");
        if(pref != null) {
            float val = new Float(pref).floatValue();
            rangeField.setText(Float.toString(val));
        }
        rangeField.setColumns(8);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10,1,0,10);
        layout.setConstraints(rangeField, c);
        add(rangeField);

        outputFileBrowsePanel = new FilePanel("Output Travel Time File", "Output Travel Time File", FilePanel.SAVE, true, "*.tt");
		// FileNameManager proposes a fresh name ending in .tt.
		outputFileBrowsePanel.setFileName(FileNameManager.getNewFileName(".tt"));
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10,0,0,10);
        outputFileBrowsePanel.setColumns(30);
        String name = FileNameManager.getNewFileName(".tt");
        outputFileBrowsePanel.setFileName(name);
		layout.setConstraints(outputFileBrowsePanel, c);
		add(outputFileBrowsePanel);

		runPanel = new SelectOffsetPanel.RunPanel();
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		// The button row and the status bar stretch across the full row width but take no spare
		// width of their own.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10,0,0,0);
		layout.setConstraints(runPanel, c);

		// Listeners are attached before the panel is added; Close forwards to the dialog and Apply
		// starts selectOffset.
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		};
		runPanel.getCloseButton().addActionListener(l);

        l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectOffset();
			}
		};
		runPanel.getRunButton().addActionListener(l);

		add(runPanel);

		statusBar = new StatusBar();
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10,0,0,0);
		layout.setConstraints(statusBar, c);
		add(statusBar);

    }

    /**
     * Float.valueOf trims surrounding whitespace and accepts exponents, so " 250.5 " gives 250.5
     * and "1e3" gives 1000. Empty or non-numeric text is rethrown as InvalidFieldException, whose
     * message isComplete records. No range is enforced, so negative values pass.
     */
    public float getRange() throws InvalidFieldException {
        String text = rangeField.getText();
        float val = 0;
        try {
            val = Float.valueOf(text).floatValue();
        }
        catch(NumberFormatException nfe) {
            throw new InvalidFieldException("Offset range must be a decimal number.");
        }
        return val;
    }

    /**
     * Parsed the same way as the range and fails with the same message text.
     */
    public float getxMin() throws InvalidFieldException {
        String text = xMinField.getText();
        float val = 0;
        try {
            val = Float.valueOf(text).floatValue();
        }
        catch(NumberFormatException nfe) {
            throw new InvalidFieldException("Offset range must be a decimal number.");
        }
        return val;
    }

    public void close() {
        dialog.close();
    }

    /**
     * Runs on the button event. Incomplete input shows an error and starts nothing. Otherwise
     * Apply stays disabled until the worker's finally block, so a second run cannot start from
     * this panel while one is in progress.
     */
    public void selectOffset(){
    	int key = LicenseMgr.getKey();
    	if(key == 1) // license key type 1 requires validation
    	    LicenseMgr.validateLicense();

        if(!isComplete()) {
            String msg = "Unable to process, the input is incomplete.\n\n" + getIncompleteReason();
			JOptionPane.showMessageDialog(dialog, msg, "Error", JOptionPane.ERROR_MESSAGE);
			return;
        }
        statusBar.setText("Limiting Offset Range ...");
        runPanel.getRunButton().setEnabled(false);

        LimitOffThread thread = new LimitOffThread();
        thread.start();
    }

    /**
     * Runs the offset selection off the event thread. Fields are parsed again here, so a value
     * edited after validation can throw, and that exception lands in the catch below.
     */
    private class LimitOffThread extends Thread {
		LimitOffThread() {
			super("LimitOffThread");
		}
		public void run() {
			try {
                SelectOffset so = new SelectOffset(statusBar);
                int status = so.run(getTravelTimeName(), getOutputFileName(), getxMin(), getRange());
                // A nonzero status means failure; the detail comes from
                // SelectOffset.getErrorMessage and is both logged and shown.
                if(status != 0) {
                    statusBar.setText("");
                    String msg = "Limiting Offset Range has been terminated.\n" + SelectOffset.getErrorMessage();
                    MsgLog.appWrite(msg);
					JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
                }
                else {
					statusBar.setText("");
					String msg = "Limiting Offset Range has been completed.\n";
                    // After success the report includes the maximum receivers per shot, read from
                    // a static getter.
                    int nrmax = SelectOffset.getMaxReceiver();
                    msg = msg + "Current maximum receivers/shot: " + nrmax + "\n";
					JOptionPane.showMessageDialog(frame, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
					// The dialog is notified with the output file name only when the run
					// succeeded.
					dialog.firePropertyChange(getOutputFileName());
                }
            } catch(Exception e){
                MsgLog.appWrite(e.getMessage());
				JOptionPane.showMessageDialog(frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                return;
            } finally {
               runPanel.getRunButton().setEnabled(true);
               statusBar.setText("");
               statusBar.setProgressValue(0);
            }
		}
    }

    public String getOutputFileName() {
		return outputFileBrowsePanel.getFileName();
	}

    /**
     * Sets the inherited completeChecked and incompleteReason. It checks the range, then the
     * minimum offset, then the output panel, and the first failure sets the reason and returns
     * false. For example, with range "abc" and an empty minimum, the reason is the range message.
     */
    public boolean isComplete() {
        completeChecked = true;
        incompleteReason = "Panel is complete.";

        try {
            getRange();
            getxMin();
        }
        catch(InvalidFieldException ife) {
            incompleteReason = ife.getMessage();
            return false;
        }

        if(!outputFileBrowsePanel.isComplete()) {
            incompleteReason = "Output File name is not valid.\n" + outputFileBrowsePanel.getIncompleteReason();
            return false;
        }

        return true;
    }

    /**
     * Places Apply and Close side by side with a 10-pixel gap; the owner attaches behaviour
     * through the two getters.
     */
    class RunPanel extends JPanel {
		private JButton runButton;
		private JButton closeButton;

		public RunPanel() {
			init();
		}

		private void init() {
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			setLayout(layout);

			runButton = new JButton("Apply");
			runButton.setMnemonic('A');
			int i = 0;
			c.gridx = i++;
			c.gridy = 0;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(0,0,0,0);
			layout.setConstraints(runButton, c);
			add(runButton);

			closeButton = new JButton("Close");
			closeButton.setMnemonic('C');
			c.gridx = i++;
			c.gridy = 0;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(0,10,0,0);
			layout.setConstraints(closeButton, c);
			add(closeButton);
		}

		public JButton getCloseButton() {
			return closeButton;
		}

		public JButton getRunButton() {
			return runButton;
		}
	}

}
