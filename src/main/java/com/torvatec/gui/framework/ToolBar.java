/*
 * Declares an empty JPanel subclass that adds no fields or behavior.
 */
package com.torvatec.gui.framework;

import javax.swing.JPanel;

public class ToolBar extends JPanel {
}
