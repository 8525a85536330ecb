/*
 * Modeless dialog that asks for a gather index file, reads its fixed binary header and shows the
 * decoded grid parameters. init(String) builds the file form. Apply runs apply, which checks the
 * name and calls informationDisplay; that calls loadData and readParameters, which fill the
 * private fields and return either null or lines of error text. informationDisplay then clears the
 * content pane and init(String[]) rebuilds it, using setMessage to lay out the fields when there
 * was no error. The fields are written only by readParameters and displayed by setMessage.
 */
package com.torvatec.prep.geometry;

import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.ByteUtil;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class InformationDialog extends JDialog {
	private FilePanel filePanel;

	/**
	 * These stay zero until a read succeeds. A read that fails keeps any values from an earlier
	 * read, but the error lines are shown in their place.
	 */
	private float x0 = 0.0f;
	private float y0 = 0.0f;
	private float azimuth = 0.0f;
	private int nx = 0;
	private int ny = 0;
	/**
	 * Stored half a bin below the header value (see readParameters); setMessage adds the half
	 * back.
	 */
	private float xmin = 0.0f;
	private float ymin = 0.0f;
	private float dx = 0.0f;
	private float dy = 0.0f;
	private int ncx = 0;
	private int ncy = 0;
	/**
	 * azimuth2 and offset2 hold start plus increment, so setMessage recovers the increment by
	 * subtraction.
	 */
	private float azimuth1 = 0.0f;
	private float azimuth2 = 0.0f;
	private float offset1 = 0.0f;
	private float offset2 = 0.0f;

	/**
	 * Set from the file name suffix in readParameters; setMessage maps the same ten codes to a
	 * title.
	 */
	private int commonType;

	private int inLine1;
	private int inLine2;

	private int xLine1;
	private int xLine2;

	/**
	 * Builds the file form, sizes it, shows it through WindowUtil, then routes the window-closing
	 * event to close. Passing false to super makes the dialog modeless; a null fileName leaves the
	 * file panel empty.
	 */
	public InformationDialog(Frame frame, String fileName) {
		super(frame, false);
		setTitle("Gather Geometry Information");
		init(fileName);
		pack();

		WindowUtil.show(frame, this);

		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		};
		addWindowListener(l);
	}

	/**
	 * Replaces the whole dialog content. removeAll drops the file panel and both buttons, so after
	 * one Apply the dialog shows only the data or error lines and an OK button. pack resizes the
	 * dialog to fit.
	 */
	private void informationDisplay(String fileName) {
		String[] err = loadData(fileName);

		Container contentPane = getContentPane();
		contentPane.removeAll();
		init(err);
		pack();
		invalidate();
		validate();
	}

	/**
	 * Lays out a four-column grid: a centered title across all columns, then one row per group
	 * with a heading in column 0 and values in the columns after it. The single constraints object
	 * c is reused, so any property not reset carries over from the previous label; several value
	 * labels depend on this for their insets.
	 */
	private JPanel setMessage() {
		JPanel contentPane = new JPanel();

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);

		int row = 0;

		String msg = null;
		JLabel label = null;

		// commonType always matches one of these codes here. setMessage runs only when
		// readParameters returned null, and that happens only after a suffix matched.
		if (commonType == 1)
			msg = "Common Midpoint";
		else if (commonType == 11)
			msg = "Common Midpoint - Super Bin";
		else if (commonType == 2)
			msg = "Common Azimuth Gather";
		else if (commonType == 21)
			msg = "Common Azimuth Gather - Super Bin";
		else if (commonType == 3)
			msg = "Common Offset Gather";
		else if (commonType == 31)
			msg = "Common Offset Gather - Super Bin";
		else if (commonType == 4)
			msg = "Common Shot Gather";
		else if (commonType == 41)
			msg = "Common Shot Gather - Super Bin";
		else if (commonType == 5)
			msg = "Common Receiver Gather";
		else if (commonType == 51)
			msg = "Common Receiver Gather - Super Bin";

		label = new JLabel(msg);
		c.gridx = 0;
		c.gridy = row++;
		c.gridwidth = 4;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(0, 0, 10, 0);

		layout.setConstraints(label, c);

		contentPane.add(label);

		// Shift and rotate
		msg = "Shift and Rotate :" ;
		label = new JLabel(msg);
		c.gridx = 0;
		c.gridy = row;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);

		layout.setConstraints(label, c);

		contentPane.add(label);

		msg = "    X=" + x0;
		label = new JLabel(msg);
		c.gridx = 1;
		c.gridy = row;

		layout.setConstraints(label, c);

		contentPane.add(label);

		msg = "    Y=" + y0;
		label = new JLabel(msg);
		c.gridx = 2;
		c.gridy = row;
		c.insets = new Insets(0, 0, 0, 0);

		layout.setConstraints(label, c);

		contentPane.add(label);

		msg = "    Azimuth=" + azimuth;
		label = new JLabel(msg);
		c.gridx = 3;
		c.gridy = row++;
		c.insets = new Insets(0, 0, 0, 0);

		layout.setConstraints(label, c);

		contentPane.add(label);

		// Bin Size
		msg = "Bin Size :";
		label = new JLabel(msg);
		c.gridx = 0;
		c.gridy = row;
		c.insets = new Insets(5, 0, 0, 0);

		layout.setConstraints(label, c);

		contentPane.add(label);

		msg = "    dx=" + dx;
		label = new JLabel(msg);
		c.gridx = 1;
		c.gridy = row;
		c.insets = new Insets(5, 0, 0, 0);

		layout.setConstraints(label, c);

		contentPane.add(label);

		msg = "    dy=" + dy;
		label = new JLabel(msg);
		c.gridx = 2;
		c.gridy = row++;
		c.insets = new Insets(5, 0, 0, 0);

		layout.setConstraints(label, c);

		contentPane.add(label);

		// Bin numbers
		msg = "Bin Numbers :";
		label = new JLabel(msg);
		c.gridx = 0;
		c.gridy = row;
		c.insets = new Insets(0, 0, 0, 0);

		layout.setConstraints(label, c);

		contentPane.add(label);

		// The labels mx and my show the fields nx and ny; in the Super Bin row below, the labels
		// nx and ny show ncx and ncy.
		msg = "    mx=" + nx;
		label = new JLabel(msg);
		c.gridx = 1;
		c.gridy = row;
		c.insets = new Insets(0, 0, 0, 0);

		layout.setConstraints(label, c);

		contentPane.add(label);

		msg = "    my=" + ny;
		label = new JLabel(msg);
		c.gridx = 2;
		c.gridy = row++;
		c.insets = new Insets(0, 0, 0, 0);

		layout.setConstraints(label, c);

		contentPane.add(label);

		// Bin start
		msg = "Bin Start :";
		label = new JLabel(msg);
		c.gridx = 0;
		c.gridy = row;
		c.insets = new Insets(0, 0, 0, 0);

		layout.setConstraints(label, c);

		contentPane.add(label);

		// These locals hide the fields x0 and y0 used in the Shift row. Adding half a bin undoes
		// the subtraction in readParameters, so the header value is shown: a header xmin of 100
		// with dx 25 is stored as 87.5 and displayed as 100.0.
		float x0 = xmin + dx / 2;
		float y0 = ymin + dy / 2;
		msg = "    x=" + x0;
		label = new JLabel(msg);
		c.gridx = 1;
		c.gridy = row;
		c.insets = new Insets(0, 0, 0, 0);

		layout.setConstraints(label, c);

		contentPane.add(label);

		msg = "    y=" + y0;
		label = new JLabel(msg);
		c.gridx = 2;
		c.gridy = row++;
		c.insets = new Insets(0, 0, 0, 0);

		layout.setConstraints(label, c);

		contentPane.add(label);

		// Super Bin numbers
		msg = "Super Bin :";
		label = new JLabel(msg);
		c.gridx = 0;
		c.gridy = row;
		c.insets = new Insets(5, 0, 0, 0);

		layout.setConstraints(label, c);

		contentPane.add(label);

		msg = "    nx=" + ncx;
		label = new JLabel(msg);
		c.gridx = 1;
		c.gridy = row;
		c.insets = new Insets(5, 0, 0, 0);

		layout.setConstraints(label, c);

		contentPane.add(label);

		msg = "    ny=" + ncy;
		label = new JLabel(msg);
		c.gridx = 2;
		c.gridy = row++;
		c.insets = new Insets(5, 0, 0, 0);

		layout.setConstraints(label, c);

		contentPane.add(label);

		// Azimuth
		msg = "Azimuth :";
		label = new JLabel(msg);
		c.gridx = 0;
		c.gridy = row;
		c.insets = new Insets(5, 0, 0, 0);

		layout.setConstraints(label, c);

		contentPane.add(label);

		// da equals the header increment, up to float rounding. For example, start 10 and
		// increment 15 give azimuth2 25, and 25 - 10 is shown as 15.0.
		float da = azimuth2 - azimuth1;
		msg = "    start=" + azimuth1;
		label = new JLabel(msg);
		c.gridx = 1;
		c.gridy = row;
		c.insets = new Insets(5, 0, 0, 0);

		layout.setConstraints(label, c);

		contentPane.add(label);

		msg = "    increment=" + da;
		label = new JLabel(msg);
		c.gridx = 2;
		c.gridy = row++;
		c.insets = new Insets(5, 0, 0, 0);

		layout.setConstraints(label, c);

		contentPane.add(label);

		// Offset
		msg = "Offset :";
		label = new JLabel(msg);
		c.gridx = 0;
		c.gridy = row;
		c.insets = new Insets(0, 0, 0, 0);

		layout.setConstraints(label, c);

		contentPane.add(label);

		// Same round trip as the azimuth row. These value labels keep insets (0,0,0,0) from the
		// Offset heading.
		float d0 = offset2 - offset1;
		msg = "    start=" + offset1;
		label = new JLabel(msg);
		c.gridx = 1;
		c.gridy = row;

		layout.setConstraints(label, c);

		contentPane.add(label);

		msg = "    increment=" + d0;
		label = new JLabel(msg);
		c.gridx = 2;
		c.gridy = row++;

		layout.setConstraints(label, c);

		contentPane.add(label);

		// XLine
		msg = "XLine :";
		label = new JLabel(msg);
		c.gridx = 0;
		c.gridy = row;
		c.insets = new Insets(5, 0, 0, 0);

		layout.setConstraints(label, c);

		contentPane.add(label);

		msg = "    from=" + xLine1;
		label = new JLabel(msg);
		c.gridx = 1;
		c.gridy = row;

		layout.setConstraints(label, c);

		contentPane.add(label);

		msg = "    to=" + xLine2;
		label = new JLabel(msg);
		c.gridx = 2;
		c.gridy = row++;

		layout.setConstraints(label, c);

		contentPane.add(label);

		// InLine
		msg = "InLine :";
		label = new JLabel(msg);
		c.gridx = 0;
		c.gridy = row;
		c.insets = new Insets(0, 0, 0, 0);

		layout.setConstraints(label, c);

		contentPane.add(label);

		msg = "    from=" + inLine1;
		label = new JLabel(msg);
		c.gridx = 1;
		c.gridy = row;

		layout.setConstraints(label, c);

		contentPane.add(label);

		msg = "    to=" + inLine2;
		label = new JLabel(msg);
		c.gridx = 2;
		c.gridy = row++;

		layout.setConstraints(label, c);

		contentPane.add(label);

		return contentPane;
	}

	/**
	 * With err null, the panel from setMessage fills row 0 and stretches with the dialog.
	 * Otherwise each string becomes a left-aligned label on its own row, and only the first gets a
	 * top margin. An OK button that closes the dialog is always added on the next free row.
	 */
	private void init(String[] err) {

		Container contentPane = getContentPane();

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);

		// Header message
		int row = 0;
		if (err == null) {
			JPanel panel = setMessage();
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 1.0;
			c.fill = GridBagConstraints.BOTH;
			c.anchor = GridBagConstraints.CENTER;
			c.insets = new Insets(10, 10, 10, 10);

			layout.setConstraints(panel, c);

			contentPane.add(panel);
		} else {
			int m = err.length;
			for (int i = 0; i < m; i++) {
				JLabel label = new JLabel(err[i]);
				c.gridx = 0;
				c.gridy = row++;
				c.weightx = 1.0;
				c.weighty = 1.0;
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.WEST;
				if (i == 0)
					c.insets = new Insets(10, 10, 0, 10);
				else
					c.insets = new Insets(0, 10, 0, 10);

				layout.setConstraints(label, c);

				contentPane.add(label);
			}
		}

		JButton closeButton = new JButton("OK");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 0, 5, 0);

		layout.setConstraints(closeButton, c);

		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		};
		closeButton.addActionListener(l);

		contentPane.add(closeButton);
	}

	/**
	 * Puts the file panel on row 0, filled in when fileName is not null, and the Apply and Close
	 * buttons on row 1.
	 */
	private void init(String fileName) {

		Container contentPane = getContentPane();

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);

		int row = 0;

		filePanel = new FilePanel("Input Gather Index File",
				"Input Gather Index File", 0, true,
				"*.idx");
		filePanel.setColumns(30);

		if (fileName != null) {
			filePanel.setFileName(fileName);
		}

		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);

		layout.setConstraints(filePanel, c);

		contentPane.add(filePanel);

		/** Buttons * */
		JButton okButton = new JButton("Apply");
		// Apply and Close share column 0 of row 1; Close uses gridy = row++ only after this. Their
		// left insets of -65 and 65 push them to either side of the center so they sit side by
		// side.
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, -65, 5, 0);

		layout.setConstraints(okButton, c);

		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply();
			}
		};
		okButton.addActionListener(l);

		contentPane.add(okButton);

		JButton closeButton = new JButton("Close");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 65, 5, 0);

		layout.setConstraints(closeButton, c);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		};
		closeButton.addActionListener(l);

		contentPane.add(closeButton);
	}

	/**
	 * If the file panel gives a null name, an error box is shown and the form stays open. Any
	 * other name goes to informationDisplay, which checks whether the file exists and has a known
	 * format.
	 */
	private void apply() {
		String fileName = filePanel.getFileName();
		if (fileName == null) {
			String err = "Input Gather Index File is not valid.";
			JOptionPane.showMessageDialog(this, err, "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		informationDisplay(fileName);
	}

	/**
	 * Hides the dialog, then disposes it. Close, OK and the window-closing event all end here.
	 */
	private void close() {
		setVisible(false);
		dispose();
	}

	/**
	 * Returns null on success, or lines of message text. A missing file gives two lines: the
	 * warning and the path.
	 */
	private String[] loadData(String indexFileName) {
		File file = new File(indexFileName);
		if (!file.exists()) {
			String[] err = { "Warning:  No gather index file.", indexFileName };
			return err;
		}

		return readParameters(indexFileName);
	}

	/**
	 * commonType is chosen from the name suffix before the file is opened, so a name without a
	 * known suffix is rejected unread. The suffixes do not overlap ("_scmp.idx" does not end with
	 * "_cmp.idx"), so the order of these tests does not matter.
	 */
	private String[] readParameters(String indexFileName) {
		if (indexFileName.endsWith("_cmp.idx"))
			commonType = 1; // "_cmp.idx";
		else if (indexFileName.endsWith("_scmp.idx"))
			commonType = 11; // "_scmp.idx";
		else if (indexFileName.endsWith("_cag.idx"))
			commonType = 2; // "_cag.idx";
		else if (indexFileName.endsWith("_scag.idx"))
			commonType = 21; // "_scag.idx";
		else if (indexFileName.endsWith("_cog.idx"))
			commonType = 3; // "_cog.idx";
		else if (indexFileName.endsWith("_scog.idx"))
			commonType = 31; // "_scog.idx";
		else if (indexFileName.endsWith("_csg.idx"))
			commonType = 4; // "_csg.idx";
		else if (indexFileName.endsWith("_scsg.idx"))
			commonType = 41; // "_scsg.idx";
		else if (indexFileName.endsWith("_crg.idx"))
			commonType = 5; // "_crg.idx";
		else if (indexFileName.endsWith("_scrg.idx"))
			commonType = 51; // "_scrg.idx";
		else {
			String[] err = { "Warning:  It is not gather index file.",
					indexFileName };
			return err;
		}

		// One read of up to 100 bytes; the fields decoded below lie at offsets 0 through 79.
		byte[] byteBuff = new byte[100];

		RandomAccessFile raFile = null;
		try {
			// The file is closed inside the try, or in the catch if reading fails. Any exception,
			// including a failed open, becomes three lines: a heading, the exception message and
			// the file name.
			raFile = new RandomAccessFile(indexFileName, "r");
			raFile.read(byteBuff, 0, 100);

			raFile.close();
		} catch (Exception e) {
			if (raFile != null) {
				try {
					raFile.close();
				} catch (Exception ignored) {
				}
			}
			String[] err = { "Error to read index file.", e.getMessage(),
					indexFileName };
			return err;
		}

		// Fixed byte offsets: a long at 0 and an int at 8, then four-byte floats and ints at every
		// step of four up to offset 76.
		long id = ByteUtil.getLong(byteBuff, 0);
		int size = ByteUtil.getInt(byteBuff, 8);
		// azimuth
		azimuth = ByteUtil.getFloat(byteBuff, 12);
		// shift
		x0 = ByteUtil.getFloat(byteBuff, 16);
		y0 = ByteUtil.getFloat(byteBuff, 20);
		// grid size
		dx = ByteUtil.getFloat(byteBuff, 24);
		dy = ByteUtil.getFloat(byteBuff, 28);
		nx = ByteUtil.getInt(byteBuff, 32);
		ny = ByteUtil.getInt(byteBuff, 36);
		xmin = ByteUtil.getFloat(byteBuff, 40);
		ymin = ByteUtil.getFloat(byteBuff, 44);
		// Shifts the minimum half a bin lower; setMessage and the line-number calls below add the
		// half back.
		xmin -= dx / 2.0f;
		ymin -= dy / 2.0f;
		// super grid size
		ncx = ByteUtil.getInt(byteBuff, 48);
		ncy = ByteUtil.getInt(byteBuff, 52);
		// sector azimuth
		azimuth1 = ByteUtil.getFloat(byteBuff, 56);
		float da = ByteUtil.getFloat(byteBuff, 60);
		int numAzimuth = ByteUtil.getInt(byteBuff, 64);
		// Only the start and one increment are kept in fields; numAzimuth and numOffset stay
		// local.
		azimuth2 = azimuth1 + da;
		// offset range
		offset1 = ByteUtil.getFloat(byteBuff, 68);
		float d0 = ByteUtil.getFloat(byteBuff, 72);
		int numOffset = ByteUtil.getInt(byteBuff, 76);
		offset2 = offset1 + d0;

		// GeometryDoc turns the header minimum and the bin size into the first line numbers. The
		// last lines are nx and ny bins further on; for example, xLine1 101 with nx 200 gives
		// xLine2 300.
		GeometryDoc doc = new GeometryDoc();
		xLine1 = doc.getXLine(xmin + dx / 2, dx);
		inLine1 = doc.getInLine(ymin + dy / 2, dy);
		xLine2 = xLine1 + nx - 1;
		inLine2 = inLine1 + ny - 1;

		return null;
	}
}
