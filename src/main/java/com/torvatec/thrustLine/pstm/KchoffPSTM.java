/*
 * Collects parameters for a 2-D Kirchhoff time migration, prestack or post-stack, writes them to a
 * fixed-layout parameter file, and then either runs an MPI job or hands one to a job scheduler.
 * The constructor builds the widgets and then fills them from a saved parameter file, or else from
 * project file names, the input SEGY header and the RMS model's first line. actionPerformed routes
 * each button, menu item and option toggle. Apply and Restart save the file and start
 * _migrationRunnable on a new thread, which launches the job and blocks in showProgress while
 * following its log. Queue validates the form and starts queueRunnable. The text fields are the
 * single store of values that load fills and that savePar, saveHisFile and isComplete read, while
 * _opt and postpType decide which rows exist.
 */
package com.torvatec.thrustLine.pstm;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.format.XmlUtility;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.SetWorkingDirectoryDialog;
import com.torvatec.gui.util.SpringUtilities;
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
import javax.swing.ImageIcon;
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
import javax.swing.JToggleButton;
import javax.swing.SpringLayout;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A dialog that is its own ActionListener for most buttons, menu items and option toggles, so each
 * of those needs an action command string that actionPerformed knows.
 */
public class KchoffPSTM extends JDialog implements ActionListener {

    /**
     * Queue, Apply and Restart reset this to 0 and Abort sets it to 1. showProgress reads it to
     * stop following the log and to choose the "Aborted by User" message.
     */
    private int abortFlag = 0;

    // Fields
    StatusBar _statusBar;

    FilePanel _inputField;

    FilePanel _modelField;

    FilePanel _vtiField;

    FilePanel _outputField;

    FilePanel _workDir;

    /**
     * _tex2_0, _tex2_1 and _tex2_2 hold first shot, last shot and shot increment, written as one
     * "Min Max Inc" line. A blank last shot is written as 0 and skips the end-before-start check
     * in isComplete.
     */
    JTextField _tex2_0 = null;

    JTextField _tex2_1 = null;

    JTextField _tex2_2 = null;

    /**
     * Max input data length in ms. setPrepSegyParameters fills it with dz * (nz - 1) from the
     * header.
     */
    JTextField _tex3_0 = null;

    /**
     * Low and high migration frequency, saved together as the bandpass line. isComplete requires 0
     * <= low < high.
     */
    JTextField _tex6_0 = null;

    JTextField _tex6_1 = null;

    JTextField _tex7_0 = null;

    /**
     * Migration aperture. A feet-unit input SEGY resets it to 13120.0.
     */
    JTextField _tex8_0 = null;

    JTextField _tex10_0 = null;

    /**
     * Final datum and replacement velocity. The datum must be non-blank for savePar to write a
     * file, while a blank velocity is written as 0.
     */
    JTextField _tex11_0 = null;

    JTextField _tex11_1 = null;

    /**
     * Output X minimum, maximum and increment. They are edited only in Advanced Settings and are
     * filled from the RMS model by setModelParameters.
     */
    JTextField _tex14_0 = null;

    JTextField _tex14_1 = null;

    JTextField _tex14_2 = null;

    /**
     * Output time minimum, maximum and increment. The form shows the maximum and the increment as
     * "Max Migration Output Time" and "DT(ms)", and getDzvel reads the increment.
     */
    JTextField _tex15_0 = null;

    JTextField _tex15_1 = null;

    JTextField _tex15_2 = null;

    /**
     * Offset minimum and maximum, while _tex16_2 holds the number of offset sections rather than
     * an increment. load and savePar convert between the two, so 13 sections with a 2400 maximum
     * are saved as increment 200.0.
     */
    JTextField _tex16_0 = null;

    JTextField _tex16_1 = null;

    JTextField _tex16_2 = null;

    /**
     * Stretch limit in percent, which must parse as a number greater than 0.
     */
    JTextField _tex17_0 = null;

    /**
     * Both memory and disk fields are only checked for being non-blank and are written as typed.
     */
    JTextField _tex18_0 = null;// Memory

    JTextField _tex19_0 = null; // Disk

    JTextField _cpus = null; // Cores per node

    /**
     * Mute angle in degrees, which must parse as a number.
     */
    JTextField _tex22_0 = null;

    /**
     * True amplitude, written as 1 when checked and 0 otherwise. It is shown only in Advanced
     * Settings.
     */
    JCheckBox _r1 = null;

    /**
     * CRP gathers. get_r2 writes 2 when this is checked in prestack mode and 1 otherwise.
     */
    JCheckBox _r2 = null;

    /**
     * The four CMP fields are used only post-stack. The first field of each pair is a one-based
     * byte position, and the second is a byte length that defaults to 4. copyCMPSegy subtracts 1
     * from the position.
     */
    private JTextField _cmpXOffsetField = null;

    private JTextField _cmpXOffsetField2 = null;

    private JTextField _cmpYOffsetField = null;

    private JTextField _cmpYOffsetField2 = null;

    /**
     * The parameter panel plus south buttons. Actions that change it remove this component and add
     * a freshly built one.
     */
    JComponent _center = null;

    /**
     * Holds the option toggles in _opt order, so "opf" can select the toggle at index _opt - 1
     * after a load.
     */
    JComponent _west = null;

    /**
     * The first value of the parameter file. Queue and Apply set it to 0 and Restart sets it to 1.
     */
    int _restart = 0;

    private int _opt = 1; // 1=straight ray, 2=bend ray, 3=turning ray, 4=VTI

    /**
     * Queue, Apply and Restart at indexes 0 to 2. showProgress disables them while a run is
     * followed, and kill enables them again. Abort and Close are not stored, so they stay usable.
     */
    private JButton[] _southBut = null;

    /**
     * Each getter stores its message here before it parses. A parse exception caught by isComplete
     * therefore leaves a message that names the field that failed.
     */
    private String incompleteReason = "Form is incomplete";

    /**
     * Parent for the machine, scheduler and working-directory dialogs and for the errors from
     * _migrationRunnable.
     */
    private Frame _ownerFrame = null;

    /**
     * Shown when the user switches to wave-equation migration. Its location also places this
     * dialog on opening.
     */
    private Frame _secondaryFrame = null;

    /**
     * May be null. When it is set, a finished run fires "PSTM_sgy" on it.
     */
    private PropertyChangeSupport _changeSupport = null;

    /**
     * 0 means prestack and any other value means post-stack, although several branches test for 1
     * exactly.
     */
    private int postpType = 0;

    /**
     * The base of the parameter and log file names, giving "_pstm2d.par" and "_pstm2d.log".
     */
    private String _type = "pstm2d";

    /**
     * postpType 0 builds the prestack form and any other value the post-stack one. The fields must
     * exist (createWidgets) before load writes into them. load must also run before createCenter and
     * createWest, because the loaded option decides the VTI row and which option button is
     * selected.
     */
    public KchoffPSTM(Frame pk, Frame pk2, PropertyChangeSupport plReference,
            int postpType) {
        super(pk);
        if (postpType == 0)
            this.setTitle("Prestack Kirchhoff Time Migration");
        else
            this.setTitle("Poststack Kirchhoff Time Migration");
        this.postpType = postpType;
        _ownerFrame = pk;
        _secondaryFrame = pk2;
        _changeSupport = plReference;
        // BorderLayout places the prestack switch at the north, the parameters at the centre, the
        // option toggles at the west and the status bar at the south.
        Container c = getContentPane();
        c.setLayout(new BorderLayout());

        // The status bar must exist before load, because a successful load writes the file path
        // into it.
        _statusBar = new StatusBar();
        createWidgets();

        // load returns false for a null, absent or unreadable file, and that result selects the
        // default-filling branch below.
        String parmFile = FileNameManager.getFileName("_" + _type + ".par");
        boolean parOK = load(parmFile);

        setJMenuBar(createMenuBar());
        if (postpType == 0)
            c.add(createSWCH(), BorderLayout.NORTH);
        c.add(createCenter(), BorderLayout.CENTER);
        c.add(_west = createWest(), BorderLayout.WEST);
        c.add(_statusBar, BorderLayout.SOUTH);
        // This runs even after a successful load. With a project open it replaces the loaded input
        // and output names with project-derived ones.
        setFileName1();
        // With no saved file, the defaults come from the project, from the input SEGY header (a
        // null argument makes setPrepSegyParameters read the input field) and from the newest RMS
        // model.
        if (!parOK) {
            setFileName2();
            setPrepSegyParameters(null);
            if (FileNameManager.projectName != null) {
                String model = getRmsFileName();
                if (model == null || model.equals(""))
                    ;
                else
                    setModelParameters(model);
            }
        }

        // Closing the window goes through this class's dispose, which hides the dialog first.
        WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        };
        addWindowListener(l);
        pack();
        // The dialog opens at the secondary frame's location, so pk2 must not be null.
        setLocation(pk2.getLocation());
        setVisible(true);
    }

    /**
     * Adds the straight, bending, turning and VTI toggles in that order with commands sr, br, tr
     * and vti, and pre-selects the one that matches _opt. Post-stack, the VTI toggle joins the
     * group but not the panel, so the grid has three rows. makeGrid's row count must equal the
     * number of components added.
     */
    private JPanel createWest() {
        JPanel option = new JPanel();
        option.setBorder(new TitledBorder(new EtchedBorder(), "Options"));
        option.setLayout(new SpringLayout());
        ButtonGroup g = new ButtonGroup();
        JToggleButton rmit;
        ImageIcon iconImage = Preferences
                .getResourceImageIcon("images/straight.gif");
        rmit = new JToggleButton(iconImage);
        rmit.setActionCommand("sr");
        rmit.addActionListener(this);
        if (_opt == 1)
            rmit.setSelected(true);
        option.add(rmit);
        g.add(rmit);

        iconImage = Preferences.getResourceImageIcon("images/bending.gif");
        rmit = new JToggleButton(iconImage);
        rmit.setActionCommand("br");
        rmit.addActionListener(this);
        if (_opt == 2)
            rmit.setSelected(true);
        option.add(rmit);
        g.add(rmit);

        iconImage = Preferences.getResourceImageIcon("images/turning.gif");
        rmit = new JToggleButton(iconImage);
        rmit.setActionCommand("tr");
        rmit.addActionListener(this);
        if (_opt == 3)
            rmit.setSelected(true);
        option.add(rmit);
        g.add(rmit);

        iconImage = Preferences.getResourceImageIcon("images/vti.gif");
        rmit = new JToggleButton(iconImage);
        rmit.setActionCommand("vti");
        rmit.addActionListener(this);
        if (_opt == 4)
            rmit.setSelected(true);
        if (postpType == 0)
            option.add(rmit);
        g.add(rmit);
        if (postpType == 0)
            SpringUtilities.makeGrid(option, 4, 1, // rows, cols
                    20, 0, // initX, initY
                    20, 10);
        else
            SpringUtilities.makeGrid(option, 3, 1, // rows, cols
                    20, 0, // initX, initY
                    20, 10);
        return option;
    }

    /**
     * Present only in prestack mode. Choosing wave-equation closes this dialog and shows the
     * secondary frame. The Kirchhoff button starts selected and has no listener of its own.
     */
    private JPanel createSWCH() {
        JPanel pn = new JPanel();
        pn.setLayout(new FlowLayout(FlowLayout.LEFT));
        JRadioButton rb = new JRadioButton("Wave-Equation Migration");
        pn.add(rb);
        rb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                dispose();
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
     * Creates every field with its default text. This must run before load, which writes into
     * these fields, and before createCenter, which lays them out. The same widgets are reused each
     * time the centre panel is rebuilt.
     */
    private void createWidgets() {
        _inputField = new FilePanel("Input SEGY File:", "Input SEGY File:",
                0, true, "*.sgy");

        // Browsing for a new input SEGY refills the shot, offset, time and frequency fields from
        // its header.
        _inputField.addBrowseButtonListener(
                new FilePanel.BrowseButtonListener() {
                    public void BrowseButton(String fileName, int buttonID) {
                        setPrepSegyParameters(fileName);
                    }
                }, 1);

        _modelField = new FilePanel("Input RMS Velocity Field File:",
                "Input RMS Velocity Field File:", 0, true, "*.mdl");
        _modelField.setColumns(30);
        // Browsing for a new RMS model refills the output X range from the model's first line.
        _modelField.addBrowseButtonListener(
                new FilePanel.BrowseButtonListener() {
                    public void BrowseButton(String fileName, int buttonID) {
                        setModelParameters(fileName);
                    }
                }, 4);

        _outputField = new FilePanel(" Output SEGY File:",
                " Output SEGY File:", 1, true, "*.sgy");
        _outputField.setColumns(30);

        _tex2_0 = new JTextField("1", 5);
        _tex2_1 = new JTextField("9999", 5);
        _tex2_2 = new JTextField("1", 5);

        _tex3_0 = new JTextField("8000", 5);

        _vtiField = new FilePanel("Input VTI Velocity File:",
                "Input VTI Velocity File:", 0, true, "*.mdl");
        _vtiField.setColumns(30);

        _tex6_0 = new JTextField("6", 5);
        _tex6_1 = new JTextField("65", 5);

        _tex7_0 = new JTextField("20.0", 5);

        _tex8_0 = new JTextField("4000", 5);

        _tex10_0 = new JTextField("", 20);

        _tex11_0 = new JTextField("", 5);
        _tex11_1 = new JTextField("2000", 5);

        _tex14_0 = new JTextField("0.0", 5);
        _tex14_1 = new JTextField("2000.0", 5);
        _tex14_2 = new JTextField("20.0", 5);
        _tex15_0 = new JTextField("0.0", 5);
        _tex15_1 = new JTextField("2000.0", 5);
        _tex15_2 = new JTextField("4.0", 5);
        _tex16_0 = new JTextField("0.0", 5);
        _tex16_1 = new JTextField("2400.0", 5);
        _tex16_2 = new JTextField("200.0", 5);

        _tex17_0 = new JTextField("100.0", 5);

        _tex22_0 = new JTextField("75.0", 5);

        _tex18_0 = new JTextField("500", 5);
        _tex19_0 = new JTextField("3000", 5);
        _workDir = new FilePanel(
                " Define Working Directory on Local Disks of Computing Nodes",
                "Define Working Directory on Local Disks of Computing Nodes",
                1, true, true);
        // This is only an initial value. load or setFileName2 replaces it later.
        String dir = SetWorkingDirectoryDialog.getClusterLocalDir();
        _workDir.setFileName(dir);
        _workDir.setColumns(30);
        _cpus = new JTextField("2", 5);
        _r1 = new JCheckBox("True Amplitude", false);

        _r2 = new JCheckBox("CRP Gathers", false);

        _cmpXOffsetField = new JTextField(5);
        _cmpXOffsetField2 = new JTextField("4", 4); // 4 bytes
        _cmpYOffsetField = new JTextField(5);
        _cmpYOffsetField2 = new JTextField("4", 4); // 4 bytes
    }

    /**
     * Every close path goes through here: the window close, Close, Exit and the switch to
     * wave-equation.
     */
    public void dispose() {
        this.setVisible(false);
        super.dispose();
    }

    /**
     * Most items carry a command that actionPerformed handles. Build Standalone Script, Geometry
     * Map and the two log items have listeners of their own.
     */
    private JMenuBar createMenuBar() {
        JMenuBar menuBar;
        JMenu fileMenu;
        // Create the menu bar.
        menuBar = new JMenuBar();
        // Build the first menu.
        fileMenu = new JMenu("File");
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
        mit = new JMenuItem("Perform Residual Velocity Scan to the File...");
        mit.setActionCommand("prvsf");
        mit.addActionListener(this);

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
        mit = new JMenuItem("Build Standalone Script");
        ut.add(mit);

        // BuildScriptDialog2 receives the project name, the dialog title and the four command
        // pieces from getMPICommands.
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                String project = FileNameManager.projectName;
                new BuildScriptDialog2(KchoffPSTM.this, project, getTitle(),
                        getMPICommands());
            }
        };
        mit.addActionListener(l);

        ut.addSeparator();
        mit = new JMenuItem("Remove Local Working Directory");
        mit.setActionCommand("dldf");
        mit.addActionListener(this);
        ut.add(mit);

        ut.addSeparator();
        mit = new JMenuItem("Geometry Map");
        ut.add(mit);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                geometryMap();
            }
        };
        mit.addActionListener(l);

        // The tail view only needs a non-empty log name, while the "More" view below also requires
        // that the log file exists.
        mit = new JMenuItem("Tail Log File");
        l = new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                String logFile = FileNameManager
                        .getFileName("_" + _type + ".log");
                if (logFile == null || logFile.length() == 0) {
                    JOptionPane.showMessageDialog(KchoffPSTM.this,
                            "No Log to Show", "Warning",
                            JOptionPane.WARNING_MESSAGE);
                    return;
                }
                LogViewer.viewLog(logFile, true);
            }
        };
        mit.addActionListener(l);
        ut.add(mit);

        mit = new JMenuItem("More Log File");
        l = new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                String logFile = FileNameManager
                        .getFileName("_" + _type + ".log");
                if (logFile == null || !(new File(logFile).exists())) {
                    JOptionPane.showMessageDialog(KchoffPSTM.this,
                            "No Log to Show", "Warning",
                            JOptionPane.WARNING_MESSAGE);
                    return;
                }
                LogViewer.viewLog(logFile, false);
            }
        };
        mit.addActionListener(l);
        ut.add(mit);

        JMenu helpMenu = new JMenu("Help");
        menuBar.add(helpMenu);
        mit = new JMenuItem("Kirchhoff Manual");
        mit.setActionCommand("manu");
        mit.addActionListener(this);
        helpMenu.add(mit);

        return menuBar;
    }

    /**
     * Five buttons are created, but only Queue, Apply and Restart are kept in _southBut. Close
     * sends "exit", the same command as the menu's Exit. Because the centre rebuild calls this
     * again, _southBut always refers to the buttons currently shown.
     */
    private JPanel createSouth() {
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
     * Built again whenever the option or a loaded file changes, and the caller removes the old
     * _center first. Each row takes gridy = row++ and spans the full width. Items in one row share
     * the cell at gridx 0 and are spaced by left insets, for example label at 0, "Low" at 165,
     * field at 200, "High" at 270 and field at 310 pixels.
     */
    private JComponent createCenter() {
        JPanel jpn = new JPanel();
        jpn.setBorder(new TitledBorder(new EtchedBorder(),

        "Parameters"));

        GridBagLayout layout2 = new GridBagLayout();
        GridBagConstraints c2 = new GridBagConstraints();
        jpn.setLayout(layout2);

        int row = 0;

        JLabel label = null;
        JPanel hp;

        _inputField.setColumns(30);
        c2.gridx = 0;
        c2.gridy = row++;
        c2.weightx = 0;
        c2.weighty = 0;
        c2.gridwidth = GridBagConstraints.REMAINDER;
        c2.fill = GridBagConstraints.HORIZONTAL;
        c2.anchor = GridBagConstraints.WEST;
        c2.insets = new Insets(0, 0, 0, 0);
        layout2.setConstraints(_inputField, c2);
        jpn.add(_inputField);

        _modelField.setColumns(30);
        c2.gridx = 0;
        c2.gridy = row++;
        c2.weightx = 0;
        c2.weighty = 0;
        c2.gridwidth = GridBagConstraints.REMAINDER;
        c2.fill = GridBagConstraints.HORIZONTAL;
        c2.anchor = GridBagConstraints.WEST;
        c2.insets = new Insets(0, 0, 0, 0);
        layout2.setConstraints(_modelField, c2);
        jpn.add(_modelField);

        // The VTI file row exists only for option 4, and every later row moves down by one.
        if (_opt == 4) {
            c2.gridx = 0;
            c2.gridy = row++;
            c2.weightx = 0;
            c2.weighty = 0;
            c2.gridwidth = GridBagConstraints.REMAINDER;
            c2.fill = GridBagConstraints.HORIZONTAL;
            c2.anchor = GridBagConstraints.WEST;
            c2.insets = new Insets(0, 0, 0, 0);
            layout2.setConstraints(_vtiField, c2);
            jpn.add(_vtiField);
        }

        c2.gridx = 0;
        c2.gridy = row++;
        c2.weightx = 0;
        c2.weighty = 0;
        c2.gridwidth = GridBagConstraints.REMAINDER;
        c2.fill = GridBagConstraints.NONE;
        c2.anchor = GridBagConstraints.WEST;
        c2.insets = new Insets(0, 0, 0, 0);

        // This sub-panel has its own GridBag, which places datum and replacement velocity side by
        // side in one row.
        hp = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        hp.setLayout(layout);
        hp.setBorder(new TitledBorder(new EtchedBorder(),

        "Near Surface"));

        label = new JLabel(" Final Datum in Elevation:  ");
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        layout.setConstraints(label, c);
        hp.add(label);

        c.gridx = 1;
        c.gridy = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        layout.setConstraints(_tex11_0, c);
        hp.add(_tex11_0);

        label = new JLabel("       Replacement Velocity:  ");
        c.gridx = 2;
        c.gridy = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        layout.setConstraints(label, c);
        hp.add(label);

        c.gridx = 3;
        c.gridy = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        layout.setConstraints(_tex11_1, c);
        hp.add(_tex11_1);

        layout2.setConstraints(hp, c2);
        jpn.add(hp);

        Dimension dms2 = new Dimension(70, 70);

        _tex6_0.setMaximumSize(dms2);
        _tex6_0.setMinimumSize(dms2);
        _tex6_1.setMaximumSize(dms2);
        _tex6_1.setMinimumSize(dms2);

        c2.gridx = 0;
        c2.gridy = row++;
        c2.weightx = 0;
        c2.weighty = 0;
        c2.gridwidth = GridBagConstraints.REMAINDER;
        c2.fill = GridBagConstraints.NONE;
        c2.anchor = GridBagConstraints.WEST;
        c2.insets = new Insets(0, 0, 0, 0);

        label = new JLabel(" Migration Freq. Range (Hz):");
        jpn.add(label, c2);

        c2.insets = new java.awt.Insets(0, 165, 0, 0);
        label = new JLabel(" Low");
        jpn.add(label, c2);

        c2.insets = new java.awt.Insets(0, 200, 0, 0);
        jpn.add(_tex6_0, c2);

        c2.insets = new java.awt.Insets(0, 270, 0, 0);
        label = new JLabel(" High");
        jpn.add(label, c2);

        c2.insets = new java.awt.Insets(0, 310, 0, 0);
        jpn.add(_tex6_1, c2);

        c2.gridx = 0;
        c2.gridy = row++;
        c2.weightx = 0;
        c2.weighty = 0;
        c2.gridwidth = GridBagConstraints.REMAINDER;
        c2.fill = GridBagConstraints.NONE;
        c2.anchor = GridBagConstraints.WEST;
        c2.insets = new Insets(0, 0, 0, 0);

        _tex2_0.setMaximumSize(dms2);
        _tex2_0.setMinimumSize(dms2);

        _tex2_1.setMaximumSize(dms2);
        _tex2_1.setMinimumSize(dms2);

        label = new JLabel(" Migration Shot Range:");
        jpn.add(label, c2);

        c2.insets = new java.awt.Insets(0, 165, 0, 0);
        label = new JLabel(" From");
        jpn.add(label, c2);

        c2.insets = new java.awt.Insets(0, 200, 0, 0);
        jpn.add(_tex2_0, c2);

        label = new JLabel(" To ");
        c2.insets = new java.awt.Insets(0, 275, 0, 0);
        jpn.add(label, c2);

        c2.insets = new java.awt.Insets(0, 310, 0, 0);
        jpn.add(_tex2_1, c2);

        c2.gridx = 0;
        c2.gridy = row++;
        c2.weightx = 0;
        c2.weighty = 0;
        c2.gridwidth = GridBagConstraints.REMAINDER;
        c2.fill = GridBagConstraints.NONE;
        c2.anchor = GridBagConstraints.WEST;

        c2.insets = new Insets(0, 0, 0, 0);

        label = new JLabel(" Shot Increment:");
        jpn.add(label, c2);
        c2.insets = new java.awt.Insets(0, 200, 0, 0);
        jpn.add(_tex2_2, c2);

        c2.gridx = 0;
        c2.gridy = row++;
        c2.weightx = 0;
        c2.weighty = 0;
        c2.gridwidth = GridBagConstraints.REMAINDER;

        c2.insets = new Insets(0, 0, 0, 0);
        label = new JLabel(" Migration Aperture:");
        jpn.add(label, c2);

        c2.insets = new java.awt.Insets(0, 200, 0, 0);

        _tex8_0.setMaximumSize(dms2);
        _tex8_0.setMinimumSize(dms2);

        jpn.add(_tex8_0, c2);

        c2.gridx = 0;
        c2.gridy = row++;
        c2.weightx = 0;
        c2.weighty = 0;
        c2.gridwidth = GridBagConstraints.REMAINDER;
        c2.fill = GridBagConstraints.NONE;
        c2.anchor = GridBagConstraints.WEST;
        c2.insets = new Insets(0, 0, 0, 0);

        label = new JLabel(" Max Migration Offset:");

        // Offset rows are added only in prestack mode. The row index still advances, but
        // GridBagLayout gives a row with no components no height.
        if (postpType == 0)
            jpn.add(label, c2);

        c2.insets = new java.awt.Insets(0, 200, 0, 0);
        if (postpType == 0)
            jpn.add(_tex16_1, c2);

        c2.gridx = 0;
        c2.gridy = row++;
        c2.weightx = 0;
        c2.weighty = 0;
        c2.gridwidth = GridBagConstraints.REMAINDER;
        c2.fill = GridBagConstraints.NONE;
        c2.anchor = GridBagConstraints.WEST;
        c2.insets = new Insets(0, 0, 0, 0);

        label = new JLabel(" Number of Offset Sections:");
        if (postpType == 0)
            jpn.add(label, c2);
        c2.insets = new java.awt.Insets(0, 200, 0, 0);
        if (postpType == 0)
            jpn.add(_tex16_2, c2);

        c2.gridx = 0;
        c2.gridy = row++;
        c2.weightx = 0;
        c2.weighty = 0;
        c2.gridwidth = GridBagConstraints.REMAINDER;
        c2.fill = GridBagConstraints.NONE;
        c2.anchor = GridBagConstraints.WEST;
        c2.insets = new Insets(0, 0, 0, 0);
        label = new JLabel(" Max Input Data Length (ms):");
        jpn.add(label, c2);
        c2.insets = new java.awt.Insets(0, 200, 0, 0);
        jpn.add(_tex3_0, c2);

        c2.gridx = 0;
        c2.gridy = row++;
        c2.weightx = 0;
        c2.weighty = 0;
        c2.gridwidth = GridBagConstraints.REMAINDER;
        c2.fill = GridBagConstraints.NONE;
        c2.anchor = GridBagConstraints.WEST;
        c2.insets = new Insets(0, 0, 0, 0);
        label = new JLabel(" Stretch Limit(%):");
        jpn.add(label, c2);
        c2.insets = new java.awt.Insets(0, 200, 0, 0);
        jpn.add(_tex17_0, c2);

        c2.gridx = 0;
        c2.gridy = row++;
        c2.weightx = 0;
        c2.weighty = 0;
        c2.gridwidth = GridBagConstraints.REMAINDER;
        c2.fill = GridBagConstraints.NONE;
        c2.anchor = GridBagConstraints.WEST;
        c2.insets = new Insets(0, 0, 0, 0);

        label = new JLabel(" Receiver Spacing:");
        _tex7_0.setMaximumSize(dms2);
        _tex7_0.setMinimumSize(dms2);
        jpn.add(label, c2);
        c2.insets = new java.awt.Insets(0, 200, 0, 0);
        jpn.add(_tex7_0, c2);

        c2.gridx = 0;
        c2.gridy = row++;
        c2.weightx = 0;
        c2.weighty = 0;
        c2.gridwidth = GridBagConstraints.REMAINDER;
        c2.fill = GridBagConstraints.NONE;
        c2.anchor = GridBagConstraints.WEST;
        c2.insets = new Insets(0, 0, 0, 0);
        label = new JLabel(" Mute Angle (Degrees):");
        jpn.add(label, c2);
        c2.insets = new java.awt.Insets(0, 200, 0, 0);
        jpn.add(_tex22_0, c2);

        c2.gridx = 0;
        c2.gridy = row++;
        c2.weightx = 0;
        c2.weighty = 0;
        c2.gridwidth = GridBagConstraints.REMAINDER;
        c2.fill = GridBagConstraints.NONE;
        c2.anchor = GridBagConstraints.WEST;
        c2.insets = new Insets(0, 0, 0, 0);

        _tex2_0.setMaximumSize(dms2);
        _tex2_0.setMinimumSize(dms2);

        _tex2_1.setMaximumSize(dms2);
        _tex2_1.setMinimumSize(dms2);

        // Max output time sits at inset 200, "DT(ms):" at 260 and the DT field at 310. The label
        // is created before the field but added after it.
        label = new JLabel(" Max Migration Output Time (ms):");
        jpn.add(label, c2);
        c2.insets = new java.awt.Insets(0, 200, 0, 0);
        label = new JLabel(" DT(ms):");
        jpn.add(_tex15_1, c2);
        c2.insets = new java.awt.Insets(0, 260, 0, 0);
        jpn.add(label, c2);
        c2.insets = new java.awt.Insets(0, 310, 0, 0);
        jpn.add(_tex15_2, c2);

        c2.gridx = 0;
        c2.gridy = row++;
        c2.weightx = 0;
        c2.weighty = 0;
        c2.gridwidth = GridBagConstraints.REMAINDER;
        c2.fill = GridBagConstraints.HORIZONTAL;
        c2.anchor = GridBagConstraints.WEST;
        // A 10-pixel top inset separates the output file from the parameter rows above it.
        c2.insets = new Insets(10, 0, 0, 0);
        layout2.setConstraints(_outputField, c2);
        jpn.add(_outputField);

        c2.gridx = 0;
        c2.gridy = row++;
        c2.weightx = 0;
        c2.weighty = 0;
        c2.gridwidth = GridBagConstraints.REMAINDER;
        c2.fill = GridBagConstraints.NONE;
        c2.anchor = GridBagConstraints.WEST;
        c2.insets = new Insets(0, 0, 0, 0);

        // Working directory in row 0. Row 2 holds the Select Nodes button, the cores label at 200
        // and the cores field at 310. Row 3 holds the memory label, its field at 135, the disk
        // label at 200 and its field at 350.
        hp = new JPanel();
        hp.setBorder(new TitledBorder(new EtchedBorder(),

        "Cluster Action"));
        layout = new GridBagLayout();
        c = new GridBagConstraints();
        hp.setLayout(layout);

        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;

        c.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(_workDir, c);
        hp.add(_workDir);

        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 0;
        c.weighty = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;

        c.insets = new Insets(0, 0, 0, 0);
        JButton bt = new JButton(" Select Nodes");
        bt.setActionCommand("snodes");
        bt.addActionListener(this);
        hp.add(bt, c);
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
        layout.setConstraints(_cpus, c);
        hp.add(_cpus);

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

        label = new JLabel(" Available Local Disk(MB):");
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

        // The south buttons live inside _center, so a rebuild replaces them too.
        _center = new JPanel();
        _center.setLayout(new BorderLayout());
        _center.add(jpn, "Center");
        _center.add(createSouth(), BorderLayout.SOUTH);

        return _center;
    }

    /**
     * Reads values in the fixed order savePar writes them. Each value follows one header line that
     * is skipped without being checked. A missing line returns null and throws, which is caught
     * and returns false, and any fields already set keep their new values.
     */
    private boolean load(String pf) {
        if (pf == null)
            return false;
        LineNumberReader lr = null;
        String str;
        try {
            File f = new File(pf);
            if (!f.exists() || !f.isFile())
                return false;

            String[] ss = null;
            lr = new LineNumberReader(new FileReader(f));
            ss = null;
            lr.readLine(); // $PSTM
            lr.readLine(); // <T>PSTM</T>
            lr.readLine(); // <H>Help</H>
            lr.readLine(); // #Restart (1=True, 0=False) [C]
            _restart = Integer.parseInt(lr.readLine().trim());
            lr.readLine(); // #PSTM Option (1=Straight Ray, 2=Bend Ray,
                           // 3=Turning Ray, 4=VTI Ray) [I1]

            _opt = Integer.parseInt(lr.readLine());
            lr.readLine(); // #Input SEGY File [B,sgy]
            // Post-stack files store the _poststackCMP name, which is turned back into the source
            // name here: "line_poststackCMP.sgy" becomes "line.sgy".
            if (postpType == 0)
                _inputField.setFileName(lr.readLine());
            else {

                String str1 = lr.readLine();
                if (str1.endsWith("_poststackCMP.sgy")) {
                    str1 = str1.replace("_poststackCMP.sgy", ".sgy");

                }

                _inputField.setFileName(str1);
            }
            lr.readLine(); // #Migration Shot Range (Min, Max, Inc) [I3]
            // Values are split on runs of whitespace after trimming. A line with fewer than three
            // tokens throws an index exception, so load returns false.
            ss = lr.readLine().trim().split("\\s+");
            _tex2_0.setText(ss[0]);
            _tex2_1.setText(ss[1]);
            _tex2_2.setText(ss[2]);

            lr.readLine(); // #Max Input Data Length (ms) [I1]
            _tex3_0.setText(lr.readLine());

            lr.readLine(); // #RMS Velocity File [B,mdl]
            _modelField.setFileName(lr.readLine());

            lr.readLine(); // #VTI Eta File [B,mdl]
            _vtiField.setFileName(lr.readLine());

            lr.readLine(); // #Bandpass (Hz) [F2]
            ss = lr.readLine().trim().split("\\s+");
            _tex6_0.setText(ss[0]);
            _tex6_1.setText(ss[1]);

            lr.readLine(); // #Receiver Spacing [F1]
            _tex7_0.setText(lr.readLine());

            lr.readLine(); // #Migration Aperture [F1]
            _tex8_0.setText(lr.readLine());

            lr.readLine(); // #True Amplitude (1=On, 0=Off) [C]
            int dms = Integer.parseInt(lr.readLine().trim());
            if (dms == 1)
                _r1.setSelected(true);
            else
                _r1.setSelected(false);

            lr.readLine(); // #Datum and Replacement Velocity [F2]
            ss = lr.readLine().trim().split("\\s+");
            _tex11_0.setText(ss[0]);
            _tex11_1.setText(ss[1]);

            lr.readLine(); // #Topography File [B,lay]
            _tex10_0.setText(lr.readLine());

            lr.readLine(); // #Migration Stack [B,sgy]
            _outputField.setFileName(lr.readLine());

            lr.readLine(); // #Output X-Range (Min, Max, Inc) [F3]
            ss = lr.readLine().trim().split("\\s+");
            _tex14_0.setText(ss[0]);
            _tex14_1.setText(ss[1]);
            _tex14_2.setText(ss[2]);

            lr.readLine(); // #Output Time (Min, Max, Inc) [F3]
            ss = lr.readLine().trim().split("\\s+");
            _tex15_0.setText(ss[0]);
            _tex15_1.setText(ss[1]);
            _tex15_2.setText(ss[2]);

            lr.readLine(); // #Offset Range (Min, Max, Inc) [F3]
            ss = lr.readLine().trim().split("\\s+");
            _tex16_0.setText(ss[0]);
            _tex16_1.setText(ss[1]);
            // The number of sections is max / increment + 1.5, truncated. For "0 2400 200" that is
            // 12 + 1.5 = 13.5, giving 13, which savePar turns back into 2400 / 12 = 200.0.
            _tex16_2.setText((int) (Float.parseFloat(ss[1])
                    / Float.parseFloat(ss[2]) + 1.5)
                    + "");

            lr.readLine(); // #Stretch Limit (%) [F1]
            _tex17_0.setText(lr.readLine());

            lr.readLine(); // #Mute Angle (Degrees) [F1]
            _tex22_0.setText(lr.readLine());

            lr.readLine(); // #Maximum Available Memory (MB) [I1]
            _tex18_0.setText(lr.readLine());

            lr.readLine(); // #Maximum Available Local Disk (MB) [I1]
            _tex19_0.setText(lr.readLine());

            lr.readLine(); // #CPUs per Node [I1]
            _cpus.setText(lr.readLine());

            // The saved processor count is skipped, because savePar recomputes it from the
            // machines file.
            lr.readLine(); // #Number of Processors [I1]
            lr.readLine(); // number of processors (not used)
            lr.readLine(); // #Local Disk Directory [B]
            _workDir.setFileName(lr.readLine());

            lr.readLine(); // #CRP Option (1=No, 2=Yes) [I1]
            // A saved 1 clears CRP gathers and any other value sets them.
            dms = Integer.parseInt(lr.readLine().trim());
            if (dms == 1)
                _r2.setSelected(false);
            else
                _r2.setSelected(true);

            // Post-stack files may end with a CMP block. It is read only when the next line equals
            // its header exactly, and its four tokens are X position, X length, Y position and Y
            // length.
            if (postpType == 1) {
                str = lr.readLine();
                if (str != null
                        && str.compareTo("#CMP Coordinate Offset [I4]") == 0) {
                    ss = lr.readLine().trim().split("\\s+");

                    _cmpXOffsetField.setText(ss[0]);
                    _cmpXOffsetField2.setText(ss[1]);
                    _cmpYOffsetField.setText(ss[2]);
                    _cmpYOffsetField2.setText(ss[3]);
                }
            }

            lr.close();
        } catch (Exception e) {
            Debug.printStackTrace(e);
            try {
                if (lr != null)
                    lr.close();
            } catch (Exception ce) {
            }
            return false;
        }
        _statusBar.setText(pf);
        return true;
    }

    /**
     * Writes the parameter file in the block layout that load reads back line by line. A file
     * without write permission only produces a notice; the write is still attempted and any
     * failure is logged and shown, and false is returned.
     */
    private boolean savePar(String paf) {
        PrintWriter wr = null;

        try {

            File f = new File(paf);
            if (f.exists()) {
                if (!f.canWrite()) {
                    JOptionPane.showMessageDialog(this,
                            "File " + paf + " does not have write permission",
                            "Info", JOptionPane.INFORMATION_MESSAGE);
                }
            }
            // Creates or truncates the file, so a failure below leaves whatever was written up to
            // that point.
            wr = new PrintWriter(new FileOutputStream(paf));

            wr.println("$PSTM");
            wr.println("<T>PSTM</T>");
            wr.println("<H>Help</H>");

            wr.println("#Restart (1=True, 0=False) [C]");
            wr.println(_restart);

            wr
                    .println("#PSTM Option (1=Straight Ray, 2=Bend Ray, 3=Turning Ray, 4=VTI Ray) [I1]");
            wr.println(_opt);

            wr.println("#Input SEGY File [B,sgy]");
            // Post-stack writes the _poststackCMP name that copyCMPSegy produces, not the name
            // shown in the form.
            wr.println(getCMPSegyFileName(_inputField.getFileName()));

            wr.println("#Migration Shot Range (Min, Max, Inc) [I3]");
            // A blank last shot is written as 0, so "1 <blank> 1" becomes "1 0 1".
            if (_tex2_1.getText() != null && !_tex2_1.getText().equals("")) {
                wr.println(_tex2_0.getText() + " " + _tex2_1.getText() + " "
                        + _tex2_2.getText());
            } else {
                wr.println(_tex2_0.getText() + " " + 0 + " " + _tex2_2.getText());
            }

            wr.println("#Max Input Data Length (ms) [I1]");
            wr.println(_tex3_0.getText());

            wr.println("#RMS Velocity File [B,mdl]");
            wr.println(_modelField.getFileName());

            wr.println("#VTI Eta File [B,mdl]");
            // The VTI line stays empty unless option 4 is selected, even if the VTI field holds a
            // name.
            wr.println(_opt==4?_vtiField.getFileName():"");

            wr.println("#Bandpass (Hz) [F2]");
            wr.println(_tex6_0.getText() + " " + _tex6_1.getText());

            wr.println("#Receiver Spacing [F1]");
            wr.println(_tex7_0.getText());

            wr.println("#Migration Aperture [F1]");
            wr.println(_tex8_0.getText());

            wr.println("#True Amplitude (1=On, 0=Off) [C]");
            wr.println(_r1.isSelected() ? 1 : 0);
            wr.println("#Datum and Replacement Velocity [F2]");
            // A blank datum aborts the save with an error and returns false. A blank replacement
            // velocity is written as 0.
            if (_tex11_0.getText() == null
                    || _tex11_0.getText().trim().equals("")) {
                javax.swing.JOptionPane.showMessageDialog(this,
                        "Datum and Replacement Velocity incorrect", "Error",
                        javax.swing.JOptionPane.ERROR_MESSAGE);
                wr.close();
                return false;
            } else if (_tex11_1.getText() != null
                    && !_tex11_1.getText().trim().equals("")) {
                wr.println(_tex11_0.getText() + " " + _tex11_1.getText());
            } else {
                wr.println(_tex11_0.getText() + " " + 0);
            }

            wr.println("#Topography File [B,lay]");
            // The topography line is written empty whatever the topography field holds.
            wr.println("");

            wr.println("#Migration Stack [B,sgy]");
            wr.println(_outputField.getFileName());

            wr.println("#Output X-Range (Min, Max, Inc) [F3]");
            wr.println(_tex14_0.getText() + "  " + _tex14_1.getText() + "  "
                    + _tex14_2.getText());

            wr.println("#Output Time (Min, Max, Inc) [F3]");
            wr.println(_tex15_0.getText() + "  " + _tex15_1.getText() + "  "
                    + _tex15_2.getText());

            wr.println("#Offset Range (Min, Max, Inc) [F3]");
            // One section writes the maximum itself as the increment ("0.0  2400.0  2400.0").
            // Otherwise the increment is max / (n - 1), so 2400 and 13 give 200.0. A non-integer
            // section count throws into the catch. Post-stack always writes "0  0  1".
            if (postpType == 0) {
                if (Integer.parseInt(_tex16_2.getText().trim()) == 1) {
                    wr.println(_tex16_0.getText() + "  " + _tex16_1.getText()
                            + "  " + _tex16_1.getText());
                } else
                    wr.println(_tex16_0.getText() + "  " + _tex16_1.getText()
                            + "  "
                            + Float.parseFloat(_tex16_1.getText().trim())
                            / (Float.parseFloat(_tex16_2.getText().trim()) - 1));
            } else
                wr.println("0  0  1");

            wr.println("#Stretch Limit (%) [F1]");
            wr.println(_tex17_0.getText());

            wr.println("#Mute Angle (Degrees) [F1]");
            wr.println(_tex22_0.getText());

            wr.println("#Maximum Available Memory (MB) [I1]");
            wr.println(_tex18_0.getText());

            wr.println("#Maximum Available Local Disk (MB) [I1]");
            wr.println(_tex19_0.getText());

            wr.println("#CPUs per Node [I1]");
            wr.println(_cpus.getText());

            wr.println("#Number of Processors [I1]");
            // read machines.txt and get number of lines
            String tomohome = System.getProperty("user.home");
            String machines = tomohome + "/.torvatec/thrustline/machines.txt";
            FileReader fr = new FileReader(machines);
            BufferedReader br = new BufferedReader(fr);
            int count = 0;
            while ((br.readLine()) != null)
                count++;
            br.close();
            fr.close();
            wr.println(Integer.parseInt(_cpus.getText()) * count);

            wr.println("#Local Disk Directory [B]");
            wr.println(_workDir.getFileName());

            wr.println("#CRP Option (1=No, 2=Yes) [I1]");

            wr.println(get_r2());

            // The CMP block is written only post-stack and only when both positions are non-blank,
            // matching the optional read in load.
            if (postpType == 1) {
                String s1 = _cmpXOffsetField.getText();
                String s2 = _cmpYOffsetField.getText();

                if (s1 != null && s1.trim().length() == 0)
                    s1 = null;

                if (s2 != null && s2.trim().length() == 0)
                    s2 = null;

                if (s1 != null && s2 != null) {
                    wr.println("#CMP Coordinate Offset [I4]");
                    String str = _cmpXOffsetField.getText() + "  "
                            + _cmpXOffsetField2.getText() + "  "
                            + _cmpYOffsetField.getText() + "  "
                            + _cmpYOffsetField2.getText();
                    wr.println(str);
                }
            }

            // "&PSTM" closes the block that "$PSTM" opened.
            wr.println("&PSTM");

            wr.close();
            return true;

        } catch (Exception e) {
            Debug.printStackTrace(e);
            if (wr != null)
                wr.close();
            JOptionPane.showMessageDialog(this, "File " + paf
                    + " could not be written.\n" + e.getMessage(), "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
        return false;
    }

    /**
     * Writes the same layout as savePar, but takes cores per node and the processor total from the
     * scheduler's answer, so 3 nodes with 8 cores write 8 and 24. It writes no CMP block. Failures
     * are only logged, and a blank datum shows an error and returns without writing the rest.
     */
    private void saveParQueue(String paf, int numberOfNodes, int coresPerNode) {

        try {
            File f = new File(paf);
            if (f.exists()) {
                if (!f.canWrite()) {
                    JOptionPane.showMessageDialog(this,
                            "File " + paf + " does not have write permission",
                            "Info", JOptionPane.INFORMATION_MESSAGE);
                }
            }

            PrintWriter wr = new PrintWriter(new FileOutputStream(paf));

            wr.println("$PSTM");
            wr.println("<T>PSTM</T>");
            wr.println("<H>Help</H>");

            wr.println("#Restart (1=True, 0=False) [C]");
            wr.println(_restart);

            wr
                    .println("#PSTM Option (1=Straight Ray, 2=Bend Ray, 3=Turning Ray, 4=VTI Ray) [I1]");
            wr.println(_opt);

            wr.println("#Input SEGY File [B,sgy]");
            wr.println(getCMPSegyFileName(_inputField.getFileName()));

            wr.println("#Migration Shot Range (Min, Max, Inc) [I3]");
            if (_tex2_1.getText() != null && !_tex2_1.getText().equals("")) {
                wr.println(_tex2_0.getText() + " " + _tex2_1.getText() + " "
                        + _tex2_2.getText());
            } else {
                wr.println(_tex2_0.getText() + " " + 0 + " " + _tex2_2.getText());
            }

            wr.println("#Max Input Data Length (ms) [I1]");
            wr.println(_tex3_0.getText());

            wr.println("#RMS Velocity File [B,mdl]");
            wr.println(_modelField.getFileName());

            wr.println("#VTI Eta File [B,mdl]");
            wr.println(_opt==4?_vtiField.getFileName():"");

            wr.println("#Bandpass (Hz) [F2]");
            wr.println(_tex6_0.getText() + " " + _tex6_1.getText());

            wr.println("#Receiver Spacing [F1]");
            wr.println(_tex7_0.getText());

            wr.println("#Migration Aperture [F1]");
            wr.println(_tex8_0.getText());

            wr.println("#True Amplitude (1=On, 0=Off) [C]");
            wr.println(_r1.isSelected() ? 1 : 0);
            wr.println("#Datum and Replacement Velocity [F2]");
            if (_tex11_0.getText() == null
                    || _tex11_0.getText().trim().equals("")) {
                JOptionPane.showMessageDialog(this,
                        "Datum and Replacement Velocity incorrect", "Error",
                        JOptionPane.ERROR_MESSAGE);
                wr.close();
                return;
            } else if (_tex11_1.getText() != null
                    && !_tex11_1.getText().trim().equals("")) {
                wr.println(_tex11_0.getText() + " " + _tex11_1.getText());
            } else {
                wr.println(_tex11_0.getText() + " " + 0);
            }

            wr.println("#Topography File [B,lay]");
            wr.println("");

            wr.println("#Migration Stack [B,sgy]");
            wr.println(_outputField.getFileName());

            wr.println("#Output X-Range (Min, Max, Inc) [F3]");
            wr.println(_tex14_0.getText() + "  " + _tex14_1.getText() + "  "
                    + _tex14_2.getText());

            wr.println("#Output Time (Min, Max, Inc) [F3]");
            wr.println(_tex15_0.getText() + "  " + _tex15_1.getText() + "  "
                    + _tex15_2.getText());

            wr.println("#Offset Range (Min, Max, Inc) [F3]");
            if (postpType == 0) {
                if (Integer.parseInt(_tex16_2.getText().trim()) == 1) {
                    wr.println(_tex16_0.getText() + "  " + _tex16_1.getText()
                            + "  " + _tex16_1.getText());
                } else
                    wr.println(_tex16_0.getText() + "  " + _tex16_1.getText()
                            + "  "
                            + Float.parseFloat(_tex16_1.getText().trim())
                            / (Float.parseFloat(_tex16_2.getText().trim()) - 1));
            } else
                wr.println("0  0  1");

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
            wr.println(numberOfNodes * coresPerNode);

            wr.println("#Local Disk Directory [B]");
            wr.println(_workDir.getFileName());

            wr.println("#CRP Option (1=No, 2=Yes) [I1]");
            wr.println(get_r2());

            wr.println("&PSTM");

            wr.close();

        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
    }

    /**
     * Prestack names pass through unchanged. Post-stack names not already ending in
     * "_poststackCMP.sgy" are renamed with FileNameManager.getFileName, which gives the target
     * that copyCMPSegy writes and savePar records.
     */
    private String getCMPSegyFileName(String name) {
        if (postpType == 1 && !name.endsWith("_poststackCMP.sgy")) {
            name = FileNameManager.getFileName(name, "_poststackCMP.sgy");
        }
        return name;
    }

    /**
     * Yields 2 for CRP gathers and 1 otherwise. Post-stack always yields 1, and the checkbox is
     * hidden there.
     */
    private int get_r2() {
        if (postpType == 0)
            return _r2.isSelected() ? 2 : 1;
        else
            return 1;
    }

    /**
     * Checks run in the order of this method, and the first failure decides incompleteReason. Some
     * checks return false and others throw, which the catch turns into false too. Calls whose
     * result is dropped, such as getElevationDatum, only prove that the text parses.
     */
    public boolean isComplete() {
        try {
            if (getInputSEGY() == null) {
                incompleteReason = "The input SEGY File is not specified!";
                return false;
            }
            if (getInputRmsFile() == null) {
                incompleteReason = "The input RMS File is not specified!";
                return false;
            }
            // A VTI file is required only for option 4.
            if (_opt == 4) {
                incompleteReason = "The input VTI File is not specified!";
                if (_vtiField.getFileName() == null
                        || _vtiField.getFileName().trim().equals(""))
                    return false;
            }
            getElevationDatum();
            getReplacementDatum();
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
                throw new Exception(""); // incomplete exception
            }
            if (getStartShotID() < 1) {
                incompleteReason = "Starting shot must be >= 1.";
                throw new Exception(""); // incomplete exception
            }

            // A last shot of 0 (blank) skips the ordering check, and getEndShotID has already
            // capped it by the header's count.
            if (getEndShotID() > 0 && getEndShotID() < getStartShotID()) {
                incompleteReason = "Invald shot range : end < start.";
                throw new Exception(""); // incomplete exception
            }

            if (getShotInterval() < 1) {
                incompleteReason = "Shot interval must be >= 1.";
                throw new Exception(""); // incomplete exception
            }

            if (getAperture() < 0) {
                incompleteReason = "Migration Aperture must be >=0";
                return false;
            }
            if (getNOffset() <= 0) {
                incompleteReason = "Num. of Offset must be > 0.";
                throw new Exception(""); // incomplete exception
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

            getMaxoffset();

            if (getNParallel() < 1) {
                incompleteReason = "Invalid number of Cores per node!";
                throw new Exception(""); // incomplete exception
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
            // The output's parent must be an existing directory. A bare "out.sgy" has a null
            // parent and fails here.
            String parent = (new File(getOutputSEGY())).getParent();

            if (parent == null || !(new File(parent)).isDirectory()) {
                incompleteReason = "No such file or directory for the output SEGY file:\n"
                        + getOutputSEGY();
                return false;
            }
            if (getWorkingDirectory() == null) {
                incompleteReason = "The Working Directory is not specified!";
                return false;
            }
            // Memory and disk only need to be non-blank. They are never parsed as numbers.
            getAvailabelMemory();
            getAvailabelDisk();
        } catch (Exception ife) {
            return false;
        }
        return true;
    }

    /**
     * Like the float and int getters below, this sets incompleteReason before parsing. A
     * NumberFormatException from the parse then reaches isComplete with a message naming this
     * field.
     */
    public float getElevationDatum() throws Exception {
        incompleteReason = "Final Datum in Elevation must be a number.";
        String text = _tex11_0.getText();
        return Float.parseFloat(text);
    }

    public float getReplacementDatum() throws Exception {
        incompleteReason = "Replacement Velocity must be a number.";
        String text = _tex11_1.getText();
        return Float.parseFloat(text);
    }

    public float getBpfLow() throws Exception {
        incompleteReason = "Migration Freq. Range Low cut must be a number.";
        String text = _tex6_0.getText();
        return Float.parseFloat(text);
    }

    public float getBpfHigh() throws Exception {
        incompleteReason = "Migration Freq. Range High cut must be a number.";
        String text = _tex6_1.getText();
        return Float.parseFloat(text);
    }

    public int getStartShotID() throws Exception {
        incompleteReason = "Start Shot must be a positive number.";
        String text = _tex2_0.getText();
        // A blank start shot has its own message, and values below 1 are rejected later by
        // isComplete.
        if (text == null || text.trim().length() == 0) {
            incompleteReason = "Start Shot must not be null.";
            throw new Exception("");
        }

        // Text that is present but not an integer fails like blank text.
        int eshot = 1;

        try {
            eshot = Integer.parseInt(text);
        } catch (NumberFormatException ne) {
            throw new Exception(incompleteReason);
        }

        return eshot;
    }

    /**
     * A blank field yields 0 and negative values are rejected. Otherwise the int at offset 3200 +
     * 60 of the input file, which the code labels the shot number, caps a positive result, so 9999
     * becomes 120 when the header holds 120. A failed read is rethrown, which makes isComplete
     * fail.
     */
    public int getEndShotID() throws Exception {
        incompleteReason = "End Shot must be an integer.";
        String text = _tex2_1.getText();
        if (text == null || text.trim().length() == 0) {
            return 0;
        }

        int eshot = 0;

        try {
            eshot = Integer.parseInt(text);
        } catch (NumberFormatException ne) {
            throw new Exception(incompleteReason);
        }

        if (eshot < 0) {
            incompleteReason = "End shot must be larger and equal 0";
            throw new Exception(incompleteReason);
        }

        // get max shotID
        String name = _inputField.getFileName();
        if (name != null)
            name = name.trim();
        if (name.length() != 0) {
            try {
                RandomAccessFile raf = new RandomAccessFile(name, "r");
                int nshot;
                try {
                    raf.seek(3200 + 60);
                    nshot = raf.readInt(); // shot number
                } finally {
                    raf.close();
                }

                if (nshot > 0 && eshot > nshot)
                    eshot = nshot;
            } catch (Exception e) {
                throw e;
            }
        }

        return eshot;
    }

    public int getShotInterval() throws Exception {
        incompleteReason = "Shot Increment must be a number.";
        String text = _tex2_2.getText();
        return Integer.parseInt(text);
    }

    public float getAperture() throws Exception {
        incompleteReason = "Migration Aperture must be a number.";
        String text = _tex8_0.getText();
        return Float.parseFloat(text);
    }

    /**
     * Post-stack returns 0 without reading the field, because there the field is neither shown nor
     * saved.
     */
    public float getMaxoffset() throws Exception {
        if (postpType == 1)
            return 0;

        incompleteReason = "Max Migration Offset must be a number.";
        String text = _tex16_1.getText();
        float fv = Float.parseFloat(text);
        if (fv <= 0) {
            incompleteReason = "Max Offset must be a positive number.";
            throw new Exception(""); // incomplete exception
        }
        return fv;
    }

    /**
     * Post-stack always counts as one offset section.
     */
    public int getNOffset() throws Exception {
        if (postpType == 1)
            return 1;

        incompleteReason = "Num. of Offset must be a number.";
        String text = _tex16_2.getText();
        int fv = Integer.parseInt(text);
        if (fv <= 0) {
            incompleteReason = "Num. of Offset must be a positive number.";
            throw new Exception(""); // incomplete exception
        }
        return fv;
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
        String text = _tex7_0.getText();
        return Float.parseFloat(text);
    }

    public float getMuteAngle() throws Exception {
        incompleteReason = "Mute Angle must be a number.";
        String text = _tex22_0.getText();
        return Float.parseFloat(text);
    }

    public float getMaxOutputTime() throws Exception {
        incompleteReason = "Max Migration Output must be a number.";
        String text = _tex15_1.getText();
        return Float.parseFloat(text);
    }

    /**
     * Reads the DT field shown next to the max output time.
     */
    public float getDzvel() throws Exception {
        incompleteReason = "DZ must be a number.";
        String text = _tex15_2.getText();
        return Float.parseFloat(text);
    }

    /**
     * Cores per node, which must parse as an int. isComplete also requires at least 1.
     */
    public int getNParallel() throws Exception {
        incompleteReason = "Num. of Cores per Node must be a number.";
        String text = _cpus.getText();
        return Integer.parseInt(text);
    }

    /**
     * Trims the name and maps blank text to null, which isComplete treats as missing. The three
     * name getters below behave the same way.
     */
    public String getInputSEGY() {
        String name = _inputField.getFileName();
        if (name != null)
            name = name.trim();
        if (name.length() == 0)
            return null;
        return name;
    }

    public String getInputRmsFile() throws Exception {
        String name = _modelField.getFileName();
        if (name != null)
            name = name.trim();
        if (name.length() == 0)
            return null;
        return name;
    }

    public String getOutputSEGY() throws Exception {
        String name = _outputField.getFileName();
        if (name != null)
            name = name.trim();
        if (name.length() == 0)
            return null;
        return name;
    }

    public String getWorkingDirectory() throws Exception {
        String name = _workDir.getFileName();
        if (name != null)
            name = name.trim();
        if (name.length() == 0)
            return null;
        return name;
    }

    /**
     * Returns the text untrimmed. Blank text throws after setting the message. The disk getter
     * below does the same.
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
     * Puts a chosen file with the given suffix into a text field. Type 12 asks before reusing an
     * existing file. Types 1 and 4 refill the form from the chosen SEGY or RMS model, like the
     * browse listeners in createWidgets.
     */
    private void selectFileFor(JTextField k, final String suf, int type) {
        String s = chooseFile(suf);
        if (s != null) {
            // Type 12 comes from the velocity-scan Browse button and asks before reusing an
            // existing output file. Declining leaves the field unchanged.
            if (type == 12 && (new File(s)).exists()) {
                int rt = JOptionPane.showConfirmDialog(this, s
                        + " already exists,\n"
                        + " Do you want to replace it?", "Confirm Selection",
                        JOptionPane.YES_NO_OPTION);

                if (rt != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            k.setText(s);
            if (type == 1)
                setPrepSegyParameters(s);
            else if (type == 4)
                setModelParameters(s);
        }
    }

    /**
     * Starts in the shared TomoFileDialog.directory and stores the chosen absolute path there
     * again. The filter shows directories and names ending in "." plus the suffix. Directories can
     * also be returned, and cancelling returns null.
     */
    private String chooseFile(String s) {
        final String _suf = s;
        JFileChooser fc = new JFileChooser(TomoFileDialog.directory);
        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fc.setFileFilter(new FileFilter() {
            public boolean accept(java.io.File f) {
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
        // remember the last selection
        TomoFileDialog.directory = fn;
        return fn;
    }

    private void saveParAs() {
        String s = chooseFile("par");
        if (s == null)
            return;
        // Forces the .par extension by keeping the text before the first dot of the file name:
        // job.txt becomes job.par.
        if (!s.endsWith(".par")) {
            // The dot is searched for only after the last separator, so "/data/v1.2/job" becomes
            // "/data/v1.2/job.par" and "a.tar.gz" becomes "a.par". savePar's result is not
            // checked.
            int dot = s.indexOf('.', s.lastIndexOf(File.separatorChar) + 1);
            s = (dot < 0 ? s : s.substring(0, dot)) + ".par";
        }
        savePar(s);
    }

    /**
     * Returns the mpirun prefix ending in " -np ", the machinefile-and-executable part, the
     * parameter name and the log name. The process count belongs between the first two pieces.
     * MPIFLAG, when configured, comes before the LD_LIBRARY_PATH export, which prepends the
     * preference home's "dlls/lib64".
     */
    private String[] getMPICommands() {

        String tomohome = Preferences.getPrefHome();

        String tmp = System.getProperty("user.home");
        String machines = tmp + "/.torvatec/thrustline/machines.txt";

        TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
        String mpiFlag = config.getProperty("MPIFLAG");
        if (mpiFlag != null && mpiFlag.length() != 0) {
            mpiFlag = mpiFlag + " -x LD_LIBRARY_PATH="
                    + Preferences.getPrefHome() + "dlls/lib64:"
                    + "$LD_LIBRARY_PATH";
        } else {
            mpiFlag = " -x LD_LIBRARY_PATH=" + Preferences.getPrefHome()
                    + "dlls/lib64:" + "$LD_LIBRARY_PATH";
        }

        String migStr1 = tomohome + "/cluster/mpich/bin/mpirun " + mpiFlag + " -np ";
        String migStr2 = " -machinefile " + machines + " " + tomohome
                + "/cluster/pstm2d_mpi ";

        String parName = "_pstm2d.par";
        String logName = "_pstm2d.log";

        return new String[] { migStr1, migStr2, parName, logName };
    }

    /**
     * Started on a new thread by Apply, Restart and the velocity-scan Ok. Post-stack input is
     * first copied with CMP coordinates, and a failed copy ends the run before anything is
     * launched. Without a project, the input SEGY name stands in for the project name that derives
     * the log name.
     */
    private Runnable _migrationRunnable = new Runnable() {
        public void run() {

            if (!copyCMPSegy())
                return;

            String tomohome = Preferences.getPrefHome();
            int numOfCPUs = Integer.parseInt(_cpus.getText());
            String projectName = FileNameManager.projectName;
            if (projectName == null) {
                projectName = _inputField.getFileName();
            }
            Runtime rt = Runtime.getRuntime();
            Process proc = null;

            try {
                String migStr = "";
                String lfl = FileNameManager.getFileName(projectName, "_"
                        + _type + ".log");

                // The old log is deleted so the wait loops below see the new run's log rather than
                // the old one. A failed delete is only printed.
                File logf = new File(lfl);
                boolean delrs = true;
                if (logf.exists())
                    delrs = logf.delete();
                if (!delrs) {
                    System.out.println("File " + lfl
                            + "can not be deleted.");
                }
                // On this branch pipeToLog copies the executable's standard output into the log,
                // and the loop checks once a second until the log exists.
                if (FileNameManager.osName == "window") {
                    migStr = tomohome + "\\cluster\\pstm2d_mpi.exe "
                            + projectName + " &";
                    proc = rt.exec(migStr);
                    _runProc = proc;

                    pipeToLog(proc, lfl);

                    do {
                        Thread.sleep(1000);
                    } while (!(new File(lfl)).exists());

                    FileInputStream inp = new FileInputStream(lfl);
                    showProgress(inp);
                    inp.close();
                } else {
                    // The process count is the line count of FileNameManager.MachineFile times
                    // cores per node, so 4 lines and 2 cores give "-np 8". Both output streams are
                    // redirected into the log.
                    String machines = FileNameManager.MachineFile;
                    FileReader fr = new FileReader(machines);
                    BufferedReader br = new BufferedReader(fr);
                    int count = 0;
                    while ((br.readLine()) != null)
                        count++;
                    br.close();
                    fr.close();

                    TorvaTecConfiguration config = TorvaTecConfiguration
                            .getInstance();
                    String mpiFlag = config.getProperty("MPIFLAG");
                    if (mpiFlag != null && mpiFlag.length() != 0) {
                        mpiFlag = mpiFlag + " -x LD_LIBRARY_PATH="
                                + Preferences.getPrefHome() + "dlls/lib64:"
                                + "$LD_LIBRARY_PATH";
                    } else {
                        mpiFlag = " -x LD_LIBRARY_PATH="
                                + Preferences.getPrefHome() + "dlls/lib64:"
                                + "$LD_LIBRARY_PATH";
                    }

                    migStr = "\"" + tomohome + "/cluster/mpich/bin/mpirun\" "
                            + mpiFlag
                            + " -np "
                            + count
                            * numOfCPUs
                            + " -machinefile \""
                            + System.getProperty("user.home")
                            + "/.torvatec/thrustline/machines.txt\" \""
                            + tomohome
                            + "/cluster/"
                            + "pstm2d_mpi\" \""
                            + projectName
                            + "\" > \""
                            + lfl
                            + "\" 2>&1";

                    // generate shell script
                    String runScriptStr = new File(projectName).getParent()
                            + "/pstm_runScript";
                    // The one-line command goes into "pstm_runScript" in the project's parent
                    // directory, is made executable and is run through sh. The redirect in the
                    // command creates the log, which is polled every 20 ms.
                    FileOutputStream scriptStream = new FileOutputStream(
                            runScriptStr);
                    PrintWriter scriptWriter = new PrintWriter(scriptStream);
                    scriptWriter.println(migStr);
                    scriptWriter.close();
                    scriptStream.close();
                    rt.exec("chmod 755 " + runScriptStr);
                    proc = rt.exec(new String[] { "sh", runScriptStr });
                    _runProc = proc;

                    do {
                        Thread.sleep(20);
                    } while (!(new File(lfl)).exists());
                    // An xterm runs "tail -f" on the log as a separate view. Its process is not
                    // kept.
                    rt.exec(new String[] { "xterm", "-hold", "-sb", "-rightbar", "-si", "-e", "tail", "-f", lfl });

                    // Blocks this worker thread until showProgress sees a completion or failure
                    // marker, an abort, or the end of the run.
                    FileInputStream inp = new FileInputStream(lfl);
                    showProgress(inp);
                    inp.close();
                }

                // Storing the exit code also ends the copy loop in pipeToLog.
                _procState = proc.waitFor();

            } catch (Exception e) {
                Debug.printStackTrace(e);
                JOptionPane.showMessageDialog(_ownerFrame, e.getMessage(), "Error",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    };

    /**
     * Runs on a new thread from Queue. The MPI command keeps "NUM_JOBS_PLACE_HOLDER" where the
     * process count goes, and it is passed with the script name, log, module and project path in a
     * Properties object to the scheduler dialog. Afterwards the same Properties must hold JOBS and
     * CPUs: a missing key makes parseInt throw, so no parameter file is written.
     */
    private Runnable queueRunnable = new Runnable() {

        public void run() {
            if (!copyCMPSegy())
                return;

            String outputName = _outputField.getFileName();
            String filename = FileNameManager.getFileName(outputName, "_"
                    + _type + ".par");

            String tomohome = Preferences.getPrefHome();
            String projectName = FileNameManager.projectName;
            String parFileName;
            if (projectName == null) {
                projectName = _inputField.getFileName();
            }
            // Two parameter files get the same content: one named after the output SEGY and one
            // named after the project or input SEGY.
            parFileName = FileNameManager.getFileName(projectName, "_" + _type
                    + ".par");

            Properties prop = new Properties();
            try {
                String migStr = "";
                TorvaTecConfiguration config = TorvaTecConfiguration
                        .getInstance();
                String mpiFlag = config.getProperty("MPIFLAG");
                if (mpiFlag != null && mpiFlag.length() != 0) {
                    mpiFlag = mpiFlag + " -x LD_LIBRARY_PATH="
                            + Preferences.getPrefHome() + "dlls/lib64:"
                            + "$LD_LIBRARY_PATH";
                } else {
                    mpiFlag = " -x LD_LIBRARY_PATH="
                            + Preferences.getPrefHome() + "dlls/lib64:"
                            + "$LD_LIBRARY_PATH";
                }

                String mpich = "/cluster/mpich/bin/mpirun ";
                String mpi = "/cluster/pstm2d_mpi ";
                String lfl = FileNameManager.getFileName(projectName, "_"
                        + _type + ".log");

                File logf = new File(lfl);
                boolean delrs = true;
                if (logf.exists())
                    delrs = logf.delete();
                if (!delrs) {
                    System.out.println("File " + lfl
                            + "can not be deleted.");
                }
                migStr = tomohome + mpich + mpiFlag + " -np " + "NUM_JOBS_PLACE_HOLDER "
                        + tomohome + mpi + projectName + " > " + lfl + " 2>&1";

                String s = new File(projectName).getParent();
                String runScriptStr = s + "/runScript_pstm.job";
                prop.setProperty("JobType", "MPI");
                prop.setProperty("ScriptString", migStr);
                prop.setProperty("ScriptName", runScriptStr);
                prop.setProperty("LogFile", lfl);
                prop.setProperty("Module", "pstm");
                prop.setProperty("Path", FileNameManager.projectPath);

                JobSchedulerPropertiesDialog d = JobSchedulerFactory
                        .createJobSchedulerPropertyDialog(_ownerFrame, prop);
                d.pack();
                WindowUtil.show(_ownerFrame, d);

                int numOfNodes = Integer.parseInt(prop.getProperty("JOBS"));
                int numOfCPUs = Integer.parseInt(prop.getProperty("CPUs"));
                saveParQueue(filename, numOfNodes, numOfCPUs);
                saveParQueue(parFileName, numOfNodes, numOfCPUs);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Stays -1 while no run has ended. _migrationRunnable sets it to the exit code and pipeToLog resets it after
     * finishing its copy.
     */
    volatile int _procState = -1;

    /**
     * The process that _migrationRunnable last started; showProgress stops following the log once it has ended.
     */
    private volatile Process _runProc = null;

    /**
     * Copies the process's standard output into the log on its own thread, and PrintStream
     * truncates the file first. The loop keeps calling readLine until _procState is no longer -1,
     * which _migrationRunnable sets after waitFor. It then resets the flag to -1 for the next run.
     */
    private void pipeToLog(final Process proc, final String lf) {
        final Process ps = proc;
        final String lof = lf;
        Runnable rnb = new Runnable() {
            public void run() {
                try {
                    LineNumberReader rd = new LineNumberReader(
                            new InputStreamReader(ps.getInputStream()));
                    PrintStream wr = new PrintStream(lof);
                    String line = null;
                    do {
                        line = rd.readLine();
                        if (line != null)
                            wr.println(line);
                    } while (!(_procState != -1));

                    _procState = -1;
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

    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        // Progress events carry the status text as their source and the progress value as their
        // ID.
        if (cmd.equals("Progress")) {
            _statusBar.setText((String) e.getSource());
            _statusBar.setProgressValue(e.getID());
        } else if (cmd.equals("queue")) {
            abortFlag = 0;
            _restart = 0;
            if (!isComplete()) {
                JOptionPane.showMessageDialog(this, incompleteReason);
                return;
            }

            new Thread(queueRunnable).start();

        }

        else if (cmd.equals("apply")) {
            abortFlag = 0;
            if (!isComplete()) {
                JOptionPane.showMessageDialog(this, incompleteReason);
                return;
            }

            // Apply writes the parameter file twice: next to the output, with the result ignored,
            // and under the project or input name. Only a failure of the second write stops the
            // run.
            _restart = 0;
            String s = FileNameManager.getFileName(_outputField.getFileName(),
                    "_" + _type + ".par");
            savePar(s);
            if (FileNameManager.projectName != null) {
                // save pstm2d.par
                s = FileNameManager.getFileName("_" + _type + ".par");
            } else {
                // save input_segyName_pstm2d.par
                s = FileNameManager.getFileName(_inputField.getFileName(), "_"
                        + _type + ".par");
            }

            if (!savePar(s))
                return;

            new Thread(_migrationRunnable).start();
        } else if (cmd.equals("restart")) {
            abortFlag = 0;
            _restart = 1;
            String s = null;
            if (FileNameManager.projectName != null) {
                s = FileNameManager.getFileName("_" + _type + ".par");
            } else {
                s = FileNameManager.getFileName(_inputField.getFileName(), "_"
                        + _type + ".par");
            }
            if (!savePar(s))
                return;

            new Thread(_migrationRunnable).start();
        } else if (cmd.equals("abd")) {
            // Setting the flag first lets a running showProgress report "Aborted by User" when it
            // reads the next progress line.
            abortFlag = 1;
            kill("pstm2d");
        } else if (cmd.equals("snodes")) {
            Dialog dl = new MachineDialog(_ownerFrame, FileNameManager.MachineFile);
            dl.setVisible(true);
        } else if (cmd.equals("manu")) {
            createManual();
        } else if (cmd.equals("exit"))
            dispose();
        else if (cmd.equals("bw10")) {
            selectFileFor(_tex10_0, "lay", 10);
        } else if (cmd.equals("sas")) {
            saveParAs();
        } else if (cmd.equals("opf")) {
            // After a successful load, the toggle at index _opt - 1 is selected and the centre is
            // rebuilt so the VTI row matches the loaded option.
            _statusBar.setBackground(new Color(204, 204, 204));
            String s = chooseFile("par");
            if (load(s)) {
                ((JToggleButton) _west.getComponent(_opt - 1)).setSelected(true);
                getContentPane().remove(_center);
                getContentPane().add(createCenter(), BorderLayout.CENTER);
                pack();
            }
        } else if (cmd.equals("sr")) {
            // The four option commands set _opt and rebuild the centre. The reused widgets keep
            // their text, so only the VTI row appears or disappears.
            _opt = 1;
            getContentPane().remove(_center);
            getContentPane().add(createCenter(), BorderLayout.CENTER);
            pack();
        } else if (cmd.equals("br")) {
            _opt = 2;
            getContentPane().remove(_center);
            getContentPane().add(createCenter(), BorderLayout.CENTER);
            pack();
        } else if (cmd.equals("tr")) {
            _opt = 3;
            getContentPane().remove(_center);
            getContentPane().add(createCenter(), BorderLayout.CENTER);
            pack();
        } else if (cmd.equals("vti")) {
            _opt = 4;
            getContentPane().remove(_center);
            getContentPane().add(createCenter(), BorderLayout.CENTER);
            pack();
        } else if (cmd.equals("dldf")) {
            String path = _workDir.getFileName();
            WorkingDirectionDialog2 d = new WorkingDirectionDialog2(_ownerFrame, path);

            d.pack();
            WindowUtil.show(_ownerFrame, d, 0.5f, 0.2f);
        } else if (cmd.equals("prvsf")) {
            showVelocityScanDialog();
        } else if (cmd.equals("advset")) {
            advSetting();
        }
    }

    /**
     * A modal dialog that reuses the form's own widgets, so edits land directly in the fields that
     * savePar and saveHisFile read, and Ok only disposes. Prestack uses four grid rows: true
     * amplitude, CRP, output range and Ok. Post-stack uses a six-row grid holding true amplitude,
     * output range, two CMP rows and Ok.
     */
    private void advSetting() {
        final JDialog dlg = new JDialog(this, "Options", true);
        Container c = dlg.getContentPane();
        if (postpType == 0)
            c.setLayout(new GridLayout(4, 1));
        else
            c.setLayout(new GridLayout(6, 1));
        JPanel pn2 = new JPanel(new FlowLayout(FlowLayout.LEFT));

        pn2.add(_r1);
        c.add(pn2);

        pn2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pn2.add(_r2);
        if (postpType == 0)
            c.add(pn2);

        pn2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pn2.add(new JLabel("Output Range:    MinX"));
        pn2.add(_tex14_0);
        pn2.add(new JLabel("   MaxX"));
        pn2.add(_tex14_1);
        pn2.add(new JLabel("   DX"));
        pn2.add(_tex14_2);
        c.add(pn2);

        if (postpType == 1) {
            pn2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
            pn2.add(new JLabel("CMP X Coordinate Offset "));
            pn2.add(_cmpXOffsetField);
            pn2.add(new JLabel("      byte "));
            pn2.add(_cmpXOffsetField2);
            c.add(pn2);
            pn2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
            pn2.add(new JLabel("CMP Y Coordinate Offset "));
            pn2.add(_cmpYOffsetField);
            pn2.add(new JLabel("      byte "));
            pn2.add(_cmpYOffsetField2);
            c.add(pn2);
        }

        JPanel pn3 = new JPanel();
        JButton bt = new JButton("Ok");
        bt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                dlg.dispose();
            }
        });
        pn3.add(bt);
        c.add(pn3);
        dlg.pack();

        WindowUtil.show(this, dlg);

    }

    /**
     * A non-modal dialog with defaults 1500 to 2500 step 50. Ok passes the four texts unchecked to
     * ok and hides the dialog, and Cancel only hides it.
     */
    private void showVelocityScanDialog() {
        JDialog dl = new JDialog(this, "Perform Residual Velocity Scan");
        dl.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dl.getContentPane().setLayout(new GridLayout(3, 1, 5, 15));

        Dimension dms = new Dimension(45, 25);
        Dimension dms2 = new Dimension(80, 25);

        final JTextField tex2_0 = new JTextField("1500");
        final JTextField tex2_1 = new JTextField("2500");
        final JTextField tex2_2 = new JTextField("50");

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
        hp.add(Box.createRigidArea(new Dimension(50, 10)));
        dl.getContentPane().add(hp);

        final JTextField tex1_0 = new JTextField("");

        hp = new JPanel();
        hp.setLayout(new BoxLayout(hp, BoxLayout.X_AXIS));
        hp.add(new JLabel(" Output SEGY File:  "));
        hp.add(tex1_0);
        JButton bt = new JButton("Browse");
        bt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                selectFileFor(tex1_0, "sgy", 12);
            }
        });
        hp.add(bt);
        dl.getContentPane().add(hp);

        hp = new JPanel();
        bt = new JButton("Ok");
        bt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                ok(tex2_0.getText(), tex2_1.getText(), tex2_2.getText(), tex1_0
                        .getText());
                dl.setVisible(false);
            }
        });
        hp.add(bt);
        bt = new JButton("Cancel");
        bt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                dl.setVisible(false);
            }
        });
        hp.add(bt);
        dl.getContentPane().add(hp);

        dl.setLocation(this.getLocation());
        dl.setSize(500, 150);
        dl.setVisible(true);

    }

    /**
     * Writes the velocity scan parameter file under the project name, or under the input SEGY name
     * when there is no project, then starts _migrationRunnable. The run is started even when writing the file
     * failed.
     */
    private void ok(String s1, String s2, String s3, String s4) {
        String pf = null;
        if (FileNameManager.projectName != null) {
            // Save pstm2d_vel.par
            pf = FileNameManager.getFileName("_pstm2d_vel.par");
        } else {
            // save input_segyName_pstm2d_vel.par
            pf = FileNameManager.getFileName(_inputField.getFileName(), "_"
                    + _type + "_vel.par");
        }

        try {
            // Uses the same header-and-value layout as the main parameter file, framed by
            // "$PSTMVEL" and "&PSTMVEL". The processor line receives cores per node as typed.
            PrintWriter wr = new PrintWriter(new FileOutputStream(pf));

            wr.println("$PSTMVEL");
            wr.println("<T>PSTMVEL</T>");
            wr.println("<H>Help</H>");

            wr.println("#Velocity Range (Min, Max, Inc) [F3]");
            wr.println(s1 + " " + s2 + " " + s3);

            wr.println("#RMS Velocity File [B,mdl]");
            wr.println(_modelField.getFileName());

            wr.println("#Output SEGY File [B,sgy]");
            wr.println(s4);

            wr.println("#Number of Processors [I1]");
            wr.println(_cpus.getText());

            wr.println("&PSTMVEL");

            wr.close();
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
        new Thread(this._migrationRunnable).start();
    }

    /**
     * Follows the log until the run reports its end. Relevant lines look like Progress:a:b:...,
     * and they need at least four colon-separated fields. Only a = 0 counts; b = -1 means
     * finished, b = -2 means failed, and any other b is the progress value. At end of file it
     * sleeps 50 ms and reads again, so it returns only after one of those markers, an abort or
     * the end of the run's process.
     */
    private boolean showProgress(InputStream inp) {
        if (inp == null)
            return false;
        boolean set = true;
        boolean done = true;
        String line = null;
        String[] st = null;
        String lastLine = null;
        boolean ended = false;

        // Queue, Apply and Restart stay disabled until this method returns, so a second run cannot
        // be started from the form meanwhile.
        _southBut[0].setEnabled(false);
        _southBut[1].setEnabled(false);
        _southBut[2].setEnabled(false);
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(inp));
            while (set) {
                line = br.readLine();
                // At end of file it checks whether the run's process has ended. The next null read
                // after that ends the loop with a failure message.
                if (line == null) {
                    // Once the run has ended, one more pass reads what it wrote last.
                    if (ended) {
                        done = false;
                        if (lastLine == null)
                            lastLine = "PSTM ended without reporting completion.";
                        break;
                    }
                    ended = _runProc != null && !_runProc.isAlive();
                    Thread.sleep(50);
                    continue;
                }

                line = line.trim();
                if (line.length() == 0 || line.equals("EOD"))
                    continue;

                // The last line containing "PSTM ERROR" becomes the message shown if the run ends
                // without completing.
                if (line.indexOf("PSTM ERROR") >= 0) {
                    lastLine = line;
                }

                if (!line.startsWith("Progress"))
                    continue;

                st = line.split(":");
                if (st.length < 4)
                    continue;

                // "Progress:0:37:x" yields v0 = 0 and v = 37, so the bar shows 37. Lines with
                // another second field are skipped.
                int v0 = Integer.parseInt(st[1]);
                if (v0 != 0)
                    continue;

                int v = Integer.parseInt(st[2]);
                if (v == -1) {
                    // Clearing set ends the loop at the next test, because continue skips the
                    // progress update.
                    set = false;
                    _statusBar.setText(" ");
                    done = true;
                    continue;
                } else if (v == -2) {
                    _statusBar.setText("Error");
                    done = false;
                    break;
                } else if (abortFlag == 0) {
                    _statusBar.setText("Migration in Progress...");
                } else if (abortFlag == 1) {
                    _statusBar.setText("About");
                    set = false;
                    done = false;
                }
                _statusBar.setProgressValue(v);
            }

            br.close();
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }

        _southBut[0].setEnabled(true);
        _southBut[1].setEnabled(true);
        _southBut[2].setEnabled(true);
        // On completion the bar is filled, a history file is written next to the output, and
        // listeners get "PSTM_sgy".
        if (done) {
            _statusBar.setProgressValue(1.0f);
            saveHisFile(_outputField.getFileName());
            JOptionPane.showMessageDialog(this, "PSTM has been completed");

            if (_changeSupport != null) {
                _changeSupport.firePropertyChange("PSTM_sgy", null, Boolean.valueOf(true));

            }
        } else {
            JOptionPane.showMessageDialog(this, (abortFlag == 1) ? "Aborted by User"
                    : lastLine);
        }
        _statusBar.setProgressValue(0);
        return done;
    }

    /**
     * Runs only when osName is not "window". It launches "kill_<tp>" from the cluster directory
     * with the machine file as argument and re-enables the buttons at once, without waiting for
     * that command.
     */
    private void kill(String tp) {
        if (FileNameManager.osName != "window") {
            String tomohome = Preferences.getPrefHome();

            String cmd = tomohome + "/cluster/kill_" + tp + "  "
                    + FileNameManager.MachineFile;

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
     * Reads only the model's first line as nx, nz, dx, an optional dz when there are seven tokens,
     * then x0, z0 and unit. The last X is x0 + dx * (nx - 1), so 201 samples at 12.5 from 0 give
     * 2500.0. A short line or bad token returns false and leaves the fields unchanged.
     */
    private boolean setModelParameters(String rmsFileName) {
        if (rmsFileName == null || rmsFileName.trim().length() == 0)
            return false;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(
                    rmsFileName));
            String line = reader.readLine();
            StringTokenizer tokenizer = new StringTokenizer(line);
            reader.close();
            int m = tokenizer.countTokens();
            int nx = Integer.parseInt(tokenizer.nextToken());
            Integer.parseInt(tokenizer.nextToken()); // nz
            float dx = Float.parseFloat(tokenizer.nextToken());
            float dz = dx;
            if (m == 7) {
                dz = Float.parseFloat(tokenizer.nextToken());
            }
            float x0 = Float.parseFloat(tokenizer.nextToken());
            Float.parseFloat(tokenizer.nextToken()); // z0
            Integer.parseInt(tokenizer.nextToken()); // unit
            float x1 = x0 + dx * (nx - 1);
            Debug.printMessage("Set Max X: " + x1);
            _tex14_0.setText("" + x0);
            _tex14_1.setText("" + x1);
            _tex14_2.setText("" + dx);
            return true;
        } catch (Exception e) {
            Debug.printStackTrace(e);
            return false;
        }
    }

    private boolean setPrepSegyParameters(String segyFileName) {
        // A null argument falls back to the input field's name. Browsing passes the newly chosen
        // name instead.
        if (segyFileName == null) {
            segyFileName = _inputField.getFileName();
        }
        if (segyFileName == null || segyFileName.trim().length() == 0)
            return false;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(segyFileName, "r");
            raf.seek(3200 + 54);
            int iunit = raf.readShort(); // measurement unit
            String unitString = null;

            // Unit 2 labels the file in feet, sets the aperture to 4000 * 3280.0 / 1000.0 =
            // 13120.0 and later uses 656 instead of 200 as the section spacing.
            if (iunit == 1) {
                unitString = "(m)";
            } else if (iunit == 2) {
                unitString = "(ft)";
                _tex8_0.setText(String.valueOf(4000 * 3280.0 / 1000.0));
            } else if (iunit == 3) {
                unitString = "(km)";
            } else {
                unitString = "";
            }
            raf.seek(3200 + 60);
            int ns = raf.readInt();

            raf.seek(3200 + 76);
            // Two ints are read, scaled by 1/10 and made absolute, and the larger becomes the max
            // offset. For example, -12000 and 24000 give 2400.0.
            float minOffset = Math.abs((float) (raf.readInt()) / 10f);
            float maxOffset = Math.abs((float) (raf.readInt()) / 10f);

            float doffset = 200f;
            maxOffset = Math.max(minOffset, maxOffset);

            minOffset = 0;

            float ff1 = (float) (raf.readInt()) / 10f;
            float ff2 = (float) (raf.readInt()) / 10f;
            float ff3 = (float) (raf.readInt()) / 10f;
            float ff4 = (float) (raf.readInt()) / 10f;

            // Each pair is reset when either value is not positive or is above 500, so 0 and 12
            // become 8 and 8. Low takes ff1 and high takes ff4, truncated to ints.
            if (ff1 <= 0 || ff2 <= 0 || ff1 > 500 || ff2 > 500) {
                ff1 = ff2 = 8f;
            }

            if (ff3 <= 0 || ff4 <= 0 || ff3 > 500 || ff4 > 500) {
                ff3 = ff4 = 48f;
            }

            _tex6_0.setText("" + (int) ff1);
            _tex6_1.setText("" + (int) ff4);

            raf.seek(3200 + 72);
            float traceSpacing = (float) (raf.readInt()) / 10.0f;

            raf.seek(3200 + 20);
            // nz is read unsigned and the short at offset 16 is divided by 1000. For 1001 and 4000
            // that gives dz = 4.0 and intmax = 4000.0, which serves as both input length and max
            // output time.
            int nz = raf.readUnsignedShort();

            raf.seek(3200 + 16);
            float dz = (float) (raf.readShort()) / 1000.0f;
            float intmax = dz * (nz - 1);
            float outtmax = intmax;

            raf.seek(3200 + 160);
            float dm = (float) (raf.readInt()) / 10.0f;
            // A datum already present, from a load or typed by the user, is kept.
            if (_tex11_0.getText().trim().equals(""))
                _tex11_0.setText("" + dm);
            raf.seek(3200 + 492);
            short rv = raf.readShort();
            // A zero replacement velocity leaves the field blank, which savePar writes as 0.
            if (rv == 0)
                _tex11_1.setText("");
            else
                _tex11_1.setText("" + rv);
            raf.close();

            _tex2_0.setText("" + 1);
            // The shot range becomes 1 to the header's count with step 1. A count of 0 leaves the
            // last shot blank.
            if (ns == 0)
                _tex2_1.setText("");
            else
                _tex2_1.setText("" + ns);

            _tex2_2.setText("1");
            float doff = 200.0f;
            if (iunit == 2) {
                doff = 656.0f;
            }

            _tex16_1.setText("" + maxOffset);
            // With feet, 3280 / 656 + 1.5 = 6.5 gives 6 sections. With metres, 2400 / 200 + 1.5
            // gives 13.
            _tex16_2.setText("" + (int) (maxOffset / doff + 1.5));
            _tex7_0.setText("" + traceSpacing);
            _tex3_0.setText("" + intmax);
            _tex15_0.setText("0");
            _tex15_1.setText("" + outtmax);
            _tex15_2.setText("" + dz);
        } catch (Exception e) {
            Debug.printStackTrace(e);
            try {
                if (raf != null)
                    raf.close();
            } catch (Exception ce) {
            }
            return false;
        }
        return true;
    }

    /**
     * Does nothing without a project. Otherwise it overwrites the input with the last "_prep."
     * SEGY and the output with a new "_pstm." name.
     */
    private void setFileName1() {

        if (FileNameManager.projectName == null) {
            return;
        }

        // input segy file name
        String inSegyName = FileNameManager.getLastProcessBaseFileName(
                "_prep.", ".sgy");
        _inputField.setFileName(inSegyName);

        String outSegyName = FileNameManager.getNewProcessBaseFileName(
                "_pstm.", ".sgy");
        _outputField.setFileName(outSegyName);

    }

    /**
     * Project defaults, used only when no parameter file could be loaded. The working directory
     * from psdmParms replaces the cluster local directory set in createWidgets.
     */
    private void setFileName2() {

        if (FileNameManager.projectName != null) {

            // get and set RMS velocity file name
            String timeModelName = getRmsFileName();
            _modelField.setFileName(timeModelName);

            // get and set Topography file
            String layerFileName = FileNameManager.getLastFileName(".lay");
            _tex10_0.setText(layerFileName);

        }

        // set working directory
        psdmParms parms = new psdmParms("pstm_kirchhoff");
        _workDir.setFileName(parms.workingDirectory);
    }

    /**
     * Picks the most recently modified of the XT, VX and VT models, and an absent name counts as
     * time 0. Ties go to the earlier of XT, VX and VT, so times 100, 300 and 200 select VX. When
     * none exists, the plain "_rmsvel." model is returned.
     */
    private String getRmsFileName() {

        String nameXT = FileNameManager.getLastProcessBaseFileName(
                "_rmsvel_XT.", ".mdl");
        String nameVX = FileNameManager.getLastProcessBaseFileName(
                "_rmsvel_VX.", ".mdl");
        String nameVT = FileNameManager.getLastProcessBaseFileName(
                "_rmsvel_VT.", ".mdl");

        if (nameXT == null && nameVX == null && nameVT == null) {
            return FileNameManager.getLastProcessBaseFileName("_rmsvel.",
                    ".mdl");
        }

        File f;
        long xt = 0, vx = 0, vt = 0;

        if (nameXT != null) {
            f = new File(nameXT);
            xt = f.lastModified();
        }

        if (nameVX != null) {
            f = new File(nameVX);
            vx = f.lastModified();
        }

        if (nameVT != null) {
            f = new File(nameVT);
            vt = f.lastModified();
        }

        String name = nameXT;
        long time = xt;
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
     * A blank input name shows an error. Otherwise DisplayGeometry2D opens with that name.
     */
    private void geometryMap() {
        String inSegyFileName = _inputField.getFileName();

        if (inSegyFileName == null || inSegyFileName.trim().length() == 0) {

            String msg = "Error: SEGY file is not valid.";
            JOptionPane.showMessageDialog(this, msg, "Error",
                    JOptionPane.ERROR_MESSAGE);
            return;

        }

        new DisplayGeometry2D(this, inSegyFileName, null);

    }

    /**
     * Writes an XML history next to the output, replacing its extension: "/d/line1.sgy" gives
     * "/d/line1.hst", and a name without a dot after position 0 gets ".hst" appended. The
     * Parameters element repeats part of the parameter file, and any failure is only logged.
     */
    private void saveHisFile(String output) {
        try {
            int p = output.lastIndexOf('.');
            String xmlFile = null;
            if (p > 0) {
                xmlFile = output.substring(0, p) + ".hst";
            } else {
                xmlFile = output + ".hst";
            }

            File f = new File(xmlFile);
            if (f.exists()) {
                f.delete();
            }

            String input = _inputField.getFileName();

            Document xdoc = XmlUtility.createXMLDocument();

            Element rootEle = xdoc.createElement("ThrustLineHistory");
            xdoc.appendChild(rootEle);

            Element fieldEle;
            Element subfieldEle;
            String value;

            value = FileNameManager.projectName;
            // A missing project is recorded as the text "null".
            if (value == null)
                value = "null";
            fieldEle = xdoc.createElement("project");
            XmlUtility.appendTextNode(fieldEle, "Name", value, xdoc);
            rootEle.appendChild(fieldEle);

            fieldEle = xdoc.createElement("module");
            XmlUtility.appendTextNode(fieldEle, "Name", "PSTM", xdoc);
            rootEle.appendChild(fieldEle);

            fieldEle = xdoc.createElement("parent");
            XmlUtility.appendTextNode(fieldEle, "Name", FileNameManager
                    .getFileName(input, ".hst"), xdoc);
            rootEle.appendChild(fieldEle);

            fieldEle = xdoc.createElement("input");
            XmlUtility.appendTextNode(fieldEle, "Name", input, xdoc);
            rootEle.appendChild(fieldEle);

            subfieldEle = xdoc.createElement("Model");
            XmlUtility.appendTextNode(subfieldEle, "Name", _modelField
                    .getFileName(), xdoc);
            fieldEle.appendChild(subfieldEle);

            subfieldEle = xdoc.createElement("Parameters");
            if (_tex2_1.getText() != null && !_tex2_1.getText().equals("")) {
                value = _tex2_0.getText() + " " + _tex2_1.getText() + " "
                        + _tex2_2.getText();
            } else {
                value = _tex2_0.getText() + " " + 0 + " " + _tex2_2.getText();
            }
            XmlUtility.appendTextNode(subfieldEle, "Shot_Range_Min_Max_Inc",
                    value, xdoc);
            XmlUtility.appendTextNode(subfieldEle,
                    "Max_Input_Data_Length_ms", _tex3_0.getText(), xdoc);
            value = (_opt==4?_vtiField.getFileName():"");
            XmlUtility.appendTextNode(subfieldEle, "VTI_Eta_File", value, xdoc);

            XmlUtility.appendTextNode(subfieldEle, "Frequency_Low", _tex6_0
                    .getText(), xdoc);
            XmlUtility.appendTextNode(subfieldEle, "Frequency_High", _tex6_1
                    .getText(), xdoc);
            value = _tex7_0.getText();
            XmlUtility.appendTextNode(subfieldEle, "Receiver_Spacing", value, xdoc);

            value = _tex8_0.getText();
            XmlUtility.appendTextNode(subfieldEle, "Migration_Aperture",
                    value, xdoc);

            value = _r1.isSelected() ? "1" : "0";
            XmlUtility.appendTextNode(subfieldEle,
                    "True_Amplitude_1_On_0_Off", value, xdoc);

            if (_tex11_1.getText() != null
                    && !_tex11_1.getText().trim().equals("")) {
                value = _tex11_0.getText() + " " + _tex11_1.getText();
            } else {
                value = _tex11_0.getText() + " " + 0;
            }

            XmlUtility.appendTextNode(subfieldEle,
                    "Datum_and_Replacement_Velocity", value, xdoc);
            fieldEle.appendChild(subfieldEle);

            fieldEle = xdoc.createElement("output");
            XmlUtility.appendTextNode(fieldEle, "Name", output, xdoc);
            rootEle.appendChild(fieldEle);

            // save the document to the file
            XmlUtility.saveXMLDocument(xdoc, xmlFile);
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
    }

    /**
     * The manual path is Preferences.dirName cut at its last separator, followed by
     * "doc/ThrustLine_PSTM.pdf". Windows opens it through cmd "start". Other systems use the
     * configured PDF reader command. A failed launch shows a warning.
     */
    private void createManual() {
        String path = "ThrustLine_";
        String name = "doc/" + path + "PSTM.pdf";
        String osname = System.getProperty("os.name").toLowerCase();
        int fp = Preferences.dirName
                .lastIndexOf(System.getProperty("file.separator"));
        String file = Preferences.dirName.substring(0, fp)
                + System.getProperty("file.separator") + name;
        if (osname.indexOf("windows") >= 0) {
            // for windows
            String[] comm = {"cmd.exe", "/c", "start", "acrord32", file};
            try {
                Runtime rt = Runtime.getRuntime();
                rt.exec(comm);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, (file + " can not be opened."),
                        "Warning", JOptionPane.WARNING_MESSAGE);
            }
        } else {
            // for UNIX

            TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
            String[] command = config.getPDFReaderCommand(file);
            try {
                Runtime rt = Runtime.getRuntime();
                rt.exec(command);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, (file + " can not be opened."),
                        "Warning", JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    /**
     * Prestack and inputs already named "_poststackCMP.sgy" need no copy. Otherwise both CMP
     * positions must be set. If only one is blank, the parse below fails and shows the
     * invalid-offset error. An entered position of 181 becomes offset 180, and the lengths are
     * passed unchanged.
     */
    private boolean copyCMPSegy() {
        if (postpType == 0)
            return true;

        String inSegyFileName = _inputField.getFileName();
        if (inSegyFileName.endsWith("_poststackCMP.sgy"))
            return true;

        String tmpSegyFileName = getCMPSegyFileName(inSegyFileName);
        // the default values. Use byte - 1 because the source code use start index 0
        int cmpXOffset = 180, cmpXOffset2 = 4, cmpYOffset = 184, cmpYOffset2 = 4;

        try {
            String s1 = _cmpXOffsetField.getText();
            String s2 = _cmpYOffsetField.getText();

            if (s1 != null && s1.trim().length() == 0)
                s1 = null;

            if (s2 != null && s2.trim().length() == 0)
                s2 = null;

            if (s1 == null && s2 == null) {
                String msg = "Warning:  the CMP Offset in \"Option | Advenced Settings\" is empty";
                JOptionPane.showMessageDialog(this, msg, "Warning",
                        JOptionPane.WARNING_MESSAGE);
                return false;
            }

            cmpXOffset = Integer.parseInt(_cmpXOffsetField.getText().trim()) - 1;
            cmpXOffset2 = Integer.parseInt(_cmpXOffsetField2.getText().trim());
            cmpYOffset = Integer.parseInt(_cmpYOffsetField.getText().trim()) - 1;
            cmpYOffset2 = Integer.parseInt(_cmpYOffsetField2.getText().trim());
        } catch (Exception e) {
            String msg = "Error:  the CMP Offset in \"Option | Advenced Settings\" is not valid.\n"
                    + e.getMessage();
            JOptionPane.showMessageDialog(this, msg, "Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        try {
            // The copy receives the elevation datum and the status bar, and any exception,
            // including an unparsable datum, shows an error and returns false.
            CopyCMPSegyFile copy = new CopyCMPSegyFile();
            copy.run(inSegyFileName, tmpSegyFileName, cmpXOffset,
                    cmpXOffset2, cmpYOffset, cmpYOffset2,
                    getElevationDatum(), _statusBar);

        } catch (Exception e) {
            String msg = "Error to copy CMP coordinate to new SEGY file.\n"
                    + e.getMessage();
            JOptionPane.showMessageDialog(this, msg, "Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        _statusBar.setText(" ");
        _statusBar.setProgressValue(0);
        return true;
    }
}
