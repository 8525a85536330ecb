/*
 * Builds the Tomography control form, fills it from saved parameters, and turns the user's entries
 * into a TomographyParms object that is saved to a parameter file and handed to a ProgressDialog.
 * The constructor takes default file names from FileNameManager, lays out the sub-panels, then
 * overwrites fields with whatever TomographyParms.load finds. The Apply button starts a run method
 * on a new thread, chosen by MachineDialog.MACHINE_TYPE. When that value is 1, extra widgets for a
 * working directory, node selection and cores per node appear, and the Queue button starts a
 * queued run. Selection callbacks from the sub-panels keep the well, layer, priori and grid
 * choices in the advanced settings dialog consistent with each other.
 */
package com.torvatec.tomoplus.tomography;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.AppControlPanel;
import com.torvatec.gui.util.ActionPanel;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.gui.util.SetWorkingDirectoryDialog;
import com.torvatec.gui.util.UIntField;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.LicenseMgr;
import com.torvatec.util.LogViewer;
import com.torvatec.util.MachineDialog;
import com.torvatec.util.Preferences;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * This is the <code>TomographyControlPanel</code> class.
 * <p>
 * This is the panel that holds the control panels for Tomography. It does not
 * have any plot panels.
 */
class TomographyControlPanel extends AppControlPanel implements
		AnalysisTypePanel.SelectionListener, LocationPanel.SelectionListener,
		PrioriPanel.SelectionListener, FixVelocityPanel.SelectionListener,
		WellSelectPanel.SelectionListener,FilePanel.BrowseButtonListener {

	// Control panels, we need access to them because we need to call isComplete
	// on them later.
	public Tomography app;
	public InputPanel inputPanel;
	public ParametersPanel parametersPanel;
	public OutputPanel outputPanel;
	private AnalysisTypePanel analysisTypePanel;
	private LocationPanel locationPanel;
	private ActionPanel actionPanel;
	/**
	 * Set only by locationSelected when the marine location is chosen and a file is picked; each
	 * run copies it into its parameters, so it stays null unless a marine choice set it earlier.
	 */
	public String inDepthFileName = null;

	// Tomo2D panels
	private PrioriPanel prioriPanel;
	private FixVelocityPanel fixVelocityPanel;
	public WellSelectPanel wellPanel;
	/**
	 * Created when a well is selected or when loaded parameters name a well file; the well getters
	 * read it only after the well radio button check passes.
	 */
	private ApplyWellDialog wellDialog;
	/**
	 * Null when no layer is chosen, which is what makes getLayerFileName return null.
	 */
	private ApplyLayerDialog layerDialog;

	// tomography parameters
	public TomographyParms parms;
	/**
	 * Set as a side effect of getParmFileName, which each run calls just before saving.
	 */
	String parmsFileName = null; // name of the parameter file
	/**
	 * These three start as FileNameManager defaults and are replaced by the loaded parameter names
	 * in setFileNames.
	 */
	String traveltimeFile = null;
	String gridmodelFile = null;
	String outputFile = null;
	/**
	 * Created only in the cluster layout (MACHINE_TYPE 1) and null otherwise; setParameters checks
	 * for null before writing the loaded count.
	 */
	private Field cpuField;

	private JButton machineButton;

	/**
	 * In the cluster layout init replaces this instance with the working directory panel's own
	 * text field, so later writes reach the visible field; init never adds this initial instance
	 * to the panel.
	 */
	public JTextField pathField = new JTextField();
	/**
	 * Assigned by each run method after the parameters are saved; abort sets it back to null, and
	 * the local abort handler reads its iteration value.
	 */
	protected ProgressDialog progressDialog;

	/**
	 * Values returned by getType: WELL_SELECT while the advanced dialog's well radio button is
	 * selected, NON_SELECT otherwise.
	 */
	public final int WELL_SELECT = 1;
	public final int NON_SELECT = 0;
	

	/**
	 * Order matters. getFileName must run before init so the browse panels start with the
	 * FileNameManager defaults. init must run before setParameters and setFileNames, because they
	 * write into panels that init creates. If load returns false, the defaults stay in place.
	 */
	public TomographyControlPanel(Tomography app) {
		this.app = app;
		getFileName();
		init();
		parms = new TomographyParms();
		if (parms.load()) {
			setParameters(); // load parameters if necessary
			setFileNames();
		}
	}

	/**
	 * Numeric values overwrite a field only when they are positive, so a zero read from the
	 * parameter file leaves the field's existing text in place; for example, iterationCount 0
	 * keeps whatever the iterations field already shows. The radio buttons, by contrast, are
	 * always set, and become false when the matching code or file name is absent.
	 */
	public void setParameters() {
		AdvancedSetting advancedParms = app.getAdvancedParmsDialog();
		
		if (parms.iterationCount > 0) {
			parametersPanel.iterationsField.setText("" + parms.iterationCount);
		}
		if (parms.minVelocity > 0.0) {
			advancedParms.minVelocityField.setText("" + parms.minVelocity);
		}
		if (parms.maxVelocity > 0.0) {
		advancedParms.maxVelocityField.setText("" + parms.maxVelocity);
		}
		if (parms.minOffset > 0.0) {
			advancedParms.minOffsetField.setText("" + parms.minOffset);
			}
		
		if (parms.maxOffset > 0.0) {
			advancedParms.maxOffsetField.setText("" + parms.maxOffset);
			}
		if (parms.smoothing > 0.0) {
			parametersPanel.smoothingField.setText("" + parms.smoothing);
			}
		if (parms.smoothingRatio > 0.0) {
			advancedParms.smoothingRatioField.setText("" + parms.smoothingRatio);
			}
		
		if (parms.leftVel > 0.0) {
			advancedParms.leftVField.setText("" + parms.leftVel);
			}
		if (parms.rightVel > 0.0) {
			advancedParms.rightVField.setText("" + parms.rightVel);
			}
		
		if (parms.continuity1st > 0.0) {
			advancedParms.con1stField.setText("" + parms.continuity1st);
			}
		
		if (parms.continuity2nd > 0.0) {
			advancedParms.con2ndField.setText("" + parms.continuity2nd);
		}
		advancedParms.getMenuParms(); // the getters return the loaded values, as after Apply
		
	
		if (parms.dx > 0) {
			parametersPanel.dxField.setText("" + parms.dx);
			}
		
		if (parms.dz > 0) {
			parametersPanel.dzField.setText("" + parms.dz);
			}
		
		// Outside the cluster layout pathField is not on screen, so this only stores the directory
		// in the detached field.
		if (parms.tomoWorkingDirectory != null) {
			pathField.setText("" + parms.tomoWorkingDirectory);
			}
		
		// Only the value 1 selects a fix-velocity button; any other value leaves it unselected.
		advancedParms.leftButton.setSelected(parms.ifx1 == 1);
		advancedParms.rightButton.setSelected(parms.ifx2 == 1);

		// ipriori 1 selects Priori and 2 selects Refine; 0 or 3 leaves both unselected.
		advancedParms.Priori.setSelected(parms.ipriori == 1);
		advancedParms.Refine.setSelected(parms.ipriori == 2);
		advancedParms.wellSelectRadioButton.setSelected(parms.wellFileName != null);
		advancedParms.exRefrectorRadioButton.setSelected(parms.idown == 1);
		advancedParms.Layer.setSelected(parms.layerFileName != null);

		if (parms.maxMemory > 0) {
			wellPanel.maxMemoryField.setText("" + parms.maxMemory);
			}
		
		

		// Rebuilding the dialogs from parms lets the well and layer getters used by a later run
		// see the loaded choices without the user reopening them.
		if (parms.wellFileName != null) {
			wellDialog = new ApplyWellDialog(frame, parms);
		}
		if (parms.layerFileName != null) {
			layerDialog = new ApplyLayerDialog(frame, parms);
		}
		// cpuField exists only in the cluster layout, hence the null check.
		if (cpuField != null && parms.cpuCount > 0) {
			cpuField.setText(Integer.toString(parms.cpuCount));
		}
	}
    /**
     * set the file names from the loaded parameters
     */
	public void setFileNames() {

		// Replaces the FileNameManager defaults with the loaded names. A null loaded name leaves
		// its browse panel showing the default text, even though the matching field now holds
		// null.
		gridmodelFile = parms.inModelFileName;
		traveltimeFile = parms.inTimeFileName;
		outputFile = parms.outModelFileName;
		if (traveltimeFile != null)
			inputPanel.timeFileBrowsePanel.setFileName(traveltimeFile);
		if (gridmodelFile != null)
			inputPanel.modelFileBrowsePanel.setFileName(gridmodelFile);
		if (outputFile != null)
			outputPanel.outFileBrowsePanel.setFileName(outputFile);
	}

	public JButton getRunButton() {
		return actionPanel.getOkButton();
	}

	// initial file names are provided by FileNameManager
	private void getFileName() {

		// These are only starting values; the constructor replaces them if a saved parameter set
		// loads.
		traveltimeFile = FileNameManager.getCurrentTravelTimeFileName();
		gridmodelFile = FileNameManager.getCurrentInitGridModelFileName();
		outputFile = FileNameManager.getTomoGridModelFileName();
	}
	
	/**
	 * Select machines for cluster computing
	 */
	public void selectMachines() {

		// Reached from the Select Nodes button, which exists only in the cluster layout.
		Frame frame = JOptionPane.getFrameForComponent(this);
		String project = "thrustline";
		// The machine list is kept per user in machines.txt under .torvatec/thrustline in the home
		// directory.
		MachineDialog machineDialog = new MachineDialog(frame,
				System.getProperty("user.home") + "/.torvatec/" + project
						+ "/machines.txt");
		WindowUtil.showCentered(machineDialog);
	}

	/**
	 * Lays the form out top to bottom in a single GridBag column, with row holding the next gridy.
	 * One GridBagConstraints object is reused for every component; this works because
	 * setConstraints stores its own copy for each component.
	 */
	private void init() {

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		setLayout(layout);

		int row = 0;

		// Analysis Panel
		analysisTypePanel = new AnalysisTypePanel();

		// Location Panel
		locationPanel = new LocationPanel();

		// Input Panel
		inputPanel = new InputPanel();
		// ID 1 marks the model browser and ID 2 the travel-time browser, and BrowseButton branches
		// on these numbers.
		inputPanel.modelFileBrowsePanel.addBrowseButtonListener(this, 1);
	    inputPanel.timeFileBrowsePanel.addBrowseButtonListener(this, 2);
		// These names come from getFileName, which the constructor calls before init.
		if (traveltimeFile != null)
			inputPanel.timeFileBrowsePanel.setFileName(traveltimeFile);
		if (gridmodelFile != null)
			inputPanel.modelFileBrowsePanel.setFileName(gridmodelFile);
		constraints.gridx = 0;
		constraints.gridy = row++;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.insets = new Insets(5, 20, 0, 20);
		layout.setConstraints(inputPanel, constraints);
		add(inputPanel);

		// Parameters Panel
		parametersPanel = new ParametersPanel(this);
		constraints.gridx = 0;
		// row is not advanced here, so parametersPanel sits in row 1 and the increments in the
		// next two constraint blocks move row on. outputPanel therefore gets gridy 3, and the row
		// left empty between them takes no height in GridBagLayout.
		constraints.gridy = row;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.insets = new Insets(1, 20, 0, 20);
		layout.setConstraints(parametersPanel, constraints);
		add(parametersPanel);

		// FIX Velocity Panel
		fixVelocityPanel = new FixVelocityPanel();
		fixVelocityPanel.addSelectionListener(this);
		constraints.gridx = 0;
		constraints.gridy = row++;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(5, 20, 0, 20);
		layout.setConstraints(fixVelocityPanel, constraints);

		// Priori Panel
		prioriPanel = new PrioriPanel();
		prioriPanel.addSelectionListener(this);
		constraints.gridx = 0;
		constraints.gridy = row++;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.insets = new Insets(0, 5, 0, 20);
		layout.setConstraints(prioriPanel, constraints);

		// Well select panel (not added to this panel)
		wellPanel = new WellSelectPanel();
		wellPanel.addSelectionListener(this);

		// Output Panel
		outputPanel = new OutputPanel();

		if (outputFile != null)
			outputPanel.outFileBrowsePanel.setFileName(outputFile);

		constraints.gridx = 0;
		constraints.gridy = row++;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.insets = new Insets(1, 20, 0, 20);
		layout.setConstraints(outputPanel, constraints);
		add(outputPanel);
		
		// The cluster-only widgets are chosen by MACHINE_TYPE at construction time; changing the
		// value later neither adds nor removes them.
		if ( MachineDialog.MACHINE_TYPE == 1 ) {

			WorkingDirPanel workDir = new WorkingDirPanel("Define Working Directory on Local Disks of Computing Nodes");
			// From here on pathField refers to the working directory panel's field, which is the
			// field isComplete and the run methods read.
			pathField  = workDir.getTextField();
			constraints.gridx = 0;
			constraints.gridy = row++;
			constraints.weightx = 0.0;
			constraints.weighty = 0.0;
			constraints.fill = GridBagConstraints.NONE;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.insets = new Insets(10, 20, 0, 0);
			layout.setConstraints(workDir, constraints);
			add(workDir);
			
			pathField.setColumns(40);

			// The field starts with the cluster local directory; setParameters may overwrite it
			// afterwards with a loaded directory.
			String dir = SetWorkingDirectoryDialog.getClusterLocalDir();
			pathField.setText(dir);

			ActionListener dirListener;
			dirListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					updateWorkingDirectoryName();
				}
			};
			// Pressing Enter in the field copies its text into parms.tomoWorkingDirectory, storing
			// blank text as null.
			pathField.addActionListener(dirListener);
			JButton pathBtn = workDir.getBrowseButton();
			dirListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The browse button passes true, so the chosen directory is also written into
					// parms.
					setWorkingDirectoryName(pathField, true);
				}
			};
			pathBtn.addActionListener(dirListener);
			// This extra increment leaves one empty grid row between the directory panel and the
			// node button.
			row ++;
			
			// Select Machines 
			machineButton = new JButton("Select Nodes");
			constraints.gridx = 0;
			constraints.gridy = row;
			constraints.weightx = 0.0;
			constraints.weighty = 0.0;
			constraints.fill = GridBagConstraints.NONE;
			constraints.insets = new Insets(7, 20, 0, 0);
			layout.setConstraints(machineButton, constraints);
			add(machineButton);
			ActionListener listener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					selectMachines();
				}
			};
			machineButton.addActionListener(listener);
			
			
			
			cpuField = new UIntField(1, "Cores per Node");
			// The count starts at 2 cores; a loaded positive cpuCount replaces it in
			// setParameters.
			cpuField.setText("2");
			cpuField.setColumns(5);
			constraints.gridx = 0;
			constraints.gridy = row++;
			constraints.weightx = 0.0;
			constraints.weighty = 0.0;
			constraints.fill = GridBagConstraints.NONE;
			// cpuField shares gridy with machineButton, and its left inset of 312 places it to the
			// right of the button on the same line.
			constraints.insets = new Insets(7, 312, 0, 0);
			layout.setConstraints(cpuField, constraints);
			add(cpuField);
			
		}

		// Action Panel
		actionPanel = new ActionPanel("Apply", "Close", "Abort", "Queue",true);

		constraints.gridx = 0;
		constraints.gridy = row++;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = new Insets(5, 20, 5, 20);
		layout.setConstraints(actionPanel, constraints);
		add(actionPanel);

		// queue() ignores this press outside the cluster layout.
		ActionListener listener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				queue();
			}
		};
		actionPanel.getQueueButton().addActionListener(listener);

		listener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Clear previous progress displays
				app.status.setProgressValue(0);
				// Either display panel may be null, so each one is cleared only when it exists.
				if (app.timePanel != null) {
					app.timePanel.removeAll();
					app.timePanel.invalidate();
					app.timePanel.validate();
					app.timePanel.repaint();
				}
				if (app.progressPanel != null) {
					app.progressPanel.removeAll();
					app.progressPanel.invalidate();
					app.progressPanel.validate();
					app.progressPanel.repaint();
				}
				
				// Only abort stays usable while the run thread works; every early return in
				// runTomography and runTomography_Cluster swaps the two buttons back.
				actionPanel.getresetButton().setEnabled(true);
				actionPanel.getOkButton().setEnabled(false);
				// The run method executes on a new thread named RunTomo, not on the event thread
				// that delivered this click.
				if ( MachineDialog.MACHINE_TYPE == 1 ) {
					new Thread("RunTomo") {
						@Override
						public void run() {
							runTomography_Cluster();
						}
					}.start();
				} else {
					new Thread("RunTomo") {
						@Override
						public void run() {
							runTomography();
						}
					}.start();
				}
			}
		};
		actionPanel.getOkButton().addActionListener(listener);

		listener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Cluster runs go through abort(). Local runs are stopped only before the last
				// iteration: with iterationCount 10, stopRun is called for iterations 0 to 8 but
				// not for 9.
				if ( MachineDialog.MACHINE_TYPE == 1 ) {
					abort();
				} else {
					if ( progressDialog.iteration < parms.iterationCount-1){
						app.stopRun();
					}
					
					actionPanel.getresetButton().setEnabled(false);
					actionPanel.getOkButton().setEnabled(true);
					app.status.setText("Tomography Aborted");
				}
			}
		};
		actionPanel.getresetButton().addActionListener(listener);

		listener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Close stops any running job, exits the application and then sets app.close to 1.
				app.stopRun();
				app.exit();
				app.close = 1;
			}
		};
		actionPanel.getCancelButton().addActionListener(listener);
	}// end of init

	// Browse Button pressed, check to see if anyting has changed
	@Override
	public void BrowseButton(String fileName, int buttonID) {
		// File was selected, now read data
		boolean dataChanged = false;
		// Called by a browse panel after a file is picked, with the ID assigned in init. For the
		// model it either builds a new grid model or reloads both plot documents; for travel times
		// it only records the name. In either case, a name that differs from the one in parms,
		// ignoring case, clears the progress and time panels.
		if (buttonID == 1) {
			// Without both documents and a color map there is nothing to reload, so a new grid
			// model is created and dataChanged stays false.
			if (app.doc1 == null || app.doc2 == null || app.plot1.colorMap == null)
				// doesn't have up-to date initial model
				app.createGridModel(fileName);
			else {
				try {
					app.status.setProgressValue(0);
					app.doc1.loadData(fileName);
					app.plot1.setPlotModel(false);
					app.plot1.repaint();
					// Create Velocity Model
					app.doc2.loadData(fileName);
					app.plot2.setPlotModel(true);
					app.plot2.repaint();
					// When the model's minimum velocity is at or below the plot's air velocity,
					// the color bar's low label uses the plot's changed minimum instead of the
					// document's minimum color velocity.
					if (app.doc2.getMinVelocity() <= app.plot2.airVelocity)
						app.cbPlot.updateLabel(app.plot2.changedMinVelocity,
								app.doc2.maxColorVelocity);
					else
						app.cbPlot.updateLabel(app.doc2.minColorVelocity,
								app.doc2.maxColorVelocity);
					app.cbPlot.repaint();
					// equalsIgnoreCase returns false when the parms name is null, so a browse with
					// no stored name counts as a change.
					if (!fileName.equalsIgnoreCase(parms.inModelFileName))
						dataChanged = true;
				} catch (Exception e) {
					Debug.printMessage("Error Browseing Input Model..."
							+ fileName + "\n" + e.getMessage());
					Debug.printStackTrace(e);
				}
			}

		} else if (buttonID == 2) {
			try {
				if (!fileName.equalsIgnoreCase(parms.inTimeFileName))
					dataChanged = true;
				// Unlike the model branch, the travel-time branch stores the name directly into
				// parms.
				parms.inTimeFileName = fileName;
			} catch (Exception e) {
				Debug.printMessage("Error Browseing Travel Time..." + fileName
						+ "\n" + e.getMessage());
				Debug.printStackTrace(e);
			}

		}
		if (dataChanged) {
			if (app.progressPanel != null) {
				app.progressPanel.removeAll();
				app.progressPanel.invalidate();
				app.progressPanel.repaint();
			}
			if (app.timePanel != null) {
				app.timePanel.removeAll();
				app.timePanel.invalidate();
				app.timePanel.repaint();
			}
		}
	}

	/**
	 * set the temporary directory name on local disks of computing nodes
	 */
	private String updateDirectoryPath(String path) {
		// Stores the directory used by cluster runs; the method returns its argument unchanged.
		parms.tomoWorkingDirectory = path;
		return path;
	}

	private void updateWorkingDirectoryName() {
		String path =pathField.getText();
		// Text made only of whitespace becomes null, so "   " clears the stored directory instead
		// of saving spaces.
		if (path != null && path.trim().length() == 0)
			path = null;

		updateDirectoryPath(path);
	}

	/**
	 * Let the user choose a working directory and put it into the field.
	 */
	public void setWorkingDirectoryName(JTextField field, boolean update) {
		// Opens the chooser at the field's path, or at the path's parent when the path does not
		// exist. The chosen absolute path is written back into the field, and also into parms when
		// update is true. Cancel leaves both unchanged.
		Frame frame = JOptionPane.getFrameForComponent(this);

		JFileChooser chooser = new JFileChooser();

		String path = field.getText();

		// A path of length 0 or 1 skips this block, so the chooser opens at its default directory.
		if (path != null && path.length() > 1) {
			File cfile = new File(path);
			if (!cfile.exists()) {
				cfile = cfile.getParentFile();
			}
			chooser.setCurrentDirectory(cfile);
		}

		// Directories only
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		chooser.setMultiSelectionEnabled(false);
		chooser.setDialogTitle("Working Directory");
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		int retval = chooser.showOpenDialog(frame);
		// Only the cancel result returns early.
		if (retval == JFileChooser.CANCEL_OPTION) {
			return;
		}

		path = chooser.getSelectedFile().getAbsolutePath();
		field.setText(path);

		if (update)
			updateDirectoryPath(path);

	}// end of setWorkingDirectoryName

	/**
	 * get the parm file name derived from the output file name in the GUI
	 */
	public String getParmFileName() {
		String outFileName = outputPanel.getOutFileName();
		// The text after the last dot, if any, is replaced, e.g. "/data/run1.grd" becomes
		// "/data/run1.parm".
		String fileName = FileNameManager.getFileName(outFileName, ".parm");
		parmsFileName = fileName;
		return fileName;
	}

	// Analysis Type (Transmission or Reflection) Selected
	@Override
	public void analysisTypeSelected(int parameter) {
		// Reflection is never run: choosing it here only shows a notice, and the run methods
		// refuse it again when the run starts.
		analysisTypePanel.setEnabled(parameter != AnalysisType.REFRACTION);
		if (parameter == AnalysisType.REFLECTION) {
			String msg = "Reflection tomography  will be\navailable in next version.";
			Frame frame = JOptionPane.getFrameForComponent(this);
			JOptionPane.showMessageDialog(frame, msg, "Information",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	// location selected
	// choose file for depth grid
	@Override
	public void locationSelected(int location) {
		// For a marine location the user picks the seafloor depth file; cancelling returns early
		// and keeps any earlier inDepthFileName.
		locationPanel.setEnabled(location != LocationPanel.LAND);
		if (location == LocationPanel.MARINE) {
			Frame frame = JOptionPane.getFrameForComponent(this);
			FileDialog fileDialog = new FileDialog(frame,
					"Please specify the seafloor depth file name:",
					FileDialog.LOAD);
			fileDialog.setFile("*.sea");
			fileDialog.setVisible(true);
			String fileName = fileDialog.getFile();
			if (fileName == null)
				return;
			String dir = fileDialog.getDirectory();
			inDepthFileName = dir + fileName;
		}
	}

	/**
	 * Choosing priori or the solution clears the grid choice in the well panel; gridSelected
	 * handles the reverse direction.
	 */
	@Override
	public void prioriSelected() {
		wellPanel.gridRadioButton.setSelected(false);
	}
	
	@Override
	public void solutionSelected() {
		wellPanel.gridRadioButton.setSelected(false);
	}

	@Override
	public void wellSelected(boolean b) {
		// The dialog's closed state decides the outcome. If it reports closed, the well radio
		// button is cleared; otherwise the button is set and the grid choice is cleared.
		// Unchecking only clears the button and keeps wellDialog.
		AdvancedSetting advancedParms = app.getAdvancedParmsDialog();
		
		if (b) {
			Frame frame = JOptionPane.getFrameForComponent(this);
			wellDialog = new ApplyWellDialog(frame, parms);
			wellDialog.pack();
			WindowUtil.showCentered(wellDialog);
			if (wellDialog.getClosed())
				advancedParms.wellSelectRadioButton.setSelected(false);
			else {
				advancedParms.wellSelectRadioButton.setSelected(true);
				wellPanel.gridRadioButton.setSelected(false);
			}
		} else
			advancedParms.wellSelectRadioButton.setSelected(false);

	}

	@Override
	public void layerSelected(boolean b) {
		AdvancedSetting advancedParms = app.getAdvancedParmsDialog();
		
		if (b) {
			Frame frame = JOptionPane.getFrameForComponent(this);

			layerDialog = new ApplyLayerDialog(frame, parms);
			layerDialog.pack();
			WindowUtil.showCentered(layerDialog);
			if (layerDialog.getClosed())
				advancedParms.Layer.setSelected(false);
			else
				advancedParms.Layer.setSelected(true);

		} else {
			// Dropping the dialog makes getLayerFileName return null on the next run.
			layerDialog = null;
		}
	}

	@Override
	public void gridSelected(boolean b) {
		// Selecting the grid clears every advanced well, layer, priori and refine choice. It also
		// marks any well dialog closed, so the well getters fall back to 0 or null.
		if (b) {
			AdvancedSetting advancedParms = app.getAdvancedParmsDialog();
			advancedParms.wellSelectRadioButton.setSelected(false);
			advancedParms.Layer.setSelected(false);
			advancedParms.Priori.setSelected(false);
			advancedParms.Refine.setSelected(false);
			layerDialog = null;
			if (wellDialog != null)
				wellDialog.isClosed = true;
		}
	}

	public int getMaxMemory() {
		return wellPanel.getMaxMemory();
	}

	@Override
	public void fixVelocitySelected(int type) {
		fixVelocityPanel.setEnabled(type != 1);
	}

	public AnalysisType getAnalysisType() {
		return analysisTypePanel.getParameter();
	}

	public int getGeologyLocation() {
		return locationPanel.getGeologyLocation();
	}

	public int getPriori() {
		return prioriPanel.getPriori();
	}

	public int getIfx1() {
		return fixVelocityPanel.getIfx1();
	}

	public int getIfx2() {
		return fixVelocityPanel.getIfx2();
	}

	public int getIterationCount() {
		return parametersPanel.iterationCount;
	}

	public int getWellType() {
		// Simply forwards to getType.
		return getType();
	}

	
	
	public int getMWell()
	{
		// The radio button test comes first, so wellDialog is read only when a well is selected.
		// The result is 1 only when a well is selected and its dialog is not closed.
		if ( getWellType() == NON_SELECT )
			return 0;
		if ( wellDialog.getClosed() )
			return 0;
		else
			return 1;
	}
	public String getLayerFileName()
	{
		if ( layerDialog != null )
			return layerDialog.getLayerFileName();
		return null;
	}
	public int getIdown()
	{
		AdvancedSetting advancedParms = app.getAdvancedParmsDialog();
		// Any nonzero value from the advanced dialog is mapped to 1.
		if ( advancedParms.getIdown() == 0 )
			return 0;
		else
			return 1;
	}
	public int getType()
	{

		AdvancedSetting advancedParms = app.getAdvancedParmsDialog();
		if (advancedParms.wellSelectRadioButton.isSelected() )
			return WELL_SELECT;
		else
			return NON_SELECT;
	}
	
	public int getVariableGrid()
	{
		// The run methods rewrite a returned 1 as variableGrid 0 with ipriori 3.
		return wellPanel.getVariableGrid();
	}
	
	public float getAngle() throws InvalidFieldException {
		// Uses the same guards as getMWell: no well selection, or a closed dialog, gives 0.
		if ( getWellType() == NON_SELECT )
			return (float)0;
		if ( wellDialog.getClosed() )
			return (float)0;
		else 
			return wellDialog.getAngle();
	}
	
	public float getXCoord() throws InvalidFieldException {
		if ( getWellType() == NON_SELECT )
			return (float)0;
		if ( wellDialog.getClosed() )
			return (float)0;
		else 
			return wellDialog.getXCoord();
	}
	
	public int getWellControlType()
	{
		// Unlike the other well getters, this ignores the radio button and the closed state, and
		// reads the control type whenever a dialog exists.
		if ( wellDialog != null )
			return wellDialog.getControlType();
		else
			return 0;
	}
	
	public float getYCoord() throws InvalidFieldException {
		if ( getWellType() == NON_SELECT )
			return (float)0;
		if ( wellDialog.getClosed() )
			return (float)0;
		else 
			return wellDialog.getYCoord();
	}
	
	public String getWellFileName()  {
		// Returns null unless a well is selected and its dialog is still open.
		if ( getWellType() == NON_SELECT )
			return null;
		if ( wellDialog.getClosed() )
			return null;
		else 
			return wellDialog.getWellFileName();
	}
	
	/**
	 * Is all the data complete and filled out in these control panels? If it
	 * return true, then you can run the main routine.
	 */
	@Override
	public boolean isComplete () {
		// Checks the input, parameters and output panels in that order and stops at the first
		// failure, leaving that panel's reason in incompleteReason; the output check receives the
		// iteration count. In the cluster layout it also requires a working directory that is not
		// the home directory.
		completeChecked = true;
		if (!inputPanel.isComplete()) {
			incompleteReason = inputPanel.getIncompleteReason();
			return false;
		}
		if (!parametersPanel.isComplete()) {
			incompleteReason = parametersPanel.getIncompleteReason();
			return false;
		}
		if (!outputPanel.isComplete(getIterationCount())) {
			incompleteReason = outputPanel.getIncompleteReason();
			return false;
		}
		
		if ( MachineDialog.MACHINE_TYPE == 1 ) {
			String path = pathField.getText().trim();
			if ( path == null || path.equals("")) {
				incompleteReason = "Please define working directory!";
				return false;							
			}
			// One trailing separator is dropped from both sides before the comparison, so
			// "/home/user/" matches a home of "/home/user" and is rejected. A lone "/" is kept
			// because of the length test.
			if ( path.length() > 1 && path.endsWith(File.separator)) {
				path = path.substring(0, path.length()-1);
			}
			String home = System.getProperty("user.home");
			if ( home.length() > 1 && home.endsWith(File.separator)) {
				home = home.substring(0, home.length()-1);
			}
			if ( path.equals(home)) {
				incompleteReason = "Working directory can not be set to your home directory!";
				return false;							
			}
		}
	
		return true;
	}

	private void abort() {
		// The buttons and status text are reset first, so they change even when no run exists. If
		// a ProgressDialog exists, the method runs rc.tomo2d with -a under the preference home,
		// waits one second, and deletes the output file and its log. Any exception in that
		// sequence is only printed; the dialog is then closed and forgotten.
		if (LicenseMgr.getKey() == 1)
			LicenseMgr.validateLicense();

		actionPanel.getresetButton().setEnabled(false);
		actionPanel.getOkButton().setEnabled(true);
		app.status.setText("Tomography Aborted");

		if (progressDialog == null)
			return;

		try {
			String execStr = Preferences.getPrefHome() + "bin/rc.tomo2d -a";
			Runtime rt = Runtime.getRuntime();
			rt.exec(execStr);
			Thread.sleep(1000);
			String fname = outputPanel.getOutFileName();
			File file = new File(fname);
			file.delete();
			// The last three characters are replaced, so "/data/run1.grd" becomes
			// "/data/run1.log"; a name shorter than three characters throws and lands in the catch
			// below.
			fname = fname.substring(0, fname.length() - 3) + "log";
			file = new File(fname);
			file.delete();
		} catch (Exception e) {
			Debug.printMessage("Error in aborting " + e.getMessage());
		}
		progressDialog.abort = 1;
		progressDialog.close();

		// With progressDialog null, a second abort returns early after resetting the buttons.
		progressDialog = null;
	}
	
	private void queue() {

		// Only the cluster layout queues jobs; the queued run executes on its own thread named
		// QueuedTomo.
		if (  MachineDialog.MACHINE_TYPE != 1 )
			return;
		
		new Thread("QueuedTomo") {
			@Override
			public void run() {
				runTomography_Queued();
			}
		}.start();
	}

	public void runTomography() {
		// Local run: rejects reflection, checks isComplete, then rebuilds parms from the form and
		// the advanced dialog. It saves parms under the name derived from the output file and
		// creates a ProgressDialog with it. Each failure shows a message and re-enables the run
		// button.
		if (LicenseMgr.getKey() == 1)
			LicenseMgr.validateLicense();

		String msg = null;

		AnalysisType analysisType = getAnalysisType();
		Frame frame = JOptionPane.getFrameForComponent(this);
		if (analysisType.val == AnalysisType.REFLECTION) {
			msg = "The reflection function is\navailable in next version.";
			JOptionPane.showMessageDialog(frame, msg, "Info",
					JOptionPane.ERROR_MESSAGE);
			actionPanel.getresetButton().setEnabled(false);
			actionPanel.getOkButton().setEnabled(true);
			return;
		}

		// check to see if forms have been completed.
		if (!isComplete()) {
			msg = "Unable to run, form is incomplete.\n"
					+ getIncompleteReason();
			JOptionPane.showMessageDialog(frame, msg, "Error",
					JOptionPane.ERROR_MESSAGE);
			// reset run button
			actionPanel.getresetButton().setEnabled(false);
			actionPanel.getOkButton().setEnabled(true);
			return;
		}

		// Because a new object is created, any previously loaded value that is not re-read below
		// is not carried into the saved file.
		parms = new TomographyParms();

		app.status.setText(" Starting Tomography ...");

		AdvancedSetting advancedParms = app.getAdvancedParmsDialog();

		parms.inModelFileName = inputPanel.getModelFileName();
		parms.inTimeFileName = inputPanel.getTimeFileName();
		parms.location = getGeologyLocation();
		parms.ipriori = advancedParms.getPriori();
		parms.idown = getIdown();
		parms.ifx1 =  advancedParms.getIfx1();
		parms.ifx2 = advancedParms.getIfx2();
		parms.variableGrid = getVariableGrid();
		// A variable grid is passed on as variableGrid 0 plus ipriori 3, overriding the advanced
		// priori choice; for example, priori 1 with variable grid 1 is saved as ipriori 3.
		if ( parms.variableGrid == 1 ) {
			parms.variableGrid = 0;
			parms.ipriori = 3;
		}
		parms.inDepthFileName = inDepthFileName;
		parms.iwell = getMWell();
		parms.wellFileName = getWellFileName();
		parms.layerFileName = getLayerFileName();
		try {
			parms.iterationCount = parametersPanel.getIterationCount();
			parms.smoothing = parametersPanel.getSmoothing();
			parms.minVelocity = advancedParms.getMinVelocity();
			parms.maxVelocity = advancedParms.getMaxVelocity();
			parms.smoothingRatio = advancedParms.getSmoothingRatio();
			parms.leftVel = advancedParms.getLeftVR();
			parms.rightVel = advancedParms.getRightVR();
			parms.wellControlType = getWellControlType();
			parms.continuity1st = advancedParms.get1stContinuity();
			parms.continuity2nd = advancedParms.get2ndContinuity();
			parms.minOffset = advancedParms.getMinOffset();
			parms.maxOffset = advancedParms.getMaxOffset();
			parms.dx = parametersPanel.getDX();
			parms.dz = parametersPanel.getDZ();
			// These are cluster-only fields, and cpuCount must be positive for the run to
			// continue.
			if (MachineDialog.MACHINE_TYPE == 1 ) {
				parms.cpuCount = getCPUCount();
				if ( parms.cpuCount <= 0 ) {
					incompleteReason = " Invalid  Parameters";
					JOptionPane.showMessageDialog(frame, incompleteReason,
							"Error", JOptionPane.ERROR_MESSAGE);
					// reset run button
					actionPanel.getresetButton().setEnabled(false);
					actionPanel.getOkButton().setEnabled(true);
					return;					
				}
				parms.tomoWorkingDirectory = pathField.getText();
			}
			
			parms.maxMemory = getMaxMemory();
		} catch (InvalidFieldException e) {
			incompleteReason = " Invalid  Parameters";
			JOptionPane.showMessageDialog(frame, incompleteReason, "Error",
					JOptionPane.ERROR_MESSAGE);
			// reset run button
			actionPanel.getresetButton().setEnabled(false);
			actionPanel.getOkButton().setEnabled(true);
			return;
		}

		parms.outModelFileName = outputPanel.getOutFileName();
		parms.analysisType = analysisType;

		// save parameters
		parms.save(getParmFileName());
		progressDialog = new ProgressDialog(app, parms);
	}// end of runTomography
	
	public void runTomography_Cluster() {
		// Works like runTomography, with these differences: the cores-per-node count is validated
		// before isComplete, the working directory is always copied, the log viewer is opened
		// first, and the ProgressDialog receives false.
		if (LicenseMgr.getKey() == 1)
			LicenseMgr.validateLicense();

		String msg = null;

		AnalysisType analysisType = getAnalysisType();
		Frame frame = JOptionPane.getFrameForComponent(this);
		if (analysisType.val == AnalysisType.REFLECTION) {
			msg = "The reflection function is\navailable in next version.";
			JOptionPane.showMessageDialog(frame, msg, "Info",
					JOptionPane.ERROR_MESSAGE);
			actionPanel.getresetButton().setEnabled(false);
			actionPanel.getOkButton().setEnabled(true);
			return;
		}

		try {
			if ( MachineDialog.MACHINE_TYPE == 1 ) {
				int cpu = getCPUCount();
				if ( cpu <= 0 ) {
					incompleteReason = " Invalid  Parameters";
					JOptionPane.showMessageDialog(frame, incompleteReason,
							"Error", JOptionPane.ERROR_MESSAGE);
					// reset run button
					actionPanel.getresetButton().setEnabled(false);
					actionPanel.getOkButton().setEnabled(true);
					return;					
				}
			}
		} catch (InvalidFieldException e) {
			incompleteReason = " Invalid  Parameters";
			JOptionPane.showMessageDialog(frame, incompleteReason, "Error",
					JOptionPane.ERROR_MESSAGE);
			// reset run button
			actionPanel.getresetButton().setEnabled(false);
			actionPanel.getOkButton().setEnabled(true);
			return;
		}
		
		// check to see if forms have been completed.
		if (!isComplete()) {
			msg = "Unable to run, form is incomplete.\n"
					+ getIncompleteReason();
			JOptionPane.showMessageDialog(frame, msg, "Error",
					JOptionPane.ERROR_MESSAGE);
			// reset run button
			actionPanel.getresetButton().setEnabled(false);
			actionPanel.getOkButton().setEnabled(true);
			return;
		}

		/* prepare to clear the log window if it is open */
		String project = "thrustline";
		// The log name comes from the output name held in parms before parms is replaced below, so
		// it reflects the loaded parameters or the previous run, not the current form.
		String log = FileNameManager.getFileName(parms.outModelFileName,
				".tomo2d_log");
		LogViewer.viewLog(log, true);

		parms = new TomographyParms();

		app.status.setText(" Starting Tomography ...");

		AdvancedSetting advancedParms = app.getAdvancedParmsDialog();

		parms.inModelFileName = inputPanel.getModelFileName();
		parms.inTimeFileName = inputPanel.getTimeFileName();
		parms.location = getGeologyLocation();
		parms.ipriori = advancedParms.getPriori();
		parms.idown = getIdown();
		parms.ifx1 =  advancedParms.getIfx1();
		parms.ifx2 = advancedParms.getIfx2();
		parms.variableGrid = getVariableGrid();
		if ( parms.variableGrid == 1 ) {
			parms.variableGrid = 0;
			parms.ipriori = 3;
		}
		parms.inDepthFileName = inDepthFileName;
		parms.iwell = getMWell();
		parms.wellFileName = getWellFileName();
		parms.layerFileName = getLayerFileName();
		parms.tomoWorkingDirectory = pathField.getText();
		try {
			parms.iterationCount = parametersPanel.getIterationCount();
			parms.smoothing = parametersPanel.getSmoothing();
			parms.minVelocity = advancedParms.getMinVelocity();
			parms.maxVelocity = advancedParms.getMaxVelocity();
			parms.smoothingRatio = advancedParms.getSmoothingRatio();
			parms.leftVel = advancedParms.getLeftVR();
			parms.rightVel = advancedParms.getRightVR();
			parms.wellControlType = getWellControlType();
			parms.continuity1st = advancedParms.get1stContinuity();
			parms.continuity2nd = advancedParms.get2ndContinuity();
			parms.minOffset = advancedParms.getMinOffset();
			parms.maxOffset = advancedParms.getMaxOffset();
			parms.dx = parametersPanel.getDX();
			parms.dz = parametersPanel.getDZ();
			parms.cpuCount = getCPUCount();
			parms.maxMemory = getMaxMemory();
		} catch (InvalidFieldException e) {
			incompleteReason = " Invalid  Parameters";
			JOptionPane.showMessageDialog(frame, incompleteReason, "Error",
					JOptionPane.ERROR_MESSAGE);
			// reset run button
			actionPanel.getresetButton().setEnabled(false);
			actionPanel.getOkButton().setEnabled(true);
			return;
		}

		parms.outModelFileName = outputPanel.getOutFileName();
		parms.analysisType = analysisType;

		// save parameters
		parms.save(getParmFileName());

		
		progressDialog = new ProgressDialog(app, parms, false);
	}// run Tomo cluster

	public void runTomography_Queued() {
		// Gathers the same fields as the cluster run, but skips the reflection check and never
		// touches the Apply and Abort buttons; the ProgressDialog receives true.
		if (LicenseMgr.getKey() == 1)
			LicenseMgr.validateLicense();

		String msg = null;

		AnalysisType analysisType = getAnalysisType();
		Frame frame = JOptionPane.getFrameForComponent(this);

		// check to see if forms have been completed.
		if (!isComplete()) {
			msg = "Unable to run, form is incomplete.\n"
					+ getIncompleteReason();
			JOptionPane.showMessageDialog(frame, msg, "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		parms = new TomographyParms();

		AdvancedSetting advancedParms = app.getAdvancedParmsDialog();

		parms.inModelFileName = inputPanel.getModelFileName();
		parms.inTimeFileName = inputPanel.getTimeFileName();
		parms.location = getGeologyLocation();
		parms.ipriori = advancedParms.getPriori();
		parms.idown = getIdown();
		parms.ifx1 =  advancedParms.getIfx1();
		parms.ifx2 = advancedParms.getIfx2();
		parms.variableGrid = getVariableGrid();
		if ( parms.variableGrid == 1 ) {
			parms.variableGrid = 0;
			parms.ipriori = 3;
		}
		parms.inDepthFileName = inDepthFileName;
		parms.iwell = getMWell();
		parms.wellFileName = getWellFileName();
		parms.layerFileName = getLayerFileName();
		parms.tomoWorkingDirectory = pathField.getText();
		try {
			parms.iterationCount = parametersPanel.getIterationCount();
			parms.smoothing = parametersPanel.getSmoothing();
			parms.minVelocity = advancedParms.getMinVelocity();
			parms.maxVelocity = advancedParms.getMaxVelocity();
			parms.smoothingRatio = advancedParms.getSmoothingRatio();
			parms.leftVel = advancedParms.getLeftVR();
			parms.rightVel = advancedParms.getRightVR();
			parms.wellControlType = getWellControlType();
			parms.continuity1st = advancedParms.get1stContinuity();
			parms.continuity2nd = advancedParms.get2ndContinuity();
			parms.minOffset = advancedParms.getMinOffset();
			parms.maxOffset = advancedParms.getMaxOffset();
			parms.dx = parametersPanel.getDX();
			parms.dz = parametersPanel.getDZ();
			parms.cpuCount = getCPUCount();
			parms.maxMemory = getMaxMemory();
		} catch (InvalidFieldException e) {
			incompleteReason = " Invalid  Parameters";
			JOptionPane.showMessageDialog(frame, incompleteReason, "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		parms.outModelFileName = outputPanel.getOutFileName();
		parms.analysisType = analysisType;

		// save parameters
		parms.save(getParmFileName());

		
		progressDialog = new ProgressDialog(app, parms, true);
	}// queued run
	
	/**
	 * Get the number of processes from the GUI.
	 * @return Value from the GUI.
	 * @exception InvalidFieldException Invalid value entered for n_procs.
	 */
	public int getCPUCount () throws InvalidFieldException {
		// Reads cpuField through getInt, which already turns format errors into
		// InvalidFieldException: "4" gives 4, while "4.5" or "" throws. Zero or negative counts
		// pass here and are rejected by the run methods.
		int val = 0;
		try {
			val = getInt(cpuField);
		} catch (NumberFormatException nfe) {
			throw new InvalidFieldException("Number of Processes must be an integer.");
		}
		return val;
	}
	
	private int getInt(Field field) throws InvalidFieldException {
		int val = 0;
		try {
			String text = field.getText();
			// Integer.valueOf does not trim its input, so " 4" with a leading space is also
			// rejected.
			val = Integer.valueOf(text);
		} catch (NumberFormatException nfe) {
			throw new InvalidFieldException(nfe.toString());
		}
		return val;
	}
	
	/**
	 * Places the window with its left edge 50 pixels inside the frame's right edge and its top
	 * aligned with the frame, then shows it. For a frame at x 100 with width 800, the window goes
	 * to x 850.
	 */
	private void showPlotRight(Window window) {

		Dimension size = app.getFrame().getSize();
		Point origin = app.getFrame().getLocation();
		int cx = origin.x + size.width - 50;
		int cy = origin.y;
		window.setLocation(cx, cy);
		window.setVisible(true);
	}

}// end of TomographyControlPanel
