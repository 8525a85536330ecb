/*
 * Loads survey geometry from binary files for one project or a list of projects: shot positions,
 * receiver positions, and the overall coordinate extents. It can rotate all positions about a
 * reference point, lay a rectangular cell grid over them, count traces per cell (optionally
 * filtered by offset and azimuth, or split into azimuth sectors), sum neighbouring cells into
 * super cells, and answer point queries. The calls share state and must run in order: loadProject,
 * then shiftRotateShotReceiver when rotated coordinates are wanted, then setCellLines with setLine
 * true, then setCellGatherData, and only then getGridData.
 */
package com.torvatec.prep.geometry;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.util.ByteUtil;

import java.awt.Dialog;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class GeometryDoc {

	private Dialog dialog;

	private StatusBar statusBar;

	/**
	 * Base name for the .shot, .rec and .trace files; it is used only when multiProjects is null.
	 */
	public String projectName; // same as gather file name

	/**
	 * When non-null, these names replace projectName, and each name's list index is stored in its
	 * shots as ifile.
	 */
	public ArrayList<String> multiProjects;

	/**
	 * Shots from every loaded file, in file order; filled by loadProject and set to null if
	 * loading fails.
	 */
	public ArrayList<GeometryShotData> shotList;

	/**
	 * Receivers keyed by id; when an id repeats, the first record read is kept. It stays empty
	 * when only trace files supplied receiver positions.
	 */
	public HashMap<Integer, GeometryReceiverData> receiverMap;

	/**
	 * xMin through yMax are extents in original coordinates over shots plus receivers or trace
	 * positions, reset to ±infinity by loadProject.
	 */
	public float xMin;

	public float xMax;

	public float yMin;

	public float yMax;

	/**
	 * xxMin through yyMax are extents in the rotated frame; they are valid only after
	 * shiftRotateShotReceiver.
	 */
	public float xxMin;

	public float xxMax;

	public float yyMin;

	public float yyMax;

	/**
	 * Largest trace count of any shot; setCellGatherData sizes its trace buffer from it.
	 */
	public int maxChannel;

	public int mouseType = 0;

	/**
	 * 0 selects original x/y; 1 selects rotated xx/yy, which require shiftRotateShotReceiver to
	 * have run.
	 */
	public int geomType = 0;

	/**
	 * a0, refx0 and refy0 record the last applied rotation (-1 when none). They let
	 * shiftRotateShotReceiver skip repeat calls and let setCMP and setCAG_PIE rotate trace
	 * receivers the same way.
	 */
	private float a0 = -1;

	private float refx0 = -1;

	private float refy0 = -1;

	/**
	 * xcell1 and ycell1 hold grid line positions, nx+1 and ny+1 of them; their lengths fix the
	 * size of cellData.
	 */
	public float[] xcell1;

	public float[] ycell1;

	/**
	 * Indexed [iy][ix]. Each cell holds a length-1 array with a trace count, or, in sector mode,
	 * na per-sector counts once a trace lands there.
	 */
	public float[][][] cellData;

	/**
	 * Same layout as cellData, each cell summing a window of neighbouring cells.
	 */
	public float[][][] superCellData;

	/**
	 * vMin through vSMax are the smallest and largest positive counts in cellData and
	 * superCellData, or 0 and 0 when no cell is positive.
	 */
	public float vMin;

	public float vMax;

	public float vSMin;

	public float vSMax;

	public GeometryDoc() {
		
	}

	public GeometryDoc(Dialog dialog, StatusBar statusBar, String projectName, ArrayList<String> multiProjects) {

		this.dialog = dialog;

		this.statusBar = statusBar;

		this.projectName = projectName;

		this.multiProjects = multiProjects;

	}

	/**
	 * Rebuilds shotList and receiverMap from scratch. Resetting a0 forces the next rotation call
	 * to recompute xx/yy. Any exception nulls both collections, shows an error dialog and returns
	 * false.
	 */
	public boolean loadProject() {

		statusBar.setText("Wait, loading geometry ...");

		xMin = Float.POSITIVE_INFINITY;

		xMax = Float.NEGATIVE_INFINITY;

		yMin = Float.POSITIVE_INFINITY;

		yMax = Float.NEGATIVE_INFINITY;

		maxChannel = 0;

		a0 = -1;

		try {

			shotList = new ArrayList<GeometryShotData>();

			receiverMap = new HashMap<Integer, GeometryReceiverData>();

			// One buffer reused across all files; 36 bytes holds the largest record read here.
			byte[] byteBuf = new byte[36];

			if (multiProjects == null) {

				loadProject(projectName, -1, byteBuf);

			} else {

				int nf = multiProjects.size();

				for (int i = 0; i < nf; i++) {

					// The per-record progress inside the inner call overwrites this value, so
					// per-file progress shows only briefly.
					statusBar.setProgressValue((i + 1f) / nf);

					String name = multiProjects.get(i);

					loadProject(name, i, byteBuf);

				}

			}

		} catch (Exception e) {

			shotList = null;

			receiverMap = null;

			e.printStackTrace();

			JOptionPane.showMessageDialog(dialog, "Error to read geometry file." + "\n" + e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);

			statusBar.setText("");

			statusBar.setProgressValue(0);

			return false;
		}

		statusBar.setText("");

		statusBar.setProgressValue(0);

		return true;
	}

	/**
	 * Reads one file set. The .shot header is a count plus four floats that are skipped. Each
	 * 36-byte record gives id at 0, first and last trace index at 4 and 8, and x and y at 20 and
	 * 24.
	 */
	private void loadProject(String name, int ifile, byte[] byteBuf) throws Exception {

		String recFileName = FileNameManager.getFileName(name, ".rec");

		String shotFileName = FileNameManager.getFileName(name, ".shot");

		int nt = 0; // trace count

		// Read shot data
		RandomAccessFile shotFile = new RandomAccessFile(shotFileName, "r");
		try {

		int n = shotFile.readInt();

		shotFile.readFloat();// xscale

		shotFile.readFloat();// yScale

		shotFile.readFloat();// xOrigin

		shotFile.readFloat();// yOrigin

		for (int i = 0; i < n; i++) {

			statusBar.setProgressValue((i + 1f) / n);

			shotFile.read(byteBuf, 0, 36);

			int id = ByteUtil.getInt(byteBuf, 0);

			int start = ByteUtil.getInt(byteBuf, 4);

			int end = ByteUtil.getInt(byteBuf, 8);

			float x = ByteUtil.getFloat(byteBuf, 20);

			float y = ByteUtil.getFloat(byteBuf, 24);

			shotList.add(new GeometryShotData(id, ifile, start, end, x, y));

			if (xMin > x)
				xMin = x;

			if (xMax < x)
				xMax = x;

			if (yMin > y)
				yMin = y;

			if (yMax < y)
				yMax = y;

			// start and end are inclusive, so start 10 and end 57 give 48 traces.
			int nr = end - start + 1;

			if (maxChannel < nr)
				maxChannel = nr;

			// The total trace count tells the trace-file fallback how many records to scan.
			nt = nt + nr;
		}
		} finally {
			shotFile.close();
		}

		// Read receiver data if exist
		File file = new File(recFileName);
		// geometry from trace table if it doesn't exist
		if (file.exists()) {

			// Each .rec record is 16 bytes: id at 0, x at 4, y at 8.
			RandomAccessFile receiverFile = new RandomAccessFile(recFileName, "r");
			try {

			int cn = receiverFile.readInt();

			receiverFile.readFloat();// xscale

			receiverFile.readFloat();// yScale

			receiverFile.readFloat();// xOrigin

			receiverFile.readFloat();// yOrigin

			for (int i = 0; i < cn; i++) {

				statusBar.setProgressValue((i + 1f) / cn);

				receiverFile.read(byteBuf, 0, 16);

				int id = ByteUtil.getInt(byteBuf, 0);

				float x = ByteUtil.getFloat(byteBuf, 4);

				float y = ByteUtil.getFloat(byteBuf, 8);

				// A duplicate id keeps the first position, but every record still widens the
				// extents.
				if (!receiverMap.containsKey(id)) {

					receiverMap.put(id, new GeometryReceiverData(id, x, y));

				}

				if (xMin > x)
					xMin = x;

				if (xMax < x)
					xMax = x;

				if (yMin > y)
					yMin = y;

				if (yMax < y)
					yMax = y;
			}
			} finally {
				receiverFile.close();
			}

		} else {

			// Without a .rec file, the first nt 28-byte trace records are read in sequence. Their
			// receiver x and y at bytes 12 and 16 widen the extents only, and receiverMap stays
			// empty.
			String traceFileName = FileNameManager.getFileName(name, ".trace");

			RandomAccessFile traceFile = new RandomAccessFile(traceFileName, "r");
			try {

			for (int i = 0; i < nt; i++) {

				statusBar.setProgressValue((i + 1f) / nt);

				traceFile.read(byteBuf, 0, 28);

				float x = ByteUtil.getFloat(byteBuf, 12);

				float y = ByteUtil.getFloat(byteBuf, 16);

				if (xMin > x)
					xMin = x;

				if (xMax < x)
					xMax = x;

				if (yMin > y)
					yMin = y;

				if (yMax < y)
					yMax = y;

			}
			} finally {
				traceFile.close();
			}

		}

	}

	// azimuth angle
	public float getAzimuth(float x1, float y1, float x2, float y2) {

		// Azimuth in degrees from point 1 to point 2, measured clockwise from +y in [0, 360). The
		// acute angle atan(|dx|/|dy|) is mapped to its quadrant: (0,0) to (1,-1) gives 45 and then
		// 180-45=135. When x2==x1 and y2<y1, the angle starts at 0 and falls into the east-south
		// branch, giving 180. Identical points give 0.
		float angle = 0;

		if (x2 == x1) {// north or south

			angle = 0f;

		} else if (y2 == y1) {

			angle = 90f;

		} else {

			angle = Math.abs(x2 - x1) / Math.abs(y2 - y1);

			angle = (float) (Math.atan(angle) * 180 / Math.PI);

		}

		float dx = x2 - x1;

		float dy = y2 - y1;

		if (dx >= 0 && dy >= 0) {// east-north, angle unchanged

		} else if (dx >= 0 && dy <= 0) {// east-south

			angle = 180 - angle;

		} else if (dx <= 0 && dy <= 0) {// west-south

			angle = 180 + angle;

		} else if (dx <= 0 && dy >= 0) {// west-north

			angle = 360 - angle;

		}

		return angle;

	}

	public void setCellLines(PlotParameters parms, boolean setLine) {

		// A non-positive cell size yields an empty grid instead of a division by zero.
		if (parms.dx <= 0 || parms.dy <= 0) {

			parms.nx = 0;

			parms.ny = 0;

			parms.xmin = 0;

			parms.ymin = 0;

			return;
		}

		float dx = parms.dx;

		float dy = parms.dy;

		float xmin = xMin;

		float ymin = yMin;

		float xmax = xMax;

		float ymax = yMax;

		// Only geomType 1 grids the rotated extents.
		if (geomType == 1) {

			xmin = xxMin;

			ymin = yyMin;

			xmax = xxMax;

			ymax = yyMax;
		}

		// cell indices covering the data range
		int nx1 = (int) Math.floor((xmin + dx / 2) / dx);

		int nx2 = (int) Math.ceil((xmax + dx / 2) / dx);

		int ny1 = (int) Math.floor((ymin + dy / 2) / dy);

		int ny2 = (int) Math.ceil((ymax + dy / 2) / dy);

		int nx = nx2 - nx1;// number of cells

		int ny = ny2 - ny1;// number of cells

		xmin = dx * nx1 - dx / 2;// shift -dx/2

		ymin = dy * ny1 - dy / 2;// shift -dy/2

		parms.nx = nx;

		parms.ny = ny;

		// The user shift is added after snapping, so it moves the whole grid off the
		// multiples-of-dx centres.
		parms.xmin = xmin + parms.xshift;

		parms.ymin = ymin + parms.yshift;

		// With setLine false, only parms is updated, and xcell1, ycell1 and any cellData built
		// from them keep the old size.
		if (!setLine)
			return;

		// new grid lines
		xcell1 = new float[parms.nx + 1];

		ycell1 = new float[parms.ny + 1];

		for (int i = 0; i <= parms.nx; i++) {

			xcell1[i] = parms.xmin + dx * i;
		}

		for (int i = 0; i <= parms.ny; i++) {

			ycell1[i] = parms.ymin + dy * i;
		}

	}

	public void shiftRotateShotReceiver(float a0, float x0, float y0) {

		// Repeating the same parameters returns at once, keeping xx/yy and the rotated extents
		// unchanged.
		if (this.a0 == a0 && refx0 == x0 && refy0 == y0)
			return;

		this.a0 = a0;

		this.refx0 = x0;

		this.refy0 = y0;

		xxMin = Float.POSITIVE_INFINITY;

		xxMax = Float.NEGATIVE_INFINITY;

		yyMin = Float.POSITIVE_INFINITY;

		yyMax = Float.NEGATIVE_INFINITY;

		// move reference to origin and rotate, so azimuth a0 becomes the x direction
		double angle = Math.PI * (90.0 - a0) / 180.0;

		float sin = (float) Math.sin(angle);

		float cos = (float) Math.cos(angle);

		int ns = shotList.size();

		int nr = receiverMap.size();

		int mm = ns + nr;

		// Progress is updated about once per nstep items, roughly 100 times in all; for 250 items
		// nstep is 3.
		int nstep = mm / 100 + 1;

		int istep = 0;

		int i = 0;

		for (i = 0; i < ns; i++) {

			if (istep == nstep) {

				statusBar.setProgressValue((float) (i + 1) / mm);

				istep = 0;

			}

			istep = istep + 1;

			GeometryShotData s = shotList.get(i);

			s.xx = (s.x - x0) * cos + (s.y - y0) * sin;

			s.yy = (s.y - y0) * cos - (s.x - x0) * sin;

			if (xxMin > s.xx)
				xxMin = s.xx;

			if (xxMax < s.xx)
				xxMax = s.xx;

			if (yyMin > s.yy)
				yyMin = s.yy;

			if (yyMax < s.yy)
				yyMax = s.yy;

		}
		Iterator<GeometryReceiverData> iterator = receiverMap.values().iterator();

		while (iterator.hasNext()) {

			if (istep >= nstep) {

				statusBar.setProgressValue((float) (i + 1) / mm);

				istep = 0;

			}

			istep = istep + 1;

			// i continues past the shot count, so receiver progress runs on to mm.
			i++;

			GeometryReceiverData r = iterator.next();

			r.xx = (r.x - x0) * cos + (r.y - y0) * sin;

			r.yy = (r.y - y0) * cos - (r.x - x0) * sin;

			if (xxMin > r.xx)
				xxMin = r.xx;

			if (xxMax < r.xx)
				xxMax = r.xx;

			if (yyMin > r.yy)
				yyMin = r.yy;

			if (yyMax < r.yy)
				yyMax = r.yy;

		}

		statusBar.setProgressValue(0);
	}

	/**
	 * Builds cellData sized from xcell1 and ycell1, so setCellLines(parms, true) must have run
	 * with the same grid. Returns false after an error dialog if anything throws, leaving cellData
	 * null.
	 */
	public boolean setCellGatherData(PlotParameters parms) {

		statusBar.setText("Wait, setting gather data ...");

		int nx = xcell1.length - 1;

		int ny = ycell1.length - 1;

		cellData = new float[ny][nx][1];// one default array=[0], no event or no data

		int na = 0;

		if (parms.a2Type == 1)
			na = (int) Math.ceil(360 / (parms.a2 - parms.a1));

		try {

			int ns = shotList.size();

			// Large enough to hold every 28-byte trace record of the largest shot in one read.
			byte[] byteBuf = new byte[28 * maxChannel];

			if (multiProjects == null) {

				// Source binning with no filters needs only per-shot trace counts, so no trace
				// file is read.
				if (parms.commonType == 1 && parms.a1Type == 0 && parms.a2Type == 0 && parms.oType == 0) {

					setCSG(shotList, ns, parms.xmin, parms.ymin, parms.dx, parms.dy);

				} else {

					if (parms.a2Type == 0) {

						setCMP(projectName, -1, byteBuf, shotList, ns, parms.xmin, parms.ymin, parms.dx, parms.dy, parms.a1,
								parms.a2, parms.a1Type, parms.o1, parms.o2, parms.oType, parms.commonType);
					} else {

						setCAG_PIE(projectName, -1, byteBuf, shotList, ns, parms.xmin, parms.ymin, parms.dx, parms.dy,
								parms.a1, parms.a2, na, parms.o1, parms.o2, parms.oType, parms.commonType);
					}
				}

			} else {

				if (parms.commonType == 1 && parms.a1Type == 0 && parms.a2Type == 0 && parms.oType == 0) {

					setCSG(shotList, ns, parms.xmin, parms.ymin, parms.dx, parms.dy);

				} else {

					int nf = multiProjects.size();

					for (int i = 0; i < nf; i++) {

						statusBar.setProgressValue((i + 1f) / nf);

						String name = multiProjects.get(i);

						if (parms.a2Type == 0) {

							setCMP(name, i, byteBuf, shotList, ns, parms.xmin, parms.ymin, parms.dx, parms.dy, parms.a1,
									parms.a2, parms.a1Type, parms.o1, parms.o2, parms.oType, parms.commonType);

						} else {

							setCAG_PIE(name, i, byteBuf, shotList, ns, parms.xmin, parms.ymin, parms.dx, parms.dy,
									parms.a1, parms.a2, na, parms.o1, parms.o2, parms.oType, parms.commonType);
						}

					}
				}

			}

			setCellDataRange(parms.a2Type == 1);

			if (parms.suCell == 1) {

				// Super cells are built only when suCell is exactly 1.
				setSuperCellData(parms.ncx, parms.ncy, na, parms.a2Type == 1);

				setSuperCellDataRange(parms.a2Type == 1);

			}

		} catch (Exception e) {

			cellData = null;

			e.printStackTrace();

			JOptionPane.showMessageDialog(dialog, "Error to set CMP.\n" + e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);

			statusBar.setText(" Error");

			statusBar.setProgressValue(0);

			return false;
		}

		statusBar.setText(" Finished");

		statusBar.setProgressValue(0);

		return true;
	}

	/**
	 * Counts each trace of each shot from file ifile into one cell. The shot's contiguous trace
	 * records are read at start*28. When geomType is not 0, receivers are rotated with the stored
	 * a0, refx0 and refy0 to match the shots' xx/yy.
	 */
	private void setCMP(String name, int ifile, byte[] byteBuf, ArrayList<GeometryShotData> shotList, int ns, float xmin,
			float ymin, float dx, float dy, float a1, float a2, int aType, float o1, float o2, int oType, int commonType)
					throws Exception {

		String traceFileName = FileNameManager.getFileName(name, ".trace");

		RandomAccessFile traceFile = new RandomAccessFile(traceFileName, "r");
		try {

		double angle = Math.PI * (90.0 - a0) / 180.0;

		float sin = (float) Math.sin(angle);

		float cos = (float) Math.cos(angle);

		float sx = 0, sy = 0, rx = 0, ry = 0;

		int ix = 0, iy = 0;

		for (int i = 0; i < ns; i++) {

			if (ifile == -1) {

				statusBar.setProgressValue((i + 1f) / ns);

			}

			GeometryShotData s = shotList.get(i);

			// Shots keep their file index, so each call counts only traces from its own trace
			// file; -1 matches the single-project case.
			if (s.ifile != ifile)
				continue;

			int nt = s.end - s.start + 1;

			traceFile.seek(s.start * 28l);

			traceFile.read(byteBuf, 0, nt * 28);

			for (int j = 0; j < nt; j++) {

				int p = j * 28;

				float rx0 = ByteUtil.getFloat(byteBuf, p + 12);

				float ry0 = ByteUtil.getFloat(byteBuf, p + 16);

				if (geomType == 0) { // NS=y, EW=x

					sx = s.x;

					sy = s.y;

					rx = rx0;

					ry = ry0;

				} else { // reference position as origin

					sx = s.xx;

					sy = s.yy;

					rx = (rx0 - refx0) * cos + (ry0 - refy0) * sin;

					ry = (ry0 - refy0) * cos - (rx0 - refx0) * sin;

				}

				// offset
				if (oType == 1) {

					float d = (float) Math.sqrt((sx - rx) * (sx - rx) + (sy - ry) * (sy - ry));

					// The offset window is inclusive at both ends.
					if (d < o1 || d > o2)
						continue;

				}

				// azimuth
				if (aType == 1) {

					if (commonType == 1) {

						// For source gathers the azimuth runs from receiver to source; otherwise
						// it runs from source to receiver.
						float a = getAzimuth(rx, ry, sx, sy);

						if (a < a1 || a > a2)
							continue;

					} else {

						float a = getAzimuth(sx, sy, rx, ry);

						if (a < a1 || a > a2)
							continue;

					}

				}

				// commonType 0 bins by midpoint, 1 by source, 2 by receiver. Example: xmin=-5,
				// dx=10 and a midpoint x=12 give ix=(int)1.7=1.
				if (commonType == 0) {

					float x = (sx + rx) / 2;

					float y = (sy + ry) / 2;

					ix = (int) ((x - xmin) / dx);

					iy = (int) ((y - ymin) / dy);

				} else if (commonType == 1) {

					ix = (int) ((sx - xmin) / dx);

					iy = (int) ((sy - ymin) / dy);

				} else if (commonType == 2) {

					ix = (int) ((rx - xmin) / dx);

					iy = (int) ((ry - ymin) / dy);
				}

				// Positions outside the grid are clamped and counted in the nearest edge cell
				// rather than dropped.
				if (ix < 0)
					ix = 0;

				if (iy < 0)
					iy = 0;

				if (ix > cellData[0].length - 1)
					ix = cellData[0].length - 1;

				if (iy > cellData.length - 1)
					iy = cellData.length - 1;

				cellData[iy][ix][0]++;
			}

		}

		} finally {
			traceFile.close();
		}

	}

	/**
	 * Like setCMP, with no azimuth filter. Instead each trace is counted into one of na azimuth
	 * sectors starting at a1, each da degrees wide, inside its cell.
	 */
	private void setCAG_PIE(String name, int ifile, byte[] byteBuf, ArrayList<GeometryShotData> shotList, int ns,
			float xmin, float ymin, float dx, float dy, float a1, float a2, int na, float o1, float o2, int oType,
			int commonType) throws Exception {

		String traceFileName = FileNameManager.getFileName(name, ".trace");

		RandomAccessFile traceFile = new RandomAccessFile(traceFileName, "r");
		try {

		float da = a2 - a1;

		double angle = Math.PI * (90.0 - a0) / 180.0;

		float sin = (float) Math.sin(angle);

		float cos = (float) Math.cos(angle);

		float sx = 0, sy = 0, rx = 0, ry = 0, a = 0;

		int ix = 0, iy = 0;

		for (int i = 0; i < ns; i++) {

			if (ifile == -1) {

				statusBar.setProgressValue((i + 1f) / ns);

			}

			GeometryShotData s = shotList.get(i);

			if (s.ifile != ifile)
				continue;

			int nt = s.end - s.start + 1;

			traceFile.seek(s.start * 28l);

			traceFile.read(byteBuf, 0, nt * 28);

			for (int j = 0; j < nt; j++) {

				int p = j * 28;

				float rx0 = ByteUtil.getFloat(byteBuf, p + 12);

				float ry0 = ByteUtil.getFloat(byteBuf, p + 16);

				if (geomType == 0) { // NS=y, EW=x

					sx = s.x;

					sy = s.y;

					rx = rx0;

					ry = ry0;

				} else { // reference position as origin

					sx = s.xx;

					sy = s.yy;

					rx = (rx0 - refx0) * cos + (ry0 - refy0) * sin;

					ry = (ry0 - refy0) * cos - (rx0 - refx0) * sin;

				}

				// offset
				if (oType == 1) {

					float d = (float) Math.sqrt((sx - rx) * (sx - rx) + (sy - ry) * (sy - ry));

					if (d < o1 || d > o2)
						continue;

				}

				if (commonType == 0) {

					float x = (sx + rx) / 2;

					float y = (sy + ry) / 2;

					ix = (int) ((x - xmin) / dx);

					iy = (int) ((y - ymin) / dy);

				} else if (commonType == 1) {

					ix = (int) ((sx - xmin) / dx);

					iy = (int) ((sy - ymin) / dy);

				} else if (commonType == 2) {

					ix = (int) ((rx - xmin) / dx);

					iy = (int) ((ry - ymin) / dy);
				}

				if (ix < 0)
					ix = 0;

				if (iy < 0)
					iy = 0;

				if (ix > cellData[0].length - 1)
					ix = cellData[0].length - 1;

				if (iy > cellData.length - 1)
					iy = cellData.length - 1;

				// The first hit replaces the default one-element array with na zeroed sector
				// counts.
				if (cellData[iy][ix].length == 1)
					cellData[iy][ix] = new float[na];

				if (commonType == 1) {

					a = getAzimuth(rx, ry, sx, sy);// common source gather

				} else {

					a = getAzimuth(sx, sy, rx, ry);// common channel gather, cmp gather

				}

				// Example: a1=30, da=45, a=10 becomes 370, and ia=(int)(340/45)=7, the sector 345
				// to 390.
				if (a < a1) // wrap a so that it starts at a1
					a = a + 360;

				int ia = (int) ((a - a1) / da);

				cellData[iy][ix][ia]++;

			}

		}

		} finally {
			traceFile.close();
		}

	}

	// common shot gather = CSG, single shot gather
	private void setCSG(ArrayList<GeometryShotData> shotList, int ns, float xmin, float ymin, float dx, float dy)
			throws Exception {

		float sx = 0, sy = 0;

		for (int i = 0; i < ns; i++) {

			statusBar.setProgressValue((i + 1f) / ns);

			GeometryShotData s = shotList.get(i);

			int nt = s.end - s.start + 1;

			if (geomType == 0) {

				sx = s.x;

				sy = s.y;

			} else {

				sx = s.xx;

				sy = s.yy;

			}

			int ix = (int) ((sx - xmin) / dx);

			int iy = (int) ((sy - ymin) / dy);

			if (ix < 0)
				ix = 0;

			if (iy < 0)
				iy = 0;

			if (ix > cellData[0].length - 1)
				ix = cellData[0].length - 1;

			if (iy > cellData.length - 1)
				iy = cellData.length - 1;

			cellData[iy][ix][0] = cellData[iy][ix][0] + nt;

		}
	}

	/**
	 * Each super cell sums a window mx wide and my tall. mx=3 spans one cell each side; mx=4 spans
	 * two left and one right. Windows are clipped at the grid edges, so border super cells sum
	 * fewer cells.
	 */
	private void setSuperCellData(int mx, int my, int na, boolean mcag) {

		statusBar.setText("Wait, setting super gather ...");

		int mx1 = mx / 2;

		int mx2 = mx - mx1 - 1;

		int my1 = my / 2;

		int my2 = my - my1 - 1;

		int ny = cellData.length;

		int nx = cellData[0].length;

		superCellData = new float[ny][nx][1];

		int nstep = ny / 100 + 1;

		int istep = 0;

		for (int iy = 0; iy < ny; iy++) {

			if (istep == nstep) {

				statusBar.setProgressValue((float) (iy + 1) / ny);

				istep = 0;

			}

			istep = istep + 1;

			int iy1 = iy - my1;

			int iy2 = iy + my2;

			if (iy1 < 0)
				iy1 = 0;

			if (iy2 > ny - 1)
				iy2 = ny - 1;

			for (int ix = 0; ix < nx; ix++) {

				int ix1 = ix - mx1;

				int ix2 = ix + mx2;

				if (ix1 < 0)
					ix1 = 0;

				if (ix2 > nx - 1)
					ix2 = nx - 1;

				int nc = superCellData[iy][ix].length;// 1

				for (int j = iy1; j <= iy2; j++) {

					for (int i = ix1; i <= ix2; i++) {

						if (mcag) { // mcag, pie

							// In sector mode only cells that received traces (length na)
							// contribute; the super cell grows to na sectors at its first such
							// neighbour.
							if (cellData[j][i].length == na) {

								if (nc == 1) {

									superCellData[iy][ix] = new float[na];

									nc = na;
								}

								for (int k = 0; k < na; k++) {

									superCellData[iy][ix][k] = superCellData[iy][ix][k] + cellData[j][i][k];
								}

							}

						} else {// csg, cmp

							superCellData[iy][ix][0] = superCellData[iy][ix][0] + cellData[j][i][0];

						}

					}
				}

			}
		}

	}

	/**
	 * Empty cells are skipped, so vMin is the smallest non-zero count, suited to a colour scale.
	 */
	private void setCellDataRange(boolean mcag) {

		vMin = Float.POSITIVE_INFINITY;

		vMax = Float.NEGATIVE_INFINITY;

		int ny = cellData.length;

		int nx = cellData[0].length;

		for (int iy = 0; iy < ny; iy++) {

			for (int ix = 0; ix < nx; ix++) {

				if (mcag) {

					int n = cellData[iy][ix].length;

					for (int k = 0; k < n; k++) {

						if (cellData[iy][ix][k] > 0) {

							if (vMin > cellData[iy][ix][k])
								vMin = cellData[iy][ix][k];

							if (vMax < cellData[iy][ix][k])
								vMax = cellData[iy][ix][k];

						}

					}

				} else {

					if (cellData[iy][ix][0] > 0) {

						if (vMin > cellData[iy][ix][0])
							vMin = cellData[iy][ix][0];

						if (vMax < cellData[iy][ix][0])
							vMax = cellData[iy][ix][0];

					}

				}

			}
		}

		if (vMin == Float.POSITIVE_INFINITY || vMax == Float.NEGATIVE_INFINITY) {

			vMin = 0;

			vMax = 0;

		}

	}

	/**
	 * Same as setCellDataRange, applied to superCellData.
	 */
	private void setSuperCellDataRange(boolean mcag) {

		vSMin = Float.POSITIVE_INFINITY;

		vSMax = Float.NEGATIVE_INFINITY;

		int ny = superCellData.length;

		int nx = superCellData[0].length;

		for (int iy = 0; iy < ny; iy++) {

			for (int ix = 0; ix < nx; ix++) {

				if (mcag) {

					int n = superCellData[iy][ix].length;

					for (int k = 0; k < n; k++) {

						if (superCellData[iy][ix][k] > 0) {

							if (vSMin > superCellData[iy][ix][k])
								vSMin = superCellData[iy][ix][k];

							if (vSMax < superCellData[iy][ix][k])
								vSMax = superCellData[iy][ix][k];

						}

					}

				} else {

					if (superCellData[iy][ix][0] > 0) {

						if (vSMin > superCellData[iy][ix][0])
							vSMin = superCellData[iy][ix][0];

						if (vSMax < superCellData[iy][ix][0])
							vSMax = superCellData[iy][ix][0];

					}

				}

			}
		}

		if (vSMin == Float.POSITIVE_INFINITY || vSMax == Float.NEGATIVE_INFINITY) {

			vSMin = 0;

			vSMax = 0;

		}

	}

	/**
	 * Returns the count of the cell containing (x, y), or -1 outside the grid. Unlike the binning
	 * methods, it uses floor and rejects outside points instead of clamping. Super cells are used
	 * only when suCell, ncx and ncy are all non-zero.
	 */
	public float getGridData(float x, float y, PlotParameters parms) {

		float dx = parms.dx;

		float dy = parms.dy;

		int suCell = parms.suCell;

		if (parms.a2Type == 1) {

			if (suCell == 0 || parms.ncx == 0 || parms.ncy == 0) // no super gather
				return getGridData_mcag(x, y, dx, dy, parms.a1, parms.a2, cellData);

			return getGridData_mcag(x, y, dx, dy, parms.a1, parms.a2, superCellData);

		}

		int ny = cellData.length;

		int nx = cellData[0].length;

		float x0 = xcell1[0];

		float y0 = ycell1[0];

		int ix = (int) Math.floor((x - x0) / dx);

		int iy = (int) Math.floor((y - y0) / dy);

		if (ix < 0 || ix > nx - 1)
			return -1;

		if (iy < 0 || iy > ny - 1)
			return -1;

		if (suCell == 0 || parms.ncx == 0 || parms.ncy == 0)
			return cellData[iy][ix][0];

		return superCellData[iy][ix][0];

	}

	/**
	 * Finds the cell containing the point and returns the count of the sector that the point's
	 * azimuth from the cell centre falls in. Returns -1 outside the grid or for a cell that never
	 * received traces.
	 */
	private float getGridData_mcag(float x, float y, float dx, float dy, float a1, float a2, float[][][] data) {

		int ny = data.length;

		int nx = data[0].length;

		float x0 = xcell1[0];

		float y0 = ycell1[0];

		int ix = (int) Math.floor((x - x0) / dx);

		int iy = (int) Math.floor((y - y0) / dy);

		if (ix < 0 || ix > nx - 1)
			return -1;

		if (iy < 0 || iy > ny - 1)
			return -1;

		int na = data[iy][ix].length;

		if (na == 1)
			return -1; // 1 for default array

		x0 = xcell1[ix] + dx / 2;

		y0 = ycell1[iy] + dy / 2;

		float da = a2 - a1;

		float a = getAzimuth(x0, y0, x, y);

		int ia = 0;

		for (int k = 0; k < na; k++) {

			float ka = a1 + da * k;

			if (ka > 360)
				ka = ka - 360;

			// The second test catches sectors that wrap past 360. With a1=30 and da=45, sector 7
			// starts at 345, and a=10 matches through 370, the same sector setCAG_PIE uses. If
			// nothing matches, sector 0 is returned.
			if ((a >= ka && a <= ka + da) || (a + 360 >= ka && a + 360 <= ka + da)) {

				ia = k;

				break;
			}

		}
		return data[iy][ix][ia];
	}

	// y=..., -3, -2, -1, 0, 1, 2, ... (in=0)
	public int getInLine(float y, float dy) {

		if (y >= dy / 2) {

			return (int) ((y - dy / 2) / dy) + 1;

		} else if (y <= -dy / 2) {

			// -((abs(y) - dy / 2) / dy + 1)
			return -((int) ((-y - dy / 2) / dy) + 1);

		} else {

			return 0;
		}

	}

	// x=...,-3, -2, -1, 0, 1, 2, ... (xl=0)
	public int getXLine(float x, float dx) {

		if (x >= dx / 2) {

			return (int) ((x - dx / 2) / dx) + 1;

		} else if (x <= -dx / 2) {

			return -((int) ((-x - dx / 2) / dx) + 1);

		} else {

			return 0;
		}

	}

	/**
	 * 1-based bin index. Truncation toward zero means x between x0-dx and x0+dx both give 1; x0=0,
	 * dx=10, x=25 give 3.
	 */
	public int getCMP(float x, float x0, float dx) {

		return (int) ((x - x0) / dx) + 1;

	}

	/**
	 * Row-major 1-based cell number: nx=50, ix=3, iy=2 give 104.
	 */
	public int getCMP(float x, float x0, float dx, float y, float y0, float dy, int nx) {

		int ix = (int) ((x - x0) / dx);

		int iy = (int) ((y - y0) / dy);

		return ix + iy * nx + 1;

	}

	/**
	 * Finds the shot nearest (x, y) by Manhattan distance within a box of 1/200 of the extent on
	 * each axis, at least 1 unit; an extent of 1000 gives ±5. Returns -1 when no shot is inside
	 * the box. On a tie the earlier shot wins, because the comparison is strict.
	 */
	public int getShotID(float x, float y) {

		float dx = 0, dy = 0;
		if (geomType == 0) {

			dx = (xMax - xMin) / 200f;

			dy = (yMax - yMin) / 200f;

		} else {

			dx = (xxMax - xxMin) / 200f;

			dy = (yyMax - yyMin) / 200f;

		}

		if (dx < 1)
			dx = 1;

		if (dy < 1)
			dy = 1;

		int id = -1;

		float dd = Float.POSITIVE_INFINITY;

		float sx = 0, sy = 0;

		int ns = shotList.size();

		for (int i = 0; i < ns; i++) {

			GeometryShotData s = shotList.get(i);

			if (geomType == 0) {

				sx = s.x;

				sy = s.y;

			} else {

				sx = s.xx;

				sy = s.yy;

			}

			if (Math.abs(sx - x) < dx && Math.abs(sy - y) < dy) {

				float d = Math.abs(sx - x) + Math.abs(sy - y);

				if (d < dd) {

					dd = d;

					id = s.id;

				}

			}

		}
		return id;
	}

}
