/*
 * Shows a dialog for picking an input .mdl grid file, an output .2xyzv file and two map points,
 * then converts the grid into text rows of x, y, z and value laid out along the line from the
 * first point toward the second. setVisible builds the dialog lazily through createEditor, and the
 * Browse buttons fill the path fields and update the shared _path. Ok hides the dialog and starts
 * a thread that runs rnb, which checks the inputs and calls writeout to parse the grid and then
 * writeAgan to write the rows. An optional progress bar, set through setProgressBar, tracks these
 * stages.
 */
package com.torvatec.gui.util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.nio.CharBuffer;
import java.util.Arrays;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

public class MdltoxyzConverter {

	private Container _cont = null;
	private JTextField _segyDir = null;
	private JTextField _mdlbDir = null;
	private JTextField _x0 = null, _y0 = null, _xn = null, _yn = null;
	private JDialog _editor = null;
	/**
	 * Seeds the input field and the start folder of both choosers; each chooser overwrites it with
	 * the chosen file.
	 */
	private String _path = null;
	/**
	 * Optional; every update is guarded by a null check, so conversion runs the same without a
	 * bar.
	 */
	private JProgressBar _pb = null;

	public MdltoxyzConverter(Container cont, String path) {
		_cont = cont;
		_path = path;
	}

	/**
	 * Hiding also disposes the dialog and drops it, so the next show rebuilds it with fresh fields
	 * and the current _path.
	 */
	public void setVisible(boolean set) {
		if (_editor == null && set == false)
			return;
		if (_editor == null)
			_editor = createEditor(_cont);

		_editor.setVisible(set);
		if (set == false) {
			_editor.dispose();
			_editor = null;
		}
	}

	public void setProgressBar(JProgressBar pb) {
		_pb = pb;
	}

	/**
	 * The container must be a Dialog or a Frame; anything else fails the cast to Frame.
	 */
	protected JDialog createEditor(Container cont) {
		if (cont instanceof java.awt.Dialog)
			_editor = new JDialog((java.awt.Dialog) cont);
		else
			_editor = new JDialog((Frame) cont);

		_editor.setTitle("mdl to 2xyzv file convertion");
		Container top = _editor.getContentPane();
		top.setLayout(new BorderLayout());

		JPanel contp = new JPanel();
		top.add(contp);

		contp.setLayout(new BoxLayout(contp, BoxLayout.Y_AXIS));
		contp.setBorder(new TitledBorder(new EtchedBorder(), ""));

		JButton bt = new JButton("Browse");
		bt.setActionCommand("mdlbf");
		bt.addActionListener(_al);
		JPanel jp = new JPanel();
		_mdlbDir = new JTextField(20);
		_mdlbDir.setText(_path);
		jp.setLayout(new GridLayout(1, 1));
		jp.add(new JLabel("      Input .mdl File:", SwingConstants.LEFT));
		contp.add(jp);
		jp = new JPanel();
		jp.add(_mdlbDir);
		jp.add(bt);
		contp.add(jp);
		contp.add(avartar());

		bt = new JButton("Browse");
		bt.setActionCommand("segyf");
		bt.addActionListener(_al);
		jp = new JPanel();
		_segyDir = new JTextField(20);
		String path = _path;
		if (_path != null && !new File(_path).isDirectory()) {
			path = new File(_path).getParent();
		}
		jp.setLayout(new GridLayout(1, 1));
		jp.add(new JLabel("     Output .2xyzv File:", SwingConstants.LEFT));
		contp.add(jp);
		jp = new JPanel();
		jp.add(_segyDir);
		jp.add(bt);
		contp.add(jp);

		JPanel okPanle = new JPanel();
		bt = new JButton("Ok");
		bt.setActionCommand("ok");
		okPanle.add(bt);
		bt.addActionListener(_al);

		bt = new JButton("Close");
		bt.setActionCommand("c");
		okPanle.add(bt);
		bt.addActionListener(_al);

		top.add(okPanle, BorderLayout.SOUTH);

		_editor.addWindowListener(new WindowAdapter() {

			public void windowClosing(WindowEvent e) {
				_editor.dispose();
				_editor = null;
			}

		});

		_editor.setSize(300, 300);
		_editor.setLocation(new Point(600, 0));

		return _editor;
	}

	/**
	 * The point fields created here are read by rnb when Ok is pressed, and they are replaced each
	 * time the dialog is rebuilt.
	 */
	private JPanel avartar() {
		JPanel pn = new JPanel();
		pn.setLayout(new GridLayout(3, 3, 50, 10));
		pn.add(new JLabel(""));
		pn.add(new JLabel("X"));
		pn.add(new JLabel("Y"));

		_x0 = new JTextField("0");
		_y0 = new JTextField("0");
		pn.add(new JLabel("Start Point:", SwingConstants.CENTER));
		pn.add(_x0);
		pn.add(_y0);

		_xn = new JTextField("1000");
		_yn = new JTextField("1000");
		pn.add(new JLabel("Last Point:", SwingConstants.CENTER));
		pn.add(_xn);
		pn.add(_yn);
		return pn;
	}

	private ActionListener _al = new ActionListener() {

		public void actionPerformed(ActionEvent e) {
			String com1 = e.getActionCommand();
			if (com1.equals("ok")) {
				// Ok hides the dialog without disposing it, and the conversion runs on its own
				// thread so file work does not hold up the event thread.
				_editor.setVisible(false);
				Thread thr = new Thread(rnb);
				thr.start();
			} else if (com1.equals("c")) {
				MdltoxyzConverter.this._editor.setVisible(false);
				MdltoxyzConverter.this._editor.dispose();
				MdltoxyzConverter.this._editor = null;
			} else if (com1.equals("segyf")) {
				// A cancelled chooser returns null, which empties the field.
				_segyDir.setText(seachSegy());
			} else if (com1.equals("mdlbf")) {
				_mdlbDir.setText(seachMdlb());
			}
		}

	};

	private Runnable rnb = new Runnable() {

		public void run() {
			File in = new File(_mdlbDir.getText());
			if (!in.exists()) {
				JOptionPane.showMessageDialog(_cont, "The mdl file not exist",
						"Info", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			File out = new File(_segyDir.getText());
			float x0, y0, xn, yn;
			try {
				x0 = Float.parseFloat(_x0.getText());
				y0 = Float.parseFloat(_y0.getText());
				xn = Float.parseFloat(_xn.getText());
				yn = Float.parseFloat(_yn.getText());
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(_cont, "Invalid point coordinate",
						"Info", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// Equal points would make the distance computed in writeout zero, and the direction
			// steps would then divide by zero.
			if (x0 == xn && y0 == yn) {
				JOptionPane.showMessageDialog(_cont,
						"Start point and last point must differ", "Info",
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			writeout(in, x0, y0, xn, yn, out);

		}
	};

	/**
	 * Expects a first line of at least six space-separated fields (nx, nz, dx, dz, z0, ncomp),
	 * then nx*nz values spread over any number of lines, read in order with x varying fastest, so
	 * value (i, j) sits at j*nx+i. A file that ends early gives a null line, and a line running
	 * past nx*nz overflows the array; both end in the catch and an error dialog.
	 */
	private void writeout(File in, float xs, float ys, float xe, float ye,
			File out) {
		if (_pb != null) {
			_pb.setMinimum(0);
			_pb.setMaximum(100);
			_pb.setValue(0);
		}
		LineNumberReader rd = null;
		try {
			rd = new LineNumberReader(new FileReader(in));
			String line = rd.readLine().trim();
			String[] al = line.split(" +");
			int nx = Integer.parseInt(al[0]);
			int nz = Integer.parseInt(al[1]);
			float dx = Float.parseFloat(al[2]);
			float dz = Float.parseFloat(al[3]);
			float z0 = Float.parseFloat(al[4]);
			int ncomp = Integer.parseInt(al[5]);
			float[] v = new float[nx * nz];
			int numdata = nx * nz;
			int i = 0;
			int cont = 0;
			while (cont != numdata) {
				// Fires only when a line ends exactly at the halfway count, e.g. 100 values at 10
				// per line reach 50 at a line start.
				if (_pb != null && cont == numdata / 2)
					_pb.setValue(10);
				line = rd.readLine().trim();
				al = line.split("\\s+");
				for (i = 0; i < al.length; i++)
					v[cont++] = Float.parseFloat(al[i]);

			}
			if (_pb != null)
				_pb.setValue(20);
			// Only the direction toward the end point matters: each column step is dx along the
			// unit vector. For (0,0) to (1000,1000) with dx = 10, d ≈ 1414.21 and both steps are ≈
			// 7.071, so column i lies at (7.071i, 7.071i) whatever nx is.
			double d = Point2D.distance(xs, ys, xe, ye);
			writeAgan(xs, ys, z0, dx * (xe - xs) / d, dx * (ye - ys) / d, dz,
					nx, nz, v, out);
			rd.close();
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(_cont, "Conversion failed: " + e,
					"Error", JOptionPane.ERROR_MESSAGE);
		} finally {
			if (rd != null) {
				try {
					rd.close();
				} catch (IOException e) {
				}
			}
		}

	}

	/**
	 * Writes nx*nz rows, all depths of column i before column i+1, each an 80-character line with
	 * the decimal points of x, y, z and value at character positions 10, 25, 40 and 55.
	 */
	private void writeAgan(float x0, float y0, float z0, double dx, double dy,
			float dz, int nx, int nz, float[] v, File f) {
		try {
			PrintWriter pr = new PrintWriter(new FileWriter(f));
			char b[] = new char[80];
			CharBuffer bf = CharBuffer.wrap(b);
			Arrays.fill(b, ' ');
			for (int i = 0; i < nx; i++) {
				for (int j = 0; j < nz; j++) {

					// Casting to int truncates toward zero at two decimals: 7.0718 becomes 707 and
					// then 7.07, and -1.239 becomes -1.23.
					String x = (((int) ((x0 + dx * i) * 100)) / 100f) + "";
					String y = (((int) ((y0 + dy * i) * 100)) / 100f) + "";
					String z = (((int) ((z0 + (dz * j)) * 100)) / 100f) + "";
					String vl = v[j * nx + i] + "";
					// align each value on its decimal point in fixed columns
					int id = x.lastIndexOf('.');
					// Starting at 10 minus the dot index puts the dot at position 10; for "7.07"
					// the dot index is 1, so writing starts at 9. A string with more than ten
					// characters before its dot gives a negative position, which throws and is
					// reported by the catch.
					bf.position(10 - id);
					bf.put(x);
					id = y.lastIndexOf('.');
					bf.position(25 - id);
					bf.put(y);
					id = z.lastIndexOf('.');

					bf.position(40 - id);
					bf.put(z);
					id = vl.lastIndexOf('.');
					bf.position(55 - id);
					bf.put(vl);
					pr.println(new String(b));
					// Resetting the position and blanking the array keeps shorter strings on the
					// next row from leaving old characters behind.
					bf.clear();
					Arrays.fill(b, ' ');
				}
				// Because nx/5 ≤ nx/4 ≤ nx/3 ≤ nx/2, the bar climbs in order; for nx = 1 all four
				// fire at i = 0, leaving it at 80.
				if (_pb != null && i == nx / 5)
					_pb.setValue(40);
				if (_pb != null && i == nx / 4)
					_pb.setValue(60);
				if (_pb != null && i == nx / 3)
					_pb.setValue(70);
				if (_pb != null && i == nx / 2)
					_pb.setValue(80);
			}

			// PrintWriter reports write failures only through checkError, so it is checked after
			// close to turn a failed write into an error dialog.
			pr.close();
			if (pr.checkError())
				throw new IOException("Could not write " + f);
		} catch (Exception e) {
			e.printStackTrace();
			if (_pb != null)
				_pb.setValue(0);
			JOptionPane.showMessageDialog(_cont, "Conversion failed: " + e,
					"Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The bar is reset to 0 on both success and failure.
		if (_pb != null)
			_pb.setValue(0);

		JOptionPane.showMessageDialog(_cont, "Conversion finished!", "Info",
				JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Opens at the folder of _path, since JFileChooser uses a file's parent folder when given a
	 * file. Returns null on cancel; otherwise it stores the choice in _path and appends .2xyzv
	 * when the name lacks it, a case-sensitive check unlike the filter.
	 */
	private String seachSegy() {
		JFileChooser fc = null;
		if (_path != null)
			fc = new JFileChooser(_path);
		else
			fc = new JFileChooser("./");
		fc.setMultiSelectionEnabled(false);
		fc.setFileFilter(new FileFilter() {

			public boolean accept(File f) {
				if (f.isDirectory())
					return true;
				String segy = f.getName().toLowerCase();
				if (segy.endsWith(".2xyzv"))
					return true;
				else
					return false;
			}

			public String getDescription() {

				return ".2xyzv";
			}

		});
		fc.setDialogTitle("Find .2xyzv File");
		if (fc.showOpenDialog(_cont) != JFileChooser.APPROVE_OPTION)
			return null;

		File file = fc.getSelectedFile();
		_path = file.getAbsolutePath();
		if (!_path.endsWith(".2xyzv"))
			_path = _path + ".2xyzv";
		return _path;

	}

	/**
	 * Same chooser pattern as seachSegy but filtered on .mdl and with the chosen name kept
	 * unchanged; it also updates _path, so both choosers then start from this file's folder.
	 */
	private String seachMdlb() {
		JFileChooser fc = null;
		if (_path != null)
			fc = new JFileChooser(_path);
		else
			fc = new JFileChooser("./");
		fc.setMultiSelectionEnabled(false);
		fc.setFileFilter(new FileFilter() {

			public boolean accept(File f) {
				if (f.isDirectory())
					return true;
				String segy = f.getName().toLowerCase();
				if (segy.endsWith(".mdl"))
					return true;
				else
					return false;
			}

			public String getDescription() {

				return "mdl";
			}

		});
		fc.setDialogTitle("Find .mdl File");
		if (fc.showOpenDialog(_cont) != JFileChooser.APPROVE_OPTION)
			return null;

		File file = fc.getSelectedFile();
		_path = file.getAbsolutePath();

		return _path;

	}

}
