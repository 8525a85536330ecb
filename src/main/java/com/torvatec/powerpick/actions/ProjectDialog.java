/*
 * Shows a modal dialog that collects processing parameters and then starts building a project from
 * SEG-Y shots. Two checkboxes, Velocity Reduction and Elevation Correction, decide which velocity
 * and datum fields can be edited. The fields are first filled from the constructor's arguments,
 * with times shown in milliseconds. Pressing OK runs ok(), which reads the text back, converts
 * milliseconds to seconds and checks the moveout velocity. It then calls apply(), which deletes
 * any existing SEG-Y file, shows the listener's frame and passes every parameter to a
 * ProjectBuilder. cancelled() tells the caller whether apply() was reached.
 */
package com.torvatec.powerpick.actions;

import com.torvatec.gui.util.Field;
import com.torvatec.powerpick.PowerPickListener;
import com.torvatec.segy.Shot;
import com.torvatec.util.ActionPanel;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class ProjectDialog extends JDialog {

  private static final long serialVersionUID = 1L;

  private PowerPickListener listener;

  private Field shiftField, maxField, velField, moveveloField, datumField;
  private JCheckBox eleBtn;
  private JCheckBox cvBtn;
  /**
   * Every parameter starts at -1.0102f and keeps that value unless ok() overwrites it, so any
   * value the user did not supply reaches ProjectBuilder unchanged.
   */
  private float shiftTime = -1.0102f;
  private float finalDatum = -1.0102f;
  private float repVelocity = -1.0102f;
  private float moveoutVelocity = -1.0102f;
  private float lowcutFrequence = -1.0102f;
  private float highcutFrequence = -1.0102f;
  private float minShotOffset = -1.0102f;
  private float maxShotOffset = -1.0102f;
  private float shotInterval = -1.0102f;
  private float recInterval = -1.0102f;
  private float time1 = -1.0102f;
  private float time2 = -1.0102f;
  private Shot[] shots;
  /**
   * Only apply() sets this to false, so Cancel, a parse error or a rejected velocity all leave it
   * true.
   */
  private boolean cancelled = true;
  private NumberFormat format;

  public ProjectDialog(final PowerPickListener listener, final float shotInt,
      final float recInt, final float minOffset, final float maxOffset,
      final float numTrace, final double maxTime, final Shot[] shots, final float shiftTime,
  		final float moveVelocity, final float repVelocity, final float finalDatum, final boolean applyDatum,
  		final boolean applyVelocity) {
    super(listener.getFrame(), "Choose parameters");
    this.listener = listener;
    shotInterval = shotInt;
    recInterval = recInt;
    minShotOffset = minOffset;
    maxShotOffset = maxOffset;
    this.shots = shots;
    // The shift time, velocities and datum passed in only fill the text fields; the float fields
    // with the same names are set later, in ok().
    initGUI(maxTime, shiftTime, moveVelocity, repVelocity, finalDatum, applyDatum, applyVelocity);
    // Because the dialog is modal, the caller's setVisible(true) blocks until Cancel or a
    // successful OK disposes it; the caller can then check cancelled().
    setModal(true);
    pack();
  }

  private void initGUI(final double maxTime, final float shiftTime, final float moveVelocity,
  		final float repVelocity, final float finalDatum, final boolean applyDatum,
  		final boolean applyVelocity) {

    final Container contentPane = getContentPane();
    final GridBagLayout layout = new GridBagLayout();
    final GridBagConstraints constraints = new GridBagConstraints();
    contentPane.setLayout(layout);
    // Locale.ROOT with grouping turned off keeps the shown text in a form Float.parseFloat can
    // read back, with a '.' separator and no thousands commas; at most two decimals are shown, so
    // 12.345 appears as 12.35.
    format = NumberFormat.getNumberInstance(Locale.ROOT);
    format.setGroupingUsed(false);
    format.setMaximumFractionDigits(2);

    int row = 0;

    // Each component gets the next gridy in a single column, so the order of these blocks sets the
    // top-to-bottom order of the dialog.
    cvBtn = new JCheckBox("Velocity Reduction", applyVelocity);
    constraints.gridx = 0;
    constraints.gridy = row++;
    constraints.weightx = 1.0;
    constraints.weighty = 0.0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(0, 10, 0, 10);
    layout.setConstraints(cvBtn, constraints);
    contentPane.add(cvBtn);

    // Toggling either checkbox recomputes which fields are enabled through updateStatus().
    ActionListener actionListener = new ActionListener() {
    	
    	public void actionPerformed(final ActionEvent e) {
    		updateStatus();
    	}
    };

    cvBtn.addActionListener(actionListener);
           
    eleBtn = new JCheckBox("Elevation Correction", applyDatum);
    constraints.gridx = 0;
    constraints.gridy = row++;
    constraints.weightx = 1.0;
    constraints.weighty = 0.0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(0, 10, 0, 10);
    layout.setConstraints(eleBtn, constraints);
    contentPane.add(eleBtn);
    
    actionListener = new ActionListener() {
    	
    	public void actionPerformed(final ActionEvent e) {
    		updateStatus();
    	}
    };

    eleBtn.addActionListener(actionListener);
    
    shiftField = new Field("Shift Time (ms): ", null, 0, 0);
    shiftField.setColumns(6);
    // Seconds are shown as milliseconds; a shift time of 0.02 s shows as "20".
    shiftField.setText(format.format(shiftTime * 1000.0f));
    constraints.gridx = 0;
    constraints.gridy = row++;
    constraints.weightx = 1.0;
    constraints.weighty = 0.0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.EAST;
    constraints.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(shiftField, constraints);
    contentPane.add(shiftField);

    maxField = new Field("Max Time (ms): ", null, 0, 0);
    maxField.setColumns(6);
    maxField.setText(format.format(maxTime * 1000.0));
    constraints.gridx = 0;
    constraints.gridy = row++;
    constraints.weightx = 1.0;
    constraints.weighty = 0.0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.EAST;
    constraints.insets = new Insets(0, 10, 0, 10);
    layout.setConstraints(maxField, constraints);
    contentPane.add(maxField);

    moveveloField = new Field("Moveout Velocity: ", null, 0, 0);
    moveveloField.setColumns(6);
    moveveloField.setText(format.format(moveVelocity));
    // The moveout field starts out following applyVelocity, and the replacement velocity and datum
    // fields follow applyDatum further down, which matches what updateStatus() later enforces.
    moveveloField.setEnabled(applyVelocity);
    constraints.gridx = 0;
    constraints.gridy = row++;
    constraints.weightx = 1.0;
    constraints.weighty = 0.0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.EAST;
    constraints.insets = new Insets(0, 10, 0, 10);
    layout.setConstraints(moveveloField, constraints);
    contentPane.add(moveveloField);
        
    velField = new Field("Replacement Velocity: ", null, 0, 0);
    velField.setColumns(6);
    velField.setText(format.format(repVelocity));
    constraints.gridx = 0;
    constraints.gridy = row++;
    constraints.weightx = 1.0;
    constraints.weighty = 0.0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.EAST;
    constraints.insets = new Insets(0, 10, 0, 10);
    layout.setConstraints(velField, constraints);
    contentPane.add(velField);

    datumField = new Field("Final Datum: ", null, 0, 0);
    datumField.setColumns(6);
    datumField.setText(format.format(finalDatum));
    constraints.gridx = 0;
    constraints.gridy = row++;
    constraints.weightx = 1.0;
    constraints.weighty = 0.0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.EAST;
    constraints.insets = new Insets(0, 10, 0, 10);
    layout.setConstraints(datumField, constraints);
    contentPane.add(datumField);

    velField.setEnabled(applyDatum);
    datumField.setEnabled(applyDatum);

    final ActionPanel actionPanel = new ActionPanel();
    constraints.gridx = 0;
    constraints.gridy = row++;
    constraints.weightx = 0.0;
    constraints.weighty = 0.0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.CENTER;
    constraints.insets = new Insets(20, 10, 10, 10);
    layout.setConstraints(actionPanel, constraints);
    contentPane.add(actionPanel);

    // Cancel only hides and disposes the dialog, so cancelled stays true and no parameter changes.
    actionListener = new ActionListener() {
      
    	@Override
      public void actionPerformed(final ActionEvent e) {
        setVisible(false);
        dispose();
      }
    };

    actionPanel.getCancelButton().addActionListener(actionListener);

    actionListener = new ActionListener() {
      
    	@Override
      public void actionPerformed(final ActionEvent e) {
        ok();
      }
    };

    actionPanel.getOkButton().addActionListener(actionListener);
  }

  /**
   * The moveout field always follows cvBtn, and the replacement velocity and datum fields always
   * follow eleBtn; the four branches cover every combination of the two checkboxes.
   */
  private void updateStatus() {
  	
  	if (cvBtn.isSelected() && eleBtn.isSelected()) {
  		velField.setEnabled(true);
  		datumField.setEnabled(true);
  		moveveloField.setEnabled(true);
  	}
  	else if (cvBtn.isSelected() && !eleBtn.isSelected()) {
  		velField.setEnabled(false);
  		datumField.setEnabled(false);
  		moveveloField.setEnabled(true);
  	}
  	else if (!cvBtn.isSelected() && eleBtn.isSelected()) {
  		moveveloField.setEnabled(false);
  		velField.setEnabled(true);
  		datumField.setEnabled(true);
  	}
  	else if (!cvBtn.isSelected() && !eleBtn.isSelected()) {
  		moveveloField.setEnabled(false);
  		velField.setEnabled(false);
  		datumField.setEnabled(false);
  	}
  }

  private void ok() {
    try {
      // Any unparsable entry throws NumberFormatException and the method returns silently with the
      // dialog still open; values already assigned earlier in this call stay changed.
      float time = Float.parseFloat(shiftField.getText());

      // A zero or negative entry leaves shiftTime as it was; "25" becomes 0.025 s.
      if (time > 0) shiftTime = time / 1000.0f;

      time = Float.parseFloat(maxField.getText());

      // A positive max time sets the window from 0 to that time in seconds, so "1500" gives time1
      // = 0 and time2 = 1.5; otherwise both keep their previous values.
      if (time > 0) {
        time1 = 0.0f;
        time2 = time / 1000.0f;
      }
      
      if (cvBtn.isSelected()) {
      	
      	moveoutVelocity = Float.parseFloat(moveveloField.getText());
      	
      	// A non-positive moveout velocity shows a message and keeps the dialog open, but
      	// moveoutVelocity already holds the rejected value.
      	if (moveoutVelocity <= 0) {
      		JOptionPane.showMessageDialog(ProjectDialog.this, "Velocity must be positive.");
      		
      		return;
      	}
      }
      
      if (eleBtn.isSelected()) {
      	
      	// Replacement velocity and final datum are parsed only while elevation correction is on,
      	// and their values are not range-checked.
      	repVelocity = Float.parseFloat(velField.getText());
      	finalDatum = Float.parseFloat(datumField.getText());
      }
    }
    
    catch (final NumberFormatException e) {
      return;
    }

    // Reached only when every enabled field parsed and the velocity check passed.
    apply();
  }

  public boolean cancelled() {
    return cancelled;
  }

  private void apply() {
  	
    cancelled = false;
    
    // The output path comes from the listener; the existing file there is removed before a new
    // build starts.
    File file = new File(listener.getSegyFileName());
    
    if (file.exists()) {
      listener.removeAll3D();
      
      // delete() is called twice and its result is ignored, so the build goes ahead whether or not
      // the file was removed.
      for (int i = 0; i < 2; i++) {
      	file.delete();
      }
    }
    
    // The listener's frame is made visible before the builder is created, in case it was still
    // hidden.
    if (!listener.getFrame().isVisible()) {
      listener.getFrame().setVisible(true);
    }
    
    // The builder receives the offsets and intervals stored by the constructor together with the
    // values set in ok(); the two frequency fields are never assigned in this class, so they keep
    // their initial value.
    ProjectBuilder builder = new ProjectBuilder(shiftTime, finalDatum, repVelocity, moveoutVelocity, lowcutFrequence, 
    		highcutFrequence, minShotOffset, maxShotOffset, shotInterval, recInterval, time1, time2, shots, listener);
    
    // start() is called before the dialog hides and disposes itself, so the builder is already
    // running when the modal call returns to the caller.
    builder.start();
    
    setVisible(false);
    dispose();
  } 
}
