/*
 * Converts a text file of scattered X, Y, Z and velocity rows into a regularly spaced grid model
 * file through a modal dialog. The form panel collects file names, header count, 1-based column
 * numbers, grid size, an optional origin and a unit, and Apply checks them before starting a
 * worker thread with a copy of the values. That thread groups consecutive rows sharing X and Y
 * into traces, pads the traces to a common length, lays them into a depth-by-trace array,
 * resamples it at the requested spacing, derives the origin offset and writes the result. Progress
 * and status go to a status bar when one was supplied, and results or errors are reported in
 * message dialogs.
 */
package com.torvatec.util;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.InvalidFieldException;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/** convert XYZ velocity data to grid modle */
public class XYZvelcityToGridDialog extends Dialog {
	/**
	 * Built once by init and holds the whole form; the status bar may be null, and every use of it
	 * in the worker is guarded.
	 */
	private ReGridPanel reGridPanel;
	private StatusBar statusBar;

	public XYZvelcityToGridDialog(Frame parent, StatusBar statusBar) {
		super(parent, true);
		this.statusBar = statusBar;
		init();
	}

	/**
	 * The form panel is the only component, placed in a single cell with 10-pixel side margins and
	 * no stretching.
	 */
	private void init() {
		setTitle("Convert XYZ Velocity");
		Container contentPane = getContentPane();
		GridBagLayout contentLayout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(contentLayout);

		reGridPanel = new ReGridPanel(this);
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;

		c.insets = new Insets(0, 10, 0, 10);
		contentLayout.setConstraints(reGridPanel, c);
		contentPane.add(reGridPanel);
	}

	/**
	 * Form that gathers the conversion settings; Apply validates them through isComplete and hands
	 * the values to a new GridModelTask thread, so the conversion runs off the caller's thread.
	 */
	class ReGridPanel extends FormPanel {

		private Dialog dialog;
		private Frame frame;

		private FilePanel inputFileBrowsePanel, outputFileBrowsePanel;
		private Field headerLineField;
		private Field xField, yField, zField, vField;
		private Field reGridField;
		private Field x0Field, y0Field;
		private JRadioButton meterRbtn, feetRbtn;
		private JRadioButton kmRbtn;

		public ReGridPanel(Dialog parentDialog) {
			dialog = parentDialog;
			frame = parentDialog.getParentFrame();
			init(frame);
		}

		/**
		 * Lays out one control per grid row, counting rows with row; a few rows hold two or three
		 * controls side by side, separated by anchors and left insets instead of extra grid
		 * columns.
		 */
		private void init(Frame frame) {
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			setLayout(layout);

			int row = 0;

			inputFileBrowsePanel = new FilePanel("Input XYZ Velocity File",
					"Input XYZ Velocity File", FilePanel.LOAD, true, "*.*");
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.gridwidth = 1;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 0, 0, 0); // top, left, bottom, right
			inputFileBrowsePanel.setColumns(20);
			layout.setConstraints(inputFileBrowsePanel, c);
			add(inputFileBrowsePanel);

			headerLineField = new Field(Field.LEFT, "Number Of Header Lines: ");
			headerLineField.setColumns(8);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(10, 0, 0, 0); // top, left, bottom, right
			layout.setConstraints(headerLineField, c);
			add(headerLineField);

			// Column numbers are 1-based; the defaults expect X, Y, Z and velocity in the first
			// four columns.
			xField = new Field(Field.LEFT, "X Column: ");
			xField.setText("1");
			xField.setColumns(8);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(10, 0, 0, 0); // top, left, bottom, right
			layout.setConstraints(xField, c);
			add(xField);

			yField = new Field(Field.LEFT, "Y Column: ");
			yField.setText("2");
			yField.setColumns(8);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(10, 0, 0, 0); // top, left, bottom, right
			layout.setConstraints(yField, c);
			add(yField);

			zField = new Field(Field.LEFT, "Z Column: ");
			zField.setText("3");
			zField.setColumns(8);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(10, 0, 0, 0); // top, left, bottom, right
			layout.setConstraints(zField, c);
			add(zField);

			vField = new Field(Field.LEFT, "Velocity Column: ");
			vField.setText("4");
			vField.setColumns(8);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(10, 0, 0, 0); // top, left, bottom, right
			layout.setConstraints(vField, c);
			add(vField);

			reGridField = new Field(Field.LEFT, "Output Model Grid Size: ");
			reGridField.setColumns(8);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(10, 0, 0, 0); // top, left, bottom, right
			layout.setConstraints(reGridField, c);
			add(reGridField);

			// row is not advanced here, so X0 shares its row with Y0: X0 sits at the left and Y0
			// is anchored to the right.
			x0Field = new Field(Field.LEFT, "Original*:  X0 ");
			x0Field.setColumns(8);
			c.gridx = 0;
			c.gridy = row;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 10, 0, 0); // top, left, bottom, right
			layout.setConstraints(x0Field, c);
			add(x0Field);

			y0Field = new Field(Field.LEFT, "Y0 ");
			y0Field.setColumns(8);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(10, 0, 0, 0); // top, left, bottom, right
			layout.setConstraints(y0Field, c);
			add(y0Field);

			// The label and both unit buttons share one row; the 120 and 200 pixel left insets
			// keep them from overlapping in the same cell.
			JLabel label = new JLabel("Measurement System:");
			c.gridx = 0;
			c.gridy = row;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 0, 0, 0); // top, left, bottom, right
			layout.setConstraints(label, c);
			add(label);
			meterRbtn = new JRadioButton("meter", true);
			c.gridx = 0;
			c.gridy = row;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 120, 0, 0);
			layout.setConstraints(meterRbtn, c);
			add(meterRbtn);

			feetRbtn = new JRadioButton("feet");
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 200, 0, 0);
			layout.setConstraints(feetRbtn, c);
			add(feetRbtn);

			// The group makes meter and feet mutually exclusive, with meter selected by default.
			ButtonGroup group = new ButtonGroup();
			group.add(meterRbtn);
			group.add(feetRbtn);

			outputFileBrowsePanel = new FilePanel("Output Grid Model File",
					"Output Grid Model File", FilePanel.SAVE, true, "*.mdl");
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.gridwidth = 1;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 0, 0, 0); // top, left, bottom, right
			outputFileBrowsePanel.setColumns(20);
			layout.setConstraints(outputFileBrowsePanel, c);
			add(outputFileBrowsePanel);

			RunPanel runPanel = new RunPanel();
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.gridwidth = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.CENTER;
			c.insets = new Insets(20, 0, 10, 0);
			layout.setConstraints(runPanel, c);

			// Close dismisses the dialog; Apply runs the validate-and-start sequence in apply.
			ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					close();
				}
			};
			runPanel.getCloseButton().addActionListener(listener);

			listener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					apply();
				}
			};
			runPanel.getRunButton().addActionListener(listener);
			add(runPanel);
		}

		public void close() {
			dialog.close();
		}

		/** apply and run program */
		public void apply() {
			// check the values
			if (!isComplete()) { // values are not valid
				String msg = "Unable to process, the input is incomplete.\n\n"
						+ getIncompleteReason();
				JOptionPane.showMessageDialog(dialog, msg, "Error", JOptionPane.ERROR_MESSAGE);
			} else {
				String velocityFileName = getInputFileName();
				String gridmodelFileName = getOutputFileName();
				int iunit = getUnit();
				int nLine = 0, xCol = 0, yCol = 0, zCol = 0, vCol = 0;
				// Float.MAX_VALUE marks an origin that was not given; reGrid only computes an
				// origin offset when both coordinates are below it.
				float dx = 0f, x0 = Float.MAX_VALUE, y0 = Float.MAX_VALUE;
				try {
					// These fields have just passed isComplete with the same or stricter minimums,
					// so the empty catch below is not expected to fire.
					nLine = getInteger(headerLineField, "", 0);
					xCol = getInteger(xField, "", 0);
					yCol = getInteger(yField, "", 0);
					zCol = getInteger(zField, "", 0);
					vCol = getInteger(vField, "", 0);
					dx = getFloat(reGridField, "", 0);
				} catch (InvalidFieldException ife) {
				}
				// The origin is optional and not checked by isComplete; a blank, non-numeric, zero
				// or negative X0 or Y0 makes both fall back to the no-origin marker, because
				// getFloat demands a value above 0.
				try {
					x0 = getFloat(x0Field, "", 0);
					y0 = getFloat(y0Field, "", 0);
				} catch (InvalidFieldException ife) {
					x0 = Float.MAX_VALUE;
					y0 = Float.MAX_VALUE;
				}

				// All values are copied into the task before it starts, so later edits to the form
				// do not affect a running conversion.
				GridModelTask task = new GridModelTask(velocityFileName, gridmodelFileName,
						nLine, xCol, yCol, zCol, vCol, dx, x0, y0, iunit);
				task.start();
			} // end if the field is complete
		}

		private String getInputFileName() {
			return inputFileBrowsePanel.getFileName();
		}

		private String getOutputFileName() {
			return outputFileBrowsePanel.getFileName();
		}

		/**
		 * Unit code written as the last header value of the output file: 1 for meter, 2 for feet.
		 */
		private int getUnit() {
			if (meterRbtn.isSelected())
				return 1;
			else
				return 2;
		}

		/**
		 * Accepts only values strictly greater than min; with min 0, "0" and "-5" are rejected, as
		 * is any text Float.parseFloat cannot parse, and msg becomes the exception message.
		 */
		private float getFloat(Field field, String msg, int min)
				throws InvalidFieldException {
			float val = 0.0f;
			try {
				val = Float.parseFloat(field.getText());
				if (val > min) {
					return val;
				} else {
					throw new InvalidFieldException(msg);
				}
			} catch (NumberFormatException nfe) {
				throw new InvalidFieldException(msg);
			}
		}

		/**
		 * Unlike getFloat, the bound is inclusive: with min 1, "1" passes and "0" fails; with min
		 * 0 a header count of 0 is allowed.
		 */
		private int getInteger(Field field, String msg, int min)
				throws InvalidFieldException {
			int val = 0;
			try {
				val = Integer.parseInt(field.getText());
				if (val < min) {
					throw new InvalidFieldException(msg);
				} else {
					return val;
				}
			} catch (NumberFormatException nfe) {
				throw new InvalidFieldException(msg);
			}
		}

		/** check input data */
		public boolean isComplete() {
			// Sets the completeChecked and incompleteReason state kept by FormPanel; checks run in
			// order and the first failure supplies the reason that apply shows.
			completeChecked = true;
			incompleteReason = "Panel is complete.";

			if (!inputFileBrowsePanel.isComplete()) {
				incompleteReason = "Input Velocity File name is not valid.\n"
						+ inputFileBrowsePanel.getIncompleteReason();
				return false;
			}

			if (!outputFileBrowsePanel.isComplete()) {
				incompleteReason = "Output Grid Model File name is not valid.\n"
						+ outputFileBrowsePanel.getIncompleteReason();
				return false;
			}

			// Header lines may be 0 but each column number must be at least 1, since loadXYZV
			// indexes the parsed row with the column number minus 1.
			try {
				getInteger(headerLineField, "Header Lines is invalid", 0);
				getInteger(xField, "X Column is invalid", 1);
				getInteger(yField, "Y Column is invalid", 1);
				getInteger(zField, "Z Column is invalid", 1);
				getInteger(vField, "Velocity Column is invalid", 1);
				getFloat(reGridField, "Grid size is invalid.", 0);
				return true;
			} catch (InvalidFieldException ife) {
				incompleteReason = ife.getMessage();
				return false;
			}
		}

		// ------------------------
		//
		// The inner classes
		//
		class RunPanel extends JPanel {

			private JButton runButton;
			private JButton closeButton;

			public RunPanel() {
				init();
			}

			/**
			 * Apply sits in grid column 0 and Close in column 1 with a 10-pixel gap; the outer
			 * panel attaches listeners through the getters.
			 */
			private void init() {
				GridBagLayout layout = new GridBagLayout();
				GridBagConstraints c = new GridBagConstraints();
				setLayout(layout);

				runButton = new JButton("Apply");
				c.gridx = 0;
				c.gridy = 0;
				c.weightx = 0.0;
				c.weighty = 0.0;
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.EAST;
				c.insets = new Insets(0, 0, 0, 0);
				layout.setConstraints(runButton, c);
				add(runButton);

				closeButton = new JButton("Close");
				c.gridx = 1;
				c.gridy = 0;
				c.weightx = 0.0;
				c.weighty = 0.0;
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.EAST;
				c.insets = new Insets(0, 10, 0, 0);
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

		/**
		 * Worker thread that does the whole conversion; its steps pass results through the fields
		 * below and must run in the order given in run.
		 */
		class GridModelTask extends Thread {
			String inVelocityName, outModelName;
			int nLine, xCol, yCol, zCol, vCol;
			/**
			 * One entry per trace: each element is a Vector of Points read from consecutive rows
			 * sharing the same X and Y, kept in file order.
			 */
			Vector xyVector;

			/**
			 * Set by convert as data[depth index][trace index], then replaced by reGrid with the
			 * resampled array; nx and nz are updated together with it to describe its shape.
			 */
			float[][] data;
			float xMin, zMin;
			int nx, nz;

			float x0, y0, gridSize;

			int iunit;

			public GridModelTask(String inVelocityName, String outModelName,
					int nLine, int xCol, int yCol, int zCol, int vCol,
					float gridSize, float x0, float y0, int iunit) {
				this.inVelocityName = inVelocityName;
				this.outModelName = outModelName;
				this.nLine = nLine;
				this.xCol = xCol;
				this.yCol = yCol;
				this.zCol = zCol;
				this.vCol = vCol;
				this.gridSize = gridSize;
				this.x0 = x0;
				this.y0 = y0;
				this.iunit = iunit;
			}

			/**
			 * Each step reads what the previous one left in xyVector, data, nx and nz; nothing
			 * runs if loading failed, but the status text and progress are reset either way.
			 */
			public void run() {
				if (loadXYZV()) {
					projectLine();
					check();
					convert();
					reGrid();
					saveGridModel();
				}

				if (statusBar != null)
					statusBar.setText(" ");
				if (statusBar != null)
					statusBar.setProgressValue(0);
			}

			private boolean loadXYZV() {
				if (statusBar != null)
					statusBar.setText("Wait, Loading Data ...");

				xyVector = new Vector(100);
				Vector zVector = new Vector(100);

				// nMax is the highest column number requested, so each row must have at least that
				// many whitespace-separated numbers; extra trailing tokens are ignored and a short
				// row throws, which ends in the error dialog.
				int nMax = vCol;
				if (nMax < xCol)
					nMax = xCol;
				if (nMax < yCol)
					nMax = yCol;
				if (nMax < zCol)
					nMax = zCol;

				float[] xyzv = new float[nMax];

				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new FileReader(inVelocityName));
					String line = null, text = null;
					StringTokenizer tokenizer = null;

					// Skips the header lines; with nLine 0 nothing is skipped.
					for (int i = 0; i < nLine; i++)
						line = reader.readLine();

					// The first data row is read separately to seed the first trace and the
					// reference X and Y that later rows are compared against.
					line = reader.readLine();
					tokenizer = new StringTokenizer(line);
					for (int i = 0; i < nMax; i++) {
						xyzv[i] = Float.parseFloat(tokenizer.nextToken());
					}
					float x0, y0, z0, v0;
					x0 = xyzv[xCol - 1];
					y0 = xyzv[yCol - 1];
					z0 = xyzv[zCol - 1];
					v0 = xyzv[vCol - 1];
					Point p = new Point(x0, y0, z0, v0, 0);
					zVector.add(p);

					float progress = 0.0f;
					// Progress rises by 0.001 per row only as a sign of activity; it does not
					// reflect the file size.
					while ((line = reader.readLine()) != null) {
						if (statusBar != null) {
							progress = progress + 0.001f;
							statusBar.setProgressValue(progress);
							if (progress >= 100)
								progress = 0.0f;
						}
						tokenizer = new StringTokenizer(line);
						for (int i = 0; i < nMax; i++) {
							xyzv[i] = Float.parseFloat(tokenizer.nextToken());
						}
						float x, y, z, v;
						x = xyzv[xCol - 1];
						y = xyzv[yCol - 1];
						z = xyzv[zCol - 1];
						v = xyzv[vCol - 1];

						// Rows whose X and Y are both within 0.001 of the current trace's first
						// point extend that trace; any other row closes it and starts a new one.
						// For example, rows (100,200,0), (100,200,10), (150,200,0) give two traces
						// of two and one points. A trace reappearing later in the file becomes a
						// separate entry.
						if (Math.abs(x - x0) < 0.001f && Math.abs(y - y0) < 0.001f) {
							p = new Point(x, y, z, v, 0);
							zVector.add(p);
						} else {
							xyVector.add(zVector);
							zVector = new Vector(100);
							p = new Point(x, y, z, v, 0);
							zVector.add(p);

							x0 = x;
							y0 = y;
						}
					}
					// The last trace is added here because inside the loop a trace is only added
					// when X or Y changes.
					xyVector.add(zVector);
					return true;
				} catch (Exception e) {
					// Any failure, including parse errors, missing tokens or an unreadable file,
					// reports one generic message and stops the run.
					e.printStackTrace();
					JOptionPane.showMessageDialog(frame,
							"Error: To Read XYZ Velocity File", "Error",
							JOptionPane.ERROR_MESSAGE);
					return false;
				} finally {
					// Runs for every outcome, including when the reader was never opened and is
					// still null.
					com.torvatec.Debug.closeQuietly(reader);
				}
			}

			/**
			 * Builds a new Vector of new Point objects made from each element, so check can
			 * overwrite x, y and t on the copy without altering the neighbouring trace it came
			 * from.
			 */
			private Vector copyColumn(Vector column) {
				Vector copy = new Vector(column.size());
				for (int j = 0; j < column.size(); j++) {
					copy.add(new Point((Point) column.get(j)));
				}
				return copy;
			}

			private void projectLine() {

			}

			/**
			 * Makes every trace hold the same number of points so convert can build a rectangular
			 * array. The longest trace, the first one if several tie, is the reference; traces are
			 * then visited outward from it, left then right, and each short trace is replaced by a
			 * copy of its already-processed neighbour that takes this trace's X and Y and its t
			 * values wherever depths match within 0.001.
			 */
			private void check() {
				if (statusBar != null)
					statusBar.setText("Wait, Checking Data ...");
				Vector zVector = (Vector) xyVector.get(0);
				int nx0 = xyVector.size();
				int nz0 = zVector.size();
				boolean isok = true;
				int nzMax = nz0, index = 0;
				// Starts at 1 because trace 0 already set nz0 and nzMax.
				for (int ix = 1; ix < nx0; ix++) {
					if(statusBar != null) statusBar.setProgressValue((float)(1+ix) / nx0);
				
					zVector = (Vector) xyVector.get(ix);
					int nz1 = zVector.size();
					if (nz0 != nz1)
						isok = false;
					if (nzMax < nz1) {
						nzMax = nz1;
						index = ix;
					}
				}

				if (isok)
					return; // the grid are same z value

				Vector zVector0 = (Vector) xyVector.get(index);
				for (int ix = index - 1; ix >= 0; ix--) {
					if(statusBar != null) statusBar.setProgressValue((float)(index - ix)/index);
					
					zVector = (Vector) xyVector.get(ix);
					int nz1 = zVector.size();
					if (nzMax != nz1) {
						// Example: neighbour depths 0,10,20,30 and this trace's depths 10,20 give
						// a four-point copy whose t at 10 and 20 comes from this trace while t at
						// 0 and 30 stays from the neighbour. The search resumes at the last
						// matched j, so depths are assumed to run in the same order in both
						// traces.
						Vector temp = copyColumn((Vector) xyVector.get(ix + 1));
						int k = 0;
						for (int i = 0; i < nz1; i++) {
							Point p1 = (Point) zVector.get(i);
							for (int j = k; j < nzMax; j++) {
								Point p2 = (Point) temp.get(j);
								p2.x = p1.x;
								p2.y = p1.y;
								if (Math.abs(p1.z - p2.z) < 0.001) {
									p2.t = p1.t;
									k = j;
									break;
								}
							}
						}
						xyVector.setElementAt(temp, ix);
					}
				}

				// Same filling to the right of the reference, copying from the trace at ix - 1,
				// which has just been made full length.
				for (int ix = index + 1; ix < nx0; ix++) {
					if(statusBar!=null) statusBar.setProgressValue((float)(ix - index) / (nx0 - index));
					
					zVector = (Vector) xyVector.get(ix);
					int nz1 = zVector.size();
					if (nzMax != nz1) {
						Vector temp = copyColumn((Vector) xyVector.get(ix - 1));
						int k = 0;
						for (int i = 0; i < nz1; i++) {
							Point p1 = (Point) zVector.get(i);
							for (int j = k; j < nzMax; j++) {
								Point p2 = (Point) temp.get(j);
								p2.x = p1.x;
								p2.y = p1.y;
								if (Math.abs(p1.z - p2.z) < 0.001) {
									p2.t = p1.t;
									k = j;
									break;
								}
							}
						}
						xyVector.setElementAt(temp, ix);
					}
				}
			}

			/**
			 * Uses the first trace's length for every trace, which holds after check; each point's
			 * t becomes one cell, with rows by depth and columns by trace.
			 */
			private void convert() {
				if (statusBar != null)
					statusBar.setText("Wait, Converting Data ...");
				Vector zVector = (Vector) xyVector.get(0);
				this.nx = xyVector.size();
				this.nz = zVector.size();

				data = new float[nz][nx];
				for (int ix = 0; ix < nx; ix++) {
					if(statusBar != null) statusBar.setProgressValue((float)(1 + ix)/ nx);
					
					zVector = (Vector) xyVector.get(ix);
					for (int iz = 0; iz < nz; iz++) {
						Point p = (Point) zVector.get(iz);
						data[iz][ix] = p.t;

					}
				}
			}

			/**
			 * Resamples by picking, for every output cell, the input cell at the truncated scaled
			 * index, without interpolation. Trace spacing is the straight distance between the
			 * first points of the first and last traces divided by nx - 1, and depth spacing is
			 * the gap between the first two samples of trace 0, so at least two traces and two
			 * samples are assumed. Example: distance 1000 over 11 traces gives dx 100; gridSize 25
			 * gives 41 output traces, rx 0.25, and output trace 5 takes input trace (int) 1.25 =
			 * 1.
			 */
			private void reGrid() {
				Vector zVector1 = (Vector) xyVector.get(0);
				Vector zVector2 = (Vector) xyVector.get(nx - 1);
				Point p1 = (Point) zVector1.get(0);
				Point p2 = (Point) zVector1.get(1);
				Point p3 = (Point) zVector1.get(this.nz - 1);
				Point p4 = (Point) zVector2.get(0);

				float d = (float) Math.sqrt((p1.x - p4.x) * (p1.x - p4.x)
						+ (p1.y - p4.y) * (p1.y - p4.y));
				float dx = d / (this.nx - 1);
				float dz = p2.z - p1.z;

				// Truncation drops a partial last cell: distance 990 with gridSize 25 gives (int)
				// 40.6 = 40 output traces.
				int nx0 = (int) ((d / gridSize) + 1);
				int nz0 = (int) ((p3.z - p1.z) / gridSize + 1);

				float[][] data0 = new float[nz0][nx0];

				int iz, iz0, ix, ix0;
				float rx = gridSize / dx;
				float rz = gridSize / dz;

				for (iz0 = 0; iz0 < nz0; iz0++) {
					if(statusBar!=null) statusBar.setProgressValue((float)(1+iz0) / nz0);
					
					iz = (int) (rz * iz0);
					// The clamps keep indices at the far edge inside the input array.
					if (iz >= this.nz)
						iz = this.nz - 1;
					for (ix0 = 0; ix0 < nx0; ix0++) {
						ix = (int) (rx * ix0);
						if (ix >= this.nx)
							ix = this.nx - 1;
						data0[iz0][ix0] = data[iz][ix];
					}
				}

				data = data0;
				this.nx = nx0;
				this.nz = nz0;
				this.xMin = 0.0f;
				this.zMin = 0.0f;

				// Only when both origin coordinates were given; otherwise xMin stays 0. The sign
				// chosen below depends on where the origin lies relative to the first and last
				// traces: a line whose first and last traces share X within 0.001 is judged by Y,
				// any other line by X only.
				if (x0 < Float.MAX_VALUE && y0 < Float.MAX_VALUE) {
					// d is the straight distance from the first trace's first point to the origin,
					// rounded to two decimals, e.g. 123.456 becomes 123.46.
					d = (float) Math.sqrt((p1.x - x0) * (p1.x - x0) + (p1.y - y0)* (p1.y - y0));
					d = Math.round(d * 100) / 100.0f; // 2 Digital
					// ==============
					// d is the distance of first point to the give point
					// --- > O O O O O --
					// p1 D x0
					// xMin is the distance of first point to the give point
					// --- > O O O O O --
					// x0 xMin p1
					// --- --- --- --- --
					// xMin
					if (Math.abs(p1.x - p4.x) < 0.001) { // the line is y-line
						// Origin between the first and last traces, ends included, gives xMin =
						// -d.
						if ((p1.y <= y0 && y0 <= p4.y) || (p4.y <= y0 && y0 <= p1.y)) {
							this.xMin = -d;
						} else {
							if (p1.y > p4.y) { // y0>P1.y direction
								if (y0 > p1.y)
									xMin = d;
								else
									xMin = -d;
							} else { // y0<p1.y direction
								if (y0 < p1.y)
									xMin = d;
								else
									xMin = -d;
							}
						}
					} else { // the line is x-line
						// Example: p1.x 100, p4.x 500; x0 300 is between them and gives -d, x0 50
						// lies beyond p1 away from p4 and gives +d, and x0 600 lies beyond p4 and
						// gives -d.
						if ((p1.x <= x0 && x0 <= p4.x) || (p4.x <= x0 && x0 <= p1.x)) {
							xMin = -d;
						} else {
							if (p1.x > p4.x) { // x0>P1.x direction
								if (x0 > p1.x)
									xMin = d;
								else
									xMin = -d;
							} else { // x0<p1.x direction
								if (x0 < p1.x)
									xMin = d;
								else
									xMin = -d;
							}
						}
					}
				}
			}

			/**
			 * Writes a header line of nx, nz, gridSize, xMin, zMin and the unit code separated by
			 * two spaces, then each depth row of data in fixed 13-character fields, six per line,
			 * so a row of 41 values takes seven lines with five on the last.
			 */
			private void saveGridModel() {
				if (statusBar != null)
					statusBar.setText("Wait, Saving Data ...");
				StringBuffer buffer = new StringBuffer();
				try {
					FileOutputStream stream = new FileOutputStream(outModelName);
					PrintWriter writer = new PrintWriter(stream);

					writer.println(this.nx + "  " + this.nz + "  " + gridSize
							+ "  " + xMin + "  " + zMin + "  " + iunit);

					int iz, ix, k, col;
					float v;
					for (iz = 0; iz < this.nz; iz++) {
						if (statusBar != null)
							statusBar.setProgressValue((float) (iz + 1)
									/ (float) this.nz);
						k = 0;

						buffer.delete(0, buffer.length());
						for (ix = 0; ix < this.nx; ix++) {
							v = data[iz][ix];
							// Value k on a line starts at offset 13k + 1 and is followed by
							// padding to 13(k + 1) plus one space: 1500.0 gives a leading space
							// and six digits, padded to 13 characters, then a space, 14 in all, so
							// the next value starts at 14. A value longer than 12 characters
							// pushes the following fields right.
							col = 13 * k + 1;
							addString(buffer, col, v);
							col = 13 * (k + 1);
							addString(buffer, col, " ");
							k++;
							if (k == 6) {
								writer.println(buffer.toString());
								k = 0;
								buffer.delete(0, buffer.length());
							}
						}
						// Writes a partial last line so one depth row never runs into the next.
						if (k != 0)
							writer.println(buffer.toString());
					}
					buffer = null;
					writer.flush();
					writer.close();
					// PrintWriter does not throw on write failures, so checkError turns a failed
					// write into the error dialog.
					if (writer.checkError())
						throw new IOException("Unable to write " + outModelName);
					stream.close();
					JOptionPane.showMessageDialog(frame,
							"Create Grid Modle Finished\n", "Info",
							JOptionPane.INFORMATION_MESSAGE);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(frame,
							"Error: To Create Grid Modle \n" + e.toString(),
							"Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}

			/**
			 * Pads with spaces until the buffer reaches offset, then appends; if the buffer is
			 * already at or past offset, nothing is padded.
			 */
			private void addString(StringBuffer buffer, int offset, String s) {
				int size = offset - buffer.length();
				for (int j = 0; j < size; j++) {
					buffer.append(" ");
				}
				buffer.append(s);
			}

			private void addString(StringBuffer buffer, int offset, int i) {
				int size = offset - buffer.length();
				for (int j = 0; j < size; j++) {
					buffer.append(" ");
				}
				buffer.append(i);
			}

			private void addString(StringBuffer buffer, int offset, float f) {
				int size = offset - buffer.length();
				for (int j = 0; j < size; j++) {
					buffer.append(" ");
				}
				buffer.append(f);
			}

			private void addString(StringBuffer buffer, int offset) {
				int size = offset - buffer.length();
				for (int j = 0; j < size; j++) {
					buffer.append(" ");
				}
			}
		}
	}
}
