/*
 * Runs a non-modal dialog that stacks traces by common shot, common receiver or both, and computes
 * a time for each stacked gather through StackEditPicksDoc. The user can view and hand-edit those
 * times, then write them to a traveltime file or apply them to the project picks. Run validates
 * the form, writes the parameter file with runOk=0 and stacks on a background thread; only on
 * success does runTask rewrite runOk=1 and save the result files that loadParameters later reads
 * back. The okay, dirty1, dirty2 and stop fields tie these threads to Apply and Close, and plots
 * call back through nextGather, gotoGather, setPick and setThreshold.
 */
package com.torvatec.tomoplus.StackEditPicks;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.segy.Shot;
import com.torvatec.tomoplus.timepicker.PlotParameters;
import com.torvatec.tomoplus.timepicker.Receiver;
import com.torvatec.tomoplus.timepicker.TimePickerApp;
import com.torvatec.tomoplus.timepicker.TimePickerDoc;
import com.torvatec.util.ByteUtil;
import com.torvatec.Debug;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.BevelBorder;

/**
 * Acts as the PlotListener of every plot that calls AddListener(this), so the stack plots and the
 * single-gather plots can send navigation requests back here.
 */
public class StackEditPicksDialog extends JDialog implements StackEditPicksPlot.PlotListener{
	/**
	 * Supplies the project document, the view's plot parameters and the multi-file settings.
	 * cancel sets it to null, so no method may run against it after the dialog has closed.
	 */
	public TimePickerApp app;
	/**
	 * Created fresh by runStack on each run, or by loadFiles when results are reloaded. Stacking,
	 * time calculation, file I/O and the apply tasks all go through it, so Save Edited Time, Apply
	 * and the gather views need one of those two paths to have run first.
	 */
	private StackEditPicksDoc editDoc;
	
	/**
	 * plot1 and plot2 fill the upper and lower trace panels. tplot is the single-gather plot that
	 * addCSGTracePanel or addCRGTracePanel puts in the upper panel, and nextGather enables or
	 * disables its buttons.
	 */
	private StackEditPicksPlot plot1, plot2, tplot;
	private JPanel tracePanel1, tracePanel2;
	private Field minField, maxField, aboveField, belowField, radiusField, shiftTimeField;
    private JCheckBox shotBox, receiverBox, traceEditBox;
	private JButton okButton, cancelButton;

	private JRadioButton outgttRBtn, projectRBtn;
	private FilePanel outputFilePanel;
	private JRadioButton shotRBtn, receiverRBtn, bothRBtn;
	private JButton applyButton;
	private StatusBar statusBar;
	
	/**
	 * Set to 1 once stacking results exist for parmFileName, either after a successful run or
	 * after a reload of a file with runOk=1; otherwise 0. apply and stackInformation refuse to go
	 * on at 0, and a project-pick update puts it back to 0.
	 */
	private int okay;
	/**
	 * Base name passed to getFileName to derive all sixteen result file names. run and
	 * loadParameters set it, and the time-saving methods write next to it.
	 */
	private String parmFileName;
	
	/**
	 * Copies of the form values made by run or loadParameters. The time fields hold milliseconds
	 * as typed and are divided by 1000 wherever they are handed to the document or the plots.
	 */
	private float minOffset;
	private float maxOffset;
	private float timeAbove;
	private float timeBelow;
	private float radius;
	private float shiftTime;
	private boolean shotOk;
	private boolean receiverOk;
	private boolean traceEditOk;
	
	private String outputFileName;
	/**
	 * 1 means write a traveltime file and 2 means update project picks; 0 means no choice was
	 * made. run and apply derive it from the radio buttons.
	 */
	private int outputType;
	/**
	 * 1 means shot, 2 receiver and 3 both; 0 means no choice was made. applyTask uses it together
	 * with outputType to pick one of six document tasks.
	 */
	private int applayType;
	/**
	 * Next row to fill in the shot or receiver stack arrays. They are reset only when ifile is 0,
	 * so in multi-file mode the rows of all projects are concatenated in processing order.
	 */
	private int traceIndexS, traceIndexR;
	/**
	 * Set by setPick when a time in the shot (type 11) or receiver (type 21) stack plot is edited.
	 * They are cleared whenever that time array is written, and cancel offers to save while either
	 * is set.
	 */
	private boolean dirty1 = false;
	private boolean dirty2 = false;
	
	/**
	 * Values read from the first SEG-Y file during a run. np is the sample count of input traces,
	 * interval the sample interval in microseconds, and sampleNum the length of the stacked time
	 * window.
	 */
	public int sampleNum, np, dataFormat, mUnit, interval;
	public float dt;
	/**
	 * Each trace array has one row of sampleNum samples per shot gather, and each count array has
	 * one entry per shot. Row order follows app.doc.shots in single-project mode, or the
	 * concatenated projects in multi-file mode.
	 */
	public float[][] stackShotTraces, stackShotTracesSuper, stackShotTracesAll;
	public int[] stackShotNum, stackShotNumSuper2, stackShotNumSuper3, stackShotNumAll;
	public float[] stackShotTime;
	/**
	 * Receiver counterparts of the shot arrays, with one row per receiver in the same order as the
	 * receivers used during stacking.
	 */
	public float[][] stackReceiverTraces, stackReceiverTracesSuper, stackReceiverTracesAll;
	public int[] stackReceiverNum, stackReceiverNumSuper2, stackReceiverNumSuper3, stackReceiverNumAll;
	public float[] stackReceiverTime;
	
	/**
	 * Scratch arrays for the one gather shown in the gather view; initBuff or initBuff2 sizes
	 * them, and addCSGTracePanel and addCRGTracePanel refill them each time.
	 */
	private float[][] csrgTraces;
	public float[] stackTraceTime, csrgTraceTime;
	
	/**
	 * Zero-based index of the shot or receiver shown in the gather view. The plot title shows the
	 * index plus 1.
	 */
	private int csgIndex = 0, crgIndex = 0;
	/**
	 * Filled by getStation for the current receiver gather and then passed to getTarce so it reads
	 * that receiver's traces.
	 */
	private int[] seqTrace = null;

	/**
	 * Shared I/O buffers for the gather view and saveSEGY. The stacking methods use local buffers
	 * of the same names instead.
	 */
	private byte[] segyBuf, traceBuf, byteBuf;
	private ByteUtil byteUtil;
	
	/**
	 * Plot scaling kept across redraws so zoom and gain survive switching views. The s and r sets
	 * are seeded from each other, so shot and receiver views start with the same scale.
	 */
	private PlotParameters sParms;
	private PlotParameters s2Parms;
	private PlotParameters stParms;    // each shot
	
	private PlotParameters rParms;
	private PlotParameters r2Parms;
	private PlotParameters rtParms;    // each receiver
	
	/**
	 * getDisplayType maps the four label strings s1 to s4 to display types 1 to 4. setDisplayBox
	 * adds only the labels for the gather kinds that were stacked.
	 */
	private JComboBox<String> displayComboBox;
	private boolean displayComboBoxOk = true;
	private String s1 = "Shot Stack Time";
	private String s2 = "Common Shot Trace Time";
	private String s3 = "Receiver Stack Time";
	private String s4 = "Common Receiver Trace Time";
	/**
	 * Threshold line drawn on the time plots. setThreshold updates it, and it is written to and
	 * read from the parameter file.
	 */
	private float threshold = 0.0f;
    /**
     * Set by cancel and checked by the stacking loops, which break early. runTask then skips
     * saving and display, so okay stays 0.
     */
    private boolean stop;
    
	public StackEditPicksDialog(Frame frame, TimePickerApp app){
		super(frame, false);
        this.setTitle("Edit Picks from Stacking Traces");
        
        // app must be assigned before addPanel runs, because addInputPanel reads app.doc to decide
        // whether the trace-edit box is enabled.
        this.app = app;
		addMenu();
		
		addPanel();
		
		// Closing the window goes through cancel, the same as the Close button and menu item, so
		// unsaved edits are offered for saving and the plots are disposed.
		WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        };
        this.addWindowListener(l);
	}
	
    /**
     * The File menu loads, saves or runs nothing directly: Save Parameters goes through run with a
     * file name, and Save Edited Time writes only the time array of the current display.
     */
    private void addMenu(){
        JMenuBar mb = new JMenuBar();
        this.setJMenuBar(mb);

        JMenu fileMenu = new JMenu("File");
        mb.add(fileMenu);
		
        JMenuItem loadItem = new JMenuItem("Load Parameters");
        fileMenu.add(loadItem);
        ActionListener l = new ActionListener(){
            public void actionPerformed(ActionEvent e) {
            	loadParameters();
            }
        };
        loadItem.addActionListener(l);
        
        JMenuItem saveItem = new JMenuItem("Save Parameters");
        fileMenu.add(saveItem);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	saveParameters();
            }
        };
        saveItem.addActionListener(l);
        
        fileMenu.addSeparator();
        
        // Reuses saveItem for a second menu entry. The earlier item keeps its own listener,
        // because each item is added and wired before the variable is reassigned.
        saveItem = new JMenuItem("Save Edited Time");
        fileMenu.add(saveItem);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	saveTime();
            }
        };
        saveItem.addActionListener(l);
        
        fileMenu.addSeparator();
        
		JMenuItem exitItem = new JMenuItem("Close");
		fileMenu.add(exitItem);
		l = new ActionListener(){
			public void actionPerformed(ActionEvent e){
				cancel();
			}
		};
		exitItem.addActionListener(l);

        JMenu infoMenu = new JMenu("Information");
        mb.add(infoMenu);

        JMenuItem stackInfoItem = new JMenuItem("Stack Information");
        infoMenu.add(stackInfoItem);
        l = new ActionListener(){
            public void actionPerformed(ActionEvent e) {
            	stackInformation();
            }
        };
        stackInfoItem.addActionListener(l);
    }
    
    /**
     * Builds a form column on the west, a trace area in the centre with the display selector above
     * two stacked plot panels, and a status bar at the bottom.
     */
    private void addPanel(){
    	JPanel inputPanel = new JPanel();
    	inputPanel.setLayout(new BorderLayout());
    	inputPanel.setBorder(new BevelBorder(BevelBorder.RAISED));
    	this.add(inputPanel, BorderLayout.WEST);
    	
    	JPanel panel = new JPanel();
    	inputPanel.add(panel, BorderLayout.NORTH);
    	
        addInputPanel(panel);
   
        JPanel tracePanel = new JPanel();
        tracePanel.setLayout(new BorderLayout());
        add(tracePanel, BorderLayout.CENTER);
        
        inputPanel = new JPanel();
        inputPanel.setLayout(new FlowLayout());
        tracePanel.add(inputPanel, BorderLayout.NORTH);
        
        JLabel label = new JLabel("Edit Picks from Stacking Traces: ");
        inputPanel.add(label);
        displayComboBox = new JComboBox<String>();
		displayComboBox.setMinimumSize(new Dimension(200, 24));
		displayComboBox.setEditable(false);
		inputPanel.add(displayComboBox);
        // Selecting a display redraws the plots on a separate thread through updateDisplay;
        // changes made while displayComboBoxOk is false are ignored there.
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               updateDisplay();
            }
        };
        displayComboBox.addActionListener(l);
        
        inputPanel = new JPanel();
        // Two equal rows: tracePanel1 on top holds plot1 or a gather plot, and tracePanel2 below
        // holds plot2.
        inputPanel.setLayout(new GridLayout(2, 1));
        tracePanel.add(inputPanel, BorderLayout.CENTER);
        
        tracePanel1 = new JPanel();
        tracePanel1.setLayout(new BorderLayout());
        tracePanel1.setBorder(new BevelBorder(BevelBorder.LOWERED));
        tracePanel1.setPreferredSize(new Dimension(1000, 400));
        inputPanel.add(tracePanel1);
        
        tracePanel2 = new JPanel();
        tracePanel2.setLayout(new BorderLayout());
        tracePanel2.setBorder(new BevelBorder(BevelBorder.LOWERED));
        tracePanel2.setPreferredSize(new Dimension(1000, 400));
        inputPanel.add(tracePanel2);
        
        statusBar = new StatusBar();
        this.add(statusBar, BorderLayout.SOUTH);
        // Has to come after addInputPanel, because it reads shotBox and receiverBox and enables
        // okButton, which that method creates.
        setRunButtons();
    }
    
	/**
	 * Lays out the form in a single GridBag column; row increases by one per component, so the
	 * order of the add calls is the on-screen order.
	 */
	private void addInputPanel(JPanel contentPane) {
		GridBagLayout contentLayout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(contentLayout);
		
		int row = 0;
		JLabel label = new JLabel("Stack Trace Offset Range:");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 5, 10);
		contentLayout.setConstraints(label, c);
		contentPane.add(label);
		
	    minField = new Field("Minimum:  ", null, 0, 0, 100);
	    minField.setColumns(8);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx =1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 50, 0, 10);
		contentLayout.setConstraints(minField, c);
		contentPane.add(minField);
		
		maxField = new Field("Maximum: ", null, 0, 0, 100);
		maxField.setColumns(8);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 50, 0, 10);
		contentLayout.setConstraints(maxField, c);
		contentPane.add(maxField);
		
		radiusField = new Field("Super Stack Radius:  ", null, 0, 0, 140);
		radiusField.setColumns(8);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		contentLayout.setConstraints(radiusField, c);
		contentPane.add(radiusField);

		label = new JLabel("Time Window:");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 5, 10);
		contentLayout.setConstraints(label, c);
		contentPane.add(label);
		
		aboveField = new Field("Above Pick (ms):  ", null, 0, 0, 100);
		aboveField.setColumns(8);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 50, 0, 10);
		contentLayout.setConstraints(aboveField, c);
		contentPane.add(aboveField);
		
		belowField = new Field("Below Pick (ms): ", null, 0, 0, 100);
		belowField.setColumns(8);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 50, 0, 10);
		contentLayout.setConstraints(belowField, c);
		contentPane.add(belowField);

		shiftTimeField = new Field("Maximum Time Shift (ms): ", null, 0, 0, 180);
		shiftTimeField.setColumns(8);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		contentLayout.setConstraints(shiftTimeField, c);
		contentPane.add(shiftTimeField);
		
		traceEditBox = new JCheckBox("Apply Trace Edit (Kill & Reverse)");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		contentLayout.setConstraints(traceEditBox, c);
		contentPane.add(traceEditBox);
		// Kill and reverse editing can be requested only when the project has such edits; run
		// reads the box only while it is enabled, so a disabled box always yields traceEditOk
		// false.
		if(app.doc.hasKillReverse() == false){
			traceEditBox.setEnabled(false);
		}
		
		shotBox = new JCheckBox("Common Shot");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		contentLayout.setConstraints(shotBox, c);
		contentPane.add(shotBox);

		receiverBox = new JCheckBox("Common Receiver");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		contentLayout.setConstraints(receiverBox, c);
		contentPane.add(receiverBox);
		
		// The Run button starts a full run by calling run with a null name. It stays disabled
		// until setRunButtons sees at least one gather type checked.
		ActionPanel action = new ActionPanel("Run", null, null);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(10, 10, 10, 10);
		contentLayout.setConstraints(action, c);
		contentPane.add(action);
		
		ActionListener l = new ActionListener(){
			public void actionPerformed(ActionEvent e){
				run(null);
			}
		};
		okButton = action.b1;
		okButton.setEnabled(false);
		okButton.addActionListener(l);
		
		outgttRBtn = new JRadioButton("Output Traveltime File with Correction Time");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		contentLayout.setConstraints(outgttRBtn, c);
		contentPane.add(outgttRBtn);
		
		projectRBtn = new JRadioButton("Update Project Picks by Correction Time");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		contentLayout.setConstraints(projectRBtn, c);
		contentPane.add(projectRBtn);
		
		l = new ActionListener(){
			public void actionPerformed(ActionEvent e){
				applyType();
			}
		};
		outgttRBtn.addActionListener(l);
		projectRBtn.addActionListener(l);
		
		ButtonGroup g1 = new ButtonGroup();
		g1.add(outgttRBtn);
		g1.add(projectRBtn);
		
		// The output file filter follows the pick mode: 2D projects offer *.tt files and other
		// projects *.3dttb.
		String str = null;
		if(TimePickerApp.is2DPick){
			str = "*.tt";
		}else{
			str = "*.3dttb";
		}
		outputFilePanel = new FilePanel("Output Traveltime File:", "Output Traveltime File", FilePanel.SAVE, true, str);
		outputFilePanel.setColumns(20);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		contentLayout.setConstraints(outputFilePanel, c);
		contentPane.add(outputFilePanel);
		
		shotRBtn = new JRadioButton("Shot");
		receiverRBtn = new JRadioButton("Receiver");
		bothRBtn = new JRadioButton("Shot and Receiver");
		
		ButtonGroup g = new ButtonGroup();
		g.add(shotRBtn);
		g.add(receiverRBtn);
		g.add(bothRBtn);
		
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		contentLayout.setConstraints(shotRBtn, c);
		contentPane.add(shotRBtn);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		contentLayout.setConstraints(receiverRBtn, c);
		contentPane.add(receiverRBtn);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		contentLayout.setConstraints(bothRBtn, c);
		contentPane.add(bothRBtn);
		
		action = new ActionPanel("Apply", "Close", null);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(10, 10, 10, 10);
		contentLayout.setConstraints(action, c);
		contentPane.add(action);
		l = new ActionListener(){
			public void actionPerformed(ActionEvent e){
				apply();
			}
		};
		applyButton = action.b1;
		applyButton.addActionListener(l);
		l = new ActionListener(){
			public void actionPerformed(ActionEvent e){
				cancel();
			}
		};
		cancelButton = action.b2;
		cancelButton.addActionListener(l);
		
		// Checking or unchecking either gather box re-evaluates whether Run is allowed; the Apply
		// controls are left alone until results exist.
		l = new ActionListener(){
			public void actionPerformed(ActionEvent e){
				setRunButtons();
			}
		};
		shotBox.addActionListener(l);
		receiverBox.addActionListener(l);
		
		// Apply-side controls start disabled and are turned on only by setApplyButtons after a
		// successful run or reload.
		offApplyButton();
	}
	
	/**
	 * The output file chooser is usable only while the traveltime-file option is selected.
	 */
	private void applyType(){
		outputFilePanel.setEnabled(outgttRBtn.isSelected());
	}
	
	private void setRunButtons(){
		boolean s = shotBox.isSelected();
		boolean r = receiverBox.isSelected();
		okButton.setEnabled(s || r);
	}
	
	/**
	 * Enables apply options to match the checked gather types. For example, with only Common Shot
	 * checked, Shot and both output choices are enabled, Receiver and Shot and Receiver are
	 * disabled, and the file panel follows the traveltime option.
	 */
	private void setApplyButtons(){
		boolean s = shotBox.isSelected();
		boolean r = receiverBox.isSelected();
		boolean o = outgttRBtn.isSelected();
		shotRBtn.setEnabled(s);
		receiverRBtn.setEnabled(r);
		bothRBtn.setEnabled(s && r);
		outgttRBtn.setEnabled(s || r);
		projectRBtn.setEnabled(s || r);
		outputFilePanel.setEnabled((s || r) && o);
		applyButton.setEnabled(s || r);
	}
	
	/**
	 * Rebuilds the display choices from shotOk and receiverOk. Item changes can fire the combo
	 * box's action event; displayComboBoxOk is false meanwhile, so getDisplayType returns -1 and
	 * updateDisplay ignores them. The callers then draw the first choice themselves.
	 */
	private void setDisplayBox(){
		displayComboBoxOk = false;
		displayComboBox.removeAllItems();
		if(shotOk){
			displayComboBox.addItem(s1);
		}
		if(receiverOk){
			displayComboBox.addItem(s3);
		}
		displayComboBox.setSelectedIndex(0);
		displayComboBoxOk = true;
	}
	
	/**
	 * Saves dirty edits first, while editDoc and parmFileName are still set, because saveDirtyTime
	 * needs both. It then sets stop so any running stacking loop breaks, and releases plots,
	 * fields and data.
	 */
	private void cancel(){
		if(dirty1 || dirty2){
			saveDirtyTime();
		}
		stop = true;
		this.setVisible(false);
		this.app = null;
		this.editDoc = null;
		
		if(plot1 != null){
			plot1.dispose();
		}
		plot1 = null;
		if(plot2 != null){
			plot2.dispose();
		}
		plot2 = null;
		minField = null;
		maxField = null;
		tracePanel1 = null;
		tracePanel2 = null;
		aboveField = null;
		belowField = null;
		radiusField = null;
		shotRBtn = null;
		receiverRBtn = null;
		bothRBtn = null;
		cancelButton = null;
		clearData();
		this.dispose();
	}
	
	/**
	 * Drops all stacking results and empties the display selector. The flag is toggled so the
	 * removal does not trigger a redraw.
	 */
	private void clearData(){
        stackShotTraces = null;
        stackShotTracesSuper = null;
        stackShotTracesAll = null;
        stackShotNum = null;
        stackShotNumSuper2 = null;
        stackShotNumSuper3 = null;
        stackShotNumAll = null;
        stackShotTime = null;
        stackReceiverTraces = null;
        stackReceiverTracesSuper = null;
        stackReceiverTracesAll = null;
        stackReceiverNum = null;
        stackReceiverNumSuper2 = null;
        stackReceiverNumSuper3 = null;
        stackReceiverNumAll = null;
        stackReceiverTime = null;
        csrgTraces = null;
        stackTraceTime = null;
        csrgTraceTime = null;
        displayComboBoxOk = false;
        displayComboBox.removeAllItems();
        displayComboBoxOk = true;
	}
    
    /**
     * A row of up to three centred buttons. b2 and b3 exist only when their labels are non-null,
     * so callers must not use a button they did not ask for.
     */
    private class ActionPanel extends JPanel{
    	JButton b1;
    	JButton b2;
    	JButton b3;
        public ActionPanel(String s1, String s2, String s3){
            setLayout(new FlowLayout(FlowLayout.CENTER));
            b1 = new JButton(s1);
            // Swing ignores further presses of the button within 1000 ms, so a quick double click
            // on Run or Apply yields one action.
            b1.setMultiClickThreshhold(1000);
            add(b1);
            if(s2!=null){
            	b2 = new JButton(s2);
            	b2.setMultiClickThreshhold(1000);
            	add(b2);
            }
            if(s3!=null){
            	b3 = new JButton(s3);
            	b3.setMultiClickThreshhold(1000);
            	add(b3);
            }
        }
    }
    
    /**
     * Reads a key=value parameter file into the form and fields. When it records runOk=1, the
     * saved result files are reloaded on a separate thread; otherwise the plot panels are cleared.
     */
    private void loadParameters(){
		TomoFileDialog fileDialog = new TomoFileDialog(this, "Load Parameter File", FileDialog.LOAD, "*_stackEditPick*.parm");
		String fileName = fileDialog.getFileName();
		if(fileName == null){
			return;
		}
		// Existing results are dropped before reading, so a parse failure leaves the dialog with
		// no data rather than results that do not match the form.
		clearData();

		BufferedReader reader = null;
		try{
			reader = new BufferedReader(new FileReader(fileName));
			String line = null;
			while((line = reader.readLine()) != null){
				// Splits on '=' with keys compared case-insensitively. Lines with fewer than two
				// tokens are skipped, and unknown keys are ignored.
				StringTokenizer tokenizer = new StringTokenizer(line, "=");
				if(tokenizer.countTokens() < 2){
					continue;
				}
				String name = tokenizer.nextToken().trim();
				String data = tokenizer.nextToken().trim();
				if(name.compareToIgnoreCase("runOk") == 0){
					okay = Integer.parseInt(data);
				}else if(name.compareToIgnoreCase("min_offset") == 0){
					minField.setText(data);
					minOffset = Float.parseFloat(data);
				}else if(name.compareToIgnoreCase("max_offset") == 0){
					maxField.setText(data);
					maxOffset = Float.parseFloat(data);
				}else if(name.compareToIgnoreCase("time_above") == 0){
					aboveField.setText(data);
					timeAbove = Float.parseFloat(data);
				}else if(name.compareToIgnoreCase("time_below") == 0){
					belowField.setText(data);
					timeBelow = Float.parseFloat(data);
				}else if(name.compareToIgnoreCase("radius") == 0){
					radiusField.setText(data);
					radius = Float.parseFloat(data);
				}else if(name.compareToIgnoreCase("shift_time") == 0){
					shiftTimeField.setText(data);
					shiftTime = Float.parseFloat(data);
				}else if(name.compareToIgnoreCase("runShot") == 0){
					int i = Integer.parseInt(data);
					shotOk = (i == 1);
					shotBox.setSelected(shotOk);
				}else if(name.compareToIgnoreCase("runReceiver") == 0){
					int i = Integer.parseInt(data);
					receiverOk = (i == 1);
					receiverBox.setSelected(receiverOk);
				}else if(name.compareToIgnoreCase("traceEditOk") == 0){
					int i = Integer.parseInt(data);
					traceEditOk = (i == 1);
					traceEditBox.setSelected(traceEditOk);
				}else if(name.compareToIgnoreCase("threshold") == 0){
					threshold = Float.parseFloat(data);
				}else if(name.compareToIgnoreCase("applyOk") == 0){
					// The value is parsed only to check that it is an integer; a non-number fails
					// the whole load.
					Integer.parseInt(data);
				}else if(name.compareToIgnoreCase("outputFileName") == 0){
					outputFileName = data;
					// saveParameters writes a null outputFileName as the text "null", so it is
					// mapped back to an empty name here.
					if(outputFileName.compareTo("null") == 0){
						outputFileName = "";
					}
					outputFilePanel.setFileName(outputFileName);
				}else if(name.compareToIgnoreCase("outputType") == 0){
					outputType = Integer.parseInt(data);
					outgttRBtn.setSelected(outputType == 1);
					projectRBtn.setSelected(outputType == 2);
				}else if(name.compareToIgnoreCase("applayType") == 0){
					applayType = Integer.parseInt(data);
					shotRBtn.setSelected(applayType == 1);
					receiverRBtn.setSelected(applayType == 2);
					bothRBtn.setSelected(applayType == 3);
				}
			}
			reader.close();
		}catch(Exception e){
			Debug.closeQuietly(reader);
			e.printStackTrace();
			String err = "Error to load parameters.\n" + e.getMessage();
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// parmFileName changes only after the whole file has parsed; on any exception the method
		// has already returned with the earlier name kept.
		this.parmFileName = fileName;
		
		setRunButtons();
		offApplyButton();
		dirty1 = false;
		dirty2 = false;
		if(okay == 1){
			new Thread(){
				public void run(){
					setFiles();
				}
			}.start();
		}else{
			updateTracePanel(0);
		}
	}
    
    /**
     * Runs on the loader thread. On success it enables apply controls, shows the shot stack when
     * present, else the receiver stack, and sizes the gather buffers; on failure it marks no
     * results and clears the plots.
     */
    private void setFiles(){
		boolean ok = loadFiles(parmFileName);
		if(ok){
			setApplyButtons();
			setDisplayBox();
			if(shotOk){
				updateTracePanel(1);
			}else if(receiverOk){
				updateTracePanel(3);
			}else{
				updateTracePanel(0);
			}
			
			initBuff();
		}else{
			okay = 0;
			updateTracePanel(0);
		}
    }
    
    /**
     * Sizes the gather-view buffers from the single project: nt is the larger of the most
     * receivers on one shot and the shot count. For example, 48 receivers per shot and 120 shots
     * give nt = 120.
     */
    private void initBuff(){
		int nt= app.doc.getMaxReceiverOfShot();
		nt = Math.max(nt, app.doc.shots.length);
		csrgTraces = new float[nt][sampleNum];
		stackTraceTime = new float[nt];
		csrgTraceTime = new float[nt];
		// Room for the 3600-byte file header, or for nt traces of a 240-byte header plus np
		// four-byte samples each; 120 traces of 1000 samples need 120 * 4240 = 508800 bytes.
		segyBuf = new byte[Math.max(3600, nt * (240 + np * 4))];
		traceBuf = new byte[nt * 28];
		byteBuf = new byte[nt * 12];
		seqTrace = new int[nt];
    }
    
    /**
     * Same as initBuff, but nt is the larger of the total shot and receiver counts over all
     * projects of a multi-file run.
     */
    private void initBuff2(){
    	int ns = app.numberShot;
    	int nr = app.numberReceiver;
		int nt = Math.max(ns, nr);
		csrgTraces = new float[nt][sampleNum];
		stackTraceTime = new float[nt];
		csrgTraceTime = new float[nt];
		segyBuf = new byte[Math.max(3600, nt * (240 + np * 4))];
		traceBuf = new byte[nt * 28];
		byteBuf = new byte[nt * 12];
		seqTrace = new int[nt];
    }

    /**
     * Turns off every Apply-side control. run, loadParameters and a project-pick update call it,
     * so Apply cannot be used against stale or missing results.
     */
    private void offApplyButton(){
		outgttRBtn.setEnabled(false);
		projectRBtn.setEnabled(false);
		outputFilePanel.setEnabled(false);
		shotRBtn.setEnabled(false);
		receiverRBtn.setEnabled(false);
		bothRBtn.setEnabled(false);
		applyButton.setEnabled(false);
    }
    
    /**
     * Saving parameters goes through run's validation; a non-null name makes run write the file
     * and return without stacking.
     */
    private void saveParameters(){
    	TomoFileDialog fileDialog = new TomoFileDialog(this, "Save Parameter File", FileDialog.SAVE, "*_stackEditPick*.parm");
    	String fileName = fileDialog.getFileName();
    	if(fileName == null){
    		return;
    	}
    	run(fileName);
    }
    
    /**
     * Writes one key=value line per setting in the order loadParameters accepts them. runOk and
     * applyOk are passed in, so the caller decides whether the file marks results as present.
     */
    private void saveParameters(String name, int runOk, int applyOk){
    	try{
    		FileOutputStream stream = new FileOutputStream(name);
    		PrintWriter writer = new PrintWriter(stream);
    		
    		writer.println("runOk=" + runOk);
    		writer.println("min_offset=" + minOffset);
    		writer.println("max_offset=" + maxOffset);
    		writer.println("time_above=" + timeAbove);
    		writer.println("time_below=" + timeBelow);
    		writer.println("radius=" + radius);
    		writer.println("shift_time=" + shiftTime);
    		writer.println("runShot=" + (shotOk ? 1 : 0));
    		writer.println("runReceiver=" + (receiverOk ? 1 : 0));
    		writer.println("traceEditOk=" + (traceEditOk ? 1 : 0));
    		writer.println("threshold=" + threshold);
    		writer.println("applyOk=" + applyOk);
    		writer.println("outputType=" + outputType);
    		writer.println("applayType=" + applayType);
    		writer.println("outputFileName=" + outputFileName);
    		
    		writer.flush();
    		stream.flush();
    		writer.close();
    		stream.close();
    	}catch(Exception e){
    		e.printStackTrace();
 			String err = "Error to save parameters.\n" + e.getMessage();
 			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
 		}
	}

	/**
	 * Loads the eight shot files and then the eight receiver files for whichever gather types were
	 * stacked, in the order getFileName lists them. The first failure stops loading and reports
	 * that file's name.
	 */
	private boolean loadFiles(String parmFileName){
		statusBar.setText("Wait, load data...");
		if(editDoc == null){
			// A reload keeps any existing document; only runStack always makes a new one.
			editDoc = new StackEditPicksDoc(app.doc, statusBar, 0);
		}

		String names[][] = getFileName(parmFileName);
		
		String fileName = null;
		int sr = 0;	
	    int i = 0;
	    // m is 2 * 8 = 16 files. Shot files report (1 * i) / 16, so 1/16 to 8/16; receiver files
	    // report (2 * i) / 16, so 2/16 to 16/16.
	    int m = names.length * names[0].length;
	    boolean ok = true;
		try{
			if(shotOk){
				fileName = names[sr][i++];
			    statusBar.setProgressValue((float)(sr+1) * (i) / m);
				stackShotTraces = editDoc.loadSegy(this, fileName);
				fileName = names[sr][i++];
			    statusBar.setProgressValue((float)(sr+1) * (i) / m);
				stackShotTracesSuper = editDoc.loadSegy(this, fileName);
				fileName = names[sr][i++];
			    statusBar.setProgressValue((float)(sr+1) * (i) / m);
				stackShotTracesAll = editDoc.loadSegy(this, fileName);
				fileName = names[sr][i++];
			    statusBar.setProgressValue((float)(sr+1) * (i) / m);
				stackShotNum = editDoc.loadNum(fileName);
				fileName = names[sr][i++];
			    statusBar.setProgressValue((float)(sr+1) * (i) / m);
				stackShotNumSuper2 = editDoc.loadNum(fileName);
				fileName = names[sr][i++];
			    statusBar.setProgressValue((float)(sr+1) * (i) / m);
				stackShotNumSuper3 = editDoc.loadNum(fileName);
				fileName = names[sr][i++];
			    statusBar.setProgressValue((float)(sr+1) * (i) / m);
				stackShotNumAll = editDoc.loadNum(fileName);
				fileName = names[sr][i++];
			    statusBar.setProgressValue((float)(sr+1) * (i) / m);
				stackShotTime = editDoc.loadTime(fileName);
			}
			if(receiverOk){
				sr = 1;	
			    i = 0;
				fileName = names[sr][i++];
			    statusBar.setProgressValue((float)(sr+1) * (i) / m);
				stackReceiverTraces = editDoc.loadSegy(this, fileName);
				fileName = names[sr][i++];
			    statusBar.setProgressValue((float)(sr+1) * (i) / m);
				stackReceiverTracesSuper = editDoc.loadSegy(this, fileName);
				fileName = names[sr][i++];
			    statusBar.setProgressValue((float)(sr+1) * (i) / m);
				stackReceiverTracesAll = editDoc.loadSegy(this, fileName);
				fileName = names[sr][i++];
			    statusBar.setProgressValue((float)(sr+1) * (i) / m);
				stackReceiverNum = editDoc.loadNum(fileName);
				fileName = names[sr][i++];
			    statusBar.setProgressValue((float)(sr+1) * (i) / m);
				stackReceiverNumSuper2 = editDoc.loadNum(fileName);
				fileName = names[sr][i++];
			    statusBar.setProgressValue((float)(sr+1) * (i) / m);
				stackReceiverNumSuper3 = editDoc.loadNum(fileName);
				fileName = names[sr][i++];
			    statusBar.setProgressValue((float)(sr+1) * (i) / m);
				stackReceiverNumAll = editDoc.loadNum(fileName);
				fileName = names[sr][i++];
			    statusBar.setProgressValue((float)(sr+1) * (i) / m);
				stackReceiverTime = editDoc.loadTime(fileName);
			}
		}catch(Exception e){
			e.printStackTrace();
			String err = "Error to read file.\n" + fileName + "\n" + e.getMessage();
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
			ok = false;
		}
		statusBar.setText(" ");
	    statusBar.setProgressValue(0);
		return ok;
	}
	
	/**
	 * Row 0 holds the shot names and row 1 the receiver names, each as SEG-Y stacks, count files
	 * and the time file. loadFiles and saveDataFile index these positions directly, so all three
	 * orders must stay the same.
	 */
	private String[][] getFileName(String parmFileName){
		String names[][] = new String[2][8];
		int sr = 0;
	    int i = 0;
	    names[sr][i++] = FileNameManager.getFileName(parmFileName, "_StackShot.sgy");
		names[sr][i++] = FileNameManager.getFileName(parmFileName, "_StackSuperShot.sgy");
		names[sr][i++] = FileNameManager.getFileName(parmFileName, "_StackAllShot.sgy");
		names[sr][i++] = FileNameManager.getFileName(parmFileName, "_StackShotTrace.dat");
		names[sr][i++] = FileNameManager.getFileName(parmFileName, "_StackSuperShotNum.dat");
		names[sr][i++] = FileNameManager.getFileName(parmFileName, "_StackSuperShotTrace.dat");
		names[sr][i++] = FileNameManager.getFileName(parmFileName, "_StackAllShotTrace.dat");
		names[sr][i++] = FileNameManager.getFileName(parmFileName, "_StackShotTime.dat");
		
		sr++;
		i = 0;
		names[sr][i++] = FileNameManager.getFileName(parmFileName, "_StackReceiver.sgy");
		names[sr][i++] = FileNameManager.getFileName(parmFileName, "_StackSuperReceiver.sgy");
		names[sr][i++] = FileNameManager.getFileName(parmFileName, "_StackAllReceiver.sgy");
		names[sr][i++] = FileNameManager.getFileName(parmFileName, "_StackReceiverTrace.dat");
		names[sr][i++] = FileNameManager.getFileName(parmFileName, "_StackSuperReceiverNum.dat");
		names[sr][i++] = FileNameManager.getFileName(parmFileName, "_StackSuperReceiverTrace.dat");
		names[sr][i++] = FileNameManager.getFileName(parmFileName, "_StackAllReceiverTrace.dat");
		names[sr][i++] = FileNameManager.getFileName(parmFileName, "_StackReceiverTime.dat");
		return names;
	}
	
	/**
	 * Removes any result files for the current parameter name that exist; missing files are
	 * skipped.
	 */
	private void deleteAllFiles(){
		String names[][] = getFileName(parmFileName);
		for(int i=0; i<names.length; i++){
			String[] name2 = names[i];
			for(int j=0; j<name2.length; j++){
				String name = name2[j];
				File file = new File(name);
				if(file.exists()){
					file.delete();
				}
			}
		}
	}
	
	/**
	 * Writes only the time array of the displayed stack: type 1 for shots, type 3 for receivers.
	 * Other views, or no selection, return without saving or a message.
	 */
	private void saveTime(){
		int type = getDisplayType();
		if(type == -1){
			return;
		}
		
		String fileName = null;
		try{
			if(type == 1){
				fileName = FileNameManager.getFileName(parmFileName, "_StackShotTime.dat");
				editDoc.saveTime(fileName, stackShotTime);
				dirty1 = false;
			}else if(type == 3){
				fileName = FileNameManager.getFileName(parmFileName, "_StackReceiverTime.dat");
				editDoc.saveTime(fileName, stackReceiverTime);
				dirty2 = false;
			}else{
				return;
			}
			String str = "Save modified time has been completed";
			JOptionPane.showMessageDialog(this, str, "Info", JOptionPane.INFORMATION_MESSAGE);
		}catch(Exception e){
			e.printStackTrace();
			String err = "Error to save modified time to file.\n" + fileName + "\n" + e.getMessage();
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Writes the results of a finished run in the getFileName order. Each SEG-Y stack is paired
	 * with its count array, and the Super stack uses the Super3 counts. The first failure stops
	 * the rest and reports that file.
	 */
	private void saveDataFile(){
		String names[][] = getFileName(parmFileName);
		
		String fileName = null;
		int sr = 0;	
	    int i = 0;
		try{
			if(shotOk){
				fileName = names[sr][i++];
				saveSEGY(fileName, stackShotTraces, stackShotNum, true);
				fileName = names[sr][i++];
				saveSEGY(fileName, stackShotTracesSuper, stackShotNumSuper3, true);
				fileName = names[sr][i++];
				saveSEGY(fileName, stackShotTracesAll, stackShotNumAll, true);
				
				statusBar.setText("Wait, saving data...");
				fileName = names[sr][i++];
				editDoc.saveNum(fileName, stackShotNum);
				fileName = names[sr][i++];
				editDoc.saveNum(fileName, stackShotNumSuper2);
				fileName = names[sr][i++];
				editDoc.saveNum(fileName, stackShotNumSuper3);
				fileName = names[sr][i++];
				editDoc.saveNum(fileName, stackShotNumAll);
				fileName = names[sr][i++];
				editDoc.saveTime(fileName, stackShotTime);
				// Written along with the other shot files, so there are no unsaved shot edits;
				// dirty1 is cleared.
				dirty1 = false;
			}
			if(receiverOk){
				sr = 1;	
			    i = 0;
			    
				fileName = names[sr][i++];
				saveSEGY(fileName, stackReceiverTraces, stackReceiverNum, false);
				fileName = names[sr][i++];
				saveSEGY(fileName, stackReceiverTracesSuper, stackReceiverNumSuper3, false);
				fileName = names[sr][i++];
				saveSEGY(fileName, stackReceiverTracesAll, stackReceiverNumAll, false);
				
				statusBar.setText("Wait, saving data...");
				fileName = names[sr][i++];
				editDoc.saveNum(fileName, stackReceiverNum);
				fileName = names[sr][i++];
				editDoc.saveNum(fileName, stackReceiverNumSuper2);
				fileName = names[sr][i++];
				editDoc.saveNum(fileName, stackReceiverNumSuper3);
				fileName = names[sr][i++];
				editDoc.saveNum(fileName, stackReceiverNumAll);
				fileName = names[sr][i++];
				editDoc.saveTime(fileName, stackReceiverTime);
				dirty2 = false;
			}
		}catch(Exception e){
			e.printStackTrace();
			String err = "Error to save file.\n" + fileName + "\n" + e.getMessage();
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Writes a SEG-Y file with one stacked trace per shot (iscsg true) or per receiver, tagged
	 * with that station's id and coordinates. stackTraces and stackNum need at least as many rows
	 * as app.doc has shots or receivers.
	 */
	private void saveSEGY(String fileName, float[][] stackTraces, int[] stackNum, boolean iscsg) throws Exception{
		statusBar.setText("Wait, saving traces...");
		RandomAccessFile writer =new RandomAccessFile(fileName, "rw");	
		try{
		editDoc.saveSegyHeader(writer, segyBuf, sampleNum, interval, mUnit, np);
		
		int n = 0;
		Shot[] shots = null;
		Receiver[] receivers = null;
		if(iscsg){
			shots = app.doc.shots;
			n = shots.length;
		}else{
			receivers = app.doc.receivers;
			n = receivers.length;
		}
		
		int id = 0;
		float x = 0.0f;
		float y = 0.0f;
		float z = 0.0f;
		float d = 0.0f;
		// Status updates happen about every hundredth item: with 250 items nstep is 3, so the bar
		// updates on every third item.
		int nstep = n / 100 + 1;
		int istep = 0;
		for(int i=0; i<n; i++){
			if(istep >= nstep){
			    statusBar.setText("Wait, saving traces...");
			    statusBar.setProgressValue((float)(1 + i) / n);
			    istep = 0;
			}
			istep++;
			
			if(iscsg){
				Shot s = shots[i];
				id = s.shotID;
				x = s.x;
				y = s.y;
				// Elevation is written with its sign flipped; receivers carry no depth, so 0 is
				// written for them.
				z = -s.z;
				d = s.depth;
			}else{
				Receiver r = receivers[i];
				id = r.id;
				x = r.x;
				y = r.y;
				z = -r.z;
				d = 0f;
			}
			
			editDoc.saveSegyTrace(writer, segyBuf, stackTraces[i], stackNum[i], sampleNum, interval, i, id, x, y, z, d, iscsg);
		}		
		statusBar.setText(" ");
	    statusBar.setProgressValue(0);
	    
		}finally{
		writer.close();
		}
	}

	/**
	 * Validates the form into fields, then either saves parameters to name or starts a full run.
	 * Each failing check replaces err, so only the last problem is shown; for example, a negative
	 * radius plus no gather type reports only the missing gather type.
	 */
	private void run(String name) {
		String err = null;
		
		minOffset = 0.0f;
		maxOffset = 0.0f;
		try{
			minOffset = Float.parseFloat(minField.getText());
			maxOffset = Float.parseFloat(maxField.getText());
			if(minOffset < 0.0f){
				throw new Exception("Minimum Offset < 0");
			}else if(minOffset >= maxOffset){
				throw new Exception("Minimum Offset >= Maximum Offset");
			}
		}catch(Exception e){
			err = "Offset is not valid: " + e.getMessage();
		}
		
		timeAbove = 0.0f;
		timeBelow = 0.0f;
		try{
			timeAbove = Float.parseFloat(aboveField.getText());
			timeBelow = Float.parseFloat(belowField.getText());
			if(timeAbove < 0.0f){
				throw new Exception("Above Pick < 0");
			}else if(timeBelow < 0.0f){
				throw new Exception("Below Pick < 0");
			}
		}catch(Exception e){
			err = "Above/Below Pick is not valid: " + e.getMessage();
		}
		
		radius = 0.0f;
		try{
			radius = Float.parseFloat(radiusField.getText());
			if(radius < 0.0f){
				throw new Exception("Super Stack Radius < 0");
			}
		}catch(Exception e){
			err = "Super Stack Radius is not valid: " + e.getMessage();
		}
		
		shiftTime = 0.0f;
		try{
			shiftTime = Float.parseFloat(shiftTimeField.getText());
			if(shiftTime <= 0.0f){
				throw new Exception("Maximun Time Shift <= 0");
			}
		}catch(Exception e){
			err = "Maximun Time Shift is not valid: " + e.getMessage();
		}
		
		shotOk = shotBox.isSelected();
		receiverOk = receiverBox.isSelected();
		// At least one gather type must be checked. The Run button already needs this, but Save
		// Parameters does not.
		if(!(shotOk || receiverOk)){
			err = "No apply has been selected";
		}
		
		traceEditOk = false;
		if(traceEditBox.isEnabled()){
			traceEditOk = traceEditBox.isSelected();
		}
		
		outputFileName = null;
		outputType = 0;
		applayType = 0;
		
		outputFileName = outputFilePanel.getFileName();
		if(outgttRBtn.isSelected()){
			outputType = 1;
		}else if(projectRBtn.isSelected()){
			outputType = 2;
		}
		if(shotRBtn.isSelected()){
			applayType = 1;
		}else if(receiverRBtn.isSelected()){
			applayType = 2;
		}else if(bothRBtn.isSelected()){
			applayType = 3;
		}
		
		if(err != null){
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Save Parameters path: writes runOk=0 with the current form and leaves existing results
		// and files alone.
		if(name != null){
			this.saveParameters(name, 0, 0);
			return;
		}
		okay = 0;
		dirty1 = false;
		dirty2 = false;
		// The parameter file name comes from the main project name in multi-file mode and from the
		// project file otherwise, with the suffix _stackEditPick.parm.
		if(app.multiFileOk()){
			parmFileName = FileNameManager.getFileName(app.mainProjectName, "_stackEditPick.parm");
		}else{
			parmFileName = FileNameManager.getFileName(app.doc.projectFileName, "_stackEditPick.parm");
		}
		// The file is marked runOk=0 and old result files are deleted before stacking. If the run
		// fails or is stopped, a later load therefore finds no results to load and no stale files.
		this.saveParameters(parmFileName, okay, 0);
		deleteAllFiles();
		offApplyButton();
		clearData();
		// Stacking runs on its own thread, so run returns at once while progress shows in the
		// status bar.
		new Thread(){
			public void run(){
				runTask();
			}
		}.start();
	}
	
	/**
	 * A failed or stopped run leaves okay at 0, the Apply controls off and the plots empty. On
	 * success it marks the parameter file runOk=1 before writing the result files and enabling
	 * display and Apply.
	 */
	private void runTask(){
		stop = false;
		boolean ok = runStack();
		if(ok && !stop){
			okay = 1;
			this.saveParameters(parmFileName, okay, 0);
			saveDataFile();

			setApplyButtons();
			setDisplayBox();
			if(shotOk){
				updateTracePanel(1);
			}else if(receiverOk){
				updateTracePanel(3);
			}else{
				updateTracePanel(0);
			}
			String msg = "Stack Edit Pick has been completed.";
			msg = getCompletedMessage(msg);
			JOptionPane.showMessageDialog(this, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	/**
	 * Adds, per stacked type, how many gathers got any traces and the smallest and largest
	 * positive counts. If no count is positive, min and max stay at Integer.MAX_VALUE and
	 * Integer.MIN_VALUE and are shown as such.
	 */
	private String getCompletedMessage(String msg){
		if(shotOk){
			int n = stackShotNum.length;
			int num = 0;
			int min = Integer.MAX_VALUE;
			int max = Integer.MIN_VALUE;
			for(int i=0; i<n; i++){
				if(stackShotNum[i] > 0){
					num++;
					if(min > stackShotNum[i]){
						min = stackShotNum[i];
					}
					if(max < stackShotNum[i]){
						max = stackShotNum[i];
					}
				}
			}
			msg += "\n  Number of Shots = " + num + " / " + n;
			msg += "\n      Minimum Traces = " + min;
			msg += "\n      Maximum Traces = " + max;
		}
		if(receiverOk){
			int n = stackReceiverNum.length;
			int num = 0;
			int min = Integer.MAX_VALUE;
			int max = Integer.MIN_VALUE;
			for(int i=0; i<n; i++){
				if(stackReceiverNum[i] > 0){
					num++;
					if(min > stackReceiverNum[i]){
						min = stackReceiverNum[i];
					}
					if(max < stackReceiverNum[i]){
						max = stackReceiverNum[i];
					}
				}
			}
			msg += "\n  Number of Receiver = " + num + " / " + n;
			msg += "\n      Minimum Traces = " + min;
			msg += "\n      Maximum Traces = " + max;
		}
		return msg;
	}
	
	private void stackInformation(){
		String msg = "Stack Information.";
		if(okay == 0){
			msg += "\n  N / A";
		}else{
			msg = getCompletedMessage(msg);
		}
		JOptionPane.showMessageDialog(this, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * Builds a fresh document, stacks the requested gather types, computes their times and sizes
	 * the gather-view buffers. It returns false as soon as stacking fails or stop is set.
	 */
	private boolean runStack(){
		editDoc = new StackEditPicksDoc(app.doc, statusBar, 0);
		
		if(app.multiFileOk()){
			boolean ok = runMultiSegy();
			if(!ok){
				return false;
			}
		    initBuff2();
		}else{
			String segyFileName = app.doc.segyFileName;
			String traceFileName = app.doc.traceFileName;
			String stationFileName;
			Shot[] shots = app.doc.shots; 
			
			if(shotOk){
				// In single-project mode the shot times are computed right after shot stacking,
				// before any receiver work. The per-shot buffers are sized by the most receivers
				// on one shot.
				boolean ok = runSingleSegyCSG(segyFileName, traceFileName, shots, app.doc.getMaxReceiverOfShot(), 0);
				if(!ok || stop){
					return false;
				}
				runStackTimeCSG();
			}
			
			if(receiverOk){
				Receiver[] receivers = app.doc.receivers;
				stationFileName = app.doc.buildProjectFileName(".station");
				// The receiver pass sizes its per-receiver shot and trace sequence arrays by the
				// number of shots.
				boolean ok = runSingleSegyCRG(segyFileName, traceFileName, stationFileName, shots, receivers, 
						shots.length, 0);
				if(!ok || stop){
					return false;
				}
				runStackTimeCRG();
			}
			initBuff();
		}
		
		statusBar.setText(" ");
	    statusBar.setProgressValue(0);
		return true;
	}
	
	/**
	 * Stacks every project listed in app.multiProjects into the shared arrays, then computes times
	 * once over all of them. ok starts false, so with neither gather type selected this returns
	 * false.
	 */
	private boolean runMultiSegy(){
		boolean ok = false;
		try{
			// One TimePickerDoc is reused; readProject, setShots and setReceivers reload it for
			// each project before its files are read.
			TimePickerDoc doc = new TimePickerDoc();
			ArrayList<String> multiProjects = app.multiProjects;
			
			int nfile = multiProjects.size();
			for (int ifile = 0; ifile < nfile; ifile++) {
				doc.projectFileName = multiProjects.get(ifile);
				doc.readProject(doc.projectFileName);
				
				String segyFileName = doc.segyFileName;
				String traceFileName = doc.traceFileName;
				String stationFileName;
				doc.setShots();
				Shot[] shots = doc.shots;
				
				if(shotOk){
					ok = runSingleSegyCSG(segyFileName, traceFileName, shots, doc.getMaxReceiverOfShot(), ifile);
					if(!ok){
						return false;
					}
				}
				
				if(receiverOk){
					stationFileName = doc.buildProjectFileName(".station");
					doc.setReceivers();
					Receiver[] receivers = doc.receivers;
					
			        ok = runSingleSegyCRG(segyFileName, traceFileName, stationFileName, shots, receivers, 
							shots.length, ifile);
			        if(!ok){
						return false;
					}
				}
			}
			
			// The stacking loops only break on stop, so this check keeps a stopped multi-file run
			// from computing times on partly filled arrays.
			if(stop){
				return false;
			}
			if(shotOk){
				runStackTimeCSG();
			}
			if(receiverOk){
				runStackTimeCRG();
			}
			
		}catch(Exception e){
			e.printStackTrace();
			if(!stop){
				JOptionPane.showMessageDialog(this, "Error to stack trace.\n" + e.getMessage(), 
						"Error", JOptionPane.ERROR_MESSAGE);
			}
			ok = false;
		}
		return ok;
	}
	
	/**
	 * Stacks each shot gather of one SEG-Y file into the next rows of the shot arrays. With ifile
	 * 0 it also reads the header values and allocates the arrays for all files of the run.
	 */
	private boolean runSingleSegyCSG(String segyFileName, String traceFileName, Shot[] shots, int max, int ifile){
		statusBar.setText("Wait, stacking trace...");
		RandomAccessFile segyReader = null;
		RandomAccessFile traceReader = null;
		try{
			segyReader =new RandomAccessFile(segyFileName,"r");
		    traceReader =new RandomAccessFile(traceFileName,"r");

		    // The window around the pick is kept in seconds from here on: 20 ms above becomes
		    // 0.02.
		    float timeAbove0 = timeAbove / 1000.0f;
		    float timeBelow0 = timeBelow / 1000.0f;
		    
		    // Header values come only from the first file. Assuming the 3600-byte SEG-Y file
		    // header, offset 3714 is 114 bytes into the first trace header, where np is read and
		    // interval follows it.
		    if(ifile == 0){
			    segyReader.seek(3224);
				dataFormat = segyReader.readShort();
				segyReader.seek(3254);
				mUnit = segyReader.readShort();
				segyReader.seek(3714);
				np = segyReader.readUnsignedShort();
				interval = segyReader.readUnsignedShort();
				
				// interval is in microseconds, so 1000 gives dt = 0.001 s. With 20 ms above and 30
				// ms below, the window is about 50 samples and sampleNum about 53; the int cast
				// truncates, so float rounding can give one less.
				dt = interval / 1000.0f / 1000.0f;
				sampleNum = (int)((timeBelow0 + timeAbove0) / dt) + 3;	
		    }
		    
		    int ns = shots.length;
			// These local buffers hide the fields of the same names, which initBuff or initBuff2
			// sizes after stacking for the gather view.
			byte[] segyBuf = new byte[Math.max(3600, max * (240 + np * 4))];
			byte[] traceBuf = new byte[max * 28];
			float[] sArray = new float[sampleNum];
			float[] trace1 = new float[sampleNum];
			float[] trace2 = new float[sampleNum];
			int[] num = new int[2];
			
			// Arrays are sized for all shots of every project in multi-file mode, so later files
			// can keep filling rows from traceIndexS. The Super arrays and the Super2 and Super3
			// counts are only allocated here; this class hands them to calculateTime afterwards.
			if(ifile == 0){
		        traceIndexS = 0;
		        int numTrace = 0;
		        if(app.multiFileOk()){
		        	numTrace = app.numberShot;
		        }else{
		        	numTrace = ns;
		        }
				stackShotTraces = new float[numTrace][sampleNum];
				stackShotTracesSuper = new float[numTrace][sampleNum];
				stackShotTracesAll = new float[numTrace][sampleNum];
				stackShotNum = new int[numTrace];
				stackShotNumSuper2 = new int[numTrace];
				stackShotNumSuper3 = new int[numTrace];
				stackShotNumAll = new int[numTrace];
				
				byteUtil = new ByteUtil();
		    }
			
			// Trace reading starts at byte 3600, just after the file header.
			segyReader.seek(3600);
			int nstep = ns / 100 + 1;
			int istep = 0;
			for(int is=0; is<ns; is++){
				if(stop){
					break;
				}
				if(istep >= nstep){
				    statusBar.setText("Wait, stacking shot trace...");
				    statusBar.setProgressValue((float)(1 + is) / ns);
				    istep = 0;
				}
				istep++;
				
				Shot s = shots[is];
				// Trace range s.start to s.end selects this shot's traces. num[0] is the count
				// behind trace1 and num[1] the count behind trace2, stored as the plain and All
				// counts of this shot.
				editDoc.stackTarce(segyReader, traceReader, segyBuf, traceBuf, sArray, trace1, trace2,
						num, null, null, null, s, 0, s.start, s.end, minOffset, maxOffset, 
						timeAbove0, timeBelow0, sampleNum, np, dt, dataFormat, 
						byteUtil, true, traceEditOk);
			    for(int ip=0; ip<sampleNum; ip++){
			    	stackShotTraces[traceIndexS][ip] = trace1[ip];
			    	stackShotTracesAll[traceIndexS][ip] = trace2[ip];
			    }
			    stackShotNum[traceIndexS] = num[0];
			    stackShotNumAll[traceIndexS] = num[1];
			    traceIndexS++;
			}
			segyReader.close();
			traceReader.close();
		}catch(Exception e){
			Debug.closeQuietly(segyReader);
			Debug.closeQuietly(traceReader);
			if(!stop){
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, "Error to stack trace.\n" + e.getMessage(), 
						"Error", JOptionPane.ERROR_MESSAGE);
			}
			return false;
		}
		statusBar.setText(" ");
	    statusBar.setProgressValue(0);
	    return true;
	}
	
	/**
	 * Stacks one receiver gather per receiver of a SEG-Y file, using the station file to find the
	 * shots and traces recorded at each receiver. Rows and header handling follow
	 * runSingleSegyCSG.
	 */
	private boolean runSingleSegyCRG(String segyFileName, String traceFileName, String stationFileName,
			Shot[] shots, Receiver[] receivers, int max, int ifile){

		statusBar.setText("Wait, stacking receiver trace...");
		RandomAccessFile segyReader = null;
		RandomAccessFile traceReader = null;
		RandomAccessFile stationFile = null;
		try{
			segyReader =new RandomAccessFile(segyFileName,"r");
		    traceReader =new RandomAccessFile(traceFileName,"r");
		    stationFile =new RandomAccessFile(stationFileName, "r");
		    
		    float timeAbove0 = timeAbove / 1000.0f;
		    float timeBelow0 = timeBelow / 1000.0f;
		    
		    if(ifile == 0){
			    segyReader.seek(3224);
				dataFormat = segyReader.readShort();
				segyReader.seek(3254);
				mUnit = segyReader.readShort();
				segyReader.seek(3714);
				np = segyReader.readUnsignedShort();
				interval = segyReader.readUnsignedShort();
				
				dt = interval / 1000.0f / 1000.0f;
				sampleNum = (int)((timeBelow0 + timeAbove0) / dt) + 3;
		    }
		    
		    int nr = receivers.length;
			int[] seqShot = new int[max];
			int[] seqTrace = new int[max];
			byte[] byteBuff = new byte[nr * 12];
			byte[] segyBuf = new byte[Math.max(3600, max * (240 + np * 4))];
			byte[] traceBuf = new byte[max * 28];
			
			float[] sArray = new float[sampleNum];
			float[] trace1 = new float[sampleNum];
			float[] trace2 = new float[sampleNum];
			int[] num = new int[2];
			
			if(ifile == 0){
		        traceIndexR = 0;
		        int numTrace = 0;
		        if(app.multiFileOk()){
		        	numTrace = app.numberReceiver;
		        }else{
		        	numTrace = nr;
		        }
				stackReceiverTraces = new float[numTrace][sampleNum];
				stackReceiverTracesSuper = new float[numTrace][sampleNum];
				stackReceiverTracesAll = new float[numTrace][sampleNum];
				stackReceiverNum = new int[numTrace];
				stackReceiverNumSuper2 = new int[numTrace];
				stackReceiverNumSuper3 = new int[numTrace];
				stackReceiverNumAll = new int[numTrace];
		    }
			
			// A new ByteUtil is made on every call here, while the shot pass makes one only for
			// the first file.
			byteUtil = new ByteUtil();
			segyReader.seek(3600);
			int nstep = nr / 100 + 1;
			int istep = 0;
			for(int ir=0; ir<nr; ir++){
				if(stop){
					break;
				}
				if(istep >= nstep){
				    statusBar.setText("Wait, stacking receiver trace...");
				    statusBar.setProgressValue((float)(1 + ir) / nr);
				    istep = 0;
				}
				istep++;
				Receiver r = receivers[ir];
				// mr is the number of traces in this receiver's gather; seqShot and seqTrace are
				// filled with their shot and trace sequence numbers.
				int mr = editDoc.getStation(stationFile, ir, shots, seqShot, seqTrace, byteBuff);
				
				// stackTarce takes a Shot as the gather's station, so a temporary Shot carries the
				// receiver's id and coordinates, and false selects the receiver mode.
				Shot s = new Shot();
				s.shotID = r.id;
				s.x = r.x;
				s.y = r.y;
				s.z = r.z;
				editDoc.stackTarce(segyReader, traceReader, segyBuf, traceBuf, sArray, trace1, trace2,
						num, seqShot, seqTrace, shots, s, mr, 0, 0, minOffset, maxOffset, 
						timeAbove0, timeBelow0, sampleNum, np, dt, dataFormat, 
						byteUtil, false, traceEditOk);
				for(int ip=0; ip<sampleNum; ip++){
			    	stackReceiverTraces[traceIndexR][ip] = trace1[ip];
			    	stackReceiverTracesAll[traceIndexR][ip] = trace2[ip];
			    }
			    stackReceiverNum[traceIndexR] = num[0];
			    stackReceiverNumAll[traceIndexR] = num[1];
			    traceIndexR++;
			}
			segyReader.close();
			traceReader.close();
			stationFile.close();
		}catch(Exception e){
			Debug.closeQuietly(segyReader);
			Debug.closeQuietly(traceReader);
			Debug.closeQuietly(stationFile);
			if(!stop){
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, "Error to stack trace.\n" + e.getMessage(), 
						"Error", JOptionPane.ERROR_MESSAGE);
			}
			return false;
		}
		statusBar.setText(" ");
	    statusBar.setProgressValue(0);
	    return true;
	}
	
	/**
	 * Collects each shot's x and y in the same order as the rows of the stack arrays and passes
	 * them to calculateTime with the search radius and the maximum shift in seconds. The result
	 * becomes the editable shot time array.
	 */
	private void runStackTimeCSG(){
		float xMin = app.doc.getMinShotX();
		float xMax = app.doc.getMaxShotX();
		float yMin = app.doc.getMinShotY();
		float yMax = app.doc.getMaxShotY();
		
		int ns = 0;
		float[][] geom = null;
		// In multi-file mode the positions are concatenated over app.multiShots, matching the
		// order in which runSingleSegyCSG filled the rows.
		if(app.multiFileOk()){
			ns = app.numberShot;
			geom = new float[ns][2];
			
			int is = 0;
			int m = app.multiShots.size();
			for(int i=0; i<m; i++){
				Shot[] shots = app.multiShots.get(i);
				int n = shots.length;
				for(int j=0; j<n; j++){
					Shot s = shots[j];
					geom[is][0] = s.x;
					geom[is][1] = s.y;
					is++;
				}
			}
		}else{
			Shot[] shots = app.doc.shots;
			ns = shots.length;
			geom = new float[ns][2];
			for(int i=0; i<ns; i++){
				Shot s = shots[i];
				geom[i][0] = s.x;
				geom[i][1] = s.y;
			}
		}
		
		// The extent is widened by one unit on each side; shots spanning x 100 to 500 give 99 to
		// 501.
		xMin -= 1.0f;
		xMax += 1.0f;
		yMin -= 1.0f;
		yMax += 1.0f;
		stackShotTime = editDoc.calculateTime(xMin, xMax, yMin, yMax, radius, geom, ns, 
				stackShotTraces, stackShotTracesSuper, stackShotTracesAll, 
				stackShotNum, stackShotNumSuper2, stackShotNumSuper3, sampleNum, dt, shiftTime / 1000.0f);
	}
	
	/**
	 * Receiver counterpart of runStackTimeCSG: receiver positions, the same one-unit widening, and
	 * the result stored as the editable receiver time array.
	 */
	private void runStackTimeCRG(){
		float xMin = app.doc.getMinReceiverX();
		float xMax = app.doc.getMaxReceiverX();
		float yMin = app.doc.getMinReceiverY();
		float yMax = app.doc.getMaxReceiverY();
		
		int nr = 0;
		float[][] geom = null;
		if(app.multiFileOk()){
			nr = app.numberReceiver;
			geom = new float[nr][2];
			
			int ir = 0;
			int m = app.multiReceivers.size();
			for(int i=0; i<m; i++){
				Receiver[] receivers = app.multiReceivers.get(i);
				int n = receivers.length;
				for(int j=0; j<n; j++){
					Receiver r = receivers[j];
					geom[ir][0] = r.x;
					geom[ir][1] = r.y;
					ir++;
				}
			}
		}else{
			Receiver[] receivers = app.doc.receivers;
			nr = receivers.length;
			geom = new float[nr][2];
			for(int i=0; i<nr; i++){
				Receiver r = receivers[i];
				geom[i][0] = r.x;
				geom[i][1] = r.y;
			}
		}
		
		xMin -= 1.0f;
		xMax += 1.0f;
		yMin -= 1.0f;
		yMax += 1.0f;
		stackReceiverTime = editDoc.calculateTime(xMin, xMax, yMin, yMax, radius, geom, nr, 
				stackReceiverTraces, stackReceiverTracesSuper, stackReceiverTracesAll, 
				stackReceiverNum, stackReceiverNumSuper2, stackReceiverNumSuper3, sampleNum, dt, 
				shiftTime / 1000.0f);
	}
	
	/**
	 * Returns -1 while the selector is being rebuilt or has no selection, and 0 for a label that
	 * matches none of the four.
	 */
	private int getDisplayType(){
		if(!displayComboBoxOk){
			return -1;
		}
		if(displayComboBox.getSelectedItem() == null){
			return -1;
		}
		String s = (String)(displayComboBox.getSelectedItem());
		int type = 0;
		if(s.compareTo(s1) == 0){
			type = 1;
		}else if(s.compareTo(s2) == 0){
			type = 2;
		}else if(s.compareTo(s3) == 0){
			type = 3;
		}else if(s.compareTo(s4) == 0){
			type = 4;
		}
		return type;
	}
	
	/**
	 * The redraw runs on a separate thread; the type is copied into a final local for the thread
	 * to use.
	 */
	private void updateDisplay(){
		int type = getDisplayType();
		if(type == -1){
			return;
		}
		final int flag = type;
		new Thread(){
			public void run(){
				updateTracePanel(flag);
			}
		}.start();
	}
	
	/**
	 * Clears both plot panels and rebuilds them for a display type: 1 and 3 show the All stack
	 * with editable times on top and the Super stack below; 2 and 4 show the plain stack below and
	 * one gather on top; 0 leaves both empty.
	 */
	private void updateTracePanel(int type){
		tracePanel1.removeAll();
		tracePanel2.removeAll();
		
		if(type ==1){
			// Plot scaling is made on first use. If the receiver parameters exist they are copied,
			// so both views share a scale; otherwise the view's parameters are copied and
			// rescaled.
			if(this.sParms == null){
				if(this.rParms == null){
					this.sParms = app.view.plotParameters.duplicate();
					float dot_inch = Toolkit.getDefaultToolkit().getScreenResolution();
					// Scales time so the window fills a third of the dialog height. A 900-pixel
					// dialog at 96 dots per inch gives 300 / 96 = 3.125 inches; over 53 samples of
					// 0.001 s this is about 59 inches per second.
					float H = this.getHeight() / 3;
					sParms.transformation_inchesPerSecond = H / dot_inch / (dt * sampleNum);
				}else{
					this.sParms = rParms.duplicate();
				}
			}
			// Plot id 11 is the shot-stack time plot; setPick writes its edits into stackShotTime
			// and marks dirty1.
			int numTrace = stackShotTracesAll.length;
			plot1 = new StackEditPicksPlot(this, stackShotTracesAll, numTrace, sampleNum, dt, timeAbove / 1000.0f, sParms, statusBar, 
					"Shot Stack of All Picked Traces", threshold, 11);
			plot1.AddListener(this);
			int m = stackShotTime.length;
			plot1.updateTime(stackShotTime, m);
			plot1.setThresholdLine(threshold);
			tracePanel1.add(plot1, BorderLayout.CENTER);
			
			if(this.s2Parms == null){
				this.s2Parms = this.sParms.duplicate();
			}
			numTrace = stackShotTracesSuper.length;
			plot2 = new StackEditPicksPlot(this, stackShotTracesSuper, numTrace, sampleNum, dt, timeAbove / 1000.0f, s2Parms, statusBar, 
					"Super Shot Stack", threshold, 12);
			plot2.updateTime(null, numTrace);
			tracePanel2.add(plot2, BorderLayout.CENTER);
		}else if(type == 2){
			int numTrace = stackShotTraces.length;
			plot2 = new StackEditPicksPlot(this, stackShotTraces, numTrace, sampleNum, dt, timeAbove / 1000.0f, s2Parms, statusBar, 
					"Shot Stack", threshold, 13);
			plot2.updateTime(null, numTrace);
			tracePanel2.add(plot2, BorderLayout.CENTER);
			
			// The gather view starts from the lower plot's scaling the first time;
			// addCSGTracePanel then draws the shot at csgIndex into the upper panel.
			if(this.stParms == null){
				this.stParms = this.s2Parms.duplicate();
			}
			addCSGTracePanel();
		}else if(type == 3){
			if(this.rParms == null){
				if(this.sParms == null){
					this.rParms = app.view.plotParameters.duplicate();
					float dot_inch = Toolkit.getDefaultToolkit().getScreenResolution();
					float H = this.getHeight() / 3;
					rParms.transformation_inchesPerSecond = H / dot_inch / (dt * sampleNum);
				}else{
					this.rParms = sParms.duplicate();
				}
			}
			int numTrace = stackReceiverTracesAll.length;
			plot1 = new StackEditPicksPlot(this, stackReceiverTracesAll, numTrace, sampleNum, dt, timeAbove / 1000.0f, rParms, statusBar, 
					"Receiver Stack of All Picked Traces", threshold, 21);
			plot1.AddListener(this);
			int m = stackReceiverTime.length;
			plot1.updateTime(stackReceiverTime, m);
			plot1.setThresholdLine(threshold);
			tracePanel1.add(plot1, BorderLayout.CENTER);
			
			if(this.r2Parms == null){
				this.r2Parms = this.rParms.duplicate();
			}
			numTrace = stackReceiverTracesSuper.length;
			plot2 = new StackEditPicksPlot(this, stackReceiverTracesSuper, numTrace, sampleNum, dt, timeAbove / 1000.0f, r2Parms, statusBar, 
					"Super Receiver Stack", threshold, 22);
			plot2.updateTime(null, numTrace);
			plot2.updateTime(null, numTrace);
			tracePanel2.add(plot2, BorderLayout.CENTER);
		}else if(type == 4){
			if(this.r2Parms == null){
				this.rParms = this.sParms.duplicate();
				this.r2Parms = this.sParms.duplicate();
			}
			int numTrace = stackReceiverTraces.length;
			plot2 = new StackEditPicksPlot(this, stackReceiverTraces, numTrace, sampleNum, dt, timeAbove / 1000.0f, r2Parms, statusBar, 
					"Receiver Stack", threshold, 23);
			plot2.updateTime(null, numTrace);
			tracePanel2.add(plot2, BorderLayout.CENTER);
			
			if(this.rtParms == null){
				this.rtParms = this.rParms.duplicate();
			}
			addCRGTracePanel();
		}
		
		// Components were replaced, so the dialog is revalidated and repainted to lay out and show
		// the new plots.
		this.invalidate();
		this.validate();
		this.repaint();
	}
	
	/**
	 * Moves the shown gather by i (101 for shots, 102 for receivers). At an end the step is
	 * refused and the matching button disabled: with 50 shots at index 49 and i = 1, Next turns
	 * off and nothing reloads.
	 */
	@Override
	public void nextGather(int i, int type) {
		tplot.prevButton.setEnabled(true);
		tplot.nextButton.setEnabled(true);
		if(type == 101){
			int ns = app.doc.getShotCount();
			if(csgIndex == 0 && i < 0){
				tplot.prevButton.setEnabled(false);
				return;
			}
			if(csgIndex == ns - 1 && i > 0){
				tplot.nextButton.setEnabled(false);
				return;
			}
			
		    this.csgIndex += i;
			new Thread(){
				public void run(){
					addCSGTracePanel();
					StackEditPicksDialog.this.invalidate();
					StackEditPicksDialog.this.validate();
					StackEditPicksDialog.this.repaint();
				}
			}.start();
		}else if(type == 102){
			int nr = app.doc.receivers.length;
			if(crgIndex == 0 && i < 0){
				tplot.prevButton.setEnabled(false);
				return;
			}
			if(crgIndex == nr - 1 && i > 0){
				tplot.nextButton.setEnabled(false);
				return;
			}
			
			this.crgIndex += i;
			new Thread(){
				public void run(){
					addCRGTracePanel();
					StackEditPicksDialog.this.invalidate();
					StackEditPicksDialog.this.validate();
					StackEditPicksDialog.this.repaint();
				}
			}.start();
		}
	}

	/**
	 * Jumps to the gather with the given station id. An id of -9999 is reported as invalid input,
	 * and an id the document cannot map to a sequence (-1) is reported as not found.
	 */
	@Override
	public void gotoGather(int id, int type) {
		if(id == -9999){
			JOptionPane.showMessageDialog(this, "Input is not valid", "Error", JOptionPane.WARNING_MESSAGE); 
			return;
		}
		if(type == 101){
			int i = app.doc.getShotSequenceFromID(id);
		    if(i == -1){
		    	JOptionPane.showMessageDialog(this, "No Shot has been found.", "Warning", JOptionPane.WARNING_MESSAGE); 
		    	return;
		    }
		    csgIndex = i;
			new Thread(){
				public void run(){
					addCSGTracePanel();
					StackEditPicksDialog.this.invalidate();
					StackEditPicksDialog.this.validate();
					StackEditPicksDialog.this.repaint();
				}
			}.start();
		}else if(type == 102){
			int i = app.doc.getReceiverSequenceFromID(id);
		    if(i == -1){
		    	JOptionPane.showMessageDialog(this, "No Receiver has been found.", "Warning", JOptionPane.WARNING_MESSAGE); 
		    	return;
		    }
		    crgIndex = i;
			new Thread(){
				public void run(){
					addCRGTracePanel();
					StackEditPicksDialog.this.invalidate();
					StackEditPicksDialog.this.validate();
					StackEditPicksDialog.this.repaint();
				}
			}.start();
		}
	}
	
	/**
	 * Reads the traces of the shot at csgIndex from the project's SEG-Y file, computes a time for
	 * each against that shot's stacked trace, and shows them as an editable gather plot with id
	 * 101.
	 */
	private void addCSGTracePanel(){
		Shot s = app.doc.shots[this.csgIndex];
		
		try{
			String segyFileName = app.doc.segyFileName;
			String traceFileName = app.doc.traceFileName;
			
			RandomAccessFile segyReader =new RandomAccessFile(segyFileName,"r");	
			RandomAccessFile traceReader =new RandomAccessFile(traceFileName,"r");	
			
			// The readers are closed even when reading fails; the exception then reaches the outer
			// handler, which reports it and leaves the previous plot in place.
			try{
			editDoc.getTarce(segyReader, traceReader, segyBuf, traceBuf, csrgTraces, csrgTraceTime, null, 
					0, s.start, s.end, timeAbove / 1000.0f, timeBelow / 1000.0f, np, dt, dataFormat, byteUtil, true);
			}finally{
			segyReader.close();
			traceReader.close();
			}
			
		    float[] superStack = stackShotTraces[csgIndex];
		    editDoc.calculateTime(csrgTraces, superStack, csrgTraceTime, stackTraceTime, 
					sampleNum, s.end - s.start + 1, dt, (shiftTime / 1000.0f));
		}catch(Exception e){
			e.printStackTrace();
			String err = "Error to read SEGY traces.\n" + e.getMessage();
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		tracePanel1.removeAll();
		// The gather holds the traces from s.start to s.end inclusive: start 200 and end 247 give
		// 48 traces.
		int numTrace = s.end - s.start + 1;
		String str = "Shot " + (this.csgIndex + 1) + " (ID = " + s.shotID  + ")  Picks = "
		     + s.pickCount + " / " + numTrace + " Traces";
		tplot =new StackEditPicksPlot(this, csrgTraces, numTrace, sampleNum, dt, timeAbove / 1000.0f, stParms, 
				statusBar, str, threshold, 101);
		tplot.AddListener(this);
		tplot.updateTime(stackTraceTime, numTrace);
		tplot.setThresholdLine(threshold);
		int id = app.doc.getShotIDFromSequence(csgIndex);
		tplot.setSequenceText(id);
		tracePanel1.add(tplot, BorderLayout.CENTER);
	}
	
	/**
	 * Receiver counterpart of addCSGTracePanel: the station file supplies the receiver's trace
	 * sequence in seqTrace and its trace count mr, which sets how many traces are read and plotted
	 * with id 102.
	 */
	private void addCRGTracePanel(){
		Receiver r = app.doc.receivers[this.crgIndex];
		
		Shot[] shots = app.doc.shots;
	    int mr = 0;
		try{
			String segyFileName = app.doc.segyFileName;
			String traceFileName = app.doc.traceFileName;
			String stationFileName = app.doc.buildProjectFileName(".station");
			
			RandomAccessFile segyReader =new RandomAccessFile(segyFileName,"r");	
			RandomAccessFile traceReader =new RandomAccessFile(traceFileName,"r");	
			RandomAccessFile stationFile =new RandomAccessFile(stationFileName, "r");
			
			try{
			 mr = editDoc.getStation(stationFile, this.crgIndex, shots, null, this.seqTrace, byteBuf);
			 editDoc.getTarce(segyReader, traceReader, segyBuf, traceBuf, csrgTraces, csrgTraceTime, seqTrace, 
						mr, 0, 0, timeAbove / 1000.0f, timeBelow / 1000.0f, np, dt, dataFormat, byteUtil, false);	
			}finally{
			segyReader.close();
			traceReader.close();
			stationFile.close();
			}
			
		    float[] superStack = stackReceiverTraces[crgIndex];
		    editDoc.calculateTime(csrgTraces, superStack, csrgTraceTime, stackTraceTime, 
					sampleNum, mr, dt, (shiftTime / 1000.0f));
		}catch(Exception e){
			e.printStackTrace();
			String err = "Error to read SEGY traces.\n" + e.getMessage();
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		tracePanel1.removeAll();
		int numTrace = mr;
		String str = "Receiver " + (this.crgIndex + 1) + " (ID = " + r.id  + ")  "
		     + numTrace + " Traces";
		tplot =new StackEditPicksPlot(this, csrgTraces, numTrace, sampleNum, dt, timeAbove / 1000.0f, rtParms, 
				statusBar, str, threshold, 102);
		tplot.AddListener(this);
		tplot.updateTime(stackTraceTime, numTrace);
		tplot.setThresholdLine(threshold);
		int id = app.doc.getReceiverIDFromSequence(crgIndex);
		tplot.setSequenceText(id);
		tracePanel1.add(tplot, BorderLayout.CENTER);
	}
	
	/**
	 * Called by a plot when its threshold changes. Above 0.01 it reports how many of numTrace
	 * times exceed the threshold, in a message shown from another thread so the caller is not
	 * blocked.
	 */
	public void setThreshold(float f, int num, int numTrace){
		threshold = f;
		if(threshold > 0.01f){
			final String msg = "The number of correction time exceeds threshold = " + num + " / " + numTrace;
			new Thread(){
				public void run(){
					JOptionPane.showMessageDialog(StackEditPicksDialog.this, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
				}
			}.start();
		}
	}
	
	/**
	 * Stores an edited time from a plot by its id. Only the stack plots (11 and 21) mark data
	 * dirty; edits in a gather view change only the shared stackTraceTime scratch array, which is
	 * not saved.
	 */
	public void setPick(int i, float t, int type){
		if(type == 11){
			stackShotTime[i] = t;
			dirty1 = true;
		}else if(type == 21){
			stackReceiverTime[i] = t;
			dirty2 = true;
		}else if(type == 101){
			stackTraceTime[i] = t;
		}else if(type == 102){
			stackTraceTime[i] = t;
		}
	}
	
	/**
	 * Asks once, then writes whichever time arrays are dirty. Errors go only to the error stream,
	 * because the dialog is closing.
	 */
	private void saveDirtyTime(){
		int reply = JOptionPane.showConfirmDialog(this, "Save modified time?", "Confirm", JOptionPane.YES_NO_OPTION);
		if(reply != JOptionPane.YES_OPTION){
			return;
		}
		
		String fileName = null;
		try{
			if(dirty1){
				fileName = FileNameManager.getFileName(parmFileName, "_StackShotTime.dat");
				editDoc.saveTime(fileName, stackShotTime);
				dirty1 = false;
			}
			if(dirty2){
				fileName = FileNameManager.getFileName(parmFileName, "_StackReceiverTime.dat");
				editDoc.saveTime(fileName, stackReceiverTime);
				dirty2 = false;
			}
		}catch(Exception e){
			String err = "Error to save modified time to file.\n" + fileName;
			System.err.println(err);
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks that results exist and that an output kind and a gather kind are chosen from enabled
	 * controls, confirms a project update, saves pending edits for the chosen side, then starts
	 * the apply task on a separate thread.
	 */
	private void apply(){
		if(okay == 0){
			String err = "Please run stacking traces to calculate time first";
			JOptionPane.showMessageDialog(this, err, "Worning", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		outputType = 0;
		applayType = 0;
		outputFileName = outputFilePanel.getFileName();
		// Requiring isEnabled as well as isSelected ignores a choice left selected on a control
		// that setApplyButtons has disabled, for example Receiver when only shots were stacked.
		if(outgttRBtn.isEnabled() && outgttRBtn.isSelected()){
			outputType = 1;
		}else if(projectRBtn.isEnabled() && projectRBtn.isSelected()){
			outputType = 2;
		}
		if(shotRBtn.isEnabled() && shotRBtn.isSelected()){
			applayType = 1;
		}else if(receiverRBtn.isEnabled() && receiverRBtn.isSelected()){
			applayType = 2;
		}else if(bothRBtn.isEnabled() && bothRBtn.isSelected()){
			applayType = 3;
		}
		if(outputType == 0){
			String err = "Select output gtt file or update project picks";
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		if(applayType == 0){
			String err = "Select Shot or Receiver";
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		if(outputType == 2){
			int reply = JOptionPane.showConfirmDialog(this, "Are you sure you want to modify all picks in the project?", "Confirm", JOptionPane.YES_NO_OPTION);
			if(reply != JOptionPane.YES_OPTION){
				return;
			}
		}
		// Only a null name is refused here; an empty name from the file panel reaches the
		// document's traveltime writer.
		if(outputType == 1 && this.outputFileName == null){
			String err = "Output Traveltime File is empty";
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		String fileName = null;
		try{
			// Only edits for the side being applied are saved first. Edits for the other side stay
			// dirty and are offered again when the dialog closes.
			if(dirty1 && shotOk && (applayType == 1 || applayType == 3)){
				fileName = FileNameManager.getFileName(parmFileName, "_StackShotTime.dat");
				editDoc.saveTime(fileName, stackShotTime);
				dirty1 = false;
			}
			if(dirty2 && receiverOk && (applayType == 2 || applayType == 3)){
				fileName = FileNameManager.getFileName(parmFileName, "_StackReceiverTime.dat");
				editDoc.saveTime(fileName, stackReceiverTime);
				dirty2 = false;
			}
		}catch(Exception e){
			e.printStackTrace();
			String err = "Error to save modified time to file.\n" + fileName + "\n" + e.getMessage();
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		new Thread(){
			public void run(){
				applyTask();
			}
		}.start();
	}
	
	/**
	 * Selects one of six document tasks by outputType and applayType; a null result means success.
	 * A project update resets okay to 0 and disables Apply, so applying again needs a new run, and
	 * the parameter file records applyOk=1 either way.
	 */
	private void applyTask(){
		String err = null;
		if(outputType == 1 && applayType == 1){
			err = editDoc.applyTaskGttShot(this, outputFileName);
		}else if(outputType == 1 && applayType == 2){
			err = editDoc.applyTaskGttReceiver(this, outputFileName);
		}else if(outputType == 1 && applayType == 3){
			err = editDoc.applyTaskGttShotReceiver(this, outputFileName);
		}else if(outputType == 2 && applayType == 1){
			err = editDoc.applyTaskProjectShot(this);
		}else if(outputType == 2 && applayType == 2){
			err = editDoc.applyTaskProjectReceiver(this);
		}else if(outputType == 2 && applayType == 3){
			err = editDoc.applyTaskProjectShotReceiver(this);
		}
		
		if(err == null){
			if(outputType == 1){
				saveParameters(parmFileName, okay, 1);
				err = "Output Traveltime File has been completed";
			}else if(outputType == 2){
				okay = 0;
				saveParameters(parmFileName, okay, 1);
				offApplyButton();
				err = "Update Project Picks has been completed";
			}
			JOptionPane.showMessageDialog(this, err, "Info", JOptionPane.INFORMATION_MESSAGE);
		}else{
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}
