/*
 * Provides a non-modal dialog for variable-datum work, with three sections: building a datum from
 * topography, viewing a velocity model, and opening a second dialog that smooths an existing datum
 * file. The constructor reads remembered file names from FileNameManager, builds the panels, then
 * prefills any file panels whose remembered name is not null. Each Apply handler first validates
 * its form with isComplete, then calls StaticsApp (runTopo or smoothTopo). A non-zero return code
 * is turned into an error box. On success a StaticsTopoPlotFrame opens on the output file. The
 * velocity section opens a GridModelFrame instead of running a computation.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.LicenseMgr;
import com.torvatec.util.MsgLog;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * The fields hold the two inner form panels, the smoothing dialog opened most recently, and the
 * three file names read once at construction.
 */
class BuildDatumDialog extends Dialog {
	private BuildDatumPanel buildDatumPanel;
	private DisplayDatumPanel displayDatumPanel;
	private ProcessDatumDialog processDatumDialog;
	/**
	 * Each name stays null when FileNameManager supplies none, and the constructor then leaves the
	 * matching FilePanel as it was built.
	 */
	private String traveltimeFile;
	private String modelFile;
	private String outputFile;

	public BuildDatumDialog(Frame parent) {
		super(parent, false);
		// init must run before the setFileName calls below, because the panels they reach are
		// created inside init.
		this.getFileName();
		init();
		if (traveltimeFile != null) {
			buildDatumPanel.geometryFilePanel.setFileName(traveltimeFile);
		}
		if (modelFile != null) {
			buildDatumPanel.velocityFilePanel.setFileName(modelFile);
		}
		if (outputFile != null) {
			buildDatumPanel.outputFilePanel.setFileName(outputFile);
		}
		// The same model name prefills the velocity panel in both sections, so the two start out
		// pointing at one file.
		if (modelFile != null) {
			displayDatumPanel.velocityFilePanel.setFileName(modelFile);
		}
	}

	/**
	 * Fetches the current travel-time name, the last grid model name, and a name for the ".int"
	 * extension, in that order.
	 */
	private void getFileName() {
		traveltimeFile = FileNameManager.getCurrentTravelTimeFileName();
		modelFile = FileNameManager.getLastTomoGridModelFileName();
		outputFile = FileNameManager.getFileName(".int");
	}

	/**
	 * Lays the content pane out as a single column. The row counter advances once per placed
	 * component. Each titled section wraps its inner panel in its own GridBagLayout at gridy 0.
	 * The constraints object c is reused throughout, so every field is reset before each
	 * setConstraints call. GridBagLayout copies the constraints it is given, so later edits do not
	 * move components already placed.
	 */
	private void init() {
		setTitle("Build Variable Datum");
		Container contentPane = getContentPane();
		GridBagLayout contentLayout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(contentLayout);

		Font font = new Font("Times", Font.BOLD, 12);
		int row = 0;

		// Build Variable Datum from Topography panel
		JPanel buildPanel = new JPanel();
		GridBagLayout buildLayout = new GridBagLayout();
		buildPanel.setLayout(buildLayout);
		buildPanel.setBorder(new TitledBorder(new EtchedBorder(),
				"Build Variable Datum from Topography",
				TitledBorder.LEFT,
				TitledBorder.TOP, font, Color.darkGray));

		c.gridx = 0;
		// Rows come out as follows: build section 0, display section 1, process section 2, and
		// Close button 4.
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(10, 7, 0, 7);
		contentLayout.setConstraints(buildPanel, c);
		contentPane.add(buildPanel);

		buildDatumPanel = new BuildDatumPanel(this);
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(0, 10, 0, 10);
		buildLayout.setConstraints(buildDatumPanel, c);
		buildPanel.add(buildDatumPanel);

		// Build Variable Datum Interactively Panel
		JPanel displayPanel = new JPanel();
		GridBagLayout displayLayout = new GridBagLayout();
		displayPanel.setLayout(displayLayout);
		displayPanel.setBorder(new TitledBorder(new EtchedBorder(),
				"Build Variable Datum Interactively",
				TitledBorder.LEFT,
				TitledBorder.TOP, font, Color.darkGray));

		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(10, 7, 0, 7);
		contentLayout.setConstraints(displayPanel, c);
		contentPane.add(displayPanel);

		displayDatumPanel = new DisplayDatumPanel(this);
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(0, 10, 0, 10);
		displayLayout.setConstraints(displayDatumPanel, c);
		displayPanel.add(displayDatumPanel);

		// Smoothing Variable Datum Interface Panel
		JPanel processPanel = new JPanel();
		GridBagLayout processLayout = new GridBagLayout();
		processPanel.setLayout(processLayout);
		processPanel.setBorder(new TitledBorder(new EtchedBorder(),
				"Smooth Variable Datum",
				TitledBorder.LEFT,
				TitledBorder.TOP, font, Color.darkGray));

		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(10, 7, 0, 7);
		contentLayout.setConstraints(processPanel, c);
		contentPane.add(processPanel);

		JRadioButton afsdiButton = new JRadioButton(
				"Apply Filter to Smooth Datum Interface");
		c.gridx = 0;
		// The radio button takes gridy 3 from the shared counter. It is the only component in
		// processPanel, so it still sits at the top of that panel.
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(0, 5, 0, 10);
		processLayout.setConstraints(afsdiButton, c);
		processPanel.add(afsdiButton);

		// The parent frame is read once and captured by the listener below, which opens the
		// smoothing dialog against it.
		Frame frame = this.getParentFrame();
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each click builds and shows a new smoothing dialog. The field keeps only the
				// newest one, and earlier ones are not closed by this code.
				processDatumDialog = new ProcessDatumDialog(frame);
				processDatumDialog.pack();
				WindowUtil.showCentered(processDatumDialog, 100, 50);
			}
		};
		afsdiButton.addActionListener(l);

		// Close Button
		JButton closeButton = new JButton("Close");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20, 10, 10, 10);
		contentLayout.setConstraints(closeButton, c);
		contentPane.add(closeButton);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// close() is inherited from the Dialog base class.
				close();
			}
		};
		closeButton.addActionListener(l);
	}

	/**
	 * Collects the inputs for StaticsApp.runTopo and registers itself with smoothingTypePanel so
	 * that it hears selection changes.
	 */
	class BuildDatumPanel extends FormPanel implements
			SmoothingTypePanel.SelectionListener {
		private Dialog dialog;
		private Frame frame;
		private Field depthField;
		/**
		 * These three file panels are package-private so that the outer constructor can prefill
		 * them.
		 */
		FilePanel geometryFilePanel;
		FilePanel velocityFilePanel;
		FilePanel outputFilePanel;
		private SmoothingTypePanel smoothingTypePanel;

		public BuildDatumPanel(Dialog owner) {
			super();
			dialog = owner;
			frame = owner.getParentFrame();
			init(frame);
		}

		private void init(Frame frame) {
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			setLayout(layout);
			int row = 0;

			geometryFilePanel = new FilePanel("Input Geometry or Travel Time File",
					"Input Geometry or Travel Time File",
					FilePanel.LOAD, true, "*.tt");
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(5, 0, 0, 10);
			geometryFilePanel.setColumns(28);
			layout.setConstraints(geometryFilePanel, c);
			add(geometryFilePanel);

			velocityFilePanel = new FilePanel("Input Velocity Model File",
					"Input Velocity Model File", FilePanel.LOAD,
					true, "*.mdl");
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(5, 0, 0, 10);
			velocityFilePanel.setColumns(28);
			layout.setConstraints(velocityFilePanel, c);
			add(velocityFilePanel);

			// The label and depth field share one row: the label uses row without advancing it,
			// and the field then uses row++. The field's 300-pixel left inset pushes it to the
			// right of the label text.
			JLabel label = new JLabel("Depth of Variable Datum Relative to Topography: ");
			c.gridx = 0;
			c.gridy = row;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(10, 0, 0, 10);
			layout.setConstraints(label, c);
			add(label);

			try {
				depthField = new Field(null, null);
			} catch (Exception err) {
			}
			depthField.setColumns(5);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 300, 0, 10);
			layout.setConstraints(depthField, c);
			add(depthField);

			smoothingTypePanel = new SmoothingTypePanel();
			smoothingTypePanel.addSelectionListener(this);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(5, 0, 0, 10);
			layout.setConstraints(smoothingTypePanel, c);
			add(smoothingTypePanel);

			// Uses SAVE mode and no filter pattern, unlike the two LOAD panels above, which filter
			// on "*.tt" and "*.mdl".
			outputFilePanel = new FilePanel("Output Variable Datum File",
					"Output Variable Datum File", FilePanel.SAVE, true);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(5, 0, 0, 10);
			outputFilePanel.setColumns(28);
			layout.setConstraints(outputFilePanel, c);
			add(outputFilePanel);

			JButton applyButton = new JButton("Apply");
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.CENTER;
			c.insets = new Insets(10, 10, 0, 10);
			layout.setConstraints(applyButton, c);
			add(applyButton);

			ActionListener l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The plot is opened only when runTopo reports success, so a failed run never
					// tries to display a missing or stale file.
					if (runTopo())
						displayTopo();
				}
			};
			applyButton.addActionListener(l);
		}

		public void cancel() {
			dialog.cancel();
		}

		/**
		 * Validates the form, runs the topography datum build, and reports the outcome. Returns
		 * true only when StaticsApp.runTopo returns 0.
		 */
		public boolean runTopo() {
			if (LicenseMgr.getKey() == 1) {
				LicenseMgr.validateLicense();
			}

			// Validation happens before the statics call. The reason text comes from the first
			// failing check in isComplete.
			if (!this.isComplete()) {
				String msg = "Unable to run, form is incomplete.\n"
						+ this.getIncompleteReason();
				JOptionPane.showMessageDialog(dialog, msg, "Error",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}

			try {
				// Arguments go in the order velocity file, geometry file, depth, smoothing type,
				// output file. Depth was already parsed once in isComplete, so getDepth normally
				// succeeds here.
				int ierr = StaticsApp.runTopo(this.getVelocityFileName(),
						this.getGeometryFileName(), this.getDepth(),
						this.getSmoothing(), this.getOutputFileName());

				// A non-zero code is turned into an exception whose message joins a fixed line
				// with StaticsApp.getErrorMessage(), so that it reaches the catch below.
				if (ierr != 0) {
					String msg = "Error running the statics.";
					throw new Exception(msg + "\n" + StaticsApp.getErrorMessage());
				}

				String msg = "File " + this.getOutputFileName() + "\n";
				msg += "created.";
				JOptionPane.showMessageDialog(frame, msg, "Info",
						JOptionPane.INFORMATION_MESSAGE);

				return true;
			} catch (Throwable e) {
				JOptionPane.showMessageDialog(frame, e, "Statics Error",
						JOptionPane.ERROR_MESSAGE);
			}

			return false;
		}

		/**
		 * Plots the file named in the output panel, which runTopo has just written. The File
		 * object is used only to get a path string.
		 */
		public void displayTopo() {
			String fileName = outputFilePanel.getFileName();
			File file = new File(fileName);
			StaticsTopoPlotFrame f = null;
			try {
				StaticsTopoPlotApp app = new StaticsTopoPlotApp(file.getPath());
				f = new StaticsTopoPlotFrame(app);
				// setup
				f.setSize(800, 590);
				f.showCentered();
			} catch (Exception e) {
				String msg = "Error creating statics topography viewer.";
				MsgLog.appWrite(msg, e);
				JOptionPane.showMessageDialog(frame, msg + "\n" + e, "Error",
						JOptionPane.ERROR_MESSAGE);

				// f is still null if frame construction failed. It is non-null only when setSize
				// or showCentered threw, and then the half-built frame is disposed.
				if (f != null) {
					f.dispose();
				}
			}
		}

		// ******************************************************************
		// * Event handlers
		// ******************************************************************
		public void smoothingSelected(int parameter) {
			// Disables the smoothing panel when the selected value equals
			// SmoothingTypePanel.SMOOTHING and enables it for any other value.
			smoothingTypePanel.setEnabled(parameter != SmoothingTypePanel.SMOOTHING);
		}

		// ******************************************************************
		// * Getters
		// ******************************************************************

		public int getSmoothing() {
			return smoothingTypePanel.getSmoothing();
		}

		/**
		 * Float.valueOf accepts text such as "12.5" or "-3", giving 12.5f and -3.0f, and ignores
		 * surrounding whitespace. Text such as "" or "abc" throws NumberFormatException, which is
		 * rethrown as InvalidFieldException with a user-facing message.
		 */
		public float getDepth() throws InvalidFieldException {
			String text = depthField.getText();
			float val = 0;
			try {
				val = Float.valueOf(text).floatValue();
				return val;
			} catch (NumberFormatException nfe) {
				throw new InvalidFieldException("Depth must be a decimal number.");
			}

		}

		public String getGeometryFileName() {
			return geometryFilePanel.getFileName();
		}

		public String getVelocityFileName() {
			return velocityFilePanel.getFileName();
		}

		public String getOutputFileName() {
			return outputFilePanel.getFileName();
		}

		/**
		 * Checks velocity, geometry and output panels, then depth. It stops at the first failure
		 * and stores its reason in incompleteReason, which runTopo reads back through
		 * getIncompleteReason.
		 */
		public boolean isComplete() {
			completeChecked = true;

			if (!velocityFilePanel.isComplete()) {
				String msg = "Input velocity file name is not valid \n";
				incompleteReason = msg + velocityFilePanel.getIncompleteReason();
				return false;
			}

			if (!geometryFilePanel.isComplete()) {
				String msg = "Input geometry file name is not valid \n";
				incompleteReason = msg + geometryFilePanel.getIncompleteReason();
				return false;
			}

			if (!outputFilePanel.isComplete()) {
				String msg = "Output file name is invalid \n";
				incompleteReason = msg + outputFilePanel.getIncompleteReason();
				return false;
			}

			try {
				// Depth is parsed here only to validate it, and the parsed value is discarded.
				this.getDepth();
			} catch (InvalidFieldException ife) {
				String msg = "The number of depth is not valid.";
				incompleteReason = msg + "\n" + ife.getMessage();
				return false;
			}

			return true;
		}
	}

	/**
	 * Holds only a velocity model file panel. Its Apply button opens a grid model viewer and does
	 * not run any statics computation.
	 */
	class DisplayDatumPanel extends FormPanel {
		private Dialog dialog;
		private Frame frame;
		/**
		 * Package-private so that the outer constructor can prefill it with the last model name.
		 */
		FilePanel velocityFilePanel;

		public DisplayDatumPanel(Dialog owner) {
			super();
			dialog = owner;
			frame = owner.getParentFrame();
			init(frame);
		}

		private void init(Frame frame) {
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			setLayout(layout);
			int row = 0;

			velocityFilePanel = new FilePanel("Input Velocity Model File",
					"Input Velocity Model File", FilePanel.LOAD,
					true, "*.mdl");
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(5, 0, 0, 10);
			velocityFilePanel.setColumns(28);
			layout.setConstraints(velocityFilePanel, c);
			add(velocityFilePanel);

			JButton applyButton = new JButton("Apply");
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.CENTER;
			c.insets = new Insets(10, 10, 0, 10);
			layout.setConstraints(applyButton, c);
			add(applyButton);

			ActionListener l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					displayModel();
				}
			};
			applyButton.addActionListener(l);
		}

		public void cancel() {
			dialog.cancel();
		}

		/**
		 * Shows the form error and returns when the file name is not valid. Otherwise it opens an
		 * 800 by 590 GridModelFrame on the chosen file.
		 */
		public void displayModel() {
			GridModelFrame f = null;
			if (!this.isComplete()) {
				String msg = "Unable to run, form is incomplete.\n"
						+ this.getIncompleteReason();
				JOptionPane.showMessageDialog(dialog, msg, "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			try {
				// GridModelApp is built with null as its second argument.
				GridModelApp app = new GridModelApp(this.getVelocityFileName(), null);
				f = new GridModelFrame(app);
				// setup
				f.setSize(800, 590);
				f.showCentered();
			} catch (Exception e) {
				String msg = "Error creating velocity model viewer.";
				MsgLog.appWrite(msg, e);
				JOptionPane.showMessageDialog(frame, msg + "\n" + e, "Error",
						JOptionPane.ERROR_MESSAGE);
				// Disposes the frame only if it was created before the failure, as in displayTopo
				// above.
				if (f != null) {
					f.dispose();
				}
			}
		}

		// ******************************************************************
		// * Getters
		// ******************************************************************

		public String getVelocityFileName() {
			return velocityFilePanel.getFileName();
		}

		public boolean isComplete() {
			completeChecked = true;

			// The velocity file is the only input, so this single check decides completeness.
			if (!velocityFilePanel.isComplete()) {
				String msg = "Velocity file name is invalid \n";
				incompleteReason = msg + velocityFilePanel.getIncompleteReason();
				return false;
			}

			return true;
		}
	}

	/**
	 * Smoothing dialog. It extends JDialog rather than FormPanel, so it keeps its own
	 * incompleteReason, which is written by isComplete and read by smoothTopo.
	 */
	class ProcessDatumDialog extends JDialog {
		private Frame frame;
		private FilePanel datumFilePanel;
		private FilePanel outputFilePanel;
		private JRadioButton tenButton;
		private JRadioButton twentyButton;
		private String incompleteReason;

		public ProcessDatumDialog(Frame frame) {
			super(frame, false);
			setTitle("Apply Filter to Smooth Datum Interface");
			init(frame);
		}

		private void init(Frame frame) {
			this.frame = frame;
			Container contentPane = getContentPane();
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			contentPane.setLayout(layout);

			int row = 0;

			datumFilePanel = new FilePanel("Input Intermediate Datum File",
					"Input Intermediate Datum File", FilePanel.LOAD,
					true);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(10, 10, 0, 10);
			datumFilePanel.setColumns(28);
			layout.setConstraints(datumFilePanel, c);
			contentPane.add(datumFilePanel);

			// Both radio buttons share one grid row. twentyButton's 180-pixel left inset places it
			// beside tenButton, and row advances only after the second button.
			tenButton = new JRadioButton("10-Point Smoothing");
			c.gridx = 0;
			c.gridy = row;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets(10, 10, 0, 10);
			layout.setConstraints(tenButton, c);
			contentPane.add(tenButton);

			twentyButton = new JRadioButton("20-Point Smoothing(Less Smooth)");
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets(10, 180, 0, 10);
			layout.setConstraints(twentyButton, c);
			contentPane.add(twentyButton);

			// The ButtonGroup makes the two choices exclusive. tenButton starts selected, so
			// getTypeValue returns 0 until the user picks the 20-point option.
			ButtonGroup group = new ButtonGroup();
			group.add(tenButton);
			group.add(twentyButton);
			tenButton.setSelected(true);

			outputFilePanel = new FilePanel("Output Intermediate Datum File",
					"Output Intermediate Datum File", FilePanel.SAVE,
					true);
			outputFilePanel.setColumns(28);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(10, 10, 0, 10);
			layout.setConstraints(outputFilePanel, c);
			contentPane.add(outputFilePanel);

			// Holds the Apply and Close buttons. Their listeners are attached below through the
			// getters, which keeps the listeners here in the dialog.
			ActionPanel actionPanel = new ActionPanel();
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(10, 10, 20, 10);
			layout.setConstraints(actionPanel, c);
			contentPane.add(actionPanel);

			ActionListener l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The plot opens only after a successful smoothTopo.
					if (smoothTopo())
						displayTopo();
				}
			};
			actionPanel.getRunButton().addActionListener(l);

			l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Close only hides the dialog, and the outer dialog builds a new one on the
					// next click.
					cancel();
				}
			};
			actionPanel.getCloseButton().addActionListener(l);
		}

		/**
		 * Places two buttons side by side in one grid row, with Apply at column 0 and Close at
		 * column 1, 10 pixels to its right.
		 */
		private class ActionPanel extends JPanel {
			private JButton runButton;
			private JButton closeButton;

			public ActionPanel() {
				super();
				init();
			}

			private void init() {
				GridBagLayout layout = new GridBagLayout();
				GridBagConstraints c = new GridBagConstraints();
				setLayout(layout);

				runButton = new JButton("Apply");
				// The mnemonics let the buttons be pressed with Alt+A and Alt+C.
				runButton.setMnemonic('A');
				c.gridx = 0;
				c.gridy = 0;
				c.weightx = 0.0;
				c.weighty = 0.0;
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.EAST;
				c.insets = new Insets(0, 0, 0, 0);
				layout.setConstraints(runButton, c);
				add(runButton);

				closeButton = new JButton("Close");
				closeButton.setMnemonic('C');
				c.gridx = 1;
				c.gridy = 0;
				c.weightx = 0.0;
				c.weighty = 0.0;
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.EAST;
				c.insets = new Insets(0, 10, 0, 0);
				layout.setConstraints(closeButton, c);
				add(closeButton);
			}

			public JButton getCloseButton() {
				return closeButton;
			}

			public JButton getRunButton() {
				return runButton;
			}
		}

		public void cancel() {
			// Hides the dialog without disposing it.
			setVisible(false);
		}

		/**
		 * Follows the same steps as BuildDatumPanel.runTopo, but calls StaticsApp.smoothTopo and
		 * returns true only when it returns 0.
		 */
		public boolean smoothTopo() {
			if (LicenseMgr.getKey() == 1) {
				LicenseMgr.validateLicense();
			}

			if (!this.isComplete()) {
				String msg = "Unable to run, form is incomplete.\n"
						+ incompleteReason;
				JOptionPane.showMessageDialog(frame, msg, "Error",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}

			try {
				// Passes the input datum file, the smoothing choice from getTypeValue (0 or 1),
				// and the output file.
				int ierr = StaticsApp.smoothTopo(this.getDatumFileName(),
						this.getTypeValue(), this.getOutputFileName());

				if (ierr != 0) {
					String msg = "Error running the statics.";
					throw new Exception(msg + "\n" + StaticsApp.getErrorMessage());
				}

				String msg = "File " + this.getOutputFileName() + "\n";
				// showMessageDialog is modal, so the plot in displayTopo opens only after the user
				// dismisses this message.
				msg += "created. Press OK to display";
				JOptionPane.showMessageDialog(frame, msg, "Info",
						JOptionPane.INFORMATION_MESSAGE);

				return true;
			} catch (Throwable e) {
				JOptionPane.showMessageDialog(frame, e, "Statics Error",
						JOptionPane.ERROR_MESSAGE);
			}

			return false;
		}

		/**
		 * Plots the file named in the output datum panel, the file smoothTopo has just written.
		 */
		public void displayTopo() {
			String fileName = this.getOutputFileName();
			File file = new File(fileName);
			StaticsTopoPlotFrame f = null;
			try {
				StaticsTopoPlotApp app = new StaticsTopoPlotApp(file.getPath());
				f = new StaticsTopoPlotFrame(app);
				// setup
				f.setSize(800, 590);
				f.showCentered();
			} catch (Exception e) {
				String msg = "Error creating statics topography viewer.";
				MsgLog.appWrite(msg, e);
				JOptionPane.showMessageDialog(frame, msg + "\n" + e, "Error",
						JOptionPane.ERROR_MESSAGE);

				if (f != null) {
					f.dispose();
				}
			}
		}

		// ******************************************************************
		// * Getters
		// ******************************************************************
		public String getDatumFileName() {
			return datumFilePanel.getFileName();
		}

		public String getOutputFileName() {
			return outputFilePanel.getFileName();
		}

		/**
		 * Maps the radio choice to the integer passed to smoothTopo: 0 for 10-point smoothing, and
		 * 1 otherwise, which here means 20-point.
		 */
		public int getTypeValue() {
			if (tenButton.isSelected()) {
				return 0;
			} else {
				return 1;
			}

		}

		/**
		 * Checks the output file before the input file, which is the reverse of the panel order,
		 * so an empty output name is reported first. Unlike the FormPanel versions, it does not
		 * set completeChecked.
		 */
		public boolean isComplete() {
			if (!outputFilePanel.isComplete()) {
				String msg = "Output file name is invalid \n";
				incompleteReason = msg + outputFilePanel.getIncompleteReason();
				return false;
			}
			if (!datumFilePanel.isComplete()) {
				String msg = "Input file name is invalid \n";
				incompleteReason = msg + datumFilePanel.getIncompleteReason();
				return false;
			}

			return true;
		}
	}

}
