/*
 * Builds a Swing dialog that collects Kirchhoff depth migration settings in a prestack form
 * (postpType 0) or a poststack form (postpType 1), and writes them to a fixed-order .par text file
 * that load reads back block by block. When the dialog opens, it tries to load the project's saved
 * .par. If that fails, it fills the fields from the input SEG-Y binary header and from the first
 * line of the velocity model. Apply and Restart write the .par and start kpsdm_mpi on a worker
 * thread, which follows the log's Progress lines to drive the status bar. Queue instead hands a
 * script template to a job scheduler dialog. load, savePar, saveParQueue and saveHisFile all share
 * the form fields, advancedSetting and modelZ0, so their block order and field meanings must stay
 * in step.
 */
package com.torvatec.thrustLine.pstm;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.format.XmlUtility;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.gui.util.SetWorkingDirectoryDialog;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.prep.script.BuildScriptDialog2;
import com.torvatec.thrustLine.psdm.WorkingDirectionDialog2;
import com.torvatec.thrustLine.psdm.psdmParms;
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

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
 * The dialog is its own ActionListener. Menu items and buttons carry short action commands
 * ("apply", "sas", "bw5", and so on), and actionPerformed dispatches on them. A few menu items use
 * inline listeners instead.
 */
public class KirchhoffPSDM extends JDialog implements ActionListener {
	
	/**
	 * Is 0 during a normal run and 1 after Abort. While it is 1, showProgress blanks the status
	 * text instead of showing "Migration in Progress...". Queue, Apply and Restart reset it to 0.
	 */
	private int abortFlag =0;
	
	StatusBar           _statusBar= null;
	
	/**
	 * load, savePar, saveParQueue, setModelParameters, setFileName2 and saveHisFile read and write
	 * this dialog's public fields. The constructor therefore creates it before the first call to
	 * load.
	 */
	PSDMAdvancedDialog  advancedSetting = null;

	/**
	 * _workingDir is not created in createWidgets but in createCenter, so it stays null until
	 * createCenter has run. Each later createCenter call replaces it.
	 */
	private FilePanel _inputField,       // input segy file 
			  _modelDepthFile,   // model file
			  _outputField,   // output migration SEGY file 
			  _workingDir;    // local working directory


	JTextField          _shotMin = null;  //migration shot range from

	JTextField          _tex2_1 = null;  //migration shot range to

	JTextField          _tex2_2 = null;  //shot increment 

	JTextField          _tex3_0 = null;  // input Tmax 

	JTextField          _tex5_0 = null;  // model file

	JTextField          _freqLow = null;  // bandpass low cut

	JTextField          _freqHigh = null;  // bandpass high cut
	
	JTextField          _tex7_0 = null;  //trace spacing

	JTextField          _tex8_0 = null; 

	JTextField          _tex10_0 = null;

	JTextField          _tex11_0 = null; 

	JTextField          _tex11_1 = null; 

	JTextField          _tex13_0 = null;  // CIP gather file

	JTextField          _tex14_0 = null;  //Output X-min

	JTextField          _tex14_1 = null;  //Output X-max

	JTextField          _tex14_2 = null;  //Output X-inc

	JTextField          _tex15_0 = null; 

	JTextField          _tex15_1 = null; 

	JTextField          _tex15_2 = null; 

	JTextField          _tex16_0 = null;  //min offset, max, deltaoffset

	JTextField          _tex16_1 = null; 

	JTextField          _tex16_2 = null; 

	JTextField          _tex17_0 = null;  // stretch limit

	JTextField          _tex22_0 = null;  // Mute angle

	JTextField          _tex18_0 = null;  // memory

	JTextField          _tex19_0 = null;  // disk

	JTextField          _tex21_0 = null;  // cores per node

	/**
	 * get_r1 turns this box into the .par CRP value: checked gives 2 and unchecked gives 1. The
	 * poststack form always writes 1, whatever the box shows.
	 */
	JCheckBox           _r1 = null;       // CRP  1=NO, 2=YES
	
	JRadioButton _ray1Btn = null, _ray2Btn = null, _ray3Btn = null, _ray4Btn = null;
	
	JTextField          _tex_maxdep = null;  // max output depth
	JTextField          _tex_outdz = null;   // output dz 
	JTextField          _tex_rspace = null;  // receiver spacing
	JTextField          _tex_numoff=null;

	JTextField          _tex_maxoff=null;
	
	JTextField		_cmpXOffsetField=null;
	JTextField		_cmpXOffsetField2=null;
	
	JTextField		_cmpYOffsetField=null;
	JTextField		_cmpYOffsetField2=null;


	/**
	 * Each getter sets this message before it parses its field. When the parse throws and
	 * isComplete catches the exception, the message left here names the field that failed.
	 */
	private String      incompleteReason = "Form is incomplete";

	JComponent          _center = null;


	/**
	 * savePar and saveParQueue fill this from the model header's z0 token before they write
	 * anything. saveHisFile later uses it for the Output Z range, so a history file reflects the
	 * model that the last save read.
	 */
	float               modelZ0 = 0.0f;

	/**
	 * Set to 1 to 4 by the gmap0 to gmap3 commands. createCenter enables the eta field and its
	 * Browse button only when it is 4.
	 */
	private int _opt = 1;

	/**
	 * Written as the first value of the .par. Restart sets it to 1, while Apply and Queue set it
	 * to 0. load restores whatever the file held.
	 */
	private int _restart=0;

	/**
	 * Holds Queue, Apply and Restart, in that order. showProgress disables the first two while a
	 * run is followed. Abort and Close are not stored here, so they stay usable during a run.
	 */
	private JButton[] _southBut = null;

	/**
	 * True when the constructor's load succeeded. In that case setModelParameters leaves the
	 * output X range alone, and setFileName1 keeps the loaded model name instead of the project's
	 * latest one.
	 */
	private boolean parOK;
	
	/**
	 * 1 is the default. It is replaced by the unsigned short at byte 3254 of the input SEG-Y, or
	 * by the last token of the model header in setFileName2. Any value other than 1 switches
	 * setPrepSegyParameters to the larger default aperture and offset step.
	 */
	private int _iunit = 1; //1=meter

	private Frame               _ownerFrame = null;
	private Frame               _secondaryFrame = null;

	private PropertyChangeSupport _changeSupport = null;
	private JRadioButton _psdmRBtn1;
	private JRadioButton _psdmRBtn2;
	int postpType;
	/**
	 * Forms the "_kpsdm.par" and "_kpsdm.log" suffixes used for the parameter and log files.
	 */
	private String _type = "kpsdm";

	/**
	 * The construction order matters. Fields are created first, then the menus and the panel
	 * (which also creates _workingDir), then advancedSetting, and only then are values loaded.
	 * Each later step writes into objects made by an earlier one.
	 */
	public KirchhoffPSDM(Frame parentFrame, Frame sectionDisplay, JRadioButton psdmRBtn1, JRadioButton psdmRBtn2,
			PropertyChangeSupport pl, int postpType){
		super(parentFrame);
		if(postpType==0){
			setTitle("Prestack Kirchhoff Depth Migration");
		}else{
			setTitle("Poststack Kirchhoff Depth Migration");
		}

		this.postpType=postpType;
		_ownerFrame = parentFrame;
		_secondaryFrame = sectionDisplay;
		_psdmRBtn1 = psdmRBtn1;
		_psdmRBtn2 = psdmRBtn2;
		_changeSupport = pl;
		Container c = getContentPane();
		c.setLayout(new BorderLayout());

		_statusBar = new StatusBar();

		createWidgets();

		setJMenuBar(createMenuBar());
		// The switch to the wave-equation and reverse-time dialogs is offered only in the prestack
		// form.
		if(postpType==0){
			c.add(createSWCH(), BorderLayout.NORTH);
		}
		c.add(createCenter(), BorderLayout.CENTER);
		c.add(_statusBar, BorderLayout.SOUTH);


		// Prestack passes the CRP checkbox to the advanced dialog, and poststack passes null.
		if(advancedSetting==null){
			if(postpType==0){
				advancedSetting=new PSDMAdvancedDialog(this, _r1);
			}else{
				advancedSetting=new PSDMAdvancedDialog(this,null);
			}
		}

		// Reads the project's "_kpsdm.par". load returns false for a missing file or any parse
		// error, and it may already have filled some fields before it fails.
		String parmFile = FileNameManager.getFileName("_"+_type+".par");
		parOK = load(parmFile);
		// Runs even after a successful load. When a project is open, it replaces the input with
		// the project's latest "_prep." SEG-Y and the output with a new "_kpsdm." name. Only the
		// model name survives from the loaded file.
		setFileName1();
		// Default path. setFileName2 fills the model and grid from the model header.
		// setPrepSegyParameters(null) then reads the input SEG-Y chosen by setFileName1, and
		// setModelParameters sets the output X range from the model.
		if(!parOK){
			setFileName2();
			setPrepSegyParameters(null);


			// set up default velocity field file based on prepare setting
			if(FileNameManager.projectName!=null){
				String model = getRmsFileName();
				if (model!=null && !model.equals("")){
					setModelParameters(model);
				}
			}
		}


		WindowListener l = new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				dispose();
		    }
		  };
		addWindowListener(l);

		pack();
		// Uses the location of the frame passed as sectionDisplay, so that argument must not be
		// null.
		setLocation(sectionDisplay.getLocation());
		setVisible(true);
		
	}
	
	/**
	 * Numbers the strategies in button order: Eikonal Solver 1, Maximum Amplitude 2, Shortest Path
	 * 3, Maximum Angle 4. This is the Traveltime Option value written to the .par. It returns 0
	 * when no button is selected.
	 */
	private int getRayOption(){
		if(_ray1Btn.isSelected()) return 1;
		else if(_ray2Btn.isSelected()) return 2;
		else if(_ray3Btn.isSelected()) return 3;
		else if(_ray4Btn.isSelected()) return 4;
		else return 0;
	}
	
	/**
	 * A value outside 1 to 4 leaves the current selection unchanged. A loaded file with an unknown
	 * option therefore keeps Eikonal Solver, which createWidgets preselects.
	 */
	private void setRayOption(int opt){
		if(opt==1) _ray1Btn.setSelected(true);
		else if(opt==2) _ray2Btn.setSelected(true);
		else if(opt==3) _ray3Btn.setSelected(true);
		else if(opt==4) _ray4Btn.setSelected(true);
	}

	/**
	 * Reads the .par in the exact line order that savePar writes. Every label line is skipped
	 * without checking its text, so a file with an added or missing line shifts all later values.
	 * It returns true only on reaching the end. Any exception (a missing line, a short split or a
	 * bad number) is printed and gives false, and the fields filled before that point stay
	 * changed.
	 */
	private boolean load(String pf)
	{
		if(pf==null) return false;
		LineNumberReader reader = null;
		try {
			File file = new File(pf);
			if(!file.exists()||!file.isFile()) return false;

			String[] parts = null;
			reader = new LineNumberReader(new FileReader(file));

			// header
			reader.readLine();		// $KPSDM
			reader.readLine();		// <T>Kirchhoff PSDM
			reader.readLine();		// <H>Help
			reader.readLine();		// #Restart (1=True, 0=False)
			_restart = Integer.parseInt(reader.readLine().trim());

			reader.readLine();		// #Input SEGY File
			// In the poststack form, a saved input that names the CMP copy is mapped back to its
			// source file, for example "a_poststackCMP.sgy" to "a.sgy". copyCMPSegy then rebuilds
			// the copy from the source.
			if(postpType==0){
				_inputField.setFileName(reader.readLine());
			}else{
				String str=reader.readLine();
				if(str.endsWith("_poststackCMP.sgy")){
					str=str.replace("_poststackCMP.sgy", ".sgy");
				}
				_inputField.setFileName(str);
			}

			reader.readLine();		// #Migration Shot Range (Min, Max, Inc) [I3]
			// Splits on runs of whitespace after trimming. Fewer than three tokens throws
			// ArrayIndexOutOfBoundsException, and load returns false.
			parts = reader.readLine().trim().split("\\s+");
			_shotMin.setText(parts[0]);
			_tex2_1.setText(parts[1]);
			_tex2_2.setText(parts[2]);

			reader.readLine();		// #Max Input Data Length (ms) [I1]
			_tex3_0.setText(reader.readLine());

			// savePar writes an empty topography line. These two reads keep the later blocks
			// aligned.
			reader.readLine();		// #Topography File, ignore
			reader.readLine();		// topography file name, ignore
			reader.readLine();		// #Velocity Model File
			String modelfile = reader.readLine();
			_modelDepthFile.setFileName(modelfile);

			// savePar does not read these values back. It recomputes the model X range from the
			// model header.
			reader.readLine(); 				// #Velocity Model X-Range (Min, Max) [F2]
			parts = reader.readLine().trim().split("\\s+");
			advancedSetting._tex_xmin.setText(parts[0]);
			advancedSetting._tex_xmax.setText(parts[1]);

			reader.readLine();		// #Velocity Model Grid Size (DX, DZ) [F2]
			parts = reader.readLine().trim().split("\\s+");
			// Tolerates a line with only DX. A missing DZ leaves the advanced field as it was.
			if(parts.length >= 1)
				advancedSetting._tex_griddx.setText(parts[0]);
			if(parts.length >= 2)
				advancedSetting._tex_griddz.setText(parts[1]);

			reader.readLine();		// #Traveltime Table Sampling Factor [I1]
			advancedSetting._tex_samp.setText(reader.readLine());


			reader.readLine();              // #Traveltime Option [I1]
			setRayOption(Integer.parseInt(reader.readLine()));
			
			reader.readLine();              //  #Mute Angle (Degrees) [F1]
			_tex22_0.setText(reader.readLine());
			
			reader.readLine();		// #Bandpass (Hz) [F2]
			parts = reader.readLine().trim().split("\\s+");
			_freqLow.setText(parts[0]);
			_freqHigh.setText(parts[1]);


			reader.readLine();		// #Migration Aperture [F1]
			_tex8_0.setText(reader.readLine());

			reader.readLine();		// #True Amplitude (1=On, 0=Off)
			// Only the exact value 1 checks the box.
			advancedSetting._trueAmpChk.setSelected(Integer.parseInt(reader.readLine())==1);

			reader.readLine();		// #Stretch Limit (%) [F1]
			_tex17_0.setText(reader.readLine());
			
			reader.readLine();		// #Receiver Spacing [F1]
			_tex_rspace.setText(reader.readLine());


			reader.readLine();		// #Migration Stack
			_outputField.setFileName(reader.readLine());

			reader.readLine();		// #Output X-Range (Min, Max, Inc) [F3]
			parts = reader.readLine().trim().split("\\s+");
			_tex14_0.setText(parts[0]);
			_tex14_1.setText(parts[1]);
			_tex14_2.setText(parts[2]);

			// The form stores the depth extent, not the two endpoints. For example, "100 2100 10"
			// shows a max depth of 2000.0 and a DZ of 10. savePar adds the model z0 back when it
			// writes.
			reader.readLine();           	  // #Output Z-Range (Min, Max, Inc) [F3]
			parts = reader.readLine().trim().split("\\s+");
			float z0= Float.parseFloat(parts[0]);
			float z1= Float.parseFloat(parts[1]);
			_tex_maxdep.setText(""+(z1-z0));
			_tex_outdz.setText(parts[2]);
			
			// The form shows the max offset and the number of sections. "0 2400 200" gives 2400.0
			// and round(2400/200 + 1) = 13. The poststack line "0 0 1" reads back as 0.0 and 1.
			reader.readLine();		// #Offset Sequence (Min, Max, Inc) [F3]
			parts = reader.readLine().trim().split("\\s+");
			float offmin=Float.parseFloat(parts[0]);
			float offmax=Float.parseFloat(parts[1]);
			float offinc=Float.parseFloat(parts[2]);
			_tex_maxoff.setText(""+offmax);
			_tex_numoff.setText(""+Math.round((offmax-offmin)/offinc+1.0f));

			reader.readLine();	        // #Maximum Available Memory (MB) [I1]
			_tex18_0.setText(reader.readLine());

			reader.readLine();         	// #Maximum Local Disk (MB) [I1]
			_tex19_0.setText(reader.readLine());

			reader.readLine();		// #Local Disk Directory
			_workingDir.setFileName(reader.readLine());

			reader.readLine();		// #CPUs
			_tex21_0.setText(reader.readLine());
			
			// The processor total is recomputed on every save, so its value is skipped here.
			reader.readLine();		//#Number of Processors
			reader.readLine();		//skip

			reader.readLine();		// #CRP Gathers (1=No, 2=Yes) [I1]
			// 1 clears the CRP box, and any other number checks it.
			int dms = Integer.parseInt(reader.readLine().trim());
			if(dms==1)
				_r1.setSelected(false);
			else
				_r1.setSelected(true);
			
			// The poststack file may hold an optional CMP block before the sampling factor. The
			// next line is read to test for its header. If it matches, the four offsets are read
			// and the sampling header still has to be skipped. Otherwise the line just read was
			// that header, so the flag stays true and the skip below is not repeated. A prestack
			// file goes straight to the skip.
			boolean samplingHeaderRead = false;
			if(postpType==1){
				String str= reader.readLine();
				samplingHeaderRead = true;
				// This must match exactly, including spacing, the header line that savePar writes.
				if(str!=null && str.compareTo("#CMP Coordinate Offset [I4]")==0){
					samplingHeaderRead = false;
					parts = reader.readLine().trim().split("\\s+");
					_cmpXOffsetField.setText(parts[0]);
					_cmpXOffsetField2.setText(parts[1]);
					
					_cmpYOffsetField.setText(parts[2]);
					_cmpYOffsetField2.setText(parts[3]);
				}
			}
		
			if(!samplingHeaderRead) reader.readLine();		// #Surface Sampling Factor [I1]
			// A missing last line leaves the advanced sampling field unchanged, and load still
			// returns true.
			String line = reader.readLine();
			if(line!=null) advancedSetting._ray_tex_samp.setText(line.trim());
			
			return true;
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if(reader!=null) reader.close();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Writes the kpsdm_mpi parameter file in the block order load expects. The model X range and
	 * the output Z origin come from the model header, not from the form, so the model file must be
	 * readable. Any failure is shown in a dialog and returns false.
	 */
	@SuppressWarnings("resource")
	private boolean savePar(String paf)
	{
		PrintWriter wr = null;
		try {
			File f = new File(paf);
			// Only warns and carries on. The FileOutputStream below then fails on the same file,
			// which leads to the catch.
			if(f.exists()&& !f.canWrite()){
				JOptionPane.showMessageDialog(this,
						"File "+paf+" does not have write permission",
						"Info",
						JOptionPane.INFORMATION_MESSAGE);
			}

			// check modelDepthFile
			String model = _modelDepthFile.getFileName();
			if(model==null || model.trim().length() ==0)
				throw new InvalidFieldException("Input Velocity Depth Model File Must be specified");
			// Only the model's first line, its header, is read here.
			FileReader fr = new FileReader(model);
			BufferedReader br= new BufferedReader(fr);

			String line=br.readLine();
			br.close();
			// Header tokens are taken as nx, nz, dx, dz, x0, z0, where dz is present only in a
			// seven-token header, as in setModelParameters. nz and dz are parsed only to check and
			// skip them.
			StringTokenizer stk = new StringTokenizer(line);
			int m = stk.countTokens();
			int nx = Integer.parseInt(stk.nextToken());
				Integer.parseInt(stk.nextToken());
			float dx = Float.parseFloat(stk.nextToken());
			if(m==7)
				Float.parseFloat(stk.nextToken());
			float x0 = Float.parseFloat(stk.nextToken());
			modelZ0 =  Float.parseFloat(stk.nextToken());

			// Opening the output truncates any existing file at this path.
			wr = new PrintWriter(new FileOutputStream(paf));
			wr.println("$KPSDM");
			wr.println("<T>Kirchhoff PSDM</T>");
			wr.println("<H>Help</H>");
		
			wr.println("#Restart (1=True, 0=False) [C]");
			wr.println(_restart);

			wr.println("#Input SEGY File [B,sgy]");
			// The poststack form writes the name of the CMP copy that copyCMPSegy makes, not the
			// name the user chose.
			wr.println(getCMPSegyFileName(_inputField.getFileName()));
			
			wr.println("#Migration Shot Range (Min, Max, Inc) [I3]");
			// An empty To field is written as 0, for example "1 0 1". isComplete treats an end of
			// 0 as having no upper limit.
			if(_tex2_1.getText() == null || _tex2_1.getText().equals(""))
				wr.println(_shotMin.getText() + " " 
					+ 0 + " " + _tex2_2.getText());
			else
				wr.println(_shotMin.getText() + " " 
						+ _tex2_1.getText() + " " + _tex2_2.getText());

			wr.println("#Max Input Data Length (ms) [I1]");
			wr.println(_tex3_0.getText());
			
			wr.println("#Topography File* [B,sgy]");
			wr.println("");

			wr.println("#Velocity Model File [B,mdl]");	
			wr.println(_modelDepthFile.getFileName());

			wr.println("#Velocity Model X-Range (Min, Max) [F2]");
			// The last model X is x0 + (nx-1)*dx. For example, x0=0, nx=101 and dx=12.5 give "0.0
			// 1250.0".
			wr.println(""+x0+" "
				+ (x0+nx*dx-dx));

			wr.println("#Velocity Model Grid Size (DX, DZ) [F2]");
			wr.println(advancedSetting._tex_griddx.getText()+" "+advancedSetting._tex_griddz.getText());

			wr.println("#Traveltime Table Sampling Factor [I1]");
			wr.println(advancedSetting._tex_samp.getText());
			
			wr.println("#Traveltime Option [I1]");
			wr.println(""+getRayOption());
			
			wr.println("#Mute Angle (Degrees) [F1]");
			wr.println(_tex22_0.getText());
			
			wr.println("#Bandpass (Hz) [F2]");
			wr.println(_freqLow.getText() + " " + _freqHigh.getText());
		
			wr.println("#Migration Aperture [F1]");
			wr.println(_tex8_0.getText());

			wr.println("#True Amplitude (1=On, 0=Off) [R]");
			wr.println(advancedSetting._trueAmpChk.isSelected()?1:0);

			wr.println("#Stretch Limit (%) [F1]");
			wr.println(_tex17_0.getText());

			wr.println("#Receiver Spacing [F1]");
			wr.println(_tex_rspace.getText());
			

			wr.println("#Migration Stack [B,sgy]");
			wr.println(_outputField.getFileName());

			
			wr.println("#Output X-Range (Min, Max, Inc) [F3]");

			wr.println(_tex14_0.getText() + "  "+_tex14_1.getText() + "  "+_tex14_2.getText());
			// A non-numeric depth throws here. The catch then deletes the partly written file.
			float maxDep=Float.parseFloat(_tex_maxdep.getText()); 
			wr.println("#Output Z-Range (Min, Max, Inc) [F3]");
			// For example, modelZ0=-200, max depth 3000 and DZ "10" give "-200.0 2800.0 10".
			wr.println(modelZ0 + " "+(modelZ0+maxDep)+" "+_tex_outdz.getText());

			wr.println("#Offset Sequence (Min, Max, Inc) [F3]");
			// The minimum offset is always 0, and the step is max/(sections-1). 2400 and 13 give
			// "0 2400.0 200.0", while a single section repeats the max as the step: "0 2400.0
			// 2400.0". Poststack always writes "0  0  1".
			if( postpType==0 ){
				float maxOff=Float.parseFloat(_tex_maxoff.getText()); 
				int noff =Integer.parseInt(_tex_numoff.getText());
				float doff=maxOff;
				if(noff>1){
					doff = maxOff/(noff-1);
				}
				wr.println("0 "+maxOff+" "+doff);
			}else{
				wr.println("0  0  1");
			}

			wr.println("#Maximum Available Memory (MB) [I1]");
			wr.println(_tex18_0.getText());

			wr.println("#Maximum Available Local Disk (MB) [I1]");
			wr.println(_tex19_0.getText());

			wr.println("#Local Disk Directory [B]");
			wr.println(_workingDir.getFileName());

			wr.println("#CPUs per Node [I1]");
			wr.println(_tex21_0.getText());

			wr.println("#Number of Processors [I1]");
			// The processor total is cores per node times the number of lines in machines.txt,
			// blank lines included. For example, 2 cores and 8 lines give 16. A missing machines
			// file throws into the catch, which deletes the partial .par.
			String machines = System.getProperty("user.home")+
				"/.torvatec/thrustline/machines.txt";
			FileReader frr = new FileReader(machines);
			BufferedReader brr = new BufferedReader(frr);
			int count = 0;
			while (brr.readLine()!=null) count++;
			brr.close();
			frr.close();
			wr.println(Integer.parseInt(_tex21_0.getText())*count);

			wr.println("#CRP Option (1=No, 2=Yes) [I1]");
			wr.println(get_r1());  //true if crp gather 

			// The CMP block is written only in the poststack form, and only when both start fields
			// are non-blank. load recognises the block by its exact header line.
			if( postpType==1 ){
				String s1=_cmpXOffsetField.getText();
				String s2=_cmpYOffsetField.getText();
				if( s1!= null && s1.trim().length()==0){
					s1=null;
				}
				if( s2!= null && s2.trim().length()==0){
					s2=null;
				}
				
				if( s1!=null && s2!=null ){
					wr.println("#CMP Coordinate Offset [I4]");
					wr.println(_cmpXOffsetField.getText() + "  "
							+_cmpXOffsetField2.getText() + "  "
							+_cmpYOffsetField.getText() + "  "
							+_cmpYOffsetField2.getText());
				}
			
			}
			wr.println("#Raytracing Surface Sampling Factor [I1]");
			wr.println(advancedSetting._ray_tex_samp.getText());

			wr.println("&KPSDM");
			wr.close();

		}catch (Exception e) {
			// wr is set only once the output is open. A failure while reading the model header
			// therefore leaves any existing .par untouched, while a failure after opening removes
			// the partial file.
			if(wr!=null){
				wr.close();
				new File(paf).delete();
			}
			com.torvatec.util.Debug.printStackTrace(e);
			JOptionPane.showMessageDialog(this,  e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Writes the same layout as savePar with three differences. CPUs per node and the processor
	 * total (nodes times cores) come from the scheduler dialog. The CMP block is never written. DZ
	 * goes through parseFloat, so "10" is written as "10.0". Errors are shown in a dialog, and
	 * nothing is returned to the caller.
	 */
	@SuppressWarnings("resource")
	private void saveParQueue(String paf, int numberOfNodes, int coresPerNode)
	{
		try {
			File f = new File(paf);
			if(f.exists()&& !f.canWrite()){
				JOptionPane.showMessageDialog(this,
						"File "+paf+" does not have write permission",
						"Info",
						JOptionPane.INFORMATION_MESSAGE);
			}

			// check modelDepthFile
			String model = _modelDepthFile.getFileName();
			if(model==null || model.trim().length() ==0)
				throw new InvalidFieldException("Input Velocity Depth Model File Must be specified");
			FileReader fr = new FileReader(model);
			BufferedReader br= new BufferedReader(fr);

			String line=br.readLine();
			br.close();
			StringTokenizer stk = new StringTokenizer(line);
			int m = stk.countTokens();
			int nx = Integer.parseInt(stk.nextToken());
				Integer.parseInt(stk.nextToken());
			float dx = Float.parseFloat(stk.nextToken());
			if(m==7)
				Float.parseFloat(stk.nextToken());
			float x0 = Float.parseFloat(stk.nextToken());
			modelZ0 =  Float.parseFloat(stk.nextToken());

			PrintWriter wr = new PrintWriter(new FileOutputStream(paf));
			wr.println("$KPSDM");
			wr.println("<T>Kirchhoff PSDM</T>");
			wr.println("<H>Help</H>");
		
			wr.println("#Restart (1=True, 0=False) [C]");
			wr.println(_restart);

			wr.println("#Input SEGY File [B,sgy]");
			wr.println(getCMPSegyFileName(_inputField.getFileName()));
			
			wr.println("#Migration Shot Range (Min, Max, Inc) [I3]");
			if(_tex2_1.getText() == null || _tex2_1.getText().equals(""))
				wr.println(_shotMin.getText() + " " 
					+ 0 + " " + _tex2_2.getText());
			else
				wr.println(_shotMin.getText() + " " 
						+ _tex2_1.getText() + " " + _tex2_2.getText());

			wr.println("#Max Input Data Length (ms) [I1]");
			wr.println(_tex3_0.getText());
			
			wr.println("#Topography File* [B,sgy]");
			wr.println("");

			wr.println("#Velocity Model File [B,mdl]");	
			wr.println(_modelDepthFile.getFileName());

			wr.println("#Velocity Model X-Range (Min, Max) [F2]");
			wr.println(""+x0+" "
				+ (x0+nx*dx-dx));

			wr.println("#Velocity Model Grid Size (DX, DZ) [F2]");
			// A non-numeric DZ throws here and ends the write in the catch.
			float mdz=Float.parseFloat(advancedSetting._tex_griddz.getText());
			wr.println(advancedSetting._tex_griddx.getText()+" "+mdz);

			wr.println("#Traveltime Table Sampling Factor [I1]");
			wr.println(advancedSetting._tex_samp.getText());
			
			wr.println("#Traveltime Option [I1]");
			wr.println(""+getRayOption());
			
			wr.println("#Mute Angle (Degrees) [F1]");
			wr.println(_tex22_0.getText());
			
			wr.println("#Bandpass (Hz) [F2]");
			wr.println(_freqLow.getText() + " " + _freqHigh.getText());
		
			wr.println("#Migration Aperture [F1]");
			wr.println(_tex8_0.getText());

			wr.println("#True Amplitude (1=On, 0=Off) [R]");
			wr.println(advancedSetting._trueAmpChk.isSelected()?1:0);

			wr.println("#Stretch Limit (%) [F1]");
			wr.println(_tex17_0.getText());

			wr.println("#Receiver Spacing [F1]");
			wr.println(_tex_rspace.getText());
			

			wr.println("#Migration Stack [B,sgy]");
			wr.println(_outputField.getFileName());

			
			wr.println("#Output X-Range (Min, Max, Inc) [F3]");

			wr.println(_tex14_0.getText() + "  "+_tex14_1.getText() + "  "+_tex14_2.getText());
			float maxDep=Float.parseFloat(_tex_maxdep.getText()); 
			wr.println("#Output Z-Range (Min, Max, Inc) [F3]");
			wr.println(modelZ0 + " "+(modelZ0+maxDep)+" "+_tex_outdz.getText());

			wr.println("#Offset Sequence (Min, Max, Inc) [F3]");
			if( postpType==0 ){
				float maxOff=Float.parseFloat(_tex_maxoff.getText()); 
				int noff =Integer.parseInt(_tex_numoff.getText());
				float doff=maxOff;
				if(noff>1){
					doff = maxOff/(noff-1);
				}
				wr.println("0 "+maxOff+" "+doff);
			}else{
				wr.println("0  0  1");
			}

			wr.println("#Maximum Available Memory (MB) [I1]");
			wr.println(_tex18_0.getText());

			wr.println("#Maximum Available Local Disk (MB) [I1]");
			wr.println(_tex19_0.getText());

			wr.println("#Local Disk Directory [B]");
			wr.println(_workingDir.getFileName());

			wr.println("#CPUs per Node [I1]");
			wr.println(coresPerNode);

			wr.println("#Number of Processors [I1]");
			// For example, 4 nodes with 8 cores each give 32.
			wr.println(numberOfNodes*coresPerNode);

			wr.println("#CRP Option (1=No, 2=Yes) [I1]");
			wr.println(get_r1());  //true if crp gather 
			wr.println("#Raytracing Surface Sampling Factor [I1]");
			wr.println(advancedSetting._ray_tex_samp.getText());

			wr.println("&KPSDM");
			wr.close();

		}catch (Exception e) {
			com.torvatec.util.Debug.printStackTrace(e);
			JOptionPane.showMessageDialog(this,  e.getMessage());
		}
	}

	/**
	 * The .par uses 1 for no CRP gathers and 2 for CRP gathers. The poststack form always gives 1.
	 */
	private int get_r1(){
		if(postpType==0){
			return (_r1.isSelected())?2:1; 
			
		}else{
			return 1; 
		}
	}

	/**
	 * Picking wave-equation or reverse-time migration closes this dialog, clicks the caller's
	 * matching radio button, and shows the secondary frame. The Kirchhoff button starts selected.
	 */
	private JPanel createSWCH(){
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		JRadioButton waveRadio= new JRadioButton("Wave-Equation Migration");
		panel.add(waveRadio);
	 	  ActionListener l = new ActionListener(){
	 	    public void actionPerformed(ActionEvent e){
	 	    	dispose();
	 	    	_psdmRBtn1.doClick();
	 	    	_secondaryFrame.setVisible(true);
	 	    }
	 	  };
	 	 waveRadio.addActionListener(l);
	 	JRadioButton rtmRadio = new JRadioButton("Reverse-Time Migration");
		panel.add(rtmRadio);
	 	  l = new ActionListener(){
	 	    public void actionPerformed(ActionEvent e){
	 	    	dispose();
	 	    	_psdmRBtn2.doClick();
	 	       	_secondaryFrame.setVisible(true);
	 	    }
	 	  };
	 	 rtmRadio.addActionListener(l);		
		JRadioButton kirchhoffRadio = new JRadioButton("Kirchhoff Migration",true);
		panel.add(kirchhoffRadio);
		ButtonGroup group=new ButtonGroup();
		group.add(waveRadio);
		group.add(kirchhoffRadio);
		return panel;
	}

	/**
	 * Creates the fields with their default text. It must run before createCenter, load and the
	 * setters, which all use these objects.
	 */
	private void createWidgets(){
		int cols = 6;

		//panel 0 before advanced setting
		
		_inputField = new FilePanel("Input SEGY File:", 
				"Input SEGY File:", 
				0, 		// open
				true,
				"*.sgy");
		_inputField.setColumns(30);

	
		_shotMin       = new JTextField("1",      cols);
		_tex2_1        = new JTextField("9999",        cols);
		_tex2_2        = new JTextField("1",        cols);
	
		_tex3_0        = new JTextField("8000",        cols);

		_modelDepthFile = new FilePanel( "Input Velocity Depth Model File:", "Input Velocity Depth Model File:", 0, true, "*.mdl");
		_modelDepthFile.setColumns(30);
		_tex5_0 = new JTextField("", 30);
		
		_freqLow       = new JTextField("6",       cols);
		_freqHigh       = new JTextField("65",       cols);

		_tex7_0         = new JTextField("20.0",        cols);

		_tex8_0         = new JTextField("4000",        cols);

		_tex10_0 = new JTextField("", 20);
		_tex11_0        = new JTextField("0",    cols);
		_tex11_1        = new JTextField("2000",    cols);

		_outputField  = new FilePanel("Output SEGY File:", 
				"Output SEGY File:", 
				1, 		// save
				true,
				"*.sgy");
		_outputField.setColumns(30);
		_tex13_0 = new JTextField("", 30);

		_tex14_0        = new JTextField("0.0",        cols);
		_tex14_1        = new JTextField("2000.0",       cols);
		_tex14_2        = new JTextField("20.0",         cols);

		_tex15_0        = new JTextField("0.0",       cols);
		_tex15_1        = new JTextField("2000.0",        cols);
		_tex15_2        = new JTextField("4.0",         cols);

		_tex16_0        = new JTextField("0.0",       cols);
		_tex16_1        = new JTextField("2400.0",        cols);
		_tex16_2        = new JTextField("200.0",         cols);

		_tex17_0       = new JTextField("100.0",        cols);

		_tex22_0       = new JTextField("75.0",    cols);		
		
		_tex18_0       = new JTextField("500",           5);
		
		_tex19_0       = new JTextField("3000",           5);

		_tex21_0       = new JTextField("2",        cols);

		_r1        = new JCheckBox("CRP Gathers",   false);
		
		// The radio buttons share one ButtonGroup, so selecting one clears the others. Eikonal
		// Solver starts selected.
		_ray1Btn       = new JRadioButton("Eikonal Solver");
		_ray2Btn       = new JRadioButton("Maximum Amplitude");
		_ray3Btn       = new JRadioButton("Shortest Path");
		_ray4Btn       = new JRadioButton("Maximum Angle");

		ButtonGroup bg = new ButtonGroup();
		bg.add(_ray1Btn);
		bg.add(_ray2Btn);
		bg.add(_ray3Btn);
		bg.add(_ray4Btn);
		_ray1Btn.setSelected(true);

		_tex_rspace      = new JTextField("", cols);
		_tex_numoff      = new JTextField("", cols);
		_tex_maxoff      = new JTextField("", cols);
		
		_tex_maxdep       = new JTextField("", cols); 
		_tex_outdz        = new JTextField("", cols);
		
		// The start-byte fields start blank, and the width fields start at "4". copyCMPSegy reads
		// the start values as 1-based and subtracts 1.
		_cmpXOffsetField=new JTextField(5);
		_cmpXOffsetField2=new JTextField("4",4);
		 
		_cmpYOffsetField=new JTextField(5);
		_cmpYOffsetField2=new JTextField("4",4);
		
	}

	@Override
	public void dispose(){
		// The dialog is hidden before it is released. The close listener, the Close button and the
		// method switch all come through here.
		this.setVisible(false);
		super.dispose();
	}
	/**
	 * Most items set an action command that actionPerformed handles. Advanced Settings, script
	 * building, the geometry map and the two log viewers use inline listeners.
	 */
	private JMenuBar createMenuBar(){
		JMenuBar menuBar = new JMenuBar();

		JMenu fileMenu = new JMenu("File");
		menuBar.add(fileMenu);

		JMenuItem item = new JMenuItem("Load Parameters");
		item.setActionCommand("load");
		item.addActionListener(this);
		fileMenu.add(item);

		item = new JMenuItem("Save Parameters As");
		item.setActionCommand("sas");
		item.addActionListener(this);
		fileMenu.add(item);

		fileMenu.addSeparator();

		item = new JMenuItem("Display SEGY");
		item.setActionCommand("disply");
		item.addActionListener(this);
		fileMenu.add(item);

		fileMenu.addSeparator();
		
		item = new JMenuItem("Exit");
		item.setActionCommand("exit");
		item.addActionListener(this);
		fileMenu.add(item);

		JMenu optionMenu = new JMenu("Option");
		menuBar.add(optionMenu);
		
		JMenuItem settingMenuItem = new JMenuItem("Advanced Settings");
		optionMenu.add(settingMenuItem);
		
		ActionListener l = new ActionListener(){
		    public void actionPerformed(ActionEvent e)
		    {
		      settings();
		    }
		  };
		  
		  settingMenuItem.addActionListener(l);
	
		JMenu utilityMenu = new JMenu("Utility");
		  menuBar.add(utilityMenu);

		  JMenuItem scriptItem = new JMenuItem("Build Standalone Script");
		  utilityMenu.add(scriptItem);
		  l = new ActionListener() {
		      public void actionPerformed(ActionEvent e)
		      {
		        String project = FileNameManager.projectName;
		        // The script dialog receives the four command pieces from getMPICommands.
		        new BuildScriptDialog2(KirchhoffPSDM.this, project, getTitle(), getMPICommands());
		      }
		    };
		  scriptItem.addActionListener(l);
		  
		  utilityMenu.addSeparator();   

		  item = new JMenuItem("Remove Local Working Directory");
		item.setActionCommand("dldf");
		item.addActionListener(this);
		utilityMenu.add(item);
		
		utilityMenu.addSeparator();

		  JMenuItem geometryItem = new JMenuItem("Geometry Map");
		  utilityMenu.add(geometryItem);
		  l = new ActionListener() {
		    public void actionPerformed(ActionEvent e)
		    {
		      geometryMap();
		    }
		  };
		  geometryItem.addActionListener(l);
		
		JMenuItem tailLogMenuItem = new JMenuItem("Tail Log File");
	    l = new ActionListener() {
	      public void actionPerformed(ActionEvent e)
	      {
	        // "_kpsdm.log" is the same name as "_"+_type+".log", since _type is "kpsdm". The two
	        // log items differ only in the flag passed to LogViewer.
	        String logFile = FileNameManager.getFileName("_kpsdm.log");
	        if(logFile==null || logFile.length()==0){
	          JOptionPane.showMessageDialog(KirchhoffPSDM.this,
	              "No Log to Show", "Warning", JOptionPane.WARNING_MESSAGE);
	          return;
	        }
	        LogViewer.viewLog(logFile, true);
	      }
	    };
	    tailLogMenuItem.addActionListener(l);
	    utilityMenu.add(tailLogMenuItem);
	    
	    JMenuItem viewLogMenuItem = new JMenuItem("More Log File");
	    l = new ActionListener() {
	      public void actionPerformed(ActionEvent e)
	      {
	        String logFile = FileNameManager.getFileName("_"+_type+".log");
	        if(logFile==null || logFile.length()==0){
	          JOptionPane.showMessageDialog(KirchhoffPSDM.this,
	              "No Log to Show", "Warning", JOptionPane.WARNING_MESSAGE);
	          return;
	        }
	        LogViewer.viewLog(logFile, false);
	      }
	    };
	    viewLogMenuItem.addActionListener(l);
	    utilityMenu.add(viewLogMenuItem);

		JMenu helpMenu = new JMenu("Help");
		item = new JMenuItem("Kirchhoff Manual");
		item.setActionCommand("manu");
		item.addActionListener(this);
		helpMenu.add(item);

		menuBar.add(helpMenu);

		return menuBar;
	}
	
	/**
	 * The same advanced dialog is reused every time, so values entered there persist between
	 * openings.
	 */
	private void settings() {
		advancedSetting.pack();
	    WindowUtil.show(this, advancedSetting, 0.5f, 0.2f);

	}

	/**
	 * Queue, Apply and Restart are kept in _southBut so that showProgress can toggle them. Abort
	 * and Close always stay enabled.
	 */
	private JPanel createSouth(){
		JPanel jpn = new JPanel();
		_southBut = new JButton[3];
		JButton bt = new JButton("Queue");
		bt.setActionCommand("queue");
		bt.addActionListener(this);
		_southBut[0] = bt;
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
	 * Builds the main form with every row in column 0. Items within a row are placed by left
	 * insets: labels at 10, values at 210, second values near 330. Each call makes a new panel and
	 * new south buttons, and a new _workingDir that is reset to the cluster local directory. A
	 * rebuild through a gmap command therefore drops any directory typed before it.
	 */
	private JComponent createCenter()
	{
		JPanel jpn = new JPanel();
		GridBagLayout outerLayout = new GridBagLayout();
		GridBagConstraints outerConstraints = new GridBagConstraints();
		jpn.setLayout(outerLayout);
		int row = 0;
		JLabel label = new JLabel("   ");

		JPanel hp = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c  = new GridBagConstraints();
		hp.setLayout(layout);

		
		// Each block takes the next grid row, and the same constraint object is reused with its
		// fields reset.
		outerConstraints.gridx = 0;
		outerConstraints.gridy = row++;
		outerConstraints.weightx = 0.0;
		outerConstraints.weighty = 0.0;
		outerConstraints.gridwidth = GridBagConstraints.REMAINDER;
		outerConstraints.fill = GridBagConstraints.HORIZONTAL;
		outerConstraints.anchor = GridBagConstraints.WEST;
		outerConstraints.insets = new Insets(0,10,0,0);
		outerLayout.setConstraints(_inputField, outerConstraints);
		jpn.add(_inputField);
		
		
		Dimension dms = new Dimension(45,25);
		Dimension dms2 = new Dimension(70,70);

		outerConstraints.gridx = 0;
		outerConstraints.gridy = row++;
		outerConstraints.weightx = 0.0;
		outerConstraints.weighty = 0.0;
		outerConstraints.gridwidth = GridBagConstraints.REMAINDER;
		outerConstraints.fill = GridBagConstraints.HORIZONTAL;
		outerConstraints.anchor = GridBagConstraints.WEST;
		outerConstraints.insets = new Insets(0,10,0,0);
		outerLayout.setConstraints(_modelDepthFile, outerConstraints);
		jpn.add(_modelDepthFile);
		
		label = new JLabel("Input VTI Eta");
		outerConstraints.gridx = 0;
		outerConstraints.gridy = row++;
		outerConstraints.weightx = 0.0;
		outerConstraints.weighty = 0.0;
		outerConstraints.gridwidth = GridBagConstraints.REMAINDER;
		outerConstraints.fill = GridBagConstraints.NONE;
		outerConstraints.anchor = GridBagConstraints.WEST;
		outerConstraints.insets = new Insets(0,0,0,0);
		if(_opt == 4) label.setEnabled(true);
		else label.setEnabled(false);
		
		
		outerConstraints.gridx = 0;
		outerConstraints.gridy = row++;
		outerConstraints.weightx = 0.0;
		outerConstraints.weighty = 0.0;
		outerConstraints.gridwidth = GridBagConstraints.REMAINDER;
		outerConstraints.fill = GridBagConstraints.NONE;
		outerConstraints.anchor = GridBagConstraints.WEST;
		outerConstraints.insets = new Insets(0,0,0,0);
		if(_opt == 4) _tex5_0.setEnabled(true);
		else _tex5_0.setEnabled(false);
		outerLayout.setConstraints(_tex5_0, outerConstraints);
		
		JButton bt = new JButton("Browse");
		bt.setActionCommand("bw5");
		bt.addActionListener(this);
		if(_opt == 4) bt.setEnabled(true);
		else bt.setEnabled(false);
		outerConstraints.insets = new Insets(0,350,0,0);
		outerLayout.setConstraints(bt, outerConstraints);
	
		outerConstraints.gridx = 0;
		outerConstraints.gridy = row++;
		outerConstraints.weightx = 0.0;
		outerConstraints.weighty = 0.0;
		outerConstraints.gridwidth = GridBagConstraints.REMAINDER;
		outerConstraints.fill = GridBagConstraints.NONE;
		outerConstraints.anchor = GridBagConstraints.WEST;
		outerConstraints.insets = new Insets(0,0,0,0);
		hp = new JPanel();
		// Lays out two strategies per row, with the second one pushed right by a 200 px inset.
		hp.setBorder(new TitledBorder(new EtchedBorder(), "Ray-Tracing Strategy"));
		layout = new GridBagLayout();
		c  = new GridBagConstraints();
		hp.setLayout(layout);
		
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,10,0, 0);
		layout.setConstraints(_ray1Btn, c);
		hp.add(_ray1Btn, c);

		c.insets = new Insets(0,200,0, 0);
		layout.setConstraints(_ray2Btn, c);
		hp.add(_ray2Btn, c);
		
		c.gridy = 1;
		c.insets = new Insets(0,10,0, 0);
		layout.setConstraints(_ray3Btn, c);
		hp.add(_ray3Btn, c);
		
		c.insets = new Insets(0,200,0, 0);
		layout.setConstraints(_ray4Btn, c);
		hp.add(_ray4Btn, c);
	
		label = new JLabel(" Topography File:");
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,0,0,0);
		layout.setConstraints(label, c);
		
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,120,0,0);
		layout.setConstraints(_tex10_0, c);
		
		bt = new JButton("Browse");
		bt.setActionCommand("bw10");
		bt.addActionListener(this);
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,350,0,0);
		layout.setConstraints(bt, c);
		
		dms = new Dimension(50,50);
		label = new JLabel(" Datum:");
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,0,0,0);
		layout.setConstraints(label, c);
		
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,50,0,0);
		layout.setConstraints(_tex11_0, c);
		
		label = new JLabel(" Replacement Velocity:");
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,120,0,0);
		layout.setConstraints(label, c);
		
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,260,0,0);
		layout.setConstraints(_tex11_1, c);
		
		// The ray panel uses the row chosen at the start of its block.
		outerConstraints.insets = new Insets(5,8,0,0);
		outerLayout.setConstraints(hp, outerConstraints);
		jpn.add(hp);
		
		_freqLow.setMaximumSize(dms2);
		_freqLow.setMinimumSize(dms2);
		_freqHigh.setMaximumSize(dms2);
		_freqHigh.setMinimumSize(dms2);
		outerConstraints.gridx = 0;
		outerConstraints.gridy = row++;
		outerConstraints.weightx = 0.0;
		outerConstraints.weighty = 0.0;
		outerConstraints.gridwidth = GridBagConstraints.REMAINDER;
		outerConstraints.fill = GridBagConstraints.NONE;
		outerConstraints.anchor = GridBagConstraints.WEST;
		outerConstraints.insets = new Insets(5,10,0,0);
		label = new JLabel("Migration Freq. Range(Hz):");
		jpn.add(label, outerConstraints);
		
		outerConstraints.insets = new Insets(5,175,0,0);
		label = new JLabel(" Low");
		jpn.add(label, outerConstraints);
		
		outerConstraints.insets = new Insets(5,210,0,0);
		jpn.add(_freqLow, outerConstraints);
		
		outerConstraints.insets = new Insets(5,300,0,0);
		label = new JLabel(" High");
		jpn.add(label, outerConstraints);
		
		outerConstraints.insets = new Insets(5,330,0,0);
		jpn.add(_freqHigh, outerConstraints);
		

		outerConstraints.gridx = 0;
		outerConstraints.gridy = row++;
		outerConstraints.weightx = 0.0;
		outerConstraints.weighty = 0.0;
		outerConstraints.gridwidth = GridBagConstraints.REMAINDER;
		outerConstraints.fill = GridBagConstraints.NONE;
		outerConstraints.anchor = GridBagConstraints.WEST;
		outerConstraints.insets = new Insets(0,10,0,0);
		label = new JLabel(" Antialiasing Trace Spacing:");

		_tex7_0.setMaximumSize(dms2);
		_tex7_0.setMinimumSize(dms2);
		
		outerConstraints.gridx = 0;
		outerConstraints.gridy = row++;
		outerConstraints.weightx = 0.0;
		outerConstraints.weighty = 0.0;
		outerConstraints.gridwidth = GridBagConstraints.REMAINDER;
		outerConstraints.fill = GridBagConstraints.NONE;
		outerConstraints.anchor = GridBagConstraints.WEST;
		outerConstraints.insets = new Insets(0,10,0,0);
		_shotMin.setMaximumSize(dms2);
		_shotMin.setMinimumSize(dms2);
		_tex2_1.setMaximumSize(dms2);
		_tex2_1.setMinimumSize(dms2);
		label = new JLabel("Migration Shot Range:");
		jpn.add(label, outerConstraints);
		
		outerConstraints.insets = new Insets(0,175,0,0);
		label = new JLabel(" From");
		jpn.add(label, outerConstraints);
		
		outerConstraints.insets = new Insets(0,210,0,0);
		jpn.add(_shotMin, outerConstraints);
		
		label = new JLabel(" To ");
		outerConstraints.insets = new Insets(0,305,0,0);
		jpn.add(label, outerConstraints);
		
		outerConstraints.insets = new Insets(0,330,0,0);
		jpn.add(_tex2_1, outerConstraints);
	
		outerConstraints.gridx = 0;
		outerConstraints.gridy = row++;
		outerConstraints.weightx = 0.0;
		outerConstraints.weighty = 0.0;
		outerConstraints.gridwidth = GridBagConstraints.REMAINDER;
		outerConstraints.fill = GridBagConstraints.NONE;
		outerConstraints.anchor = GridBagConstraints.WEST;
		outerConstraints.insets = new Insets(0,10,0,0);
		label = new JLabel("Shot Increment:");
		jpn.add(label, outerConstraints);
		
		outerConstraints.insets = new Insets(0,210,0,0);
		jpn.add(_tex2_2, outerConstraints);
	
		outerConstraints.gridx = 0;
		outerConstraints.gridy = row++;
		outerConstraints.weightx = 0.0;
		outerConstraints.weighty = 0.0;
		outerConstraints.gridwidth = GridBagConstraints.REMAINDER;
		outerConstraints.insets = new Insets(0,10,0,0);
		label = new JLabel("Migration Aperture:");
		jpn.add(label, outerConstraints);
		
		outerConstraints.insets = new Insets(0,210,0,0);
		_tex8_0.setMaximumSize(dms2);
		_tex8_0.setMinimumSize(dms2);
		jpn.add(_tex8_0, outerConstraints);
		
		// These rows are counted even in the poststack form, where nothing is added to them.
		outerConstraints.gridy = row++;
		outerConstraints.insets = new Insets(0,10,0,0);
		label = new JLabel("Max Migration Offset:");
		if(postpType==0){
			jpn.add(label, outerConstraints);
		}

		outerConstraints.insets = new Insets(0,210,0,0);
		_tex_maxoff.setMaximumSize(dms2);
		_tex_maxoff.setMinimumSize(dms2);
		if(postpType==0){
			jpn.add(_tex_maxoff, outerConstraints);
		}
		
		outerConstraints.gridy = row++;
		outerConstraints.insets = new Insets(0,10,0,0);
		label = new JLabel("Number of Offset Sections:");
		if(postpType==0){
			jpn.add(label, outerConstraints);
		}
		
		outerConstraints.insets = new Insets(0,210,0,0);
		_tex_numoff.setMaximumSize(dms2);
		_tex_numoff.setMinimumSize(dms2);
		if(postpType==0){
			jpn.add(_tex_numoff, outerConstraints);
		}
		
		outerConstraints.gridx = 0;
		outerConstraints.gridy = row++;
		outerConstraints.weightx = 0.0;
		outerConstraints.weighty = 0.0;
		outerConstraints.gridwidth = GridBagConstraints.REMAINDER;
		outerConstraints.fill = GridBagConstraints.NONE;
		outerConstraints.anchor = GridBagConstraints.WEST;
		outerConstraints.insets = new Insets(0,10,0,0);
		label = new JLabel("Max Input Data Length (ms):");
		jpn.add(label, outerConstraints);
		
		outerConstraints.insets = new Insets(0,210,0,0);
		jpn.add(_tex3_0, outerConstraints);

		
		outerConstraints.gridx = 0;
		outerConstraints.gridy = row++;
		outerConstraints.weightx = 0.0;
		outerConstraints.weighty = 0.0;
		outerConstraints.gridwidth = GridBagConstraints.REMAINDER;
		outerConstraints.fill = GridBagConstraints.NONE;
		outerConstraints.anchor = GridBagConstraints.WEST;
		outerConstraints.insets = new Insets(0,10,0,0);
		label = new JLabel("Stretch Limit(%)");
		jpn.add(label, outerConstraints);
		
		outerConstraints.insets = new Insets(0,210,0,0);
		jpn.add(_tex17_0, outerConstraints);

		outerConstraints.gridy = row++;
		outerConstraints.insets = new Insets(0,10,0,0);
		label = new JLabel("Receiver Spacing:");
		jpn.add(label, outerConstraints);
		
		outerConstraints.insets = new Insets(0,210,0,0);
		_tex_rspace.setMaximumSize(dms2);
		_tex_rspace.setMinimumSize(dms2);
		jpn.add(_tex_rspace, outerConstraints);

		
		outerConstraints.gridy = row++;
		outerConstraints.insets = new Insets(0,10,0,0);
		label = new JLabel("Max Migration Output Depth :");
		jpn.add(label, outerConstraints);
		
		outerConstraints.insets = new Insets(0,210,0,0);
		_tex_maxdep.setMaximumSize(dms2);
		_tex_maxdep.setMinimumSize(dms2);
		jpn.add(_tex_maxdep, outerConstraints);

		label = new JLabel("DZ ");
		outerConstraints.insets = new Insets(0,285,0,0);
		jpn.add(label, outerConstraints);
		
		outerConstraints.insets = new Insets(0,330,0,0);
		_tex_outdz.setMaximumSize(dms2);
		_tex_outdz.setMinimumSize(dms2);
		jpn.add(_tex_outdz, outerConstraints);
		
		
		outerConstraints.gridx = 0;
		outerConstraints.gridy = row++;
		outerConstraints.weightx = 0.0;
		outerConstraints.weighty = 0.0;
		outerConstraints.gridwidth = GridBagConstraints.REMAINDER;
		outerConstraints.fill = GridBagConstraints.NONE;
		outerConstraints.anchor = GridBagConstraints.WEST;
		outerConstraints.insets = new Insets(0,10,0,0);
		label = new JLabel("Mute Angle (Degrees)");
		jpn.add(label, outerConstraints);
		
		outerConstraints.insets = new Insets(0,210,0,0);
		jpn.add(_tex22_0, outerConstraints);

		
		outerConstraints.gridx = 0;
		outerConstraints.gridy = row++;
		outerConstraints.weightx = 0.0;
		outerConstraints.weighty = 0.0;
		outerConstraints.gridwidth = GridBagConstraints.REMAINDER;
		outerConstraints.fill = GridBagConstraints.HORIZONTAL;
		outerConstraints.anchor = GridBagConstraints.WEST;
		outerConstraints.insets = new Insets(0,10,0,0);
		outerLayout.setConstraints(_outputField, outerConstraints);
		jpn.add(_outputField);
		
		outerConstraints.gridx = 0;
		outerConstraints.gridy = row++;
		outerConstraints.weightx = 0.0;
		outerConstraints.weighty = 0.0;
		outerConstraints.gridwidth = GridBagConstraints.REMAINDER;
		outerConstraints.fill = GridBagConstraints.NONE;
		outerConstraints.anchor = GridBagConstraints.WEST;
		outerConstraints.insets = new Insets(0,10,0,0);
		label = new JLabel(" Output Migration Gather:  ");
		
		outerConstraints.gridx = 0;
		outerConstraints.gridy = row++;
		outerConstraints.weightx = 0.0;
		outerConstraints.weighty = 0.0;
		outerConstraints.gridwidth = GridBagConstraints.REMAINDER;
		outerConstraints.fill = GridBagConstraints.NONE;
		outerConstraints.anchor = GridBagConstraints.WEST;
		outerConstraints.insets = new Insets(0,10,0,0);
		outerLayout.setConstraints(_tex13_0, outerConstraints);
		
		bt = new JButton("Browse");
		bt.setActionCommand("bw13");
		bt.addActionListener(this);
		outerConstraints.insets = new Insets(0,360,0,0);
		outerLayout.setConstraints(bt, outerConstraints);
	
		outerConstraints.gridx = 0;
		outerConstraints.gridy = row++;
		outerConstraints.weightx = 0.0;
		outerConstraints.weighty = 0.0;
		outerConstraints.gridwidth = GridBagConstraints.REMAINDER;
		outerConstraints.fill = GridBagConstraints.NONE;
		outerConstraints.anchor = GridBagConstraints.WEST;
		outerConstraints.insets = new Insets(0,10,0,0);

		_tex14_0.setMaximumSize(dms2);
		_tex14_0.setMinimumSize(dms2);
		_tex14_1.setMaximumSize(dms2);
		_tex14_1.setMinimumSize(dms2);
		_tex14_2.setMaximumSize(dms);
		_tex14_2.setMinimumSize(dms);
		
		outerConstraints.gridx = 0;
		outerConstraints.gridy = row++;
		outerConstraints.weightx = 0.0;
		outerConstraints.weighty = 0.0;
		outerConstraints.gridwidth = GridBagConstraints.REMAINDER;
		outerConstraints.fill = GridBagConstraints.NONE;
		outerConstraints.anchor = GridBagConstraints.WEST;
		outerConstraints.insets = new Insets(0,8,0,10);

		hp = new JPanel();
		hp.setBorder(new TitledBorder(new EtchedBorder(), "Cluster Action"));
		layout = new GridBagLayout();
		c  = new GridBagConstraints();
		hp.setLayout(layout);
		
		// The working directory starts from SetWorkingDirectoryDialog's cluster local directory.
		// In the default path, setFileName2 later replaces it with the psdmParms value.
		_workingDir = new FilePanel("Define Working Directory on Local Disks of Computing Nodes", "Choose Directory", 1, true, true); 
		_workingDir.setColumns(30);
		_workingDir.setFileName(SetWorkingDirectoryDialog.getClusterLocalDir());
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,0,0,0);
		layout.setConstraints(_workingDir, c);
		hp.add(_workingDir);
	
		
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,0,0,0);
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
		c.insets = new Insets(0,165,0,0);
		layout.setConstraints(label, c);
		hp.add(label);
		
		// Narrows the cores field to 3 columns so that it fits between the label and the memory
		// row.
		_tex21_0.setColumns(3);
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,275,0,0);
		layout.setConstraints(_tex21_0, c);
		hp.add(_tex21_0);
		
		label = new JLabel("Available Memory(MB):");
		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,0,0,0);
		layout.setConstraints(label, c);
		hp.add(label);
		
		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,135,0,0);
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
		c.insets = new Insets(0,200,0,0);
		layout.setConstraints(label, c);
		hp.add(label);
		
		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,350,0,0);
		layout.setConstraints(_tex19_0, c);
		hp.add(_tex19_0);   
		outerLayout.setConstraints(hp, outerConstraints);
		jpn.add(hp);
	
		_center = new JPanel();
		_center.setLayout(new BorderLayout());
		_center.add(jpn, BorderLayout.CENTER);
		_center.add(createSouth(), BorderLayout.SOUTH);

		return _center;
	}
	/**
	 * The file filter below reads this field rather than a parameter. chooseFile sets it on every
	 * call before building the filter.
	 */
	private String _suffix = null;
	/**
	 * After a file is chosen, mode 1 treats it as a SEG-Y and refills the form from its header,
	 * and mode 4 reads it as a model. Any other mode only sets the text. "bw5" passes 5, so the
	 * eta file only fills its field.
	 */
	private void selectFileFor(final JTextField tex, final String suffix, final int i)
	{
		String s = chooseFile(suffix);
		if(s != null){
			tex.setText(s);
			if(i==1){  // SEGY file
				setPrepSegyParameters(s);
			}else if(i==4){  // velocity model file
				setModelParameters(s);
			}
		}
	}
	/**
	 * Starts in TomoFileDialog.directory and shows directories plus files ending in "."+suffix.
	 * Because directories can be selected, the returned absolute path may name a directory. It
	 * returns null when the dialog is not approved.
	 */
	private String chooseFile(String s)
	{
		_suffix = s;
		JFileChooser fc = new JFileChooser(TomoFileDialog.directory);
		fc.setMultiSelectionEnabled(false);
		fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fc.setFileFilter(new FileFilter(){  
			@Override
			public boolean accept(File f) 	{  
				if (f.isDirectory() ) return true;
				if (f.getName().endsWith("."+_suffix)) return true;
				return false;  
			}  
			@Override
			public String getDescription() {  
				return _suffix;  
			}  
		});

		fc.setDialogTitle("Find " + _suffix + " File");
		if (fc.showDialog(this, "Ok") != JFileChooser.APPROVE_OPTION) return null;
		File file = fc.getSelectedFile();
		String fn = file.getAbsolutePath();
		if(fn == null) return null;
		return fn;
	}

	/**
	 * Any other extension is replaced by .par, cutting at the first dot of the file name: job.txt
	 * becomes job.par.
	 */
	private void saveParAs(){
		String s = chooseFile("par");
		if(s == null) return;
		if(!s.endsWith(".par")){
			// The dot search starts after the last separator, so dots in directory names are
			// ignored. "/data/v1.2/job" has no dot in its name and becomes "/data/v1.2/job.par".
			int dot = s.indexOf('.', s.lastIndexOf(File.separatorChar) + 1);
			s = (dot < 0 ? s : s.substring(0, dot)) +".par";
		}
		savePar(s);
	}

	/**
	 * Returns four pieces: the mpirun prefix ending in "-np ", the machinefile-and-program part,
	 * the par name and the log name. A process count fits between the first two pieces.
	 */
	private String[] getMPICommands()
	{
		String tomohome = Preferences.getPrefHome();

		String machines = System.getProperty("user.home")+
		"/.torvatec/thrustline/machines.txt";
		TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
		String mpiFlag = config.getProperty("MPIFLAG");
		if(mpiFlag!=null && mpiFlag.length()!=0){
			// A configured MPIFLAG is kept in front of the LD_LIBRARY_PATH setting. Without one,
			// only that setting is passed.
			mpiFlag=mpiFlag + " -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64:$LD_LIBRARY_PATH";

		}else{
			mpiFlag=" -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64:$LD_LIBRARY_PATH";
		}

		String migStr1 = tomohome+
			"/cluster/mpich/bin/mpirun "+mpiFlag+ " -np ";
		String migStr2 = " -machinefile "+machines + " "+tomohome
			+"/cluster/kpsdm_mpi ";
		String parName = "_kpsdm" + ".par";
		String logName = "_kpsdm" + ".log";
		return new String[]{migStr1,migStr2,parName,logName};
	}

	/**
	 * Runs the migration off the event thread. It makes the poststack CMP copy if needed, deletes
	 * the old log, and starts kpsdm_mpi. It then follows the log until the final progress line or
	 * the end of the process, and waits for the process.
	 */
	private Runnable _migrationRunnable = new Runnable()
	{
		public void run()
		{
			// In the poststack form, failing to make the CMP copy stops the run before a log is
			// touched or a process starts.
			if(!copyCMPSegy()) return ;
			String tomohome = Preferences.getPrefHome();
			int numOfCPUs = Integer.parseInt(_tex21_0.getText());
			String projectName = FileNameManager.projectName;
			// Without an open project, the input SEG-Y path stands in as the project name. It is
			// passed to kpsdm_mpi and used to place the log and the run script.
			if(projectName == null)
				projectName = _inputField.getFileName();
			Runtime rt = Runtime.getRuntime();
			Process proc =null;
			try {
				String migStr="";
				String lfl = FileNameManager.getFileName(projectName, "_"+_type+".log");
        		File logf = new File (lfl);
				boolean delrs = true;
        		// The old log is deleted so that the wait loops below wait for a new file, and so
        		// that showProgress does not act on a finished run's Progress lines.
        		if ( logf.exists() ) delrs = logf.delete();
        		if ( !delrs) System.out.println("File "+lfl+"can not be deleted.");
				
				// Windows branch. pipeToLog copies the process output into the log, and this
				// thread checks once a second until that file exists.
				if(FileNameManager.osName== "window"){
					migStr = tomohome+"\\cluster\\kpsdm_mpi.exe " + projectName +" &";	
					proc = rt.exec(migStr);
					_runProc = proc;
				
					pipeToLog(proc, lfl);
				
					while(true){
						Thread.sleep(1000);
						File ff = new File(lfl);
						if(ff.exists()){
							break;
						}
					};
					FileInputStream inp = new FileInputStream(lfl);
					showProgress(inp);
					inp.close();
				}else{ 
					String machines = System.getProperty("user.home")+ "/.torvatec/thrustline/machines.txt";
					FileReader fr= new FileReader(machines);
					BufferedReader br= new BufferedReader(fr);
					String line=null;
					int count = 0;
					// Adds the cores per node once for each line of the machines file. For
					// example, 2 cores and 4 lines give -np 8.
					while( (line = br.readLine() )!=null){
						count=count+numOfCPUs;
					}
					br.close();
					fr.close();
			            
					TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
					String mpiFlag = config.getProperty("MPIFLAG");
					if(mpiFlag!=null && mpiFlag.length()!=0){
						mpiFlag=mpiFlag + " -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64:$LD_LIBRARY_PATH";
			
					}else{
						mpiFlag=" -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64:$LD_LIBRARY_PATH";
					}
					
					// Paths are quoted so that spaces survive the shell. Standard output and
					// standard error both go to the log through the shell redirection.
					migStr = "\""+tomohome+"/cluster/mpich/bin/mpirun\" "+ mpiFlag+ " -np "+count
							+ " -machinefile \""+System.getProperty("user.home")+ "/.torvatec/thrustline/machines.txt\" \""
							+ tomohome+"/cluster/"+"kpsdm_mpi\" \""+ projectName  + "\" > \"" + lfl + "\" 2>&1";
					
					// create a script to run the actual command to generate log file in background
					String runScriptStr = new File( projectName ).getParent() + "/kpsdm_runScript";
					FileOutputStream scriptStream = new FileOutputStream(runScriptStr);
					PrintWriter scriptWriter = new PrintWriter(scriptStream);
					scriptWriter.println(migStr);
					scriptWriter.close();
					scriptStream.close();
					rt.exec("chmod 755 "+ runScriptStr);
					
					proc = rt.exec(new String[] { "sh", runScriptStr });
					_runProc = proc;
					// The shell redirection creates the log. This thread polls every 20 ms until
					// it appears.
					while(true){
						Thread.sleep(20);
						File ff = new File(lfl);
						if(ff.exists()) break; 	
					};
					// display the log in a terminal window
					rt.exec(new String[] { "xterm", "-hold", "-sb", "-rightbar", "-si", "-e", "tail", "-f", lfl });
					FileInputStream inp = new FileInputStream(lfl);
					// Blocks this thread until a Progress:0:-1 line appears in the log or the
					// process ends.
					showProgress(inp);
					inp.close();
				}

				// Stores the exit code. On Windows, pipeToLog's copy loop ends once this leaves
				// -1.
				_procState = proc.waitFor();
			} catch (Exception e) {
				com.torvatec.Debug.printStackTrace(e);
				JOptionPane.showMessageDialog(_ownerFrame, e.getMessage(), 
						"Error", JOptionPane.ERROR_MESSAGE);
			}          
		}    
	};

	/**
	 * Starts no local process. It builds a command template that leaves the process count as the
	 * literal NUM_JOBS_PLACE_HOLDER, passes it with the script and log paths to the scheduler
	 * dialog, then writes the .par with the node and core counts the dialog put back.
	 */
	private Runnable queueRunnable = new Runnable()
	{
		public void run()
		{
		  // make sure the CMP segy file exists
       		if(!copyCMPSegy()) return ;
        
		String outputName = _outputField.getFileName(); 
		// The .par is written twice, once beside the output and once beside the project (or the
		// input when there is no project).
		String filename = FileNameManager.getFileName(outputName, "_"+_type+".par");
		String tomohome = Preferences.getPrefHome();
		String projectName = FileNameManager.projectName;
		if(projectName == null)
			projectName = _inputField.getFileName();
		String parFileName = FileNameManager.getFileName(projectName, "_"+_type+".par");
			
		Properties prop = new Properties();

			try {
				String migStr = "";

				// create the queue command string
				TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
				String mpiFlag = config.getProperty("MPIFLAG");
				if(mpiFlag!=null && mpiFlag.length()!=0){
					mpiFlag=mpiFlag + " -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64:$LD_LIBRARY_PATH";

				}else{
					mpiFlag=" -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64:$LD_LIBRARY_PATH";
				}
		    String mpich="/cluster/mpich/bin/mpirun ";
		    String mpi="/cluster/kpsdm_mpi ";
					String lfl = FileNameManager.getFileName(projectName, "_"+_type+".log");
        		File logf = new File (lfl);
				boolean delrs = true;
        		if ( logf.exists() ) delrs = logf.delete();
        		if ( !delrs) System.out.println("File "+lfl+"can not be deleted.");
				
					// Unlike the direct run, this command names no machinefile.
					migStr = tomohome +mpich+mpiFlag+" -np NUM_JOBS_PLACE_HOLDER "
						+tomohome+ mpi + projectName + " > " + lfl +" 2>&1";

				String runScriptStr = new File( projectName ).getParent() + "/runScript_kpsdm.job";
				prop.setProperty("JobType", "MPI");
				prop.setProperty("ScriptString", migStr);
				prop.setProperty("ScriptName", runScriptStr);	
				prop.setProperty("LogFile", lfl);
				prop.setProperty("Module", "kpsdm");
				prop.setProperty("Path", FileNameManager.projectPath);
	
				JobSchedulerPropertiesDialog d = JobSchedulerFactory.createJobSchedulerPropertyDialog(_ownerFrame, prop);
	    	  	d.pack();
				WindowUtil.show(_ownerFrame, d);

				// JOBS and CPUs are read as soon as show returns, so they must be set by then. A
				// missing key makes parseInt throw, and no .par is written.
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
	 * Is -1 while a run is in progress and holds the exit code after waitFor. pipeToLog loops
	 * while it is -1 and then puts it back to -1 for the next run.
	 */
	volatile int _procState = -1;

	/**
	 * The process of the current local run, which showProgress watches to stop following the log
	 * once the job has ended.
	 */
	private volatile Process _runProc = null;

	/**
	 * Copies the process's standard output to the log on its own thread. Creating the PrintStream
	 * is what makes the log file appear for the Windows wait loop. readLine blocks, so the exit
	 * check only happens between lines.
	 */
	private void pipeToLog(Process proc, String lf)
	{
		final Process  ps = proc;
		final String lof = lf;
		Runnable logRunnable = new Runnable(){
			public void run()
			{
				try{
					LineNumberReader rd = new LineNumberReader( new InputStreamReader(ps.getInputStream()));
					PrintStream wr = new PrintStream(lof);
					String line= null;
					do{
						line = rd.readLine();
						if(line != null){
							wr.println(line);
						}
					}while(_procState == -1);
					_procState = -1;
					rd.close();
					wr.close();
				} catch (Exception e)	     {
					e.printStackTrace();
				}
			}
		};

		try{
			new Thread(logRunnable).start();
		} catch (Exception e) { 
			e.printStackTrace(); 
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();

		// A "Progress" event carries its status text in the source object and its progress value
		// in the event ID.
		if(cmd.equals("Progress")){
			_statusBar.setText((String)e.getSource());
			_statusBar.setProgressValue(e.getID());
		}else if(cmd.equals("queue"))  {
			abortFlag=0;
	        _restart=0;
			if(!isComplete()){
				JOptionPane.showMessageDialog(this, incompleteReason);
				return;
			}
			new Thread(queueRunnable).start();
		} else if(cmd.equals("apply")) {
			abortFlag=0;
			if(!isComplete()){
				JOptionPane.showMessageDialog(this, incompleteReason);
				return;
			}

			// Apply writes the .par twice, beside the output and beside the project (or input).
			// The first write's result is ignored, and only the second one decides whether the run
			// starts.
			_restart=0;
			String s = FileNameManager.getFileName(_outputField.getFileName(), "_"+_type+".par");
			savePar(s);
			if(FileNameManager.projectName != null)
				s = FileNameManager.getFileName("_"+_type+".par");
			else
				s = FileNameManager.getFileName(_inputField.getFileName(), "_"+_type+".par");

			if(!savePar(s)) return;
			new Thread(_migrationRunnable).start();	
		}else if(cmd.equals("restart")){
			abortFlag=0;
			_restart=1;
			String s=null;
			if(FileNameManager.projectName != null)
				s = FileNameManager.getFileName("_"+_type+".par");
			else
				s = FileNameManager.getFileName(_inputField.getFileName(), "_"+_type+".par");
			if(!savePar(s)) return;
			new Thread(_migrationRunnable).start();	
		}else if(cmd.equals("abd")){
			abortFlag=1;
			killJob("kpsdm");		
		}else if(cmd.equals("snodes")) {
			Dialog dl = new MachineDialog(_ownerFrame, System.getProperty("user.home")+
					"/.torvatec/thrustline/machines.txt");
			dl.setVisible(true);
		}else if(cmd.equals("manu")){
			createManual();
		}else if(cmd.equals("exit")) {
			dispose();
		}else if(cmd.equals("bw5"))  {
			selectFileFor(_tex5_0, "mdl", 5);
		}else if(cmd.equals("bw10")) {
			selectFileFor(_tex10_0, "lay", 10);
		}else if(cmd.equals("bw13")) {
			selectFileFor(_tex13_0, "sgy", 13);
		}else if(cmd.equals("sas") ) {
			saveParAs();
		}else if(cmd.equals("load") )  {
			_statusBar.setBackground(new Color(204,204,204)); 
			String s = chooseFile("par");
			load(s);
		}else if(cmd.equals("gmap0")) {
			_opt = 1;
			getContentPane().remove(_center);
			getContentPane().add(createCenter(), BorderLayout.CENTER);
			validate();
		}else if(cmd.equals("gmap1")) {
			_opt = 2;
			getContentPane().remove(_center);
			getContentPane().add(createCenter(), BorderLayout.CENTER);
			validate();
		}else if(cmd.equals("gmap2")) {
			_opt = 3;
			getContentPane().remove(_center);
			getContentPane().add(createCenter(), BorderLayout.CENTER);
			validate();
		}else if(cmd.equals("gmap3")) {
			_opt = 4;
			getContentPane().remove(_center);
			getContentPane().add(createCenter(), BorderLayout.CENTER);
			validate();
		} else if(cmd.equals("dldf")) {
			String path = _workingDir.getFileName();
			WorkingDirectionDialog2 d = new WorkingDirectionDialog2(_ownerFrame, path);
    	  	d.pack();
			WindowUtil.show(_ownerFrame, d, 0.5f, 0.2f);

		}else if(cmd.equals("prvsf")){
			showVelocityScanDialog();
		}
	}

	/**
	 * The first failing check decides the message left in incompleteReason. Some getters are
	 * called only so that their parse can fail. For example, a Low field of "abc" makes getBpfLow
	 * set "Migration Freq. Range Low cut must be a number." before parseFloat throws. The catch
	 * returns false in every case.
	 */
	public boolean isComplete(){
		try{
			if(getInputSEGY()==null){
				incompleteReason = "The input SEGY File is not specified!";
				return false;
			}
			if(getInputRmsFile()==null){
				incompleteReason = "The input RMS File is not specified!";
				return false;
			}
			getElevationDatum();
			getReplacementDatum();
			if(getBpfLow()<0){
				incompleteReason = "Frequency Range Low must be >=0";
				return false;
			}
			if(getBpfHigh()<= 0){
				incompleteReason = "Frequency Range High must be positive";
				return false;
			}
			if( getBpfLow()>=getBpfHigh() ){
				incompleteReason = "High freq range must be larger than Low.";
				// The empty exception message is never shown. The catch only returns false, and
				// incompleteReason carries the text.
				throw new Exception("");
			}
			if( getStartShotID() < 1 ){
				incompleteReason = "Starting shot must be >= 1.";
				throw new Exception("");
			}
			// An end of 0 stands for no upper limit, so only a positive end is compared with the
			// start.
			if( getEndShotID() > 0 && getEndShotID()<getStartShotID()){
				
				incompleteReason = "Invald shot range : end < start.";
				throw new Exception("");
			}
			if( getShotInterval() < 1 ){
				incompleteReason = "Shot interval must be >= 1.";
				throw new Exception("");
			}
			// Called only to validate. The prestack form requires a positive number, and the
			// poststack form returns 0 without checking.
			getMaxoffset();

			if( getAperture() < 0 ){
				incompleteReason = "Migration Aperture must be >=0";
				return false;
			}
			if( getNOffset() < 0 ){
				incompleteReason = "Num. of Offset must be >= 0.";
				throw new Exception("");
			}
			if(getTmax() <=0 ){
				incompleteReason = "Input data length must be > 0";
				return false;
			}
			if(getTmax2() <=0 ){
				incompleteReason = "Stretch limit must be > 0";
				return false;
			}
			if(getDxr()<=0){
				incompleteReason = "Receiver Spacing must be positive";
				return false;
			}

			if( getNParallel() < 1 ){
				incompleteReason = "Invalid number of Cores per node!";
				throw new Exception("");
			}
			
			getMuteAngle();
			
			getMaxOutputTime();
			
			if( getDzvel() <= 0 )
			{
				incompleteReason = "DZ must be positive";
				return false;
			}

			if( getOutputSEGY()==null ){
				incompleteReason = "The output SEGY File is not specified!";
				return false;
			}

			if( getWorkingDirectory()==null ){
				incompleteReason = "The Working Directory is not specified!";
				return false;
			}

			getAvailabelMemory();
			getAvailabelDisk();
		}
		catch(Exception ife)	{
			return false;
		}	     
		return true;
	}

	public float getElevationDatum() throws Exception
	{
		incompleteReason = "Final Datum in Elevation must be a number.";
		String text = _tex11_0.getText();
		return Float.parseFloat(text);
	}

	/**
	 * Returns the z0 token of the model header, which is the sixth token of seven or the fifth of
	 * six. A seventh or sixth token must follow it, or parsing throws. Any failure prints the
	 * trace and gives 0, which copyCMPSegy then uses as the datum.
	 */
	private float getElevationDatumFromModel(){
		String fileName=_modelDepthFile.getFileName();
		try{
			BufferedReader reader = new BufferedReader(new FileReader(fileName));
			String line = reader.readLine();
			StringTokenizer tokenizer = new StringTokenizer(line);
			reader.close();
			int m=tokenizer.countTokens();
			int nx = Integer.parseInt(tokenizer.nextToken());
			int nz = Integer.parseInt(tokenizer.nextToken());
			float dx = Float.parseFloat(tokenizer.nextToken());
			float dz = dx;
			if(m==7){
				dz = Float.parseFloat(tokenizer.nextToken());
			}
			float x0 = Float.parseFloat(tokenizer.nextToken());
			float z0 = Float.parseFloat(tokenizer.nextToken());
			int nx_ray = Integer.parseInt(tokenizer.nextToken());
			return z0;
		}catch(Exception e){
			e.printStackTrace();
		}
		return 0f;
	}
	public float getReplacementDatum() throws Exception
	{
		incompleteReason = "Replacement Velocity must be a number.";
		String text = _tex11_1.getText();
		return Float.parseFloat(text);
	}

	public float getBpfLow() throws Exception
	{
		incompleteReason = "Migration Freq. Range Low cut must be a number.";
		String text = _freqLow.getText();
		return Float.parseFloat(text);
	}

	public float getBpfHigh() throws Exception
	{
		incompleteReason = "Migration Freq. Range High cut must be a number.";
		String text = _freqHigh.getText();
		return Float.parseFloat(text);
	}

	/**
	 * An empty field throws, but text that is not an integer silently becomes 1. "abc" therefore
	 * passes as shot 1.
	 */
	public int getStartShotID() throws Exception
	{
		incompleteReason = "Start Shot must be a positive number.";
		String text = _shotMin.getText();
		if(text == null || text.trim().length()==0 ){
			incompleteReason = "Start Shot must not be null.";
			throw new Exception("");
		}
		int eshot = 1;
		try {
			eshot = Integer.parseInt(text);
		} catch (NumberFormatException e) {
			eshot = 1;
		}
		
		return eshot;
	}

	/**
	 * An empty field gives 0. A parsed end is capped at the positive int stored at byte 3260 of
	 * the input SEG-Y, the same value setPrepSegyParameters puts in the To field. For example,
	 * 9999 with 240 stored gives 240. An unreadable input rethrows, and isComplete then reports
	 * "End Shot must be an integer.".
	 */
	public int getEndShotID() throws Exception
	{
		incompleteReason = "End Shot must be an integer.";
		String text = _tex2_1.getText();
		if(text == null || text.trim().length()==0 ) return 0;
		int eshot=0;
		try {
			eshot = Integer.parseInt(text);
		} catch (NumberFormatException e) {
			throw new Exception(incompleteReason);
		}
		
		if(eshot <  0){
			incompleteReason = "End shot must be larger and equal 0";
			throw new Exception(incompleteReason);
		}

		String name = _inputField.getFileName();
		if(name!=null) name = name.trim();
		if(name.length()!=0){
			try{
				RandomAccessFile raf = new RandomAccessFile(name, "r");
				raf.seek(3260);
				int nshot = raf.readInt();
				raf.close();
				if( nshot > 0 && eshot > nshot ) eshot=nshot;
			}catch(Exception e){
				throw e;
			}
		}
		
		return eshot;
	}

	public int getShotInterval() throws Exception
	{
		incompleteReason = "Shot Increment must be a number.";
		String text = _tex2_2.getText();
		return Integer.parseInt(text);
	}

	public float getAperture() throws Exception
	{
		incompleteReason = "Migration Aperture must be a number.";
		String text = _tex8_0.getText();
		return Float.parseFloat(text);
	}
	/**
	 * The poststack form returns 0 and leaves incompleteReason alone. The prestack form requires a
	 * positive number.
	 */
	public float getMaxoffset() throws Exception{
		if(postpType==1) return 0f;
		incompleteReason = "Max Migration Offset must be a number.";
		String text =_tex_maxoff.getText() ;
		float fv =Float.parseFloat(text);
		if(fv<=0){
			incompleteReason = "Max Offset must be a positive number.";
			throw new Exception("");
		}
		return fv;
	}
	/**
	 * The poststack form always counts one offset section. The prestack form requires a positive
	 * integer.
	 */
	public int getNOffset() throws Exception{
		if(postpType==1) return 1;
		incompleteReason = "Num. of Offset must be a number.";
		String text = _tex_numoff.getText();
		int fv = Integer.parseInt(text);
		if(fv<=0){
			incompleteReason = "Num. of Offset must be a positive number.";
			throw new Exception("");
		}
		return fv;
	}
	public float getTmax() throws Exception
	{
		incompleteReason = "The Max Input Data Length must be a number.";
		String text = _tex3_0.getText();
		return Float.parseFloat(text);
	}

	public float getTmax2() throws Exception
	{
		incompleteReason = "Stretch limit must be a number.";
		String text = _tex17_0.getText();
		return Float.parseFloat(text);
	}
	
	public float getDxr() throws Exception
	{
		incompleteReason = "Receiver Spacing must be a number.";
		String text = _tex_rspace.getText();
		return Float.parseFloat(text);
	}
	
	public float getMuteAngle() throws Exception
	{
		incompleteReason = "Mute Angle must be a number.";
		String text = _tex22_0.getText();
		return Float.parseFloat(text);
	}

	public float getMaxOutputTime() throws Exception
	{
		incompleteReason = "Max Migration Output must be a number.";
		String text = _tex_maxdep.getText();
		return Float.parseFloat(text);
	}
	
	public float getDzvel() throws Exception
	{
		incompleteReason = "DZ must be a number.";
		String text = _tex_outdz.getText();
		return Float.parseFloat(text);
	}

	public int getNParallel() throws Exception
	{
		incompleteReason = "Num. of Cores per Node must be a number.";
		String text = _tex21_0.getText();
		return Integer.parseInt(text);
	}

	/**
	 * Returns the trimmed file name, or null when it is blank.
	 */
	public String getInputSEGY()
	{
		String name = _inputField.getFileName();
		if(name!=null) name = name.trim();
		if(name.length()==0){
			return null;
		}
		return name;
	}

	public String getInputRmsFile() throws Exception
	{
		String name = _modelDepthFile.getFileName();
		if(name!=null) name = name.trim();
		if(name.length()==0)
		{
			return null;
		}
		return name;
	}

	public String getOutputSEGY()
	{
		String name = _outputField.getFileName();
		if(name!=null) name = name.trim();
		if(name.length()==0)
		{
			return null;
		}
		return name;
	}

	public String getWorkingDirectory() throws Exception
	{
		String name = _workingDir.getFileName();
		if(name!=null) name = name.trim();
		if(name.length()==0)
		{
			return null;
		}
		return name;
	}

	/**
	 * Checks only that the field is not blank. A non-numeric value passes here and is written to
	 * the .par as it is.
	 */
	public String getAvailabelMemory() throws Exception
	{
		String name = _tex18_0.getText();
		if(name == null || name.trim().length()==0){
			incompleteReason = "Availabel Memory must not be null.";
			throw new Exception("");
		}
		return name;
	}

	public String getAvailabelDisk() throws Exception	{
		String name = _tex19_0.getText();
		if(name == null || name.trim().length()==0){
			incompleteReason = "Availabel Disk must not be null.";
			throw new Exception("");
		}
		return name;
	}

	/**
	 * Collects a velocity range and an output name in a small non-modal dialog. Ok hands them to
	 * writeVelocityScanPar. Browse uses mode 1 of selectFileFor, so choosing a file also refills
	 * the main form from that file's header.
	 */
	private void showVelocityScanDialog(){
		final JDialog dl = new JDialog(this, "Perform Residual Velocity Scan");
		dl.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dl.getContentPane().setLayout(new GridLayout(3,1,5,15));

		Dimension dms = new Dimension(45,25);
		Dimension dms2 = new Dimension(80,25);

		final JTextField tex2_0  = new JTextField("1500");
		final JTextField tex2_1  = new JTextField("2500");
		final JTextField tex2_2         = new JTextField("50");

		tex2_0.setMaximumSize(dms2);
		tex2_0.setMinimumSize(dms2);
		tex2_1.setMaximumSize(dms2);
		tex2_1.setMinimumSize(dms2);
		tex2_2.setMaximumSize(dms);
		tex2_2.setMinimumSize(dms);

		JPanel hp = new JPanel();
		hp.setLayout(new BoxLayout(hp, BoxLayout.X_AXIS));
		hp.add(new JLabel(" Velocity Range: From   "));
		hp.add(tex2_0);
		hp.add(new JLabel("  To "));
		hp.add(tex2_1);
		hp.add(new JLabel("  Increment  "));
		hp.add(tex2_2);
		hp.add(Box.createRigidArea(new Dimension(50,10)));

		dl.getContentPane().add(hp);

		final JTextField tex1_0  = new JTextField("");

		hp = new JPanel();
		hp.setLayout(new BoxLayout(hp, BoxLayout.X_AXIS));
		hp.add(new JLabel(" Output SEGY File:  "));
		hp.add(tex1_0);

		JButton bt = new JButton("Browse");
		bt.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e)
			{
				selectFileFor(tex1_0, "sgy", 1);
			}	       	
		});
		hp.add(bt);

		dl.getContentPane().add(hp);

		hp = new JPanel();
		bt = new JButton("Ok");
		bt.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				writeVelocityScanPar(tex2_0.getText(), 
						tex2_1.getText(), tex2_2.getText(), 
						tex1_0.getText());
				dl.setVisible(false);
			}
		});
		hp.add(bt);

		bt = new JButton("Cancel");
		bt.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				dl.setVisible(false);
			}
		});
		hp.add(bt);

		dl.getContentPane().add(hp);

		dl.setLocation(getLocation());
		dl.setSize(500,150);
		dl.setVisible(true);
	}

	/**
	 * Writes "_psdm2d_vel.par" beside the project, or beside the input when there is no project,
	 * using the gather name from _tex13_0 and the model from the main form. It then starts
	 * _migrationRunnable, the same runner that Apply uses. A write failure is only printed, and
	 * the run still starts.
	 */
	private void writeVelocityScanPar(String s1, String s2, String s3, String s4){
		String pf = null;

		if(FileNameManager.projectName != null)
		{
			pf=FileNameManager.getFileName("_psdm2d_vel.par");
		}
		else
			pf = FileNameManager.getFileName(_inputField.getFileName(), "_psdm2d_vel.par");
		try {
			PrintWriter wr = new PrintWriter(new FileOutputStream(pf));
			wr.println("$PSDMVEL");
			wr.println("<T>PSDMVEL</T>");
			wr.println("<H>Help</H>");
			wr.println("#Migration Gather [B,sgy]");
			wr.println(_tex13_0.getText());
			wr.println("#Velocity Range (Min, Max, Inc) [F3]");
			wr.println(s1 + " " + s2 + " " + s3);
			wr.println("#RMS Velocity File [B,mdl]");
			wr.println(_modelDepthFile.getFileName());
			wr.println("#Output SEGY File [B,sgy]");
			wr.println(s4);
			wr.println("#Number of Processors [I1]");
			wr.println(_tex21_0.getText());
			wr.println("&PSDMVEL");
			wr.close();

		}catch(Exception e) { e.printStackTrace(); }

		new Thread(_migrationRunnable).start();
	}

	/**
	 * Follows the log while it grows. readLine returns null at the current end, so the loop sleeps
	 * 50 ms and tries again while the job's process runs; once it has ended, the rest of the log is
	 * read and the loop stops. Only lines of the form Progress:<id>:<value>:...
	 * with at least four fields and id 0 are used, and value -1 ends the loop. Queue and Apply
	 * stay disabled meanwhile. A malformed number leaves the loop through the catch, which still
	 * re-enables them. Afterwards the history file is written and PSDM_sgy is fired with the
	 * output name.
	 */
	private void showProgress(InputStream inp){

		if(inp==null) return;
		boolean set=true;
		boolean exited=false;
		String line = null;
		String[] st = null;
		int v0=0;
		// Queue and Apply stay disabled until this method finishes, whether it ends normally or
		// through the catch.
		_southBut[0].setEnabled(false);
		_southBut[1].setEnabled(false);
		try{
			BufferedReader br = new BufferedReader(new InputStreamReader(inp));

			while(set){

				line = br.readLine();
				if(line==null)	{
					// Once the process has ended, one more pass reads what it wrote last, and
					// the next end of the log stops following it.
					if(exited) break;
					exited = _runProc!=null && !_runProc.isAlive();
					if(!exited) Thread.sleep(50);
					continue;
				}
				line = line.trim();
				if(line.length() ==0) continue;
				if(line.equals("EOD")) continue;
				if(!line.startsWith("Progress")) continue;
				st = line.split(":");
				if(st.length < 4) continue;
				// For example, "Progress:0:45:x" moves the bar to 45, "Progress:0:-1:x" ends
				// following the log with the completion message, and "Progress:2:45:x" is skipped
				// because its id is not 0.
				v0= Integer.parseInt(st[1]);
				if(v0 != 0) continue;
				int v= Integer.parseInt(st[2]);
				if(v == -1)	{
					set=false;
					_statusBar.setText(" ");
					_statusBar.setProgressValue(0);
					String msg = "Pre-stack depth migration has been completed.";
					JOptionPane.showMessageDialog(this, 
							msg, "Infor",
							JOptionPane.INFORMATION_MESSAGE);
				}else{
					if( abortFlag==0)
						_statusBar.setText("Migration in Progress...");
					else if( abortFlag==1)
						_statusBar.setText(" ");
					_statusBar.setProgressValue(v);
				}			
			}

			br.close();
		} catch (Exception e)	{
			e.printStackTrace()	;		 
		}
		
		// These steps run after every exit from the loop, including after an abort or a parse
		// error. The history file is written and the property change fires each time.
		_southBut[0].setEnabled(true);
		_southBut[1].setEnabled(true);
		saveHisFile(_outputField.getFileName());
		if( _changeSupport != null )
			_changeSupport.firePropertyChange("PSDM_sgy", null, getOutputSEGY());			
	}

	/**
	 * Runs the kill_<tp> program from the cluster directory with the machines file on systems
	 * other than Windows, and on Windows does nothing. The buttons are re-enabled as soon as the
	 * command starts, not when the job stops.
	 */
	private void killJob(String tp) {
		if(FileNameManager.osName !="window"){
			String tomohome = Preferences.getPrefHome();
			String line=tomohome+"cluster/kill_"+tp+"  "+ 
			System.getProperty("user.home")+"/.torvatec/thrustline/machines.txt";
			try {
				Runtime.getRuntime().exec(line);
				_southBut[0].setEnabled(true);
				_southBut[1].setEnabled(true);
				_statusBar.setText(" ");
			} catch (Exception e) { e.printStackTrace();	}
		}
	}
	
	/**
	 * Reads the model header as nx, nz, dx, an optional dz (present in a seven-token header,
	 * otherwise dz = dx), x0, z0 and a last integer. For example, nx=201, dx=10 and x0=0 give an X
	 * range of 0.0 to 2000.0 with step 10.0. The form's output range is set only when no .par was
	 * loaded, and the advanced fields are always set.
	 */
	private boolean setModelParameters(String rmsFileName) {
		if(rmsFileName==null){
			rmsFileName = _modelDepthFile.getFileName();
		}
		if( rmsFileName ==null || rmsFileName.trim().length()==0 ) return false;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(rmsFileName));
			String line = reader.readLine();
			StringTokenizer tokenizer = new StringTokenizer(line);
			reader.close();
			
			int m=tokenizer.countTokens();

			int nx = Integer.parseInt(tokenizer.nextToken());
			int nz = Integer.parseInt(tokenizer.nextToken());
			float dx = Float.parseFloat(tokenizer.nextToken());
			float dz = dx;
			if(m==7){
				dz = Float.parseFloat(tokenizer.nextToken());
			}

			float x0 = Float.parseFloat(tokenizer.nextToken());
			float z0 = Float.parseFloat(tokenizer.nextToken());
			int byt = Integer.parseInt(tokenizer.nextToken());
			
			float x1= x0+dx*nx-dx;
			
			if(!parOK){
				_tex14_0.setText(""+x0);
				_tex14_1.setText(""+x1);
				_tex14_2.setText(""+dx);
			}
			advancedSetting._tex_xmin.setText(""+x0);
			advancedSetting._tex_xmax.setText(""+(x0+nx*dx-dx));
			advancedSetting._tex_griddx.setText(""+dx);
			advancedSetting._tex_griddz.setText(""+dz);
		
			return true;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Fills form defaults from fixed offsets in the SEG-Y binary header, so files shorter than
	 * 3600 bytes are rejected. Integer values read here are scaled by 1/10.
	 */
	private boolean setPrepSegyParameters(String segyFileName) {

		if(segyFileName==null){
			segyFileName = _inputField.getFileName();
		}
		if(segyFileName == null || segyFileName.trim().length()==0) return false;

		try {
			RandomAccessFile raf = new RandomAccessFile( segyFileName, "r");
			if(raf.length()<3600)
			{
				raf.close();
				Debug.printMessage("The input sgy is wrong: " + segyFileName);
				return false;
			}
			raf.seek(3260);
			int ns=raf.readInt(); 

			raf.seek(3276);
			// Both offsets are made positive, the larger one becomes the max, and the minimum is
			// then forced to 0.
			float minOffset = Math.abs( raf.readInt() / 10.0f );      // offset start
			float maxOffset = Math.abs( raf.readInt() / 10.0f );      // offset end
			float doffset = 200;
			maxOffset = Math.max(minOffset, maxOffset);
			minOffset = 0;

			float ff1 = raf.readInt() / 10.0f;
			float ff2 = raf.readInt() / 10.0f;
			float ff3 = raf.readInt() / 10.0f;
			float ff4 = raf.readInt() / 10.0f;
			// Each frequency pair outside the range (0, 500] falls back to 8 or 48. The band takes
			// its low edge from the first value and its high edge from the fourth. Ints 60, 80,
			// 500 and 650 become 6.0, 8.0, 50.0 and 65.0, so the form shows "6" and "65".
			if(ff1 <=0 || ff2<=0|| ff1 > 500 || ff2 > 500) {ff1=8;ff2=8;}
			if(ff3 <=0 || ff4<=0|| ff3 > 500 || ff4 > 500) {ff3=48;ff4=48;}
			_freqLow.setText(""+(int)ff1);
			_freqHigh.setText(""+(int)ff4);
			
			// measurement unit
			raf.seek(3254);
			_iunit = raf.readUnsignedShort();
			if(_iunit!=1){
				// Any unit other than 1 sets the aperture to 40*328, shown as "13120.0".
				_tex8_0.setText(String.valueOf(40.0f*328.0f));
			}
			
			raf.seek(3272);
			float ff = raf.readInt() / 10.0f;
			float traceSpacing = ff;

			raf.seek(3220);
			int nz = raf.readUnsignedShort();
			raf.seek(3216);
			ff =  raf.readUnsignedShort()/1000.0f;
			// The input length is the value at 3216 divided by 1000, times (the value at 3220
			// minus 1). Values of 4000 and 2001 give 4.0*2000 = 8000.0.
			float intmax = ff*(nz-1);
			float outtmax = intmax;

			raf.close();
			
			_tex_maxoff.setText(""+maxOffset);
			float doff=200;
			if(_iunit!=1){
				doff=200*3.28f;
			}
			// The section count is round(max/step + 1), with a step of 200, or 656 for non-metric
			// units. A metric max of 2400 gives 13.
			_tex_numoff.setText(""+Math.round(maxOffset/doff+1));
			_tex_rspace.setText(""+traceSpacing);
			      
			_shotMin.setText("1");
			// A stored shot count of 0 leaves To empty, which the rest of the form treats as no
			// upper limit.
			if(ns==0) _tex2_1.setText("");
			else _tex2_1.setText(""+ns);
			_tex2_2.setText("1");
			
			_tex7_0.setText(""+traceSpacing);
			_tex3_0.setText(""+intmax);

			_tex15_0.setText("0");
			_tex15_1.setText(""+outtmax);
			_tex15_2.setText(""+ff);
			
			_tex16_0.setText(""+minOffset);
			_tex16_1.setText(""+maxOffset);
			_tex16_2.setText(""+doffset);
			
			
		}catch (Exception e) {
			Debug.printMessage("Kirchoff Migration");
			Debug.printStackTrace(e);
			return false;
		}

		return true;
	}
	
	/**
	 * Does nothing without a project. Otherwise the input becomes the latest "_prep." SEG-Y, the
	 * output a new "_kpsdm." name, and the CIP gather field a name derived from that output. The
	 * model name is replaced only when no .par was loaded.
	 */
	private void setFileName1(){
		if(FileNameManager.projectName==null) return ;

		String inSegyName = FileNameManager.getLastProcessBaseFileName(
				"_prep.", ".sgy");
		_inputField.setFileName(inSegyName);

		String modelName = FileNameManager.getLastProcessBaseFileName(
				"_velmod.", ".mdl");
		if(!parOK) _modelDepthFile.setFileName(modelName);

		String outSegyName = FileNameManager.getNewProcessBaseFileName(
				"_kpsdm.", ".sgy");
		String crpFileName = FileNameManager.getFileName(outSegyName,
				"_cip.sgy");
		_outputField.setFileName(outSegyName);
		_tex13_0.setText(crpFileName);
	}
	/**
	 * With a project, it points the model field at the latest model and fills the grid, max depth
	 * and DZ from its header. For example, nz=301 and dz=10 give a max depth of 3000.0 and a DZ of
	 * 10.0. Header errors are swallowed, and the fields keep their values. The working directory
	 * is always taken from psdmParms, which needs _workingDir from createCenter.
	 */
	private void setFileName2(){
		if(FileNameManager.projectName!=null){
			String timeModelName = getRmsFileName();
			_modelDepthFile.setFileName(timeModelName);
			try{
				FileReader fr= new FileReader(timeModelName);
				BufferedReader br= new BufferedReader(fr);

				String line=br.readLine();
				br.close();

				StringTokenizer stk = new StringTokenizer(line);
				final int count = stk.countTokens();
				final int nx = Integer.parseInt(stk.nextToken());
				final int nz = Integer.parseInt(stk.nextToken());
				final float dx = Float.parseFloat(stk.nextToken());
				float dz = dx;
				if(count == 7) dz = Float.parseFloat(stk.nextToken());
				final float x0 = Float.parseFloat(stk.nextToken());
				final float z0 = Float.parseFloat(stk.nextToken());
				_iunit = Integer.parseInt(stk.nextToken());
			
				advancedSetting._tex_xmin.setText(""+x0);
				advancedSetting._tex_xmax.setText(""+(x0+nx*dx-dx));
				advancedSetting._tex_griddx.setText(""+dx);
				advancedSetting._tex_griddz.setText(""+dz);
				_tex_maxdep.setText(""+(nz-1)*dz);
				_tex_outdz.setText(""+dz);
			}catch(Exception ex){}

			String layerFileName = 	FileNameManager.getLastFileName(".lay");
			_tex10_0.setText(layerFileName);
		}

		psdmParms parms = new psdmParms("psdm_kirchhoff" );
		_workingDir.setFileName( parms.workingDirectory );
	}	 

	/**
	 * Returns the project's latest "_velmod." model name.
	 */
	private String getRmsFileName (){
		String nameXT=FileNameManager.getLastProcessBaseFileName("_velmod.", ".mdl" );
		String nameVX=FileNameManager.getLastProcessBaseFileName("_rmsvel_VX.", ".mdl");
		String nameVT=FileNameManager.getLastProcessBaseFileName("_rmsvel_VT.", ".mdl");
		return nameXT;
	}
	
	/**
	 * A blank input name shows an error instead of opening the map.
	 */
	private void geometryMap () {
		final String inSegyFileName = _inputField.getFileName();
		if( inSegyFileName == null || inSegyFileName.trim().length()==0 ){
			String msg = "Error: SEGY file is not valid.";
			JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
		}
		else{
			new DisplayGeometry2D(this, inSegyFileName, null);
		}
	}

	/**
	 * Writes an XML history beside the output. The part after the last dot is replaced with .hst,
	 * so "/d/a.sgy" gives "/d/a.hst", and a name without a dot gets ".hst" appended. An old file
	 * is deleted first. The root holds project, module, parent, input (with Model and Parameters)
	 * and output. A non-numeric max depth throws, and the error is only printed, so no history is
	 * saved.
	 */
	private void saveHisFile(String output)
	{
		try{
			int p= output.lastIndexOf('.');
			String xmlFile=null;
			if(p > 0)
			{
				xmlFile = output.substring(0, p)+ ".hst";
			}
			else xmlFile = output+".hst";

			File f = new File(xmlFile);
			if(f.exists()) f.delete();

			String input = _inputField.getFileName();
			Document xdoc = XmlUtility.createXMLDocument();
			Element rootEle = xdoc.createElement("ThrustLineHistory");
			xdoc.appendChild(rootEle);

			String value=FileNameManager.projectName;
			if(value==null) value = "null";
			Element fieldEle = xdoc.createElement("project");
			XmlUtility.appendTextNode(fieldEle, "Name", value, xdoc);
			rootEle.appendChild(fieldEle);

			fieldEle = xdoc.createElement("module");
			XmlUtility.appendTextNode(fieldEle, "Name", "PSDM_KIRCHHOFF", xdoc);
			rootEle.appendChild(fieldEle);

			fieldEle = xdoc.createElement("parent");
			XmlUtility.appendTextNode(fieldEle, "Name",
					FileNameManager.getFileName(input, ".hst"), xdoc);
			rootEle.appendChild(fieldEle);

			fieldEle = xdoc.createElement("input");
			XmlUtility.appendTextNode(fieldEle, "Name", input, xdoc);
			rootEle.appendChild(fieldEle);
			
			Element subfieldEle = xdoc.createElement("Model");
			XmlUtility.appendTextNode(subfieldEle, "Name",
					_modelDepthFile.getFileName(), xdoc);
			fieldEle.appendChild(subfieldEle);

			subfieldEle = xdoc.createElement("Parameters");
			
			if(_tex2_1.getText() != null && !_tex2_1.getText().equals(""))
				value = _shotMin.getText() + " " 
					+ _tex2_1.getText() + " " + _tex2_2.getText();
			else 
				value = _shotMin.getText() + " " 
					+ 0 + " " + _tex2_2.getText();
			XmlUtility.appendTextNode(subfieldEle, "Shot_Range_Min_Max_Inc", value,
					xdoc);

			XmlUtility.appendTextNode(subfieldEle, "Max_Input_Data_Length_ms", _tex3_0.getText(),
					xdoc);

			XmlUtility.appendTextNode(subfieldEle, "Frequency_Low",
					_freqLow.getText(), xdoc);
			XmlUtility.appendTextNode(subfieldEle, "Frequency_High", _freqHigh.getText(),
					xdoc);

			XmlUtility.appendTextNode(subfieldEle, "Mute_Angle_Degrees", _tex22_0.getText(),
					xdoc);
			XmlUtility.appendTextNode(subfieldEle, "Migration_Aperture", _tex8_0.getText(),
					xdoc);
			value = (advancedSetting._trueAmpChk.isSelected())? "1" : "0";
			XmlUtility.appendTextNode(subfieldEle, "True_Amplitude_1_On_0_Off", value, xdoc);
			
			XmlUtility.appendTextNode(subfieldEle, "Stretch_Limit", _tex17_0.getText(),
                                        xdoc);
			
			XmlUtility.appendTextNode(subfieldEle, "Receiver_Spacing", _tex_rspace.getText(),
					xdoc);

			XmlUtility.appendTextNode(subfieldEle, "Migration_Stack", 
					_outputField.getFileName()	, xdoc);

			XmlUtility.appendTextNode(subfieldEle, "Output_X_Range_Min_Max_Inc", 
					(_tex14_0.getText()+ "  "
					+_tex14_1.getText()+"  " +_tex14_2.getText()), xdoc);
			
			float maxDep=Float.parseFloat(_tex_maxdep.getText()); 
			XmlUtility.appendTextNode(subfieldEle, "Output_Z_Range_Min_Max_Inc", 
					modelZ0+" "+(modelZ0+maxDep)+" "+_tex_outdz.getText(), xdoc);
		
			// The offsets come from the shown fields, as in savePar. One section repeats the max as
			// the step; otherwise step = max/(count-1), so 2400 and 13 give 200.0.
			if(postpType==0){
				float maxOff=Float.parseFloat(_tex_maxoff.getText().trim());
				int noff=Integer.parseInt(_tex_numoff.getText().trim());
				if(noff<=1){
					value = "0 " + maxOff + " " + maxOff;
				}else{
					value = "0 " + maxOff + " " + maxOff/(noff-1);
				}
			}else{
				value = "0  0  1";
			}
			XmlUtility.appendTextNode(subfieldEle, "Offset_Range_Min_Max_Inc", value, xdoc);
			
			fieldEle.appendChild(subfieldEle);
		
			fieldEle = xdoc.createElement("output");
			XmlUtility.appendTextNode(fieldEle, "Name", output, xdoc);
			rootEle.appendChild(fieldEle);

			XmlUtility.saveXMLDocument(xdoc, xmlFile);
		}catch(Exception e){
			Debug.printStackTrace(e);
		}
	}
	/**
	 * Opens the manual from the doc directory beside the parent of Preferences.dirName. On Windows
	 * it goes through cmd.exe /c start. Elsewhere the PDFReader configuration property names the
	 * viewer.
	 */
	private void createManual()
	{
		String path = "ThrustLine_";
		String name = "doc/"+path+"PSDM.pdf";
		String osname = System.getProperty("os.name").toLowerCase();
		// The manual path is built from Preferences.dirName up to its last separator, plus
		// doc/ThrustLine_PSDM.pdf.
		int fp= Preferences.dirName.lastIndexOf(File.separator);
		String file=Preferences.dirName.substring(0,fp)+
					System.getProperty("file.separator")+name;

		if(osname.indexOf("windows")>= 0 ){
			String[] comm = {"cmd.exe", "/c", "start", "acrord32", file};
			try{
				Runtime rt = Runtime.getRuntime();
				rt.exec (comm);
			}catch(Exception ex){
				JOptionPane.showMessageDialog(this, file+" can not be opened.", "Warning",
						JOptionPane.WARNING_MESSAGE);
			}
		}else {
			TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
			String[] command = config.getPDFReaderCommand(file);
			try{
				Runtime rt = Runtime.getRuntime();
				rt.exec (command);
			}catch(Exception ex){
				JOptionPane.showMessageDialog(this, file+" can not be opened.", "Warning",
						JOptionPane.WARNING_MESSAGE);
			}
		}
	}

	/**
	 * Only the poststack form maps a name to its "_poststackCMP.sgy" copy, and a name that already
	 * is the copy stays as it is. The name must not be null.
	 */
	private String getCMPSegyFileName(String name) {
		if(postpType==1 && !name.endsWith("_poststackCMP.sgy")){
			name = FileNameManager.getFileName(name,"_poststackCMP.sgy");
		}
		return name;
	}

	/**
	 * Returns true at once for the prestack form, or when the input is already a CMP copy.
	 * Otherwise it rebuilds the copy on every run from the CMP offset fields. The starts are
	 * entered 1-based, so 181 and 185 become 180 and 184. A blank X or Y start alone makes
	 * parseInt fail and shows the invalid-offset error. The model's z0 is passed to the copy as
	 * the datum.
	 */
	private boolean copyCMPSegy() {
		if(postpType==0) return true;
		String inSegyFileName= _inputField.getFileName();
		if(inSegyFileName.endsWith("_poststackCMP.sgy")){
			// input is already the CMP copy
			return true; 
		}
		String tmpSegyFileName = getCMPSegyFileName(inSegyFileName);

		int cmpXOffset=180;
		int cmpXOffset2=4;
		int cmpYOffset=184;
		int cmpYOffset2=4;
		
		try{
			String s1 = _cmpXOffsetField.getText();
			String s2 = _cmpYOffsetField.getText();
			if(s1!= null && s1.trim().length()==0) s1 = null;
			if(s2!= null && s2.trim().length()==0) s2 = null;

			if(s1==null && s2==null){
				JOptionPane.showMessageDialog(this, 
						"Warning:  the CMP Offset in \"Option | Advenced Settings\" is empty", 
						"Warning", JOptionPane.WARNING_MESSAGE);
				return false;
			}
			cmpXOffset = Integer.parseInt(_cmpXOffsetField.getText().trim())-1;
			cmpXOffset2 = Integer.parseInt(_cmpXOffsetField2.getText().trim());
			cmpYOffset = Integer.parseInt(_cmpYOffsetField.getText().trim())-1;
			cmpYOffset2 = Integer.parseInt(_cmpYOffsetField2.getText().trim());
		}catch(Exception e){
			JOptionPane.showMessageDialog(this, 
					"Error:  the CMP Offset in \"Option | Advenced Settings\" is not valid.\n"
					+e.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		try{
			CopyCMPSegyFile copy = new CopyCMPSegyFile();
			copy.run(inSegyFileName, tmpSegyFileName, 
					cmpXOffset, cmpXOffset2, 
					cmpYOffset, cmpYOffset2,  
					getElevationDatumFromModel(), _statusBar);
		}catch(Exception e){
			JOptionPane.showMessageDialog(this, 
					"Error to copy CMP coordinate to new SEGY file.\n"+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
			
		}
		
		_statusBar.setText(" ");
		_statusBar.setProgressValue(0);
		return true;

	}
}
