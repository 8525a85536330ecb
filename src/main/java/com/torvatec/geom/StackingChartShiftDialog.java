/*
 * A non-modal dialog for picking a block of shot rows and receiver columns on a stacking plot,
 * sliding that block's traces one receiver left or right, then restoring or saving the result.
 * Typed range fields and mouse picks feed resetSelectRange, which parses them into the 1-based
 * inclusive ranges s1..s2 and r1..r2 and redraws the selection on the plot. Shifts edit plot.data
 * and plot.oks in place, while plot.data0 and plot.oks0 keep the last saved state. Restore copies
 * that saved state back, and save rewrites only the shot rows whose oks differ from it. Saving
 * runs on its own thread: it loads each changed shot's traces from the document, relabels their
 * receivers and writes them back.
 */
package com.torvatec.geom;

import com.torvatec.gui.framework.StatusBar;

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
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class StackingChartShiftDialog extends JDialog {
	private GeomApp app;
	private GeomDoc doc;
	private GeomStackingPlot plot;
	private StatusBar statusBar;

	/**
	 * Shot range endpoints as typed: 1-based rows checked against plot.ny. Either field may be
	 * blank, and it then takes the other's value.
	 */
	private JTextField shot1Field, shot2Field;

	/**
	 * Receiver range endpoints: 1-based columns checked against plot.nx. A blank start defaults to
	 * 1 and a blank end to plot.nx.
	 */
	private JTextField receiver1Field, receiver2Field;

	private JRadioButton shotRBtn, receiverRBtn, noneRBtn;

	private JButton leftButton, rightButton;

	private JButton undoButton;

	private JButton closeButton;

	private JMenuItem saveMenuItem;

	/**
	 * True only while the last parse of the four fields gave a valid range. Shift refuses to run
	 * otherwise.
	 */
	private boolean ok = false;
	/**
	 * Parsed 1-based inclusive bounds, with -1 meaning unset. After each shift r1 and r2 move with
	 * the data, so they can differ from the receiver fields until the next resetSelectRange.
	 */
	private int s1 = -1;
	private int s2 = -1;
	private int r1 = -1;
	private int r2 = -1;

	public StackingChartShiftDialog(Frame frame, GeomApp app, GeomDoc doc,
			GeomStackingPlot plot, StatusBar statusBar) {
		// Non-modal, so the plot stays usable for picking ranges with the mouse while the dialog
		// is open.
		super(frame, false);
		setTitle("Shift Receiver");
		this.app = app;
		this.doc = doc;
		this.plot = plot;
		this.statusBar = statusBar;

		addMenu();

		init();

		// Closing from the title bar also goes through close(), so the plot's selection drawing
		// and chartShift reference are cleared either way.
		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		};
		addWindowListener(l);
	}

	private void addMenu() {
		JMenuBar mb = new JMenuBar();
		setJMenuBar(mb);
		JMenu file = new JMenu("File");
		mb.add(file);
		saveMenuItem = new JMenuItem("Save");
		file.add(saveMenuItem);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		};
		saveMenuItem.addActionListener(l);
	}

	private void init() {
		Container contentPane = getContentPane();
		GridBagLayout contentLayout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(contentLayout);

		// The one GridBagConstraints is reused for every component. Any field not reset carries
		// over, such as gridwidth = 5 set for the radio buttons, which still applies to every
		// later button.
		int row = 0;

		JLabel text = new JLabel("Shot:");
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		contentLayout.setConstraints(text, c);
		contentPane.add(text);

		text = new JLabel("from");
		c.gridx = 1;
		c.gridy = row;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 0, 0, 10);
		contentLayout.setConstraints(text, c);
		contentPane.add(text);

		shot1Field = new JTextField(5);
		c.gridx = 2;
		c.gridy = row;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 0, 0, 10);
		contentLayout.setConstraints(shot1Field, c);
		contentPane.add(shot1Field);

		text = new JLabel("to");
		c.gridx = 3;
		c.gridy = row;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 0, 0, 10);
		contentLayout.setConstraints(text, c);
		contentPane.add(text);

		shot2Field = new JTextField(5);
		c.gridx = 4;
		c.gridy = row;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 0, 0, 10);
		contentLayout.setConstraints(shot2Field, c);
		contentPane.add(shot2Field);

		text = new JLabel("Receiver:");
		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		contentLayout.setConstraints(text, c);
		contentPane.add(text);

		text = new JLabel("from");
		c.gridx = 1;
		c.gridy = row;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 0, 0, 10);
		contentLayout.setConstraints(text, c);
		contentPane.add(text);

		receiver1Field = new JTextField(5);
		c.gridx = 2;
		c.gridy = row;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 0, 0, 10);
		contentLayout.setConstraints(receiver1Field, c);
		contentPane.add(receiver1Field);

		text = new JLabel("to");
		c.gridx = 3;
		c.gridy = row;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 0, 0, 10);
		contentLayout.setConstraints(text, c);
		contentPane.add(text);

		receiver2Field = new JTextField(5);
		c.gridx = 4;
		c.gridy = row;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 0, 0, 10);
		contentLayout.setConstraints(receiver2Field, c);
		contentPane.add(receiver2Field);

		shotRBtn = new JRadioButton("Select shot range by mouse:");
		receiverRBtn = new JRadioButton("Select receiver range by mouse:");
		// Never added to the panel. Selecting it deselects both visible radio buttons, which is
		// how the dialog leaves mouse selection off.
		noneRBtn = new JRadioButton();
		noneRBtn.setSelected(true);
		ButtonGroup g = new ButtonGroup();
		g.add(shotRBtn);
		g.add(receiverRBtn);
		g.add(noneRBtn);

		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 5;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		contentLayout.setConstraints(shotRBtn, c);
		contentPane.add(shotRBtn);

		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 5;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 10, 10);
		contentLayout.setConstraints(receiverRBtn, c);
		contentPane.add(receiverRBtn);

		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mouseOn();
			}
		};
		shotRBtn.addActionListener(l);
		receiverRBtn.addActionListener(l);

		leftButton = new JButton("<-");
		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 5;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		// Both arrows share gridx 0 in the same row. Their opposite left insets push them to
		// either side of the centre.
		c.insets = new Insets(20, -60, 0, 10);
		contentLayout.setConstraints(leftButton, c);
		contentPane.add(leftButton);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				shift(-1);
			}
		};
		leftButton.addActionListener(l);

		rightButton = new JButton("->");
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20, 60, 0, 10);
		contentLayout.setConstraints(rightButton, c);
		contentPane.add(rightButton);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				shift(1);
			}
		};
		rightButton.addActionListener(l);

		undoButton = new JButton("Restore");
		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 10, 0, 10);
		contentLayout.setConstraints(undoButton, c);
		contentPane.add(undoButton);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				restore();
			}
		};
		undoButton.addActionListener(l);

		closeButton = new JButton("Close");
		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 10, 10, 10);
		contentLayout.setConstraints(closeButton, c);
		contentPane.add(closeButton);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		};
		closeButton.addActionListener(l);

		// Pressing Enter in a field reparses with error dialogs. Plain typing, handled below,
		// reparses silently so the plot selection follows each keystroke.
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				resetSelectRange(true);
			}
		};
		shot1Field.addActionListener(l);
		shot2Field.addActionListener(l);
		receiver1Field.addActionListener(l);
		receiver2Field.addActionListener(l);

		// setText calls from the mouse setters also fire these listeners, so a mouse pick redraws
		// the selection without showing errors.
		DocumentListener dl = new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent e) {
				resetSelectRange(false);
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				resetSelectRange(false);
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				resetSelectRange(false);
			}
		};
		shot1Field.getDocument().addDocumentListener(dl);
		shot2Field.getDocument().addDocumentListener(dl);
		receiver1Field.getDocument().addDocumentListener(dl);
		receiver2Field.getDocument().addDocumentListener(dl);
	}

	/**
	 * Merges a clicked shot number into the current range rather than replacing it. See
	 * setDataField.
	 */
	public void setShot1(int s) {
		setDataField(s, shot1Field, shot2Field, plot.ny);
	}

	/**
	 * Collapses the shot range to the single row s.
	 */
	public void setShot2(int s) {
		shot1Field.setText("" + s);
		shot2Field.setText("" + s);
	}

	public void setReceiver1(int r) {
		setDataField(r, receiver1Field, receiver2Field, plot.nx);
	}

	public void setReceiver2(int r) {
		receiver1Field.setText("" + r);
		receiver2Field.setText("" + r);
	}

	/**
	 * Folds a picked value s into the two-field range bounded by 1..m. It extends whichever end s
	 * lies beyond, or moves the nearer end when s falls inside; ties move the second field. With
	 * fields 3 and 8, s=1 gives 1..8, s=10 gives 3..10, and s=5 gives 5..8 because 2 < 3.
	 */
	private void setDataField(int s, JTextField field1, JTextField field2,
			int m) {
		String ss1 = field1.getText();
		String ss2 = field2.getText();
		// Blank text counts as missing, the same as null.
		if (ss1 != null && ss1.trim().length() == 0)
			ss1 = null;
		if (ss2 != null && ss2.trim().length() == 0)
			ss2 = null;
		if (ss1 == null && ss2 == null) {
			field1.setText("" + s);
			return;
		}

		int is1 = -1;
		try {
			if (ss1 != null)
				is1 = Integer.parseInt(ss1.trim());
			// Out-of-range or unparsable text is treated as missing, so the cases below act as if
			// that field were empty.
			if (is1 < 1 || is1 > m)
				is1 = -1;
		} catch (Exception e) {
			is1 = -1;
		}
		int is2 = -1;
		try {
			if (ss2 != null)
				is2 = Integer.parseInt(ss2.trim());
			if (is2 < 1 || is2 > m)
				is2 = -1;
		} catch (Exception e) {
			is2 = -1;
		}

		if (is1 != -1 && is2 != -1) {
			if (is1 <= is2) {
				if (s < is1)
					field1.setText("" + s);
				else if (s > is2)
					field2.setText("" + s);
				else {
					if (Math.abs(s - is1) < Math.abs(s - is2))
						field1.setText("" + s);
					else
						field2.setText("" + s);
				}
			} else if (is1 > is2) {
				if (s > is1)
					field2.setText("" + s);
				else if (s < is2)
					field1.setText("" + s);
				else {
					if (Math.abs(s - is1) < Math.abs(s - is2))
						is1 = s;
					else
						is2 = s;
					field1.setText("" + is1);
					field2.setText("" + is2);
				}
			}
		} else if (is1 != -1) {
			// Only the first field is valid. An s below it becomes the start and the old value the
			// end, so field 4 with s=2 gives 2..4. Otherwise s becomes the end.
			if (s < is1) {
				field1.setText("" + s);
				field2.setText("" + is1);
			} else
				field2.setText("" + s);
		} else if (is2 != -1) {
			if (s > is2) {
				field1.setText("" + is2);
				field2.setText("" + s);
			} else
				field1.setText("" + s);
		} else {
			// Neither text parsed into 1..m, so s overwrites the first field and the second is
			// left as it is.
			field1.setText("" + s);
		}
	}

	/**
	 * Clears the plot's selection drawing and its chartShift reference before disposing. Shifted
	 * data stays in plot.data and plot.oks, unsaved.
	 */
	private void close() {
		plot.drawSelectRange(-1, -1, -1, -1);
		plot.chartShift = null;
		setVisible(false);
		dispose();
	}

	private void mouseOn() {
		app.offMagnify();
	}

	/**
	 * Selecting the hidden button turns off both mouse-range modes, so getSelectedType then
	 * returns 0.
	 */
	public void mouseOff() {
		noneRBtn.doClick();
	}

	/**
	 * Encodes the mouse mode: 1 for shot range, 2 for receiver range, 0 when neither is selected.
	 */
	public int getSelectedType() {
		if (shotRBtn.isSelected())
			return 1;
		if (receiverRBtn.isSelected())
			return 2;
		return 0;
	}

	/**
	 * Parses all four fields into s1..r2 and reports whether they form a usable range; msg decides
	 * whether failures show a dialog. Every call first resets the bounds to -1, so a false return
	 * for empty shot fields leaves them all at -1.
	 */
	private boolean setData(boolean msg) {
		s1 = -1;
		s2 = -1;
		r1 = -1;
		r2 = -1;

		String ss1 = shot1Field.getText();
		String ss2 = shot2Field.getText();
		String rr1 = receiver1Field.getText();
		String rr2 = receiver2Field.getText();
		if (ss1 != null && ss1.trim().length() == 0)
			ss1 = null;
		if (ss2 != null && ss2.trim().length() == 0)
			ss2 = null;
		if (rr1 != null && rr1.trim().length() == 0)
			rr1 = null;
		if (rr2 != null && rr2.trim().length() == 0)
			rr2 = null;
		if (ss1 == null && ss2 == null) {
			return false;
		}

		String err = null;
		try {
			if (ss1 != null)
				s1 = Integer.parseInt(ss1.trim());
			if (ss2 != null)
				s2 = Integer.parseInt(ss2.trim());
			if (rr1 != null)
				r1 = Integer.parseInt(rr1.trim());
			if (rr2 != null)
				r2 = Integer.parseInt(rr2.trim());

			// A single shot endpoint stands for a one-row range, and receivers default to the
			// whole row. For example, shot 5 alone with no receivers gives rows 5..5 and columns
			// 1..nx.
			if (s1 == -1)
				s1 = s2;
			else if (s2 == -1)
				s2 = s1;
			if (r1 == -1)
				r1 = 1;
			if (r2 == -1)
				r2 = plot.nx;

			// A validation failure returns false but keeps the parsed values in s1..r2. A parse
			// exception instead resets them to -1.
			if (s1 > s2 || s1 < 1 || s2 > plot.ny) {
				err = "The Shot range is not valid.";
			} else if (r1 > r2 || r1 < 1 || r2 > plot.nx) {
				err = "The Receiver range is not valid.";
			}
		} catch (Exception e) {
			err = "Input data is not valid.\n" + e.getMessage();
			s1 = -1;
			s2 = -1;
			r1 = -1;
			r2 = -1;
		}
		if (err != null) {
			if (msg)
				JOptionPane.showMessageDialog(this, err, "Error",
						JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * The 1-based inclusive start is lowered by one for drawSelectRange, and the end is passed as
	 * is, so columns 3..6 are drawn as 2 and 6.
	 */
	private void resetSelectRange(boolean b) {
		ok = setData(b);
		plot.drawSelectRange(r1 - 1, r2, s1 - 1, s2);
	}

	/**
	 * i is -1 for the left arrow and +1 for the right.
	 */
	private void shift(int i) {
		if (!ok) {
			JOptionPane.showMessageDialog(this,
					"The Shot/Receiver range does not available", "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}

		leftButton.setEnabled(false);
		rightButton.setEnabled(false);

		doShift(i);

		leftButton.setEnabled(true);
		rightButton.setEnabled(true);
	}

	private void doShift(int i) {
		if (!shiftData(i)) {
			return;
		}
		plot.drawGridImage();
		// The selection follows the moved traces, so repeated clicks keep shifting the same block.
		// The receiver fields are not rewritten.
		r1 += i;
		r2 += i;
		plot.drawSelectRange(r1 - 1, r2, s1 - 1, s2);
	}

	/**
	 * In every selected shot row, moves the occupied cells of receiver columns r1..r2 one column
	 * in direction i, within plot.data and plot.oks only. Every row is checked before any is
	 * changed, so one blocked row aborts the shift with nothing moved.
	 */
	private boolean shiftData(int i) {
		float[][] data = plot.data;
		int[][] oks = plot.oks;
		int nx = plot.nx;
		// Clamped because r1 and r2 drift with each shift and can leave 1..nx.
		int ix1 = r1 - 1;
		int ix2 = r2 - 1;
		if (ix1 < 0)
			ix1 = 0;
		if (ix2 >= nx)
			ix2 = nx - 1;
		if (i < 0) {
			// The first occupied cell moves into the column on its left, so it must not sit at
			// column 0 and that column must be empty. If the cell is not at ix1, that column lies
			// inside the range and is already empty.
			for (int iy = s1 - 1; iy <= s2 - 1; iy++) {
				int ix0 = -1;
				for (int ix = ix1; ix <= ix2; ix++) {
					if (oks[iy][ix] != -1) {
						ix0 = ix;
						break;
					}
				}
				if (ix0 != -1) {
					if (ix0 == 0) {
						JOptionPane
								.showMessageDialog(
										this,
										"Can't shift, it reaches the boundary.",
										"Warning",
										JOptionPane.WARNING_MESSAGE);
						return false;
					}
					if (oks[iy][ix0 - 1] != -1) {
						JOptionPane
								.showMessageDialog(
										this,
										"Can't shift, the left side is not empty.",
										"Warning",
										JOptionPane.WARNING_MESSAGE);
						return false;
					}
				}
			}
			for (int iy = s1 - 1; iy <= s2 - 1; iy++) {
				int ix0 = -1;
				for (int ix = ix1; ix <= ix2; ix++) {
					if (oks[iy][ix] != -1) {
						ix0 = ix;
						break;
					}
				}
				if (ix0 != -1) {
					// Copying left to right reads each source before it is overwritten. With
					// ix1=2, ix2=5 and first occupied ix0=3, cells 3..5 move to 2..4, and cell 5
					// is emptied with -1 and 0.
					for (int ix = ix0; ix <= ix2; ix++) {
						data[iy][ix - 1] = data[iy][ix];
						oks[iy][ix - 1] = oks[iy][ix];
					}
					data[iy][ix2] = 0.0f;
					oks[iy][ix2] = -1;
				}
			}
		} else {
			// Mirror of the left case, using the last occupied cell of the range and the column on
			// its right.
			for (int iy = s1 - 1; iy <= s2 - 1; iy++) {
				int ix0 = -1;
				for (int ix = ix2; ix >= ix1; ix--) {
					if (oks[iy][ix] != -1) {
						ix0 = ix;
						break;
					}
				}
				if (ix0 != -1) {
					if (ix0 == nx - 1) {
						JOptionPane
								.showMessageDialog(
										this,
										"Can't shift to right, it reaches the boundary.",
										"Warning",
										JOptionPane.WARNING_MESSAGE);
						return false;
					}
					if (oks[iy][ix0 + 1] != -1) {
						JOptionPane.showMessageDialog(this,
								"Can't shift, right side is not empty.",
								"Warning", JOptionPane.WARNING_MESSAGE);
						return false;
					}
				}
			}
			for (int iy = s1 - 1; iy <= s2 - 1; iy++) {
				int ix0 = -1;
				for (int ix = ix2; ix >= ix1; ix--) {
					if (oks[iy][ix] != -1) {
						ix0 = ix;
						break;
					}
				}
				if (ix0 != -1) {
					// Copies right to left, from the last occupied cell down to ix1, so no source
					// is overwritten before it is read. Then ix1 is emptied.
					for (int ix = ix0; ix >= ix1; ix--) {
						data[iy][ix + 1] = data[iy][ix];
						oks[iy][ix + 1] = oks[iy][ix];
					}
					data[iy][ix1] = 0.0f;
					oks[iy][ix1] = -1;
				}
			}
		}
		return true;
	}

	/**
	 * Copies the saved data0 and oks0 back over the working arrays, then reparses the fields,
	 * which also undoes the drift of r1 and r2 from earlier shifts.
	 */
	private void restore() {
		int reply = JOptionPane.showConfirmDialog(this,
				"Are you sure you want to restore original data?", "Confirm",
				JOptionPane.YES_NO_OPTION);
		if (reply != JOptionPane.YES_OPTION)
			return;
		undoButton.setEnabled(false);
		float[][] data = plot.data;
		int[][] oks = plot.oks;
		float[][] data0 = plot.data0;
		int[][] oks0 = plot.oks0;
		int nx = plot.nx;
		int ny = plot.ny;
		for (int iy = 0; iy < ny; iy++) {
			for (int ix = 0; ix < nx; ix++) {
				oks[iy][ix] = oks0[iy][ix];
				data[iy][ix] = data0[iy][ix];
			}
		}
		resetSelectRange(false);
		plot.drawGridImage();
		undoButton.setEnabled(true);
	}

	private void save() {
		int reply = JOptionPane
				.showConfirmDialog(this,
						"Are you sure you want to save changed data into gdb file?",
						"Confirm", JOptionPane.YES_NO_OPTION);
		if (reply != JOptionPane.YES_OPTION)
			return;
		// Runs off the event thread while every control is disabled. The controls are enabled
		// again after runTask, including when it returns early on a caught exception.
		new Thread() {
			public void run() {
				onoffButtom(false);
				runTask();
				onoffButtom(true);
			}
		}.start();
	}

	/**
	 * Toggles every input, so no shift, restore, edit or second save can change oks while runTask
	 * reads it.
	 */
	private void onoffButtom(boolean b) {
		shot1Field.setEnabled(b);
		shot2Field.setEnabled(b);
		receiver1Field.setEnabled(b);
		receiver2Field.setEnabled(b);
		shotRBtn.setEnabled(b);
		receiverRBtn.setEnabled(b);
		noneRBtn.setEnabled(b);
		leftButton.setEnabled(b);
		rightButton.setEnabled(b);
		undoButton.setEnabled(b);
		closeButton.setEnabled(b);
		saveMenuItem.setEnabled(b);
	}

	/**
	 * Writes shifted cells back one shot row at a time. A cell whose oks value differs from oks0
	 * and is not -1 holds the trace of receiver oks[is][ir], which is relabeled as receiver ir.
	 */
	private void runTask() {
		statusBar.setText("Saving Data :");
		int[][] oks = plot.oks;
		int[][] oks0 = plot.oks0;
		int ns = plot.ny;
		int nr = plot.nx;
		GeomUniqueData[] shotData = plot.shotData;
		GeomUniqueData[] receiverData = plot.receiverData;
		HashMap<Integer, Integer> traceMap = new HashMap<Integer, Integer>(nr);
		try {
			// Progress is reported about every hundredth of the rows. With ns=250, nstep is 3, and
			// the bar updates at rows 3, 6, 9 and so on, to (is+1)/ns.
			int nstep = ns / 100 + 1;
			int istep = 0;
			for (int is = 0; is < ns; is++) {
				if (istep == nstep) {
					statusBar.setProgressValue((1.0f + is) / ns);
					istep = 0;
				}
				istep++;
				// Rows identical to their saved state are skipped without loading traces.
				boolean shift = false;
				for (int ir = 0; ir < nr; ir++) {
					if (oks[is][ir] != oks0[is][ir]) {
						shift = true;
						break;
					}
				}
				if (!shift)
					continue;
				traceMap.clear();
				GeomUniqueData shot = shotData[is];
				int start = shot.start;
				int end = shot.end;
				GeomTraceData[] traces = doc.loadTraces2(start, end);
				int nt = traces.length;
				// Keyed by the receiver IDs as loaded and never updated. Lookups below therefore
				// still find traces by their old receiver, even after other traces in the row take
				// that ID.
				for (int it = 0; it < nt; it++) {
					traceMap.put(traces[it].receiverID, it);
				}
				for (int ir = 0; ir < nr; ir++) {
					if (oks[is][ir] != oks0[is][ir]) {
						if (oks[is][ir] != -1) {
							GeomUniqueData current = receiverData[ir];
							GeomUniqueData movein = receiverData[oks[is][ir]];
							// If no loaded trace carries the moved-in receiver's ID, get returns
							// null and unboxing it throws NullPointerException, which is caught
							// below. Rows saved before that point stay saved.
							int it = traceMap.get(movein.id);
							traces[it].receiverID = current.id;
							traces[it].receiverX = current.x;
							traces[it].receiverY = current.y;
							traces[it].receiverZ = current.z;
							traces[it].receiverDepth = current.depth;
							// Horizontal distance from the shot to the new receiver position; z
							// and depth do not enter it. A shot at (0,0) and a receiver at (3,4)
							// give 5.
							traces[it].receiverOffset = (float) Math
									.sqrt((traces[it].receiverX - shot.x)
											* (traces[it].receiverX - shot.x)
											+ (traces[it].receiverY - shot.y)
											* (traces[it].receiverY - shot.y));
						}
					}
				}
				doc.saveTraces2(traces, start, end);
				// The saved row is the new original: each trace now belongs to the receiver of its
				// cell, so a later save relabels it from there.
				for (int ir = 0; ir < nr; ir++) {
					if (oks[is][ir] != -1)
						oks[is][ir] = ir;
					oks0[is][ir] = oks[is][ir];
					plot.data0[is][ir] = plot.data[is][ir];
				}
			}
		} catch (Exception e) {
			// On this path the status text and progress bar are left as they were.
			e.printStackTrace();
			JOptionPane.showMessageDialog(this,
					"Error to save data: " + e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		statusBar.setText(" ");
		statusBar.setProgressValue(0);
		JOptionPane.showMessageDialog(this,
				"Save shifted data has been completed", "Info",
				JOptionPane.INFORMATION_MESSAGE);
	}
}
