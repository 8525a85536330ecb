/*
 * Collects settings for a stack-cube run in a Swing dialog and writes them to a header-and-value
 * parameter file. It then either launches stkcube_mpi, directly on Windows or through a generated
 * mpirun shell script elsewhere, or hands a job script to a job-scheduler dialog. The constructor
 * fills the fields from the project's last parameter file through load, or else from the input
 * SEGY header and the last tomography model. load, savePar, saveParQueue and saveHisFile share the
 * same text fields, and load must read lines in the order savePar writes them. A worker thread
 * follows the log for progress lines, sharing _procState and _runProc with the log-copy thread and
 * Abort.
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
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The dialog is its own listener for menu items, buttons and file browsing, and actionPerformed
 * dispatches on action command strings. The text fields are created once in creatwidget and reused
 * each time the center panel is rebuilt, so their values survive a switch between velocity and VTI
 * scans.
 */
public class Kchoff4 extends JDialog implements ActionListener {
	/**
	 * Set to 1 by Abort and reset to 0 by Apply, Queue and Restart. While it is 1, showProgress
	 * blanks the status text instead of showing the running message, but it still moves the
	 * progress bar.
	 */
	private int abortFlag=0;
	/**
	 * Message that actionPerformed shows when checkFieldValue returns false. The shot and velocity
	 * getters overwrite it before they parse, so when a parse throws, the text left here names the
	 * field that failed.
	 */
	private String incompleteReason=null;

	StatusBar _statusBar=null;
	JTextField _inputField=null;
	JTextField  _tex2_0 =null;
	JTextField  _tex2_1 =null;
	JTextField  _tex2_2 =null;
	JTextField  _tex3_0=null;
	JTextField _tex4_0=null;
	JTextField _tex4_1=null;
	JTextField _tex4_2=null;
	JTextField _tex5_0=null;
	JTextField _tex5_1=null;
	JTextField _tex5_2=null;
	JTextField  _tex6_0=null; JTextField  _tex6_1=null;
	JTextField _tex7_0=null;
	JTextField  _tex8_0=null;
	JTextField _tex9_0 =null;
	JTextField _tex11_0=null; JTextField  _tex12_0=null;JTextField  _tex12_1=null;
	JTextField _tex13_0=null; JTextField  _tex14_0=null;JTextField  _tex14_1=null;JTextField  _tex14_2=null; 
	JTextField _tex15_0=null; JTextField  _tex15_1=null; JTextField  _tex15_2=null; 
	JTextField _tex16_0=null; JTextField  _tex16_1=null; JTextField  _tex16_2=null;
	JTextField  _tex17_0=null; 
	JTextField  _tex18_0=null;JTextField  _tex19_0=null;JTextField _tex20_0=null;
	JTextField _tex21_0=null;
	JTextField _tex22_0=null;
	JCheckBox _r1=null;
	JTextField _tex_ylimit=null;
	JComponent _center=null;
	/**
	 * Restart flag, written as the first value of the parameter file. Apply and Queue set it to 0
	 * and Restart sets it to 1 before the worker thread starts; load also restores it from a file.
	 */
	int _restart=0;
	/**
	 * Scan option: 1 for velocity, 2 for VTI eta. createCenter shows the velocity rows for 1 and
	 * the eta rows for any other value, and createMenuBar ticks VTI Scan only for 2, so it must be
	 * set before either of them runs.
	 */
	private int _opt=1;
	/**
	 * Path of the parameter file in the project directory, assigned by applyRunnable and
	 * queueRunnable on their worker threads before they write it.
	 */
	String parFileName=null;
	
	/**
	 * Reads back a file in the layout savePar writes. Each value line is preceded by one header
	 * line that is skipped, and the first four lines are skipped before the restart value. Fields
	 * are set as their lines are read, so a short or malformed file leaves the earlier fields
	 * changed. In that case the exception (a null line reaching trim, or fewer than three tokens
	 * in a range) is printed and false is returned. A null name or a missing or non-regular file
	 * returns false without touching anything.
	 */
	private boolean load(String s) {
		if (s == null)
			return false;
		LineNumberReader r = null;
		try {
			File f = new File(s);
			if (!f.exists() || !f.isFile())
				return false;
			String[] lt = null;
			r = new LineNumberReader(new FileReader(f));
			String st = r.readLine();
			st = r.readLine();
			st = r.readLine();
			st = r.readLine();

			st = r.readLine();
			_restart = Integer.parseInt(st.trim());
			st = r.readLine();
			
			st = r.readLine();
			// _opt may change here, but load does not rebuild the center panel itself. The
			// constructor builds the panel afterwards, and the Load Parameters action rebuilds it
			// when the value differs.
			_opt = Integer.parseInt(st);
			st = r.readLine();
			
			st = r.readLine(); //inputfilename
			_inputField.setText(st);
			
			st = r.readLine();
			st = r.readLine();
			// Range lines are trimmed and split on runs of whitespace, so both the single and
			// double spaces that savePar mixes parse alike. Only the first three tokens are used.
			lt = st.trim().split("\\s+");
			_tex2_0.setText(lt[0]);
			_tex2_1.setText(lt[1]);
			_tex2_2.setText(lt[2]);

			st = r.readLine();
			st = r.readLine();
			_tex3_0.setText(st);

			st = r.readLine();
			st = r.readLine();
			lt = st.trim().split("\\s+");
			_tex4_0.setText(lt[0]);
			_tex4_1.setText(lt[1]);
			_tex4_2.setText(lt[2]);

			st = r.readLine();
			st = r.readLine();
			_tex7_0.setText(st);

			st = r.readLine();
			st = r.readLine();
			lt = st.trim().split("\\s+");
			_tex5_0.setText(lt[0]);
			_tex5_1.setText(lt[1]);
			_tex5_2.setText(lt[2]);

			st = r.readLine();
			st = r.readLine();
			lt=st.trim().split("\\s+");
			// The Bin Size line holds half the receiver spacing and that half times the Y-limit.
			// Inverting it, "10.0  800.0" gives a receiver spacing of 20.0 and a Y-limit of
			// round(800/10) = 80.
			float dx= Float.parseFloat(lt[0]);
			float dy= Float.parseFloat(lt[1]);
			_tex8_0.setText(""+dx*2);
			_tex_ylimit.setText(""+Math.round(dy/dx));

			st = r.readLine();
			st = r.readLine();
			_tex16_1.setText(st);
			
			st = r.readLine();
			st = r.readLine();
			// Any integer other than 1 clears fold normalization.
			int dms = Integer.parseInt(st.trim());
			if (dms == 1)
				_r1.setSelected(true);
			else
				_r1.setSelected(false);

			st = r.readLine();
			st = r.readLine();
			lt = st.trim().split("\\s+");
			_tex12_0.setText(lt[0]);
			_tex12_1.setText(lt[1]);

			st = r.readLine(); 
			// savePar always writes an empty line here, so reading a file it wrote clears the
			// layer field.
			st = r.readLine(); //layer file
			_tex11_0.setText(st);

			st = r.readLine();
			st = r.readLine();
			_tex13_0.setText(st); // output file

			st = r.readLine();
			st = r.readLine();
			lt = st.trim().split("\\s+");
			_tex14_0.setText(lt[0]);
			_tex14_1.setText(lt[1]);
			_tex14_2.setText(lt[2]);

			// The Y-range header and value are skipped, because savePar derives that line from DX.
			// The next two lines are the time header and its value.
			st = r.readLine();
			st = r.readLine();
			st = r.readLine();
			st = r.readLine();
			lt = st.trim().split("\\s+");
			_tex15_0.setText(lt[0]);
			_tex15_1.setText(lt[1]);
			_tex15_2.setText(lt[2]);
			
			st = r.readLine();
			st = r.readLine();
			_tex17_0.setText(st);
			
			st = r.readLine();
			st = r.readLine();
			_tex18_0.setText(st);
			
			st = r.readLine();
			st = r.readLine();
			_tex19_0.setText(st);
			
			st = r.readLine();
			st = r.readLine();
			_tex20_0.setText(st);
			
			// Skips the processor-count header and value, because savePar recomputes that count
			// from the machines file. It then reads the local disk directory after its header.
			st = r.readLine();
			st = r.readLine();
			st = r.readLine();
			st = r.readLine();
			_tex21_0.setText(st);
			
			return true;
		} catch (Exception e) {
			Debug.printStackTrace(e);
		} finally {
			if (r != null)
				try {
					r.close();
				} catch (Exception ce) {
				}
		}
		return false;
	}

	/**
	 * Writes the parameter file that stkcube_mpi reads and that load reads back. Every header is
	 * followed by exactly one value line, in this order. A file without write permission only gets
	 * a notice; the open is still attempted, and its failure ends in the catch. Returns whether
	 * the file was written.
	 */
	private boolean savePar(String oldParmFile) {
		if (oldParmFile == null)
			return false;
		PrintWriter wr = null;
		try {
			File f = new File(oldParmFile);
			if (f.exists())
				if (!f.canWrite())
					JOptionPane.showMessageDialog(this, "File " + oldParmFile
							+ " does not have write permission.", "Info",
							JOptionPane.INFORMATION_MESSAGE);
			wr = new PrintWriter(new FileOutputStream(oldParmFile));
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
			// An empty maximum shot is written as 0, so the line always has the three tokens load
			// splits. getEndShotID likewise returns 0 for an empty field.
			if (_tex2_1.getText()==null || _tex2_1.getText().equals("")){
				wr.println(_tex2_0.getText()+" "+0+" "+_tex2_2.getText());}
			else{
				wr.println(_tex2_0.getText() + " " + _tex2_1.getText() + " " + _tex2_2.getText());}
			wr.println("#Max Input Data Length (ms) [I1]");
			wr.println(_tex3_0.getText());

			wr.println("#Velocity Range (Min, Max, Inc) [F3]");
			wr.println(_tex4_0.getText() + "  " + _tex4_1.getText() + " "
					+ _tex4_2.getText());

			wr.println("#RMS Velocity File [B,mdl]");
			wr.println(_tex7_0.getText());

			wr.println("#VTI Eta Range (Min, Max, Inc) [F3]");
			wr.println(_tex5_0.getText() + "  " + _tex5_1.getText() + "  "
					+ _tex5_2.getText());

			wr.println("#Bin Size [F2]");
			// The receiver spacing is halved for the bin size, and the second value is that half
			// times the Y-limit. With spacing 20.0 and Y-limit 80 the line is "10.0  800.0". A
			// non-number in either field throws into the catch, and the file keeps only the lines
			// written so far.
			float dx=Float.parseFloat(_tex8_0.getText());
			wr.println(""+dx*0.5+"  "+dx*0.5*Integer.parseInt(_tex_ylimit.getText()));

			wr.println("#Max Offset [F1]");
			wr.println(_tex16_1.getText());

			wr.println("#Fold Normalization (1=TRUE, 0=FALSE) [C]");
			wr.println(_r1.isSelected() ? 1 : 0);

			wr.println("#Datum and Replacement Velocity [F2]");
			// An empty datum shows an error and returns false. The finally block still closes the
			// writer, so the file keeps only the lines before this one. An empty replacement
			// velocity is written as 0.
			if(_tex12_0.getText()==null || _tex12_0.getText().trim().equals(""))
			{
				JOptionPane.showMessageDialog(this, "Datum and Replacement Velocity incorrect","Error",JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else
			{
				if (_tex12_1.getText()==null ||_tex12_1.getText().trim().equals("")){
					wr.println(_tex12_0.getText()+" "+0);}
				else{
				wr.println(_tex12_0.getText()+" "+_tex12_1.getText());    }
			}
			// No topography file is written; its value line is always empty.
			wr.println("#Topography File [B,lay]");
			wr.println("");

			wr.println("#Output SEGY File [B,sgy]");
			wr.println(_tex13_0.getText());

			wr.println("#Output X-Range (Min, Max, Inc) [F3]");
			wr.println(_tex14_0.getText() + "  " + _tex14_1.getText() + "  "
					+ _tex14_2.getText());

			wr.println("#Output Y-Range (Min, Max, Inc) [F3]");
			// The Y range is fixed at 0.0 to 0.0 and reuses the output DX as its increment; load
			// skips this line.
			wr.println("0.0" + "  " + "0.0" + "  " + _tex14_2.getText());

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
			// The processor count is the cores-per-node value times the number of lines in the
			// machines file under the user's home, so 2 cores and four lines give 8. Every line
			// counts, blank ones included. A missing machines file throws, and false is returned
			// after the earlier lines have been written.
			String machines = System.getProperty("user.home") + "/.torvatec/thrustline/machines.txt";
			FileReader fr = new FileReader(machines);
			BufferedReader br = new BufferedReader(fr);
			int count = 0;
			while (br.readLine() != null)
				count++;
			br.close();
			fr.close();

			wr.println(Integer.parseInt(_tex20_0.getText()) * count);

			wr.println("#Local Disk Directory [B]");
			wr.println(_tex21_0.getText());

			wr.println("&VTCUBE");
			return true;
		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			if (wr != null)
				wr.close();
		}
		return false;
	}
	
	/**
	 * Writes the same layout as savePar for a queued job. The cores per node and the processor
	 * count come from the job-scheduler dialog instead of the Cores per Node field and the
	 * machines file; 3 nodes with 4 cores each give 4 and 12. Nothing is reported to the caller:
	 * errors are only printed. An empty datum shows a message, closes the file as written so far
	 * and returns.
	 */
	private void saveParQueue(String oldParmFile, int numberOfNodes, int coresPerNode) {
		if (oldParmFile == null)
			return;
		try {
			File f = new File(oldParmFile);
			if (f.exists())
				if (!f.canWrite())
					JOptionPane.showMessageDialog(this, "File " + oldParmFile
							+ " does not have write permission.", "Info",
							JOptionPane.INFORMATION_MESSAGE);
			PrintWriter wr = new PrintWriter(new FileOutputStream(oldParmFile));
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
			if (_tex2_1.getText()==null || _tex2_1.getText().equals("")){
				wr.println(_tex2_0.getText()+" "+0+" "+_tex2_2.getText());}
			else{
				wr.println(_tex2_0.getText() + " " + _tex2_1.getText() + " " + _tex2_2.getText());}
			wr.println("#Max Input Data Length (ms) [I1]");
			wr.println(_tex3_0.getText());

			wr.println("#Velocity Range (Min, Max, Inc) [F3]");
			wr.println(_tex4_0.getText() + "  " + _tex4_1.getText() + " "
					+ _tex4_2.getText());

			wr.println("#RMS Velocity File [B,mdl]");
			wr.println(_tex7_0.getText());

			wr.println("#VTI Eta Range (Min, Max, Inc) [F3]");
			wr.println(_tex5_0.getText() + "  " + _tex5_1.getText() + "  "
					+ _tex5_2.getText());

			wr.println("#Bin Size [F2]");
			float dx=Float.parseFloat(_tex8_0.getText());
			wr.println(""+dx*0.5+"  "+dx*0.5*Integer.parseInt(_tex_ylimit.getText()));

			wr.println("#Max Offset [F1]");
			wr.println(_tex16_1.getText());

			wr.println("#Fold Normalization (1=TRUE, 0=FALSE) [C]");
			wr.println(_r1.isSelected() ? 1 : 0);

			wr.println("#Datum and Replacement Velocity [F2]");
			if(_tex12_0.getText()==null || _tex12_0.getText().trim().equals(""))
			{
				JOptionPane.showMessageDialog(this, "Datum and Replacement Velocity incorrect","Error",JOptionPane.ERROR_MESSAGE);
				wr.close();
				return;
			}
			else
			{
				if (_tex12_1.getText()==null ||_tex12_1.getText().trim().equals("")){
					wr.println(_tex12_0.getText()+" "+0);}
				else{
				wr.println(_tex12_0.getText()+" "+_tex12_1.getText());    }
			}
			wr.println("#Topography File [B,lay]");
			wr.println("");

			wr.println("#Output SEGY File [B,sgy]");
			wr.println(_tex13_0.getText());

			wr.println("#Output X-Range (Min, Max, Inc) [F3]");
			wr.println(_tex14_0.getText() + "  " + _tex14_1.getText() + "  "
					+ _tex14_2.getText());

			wr.println("#Output Y-Range (Min, Max, Inc) [F3]");
			wr.println("0.0" + "  " + "0.0" + "  " + _tex14_2.getText());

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
			
			wr.println(numberOfNodes * coresPerNode);

			wr.println("#Local Disk Directory [B]");
			wr.println(_tex21_0.getText());

			wr.println("&VTCUBE");
			wr.close();
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	/**
	 * Owner frame, used as the parent for the dialogs this one opens and passed on when switching
	 * to Kchoff.
	 */
	private Frame _ownerFrame=null;
	/**
	 * Frame made visible again when Wave-Equation Migration is chosen. Outside TomoPlus mode its
	 * location also places this dialog.
	 */
	private Frame _secondaryFrame=null;
	/**
	 * Receives a VTCUBE_sgy property change after each monitored run. It may be null, which
	 * showProgress checks before firing.
	 */
	private PropertyChangeSupport _changeSupport=null;
	/**
	 * True when the app.tomoplus system property equals "true", ignoring case. It disables the
	 * switches to the other migration dialogs and changes how this dialog is placed.
	 */
	private boolean tomoPlus = false;

	/**
	 * These calls must stay in this order. creatwidget creates the fields that load writes into,
	 * and load sets _opt before createMenuBar ticks VTI Scan and createCenter picks its rows.
	 * setFileName1 then replaces the input, output and model names with the project's current
	 * ones, even when a parameter file was loaded. The dialog is modeless, so the constructor
	 * returns once it is shown.
	 */
	public Kchoff4(Frame pk,Frame pk2, PropertyChangeSupport pl) {
		super(pk, "Stack Cube");

		String forTP = System.getProperty("app.tomoplus");
		if ("true".equalsIgnoreCase(forTP))
			tomoPlus = true;
		setTitle("Stack Cube");
		_ownerFrame=pk;
		_secondaryFrame=pk2;
		_changeSupport=pl;
		final Container c = getContentPane();
		c.setLayout(new BorderLayout());
		_statusBar = new StatusBar();
		creatwidget();

		// A missing or unreadable parameter file makes parOK false, which switches to seeding the
		// fields from the SEGY header below.
		String parmFile = FileNameManager.getFileName("_stkcube.par");
		boolean parOK = load(parmFile);
		setJMenuBar(createMenuBar());
		
		c.add(createSWCH(), BorderLayout.NORTH);
		c.add(createCenter(), BorderLayout.CENTER);
		c.add(_statusBar, BorderLayout.SOUTH);

		setFileName1();
		// Without a loaded file, setFileName2 supplies the layer and working directory. The SEGY
		// header is read from whatever input name setFileName1 placed in the input field, because
		// a null argument makes setPrepSegyParameters use that field.
		if (!parOK) {
			setFileName2();
			setPrepSegyParameters(null);
			_tex14_2.setText(_tex8_0.getText()); // output DX follows receiver spacing
		}

		final WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		};
		addWindowListener(l);
		pack();
		
		// In TomoPlus mode WindowUtil places the dialog relative to the owner. Otherwise pk2 must
		// be non-null, because its location is read.
		if (tomoPlus) {
			WindowUtil.show(pk, this);
		} else {
			this.setLocation(pk2.getLocation());
		}
		
		setVisible(true);
	}
	
	/**
	 * Builds the row of mutually exclusive mode switches. Wave-Equation Migration disposes this
	 * dialog and shows the secondary frame. Kirchhoff Migration disposes it and opens a Kchoff
	 * dialog with the same frames and change support. Stack Cube is preselected and has no
	 * listener; the other two are disabled in TomoPlus mode.
	 */
	private JPanel createSWCH(){
		JPanel pn=new JPanel();
		pn.setLayout(new GridLayout(1,2));
		JRadioButton rb = new JRadioButton(" Wave-Equation Migration");
		rb.setEnabled(!tomoPlus);
		pn.add(rb);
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
				dispose();
				new Kchoff(_ownerFrame,_secondaryFrame,_changeSupport);  
				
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
	 * Creates every field with its default text before load or the SEGY reader can overwrite it.
	 * The output X range fields are created before the project model is read, because
	 * setModelParameters writes only those three fields; the later fields do not exist yet at that
	 * point.
	 */
	private void creatwidget()
	{
		_inputField = new JTextField("", 30);
		_tex2_0 = new JTextField("1", 5);
		_tex2_1 = new JTextField("9999", 5);
		_tex2_2 = new JTextField("1", 5);
		_tex3_0 = new JTextField("8000", 5);
		_tex4_0 = new JTextField("2500", 5);
		_tex4_1 = new JTextField("6000", 5);
		_tex4_2 = new JTextField("50", 5);
		_tex5_0 = new JTextField("-300", 5);
		_tex5_1 = new JTextField("300", 5);
		_tex5_2 = new JTextField("30", 5);
		_tex6_0  =new JTextField("6",5);_tex6_1  =new JTextField("65", 5);
		_tex7_0 = new JTextField("", 30);
		_tex8_0 = new JTextField("20.0", 5);
		_tex9_0 = new JTextField("4000", 5);
		_tex11_0 = new JTextField("", 20);
		_tex12_0= new JTextField("", 5);_tex12_1= new JTextField("",5);
		_tex13_0 = new JTextField("", 30);
		_tex14_0 = new JTextField("", 5);
		_tex14_1 = new JTextField("", 5);
		_tex14_2 = new JTextField("", 5);
		// With a project open, the last _tomo.mdl model supplies MinX, MaxX and DX for the output
		// range. A null or empty name leaves them blank.
		if (FileNameManager.projectName!=null){
			String modelFileName = FileNameManager.getLastFileName("_tomo.mdl");
			if(modelFileName!=null && !modelFileName.equals(""))
				setModelParameters(modelFileName);
		}
		_tex15_0 = new JTextField("0.0", 5);
		_tex15_1 = new JTextField("2000.0", 5);
		_tex15_2 = new JTextField("4.0", 5);
		_tex16_0 = new JTextField("0.0", 5);
		_tex16_1 = new JTextField("2400.0", 5);
		_tex16_2 = new JTextField("200", 5);
		_tex17_0=new JTextField("100.0",5);
		_tex22_0=new JTextField("75.0",5); 
	
		_tex18_0 =new JTextField("500",5);
		_tex19_0= new JTextField("3000",5);
	
		_tex20_0=new JTextField("2",5);

		// The local working directory defaults to the cluster local directory from
		// SetWorkingDirectoryDialog; setFileName2 may replace it later.
		String dir = SetWorkingDirectoryDialog.getClusterLocalDir();
		_tex21_0 =new JTextField(dir,30);
		_r1=new JCheckBox("Fold Normalization ",true);
		_tex_ylimit=new JTextField("80",4);
		
	}

	/**
	 * Hides the dialog before releasing it. It is reached from Close, Exit, the window close
	 * button and the mode switches.
	 */
	public void dispose() {
		setVisible(false);
		super.dispose();
	}

	/**
	 * Most items send action commands to actionPerformed: opf loads, sas saves, exit closes, gmap
	 * toggles VTI Scan, advset opens advanced settings, dldf opens the working-directory dialog
	 * and manu does nothing. The geometry and log items use their own listeners.
	 */
	private JMenuBar createMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		JMenuItem mit = null;
		JMenu fileMenu = new JMenu("File");
		menuBar.add(fileMenu);

		mit = new JMenuItem("Load Parameters");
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
		JCheckBoxMenuItem cb1 = new JCheckBoxMenuItem("VTI Scan");
		// The tick mirrors _opt when the bar is built. The menu bar is built once, in the
		// constructor, after load.
		cb1.setSelected(_opt == 2);
		cb1.setActionCommand("gmap");
		cb1.addActionListener(this);
		edit.add(cb1);

		mit = new JMenuItem("Advanced Settings");
		mit.setActionCommand("advset");
		mit.addActionListener(this);
		edit.add(mit);

		JMenu ut = new JMenu("Utility");
		menuBar.add(ut);
		mit = new JMenuItem("Remove Local Working Directory");
		mit.setActionCommand("dldf");
		mit.addActionListener(this);
		ut.add(mit);
		ut.addSeparator();
		final JMenuItem geometryItem = new JMenuItem("Geometry Map");
		ut.add(geometryItem);
		ActionListener l = new ActionListener(){
            public void actionPerformed(ActionEvent e) {
            	geometryMap();
            }
		};
		geometryItem.addActionListener(l);
		ut.addSeparator();
		final JMenuItem tailMenuItem = new JMenuItem("Tail Log File");
		ut.add(tailMenuItem);
		l = new ActionListener(){
            public void actionPerformed(ActionEvent e) {
            	// Both log items open the project's _stkcube.log; they differ only in the boolean
            	// passed to LogViewer.viewLog.
            	String lfl=FileNameManager.getFileName(FileNameManager.projectName,"_stkcube.log");
            	LogViewer.viewLog(lfl, true);
            }
		};
		tailMenuItem.addActionListener(l);
		final JMenuItem moreMenuItem = new JMenuItem("More Log File");
		ut.add(moreMenuItem);
		l = new ActionListener(){
            public void actionPerformed(ActionEvent e) {
            	String lfl=FileNameManager.getFileName(FileNameManager.projectName,"_stkcube.log");
            	LogViewer.viewLog(lfl, false);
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
	 * Queue, Apply and Restart buttons from the latest createSouth call. Rebuilding the center
	 * panel replaces the array, so showProgress and killJob act on the buttons currently shown.
	 */
	private JButton _southBut[] = null;

	/**
	 * Only Queue, Apply and Restart are kept in _southBut (indices 0 to 2). showProgress and killJob
	 * disable and re-enable exactly these, so Abort and Close stay usable during a run.
	 */
	private JComponent createSouth() {
		JPanel jpn = new JPanel();
		final JButton bt[] = new JButton[3];
		JButton bt1 = new JButton("Queue");
		bt1.setActionCommand("queue");
		bt1.addActionListener(this);
		bt[0] = bt1;
		jpn.add(bt1);
		bt1 = new JButton("Apply");
		bt1.setActionCommand("apply");
		bt1.addActionListener(this);
		bt[1] = bt1;
		jpn.add(bt1);
		bt1 = new JButton("Restart");
		bt1.setActionCommand("restart");
		bt1.addActionListener(this);
		bt[2] = bt1;
		jpn.add(bt1);
		bt1 = new JButton("Abort");
		bt1.setActionCommand("abd");
		bt1.addActionListener(this);
		jpn.add(bt1);
		bt1 = new JButton("Close");
		bt1.setActionCommand("exit");
		bt1.addActionListener(this);
		jpn.add(bt1);
		_southBut = bt;
		return jpn;
	}

	/**
	 * Lays out the main form. Each row uses gridx 0 with gridwidth REMAINDER, so every component
	 * added with the same gridy shares one cell. WEST anchoring and left insets of 165, 200, 275,
	 * 310 and 350 then place labels and fields side by side at fixed offsets. The layout copies a
	 * constraint when a component is added, so changing insets between adds affects only later
	 * components. On an option change it is called again and creates new panels and buttons around
	 * the same fields.
	 */
	private JComponent createCenter() {
		JPanel jpn = new JPanel();
		jpn.setBorder(new TitledBorder(new EtchedBorder(), ""));
		final GridBagLayout layout2 = new GridBagLayout();
		final GridBagConstraints c2 = new GridBagConstraints();
		jpn.setLayout(layout2);
		int row=0;
		JLabel label = new JLabel(" Input SEGY File:  ");
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0;
		c2.weighty = 0;
		c2.gridwidth = GridBagConstraints.REMAINDER;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);
		layout2.setConstraints(label, c2);
		jpn.add(label);

		JPanel hp = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		hp.setLayout(layout);
		
		// gridy is not advanced here, so the input field and its Browse button, pushed right by a
		// 350 inset, sit on the same line.
		c2.gridx = 0;
		c2.gridy = row;
		c2.weightx = 0;
		c2.weighty = 0;
		c2.gridwidth = GridBagConstraints.REMAINDER;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);
		layout2.setConstraints(_inputField, c2);
		jpn.add(_inputField);

		Dimension dms = new Dimension(45,25);
		Dimension dms2= new Dimension(70,70);
		
		final JButton bt0 = new JButton("Browse");
		bt0.setActionCommand("bw1");
		bt0.addActionListener(this);
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0;
		c2.weighty = 0;
		c2.gridwidth = GridBagConstraints.REMAINDER;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 350, 0, 0);
		layout2.setConstraints(bt0, c2);
		jpn.add(bt0);
		
		// These constraints are applied to the Near Surface panel once its datum and velocity
		// fields have been added.
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0;
		c2.weighty = 0;
		c2.gridwidth = GridBagConstraints.REMAINDER;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0,0,0,0);
	
		hp = new JPanel();
		hp.setBorder(new TitledBorder(new EtchedBorder(),"Near Surface"));
		layout = new GridBagLayout();
		c = new GridBagConstraints();
		hp.setLayout(layout);
		
		label = new JLabel(" Final Datum in Elevation:  ");
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(label, c);
		hp.add(label);
		
		c.gridx = 1;
		c.gridy = 1;
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(_tex12_0,c);
		hp.add(_tex12_0);
	
		label = new JLabel("      Replacement Velocity:  ");
		c.gridx = 2;
		c.gridy = 1;
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(label, c);
		hp.add(label);
		
		c.gridx = 3;
		c.gridy = 1;
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(_tex12_1,c);
		hp.add(_tex12_1);
		
		layout2.setConstraints(hp, c2);
		jpn.add(hp);

		_tex2_0.setMaximumSize(dms2); _tex2_0.setMinimumSize(dms2);
		_tex2_1.setMaximumSize(dms2); _tex2_1.setMinimumSize(dms2);
		_tex2_2.setMaximumSize(dms2); _tex2_2.setMinimumSize(dms2);
		
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0;
		c2.weighty = 0;
		c2.gridwidth = GridBagConstraints.REMAINDER;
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
		

		// Only the range for the selected scan is shown. The other range's fields keep their
		// values and are still written to the parameter file.
		if(_opt==1){
			c2.gridx = 0;
			c2.gridy = row++;
			c2.weightx = 0;
			c2.weighty = 0;
			c2.gridwidth = GridBagConstraints.REMAINDER;
			c2.fill = GridBagConstraints.NONE;
			c2.anchor = GridBagConstraints.WEST;
			c2.insets = new Insets(0, 0, 0, 0);

			_tex4_0.setMaximumSize(dms2); _tex4_0.setMinimumSize(dms2);
			_tex4_1.setMaximumSize(dms2); _tex4_1.setMinimumSize(dms2);
			_tex4_2.setMaximumSize(dms); _tex4_2.setMinimumSize(dms);
		
			label = new JLabel(" Velocity Range:");
			jpn.add(label,c2);
			label = new JLabel(" From");
			c2.insets = new Insets(0, 165, 0, 0);
			jpn.add(label,c2);   c2.insets = new Insets(0, 200, 0, 0);
			jpn.add(_tex4_0,c2);
			label = new JLabel(" To");    c2.insets = new Insets(0, 275, 0, 0);
			jpn.add(label,c2);   c2.insets = new Insets(0, 310, 0, 0);
			jpn.add(_tex4_1,c2);
			
			c2.gridx = 0;
			c2.gridy = row++;
			c2.weightx = 0;
			c2.weighty = 0;
			c2.gridwidth = GridBagConstraints.REMAINDER;
			c2.fill = GridBagConstraints.NONE;
			c2.anchor = GridBagConstraints.WEST;
			c2.insets = new Insets(0, 0, 0, 0);
			
			label = new JLabel(" Velocity Interval:");
			jpn.add(label,c2);
			c2.insets = new Insets(0, 200, 0, 0);
			jpn.add(_tex4_2,c2);
			
		}else{
			c2.gridx = 0;
			c2.gridy = row++;
			c2.weightx = 0;
			c2.weighty = 0;
			c2.gridwidth = GridBagConstraints.REMAINDER;
			c2.fill = GridBagConstraints.NONE;
			c2.anchor = GridBagConstraints.WEST;
			c2.insets = new Insets(0, 0, 0, 0);
			
			_tex5_0.setMaximumSize(dms2); _tex5_0.setMinimumSize(dms2);
			_tex5_1.setMaximumSize(dms2); _tex5_1.setMinimumSize(dms2);
			_tex5_2.setMaximumSize(dms); _tex5_2.setMinimumSize(dms);
			
			label = new JLabel(" VTI Eta Range:");
			jpn.add(label,c2);  
			label = new JLabel(" From");c2.insets = new Insets(0, 165, 0, 0);
			jpn.add(label,c2);    c2.insets = new Insets(0, 200, 0, 0);
			jpn.add(_tex5_0,c2);
			label = new JLabel(" To");    c2.insets = new Insets(0, 275, 0, 0);
			jpn.add(label,c2);    c2.insets = new Insets(0, 310, 0, 0);
			jpn.add(_tex5_1,c2);
			
			c2.gridx = 0;
			c2.gridy = row++;
			c2.weightx = 0;
			c2.weighty = 0;
			c2.gridwidth = GridBagConstraints.REMAINDER;
			c2.fill = GridBagConstraints.NONE;
			c2.anchor = GridBagConstraints.WEST;
			c2.insets = new Insets(0, 0, 0, 0);
			
			label = new JLabel(" VTI Eta Interval:");
			jpn.add(label,c2); 
			c2.insets = new Insets(0, 200, 0, 0);
			jpn.add(_tex5_2,c2);
		}
		
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0;
		c2.weighty = 0;
		c2.gridwidth = GridBagConstraints.REMAINDER;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);
		
		
		_tex6_0.setMaximumSize(dms2); _tex6_0.setMinimumSize(dms2);
		_tex6_1.setMaximumSize(dms2); _tex6_1.setMinimumSize(dms2);
		label = new JLabel(" Shot Range:");    
		jpn.add(label,c2);
		c2.insets = new Insets(0, 165, 0, 0);
		label = new JLabel(" From");   
		jpn.add(label,c2); 
		c2.insets = new Insets(0, 200, 0, 0);
		jpn.add(_tex2_0,c2); 
		label = new JLabel(" To ");
		c2.insets = new Insets(0, 275, 0, 0);
		jpn.add(label,c2); 
		c2.insets = new Insets(0, 310, 0, 0);
		jpn.add(_tex2_1,c2);
		
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0;
		c2.weighty = 0;
		c2.gridwidth = GridBagConstraints.REMAINDER;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);
		
		label = new JLabel(" Shot Increment:");
		jpn.add(label,c2);   
		c2.insets = new Insets(0, 200, 0, 0);
		jpn.add(_tex2_2,c2);
		
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0;
		c2.weighty = 0;
		c2.gridwidth = GridBagConstraints.REMAINDER;
		c2.insets = new Insets(0, 0, 0, 0);
		
		label = new JLabel(" Migration Aperture:");
		c2.insets = new Insets(0, 200, 0, 0);
		_tex9_0.setMaximumSize(dms2); _tex9_0.setMinimumSize(dms2);
	
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0;
		c2.weighty = 0;
		c2.gridwidth = GridBagConstraints.REMAINDER;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);
		
		label = new JLabel(" Max Offset:");
		jpn.add(label,c2);
		c2.insets = new Insets(0, 200, 0, 0);
		jpn.add(_tex16_1,c2);
		
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0;
		c2.weighty = 0;
		c2.gridwidth = GridBagConstraints.REMAINDER;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);
		
		label = new JLabel(" Number of Offset Sections: ");
		c2.insets = new Insets(0, 200, 0, 0);
		
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0;
		c2.weighty = 0;
		c2.gridwidth = GridBagConstraints.REMAINDER;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);
		
		label = new JLabel(" Max Input Data Length (ms):");
		jpn.add(label,c2);   
		c2.insets = new Insets(0, 200, 0, 0); 
		jpn.add(_tex3_0,c2);  
		
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0;
		c2.weighty = 0;
		c2.gridwidth = GridBagConstraints.REMAINDER;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);
		
		label = new JLabel(" Stretch Limit(%):");  
		jpn.add(label,c2);   
		c2.insets = new Insets(0, 200, 0, 0); 
		jpn.add(_tex17_0,c2);  
		
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0;
		c2.weighty = 0;
		c2.gridwidth = GridBagConstraints.REMAINDER;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);

		label = new JLabel(" Receiver Spacing:");
		_tex8_0.setMaximumSize(dms2); _tex8_0.setMinimumSize(dms2);
		jpn.add(label,c2);
		c2.insets = new Insets(0,200,0,0);
		jpn.add(_tex8_0,c2);
		
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0;
		c2.weighty = 0;
		c2.gridwidth = GridBagConstraints.REMAINDER;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);
		
		label = new JLabel(" Mute Angle (Degrees):");
		c2.insets = new Insets(0, 200, 0, 0);
		
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0;
		c2.weighty = 0;
		c2.gridwidth = GridBagConstraints.REMAINDER;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);
		
		_tex5_1.setMaximumSize(dms2); _tex5_1.setMinimumSize(dms2);
		_tex5_2.setMaximumSize(dms); _tex5_2.setMinimumSize(dms);
		label = new JLabel(" Max Output Time (ms):");
		jpn.add(label,c2); 
		c2.insets = new Insets(0, 200, 0, 0);
		jpn.add(_tex15_1,c2); 
		label = new JLabel(" DT(ms)");
		c2.insets = new Insets(0, 255, 0, 0);
		jpn.add(label,c2);   
		c2.insets = new Insets(0, 310, 0, 0);
		jpn.add(_tex15_2,c2);
		

		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0;
		c2.weighty = 0;
		c2.gridwidth = GridBagConstraints.REMAINDER;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);
		
	
		label = new JLabel(" Output SEGY File:  ");
		jpn.add(label,c2);

		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0;
		c2.weighty = 0;
		c2.gridwidth = GridBagConstraints.REMAINDER;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);
		
		// The output field and its Browse button share this row, the button pushed right by a 350
		// inset.
		layout2.setConstraints(_tex13_0, c2);
		jpn.add(_tex13_0);
		final JButton bt1 = new JButton("Browse");
		bt1.setActionCommand("bw13");   bt1.addActionListener(this);
		c2.insets = new Insets(0, 350, 0, 0);
		layout2.setConstraints(bt1, c2);
		jpn.add(bt1);

		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0;
		c2.weighty = 0;
		c2.gridwidth = GridBagConstraints.REMAINDER;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);
		
		_tex15_0.setMaximumSize(dms2); _tex15_0.setMinimumSize(dms2);
		_tex15_1.setMaximumSize(dms2); _tex15_1.setMinimumSize(dms2);
		_tex15_2.setMaximumSize(dms); _tex15_2.setMinimumSize(dms);
		
		c2.gridx = 0;
		c2.gridy = row++;
		c2.weightx = 0;
		c2.weighty = 0;
		c2.gridwidth = GridBagConstraints.REMAINDER;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);
		
		// The Cluster Action panel repeats the shared-cell layout inside its own GridBagLayout.
		// Row 0 holds the heading, row 1 the directory with Browse, row 2 Select Nodes with cores
		// per node, and row 3 memory and local disk.
		hp = new JPanel();
		hp.setBorder(new TitledBorder(new EtchedBorder(),"Cluster Action"));
		layout = new GridBagLayout();
		c = new GridBagConstraints();
		hp.setLayout(layout);
		label = new JLabel(" Define Working Directory on Local Disks of Computing Nodes");
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(label, c);
		hp.add(label,c);

		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(_tex21_0,c);
		hp.add(_tex21_0);
		
		JButton bt=new JButton("Browse");
		bt.setActionCommand("bw21");
		bt.addActionListener(this);
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 350, 0, 0);
		layout.setConstraints(bt,c);
		hp.add(bt,c);
		
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		bt = new JButton (" Select Nodes");
		bt.setActionCommand("snodes");
		bt.addActionListener(this);
		hp.add(bt, c);
		
		label = new JLabel(" Cores per Node");
		c.insets = new Insets(0, 200, 0, 0);
		layout.setConstraints(label,c);
		hp.add(label);
		c.insets = new Insets(0, 310, 0, 0);
		layout.setConstraints(_tex20_0,c);
		hp.add(_tex20_0);
		
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		label = new JLabel(" Available Memory(MB):");
		layout.setConstraints(label,c);
		hp.add(label);                   
		
		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 135, 0, 0);
		layout.setConstraints(_tex18_0,c);
		hp.add(_tex18_0);
		
		c.gridy = 3;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 200, 0, 0);
		label = new JLabel("Available Local Disk(MB):");
		layout.setConstraints(label,c);
		hp.add(label);    
		
		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 350, 0, 0);
		layout.setConstraints(_tex19_0,c);
		hp.add(_tex19_0);

		layout2.setConstraints(hp, c2);
		jpn.add(hp);

		// _center holds the form plus the button row, so actionPerformed can remove and replace
		// the whole block when the scan option changes.
		_center = new JPanel();
		_center.setLayout(new BorderLayout());
		_center.add(jpn, BorderLayout.CENTER);
		_center.add(createSouth(), BorderLayout.SOUTH);
		return _center;
	}

	/**
	 * Start path for the next file chooser. chooseFile stores the last chosen path here and falls
	 * back to TomoFileDialog.directory when that path no longer exists.
	 */
	private String _cpath = TomoFileDialog.directory;

	/**
	 * Suffix used by the file filter in chooseFile. It is a field because the anonymous filter
	 * reads it each time it filters.
	 */
	private String _suf = null;

	/**
	 * Lets the user pick a file and copies its path into the given field. Type 13 asks before
	 * accepting an existing file and leaves the field unchanged on No. Type 1 also reads the SEGY
	 * header into the form, and type 7 reads the model header into the output range; other types
	 * only set the text. A cancelled chooser changes nothing.
	 */
	private void selectFileFor(JTextField k, String suf, int type) {
			String s=chooseFile(suf);
			if (s!=null){
			if (type==13)
				if (new File(s).exists()){
					int rt=JOptionPane.showConfirmDialog(this,s  + " already exists,\n"+
							" Do you want to replace it?",
					   "Confirm Selection",
					   JOptionPane.YES_NO_OPTION);
					if (rt!=JOptionPane.YES_OPTION) return;}
			k.setText(s);
			if (type==1) setPrepSegyParameters(s);
			else if (type==7) setModelParameters(s);}
		}

	/**
	 * Shows a single-selection chooser listing directories and files whose names end with a dot
	 * and the suffix. It returns the absolute path of the approved choice, or null. Directories
	 * may be selected too, so the working-directory browse, which passes "*", can return a folder.
	 * The chosen path becomes the start for the next chooser; JFileChooser opens in the parent
	 * directory when given a file.
	 */
	private String chooseFile(String s) {
		_suf = s;
		if (!(new File(_cpath)).exists())
			_cpath = TomoFileDialog.directory;
		JFileChooser fc = new JFileChooser(_cpath);
		fc.setMultiSelectionEnabled(false);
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
		if (fc.showDialog(this, "Ok") != JFileChooser.APPROVE_OPTION)
			return null;
		File file = fc.getSelectedFile();
		String fn = file.getAbsolutePath();
		if (fn == null)
			return null;
		_cpath = fn;
		return fn;
	}

	/**
	 * A name without .par has its file name cut at the first dot before .par is appended. For
	 * example, "/data/run.v2.txt" becomes "/data/run.par".
	 */
	private void saveParAs() {
		String s = chooseFile("par");
		if (s == null)
			return;
		if (!s.endsWith(".par")) {
			s = cutAtNameDot(s);
			s += ".par";
		}
		new File(s);
		savePar(s);
	}

	/**
	 * Reads the offset-section count, which setPrepSegyParameters fills. Below 1 it shows an error
	 * titled with the value and returns false. A non-number throws NumberFormatException to the
	 * caller, which in both runnables ends the worker thread.
	 */
	private boolean checkOffsetSections() {
		String st = _tex16_2.getText();
		if (Float.parseFloat(st) < 1) {
			JOptionPane
					.showMessageDialog(_tex16_2,
							"Number of Offset Sections is smaller than 1", st,
							JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Runs a job on a background thread started by Apply or Restart. It writes the parameter file
	 * beside the output and in the project directory, and stops early only if the project copy
	 * fails. It then deletes the old log, starts the job, and follows the log until the completion
	 * marker appears or the process exits. Finally it waits for the exit code and, on success,
	 * converts the output and writes the history file. Exceptions inside the launch block are
	 * shown in an error dialog.
	 */
	private Runnable applyRunnable = new Runnable() {
		public void run() {
			// check number of offset sections
			if (checkOffsetSections() == false)
				return;
			// save config file next to the output segy
			String output = _tex13_0.getText();
			String filename = FileNameManager.getFileName(output,"_vtcube_stkcube.par");
			savePar(filename);
			
			// save config file in project directory
			String projectName = FileNameManager.projectName;
			// Without an open project, the input SEGY path is used as the project name, so the
			// parameter file, log and script directory are derived from it.
			if (projectName == null) {
				projectName = _inputField.getText();
			}
			parFileName = FileNameManager.getFileName(projectName, "_stkcube.par");
			if (!savePar(parFileName)) {
				JOptionPane.showMessageDialog(_ownerFrame, "Cannot write " + parFileName, "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			String tomohome = Preferences.getPrefHome();
			String osName = FileNameManager.osName;
			
			String migStr = "";
			Process proc = null;
			boolean done = true;
			
			// This is parsed before the try, so a non-integer cores value ends the thread without
			// a dialog. Together with the machine count it sets mpirun's -np.
			int numOfCPUs = Integer.parseInt(_tex20_0.getText());
			
			Runtime rt = Runtime.getRuntime();
			try {
				String lfl = FileNameManager.getFileName(projectName, "_stkcube.log");
				File logf = new File(lfl);
				// The old log is deleted so that the wait below and showProgress see only the new
				// run's output. If deletion fails, the run still goes ahead with the old file
				// present.
				boolean delrs = true;
				if (logf.exists()) {
					delrs = logf.delete();
				}
				if (!delrs) {
					System.out.println("File " + lfl + "can not be deleted.");
				}
				// On Windows the executable's stdout is copied into the log by pipeToLog.
				// Elsewhere, mpirun writes the log itself through the shell redirect.
				if (osName == "window" ) {
					migStr = tomohome + "\\cluster\\stkcube_mpi.exe " + projectName;
					proc = rt.exec(migStr);
					_runProc = proc;
					pipeToLog(proc, lfl);					
					// Polls every 20 ms until the log exists. On Windows the pipeToLog thread
					// creates it; elsewhere the shell redirect in the script does.
					while (true) {
						Thread.sleep(20);
						File f = new File(lfl);
						if (f.exists())
							break;
					}
					FileInputStream inp = new FileInputStream(lfl);
					// Blocks until a "Progress:0:-1" line appears in the log or the process ends.
					done = showProgress(inp);
					inp.close();
				} else {
					// Counts the lines of the machines file for the process count: four lines with
					// 2 cores per node give -np 8.
					String machines = System.getProperty("user.home")
							+ "/.torvatec/thrustline/machines.txt";
					FileReader fr = new FileReader(machines);
					BufferedReader br = new BufferedReader(fr);
					int count = 0;
					while (br.readLine() != null)
						count++;
					br.close();
					fr.close();

					TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
					String mpiFlag=config.getProperty("MPIFLAG");
					
					// MPIFLAG from the configuration, if set, comes first. The LD_LIBRARY_PATH
					// export for the bundled libraries is appended in both cases.
					if (mpiFlag == null || mpiFlag.length() == 0)
						mpiFlag = " -x LD_LIBRARY_PATH=" + Preferences.getPrefHome() + "dlls/lib64:$LD_LIBRARY_PATH";
					else
						mpiFlag += " -x LD_LIBRARY_PATH=" + Preferences.getPrefHome() + "dlls/lib64:$LD_LIBRARY_PATH";

					migStr = "\""+tomohome+"/cluster/mpich/bin/mpirun\" "+ mpiFlag + " -np "+(count*numOfCPUs)+" -machinefile \""
					+ System.getProperty("user.home") +"/.torvatec/thrustline/machines.txt\" \""+tomohome+"/cluster/stkcube_mpi\" \""+ projectName + "\" > \"" + lfl + "\" 2>&1" ;

					// write migStr to a file and execute that file instead of
					// executing migStr directly
					String runScriptStr = new File(projectName).getParent() + "/vtcube_runScript";
					// A script is needed because Runtime.exec splits the command on spaces and
					// does not interpret the quotes or the output redirect; sh does. The script
					// sits in the parent directory of the project name.
					FileOutputStream scriptStream = new FileOutputStream(runScriptStr);
					PrintWriter scriptWriter = new PrintWriter(scriptStream);
					scriptWriter.println(migStr);
					scriptWriter.close();
					scriptStream.close();

					// chmod is not waited for. The script is started through sh below, which does
					// not need the execute bit.
					rt.exec("chmod 755 " + runScriptStr);

					proc = rt.exec(new String[] { "sh", runScriptStr });
					_runProc = proc;
					while (true) {
						Thread.sleep(20);
						File f = new File(lfl);
						if (f.exists())
							break;
					}
					// Opens the log in tail mode, so the user sees the job's output while
					// showProgress reads the same file.
					LogViewer.viewLog(lfl, true);
					FileInputStream inp = new FileInputStream(lfl);
					done = showProgress(inp);
					inp.close();
				}
				
				// The exit code is stored in _procState, which also ends the pipeToLog copy loop.
				// The output is then converted to a _vtcube.vx file and a history file is written.
				_procState = proc.waitFor();
				// A false result from showProgress means the process exited before writing the
				// completion marker. The thrown message becomes the error dialog, and no
				// conversion or history follows.
				if (!done)
					throw new Exception("VTCUBE stopped before completion.");
				creat3Models();

				String msg =  "VTCUBE has been completed.";
				JOptionPane.showMessageDialog(_center, msg, "Infor", JOptionPane.INFORMATION_MESSAGE);
				saveHisFile(output);	
			} catch (Exception e) {
				Debug.printStackTrace(e);
				JOptionPane.showMessageDialog(_ownerFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

		}
	};

	/**
	 * Prepares a queued job on a background thread; on Windows it returns at once. It builds an
	 * mpirun command with NUM_JOBS_PLACE_HOLDER in place of the process count. The command, script
	 * name, log, module and project path go to the job-scheduler dialog through Properties. The
	 * method then reads the JOBS and CPUs entries that the dialog leaves in the same object. The
	 * two parameter files are written only after both entries parse; a missing entry throws and is
	 * printed, and nothing is written.
	 */
	private Runnable queueRunnable = new Runnable() {
		public void run() {
			String osName = FileNameManager.osName;
			if(osName == "window" ) return;
			// check number of offset sections
			if (checkOffsetSections() == false)
				return;
			// config file next to the output segy
			String output = _tex13_0.getText();
			String filename = FileNameManager.getFileName(output,"_vtcube_stkcube.par");

			// config file in project directory
			String projectName = FileNameManager.projectName;
			if (projectName == null) {
				projectName = _inputField.getText();
			}
			parFileName = FileNameManager.getFileName(projectName, "_stkcube.par");
			String tomohome = Preferences.getPrefHome();
			// The parsed value is not used. A non-integer cores field throws out of run before
			// anything is written.
			Integer.parseInt(_tex20_0.getText());
			Properties prop = new Properties();

			try {
				
				String migStr = "";				
					TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
					String mpiFlag=config.getProperty("MPIFLAG");
					
					if (mpiFlag == null || mpiFlag.length() == 0)
						mpiFlag = " -x LD_LIBRARY_PATH=" + Preferences.getPrefHome() + "dlls/lib64:$LD_LIBRARY_PATH";
					else
						mpiFlag += " -x LD_LIBRARY_PATH=" + Preferences.getPrefHome() + "dlls/lib64:$LD_LIBRARY_PATH";
					
					String mpich ="/cluster/mpich/bin/mpirun ";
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
					// The command joins tomohome with the mpirun and stkcube_mpi paths without
					// quotes and redirects both output streams into the log.
					migStr = tomohome + mpich + mpiFlag + " -np  NUM_JOBS_PLACE_HOLDER "+tomohome+mpi+ projectName +" > " + lfl + " 2>&1";

					// The script name is handed to the scheduler; this method does not write the
					// script itself.
					String runScriptStr = new File(projectName).getParent() + "/runScript_stkcube.job";

					prop.setProperty("JobType", "MPI");
					prop.setProperty("ScriptString", migStr);
					prop.setProperty("ScriptName", runScriptStr);
					prop.setProperty("LogFile", lfl);
					prop.setProperty("Module", "vtcube");
					prop.setProperty("Path",FileNameManager.projectPath);

					JobSchedulerPropertiesDialog d = JobSchedulerFactory.createJobSchedulerPropertyDialog(_ownerFrame, prop);
					d.pack();
					WindowUtil.show(_ownerFrame, d);
				
				int numNodes = Integer.parseInt(prop.getProperty("JOBS"));
				int coresPerNode = Integer.parseInt(prop.getProperty("CPUs"));
				saveParQueue(filename, numNodes, coresPerNode);
				saveParQueue(parFileName, numNodes, coresPerNode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * -1 while pipeToLog should keep copying. It is set to the process exit code by waitFor, or to
	 * 1 by killJob.
	 */
	volatile int _procState = -1;
	/**
	 * Process started by applyRunnable. showProgress treats the end of the log as final only once
	 * this process is no longer alive. Before the first run it is null, and then only the
	 * completion marker ends the wait.
	 */
	private volatile Process _runProc = null;
	
	/**
	 * Called only after an Apply or Restart run that showProgress saw complete. The sgyToxyz
	 * conversion also receives this dialog.
	 */
	private void creat3Models(){
		String fname = _tex13_0.getText();
		// The output file name is cut at its first dot. For example, "out.sgy" gives "out_vtcube.vx".
		new sgyToxyz(fname, cutAtNameDot(fname)+"_vtcube"+".vx", true, this, 8888);
	}

	/**
	 * Cuts the file name at its first dot while keeping the directory. The last '/' or platform
	 * separator is found first, and the dot search starts after it. "/data/run.v2.txt" gives
	 * "/data/run", "/data.d/run" comes back unchanged, and a name without a dot is returned as is.
	 */
	private static String cutAtNameDot(String path) {
		int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar));
		int p = path.indexOf('.', sep + 1);
		return p < 0 ? path : path.substring(0, p);
	}
	
	/**
	 * Used on Windows only. Starts a thread that copies the process's standard output line by line
	 * into the log, creating or truncating it; standard error is not read. _procState is reset to
	 * -1 first, so an exit code from an earlier run does not stop this copy at once. At end of
	 * stream, readLine keeps returning null immediately. The loop therefore ends only when waitFor
	 * or killJob changes _procState, after which both streams are closed.
	 */
	private void pipeToLog(Process proc, String logFile){
		final Process process = proc;
		final String logPath = logFile;
		_procState = -1;
		Runnable p = new Runnable(){
			public void run() {
				try {
					LineNumberReader rd = new LineNumberReader(new InputStreamReader(process
							.getInputStream()));

					PrintStream wr = new PrintStream(logPath);
					String line = null;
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
			new Thread(p).start();
		}catch (Exception e) {
			Debug.printStackTrace(e);
		}
	}
	
	/**
	 * Dispatches on the action command. "Progress" events carry the status text as their source
	 * and the progress value as their ID. Queue and Apply validate the form first and reset the
	 * restart flag; Restart skips validation and sets the flag to 1. Each run starts its own
	 * thread.
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("Progress")) {
			_statusBar.setText((String) e.getSource());
			_statusBar.setProgressValue(e.getID());
		} else if(cmd.equals("queue")){
			if(!checkFieldValue()){
				JOptionPane.showMessageDialog(this, incompleteReason);
				return ;
			}
			abortFlag = 0;
			_restart=0;
			new Thread(queueRunnable).start();			
		}else if (cmd.equals("apply")) {
			if(!checkFieldValue()){
				JOptionPane.showMessageDialog(this, incompleteReason);
				return ;
			}
			abortFlag = 0;
			_restart=0;
			new Thread(applyRunnable).start();
		}else if (cmd.equals("restart")) {
			abortFlag = 0;
			_restart=1;
			new Thread(applyRunnable).start();
		} else if (cmd.equals("abd")) {
			// Abort sets the flag and kills the job. The apply thread keeps following the log
			// until the marker appears or the process exits.
			abortFlag = 1;
			killJob("stkcube");
		} else if (cmd.equals("snodes")) {
			Dialog dl=new MachineDialog(_ownerFrame, ThrustLineApp.MachineFile);
			dl.setVisible(true);
		} else if (cmd.equals("manu")) {
		} else if (cmd.equals("exit")) {
			dispose();
		} else if (cmd.equals("bw7")) {
			selectFileFor(_tex7_0,"mdl",7);
		} else if (cmd.equals("bw1")) {
			selectFileFor(_inputField,"sgy",1);
		} else if (cmd.equals("bw11")) {
			selectFileFor(_tex11_0,"lay",11);
		} else if (cmd.equals("bw13")) {
			selectFileFor(_tex13_0,"sgy",13);
		} else if (cmd.equals("bw21")) {
			selectFileFor(_tex21_0,"*",21);
		} else if (cmd.equals("sas")) {
			saveParAs();
		} else if (cmd.equals("opf")) {
			// A cancelled chooser passes null, which load rejects. When the loaded option differs
			// from the old one, the center panel is rebuilt so the velocity or eta rows match it.
			_statusBar.setBackground(new Color(204, 204, 204));
			int oldOpt=_opt;
			String s=chooseFile("par");
			load(s); 
			if (_opt != oldOpt) {
				this.getContentPane().remove(_center);
				this.getContentPane().add(createCenter(),BorderLayout.CENTER);
				validate();
			}
		} else if(cmd.equals("gmap")){
			// The check box state sets _opt. The center panel is rebuilt around the same field
			// objects, so entered values survive.
			_opt=((JCheckBoxMenuItem)e.getSource()).isSelected()?2:1;
			this.getContentPane().remove(_center);
			this.getContentPane().add(createCenter(),BorderLayout.CENTER);
			validate();
		} else if (cmd.equals("dldf")) {
			String path=_tex21_0.getText();
			WorkingDirectionDialog2 d=new WorkingDirectionDialog2(_ownerFrame,path);
			d.pack();
			WindowUtil.show(_ownerFrame, d,0.5f,0.2f);
		} else if (cmd.equals("advset")) {
			advSetting();
		}
	}
	/**
	 * Checks the fields in a fixed order and stops at the first problem, leaving its message in
	 * incompleteReason. Most checks only require non-blank text after trimming; numbers are parsed
	 * only for the velocity range and the shot range. The velocity fields are checked whatever the
	 * scan option, and only the interval message depends on _opt.
	 */
	private boolean checkFieldValue(){
		String fieldValue; 
		fieldValue = _inputField.getText().trim();
		if(fieldValue==null || fieldValue.length() == 0){
			incompleteReason="Please input a .sgy file!";
			return false;
		}
		fieldValue = _tex12_0.getText().trim();
		if( fieldValue==null||fieldValue.length() == 0){
			incompleteReason="The Final Datum in Elevation is not completed!";
			return false;
		}
		fieldValue =_tex12_1.getText().trim();
		if( fieldValue==null||fieldValue.length() == 0){
			incompleteReason="The Replacement Velocity is not completed!";			
			return false;
		}

		fieldValue = _tex4_0.getText().trim();
		if( fieldValue==null ||fieldValue.length() == 0){
			incompleteReason="The Velocity Range is not completed!";
			
			return false;
		}
		fieldValue = _tex4_1.getText().trim();
		if(fieldValue==null || fieldValue.length() == 0){
			incompleteReason="The Velocity Range is not completed!";
			return false;
		}
		fieldValue = _tex4_2.getText().trim();
		if( fieldValue==null||fieldValue.length() == 0){
			if(_opt==1)
				incompleteReason="The Velocity Interval is not completed!";
			else
				incompleteReason="The VTI Eta Interval is not completed!";
			return false;
		}
		// A failed velocity parse, or From greater than To, makes this return false. The getter
		// that failed has already set the message: "abc" in the first field leaves "Start velocity
		// must be a number.".
		try
		{
			checkVelocityOptions();
		}
		catch(Exception e)
		{
			return false;
		}
		fieldValue = _tex2_0.getText().trim();
		if(fieldValue==null || fieldValue.length() == 0){
			incompleteReason="The Shot Range is not completed!";
			return false;
		}
		try
		{
			// An empty end shot gives 0 and skips the comparison. Otherwise the end shot, clipped
			// to the header shot count, must not be below the start: start 10 with end 5 fails.
			// getEndShotID is evaluated twice, reading the input file each time. A read failure
			// returns false and keeps the read-failure message.
			if( this.getEndShotID()>0 && this.getEndShotID()<this.getStartShotID())
			{
				incompleteReason="Invald shot range : end < start.";
				return false;		
			}
		}
		catch(Exception e)
		{
			return false;	
		}
		
		fieldValue = _tex2_2.getText().trim();
		if(fieldValue==null || fieldValue.length() == 0){
			incompleteReason="The Shot Increment is not completed!";
			return false;
		}
		fieldValue = _tex9_0.getText().trim();
		if( fieldValue==null||fieldValue.length() == 0){
			incompleteReason="The Migration Aperture is not completed!";
			return false;
		}
		fieldValue = _tex16_1.getText().trim();
		if( fieldValue==null||fieldValue.length() == 0){
			incompleteReason="The Max Offset is not completed!";
			return false;
		}
		fieldValue = _tex3_0.getText().trim();
		if(fieldValue==null ||fieldValue.length() == 0){
			incompleteReason="The Max Input Data Length is not completed!";
			return false;
		}
		fieldValue = _tex17_0.getText().trim();
		if( fieldValue==null||fieldValue.length() == 0){
			incompleteReason="The Stretch Limit is not completed!";
			return false;
		}
		
		fieldValue = _tex8_0.getText().trim();
		if( fieldValue==null||fieldValue.length() == 0){
			incompleteReason="The Receiver Spacing is not completed!";
			return false;
		}
		fieldValue = _tex15_1.getText().trim();
		if( fieldValue==null||fieldValue.length() == 0){
			incompleteReason="The Max Migration Output is not completed!";
			return false;
		}
		
		fieldValue = _tex15_2.getText().trim();
		if( fieldValue==null||fieldValue.length() == 0){
			incompleteReason="The DT is not completed!";
			return false;
		}
		
		fieldValue = _tex13_0.getText().trim();
		if( fieldValue==null||fieldValue.length() == 0){
			incompleteReason="The Output SEGY File is not completed!";
			return false;
		}

		fieldValue = _tex21_0.getText().trim();
		if( fieldValue==null||fieldValue.length() == 0){
			incompleteReason="The Define Working Directory is not completed!";
			return false;
		}
		fieldValue = _tex20_0.getText().trim();
		if( fieldValue==null||fieldValue.length() == 0){
			incompleteReason="The Cores per Node is not completed!";
			return false;
		}
		fieldValue = _tex18_0.getText().trim();
		if( fieldValue==null||fieldValue.length() == 0){
			incompleteReason="The Available Memory is not completed!";
			return false;
		}
		fieldValue = _tex19_0.getText().trim();
		if( fieldValue==null||fieldValue.length() == 0){
			incompleteReason="The Available Local Disk is not completed!";
			return false;
		}
		
		// The output X range is edited in Advanced Settings or filled from the model header, which
		// is why the message points to the advanced settings.
		fieldValue = _tex14_0.getText().trim();
		if( fieldValue==null||fieldValue.length() == 0){
			incompleteReason="The output range in advanced settings is not completed!";
	
			return false;
		}
		fieldValue = _tex14_1.getText().trim();
		if( fieldValue==null||fieldValue.length() == 0){
			incompleteReason="The output range in advanced settings is not completed!";
			
			return false;
		}
		fieldValue = _tex14_2.getText().trim();
		if( fieldValue==null||fieldValue.length() == 0){
			incompleteReason="The output range in advanced settings is not completed!";
		
			return false;
		}
				
		return true;
	}
	
	/**
	 * Returns the start shot, or 1 when the text is not an integer. It never throws, but like the
	 * other getters it sets incompleteReason first.
	 */
	public int getStartShotID() {
		incompleteReason="Start Shot must be a positive number.";
		String  text=_tex2_0.getText();
		int eshot=1;
		try {
			eshot = Integer.parseInt(text);
		} catch (NumberFormatException e) {
			eshot=1;
		}
		return eshot;
	}

	/**
	 * Returns 0 for a blank field and throws for a non-integer or negative value. Otherwise it
	 * opens the input SEGY and reads the 4-byte big-endian integer at byte 3260, the value
	 * setPrepSegyParameters reads as the number of shots. When that count is positive it caps the
	 * result: an end of 150 with 100 shots returns 100. A file that cannot be opened or read
	 * rethrows with a "Cannot read the file" message.
	 */
	public int getEndShotID() throws Exception {
		incompleteReason="End Shot must be an integer.";
		String text = _tex2_1.getText();
		if(text==null || text.trim().length()==0)
			return 0;
		int eshot = 0;
		try {
			eshot = Integer.parseInt(text);
		} catch (NumberFormatException e) {
			throw new Exception(incompleteReason);
		}
		if(eshot < 0) {
			incompleteReason = "End shot must be larger and equal 0";
			throw new Exception(incompleteReason);
		}
		
		if(this._inputField.getText().trim()!=null) {
			int nshot;
			RandomAccessFile raf = null;
			try
			{
				raf = new RandomAccessFile(_inputField
						.getText().trim(), "r");
				raf.seek(3260);
				nshot = raf.readInt();
			} catch (Exception e) {
				incompleteReason = "Cannot read the file:"
					+ _inputField.getText().trim();
				throw e;
			} finally {
				if (raf != null)
					raf.close();
			}
			if (nshot > 0 && eshot > nshot)
				eshot = nshot;
		}
		
		return eshot;
	}
	
	/**
	 * Parses start, end and interval in that order, each getter updating incompleteReason before
	 * it parses. The start must then not exceed the end; equal values pass.
	 */
	public void checkVelocityOptions() throws Exception
	{
		float startValue = this.getStartVelocity();
		float endValue = this.getEndVelocity();
		this.getVelInterval();
		this.incompleteReason = "Velocity From must be smaller than Velocity To";
		if(startValue>endValue)
			throw new Exception(incompleteReason);
	}
	/**
	 * Throws NumberFormatException for text that is not a float, leaving the message set above for
	 * checkFieldValue.
	 */
	public float getStartVelocity() {
		incompleteReason="Start velocity must be a number.";
		String text = _tex4_0.getText();
		return Float.parseFloat(text);
	}
	
	public float getEndVelocity() {
		incompleteReason = "End velocity must be a number.";
		String text = _tex4_1.getText();
		return Float.parseFloat(text);
	}

	public float getVelInterval() {
		incompleteReason = "Velocity interval must be a number.";
		String text = _tex4_2.getText();
		return Float.parseFloat(text);
	}
	
	/**
	 * Opens a modal dialog holding the fold-normalization box, the crooked-line Y-limit and the
	 * output X range. These are the dialog's own field objects, so edits take effect at once and
	 * Ok only closes the dialog. The Y-limit feeds the second bin size value in savePar.
	 */
	private void advSetting(){
		final JDialog dlg=new JDialog(this,"Advanced Settings",true);
		Container c=dlg.getContentPane();
		c.setLayout(new GridLayout(4,1));
		JPanel pn2=new JPanel(new FlowLayout(FlowLayout.LEFT));
		pn2.add(_r1);
		c.add(pn2);
		JPanel pn1=new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel label = new JLabel(" Crooked Line Y-Limit (Multiples of Receiver Spacing):   ");
		pn1.add(label);  
		pn1.add(_tex_ylimit); 
		c.add(pn1);
		pn2=new JPanel(new FlowLayout(FlowLayout.LEFT));
		pn2.add(new JLabel("Output Range:    MinX"));  
		pn2.add(_tex14_0);
		pn2.add(new JLabel("   MaxX"));
		pn2.add(_tex14_1);
		pn2.add(new JLabel("   DX"));
		pn2.add(_tex14_2);
		c.add(pn2);
		JPanel pn3=new JPanel();
		JButton bt=new JButton("Ok");
		bt.addActionListener(new ActionListener(){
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
	 * Disables Queue, Apply and Restart while it follows the log. At end of stream it stops if the
	 * job's process has exited; otherwise it sleeps 50 ms and reads again, because the job is still
	 * appending. Only lines of the form
	 * "Progress:0:v:..." with at least four parts count. For example, "Progress:0:45:x" sets the
	 * bar to 45, and v = -1 ends the loop. A non-integer field throws, and the buttons are
	 * re-enabled afterwards. Returns false when the process exited first.
	 */
	private boolean showProgress(InputStream inp) {
				if (inp == null)
					return true;
				boolean set=true;
				boolean exitedFirst=false;
				String line=null;
				String[] st=null;
				_southBut[0].setEnabled(false);
				_southBut[1].setEnabled(false);
				_southBut[2].setEnabled(false);
				
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(inp));
				while (set) {
					// Whether the process has exited is sampled before the read. End of stream
					// therefore counts as final only when the process was already gone before that
					// read, by which time its last output has been consumed.
					boolean exited = _runProc != null && !_runProc.isAlive();
					line = br.readLine();
					if (line == null) {
						if (exited) {
							exitedFirst = true;
							break;
						}
						Thread.sleep(50);
						continue;
					}
					line = line.trim();
					if (line.length() == 0)
						continue;// empty line
					if (line.equals("EOD"))
						continue;
					if (!line.startsWith("Progress"))
						continue;
					// The line is split on colons. Parts two and three must be integers; a
					// non-integer ends the loop through the catch below.
					st = line.split(":");
					if (st.length < 4)
						continue;
					int v0 = Integer.parseInt(st[1]);
					if (v0 != 0)
						continue;
					int v = Integer.parseInt(st[2]);
					if (v == -1) {
						set = false;
						_statusBar.setText(" ");
						_statusBar.setProgressValue(0);
					} 
					else 
					{ 
					    // After Abort the text is blanked, but the bar still moves with later
					    // progress lines.
					    if(abortFlag==0)
						_statusBar.setText("Generating VTCUBE SEGY ...");
					    else if(abortFlag==1)
							_statusBar.setText(" ");
						_statusBar.setProgressValue(v);
					}
				}
				br.close();
			} catch (Exception e) {
				Debug.printStackTrace(e);
			}
				
				
				_southBut[0].setEnabled(true);
				_southBut[1].setEnabled(true);
				_southBut[2].setEnabled(true);
				

				// Listeners receive VTCUBE_sgy after every monitored run, whether it ended by the
				// -1 marker, by an exception or by the process exiting.
				if (_changeSupport != null)
					_changeSupport.firePropertyChange("VTCUBE_sgy", null, new Boolean(true));
				// True when the -1 marker was seen, and also when an exception ended the loop.
				return !exitedFirst;
	}
	
	/**
	 * Setting _procState to 1 stops the pipeToLog copy loop. Off Windows, the kill_<type>_mpi
	 * script is run with the machine file; on Windows nothing else is done.
	 */
	private void killJob(String type) {
		_procState=1;
		if(FileNameManager.osName != "window"){
			String tomohome = Preferences.getPrefHome();
			String command = tomohome + "/cluster/kill_"+type+"_mpi " + System.getProperty("user.home")
					+ "/.torvatec/thrustline/machines.txt";
			try {
				Runtime rt = Runtime.getRuntime();
				rt.exec(command);
				// The buttons are re-enabled as soon as the kill command is started, without
				// waiting for it or for showProgress to finish.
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
	 * Fills the output X range from the first line of a text model: MinX is x0, MaxX is x0 +
	 * dx*(nx-1) and DX is dx. For nx 101, dx 12.5 and x0 1000, MaxX is 2250.0. nz, z0 and the
	 * layer flag are parsed only so that a malformed header fails. Any failure is printed and
	 * returns false, with the fields unchanged because they are set last.
	 */
	private boolean setModelParameters(String rmsFileName) {
		if (rmsFileName == null || rmsFileName.trim().length() == 0)
			return false;
		try {
			// first read model header line
			BufferedReader textInput = new BufferedReader(new FileReader(
					rmsFileName));
			String tmpStr = textInput.readLine();
			StringTokenizer tokenizer = new StringTokenizer(tmpStr);
			textInput.close();
			
			// nx, nz, dx, [dz,] x0, z0, layer flag
			int m = tokenizer.countTokens();
			int nx = Integer.parseInt(tokenizer.nextToken());
			int nz = Integer.parseInt(tokenizer.nextToken());
		    float dx = Float.parseFloat(tokenizer.nextToken());
		   float dz = dx;
		    // Seven tokens mean a separate dz is present; with any other count the fourth token is
		    // read as x0.
		    if (m==7) {
		    	dz= Float.parseFloat(tokenizer.nextToken());
		    }
		    float x0 = Float.parseFloat(tokenizer.nextToken());
		    float xn=x0+dx*(nx-1);
		    float z0=Float.parseFloat(tokenizer.nextToken());
		    int layerFlag = Integer.parseInt(tokenizer.nextToken());
			
			
			_tex14_0.setText(Float.toString(x0));
			_tex14_1.setText(Float.toString(xn));
			_tex14_2.setText(Float.toString(dx));
			
			return true;
		} catch (Exception e) {
			Debug.printStackTrace(e);
			return false;
		}
	}

	/**
	 * Seeds most of the form from fixed byte positions in the SEGY header, read big-endian through
	 * RandomAccessFile. A null argument makes it use the input field. Offsets, spacing, elevation
	 * and the ff values are stored in tenths and divided by 10. Any open or read error is printed
	 * and returns false, and fields set before the error stay changed.
	 */
	private boolean setPrepSegyParameters(String segyFileName) {

		// read header parameters from segy file
		if (segyFileName == null)
			segyFileName = _inputField.getText();
		if (segyFileName == null || segyFileName.trim().length() == 0)
			return false;
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(segyFileName, "r");

			// Measurement System
			raf.seek(3254);
			int iunit = raf.readUnsignedShort();
			String unitString = null;

			// unitString is not used anymore
			if (iunit == 1) {
				unitString = "(m)";
			} else if (iunit == 2) {
				unitString = "(ft)";
				// A unit code of 2 replaces the velocity range with foot-sized defaults; other
				// codes leave the range as it is.
				_tex4_0.setText(String.valueOf(8200.0));
				_tex4_1.setText(String.valueOf(19680.0));
				_tex4_2.setText(String.valueOf(164.0));
			} else if (iunit == 3) {
				unitString = "(km)";
			} else { 
				unitString = "";
			}

			// number of shots
			raf.seek(3260);
			int ns = raf.readInt();

			// offsets
			raf.seek(3276);
			// Both offsets are made positive and the larger becomes the maximum; a raw 24000 gives
			// 2400.0.
			float minOffset = Math.abs(raf.readInt() / 10.0f);
			float maxOffset = Math.abs(raf.readInt() / 10.0f);
			maxOffset = Math.max(minOffset, maxOffset);
			minOffset = 0;

			float ff1 = raf.readInt() / 10.0f;
			float ff2 = raf.readInt() / 10.0f;
			float ff3 = raf.readInt() / 10.0f; 
			float ff4 = raf.readInt() / 10.0f;
			// Each ff pair falls back to 8 and 48 when either of its values is not positive or is
			// above 500. Only ff1 and ff4 reach the form, truncated to integers.
			if(ff1 <= 0 || ff2 <= 0 || ff1 > 500 || ff2 > 500 ) {
				ff1 = 8;
				ff2 = 8;
			}
			if(ff3 <= 0 || ff4 <= 0 || ff3 > 500 || ff4 > 500){
				ff3 = 48;
				ff4 = 48;
			}
			
			_tex6_0.setText("" + (int)ff1);
			_tex6_1.setText("" + (int)ff4);

			raf.seek(3272);
			float traceSpacing = raf.readInt() / 10.0f;
			
			//
			// Output time
			//
			raf.seek(3220);
			int nz = raf.readUnsignedShort();
			raf.seek(3216);
			// The interval is the raw value divided by 1000, and the trace length is the interval
			// times (samples - 1). A raw 4000 with 1001 samples gives 4.0 and 4000.0, and the
			// length is used for both the input length and the output maximum time.
			float dz = raf.readUnsignedShort() / 1000.0f;
			float intmax = dz * (nz - 1);
			float outtmax = intmax;

			// last shot
			if (ns == 0) {
				_tex2_1.setText("");
			} else {
				_tex2_1.setText("" + ns);
			}

			// elevation
			raf.seek(3360);
			float dm = raf.readInt() / 10.0f;
			// The elevation fills the datum only when it is empty, so a value typed or loaded
			// earlier takes precedence.
			if(_tex12_0.getText().trim().equals(""))
			    _tex12_0.setText(""+dm);

			// replacement velocity
			raf.seek(3692);
			short rv = raf.readShort();
			// A zero velocity leaves the field empty, and checkFieldValue then rejects the form
			// until the user enters one.
			if(rv == 0) {
				_tex12_1.setText("");
			}else{
				_tex12_1.setText(Integer.toString(rv));
			}

			// number of offsets
			float doff = 200;
			// The section count is (int)(maxOffset/doff + 1.5), with doff 656 for unit code 2 and
			// 200 otherwise: 2400.0 / 200 + 1.5 = 13.5 gives 13.
			if (iunit == 2) {
				doff = 656;
			}
			
			
			_tex16_1.setText("" + maxOffset);
			_tex16_2.setText(""+(int)(maxOffset/doff+1.5));
			_tex8_0.setText(""+traceSpacing);
			_tex3_0.setText(""+intmax);
			_tex15_1.setText("" + outtmax);
			_tex15_2.setText("" + dz);
			
			return true;
		} catch (Exception e) {
			Debug.printStackTrace(e);
			return false;
		} finally {
			if (raf != null)
				try {
					raf.close();
				} catch (Exception ce) {
				}
		}
	}

	/**
	 * With a project open, sets the input name to the project's last prep SEGY, the output to a
	 * new stkcube name and the model to the current tomography grid model. Each is set only when
	 * one is found.
	 */
	private void setFileName1() {
		if(FileNameManager.projectName==null) return;

		String inSegyName = FileNameManager.getLastProcessBaseFileName("_prep.",".sgy");
		if(inSegyName!=null) {
			_inputField.setText(inSegyName);
		}
		
		String outSegyName = FileNameManager.getNewProcessBaseFileName("_stkcube.",".sgy");
		if(outSegyName!=null) {
			_tex13_0.setText(outSegyName);
		}
		
		String tomoModelName = FileNameManager.getCurrentTomoGridModelFileName();
		if(tomoModelName!=null){
			_tex7_0.setText(tomoModelName);
		}

	}
	
	/**
	 * Called only when no parameter file was loaded. It sets the layer name from the last .lay
	 * file when a project is open, and the local working directory from psdmParms for
	 * vtcube_stackcube.
	 */
	private void setFileName2() {

		if(FileNameManager.projectName!=null) {
			String layerFileName = FileNameManager.getLastFileName(".lay");
			_tex11_0.setText(layerFileName);
		}
		psdmParms parms = new psdmParms("vtcube_stackcube");
		_tex21_0.setText(parms.workingDirectory);
	}
	
	/**
	 * Returns the most recently modified of the three _rmsvel model variants, or the plain _rmsvel
	 * model when none of them exists. A missing variant counts as time 0. Only a strictly newer
	 * time replaces the current pick, so ties keep the earlier candidate in XT, VX, VT order.
	 */
	private String getRmsFileName() {
		String nameXT = FileNameManager.getLastProcessBaseFileName("_rmsvel_XT.",".mdl");
		String nameVX = FileNameManager.getLastProcessBaseFileName("_rmsvel_VX.",".mdl");
		String nameVT = FileNameManager.getLastProcessBaseFileName("_rmsvel_VT.",".mdl");
		
		if(nameXT==null && nameVX==null && nameVT==null) {
			String name1 = FileNameManager.getLastProcessBaseFileName("_rmsvel.",".mdl");
			return name1;
		}
		
		long xt = 0, vx =0, vt = 0;
		if(nameXT !=null) {
			File file = new File(nameXT);
			xt = file.lastModified();
		}
		if(nameVX!=null) {
			File file = new File(nameVX);
			vx = file.lastModified();
		}
		if(nameVT!=null) {
			File file = new File(nameVT);
			vt = file.lastModified();
		}
		
		String name = nameXT;
		long time = xt;
		if(vx>time) {
			name = nameVX;
			time = vx;
		}
		if(vt > time) {
			name = nameVT;
			time = vt;
		}
		
		return name;
	}

	/**
	 * Opens the 2D geometry display for the input SEGY, or shows an error when the field is blank.
	 */
	private void geometryMap() {
		String inSegyFileName = _inputField.getText();
		if(inSegyFileName==null||inSegyFileName.trim().length()==0) {
	  		String msg = "Error: SEGY file is not valid.";
	  		JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);			
		} else {
			new DisplayGeometry2D(this,inSegyFileName, null);
		}
	}
	
	/**
	 * Writes an XML history next to the output, named by replacing the text after the last dot
	 * with .hst, so out.sgy gives out.hst; an existing file is deleted first. The tree has
	 * project, module, parent, input (with its model and parameters) and output elements, and the
	 * parameters are formatted as in savePar. A failed save names the file in its message; any
	 * earlier failure shows a generic message.
	 */
	private void saveHisFile(String output){
		try{
			String xmlFile =null;
			int p = output.lastIndexOf('.');
			if(p>0)
				xmlFile = output.substring(0, p)+".hst";
			else
				xmlFile = output+".hst";
						
			File f=new File(xmlFile);
			if (f.exists()) f.delete();
			
			String input=_inputField.getText(); 
			
			Document xdoc=XmlUtility.createXMLDocument();
			Element rootEle=xdoc.createElement("ThrustLineHistory");
			xdoc.appendChild(rootEle);
			
			// A missing project name is recorded as the text "null".
			String value = FileNameManager.projectName;
			if(value==null) value="null";
			Element fieldEle=xdoc.createElement("project");
			XmlUtility.appendTextNode(fieldEle, "Name", value, xdoc);
			rootEle.appendChild(fieldEle);
			
			fieldEle=xdoc.createElement("module");
			XmlUtility.appendTextNode(fieldEle, "Name", "VTCUBE", xdoc);
			rootEle.appendChild(fieldEle);
			
			fieldEle=xdoc.createElement("parent");
			// The parent entry is the history file name that FileNameManager derives from the
			// input file.
			XmlUtility.appendTextNode(fieldEle, "Name", FileNameManager.getFileName(input,".hst"), xdoc);
			rootEle.appendChild(fieldEle);
			
			fieldEle=xdoc.createElement("input");
			XmlUtility.appendTextNode(fieldEle, "Name", input, xdoc);
			rootEle.appendChild(fieldEle);
			{
				Element subfieldEle=xdoc.createElement("Model");
				XmlUtility.appendTextNode(subfieldEle, "Name", _tex7_0.getText(), xdoc);
				fieldEle.appendChild(subfieldEle);
				
				subfieldEle=xdoc.createElement("Parameters");
				if (_tex2_1.getText()==null || _tex2_1.getText().equals("")){
					value =_tex2_0.getText()+" "+0+" "+_tex2_2.getText();
				}else{
					value =_tex2_0.getText() + " " + _tex2_1.getText() + " " + _tex2_2.getText();
				}
				XmlUtility.appendTextNode(subfieldEle, "Shot Range (Min, Max, Inc)", value, xdoc);
				
				XmlUtility.appendTextNode(subfieldEle, "Max Input Data Length (ms)", _tex3_0.getText(), xdoc);
				
				XmlUtility.appendTextNode(subfieldEle, "Velocity Range (Min, Max, Inc)", _tex4_0.getText() + "  " + _tex4_1.getText() + " "+ _tex4_2.getText(), xdoc);
				
				XmlUtility.appendTextNode(subfieldEle, "VTI Eta Range (Min, Max, Inc)", _tex5_0.getText() + "  " + _tex5_1.getText() + "  "+ _tex5_2.getText(), xdoc);
				
				// The bin size holds the same values as the parameter file, joined by a single
				// space: spacing 20.0 and Y-limit 80 give "10.0 800.0".
				float dx=Float.parseFloat(_tex8_0.getText());
				value =""+dx*0.5+" "+dx*0.5*Integer.parseInt(_tex_ylimit.getText());
				XmlUtility.appendTextNode(subfieldEle, "Bin Size", value, xdoc);
				
				XmlUtility.appendTextNode(subfieldEle, "Max Offset", _tex16_1.getText(), xdoc);
				
				value = _r1.isSelected() ? "1":"0";
				XmlUtility.appendTextNode(subfieldEle, "Fold Normalization (1=TRUE, 0=FALSE)", value, xdoc);
				
				if (_tex12_1.getText()==null ||_tex12_1.getText().trim().equals("")){
					value =_tex12_0.getText()+" "+0;
				}else{
				value =_tex12_0.getText()+" "+_tex12_1.getText();    }
				XmlUtility.appendTextNode(subfieldEle, "Datum and Replacement Velocity", value, xdoc);
				
				XmlUtility.appendTextNode(subfieldEle, "Output X-Range (Min, Max, Inc)", _tex14_0.getText() + " " + _tex14_1.getText() + " "+ _tex14_2.getText(), xdoc);
				
				XmlUtility.appendTextNode(subfieldEle, "Output Y-Range (Min, Max, Inc)", "0.0" + "  " + "0.0" + "  " + _tex14_2.getText(), xdoc);
				
				XmlUtility.appendTextNode(subfieldEle, "Output Time (Min, Max, Inc)", _tex15_0.getText() + " " + _tex15_1.getText() + " "+ _tex15_2.getText(), xdoc);
				
				XmlUtility.appendTextNode(subfieldEle, "Stretch Limit (%)", _tex17_0.getText(), xdoc);
				
				fieldEle.appendChild(subfieldEle);
			}
			
			
			fieldEle=xdoc.createElement("output");
			XmlUtility.appendTextNode(fieldEle, "Name", output, xdoc);
			rootEle.appendChild(fieldEle);
			
			try
			{
				XmlUtility.saveXMLDocument(xdoc, xmlFile);
			} catch (Exception e) {
				Debug.printStackTrace(e);
				JOptionPane.showMessageDialog(this,"Can not save to "+xmlFile); 
				return;
			}
		}catch(Exception e){
			Debug.printStackTrace(e);
			JOptionPane.showMessageDialog(this,"Can not save the vtcube.hst file"); 
		}
	}

}
