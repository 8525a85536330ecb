/*
 * Builds a panel of dialog action buttons laid out with GridBagLayout, either in one row or in one
 * column depending on horizon. Each constructor replaces null labels with defaults and then calls
 * one of init, initWithReset or initWithQueue. That method creates the buttons, gives each its
 * grid constraints and adds them to the panel. Callers reach the buttons through the getters or
 * the public okButton and restartButton fields to attach listeners. Any button the chosen layout
 * does not create stays null.
 */
package com.torvatec.gui.util;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ActionPanel extends JPanel {


	/** The cancel button. */
	private JButton cancelButton;
	/** The ok button. */
	public JButton okButton;
	/** The restart button. */
	public JButton restartButton;
    /**
     * Created by initWithReset and initWithQueue. It stays null for panels built through init.
     */
    private JButton resetButton;
    
    private String okName = null;
    /**
     * Label for the optional restart button. Only the four-label constructor sets it, and null
     * means the panel has no restart button.
     */
    private String restart = null;
    private String cancelName = null;
    private String resetName = null;
    /**
     * May be null or empty. In that case initWithQueue still creates the queue button but does not
     * add it to the panel.
     */
    private String queueName = null;
    private JButton queueButton = null;

	/**
	 * True places the buttons left to right in one row. False stacks them top to bottom in one
	 * column.
	 */
	private boolean horizon = false;

	/**
	 * Creates a new panel containing an apply and a close button.
	 */
	public ActionPanel() {
		okName = " Apply ";
		cancelName = "Close";
		horizon = true;
		init();
	}

    /**
     * Two-button panel. Null labels fall back to the same defaults the no-argument constructor
     * uses.
     */
    public ActionPanel(String ok, String cancel, boolean h) {
    	if(ok==null)
    		okName = " Apply ";
    	else
    		okName = ok;
    	if(cancel==null)
    		cancelName = "Close";
    	else
    		cancelName = cancel;
    	horizon = h;
    	init();
	}

    /**
     * resetName is always non-null here, so initWithQueue always creates a reset button. queue is
     * stored as given, and a null or empty value leaves only the ok and cancel buttons on the
     * panel.
     */
    public ActionPanel(String ok, String cancel, String reset, String queue, boolean h) {
    	if(ok==null)
    		okName = " Apply ";
    	else
    		okName = ok;
    	if(cancel==null)
    		cancelName = "Close";
    	else
    		cancelName = cancel;
        if(reset==null)
            resetName = "Reset";
        else
            resetName = reset;
    	queueName = queue;
    	horizon = h;
    	initWithQueue();
	}

    /**
     * Always horizontal, with ok, reset and cancel buttons and no restart button.
     */
    public ActionPanel(String ok, String cancel, String reset) {
        if(ok==null)
            okName = " Apply ";
        else
            okName = ok;
        if(cancel==null)
            cancelName = "Close";
        else
            cancelName = cancel;
        if(reset==null)
            resetName = "Reset";
        else
            resetName = reset;
        horizon = true;
        initWithReset();
	}

    /**
     * Works like the three-label constructor, but adds a restart button after ok when restart is
     * non-null.
     */
    public ActionPanel(String ok, String restart,
                       String cancel, String reset) {
        if(ok==null)
            okName = " Apply ";
        else
            okName = ok;
        if(restart!=null)
            this.restart = restart;
        if(cancel==null)
            cancelName = "Close";
        else
            cancelName = cancel;
        if(reset==null)
            resetName = "Reset";
        else
            resetName = reset;
        horizon = true;
        initWithReset();
	}

	/**
	 * Lays out ok, an optional restart button, reset and cancel. Reusing one constraints object
	 * works because GridBagLayout.setConstraints stores a copy for each component.
	 */
	private void initWithReset() {
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		setLayout(layout);

		okButton = new JButton(okName);
        cancelButton = new JButton(cancelName);
        if(restart!=null)
            restartButton = new JButton(restart);
        resetButton = new JButton(resetName);

        int row = 0;
		// row counts columns here. With a restart button the order is ok 0, restart 1, reset 2,
		// cancel 3. Without it the order is ok 0, reset 1, cancel 2. Each button after the first
		// gets a 10-pixel left inset.
		if (horizon) {
	        c.gridx = row++;
		    c.gridy = 0;
	        c.weightx = 0.0;
	        c.weighty = 0.0;
	        c.fill = GridBagConstraints.NONE;
	        c.anchor = GridBagConstraints.EAST;
	        c.insets = new Insets(0, 0, 0, 0);  // top, left, bottom, right
	        layout.setConstraints(okButton, c);
            if(restartButton!=null) {
                c.gridx = row++;
                c.gridy = 0;
                c.weightx = 0.0;
                c.weighty = 0.0;
                c.fill = GridBagConstraints.NONE;
                c.anchor = GridBagConstraints.EAST;
                c.insets = new Insets(0, 10, 0, 0);
                layout.setConstraints(restartButton, c);
            }
            c.gridx = row++;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(0, 10, 0, 0);
            layout.setConstraints(resetButton, c);
            c.gridx = row;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(0, 10, 0, 0);
            layout.setConstraints(cancelButton, c);
		} else {
			c.gridx = 0;
			c.gridy = row++;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.WEST;
	        c.insets = new Insets(0, 0, 0, 0);
	        layout.setConstraints(okButton, c);
            if(restartButton!=null) {
                c.gridx = 0;
                c.gridy = row++;
                c.weightx = 0.0;
                c.weighty = 0.0;
                c.fill = GridBagConstraints.BOTH;
                c.anchor = GridBagConstraints.WEST;
                c.insets = new Insets(5, 0, 0, 0);
                layout.setConstraints(restartButton, c);
            }
            c.gridx = 0;
            c.gridy = row;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(5, 0, 0, 0);
            layout.setConstraints(cancelButton, c);
		}
        // add passes no constraints, so GridBagLayout keeps the ones already stored. A button's
        // position comes from its gridx and gridy, not from the order of adding.
        add(okButton);
        if(restartButton!=null)
            add(restartButton);
		add(cancelButton);
        add(resetButton);
	}

	/**
	 * Places ok, cancel, queue and, when resetName is set, reset at fixed grid positions 0 to 3,
	 * along the row or down the column.
	 */
	private void initWithQueue() {
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		setLayout(layout);

		queueButton = new JButton(queueName);
		okButton = new JButton(okName);
        cancelButton = new JButton(cancelName);
        if(resetName!=null)
        	resetButton = new JButton(resetName);
        // The row order is ok, cancel, queue, reset, and each button after the first has a
        // 10-pixel left gap.
        if (horizon) {
			c.gridx = 0;
			c.gridy = 0;
	        c.weightx = 0.0;
	        c.weighty = 0.0;
	        c.fill = GridBagConstraints.NONE;
	        c.anchor = GridBagConstraints.EAST;
	        c.insets = new Insets(0, 0, 0, 0);  // top, left, bottom, right
	        layout.setConstraints(okButton, c);
            c.gridx = 1;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(0, 10, 0, 0);
            layout.setConstraints(cancelButton, c);
            c.gridx = 2;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(0, 10, 0, 0);
            layout.setConstraints(queueButton, c);
            if(resetButton!=null){
                c.gridx = 3;
                c.gridy = 0;
                c.weightx = 0.0;
                c.weighty = 0.0;
                c.fill = GridBagConstraints.NONE;
                c.anchor = GridBagConstraints.WEST;
                c.insets = new Insets(0, 10, 0, 0);
                layout.setConstraints(resetButton, c);
            }
		} else {
			// The column order matches the row order. Only the queue and reset buttons get a
			// 5-pixel top gap.
			c.gridx = 0;
			c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.EAST;
	        c.insets = new Insets(0, 0, 0, 0);
	        layout.setConstraints(okButton, c);
            c.gridx = 0;
            c.gridy = 1;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(0, 0, 0, 0);
            layout.setConstraints(cancelButton, c);
			c.gridx = 0;
			c.gridy = 2;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(5, 0, 0, 0);
            layout.setConstraints(queueButton, c);
            if(resetButton!=null){
                c.gridx = 0;
                c.gridy = 3;
                c.weightx = 0.0;
                c.weighty = 0.0;
                c.fill = GridBagConstraints.BOTH;
                c.anchor = GridBagConstraints.WEST;
                c.insets = new Insets(5, 0, 0, 0);
                layout.setConstraints(resetButton, c);
            }
		}
		
		// the queue and reset buttons are shown only when a queue name is given
		if(queueName==null||queueName.equals("")) {
			add(okButton);
			add(cancelButton);
		}
		else {
			add(okButton);
			add(cancelButton);
			add(queueButton);
			if(resetName!=null)
				add(resetButton);
		}
	}
	
	/**
	 * Two-button layout of ok then cancel, either side by side with a 10-pixel gap or stacked with
	 * a 5-pixel gap.
	 */
	private void init() {

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		setLayout(layout);

		okButton = new JButton(okName);
		cancelButton = new JButton(cancelName);

		if (horizon) {

			c.gridx = 0;
			c.gridy = 0;
	        c.weightx = 0.0;
	        c.weighty = 0.0;
	        c.fill = GridBagConstraints.NONE;
	        c.anchor = GridBagConstraints.EAST;
	        c.insets = new Insets(0, 0, 0, 0);  // top, left, bottom, right
	        layout.setConstraints(okButton, c);
	        
            c.gridx = 1;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(0, 10, 0, 0);
            layout.setConstraints(cancelButton, c); 

		} else {

			// fill BOTH lets each stacked button stretch to the width of the widest button in the
			// column.
			c.gridx = 0;
			c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.WEST;
	        c.insets = new Insets(0, 0, 0, 0);
	        layout.setConstraints(okButton, c);

			c.gridx = 0;
			c.gridy = 1;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.WEST;
	        c.insets = new Insets(5, 0, 0, 0);
	        layout.setConstraints(cancelButton, c);
		}

        add(okButton);
        add(cancelButton);
	}

	/**
	 * The getters return whatever the chosen layout created. getQueueButton returns null unless
	 * the queue constructor was used, and getresetButton returns null for panels built by init.
	 */
	public JButton getCancelButton() {
	    return this.cancelButton;
    }

	public JButton getOkButton() {
	    return this.okButton;
    }

	public JButton getQueueButton() {
	    return this.queueButton;
    }

	public JButton getresetButton() {
	    return this.resetButton;
    }
}
