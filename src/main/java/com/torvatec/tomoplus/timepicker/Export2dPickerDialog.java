/*
 * A modeless dialog that exports the document's picked times to fixed-column text files and can
 * also write them into a SEG-Y header and the project's binary .gdb database. Pressing OK starts a
 * background thread. It first writes full 2D and 3D "_all" time files, which also refresh each
 * shot's pickCount. It then writes the chosen output file from picked shots only, sorted by source
 * X. Depending on the checkboxes, the 3D file goes to Regularizer for the SEG-Y update and the
 * database trace records receive the times. Last, an XML history file is saved. Per-trace data
 * comes from doc as 28-byte records read through ByteUtil.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.FileNameManager;
import com.torvatec.format.XmlUtility;
import com.torvatec.geom.GeomUniqueData;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segy.Shot;
import com.torvatec.util.ActionPanel;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.Debug;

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
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Export2dPickerDialog extends JDialog {
	private Frame frame;
	private TimePickerView view;
	private TimePickerDoc doc;
	private FilePanel outputFileField;
	private JCheckBox updatePicktimeBtn, updatePicktimeBtn2;
	private JCheckBox timeScalerBtn;
	public ActionPanel actionPanel;
	/**
	 * Header placement and time scale that saveToSegy hands unchanged to Regularizer; nothing in
	 * this class alters them.
	 */
	int timeOffset = 221, timeOffsetByte = 4;
	float timeScaling = 1000;
	/**
	 * Unit code written after the shot count on the first line of every exported file: 1 for meter
	 * and 2 for feet, as the radio buttons set it. It starts from doc.mUnit.
	 */
	private int iunit;
	private StatusBar statusBar;
	/**
	 * Builds no widgets or listeners, so the checkboxes and outputFileField stay null. This
	 * instance fits only methods that read doc, iunit and statusBar, such as
	 * writeTraveltimetTimeFile and the sort helpers.
	 */
	public Export2dPickerDialog(TimePickerDoc doc, StatusBar statusBar) {
		this.doc = doc;
		this.iunit = doc.mUnit;
		this.statusBar = statusBar;
	}
	/**
	 * init must run before checkFiles, because checkFiles changes checkboxes that init creates.
	 */
	public Export2dPickerDialog(Frame frame, TimePickerView view, TimePickerDoc doc) {
		super(frame, false);
		this.setTitle("Export 2D Time File");
		this.frame = frame;
		this.view = view;
		this.doc = doc;
		this.iunit = doc.mUnit;
		init();
		checkFiles();
		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		};
		addWindowListener(l);
		
	}
	public void close()
	{
		setVisible(false);
		dispose();
	}

	private void checkFiles()
	{
		// Without a SEG-Y file name, the SEG-Y option is unchecked and greyed out, so RunTask
		// never sees it selected.
		if(doc.segyFileName == null)
		{
			updatePicktimeBtn.setSelected(false);
			updatePicktimeBtn.setEnabled(false);
		}
		String databaseFileName = FileNameManager.getFileName(doc.projectFileName, ".gdb");
		File file = new File(databaseFileName);
		// The database option is offered only when the project's .gdb file exists. If the file is
		// absent, the Y-offset correction is also left unchecked.
		if(!file.exists())
		{
			updatePicktimeBtn2.setSelected(false);
			updatePicktimeBtn2.setEnabled(false);
		
			timeScalerBtn.setSelected(false);
		}
		else
		{
			try
			{
				RandomAccessFile databaseFile = new RandomAccessFile(databaseFileName, "r");
				
				// When the int at byte offset 104 of the database equals 1, the Y-offset
				// correction is preselected. Read failures are only logged and leave the checkbox
				// as init set it.
				databaseFile.seek(104);
		
				int transformType = databaseFile.readInt();
		
				databaseFile.close();
				timeScalerBtn.setSelected(transformType == 1);
			}
			
			catch(Exception e)
			{
				Debug.printStackTrace(e);
			}
		}
	}
	/**
	 * Stacks the widgets in one GridBag column, each on the next row, with insets giving
	 * indentation and spacing. Components added with add rather than contentPane.add still land in
	 * the content pane, because JDialog forwards add there.
	 */
	private void init()
	{
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);
		int row = 0;
		
//	 Place Picked Time into Database
	    
	    updatePicktimeBtn2 = new JCheckBox("Place Picked Time into Database");

	    c.gridx = 0;
	    c.gridy = row++;
	    c.weightx = 0;
	    c.weighty = 0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.WEST;
	    c.insets = new Insets(10, 5, 0, 0);

	    layout.setConstraints(updatePicktimeBtn2, c);
	    contentPane.add(updatePicktimeBtn2);
	    updatePicktimeBtn2.setSelected(false);

// Place Picked Time into SEGY Header
	    
	    updatePicktimeBtn = new JCheckBox("Place Picked Time into SEGY Header");

	    c.gridx = 0;
	    c.gridy = row++;
	    c.weightx = 0;
	    c.weighty = 0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.WEST;
	    c.insets = new Insets(0, 5, 0, 0);

	    layout.setConstraints(updatePicktimeBtn, c);
	    contentPane.add(updatePicktimeBtn);
		// The listener fires on both checking and unchecking; updatePicktime opens the follow-up
		// dialog only in the checked state.
		ActionListener l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updatePicktime();
			}
		};
		updatePicktimeBtn.addActionListener(l);
		updatePicktimeBtn.setSelected(false);
		// Spacing is shown rounded to one decimal: 12.345 becomes 123.45, rounds to 123 and shows
		// as 12.3.
		float sSpace = Math.round(doc.getShotInterval() * 10)  / 10f;
		float rSpace = Math.round(doc.getReceiverInterval() * 10)  / 10f;
		String sStr = "Estimated Shot Spacing:               " + sSpace;
		String rStr = "Estimated Receiver Spacing:        " + rSpace;
		JLabel label = new JLabel(sStr);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 0);	
		layout.setConstraints(label, c);
		add(label);	
		label = new JLabel(rStr);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 0);	
		layout.setConstraints(label, c);
		add(label);
		// The units label and both radio buttons share one grid row, since row advances only with
		// the feet button. Left insets of 180 and 260 place the buttons beside the label in the
		// same cell column.
		label = new JLabel("Geometry Coordinates in: ");	
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 0);	
		layout.setConstraints(label, c);
		add(label);
		JRadioButton imeter = new JRadioButton("meter");
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 180, 0, 0);	
		layout.setConstraints(imeter, c);
		add(imeter);
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				iunit = 1;
			}
		};
		imeter.addActionListener(l);	
		JRadioButton ifeet = new JRadioButton("feet");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 260, 0, 10);	
		layout.setConstraints(ifeet, c);
		add(ifeet);
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				iunit = 2;
			}
		};
		ifeet.addActionListener(l);
		ButtonGroup igroup = new ButtonGroup();
		igroup.add(imeter);	
		igroup.add(ifeet);
		// A doc unit other than 1 or 2 leaves both buttons unselected, and iunit keeps that value
		// for the output headers.
		if(iunit == 1) imeter.setSelected(true);
		else if(iunit == 2) ifeet.setSelected(true);

		timeScalerBtn = new JCheckBox("Correct Picks for Y Offset");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(5, 5, 0, 0);	
		layout.setConstraints(timeScalerBtn, c);
		contentPane.add(timeScalerBtn);
		// 输出时间文件
		outputFileField = new FilePanel("Output 2D Pick File", "  Output 2D Pick File",
				FilePanel.SAVE, true,
				"*.tt");
		outputFileField.setColumns(30);
		outputFileField.setFileName(doc.getNewFileName(".tt"));
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(outputFileField, c);
		add(outputFileField);

		// action panel for OK/Cancel
		
		actionPanel = new ActionPanel();
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(15, 10, 5, 10);
		layout.setConstraints(actionPanel, c);
		contentPane.add(actionPanel);
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		};
		actionPanel.getOkButton().addActionListener(l);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		};
		actionPanel.getCancelButton().addActionListener(l);


		// status
		statusBar = new StatusBar();
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(statusBar, c);
		contentPane.add(statusBar);	
	}
	private void updatePicktime()
	{
		if(updatePicktimeBtn.isSelected()) {
			PicksToYOffsetDialog d = new PicksToYOffsetDialog(this);
			
			d.pack();
			WindowUtil.show(this, d);
	    }
	}
	private void ok()
	{
		
		if(this.outputFileField.getFileName() == null)	{
			String err = "Output file name not specified.";
			JOptionPane.showMessageDialog(this, err, "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		if(updatePicktimeBtn.isSelected())
	    {	
			String msg = "The selection will modify SEGY trace header. \nDo you want to proceed?";
			int answer = JOptionPane.showConfirmDialog(this,
					msg, "Confirmation", JOptionPane.YES_NO_OPTION);
			if (answer != JOptionPane.YES_OPTION)	
				return;
	    }

		// OK stays disabled while the export thread runs, so a second click cannot start an
		// overlapping export.
		actionPanel.getOkButton().setEnabled(false);
		RunTask task = new RunTask();
		task.start();
	}

	/**
	 * Runs the export off the event thread, and the order of steps matters. writeAllttTimeFile
	 * creates the _all.3dtt file that saveToSegy passes to Regularizer. It also sets each shot's
	 * pickCount, which writeTraveltimetTimeFile uses to skip shots with nothing picked.
	 */
	private class RunTask extends Thread {
		public void run() {
			statusBar.setText("Exporting Picked Time ...");
			statusBar.setProgressValue(0);
			String outFileName = outputFileField.getFileName();
			String all2dTT = doc.buildProjectFileName("_all.tt");
			String all3dTT = doc.buildProjectFileName("_all.3dtt");
			// Checkbox states are captured once, so toggling them mid-run does not change this
			// run.
			boolean updateSegy = updatePicktimeBtn.isSelected();
			boolean updateGDB = updatePicktimeBtn2.isSelected();
			boolean offsetScaler = timeScalerBtn.isSelected();
			try {
				writeAllttTimeFile(all2dTT, all3dTT);
				
				boolean ok = writeTraveltimetTimeFile(outFileName, offsetScaler,
					null, null);
				// With no picks anywhere, no output file is written, and the SEG-Y file, database
				// and history are not touched.
				if(!ok) {
					statusBar.setText("");
					statusBar.setProgressValue(0);
					return;
				}
	
				if(updateSegy)
				    saveToSegy(all3dTT);
				if(updateGDB)
					saveToDatabase(all3dTT);
				// The history file is written even when neither header update was chosen.
				saveHisFile(offsetScaler);
				statusBar.setText("");
				statusBar.setProgressValue(0);
				// Notifies the application under the key TimePick_tt once every selected output is
				// written.
				view.app.firePropertyChange(true, "TimePick_tt");
				
				String msg = "Exporting 2D Time File has been completed.";
				JOptionPane.showMessageDialog(Export2dPickerDialog.this, msg, "Info",
						JOptionPane.INFORMATION_MESSAGE);
			} catch(Exception e) {
				e.printStackTrace();
				statusBar.setProgressValue(0);
				statusBar.setText("");
				JOptionPane.showMessageDialog(Export2dPickerDialog.this, e.getMessage(),
						"Error",
						JOptionPane.ERROR_MESSAGE);
				
			}
			// Re-enabled after a completed export or after an exception.
			actionPanel.getOkButton().setEnabled(true);
		}
	}
	/**
	 * Regularizer reads the 3D time file and writes the times into the SEG-Y file named by doc,
	 * reporting progress to this dialog's status bar.
	 */
	private void saveToSegy(String all3dTT) throws Exception  {
		statusBar.setProgressValue(0);
		statusBar.setText("Placing Time into SEGY Header ...");

		String outSegyName = doc.getSEGYFileName();
		Regularizer regularizer = new Regularizer(frame, outSegyName, all3dTT,
				doc, timeOffset, timeOffsetByte, timeScaling);
		regularizer.setStatusBar(statusBar);
		regularizer.setTimeToSegy();
		statusBar.setProgressValue(0);
		statusBar.setText(" ");
	}

	/**
	 * 写入数据库
	 * 如果shot, trace的个数与数据库中的记录相符, 则按顺序直接将时间写入byteBuff中,
	 * 然后将byteBuff覆盖数据库.
	 * 否则按shot ID查找数据库中的记录, 道数不同时再按receiver ID匹配写入时间.
	 */
	private void saveToDatabase(String all3dtt) throws Exception {
		// Layout used here: a 200-byte header, then 120-byte trace records indexed by trace
		// number, with the time float at record offset 76. The file is opened read-write and
		// closed in finally even when an error is thrown.
		statusBar.setProgressValue(0);
		statusBar.setText("Placing Time into Database ...");
		String databaseFileName = FileNameManager.getFileName(doc.projectFileName, ".gdb");
								
		RandomAccessFile databaseFile = new RandomAccessFile(databaseFileName, "rw");
		try {
			
		Shot shots[] = doc.getShots();
		int shotCount = doc.getShotCount();

		int nt = 0;
		for (int is = 0; is < shotCount; is++)
			nt += shots[is].end - shots[is].start + 1;
		
		// The fast path applies when the header's shot count (int at 12) and total trace count
		// (int at 4) both equal the document's. Each shot's traces are then taken to sit in the
		// same order from index s.start.
		boolean match = true;
			
		byte[] byteBuff = new byte[200];
			
		databaseFile.read(byteBuff);
			
		int nsGDB = ByteUtil.getInt(byteBuff, 12);
			
		if(shotCount != nsGDB)
			match = false;			
		int ntGDB = ByteUtil.getInt(byteBuff, 4);
		if(nt != ntGDB)
			match = false;	
		
		HashMap<Integer, GeomUniqueData> map = null;
		int maxTraces = 0;
		map = new HashMap<Integer, GeomUniqueData>();
		// Shot records of 50 bytes follow the trace records and a block of 12-byte entries counted
		// by the header int at 8. For example, 1000 traces and 10 entries give 200 + 120000 + 120
		// = 120320.
		long headerPos = 200L + ByteUtil.getInt(byteBuff, 4) * 120L
				+ ByteUtil.getInt(byteBuff, 8) * 12L;
			
		databaseFile.seek(headerPos);
			
		// Indexes the shot records by id and keeps the widest trace span, so one buffer can hold
		// any shot's records.
		for(int i = 0; i < nsGDB; i++)
		{
			databaseFile.read(byteBuff, 0, 50);
			
			GeomUniqueData gd = new GeomUniqueData();
			gd.getData(byteBuff);
			
			map.put(gd.id, gd);
			int traces = gd.end - gd.start + 1;
			
			if(maxTraces < traces)
			    maxTraces = traces;				
		}
		byteBuff = new byte[maxTraces * 120];	
		
		// Progress moves once every nstep shots: 250 shots give nstep 3, so the bar updates after
		// every third shot.
		int nstep = (shotCount / 100) + 1;
		int istep = 0;
		for (int i = 0; i < shotCount; i++) {
			if (istep == nstep) {
				statusBar.setProgressValue((i + 1)
						/ (float) shotCount);
				istep = 0;
			}
			istep++;
			Shot s = shots[i];
			int nTraces = s.end - s.start + 1;
			// Each trace in traceBuff takes 28 bytes, with the receiver ID at +8 and the time
			// float at +24.
			byte[] traceBuff = doc.getTrace_CommonShot(s);
			if(match)
			{
				int traceLen = nTraces * 120;
				long pf = 200L + s.start * 120L;
				databaseFile.seek(pf);
					
				databaseFile.read(byteBuff, 0, traceLen);
				for (int j = 0; j < nTraces; j++) {
					// Trace j of the document goes into record j, which relies on both sides using
					// the same trace order.
					float time = ByteUtil.getFloat(traceBuff, j * 28 + 24);
					ByteUtil.putFloat(time, byteBuff, j * 120 + 76);	
				}
				databaseFile.seek(pf);
				databaseFile.write(byteBuff, 0, traceLen);
			}
			else
			{
				// Shots whose ID has no record in the database are skipped.
				GeomUniqueData gd = map.get(s.shotID);
				if(gd == null) continue;
				long pf = 200L + gd.start * 120L;	
				databaseFile.seek(pf);
				int tracesGDB = gd.end - gd.start + 1;
				int traceLen = tracesGDB * 120;
				databaseFile.read(byteBuff, 0, traceLen);
				if(nTraces == tracesGDB)
				{
					for (int j = 0; j < nTraces; j++) {
						float time = ByteUtil.getFloat(traceBuff, j * 28 + 24);
						ByteUtil.putFloat(time, byteBuff, j * 120 + 76);	
					}
				}
				else
				{
					// When trace counts differ, each pick goes to the first record in the shot
					// whose receiver ID at offset 44 equals the trace's. Picks with no matching
					// receiver are dropped.
					for (int j = 0; j < nTraces; j++) {
						int p1 = j * 28;
						int recID = ByteUtil.getInt(traceBuff, p1 + 8);
						float time = ByteUtil.getFloat(traceBuff, p1 + 24);
						for(int k = 0; k < tracesGDB; k++)
						{
							int receiverID = ByteUtil.getInt(byteBuff, k * 120 + 44);
							if(receiverID == recID)
							{
								ByteUtil.putFloat(time, byteBuff, k * 120 + 76);
								break;
							}	
						}
					}	
				}
				// The whole block is written back, so unmatched records keep the values just read.
				databaseFile.seek(pf);
				databaseFile.write(byteBuff, 0, traceLen);
			}
		}
		
		byteBuff = null;
		} finally {
			databaseFile.close();
		}
		statusBar.setProgressValue(0);
		statusBar.setText(" ");		
	}
	/**
	 * 保存时间文件, all2dTT为2D格式, all3dTT为3D格式
	 */
	private void writeAllttTimeFile(String all2dTT, String all3dTT)
			throws Exception {

		// Writes every shot to both _all files. The 2D file gets an ID/count line, an x/z line,
		// then receiver ID, x, z and time per trace. The 3D file puts ID, count, x, y and z on one
		// line and adds receiver y. Fields sit in 15-column slots of an 80-character line.
		statusBar.setText("Exporting all ...");
		statusBar.setProgressValue(0);
		
		Shot shots[] = doc.getShots();
		int shotCount = doc.getShotCount();		
		ArrayList<Shot> list = new ArrayList<Shot>();
		for(int i = 0; i < shotCount; i++)
		{
			Shot s = shots[i];
			list.add(s);
		}

	
		int length = 80;
		char[] buffer = new char[length];//buffer存储写入的字符串
		
		PrintWriter writer2d = new PrintWriter(new BufferedWriter(
				new FileWriter(all2dTT)));
		PrintWriter writer3d = new PrintWriter(new BufferedWriter(
				new FileWriter(all3dTT)));
		
		/*
		 * shotCount iunit(1,米2,英尺)
		 */	
		writer2d.println(shotCount + "        " + iunit);
		writer3d.println(shotCount +  "        " + iunit);
		
		int nstep = (shotCount / 100) + 1;
		int istep = 0;
		for(int i = 0; i < shotCount; i++) {
			if (istep == nstep) {
				statusBar.setProgressValue((i + 1)
						/ (float) shotCount);
				istep = 0;
			}
			istep++;
			Shot s = list.get(i);
			int nTraces = s.end - s.start + 1;
			
			
			byte[] traceBuff = doc.getTrace_CommonShot(s);
			
			float x = s.x;
			float y = s.y;
			// The written source z is the sum of s.z and s.depth.
			float z = s.z + s.depth;
			
			// 四舍五入到0.01
			x = Math.round(x * 100) / 100.0f;
			// Coordinates are rounded to hundredths: 123.456 times 100 is 12345.6, which rounds to
			// 12346 and is written as 123.46.
			y = Math.round(y * 100) / 100.0f;
			z = Math.round(z * 100) / 100.0f;

			// 2D: shotID nTraces, then x z
			clearBuffer(buffer);
			addString(buffer, 0, s.shotID);
			addString(buffer, 15, nTraces);
			writer2d.println(String.valueOf(buffer));
			clearBuffer(buffer);
			addString(buffer, 0, x);
			addString(buffer, 15, z);
			writer2d.println(String.valueOf(buffer));
			
			// 3D: shot_id  shot_trace  xsrc  ysrc zsrc
			clearBuffer(buffer);
			addString(buffer, 0, s.shotID);
			addString(buffer, 15, nTraces);
			addString(buffer, 30, x);
			addString(buffer, 45, y);
			addString(buffer, 60, z);
			writer3d.println(String.valueOf(buffer));
			int npicked = 0;
			/*
			 * 2D: recID recX  recZ  time
			 * 3D: recID recX  recY  recZ  time
			 */
			for (int j = 0; j < nTraces; j++) {
				int p = j * 28;
				
				int recID = ByteUtil.getInt(traceBuff, p+8);
				float recX = ByteUtil.getFloat(traceBuff, p+12);
				float recY = ByteUtil.getFloat(traceBuff, p+16);
				float recZ = ByteUtil.getFloat(traceBuff, p+20);
				float time = ByteUtil.getFloat(traceBuff, p+24);
				
				// 四舍五入到0.01
				recX = Math.round(recX * 100) / 100.0f;
				recY = Math.round(recY * 100) / 100.0f;
				recZ = Math.round(recZ * 100) / 100.0f;
				
				// Only positive times are rounded to four decimals; zero and negative values pass
				// unchanged into both files.
				if(time > 0)
					time = Math.round(time * 10000) / 10000.0f;

				clearBuffer(buffer);
				addString(buffer, 0, recID);
				addString(buffer, 15, recX);
				addString(buffer, 30, recZ);
				addString(buffer, 45, time);
				writer2d.println(String.valueOf(buffer));

				clearBuffer(buffer);
				addString(buffer, 0, recID);
				addString(buffer, 15, recX);
				addString(buffer, 30, recY);
				addString(buffer, 45, recZ);
				addString(buffer, 60, time);
				writer3d.println(String.valueOf(buffer));
				// A time of zero or more counts as picked; the count stored in pickCount decides
				// which shots writeTraveltimetTimeFile keeps.
				if(time >= 0) npicked++;
			}
			s.pickCount = npicked;
		}

		writer2d.flush();
		writer2d.close();
		writer3d.flush();
		writer3d.close();
		statusBar.setProgressValue(0);
		statusBar.setText(" ");
	}
	/**
	 * 将时间文件进行输出
	 * @return false if there is no picked time
	 */
	public boolean writeTraveltimetTimeFile(String ttFile, boolean offsetScaler,
			float[] errorShotTime, float[] errorReceiverTime)
			throws Exception
	{
		// Keeps shots with pickCount above zero, sorts them by source X and sorts each shot's
		// traces by receiver X, leaving out negative times. The per-shot count is recounted from
		// the sorted traces, so it matches the number of trace lines written.
		statusBar.setText("Exporting picked time...");
		statusBar.setProgressValue(0);
		Shot shots[] = doc.getShots();
		int shotCount = doc.getShotCount();	
		ArrayList<Shot> list = new ArrayList<Shot>();
		for(int i = 0; i < shotCount; i++)
		{
			Shot s = shots[i];
			if(s.pickCount > 0) list.add(s);	
		}
		shotCount = list.size();			
		if(shotCount == 0)
		{	
			String msg = "No picked time.";
			JOptionPane.showMessageDialog(this, msg, "Info",
					JOptionPane.INFORMATION_MESSAGE);					
			return false;
		}
		
		if(shotCount > 1)
		    quicksort_shot(list, 0, shotCount - 1);		
		int length = 80;
		char[] buffer = new char[length];	
		PrintWriter writer = new PrintWriter(new BufferedWriter(
				new FileWriter(ttFile)));	
		/*
		 * shotCount iunit
		 */	
		writer.println(shotCount + "        " + iunit);
		int nstep = (shotCount / 100) + 1;
		int istep = 0;
		for(int i = 0; i < shotCount; i++) {
			if (istep == nstep) {
				statusBar.setProgressValue((i + 1)
						/ (float) shotCount);
				istep = 0;
			}
			istep++;
			Shot s = list.get(i);
			int nTraces = s.end - s.start + 1;
			byte[] traceBuff = doc.getTrace_CommonShot(s);	
			// Sorts the buffer returned by doc in place, by receiver X.
			quicksort_trace(traceBuff, 0, nTraces - 1);			
			float sx = s.x;
			float sy = s.y;
			float sz= s.z + s.depth;
			float x = Math.round(sx * 100) / 100.0f;
			float z = Math.round(sz * 100) / 100.0f;
			int nPickCount = 0;
			for (int j = 0; j < nTraces; j++) {
				int p = j * 28;
				float time = ByteUtil.getFloat(traceBuff, p + 24);
				if(time >= 0) nPickCount++;
			}
			s.pickCount = nPickCount;
			/*
			 *  shot_id shot_tracecount
			 */
			clearBuffer(buffer);
			addString(buffer, 0, s.shotID);
			addString(buffer, 15, s.pickCount);
			writer.println(String.valueOf(buffer));
			/*
			 *  xsrc  zsrc
			 */
			clearBuffer(buffer);
			addString(buffer, 0, x);
			addString(buffer, 15, z);
			writer.println(String.valueOf(buffer));
            /*
             * recID recX  recZ  time
             */
			for (int j = 0; j < nTraces; j++) {
				int p = j * 28;
				float time = ByteUtil.getFloat(traceBuff, p + 24);
				if(time < 0) continue;
				if(errorShotTime != null || errorReceiverTime != null)
				{
					// The shot index passed on is the position in the filtered, sorted list. The
					// receiver index comes from the receiver ID via doc.getReceiverSequenceFromID
					// and stays 0 when no receiver array is given.
					int is = i;
					int ir = 0;
					if(errorReceiverTime != null)
					{
						ir = ByteUtil.getInt(traceBuff, p + 8);
						ir = doc.getReceiverSequenceFromID(ir);
					}
					time = doc.getCorrectionTime(errorShotTime, errorReceiverTime, time, is, ir);
				}
				int recID = ByteUtil.getInt(traceBuff, p + 8);
				float recX = ByteUtil.getFloat(traceBuff, p + 12);
				float recY = ByteUtil.getFloat(traceBuff, p + 16);
				float recZ = ByteUtil.getFloat(traceBuff, p + 20);
				
				if(offsetScaler)
				{
					// Scales the time by |dx| over the horizontal distance: dx 3 and dy 4 give d
					// 5, so 0.1 becomes 0.06. A receiver within 0.00001 of the source gets time 0.
					float d = (float)Math.sqrt((sx - recX) * (sx - recX) + (sy - recY) * (sy - recY));								
					if(d < 0.00001) time = 0;
					else time = time * Math.abs(sx - recX) / d;
				}	
				recX = Math.round(recX * 100) / 100.0f;
				recZ = Math.round(recZ * 100) / 100.0f;
				// Here every written time is rounded to four decimals, because negative times were
				// already skipped.
				time = Math.round(time * 10000) / 10000.0f;		
				clearBuffer(buffer);
				addString(buffer, 0, recID);
				addString(buffer, 15, recX);
				addString(buffer, 30, recZ);
				addString(buffer, 45, time);
				writer.println(String.valueOf(buffer));
			}	
		}	
		writer.flush();
		writer.close();
		
		statusBar.setProgressValue(0);
		statusBar.setText(" ");
		return true;
	}
	/**
	 * Records the export as XML in _picker.hst: project, module, a parent history name built from
	 * the .prj name, the input SEG-Y file and the output file. The Parameters element is attached
	 * to the input element, since fieldEle still refers to it at that point.
	 */
	private void saveHisFile(boolean offsetScaler)
	{
		String outputFile = outputFileField.getFileName();
		String xmlFile = doc.buildProjectFileName("_picker.hst");
		
		String segyFile = doc.getSEGYFileName();
		
		// Reached from RunTask only after picks were written, so doc has at least one shot.
		int firstShotID = doc.getNthShot(0).shotID;
		int lastShotID = doc.getNthShot(doc.getShotCount() - 1).shotID;
		
		int pickIntervals[] = doc.getPickInterval();
		
		int pickInterval = pickIntervals[0];
		if(pickIntervals[0] != pickIntervals[1]) pickInterval = -1;	
		Document xdoc = XmlUtility.createXMLDocument();
		Element rootEle = xdoc.createElement("ThrustLineHistory");
		xdoc.appendChild(rootEle);
		
		String value = FileNameManager.projectName;
		if (value == null) value = "null";
		Element fieldEle = xdoc.createElement("project");
		XmlUtility.appendTextNode(fieldEle, "Name", value, xdoc);
		rootEle.appendChild(fieldEle);
		
		fieldEle = xdoc.createElement("module");
		XmlUtility.appendTextNode(fieldEle, "Name", "PICKER", xdoc);
		rootEle.appendChild(fieldEle);
		
		fieldEle = xdoc.createElement("parent");
		XmlUtility.appendTextNode(fieldEle, "Name", doc.projectFileName.replace(".prj", "_geom.hst"), xdoc);	
		rootEle.appendChild(fieldEle);	
		
		fieldEle = xdoc.createElement("input");
		XmlUtility.appendTextNode(fieldEle, "Name", segyFile, xdoc);
		rootEle.appendChild(fieldEle);					
		
		Element subfieldEle = xdoc.createElement("Parameters");
		XmlUtility.appendTextNode(subfieldEle, "First_Shot_ID", Integer.toString(firstShotID), xdoc);
		
		XmlUtility.appendTextNode(subfieldEle, "Last_Shot_ID", Integer.toString(lastShotID), xdoc);
		if(pickInterval >= 0) pickInterval = 1;
		XmlUtility.appendTextNode(subfieldEle, "Shot_Interval_for_Picking", Integer.toString(pickInterval), xdoc);
		XmlUtility.appendTextNode(subfieldEle, "Correct_Picks_for_Y_Offset", Boolean.toString(offsetScaler), xdoc);
		// The sample rate times 1000 is truncated to an int, then written in float form such as
		// "2.0".
		XmlUtility.appendTextNode(subfieldEle, "Sample_Interval_ms", Float.toString((int)(doc.segyData.getMetaData().getSampleRate()*1000)), xdoc);
		fieldEle.appendChild(subfieldEle);	
		fieldEle = xdoc.createElement("output");
		XmlUtility.appendTextNode(fieldEle, "Name", outputFile, xdoc);
		rootEle.appendChild(fieldEle);				
		try
		{
			XmlUtility.saveXMLDocument(xdoc, xmlFile);
		}
		catch (Exception e)
		{
			// A save failure is only reported in a message box; the exported time files are
			// already complete.
			JOptionPane.showMessageDialog(frame, "Can not save to " + xmlFile);
		}		
	}
	/**
	 * Ascending quicksort on source X with a middle pivot and two converging indexes. Each swap
	 * removes and reinserts at the same index, so the list size and other positions stay
	 * unchanged.
	 */
	private void quicksort_shot(ArrayList<Shot> list, int lo, int hi)
	{
		int i = lo, j = hi;	
		float x = list.get((lo + hi) / 2).x;		
		while(true)
		{
			while(list.get(i).x < x) i++;
			while(list.get(j).x > x) j--;
			if(i <= j)
			{
				Shot si = list.get(i);
				Shot sj = list.get(j);
				list.remove(j);
				list.add(j, si);
				
				list.remove(i);
				list.add(i, sj);
				i++;
				j--;
				
			}
			if(i > j) break;
		}
		if (lo < j) quicksort_shot(list, lo, j);
		if (i < hi) quicksort_shot(list, i, hi);
	}
	/**
	 * The same quicksort over 28-byte trace records, keyed on receiver X at +12. A swap exchanges
	 * the five fields from +8 to +24.
	 */
	private void quicksort_trace(byte[] traceBuff, int lo, int hi)
	{
		int i = lo, j = hi;	
		float x = ByteUtil.getFloat(traceBuff, ((lo + hi) / 2)* 28 + 12);
		while(true)
		{
			while(ByteUtil.getFloat(traceBuff, 28 * i + 12) < x) i++;
			while(ByteUtil.getFloat(traceBuff, 28 * j + 12) > x) j--;
			
			if(i <= j)
			{
				int pi = i * 28;
				int id1 = ByteUtil.getInt(traceBuff, pi + 8);
				float x1 = ByteUtil.getFloat(traceBuff, pi + 12);
				float y1 = ByteUtil.getFloat(traceBuff, pi + 16);
				float z1 = ByteUtil.getFloat(traceBuff, pi + 20);;
				float t1 = ByteUtil.getFloat(traceBuff, pi + 24);;
				
				int pj = j * 28;
				int id2 = ByteUtil.getInt(traceBuff, pj + 8);
				float x2 = ByteUtil.getFloat(traceBuff, pj + 12);
				float y2 = ByteUtil.getFloat(traceBuff, pj + 16);
				float z2 = ByteUtil.getFloat(traceBuff, pj + 20);;
				float t2 = ByteUtil.getFloat(traceBuff, pj + 24);;
				
				ByteUtil.putInt(id2, traceBuff, pi + 8);
				ByteUtil.putFloat(x2, traceBuff, pi + 12);
				ByteUtil.putFloat(y2, traceBuff, pi + 16);
				ByteUtil.putFloat(z2, traceBuff, pi + 20);
				ByteUtil.putFloat(t2, traceBuff, pi + 24);
				
				ByteUtil.putInt(id1, traceBuff, pj + 8);
				ByteUtil.putFloat(x1, traceBuff, pj + 12);
				ByteUtil.putFloat(y1, traceBuff, pj + 16);
				ByteUtil.putFloat(z1, traceBuff, pj + 20);
				ByteUtil.putFloat(t1, traceBuff, pj + 24);
				
				i++;
				j--;		
			}
			if(i > j) break;
		}
		if (lo < j) quicksort_trace(traceBuff, lo, j);
		if (i < hi) quicksort_trace(traceBuff, i, hi);
	}
	private void clearBuffer(char[] buffer) {
		Arrays.fill(buffer, ' ');
	}
	/**
	 * Writes the decimal text at offset and shifts non-negative values one column right, so digits
	 * line up with negatives that use that column for the minus sign. For example, 12 at offset 15
	 * fills columns 16 and 17, while -12 fills 15 to 17.
	 */
	private void addString(char[] buffer, int offset, int f) {//辨别f是否是负数
		if (f == 0) f = 0;
		String s = String.valueOf(f);
		int n = s.length();
		if (f >= 0)
			offset++;		
		for (int j = 0; j < n; j++) {
			buffer[j + offset] = s.charAt(j);
		}
	}
	private void addString(char[] buffer, int offset, float f) {
		// Replaces negative zero with positive zero (-0.0f == 0 holds), so "-0.0" is never
		// printed.
		if (f == 0) f = 0;
		String s = String.valueOf(f);
		int n = s.length();
		if (f >= 0)
			offset++;
		for (int j = 0; j < n; j++) {
		
			buffer[j + offset] = s.charAt(j);
		}
	}
	/**
	 * Returns false when doc has no SEG-Y header map; otherwise the map answers for the given
	 * header offset.
	 */
	public boolean isHeaderUsed(int offset) {
		if (doc.segyMap == null) return false;
		return doc.segyMap.isHeaderUsed(offset);	
	}
}
