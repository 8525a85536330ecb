package com.torvatec.gui.util;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer of the SPS/XPS data tables (XpsSpsSegyFrame, XpsSpsBuildFrame).
 */
public class CustomTableCellRenderer extends DefaultTableCellRenderer {
}
