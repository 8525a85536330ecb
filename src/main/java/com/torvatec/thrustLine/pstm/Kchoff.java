/*
 * Swing dialog that gathers the settings for a Kirchhoff migration run, writes them to a
 * line-oriented parameter file, and then starts, queues, follows or stops the external MPI program
 * that reads that file. The constructor creates the text fields with defaults and fills them from
 * the project's saved parameter file, or from the input SEGY header when that file cannot be read.
 * It then lays out a mode toolbar, a parameter panel rebuilt for the current _opt, and a status
 * bar. Apply and Restart run applyRunnable on a worker thread: it saves the file twice, starts the
 * program, sends its output to a log, and reads that log through showProgress; Queue hands a
 * script to a scheduler dialog instead, and option 5 goes through MVFCubeApp. The text fields are
 * the shared state, and load must read the lines in exactly the order savePar and saveParQueue
 * write them; _procState, abortFlag and _runProc carry stop signals between the event thread and
 * the worker threads.
 */
package com.torvatec.thrustLine.pstm;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.ThrustLineApp;
import com.torvatec.format.XmlUtility;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.SetWorkingDirectoryDialog;
import com.torvatec.gui.util.SpringUtilities;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.prep.script.BuildScriptDialog2;
import com.torvatec.thrustLine.psdm.WorkingDirectionDialog2;
import com.torvatec.thrustLine.psdm.psdmParms;
import com.torvatec.thrustLine.rmsvel.sgyToxyz;
import com.torvatec.util.ByteUtil;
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
import javax.swing.SpringLayout;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class  Kchoff extends JDialog implements ActionListener {

    /**
     * Queue, Apply and Restart set this to 0 and Abort sets it to 1. showProgress reads it on the
     * worker thread, both to stop reading the log and to choose the "Aborted by User" message over
     * the last log line.
     */
    int abortFlag=0;
    /**
     * The message checkFieldValue's callers show. The getters further down overwrite it before
     * they parse, so when one of them throws, it already names the check that failed.
     */
    private String incompleteReason = null;
    StatusBar _statusBar = null;

    JTextField _inputField = null;
    /**
     * _tex2_0, _tex2_1 and _tex2_2 are the shot range start, end and increment, written together
     * on one parameter line. A blank end is written as 0, and getEndShotID also returns 0 for a
     * blank end, which means no upper limit.
     */
    JTextField _tex2_0 = null;
    JTextField _tex2_1 = null;
    JTextField _tex2_2 = null;
	/**
	 * Max input data length in ms. setPrepSegyParameters sets it from the header's sample count
	 * and interval.
	 */
	JTextField _tex3_0 = null;
	/**
	 * _tex4_0 to _tex4_2 are velocity From, To and Interval. They are shown only for options 1 to
	 * 3, but checkFieldValue parses them and savePar writes them for every option.
	 */
	JTextField _tex4_0 = null;
    JTextField _tex4_1 = null;
    JTextField _tex4_2 = null;
    /**
     * VTI eta range fields. createCenter shows them only when _opt is 4, but they are saved for
     * every option.
     */
    JTextField _tex5_0 = null;
    JTextField _tex5_1 = null;
    JTextField _tex5_2 = null;
    /**
     * MVF cube min, max and increment in percent. They are shown only for option 5, and load reads
     * them only when the file has the "#MVF Cube" header line.
     */
    JTextField _tex55_0 = null;
    JTextField _tex55_1 = null;
    JTextField _tex55_2 = null;
    /**
     * Bandpass low and high, written under "#Bandpass". The form labels them as the migration
     * frequency range.
     */
    JTextField _tex6_0 = null;
    JTextField _tex6_1 = null;
	/**
	 * RMS velocity model path. setFileName1 picks the newest model, and a Browse with type 7 also
	 * refreshes the output X range from the model's header.
	 */
	JTextField _velocityModel = null;
	/**
	 * Receiver spacing. setPrepSegyParameters sets it from the header trace spacing, and after a
	 * failed load the constructor copies it into the output X increment.
	 */
	JTextField _tex8_0 = null;
	/**
	 * Migration aperture. setPrepSegyParameters replaces it, together with the velocity defaults,
	 * when the header's value at 3254 is 2.
	 */
	JTextField _tex9_0= null;
	JTextField _tex11_0= null;
	/**
	 * Datum and replacement velocity. Both are required by checkFieldValue and written together on
	 * the "#Datum and Replacement Velocity" line.
	 */
	JTextField _tex12_0= null;
	JTextField _tex12_1= null;

    /**
     * Output SEGY path. It also names the parameter copy saved beside it, the grid file built by
     * creat3Models, and the .hst history file.
     */
    JTextField _outputField = null;
    /**
     * _tex14_0 to _tex14_2 are the output X min, max and increment, edited in the Advanced
     * Settings dialog and filled from a model header by setModelParameters.
     */
    JTextField _tex14_0 = null;
    JTextField _tex14_1 = null;
    JTextField _tex14_2 = null;
    /**
     * Output time min, max and DT. Only the max and DT appear on the main panel; the min keeps its
     * default or its loaded value.
     */
    JTextField _tex15_0 = null;
    JTextField _tex15_1 = null;
    JTextField _tex15_2 = null;
	JTextField _tex16_0= null;
	
    /**
     * _tex16_1 is the max offset and _tex16_2 the number of offset sections. The file stores an
     * increment in place of the count, so savePar and load convert between the two.
     */
    JTextField _tex16_1= null;
    JTextField _tex16_2= null;
    /**
     * Stretch limit, mute angle, memory, local disk, cores per node and local working directory
     * follow the offset line in the file, in the order load reads them.
     */
    JTextField _tex17_0= null;
    JTextField _tex18_0= null;
    JTextField _tex19_0= null;
    JTextField _tex20_0= null;
    JTextField _tex21_0= null;
    JTextField _tex22_0= null;
    /**
     * Written as 1 or 0. The checkbox is placed in the Advanced Settings dialog rather than on the
     * main panel.
     */
    JCheckBox _trueAmplitude=null;
	
	/**
	 * The parameter panel plus the south buttons. Every option change removes it from the content
	 * pane and replaces it with a fresh createCenter panel.
	 */
	JComponent _center = null;
	/**
	 * The toggle panel from createWest. The "opf" handler clicks its child by index, so the index
	 * depends on createWest's button order.
	 */
	JComponent _west;
	/**
	 * Written as the first value of the file: 1 for Restart, 0 for Apply and Queue. load restores
	 * it from a saved file.
	 */
	int _restart = 0;
    private int _opt = 1; // 1 - Velocity Scan 2 - Straight Ray 3 - Bending Ray 4 - VTI Scan 5 - MVF Cube
    /**
     * Holds Queue, Apply and Restart at indexes 0 to 2. createSouth builds it again each time
     * createCenter runs, so it refers to the buttons currently on screen.
     */
    private JButton[] _southBut = null;
    /**
     * Path of the parameter copy in the project. applyRunnable and queueRunnable set it before
     * saving there.
     */
    String parFileName = null;
    
    private Frame ownerFrame = null;
    private Frame otherFrame = null;
    private PropertyChangeSupport propertySupport = null;

    /**
     * The order of these calls matters. creatwidget must create the fields before load writes into
     * them. load must set _opt before createWest and createCenter, which use it to pick the
     * selected button and the rows shown. setFileName1 runs last, so with a project open its file
     * names replace the loaded ones.
     */
    public Kchoff(Frame ownerFrame, Frame otherFrame,PropertyChangeSupport propertySupport) {
        super(ownerFrame, "VTCUBE");
        this.ownerFrame = ownerFrame;
        this.otherFrame = otherFrame;
        this.propertySupport = propertySupport;

        Container c = getContentPane();
        c.setLayout( new BorderLayout());

        // Create and add components
        _statusBar = new StatusBar();
        creatwidget();

        // The project's own saved parameter file, the same name applyRunnable uses for the project
        // copy.
        String parmFile = FileNameManager.getFileName("_vtcube2d.par");
        boolean parOK = load(parmFile);
        setJMenuBar(createMenuBar());
		c.add(createSWCH(), BorderLayout.NORTH);
        c.add(_west = createWest(), BorderLayout.WEST);
		c.add(createCenter(), BorderLayout.CENTER);
		c.add(_statusBar, BorderLayout.SOUTH);
        setFileName1();

        // When load fails, the defaults come from the input SEGY header.
        // setPrepSegyParameters(null) reads the path setFileName1 just put in _inputField. The
        // receiver spacing then replaces any output X increment setModelParameters set in
        // creatwidget.
        if(parOK) _statusBar.setText(parmFile);
        else {
            setFileName2();
            setPrepSegyParameters(null);
            _tex14_2.setText(_tex8_0.getText());
        }

        // Add window listener.
        WindowListener l = new WindowAdapter() {
            // Closing the window goes through the overridden dispose, like Close and Exit.
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        };

        addWindowListener(l);

        pack();
        // otherFrame is used here and in the radio-button handlers, so it must be non-null.
        setLocation( otherFrame.getLocation());
        setVisible(true);
    }

    /**
     * Builds five toggle buttons in one ButtonGroup, each sending its command to actionPerformed.
     * The panel order is sr, mvf, br, tr, vti, so index 0 is option 1, index 1 is option 5, and
     * indexes 2 to 4 are options 2 to 4. The "opf" handler depends on this order.
     */
    private JPanel createWest(){
		JPanel option=new JPanel();
        option.setBorder(new TitledBorder(new EtchedBorder(), "Options"));
        option.setLayout(new SpringLayout());
        JToggleButton rmit;

        ButtonGroup g = new ButtonGroup();
        ImageIcon iconImage = Preferences.getResourceImageIcon("images/vscan.gif");
        rmit = new JToggleButton(iconImage);
        rmit.setActionCommand("sr");
        rmit.addActionListener(this);
        if(_opt==1)rmit.setSelected(true);
        option.add(rmit);
        g.add(rmit);

        iconImage = Preferences.getResourceImageIcon("images/mvfcube.gif");
        rmit = new JToggleButton(iconImage);
        rmit.setActionCommand("mvf");
        rmit.addActionListener(this);
        if(_opt==5)rmit.setSelected(true);
        option.add(rmit);
        g.add(rmit);

        iconImage = Preferences.getResourceImageIcon("images/res_straight.gif");
        rmit = new JToggleButton(iconImage);
        rmit.setActionCommand("br");
        rmit.addActionListener(this);
        if(_opt==2)rmit.setSelected(true);
        option.add(rmit);
        g.add(rmit);

        iconImage = Preferences.getResourceImageIcon("images/res_bending.gif");
        rmit = new JToggleButton(iconImage);
        rmit.setActionCommand("tr");
        rmit.addActionListener(this);
        if(_opt==3)rmit.setSelected(true);
        option.add(rmit);
        g.add(rmit);

        iconImage = Preferences.getResourceImageIcon("images/VTIscan.gif");
        rmit = new JToggleButton(iconImage);
        rmit.setActionCommand("vti");
        rmit.addActionListener(this);
        if(_opt==4)rmit.setSelected(true);
        option.add(rmit);
        g.add(rmit);

        // Five rows and one column, which must match the number of buttons added above.
        SpringUtilities.makeGrid(option,5,1,20,0,20,10);
		return option;
	}

    /**
     * Reads the layout savePar writes, by position. Header lines are skipped with readLine and
     * value lines are parsed, so the two must stay in the same order. A missing line, a short
     * split or a bad number throws; the exception is logged and false is returned, and fields
     * filled before the failure keep their new values.
     */
    private boolean load(String pf) {
        if( pf == null ) return false;

        LineNumberReader lr = null;
        try {
            File f = new File( pf );
            if( !f.exists() || !f.isFile()) return false;

            String[] ss = null;
            lr = new LineNumberReader( new FileReader( f ));
            // These skip the "$VTCUBE", title and help lines, and then the restart header, so the
            // next line is the restart value.
            lr.readLine(); lr.readLine(); lr.readLine();
            lr.readLine();
            _restart=Integer.parseInt(lr.readLine().trim());
            lr.readLine();
            // The option line is parsed without trim, so it must hold a bare integer.
            _opt=Integer.parseInt(lr.readLine());
            lr.readLine();
            _inputField.setText( lr.readLine());

            lr.readLine();
            // Trimming and splitting on runs of whitespace accepts savePar's one- and two-space
            // separators alike. Fewer than three tokens throws and fails the load.
            ss = lr.readLine().trim().split("\\s+");
            _tex2_0.setText( ss[0] );
            _tex2_1.setText( ss[1] );
            _tex2_2.setText( ss[2] );
           
            lr.readLine();
            _tex3_0.setText( lr.readLine() );

            lr.readLine();
            ss = lr.readLine().trim().split("\\s+");
            _tex4_0.setText( ss[0] );
            _tex4_1.setText( ss[1] );
            _tex4_2.setText( ss[2] );

            lr.readLine();
            _velocityModel.setText( lr.readLine() );

            lr.readLine();
            ss = lr.readLine().trim().split("\\s+");
            _tex5_0.setText( ss[0] );
            _tex5_1.setText( ss[1] );
            _tex5_2.setText( ss[2] );

            // After the eta values comes either the "#MVF Cube" header, followed by three values
            // and the bandpass header, or, in files without that section, the bandpass header
            // itself. Either way the next read returns the bandpass values.
            String str=lr.readLine();
            if(str.startsWith("#MVF Cube")){
                ss = lr.readLine().trim().split("\\s+");
                _tex55_0.setText( ss[0] );
                _tex55_1.setText( ss[1] );
                _tex55_2.setText( ss[2] );
                lr.readLine();
            }

            ss = lr.readLine().trim().split("\\s+");
            _tex6_0.setText( ss[0] );
            _tex6_1.setText( ss[1] );
			lr.readLine();
            _tex8_0.setText( lr.readLine() );
			lr.readLine();
            _tex9_0.setText( lr.readLine() );
			lr.readLine();
            // Only exactly 1 selects true amplitude; any other integer clears it.
            int dms=Integer.parseInt(lr.readLine().trim());
            if(dms==1)_trueAmplitude.setSelected(true) ;
            else _trueAmplitude.setSelected(false) ;
            lr.readLine();
            ss = lr.readLine().trim().split("\\s+");
            _tex12_0.setText( ss[0] );
            _tex12_1.setText( ss[1] );
			// savePar writes the topography line empty, so _tex11_0 becomes blank after a load.
			lr.readLine();
			_tex11_0.setText( lr.readLine() );

            lr.readLine();
            _outputField.setText( lr.readLine());

            lr.readLine();
            ss = lr.readLine().trim().split("\\s+");
            _tex14_0.setText( ss[0] );
            _tex14_1.setText( ss[1] );
            _tex14_2.setText( ss[2] );

            lr.readLine();
            ss = lr.readLine().trim().split("\\s+");
            _tex15_0.setText( ss[0] );
            _tex15_1.setText( ss[1] );
            _tex15_2.setText( ss[2] );

            lr.readLine();
            ss = lr.readLine().trim().split("\\s+");
            _tex16_0.setText( ss[0] );
            _tex16_1.setText( ss[1] );
            // The file holds max and increment, and the form wants a section count, so the count
            // is max/inc + 1, rounded. For example, 2400 / 12.060301 = 199.0, plus 1.5 gives
            // 200.5, which truncates to 200.
            _tex16_2.setText( (int)(Float.parseFloat(ss[1])/Float.parseFloat(ss[2])+1.5)+"" );

            lr.readLine();
            _tex17_0.setText( lr.readLine() );

            lr.readLine();
            _tex22_0.setText( lr.readLine() );

            lr.readLine();
            _tex18_0.setText( lr.readLine());

            lr.readLine();
            _tex19_0.setText( lr.readLine());

            lr.readLine();
            _tex20_0.setText( lr.readLine());

            // Skips the processor-count header and its value, which are computed at save time and
            // kept in no field, and then the local-disk header.
            lr.readLine();lr.readLine();lr.readLine();
            _tex21_0.setText( lr.readLine());

            lr.close();

            return true;
        }catch(Exception e){
            Debug.printStackTrace(e);
            if( lr != null ) {
                try { lr.close(); } catch(Exception ex) { Debug.printStackTrace(ex); }
            }
            return false;
        }
    }

    /**
     * Validates with checkFieldValue, then writes each header line followed by its value line. It
     * returns false after a message box when validation fails, when the datum is empty, or on any
     * exception; only the exception path deletes the partly written file.
     */
    private boolean savePar(String parFile) {
        if (!checkFieldValue()) {
            JOptionPane.showMessageDialog(this,incompleteReason);
            return false;
        }

        PrintWriter wr = null;
        try {
            File f = new File( parFile );
            // A read-only file only produces an information box. Opening the FileOutputStream then
            // throws, and the catch reports the error.
            if( f.exists() && !f.canWrite() )
                JOptionPane.showMessageDialog(this,
                        "File "+parFile+" does not have write permission.",
                        "Info", JOptionPane.INFORMATION_MESSAGE);

            wr = new PrintWriter(new FileOutputStream( parFile ));
            wr.println("$VTCUBE");

            wr.println("<T>VTCUBE</T>");
            wr.println("<H>Help</H>");

            wr.println("#Restart (1=True, 0=False) [C]");
            wr.println(_restart);

            wr.println("#VTCUBE Option (1=Velocity Scan, 2=Straight Ray, 3=Bending Ray,4=VTI Ray) [I1]");
            wr.println(_opt);

            wr.println("#Input SEGY File [B,sgy]");
            wr.println(_inputField.getText());

            wr.println("#Migration Shot Range (Min, Max, Inc) [I3]");
            // A blank shot end is written as 0, which getEndShotID also treats as no limit. load
            // therefore brings it back as "0", not blank.
            if(_tex2_1.getText()==null||_tex2_1.getText().equals("")){
                wr.println(_tex2_0.getText()+" "+0+" "+_tex2_2.getText());
            }else{
                wr.println(_tex2_0.getText()+" "+_tex2_1.getText()+" "+_tex2_2.getText());
            }
			
			wr.println("#Max Input Data Length (ms) [I1]");
            wr.println(_tex3_0.getText());

            wr.println("#Velocity Range (Min, Max, Inc) [F3]");
            // Velocity, eta and MVF lines are written for every option, including the ones whose
            // rows are hidden, so the file always has every line load expects.
            wr.println(_tex4_0.getText()+"  "+_tex4_1.getText()+" "+_tex4_2.getText());

            wr.println("#RMS Velocity File [B,mdl]");
            wr.println(_velocityModel.getText());
			
            wr.println("#VTI Eta Range (Min, Max, Inc) [F3]");
            wr.println(_tex5_0.getText()+"  "+_tex5_1.getText()+"  "+_tex5_2.getText());

            wr.println("#MVF Cube (Min, Max, Inc) [F3]");
            wr.println(_tex55_0.getText()+"  "+_tex55_1.getText()+"  "+_tex55_2.getText());

            wr.println("#Bandpass (Hz) [F2]");
            wr.println(_tex6_0.getText()+" "+_tex6_1.getText());
			
			wr.println("#Receiver Spacing [F1]");
            wr.println(_tex8_0.getText() );
			
			wr.println("#Migration Aperture [F1]");
            wr.println(_tex9_0.getText() );
			
			wr.println("#True Amplitude (1=On, 0=Off) [C]");
            wr.println(_trueAmplitude.isSelected()? 1:0 );
			
			wr.println("#Datum and Replacement Velocity [F2]");
			if(_tex12_0.getText()==null || _tex12_0.getText().trim().equals("") ){
				JOptionPane.showMessageDialog(this, "Datum and Replacement Velocity incorrect","Error", JOptionPane.ERROR_MESSAGE);
				wr.close();
				return false;
			}
			else if(_tex12_1.getText()==null || _tex12_1.getText().trim().equals("")){
				// A blank replacement velocity is written as 0 after the datum.
				wr.println(_tex12_0.getText()+" "+0);
			}
			else{
				wr.println(_tex12_0.getText()+" "+_tex12_1.getText());
			}
			
            wr.println("#Topography File [B,lay]");
            // Topography is written as an empty line, which keeps the line positions load relies
            // on.
            wr.println("");
			
            wr.println("#Output SEGY File [B,sgy]");
            wr.println(_outputField.getText());

            wr.println("#Output X-Range (Min, Max, Inc) [F3]");
            wr.println(_tex14_0.getText()+"  "+_tex14_1.getText()+"  "+_tex14_2.getText());

            wr.println("#Output Time (Min, Max, Inc) [F3]");
            wr.println(_tex15_0.getText()+"  "+_tex15_1.getText()+"  "+_tex15_2.getText());

            wr.println("#Offset Range (Min, Max, Inc) [F3]");
            // The form holds a count and the file an increment. With one section the max offset is
            // repeated as the increment; otherwise inc = max/(count-1), so 2400 with 200 sections
            // gives 2400/199 ≈ 12.060301. A count that is not an integer throws here and fails the
            // save.
            if(Integer.parseInt(_tex16_2.getText().trim())==1){
                wr.println(_tex16_0.getText()+"  "+_tex16_1.getText()+"  "+_tex16_1.getText());
            }else{
                wr.println(_tex16_0.getText()+"  "+_tex16_1.getText()+"  "+Float.parseFloat(_tex16_1.getText().trim())/(Float.parseFloat(_tex16_2.getText().trim())-1));
            }

            wr.println("#Stretch Limit (%) [F1]");
            wr.println(_tex17_0.getText());

            wr.println("#Mute Angle (Degrees) [F1]");
            wr.println(_tex22_0.getText());

            wr.println("#Maximum Available Memory (MB) [I1]");
            wr.println(_tex18_0.getText());

            wr.println("#Maximum Available Local Disk (MB) [I1]");
            wr.println(_tex19_0.getText());

            wr.println("#CPUs per Node [I1]");
            wr.println(_tex20_0.getText());

            wr.println("#Number of Processors [I1]");
            // Processor count is cores per node times the number of lines in the user's
            // machines.txt, the same file mpirun is given. Two cores and eight lines give 16, and
            // blank lines count too. A missing file throws and fails the whole save.
            String machines = System.getProperty("user.home")+"/.torvatec/thrustline/machines.txt";
            FileReader fr = new FileReader(machines);
            BufferedReader br = new BufferedReader(fr);
            int count = 0;
            try { while(br.readLine()!=null) count++; }
            finally { br.close();fr.close(); }
            wr.println(Integer.parseInt(_tex20_0.getText())*count);

            wr.println("#Local Disk Directory [B]");
            wr.println(_tex21_0.getText());

            wr.println("&VTCUBE");

            wr.close();
            
            return true;
        }
        catch(Exception e) {
            // Any exception, including the number parsing above, closes the writer, deletes the
            // partial file and reports the message.
            e.printStackTrace();
            if( wr != null ) {
                wr.close();
                new File( parFile ).delete();
            }
            JOptionPane.showMessageDialog(this, "Error to save parameters.\n"+ 
            		e.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
        }
        return false;
    }
    
    
    /**
     * Same layout as savePar, except that CPUs per Node and Number of Processors come from the
     * scheduler's node and core counts instead of the form field and machines.txt. Failures are
     * shown in a message box, and the caller gets no result.
     */
    private void saveParQueue(String parFile, int numberOfNodes, int coresPerNode) {
        if (!checkFieldValue()) {
            JOptionPane.showMessageDialog(this,incompleteReason);
            return;
        }

        try {
            File f = new File( parFile );
            if( f.exists() && !f.canWrite() )
                JOptionPane.showMessageDialog(this,
                        "File "+parFile+" does not have write permission.",
                        "Info", JOptionPane.INFORMATION_MESSAGE);

            // Headers and value formats here must stay identical to savePar's, otherwise load
            // misreads files saved through Queue.
            PrintWriter wr = new PrintWriter(new FileOutputStream( parFile ));
            wr.println("$VTCUBE");

            wr.println("<T>VTCUBE</T>");
            wr.println("<H>Help</H>");

            wr.println("#Restart (1=True, 0=False) [C]");
            wr.println(_restart);

            wr.println("#VTCUBE Option (1=Velocity Scan, 2=Straight Ray, 3=Bending Ray,4=VTI Ray) [I1]");
            wr.println(_opt);

            wr.println("#Input SEGY File [B,sgy]");
            wr.println(_inputField.getText());

            wr.println("#Migration Shot Range (Min, Max, Inc) [I3]");
            if(_tex2_1.getText()==null||_tex2_1.getText().equals("")){
                wr.println(_tex2_0.getText()+" "+0+" "+_tex2_2.getText());
            }else{
                wr.println(_tex2_0.getText()+" "+_tex2_1.getText()+" "+_tex2_2.getText());
            }
			
			wr.println("#Max Input Data Length (ms) [I1]");
            wr.println(_tex3_0.getText());

            wr.println("#Velocity Range (Min, Max, Inc) [F3]");
            wr.println(_tex4_0.getText()+"  "+_tex4_1.getText()+" "+_tex4_2.getText());

            wr.println("#RMS Velocity File [B,mdl]");
            wr.println(_velocityModel.getText());
			
            wr.println("#VTI Eta Range (Min, Max, Inc) [F3]");
            wr.println(_tex5_0.getText()+"  "+_tex5_1.getText()+"  "+_tex5_2.getText());

            wr.println("#MVF Cube (Min, Max, Inc) [F3]");
            wr.println(_tex55_0.getText()+"  "+_tex55_1.getText()+"  "+_tex55_2.getText());

            wr.println("#Bandpass (Hz) [F2]");
            wr.println(_tex6_0.getText()+" "+_tex6_1.getText());
			
			wr.println("#Receiver Spacing [F1]");
            wr.println(_tex8_0.getText() );
			
			wr.println("#Migration Aperture [F1]");
            wr.println(_tex9_0.getText() );
			
			wr.println("#True Amplitude (1=On, 0=Off) [C]");
            wr.println(_trueAmplitude.isSelected()? 1:0 );
			
			wr.println("#Datum and Replacement Velocity [F2]");
			if(_tex12_0.getText()==null || _tex12_0.getText().trim().equals("") ){
				JOptionPane.showMessageDialog(this, "Datum and Replacement Velocity incorrect","Error", JOptionPane.ERROR_MESSAGE);
				wr.close();
				return;
			}
			else if(_tex12_1.getText()==null || _tex12_1.getText().trim().equals("")){
				wr.println(_tex12_0.getText()+" "+0);
			}
			else{
				wr.println(_tex12_0.getText()+" "+_tex12_1.getText());
			}
			
            wr.println("#Topography File [B,lay]");
            wr.println("");
			
            wr.println("#Output SEGY File [B,sgy]");
            wr.println(_outputField.getText());

            wr.println("#Output X-Range (Min, Max, Inc) [F3]");
            wr.println(_tex14_0.getText()+"  "+_tex14_1.getText()+"  "+_tex14_2.getText());

            wr.println("#Output Time (Min, Max, Inc) [F3]");
            wr.println(_tex15_0.getText()+"  "+_tex15_1.getText()+"  "+_tex15_2.getText());

            wr.println("#Offset Range (Min, Max, Inc) [F3]");
            if(Integer.parseInt(_tex16_2.getText().trim())==1){
                wr.println(_tex16_0.getText()+"  "+_tex16_1.getText()+"  "+_tex16_1.getText());
            }else{
                wr.println(_tex16_0.getText()+"  "+_tex16_1.getText()+"  "+Float.parseFloat(_tex16_1.getText().trim())/(Float.parseFloat(_tex16_2.getText().trim())-1));
            }

            wr.println("#Stretch Limit (%) [F1]");
            wr.println(_tex17_0.getText());

            wr.println("#Mute Angle (Degrees) [F1]");
            wr.println(_tex22_0.getText());

            wr.println("#Maximum Available Memory (MB) [I1]");
            wr.println(_tex18_0.getText());

            wr.println("#Maximum Available Local Disk (MB) [I1]");
            wr.println(_tex19_0.getText());
            
            wr.println("#CPUs per Node [I1]");
            wr.println(coresPerNode);

            wr.println("#Number of Processors [I1]");
            // Four nodes with eight cores each write 8 on the line above and 32 here.
            wr.println(numberOfNodes*coresPerNode);

            wr.println("#Local Disk Directory [B]");
            wr.println(_tex21_0.getText());

            wr.println("&VTCUBE");

            wr.close();
            
        }
        catch(Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Error to save parameters.\n"+ 
            		e.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Three radio buttons that are not in a ButtonGroup. "Kirchhoff Migration" starts selected and
     * has no listener. The other two dispose this dialog and either show otherFrame or open a
     * VtcubeStack dialog where this one was.
     */
    private JPanel createSWCH(){
        JPanel pn = new JPanel();
        pn.setLayout(new GridLayout(1,2));
        JRadioButton rb = new JRadioButton(" Wave-Equation Migration");
        pn.add(rb);
        rb.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                dispose();
                otherFrame.setVisible(true);
            }
        });
        rb = new JRadioButton("Kirchhoff Migration");
        rb.setSelected(true);
        pn.add(rb);
        
        rb = new JRadioButton("Stack Cube");
        pn.add(rb);
        rb.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
            	// The location is read before dispose so the stack dialog can open at the same
            	// place.
            	Point p = Kchoff.this.getLocation();
                dispose();
                VtcubeStack k = new VtcubeStack(ownerFrame, otherFrame,propertySupport);
                k.setLocation(p);
            }
        });
        return pn;
    }
    
    /**
     * Creates every field with its default text, and must run before load, setFileName1 and
     * createCenter, which all use the fields. The setModelParameters call sits after the output X
     * fields are created because it writes into them; the fields created after it are not touched
     * by it.
     */
    private void creatwidget(){
        _inputField=new JTextField("",30);
        _tex2_0 = new JTextField("1",5);
        _tex2_1 = new JTextField("9999",5);
        _tex2_2 = new JTextField("1",5);
		_tex3_0 = new JTextField("8000",5);
		_tex4_0 = new JTextField("2500",5);
        _tex4_1 = new JTextField("6000",5);
        _tex4_2 = new JTextField("50",5);
        _tex5_0 = new JTextField("-300",5);
        _tex5_1 = new JTextField("300",5);
        _tex5_2 = new JTextField("30",5);
        _tex55_0 = new JTextField("90",5);
        _tex55_1 = new JTextField("110",5);
        _tex55_2 = new JTextField("0.5",5);
        _tex6_0 = new JTextField("6",5);
        _tex6_1 = new JTextField("65",5);
		_velocityModel = new JTextField("",30);
		_tex8_0 = new JTextField("20.0",5);
		_tex9_0 = new JTextField("4000",5);
		_tex11_0 = new JTextField("",20);
		_tex12_0 = new JTextField("",5);
		_tex12_1 = new JTextField("",5);
		_outputField = new JTextField("",30);
		_tex14_0 = new JTextField("",5);
        _tex14_1 = new JTextField("",5);
        _tex14_2 = new JTextField("",5);
        
        if(FileNameManager.projectName != null) {
			String model = FileNameManager.getLastFileName("_tomo.mdl");
			if(model!=null && !model.equals("")) {
				setModelParameters(model);
			}
		}

        _tex15_0 = new JTextField("0.0",5);
        _tex15_1 = new JTextField("2000.0",5);
        _tex15_2 = new JTextField("4.0",5);
		_tex16_0 =  new JTextField("0.0",5);
        _tex16_1= new JTextField("2400.0",5);
        _tex16_2= new JTextField("200",5);
        _tex17_0= new JTextField("100.0",5);
        _tex22_0= new JTextField("75.0",5);
        _tex18_0= new JTextField("500",5);
        _tex19_0= new JTextField("3000",5);
        _tex20_0= new JTextField("2",5);
        // Default local working directory. After a failed load, setFileName2 replaces it with the
        // psdmParms value.
        String dir = SetWorkingDirectoryDialog.getClusterLocalDir();
        _tex21_0= new JTextField(dir,30);
        _trueAmplitude=new JCheckBox("True Amplitude ",false);
    }
    
	/**
	 * Hides and then disposes. Window closing, Close, Exit and both mode radio buttons all end
	 * here.
	 */
	public void dispose() {
        this.setVisible(false);
        super.dispose();
	}

    /**
     * Items with an action command go through actionPerformed. The script builder, geometry map
     * and the two log viewers have their own listeners.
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
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Build nodes run script
            	String project = FileNameManager.projectName;
            	// The script dialog gets the mpirun prefix, the machine-file part and the
            	// parameter and log suffixes from getMPICommands.
            	new BuildScriptDialog2(Kchoff.this, project, 
            			"VTCUBE Kirchhoff Migration", getMPICommands());
            }
        };
        scriptItem.addActionListener(l);
        
        ut.addSeparator();
        mit = new JMenuItem("Remove Local Working Directory");
        mit.setActionCommand("dldf");
        mit.addActionListener(this);
        ut.add(mit);        
        
        
        ut.addSeparator();
        JMenuItem geometryItem = new JMenuItem( "Geometry Map" );
        ut.add( geometryItem );
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	Kchoff.this.geometryMap();
            }
        };
        geometryItem.addActionListener(l);
        
        ut.addSeparator();
        JMenuItem tailMenuItem = new JMenuItem("Tail Log File");
        ut.add(tailMenuItem);
        l= new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // For option 5 the log comes from the current MVFCubeApp, and nothing opens if
                // there is none; otherwise the project's _vtcube2d.log is shown. Tail passes true
                // and More passes false to the same viewer.
                if(_opt==5)tailMVFCubeLog(true);
                else {
                	String lfl = FileNameManager.getFileName(FileNameManager.projectName, "_vtcube2d.log");
                	LogViewer.viewLog(lfl, true);
                }
            }
        };
        tailMenuItem.addActionListener(l);
        
        JMenuItem moreMenuItem = new JMenuItem("More Log File");
        ut.add(moreMenuItem);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(_opt==5)tailMVFCubeLog(false);
                else {
                	String lfl = FileNameManager.getFileName(FileNameManager.projectName, "_vtcube2d.log");
                	LogViewer.viewLog(lfl, false);
                }
            }
        };
        moreMenuItem.addActionListener(l);
        
        
        JMenu helpMenu = new JMenu("Help");
        menuBar.add(helpMenu);

        mit = new JMenuItem("Kirchhoff Manual");
        mit.setActionCommand("manu");
        mit.addActionListener(this);
        helpMenu.add(mit);

        return menuBar;
    }

	private JComponent createSouth() {
        JPanel jpn = new JPanel();

        // Abort and Close are left out of _southBut, so showProgress does not disable them during
        // a run.
        _southBut = new JButton[3];

        JButton bt = new JButton("Queue");
        bt.setActionCommand("queue");
        bt.addActionListener(this);
        _southBut[0] = bt;
        jpn.add( bt );

        bt = new JButton("Apply");
        bt.setActionCommand("apply");
        bt.addActionListener(this);
        _southBut[1] = bt;
        jpn.add( bt );

        bt = new JButton("Restart");
        bt.setActionCommand("restart");
        bt.addActionListener(this);
        _southBut[2] = bt;
        jpn.add( bt );

        bt = new JButton("Abort");
        bt.setActionCommand("abd");
        bt.addActionListener(this);
        jpn.add( bt );

        bt = new JButton("Close");
        bt.setActionCommand("exit");
        bt.addActionListener(this);
        jpn.add( bt );
        
        return jpn;
    }

	/**
	 * Builds a new parameter panel for the current _opt from the shared fields and stores it, with
	 * new south buttons, in _center. A Swing component has only one parent, so adding the fields
	 * here takes them out of the previous panel. Each row reuses one GridBagConstraints reset to
	 * gridx 0, and items on the same row are placed by left insets (165, 200, 275, 310) rather
	 * than by columns.
	 */
	private JComponent createCenter() {
		/*
		 * Basic Parameters
		 */
		JPanel jpn = new JPanel();
		
		jpn.setBorder(new TitledBorder(new EtchedBorder(), "Parameters"));
		GridBagLayout layout2 = new GridBagLayout();
		GridBagConstraints c2 = new GridBagConstraints();
        jpn.setLayout(layout2);
        
        /* 1 */
        int row = 0;
        	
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

        /*1*/
        JPanel hp = new JPanel();
        GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
        hp.setLayout(layout);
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

        // Width and height limits applied to the range fields further down.
        Dimension dms  = new Dimension(45,25);
        Dimension dms2 = new Dimension(70,70);

        JButton bt = new JButton("Browse");
        bt.setActionCommand("bw1");
        bt.addActionListener(this);
        c2.gridx = 0;
        c2.gridy = row++;
        c2.weightx = 0;
        c2.weighty = 0;
        c2.gridwidth = GridBagConstraints.REMAINDER;
        c2.fill = GridBagConstraints.NONE;
        c2.anchor = GridBagConstraints.WEST;
        c2.insets = new Insets(0, 350, 0, 0);
        layout2.setConstraints(bt, c2);
        jpn.add(bt);

        /*2*/
        if (_opt!=1){
            if(_opt==5)label = new JLabel(" Input Baseline RMS Velocity Field File:  ");
            else label = new JLabel(" Input RMS Velocity File:  ");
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

            /*2*/	
            c2.gridx = 0;
            c2.gridy = row;
            c2.weightx = 0;
            c2.weighty = 0;
            c2.gridwidth = GridBagConstraints.REMAINDER;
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
            c2.weightx = 0;
            c2.weighty = 0;
            c2.gridwidth = GridBagConstraints.REMAINDER;
            c2.fill = GridBagConstraints.NONE;
            c2.anchor = GridBagConstraints.WEST;
            c2.insets = new Insets(0, 350, 0, 0);
            layout2.setConstraints(bt, c2);
            jpn.add(bt);
        }   
        /*3*/
        c2.gridx = 0;
        c2.gridy = row++;
        c2.weightx = 0;
        c2.weighty = 0;
        c2.gridwidth = GridBagConstraints.REMAINDER;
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
        layout.setConstraints(_tex12_0, c);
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
        layout.setConstraints(_tex12_1, c);
        hp.add(_tex12_1);
        
        layout2.setConstraints(hp, c2);
        jpn.add(hp);

		
		/*4*/
        _tex2_0.setMaximumSize(dms2);
        _tex2_0.setMinimumSize(dms2);
        _tex2_1.setMaximumSize(dms2);
        _tex2_1.setMinimumSize(dms2);
        _tex2_2.setMaximumSize(dms2);
        _tex2_2.setMinimumSize(dms2);
        c2.gridx = 0;
        c2.gridy = row++;
        c2.weightx = 0;
        c2.weighty = 0;
        c2.gridwidth = GridBagConstraints.REMAINDER;
        c2.fill = GridBagConstraints.NONE;
        c2.anchor = GridBagConstraints.WEST;
        c2.insets = new Insets(0, 0, 0, 0);
        // These two fields are the values savePar writes under "#Bandpass".
        label = new JLabel(" Migration Freq. Range (Hz):");
        jpn.add(label,c2);
        c2.insets = new Insets(0, 165, 0, 0);
        label = new JLabel(" Low");
        jpn.add(label,c2);
        c2.insets = new Insets(0, 200, 0, 0);
        jpn.add(_tex6_0,c2);
        c2.insets = new Insets(0, 265, 0, 0);
        label = new JLabel(" High");
        jpn.add(label,c2);
        c2.insets = new Insets(0, 310, 0, 0);
        jpn.add(_tex6_1,c2);

        /*5*/
        if(_opt==4 || _opt==5){
            if(_opt==4){
                c2.gridx = 0;
                c2.gridy = row++;
                c2.weightx = 0;
                c2.weighty = 0;
                c2.gridwidth = GridBagConstraints.REMAINDER;
                c2.fill = GridBagConstraints.NONE;
                c2.anchor = GridBagConstraints.WEST;
                c2.insets = new Insets(0, 0, 0, 0);
                _tex5_0.setMaximumSize(dms2);
                _tex5_0.setMinimumSize(dms2);
                _tex5_1.setMaximumSize(dms2);
                _tex5_1.setMinimumSize(dms2);
                _tex5_2.setMaximumSize(dms);
                _tex5_2.setMinimumSize(dms);
                label = new JLabel(" VTI Eta Range (*1000):");
                jpn.add(label,c2);
                label = new JLabel(" From");
                c2.insets = new Insets(0, 165, 0, 0);
                jpn.add(label,c2);
                c2.insets = new Insets(0, 200, 0, 0);
                jpn.add(_tex5_0,c2);
                label = new JLabel(" To");
                c2.insets = new Insets(0, 275, 0, 0);
                jpn.add(label,c2);
                c2.insets = new Insets(0, 310, 0, 0);
                jpn.add(_tex5_1,c2);
                /*5*/
                c2.gridx = 0;
                c2.gridy = row++;
                c2.weightx = 0;
                c2.weighty = 0;
                c2.gridwidth = GridBagConstraints.REMAINDER;
                c2.fill = GridBagConstraints.NONE;
                c2.anchor = GridBagConstraints.WEST;
                c2.insets = new Insets(0, 0, 0, 0);
                label = new JLabel(" VTI Eta Interval (*1000):");
                jpn.add(label,c2);
                c2.insets = new Insets(0, 200, 0, 0);
                jpn.add(_tex5_2,c2);
            }else if(_opt==5){
                c2.gridx = 0;
                c2.gridy = row++;
                c2.weightx = 0;
                c2.weighty = 0;
                c2.gridwidth = GridBagConstraints.REMAINDER;
                c2.fill = GridBagConstraints.NONE;
                c2.anchor = GridBagConstraints.WEST;
                c2.insets = new Insets(0, 0, 0, 0);
                _tex55_0.setMaximumSize(dms2);
                _tex55_0.setMinimumSize(dms2);
                _tex55_1.setMaximumSize(dms2);
                _tex55_1.setMinimumSize(dms2);
                _tex55_2.setMaximumSize(dms);
                _tex55_2.setMinimumSize(dms);
                label = new JLabel(" Baseline RMS Velocity Field:");
                jpn.add(label,c2);
                label = new JLabel(" Min");
                c2.insets = new Insets(0, 165, 0, 0);
                jpn.add(label,c2);
                c2.insets = new Insets(0, 200, 0, 0);
                jpn.add(_tex55_0,c2);
                label = new JLabel(" Max");
                c2.insets = new Insets(0, 265, 0, 0);
                jpn.add(label,c2);
                c2.insets = new Insets(0, 310, 0, 0);
                jpn.add(_tex55_1,c2);
                label = new JLabel("%");
                c2.insets = new Insets(0, 380, 0, 0);
                jpn.add(label,c2);
                /*5*/
                c2.gridx = 0;
                c2.gridy = row++;
                c2.weightx = 0;
                c2.weighty = 0;
                c2.gridwidth = GridBagConstraints.REMAINDER;
                c2.fill = GridBagConstraints.NONE;
                c2.anchor = GridBagConstraints.WEST;
                c2.insets = new Insets(0, 0, 0, 0);
                label = new JLabel(" Increment:");
                jpn.add(label,c2);
                c2.insets = new Insets(0, 200, 0, 0);
                jpn.add(_tex55_2,c2);
                label = new JLabel("%");
                c2.insets = new Insets(0, 270, 0, 0);
                jpn.add(label,c2);
            }	
        }else{
            c2.gridx = 0;
            c2.gridy = row++;
            c2.weightx = 0;
            c2.weighty = 0;
            c2.gridwidth = GridBagConstraints.REMAINDER;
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
            jpn.add(label,c2);		
            label = new JLabel(" From");
            c2.insets = new Insets(0, 165, 0, 0);
            jpn.add(label,c2);
            c2.insets = new Insets(0, 200, 0, 0);
            jpn.add(_tex4_0,c2);
            label = new JLabel(" To");
            c2.insets = new Insets(0, 275, 0, 0);
            jpn.add(label,c2);
            c2.insets = new Insets(0, 310, 0, 0);
            jpn.add(_tex4_1,c2);
			/*5*/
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
		}
        /*6*/
        c2.gridx = 0;
        c2.gridy = row++;
        c2.weightx = 0;
        c2.weighty = 0;
        c2.gridwidth = GridBagConstraints.REMAINDER;
        c2.fill = GridBagConstraints.NONE;
        c2.anchor = GridBagConstraints.WEST;
        c2.insets = new Insets(0, 0, 0, 0);
        _tex6_0.setMaximumSize(dms2);
        _tex6_0.setMinimumSize(dms2);
        _tex6_1.setMaximumSize(dms2);
        _tex6_1.setMinimumSize(dms2);
        label = new JLabel(" Migration Shot Range:");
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

        /*7*/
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

        /*8*/
        c2.gridx = 0;
        c2.gridy = row++;
        c2.weightx = 0;
        c2.weighty = 0;
        c2.gridwidth = GridBagConstraints.REMAINDER;
        c2.insets = new Insets(0, 0, 0, 0);
        label = new JLabel(" Migration Aperture:");
        jpn.add(label,c2);
        c2.insets = new Insets(0, 200, 0, 0);
        _tex9_0.setMaximumSize(dms2);
        _tex9_0.setMinimumSize(dms2);
        jpn.add(_tex9_0,c2);

        /*9*/
        c2.gridx = 0;
        c2.gridy = row++;
        c2.weightx = 0;
        c2.weighty = 0;
        c2.gridwidth = GridBagConstraints.REMAINDER;
        c2.fill = GridBagConstraints.NONE;
        c2.anchor = GridBagConstraints.WEST;
        c2.insets = new Insets(0, 0, 0, 0);
        label = new JLabel(" Max Migration Offset:");
        // Max offset and the section count are edited here; savePar turns them into the offset
        // min, max and increment line.
        jpn.add(label,c2);
        c2.insets = new Insets(0, 200, 0, 0);
        jpn.add(_tex16_1,c2);

        /*10*/
        c2.gridx = 0;
        c2.gridy = row++;
        c2.weightx = 0;
        c2.weighty = 0;
        c2.gridwidth = GridBagConstraints.REMAINDER;
        c2.fill = GridBagConstraints.NONE;
        c2.anchor = GridBagConstraints.WEST;
        c2.insets = new Insets(0, 0, 0, 0);
        label = new JLabel(" Number of Offset Sections: ");
        jpn.add(label,c2);
        c2.insets = new Insets(0, 200, 0, 0);
        jpn.add(_tex16_2,c2);

        /*11*/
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
        
        /*12*/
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

        /*13*/
        c2.gridx = 0;
        c2.gridy = row++;
        c2.weightx = 0;
        c2.weighty = 0;
        c2.gridwidth = GridBagConstraints.REMAINDER;
        c2.fill = GridBagConstraints.NONE;
        c2.anchor = GridBagConstraints.WEST;
        c2.insets = new Insets(0, 0, 0, 0);
        label = new JLabel(" Receiver Spacing:");
        _tex8_0.setMaximumSize(dms2);
        _tex8_0.setMinimumSize(dms2);
        jpn.add(label,c2);
        c2.insets = new Insets(0, 200, 0, 0);
        jpn.add(_tex8_0,c2);

        /*14*/
        c2.gridx = 0;
        c2.gridy = row++;
        c2.weightx = 0;
        c2.weighty = 0;
        c2.gridwidth = GridBagConstraints.REMAINDER;
        c2.fill = GridBagConstraints.NONE;
        c2.anchor = GridBagConstraints.WEST;
        c2.insets = new Insets(0, 0, 0, 0);
        label = new JLabel(" Mute Angle (Degrees):");
        jpn.add(label,c2);
        c2.insets = new Insets(0, 200, 0, 0);
        jpn.add(_tex22_0,c2);

        /*15*/
        c2.gridx = 0;
        c2.gridy = row++;
        c2.weightx = 0;
        c2.weighty = 0;
        c2.gridwidth = GridBagConstraints.REMAINDER;
        c2.fill = GridBagConstraints.NONE;
        c2.anchor = GridBagConstraints.WEST;
        c2.insets = new Insets(0, 0, 0, 0);
        _tex5_1.setMaximumSize(dms2);
        _tex5_1.setMinimumSize(dms2);
        _tex5_2.setMaximumSize(dms);
        _tex5_2.setMinimumSize(dms);
        label = new JLabel(" Max Migration Output Time (ms):");
        jpn.add(label,c2);
        c2.insets = new Insets(0, 200, 0, 0);
        jpn.add(_tex15_1,c2);
        label = new JLabel(" DT(ms)");
        c2.insets = new Insets(0, 255, 0, 0);
        jpn.add(label,c2);
        c2.insets = new Insets(0, 310, 0, 0);
        jpn.add(_tex15_2,c2);

        /*16*/
        c2.gridx = 0;
        c2.gridy = row++;
        c2.weightx = 0;
        c2.weighty = 0;
        c2.gridwidth = GridBagConstraints.REMAINDER;
        c2.fill = GridBagConstraints.NONE;
        c2.anchor = GridBagConstraints.WEST;
        c2.insets = new Insets(0, 0, 0, 0);
        label = new JLabel(" Output SEGY File:  ");
        jpn.add(label, c2);

        c2.gridx = 0;
        c2.gridy = row++;
        c2.weightx = 0;
        c2.weighty = 0;
        c2.gridwidth = GridBagConstraints.REMAINDER;
        c2.fill = GridBagConstraints.NONE;
        c2.anchor = GridBagConstraints.WEST;
        c2.insets = new Insets(0, 0, 0, 0);
        layout2.setConstraints(_outputField, c2);
        jpn.add(_outputField);

        bt = new JButton("Browse");
        // Output Browse uses type 13, which asks before replacing an existing file.
        bt.setActionCommand("bw13");
        bt.addActionListener(this);
        c2.insets = new Insets(0, 350, 0, 0);
        layout2.setConstraints(bt, c2);
        jpn.add(bt);
		
		
        /*17*/
        c2.gridx = 0;
        c2.gridy = row++;
        c2.weightx = 0;
        c2.weighty = 0;
        c2.gridwidth = GridBagConstraints.REMAINDER;
        c2.fill = GridBagConstraints.NONE;
        c2.anchor = GridBagConstraints.WEST;
        c2.insets = new Insets(0, 0, 0, 0);
        _tex15_0.setMaximumSize(dms2);
        _tex15_0.setMinimumSize(dms2);
        _tex15_1.setMaximumSize(dms2);
        _tex15_1.setMinimumSize(dms2);
        _tex15_2.setMaximumSize(dms);
        _tex15_2.setMinimumSize(dms);
		
        /*17*/
        c2.gridx = 0;
        c2.gridy = row++;
        c2.weightx = 0;
        c2.weighty = 0;
        c2.gridwidth = GridBagConstraints.REMAINDER;
        c2.fill = GridBagConstraints.NONE;
        c2.anchor = GridBagConstraints.WEST;
        c2.insets = new Insets(0, 0, 0, 0);
        
        // Select Nodes edits the machine file through MachineDialog. Cores per Node is _tex20_0,
        // which is multiplied by that file's line count when the run is saved and started.
        hp = new JPanel();
        hp.setBorder(new TitledBorder(new EtchedBorder(), "Cluster Action"));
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
        hp.add(label, c);
        
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;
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
        c.weightx = 0;
        c.weighty = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 350, 0, 0);
        layout.setConstraints(bt, c);
        hp.add(bt,c);
        

        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 0;
        c.weighty = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 0, 0);
        bt = new JButton(" Select Nodes");
        bt.setActionCommand("snodes");
        bt.addActionListener(this);
        hp.add(bt,c);
        
        label = new JLabel(" Cores per Node");
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 0;
        c.weighty = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 200, 0, 0);
        layout.setConstraints(label, c);
        hp.add(label);

        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 0;
        c.weighty = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 310, 0, 0);
        layout.setConstraints(_tex20_0, c);
        hp.add(_tex20_0);

        label = new JLabel(" Available Memory(MB):");
        c.gridx = 0;
        c.gridy = 3;
        c.weightx = 0;
        c.weighty = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(label, c);
        hp.add(label);

        c.gridx = 0;
        c.gridy = 3;
        c.weightx = 0;
        c.weighty = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 135, 0, 0);
        layout.setConstraints(_tex18_0, c);
        hp.add(_tex18_0);

        label = new JLabel("Available Local Disk(MB):");
        c.gridx = 0;
        c.gridy = 3;
        c.weightx = 0;
        c.weighty = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 200, 0, 0);
        layout.setConstraints(label, c);
        hp.add(label);

        c.gridx = 0;
        c.gridy = 3;
        c.weightx = 0;
        c.weighty = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 350, 0, 0);
        layout.setConstraints(_tex19_0, c);
        hp.add(_tex19_0);
		
        layout2.setConstraints(hp, c2);
        jpn.add(hp);
        
        _center = new JPanel();
        _center.setLayout(new BorderLayout());
        _center.add(jpn, BorderLayout.CENTER);
        _center.add(createSouth(),BorderLayout.SOUTH);
            
        
        return _center;
    }

    /**
     * Runs the chooser and returns without change if it is cancelled. For type 13 it asks before
     * replacing an existing file. For type 1 it refreshes fields from the chosen SEGY header, and
     * for type 7 it refreshes the output X range from the model header. Other types only set the
     * text.
     */
    private void selectFileFor(JTextField field, String suf, int type) {
        String s = chooseFile(suf);
        if( s == null ) return;

        if( type == 13 ) {
            //  Confirm overwriting an existing output file.
            if( new File(s).exists()) {
                int rt = JOptionPane.showConfirmDialog(this,
                    s+" already exists,\n"+
                    " Do you want to replace it?",
                    "Confirm Selection",
                    JOptionPane.YES_NO_OPTION);

                if( rt != JOptionPane.YES_OPTION ) return;
            }
        }

        field.setText(s);

        if( type == 1 )
            setPrepSegyParameters(s);
        else if( type == 7 )
            setModelParameters(s);
    }

    /**
     * The filter accepts directories and names ending in "." plus the suffix, so the "*" suffix
     * used for the working directory matches directories and names ending in ".*".
     * FILES_AND_DIRECTORIES lets a directory be returned.
     */
    private String chooseFile(final String s) {
		String _suf = s;
        JFileChooser fc = new JFileChooser(TomoFileDialog.directory);
        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fc.setFileFilter(
            new FileFilter() {
                public boolean accept(File f) {
                    if(f.isDirectory()) return true;
                    if(f.getName().endsWith("."+_suf)) return true;
                    return false;
                }

                public String getDescription() { return _suf; }
            });

        fc.setDialogTitle("Find "+_suf+" File");
        if( fc.showDialog(this,"Ok" ) != JFileChooser.APPROVE_OPTION)
            return null;

        File file = fc.getSelectedFile();
        String fn = file.getAbsolutePath();
        if( fn == null ) return null;

        // The chosen path is stored in TomoFileDialog.directory, and later choosers are opened
        // with it.
        TomoFileDialog.directory = fn;
        return fn;
    }

    /**
     * Adds .par when the chosen name lacks it. savePar shows its own messages, so its result is
     * not used here.
     */
    private void saveParAs() {
        String s = chooseFile("par");
        if( s == null ) return;
        if( !s.endsWith(".par") ){
            s=FileNameManager.getFileName(s,".par");
        }

        savePar(s);
    }
    
    /**
     * Rejects a count below 1, parsed as a float, and uses the entered text as the box title. Text
     * that is not a number throws NumberFormatException to the caller.
     */
    private boolean checkOffsetSections(){
        String st=_tex16_2.getText();
        if(Float.parseFloat(st)<1){
            JOptionPane.showMessageDialog(_tex16_2,"Number of Offset Sections is smaller than 1",st,JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else return true;
    }
    
    /**
     * Returns four parts for the script builder: the mpirun prefix ending in "-np ", so the
     * process count goes next; the machine-file and executable part; and the parameter and log
     * suffixes. A configured MPIFLAG is kept, and an LD_LIBRARY_PATH setting for the install's
     * dlls/lib64 is added either way.
     */
    private String[] getMPICommands() {
    	String tomohome = Preferences.getPrefHome();
    	String machines = System.getProperty("user.home") + "/.torvatec/thrustline/machines.txt";

    	TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
    	String mpiFlag = config.getProperty("MPIFLAG");
    	if(mpiFlag==null || mpiFlag.length()==0) {
    		mpiFlag = " -x LD_LIBRARY_PATH=" + Preferences.getPrefHome() + "dlls/lib64:$LD_LIBRARY_PATH";
    	} else {
    		mpiFlag = mpiFlag + " -x LD_LIBRARY_PATH=" + 
    		    Preferences.getPrefHome() + "dlls/lib64:$LD_LIBRARY_PATH";
    	}
    	
    	String migStr1 = tomohome + "/cluster/mpich/bin/mpirun " + mpiFlag + " -np ";
        String migStr2 = " -machinefile " + machines + " " + tomohome + "/cluster/vtcube2d_mpi ";

        String parName="_vtcube2d.par";
        String logName="_vtcube2d.log";

        return new String[]{migStr1, migStr2, parName, logName};
    }
    
    /**
     * Runs on a worker thread. It saves the parameters beside the output and in the project,
     * clears the old log, starts the program, follows the log through showProgress, and then waits
     * for the process. On success it builds the grid file, reports completion and writes the
     * history. Restart runs the same code with _restart at 1, so that is the value saved.
     */
    private Runnable applyRunnable = new Runnable() {
        public void run() {
            if(!checkOffsetSections()) return ;
            String outputName=_outputField.getText();
			String filename=FileNameManager.getFileName(outputName, "_vtcube.par");
            
            if(!savePar(filename)) return;

            String projectName = FileNameManager.projectName;
            // Without an open project, the input SEGY path is used as the project name for the
            // parameter, log and script paths.
            if(projectName == null) projectName = _inputField.getText();
            
            // Save a copy of the parameter file in project directory
            parFileName = FileNameManager.getFileName(projectName,"_vtcube2d.par");
            if(!savePar(parFileName)) return;
            
            String tomohome = Preferences.getPrefHome();
            // Parsed before the try block, so non-integer cores text throws out of run without a
            // message box.
            int numOfCPUs = Integer.parseInt(_tex20_0.getText());
		
            
            Runtime rt = Runtime.getRuntime();
            Process proc = null;
            
            try {
                String migStr = "";
                
                String lfl=FileNameManager.getFileName(projectName,"_vtcube2d.log");
				File logf=new File(lfl);
				boolean status=true;
				// The old log is deleted first because both branches below wait for the log file
				// to exist; a leftover file would end that wait at once and the old output would
				// be read.
				if(logf.exists()){
					status = logf.delete();
                }
				
				if( !status ) Debug.printMessage("File "+lfl+"can not be deleted.");
                
                if (FileNameManager.osName == "window") {
                	// On Windows the program is started directly with the project name, and
                	// pipeToLog copies its output into the log. The loop checks once a second
                	// until the copy thread has created the file.
                	migStr = tomohome+"\\cluster\\vtcube2d_mpi.exe " +projectName;
                	proc = rt.exec(migStr);
                	_runProc = proc;
            	    pipeToLog(proc, lfl);
            	    
                	do{
                		Thread.sleep(1000);
                	}while(!new File(lfl).exists());
                	
                	FileInputStream inp = new FileInputStream(lfl);
                	status = showProgress( inp );
                    inp.close();
                } else {
                    // On other systems the machine file's line count times the cores per node
                    // gives -np: 8 lines and 2 cores give 16.
                    String machines = System.getProperty("user.home")+"/.torvatec/thrustline/machines.txt";
                    FileReader fr = new FileReader(machines);
                    BufferedReader br = new BufferedReader(fr);
                    int count = 0;
                    while(br.readLine()!=null) count++;
                    br.close();
                    fr.close();

                    TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
                    String mpiFlag = config.getProperty("MPIFLAG");
                    if(mpiFlag==null || mpiFlag.length()==0) {
                    	mpiFlag = " -x LD_LIBRARY_PATH=" + Preferences.getPrefHome() + "dlls/lib64:$LD_LIBRARY_PATH";
                    } else {
                    	mpiFlag = mpiFlag + " -x LD_LIBRARY_PATH=" + 
                    	    Preferences.getPrefHome() + "dlls/lib64:$LD_LIBRARY_PATH";
                    }
                    
                    // Paths are quoted, and the shell redirect sends both stdout and stderr to the
                    // log. The command is written to a script in the project's directory and run
                    // with sh after chmod.
                    migStr = "\"" + tomohome + "/cluster/mpich/bin/mpirun\" " + mpiFlag + " -np " + count*numOfCPUs + 
                             " -machinefile \"" + machines + "\" \"" + tomohome + "/cluster/vtcube2d_mpi\" \"" + projectName + "\" > \"" + lfl + "\" 2>&1";
                    String runScriptStr = new File(projectName).getParent() + "/vtcube_runScript";
                    FileOutputStream scriptStream = new FileOutputStream(runScriptStr);
                    PrintWriter scriptWriter = new PrintWriter(scriptStream);
                    scriptWriter.println(migStr);
                    scriptWriter.close();
                    scriptStream.close();
                    rt.exec("chmod 755 " + runScriptStr);

                    proc = rt.exec(new String[] { "sh", runScriptStr });
                    _runProc = proc;

                    // Checks every 20 ms until the shell redirect creates the log.
                    do {
                        Thread.sleep(20);
                    } while (!new File(lfl).exists());
                    
                    // A viewer is opened on the log, while showProgress reads the same file
                    // through its own stream.
                    LogViewer.viewLog(lfl, true);
                    
                    FileInputStream inp = new FileInputStream(lfl);
                    status = showProgress( inp );
                    inp.close();
                }
                // Storing the exit code also ends the pipeToLog copy loop, which runs while
                // _procState is -1.
                _procState = proc.waitFor();
                
                // status is showProgress's result. It is false after an error line, a -2 progress
                // value, an abort or an early exit, and then the grid file, completion message and
                // history are skipped.
                if(status) {
                    creat3Models();
                	String msg = "VTCUBE has been completed.";
                	JOptionPane.showMessageDialog(_center, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
                    saveHisFile(outputName);
                }
            } catch(Exception e) {
                Debug.printStackTrace(e);
                JOptionPane.showMessageDialog(ownerFrame, e.getMessage(), 
            	        "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    };
    
    /**
     * Returns at once on Windows. Otherwise it builds an mpirun command whose process count is the
     * literal token NUM_JOBS_PLACE_HOLDER and passes it, with the script and log paths, to the
     * scheduler dialog in a Properties object. Then it reads "JOBS" and "CPUs" back and saves both
     * parameter files with them. It neither starts the program nor reads the log.
     */
    private Runnable queueRunnable = new Runnable() {
        public void run() {
            
            if(FileNameManager.osName == "window") { return; }

            if(!checkOffsetSections()) return ;
            String outputName=_outputField.getText();
            String filename=FileNameManager.getFileName(outputName, "_vtcube.par");
            
            String tomohome = Preferences.getPrefHome(); 
            String projectName = FileNameManager.projectName;
            if(projectName == null) projectName = _inputField.getText();

            // Save a copy of the parameter file in project directory
            parFileName = FileNameManager.getFileName(projectName,"_vtcube2d.par");
            Integer.parseInt(_tex20_0.getText());
		
            Properties prop = new Properties();
            try {
                String migStr = "";
                TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
                String mpiFlag = config.getProperty("MPIFLAG");
                if(mpiFlag==null || mpiFlag.length()==0) {
                	mpiFlag = " -x LD_LIBRARY_PATH=" + Preferences.getPrefHome() + "dlls/lib64:$LD_LIBRARY_PATH";
                } else {
                	mpiFlag = mpiFlag + " -x LD_LIBRARY_PATH=" + 
                	    Preferences.getPrefHome() + "dlls/lib64:$LD_LIBRARY_PATH";
                }
                        
                String mpich = "/cluster/mpich/bin/mpirun ";
                String mpi = "/cluster/vtcube2d_mpi ";

                String lfl=FileNameManager.getFileName(projectName,"_vtcube2d.log");

				File logf=new File(lfl);
				boolean delrs=true;
				if(logf.exists()){
					delrs = logf.delete();
                }

				if( !delrs ) System.out.println("File "+lfl+"can not be deleted.");
                
                // Unlike Apply's command, the paths here are not quoted.
                migStr = tomohome + mpich + mpiFlag + 
                                    " -np NUM_JOBS_PLACE_HOLDER " + 
                                    tomohome + mpi + projectName + " > " + lfl + " 2>&1";

                String runScriptStr = new File(projectName).getParent() + "/runScript_vtcube.job";

                prop.setProperty("JobType", "MPI");
                prop.setProperty("ScriptString", migStr);
                prop.setProperty("ScriptName", runScriptStr);
                prop.setProperty("LogFile", lfl);
                prop.setProperty("Module", "vtcube");
                prop.setProperty("Path", FileNameManager.projectPath);

                JobSchedulerPropertiesDialog d = JobSchedulerFactory.createJobSchedulerPropertyDialog(ownerFrame, prop);
                d.pack();
                WindowUtil.show(ownerFrame, d);
                
                // If the dialog leaves either property unset, Integer.parseInt(null) throws and
                // neither file is saved.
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
     * Stays at -1 while Apply's output is being copied. applyRunnable sets it to the exit code and
     * kill sets it to 1. It is volatile so the copy thread sees the change.
     */
    volatile int _procState = -1;

    /**
     * The process started by the last Apply or Restart; showProgress stops waiting once it ends.
     */
    private Process _runProc = null;
    
    /**
     * The grid file name is the output path with its file name cut at its first dot:
     * "/data/run1.sgy" gives "/data/run1_vtcube.vx".
     */
    private void creat3Models() {
        String fname = _outputField.getText();
        String name = new File(fname).getName();
        // fname minus the length of its name keeps the directory with its separator. The base is
        // the name up to its first dot, so "/d/.x" gives "/d/_vtcube.vx" and a name with no dot is
        // kept whole.
        new sgyToxyz(fname, fname.substring(0, fname.length()-name.length())+name.split("\\.")[0]+"_vtcube"+".vx", true, this, 8888);
    }
    
    // Add process output to log file
    private void pipeToLog(Process proc, String logFile) {
        final Process ps = proc;
        final String logPath = logFile;
        // Reset before the thread starts, so a value left by an earlier run or kill does not end
        // this copy at once.
        _procState = -1;
        
        Runnable rnb = new Runnable() {
        	public void run() {
        		try {
    	            LineNumberReader rd = new LineNumberReader(new InputStreamReader(ps.getInputStream()));
    	            PrintStream wr = new PrintStream(logPath);
    	            String line = null;
    	            
    	            do {
    	                line = rd.readLine();
    	                if (line != null) {
    	                    wr.println( line );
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
     * Dispatches on the action command. A "Progress" event must carry the status text as its
     * source and the progress value as its id.
     */
    public void actionPerformed(ActionEvent e) {
        String cmd=e.getActionCommand();
        if(cmd.equals("Progress")){
			_statusBar.setText((String)e.getSource());
			_statusBar.setProgressValue(e.getID());
		
        }else if (cmd.equals("queue")) {
            abortFlag = 0;
            _restart = 0;
            // Validated here on the event thread so the reason can be shown; saveParQueue
            // validates again on the worker thread.
            if(!checkFieldValue()) {JOptionPane.showMessageDialog(this,incompleteReason);return;}
            
            new Thread(queueRunnable).start();
        } else if (cmd.equals("apply")) {
            abortFlag = 0;
            _restart = 0;
            if(!checkFieldValue()){JOptionPane.showMessageDialog(this,incompleteReason);return;}
            // Option 5 does not use applyRunnable: mvfCube saves the parameters and starts
            // MVFCubeApp on its own thread.
            if(_opt==5)mvfCube();
            else new Thread( applyRunnable ).start();
        } else if (cmd.equals("restart")) {
            abortFlag=0;
            _restart = 1;
            // Restart does no validation here, but savePar still runs checkFieldValue inside
            // applyRunnable.
            new Thread( applyRunnable ).start();
        } else if (cmd.equals("abd")) {
            // abortFlag is set first so showProgress stops reading the log. Option 5 kills the
            // current MVFCubeApp if there is one; the other options call kill("vtcube2d").
            abortFlag=1;
            if(_opt==5) { 
            	if(mvfCubeApp!=null) mvfCubeApp.kill();
            } 
            else kill("vtcube2d");
        }else if(cmd.equals("snodes")){
        	Dialog dl = new MachineDialog(ownerFrame, ThrustLineApp.MachineFile);
            dl.setVisible(true);
        }else if (cmd.equals("manu")) {
            createManual();
        }else if (cmd.equals("exit")) {
            dispose();
        }else if (cmd.equals("bw7")) {
            selectFileFor(_velocityModel, "mdl", 7);
        }else if (cmd.equals("bw1")) {
            selectFileFor(_inputField, "sgy", 1);
        }else if (cmd.equals("bw11")) {
            selectFileFor(_tex11_0, "lay", 11);
        }else if (cmd.equals("bw13")) {
            selectFileFor(_outputField, "sgy", 13);
        }else if (cmd.equals("bw21")) {
        	selectFileFor(_tex21_0, "*", 21);
        }else if (cmd.equals("sas")) {
            saveParAs();
        }else if (cmd.equals("opf")) {
			// After a successful load, the toolbar button for the loaded _opt is clicked, which
			// rebuilds the panel through that option's handler; the index mapping follows
			// createWest's order. A cancelled chooser passes null, which load rejects.
			_statusBar.setBackground(new Color(204, 204, 204));
			String s = chooseFile("par");
            if(load(s)){
				((JToggleButton)_west.getComponent(_opt==5 ? 1 : (_opt==1 ? 0 : _opt))).doClick();
				_statusBar.setText( s );
			}
			pack();
        }else if (cmd.equals("gmap")) {
            _opt = ((JCheckBoxMenuItem)e.getSource()).isSelected() ? 2 : 1;
            getContentPane().remove(_center);
            getContentPane().add(createCenter(),  BorderLayout.CENTER);
            pack();
            validate();
        }else if (cmd.equals("dldf")) {
            // Opens the working-directory dialog on the local directory path from the form.
            String path = _tex21_0.getText();
			WorkingDirectionDialog2 d = new WorkingDirectionDialog2(ownerFrame,path);
        	d.pack();
        	WindowUtil.show(ownerFrame, d, 0.5f, 0.2f);
        }else if (cmd.equals("advset")) {
            advSetting();
		}else if (cmd.equals("sr")) {  //velocity scan
            // Each option button sets _opt, swaps in a fresh createCenter panel, repacks and sets
            // the status text. Options 1 to 4 turn Queue back on.
            _opt = 1;
            Container c = getContentPane();
            c.remove(_center);
            c.add(createCenter(), BorderLayout.CENTER);
			pack();
            validate();
			_statusBar.setText("Velocity Sacn");
			_southBut[0].setEnabled(true);
        } else if (cmd.equals("br")) { //straight ray
            _opt = 2;
            Container c = getContentPane();
            c.remove(_center);
            c.add(createCenter(), BorderLayout.CENTER);
			pack();
            validate();
			_statusBar.setText("Straight Rays");
			_southBut[0].setEnabled(true);
        }else if (cmd.equals("tr")) {  //bending ray
            _opt = 3;
            Container c = getContentPane();
            c.remove(_center);
            c.add(createCenter(), BorderLayout.CENTER);
			pack();
            validate();
			_statusBar.setText("Bending Rays");
			_southBut[0].setEnabled(true);
        }else if (cmd.equals("vti")) {  //anisotropic ray
            _opt = 4;
            Container c = getContentPane();
            c.remove(_center);
            c.add(createCenter(), BorderLayout.CENTER);
			pack();
            validate();
			_statusBar.setText("VTI Scan");
			_southBut[0].setEnabled(true);
        }else if (cmd.equals("mvf")) {  //MVF cube
            _opt = 5;
            Container c = getContentPane();
            c.remove(_center);
            c.add(createCenter(), BorderLayout.CENTER);
			pack();
            validate();
			_statusBar.setText("MVF Cube");
			// Queue is disabled for MVF Cube; choosing any other option enables it again.
			_southBut[0].setEnabled(false);
        }	
		
    }

    /**
     * return true  if all fields are completed.
     *     false if some fields are not completed.
     */
    private boolean checkFieldValue() {
        /* Required fields */
        String fieldValue = _inputField.getText().trim();
        // Checks run in a fixed order and stop at the first failure, so incompleteReason names
        // only the first problem found.
        if (fieldValue == null || fieldValue.length() == 0) {
            this.incompleteReason = "Please input a .sgy file!";
            return false;
        }
        
        fieldValue=_tex12_0.getText().trim();
        if(fieldValue == null || fieldValue.length() == 0){
            incompleteReason="The Final Datum in Elevation is not completed!";
            return false;
        }
        
        fieldValue=_tex12_1.getText().trim();
        if(fieldValue == null || fieldValue.length() == 0){
            incompleteReason="The Replacement Velocity is not completed!";
            return false;
        }

        
        fieldValue=_tex6_0.getText().trim();
        if(fieldValue == null || fieldValue.length() == 0){
            incompleteReason="The Migration Freq. Range is not completed!";
            return false;
        }
        
        fieldValue=_tex6_1.getText().trim();
        if(fieldValue == null || fieldValue.length() == 0){
            incompleteReason="The Migration Freq. Range is not completed!";
            return false;
        }
        
        fieldValue=_tex4_0.getText().trim();
        if(fieldValue == null || fieldValue.length() == 0){
            incompleteReason="The Velocity Range is not completed!";
            return false;
        }
        
        fieldValue=_tex4_1.getText().trim();
        if(fieldValue == null || fieldValue.length() == 0){
            incompleteReason="The Velocity Range is not completed!";
            return false;
        }
        
        fieldValue=_tex4_2.getText().trim();
        if(fieldValue == null || fieldValue.length() == 0){
            if(_opt==1)incompleteReason="The Velocity Interval is not completed!";
            else incompleteReason="The VTI Eta Interval is not completed!";
            return false;
        }

        try {
			  // A NumberFormatException from a getter or the order check's own exception both end
			  // up here. incompleteReason was set by the last step reached, so From 6000 and To
			  // 2500 yield "Velocity From must be smaller than Velocity To".
			  checkVelocityOptions();
        }catch (Exception e) {
		    return false;
		}
        
        fieldValue=_tex2_0.getText().trim();
        if(fieldValue == null || fieldValue.length() == 0){
            incompleteReason="The Migration Shot Range is not completed!";
            return false;
        }
        try{ 
        	// getEndShotID may read the SEGY header on each of its two calls. An end of 0 (blank)
        	// skips the order check, start 10 with end 5 is rejected, and an unreadable input file
        	// fails with its read message.
        	if( getEndShotID()>0 && getEndShotID()<getStartShotID() ) {
        	    incompleteReason="Invald shot range : end < start.";
        	    return false;
        	}
        }catch (Exception e) {
		    return false;
		}
        
        fieldValue=_tex2_2.getText().trim();
        if(fieldValue == null || fieldValue.length() == 0){
            incompleteReason="The Shot Increment is not completed!";
            return false;
        }
        
        fieldValue=_tex9_0.getText().trim();
        if(fieldValue == null || fieldValue.length() == 0){
            incompleteReason="The Migration Aperture is not completed!";
            return false;
        }
        
        fieldValue=_tex16_1.getText().trim();
        if(fieldValue == null || fieldValue.length() == 0){
            incompleteReason="The Max Migration Offset is not completed!";
            return false;
        }
        
        fieldValue=_tex16_2.getText().trim();
        if(fieldValue == null || fieldValue.length() == 0){
            incompleteReason="The Number of Offset Sections is not completed!";
            return false;
        }
        
        fieldValue=_tex3_0.getText().trim();
        if(fieldValue == null || fieldValue.length() == 0){
            incompleteReason="The Max Input Data Length is not completed!";
            return false;
        }
        
        fieldValue=_tex17_0.getText().trim();
        if(fieldValue == null || fieldValue.length() == 0){
            incompleteReason="The Stretch Limit is not completed!";
            return false;
        }

        fieldValue=_tex8_0.getText().trim();
        if(fieldValue == null || fieldValue.length() == 0){
            incompleteReason="The Receiver Spacing is not completed!";
            return false;
        }
        
        fieldValue=_tex22_0.getText().trim();
        if(fieldValue == null || fieldValue.length() == 0){
            incompleteReason="The Mute Angle is not completed!";
            return false;
        }
        
        fieldValue=_tex15_1.getText().trim();
        if(fieldValue == null || fieldValue.length() == 0){
            incompleteReason="The Max Migration Output is not completed!";
            return false;
        }

        fieldValue=_tex15_2.getText().trim();
        if(fieldValue == null || fieldValue.length() == 0){
            incompleteReason="The DT is not completed!";
            return false;
        }

        fieldValue=_outputField.getText().trim();
        String parent = new File(fieldValue).getParent();
        // The output path needs an existing parent directory; a bare file name has no parent and
        // is rejected.
        if(fieldValue == null || fieldValue.length() == 0 || parent == null || !(new File(parent).isDirectory())){
            incompleteReason="No such file or directory for the output SEGY file:\n"+fieldValue;
            return false;
        }
        
        fieldValue=_tex21_0.getText().trim();
        if(fieldValue == null || fieldValue.length() == 0){
            incompleteReason="The Define Working Directory is not completed!";
            return false;
        }
        
        fieldValue=_tex20_0.getText().trim();
        if(fieldValue == null || fieldValue.length() == 0){
            incompleteReason="The Cores per Node is not completed!";
            return false;
        }
        
        fieldValue=_tex18_0.getText().trim();
        if(fieldValue == null || fieldValue.length() == 0){
            incompleteReason="The Available Memory is not completed!";
            return false;
        }
        
        fieldValue=_tex19_0.getText().trim();
        if(fieldValue == null || fieldValue.length() == 0){
            incompleteReason="The Available Local Disk is not completed!";
            return false;
        }
        
        // The output X fields are in the Advanced Settings dialog, so this message points the user
        // there.
        fieldValue=_tex14_0.getText().trim();
        if(fieldValue == null || fieldValue.length() == 0){
            incompleteReason="The output range in advanced settings is not completed!";
            return false;
        }
        
        fieldValue=_tex14_1.getText().trim();
        if(fieldValue == null || fieldValue.length() == 0){
            incompleteReason="The output range in advanced settings is not completed!";
            return false;
        }
        
        fieldValue=_tex14_2.getText().trim();
        if(fieldValue == null || fieldValue.length() == 0){
            incompleteReason="The output range in advanced settings is not completed!";
            return false;
        }
        return true;
    }
    


    /* 
     *  Return the starting shot id, 1 if it is not a number
     */
    public int getStartShotID() {
    	incompleteReason = "Start Shot must be a positive number.";
	    
        String text = _tex2_0.getText();
    	int eshot=1;
    	// A negative start is returned as is; only text that is not a number falls back to 1.
    	try {
             eshot = Integer.parseInt(text);
    	} catch (NumberFormatException e) {
    	    eshot = 1;
    	}
    	
    	return eshot;
    }    	
    
    /* 
     *  Return the Ending shot id, if no shot range is set return 0
     */
    public int getEndShotID() throws Exception {
    	incompleteReason = "End Shot must be an integer.";
	    
        String text = _tex2_1.getText();
        if( text == null || text.trim().length()==0) return 0;
    
    	int eshot = 0;
    	try {
             eshot = Integer.parseInt(text);
    	} catch (NumberFormatException e) {
    	    throw new Exception( incompleteReason );
    	}
    	
    	if( eshot < 0 ) {
    	    incompleteReason = "End shot must be larger and equal 0";
    	    throw new Exception( incompleteReason );
    	}
    	
    	if( _inputField.getText().trim() == null ) return eshot;
    	
    	// Check with number of shots in SEGY file
    	try {
    		// A positive int at byte 3260 of the input file caps the end: an end of 9999 with 240
    		// stored there returns 240. setPrepSegyParameters reads the same offset into the
    		// shot-end field.
    		RandomAccessFile raf = new RandomAccessFile( _inputField.getText().trim(), "r");
    		raf.seek( 3260L );
    		int nshot = raf.readInt();
    		raf.close();
    		
    		if( nshot > 0 && eshot > nshot ) eshot = nshot;
        } catch (Exception e) {
            // Any read failure, including a missing input file, replaces the message and rethrows,
            // which fails validation.
            incompleteReason="Cannot read the file:" + _inputField.getText().trim();
            throw ( e );
        }
        
        return eshot;
    }

    /**
     * Parses From, To and Interval in that order, each getter setting incompleteReason first, so a
     * parse failure leaves that getter's message. The interval is parsed only as a check. Equal
     * From and To pass.
     */
    public void checkVelocityOptions() throws Exception {
        float startValue = getStartVelocity();
        float endValue = getEndVelocity();
        getVelInterval();

        incompleteReason = "Velocity From must be smaller than Velocity To";
        if( startValue > endValue ) {
            throw new Exception( incompleteReason );
        }
    }

    public float getStartVelocity() {
        incompleteReason = "Start velocity must be a number.";
        String text = _tex4_0.getText();

	  return Float.parseFloat( text );
    }

    public float getEndVelocity() {
        incompleteReason = "End velocity must be a number.";
        String text = _tex4_1.getText();

	  return Float.parseFloat( text );
    }

    public float getVelInterval() {
        incompleteReason = "Velocity interval must be a number.";
        String text = _tex4_2.getText();

	  return Float.parseFloat( text );
    }
    
    /**
     * A modal dialog that places the shared _trueAmplitude and _tex14 fields in its own panels.
     * Edits go straight into those fields, with no cancel.
     */
    private void advSetting() {
		final JDialog dlg = new JDialog(this, "Advanced Settings",true);
		Container c = dlg.getContentPane();
		
		c.setLayout(new GridLayout(3,1 ));
		JPanel pn2=new JPanel(new FlowLayout(FlowLayout.LEFT ));
		pn2.add(_trueAmplitude);
		c.add(pn2);
		pn2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pn2.add(new JLabel("Output Range:    MinX"));
		pn2.add(_tex14_0);
		pn2.add(new JLabel("   MaxX"));
		pn2.add(_tex14_1);
		pn2.add(new JLabel("   DX"));
		pn2.add(_tex14_2);
		c.add(pn2);
		
		JPanel pn3=new JPanel();
		JButton bt=new JButton("Ok");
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
      *  Read from input stream and display progress
      */
    private boolean showProgress( InputStream inp ) {
        // A null stream returns false without touching the buttons.
        if( inp == null ) return false;
    	boolean set = true;
    	boolean done = true;
    	boolean ended = false;
    	String line = null;
        String lastLine = null;
    	String[] st = null;

    	// Queue, Apply and Restart are turned off for the run and turned on again on every path
    	// past the null check, including exceptions.
    	_southBut[0].setEnabled(false);
    	_southBut[1].setEnabled(false);
    	_southBut[2].setEnabled(false);
    	
    	// v starts at -2, the error code, so a run whose log never yields a progress line with
    	// second field 0 counts as failed.
    	int v = -2;
        try {
            BufferedReader br = new BufferedReader( new InputStreamReader( inp ));

            while( set ) {
            	line = br.readLine();
            	if( line == null ) {
            		// End of stream usually means the running program has not written more yet, so
            		// the read is retried after a short pause. An abort, or a program that has ended
            		// with no further output, ends the loop.
            		if( abortFlag == 1 ) break;
            		if( ended ) {
            			lastLine = "VTCUBE stopped before completion.";
            			break;
            		}
            		// ended is set on one empty read and acted on at the next, so output written
            		// just before the process exits still gets one more read after a 50 ms pause.
            		ended = _runProc != null && !_runProc.isAlive();
            		Thread.sleep(50);
            		continue;
            	}

            	line = line.trim();
            	if( line.length() == 0 || line.equals("EOD")) continue;
            	
            	if( line.indexOf("VTCUBE ERROR") >= 0 ) {
            	    lastLine = line;
                    break;
            	}

            	if( !line.startsWith("Progress")) continue;
            	
            	// Progress lines have at least four colon-separated fields. Only those whose
            	// second field is 0 are used, and the third is the value: "Progress:0:45:x" sets
            	// 45, "Progress:0:-1:x" ends normally, and "Progress:0:-2:x" ends as an error.
            	st = line.split(":");
            	if( st.length < 4 ) continue;

	            int v0 = Integer.parseInt( st[1] );
	            if( v0 != 0 ) continue;
	            
	            v = Integer.parseInt( st[2]);
	            
	            if( v == -1 ) {
	            	set = false;

	            	_statusBar.setText("");
	            	_statusBar.setProgressValue(0);
	            } else if( v == -2 ) {
	            	_statusBar.setText("Error");
                    break;
	            } else {
            	    // An abort is noticed here, or at the end of the stream above.
            	    if( abortFlag == 0 ) 
            	    	_statusBar.setText("Migration in Progress...");
                    else if( abortFlag == 1 ) {
                    	_statusBar.setText("Abort");
                    	set = false;
                    }
            	    
            	    _statusBar.setProgressValue( v );
	            }
	        }
	    	 
        	br.close();
        } catch(Exception e) {
            Debug.printStackTrace(e);
        }
    
	    // After an abort, a -2 value, an error line or an early exit, a message box is shown and
	    // false returned. Otherwise listeners get a "VTCUBE_sgy" change with true.
	    if(v == -2 || lastLine != null || abortFlag == 1 ) {
            JOptionPane.showMessageDialog( _statusBar, abortFlag==1 ? "Aborted by User" : lastLine);
            _statusBar.setProgressValue(0);
            done = false;
	    } else if( propertySupport != null) {
	    	propertySupport.firePropertyChange("VTCUBE_sgy",null,new Boolean(true));
	    }
	    
    	_southBut[0].setEnabled(true);
    	_southBut[1].setEnabled(true);
    	_southBut[2].setEnabled(true);
	    
	    return done;
    }

    /**
      * Remove all <toolName>_mpi processes on nodes
      */
    private void kill(String toolName) {
        // Sets _procState to end the pipeToLog copy loop. On systems other than Windows it also
        // runs the cluster kill script for <toolName>_mpi against the machine file and re-enables
        // the run buttons.
        _procState = 1;
    	
    	if ( FileNameManager.osName != "window") {
    		String tomohome = Preferences.getPrefHome();
    		String cmd = tomohome + "/cluster/kill_" + toolName + "_mpi " +
    		       FileNameManager.MachineFile;
    		
    		try {
    			// exec starts the kill script without waiting for it to finish.
    			Runtime.getRuntime().exec(cmd);
    			_southBut[0].setEnabled(true);
    			_southBut[1].setEnabled(true);
    			_southBut[2].setEnabled(true);

    			_statusBar.setText("");
    	    } catch( Exception e ) {
                Debug.printStackTrace(e);
    		}
        }
    }
    
    /**
     * Reads only the model file's first line as whitespace-separated tokens. With seven tokens the
     * fourth is read as dz; otherwise dz copies dx. The output X range becomes x0 to x0+dx*(nx-1)
     * with step dx: nx 201, dx 12.5 and x0 1000 give 1000.0, 3500.0 and 12.5. Too few tokens, a
     * bad number or an empty file logs and returns false with the fields unchanged.
     */
    private boolean setModelParameters(String rmsFileName) {
		if(rmsFileName == null || rmsFileName.trim().length()==0) return false;
		
		try {
	    	BufferedReader reader = new BufferedReader(new FileReader(rmsFileName));
			String line = reader.readLine();
			StringTokenizer tokenizer = new StringTokenizer(line);
			reader.close();
			int m = tokenizer.countTokens();
			
			int nx = Integer.parseInt( tokenizer.nextToken() );
			Integer.parseInt( tokenizer.nextToken() );
			
			float dx = Float.parseFloat( tokenizer.nextToken() );
			float dz = dx;
		    if(m==7)  dz = Float.parseFloat( tokenizer.nextToken() );
			
			float x0 = Float.parseFloat( tokenizer.nextToken() );
			Float.parseFloat( tokenizer.nextToken() );
			Integer.parseInt( tokenizer.nextToken() );
			
			float x1 = x0 + dx * ( nx -1);

            _tex14_0.setText( Float.toString(x0));
            _tex14_1.setText( Float.toString(x1));
            _tex14_2.setText( Float.toString(dx));

		    return true;
		} catch( Exception e ) {
		    Debug.printStackTrace(e);
		    return false;
		}
    }
    
    /**
     * Reads the first 3700 bytes of the SEGY file and fills many form fields from fixed byte
     * offsets; null means the path in the input field. Ints read with getInt are divided by 10. A
     * failure logs and returns false, and fields set before it keep their new values.
     */
    private boolean setPrepSegyParameters( String segyFileName ) {
    	if( segyFileName == null ) segyFileName = _inputField.getText();
    	
		if( segyFileName == null || segyFileName.trim().length()==0)
		    return false;
		
		try {
    		RandomAccessFile raf = new RandomAccessFile( segyFileName, "r");
    		
    		byte[] buffer = new byte[ 3700 ];
    		raf.read( buffer, 0, 3700 );
    		
    		int iunit = ByteUtil.getUnsignedShort( buffer, 3254 );
            // When the unsigned short at 3254 is 2, the velocity range, interval and aperture get
            // a second set of defaults; any other value leaves them as they are.
            if(iunit==2){
                _tex4_0.setText(String.valueOf(8200.0));
                _tex4_1.setText(String.valueOf(19680.0));
                _tex4_2.setText(String.valueOf(164.0));
                _tex9_0.setText(String.valueOf(13120.0));
            }

    		int ns = ByteUtil.getInt( buffer, 3260 );
    		float traceSpacing = ByteUtil.getInt(buffer, 3272 )/10.0f;
    		float minOffset = Math.abs(ByteUtil.getInt( buffer, 3276 )/10.0f);
    		float maxOffset = Math.abs(ByteUtil.getInt( buffer, 3280 )/10.0f);
            
            // Only the larger of the two absolute offsets is kept as the max, and the min becomes
            // 0: stored values of -15000 and 30000 give 1500.0 and 3000.0, so the max is 3000.0.
            maxOffset = Math.max( minOffset, maxOffset );
            minOffset = 0;
            
    		//set MF
    		float ff1=ByteUtil.getInt( buffer, 3284 )/10.f;
    		float ff2=ByteUtil.getInt( buffer, 3288 )/10.f;
    		float ff3=ByteUtil.getInt( buffer, 3292 )/10.f;
    		float ff4=ByteUtil.getInt( buffer, 3296 )/10.f;
            // A pair is replaced with 8 or 48 when either value is 0 or less or above 500. Only
            // ff1 and ff4 reach the form, cut to int: 6.5 and 65.9 give 6 and 65.
            if( ff1 <= 0 || ff2 <= 0 ||(ff1>500 || ff2>500) ) {
            	ff1 = 8;
            	ff2 = 8;
            }
            
    		if( ff3 <= 0 || ff4 <= 0 ||(ff3>500 || ff4>500)) {
            	ff3 = 48;
            	ff4 = 48;
            }

            _tex6_0.setText(""+(int) ff1 );
            _tex6_1.setText(""+(int) ff4 );
            
            //set output time
            int nz=ByteUtil.getUnsignedShort( buffer, 3220);
            float dz=ByteUtil.getUnsignedShort( buffer, 3216)/1000.0f;
    		// The max time is dz*(nz-1), with dz being the short at 3216 divided by 1000: 4000 and
    		// 1001 give 4.0*1000 = 4000.0. It is used for both the max input length and the max
    		// output time, and dz becomes DT.
    		float intmax=dz*(nz-1);
    		float outtmax=intmax;
    		
    		// A 0 at 3260 leaves the shot end blank, meaning no limit.
    		if( ns == 0 ) _tex2_1.setText("");
    		else _tex2_1.setText(""+ns);
    		
    		float dm = ByteUtil.getInt( buffer, 3360 )/10.0f;
    		// The datum is filled only when the field is empty, so a loaded or typed datum is
    		// kept. The replacement velocity is overwritten every time, and 0 leaves it blank.
    		if( _tex12_0.getText().trim().equals("")) _tex12_0.setText(""+dm);
            
            //set replacement velocity
    		int rv = ByteUtil.getUnsignedShort(buffer, 3692);
    		if( rv == 0 ) _tex12_1.setText("");
    		else _tex12_1.setText(""+rv);
            
    		// The section count is max/doff + 1 rounded, with doff 200, or 656 when the value at
    		// 3254 is 2: a max of 3000 gives (int)(15 + 1.5) = 16.
    		float doff=200;
    		if(iunit==2)doff=656;
			_tex16_1.setText(""+maxOffset);
			_tex16_2.setText(""+(int)(maxOffset/doff+1.5));
            
    		_tex8_0.setText(""+traceSpacing);
    		_tex3_0.setText(""+intmax);
			_tex15_1.setText(""+outtmax);
    		_tex15_2.setText(""+dz);
			
            raf.close();

	    return true;
	} catch( Exception e ) {
	    Debug.printStackTrace(e);
	    return false;
	}
    }

    /**
     * With a project open, fills the input, output and velocity file names from FileNameManager
     * lookups, keeping a field when its lookup returns null. It runs after load, so these names
     * replace the loaded ones.
     */
    private void setFileName1(){
		if(FileNameManager.projectName == null) return;
        
		String inSegyName = null;
        inSegyName = FileNameManager.getLastProcessBaseFileName("_prep.", ".sgy");
        if (inSegyName != null) _inputField.setText(inSegyName);

        String outSegyName = FileNameManager.getNewProcessBaseFileName("_vtcube.", ".sgy");
        if (outSegyName != null) _outputField.setText(outSegyName);

        String tomoModelName = getRmsFileName();
        if(tomoModelName != null ) _velocityModel.setText(tomoModelName);
    }

    /**
     * Called only when load fails. It puts the newest .lay name into _tex11_0 when a project is
     * open and takes the working directory from psdmParms.
     */
    private void setFileName2(){
        if (FileNameManager.projectName != null) {
            String layerFileName = FileNameManager.getLastFileName(".lay");
            _tex11_0.setText(layerFileName);
        }

        psdmParms parms = new psdmParms("vtcube_kirchhoff");
        _tex21_0.setText(parms.workingDirectory);
    }

	/**
	 * Picks whichever of the three suffixed rmsvel models was modified last, and falls back to the
	 * plain _rmsvel model only when all three lookups return null. A null candidate counts as time
	 * 0, and ties keep the earlier candidate in XT, VX, VT order.
	 */
	private String getRmsFileName() {
		// Get the newest model file
		String nameXT = FileNameManager.getLastProcessBaseFileName("_rmsvel_XT.", ".mdl");
		String nameVX = FileNameManager.getLastProcessBaseFileName("_rmsvel_VX.", ".mdl");
		String nameVT = FileNameManager.getLastProcessBaseFileName("_rmsvel_VT.", ".mdl");
		
		if( nameXT == null && nameVX == null && nameVT == null) 		
		    return FileNameManager.getLastProcessBaseFileName("_rmsvel.", ".mdl");
		
		long xt = 0;
		long vx = 0;
		long vt = 0;
		
		if( nameXT != null ) {
			File file = new File( nameXT );
			xt = file.lastModified();
		}
		
		if( nameVX != null ) {
			File file = new File( nameVX );
			vx = file.lastModified();
		}
		
		if( nameVT != null ) {
			File file = new File( nameVT );
			vt = file.lastModified();
		}
		
		String name = nameXT;
		long time = xt;
		
		if( vx > time ) {
			name = nameVX;
			time = vx;
		}
		
		if( vt > time ) {
			name = nameVT;
			time = vt;
		}
		
		return name;
	}
	
	/**
	 * Opens DisplayGeometry2D on the input SEGY file, or shows an error when that field is blank.
	 */
	private void geometryMap(){
		String inSegyFileName = _inputField.getText();
		if( inSegyFileName == null || inSegyFileName.trim().length()==0) {
			String msg = "Error: SEGY file is not valid.";
		    JOptionPane.showMessageDialog( this, msg, "Error", JOptionPane.ERROR_MESSAGE);
		} else {
			new DisplayGeometry2D(this, inSegyFileName, null);
		}
	}
	
	/**
	 * Writes an XML history named from the output path with its last extension replaced by .hst,
	 * after deleting any older one: "/d/run1.sgy" gives "/d/run1.hst", while a name with no dot,
	 * or a dot only at index 0, gets .hst appended. The root holds project, module, parent, input
	 * with model and parameters, and output elements, and the parent is the input file's .hst
	 * name. Failures are only logged.
	 */
	private void saveHisFile(String output) {
		 try {
             int p = output.lastIndexOf('.');
             String xmlFile = null;
             if(p>0) xmlFile = output.substring(0,p) + ".hst";
             else    xmlFile = output + ".hst";
             File f = new File(xmlFile);
             if(f.exists()) f.delete();
             
             String input = _inputField.getText();
             
             Document xdoc = XmlUtility.createXMLDocument();
             Element rootEle = xdoc.createElement("ThrustLineHistory");
             xdoc.appendChild(rootEle);
             
             String value = FileNameManager.projectName;
             if(value == null) value = "null";

             Element fieldEle = xdoc.createElement("project");
             XmlUtility.appendTextNode(fieldEle, "Name", value, xdoc);
             rootEle.appendChild(fieldEle);         
             
             fieldEle = xdoc.createElement("module");
             XmlUtility.appendTextNode(fieldEle, "Name", "VTCUBE", xdoc);
             rootEle.appendChild(fieldEle);         
             
             fieldEle = xdoc.createElement("parent");
             XmlUtility.appendTextNode(fieldEle, "Name", FileNameManager.getFileName(input, ".hst"), xdoc);
             rootEle.appendChild(fieldEle);         
             
             fieldEle = xdoc.createElement("input");
             XmlUtility.appendTextNode(fieldEle, "Name", input, xdoc);
             rootEle.appendChild(fieldEle);
             
             Element subfieldEle = xdoc.createElement("Model");
             XmlUtility.appendTextNode(subfieldEle, "Name", _velocityModel.getText(), xdoc);
             fieldEle.appendChild(subfieldEle);         
             
             
             subfieldEle = xdoc.createElement("Parameters");
             
             if(_tex2_1.getText()==null||_tex2_1.getText().equals("")){
                 value = _tex2_0.getText()+" "+0+" "+_tex2_2.getText();
             }else{
                 value = _tex2_0.getText()+" "+_tex2_1.getText()+" "+_tex2_2.getText();
             }
             XmlUtility.appendTextNode(subfieldEle, "Shot_Range_Min_Max_Inc", value, xdoc);

             XmlUtility.appendTextNode(subfieldEle, "Max_Input_Data_Length_ms", _tex3_0.getText(), xdoc);

             XmlUtility.appendTextNode(subfieldEle, "Velocity_Range_Min_Max_Inc", 
            		 _tex4_0.getText()+"  "+_tex4_1.getText()+" "+_tex4_2.getText(), xdoc);
             
             XmlUtility.appendTextNode(subfieldEle, "VTI_Eta_Range_Min_Max_Inc", 
            		 _tex5_0.getText()+"  "+_tex5_1.getText()+"  "+_tex5_2.getText(), xdoc);
             
             XmlUtility.appendTextNode(subfieldEle, "MVF_Cube_Min_Max_Inc",
            		 _tex55_0.getText()+"  "+_tex55_1.getText()+"  "+_tex55_2.getText(), xdoc);
             
             XmlUtility.appendTextNode(subfieldEle, "Frequency_Low", _tex6_0.getText(), xdoc);
             XmlUtility.appendTextNode(subfieldEle, "Frequency_High", _tex6_1.getText(), xdoc);
             XmlUtility.appendTextNode(subfieldEle, "Receiver_Spacing", _tex8_0.getText(), xdoc);
             XmlUtility.appendTextNode(subfieldEle, "Migration_Aperture", _tex9_0.getText(), xdoc);
             
             value = _trueAmplitude.isSelected() ? "1" : "0";
             XmlUtility.appendTextNode(subfieldEle, "True_Amplitude_1_On_0_Off", value, xdoc);
             
             if(_tex12_1.getText()==null || _tex12_1.getText().trim().equals("")){
                 value = _tex12_0.getText()+" "+0;
             }else{
                 value = _tex12_0.getText()+" "+_tex12_1.getText();
             }
             XmlUtility.appendTextNode(subfieldEle, "Datum_and_Replacement_Velocity", value, xdoc);
             
             XmlUtility.appendTextNode(subfieldEle, "Output_X_Range_Min_Max_Inc", 
            		 _tex14_0.getText()+"  "+_tex14_1.getText()+"  "+_tex14_2.getText(), xdoc);
             
             XmlUtility.appendTextNode(subfieldEle, "Output_Time_Min_Max_Inc", 
            		 _tex15_0.getText()+"  "+_tex15_1.getText()+"  "+_tex15_2.getText(), xdoc);
             
             // Uses the same count-to-increment rule as savePar, so the history matches the
             // parameter file.
             if(Integer.parseInt(_tex16_2.getText().trim())==1){
                 value = _tex16_0.getText()+"  "+_tex16_1.getText()+"  "+_tex16_1.getText();
             }else{
                 value= _tex16_0.getText()+"  "+_tex16_1.getText()+"  "+Float.parseFloat(_tex16_1.getText().trim())/(Float.parseFloat(_tex16_2.getText().trim())-1);
             }
             XmlUtility.appendTextNode(subfieldEle, "Stretch_Limit", _tex17_0.getText(), xdoc);
             XmlUtility.appendTextNode(subfieldEle, "Offset_Range_Min_Max_Inc", value, xdoc);
             XmlUtility.appendTextNode(subfieldEle, "Mute_Angle_Degrees", _tex22_0.getText(), xdoc);
             
             fieldEle.appendChild(subfieldEle);         
             
             fieldEle = xdoc.createElement("output");
             XmlUtility.appendTextNode(fieldEle, "Name", output, xdoc);
             rootEle.appendChild(fieldEle);         
             
             XmlUtility.saveXMLDocument(xdoc, xmlFile);
         } catch (Exception e) {
             Debug.printStackTrace(e);
         }
		
	}
	
	/**
	 * The manual path is the part of Preferences.dirName before its last separator, plus doc/ and
	 * the PDF name. Windows launches it through cmd start with a fixed reader executable; other
	 * systems use the configured reader command. Only exec failures bring up the warning.
	 */
	private void createManual(){
		String path = "ThrustLine_";
		String name = "doc/"+path+"VTCUBE.pdf";
		
		String osname = System.getProperty("os.name").toLowerCase();
		int fp = Preferences.dirName.lastIndexOf(File.separator);
		String file = Preferences.dirName.substring(0,fp)+System.getProperty("file.separator")+name;

		if(osname.indexOf("windows")>=0){
		    String[] comm = {"cmd.exe", "/c", "start", "acrord32", file};
		    try {
		    	Runtime rt = Runtime.getRuntime();
		    	rt.exec(comm); 					
		    } catch (Exception ex) {
		    	JOptionPane.showMessageDialog(this,file+" can not be opened.","Warning",JOptionPane.WARNING_MESSAGE);
			}
		} else {
		 	TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
	    	String[] command = config.getPDFReaderCommand(file);
	    		
	    	try {
	    		Runtime rt = Runtime.getRuntime();
	    			
	    		rt.exec(command); 					
	    	} catch(Exception ex) {
	    		JOptionPane.showMessageDialog(this,file+" can not be opened.","Warning",JOptionPane.WARNING_MESSAGE);
	    	}
		}
	}
	/**
	 * The current MVF run, if any. Abort and the log menu items use it, and mvfCubeNull clears it.
	 */
	private MVFCubeApp mvfCubeApp=null;
		
	public void mvfCubeNull(){
		mvfCubeApp=null;
	}
	/**
	 * Apply for option 5. It saves the parameters beside the output, and into the project only
	 * when a project is open, then starts MVFCubeApp on a new thread. The saves run on the event
	 * thread here, and showProgress is not used.
	 */
	private void mvfCube(){
		if(! checkOffsetSections()) return ;
        String outputName=_outputField.getText();
		String filename=FileNameManager.getFileName(outputName, "_vtcube.par");               
		if(! savePar(filename)) return;
		
		String projectName = FileNameManager.projectName;
		if(projectName !=null){
			filename = FileNameManager.getFileName(projectName,"_vtcube2d.par");
			if(! savePar(filename)) return;
		}
		
		mvfCubeApp=new MVFCubeApp(this);
		new Thread(){
			public void run(){
				mvfCubeApp.start();
			}
		}.start();

	}
	
	private void tailMVFCubeLog(boolean b){
		// Does nothing when no MVF run has been started or the reference was cleared.
		if(mvfCubeApp!=null)LogViewer.viewLog(mvfCubeApp.logFileName, b);
	}
	

}
