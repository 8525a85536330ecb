/*
 * Keeps, as strings in a map, where to read coordinates, scalers and a reverse-elevation flag from
 * SEGY trace headers, and lets the user edit these settings in a dialog tied to one file. The map
 * starts with defaults. setVisible builds the dialog lazily from the map's current values, and
 * getHeaderString copies the dialog's fields back into the map and encodes it as one string.
 * Buttons route through actionPerformed: Ok and Cancel close the dialog, and Ok and the two
 * header-viewer buttons notify the listener given to the constructor with "load" or the button's
 * own command.
 */
package com.torvatec.powerpick.viewer3D.geot;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class GeotSEGYHeaderMap implements ActionListener {
	private File _file = null;
	private JDialog _editor = null;

	/**
	 * The listener lder receives ActionEvents whose source is this object, so it can call getFile
	 * or getHeaderString back.
	 */
	public GeotSEGYHeaderMap(File file,
			java.awt.event.ActionListener lder) {
		_file = file;
		_shapeLoader = lder;
		_map = new HashMap();
		fillDefaultMap(_map);
	}

	/**
	 * Returns the stored string, or null for an unknown key. Values change only when
	 * getHeaderString runs.
	 */
	public String getProperties(String key) {
		return (String) _map.get(key);
	}

	private void fillDefaultMap(HashMap map) {
		map.put("XCoordOffset", 81 + "");
		map.put("YCoordOffset", 85 + "");
		map.put("ZCoordOffset", 53 + "");
		map.put("XFieldLength", 4 + "");
		map.put("YFieldLength", 4 + "");
		map.put("ZFieldLength", 4 + "");
		map.put("ReverseElevation", false+"");
		map.put("XYScaler", 71 + "");
		map.put("ZScaler", 69 + "");
		map.put("XYScalerFieldLength", 2 + "");
		map.put("ZScalerFieldLength", 2 + "");
	}

	public File getFile() {
		return _file;
	}

	/**
	 * The text fields are assigned only in createEditor, so setVisible(cont, true) must have run
	 * at least once before this call. Disposing the dialog later leaves the fields in place with
	 * their last text.
	 */
	public String getHeaderString() {
		return handleOK(_map);
	}

	/**
	 * The result is key~value pairs joined by "!" with none after the last, e.g.
	 * XYScaler~71!ZScaler~69 for two entries. Pair order follows HashMap iteration, not the order
	 * of the puts, so a reader must look keys up by name.
	 */
	private String handleOK(HashMap map) {
		// Clearing first means the map then holds exactly the eleven keys written below.
		map.clear();
		
		map.put(	"XCoordOffset"	,	_xtxtf.getText());
		map.put(	"YCoordOffset"	,	_ytxtf.getText());
		map.put(	"ZCoordOffset"	,	_ztxtf.getText());
		map.put(	"XFieldLength"	,	_xtxtfbyt.getText());
		map.put(	"YFieldLength"	,	_ytxtfbyt.getText());
		map.put(	"ZFieldLength"	,	_ztxtfbyt.getText());
		map.put(	"ReverseElevation"	,	_reverseEl.isSelected()+"");
		map.put(	"XYScaler"	,	_xyScaletxtf.getText());
		map.put(	"ZScaler"	,	_zScaletxtf.getText());
		map.put(	"XYScalerFieldLength"	,	_xyScaletxtfbyt.getText());
		map.put(	"ZScalerFieldLength"	,	_zScaletxtfbyt.getText());
		Object[] objs = map.keySet().toArray();
		String trs = "";
		String breaker = "!";
		String end = "";
		// The separator becomes empty only for the last index, so an empty key set would give an
		// empty string.
		for (int i = 0; i < objs.length; i++) {
			if (i == objs.length - 1)
				breaker = end;
			trs += objs[i] + "~" + map.get(objs[i]) + breaker;
		}
		return trs;
	}

	private JDialog createEditor(Container cont) {
		// Any container that is not a Dialog is cast to Frame, so cont must be one of the two.
		if (cont instanceof Dialog)
			_editor = new JDialog((java.awt.Dialog) cont);
		else
			_editor = new JDialog((java.awt.Frame) cont);
		_editor.setTitle(_file.getName());
		Container contp = _editor.getContentPane();
		contp.setLayout(new BorderLayout());
		JPanel center = new JPanel();
		center.setLayout(new BoxLayout(center, BoxLayout.Y_AXIS));
		contp.add(center, BorderLayout.CENTER);
		JPanel jtp = new JPanel();
		jtp.setLayout(new GridLayout(6, 1));
		jtp.setBorder(new TitledBorder(new EtchedBorder(),
				"SEGY Trace Header OffSet:"));

		JPanel pn = new JPanel();
		pn.setLayout(new FlowLayout());
		pn.add(new JLabel("XCoord Offset:"));
		// Each field starts from the map, so a rebuilt editor shows the values saved by the last
		// getHeaderString, or the defaults if it has not run.
		_xtxtf = new JTextField((String) _map.get("XCoordOffset"), 5);
		pn.add(_xtxtf);
		pn.add(new JLabel("Bytes:"));
		_xtxtfbyt = new JTextField((String) _map.get("XFieldLength"), 3);
		pn.add(_xtxtfbyt);
		jtp.add(pn);

		 pn = new JPanel();
		pn.setLayout(new FlowLayout());
		pn.add(new JLabel("YCoord Offset:"));
		_ytxtf = new JTextField((String) _map.get("YCoordOffset"), 5);
		pn.add(_ytxtf);
		pn.add(new JLabel("Bytes:"));
		_ytxtfbyt = new JTextField((String) _map.get("YFieldLength"), 3);
		pn.add(_ytxtfbyt);
		jtp.add(pn);

		 pn = new JPanel();
		pn.setLayout(new FlowLayout());
		pn.add(new JLabel("ZCoord Offset:"));
		_ztxtf = new JTextField((String) _map.get("ZCoordOffset"), 5);
		pn.add(_ztxtf);
		pn.add(new JLabel("Bytes:"));
		_ztxtfbyt = new JTextField((String) _map.get("ZFieldLength"), 3);
		pn.add(_ztxtfbyt);
		jtp.add(pn);
		
		pn = new JPanel();
		pn.setLayout(new FlowLayout());
		_reverseEl = new JCheckBox("  Reverse Elevation Sign");
		// Only the exact text "true" ticks the box; a missing key leaves it unticked.
		_reverseEl.setSelected("true".equals( _map.get("ReverseElevation")));
		pn.add(_reverseEl);
		jtp.add(pn);

		 pn = new JPanel();
		pn.setLayout(new FlowLayout());
		
		pn.add(new JLabel("XY Scaler Offset:"));
		_xyScaletxtf = new JTextField((String) _map.get("XYScaler"), 5);
		pn.add(_xyScaletxtf);
		pn.add(new JLabel("Bytes:"));
		_xyScaletxtfbyt = new JTextField((String) _map.get("XYScalerFieldLength"), 3);
		pn.add(_xyScaletxtfbyt);
		jtp.add(pn);

		pn		 = new JPanel();
		pn.setLayout(new FlowLayout());
		pn.add(new JLabel("Z  Scaler Offset:"));
		_zScaletxtf = new JTextField((String) _map.get("ZScaler"), 5);
		pn.add(_zScaletxtf);
		pn.add(new JLabel("Bytes:"));
		_zScaletxtfbyt = new JTextField((String) _map.get("ZScalerFieldLength"), 3);
		pn.add(_zScaletxtfbyt);
		jtp.add(pn);
		
		
		
		      pn = new JPanel();
		pn.setBorder(new TitledBorder(new EtchedBorder(),
				"SEGY Header Viewer:"));
		pn.setLayout(new GridLayout(1, 2));
		JButton bt = new JButton("File Header:");
		bt.setActionCommand("fileHeader");
		bt.addActionListener(this);
		pn.add(bt);
		bt = new JButton("Trace Header:");
		bt.setActionCommand("traceHeader");
		bt.addActionListener(this);
		pn.add(bt);
		center.add(pn);
		
		

		center.add(jtp);

		pn = new JPanel();
		pn.setLayout(new FlowLayout());
		contp.add(pn, BorderLayout.SOUTH);
		bt = new JButton("Ok");
		bt.setActionCommand("Ok");
		pn.add(bt, BorderLayout.SOUTH);
		bt.addActionListener(this);
		bt = new JButton("Cancel");
		bt.setActionCommand("Cancel");
		pn.add(bt, BorderLayout.SOUTH);
		bt.addActionListener(this);
		// Closing from the title bar disposes the dialog without setting _isClick or _ok.
		_editor.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				_editor.dispose();
				_editor = null;
			}
		});
		_editor.setSize(270, 350);
		_editor.setLocation(new Point(400, 0));
		return _editor;
	}

	private JTextField _xtxtf = null;
	private JTextField _ytxtf = null;
	private JTextField _ztxtf = null;
	private JTextField _xtxtfbyt = null;
	private JTextField _ytxtfbyt = null;
	private JTextField _ztxtfbyt = null;
	private JCheckBox _reverseEl = null;
	private JTextField _xyScaletxtf = null;
	private JTextField _zScaletxtf = null;
	private JTextField _xyScaletxtfbyt = null;
	private JTextField _zScaletxtfbyt = null;
	private ActionListener _shapeLoader = null;

	private HashMap _map = null;

	/**
	 * _isClick becomes true on Ok or Cancel, and _ok only on Ok. Neither is reset here, so they
	 * keep reporting the first answer for this object.
	 */
	private boolean _isClick = false;
	private boolean _ok = false;
	public boolean isok() {
		return _ok;
	}

	public boolean isClick() {
		return _isClick;
	}

	/** When a button is clicked. */
	public void actionPerformed(java.awt.event.ActionEvent e) {
		final String com1 = e.getActionCommand();
		// The loader is told to load before _ok is set and the dialog is disposed. A listener that
		// checks isok() during this call therefore sees false, but it can still read the fields
		// through getHeaderString.
		if (com1.equals("Ok")) {
			_shapeLoader.actionPerformed(new ActionEvent(this,
					0, "load"));
			_ok = true;
			_isClick = true;
			_editor.setVisible(false);
			_editor.dispose();
			_editor=null;
		} else if (com1.equals("Cancel")) {
			_editor.setVisible(false);
			_editor.dispose();
			_editor=null;
			_isClick = true;
		} else if (com1.equals("fileHeader") || com1.equals("traceHeader"))
			if (_shapeLoader != null)
				_shapeLoader
						.actionPerformed(new ActionEvent(this,
								0, com1));
	}

	/**
	 * Hiding when no dialog exists does nothing. Hiding an existing dialog disposes it, so the
	 * next show builds a fresh dialog from the map.
	 */
	public void setVisible(Container cont, boolean set) {
		if(_editor ==null&&!set) return;
		if (_editor == null)
			_editor = createEditor(cont);
		_editor.setVisible(set);
		if(!set){_editor.dispose();_editor=null;}
	}
}
