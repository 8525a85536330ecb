/*
 * Non-modal Swing dialog that collects a rotation azimuth and a new origin, then runs the geometry
 * shift/rotate on a background thread. Fields start from the header's stored rotation values. They
 * can be filled by hand or through the two setData overloads, which do not apply anything. Apply
 * parses them, writes them back to the header, and starts the worker. The worker reports through
 * property changes ("UpdateRotationCoordinate" on success, "ShiftRotateGeometryDialogClosed" on
 * close) and message boxes. close drops the widget references; the worker's final callback checks
 * for that before using the Apply button.
 */
package com.torvatec.geom.build;

import com.torvatec.geom.GeomDoc;
import com.torvatec.gui.framework.StatusBar;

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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/*********************
 This function helps to do shift and rotate operation on geometry 
 database.
 *********************/
public class ShiftRotateGeometryDialog extends JDialog
                                       implements ActionListener {

  private GeomDoc doc;
  private JTextField angleTextField;
  private JTextField x0TextField;
  private JTextField y0TextField;
  private StatusBar statusBar;
  private JButton applyButton;

  /**
   * Placeholders only; apply overwrites all three before runTask reads them.
   */
  private float angle = 90;
  private float x0 = 0;
  private float y0 = 0;

  /** Construct ShiftRotateGeometryDialog. */
  public ShiftRotateGeometryDialog(Frame frame, GeomDoc doc) {
    // Non-modal, so the owner frame stays usable while the dialog is open.
    super(frame, false);
    setTitle("Shift and Rotate Geometry");
    setResizable(true);

    this.doc = doc;
    init();
    // Shows the values written by the last successful parse in apply, so reopening the dialog
    // shows the last settings used.
    angleTextField.setText(doc.headerData.rotationAngle+"");
    x0TextField.setText(doc.headerData.rotationX+"");
    y0TextField.setText(doc.headerData.rotationY+"");

    WindowListener l = new WindowAdapter(){
      public void windowClosing(WindowEvent e) {
        close();
      }
    };
    addWindowListener(l);
  }

  private void init() {
    Container contentPane = getContentPane();
    GridBagLayout contentLayout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    contentPane.setLayout(contentLayout);
    int row = 0;

    JLabel label = new JLabel("Rotation Azimuth");
    c.gridx = 0; c.gridy = row; c.weightx = 0; c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10,10,0,10);
    contentLayout.setConstraints(label, c);
    contentPane.add(label);
    angleTextField = new JTextField(10);
    // Label and field share one grid cell; the larger left inset places the field beside the
    // label. The post-increment moves the next widgets to the following row.
    c.gridx = 0; c.gridy = row++; c.weightx = 0; c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10,110,0,10);
    contentLayout.setConstraints(angleTextField, c);
    contentPane.add(angleTextField);

    label = new JLabel("New Origin       X");
    c.gridx = 0; c.gridy = row; c.weightx = 0; c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10,10,0,10);
    contentLayout.setConstraints(label, c);
    contentPane.add(label);
    x0TextField = new JTextField(10);
    // All four origin widgets sit in the same cell of row 1 and are spaced only by left insets of
    // 10, 110, 220 and 250.
    c.gridx = 0; c.gridy = row; c.weightx = 0; c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10,110,0,10);
    contentLayout.setConstraints(x0TextField, c);
    contentPane.add(x0TextField);
    label = new JLabel("Y");
    c.gridx = 0; c.gridy = row; c.weightx = 0; c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10,220,0,10);
    contentLayout.setConstraints(label, c);
    contentPane.add(label);
    y0TextField = new JTextField(10);
    c.gridx = 0; c.gridy = row++; c.weightx = 0; c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10,250,0,10);
    contentLayout.setConstraints(y0TextField, c);
    contentPane.add(y0TextField);

    label = new JLabel("(Press and Drag Mouse on Original Coordinate Map)");
    c.gridy = row++; c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10,10,0,0);
    contentLayout.setConstraints(label, c);
    contentPane.add(label);

    JPanel panel = getActionPanel();
    c.gridy = row++; c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(10,0,0,0);
    contentLayout.setConstraints(panel, c);
    contentPane.add(panel);

    statusBar = new StatusBar();
    c.gridy = row++; c.insets = new Insets(0,0,0,0);
    contentLayout.setConstraints(statusBar, c);
    contentPane.add(statusBar);
  }

  private JPanel getActionPanel() {
    applyButton = new JButton("Apply");
    applyButton.addActionListener(this);
    JButton closeButton = new JButton("Close");
    closeButton.addActionListener(this);
    JPanel actionPanel = new JPanel();
    actionPanel.add(applyButton);
    actionPanel.add(closeButton);
    return actionPanel;
  }

  public void actionPerformed(ActionEvent event) {
    // A button's action command defaults to its label text, so this matches the "Apply" and
    // "Close" buttons.
    String msg = event.getActionCommand().trim();
    if(msg.compareTo("Apply")==0) {
      apply();
    }
    else if(msg.compareTo("Close")==0) {
      close();
    }
  }

  /** set X0, Y0 values. */
  public void setData(float x1, float y1) {
    // Only fills the text fields; the new origin takes effect when Apply is pressed.
    x0TextField.setText(x1+"");
    y0TextField.setText(y1+"");
  }

  /** set rotation angle */
  public void setData(float x1, float y1, float x2, float y2) {
    float angle = calculateAngle(x1, y1, x2, y2);
    angleTextField.setText(angle+"");
  }

  /**
   * Calculate rotation angle from coordinate [x1,y1] to coordinate [x2,y2].
   * The angle is compass degree, North is 0 degree, east is 90 degree,
   * south is 180 degree, and west is 270 degree.
   */
  private float calculateAngle(float x1, float y1, float x2, float y2) {
    float angle = 0;
    // Vertical and horizontal segments are special-cased to avoid dividing by zero. Their 0 or 90
    // is then set to the right quadrant below; for example, a segment due west becomes 180+90=270.
    if(x2==x1) angle = 0;
    else if(y2==y1) angle = 90;
    else {
      angle = Math.abs(x2-x1)/Math.abs(y2-y1);
      // Truncates toward zero to two decimals. For a run of 1 over a rise of 2, atan gives about
      // 26.565 degrees, which becomes 2656 and then 26.56.
      angle = (float)((int)(Math.atan(angle) * 180/Math.PI*100))/100;
    }
    //adjust to compass degree.
    float dx = x2-x1;
    float dy = y2-y1;
    // The base angle is measured from the north-south line, so it is mirrored per quadrant. For
    // example, a segment from (0,0) to (1,-1) has base 45 and gives 180-45=135.
    if(dx>=0f && dy>=0f) ; //do nothing, first quarter
    else {
      if(dx>0f && dy<=0f) angle = 180-angle; //second quarter
      else if(dx<=0f && dy<=0f) angle = 180+angle; //third quarter
      else if(dx<=0f && dy>=0f) angle = 360-angle; //fourth quarter
    }
    return angle;
  }

  /** do the shift and rotate operation. */
  private void apply() {
    String err = null;
    try {
      // The message is updated before each parse, so the catch names the first field that failed.
      // An earlier field may already be stored in this object by then, but the header is left
      // unchanged.
      err = "Rotation Azimuth is not valid.\n";
      this.angle = Float.parseFloat(angleTextField.getText());
      err = "New Origin X is not valid.\n";
      this.x0 = Float.parseFloat(x0TextField.getText());
      err = "New Origin Y is not valid.\n";
      this.y0 = Float.parseFloat(y0TextField.getText());
    }
    catch(Exception e) {
      JOptionPane.showMessageDialog(this, err+e.getMessage(), 
        "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    // Stored before the run starts, so the values are kept even if the transform fails.
    doc.headerData.rotationAngle = angle;
    doc.headerData.rotationX = x0;
    doc.headerData.rotationY = y0;

    // Runs on its own thread so the dialog stays responsive and progress updates are shown.
    // runTask reads the fields parsed above. Apply stays disabled until the run has ended, so
    // only one run at a time starts from this dialog.
    applyButton.setEnabled(false);
    new Thread() { public void run() { runTask(); } }.start(); 
  }

  private void close() {
    // Fired before the references are cleared, so listeners see the dialog still intact.
    firePropertyChange("ShiftRotateGeometryDialogClosed", null, new Boolean(true));
    // Free all reference to make the garbage collection work.
    angleTextField = null;
    x0TextField = null;
    y0TextField = null;
    statusBar = null;
    applyButton = null;
    setVisible(false);
    dispose();
  }

  private void runTask() {
    ShiftRotateGeometry sr = new ShiftRotateGeometry(doc, angle, x0, y0);
    // Runs off the event thread. The transform itself also updates the shared status bar from
    // here.
    final String err = sr.run();
    // The result is shown on the event thread, where Apply is enabled again unless the dialog
    // has been closed meanwhile.
    SwingUtilities.invokeLater(new Runnable() { public void run() {
      doc.statusBar.setText(" ");
      doc.statusBar.setProgressValue(0);
      if(err==null) {
        // Only on success, so listeners redraw rotated coordinates only after new xx,yy values and
        // ranges have been saved.
        firePropertyChange("UpdateRotationCoordinate", null, new Boolean(true));
        JOptionPane.showMessageDialog(ShiftRotateGeometryDialog.this, "Shift and Rotate geometry finished.", "Info", JOptionPane.INFORMATION_MESSAGE);
      }
      else {
        JOptionPane.showMessageDialog(ShiftRotateGeometryDialog.this, "Error to shift and rotate geometry.\n"+err, "Error", JOptionPane.ERROR_MESSAGE);
      }
      if(applyButton!=null) applyButton.setEnabled(true);
    } });
  }
}
