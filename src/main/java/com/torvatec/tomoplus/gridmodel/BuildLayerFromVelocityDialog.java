/*
 * Non-modal dialog that traces a layer boundary through a velocity grid. The user enters a target
 * velocity and a tolerance, and Apply picks the closest in-band cell in each grid column, builds a
 * line through those cells, then extends, grids, smooths and thins it. The line is then inserted
 * into the view's layer line set and the plot is redrawn. All model state is read and written
 * through the GridModelView passed in, and close clears the view's reference to this dialog.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.gui.util.Field;
import com.torvatec.util.Line;
import com.torvatec.util.Point;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class BuildLayerFromVelocityDialog extends JDialog{
  private GridModelView view;
  private Field vField;
  private Field dvField;
  public BuildLayerFromVelocityDialog(Frame frame,GridModelView view){
    super(frame,false);
    setTitle("Extract Layer");
    this.view=view;

    init();
    dvField.setText("100");

    // Handle window closing
    WindowListener l = new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        close();
      }
    };
    addWindowListener(l);
  }
  private void init(){
    Container contentPane = getContentPane();
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    contentPane.setLayout(layout);
    int row = 0;

    JLabel label = new JLabel("Mouse click model to select velocity");
    c.gridx = 0;
    c.gridy = ++row;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(label,c);
    contentPane.add(label);

    vField =new Field("Contour Velocity",null,0,0,120);
    vField.setColumns(6);
    c.gridx = 0;
    c.gridy = ++row;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(vField,c);
    contentPane.add(vField);

    dvField =new Field("Max Variation",null,0,0,120);
    dvField.setColumns(6);
    c.gridx = 0;
    c.gridy = ++row;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(dvField,c);
    contentPane.add(dvField);

    RunPanel runner = new RunPanel();
    c.gridx = 0;
    c.gridy = ++row;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(20, 0, 10, 0);
    layout.setConstraints(runner, c);
    contentPane.add(runner);

    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
       apply();
      }
    };
    runner.getRunButton().addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close();
      }
    };
    runner.getCloseButton().addActionListener(l);
  }

  /**
   * Writes the given value into the contour velocity field as text, e.g. 2500.0 for 2500f,
   * replacing whatever the user typed.
   */
  public void setVelocity(float v){
     vField.setText(""+v);
  }
  private class RunPanel extends JPanel{
    private JButton runButton;
    private JButton closeButton;
    public RunPanel(){
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      setLayout(layout);

      runButton = new JButton("Apply");
      c.gridx = 0;
      c.gridy = 0;
      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor =GridBagConstraints.CENTER;
      c.insets = new Insets(0, 0, 0, 0);
      layout.setConstraints(runButton, c);
      add(runButton);

      closeButton = new JButton("Close");
      c.gridx = 3;
      c.gridy = 0;
      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor =GridBagConstraints.CENTER;
      c.insets = new Insets(0, 0, 0, 0);
      layout.setConstraints(closeButton, c);
      add(closeButton);
    }
    public JButton getCloseButton(){
      return closeButton;
    }
    public JButton getRunButton(){
      return runButton;
    }
  }
  /**
   * Clears the view's reference to this dialog before hiding and disposing it; both the Close
   * button and the window close box end here.
   */
  public void close(){
    view.buildLayerFromVelocity=null;
    setVisible(false);
    dispose();
  }
  /**
   * Validates the input, then builds one line from per-column picks and adds it to the layer set;
   * any failure shows an error box and returns without changing the model.
   */
  private void apply(){
    String err=null;
    float velocity=0;
    float dv=0;
    try{
      velocity=Float.parseFloat(vField.getText());
      dv=Float.parseFloat(dvField.getText());
    }catch(Exception e){
      err=e.getMessage();
    }

    // Each check overwrites err, so only the last failing message is shown; if the velocity text
    // fails to parse, dv is never parsed and stays 0, so the Max Variation message appears.
    if(velocity<=0)err="Contour Velocity must be large than 0";
    if(dv<=0)err="Max Variation must be large than 0";

    if(err!=null){
      JOptionPane.showMessageDialog(this,err,"Error",JOptionPane.ERROR_MESSAGE);
      return;
    }

    // Acceptance band: for velocity 3000 and dv 100, only cells from 2900 to 3100 inclusive can be
    // picked.
    float velocity1=velocity-dv;
    float velocity2=velocity+dv;
    int nx=view.doc.getColumns();
    int nz=view.doc.getRows();
    float dx=view.doc.getCellWidth();
    float dz=view.doc.getCellHeight();
    float x0=view.doc.getXMin();
    float z0=view.doc.getZMin();
    float x1=view.doc.getXMax();
    float z1=view.doc.getZMax();
    float[] grid=view.doc.getGrid();

    // Per column, the row index of the pick, or -1 when no cell in that column falls inside the
    // band.
    float[] lineIndex=new float[nx];
    Arrays.fill(lineIndex,-1);
    int index;
    for(int i=0;i<nx;i++){
      float vmin=Float.POSITIVE_INFINITY;
      for(int j=0;j<nz;j++){
        // The grid is stored row by row with j as the row, so cell (i, j) sits at nx*j+i; for nx
        // 50, column 3 of row 2 is index 103.
        index=nx*j+i;
        if(grid[index]<velocity1||grid[index]>velocity2)continue;
        float v=Math.abs(grid[index]-velocity);
        // Strict comparison keeps the row with the smallest j on ties.
        if(vmin>v){
          vmin=v;
          lineIndex[i]=j;
        }
      }
    }

    Line line=new Line();
    line.id=view.layerdoc.linedoc.getUniqueID();
    for(int i=0;i<nx;i++){
      if(lineIndex[i]==-1)continue;
      float x=x0+dx*i;
      float y=z0+dz*lineIndex[i];
      line.addMasterPoint(x,y);
    }

    if(line.getMasterPointCount()==0){
      JOptionPane.showMessageDialog(this,"No velocity point has been selected",
          "Error",JOptionPane.ERROR_MESSAGE);
      return;
   }

    Point p1=line.getFirstMasterPoint();
    Point p2=line.getLastMasterPoint();

    // Extends the line flat to the model edges when the first or last pick lies more than one cell
    // width inside them, copying that end's depth to x0 or x1.
    if(p1.x-x0>dx) line.insertMasterPoint(x0,p1.y,0);
    if(x1-p2.x>dx) line.addMasterPoint(x1,p2.y);
    view.layerdoc.gridLine(line);
    view.layerdoc.linedoc.setViewPoint(line);
    view.layerdoc.smoothLine(line);
    // Thinning keeps the first point and then each point at least one hundredth of the model width
    // past the last kept one; for a width of 1000, points closer than 10 apart are dropped.
    float ddx=(x1-x0)/100f;
    Vector masterPoint=new Vector();
    p1=line.getFirstMasterPoint();
    masterPoint.add(p1);
    int np=line.getMasterPointCount();
    for(int i=1;i<np;i++){
      p2=line.getMasterPoint(i);
      if(p2.x-p1.x>=ddx){
        masterPoint.add(p2);
        p1=p2;
      }
    }
    line.addMasterPoint(masterPoint);

    // The middle view point decides placement: if it lies in an existing layer, the line is
    // inserted at that layer's index in lineSet, otherwise it is appended at the end.
    Point p=line.getViewPoint(line.getViewPointCount()/2);
    int inLayer=view.layerdoc.inLayer(p.x,p.y);
    if(inLayer==-1) view.layerdoc.lineSet.add(line);
    else view.layerdoc.lineSet.insertElementAt(line,inLayer);
    view.layerdoc.lineDirty=true;
    view.layerplot.updatePlot();
  }
}
