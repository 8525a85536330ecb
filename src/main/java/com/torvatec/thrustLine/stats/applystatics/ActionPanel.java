/*
 * A one-row strip of four buttons, Queue, Apply, Abort and Close, placed left to right with
 * GridBagLayout, where each click is forwarded to one method of the Listener given to the
 * constructor. The owner switches buttons on and off together through setButtonEnabled, and Abort
 * starts disabled until then.
 */
package com.torvatec.thrustLine.stats.applystatics;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

class ActionPanel extends JPanel 
{
	/**
	 * Receives every click; it is read when a button is pressed, so a null listener throws
	 * NullPointerException on the first click rather than at construction.
	 */
	private Listener listener;
	
	private JButton batchButton;
	private JButton runButton;
	private JButton closeButton;
	private JButton abortButton;

	public	ActionPanel(Listener listener) {
		this.listener = listener;
		init();
	}

	private void init() 
	{
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(layout);
		
		// Each button takes the next column, giving Queue 0, Apply 1, Abort 2 and Close 3, all on
		// row 0.
		int col = 0;
		ActionListener l=null;
		
		// Queue
		batchButton = new JButton("Queue");
		// setConstraints stores a copy of c, so the same object can be refilled for each button;
		// every field is set again so nothing carries over from the previous button.
		c.gridx = col++;   c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST; 
		c.insets = new Insets(0,0,0,0);
		layout.setConstraints(batchButton, c);
		add (batchButton);
		 
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.queue();
			}
		};
		batchButton.addActionListener(l);
		
		// Apply
		runButton = new JButton("Apply");
		c.gridx = col++;   c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST; 
		c.insets = new Insets(0,0,0,0);
		layout.setConstraints(runButton, c);
		add (runButton);
		 
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.apply();
			}
		};
		runButton.addActionListener(l);
		
		// Abort
				abortButton = new JButton("Abort");
				// Disabled from the start; only a later setButtonEnabled call with abort true
				// makes it clickable.
				abortButton.setEnabled(false);
				c.gridx = col++;   c.gridy = 0;
				c.weightx = 0.0;
				c.weighty = 0.0;
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.WEST; 
				c.insets = new Insets(0,0,0,0);
				layout.setConstraints(abortButton, c);
				add (abortButton);
				 
				l = new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						listener.abort();
					}
				};
				abortButton.addActionListener(l); 
		
		// Close
		closeButton = new JButton("Close");
		c.gridx = col++;   c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST; 
		c.insets = new Insets(0,0,0,0);
		layout.setConstraints(closeButton, c);
		add (closeButton);
		 
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.exit();
			}
		};
		closeButton.addActionListener(l);
		
		
		
		
	}
	
	/**
	 * Arguments follow the buttons left to right, Queue, Apply, Abort, Close; for example (false,
	 * false, true, false) leaves only Abort clickable.
	 */
	public void setButtonEnabled ( boolean batchCfg, boolean run, boolean abort, boolean close)
	{
		batchButton.setEnabled(batchCfg);
		runButton.setEnabled(run);
		abortButton.setEnabled(abort);
		closeButton.setEnabled(close);
	}
 
	/**
	 * Callbacks the owner implements; each one runs on the Swing event thread when its matching
	 * button is clicked.
	 */
	public interface Listener {
			
		public void queue();
		public void apply();
		public void abort();
		public void exit(); // Closes the dialog
	}
}
