/*
 * A modeless Swing dialog that edits tracking-picker settings held in public fields of a shared
 * TrackingPicker. The constructor builds the form with init and then fills it from the picker, but
 * only when the picker's trace length is positive. OK runs apply, which parses the fields, writes
 * them straight into the picker, fires a "TrackerParametersUpdate" property change and disposes
 * the dialog. Cancel and the window's close box only dispose it. setTraceLength writes the
 * picker's trace length, which decides whether a later dialog shows the stored values.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.util.ActionPanel;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * TrackerParameterDialog is modeless dialog window for tracker parameters.
 * 
 */
public class TrackerParameterDialog extends JDialog {
  /**
   * Shared picker whose fields the constructor reads and apply overwrites in place.
   */
  private TrackingPicker trackingPicker;
  private JTextField minimum;
  private JTextField maximum;
  private JTextField stepField;
  private JTextField windowField;
  private JTextField nTraceField;
  private JRadioButton dRBtn;
  private JRadioButton vRBtn;
  private JRadioButton lRBtn;
  private JRadioButton peak;
  private JRadioButton trough;
  /**
   * A value of 2 switches the distance label to feet; it changes only label text, never the
   * numbers stored.
   */
  private int mUnit;

  /**
   * Construct TrackerParameterDialog.
   * 
   * @param frame
   *        parent frame
   * @param trackingPicker
   *        tracking picker
   * @param mUnit
   *        distance units; 2 -> feet, otherwise metres
   */
  public TrackerParameterDialog(Frame frame, TrackingPicker trackingPicker,
      int mUnit) {
    // Passing false makes the dialog modeless, so the parent frame stays usable while it is open.
    super(frame, false);
    setTitle("Tracker Parameters");
    this.trackingPicker = trackingPicker;
    this.mUnit = mUnit;
    init();
    // When the trace length is zero or negative, the text fields stay empty and the radio buttons
    // keep the state init gave them.
    if (trackingPicker.trackerTraceLen > 0) {
      minimum.setText(trackingPicker.minVelocity + "");
      maximum.setText(trackingPicker.maxVelocity + "");
      stepField.setText(trackingPicker.trackerStep + "");
      // apply stores -1 for an unparseable window, so only positive values are shown; a blank
      // window comes back blank.
      if (trackingPicker.trackerWindow > 0) {
        windowField.setText(trackingPicker.trackerWindow + "");
      }
      nTraceField.setText(trackingPicker.trackerTraces + "");
      // tracker type: 1 = dynamite, 2 = vibroseis, 3 = late arrivals
      if (trackingPicker.trackerType == 1) {
        dRBtn.setSelected(true);
      } else if (trackingPicker.trackerType == 2) {
        vRBtn.setSelected(true);
      } else if (trackingPicker.trackerType == 3) {
        lRBtn.setSelected(true);
      }
      // 2 = snap to trough, otherwise snap to peak
      if (trackingPicker.peakOrTrough == 2) {
        trough.setSelected(true);
      } else {
        peak.setSelected(true);
      }
    }

    // Closing from the title bar disposes the dialog like Cancel, without applying anything.
    WindowListener l = new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        close();
      }
    };
    addWindowListener(l);
  }

  private void init() {
    Container contentPane = getContentPane();
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    contentPane.setLayout(layout);
    // Each label uses gridy = row and its text field uses row++, so both sit in the same cell at
    // gridx 0.
    int row = 0;

    JPanel panel = new JPanel();
    panel.setLayout(new FlowLayout(FlowLayout.LEFT));
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 0, 0, 0);
    layout.setConstraints(panel, c);
    contentPane.add(panel);

    dRBtn = new JRadioButton("Dynamite", true);
    vRBtn = new JRadioButton("Vibroseis");
    lRBtn = new JRadioButton("Late Arrivals");
    ButtonGroup g = new ButtonGroup();
    g.add(dRBtn);
    g.add(vRBtn);
    g.add(lRBtn);
    panel.add(dRBtn);
    panel.add(vRBtn);
    panel.add(lRBtn);

    JLabel label = new JLabel("Minimum Rejection Velocity : ");
    c.gridx = 0;
    c.gridy = row;
    c.weightx = 1;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0, 10, 0, 10);
    layout.setConstraints(label, c);
    contentPane.add(label);

    minimum = new JTextField();
    minimum.setColumns(8);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    // The 270-pixel left inset pushes the field to the right of the label that shares its cell.
    c.insets = new Insets(0, 270, 0, 10);
    layout.setConstraints(minimum, c);
    contentPane.add(minimum);

    label = new JLabel("Maximum Rejection Velocity : ");
    c.gridx = 0;
    c.gridy = row;
    c.weightx = 1;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(label, c);
    contentPane.add(label);

    maximum = new JTextField();
    maximum.setColumns(8);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 270, 0, 10);
    layout.setConstraints(maximum, c);
    contentPane.add(maximum);

    label = new JLabel("Maximum Tracking Step (ms):");
    c.gridx = 0;
    c.gridy = row;
    c.weightx = 1;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(label, c);
    contentPane.add(label);

    stepField = new JTextField();
    stepField.setColumns(8);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 270, 0, 10);
    layout.setConstraints(stepField, c);
    contentPane.add(stepField);

    // The asterisk marks the smoothing-window field, which is the only field apply accepts when it
    // cannot be parsed.
    String msg = " (m) *:";
    if (mUnit == 2) {
      msg = " (ft) *:";
    }

    label = new JLabel("Starting Offset of Smoothing Window" + msg);
    c.gridx = 0;
    c.gridy = row;
    c.weightx = 1;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(label, c);
    contentPane.add(label);

    windowField = new JTextField();
    windowField.setColumns(8);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 270, 0, 10);
    layout.setConstraints(windowField, c);
    contentPane.add(windowField);

    label = new JLabel("Number of Smoothing Traces:");
    c.gridx = 0;
    c.gridy = row;
    c.weightx = 1;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(label, c);
    contentPane.add(label);

    nTraceField = new JTextField();
    nTraceField.setColumns(8);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 270, 0, 10);
    layout.setConstraints(nTraceField, c);
    contentPane.add(nTraceField);

    JPanel tpPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 0, 0, 0);
    layout.setConstraints(tpPanel, c);
    contentPane.add(tpPanel);

    peak = new JRadioButton("Snap to Peak");
    trough = new JRadioButton("Snap to Trough");
    // Only trough is preselected here. Otherwise neither button starts selected unless the
    // constructor picks peak.
    if (trackingPicker.peakOrTrough == 2) {
      trough.setSelected(true);
      peak.setSelected(false);
    }
    ButtonGroup peakTrough = new ButtonGroup();
    peakTrough.add(trough);
    peakTrough.add(peak);
    tpPanel.add(trough);
    tpPanel.add(peak);

    // ActionPanel supplies the OK and Cancel buttons used below.
    ActionPanel action = new ActionPanel();
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(20, 10, 10, 10);
    layout.setConstraints(action, c);
    contentPane.add(action);

    ActionListener l = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        apply();
      }
    };
    action.getOkButton().addActionListener(l);

    l = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        close();
      }
    };
    action.getCancelButton().addActionListener(l);
  }

  /**
   * The four required fields are all-or-nothing. Any parse failure, including empty text or "5.0"
   * in the integer trace-count field, shows an error and returns with the picker unchanged and the
   * dialog still open. Values are stored as parsed, with no range check.
   */
  private void apply() {
    float minVel = 0;
    float maxVel = 0;
    float trackerStep = 0;
    float trackerWindow = 0;
    int trackerTraces = 0;
    // Stays 0 only if none of the three type buttons is selected.
    int trackerType = 0;

    try {
      minVel = Float.parseFloat(minimum.getText().trim());
      maxVel = Float.parseFloat(maximum.getText().trim());
      trackerStep = Float.parseFloat(stepField.getText().trim());
      trackerTraces = Integer.parseInt(nTraceField.getText().trim());
    } catch (Exception ife) {
      String msg = "Input is no valid";
      JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    // The window value is parsed on its own so that a blank or invalid entry does not block the
    // rest. It then becomes -1, which the constructor treats as unset.
    try {
      trackerWindow = Float.parseFloat(windowField.getText().trim());
    } catch (Exception ife) {
      trackerWindow = -1f;
    }
    if (dRBtn.isSelected()) {
      trackerType = 1;
    } else if (vRBtn.isSelected()) {
      trackerType = 2;
    } else if (lRBtn.isSelected()) {
      trackerType = 3;
    }
    trackingPicker.minVelocity = minVel;
    trackingPicker.maxVelocity = maxVel;
    trackingPicker.trackerStep = trackerStep;
    trackingPicker.trackerWindow = trackerWindow;
    trackingPicker.trackerTraces = trackerTraces;
    trackingPicker.trackerType = trackerType;
    // 2 = trough, 3 = peak
    trackingPicker.peakOrTrough = trough.isSelected() ? 2 : 3;
    // The event fires only after every picker field has been written, so listeners read the new
    // values.
    firePropertyChange();
    close();
  }

  private void close() {
    // Hides the dialog and then releases its native resources. Nothing is written to the picker on
    // this path.
    this.setVisible(false);
    this.dispose();
  }

  /**
   * set maximum trace length at offset.
   * 
   * @param total
   *        maximum trace length at offset
   */
  public void setTraceLength(int total) {
    // A positive total makes the next dialog built on this picker pre-fill its fields from the
    // picker.
    trackingPicker.trackerTraceLen = total;
  }

  /**
   * firePropertyChange is to notify tracker prameters has been updated.
   */
  public void firePropertyChange() {
    // The old value is null and the new value is non-null, so the values always differ and the
    // event is always delivered. Listeners must match the property name exactly.
    Object old_val = null;
    Object new_val = new Boolean(true);
    firePropertyChange("TrackerParametersUpdate", old_val, new_val);
  }
}
