/*
 * Builds a Swing form that collects file names and numeric settings for a residual statics run,
 * and moves them to and from a Parameters object. The constructor lays out six file pickers, eight
 * text fields and one check box in a single-column GridBagLayout, then seeds the stretch limit and
 * time shift defaults. Choosing a pilot stack file through its browse button can fill blank
 * filter, datum and velocity fields with values read at fixed byte positions of that file. A
 * caller should run isComplete, which returns the first problem message or null, before
 * getParameters, because getParameters parses each field with no checks of its own.
 */
package com.torvatec.thrustLine.stats.applystatics;

import com.torvatec.Debug;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * Implements FilePanel.BrowseButtonListener so the input pickers can report a chosen file together
 * with the ID each one passed to addBrowseButtonListener.
 */
public class InputPanel extends JPanel implements FilePanel.BrowseButtonListener {

  /**
   * The input pickers are registered with browse IDs 1 to 4 in this order; only ID 2, the pilot
   * stack picker, triggers any action in BrowseButton.
   */
  FilePanel inPrepSegyPanel, inStackSegyPanel, inVelocityPanel, inHorizonPanel;
  private FilePanel outStaticsPanel, outTracePanel;
  private Field finalDatumField, repVelocityField, bpfLowField1, bpfLowField2, bpfHighField1, bpfHighField2,
      limitField, timeShiftField;
  public JCheckBox termCBox;

  /**
   * init must run first because it creates every component; the two setText calls then give the
   * stretch limit and time shift starting values of 100 and 30, which setParameters keeps unless
   * the loaded values are positive.
   */
  public InputPanel() {
    init();
    limitField.setText("100");
    timeShiftField.setText("30");
	}

  private void init() {
    GridBagLayout layout = new GridBagLayout();
    // One constraints object is reused for every component; its settings persist between
    // setConstraints calls, so each block only needs to restate what differs, and a block that
    // omits fill or anchor inherits them from the block before.
    GridBagConstraints c = new GridBagConstraints();

    setLayout(layout);

    // Row counter: each component takes the next grid row, except the four bandpass fields, which
    // share one row.
    int row = 0;

    inPrepSegyPanel = new FilePanel("Input SEGY File", "Input SEGY File", JFileChooser.OPEN_DIALOG, true,
        "*_prep*.sgy");
    //
    // adding the browse button
    //
    inPrepSegyPanel.setColumns(36);
    inPrepSegyPanel.addBrowseButtonListener(this, 1);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(5, 10, 0, 10);
    layout.setConstraints(inPrepSegyPanel, c);
    add(inPrepSegyPanel);

    inStackSegyPanel = new FilePanel("Input Pilot Stack File", "Input Pilot Stack File", JFileChooser.OPEN_DIALOG,
    	      true, "*_rmsvel_*.sgy; *_stkvel_*.sgy; *_stats_pilot*.sgy");
    inStackSegyPanel.setColumns(36);
    inStackSegyPanel.addBrowseButtonListener(this, 2);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(5, 10, 0, 10);
    layout.setConstraints(inStackSegyPanel, c);
    add(inStackSegyPanel);

    inVelocityPanel = new FilePanel("Input Stacking Velocity File", "Input Pilot Stack SEGY File",
	      JFileChooser.OPEN_DIALOG, true, "*_rmsvel*.mdl; *_stkvel*.mdl; *.mdlx");
    inVelocityPanel.setColumns(36);
    inVelocityPanel.addBrowseButtonListener(this, 3);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(5, 10, 0, 10);
    layout.setConstraints(inVelocityPanel, c);
    add(inVelocityPanel);

    inHorizonPanel = new FilePanel("Input Correlation Window File", "Input Correlation Window File",
        JFileChooser.OPEN_DIALOG, true, "*.pline");
    inHorizonPanel.setColumns(36);
    inHorizonPanel.addBrowseButtonListener(this, 4);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(5, 10, 0, 10);
    layout.setConstraints(inHorizonPanel, c);
    add(inHorizonPanel);

    finalDatumField = new Field("Final Datum in Elevation :", null, 0, 0, 150);
    finalDatumField.setColumns(5);
    // From here the text fields use fill NONE and anchor WEST, so they keep their column width and
    // sit on the left instead of stretching across the panel like the file pickers.
    c.gridy = row++;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(5, 10, 0, 0);
    layout.setConstraints(finalDatumField, c);
    add(finalDatumField);

    repVelocityField = new Field("Replacement Velocity :", null, 0, 0, 150);
    repVelocityField.setColumns(5);
    c.gridy = row++;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(5, 10, 0, 0);
    layout.setConstraints(repVelocityField, c);
    add(repVelocityField);

    bpfLowField1 = new Field("Bandpass Filter (Hz) :", "f1", 0, 135, 150);
    bpfLowField1.setColumns(3);
    // The row is not advanced here or for f2 and f3, so all four bandpass fields sit in the same
    // cell and are spread out only by their left insets of 10, 210, 280 and 350 pixels.
    c.gridy = row;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(5, 10, 0, 0);
    layout.setConstraints(bpfLowField1, c);
    add(bpfLowField1);

    bpfLowField2 = new Field("f2", null, 0, 0, 15);
    bpfLowField2.setColumns(3);
    c.gridy = row;
    c.insets = new Insets(5, 210, 0, 0);
    layout.setConstraints(bpfLowField2, c);
    add(bpfLowField2);

    bpfHighField1 = new Field("f3", null, 0, 0, 15);
    bpfHighField1.setColumns(3);
    c.gridy = row;
    c.insets = new Insets(5, 280, 0, 0);
    layout.setConstraints(bpfHighField1, c);
    add(bpfHighField1);

    bpfHighField2 = new Field("f4", null, 0, 0, 15);
    bpfHighField2.setColumns(3);
    // f4 advances the row, so the stretch limit field starts on the next line.
    c.gridy = row++;
    c.insets = new Insets(5, 350, 0, 10);
    layout.setConstraints(bpfHighField2, c);
    add(bpfHighField2);

    limitField = new Field("Stretch Limit (%) :", null, 0, 0, 150);
    limitField.setColumns(5);
    c.gridy = row++;
    c.insets = new Insets(5, 10, 0, 0);
    layout.setConstraints(limitField, c);
    add(limitField);

    timeShiftField = new Field("Maximum Time Shift (ms) :", null, 0, 0, 150);
    timeShiftField.setColumns(5);
    c.gridy = row++;
    c.insets = new Insets(5, 10, 0, 0);
    layout.setConstraints(timeShiftField, c);
    add(timeShiftField);

    termCBox = new JCheckBox("Structure Term");
    c.gridy = row++;
    c.insets = new Insets(5, 10, 0, 0);
    layout.setConstraints(termCBox, c);
    add(termCBox);
    
    // The output pickers use a save dialog and get no browse listener, so picking an output file
    // never changes other fields.
    outStaticsPanel = new FilePanel("Output Surface-Consistent Statics File", "Output Surface-Consistent Statics File",
    	      JFileChooser.SAVE_DIALOG, true, "*_stats*.sts;*_stats*.3sts");
    outStaticsPanel.setColumns(36);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(5, 10, 0, 10);
    layout.setConstraints(outStaticsPanel, c);
    add(outStaticsPanel);
    

    outTracePanel = new FilePanel("Output Trace Statics File", "Output Trace Statics File",
    		JFileChooser.SAVE_DIALOG, true, "*_stats*.3dttb");
    outTracePanel.setColumns(36);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(5, 10, 0, 10);
    layout.setConstraints(outTracePanel, c);
    add(outTracePanel);
  }
  
  /**
   * Called by a FilePanel after a file is chosen. For the pilot stack picker, each of the six
   * dependent fields counts as missing when its text is null or only whitespace; if at least one
   * is missing, setRmsvelSegyParameters rewrites all six, including any the user had already
   * filled. When all six hold text, the file is not read.
   */
  public void BrowseButton(String segyFileName, int buttonID){
	// fill empty filter/datum/velocity fields from the chosen pilot stack file
	if(buttonID == 2)
	{
		String lowText1 = bpfLowField1.getText();
		String lowText2 = bpfLowField2.getText();
		String highText1 = bpfHighField1.getText();
		String highText2 = bpfHighField2.getText();
		String datumText = finalDatumField.getText();
		String velocityText = repVelocityField.getText();
		if(lowText1 != null)	if(lowText1.trim().length() == 0) lowText1 = null;
		if(lowText2 != null)	if(lowText2.trim().length() == 0) lowText2 = null;
		if(highText1 != null)	if(highText1.trim().length() == 0) highText1 = null;
		if(highText2 != null)	if(highText2.trim().length() == 0) highText2 = null;
		if(datumText != null)	if(datumText.trim().length() == 0) datumText = null;
		if(velocityText != null)	if(velocityText.trim().length() == 0) velocityText = null;
		if(lowText1 == null || lowText2 == null || highText1 == null || highText2 == null || datumText == null || velocityText == null)
		{
			setRmsvelSegyParameters(segyFileName);
		}
	}
  }
  /**
   * Returns null when every check passes, otherwise a message naming the first invalid entry,
   * checked in the order the fields appear. The message is assigned before each parse, so a
   * NumberFormatException or other exception from that step is caught and reports the step that
   * failed. Final datum accepts any parseable number, f1 may be zero, and the remaining numbers
   * must be greater than zero.
   */
  public String isComplete() {
    String incompleteReason = null;
    try {
      incompleteReason = "Input SEGY File is not valid.";
      // A blank or whitespace-only name fails; the file itself is not checked for existence here.
      if (inPrepSegyPanel.getFileName().trim().length() == 0) {
        return incompleteReason;
      }

      incompleteReason = "Input Pilot Stack File is not valid.";
      if (inStackSegyPanel.getFileName().trim().length() == 0) {
        return incompleteReason;
      }
      
      incompleteReason = "Input Stacking Velocity File is not valid.";
      if (inVelocityPanel.getFileName().trim().length() == 0) {
        return incompleteReason;
      }
      
      incompleteReason = "Input Correlation Window File is not valid.";
      if (inHorizonPanel.getFileName().trim().length() == 0) {
        return incompleteReason;
      }

      incompleteReason = "Output Surface-Consistent Statics File is not valid.";
      if (outStaticsPanel.getFileName().trim().length() == 0) {
        return incompleteReason;
      }
      
      incompleteReason = "Output Trace Statics File is not valid.";
      if (outTracePanel.getFileName().trim().length() == 0) {
        return incompleteReason;
      }
      
      incompleteReason = "Final Datum in Elevation is not valid.";
      float finalDat = Float.parseFloat(finalDatumField.getText().trim());

      incompleteReason = "Replacement Velocity is not valid.";
      float repVel = Float.parseFloat(repVelocityField.getText().trim());
      if (repVel <= 0) {
        return incompleteReason;
      }

      incompleteReason = "Bandpass Filter f1 is not valid.";
      float bpf1 = Float.parseFloat(bpfLowField1.getText().trim());
      if (bpf1 < 0) {
        return incompleteReason;
      }

      incompleteReason = "Bandpass Filter f2 is not valid.";
      float bpf2 = Float.parseFloat(bpfLowField2.getText().trim());
      if (bpf2 <= 0) {
        return incompleteReason;
      }

      incompleteReason = "Bandpass Filter f3 is not valid.";
      float bpf3 = Float.parseFloat(bpfHighField1.getText().trim());
      if (bpf3 <= 0) {
        return incompleteReason;
      }
      
      incompleteReason = "Bandpass Filter f4 is not valid.";
      float bpf4 = Float.parseFloat(bpfHighField2.getText().trim());
      if (bpf4 <= 0) {
        return incompleteReason;
      }
      
      incompleteReason = "Stretch Limit is not valid.";
      float li = Float.parseFloat(limitField.getText().trim());
      if (li <= 0) {
        return incompleteReason;
      }
     
      incompleteReason = "Maximum Time Shift is not valid.";
      float mtd = Float.parseFloat(timeShiftField.getText().trim());
      if (mtd <= 0) {
        return incompleteReason;
      }
    }
    catch (Exception e) {
      return incompleteReason;
    }
    return null;
  }

  /**
   * Copies trimmed file names and parsed numbers into parms. It relies on isComplete having
   * returned null, since an empty or non-numeric field makes Float.parseFloat throw and leaves
   * parms partly filled.
   */
  public void getParameters(Parameters parms) {
    parms.inPrepSegyFileName = inPrepSegyPanel.getFileName().trim();
    parms.inStackSegyFileName = inStackSegyPanel.getFileName().trim();
    parms.inVelocityFileName = inVelocityPanel.getFileName().trim();
    parms.inHorizonFileName = inHorizonPanel.getFileName().trim();
    parms.outStaticsFileName = outStaticsPanel.getFileName().trim();
    parms.outTraceFileName = outTracePanel.getFileName().trim();
    parms.finalDatum = Float.parseFloat(finalDatumField.getText().trim());
    parms.repVelocity = Float.parseFloat(repVelocityField.getText().trim());
    parms.bpfLow1 = Float.parseFloat(bpfLowField1.getText().trim());
    parms.bpfLow2 = Float.parseFloat(bpfLowField2.getText().trim());
    parms.bpfHigh1 = Float.parseFloat(bpfHighField1.getText().trim());
    parms.bpfHigh2 = Float.parseFloat(bpfHighField2.getText().trim());
    parms.limit = Float.parseFloat(limitField.getText().trim());
    parms.timeShift = Float.parseFloat(timeShiftField.getText().trim());
    // Stored as 1 when ticked and 0 otherwise, matching how setParameters reads it back.
    if(termCBox.isSelected())
      parms.structureTerm = 1;
    else
      parms.structureTerm = 0;	
  }

  /**
   * Null file names and out-of-range numbers leave the matching component unchanged, so values
   * from the constructor or an earlier load survive; for example, a freshly constructed Parameters
   * has zero floats, so the limit field keeps 100. The check box is always overwritten.
   */
  public void setParameters(Parameters parms) {
    if (parms.inPrepSegyFileName != null)
      inPrepSegyPanel.setFileName(parms.inPrepSegyFileName);
    if (parms.inStackSegyFileName != null)
      inStackSegyPanel.setFileName(parms.inStackSegyFileName);
    if (parms.inVelocityFileName != null)
      inVelocityPanel.setFileName(parms.inVelocityFileName);
    if (parms.inHorizonFileName != null)
      inHorizonPanel.setFileName(parms.inHorizonFileName);
    if (parms.outStaticsFileName != null)
      outStaticsPanel.setFileName(parms.outStaticsFileName);
    if (parms.outTraceFileName != null)
        outTracePanel.setFileName(parms.outTraceFileName);
    // Compares with the starting value of Parameters.finalDatum, so a datum never loaded or set
    // leaves the field as it is; any other value, including zero or a negative one, is shown.
    if(parms.finalDatum != -9.8765434E08F)
      finalDatumField.setText("" + parms.finalDatum);
    if (parms.repVelocity > 0.0)
      repVelocityField.setText("" + parms.repVelocity);
    // f1 is accepted at zero here, matching isComplete, while the other filter corners must be
    // positive.
    if (parms.bpfLow1 >= 0.0)
      bpfLowField1.setText("" + parms.bpfLow1);
    if (parms.bpfLow2 > 0.0)
      bpfLowField2.setText("" + parms.bpfLow2);
    if (parms.bpfHigh1 > 0.0)
      bpfHighField1.setText("" + parms.bpfHigh1);
    if (parms.bpfHigh2 > 0.0)
      bpfHighField2.setText("" + parms.bpfHigh2);
    if (parms.limit > 0.0)
      limitField.setText("" + parms.limit);
    if (parms.timeShift > 0.0)
      timeShiftField.setText("" + parms.timeShift);
    termCBox.setSelected((parms.structureTerm == 1));
  }
  
  /**
   * Reads filter corners, elevation and velocity from fixed big-endian positions in the chosen
   * file and writes them into six fields. A null name or missing file returns without changes.
   * Because all reads happen before the first setText, a read error such as a file that is too
   * short leaves every field unchanged and is printed through Debug; the file is closed in finally
   * either way.
   */
  public void setRmsvelSegyParameters(String segyFileName)
  {
	  if(segyFileName == null)	return;
	  File file = new File(segyFileName);
	  if(!file.exists())	return;
	  
	  RandomAccessFile raf = null;
	  try
	  {
		  raf = new RandomAccessFile(segyFileName, "r");
		  // bandpass corners, stored in tenths of Hz
		  raf.seek(3284);
		  // Four consecutive 32-bit integers divided by ten; for example a stored 125 gives 12.5,
		  // shown later as 12 because the cast to int truncates.
		  float ff1 = raf.readInt() / 10.0F;
		  float ff2 = raf.readInt() / 10.0F;
		  float ff3 = raf.readInt() / 10.0F;
		  float ff4 = raf.readInt() / 10.0F;
		  
		  // elevation scalar: zero means none, negative means divide
		  raf.seek(3668);
		  // A 16-bit scalar: zero becomes 1, a negative value n becomes -1/n, and a positive value
		  // multiplies as is; for example -100 gives 0.01, so a stored elevation of 12345 becomes
		  // 123.45.
		  float eleScaler = raf.readShort();
		  if(eleScaler == 0.0f)	eleScaler = 1.0f;
		  if(eleScaler < 0.0f)	eleScaler = -1.0f / eleScaler;
		  raf.seek(3640);
		  float elevation = raf.readInt();
	  	  elevation *= eleScaler;
	  	  raf.seek(3692);
	  	  // A signed 16-bit value used without scaling; float concatenation shows a stored 2000 as
	  	  // 2000.0, and the elevation gets the same decimal formatting.
	  	  float velocity = raf.readShort();
	  	  bpfLowField1.setText("" + (int)ff1);
		  bpfLowField2.setText("" + (int)ff2);
		  bpfHighField1.setText("" + (int)ff3);
		  bpfHighField2.setText("" + (int)ff4);
		  finalDatumField.setText("" + elevation);
		  repVelocityField.setText("" + velocity);		  
	  }
	  catch(Exception e)
	  {
		  Debug.printStackTrace(e);
	  }  
	  finally
	  {
		  if(raf != null)
		  {
			  try { raf.close(); } catch(Exception ex) { Debug.printStackTrace(ex); }
		  }
	  }
  }
}
