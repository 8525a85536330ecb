/*
 * Builds a Swing form that gathers Kirchhoff depth-migration settings, writes them to a
 * fixed-layout .par file and launches the kvdcube MPI program with them. The constructor creates
 * the fields and fills them from the project's parameter file. If that fails, it fills them from
 * the input SEGY binary header and the velocity model header instead. An advanced-settings dialog
 * holds further fields that load and savePar read and write directly. Apply validates through
 * isComplete, saves two parameter copies and starts _migrationRunnable on a new thread. That
 * thread runs the job and tails its log in showProgress, sharing _procState and _runProc with the
 * log-copying thread.
 */
package com.torvatec.thrustLine.pstm;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.SetWorkingDirectoryDialog;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.prep.script.BuildScriptDialog2;
import com.torvatec.thrustLine.psdm.WorkingDirectionDialog2;
import com.torvatec.thrustLine.psdm.psdmParms;
import com.torvatec.util.TorvaTecConfiguration;
import com.torvatec.util.MachineDialog;
import com.torvatec.util.Preferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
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
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

/**
 * The frame is its own ActionListener: menu items and buttons set action command strings, and
 * actionPerformed dispatches on them, so a new command needs both a setActionCommand call and a
 * branch there.
 */
public class KirchoffUnderVDCUBE extends JFrame implements ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * 1 after "Abort"; showProgress then blanks the status text and stops at the end of the
	 * log. "Apply" resets it to 0.
	 */
	private int abortFlag = 0;

	/**
	 * Receives text and progress values from showProgress, from the "Progress" command in
	 * actionPerformed and from killJob.
	 */
	StatusBar _statusBar = null;
	/**
	 * Path of the prestack input SEGY; when no project is open it is also the base name for the
	 * second parameter copy, the log file and the run script location.
	 */
	JTextField _inputSEGY = null;
	/**
	 * _tex2_0, _tex2_1 and _tex2_2 hold the shot range start, end and increment; savePar writes
	 * them in that order, and an empty end is written as 0 through getEndShotID.
	 */
	JTextField _tex2_0 = null;
	JTextField _tex2_1 = null;
	JTextField _tex2_2 = null;
	/**
	 * Max input data length; setPrepSegyParameters overwrites the default of 8000 with the trace
	 * length computed from the SEGY header.
	 */
	JTextField _tex3_0 = null;
	/**
	 * Velocity model path; getInputRmsFile reads this field and isComplete requires it to name an
	 * existing file.
	 */
	JTextField _tex4_0 = null;
	JTextField _tex5_0 = null;
	JTextField _tex6_0 = null;
	/**
	 * _tex6_0 and _tex6_1 are the bandpass low and high cuts; isComplete requires low >= 0, high >
	 * 0 and low < high.
	 */
	JTextField _tex6_1 = null;
	JTextField _tex7_0 = null;
	/**
	 * Migration aperture; setPrepSegyParameters replaces it with 13120.0 when the header unit is
	 * not 1.
	 */
	JTextField _tex8_0 = null;
	JTextField _tex10_0 = null;
	JTextField _tex12_0 = null;
	/**
	 * Output SEGY path; it names one of the two parameter copies written on Apply and is the value
	 * sent in the completion property-change events.
	 */
	JTextField _tex13_0 = null;

	/**
	 * _tex14_0, _tex14_1 and _tex14_2 form the output X range (min, max, increment), refilled from
	 * the model header by setModelParameters; checkAdvancedSettings requires min < max.
	 */
	JTextField _tex14_0 = null;
	JTextField _tex14_1 = null;
	JTextField _tex14_2 = null;
	/**
	 * The _tex15_* and _tex16_* fields are refilled from the SEGY header by setPrepSegyParameters,
	 * but savePar does not write them.
	 */
	JTextField _tex15_0 = null;
	JTextField _tex15_1 = null;
	JTextField _tex15_2 = null;

	JTextField _tex16_0 = null;
	JTextField _tex16_1 = null;
	JTextField _tex16_2 = null;
	JTextField _tex17_0 = null;
	/**
	 * _tex18_0, _tex19_0, _tex20_0 and _tex21_0 hold memory (MB), local disk (MB), the node-local
	 * working directory and cores per node; the cores value multiplies the machine-file line count
	 * for the process count.
	 */
	JTextField _tex18_0 = null;
	JTextField _tex19_0 = null;
	JTextField _tex20_0 = null;
	JTextField _tex21_0 = null;

	JTextField _tex22_0 = null;
	/**
	 * These scan widgets are public and are recreated each time createCenter runs, so references
	 * kept elsewhere go stale after a layout rebuild.
	 */
	public JRadioButton velocityRBtn;
	public JRadioButton gradientRBtn;
	public JTextField startVelField;
	public JTextField endVelField;
	public JTextField velIntervalField;
	/**
	 * CIP gather increment; checkVelocityOptions only requires it to parse as a number.
	 */
	public JTextField gatherIncrement = null;

	/**
	 * Depth extent below minZ, not an absolute depth: savePar writes the Z range as minZ to minZ
	 * plus this value, and load sets it back as z1 minus z0.
	 */
	JTextField _tex_maxdep = null;
	JTextField _tex_outdz = null;
	JTextField _tex_rspace = null;
	/**
	 * _tex_numoff and _tex_maxoff describe an offset sequence from 0 to the max in numoff minus 1
	 * equal steps; savePar converts them to min, max and increment, and load converts back.
	 */
	JTextField _tex_numoff = null;
	JTextField _tex_maxoff = null;
	/**
	 * Message shown after a failed isComplete; each getter overwrites it before parsing, so the
	 * text left behind names the first field that failed.
	 */
	private String incompleteReason = "Form is incomplete";

	/**
	 * Written as the horizon file line of the parameter file; load skips that line and never reads
	 * it back.
	 */
	private String finalDepthFileName = null;
	/**
	 * Set by load from the velocity model line; the same value also goes into _tex4_0.
	 */
	private String timeVelocityFile = null;

	JComponent _center = null;

	/**
	 * Unit code from a model or SEGY header; any value other than 1 makes setPrepSegyParameters
	 * switch aperture, velocities and offset step to its rescaled defaults.
	 */
	private int _iunit = 1;
	/**
	 * Set to 1 through 4 by the gmap commands before a rebuild; only 4 enables the eta label,
	 * field and Browse button in createCenter.
	 */
	private int _opt = 1;

	/**
	 * Only slot 0, the Apply button, is stored; showProgress disables it while tailing the log,
	 * and killJob re-enables it.
	 */
	private JButton[] _southBut = null;
	private JLabel intervalLabel = null;

	/**
	 * Per-mode caches for the shared From, To and Interval fields, so switching between velocity
	 * and gradient restores what was last shown for each mode.
	 */
	private String velFrom = "2500";
	private String velTo = "6000";
	private String velInterval = "50";
	private String grdFrom = "1";
	private String grdTo = "10";
	private String grdInterval = "1";

	/**
	 * Handed to listeners in the "VDCUBE_Model_Info" event at construction; savePar later reads
	 * "minZ" from it, so that key must be present before a save.
	 */
	private Properties modelParams = new Properties();

	/**
	 * Returns 1 for the velocity scan and 2 for the gradient scan, the codes savePar writes as the
	 * Velocity or Gradient Flag.
	 */
	public int getScanType() {
		return velocityRBtn.isSelected() ? 1 : 2;
	}

	/**
	 * Set velocity scan type(velocity or gradient).
	 * 
	 * @param type
	 *            velocity: 1; gradient: 2
	 * @param from
	 *            the start number
	 * @param to
	 *            the end number
	 * @param intval
	 *            the interval
	 */
	private void setScanType(int type, String from, String to, String intval) {
		// A type other than 1 or 2 matches no case, so the caches, buttons and fields stay as they
		// were; load passes the file's flag straight in.
		switch (type) {
		case 1:
			velFrom = from;
			velTo = to;
			velInterval = intval;
			velocityRBtn.setSelected(true);
			intervalLabel.setText("Velocity Interval:");
			startVelField.setText(velFrom);
			endVelField.setText(velTo);
			velIntervalField.setText(intval);
			break;
		case 2:
			grdFrom = from;
			grdTo = to;
			grdInterval = intval;
			gradientRBtn.setSelected(true);
			intervalLabel.setText("Gradient Interval:");
			startVelField.setText(grdFrom);
			endVelField.setText(grdTo);
			velIntervalField.setText(intval);
			break;
		}
	}

	/**
	 * Get the ray option.
	 * 
	 * @return the ray option
	 */
	private int getRayOption() {
		// Returns 0 when the dialog is absent or no ray button is selected; savePar writes this
		// value as the Traveltime Option.
		if (advancedSetting == null) {
			return 0;
		}
		if (advancedSetting._ray1Btn.isSelected()) {
			return 1;
		}
		if (advancedSetting._ray2Btn.isSelected()) {
			return 2;
		}
		if (advancedSetting._ray3Btn.isSelected()) {
			return 3;
		}
		if (advancedSetting._ray4Btn.isSelected()) {
			return 4;
		}
		return 0;
	}

	/**
	 * Set the ray option
	 * 
	 * @param opt
	 */
	private void setRayOption(int opt) {
		// Values other than 1 through 4 leave the current selection unchanged.
		if (advancedSetting == null) {
			return;
		}
		if (opt == 1) {
			advancedSetting._ray1Btn.setSelected(true);
		} else if (opt == 2) {
			advancedSetting._ray2Btn.setSelected(true);
		} else if (opt == 3) {
			advancedSetting._ray3Btn.setSelected(true);
		} else if (opt == 4) {
			advancedSetting._ray4Btn.setSelected(true);
		}
	}

	/**
	 * Load parameters.
	 * 
	 * @param pf
	 *            parameter file name
	 * @param loadFromMenu
	 *            whether load from the menu.
	 */
	private boolean load(String pf, boolean loadFromMenu) {
		// Reads the fixed layout savePar writes: each value line follows one header line, so every
		// skipped readLine consumes a header. Adding or reordering a line in savePar needs the
		// same change here. advancedSetting must already exist, since its fields are filled
		// directly. The return value tells the constructor whether to fall back to header-derived
		// defaults.
		if (pf == null) {
			return false;
		}
		LineNumberReader lr = null;
		try {
			File f = new File(pf);
			// A missing path or a directory returns false without a message, so the constructor
			// silently falls back to defaults.
			if (!f.exists() || !f.isFile()) {
				return false;
			}
			String[] ss = null;
			lr = new LineNumberReader(new FileReader(f));
			// Skips the six lines $KVDCUBE, title, help, #Restart, the restart value and #Input
			// SEGY, so the seventh line is the input path.
			lr.readLine();
			lr.readLine();
			lr.readLine();
			lr.readLine();
			lr.readLine();
			lr.readLine();
			_inputSEGY.setText(lr.readLine());
			lr.readLine();
			// Whitespace-split fields; a short or missing line raises an exception, caught below,
			// which reports the file as unreadable.
			ss = lr.readLine().trim().split("\\s+");
			_tex2_0.setText(ss[0]);
			// savePar writes an empty end shot as 0, so 0 maps back to an empty field to keep the
			// meaning "no end shot".
			_tex2_1.setText(ss[1].equals("0") ? "" : ss[1]);
			_tex2_2.setText(ss[2]);
			lr.readLine();
			_tex3_0.setText(lr.readLine());
			// These five reads skip #Max Input header's follow-on lines: #Topography, its empty
			// value, #Horizon, the horizon value and #Velocity or Gradient Flag.
			lr.readLine();
			lr.readLine();
			lr.readLine();
			lr.readLine();
			lr.readLine();
			int t = Integer.parseInt(lr.readLine().trim());
			lr.readLine();
			ss = lr.readLine().trim().split("\\s+");
			// Restores the scan mode and its three range values into the matching cache and the
			// shared fields.
			setScanType(t, ss[0], ss[1], ss[2]);
			lr.readLine();
			gatherIncrement.setText(lr.readLine());
			lr.readLine();
			timeVelocityFile = lr.readLine();
			_tex4_0.setText(timeVelocityFile);
			lr.readLine();
			ss = lr.readLine().trim().split("\\s+");
			advancedSetting._tex_xmin.setText(ss[0]);
			advancedSetting._tex_xmax.setText(ss[1]);
			lr.readLine();
			ss = lr.readLine().trim().split("\\s+");
			advancedSetting._tex_griddx.setText(ss[0]);
			advancedSetting._tex_griddz.setText(ss[1]);
			lr.readLine();
			advancedSetting._tex_samp.setText(lr.readLine());
			lr.readLine();
			setRayOption(Integer.parseInt(lr.readLine()));
			lr.readLine();
			_tex22_0.setText(lr.readLine());
			lr.readLine();
			ss = lr.readLine().trim().split("\\s+");
			_tex6_0.setText(ss[0]);
			_tex6_1.setText(ss[1]);
			lr.readLine();
			_tex8_0.setText(lr.readLine());
			lr.readLine();
			// A line of 1 turns the true-amplitude box on; any other integer turns it off.
			advancedSetting._trueAmpChk.setSelected(Integer.parseInt(lr.readLine()) == 1);
			lr.readLine();
			_tex17_0.setText(lr.readLine());
			lr.readLine();
			_tex_rspace.setText(lr.readLine());
			lr.readLine();
			_tex12_0.setText(lr.readLine());
			lr.readLine();
			ss = lr.readLine().trim().split("\\s+");
			_tex14_0.setText(ss[0]);
			_tex14_1.setText(ss[1]);
			_tex14_2.setText(ss[2]);
			lr.readLine();
			ss = lr.readLine().trim().split("\\s+");
			float z0 = Float.parseFloat(ss[0]);
			float z1 = Float.parseFloat(ss[1]);
			// The file stores absolute Z min and max, while the form holds the extent; for example
			// 500 and 3500 give 3000.0.
			_tex_maxdep.setText("" + (z1 - z0));
			_tex_outdz.setText(ss[2]);
			lr.readLine();
			ss = lr.readLine().trim().split("\\s+");
			float offmin = Float.parseFloat(ss[0]);
			float offmax = Float.parseFloat(ss[1]);
			float offinc = Float.parseFloat(ss[2]);
			_tex_maxoff.setText("" + offmax);
			// Recovers the section count from the offset sequence, for example 0, 2400, 171.42857
			// gives round(2400 / 171.42857 + 1) = 15, matching what savePar derived from 2400 and
			// 15.
			_tex_numoff.setText("" + Math.round((offmax - offmin) / offinc + 1));
			lr.readLine();
			_tex18_0.setText(lr.readLine());
			lr.readLine();
			_tex19_0.setText(lr.readLine());
			lr.readLine();
			_tex20_0.setText(lr.readLine());
			lr.readLine();
			_tex21_0.setText(lr.readLine());
			// Consumes #Number of Processors, its value and the #CRP Option header; the processor
			// count is recomputed on every save.
			lr.readLine();
			lr.readLine();
			lr.readLine();
			lr.close();
			return true;
		} catch (Exception e) {
			// Any parse failure or early end of file lands here, closes the reader and returns
			// false after a message.
			Debug.closeQuietly(lr);
			JOptionPane.showMessageDialog(this, "Cannot load the file:" + pf
					+ ". " + "Maybe the format is not our expect! ", "Info",
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
	}

	/**
	 * Load advanced options.
	 * 
	 * @throws Exception
	 */
	private void updateAdvancedOptions(String modelFile) throws Exception {
		// Reads only the first line of the model file; it has either seven tokens, with a separate
		// DZ at index 3, or fewer, where DX at index 2 also serves as DZ.
		FileReader fr = new FileReader(modelFile);
		BufferedReader br = new BufferedReader(fr);
		String ss[] = br.readLine().trim().split("\\s+");
		int numOfArgs = ss.length;
		br.close();

		int nx = Integer.parseInt(ss[0]);
		float dx = Float.parseFloat(ss[2]);
		// With seven tokens the indices after DX shift by one: minX is token 4 rather than 3 and
		// the unit is token 6 rather than 5.
		float dz = Float.parseFloat(numOfArgs == 7 ? ss[3] : ss[2]);
		float minX = Float.parseFloat(numOfArgs == 7 ? ss[4] : ss[3]);
		_iunit = Integer.parseInt(numOfArgs == 7 ? ss[6] : ss[5]);
		// Last grid X from nx points spaced dx, for example nx = 101, dx = 25, minX = 0 gives
		// 2500.0.
		float maxX = minX + (nx - 1) * dx;
		advancedSetting._tex_xmin.setText(String.valueOf(minX));
		advancedSetting._tex_xmax.setText(String.valueOf(maxX));
		advancedSetting._tex_griddx.setText(String.valueOf(dx));
		advancedSetting._tex_griddz.setText(String.valueOf(dz));
	}

	/**
	 * Save the parameter file.
	 * 
	 * @param paf
	 *            parameter file name
	 */
	private boolean savePar(String paf) {
		// Writes the full parameter file in the layout load expects, then returns true. Any
		// exception returns false after showing exceptionMsg, which holds whichever message was
		// set last. A write-protected existing file fails before anything is opened.
		String exceptionMsg = null;
		FileReader frr = null;
		PrintWriter wr = null;
		try {
			File f = new File(paf);
			if (f.exists()) {
				if (!f.canWrite()) {
					exceptionMsg = "File " + paf
							+ " does not have write permission.";
					throw new Exception();
				}
			}
			String machines = FileNameManager.MachineFile;
			// Set before opening the machine file; any later failure, including a non-numeric form
			// field, is reported with this same message.
			exceptionMsg = "Cannot find the file:" + machines;
			frr = new FileReader(machines);
			// minZ comes from modelParams, not the form; a missing key makes parseFloat throw and
			// the save fails.
			float minZ = Float.parseFloat(modelParams.getProperty("minZ"));
			float maxDepth = Float.parseFloat(_tex_maxdep.getText());
			float maxZ = minZ + maxDepth;
			float maxOff = Float.parseFloat(_tex_maxoff.getText());
			// Offset increment is the max offset over noff minus 1 steps, for example 2400 over 15
			// sections gives 171.42857. With one section the increment equals the max offset,
			// which avoids dividing by zero.
			int noff = Integer.parseInt(_tex_numoff.getText());
			float doff = maxOff;
			if (noff > 1) {
				doff = maxOff / (noff - 1);
			}
			// Opening the output truncates any existing file, so a failure from here on leaves a
			// partial file behind.
			wr = new PrintWriter(new FileOutputStream(paf));
			wr.println("$KVDCUBE");
			wr.println("<T>Kirchhoff VDCUBE</T>");
			wr.println("<H>Help</H>");
			wr.println("#Restart (1=True, 0=False) [C]");
			wr.println(0);
			wr.println("#Input SEGY File [B,sgy]");
			wr.println(_inputSEGY.getText());
			wr.println("#Migration Shot Range (Min, Max, Inc) [I3]");
			// getEndShotID turns an empty end field into 0.
			wr.println(_tex2_0.getText() + " " + getEndShotID() + " "
					+ _tex2_2.getText());
			wr.println("#Max Input Data Length (ms) [I1]");
			wr.println(_tex3_0.getText());
			wr.println("#Topography File* [B,sgy]");
			wr.println("");
			wr.println("#Horizon File [B, lay]");
			wr.println(finalDepthFileName == null ? "" : finalDepthFileName);
			wr.println("#Velocity or Gradient Flag [I1]");
			wr.println("" + getScanType());
			wr.println("#Velocity or Gradient Range (Min, Max, Inc) [I3]");
			wr.println(startVelField.getText() + " " + endVelField.getText()
					+ " " + velIntervalField.getText());
			wr.println("#Output CIP Gather Increment [I1]");
			wr.println(gatherIncrement.getText());
			wr.println("#Velocity Model File [B,mdl]");
			wr.println(_tex4_0.getText());
			wr.println("#Velocity Model X-Range (Min, Max) [F2]");
			wr.println(advancedSetting._tex_xmin.getText() + " "
					+ advancedSetting._tex_xmax.getText());
			wr.println("#Velocity Model Grid Size (DX, DZ) [F2]");
			wr.println(advancedSetting._tex_griddx.getText() + " "
					+ advancedSetting._tex_griddz.getText());
			wr.println("#Traveltime Table Sampling Factor [I1]");
			wr.println(advancedSetting._tex_samp.getText());
			wr.println("#Traveltime Option [I1]");
			wr.println("" + getRayOption());
			wr.println("#Mute Angle (Degrees) [F1]");
			wr.println(_tex22_0.getText());
			wr.println("#Bandpass (Hz) [F2]");
			wr.println(_tex6_0.getText() + " " + _tex6_1.getText());
			wr.println("#Migration Aperture [F1]");
			wr.println(_tex8_0.getText());
			wr.println("#True Amplitude (1=On, 0=Off) [R]");
			wr.println(advancedSetting._trueAmpChk.isSelected() ? 1 : 0);
			wr.println("#Stretch Limit (%) [F1]");
			wr.println(_tex17_0.getText());
			wr.println("#Receiver Spacing [F1]");
			wr.println(_tex_rspace.getText());
			wr.println("#Migration Stack [B,sgy]");
			wr.println(_tex12_0.getText());
			wr.println("#Output X-Range (Min, Max, Inc) [F3]");
			wr.println(_tex14_0.getText() + "  " + _tex14_1.getText() + "  "
					+ _tex14_2.getText());
			wr.println("#Output Z-Range (Min, Max, Inc) [F3]");
			// Absolute Z range: for example minZ = 500 and a depth extent of 3000 give 500.0
			// 3500.0 followed by the DZ text.
			wr.println(minZ + " " + maxZ + " " + _tex_outdz.getText());
			wr.println("#Offset Sequence (Min, Max, Inc) [F3]");
			// The offset sequence always starts at 0; only the max and the derived increment come
			// from the form.
			wr.println("0 " + maxOff + " " + doff);
			wr.println("#Maximum Available Memory (MB) [I1]");
			wr.println(_tex18_0.getText());
			wr.println("#Maximum Available Local Disk (MB) [I1]");
			wr.println(_tex19_0.getText());
			wr.println("#Local Disk Directory [B]");
			wr.println(_tex20_0.getText());
			wr.println("#CPUs per Node [I1]");
			wr.println(_tex21_0.getText());
			wr.println("#Number of Processors [I1]");
			// Counts every line of the machine file, blank ones included, as one node.
			BufferedReader brr = new BufferedReader(frr);
			int count = 0;
			while (brr.readLine() != null) {
				count++;
			}
			brr.close();
			frr.close();
			// Processor count is cores per node times machine-file lines, for example 2 cores and
			// 4 lines give 8.
			wr.println(Integer.parseInt(_tex21_0.getText()) * count);
			wr.println("#CRP Option (1=No, 2=Yes) [I1]");
			// The CRP option is always written as 1.
			wr.println(1);
			wr.println("&KVDCUBE");
			wr.close();
			return true;
		} catch (Exception e) {
			// Both resources may still be open when the exception occurs, so each is closed
			// quietly here.
			Debug.closeQuietly(wr);
			Debug.closeQuietly(frr);
			JOptionPane.showMessageDialog(this, exceptionMsg, "Info",
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
	}

	private Frame _ownerFrame = null;
	private Frame _secondaryFrame = null;

	private PropertyChangeSupport _changeSupport = null;
	private JRadioButton _psdmRBtn1;
	private JRadioButton _psdmRBtn2;

	/**
	 * Construct with the parent Frame.
	 * 
	 * @param frame
	 */
	public KirchoffUnderVDCUBE(Frame frame, Frame frame2, JRadioButton psdmRBtn1, JRadioButton psdmRBtn2,
			PropertyChangeSupport pl, String finalDepthFileName) {
		// The construction order matters: init creates the fields createCenter lays out, and the
		// advanced dialog must exist before load fills it. setFileName1 then overwrites the input
		// and output names from the project even after a successful load. Only when load fails are
		// the model path, the SEGY-header values and the model header applied. The frame takes
		// frame2's location.
		super("Prestack Kirchhoff Depth Migration");
		_ownerFrame = frame;
		_secondaryFrame = frame2;
		_psdmRBtn1 = psdmRBtn1;
		_psdmRBtn2 = psdmRBtn2;
		_changeSupport = pl;
		this.finalDepthFileName = finalDepthFileName;
		// Publishes the still empty modelParams object so a listener can fill it; savePar later
		// reads minZ from the same instance.
		_changeSupport.firePropertyChange("VDCUBE_Model_Info", null, modelParams);
		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		_statusBar = new StatusBar();
		init();
		setJMenuBar(this.createMenuBar());
		c.add(createSWCH(), BorderLayout.NORTH);
		c.add(createCenter(), BorderLayout.CENTER);
		c.add(_statusBar, BorderLayout.SOUTH);
		if (advancedSetting == null) {
			advancedSetting = new AdvancedSettingDialogUnderVDCUBE(this);
		}
		String parmFile = FileNameManager.getFileName("_kvdcube.par");
		boolean parOK = load(parmFile, false);
		setFileName1();
		if (!parOK) {
			updateTimeModelOptions();
			setPrepSegyParameters(null);
			if (FileNameManager.projectName != null) {
				String model = FileNameManager.getLastProcessBaseFileName(
						"_velmod.", ".mdl");
				if (model == null || model.trim().length() == 0) {
					model = FileNameManager.getNewProcessBaseFileName(
							"_velmod.", ".mdl");
				}
				setModelParameters(model);
			}
		}
		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		};
		this.addWindowListener(l);
		pack();
		// frame2 is dereferenced here, so a null secondary frame fails construction after the
		// window is built.
		this.setLocation(frame2.getLocation());
		setVisible(true);
	}

	private JPanel createSWCH() {
		JPanel pn = new JPanel();
		pn.setLayout(new FlowLayout(FlowLayout.LEFT));

		JRadioButton rb = new JRadioButton("Wave-Equation Migration");
		pn.add(rb);
		// Choosing wave-equation migration closes this frame, clicks the caller's first PSDM radio
		// button and shows the secondary frame again.
		rb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
				_psdmRBtn1.doClick();
				_secondaryFrame.setVisible(true);
			}
		});
		JRadioButton rb3 = new JRadioButton("Kirchhoff Migration", true);
		pn.add(rb3);

		ButtonGroup g = new ButtonGroup();
		g.add(rb);
		g.add(rb3);
		return pn;
	}

	/**
	 * Creates every text field with its default; it must run before createCenter, load and
	 * setPrepSegyParameters, which all use these fields.
	 */
	private void init() {
		int cols = 6;
		_inputSEGY = new JTextField("", 30);
		_tex2_0 = new JTextField("1", cols);
		_tex2_1 = new JTextField("", cols);
		_tex2_2 = new JTextField("1", cols);
		_tex3_0 = new JTextField("8000", cols);
		_tex4_0 = new JTextField("", 30);
		_tex5_0 = new JTextField("", 30);
		_tex6_0 = new JTextField("6", cols);
		_tex6_1 = new JTextField("65", cols);
		_tex7_0 = new JTextField("20.0", cols);
		_tex8_0 = new JTextField("4000", cols);
		_tex10_0 = new JTextField("", 20);
		_tex12_0 = new JTextField("", 30);
		_tex13_0 = new JTextField("", 30);
		_tex14_0 = new JTextField("0.0", cols);
		_tex14_1 = new JTextField("2000.0", cols);
		_tex14_2 = new JTextField("20.0", cols);
		_tex15_0 = new JTextField("0.0", cols);
		_tex15_1 = new JTextField("2000.0", cols);
		_tex15_2 = new JTextField("4.0", cols);
		_tex16_0 = new JTextField("0.0", cols);
		_tex16_1 = new JTextField("2400.0", cols);
		_tex16_2 = new JTextField("200.0", cols);
		_tex17_0 = new JTextField("100.0", cols);
		_tex22_0 = new JTextField("75", cols);
		_tex18_0 = new JTextField("500", 5);
		_tex19_0 = new JTextField("3000", 5);
		// The local working directory defaults to the cluster setting but is replaced by
		// updateTimeModelOptions when no parameter file loads.
		String dir = SetWorkingDirectoryDialog.getClusterLocalDir();
		_tex20_0 = new JTextField(dir, 30);
		_tex21_0 = new JTextField("2", cols);

		_tex_rspace = new JTextField("20.0", cols);
		_tex_numoff = new JTextField("15", cols);
		_tex_maxoff = new JTextField("2400", cols);
		_tex_maxdep = new JTextField("", cols);
		_tex_outdz = new JTextField("10", cols);
	}

	/**
	 * Hides the frame before releasing it; window closing, Close, Exit and the mode switch all
	 * come through here.
	 */
	public void dispose() {
		setVisible(false);
		super.dispose();
	}

	private JMenuBar createMenuBar() {
		JMenuBar menuBar = new JMenuBar();

		JMenu fileMenu = new JMenu("File");
		menuBar.add(fileMenu);

		JMenuItem mit = new JMenuItem("Load Parameters");
		mit.setActionCommand("load");
		mit.addActionListener(this);
		fileMenu.add(mit);

		mit = new JMenuItem("Save Parameters As");
		mit.setActionCommand("sas");
		mit.addActionListener(this);
		fileMenu.add(mit);
		fileMenu.addSeparator();

		mit = new JMenuItem("Display SEGY");
		mit.setActionCommand("disply");
		mit.addActionListener(this);
		fileMenu.add(mit);
		fileMenu.addSeparator();

		mit = new JMenuItem("Exit");
		mit.setActionCommand("exit");
		mit.addActionListener(this);
		fileMenu.add(mit);

		// adds edit menu.
		JMenu edit = new JMenu("Option");
		menuBar.add(edit);
		JMenuItem settingMenuItem = new JMenuItem("Advanced Settings");
		edit.add(settingMenuItem);
		// The Option menu opens the advanced dialog created in the constructor.
		ActionListener l = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				settings();
			}

		};
		settingMenuItem.addActionListener(l);

		// adds utility menu
		JMenu ut = new JMenu("Utility");
		menuBar.add(ut);
		JMenuItem scriptItem = new JMenuItem("Build Standalone Script");
		ut.add(scriptItem);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String project = FileNameManager.projectName;
				// The build-script dialog gets the same mpirun prefix, machine-file part and file
				// suffixes the run uses, from getMPICommands.
				new BuildScriptDialog2(KirchoffUnderVDCUBE.this, project, "Prestack Kirchhoff Depth Migration", getMPICommands());
			}
		};
		scriptItem.addActionListener(l);
		ut.addSeparator();
		mit = new JMenuItem("Remove Local Working Directory");
		mit.setActionCommand("dldf");
		mit.addActionListener(this);
		ut.add(mit);
		ut.addSeparator();
		JMenuItem geometryItem = new JMenuItem("Geometry Map");
		ut.add(geometryItem);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				geometryMap();
			}
		};
		geometryItem.addActionListener(l);
		mit = new JMenuItem("View Log");
		mit.setActionCommand("vlog");
		mit.addActionListener(this);
		ut.add(mit);

		// help menu (not added to the menu bar).
		JMenu helpMenu = new JMenu("Help");
		mit = new JMenuItem("Kirchhoff Manual");
		mit.setActionCommand("manu");
		mit.addActionListener(this);
		helpMenu.add(mit);

		return menuBar;
	}

	// advanced setting
	AdvancedSettingDialogUnderVDCUBE advancedSetting = null;

	// open the advanced setting dialog
	private void settings() {
		// Packs on each opening so the dialog fits fields the load or model code may have changed.
		advancedSetting.pack();
		WindowUtil.show(this, advancedSetting, 0.5f, 0.2f);
	}

	/**
	 * Only Apply is stored in _southBut; Abort and Close are reached only through their action
	 * commands.
	 */
	private JPanel createSouth() {
		JPanel jpn = new JPanel();
		_southBut = new JButton[2];
		JButton bt = new JButton("Apply");
		bt.setActionCommand("apply");
		bt.addActionListener(this);
		_southBut[0] = bt;
		jpn.add(bt);
		bt = new JButton("Abort");
		bt.setActionCommand("abd");
		bt.addActionListener(this);
		jpn.add(bt);
		bt = new JButton("Close");
		bt.setActionCommand("exit");
		bt.addActionListener(this);
		jpn.add(bt);
		return jpn;
	}

	/**
	 * Create the center component.
	 * 
	 * 
	 * @return the center component
	 */
	private JComponent createCenter() {
		// the central panel
		JPanel jpn = new JPanel();
		// Every component sits at gridx 0, and components on the same row are spread horizontally
		// by their left inset, so changing an inset moves a field and can make it overlap its
		// neighbor.
		GridBagLayout layout2 = new GridBagLayout();
		GridBagConstraints c2 = new GridBagConstraints();
		jpn.setLayout(layout2);
		int row = 0;

		// input segy;
		JLabel label = new JLabel(" Input SEGY File:  ");
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		// A gridwidth of 0 is GridBagConstraints.REMAINDER. c2 is reused for every component, so
		// any setting not reset carries over to later rows.
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 10, 0, 0);
		layout2.setConstraints(label, c2);
		jpn.add(label);

		// the 2d panel
		JPanel hp = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		hp.setLayout(layout);

		// gridy is not advanced here, so the SEGY text field shares the Browse button's row and
		// the button is pushed right by its 350-pixel inset.
		c2.gridx = 0;
		c2.gridy = row;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 10, 0, 0);
		layout2.setConstraints(_inputSEGY, c2);
		jpn.add(_inputSEGY);

		Dimension dms = new Dimension(45, 25);
		Dimension dms2 = new Dimension(70, 70);
		JButton bt = new JButton("Browse");
		bt.setActionCommand("bw1");
		bt.addActionListener(this);
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 350, 0, 0);
		layout2.setConstraints(bt, c2);
		jpn.add(bt);

		// vel model
		label = new JLabel("Input Velocity Depth Model File");
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 10, 0, 0);
		jpn.add(label, c2);
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 10, 0, 0);
		layout2.setConstraints(_tex4_0, c2);
		jpn.add(_tex4_0);
		bt = new JButton("Browse");
		bt.setActionCommand("bw4");
		bt.addActionListener(this);
		c2.insets = new Insets(0, 350, 0, 0);
		layout2.setConstraints(bt, c2);
		jpn.add(bt);

		// input eta (prepared but not added to the panel)
		label = new JLabel("Input VTI Eta");
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);
		// The eta widgets follow _opt, which only the gmap commands change before a rebuild.
		if (_opt == 4) {
			label.setEnabled(true);
		} else {
			label.setEnabled(false);
		}
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);
		if (_opt == 4) {
			_tex5_0.setEnabled(true);
		} else {
			_tex5_0.setEnabled(false);
		}
		layout2.setConstraints(_tex5_0, c2);
		bt = new JButton("Browse");
		bt.setActionCommand("bw5");
		bt.addActionListener(this);
		if (_opt == 4) {
			bt.setEnabled(true);
		} else {
			bt.setEnabled(false);
		}
		c2.insets = new Insets(0, 350, 0, 0);
		layout2.setConstraints(bt, c2);

		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);

		// velocity scan;
		_tex6_0.setMaximumSize(dms2);
		_tex6_0.setMinimumSize(dms2);
		_tex6_1.setMaximumSize(dms2);
		_tex6_1.setMinimumSize(dms2);
		velocityRBtn = new JRadioButton("Velocity", true);
		c2.gridx = 0;
		c2.gridy = row;
		// weightx stays 1.0 for the scan rows until the gather row resets it.
		c2.weightx = 1.0;
		c2.weighty = 0.0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 10, 0, 0);
		jpn.add(velocityRBtn, c2);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateVelocityGradientField(1);
			}
		};
		velocityRBtn.addActionListener(l);
		gradientRBtn = new JRadioButton("Gradient");
		c2.insets = new Insets(0, 80, 0, 0);
		jpn.add(gradientRBtn, c2);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateVelocityGradientField(2);
			}
		};
		gradientRBtn.addActionListener(l);
		ButtonGroup g = new ButtonGroup();
		g.add(velocityRBtn);
		g.add(gradientRBtn);

		// Fields start from the velocity cache; a rebuild therefore shows cached values, not text
		// typed since the last mode switch.
		startVelField = new JTextField(velFrom, 6);
		endVelField = new JTextField(velTo, 6);
		c2.insets = new Insets(0, 175, 0, 0);
		c2.anchor = GridBagConstraints.WEST;
		label = new JLabel("From");
		jpn.add(label, c2);
		c2.insets = new Insets(0, 210, 0, 0);
		jpn.add(startVelField, c2);

		c2.insets = new Insets(0, 300, 0, 0);
		label = new JLabel("To");
		jpn.add(label, c2);
		c2.insets = new Insets(0, 330, 0, 0);
		jpn.add(endVelField, c2);

		// velocity interval;
		velIntervalField = new JTextField(velInterval, 6);
		c2.gridx = 0;
		// Pre-increment moves the interval row below the scan row, which used gridy = row without
		// advancing.
		c2.gridy = ++row;
		c2.weightx = 1.0;
		c2.weighty = 0.0;
		c2.fill = GridBagConstraints.NONE;
		c2.insets = new Insets(0, 10, 0, 0);
		c2.anchor = GridBagConstraints.WEST;
		intervalLabel = new JLabel("Velocity Interval :");
		jpn.add(intervalLabel, c2);
		c2.insets = new Insets(0, 210, 0, 0);
		jpn.add(velIntervalField, c2);

		// Output CIP Gather Increment
		row++;
		gatherIncrement = new JTextField("5", 6);
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 10, 0, 0);
		label = new JLabel("Output CIP Gather Increment:");
		jpn.add(label, c2);
		c2.insets = new Insets(0, 210, 0, 0);
		jpn.add(gatherIncrement, c2);

		// freq
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 10, 0, 0);
		label = new JLabel("Migration Freq. Range(Hz):");
		jpn.add(label, c2);
		c2.insets = new Insets(0, 175, 0, 0);
		label = new JLabel(" Low");
		jpn.add(label, c2);
		c2.insets = new Insets(0, 210, 0, 0);
		jpn.add(_tex6_0, c2);
		c2.insets = new Insets(0, 300, 0, 0);
		label = new JLabel(" High");
		jpn.add(label, c2);
		c2.insets = new Insets(0, 330, 0, 0);
		jpn.add(_tex6_1, c2);
		// alias trace spacing;
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 10, 0, 0);
		label = new JLabel(" Antialiasing Trace Spacing:");

		// shot range;
		_tex7_0.setMaximumSize(dms2);
		_tex7_0.setMinimumSize(dms2);
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 10, 0, 0);
		_tex2_0.setMaximumSize(dms2);
		_tex2_0.setMinimumSize(dms2);
		_tex2_1.setMaximumSize(dms2);
		_tex2_1.setMinimumSize(dms2);
		label = new JLabel("Migration Shot Range:");
		jpn.add(label, c2);
		c2.insets = new Insets(0, 175, 0, 0);
		label = new JLabel(" From");
		jpn.add(label, c2);
		c2.insets = new Insets(0, 210, 0, 0);
		jpn.add(_tex2_0, c2);
		label = new JLabel(" To ");
		c2.insets = new Insets(0, 305, 0, 0);
		jpn.add(label, c2);
		c2.insets = new Insets(0, 330, 0, 0);
		jpn.add(_tex2_1, c2);
		// shot increment;
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 10, 0, 0);
		label = new JLabel("Shot Increment:");
		jpn.add(label, c2);
		c2.insets = new Insets(0, 210, 0, 0);
		jpn.add(_tex2_2, c2);

		// maximum migration aperture;
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 10, 0, 0);
		label = new JLabel("Migration Aperture:");
		jpn.add(label, c2);
		c2.insets = new Insets(0, 210, 0, 0);
		_tex8_0.setMaximumSize(dms2);
		_tex8_0.setMinimumSize(dms2);
		jpn.add(_tex8_0, c2);

		c2.insets = new Insets(0, 305, 0, 0);

		// Max migration offset
		c2.gridy = row++;
		c2.insets = new Insets(0, 10, 0, 0);
		label = new JLabel("Max Migration Offset:");
		jpn.add(label, c2);
		c2.insets = new Insets(0, 210, 0, 0);
		_tex_maxoff.setMaximumSize(dms2);
		_tex_maxoff.setMinimumSize(dms2);
		jpn.add(_tex_maxoff, c2);
		// Number of offset section;
		c2.gridy = row++;
		c2.insets = new Insets(0, 10, 0, 0);
		label = new JLabel("Number of Offset Sections:");
		jpn.add(label, c2);
		c2.insets = new Insets(0, 210, 0, 0);
		_tex_numoff.setMaximumSize(dms2);
		_tex_numoff.setMinimumSize(dms2);
		jpn.add(_tex_numoff, c2);

		// Input data length
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 10, 0, 0);
		label = new JLabel("Max Input Data Length (ms):");
		jpn.add(label, c2);
		c2.insets = new Insets(0, 210, 0, 0);
		jpn.add(_tex3_0, c2);
		/*
		 * Stretch limit
		 */
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 10, 0, 0);
		label = new JLabel("Stretch Limit(%)");
		jpn.add(label, c2);
		c2.insets = new Insets(0, 210, 0, 0);
		jpn.add(_tex17_0, c2);
		// receiver spacing;
		c2.gridy = row++;
		c2.insets = new Insets(0, 10, 0, 0);
		label = new JLabel("Receiver Spacing:");
		jpn.add(label, c2);
		c2.insets = new Insets(0, 210, 0, 0);
		_tex_rspace.setMaximumSize(dms2);
		_tex_rspace.setMinimumSize(dms2);
		jpn.add(_tex_rspace, c2);
		// max output;
		c2.gridy = row++;
		c2.insets = new Insets(0, 10, 0, 0);
		label = new JLabel("Max Migration Output Depth :");
		jpn.add(label, c2);
		c2.insets = new Insets(0, 210, 0, 0);
		_tex_maxdep.setMaximumSize(dms2);
		_tex_maxdep.setMinimumSize(dms2);
		jpn.add(_tex_maxdep, c2);
		// dz
		label = new JLabel("DZ ");
		c2.insets = new Insets(0, 285, 0, 0);
		jpn.add(label, c2);
		c2.insets = new Insets(0, 330, 0, 0);
		_tex_outdz.setMaximumSize(dms2);
		_tex_outdz.setMinimumSize(dms2);
		jpn.add(_tex_outdz, c2);

		/*
		 * mute angle
		 */
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 10, 0, 0);
		label = new JLabel("Mute Angle (Degrees)");
		jpn.add(label, c2);
		c2.insets = new Insets(0, 210, 0, 0);
		jpn.add(_tex22_0, c2);

		/*
		 * Output SEGY
		 */
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(5, 10, 0, 0);
		label = new JLabel("Output SEGY File:");
		jpn.add(label, c2);
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 10, 0, 0);
		layout2.setConstraints(_tex12_0, c2);
		jpn.add(_tex12_0);
		bt = new JButton("Browse");
		bt.setActionCommand("bw12");
		bt.addActionListener(this);
		c2.insets = new Insets(0, 360, 0, 0);
		layout2.setConstraints(bt, c2);
		jpn.add(bt);

		/*
		 * Output CRP (prepared but not added to the panel)
		 */
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 10, 0, 0);
		label = new JLabel(" Output Migration Gather:  ");
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 10, 0, 0);
		layout2.setConstraints(_tex13_0, c2);
		bt = new JButton("Browse");
		bt.setActionCommand("bw13");
		bt.addActionListener(this);
		c2.insets = new Insets(0, 360, 0, 0);
		layout2.setConstraints(bt, c2);

		/*
		 * Output range
		 */
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 10, 0, 0);
		_tex14_0.setMaximumSize(dms2);
		_tex14_0.setMinimumSize(dms2);
		_tex14_1.setMaximumSize(dms2);
		_tex14_1.setMinimumSize(dms2);
		_tex14_2.setMaximumSize(dms);
		_tex14_2.setMinimumSize(dms);

		// cluster action
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 8, 0, 10);
		// hp is replaced with a fresh panel; the earlier 2D panel was never added.
		hp = new JPanel();
		hp.setBorder(new TitledBorder(new EtchedBorder(), "Cluster Action"));
		layout = new GridBagLayout();
		c = new GridBagConstraints();
		hp.setLayout(layout);
		label = new JLabel(
				" Define Working Directory on Local Disks of Computing Nodes");
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		// All cluster widgets span the row from gridx 0 and are placed by their left insets, as in
		// the main panel.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(label, c);
		hp.add(label, c);
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(_tex20_0, c);
		hp.add(_tex20_0);
		bt = new JButton("Browse");
		bt.setActionCommand("bw20");
		bt.addActionListener(this);
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 350, 0, 0);
		layout.setConstraints(bt, c);
		hp.add(bt, c);
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		bt = new JButton(" Select Nodes");
		bt.setActionCommand("snodes");
		bt.addActionListener(this);
		hp.add(bt, c);
		label = new JLabel(" Cores per Node");
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 155, 0, 0);
		layout.setConstraints(label, c);
		hp.add(label);
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 275, 0, 0);
		layout.setConstraints(_tex21_0, c);
		hp.add(_tex21_0);
		label = new JLabel(" Available Memory(MB):");
		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(label, c);
		hp.add(label);
		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 135, 0, 0);
		layout.setConstraints(_tex18_0, c);
		hp.add(_tex18_0);
		label = new JLabel(" Available Local Disk(MB):");
		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 200, 0, 0);
		layout.setConstraints(label, c);
		hp.add(label);
		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 350, 0, 0);
		layout.setConstraints(_tex19_0, c);
		hp.add(_tex19_0);

		layout2.setConstraints(hp, c2);
		jpn.add(hp);

		// center
		_center = new JPanel();
		_center.setLayout(new BorderLayout());
		_center.add(jpn, BorderLayout.CENTER);
		_center.add(createSouth(), BorderLayout.SOUTH);
		return _center;
	}

	/**
	 * Update the velocity or gradient range fields.
	 */
	public void updateVelocityGradientField(int type) {
		// keep the values shown for the mode on display in its own cache
		if ("Gradient Interval:".equals(intervalLabel.getText())) {
			grdFrom = startVelField.getText();
			grdTo = endVelField.getText();
			grdInterval = velIntervalField.getText();
		} else {
			velFrom = startVelField.getText();
			velTo = endVelField.getText();
			velInterval = velIntervalField.getText();
		}
		// The label text decides which cache receives the current fields before the other mode's
		// values are shown. Only "Gradient Interval:" counts as gradient, so the initial "Velocity
		// Interval :" is treated as velocity.
		switch (type) {
		case 1:
			intervalLabel.setText("Velocity Interval:");
			startVelField.setText(velFrom);
			endVelField.setText(velTo);
			velIntervalField.setText(velInterval);
			break;
		case 2:
			intervalLabel.setText("Gradient Interval:");
			startVelField.setText(grdFrom);
			endVelField.setText(grdTo);
			velIntervalField.setText(grdInterval);
		}
	}

	private String _cpath = TomoFileDialog.directory;
	private String _suf = null;

	/**
	 * Writes the chosen path into k. Type 1 then refills many fields from the SEGY header, and
	 * type 4 refills the output and model X ranges from the model header. Other types only set the
	 * path.
	 */
	private void selectFileFor(JTextField k, String suf, int type) {
		String s = chooseFile(suf);
		if (s != null) {
			k.setText(s);
			if (type == 1) {
				setPrepSegyParameters(s);
			} else if (type == 4) {
				try {
					setModelParameters(s);
				} catch (Exception e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(this,
							"Error get info from " + s);
				}
			}
		}
	}

	/**
	 * Returns the absolute path chosen, or null on cancel, and remembers it in _cpath as the next
	 * start point. _suf is a field so the anonymous filter reads the suffix of the current call.
	 */
	private String chooseFile(String s) {
		_suf = s;

		// Falls back to the shared tool directory when the remembered path has since disappeared.
		if (!(new File(_cpath)).exists()) {
			_cpath = TomoFileDialog.directory;
		}
		JFileChooser fc = new JFileChooser(_cpath);
		fc.setMultiSelectionEnabled(false);
		// Directories can be chosen as well as files, which the working-directory Browse needs.
		fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fc.setFileFilter(new FileFilter() {
			public boolean accept(File f) {
				if (f.isDirectory())
					return true;
				if (f.getName().endsWith("." + _suf))
					return true;
				return false;
			}

			public String getDescription() {
				return _suf;
			}
		});
		fc.setDialogTitle("Find " + _suf + " File");
		if (fc.showDialog(this, "Ok") != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File file = fc.getSelectedFile();
		String fn = file.getAbsolutePath();
		if (fn == null) {
			return null;
		}
		_cpath = fn;
		return fn;
	}

	/**
	 * Saves only a complete form, to a path forced to end in .par, for example /data/run.txt
	 * becomes /data/run.par and /data.d/run becomes /data.d/run.par.
	 */
	private void saveAs() {
		if (!this.isComplete()) {
			JOptionPane.showMessageDialog(this, incompleteReason);
			return;
		}
		String s = chooseFile("par");
		if (s == null) {
			return;
		}
		if (!s.endsWith(".par")) {
			// replace only the extension of the file name itself
			int dot = s.lastIndexOf('.');
			if (dot > s.lastIndexOf(File.separatorChar)) {
				s = s.substring(0, dot);
			}
			s = s + ".par";
		}
		savePar(s);
	}

	private String _type = "kvdcube";

	/**
	 * isComplete only rejects negative counts, so a count of 0 first stops here, before the job
	 * starts.
	 */
	private boolean checkOffsetSections() {
		String st = _tex_numoff.getText();
		if (Float.parseFloat(st) < 1) {
			JOptionPane.showMessageDialog(_tex_numoff,
					"Number of Offset Sections is smaller than 1", st,
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * get the mpi commands
	 * 
	 * @return the mpirun prefix, the machine file and executable part, the
	 *         parameter file suffix and the log file suffix
	 */
	private String[] getMPICommands() {
		// Builds the four parts the script builder joins: the mpirun prefix up to -np, the machine
		// file and executable, and the parameter and log suffixes. MPIFLAG from the configuration,
		// if set, comes before the library-path export.
		String tomohome = Preferences.getPrefHome();
		String machines = System.getProperty("user.home")
				+ "/.torvatec/thrustline/machines.txt";
		TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
		String mpiFlag = config.getProperty("MPIFLAG");
		if(mpiFlag == null || mpiFlag.length() == 0){
			mpiFlag = " -x LD_LIBRARY_PATH="+Preferences.getPrefHome() + "dlls/lib64:$LD_LIBRARY_PATH";
		}else{
			mpiFlag += " -x LD_LIBRARY_PATH="+Preferences.getPrefHome() + "dlls/lib64:$LD_LIBRARY_PATH";
		}
        String migStr1 = tomohome
			+ "/cluster/mpich/bin/mpirun " + mpiFlag + " -np ";
		String migStr2 = " -machinefile " + machines
				+ " " + tomohome + "/cluster/kvdcube_mpi ";
        String parName = "_kvdcube.par";
        String logName = "_kvdcube.log";
		return new String[] { migStr1, migStr2, parName, logName };
	}
	
	/**
	 * Runs on the thread Apply starts and blocks it for the whole job: it launches the program,
	 * waits for the log, tails it through showProgress and finally waits for the process. Errors
	 * are printed and shown in a dialog over the owner frame.
	 */
	private Runnable _migrationRunnable = new Runnable() {
		public void run() {
			if (!checkOffsetSections())
				return;
			String tomohome = Preferences.getPrefHome();
			int numOfCPUs = Integer.parseInt(_tex21_0.getText());
			String projectName = FileNameManager.projectName;
			// Without a project, the input SEGY path is the base for the log name, the executable
			// argument and the script location.
			if (projectName == null) {
				projectName = _inputSEGY.getText();
			}
			Runtime rt = Runtime.getRuntime();
			Process proc = null;
			try {
				String migStr = "";
				String lfl = FileNameManager.getFileName(projectName, "_"
						+ _type + ".log");
				File logf = new File(lfl);
				// An old log is removed so the existence polls below wait for the new run's log,
				// not the previous one.
				boolean delrs = true;
				if (logf.exists()) {
					delrs = logf.delete();
				}
				if (!delrs) {
					java.lang.System.out.println("File " + lfl
							+ "can not be deleted.");
				}
				if (FileNameManager.osName == "window") {
					migStr = tomohome + "\\cluster\\" + _type + "_mpi.exe "
							+ projectName + " &";
					proc = rt.exec(migStr);
					_runProc = proc;
					// This branch has no shell redirection, so a separate thread copies the
					// process output into the log.
					pipeToLog(proc, lfl);
					// Polls once a second until the copying thread has created the log.
					do {
						Thread.sleep(1000);
					} while (!new File(lfl).exists());

					FileInputStream inp = new FileInputStream(lfl);
					showProgress(inp);
					inp.close();
				} else {
					// The machine file here is the fixed path under the user's home, the same one
					// MachineDialog edits and killJob passes to its kill script.
					String machines = System.getProperty("user.home")
							+ "/.torvatec/thrustline/machines.txt";
					// total process count: cores per node times number of machine lines
					FileReader fr = new FileReader(machines);
					BufferedReader br = new BufferedReader(fr);
					String line = null;
					int count = 0;
					while ((line = br.readLine()) != null) {
						count += numOfCPUs;
					}
					br.close();
					fr.close();
					
					TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
					String mpiFlag = config.getProperty("MPIFLAG");
					if(mpiFlag == null || mpiFlag.length() == 0){
						mpiFlag = " -x LD_LIBRARY_PATH="+Preferences.getPrefHome() + "dlls/lib64:$LD_LIBRARY_PATH";
					}else{
						mpiFlag += " -x LD_LIBRARY_PATH="+Preferences.getPrefHome() + "dlls/lib64:$LD_LIBRARY_PATH";
					}
					// One shell line with each path quoted and stdout and stderr redirected into
					// the log. For example, with 2 cores per node and 4 machine lines, -np is 8.
					migStr = "\"" + tomohome + "/cluster/mpich/bin/mpirun\" " + mpiFlag
							+ " -np " + count + " -machinefile \""
							+ System.getProperty("user.home")
							+ "/.torvatec/thrustline/machines.txt\" \"" + tomohome
							+ "/cluster/" + _type + "_mpi\" \"" + projectName
							+ "\" > \"" + lfl + "\" 2>&1";

					// The script is written next to the project file and made executable before it
					// is run through sh.
					String runScriptStr = new File(projectName).getParent()
							+ "/kvdcube_runScript";
					FileOutputStream scriptStream = new FileOutputStream(
							runScriptStr);
					PrintWriter scriptWriter = new PrintWriter(scriptStream);
					scriptWriter.println(migStr);
					scriptWriter.close();
					scriptStream.close();
					rt.exec("chmod 755 " + runScriptStr);

					proc = rt.exec(new String[] { "sh", runScriptStr });
					_runProc = proc;

					// Polls every 20 ms until the shell redirection has created the log.
					do {
						Thread.sleep(20);
					} while (!new File(lfl).exists());

					// Opens a terminal window showing the live log, separate from the status-bar
					// progress.
					rt.exec(new String[] { "xterm", "-hold", "-sb", "-rightbar", "-si", "-e", "tail", "-f", lfl });

					// showProgress returns on a completion line, on abort, or when the process has
					// ended and the log is read to its end.
					FileInputStream inp = new FileInputStream(lfl);
					showProgress(inp);
					inp.close();
				}
				// Setting _procState is what ends the copying loop in pipeToLog.
				_procState = proc.waitFor();
			} catch (Exception e) {
				Debug.printStackTrace(e);
				JOptionPane.showMessageDialog(_ownerFrame, e.getMessage(), "Error",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	};
	/**
	 * Holds -1 while a run is active; run sets the exit code, which stops pipeToLog, and pipeToLog
	 * then resets it to -1.
	 */
	volatile int _procState = -1;

	/**
	 * Read by showProgress to tell whether the job process has ended; it is set by each run.
	 */
	private volatile Process _runProc = null;

	/**
	 * Starts a thread that copies process output into the log line by line until _procState leaves
	 * -1. Once the output is exhausted, the loop keeps checking _procState without blocking until
	 * the run records the exit code.
	 */
	private void pipeToLog(Process proc, String lf) {
		final Process ps = proc;
		final String lof = lf;
		Runnable rnb = new Runnable() {
			public void run() {
				try {
					LineNumberReader rd = new LineNumberReader(
							new InputStreamReader(ps.getInputStream()));
					PrintStream wr = new PrintStream(lof);
					String line = null;
					while (true) {
						line = rd.readLine();
						if (line != null) {
							wr.println(line);
						}
						if (_procState != -1) {
							break;
						}
					}
					// Resetting lets the next run start with the flag at -1.
					_procState = -1;
					rd.close();
					wr.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		try {
			Thread tl = new Thread(rnb);
			tl.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches every action command; "Progress" events carry the status text as their source and
	 * the progress value as their event id.
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();

		if (cmd.equals("Progress")) {
			_statusBar.setText((String) e.getSource());
			_statusBar.setProgressValue(e.getID());
		}
		else if (cmd.equals("apply")) {
			// Clears an earlier abort so showProgress reports progress text again.
			abortFlag = 0;
			if (!this.isComplete()) {
				JOptionPane.showMessageDialog(this, incompleteReason);
				return;
			}
			_type = "kvdcube";
			// The first parameter copy is named from the output SEGY path, the second from the
			// project or the input SEGY, mirroring the projectName choice in _migrationRunnable.
			// Either failed save stops Apply before the job starts.
			String s = FileNameManager.getFileName(_tex12_0.getText(),
					"_kvdcube.par");
			if (!savePar(s)) {
				return;
			}
			if (FileNameManager.projectName != null) {
				s = FileNameManager.getFileName("_" + _type + ".par");
			} else {
				s = FileNameManager.getFileName(_inputSEGY.getText(),
						"_kvdcube.par");
			}
			if (!savePar(s)) {
				return;
			}
			// The job runs off the event thread, so Apply returns at once.
			new Thread(_migrationRunnable).start();
		} else if (cmd.equals("abd")) {
			// abortFlag changes what showProgress writes to the status bar and ends it at the end
			// of the log; stopping the processes is left to killJob.
			abortFlag = 1;
			killJob("kvdcube_mpi");
		} else if (cmd.equals("snodes")) {
			// Edits the same machine file the run and the kill script use.
			Dialog dl = new MachineDialog(_ownerFrame,
					System.getProperty("user.home")
							+ "/.torvatec/thrustline/machines.txt");
			dl.setVisible(true);
		} else if (cmd.equals("manu")) {
			java.lang.System.out.println("should showup the doc file");
		} else if (cmd.equals("exit")) {
			dispose();
		} else if (cmd.equals("bw1")) {
			selectFileFor(_inputSEGY, "sgy", 1);
		} else if (cmd.equals("bw4")) {
			selectFileFor(_tex4_0, "mdl", 4);
		} else if (cmd.equals("bw5")) {
			selectFileFor(_tex5_0, "mdl", 5);
		} else if (cmd.equals("bw10")) {
			selectFileFor(_tex10_0, "lay", 10);
		} else if (cmd.equals("bw12")) {
			selectFileFor(_tex12_0, "sgy", 12);
		} else if (cmd.equals("bw13")) {
			selectFileFor(_tex13_0, "sgy", 13);
		} else if (cmd.equals("bw20")) {
			selectFileFor(_tex20_0, "*", 20);
		} else if (cmd.equals("sas")) {
			saveAs();
		} else if (cmd.equals("load")) {
			// Resets the status bar color; a cancelled chooser gives null and load returns false
			// without a message.
			_statusBar.setBackground(new Color(204, 204, 204));
			String s = chooseFile("par");
			load(s, true);
		} else if (cmd.equals("gmap0")) {
			// Each gmap command sets _opt and rebuilds the center panel, recreating the scan
			// widgets and _southBut from the cached values.
			_opt = 1;
			getContentPane().remove(_center);
			getContentPane().add(createCenter(), BorderLayout.CENTER);
			validate();
		} else if (cmd.equals("gmap1")) {
			_opt = 2;
			getContentPane().remove(_center);
			getContentPane().add(createCenter(), BorderLayout.CENTER);
			validate();
		} else if (cmd.equals("gmap2")) {
			_opt = 3;
			getContentPane().remove(_center);
			getContentPane().add(createCenter(), BorderLayout.CENTER);
			validate();
		} else if (cmd.equals("gmap3")) {
			_opt = 4;
			getContentPane().remove(_center);
			getContentPane().add(createCenter(), BorderLayout.CENTER);
			validate();
		} else if (cmd.equals("dldf")) {
			// Opens the removal dialog for the local directory currently typed in the cluster
			// panel.
			String path = _tex20_0.getText();
			WorkingDirectionDialog2 d = new WorkingDirectionDialog2(_ownerFrame, path);
			d.pack();
			WindowUtil.show(_ownerFrame, d, 0.5f, 0.2f);
		}
	}

	/**
	 * whether the form is complete.
	 * 
	 * @return true if complete; false otherwise.
	 */
	public boolean isComplete() {
		// Checks fields in a fixed order and stops at the first problem, leaving its message in
		// incompleteReason. A failed check either returns false or throws, and any exception,
		// including a parse error inside a getter, is caught and gives false. The getters whose
		// results are ignored are called only for this validation.
		try {
			// checks parameter fields valid.
			if (getInputSEGY() == null) {
				incompleteReason = "The input SEGY File is not specified!";
				return false;
			}
			// The input SEGY and velocity model must be existing regular files, not directories.
			if (!new File(getInputSEGY()).isFile()) {
				incompleteReason = "The input SEGY File is not a valid file!";
				return false;
			}
			if (getInputRmsFile() == null) {
				incompleteReason = "The input RMS File is not specified!";
				return false;
			}
			if (!new File(getInputRmsFile()).isFile()) {
				incompleteReason = "The input RMS File is not a valid file!";
				return false;
			}
			// Throws on a bad scan range, with incompleteReason already set.
			checkVelocityOptions();
			if (getBpfLow() < 0) {
				incompleteReason = "Frequency Range Low must be >=0";
				return false;
			}
			if (getBpfHigh() <= 0) {
				incompleteReason = "Frequency Range High must be positive";
				return false;
			}
			if (getBpfLow() >= getBpfHigh()) {
				incompleteReason = "High freq range must be larger than Low.";
				throw new Exception("");
			}

			if (getStartShotID() < 1) {
				incompleteReason = "Starting shot must be >= 1.";
				throw new Exception("");
			}

			// An end shot of 0 means no end and skips the order check.
			if (getEndShotID() > 0 && getEndShotID() < getStartShotID()) {
				incompleteReason = "Invald shot range : end < start.";
				throw new Exception("");
			}

			if (getShotInterval() < 1) {
				incompleteReason = "Shot interval must be >= 1.";
				throw new Exception("");
			}

			// Called only to require a positive number.
			getMaxoffset();
			if (getAperture() < 0) {
				incompleteReason = "Migration Aperture must be >=0";
				return false;
			}
			// Zero passes here; checkOffsetSections rejects it later, when the run starts.
			if (getNOffset() < 0) {
				incompleteReason = "Num. of Offset must be >= 0.";
				throw new Exception("");
			}
			if (getTmax() <= 0) {
				incompleteReason = "Input data length must be > 0";
				return false;
			}
			if (getTmax2() <= 0) {
				incompleteReason = "Stretch limit must be > 0";
				return false;
			}
			if (getDxr() <= 0) {
				incompleteReason = "Receiver Spacing must be positive";
				return false;
			}
			// Cores per node must be an integer of at least 1, since it multiplies the
			// machine-file line count.
			if (getNParallel() < 1) {
				incompleteReason = "Invalid number of Cores per node!";
				throw new Exception("");
			}
			getMuteAngle();
			getMaxOutputTime();

			if (getDzvel() <= 0) {
				incompleteReason = "DZ must be positive";
				return false;
			}
			if (getOutputSEGY() == null) {
				incompleteReason = "The output SEGY File is not specified!";
				return false;
			}
			// The output file need not exist, but its parent directory must.
			String parent = new File(getOutputSEGY()).getParent();
			if (!new File(parent).isDirectory()) {
				incompleteReason = "No such file or directory for the output SEGY file:\n"
						+ getOutputSEGY();
				return false;
			}
			if (getWorkingDirectory() == null) {
				incompleteReason = "The Working Directory is not specified!";
				return false;
			}
			// Memory and disk must be non-blank, but their text is not parsed, and the advanced
			// dialog and output X range are checked last.
			getAvailabelMemory();
			getAvailabelDisk();
			checkAdvancedSettings();
			return true;
		} catch (Exception ife) {
			return false;
		}
	}

	/**
	 * Check the velocity options are completed.
	 * 
	 * @throws Exception
	 */
	public void checkVelocityOptions() throws Exception {
		// Sets the message before each parse so a NumberFormatException leaves the right text.
		// From may equal To; only From > To fails.
		String name = velocityRBtn.isSelected() ? "Velocity " : "Gradient ";
		incompleteReason = name + "From must be a number.";
		float from = Float.parseFloat(startVelField.getText());
		incompleteReason = name + "To must be a number.";
		float to = Float.parseFloat(endVelField.getText());
		incompleteReason = name + "From must be smaller than " + name + "To";
		if (from > to) {
			throw new Exception(incompleteReason);
		}
		incompleteReason = name + "Interval must be a number.";
		Float.parseFloat(velIntervalField.getText());
		incompleteReason = "Output CIP Gather Increment must be a number.";
		Float.parseFloat(gatherIncrement.getText());
	}

	/**
	 * Check whether the advanced setting options are completed.
	 * 
	 * @throws Exception
	 */
	public void checkAdvancedSettings() throws Exception {
		// Each field is preceded by its own message for the same reason. Min must be strictly
		// below max for both the model X range and the output X range.
		float min, max;
		incompleteReason = "Advanced Settings: Velocity Modle X-Range Min must be a number.";
		min = Float.parseFloat(advancedSetting._tex_xmin.getText());
		incompleteReason = "Advanced Settings: Velocity Modle X-Range Max must be a number.";
		max = Float.parseFloat(advancedSetting._tex_xmax.getText());
		incompleteReason = "Advanced Settings: Velocity Modle X-Range Min must be smaller than Max";
		if (min >= max) {
			throw new Exception(incompleteReason);
		}
		incompleteReason = "Advanced Settings: Velocity Modle Grid Size DX must be a number.";
		Float.parseFloat(advancedSetting._tex_griddx.getText());
		incompleteReason = "Advanced Settings: Velocity Modle Grid Size DZ must be a number.";
		Float.parseFloat(advancedSetting._tex_griddz.getText());
		incompleteReason = "Advanced Settings: Traveltime Table Sampling Factor must be a number.";
		Float.parseFloat(advancedSetting._tex_samp.getText());
		incompleteReason = "Advanced Settings: Output Range MinX must be a number.";
		min = Float.parseFloat(_tex14_0.getText());
		incompleteReason = "Advanced Settings: Output Range MaxX must be a number.";
		max = Float.parseFloat(_tex14_1.getText());
		incompleteReason = "Advanced Settings: Output Range MinX must be smaller than MaxX";
		if (min >= max) {
			throw new Exception(incompleteReason);
		}
		incompleteReason = "Advanced Settings: Output Range DX must be a number.";
		min = Float.parseFloat(_tex14_2.getText());
	}

	/**
	 * The getters from here on set incompleteReason first, so a parse failure in isComplete
	 * reports that field.
	 */
	public float getBpfLow() throws Exception {
		String text;
		incompleteReason = "Migration Freq. Range Low cut must be a number.";
		text = _tex6_0.getText();
		return Float.parseFloat(text);
	}

	public float getBpfHigh() throws Exception {
		String text;
		incompleteReason = "Migration Freq. Range High cut must be a number.";
		text = _tex6_1.getText();
		return Float.parseFloat(text);
	}

	/**
	 * Get the starting shot.
	 */
	public int getStartShotID() throws Exception {
		// Blank input gets its own message; a non-integer keeps the "positive number" message, and
		// 0 or below throws with it.
		String text;
		incompleteReason = "Start Shot must be a positive number.";
		int eshot;
		text = _tex2_0.getText();
		if (text == null || text.trim().length() == 0) {
			incompleteReason = "Start Shot must not be null.";
			throw new Exception(incompleteReason);
		}
		eshot = Integer.parseInt(text);
		if (eshot <= 0) {
			throw new Exception(incompleteReason);
		}
		return eshot;
	}

	/**
	 * Get the end shot.
	 */
	public int getEndShotID() throws Exception {
		// Blank means no end shot and returns 0; otherwise the value must be an integer of at
		// least 0.
		String text = _tex2_1.getText();
		if (text == null || text.equals("")) {
			return 0;
		}
		incompleteReason = "End Shot must be an integer.";
		int eshot = 0;
		try {
			eshot = Integer.parseInt(text);
		} catch (NumberFormatException e) {
			throw new Exception(incompleteReason);
		}
		if (eshot < 0) {
			incompleteReason = "End shot must be larger and equal 0";
			throw new Exception(incompleteReason);
		}
		return eshot;
	}

	/**
	 * Blank, non-integer and non-positive input each leave a different message.
	 */
	public int getShotInterval() throws Exception {
		String text;
		text = _tex2_2.getText();
		if (text == null || text.trim().length() == 0) {
			incompleteReason = "Start Shot Increment can not be null.";
			throw new Exception(incompleteReason);
		}
		incompleteReason = "Shot Increment must be an integer.";
		int interval = Integer.parseInt(text);
		if (interval <= 0) {
			incompleteReason = "Shot Increment must be a positive number.";
			throw new Exception(incompleteReason);
		}
		return interval;
	}

	public float getAperture() throws Exception {
		incompleteReason = "Migration Aperture must be a number.";
		String text = _tex8_0.getText();
		return Float.parseFloat(text);
	}

	/**
	 * Rejects 0 as well as negatives, because savePar divides this value into offset steps.
	 */
	public float getMaxoffset() throws Exception {
		incompleteReason = "Max Migration Offset must be a number.";
		String text = _tex_maxoff.getText();
		float fv = Float.parseFloat(text);
		if (fv <= 0) {
			incompleteReason = "Max Offset must be a positive number.";
			throw new Exception("");
		}
		return fv;
	}

	public int getNOffset() throws Exception {
		incompleteReason = "Num. of Offset must be a number.";
		String text = _tex_numoff.getText();
		return Integer.parseInt(text);
	}

	public float getTmax() throws Exception {
		incompleteReason = "The Max Input Data Length must be a number.";
		String text = _tex3_0.getText();
		return Float.parseFloat(text);
	}

	public float getTmax2() throws Exception {
		incompleteReason = "Stretch limit must be a number.";
		String text = _tex17_0.getText();
		return Float.parseFloat(text);
	}

	public float getDxr() throws Exception {
		incompleteReason = "Receiver Spacing must be a number.";
		String text = _tex_rspace.getText();
		return Float.parseFloat(text);
	}

	public float getMuteAngle() throws Exception {
		incompleteReason = "Mute Angle must be a number.";
		String text = _tex22_0.getText();
		return Float.parseFloat(text);
	}

	public float getMaxOutputTime() throws Exception {
		incompleteReason = "Max Migration Output must be a number.";
		String text = _tex_maxdep.getText();
		return Float.parseFloat(text);
	}

	public float getDzvel() throws Exception {
		incompleteReason = "DZ must be a number.";
		String text = _tex_outdz.getText();
		return Float.parseFloat(text);
	}

	public int getNParallel() throws Exception {
		incompleteReason = "Num. of Cores per Node must be a number.";
		String text = _tex21_0.getText();
		return Integer.parseInt(text);
	}

	/**
	 * Returns the trimmed path, or null when blank; the three path getters below follow the same
	 * rule.
	 */
	public String getInputSEGY() {
		String name = _inputSEGY.getText();
		if (name != null) {
			name = name.trim();
		}
		if (name.length() == 0) {
			return null;
		}
		return name;
	}

	public String getInputRmsFile() throws Exception {
		String name = _tex4_0.getText();
		if (name != null) {
			name = name.trim();
		}
		if (name.length() == 0) {
			return null;
		}
		return name;
	}

	public String getOutputSEGY() throws Exception {
		String name = _tex12_0.getText();
		if (name != null) {
			name = name.trim();
		}
		if (name.length() == 0) {
			return null;
		}
		return name;
	}

	public String getWorkingDirectory() throws Exception {
		String name = _tex20_0.getText();
		if (name != null) {
			name = name.trim();
		}
		if (name.length() == 0) {
			return null;
		}
		return name;
	}

	/**
	 * Only checks for blank text; the value is written to the parameter file unparsed.
	 */
	public String getAvailabelMemory() throws Exception {
		String name = _tex18_0.getText();
		if (name == null || name.trim().length() == 0) {
			incompleteReason = "Availabel Memory must not be null.";
			throw new Exception("");
		}
		return name;
	}

	public String getAvailabelDisk() throws Exception {
		String name = _tex19_0.getText();
		if (name == null || name.trim().length() == 0) {
			incompleteReason = "Availabel Disk must not be null.";
			throw new Exception("");
		}
		return name;
	}

	/**
	 * Tails the growing log on the calling thread until a completion line appears or the run
	 * ends or is aborted; the Apply button stays disabled while it runs.
	 */
	private void showProgress(InputStream inp) {
		// Disables Apply until the loop ends, whether by completion, error or end of the run.
		if (inp == null) {
			return;
		}
		boolean set = true;
		String line = null;
		String[] st = null;
		int v;

		_southBut[0].setEnabled(false);
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(inp));
			while (set) {
				// The end state is read before the read, so lines written just before the process
				// exits are still consumed before the loop stops.
				boolean ended = abortFlag == 1 || (_runProc != null && !_runProc.isAlive());
				line = br.readLine();
				// End of file only means the run has not written more yet, so it waits 50 ms and
				// retries, unless the run had already ended or been aborted before the read.
				if (line == null) {
					if (ended) {
						break;
					}
					Thread.sleep(50);
					continue;
				}
				line = line.trim();
				// Blank lines and EOD markers are skipped.
				if (line.length() == 0 || line.equals("EOD")) {
					continue;
				}
				if (line.startsWith("Progress")) {
					// Progress lines split on colons and need at least four fields; only a second
					// field of 0 counts. For example "Progress:0:45:x" sets 45, "Progress:1:45:x"
					// is ignored and "Progress:0:-1:x" marks completion.
					st = line.split(":");
					if (st.length < 4) {
						continue;
					}

					// A non-integer field throws, ends the loop through the catch below and
					// re-enables Apply.
					int v0 = Integer.parseInt(st[1]);
					if (v0 != 0)
						continue;

					// progress value; -1 marks completion
					v = Integer.parseInt(st[2]);
					if (v != -1) {
						if (abortFlag == 0) {
							_statusBar.setText("Migration in Progress...");
						} else if (abortFlag == 1) {
							_statusBar.setText(" ");
						}
						_statusBar.setProgressValue(v);
					} else {
						// Completion resets the bar, shows a message and notifies listeners with
						// the output SEGY path under two property names.
						set = false;
						_statusBar.setText(" ");
						_statusBar.setProgressValue(0);
						String msg = "Migration has been completed.";
						JOptionPane.showMessageDialog(this, msg, "Info",
								JOptionPane.INFORMATION_MESSAGE);
						if (_changeSupport != null) {
							_changeSupport.firePropertyChange("PSDM_sgy", null,
									_tex12_0.getText());
							_changeSupport.firePropertyChange("VDCUBE_update", null,
									_tex12_0.getText());
						}
						break;
					}
				}
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs on every exit path, since the catch above does not rethrow.
		_southBut[0].setEnabled(true);
	}

	/**
	 * Does nothing on Windows; elsewhere it runs the kill script for the named program against the
	 * machine file and re-enables Apply.
	 */
	private void killJob(String tp) {
		if (FileNameManager.osName == "window") {
			return;
		}
		String tomohome = Preferences.getPrefHome();
		// tomohome is joined directly to "cluster/" here, while the run command adds a slash
		// first.
		String cmd = tomohome + "cluster/kill_" + tp + "  "
				+ System.getProperty("user.home")
				+ "/.torvatec/thrustline/machines.txt";
		try {
			Runtime.getRuntime().exec(cmd);
			// Apply is re-enabled as soon as the kill command starts, without waiting for the job
			// to stop.
			_southBut[0].setEnabled(true);
			_statusBar.setText("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * set the velocity model parameters.
	 * 
	 * @param model
	 *            the velocity model file name.
	 * @return true if success; false otherwise.
	 */
	private boolean setModelParameters(String model) {
		// Reads the model header's first line like updateAdvancedOptions, but also refills the
		// output X range with the grid extent and spacing. Any parse or file error prints a trace
		// and returns false.
		if (model == null || model.trim().length() == 0) {
			return false;
		}
		try {
			BufferedReader reader = new BufferedReader(new FileReader(model));
			String line = reader.readLine();
			// Token order is nx, an integer not used, dx, dz only when there are seven tokens, x0,
			// a float not used, then the unit code.
			StringTokenizer tokenizer = new StringTokenizer(line);
			reader.close();
			int m = tokenizer.countTokens();
			int nx = Integer.parseInt(tokenizer.nextToken());
			Integer.parseInt(tokenizer.nextToken());
			float dx = Float.parseFloat(tokenizer.nextToken());
			// With fewer than seven tokens, the grid is treated as square.
			float dz = dx;
			if (m == 7) {
				dz = Float.parseFloat(tokenizer.nextToken());
			}
			float x0 = Float.parseFloat(tokenizer.nextToken());
			Float.parseFloat(tokenizer.nextToken());
			_iunit = Integer.parseInt(tokenizer.nextToken());
			// Same extent as x0 + (nx - 1) * dx, for example x0 = 0, nx = 101, dx = 25 gives
			// 2500.0.
			float x1 = x0 + dx * nx - dx;
			_tex14_0.setText("" + x0);
			_tex14_1.setText("" + x1);
			_tex14_2.setText("" + dx);
			advancedSetting._tex_xmin.setText("" + x0);
			advancedSetting._tex_xmax.setText("" + (x0 + nx * dx - dx));
			advancedSetting._tex_griddx.setText("" + dx);
			advancedSetting._tex_griddz.setText("" + dz);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Set Prestack SEGY parameters from the Input PSTM SEGY file or the input
	 * prestack segy file.
	 * 
	 * @return true if success; false otherwise.
	 */
	private boolean setPrepSegyParameters(String segyFileName) {
		// A null name means the path already in the input field. Header values are read at fixed
		// byte offsets as big-endian integers, and integer fields are divided by 10. An error
		// prints a trace, closes the file and returns false, leaving any fields not yet set as
		// they were.
		if (segyFileName == null) {
			segyFileName = _inputSEGY.getText();
		}
		if (segyFileName == null || segyFileName.trim().length() == 0) {
			return false;
		}
		RandomAccessFile raf = null;
		try {
			// This int becomes the end shot further down; 0 leaves the end field blank.
			raf = new RandomAccessFile(segyFileName, "r");
			raf.seek(3260);
			int ns = raf.readInt();
			raf.seek(3276);
			// Offsets are scaled by 10 and made positive. The larger one becomes the max offset
			// and the min is fixed at 0, so reversed or negative values still give a usable range.
			float minOffset = Math.abs((float) raf.readInt() / 10.0f);
			float maxOffset = Math.abs((float) raf.readInt() / 10.0f);
			float doffset = 200.0f;
			maxOffset = Math.max(minOffset, maxOffset);
			minOffset = 0f;
			float ff1 = (float) raf.readInt() / 10.0f;
			float ff2 = (float) raf.readInt() / 10.0f;
			float ff3 = (float) raf.readInt() / 10.0f;
			float ff4 = (float) raf.readInt() / 10.0f;
			// Values outside 0 to 500 fall back to 8 for the first pair and 48 for the second.
			// Only the first and fourth are shown, truncated to integers.
			if (ff1 <= 0f || ff2 <= 0f || ff1 > 500 || ff2 > 500) {
				ff1 = 8;
				ff2 = 8;
			}
			if (ff3 <= 0f || ff4 <= 0f || ff3 > 500 || ff4 > 500) {
				ff3 = 48;
				ff4 = 48;
			}
			_tex6_0.setText("" + ((int) ff1));
			_tex6_1.setText("" + ((int) ff4));

			// measurement unit; non-metric data rescales the defaults to feet
			raf.seek(3254);
			_iunit = raf.readUnsignedShort();
			
			// Unit 1 keeps the defaults. Any other unit sets the aperture to 13120.0 and scales
			// the cached velocity range by 3.28, for example 2500 becomes 8200.0. The caches must
			// hold integer text here, or the parse throws and the rest of the update is skipped.
			if (_iunit != 1) {
				_tex8_0.setText(String.valueOf(13120.0));
				startVelField.setText(String.valueOf(Integer.valueOf(velFrom) * 3.28));
				endVelField.setText(String.valueOf(Integer.valueOf(velTo) * 3.28));
				velIntervalField.setText(String.valueOf(Integer.valueOf(velInterval) * 3.28));
			}

			// input segy trace spacing
			raf.seek(3272);
			float traceSpacing = (float) raf.readInt() / 10.0f;

			// get sample number and sample interval;
			raf.seek(3220);
			int nz = raf.readUnsignedShort();
			raf.seek(3216);
			// For example 4000 becomes 4.0, and with 2001 samples the length is 4.0 * 2000 =
			// 8000.0, which goes into the Max Input Data Length field.
			float dz = (float) raf.readUnsignedShort() / 1000.0f;
			float intmax = dz * (nz - 1);
			float outtmax = intmax;

			raf.close();

			// update gui fields;
			_tex_maxoff.setText("" + maxOffset);
			// The default section spacing is 200, or 656 for a non-1 unit. For example a max
			// offset of 2400 gives round(2400 / 200 + 1) = 13 sections.
			float doff = 200;
			if (_iunit != 1) {
				doff = 656;
			}
			_tex_numoff.setText("" + Math.round(maxOffset / doff + 1));
			_tex_rspace.setText("" + traceSpacing);
			_tex2_0.setText("1");
			// A header count of 0 leaves the end shot blank, which getEndShotID treats as no end.
			if (ns == 0) {
				_tex2_1.setText("");
			} else {
				_tex2_1.setText("" + ns);
			}
			_tex2_2.setText("1");
			_tex7_0.setText("" + traceSpacing);
			_tex3_0.setText("" + intmax);
			_tex15_0.setText("0");
			_tex15_1.setText("" + outtmax);
			_tex15_2.setText("" + dz);
			_tex16_0.setText("" + minOffset);
			_tex16_1.setText("" + maxOffset);
			_tex16_2.setText("" + doffset);
			return true;
		} catch (Exception e) {
			Debug.closeQuietly(raf);
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * set the main GUI panel file names.
	 */
	private void setFileName1() {
		// Without a project nothing changes. Otherwise the input comes from the last prep SEGY,
		// the output gets a new kvdcube name, and the CIP name is derived from the output name.
		if (FileNameManager.projectName == null) {
			return;
		}
		String inSegyName = FileNameManager.getLastProcessBaseFileName(
				"_prep.", ".sgy");
		this._inputSEGY.setText(inSegyName);

		String outSegyName = FileNameManager.getNewProcessBaseFileName(
				"_kvdcube.", ".sgy");
		String crpFileName = FileNameManager.getFileName(outSegyName, "_cip.sgy");
		this._tex12_0.setText(outSegyName);
		this._tex13_0.setText(crpFileName);
	}

	/**
	 * If the current project has the time/depth model files, get the model file
	 * name and the horizon file name automatically. The working directory is
	 * taken from the Kirchhoff PSDM parameters.
	 */
	private void updateTimeModelOptions() {
		// The model path falls back to a new model name when the project has no earlier one. The
		// working directory comes from the Kirchhoff PSDM parameters even without a project.
		if (FileNameManager.projectName != null) {
			String timeModelName = FileNameManager.getLastProcessBaseFileName(
					"_velmod.", ".mdl");
			if (timeModelName == null || timeModelName.trim().length() == 0) {
				timeModelName = FileNameManager.getNewProcessBaseFileName(
						"_velmod.", ".mdl");
			}
			this._tex4_0.setText(timeModelName);

			String layerFileName = FileNameManager.getLastFileName(".lay");
			this._tex10_0.setText(layerFileName);
		}

		psdmParms parms = new psdmParms("psdm_kirchhoff");
		this._tex20_0.setText(parms.workingDirectory);
	}

	/**
	 * Needs a non-blank input path; it does not check here that the file exists.
	 */
	private void geometryMap() {
		String inSegyFileName = _inputSEGY.getText();
		if (inSegyFileName == null || inSegyFileName.trim().length() == 0) {
			String msg = "Error: SEGY file is not valid.";
			JOptionPane.showMessageDialog(this, msg, "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		new DisplayGeometry2D(this, inSegyFileName, null);
	}
}
