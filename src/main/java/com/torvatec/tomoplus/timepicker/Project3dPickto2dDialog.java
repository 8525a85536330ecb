/*
 * Collects the settings for turning a 3D pick file into a 2D pick file and runs the conversion on
 * a worker thread. ConvertPanel gathers the input, SRD and output files, the survey geometry mode,
 * projection mode, rotation angle, units, maximum shot offset and shot decimation, and the
 * dialog's getters read them back from it. Apply validates the panel. convert3Dto2D then disables
 * Apply and starts RunTask, which passes the values to project2d.run, forwards progress to the
 * view and reports the outcome. Apply stays disabled until the worker's finally block, and dispose
 * checks that state so the references survive while a run is active.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.UIntField;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.MsgLog;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

class Project3dPickto2dDialog extends Dialog {
   
	private TimePickerDoc doc;
	private TimePickerView view;
	private Frame frame;
	private FilePanel filePanel;
	private ActionPanel actionPanel;
	/**
	 * Geometry unit code, 1 for meter and 2 for feet, written by the geometry-unit radio buttons
	 * in ConvertPanel.
	 */
	int iunit = 1;
	/**
	 * Package-visible so Project2DPanel can write the projection code into convertPanel.isr.
	 */
	ConvertPanel convertPanel;
	
	public Project3dPickto2dDialog(TimePickerDoc doc, TimePickerView view, Frame frame) {
	super(frame, false);
	setTitle("Time Picker - Export Time File");
	this.doc = doc;
	this.view = view;
	this.frame = frame;
	init();
	}
	/**
	 * Packs before showing so the dialog has its preferred size when centred, and returns it
	 * already visible.
	 */
	public static Project3dPickto2dDialog createDialog(TimePickerDoc doc, TimePickerView view, Frame frame) {
		Project3dPickto2dDialog d = new Project3dPickto2dDialog(doc, view, frame);
	d.pack();
	WindowUtil.showCentered(d);
	return d;
	}

	/**
	 * super.dispose() always releases the window; only the clearing of references below depends on
	 * whether a run is active.
	 */
	public void dispose() {
	super.dispose();
	// Apply stays disabled while a projection runs, and the run still needs these references.
	if (actionPanel != null && actionPanel.getApplyButton().isEnabled() == false)
		return;
	doc = null;
	view = null;
	filePanel = null;	
	actionPanel = null;
	}
	
	private void init() {
	Container contentPane = getContentPane();
	GridBagLayout layout = new GridBagLayout();
	GridBagConstraints c = new GridBagConstraints();
	contentPane.setLayout(layout);
	
	// Make a Convert panel
	int row = 0;
	convertPanel = new ConvertPanel(frame, this);
	c.gridx = 0;
	c.gridy = row++;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.CENTER;
	c.insets = new Insets(10, 10, 0, 10);
	layout.setConstraints(convertPanel, c);
	contentPane.add(convertPanel);
	
	actionPanel = new ActionPanel();
	c.gridx = 0;
	c.gridy = row++;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.CENTER;
	c.insets = new Insets(20, 10, 10, 10);
	layout.setConstraints(actionPanel, c);
	contentPane.add(actionPanel);

	// set up listeners
	ActionListener listener = new ActionListener(){
		public void actionPerformed(ActionEvent e) {
			ok();
		}
	};
	actionPanel.getApplyButton().addActionListener(listener);
	
	listener = new ActionListener(){
		public void actionPerformed(ActionEvent e) {
			cancel();
		}
	};
	actionPanel.getCancelButton().addActionListener(listener);

	// set default dialog
	getRootPane().setDefaultButton(actionPanel.getApplyButton());
	}

	public boolean isComplete() {
	completeChecked = true;
	incompleteReason = "Dialog is complete.";
	if (filePanel.getFileName() == null) {
			incompleteReason = "Output file name not specified.";
			return false;
	}
	return true;
	}

	/**
	 * Only the panel's checks gate a run; when one fails its reason is shown and Apply stays
	 * enabled for another try.
	 */
	private void ok() {
	if (!convertPanel.isComplete()) {
			JOptionPane.showMessageDialog(
				JOptionPane.getFrameForComponent(this),
				convertPanel.get_incompleteReason(),
				"Error",
				JOptionPane.ERROR_MESSAGE
			);
			return;
	}
	
	// Run the projection in a background thread.
	convert3Dto2D();
	}

	/**
	 * Holds Apply in column 0 and Close in column 1 of a single row, with a 10-pixel gap before
	 * Close.
	 */
	class ActionPanel extends JPanel {
	private JButton cancelButton;
	private JButton okButton;

	public ActionPanel() {
			init();
	}

	private void init() {
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			setLayout(layout);

			okButton = new JButton("Apply");
			okButton.setMnemonic('O');
			int col = 0;
			c.gridx = col++;
			c.gridy = 0;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(0, 0, 0, 0);
			layout.setConstraints(okButton, c);
			add(okButton);

			cancelButton = new JButton("Close");
			cancelButton.setMnemonic('C');
			c.gridx = col++;
			c.gridy = 0;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(0, 10, 0, 0);
			layout.setConstraints(cancelButton, c);
			add(cancelButton);
	}

	public JButton getCancelButton() {  return cancelButton; }
	public JButton getApplyButton()  {  return okButton; }
	}

	public String getIncompleteReason() {
		return convertPanel.getIncompleteReason();
	}

//	Getter methods

	public String getInputFileName() {		return convertPanel.getInputFileName(); }
	public String getOutputFileName() {		return convertPanel.getOutputFileName();	}
	public String getAramcoFileName() {		return convertPanel.getAramcoFileName();	}
	public int getShotOffset(){ 		return convertPanel.getShotOffset();	}	
	public int getShotDecimate(){ 		return convertPanel.getShotDecimate();	}
	public int get_ia(){ 				return convertPanel.get_ia();	}
	/**
	 * Returns whatever code Project2DPanel last wrote into the panel, or its starting value 2 if
	 * no projection button has been clicked.
	 */
	public int get_isr(){ 				return convertPanel.get_isr();	}
	public int getSRDUnit() {			return convertPanel.getSRDUnit();	}
	public float get_degree(){ 			return convertPanel.get_degree();	}
	
	/**
	 * Disables Apply before starting the thread, so a second click cannot launch a parallel run;
	 * the method returns at once and the work continues on RunTask.
	 */
	public void convert3Dto2D() {
		actionPanel.getApplyButton().setEnabled(false);
		RunTask runTask = new RunTask();
		runTask.start();
	}
	
	/**
	 * Runs off the event thread, so the getter calls inside run() read the panel values when the
	 * call is made, not when Apply was validated.
	 */
	class RunTask extends Thread implements project2d.IterationListener {
		public RunTask() {
		}
		public void run() {
			// Pauses 100 ms before starting; any exception from the sleep, including an interrupt,
			// is ignored.
			try { Thread.sleep(100); } catch (Exception e) {}
			try {
					project2d runner = new project2d();
					runner.addIterationListener(this);
					// A non-zero status ends the run with project2d's error message; zero counts
					// as success.
					int status = runner.run(
						getInputFileName(),get_isr(),get_ia(),0,0, get_degree(),getOutputFileName(),
						getAramcoFileName(),getShotOffset(),getShotDecimate(), getSRDUnit()
					);
					if (status != 0) {
						String msg = "Project Picks has been terminated.\n" +
							project2d.getErrorMessage();
						JOptionPane.showMessageDialog(
							frame,
							msg,
							"Error",
							JOptionPane.ERROR_MESSAGE
						);
					} else {					
						String msg = "Project Picks has been completed.";
						JOptionPane.showMessageDialog(frame,msg,"Info", JOptionPane.INFORMATION_MESSAGE);
						// Resets the view's progress indicator to 0 after a successful run; the
						// failure paths leave it at its last fraction.
						view.statusUpdate(0);
					}
			} catch (Exception e) {
					// Logs the exception message and shows it; the run ends without a retry.
					MsgLog.appWrite(e.getMessage());
					JOptionPane.showMessageDialog(
					frame,
					e.getMessage(),
					"Error",
					JOptionPane.ERROR_MESSAGE
				);
			} finally {
					// Runs after success, failure or exception, so Apply is always enabled again
					// and dispose can clear references once more.
					actionPanel.getApplyButton().setEnabled(true);
			}
		}
		/**
		 * Converts the runner's count into a fraction for the view. For example, iteration 25 of
		 * sum 100 gives 0.25; with sum 0, float division yields NaN or Infinity instead of
		 * throwing.
		 */
		public void iterationComplete(int iteration, int sum) {
			float v = (float) iteration / (float) sum;
			view.statusUpdate(v);
		}
	}
	
	/**
	 * FormPanel subclass whose fields hold the current choices; ok() calls its isComplete, and
	 * RunTask reads it through the dialog's getters.
	 */
	class ConvertPanel extends FormPanel {
  		Frame parentFrame;
		Project3dPickto2dDialog parent;

		FilePanel inputFileField;
		FilePanel outputFileField;  
		FilePanel aramcoFileField;
		JRadioButton ia2dButton;
		JRadioButton ia3dButton;
		JRadioButton ia4dButton;
		JRadioButton meterButton;
		JRadioButton feetButton;
		
		/**
		 * Geometry mode is -1 until a survey button is clicked, then 0 for project, 1 for rotate
		 * and 2 for relative to first shot; isComplete rejects -1.
		 */
		int ia = -1;
		/**
		 * Projection code, overwritten by Project2DPanel with 0, 1 or 2.
		 */
		int isr = 2;
		/**
		 * Rotation azimuth, changed only by a parsable entry in rotateDialog.
		 */
		float degree = 0.0F;
		UIntField shotOffsetField;
		UIntField decimateField;
		/**
		 * Units for the geometry coordinates; meterButton and feetButton are the separate units
		 * for SRD elevation.
		 */
		JRadioButton	imeter;
		JRadioButton	ifeet;
		
		public ConvertPanel(Frame parentFrame, Project3dPickto2dDialog parent) {
			this.parentFrame = parentFrame;
			this.parent = parent;
			init();
		}
		
		public String getInputFileName() {	return inputFileField.getFileName();	}
		public String getOutputFileName() {	return outputFileField.getFileName();	}
		public String getAramcoFileName() {	return aramcoFileField.getFileName();	}
		public int get_ia(){				return ia;	}
		/**
		 * SRD unit code is 1 for meter and otherwise 2, so feet is the only other case.
		 */
		public int getSRDUnit(){
			if(meterButton.isSelected()) return 1;		
			else return 2;
		}
		public int get_isr(){				return isr;	}
		public float get_degree(){			return degree;}
		/**
		 * Falls back to 0 if the field cannot produce a value. isComplete rejects the same
		 * exception before a run starts, but text edited after validation can still reach this
		 * fallback.
		 */
		public int getShotOffset(){
			int value = 0;
			try{
				value = shotOffsetField.getValue();
			}catch (Exception e) {}
			return value;	
		}
		public int getShotDecimate(){
			int value = 0;
			try{
				value = decimateField.getValue();
			}catch (Exception e) {}
			return value;	
		}
		public String get_incompleteReason() {	return incompleteReason;	}
		
		private void init() {
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			setLayout(layout);

			// Make the "Input File" line panel.
			int row = 0;
			inputFileField = new FilePanel("Input TOMO+ 3D Pick File",
										   "Input TOMO+ 3D Pick File",
										   FilePanel.LOAD, true, "*.3dttb");
			inputFileField.setColumns(30);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets(0, 0, 0, 0);
			layout.setConstraints(inputFileField, c);
			add(inputFileField);

			// survey panel
		     JPanel panel = new JPanel();
		     panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		     panel.setBorder(
		       new TitledBorder(new EtchedBorder(), "Creating 2D Survey Geometry",
		      TitledBorder.LEFT, TitledBorder.TOP, null, Color.darkGray));
			     c.gridx = 0;
			     c.gridy = row++;
			     c.weightx = 0.0;
			     c.weighty = 0.0;
			     c.fill = GridBagConstraints.NONE;
			     c.anchor = GridBagConstraints.WEST;
			     c.insets = new Insets(10, 0, 0, 0);
			     layout.setConstraints(panel, c);
			     add(panel);
				ia2dButton = new JRadioButton("Project to a 2D Profile  ");
				panel.add(ia2dButton);
				ActionListener listener = new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Sets the mode before opening the projection dialog, so the mode is
							// recorded even if that dialog is closed without a choice.
							ia = 0;
							project2dDialog();
						}
					};
				ia2dButton.addActionListener(listener);
				ia3dButton = new JRadioButton("Rotate to a 2D Profile  ");
				panel.add(ia3dButton);
				listener = new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Mode 1 is set even if the angle prompt is cancelled or rejected, and
							// degree then keeps its previous value.
							ia = 1;
							rotateDialog();
						}
					};
				ia3dButton.addActionListener(listener);
				ia4dButton = new JRadioButton("Relative to 1st Shot");
				panel.add(ia4dButton);
				listener = new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							ia = 2;
						}
					};
				ia4dButton.addActionListener(listener);
				ButtonGroup buttonGroup = new ButtonGroup();
				buttonGroup.add(ia2dButton);
				buttonGroup.add(ia3dButton);
				buttonGroup.add(ia4dButton);
			
			JLabel label = new JLabel("Geometry Coordinate in: ");
			c.gridx = 0;
			// The label and both unit buttons share this row and column 0, kept apart only by left
			// insets of 0, 150 and 220 pixels; only the last button advances row.
			c.gridy = row;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 0, 0, 0);
			layout.setConstraints(label, c);
			add(label);			
			imeter = new JRadioButton("meter");
			c.gridx = 0;
			c.gridy = row;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 150, 0, 0);
			layout.setConstraints(imeter, c);
			add(imeter);
			listener = new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						parent.iunit = 1;
						// Switching the unit resets the offset field to that unit's default,
						// replacing any value typed before.
						shotOffsetField.setValue(3000);
					  }
				};
			imeter.addActionListener(listener);	
			ifeet = new JRadioButton("feet");
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 220, 0, 0);
			layout.setConstraints(ifeet, c);
			add(ifeet);
			listener = new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						parent.iunit = 2;
						shotOffsetField.setValue(9843);
					  }
				};
			ifeet.addActionListener(listener);	
				ButtonGroup igroup = new ButtonGroup();
				igroup.add(imeter);
				igroup.add(ifeet);
				// setSelected fires no ActionEvent, so iunit keeps its field default of 1 and the
				// offset keeps the 3000 set below.
				imeter.setSelected(true);
				
			shotOffsetField = new UIntField(1, "Max Shot Offset Allowed : ");
			shotOffsetField.setColumns(6);
			shotOffsetField.setValue(3000);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.insets = new Insets(10, 0, 0, 0);
			c.anchor = GridBagConstraints.WEST;
			layout.setConstraints(shotOffsetField, c);
			add(shotOffsetField);
				
			decimateField = new UIntField(1, "Decimate Shots: Select Every ith Shot:");
			decimateField.setValue(4);
			decimateField.setColumns(4);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.insets = new Insets(10, 0, 0, 0);
			c.anchor = GridBagConstraints.WEST;
			layout.setConstraints(decimateField, c);
			add(decimateField);

			aramcoFileField = new FilePanel("Input Northwind SRD File*", "Input Northwind SRD File*", FilePanel.LOAD, true);
			aramcoFileField.setColumns(30);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets(10, 0, 0, 0);
			layout.setConstraints(aramcoFileField, c);
			add(aramcoFileField);
			
			label = new JLabel("SRD Elevation in: ");
			c.gridx = 0;
			c.gridy = row;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 0, 0, 0);
			layout.setConstraints(label, c);
			add(label);			
			meterButton = new JRadioButton(" meter ");
			c.gridx = 0;
			c.gridy = row;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 150, 0, 0);
			layout.setConstraints(meterButton, c);
			add(meterButton);
			
			feetButton = new JRadioButton(" feet ");
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 220, 0, 0);
			layout.setConstraints(feetButton, c);
			add(feetButton);
			ButtonGroup bGroup = new ButtonGroup();
			bGroup.add(meterButton);
			bGroup.add(feetButton);
			// Uses the same shared-row layout as the geometry units; getSRDUnit reads this
			// selection at run time.
			meterButton.setSelected(true);

			outputFileField = new FilePanel("Output TOMO+ 2D Pick File",
												"Output TOMO+ 2D Pick File",
												FilePanel.SAVE, true, "*.tt");
			outputFileField.setColumns(30);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets(10, 0, 0, 0);
			layout.setConstraints(outputFileField, c);
			add(outputFileField);

		}
	   /**
	    * Opens a new modeless Project2DDialog on each click; dialogs from earlier clicks stay
	    * open, and all of them write into this panel's isr.
	    */
	   public void project2dDialog(){
			Frame frame = JOptionPane.getFrameForComponent(parent);
	   		Project2DDialog pDialog = new Project2DDialog(frame, parent);
	   		pDialog.pack();
	   		WindowUtil.showCentered(pDialog);
	   }
	   public void rotateDialog(){
			// Cancelling returns null and leaves degree unchanged. Text that Float cannot parse
			// also leaves it unchanged and shows an error; for example, 45.5 sets 45.5 but abc
			// does not.
			Frame frame = JOptionPane.getFrameForComponent(this);  
			String s = JOptionPane.showInputDialog(frame, "Rotation Angle (Azimuth) for New Coordinate System");
			if(s==null){return;}
			try{
				Float f = new Float(s);
				degree = f.floatValue();
			}catch (Exception nfe){
				String msg = "Rotation Angle is invalid.";
				JOptionPane.showMessageDialog(
						frame,
						msg,
						"Error",
						JOptionPane.ERROR_MESSAGE);
			}
	   }
		/**
		 * Checks, in order, the geometry mode, the two numeric fields, the input file and the
		 * output file, and keeps only the first failure's reason; the SRD file is not checked.
		 */
		public boolean isComplete() {
			completeChecked = true;
			incompleteReason = "Panel is imcomplete complete";
			if(ia == -1) {
				incompleteReason = "2D Survey Geometry must be specified.\n";
				return false;
			}
			try{
				// The values are discarded; calling getValue only tests whether each field can be
				// parsed.
				shotOffsetField.getValue();
				decimateField.getValue();
			}catch (Exception e) {
				incompleteReason = e.getMessage();
				return false;
			}
			if (!inputFileField.isComplete()) {
				incompleteReason = "Input file name is invalid.\n" +
								   inputFileField.getIncompleteReason();
				return false;
			}
			if (!outputFileField.isComplete()) {
				incompleteReason = "Output file name is invalid.\n" +
								   outputFileField.getIncompleteReason();
				return false;
			}
			return true;
		}
	}
}
