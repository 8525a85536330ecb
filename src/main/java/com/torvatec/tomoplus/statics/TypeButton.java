/*
 * Radio button that carries a caller-supplied integer index beside its title.
 */
package com.torvatec.tomoplus.statics;

import javax.swing.JRadioButton;

class TypeButton extends JRadioButton {
	public int index;
	public TypeButton(String title, int index) {
		super(title);
		this.index = index;
	}
}
