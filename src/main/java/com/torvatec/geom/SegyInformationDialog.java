/*
 * Builds a non-modal information dialog that summarises shot and receiver geometry from lists
 * supplied by the caller, and can check that shot and receiver IDs are consistent. Each
 * constructor stores its inputs, runs one summary routine, then packs, centres and shows the
 * window. The summary routine computes spacing, coordinate ranges, order and uniqueness figures
 * and passes them to a matching layout method, which adds one label per line. The receiver check
 * reads trace records in sequence from the trace header file or, when one is given, the database
 * file, so shotsV must list shots in the same order as their traces appear there. The dialog
 * disposes itself when its window is closed or its Close button is pressed.
 */
package com.torvatec.geom;

import com.torvatec.gui.util.StatusListener;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segy.Receiver;
import com.torvatec.segy.Shot;
import com.torvatec.segy.Trace;
import com.torvatec.util.ByteUtil;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The first constructor gives the full report with first and last IDs, order checks, offsets and
 * dummy-trace counts. The second gives a shorter report and leaves checkUnique false, so no
 * uniqueness or order check runs.
 */
public class SegyInformationDialog extends JDialog {
	/**
	 * Both lists are stored as passed. Their first and last elements supply the first and last IDs
	 * and the end coordinates shown in the full report.
	 */
	private ArrayList<Shot> shotsV;
	private ArrayList<Receiver> receiverV;

	/**
	 * Scratch buffer reused for every shot's read. It must hold 28 bytes per trace of the largest
	 * shot, or 120 bytes per trace when databaseFile is set.
	 */
	private byte[] traceBuffer;
	/**
	 * Read from its start as 28-byte records, one per trace, when databaseFile is null. The check
	 * moves the file's read position.
	 */
	private RandomAccessFile traceFile;
	/**
	 * When non-null, the receiver check reads 120-byte records from this file instead, starting
	 * after its first 200 bytes. It can also count dummy traces from these records.
	 */
	private RandomAccessFile databaseFile;

	private int totalNumberOfTraces;
	/**
	 * Length of the Trace array used for each shot, so no shot may have more traces than this.
	 */
	private int numberOfTracesPerBatch;

	private float receiverSpacing;
	private float dr;  // limit difference in coordinate for matching traces

	/**
	 * Only the value 2 turns on the shot and receiver order lines in the full report.
	 */
	private int segy2d3dType;

	/**
	 * Offset figures are only displayed, and only when nOffset is positive.
	 */
	private int nOffset, nOffsetMin, nOffsetMax;
	private float dOffset, minOffset, maxOffset;

	/**
	 * Gates every uniqueness and order check. When false, the check methods return 0 or false
	 * without reading anything, and their lines are left out of the dialog.
	 */
	private boolean checkUnique;

	/**
	 * -1 asks the database scan to count dummy traces. Any other value is kept, and it is shown
	 * when positive.
	 */
	private  int killTrace;

	private StatusListener statusListener;


	public SegyInformationDialog(Frame frame, int segy2d3dType,
			ArrayList<Shot> shotsV,
			ArrayList<Receiver> receiverV,
			byte[] traceBuffer,
			RandomAccessFile traceFile,
			RandomAccessFile databaseFile,
			int totalNumberOfTraces,
			int numberOfTracesPerBatch,
			float receiverSpacing,
			float dr,
			int nOffset, int nOffsetMin, int nOffsetMax,
			float dOffset, float minOffset, float maxOffset,
			boolean checkUnique,
			int killTrace,
			StatusListener statusListener) {
		// Non-modal, so showing the dialog does not block the caller or other windows.
		super(frame, false);

		this.setTitle("Information");

		this.segy2d3dType = segy2d3dType;

		this.shotsV = shotsV;
		this.receiverV = receiverV;

		this.traceBuffer = traceBuffer;

		this.traceFile = traceFile;
		this.databaseFile = databaseFile;

		this.totalNumberOfTraces= totalNumberOfTraces;
		this.numberOfTracesPerBatch = numberOfTracesPerBatch;

		this.receiverSpacing = receiverSpacing;
		this.dr = dr;

		this.nOffset = nOffset;
		this.nOffsetMin = nOffsetMin;
		this.nOffsetMax = nOffsetMax;

		this.dOffset = dOffset;
		this.minOffset = minOffset;
		this.maxOffset = maxOffset;

		this.checkUnique = checkUnique;
		this.killTrace = killTrace;

		this.statusListener = statusListener;


		// All labels must be added before pack(), which sizes the window to fit them. The checks
		// inside run on the constructing thread and report progress through statusListener.
		showInformation();

		pack();
		WindowUtil.showCentered(this);

		// Closing from the title bar hides and disposes the dialog. The caller's files are not
		// closed here.
		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setVisible(false);
				dispose();
			}
		};
		addWindowListener(l);
	}

	/**
	 * Leaves segy2d3dType, databaseFile, the offsets and killTrace at their defaults and
	 * checkUnique false. As a result, showInformation2 runs no uniqueness check and the receiver
	 * check never reaches the database path.
	 */
	public SegyInformationDialog(Frame frame,
			ArrayList<Shot> shotsV,
			ArrayList<Receiver> receiverV,
			byte[] traceBuffer,
			RandomAccessFile traceFile,
			int totalNumberOfTraces,
			int numberOfTracesPerBatch,
			float receiverSpacing,
			float dr,
			StatusListener statusListener) {
		super(frame, false);

		this.setTitle("Information");

		this.shotsV = shotsV;
		this.receiverV = receiverV;

		this.traceBuffer = traceBuffer;

		this.traceFile = traceFile;

		this.totalNumberOfTraces= totalNumberOfTraces;
		this.numberOfTracesPerBatch = numberOfTracesPerBatch;

		this.receiverSpacing = receiverSpacing;
		this.dr = dr;

		this.statusListener = statusListener;

		showInformation2();

		pack();
		WindowUtil.showCentered(this);

		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setVisible(false);
				dispose();
			}
		};
		addWindowListener(l);
	}

	/**
	 * Consecutive triples overlap by two shots, so every adjacent pair must step in the same
	 * strict direction. True therefore means the whole list is strictly increasing or strictly
	 * decreasing in x (type 1) or in y (any other type). Example: x 10, 20, 30 gives true, while
	 * 10, 20, 20 or 10, 30, 20 gives false. Fewer than three shots, or checkUnique false, gives
	 * false.
	 */
	private boolean shotInOrderXY(int type) {
		if(checkUnique == false) return false;

		int shotCount = shotsV.size();
		if(shotCount < 3) return false;

		for(int i=1;i<shotCount-1;i++) {
			Shot s1 = shotsV.get(i-1);
			Shot s2 = shotsV.get(i);
			Shot s3 = shotsV.get(i+1);
			if(type==1) {
				if( (s1.x<s2.x && s2.x<s3.x) == false
						&& (s1.x>s2.x && s2.x>s3.x) == false) {
					return false;
				}
			} else {
				if( (s1.y<s2.y && s2.y<s3.y) == false
						&& (s1.y>s2.y && s2.y>s3.y) == false) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Applies the same strict monotonic test as shotInOrderXY to the receiver list, in receiver
	 * list order.
	 */
	private boolean receiverInOrderXY(int type) {
		if(checkUnique == false) return false;

		int receiverCount = receiverV.size();
		if(receiverCount < 3) return false;

		for(int i=1;i<receiverCount-1;i++) {
			Receiver s1 = receiverV.get(i-1);
			Receiver s2 = receiverV.get(i);
			Receiver s3 = receiverV.get(i+1);
			if(type==1) {
				if( (s1.x<s2.x && s2.x<s3.x) == false
						&& (s1.x>s2.x && s2.x>s3.x) == false) {
					return false;
				}
			} else {
				if( (s1.y<s2.y && s2.y<s3.y) == false
						&& (s1.y>s2.y && s2.y>s3.y) == false) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Compares every pair of shots, which is quadratic in the shot count, and stops at the first
	 * pair that shares a shotID. It returns 2 when that pair lies within space in x and y and
	 * within 1 in z (the same shot listed twice), 1 when the pair is farther apart (one ID used
	 * for two shots), and 0 when no ID repeats. Only that first pair is printed. Example: with
	 * space 25, two shots with ID 7 at x 100 and 110 and equal y and z give 2; at x 100 and 200
	 * they give 1.
	 */
	private int checkShotUnique(float space) {
		if(checkUnique == false) return 0;

		statusListener.statusUpdate(0f, "Checking Shot Unique ...");

		int ns = shotsV.size();
		if(ns < 1) return 0;

		// Progress is reported roughly every 1% of shots. With 250 shots nStep is 3, and because
		// iStep starts at 1 the first update comes at i = 2, showing 3/250.
		int nStep = ns / 100 + 1;

		int iStep = 1;

		for(int i=0; i<ns; i++) {
			if(iStep == nStep) {
				int cp = (1 + i);
				statusListener.statusUpdate((float)cp/ns);
				iStep = 0;
			}
			iStep++;

			Shot s1 = shotsV.get(i);

			for(int j=i+1; j<ns; j++) {
				Shot s2 = shotsV.get(j);
				if(s1.shotID != s2.shotID) continue;
				
				// start is a 0-based trace index, so adding 1 prints 1-based trace numbers.
				int k1 = s1.start + 1;
				int k2 = s2.start + 1;

				if(Math.abs(s1.x-s2.x) < space &&
						Math.abs(s1.y-s2.y) < space &&
						Math.abs(s1.z-s2.z) < 1) {

					System.err.println("Repeated shot:  shotID " + s1.shotID
							+ "    trace " + k1  + "  x " + s1.x + "  y " + s1.y + "  z " + s1.z
							+ "    with trace " + k2  + "  x " + s2.x + "  y " + s2.y);

					return 2;
				} else {
					System.err.println("Nonunique shot:  shotID " + s1.shotID
							+ "    trace " + k1  + "  x " + s1.x + "  y " + s1.y + "  z " + s1.z
							+ "    with trace " + k2  + "  x " + s2.x + "  y " + s2.y);
					return 1;
				}

			}
		}

		return 0;
	}

	/**
	 * Returns 1 at the first trace whose coordinates disagree with its receiver ID's listed
	 * position, -1 if reading fails, 2 if some shot has two traces on one receiver ID, and 0
	 * otherwise. A mismatch ends the scan at once. A repeat is only remembered, so later shots are
	 * still checked for mismatches.
	 */
	private int checkReceiverUnique() {
		if(checkUnique == false) return 0;

		// With a database file, the records come from that file instead and the trace header file
		// is not read.
		if(databaseFile != null) return checkReceiverUnique2();

		statusListener.statusUpdate(0f, "Checking Receiver Unique ...");

		// If receiverV holds one ID twice, the later entry replaces the earlier one, and traces
		// are compared against that later entry.
		HashMap<Integer, Receiver> receiverTable = new HashMap<Integer, Receiver>(100);
		int nr = receiverV.size();
		for(int i=0; i<nr; i++) {
			Receiver r = receiverV.get(i);
			receiverTable.put(r.id, r);
		}

		// One Trace object per slot, reused for every shot. Each shot overwrites the fields of its
		// first nt slots before they are used.
		Trace[] traces = new Trace[numberOfTracesPerBatch];
		for(int i=0; i<numberOfTracesPerBatch; i++) traces[i] = new Trace();

		boolean hasRepeat = false;

		try {
			// Records are read in order with no seek per shot, so shot i's traces must follow shot
			// i-1's in the file.
			traceFile.seek(0);

			int ns = shotsV.size();

			// Here istep starts at 0. With 500 shots nstep is 6, and the first update comes at is
			// = 6, showing 7/500.
			int nstep = ns/100 +1;
			int istep = 0;

			for(int is=0; is<ns; is++) {
				if(istep == nstep) {
					int cp = (1 + is);
					statusListener.statusUpdate((float)cp/ns);
					istep = 0;
				}
				istep++;

				Shot s = shotsV.get(is);
				int nt = s.getTraceCount();
				// 28-byte header record per trace
				traceFile.read(traceBuffer, 0, 28*nt);
				for(int it=0; it<nt; it++) {
					int p = it*28;
					// Adds 1 to the stored 0-based sequence number for the messages. Bytes 24 to
					// 27 of each record are not read.
					traces[it].seqNum = ByteUtil.getInt(traceBuffer, p + 0)+1;
					traces[it].shotID = ByteUtil.getInt(traceBuffer, p + 4);
					traces[it].recID = ByteUtil.getInt(traceBuffer, p + 8);
					traces[it].recX = ByteUtil.getFloat(traceBuffer, p + 12);
					traces[it].recY = ByteUtil.getFloat(traceBuffer, p + 16);
					traces[it].recZ = ByteUtil.getFloat(traceBuffer, p + 20);
				}

				if(checkTraces(receiverTable, traces, nt) == false) return 1;

				// After the first repeat, duplicate checking is skipped for later shots but
				// mismatch checking still runs, so a later mismatch still returns 1.
				if(hasRepeat) continue;

				// checkTraceOfShot reorders the array in place by recID. This does no harm,
				// because the next shot refills the slots by index.
				if(checkTraceOfShot(traces, nt) == false) hasRepeat = true;
			}
		} catch (Exception e) {
			// Any exception yields -1. dataShow has no label for -1, so the receiver ID line is
			// left out.
			e.printStackTrace();
			return -1;
		}

		if(hasRepeat) return 2;

		return 0;
	}

	/**
	 * Uses the same scan and return codes as checkReceiverUnique, but over 120-byte database
	 * records. When killTrace is -1, it also counts dummy traces into killTrace.
	 */
	private int checkReceiverUnique2() {

		statusListener.statusUpdate(0f, "Checking Receiver Unique ...");

		HashMap<Integer, Receiver> receiverTable = new HashMap<Integer, Receiver>(100);
		int nr = receiverV.size();
		for(int i=0; i<nr; i++) {
			Receiver r = receiverV.get(i);
			receiverTable.put(r.id, r);
		}

		Trace[] traces = new Trace[numberOfTracesPerBatch];
		for(int i=0; i<numberOfTracesPerBatch; i++) traces[i] = new Trace();

		boolean hasRepeat = false;

		int mt = 0;

		try {
			// The first 200 bytes of the database file are skipped, and trace records start after
			// them.
			databaseFile.seek(200);

			int ns = shotsV.size();

			int nstep = ns/100 +1;
			int istep = 0;

			for(int is=0; is<ns; is++) {
				if(istep == nstep) {
					int cp = (1 + is);
					statusListener.statusUpdate((float)cp/ns);
					istep = 0;
				}
				istep++;

				Shot s = shotsV.get(is);
				int nt = s.getTraceCount();
				// 120-byte database record per trace
				databaseFile.read(traceBuffer, 0, 120*nt);
				for(int it=0; it<nt; it++) {
					int p = it*120;
					// Offsets differ from the 28-byte layout: shotID is at 20, the receiver ID at
					// 44, and the coordinates at 48 to 59.
					traces[it].seqNum = ByteUtil.getInt(traceBuffer, p + 0)+1;
					traces[it].shotID = ByteUtil.getInt(traceBuffer, p + 20);
					traces[it].recID = ByteUtil.getInt(traceBuffer, p + 44);
					traces[it].recX = ByteUtil.getFloat(traceBuffer, p + 48);
					traces[it].recY = ByteUtil.getFloat(traceBuffer, p + 52);
					traces[it].recZ = ByteUtil.getFloat(traceBuffer, p + 56);

					// A trace counts as dummy when the int at byte 12 is anything other than 1.
					// The count covers every trace read, including traces of shots after a repeat
					// was found.
					if(killTrace == -1) {
						int r = ByteUtil.getInt(traceBuffer, p + 12);
						if(r != 1) mt++;
					}
				}

				if(checkTraces(receiverTable, traces, nt) == false) {
					// On an early mismatch, the count covers only the shots read so far, up to and
					// including this one.
					if(killTrace == -1) killTrace = mt;
					return 1;
				}

				if(hasRepeat) continue;

				if(checkTraceOfShot(traces, nt) == false) hasRepeat = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// killTrace stays -1 on this path, so no dummy-trace line is shown.
			return -1;
		}

		// Stores the full count only if the caller asked for it. A count of 0 stays hidden by the
		// positive test in dataShow.
		if(killTrace == -1) killTrace = mt;

		if(hasRepeat) return 2;

		return 0;
	}

	/**
	 * A trace fails when its x or y differs from its receiver's listed x or y by more than dr, or
	 * its z by more than 1. The first failing trace is printed and ends the check. Example: with
	 * dr 0.5 and listed x 100.0, a trace x of 100.4 passes and 100.6 fails.
	 */
	private boolean checkTraces(HashMap<Integer, Receiver> receiverTable, Trace[] traces, int nt) {
		for(int i=0; i<nt; i++) {
			Trace t = traces[i];
			Receiver r = receiverTable.get(t.recID);
			if(Math.abs(t.recX-r.x) > dr ||
					Math.abs(t.recY-r.y) > dr ||
					Math.abs(t.recZ-r.z) > 1) {

				int k1 = t.seqNum;
				System.err.println("Nonunique receiver:  receiverID " + t.recID
						+ "    trace " + k1  + "  x " + t.recX + "  y " + t.recY + "  z " + t.recZ
						+ "    with  x " + r.x + "  y " + r.y + "  z " + r.z);

				return false;
			}
		}

		return true;
	}

	/**
	 * Sorts the first nt traces by recID so that any repeated receiver ID sits next to its copy,
	 * then reports the first adjacent pair sharing an ID. Example: IDs 5, 3, 5 sort to 3, 5, 5 and
	 * fail.
	 */
	private boolean checkTraceOfShot(Trace[] traces, int nt) {
		quicksortData(traces, 0, nt-1);

		for(int i=1; i<nt; i++) {
			Trace t1 = traces[i-1];
			Trace t2 = traces[i];
			if(t1.recID == t2.recID) {
				int k1 = t1.seqNum;
				int k2 = t2.seqNum;
				System.err.println("Duplicate traces: "
						+ "   trace " + k1 + "  receiverID " + t1.recID
						+ "  x " + t1.recX + "  y " + t1.recY
						+ "    trace " + k2 + "  receiverID " + t2.recID
						+ "  x " + t2.recX + "  y " + t2.recY);
				return false;
			}
		}

		return true;
	}

	/**
	 * Sorts traces[lo..hi] in place by recID, using the middle element's recID as pivot. i scans
	 * up and j scans down, swapping out-of-place pairs until they cross. Each side that still
	 * holds more than one element is then sorted recursively. The order among equal recIDs is not
	 * kept.
	 */
	private void quicksortData(Trace[] traces, int lo, int hi) {
		int i=lo, j=hi;
		int x = traces[(lo+hi)/2].recID;

		do {
			while(traces[i].recID < x) i++;
			while(traces[j].recID > x) j--;
			if(i <= j) {
				Trace temp = traces[i];
				traces[i] = traces[j];
				traces[j] = temp;
				i++; j--;
			}
		} while(i <= j);

		if(lo < j) quicksortData(traces, lo, j);
		if(i < hi) quicksortData(traces, i, hi);
	}

	/**
	 * Estimates shot spacing as the mean nearest-neighbour distance in x and y over at most the
	 * first 100 shots. Distances of 1e-4 or less are ignored, so coincident shots are not taken as
	 * neighbours. Example: shots at x 0, 10 and 30 on one line have nearest distances 10, 10 and
	 * 20, giving 13.33. If any sampled shot has no other sampled shot farther than 1e-4 away, the
	 * result is infinite.
	 */
	private float getShotSpacing() {
		int ns = shotsV.size();
		// A single shot has no neighbour, so 0 is returned, and checkShotUnique then has no pairs
		// to compare.
		if(ns <= 1) return 0f;

		ns = Math.min(100, ns);
		float space = 0f;
		for(int i=0; i<ns; i++) {
			Shot s1 = shotsV.get(i);
			float dd = Float.POSITIVE_INFINITY;
			for(int j=0; j<ns; j++) {
				if(i==j) continue;
				Shot s2 = shotsV.get(j);
				float d = (float)Math.sqrt((s1.x-s2.x)*(s1.x-s2.x)+(s1.y-s2.y)*(s1.y-s2.y));
				if(d<dd && d>1e-4f) dd = d;
			}
			space += dd;
		}
		space /= ns;
		return space;
	}

	/**
	 * Needs at least one shot and one receiver, because the first and last list elements are read
	 * directly. getShotSpacing must run before checkShotUnique, which uses the spacing as its
	 * location tolerance. checkReceiverUnique must run before dataShow because it may set
	 * killTrace.
	 */
	private void showInformation() {
		int numShots = shotsV.size();
		int firstShotID = shotsV.get(0).shotID;
		int lastShotID = shotsV.get(numShots-1).shotID;

		float sx1 = shotsV.get(0).x;
		float sx2 = shotsV.get(numShots-1).x;

		float sy1 = shotsV.get(0).y;
		float sy2 = shotsV.get(numShots-1).y;

		float shotSpacing = getShotSpacing();

		int isShotIDunique = checkShotUnique(shotSpacing);
		boolean isShotInOrderX = shotInOrderXY(1);
		boolean isShotInOrderY = shotInOrderXY(2);

		int minTraceShot = Integer.MAX_VALUE, maxTraceShot = 0;
		float sxMin = Float.POSITIVE_INFINITY
			, syMin = Float.POSITIVE_INFINITY
			, szMin = Float.POSITIVE_INFINITY
			, sdMin = Float.POSITIVE_INFINITY;
		float sxMax = Float.NEGATIVE_INFINITY
			, syMax = Float.NEGATIVE_INFINITY
			, szMax = Float.NEGATIVE_INFINITY
			, sdMax = Float.NEGATIVE_INFINITY;
		boolean isShotIDPositive = true;

		for(int i=0; i<numShots; i++) {
			Shot s = shotsV.get(i);

			if(s.shotID <= 0) isShotIDPositive = false;

			if(sxMin > s.x) sxMin = s.x;
			if(sxMax < s.x) sxMax = s.x;
			if(syMin > s.y) syMin = s.y;
			if(syMax < s.y) syMax = s.y;
			if(szMin > s.z) szMin = s.z;
			if(szMax < s.z) szMax = s.z;
			if(sdMin > s.depth) sdMin = s.depth;
			if(sdMax < s.depth) sdMax = s.depth;

			// start and end are inclusive trace indices, so start 0 and end 47 give 48 channels.
			int m = s.end - s.start + 1;
			if(minTraceShot > m) minTraceShot = m;
			if(maxTraceShot < m) maxTraceShot = m;

		}

		// The display shows -z, so the ends appear swapped: z from -5 to -2 is shown as 5.0 to
		// 2.0.
		szMin *= -1f; szMax *= -1f;

		int numReceivers = receiverV.size();
		int firstReceiverID = receiverV.get(0).id;
		int lastReceiverID = receiverV.get(numReceivers-1).id;

		float rx1 = receiverV.get(0).x;
		float rx2 = receiverV.get(numReceivers-1).x;

		float ry1 = receiverV.get(0).y;
		float ry2 = receiverV.get(numReceivers-1).y;

		int isReceiverIDunique = checkReceiverUnique();
		boolean isReceiverInOrderX = receiverInOrderXY(1);
		boolean isReceiverInOrderY = receiverInOrderXY(2);

		float rxMin = Float.POSITIVE_INFINITY, ryMin = Float.POSITIVE_INFINITY, rzMin = Float.POSITIVE_INFINITY;
		float rxMax = Float.NEGATIVE_INFINITY, ryMax = Float.NEGATIVE_INFINITY, rzMax = Float.NEGATIVE_INFINITY;
		boolean isReceiverIDPositive = true;

		for(int i=0; i<numReceivers; i++) {
			Receiver s = receiverV.get(i);
			if(s.id <= 0) isReceiverIDPositive = false;
			if(rxMin > s.x) rxMin = s.x;
			if(rxMax < s.x) rxMax = s.x;
			if(ryMin > s.y) ryMin = s.y;
			if(ryMax < s.y) ryMax = s.y;
			if(rzMin > s.z) rzMin = s.z;
			if(rzMax < s.z) rzMax = s.z;
		}

		rzMin *= -1f; rzMax *= -1f;

		// Clears the status text left by the checks.
		statusListener.statusUpdate(0f, " ");

		dataShow(numShots, shotSpacing, minTraceShot, maxTraceShot, firstShotID, lastShotID, sx1, sy1, sx2, sy2, sxMin, sxMax, syMin, syMax, szMin, szMax, sdMin, sdMax,
				numReceivers, receiverSpacing, firstReceiverID, lastReceiverID,
				rx1, ry1, rx2, ry2,
				rxMin, rxMax, ryMin, ryMax, rzMin, rzMax, totalNumberOfTraces,
				isShotIDunique, isReceiverIDunique, isShotInOrderX, isShotInOrderY, isReceiverInOrderX, isReceiverInOrderY,
				isShotIDPositive, isReceiverIDPositive, nOffset, dOffset, minOffset, maxOffset, nOffsetMin, nOffsetMax);
	}

	private void dataShow(int numShots, float shotSpacing, int minTraceShot, int maxTraceShot, int firstShotID, int lastShotID,
			float sx1, float sy1, float sx2, float sy2,
			float sxMin, float sxMax, float syMin, float syMax, float szMin, float szMax, float sdMin, float sdMax,
			int numReceivers, float receiverSpacing, int firstReceiverID, int lastReceiverID,
			float rx1, float ry1, float rx2, float ry2,
			float rxMin, float rxMax, float ryMin, float ryMax, float rzMin, float rzMax, int numTraces,
			int isShotIDunique, int isReceiverIDunique,
			boolean isShotInOrderX, boolean isShotInOrderY,
			boolean isReceiverInOrderX, boolean isReceiverInOrderY,
			boolean isShotIDPositive, boolean isReceiverIDPositive,
			int nOffset, float dOffset, float minOffset, float maxOffset,
			int nOffsetMin,	int nOffsetMax) {

		// Rounds to one decimal for display: 123.456 becomes round(1234.56) = 1235, then 123.5.
		// Math.round(float) returns an int, so magnitudes above about 214.7 million clamp to that
		// limit.
		shotSpacing = Math.round(shotSpacing*10f)/10f;
		receiverSpacing = Math.round(receiverSpacing*10f)/10f;

		// The end coordinates are rounded before the order lines compare them. Ends within the
		// rounding step of each other therefore compare equal, and no direction line is added.
		sx1 = Math.round(sx1*10f)/10f;
		sx2 = Math.round(sx2*10f)/10f;
		sy1 = Math.round(sy1*10f)/10f;
		sy2 = Math.round(sy2*10f)/10f;

		sxMin = Math.round(sxMin*10f)/10f;
		sxMax = Math.round(sxMax*10f)/10f;
		syMin = Math.round(syMin*10f)/10f;
		syMax = Math.round(syMax*10f)/10f;
		szMin = Math.round(szMin*10f)/10f;
		szMax = Math.round(szMax*10f)/10f;
		sdMin = Math.round(sdMin*10f)/10f;
		sdMax = Math.round(sdMax*10f)/10f;

		rx1 = Math.round(rx1*10f)/10f;
		rx2 = Math.round(rx2*10f)/10f;
		ry1 = Math.round(ry1*10f)/10f;
		ry2 = Math.round(ry2*10f)/10f;

		rxMin = Math.round(rxMin*10f)/10f;
		rxMax = Math.round(rxMax*10f)/10f;
		ryMin = Math.round(ryMin*10f)/10f;
		ryMax = Math.round(ryMax*10f)/10f;
		rzMin = Math.round(rzMin*10f)/10f;
		rzMax = Math.round(rzMax*10f)/10f;

		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

		getContentPane().add(new JLabel(" "));

		getContentPane().add(new JLabel("Total Number of Shots:    "+ numShots + "      "));

		getContentPane().add(new JLabel("First Shot ID:    "+ firstShotID + "      "));
		getContentPane().add(new JLabel("Last Shot ID:    "+ lastShotID + "      "));

		getContentPane().add(new JLabel("Estimated Shot Interval:    "+ shotSpacing + "      "));

		getContentPane().add(new JLabel("Minimum Number of Channels per Shot:    "+ minTraceShot + "      "));
		getContentPane().add(new JLabel("Maximum Number of Channels per Shot:    "+ maxTraceShot + "      "));

		getContentPane().add(new JLabel("Shot X Coordinate Range:    "+ sxMin + "  to  "+sxMax + "      "));
		getContentPane().add(new JLabel("Shot Y Coordinate Range:    "+ syMin + "  to  "+syMax + "      "));
		getContentPane().add(new JLabel("Shot Elevation Range:    "+ szMin + "  to  "+szMax + "      "));
		getContentPane().add(new JLabel("Shot Depth Range:    "+ sdMin + "  to  "+sdMax + "      "));

		getContentPane().add(new JLabel(" "));

		getContentPane().add(new JLabel("Total Number of Receiver Stations:    "+ numReceivers + "      "));

		getContentPane().add(new JLabel("First Receiver ID:    "+ firstReceiverID + "      "));
		getContentPane().add(new JLabel("Last Receiver ID:    "+ lastReceiverID + "      "));

		getContentPane().add(new JLabel("Estimated Receiver Interval:    "+ receiverSpacing + "      "));

		getContentPane().add(new JLabel("Receiver X Coordinate Range:    "+ rxMin + "  to  "+rxMax + "      "));
		getContentPane().add(new JLabel("Receiver Y Coordinate Range:    "+ ryMin + "  to  "+ryMax + "      "));
		getContentPane().add(new JLabel("Receiver Elevation Range:    "+ rzMin + "  to  "+rzMax + "      "));

		getContentPane().add(new JLabel(" "));

		// Offset lines appear only when the caller passed a positive offset count.
		if(nOffset > 0) {
			getContentPane().add(new JLabel("Number of Offsets:    "+ nOffset + "      "));

			getContentPane().add(new JLabel("Offset Interval:    "+ dOffset + "      "));

			getContentPane().add(new JLabel("Offset Range:    "+ minOffset + "  to  " + maxOffset + "      "));

			getContentPane().add(new JLabel("Minimum Number of Channels per Offset:    "+ nOffsetMin + "      "));
			getContentPane().add(new JLabel("Maximum Number of Channels per Offset:    "+ nOffsetMax + "      "));

			getContentPane().add(new JLabel(" "));
		}


		// Order lines need both checkUnique and segy2d3dType 2.
		if(this.checkUnique == true) {
			if(this.segy2d3dType == 2) {
				// If neither axis is ordered, one warning is added. Otherwise each axis is
				// reported separately, with the direction taken from the first and last shot's
				// rounded coordinates.
				if(isShotInOrderX==false && isShotInOrderY==false) {
					JLabel label = new JLabel("Shot sequence is not in order      ");
					label.setForeground(Color.blue.darker());
					getContentPane().add(label);
				} else {
					if(isShotInOrderX) {
						if(sx2 > sx1) {
							getContentPane().add(new JLabel("Shot sequence order from minimum X to maximum X      "));
						} else if(sx2 < sx1) {
							getContentPane().add(new JLabel("Shot sequence order from maximum X to minimum X      "));
						}
					} else {
						JLabel label = new JLabel("Shot sequence has no order in X      ");
						label.setForeground(Color.blue.darker());
						getContentPane().add(label);
					}

					if(isShotInOrderY) {
						if(sy2 > sy1) {
							getContentPane().add(new JLabel("Shot sequence order from minimum Y to maximum Y      "));
						} else if(sy2 < sy1) {
							getContentPane().add(new JLabel("Shot sequence order from maximum Y to minimum Y      "));
						}
					} else {
						JLabel label = new JLabel("Shot sequence has no order in Y      ");
						label.setForeground(Color.blue.darker());
						getContentPane().add(label);
					}
				}

				if(isReceiverInOrderX==false && isReceiverInOrderY==false) {
					JLabel label = new JLabel("Receiver sequence is not in order      ");
					label.setForeground(Color.blue.darker());
					getContentPane().add(label);
				} else {
					if(isReceiverInOrderX) {
						if(rx2 > rx1) {
							getContentPane().add(new JLabel("Receiver sequence order from minimum X to maximum X      "));
						} else if(rx2 < rx1) {
							getContentPane().add(new JLabel("Receiver sequence order from maximum X to minimum X      "));
						}
					} else {
						JLabel label = new JLabel("Receiver sequence has no order in X      ");
						label.setForeground(Color.blue.darker());
						getContentPane().add(label);
					}

					if(isReceiverInOrderY) {
						if(ry2 > ry1) {
							getContentPane().add(new JLabel("Receiver sequence order from minimum Y to maximum Y      "));
						} else if(ry2 < ry1) {
							getContentPane().add(new JLabel("Receiver sequence order from maximum Y to minimum Y      "));
						}
					} else {
						JLabel label = new JLabel("Receiver sequence has no order in Y      ");
						label.setForeground(Color.blue.darker());
						getContentPane().add(label);
					}
				}

				// When shots and receivers are both ordered on the same axis, a warning is added
				// if their first-to-last directions are opposite, for example shots increasing in
				// X while receivers decrease.
				if(isShotInOrderX && isReceiverInOrderX) {
					if((sx2 > sx1 && rx2 < rx1) || (sx2 < sx1 && rx2 > rx1)) {
						JLabel label = new JLabel("In X, Shot and Receiver sequences are in different direction      ");
						label.setForeground(Color.blue.darker());
						getContentPane().add(label);
					}
				}

				if(isShotInOrderY && isReceiverInOrderY) {
					if((sy2 > sy1 && ry2 < ry1) || (sy2 < sy1 && ry2 > ry1)) {
						JLabel label = new JLabel("In Y, Shot and Receiver sequences are in different direction      ");
						label.setForeground(Color.blue.darker());
						getContentPane().add(label);
					}
				}

				// Covers the case where shots are ordered only in X and receivers only in Y.
				if(isShotInOrderX && isReceiverInOrderX==false) {
					if(isShotInOrderY==false && isReceiverInOrderY) {
						JLabel label = new JLabel("Shot and Receiver sequences are not in order      ");
						label.setForeground(Color.blue.darker());
						getContentPane().add(label);
					}
				}
			}

			getContentPane().add(new JLabel(" "));
		}

		getContentPane().add(new JLabel("Total Number of Traces:    "+ numTraces + "      "));

		getContentPane().add(new JLabel(" "));

		// A positive count comes from the database scan or from the caller. The default -1 request
		// is replaced before this point unless the database scan fails.
		if(killTrace > 0) {
			getContentPane().add(new JLabel("Number of Dummy Traces:    "+ killTrace + "      "));

			getContentPane().add(new JLabel(" "));
		}

		// The check codes display as follows: 0 plain, 1 red, 2 blue. -1 from a failed read
		// matches no branch and adds no line.
		if(this.checkUnique == true) {
			if(isShotIDunique == 0) {
				getContentPane().add(new JLabel("Shot ID :  Unique"));
			} else if(isShotIDunique == 1) {
				JLabel label = new JLabel("Shot ID :  Nonunique");
				label.setForeground(Color.red);
				getContentPane().add(label);
			} else if(isShotIDunique == 2) {
				JLabel label = new JLabel("Shot ID :  Repeated");
				label.setForeground(Color.blue);
				getContentPane().add(label);
			}

			if(isReceiverIDunique == 0) {
				getContentPane().add(new JLabel("Receiver ID :  Unique"));
			} else if(isReceiverIDunique == 1) {
				JLabel label = new JLabel("Receiver ID :  Nonunique");
				label.setForeground(Color.red);
				getContentPane().add(label);
			} else if(isReceiverIDunique == 2) {
				JLabel label = new JLabel("Receiver ID :  Repeat in Shot");
				label.setForeground(Color.blue);
				getContentPane().add(label);
			}

			getContentPane().add(new JLabel(" "));

			if(isShotIDPositive) {
				getContentPane().add(new JLabel("Shot ID :  Positive"));
			} else {
				JLabel label = new JLabel("Shot ID :  NonPositive");
				label.setForeground(Color.red);
				getContentPane().add(label);
			}

			if(isReceiverIDPositive) {
				getContentPane().add(new JLabel("Receiver ID :  Positive"));
			} else {
				JLabel label = new JLabel("Receiver ID :  NonPositive");
				label.setForeground(Color.red);
				getContentPane().add(label);
			}
		}

		getContentPane().add(new JLabel(" "));

		// Close does the same as closing the window: hide, then dispose.
		JButton button = new JButton("Close");
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(button);
		getContentPane().add(buttonPanel);

		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				dispose();
			}
		};
		button.addActionListener(l);
	}

	/**
	 * Short form of showInformation, with no first or last IDs, no order checks and no receiver
	 * end coordinates, so it reads no list element by fixed index. Only the second constructor
	 * calls it, and that constructor leaves checkUnique false, so both check calls here return 0.
	 */
	private void showInformation2() {
		int numShots = shotsV.size();

		float shotSpacing = getShotSpacing();

		int isShotIDunique = checkShotUnique(shotSpacing);

		int minTraceShot = Integer.MAX_VALUE, maxTraceShot = 0;
		float sxMin = Float.POSITIVE_INFINITY
			, syMin = Float.POSITIVE_INFINITY
			, szMin = Float.POSITIVE_INFINITY
			, sdMin = Float.POSITIVE_INFINITY;
		float sxMax = Float.NEGATIVE_INFINITY
			, syMax = Float.NEGATIVE_INFINITY
			, szMax = Float.NEGATIVE_INFINITY
			, sdMax = Float.NEGATIVE_INFINITY;
		boolean isShotIDPositive = true;

		for(int i=0; i<numShots; i++) {
			Shot s = shotsV.get(i);

			if(s.shotID <= 0) isShotIDPositive = false;

			if(sxMin > s.x) sxMin = s.x;
			if(sxMax < s.x) sxMax = s.x;
			if(syMin > s.y) syMin = s.y;
			if(syMax < s.y) syMax = s.y;
			if(szMin > s.z) szMin = s.z;
			if(szMax < s.z) szMax = s.z;
			if(sdMin > s.depth) sdMin = s.depth;
			if(sdMax < s.depth) sdMax = s.depth;

			int m = s.end - s.start + 1;
			if(minTraceShot > m) minTraceShot = m;
			if(maxTraceShot < m) maxTraceShot = m;

		}

		szMin *= -1f; szMax *= -1f;

		int numReceivers = receiverV.size();

		int isReceiverIDunique = checkReceiverUnique();

		float rxMin = Float.POSITIVE_INFINITY, ryMin = Float.POSITIVE_INFINITY, rzMin = Float.POSITIVE_INFINITY;
		float rxMax = Float.NEGATIVE_INFINITY, ryMax = Float.NEGATIVE_INFINITY, rzMax = Float.NEGATIVE_INFINITY;
		boolean isReceiverIDPositive = true;

		for(int i=0; i<numReceivers; i++) {
			Receiver s = receiverV.get(i);
			if(s.id <= 0) isReceiverIDPositive = false;
			if(rxMin > s.x) rxMin = s.x;
			if(rxMax < s.x) rxMax = s.x;
			if(ryMin > s.y) ryMin = s.y;
			if(ryMax < s.y) ryMax = s.y;
			if(rzMin > s.z) rzMin = s.z;
			if(rzMax < s.z) rzMax = s.z;
		}

		rzMin *= -1f; rzMax *= -1f;

		statusListener.statusUpdate(0f, " ");

		dataShow2(numShots, shotSpacing, minTraceShot, maxTraceShot, sxMin, sxMax, syMin, syMax, szMin, szMax,
				numReceivers, receiverSpacing,
				rxMin, rxMax, ryMin, ryMax, rzMin, rzMax, totalNumberOfTraces,
				isShotIDunique, isReceiverIDunique,
				isShotIDPositive, isReceiverIDPositive);
	}

	/**
	 * Uses the same one-decimal rounding and vertical label layout as dataShow, without depth,
	 * offset, order or dummy-trace lines. The uniqueness and sign lines still depend on
	 * checkUnique.
	 */
	private void dataShow2(int numShots, float shotSpacing, int minTraceShot, int maxTraceShot, float sxMin, float sxMax, float syMin, float syMax, float szMin, float szMax,
			int numReceivers, float receiverSpacing,
			float rxMin, float rxMax, float ryMin, float ryMax, float rzMin, float rzMax, int numTraces,
			int isShotIDunique, int isReceiverIDunique,
			boolean isShotIDPositive, boolean isReceiverIDPositive) {

		shotSpacing = Math.round(shotSpacing*10f)/10f;
		receiverSpacing = Math.round(receiverSpacing*10f)/10f;

		sxMin = Math.round(sxMin*10f)/10f;
		sxMax = Math.round(sxMax*10f)/10f;
		syMin = Math.round(syMin*10f)/10f;
		syMax = Math.round(syMax*10f)/10f;
		szMin = Math.round(szMin*10f)/10f;
		szMax = Math.round(szMax*10f)/10f;

		rxMin = Math.round(rxMin*10f)/10f;
		rxMax = Math.round(rxMax*10f)/10f;
		ryMin = Math.round(ryMin*10f)/10f;
		ryMax = Math.round(ryMax*10f)/10f;
		rzMin = Math.round(rzMin*10f)/10f;
		rzMax = Math.round(rzMax*10f)/10f;

		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

		getContentPane().add(new JLabel(" "));

		getContentPane().add(new JLabel("Total Number of Shots:    "+ numShots + "      "));

		getContentPane().add(new JLabel("Estimated Shot Interval:    "+ shotSpacing + "      "));

		getContentPane().add(new JLabel("Minimum Number of Channels per Shot:    "+ minTraceShot + "      "));
		getContentPane().add(new JLabel("Maximum Number of Channels per Shot:    "+ maxTraceShot + "      "));

		getContentPane().add(new JLabel("Shot X Coordinate Range:    "+ sxMin + "  to  "+sxMax + "      "));
		getContentPane().add(new JLabel("Shot Y Coordinate Range:    "+ syMin + "  to  "+syMax + "      "));
		getContentPane().add(new JLabel("Shot Elevation Range:    "+ szMin + "  to  "+szMax + "      "));

		getContentPane().add(new JLabel(" "));

		getContentPane().add(new JLabel("Total Number of Receivers:    "+ numReceivers + "      "));

		getContentPane().add(new JLabel("Estimated Receiver Interval:    "+ receiverSpacing + "      "));

		getContentPane().add(new JLabel("Receiver X Coordinate Range:    "+ rxMin + "  to  "+rxMax + "      "));
		getContentPane().add(new JLabel("Receiver Y Coordinate Range:    "+ ryMin + "  to  "+ryMax + "      "));
		getContentPane().add(new JLabel("Receiver Elevation Range:    "+ rzMin + "  to  "+rzMax + "      "));

		getContentPane().add(new JLabel(" "));

		getContentPane().add(new JLabel("Total Number of Traces:    "+ numTraces + "      "));

		getContentPane().add(new JLabel(" "));

		if(this.checkUnique == true) {
			if(isShotIDunique == 0) {
				getContentPane().add(new JLabel("Shot ID :  Unique"));
			} else if(isShotIDunique == 1) {
				JLabel label = new JLabel("Shot ID :  Nonunique");
				label.setForeground(Color.red);
				getContentPane().add(label);
			} else if(isShotIDunique == 2) {
				JLabel label = new JLabel("Shot ID :  Repeated");
				label.setForeground(Color.blue);
				getContentPane().add(label);
			}

			if(isReceiverIDunique == 0) {
				getContentPane().add(new JLabel("Receiver ID :  Unique"));
			} else if(isReceiverIDunique == 1) {
				JLabel label = new JLabel("Receiver ID :  Nonunique");
				label.setForeground(Color.red);
				getContentPane().add(label);
			} else if(isReceiverIDunique == 2) {
				JLabel label = new JLabel("Receiver ID :  Repeat in Shot");
				label.setForeground(Color.blue);
				getContentPane().add(label);
			}

			getContentPane().add(new JLabel(" "));

			if(isShotIDPositive) {
				getContentPane().add(new JLabel("Shot ID :  Positive"));
			} else {
				JLabel label = new JLabel("Shot ID :  NonPositive");
				label.setForeground(Color.red);
				getContentPane().add(label);
			}

			if(isReceiverIDPositive) {
				getContentPane().add(new JLabel("Receiver ID :  Positive"));
			} else {
				JLabel label = new JLabel("Receiver ID :  NonPositive");
				label.setForeground(Color.red);
				getContentPane().add(label);
			}
		}

		getContentPane().add(new JLabel(" "));
		getContentPane().add(new JLabel(" "));

		JButton button = new JButton("Close");
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(button);
		getContentPane().add(buttonPanel);

		// Close hides and disposes the dialog, the same as the window-close listener.
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				dispose();
			}
		};
		button.addActionListener(l);
	}
}
