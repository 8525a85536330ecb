/*
 * Shows a modal dialog that collects the parameters for a DIX conversion: a velocity range, a
 * maximum depth, a depth step, the top of the model, a near-surface wavefield option, and whether
 * to convert from samples or from a picked horizon file. The constructor first loads the values
 * saved last time from a log file located through FileNameManager, then builds the layout, then
 * fills each field from those values or from a default. Apply checks every field through the
 * getters, copies the parsed values into the public fields, rewrites the log file, sets isOK and
 * hides the dialog; Close clears isOK and hides it. Callers read the public fields once the dialog
 * is hidden. Choosing Wavefield Down opens a second dialog whose results replace
 * velocityModelName, subDatum and reVelocity.
 */
package com.torvatec.thrustLine.intvel;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.gui.util.WindowUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class DixParameterDialog extends JDialog {
  private Frame frame;
  /**
   * Set by isComplete to the message of the first field that failed, and shown by apply in its
   * error box.
   */
  private String incompleteReason;

  private Field dzField, maxdepthlField, minvelocityField,
    maxvelocityField, datumField;

  private JRadioButton noBtn, downBtn;

  /**
   * 1 after Wavefield Down is chosen and 0 for the other three options; when the second dialog is
   * cancelled, noBtn.doClick sets it back to 0.
   */
  public int waveType = 0;
  /**
   * Compared against this exact value to mean "no datum loaded", so the constructor leaves the
   * top-of-model field unfilled; a real datum is stored negated, so an entered depth of 150 is
   * held as -150.
   */
  public float datum = -1.010101e6f;
  public float subDatum = -1.010101e6f;
  public float reVelocity = 0.0f;
  public String velocityModelName = null;
  /**
   * These stay 0 until readParameters or apply sets them, and the constructor treats any value of
   * zero or below as missing.
   */
  public float dz, zmax, vmin, vmax;

  /**
   * Becomes true only through a successful apply; the caller checks it after the modal dialog
   * returns.
   */
  public boolean isOK;
  public boolean useStrands=false;
  /**
   * Copied from the file panel on every apply, even in Samples mode, so callers should look at
   * useStrands before using it.
   */
  public String strandFileName = null;

  private JRadioButton useSampleBtn,useStrandBtn;
  private FilePanel strandFile;
//---------------------------------------------------------------------------
  public DixParameterDialog(final Frame frame) {
    // Because the dialog is modal, setVisible(true) blocks the caller until apply or close hides
    // it again.
    super(frame, true);
    this.frame = frame;
    setTitle("DIX Conversion");
    // The saved values must be read before the fields are filled below, and init must run first so
    // that the Field objects exist.
    readParameters();
    init();
    // With no log file vmin stays 0, so the field shows the default "2000" rather than "0.0".
    if(vmin>0) minvelocityField.setText(""+vmin);
    else minvelocityField.setText("2000");
    if(vmax>0) maxvelocityField.setText(""+vmax);
    else maxvelocityField.setText("6000");

    if(zmax>0) maxdepthlField.setText(""+zmax);
    else maxdepthlField.setText("5000");
    if(dz>0) dzField.setText(""+dz);
    else dzField.setText("5");

    // The stored datum is negated back into a depth, so a saved -150.0 appears as 150.0.
    if(datum!=-1.010101e6f) {
      float depth=-datum;
      datumField.setText(""+depth);
    }
  }
  private void init() {
    Container contentPane=getContentPane();
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    contentPane.setLayout(gridbag);

    // Pre-incremented for each row, so the first field lands on row 1 and every later widget gets
    // the next row.
    int gridy=0;
    minvelocityField=new Field("Minimum Velocity", " ", 0, 120);
    minvelocityField.setColumns(6);
    c.gridx=0; c.gridy=++gridy;
    c.weightx=0.0;
    c.weighty=0.0;
    c.fill=GridBagConstraints.NONE;
    c.anchor=GridBagConstraints.WEST;
    c.insets=new Insets(10,10,0,10);
    gridbag.setConstraints(minvelocityField, c);
    contentPane.add(minvelocityField);

    maxvelocityField=new Field("Maximum Velocity", " ", 0, 120);
    maxvelocityField.setColumns(6);
    c.gridx=0; c.gridy=++gridy;
    c.weightx=0.0;
    c.weighty=0.0;
    c.fill=GridBagConstraints.NONE;
    c.anchor=GridBagConstraints.WEST;
    c.insets=new Insets(10,10,0,10);
    gridbag.setConstraints(maxvelocityField, c);
    contentPane.add(maxvelocityField);

    maxdepthlField=new Field("Maximum Depth", " ", 0, 120);
    maxdepthlField.setColumns(6);
    c.gridx=0; c.gridy=++gridy;
    c.weightx=0.0;
    c.weighty=0.0;
    c.fill=GridBagConstraints.NONE;
    c.anchor=GridBagConstraints.WEST;
    c.insets=new Insets(10,10,0,10);
    gridbag.setConstraints(maxdepthlField, c);
    contentPane.add(maxdepthlField);

    dzField=new Field("Grid Size (dz)", " ", 0, 120);
    dzField.setColumns(6);
    c.gridx=0; c.gridy=++gridy;
    c.weightx=0.0;
    c.weighty=0.0;
    c.fill=GridBagConstraints.NONE;
    c.anchor=GridBagConstraints.WEST;
    c.insets=new Insets(10,10,0,10);
    gridbag.setConstraints(dzField, c);
    contentPane.add(dzField);

    datumField=new Field("Top of Tomo Model", " ", 0, 120);
    datumField.setColumns(6);
    c.gridx=0; c.gridy=++gridy;
    c.weightx=0.0;
    c.weighty=0.0;
    c.fill=GridBagConstraints.NONE;
    c.anchor=GridBagConstraints.WEST;
    c.insets=new Insets(10,10,0,10);
    gridbag.setConstraints(datumField, c);
    contentPane.add(datumField);

    // The panel reuses the same layout object and constraints; the buttons inside it use their own
    // rows 0 and 1 and do not advance gridy.
    JPanel wavefieldPanel = new JPanel();
    wavefieldPanel.setLayout(gridbag);
    wavefieldPanel.setBorder(new TitledBorder(
        new EtchedBorder(), "Near-Surface Strategy", TitledBorder.LEFT,
        TitledBorder.TOP, null, Color.darkGray));

    c.gridx=0; c.gridy=++gridy;
    c.weightx=0.0;
    c.weighty=0.0;
    c.fill=GridBagConstraints.NONE;
    c.anchor=GridBagConstraints.WEST;
    c.insets=new Insets(5,0,0,0);
    gridbag.setConstraints(wavefieldPanel, c);
    contentPane.add(wavefieldPanel);

    // Each of the two panel rows holds two buttons in column 0, with the second one pushed right
    // by a left inset of 180 instead of being placed in its own column.
    noBtn = new JRadioButton("No Wavefield Datuming");
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0,0, 0, 0);
    gridbag.setConstraints(noBtn, c);
    wavefieldPanel.add(noBtn);

    downBtn = new JRadioButton("Wavefield Down");
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0, 180, 0, 0);
    gridbag.setConstraints(downBtn, c);
    wavefieldPanel.add(downBtn);

    JRadioButton upBtn = new JRadioButton("Wavefield Up");
    c.gridx = 0;
    c.gridy = 1;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0,0, 0, 0);
    gridbag.setConstraints(upBtn, c);
    wavefieldPanel.add(upBtn);

    JRadioButton downupBtn = new JRadioButton("Wavefield Down and Up                ");
    c.gridx = 0;
    c.gridy = 1;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0, 180, 0, 0);
    gridbag.setConstraints(downupBtn, c);
    wavefieldPanel.add(downupBtn);

    // The group keeps the four options mutually exclusive, and selecting noBtn matches the
    // starting waveType of 0.
    ButtonGroup modeGroup = new ButtonGroup();
    modeGroup.add(noBtn);
    modeGroup.add(downBtn);
    modeGroup.add(upBtn);
    modeGroup.add(downupBtn);
    noBtn.setSelected(true);

    JLabel strandLabel=new JLabel("Convert Using: ");
    c.gridx=0; c.gridy=++gridy;
    c.weightx=0.0;
    c.weighty=0.0;
    c.fill=GridBagConstraints.NONE;
    c.anchor=GridBagConstraints.WEST;
    c.insets=new Insets(10,10,0,0);
    gridbag.setConstraints(strandLabel, c);
    contentPane.add(strandLabel);

    useSampleBtn=new JRadioButton("Samples");
    // gridy is not incremented, so both buttons share the label's row and are separated only by
    // left insets of 100 and 190.
    c.gridx=0; c.gridy=gridy;
    c.weightx=0.0;
    c.weighty=0.0;
    c.fill=GridBagConstraints.NONE;
    c.anchor=GridBagConstraints.WEST;
    c.insets=new Insets(10,100,0,0);
    gridbag.setConstraints(useSampleBtn, c);
    contentPane.add(useSampleBtn);

    useStrandBtn=new JRadioButton("RMSVEL Picked Horizons");
    c.gridx=0; c.gridy=gridy;
    c.weightx=0.0;
    c.weighty=0.0;
    c.fill=GridBagConstraints.NONE;
    c.anchor=GridBagConstraints.WEST;
    c.insets=new Insets(10,190,0,0);
    gridbag.setConstraints(useStrandBtn, c);
    contentPane.add(useStrandBtn);

    ButtonGroup strandGroup = new ButtonGroup();
    strandGroup.add(useSampleBtn);
    strandGroup.add(useStrandBtn);
    useSampleBtn.setSelected(true);

    strandFile=new FilePanel("Input Horizon File",
        "Input Horizon File",
        0,
        true,
        "*_s.line");

    strandFile.setColumns(26);
    // Disabled at first because Samples is the default; the listener below enables it only while
    // horizons are selected.
    strandFile.setEnabled(false);
    c.gridx=0; c.gridy=++gridy;
    c.weightx=0.0;
    c.weighty=0.0;
    c.fill=GridBagConstraints.NONE;
    c.anchor=GridBagConstraints.WEST;
    c.insets=new Insets(10,10,0,0);
    gridbag.setConstraints(strandFile, c);
    contentPane.add(strandFile);

    // Shared by both buttons, it reads the current selection instead of the event source, so
    // either click leaves the panel in the right state.
    ActionListener strandListen=new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if(useStrandBtn.isSelected())
          strandFile.setEnabled(true);
        else
          strandFile.setEnabled(false);
      }
    };
    useSampleBtn.addActionListener(strandListen);
    useStrandBtn.addActionListener(strandListen);

    RunPanel runPanel=new RunPanel();
    c.gridx=0; c.gridy=++gridy;
    c.weightx=0.0;
    c.weighty=0.0;
    c.fill=GridBagConstraints.NONE;
    c.anchor=GridBagConstraints.CENTER;
    c.insets=new Insets(20,0,10,0);
    gridbag.setConstraints(runPanel, c);
    contentPane.add(runPanel);

    ActionListener actionListener=new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        apply();
      }
    };
    runPanel.getRunButton().addActionListener(actionListener);

    actionListener=new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close();
      }
    };

    runPanel.getCloseButton().addActionListener(actionListener);

    // Only Wavefield Down opens the second dialog; the other three options just reset waveType.
    actionListener=new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        getWaveTypeParameters();
      }
    };

    downBtn.addActionListener(actionListener);

    actionListener=new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        waveType = 0;
      }
    };
    noBtn.addActionListener(actionListener);
    upBtn.addActionListener(actionListener);
    downupBtn.addActionListener(actionListener);

  } //init()

  //Dialog Box Input Parameter Access Methods
  //-----------------------------------------
  public float getDZ()throws InvalidFieldException {
    // Float.valueOf trims surrounding whitespace, and text that is empty or not a number becomes
    // an InvalidFieldException with a message for the user; no range check is made, so zero or
    // negative values pass.
    float value=0.0f;
    try {
      String text=dzField.getText();
      value=Float.valueOf(text).floatValue();
    }
    catch(NumberFormatException nfe) {
      throw new InvalidFieldException("dz is not valid.");
    }
    return value;
  } //getDZ()

  public float getMaxZ()throws InvalidFieldException {
    float value=0.0f;
    try {
      String text=maxdepthlField.getText();
      value=Float.valueOf(text).floatValue();
    }
    catch(NumberFormatException nfe) {
      throw new InvalidFieldException("Depth is not valid.");
    }
    return value;
  } //getMaxZ()

  public float getMinV()throws InvalidFieldException {
    float value=0.0f;
    try {
      String text=minvelocityField.getText();
      value=Float.valueOf(text).floatValue();
    }
    catch (NumberFormatException nfe) {
      throw new InvalidFieldException("Velocity is not valid.");
    }
    return value;
  } //getMinV()

  public float getMaxV()throws InvalidFieldException {
    float value=0.0f;
    try {
      String text=maxvelocityField.getText();
      value=Float.valueOf(text).floatValue();
    }
    catch (NumberFormatException nfe) {
      throw new InvalidFieldException("Velocity is not valid.");
    }
    return value;
  } //getMaxV()

  public float getDatum()throws InvalidFieldException {
    float value=0.0f;
    try {
      String text=datumField.getText();
      // Negated so that an entered depth of 200 comes back as a datum of -200.0.
      value=-Float.valueOf(text).floatValue();
    }
    catch(NumberFormatException nfe) {
      throw new InvalidFieldException("datum is not valid.");
    }
    return value;
  } //getDatum()

  /**
   * Calls each getter only to see whether it throws and discards the values; the first failure
   * stops the checks and its message becomes incompleteReason, and in horizon mode a missing file
   * name also fails.
   */
  public boolean isComplete() {
    incompleteReason="Input is complete.";
    try {
      getDZ();
      getMaxZ();
      getMinV();
      getMaxV();
      getDatum();
      if(useStrandBtn.isSelected()) {
        if(strandFile.getFileName()==null)
          throw new InvalidFieldException("Horizon file not defined!");
      }
    }
    catch(InvalidFieldException ife) {
      incompleteReason=ife.getMessage();
      return false;
    }
    return true;
  } //isComplete()

  /**
   * Holds the Apply and Close buttons side by side; the dialog attaches its listeners through the
   * two getters.
   */
  class RunPanel extends JPanel {
    private JButton runButton, closeButton;

    public RunPanel() {
      GridBagLayout gridbag=new GridBagLayout();
      GridBagConstraints c=new GridBagConstraints();
      setLayout(gridbag);

      runButton=new JButton("Apply");
      c.gridx=0; c.gridy=0;
      c.weightx=0.0;
      c.weighty=0.0;
      c.fill=GridBagConstraints.NONE;
      c.anchor=GridBagConstraints.EAST;
      c.insets=new Insets(0,0,0,0);
      gridbag.setConstraints(runButton, c);
      add(runButton);

      closeButton=new JButton("Close");
      c.gridx=1; c.gridy=0;
      c.weightx=0.0;
      c.weighty=0.0;
      c.fill=GridBagConstraints.NONE;
      c.anchor=GridBagConstraints.WEST;
      c.insets=new Insets(0,10,0,0);
      gridbag.setConstraints(closeButton, c);
      add(closeButton);
    } //constructor

    public JButton getCloseButton() {
      return closeButton;
    }
    public JButton getRunButton() {
      return runButton;
    }
  } //RunPanel class

//---------------------------------------------------------------------------
  private void apply() {

    // Validation comes first, so the parsing below should not throw; any exception there is
    // swallowed and the save still runs.
    if(!isComplete()) {
      JOptionPane.showMessageDialog(
          frame,
          incompleteReason,
          "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    try{
      dz=getDZ();
      zmax=getMaxZ();
      vmin=getMinV();
      vmax=getMaxV();
      datum=getDatum();
      useStrands=useStrandBtn.isSelected();
      strandFileName = strandFile.getFileName();
    }catch(Exception e){}


    // Saved before hiding, so the next dialog built with this log file starts from these values,
    // together with whatever the wavefield dialog set.
    saveParameters();
    isOK=true;
    setVisible(false);
  } //apply()

  public void close() {
    isOK=false;
    setVisible(false);
  }
//---------------------------------------------------------------------------
  private void readParameters() {
    // The log holds "vmin vmax zmax dz" on its first line, "datum subDatum reVelocity" on its
    // second and the model name or "null" on its third, the same layout saveParameters writes.
    String fileName=FileNameManager.getFileName("_velmod_dix.log");
    if(fileName==null)  return;
    File file=new File(fileName);
    if(!file.exists() || !file.canRead() || file.isDirectory()) return;
    BufferedReader reader=null;
    try {
      reader=new BufferedReader(new FileReader(file));
      String line  = reader.readLine();
      // An empty file leaves line null, so the tokenizer throws and the exception is swallowed;
      // values parsed before a failure are kept, so a line with only two numbers sets vmin and
      // vmax while zmax and dz stay 0 and fall back to defaults.
      StringTokenizer st=new StringTokenizer(line);
      vmin = Float.parseFloat(st.nextToken().trim());
      vmax = Float.parseFloat(st.nextToken().trim());
      zmax = Float.parseFloat(st.nextToken().trim());
      dz = Float.parseFloat(st.nextToken().trim());

      line  = reader.readLine();
      if(line!=null){
        st=new StringTokenizer(line);
        datum = Float.parseFloat(st.nextToken().trim());
        subDatum = Float.parseFloat(st.nextToken().trim());
        reVelocity = Float.parseFloat(st.nextToken().trim());
        velocityModelName = reader.readLine();
        // saveParameters prints a null name as the text "null", so that text is turned back into
        // null here.
        if("null".equals(velocityModelName)) velocityModelName = null;
      }
    }catch(Exception e){}
    finally {
      // Closing happens in finally so the reader is released whether parsing succeeded or failed.
      try { if(reader!=null) reader.close(); } catch(Exception e){}
    }
  } //readParameters()

  private void saveParameters() {
    String fileName=FileNameManager.getFileName("_velmod_dix.log");
    if(fileName==null) return;
    FileOutputStream fos;

    try{
      // Opening the stream truncates any existing log, so the whole file is rewritten each time.
      fos=new FileOutputStream(fileName);
      PrintWriter pw=new PrintWriter(fos);
      pw.println(vmin+"  "+vmax+"  "+zmax+"  "+dz);
      pw.println(datum+"  "+subDatum+
          "  "+reVelocity);
      // println writes a null name as "null", which readParameters recognizes.
      pw.println(velocityModelName);
      pw.flush();
      pw.close();
      fos.close();
    }catch(Exception e) {}
  } //saveParameters()

  private void getWaveTypeParameters(){
    // Set before the second dialog opens; if the user cancels, the doClick below makes it 0 again.
    waveType = 1;
    InputWavefieldDialog dlg
    = new InputWavefieldDialog(velocityModelName,subDatum,reVelocity);
    dlg.pack();
    WindowUtil.show(frame, dlg, 0.5f,0.5f);

    // On cancel, the earlier values are kept and No Wavefield Datuming is selected, and its
    // listener resets waveType.
    if(!dlg.ok){
      dlg.dispose();
      noBtn.doClick();
      return;
    }
    // These three fields change only when the second dialog was accepted.
    velocityModelName = dlg.getModelFileName();
    subDatum = dlg.getElevation();
    reVelocity = dlg.getVelocity();
    dlg.dispose();
  }
}
