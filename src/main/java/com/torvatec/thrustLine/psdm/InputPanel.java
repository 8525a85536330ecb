/*
 * Builds the input-file form for a migration or demigration run, with rows and defaults that
 * depend on app.MIG_TYPE. The constructor first calls init() to create the widgets for the current
 * mode, then fills default file names from FileNameManager. Radio-button handlers either change
 * state in app.controlPanel.parms or open a separate Kirchhoff or stack window and hide app.frame.
 * Choosing a SEGY file reads the binary-header unit code and writes metric or feet defaults into
 * the parameters panel. isComplete() validates the form per mode, and wavefield-datuming dialogs
 * return their results through updateWavefield().
 */
package com.torvatec.thrustLine.psdm;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.thrustLine.pstm.Kchoff;
import com.torvatec.thrustLine.pstm.KchoffPSTM;
import com.torvatec.thrustLine.pstm.KirchhoffPSDM;
import com.torvatec.thrustLine.pstm.KirchoffUnderVDCUBE;
import com.torvatec.thrustLine.pstm.VtcubeStack;
import com.torvatec.util.Debug;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Serves as the browse callback for its own file panels and as the listener for the wavefield
 * dialogs it opens, so the results of both come back into this object.
 */
class InputPanel extends FormPanel
	implements FilePanel.BrowseButtonListener, InputWavefieldDialog.Listener
{
	private psdmApp app;
	public FilePanel segyDataFileBrowsePanel;
	public FilePanel velocityFileBrowsePanel;
	public FilePanel timeModelFileBrowsePanel; // RMS velocity file, or velocity model
												// when demigrating from a depth image
	public FilePanel layerFileBrowsePanel;

	/**
	 * Which of these exist depends on the mode. demigTimeRBtn is the first choice of the top row,
	 * either "Wave-Equation Migration" or "From Time Image". demigDepthRBtn is "Kirchhoff
	 * Migration" or "From Depth Image". In DEPTHM mode init() creates none of them.
	 */
	public JRadioButton demigTimeRBtn;
	public JRadioButton demigDepthRBtn;
	public JRadioButton demigVtcubeRBtn;
	public JRadioButton reverseRBtn;
	public JRadioButton stackRBtn;

	/**
	 * Created only in PSTM and VTCUBE modes and not placed in a ButtonGroup. setSelectedType()
	 * keeps exactly one of them selected.
	 */
	private JRadioButton noBtn;
	private JRadioButton downBtn;
	private JRadioButton upBtn;
	private JRadioButton downupBtn;
	public int waveType = 0; // 0---No wave ; 1--Wave Down; 2--Wave Up;
								// 3--Wave Down&Up

	public String velocityModelFileName; // velocity model file name
	/**
	 * Defaults to the most recent .lay file; isComplete() requires it for down-and-up datuming,
	 * and updateWavefield() can replace it.
	 */
	public String finalDepthFileName;
	/**
	 * Passed unchanged to the VDCUBE Kirchhoff window.
	 */
	public String vdcubeLineFileName;
	public float dt;
	/**
	 * Velocity scan defaults in metric units. BrowseButton() multiplies them by 3.28 when the SEGY
	 * header reports another unit.
	 */
	public int startVel = 2500;
	public int endVel = 6000;
	public int interval = 50;
	/**
	 * Exists only in DEMIG mode. It starts hidden and is shown only by the VTCUBE-image choice in
	 * updateInputFile().
	 */
	public Field demigVtcubeCPUField;
	String segyName = null;

	/**
	 * init() must run first, because the file panels used below are created there. Which panels
	 * exist depends on MIG_TYPE, so every later access is guarded by the same mode tests.
	 */
	public InputPanel( psdmApp app, String vdcubeLineFile ) {
		this.app = app;
		init();

		String velName = null;
		String rmsName = null;

		// PSTM reads preprocessed SEGY, and DEMIG reads a PSTM image. Both take an RMS velocity
		// file, chosen as the newest candidate by getRmsFileName().
		if( app.MIG_TYPE == app.PSTM ) {
			segyName = FileNameManager.getLastProcessBaseFileName("_prep.", ".sgy");
			rmsName = getRmsFileName();
			velName = FileNameManager.getCurrentTomoGridModelFileName();
		}
		else if( app.MIG_TYPE == app.DEMIG ) {
			segyName = FileNameManager.getLastProcessBaseFileName("_pstm.", ".sgy");
			rmsName = getRmsFileName();
			velName = FileNameManager.getCurrentTomoGridModelFileName();
		}
		else if( app.MIG_TYPE == app.PSDM ||
				 app.MIG_TYPE == app.VDCUBE ||
				 app.MIG_TYPE == app.VTCUBE) {
		    segyName = FileNameManager.getLastProcessBaseFileName("_prep.", ".sgy");
			// VTCUBE uses the tomography grid model. VDCUBE and PSDM both use the latest _velmod
			// model.
			if (app.MIG_TYPE == app.VTCUBE) {
			  velName = FileNameManager.getCurrentTomoGridModelFileName();
			}
			else if (app.MIG_TYPE == app.VDCUBE) {
				velName = FileNameManager.getLastProcessBaseFileName("_velmod.", ".mdl");
			}
			else {
			  velName = FileNameManager.getLastProcessBaseFileName("_velmod.", ".mdl");
			}
		}
	else if( app.MIG_TYPE == app.DEPTHM ) {
        segyName = FileNameManager.getLastProcessBaseFileName("_demig.", ".sgy");
        velName = FileNameManager.getLastProcessBaseFileName("_velmod.", ".mdl");
	}

		// Loaded in every mode, but only getLayerFileName() in PSTM or VTCUBE mode hands it out.
		finalDepthFileName = FileNameManager.getLastFileName(".lay");

		this.vdcubeLineFileName = vdcubeLineFile;
		segyDataFileBrowsePanel.setFileName( segyName );

		// Only PSDM, VDCUBE and DEPTHM have a velocity file panel. In the other modes the name is
		// kept in velocityModelFileName, which getVelocityFileName() returns for those modes.
		if( app.MIG_TYPE == app.PSDM ||
			app.MIG_TYPE == app.VDCUBE ||
			app.MIG_TYPE == app.DEPTHM )
		   	velocityFileBrowsePanel.setFileName(velName);
		else 
			velocityModelFileName = velName;
		
		if( app.MIG_TYPE == app.PSTM ||
			app.MIG_TYPE == app.DEMIG )
			timeModelFileBrowsePanel.setFileName(rmsName);

		if( app.MIG_TYPE == app.PSDM ||
			app.MIG_TYPE == app.DEPTHM ) {
		}
		// The SEGY panel registers with status 0 and the velocity panel with 1. BrowseButton()
		// acts only on 0. DEMIG and DEPTHM panels get no browse listener here.
		if( app.MIG_TYPE == app.PSDM ||
			app.MIG_TYPE == app.VDCUBE ) {
			segyDataFileBrowsePanel.addBrowseButtonListener(this,0);
			velocityFileBrowsePanel.addBrowseButtonListener(this,1);
		}
		else if( app.MIG_TYPE == app.VTCUBE || app.MIG_TYPE == app.PSTM )
			segyDataFileBrowsePanel.addBrowseButtonListener(this,0);
	}

	/**
	 * Lays out one column of rows with a shared GridBagConstraints whose fields are reset in full
	 * before each add. The rows are the method radio buttons, the SEGY file, an optional RMS or
	 * velocity file, and an optional near-surface box.
	 */
	private void init() {
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout( layout );
		int row = 0;
		String filter = null;

		// Input SEGY Data File Panel
		if( app.MIG_TYPE == app.PSTM )
			filter = "*_prep*.sgy";
		else if( app.MIG_TYPE == app.DEMIG )
			filter = "*_pstm*.sgy";
		else if( app.MIG_TYPE == app.PSDM )
			filter = "*_prep*.sgy";
		else if( app.MIG_TYPE == app.DEPTHM )
			filter = "*_demig*.sgy";
		else if( app.MIG_TYPE == app.VDCUBE )
			filter = "*_prep*.sgy";
		else if( app.MIG_TYPE == app.VTCUBE )
			filter = "*_prep*.sgy";

		// Row 0 holds the mode's method radio buttons. In DEPTHM mode it stays empty.
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(buttonPanel, c);
		add( buttonPanel );
	
		// In VTCUBE mode the wave-equation choice has no handler. Kirchhoff and Stack each open
		// their own window through runKchoff() or runStack().
		if( app.MIG_TYPE == app.VTCUBE ) {
		    this.demigTimeRBtn = new JRadioButton("Wave-Equation Migration");
			demigTimeRBtn.setEnabled(true);
			buttonPanel.add(demigTimeRBtn);
			this.demigDepthRBtn = new JRadioButton("Kirchhoff Migration");
			demigDepthRBtn.setEnabled(true);
			buttonPanel.add(demigDepthRBtn);
			ActionListener al = new ActionListener() {
				public void actionPerformed( ActionEvent e ) { runKchoff(); } };
			demigDepthRBtn.addActionListener( al );
			this.stackRBtn = new JRadioButton("Stack Cube");
			buttonPanel.add(stackRBtn);
			al = new ActionListener() {
				public void actionPerformed( ActionEvent e ) { runStack(); } };
			stackRBtn.addActionListener( al );
			ButtonGroup group = new ButtonGroup();
			group.add(demigTimeRBtn);
			group.add(demigDepthRBtn);
			group.add(stackRBtn);
		}
		else if( app.MIG_TYPE == app.PSTM ) {
			// Only PSTM pre-selects in the constructor, but the check after these branches selects
			// demigTimeRBtn in every mode that built it.
			demigTimeRBtn = new JRadioButton("Wave-Equation Migration",true);
			buttonPanel.add(demigTimeRBtn);
			this.demigDepthRBtn = new JRadioButton("Kirchhoff Migration");
			buttonPanel.add(demigDepthRBtn);
			ActionListener al = new ActionListener() {
				public void actionPerformed( ActionEvent e ) { runKchoff(); } };
			demigDepthRBtn.addActionListener( al );
			ButtonGroup group = new ButtonGroup();
			group.add(demigTimeRBtn);
			group.add(demigDepthRBtn);
		}
		else if(app.MIG_TYPE == app.PSDM) {
			demigTimeRBtn = new JRadioButton("Wave-Equation Migration");
			buttonPanel.add(demigTimeRBtn);
			ActionListener al = new ActionListener() {
		                // PSDM keeps the wave-equation type in parms. Type 0 is wave-equation with
		                // the offset-count field enabled, and type 1 is reverse-time with it
		                // disabled.
		                public void actionPerformed( ActionEvent e ) { app.controlPanel.parms.waveEquationType = 0;
			                      app.controlPanel.parametersPanel.nOffsetField.setEnabled(true); } };
			demigTimeRBtn.addActionListener( al );
			reverseRBtn = new JRadioButton("Reverse-Time Migration");
			buttonPanel.add(reverseRBtn);
			al = new ActionListener() {
				public void actionPerformed( ActionEvent e ) { app.controlPanel.parms.waveEquationType = 1;
			                      app.controlPanel.parametersPanel.nOffsetField.setEnabled(false); } };
			reverseRBtn.addActionListener( al );
			demigDepthRBtn = new JRadioButton("Kirchhoff Migration");
			buttonPanel.add(demigDepthRBtn);
			al = new ActionListener() {
				public void actionPerformed( ActionEvent e ) { runKchoff3(); } };
			demigDepthRBtn.addActionListener( al );
			ButtonGroup group = new ButtonGroup();
			group.add(demigTimeRBtn);
			group.add(reverseRBtn);
			group.add(demigDepthRBtn);
		}
		else if(app.MIG_TYPE == app.VDCUBE) {
		    // VDCUBE offers no reverse-time button, so reverseRBtn stays null in this mode.
		    demigTimeRBtn = new JRadioButton("Wave-Equation Migration", true);
			buttonPanel.add(demigTimeRBtn);
			ActionListener al = new ActionListener() {
				public void actionPerformed( ActionEvent e ) { app.controlPanel.parms.waveEquationType = 0; } };
			demigTimeRBtn.addActionListener( al );
			demigDepthRBtn = new JRadioButton("Kirchhoff Migration");
			buttonPanel.add(demigDepthRBtn);
			al = new ActionListener() {
				public void actionPerformed( ActionEvent e ) { runKchoffUnderVDVUBE(); } };
			demigDepthRBtn.addActionListener( al );
			ButtonGroup group = new ButtonGroup();
			group.add(demigTimeRBtn);
			group.add(demigDepthRBtn);
		}
		else if( app.MIG_TYPE == app.DEMIG ) {
			// The three demigration sources each rewrite the file panels through
			// updateInputFile(0), (1) or (2).
			demigTimeRBtn = new JRadioButton("From Time Image");
			buttonPanel.add(demigTimeRBtn);
			ActionListener al = new ActionListener() {
				public void actionPerformed( ActionEvent e ) {
					updateInputFile(0); } };
			demigTimeRBtn.addActionListener( al );
			demigDepthRBtn = new JRadioButton("From Depth Image");
			buttonPanel.add(demigDepthRBtn);
			al = new ActionListener() {
				public void actionPerformed( ActionEvent e ) {
					updateInputFile(1); } };
			demigDepthRBtn.addActionListener( al );

			demigVtcubeRBtn = new JRadioButton("Demigrate VTCUBE Image");
			buttonPanel.add(demigVtcubeRBtn);
			al = new ActionListener() {
				public void actionPerformed( ActionEvent e ) {
					updateInputFile(2); } };
			demigVtcubeRBtn.addActionListener( al );
			ButtonGroup group = new ButtonGroup();
			group.add(demigTimeRBtn);
			group.add(demigDepthRBtn);
			group.add(demigVtcubeRBtn);

			// Defaults to the JVM's available processor count.
			demigVtcubeCPUField = new Field(1, "Number of CPUs for Demigrate VTCUBE");
			demigVtcubeCPUField.setColumns(4);
			demigVtcubeCPUField.setVisible(false);
			Runtime rt = Runtime.getRuntime();
			int n = rt.availableProcessors();
			demigVtcubeCPUField.setText("" + n);

		}
		// setSelected does not fire ActionListeners, so this default opens no window and does not
		// change parms.waveEquationType.
		if (demigTimeRBtn != null)
			demigTimeRBtn.setSelected(true);

		segyDataFileBrowsePanel = new FilePanel( "Input SEGY File", "Input SEGY File", 0, true,
				filter );
		segyDataFileBrowsePanel.setColumns( 30 );
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints( segyDataFileBrowsePanel, c );
		add( segyDataFileBrowsePanel );

		// The time-model panel exists only in PSTM and DEMIG modes. getTimeVelocityFileName()
		// returns null otherwise.
		if( app.MIG_TYPE == app.PSTM ||
			app.MIG_TYPE == app.DEMIG ) {
			String title = "Input RMS Velocity Field File";
			filter = "*rmsvel*.mdl;*sgy";
			timeModelFileBrowsePanel = new FilePanel( title, title, 0, true, filter );
			timeModelFileBrowsePanel.setColumns( 30 );
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.CENTER;
			c.insets = new Insets(5, 0, 0, 0);
			layout.setConstraints( timeModelFileBrowsePanel, c );
			add( timeModelFileBrowsePanel );
		}

		// This panel exists only in PSDM, VDCUBE and DEPTHM modes. getVelocityFileName() reads it
		// only in those modes.
		if( app.MIG_TYPE == app.PSDM ||
			app.MIG_TYPE == app.VDCUBE ||
			app.MIG_TYPE == app.DEPTHM ) {
			String title = "Input Velocity-Depth Model File";
			filter = "*velmod*.mdl;*.sgy";
			velocityFileBrowsePanel = new FilePanel( title, title, 0, true, filter );
			velocityFileBrowsePanel.setColumns( 30 );
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.CENTER;
			c.insets = new Insets(5, 0, 0, 0);
			layout.setConstraints( velocityFileBrowsePanel, c );
			add( velocityFileBrowsePanel );

		}
		// The box reuses the outer GridBagLayout object. Constraints are stored per component, so
		// the buttons' positions below do not disturb the outer rows.
		if( app.MIG_TYPE == app.PSTM ||
			app.MIG_TYPE == app.VTCUBE ) {
			JPanel wavefieldPanel = new JPanel();
			wavefieldPanel.setLayout( layout );
			wavefieldPanel.setBorder(new TitledBorder(new EtchedBorder(),
					"Near-Surface Strategy", TitledBorder.LEFT, TitledBorder.TOP, null,
					Color.darkGray));

			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(5, 0, 0, 0);
			layout.setConstraints( wavefieldPanel, c );
			add( wavefieldPanel );

			// No Wavefield Datuming Panel
			noBtn = new JRadioButton("No Wavefield Datuming");
			// All four buttons sit in column 0. A 180-pixel left inset pushes the second button of
			// each row to the right, and a -5 top inset tightens the second row, giving a
			// two-by-two arrangement.
			c.gridx = 0;
			c.gridy = 0;
			c.weightx = 1.0;
			c.weighty = 1.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 0, 0, 0);
			layout.setConstraints( noBtn, c );
			wavefieldPanel.add( noBtn );

			// Wavefield Down Panel
			downBtn = new JRadioButton("Wavefield Down           ");
			c.gridx = 0;
			c.gridy = 0;
			c.weightx = 1.0;
			c.weighty = 1.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 180, 0, 0);
			layout.setConstraints( downBtn, c );
			wavefieldPanel.add( downBtn );

			// Wavefield Up Panel
			upBtn = new JRadioButton("Wavefield Up               ");
			c.gridx = 0;
			c.gridy = 1;
			c.weightx = 1.0;
			c.weighty = 1.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(-5, 0, 0, 0);
			layout.setConstraints( upBtn, c );
			wavefieldPanel.add( upBtn );

			// Wavefield Down and Up Panel
			downupBtn = new JRadioButton("Wavefield Down and Up");
			c.gridx = 0;
			c.gridy = 1;
			c.weightx = 1.0;
			c.weighty = 1.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(-5, 180, 0, 0);
			layout.setConstraints( downupBtn, c );
			wavefieldPanel.add( downupBtn );

			// Set the No Wavefield Datuming is the default one
			noBtn.setSelected(true);

			// Add Listener to the Radio Button
			ActionListener al = new ActionListener() {
				// "No datuming" takes effect at once. The other three handlers open a dialog, and
				// the selection changes only when the dialog reports back.
				public void actionPerformed(ActionEvent e) {
					noWave();
				}
			};
			noBtn.addActionListener(al);

			al = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					downWave();
				}
			};
			downBtn.addActionListener(al);

			al = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					upWave();
				}
			};
			upBtn.addActionListener(al);

			al = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					downupWave();
				}
			};
			downupBtn.addActionListener(al);
		}
	}

	/**
	 * Reads the measurement-unit code from the SEGY binary header of the chosen file and writes
	 * matching velocity-scan and aperture defaults into the parameters panel. Fields that the
	 * panel did not create (null) are skipped.
	 */
	public void BrowseButton( String absoluteFileName, int buttonStatus ) {
		if( buttonStatus != 0 )
			return;

		// Stays -1 when the name is null, the file is missing or the read fails. That case is then
		// treated like metres.
		int byteUnit = -1;
		try {
			if (absoluteFileName != null  && (new File(absoluteFileName)).exists()) {
				RandomAccessFile rf = new RandomAccessFile(absoluteFileName, "r");
				try {
				// Reads a big-endian two-byte unsigned value at byte offset 3254.
				rf.seek(3254);
				byteUnit = rf.readUnsignedShort();
				}
				finally {
					rf.close();
				}
			}
		}
		catch (Exception ex) {
			Debug.printStackTrace(ex);
		}
		// unit code 1 (meters) or unknown: metric defaults, otherwise feet
		if (byteUnit == 1 || byteUnit == -1) {
			if (app.controlPanel.parametersPanel.startVelField != null) {
				app.controlPanel.parametersPanel.startVelField.setText( String.valueOf(startVel) );
				app.controlPanel.parametersPanel.endVelField.setText( String.valueOf(endVel) );
				app.controlPanel.parametersPanel.velIntervalField.setText( String
					.valueOf(interval) );
			}
			// A 4000 aperture in metres becomes 13120.0 in feet (4000 × 3.28).
			if (app.controlPanel.parametersPanel.apertureField != null)
				app.controlPanel.parametersPanel.apertureField.setText( String
					.valueOf(4000) );
		}
		else {
			// Feet: startVel 2500 × 3.28 gives about 8200, endVel 6000 gives about 19680, and
			// interval 50 gives about 164. The products are doubles, so the text shows a decimal
			// part.
			if (app.controlPanel.parametersPanel.startVelField != null) {
				app.controlPanel.parametersPanel.startVelField.setText( String
					.valueOf(startVel * 3.28) );
				app.controlPanel.parametersPanel.endVelField.setText( String
					.valueOf(endVel * 3.28) );
				app.controlPanel.parametersPanel.velIntervalField.setText( String
					.valueOf(interval * 3.28) );
			}
			if (app.controlPanel.parametersPanel.apertureField != null)
				app.controlPanel.parametersPanel.apertureField.setText( String
					.valueOf(13120.0) );
		}
	};

	/**
	 * Opens the VTCUBE or PSTM Kirchhoff window and hides the main frame.
	 */
	public void runKchoff() {
		Frame parent = FileNameManager.frame;

		if( app.MIG_TYPE == app.VTCUBE) {
		Debug.printMessage("Kchoff-VTCUBE");
			Kchoff k = new Kchoff( parent, app.frame, app.propertyChangeSupport);}
		else
			new KchoffPSTM(parent, app.frame, app.propertyChangeSupport, app.postpType);
		app.frame.setVisible( false );
		// Resets the group to the wave-equation choice, so the Kirchhoff button is not left
		// selected when the main frame shows again.
		demigTimeRBtn.setSelected(true);
	}

	private void runStack() {
		Frame parent = FileNameManager.frame;
		VtcubeStack s = new VtcubeStack(parent, app.frame, app.propertyChangeSupport);
		app.frame.setVisible( false );
		demigTimeRBtn.setSelected(true);
	}

	/**
	 * Does not reselect anything itself. The PSDM Kirchhoff window receives both wave-equation
	 * buttons instead.
	 */
	private void runKchoff3() {
		Frame parent = FileNameManager.frame;
		new KirchhoffPSDM( parent, app.frame, demigTimeRBtn, reverseRBtn,
                           app.propertyChangeSupport, app.postpType );
		app.frame.setVisible( false );
	}

	private void runKchoffUnderVDVUBE() {
		Frame parent = FileNameManager.frame;
		// reverseRBtn is only created in PSDM mode, so here it is null.
		new KirchoffUnderVDCUBE( parent, app.frame, demigTimeRBtn, reverseRBtn,
				app.propertyChangeSupport, vdcubeLineFileName );
		app.frame.setVisible( false );
	}

	/**
	 * Type 0 sets up a time image with an RMS velocity file. Type 1 sets up a depth image and
	 * reuses the time-model panel for the velocity-depth model. Type 2 sets up a VTCUBE image with
	 * no model file and shows the CPU field.
	 */
	private void updateInputFile( int type ) {
		demigVtcubeCPUField.setVisible(false);
		if( type == 0 ) {
			String segyName = FileNameManager.getLastProcessBaseFileName("_pstm.", ".sgy");
			String rmsName = getRmsFileName();
			timeModelFileBrowsePanel.setEnabled(true);
			segyDataFileBrowsePanel.setFileName(segyName);
			timeModelFileBrowsePanel.setFileName(rmsName);
			segyDataFileBrowsePanel.setExtensionName("*_pstm*.sgy");
			timeModelFileBrowsePanel.setParameters("Input RMS Velocity Field File",
				"Input RMS Velocity Field File", "*rmsvel*.mdl");
		}
		else if( type == 1 ) {
			String segyName = FileNameManager.getLastProcessBaseFileName("_psdm.", ".sgy");
			String velName = FileNameManager.getLastProcessBaseFileName("_velmod.", ".mdl");

			// Only this branch swaps null names for a single space before setting them.
			if( segyName == null ) segyName = " ";
			if( velName == null ) velName = " ";
			timeModelFileBrowsePanel.setEnabled(true);
			segyDataFileBrowsePanel.setFileName(segyName);
			timeModelFileBrowsePanel.setFileName(velName);
			segyDataFileBrowsePanel.setExtensionName("*_psdm*.sgy");
			timeModelFileBrowsePanel.setParameters("Input Velocity-Depth Model File",
				"Input Velocity-Depth Model File","*velmod*.mdl");
		}
		else if( type == 2 ) {
			// Disabling the model panel matches isComplete(), which skips the model check for type
			// 2.
			String segyName = FileNameManager.getLastProcessBaseFileName("_vtcube.", ".sgy");
			segyDataFileBrowsePanel.setFileName(segyName);
			timeModelFileBrowsePanel.setEnabled(false);
			segyDataFileBrowsePanel.setExtensionName("*_vtcube*.sgy");
			demigVtcubeCPUField.setVisible(true);
		}
	}

	/**
	 * Checks run in order and stop at the first failure, leaving its text in incompleteReason. For
	 * PSTM and VTCUBE the SEGY file is also opened, to check the datum elevation against the
	 * header's elevations.
	 */
	public boolean isComplete() {
		completeChecked = true;
		if (getSEGYDataFileName() == null) {
			incompleteReason = "SEGY data file is not specified.";
			return false;
		}
		if ((app.MIG_TYPE == app.PSDM) || (app.MIG_TYPE == app.VDCUBE) ||
			(app.MIG_TYPE == app.DEPTHM)) {
			if (getVelocityFileName() == null) {
				incompleteReason = "Velocity model file is not specified.";
				return false;
			}
		}

		if( app.MIG_TYPE == app.PSTM ) {
			if (timeModelFileBrowsePanel.getFileName() == null) {
				incompleteReason = "Time velocity model file is not specified.";
				return false;
			}
		}
		if (app.MIG_TYPE == app.DEMIG) {
			// Type 2 (VTCUBE image) needs no model file.
			if (getTimeDepthType() == 0 || getTimeDepthType() == 1) {
				if (timeModelFileBrowsePanel.getFileName() == null) {
					incompleteReason = "Time velocity model file is not specified.";
					return false;
				}
			}
		}

		if( (app.MIG_TYPE == app.PSTM) || (app.MIG_TYPE == app.VTCUBE) ) {
     		// Down and down-and-up datuming need a velocity model. In these two modes that is
     		// velocityModelFileName, set by the constructor or by updateWavefield().
     		if( (waveType == 1) || (waveType == 3)) {
     			if (getVelocityFileName() == null) {
     				incompleteReason = "Velocity model file is not specified.";
     				return false;
     			}
     		}

    		if(waveType == 3) {
    			if (getLayerFileName() == null) {
    				incompleteReason = "Floating datum file is not specified.";
    				return false;
    			}
    		}

			try {
                // Reached in PSTM and VTCUBE modes even with no datuming selected, so an
                // unreadable SEGY file still fails here.
                RandomAccessFile rf = new RandomAccessFile(getSEGYDataFileName(), "r");
                float z1, z2;
                try {
           		rf.seek(3356);   // min. and max. shot/receiver elevation
           		// Each value is a four-byte big-endian int in tenths; for example, a stored 12345
           		// becomes 1234.5.
           		z1 = rf.readInt()/10.0f;
           		z2 = rf.readInt()/10.0f;
                }
                finally {
           			rf.close();
                }

           		// When both header values are zero, the elevation checks are skipped.
           		if ((z1 == 0.0) && (z2 == 0.0)) return true;

        		// For wavefield down, a datum above z1 is rejected. With z1 = 50.0, an elevation
        		// of 60 fails and 40 passes.
        		if( downBtn.isSelected() && app.controlPanel.parms.elevation > z1)
        		{
        			incompleteReason = "Subdatum elevation must be below all shots and receivers' elevation.\n";
        			incompleteReason += "Elevations are in the SEGY file global header 3357 and 3361.";
        			return false;
        		}

        		// For wavefield up, the datum must be at least z2 + 0.001·dt·repVelocity. With z2
        		// = 100, dt = 4 and repVelocity = 2000, it must be at least 108.
        		if( upBtn.isSelected() && app.controlPanel.parametersPanel != null &&
        			app.controlPanel.parms.elevation < (z2+0.001*app.controlPanel.parametersPanel.getDt()*
        			app.controlPanel.parms.repVelocity) )
        		{
        			incompleteReason = "Final datum elevation must be above all shots and receivers elevation.\n";
        			incompleteReason += "Elevations are in the SEGY file global header 3357 and 3361.";
        			return false;
        		}
			}
			catch (Exception e) {
				// Any I/O error, such as a missing file, makes its message the reason.
				incompleteReason = e.getMessage();
				return false;
			}
		}
		return true;
	}

	public String getSEGYDataFileName() {
		return segyDataFileBrowsePanel.getFileName();
	}

	/**
	 * PSTM, VTCUBE and DEMIG have no velocity panel, so the stored name is returned for them.
	 */
	public String getVelocityFileName() {
		return (app.MIG_TYPE == app.PSTM || app.MIG_TYPE == app.VTCUBE
				|| app.MIG_TYPE == app.DEMIG) ? velocityModelFileName : velocityFileBrowsePanel
				.getFileName();
	}

	public String getTimeVelocityFileName() {
		// Null in modes without a time-model panel.
		if (timeModelFileBrowsePanel == null) return null;
		return timeModelFileBrowsePanel.getFileName();
	}

	public String getLayerFileName() {
		// Null in every mode other than PSTM and VTCUBE.
		return (app.MIG_TYPE == app.PSTM || app.MIG_TYPE == app.VTCUBE) ? finalDepthFileName : null;
	}

	public int getTimeDepthType() {
		// Returns 0 when demigTimeRBtn is selected. In DEMIG it returns 1 for depth, 2 for VTCUBE,
		// and 0 if neither is set. In every other mode any non-first choice gives 2; for example,
		// PSDM with Reverse-Time or Kirchhoff selected returns 2.
		int r = (demigTimeRBtn.isSelected()) ? 0 : (app.MIG_TYPE == app.DEMIG) ? (demigDepthRBtn
					.isSelected()) ? 1 : (demigVtcubeRBtn.isSelected()) ? 2
					: 0
				: 2;
		return r;
	}

	/**
	 * doClick fires the button's action listeners, unlike setSelected. Status 1 therefore runs the
	 * Kirchhoff handler in PSTM, PSDM, VDCUBE and VTCUBE. In DEMIG, updateInputFile runs once
	 * through the listener and once more below.
	 */
	public void setTimeDepthType( int status ) {
		if( status == 0 )
			demigTimeRBtn.doClick();
		else if( status == 1 )
			demigDepthRBtn.doClick();

		if( app.MIG_TYPE == app.DEMIG ) {
			if( status == 2 )
				demigVtcubeRBtn.doClick();
			updateInputFile( status );
		}
	}

	/**
	 * Returns nz × dz from the first line of the velocity file. On a null name or any read or
	 * parse error it returns 0.
	 */
	public float getModelDepth() {

		String filename = getVelocityFileName();
		if( filename == null )
			return 0;
		float depth = 0;
		try {
			BufferedReader reader = new BufferedReader( new FileReader( filename ) );
			try {
			String line = null;
			String subStr = null;
			StringTokenizer st = null;

			line = reader.readLine();
			st = new StringTokenizer( line );
			int numField = st.countTokens();
			Integer.parseInt( st.nextToken() );
			int nz = Integer.parseInt( st.nextToken() );
			float dx = Float.parseFloat( st.nextToken() );
			float dz = dx;
			// Seven tokens carry a separate dz; otherwise dz equals dx. "200 150 25 10 0 0 1"
			// gives 150 × 10 = 1500, and "200 150 25 0 0 1" gives 150 × 25 = 3750.
			if( numField == 7 )
				dz = Float.parseFloat( st.nextToken() );

			// These values are parsed only to validate the line. A malformed line throws before
			// depth is set, so 0 is returned.
			Float.parseFloat( st.nextToken() );
			Float.parseFloat( st.nextToken() );
			Integer.parseInt( st.nextToken() );

			depth = dz * nz;
			}
			finally {
				reader.close();
			}

		}
		catch( Exception e ) {
			// A null first line also lands here, through the tokenizer, and yields 0.
			com.torvatec.Debug.printStackTrace( e );
		}
		return depth;
	}

	// Returns the most recently modified RMS velocity file
	private String getRmsFileName() {
		long tXTLastModified = 0;
		long tVXLastModified = 0;
		long tVTLastModified = 0;
		long tXT_VXLastModified = 0;
		long tXT_VTLastModified = 0;
		long tLastModified = 0;

		// Five RMS variants are looked up. If none is found, the plain _rmsvel name is returned,
		// and that may itself be null.
		String pathXT = FileNameManager.getLastProcessBaseFileName("_rmsvel_XT.", ".mdl");
		String tName = FileNameManager.getLastProcessBaseFileName("_rmsvel_VX.", ".mdl");

		String pathVT = FileNameManager.getLastProcessBaseFileName("_rmsvel_VT.", ".mdl");

		String pathXT_VX = FileNameManager.getLastProcessBaseFileName("_rmsvel_XT_VX.", ".mdl");

		String pathXT_VT = FileNameManager.getLastProcessBaseFileName("_rmsvel_XT_VT.", ".mdl");

		// Returns the generic name only when all five variant lookups are null.
		if ((pathXT == null) && (tName == null) && (pathVT == null) && (pathXT_VX == null)
				&& (pathXT_VT == null))
			return FileNameManager.getLastProcessBaseFileName("_rmsvel.", ".mdl");

		String rtnPath;

		if (pathXT != null) {
			File file = new File(pathXT);
			tXTLastModified = file.lastModified();
		}

		if (tName != null) {
			File file = new File(tName);
			tVXLastModified = file.lastModified();
		}

		if (pathVT != null) {
			File file = new File(pathVT);
			tVTLastModified = file.lastModified();
		}

		if (pathXT_VX != null) {
			File file = new File(pathXT_VX);
			tXT_VXLastModified = file.lastModified();
		}

		if (pathXT_VT != null) {
			File file = new File(pathXT_VT);
			tXT_VTLastModified = file.lastModified();
		}

		// The newest file wins by strictly greater modification time, so ties keep the earlier
		// variant in the order XT, VX, VT, XT_VX, XT_VT. If pathXT is null and no other file has a
		// time above 0, the result is null.
		rtnPath = pathXT;
		tLastModified = tXTLastModified;

		if (tVXLastModified > tLastModified) {
			rtnPath = tName;
			tLastModified = tVXLastModified;
		}

		if (tVTLastModified > tLastModified) {
			rtnPath = pathVT;
			tLastModified = tVTLastModified;
		}
		if (tXT_VXLastModified > tLastModified) {
			rtnPath = pathXT_VX;
			tLastModified = tXT_VXLastModified;
		}
		if (tXT_VTLastModified > tLastModified) {
			rtnPath = pathXT_VT;
			tLastModified = tXT_VTLastModified;
		}
		return rtnPath;
	}

	// Define No wave Action
	private void noWave() {
		// Applies at once with no dialog; setSelectedType() clears the other three buttons.
		this.waveType = 0;
		setSelectedType(waveType);
	}

	// Define down wave Action
	private void downWave() {
		// The click has already toggled the button on. This reverts it unless down was already
		// active, so the new choice shows only once the dialog calls updateWavefield(). upWave()
		// and downupWave() work the same way.
		this.downBtn.setSelected(waveType == 1);
		Frame frame = JOptionPane.getFrameForComponent( InputPanel.this );
		InputWavefieldDialog d = new InputWavefieldDialog(frame, 1, velocityModelFileName,
				finalDepthFileName, app.controlPanel.parms);
		d.setTitle( "Wavefield Down" );
		d.AddListener(this);
		d.pack();
		WindowUtil.show( frame, d );
	}

	// Define up wave Action
	private void upWave() {
		this.upBtn.setSelected(waveType == 2);
		Frame frame = JOptionPane.getFrameForComponent( InputPanel.this );
		InputWavefieldDialog d = new InputWavefieldDialog(frame, 2, velocityModelFileName, finalDepthFileName, app.controlPanel.parms);
		d.setTitle( "Wavefield Up" );
		d.AddListener(this);
		d.pack();
		WindowUtil.show( frame, d );
	}

	// Define down wave and up Action
	private void downupWave() {
		this.downupBtn.setSelected(waveType == 3);
		Frame frame = JOptionPane.getFrameForComponent( InputPanel.this );
		InputWavefieldDialog d = new InputWavefieldDialog(frame, 3, velocityModelFileName,
				finalDepthFileName, app.controlPanel.parms);
		d.setTitle( "Wavefield Down and Up" );
		d.AddListener(this);
		d.pack();
		WindowUtil.show( frame, d );
	}

	/**
	 * Selects the radio button of the given wave type
	 * 
	 * @param i
	 *            is wave type number
	 */

	public void setSelectedType( int i ) {
		// All four buttons exist only in PSTM and VTCUBE modes; in other modes the call does
		// nothing and waveType is left as it was.
		if( (noBtn == null) || (downBtn == null) || (upBtn == null) || (downupBtn == null) )
			return;

		this.noBtn.setSelected(false);
		this.downBtn.setSelected(false);
		this.upBtn.setSelected(false);
		this.downupBtn.setSelected(false);
		waveType = i;

		if( waveType == 0 )
			this.noBtn.setSelected(true);
		else if( waveType == 1 )
			this.downBtn.setSelected(true);
		else if( waveType == 2 )
			this.upBtn.setSelected(true);
		else if( waveType == 3 )
			this.downupBtn.setSelected(true);
	}

	/**
	 * Applies a wavefield dialog's result. The velocity model is kept for types 1 and 3, the layer
	 * file only for 3, and the elevation only for 1 and 2, so down-and-up keeps the previous
	 * elevation.
	 */
	public void updateWavefield( String velName, String deepLayerFile, float repVel, float elevation,
			int waveType ) {
		setSelectedType(waveType);

		if( (waveType == 1) || (waveType == 3) )
			velocityModelFileName = velName;
		if( waveType == 3 )
			finalDepthFileName = deepLayerFile;
		// Set for every type, including 0 and 2.
		app.controlPanel.parms.repVelocity = repVel;
		if((waveType == 1) || (waveType == 2))
		   app.controlPanel.parms.elevation = elevation;

	}
}
