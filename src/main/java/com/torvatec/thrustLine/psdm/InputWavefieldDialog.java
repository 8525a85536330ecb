/*
 * Modal dialog that collects the inputs for one of three wavefield setups, chosen by type. Type 1
 * asks for a model file, a replacement velocity and a subdatum elevation. Type 2 asks for a
 * velocity and a final datum elevation. Type 3 asks for a model file, an intermediate datum file
 * and a velocity. The constructor builds the matching fields and prefills them from the file names
 * and psdmParms. On Apply, the inputs are validated and passed to the single Listener, then the
 * dialog is disposed. Close just disposes.
 */
package com.torvatec.thrustLine.psdm;

import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.tomoplus.gridmodel.LayerDoc;
import com.torvatec.util.DataRound;
import com.torvatec.util.Line;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class InputWavefieldDialog extends JDialog{
  private FilePanel modelFilePanel, layerFilePanel;
  private Field velocityField, elevationField;

  /**
   * Must be 1, 2 or 3. It decides which fields exist, and every later method branches on it.
   */
  private int type;

  private Listener listener;
  /**
   * Holds one listener; a second call replaces the first. With none set, Apply still validates and
   * closes.
   */
  public void AddListener(Listener l){listener=l;}


  /**
   * The dialog is modal, so the caller's setVisible(true) blocks until Apply or Close disposes it.
   * The constructor only builds and prefills it and does not show it.
   */
  public InputWavefieldDialog(Frame frame, int type, String velocityModelFileName, String finalDepthFileName, psdmParms parms){
    super(frame, true);
    setTitle("Input");
    this.type=type;
    if (type==1) init1();
    else if (type==2) init2();
    else if (type==3) init3();
    
    // -10101 marks an unset parameter
    if (type==1){
      if (velocityModelFileName!=null) modelFilePanel.setFileName(velocityModelFileName);
      
      if (parms.repVelocity!=-10101.0F) velocityField.setText( ""+parms.repVelocity );
      if (parms.elevation!=-10101.0F) elevationField.setText( ""+parms.elevation );
    }
    else if (type==2){
      if (parms.repVelocity!=-10101.0F) velocityField.setText( ""+parms.repVelocity );
      if (parms.elevation!=-10101.0F) elevationField.setText( ""+parms.elevation );
    }
    else if (type==3){
      if (velocityModelFileName!=null) modelFilePanel.setFileName(velocityModelFileName);
      if (finalDepthFileName!=null) layerFilePanel.setFileName(finalDepthFileName);
      // When type 3 has no stored velocity, the velocity is taken from the layer file just set
      // above. So that file name must be set before this line runs.
      if (parms.repVelocity!=-10101.0F) velocityField.setText( ""+parms.repVelocity );
      else
        setVelocityFromLayer();
    }
  }

  /**
   * Stacks the rows in one column with the same GridBagConstraints object. Every property is reset
   * per row so that nothing carries over from the row before. row counts the rows used, so
   * addAction places the buttons below them.
   */
  private void init1(){
    Container contentPane = getContentPane();
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    contentPane.setLayout(layout);
    int row=0;

    // Model File
    modelFilePanel = new FilePanel("Input Near-Surface Tomography Model:", "Input Model File", 0, true, "*_tomo*.mdl");
    modelFilePanel.setColumns(30);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(modelFilePanel, c);
    contentPane.add(modelFilePanel);

    // Replacement velocity
    velocityField = new Field(" Replacement Velocity:", "");
    velocityField.setColumns(10);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(velocityField, c);
    contentPane.add(velocityField);

    // Subdatum in Elev
    elevationField = new Field("Subdatum in Elevation:", "");
    elevationField.setColumns(10);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    // Top inset 0 keeps the elevation row tight under the velocity row.
    c.insets = new Insets(0, 10, 0, 10);
    layout.setConstraints(elevationField, c);
    contentPane.add(elevationField);

    addAction(contentPane, layout, c, row);
  }

  private void init2(){
    Container contentPane = getContentPane();
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    contentPane.setLayout(layout);
    int row=0;

    // Replacement velocity
    velocityField = new Field("Replacement Velocity:", "");
    velocityField.setColumns(10);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    // Type 2 right-aligns its rows (EAST), while types 1 and 3 align left.
    c.anchor = GridBagConstraints.EAST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(velocityField, c);
    contentPane.add(velocityField);

    // Final datum in Elev
    elevationField = new Field("Final Datum in Elevation:", "");
    elevationField.setColumns(10);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    c.insets = new Insets(0, 10, 0, 10);
    layout.setConstraints(elevationField, c);
    contentPane.add(elevationField);

    addAction(contentPane, layout, c, row);
  }

  private void init3(){
    Container contentPane = getContentPane();
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    contentPane.setLayout(layout);
    int row=0;

    // Model File
    modelFilePanel = new FilePanel("Input Near-Surface Tomography Model:", "Input Model File", 0, true, "*_tomo*.mdl");
    modelFilePanel.setColumns(30);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(modelFilePanel, c);
    contentPane.add(modelFilePanel);

    // Layer File
    layerFilePanel = new FilePanel("Input Intermediate Datum File:", "Input Intermediate Datum File", 0, true, "*.lay");
    layerFilePanel.setColumns(30);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(layerFilePanel, c);
    contentPane.add(layerFilePanel);

    // Replacement velocity
    velocityField = new Field("Replacement Velocity:", "");
    velocityField.setColumns(10);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(velocityField, c);
    contentPane.add(velocityField);

    addAction(contentPane, layout, c, row);
  }

  /**
   * Apply and Close share one grid cell in the row after the fields. Opposite horizontal insets of
   * -65 and +65 push them to either side of the centre, so they sit side by side.
   */
  private void addAction(Container contentPane, GridBagLayout layout,
                         GridBagConstraints c, int row){
    // OK button
    JButton okButton = new JButton("Apply");
    c.gridx = 0;
    c.gridy = row;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(10, -65, 5, 0);
    layout.setConstraints(okButton, c);
    contentPane.add(okButton);
    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ok();
      }
    };
    okButton.addActionListener(l);

    // Close button
    JButton closeButton = new JButton("Close");
    c.gridx = 0;
    c.gridy = row;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(10, 65, 5, 0);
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
   * Stops at the first validation message and keeps the dialog open. Values the type does not
   * collect go to the listener as null or 0. Type 3 sends elevation 0, and types 1 and 2 send no
   * layer file.
   */
  private void ok(){
    String msg = isComplete();
    if (msg!=null) {
      JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    String modelFileName=null, layerFileName=null;
    float velocity=0, elevation=0;

    if (type==1){
      modelFileName=getModelFileName();
      elevation = getElevation();
    }
    else if (type==2){
      elevation = getElevation();
    }
    else if (type==3){
      modelFileName=getModelFileName();
      layerFileName=getLayerFileName();
    }

    // Velocity is collected for every type, since each layout has a velocity field.
    velocity = getVelocity();

    if (listener!=null)
      listener.updateWavefield(modelFileName, layerFileName, velocity, elevation, type);

    close();
  }

  private void close(){
    setVisible(false);
    dispose();
  }
  
  /**
   * Returns null when the inputs are usable, or else the first error message. Text that
   * Float.parseFloat rejects is caught and reported. Velocity must also be above zero, so 0 or -5
   * is refused even though it parses.
   */
  private String isComplete(){
    if (type==1){
      // check model file
      if (getModelFileName()==null) return "Model File is invalid";
      // check elevation
      try{
        getElevation();
      }
      catch(Exception e){
        return "Elevation is invalid";
      }
    }
    else if (type==2){
      // check elevation
      try{
        getElevation();
      }
      catch(Exception e){
        return "Elevation is invalid";
      }
    }
    else if (type==3){
      // check model file
      if (getModelFileName()==null) return "Model File is invalid";
      // check layer file
      if (getLayerFileName()==null) return "Floating Datum File is invalid";
    }
    
    try{
      float v=getVelocity();
      if (v<=0) return "Velocity is invalid";
    }
    catch(Exception e){
      return "Velocity is invalid";
    }

    return null;
  }
  

  /**
   * Throws when the text is not a float. isComplete depends on that to spot bad input.
   */
  public float getVelocity(){
    return Float.parseFloat(velocityField.getText());
  }

  public float getElevation(){
    return Float.parseFloat(elevationField.getText());
  }

  public String getModelFileName(){
    return modelFilePanel.getFileName();
  }

  public String getLayerFileName(){
    return layerFilePanel.getFileName();
  }
  
  /**
   * Averages the z of every view point on layer index 1, or on index 0 when the file has just one
   * layer. It rounds the mean with DataRound.roundUp and writes it into the velocity field. With
   * no file name, or a file that gives no lines, the field is left unchanged.
   */
  public void setVelocityFromLayer(){
    String fileName = getLayerFileName();
    if (fileName==null || fileName.length()<=0) return;
    LayerDoc doc = new LayerDoc();
    doc.loadLines(fileName);
    if (doc.lineSet!=null && doc.lineSet.size()>0){
      int nLayer = doc.getLayerCount();
      int ii=1;
      if (nLayer==1) ii=0;
      Line line = doc.getLayer( ii );
      float vv=0;
      for (int i=0; i<line.getViewPointCount(); ++i)
        vv += line.getViewPoint(i).z;
      vv /= line.getViewPointCount();
      DataRound round = new DataRound();
      vv = round.roundUp(vv);
      velocityField.setText(""+vv);
    }
    
    // The LayerDoc is disposed even when no lines loaded.
    doc.dispose();
    doc=null;
  }

  
  /**
   * Gets the validated inputs together with the dialog type. This lets one receiver tell apart
   * which fields were really collected.
   */
  public interface Listener{
    public void updateWavefield(String velocityModelFileName, 
                                String finalDepthFileName, 
                                float repVelocity, 
                                float elevation, 
                                int type);
  }

}
