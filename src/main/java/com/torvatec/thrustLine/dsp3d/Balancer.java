/*
 * Builds and shows, as soon as it is constructed, a dialog that edits the display settings held in
 * an NMLZP model: an amplitude scale, a normalization mode, an AGC sample count and a velocity
 * model display mode. Every control is wired to the single listener _al. It writes the change into
 * the model and then forwards an ActionEvent with the command "balance" to the listener given to
 * the constructor. Invalid numeric input shows a message, leaves the model untouched and sends
 * nothing.
 */
package com.torvatec.thrustLine.dsp3d;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class Balancer {
	private JTextField _scaleField = null;
	private JTextField _agcT = null;
	private NMLZP _model = null;
	private ActionListener _listener = null;
	private String _command = "balance";
	private JDialog _editor = null;

	public Balancer(ActionListener aln, NMLZP n, Container v) {

		_model = n;
		_listener = aln;

		// createEditor registers _al on each control; _al is a field initializer, so it is already
		// set when the constructor runs this call.
		createEditor(JOptionPane.getFrameForComponent(v));
	}

	public void createEditor(Frame f) {

		_editor = new JDialog(f);
		_editor.setTitle("Velocity / Trace Display");
		Container bp = _editor.getContentPane();
		bp.setLayout(new BorderLayout());

		JLabel spmain = new JLabel("    ");
		bp.add(spmain, BorderLayout.NORTH);
		JPanel okPanle = new JPanel();
		okPanle.setLayout(new FlowLayout());
		bp.add(okPanle, BorderLayout.SOUTH);

		JPanel tr = null;
		Dimension fd = new Dimension(50, 20);

		// ///////////////Main Panel //////////////////
		JPanel mainp = new JPanel();
		mainp.setLayout(new BoxLayout(mainp, BoxLayout.Y_AXIS));

		// ///////////////Contrast Panel ///////////////////
		tr = new JPanel();
		tr.setLayout(new BoxLayout(tr, BoxLayout.X_AXIS));
		tr.add(new JLabel("Amplitude Scale:"));
		// Shows the current contrast truncated to two decimals, e.g. 1.237 becomes 123.7, then
		// 123, then 1.23.
		this._scaleField = new JTextField("" + ((int) (_model.getContrast() * 100)) / 100f);
		this._scaleField.setMaximumSize(fd);
		this._scaleField.setMinimumSize(fd);
		this._scaleField.setActionCommand("amplitude");
		this._scaleField.addActionListener(_al);
		tr.add(this._scaleField);
		JButton less = new JButton("-<");
		less.setActionCommand("-<");
		less.addActionListener(_al);
		tr.add(less);
		JButton cp = new JButton(">+");
		cp.setActionCommand(">+");
		cp.addActionListener(_al);
		tr.add(cp);
		mainp.add(tr);

		// ////////////// Normalization Panel
		// //////////////////////////
		JPanel nmlz = new JPanel();
		nmlz.setLayout(new GridLayout(6, 1));
		nmlz.setBorder(new TitledBorder(new EtchedBorder(), "Normalization"));
		mainp.add(nmlz);

		ButtonGroup m = new ButtonGroup();// normalization methods group

		// Trace RMS
		JRadioButton rb = new JRadioButton("Trace RMS", _model.getTP() == 0);
		rb.setActionCommand("trms");
		rb.addActionListener(_al);
		nmlz.add(rb);
		m.add(rb);

		// RMS
		rb = new JRadioButton("RMS", _model.getTP() == 1);
		rb.setActionCommand("rms");
		rb.addActionListener(_al);
		nmlz.add(rb);
		m.add(rb);

		// Trace Max
		rb = new JRadioButton("Trace Max/Min", _model.getTP() == 2);
		rb.setActionCommand("tmax");
		rb.addActionListener(_al);
		nmlz.add(rb);
		m.add(rb);

		// Max
		rb = new JRadioButton("Max/Min", _model.getTP() == 3);
		rb.setActionCommand("max");
		rb.addActionListener(_al);
		nmlz.add(rb);
		m.add(rb);

		// Trace average
		rb = new JRadioButton("Trace Average", _model.getTP() == 4);
		rb.setActionCommand("tav");
		rb.addActionListener(_al);
		nmlz.add(rb);
		m.add(rb);

		// average
		rb = new JRadioButton("Average", _model.getTP() == 5);
		rb.setActionCommand("av");
		rb.addActionListener(_al);
		nmlz.add(rb);
		m.add(rb);

		// AGC
		JPanel pn = new JPanel();
		pn.setLayout(new GridLayout(1, 4, 5, 0));

		rb = new JRadioButton("AGC", _model.getTP() == 6);
		rb.setActionCommand("agc");
		rb.addActionListener(_al);
		pn.add(rb);

		pn.add(new JLabel("# Samples:"));
		this._agcT = new JTextField();
		this._agcT.setMaximumSize(fd);
		this._agcT.setMinimumSize(fd);

		// The count field is editable and filled only when AGC is the current mode; otherwise it
		// starts empty.
		this._agcT.setEditable(_model.getTP() == 6);
		if (_agcT.isEditable()) {
			this._agcT.setText("" + _model.getAGCN());
		}
		this._agcT.setActionCommand("agct");
		this._agcT.addActionListener(_al);
		pn.add(_agcT);
		pn.add(Box.createRigidArea(fd));
		mainp.add(pn);
		// The AGC button joins the same group, so it is exclusive with the normalization and
		// velocity buttons.
		m.add(rb);
		// separation line
		JSeparator sep = new JSeparator(JSeparator.HORIZONTAL);
		mainp.add(sep);

		// velocity model display
		rb = new JRadioButton("Velocity Model Display", _model.getTP() == 8);
		rb.setActionCommand("vl");
		rb.addActionListener(_al);
		JRadioButton vmButton = rb;
		rb.setAlignmentX(Component.LEFT_ALIGNMENT);
		pn = new JPanel();
		pn.setLayout(new GridLayout(1, 4, 5, 0));
		pn.add(rb);
		mainp.add(pn);
		m.add(rb);
		bp.add(mainp, BorderLayout.CENTER);

		JButton btn = new JButton("Ok");
		btn.setActionCommand("Ok");
		okPanle.add(btn);
		btn.addActionListener(_al);

		// Closing the window disposes the dialog and drops the reference; the Ok button only
		// disposes it.
		_editor.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent ev) {
				_editor.dispose();

				_editor = null;
			}

		});
		// pack and display
		_editor.pack();
		_editor.setLocation(new Point(600, 0));
		_editor.setVisible(true);
	}

	// /action listener
	private ActionListener _al = new ActionListener() {
		public void actionPerformed(ActionEvent ev) {
			String acmd = ev.getActionCommand();
			if (acmd.equals("amplitude")) {
				String text = _scaleField.getText();
				if (isFloat(text) == false) {
					JOptionPane.showMessageDialog(null, "Invalid Input",
							"Info", JOptionPane.INFORMATION_MESSAGE);
					return;
				}

				float k = Float.parseFloat(_scaleField.getText());
				_model.setContrast(k);

				// The event source here is this anonymous listener, whereas selectMode passes the
				// Balancer itself.
				_listener.actionPerformed(new ActionEvent(this, 0,
						_command));
			} else if (acmd.equals("-<")) {
				float k = _model.getContrast();
				// The step shrinks with the scale: 0.2 up to 2, 0.4 below 4, and 1 above. For
				// example, 3.0 becomes 2.6, and 0.1 becomes -0.1, which the check below turns into
				// 0.02.
				if (k <= 2) {
					k -= 0.2f;
				} else if (k < 4) {
					k -= 0.4f;
				} else {
					k -= 1f;
				}
				if (k <= 0)
					k = 0.02f;
				_scaleField.setText(""
						+ ((int) ((k) * 100) / 100f));
				_model.setContrast(k);

				_listener.actionPerformed(new ActionEvent(this, 0,
						_command));

			} else if (acmd.equals(">+")) {
				float k = _model.getContrast();
				// Tests k < 2 where the decrease tests k <= 2, so at exactly 2 an increase adds
				// 0.4 while a decrease subtracts 0.2; there is no upper limit.
				if (k < 2) {
					k += 0.2f;
				} else if (k < 4) {
					k += 0.4f;
				} else {
					k += 1f;
				}

				_scaleField.setText(""
						+ ((int) ((k) * 100) / 100f));
				_model.setContrast(k);
				_listener.actionPerformed(new ActionEvent(this, 0,
						_command));
			} else if (acmd.equals("trms")) {
				selectMode(0);
			} else if (acmd.equals("rms")) {
				selectMode(1);
			} else if (acmd.equals("tmax")) {
				selectMode(2);
			} else if (acmd.equals("max")) {
				selectMode(3);
			} else if (acmd.equals("tav")) {
				selectMode(4);
			} else if (acmd.equals("av")) {
				selectMode(5);
			} else if (acmd.equals("agc")) {
				selectMode(6);
			} else if (acmd.equals("agct")) {
				selectMode(7);
			} else if (acmd.equals("vl")) {
				selectMode(8);
			} else if (acmd.equals("Ok")) {
				_editor.dispose();
			}

		};
	};

	// 6 enables AGC, 7 applies the AGC sample count, others set the display mode.
	private void selectMode(int tp) {

		if (tp == 6) {
			_agcT.setEditable(true);
			this._agcT.setText("" + _model.getAGCN());
		}
		// Any mode other than AGC locks the count field; 7 leaves it editable because that action
		// comes from the field itself.
		if (tp != 6 && tp != 7) {
			_agcT.setEditable(false);
		}

		// Applying a count changes only AGCN, not TP, so the mode stays AGC. A non-integer shows a
		// message and returns before the listener is notified.
		if (tp == 7) {
			if (!isInteger(this._agcT.getText())) {
				JOptionPane.showMessageDialog(null, "Invalid Input",
						"Info", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// Trimmed before parsing, matching the check in isInteger, so " 25 " is accepted as
			// 25.
			this._model.setAGCN(Integer.parseInt(this._agcT.getText().trim()));
		} else
			this._model.setTP(tp);

		_listener.actionPerformed(new ActionEvent(this, 0, _command));

	}

	/**
	 * True only for non-null text that parses as a float after trimming; empty or blank text gives
	 * false.
	 */
	private boolean isFloat(String sval) {
		if (sval == null) {
			return false;
		}
		if (sval.trim().equals("")) {
			return false;
		}
		try {
			Float.parseFloat(sval.trim());
		} catch (Exception ex) {
			return false;
		}

		return true;
	}

	/**
	 * Same checks as isFloat but uses Integer.parseInt, so "2.5" or a value beyond int range is
	 * rejected.
	 */
	private boolean isInteger(String sval) {
		if (sval == null) {
			return false;
		}
		if (sval.trim().equals("")) {
			return false;
		}
		try {
			Integer.parseInt(sval.trim());
		} catch (Exception ex) {
			return false;
		}

		return true;

	}
}
