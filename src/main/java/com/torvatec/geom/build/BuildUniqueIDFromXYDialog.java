/*
 * Lets the user pick X and Y grid cell sizes, then rewrites the trace headers of every field in
 * the document's database file so that the shot and receiver ID slots hold the number of the grid
 * cell containing each trace's source and receiver coordinates. The constructor lays out the
 * survey extent and spacings and prefills both cell sizes from the spacings. Apply checks the
 * input, then hands the rewrite to a background thread. That thread reads each field's block of
 * 120-byte trace records, patches two ints per record, writes the block back, rescans the IDs and
 * fires an "UpdateDatabase" property change. Status text and progress go through the document's
 * shared status bar.
 */
package com.torvatec.geom.build;

import com.torvatec.geom.GeomDoc;
import com.torvatec.geom.GeomFieldData;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.util.ByteUtil;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.RandomAccessFile;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class BuildUniqueIDFromXYDialog extends JDialog {

	private GeomDoc doc;

	private StatusBar statusBar;

	private JButton okButton;

	private JTextField dxTextField, dyTextField;

	/**
	 * Set by apply on the event thread before the worker starts, then only read by runTask on the
	 * worker.
	 */
	private float dx, dy;

	public BuildUniqueIDFromXYDialog(GeomDoc doc) {

		super(doc.frame, false);

		setTitle("Set Shot & Receiver ID From XY");

		this.doc = doc;

		this.statusBar = doc.statusBar;

		// set menu

		setMenu();

		// ---------------------------------------------------------------
		// initialize jdialog components

		init();

		// The default cell size is the mean of shot and receiver spacing, capped at 2 when iunit
		// is 1 and at 6 when iunit is 2. For example, spacings 25 and 50 give 37.5, which becomes
		// 2 or 6. Any other iunit keeps 37.5.
		float min = 0.5f * (doc.headerData.shotSpacing + doc.headerData.receiverSpacing);
		if (doc.headerData.iunit == 1) {
			if (min > 2f)
				min = 2f;
		} else if (doc.headerData.iunit == 2) {
			if (min > 6f)
				min = 6f;
		}

		dxTextField.setText("" + min);
		dyTextField.setText("" + min);

		// Closing with the window's close box goes through close(), so it disposes the dialog just
		// as File > Exit does.
		WindowListener listener = new WindowAdapter() {

			public void windowClosing(WindowEvent e) {

				close();

			}

		};

		addWindowListener(listener);

	}

	private void setMenu() {

		JMenuBar mb = new JMenuBar();
		setJMenuBar(mb);

		JMenu file = new JMenu("File");
		mb.add(file);

		JMenuItem exitFile = new JMenuItem("Exit");
		file.add(exitFile);

		ActionListener listener;

		// add ActionListener to Object: exit

		listener = new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				close();

			}
		};

		exitFile.addActionListener(listener);

	}

	public void close() {

		setVisible(false);
		dispose();

	}

	/**
	 * Builds a four-column grid of label/value pairs for X range, Y range and spacings, then the
	 * two editable cell sizes, then the buttons. Each pair's last cell uses row++, so the next
	 * pair starts on a new row.
	 */
	private void init() {

		JLabel label;

		float xmin = doc.headerData.minimumX;
		float xmax = doc.headerData.maximumX;
		float ymin = doc.headerData.minimumY;
		float ymax = doc.headerData.maximumY;
		float dshot = doc.headerData.shotSpacing;
		float dreceiver = doc.headerData.receiverSpacing;

		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		contentPane.setLayout(layout);

		int row = 0;
		label = new JLabel("Minimum X");
		constraints.gridx = 0;
		constraints.gridy = row;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, constraints);
		contentPane.add(label);

		label = new JLabel("" + xmin);
		constraints.gridx = 1;
		constraints.gridy = row;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, constraints);
		contentPane.add(label);

		label = new JLabel("Maximum X");
		constraints.gridx = 2;
		constraints.gridy = row;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, constraints);
		contentPane.add(label);

		label = new JLabel("" + xmax);
		constraints.gridx = 3;
		constraints.gridy = row++;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, constraints);
		contentPane.add(label);

		label = new JLabel("Minimum Y");
		constraints.gridx = 0;
		constraints.gridy = row;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, constraints);
		contentPane.add(label);

		label = new JLabel("" + ymin);
		constraints.gridx = 1;
		constraints.gridy = row;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, constraints);
		contentPane.add(label);

		label = new JLabel("Maximum Y");
		constraints.gridx = 2;
		constraints.gridy = row;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, constraints);
		contentPane.add(label);

		label = new JLabel("" + ymax);
		constraints.gridx = 3;
		constraints.gridy = row++;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, constraints);
		contentPane.add(label);

		label = new JLabel("Shot Spacing");
		constraints.gridx = 0;
		constraints.gridy = row;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, constraints);
		contentPane.add(label);

		label = new JLabel("" + dshot);
		constraints.gridx = 1;
		constraints.gridy = row;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, constraints);
		contentPane.add(label);

		label = new JLabel("Receiver Spacing");
		constraints.gridx = 2;
		constraints.gridy = row;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, constraints);
		contentPane.add(label);

		label = new JLabel("" + dreceiver);
		constraints.gridx = 3;
		constraints.gridy = row++;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, constraints);
		contentPane.add(label);

		label = new JLabel("X grid spacing");
		constraints.gridx = 0;
		constraints.gridy = row;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, constraints);
		contentPane.add(label);

		dxTextField = new JTextField(6);
		constraints.gridx = 1;
		constraints.gridy = row;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		// The text fields have a right inset of 0, unlike the labels.
		constraints.insets = new Insets(10, 10, 0, 0);
		layout.setConstraints(dxTextField, constraints);
		contentPane.add(dxTextField);

		label = new JLabel("Y grid spacing");
		constraints.gridx = 2;
		constraints.gridy = row;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, constraints);
		contentPane.add(label);

		dyTextField = new JTextField(6);
		constraints.gridx = 3;
		constraints.gridy = row++;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 10, 0, 0);
		layout.setConstraints(dyTextField, constraints);
		contentPane.add(dyTextField);

		// apply button

		okButton = new JButton("Apply");

		// Apply and Close are given the same row and both span all four columns, so they share one
		// grid cell. The opposite insets (-70 here, 70 on Close) push them left and right of the
		// centre. gridwidth stays 4 for Close because the constraints object is reused.
		constraints.gridx = 0;
		constraints.gridy = row;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.gridwidth = 4;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = new Insets(20, -70, 10, 0);
		layout.setConstraints(okButton, constraints);
		contentPane.add(okButton);

		// add ActionListener to Object: ok

		ActionListener listener;

		listener = new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				apply();

			}
		};

		okButton.addActionListener(listener);

		// close button

		JButton closeButton = new JButton("Close");

		constraints.gridx = 0;
		constraints.gridy = row++;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.gridwidth = 4;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = new Insets(20, 70, 10, 0);
		layout.setConstraints(closeButton, constraints);
		contentPane.add(closeButton);

		// add ActionListener to Object: close

		listener = new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				close();

			}
		};

		closeButton.addActionListener(listener);

	}

	/**
	 * Any text that Float.parseFloat rejects, including an empty field, lands in the catch. So
	 * does a zero or negative size. The message is shown and nothing is written.
	 */
	private void apply() {

		try {

			// get grid spacing

			dx = Float.parseFloat(dxTextField.getText());
			dy = Float.parseFloat(dyTextField.getText());

			if (dx <= 0 || dy <= 0)
				throw new Exception("grid spacing <= 0");

		} catch (Exception e) {

			String err = "Input Data is not valid.\n" + e.getMessage();
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Apply stays disabled until the worker finishes, so a second click cannot start a
		// concurrent rewrite of the same file. runTask catches its own exceptions, so the button
		// is re-enabled after a failure too.
		okButton.setEnabled(false);

		Thread appThread = new Thread() {

			public void run() {

				runTask();

				okButton.setEnabled(true);

			}
		};

		appThread.start();

	}

	private void runTask() {

		statusBar.setText(" Wait, setting shot & receiver id ...");

		// The origin sits half a cell below the minimum, so the minimum falls mid-cell. With minX
		// 1000 and dx 2, x0 is 999. X 1000 then gives ix (1000-999)/2 = 0, and X 1003 gives ix 2.
		float x0 = doc.headerData.minimumX - 0.5f * dx;
		float y0 = doc.headerData.minimumY - 0.5f * dy;

		// Number of cells per row. With maxX 1010, x0 999 and dx 2: (11/2) truncates to 5, plus 1
		// gives 6. No row count is needed because the row index only multiplies nx.
		int nx = (int) ((doc.headerData.maximumX - x0) / dx) + 1;

		int nFields = doc.headerData.nFields;

		// Sized for the largest field at 120 bytes per trace record, so one buffer serves every
		// field.
		byte[] buf = new byte[doc.getMaxTraceOfField() * 120];

		try {

			RandomAccessFile rmFile = doc.databaseFile;

			// Progress is updated about every hundredth of the fields. With 250 fields, nstep is
			// 3, so updates come at i = 3, 6, 9, ... with value (i+1)/250.
			int nstep = nFields / 100 + 1;
			int istep = 0;

			for (int i = 0; i < nFields; i++) {

				if (istep == nstep) {

					statusBar.setProgressValue((1f + i)/nFields);
					
					istep = 0;

				}

				istep++;

				GeomFieldData field = doc.getField(i);

				// start and end are inclusive trace indices, so a field with start 10 and end 14
				// has 5 traces.
				int nt = field.end - field.start + 1;
				int traceLen = nt * 120;

				// Records follow a 200-byte prefix, 120 bytes each, so start 10 is at 200 + 1200 =
				// 1400. The long literals keep large start values from overflowing int.
				long filePos = 200L + field.start * 120L;

				rmFile.seek(filePos);
				rmFile.read(buf, 0, traceLen);

				for (int it = 0; it < nt; it++) {

					int p = 120 * it;

					// The floats at offsets 24/28 and 48/52 of each record are used as the source
					// and receiver X/Y.
					float sx = ByteUtil.getFloat(buf, p + 24);
					float sy = ByteUtil.getFloat(buf, p + 28);
					float rx = ByteUtil.getFloat(buf, p + 48);
					float ry = ByteUtil.getFloat(buf, p + 52);

					int ix, iy;

					ix = (int) ((sx - x0) / dx);
					iy = (int) ((sy - y0) / dy);

					// Row-major, one-based cell number. With ix 2, iy 1 and nx 6, the ID is 2 + 6
					// + 1 = 9. Two points in the same cell get the same ID.
					int sid = ix + iy * nx + 1;

					ix = (int) ((rx - x0) / dx);
					iy = (int) ((ry - y0) / dy);

					int rid = ix + iy * nx + 1;

					// Only the ints at offsets 20 and 44 change. The rest of each record is
					// written back as read.
					ByteUtil.putInt(sid, buf, p + 20);
					ByteUtil.putInt(rid, buf, p + 44);

				}

				// The read advanced the file pointer by traceLen, so it must seek back before
				// overwriting the same block in place.
				rmFile.seek(filePos);
				rmFile.write(buf, 0, traceLen);

			}

			// rescan shot & receiver IDs

			scanData();

		} catch (Exception e) {

			// On failure the loop stops. Fields already written keep their new IDs, the rescan is
			// skipped and no UpdateDatabase event is fired.
			e.printStackTrace();

			String msg = "Error to Set Shot & Receiver ID From XY.\n" + e.getMessage();
			JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);

			statusBar.setProgressValue(0);
			statusBar.setText("");

			return;

		}

		// update database

		firePropertyChange("UpdateDatabase", null, new Boolean(true));

		// Status is reset only after the UpdateDatabase listeners have run.
		statusBar.setProgressValue(0);
		statusBar.setText("");

		String msg = "Set Shot & Receiver ID From XY has been completed!";
		JOptionPane.showMessageDialog(this, msg, "Info", JOptionPane.INFORMATION_MESSAGE);

	}

	/**
	 * Rescans the updated IDs synchronously on the worker thread, reporting through the same
	 * status bar. The third constructor argument is passed as 1.
	 */
	private void scanData() throws Exception {

		ScanShotReceiverID scan = new ScanShotReceiverID(doc, statusBar, 1);

		scan.run();

	}

}
