/*
 * A Swing menu item with a public flag marking a separator before it, plus constructors that can
 * also set the mnemonic and enabled state.
 */
package com.torvatec.gui.framework;

import javax.swing.JMenuItem;

public class MenuItem extends JMenuItem {
	public boolean separated = false; // Has a separator before it.

	public MenuItem(String text) {
		super(text);
	}

	public MenuItem(String text, boolean separated) {
		super(text);
		this.separated = separated;
	}

	public MenuItem(String text, boolean separated, int mnemonic, boolean enabled) {
		super(text);
		this.separated = separated;
		setMnemonic(mnemonic);
		setEnabled(enabled);
	}
}
