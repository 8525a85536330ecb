package com.torvatec.gui.util;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

/** 
 * Provides basic layout for building dialogs.
 */

public class Dialog extends JDialog implements Complete {
    /**
     * Owner frame passed to the JDialog constructor, kept so subclasses can reach it through
     * getParentFrame.
     */
    private Frame parent; 
    
    /** The reason given when this dialog is not complete. */
    protected String incompleteReason = "Dialog is complete.";
	
    /** A flag indicating that the user has canceled this selection. */
    protected boolean canceled = false;
	
    /** A flag showing whether the <code>isComplete</code> method has been called. */
    protected boolean completeChecked = false;
	
    /**
     * The close listener is added here, so every subclass reports a window-close as a cancel
     * without registering its own.
     */
    public Dialog(Frame parent, boolean modal) {
		super(parent, modal);
		this.parent = parent;
		init();
    }
	
    /** Cancels the dialog. */
    public void cancel() { 
		// The flag is set before hiding, so code that resumes after a modal setVisible call
		// already sees the dialog as canceled.
		setCanceled(true);
		close();
    }
	
    /** Closes the dialog. */
    public void close() { setVisible(false); }
    
    /** 
	 * SHOULD BE OVERRIDDEN: Returns true if the dialog is complete and ready for use.  <p>
	 *
	 * By default this method returns true.  A descendent class should override this method
	 * to check for a valid completion state. This is a facility for guaranteeing that a 
	 * dialog is fully completed before continuing.  This is important if running in a 
	 * non-modal dialog or model dialogs that can be closed prior to completion (through a
	 * close button for example).
	 */
    public boolean isComplete() { completeChecked = true; return true; }
    
    /** Returns reason why the dialog is incomplete. */
    public String getIncompleteReason() { return incompleteReason; }
	
    /** Returns whether this dialog has been canceled. */
    public boolean getCanceled() { return canceled; }
    
    /** Returns the parent frame. */
    public Frame getParentFrame() { return parent; }

	
    /**
     * Routes the window-close event to windowIsClosing so subclasses can override the behaviour
     * without touching listeners.
     */
    private void init() {
		WindowListener l = new WindowAdapter() {
				public void windowClosing(WindowEvent we) { windowIsClosing(); }
			};
		this.addWindowListener(l);
    }
	
    /** Sets whether this dialog has been canceled. */
    protected void setCanceled(boolean canceled) { this.canceled = canceled; }
	
    /** VIRTUAL: Called when the top-level window is closing. */
    public void windowIsClosing() {
		// Any close through the window frame counts as a cancel. Only a non-modal dialog is
		// disposed here.
		setCanceled(true);  		// presume canceled
		if(!isModal()) { dispose(); }
    }
}
