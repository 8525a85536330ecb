/*
 * Collects a travel-time file, an optional .3dtt file, an output file and a top-layer velocity,
 * then on OK rewrites the travel-time file as a .dtt file in which each picked shot's receivers
 * carry a turning-point label, and hands that file to DelayTime to build the model. Labels come
 * either from the shotdata picks given to the first data constructor (flag 0, apply and
 * getTurningpoint) or from a loaded list of picked Points (flag 1, apply2 and getTurningpoint2),
 * which first get x and offset from the _all.tt geometry file through setGeometryToTurningpoing.
 * ok sets the file name fields that the worker thread RunTask then reads, and the worker runs the
 * export and, only if it succeeds, buildDeLayModel. loadTimepickerTurningpoint is a separate path
 * that reads a .dpck pick file, attaches geometry and copies the picks into a shotdata array. xMax
 * is the right-hand sentinel of every label table, so it must be set, by the constructor or the
 * geometry pass, before labels are built.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.DelayTime;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.util.ActionPanel;
import com.torvatec.util.Debug;
import com.torvatec.util.Point;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class ExportTurningpointDialog extends Dialog {

	private FilePanel inputFileBrowsePanel;
	private FilePanel _3dttFileBrowsePanel;
	private FilePanel outputFileBrowsePanel;
	private StatusBar statusBar;

	/**
	 * Picks per shot for flag 0; apply reads shots[is] by the shot's position in the travel-time
	 * file, so the array must list shots in file order and have at least as many entries as the
	 * header count.
	 */
	private shotdata[] shots;
	private float xMin;
	/**
	 * Last breakpoint of every label table; set widened by the flag 0 constructor or recomputed
	 * from picked shots' receivers by setGeometryToTurningpoing.
	 */
	private float xMax;

	/**
	 * Derived in ok: turningpointFile is the input name with its extension replaced by .dtt,
	 * allttFile the same base with _all.tt, or the input file itself when the user continues
	 * without it.
	 */
	private String traveltimeFile;
	private String allttFile;
	private String all3dttFile;
	private String turningpointFile;
	private String outputFile;

	// input turning point
	private ArrayList turningPoint;
	/**
	 * Fixed by whichever data constructor ran; RunTask uses it to choose apply or apply2, and ok
	 * uses it to decide whether the _all.tt geometry file is needed.
	 */
	private int flag; // 0 export turning point from shots
	// 1 load turning point

	private Field v0Field;

	/**
	 * init is not called here, so no panels are built; loadTimepickerTurningpoint, which reads
	 * none of the panels, works on an instance made this way.
	 */
	public ExportTurningpointDialog() {
		super(new Frame(), true);
	}

	public ExportTurningpointDialog(Frame parent, StatusBar statusBar,
			String timeFileName, shotdata[] shots, float xmin, float xmax) {

		super(parent, true);
		flag = 0;
		this.statusBar = statusBar;
		this.shots = shots;
		// Widens the x range by a tenth of its width on each side, so xmin 0 and xmax 100 give
		// xMin -10 and xMax 110, keeping receivers slightly past the last pick below the sentinel
		// breakpoint.
		this.xMin = xmin - (xmax - xmin) / 10f;
		this.xMax = xmax + (xmax - xmin) / 10f;
		init(timeFileName);
	}

	/**
	 * The picks arrive as a list of Point lists, one per shot; xMin and xMax are left for
	 * setGeometryToTurningpoing to compute from the geometry file.
	 */
	public ExportTurningpointDialog(Frame parent, StatusBar statusBar,
			ArrayList turningPoint) {
		super(parent, true);
		flag = 1;
		this.statusBar = statusBar;
		this.turningPoint = turningPoint;
		init(null);
	}

	/**
	 * Lays out one column of rows (input .tt, .3dtt, output .mlay, velocity, OK/Cancel), each on
	 * the next gridy; a non-null timeFileName seeds the first two file names.
	 */
	private void init(String timeFileName) {

		setTitle("Delay Tomography Model");

		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		contentPane.setLayout(layout);
		int row = 0;

		inputFileBrowsePanel = new FilePanel("Input TravelTime File",
				"Input TravelTime File", FileDialog.LOAD, true, "*.tt");
		inputFileBrowsePanel.setColumns(24);
		if (timeFileName != null)
			inputFileBrowsePanel.setFileName(timeFileName);

		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(inputFileBrowsePanel, c);
		contentPane.add(inputFileBrowsePanel);

		_3dttFileBrowsePanel = new FilePanel("Input .3dtt TravelTime File",
				"Input TravelTime File", FileDialog.LOAD, true, "*.3dtt");
		_3dttFileBrowsePanel.setColumns(24);
		// replaceAll takes a regular expression, so the dot matches any character and every match
		// is replaced; line1.tt becomes line1_all.3dtt.
		if (timeFileName != null)
			_3dttFileBrowsePanel.setFileName(timeFileName.replaceAll(".tt",
					"_all.3dtt"));

		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(_3dttFileBrowsePanel, c);
		contentPane.add(_3dttFileBrowsePanel);

		outputFileBrowsePanel = new FilePanel("Output File", "Output File",
				FileDialog.SAVE, true, "*.mlay");
		outputFileBrowsePanel.setColumns(24);

		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(outputFileBrowsePanel, c);
		contentPane.add(outputFileBrowsePanel);

		v0Field = new Field(Field.LEFT,
				"Input Top Layer Velocity * ");
		v0Field.setColumns(4);

		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(v0Field, c);
		contentPane.add(v0Field);

		ActionPanel action = new ActionPanel();

		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20, 0, 10, 0);
		layout.setConstraints(action, c);
		contentPane.add(action);

		// Cancel only closes; OK goes through ok, which validates before any file work starts.
		ActionListener l = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				close();
			}

		};

		action.getCancelButton().addActionListener(l);

		l = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				ok();
			}

		};

		action.getOkButton().addActionListener(l);

	}

	/**
	 * Validation covers only the input and output panels; the .3dtt name is taken as it stands,
	 * and apply and apply2 use that file only when it exists.
	 */
	public void ok() {
		if (isComplete() == false) {
			JOptionPane.showMessageDialog(this, incompleteReason, "Error",
					JOptionPane.ERROR_MESSAGE);

			return;

		}

		traveltimeFile = getInputFileIName();
		all3dttFile = get3dttFileIName();
		outputFile = getOutputFileIName();

		// The input name needs a dot, otherwise p is -1 and substring throws; data/line1.tt gives
		// data/line1.dtt here and data/line1_all.tt below.
		int p = traveltimeFile.lastIndexOf('.');

		turningpointFile = traveltimeFile.substring(0, p) + ".dtt";

		// Only the loaded-picks path needs receiver x from a geometry file; No aborts, any other
		// answer uses the travel-time file itself as the geometry source.
		if (flag == 1) {

			allttFile = traveltimeFile.substring(0, p) + "_all.tt";

			File file = new File(allttFile);
			if (!file.exists()) {
				int r = JOptionPane.showConfirmDialog(this,
						"No geometry file.\n" + allttFile + "\n\nContinue?",
						"Question", JOptionPane.YES_NO_OPTION);

				if (r == JOptionPane.NO_OPTION) {
					return;

				} else {
					allttFile = traveltimeFile;

				}

			}

		}

		// Export and model build run on their own thread, so ok returns at once; the fields set
		// above are what that thread reads.
		RunTask task = new RunTask();
		task.start();

	}

	/**
	 * Builds the model only when the export reported success, so a failed .dtt write never reaches
	 * DelayTime.
	 */
	class RunTask extends Thread {

		@Override
		public void run() {
			boolean ok = false;

			if (flag == 0) {
				ok = apply();
			} else {
				ok = apply2();

			}

			if (ok) {
				buildDeLayModel();
			}

		}

	}

	/**
	 * The DelayTime instance is not kept, only constructed from the .dtt and output names; any
	 * exception from it is printed and shown in an error box instead of the finished message.
	 */
	private void buildDeLayModel() {
		try {
			new DelayTime(turningpointFile, outputFile, statusBar);

			statusBar.setText("Delay-Time Solution Finished");
			statusBar.setProgressValue(0);

			JOptionPane.showMessageDialog(this, "Delay-Time Solution Finished !", "Information", JOptionPane.INFORMATION_MESSAGE);

		} catch (Exception ex) {
			Debug.printStackTrace(ex);

			JOptionPane.showMessageDialog(this, ex.toString(), "Error",
					JOptionPane.ERROR_MESSAGE);

		}

	}

	/**
	 * Copies the travel-time file to the .dtt file for flag 0, keeping only shots whose shotdata
	 * has picks. Read layout: a header with shot count and unit, then per shot a line with id and
	 * receiver count, a line with shot x and z, and one line per receiver with id, x, z and time.
	 * Output inserts y after x (from the .3dtt file, else 0) and appends the turning-point label
	 * to each receiver line.
	 */
	private boolean apply() {
		// npick becomes the header shot count, so it must equal the number of shot blocks written;
		// both tests use pointCount > 0.
		int npick = 0;

		for (int is = 0; is < shots.length; is++) {
			if (shots[is].pointCount > 0) {
				npick++;
			}
		}

		// A missing or unreadable .3dtt file is not an error; every y is then written as 0.
		All3Dtt all3dtt = null;
		if ((new File(all3dttFile)).exists()) {
			try {
				all3dtt = new All3Dtt(all3dttFile);

			} catch (Exception ex) {
				Debug.printStackTrace(ex);

			}
		}

		try {
			BufferedReader reader = new BufferedReader(new FileReader(
					traveltimeFile));
			PrintWriter writer = new PrintWriter(new FileOutputStream(
					turningpointFile));

			String line = reader.readLine();
			StringTokenizer stk = new StringTokenizer(line);
			int ns = Integer.parseInt(stk.nextToken());

			int iunit = Integer.parseInt(stk.nextToken());

			// An empty velocity field writes 0; text that is not a number throws, which the catch
			// turns into an error box and a false return.
			String v0Text = v0Field.getText().trim();
			float v0 = 0;
			if (v0Text.equals("") == false) {
				v0 = Float.parseFloat(v0Text);
			}

			writer.println(npick + "    " + iunit + "   " + v0);

			// Declared outside the shot loop, so a receiver matching no breakpoint keeps the label
			// of the previous receiver, even one from an earlier shot.
			int turningpoint = 0;

			for (int is = 0; is < ns; is++) {
				iterationComplete(is + 1, ns);

				// Lines of shots without picks are still read, keeping the reader aligned on the
				// next shot block.
				line = reader.readLine();
				stk = new StringTokenizer(line);
				int sid = Integer.parseInt(stk.nextToken());
				int nr = Integer.parseInt(stk.nextToken());

				if (shots[is].pointCount > 0) {
					writer.println(line);
				}

				line = reader.readLine();
				if (shots[is].pointCount > 0) {
					stk = new StringTokenizer(line);
					float sx = Float.parseFloat(stk.nextToken());
					float sz = Float.parseFloat(stk.nextToken());
					float sy = 0;

					if (all3dtt != null)
						sy = all3dtt.getShotY(sid);

					writer.println("  " + sx + "  " + sy + "  " + sz);
				}

				// Ascending breakpoints with labels, or null for a shot without picks, whose lines
				// are not written anyway.
				float[][] points = getTurningpoint(is);

				int np = 0;

				if (points == null) {
					turningpoint = -1;

				} else {
					np = points.length;
				}

				for (int ir = 0; ir < nr; ir++) {

					line = reader.readLine();

					if (shots[is].pointCount > 0) {
						stk = new StringTokenizer(line);
						int rid = Integer.parseInt(stk.nextToken());
						float rx = Float.parseFloat(stk.nextToken());
						float rz = Float.parseFloat(stk.nextToken());
						float rt = Float.parseFloat(stk.nextToken());
						float ry = 0;

						if (all3dtt != null)
							ry = all3dtt.getReceiverY(sid, rid);

						// The first breakpoint at or right of the receiver gives its label: with
						// breakpoints 10, 30, 60, 80, xMax labelled 2, 1, 0, 1, 2, a receiver at
						// 40 takes 0 from 60 and one at 5 takes 2 from 10.
						for (int ip = 0; ip < np; ip++) {
							if (rx <= points[ip][0]) {
								turningpoint = (int) points[ip][1];
								break;

							}
						}

						line = "  " + rid + "  " + rx + "  " + ry + "  " + rz
								+ "  " + rt;

						writer.println(line + "   " + turningpoint);

					}

				}

			}

			reader.close();

			writer.flush();
			writer.close();

			iterationComplete(0, 1);

		} catch (Exception e) {
			Debug.printStackTrace(e);

			JOptionPane.showMessageDialog(this, e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);

			return false;

		}

		iterationComplete(0, 1);

		return true;
	}

	/**
	 * Same file layout as apply, but a shot is kept when the loaded list has picks with its id,
	 * and labels come from getTurningpoint2. The geometry pass runs first because those labels
	 * need each Point's x and offset and the recomputed xMax.
	 */
	private boolean apply2() {
		setGeometryToTurningpoing();

		int ns = turningPoint.size();

		float[][] points = null;
		int np = 0;

		// get the number of shots
		int nShots = getNumberOfShots();

		All3Dtt all3dtt = null;
		if ((new File(all3dttFile)).exists()) {
			try {
				all3dtt = new All3Dtt(all3dttFile);

			} catch (Exception ex) {
				Debug.printStackTrace(ex);

			}
		}

		try {
			BufferedReader reader = new BufferedReader(new FileReader(
					traveltimeFile));
			PrintWriter writer = new PrintWriter(new FileOutputStream(
					turningpointFile));

			String line = reader.readLine();
			StringTokenizer stk = new StringTokenizer(line);
			ns = Integer.parseInt(stk.nextToken());

			int iunit = Integer.parseInt(stk.nextToken());

			String v0Text = v0Field.getText().trim();
			float v0 = 0;
			if (v0Text.equals("") == false) {
				v0 = Float.parseFloat(v0Text);
			}

			// nShots comes from a full earlier pass over the file, since the header must count the
			// kept shots before any shot block is written.
			writer.println(nShots + "    " + iunit + "   " + v0);
			int sid;
			int nr;
			float sx;
			float sz;

			for (int is = 0; is < ns; is++) {
				iterationComplete(is + 1, ns);

				line = reader.readLine();
				stk = new StringTokenizer(line);
				sid = Integer.parseInt(stk.nextToken());
				nr = Integer.parseInt(stk.nextToken());//#receivers in this shot

				boolean ok = getPickedPoints(sid) != null;

				if (ok) {
					writer.println(line);
				}

				line = reader.readLine();
				if (ok) {
					stk = new StringTokenizer(line);
					sx = Float.parseFloat(stk.nextToken()); // shot x
					sz = Float.parseFloat(stk.nextToken()); // shot z
					float sy = 0;

					if (all3dtt != null)
						sy = all3dtt.getShotY(sid);

					writer.println("  " + sx + "  " + sy + "  " + sz);
				}

				// points and np carry over between shots but are read only for shots where ok is
				// true, after being refreshed here.
				if (ok) {
					points = getTurningpoint2(sid);
					np = points.length;
				}

				// Reset for each shot: a receiver matching no breakpoint keeps the label of the
				// previous receiver in this shot, or -1 if there is none.
				int turningpoint = -1;
				for (int ir = 0; ir < nr; ir++) {

					line = reader.readLine();// read receiver line

					if (ok) {
						stk = new StringTokenizer(line);
						int rid = Integer.parseInt(stk.nextToken());
						float rx = Float.parseFloat(stk.nextToken());
						float rz = Float.parseFloat(stk.nextToken());
						float rt = Float.parseFloat(stk.nextToken());
						float ry = 0;

						if (all3dtt != null)
							ry = all3dtt.getReceiverY(sid, rid);

						for (int ip = 0; ip < np; ip++) {
							if (rx <= points[ip][0]) {
								turningpoint = (int) points[ip][1];
								break;

							}
						}

						line = "  " + rid + "  " + rx + "  " + ry + "  " + rz
								+ "  " + rt;

						writer.println(line + "   " + turningpoint);

					}

				}

			}

			reader.close();

			writer.flush();
			writer.close();

			iterationComplete(0, 1);

		} catch (Exception e) {
			Debug.printStackTrace(e);

			JOptionPane.showMessageDialog(this, e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);

			return false;

		}

		iterationComplete(0, 1);

		return true;
	}

	/**
	 * Counts shot blocks whose id has loaded picks, reading past location and receiver lines; a
	 * read or parse error ends the pass and returns the count so far.
	 */
	private int getNumberOfShots() {
		int nShots = 0;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(
					traveltimeFile));

			String line = reader.readLine();
			StringTokenizer stk = new StringTokenizer(line);
			int ns = Integer.parseInt(stk.nextToken());

			for (int is = 0; is < ns; is++) {
				iterationComplete(is + 1, ns);

				line = reader.readLine();
				stk = new StringTokenizer(line);
				int sid = Integer.parseInt(stk.nextToken());
				int nr = Integer.parseInt(stk.nextToken());// #receivers in this
															// shot

				boolean ok = getPickedPoints(sid) != null;

				if (ok)
					nShots++;

				line = reader.readLine();

				for (int ir = 0; ir < nr; ir++) {
					line = reader.readLine();// read receiver line
				}
			}

			reader.close();

		} catch (Exception e) {
			// keep the count of shots read so far
		}

		iterationComplete(0, 1);

		return nShots;
	}

	/**
	 * Linear search matching the id against the viewID of each list's first Point; the first match
	 * wins and null means no picks. Each inner list must be non-empty, since get(0) throws on an
	 * empty one.
	 */
	private ArrayList getPickedPoints(int sid) {
		int size = turningPoint.size();
		ArrayList points;
		Point p;

		for (int i = 0; i < size; i++) {
			points = (ArrayList) turningPoint.get(i);
			p = ((Point) points.get(0));

			if (p.viewID == sid) {
				return points;
			}
		}

		return null;
	}

	/**
	 * Like getTurningpoint, but the side of each pick comes from the sign of its offset d, so d
	 * must already be set by setGeometryToTurningpoing; called only for ids that getPickedPoints
	 * finds.
	 */
	private float[][] getTurningpoint2(int sid) {

		ArrayList temp = getPickedPoints(sid);

		int size = temp.size();

		Point[] pts = new Point[size];
		for (int i = 0; i < size; i++) {
			pts[i] = (Point) temp.get(i);
		}

		// Exchange sort by x on a copy, so the loaded list keeps its order.
		for (int i = 0; i < size - 1; i++) { //sort from left to right
			for (int j = i + 1; j < size; j++) {
				if (pts[j].x < pts[i].x) {
					Point tmp = pts[i];
					pts[i] = pts[j];
					pts[j] = tmp;
				}
			}
		}

		float[][] points = new float[size + 1][2];

		int m = 1;
		Point p;

		// Negative-offset points are numbered 1, 2, ... outward from the shot by walking down from
		// the right end; sorted by x, they are the leftmost entries.
		for (int i = size - 1; i >= 0; i--) {
			p = pts[i];
			if (p.d < 0) {
				points[i][0] = p.x;
				points[i][1] = m;
				m++;

			}
		}

		m = 0;
		// Points at or right of the shot are numbered 0, 1, ... outward; with x 10, 30, 60, 80 and
		// the first two offsets negative, labels are 2, 1, 0, 1.
		for (int i = 0; i < size; i++) {
			p = pts[i];
			if (p.d >= 0) {
				points[i][0] = p.x;
				points[i][1] = m;
				m++;

			}
		}

		// Sentinel row at xMax, labelled with the right-side count, so every receiver up to xMax
		// finds a breakpoint.
		points[size][0] = xMax;
		points[size][1] = m;

		return points;
	}

	/**
	 * Builds the label table for the shot at position is from its pick distances: size+1 rows of x
	 * and label, ascending by x, last row at xMax.
	 */
	private float[][] getTurningpoint(int is) {
		shotdata shot = shots[is];

		if (shot.pointCount == 0) {
			return null;
		}

		// If no pick lies at or right of the shot x, index0 stays at pointCount and every pick
		// counts as left side.
		int index0 = shot.pointCount;

		// sort
		int size = shot.pointCount;
		float[] ptx = new float[size];

		for (int i = 0; i < size; i++) {
			ptx[i] = shot.distance[i];
		}

		for (int i = 0; i < size - 1; i++) { //sort from left to right
			for (int j = i + 1; j < size; j++) {
				if (ptx[j] < ptx[i]) {
					float tmp = ptx[i];
					ptx[i] = ptx[j];
					ptx[j] = tmp;
				}
			}
		}

		float[][] points = new float[shot.pointCount + 1][2];

		// MUST BE SORTED

		for (int ip = 0; ip < shot.pointCount; ip++) {
			// index0 is the first sorted pick at or right of the shot; with sx 50 and picks 10,
			// 30, 60, 80, index0 is 2.
			if (ptx[ip] >= shot.sx) {
				index0 = ip;
				break;

			}

		}

		int m = 1;
		// Left picks get 1, 2, ... counting away from the shot: in the example 30 gets 1 and 10
		// gets 2.
		for (int ip = index0 - 1; ip >= 0; ip--) {// left side
			points[ip][0] = ptx[ip];
			points[ip][1] = m++;

		}

		m = 0;
		// Right picks get 0, 1, ...: 60 gets 0 and 80 gets 1.
		for (int ip = index0; ip < shot.pointCount; ip++) {
			points[ip][0] = ptx[ip];
			points[ip][1] = m++;

		}

		// Sentinel at xMax labelled with the right-side count, 2 in the example.
		points[shot.pointCount][0] = xMax;
		points[shot.pointCount][1] = m++;

		return points;
	}

	private String getInputFileIName() {
		return inputFileBrowsePanel.getFileName();
	}

	private String get3dttFileIName() {
		return _3dttFileBrowsePanel.getFileName();
	}

	private String getOutputFileIName() {
		return outputFileBrowsePanel.getFileName();
	}

	/**
	 * Sets the inherited completeChecked and incompleteReason; ok shows incompleteReason when this
	 * returns false. The .3dtt panel and the velocity field are not checked.
	 */
	@Override
	public boolean isComplete() {
		completeChecked = true;
		incompleteReason = "Panel is complete.";

		if (inputFileBrowsePanel.isComplete() == false) {
			incompleteReason = "Input travelTime file is invalid.\n";

			return false;

		}

		if (outputFileBrowsePanel.isComplete() == false) {
			incompleteReason = "Output file is invalid.\n";

			return false;

		}

		return true;
	}

	/**
	 * Maps iteration over sum to a 0 to 1 progress value, so (0, 1) resets the bar; does nothing
	 * without a status bar.
	 */
	public void iterationComplete(int iteration, int sum) {
		if (statusBar != null)
			statusBar.setProgressValue((float) iteration / sum);
	}

	// set receiver positions from the all.tt geometry file onto the picked points
	private boolean setGeometryToTurningpoing() {
		turningPoint.size();

		// Reads the geometry file, laid out like the travel-time file, and for shots with loaded
		// picks sets each Point whose id matches a receiver to that receiver's x and offset rx -
		// sx. Picks whose receiver id is absent keep their previous x and d.
		try {
			BufferedReader reader = new BufferedReader(
					new FileReader(allttFile));

			String line = reader.readLine();
			StringTokenizer stk = new StringTokenizer(line);
			int ns1 = Integer.parseInt(stk.nextToken());

			int np = 0;

			float sx = 0;
			int sid;
			int nr;
			int rid;
			float rx;
			// The x range is rebuilt only from receivers of picked shots, so xMax replaces any
			// earlier value and becomes the sentinel for getTurningpoint2.
			xMin = Float.POSITIVE_INFINITY;
			xMax = Float.NEGATIVE_INFINITY;

			for (int is = 0; is < ns1; is++) {
				iterationComplete(is + 1, ns1);

				line = reader.readLine();// shot line
				stk = new StringTokenizer(line);
				sid = Integer.parseInt(stk.nextToken());// shot id
				nr = Integer.parseInt(stk.nextToken()); // receiver count

				// The location line is read for every shot but parsed only when needed, keeping
				// the reader aligned.
				line = reader.readLine();

				ArrayList points = getPickedPoints(sid);
				if (points != null) {
					np = points.size();// #picked points in this shot
					stk = new StringTokenizer(line);
					sx = Float.parseFloat(stk.nextToken());// shot x
				}

				for (int ir = 0; ir < nr; ir++) {
					line = reader.readLine();// read receiver line

					if (points != null) {
						stk = new StringTokenizer(line);
						rid = Integer.parseInt(stk.nextToken());// receive id
						rx = Float.parseFloat(stk.nextToken());// receive x

						if (xMin > rx) {
							xMin = rx;
						}
						if (xMax < rx) {
							xMax = rx;
						}

						for (int j = 0; j < np; j++) { // find the picked point
														// in this shot
							Point p = (Point) points.get(j);
							if (p.id == rid) {
								p.x = rx;
								// The offset sign gives the side in getTurningpoint2: a receiver
								// at 30 for a shot at 50 gets d = -20, left side.
								p.d = rx - sx;
								break;
							}
						}
					}
				}
			}

			reader.close();

			iterationComplete(0, 1);

		} catch (Exception e) {
			Debug.printStackTrace(e);
			JOptionPane.showMessageDialog(this, e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);

			return false;

		}

		iterationComplete(0, 1);

		return true;
	}

	/**
	 * Derives the _all.tt name (the travel-time name needs a dot), asks before falling back to the
	 * travel-time file, prompts for a .dpck file, then loads it, attaches geometry and copies
	 * picks into shots. Returns false on No, an empty name, a load error or a geometry error; the
	 * dialog is disposed only on success.
	 */
	public boolean loadTimepickerTurningpoint(Frame frame,
			String traveltimeFile, shotdata[] shots) {
		int p = traveltimeFile.lastIndexOf('.');

		allttFile = traveltimeFile.substring(0, p) + "_all.tt";

		File file = new File(allttFile);
		if (!file.exists()) {
			int r = JOptionPane.showConfirmDialog(this, "No geometry file.\n"
					+ allttFile + "\n\nContinue?", "Question",
					JOptionPane.YES_NO_OPTION);

			if (r == JOptionPane.NO_OPTION) {
				return false;

			} else {
				allttFile = traveltimeFile;

			}

		}

		TomoFileDialog fileDialog = new TomoFileDialog(frame,
				"Load Time-Picker Turningpoint File", FileDialog.LOAD, "*.dpck");
		String name = fileDialog.getFileName();
		if (name == null || name.length() == 0) {
			return false;
		}

		loadTurningPoint(frame, name);

		if (turningPoint == null) {
			return false;
		}

		if (!setGeometryToTurningpoing()) {
			return false;
		}

		// Geometry must come first, because shots receive p.x as distances and the .dpck file
		// holds no x.
		setTurningpoingToShot(shots);

		this.dispose();

		return true;
	}

	/**
	 * Overwrites the picks of every shot: ids without loaded picks get zero count and null arrays,
	 * others get one distance and time per Point in list order, time multiplied by 1000 (0.125
	 * becomes 125).
	 */
	private void setTurningpoingToShot(shotdata[] shots) {
		int ns = shots.length;
		int sID;
		ArrayList points;
		int np;
		Point p;

		for (int is = 0; is < ns; is++) {
			sID = shots[is].shotID;

			points = getPickedPoints(sID);

			if (points == null) {
				shots[is].pointCount = 0;
				shots[is].distance = null;
				shots[is].time = null;

			} else {
				np = points.size();
				shots[is].pointCount = np;
				shots[is].distance = new float[np];
				shots[is].time = new float[np];

				for (int i = 0; i < np; i++) {
					p = (Point) points.get(i);
					shots[is].distance[i] = p.x;
					shots[is].time[i] = p.t * 1000;

				}

			}

		}

	}

	/**
	 * Each .dpck line holds a view index, a shot id, a pick count and then that many receiver-id
	 * and time pairs; each line becomes one inner list of Points tagged with the shot id. A blank
	 * or short line throws, and any error leaves turningPoint null, which the caller treats as a
	 * failed load.
	 */
	private void loadTurningPoint(Frame frame, String fileName) {

		turningPoint = new ArrayList();

		try {
			BufferedReader reader = new BufferedReader(new FileReader(fileName));
			String line;
			StringTokenizer tokenizer;
			int sid;
			int np;
			float t;
			int iview;
			int rid;

			while (true) {
				line = reader.readLine();
				if (line == null)
					break;

				tokenizer = new StringTokenizer(line);
				iview = Integer.parseInt(tokenizer.nextToken());
				sid = Integer.parseInt(tokenizer.nextToken());
				np = Integer.parseInt(tokenizer.nextToken());

				ArrayList points = new ArrayList();

				for (int j = 0; j < np; j++) {
					rid = Integer.parseInt(tokenizer.nextToken());
					t = Float.parseFloat(tokenizer.nextToken());

					Point p = new Point();
					p.viewID = sid;
					p.id = rid;
					p.t = t;

					points.add(p);
				}

				turningPoint.add(points);
			}

			reader.close();
		} catch (Exception e) {
			turningPoint = null;
			Debug.printStackTrace(e);

			JOptionPane.showMessageDialog(frame, e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}

	}

}
