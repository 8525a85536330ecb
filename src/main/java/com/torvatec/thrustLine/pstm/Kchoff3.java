/*
 * Collects the parameters for a prestack Kirchhoff depth migration, saves them as a KPSDM
 * parameter file, and launches the cluster job while tracking its progress. The constructor builds
 * the widgets, creates the advanced-settings dialog and then tries to load the project's saved
 * parameter file. When that load fails, it fills defaults from the project's latest SEG-Y and
 * velocity-model headers instead. Apply runs isComplete, whose getters record a field-specific
 * message before parsing, then calls savePar and starts _migrationRunnable on a new thread. That
 * thread launches the executable, waits for the log file to appear and hands it to showProgress,
 * which reads Progress lines into the status bar until completion. The fields _type, _restart,
 * _procState, _runProc and abortFlag are shared between the button handlers, the launch thread and
 * the log-copying thread.
 */
package com.torvatec.thrustLine.pstm;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.gui.util.SetWorkingDirectoryDialog;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.prep.script.BuildScriptDialog2;
import com.torvatec.thrustLine.psdm.WorkingDirectionDialog2;
import com.torvatec.thrustLine.psdm.psdmParms;
import com.torvatec.util.TorvaTecConfiguration;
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

/** Prestack Kirchhoff depth migration GUI
  */
public class Kchoff3 extends JDialog implements ActionListener
{
  /**
   * Set to 1 by Abort and back to 0 by Apply and Restart; showProgress reads it to decide whether
   * to show the in-progress text or blank the status bar.
   */
  private int abortFlag = 0;

  /**
   * Updated by showProgress while a job runs, and by any ActionEvent whose command is "Progress".
   */
  StatusBar _statusBar = null;
  /**
   * Input SEG-Y path, written to the parameter file. When no project is open, it also serves as
   * the base name for the parameter file and log.
   */
  JTextField _tex1_0 = null;
  /**
   * _tex2_0, _tex2_1 and _tex2_2 hold the shot range as min, max and increment; savePar writes an
   * empty max as 0.
   */
  JTextField _tex2_0 = null;
  JTextField _tex2_1 = null;
  JTextField _tex2_2 = null;
  /**
   * Maximum input data length in ms; setPrepSegyParameters fills it from the sample count and
   * interval.
   */
  JTextField _tex3_0 = null;
  /**
   * Velocity model path; savePar refuses to write without it because it reads the model header.
   */
  JTextField _tex4_0 = null;
  JTextField _tex5_0 = null;
  /**
   * _freqLow and _freqHigh together form the bandpass line of the parameter file.
   */
  JTextField _freqLow = null;
  JTextField _freqHigh = null;
  JTextField _tex7_0 = null;
  JTextField _tex8_0 = null;
  /**
   * Layer file path, filled by setFileName2 from the project's last .lay file.
   */
  JTextField _tex10_0 = null;
  /**
   * _tex11_0 and _tex11_1 are not written to the parameter file, but isComplete still requires
   * both to parse as numbers.
   */
  JTextField _tex11_0 = null;
  JTextField _tex11_1 = null;
  /**
   * Output stack path; Apply also uses it as the base name for the first copy of the parameter
   * file.
   */
  JTextField _tex12_0 = null;
  /**
   * Gather path: setFileName1 derives it from the output name, and ok() writes it into the PSDMVEL
   * file.
   */
  JTextField _tex13_0 = null;
  /**
   * Output X-range as min, max and increment; setModelParameters fills it from the model only when
   * no parameter file was loaded.
   */
  JTextField _tex14_0 = null;
  JTextField _tex14_1 = null;
  JTextField _tex14_2 = null;
  /**
   * The _tex15 and _tex16 groups are filled by setPrepSegyParameters and are not written by
   * savePar.
   */
  JTextField _tex15_0 = null;
  JTextField _tex15_1 = null;
  JTextField _tex15_2 = null;
  JTextField _tex16_0 = null;
  JTextField _tex16_1 = null;
  JTextField _tex16_2 = null;
  /**
   * Stretch limit in percent; isComplete requires it to be greater than 0.
   */
  JTextField _tex17_0 = null;
  /**
   * Memory and local-disk limits in MB, written as text; isComplete only checks that they are not
   * blank.
   */
  JTextField _tex18_0 = null;
  JTextField _tex19_0 = null;
  /**
   * Working directory on the nodes' local disks; "Remove Local Working Directory" passes it to
   * WorkingDirectionDialog2.
   */
  JTextField _tex20_0 = null;
  /**
   * Cores per node; the processor total written by savePar, and the -np count, are this value
   * times the number of machine-file lines.
   */
  JTextField _tex21_0 = null;
  JTextField _tex22_0 = null;

  /**
   * Written to the parameter file as 2 when selected and 1 otherwise; load maps a stored 1 back to
   * unselected. It is also handed to AdvancedSettingDialog.
   */
  JCheckBox _r1 = null;
  /**
   * These four buttons share one ButtonGroup; getRayOption and setRayOption map them to option
   * codes 1 to 4 in declaration order.
   */
  JRadioButton _ray1Btn = null;
  JRadioButton _ray2Btn = null;
  JRadioButton _ray3Btn = null;
  JRadioButton _ray4Btn = null;

  /**
   * Depth span of the output, not an absolute depth. savePar adds it to the model's z0, and load
   * recovers it as z1 minus z0.
   */
  JTextField _tex_maxdep = null;
  JTextField _tex_outdz = null;
  JTextField _tex_rspace = null;
  /**
   * Together with _tex_maxoff this defines the offset sequence: savePar derives the increment from
   * both, and load rebuilds the count from the saved sequence.
   */
  JTextField _tex_numoff = null; // number of offset sections
  JTextField _tex_maxoff = null;

  /**
   * Returns the code of the first selected button, checked in order 1 to 4, or 0 when none is
   * selected.
   */
  private int getRayOption()
  {
	  if(_ray1Btn.isSelected()) return 1;
	  else if(_ray2Btn.isSelected()) return 2;
	  else if(_ray3Btn.isSelected()) return 3;
	  else if(_ray4Btn.isSelected()) return 4;
	  
	  return 0;
  }
  /**
   * Values outside 1 to 4 leave the current selection unchanged.
   */
  private void setRayOption(int opt)
  {
	  if(opt == 1) _ray1Btn.setSelected(true);
	  else if(opt == 2) _ray2Btn.setSelected(true);
	  else if(opt == 3) _ray3Btn.setSelected(true);
	  else if(opt == 4) _ray4Btn.setSelected(true);
  }

  /**
   * Each getter overwrites this before parsing, so when a parse throws, the text shown by Apply
   * names the field that failed.
   */
  private String incompleteReason ="Form is incomplete";
  /**
   * Kept so the gmap commands can remove the current center panel before adding a rebuilt one.
   */
  JComponent _center = null;
  /**
   * Written as the first value of the parameter file: Apply sets 0 and Restart sets 1.
   */
  int _restart = 0;

  /**
   * Only the value 4 enables the VTI eta widgets; the gmap0 to gmap3 commands set it to 1 to 4 and
   * rebuild the center panel.
   */
  private int _opt = 1; // current projection method

  /**
   * Set from the SEG-Y header and the model header. Any value other than 1 switches the aperture
   * default and the offset step to their feet values.
   */
  private int _iunit = 1; // 1 = Meter; 2 = Feet
  
  private JButton[] _southBut = null;
  /**
   * True when the project's parameter file loaded. It suppresses the header-based defaults in the
   * constructor, and setModelParameters checks it before overwriting the output X-range.
   */
  private boolean parOK;
  /**
   * Reads a file in the exact line order savePar writes: every value line follows a '#' comment
   * line, which is skipped unread. Any short file, short token line or non-numeric value throws,
   * which prints the trace and returns false with only some fields filled. A null or non-existent
   * path returns false at once.
   */
  private boolean load(String pf)
  {
    if(pf == null) return false;
	
	LineNumberReader lr = null;
	try {
	  File f = new File(pf);
	  if(!f.exists() || !f.isFile()) return false;

	  String[] ss = null;
	  lr = new LineNumberReader(new FileReader(f));
	  // Skips "$KPSDM", the title line, the help line and the "#Restart" comment.
	  lr.readLine();lr.readLine();lr.readLine();lr.readLine();
	  // After the restart value, the next read skips the "#Input SEGY File" comment.
	  _restart = Integer.parseInt(lr.readLine().trim());  lr.readLine();
	  _tex1_0.setText(lr.readLine());  lr.readLine(); 
	  
	  // Tokens are split on runs of whitespace after trimming, so values separated by several
	  // spaces still land in order; fewer than three tokens throws.
	  ss = lr.readLine().trim().split("\\s+");
	  _tex2_0.setText(ss[0]); // inmin
	  _tex2_1.setText(ss[1]); // inmax
	  _tex2_2.setText(ss[2]); // incre 
	  // The skipped line is the "#Max Input Data Length" comment.
	  lr.readLine(); 
	  // The two skipped lines are the "#Topography File*" comment and its value, which savePar
	  // writes as an empty line.
	  _tex3_0.setText(lr.readLine());  lr.readLine(); 
	  lr.readLine();
	  // Skips the "#Velocity Model File" comment.
	  lr.readLine();
	  String modelfile = lr.readLine();
	  
	  _tex4_0.setText(modelfile);
	  lr.readLine();
	  
	  // X-range min and max, after the "#Velocity Model X-Range" comment has been skipped.
	  ss = lr.readLine().trim().split("\\s+"); 
	  advancedSetting._tex_xmin.setText(ss[0]); 
	  advancedSetting._tex_xmax.setText(ss[1]); 
	  lr.readLine();
	  
	  // Grid DX and DZ, which go to the advanced-settings dialog.
	  ss = lr.readLine().trim().split("\\s+"); 
	  advancedSetting._tex_griddx.setText(ss[0]); 
	  advancedSetting._tex_griddz.setText(ss[1]); 
	  lr.readLine();
	  
	  advancedSetting._tex_samp.setText(lr.readLine());  lr.readLine(); 
	  // The option line is parsed without trimming, so trailing spaces make it throw. A value
	  // outside 1 to 4 keeps the current button.
	  setRayOption(Integer.parseInt(lr.readLine()));
	  
	  lr.readLine();
	  _tex22_0.setText(lr.readLine());
	   
	  lr.readLine(); 
	  ss = lr.readLine().trim().split("\\s+"); 
	  _freqLow.setText(ss[0]);  _freqHigh.setText(ss[1]); 
	  
	  lr.readLine();
	  _tex8_0.setText(lr.readLine());  lr.readLine(); 
	  
	  // A value of 1 checks true amplitude; any other integer clears it.
	  advancedSetting._trueAmpChk.setSelected(Integer.parseInt(lr.readLine())==1); 
	   
	  lr.readLine();
	  _tex17_0.setText(lr.readLine());  
	  lr.readLine();
	  // Receiver spacing, read after the "#Receiver Spacing" comment has been skipped.
	  _tex_rspace.setText(lr.readLine());
	  lr.readLine();
	  
	  _tex12_0.setText(lr.readLine());  lr.readLine(); 
	  // Output X-range min, max and increment, after the "#Output X-Range" comment has been
	  // skipped.
	  ss = lr.readLine().trim().split("\\s+"); 
	  _tex14_0.setText(ss[0]); _tex14_1.setText(ss[1]); _tex14_2.setText(ss[2]); 
	  
	  lr.readLine(); 
	  // The field is rebuilt as max minus min: the saved line "0.0 4000.0 10" gives 4000.0 in the
	  // max-depth field and 10 in DZ.
	  ss = lr.readLine().trim().split("\\s+"); 
	  float z0 = Float.parseFloat(ss[0]);
	  float z1 = Float.parseFloat(ss[1]);
	  _tex_maxdep.setText(""+(z1-z0));
	  _tex_outdz.setText(ss[2]);
	  lr.readLine();
	  
	  // The count is rebuilt as round((max-min)/inc+1): "0 2400.0 200.0" gives 13, the inverse of
	  // the increment savePar derives.
	  ss = lr.readLine().trim().split("\\s+"); 
	  float offmin = Float.parseFloat(ss[0]);
	  float offmax = Float.parseFloat(ss[1]);
	  float offinc = Float.parseFloat(ss[2]);
	  _tex_maxoff.setText(""+offmax);
	  _tex_numoff.setText(""+(Math.round((offmax-offmin)/offinc+1)));
	  lr.readLine(); 
	  _tex18_0.setText(lr.readLine());  lr.readLine(); 
	  _tex19_0.setText(lr.readLine());  lr.readLine();
	  _tex20_0.setText(lr.readLine());  lr.readLine(); 
	  // The read after the CPU value skips the "#Number of Processors" comment.
	  _tex21_0.setText(lr.readLine());  lr.readLine();
	  
	  // Skips the processor total and the "#CRP Option" comment. The total is not restored,
	  // because savePar recomputes it from the machine file.
	  lr.readLine();  lr.readLine(); 
	  // The CRP value is trimmed before parsing: 1 clears the checkbox and any other integer
	  // checks it.
	  int dms = Integer.parseInt(lr.readLine().trim()); 
	  if(dms == 1) _r1.setSelected(false);
	  else _r1.setSelected(true);

	} catch(Exception e) { e.printStackTrace(); return false;}
	finally { if(lr != null) try { lr.close(); } catch(Exception x) {} }
    return true;
  }
  
  /**
   * Writes the KPSDM parameter file that the migration executable and load read. Any exception,
   * including a missing model file or a non-numeric field, is shown in a message box, stops the
   * write and returns false.
   */
  private boolean savePar(String paf)
  {
  	PrintWriter wr = null;
  	try {
  		File f = new File(paf);
  		// Lack of write permission only produces a notice. The write still goes ahead, and any
  		// failure to open the file ends in the catch below.
  		if(f.exists() && !f.canWrite())
  			JOptionPane.showMessageDialog(this, "File "+paf+" does not have write permission","Info",
  				JOptionPane.INFORMATION_MESSAGE);
		
		if(_tex4_0.getText().trim().equals(""))
			throw new InvalidFieldException("Input Velocity Depth Model File Must be specified");
		
		String model =_tex4_0.getText();
		// Only the first line of the model file is read; its tokens are taken in order as nx, nz,
		// dx, dz, x0, z0, where dz is present only in a seven-token header and otherwise equals dx.
		FileReader fr = new FileReader(model);
	    BufferedReader br =new BufferedReader(fr);	
	    String line =br.readLine(); // only the first line
	    br.close();
	    StringTokenizer stk = new StringTokenizer(line);
	    int nx = Integer.parseInt(stk.nextToken());
	    int nz = Integer.parseInt(stk.nextToken());
	    float dx = Float.parseFloat(stk.nextToken());
	    float dz = dx; if(stk.countTokens() == 4) dz = Float.parseFloat(stk.nextToken());
	    float x0 = Float.parseFloat(stk.nextToken());
	    float z0 = Float.parseFloat(stk.nextToken());

	  	// The output is opened only after the model header parses, so a bad or missing model
	  	// leaves an existing parameter file untouched.
	  	wr = new PrintWriter(new FileOutputStream(paf));
		wr.println("$KPSDM");	
		wr.println("<T>Kirchhoff PSDM</T>");	
		wr.println("<H>Help</H>");	
		wr.println("#Restart (1=True, 0=False) [C]"); wr.println(_restart);  // Restart
		wr.println("#Input SEGY File [B,sgy]"); wr.println(_tex1_0.getText());  // input segy
		wr.println("#Migration Shot Range (Min, Max, Inc) [I3]");
		// An empty shot max is written as 0. getEndShotID also reads an empty max as 0.
		if(_tex2_1.getText() != null && !_tex2_1.getText().equals("")) wr.println(_tex2_0.getText()+" "+_tex2_1.getText()+" "+_tex2_2.getText()); // shot range in wise way
		else wr.println(_tex2_0.getText()+" "+0+" "+_tex2_2.getText());
		wr.println("#Max Input Data Length (ms) [I1]"); wr.println(_tex3_0.getText()); // max input data 
		
		// The topography value is left as an empty line; load reads past both this line and its
		// comment.
		wr.println("#Topography File* [B,sgy]");	   wr.println("");  // no topography file
		wr.println("#Velocity Model File [B,mdl]"); wr.println(_tex4_0.getText()); // input model file 
  
		wr.println("#Velocity Model X-Range (Min, Max) [F2]"); 
	    // The max is the last grid node, x0+(nx-1)*dx: x0=0, nx=101, dx=25 gives "0.0 2500.0".
	    wr.println(""+x0+" "+(x0+nx*dx-dx)); // x range 
	  	wr.println("#Velocity Model Grid Size (DX, DZ) [F2]"); //grid size
	  	// Grid DZ is parsed so that a non-numeric entry aborts the save; grid DX is written as
	  	// typed.
	  	float mdz = Float.parseFloat(advancedSetting._tex_griddz.getText());
	    wr.println(advancedSetting._tex_griddx.getText()+" "+mdz); // input grid size 
	  	wr.println("#Traveltime Table Sampling Factor [I1]"); 
	  	wr.println(advancedSetting._tex_samp.getText()); // traveltime table sampling factor
		wr.println("#Traveltime Option [I1]"); 
		wr.println(""+getRayOption()); // ray tracing method 
		wr.println("#Mute Angle (Degrees) [F1]"); 
		wr.println(_tex22_0.getText());	// input mute angle
		wr.println("#Bandpass (Hz) [F2]"); 
		wr.println(_freqLow.getText()+" "+_freqHigh.getText()); // freqency range 
		
		wr.println("#Migration Aperture [F1]"); 
		wr.println(_tex8_0.getText()); // migration aperture
		wr.println("#True Amplitude (1=On, 0=Off) [R]"); 		
		wr.println(advancedSetting._trueAmpChk.isSelected()?1:0);	
		wr.println("#Stretch Limit (%) [F1]"); 
		wr.println(_tex17_0.getText()); 		
		wr.println("#Receiver Spacing [F1]"); 
		wr.println(_tex_rspace.getText()); //receiver spacing 		
		wr.println("#Migration Stack [B,sgy]");    // migrated segy stacked
		wr.println(_tex12_0.getText()); 
		wr.println("#Output X-Range (Min, Max, Inc) [F3]");
		wr.println(_tex14_0.getText()+"  "+_tex14_1.getText()+"  "+_tex14_2.getText());
		
		// The Z-range starts at the model header's z0 and spans the max-depth field: z0=0, span
		// 4000 and DZ "10" give "0.0 4000.0 10".
		float maxDep = Float.parseFloat(_tex_maxdep.getText());
		wr.println("#Output Z-Range (Min, Max, Inc) [F3]");    // model depth range   
		wr.println(""+z0+" "+(z0+maxDep)+" "+_tex_outdz.getText()); 
	
		// The sequence starts at 0, with increment maxOff/(noff-1): 2400 and 13 sections give 200.
		// With 1 or fewer sections, the increment equals maxOff.
		float maxOff = Float.parseFloat(_tex_maxoff.getText());
		int noff = Integer.parseInt(_tex_numoff.getText());
		float doff = maxOff;
		if(noff > 1) doff = maxOff/(noff-1);
		wr.println("#Offset Sequence (Min, Max, Inc) [F3]");
		wr.println("0 "+maxOff+" "+doff);
		wr.println("#Maximum Available Memory (MB) [I1]"); 		wr.println(_tex18_0.getText()); // Memory
		wr.println("#Maximum Available Local Disk (MB) [I1]"); 	wr.println(_tex19_0.getText());	// Local disk
		wr.println("#Local Disk Directory [B]"); 				wr.println(_tex20_0.getText()); //Local disk 
		wr.println("#CPUs per Node [I1]"); 						wr.println(_tex21_0.getText()); // cpu number 
		wr.println("#Number of Processors [I1]");
		// Every line of the machine file counts as one node, blank lines included: 4 lines with
		// "2" cores per node writes 8.
		String machines =FileNameManager.MachineFile;
		FileReader frr = new FileReader(machines);
	  	BufferedReader brr = new BufferedReader(frr);
  			int count=0; while(brr.readLine() !=null) { count++; }
  		brr.close();frr.close(); wr.println( Integer.parseInt(_tex21_0.getText())*count );
		wr.println("#CRP Option (1=No, 2=Yes) [I1]");   wr.println( _r1.isSelected() ? 2: 1);    			
		wr.println("&KPSDM");		// finish it
  	
	}catch(Exception e) { JOptionPane.showMessageDialog(this, e.getMessage()); return false;}
	finally { if(wr != null) wr.close(); }
	return true;
  }
  
  
  private Frame _ownerFrame = null;
  private Frame _secondaryFrame = null;
  private PropertyChangeSupport _changeSupport = null;
  private JRadioButton _psdmRBtn1;
  private JRadioButton _psdmRBtn2; 
  
  /**
   * pk owns the dialog. pk2 supplies the screen position and is shown again when the user switches
   * to another migration type. pl receives the "PSDM_sgy" change when a run ends.
   */
  public Kchoff3(Frame pk, Frame pk2,JRadioButton psdmRBtn1, JRadioButton psdmRBtn2, PropertyChangeSupport pl)
  {
     super(pk,"Prestack Kirchhoff Depth Migration");
     _ownerFrame = pk;
     _secondaryFrame = pk2;
     _psdmRBtn1 = psdmRBtn1;
     _psdmRBtn2 = psdmRBtn2;
     _changeSupport = pl;
     Container c = getContentPane();
     c.setLayout(new BorderLayout());
     _statusBar = new StatusBar();

	 // Must run before the advanced dialog is built and before load, because load writes into both
	 // these widgets and the advanced dialog's fields.
	 createWidgets();
  	 
  	 if(advancedSetting == null) advancedSetting = new AdvancedSettingDialog(this, _r1);

  	 
  	 // Loads the project's "_kpsdm.par"; parOK records whether the load succeeded, which decides
  	 // whether the defaults below are applied.
  	 String parmFile = FileNameManager.getFileName("_kpsdm.par");
     parOK = load(parmFile);
	 
     setJMenuBar(createMenuBar());
	 c.add(createSWCH(), BorderLayout.NORTH);
     c.add(createCenter(),BorderLayout.CENTER);
     c.add(_statusBar, BorderLayout.SOUTH);
     // Runs after load, so with a project open the input and output names always come from the
     // project's latest files. The model name is kept from the loaded file when parOK is true.
     setFileName1();
     // The SEG-Y header and model defaults are applied only when no saved parameters could be
     // loaded.
     if(!parOK) {
	     setFileName2();
	     setPrepSegyParameters(null);
	     if(FileNameManager.projectName != null) {
	     	String model = getRmsFileName();
	     	if(model != null && !model.equals("")) setModelParameters(model); // set some defaults based on model file
	     }
     }
     
     // Closing the window routes through the overridden dispose, which hides the dialog first.
     WindowListener l = new WindowAdapter() {
	           public void windowClosing(WindowEvent e) {
	            	dispose();
	            }
       };
       addWindowListener(l);

     pack();
     setLocation(pk2.getLocation());
     setVisible(true);
  }

  /**
   * Builds a row of three migration-type radio buttons. Choosing wave-equation or reverse-time
   * disposes this dialog, clicks the matching radio button passed in by the caller, and shows the
   * secondary frame again.
   */
  private JPanel createSWCH()
  {
	  JPanel pn= new JPanel();
	  pn.setLayout(new FlowLayout(FlowLayout.LEFT));
	
	  JRadioButton rb = new JRadioButton("Wave-Equation Migration");	pn.add(rb); 
	  rb.addActionListener(new ActionListener(){
		  public void actionPerformed(ActionEvent e) {	
			  Kchoff3.this.dispose();
			  _psdmRBtn1.doClick(); _secondaryFrame.setVisible(true);

		  }
	  });
	  
	  JRadioButton rb2 = new JRadioButton("Reverse-Time Migration");	pn.add(rb2); 
	  rb2.addActionListener(new ActionListener(){
		  public void actionPerformed(ActionEvent e) {	
			  Kchoff3.this.dispose();
			  _psdmRBtn2.doClick(); _secondaryFrame.setVisible(true);

		  }
	  });
	  
	  JRadioButton rb3 = new JRadioButton("Kirchhoff Migration",true);	pn.add(rb3); 
	 
	  ButtonGroup g = new ButtonGroup();
	  g.add(rb);
	  g.add(rb3);
	  
	  return pn;
  }
  
  /**
   * Creates every text field with its starting default. load, the header readers and
   * setFileName1/2 later overwrite many of them, so these values show only when those sources are
   * missing.
   */
  private void createWidgets()
  {
  	 int cols=6; // cols instead of size
  	   
  	_tex1_0 = new JTextField("",30); // input segy file
  	_tex2_0 = new JTextField("1",cols);  _tex2_1 = new JTextField("9999",cols);  
  	_tex2_2 = new JTextField("1",cols); // ishot ...
  	_tex3_0 = new JTextField("8000",cols); // max input data m.s.
  	_tex4_0 = new JTextField("",30); // input velocity file for migration.
  	_tex5_0 = new JTextField("",30); // input VTI eta file

  	_freqLow = new JTextField("6",cols);  _freqHigh = new JTextField("65",cols); // frequency
  	
  	_tex7_0 = new JTextField("20.0",cols);  // antiasing distance 
  	_tex8_0 = new JTextField("4000",cols);  // Migration aperture
  	_tex10_0 = new JTextField("",20); // input layer file
  	_tex11_0 = new JTextField("0",cols); _tex11_1 = new JTextField("2000",cols); // elevation correction 
  	_tex12_0 = new JTextField("",30); // output migration depth in segy
  	_tex13_0 = new JTextField("",30); // output migration gather
  	_tex14_0 = new JTextField("0.0",cols);  _tex14_1 = new JTextField("2000.0",cols); _tex14_2 = new JTextField("20.0",cols);// depth domain sampleing  h. 
  	_tex15_0 = new JTextField("0.0",cols);  _tex15_1 = new JTextField("2000.0",cols); _tex15_2 = new JTextField("4.0",cols);// depth domain sampleing  v.
  	_tex16_0 = new JTextField("0.0",cols);    _tex16_1 = new JTextField("2400.0",cols);	 _tex16_2 = new JTextField("200.0",cols);//offset&Angle sampling 
  	_tex17_0 = new JTextField("100.0",cols);  // TMAX2
  	_tex22_0 = new JTextField("75.0",cols);  // Mute Angle	 
	 
  	_tex18_0 = new JTextField("500",5);  // Memory 
  	_tex19_0 = new JTextField("3000",5); // Local disk
    // The local working directory default comes from SetWorkingDirectoryDialog; setFileName2 later
    // replaces it with the psdmParms value.
    String dir = SetWorkingDirectoryDialog.getClusterLocalDir();
  	_tex20_0 = new JTextField(dir,30); // Local directory
  	_tex21_0 = new JTextField("2",cols);  // cpu number 
  	
  	_r1 = new JCheckBox("CRP Gathers", false);
  	
    _ray1Btn = new JRadioButton("Eikonal Solver");
    _ray2Btn = new JRadioButton("Maximum Amplitude");
    _ray3Btn = new JRadioButton("Shortest Path");
    _ray4Btn = new JRadioButton("Maximum Angle");        
    ButtonGroup bg = new ButtonGroup();
    bg.add(_ray1Btn);   bg.add(_ray2Btn);    bg.add(_ray3Btn);   bg.add(_ray4Btn);
    // Option 1 is the default, so getRayOption returns 1 unless load or the user picks another.
    _ray1Btn.setSelected(true);
    
	 
    // These five fields start blank and are filled by load, setPrepSegyParameters or setFileName2.
    // savePar parses three of them, so saving with them still blank ends in an error message.
    _tex_rspace = new JTextField("",cols);
	_tex_numoff = new JTextField("",cols); // number of offset sections
	_tex_maxoff = new JTextField("",cols);
	_tex_maxdep = new JTextField("",cols);
	_tex_outdz = new JTextField("",cols);
  }


  /**
   * Hides the window before releasing it.
   */
  public void dispose()
  {  setVisible(false);
	super.dispose();
  }

  
  /** @return jmenubar */
  private JMenuBar createMenuBar()
  {
    JMenuBar menuBar = new JMenuBar();
    JMenu fileMenu = new JMenu("File");
    menuBar.add(fileMenu);
    JMenuItem mit = new JMenuItem("Load Parameters");
    mit.setActionCommand("load"); mit.addActionListener(this);
    fileMenu.add(mit);
    mit = new JMenuItem("Save Parameters As");
    mit.setActionCommand("sas");mit.addActionListener(this);
    fileMenu.add(mit);
    fileMenu.addSeparator();
    mit = new JMenuItem("Display SEGY");
    mit.setActionCommand("disply"); mit.addActionListener(this);
    fileMenu.add(mit);
    fileMenu.addSeparator();
    mit = new JMenuItem("Exit");
    mit.setActionCommand("exit");mit.addActionListener(this);
    fileMenu.add(mit);
    
    JMenu edit= new JMenu("Option");
    menuBar.add(edit);
    JMenuItem settingMenuItem = new JMenuItem("Advanced Settings");
    edit.add(settingMenuItem);
    ActionListener l =new ActionListener(){ public void actionPerformed(ActionEvent e) { settings(); }};
    settingMenuItem.addActionListener(l);
	
	JMenu ut = new JMenu("Utility");
    menuBar.add(ut);
	
    JMenuItem scriptItem = new JMenuItem("Build Standalone Script");    ut.add(scriptItem);
    l = new ActionListener(){
    		public void actionPerformed(ActionEvent e) {
    			String project = FileNameManager.projectName;
    			// Hands the command pieces from getMPICommands to BuildScriptDialog2, together
    			// with the project name and the dialog title.
    			new BuildScriptDialog2(Kchoff3.this, project, "Prestack Kirchhoff Depth Migration", getMPICommands());
    		}
    };
    scriptItem.addActionListener(l);
	ut.addSeparator();
    mit = new JMenuItem("Remove Local Working Directory");
    mit.setActionCommand("dldf");mit.addActionListener(this);
    ut.add(mit);
    
    ut.addSeparator();
    
    JMenuItem geometryItem = new JMenuItem("Geometry Map");
    ut.add(geometryItem);
    l =new ActionListener(){ public void actionPerformed(ActionEvent e) { geometryMap(); }};
    geometryItem.addActionListener(l);

    JMenuItem tailLogMenuItem = new JMenuItem("Tail Log File");
    l =new ActionListener(){
    		public void actionPerformed(ActionEvent e) {
    			// Both log items resolve the project's "_kpsdm.log" and pass a different flag to
    			// LogViewer.viewLog; a null or empty name shows a warning instead.
    			String logFile = FileNameManager.getFileName("_kpsdm.log");
    			if(logFile == null || logFile.length() == 0) {
    				JOptionPane.showMessageDialog(Kchoff3.this, "No Log to Show", "Warning", JOptionPane.WARNING_MESSAGE);
    				return;
    			}

    			LogViewer.viewLog(logFile, true);
    		}
    };
    tailLogMenuItem.addActionListener(l);
    ut.add(tailLogMenuItem);
    
    JMenuItem viewLogMenuItem = new JMenuItem("More Log File");
    l =new ActionListener(){
		public void actionPerformed(ActionEvent e) {
			String logFile = FileNameManager.getFileName("_kpsdm.log");
			if(logFile == null || logFile.length() == 0) {
				JOptionPane.showMessageDialog(Kchoff3.this, "No Log to Show", "Warning", JOptionPane.WARNING_MESSAGE);
				return;
			}

			LogViewer.viewLog(logFile, false);
		}
    };
    viewLogMenuItem.addActionListener(l);
    ut.add(viewLogMenuItem);

    JMenu helpMenu = new JMenu("Help");

    mit = new JMenuItem("Kirchhoff Manual");    mit.setActionCommand("manu");
    mit.addActionListener(this);
    helpMenu.add(mit);

    return menuBar;
  }
  
  /**
   * Returns the name from the project's last "_velmod." model.
   */
  private String getRmsFileName()
  { String nameXT =FileNameManager.getLastProcessBaseFileName("_velmod.",".mdl");
	FileNameManager.getLastProcessBaseFileName("_rmsvel_VX.",".mdl");
	FileNameManager.getLastProcessBaseFileName("_rmsvel_VT.",".mdl");

  	return nameXT;
  }
  
  /**
   * Created once in the constructor. It holds the model X-range, grid DX/DZ, traveltime sampling
   * and true-amplitude widgets, which load, savePar, setModelParameters and setFileName2 read and
   * write.
   */
  AdvancedSettingDialog advancedSetting = null;
  
  private void settings()
  {
	  advancedSetting.pack();
	  WindowUtil.show(this, advancedSetting, 0.5F, 0.2F);
	  
	  return;
  }

  /**
   * Keeps Apply and Restart in _southBut so showProgress and killJob can disable and re-enable them.
   */
  private JPanel createSouth()
  {
    JPanel jpn = new JPanel();
    _southBut = new JButton[2];

    JButton bt = new JButton("Apply"); bt.setActionCommand("apply");
    _southBut[0]=(bt); 
	bt.addActionListener(this); jpn.add(bt);
    
	bt = new JButton("Restart"); bt.setActionCommand("restart");
	_southBut[1] = bt;     bt.addActionListener(this); jpn.add(bt);
	
	// Abort is not stored in _southBut, so it stays enabled while showProgress has Apply and
	// Restart disabled.
	bt = new JButton("Abort"); bt.setActionCommand("abd");  jpn.add(bt);
	bt.addActionListener(this); 
	
	bt = new JButton("Close"); bt.setActionCommand("exit");  jpn.add(bt);
	bt.addActionListener(this); 
	
	return jpn;
  }

  /** gridBag center component */
  private JComponent createCenter()
  {
    // Lays out the form as one GridBagLayout column. Several components share a row by using the
    // same gridx 0 and different left insets, so the insets act as horizontal positions.
    JPanel jpn = new JPanel();
    GridBagLayout layout2 = new GridBagLayout();
    GridBagConstraints c2 = new GridBagConstraints();
    jpn.setLayout(layout2);

    // Advanced after each row; statements that set gridy=row without incrementing place the next
    // component on the same row as the previous one.
    int row=0;
    JLabel label = new JLabel(" Input SEGY File:  ");
    c2.gridx=0; c2.gridy=row++; c2.weightx=0.0; c2.weighty=0.0;c2.gridwidth=GridBagConstraints.REMAINDER;
    c2.fill=GridBagConstraints.NONE; c2.anchor=GridBagConstraints.WEST;
    c2.insets=new Insets(0,10,0,0); layout2.setConstraints(label,c2); 
    jpn.add(label);


	JPanel hp = new JPanel();
	GridBagLayout layout = new GridBagLayout();
	GridBagConstraints c = new GridBagConstraints();
    hp.setLayout(layout);
 	
  	c2.gridx=0; c2.gridy=row; c2.weightx=0.0; c2.weighty=0.0;c2.gridwidth=GridBagConstraints.REMAINDER;
    c2.fill=GridBagConstraints.NONE; c2.anchor=GridBagConstraints.WEST;
    c2.insets=new Insets(0,10,0,0); layout2.setConstraints(_tex1_0,c2); jpn.add(_tex1_0);
    Dimension dms = new Dimension(45,25);
  	Dimension dms2 = new Dimension(70,70);
    
  	JButton bt = new JButton("Browse"); bt.setActionCommand("bw1");    bt.addActionListener(this);
  	c2.gridx=0; c2.gridy=row++; c2.weightx=0.0; c2.weighty=0.0;c2.gridwidth=GridBagConstraints.REMAINDER;
    c2.fill=GridBagConstraints.NONE; c2.anchor=GridBagConstraints.WEST;
    // Goes on the same row as the input field, because gridy was set to row before it and
    // incremented only here; the 350-pixel inset puts it to the field's right.
    c2.insets=new Insets(0,350,0,0);   layout2.setConstraints(bt, c2); jpn.add(bt);
    
    label = new JLabel("Input Velocity Depth Model File");    
    c2.gridx=0; c2.gridy=row++; c2.weightx=0.0; c2.weighty=0.0;c2.gridwidth=GridBagConstraints.REMAINDER;
    c2.fill=GridBagConstraints.NONE; c2.anchor=GridBagConstraints.WEST;
    c2.insets=new Insets(0,10,0,0); 
    // add(component, constraints) copies c2 at this point, so later changes to c2 do not move this
    // label.
    jpn.add(label,c2);

    c2.gridx=0; c2.gridy=row++; c2.weightx=0.0; c2.weighty=0.0;c2.gridwidth=GridBagConstraints.REMAINDER;
    c2.fill=GridBagConstraints.NONE; c2.anchor=GridBagConstraints.WEST;
    c2.insets=new Insets(0,10,0,0); 
    layout2.setConstraints(_tex4_0,c2); 
    jpn.add(_tex4_0);
    
    
    
    bt = new JButton("Browse"); bt.setActionCommand("bw4");    bt.addActionListener(this);
    // gridy is unchanged from the model field's row, so this button sits to that field's right.
    c2.insets=new Insets(0,350,0,0); layout2.setConstraints(bt, c2); jpn.add(bt);

    // VTI eta controls are configured but not added to the panel
    label = new JLabel("Input VTI Eta");  
    c2.gridx=0; c2.gridy=row++; c2.weightx=0.0; c2.weighty=0.0;c2.gridwidth=GridBagConstraints.REMAINDER;
    c2.fill=GridBagConstraints.NONE; c2.anchor=GridBagConstraints.WEST;
    c2.insets=new Insets(0,0,0,0); 
    // The label and its field and button are enabled only when _opt is 4.
    if(_opt == 4) { label.setEnabled(true);} else label.setEnabled(false);
    c2.gridx=0; c2.gridy=row++; c2.weightx=0.0; c2.weighty=0.0;c2.gridwidth=GridBagConstraints.REMAINDER;
    c2.fill=GridBagConstraints.NONE; c2.anchor=GridBagConstraints.WEST;
    c2.insets=new Insets(0,0,0,0); 
    if(_opt == 4) { _tex5_0.setEnabled(true);} else _tex5_0.setEnabled(false);
    layout2.setConstraints(_tex5_0,c2);
    bt = new JButton("Browse"); bt.setActionCommand("bw5");   
    bt.addActionListener(this);  if(_opt == 4) { bt.setEnabled(true);} else bt.setEnabled(false);
    c2.insets=new Insets(0,350,0,0); layout2.setConstraints(bt, c2);

    
    // ray type and topo
    c2.gridx=0; c2.gridy=row++; c2.weightx=0.0; c2.weighty=0.0;c2.gridwidth=GridBagConstraints.REMAINDER;
    c2.fill=GridBagConstraints.NONE; c2.anchor=GridBagConstraints.WEST;
    c2.insets=new Insets(0,0,0,0); 
    hp = new JPanel ();
    hp.setBorder(new TitledBorder(new EtchedBorder(),"Ray-Tracing Strategy"));
	layout = new GridBagLayout();
  	 c = new GridBagConstraints();
    hp.setLayout(layout);
  	
    c.gridx=0; c.gridy=0; c.weightx=0.0; c.weighty=0.0;c.gridwidth=GridBagConstraints.REMAINDER;
    c.fill=GridBagConstraints.NONE; c.anchor=GridBagConstraints.WEST;
    c.insets=new Insets(0,10,0,0); layout.setConstraints(_ray1Btn, c); hp.add(_ray1Btn,c);

    // The second ray button shares row 0 with the first at a 200-pixel inset; row 1 repeats the
    // pattern for the other two.
    c.insets=new Insets(0,200,0, 0); layout.setConstraints(_ray2Btn, c); hp.add(_ray2Btn,c);
    c.gridy=1;
    c.insets=new Insets(0,10,0, 0); layout.setConstraints(_ray3Btn, c); hp.add(_ray3Btn,c);
    c.insets=new Insets(0,200,0, 0); layout.setConstraints(_ray4Btn, c); hp.add(_ray4Btn,c);
    
    // topography and datum controls are configured but not added to the panel
    label = new JLabel(" Topography File:");
    c.gridx=0; c.gridy=0; c.weightx=0.0; c.weighty=0.0;c.gridwidth=GridBagConstraints.REMAINDER;
    c.fill=GridBagConstraints.NONE; c.anchor=GridBagConstraints.WEST;
    c.insets=new Insets(0,0,0, 0);  layout.setConstraints(label,c);
    
    c.gridx=0; c.gridy=0; c.weightx=0.0; c.weighty=0.0;c.gridwidth=GridBagConstraints.REMAINDER;
	c.fill=GridBagConstraints.NONE; c.anchor=GridBagConstraints.WEST;
    c.insets=new Insets(0,120,0, 0);  layout.setConstraints(_tex10_0,c);
    
    bt = new JButton("Browse"); bt.setActionCommand("bw10");bt.addActionListener(this);
    c.gridx=0; c.gridy=0; c.weightx=0.0; c.weighty=0.0;c.gridwidth=GridBagConstraints.REMAINDER;
	c.fill=GridBagConstraints.NONE; c.anchor=GridBagConstraints.WEST;
    c.insets=new Insets(0,350,0, 0);  layout.setConstraints(bt,c);
    
    // Reassigned here, so _tex14_2 below gets this 50x50 size rather than the 45x25 set earlier.
    dms = new Dimension(50,50);
    label = new JLabel(" Datum:");    
    c.gridx=0; c.gridy=1; c.weightx=0.0; c.weighty=0.0;c.gridwidth=GridBagConstraints.REMAINDER;
    c.fill=GridBagConstraints.NONE; c.anchor=GridBagConstraints.WEST;
    c.insets=new Insets(0,0,0, 0);  layout.setConstraints(label,c);
    c.gridx=0; c.gridy=1; c.weightx=0.0; c.weighty=0.0;c.gridwidth=GridBagConstraints.REMAINDER;
	c.fill=GridBagConstraints.NONE; c.anchor=GridBagConstraints.WEST;
    c.insets=new Insets(0,50,0, 0);  layout.setConstraints(_tex11_0,c);
    
    label = new JLabel(" Replacement Velocity:");    
    c.gridx=0; c.gridy=1; c.weightx=0.0; c.weighty=0.0;c.gridwidth=GridBagConstraints.REMAINDER;
    c.fill=GridBagConstraints.NONE; c.anchor=GridBagConstraints.WEST;
    c.insets=new Insets(0,120,0, 0);  layout.setConstraints(label,c);
    
    c.gridx=0; c.gridy=1; c.weightx=0.0; c.weighty=0.0;c.gridwidth=GridBagConstraints.REMAINDER;
   c.fill=GridBagConstraints.NONE; c.anchor=GridBagConstraints.WEST;
    c.insets=new Insets(0,260,0, 0);  layout.setConstraints(_tex11_1,c);
    
    // Places the ray-tracing panel using the c2 row chosen for it above, with a small top margin.
    c2.insets=new Insets(5,8,0,0); layout2.setConstraints(hp, c2);
    jpn.add(hp);
    
     // frequency
    _freqLow.setMaximumSize(dms2); _freqLow.setMinimumSize(dms2);
    _freqHigh.setMaximumSize(dms2); _freqHigh.setMinimumSize(dms2);
    // Frequency row: the label and the Low/High fields all use this row at insets 10, 175, 210,
    // 300 and 330.
    c2.gridx=0; c2.gridy=row++; c2.weightx=0.0; c2.weighty=0.0;c2.gridwidth=GridBagConstraints.REMAINDER;
    c2.fill=GridBagConstraints.NONE; c2.anchor=GridBagConstraints.WEST;
    c2.insets=new Insets(5,10,0,0); label = new JLabel("Migration Freq. Range(Hz):");
    jpn.add(label,c2);
    c2.insets=new Insets(5,175,0,0);label = new JLabel(" Low");
    jpn.add(label,c2); c2.insets=new Insets(5,210,0,0); jpn.add(_freqLow,c2);
    c2.insets=new Insets(5,300,0,0); label = new JLabel(" High");
    jpn.add(label,c2); c2.insets=new Insets(5,330,0,0); jpn.add(_freqHigh,c2);
    
    
    // antialiasing trace spacing, not added to the panel
    c2.gridx=0; c2.gridy=row++; c2.weightx=0.0; c2.weighty=0.0;c2.gridwidth=GridBagConstraints.REMAINDER;
    c2.fill=GridBagConstraints.NONE; c2.anchor=GridBagConstraints.WEST;
    c2.insets=new Insets(0,10,0,0); label = new JLabel(" Antialiasing Trace Spacing:");
    _tex7_0.setMaximumSize(dms2); _tex7_0.setMinimumSize(dms2);
    
    // input shot range
    c2.gridx=0; c2.gridy=row++; c2.weightx=0.0; c2.weighty=0.0;c2.gridwidth=GridBagConstraints.REMAINDER;
    c2.fill=GridBagConstraints.NONE; c2.anchor=GridBagConstraints.WEST;
    c2.insets=new Insets(0,10,0,0);
    
    _tex2_0.setMaximumSize(dms2); _tex2_0.setMinimumSize(dms2); 
    _tex2_1.setMaximumSize(dms2); _tex2_1.setMinimumSize(dms2);
    
    label = new JLabel("Migration Shot Range:");  jpn.add(label,c2);
    
    c2.insets=new Insets(0,175,0,0);label = new JLabel(" From");
    jpn.add(label,c2); c2.insets=new Insets(0,210,0,0); jpn.add(_tex2_0,c2);
    
    label = new JLabel(" To ");
    c2.insets=new Insets(0,305,0,0);jpn.add(label,c2); 
    c2.insets=new Insets(0,330,0,0); jpn.add(_tex2_1,c2);
    
    c2.gridx=0; c2.gridy=row++; c2.weightx=0.0; c2.weighty=0.0;c2.gridwidth=GridBagConstraints.REMAINDER;
    c2.fill=GridBagConstraints.NONE; c2.anchor=GridBagConstraints.WEST;
    c2.insets=new Insets(0,10,0,0);
    label = new JLabel("Shot Increment:");    jpn.add(label,c2);
    c2.insets=new Insets(0,210,0,0); jpn.add(_tex2_2,c2);
    // aperture
    c2.gridx=0; c2.gridy=row++; c2.weightx=0.0; c2.weighty=0.0;c2.gridwidth=GridBagConstraints.REMAINDER;
    c2.insets=new Insets(0,10,0,0); label = new JLabel("Migration Aperture:");
    jpn.add(label,c2);
    c2.insets=new Insets(0,210,0,0); _tex8_0.setMaximumSize(dms2); _tex8_0.setMinimumSize(dms2);
    jpn.add(_tex8_0,c2); 

    c2.insets=new Insets(0,305,0,0); 
    
//  max offset
    c2.gridy=row++;
    // Starts a new row at the left margin; the field goes at the 210-pixel column used by the
    // other single-value rows.
    c2.insets=new Insets(0,10,0,0); label = new JLabel("Max Migration Offset:");
    jpn.add(label,c2);
    c2.insets=new Insets(0,210,0,0); _tex_maxoff.setMaximumSize(dms2); _tex_maxoff.setMinimumSize(dms2);
    jpn.add(_tex_maxoff,c2); 
    
    
//  number of offsets
    c2.gridy=row++;
    c2.insets=new Insets(0,10,0,0); label = new JLabel("Number of Offset Sections:");
    jpn.add(label,c2);
    c2.insets=new Insets(0,210,0,0); _tex_numoff.setMaximumSize(dms2); _tex_numoff.setMinimumSize(dms2);
    jpn.add(_tex_numoff,c2); 
    
    
    // max input data length
    c2.gridx=0; c2.gridy=row++; c2.weightx=0.0; c2.weighty=0.0;c2.gridwidth=GridBagConstraints.REMAINDER;
    c2.fill=GridBagConstraints.NONE; c2.anchor=GridBagConstraints.WEST;
    c2.insets=new Insets(0,10,0,0); label = new JLabel("Max Input Data Length (ms):");
    jpn.add(label,c2);
    c2.insets=new Insets(0,210,0,0);    jpn.add(_tex3_0,c2);
    
    // stretch limit and receiver spacing
    c2.gridx=0; c2.gridy=row++; c2.weightx=0.0; c2.weighty=0.0;c2.gridwidth=GridBagConstraints.REMAINDER;
    c2.fill=GridBagConstraints.NONE; c2.anchor=GridBagConstraints.WEST;
    c2.insets=new Insets(0,10,0,0); label = new JLabel("Stretch Limit(%)");
    jpn.add(label,c2);
    c2.insets=new Insets(0,210,0,0); jpn.add(_tex17_0,c2);
    
    c2.gridy=row++;
    c2.insets=new Insets(0,10,0,0); label = new JLabel("Receiver Spacing:");
    jpn.add(label,c2);
    c2.insets=new Insets(0,210,0,0);    _tex_rspace.setMaximumSize(dms2); _tex_rspace.setMinimumSize(dms2);
    jpn.add(_tex_rspace,c2);
    
    
    c2.gridy=row++;
    // The max-depth field and DZ share this row; DZ sits at inset 330.
    c2.insets=new Insets(0,10,0,0); label = new JLabel("Max Migration Output Depth :");
    jpn.add(label,c2);
    c2.insets=new Insets(0,210,0,0);    _tex_maxdep.setMaximumSize(dms2); _tex_maxdep.setMinimumSize(dms2);
    jpn.add(_tex_maxdep,c2);
    
    label = new JLabel("DZ "); 
    c2.insets=new Insets(0,285,0,0); jpn.add(label,c2);
    c2.insets=new Insets(0,330,0,0); 
    _tex_outdz.setMaximumSize(dms2); 
    _tex_outdz.setMinimumSize(dms2);
    jpn.add(_tex_outdz,c2);

    
    
    c2.gridx=0; c2.gridy=row++; c2.weightx=0.0; c2.weighty=0.0;c2.gridwidth=GridBagConstraints.REMAINDER;
    c2.fill=GridBagConstraints.NONE; c2.anchor=GridBagConstraints.WEST;
    c2.insets=new Insets(0,10,0,0); label = new JLabel("Mute Angle (Degrees)");
    jpn.add(label,c2);
    c2.insets=new Insets(0,210,0,0); jpn.add(_tex22_0,c2);
    
    
    // output SEGY
    c2.gridx=0; c2.gridy=row++; c2.weightx=0.0; c2.weighty=0.0;c2.gridwidth=GridBagConstraints.REMAINDER;
    c2.fill=GridBagConstraints.NONE; c2.anchor=GridBagConstraints.WEST;
    c2.insets=new Insets(5,10,0,0); label = new JLabel("Output SEGY File:"); jpn.add(label,c2);
    
    c2.gridx=0; c2.gridy=row++; c2.weightx=0.0; c2.weighty=0.0;c2.gridwidth=GridBagConstraints.REMAINDER;
    c2.fill=GridBagConstraints.NONE; c2.anchor=GridBagConstraints.WEST;
    c2.insets=new Insets(0,10,0,0); layout2.setConstraints(_tex12_0,c2); jpn.add(_tex12_0);
    bt = new JButton("Browse"); bt.setActionCommand("bw12");   bt.addActionListener(this);
    c2.insets=new Insets(0,360,0,0); layout2.setConstraints(bt, c2); jpn.add(bt);   
    
    // migration gather controls are configured but not added to the panel
    c2.gridx=0; c2.gridy=row++; c2.weightx=0.0; c2.weighty=0.0;c2.gridwidth=GridBagConstraints.REMAINDER;
    c2.fill=GridBagConstraints.NONE; c2.anchor=GridBagConstraints.WEST;
    c2.insets=new Insets(0,10,0,0); label = new JLabel(" Output Migration Gather:  ");
    c2.gridx=0; c2.gridy=row++; c2.weightx=0.0; c2.weighty=0.0;c2.gridwidth=GridBagConstraints.REMAINDER;
    c2.fill=GridBagConstraints.NONE; c2.anchor=GridBagConstraints.WEST;
    c2.insets=new Insets(0,10,0,0); layout2.setConstraints(_tex13_0,c2); 
     
    bt = new JButton("Browse"); bt.setActionCommand("bw13");   bt.addActionListener(this);
    c2.insets=new Insets(0,360,0,0); layout2.setConstraints(bt, c2); 
    
    c2.gridx=0; c2.gridy=row++; c2.weightx=0.0; c2.weighty=0.0;c2.gridwidth=GridBagConstraints.REMAINDER;
    c2.fill=GridBagConstraints.NONE; c2.anchor=GridBagConstraints.WEST;
    c2.insets=new Insets(0,10,0,0); _tex14_0.setMaximumSize(dms2); _tex14_0.setMinimumSize(dms2);
    _tex14_1.setMaximumSize(dms2); _tex14_1.setMinimumSize(dms2);
    _tex14_2.setMaximumSize(dms); _tex14_2.setMinimumSize(dms);
    c2.gridx=0; c2.gridy=row++; c2.weightx=0.0; c2.weighty=0.0;c2.gridwidth=GridBagConstraints.REMAINDER;
    c2.fill=GridBagConstraints.NONE; c2.anchor=GridBagConstraints.WEST;
    c2.insets=new Insets(0,8,0,10);
    
    // The "Cluster Action" panel has its own GridBagLayout, rows 0 to 3, again using insets for
    // horizontal placement.
    hp = new JPanel ();
    hp.setBorder ( new TitledBorder ( new EtchedBorder () , "Cluster Action" ));
	layout = new GridBagLayout ();
	c = new GridBagConstraints ();
    hp.setLayout(layout);
    label = new JLabel(" Define Working Directory on Local Disks of Computing Nodes");
    c.gridx=0; c.gridy=0; c.weightx=0.0; c.weighty=0.0;c.gridwidth=GridBagConstraints.REMAINDER;
    c.fill=GridBagConstraints.NONE; c.anchor=GridBagConstraints.WEST;
    c.insets=new Insets(0,0,0,0); layout.setConstraints(label, c); hp.add(label,c);
    
    // constraints are looked up at layout time, so each text field gets the constraints set for it
    c.gridx=0; c.gridy=1; c.weightx=0.0; c.weighty=0.0;c.gridwidth=GridBagConstraints.REMAINDER;
	c.fill=GridBagConstraints.NONE; c.anchor=GridBagConstraints.WEST;
    c.insets=new Insets(0,0,0,0);  layout.setConstraints(_tex20_0,c);  hp.add(_tex21_0);
    
    bt = new JButton("Browse"); bt.setActionCommand("bw20");bt.addActionListener(this);
    c.gridx=0; c.gridy=1; c.weightx=0.0; c.weighty=0.0;c.gridwidth=GridBagConstraints.REMAINDER;
	c.fill=GridBagConstraints.NONE; c.anchor=GridBagConstraints.WEST;
    c.insets=new Insets(0,350,0,0);   layout.setConstraints(bt, c); hp.add(bt,c);
    
    
    c.gridx=0; c.gridy=2; c.weightx=0.0; c.weighty=0.0;c.gridwidth=GridBagConstraints.REMAINDER;
	c.fill=GridBagConstraints.NONE; c.anchor=GridBagConstraints.WEST;
    c.insets=new Insets(0,0,0,0);
    // "snodes" opens MachineDialog on the machines file, which sets the node list the processor
    // count is taken from.
    bt = new JButton(" Select Nodes"); bt.setActionCommand("snodes");bt.addActionListener(this);
    hp.add(bt,c);
    
    label = new JLabel(" Cores per Node"); 
    c.gridx=0; c.gridy=2; c.weightx=0.0; c.weighty=0.0;c.gridwidth=GridBagConstraints.REMAINDER;
	c.fill=GridBagConstraints.NONE; c.anchor=GridBagConstraints.WEST;
    c.insets=new Insets(0,155,0,0);   layout.setConstraints(label, c); hp.add(label);
    
    c.gridx=0; c.gridy=2; c.weightx=0.0; c.weighty=0.0;c.gridwidth=GridBagConstraints.REMAINDER;
	c.fill=GridBagConstraints.NONE; c.anchor=GridBagConstraints.WEST;
    c.insets=new Insets(0,275,0,0);  layout.setConstraints(_tex21_0,c); hp.add(_tex20_0);
    
    label = new JLabel(" Available Memory(MB):");
    c.gridx=0; c.gridy=3; c.weightx=0.0; c.weighty=0.0;c.gridwidth=GridBagConstraints.REMAINDER;
   	c.fill=GridBagConstraints.NONE; c.anchor=GridBagConstraints.WEST;
    c.insets=new Insets(0,0,0,0); layout.setConstraints(label,c); hp.add(label);
    
    c.gridx=0; c.gridy=3; c.weightx=0.0; c.weighty=0.0;c.gridwidth=GridBagConstraints.REMAINDER;
  	c.fill=GridBagConstraints.NONE; c.anchor=GridBagConstraints.WEST;
    c.insets=new Insets(0,135,0,0);  layout.setConstraints(_tex18_0,c); hp.add(_tex18_0);
    
    label = new JLabel(" Available Local Disk(MB):");
    c.gridx=0; c.gridy=3; c.weightx=0.0; c.weighty=0.0;c.gridwidth=GridBagConstraints.REMAINDER;
   	c.fill=GridBagConstraints.NONE; c.anchor=GridBagConstraints.WEST;
    c.insets=new Insets(0,200,0,0); layout.setConstraints(label,c); hp.add(label);
    
    c.gridx=0; c.gridy=3; c.weightx=0.0; c.weighty=0.0;c.gridwidth=GridBagConstraints.REMAINDER;
   	c.fill=GridBagConstraints.NONE; c.anchor=GridBagConstraints.WEST;
    c.insets=new Insets(0,350,0,0);  layout.setConstraints(_tex19_0,c);  hp.add(_tex19_0);

    
    // Uses the c2 constraints last set above, with insets of 8 on the left and 10 on the right.
    layout2.setConstraints(hp,c2);
    jpn.add(hp);
    
    
    // south button 
    _center= new JPanel();
	_center.setLayout(new BorderLayout());
	_center.add(jpn, BorderLayout.CENTER);
    _center.add(createSouth(), BorderLayout.SOUTH);
    return _center;
  }
  /**
   * _cpath remembers the last chosen path for the next chooser, falling back to
   * TomoFileDialog.directory when it no longer exists. _suf is read by the chooser's filter.
   */
  private String _cpath = TomoFileDialog.directory; private String _suf=null;
  

  /**
   * After a file is chosen, type 1 refills defaults from the SEG-Y header and type 4 from the
   * model header; other types only set the field's text.
   */
  private void selectFileFor(JTextField k, String suf, int type)
  { String s = chooseFile(suf);	
  	
    if (s != null)	{ /// trigger to load the information from up-stream prep segy
		k.setText(s);
		if(type == 1) 	setPrepSegyParameters(s); // input sgy 
		else if(type == 4) setModelParameters(s); // update the parameter based on mdl parameter
	}
    
  }
	 
  
  /**
   * Returns the chosen absolute path, or null on cancel. The filter accepts directories and any
   * name ending with "." plus the given suffix.
   */
  private String chooseFile(String s)
  {   
  	_suf = s;
		if(!new File(_cpath).exists()) _cpath = TomoFileDialog.directory;

		JFileChooser fc = new JFileChooser(_cpath);
		fc.setMultiSelectionEnabled(false);
		fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fc.setFileFilter(new FileFilter(){	
					public boolean accept(File f) {
						if(f.isDirectory()) return true;
						if(f.getName().endsWith("."+_suf)) return true;
						return false;
					}
					public String getDescription() { return _suf;}
			});

		fc.setDialogTitle("Find "+_suf+" File");
		if (fc.showDialog(this, "Ok") != JFileChooser.APPROVE_OPTION) return null;

		File file=fc.getSelectedFile();
		String fn = file.getAbsolutePath();
		if (fn == null) return null;
		_cpath=fn; // remember its path	  		
		return fn;
  }
  
  /**
   * Picks a file with the "par" filter, forces a ".par" extension and writes the current
   * parameters there; failures are reported by savePar.
   */
  private void saveParAs()
  {
  	String s = chooseFile("par");	
    if(s == null) return;
	// Everything from the first dot of the file name on is replaced, so "/data/run1.txt" becomes
	// "/data/run1.par".
	if(!s.endsWith(".par")) {
		int dot = s.indexOf('.', s.lastIndexOf(File.separatorChar)+1);
		s = (dot < 0 ? s : s.substring(0, dot))+".par";
	}
		
	File f = new File(s);
	savePar(s);
  }
	
	
  /**
   * Selects both the executable and the log name used by _migrationRunnable: "kpsdm" for
   * migration, "psdm2d_vel" for the velocity scan.
   */
  private String _type = "kpsdm";
  /**
   * Rejects fewer than one offset section before a launch: "0" shows an error and stops, while "1"
   * passes.
   */
  private boolean checkOffsetSections()
  {
		String st = _tex_numoff.getText();
		if(Float.parseFloat(st) < 1)
		{
			JOptionPane.showMessageDialog(_tex_numoff, "Number of Offset Sections is smaller than 1",st, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
  }
  
  /**
   * Returns four pieces: the mpirun prefix ending in "-np ", the machine-file and executable part,
   * the parameter name and the log name. No process count is placed between the first two pieces.
   */
  private String[] getMPICommands()
  {
      String tomohome=Preferences.getPrefHome(); 
      String machines=System.getProperty("user.home")+"/.torvatec/thrustline/machines.txt";   
      TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
      // A non-empty MPIFLAG setting comes first, and the LD_LIBRARY_PATH export for the bundled
      // lib64 directory is always appended after it.
      String mpiFlag = config.getProperty("MPIFLAG");
          if(mpiFlag == null || mpiFlag.length() == 0)
             mpiFlag = " -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64:$LD_LIBRARY_PATH";
          else mpiFlag = mpiFlag + " -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64:$LD_LIBRARY_PATH";
      String migStr1= tomohome+"/cluster/mpich/bin/mpirun "+mpiFlag+" -np " ; // LD_LIBRARY_PATH= + home .. 
      String migStr2 = " -machinefile "+machines+" "+tomohome+"/cluster/kpsdm_mpi ";
      String parName = "_kpsdm.par";
      String logName = "_kpsdm.log";
      return new String[] {migStr1, migStr2, parName, logName};
  }
  
  /**
   * Runs on its own thread so the dialog stays responsive. It deletes the old log, starts the job,
   * waits for the new log to appear, follows it with showProgress and finally records the exit
   * code.
   */
  private Runnable _migrationRunnable = new Runnable () {public void run ()
  {
		if(!checkOffsetSections()) return;
		
		String tomohome=Preferences.getPrefHome(); 
		
		int numOfCPUs = Integer.parseInt(_tex21_0.getText());

		String projectName=FileNameManager.projectName;
		// Without an open project, the input SEG-Y text becomes the base name for the log and the
		// argument passed to the executable.
		if(projectName == null) projectName = _tex1_0.getText();
		Runtime rt = Runtime.getRuntime(); Process proc = null;
		
		try {
				String migStr="";

				String lfl = FileNameManager.getFileName(projectName, "_"+_type+".log");
				File logf = new File(lfl);
					boolean delrs = true;
					// The old log is removed so that the wait loops below end only when the new
					// run creates the file.
					if(logf.exists()) delrs = logf.delete();
				if(!delrs) System.out.println("File "+lfl+"can not be deleted.");
				if(FileNameManager.osName == "window") {
					// On this branch the executable is started directly with the project name as
					// its argument, and pipeToLog copies its output into the log.
					migStr = tomohome+"\\cluster\\"+_type+"_mpi.exe "+projectName + " &";
					proc = rt.exec(migStr); _runProc = proc;
					// pipeToLog creates the log file, which ends the wait loop below.
					pipeToLog(proc, lfl); //grab the program output and write in log.
					do{ 
						Thread.sleep(1000); // 1 second
					}while(!(new File(lfl)).exists());
					
					FileInputStream inp = new FileInputStream(lfl);
					showProgress(inp); // follow the progress messages in the log
					inp.close();
				}
				else
				{
					String machines=System.getProperty("user.home")+"/.torvatec/thrustline/machines.txt";
					FileReader fr = new FileReader(machines);
					BufferedReader br = new BufferedReader(fr);
					String line = null; int count=0;
					while( (line = br.readLine()) !=null)
					{
					  // Each machine-file line adds the cores-per-node value: 3 lines with 2 cores
					  // gives "-np 6".
					  count += numOfCPUs; 

					}
					br.close();fr.close();
					TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
					String mpiFlag = config.getProperty("MPIFLAG");
		            if(mpiFlag == null || mpiFlag.length() == 0)
		               mpiFlag = " -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64:$LD_LIBRARY_PATH";
		            else mpiFlag = mpiFlag + " -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64:$LD_LIBRARY_PATH";

					// The shell redirect sends both output streams into the log, so the shell
					// itself creates the file that the wait loop below watches for.
					migStr =tomohome+"/cluster/mpich/bin/mpirun "+mpiFlag+" -np "+count+" -machinefile "+ System.getProperty("user.home")+
						"/.torvatec/thrustline/machines.txt "+tomohome+"/cluster/"+_type+"_mpi "
							+projectName + " > "+lfl+" 2>&1";
					// The run script is written beside the project file, in the directory from
					// getParent of the project name.
					String runScriptStr = new File(projectName).getParent()+"/kpsdm_runScript";
					FileOutputStream scriptStream = new FileOutputStream(runScriptStr);
					PrintWriter scriptWriter = new PrintWriter(scriptStream);
					scriptWriter.println(migStr);
					scriptWriter.close();
					scriptStream.close();
	
					// Runs chmod on the script, but the next step starts it through sh.
					rt.exec("chmod 755 "+runScriptStr); // change to executable
					runScriptStr = "sh "+runScriptStr;
					proc = rt.exec(runScriptStr); _runProc = proc;
					// Polls every 20 ms until the shell redirect has created the log.
					do{ 
					 	 Thread.sleep(20); //.02 seconds
					}while(!(new File(lfl)).exists());
					
					// Opens a scrolling xterm that follows the log, in addition to showProgress.
					rt.exec(new String[] { "xterm", "-hold", "-sb", "-rightbar", "-si", "-e", "tail", "-f", lfl });
					// showProgress blocks until the log reports completion, until an error ends
					// it, or until the process has ended; only then is the exit code taken.
					FileInputStream inp = new FileInputStream(lfl);
					showProgress(inp); 
					inp.close();
				}
				// Any value other than -1 tells the pipeToLog thread to stop, and that thread puts
				// it back to -1.
				_procState = proc.waitFor(); 
			} catch(Exception e) { 
				// Any failure in setup or launch prints the trace and shows its message over the
				// owner frame.
				Debug.printStackTrace(e);
				JOptionPane.showMessageDialog(_ownerFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
}};	volatile int _procState = -1;
  /**
   * Set as each process starts; showProgress checks whether it is still alive so that it stops at
   * the end of the log once the job has exited.
   */
  private volatile Process _runProc = null;
  
  /** Copies the process output into the log file until the process state is set */
  private void pipeToLog(Process proc, String lf)
  { final Process ps = proc;
    final String lof = lf;
    Runnable rnb = new Runnable () { public void run ()
     {
     	 try{ 
     	   LineNumberReader rd = new LineNumberReader(new InputStreamReader(ps.getInputStream()));
     	   // Creates or truncates the log, which also ends the wait loop in the launching thread.
     	   PrintStream wr = new PrintStream(lof);
     	   
     	   String line = null; 
     	   while(true) { 
     	   	 // Once the process output ends, readLine keeps returning null. The loop therefore
     	   	 // exits only after _procState leaves -1, and it resets the value for the next run.
     	   	 line = rd.readLine(); if(line != null) wr.println(line);
     	   	 if(_procState != -1) { _procState = -1; break;}
     	   }
     	   rd.close();    wr.close();
     	 }catch(Exception e) { e.printStackTrace();}
     	   	         
     }};
     try{  new Thread(rnb).start(); }catch(Exception e) { e.printStackTrace();}
     
  }

  
  
  /**
   * Dispatches on the action command string. Apply and Restart save the parameters and launch,
   * Abort runs the kill script, and the remaining commands open choosers, dialogs or rebuild the
   * form.
   */
  public void actionPerformed(ActionEvent e)
  {
	String cmd = e.getActionCommand();
		
	// For this command the event source carries the status text and the event id carries the
	// progress value.
	if(cmd.equals("Progress"))
	{
		_statusBar.setText((String)e.getSource());
		_statusBar.setProgressValue(e.getID());
		return;
	} else if (cmd.equals("apply"))
	{
		abortFlag = 0;
		if(!isComplete())
		{		
			JOptionPane.showMessageDialog(this, incompleteReason);
			return;
		}
		_restart = 0;
		// Resets _type, which a velocity scan may have changed to psdm2d_vel.
		_type = "kpsdm";
		// The first copy is named after the output SEG-Y. The second copy, below, uses the base
		// name that _migrationRunnable passes to the executable: the project, or the input SEG-Y text when no
		// project is open.
		String s = FileNameManager.getFileName(_tex12_0.getText(), "_kpsdm.par");
		savePar(s);
		
		if(FileNameManager.projectName != null) s = FileNameManager.getFileName("_"+_type+".par"); 
		else 	   s = FileNameManager.getFileName(_tex1_0.getText(), "_kpsdm.par"); 
		// Only the second save decides whether the run starts, since it writes the file the
		// launched job reads.
		if(!savePar(s)) return;
		new Thread(_migrationRunnable).start();
	} else if (cmd.equals("restart"))
	{
		abortFlag = 0;
		// Restart skips isComplete and writes 1 as the restart flag, so the same parameter file is
		// rewritten and relaunched.
		_restart = 1;
		_type = "kpsdm";
		String s = null;
		if(FileNameManager.projectName != null) s = FileNameManager.getFileName("_"+_type+".par");
		else s = FileNameManager.getFileName(_tex1_0.getText(), "_kpsdm.par");
		if(!savePar(s)) return;
		new Thread(_migrationRunnable).start();
	} else if (cmd.equals("abd")) 
	{
		// Sets the flag first, so progress lines read after the kill blank the status text instead
		// of showing "in progress".
		abortFlag = 1;
		killJob("kpsdm");
	} else if (cmd.equals("snodes"))
	{
		Dialog dl = new MachineDialog(_ownerFrame, System.getProperty("user.home")+"/.torvatec/thrustline/machines.txt");
		dl.setVisible(true);
	} else if (cmd.equals("manu"))
	{
	}	
	else
	{
	  if(cmd.equals("exit"))
	  {
		dispose();
	  } 	
	  else if(cmd.equals("bw1"))// show up configurations ..
	  { selectFileFor(_tex1_0, "sgy", 1);
	  } else if (cmd.equals("bw4"))
	  {
	  	selectFileFor(_tex4_0, "mdl", 4);
	  } else if (cmd.equals("bw5"))
	  { selectFileFor(_tex5_0, "mdl", 5);
	  } else if (cmd.equals("bw10"))
	  { selectFileFor(_tex10_0, "lay", 10);
	  } else if (cmd.equals("bw12"))
      {selectFileFor(_tex12_0, "sgy", 12);
	  } else if (cmd.equals("bw13"))
	  {selectFileFor(_tex13_0, "sgy", 13);
	  }else if (cmd.equals("bw20"))
	  {selectFileFor(_tex20_0, "*", 20);  // open every selection
	  } else if (cmd.equals("sas"))
	  { saveParAs();
	  } else if (cmd.equals("load"))
	  { _statusBar.setBackground(new Color(204,204,204));  
	    // A cancelled chooser passes null, which load rejects; the load result itself is not
	    // checked.
	    String s = chooseFile("par"); load(s);
	  } else if (cmd.equals("gmap0")) { _opt = 1;
		 // Each gmap command sets _opt, then rebuilds and swaps the center panel so the eta
		 // widgets' enabled state follows the new value.
		 getContentPane().remove(_center); getContentPane().add(createCenter(),BorderLayout.CENTER); 
		 validate();
	  }else if (cmd.equals("gmap1")) { _opt = 2;
	  	 getContentPane().remove(_center); getContentPane().add(createCenter(),BorderLayout.CENTER); 
	  	validate();
	  }else if (cmd.equals("gmap2")) { _opt = 3;
	  	 getContentPane().remove(_center); getContentPane().add(createCenter(),BorderLayout.CENTER); 
	  	validate();
	  }else if (cmd.equals("gmap3")) { _opt = 4;
	  	 getContentPane().remove(_center); getContentPane().add(createCenter(),BorderLayout.CENTER); 
	  	validate();
	  } else if (cmd.equals("dldf"))//Delete local disk files
	  {
			String path = _tex20_0.getText();
			WorkingDirectionDialog2 d = new WorkingDirectionDialog2(_ownerFrame, path);
			 d.pack(); WindowUtil.show(_ownerFrame, d, 0.5F, 0.2F);
	  } else if (cmd.equals("prvsf"))// residual velocity scan
	  {
			showVelocityScanDialog();
	  }
	}
}
  /** Test ..whether it is right */
  public boolean isComplete()
  {
    try{
		// Input elements validation
		
		if(getInputSEGY() == null)
		{
			 incompleteReason = "The input SEGY File is not specified!";
			 return false;
		}
		
		if(getInputRmsFile() == null)
		{
			 incompleteReason = "The input RMS File is not specified!";
			 return false;
		}

		// These values are parsed only to check that they are numbers; the results are discarded.
		getElevationDatum(); // freeform
		getReplacementDatum();
    	if(getBpfLow() < 0){
			incompleteReason = "Frequency Range Low must be >=0";
			return false;
		}
    	
    	if(getBpfHigh() <= 0)
    	{
    		incompleteReason = "Frequency Range High must be positive";
			return false;
    	}
    	
    	if(getBpfLow() >= getBpfHigh())
    	{
    		incompleteReason = "High freq range must be larger than Low.";
    		throw new Exception("");
    	}
    	
    	
    	if(getStartShotID() < 1)
    	{
    		incompleteReason = "Starting shot must be >= 1.";
    		throw new Exception("");
    	}
    	// An end of 0, meaning a blank field, passes this check.
    	if(getEndShotID() > 0 && getEndShotID() < getStartShotID())
    	{
    		incompleteReason = "Invald shot range : end < start.";
    		throw new Exception("");
    	}
    	
    	if(getShotInterval() < 1)
    	{
    		incompleteReason = "Shot interval must be >= 1.";
    		throw new Exception("");
    	}
    	
		// Throws, and so makes the form incomplete, unless the max offset parses to a positive
		// number.
		getMaxoffset();
		if(getAperture() < 0){
			incompleteReason = "Migration Aperture must be >=0";
			return false;
		}

    	
    	// Zero passes here, but checkOffsetSections later blocks a launch with fewer than one
    	// section.
    	if(getNOffset() < 0)
    	{
    		incompleteReason = "Num. of Offset must be >= 0.";
    		throw new Exception("");
    	}
    	
    	if(getTmax() <= 0){
			incompleteReason = "Input data length must be > 0";
			return false;
		}
    	
    	if(getTmax2() <= 0){
			incompleteReason = "Stretch limit must be > 0";
			return false;
		}
    	
		if(getDxr() <= 0){
			incompleteReason = "Receiver Spacing must be positive";
			return false;
		}

    	if(getNParallel() < 1)
    	{
    		incompleteReason = "Invalid number of Cores per node!";
    		throw new Exception("");
    	}
    	
    	getMuteAngle ();
    	getMaxOutputTime ();
    	// DZ must be positive; the max output depth above only needs to parse.
    	if(getDzvel () <= 0){
    		incompleteReason = "DZ must be positive";
			return false;
    	}
    	
    	
    	if(getOutputSEGY () == null)
		{
			 incompleteReason = "The output SEGY File is not specified!";
			 return false;
		}
      
    	if(getWorkingDirectory () == null) 
		{
			 incompleteReason = "The Working Directory is not specified!";
			 return false;
		}
      
    	getAvailabelMemory ();
    	getAvailabelDisk ();
    	
	     return true;
	    }catch(Exception ife) { return false; }
  }


  public float getElevationDatum() throws Exception
  {
    incompleteReason = "Final Datum in Elevation must be a number.";
    String text = _tex11_0.getText();
	
    return Float.parseFloat(text);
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
	 * A blank field is an error, but non-integer text quietly becomes 1: "abc" yields 1, so the
	 * start-shot check passes.
	 */
	public int getStartShotID() throws Exception
	{
		incompleteReason = "Start Shot must be a positive number.";
		String text = _tex2_0.getText();
		if(text == null || text.trim().length() == 0) { incompleteReason ="Start Shot must not be null.";
			 throw new Exception("");
		}

		int eshot = 1;
		try {
			
			eshot = Integer.parseInt(text);

		} catch (NumberFormatException e)
		{
			eshot = 1;
		}
		return eshot;
	}
	
  /**
   * Blank gives 0 and negative values are rejected. A positive end larger than the int stored at
   * byte 3260 of the input SEG-Y is clamped to it: 9999 with a stored 240 returns 240.
   */
  public int getEndShotID() throws Exception
  {
    incompleteReason = "End Shot must be an integer.";
    String text = _tex2_1.getText();
    if(text == null || text.trim().length()==0) {
      return 0;
     }

    int eshot=0;
    try { 
      eshot = Integer.parseInt(text);
    } catch(NumberFormatException e) { 
    	throw new Exception(incompleteReason);
    }
    
    if(eshot < 0)
	{
		incompleteReason ="End shot must be larger and equal 0";
		throw new Exception(incompleteReason);
	}
    
    // need read the total shot .. 
    String name=_tex1_0.getText();
    if(name!=null) name=name.trim();
    if(name.length() !=0)
    {
    	try {
    		 RandomAccessFile raf = new RandomAccessFile(name,"r");
    		 int nshot;
      		 // If the input file cannot be opened or read, the exception propagates, and
      		 // isComplete fails with the "End Shot must be an integer." message.
      		 try { raf.seek(3260); nshot = raf.readInt(); } finally { raf.close(); }
      		 if(nshot > 0 && eshot > nshot) eshot = nshot;
      		 
    	 } catch(Exception e) { throw e;}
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
   * Besides parsing, rejects zero and negative offsets with a separate message.
   */
  public float getMaxoffset() throws Exception
  {
	  incompleteReason = "Max Migration Offset must be a number.";
	  String text = _tex_maxoff.getText();

	  float fv = Float.parseFloat(text);
	  
	  if(fv <=0){
		  incompleteReason = "Max Offset must be a positive number.";
		  throw new Exception("");
	  }
	  
	  return fv;
  }
  
  public int getNOffset() throws Exception
  {
	  incompleteReason = "Num. of Offset must be a number.";
	  String text = _tex_numoff.getText();

	  return Integer.parseInt(text);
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
  
  /** @return the input SEGY file to be migrated */
  public String getInputSEGY()
  {
    String name = _tex1_0.getText();

    if(name != null) name=name.trim();
    if(name.length() == 0) return null;

    return name;
  }

  
  /** @return the input velocity model file */
  public String getInputRmsFile() throws Exception
  {
    String name = _tex4_0.getText();

    if(name != null) name=name.trim();
    if(name.length() == 0) return null;

    return name;
  }
  
  /** @return the output SEGY file */
  public String getOutputSEGY()
  {
  	
  	String name = _tex12_0.getText();

    if(name != null) name=name.trim();
    if(name.length() == 0) return null;
	
 
    return name;
  }
  
  /** @return the working Directory .... */
  public String getWorkingDirectory() throws Exception
  {
  	
  	String name = _tex20_0.getText();

    if(name != null) name=name.trim();
    if(name.length() == 0) return null;
	
    return name;
  }
  
   /** @return the available memory */
  public String getAvailabelMemory() throws Exception
  { 
  	String name = _tex18_0.getText();
  	if(name==null || name.trim().length() == 0) {
  		incompleteReason = "Availabel Memory must not be null.";
  		throw new Exception("");
  	}
  	
    return name;
  }
  

  /** @return the available local disk */
  public String getAvailabelDisk() throws Exception
  { 
  	String name = _tex19_0.getText();
  	if(name==null || name.trim().length() == 0) {
  		incompleteReason = "Availabel Disk must not be null.";
  		throw new Exception("");
  	}
  	
    return name;
  }
  


  
  
  
  /**
   * Builds a three-row dialog for the velocity range, the output SEG-Y and the Ok/Cancel buttons;
   * Ok passes the raw text of all four fields to ok().
   */
  private void showVelocityScanDialog()
  { JDialog dl = new JDialog(this,"Perform Residual Velocity Scan");
    dl.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    dl.getContentPane().setLayout(new GridLayout(3,1,5,15));
       
    Dimension dms = new Dimension(45,25);
    Dimension dms2 = new Dimension(80,25);    
    JTextField tex2_0 =new JTextField("1500"); 
    JTextField tex2_1 =new JTextField("2500"); 
    JTextField tex2_2 =new JTextField("50"); 
    
    tex2_0.setMaximumSize(dms2); tex2_0.setMinimumSize(dms2);
    tex2_1.setMaximumSize(dms2); tex2_1.setMinimumSize(dms2);
    tex2_2.setMaximumSize(dms); tex2_2.setMinimumSize(dms);
    
    JPanel hp = new JPanel();
    hp.setLayout(new BoxLayout(hp, BoxLayout.X_AXIS));
    hp.add(new JLabel(" Velocity Range: From   ")); hp.add(tex2_0); hp.add(new JLabel("  To ")); hp.add(tex2_1);
    hp.add(new JLabel("  Increment  ")); hp.add(tex2_2); hp.add(Box.createRigidArea(new Dimension(50,10)));
    dl.getContentPane().add(hp);
    
    JTextField tex1_0 =new JTextField(""); 
    hp = new JPanel();  
    hp.setLayout(new BoxLayout(hp, BoxLayout.X_AXIS));
    hp.add(new JLabel(" Output SEGY File:  "));  hp.add(tex1_0);
    JButton bt = new JButton("Browse");
    bt.addActionListener(new ActionListener() 
       { public void actionPerformed(ActionEvent e)
         {
    	   // Type 0 only fills the field; no header defaults are read.
    	   selectFileFor(tex1_0, "sgy", 0); }});
    hp.add(bt);
    dl.getContentPane().add(hp);
    
    
    hp = new JPanel();
    bt =new JButton("Ok"); bt.addActionListener(new ActionListener() 
    {public void actionPerformed(ActionEvent e) { ok(tex2_0.getText(), tex2_1.getText(), tex2_2.getText(), tex1_0.getText());
      dl.setVisible(false); }});
    hp.add(bt);
    bt =new JButton("Cancel"); bt.addActionListener(new ActionListener() 
    {public void actionPerformed(ActionEvent e) { dl.setVisible(false); }});
     hp.add(bt);
     dl.getContentPane().add(hp);
     
     dl.setLocation(getLocation()); dl.setSize(500, 150); dl.setVisible(true);
    
    
  }
  
  
  /**
   * Writes the PSDMVEL parameter file, then reruns _migrationRunnable with _type set, so it launches the
   * psdm2d_vel executable and uses its log. The processor count written here is the cores-per-node
   * value alone.
   */
  private void ok(String s1, String s2,String s3,String s4)
  { String pf = null;

  	// The PSDMVEL file uses the same base name rule as Apply: the project when one is open,
  	// otherwise the input SEG-Y text.
  	if(FileNameManager.projectName != null) pf = FileNameManager.getFileName("_psdm2d_vel.par");
    else pf = FileNameManager.getFileName(_tex1_0.getText(), "_psdm2d_vel.par");
    
    try{ PrintWriter wr = new PrintWriter(new FileOutputStream(pf));
        wr.println("$PSDMVEL");	wr.println("<T>PSDMVEL</T>");	wr.println("<H>Help</H>");	
        wr.println("#Migration Gather [B,sgy]");wr.println(_tex13_0.getText());
        wr.println("#Velocity Range (Min, Max, Inc) [F3]");wr.println(s1+" "+s2+" "+s3);
        wr.println("#RMS Velocity File [B,mdl]");wr.println(_tex4_0.getText());
        wr.println("#Output SEGY File [B,sgy]");wr.println(s4);
        wr.println("#Number of Processors [I1]");wr.println(_tex21_0.getText());
        wr.println("&PSDMVEL"); wr.close();
    }catch(Exception e) { e.printStackTrace(); JOptionPane.showMessageDialog(this, e.getMessage()); return; }
    
    // Set before the thread starts, so the runnable launches psdm2d_vel and watches its own log.
    _type = "psdm2d_vel";
    new Thread(_migrationRunnable).start();
    
    
  }
  
  
  /**
   * Follows a log stream line by line while a job runs. Apply and Restart are disabled until it
   * returns, and listeners are notified of the output SEG-Y when it does.
   */
  private void showProgress(InputStream inp)
  {
	if(inp==null) return;
	
    boolean set=true; String line=null;
    String[] st= null;
    _southBut[0].setEnabled(false); _southBut[1].setEnabled(false);
    
    try { BufferedReader br = new BufferedReader(new InputStreamReader(inp));
          while(set)
       	  {
       	    // Checked before reading, so a line written just before the process exited is still
       	    // read before the loop stops at end of file.
       	    boolean ended = _runProc != null && !_runProc.isAlive();
       	    // At end of file it stops if the process had already ended; otherwise it waits 50 ms
       	    // and tries again, following the growing log.
       	    line =br.readLine(); if(line == null) { if(ended) break; Thread.sleep(50); }
       	    else
       	    { line = line.trim(); 
       	      if(line.length() ==0) continue;
       	      // Progress lines are colon-separated with at least four fields and a 0 in field 1.
       	      // "Progress:0:45:x" sets the bar to 45, and "Progress:0:-1:x" ends the loop with a
       	      // completion message.
       	      if(!line.equals("EOD") && line.startsWith("Progress"))
       	      { 
       	    	st = line.split(":");
       	    	if(st.length < 4) continue;
       	    	
       	    	// A non-integer field throws, which ends the loop through the catch and re-enables
       	    	// the buttons.
       	    	int v0 = Integer.parseInt(st[1]);
				if(v0!=0) continue;
				
       	    	int v= Integer.parseInt(st[2]);       	    	
       	        if(v== -1)
       	        {	set=false; _statusBar.setText(" "); _statusBar.setProgressValue(0); 
       	        	String msg = "Pre-stack depth migration has been completed.";
       	        	JOptionPane.showMessageDialog(this,msg,"Infor",JOptionPane.INFORMATION_MESSAGE);
       	        }
       	        else // setting i
       	        { 
       	        	if(abortFlag == 0) _statusBar.setText("Migration in Progress...");
       	        	else if(abortFlag == 1) _statusBar.setText(" "); 
       	        	_statusBar.setProgressValue(v); 
       	        }
       	      }	
       	    }
       	  }
       br.close();
       
      }catch(Exception e) { e.printStackTrace(); }
      // Reached after completion, process exit or an error, so the buttons come back in every case
      // and the change event fires each time.
      _southBut[0].setEnabled(true); _southBut[1].setEnabled(true);
     if(_changeSupport != null) { _changeSupport.firePropertyChange("PSDM_sgy", null, getOutputSEGY()); }
      
  }
  
  /**
   * When FileNameManager.osName is not the "window" literal, it runs the kill script for the given
   * job type with the machines file, then re-enables Apply and Restart.
   */
  private void killJob(String tp)
  {  if(FileNameManager.osName != "window")
  	 { String tomohome=Preferences.getPrefHome(); String cmd = tomohome+"cluster/kill_"+tp+"  "+System.getProperty("user.home")+
  	   "/.torvatec/thrustline/machines.txt"; // write down the command. . 
	 	try{
      		Runtime.getRuntime().exec(cmd); 
      		_southBut[0].setEnabled(true); _southBut[1].setEnabled(true); _statusBar.setText(" ");}
      		catch(Exception e) { e.printStackTrace(); }
  	 }
  }
  
  
  
  /**
   * Reads the model header as nx, nz, dx, an optional dz when there are seven tokens, then x0, z0
   * and a unit code. It fills the advanced grid fields and, when no parameter file was loaded, the
   * output X-range. A null argument falls back to the model field.
   */
  private boolean setModelParameters(String rmsFileName)
  {
  	if(rmsFileName == null) rmsFileName = _tex4_0.getText();
  	if(rmsFileName == null || rmsFileName.trim().length() == 0) return false;
  	else try {
  		BufferedReader reader = new BufferedReader(new FileReader(rmsFileName));
  		String line = reader.readLine();
  		StringTokenizer tokenizer = new StringTokenizer(line);
  		reader.close();

        int m = tokenizer.countTokens();
  	    int nx = Integer.parseInt(tokenizer.nextToken());
  	    int nz = Integer.parseInt(tokenizer.nextToken());
  	    float dx = Float.parseFloat(tokenizer.nextToken());
  	    float dz = dx;
  	    if(m == 7) dz = Float.parseFloat(tokenizer.nextToken());
  	    float x0 = Float.parseFloat(tokenizer.nextToken());
  	    float z0 = Float.parseFloat(tokenizer.nextToken());
  	    int iunit = Integer.parseInt(tokenizer.nextToken());
  	    
  	    // The last node position: x0=1000, nx=201, dx=12.5 gives 3500.0.
  	    float x1 = x0+dx*nx-dx;
  	    if(!parOK) {
	  	    _tex14_0.setText(""+x0); _tex14_1.setText(""+x1); 
	  	    _tex14_2.setText(""+dx);
		}
		
	  	advancedSetting._tex_xmin.setText(""+x0);
	  	advancedSetting._tex_xmax.setText(""+(x0+nx*dx-dx));
	  	advancedSetting._tex_griddx.setText(""+dx);
	  	advancedSetting._tex_griddz.setText(""+dz);
	  	  	    
  	    return true;
  	}catch(Exception e) { e.printStackTrace(); return false;}  
  }
  
  /**
   * Fills defaults from integers at fixed byte offsets of the SEG-Y file: the shot range, offsets,
   * bandpass, units, trace spacing and data length. A missing file or read error returns false and
   * leaves the fields as they were.
   */
  private boolean setPrepSegyParameters(String segyFileName)
  {
  	if(segyFileName == null) segyFileName = _tex1_0.getText();

  	if(segyFileName == null || !new File(segyFileName).exists()) return false;
  	else { RandomAccessFile raf = null; try {
  			raf = new RandomAccessFile(segyFileName,"r");
  		    raf.seek(3260);
      	    // Used as the end of the shot range below; 0 leaves the end blank, which savePar
      	    // writes as 0.
      	    int ns =  raf.readInt(); // ns
         	raf.seek(3276);
         	// Both values are divided by 10 and made positive, the larger becomes the max offset,
         	// and the min is then forced to 0.
         	float minOffset = Math.abs(raf.readInt()/10f); 
 	   	    float maxOffset = Math.abs(raf.readInt()/10f);
 	   	    float doffset = 200f;  maxOffset = Math.max(minOffset, maxOffset);
			minOffset = 0f;
 	   	    // The four values are divided by 10 and validated in pairs, but only the first and
 	   	    // fourth are used. Raw 60, 100, 500, 650 give Low 6 and High 65. A fourth value of
 	   	    // 6000 fails the range check and gives High 48.
 	   	    float ff1 = raf.readInt()/10f;
 	   	    float ff2 = raf.readInt()/10f;
 	   	    float ff3 = raf.readInt()/10f;
 	   	    float ff4 = raf.readInt()/10f;
 	   	    
 	   	    if(ff1 <= 0 || ff2 <= 0 || ff1 > 500 || ff2 >500) { ff1 = 8; ff2 = 8; }
 	   	    if(ff3 <= 0 || ff4 <= 0 || ff3 > 500 || ff4 >500) { ff3 = 48; ff4 = 48; }
 	   	    
 	   	    _freqLow.setText(""+(int)ff1);
 	   	    _freqHigh.setText(""+(int)ff4);

         	raf.seek(3254); _iunit =  raf.readUnsignedShort(); // meters or feet
         	if(_iunit != 1) _tex8_0.setText(String.valueOf(13120.0)); // 4000 m = 13120 ft
         	
         	raf.seek(3272);
         	float traceSpacing =raf.readInt()/10f;  // trace Interval
 		   	 
         	raf.seek(3220);
         	// The data length is the sample interval in ms times (samples-1): 4000 and 2001 give
         	// 8000.0.
         	int nz =  raf.readUnsignedShort(); 
         	raf.seek(3216);
         	float dz = raf.readUnsignedShort()/1000f; // microseconds
         	float intmax = dz*(nz-1);
         	    
         	float outtmax = intmax;
			
			_tex_maxoff.setText(""+maxOffset);
			float doff = 200f;
			if(_iunit != 1) doff = 656f; // 200 m in feet
  		   	// The count is round(maxOffset/step+1): 3000 m over 200 gives 16, and 9840 ft over 656
  		   	// also gives 16.
  		   	_tex_numoff.setText(""+Math.round(maxOffset/doff+1));
  		   	
  		   	_tex_rspace.setText(""+traceSpacing);
  		   	
    	 	_tex2_0.setText("1"); 
    	 	if(ns == 0) _tex2_1.setText("");
    	 	else 		_tex2_1.setText(""+ns);
    	 	_tex2_2.setText("1"); 
    	 	
  		   	_tex7_0.setText(""+traceSpacing); 
  		   	_tex3_0.setText(""+intmax); // max input data ...
  		   	
  		   	_tex15_0.setText("0"); _tex15_1.setText(""+outtmax); _tex15_2.setText(""+dz); // stack time 
  		   	_tex16_0.setText(""+minOffset); _tex16_1.setText(""+maxOffset); _tex16_2.setText(""+doffset); // offset angle ...
       	} catch(Exception e) { com.torvatec.util.Debug.printMessage("Kchoff Migration");
       	com.torvatec.util.Debug.printStackTrace(e); return false;}
       	finally { if(raf != null) try { raf.close(); } catch(Exception x) {} }
  	
    	return true;
  	}
  
  }
  
  
  /**
   * With a project open, it fills the input, model, output and gather names from the project's
   * latest and new process files. The model name is skipped when a parameter file was loaded.
   */
  private void setFileName1()
  {
    if (FileNameManager.projectName == null)
        return;

    String inSegyName, outSegyName;
    String crpFileName; 

    inSegyName =FileNameManager.getLastProcessBaseFileName("_prep.", ".sgy");
    _tex1_0.setText(inSegyName);
    
    String modelName =FileNameManager.getLastProcessBaseFileName("_velmod.", ".mdl");
    if(!parOK) _tex4_0.setText(modelName);
    
    outSegyName =FileNameManager.getNewProcessBaseFileName("_kpsdm.", ".sgy");
    // The gather name is derived from the new output name with the "_cip.sgy" suffix.
    crpFileName=FileNameManager.getFileName(outSegyName, "_cip.sgy");
    
    _tex12_0.setText(outSegyName); 
    _tex13_0.setText(crpFileName);

  }
  
  /**
   * With a project open, it takes the model from getRmsFileName and fills the advanced grid, max
   * depth and DZ from its header. Header errors are ignored, which leaves the earlier defaults.
   * The working directory is set in every case.
   */
  private void setFileName2()
  {  
    if (FileNameManager.projectName != null) {
	
    String timeModelName =getRmsFileName();
    _tex4_0.setText(timeModelName);
			
	try {	FileReader fr = new FileReader(timeModelName);
			BufferedReader br =new BufferedReader(fr);	
   			String line =br.readLine(); // only the first line
   			br.close();
			StringTokenizer stk = new StringTokenizer(line);
			int count = stk.countTokens();
    		int nx = Integer.parseInt(stk.nextToken());
    		int nz = Integer.parseInt(stk.nextToken());
   		    float dx = Float.parseFloat(stk.nextToken());
   		    float dz = dx; if(count == 7) dz = Float.parseFloat(stk.nextToken());
    		float x0 = Float.parseFloat(stk.nextToken());
   		    // z0 is parsed only to move the tokenizer on to the unit code.
   		    Float.parseFloat(stk.nextToken());
			_iunit = Integer.parseInt(stk.nextToken());
		
		    advancedSetting._tex_xmin.setText(""+x0);
		    advancedSetting._tex_xmax.setText(""+(x0+nx*dx-dx));
		    advancedSetting._tex_griddx.setText(""+dx);
			advancedSetting._tex_griddz.setText(""+dz);
		    
   		    // The depth span covers the whole model: nz=401 and dz=10 give 4000.0.
   		    _tex_maxdep.setText(""+(nz-1)*dz);
   		    _tex_outdz.setText(""+dz);
   		    
  	 } catch(Exception ex) {}

    String layerFileName = FileNameManager.getLastFileName(".lay");
    _tex10_0.setText(layerFileName);   
    }
    
    // Runs even without a project, so the local working directory comes from psdmParms rather than
    // the createWidgets default.
    psdmParms parms = new psdmParms("psdm_kirchhoff");
  	_tex20_0.setText(parms.workingDirectory); 
  }
	  
  /**
   * Requires a non-blank input SEG-Y path before constructing DisplayGeometry2D with this dialog
   * and that path.
   */
  private void geometryMap() {
  	String inSegyFileName = _tex1_0.getText(); 
  	if(inSegyFileName == null || inSegyFileName.trim().length() == 0) {
		String msg = "Error: SEGY file is not valid.";
		JOptionPane.showMessageDialog(this,msg,"Error",JOptionPane.ERROR_MESSAGE);
		return;
  	}
  
  	DisplayGeometry2D geomap = new DisplayGeometry2D(this, inSegyFileName, null);
  }

} // end of class
