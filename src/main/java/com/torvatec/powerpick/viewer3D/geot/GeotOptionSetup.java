/*
 * Keeps viewer settings in a string map and edits them in a tabbed dialog. The map is read from
 * ./jars/initvss.conf, or filled from built-in defaults, when the object is built. Most values are
 * stored as "Name=value" strings, such as "SkipStep=3". The panel builders read the map to set
 * their controls. The shared action and focus listeners write user choices back into the map. Only
 * the Ok button writes the map back to the same file. The editor is built lazily by setVisible and
 * thrown away whenever it is hidden, closed or reset.
 */
package com.torvatec.powerpick.viewer3D.geot;

import com.torvatec.powerpick.viewer3D.Resource;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

public class GeotOptionSetup 
{
	private GeotController	_gcont = null;
	private JDialog _editor = null;
	private JPanel[] _objPanels = null;
	/**
	 * Setting key to value string. It is shared by the panel builders, the listeners, the file
	 * reader and saveProperty.
	 */
	private HashMap _map = null;
	/**
	 * These four fields are created when the editor is built. The Browse handlers refresh them
	 * with chosen paths.
	 */
	private JTextField _workingdir = null;
	private JTextField _smColordir = null;
	private JTextField _sfColordir = null;
	private JTextField _wlColordir = null;
	
	
	public	GeotOptionSetup(GeotController gcon)
	{ 
		_gcont = gcon;
		_map = new HashMap();
		// Defaults fill the map when the file is missing or its two header lines differ, and fill
		// missing keys when the file cannot be read to the end.
		if(!openPropertyFile(null, _map))
			fillDefaultMap(_map, false);
	}
	/**
	 * Dispatches on the panel name set in createEditor. Any name other than "Viewer" or "Default
	 * ColorMap" gets the five object sub-panels, stacked in this order.
	 */
	private void fillUpPanel(JPanel panel)
	{
		
		if(panel.getName().equals("Viewer"))
		{
			fillUpViewerPanel(panel);
			return;
		}
		else if(panel.getName().equals("Default ColorMap"))
		{
			fillUpColorPanel(panel);
			return;
		}
		JPanel layerp = new JPanel();
		fillLayerPanel(layerp);
		panel.add(layerp);
		JPanel Seismicp = new JPanel();
		fillSeismicPanel(Seismicp);
		panel.add(Seismicp);
		JPanel Saltp = new JPanel();
		fillSaltPanel(Saltp);
		panel.add(Saltp);
		JPanel ShotReceiverp = new JPanel();
		fillSRPanel(ShotReceiverp);
		panel.add(ShotReceiverp);
		JPanel WellLog = new JPanel();
		fillWellLogPanel(WellLog);
		panel.add(WellLog);
	}
	private void fillUpViewerPanel(JPanel panel)
	{
		JButton bt = new JButton("Browse");
		bt.setActionCommand("workdir");
		bt.addActionListener(_al);
		JPanel jp = new JPanel();
		jp.setBorder(new TitledBorder(new EtchedBorder(), "Selecting working directory"));
		_workingdir = new JTextField(20);
		// The map entry changes only through the Browse button and handleDir. Text typed into this
		// field is not read back.
		_workingdir.setText((String)_map.get("defaultDir") +"   ");
		jp.add(_workingdir);
		jp.add(bt);
		
		panel.add(jp);
		
	}
	private void fillUpColorPanel(JPanel panel)
	{
		JButton bt = new JButton("Browse");
		bt.setActionCommand("smColor");
		bt.addActionListener(_al);
		JPanel jp = new JPanel();
		jp.setBorder(new TitledBorder(new EtchedBorder(), "Selecting default seismic colormap"));
		_smColordir = new JTextField(20);
		_smColordir.setText((String)_map.get("SeismicColorMap") + "   ");
		jp.add(_smColordir);
		jp.add(bt);
		
		panel.add(jp);
		
		bt = new JButton("Browse");
		bt.setActionCommand("sfColor");
		bt.addActionListener(_al);
		jp = new JPanel();
		jp.setBorder(new TitledBorder(new EtchedBorder(), "Selecting default surface colormap"));
		_sfColordir = new JTextField(20);
		_sfColordir.setText((String)_map.get("SurfaceColorMap") + "   ");		
		jp.add(_sfColordir);
		jp.add(bt);
		panel.add(jp);
		
		bt = new JButton("Browse");
		bt.setActionCommand("wlColor");
		bt.addActionListener(_al);
		jp = new JPanel();
		jp.setBorder(new TitledBorder(new EtchedBorder(), "Selecting default well log colormap"));
		_wlColordir = new JTextField(20);
		_wlColordir.setText((String)_map.get("WellLogColorMap") + "   ");		
		jp.add(_wlColordir);
		jp.add(bt);
		panel.add(jp);
		
	}
	private void fillSRPanel(JPanel panel)
	{
		panel.setBorder(new TitledBorder(new EtchedBorder(), "Shot & Receiver"));
		panel.setLayout(new GridLayout(1,3));
		JLabel lb = new JLabel("Circle Vertices:", JLabel.LEFT);
		String[] pattern = { "4", "6", "8", "10", "12", "14", "16"};
		JComboBox cb = new JComboBox(pattern);
		String str = (String)_map.get("Shot&Receiver");
		// The stored value, such as "Detail=8", is split at '=' so that "8" is selected. A value
		// not in the list leaves this non-editable combo box's selection unchanged.
		String[] sa = str.split("=");
		cb.setSelectedItem(sa[1]);
		// Each action command set here must match a branch in _al.
		cb.setActionCommand("srdetial");
		cb.addActionListener(_al);
		JButton bt = new JButton("Help");
		bt.setActionCommand("srhelp");
		bt.addActionListener(_al);
		panel.add(lb);
		panel.add(cb);
		panel.add(bt);		
	}
	private void fillWellLogPanel(JPanel panel)
	{
		panel.setBorder(new TitledBorder(new EtchedBorder(), "Well Log Pipe"));
		panel.setLayout(new GridLayout(1,3));
		JLabel lb = new JLabel("Circle Vertices:", JLabel.LEFT);
		String[] pattern = { "4", "5", "6", "7", "8", "10", "11", "12", "14"};
		JComboBox cb = new JComboBox(pattern);
		String str = (String)_map.get("WellLog");
		String[] sa = str.split("=");
		cb.setSelectedItem(sa[1]);
		cb.setActionCommand("logdetial");
		cb.addActionListener(_al);
		JButton bt = new JButton("Help");
		bt.setActionCommand("logdthelp");
		bt.addActionListener(_al);
		panel.add(lb);
		panel.add(cb);
		panel.add(bt);				
	}
	private void fillSaltPanel(JPanel panel)
	{
		panel.setBorder(new TitledBorder(new EtchedBorder(), "3D Object"));
		panel.setLayout(new GridLayout(1,3));
		JLabel lb = new JLabel("Skip Step:", JLabel.LEFT);
		// Items run from "1" to "10" in order, so _al's index+1 equals the shown value.
		String[] pattern = { "1",  "2",  "3",  "4",  "5",  "6",  "7",  "8",  "9",  "10"};
		JComboBox cb = new JComboBox(pattern);
		String str = (String)_map.get("Salt");
		String[] sa = str.split("=");
		cb.setSelectedItem(sa[1]);
		cb.setActionCommand("saltstep");
		cb.addActionListener(_al);
		JButton bt = new JButton("Help");
		bt.setActionCommand("salthelp");
		bt.addActionListener(_al);
		panel.add(lb);
		panel.add(cb);
		panel.add(bt);				
	}
	private void fillLayerPanel(JPanel panel)
	{
		panel.setBorder(new TitledBorder(new EtchedBorder(), "Layer"));
		// A 2x3 grid holds two rows: skip step, and max grid size.
		panel.setLayout(new GridLayout(2,3));		
		JLabel lb = new JLabel("Skip Step:", JLabel.LEFT);
		String[] pattern = { "1",  "2",  "3",  "4",  "5",  "6",  "7",  "8",  "9",  "10",  "11",  "12"};
		JComboBox cb = new JComboBox(pattern);
		String str = (String)_map.get("Layer");
		String[] sa = str.split("=");
		cb.setSelectedItem(sa[1]);
		cb.setActionCommand("layerstep");
		cb.addActionListener(_al);
		JButton bt = new JButton("Help");
		bt.setActionCommand("layerhelp");
		bt.addActionListener(_al);
		panel.add(lb);
		panel.add(cb);
		panel.add(bt);
		lb = new JLabel("Max. Grid:", JLabel.LEFT);
		str = (String)_map.get("LayerGridSize");
		// Fallback for a map that was read from a file without this key.
		if(str == null)
			str = "MaxSize=100";
		final JTextField maxGid = new JTextField(str.split("=")[1]);
		// The typed value reaches the map only when the field loses focus, through _fl.
		maxGid.addFocusListener(_fl);
		bt = new JButton("Help");
		bt.setActionCommand("gridSizehelp");
		bt.addActionListener(_al);
		panel.add(lb);
		panel.add(maxGid);
		panel.add(bt);
	}
	/**
	 * Stores the field text, trimmed, as "MaxSize=<text>", so typing 150 and leaving the field
	 * stores "MaxSize=150".
	 */
	private FocusListener _fl = new FocusListener(){
		public void focusGained(FocusEvent e)
		{
			
		}
		public void focusLost(FocusEvent e)
		{
			JTextField tf = (JTextField)e.getSource();
			_map.remove("LayerGridSize");
			_map.put("LayerGridSize", "MaxSize=" + tf.getText().trim());
		}
	};
	private void fillSeismicPanel(JPanel panel)
	{
		String str = (String)_map.get("Seismic");
		// A default such as "TimerDelay=200" selects "200", which is one of the listed items.
		String[] keyValue = str.split("=");
		panel.setBorder(new TitledBorder(new EtchedBorder(), "3D Volume"));
		panel.setLayout(new GridLayout(1,3));		
		JLabel lb = new JLabel("Scan Time Interval:", JLabel.LEFT);
		String[] times = { "50", "100", "200", "300", "400", "600", "800", "1200", "1600", "2000"};
		JComboBox cb = new JComboBox(times);
		cb.setSelectedItem(keyValue[1]);		
		cb.setActionCommand("smTime");
		cb.addActionListener(_al);
		JButton bt = new JButton("Help");
		bt.setActionCommand("smTimeHelp");
		bt.addActionListener(_al);
		panel.add(lb);
		panel.add(cb);
		panel.add(bt);		
		
	}
	public String getProperties(String key)
	{
		return (String)	_map.get(key);
	}
	/**
	 * Opens a chooser at the path currently stored under key, or at "./" when none is stored.
	 * Directories only are offered for defaultDir; otherwise directories and .cmp files are shown.
	 * On approval it stores and returns the absolute path. On cancel it returns null and the map
	 * is unchanged.
	 */
	private String handleDir(String key)
	{
		String path = (String)_map.get(key);
		System.out.println(path);
		JFileChooser fc = null;
		if(path != null)
			fc = new JFileChooser(path);
		else
			fc =new JFileChooser("./");
		fc.setMultiSelectionEnabled(false);
		if(key.equals("defaultDir"))
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		else
			fc.setFileFilter(new FileFilter()
		{
			public boolean accept(File f)
			{
				if(f.isDirectory())
					return true;
				if(f.getName().endsWith(".cmp"))
					return true;
				return false;
			}
			public String getDescription()
			{
				return "cmp";
			}
		});
		fc.setDialogTitle("Selecting Default");
		if(fc.showDialog(_gcont.getRootWindow(), "Select") != JFileChooser.APPROVE_OPTION)
			return null;
		File file = fc.getSelectedFile();
		path = file.getAbsolutePath();
		_map.remove(key);
		_map.put(key, path);
		return path;
	}

	/**
	 * With reset true, only the object and viewer keys are restored. CurrentProjects, defaultDir
	 * and the three colormap paths keep their current values.
	 */
	private void fillDefaultMap(HashMap map, boolean reset)
	{		
		map.put("Layer", "SkipStep=3");
		map.put("LayerGridSize", "MaxSize=100");
		map.put("Seismic", "TimerDelay=200");
		map.put("WellLog", "Detail=8");
		map.put("Salt", "SkipStep=2");
		map.put("Shot&Receiver", "Detail=8");
		map.put("Viewer", "no");
		if(reset)
			return;
		map.put("CurrentProjects", "no");	
		map.put("defaultDir", Resource.getCodeBase().getPath());
		map.put("SurfaceColorMap", "colormap/contour.cmp");
		map.put("SeismicColorMap", "colormap/seismict.cmp");
		map.put("WellLogColorMap", "colormap/rainbow.cmp");
	}
	/**
	 * The constructor passes null, so ./jars/initvss.conf is read, and any path not ending in
	 * "conf" is replaced by that one. Returns false when the file is absent or either header line
	 * differs, so the caller fills defaults. Otherwise returns true. Entries use the form
	 * saveProperty writes, "PropertyType=<key>||<value>".
	 */
	private boolean openPropertyFile(String path, HashMap map)
	{
		if(path == null)
			path="./jars/initvss.conf";
		
		if(!path.endsWith("conf"))
			path="./jars/initvss.conf";
		
		File init_f = new File(path);
		if(!init_f.exists())
			return false;
		
		FileReader fr = null;
		try {
			fr = new FileReader(init_f);
			LineNumberReader reader = new LineNumberReader(fr);
			String line=null;

			line=reader.readLine();
			// The header must match exactly, as saveProperty writes it.
			if(!line.equals("filetype=tomo3d.dsp3dInit"))
				return false;

			line=reader.readLine();
			if(!line.equals("Version=2.0"))
				return false;
			
			String[] subs = null;
			boolean start = false;
			// Lines before PropertyStart and lines inside the block without the PropertyType
			// prefix are skipped. If the file ends before PropertyEnd, the exception is caught and
			// printed, entries already read stay, missing keys get defaults, and true is returned.
			while (true){
				line=reader.readLine();
				if(line.equals("PropertyStart") && !start)
					start = true;
				if(!start)
					continue;
				
				if(line.equals("PropertyEnd"))
				{
					start = false;
					break;
				}
				
				if(line.startsWith("PropertyType"))
				{
					// For "PropertyType=Layer||SkipStep=3", the part before "||" gives the key
					// "Layer" after '='. The part after "||" is the value "SkipStep=3".
					subs = Resource.split(line,"||");
					map.put(subs[0].split("=")[1], subs[1]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Copying the read entries over the defaults, and then everything back, makes values
			// from the file win. Only absent keys take defaults.
			HashMap defaults = new HashMap();
			fillDefaultMap(defaults, false);
			defaults.putAll(map);
			map.putAll(defaults);
		} finally {
			try { if(fr != null) fr.close(); } catch (Exception ex) { }
		}
		return true;
	}
	
	/**
	 * Rewrites the whole file with the two header lines and block markers that openPropertyFile
	 * checks. Keys come out in HashMap iteration order. Nothing is written when
	 * Resource.checkPermition rejects the file.
	 */
	private void saveProperty(HashMap map)
	{
		try {
			File init_f = new File("./jars/initvss.conf");
			
			if(!Resource.checkPermition(init_f))
					return;
			FileWriter fw = new FileWriter(init_f);
			PrintWriter pr = new PrintWriter(fw);
			Object[] keys = map.keySet().toArray();
			
			pr.println("filetype=tomo3d.dsp3dInit");
			pr.println("Version=2.0");
			pr.println("PropertyStart");			
			for(int i = 0; i < keys.length; i ++)
				pr.println("PropertyType=" + keys[i] + "||" + map.get(keys[i]));
			pr.println("PropertyEnd");
			fw.close();		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The owner must be a Dialog or a Frame, because anything else fails the Frame cast. Each
	 * tab's title comes from its panel's name, which JTabbedPane.add(Component) uses as the title.
	 */
	protected JDialog createEditor(Container cont)
	{		
		if(cont instanceof Dialog)					
			_editor = new JDialog((Dialog)cont);		
		else
			_editor = new JDialog((Frame)cont);
		_editor.setTitle("Configuration");
		
		Container contp = _editor.getContentPane();
		contp.setLayout(new BorderLayout());
		JTabbedPane jtp = new JTabbedPane();
		contp.add(jtp, BorderLayout.CENTER);

		JPanel okPanle = new JPanel();
		okPanle.setLayout(new FlowLayout());
		contp.add(okPanle, BorderLayout.SOUTH);
		// These names decide both the tab titles and the branch fillUpPanel takes.
		String[] panelName = {
					"Graphic Objects",
                    "Viewer",
	                "Default ColorMap" };
		_objPanels = new JPanel[panelName.length];
		for(int i = 0; i < panelName.length; i ++)
		{
			_objPanels[i] = new JPanel();
			_objPanels[i].setName(panelName[i]);
			_objPanels[i].setLayout(new BoxLayout(_objPanels[i], BoxLayout.Y_AXIS));
			fillUpPanel(_objPanels[i]);
			jtp.add(_objPanels[i]);
		}
		JButton bt = new JButton("Ok");
		bt.setActionCommand("Ok");
		okPanle.add(bt);
		bt.addActionListener(_al);
		bt = new JButton("Reset");
		bt.setActionCommand("reset");
		okPanle.add(bt);
		bt.addActionListener(_al);
		
		
		// Clearing _editor on close makes the next setVisible(true) build a fresh dialog. Changes
		// stay in the map but are not saved.
		_editor.addWindowListener(new WindowAdapter(){
		public void windowClosing(WindowEvent e)
		{
			_editor.dispose();
			_editor = null;
		}});
		_editor.setSize(350, 400);
		_editor.setLocation(new Point(600, 0));
		return _editor;
	}
	/**
	 * A single listener serves every button and combo box, dispatching on the command strings set
	 * in the fill methods.
	 */
	private ActionListener _al = new ActionListener(){	
		public void actionPerformed(ActionEvent e)
		{
			String com1 = e.getActionCommand();
			if(com1.equals("Ok"))
			{
				// Only this path writes the map to disk.
				_editor.setVisible(false);
				_editor.dispose();
				_editor = null;
				saveProperty(_map);
			}
			else if(com1.equals("workdir"))
			{
				String path = handleDir("defaultDir");
				// a cancelled chooser returns null and leaves the setting unchanged
				if(path != null)
					_workingdir.setText(path + "    ");
			}
			else if(com1.equals("smColor"))
			{
				String path = handleDir("SeismicColorMap");
				if(path != null)
					_smColordir.setText(path + "    ");
			}
			else if(com1.equals("sfColor"))
			{
				String path = handleDir("SurfaceColorMap");
				if(path != null)
					_sfColordir.setText(path + "    ");
			} 
			else if(com1.equals("wlColor"))
			{
				String path = handleDir("WellLogColorMap");
				if(path != null)
					_wlColordir.setText(path + "    ");
			} 
			else if(com1.equals("reset"))
			{
				// Rebuilding the editor from the partly reset map makes its controls show the
				// defaults. The file is not written until Ok.
				fillDefaultMap(_map, true);
				_editor.setVisible(false);
				_editor.dispose();
				_editor = null;
				setVisible(true);
			}
			else if(com1.equals("layerstep"))
			{
				// The Layer items are "1" to "12" in order, so choosing "4" gives index 3 and
				// stores "SkipStep=4".
				int index = ((JComboBox)e.getSource()).getSelectedIndex();
				_map.remove("Layer");
				_map.put("Layer", "SkipStep=" + (index + 1));
			}
			else if(com1.equals("saltstep"))
			{
				int index = ((JComboBox)e.getSource()).getSelectedIndex();
				_map.remove("Salt");
				_map.put("Salt", "SkipStep=" + (index + 1));
			}
			else if(com1.equals("logdetial"))
			{
				// The item text is stored directly because these lists skip values, for example
				// "8" is followed by "10".
				String item = (String)((JComboBox)e.getSource()).getSelectedItem();
				_map.remove("WellLog");
				_map.put("WellLog", "Detail=" + item );
			}
			else if(com1.equals("srdetial"))
			{
				String item = (String)((JComboBox)e.getSource()).getSelectedItem();
				_map.remove("Shot&Receiver");
				_map.put("Shot&Receiver", "Detail=" + item );
			}
			else if(com1.equals("smTime"))
			{
				String item = (String)((JComboBox)e.getSource()).getSelectedItem();
				_map.remove("Seismic");
				_map.put("Seismic", "TimerDelay=" + item );
			}
			else if(com1.equals("layerhelp"))
			{
				// Help codes must match the cases in help's switch.
				help(_gcont.getRootWindow(), 0);
			}
			else if(com1.equals("smTimeHelp"))
			{
				help(_gcont.getRootWindow(), 2);
			}

			else if(com1.equals("logdthelp"))
			{
				help(_gcont.getRootWindow(), 4);
			}
			else if(com1.equals("salthelp"))
			{
				help(_gcont.getRootWindow(), 5);
			}
			else if(com1.equals("srhelp"))
			{
				help(_gcont.getRootWindow(), 6);
			}
			else if(com1.equals("gridSizehelp"))
			{
				help(_gcont.getRootWindow(), 7);
			}
		}};
	/**
	 * Shows a fixed text for each code. A code without a case leaves msg null.
	 */
	private void	help(Container rootWin, int type)
	{
		String title="Help Information", msg=null;
		
		switch(type)
		{
		case 0:
			msg="This value sets the display rate for 2D grid layer \nin both X and Y directions. For example: a value of two means to load every other grid";
			break;
		case 2:
			msg="This value will determine the time interval for the scanning \nof 3D volumn data.";
			break;
		case 4:
			msg="This value will determine how many vertices will be used for \nthe Log Pipe circle.";
			break;
		case 5:
			msg="This value set vertices rate for Objects. For example: a value of two \n means load every other vertex on each strip.";
			break;
		case 6:
			msg="This value will determine how many vertices will be used for \nthe Shot Cylinder.";
			break;
		case 7:
			msg="This value will be used as the maximum number of grid in X and Y \nwhen importing ASCII interfaces .";
			break;
		default:
			break;
		}
		
		JOptionPane.showMessageDialog(rootWin, msg, title ,JOptionPane.PLAIN_MESSAGE);
	}
	/**
	 * Hiding when no editor exists does nothing. Showing builds the editor from the current map if
	 * needed. Hiding disposes it, so each later show reflects the map at that time.
	 */
	public void setVisible(boolean set)
	{
		if(_editor==null && (!set))
			return;
		if(_editor == null)
			_editor = createEditor(_gcont.getRootWindow());
		_editor.setVisible(set);
		if(!set)
		{
			_editor.dispose();
			_editor = null;
		}
	}
}
