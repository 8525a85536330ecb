package com.torvatec.tomoplus.tomography;

import com.torvatec.gui.util.ActionPanel;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JOptionPane;

/**
 * Dialog that asks for a layer file. After it is dismissed, the caller reads getClosed and
 * getLayerFileName.
 */
class ApplyLayerDialog extends Dialog {

  private TomographyParms parms;
  private ApplyLayerPanel applyLayerPanel;
  private boolean isClosed = false;

  /**
  * Constructs a apply layer dialog
  *
  * @param parent   The parent of this dialog.
  * @param parms    The parameters object containing the layer's
  *                 parameters
  */
  public ApplyLayerDialog(Frame parent, TomographyParms parms) {
    super(parent, true);

    this.parms = parms;

    // parms must be assigned before init(), because the inner panel's constructor reads
    // parms.layerFileName.
    init();
  }

  /**
  * Create the GUI
  */
  private void init() {
    setTitle("Apply Layer Constraint");
    Container contentPane = getContentPane();
    GridBagLayout contentLayout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    contentPane.setLayout(contentLayout);

    // create apply layer panel
    applyLayerPanel = new ApplyLayerPanel(this);
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(0, 0, 0, 0);
    contentLayout.setConstraints(applyLayerPanel, c);
    contentPane.add(applyLayerPanel);
  }

  /**
   * Reports true only after cancel(). It starts false and ok() resets it to false, so any other
   * way of dismissing the dialog reports false.
   */
  public boolean getClosed() {
    return applyLayerPanel.getClosed();
  }

  public String getLayerFileName() {
    return applyLayerPanel.getLayerFileName();
  }

  /**
  * Panel for inputing apply layer constraint parameters.
  */
  class ApplyLayerPanel extends FormPanel {

    private Dialog dialog;
    private Frame frame;
    private FilePanel inputFilePanel;
    private ActionPanel oKPanel;

    public ApplyLayerPanel(Dialog d) {
      super();

      dialog = d;
      frame = d.getParentFrame();
      init(frame);
      // set the parameters in the gui
      if (parms.layerFileName != null) {
        inputFilePanel.setFileName(parms.layerFileName);
      }
    }

    /**
     * This method creates the panel's components
     *
     */
  private void init(Frame frame) {
    int row;
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    setLayout(layout);
    row = 0;

    // create input file panel
    inputFilePanel = new FilePanel("Input Layer File",
      "Input File", FilePanel.LOAD, true, "*.lay");
    inputFilePanel.setColumns(40);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(inputFilePanel, c);
    add(inputFilePanel);

    // create the options panel
    oKPanel = new ActionPanel();
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(20, 10, 0, 10);
    layout.setConstraints(oKPanel, c);
    add(oKPanel);

    // set the action listeners
    java.awt.event.ActionListener l = new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent e) {
        ok();
      }
    };
    oKPanel.getOkButton().addActionListener(l);

    l = new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent e) {
        cancel();
      }
    };
    
    oKPanel.getCancelButton().addActionListener(l);

  }

    /**
    * Cancel this dialog
    */
    private void cancel() {
      ApplyLayerDialog.this.isClosed = true;
      // isClosed is set before the dialog is cancelled, so getClosed already reports true by the
      // time the dialog goes away.
      dialog.cancel();
    }

    /**
    * Save the information in this dialog
    */
    private void ok() {
      // An invalid file keeps the dialog open and shows the reason; only a complete form hides it.
      if (!isComplete()) {
        JOptionPane.showMessageDialog(dialog, getIncompleteReason(), "Error", JOptionPane.ERROR_MESSAGE);
      } else {
        dialog.setVisible(false);
        ApplyLayerDialog.this.isClosed = false;
      }
    }

    public boolean getClosed() {
      return ApplyLayerDialog.this.isClosed;
    }

    public String getLayerFileName() {
      return inputFilePanel.getFileName();
    }    
    
    /**
     * Return true if the user has specified a valid set of parameters.
     */
    public boolean isComplete() {
      // incompleteReason is set before returning false, and it prefixes the file panel's own
      // reason with a short header.
      completeChecked = true;

      // check that the input file is valid
      if (!inputFilePanel.isComplete()) {
        String msg = "Input file is not valid\n";
        incompleteReason = msg + inputFilePanel.getIncompleteReason();
        return false;
      }

      return true;
    }

  }

}
