/*
 * Shows the shot or receiver positions of a SEG-Y file as a 2D scatter plot, or both in a 3D
 * panel, using four index files named after the SEG-Y file. init checks that these files exist,
 * are newer than the SEG-Y file and were built with the same header map. If so, a LoadFileTask
 * reads them; otherwise a BuildFileTask rebuilds them through NewProject and then loads them.
 * Loading fills shotList and receiverList, and updatePlot then rebuilds a ShotPlot on the event
 * thread. s1r2 and type choose which list and which pair of values is drawn. setRange sets the
 * bounds and the hover tolerance that ShotPlot uses for its view and for pointer lookups.
 */
package com.torvatec.thrustLine.pstm;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.plot.CommonPlot2;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segy.Receiver;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.segy.Shot;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.SquareSymbolPainter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 *	This is a dialog of displaying geometry(shot or receiver, X-Y, X-Z, Y-Z, and for shots X-D and Y-D)
 *
 *
*/
public class DisplayGeometry2D extends JDialog
{
	/**
	 * Holds Shot objects in file order; a shot's 1-based position is the "Shot#" shown on hover.
	 */
	private ArrayList shotList;
	/**
	 * Holds Receiver objects in file order; the 1-based position is the "Receiver#" shown on
	 * hover.
	 */
	private ArrayList receiverList;

	private ShotPlot plot;
	private Geometry3DPanel panel3d;

	private StatusBar statusBar;
	
	private JToggleButton sBtn;
	private JToggleButton rBtn;
	private JButton show2d3dBtn;
	
	/**
	 * Selects the pair of values to plot; its selected string is copied into type each time
	 * runPlot builds a plot.
	 */
	private JComboBox typeComboBox;
	/**
	 * Five plot types for shots; the D types use the depth read from the shot depth file.
	 */
	private String[] object1 = { "X-Y", "X-Z", "Y-Z", "X-D", "Y-D" };
	/**
	 * Receivers have no depth value, so they get only the three coordinate pairs.
	 */
	private String[] object2 = { "X-Y", "X-Z", "Y-Z" };
	private String type = "X-Y";
	
	/**
	 * 1 means shots are shown and 2 means receivers; every range, drawing and lookup method
	 * branches on it.
	 */
	private int s1r2 = 1;
	
	/**
	 * Data bounds of the current selection, set by setRange and read by ShotPlot to build its
	 * view.
	 */
	private float xmin;
	private float ymin;
	private float xmax;
	private float ymax;
	/**
	 * One fiftieth of each data range, used by checkID as the hover tolerance on each axis.
	 */
	private float dx;
	private float dy;

	//**********************************************************************************
	//* Constructor
	//**********************************************************************************	
	public DisplayGeometry2D(Frame parent, String segyFileName, String segyMapFileName)
	{
		super(parent, false);
		
		init(parent, segyFileName, segyMapFileName);
	}
	
	public DisplayGeometry2D(JDialog parent, String segyFileName, String segyMapFileName)
	{
		super(parent, false);
		
		init(parent, segyFileName, segyMapFileName);
	}

	/**
	 * The dialog is shown before any index file is read, so the status bar can report progress
	 * while a background task builds or loads the files.
	 */
	private void init(Window window, String segyFileName, String segyMapFileName)
	{
		setTitle(segyFileName);
		WindowListener l = new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				exit();
			}
		};
		addWindowListener(l);
		
		statusBar = new StatusBar();
		
		getContentPane().setLayout(new BorderLayout());
		addButton();
		
		getContentPane().add(statusBar, BorderLayout.SOUTH);
		
		setSize(600, 600);
		WindowUtil.show(window, this);

		// Index file names come from the SEG-Y name with its extension replaced, so all four files
		// sit beside the SEG-Y file.
		String shotFileName = getFileName(segyFileName, "_geoshot.shot");
		String shotdFileName = getFileName(segyFileName, "_geodepth.shotd");	
		String receiverFileName = getFileName(segyFileName, "_georeceiver.rec");
		String mapFileName = getFileName(segyFileName, "_geomap.map");
		
		File f1 = new File(shotFileName);
		File f2 = new File(shotdFileName);
		File f3 = new File(receiverFileName);
		File f4 = new File(mapFileName);
		
		if( f1.exists() &&  f2.exists() && f3.exists() && f4.exists() )
		{
			File f = new File( segyFileName );
			long t = f.lastModified();
			long t1 = f1.lastModified();
			long t2 = f2.lastModified();
			long t3 = f3.lastModified();
			long t4 = f4.lastModified();
			
			// Any index file older than the SEG-Y file means the data changed after indexing, so
			// all four files are rebuilt.
			if( t > t1 || t > t2 || t > t3 || t > t4)
			{
				BuildFileTask task = new BuildFileTask( this,
						segyFileName, 
						segyMapFileName,
						shotFileName,
						shotdFileName,
						receiverFileName,
						mapFileName);
				task.start();
				return;
			}
			
			// Starts as true so that a failure while reading either header map leads to a rebuild
			// rather than a load.
			boolean differs = true;
			try
			{
				SEGYHeaderMap segyMap1 = null;
				SEGYHeaderMap segyMap2 = null;
				
				if(segyMapFileName == null)
					segyMap1 = new SEGYHeaderMap();
				else
					segyMap1 = new SEGYHeaderMap( segyMapFileName);
				
				segyMap2 = new SEGYHeaderMap(mapFileName);
				
				// The index files are also rebuilt when the header map they were built with
				// differs from the one requested now, or when either map cannot be read. A null
				// map name compares against a default SEGYHeaderMap.
				differs = segyMap1.differences(segyMap2);
			} catch(Exception exception){}
			
			if( differs )
			{
				BuildFileTask task = new BuildFileTask( this,
						segyFileName, 
						segyMapFileName,
						shotFileName,
						shotdFileName,
						receiverFileName,
						mapFileName);
				task.start();
				return;
			}
			
			// The files are fresh and match the requested map, so they are read without
			// rebuilding.
			LoadFileTask task = new LoadFileTask(shotFileName, shotdFileName, receiverFileName);
			task.start();
		}
		else
		{
			// One or more index files are missing, so all four are built.
			BuildFileTask task = new BuildFileTask( this,
					segyFileName, 
					segyMapFileName,
					shotFileName,
					shotdFileName,
					receiverFileName,
					mapFileName);
			task.start();
		}
		
	}
	
	/**
	 * Builds the toolbar: two grouped toggle buttons for shots or receivers, the plot-type combo
	 * box and the 2D/3D switch.
	 */
	private void addButton()
	{
		JPanel panel = new JPanel();
		Insets insets = new Insets(0, 0, 0, 0);
		Dimension btnSize = new Dimension(20, 20);
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 2));
		getContentPane().add(panel, BorderLayout.NORTH);
		
		sBtn = new JToggleButton("Shot", true);
		sBtn.setMargin(insets);
		panel.add(sBtn);
		ActionListener l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onShot();
			}
		};
		sBtn.addActionListener(l);
		
		rBtn = new JToggleButton("Receiver");
		rBtn.setMargin(insets);
		panel.add(rBtn);
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onReceiver();
			}
		};
		rBtn.addActionListener(l);
	
		ButtonGroup g = new ButtonGroup();
		g.add(sBtn);
		g.add(rBtn);
		
		typeComboBox = new JComboBox(object1);
		typeComboBox.setPreferredSize(new Dimension(60, 20));
		typeComboBox.setMinimumSize(new Dimension(60, 20));
		panel.add(typeComboBox);
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				changeType();
			}
		};
		typeComboBox.addActionListener(l);
		
		show2d3dBtn = new JButton("Display 2D/3D");
		show2d3dBtn.setMargin(insets);
		panel.add(show2d3dBtn);
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onOff2d3d();
			}
		};
		show2d3dBtn.addActionListener(l);
	}
	
	/**
	 * Used to disable the shot, receiver and type controls while the 3D panel is shown, since they
	 * only affect the 2D plot.
	 */
	private void onOffButton(boolean b)
	{
		sBtn.setEnabled(b);
		rBtn.setEnabled(b);
		typeComboBox.setEnabled(b);
	}
	
	/**
	 * Clicking the already active mode does nothing; otherwise the type list changes to the shot
	 * types and the plot is rebuilt.
	 */
	private void onShot()
	{
		if(s1r2 == 1) 
			return;
		
		s1r2 = 1;
		
		setComboBoxItem(object1);

		updatePlot();
	}
	
	/**
	 * Switches to receivers and reduces the combo box to the three types receivers support.
	 */
	private void onReceiver()
	{
		if(s1r2 == 2) 
			return;
		
		s1r2 = 2;
		
		setComboBoxItem(object2);
		
		updatePlot();
	}
	
	/**
	 * Set while setComboBoxItem refills the combo box, so that the action events fired by removing
	 * and adding items do not each queue a plot rebuild.
	 */
	private boolean lock = false;
	private void changeType()
	{		
		if( lock) 
			return;
		
		updatePlot();
	}
	
	/**
	 * Refills the combo box and keeps the previous selection only when it is one of the three
	 * types common to shots and receivers. For example, a shot X-D plot switched to receivers
	 * falls back to the first item, X-Y.
	 */
	private void setComboBoxItem(String[] object)
	{
		lock = true;
		String str = (String)typeComboBox.getSelectedItem();
		typeComboBox.removeAllItems();
		int n = object.length;
		for(int i=0; i< n; i++)
			typeComboBox.addItem(object[i]);

		if(str == "X-Y" || str == "X-Z" || str == "Y-Z")
			typeComboBox.setSelectedItem(str);
		lock = false;
	}
	
	/**
	 * Finds which view is shown by scanning the content pane for the plot. The 3D panel is built
	 * once, at the dialog's size at that moment, and then reused on later switches.
	 */
	private void onOff2d3d()
	{
		if(plot == null)
			return;
		
		boolean isPlotOn = false;
		Component[] components = getContentPane().getComponents();
		for(int i=0; i< components.length; i++)		
			if(components[i] == plot)
				isPlotOn = true;
			
		if(isPlotOn)
		{	
			if(panel3d == null)
			{
				Dimension d = getSize();
				panel3d = new Geometry3DPanel(shotList, receiverList, d.width, d.height);
			}
			
			getContentPane().remove(plot);
			getContentPane().add(panel3d, BorderLayout.CENTER);

			onOffButton(false);
			statusBar.setText("");
		}
		else
		{
			getContentPane().remove(panel3d);
			getContentPane().add(plot, BorderLayout.CENTER);
			onOffButton(true);
		}
		
		invalidate();
		validate();
	}
	
	/**
	 * Runs when the window is closed; dispose then releases both views and clears the fields.
	 */
	private void exit()
	{
		setVisible(false);
		dispose();
	}
	
	/**
	 * Clearing typeComboBox stops PlotTask runs that are already queued, and clearing statusBar
	 * stops BuildFileTask from loading after the dialog has closed.
	 */
	public void dispose()
	{
		if(plot != null) plot.dispose();
		if(panel3d != null) panel3d.dispose();
		plot = null;
		panel3d = null;
		statusBar = null;
		sBtn = null;
		rBtn = null;
		show2d3dBtn = null;
		shotList = null;
		receiverList = null;
		typeComboBox = null;
		
		object1 = null;
		object2 = null;
		type = null;
		
		super.dispose();
	}
	
	//**********************************************************************************
	//* Plot related
	//**********************************************************************************	
	private void updatePlot()
	{
		PlotTask task = new PlotTask(); 
		SwingUtilities.invokeLater(task);
	}
	
	private class PlotTask implements Runnable
	{
		public void run()
		{
			// A null combo box means the dialog was disposed before this task ran, so nothing is
			// drawn.
			if(typeComboBox != null)
				runPlot();
		}
	}
	
	/**
	 * Replaces the 2D plot with a new ShotPlot for the current mode and type. The new plot keeps
	 * the old plot's view size; the first plot uses the dialog size minus fixed margins. For
	 * example, at 600 by 600 that gives 446 by 407.
	 */
	private void runPlot()
	{		
		type = (String)typeComboBox.getSelectedItem();

		int w = 0;
		int h = 0;
		if(plot != null)
		{
			w = plot.getW();
			h = plot.getH();
			getContentPane().remove(plot);
		}
		else
		{
			Dimension d = getSize();
			w = d.width - 154;
			h = d.height - 193;
		}
		
		setRange();
		
		plot = new ShotPlot(w, h);
		
		getContentPane().add(plot, BorderLayout.CENTER);
		
		invalidate();
		validate();
	}
	
	/**
	 * Computes the bounds of the current list for the current type. If that list is null or empty,
	 * it returns early and keeps the previous bounds.
	 */
	private void setRange()
	{
		if(s1r2 == 1 && (shotList == null || shotList.size() == 0) ) 
			return;
		
		if(s1r2 == 2 && (receiverList == null || receiverList.size() == 0) ) 
			return;
		
		// Seeding with the opposite infinities lets the first point set all four bounds.
		xmin = Float.POSITIVE_INFINITY;
		ymin = Float.POSITIVE_INFINITY;
		xmax = Float.NEGATIVE_INFINITY;
		ymax = Float.NEGATIVE_INFINITY;
		
		if(s1r2 == 1)
		{
			int ns = shotList.size();
			for(int i=0; i< ns; i++)
			{
				Shot s = (Shot)shotList.get(i);
				
				if(type == "X-Y")
				{
					if(xmin > s.x) xmin = s.x;
					if(xmax < s.x) xmax = s.x;
					if(ymin > s.y) ymin = s.y;
					if(ymax < s.y) ymax = s.y;
				}
				else if(type == "X-Z")
				{
					if(xmin > s.x) xmin = s.x;
					if(xmax < s.x) xmax = s.x;
					if(ymin > s.z) ymin = s.z;
					if(ymax < s.z) ymax = s.z;
				}
				else if(type == "Y-Z")
				{
					if(xmin > s.y) xmin = s.y;
					if(xmax < s.y) xmax = s.y;
					if(ymin > s.z) ymin = s.z;
					if(ymax < s.z) ymax = s.z;
				}
				else if(type == "X-D")
				{
					if(xmin > s.x) xmin = s.x;
					if(xmax < s.x) xmax = s.x;
					if(ymin > s.depth) ymin = s.depth;
					if(ymax < s.depth) ymax = s.depth;
				}
				else if(type == "Y-D")
				{
					if(xmin > s.y) xmin = s.y;
					if(xmax < s.y) xmax = s.y;
					if(ymin > s.depth) ymin = s.depth;
					if(ymax < s.depth) ymax = s.depth;
				}
			}
		}
		else
		{
			int nr = receiverList.size();
			for(int i=0; i< nr; i++)
			{				
				Receiver r = (Receiver)receiverList.get(i);				
				if(type == "X-Y")
				{
					if(xmin > r.x) xmin = r.x;
					if(xmax < r.x) xmax = r.x;
					if(ymin > r.y) ymin = r.y;
					if(ymax < r.y) ymax = r.y;
				}
				else if(type == "X-Z")
				{
					if(xmin > r.x) xmin = r.x;
					if(xmax < r.x) xmax = r.x;
					if(ymin > r.z) ymin = r.z;
					if(ymax < r.z) ymax = r.z;
				}
				else if(type == "Y-Z")
				{
					if(xmin > r.y) xmin = r.y;
					if(xmax < r.y) xmax = r.y;
					if(ymin > r.z) ymin = r.z;
					if(ymax < r.z) ymax = r.z;
				}
			}
		}
		
		// A range narrower than 1 is widened by 1 on each side, so a view of identical points is
		// not flat. For example, all x equal to 50 gives 49 to 51 and dx equal to 0.04.
		if(xmax - xmin < 1.0f) 
		{
			xmin = xmin - 1.0f;
			xmax = xmax + 1.0f;
		}
		if(ymax - ymin < 1.0f) 
		{
			ymin = ymin - 1.0f;
			ymax = ymax + 1.0f;
		}
		// For example, x from 100 to 600 gives a dx of 10, so the pointer must be within 10 units
		// on x to pick a point.
		dx = (xmax - xmin)/50.0f;
		dy = (ymax - ymin)/50.0f;
	}
	
	/**
	 * Builds the index files off the event thread, and through the NewProject listener receives
	 * progress values for the status bar.
	 */
	private class BuildFileTask extends Thread implements NewProject.Listener
	{
		JDialog parent;
		String segyFileName;
		String segyMapFileName;
		String shotFileName;
		String shotdFileName;
		String receiverFileName;
		String mapFileName;
		StatusBar bar;
		
		public BuildFileTask(JDialog parent,
				String segyFileName, 
				String segyMapFileName,
				String shotFileName, 
				String shotdFileName, 
				String receiverFileName,
				String mapFileName)
		{
			this.parent = parent;
			this.segyFileName = segyFileName;
			this.segyMapFileName = segyMapFileName;
			this.shotFileName = shotFileName;
			this.shotdFileName = shotdFileName;
			this.receiverFileName = receiverFileName;
			this.mapFileName = mapFileName;
			// Keeps its own reference to the status bar, so progress and clearing calls do not
			// depend on the outer field, which dispose sets to null.
			this.bar = statusBar;
			
		}
		
	    public void run()
	    {
	    	bar.setText(" Wait, Creating index files...");
			NewProject np = new NewProject(segyFileName, segyMapFileName, shotFileName, shotdFileName, receiverFileName, mapFileName);
			np.addListener(this);
			// A null return means success; any other value is the error text shown to the user.
			String err = np.createIndexFile();
			
			bar.setText("");
			bar.setProgressValue(0);
			
			// Nothing is loaded once the dialog has been closed.
			if(statusBar == null)
				return;
			
			if(err == null)
			{
				loadFile(shotFileName, shotdFileName, receiverFileName);
			}
			else
			{
				String msg = "Error to create index files.\n" + err;
				JOptionPane.showMessageDialog(parent, msg, "Error", JOptionPane.ERROR_MESSAGE);
			}
	    }
	    
	    public void setProgressBar(float v)
	    {
	    	bar.setProgressValue(v);
	    }
	}
	
	private class LoadFileTask extends Thread
	{
		String shotFileName;
		String shotdFileName;
		String receiverFileName;
		
		public LoadFileTask(String shotFileName, String shotdFileName, String receiverFileName)
		{
			this.shotFileName = shotFileName;
			this.shotdFileName = shotdFileName;
			this.receiverFileName = receiverFileName;
		}
		
		public void run()
		{
			loadFile(shotFileName, shotdFileName, receiverFileName);
		}
	}
	
	/**
	 * Both lists are replaced before reading. The shot file must be read before the depth file,
	 * because depths are stored into the Shot objects by index. Errors from the three reads are
	 * gathered into one message, and the plot is rebuilt in any case with whatever was loaded.
	 */
	private void loadFile(String shotFileName, String shotdFileName, String receiverFileName)
	{
		shotList = new ArrayList();
		receiverList = new ArrayList();
		
		String msg1 = loadShotFile(shotFileName);
		String msg2 = loadShotDepthFile(shotdFileName);
		String msg3 = loadReceiverFile(receiverFileName);
		
		if(msg1 != null || msg2 != null || msg3 != null)
		{
			String msg = "";
			if(msg1 != null) msg += msg1 + "\n";
			if(msg2 != null) msg += msg2 + "\n";
			if(msg3 != null) msg += msg3;

			JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
		}
		
		updatePlot();
	}
	
	/**
	 * Reads a count and four header floats, then one Shot per count. Returns null on success or an
	 * error message; shots read before a failure stay in shotList.
	 */
	private String loadShotFile(String shotFileName)
	{
		RandomAccessFile shotFile = null;
		try
		{
			shotFile = new RandomAccessFile(shotFileName, "r");
			
			int shotCount = shotFile.readInt();
			// skip four header floats
			shotFile.readFloat();
			shotFile.readFloat();
			shotFile.readFloat();
			shotFile.readFloat();
			
			for(int i=0; i< shotCount; i++)
			{
				Shot s = new Shot(shotFile);
				// The z value is stored with its sign flipped, so plots and hover text show the
				// negated file value.
				s.z = -1.0f * s.z;
				shotList.add(s);
			}
			
			return null;
			
		}catch(Exception e)
		{
			Debug.printStackTrace(e);
			return "Error to read shot file, " + e.getMessage();
		}
		finally
		{
			try { if(shotFile != null) shotFile.close(); } catch(Exception e) {}
		}
	}
	
	/**
	 * Reads two ints, the second being the entry count, then an ignored int and a depth float per
	 * entry. Each depth goes to the shot at the same index, so an entry count larger than shotList
	 * fails with an index error that is reported as a read error.
	 */
	private String loadShotDepthFile(String shotdFileName)
	{
		RandomAccessFile shotdFile = null;
		try
		{
			shotdFile = new RandomAccessFile(shotdFileName, "r");
			
			shotdFile.readInt();
			int shotCount = shotdFile.readInt();
			
			for(int i=0; i< shotCount; i++)
			{
				Shot s = (Shot)shotList.get(i);
				shotdFile.readInt();
				float depth = shotdFile.readFloat();
				s.depth = depth;
			}
			
			return null;
			
		}catch(Exception e)
		{
			Debug.printStackTrace(e);
			return "Error to read shot depth file, " + e.getMessage();
		}
		finally
		{
			try { if(shotdFile != null) shotdFile.close(); } catch(Exception e) {}
		}
	}
	
	/**
	 * Has the same layout as the shot file: a count, four skipped floats, then one Receiver per
	 * count, each with its z sign flipped.
	 */
	private String loadReceiverFile(String receiverFileName)
	{
		RandomAccessFile receiverFile = null;
		try
		{
			receiverFile = new RandomAccessFile(receiverFileName, "r");

			int receiverCount = receiverFile.readInt();
			// skip four header floats
			receiverFile.readFloat();
			receiverFile.readFloat();
			receiverFile.readFloat();
			receiverFile.readFloat();
			
			for(int i=0; i< receiverCount; i++)
			{				
				Receiver r = new Receiver();
				r.load(receiverFile);
				r.z = -1.0f * r.z;
				receiverList.add(r);
			}
			
			return null;
		}catch(Exception e)
		{
			Debug.printStackTrace(e);
			return "Error to read receiver file, " + e.getMessage();
		}
		finally
		{
			try { if(receiverFile != null) receiverFile.close(); } catch(Exception e) {}
		}
	}
	
	/**
	 * A scatter plot of the current selection. Pointer movement shows the nearest point in the
	 * status bar, a left-drag zooms to a rectangle and a right-click refits the view.
	 */
	private class ShotPlot extends CommonPlot2 implements MouseListener, MouseMotionListener
	{
		/**
		 * The layer is added before init runs, so the symbols drawn during init go into a layer
		 * that is already part of the plot.
		 */
		private cgShapeListLayer layer = new cgShapeListLayer();
		
		public ShotPlot(int W, int H)
		{
			addLayer(layer);
			init(W, H);
		}
	
		/**
		 * Symbols are added before setPlotModel builds the view and setNewBounds is applied.
		 */
		private void init(int W, int H)
		{	
			setViewSize(W, H);
			reverseModel(true);
			
			_plotView.addMouseListener(this);
			_plotView.addMouseMotionListener(this);
			
			// ================== symbol layer ==================
			drawGraphic();
			
			setPlotModel();

			setNewBounds();
		}
	
		/**
		 * Labels the axes by type and pads the bounds by a tenth of each range. For example, x
		 * from 100 to 600 gives a view from 50 to 650. Of all types, only X-D passes false to
		 * reverseModel.
		 */
		private void setPlotModel()
		{
			String topLabel = null;
			String hLabel = null;
			String vLabel = null;
			
			if(s1r2 == 1)
				topLabel = "Shot " + shotList.size();
			else
				topLabel = "Receiver " + receiverList.size();
			
			if(type == "X-Y")
			{
				hLabel = "X Coordinate";
				vLabel = "Y Coordinate";
			}
			else if(type == "X-Z")
			{
				hLabel = "X Coordinate";
				vLabel = "Z Coordinate";
			}
			else if(type == "Y-Z")
			{
				hLabel = "Y Coordinate";
				vLabel = "Z Coordinate";
			}
			else if(type == "X-D")
			{
				hLabel = "X Coordinate";
				vLabel = "Depth";
			}
			else if(type == "Y-D")
			{
				hLabel = "Y Coordinate";
				vLabel = "Depth";
			}
			
			// These local values hide the fields dx and dy, which keep the finer one-fiftieth
			// tolerance used by checkID.
			float dx = (xmax - xmin)/10.0f;
			float dy = (ymax - ymin)/10.0f;
			
			if(type == "X-D")
				reverseModel(false);
			else
				reverseModel(true);
			
			buildView(xmin -dx, ymin -dy, xmax +dx, ymax +dy, vLabel, hLabel, topLabel);		
		}
		
		/**
		 * Picks the two values for each point in the same way as setRange. Shots are red in
		 * coordinate views and blue in depth views, and receivers are orange.
		 */
		private void drawGraphic()
		{
			Color color = null;
			float[] xx = null;
			float[] yy = null;
			
			if(s1r2 == 1)
			{
				color = Color.red;
				if(type == "X-D" || type == "Y-D")
				{
					color = Color.blue;
				}
				int ns = shotList.size();
				xx = new float[ns];
				yy = new float[ns];
				for(int i=0; i< ns; i++)
				{
					Shot s = (Shot)shotList.get(i);
					if(type == "X-Y")
					{
						xx[i] = s.x;
						yy[i] = s.y;
					}
					else if(type == "X-Z")
					{
						xx[i] = s.x;
						yy[i] = s.z;
					}
					else if(type == "Y-Z")
					{
						xx[i] = s.y;
						yy[i] = s.z;
					}
					else if(type == "X-D")
					{
						xx[i] = s.x;
						yy[i] = s.depth;
					}
					else if(type == "Y-D")
					{
						xx[i] = s.y;
						yy[i] = s.depth;
					}
				}
			}
			else
			{
				color = Color.orange;
				int nr = receiverList.size();
				xx = new float[nr];
				yy = new float[nr];
				for(int i=0; i< nr; i++)
				{
					Receiver r = (Receiver)receiverList.get(i);
					if(type == "X-Y")
					{
						xx[i] = r.x;
						yy[i] = r.y;
					}
					else if(type == "X-Z")
					{
						xx[i] = r.x;
						yy[i] = r.z;
					}
					else if(type == "Y-Z")
					{
						xx[i] = r.y;
						yy[i] = r.z;
					}
				}
			}
			
			drawGraphic(xx, yy, color);
		}
		
		/**
		 * Every point becomes a square symbol of size 5, and all symbols share one attribute
		 * object.
		 */
		private void drawGraphic(float[] xx, float[] yy, Color color)
		{
			SquareSymbolPainter painter = new SquareSymbolPainter();
			
			cgGraphicAttribute attr = new cgGraphicAttribute();
			attr.setFillColor(color);
			attr.setLineColor(color);

			int n = xx.length;
			for(int i=0; i< n; i++)
			{
				cgSymbol symbol = new cgSymbol(xx[i], yy[i], 5.0d, 5.0d, 5, painter, false, true);
				symbol.setAttribute(attr);
				layer.addShape(symbol);
			}
		}
		
		/**
		 * A point is a candidate only if the pointer lies within dx and dy of it on both axes, and
		 * the closest candidate by straight-line distance is shown. With no candidate, the pointer
		 * position is shown rounded to two decimals; for example, 12.3456 becomes 12.35.
		 */
		private void checkID(float x, float y)
		{
			String msg = null;
			
			float dd = Float.POSITIVE_INFINITY;
			float dx0, dy0, d;
			float xx = 0.0f;
			float yy = 0.0f;
			if(s1r2 == 1)
			{
				int ns = shotList.size();
				for(int i=0; i< ns; i++)
				{
					Shot s = (Shot)shotList.get(i);
					if(type == "X-Y")
					{
						xx = s.x;
						yy = s.y;
					}
					else if(type == "X-Z")
					{
						xx = s.x;
						yy = s.z;
					}
					else if(type == "Y-Z")
					{
						xx = s.y;
						yy = s.z;
					}
					else if(type == "X-D")
					{
						xx = s.x;
						yy = s.depth;
					}
					else if(type == "Y-D")
					{
						xx = s.y;
						yy = s.depth;
					}
					
					dx0 = Math.abs(x - xx);
					dy0 = Math.abs(y - yy);
					if(dx0 < dx && dy0 < dy)
					{
						d = (float)Math.sqrt(dx0*dx0 + dy0*dy0);
						if(dd > d)
						{
							dd = d;
							int ii = i + 1;
							msg = "Shot#=" + ii + "    ShotID=" + s.shotID + "    X=" + s.x + "    Y=" + s.y + "    Z=" + s.z + "    Depth=" + s.depth;
						}
					}
				}
			}
			else
			{
				int nr = receiverList.size();
				for(int i=0; i< nr; i++)
				{
					Receiver r = (Receiver)receiverList.get(i);
					if(type == "X-Y")
					{
						xx = r.x;
						yy = r.y;
					}
					else if(type == "X-Z")
					{
						xx = r.x;
						yy = r.z;
					}
					else if(type == "Y-Z")
					{
						xx = r.y;
						yy = r.z;
					}
					
					dx0 = Math.abs(x - xx);
					dy0 = Math.abs(y - yy);
					if(dx0 < dx && dy0 < dy)
					{
						d = (float)Math.sqrt(dx0*dx0 + dy0*dy0);
						if(dd > d)
						{
							dd = d;
							int ii = i + 1;
							msg = "Receiver#=" + ii + "    ReceiverID=" + r.id + "    X=" + r.x + "    Y=" + r.y + "    Z=" + r.z;
						}
					}
				}
			}
			
			if(msg != null)
			{
				statusBar.setText(msg);
			}
			else
			{
				x = Math.round(x*100f)/100f;
				y = Math.round(y*100f)/100f;
				statusBar.setText("Mouse Pointer At:  " + x + "  " + y);
			}
		}
	
		//**********************************************************************************
		//* Interface MouseListener
		//**********************************************************************************
		private boolean isDragged;
		
		/**
		 * Used by runPlot so that a rebuilt plot keeps this view's size.
		 */
		public int getW()
		{
			return _plotView.getWidth();
		}
		
		public int getH()
		{
			return _plotView.getHeight();
		}

		public void mouseMoved(MouseEvent me)
		{
			// The pointer position is converted to model values before it is compared with point
			// values.
			float xV = getModelX(me);
			float zV = getModelZ(me);
			checkID(xV, zV);
		}

		public void mouseClicked(MouseEvent me)
		{
			isDragged = false;
			// Modifiers are compared for equality, so a right-click with a key held down does not
			// refit.
			if(me.getModifiers() == InputEvent.BUTTON3_MASK)
			{			
				fit(true);
			}
		}
	
		public void mousePressed(MouseEvent me)
		{
			// Clears the drag flag so that a plain click does not zoom on release.
			isDragged = false;
			if(me.getModifiers() == InputEvent.BUTTON1_MASK)
			{
				float xV = getModelX(me);
				float zV = getModelZ(me);
				initRectangle(xV, zV);
			}
		}
		
		public void mouseDragged(MouseEvent me)
		{
			if(me.getModifiers() == InputEvent.BUTTON1_MASK)
			{
				float xV = getModelX(me);
				float zV = getModelZ(me);		
				drawRectangle(xV, zV);
				
				isDragged = true;
			}
		}
		
		public void mouseReleased(MouseEvent me)
		{
			if(me.getModifiers() == InputEvent.BUTTON1_MASK)
			{
				// Without a drag since the press, releasing the button leaves the view unchanged.
				if(!isDragged) return;
				
				float xV = getModelX(me);
				float zV = getModelZ(me);
				scaleRectangle(xV, zV);
			}
		}
				
		public void mouseEntered(MouseEvent me){}
	
		public void mouseExited(MouseEvent me){}	
	}

	/**
	 * Replaces the text from the last dot onward with the given suffix, or appends it if there is
	 * no dot. For example, "line1.sgy" with "_geoshot.shot" gives "line1_geoshot.shot".
	 */
	private String getFileName(String segyFileName, String extension)
	{
		String fileName = null;
		
	    int extensionIndex = segyFileName.lastIndexOf('.');
	    if( extensionIndex == -1 )
	    {
	    	fileName = segyFileName + extension;
	    }
	    else
	    {
	    	fileName = segyFileName.substring(0, extensionIndex) + extension;
	    }
	    
	    return fileName;
	}
	
}
