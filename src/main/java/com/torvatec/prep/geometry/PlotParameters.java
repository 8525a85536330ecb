/*
 * Holds the display settings and geometry gridding parameters for a geometry preparation view, and
 * moves them between text files and GeometryButton fields. The constructor reads the display
 * settings (marker sizes, colours, toggles, interval) from a file derived from the project file
 * name, and save() rewrites that file. Transform, cell, super-cell, azimuth and offset values go
 * to a file named by the caller through saveParameters and come back through loadParameters. The
 * set* methods copy text-field input into the public fields and check it, and
 * setGatherParameters_build is the lenient variant that falls back to zeros. Both file formats use
 * one "Name value" pair per line, with names matched case-insensitively.
 */
package com.torvatec.prep.geometry;

import com.torvatec.FileNameManager;
import com.torvatec.util.Debug;

import java.awt.Color;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

class PlotParameters {
	public int shotSize = 5;
	public int receiverSize = 5;
	public int midpointSize = 0;
	public int gridLineSize = 1;
	public int lineThickness = 1;

	/**
	 * Step set through ShotIntervalDialog and persisted by save() under the key Interval.
	 */
	public int interval = 1;

	public boolean onShot = false;
	public boolean onReceiver = false;
	public boolean onMidPoint = false;

	public Color shotColor = Color.red;
	public Color receiverColor = Color.orange;
	public Color midpointColor = Color.magenta;
	public Color gridLineColor = Color.lightGray;
	public Color lineColor = Color.blue;

	/**
	 * x0, y0 and a are the transform origin and azimuth, taken from the x0, y0 and angle text
	 * fields and written as X0, Y0 and Azimuth by saveParameters.
	 */
	public float x0 = 0.0f;
	public float y0 = 0.0f;
	// rotation angle (azimuth)
	public float a = 0.0f;

	/**
	 * nx, ny, xmin and ymin are filled only by loadParameters from a parameter file; no set*
	 * method in this class assigns them, yet saveParameters writes them back.
	 */
	public int nx = 0;
	public int ny = 0;

	public float xmin = 0.0f;
	public float ymin = 0.0f;
	public float xshift = 0.0f;
	public float yshift = 0.0f;
	public float dx = 0.0f;
	public float dy = 0.0f;

	public int ncx = 0;
	public int ncy = 0;

	/**
	 * a1..a2 is the azimuth range in degrees and o1..o2 the offset range; when
	 * FileNameManager.is3D is false the azimuth range is forced to 0..360.
	 */
	public float a1 = 0.0f;
	public float a2 = 0.0f;
	public float o1 = 0.0f;
	public float o2 = 0.0f;

	/**
	 * Selection codes read from GeometryButton; a value of 1 switches on validation of the
	 * matching range in setGatherParameters.
	 */
	public int oType = 0;
	public int a1Type = 0;
	public int a2Type = 0;
	public int suCell = 0;
	public int commonType = 0;

	/**
	 * Path of the display-settings file, built from the project file name with the suffix
	 * "_prep_geometry.parm"; load and save use it, while the geometry methods take their own path.
	 */
	private String fileName;

	/**
	 * A missing file leaves the field defaults in place.
	 */
	PlotParameters(String projectFileName) {
		fileName = FileNameManager.getFileName(projectFileName, "_prep_geometry.parm");

		File file = new File(fileName);
		if (file.exists()) {
			load();
		}
	}

	/**
	 * Reads the display-settings file line by line: the first token is the key, the second its
	 * value, and colour keys take two more tokens for green and blue. Unknown keys are skipped.
	 * Any parse failure, including a line with too few tokens, is caught once outside the loop, so
	 * loading stops there; keys read earlier keep their new values and later ones keep their
	 * defaults.
	 */
	private void load() {
		try (BufferedReader reader = new BufferedReader(new FileReader(fileName))) {
			String line = null;
			while ((line = reader.readLine()) != null) {
				StringTokenizer t = new StringTokenizer(line);
				String name = t.nextToken();
				String data = t.nextToken();

				if (name.equalsIgnoreCase("ShotSize")) {
					shotSize = Integer.parseInt(data);
				} else if (name.equalsIgnoreCase("ReceiverSize")) {
					receiverSize = Integer.parseInt(data);
				} else if (name.equalsIgnoreCase("MidpointSize")) {
					midpointSize = Integer.parseInt(data);
				} else if (name.equalsIgnoreCase("GridLineSize")) {
					gridLineSize = Integer.parseInt(data);
				} else if (name.equalsIgnoreCase("LineThickness")) {
					lineThickness = Integer.parseInt(data);
				} else if (name.equalsIgnoreCase("Interval")) {
					interval = Integer.parseInt(data);
				} else if (name.equalsIgnoreCase("OnShot")) {
					// Only exactly 1 turns the toggle on; 0, 2 or -1 all turn it off, matching the
					// 1/0 that save() writes.
					int tempShot = Integer.parseInt(data);
					if (tempShot == 1) {
						onShot = true;
					} else {
						onShot = false;
					}
				} else if (name.equalsIgnoreCase("OnReceiver")) {
					int tempRec = Integer.parseInt(data);
					if (tempRec == 1) {
						onReceiver = true;
					} else {
						onReceiver = false;
					}
				} else if (name.equalsIgnoreCase("OnMidPoint")) {
					int tempMid = Integer.parseInt(data);
					if (tempMid == 1) {
						onMidPoint = true;
					} else {
						onMidPoint = false;
					}
				} else if (name.equalsIgnoreCase("ShotColor")) {
					int r = Integer.parseInt(data);
					data = t.nextToken();
					int g = Integer.parseInt(data);
					data = t.nextToken();
					int b = Integer.parseInt(data);
					// Color throws IllegalArgumentException for components outside 0..255, which
					// also ends the load through the catch below.
					shotColor = new Color(r, g, b);

				} else if (name.equalsIgnoreCase("ReceiverColor")) {
					int r = Integer.parseInt(data);
					data = t.nextToken();
					int g = Integer.parseInt(data);
					data = t.nextToken();
					int b = Integer.parseInt(data);
					receiverColor = new Color(r, g, b);
				} else if (name.equalsIgnoreCase("MidpointColor")) {
					int r = Integer.parseInt(data);
					data = t.nextToken();
					int g = Integer.parseInt(data);
					data = t.nextToken();
					int b = Integer.parseInt(data);
					midpointColor = new Color(r, g, b);
				} else if (name.equalsIgnoreCase("GridLineColor")) {
					int r = Integer.parseInt(data);
					data = t.nextToken();
					int g = Integer.parseInt(data);
					data = t.nextToken();
					int b = Integer.parseInt(data);
					gridLineColor = new Color(r, g, b);
				} else if (name.equalsIgnoreCase("LineColor")) {
					int r = Integer.parseInt(data);
					data = t.nextToken();
					int g = Integer.parseInt(data);
					data = t.nextToken();
					int b = Integer.parseInt(data);
					lineColor = new Color(r, g, b);
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes every display setting with the same key spelling that load() accepts and two spaces
	 * between key and value, so a save followed by a load restores the same values. Failures are
	 * only printed, and the caller gets no status.
	 */
	void save() {
		if (fileName == null) {
			return;
		}
		try {
			FileOutputStream stream = new FileOutputStream(fileName);
			PrintWriter writer = new PrintWriter(stream);

			writer.println("ShotSize  " + shotSize);
			writer.println("ReceiverSize  " + receiverSize);
			writer.println("MidpointSize  " + midpointSize);
			writer.println("GridLineSize  " + gridLineSize);
			writer.println("LineThickness  " + lineThickness);
			writer.println("Interval  " + interval);
			if (onShot) {
				writer.println("OnShot  1");
			} else {
				writer.println("OnShot  0");
			}

			if (onReceiver) {
				writer.println("OnReceiver  1");
			} else {
				writer.println("OnReceiver  0");
			}

			if (onMidPoint) {
				writer.println("OnMidPoint  1");
			} else {
				writer.println("OnMidPoint  0");
			}
			// Colours are stored as three integer components, e.g. "ShotColor  255  0  0" for red.
			writer.println("ShotColor  " + shotColor.getRed() + "  " + shotColor.getGreen() + "  "
					+ shotColor.getBlue());
			writer.println("ReceiverColor  " + receiverColor.getRed() + "  " + receiverColor.getGreen() + "  "
					+ receiverColor.getBlue());
			writer.println("MidpointColor  " + midpointColor.getRed() + "  " + midpointColor.getGreen() + "  "
					+ midpointColor.getBlue());
			writer.println("GridLineColor  " + gridLineColor.getRed() + "  " + gridLineColor.getGreen() + "  "
					+ gridLineColor.getBlue());
			writer.println("LineColor  " + lineColor.getRed() + "  " + lineColor.getGreen() + "  " + lineColor.getBlue());

			writer.flush();
			writer.close();
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the azimuth and origin, then writes the full geometry file through saveParameters. A
	 * parse failure shows an error dialog and returns false before anything is saved, but fields
	 * parsed earlier keep their new values. For example, angle "30" with x0 "abc" sets a to 30 and
	 * leaves x0 and y0 unchanged.
	 */
	public boolean setTranformParameters(Window frame, String fileName, GeometryButton buttons) {
		try {
			a = Float.parseFloat(buttons.angleTextField.getText());

			x0 = Float.parseFloat(buttons.x0TextField.getText());
			y0 = Float.parseFloat(buttons.y0TextField.getText());

			saveParameters(frame, fileName);

			return true;
		} catch (Exception e) {
			String err = "Input is not valid.\n" + e.getMessage();
			JOptionPane.showMessageDialog(frame, err, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

	}

	/**
	 * Validates in three stages and returns false at the first error: the shift, then a positive
	 * cell size, then positive super-cell counts. It writes no file. For example, dx "0" parses
	 * but fails the positive check, so xshift and yshift are already updated while ncx and ncy are
	 * not touched.
	 */
	public boolean setCellParameters(Window frame, GeometryButton buttons) {
		try {
			xshift = Float.parseFloat(buttons.xminTextField.getText());
			yshift = Float.parseFloat(buttons.yminTextField.getText());
		} catch (Exception e) {
			String err = "Shift Bin is not valid.\n" + e.getMessage();
			JOptionPane.showMessageDialog(frame, err, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		try {
			dx = Float.parseFloat(buttons.dxTextField.getText());
			dy = Float.parseFloat(buttons.dyTextField.getText());
			if (dx <= 0 || dy <= 0) {
				throw new Exception("dx / dy must be large then 0.");
			}
		} catch (Exception e) {
			String err = "Grid Cell is not valid.\n" + e.getMessage();
			JOptionPane.showMessageDialog(frame, err, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		try {
			ncx = Integer.parseInt(buttons.mxTextField.getText());
			ncy = Integer.parseInt(buttons.myTextField.getText());

			if (ncx <= 0 || ncy <= 0) {
				JOptionPane.showMessageDialog(frame, "Input NX/NY should be positive integer", "Error",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(frame, "Input NX is wrong", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	/**
	 * The first block parses every range unconditionally, so a non-numeric entry fails here even
	 * when its type flag would not need it. The second block re-reads and range-checks only the
	 * groups whose flag is 1, or all of them when all is true. It saves only if every check
	 * passes.
	 */
	public boolean setGatherParameters(Window frame, String fileName, GeometryButton buttons, boolean all) {
		try {
			ncx = Integer.parseInt(buttons.mxTextField.getText());
			ncy = Integer.parseInt(buttons.myTextField.getText());

			o1 = Float.parseFloat(buttons.o1TextField.getText());
			o2 = Float.parseFloat(buttons.o2TextField.getText());

			// Outside 3D the azimuth fields are ignored and the full circle 0..360 is used, which
			// passes the azimuth check below.
			a1 = FileNameManager.is3D ? Float.parseFloat(buttons.a1TextField.getText()) : 0.0f;

			a2 = FileNameManager.is3D ? Float.parseFloat(buttons.a2TextField.getText()) : 360.0f;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(frame, "Input Offset may be not valid", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		commonType = buttons.getCommonType();
		try {
			a1Type = buttons.getAzimuth1Type();
			a2Type = buttons.getAzimuth2Type();
			oType = buttons.getOffsetType();
			suCell = buttons.getCellType();

			// Check Super Bin Sizes
			if (suCell == 1 || all) {
				ncx = Integer.parseInt(buttons.mxTextField.getText());
				ncy = Integer.parseInt(buttons.myTextField.getText());
				if (ncx <= 0 || ncy <= 0) {
					throw new Exception("Super Cell is not valid.");
				}
			}

			// Check Azimuths
			if (a1Type == 1 || a2Type == 1 || all) {
				a1 = FileNameManager.is3D ? Float.parseFloat(buttons.a1TextField.getText()) : 0.0f;
				a2 = FileNameManager.is3D ? Float.parseFloat(buttons.a2TextField.getText()) : 360.0f;

				// The range must satisfy 0 <= a1 < a2 <= 360; for example, 90..90 fails because a1
				// >= a2, and 10..370 fails because a2 > 360.
				if (a1 < 0 || a2 < 0 || a1 >= a2 || a1 >= 360 || a2 > 360) {
					throw new Exception("Azimuth is not valid.");
				}
			}

			// Check Offsets
			if (oType == 1 || all) {
				o1 = Float.parseFloat(buttons.o1TextField.getText());
				o2 = Float.parseFloat(buttons.o2TextField.getText());
				// Offsets must be non-negative and strictly increasing: 0..500 passes, while
				// 500..500 fails.
				if (o1 < 0 || o2 < 0) {
					throw new Exception("Offset values should not be negative.");
				} else if (o1 >= o2) {
					throw new Exception("Offset values should be from smaller to larger.");
				}
			}

			saveParameters(frame, fileName);

			return true;
		} catch (Exception e) {
			String err = "Input is not valid:\n" + e.getMessage();
			JOptionPane.showMessageDialog(frame, err, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Lenient counterpart that never shows a dialog or writes a file. Each group is parsed on its
	 * own and replaced by zeros when it is unparseable or out of range, so one bad field does not
	 * affect the others. For example, dx "-5" gives dx = dy = 0 while the offsets still load.
	 */
	public void setGatherParameters_build(GeometryButton buttons) {
		try {
			a = Float.parseFloat(buttons.angleTextField.getText());
			x0 = Float.parseFloat(buttons.x0TextField.getText());
			y0 = Float.parseFloat(buttons.y0TextField.getText());
		} catch (Exception e) {
			a = 0.0f;
			x0 = 0.0f;
			y0 = 0.0f;
		}

		try {
			dx = Float.parseFloat(buttons.dxTextField.getText());
			dy = Float.parseFloat(buttons.dyTextField.getText());
			if (dx <= 0 || dy <= 0) {
				dx = 0.0f;
				dy = 0.0f;
			}
		} catch (Exception e) {
			dx = 0.0f;
			dy = 0.0f;
		}

		try {
			ncx = Integer.parseInt(buttons.mxTextField.getText());
			ncy = Integer.parseInt(buttons.myTextField.getText());

			if (ncx <= 0 || ncy <= 0) {
				ncx = 0;
				ncy = 0;
			}
		} catch (Exception e) {
			ncx = 0;
			ncy = 0;
		}

		try {
			a1 = FileNameManager.is3D ? Float.parseFloat(buttons.a1TextField.getText()) : 0.0f;
			a2 = FileNameManager.is3D ? Float.parseFloat(buttons.a2TextField.getText()) : 360.0f;

			if (a1 < 0 || a2 < 0 || a1 >= a2 || a1 >= 360 || a2 > 360) {
				a1 = 0.0f;
				a2 = 0.0f;
			}
		} catch (Exception e) {
			a1 = 0.0f;
			a2 = 0.0f;
		}

		try {
			o1 = Float.parseFloat(buttons.o1TextField.getText());
			o2 = Float.parseFloat(buttons.o2TextField.getText());
			if (o1 < 0 || o2 < 0 || o1 >= o2) {
				o1 = 0.0f;
				o2 = 0.0f;
			}
		} catch (Exception e) {
			o1 = 0.0f;
			o2 = 0.0f;
		}
	}

	/**
	 * Writes the geometry values as "Key  value" lines whose keys loadParameters matches; floats
	 * are written in Float's string form, which parseFloat reads back. Errors are shown in a
	 * dialog but not returned to the caller.
	 */
	public void saveParameters(Window frame, String fileName) {
		try {
			FileOutputStream stream = new FileOutputStream(fileName);
			PrintWriter writer = new PrintWriter(stream);

			writer.println("Azimuth  " + a);
			writer.println("X0  " + x0);
			writer.println("Y0  " + y0);
			writer.println("Cell_nx  " + nx);
			writer.println("Cell_ny  " + ny);
			writer.println("Cell_xmin  " + xmin);
			writer.println("Cell_ymin  " + ymin);
			writer.println("Cell_xshift  " + xshift);
			writer.println("Cell_yshift  " + yshift);
			writer.println("Cell_dx  " + dx);
			writer.println("Cell_dy  " + dy);

			writer.println("Super_Cells_X  " + ncx);
			writer.println("Super_Cells_Y  " + ncy);

			writer.println("Angle_from  " + a1);
			writer.println("Angle_to  " + a2);
			writer.println("Offset_from  " + o1);
			writer.println("Offset_to  " + o2);

			writer.println("Azimuth1Type  " + a1Type);
			writer.println("Azimuth2Type  " + a2Type);
			writer.println("OffsetType  " + oType);
			writer.println("Super_Cell  " + suCell);

			writer.println("CommonType  " + commonType);
			writer.flush();
			writer.close();
			stream.close();
		} catch (Exception e) {
			Debug.printStackTrace(e);

			String err = "Error to save input data.\n" + e.getMessage();
			JOptionPane.showMessageDialog(frame, err, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Returns false without a dialog when the file does not exist. Otherwise it reads pairs as
	 * load() does but with the geometry keys, leaving the display settings untouched. A malformed
	 * line aborts the read with an error dialog and false, keeping the values read before it.
	 */
	public boolean loadParameters(Window frame, String fileName) {
		File file = new File(fileName);
		if (!file.exists()) {
			return false;
		}

		try (BufferedReader reader = new BufferedReader(new FileReader(fileName))) {
			String line = null;
			while ((line = reader.readLine()) != null) {
				StringTokenizer t = new StringTokenizer(line);
				String name = t.nextToken();
				String data = t.nextToken();

				if (name.equalsIgnoreCase("Azimuth")) {
					a = Float.parseFloat(data);
				} else if (name.equalsIgnoreCase("X0")) {
					x0 = Float.parseFloat(data);
				} else if (name.equalsIgnoreCase("Y0")) {
					y0 = Float.parseFloat(data);
				} else if (name.equalsIgnoreCase("Cell_nx")) {
					nx = Integer.parseInt(data);
				} else if (name.equalsIgnoreCase("Cell_ny")) {
					ny = Integer.parseInt(data);
				} else if (name.equalsIgnoreCase("Cell_xmin")) {
					xmin = Float.parseFloat(data);
				} else if (name.equalsIgnoreCase("Cell_ymin")) {
					ymin = Float.parseFloat(data);
				} else if (name.equalsIgnoreCase("Cell_xshift")) {
					xshift = Float.parseFloat(data);
				} else if (name.equalsIgnoreCase("Cell_yshift")) {
					yshift = Float.parseFloat(data);
				} else if (name.equalsIgnoreCase("Cell_dx")) {
					dx = Float.parseFloat(data);
				} else if (name.equalsIgnoreCase("Cell_dy")) {
					dy = Float.parseFloat(data);
				} else if (name.equalsIgnoreCase("Super_Cells_X")) {
					ncx = Integer.parseInt(data);
				} else if (name.equalsIgnoreCase("Super_Cells_Y")) {
					ncy = Integer.parseInt(data);
				} else if (name.equalsIgnoreCase("Angle_from")) {
					a1 = Float.parseFloat(data);
				} else if (name.equalsIgnoreCase("Angle_to")) {
					a2 = Float.parseFloat(data);
				} else if (name.equalsIgnoreCase("Offset_from")) {
					o1 = Float.parseFloat(data);
				} else if (name.equalsIgnoreCase("Offset_to")) {
					o2 = Float.parseFloat(data);
				} else if (name.equalsIgnoreCase("Azimuth1Type")) {
					a1Type = Integer.parseInt(data);
				} else if (name.equalsIgnoreCase("Azimuth2Type")) {
					a2Type = Integer.parseInt(data);
				} else if (name.equalsIgnoreCase("OffsetType")) {
					oType = Integer.parseInt(data);
				} else if (name.equalsIgnoreCase("Super_Cell")) {
					suCell = Integer.parseInt(data);
				} else if (name.equalsIgnoreCase("CommonType")) {
					commonType = Integer.parseInt(data);
				}
			}
			reader.close();
			return true;
		} catch (Exception e) {
			Debug.printStackTrace(e);

			String err = "Error to read file.\n" + fileName + "\n" + e.getMessage();
			JOptionPane.showMessageDialog(frame, err, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
}
