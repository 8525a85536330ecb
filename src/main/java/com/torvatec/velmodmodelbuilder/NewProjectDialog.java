/*
 * Collects an input SEGY file, an optional user-defined header map, an offset range and a receiver
 * side, checks them, and builds one or two volume SEGY files on a background thread. apply() reads
 * the widgets and starts a NewProjectTask. The task runs one NewProject per side (flag 1 left,
 * flag 2 right) and passes this dialog to each project as its listener. setProgressBar and the
 * task's completion step call the outer Listener without a null check, so AddListener must be
 * called before a build starts. The header-map dialog reports back through setSEGYMapFileName,
 * setSEGYMap and cancelSEGYMap.
 */
package com.torvatec.velmodmodelbuilder;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.segy.SEGYHeaderMapDialog;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class NewProjectDialog extends JDialog
							 implements com.torvatec.gui.util.FilePanel.BrowseButtonListener,
							 com.torvatec.segy.SEGYHeaderMapDialog.Listener,
							 NewProject.Listener {

	private Frame  frame;

	private FilePanel segyFileField;
	private JCheckBox segyMapCheckBox;
	private JRadioButton bothRBtn;
	private JRadioButton leftRBtn;
	private JRadioButton rightRBtn;
	private Field minOffsetField;
	private Field maxOffsetField;
	private Field dOffsetField;

	private String segyFileName;
	private String mapFileName;
	private SEGYHeaderMap segyMap;
	/**
	 * Holds the last started build thread, so that apply can refuse a new build while it is still
	 * alive.
	 */
	private NewProjectTask buildTask;
	
	/**
	 * Holds a single receiver that AddListener replaces. It stays null until AddListener is
	 * called.
	 */
	Listener   listener;

	
	public NewProjectDialog(Frame frame) {

		// The dialog is modeless (false), so the owner frame stays usable while a build runs.
		super(frame, false);
		setTitle("Build Volume SEGY");
		this.frame = frame;

		setMenu();
		init();

		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		};
		addWindowListener(l);

	}
	
	/**
	 * Replaces rather than adds: only the most recent listener receives progress and the open-file
	 * request.
	 */
	public void AddListener(Listener listener) {
		this.listener = listener;
	}
	private void setMenu() {

		JMenuBar mb = new JMenuBar();
		setJMenuBar(mb);

		JMenu file = new JMenu("File");
		mb.add(file);

		JMenuItem exitFile = new JMenuItem("Exit");
		file.add(exitFile);

		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		};
		exitFile.addActionListener(l);

	}
	/**
	 * Hides and disposes the window only; a NewProjectTask that is already running keeps going.
	 */
	public void close()
	{
		this.setVisible(false);
		this.dispose();
	}

	private void init() {

		Container contentPane = getContentPane();
  		GridBagLayout layout  = new GridBagLayout();
		GridBagConstraints c  = new GridBagConstraints();
		contentPane.setLayout(layout);

		int row = 0;
		segyFileField = new FilePanel("Input SEGY File",
									  "Input SEGY File",
									  FilePanel.LOAD,
									  true,
									  "*.sgy");
		segyFileField.setColumns(48);
		// BrowseButton ignores this id (1) and just keeps the chosen name.
		segyFileField.addBrowseButtonListener(this, 1);

		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.;
		c.weighty = 0.;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10,10,0,10);
		layout.setConstraints(segyFileField, c);
		contentPane.add(segyFileField);

		segyMapCheckBox = new JCheckBox("User Define SEGY Header Map");

		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.;
		c.weighty = 0.;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,5,0,0);
		layout.setConstraints(segyMapCheckBox, c);
		contentPane.add(segyMapCheckBox);

		// The checkbox fires on both check and uncheck; setSegyMap returns at once when unchecked,
		// so only checking opens the map dialog.
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setSegyMap();
			}
		};
		segyMapCheckBox.addActionListener(l);

		//-------------------------------------------------- SEGY offset fields
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.;
		c.weighty = 0.;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10,0,0,0);
		layout.setConstraints(panel, c);
		contentPane.add(panel);
		
		minOffsetField = new Field(Field.LEFT, "Min Offset");
		minOffsetField.setColumns(6);
		maxOffsetField = new Field(Field.LEFT, "Max Offset");
		maxOffsetField.setColumns(6);
		dOffsetField = new Field(Field.LEFT, "Offset Interval");
		dOffsetField.setColumns(6);
		
		panel.add(minOffsetField);
		panel.add(maxOffsetField);
		panel.add(dOffsetField);
		
		panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.;
		c.weighty = 0.;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,0,0,0);
		layout.setConstraints(panel, c);
		contentPane.add(panel);
		
		JLabel label = new JLabel("Receiver position in the Shot :    ");
		leftRBtn  = new JRadioButton("left    ");
		rightRBtn = new JRadioButton("right    ");
		bothRBtn  = new JRadioButton("both");
		ButtonGroup g = new ButtonGroup();
		g.add(leftRBtn);
		g.add(rightRBtn);
		g.add(bothRBtn);
		panel.add(label);
		panel.add(leftRBtn);
		panel.add(rightRBtn);
		panel.add(bothRBtn);
		//-------------------------------------------------- SEGY offset fields


		JButton okButton = new JButton("Apply");
		c.gridx = 0;
		// Apply shares its grid row with Close because row is not advanced here; the opposite left
		// insets (-70 and +70) push the two buttons apart around the centre.
		c.gridy = row;
		c.weightx = 0.;
		c.weighty = 0.;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10,-70,10,0);
		layout.setConstraints(okButton, c);
		contentPane.add(okButton);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply();
			}
		};
		okButton.addActionListener(l);

		JButton closeButton = new JButton("Close");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.;
		c.weighty = 0.;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10,70,10,0);
		layout.setConstraints(closeButton, c);
		contentPane.add(closeButton);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		};
		closeButton.addActionListener(l);

	}

	public void BrowseButton(String fileName, int buttonID) {
		this.segyFileName = fileName;
	}

	private void setSegyMap() {
		if(!segyMapCheckBox.isSelected()) return;
		// segyFileName is only set by BrowseButton or apply, so it can still be null here if the
		// name was typed in. setFileField then passes the field's current value separately.
		SEGYHeaderMapDialog d = new SEGYHeaderMapDialog(frame, segyFileName, mapFileName, 11);
		d.AddDocListener(this);
		d.setFileField(segyFileField.getFileName());
		d.pack();
		com.torvatec.gui.util.WindowUtil.show(this, d);
		
	}

	public void setSEGYMapFileName(String name) {
		this.mapFileName = name;
	}
	
	public void setSEGYMap(SEGYHeaderMap segyMap) {
		this.segyMap = segyMap;
	}
	
	/**
	 * Unchecking means apply passes no map file name, even if one was stored earlier.
	 */
	public void cancelSEGYMap() {
		segyMapCheckBox.setSelected(false);
	}
	
	private void apply() {

		// Re-reads the field, so a typed name overrides whatever BrowseButton stored.
		this.segyFileName = segyFileField.getFileName();
		if(segyFileName == null) {
			String msg = "Input SEGY File is not valid";
			JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// The map file is used only while the box is checked; otherwise null is passed to the
		// build.
		String segyMapFileName = null;
		if(segyMapCheckBox.isSelected())
			segyMapFileName = mapFileName;
			
		float minOffset=0,maxOffset=0,dOffset=0;
		// Parse failures (including empty text) and range failures reach the same catch. For
		// example, 0/3000/25 passes, 3000/3000/25 fails because min >= max, and 0/3000/0 fails
		// because the interval must be positive.
		try {
			minOffset  = Float.parseFloat(minOffsetField.getText());
			maxOffset  = Float.parseFloat(maxOffsetField.getText());
			dOffset    = Float.parseFloat(dOffsetField.getText());
			
			if(minOffset<0 || minOffset>=maxOffset || dOffset<=0) 
				throw new Exception("error");
			
		} catch(Exception e) {
			String msg = "Input Offset is not valid";
			JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Codes are 1 left, 2 right and 3 both. The group starts with no button selected, so 0
		// means the user chose nothing.
		int position = 0;
		if(leftRBtn.isSelected()) 
			position = 1;
		else if(rightRBtn.isSelected()) 
			position = 2;
		else if(bothRBtn.isSelected()) 
			position = 3;

		if(position==0) {
			String msg = "Receiver position in the Shot is not selected";
			JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// Refuses a second build while the last thread is alive, so two threads never write the
		// same output files at once.
		if(buildTask != null && buildTask.isAlive()) {
			String msg = "A build is already running";
			JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		NewProjectTask task = 
			new NewProjectTask(this, 
							   segyFileName,
							   segyMapFileName,
							   minOffset,
							   maxOffset,
							   dOffset,
							   position);
		buildTask = task;
		task.start();

	}

	/**
	 * When these are called during project.run(), they run on the task thread rather than the
	 * event thread.
	 */
	public void setProgressBar(float v) {
		listener.statusUpdate(v);
	}

	public void setProgressBar(float v, String s){
		listener.statusUpdate(v,s);
	}
	
	/**
	 * The task is a non-static inner class, so run() reaches the dialog's listener field directly.
	 */
	private class NewProjectTask extends Thread {

		private NewProjectDialog parent;
		private String segyFileName;
		private String mapFileName;
		private float  minOffset;
		private float  maxOffset;
		private float  dOffset;
		private int position;
		/**
		 * Each build call overwrites these; after a "both" run they hold the right-side names.
		 */
		private String segyFileNameCSG;
		private String segyFileNameCOG;
		

		public NewProjectTask( NewProjectDialog parent,
							   String segyFileName,
							   String mapFileName,
							   float  minOffset,
							   float  maxOffset,
							   float  dOffset,
							   int position) {

			this.parent = parent;
			this.segyFileName = segyFileName;
			this.mapFileName = mapFileName;
			this.minOffset = minOffset;
			this.maxOffset = maxOffset;
			this.dOffset = dOffset;
			this.position = position;
		}

		public void run() {

			String err;
			// For "both", the left volume is built first, and a left failure returns before the
			// right one is attempted.
			if(position==3) {
				err = build(1);
				if(err!=null) {
		            String msg = "Error: To build SEGY.\n" + err;
					JOptionPane.showMessageDialog(parent, msg, "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				err = build(2);
			} else {
				err = build(position);
			}
			
            if(err!=null) {
	            String msg = "Error: To build SEGY.\n" + err;
				JOptionPane.showMessageDialog(parent, msg, "Error", JOptionPane.ERROR_MESSAGE);
				return;
            }

			// Opens only the COG output of the last build, which is the right-side file after a
			// "both" run.
			listener.openNewSegy(segyFileNameCOG, 1);
            String msg = "Building SEGY has been completed";
            JOptionPane.showMessageDialog(parent, msg, "Info", JOptionPane.INFORMATION_MESSAGE);

		}

		/**
		 * The flag picks the left or right output suffixes and is also passed on to NewProject.
		 * Returns the project's error text; run() treats null as success.
		 */
		private String build(int flag) {
			
			
			if(flag==1) {
				segyFileNameCSG = FileNameManager.getFileName(segyFileName, "_volume_left_csg.sgy");
				segyFileNameCOG = FileNameManager.getFileName(segyFileName, "_volume_left_cog.sgy");
			} else {
				segyFileNameCSG = FileNameManager.getFileName(segyFileName, "_volume_right_csg.sgy");
				segyFileNameCOG = FileNameManager.getFileName(segyFileName, "_volume_right_cog.sgy");
			}
			NewProject project = 
				new NewProject(segyFileName,
							   mapFileName,
							   segyFileNameCSG,
							   segyFileNameCOG,
							   minOffset,
							   maxOffset,
							   dOffset,
							   flag);
			project.addListener(parent);
			String err = project.run();
			// The project is disposed whether or not run() reported an error.
			project.dispose();
			project = null;
			return err;
		}
		
	}
	/**
	 * Implemented by the owner to receive progress updates and to open the finished COG file.
	 */
	public interface Listener {
		void statusUpdate(float progress);
		void statusUpdate(float progress, String text);
		void openNewSegy(String name, int type);
	}
}
