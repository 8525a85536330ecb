/*
 * Builds a Swing dialog that edits the parameters of an RMO inversion, saves and loads them as a
 * fixed-layout text parameter file, and launches the external rmo3d_mpi program. Apply runs the
 * program directly and Queue hands the command to a job scheduler dialog; both work on a worker
 * thread that first writes the parameter file, so savePar and load must agree line by line. A
 * direct run waits for the log file, and showProgress tails it for Progress lines. When the
 * program reports completion, showProgress writes an XML history file and fires the UPDATE_OK
 * property change with the parameter file name. Queue and Apply are disabled while a run is being
 * prepared or watched, and runEnded, showProgress or kill turns them back on.
 */
package com.torvatec.update;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.format.XmlUtility;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.TorvaTecConfiguration;
import com.torvatec.util.JobSchedulerFactory;
import com.torvatec.util.JobSchedulerPropertiesDialog;
import com.torvatec.util.MachineDialog;
import com.torvatec.util.Preferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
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
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The dialog is its own ActionListener for every menu item, button and radio button, and
 * actionPerformed dispatches on the action command string set on each one.
 */
public class RmovelPar extends JDialog implements ActionListener {

	/**
	 * Shows "Processing" and "Process finished" text and the progress value that showProgress
	 * reads from the run's log.
	 */
	StatusBar _statusBar = null;

	// Files
	JTextField _inputField = null;
	/**
	 * Holds the migration velocity model path; saveHisFile records it as the input's Model.
	 */
	JTextField _velocityField = null;
	// Moveout Sequence at the Maximum Offset
	JTextField _moveoutMinField = null;
	/**
	 * Maximum moveout; savePar writes it with the minimum and increment as one line "min max inc",
	 * and load splits that line back on whitespace.
	 */
	JTextField _moveoutMaxField = null;
	/**
	 * Moveout step, sized small by createCenter and written third on the moveout line.
	 */
	JTextField _moveoutIncField = null;
	/**
	 * Semblance window value, written alone on its own parameter line.
	 */
	JTextField _semblanceWindowField = null;
	/**
	 * X spatial window in traces; it shares one parameter line with the Y value.
	 */
	JTextField _spatialXField = null;
	/**
	 * Y spatial window; createCenter places no field for it, so it keeps its default "1" or the
	 * loaded value and is still saved after X.
	 */
	JTextField _spatialYField = null;
	/**
	 * Cores per node; runTask multiplies it by the number of lines in the machine file to get the
	 * MPI process count.
	 */
	JTextField _coresField = null;

	/**
	 * Filled by load, but savePar writes the semblance output name from the stack output stem, not
	 * from this field.
	 */
	JTextField _semblanceOutField = null;
	/**
	 * Filled by load; savePar derives the RMO stack line from the stack output stem instead.
	 */
	JTextField _stackOutField = null;
	/**
	 * Output gather path, written as-is to the parameter file.
	 */
	JTextField _outGatherField = null;
	/**
	 * Output stack path; savePar strips its last four characters to get the stem for the
	 * semblance, stack and RMO model names, and saveHisFile names the history from it.
	 */
	JTextField _outputField = null;
	/**
	 * Filled by load; savePar writes the RMO model line as the output stem plus ".mdl".
	 */
	JTextField _modelOutField = null;
	/**
	 * Output velocity path; with no project name, the run runnables use its directory to place
	 * "update.txt".
	 */
	JTextField _outVelocityField = null;

	// Mute table
	JTextField _muteField = null;

	/**
	 * The selected radio is written as 1 (Time) or 2 (Depth), picks the moveout unit label and
	 * picks which earlier outputs raction loads.
	 */
	JRadioButton _timeRadio = null;
	JRadioButton _depthRadio = null;

	JButton _selNodesBtn;
	/**
	 * raction rewrites this label's unit whenever a radio button is chosen.
	 */
	JLabel _moveoutLabel = null; // "Moveout (m): from"

	/**
	 * Index 0 is Queue, 1 is Apply and 2 is Abort; Close is not stored because it is never
	 * disabled.
	 */
	private JButton[] _southButtons = null;

	/**
	 * members for construction
	 */
	private String projectName0 = null;
	/**
	 * Only shown in the RMO input field by createCenter(1).
	 */
	private String rmoName0 = null;
	/**
	 * When both this and projectName0 are non-null, runs use update-after-RMO mode: the parameter
	 * file is rewritten with the RMO input instead of being regenerated from the form.
	 */
	private String parName0 = null;

	/**
	 * Update-after-RMO mode. The form's fields are built and loaded from the parameter file, for
	 * the history written at the run's end, but only the input RMO and cores fields are shown, and
	 * runs use the given project and parameter names.
	 */
	public RmovelPar(Frame frame, String projectName, String parName, String rmoName) {
		super(frame, "Update Stack");

		projectName0 = projectName;
		parName0 = parName;
		rmoName0 = rmoName;

		// creatwidget must run before load, because load writes into the fields it creates.
		creatwidget();
		load(parName);
		setTitle("Update Stack");

		_statusBar = new StatusBar();

		Container c = getContentPane();

		c.setLayout(new BorderLayout());

		// createCenter(1) replaces _inputField with a new field, so the input path just loaded is
		// not shown; the field gets rmoName0 instead when that is non-null.
		c.add(createCenter(1), BorderLayout.CENTER);
		c.add(_statusBar, BorderLayout.SOUTH);

		pack();

		WindowUtil.show(frame, this);

		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		};

		addWindowListener(l);

	}

	/**
	 * Full form: fields are first pre-filled from the latest time-migration outputs, then
	 * overwritten by a parameter file when one can be read.
	 */
	public RmovelPar(Frame frame, String parFileName) {

		super(frame, "RMO Inversion");

		Container c = getContentPane();

		c.setLayout(new BorderLayout());

		_statusBar = new StatusBar();

		creatwidget();
		// setFile runs before load so a readable parameter file overrides these defaults; a
		// missing file leaves them in place.
		this.setFile();

		try {
			if (parFileName == null) {
				// With no name given, a default "_rmo3d.par" name is derived through
				// FileNameManager.
				parFileName = FileNameManager.getFileName("_rmo3d.par");
			}
			this.load(parFileName);
		} catch (Exception ex) {
		}

		JMenuBar _menuBar = createMenuBar();

		setJMenuBar(_menuBar);

		c.add(createCenter(0), BorderLayout.CENTER);
		c.add(_statusBar, BorderLayout.SOUTH);

		pack();

		WindowUtil.show(frame, this);

		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		};

		addWindowListener(l);
	}

	/**
	 * Fills the gather and velocity inputs from the most recent time-migration results, then
	 * derives the output gather, stack and velocity names from them.
	 */
	private void setFile() {
		// CIP Gather File
		String cipFileName = FileNameManager.getLastProcessBaseFileName("_pstm", "_cip.sgy");
		// Velocity File
		String velocityFileName = FileNameManager.getLastProcessBaseFileName("_rmsvel_XT", ".mdl");

		_inputField.setText(cipFileName);
		_velocityField.setText(velocityFileName);

		this.setOutputSegy(cipFileName);
		this.setOutputModel(velocityFileName);
	}

	/**
	 * Creates every field with its default text before any layout or load. The two radio buttons
	 * share a ButtonGroup, so choosing one clears the other, and both route to raction.
	 */
	private void creatwidget() {

		// Each whitespace-separated token is one mute row with columns joined by commas; "0,0" is
		// a single row of two zeros.
		_muteField = new JTextField("0,0", 25);
		_muteField.setBackground(Color.WHITE);

		_muteField.setEditable(true);

		int col1 = 6;
		int col2 = 35;

		// Path fields are made wider when the OS name is "window".
		if (FileNameManager.osName.equals("window")) {
			col2 = 40;
		}

		_inputField = new JTextField("", col2);
		_velocityField = new JTextField("", col2);

		_moveoutMinField = new JTextField("-500.0", col1);
		_moveoutMaxField = new JTextField("500.0", col1);
		_moveoutIncField = new JTextField("10.0", col1);
		_semblanceWindowField = new JTextField("100.0", col1);

		_spatialXField = new JTextField("51", col1);
		_spatialYField = new JTextField("1", col1);

		_coresField = new JTextField("2", 4);

		_semblanceOutField = new JTextField("", col2);
		_stackOutField = new JTextField("", col2);
		_outGatherField = new JTextField("", col2);
		_outputField = new JTextField("", col2);
		_modelOutField = new JTextField("", col2);
		_outVelocityField = new JTextField("", col2);

		_timeRadio = new JRadioButton("Time", true);
		_depthRadio = new JRadioButton("Depth", false);
		_timeRadio.setActionCommand("r1");
		_timeRadio.addActionListener(this);
		_depthRadio.setActionCommand("r2");
		_depthRadio.addActionListener(this);
		ButtonGroup bg = new ButtonGroup();
		bg.add(_timeRadio);
		bg.add(_depthRadio);
	}

	public void dispose() {
		// The dialog is hidden before its resources are released.
		this.setVisible(false);
		super.dispose();
	}

	/**
	 * Opens the SEG-Y header dialog on the trimmed gather path, or warns and returns when the
	 * field is blank.
	 */
	private void openUpdate() {

		String fileName = _inputField.getText();
		if (fileName == null || fileName.trim().length() == 0) {
			String msg = "No CIP Gather file";
			JOptionPane.showMessageDialog(this, msg, "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
		fileName = fileName.trim();
		new SegyFileHeaderUpdateDialog(this, fileName);
	}

	/**
	 * Menu commands are "opf", "sas", "exit", "update" and "manu", all dispatched by
	 * actionPerformed; only the full-form constructor installs this bar.
	 */
	private JMenuBar createMenuBar() {

		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu("File");

		menuBar.add(fileMenu);
		JMenuItem item = new JMenuItem("Load Parameters");
		item.setActionCommand("opf");
		item.addActionListener(this);
		fileMenu.add(item);

		item = new JMenuItem("Save Parameter As");
		item.setActionCommand("sas");
		item.addActionListener(this);
		fileMenu.add(item);

		fileMenu.addSeparator();

		item = new JMenuItem("Exit");
		item.setActionCommand("exit");
		item.addActionListener(this);

		fileMenu.add(item);

		JMenu edit = new JMenu("Options");
		menuBar.add(edit);

		item = new JMenuItem("CIP Gather Information");
		item.setActionCommand("update");
		item.addActionListener(this);
		edit.add(item);

		// Help
		JMenu helpMenu = new JMenu("Help");
		menuBar.add(helpMenu);

		item = new JMenuItem("UPDATE Manual");
		item.setActionCommand("manu");
		item.addActionListener(this);
		helpMenu.add(item);

		return menuBar;

	}

	/**
	 * Builds Queue, Apply, Abort and Close in that order, and stores the first three so runs can
	 * enable and disable them.
	 */
	private JPanel createSouth() {

		JPanel panel = new JPanel();

		_southButtons = new JButton[3];

		JButton button = new JButton("Queue");

		button.setActionCommand("queue");
		button.addActionListener(this);
		_southButtons[0] = button;

		panel.add(button);

		button = new JButton("Apply");
		button.setActionCommand("apply");
		button.addActionListener(this);
		_southButtons[1] = button;
		panel.add(button);

		button = new JButton("Abort");
		button.setActionCommand("abd");
		button.addActionListener(this);
		_southButtons[2] = button;
		panel.add(button);

		button = new JButton("Close");
		button.setActionCommand("close");
		button.addActionListener(this);
		panel.add(button);

		return panel;

	}

	/**
	 * Type 0 lays out the full form and type 1 only the RMO input. Every component spans the
	 * remaining columns, and rows advance through the counter 'row'. Items meant to share a line
	 * reuse the same gridy and are pushed right with a larger left inset. The cores row and the
	 * south buttons are added in both modes.
	 */
	private JPanel createCenter(int type) {

		// type = 0 rmo3d
		// type = 1 update after rmo

		JPanel panel = new JPanel();

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		panel.setLayout(layout);

		int row = 0;
		constraints.gridx = 0;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;

		constraints.gridy = row;
		row++;
		constraints.insets = new Insets(10, 10, 0, 0);
		if (type == 0) {
			JLabel label = new JLabel("Input Migration CIP Gather File");
			panel.add(label, constraints);

			JPanel hPanel = new JPanel();
			hPanel.setLayout(new BoxLayout(hPanel, BoxLayout.X_AXIS));
			hPanel.add(_inputField);
			JButton button = new JButton("Browse");
			button.setActionCommand("bw1");
			button.addActionListener(this);
			hPanel.add(button);

			constraints.gridy = row;
			row++;
			constraints.insets = new Insets(0, 10, 0, 10);
			panel.add(hPanel, constraints);

			constraints.gridy = row;
			row++;
			constraints.insets = new Insets(10, 10, 0, 0);
			label = new JLabel("Input Migration Velocity File");
			panel.add(label, constraints);

			hPanel = new JPanel();
			hPanel.setLayout(new BoxLayout(hPanel, BoxLayout.X_AXIS));
			hPanel.add(_velocityField);
			button = new JButton("Browse");
			button.setActionCommand("bw2");
			button.addActionListener(this);
			hPanel.add(button);

			constraints.gridy = row;
			row++;
			constraints.insets = new Insets(0, 10, 0, 0);
			panel.add(hPanel, constraints);

			constraints.gridy = row;
			row++;
			constraints.insets = new Insets(5, 10, 0, 0);
			panel.add(_timeRadio, constraints);

			// The Depth radio sits on the same grid row as Time, offset 80 pixels to the right
			// through its inset.
			constraints.insets = new Insets(5, 80, 0, 0);
			panel.add(_depthRadio, constraints);

			Dimension smallSize = new Dimension(45, 22);
			Dimension mediumSize = new Dimension(80, 22);

			_moveoutMinField.setMaximumSize(mediumSize);
			_moveoutMinField.setMinimumSize(mediumSize);
			_moveoutMaxField.setMaximumSize(mediumSize);
			_moveoutMaxField.setMinimumSize(mediumSize);
			_moveoutIncField.setMaximumSize(smallSize);
			_moveoutIncField.setMinimumSize(smallSize);

			constraints.gridy = row;
			row++;
			constraints.insets = new Insets(5, 10, 0, 0);
			// The unit is read from the radio state at build time, so a Depth value loaded earlier
			// gives "(m)" here.
			String unit = (_timeRadio.isSelected() ? "(ms)" : "(m)");
			_moveoutLabel = new JLabel("Moveout" + unit + ":  from");
			panel.add(_moveoutLabel, constraints);

			hPanel = new JPanel();
			hPanel.setLayout(new BoxLayout(hPanel, BoxLayout.X_AXIS));
			hPanel.add(_moveoutMinField);
			hPanel.add(new JLabel("     to "));
			hPanel.add(_moveoutMaxField);
			hPanel.add(new JLabel("  Increment "));
			hPanel.add(_moveoutIncField);
			hPanel.add(Box.createRigidArea(new Dimension(10, 10)));
			// The moveout inputs share the label's row, shifted 130 pixels right.
			constraints.insets = new Insets(5, 130, 0, 0);
			panel.add(hPanel, constraints);

			_semblanceWindowField.setMaximumSize(mediumSize);
			_semblanceWindowField.setMinimumSize(mediumSize);

			constraints.gridy = row;
			row++;
			constraints.insets = new Insets(5, 10, 0, 0);
			panel.add(new JLabel("Semblance Window"), constraints);

			hPanel = new JPanel();
			hPanel.setLayout(new BoxLayout(hPanel, BoxLayout.X_AXIS));
			hPanel.add(_semblanceWindowField);
			hPanel.add(Box.createRigidArea(new Dimension(10, 10)));
			constraints.insets = new Insets(5, 130, 0, 0);
			panel.add(hPanel, constraints);

			_spatialXField.setMaximumSize(mediumSize);
			_spatialXField.setMinimumSize(mediumSize);
			_spatialYField.setMaximumSize(mediumSize);
			_spatialYField.setMinimumSize(mediumSize);

			constraints.gridy = row;
			row++;
			constraints.insets = new Insets(5, 10, 0, 0);
			panel.add(new JLabel("Spatial Window "), constraints);

			hPanel = new JPanel();
			hPanel.setLayout(new BoxLayout(hPanel, BoxLayout.X_AXIS));
			hPanel.add(_spatialXField);
			hPanel.add(Box.createRigidArea(new Dimension(10, 10)));
			constraints.insets = new Insets(5, 130, 0, 0);
			panel.add(hPanel, constraints);

			constraints.gridy = row;
			row++;
			constraints.insets = new Insets(10, 10, 0, 0);
			label = new JLabel("Output RMO Gather File");
			panel.add(label, constraints);

			hPanel = new JPanel();
			hPanel.setLayout(new BoxLayout(hPanel, BoxLayout.X_AXIS));
			hPanel.add(_outGatherField);
			button = new JButton("Browse");
			button.setActionCommand("bw9");
			button.addActionListener(this);
			hPanel.add(button);

			constraints.gridy = row;
			row++;
			constraints.insets = new Insets(0, 10, 0, 0);
			panel.add(hPanel, constraints);

			constraints.gridy = row;
			row++;
			constraints.insets = new Insets(10, 10, 0, 0);
			label = new JLabel("Output RMO Stack File");
			panel.add(label, constraints);

			hPanel = new JPanel();
			hPanel.setLayout(new BoxLayout(hPanel, BoxLayout.X_AXIS));
			hPanel.add(_outputField);
			button = new JButton("Browse");
			button.setActionCommand("bw10");
			button.addActionListener(this);
			hPanel.add(button);

			constraints.gridy = row;
			row++;
			constraints.insets = new Insets(0, 10, 0, 0);
			panel.add(hPanel, constraints);

			constraints.gridy = row;
			row++;
			constraints.insets = new Insets(10, 10, 0, 0);
			label = new JLabel("Output RMO Velocity File");
			panel.add(label, constraints);

			hPanel = new JPanel();
			hPanel.setLayout(new BoxLayout(hPanel, BoxLayout.X_AXIS));
			hPanel.add(_outVelocityField);
			button = new JButton("Browse");
			button.setActionCommand("bw12");
			button.addActionListener(this);
			hPanel.add(button);

			constraints.gridy = row;
			row++;
			constraints.insets = new Insets(0, 10, 0, 0);
			panel.add(hPanel, constraints);

		} else {
			// The new field replaces the one from creatwidget; its Browse button uses the "rmo"
			// command, which looks for .mdl files.
			_inputField = new JTextField("", 35);
			JLabel label = new JLabel("Input RMO File");
			panel.add(label, constraints);

			JPanel hPanel = new JPanel();
			hPanel.setLayout(new BoxLayout(hPanel, BoxLayout.X_AXIS));
			hPanel.add(_inputField);
			JButton button = new JButton("Browse");
			button.setActionCommand("rmo");
			button.addActionListener(this);
			hPanel.add(button);

			constraints.gridy = row;
			row++;
			constraints.insets = new Insets(0, 10, 0, 10);
			panel.add(hPanel, constraints);
			if (rmoName0 != null) {
				_inputField.setText(rmoName0);
			}
		}

		constraints.gridy = row;
		row++;
		constraints.insets = new Insets(10, 10, 10, 0);
		_selNodesBtn = new JButton("Select Nodes");
		_selNodesBtn.setActionCommand("snodes");
		_selNodesBtn.addActionListener(this);
		panel.add(_selNodesBtn, constraints);

		// Both constructors call creatwidget first, so the cores field normally exists already.
		if (_coresField == null) {
			_coresField = new JTextField("2", 4);
		}
		// The label and the cores field share the Select Nodes row, offset 130 and 230 pixels.
		constraints.insets = new Insets(10, 130, 10, 0);
		panel.add(new JLabel("Cores per Node"), constraints);
		constraints.insets = new Insets(10, 230, 10, 10);
		panel.add(_coresField, constraints);

		JPanel _center = new JPanel();
		_center.setLayout(new BorderLayout());
		_center.add(panel, BorderLayout.CENTER);
		_center.add(createSouth(), BorderLayout.SOUTH);
		return _center;
	}

	private ActionListener _outListener = null;

	public void setActionListener(ActionListener al) {
		_outListener = al;
	}

	/**
	 * Last chosen path, used as the chooser's start; it starts at the project name.
	 */
	private String _currentPath = FileNameManager.projectName;
	/**
	 * Kept in a field because the anonymous filter below reads it; each selectFile call resets it.
	 */
	private String _suffix = null;

	/**
	 * Copies the chosen path into the field and returns true, or returns false and leaves the
	 * field unchanged when the chooser is cancelled.
	 */
	private boolean selectFileFor(JTextField field, String suffix) {
		String s = selectFile(suffix);
		if (s != null) {
			field.setText(s);
			return true;
		}
		return false;
	}

	/**
	 * Returns the chosen absolute path, or null on cancel. A path containing a dot anywhere is
	 * returned unchanged. Otherwise the suffix is appended: "/data/job" with "_rmo3d.par" gives
	 * "/data/job_rmo3d.par", and "/data/out" with "sgy" gives "/data/out.sgy". A dotted suffix
	 * that does not start with "." or "_" is joined with "_".
	 */
	private String selectFile(String suffix) {
		_suffix = suffix;

		if (_currentPath != null) {
			// A stale path falls back first to its parent, then to the project name.
			if (!(new File(_currentPath).exists())) {
				_currentPath = new File(_currentPath).getParent();
			}
			if (!(new File(_currentPath).exists())) {
				_currentPath = FileNameManager.projectName;
			}
		}
		JFileChooser fc = new JFileChooser(_currentPath);

		fc.setMultiSelectionEnabled(false);
		// The shared TomoFileDialog directory, when set, overrides the start directory.
		if (TomoFileDialog.directory != null) {
			fc.setCurrentDirectory(new File(TomoFileDialog.directory));
		}
		fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

		// Directories always pass so the user can browse; files pass only when their name ends
		// with the current suffix.
		fc.setFileFilter(new FileFilter() {
			public boolean accept(File f) {
				if (f.isDirectory()) {
					return true;
				}

				if (f.getName().endsWith(_suffix)) {
					return true;
				} else {
					return false;
				}
			}

			public String getDescription() {
				return _suffix;
			}
		});

		fc.setDialogTitle("Find " + _suffix + " File");

		if (fc.showDialog(this, "Ok") == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			String path = file.getAbsolutePath();
			if (path == null) {
				return null;
			}
			if (path.contains(".")) {
				_currentPath = path;
				return path;
			}

			if (!path.endsWith(_suffix)) {
				if (_suffix.startsWith(".") || _suffix.startsWith("_")) {
					path = path + _suffix;
				} else {
					if (_suffix.contains(".")) {
						path = path + "_" + _suffix;
					} else {
						path = path + "." + _suffix;
					}
				}
			}

			_currentPath = path;

			return path;
		} else {
			return null;
		}
	}

	/**
	 * Set by the run runnables to the parameter file the program reads, and sent as the new value
	 * of the UPDATE_OK event.
	 */
	private String parFileName;

	/**
	 * Saves only when the chosen name ends with "_rmo3d.par"; any other choice, including a dotted
	 * name returned unchanged by selectFile, is dropped without a message.
	 */
	private void saveParAs() {
		String s = selectFile("_rmo3d.par");

		if (s == null) {
			return;
		}
		if (!s.endsWith("_rmo3d.par")) {
			return;
		}
		savePar(s);
		setTitle(s);
	}

	private void tabl(String tt, JTextField field, int kind, String[] items) {

		new tbdl(this, tt, field, kind, items);
	}

	/**
	 * Tails the log. When readLine returns null it means no new text yet, so the loop sleeps 4 s
	 * and retries. Only lines "Progress:a:b:..." with at least four parts and a == 0 count. For
	 * example, "Progress:0:45:x" sets the bar to 45, and "Progress:0:-1:x" ends the loop. A
	 * non-numeric field throws, the loop exits through the catch, and the buttons are re-enabled.
	 */
	private void showProgress(InputStream inp) {

		if (inp == null) {
			return;
		}

		boolean set = true;

		String line = null;
		String[] parts = null;
		_statusBar.setText("Processing");

		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(inp));

			while (set) {
				line = br.readLine();
				if (line == null) {
					Thread.sleep(4000);
					continue;
				}
				line = line.trim();
				if (line.length() == 0 || line.equals("EOD")) {

					continue;
				}

				if (line.startsWith("Progress")) {
					parts = line.split(":");

					if (parts.length < 4) {
						continue;
					}

					int v0 = Integer.parseInt(parts[1]);
					if (v0 != 0) {
						continue;
					}

					int v = Integer.parseInt(parts[2]);

					// Completion: the history is written before UPDATE_OK fires, so listeners can
					// expect the .hst file to exist.
					if (v == -1) {
						set = false;

						_statusBar.setText("Process finished");
						_statusBar.setProgressValue(0);

						saveHisFile(_outputField.getText());

						this.firePropertyChange("UPDATE_OK", null, parFileName);
					} else {
						_statusBar.setProgressValue(v);
					}
				}
			}
			br.close();
		} catch (Exception e) {

			Debug.printStackTrace(e);
		}

		// Both the finish and the failure paths reach here and turn Queue and Apply back on.
		_southButtons[0].setEnabled(true);
		_southButtons[1].setEnabled(true);
	}

	/**
	 * Names the history and model from the output by cutting at the last dot: "/p/a_rmo.sgy" gives
	 * "/p/a_rmo.hst" and "/p/a_rmo.mdl". A path whose only dot is at index 0, or has none, gets
	 * ".hst" and ".mdl" appended. Any exception is logged and no file is written.
	 */
	private void saveHisFile(String output) {
		try {

			int dot = output.lastIndexOf('.');
			String xmlFile = null;
			String model = "";
			if (dot > 0) {
				xmlFile = output.substring(0, dot) + ".hst";

				model = output.substring(0, dot) + ".mdl";

			} else {
				xmlFile = output + ".hst";

				model = output + ".mdl";

			}
			File f = new File(xmlFile);
			// An old history is removed first, so the saved document replaces it.
			if (f.exists()) {
				f.delete();
			}

			String input = _inputField.getText();

			Document xdoc = XmlUtility.createXMLDocument();
			Element rootEle = xdoc.createElement("GeoThrustHistory");

			xdoc.appendChild(rootEle);

			String value = FileNameManager.projectName;
			if (value == null) {
				value = "null";
			}

			Element fieldEle = xdoc.createElement("project");
			XmlUtility.appendTextNode(fieldEle, "Name", value, xdoc);
			rootEle.appendChild(fieldEle);

			value = "UPDATE";
			fieldEle = xdoc.createElement("module");
			XmlUtility.appendTextNode(fieldEle, "Name", value, xdoc);
			rootEle.appendChild(fieldEle);

			fieldEle = xdoc.createElement("parent");
			// The parent history is derived from the input gather; a name ending "_cip.hst"
			// becomes ".hst", e.g. "a_cip.hst" becomes "a.hst".
			String phst = FileNameManager.getFileName(input, ".hst");
			if (phst.endsWith("cip.hst")) {
				phst = phst.replace("_cip.hst", ".hst");
			}
			XmlUtility.appendTextNode(fieldEle, "Name", phst, xdoc);
			rootEle.appendChild(fieldEle);

			fieldEle = xdoc.createElement("input");
			XmlUtility.appendTextNode(fieldEle, "Name", input, xdoc);
			rootEle.appendChild(fieldEle);
			Element subfieldEle = xdoc.createElement("Model");
			XmlUtility.appendTextNode(subfieldEle, "Name", _velocityField.getText(), xdoc);
			fieldEle.appendChild(subfieldEle);

			subfieldEle = xdoc.createElement("Parameters");
			// Same 1 = Time, 2 = Depth coding as the parameter file.
			value = (this._timeRadio.isSelected()) ? "1" : "2";
			XmlUtility.appendTextNode(subfieldEle, "Input_Type_1_Time_2_Depth", value, xdoc);

			value = this._moveoutMinField.getText() + " " + _moveoutMaxField.getText() + " " + _moveoutIncField.getText();
			XmlUtility.appendTextNode(subfieldEle, "Moveout_Min_Max_Inc", value, xdoc);

			fieldEle.appendChild(subfieldEle);

			fieldEle = xdoc.createElement("output");
			XmlUtility.appendTextNode(fieldEle, "Name", output, xdoc);
			XmlUtility.appendTextNode(fieldEle, "Model", model, xdoc);
			rootEle.appendChild(fieldEle);

			XmlUtility.saveXMLDocument(xdoc, xmlFile);

		} catch (Exception e) {

			Debug.printStackTrace(e);
		}
	}

	/**
	 * Outside update mode the parameters are saved twice. One copy goes beside the output stack,
	 * named with "_update_rmo3d.par". The second, named from the project with "_rmo3d.par", is the
	 * one the program reads. With no project name, "update.txt" is placed in the output velocity's
	 * directory: "/p/v_rmo.mdl" gives "/p/update.txt", and a name without a separator gives
	 * "update.txt".
	 */
	private Runnable applyRunnable = new Runnable() {
		public void run() {

			String projectName = null;

			if (projectName0 != null && parName0 != null) {
				projectName = projectName0;
				parFileName = parName0;
			} else {
				projectName = FileNameManager.projectName;
				if (projectName == null) {
					String name = _outVelocityField.getText().trim();
					int p = name.lastIndexOf(File.separator) + 1;
					projectName = name.substring(0, p) + "update.txt";
				}
				String filename = FileNameManager.getFileName(_outputField.getText(), "_update_rmo3d.par");
				savePar(filename);

				parFileName = FileNameManager.getFileName(projectName, "_rmo3d.par");
				savePar(parFileName);

			}
			runTask(projectName, false);
		}
	};

	// Turns Queue and Apply back on, through the event thread, when a run ends or starts nothing.
	private Runnable runEnded = new Runnable() {
		public void run() {
			_southButtons[0].setEnabled(true);
			_southButtons[1].setEnabled(true);
		}
	};

	/**
	 * Same preparation as applyRunnable, but it ends in a scheduler submission instead of a direct
	 * run.
	 */
	private Runnable queueRunnable = new Runnable() {
		public void run() {

			// Queue is not run on "window" systems; the method returns before any file is written,
			// turning Queue and Apply back on.
			if (FileNameManager.osName.equals("window")) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						_southButtons[0].setEnabled(true);
						_southButtons[1].setEnabled(true);
					}
				});
				return;
			}

			String projectName = null;

			if (projectName0 != null && parName0 != null) {
				projectName = projectName0;
				parFileName = parName0;
			} else {

				projectName = FileNameManager.projectName;
				if (projectName == null) {
					String name = _outVelocityField.getText().trim();
					int p = name.lastIndexOf(File.separator) + 1;
					projectName = name.substring(0, p) + "update.txt";
				}
				String filename = FileNameManager.getFileName(_outputField.getText(), "_update_rmo3d.par");
				savePar(filename);

				parFileName = FileNameManager.getFileName(projectName, "_rmo3d.par");
				savePar(parFileName);
			}
			runTask(projectName, true);
		}
	};

	/**
	 * Direct run. In update mode the RMO input is first written into the existing parameter file.
	 * Any empty node file, bad core count or error stops the run with a message. The finally block
	 * re-enables Queue and Apply on every path, including the early returns.
	 */
	private void runTask(String projectName) {

		Runtime rt = Runtime.getRuntime();

		try {

			if (projectName0 != null && parName0 != null) {

				String rmoName = _inputField.getText();
				if (rmoName == null || rmoName.trim().length() == 0) {
					String msg = "Input RMO File is not valid.";
					JOptionPane.showMessageDialog(this, msg, "Warning", JOptionPane.WARNING_MESSAGE);
					return;
				}
				rmoName = rmoName.trim();

				ArrayList list = readPar(parName0);

				if (list == null) {
					JOptionPane.showMessageDialog(this, "Error to read file: " + parName0, "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				boolean ok = savePar(parName0, rmoName, list);
				if (!ok) {
					JOptionPane.showMessageDialog(this, "Error to save file: " + parName0, "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}

			String machines = FileNameManager.MachineFile;
			File file = new File(machines);
			// Select Nodes must have written at least one entry to the machine file.
			if (!file.exists() || file.length() == 0) {
				String msg = "No Selected node.";
				JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}

			int numOfCPUs = 0;
			try {
				numOfCPUs = Integer.parseInt(_coresField.getText());
				// Zero or negative counts are refused here; a non-integer throws and is reported
				// in the catch below.
				if (numOfCPUs <= 0) {
					JOptionPane.showMessageDialog(this, "Cores per Node should be positive integer", "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			} catch (Exception e) {
				Debug.printStackTrace(e);
				String msg = "Cores per Node is not valid.\n" + e.getMessage();
				JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			String logFile = FileNameManager.getFileName(projectName, "_rmo3d.log");
			File logf = new File(logFile);
			// The old log is deleted so the wait loop below waits for the new run's log; a failed
			// delete only shows a message and the run continues.
			boolean deleted = true;
			if (logf.exists()) {
				deleted = logf.delete();
			}
			if (!deleted) {

				JOptionPane.showMessageDialog(this, "File " + logFile + "can not be deleted.", "Error", JOptionPane.ERROR_MESSAGE);
			}

			if (FileNameManager.osName.indexOf("window") >= 0) // Only this for
																// window
			{

				// On Windows the program runs from the working directory through a batch file,
				// with stdout sent to the log.
				String mycmd = "cmd.exe /C " + System.getProperty("user.dir") + "/cluster/rmo3d_mpi.exe " + projectName + " > " + logFile;
				String batname = System.getProperty("user.dir") + "/runScript_rmo3d.bat";
				PrintWriter scriptWriter = new PrintWriter(new FileOutputStream(batname));
				scriptWriter.println(mycmd);
				scriptWriter.close();

				rt.exec(batname);

				File testFile = new File(logFile);
				// Sleeps at least 4 s, then polls until the log exists; there is no timeout.
				do {
					Thread.sleep(4000);
				} while (!testFile.exists());

				FileInputStream inp = new FileInputStream(logFile);

				this.showProgress(inp);
				inp.close();
				return;

			}

			// Every line, blank or not, counts as one node: 3 lines with 2 cores give -np 6.
			FileReader fr = new FileReader(machines);
			BufferedReader br = new BufferedReader(fr);
			String line = null;
			int count = 0;
			while ((line = br.readLine()) != null) {

				count += numOfCPUs;
			}
			br.close();
			fr.close();
			if (count <= 0) {
				throw new Exception("Number of cores is zero");
			}

			String tomohome = Preferences.getPrefHome();

			TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
			String mpiFlag = config.getProperty("MPIFLAG");
			// A configured MPIFLAG is kept as a prefix, and either way LD_LIBRARY_PATH is exported
			// to the ranks with the bundled dlls/lib64 put first.
			if (mpiFlag == null || mpiFlag.length() == 0) {

				mpiFlag = " -x LD_LIBRARY_PATH=" + Preferences.getPrefHome() + "dlls/lib64:$LD_LIBRARY_PATH";
			} else {

				mpiFlag = mpiFlag + " -x LD_LIBRARY_PATH=" + Preferences.getPrefHome() + "dlls/lib64:$LD_LIBRARY_PATH";
			}
			// stdout and stderr both go to the log, which is what showProgress reads.
			String migStr = tomohome + "cluster/mpich/bin/mpirun " + mpiFlag + " -np " + count + " -machinefile " + FileNameManager.MachineFile + " "
													+ tomohome + "cluster/rmo3d_mpi " + projectName + " > " + logFile + " 2>&1";

			// The script is written next to the project file and started with sh, so it runs
			// whether or not the chmod has finished.
			String name = new File(projectName).getParent() + "/rmo3d_runScript";
			PrintWriter scriptWriter = new PrintWriter(new FileOutputStream(name));
			scriptWriter.println(migStr);
			scriptWriter.close();

			String chmodStr = "chmod 755 " + name;
			rt.exec(chmodStr);

			String runScriptStr = "sh " + name;

			rt.exec(runScriptStr);

			File testFile = new File(logFile);
			do {
				Thread.sleep(4000);
			} while (!testFile.exists());

			// An xterm follows the log for the user while this thread parses it.
			migStr = "xterm +hold -sb -rightbar -si -e tail -f " + logFile;
			rt.exec(migStr);

			FileInputStream inp = new FileInputStream(logFile);

			showProgress(inp);

			inp.close();

		} catch (Exception e) {
			Debug.printStackTrace(e);
			JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		} finally {
			SwingUtilities.invokeLater(runEnded);
		}
	}

	/**
	 * Queue validates and prepares the same way as a direct run, but builds the command with the
	 * literal NUM_JOBS_PLACE_HOLDER for -np and no -machinefile. It passes the command, script
	 * path, log and module through Properties to the scheduler dialog. Errors inside the property
	 * block are only printed; those outside it are shown to the user.
	 */
	private void runTask(String projectName, boolean queue) {
		if (queue) {
			try {
				if (projectName0 != null && parName0 != null) {

					String rmoName = _inputField.getText();
					if (rmoName == null || rmoName.trim().length() == 0) {
						String msg = "Input RMO File is not valid.";
						JOptionPane.showMessageDialog(this, msg, "Warning", JOptionPane.WARNING_MESSAGE);
						SwingUtilities.invokeLater(runEnded);
						return;
					}
					rmoName = rmoName.trim();

					ArrayList list = readPar(parName0);

					if (list == null) {
						JOptionPane.showMessageDialog(this, "Error to read file: " + parName0, "Error", JOptionPane.ERROR_MESSAGE);
						SwingUtilities.invokeLater(runEnded);
						return;
					}

					boolean ok = savePar(parName0, rmoName, list);
					if (!ok) {
						JOptionPane.showMessageDialog(this, "Error to save file: " + parName0, "Error", JOptionPane.ERROR_MESSAGE);
						SwingUtilities.invokeLater(runEnded);
						return;
					}
				}

				Frame frame = JOptionPane.getFrameForComponent(this);

				Properties prop = new Properties();
				try {
					TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
					String mpiFlag = config.getProperty("MPIFLAG");
					if (mpiFlag == null || mpiFlag.length() == 0) {

						mpiFlag = " -x LD_LIBRARY_PATH=" + Preferences.getPrefHome() + "dlls/lib64:$LD_LIBRARY_PATH";
					} else {

						mpiFlag = mpiFlag + " -x LD_LIBRARY_PATH=" + Preferences.getPrefHome() + "dlls/lib64:$LD_LIBRARY_PATH";
					}
					String mpich = "/cluster/mpich/bin/mpirun ";
					String mpi = "cluster/rmo3d_mpi ";

					String logFile = FileNameManager.getFileName(projectName, "_rmo3d.log");

					File logf = new File(logFile);
					boolean deleted = true;
					if (logf.exists()) {
						deleted = logf.delete();
					}
					if (!deleted) {
						JOptionPane.showMessageDialog(this, "File " + logFile + "can not be deleted", "Error", JOptionPane.ERROR_MESSAGE);
					}

					String tomohome = Preferences.getPrefHome();

					String migStr = tomohome + mpich + mpiFlag + " -np NUM_JOBS_PLACE_HOLDER " + tomohome + mpi + projectName + " > " + logFile + " 2>&1";

					// The job script is named "runScript_update.job" next to the project file.
					String runScriptStr = new File(projectName).getParent() + "/runScript_update" + ".job";

					prop.setProperty("JobType", "MPI");
					prop.setProperty("ScriptString", migStr);
					prop.setProperty("ScriptName", runScriptStr);
					prop.setProperty("LogFile", logFile);

					prop.setProperty("Module", "update");
					prop.setProperty("Path", FileNameManager.projectPath);

					JobSchedulerPropertiesDialog dialog = JobSchedulerFactory.createJobSchedulerPropertyDialog(frame, prop);
					dialog.pack();
					WindowUtil.show(frame, dialog);

				} catch (Exception e) {
					e.printStackTrace();

				}
			} catch (Exception e) {
				Debug.printStackTrace(e);
				JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		} else {
			runTask(projectName);
		}
	}

	/**
	 * Outside Windows, runs the cluster kill_<tp> script with the machine file and re-enables all
	 * three run buttons once it starts; on Windows nothing happens.
	 */
	private void kill(String tp) {
		if (FileNameManager.osName.indexOf("window") < 0) {
			String tomohome = Preferences.getPrefHome();
			String cmd = tomohome + "cluster/kill_" + tp + "  " + FileNameManager.MachineFile;

			try {
				Runtime.getRuntime().exec(cmd);
				_southButtons[0].setEnabled(true);
				_southButtons[1].setEnabled(true);
				_southButtons[2].setEnabled(true);
			} catch (Exception e) {
				Debug.printStackTrace(e);
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// A "Progress" event must carry its status text as the source and its value as the event
		// ID; a non-String source throws a ClassCastException.
		if (cmd.equals("Progress")) {
			_statusBar.setText((String) e.getSource());
			_statusBar.setProgressValue(e.getID());
		} else if (cmd.equals("queue")) {
			// Queue and Apply are disabled while a run is in progress so a second one cannot
			// start; showProgress or kill turns them back on, as does an Apply or Queue that starts
			// nothing.
			_southButtons[0].setEnabled(false);
			_southButtons[1].setEnabled(false);
			new Thread(queueRunnable).start();

		} else if (cmd.equals("apply")) {
			// Disabled for the same reason as with Queue, and the run proceeds on its own thread
			// so the dialog stays responsive while it waits on the log.
			_southButtons[0].setEnabled(false);
			_southButtons[1].setEnabled(false);
			Debug.printMessage("Running UPDATE-RMO");

			new Thread(applyRunnable).start();

		} else if (cmd.equals("abd")) {

			this.kill("rmo3d");

		} else if (cmd.equals("close")) {
			this.dispose();

		} else if (cmd.equals("snodes")) {
			// The node dialog edits the machine file that runTask counts and passes to mpirun.
			Dialog dialog = new MachineDialog(JOptionPane.getFrameForComponent(_statusBar), FileNameManager.MachineFile);

			dialog.pack();
			WindowUtil.show(this, dialog);
		} else if (cmd.equals("manu")) {
			// The manual path is the parent of Preferences.dirName plus
			// "doc/ThrustLine_UPDATE.pdf". On Windows it opens with acrord32 through start;
			// otherwise the configured PDF reader command is used.
			String osname = System.getProperty("os.name").toLowerCase();
			int fp = Preferences.dirName.lastIndexOf(File.separator);

			String file = Preferences.dirName.substring(0, fp) + System.getProperty("file.separator") + "doc/" + "ThrustLine_" + "UPDATE.pdf";
			if (osname.indexOf("windows") >= 0) {
				String[] comm = {"cmd.exe", "/c", "start", "acrord32", file};
				try {
					Runtime rt = Runtime.getRuntime();
					rt.exec(comm);

				} catch (Exception ex) {
					JOptionPane.showMessageDialog(this, file + " can not be opened.", "Warning", JOptionPane.WARNING_MESSAGE);
				}
			} else {

				TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
				String[] command = config.getPDFReaderCommand(file);
				try {
					Runtime rt = Runtime.getRuntime();
					rt.exec(command);
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(this, file + " can not be opened.", "Warning", JOptionPane.WARNING_MESSAGE);
				}

			}
		} else if (cmd.equals("exit")) {
			this.dispose();

		} else if (cmd.equals("bw1")) {
			// A new gather also resets the output gather and stack names derived from it.
			boolean ok = selectFileFor(_inputField, "sgy");
			if (ok)
				this.setOutputSegy(_inputField.getText());
		} else if (cmd.equals("rmo")) {
			selectFileFor(_inputField, "mdl");
		} else if (cmd.equals("bw2")) {
			// A new velocity model also resets the output velocity name.
			boolean ok = selectFileFor(_velocityField, "mdl");

			if (ok)
				this.setOutputModel(_velocityField.getText());

		} else if (cmd.equals("bw7"))
			selectFileFor(_semblanceOutField, "sgy");
		else if (cmd.equals("bw8"))
			selectFileFor(_stackOutField, "sgy");
		else if (cmd.equals("bw9")) {
			selectFileFor(_outGatherField, "sgy");
		} else if (cmd.equals("bw10")) {
			selectFileFor(_outputField, "sgy");
		} else if (cmd.equals("bw11")) {
			selectFileFor(_modelOutField, "mdl");
		} else if (cmd.equals("bw12")) {
			selectFileFor(_outVelocityField, "mdl");
		} else if (cmd.equals("sas"))
			saveParAs();
		else if (cmd.equals("opf")) {

			_statusBar.setBackground(new Color(204, 204, 204));
			String s = selectFile("_rmo3d.par");

			// A cancelled chooser gives null, which load ignores.
			load(s);

		} else if (cmd.equals("r1")) {
			this.raction();
		} else if (cmd.equals("r2")) {
			this.raction();
		} else if (cmd.equals("update")) {
			this.openUpdate();
		} else {
			System.out.println("ActionCommand = " + cmd);
		}
	}

	/**
	 * Switching radios refills both inputs from the latest time (pstm, rmsvel) or depth (psdm,
	 * velmod) results, but leaves the output names unchanged. In depth mode the unit comes from
	 * the first line of the velocity model. With 7 tokens that line holds nx nz dx dz, two further
	 * floats, then the unit flag; with 6 tokens dz is absent. "100 200 12.5 0 0 1" gives flag 1,
	 * so "(m)"; any other flag gives "(ft)".
	 */
	private void raction() {
		String unit = null;
		if (_timeRadio.isSelected()) {
			// CIP Gather File
			String cipFileName = FileNameManager.getLastProcessBaseFileName("_pstm", "_cip.sgy");
			// Velocity File
			String velocityFileName = FileNameManager.getLastProcessBaseFileName("_rmsvel_XT", ".mdl");

			_inputField.setText(cipFileName);
			_velocityField.setText(velocityFileName);
			unit = "(ms)";
		} else {

			// CIP Gather File
			String cipFileName = FileNameManager.getLastProcessBaseFileName("_psdm", "_cip.sgy");
			// Velocity File
			String velocityFileName = FileNameManager.getLastProcessBaseFileName("_velmod", ".mdl");
			if (cipFileName == null) {
				// A missing depth result becomes a single space, which the trim check below treats
				// as empty and labels "(m)".
				cipFileName = " ";
			}
			if (velocityFileName == null) {
				velocityFileName = " ";
			}
			_inputField.setText(cipFileName);
			_velocityField.setText(velocityFileName);

			String modelName = _velocityField.getText();

			if (modelName == null || modelName.trim().length() == 0) {
				unit = "(m)";
			} else {
				try {
					BufferedReader reader = new BufferedReader(new FileReader(modelName));
					String line = reader.readLine();
					StringTokenizer tokenizer = new StringTokenizer(line);
					int tokenCount = tokenizer.countTokens();
					int nx = Integer.parseInt(tokenizer.nextToken());
					int nz = Integer.parseInt(tokenizer.nextToken());
					float dx = Float.parseFloat(tokenizer.nextToken());
					float dz = dx;
					if (tokenCount == 7) {
						dz = Float.parseFloat(tokenizer.nextToken());
					}
					Float.parseFloat(tokenizer.nextToken());
					Float.parseFloat(tokenizer.nextToken());

					int iunit = Integer.parseInt(tokenizer.nextToken());

					reader.close();

					if (iunit == 1) {
						unit = "(m)";
					} else {
						unit = "(ft)";
					}
				} catch (Exception e) {
				}
			}
		}

		unit = "Moveout" + unit + ":  from";
		_moveoutLabel.setText(unit);
	}

	/**
	 * A click opens the mute table editor for _muteField, with kind 17 and columns Offset and Time
	 * or Depth matching the radio.
	 */
	private MouseListener _mouseListener = new MouseListener() {
		public void mouseClicked(MouseEvent e) {
			String timeOrDepth = _timeRadio.isSelected() ? "Time" : "Depth";
			String[] items = { "Offset", timeOrDepth };
			tabl("Mute", _muteField, 17, items);
		}

		public void mouseEntered(MouseEvent e) {

		}

		public void mouseExited(MouseEvent e) {

		}

		public void mousePressed(MouseEvent e) {

		}

		public void mouseReleased(MouseEvent e) {

		}
	};

	/**
	 * Returns every line of the file in order, or null if it cannot be opened or read.
	 */
	private ArrayList readPar(String fileName) {
		ArrayList list = new ArrayList();
		try {

			BufferedReader reader = new BufferedReader(new FileReader(fileName));
			String line = null;
			while (true) {
				line = reader.readLine();
				if (line == null) {
					break;
				}
				list.add(line);
			}
			reader.close();
		} catch (Exception e) {
			Debug.printStackTrace(e);
			return null;
		}
		return list;
	}

	/**
	 * Copies the lines and replaces each line that directly follows one containing "#Input RMO
	 * File" with rmoName. The header test uses the original line, so header then "" becomes header
	 * then rmoName. A header on the last line replaces nothing. Returns false when writing fails.
	 */
	private boolean savePar(String fileName, String rmoName, ArrayList list) {

		try {
			PrintWriter wr = new PrintWriter(new FileOutputStream(fileName));

			String line = null;
			int index = -1;
			int n = list.size();
			for (int i = 0; i < n; i++) {

				line = (String) list.get(i);
				if (i != index) {
					wr.println(line);
				} else {
					wr.println(rmoName);
				}
				// "#Input RMO File [B,mdl]"

				if (line.contains("#Input RMO File")) {
					index = i + 1;
				}
			}

			wr.close();

			return true;
		} catch (Exception e) {
			Debug.printStackTrace(e);
			return false;
		}
	}

	/**
	 * This fixed line order is what load() and readRows() read back by position. Adding, removing or
	 * reordering any header or value line breaks loading of every file saved afterwards.
	 */
	private void savePar(String parPath) {
		try {
			File f = new File(parPath);

			// Missing write permission is only reported; opening the stream then fails and the
			// exception is printed.
			if (f.exists() && !f.canWrite()) {
				JOptionPane.showMessageDialog(this, "File " + parPath + " does not have write permission", "Info", JOptionPane.INFORMATION_MESSAGE);
			}

			String outFileName = _outputField.getText();
			// For example, "/p/a_rmo.sgy" gives the stem "/p/a_rmo", then "/p/a_rmosmb.sgy",
			// "/p/a_rmostk.sgy", "/p/a_rmo.sgy" and "/p/a_rmo.mdl". An output shorter than 4
			// characters throws here, before the file is opened, so nothing is written.
			outFileName = outFileName.substring(0, outFileName.length() - 4);
			String outGatherName = _outGatherField.getText();
			String outVelName = _outVelocityField.getText();

			PrintWriter wr = new PrintWriter(new FileOutputStream(parPath));

			wr.println("$RMO3D");
			wr.println("#Input File of Migration Gather [B,sgy]");
			wr.println(_inputField.getText());

			wr.println("#Input File of Migration Velocity [B,mdl]");
			wr.println(_velocityField.getText());

			wr.println("#Input Type: 1=Time 2=Depth [1R]");
			wr.println((_timeRadio.isSelected()) ? 1 : 2);

			wr.println("#RMO Sequence at the Maximum Offset [F3]");
			wr.println(_moveoutMinField.getText() + " " + _moveoutMaxField.getText() + " " + _moveoutIncField.getText());
			wr.println("#Semblance Window [F1]");
			wr.println(_semblanceWindowField.getText());

			wr.println("#X and Y Spatial Window in the Number of Traces [I2]");
			wr.println(_spatialXField.getText() + "  " + _spatialYField.getText());

			wr.println("#Mute [T, Offset, Time]");
			// This count must equal the number of rows writeRows writes next, because readRows reads back
			// exactly that many lines.
			wr.println(_muteField.getText().trim().split("\\s+").length);

			this.writeRows(wr, _muteField);

			wr.println("#Input RMO File [B,mdl]");
			// The RMO input is always saved blank; update mode fills it later through
			// savePar(fileName, rmoName, list).
			wr.println("");

			wr.println("#Output File of RMO Semblance [B,sgy]");
			wr.println(outFileName + "smb.sgy");

			wr.println("#Output File of RMO Stack [B,sgy]");
			wr.println(outFileName + "stk.sgy");

			wr.println("#Output File of Migration Gather with RMO Correction [B,sgy]");
			wr.println(outGatherName);

			wr.println("#Output File of Migration Stack with RMO Correction [B,sgy]");
			wr.println(outFileName + ".sgy");

			wr.println("#Output RMO File [B,mdl]");
			wr.println(outFileName + ".mdl");

			wr.println("#Output Velocity File [B,mdl]");
			wr.println(outVelName);

			wr.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one line per whitespace-separated token with commas turned into three spaces: "0,0
	 * 100,200" gives "0   0" and "100   200". An empty field still yields one empty line, matching
	 * the count of 1.
	 */
	private void writeRows(PrintWriter wr, JTextField field) {
		String[] ss = field.getText().trim().split("\\s+");
		int sz = ss.length;

		try {
			for (int i = 0; i < sz; i++) {
				wr.println(ss[i].replaceAll(",", "   "));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads purely by position, skipping each header line. A file that ends early throws inside
	 * the try; fields already set keep their new values, and the title is set only when every line
	 * was read.
	 */
	private void load(String parFile) {
		if (parFile == null) {
			return;
		}
		try {
			File f = new File(parFile);
			if (!f.exists() || !f.isFile()) {
				return;
			}
			String[] ss = null;

			LineNumberReader reader = new LineNumberReader(new FileReader(f));
			reader.readLine();
			reader.readLine();

			_inputField.setText(reader.readLine());
			reader.readLine();
			_velocityField.setText(reader.readLine());
			reader.readLine();
			// setSelected fires no ActionEvent, so raction does not run and the moveout label
			// keeps its unit.
			int rb = Integer.parseInt(reader.readLine().trim());
			if (rb == 1) {
				this._timeRadio.setSelected(true);
			} else {
				this._depthRadio.setSelected(true);
			}

			reader.readLine();
			ss = reader.readLine().trim().split("\\s+");
			_moveoutMinField.setText(ss[0]);
			_moveoutMaxField.setText(ss[1]);
			_moveoutIncField.setText(ss[2]);

			reader.readLine();
			_semblanceWindowField.setText(reader.readLine());

			reader.readLine();
			ss = reader.readLine().trim().split("\\s+");
			_spatialXField.setText(ss[0]);
			_spatialYField.setText(ss[1]);

			// readRows consumes the mute header, count and rows. The three reads after it skip the
			// RMO input header, its value and the semblance header.
			readRows(reader, _muteField);
			reader.readLine();
			reader.readLine();
			reader.readLine();
			_semblanceOutField.setText(reader.readLine());

			reader.readLine();
			_stackOutField.setText(reader.readLine());

			reader.readLine();
			_outGatherField.setText(reader.readLine());

			reader.readLine();
			_outputField.setText(reader.readLine());

			reader.readLine();
			_modelOutField.setText(reader.readLine());

			reader.readLine();
			_outVelocityField.setText(reader.readLine());
			reader.close();

			setTitle(parFile);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reverses writeRows. After the mute header comes a row count, then one row per entry. Whitespace in
	 * each row becomes commas and rows are joined by two spaces: rows "0   0" and "100   200" give
	 * "0,0  100,200  ".
	 */
	private void readRows(LineNumberReader reader, JTextField field) {

		try {
			reader.readLine();
			int sz = Integer.parseInt(reader.readLine().trim());

			String s1 = "";
			for (int i = 0; i < sz; i++) {
				s1 = s1 + reader.readLine().trim().replaceAll("\\s+", ",") + "  ";
			}

			field.setText(s1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Derives both SEG-Y output names from the input name through FileNameManager with the
	 * suffixes "_rmocip.sgy" and "_rmo.sgy".
	 */
	private void setOutputSegy(String name) {
		String gatherName = FileNameManager.getFileName(name, "_rmocip.sgy");
		String stackName = FileNameManager.getFileName(name, "_rmo.sgy");

		this._outGatherField.setText(gatherName);
		this._outputField.setText(stackName);
	}

	/**
	 * The output velocity name is derived from the input model with the suffix "_rmo.mdl".
	 */
	private void setOutputModel(String name) {
		String modelName = FileNameManager.getFileName(name, "_rmo.mdl");

		this._outVelocityField.setText(modelName);

	}
}
