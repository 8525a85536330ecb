/*
 * Shifts every trigger time in a travel-time file by a value the user enters and writes the result
 * to a new file. The dialog holds a ShiftTimePanel for the inputs, an Apply and Close row, and a
 * status bar. Apply validates the license and the form, disables itself, and starts
 * ShiftTimeThread, which calls the native ShiftTime.run with the panel's input name, output name
 * and time. On success it fires "New_TravelTime" with the output name. The thread's finally block
 * always re-enables Apply and clears the status bar.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.LicenseMgr;
import com.torvatec.util.MsgLog;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 *
 * This dialog is used to shift trigger time globally.
 * It generates a new travel time file with the user specified time shift applied.
 */
class ShiftTimeDialog extends Dialog {

	/**
	 * The action panel provides the Apply and Close buttons, and the shift panel holds every
	 * input; the dialog's getters delegate to the shift panel.
	 */
	private ActionPanel actionPanel;
	private ShiftTimePanel shiftTimePanel;
	private String inputFileName;
	private StatusBar statusBar;

	/**
	 * inputFileName must be assigned before init, because ShiftTimePanel.init reads this outer
	 * field to prefill its input panel.
	 */
	public ShiftTimeDialog(Frame parent, String inputFileName) {
		super(parent, false);
		this.inputFileName = inputFileName;
		setTitle("Shift Trigger Time");
		init();
	}

	/**
	 * Convenience method to create a new shift time dialog.
	 * @param parent The parent frame.
	 */
	public static ShiftTimeDialog createDialog(Frame parent, String inputFileName) {
		ShiftTimeDialog d = new ShiftTimeDialog(parent, inputFileName);
		d.pack();
		WindowUtil.showCentered(d);
		return d;
	}

	/**
	 * Meaningful only after isComplete, because the panel's check is what sets the reason.
	 */
	public String getIncompleteReason() {
		return shiftTimePanel.getIncompleteReason();
	}

	/**
	 * Returns the name of the shifted travel time file.
	 */
	public String getOutputFileName() {
		return shiftTimePanel.getOutputFileName();
	}

	/**
	 * Returns the name of the source travel time file.
	 */
	public String getInputFileName() {
		return shiftTimePanel.getInputFileName();
	}

	/**
	 * Returns the time used to shift the travel time.
	 */
	public float getTime() throws InvalidFieldException {
		return shiftTimePanel.getTime();
	}

	private void init() {
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);
		actionPanel = new ActionPanel();
		// The form fills both directions with weight 1 and takes any extra space on resize; the
		// buttons and the status bar below keep a weight of 0.
		shiftTimePanel = new ShiftTimePanel(getParentFrame());
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10,10,0,10);
		layout.setConstraints(shiftTimePanel, c);
		contentPane.add(shiftTimePanel);

		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10,10,10,10);
		layout.setConstraints(actionPanel, c);
		contentPane.add(actionPanel);

		statusBar = new StatusBar();
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10,0,0,0);
		layout.setConstraints(statusBar, c);
		contentPane.add(statusBar);

		// Apply starts shiftTime, and Close calls the inherited cancel.
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				shiftTime();
			}
		};
		actionPanel.getOkButton().addActionListener(l);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		};
		actionPanel.getCancelButton().addActionListener(l);
	}

	public boolean isComplete() {
		completeChecked = true;
		return shiftTimePanel.isComplete();
	}

    /**
     * Validates the license on every Apply before checking the form. An incomplete form shows its
     * reason over the parent frame and starts nothing. Otherwise Apply stays disabled until the
     * worker's finally block, so only one run at a time can start from this dialog.
     */
    private void shiftTime(){
    	LicenseMgr.validateLicense();

        if(!isComplete()) {
            JOptionPane.showMessageDialog(getParentFrame(), getIncompleteReason(), "Error", JOptionPane.ERROR_MESSAGE);
			return;
        }
        statusBar.setText("Shifting Trigger Time ...");
        actionPanel.getOkButton().setEnabled(false);

        ShiftTimeThread thread = new ShiftTimeThread();
        thread.start();
    }

    /**
     * Reads the file names and the time when it runs, so getTime can throw if the field changed
     * after validation; the catch below handles that case.
     */
    private class ShiftTimeThread extends Thread {
		ShiftTimeThread() {
			super("ShiftTimeThread");
		}
		public void run() {
			try {
                ShiftTime st = new ShiftTime(statusBar);
                int status = st.run(getInputFileName(), getOutputFileName(), getTime());
                // A nonzero status means failure; a fixed message is logged and shown.
                if(status != 0) {
                    statusBar.setText("");
                    String msg = "Shifting Trigger Time has been terminated.\n";
                    MsgLog.appWrite(msg);
					JOptionPane.showMessageDialog(getParentFrame(), msg, "Error", JOptionPane.ERROR_MESSAGE);
                }
                else {
					statusBar.setText("");
					String msg = "Shifting Trigger Time has been completed.\n\n";
					JOptionPane.showMessageDialog(getParentFrame(), msg, "Info", JOptionPane.INFORMATION_MESSAGE);
					// The old value is null, so Component.firePropertyChange always delivers this
					// event to listeners registered on the dialog, with the output file name as
					// the new value.
					firePropertyChange("New_TravelTime", null, getOutputFileName());
                }
            } catch(Exception e){
                MsgLog.appWrite(e.getMessage());
				JOptionPane.showMessageDialog(getParentFrame(), e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                return;
            } finally {
               actionPanel.getOkButton().setEnabled(true);
               statusBar.setText("");
               statusBar.setProgressValue(0);
            }
		}
    }

    /**
     * An inner class, so its init can read the enclosing dialog's inputFileName; it lays out input
     * file, shift time and output file in rows 0 to 2.
     */
    class ShiftTimePanel extends FormPanel {

		private Frame parentFrame;
		private FilePanel inputField;
		private FilePanel outputField;
		private Field timeField;

		public ShiftTimePanel(Frame parentFrame) {
			this.parentFrame = parentFrame;
			init();
		}

		public String getOutputFileName() {
			return outputField.getFileName();
		}

		public String getInputFileName() {
			return inputField.getFileName();
		}

		/**
		 * Returns the value as typed, in milliseconds, so "-2.5" gives -2.5f. No range is
		 * enforced; empty or non-numeric text becomes InvalidFieldException.
		 */
		public float getTime() throws InvalidFieldException {
			String text = timeField.getText();
			float val = 0;
			try {
				val = Float.valueOf(text).floatValue();
			}
			catch(NumberFormatException nfe) {
				throw new InvalidFieldException("Shift time must be a decimal number.");
			}
			return val;
		}

		private void init() {
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			setLayout(layout);
			inputField = new FilePanel("Input Travel Time File", "Input Travel Time File", FilePanel.LOAD, true, "*.tt");
			inputField.setFileName(inputFileName);
			inputField.setColumns(30);
			c.gridx = 0;
			c.gridy = 0;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets(10,0,0,10);
			layout.setConstraints(inputField, c);
			add(inputField);

			timeField = new Field("Shift Time Applied to Data (ms): ", null);
			timeField.setColumns(10);
			c.gridx = 0;
			c.gridy = 1;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets(10,0,0,10);
			layout.setConstraints(timeField, c);
			add(timeField);

			outputField = new FilePanel("Output Travel Time File", "Output Travel Time File", FilePanel.SAVE, true, "*.tt");
			outputField.setColumns(30);
			// FileNameManager proposes a fresh output name ending in .tt.
			String name = FileNameManager.getNewFileName(".tt");
			outputField.setFileName(name);
			c.gridx = 0;
			c.gridy = 2;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets(10,0,0,10);
			layout.setConstraints(outputField, c);
			add(outputField);
		}

		/**
		 * Checks the input panel, then the shift time, then that the output name is not null, and
		 * the first failure sets the reason and returns false. The output name is checked only for
		 * null, not through the file panel's own check.
		 */
		public boolean isComplete() {
			completeChecked = true;
			incompleteReason = "Panel is incomplete";
			if(!inputField.isComplete()) {
				incompleteReason = "Input " + inputField.getIncompleteReason();
				return false;
			}

			try {
				getTime();
			}
			catch(InvalidFieldException ife) {
				incompleteReason = ife.getMessage();
				return false;
			}
			String outputName = getOutputFileName();
			if(outputName == null) {
				incompleteReason = "Output travel time file name must be specified.";
				return false;
			}

			return true;
		}
	}

	/**
	 * Places Apply and Close side by side with a 10-pixel gap; the dialog attaches behaviour
	 * through the getters.
	 */
	class ActionPanel extends JPanel {
		private JButton cancelButton;
		private JButton okButton;

		public ActionPanel() {
			init();
		}

		private void init() {
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			setLayout(layout);

			okButton = new JButton("Apply");
			okButton.setMnemonic('A');
			int col = 0;
			c.gridx = col++;
			c.gridy = 0;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(0,0,0,0);
			layout.setConstraints(okButton, c);
			add(okButton);

			cancelButton = new JButton("Close");
			cancelButton.setMnemonic('C');
			c.gridx = col++;
			c.gridy = 0;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(0,10,0,0);
			layout.setConstraints(cancelButton, c);
			add(cancelButton);
		}

		public JButton getCancelButton() {
			return cancelButton;
		}

		public JButton getOkButton() {
			return okButton;
		}
	}
}
