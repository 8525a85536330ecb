/*
 * Builds a non-modal dialog that collects Dix conversion parameters, turns the open model's
 * velocity grid into an interval-velocity grid, and hands the result to the view. The constructor
 * builds the widgets, fills them from the last saved parameter file, and copies the document's
 * grid into private arrays. Apply validates every field into the parameter members, writes them to
 * the default parameter file, and starts a background thread. That thread calls DixDoc, clamps the
 * result to the velocity range, may overwrite the top rows from a second model, and passes the
 * grid to VelmodView.updateDix. The same members are written and read by the load and save menu
 * items.
 */
package com.torvatec.velmod;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.FlowLayout;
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
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class DixConversionDialog extends JDialog
							implements FilePanel.BrowseButtonListener {

	private VelmodView view;
	private Field minvelocityField;
	private Field maxvelocityField;
	private Field dzField;
	private Field maxdepthlField;
	private Field datumField;
	private JRadioButton noBtn;
	private JRadioButton downBtn;
	private JRadioButton upBtn;
	private JRadioButton downupBtn;
	private JRadioButton useSampleBtn;
	private JRadioButton useStrandBtn;
	private JRadioButton useStrandBtn2;
	private FilePanel strandFile;

	//parameters
	private float vmin;
	private float vmax;
	private float dz;
	private float zmax;
	/**
	 * Sentinel for "not set": initParameters leaves the datum field blank while datum still holds
	 * this value.
	 */
	private float datum = -1.010101E06F;
	/**
	 * 0 to 3 select the no, down, up and down-and-up radio buttons in initParameters; only 1
	 * changes how the conversion runs.
	 */
	private int waveType = 0;
	private float subDatum = -1.010101E06F;
	private float reVelocity = 0.0f;
	private String velocityModelName = null;
	/**
	 * 0 converts from samples, 1 from the strand file in strandFile, 2 from the view's time
	 * horizons.
	 */
	private int useStrands = 0;
	private String strandFileName = null;

	private JButton runButton;

	//the model data
	private float[][] velocity0;
	private int nx0;
	private int nz0;
	private float dx0;
	private float dz0;
    private float xMin0;
	private float  zMin0;
	private int iunit0;
	private RandomAccessFile mdlFile = null;
	private String fName = null;

	/**
	 * The order matters: init must create the fields before initParameters writes into them, and
	 * readParameters must run first so its values reach the fields.
	 */
	public DixConversionDialog(Frame frame, VelmodView view, String fName)
	{
		super(frame, false);
		setTitle("DIX Conversion");
		this.view = view;
		this.fName = fName;
		init();
		addMenuBar();

		// Reads the parameter file left by the last run for this model, if one exists;
		// readParameters returns quietly when it is absent.
		String fileName = FileNameManager.getLastProcessBaseFileName(view.doc.fileName,
															  "_dix.parm");
		readParameters(fileName);
		try {
			initParameters();
		}
		catch (Exception e1) {
			e1.printStackTrace();
		}
		setData();

		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
		  }
		};
		addWindowListener(l);
	}

	/**
	 * Opens the model file fName, reads its first line, and parses the last character of the
	 * trimmed line as an integer; the file is closed in finally even when parsing throws.
	 */
	private int getSegyHeadShort()throws Exception{
		mdlFile = new RandomAccessFile(fName, "r");
		try {
			String firstLine = mdlFile.readLine();
			// Splitting on the empty string yields one element per character, so the next line
			// parses only the final character.
			String fileheader[] = firstLine.trim().split("");
			int v = Integer.valueOf(fileheader[fileheader.length - 1]);
			return v;
		} finally {
			mdlFile.close();
		}
	}

	private void initParameters()throws Exception {

		// When the unit read from the model is 1, stored values are shown as they are; any other
		// value shows scaled ones.
		int unit = getSegyHeadShort();

		// A value of zero or less means no value was loaded, so the default for the unit is shown
		// instead.
		if (vmin > 0) {
			if(unit == 1) {
				minvelocityField.setText(vmin + "");
			}
			else {
				//Convert to feet
				minvelocityField.setText((vmin * 3.28)+"");
			}
		}
		else {
			if(unit == 1) {
				minvelocityField.setText("2000");
			}
			else {
				minvelocityField.setText("6560.0");
			}
		}

		if (vmax > 0) {
			if(unit == 1) {
				maxvelocityField.setText(vmax + "");
			}
			else {
				maxvelocityField.setText((vmax * 3.28)+"");
			}
		}
		else {
			if(unit == 1) {
				maxvelocityField.setText("6000");
			}
			else {
				maxvelocityField.setText("19680.0");
			}
		}

		if (zmax > 0)
			maxdepthlField.setText(zmax + "");
		else
			maxdepthlField.setText("5000");

		if (dz > 0) {
			if(unit == 1) {
				dzField.setText(dz + "");
			}
			else {
				// For example, a stored dz of 5 is shown as 15.
				dzField.setText((dz *3)+"");
			}
		}
		else {
			if(unit == 1) {
				dzField.setText("5");
				}
			else {
				dzField.setText("15");
			}
		}

		if (datum != -1.010101E06F)
			datumField.setText(datum+"");

		// Exactly one of the three buttons matches, provided useStrands is 0, 1 or 2.
		useSampleBtn.setSelected(useStrands == 0);
		useStrandBtn.setSelected(useStrands == 1);
		useStrandBtn2.setSelected(useStrands == 2);
		strandFile.setEnabled(useStrands == 1);
		if (strandFileName != null)
			strandFile.setFileName(strandFileName);
		// Redraws the strand preview so a reloaded strand file is visible at once.
		if (useStrands == 1)
			drawRmsvelStrands(true);

		noBtn.setSelected(waveType == 0);
		downBtn.setSelected(waveType == 1);
		upBtn.setSelected(waveType == 2);
		downupBtn.setSelected(waveType == 3);

	}

	/**
	 * Copies the grid element by element, so later edits to the document do not change what the
	 * conversion uses.
	 */
	private void setData() {
		nx0 = view.doc.nx;
		nz0 = view.doc.nz;
		xMin0 = view.doc.xMin;
		zMin0 = view.doc.zMin;
		dx0 = view.doc.dx;
		dz0 = view.doc.dz/1000;  //dz0 must be in the km unit
		iunit0 = view.doc.iunit;
		velocity0 = new float[nx0][nz0];
		for (int ix = 0; ix < nx0; ix++)
			for (int iz = 0; iz < nz0; iz++)
				velocity0[ix][iz] = view.doc.phantomVelocity[ix][iz];
	}

	/**
	 * Load and Save reuse the parameter-file helpers; Exit goes through close so the strand
	 * preview is cleared.
	 */
	private void addMenuBar() {
		JMenuBar mb = new JMenuBar();
		setJMenuBar(mb);
		JMenu fileMenu = new JMenu("File");
		mb.add(fileMenu);
		JMenuItem loadItem = new JMenuItem("Load Parameters");
		JMenuItem saveItem = new JMenuItem("Save Parameters");
		JMenuItem exitItem = new JMenuItem("Exit");
		fileMenu.add(loadItem);
		fileMenu.add(saveItem);
		fileMenu.addSeparator();
		fileMenu.add(exitItem);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
					try {
						loadFile();
					}catch (Exception e1) {
						e1.printStackTrace();
						
					}
				}
		  };
		loadItem.addActionListener(l);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
					saveFile();
				}
		  };
		saveItem.addActionListener(l);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
					close();
				}
		  };
		exitItem.addActionListener(l);
	}

	private void init() {
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);

		// Each top-level block takes the next row of the content pane's grid.
		int row = 0;

		//Max and Min Velocity
		minvelocityField = new Field("Minimum Velocity", " ", 0, 120);
		minvelocityField.setColumns(6);
		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10,10,0,10);
		layout.setConstraints(minvelocityField,c);
		contentPane.add(minvelocityField);

		maxvelocityField = new Field("Maximum Velocity", " ", 0, 120);
		maxvelocityField.setColumns(6);
		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10,10,0,10);
		layout.setConstraints(maxvelocityField,c);
		contentPane.add(maxvelocityField);

		//Max Depth
		maxdepthlField = new Field("Maximum Depth", " ", 0, 120);
		maxdepthlField.setColumns(6);
		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10,10,0,10);
		layout.setConstraints(maxdepthlField,c);
		contentPane.add(maxdepthlField);

		//dz
		dzField = new Field("Grid Size (dz)", " ", 0, 120);
		dzField.setColumns(6);
		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10,10,0,10);
		layout.setConstraints(dzField,c);
		contentPane.add(dzField);

		//Datum
		datumField = new Field("Elevation of Model Top", " ", 0, 120);
		datumField.setColumns(6);
		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10,10,0,10);
		layout.setConstraints(datumField,c);
		contentPane.add(datumField);

		//Near surface strategy
		JPanel panel = new JPanel();
		panel.setLayout(layout);
		panel.setBorder(new TitledBorder(
							new EtchedBorder(), "Near-Surface Strategy",
							TitledBorder.LEFT,
							TitledBorder.CENTER,
							null,
							Color.darkGray));
		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(5,0,0,0);
		layout.setConstraints(panel,c);
		contentPane.add(panel);

		noBtn = new JRadioButton("No Wavefield Datuming");
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,0,0,0);
		layout.setConstraints(noBtn,c);
		panel.add(noBtn);

		downBtn = new JRadioButton("Wavefield Down");
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		// Shares row 0 with noBtn; the 180-pixel left inset places it in a second column.
		c.insets = new Insets(0,180,0,0);
		layout.setConstraints(downBtn,c);
		panel.add(downBtn);
	
		upBtn = new JRadioButton("Wavefield Up");
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,0,0,0);
		layout.setConstraints(upBtn,c);
		panel.add(upBtn);
			
		downupBtn = new JRadioButton("Wavefield Down and Up                ");
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,180,0,0);
		layout.setConstraints(downupBtn,c);
		panel.add(downupBtn);

		// The group keeps one wave type selected; noBtn is the default until initParameters
		// applies a loaded waveType.
		ButtonGroup g = new ButtonGroup();
		g.add(noBtn);
		g.add(downBtn);
		g.add(upBtn);
		g.add(downupBtn);
		noBtn.setSelected(true);

		//Use Sample radio buttons
		panel = new JPanel();

		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(0,0,0,0);
		layout.setConstraints(panel,c);
		contentPane.add(panel);

		JLabel label = new JLabel("Convert Using: ");
		useSampleBtn = new JRadioButton("Samples", true);
		useStrandBtn = new JRadioButton("RMSVEL Strands");
		useStrandBtn2 = new JRadioButton("VELMOD Time Horizons");
		panel.add(label);
		panel.add(useSampleBtn);
		panel.add(useStrandBtn);
		panel.add(useStrandBtn2);
		ButtonGroup bg = new ButtonGroup();
		bg.add(useSampleBtn);
		bg.add(useStrandBtn);
		bg.add(useStrandBtn2);

		//Strands file
		strandFile = new FilePanel("Input Strands File",
							"Input Strands File",
							FilePanel.LOAD, true, "*_s.line");
		// Browse results come back through BrowseButton, which redraws the strand preview.
		strandFile.addBrowseButtonListener(this,0);
		strandFile.setColumns(26);
		strandFile.setEnabled(false);
		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10,10,0,0);
		layout.setConstraints(strandFile,c);
		contentPane.add(strandFile);
		// Shared by all three source buttons: the file panel and preview are active only while the
		// strand-file option is chosen.
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (useStrandBtn.isSelected()) {
					strandFile.setEnabled(true);
					drawRmsvelStrands(true);
				}
				else {
					strandFile.setEnabled(false);
					drawRmsvelStrands(false);
				}
			}
		};
		useSampleBtn.addActionListener(al);
		useStrandBtn.addActionListener(al);
		useStrandBtn2.addActionListener(al);

		//Run Dialog
		RunPanel runner = new RunPanel();
		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20,0,10,0);
		layout.setConstraints(runner,c);
		contentPane.add(runner);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
					// Disabled while a run is pending; apply re-enables it on a validation error
					// and DixConversionTask does so after the run.
					runButton.setEnabled(false);
					apply(0);
				}
		  };
		runButton = runner.getRunButton();
		runner.getRunButton().addActionListener(l);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
					close();
				}
		  };
		runner.getCloseButton().addActionListener(l);

		// Choosing Wavefield Down opens the input dialog through getWaveTypeParameters.
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
					getWaveTypeParameters();
				}
		  };
		downBtn.addActionListener(l);
		// noBtn, upBtn and downupBtn all share this listener, so each stores waveType 0.
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
					waveType = 0;
				}
		  };
		noBtn.addActionListener(l);
		upBtn.addActionListener(l);
		downupBtn.addActionListener(l);
	}

	/**
	 * Text that is not a number raises NumberFormatException, which apply's generic catch reports
	 * with the message for the field being read.
	 */
	public float getDZ() throws InvalidFieldException {
		return Float.parseFloat(dzField.getText());
	}

	public float getMaxZ() throws InvalidFieldException {
		return Float.parseFloat(maxdepthlField.getText());
	}

	public float getMinV() throws InvalidFieldException {
		return Float.parseFloat(minvelocityField.getText());
	}

	public float getMaxV() throws InvalidFieldException {
		return Float.parseFloat(maxvelocityField.getText());
	}

	public float getDatum() throws InvalidFieldException {
		return Float.parseFloat(datumField.getText());
	}

	/**
	 * Holds the Apply and Close buttons side by side; the dialog wires their listeners.
	 */
	private class RunPanel extends JPanel {
		private JButton runButton;
		private JButton closeButton;

		public RunPanel() {
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			setLayout(layout);

			runButton = new JButton("Apply");
			c.gridx = 0;
			c.gridy = 0;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(0,0,0,0);
			layout.setConstraints(runButton,c);
			add(runButton);
	
			closeButton = new JButton("Close");
			c.gridx = 1;
			c.gridy = 0;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0,10,0,0);
			layout.setConstraints(closeButton,c);
			add(closeButton);
		}

		public JButton getCloseButton() { return closeButton; }

		public JButton getRunButton() { return runButton; }
	}

	/**
	 * With type 0 it validates, saves to the default parameter file and starts the conversion
	 * thread; with type 1 it only validates and stores the values, as saveFile needs. It returns
	 * false when any check fails.
	 */
	private boolean apply(int type) {

		//Validate all fields, but the waveType (set automatically)
		//and velocityModelName (set in input dialog)
		String err = null;
		// err is reassigned before each read, so the error box names the last field attempted,
		// e.g. "dz is not valid." when the dz text is "abc".
		try {
			err = "Minimum Velocity is not valid.";
			vmin = getMinV();
			err = "Maximum Velocity is not valid.";
			vmax = getMaxV();
			// Equal bounds are rejected too, e.g. 2000 and 2000.
			if (vmin >= vmax)
				throw new InvalidFieldException("Minimum Velocity >= Maximum Velocity");
			err = "Maximum Depth is not valid.";
			zmax = getMaxZ();
			if (zmax <= 0)
				throw new InvalidFieldException("Maximum Depth <= 0");
			err = "dz is not valid.";
			dz = getDZ();
			if (dz <= 0)
				throw new InvalidFieldException("dz <= 0");
			err = "Top of Tomo Model is not valid.";
			datum = getDatum();
			if (useStrandBtn.isSelected())
				useStrands = 1;
			else if (useStrandBtn2.isSelected())
				useStrands = 2;
			else
				useStrands = 0;
			// The file name is stored even when strands are not used, so it is saved and restored
			// with the other parameters.
			strandFileName = strandFile.getFileName();
			if (useStrands == 1 &&
				(strandFileName == null || strandFileName.trim().length() == 0)) {
				err = "Input Strands File is not valid.";
				throw new InvalidFieldException("Empty string");
			}
			if (useStrands == 2) {
				// These horizon checks run only while no horizons are cached; after setTimeHorizon
				// has run they are skipped.
				if (nLines == -1) {
					int nLines0 = view.layerdoc.getLayerCount();
					if (nLines0 == 0) {
						err = "No time horizons.";
						throw new InvalidFieldException("");
					}
					for (int i = 0; i < nLines0; i++) {
						Line line = view.layerdoc.getLayer(i);
						// Every layer must have lineType 1; one other type rejects the whole run.
						if (line.lineType != 1) {
							err = "Some horizon is not a layer.";
							throw new InvalidFieldException("");
						}
					}
				}
			}
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(this, err+"\n"+e.getMessage(),
										  "Error", JOptionPane.ERROR_MESSAGE);
			runButton.setEnabled(true);
			return false;
		}

		// The parameters are saved before the thread starts, so the next dialog opened for this
		// model loads them.
		if (type == 0) {
			String fileName = FileNameManager.getFileName(view.doc.fileName,
												   "_dix.parm");
			saveParameters(fileName);

			DixConversionTask task = new DixConversionTask();
			task.start();
		}
		return true;
	}

	/**
	 * Clears any strand preview drawn on the plot before the dialog is disposed.
	 */
	public void close() {
		view.plot.clearTempLine();
		setVisible(false);
		dispose();
	}


	private void loadFile() {
		TomoFileDialog fileDialog = new TomoFileDialog(this,
													   "Load DIX Parameters",
													   FileDialog.LOAD,
													   "*_dix.parm");
		String fileName = fileDialog.getFileName();
		if (fileName == null || fileName.length() < 1)
			return; // open was canceled
		readParameters(fileName);
		try {
			initParameters();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveFile() {
		// apply(1) moves the current field values into the members that saveParameters writes,
		// without starting a run.
		if (!apply(1))
			return;
		TomoFileDialog fileDialog = new TomoFileDialog(this,
													   "Save DIX Parameters",
													   FileDialog.SAVE,
													   "*_dix.parm");
		String fileName = fileDialog.getFileName();
		if (fileName == null || fileName.length() < 1)
			return; // save was canceled
		saveParameters(fileName);
	}


	/**
	 * Each line is a key token followed by a value; keys are matched without regard to case and
	 * unknown keys are ignored. Returns false only when the file is missing or unreadable.
	 */
	private boolean readParameters(String fileName) {
		if (fileName == null)
			return false;
		File file = new File(fileName);
		if (!(file.exists() && file.canRead() && !file.isDirectory()))
			return false;

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String line = null;
			StringTokenizer tokenizer = null;
			while ((line = reader.readLine()) != null) {
				tokenizer = new StringTokenizer(line);
				// A blank line makes nextToken throw; the catch closes the reader, values read so
				// far are kept, and the method still returns true.
				String name = tokenizer.nextToken();
				if (name.equalsIgnoreCase("Velocity_Minimum"))
					vmin = Float.parseFloat(tokenizer.nextToken());
				else if (name.equalsIgnoreCase("Velocity_Maximum"))
					vmax = Float.parseFloat(tokenizer.nextToken());
				else if (name.equalsIgnoreCase("Depth_Maximum"))
					zmax = Float.parseFloat(tokenizer.nextToken());
				else if (name.equalsIgnoreCase("DZ"))
					dz = Float.parseFloat(tokenizer.nextToken());
				else if (name.equalsIgnoreCase("Z0"))
					datum = Float.parseFloat(tokenizer.nextToken());
				else if (name.equalsIgnoreCase("Subdatum"))
					subDatum = Float.parseFloat(tokenizer.nextToken());
				else if (name.equalsIgnoreCase("Replace_Velocity"))
					reVelocity = Float.parseFloat(tokenizer.nextToken());
				else if (name.equalsIgnoreCase("Tomography_Model")) {
					// The literal "null" written by saveParameters for an unset name becomes null
					// again.
					velocityModelName = tokenizer.nextToken();
					if (velocityModelName.equalsIgnoreCase("null"))
						velocityModelName = null;
				}
				else if (name.equalsIgnoreCase("UseStrand"))
					useStrands = Integer.parseInt(tokenizer.nextToken());
				else if (name.equalsIgnoreCase("Horizon_File")) {
					strandFileName = tokenizer.nextToken();
					if (strandFileName.equalsIgnoreCase("null"))
						strandFileName = null;
				}
			}
			reader.close();

		} catch (Exception e) {
			try { if (reader != null) reader.close(); } catch (Exception ex) {}
		}

		return true;
	}

	/**
	 * Keys and order match those read by readParameters. Write errors are reported to the user.
	 */
	private void saveParameters(String fileName) {
		// A null name writes nothing, so apply's call is skipped only when FileNameManager returns
		// null.
		if (fileName == null)
			return;
		try {
			FileOutputStream stream = new FileOutputStream(fileName);
			PrintWriter writer = new PrintWriter(stream);
			writer.println("Velocity_Minimum  " + vmin);
			writer.println("Velocity_Maximum  " + vmax);
			writer.println("Depth_Maximum  " + zmax);
			writer.println("DZ  " + dz);
			writer.println("Z0  " + datum);
			writer.println("Subdatum  " + subDatum);
			writer.println("Replace_Velocity  " + reVelocity);
			// Null names are written as the text "null", which readParameters turns back into
			// null.
			writer.println("Tomography_Model  " + velocityModelName);
			writer.println("UseStrand  " + useStrands);
			writer.println("Horizon_File  " + strandFileName);
			writer.flush();
			writer.close();
			stream.close();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Error to save parameters.\n" + e.getMessage(),
										  "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void getWaveTypeParameters() {
		// Set before the dialog opens; it stays 1 only when the input dialog is confirmed.
		waveType = 1;

		InputWavefieldDialog d =
			new InputWavefieldDialog(velocityModelName, subDatum, reVelocity);
		d.pack();
		WindowUtil.show(this, d);

		// On cancel, noBtn.doClick selects noBtn and fires its listener, resetting waveType to 0.
		if (!d.ok) {
			d.dispose();
			noBtn.doClick();
			return;
		}

		// Model name, subdatum and replacement velocity are used later by runDixConversionTask and
		// mergeVelocityModel.
		velocityModelName = d.getModelFileName();
		subDatum = d.getElevation();
		reVelocity = d.getVelocity();

		d.dispose();
	}

	/**
	 * Runs the conversion off the event thread, then re-enables Apply whether or not the
	 * conversion succeeded.
	 */
	private class DixConversionTask extends Thread {

		public void run() {
			runDixConversionTask();
			runButton.setEnabled(true);
			// After any run that did not use time horizons, the time-horizon option is disabled.
			if (useStrands != 2)
				useStrandBtn2.setEnabled(false);
		}
	}

	/**
	 * -1 means horizons are not cached; setTimeHorizon fills lx and lt once, and later runs reuse
	 * them.
	 */
	private int nLines = -1;
	private float[][] lx;
	private float[][] lt;

	/**
	 * For each layer it stores every view point as a truncated grid column index and a time.
	 */
	private void setTimeHorizon() {
		float xmin = view.layerdoc.xMin;
		float dxx = view.layerdoc.dx;
		nLines = view.layerdoc.getLayerCount();
		lx = new float[nLines][];
		lt = new float[nLines][];
		for (int i = 0; i < nLines; i++) {
			Line line = view.layerdoc.getLayer(i);
			int np = line.getViewPointCount();
			lx[i] = new float[np];
			lt[i] = new float[np];
			for (int j = 0; j < np; j++) {
				Point p = line.getViewPoint(j);
				// The x position is converted to a column index, e.g. x 150, xmin 100, dx 20 gives
				// 2.5, truncated to 2.
				lx[i][j] = (int)((p.x - xmin)/dxx);
				// Times are divided by 1000 before DixDoc uses them.
				lt[i][j] = p.y / 1000;
			}
		}
	}
	
	/**
	 * Picks the DixDoc method by useStrands, clamps the result, applies the wavefield-down merge
	 * if chosen, then sends the grid to the view; an exception shows an error and nothing reaches
	 * the view.
	 */
	private void runDixConversionTask() {

		//tao
		float tao = 0.0f;
		if (waveType == 1) {
			// Two-way time through the datum-to-subdatum slab, e.g. datum 100, subDatum 40,
			// reVelocity 2000 gives 60 * 2 / 2000 = 0.06.
			tao = Math.abs(datum - subDatum) * 2.0f /reVelocity;
		}
			
		DixDoc dixdoc = new DixDoc(velocity0, nx0, nz0, dz0, zMin0, view);
		float[][] intVelocity = (float[][])null;

		float dx = dx0;
		float dz = this.dz;
		float xMin = xMin0;  //the min stays the same
		// The output grid's top is the negated datum, e.g. datum 100 gives zMin -100.
		float zMin = -datum; //although this is datum, it is the top of the model

		int nx = nx0;
		// Rounds up so the grid reaches zmax, e.g. zmax 5000 and dz 15 give 333.3, so 334 rows.
		int nz = (int)Math.ceil(zmax/dz);  // compute model size from depths
		int iunit = iunit0;

		//Compute the velocity data
		try {
			// Strand mode reads picks from strandFileName; horizon mode passes the cached lx and
			// lt instead.
			if (useStrands == 1) {
				intVelocity = dixdoc.getINT2(dz, nz, tao, reVelocity,
										strandFileName, useStrands, 0, null, null);
			}
			else if (useStrands == 2) {
				if (nLines == -1)
					setTimeHorizon();
				intVelocity = dixdoc.getINT2(dz, nz, tao, reVelocity,
										strandFileName, useStrands, nLines, lx, lt);
			}
			else {
				// A replacement velocity below 1 in magnitude is treated as unset and replaced by
				// the first sample of the copied grid.
				if (Math.abs(reVelocity) < 1.0f)
					reVelocity = velocity0[0][0];
				intVelocity = dixdoc.getINT(dz, nz, tao, reVelocity,
																vmin, vmax);
			}	

			//Clamp data to the velocity range
			for (int i = 0; i < nx; i++)
				for (int j = 0; j < nz; j++) {
					// Values outside [vmin, vmax] are set to the nearer bound, e.g. 1500 with vmin
					// 2000 becomes 2000.
					if (intVelocity[i][j] < vmin)
						intVelocity[i][j] = vmin;
					else if (intVelocity[i][j] > vmax)
						intVelocity[i][j] = vmax;
				}

			//Wavefield down
			if (waveType == 1)
				mergeVelocityModel(intVelocity,
								   nx, nz, xMin, zMin, dx, dz, iunit);

		} catch (Exception ex) {
			Debug.printStackTrace(ex);
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Error",
							JOptionPane.ERROR_MESSAGE);
			return;
		}

		// The view receives the grid with the new dz and top but the original x spacing and
		// origin.
		view.updateDix(intVelocity, nx, nz, xMin, zMin, dx, dz, iunit);
	}

	/**
	 * Replaces the top rows of intVel in place with velocities sampled from the model named in the
	 * input dialog; if that model fails to load, an error is shown and the grid is left unchanged.
	 */
	private void mergeVelocityModel(float[][] intVel,
									int nx, int nz,
									float x0, float z0,
									float dx, float dz, int iunit) {
		VelmodDoc gridDoc = new VelmodDoc();
		if (!gridDoc.loadModel(velocityModelName, 0)) {
			String err = "Error: To load model file.\n";
			JOptionPane.showMessageDialog(this, err, "Error",
										  JOptionPane.ERROR_MESSAGE);
			return;
		}
		float airVelocity = 0.0f;
		if (iunit == 0)
			airVelocity = 0;
		else if (iunit == 1)
			airVelocity = 340;
		else if (iunit == 2)
			airVelocity = 1116;
		else if (iunit == 3)
			airVelocity = 0.34f;
		// The number of rows covering the datum-to-subdatum gap, e.g. |40 - 100| / 5 = 12 rows
		// replaced.
		int imz = Math.round(Math.abs(subDatum - datum)/dz);
		for (int i = 0; i < nx; i++) {
			float x = x0+ dx*i;
			// Each replaced cell takes the loaded model's velocity at that cell's x and depth.
			for (int j = 0; j < imz; j++) {
				float z = z0 + dz*j;
				float vel = gridDoc.getVelocity(x, z);
				intVel[i][j] = vel;
			}
		}
		// Releases the temporary model once sampling is done.
		gridDoc.dispose();
	}

	//to draw strands only
	private void drawRmsvelStrands(boolean b) {
		// Strand previews are drawn only while the view shows RMS velocity; otherwise nothing is
		// drawn or cleared.
		if (view.displayType != view.RMSVELOCITY)
			return;
		// false, or an empty file name, clears the preview instead of drawing it.
		if (b) {
			String strandFileName = strandFile.getFileName();
			if (strandFileName == null || strandFileName.trim().length() == 0) {
				view.plot.clearTempLine();
				return;
			}
			try {
				DixDoc dixdoc = new DixDoc();
				DixDoc.StrandLines strands =
								dixdoc.getStrandLine(strandFileName);
				// A file with no lines shows a warning and leaves any earlier preview on the plot.
				if (strands.nLines == 0) {
					String msg = "No picked strands, empty file.";
					JOptionPane.showMessageDialog(this,
											  msg, "Warning", 
											  JOptionPane.WARNING_MESSAGE);
					return;
				}
				view.plot.drawRmsvelStrands(strands.nLines, strands.lx, strands.lt);
			}
			catch (Exception e) {
				e.printStackTrace();
				String msg = "Error to read file.\n" + e.getMessage();
				JOptionPane.showMessageDialog(this,
											  msg, "Error", 
											  JOptionPane.ERROR_MESSAGE);
			}
		}
		else
			view.plot.clearTempLine();
	}
	
	/**
	 * Called after the browse button picks a file, so the preview follows the newly chosen strand
	 * file.
	 */
	public void BrowseButton(String fileName, int buttonID) {
		drawRmsvelStrands(true);
	}
}
