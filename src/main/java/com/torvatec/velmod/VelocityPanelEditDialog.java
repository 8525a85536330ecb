/*
 * Provides a non-modal editor dialog for how the view shows its velocity/horizon panel: background
 * color, amplitude scale, normalization mode, axis visibility and slice-window length and shift.
 * Each control writes straight into view.parms and, only when the value really changes, asks
 * view.segydoc or view.plotH to recompute or redraw. init must build the widgets before
 * setParameters loads them from view.parms. Which controls are enabled depends on the shot count:
 * one shot or fewer allows only the color, more allows the other settings. Closing saves
 * view.parms; deleting the panel closes the dialog without saving.
 */
package com.torvatec.velmod;

import com.torvatec.gui.util.Field;
import com.torvatec.util.Preferences;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

public class VelocityPanelEditDialog extends JDialog {
  private VelmodView view;
  private Field windowLengthField;
  private Field windowShiftField;
  private JRadioButton maximumRBtn;
  private JRadioButton traceMaximumRBtn;
  private JButton colorBtn;
  private JButton upScaleBtn;
  private JButton downScaleBtn;
  private JCheckBox nRBtn;
  private JCheckBox sRBtn;
  private JCheckBox eRBtn;
  private JCheckBox wRBtn;
  private JLabel colorLabel;
  private JLabel maxLabel;
  private JLabel amplitudeLabel;
    /**
     * Passing false to the JDialog constructor makes the dialog non-modal, so the view stays
     * usable while it is open; the window close box routes through close() so parameters are
     * saved.
     */
    public VelocityPanelEditDialog(Frame frame,VelmodView view) {
        super(frame, false);
        setTitle("Horizon Panel Editor");
        this.view=view;
        init();
        setParameters();
        WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        };
        addWindowListener(l);
    }

    /**
     * Every control sits in grid column 0; controls that share a row are placed side by side only
     * by their left inset (for example 100, 140, 180 and 200 px), so changing a label's width can
     * make them overlap. The row counter is incremented before first use, so the first row is 1.
     */
    private void init() {
        Container contentPane = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);
        int row = 0;
       
        colorLabel = new JLabel("Background Color");
        c.gridx = 0;
        row++;
        c.gridy = row;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5, 5, 0, 5);
        layout.setConstraints(colorLabel, c);
        contentPane.add(colorLabel);
        
        // The blank text only sizes the button; its background color is what shows the current
        // panel color.
        colorBtn = new JButton("       ");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5, 100, 0, 5);
        layout.setConstraints(colorBtn, c);
        contentPane.add(colorBtn);
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setColor(colorBtn);
            }
        };
        colorBtn.addActionListener(l);

        amplitudeLabel = new JLabel("Amplitude:");
        c.gridx = 0;
        row++;
        c.gridy = row;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5, 5, 0, 5);
        layout.setConstraints(amplitudeLabel, c);
        contentPane.add(amplitudeLabel);

        upScaleBtn = new JButton(Preferences.getResourceImageIcon("tomoplus.icon.ampup"));
        upScaleBtn.setPreferredSize(new Dimension(25, 25));
        upScaleBtn.setMinimumSize(new Dimension(25, 25));
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5, 100, 0, 5);
        layout.setConstraints(upScaleBtn, c);
        contentPane.add(upScaleBtn);

        // Amplitude steps are multiplicative: 1.25 up and 0.8 down, so one click each way brings a
        // scale of 1.0 to 1.25 and back to about 1.0.
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                amplitude(1.25f);
            }
        };
        upScaleBtn.addActionListener(l);

        downScaleBtn = new JButton(Preferences.getResourceImageIcon("tomoplus.icon.ampdown"));
        downScaleBtn.setPreferredSize(new Dimension(25, 25));
        downScaleBtn.setMinimumSize(new Dimension(25, 25));
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5, 140, 0, 5);
        layout.setConstraints(downScaleBtn, c);
        contentPane.add(downScaleBtn);

        l = new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                amplitude(0.8f);
            }
        };
        downScaleBtn.addActionListener(l);


        maxLabel = new JLabel("Normalization:");
        c.gridx = 0;
        row++;
        c.gridy = row;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5, 5, 0, 5);
        layout.setConstraints(maxLabel, c);
        contentPane.add(maxLabel);


        maximumRBtn = new JRadioButton("Maximum");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5, 100, 0, 5);
        layout.setConstraints(maximumRBtn, c);
        contentPane.add(maximumRBtn);

        traceMaximumRBtn = new JRadioButton("Trace Maximum");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5, 180, 0, 5);
        layout.setConstraints(traceMaximumRBtn, c);
        contentPane.add(traceMaximumRBtn);

        // One listener serves both radio buttons; the ButtonGroup below keeps exactly one
        // selected, and traceMaximum reads the state after the click.
        l = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                traceMaximum();
            }
        };
        maximumRBtn.addActionListener(l);
        traceMaximumRBtn.addActionListener(l);

        ButtonGroup g = new ButtonGroup();
        g.add(maximumRBtn);
        g.add(traceMaximumRBtn);



        JLabel label = new JLabel("On / Off Axis:");
        c.gridx = 0;
        row++;
        c.gridy = row;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5, 5, 0, 5);
        layout.setConstraints(label, c);
        contentPane.add(label);

        nRBtn = new JCheckBox("North Axis");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5, 100, 0, 5);
        layout.setConstraints(nRBtn, c);
        contentPane.add(nRBtn);

        sRBtn = new JCheckBox("South Axis");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5, 200, 0, 5);
        layout.setConstraints(sRBtn, c);
        contentPane.add(sRBtn);

        wRBtn = new JCheckBox("West Axis");
        c.gridx = 0;
        row++;
        c.gridy = row;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5, 100, 0, 5);
        layout.setConstraints(wRBtn, c);
        contentPane.add(wRBtn);

        eRBtn = new JCheckBox("East Axis");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5, 200, 0, 5);
        layout.setConstraints(eRBtn, c);
        contentPane.add(eRBtn);


        // One shared listener for all four axis boxes; axisOnOff rereads every box, so the source
        // of the event does not matter.
        l = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                axisOnOff();
            }
        };
        nRBtn.addActionListener(l);
        sRBtn.addActionListener(l);
        wRBtn.addActionListener(l);
        eRBtn.addActionListener(l);

        // Units for the two window fields: metres by default, milliseconds when the view shows RMS
        // velocity.
        String str = " (m)";
        // display type 1 is the time display
        if (view.displayType == view.RMSVELOCITY) {
            str = " (ms)";
        }
        windowLengthField = new Field("Slice Window Length" + str, "", 0, 150);
        windowLengthField.setColumns(4);
        c.gridx = 0;
        row++;
        c.gridy = row;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5, 5, 0, 5);
        layout.setConstraints(windowLengthField, c);
        contentPane.add(windowLengthField);

        windowShiftField = new Field("Slice Window Shift" + str, "", 0, 150);
        windowShiftField.setColumns(4);
        c.gridx = 0;
        row++;
        c.gridy = row;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5, 5, 0, 5);
        layout.setConstraints(windowShiftField, c);
        contentPane.add(windowShiftField);

        // Pressing Enter in either window field applies both values together.
        l = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                apply();
            }
        };
        windowLengthField.getTextField().addActionListener(l);
        windowShiftField.getTextField().addActionListener(l);


        label = new JLabel("Delete Panel:");
        c.gridx = 0;
        row++;
        c.gridy = row;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 5);
        layout.setConstraints(label, c);
        contentPane.add(label);


        // The blank button is the delete trigger; remove() asks for confirmation before anything
        // is removed.
        JButton removeBtn = new JButton("    ");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 100, 0, 5);
        layout.setConstraints(removeBtn, c);
        contentPane.add(removeBtn);

        l = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                remove();
            }
        };
        removeBtn.addActionListener(l);

        JButton closeButton = new JButton("Close");
        c.gridx = 0;
        row++;
        c.gridy = row;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(15, 5, 10, 5);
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
       * Must run after init. doClick fires traceMaximum(), but because the button chosen matches
       * parms.traceMaximum (when it is 0 or 1), that listener sees no change and draws nothing.
       * Axis flags count as on only when equal to 1.
       */
      private void setParameters(){
          windowLengthField.setText("" + view.parms.slideWindow);
          windowShiftField.setText("" + view.parms.shiftWindow);
          if (view.parms.traceMaximum == 0) {
              maximumRBtn.doClick();
          } else {
              traceMaximumRBtn.doClick();
          }
          colorBtn.setBackground(view.parms.velocityPanelColor);
          nRBtn.setSelected(view.parms.axisOnOffN == 1 ? true : false);
          sRBtn.setSelected(view.parms.axisOnOffS == 1 ? true : false);
          eRBtn.setSelected(view.parms.axisOnOffE == 1 ? true : false);
          wRBtn.setSelected(view.parms.axisOnOffW == 1 ? true : false);
          // With one shot or fewer only the color can be changed; with more shots the color
          // controls are disabled and the window, normalization and amplitude controls stay
          // active.
          if (view.segydoc.nShot <= 1) {
              windowLengthField.setEnabled(false);
              windowShiftField.setEnabled(false);
              maxLabel.setEnabled(false);
              maximumRBtn.setEnabled(false);
              traceMaximumRBtn.setEnabled(false);
              amplitudeLabel.setEnabled(false);
              upScaleBtn.setEnabled(false);
              downScaleBtn.setEnabled(false);
          } else {
              colorLabel.setEnabled(false);
              colorBtn.setEnabled(false);
          }
      }
      /**
       * A null color means the chooser was cancelled and nothing changes. Only the RGB parts are
       * compared, so a color differing only in alpha causes no redraw.
       */
      private void setColor(JButton button) {
        Color color = JColorChooser.showDialog(this, "Choose Color", button.getBackground());
        if (color == null) {
            return;
        }
        button.setBackground(color);
        if (view.parms.velocityPanelColor.getRed() != color.getRed() || view.parms.velocityPanelColor.getBlue() != color.getBlue() || view.parms.velocityPanelColor.getGreen() != color.getGreen()) {
            view.parms.velocityPanelColor = color;
            view.plotH.drawModelH();
        }

    }
    /**
     * Scales the stored amplitude factor, then the data amplitudes are recomputed before the
     * horizontal plot is redrawn; this runs on every click, with no bounds on the factor.
     */
    private void amplitude(float v) {

        view.parms.velocityPanelScale *= v;
        view.segydoc.updateAmplitude();
        view.plotH.drawModelH();
    }
    /**
     * Axis flags are stored as 1 or 0; if any one differs, all four are written together and the
     * plot toggles its axes, skipped when there is no plot yet.
     */
    private void axisOnOff(){
        int n=(nRBtn.isSelected()?1:0);
        int s=(sRBtn.isSelected()?1:0);
        int e=(eRBtn.isSelected()?1:0);
        int w=(wRBtn.isSelected()?1:0);
        if(view.parms.axisOnOffN!=n ||
                view.parms.axisOnOffS!=s ||
                view.parms.axisOnOffE!=e ||
                view.parms.axisOnOffW!=w){
            view.parms.axisOnOffN=n;view.parms.axisOnOffS=s;
            view.parms.axisOnOffE=e;view.parms.axisOnOffW=w;
            if(view.plotH!=null) view.plotH.onoffAxis();
            
        }
        
    }

    /**
     * Stores 1 for trace-maximum normalization and 0 for global maximum; amplitudes are recomputed
     * and the plot redrawn only when the mode really changes.
     */
    private void traceMaximum() {
        int max = (traceMaximumRBtn.isSelected() ? 1 : 0);
        if (view.parms.traceMaximum != max) {
            view.parms.traceMaximum = max;
            view.segydoc.updateAmplitude();
            view.plotH.drawModelH();
        }
    }

    /**
     * Both fields are parsed before anything is stored, so an invalid entry shows an error and
     * leaves view.parms unchanged; if the length fails, the shift is not checked. The parameters
     * are updated on any exact change, but the slice data is rebuilt only when there is more than
     * one shot.
     */
    private void apply() {
        float length = 0;
        float shift = 0;
        try {
            length = Float.parseFloat(windowLengthField.getText());
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Slice Window Length is not valid", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        try {
            shift = Float.parseFloat(windowShiftField.getText());
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Slice Window Shift is not valid", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (view.parms.slideWindow != length || view.parms.shiftWindow != shift) {
            view.parms.slideWindow=length;
            view.parms.shiftWindow=shift;
            if (view.segydoc.nShot > 1) {
                view.updataHorizonSegy();
            }
        }
    }
    /**
     * On Yes the panel is removed from the view and the dialog is released; unlike close(), this
     * path does not save view.parms.
     */
    private void remove(){
        String msg = "Delete velocity panel from view ?";
        int reply = JOptionPane.showConfirmDialog(this, msg, "Question", JOptionPane.YES_NO_OPTION);
        if (reply == JOptionPane.YES_OPTION) {
             view.removeHorizonPanel();
             setVisible(false);
             dispose();
        }
    }
    /**
     * Used by both the Close button and the window close box; parameters are saved before the
     * dialog is disposed.
     */
    public void close(){
        view.parms.save();
        setVisible(false);
        dispose();
    }

}
