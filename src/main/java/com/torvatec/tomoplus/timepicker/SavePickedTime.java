/*
 * Exports picked first-arrival times from a TimePickerDoc on a background thread, either as a
 * binary 3D time file with a fixed-width text companion listing shots and receivers, or as a 2D
 * text file of signed offsets. run waits until the application is idle, then calls exportPicks and
 * saveHisFile, and reports the outcome through dialogs and the status bar. exportPicks routes the
 * work to write3DTimeFile, write2DTimeFile and the unique-file writers. write3DTimeFile leaves
 * shot and receiver counts, the time range and receiver coordinates in fields that the unique-file
 * writers read afterwards, so it must run first. A trace counts as a pick when its time lies in
 * [0, 20), and with isAllData every trace is written.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.FileNameManager;
import com.torvatec.format.XmlUtility;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.segy.Shot;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.Debug;

import java.awt.Frame;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SavePickedTime extends Thread {
	private TimePickerDoc doc;
	private TimePickerView view;

	private Frame frame;
	private boolean is3D;
	private String fileName;
	private ExportDialog save3d = null;
	private Save2dPickerDialog save2d = null;

	private JButton applyButton;
	/**
	 * When true, every trace is exported whether or not it holds a pick; exportPicks clears it for
	 * the first 3D pass and restores it afterwards.
	 */
	private boolean isAllData;
	/**
	 * Unit code taken from the dialog or caller and written unchanged into every file header.
	 */
	private int iunit;
	private StatusBar statusBar;
	/**
	 * numShot, maxReceiver, minTime and maxTime are recomputed by each write3DTimeFile call and
	 * then written into the .u header, so they describe the most recent pass.
	 */
	private int numShot;
	private int maxReceiver;
	private float minTime, maxTime;
	/**
	 * Maps receiver ID to {x, y, z} and is filled only during the first 3D pass; the first
	 * coordinates seen for an ID are kept, and the TreeMap's ascending key order sets the receiver
	 * row order in the .u file.
	 */
	private TreeMap<Integer, float[]> uniqReceiver;

	/**
	 * Takes the all-data flag, unit, Apply button and status bar from the 3D export dialog; a
	 * non-null save3d is also what enables the completion message in run.
	 */
	public SavePickedTime(TimePickerDoc doc, TimePickerView view, Frame frame,
			boolean is3D, String fileName, ExportDialog save3d) {
		this.doc = doc;
		this.frame = frame;
		this.view = view;
		this.is3D = is3D;
		this.fileName = fileName;
		this.save3d = save3d;
		this.isAllData = save3d.isAllData;
		this.iunit = save3d.iunit;
		this.applyButton = save3d.actionPanel.getApplyButton();
		this.statusBar = save3d.getStatusBar();
	}

	/**
	 * Mirrors the 3D constructor for the 2D dialog, whose presence sends a 3D write in exportPicks
	 * on through convert3Dto2D.
	 */
	public SavePickedTime(TimePickerDoc doc, TimePickerView view, Frame frame,
			boolean is3D, String fileName, Save2dPickerDialog save2d) {
		this.doc = doc;
		this.frame = frame;
		this.view = view;
		this.is3D = is3D;
		this.fileName = fileName;
		this.save2d = save2d;
		this.isAllData = save2d.isAllData;
		this.iunit = save2d.iunit;
		this.applyButton = save2d.actionPanel.getApplyButton();
		this.statusBar = save2d.getStatusBar();
	}

	// for macro
	public SavePickedTime(TimePickerDoc doc, String fileName, int iunit,
			StatusBar statusBar) {
		// Without a dialog, frame or view, is3D keeps its default false, so exportPicks writes the
		// 2D text file with picks only.
		this.doc = doc;
		this.fileName = fileName;
		this.isAllData = false;
		this.iunit = iunit;
		this.applyButton = null;
		this.statusBar = statusBar;
	}

	@Override
	public void run() {
		// Polls every 200 ms until the application is idle, and stops early if dispose has cleared
		// the view.
		while (view.app.isBusy())
		{
			try {
				Thread.sleep(200);
			} catch (Exception e) {
			}
			if (view == null || view.app == null)
				return;
		}

		try {
			exportPicks();
			saveHisFile();
		} catch (Exception e) {
			e.printStackTrace();
			Debug.printStackTrace(e);
			// A failure in either step restores the status bar and re-enables the Apply button
			// before the thread ends, so the user can retry.
			String msg = "Failure to Export Time File. \n" + e.getMessage();
			JOptionPane.showMessageDialog(frame, msg, "Error",
					JOptionPane.ERROR_MESSAGE);

			statusBar.setProgressValue(0);
			statusBar.setText("");
			applyButton.setEnabled(true);

			dispose();
			return;
		}

		// dispose may have run while the export was in progress; with no view left there is nobody
		// to notify.
		if (view == null || view.app == null)
			return;

		statusBar.setText("");
		statusBar.setProgressValue(0);

		if (save3d != null) {
			String msg;
			if (is3D) {
				msg = "Exporting 3D Time File has been completed.";
			} else {
				msg = "Exporting 2D Time File has been completed.";
			}

			JOptionPane.showMessageDialog(frame, msg, "Info",
					JOptionPane.INFORMATION_MESSAGE);
		}

		view.app.firePropertyChange(true, "TimePick_tt");
		// For the 2D dialog the projection started by convert3Dto2D is still running; its RunTask
		// re-enables Apply when it ends.
		if (save2d == null)
			applyButton.setEnabled(true);

		dispose();
	}

	/**
	 * Drops the references to the document, view, frame and file name; the null checks on view in
	 * run rely on this.
	 */
	public void dispose() {
		doc = null;
		view = null;
		frame = null;
		fileName = null;
	}

	public void setStatusBar(StatusBar staBar) {
		statusBar = staBar;
	}

	/*
	 * Export the pick times to fileName (3D binary time file plus unique
	 * shot/receiver file, or 2D text time file)
	 */
	public void exportPicks() throws Exception {

		// Remove the export-file
		File file = new File(fileName);
		// The old file is deleted first because RandomAccessFile writes in place and would
		// otherwise leave stale bytes past the new end.
		if (file.exists())
			file.delete();

		if (is3D) {
			if (save3d != null) {
				boolean all = isAllData;
				// The first pass must record picks only, so the flag is cleared here and restored
				// after the .u file is written; uniqReceiver is non-null only during this pass, so
				// only this pass collects receivers.
				isAllData = false;

				RandomAccessFile randomFile = new RandomAccessFile(fileName,
						"rw");
				uniqReceiver = new TreeMap<>();
				try {
					write3DTimeFile(randomFile, null, null);
				} finally {
					randomFile.close();
				}

				// replaceFirst treats its first argument as a regular expression and replaces the
				// first match with the .u extension to name the companion file.
				write3DUniqFile(fileName.replaceFirst(".3dttb", ".u"));

				uniqReceiver = null;

				isAllData = all;

				// In all-data mode a second pair of files is written under the project's
				// _all.3dttb name, holding every trace; its .u file lists all of the document's
				// shots and receivers instead of uniqReceiver.
				if (isAllData) {
					String alls = "";
					if (FileNameManager.projectName != null) {
						alls = FileNameManager.getFileName("_all.3dttb");
					} else {
						alls = FileNameManager.getFileName(doc.projectFileName,
								"_all.3dttb");
					}

					file = new File(alls);
					if (file.exists())
						file.delete();
					randomFile = new RandomAccessFile(alls, "rw");
					write3DTimeFile(randomFile, null, null);
					randomFile.close();

					write3DUniqFile_all(alls.replaceFirst(".3dttb", ".u"));
				} else {
					Thread.sleep(100);
				}
			}

			// The 2D dialog path also writes the binary 3D file first and closes it before
			// convert3Dto2D runs.
			if (save2d != null) {
				RandomAccessFile randomFile = new RandomAccessFile(fileName,
						"rw");
				write3DTimeFile(randomFile, null, null);
				randomFile.close();

				save2d.convert3Dto2D();
			}
		} else {
			PrintWriter writer = new PrintWriter(new BufferedWriter(
					new FileWriter(fileName)));

			try {
				write2DTimeFile(writer);

				writer.flush();
			} finally {
				writer.close();
			}
		}
	}

	/**
	 * Writes a header of two ints (the shot count, later patched, and iunit), then for each shot
	 * with picks a 28-byte shot record followed by one 28-byte record per pick. A shot record
	 * holds the ID, pick count, x and y as doubles, and shot.z plus depth as a float; a pick
	 * record holds the receiver ID, x and y as doubles, and z and time as floats. Non-null error
	 * arrays replace each time with doc.getCorrectionTime.
	 */
	public void write3DTimeFile(RandomAccessFile randomFile,
			float[] errorShotTime, float[] errorReceiverTime) throws Exception {
		if (statusBar != null)
			statusBar.setText("Writing 3DTime File ...");

		int max = doc.getMaxReceiverOfShot();
		// Room for one shot header plus up to max pick records; the same buffer is reused for
		// every shot.
		byte[] bytebuf = new byte[max * 28 + 28];
		Shot[] shots = doc.getShots();
		int shotCount = shots.length;

		randomFile.writeInt(shotCount);
		randomFile.writeInt(iunit);

		numShot = 0;
		maxReceiver = 0;
		minTime = Float.POSITIVE_INFINITY;
		maxTime = Float.NEGATIVE_INFINITY;
		// Progress is refreshed about once per hundredth of the shots; for example, 250 shots give
		// nstep 3, so updates happen at i = 3, 6, 9 and so on.
		int nstep = (shotCount / 100) + 1;
		int istep = 0;
		for (int i = 0; i < shotCount; i++) {
			if (istep >= nstep) {
				if (statusBar != null) {
					statusBar.setProgressValue((1.0f + i) / shotCount);
				}
				istep = 0;
			}
			istep++;

			Shot shot = shots[i];
			int nTraces = shot.getTraceCount();
			if (nTraces <= 0) {
				shot.pickCount = 0;
				continue;
			}

			int nPickCount = 0;
			// The trace buffer holds 28 bytes per trace: the receiver ID at +8, x, y and z at +12,
			// +16 and +20, and the pick time at +24.
			byte[] traceBuff = doc.getTrace_CommonShot(shot);

			// In all-data mode every trace counts and shot.pickCount is left untouched; otherwise
			// the count is stored on the shot, where write2DTimeFile and write3DUniqFile read it.
			if (isAllData) {
				nPickCount = nTraces;
			} else {
				for (int k = 0; k < nTraces; k++) {
					int p = k * 28;
					float time = ByteUtil.getFloat(traceBuff, p + 24);
					if (time >= 0 && time < 20)
						nPickCount++;
				}

				shot.pickCount = nPickCount;
			}

			if (nPickCount == 0)
				continue;
			numShot++;

			// Shot 하나에 대해서 적어도 하나 이상의 pick 정보가 있어야 한다.
			float shotZ = shot.z + shot.depth;

			ByteUtil.putInt(shot.shotID, bytebuf, 0);
			ByteUtil.putInt(nPickCount, bytebuf, 4);
			ByteUtil.putDouble(shot.x, bytebuf, 8);
			ByteUtil.putDouble(shot.y, bytebuf, 16);
			ByteUtil.putFloat(shotZ, bytebuf, 24);

			int m = 0;
			for (int j = 0; j < nTraces; j++) {
				int p = j * 28;
				int recID = ByteUtil.getInt(traceBuff, p + 8);
				float recX = ByteUtil.getFloat(traceBuff, p + 12);
				float recY = ByteUtil.getFloat(traceBuff, p + 16);
				float recZ = ByteUtil.getFloat(traceBuff, p + 20);
				float time = ByteUtil.getFloat(traceBuff, p + 24);

				// only pick exist
				if (isAllData || (time >= 0 && time < 20)) {
					// The correction uses the shot's array index and, when receiver errors are
					// given, the receiver's sequence number; otherwise ir stays 0.
					if (errorShotTime != null || errorReceiverTime != null) {
						// correct time - correction
						int is = i;
						int ir = 0;

						if (errorReceiverTime != null) {
							ir = doc.getReceiverSequenceFromID(recID);
						}

						time = doc.getCorrectionTime(errorShotTime,
								errorReceiverTime, time, is, ir);
					}

					// Pick records start after the 28-byte shot header, so the third pick (m = 2)
					// lands at byte 84 and a shot with 3 picks occupies 112 bytes.
					int pp = m * 28 + 28;

					ByteUtil.putInt(recID, bytebuf, pp + 0); // ID
					ByteUtil.putDouble(recX, bytebuf, pp + 4); // X
					ByteUtil.putDouble(recY, bytebuf, pp + 12); // Y
					ByteUtil.putFloat(recZ, bytebuf, pp + 20); // Z
					ByteUtil.putFloat(time, bytebuf, pp + 24); // Time
					if (minTime > time) {
						minTime = time;
					}
					if (maxTime < time) {
						maxTime = time;
					}

					if (uniqReceiver != null) {
						if (!uniqReceiver.containsKey(recID))
							uniqReceiver.put(recID,
									new float[] { recX, recY, recZ });
					}
					m++;
				}
			}

			// write the shot record only if all counted picks were filled in
			if (nPickCount == m) {
				randomFile.write(bytebuf, 0, m * 28 + 28);
			}

			if (maxReceiver < m)
				maxReceiver = m;
		}
		
		// Shots without picks were skipped, so the leading count is overwritten with numShot to
		// match the records actually written.
		randomFile.seek(0);
		randomFile.writeInt(numShot);		
	}

	/**
	 * Writes a line with the shot count and iunit, then for each shot with picks a line of ID and
	 * pick count, a line of signed offset and shot depth, and one line per pick holding receiver
	 * ID, signed offset, z and time; the reference point closes the file.
	 */
	private void write2DTimeFile(PrintWriter writer) throws Exception {
		// Count picks exist
		Shot[] shots = doc.getShots();
		// pickedShotsCount relies on the pickCount already stored on each Shot, which is not
		// recounted here; in all-data mode every shot is counted.
		int shotCount = doc.getShotCount();
		int pickedShotsCount = 0;
		for (int i = 0; i < shotCount; i++) {
			if (shots[i].pickCount > 0)
				pickedShotsCount++;
		}

		if (isAllData)
			pickedShotsCount = shotCount;

		// Write a Number of Pick Existing Shot
		writer.println(pickedShotsCount + " " + iunit);

		float refX = doc.offsetX;
		float refY = doc.offsetY;

		double r;
		float sign;
		float isign;

		// Offsets are measured along the line's dominant direction: if the first and last shots
		// differ more in y than in x, the y coordinate gives each offset its sign.
		float dsx = Math.abs(shots[shotCount - 1].x - shots[0].x);
		float dsy = Math.abs(shots[shotCount - 1].y - shots[0].y);

		int ixy = 0;
		if (dsy > dsx)
			ixy = 1;

		sign = 1.0f;
		isign = 1.0f;

		int nPicked = 0;
		int kk = 0;
		int kkDelay = 1;
		// Picked-shot progress is reported after every shot below 200 picked shots, every 10 up to
		// 9999, and every 100 from 10000 on.
		if (pickedShotsCount >= 10000) {
			kkDelay = 100;
		} else if (pickedShotsCount >= 200) {
			kkDelay = 10;
		}

		if (statusBar != null)
			statusBar.setText("Writing 2DTime File ...");

		for (int i = 0; i < shotCount; i++) {
			int nTraces = shots[i].end - shots[i].start + 1;

			if (statusBar != null) {
				statusBar.setProgressValue((float) (i + 1) / shotCount);
			}

			byte[] traceBuff = doc.getTrace_CommonShot(shots[i]);

			int nPickCount = 0;
			if (isAllData) {
				nPickCount = nTraces;
			} else {
				for (int k = 0; k < nTraces; k++) {
					int p = k * 28;
					float time = ByteUtil.getFloat(traceBuff, p + 24);
					if (time >= 0 && time < 20)
						nPickCount++;
				}
			}

			if (nPickCount <= 0)
				continue;

			nPicked++;

			if (++kk == kkDelay) {
				kk = 0;
				float v = (float) nPicked / pickedShotsCount;
				statusBar.setProgressValue(v);
			}

			float shotZ = shots[i].z + shots[i].depth;

			// Shot row
			r = Math.sqrt(Math.pow(refX - shots[i].x, 2)
					+ Math.pow(refY - shots[i].y, 2));

			if (ixy == 0)
				sign = shots[i].x - refX;
			if (ixy == 1)
				sign = shots[i].y - refY;

			isign = 1.0f;
			if (sign < 0)
				isign = -1.0f;

			writer.println(shots[i].shotID + " " + nPickCount);
			writer.println((float) r * isign + " " + shotZ);

			for (int j = 0; j < nTraces; j++) {
				int p = j * 28;
				int recID = ByteUtil.getInt(traceBuff, p + 8);
				float recX = ByteUtil.getFloat(traceBuff, p + 12);
				float recY = ByteUtil.getFloat(traceBuff, p + 16);
				float recZ = ByteUtil.getFloat(traceBuff, p + 20);
				float time = ByteUtil.getFloat(traceBuff, p + 24);

				if (isAllData || (time >= 0 && time < 20)) {
					r = Math.sqrt(Math.pow(refX - recX, 2)
							+ Math.pow(refY - recY, 2));

					if (ixy == 0)
						sign = recX - refX;
					if (ixy == 1)
						sign = recY - refY;

					isign = 1.0f;
					if (sign < 0)
						isign = -1.0f;

					writer.println(recID + " " + (float) r * isign + " "
							+ recZ + " " + time);
				}
			}

			// Finish if all picks are done...
			if (nPicked >= pickedShotsCount)
				break;
		}

		writer.println(refX + "  " + refY);

		writer.flush();

		statusBar.setText("Writing 2D Time File ..." + pickedShotsCount + " / "
				+ pickedShotsCount);
	}

	/**
	 * Writes a header of counts, time range and the document's angle and rotation values, then one
	 * fixed-width row per shot with picks and one per receiver in ascending ID order. Shot rows
	 * hold ID, x, y, z, depth and pick count; receiver rows hold ID, x, y, z and 0.
	 */
	private void write3DUniqFile(String fileName) throws Exception {
		statusBar.setText("Writing Unique 3DTime File ...");

		// Six 15-character columns, 90 characters per row.
		final int length = 2 * 15 + 15 + 15 + 15 + 15;
		char[] buffer = new char[length];
		Shot[] shots = doc.getShots();
		int ns = shots.length;
		int nr = uniqReceiver.size();
		int mm = ns + nr;

		PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(
				fileName)));

		try {
		writer.println(numShot + "    " + nr + "    " + maxReceiver + "    "
				+ iunit + "    " + minTime + "    " + maxTime + "    "
				+ doc.angle + "    " + doc.rotX + "    " + doc.rotY);

		// Progress spans shots and receivers together, and istep is not reset between the two
		// loops, so the step spacing carries over.
		int nstep = (mm / 100) + 1;
		int istep = 0;
		for (int i = 0; i < ns; i++) {
			if (istep >= nstep) {
				if (statusBar != null) {
					statusBar.setProgressValue((1.0f + i) / mm);
				}
				istep = 0;
			}
			istep++;

			Shot s = shots[i];
			if (s.pickCount > 0) {
				clearBuffer(buffer);

				addString(buffer, 0, s.shotID);
				addString(buffer, 15, s.x);
				addString(buffer, 30, s.y);
				addString(buffer, 45, s.z);
				addString(buffer, 60, s.depth);
				addString(buffer, 75, s.pickCount);

				writer.println(String.valueOf(buffer));
			}
		}

		// The iterator walks the same keys that nr counts, so it yields exactly nr IDs.
		Iterator<Integer> itd = uniqReceiver.keySet().iterator();

		for (int i = 0; i < nr; i++) {
			if (istep >= nstep) {
				if (statusBar != null) {
					statusBar.setProgressValue((1.0f + i + ns) / mm);
				}
				istep = 0;
			}
			istep++;

			int rid = itd.next();
			float[] xyz = uniqReceiver.get(rid);

			clearBuffer(buffer);
			addString(buffer, 0, rid);
			addString(buffer, 15, xyz[0]);
			addString(buffer, 30, xyz[1]);
			addString(buffer, 45, xyz[2]);
			addString(buffer, 60, 0);
			writer.println(String.valueOf(buffer));
		}

		writer.flush();
		} finally {
			writer.close();
		}

		statusBar.setText(" ");
		statusBar.setProgressValue(0);
	}

	/**
	 * Like write3DUniqFile, but lists every shot with its trace count (end - start + 1) and every
	 * receiver from the document; the header uses the document's shot and receiver counts and its
	 * maximum receivers per shot, while the time range comes from the preceding all-data
	 * write3DTimeFile.
	 */
	private void write3DUniqFile_all(String fileName) throws Exception {
		statusBar.setText("Writing Unique All 3DTime File ...");

		final int length = 2 * 15 + 15 + 15 + 15 + 15;
		char[] buffer = new char[length];
		Shot[] shots = doc.getShots();
		Receiver[] receivers = doc.getReceivers();
		int ns = shots.length;
		int nr = receivers.length;
		int max = doc.getMaxReceiverOfShot();
		int mm = ns + nr;

		PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(
				fileName)));

		writer.println(ns + "    " + nr + "    " + max + "    " + iunit + "    "
				+ minTime + "    " + maxTime + "    " + doc.angle + "    "
				+ doc.rotX + "    " + doc.rotY);

		int nstep = (mm / 100) + 1;
		int istep = 0;
		for (int i = 0; i < ns; i++) {
			if (istep >= nstep) {
				if (statusBar != null) {
					statusBar.setProgressValue((1.0f + i) / mm);
				}
				istep = 0;
			}
			istep++;

			Shot s = shots[i];
			int m = s.end - s.start + 1;
			clearBuffer(buffer);

			addString(buffer, 0, s.shotID);
			addString(buffer, 15, s.x);
			addString(buffer, 30, s.y);
			addString(buffer, 45, s.z);
			addString(buffer, 60, s.depth);
			addString(buffer, 75, m);

			writer.println(String.valueOf(buffer));
		}

		for (int i = 0; i < nr; i++) {
			if (istep >= nstep) {
				if (statusBar != null) {
					statusBar.setProgressValue((1.0f + i + ns) / mm);
				}
				istep = 0;
			}
			istep++;

			Receiver r = receivers[i];

			clearBuffer(buffer);
			addString(buffer, 0, r.id);
			addString(buffer, 15, r.x);
			addString(buffer, 30, r.y);
			addString(buffer, 45, r.z);
			addString(buffer, 60, 0);
			writer.println(String.valueOf(buffer));
		}

		writer.flush();
		writer.close();

		statusBar.setText(" ");
		statusBar.setProgressValue(0);
	}

	private void clearBuffer(char[] buffer) {
		Arrays.fill(buffer, ' ');
	}

	/**
	 * Writes the decimal text of f starting at offset, leaving the first column blank for
	 * non-negative numbers so that signs line up; for example, 12 at offset 15 fills positions
	 * 16-17, while -12 fills 15-17. Text longer than the column spills into the next one.
	 */
	private void addString(char[] buffer, int offset, int f) {
		if (f == 0)
			f = 0;
		String s = String.valueOf(f);
		int n = s.length();
		if (f >= 0) {
			offset++;
		}
		for (int j = 0; j < n; j++)
			buffer[j + offset] = s.charAt(j);
	}

	private void addString(char[] buffer, int offset, float f) {
		// -0.0 compares equal to 0, so this assignment replaces it with +0.0 and keeps "-0.0" out
		// of the file.
		if (f == 0)
			f = 0;
		String s = String.valueOf(f);
		int n = s.length();
		if (f >= 0) {
			offset++;
		}
		for (int j = 0; j < n; j++)
			buffer[j + offset] = s.charAt(j);
	}

	private void saveHisFile() {
		// Write a _picker.hst history file describing this export
		// (project, module, parent geometry history, input SEGY and output).

		// Determine the name of history file to be used
		String outputFile = fileName;

		// The project-based name is preferred; when the document returns null, the name is derived
		// from the output file.
		String xmlFile = doc.buildProjectFileName("_picker.hst");
		if (xmlFile == null)
			xmlFile = FileNameManager.getFileName(outputFile, "_picker.hst");

		// Find the value of variables to be saved
		String segyFile = doc.getSEGYFileName();
		int firstShotID = doc.getNthShot(0).shotID;
		int lastShotID = doc.getNthShot(doc.getShotCount() - 1).shotID;
		int[] pickIntervals = doc.getPickInterval();

		int pickInterval = pickIntervals[0];

		// When the two pick intervals differ, -1 marks independent intervals, but the clamp below
		// turns any value of 0 or less into 1; for example, {5, 10} is written as 1 and {5, 5} as
		// 5.
		if (pickIntervals[0] != pickIntervals[1])
			pickInterval = -1; // Independent Interval

		// Create an empty document
		Document xmlDoc = XmlUtility.createXMLDocument();
		Element rootEle = xmlDoc.createElement("GeoThrustHistory");
		xmlDoc.appendChild(rootEle);

		// 1. Project name
		String value = FileNameManager.projectName;
		if (value == null)
			value = "null";
		Element fieldEle = xmlDoc.createElement("project");
		XmlUtility.appendTextNode(fieldEle, "Name", value, xmlDoc);
		rootEle.appendChild(fieldEle);

		// 2. Module name
		fieldEle = xmlDoc.createElement("module");
		XmlUtility.appendTextNode(fieldEle, "Name", "Picker", xmlDoc);
		rootEle.appendChild(fieldEle);

		// 3. Parent
		fieldEle = xmlDoc.createElement("parent");
		// Name of the geometry history file (<proj_name>_geom.hst)
		XmlUtility.appendTextNode(fieldEle, "Name",
				doc.projectFileName.replace(".prj", "_geom.hst"), xmlDoc);
		rootEle.appendChild(fieldEle);

		// 4. Input
		fieldEle = xmlDoc.createElement("input");
		XmlUtility.appendTextNode(fieldEle, "Name", segyFile, xmlDoc);
		rootEle.appendChild(fieldEle);

		Element subfieldEle = xmlDoc.createElement("Parameters");
		XmlUtility.appendTextNode(subfieldEle, "First_Shot_ID",
				Integer.toString(firstShotID), xmlDoc);
		XmlUtility.appendTextNode(subfieldEle, "Last_Shot_ID",
				Integer.toString(lastShotID), xmlDoc);

		if (pickInterval <= 0)
			pickInterval = 1;

		XmlUtility.appendTextNode(subfieldEle, "Shot_Interval_for_Picking",
				Integer.toString(pickInterval), xmlDoc);
		XmlUtility.appendTextNode(subfieldEle, "Correct_Pick_for_Y_Offset",
				Integer.toString(lastShotID), xmlDoc);
		// The sample rate is scaled by 1000 and truncated, so 0.002 is written as 2.
		XmlUtility.appendTextNode(subfieldEle, "Sample_Interval_ms",
				Integer.toString(
						(int) (doc.segyData.getMetaData().getSampleRate() * 1000)),
				xmlDoc);
		fieldEle.appendChild(subfieldEle);

		// 5. Output
		fieldEle = xmlDoc.createElement("output");
		XmlUtility.appendTextNode(fieldEle, "Name", outputFile, xmlDoc);
		rootEle.appendChild(fieldEle);

		// A save failure only shows a message and never reaches run's error handler, so the export
		// is still reported as completed.
		try {
			XmlUtility.saveXMLDocument(xmlDoc, xmlFile);
		} catch (Exception e) {
			JOptionPane
					.showMessageDialog(frame, "Can not save to " + xmlFile);
		}
	}
}
