/*
 * Collects the inputs for a pre-migration run and a tomography run, stores them in a shared
 * InputParameters object, and launches shell scripts through xterm. The constructor builds the
 * menu and widgets, then fills them from a parameter file next to the document's SEG-Y file. Apply
 * validates the fields and copies them into parms, then checks the extrapolation range against the
 * model file's header. It then writes both parameter files, the picked lines and a one-panel SEG-Y
 * file, and runs the pre-migration script on a background thread. runTomo reloads the saved
 * parameter file and starts the tomography script.
 */
package com.torvatec.velmodmodelbuilder;

import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.Preferences;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class PreMigDialog extends JDialog {

	/**
	 * Supplies the document (doc, layerDoc) and application (app) that apply, runTomo and the save
	 * helpers read from and write through.
	 */
	private ModelBuilderView view;

	/**
	 * Shared by the load, save, apply and advanced-setting paths; runTomo replaces it with a
	 * freshly loaded instance.
	 */
	private InputParameters parms;

	private FilePanel modelFileField;
	private FilePanel tomoFileField;
	private Field npxField;
	private Field npyField;
	private Field leftxField;
	private Field rightxField;
	private Field nloopField;

	/**
	 * Only stores the view; it builds no menu or widgets and leaves parms null, so this form suits
	 * callers that use runTomo, which creates its own parms.
	 */
	public PreMigDialog(ModelBuilderView view) {
		this.view = view;
	}

	public PreMigDialog(Frame frame, ModelBuilderView view) {
		super(frame, false);
		setTitle("Velmod PreMigration and Tomography");
		this.view = view;
		// Menu and widgets must exist before load below, because load(String) writes into the
		// fields.
		setMenu();
		init();

		parms = new InputParameters();
		// Load parameter files from cog_sgy file location
		File file = new File(view.doc.segyFileName);
		String path = file.getParent();
		String parameterFile = path + File.separator + "velmod_model_builder.parm";
		// A load error is ignored here, so the fields stay empty when the file is missing or
		// unreadable.
		load(parameterFile);

		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		};
		addWindowListener(l);
	}

	private void setMenu() {
		JMenuBar mb = new JMenuBar();
		setJMenuBar(mb);

		JMenu file = new JMenu("File");
		mb.add(file);

		// Parameter File Load
		JMenuItem loadFile = new JMenuItem("Load Parameters");
		file.add(loadFile);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				load();
			}
		};
		loadFile.addActionListener(l);

		// Parameter File Save
		JMenuItem saveFile = new JMenuItem("Save Parameters");
		file.add(saveFile);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		};
		saveFile.addActionListener(l);

		// Exit
		file.addSeparator();
		JMenuItem exitFile = new JMenuItem("Exit");
		file.add(exitFile);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		};
		exitFile.addActionListener(l);

		JMenu option = new JMenu("Option");
		mb.add(option);

		// Advanced Setting
		JMenuItem settingFile = new JMenuItem("Advanced Setting");
		option.add(settingFile);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				advancedSetting();
			}
		};
		settingFile.addActionListener(l);

	}

	/**
	 * Reached from the window's close box, the Exit menu item, the Close button and a successful
	 * runPreMig.
	 */
	public void close() {
		setVisible(false);
		dispose();
	}

	/**
	 * Lays out one GridBag column; row is advanced only after the last widget of a row, so paired
	 * widgets share a row and are spaced apart by their left insets.
	 */
	private void init() {
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);
		int row = 0;


		// ****** Velocity Model Panel *********************************
		// velocity model file
		modelFileField = new FilePanel("Input Initial Velocity Model", "Input Initial Velocity Model", JFileChooser.OPEN_DIALOG, true, "*.mdl");
		modelFileField.setColumns(48);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(modelFileField, c);
		contentPane.add(modelFileField);


		// Number of Iteration
		nloopField = new Field("Iteration :", "", 0, 210, 240);
		nloopField.setColumns(6);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(nloopField, c);
		contentPane.add(nloopField);


		// Smoothing Window
		npxField = new Field("Smoothing Points :", "X", 0, 210, 240);
		npxField.setColumns(6);
		c.gridx = 0;
		// row is not incremented here, so the Y field placed next lands on this same row.
		c.gridy = row;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(npxField, c);
		contentPane.add(npxField);

		npyField = new Field("", "Y", 0, 10, 40);
		npyField.setColumns(6);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		// The 350-pixel left inset moves Y to the right of X inside the same cell; the Right field
		// below uses the same offset.
		c.insets = new Insets(10, 350, 0, 10);
		layout.setConstraints(npyField, c);
		contentPane.add(npyField);

		// Extrapolate Width Range
		leftxField = new Field("Position for Velocity Extrapolation :", "Left", 0, 200, 240);
		leftxField.setColumns(6);
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(leftxField, c);
		contentPane.add(leftxField);

		rightxField = new Field("", "Right", 0, 0, 40);
		rightxField.setColumns(6);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 350, 0, 10);
		layout.setConstraints(rightxField, c);
		contentPane.add(rightxField);

		// tomo file
		tomoFileField = new FilePanel("Output Tomo File Name", "Output Tomo File Name", JFileChooser.SAVE_DIALOG, true, "*.mdl");
		tomoFileField.setColumns(48);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(tomoFileField, c);
		contentPane.add(tomoFileField);

		// Apply
		JButton okButton = new JButton("Apply");
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		// Apply and Close share the last row with a centered anchor; the -70 and 70 left insets
		// shift them to either side of the center.
		c.insets = new Insets(20, -70, 10, 0);
		layout.setConstraints(okButton, c);
		contentPane.add(okButton);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply();
			}
		};
		okButton.addActionListener(l);

		// Close
		JButton closeButton = new JButton("Close");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20, 70, 10, 0);
		layout.setConstraints(closeButton, c);
		contentPane.add(closeButton);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		};
		closeButton.addActionListener(l);
	}

	/**
	 * Returns without change when the chooser gives no name or an empty one.
	 */
	private void load() {
		TomoFileDialog fileDialog = new TomoFileDialog(this, "Load Parameter", FileDialog.LOAD, "*velmod*.parm");
		String fileName = fileDialog.getFileName();
		if (fileName == null || fileName.length() < 1) return;
		load(fileName);
	}

	/**
	 * Fields are refreshed only on success; on an error parms.load reports, the fields keep their
	 * current text.
	 */
	private void load(String fileName) {
		String err = parms.load(fileName);
		if (err == null) {
			modelFileField.setFileName(parms.modelFileName);
			tomoFileField.setFileName(parms.tomoFileName);
			nloopField.setText("" + parms.nIteration);
			npxField.setText("" + parms.npx);
			npyField.setText("" + parms.npy);
			leftxField.setText("" + parms.leftx);
			rightxField.setText("" + parms.rightx);
		}
	}

	/**
	 * Writes parms as it was last loaded or applied; field edits that have not gone through Apply
	 * are not included.
	 */
	private void save() {
		TomoFileDialog fileDialog = new TomoFileDialog(this, "Save Parameter", FileDialog.SAVE, "*velmod*.parm");
		String fileName = fileDialog.getFileName();
		if (fileName == null || fileName.length() < 1) return;
		parms.save(fileName);
	}

	/**
	 * The advanced dialog receives this same parms instance rather than a copy of it.
	 */
	private void advancedSetting() {
		AdvancedParametersDialog dialog = new AdvancedParametersDialog(this, parms);
		dialog.pack();
		WindowUtil.show(this, dialog);
	}

	/**
	 * Any failed step shows a message and returns before later steps, so files are written only
	 * after all inputs pass checking.
	 */
	private void apply() {
		// Files
		String fileName1 = modelFileField.getFileName();
		if (fileName1 == null) {
			String msg = "Input Initial Velocity Model is not valid";
			JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		String fileName2 = tomoFileField.getFileName();
		if (fileName2 == null) {
			String msg = "Output Tomo File Name is not valid";
			JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Inputs
		int nIteration = 0;
		int npx = 0;
		int npy = 0;
		float leftx = 0.0f;
		float rightx = 0.0f;
		try {
			nIteration = Integer.parseInt(nloopField.getText());
			npx = Integer.parseInt(npxField.getText());
			npy = Integer.parseInt(npyField.getText());
			leftx = Float.parseFloat(leftxField.getText());
			rightx = Float.parseFloat(rightxField.getText());
			// Requires at least one iteration, non-negative smoothing points and Left strictly
			// below Right; this throw and any NumberFormatException share the catch below.
			if (nIteration <= 0 || npx < 0 || npy < 0 || leftx >= rightx) {
				throw new Exception("error");
			}
		}
		catch (Exception e) {
			String msg = "Input is not valid";
			JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// parms is updated before the model-range check, so a later range failure still leaves
		// these values in parms.
		parms.modelFileName = fileName1;
		parms.tomoFileName = fileName2;
		parms.nIteration = nIteration;
		parms.npx = npx;
		parms.npy = npy;
		parms.leftx = leftx;
		parms.rightx = rightx;
		if (!setLeftRightIndex(fileName1, leftx, rightx)) return;
		
		// Save Parameters
		File file = new File(view.doc.segyFileName);
		String path = file.getParent();
		parms.path = path;
		// The one-panel file name is fixed; saveOneShotSegy writes to this name inside parms.path.
		parms.cogSegyOnePanelFileName = "common_offset.sgy";
		// Only the file name is kept: for "/d/line_cog.sgy" the csg name becomes "line_csg.sgy".
		String csgFileName = view.doc.segyFileName.replace("cog.sgy", "csg.sgy");
		File tempFile = new File(csgFileName);
		parms.csgSegyFileName = tempFile.getName();
		// Header values are scaled by 1/1000, so a shot interval of 12500 becomes 12.5.
		parms.cogOffset = view.doc.getCurrentOffset() / 1000.0f;
		parms.cogdr = view.doc.sgyInfo.shotInterval / 1000.0f;
		parms.nshot = view.doc.sgyInfo.nReceiver;
		parms.nreceiver = view.doc.sgyInfo.nShot;
		parms.shotmin = view.doc.sgyInfo.sx0 / 1000.0f;
		parms.shotdx = view.doc.sgyInfo.shotInterval / 1000.0f;
		parms.csgdr = view.doc.sgyInfo.recInterval / 1000.0f;
		parms.minoffset = view.doc.sgyInfo.minOffset / 1000.0f;
		// If the name contains neither marker, receiverLRType keeps whatever value it already had.
		if(view.doc.segyFileName.contains("_right_")) 
			parms.receiverLRType = "right";
		else if(view.doc.segyFileName.contains("_left_")) 
			parms.receiverLRType = "left";
		
		String outParameterFile = path + File.separator + parms.parameterFileName;
		// Written under parms.parameterFileName; this file's path and name are what the scripts
		// receive as arguments.
		String err = parms.saveParmeters(outParameterFile);
		if (err != null) {
			err = "Error to save parameters.\n" + outParameterFile + "\n" + err;
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);			
			return;
		}
		
		// Save New parameters
		outParameterFile = path + File.separator + "velmod_model_builder.parm";
		parms.save(outParameterFile);
		
		// Save lines on disk
		if (view.layerDoc.lineDirty) {
			view.app.saveLines();
		}		
		if (!savePickedLine()) return;
		// The trace range passed is one less than the document's start and end indexes, used as
		// zero-based trace numbers.
		if (!saveOneShotSegy()) return;
		
		// Run Pre-Migration
		Thread appThread;
		// runPreMig blocks until the script's process ends, so it runs on its own thread to keep
		// the dialog responsive.
		appThread = new Thread() {
			public void run() { runPreMig(); }
		};
		appThread.start();
	}
	
	/**
	 * Reads the model file's first line as nx, nz, dx, [dz], xMin and converts Left and Right into
	 * column indexes. Example: nx=101, dx=25, xMin=1000 gives xMax=3525; Left=1500 gives leftIndex
	 * (1500-1000)/25 = 20. A read or parse failure, or a position outside the range, shows a
	 * message and returns false.
	 */
	private boolean setLeftRightIndex(String modelFile, float leftx, float rightx) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(modelFile));
			String line = reader.readLine();
			reader.close();
			StringTokenizer tokenizer = new StringTokenizer(line);
			int tokenCount = tokenizer.countTokens();
			int nx = Integer.parseInt(tokenizer.nextToken());
			// nz is not needed here, only validated
			Integer.parseInt(tokenizer.nextToken());
			float dx = Float.parseFloat(tokenizer.nextToken());
			float dz = 0.0f;
			// With seven tokens the fourth is dz; with any other count the fourth token is taken
			// as xMin.
			if (tokenCount == 7) dz = Float.parseFloat(tokenizer.nextToken());
			else dz = dx;
			float xMin = Float.parseFloat(tokenizer.nextToken());
			// The upper bound is xMin + dx*nx, one step past the last grid point, and both ends
			// are inclusive.
			float xMax = xMin + dx * nx;
			if (leftx < xMin || leftx > xMax) throw new Exception("Left is out of model range (" + xMin + " - " + xMax + ")");			
			if (rightx < xMin || rightx > xMax) throw new Exception("Right is out of model range (" + xMin + " - " + xMax + ")");			
			// The cast truncates toward zero: with dx=25, Left=1512 still gives index 20.
			parms.leftIndex = (int)((leftx - xMin) / dx);
			parms.rightIndex = (int)((rightx - xMin) / dx);
			return true;
		}
		catch (Exception e) {
			String err = "Position for Velocity Extrapolation is not valid.\n" + e.getMessage();
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
		}
		return false;
	}

	private boolean savePickedLine() {
		// Exports picked lines with the SEG-Y time axis (start time, sample interval, sample
		// count) to the picked-line file inside parms.path.
		return view.layerDoc.filedoc.saveLinesPreMig(this, 
						parms.path + File.separator + parms.pickedLineFileName, view.doc.sgyInfo.minT, view.doc.sgyInfo.dt, view.doc.sgyInfo.nSamples);
	}
	
	/**
	 * Used only by runTomo; writes the picked point groups to the picked-group file inside
	 * parms.path.
	 */
	private boolean savePickedGroupLine(Frame frame) {
		return view.doc.savePointsTomo(frame, 
				parms.path + File.separator + parms.pickedGroupFileName, view.layerDoc);
	}

	private boolean saveOneShotSegy() {
		return view.doc.sgyInfo.saveOneShotSegy(this, 
				view.doc.segyFileName, parms.path + File.separator + parms.cogSegyOnePanelFileName,
				view.doc.startIndex - 1, view.doc.endIndex - 1, view.doc.getCurrentOffset());
	}
	

	/**
	 * Writes a one-line script that calls bin/premig.sh under the preference home with quoted
	 * path, parameter file and model file. The script is made executable and run inside xterm.
	 * Because of -hold, xterm stays open until the user closes it, so waitFor returns only then. A
	 * non-zero exit value is reported and stops the method. On success it loads premig.dat as
	 * points, reports completion and closes the dialog.
	 */
	private void runPreMig() {
		String tomohome = Preferences.getPrefHome();
		String msgStr = tomohome + "bin/premig.sh " + shellQuote(parms.path) + " " + shellQuote(parms.parameterFileName) + " " + shellQuote(parms.modelFileName);

		try {
			String runScriptStr = parms.path + File.separator + "velmod_mig_runScript";
			FileOutputStream scriptStream = new FileOutputStream(runScriptStr);
			PrintWriter scriptWriter = new PrintWriter(scriptStream);
			scriptWriter.println(msgStr);
			scriptWriter.close();
			scriptStream.close();		
			Runtime rt = Runtime.getRuntime();
			// The chmod process is not awaited; the xterm launch that follows can start before the
			// mode change.
			rt.exec("chmod 755 " + runScriptStr);
			String execStr= "xterm -hold -iconic -bg #ffffff -fg #0000ff -rightbar -e ";
			execStr += runScriptStr;
			Process p = rt.exec(execStr);
			p.waitFor();
			int exitValue = p.exitValue();
			if (exitValue != 0) {
				String msg = "Error to run preMig.  " + exitValue;
				JOptionPane.showMessageDialog(this, msg, "Info", JOptionPane.INFORMATION_MESSAGE);				
				return;
			}
		}
		catch (Exception e) {
			String err = "Error to run velmod-mig.\n" + e.getMessage();
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);			
			return;
		}
		view.app.openPoints(parms.path + File.separator + "premig.dat");
		String msg = "PreMig has been completed.";			
		JOptionPane.showMessageDialog(this, msg, "Info", JOptionPane.INFORMATION_MESSAGE);				
		close();
	}

	/**
	 * Needs no dialog widgets: it reads parameters from velmod_model_builder.parm in the directory
	 * of the current points file, saves the picked groups, and starts runtomo.sh. Unlike
	 * runPreMig, it does not wait for the process or read its exit status.
	 */
	public void runTomo() {
		Frame frame = JOptionPane.getFrameForComponent(view);
		String fileName = view.doc.pointsFileName;
		File file = new File(fileName);
		String path = file.getParent();
		parms = new InputParameters();
		String parameterFile = path + File.separator + "velmod_model_builder.parm";
		String err = parms.load(parameterFile);
		if (err != null) {
			err = "Error to load parameters file.\n" + parameterFile + "\n" + err;
			JOptionPane.showMessageDialog(frame, err, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Save lines on disk
		if (view.layerDoc.lineDirty) {
			view.app.saveLines();
		}
		if (!savePickedGroupLine(frame)) return;


		// Run Tomo
		String tomoFileName = parms.tomoFileName.replace(".mdl","");
		String tomohome = Preferences.getPrefHome();
		String msgStr = tomohome + "bin/runtomo.sh " + shellQuote(path) + " " + shellQuote(parms.parameterFileName) + " " + shellQuote(parms.modelFileName) + " " +
				shellQuote(tomoFileName) + " " + parms.nIteration;
		try {
			// The script is written under parms.path from the loaded file, while the script's
			// first argument is the points file's directory.
			String runScriptStr = parms.path + File.separator + "velmod_tomo_runScript";
			FileOutputStream scriptStream = new FileOutputStream(runScriptStr);
			PrintWriter scriptWriter = new PrintWriter(scriptStream);
			scriptWriter.println(msgStr);
			scriptWriter.close();
			scriptStream.close();
			Runtime rt = Runtime.getRuntime();
			rt.exec("chmod 755 " + runScriptStr);
			String execStr= "xterm -hold -iconic -bg #ffffff -fg #0000ff -rightbar -e ";
			execStr += runScriptStr;
			rt.exec(execStr);
		}
		catch (Exception e) {
			err = "Error to run velmod-tomo.\n" + e.getMessage();
			JOptionPane.showMessageDialog(frame, err, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
	}

	/**
	 * Wraps the value in single quotes and turns each embedded quote into '\'' so the shell reads
	 * it literally: it's becomes 'it'\''s'. A null argument becomes the text 'null'.
	 */
	private static String shellQuote(String s) {
		return "'" + String.valueOf(s).replace("'", "'\\''") + "'";
	}

}
