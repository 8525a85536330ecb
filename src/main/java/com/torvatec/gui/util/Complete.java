package com.torvatec.gui.util;

/**
 * Implemented by dialogs that check their input before it is accepted.
 */
public interface Complete {
	 /**
     * Validates the dialog.
     */
	    boolean isComplete();
	    
	    /**
	     * Returns a reason message if the dialog is invalid.
	     */
	    String getIncompleteReason();
	    
	}
