package com.torvatec.tomoplus.statics;

import com.torvatec.util.ActionPanel;

import javax.swing.JButton;

/**
 * OK and Cancel buttons in a row for the datum dialogs.
 */
class DatumOKPanel extends ActionPanel {
  public DatumOKPanel() {
    super("OK", "Cancel", true);
  }

  public JButton getOKButton() {
    return getOkButton();
  }
}
