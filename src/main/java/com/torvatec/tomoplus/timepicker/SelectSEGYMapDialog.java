package com.torvatec.tomoplus.timepicker;

import com.torvatec.segy.SEGYHeaderMapDialog;

import java.awt.Frame;

/**
 * Shows the project's SEGY header map ("View SEGY Map") in the SEGY map dialog, where it can be
 * checked, changed and saved as a map file.
 */
class SelectSEGYMapDialog extends SEGYHeaderMapDialog {

  public SelectSEGYMapDialog(Frame parent, String segyMapFileName) {
    super(parent, null, segyMapFileName, 0);
  }
}
