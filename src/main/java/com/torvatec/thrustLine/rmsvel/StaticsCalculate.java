/*
 * Writes an ASCII statics file from two picked layers of the view, one line per receiver giving
 * the time difference between the layers. The modal dialog first shows the receiver count, the
 * pick count on each layer and how many receivers are picked on both. OK writes the file and
 * closes the dialog on success, or leaves it open after an error message. A pick belongs to
 * zero-based receiver i when its x lies within 0.01 of i+1.
 */
package com.torvatec.thrustLine.rmsvel;

import com.torvatec.Debug;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.util.ActionPanel;
import com.torvatec.util.Point;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class StaticsCalculate extends JDialog {
  private rmsvelView view;

  private Frame frame;

  private InputPanel input;
  
  /**
   * Zero-based layer indices into view.cLayerDoc; the labels show them plus one.
   */
  private int index1;
  
  private int index2;

  /**
   * The fields must be set before init(), because InputPanel reads view, index1 and index2 while
   * it is built.
   */
  public StaticsCalculate(Frame frame, rmsvelView view, int index1, int index2) {
    super(frame, true);
    this.frame = frame;
    this.view = view;
    this.index1 = index1;
    this.index2 = index2;
    init();
  }

  private void init() {
    setTitle("Calculate Statics");
    Container contentPane = getContentPane();
    GridBagLayout contentLayout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    contentPane.setLayout(contentLayout);

    input = new InputPanel();
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(10, 10, 10, 10);
    contentLayout.setConstraints(input, c);
    contentPane.add(input);
    
    ActionPanel action = new ActionPanel();
    c.gridx = 0;
    c.gridy = 1;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(10, 10, 10, 10);
    contentLayout.setConstraints(action, c);
    contentPane.add(action);

    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ok();
      }
    };
    action.getOkButton().addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancel();
      }
    };
    action.getCancelButton().addActionListener(l);
  }
  
  public String getOutputStaticsFileName(){
    return input.getOutputStaticsFileName();
  }

  /**
   * The dialog closes only when the file was written; on failure it stays open so another name can
   * be tried.
   */
  public void ok() {
    if (!isComplete())
      return;
    if (doJob()) {
      String msg = "Calculate Statics Finished";
      JOptionPane.showMessageDialog(frame, msg, "Info",
          JOptionPane.INFORMATION_MESSAGE);
      cancel();
    }
    else {
      String msg = "Error: To Calculate Statics";
      JOptionPane.showMessageDialog(frame, msg, "Error",
          JOptionPane.ERROR_MESSAGE);
    }      
  }

  public void cancel() {
    setVisible(false);
    dispose();
  }

  /**
   * Rejects a null or empty file name; no other check is made before writing.
   */
  public boolean isComplete() {
    String filename = getOutputStaticsFileName();
    if (filename == null || filename.length() == 0) {
      String msg = "The input is incomplete. \n";
      JOptionPane.showMessageDialog(frame, msg, "Error",
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    return true;
  }
  
  /**
   * The first line holds "0" and the receiver count, then each receiver gets a line with id, x, y
   * and dt.
   */
  private boolean doJob(){
    try{
      String fileName = getOutputStaticsFileName();
      FileOutputStream stream = new FileOutputStream(fileName);
      PrintWriter writer = new PrintWriter(stream);
      // Receivers are spaced evenly from the view's minimum x, so receiver i sits at x0 + dx*i; y
      // is always written as 0.
      float x0 = view.doc.getMinX();
      float dx = view.doc.getDX();
      int size = view.doc.getReceiverCount(); 
      writer.println("0  "+size);
      float time1 = 0;
      float time2 = 0;
      Line line1 = view.cLayerDoc.getLayer(index1);
      Line line2 = view.cLayerDoc.getLayer(index2);
      // For receiver i = 4, a first-layer pick at x 5.0 with y 120 and a second-layer pick at x
      // 5.0 with y 135 give "5  x0+4dx  0.0  15.0". Only the first matching pick on each layer is
      // used.
      for(int i = 0; i < size; i++){
        boolean ok = false;   
        for(int j = 0; j < line1.getViewPointCount(); j++){
          Point p = line1.getViewPoint(j);
          if(Math.abs(p.x - 1 - i) < 0.01f){
            time1 = p.y;
            ok = true;
            break;
          }
        }
        if(ok){
          ok = false;
          for(int j = 0; j < line2.getViewPointCount(); j++){
            Point p = line2.getViewPoint(j);
            if(Math.abs(p.x - 1 - i) < 0.01f){
              time2 = p.y;
              float dt = time2 - time1;
              int id = i+1;
              float x = x0+dx*i;
              float y = 0;
              writer.println(id+"  "+x+"  "+y+"  "+dt);  
              ok = true;
              break;
            }             
          }
        }
        // A receiver missing a pick on either layer still gets a line, with dt written as the
        // integer 0 rather than a float.
        if(!ok) {
          int id = i+1;
          float x = x0+dx*i;
          float y = 0;
          writer.println(id+"  "+x+"  "+y+"  "+0);
        }
      }
      writer.flush();
      writer.close();
      stream.close();
      return true;
    }catch(Exception e){
      Debug.printStackTrace(e);
      return false;
    }    
  }
  
  /**
   * An inner class, so it can read the dialog's view and layer indices when building its summary
   * labels.
   */
  class InputPanel extends JPanel {
    FilePanel staticsFilePanel;

    public InputPanel() {
      init();
    }
    
    private void init() {
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      setLayout(layout);
      int row = 0;
      
      JLabel label = new JLabel("Total Trace : "+view.doc.getReceiverCount());
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(0, 0, 0, 0);
      layout.setConstraints(label, c);
      add(label);
      
      int pn = getPickInformation(index1);
      int rn = getPickInformation(index2);
      int prn = getPickInformation(index1, index2);
      
      int ii = StaticsCalculate.this.index1+1;
      label = new JLabel("First Strand "+ii+" :   "+pn);
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(0, 0, 0, 0);
      layout.setConstraints(label, c);
      add(label);
      
      ii = StaticsCalculate.this.index2+1;
      label = new JLabel("Second Strand "+ii+" :   "+rn);
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(0, 0, 0, 0);
      layout.setConstraints(label, c);
      add(label);
      
      label = new JLabel("Match : "+prn);
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(0, 0, 0, 0);
      layout.setConstraints(label, c);
      add(label);

      staticsFilePanel = new FilePanel("Output ASCII Statics File",
          "Output ASCII Statics File", 1, true, "*.txt");
      staticsFilePanel.setColumns(28);
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(10, 0, 0, 0);
      layout.setConstraints(staticsFilePanel, c);
      add(staticsFilePanel);    
    }
    
    public String getOutputStaticsFileName(){
      return staticsFilePanel.getFileName();
    }
    
    /**
     * Counts every pick on the layer, including any whose x matches no receiver.
     */
    private int getPickInformation( int ilayer)  {
      Line line= view.cLayerDoc.getLayer(ilayer);
      int nPoint= line.getViewPointCount();
      return nPoint ;
    }
    
    /**
     * Counts receivers with a pick on both layers under the same 0.01 rule as doJob, so it matches
     * the number of lines doJob writes with a computed dt.
     */
    private int getPickInformation( int ilayer1, int ilayer2)  {
      Line line1= view.cLayerDoc.getLayer(ilayer1);
      Line line2 = view.cLayerDoc.getLayer(ilayer2);
      int np = view.doc.getReceiverCount(); 
      int m = 0;
      for(int i = 0; i < np; i++){
        boolean ok = false;
        for(int j = 0; j < line1.getViewPointCount(); j++){
          Point p = line1.getViewPoint(j);
          if(Math.abs(p.x - 1 - i) < 0.01f){
            ok = true;            
            break;
          }
        }
        if(ok){
          for(int j = 0; j < line2.getViewPointCount(); j++){
            Point p = line2.getViewPoint(j);
            if(Math.abs(p.x - 1 - i) < 0.01f){
              m++;
              break;
            }
          }          
        }        
      }      
      return m;
    }
  }
}
