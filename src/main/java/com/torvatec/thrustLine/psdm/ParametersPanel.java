/*
 * A Swing form that collects migration parameters, with rows that depend on app.MIG_TYPE, which
 * init reads while laying out the components. After layout, setDatumingSegyParameters fills in
 * defaults. It then overwrites them from the binary header of a SEG-Y file and, for some types,
 * from the first line of a velocity model file. setDZ and setDt fill the DZ/DT field from a model
 * file or a SEG-Y file. Most getters store a message in incompleteReason before parsing, so a
 * parse failure leaves a message naming that field. isComplete calls the getters in a fixed order,
 * turns any Exception into false, and leaves the last stored message for the caller.
 */
package com.torvatec.thrustLine.psdm;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.segy.Shot;
import com.torvatec.util.Debug;

import java.awt.Color;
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
import javax.swing.JRadioButton;

/**
 * Fields for rows that init does not build under the current MIG_TYPE stay null, so code must
 * check the type before touching them, as isComplete does.
 */
class ParametersPanel extends FormPanel 
{ 
	/**
	 * Other classes read these components directly; which of them exist depends on the branches
	 * init takes.
	 */
	public javax.swing.JRadioButton velocityRBtn;
	public javax.swing.JRadioButton gradientRBtn;
	public Field bpfLowField;
	public Field bpfHighField;
	public Field tpLowField;
	public Field tpHighField;
	public Field startShotField;
	public Field endShotField;
	public Field shotIntervalField;
	public Field startVelField;
	public Field endVelField;
	public Field velIntervalField;
	public Field tmaxField;
	public Field tmax2Field;
	public Field dzvelField;
	public Field drxField;
	
	public Field apertureField;
	public Field nOffsetField;
	public Field nParallelField;
	public Field muteAngleField;
	public Field maxoffsetField;
	
	/**
	 * Holds the velocity and gradient ranges and dxr. Only the three-argument constructor sets it,
	 * so updateVelocityGradientField and getNOffset depend on that constructor.
	 */
	private psdmParms parms = null;
	
	private psdmApp app;
	
	/**
	 * Metric defaults for the velocity rows; a feet header replaces them with 8200, 19680 and 164
	 * in setDatumingSegyParameters.
	 */
	private int startVel = 2500;
	private int endVel = 6000;
	private int interval = 50;
	
	//constructor
	public ParametersPanel(psdmApp app) 
	{ 
		this.app = app;
		init(); 
		// With a null name, setDatumingSegyParameters looks up the last "_prep." SEG-Y file
		// through FileNameManager.
		setDatumingSegyParameters(null);
	}
	
	public ParametersPanel(psdmApp app, FilePanel velocityDataFileBrowsePanel) 
	{ 
		this.app = app;
		init(); 
		setDatumingSegyParameters(null);
	}
	
	public ParametersPanel(psdmApp app, InputPanel inputPanel, psdmParms parms) 
	{ 
		this.app = app;
		init(); 
		
		// Assigned after init and before setDatumingSegyParameters, which writes dxr into parms.
		this.parms = parms;
		
		if(inputPanel != null)
		{
			// For PSTM the DT comes from the time velocity file's header line, scaled by 1000. For
			// VTCUBE it comes from the SEG-Y header. For DEPTHM the DZ comes unscaled from the
			// depth velocity file.
			if((app.MIG_TYPE == app.VTCUBE)
				||(app.MIG_TYPE == app.PSTM))
			{
				if(app.MIG_TYPE == app.PSTM)
					setDZ(inputPanel.getTimeVelocityFileName());
				else
					setDt(inputPanel.getSEGYDataFileName());
			}
			else if(app.MIG_TYPE == app.DEPTHM)
				setDZ(inputPanel.getVelocityFileName());
			
			// The time and vtcube choices disable the DT field and the depth choice enables it,
			// matching the disabled state that init sets through updateTimeRange(0).
			if(app.MIG_TYPE == app.DEMIG)
			{
				ActionListener l = new ActionListener() 
				{
			       public void actionPerformed(ActionEvent e) 
			       {
			       		updateTimeRange(0);
			       }
				};
				inputPanel.demigTimeRBtn.addActionListener(l);
				inputPanel.demigVtcubeRBtn.addActionListener(l);
				
				l = new ActionListener() 
				{
			       public void actionPerformed(ActionEvent e) 
			       {
			       		updateTimeRange(1);
			       }
				};
				inputPanel.demigDepthRBtn.addActionListener(l);
			}
		}
		
		// Runs after setDZ or setDt and changes only the DZ/DT label, so the value just read stays
		// in place.
		setDatumingSegyParameters(inputPanel != null ? inputPanel.getSEGYDataFileName() : null);
	}
	 
	/**
	 * Every row uses gridx 0. Paired fields share a gridy, the second is pushed right by a 310 or
	 * 290 pixel left inset, and row advances only after the second field of a pair. The shared
	 * constraints object is reset fully before each setConstraints call, which works because
	 * GridBagLayout copies it.
	 */
	private void init() 
	{
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(layout);

		//----------------------------------------------
		nParallelField = new Field(1, "    Cores per Node");
		nParallelField.setText("2");
		nParallelField.setColumns(3);

		//----------------------------------------------
		int row = 0;
		int topMargin = 0;
		
		// These types get a 10-pixel gap above the first row.
		if((app.MIG_TYPE == app.PSDM)||(app.MIG_TYPE == app.VDCUBE)
			||(app.MIG_TYPE == app.DEMIG)||(app.MIG_TYPE == app.DEPTHM))
			topMargin = 10;
				
		//the first band-pass frequency range
		bpfLowField = new Field("Migration Freq. Range (Hz) :", "Low", 0, 180, 210);
		bpfLowField.setColumns(6);
		
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = c.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(topMargin, 0, 0, 0);		
		layout.setConstraints(bpfLowField, c);
		add(bpfLowField);
		
		bpfHighField = new Field("High", null, 0, 0, 30);
		bpfHighField.setColumns(6);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = c.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(topMargin, 310, 0, 0);
		layout.setConstraints(bpfHighField, c);
		add(bpfHighField);
		
		//the taper range
		tpLowField = new Field("Taper Range (Hz) :", "Low", 0, 180, 210);
		tpLowField.setColumns(6);
		
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = c.NONE;
		c.insets = new Insets(2, 0, 0, 0);
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(tpLowField, c);

		tpHighField = new Field("High", null, 0, 0, 30);
		tpHighField.setColumns(6);
		
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = c.NONE;
		c.insets = new Insets(2, 310, 0, 0);
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(tpHighField, c);

		//----------------------------------------------
		if(app.MIG_TYPE == app.VDCUBE)//velocity scan type
		{
			velocityRBtn = new JRadioButton("Velocity", true);
			c.gridx = 0;
			c.gridy = row;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = c.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(2, 0, 0, 0);
			layout.setConstraints(velocityRBtn, c);
			add(velocityRBtn);
			
			// Each radio button calls updateVelocityGradientField, which saves the three range
			// fields under the mode now shown and then loads the other mode. The ButtonGroup keeps
			// exactly one button selected.
			ActionListener l = new ActionListener() 
			{
		       public void actionPerformed(ActionEvent e) 
		       {
		       		updateVelocityGradientField(1);
		       }
			};
			velocityRBtn.addActionListener(l);
			
			// The buttons use the same gridy as the From/To pair, with the Gradient button shifted
			// by an 80-pixel inset.
			gradientRBtn = new JRadioButton("Gradient");
			c.gridx = 0;
			c.gridy = row;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = c.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(2, 80, 0, 0);
			layout.setConstraints(gradientRBtn, c);
			add(gradientRBtn);
			
			l = new ActionListener() 
			{
		       public void actionPerformed(ActionEvent e) 
		       {
		       		updateVelocityGradientField(2);
		       }
			};
			gradientRBtn.addActionListener(l);
			
			ButtonGroup g = new ButtonGroup();
			g.add(velocityRBtn);
			g.add(gradientRBtn);
			
			startVelField = new Field(null, "From", 0, 180, 210);
			startVelField.setColumns(6);
			startVelField.setText(String.valueOf(startVel));
			c.gridx = 0;
			c.gridy = row;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = c.NONE;
			c.insets = new Insets(2, 0, 0, 0);
			c.anchor = GridBagConstraints.WEST;
			layout.setConstraints(startVelField, c);
			add(startVelField);
			
			endVelField = new Field("To", null, 0, 0, 30);
			endVelField.setColumns(6);
			endVelField.setText(String.valueOf(endVel));
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = c.NONE;
			c.insets = new Insets(2, 310, 0, 0);
			c.anchor = GridBagConstraints.WEST;
			layout.setConstraints(endVelField, c);
			add(endVelField);
			
			velIntervalField = new Field("Velocity Interval :", null, 0, 0, 210);
			velIntervalField.setColumns(6);
			velIntervalField.setText(String.valueOf(interval));
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = c.NONE;
			c.insets = new Insets(2, 0, 0, 0);
			c.anchor = GridBagConstraints.WEST;
			layout.setConstraints(velIntervalField, c);
			add(velIntervalField);
		}
		else if(app.MIG_TYPE == app.VTCUBE)
		{
			// VTCUBE gets the same range rows under a "Velocity Range" label but no radio buttons,
			// so getScanType works only for VDCUBE.
			startVelField = new Field("Velocity Range :", "From", 0, 180, 210);
			startVelField.setColumns(6);
			startVelField.setText(String.valueOf(startVel));
			c.gridx = 0;
			c.gridy = row;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = c.NONE;
			c.insets = new Insets(2, 0, 0, 0);
			c.anchor = GridBagConstraints.WEST;
			layout.setConstraints(startVelField, c);
			add(startVelField);
			
			endVelField = new Field("To", null, 0, 0, 30);
			endVelField.setColumns(6);
			endVelField.setText(String.valueOf(endVel));
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = c.NONE;
			c.insets = new Insets(2, 310, 0, 0);
			c.anchor = GridBagConstraints.WEST;
			layout.setConstraints(endVelField, c);
			add(endVelField);
			
			velIntervalField = new Field("Velocity Interval :", null, 0, 0, 210);
			velIntervalField.setColumns(6);
			velIntervalField.setText(String.valueOf(interval));
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = c.NONE;
			c.insets = new Insets(2, 0, 0, 0);
			c.anchor = GridBagConstraints.WEST;
			layout.setConstraints(velIntervalField, c);
			add(velIntervalField);
		}
		
		//----------------------------------------------
		if((app.MIG_TYPE == app.PSDM)||(app.MIG_TYPE == app.PSTM)
			||(app.MIG_TYPE == app.VDCUBE)||(app.MIG_TYPE == app.VTCUBE))
		{
			startShotField = new Field("Migration Shot Range :", "From", 0, 180, 210);
			startShotField.setColumns(6);
			c.gridx = 0;
			c.gridy = row;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = c.NONE;
			c.insets = new Insets(2, 0, 0, 0);
			c.anchor = GridBagConstraints.WEST;
			layout.setConstraints(startShotField, c);
			add(startShotField);
			
			// The "To" shot field may be left blank; getEndShotID then counts the records in the
			// shot file.
			endShotField = new Field("To *", null, 0, 0, 30);
			endShotField.setColumns(6);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = c.NONE;
			c.insets = new Insets(2, 310, 0, 0);
			c.anchor = GridBagConstraints.WEST;
			layout.setConstraints(endShotField, c);
			add(endShotField);
			
			shotIntervalField = new Field("Shot Increment :", null, 0, 0, 210);
			shotIntervalField.setColumns(6);
			shotIntervalField.setText("1");
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = c.NONE;
			c.insets = new Insets(2, 0, 0, 0);
			c.anchor = GridBagConstraints.WEST;
			layout.setConstraints(shotIntervalField, c);
			add(shotIntervalField);
		}

		//----------------------------------------------
		if((app.MIG_TYPE == app.PSDM)||(app.MIG_TYPE == app.VDCUBE)
			||(app.MIG_TYPE == app.PSTM)||(app.MIG_TYPE == app.VTCUBE))
		{
			// Aperture defaults to 4000. Max offset starts blank until a header value fills it,
			// and getMaxoffset rejects a blank field.
			apertureField = new Field("Migration Aperture :", null, 0, 0, 210);
			apertureField.setColumns(6);
			apertureField.setText("4000");
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = c.NONE;
			c.insets = new Insets(2, 0, 0, 0);
			c.anchor = GridBagConstraints.WEST;
			layout.setConstraints(apertureField, c);
			add(apertureField);
			
			maxoffsetField = new Field("Max Migration Offset (m) :", null, 0, 0, 210);
			maxoffsetField.setColumns(6);
			maxoffsetField.setText("");
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = c.NONE;
			c.insets = new Insets(2, 0, 0, 0);
			c.anchor = GridBagConstraints.WEST;
			layout.setConstraints(maxoffsetField, c);
			add(maxoffsetField);
			
		}
		
		if((app.MIG_TYPE == app.PSTM)||(app.MIG_TYPE == app.PSDM))
		{
			nOffsetField = new Field("Number of Offset Sections :", null, 0, 0, 210);
			nOffsetField.setColumns(6);
			
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = c.NONE;
			c.insets = new Insets(2, 0, 0, 0);
			c.anchor = GridBagConstraints.WEST;
			layout.setConstraints(nOffsetField, c);
			add(nOffsetField);
		}
		
		if((app.MIG_TYPE == app.PSTM)||(app.MIG_TYPE == app.PSDM)
			||(app.MIG_TYPE == app.VTCUBE)||(app.MIG_TYPE == app.VDCUBE))
		{
			muteAngleField = new Field("Mute Angle (Degrees) :", null, 0, 0, 210);
			muteAngleField.setColumns(6);
			muteAngleField.setText("75");
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = c.NONE;
			c.insets = new Insets(2, 0, 0, 0);
			c.anchor = GridBagConstraints.WEST;
			layout.setConstraints(muteAngleField, c);
			add(muteAngleField);
		}
			
		if(app.MIG_TYPE == app.DEMIG)
		{
			// DEMIG builds no tmaxField, which is why isComplete skips getTmax for this type.
			// Output time and DT share one row.
			tmax2Field = new Field("Max Migration Output Time (ms):", null, 0, 0, 210);
			tmax2Field.setColumns(6);
			c.gridx = 0;
			c.gridy = row;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = c.NONE;
			c.insets = new Insets(2, 0, 0, 0);
			c.anchor = GridBagConstraints.WEST;
			layout.setConstraints(tmax2Field, c);
			add(tmax2Field);

			dzvelField = new Field("DT(ms) :", null, 0, 0, 50);
			dzvelField.setColumns(6);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = c.NONE;
			c.insets = new Insets(2, 290, 0, 0);
			c.anchor = GridBagConstraints.WEST;
			layout.setConstraints(dzvelField, c);
			add(dzvelField);
			
			// Starts the DT field disabled, so getDzvel returns 1.0 until a depth input is chosen.
			updateTimeRange(0);
		}
		else //------------------------------------------
		{
			// All other types get an input-length row, a receiver spacing row for the four
			// migration types, and then the output and DZ/DT pair.
			tmaxField = new Field("Max Input Data Length (ms) :", null, 0, 0, 210);
			tmax2Field = new Field("Max Migration Output :", null, 0, 0, 210);
			
			tmaxField.setColumns(6);
			tmax2Field.setColumns(6);
			
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = c.NONE;
			c.insets = new Insets(2, 0, 0, 0);
			c.anchor = GridBagConstraints.WEST;
			layout.setConstraints(tmaxField, c);
			add(tmaxField);

			if((app.MIG_TYPE == app.PSTM)||(app.MIG_TYPE == app.PSDM)
				||(app.MIG_TYPE == app.VTCUBE)||(app.MIG_TYPE == app.VDCUBE))
			{
				drxField = new Field("Receiver Spacing :", null, 0, 0, 210);
				drxField.setColumns(6);
				c.gridx = 0;
				c.gridy = row++;
				c.weightx = 1.0;
				c.weighty = 0.0;
				c.fill = c.NONE;
				c.insets = new Insets(2, 0, 0, 0);
				c.anchor = GridBagConstraints.WEST;
				layout.setConstraints(drxField, c);
				add(drxField);
			}

			c.gridx = 0;
			c.gridy = row;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = c.NONE;
			c.insets = new Insets(2, 0, 0, 0);
			c.anchor = GridBagConstraints.WEST;
			layout.setConstraints(tmax2Field, c);
			add(tmax2Field);

			dzvelField = new Field(" ", null, 0, 0, 50);
			dzvelField.setColumns(6);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = c.NONE;
			c.insets = new Insets(2, 290, 0, 0);
			c.anchor = GridBagConstraints.WEST;
			layout.setConstraints(dzvelField, c);      
			add(dzvelField);
			
			// Time-domain types label the step as DT in milliseconds; depth types as DZ.
			if((app.MIG_TYPE==app.VTCUBE)||(app.MIG_TYPE==app.PSTM))
				dzvelField.setLabel("DT(ms)");
			else	
				dzvelField.setLabel("  DZ");
		}
   	     
 	}// init()
	
	/**
	 * The set of values the range fields currently show: 1 for velocity, 2 for gradient. It starts
	 * at 1 to match the preselected Velocity button.
	 */
	private int velgradType = 1;
	/**
	 * First saves the three fields into parms under the mode they show now. It then loads the
	 * requested mode, using the saved values when that mode's interval is positive and fixed
	 * defaults otherwise. Example: with 2500, 6000 and 50 on screen, clicking Gradient stores them
	 * as velocity values and, since gradInterval is still 0, shows 0, 1 and 0.1. Clicking Velocity
	 * again shows 2500.0, 6000.0 and 50.0.
	 */
	public void updateVelocityGradientField(int type)
	{
		if(type == 1 || type == 2)
		{
			// A field that does not parse skips the whole save, so parms keeps its earlier values
			// for that mode.
			try
			{
				if(velgradType == 1)
				{
					float startVel = getStartVelocity();
					float endVel = getEndVelocity();
					float velInterval = getVelInterval();
					parms.startVel = startVel;
					parms.endVel = endVel;
					parms.velInterval = velInterval;
				}
				else
				{
					float startGrad = getStartVelocity();
					float endGrad = getEndVelocity();
					float gradInterval = getVelInterval();
					parms.startGrad = startGrad;
					parms.endGrad = endGrad;
					parms.gradInterval = gradInterval;
				}
			}
			catch(Exception e)
			{
			}	
		}
		
		// Any type other than 1 shows the gradient values.
		if(type == 1)
		{
			velIntervalField.setLabel("Velocity Interval :");
			if(parms.velInterval > 0)
			{
				startVelField.setText(parms.startVel+"");
				endVelField.setText(parms.endVel+"");
				velIntervalField.setText(parms.velInterval+"");
			}
			else
			{
				startVelField.setText("2500");
				endVelField.setText("6000");
				velIntervalField.setText("50");
			}
		}
		else
		{
			velIntervalField.setLabel("Gradient Interval :");
			if(parms.gradInterval > 0)
			{
				startVelField.setText(parms.startGrad+"");
				endVelField.setText(parms.endGrad+"");
				velIntervalField.setText(parms.gradInterval+"");
			}
			else
			{
				startVelField.setText("0");
				endVelField.setText("1");
				velIntervalField.setText("0.1");
			}
		}
			
		// Recorded last, so the next call saves under the mode that is now on screen.
		velgradType = type;
	}
	
	//---------------------------------------------
	public float getBpfLow()
	{
		// Set before parsing, so a NumberFormatException from parseFloat leaves this message for
		// whoever calls isComplete. The other getters follow the same pattern.
		incompleteReason = "Band-Pass Filter Low cut must be a number.";
		String text = bpfLowField.getText();
		return Float.parseFloat(text);
	}
	
	//---------------------------------------------
	public float getBpfHigh()
	{
		incompleteReason = "Band-Pass Filter High cut must be a number.";
		String text = bpfHighField.getText();
		return Float.parseFloat(text);
	}
	
	//---------------------------------------------
	public float getTpLow()
	{
		incompleteReason = "Taper Low must be a number.";
		tpLowField.getText();
		return 0f;
	}
	
	//---------------------------------------------
	public float getTpHigh()
	{
		incompleteReason = "Taper High must be a number.";
		tpHighField.getText();
		return 0f;
	}
	
	//---------------------------------------------
	public float getAperture()
	{
		incompleteReason = "Migration Aperture must be a number.";
		String text = apertureField.getText();
		return Float.parseFloat(text);
	}
	
	//---------------------------------------------
	public float getMaxoffset() throws Exception
	{
		// A blank or non-numeric entry throws NumberFormatException with the first message; zero
		// or a negative number throws with the second. Example: "-5" fails with "Max Offset must
		// be a positive number."
		incompleteReason = "Max Migration Offset must be a number.";
		String text = maxoffsetField.getText();
		float fv = Float.parseFloat(text);
		if(fv <= 0)
		{
			incompleteReason = "Max Offset must be a positive number.";
			throw new Exception("");
		}
		
		return fv;
	}
	
	//---------------------------------------------
	public int getStartShotID()
	{
		// A blank or unparseable entry yields 1 instead of failing, so the ">= 1" check in
		// isComplete only catches explicit values such as 0 or -3.
		incompleteReason = "Start Shot must be a positive number.";
		String text = startShotField.getText();
		int eshot = 1;
		try{
		eshot = Integer.parseInt(text);
		}catch(NumberFormatException e)
		{
			eshot = 1;
		}
		return eshot;
	}
	
	//---------------------------------------------
	public int getEndShotID() throws Exception
	{
		incompleteReason = "End Shot must be an integer.";
		String text = endShotField.getText();
		int eshot = 0;
		try
		{
			if(text == null || text.trim().length() == 0 )
			{
				readShotInfo();
				eshot = getShotCount();
			}
			else
			{
				eshot = Integer.parseInt(text);
			}
		}
		catch(NumberFormatException e)
		{
			// The exception message carries the same text as incompleteReason.
			throw new Exception(incompleteReason);
		}
		if(eshot < 0)
		{
			incompleteReason = "End shot must be larger and equal 0";
			throw new Exception(incompleteReason);
		}
		
		//check the shot count in the SEGY header
		if(app.controlPanel.inputPanel != null)
		{
			if(app.controlPanel.inputPanel.getSEGYDataFileName() != null)
			{
				try
				{
					// The int at byte 3260 is taken as the shot count. A positive count caps
					// eshot, zero falls back to the shot file, and a negative count leaves eshot
					// unchanged.
					RandomAccessFile raf = new RandomAccessFile(app.controlPanel.inputPanel.getSEGYDataFileName(),"r");
					int nshot;
					try
					{
					raf.seek(3260L);
					nshot = raf.readInt();
					}
					finally
					{
						raf.close();
					}
					if(nshot > 0 && eshot > nshot)
					{
						eshot = nshot;
					}
					if(nshot == 0)
					{
						readShotInfo();
						eshot = Math.min(eshot, getShotCount());
					}
				}
				catch(Exception e)
				{
					// Any read failure, including a missing shot file in the zero case, replaces
					// the message with this one and rethrows.
					incompleteReason = "Cannot read the file:"+app.controlPanel.inputPanel.getSEGYDataFileName();
					throw e;
				}
			}
		}
		//-----------------------
		return eshot;
	}
	
	/**
	 * Replaces everything from the last dot with EXTENSION, which must carry its own dot. A name
	 * with no dot, or with its only dot at index 0, is kept whole. Example: ("line1.sgy", ".shot")
	 * gives "line1.shot", and (".cfg", ".shot") gives ".cfg.shot".
	 */
	public String getFileName(String baseName, String EXTENSION)
	{
		if((baseName == null)||(EXTENSION == null))
			return null;
		int p = baseName.lastIndexOf('.');
		if(p < 1)
			p = baseName.length();
		String name = baseName.substring(0, p)+EXTENSION;
		return name;
	}
	
	//---------------------------------------------
	private Shot[] shots;
	/**
	 * The shot file starts with an int count and four floats, which are skipped. Then come count
	 * Shot records, each built from the stream at its current position. Every call replaces shots,
	 * and getShotCount needs at least one successful call before it is used.
	 */
	private void readShotInfo() throws Exception
	{
		String shotFileName = FileNameManager.getFileName(".shot");
		RandomAccessFile shotFile = new RandomAccessFile(shotFileName, "r");
		try
		{
		shotFile.seek(0);
		int shotCount = shotFile.readInt();
		
		shots = new Shot[shotCount];
		// skip the four header floats
		shotFile.readFloat();
		shotFile.readFloat();
		shotFile.readFloat();
		shotFile.readFloat();
		
		for (int i=0;i<shotCount; i++) 
			shots[i] = new Shot(shotFile);
		
		}
		finally
		{
			shotFile.close();
		}
	}
	
	public int getShotCount()
	{
		return shots.length;
	}
	//---------------------------------------------
	public int getShotInterval()
	{
		incompleteReason = "Shot Interval must be a number.";
		String text = shotIntervalField.getText();
		return Integer.parseInt(text);
	}
	
	//get start Velocity
	public float getStartVelocity()
	{
		incompleteReason = "Start velocity must be a number.";
		String text = startVelField.getText();
		return Float.parseFloat(text);
	}
	
	//get end Velocity
	public float getEndVelocity()
	{
		incompleteReason = "End velocity must be a number.";
		String text = endVelField.getText();
		return Float.parseFloat(text);
	}
	
	//get velocity interval
	public float getVelInterval()
	{
		incompleteReason = "Velocity interval must be a number.";
		String text = velIntervalField.getText();
		return Float.parseFloat(text);
	}
	
	//---------------------------------------------
	public float getTmax()
	{
		incompleteReason = "Tmax/Dmax must be a number.";
		String text = tmaxField.getText();
		return Float.parseFloat(text);
	}
	
	//---------------------------------------------
	public float getTmax2()
	{
		incompleteReason = "Tmax/Dmax must be a number.";
		String text = tmax2Field.getText();
		return Float.parseFloat(text);
	}
	
	//---------------------------------------------
	public float getDzvel()
	{
		// A disabled field, which is DEMIG with time or vtcube input, yields 1.0 without parsing,
		// so the positive-value checks pass whatever it contains.
		if(!dzvelField.isEnabled())
			return 1.0f;  
		 
		incompleteReason = "DZ/DT must be a number.";
		String text = dzvelField.getText();
		return Float.parseFloat(text);		
	}
	
	//---------------------------------------------
	public float getDxr()
	{
		incompleteReason = "Trace Spacing must be a number.";
		String text = drxField.getText();
		return Float.parseFloat(text);
	}
	
	//---------------------------------------------
	public int getNOffset()
	{
		incompleteReason = "Num. of Offset must be a number.";
		String text = nOffsetField.getText();
		// With waveEquationType 0, a blank or non-integer entry throws and fails validation; for
		// any other type such an entry counts as 0.
		if(parms.waveEquationType == 0)
			return Integer.parseInt(text);
		else
		{
			try{
				return Integer.parseInt(text);
			}catch(Exception e)
			{
				return 0;
			}
		}
	}
	
	//---------------------------------------------
	public int getNParallel()
	{
		incompleteReason = "Num. of Cores per Node must be a number.";
		String text = nParallelField.getText();
		return Integer.parseInt(text);
	}
	
	//---------------------------------------------
	public float getMuteAngle()
	{
		incompleteReason = "Mute Angle must be a number.";
		String text = muteAngleField.getText();
		return Float.parseFloat(text);
	}
	
	//---------------------------------------------
	@Override
	public boolean isComplete() 
	{
		// Some checks return false and others throw; both end in false. Because each getter
		// overwrites incompleteReason, a specific message must be set after the getter call.
		// Example: Low 48 and High 8 pass the first two checks, then the third sets "High freq
		// range must be larger than Low." and throws.
		completeChecked = true;
		try 
		{
			if(getBpfLow() < 0) 
			{
				incompleteReason = "Frequency Range Low must be >=0";
				return false;
			}	       
			else 
			{
				if (getBpfHigh() <= 0) 
				{
					incompleteReason = "Frequency Range High must be positive";
					return false;
				}

				if (getBpfLow() >= getBpfHigh() ) 
				{
					incompleteReason = "High freq range must be larger than Low.";
					throw new Exception("");
				}
			}

			if(getTpLow() < 0) 
			{
				incompleteReason = "Taper Range Low must be >=0";
				return false;
			}	       
			
			if (getTpHigh() < 0) 
			{
				incompleteReason = "Taper Range High must be >=0";
				return false;
			}
			
			if (getTpLow() < 0 || getTpHigh() < 0) 
			{
				incompleteReason = "Taper range must be >=0";
				throw new Exception("");
			}
			
			if((app.MIG_TYPE== app.PSDM)||(app.MIG_TYPE== app.PSTM)
				||(app.MIG_TYPE== app.VDCUBE)||(app.MIG_TYPE== app.VTCUBE))
			{
				if (getStartShotID() < 1) 
				{
					incompleteReason = "Starting shot must be >= 1.";
					throw new Exception("");
				}
				
				// Each getEndShotID call reopens the SEG-Y file, and its own failures propagate to
				// the catch below with its message. An end shot of 0 skips the order check.
				if (getEndShotID() > 0 && getEndShotID() < getStartShotID() ) 
				{
					incompleteReason = "Invald shot range : end < start.";
					throw new Exception("");
				}
				
				if (getShotInterval() < 1) 
				{
					incompleteReason = "Shot interval must be >= 1.";
					throw new Exception("");
				}
			}
			//--------------------------------------------
			if(app.MIG_TYPE == app.VDCUBE) //velocity/gradient
			{
				float startValue = getStartVelocity();
				float endValue = getEndVelocity();
				float intvalValue = getVelInterval();
				// Only a velocity scan is bounded to 340–25000, so a start of 300 fails there. A
				// gradient scan checks only order and interval.
				if( getScanType() == 1) //velocity scan
				{
					if (startValue < 340) 
					{
						incompleteReason = "Low velocity range should be larger than 340.";
						throw new Exception("");
					}
					if (endValue > 25000) 
					{
						incompleteReason = "High velocity range should be less than 25000";
						throw new Exception("");
					}
				}
				if (endValue < startValue)
				{
					incompleteReason = "Range end value is less that start value";
					throw new Exception("");
				}
				if (intvalValue <= 0)
				{
					incompleteReason = "Range interval must be > 0";
					throw new Exception("");
				}
			}else if(app.MIG_TYPE == app.VTCUBE)//velocity
			{
				float startValue = getStartVelocity();
				float endValue = getEndVelocity();
				float intvalValue = getVelInterval();
				
				if (startValue < 340) 
				{
					incompleteReason = "Low velocity range should be larger than 340.";
					throw new Exception("");
				}
				if (endValue > 25000) 
				{
					incompleteReason = "High velocity range should be less than 25000";
					throw new Exception("");
				}
				if ( getVelInterval() <= 0 )
				{
					incompleteReason = "Velocity interval must be > 0";
					throw new Exception("");
				}
				if (endValue < startValue)
				{
					incompleteReason = "Range end value is less that start value";
					throw new Exception("");
				}
			}
			
			//--------------------------------------------
			if((app.MIG_TYPE!= app.DEMIG)&&(getTmax() <= 0))
			{
				incompleteReason = "Input data length must be > 0";
				return false;
			}
			
			if((app.MIG_TYPE== app.PSDM)||(app.MIG_TYPE== app.VDCUBE)
				||(app.MIG_TYPE== app.PSTM)||(app.MIG_TYPE== app.VTCUBE))
			{
				if (getAperture() < 0) 
				{
					incompleteReason = "Migration Aperture must be >=0";
					return false;
				}
				// Called only for its check: a blank or non-positive max offset throws here.
				getMaxoffset();
			}
			
			if(getNParallel() < 1)
			{
				incompleteReason = "Invalid number of Cores per node!";
				throw new Exception("");
			}
			
			if((app.MIG_TYPE== app.PSDM)||(app.MIG_TYPE== app.PSTM))
			{
				int noff = getNOffset();
       			// When the advanced angle rate is positive, an even positive offset count such as
       			// 4 is rejected; 0 and odd counts such as 3 pass.
       			if( app.advancedSetting != null && app.advancedSetting.angleRate > 0 
       				&& noff>0 && noff%2 == 0)
  				{
  					incompleteReason = "Number of Offset must be an Odd number!";
            		return false;
  				}
  				
  				getMuteAngle();
			}
			
			if( app.MIG_TYPE!=app.DEMIG )
			{
				if(getDzvel() <= 0 )
				{
					incompleteReason = "DZ/DT must be positive";
					return false;
				}
			}
			// DEMIG and DEPTHM build no mute angle field, so the parse check runs only for the
			// other types.
			if((app.MIG_TYPE!= app.DEMIG)&&(app.MIG_TYPE!= app.DEPTHM))
			{
				getMuteAngle();
			}
			
			if((app.MIG_TYPE== app.PSDM)||(app.MIG_TYPE== app.PSTM)
				||(app.MIG_TYPE== app.VDCUBE)||(app.MIG_TYPE== app.VTCUBE))
			{
				if (getDxr() <= 0)
				{
					incompleteReason = "Trace Spacing must be positive";
					return false;
				}
			}
			
			if (app.MIG_TYPE== app.DEMIG)
			{
				// Without an input panel the type defaults to 1, so the DT value is checked. While
				// the field is disabled, getDzvel returns 1.0 and the check passes.
				int type = 1;
				if(app.controlPanel.inputPanel != null)
					type = app.controlPanel.inputPanel.getTimeDepthType();
				if(type==1)
				{
					if (getDzvel() <= 0 ) 
					{
						incompleteReason = "DZ/DT must be > 0";
						return false;
					}
				}
			}
			
			if (app.MIG_TYPE== app.DEPTHM)
			{
				if ( getDzvel() <= 0 ) 
				{
					incompleteReason = "DZ must be > 0";
					return false;
				}
			}
		}
		catch(Exception ife) 
		{
			return false;
		}
		return true;	
	}     
	//-------------------------------------
	private void setDt(String modelFileName) 
	{
		if(dzvelField == null || modelFileName == null)
			return;
		if((app.MIG_TYPE == app.VTCUBE)||(app.MIG_TYPE == app.DEMIG))
		{
			try
			{
				RandomAccessFile raf = new RandomAccessFile(modelFileName,"r");
				raf.seek(3716L);
				int itr = raf.readUnsignedShort();
				float dtvel = itr/1000.0f;
				dzvelField.setText(new Float(dtvel).toString());
				raf.close();
			}
			catch(Exception e)
			{
				Debug.printStackTrace(e);
			}
		}
	}
	
	/**
	 * Parses only the first line: it skips two tokens, takes the third as dx, and uses it as dz
	 * unless the line has exactly seven tokens, in which case the fourth is dz. PSTM multiplies by
	 * 1000, so 0.004 shows as "4.0". A missing or empty file, or too few tokens, ends in an error
	 * dialog.
	 */
	public void setDZ(String modelFileName) 
	{
		if(dzvelField == null || modelFileName == null)
			return;
		try
		{			    	    
			BufferedReader reader = new BufferedReader(new FileReader(modelFileName));
			try
			{
			String line = reader.readLine();
			StringTokenizer tokenizer = new StringTokenizer(line);
			int n = tokenizer.countTokens();
			tokenizer.nextToken();
			tokenizer.nextToken();
			float dx = Float.parseFloat(tokenizer.nextToken());
			float dz = dx;
			if( n == 7)
				dz = Float.parseFloat(tokenizer.nextToken());
			if(app.MIG_TYPE == app.PSTM)
				dzvelField.setText(""+dz*1000f); 
			else
				dzvelField.setText(""+dz); 
			 
			}
			finally
			{
				reader.close();
			}
		}
		catch(Exception e)
		{
			Debug.printStackTrace(e);
			String msg = "Error: Read model file \n"+e.toString();
			JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
		}	    
	}
		//-------------------------------------
	private void setDatumingSegyParameters(String segyFileName) 
	{
		// Set first, so these values remain when no file is found or a read fails partway.
		bpfLowField.setText("8");
		bpfHighField.setText("48");
		tpLowField.setText("0");
		tpHighField.setText("0");
		
		if(segyFileName == null)
			segyFileName = FileNameManager.getLastProcessBaseFileName("_prep.", ".sgy");
		if(segyFileName == null)
			return;
		
		RandomAccessFile raf = null;
		try
		{
	     	raf = new RandomAccessFile( segyFileName, "r" );
			raf.seek(3254);
			int iunit = raf.readUnsignedShort(); 
			String unitString = null;
			// Unit codes 1, 2 and 3 become the label suffixes "(m)", "(ft)" and "(km)", and any
			// other code gives none. Feet also switches the velocity and aperture defaults.
			if(iunit == 1)
				unitString = "(m)";
			else if(iunit == 2)
			{
				unitString = "(ft)";
				if(startVelField != null)
				{
					startVelField.setText(String.valueOf(8200.0));
					endVelField.setText(String.valueOf(19680.0));
					velIntervalField.setText(String.valueOf(164.0));
				}
				if(apertureField != null)
				{
					apertureField.setText(String.valueOf(13120.0));
				}
			}
			else if(iunit == 3)
				unitString = "(km)";
			else
				unitString = "";
			
			raf.seek(3260);
			int ns = raf.readInt();
			
			raf.seek(3276);
			// Both ints are taken as absolute values and the larger is divided by 10: -30000 and
			// 25000 give 3000.
			float minOffset = Math.abs(raf.readInt());
			float maxOffset = Math.abs(raf.readInt());
			maxOffset = (Math.max(minOffset, maxOffset))/10;
			//----------------------------
			float ff1 = (float)raf.readInt()/10f;
			float ff2 = (float)raf.readInt()/10f; 
			float ff3 = (float)raf.readInt()/10f;
			float ff4 = (float)raf.readInt()/10f;

	    	if(ff1 <= 0f || ff2<=0f || ff1 > 500 || ff2 > 500)
	    	{
	    		ff1 = 8;
	    		ff2 = 8;
	    	}
	    	if(ff3 <= 0f || ff4<=0f || ff3 > 500 || ff4 > 500)
	    	{
	    		ff3 = 48;
	    		ff4 = 48;
	    	}
			float df1 = (ff2 - ff1);
			float df2 = (ff4 - ff3);
			bpfLowField.setText(Integer.toString((int)ff1));
			bpfHighField.setText(Integer.toString((int)ff4));
			tpLowField.setText("" + (int)df1);	
			tpHighField.setText("" + (int)df2);
			
			// For metric or unknown units the velocity cubes get metric velocity defaults.
			if(app.MIG_TYPE == app.VDCUBE && iunit != 2)
			{
				startVelField.setText("2500");
				endVelField.setText("6000");
				velIntervalField.setText("50");
			}else if(app.MIG_TYPE == app.VTCUBE && iunit != 2)
			{
				startVelField.setText("2500");
				endVelField.setText("6000");
				velIntervalField.setText("50");
			}
			
			raf.seek(3272);
			// Written to the field only when positive, but to parms whatever its sign.
			float dxr = (float)raf.readInt()/10f;
			if(drxField != null && dxr > 0)
				drxField.setText("" + dxr);
				
			if( parms != null)
				parms.dxr = dxr;
				
			raf.seek(3220);
			int nz = raf.readUnsignedShort();
	    	
			raf.seek(3216);
			float dz = (float)raf.readUnsignedShort()/1000f;
			
			raf.close();
			
	      	if(startShotField != null)
	      		startShotField.setText("1");
			if(endShotField != null )
			{
				if(ns > 0)
					endShotField.setText("" + ns);
			}  
    		
			if(tmaxField != null)
			{
	      		// nz*dz minus one step, truncated: nz 1001 and dz 4.0 give 4000.
	      		tmaxField.setText((int)(nz*dz-dz) + "");
			}
			
			//------------------------
			//velmodel
			String velocityName = FileNameManager.getLastProcessBaseFileName("_velmod.", ".mdl");
			// Falls back to the SEG-Y nz and dz when no model file exists. Otherwise it skips the
			// first token, takes nzv and dzv, and lets a fourth value override dzv when the line
			// has more than six tokens. Only VDCUBE uses these for its output depth.
			int nzv = nz;
			float dzv = dz;
			if(velocityName != null && new File(velocityName).exists())
			{
				FileReader fr = new FileReader(velocityName);
				BufferedReader br = new BufferedReader(fr);
				String line = br.readLine();
				br.close();
				fr.close();
	  			
	  			StringTokenizer stk = new StringTokenizer(line);
	  			int tokens = stk.countTokens();
	  			stk.nextToken();//skip first part
	  			nzv = Integer.parseInt(stk.nextToken());
	  			            
				dzv = Float.parseFloat(stk.nextToken());
				if(tokens > 6 )
		        	dzv = Float.parseFloat(stk.nextToken());							
			}
			//------------------------
			if(tmax2Field != null)
			{
			    if((app.MIG_TYPE == app.PSTM)||(app.MIG_TYPE == app.VTCUBE))
			    {
					tmax2Field.setText((int)(nz*dz-dz) + "");
			    }
			    else if(app.MIG_TYPE == app.VDCUBE)
				{
					tmax2Field.setText((int)(nzv*dzv-dzv) + "");
				}
				else
				{
	    			tmax2Field.setText((int)(nz*dz-dz) + "");
				}
			}
			//-------------------------------
			if(app.MIG_TYPE==app.PSDM||app.MIG_TYPE==app.PSTM)
			{
				if(nOffsetField != null)
				{
					nOffsetField.setText("0");
				}
			}			
			
			if(nParallelField != null)
				nParallelField.setText("2");
    		
			//-------------------------------
			if(app.MIG_TYPE == app.PSDM||app.MIG_TYPE == app.DEPTHM
				||(app.MIG_TYPE == app.VDCUBE))
			{
				tmax2Field.setLabel("Max Migration Output Depth " + unitString + " :");
			}
			
			if(app.MIG_TYPE == app.VTCUBE)
				tmax2Field.setLabel("Max Migration Output Time (ms) :");
			else if(app.MIG_TYPE == app.PSTM)
				tmax2Field.setLabel("Max Migration Output Time (ms) :");
				
			//-------------------------------
			if(app.MIG_TYPE== app.PSDM||app.MIG_TYPE == app.VDCUBE
				||app.MIG_TYPE == app.PSTM||app.MIG_TYPE == app.VTCUBE)
			{
				apertureField.setLabel("Migration Aperture " + unitString + " :");
				maxoffsetField.setLabel("Max Migration Offset " + unitString + " :");
				// Left untouched when the header gives no positive offset, so getMaxoffset then
				// rejects the blank field.
				if(maxOffset > 0)
					maxoffsetField.setText(maxOffset+"");
			}
			
			//-------------------------------
			if(app.MIG_TYPE != app.DEMIG)
			{
				if((app.MIG_TYPE != app.VTCUBE)&&(app.MIG_TYPE != app.PSTM))
		    		dzvelField.setLabel("  DZ" + unitString);
		    	else
		    		dzvelField.setLabel("DT(ms)");
			}
		}
		catch (Exception e)
		{ 
			// Fields set before the failure keep their new values; the file is closed if it was
			// opened.
			com.torvatec.Debug.printStackTrace(e);
			if(raf != null)
			{
				try
				{
					raf.close();
				}
				catch(Exception ce)
				{
				}
			}
		}
	}
		
	public int getScanType()
	{
		// 1 means velocity and 2 gradient. velocityRBtn exists only for VDCUBE.
		if(velocityRBtn.isSelected())
			return 1;
		else
			return 2;
	}
	
	public void updateTimeRange(int type)
	{
		// Types 0 and 2 disable and gray the DT field. Any other type enables it and, if it is
		// blank, fills it from the SEG-Y header through setDt.
		if(type == 0 || type == 2)
		{
			dzvelField.setEnabled(false);
			dzvelField.setBackground(Color.gray);
		}
		else
		{
			dzvelField.setEnabled(true);
			dzvelField.setBackground(Color.white);
			String str = dzvelField.getText();
			if(str == null || str.trim().length() == 0)
			{
				if(app.controlPanel.inputPanel != null)
					setDt(app.controlPanel.inputPanel.getSEGYDataFileName());	
			}
		}
	}
	
	public float getDt()
	{
		// Same value as getDzvel, including 1.0 while the field is disabled.
		return getDzvel();
	}
}// class
