/*
 * Builds a Swing dialog that collects stack-cube parameters, writes them to a fixed-order
 * parameter file, starts the solver and follows its progress through a log file. At construction
 * the widgets are created, a saved parameter file is read back into them, and project defaults or
 * SEGY header values fill the remaining gaps. Apply and Restart save the parameters and start the
 * job, either as one local executable on Windows or as an MPI shell script elsewhere. They then
 * tail the log in showProgress and, on success, convert the output and write an XML history file.
 * Queue instead hands an MPI command to a job scheduler dialog and writes the parameter files with
 * the node and core counts chosen there. The text fields are the shared state: load, savePar,
 * saveParQueue, checkFieldValue and saveHisFile all read or write the same set, in the same line
 * order.
 */
package com.torvatec.thrustLine.pstm;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.ThrustLineApp;
import com.torvatec.format.XmlUtility;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.SetWorkingDirectoryDialog;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.prep.script.BuildScriptDialog2;
import com.torvatec.thrustLine.psdm.WorkingDirectionDialog2;
import com.torvatec.thrustLine.psdm.psdmParms;
import com.torvatec.thrustLine.rmsvel.sgyToxyz;
import com.torvatec.util.TorvaTecConfiguration;
import com.torvatec.util.JobSchedulerFactory;
import com.torvatec.util.JobSchedulerPropertiesDialog;
import com.torvatec.util.LogViewer;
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
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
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
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The dialog is its own ActionListener for most buttons and menu items, so each of them is told
 * apart only by its action command string in actionPerformed.
 */
public class VtcubeStack extends JDialog implements
		ActionListener {


	/**
	 * 0 normally and 1 after the Abort button. Queue, apply and restart reset it to 0, and
	 * showProgress reads it to stop tailing the log and to report the run as aborted.
	 */
	private int abortFlag = 0;
	/**
	 * Message for the last failed validation step. The checking helpers set it before they parse,
	 * so when a parse throws, the text left here names the field that failed.
	 */
	private String incompleteReason = null;
	StatusBar _statusBar = null;
	/**
	 * Parameter fields shared by load, savePar, saveParQueue, checkFieldValue and saveHisFile.
	 * Some of them, such as _tex16_2, are filled from the SEGY header and read during checks
	 * without being placed in the center panel.
	 */
	JTextField _inputField = null, _tex2_0 = null, _tex2_1 = null,
			_tex2_2 = null, _tex3_0 = null, _tex4_0 = null, _tex4_1 = null,
			_tex4_2 = null, _tex5_0 = null, _tex5_1 = null, _tex5_2 = null,
			_tex6_0 = null, _tex6_1 = null, _velocityModel = null,
			_tex8_0 = null, _tex9_0 = null, _tex11_0 = null, _tex12_0 = null,
			_tex12_1 = null, _outputField = null, _tex14_0 = null,
			_tex14_1 = null, _tex14_2 = null, _tex15_0 = null,
			_tex15_1 = null, _tex15_2 = null, _tex16_0 = null,
			_tex16_1 = null, _tex16_2 = null, _tex17_0 = null,
			_tex18_0 = null, _tex19_0 = null, _tex20_0 = null,
			_tex21_0 = null, _tex22_0 = null;
	/**
	 * Fold normalization check box. It is shown in the advanced settings dialog and written to the
	 * parameter file as 1 or 0.
	 */
	JCheckBox _r1 = null;
	/**
	 * Crooked-line Y limit as a whole multiple of receiver spacing. savePar multiplies half the
	 * receiver spacing by it to get the Y bin size, and load divides it back out with rounding.
	 */
	JTextField _tex_ylimit = null;
	/**
	 * Parameter panel plus button row. Option switches remove this exact instance and then add a
	 * freshly built one, so it must always be the panel currently in the content pane.
	 */
	JComponent _center = null;
	/**
	 * Option toggle panel. Its first component is the velocity-scan button and its second the VTI
	 * button, an order actionPerformed relies on when it clicks component _opt - 1 after loading a
	 * file.
	 */
	JPanel _west;
	JPanel kirchPanel;
	/**
	 * Written as the first value of the parameter file: 0 for Queue and Apply, 1 for Restart.
	 */
	int _restart = 0;
	/**
	 * 1 selects the velocity-scan layout and 2 the VTI layout. It decides which rows createCenter
	 * builds and is written to the parameter file, so load must set it before the panels are
	 * created.
	 */
	private int _opt = 1;
	/**
	 * Holds -1 while pipeToLog copies output. It then holds the exit code, or 1 after an abort.
	 */
	private volatile int _procState = -1;
	/**
	 * Queue, Apply and Restart buttons, in that order. showProgress disables them for the length
	 * of a run, while Abort and Close are not kept here and stay usable.
	 */
	private JButton _southBut[] = null;
	/**
	 * Project parameter file path, set by applyRunnable and queueRunnable just before they write
	 * it.
	 */
	String parFileName = null;
	/**
	 * Decides whether the module switch buttons are enabled and whether the dialog is placed
	 * relative to the owner frame or at the secondary frame's location.
	 */
	private boolean tomoPlus = false;

	/**
	 * _ownerFrame parents this dialog and the error, scheduler and machine dialogs.
	 * _secondaryFrame gives the initial location and is shown again when the user switches to
	 * wave-equation migration.
	 */
	private Frame _ownerFrame = null, _secondaryFrame = null;

	/**
	 * Optional listener support. showProgress fires VTCUBE_sgy with true on it when a run ends
	 * without an error line or an abort.
	 */
	private PropertyChangeSupport _changeSupport = null;

	/**
	 * Builds and shows the dialog in one step. The order matters: creatwidget must create every
	 * field before load fills them, and load must run before createWest and createCenter so the
	 * layout matches the option read from the file.
	 */
	public VtcubeStack(Frame pk, Frame pk2, PropertyChangeSupport l) {
		super(pk, "Stack Cube");
		tomoPlus = false;
		this.setTitle("Stack Cube");
		_ownerFrame = pk;
		_secondaryFrame = pk2;
		_changeSupport = l;

		Container c = getContentPane();
		c.setLayout(new BorderLayout());

		_statusBar = new StatusBar();

		creatwidget();

		// This is the project's default parameter file. On a read failure the fields keep whatever
		// load had already set, plus their widget defaults.
		String parmFile = FileNameManager.getFileName("_stkcube.par");
		boolean parOK = load(parmFile);

		setJMenuBar(createMenuBar());
		c.add(createSWCH(), BorderLayout.NORTH);
		c.add(_west = createWest(), BorderLayout.WEST);
		c.add(createCenter(), BorderLayout.CENTER);
		c.add(_statusBar, BorderLayout.SOUTH);

		// Runs after load, so project file names found here replace the input, output and velocity
		// file names read from the parameter file.
		setFileName1();
		// Only when no saved parameters were read are defaults taken from the project layer file,
		// the working directory settings and the input SEGY header.
		if (!parOK) {
			setFileName2();
			setPrepSegyParameters(null);
			// The default output X increment equals the receiver spacing that the header read has
			// just placed in _tex8_0.
			_tex14_2.setText(_tex8_0.getText());
		}

		// Closing the window disposes the dialog, and the overridden dispose hides it first.
		WindowListener l1 = new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		};
		this.addWindowListener(l1);

		pack();
		// tomoPlus is only ever false here, so the dialog is placed at _secondaryFrame's location.
		if (tomoPlus) {
			WindowUtil.show(pk, this);
		} else {
			this.setLocation(pk2.getLocation());
		}
		setVisible(true);
	}

	/**
	 * Builds the two mutually exclusive option buttons. Their action commands sr and vti set _opt
	 * and rebuild the center panel, and the initial selection follows the current _opt.
	 */
	private JPanel createWest() {
		JPanel option = new JPanel();
		option.setBorder(new TitledBorder(new EtchedBorder(), "Options"));
		option.setLayout(new GridLayout(4, 1, 10, 10));
		JToggleButton rmit;
		ButtonGroup g = new ButtonGroup();

		ImageIcon iconImage = Preferences.getResourceImageIcon("images/vscan.gif");
		rmit = new JToggleButton(iconImage);
		rmit.setActionCommand("sr");
		rmit.addActionListener(this);
		if (_opt == 1)
			rmit.setSelected(true);
		option.add(rmit);
		g.add(rmit);

		iconImage = Preferences.getResourceImageIcon("images/VTIscan.gif");
		rmit = new JToggleButton(iconImage);
		rmit.setActionCommand("vti");
		rmit.addActionListener(this);
		if (_opt != 1)
			rmit.setSelected(true);
		option.add(rmit);
		g.add(rmit);

		return option;
	}

	/**
	 * Reads a parameter file in the savePar layout, taking each value from the line after its
	 * header. A missing line or an unparsable number ends in the catch and returns false, and
	 * fields read before the failure stay changed.
	 */
	private boolean load(String pf) {
		if (pf == null) {
			return false;
		}
		LineNumberReader lr = null;
		try {
			File f = new File(pf);
			if (!f.exists() || !f.isFile()) {
				return false;
			}

			String[] ss = null;
			// Lines are read strictly by position. Header text is skipped, not checked, so one
			// extra or missing line shifts every value after it.
			lr = new LineNumberReader(new FileReader(f));
			lr.readLine();// $STKCUBE
			lr.readLine(); // <T>STKCUBE</T>
			lr.readLine(); // <H>Help</H>
			lr.readLine();// Restart (1=True, 0=False) [C]
			_restart = Integer.parseInt(lr.readLine().trim());

			lr.readLine();// #STKCUBE Option (1=Velocity Scan, 2=VTI Scan)
							// [I1]
			_opt = Integer.parseInt(lr.readLine());

			lr.readLine(); // #Input SEGY File [B,sgy]
			_inputField.setText(lr.readLine());

			lr.readLine(); // #Input Shot Range (Min, Max, Inc) [I3]
			// Ranges are split on whitespace and need three tokens. With fewer, the index access
			// throws into the catch.
			ss = lr.readLine().trim().split("\\s+");
			_tex2_0.setText(ss[0]);
			_tex2_1.setText(ss[1]);
			_tex2_2.setText(ss[2]);

			lr.readLine();// #Max Input Data Length (ms) [I1]
			_tex3_0.setText(lr.readLine());

			lr.readLine(); // #Velocity Range (Min, Max, Inc) [F3]
			ss = lr.readLine().trim().split("\\s+");
			_tex4_0.setText(ss[0]);
			_tex4_1.setText(ss[1]);
			_tex4_2.setText(ss[2]);

			lr.readLine();// #RMS Velocity File [B,mdl]
			_velocityModel.setText(lr.readLine());

			lr.readLine(); // #VTI Eta Range (Min, Max, Inc) [F3]
			ss = lr.readLine().trim().split("\\s+");
			_tex5_0.setText(ss[0]);
			_tex5_1.setText(ss[1]);
			_tex5_2.setText(ss[2]);

			lr.readLine();// #Bin Size [F2]
			ss = lr.readLine().trim().split("\\s+");
			// The file stores half bin sizes. For example, X bin 10.0 and Y bin 800.0 give
			// receiver spacing 20.0 and Y limit round(800/10) = 80, the inverse of what savePar
			// writes.
			float dx = Float.parseFloat(ss[0]);
			float dy = Float.parseFloat(ss[1]);
			_tex8_0.setText("" + dx * 2.0f);
			_tex_ylimit.setText(""
					+ Math.round(dy / dx));

			lr.readLine();// #Max Offset [F1]
			_tex16_1.setText(lr.readLine());

			lr.readLine();// #Fold Normalization (1=TRUE, 0=FALSE) [C]
			// Any value other than 1 clears fold normalization.
			int dms = Integer.parseInt(lr.readLine().trim());
			if (dms == 1) {
				_r1.setSelected(true);
			} else {
				_r1.setSelected(false);
			}

			lr.readLine();// #Datum and Replacement Velocity [F2]
			ss = lr.readLine().trim().split("\\s+");
			// This check and the two later count checks show an error and reject the file, instead
			// of leaving it to an exception in the catch.
			if (ss.length != 2) {
				lr.close();
				JOptionPane.showMessageDialog(this, "Wrong Parameter File");
				return false;
			}
			_tex12_0.setText(ss[0]);
			_tex12_1.setText(ss[1]);

			lr.readLine();// #Topography File [B,lay]
			_tex11_0.setText(lr.readLine());

			lr.readLine();// #Output SEGY File [B,sgy]
			_outputField.setText(lr.readLine());

			lr.readLine(); // #Output X-Range (Min, Max, Inc) [F3]
			ss = lr.readLine().trim().split("\\s+");
			if (ss.length != 3) {
				lr.close();
				JOptionPane.showMessageDialog(this, "Wrong Parameter File");
				return false;
			}
			_tex14_0.setText(ss[0]);
			_tex14_1.setText(ss[1]);
			_tex14_2.setText(ss[2]);

			// The Y range line is skipped, and so is the processor count further down, because
			// savePar derives both from other fields.
			lr.readLine();// #Output Y-Range (Min, Max, Inc) [F3]
			lr.readLine();

			lr.readLine(); // #Output Time (Min, Max, Inc) [F3]
			ss = lr.readLine().trim().split("\\s+");
			if (ss.length != 3) {
				lr.close();
				JOptionPane.showMessageDialog(this, "Wrong Parameter File");
				return false;
			}
			_tex15_0.setText(ss[0]);
			_tex15_1.setText(ss[1]);
			_tex15_2.setText(ss[2]);

			lr.readLine();// #Stretch Limit (%) [F1]
			_tex17_0.setText(lr.readLine());

			lr.readLine();// #Maximum Available Memory (MB) [I1]
			_tex18_0.setText(lr.readLine());

			lr.readLine();// #Maximum Available Local Disk (MB) [I1]
			_tex19_0.setText(lr.readLine());

			lr.readLine();// #CPUs per Node [I1]
			_tex20_0.setText(lr.readLine());

			lr.readLine();// #Number of Processors [I1]
			lr.readLine();

			lr.readLine();// #Local Disk Directory [B]
			_tex21_0.setText(lr.readLine());
			lr.close();

		} catch (Exception e) {
			// Closes the reader on any failure. An error while closing is only logged.
			Debug.printStackTrace(e);
			try {
				if (lr != null) {
					lr.close();
				}
			} catch (Exception ex) {
				Debug.printStackTrace(ex);
			}
			return false;
		}

		return true;
	}

	/**
	 * Writes every header and value line in the order load expects and returns true only after the
	 * closing &VTCUBE line. A blank datum stops with an error and false, and any other exception
	 * shows a could-not-write message.
	 */
	private boolean savePar(String paf) {
		if (paf == null) {
			return false;
		}

		PrintWriter wr = null;
		try {
			File f = new File(paf);
			// A read-only file only triggers a notice. The stream opened below then fails, and the
			// failure lands in the catch.
			if (f.exists() && !f.canWrite()) {
				JOptionPane.showMessageDialog(this, "File " + paf
						+ " does not have write permission.", "Info",
						JOptionPane.INFORMATION_MESSAGE);
			}

			// Opening the stream truncates an existing file, so the datum check's early return
			// leaves only the lines written before it.
			wr = new PrintWriter(new FileOutputStream(paf));
			// $STKCUBE
			wr.println("$STKCUBE");
			wr.println("<T>STKCUBE</T>");
			wr.println("<H>Help</H>");
			wr.println("#Restart (1=True, 0=False) [C]");
			wr.println(_restart);
			wr.println("#STKCUBE Option (1=Velocity Scan, 2=VTI Scan) [I1]");
			wr.println(_opt);
			wr.println("#Input SEGY File [B,sgy]");
			wr.println(_inputField.getText());
			wr.println("#Input Shot Range (Min, Max, Inc) [I3]");
			// A blank end shot is written as 0, so 1, blank, 1 becomes "1 0 1".
			if (_tex2_1.getText() == null || _tex2_1.getText().equals("")) {
				wr.println(_tex2_0.getText() + " " + "0" + " "
						+ _tex2_2.getText());
			} else {
				wr.println(_tex2_0.getText() + " " + _tex2_1.getText() + " "
						+ _tex2_2.getText());
			}

			wr.println("#Max Input Data Length (ms) [I1]");
			wr.println(_tex3_0.getText());
			wr.println("#Velocity Range (Min, Max, Inc) [F3]");
			wr.println(_tex4_0.getText() + "  " + _tex4_1.getText() + " "
					+ _tex4_2.getText());
			wr.println("#RMS Velocity File [B,mdl]");
			wr.println(_velocityModel.getText());
			wr.println("#VTI Eta Range (Min, Max, Inc) [F3]");//VTI
			wr.println(_tex5_0.getText() + "  " + _tex5_1.getText() + "  "
					+ _tex5_2.getText());
			wr.println("#Bin Size [F2]");//X:Y
			// Bin sizes are derived here: receiver spacing 20.0 with Y limit 80 writes 10.0 and
			// 800.0. Non-numeric text in either field throws into the catch.
			float dx = Float.parseFloat(_tex8_0.getText());
			wr.println(""
					+ (dx * 0.5)
					+ "  "
					+ ((dx * 0.5) * Integer.parseInt(_tex_ylimit.getText())));
			wr.println("#Max Offset [F1]");
			wr.println(_tex16_1.getText());
			wr.println("#Fold Normalization (1=TRUE, 0=FALSE) [C]");
			if (_r1.isSelected()) {
				wr.println(1);
			} else {
				wr.println(0);
			}
			wr.println("#Datum and Replacement Velocity [F2]");
			// The datum is required. A blank replacement velocity is written as 0.
			if (_tex12_0.getText() == null || _tex12_0.getText().trim().equals("")) {
				JOptionPane.showMessageDialog(this, "Datum and Replacement Velocity incorrect",
						"Error", JOptionPane.ERROR_MESSAGE);
				wr.close();
				return false;
			}
			if(_tex12_1.getText() == null || _tex12_1.getText().trim().equals("")){
				wr.println(_tex12_0.getText() + " " + "0");
			}else{
				wr.println(_tex12_0.getText() + " " + _tex12_1.getText());
			}
			// The value line stays empty, but load still reads it, so both lines must remain to
			// keep later values aligned.
			wr.println("#Topography File [B,lay]");
			wr.println("");
			wr.println("#Output SEGY File [B,sgy]");
			wr.println(_outputField.getText());
			wr.println("#Output X-Range (Min, Max, Inc) [F3]");
			wr.println(_tex14_0.getText() + "  " + _tex14_1.getText() + "  "
					+ _tex14_2.getText());
			// The Y range is fixed at 0.0 to 0.0, with the X increment as its step.
			wr.println("#Output Y-Range (Min, Max, Inc) [F3]");
			wr.println("0.0" + "  " + "0.0" + "  "
					+ _tex14_2.getText());
			wr.println("#Output Time (Min, Max, Inc) [F3]");
			wr.println(_tex15_0.getText() + "  " + _tex15_1.getText() + "  "
					+ _tex15_2.getText());
			wr.println("#Stretch Limit (%) [F1]");
			wr.println(_tex17_0.getText());
			wr.println("#Maximum Available Memory (MB) [I1]");
			wr.println(_tex18_0.getText());
			wr.println("#Maximum Available Local Disk (MB) [I1]");
			wr.println(_tex19_0.getText());
			wr.println("#CPUs per Node [I1]");
			wr.println(_tex20_0.getText());
			wr.println("#Number of Processors [I1]");
			// one machine per line in the machine file
			String machines=System.getProperty("user.home")+"/.torvatec/thrustline/machines.txt";
			FileReader fr=new FileReader(machines);
			BufferedReader br=new BufferedReader(fr);
			// Every line is counted, blank ones included. A missing machines file throws, and the
			// save fails.
			int count=0;
			String line="";
		   while((line=br.readLine())!=null){
			   count++;
		   }
		   br.close();
		   fr.close();
			// The processor total is cores per node times machine lines, so 2 cores and 4 lines
			// give 8.
			wr.println(Integer.parseInt(_tex20_0.getText())*count);
			wr.println("#Local Disk Directory [B]");
			wr.println(_tex21_0.getText());
			wr.println("&VTCUBE");
			wr.close();
			return true;
		} catch (Exception e) {
			if (wr != null) {
				wr.close();
			}
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "File " + paf
					+ " could not be written.", "Error",
					JOptionPane.ERROR_MESSAGE);
		}
		return false;
	}

	/**
	 * Writes the same layout as savePar, but takes cores per node and the processor total from the
	 * scheduler's choice instead of the CPU field and the machines file. Failures are only
	 * printed, and nothing is returned.
	 */
	private void saveParQueue(String paf, int numberOfNodes, int coresPerNode) {
		if (paf == null) {
			return;
		}

		try {
			File f = new File(paf);
			if (f.exists() && !f.canWrite()) {
				JOptionPane.showMessageDialog(this, "File " + paf
						+ " does not have write permission.", "Info",
						JOptionPane.INFORMATION_MESSAGE);
			}

			PrintWriter wr = new PrintWriter(new FileOutputStream(paf));
			// $STKCUBE
			wr.println("$STKCUBE");
			wr.println("<T>STKCUBE</T>");
			wr.println("<H>Help</H>");
			wr.println("#Restart (1=True, 0=False) [C]");
			wr.println(_restart);
			wr.println("#STKCUBE Option (1=Velocity Scan, 2=VTI Scan) [I1]");
			wr.println(_opt);
			wr.println("#Input SEGY File [B,sgy]");
			wr.println(_inputField.getText());
			wr.println("#Input Shot Range (Min, Max, Inc) [I3]");
			if (_tex2_1.getText() == null || _tex2_1.getText().equals("")) {
				wr.println(_tex2_0.getText() + " " + "0" + " "
						+ _tex2_2.getText());
			} else {
				wr.println(_tex2_0.getText() + " " + _tex2_1.getText() + " "
						+ _tex2_2.getText());
			}
			wr.println("#Max Input Data Length (ms) [I1]");
			wr.println(_tex3_0.getText());
			wr.println("#Velocity Range (Min, Max, Inc) [F3]");
			wr.println(_tex4_0.getText() + "  " + _tex4_1.getText() + " "
					+ _tex4_2.getText());
			wr.println("#RMS Velocity File [B,mdl]");
			wr.println(_velocityModel.getText());
			wr.println("#VTI Eta Range (Min, Max, Inc) [F3]");
			wr.println(_tex5_0.getText() + "  " + _tex5_1.getText() + "  "
					+ _tex5_2.getText());
			wr.println("#Bin Size [F2]");//X:Y
			float dx = Float.parseFloat(_tex8_0.getText());
			wr.println(""
					+ (dx * 0.5)
					+ "  "
					+ ((dx * 0.5) * Integer.parseInt(_tex_ylimit.getText())));
			wr.println("#Max Offset [F1]");
			wr.println(_tex16_1.getText());
			wr.println("#Fold Normalization (1=TRUE, 0=FALSE) [C]");
			if (_r1.isSelected()) {
				wr.println(1);
			} else {
				wr.println(0);
			}
			wr.println("#Datum and Replacement Velocity [F2]");
			if (_tex12_0.getText() == null || _tex12_0.getText().trim().equals("")) {
				JOptionPane.showMessageDialog(this, "Datum and Replacement Velocity incorrect",
						"Error", JOptionPane.ERROR_MESSAGE);
				wr.close();
				return;
			}
			if(_tex12_1.getText() == null || _tex12_1.getText().trim().equals("")){
				wr.println(_tex12_0.getText() + " " + "0");
			}else{
				wr.println(_tex12_0.getText() + " " + _tex12_1.getText());
			}
			wr.println("#Topography File [B,lay]");
			wr.println("");
			wr.println("#Output SEGY File [B,sgy]");
			wr.println(_outputField.getText());
			wr.println("#Output X-Range (Min, Max, Inc) [F3]");
			wr.println(_tex14_0.getText() + "  " + _tex14_1.getText() + "  "
					+ _tex14_2.getText());
			wr.println("#Output Y-Range (Min, Max, Inc) [F3]");
			wr.println("0.0" + "  " + "0.0" + "  "
					+ _tex14_2.getText());
			wr.println("#Output Time (Min, Max, Inc) [F3]");
			wr.println(_tex15_0.getText() + "  " + _tex15_1.getText() + "  "
					+ _tex15_2.getText());
			wr.println("#Stretch Limit (%) [F1]");
			wr.println(_tex17_0.getText());
			wr.println("#Maximum Available Memory (MB) [I1]");
			wr.println(_tex18_0.getText());
			wr.println("#Maximum Available Local Disk (MB) [I1]");
			wr.println(_tex19_0.getText());
			wr.println("#CPUs per Node [I1]");
			wr.println(coresPerNode);
			wr.println("#Number of Processors [I1]");
			// For example, 3 nodes with 4 cores each are written as 12 processors.
			wr.println(numberOfNodes * coresPerNode);
			wr.println("#Local Disk Directory [B]");
			wr.println(_tex21_0.getText());
			wr.println("&VTCUBE");
			wr.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Builds the module selector row. Only the Stack Cube button starts selected, and choosing
	 * either of the other two leaves this dialog.
	 */
	private JPanel createSWCH() {

		JPanel pn = new JPanel();
		pn.setLayout(new GridLayout(1, 2));
		JRadioButton rb = new JRadioButton(" Wave-Equation Migration");
		rb.setEnabled(!tomoPlus);
		pn.add(rb);
		// Switching modules disposes this dialog. Wave-equation shows _secondaryFrame again, and Kirchhoff
		// opens at this dialog's location with the same frames and listener.
		rb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
				_secondaryFrame.setVisible(true);
			}
		});
		ButtonGroup gb = new ButtonGroup();

		gb.add(rb);

		rb = new JRadioButton("Kirchhoff Migration");
		rb.setEnabled(!tomoPlus);
		pn.add(rb);
		rb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Point p = VtcubeStack.this.getLocation();
				VtcubeStack.this.dispose();
				Kchoff k = new Kchoff(_ownerFrame, _secondaryFrame, _changeSupport);
				k.setLocation(p);
			}
		});
		gb.add(rb);

		rb = new JRadioButton("Stack Cube");
		rb.setSelected(true);

		pn.add(rb);

		gb.add(rb);
		return pn;
	}

	/**
	 * Creates every parameter field with its default text. It must run before load, setFileName1
	 * and the panel builders, which all assume the fields exist.
	 */
	private void creatwidget() {

		String dir;
		_inputField = new JTextField("", 30);
		_tex2_0 = new JTextField("1", 5);
		_tex2_1 = new JTextField("9999", 5);
		_tex2_2 = new JTextField("1", 5);
		_tex3_0 = new JTextField("8000", 5);
		_tex4_0 = new JTextField("2500", 5);

		_tex4_1 = new JTextField("6000", 5);
		_tex4_2 = new JTextField("50", 5);
		_tex5_0 = new JTextField("-300", 5);//VTI
		_tex5_1 = new JTextField("300", 5);//VTI
		_tex5_2 = new JTextField("30", 5);//VTI
		_tex6_0 = new JTextField("6", 5);
		_tex6_1 = new JTextField("65", 5);
		_velocityModel = new JTextField("", 30);
		_tex8_0 = new JTextField("20.0", 5);
		_tex9_0 = new JTextField("4000", 5);

		_tex11_0 = new JTextField("", 20);
		_tex12_0 = new JTextField("", 5);
		_tex12_1 = new JTextField("", 5);
		_outputField = new JTextField("", 30);

		_tex14_0 = new JTextField("", 5);
		_tex14_1 = new JTextField("", 5);
		_tex14_2 = new JTextField("", 5);
		// The output X range can come from the latest tomography model. This step only touches
		// _tex14_0 to _tex14_2, which is why those three are created just above.
		if (FileNameManager.projectName != null) {
			String model = FileNameManager.getLastFileName("_tomo.mdl");
			if (model != null && !model.equals("")) {
				setModelParameters(model);
			}
		}
		_tex15_0 = new JTextField("0.0", 5);
		_tex15_1 = new JTextField("2000.0", 5);
		_tex15_2 = new JTextField("4.0", 5);
		_tex16_0 = new JTextField("0.0", 5);
		_tex16_1 = new JTextField("2400.0", 5);
		_tex16_2 = new JTextField("200", 5);
		_tex17_0 = new JTextField("100.0", 5);
		_tex22_0 = new JTextField("75.0", 5);
		_tex18_0 = new JTextField("500", 5);
		_tex19_0 = new JTextField("3000", 5);
		_tex20_0 = new JTextField("2", 5);
		// Default working directory on the cluster nodes. setFileName2 may replace it when no
		// parameter file was loaded.
		dir = SetWorkingDirectoryDialog.getClusterLocalDir();
		_tex21_0 = new JTextField(dir, 30);

		_r1 = new JCheckBox("Fold Normalization ", true);
		_tex_ylimit = new JTextField("80", 4);
	}

	/**
	 * Hides the dialog before releasing its resources, so both the Close button and the
	 * window-closing path take it off screen.
	 */
	@Override
	public void dispose() {
		setVisible(false);
		super.dispose();
	}

	/**
	 * Most items are routed through actionPerformed by their action command. Script building, the
	 * geometry map and log viewing use their own listeners.
	 */
	private JMenuBar createMenuBar() {
		JMenuBar menuBar = new JMenuBar();

		JMenu fileMenu = new JMenu("File");
		menuBar.add(fileMenu);

		JMenuItem mit = new JMenuItem("Load Parameters");
		mit.setActionCommand("opf");
		mit.addActionListener(this);
		fileMenu.add(mit);

		mit = new JMenuItem("Save Parameters As");
		mit.setActionCommand("sas");
		mit.addActionListener(this);
		fileMenu.add(mit);

		fileMenu.addSeparator();

		mit = new JMenuItem("Exit");
		mit.setActionCommand("exit");
		mit.addActionListener(this);
		fileMenu.add(mit);

		JMenu edit = new JMenu("Option");
		menuBar.add(edit);
		mit = new JMenuItem("Advanced Settings");
		mit.setActionCommand("advset");
		mit.addActionListener(this);

		edit.add(mit);

		JMenu ut = new JMenu("Utility");
		menuBar.add(ut);
		
		JMenuItem scriptItem = new JMenuItem("Build Standalone Script");

		ut.add(scriptItem);
		// The script dialog receives the MPI command pieces and file name suffixes from
		// getMPICommands.
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String project = FileNameManager.projectName;

				new BuildScriptDialog2(VtcubeStack.this, project,
						"VTCUBE Stack Cube ",
						getMPICommands());

			}

		};
		scriptItem.addActionListener(l);

		ut.addSeparator();
		// The dldf command opens a dialog for the working directory currently in the field.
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
		ut.addSeparator();
 
		JMenuItem tailMenuItem = new JMenuItem("Tail Log File");
		ut.add(tailMenuItem);	
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Both log items open the project's _stkcube.log, the same file the runs write.
				// The two items differ only in the flag passed to LogViewer.
				String lfl = FileNameManager.getFileName(FileNameManager.projectName, "_stkcube.log");		
				LogViewer.viewLog(lfl,true);
			}
		};
		tailMenuItem.addActionListener(l);
		
		JMenuItem moreMenuItem = new JMenuItem("More Log File");
		ut.add(moreMenuItem);
		
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String lfl = FileNameManager.getFileName(FileNameManager.projectName, "_stkcube.log");
				LogViewer.viewLog(lfl,false);
			}
		};
		moreMenuItem.addActionListener(l);

		JMenu helpMenu = new JMenu("Help");
		menuBar.add(helpMenu);
		mit = new JMenuItem("Stack Cube Manual");
		mit.setActionCommand("manu");
		mit.addActionListener(this);
		helpMenu.add(mit);
		return menuBar;
	}

	/**
	 * Button commands are queue, apply, restart, abd for Abort and exit for Close.
	 */
	private JComponent createSouth() {
		JPanel jpn = new JPanel();
		_southBut = new JButton[3];
		JButton bt;
		bt = new JButton("Queue");
		bt.setActionCommand("queue");
		bt.addActionListener(this);
		_southBut[0]=bt;
		jpn.add(bt);
		
		bt = new JButton("Apply");
		bt.setActionCommand("apply");
		bt.addActionListener(this);
		_southBut[1] = bt;
		jpn.add(bt);

		bt = new JButton("Restart");
		bt.setActionCommand("restart");
		bt.addActionListener(this);
		_southBut[2] = bt;
		jpn.add(bt);

		// Abort is not stored in _southBut, so it stays enabled while showProgress runs.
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
	 * Rebuilds the whole parameter panel from the existing field objects, so switching options
	 * keeps the values already typed. The RMS velocity file row and the choice between velocity
	 * and eta ranges depend on _opt.
	 */
	private JComponent createCenter() {
		JLabel label;
		JPanel jpn, hp;
		JButton bt;
		jpn = new JPanel();
		jpn.setBorder(new TitledBorder(new EtchedBorder(), "Parameters"));

		GridBagLayout layout2 = new GridBagLayout();
		GridBagConstraints c2 = new GridBagConstraints();
		jpn.setLayout(layout2);
		int row = 0;
		label = new JLabel(" Input SEGY File:  ");

		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		// gridwidth 0 is GridBagConstraints.REMAINDER, so each component spans its row. Several
		// items share one cell and are told apart only by their left inset in pixels.
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);
		// GridBagLayout keeps its own copy of the constraints, which is why c2 can be changed and
		// reused for the next component.
		layout2.setConstraints(label, c2);
		jpn.add(label);

		hp = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		hp.setLayout(layout);

		c2.gridx = 0;
		c2.gridy = row;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);
		layout2.setConstraints(_inputField, c2);
		jpn.add(_inputField);

		Dimension dms = new Dimension(45, 25);
		Dimension dms2 = new Dimension(70, 70);

		bt = new JButton("Browse");
		bt.setActionCommand("bw1");
		bt.addActionListener(this);

		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		// Browse buttons sit on the same row as their field, pushed to the right by a 350-pixel
		// inset.
		c2.insets = new Insets(0, 350, 0, 0);
		layout2.setConstraints(bt, c2);
		jpn.add(bt);

		// Only the VTI layout shows the RMS velocity file row.
		if (_opt != 1) {

			label = new JLabel(" Input RMS Velocity File:  ");
			c2.gridx = 0;
			c2.gridy = row++;
			c2.weightx = 0.0;
			c2.weighty = 0.0;
			c2.gridwidth = 0;
			c2.fill = GridBagConstraints.NONE;
			c2.anchor = GridBagConstraints.WEST;
			c2.insets = new Insets(0, 0, 0, 0);
			layout2.setConstraints(label, c2);
			jpn.add(label);

			c2.gridx = 0;
			c2.gridy = row;
			c2.weightx = 0.0;
			c2.weighty = 0.0;
			c2.gridwidth = 0;
			c2.fill = GridBagConstraints.NONE;
			c2.anchor = GridBagConstraints.WEST;
			c2.insets = new Insets(0, 0, 0, 0);
			layout2.setConstraints(_velocityModel, c2);
			jpn.add(_velocityModel);

			bt = new JButton("Browse");
			bt.setActionCommand("bw7");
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

		}


		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);

		hp = new JPanel();
		hp.setBorder(new TitledBorder(new EtchedBorder(), "Near Surface"));
		layout = new GridBagLayout();
		c = new GridBagConstraints();
		hp.setLayout(layout);

		label = new JLabel(" Final Datum in Elevation:  ");
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(label, c);
		hp.add(label);

		c.gridx = 1;
		c.gridy = 1;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(_tex12_0, c);
		hp.add(_tex12_0);

		label = new JLabel("      Replacement Velocity:  ");
		c.gridx = 2;
		c.gridy = 1;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(label, c);
		hp.add(label);

		c.gridx = 3;
		c.gridy = 1;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(_tex12_1, c);
		hp.add(_tex12_1);

		layout2.setConstraints(hp, c2);
		jpn.add(hp);

		_tex2_0.setMaximumSize(dms2);
		_tex2_0.setMinimumSize(dms2);
		_tex2_1.setMaximumSize(dms2);
		_tex2_1.setMinimumSize(dms2);
		_tex2_2.setMaximumSize(dms2);
		_tex2_2.setMinimumSize(dms2);

		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);
		label = new JLabel(" Migration Freq. Range (Hz):");

		c2.insets = new Insets(0, 165, 0, 0);
		label = new JLabel(" Low");

		c2.insets = new Insets(0, 200, 0, 0);

		c2.insets = new Insets(0, 265, 0, 0);
		label = new JLabel(" High");

		c2.insets = new Insets(0, 310, 0, 0);
		// Option 1 shows velocity range rows. Otherwise the same positions edit the eta range in
		// _tex5_0 to _tex5_2.
		if (_opt == 1) {
			c2.gridx = 0;
			c2.gridy = row++;
			c2.weightx = 0.0;
			c2.weighty = 0.0;
			c2.gridwidth = 0;
			c2.fill = GridBagConstraints.NONE;
			c2.anchor = GridBagConstraints.WEST;
			c2.insets = new Insets(0, 0, 0, 0);

			_tex4_0.setMaximumSize(dms2);
			_tex4_0.setMinimumSize(dms2);

			_tex4_1.setMaximumSize(dms2);
			_tex4_1.setMinimumSize(dms2);

			_tex4_2.setMaximumSize(dms);
			_tex4_2.setMinimumSize(dms);
			label = new JLabel(" Velocity Range:");

			jpn.add(label, c2);
			label = new JLabel(" From");
			c2.insets = new Insets(0, 165, 0, 0);
			jpn.add(label, c2);

			c2.insets = new Insets(0, 200, 0, 0);
			jpn.add(_tex4_0, c2);
			label = new JLabel(" To");

			c2.insets = new Insets(0, 275, 0, 0);
			jpn.add(label, c2);

			c2.insets = new Insets(0, 310, 0, 0);
			jpn.add(_tex4_1, c2);

			c2.gridx = 0;
			c2.gridy = row++;
			c2.weightx = 0.0;
			c2.weighty = 0.0;
			c2.gridwidth = 0;
			c2.fill = GridBagConstraints.NONE;
			c2.anchor = GridBagConstraints.WEST;
			c2.insets = new Insets(0, 0, 0, 0);
			label = new JLabel(" Velocity Interval:");

			jpn.add(label, c2);
			c2.insets = new Insets(0, 200, 0, 0);
			jpn.add(_tex4_2, c2);
		} else {
			c2.gridx = 0;
			c2.gridy = row++;
			c2.weightx = 0.0;
			c2.weighty = 0.0;
			c2.gridwidth = 0;
			c2.fill = GridBagConstraints.NONE;
			c2.anchor = GridBagConstraints.WEST;
			c2.insets = new Insets(0, 0, 0, 0);

			_tex5_0.setMaximumSize(dms2);
			_tex5_0.setMinimumSize(dms2);

			_tex5_1.setMaximumSize(dms2);
			_tex5_1.setMinimumSize(dms2);

			_tex5_2.setMaximumSize(dms);
			_tex5_2.setMinimumSize(dms);
			label = new JLabel(" VTI Eta Range (*1000):");//VTI

			jpn.add(label, c2);
			label = new JLabel(" From");
			c2.insets = new Insets(0, 165, 0, 0);
			jpn.add(label, c2);

			c2.insets = new Insets(0, 200, 0, 0);
			jpn.add(_tex5_0, c2);
			label = new JLabel(" To");

			c2.insets = new Insets(0, 275, 0, 0);
			jpn.add(label, c2);

			c2.insets = new Insets(0, 310, 0, 0);
			jpn.add(_tex5_1, c2);

			c2.gridx = 0;
			c2.gridy = row++;
			c2.weightx = 0.0;
			c2.weighty = 0.0;
			c2.gridwidth = 0;
			c2.fill = GridBagConstraints.NONE;
			c2.anchor = GridBagConstraints.WEST;
			c2.insets = new Insets(0, 0, 0, 0);
			label = new JLabel(" VTI Eta Interval (*1000):");//VTI

			jpn.add(label, c2);
			c2.insets = new Insets(0, 200, 0, 0);
			jpn.add(_tex5_2, c2);
		}

		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);

		_tex6_0.setMaximumSize(dms2);
		_tex6_0.setMinimumSize(dms2);

		_tex6_1.setMaximumSize(dms2);
		_tex6_1.setMinimumSize(dms2);

		label = new JLabel(" Shot Range:");
		jpn.add(label, c2);
		c2.insets = new Insets(0, 165, 0, 0);
		label = new JLabel(" From");

		jpn.add(label, c2);
		c2.insets = new Insets(0, 200, 0, 0);
		jpn.add(_tex2_0, c2);
		label = new JLabel(" To*");

		c2.insets = new Insets(0, 275, 0, 0);
		jpn.add(label, c2);

		c2.insets = new Insets(0, 310, 0, 0);
		jpn.add(_tex2_1, c2);

		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);
		label = new JLabel(" Shot Increment:");
		jpn.add(label, c2);
		c2.insets = new Insets(0, 200, 0, 0);
		jpn.add(_tex2_2, c2);



		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.insets = new Insets(0, 0, 0, 0);
		label = new JLabel(" Migration Aperture:");

		c2.insets = new Insets(0, 200, 0, 0);

		_tex9_0.setMaximumSize(dms2);
		_tex9_0.setMinimumSize(dms2);

		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);
		label = new JLabel(" Max Offset:");
		jpn.add(label, c2);
		c2.insets = new Insets(0, 200, 0, 0);
		jpn.add(_tex16_1, c2);

		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);
		label = new JLabel(" Number of Offset Sections: ");
		c2.insets = new Insets(0, 200, 0, 0);

		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);
		label = new JLabel(" Max Input Data Length (ms):");
		jpn.add(label, c2);

		c2.insets = new Insets(0, 200, 0, 0);

		jpn.add(_tex3_0, c2);

		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);
		label = new JLabel(" Stretch Limit(%):");
		jpn.add(label, c2);
		c2.insets = new Insets(0, 200, 0, 0);
		jpn.add(_tex17_0, c2);
		
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);
		label = new JLabel(" Receiver Spacing:");
		_tex8_0.setMaximumSize(dms2);
		_tex8_0.setMinimumSize(dms2);
		jpn.add(label, c2);
		c2.insets = new Insets(0, 200, 0, 0);
		jpn.add(_tex8_0, c2);
		
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);
		label = new JLabel(" Mute Angle (Degrees):");
		c2.insets = new Insets(0, 200, 0, 0);

		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);

		_tex5_1.setMaximumSize(dms2);
		_tex5_1.setMinimumSize(dms2);

		_tex5_2.setMaximumSize(dms);
		_tex5_2.setMinimumSize(dms);

		label = new JLabel(" Max Output Time (ms):");
		jpn.add(label, c2);
		c2.insets = new Insets(0, 200, 0, 0);
		jpn.add(_tex15_1, c2);
		label = new JLabel(" DT(ms)");
		c2.insets = new Insets(0, 255, 0, 0);
		jpn.add(label, c2);
		c2.insets = new Insets(0, 310, 0, 0);
		jpn.add(_tex15_2, c2);

		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);

		label = new JLabel(" Output SEGY File:  ");
		jpn.add(label, c2);

		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);
		// The output file row uses the same shared-cell layout as the input row.
		layout2.setConstraints(_outputField, c2);
		jpn.add(_outputField);

		bt = new JButton("Browse");
		bt.setActionCommand("bw13");
		bt.addActionListener(this);
		c2.insets = new Insets(0, 350, 0, 0);
		layout2.setConstraints(bt, c2);
		jpn.add(bt);

		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);

		_tex15_0.setMaximumSize(dms2);
		_tex15_0.setMinimumSize(dms2);

		_tex15_1.setMaximumSize(dms2);
		_tex15_1.setMinimumSize(dms2);

		_tex15_2.setMaximumSize(dms);
		_tex15_2.setMinimumSize(dms);

		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.gridwidth = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);

		// Cluster settings get a panel with its own layout. Select Nodes opens the machine list
		// editor through the snodes command.
		hp = new JPanel();
		hp.setBorder(new TitledBorder(new EtchedBorder(), "Cluster Action"));
		layout = new GridBagLayout();
		c = new GridBagConstraints();
		hp.setLayout(layout);

		label = new JLabel(" Define Working Directory on Local Disks of Computing Nodes");
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(label, c);
		hp.add(label, c);

		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(_tex21_0, c);
		hp.add(_tex21_0);

		bt = new JButton("Browse");
		bt.setActionCommand("bw21");
		bt.addActionListener(this);

		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 350, 0, 0);
		layout.setConstraints(bt, c);
		hp.add(bt, c);

		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 0;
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
		c.gridwidth = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 200, 0, 0);
		layout.setConstraints(label, c);
		hp.add(label);

		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 310, 0, 0);
		layout.setConstraints(_tex20_0, c);
		hp.add(_tex20_0);

		label = new JLabel(" Available Memory(MB):");
		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(label, c);
		hp.add(label);

		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 135, 0, 0);
		layout.setConstraints(_tex18_0, c);
		hp.add(_tex18_0);

		label = new JLabel("Available Local Disk(MB):");
		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 200, 0, 0);
		layout.setConstraints(label, c);
		hp.add(label);

		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 350, 0, 0);
		layout.setConstraints(_tex19_0, c);
		hp.add(_tex19_0);
		layout2.setConstraints(hp, c2);
		jpn.add(hp);


		// _center is reassigned here, so a caller that swaps panels must remove the old one before
		// calling createCenter.
		_center = new JPanel();
		_center.setLayout(new BorderLayout());
		_center.add(jpn, BorderLayout.CENTER);
		_center.add(createSouth(), BorderLayout.SOUTH);
		return _center;
	}

	/**
	 * type names the calling field. 13 (output SEGY) asks before overwriting an existing file, 1
	 * (input SEGY) refreshes the header-derived fields, and 7 (RMS model) refreshes the output X
	 * range. Other types only set the text.
	 */
	private void selectFileFor(JTextField k, String suf, int type) {
		String s = chooseFile(suf);
		if (s != null) {
			if (type == 13) {
				if (new File(s).exists()) {
					int rt = JOptionPane.showConfirmDialog(this, s
							+ " already exists,\n"
							+ " Do you want to replace it?", "Confirm Selection",
							JOptionPane.YES_NO_OPTION);
					if (rt != JOptionPane.YES_OPTION) {
						return;
					}
				}
			}

			k.setText(s);
			if (type == 1) {
				setPrepSegyParameters(s);
			} else if (type == 7) {
				setModelParameters(s);
			}

		}
	}

	/**
	 * Shows a chooser filtered to the given suffix and returns an absolute path, or null when the
	 * user cancels.
	 */
	private String chooseFile(String s) {

		final String _suf = s;
		JFileChooser fc = new JFileChooser(TomoFileDialog.directory);
		fc.setMultiSelectionEnabled(false);
		fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fc.setFileFilter(new FileFilter() {
			public boolean accept(File f) {
				if (f.isDirectory()) {
					return true;
				}
				if (f.getName().endsWith("." + _suf)) {
					return true;
				}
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
		// A dot anywhere in the path, directory names included, or the * suffix returns the name
		// unchanged.
		if (fn.contains(".") || _suf.equals("*")) {
			return fn;
		}
		// Otherwise the suffix is attached: /data/out with sgy becomes /data/out.sgy, with _x
		// becomes /data/out_x, and with a.b becomes /data/out_a.b.
		if (!fn.endsWith(_suf)) {
			// form fn.suf
			if (_suf.startsWith(".") || _suf.startsWith("_")) {
				fn = fn + _suf;
			} else if (_suf.contains(".")) {
				fn = fn + "_" + _suf;

			} else {
				fn = fn + "." + _suf;
			}
		}
		return fn;
	}

	/**
	 * Save Parameters As writes to a file the user chooses. A name not ending in .par is first
	 * passed through FileNameManager with that suffix.
	 */
	private void save() {
		String s = chooseFile("par");
		if (s == null) {
			return;
		}
		if (!s.endsWith(".par")) {
			s = FileNameManager.getFileName(s, ".par");
		}
		savePar(s);
	}

	/**
	 * The section count comes from the header as (int)(maxOffset / width + 1.5). Text that is not
	 * a number throws out of checkOffsetSections.
	 */
	private boolean checkOffsetSections() {
		String st = _tex16_2.getText();
		if (Float.parseFloat(st) < 1) {
			JOptionPane.showMessageDialog(_tex16_2,
					"Number of Offset Sections is smaller than 1", st,
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	/**
	 * Returns the mpirun prefix ending in -np, the machine-file and executable part, and the
	 * parameter and log file suffixes. The process count belongs between the first two, matching
	 * the command applyRunnable builds.
	 */
	private String[] getMPICommands() {
		String tomohome = Preferences.getPrefHome();
		String machines=System.getProperty("user.home")+"/.torvatec/thrustline/machines.txt";

		TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
		String mpiFlag = config.getProperty("MPIFLAG");
		// Configured MPIFLAG text is kept and the LD_LIBRARY_PATH export is appended to it.
		// Without a configured value, only the export is used.
		if (mpiFlag == null || mpiFlag.length() == 0) {
			mpiFlag = " -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64:$LD_LIBRARY_PATH";
		} else {
			mpiFlag += " -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64:$LD_LIBRARY_PATH";
		}
		String migStr1=tomohome+"/cluster/mpich/bin/mpirun "+mpiFlag+" -np ";
		String migStr2=" -machinefile "+machines+" "+tomohome+"/cluster/stkcube_mpi ";
		String parName="_stkcube.par";
		String logName="_stkcube.log";
		return new String[] { migStr1, migStr2,parName,logName };
				
	}
	/**
	 * Runs on its own thread for Apply and Restart. It validates the offset sections, saves
	 * parameters, starts the solver, blocks in showProgress until the log reports the end, and
	 * then waits for the process exit code.
	 */
	private Runnable applyRunnable = new Runnable() {
		public void run() {
			//check
			if (!checkOffsetSections()) {
				return;
			}

			String output = _outputField.getText();
			// A copy beside the output file is written first and its result is ignored. Only a
			// failure to write the project copy below stops the run.
			String filename = FileNameManager.getFileName(output, "_vtcube_stkcube.par");
			savePar(filename);
			
			String projectName = FileNameManager.projectName;
			// Without an open project, the input SEGY path is used as the base for the parameter,
			// log and script names.
			if(projectName==null)projectName=_inputField.getText();
			
			parFileName = FileNameManager.getFileName(projectName, "_stkcube.par");
			if (!savePar(parFileName)) {
				return;
			}

			String tomohome = Preferences.getPrefHome();

			// Non-numeric cores per node throws here, before the try, and ends the thread without
			// a message.
			int numOfCPUs = Integer.parseInt(_tex20_0.getText());

			Runtime rt = Runtime.getRuntime();
			Process proc = null;

			try {
				String migStr = "";
				boolean done = false;
				String lfl = FileNameManager.getFileName(projectName, "_stkcube.log");
				File logf = new File(lfl);
				boolean delrs = true;
				// The old log is removed so the wait loop below sees only the log from this run. A
				// failed delete is only printed.
				if (logf.exists()) {
					delrs = logf.delete();
				}
				if (!delrs) {
					System.out.println("File " + lfl + "can not be deleted.");
				}

				if(FileNameManager.osName == "window"){
					// On Windows a single-process executable runs, and pipeToLog copies its stdout
					// into the log because exec does no redirection.
					migStr = tomohome + "\\cluster\\stkcube_mpi.exe " + projectName;
					proc = rt.exec(migStr);
					pipeToLog(proc, lfl);

					// Polls every 20 ms, with no limit, until the pipeToLog thread creates the
					// log.
					do {
						Thread.sleep(20);
					} while (!new File(lfl).exists());


					FileInputStream inp = new FileInputStream(lfl);
					done = showProgress(inp);
					inp.close();
				}else{
					// The process count is machine-file lines times cores per node, so 4 lines and
					// 2 cores give -np 8.
					String machines=System.getProperty("user.home")+"/.torvatec/thrustline/machines.txt";
					FileReader fr=new FileReader(machines);
					BufferedReader br=new BufferedReader(fr);
					int count=0;
					String line="";
				   while((line=br.readLine())!=null){
					   count++;
				   }
				   br.close();
				   fr.close();
				   TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
				      String mpiFlag = config.getProperty("MPIFLAG");
				   if (mpiFlag == null || mpiFlag.length() == 0) {
						mpiFlag = " -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64:$LD_LIBRARY_PATH";
					} else {
						mpiFlag += " -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64:$LD_LIBRARY_PATH";
					}
				   // Output redirection is part of the command string, so it takes effect only
				   // because the command runs through sh from a script file.
				   migStr = tomohome + "/cluster/mpich/bin/mpirun "+mpiFlag+" -np "+(count*numOfCPUs)+" -machinefile "+machines+" "+tomohome + "/cluster/stkcube_mpi " + projectName + " > " + lfl + " 2>&1";
				   // The script goes in the project's directory and is rewritten on every run.
				   String runScriptStr=(new File(projectName)).getParent()+"/vtcube_runScript";
	
				   // write the mpirun command to a shell script and run it
					FileOutputStream scriptStream=new FileOutputStream(runScriptStr);
					PrintWriter scriptWriter=new PrintWriter(scriptStream);
					scriptWriter.println(migStr);
					scriptWriter.close();
					scriptStream.close();
					rt.exec("chmod 755 "+runScriptStr);
					runScriptStr="sh "+runScriptStr;
					proc = rt.exec(runScriptStr);
					// The shell creates the log through the redirection, and this loop waits for
					// that before tailing it.
					do {
						Thread.sleep(20);
					} while (!new File(lfl).exists());
					
					// A log viewer opens alongside, while showProgress below reads the same file
					// to drive the status bar.
					LogViewer.viewLog(lfl,true);
					FileInputStream inp = new FileInputStream(lfl);
					done = showProgress(inp);
					inp.close();
				}
				// The exit code is stored only after showProgress returns, and storing it also
				// ends the pipeToLog copy loop.
				_procState = proc.waitFor();
				// A run succeeds only if showProgress saw no error or abort and the exit code is
				// 0. The exit-code dialog appears only when the log looked clean, because
				// showProgress has already reported the other cases.
				if (!done || _procState != 0) {
					if (done) {
						JOptionPane.showMessageDialog(_center, "VTCUBE exited with code "
								+ _procState, "Error", JOptionPane.ERROR_MESSAGE);
					}
					return;
				}

				// After success the output SEGY is converted, the user is told, and the history
				// file is written, in that order.
				creat3Models();
				String msg = "VTCUBE has been completed.";
				JOptionPane.showMessageDialog(_center, msg, "Infor",
						JOptionPane.INFORMATION_MESSAGE);
				saveHisFile(output);
			}  catch (Exception e) {
				Debug.printStackTrace(e);
				JOptionPane.showMessageDialog(_ownerFrame, e.getMessage(), "Error",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	};
	/**
	 * Runs on its own thread for Queue. It prepares a scheduler job instead of running anything
	 * here, and it returns at once on Windows.
	 */
	private Runnable queueRunnable = new Runnable() {
		public void run() {
			if(FileNameManager.osName =="window")return;
			//check
			if (!checkOffsetSections()) {
				return;
			}

			String output = _outputField.getText();
			// As in applyRunnable, one parameter copy goes beside the output file and another into
			// the project.
			String filename = FileNameManager.getFileName(output, "_vtcube_stkcube.par");
			
			String projectName = FileNameManager.projectName;
			if(projectName==null)projectName=_inputField.getText();
			
			parFileName = FileNameManager.getFileName(projectName, "_stkcube.par");

			String tomohome = Preferences.getPrefHome();

			int coresPerNode = Integer.parseInt(_tex20_0.getText());
			
			Properties prop=new Properties();
			try {
				String migStr="";
				
				TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
			      String mpiFlag = config.getProperty("MPIFLAG");
			   if (mpiFlag == null || mpiFlag.length() == 0) {
					mpiFlag = " -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64:$LD_LIBRARY_PATH";
				} else {
					mpiFlag += " -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64:$LD_LIBRARY_PATH";
				}
				  String mpich = "/cluster/mpich/bin/mpirun ";
				   String mpi="/cluster/stkcube_mpi ";
				   String lfl = FileNameManager.getFileName(projectName, "_stkcube.log");
					File logf = new File(lfl);
					boolean delrs = true;
					if (logf.exists()) {
						delrs = logf.delete();
					}
					if (!delrs) {
						System.out.println("File " + lfl + "can not be deleted.");
					}
				   // The -np count is left as the literal token NUM_JOBS_PLACE_HOLDER and no
				   // machine file is named. The command and file names reach the scheduler dialog
				   // through the Properties object.
				   migStr = tomohome + mpich + mpiFlag+ " -np  NUM_JOBS_PLACE_HOLDER "+ tomohome + mpi + projectName + " > " + lfl + " 2>&1";
				   
				  
				   String runScriptStr=(new File(projectName)).getParent()+"/runScript_stkcube.job";
				   
				   prop.setProperty("JobType","MPI");
				   prop.setProperty("ScriptString", migStr);
				   prop.setProperty("ScriptName", runScriptStr);
				   prop.setProperty("LogFile", lfl);
				   prop.setProperty("Module","vtcube");
				   prop.setProperty("Path",FileNameManager.projectPath);
				   
				   
				   // The dialog works on the same Properties object, and JOBS and CPUs are read
				   // from it right after show returns. If either is missing, parseInt throws, the
				   // catch prints it, and no parameter file is written.
				   JobSchedulerPropertiesDialog d=JobSchedulerFactory.createJobSchedulerPropertyDialog(_ownerFrame,prop);
				   d.pack();
				   WindowUtil.show(_ownerFrame,d);
				   
				   
				   int numNodes = Integer.parseInt(prop.getProperty("JOBS"));
				   coresPerNode = Integer.parseInt(prop.getProperty("CPUs"));
				   
					// Both parameter files get the scheduler's node and core counts rather than
					// the dialog fields.
					saveParQueue(filename, numNodes,coresPerNode);
					saveParQueue(parFileName, numNodes,coresPerNode);
				   

			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	};
	/**
	 * The file name is cut at its first dot. Example: "/data/line1.stk.sgy" gives
	 * "/data/line1_vtcube.vx".
	 */
	private void creat3Models(){
		String fname=_outputField.getText();
		// The search for the cut point starts after the last separator, so dots in directory names
		// are ignored.
		int dot = fname.indexOf('.', fname.lastIndexOf(File.separatorChar) + 1);
			new sgyToxyz(fname, (dot < 0 ? fname : fname.substring(0, dot))+"_vtcube"
					+ ".vx", true, this, 8888);

	}
	/**
	 * Starts a thread that copies the process's standard output into the log file. The caller must
	 * later change _procState to stop it.
	 */
	private void pipeToLog(Process proc, String lf) {
		final Process ps = proc;
		final String lof = lf;
		// Reset before the thread starts, so a value left from an earlier run does not end the new
		// copy loop at once.
		_procState = -1;
		Runnable rnb = new Runnable() {
			public void run() {
				try {
					LineNumberReader rd = new LineNumberReader(
							new InputStreamReader(ps.getInputStream()));
					// Opening this stream creates the log file, which applyRunnable's wait loop is
					// polling for.
					PrintStream wr = new PrintStream(lof);
					String line = null;
					// The loop ends only when _procState leaves -1, not at the end of the stream.
					// Once the output ends, readLine keeps returning null and the loop keeps
					// checking.
					do {
						line = rd.readLine();
						if (line != null) {
							wr.println(line);
						}
					} while (_procState == -1);
					rd.close();
					wr.close();
				} catch (Exception e) {
					Debug.printStackTrace(e);
				}
			}
		};
		try {
			new Thread(rnb).start();
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
	}

	/**
	 * Dispatches every button and menu command by its action command string. Unknown commands are
	 * ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();

		// Progress events carry status text in their source and a progress value in their event
		// ID. creat3Models passes this dialog to sgyToxyz.
		if (cmd.equals("Progress")) {
			_statusBar.setText((String) e.getSource());
			_statusBar.setProgressValue(e.getID());

		} else if(cmd.equals("queue")){
			// Queue and Apply both require every field to pass checkFieldValue, and the first
			// failure's message is shown.
			if(!checkFieldValue()){
				JOptionPane.showMessageDialog(this,incompleteReason);
				return;
			}
			abortFlag = 0;
			_restart = 0;
			new Thread(queueRunnable).start();
		}else if (cmd.equals("apply")) {
			if(!checkFieldValue()){
				JOptionPane.showMessageDialog(this,incompleteReason);
				return;
			}
			abortFlag = 0;
			_restart = 0;
			new Thread(applyRunnable).start();
		} else if (cmd.equals("restart")) {
			// Restart skips field validation and marks the parameter file with restart 1.
			abortFlag = 0;
			_restart = 1;
			new Thread(applyRunnable).start();
		} else if (cmd.equals("abd")) {
			// Sets the flag showProgress checks at its next progress line or end of file.
			abortFlag = 1;
			// The process type becomes part of the kill script name, giving kill_stkcube_mpi.
			String tp = "stkcube";
			kill(tp);
		} else if (cmd.equals("snodes")) {
			Dialog dl = new MachineDialog(_ownerFrame, ThrustLineApp.MachineFile);
			dl.setVisible(true);
		} else if (cmd.equals("manu")) {
			help();
		} else if (cmd.equals("exit")) {
			dispose();
		} else if (cmd.equals("bw7")) {
			selectFileFor(_velocityModel, "mdl", 7);
		} else if (cmd.equals("bw1")) {
			selectFileFor(_inputField, "sgy", 1);
		} else if (cmd.equals("bw11")) {
			selectFileFor(_tex11_0, "lay", 11);
		} else if (cmd.equals("bw13")) {
			selectFileFor(_outputField, "sgy", 13);
		} else if (cmd.equals("bw21")) {
			selectFileFor(_tex21_0, "*", 21);
		} else if (cmd.equals("sas")) {
			save();
		} else if (cmd.equals("opf")) {
			_statusBar.setBackground(new Color(204, 204, 204));
			String s = chooseFile("par");
			// On success, the toggle for the loaded option is clicked, so its sr or vti command
			// rebuilds the center panel to match _opt.
			if (load(s)) {
				((JToggleButton) _west.getComponent(_opt - 1)).doClick();
			}
			pack();
			validate();
		} else if (cmd.equals("gmap")) {
			// Checked means the VTI layout and unchecked the velocity layout. The panel is swapped
			// the same way the option buttons do it.
			_opt = ((JCheckBoxMenuItem) e.getSource()).isSelected() ? 2 : 1;
			getContentPane().remove(_center);
			getContentPane().add(createCenter(), BorderLayout.CENTER);
			pack();
			validate();
		} else if (cmd.equals("dldf")) {
			String path = _tex21_0.getText();
			WorkingDirectionDialog2 d = new WorkingDirectionDialog2(_ownerFrame,
					path);
			d.pack();
			WindowUtil.show(_ownerFrame, d, 0.5f, 0.2f);
		} else if (cmd.equals("advset")) {
			advSetting();
		} else if (cmd.equals("sr")) {
			// The commands sr, br, tr and vti set _opt to 1, 2, 3 and 2 and rebuild the center
			// panel from the same fields.
			_opt = 1;
			Container c = getContentPane();
			c.remove(_center);
			c.add(createCenter(), BorderLayout.CENTER);
			pack();
		} else if (cmd.equals("br")) {
			_opt = 2;
			Container c = getContentPane();
			c.remove(_center);
			c.add(createCenter(), BorderLayout.CENTER);
			pack();
		} else if (cmd.equals("tr")) {
			_opt = 3;
			Container c = getContentPane();
			c.remove(_center);
			c.add(createCenter(), BorderLayout.CENTER);
			pack();
		} else if (cmd.equals("vti")) {
			_opt = 2;
			Container c = getContentPane();
			c.remove(_center);
			c.add(createCenter(), BorderLayout.CENTER);
			pack();
		}
	}

	/**
	 * Opens the module manual from a doc folder beside the parent of Preferences.dirName. It uses
	 * cmd start on Windows and the configured PDF reader command elsewhere, and a failed launch
	 * shows a warning.
	 */
	private void help() {
		String osname = System.getProperty("os.name").toLowerCase();
		int fp=Preferences.dirName.lastIndexOf(File.separator);
		
		// For example, dirName /opt/app/prefs gives /opt/app/doc/ThrustLine_VTCUBE.pdf.
		String file=Preferences.dirName.substring(0,fp)+File.separator+"doc/"+"ThrustLine_"+"VTCUBE.pdf";
		if(osname.indexOf("windows")>=0){
			String[] comm = {"cmd.exe", "/c", "start", "acrord32", file};
			try {
				Runtime rt=Runtime.getRuntime();
				rt.exec(comm);
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this, file + " can not be opened.",
						"Warning", JOptionPane.WARNING_MESSAGE);
			}
	
		}else{
		
		    TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
		    String[] command = config.getPDFReaderCommand(file);
		    try {  
			      Runtime rt=Runtime.getRuntime();
			      rt.exec(command);
			    } catch(Exception ex){
			    	JOptionPane.showMessageDialog(this, file + " can not be opened.",
							"Warning", JOptionPane.WARNING_MESSAGE);
			    }
		}

	}
    /**
     * Checks the required fields in a fixed order and stops at the first problem, leaving its
     * message in incompleteReason. Parse failures in the helper checks return false with the
     * helper's message.
     */
    private boolean checkFieldValue(){
    	String fieldValue;
    	fieldValue=_inputField.getText().trim();
    	if(fieldValue==null||fieldValue.length()==0){
    		incompleteReason="Please input a .sgy file!";
    		return false;
    	}
    	fieldValue=_tex12_0.getText().trim();
    	if(fieldValue==null||fieldValue.length()==0){
    		incompleteReason="The Final Datum in Elevation is not completed!";
    		return false;
    	}
    	fieldValue=_tex12_1.getText().trim();
    	if(fieldValue==null||fieldValue.length()==0){
    		incompleteReason="The Replacement Velocity is not completed!";
    		return false;
    	}
    	fieldValue=_tex4_0.getText().trim();
    	if(fieldValue==null||fieldValue.length()==0){
    		incompleteReason="The Velocity Range is not completed!";
    		return false;
    	}
    	fieldValue=_tex4_1.getText().trim();
    	if(fieldValue==null||fieldValue.length()==0){
    		incompleteReason="The Velocity Range is not completed!";
    		return false;
    	}
    	fieldValue=_tex4_2.getText().trim();
    	if(fieldValue==null||fieldValue.length()==0){
    		if(_opt==1){
    			incompleteReason="The Velocity Interval is not completed!";
    		}else{
    			incompleteReason="The VTI Eta Interval is not completed!";
    		}
    		return false;
    	}
    	// Velocity values must parse, and From must not exceed To. Equal values pass.
    	try {
			checkVelocityOptions();
		} catch (Exception e) {
			return false;
		}  	
    	fieldValue=_tex2_0.getText().trim();
    	if(fieldValue==null||fieldValue.length()==0){
    		incompleteReason="The Shot Range is not completed!";
    		return false;
    	}
    		try {
			// An end shot of 0 means none was given and skips the order check. Start 10 with end 5
			// fails, and start 10 with an empty end passes. getEndShotID reads the input file on
			// each call.
			if(getEndShotID()>0&&getEndShotID()<getStartShotID()){
				incompleteReason="Invald shot range : end < start.";
				return false;
			}
		} catch (Exception e) {
			return false;
		}
    	fieldValue=_tex2_2.getText().trim();
    	if(fieldValue==null||fieldValue.length()==0){
    		incompleteReason="The Shot Increment is not completed!";
    		return false;
    	}
    	fieldValue=_tex9_0.getText().trim();
    	if(fieldValue==null||fieldValue.length()==0){
    		incompleteReason="The Migration Aperture is not completed!";
    		return false;
    	}
    	fieldValue=_tex16_1.getText().trim();
    	if(fieldValue==null||fieldValue.length()==0){
    		incompleteReason="The Max Offset is not completed!";
    		return false;
    	}
    	fieldValue=_tex3_0.getText().trim();
    	if(fieldValue==null||fieldValue.length()==0){
    		incompleteReason="The Max Input Data Length is not completed!";
    		return false;
    	}
    	fieldValue=_tex17_0.getText().trim();
    	if(fieldValue==null||fieldValue.length()==0){
    		incompleteReason="The Stretch Limit is not completed!";
    		return false;
    	}
    	fieldValue=_tex8_0.getText().trim();
    	if(fieldValue==null||fieldValue.length()==0){
    		incompleteReason="The Receiver Spacing is not completed!";
    		return false;
    	}
    	fieldValue=_tex15_1.getText().trim();
    	if(fieldValue==null||fieldValue.length()==0){
    		incompleteReason="The Max Migration Output is not completed!";
    		return false;
    	}
    	fieldValue=_tex15_2.getText().trim();
    	if(fieldValue==null||fieldValue.length()==0){
    		incompleteReason="The DT is not completed!";
    		return false;
    	}
    	fieldValue=_outputField.getText().trim();
    	if(fieldValue==null||fieldValue.length()==0){
    		incompleteReason="The Output SEGY File is not completed!";
    		return false;
    	}
    	fieldValue=_tex21_0.getText().trim();
    	if(fieldValue==null||fieldValue.length()==0){
    		incompleteReason="The Define Working Directory is not completed!";
    		return false;
    	}
    	fieldValue=_tex20_0.getText().trim();
    	if(fieldValue==null||fieldValue.length()==0){
    		incompleteReason="The Cores per Node is not completed!";
    		return false;
    	}
    	fieldValue=_tex18_0.getText().trim();
    	if(fieldValue==null||fieldValue.length()==0){
    		incompleteReason="The Available Memory is not completed!";
    		return false;
    	}
    	fieldValue=_tex19_0.getText().trim();
    	if(fieldValue==null||fieldValue.length()==0){
    		incompleteReason="The Available Local Disk is not completed!";
    		return false;
    	}
    	// The output X range fields are edited in the advanced settings dialog, hence the message.
    	fieldValue=_tex14_0.getText().trim();
    	if(fieldValue==null||fieldValue.length()==0){
    		incompleteReason="The output range in advanced settings is not completed!";
    		return false;
    	}
    	fieldValue=_tex14_1.getText().trim();
    	if(fieldValue==null||fieldValue.length()==0){
    		incompleteReason="The output range in advanced settings is not completed!";
    		return false;
    	}
    	fieldValue=_tex14_2.getText().trim();
    	if(fieldValue==null||fieldValue.length()==0){
    		incompleteReason="The output range in advanced settings is not completed!";
    		return false;
    	}
    	return true;
    }
	/**
	 * Never throws. Text that is not an integer gives shot 1.
	 */
	public int getStartShotID() {
		this.incompleteReason = "Start Shot must be a positive number.";
		String text = this._tex2_0.getText();
		int eshot = 1;
		try {
			eshot = Integer.parseInt(text);
		} catch (NumberFormatException e) {
			eshot = 1;
		}

		return eshot;
	}

	/**
	 * Returns 0 for an empty field, rejects non-integers and negatives, and clamps the result to
	 * the shot count stored in the input file.
	 */
	public int getEndShotID() throws Exception {
		this.incompleteReason = "End Shot must be an integer.";
		String text = this._tex2_1.getText();
		if (text == null || text.trim().length() == 0)
			return 0;
		int eshot = 0;
		try {
			eshot = Integer.parseInt(text);
		} catch (NumberFormatException e) {
			throw new Exception(this.incompleteReason);
		}
		if (eshot < 0) {
			this.incompleteReason = "End shot must be larger and equal 0";
			throw new Exception(this.incompleteReason);
		}
		if (this._inputField.getText().trim() != null) {
			try {
				// clamp to the shot count stored in the SEGY header
				RandomAccessFile raf = new RandomAccessFile(
						this._inputField.getText().trim(), "r");
				// RandomAccessFile reads a big-endian int at byte 3260. End 9999 with a stored
				// count of 250 returns 250, and a count of 0 or less leaves the end unchanged.
				raf.seek(3260L);
				int nshot = raf.readInt();
				raf.close();
				if (nshot > 0) {
					if (eshot > nshot)
						eshot = nshot;
				}
			} catch (Exception e) {
				// An unreadable input file fails the check even when an end shot was typed.
				this.incompleteReason = "Cannot read the file:"
						+ this._inputField.getText().trim();
				throw e;
			}
		}
		return eshot;
	}
	/**
	 * Parses all three velocity fields, throwing with the failing field's message, then throws if
	 * From is greater than To.
	 */
	public void checkVelocityOptions() throws Exception{
		float startValue = getStartVelocity();
		float endValue = getEndVelocity();
		getVelInterval();
		this.incompleteReason = "Velocity From must be smaller than Velocity To";
		if(startValue>endValue){
			throw new Exception(this.incompleteReason);
		}

	}
	/**
	 * The message is set before parsing, so a NumberFormatException leaves it describing this
	 * field.
	 */
	public float getStartVelocity() {
		this.incompleteReason = "Start velocity must be a number.";
		String text = this._tex4_0.getText();

		return Float.parseFloat(text);
	}
	public float getEndVelocity() {
		this.incompleteReason = "End velocity must be a number.";
		String text = this._tex4_1.getText();

		return Float.parseFloat(text);
	}
	public float getVelInterval() {
		this.incompleteReason = "Velocity interval must be a number.";
		String text = this._tex4_2.getText();

		return Float.parseFloat(text);
	}

	/**
	 * Shows a modal dialog holding the instance's own fold normalization, Y limit and output X
	 * range fields, so edits take effect directly, with no copy or cancel step. Reopening moves
	 * the same components into a new dialog.
	 */
	private void advSetting() {
		JDialog dlg = new JDialog(this, "Advanced Settings", true);
		Container c = dlg.getContentPane();
		c.setLayout(new GridLayout(4, 1));
		JPanel pn2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pn2.add(_r1);
		c.add(pn2);
		JPanel pn1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel label = new JLabel(
				" Crooked Line Y-Limit (Multiples of Receiver Spacing):   ");
		pn1.add(label);
		pn1.add(_tex_ylimit);
		c.add(pn1);

		pn2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pn2.add(new JLabel("Output Range:    MinX"));
		pn2.add(_tex14_0);
		pn2.add(new JLabel("   MaxX"));
		pn2.add(_tex14_1);
		pn2.add(new JLabel("   DX"));
		pn2.add(_tex14_2);
		c.add(pn2);

		JPanel pn3 = new JPanel();
		JButton bt = new JButton("Ok");
		bt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dlg.dispose();
			}
		});
		pn3.add(bt);
		c.add(pn3);

		dlg.pack();
		WindowUtil.show(this, dlg);
	}

	/**
	 * Tails the log, shows progress on the status bar, and returns true unless a VTCUBE ERROR line
	 * was seen or the user aborted. The three run buttons are disabled meanwhile.
	 */
	private boolean showProgress(InputStream inp) {
		if (inp == null) {
			return false;
		}
		boolean set = true;
		boolean done = true;
		String line = null;
		String lastLine = null;
		String[] st = null;

	    _southBut[0].setEnabled(false);
		_southBut[1].setEnabled(false);
		_southBut[2].setEnabled(false);
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(inp));
			// This blocks while tailing the log. End of file only means the solver has not written
			// more yet, so the loop sleeps and reads again instead of stopping, unless aborted.
			while (set) {

				line = br.readLine();
				// At end of file the loop waits 50 ms and retries. Only an abort leaves the loop
				// at this point.
				if (line == null) {
					if (abortFlag == 1) {
						break;
					}
					Thread.sleep(50);
					continue;
				}

				line = line.trim();
				if (line.length() == 0 || line.equals("EOD")) {
					continue;
				}
				// Only the last error line is kept, and it is shown at the end.
				if (line.indexOf("VTCUBE ERROR") >= 0) {
					lastLine = line;
				}
				if (!line.startsWith("Progress")) {
					continue;
				}

				// Progress:<id>:<value>:...
				st = line.split(":");

				// Progress:0:45:x sets the bar to 45, Progress:1:45:x is skipped because its id is
				// 1, and Progress:0:-1:x ends the loop.
				if (st.length < 4) {
					continue;
				}
				int v0 = Integer.parseInt(st[1]);

				if (v0 != 0) {
					continue;
				}
				int v = Integer.parseInt(st[2]);

				// -1 marks normal completion, which ends the loop and clears the bar. -2 marks an
				// error and ends the loop without clearing the bar.
				if (v == -1) {
					set = false;
					_statusBar.setText(" ");
					_statusBar.setProgressValue(0);
					continue;
				} else if (v == -2) {
					_statusBar.setText("Error ");
					break;
				} else if(abortFlag == 0){
					_statusBar.setText("Processing VTCUBE ...");
					pack();
				}
				else if(abortFlag == 1){
					 // A progress line that arrives after Abort shows Abort, records its value,
					 // and ends the loop.
					 _statusBar.setText("Abort");
					 set = false;
				}
				
				_statusBar.setProgressValue(v);
			}

			br.close();
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
		
		
		// A failed or aborted run shows its message and returns false. Otherwise listeners receive
		// VTCUBE_sgy.
		if (lastLine != null || abortFlag == 1) {
			String msg = abortFlag == 1 ? "Aborted by User" : lastLine;
			JOptionPane.showMessageDialog(
					_statusBar,
					msg);
			_statusBar.setProgressValue(0);
			done = false;
		} else {
			if (_changeSupport != null) {
				_changeSupport.firePropertyChange("VTCUBE_sgy", null, new Boolean(true));
			}
		}

		// The buttons are re-enabled on every path after the loop, including after exceptions
		// caught above.
		_southBut[0].setEnabled(true);
		_southBut[1].setEnabled(true);
		_southBut[2].setEnabled(true);
		return done;
	}

	/**
	 * Called by the Abort command with stkcube.
	 */
	private void kill(String tp) {

		 // Setting 1 stops the pipeToLog copy loop. On Windows, nothing more is done here.
		 _procState = 1;

		 // On other systems, a kill script named after the process type runs with the machine file
		 // path as its argument, without waiting, and the run buttons and status are reset at
		 // once.
		 if(FileNameManager.osName != "window"){
			String tomohome = Preferences.getPrefHome();
			String cmd = tomohome + "/cluster/kill_" + tp + "_mpi "
					+ System.getProperty("user.home")
					+ "/.torvatec/thrustline/machines.txt";
			try {
				Runtime.getRuntime().exec(cmd);
				
				_southBut[0].setEnabled(true);
				_southBut[1].setEnabled(true);
				_southBut[2].setEnabled(true);
				_statusBar.setText(" ");
			} catch (Exception e) {
					Debug.printStackTrace(e);
			}
		 }
	}

	/**
	 * Reads only the first line of a model file as nx nz dx [dz] x0 z0 plus one more integer, and
	 * sets the output X range from it. Seven tokens mean dz is present; otherwise six are
	 * expected.
	 */
	private boolean setModelParameters(String rmsFileName) {
		if (rmsFileName == null || rmsFileName.trim().length() == 0)
			return false;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(
					rmsFileName));
			String line = reader.readLine();
			// An empty file makes the tokenizer throw, and a short line runs out of tokens. Both
			// cases return false.
			StringTokenizer tokenizer = new StringTokenizer(line);
			reader.close();

			int m = tokenizer.countTokens();

			int nx = Integer.parseInt(tokenizer.nextToken());
			Integer.parseInt(tokenizer.nextToken()); // nz
			float dx = Float.parseFloat(tokenizer.nextToken());
			float dz = dx;
			if (m == 7)
				dz = Float.parseFloat(tokenizer.nextToken());

			float x0 = Float.parseFloat(tokenizer.nextToken());
			Float.parseFloat(tokenizer.nextToken()); // z0
			Integer.parseInt(tokenizer.nextToken());

			// The last X is x0 + dx*(nx-1): nx 101, dx 25 and x0 1000 give a range of 1000 to 3500
			// in steps of 25.
			float x1 = x0 + dx * (nx - 1);

			this._tex14_0.setText(Float.toString(x0));
			this._tex14_1.setText(Float.toString(x1));
			this._tex14_2.setText(Float.toString(dx));
			return true;
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
		return false;
	}

	/**
	 * Fills many fields from fixed byte offsets in the SEGY binary header, and RandomAccessFile
	 * reads them as big-endian values. An exception at any read returns false and leaves the
	 * fields set before it changed.
	 */
	private boolean setPrepSegyParameters(String segyFileName) {
		// A null name means the path in the input field is used.
		if (segyFileName == null)
			segyFileName = this._inputField.getText();

		if (segyFileName == null || segyFileName.trim().length() == 0)
			return false;

		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(segyFileName, "r");

			// Unit code 1, 2 or 3 picks m, ft or km. Feet also reset the velocity range to larger
			// defaults.
			raf.seek(3254);
			int iunit = raf.readShort();
			String unitString = null;
			if (iunit == 1) {
				unitString = "(m)";
			} else if (iunit == 2) {
				unitString = "(ft)";
				this._tex4_0.setText(String.valueOf(8200.0));
				this._tex4_1.setText(String.valueOf(19680.0));
				this._tex4_2.setText(String.valueOf(164.0));
			} else if (iunit == 3) {
				unitString = "(km)";

			} else {
				unitString = "";
			}

			int ns = 0;
			raf.seek(3260);
			ns = raf.readInt();

			int j = 3276;

			// Two ints from byte 3276 are divided by 10. The larger absolute value becomes the max
			// offset, and the minimum is forced to 0.
			raf.seek(j);
			float minOffset = Math.abs(raf.readInt() / 10.0f);
			float maxOffset = Math.abs(raf.readInt() / 10.0f);
			maxOffset = Math.max(minOffset, maxOffset);
			minOffset = 0.0f;

			float ff1 = raf.readInt() / 10.0f;
			float ff2 = raf.readInt() / 10.0f;
			float ff3 = raf.readInt() / 10.0f;
			float ff4 = raf.readInt() / 10.0f;

			// Of the next four ints, only the first and fourth are kept, truncated, in _tex6_0 and
			// _tex6_1.
			this._tex6_0.setText("" + (int) ff1);
			this._tex6_1.setText("" + (int) ff4);

			// The receiver spacing is the int at 3272 divided by 10.
			raf.seek(3272);
			float traceSpacing = raf.readInt() / 10.0f;

			// The sample count nz at 3220 and the step dz at 3216, divided by 1000, give the data
			// length. A stored step of 4000 with 1001 samples gives 4.0 and 4000.0.
			raf.seek(3220);
			int nz = raf.readUnsignedShort();

			raf.seek(3216);
			float dz = raf.readShort() / 1000.0f;

			float intmax = dz * (nz - 1);
			float outtmax = intmax;

			// The int at 3260 becomes the end shot, and 0 leaves the field empty.
			if (ns == 0)
				this._tex2_1.setText("");
			else
				this._tex2_1.setText("" + ns);

			raf.seek(3360);
			float dm = raf.readInt() / 10.0f;

			// The datum, the int at 3360 divided by 10, is filled only when the field is blank, so
			// typed or loaded datums are kept.
			if (this._tex12_0.getText().trim().equals(""))
				this._tex12_0.setText("" + dm);

			raf.seek(3692);

			// The replacement velocity is a short at 3692, and 0 blanks the field.
			short rv = raf.readShort();
			if (rv == 0)
				this._tex12_1.setText("");
			else
				this._tex12_1.setText(Integer.toString(rv));

			float doff = 200;
			if (iunit == 2) {
				doff = 656;
			}

			this._tex16_1.setText("" + maxOffset);
			// Sections = (int)(maxOffset / doff + 1.5), where doff is 200, or 656 for feet. A max
			// offset of 2400 gives (int)13.5 = 13.
			this._tex16_2.setText("" + (int) (maxOffset / doff + 1.5));

			// Max output time and DT copy the data length and step read above.
			this._tex8_0.setText("" + traceSpacing);
			this._tex3_0.setText("" + intmax);

			this._tex15_1.setText("" + outtmax);
			this._tex15_2.setText("" + dz);

			raf.close();
			return true;
		} catch (Exception e) {
			Debug.printStackTrace(e);
			try {
				if (raf != null) {
					raf.close();
				}
			} catch (Exception ex) {
				Debug.printStackTrace(ex);
			}
		}
		return false;
	}

	/**
	 * With an open project, fills the input, output and RMS model names from the project's latest
	 * files. Each name is set only when one is found.
	 */
	private void setFileName1() {
		if (FileNameManager.projectName == null)
			return;

		String inSegyName = FileNameManager.getLastProcessBaseFileName("_prep.",
				".sgy");

		if (inSegyName != null)
			this._inputField.setText(inSegyName);

		String outSegyName = FileNameManager.getNewProcessBaseFileName("_stkcube.",
				".sgy");

		if (outSegyName != null)
			this._outputField.setText(outSegyName);

		String tomoModelName = getRmsFileName();
		if (tomoModelName != null) {
			this._velocityModel.setText(tomoModelName);
		}
	}


	/**
	 * Used only when no parameter file was loaded. It fills the layer file name and, from
	 * psdmParms for this module, the cluster working directory.
	 */
	private void setFileName2() {
		if (FileNameManager.projectName == null)
			return;

		String layerFileName = FileNameManager.getLastFileName(".lay");
		if (layerFileName != null)
			this._tex11_0.setText(layerFileName);

		psdmParms parms = new psdmParms("vtcube_stackcube");
		this._tex21_0.setText(parms.workingDirectory);
	}

	/**
	 * Picks the most recently modified of the three RMS model kinds. When none of them exists, it
	 * falls back to the plain _rmsvel model.
	 */
	private String getRmsFileName() {
		String nameXT = FileNameManager.getLastProcessBaseFileName("_rmsvel_XT.",
				".mdl");
		String nameVX = FileNameManager.getLastProcessBaseFileName("_rmsvel_VX.",
				".mdl");
		String nameVT = FileNameManager.getLastProcessBaseFileName("_rmsvel_VT.",
				".mdl");

		if (nameXT == null && nameVX == null && nameVT == null) {
			return FileNameManager.getLastProcessBaseFileName("_rmsvel.",
					".mdl");
		}

		File file;
		long time;

		// lastModified gives 0 for a file that does not exist, so such a file loses to any
		// existing one.
		long xt = 0;
		long vx = 0;
		long vt = 0;
		if (nameXT != null) {
			file = new File(nameXT);
			xt = file.lastModified();
		}
		if (nameVX != null) {
			file = new File(nameVX);
			vx = file.lastModified();
		}
		if (nameVT != null) {
			file = new File(nameVT);
			vt = file.lastModified();
		}

		// pick the most recently modified RMS velocity model
		String name = nameXT;
		// The comparisons are strict, so on equal times XT wins over VX, and VX over VT. Times 5,
		// 7, 7 pick VX.
		time = xt;
		if (vx > time) {
			name = nameVX;
			time = vx;
		}
		if (vt > time) {
			name = nameVT;
			time = vt;
		}

		return name;
	}

	/**
	 * Refuses an empty input path before opening the geometry display.
	 */
	private void geometryMap() {
		String inSegyFileName = this._inputField.getText();
		if(inSegyFileName == null || inSegyFileName.trim().length() == 0){
			
			String msg="Error: SEGY file is not valid.";
			JOptionPane.showMessageDialog(this, msg, 
					"Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		new DisplayGeometry2D(this, inSegyFileName, null);
	}
		
	


	/**
	 * Writes an XML history of a completed run next to the output file. Errors are only logged,
	 * after the completion message has already been shown.
	 */
	private void saveHisFile(String output){
		try {
			// The extension after the last dot is replaced, so /data/out.sgy gives /data/out.hst.
			// With no dot, or a dot only at position 0, .hst is appended.
			int p=output.lastIndexOf('.');
			String xmlFile=null;
			if(p>0){
				xmlFile=output.substring(0,p)+".hst";
			}else{
				xmlFile=output+".hst";
			}
			File f=new File(xmlFile);
			// Any earlier history for this output is deleted before writing.
			if(f.exists()){
				f.delete();
			}
			
			String value;
			String input=_inputField.getText();
			Document xdoc=XmlUtility.createXMLDocument();
			Element rootEle=xdoc.createElement("ThrustLineHistory");
			xdoc.appendChild(rootEle);
			
			value=FileNameManager.projectName;
			if(value==null)value="null";
			Element fieldEle=xdoc.createElement("project");
			XmlUtility.appendTextNode(fieldEle,"Name",value, xdoc);
			rootEle.appendChild(fieldEle);
			
			fieldEle=xdoc.createElement("module");
			XmlUtility.appendTextNode(fieldEle,"Name","VTCUBE_STACK", xdoc);
			rootEle.appendChild(fieldEle);
			
			// The parent entry holds the history file name derived from the input, tying this run
			// to the record of its input.
			value=FileNameManager.getFileName(input, ".hst");
			fieldEle=xdoc.createElement("parent");
			XmlUtility.appendTextNode(fieldEle,"Name",value, xdoc);
			//set parent
			rootEle.appendChild(fieldEle);
			
			fieldEle=xdoc.createElement("input");
			value=input;
			XmlUtility.appendTextNode(fieldEle,"Name", value, xdoc);
			rootEle.appendChild(fieldEle);
			
			// Model and Parameters nest under input, while project, module, parent, input and
			// output hang from the root.
			Element subfieldEle=xdoc.createElement("Model");
			XmlUtility.appendTextNode(subfieldEle,"Name",_velocityModel.getText(), xdoc);
			fieldEle.appendChild(subfieldEle);
			 
			subfieldEle=xdoc.createElement("Parameters");
			
			if (_tex2_1.getText() == null || _tex2_1.getText().equals("")) {
				value=_tex2_0.getText() + " " + "0" + " "
						+ _tex2_2.getText();
			} else {
				value=_tex2_0.getText() + " " + _tex2_1.getText() + " "
						+ _tex2_2.getText();
			}
			XmlUtility.appendTextNode(subfieldEle,"Shot_Range_Min_Max_Inc",value, xdoc);
			
			XmlUtility.appendTextNode(subfieldEle,"Max_Input_Data_Length_ms",_tex3_0.getText(), xdoc);
			XmlUtility.appendTextNode(subfieldEle,"Velocity_Range_Min_Max_Inc",
					_tex4_0.getText() + "  " + _tex4_1.getText() + " "
				    + _tex4_2.getText(), xdoc);
			XmlUtility.appendTextNode(subfieldEle,"VTI_Eta_Range_Min_Max_Inc", 
					_tex5_0.getText() + "  " + _tex5_1.getText() + "  "
					+ _tex5_2.getText(), xdoc);

			// The bin size is derived as in savePar, but the two values are joined by one space
			// instead of two.
			float dx = Float.parseFloat(_tex8_0.getText());
			value=""
			+ (dx * 0.5)
			+ " "
			+ ((dx * 0.5) * Integer.parseInt(_tex_ylimit.getText()));
			XmlUtility.appendTextNode(subfieldEle,"Bin_Size",value, xdoc);
			XmlUtility.appendTextNode(subfieldEle,"Max_Offset",_tex16_1.getText(), xdoc);

			if (_r1.isSelected()) {
				value="1";
			} else {
				value="0";
			}
			XmlUtility.appendTextNode(subfieldEle,"Fold_Normalization_1_TRUE_0_FALSE",value, xdoc);
			
			if(_tex12_1.getText() == null || _tex12_1.getText().trim().equals("")){
				value=_tex12_0.getText() + " " + "0";
			}else{
				value=_tex12_0.getText() + " " + _tex12_1.getText();
			}
			XmlUtility.appendTextNode(subfieldEle,"Datum_and_Replacement_Velocity",value, xdoc);
			
			XmlUtility.appendTextNode(subfieldEle,"Output_X_Range_Min_Max_Inc",
					_tex14_0.getText() + " " + _tex14_1.getText() + " "
					+ _tex14_2.getText(), xdoc);

			XmlUtility.appendTextNode(subfieldEle,"Output_Y_Range_Min_Max_Inc",
					"0.0" + "  " + "0.0" + "  "
					+ _tex14_2.getText(), xdoc);
			XmlUtility.appendTextNode(subfieldEle,"Output_Time_Min_Max_Inc", 
					_tex15_0.getText() + " " + _tex15_1.getText() + " "
					+ _tex15_2.getText(), xdoc);
			XmlUtility.appendTextNode(subfieldEle,"Stretch_Limit", _tex17_0.getText(), xdoc);
			fieldEle.appendChild(subfieldEle);
			
			fieldEle=xdoc.createElement("output");
			value=output;
			XmlUtility.appendTextNode(fieldEle,"Name",value, xdoc);
			rootEle.appendChild(fieldEle);
			XmlUtility.saveXMLDocument(xdoc, xmlFile);	
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
	}
}
