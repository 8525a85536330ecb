/*
 * A dialog gathers an input file, an output format and an output file name, then runs the
 * conversion on a worker thread. OK first checks isComplete and shows the reason in a message box
 * if it fails. Otherwise it disables itself, starts the thread and is re-enabled in the thread's
 * finally block, so a second conversion cannot be started while one is running. Cancel calls the
 * inherited cancel. Each outcome is reported in a message box owned by the frame given to the
 * constructor.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.util.ActionPanel;
import com.torvatec.util.MsgLog;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Converts a SEG-2 field file into a SEG-Y file through the native TimePickerApp.seg2segy. The
 * segyType passed to it is the SEG-Y data sample format code of the output (1 IBM float, 5 IEEE
 * float).
 */
class Seg2SegyDialog extends Dialog {

	/**
	 * FORMAT_NAMES and FORMAT_CODES are parallel: combo index i sends FORMAT_CODES[i], so picking
	 * "IEEE Float" (index 1) passes 5. Both arrays must keep the same length and order.
	 */
	private static final String[] FORMAT_NAMES = {"IBM Float", "IEEE Float"};
	private static final int[] FORMAT_CODES = {1, 5};

	private Frame frame;
	private FilePanel inputPanel;
	private FilePanel outputPanel;
	private JComboBox<String> formatBox;
	private ActionPanel actionPanel;

	public Seg2SegyDialog(Frame frame) {
		super(frame, false);
		setTitle("SEG2 To SEGY");
		this.frame = frame;
		init();
	}

	private void init() {
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);

		int row = 0;
		// The "*.*" filter lets any file be chosen as the input.
		inputPanel = new FilePanel("Input SEG2 File", "Input SEG2 File", FilePanel.LOAD, true, "*.*");
		inputPanel.setColumns(30);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(inputPanel, c);
		contentPane.add(inputPanel);

		JPanel formatPanel = new JPanel();
		formatPanel.add(new JLabel("Output Data Format: "));
		formatBox = new JComboBox<String>(FORMAT_NAMES);
		formatPanel.add(formatBox);
		c.gridy = row++;
		c.fill = GridBagConstraints.NONE;
		layout.setConstraints(formatPanel, c);
		contentPane.add(formatPanel);

		outputPanel = new FilePanel("Output SEGY File", "Output SEGY File", FilePanel.SAVE, true, "*.sgy");
		outputPanel.setColumns(30);
		c.gridy = row++;
		c.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(outputPanel, c);
		contentPane.add(outputPanel);

		actionPanel = new ActionPanel();
		c.gridy = row++;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 10, 10, 10);
		layout.setConstraints(actionPanel, c);
		contentPane.add(actionPanel);

		actionPanel.getOkButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				convert();
			}
		});
		actionPanel.getCancelButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
	}

	/**
	 * Sets the inherited completeChecked and incompleteReason. The input panel runs its own check,
	 * and its reason gets an "Input " prefix. For the output, only a non-null name is required.
	 */
	public boolean isComplete() {
		completeChecked = true;
		if (!inputPanel.isComplete()) {
			incompleteReason = "Input " + inputPanel.getIncompleteReason();
			return false;
		}
		if (outputPanel.getFileName() == null) {
			incompleteReason = "Output SEGY file name must be specified.";
			return false;
		}
		return true;
	}

	private void convert() {
		if (!isComplete()) {
			JOptionPane.showMessageDialog(frame, getIncompleteReason(), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		final String inFileName = inputPanel.getFileName();
		final String outFileName = outputPanel.getFileName();
		// The combo box is filled from FORMAT_NAMES and is never empty, so the selected index
		// always falls inside FORMAT_CODES.
		final int segyType = FORMAT_CODES[formatBox.getSelectedIndex()];
		// Disabled before the thread starts, so a quick second click cannot start a second
		// conversion.
		actionPanel.getOkButton().setEnabled(false);
		new Thread("Seg2SegyThread") {
			public void run() {
				try {
					// Any status other than 0 counts as failure, and the error text comes from
					// TimePickerApp.getErrorMessage.
					int status = TimePickerApp.seg2segy(inFileName, segyType, outFileName);
					if (status != 0) {
						String msg = "SEG2 to SEGY conversion has been terminated.\n" + TimePickerApp.getErrorMessage();
						MsgLog.appWrite(msg);
						JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
					} else {
						JOptionPane.showMessageDialog(frame, "SEG2 to SEGY conversion has been completed.\n" + outFileName,
								"Info", JOptionPane.INFORMATION_MESSAGE);
					}
				} catch (Throwable e) {
					MsgLog.appWrite(e.getMessage());
					JOptionPane.showMessageDialog(frame, "SEG2 to SEGY conversion failed.\n" + e, "Error",
							JOptionPane.ERROR_MESSAGE);
				} finally {
					// Runs on success, on failure and on any throw, so OK never stays disabled.
					actionPanel.getOkButton().setEnabled(true);
				}
			}
		}.start();
	}
}
