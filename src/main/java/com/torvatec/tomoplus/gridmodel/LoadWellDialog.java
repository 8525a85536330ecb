/*
 * Asks the user for a well velocity input file. The inner panel's Run button checks the file panel
 * and, if it is valid, hides the dialog while leaving the outer isClosed flag false. Its Close
 * button sets isClosed to true and cancels the dialog. Once the dialog is gone, a caller reads
 * getClosed to learn whether the user backed out, and getWellFileName for the chosen path.
 * isClosed belongs to the outer dialog but is written only by the inner panel.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class LoadWellDialog
    extends Dialog {

  //for applying well file
  private ApplyWellPanel applyWellPanel;
  /**
   * Starts false; the inner panel sets it to true on Close and back to false on a valid Run.
   */
  private boolean isClosed = false;

  public LoadWellDialog(Frame parent) {
    super(parent, true);
    init();
  }

  private void init() {
    setTitle("Load Well Velocities");
    Container contentPane = getContentPane();
    GridBagLayout contentLayout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    contentPane.setLayout(contentLayout);

    applyWellPanel = new ApplyWellPanel(this);
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(0, 15, 10, 10);
    contentLayout.setConstraints(applyWellPanel, c);
    contentPane.add(applyWellPanel);
  }

  public boolean getClosed() {
    // The panel returns the outer isClosed field, so this reports the same flag.
    return applyWellPanel.getClosed();
  }

  public String getWellFileName() {
    return applyWellPanel.getWellFileName();
  }

  class ApplyWellPanel
      extends FormPanel {
    private Dialog dialog;
    private Frame frame;

    private FilePanel inputFilePanel;
    private ActionPanel oKPanel;

    public ApplyWellPanel(Dialog parentDialog) {
      this.dialog = parentDialog;
      // The frame comes from the parent dialog.
      this.frame = parentDialog.getParentFrame();
      init(frame);
    }

    private void init(Frame frame) {
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      setLayout(layout);

      //input file name
      int row = 0;
      inputFilePanel = new FilePanel(
          "Well Velocity Input File",
          "Well Velocity Input File",
          FilePanel.LOAD, true);
      inputFilePanel.setColumns(26);
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 1.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.NORTHWEST;
      c.insets = new Insets(0, 5, 0, 0);
      layout.setConstraints(inputFilePanel, c);
      add(inputFilePanel);

      oKPanel = new ActionPanel();
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.CENTER;
      c.insets = new Insets(10, 10, 0, 10);

      ActionListener l = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          ok();
        }
      };
      // ActionPanel's Run button accepts the file and its Close button cancels.
      oKPanel.getRunButton().addActionListener(l);
      l = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          cancel();
        }
      };
      oKPanel.getCloseButton().addActionListener(l);

      // Constraints are registered after the listeners, but still before add, which is when the
      // layout uses them.
      layout.setConstraints(oKPanel, c);
      add(oKPanel);
    }

    /**
     * Close the parent dialog.
     */
    public void cancel() {
      // The flag is set before cancelling, so it already reads true once the dialog goes away.
      isClosed = true;
      dialog.cancel();
    }

    /**
     * Accept the input and hide the dialog.
     */
    private void ok() {
      // On invalid input the dialog stays visible with an error, so the user can pick another
      // file.
      if (!isComplete()) {
        JOptionPane.showMessageDialog(dialog, getIncompleteReason(), "Error",
                                      JOptionPane.ERROR_MESSAGE);
      }
      else {
        dialog.setVisible(false);
        // Resetting to false keeps an earlier Close from being reported after a later valid Run.
        isClosed = false;
      }
    }

    /**
     * return is it closed !
     */
    public boolean getClosed() {
      return isClosed;
    }

    /**
     * Return file name
     */
    public String getWellFileName() {
      return inputFilePanel.getFileName();
    }

    /**
     * Checks for completeness of the panel.
     * @return true if the panel is complete,
     * @see #getIncompleteReason
     */
    public boolean isComplete() {
      //we'must to check complete again !
      completeChecked = true;

      //check file existence and validation
      if (!inputFilePanel.isComplete()) {
        String msg = "Input Well velocity file is not valid\n";
        // The reason joins a fixed prefix with the file panel's own explanation.
        incompleteReason = msg + inputFilePanel.getIncompleteReason();
        return false;
      }

      return true;
    }

  }

}
