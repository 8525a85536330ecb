/*
 * Shows a modeless form for editing the tracking settings held in public fields of a
 * TrackingPicker. The constructor first builds the widgets in init, then fills them from the
 * picker if a trace length was already stored. OK runs apply, which parses the fields, writes all
 * five values back to the picker only if the required ones parse, fires a
 * "TrackerParametersUpdate" property change and then disposes the dialog. Cancel and the window's
 * close button dispose it without touching the picker.
 */
package com.torvatec.prep;

import com.torvatec.tomoplus.timepicker.TrackingPicker;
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

public class TrackerParameterDialog extends JDialog {
    /**
     * Shared with the caller: read once in the constructor and overwritten only by apply.
     */
    private TrackingPicker trackingPicker;

    private JTextField traceLenField;
    private JTextField stepField;
    private JTextField windowField;
    private JTextField nTraceField;

    /**
     * The three buttons share one ButtonGroup and map to trackerType 1, 2 and 3, both when
     * prefilling and in apply.
     */
    private JRadioButton dRBtn; // Dynamite
    private JRadioButton vRBtn; // Vibroseis
    private JRadioButton lRBtn; // Late Arrivals
    /**
     * A value of 2 switches the window label to feet; any other value shows metres.
     */
    private int mUnit;

    public TrackerParameterDialog(Frame frame, TrackingPicker trackingPicker, int mUnit) {
        // Passing false makes the dialog modeless, so the owner frame stays usable while it is
        // open.
        super(frame, false);
        setTitle("Tracker Parameters");

        this.trackingPicker = trackingPicker;
        this.mUnit = mUnit;

        // init has to run before the prefill below, because it creates the text fields and radio
        // buttons that the prefill sets.
        init();
        // The form is only prefilled when a positive trace length is stored; otherwise every field
        // stays blank and Dynamite stays selected as init set it.
        if (trackingPicker.trackerTraceLen > 0) {
            traceLenField.setText("" + trackingPicker.trackerTraceLen);
            stepField.setText("" + trackingPicker.trackerStep);
            // A window value that is not positive is left blank, e.g. the -1 that apply stores
            // when the window field could not be parsed.
            if (trackingPicker.trackerWindow > 0) {
                windowField.setText("" + trackingPicker.trackerWindow);
            }
            nTraceField.setText("" + trackingPicker.trackerTraces);
            // A type other than 1, 2 or 3 leaves the Dynamite default from init selected.
            if (trackingPicker.trackerType == 1) {
                dRBtn.setSelected(true);
            } else if (trackingPicker.trackerType == 2) {
                vRBtn.setSelected(true);
            } else if (trackingPicker.trackerType == 3) {
                lRBtn.setSelected(true);
            }
        }

        // Closing from the title bar goes through close(), so it disposes exactly like Cancel and
        // never applies the values.
        WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        };
        this.addWindowListener(l);
    }

    private void init() {
        Container contentPane = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);
        // Each label uses the current row without advancing it, and its text field then takes
        // row++. The label and its field therefore share one grid cell.
        int row = 0;

        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        // The 10-pixel top inset separates the radio-button row from the top edge.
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

        JLabel label = new JLabel("Trace Length (ms): ");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 10, 0, 10);
        layout.setConstraints(label, c);
        contentPane.add(label);

        traceLenField = new JTextField();
        traceLenField.setColumns(8);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        // Label and field share gridx 0 and the same row, so this 270-pixel left inset is what
        // places the field to the right of its label. The same inset is used for every field so
        // that they line up in one column.
        c.insets = new Insets(0, 270, 0, 10);
        layout.setConstraints(traceLenField, c);
        contentPane.add(traceLenField);

        label = new JLabel("Maximum Tracking Step (ms):");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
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
        c.weightx = 1.0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 270, 0, 10);
        layout.setConstraints(stepField, c);
        contentPane.add(stepField);

        // The unit suffix is chosen from mUnit before the label is built, so it is fixed for the
        // life of the dialog.
        String msg = " (m) *:";
        if (mUnit == 2) { // feet
            msg = " (ft) *:";
        }
        label = new JLabel("Starting Offset of Smoothing Window" + msg);
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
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
        c.weightx = 1.0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 270, 0, 10);
        layout.setConstraints(windowField, c);
        contentPane.add(windowField);

        label = new JLabel("Number of Smoothing Traces:");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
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
        c.weightx = 1.0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 270, 0, 10);
        layout.setConstraints(nTraceField, c);
        contentPane.add(nTraceField);

        // weightx 0 with CENTER anchoring keeps the OK/Cancel panel centred under the fields, with
        // extra margin above it.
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
        // OK runs apply, which closes the dialog only on success. Cancel below only closes.
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        };
        action.getOkButton().addActionListener(l);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        };
        action.getCancelButton().addActionListener(l);
    }

    private void apply() {
        float trackerTraceLen = 0;
        float trackerStep = 0.0f;
        float trackerWindow = 0;
        int trackerTraces = 0;
        int trackerType = 0;

        // The trace length, step and trace count are required. If any of them fails to parse (for
        // example blank or "12a"), an error box is shown and the method returns, leaving both the
        // picker and the dialog untouched.
        try {
            trackerTraceLen = Float.parseFloat(traceLenField.getText().trim());
            trackerStep = Float.parseFloat(stepField.getText().trim());
            trackerTraces = Integer.parseInt(nTraceField.getText().trim());
        } catch (Exception ife) {
            String msg = "Input is no valid";
            JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The window offset is optional. Blank or unparsable text becomes -1, which the
        // constructor later treats as "no value" and leaves blank.
        try {
            trackerWindow = Float.parseFloat(windowField.getText().trim());
        } catch (Exception ife) {
            trackerWindow = -1;
        }
        // This is the reverse of the constructor's mapping: Dynamite gives 1, Vibroseis 2, Late
        // Arrivals 3.
        if (dRBtn.isSelected()) {
            trackerType = 1;
        } else if (vRBtn.isSelected()) {
            trackerType = 2;
        } else if (lRBtn.isSelected()) {
            trackerType = 3;
        }

        // The picker is written only after every parse has succeeded, so it is never left
        // half-updated.
        trackingPicker.trackerTraceLen = trackerTraceLen;
        trackingPicker.trackerStep = trackerStep;
        trackingPicker.trackerWindow = trackerWindow;
        trackingPicker.trackerTraces = trackerTraces;
        trackingPicker.trackerType = trackerType;

        // Listeners are notified while the dialog still exists, before close() disposes it.
        this.firePropertyChange();
        close();
    }

    private void close() {
        setVisible(false);
        dispose();
    }

    /**
     * Only the field text changes; the picker sees the new length only when OK is pressed.
     */
    public void setTraceLength(int numMs) {
        traceLenField.setText("" + numMs);
    }

    /**
     * The old value is null, so Component.firePropertyChange never treats old and new as equal.
     * The event is therefore delivered on every apply, even when nothing changed.
     */
    public void firePropertyChange() {
        Object old_val = null;
        Object new_val = Boolean.valueOf(true);
        this.firePropertyChange("TrackerParametersUpdate", old_val, new_val);
    }
}
