/*
 * Shows a non-modal dialog that exports the per-project shot, receiver and pick data into two
 * binary traveltime files, two matching text .u listings and two ID index files, and can write
 * sequential shot and receiver IDs into each project's SEG-Y trace headers. The checkboxes and
 * fields choose renumbering and header byte positions. apply derives the companion file names and
 * starts a worker thread that calls runTask, which deletes old outputs, runs saveGttFile and then
 * saveIDIndexFile. nameV, shotList and receiverList are read in parallel by project index. The
 * pickCount of each shot and the ok flag of each receiver, set during the first pass of
 * saveGttFile, decide what the unique outputs contain.
 */
package com.torvatec.util;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.segy.Receiver;
import com.torvatec.segy.Shot;

import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Keeps the caller's lists by reference, so the pickCount and ok values written during an export
 * stay on the caller's Shot and Receiver objects.
 */
public class DisplayGeometryMapGtt extends JDialog {

	private DisplayGeometryMapDoc doc;
	/**
	 * Project file names, where index i matches index i of shotList and receiverList; nameV.get(0)
	 * supplies the unit written to every output header.
	 */
	private Vector<String> nameV;
	/**
	 * One Shot array per project, in the order their picks appear in that project's .trace file.
	 */
	private ArrayList<Shot[]> shotList;
	/**
	 * One Receiver array per project; saveGttFile sets each receiver's ok flag when at least one
	 * of its picks is kept.
	 */
	private ArrayList<Receiver[]> receiverList;
	private FilePanel outFilePanel;
	private JCheckBox shotBox, receiverBox;
	/**
	 * Hold 1-based byte positions within a 240-byte SEG-Y trace header, and are enabled only while
	 * the matching checkbox is selected.
	 */
	private Field sidField, ridField;
	
	private StatusBar statusBar;
	
	/**
	 * Kept so the worker thread can re-enable it after a run; apply disables it first, so OK
	 * cannot start a second run while one is going.
	 */
	private JButton okButton;
	
	public DisplayGeometryMapGtt(JDialog mainFrame,
			DisplayGeometryMapDoc doc, Vector<String> nameV,
			ArrayList<Shot[]> shotList, ArrayList<Receiver[]> receiverList,
			String projectMapName) {
		// Non-modal, so the owner window stays usable while the export thread runs.
		super(mainFrame, false);
		
		this.doc = doc;
		this.nameV = nameV;
		this.shotList = shotList;
		this.receiverList = receiverList;
		
		init();
		// The checkboxes start unselected, so this call leaves both ID fields disabled until a box
		// is ticked.
		updateIDField();
		
		// Proposes a default output name built from projectMapName and this suffix; the user can
		// change it in the panel.
		String name = FileNameManager.getFileName(projectMapName, "_mline.3dttb");
		outFilePanel.setFileName(name);
	}

	private void init() {
		// One constraints object is reused for every control, so each block below sets again every
		// constraint it relies on; values left over from the previous control would otherwise
		// carry over.
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		setLayout(layout);
		
		int row = 0;
		JLabel label = new JLabel("Number Picker:");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, c);
		add(label);
		
		// Each count label shows the doc's picker count over its total, for example "File:  3 /
		// 5".
		label = new JLabel("        File:  " + doc.nfile_picker + " / " + doc.nfile);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(5, 10, 0, 10);
		layout.setConstraints(label, c);
		add(label);

		label = new JLabel("        Shot:  " + doc.nshot_picker + " / " + doc.nshot);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(label, c);
		add(label);

		label = new JLabel("        Trace:  " + doc.ntrace_picker + " / " + doc.ntrace);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(label, c);
		add(label);

		shotBox = new JCheckBox("Reset Shot ID");
		c.gridx = 0;
		// row is not incremented here, so receiverBox goes into the same grid row, and its
		// 150-pixel left inset places it to the right of shotBox.
		c.gridy = row;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(shotBox, c);
		add(shotBox);
		
		receiverBox = new JCheckBox("Reset Receiver ID");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 150, 0, 10);
		layout.setConstraints(receiverBox, c);
		add(receiverBox);
		
		sidField = new Field("Export Shot ID to SEGY Trace Offset", null, 0, 0, 250);
		sidField.setColumns(4);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 20, 0, 10);
		layout.setConstraints(sidField, c);
		add(sidField);
		
		ridField = new Field("Export Receiver ID to SEGY Trace Offset", null, 0, 0, 250);
		ridField.setColumns(4);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 20, 0, 10);
		layout.setConstraints(ridField, c);
		add(ridField);
		
		outFilePanel = new FilePanel("Output 3D Traveltime File", "Output 3D Traveltime File", FileDialog.SAVE, true, "*.3dttb");
		outFilePanel.setColumns(30);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(outFilePanel, c);
		add(outFilePanel);

		ActionPanel actionPanel = new ActionPanel();
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20, 10, 10, 10);
		layout.setConstraints(actionPanel, c);
		add(actionPanel);
		
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply();
			}
		};
		actionPanel.getOkButton().addActionListener(l);
		okButton = actionPanel.getOkButton();
		
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		};
		actionPanel.getCancelButton().addActionListener(l);
   
		statusBar = new StatusBar();
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(statusBar, c);
		add(statusBar);

		// Both checkboxes share this listener, which recomputes the enabled state of both ID
		// fields.
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateIDField();
			}
		};
		shotBox.addActionListener(l);
		receiverBox.addActionListener(l);
	}
	
	private void updateIDField() {
		sidField.setEnabled(shotBox.isSelected());
		ridField.setEnabled(receiverBox.isSelected());
	}
	
	/**
	 * Runs on the event thread. It checks the output name, derives the three companion names from
	 * it and hands the slow work to a RusTask thread so the dialog stays responsive.
	 */
	private void apply() {
		okButton.setEnabled(false);
		String outFileName = outFilePanel.getFileName();
		if (outFileName == null) {
			JOptionPane.showMessageDialog(this, "Output Traveltime File is not valid.",
				"Error", JOptionPane.ERROR_MESSAGE);
			okButton.setEnabled(true);
			return;
		}
		
		// The all-picks binary, the shot index and the receiver index share the chosen base name
		// and differ only in suffix.
		String outAllFileName = FileNameManager.getFileName(outFileName, "_all.3dttb");
		String sidFileName = FileNameManager.getFileName(outFileName, "_sid_index.dat");
		String ridFileName = FileNameManager.getFileName(outFileName, "_rid_index.dat");
		
		RusTask task = new RusTask(outFileName, outAllFileName, sidFileName, ridFileName);
		task.start();
	}

	private void close() {
		setVisible(false);
		dispose();
	}
	
	/**
	 * Carries the four output names to runTask on its own thread.
	 */
	private class RusTask extends Thread {
		String outFileName, outAllFileName;
		String sidFileName, ridFileName;
		
		RusTask(String outFileName, String outAllFileName,
				String sidFileName, String ridFileName) {
			super();
			
			this.outFileName = outFileName;
			this.outAllFileName = outAllFileName;
			this.sidFileName = sidFileName;
			this.ridFileName = ridFileName;
		}
		
		public void run() {
			runTask(outFileName, outAllFileName, sidFileName, ridFileName);
		}
		
	};
	
	private void runTask(String outFileName, String outAllFileName,
			String sidFileName, String ridFileName) {
		// Existing outputs are deleted first, so no file from an earlier run survives under these
		// names once this run starts.
		File file = new File(outFileName);
		if (file.exists()) file.delete();
		
		file = new File(outAllFileName);
		if (file.exists()) file.delete();
		
		file = new File(sidFileName);
		if (file.exists()) file.delete();
		
		file = new File(ridFileName);
		if (file.exists()) file.delete();
			
		String err = saveGttFile(outFileName, outAllFileName);

		// The index files are written only after the traveltime export succeeds, so the error
		// shown comes from the first step that failed.
		if (err == null) err = saveIDIndexFile(sidFileName, ridFileName);
		
		statusBar.setText(" ");
		statusBar.setProgressValue(0);
		
		if (err == null) JOptionPane.showMessageDialog(this,
			"Create 3D Traveltime File has been completed.",
			"Info", JOptionPane.INFORMATION_MESSAGE);
		else JOptionPane.showMessageDialog(this, "Error to Create 3D Traveltime File.\n" + err,
			"Error", JOptionPane.ERROR_MESSAGE);
		
		okButton.setEnabled(true);
	}

	/**
	 * Makes one pass over every project and shot. Every pick goes to outAllFileName, and only
	 * picks with 0 <= time < 20 go to outFileName. Each shot record is a 28-byte header (int id,
	 * int count, double x, double y, float z) followed by count 28-byte entries (int id, double x,
	 * double y, float z, float time). A second phase writes the .u listings. Returns null on
	 * success, otherwise an error message.
	 */
	private String saveGttFile(String outFileName, String outAllFileName) {
		statusBar.setText("Save file...");

		// Statistics ending in 1 cover all picks and those ending in 2 cover only kept picks; the
		// time ranges go into the summary lines of the two .u files.
		float minTime1 = Float.POSITIVE_INFINITY;
		float maxTime1 = Float.NEGATIVE_INFINITY;
		float minOffset1 = Float.POSITIVE_INFINITY;
		float maxOffset1 = Float.NEGATIVE_INFINITY;
		
		long numTrace2 = 0;
		int maxReceiverPerShot2 = 0;
		float minTime2 = Float.POSITIVE_INFINITY;
		float maxTime2 = Float.NEGATIVE_INFINITY;
		float minOffset2 = Float.POSITIVE_INFINITY;
		float maxOffset2 = Float.NEGATIVE_INFINITY;
		
		boolean resid = shotBox.isSelected();
		boolean rerid = receiverBox.isSelected();
		
		int sidOffset = -1;
		int ridOffset = -1;
		
		if (resid) {
			try {
				sidOffset = Integer.parseInt(sidField.getText());
			}
			catch (Exception e) {
				return "Export Shot ID to SEGY Trace Offset is not valid:\n" + e.getMessage();
			}
			
			if (sidOffset <= 0) return "Export Shot ID to SEGY Trace Offset <= 0";
			
			// Converts the 1-based position to a 0-based seek offset: an entry of 9 becomes 8, so
			// the ID fills bytes 9-12 of each trace header. A value of -1 means no SEG-Y write.
			sidOffset--;
		}
		
		if (rerid) {
			try {
				ridOffset = Integer.parseInt(ridField.getText());
			}
			catch (Exception e) {
				return "Export Receiver ID to SEGY Trace Offset is not valid:\n" + e.getMessage();
			}
			
			if (ridOffset <= 0) return "Export Receiver ID to SEGY Trace Offset <= 0";
			
			ridOffset--;
		}
		
		// ishot numbers shots 1, 2, 3 and so on across all projects in processing order; nreceiver
		// is the first renumbered receiver ID for the current project.
		int ishot = 1;
		int nreceiver = 1;
		// receiverMap maps a receiver ID to its index in the current project's array; receiverMap2
		// maps it to its renumbered ID.
		HashMap<Integer, Integer> receiverMap = new HashMap<Integer, Integer>();
		HashMap<Integer, Integer> receiverMap2 = new HashMap<Integer, Integer>();

		// Each buffer holds one 28-byte shot header plus doc.maxTrace entries, so no shot may have
		// more traces than doc.maxTrace.
		byte[] traceBuf = new byte[doc.maxTrace*28 + 28];
		byte[] gttBuf1 = new byte[doc.maxTrace*28 + 28];
		byte[] gttBuf2 = new byte[doc.maxTrace*28 + 28];

		RandomAccessFile rma1 = null, rma2 = null, segyFile = null, traceFile = null;
		try {
			rma1 = new RandomAccessFile(outAllFileName, "rw");
			rma2 = new RandomAccessFile(outFileName, "rw");
			// Truncates both files so that reopening an existing file leaves no stale trailing
			// bytes.
			rma1.setLength(0);
			rma2.setLength(0);
			
			// Reserves the 8-byte file header. A new array is all zeros, and these bytes are
			// overwritten with the shot count and unit once the totals are known.
			rma1.write(traceBuf, 0, 8);
			rma2.write(traceBuf, 0, 8);

			long traceLength = 0;
			int nfile = nameV.size();
			
			for(int ifile = 0; ifile < nfile; ifile++) {
				statusBar.setProgressValue((float)(1+ifile)/(float)nfile);

				String projectName = nameV.get(ifile);
				
				// open trace file
				String traceFileName = FileNameManager.getFileName(projectName, ".trace");
				// The .trace file holds 28-byte pick entries read sequentially, s.end - s.start +
				// 1 per shot, so the shot array order must match the entry order in the file.
				traceFile = new RandomAccessFile(traceFileName, "r");
				
				// open segy file
				if (sidOffset != -1 || ridOffset != -1) {
					BufferedReader stream = new BufferedReader(new FileReader(projectName));
					
					String segyName = stream.readLine().trim();

					stream.readLine().trim();
					
					String newName = stream.readLine().trim();
					
					stream.close();
					
					if (newName != null && newName.startsWith("TransformedSEGY")) {
						StringTokenizer token = new StringTokenizer(newName, "=");

						token.nextToken();

						newName = token.nextToken().trim();

						if (!newName.equalsIgnoreCase("null")) segyName = newName;
					}

					segyFile = new RandomAccessFile(segyName, "rw");
					
					// Reads the sample count of the first trace header (bytes 115-116 in SEG-Y,
					// after the 3600-byte file header). Every trace is then taken as 240 header
					// bytes plus 4-byte samples; for example, 1000 samples gives a traceLength of
					// 4240.
					segyFile.seek(3600 + 114);
					traceLength = segyFile.readUnsignedShort();
					traceLength = 240 + traceLength*4;
				}
				
				// process each shot, each receiver
				Shot[] shots = shotList.get(ifile);
				int ns = shots.length;

				Receiver[] receivers = receiverList.get(ifile);
				int nr = receivers.length;
				
				receiverMap.clear();
				receiverMap2.clear();
				
				// ok is reset here, so each flag reflects only that project's picks. Renumbering
				// continues from earlier projects: if the first project has 3 receivers, the next
				// project's first receiver becomes 4.
				for(int ir = 0; ir < nr; ir++) {
					Receiver r = receivers[ir];
					r.ok = false;
					
					receiverMap.put(r.id, ir);
					if (rerid) receiverMap2.put(r.id, nreceiver + ir);
				}
				
				for(int is = 0; is < ns; is++) {
					Shot s = shots[is];
					
					int nt = s.end - s.start + 1;
					traceFile.read(traceBuf, 0, nt*28);
					
					int mt = 0;
					for(int it = 0; it < nt; it++) {
						int p = it*28;
						// In a pick entry the receiver ID sits at byte 8 and the pick time at byte
						// 24; no other field is used.
						int recID = ByteUtil.getInt(traceBuf, p+8);
						float time = ByteUtil.getFloat(traceBuf, p+24);
						
						int ir = receiverMap.get(recID);
						float recX = receivers[ir].x;
						float recY = receivers[ir].y;
						float recZ = receivers[ir].z;
						
						int rid = recID;
						if (rerid) rid = receiverMap2.get(recID);
						
						// Entries follow the 28-byte shot header and stay in original trace order,
						// which the SEG-Y loop below relies on when it reads IDs back by trace
						// index.
						int pp = it*28 + 28;
						ByteUtil.putInt(rid, gttBuf1, pp+0);
						ByteUtil.putDouble(recX, gttBuf1, pp+4);
						ByteUtil.putDouble(recY, gttBuf1, pp+12);
						ByteUtil.putFloat(recZ, gttBuf1, pp+20);
						ByteUtil.putFloat(time, gttBuf1, pp+24);
						
						if (minTime1 > time) minTime1 = time;
						if (maxTime1 < time) maxTime1 = time;
						
						// Offset is horizontal distance only; the z values do not enter it.
						float d = (float)Math.sqrt((s.x-recX)*(s.x-recX) + (s.y-recY)*(s.y-recY));
						if (maxOffset1 < d) maxOffset1 = d;
						if (minOffset1 > d) minOffset1 = d;
						
						// save unique file
						if (time >= 0 && time < 20) {
							receivers[ir].ok = true;
							
							pp = mt*28 + 28;
							ByteUtil.putInt(rid, gttBuf2, pp+0);
							ByteUtil.putDouble(recX, gttBuf2, pp+4);
							ByteUtil.putDouble(recY, gttBuf2, pp+12);
							ByteUtil.putFloat(recZ, gttBuf2, pp+20);
							ByteUtil.putFloat(time, gttBuf2, pp+24);
							
							if (minTime2 > time) minTime2 = time;
							if (maxTime2 < time) maxTime2 = time;

							if (maxOffset2 < d) maxOffset2 = d;
							if (minOffset2 > d) minOffset2 = d;
							
							mt++;
						}
					}
					
					// record trace picker
					s.pickCount = mt;
					
					// write header
					if (resid) ByteUtil.putInt(ishot, gttBuf1, 0);
					else ByteUtil.putInt(s.shotID, gttBuf1, 0);
					
					ByteUtil.putInt(nt, gttBuf1, 4);
					ByteUtil.putDouble(s.x, gttBuf1, 8);
					ByteUtil.putDouble(s.y, gttBuf1, 16);
					ByteUtil.putFloat(s.z, gttBuf1, 24);
					
					// Every shot goes into the all-picks file, even one with no kept picks.
					rma1.write(gttBuf1, 0, nt*28+28);
					
					// rma2
					if (mt > 0) {
						if (resid) ByteUtil.putInt(ishot, gttBuf2, 0);
						else ByteUtil.putInt(s.shotID, gttBuf2, 0);

						ByteUtil.putInt(mt, gttBuf2, 4);
						ByteUtil.putDouble(s.x, gttBuf2, 8);
						ByteUtil.putDouble(s.y, gttBuf2, 16);
						ByteUtil.putFloat(s.z, gttBuf2, 24);

						numTrace2 += mt;
						if (maxReceiverPerShot2 < mt) maxReceiverPerShot2 = mt;
						
						rma2.write(gttBuf2, 0, mt*28+28);
					}
					
					// update SEGY
					if (segyFile != null) {
						for(int it = 0; it < nt; it++) {
							// A trace's byte position is 3600 plus traceLength times its trace
							// number s.start+it. For example, s.start 10, it 2 and traceLength
							// 4240 give 3600 + 50880 = 54480. RandomAccessFile writes ints
							// big-endian, as SEG-Y headers expect.
							long pf = 3600 + traceLength*(s.start+it);
							
							if (sidOffset != -1) {
								segyFile.seek(pf + sidOffset);
								segyFile.writeInt(ishot);
							}

							if (ridOffset != -1) {
								// Reads back the ID stored for trace it, which is the renumbered
								// ID because ridOffset is set only when rerid is true.
								int rid = ByteUtil.getInt(gttBuf1, 28+it*28);
								
								segyFile.seek(pf + ridOffset);
								segyFile.writeInt(rid);
							}
						}
					}
					
					// Increments for every shot, with or without picks, so it stays in step with
					// the id counter used by the .u listings.
					ishot++;
				}

				nreceiver += nr;
				
				traceFile.close();
				if (segyFile != null) segyFile.close();
			}

			statusBar.setText("Save unique file");
			statusBar.setProgressValue(0);

			// Counts the shots and receivers that the first pass flagged as having kept picks.
			int numShot2 = 0;
			int numReceiver2 = 0;
			
			int size1 = shotList.size();
			for(int i = 0; i < size1; i++) {
				Shot[] shots = shotList.get(i);
				int ns = shots.length;
				
				for(int is = 0; is < ns; is++) {
					Shot s = shots[is];

					if (s.pickCount > 0) numShot2++;
				}
			}
			
			int size2 = receiverList.size();
			for(int i = 0; i < size2; i++) {
				Receiver[] receivers = receiverList.get(i);
				int nr = receivers.length;
				
				for(int ir = 0; ir < nr; ir++) {
					Receiver r = receivers[ir];
					
					if (r.ok) numReceiver2++;
				}
			}
			
			// The first project's unit is written for all outputs.
			int iunit = doc.getProjectUnit(nameV.get(0));
			
			ByteUtil.putInt(doc.nshot, traceBuf, 0);
			ByteUtil.putInt(iunit, traceBuf, 4);
			
			// Replaces the zero placeholder header now that the totals are known.
			rma1.seek(0);
			rma1.write(traceBuf, 0, 8);
			rma1.close();
			
			ByteUtil.putInt(numShot2, traceBuf, 0);
			ByteUtil.putInt(iunit, traceBuf, 4);
			
			rma2.seek(0);
			rma2.write(traceBuf, 0, 8);
			rma2.close();
			
			// create .u files
			String uAllFileName = outAllFileName.replaceFirst(".3dttb", ".u");
			String uFileName = outFileName.replaceFirst(".3dttb", ".u");
			if (uFileName.equals(outFileName)) uFileName += ".u";
			
			PrintWriter writer1 = new PrintWriter(new BufferedWriter(new FileWriter(uAllFileName)));
			PrintWriter writer2 = new PrintWriter(new BufferedWriter(new FileWriter(uFileName)));

			// Summary line: counts, maximum traces per shot, unit and time range, followed by the
			// constants 90, 0 and 0.
			writer1.println(doc.nshot + "    " + doc.nreceiver + "    " + doc.maxTrace
					+ "    " + iunit + "    " + minTime1 + "    " + maxTime1 + "    "
					+ 90 + "    " + 0 + "    " + 0);

			writer2.println(numShot2 + "    " + numReceiver2 + "    " + maxReceiverPerShot2
					+ "    " + iunit + "    " + minTime2 + "    " + maxTime2 + "    "
					+ 90 + "    " + 0 + "    " + 0);

			// Each record is a 90-character line made of six 15-character columns filled by
			// addString.
			int length = 90;
			char[] buffer = new char[length];
			
			// id counts every shot in order, so renumbered IDs match ishot in the binary files,
			// even in the unique listing where shots without picks are skipped.
			int id = 1;
			for(int i = 0; i < size1; i++) {
				statusBar.setProgressValue((float)(i+1)/(float)(size1+size2));
				
				Shot[] shots = shotList.get(i);
				int ns = shots.length;
				
				for(int is = 0; is < ns; is++) {
					Shot s = shots[is];
					
					clearBuffer(buffer);
					
					if (resid) addString(buffer, 0, id);
					else addString(buffer, 0, s.shotID);
					
					addString(buffer, 15, s.x);
					addString(buffer, 30, s.y);
					addString(buffer, 45, s.z);
					addString(buffer, 60, s.depth);
					addString(buffer, 75, s.pickCount);
					
					writer1.println(String.valueOf(buffer));
					if (s.pickCount > 0) writer2.println(String.valueOf(buffer));
					
					id++;
				}
			}

			id = 1;
			// Receiver IDs count from 1 in the same order as receiverMap2, so renumbered IDs here
			// match those in the binary entries.
			for(int i = 0; i < size2; i++) {
				statusBar.setProgressValue((float)(i+1+size1)/(float)(size1+size2));
				
				Receiver[] receivers = receiverList.get(i);
				int nr = receivers.length;
				
				for(int ir = 0; ir < nr; ir++) {
					Receiver r = receivers[ir];
					clearBuffer(buffer);

					if (rerid) addString(buffer, 0, id);
					else addString(buffer, 0, r.id);
					
					addString(buffer, 15, r.x);
					addString(buffer, 30, r.y);
					addString(buffer, 45, r.z);
					// Receivers carry 0 in the column where shots carry depth.
					addString(buffer, 60, 0);
					
					writer1.println(String.valueOf(buffer));
					if (r.ok) writer2.println(String.valueOf(buffer));
					
					id++;
				}
			}
			
			writer1.flush();
			writer1.close();
			
			writer2.flush();
			writer2.close();
			
			return null;
		}
		catch (Exception e) {
			e.printStackTrace();
			// Closes whatever is still open; any output written before the failure stays on disk.
			com.torvatec.Debug.closeQuietly(rma1);
			com.torvatec.Debug.closeQuietly(rma2);
			com.torvatec.Debug.closeQuietly(traceFile);
			com.torvatec.Debug.closeQuietly(segyFile);
			return e.getMessage();
		}
	}

	/**
	 * Writes two text tables, one for shots and one for receivers. Each starts with a title line
	 * and the doc's total count, then gives one line per item: sequence number (the renumbered
	 * ID), 1-based project number and original ID. Returns null on success, otherwise the
	 * exception message.
	 */
	private String saveIDIndexFile(String sidFileName, String ridFileName) {
		statusBar.setText("Save id index file");
		statusBar.setProgressValue(0);

		try {
			FileOutputStream stream = new FileOutputStream(sidFileName);
			PrintWriter writer = new PrintWriter(stream);
			writer.println("seq#    project#    original_ID");
			writer.println(doc.nshot);
			
			int id = 1;
			
			int nfile1 = shotList.size();
			int nfile2 = receiverList.size();
			
			for(int ifile = 0; ifile < nfile1; ifile++) {
				statusBar.setProgressValue((float)(ifile+1)/(float)(nfile1+nfile2));
				
				Shot[] shots = shotList.get(ifile);
				int ns = shots.length;
				
				for(int is = 0; is < ns; is++) {
					writer.println(id + "  " + (ifile+1) + "  " + shots[is].shotID);
					id++;
				}
			}
			
			writer.flush();
			writer.close();
			stream.close();
			
			stream = new FileOutputStream(ridFileName);
			writer = new PrintWriter(stream);
			writer.println("seq#    project#    original_ID");
			writer.println(doc.nreceiver);
			
			id = 1;
			for(int ifile = 0; ifile < nfile2; ifile++) {
				statusBar.setProgressValue((float)(ifile+1+nfile2)/(float)(nfile1+nfile2));
				
				Receiver[] receivers = receiverList.get(ifile);
				int nr = receivers.length;
				
				for(int ir = 0; ir < nr; ir++) {
					writer.println(id + "  " + (ifile+1) + "  " + receivers[ir].id);
					id++;
				}
			}
			
			writer.flush();
			writer.close();
			stream.close();
			
			return null;
		}
		catch (Exception e) {
			return e.getMessage();
		}
	}
	
	/**
	 * Fills the line with spaces so unused column positions print as blanks.
	 */
	private void clearBuffer(char[] buffer) {
		Arrays.fill(buffer, ' ');
	}

	/**
	 * Writes the decimal text of f at offset, shifted one place right when f is not negative so
	 * that signs line up. For example, 42 at offset 15 fills positions 16-17, and -42 fills
	 * positions 15-17.
	 */
	private void addString(char[] buffer, int offset, int f) {
		if (f == 0) f = 0;
		
		String s = String.valueOf(f);
		int n = s.length();
		
		if (f >= 0) offset++;
		
		for(int j = 0; j < n; j++) {
			buffer[j+offset] = s.charAt(j);
		}
	}
	
	private void addString(char[] buffer, int offset, float f) {
		// Negative zero compares equal to 0.0, so it is replaced by positive zero and prints as
		// "0.0", not "-0.0".
		if (f == 0.0) f = 0.0f;
		
		String s = String.valueOf(f);
		int n = s.length();
		
		if (f >= 0.0) offset++;
		
		for(int j = 0; j < n; j++) {
			buffer[j+offset] = s.charAt(j);
		}
	}
}
