/*
 * Action listener that passes any event on to the shared PowerPickListener by calling
 * showColormap(0).
 */
package com.torvatec.powerpick.actions;

import com.torvatec.powerpick.PowerPickListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class EditColormap implements ActionListener {
	private PowerPickListener listener;

	public EditColormap(PowerPickListener plistener) {
		listener = plistener;
	}

	public void actionPerformed(ActionEvent e) {
		listener.showColormap(0);
	}
}
