/*
 * A non-modal Swing dialog that imports one line of points from a whitespace-delimited ASCII file
 * into a velocity model. The user picks a 2D or 3D line, the file, a header line count and 1-based
 * column indices. Apply runs getParameters, then loadProjectLine (3D only, which builds a
 * LineTraverse from a second file), then buildLayer. buildLayer reads the points, maps 3D x/y to a
 * position along the traverse, keeps only points with rising x, optionally converts time to depth,
 * rejects near-copies of existing lines and passes the points to the single registered Listener.
 * Failures are thrown as bare exceptions, and ok() shows the message last stored in the shared err
 * field.
 */
package com.torvatec.velmod;

import com.torvatec.geom.build.LineTraverse;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.TomoFileDialog;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class ImportAsciiLayerDialog extends JDialog
{
	/**
	 * Supplies displayType, which decides whether the conversion checkbox is added, and doc, which
	 * does the time-to-depth conversion.
	 */
	private VelmodView view;
	private String fileName, fileName2;
	/**
	 * Filled by getParameters; columns are 1-based, and yCol is set to 0 for 2D lines so it never
	 * matches a column index in buildLayer.
	 */
	private int headLine, xCol, yCol, zCol;
	/**
	 * type is 2 or 3 for the line kind; type2 is 0 when conversion is requested and 1 otherwise.
	 */
	private int type, type2;
	private JRadioButton line2dRBtn, line3dRBtn;
	/**
	 * label1 is the Y-column label and label2 the traverse-file label; both are greyed out
	 * together with the 3D-only inputs.
	 */
	private JLabel label1, label2;
	private JTextField asciiFileFile;
	private JTextField asciiFileFile2;
	private JButton asciiFileBtn, asciiFileBtn2;
	private JTextField lineTextField; //Number of Header Lines
	private JTextField xColTextField; //X Column
	private JTextField yColTextField; //Y Column
	private JTextField zColTextField; //Z Column
	private JCheckBox convertBox;
	private StatusBar statusBar;
	private JButton okButton;
	/**
	 * Each check assigns err before it may throw, so the message ok() shows is the one set just
	 * before the failing step, including parse errors raised by getIntValue.
	 */
	private String err;

	private Listener listener;

	/**
	 * Only one listener is held; a later call replaces the earlier one, and with none set the
	 * imported points go nowhere.
	 */
	public void AddListener(Listener l)
	{
		listener = l;
	}

	/**
	 * The caller's list, kept by reference, against which new points are checked for duplicates.
	 */
	private ArrayList<Line> lineSet;
	/**
	 * Built by loadProjectLine and read by buildLayer for 3D lines, so it must be loaded first in
	 * each Apply.
	 */
	private LineTraverse lineTraverse;

	public ImportAsciiLayerDialog(Frame f, VelmodView v, ArrayList<Line> ls)
	{
		super(f, false);
		setTitle("Import File");
		setResizable(false);
		view = v;
		lineSet = ls;
		init();
		// Runs after init so the 3D-only controls start disabled, because the 2D button is
		// preselected.
		setLineTraverseEnable();
	}

	/**
	 * Lays out a one-column GridBagLayout in which the counter i gives each block its own row.
	 */
	private void init()
	{
		Container c = getContentPane();

		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		c.setLayout(gb);

		ActionListener l = null;

		int i = 0;

		JPanel p = new JPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEFT));
		gbc.gridx = 0;
		gbc.gridy = i++;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(10, 0, 0, 10);
		gb.setConstraints(p, gbc);
		c.add(p);

		line2dRBtn = new JRadioButton("2D Line", true);
		line3dRBtn = new JRadioButton("3D Line");
		p.add(line2dRBtn);
		p.add(line3dRBtn);
		ButtonGroup rg = new ButtonGroup();
		rg.add(line2dRBtn);
		rg.add(line3dRBtn);

		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setLineTraverseEnable();
			}
		};
		line2dRBtn.addActionListener(l);
		line3dRBtn.addActionListener(l);

		convertBox = new JCheckBox("Convert Line from Time to Depth");
		gbc.gridx = 0;
		gbc.gridy = i++;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 5, 0, 10);
		gb.setConstraints(convertBox, gbc);
		// the conversion option is only offered in time display
		if(view.displayType == view.INTVELOCITY)
			c.add(convertBox);

		JLabel label = new JLabel("Input ASCII Line File:");
		gbc.gridx = 0;
		gbc.gridy = i++;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(10, 10, 0, 10);
		gb.setConstraints(label, gbc);
		c.add(label);

		asciiFileFile = new JTextField(20);
		asciiFileBtn = new JButton("Browse");
		JPanel fp = new JPanel();
		fp.setLayout(new FlowLayout(FlowLayout.LEFT));
		fp.add(asciiFileFile);
		fp.add(asciiFileBtn);
		gbc.gridx = 0;
		gbc.gridy = i++;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 0, 0, 0);
		gb.setConstraints(fp, gbc);
		c.add(fp);

		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				getAsciiFile();
			}
		};
		asciiFileBtn.addActionListener(l);

		TextInputPanel tip = new TextInputPanel("Num of Header Lines: ", 8, 130);
		gbc.gridx = 0;
		gbc.gridy = i++;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(10, 10, 0, 10);
		gb.setConstraints(tip, gbc);
		c.add(tip);
		lineTextField = tip.getTextField();

		/*Coordinate Column Index in the File*/
		Font f = new Font("Times", Font.BOLD, 12);
		p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		p.setBorder(new TitledBorder(new EtchedBorder(), "Coordinate Column Index in the File", TitledBorder.LEFT, TitledBorder.TOP, f, Color.darkGray));
		gbc.gridx = 0;
		gbc.gridy = i++;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(10, 10, 0, 0);
		gb.setConstraints(p, gbc);
		c.add(p);

		tip = new TextInputPanel("X Column : ", 8, 120);
		p.add(tip);
		xColTextField = tip.getTextField();
		tip = new TextInputPanel("Y Column : ", 8, 120);
		p.add(tip);
		label1 = tip.getTextLabel();
		yColTextField = tip.getTextField();
		tip = new TextInputPanel("Z Column : ", 8, 120);
		p.add(tip);
		zColTextField = tip.getTextField();

		label2 = new JLabel("Input Line-Traverse File:");
		gbc.gridx = 0;
		gbc.gridy = i++;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(10, 10, 0, 10);
		gb.setConstraints(label2, gbc);
		c.add(label2);

		asciiFileFile2 = new JTextField(20);
		asciiFileBtn2 = new JButton("Browse");
		fp = new JPanel();
		fp.setLayout(new FlowLayout(FlowLayout.LEFT));
		fp.add(asciiFileFile2);
		fp.add(asciiFileBtn2);
		gbc.gridx = 0;
		gbc.gridy = i++;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 0, 0, 0);
		gb.setConstraints(fp, gbc);
		c.add(fp);

		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				getAsciiFile2();
			}
		};
		asciiFileBtn2.addActionListener(l);

		okButton = new JButton("Apply");
		gbc.gridx = 0;
		// Apply uses row i without incrementing it, so Apply and Close share one row, pushed left
		// and right by the -75 and 75 insets.
		gbc.gridy = i;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(20, -75, 10, 0);
		gb.setConstraints(okButton, gbc);
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ok();
			}
		};
		okButton.addActionListener(l);
		c.add(okButton);

		JButton closeButton = new JButton("Close");
		gbc.gridx = 0;
		gbc.gridy = i++;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(20, 75, 10, 0);
		gb.setConstraints(closeButton, gbc);
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		};
		closeButton.addActionListener(l);
		c.add(closeButton);

		/*status*/
		statusBar = new StatusBar();
		gbc.gridx = 0;
		gbc.gridy = i++;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(0, 0, 0, 0);
		gb.setConstraints(statusBar, gbc);
		c.add(statusBar);
	}

	/**
	 * Enables the traverse file inputs and the Y column only for 3D lines and sets their text
	 * colour to match.
	 */
	private void setLineTraverseEnable()
	{
		boolean f = line3dRBtn.isSelected();
		asciiFileFile2.setEnabled(f);
		asciiFileBtn2.setEnabled(f);
		yColTextField.setEnabled(f);
		if (f)
		{
			label1.setForeground(Color.black);
			label2.setForeground(Color.black);
			asciiFileFile2.setForeground(Color.black);
			asciiFileBtn2.setForeground(Color.black);
			yColTextField.setForeground(Color.black);

		} else
		{
			label1.setForeground(Color.lightGray);
			label2.setForeground(Color.lightGray);
			asciiFileFile2.setForeground(Color.lightGray);
			asciiFileBtn2.setForeground(Color.lightGray);
			yColTextField.setForeground(Color.lightGray);
		}
	}

	/**
	 * The order is required: parameters first, then the traverse that buildLayer needs, then the
	 * import. Apply is disabled meanwhile and re-enabled in finally, also on early return.
	 */
	private void ok()
	{
		try
		{
			okButton.setEnabled(false);
			getParameters();
			// On failure loadProjectLine has already shown its own error, so this returns without
			// the err dialog.
			if (!loadProjectLine(fileName2))
				return;
			buildLayer();
			statusBar.setText(" ");
			statusBar.setProgressValue(0);

			JOptionPane.showMessageDialog(this, "Importing ASCII File has been completed", "Info",
			JOptionPane.INFORMATION_MESSAGE);

		} catch (Exception exception)
		{
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		} finally
		{
			okButton.setEnabled(true);
		}
	}

	private void close()
	{
		setVisible(false);
		dispose();
	}

	/**
	 * Only fills the text field; the name is read again when Apply is pressed.
	 */
	private void getAsciiFile()
	{
		TomoFileDialog fd = new TomoFileDialog(this, "Load ASCII File", FileDialog.LOAD, "*.txt;*.dat");
		String fname = fd.getFileName();
		if (fname != null) asciiFileFile.setText(fname);
	}

	private void getAsciiFile2()
	{
		TomoFileDialog fd = new TomoFileDialog(this, "Load Line-Traverse File", FileDialog.LOAD,
		"*_projectline.dat");
		String fname = fd.getFileName();
		if (fname != null) asciiFileFile2.setText(fname);
	}

	/**
	 * Reads and checks every input in turn, storing the results in fields that buildLayer and
	 * loadProjectLine use.
	 */
	private void getParameters() throws Exception
	{
		// 2: 2D line, 3: 3D line
		type = (line2dRBtn.isSelected()) ? 2 : 3;
		// 0: convert from time to depth, 1: no conversion
		type2 = (convertBox.isSelected()) ? 0 : 1;

		err = "Error: line file name is invalid  \n";
		fileName = asciiFileFile.getText();
		if ((fileName == null) || (fileName.trim().length() == 0)) throw new Exception();

		err = "Error: Num of Header Lines is invalid  \n";
		headLine = getIntValue(lineTextField);
		// Zero header lines is allowed, but every column index must be at least 1.
		if (headLine < 0) throw new Exception();
		err = "Error: xCol is invalid \n";
		xCol = getIntValue(xColTextField);
		if (xCol <= 0) throw new Exception();
		// The Y column and the traverse file are only read and checked for 3D lines.
		if (type == 3)
		{
			err = "Error: yCol is invalid \n";
			yCol = getIntValue(yColTextField);
			if (yCol <= 0) throw new Exception();
		} else yCol = 0;
		err = "Error: zCol is invalid \n";
		zCol = getIntValue(zColTextField);
		if (zCol <= 0) throw new Exception();

		if (type == 3)
		{
			err = "Error: line-traverse file name is invalid  \n";
			fileName2 = asciiFileFile2.getText();
			if ((fileName2 == null) || (fileName2.trim().length() == 0)) throw new Exception();
		}
	}

	private float getFloatValue(JTextField f) throws Exception
	{
		String s = f.getText();
		return Float.parseFloat(s);
	}

	/**
	 * A non-numeric or empty field throws NumberFormatException, which ok() reports with the
	 * current err.
	 */
	private int getIntValue(JTextField f) throws Exception
	{
		String s = f.getText();
		return Integer.parseInt(s);
	}

	/**
	 * The label and the field share grid cell 0,0; the field's left inset hgap places it that many
	 * pixels in, to the right of the label when hgap is wider than the label.
	 */
	private class TextInputPanel extends JPanel
	{
		private JLabel label;
		private JTextField inputText;

		public TextInputPanel(String name, int length) {
			this(name, length, 30);
		}

		public TextInputPanel(String name, int length, int hgap)
		{
			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			this.setLayout(gbl);
			label = new JLabel(name);
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weightx = 1;
			gbc.weighty = 1;
			gbc.fill = GridBagConstraints.NONE;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(0, 0, 0, 0);
			gbl.setConstraints(label, gbc);
			this.add(label);
			inputText = new JTextField(length);
			inputText.setMinimumSize(new Dimension(100, 30));
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weightx = 1;
			gbc.weighty = 1;
			gbc.fill = GridBagConstraints.NONE;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(0, hgap, 0, 10);
			gbl.setConstraints(inputText, gbc);
			this.add(inputText);
		}

		public JLabel getTextLabel() {
			return this.label;
		}

		public JTextField getTextField() {
			return this.inputText;
		}
	}

	/**
	 * Receives the accepted points, with x as the position along the line and y as the z value or
	 * depth.
	 */
	public static interface Listener
	{
		void addAsciiLayer(ArrayList points);
	}

	/**
	 * Reads the data lines, builds the point list, asks about dropped points, converts if
	 * requested and hands the list on unless it duplicates an existing line.
	 */
	private void buildLayer() throws Exception
	{
		err = "Error: read ASCII file\n";

		statusBar.setText("Loading layer data....");

		File f = new File(fileName);
		// Progress is characters read over file bytes; line terminators are not counted, so it
		// ends just under 1, e.g. 10 lines of 99 chars in a 1000-byte file end at 0.99.
		int sum = (int) f.length (), m = 0;
		ArrayList<Point> masterPoint = new ArrayList<Point>();

		BufferedReader reader = new BufferedReader(new FileReader(fileName));
		StringTokenizer tokenizer = null;
		String s = null, t = null;
		float x = 0.0f, y = 0.0f, z = 0.0f;
		boolean backward = false;
		int maxNumCol = Math.max(xCol, yCol);
		maxNumCol = Math.max(maxNumCol, zCol);
		try
		{

		// With fewer lines than headLine, readLine returns null and s.length() throws, which is
		// reported as a read error.
		for (int i = 0; i < headLine; i++)
		{
			s = reader.readLine();
			m += s.length();
		}
		while ((s = reader.readLine()) != null)
		{
			m += s.length();
			statusBar.setProgressValue( ((float) m) / sum);
			tokenizer = new StringTokenizer(s);
			// Lines with fewer tokens than the highest column are skipped, e.g. xCol 1 and zCol 3
			// need at least 3 tokens.
			if(tokenizer.countTokens()<maxNumCol)
				continue;
			// Only tokens up to maxNumCol are parsed; equal indices feed the same token to more
			// than one coordinate.
			for (int i = 1; i <= maxNumCol; i++)
			{
				t = tokenizer.nextToken();
				if (i == xCol)
					x = Float.parseFloat(t);
				if (i == yCol)
				{
					if (type == 3)
						y = Float.parseFloat(t);
				}
				if (i == zCol)
					z = Float.parseFloat(t);
			}
			if(type == 3)
			{
				// Replaces map x with the projected value read from xout, so all later tests use
				// the position along the traverse.
				lineTraverse.geom_to_line(x, y);
				x = lineTraverse.xout;
			}

			// A point is kept only if its x is strictly greater than the last kept x: 0, 10, 5,
			// 10, 20 keeps 0, 10, 20 and sets backward.
			if (masterPoint.size() > 0)
			{
				Point pt = masterPoint.get(masterPoint.size() - 1);
				if (x > pt.x)
					masterPoint.add(new Point(x, z));
				else
					backward = true;
			} else
				masterPoint.add(new Point(x, z));
		}
		} finally
		{
			reader.close();
		}

		statusBar.setProgressValue(0);
		statusBar.setText(" ");
		if (backward)
		{
			// Choosing Yes keeps the list with those points left out; any other answer aborts the
			// import.
			int reply = JOptionPane.showConfirmDialog(this, "Line data contains backward point, ignore it?", "Confirm", JOptionPane.YES_NO_OPTION);
			if (reply != JOptionPane.YES_OPTION)
			{
				err = "Importing ASCII File was stoped.\n";
				throw new Exception();
			}
		}

		if (type2 == 0)
			convertTimeToDepth(masterPoint);

		// A near-copy of an existing line is reported as a warning through the error dialog and is
		// not passed to the listener.
		if (! checkDuplicateMasterPoints(masterPoint))
		{
			if (listener != null)
				listener.addAsciiLayer(masterPoint);
		} else
		{
			err = "Warning: Line already exists.\n";
			throw new Exception();
		}


	}

	/**
	 * Only lines with lineType 1 and the same point count are compared; all pairs must lie within
	 * 0.1 in x and y, e.g. (0,100),(10,200) matches (0.05,100.08),(10,199.95).
	 */
	private boolean checkDuplicateMasterPoints(ArrayList<Point> masterPoint)
	{
		int np0 = masterPoint.size();
		Line line;
		int nlayer = lineSet.size();
		for (int i = 0; i < nlayer; i++)
		{
			line = lineSet.get(i);
			if (line.lineType == 1)
			{
				int np = line.getMasterPointCount();
				if (np == np0)
				{
					boolean ok = true;
					Point p1, p2;
					for (int j = 0; j < np; j++)
					{
						p1 = masterPoint.get(j);
						p2 = line.getMasterPoint(j);
						if (Math.abs(p1.x - p2.x) > 0.1f ||
							Math.abs(p1.y - p2.y) > 0.1f)
						{
							ok = false;
							break;
						}
					}
					if (ok)
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * Expects a point count on the first line and then that many lines of two floats. Blank or
	 * missing lines leave that row at 0,0. Returns true at once for 2D lines.
	 */
	private boolean loadProjectLine(String fileName)
	{
		if (type == 2)
			return true;

		statusBar.setText("Loading Line-Traverse data....");
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(fileName));
			try
			{
			// An empty file makes readLine return null, and the NullPointerException is caught
			// below like any other read error.
			String line = reader.readLine().trim();
			int np = Integer.parseInt(line);

			float[][] project = new float[np][2];
			StringTokenizer tokenizer = null;

			for (int i = 0; i < np; i++)
			{
				statusBar.setProgressValue( ( (float) i + 1) / np);
				line = reader.readLine();
				if (line == null || line.trim().length() == 0)
					continue;
				tokenizer = new StringTokenizer(line);
				project[i][0] = Float.parseFloat(tokenizer.nextToken());
				project[i][1] = Float.parseFloat(tokenizer.nextToken());
			}
			lineTraverse = new LineTraverse(project);
			} finally
			{
				reader.close();
			}
		} catch (Exception e)
		{
			// Handles every error here with its own dialog and returns false, so the err field is
			// never used for this step.
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Error to read Line Traverse file.\n" +
										  e.getMessage(), "Error",
										  JOptionPane.ERROR_MESSAGE);
			return false;
		}

		statusBar.setProgressValue(0);
		statusBar.setText(" ");

		return true;
	}

	/**
	 * Changes the points in place, replacing each y, read as time at that x, with the depth from
	 * the model; setAirVelocityPlus is called once before the lookups.
	 */
	private void convertTimeToDepth(ArrayList<Point> points)
	{
		view.doc.setAirVelocityPlus();
		int m = points.size();
		float depth;
		Point pt;
		for (int i = 0; i < m; i++)
		{
			pt = points.get(i);
			depth = view.doc.getDepthFromTime(pt.x, pt.y);
			pt.y = depth;
		}
	}
}
