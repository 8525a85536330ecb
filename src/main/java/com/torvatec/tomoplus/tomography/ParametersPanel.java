/*
 * Shows the inversion settings as text fields, seeds velocity bounds from the parent's grid model
 * file, and caches parsed values that the getters return. isComplete does the parsing: it reads
 * the iteration, smoothing, ratio and grid factor fields into the cached numbers, so the getters
 * reflect only the last parse. Pressing Enter in the iteration, smoothing or grid factor fields
 * calls updateParms. updateParms revalidates, pushes allowed changes into the parent's running
 * parameters, saves them, and rebuilds the progress plot when the iteration count changed.
 */
package com.torvatec.tomoplus.tomography;

import com.torvatec.Debug;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.util.DataRound;
import com.torvatec.util.MachineDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * The <code>ParametersPanel</code> displays and allows the tomography
 * parameters to be edited.
 */
class ParametersPanel extends FormPanel implements KeyListener, ActionListener{
  /**
   * Supplies the grid model file, the running parameters, the progress dialog and the app whose
   * progress plot updateParms replaces.
   */
  TomographyControlPanel parent;

  Field iterationsField;
  Field minVelocityField;
  Field maxVelocityField;
  Field smoothingField;
  Field smoothingRatioField;
  Field con1stField;
  Field con2ndField;
  Field dxField;
  Field dzField;

  /**
   * Set by getVelocity from the model file; -1 means no file or a read failure, and then init
   * leaves the matching field blank.
   */
  float minVelocity;
  float maxVelocity;
  /**
   * Start values shown in the fields; isComplete overwrites each one with the parsed text.
   */
  float smoothing = 1.0f;
  float smoothingXZ = 4.0f;
  int iterationCount = 10;
  int dx = 1;
  int dz = 1;

  public ParametersPanel(TomographyControlPanel parent) {
    this.parent = parent;

    // Must run before init, which fills the velocity fields only when these values are positive.
    getVelocity();

    init();
    addKeyListener(this);
  }

  /**
   * Parses the six header tokens and keeps only the unit, then scans the first token of each later
   * line for the largest velocity. The minimum becomes the air velocity for the unit: 350 for unit
   * 1, 1148 for unit 2 and 0 otherwise. The maximum is the largest value times 1.2, truncated and
   * then rounded up by DataRound. A largest value of 2000 gives 2400 before rounding.
   */
  private void getVelocity() {
    if(parent.gridmodelFile == null) {
      minVelocity = -1;
      maxVelocity = -1;
      return;
    }
    BufferedReader bis = null;
    try {
      bis = new BufferedReader(new FileReader(parent.gridmodelFile));
      String line = bis.readLine();
      StringTokenizer st = new StringTokenizer(line);

      // header: nx, nz, dx, dz, max depth (validated only), then unit
      Integer.parseInt(st.nextToken().trim());   
      Integer.parseInt(st.nextToken().trim());  
      Float.parseFloat(st.nextToken().trim());   
      Float.parseFloat(st.nextToken().trim()); 
      Float.parseFloat(st.nextToken().trim());
      int unit = Integer.parseInt(st.nextToken().trim()); 

      float airVelocity = 0;
      if(unit == 1)
	airVelocity = 350;
      else if(unit == 2)
	airVelocity = 1148;

      float velocity = 0;
      float minv = 0;
      int count = 0;

      // A blank line makes nextToken throw, which reaches the catch and resets both bounds to -1.
      while((line = bis.readLine()) != null) {
	st = new StringTokenizer(line);
	float v = Float.parseFloat( st.nextToken().trim() );
	if(velocity < v) velocity = v;
	if(count == 0 && velocity > airVelocity) {
	  count = 1;
	  minv = velocity;
	}
      }
      maxVelocity = (int)(velocity * 1.2f);

      DataRound round = new DataRound();
      minVelocity = airVelocity;
      maxVelocity = round.roundUp(maxVelocity);
    }
    catch(Exception e) {
      Debug.printStackTrace(e);
      minVelocity = -1;
      maxVelocity = -1;
    }
    finally {
      Debug.closeQuietly(bis);
    }
  }

  private void init() {
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    setLayout(layout);

    int row = 0;
    iterationsField = new Field("Number Of Iterations", "", 0, 127);
    // The listener goes on the inner text field, so Enter typed there reaches keyPressed.
    iterationsField.getTextField().addKeyListener(this);
    iterationsField.setText(""+iterationCount);
    iterationsField.setColumns(5);
    c.gridx = 0;
    c.gridy = row;
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(10, 0, 0, 0);
    c.anchor = GridBagConstraints.WEST;
    layout.setConstraints(iterationsField, c);
    add(iterationsField);

    minVelocityField = new Field("Minimum Velocity ", "", 0, 130);
    if(minVelocity>0)
      minVelocityField.setText(""+minVelocity);
    minVelocityField.setColumns(5);

    maxVelocityField = new Field("Maximum Velocity ", "", 0, 130);
    if(maxVelocity>0)
      maxVelocityField.setText(""+maxVelocity);
    maxVelocityField.setColumns(5);

    // Both branches build the same field; the machine type only changes the left inset set below.
    if(MachineDialog.MACHINE_TYPE == 1){
	smoothingField = new Field("Smoothing Control", "", 0, 80);
    }
    else{
	smoothingField = new Field("Smoothing Control", "", 0, 80);
    }
    smoothingField.setText(""+smoothing);
    smoothingField.setColumns(5);
    c.gridx = 0;
    // Shares row 0 with the iteration field and is pushed right by its left inset.
    c.gridy = row;
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
     if(MachineDialog.MACHINE_TYPE == 1){
	 c.insets = new Insets(10, 275, 0, 0);
     }else{
	 c.insets = new Insets(10, 245, 0, 0);
     }
    c.anchor = GridBagConstraints.WEST;
    layout.setConstraints(smoothingField, c);
    add(smoothingField);

    smoothingField.getTextField().addKeyListener(this);

    smoothingRatioField =
     new Field("X/Z Smoothing Ratio", "", 0, 135);
    smoothingRatioField.setText(""+smoothingXZ);
    smoothingRatioField.setColumns(5);
    c.gridx = 0;
    // The post-increment keeps this field on row 0 and moves later rows down; dx and dz share row
    // 2 the same way.
    c.gridy = row++;
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.insets = new Insets(10, 240, 0, 0);
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    layout.setConstraints(smoothingRatioField, c);

    con1stField = new Field("1st-Order Continuity ", "", 0, 127);
    con1stField.setColumns(5);
    con1stField.setText("1.0");
    c.gridx = 0;
    c.gridy = row;
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 2, 0, 0);
    layout.setConstraints(con1stField, c);

    con2ndField = new Field("2nd-Order Continuity ", "", 0, 130);
    con2ndField.setColumns(5);
    con2ndField.setText("1.0");
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(10, 240, 0, 0);
    c.anchor = GridBagConstraints.WEST;
    layout.setConstraints(con2ndField, c);

    dxField = new Field("Inversion Grid Factor ", "X", 0, 121);
    dxField.setColumns(5);
    dxField.setText("1");
    c.gridx = 0;
    c.gridy = row;
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(10, 0, 0, 0);
    c.anchor = GridBagConstraints.WEST;
    layout.setConstraints(dxField, c);
    add(dxField);

    dxField.getTextField().addKeyListener(this);
    // The machine type sets dz's sizing; the 282-pixel inset puts it after dx on the same row.
    if(MachineDialog.MACHINE_TYPE == 1)
        dzField = new Field("Z", null, 90, 80);
    else
        dzField = new Field("Z", null, 45, 70);
    
    dzField.setColumns(5);
    dzField.setText("1");
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(10, 282, 0, 0);
    c.anchor = GridBagConstraints.WEST;
    layout.setConstraints(dzField, c);
    add(dzField);

    dzField.getTextField().addKeyListener(this);
  }

  /**
   * Applies edits while a run is in progress, and does nothing without a progress dialog. The
   * fields are parsed again through isComplete before the cached getters are read; an invalid
   * field is reported. Any other rejection restores the field. Both return before saving.
   */
  public void updateParms() {
     if(parent.progressDialog == null) return;
     if(!isComplete()) {
        JOptionPane.showMessageDialog(null, incompleteReason);
        return;
     }

     int newIterValue = 0;
     int oldIterValue = parent.parms.iterationCount; //save for comparison

     try {
       newIterValue = getIterationCount();
       // Smoothing is written into the running parameters before the iteration checks. If a later
       // check refuses, that change stays in memory but is not saved.
       if(parent.parms.smoothing != getSmoothing()) {
          // Smoothing is frozen once the progress dialog reaches the last or next-to-last
          // iteration; with 10 iterations, iteration 9 is too late. The field is then reset to the
          // running value.
          if(parent.progressDialog.iteration >= oldIterValue-1 ) {
             JOptionPane.showMessageDialog(null, "It is too late to change "
            + "the Smoothing now.");
             smoothingField.setText(parent.parms.smoothing+"");
             return;
          }
          parent.parms.smoothing = getSmoothing();
       }

       if(parent.parms.iterationCount != getIterationCount()) {
          // The new count must be at least two more than the current iteration: at iteration 4, 6
          // is accepted and 5 is refused.
          if( newIterValue <= parent.progressDialog.iteration+1) {
             JOptionPane.showMessageDialog(null, "Please enter a "+
                   "value greater than current iteration");
             iterationsField.setText(parent.parms.iterationCount+"");
             return;
          }
          if(parent.progressDialog.iteration >= oldIterValue-1 ) {
             JOptionPane.showMessageDialog(null, "It is too late to change "+
                   "the Number Of Iterations now.");
             iterationsField.setText(parent.parms.iterationCount+"");
             return;
          }
          parent.parms.iterationCount = getIterationCount();
       }
       // Any difference in either grid factor restores both fields and skips the save.
       if( (parent.parms.dx != getDX() ) ||
           (parent.parms.dz != getDZ()) ) {
          JOptionPane.showMessageDialog(null, "Inversion Grid Factor"+
            " can not be changed.");
          dxField.setText(parent.parms.dx+"");
          dzField.setText(parent.parms.dz+"");
          return;
       }
       // The save happens only after every check passes; parmsChanged 1 marks an edit, and 2 below
       // also marks a plot refresh.
       parent.parms.save( parent.getParmFileName() );
       parent.parms.parmsChanged = 1;

       if(MachineDialog.MACHINE_TYPE == 1)
          parent.progressDialog.saveControlFile();

       if(oldIterValue != getIterationCount() ) {
             //refresh the plot
         parent.parms.parmsChanged = 2; //plot flag
         // Builds a new plot from the updated parameters and swaps it in; invalidate before the
         // add and validate after let the panel lay out the new child before repaint.
         parent.app.progressPlot = new ProgressPlot(parent.parms);
         parent.app.progressPanel.removeAll();
         parent.app.progressPanel.invalidate();
         parent.app.progressPanel.add(parent.app.progressPlot);
         parent.app.progressPanel.validate();
         parent.app.progressPanel.repaint();
       }

       } catch (Exception e) {
           // Failures from saving or writing the control file are shown in a dialog, and the
           // fields keep their new text.
           e.printStackTrace();             
           JOptionPane.showMessageDialog(null, "The parameters could not be "
                 + "updated: " + e.getMessage());
        }
  }

  @Override
  public void keyPressed(KeyEvent ke) {
    // Only Enter applies edits; other keys do nothing.
    if(ke.getKeyCode() == KeyEvent.VK_ENTER) {
      updateParms();
    }
  }
  @Override
  public void keyReleased(KeyEvent ke) {
  }
  @Override
  public void keyTyped(KeyEvent ke) {
  }

  @Override
  public void actionPerformed(ActionEvent ae) {
  }

  /**
   * Returns the value from the last isComplete parse, or 10 before any parse.
   */
  public int getIterationCount() {
    return iterationCount;
  }

  /**
   * Unlike the cached getters, this parses the field on every call and throws
   * InvalidFieldException when the text is not a float.
   */
  public float get1stContinuity() throws InvalidFieldException {
    String text = con1stField.getText();
    float val = 0;

    try {
      val = Float.valueOf(text).floatValue();
    } catch(NumberFormatException nfe) {
      throw new InvalidFieldException("1st-Order Continuity must be "
        + "a decimal number.");
    }

    return val;
  } 

  public float get2ndContinuity() throws InvalidFieldException {
    String text = con2ndField.getText();
    float val = 0;

    try {
      val = Float.valueOf(text).floatValue();
    } catch(NumberFormatException nfe) {
      throw new InvalidFieldException("2nd-Order Continuity must "
        + "be a decimal number.");
    }
    
    return val;
  } 

  /**
   * Cached by isComplete; starts at 1.
   */
  public int getDX() {
    return dx;
  }

 
  public int getDZ() {
    return dz;
  }

  public float getSmoothing() {
    return smoothing;
  }

  public float getSmoothingRatio() {
    return smoothingXZ;
  }
    
  /**
   * Parses the fields in a fixed order and sets incompleteReason before each one, so a parse
   * exception or a bad value returns false with the matching message. Each cached value is
   * assigned before its check, so a failure leaves the earlier values and the rejected value in
   * the cache. Iterations, smoothing and both grid factors must be above zero; the smoothing ratio
   * only has to be non-negative.
   */
  @Override
  public boolean isComplete() {

    try {
      incompleteReason = "The number of iterations is invalid.";
      iterationCount = Integer.parseInt(iterationsField.getText());
      if (iterationCount <= 0)
	return false;


      incompleteReason = "Smoothing parameter must be a positive" +
                         " number.";
      smoothing = Float.parseFloat(smoothingField.getText());
      if (smoothing <= 0)
	return false;


      incompleteReason = "Smoothing ratio parameter must be a positive" +
                         " number."; 
      smoothingXZ = Float.parseFloat(smoothingRatioField.getText());
      if (smoothingXZ < 0)
	return false;


      incompleteReason = "Inversion Grid Size DX is invalid.";
      dx = Integer.parseInt(dxField.getText());
      if (dx <= 0)
	return false;
 
      incompleteReason = "Inversion Grid Size DZ is invalid.";
      dz = Integer.parseInt(dzField.getText());
      if (dz <= 0)
	return false;

    } catch (Exception ife) {
      return false;
    }

    // Set only when every field passes.
    completeChecked = true;

    return true;
  }
}
