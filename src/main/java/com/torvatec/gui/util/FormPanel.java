package com.torvatec.gui.util;

import java.awt.Frame;

import javax.swing.JPanel;

/**
 * Provides the ability to mark the form as modified and to check
 * whether it is complete. Marking the form as modified makes the
 * next completeness query check the form again.
 */
public class FormPanel extends JPanel implements Complete {
    protected 		Frame 			frame = null;
    protected		boolean			completeChecked = false;
    protected		boolean			modified = false;
    protected   	String      	incompleteReason = "Form is incomplete";

    /**
     * Construct a FormPanel
     *
     */
    public FormPanel() {
		init (null);
    }

    /**
     * Construct a FormPanel
     *
     * @param frame the frame that surrounds the class.
     */
    public FormPanel (Frame frame) {
       	init (frame);
    }

    /**
     * Drops the frame reference and removes all child components.
     */
    public void dispose() {
		frame = null;
		removeAll();
    }

    private void init(Frame frame) {
		this.frame = frame;
    }
    
    public String getIncompleteReason(){
		if (! completeChecked) isComplete();
		return incompleteReason;
    }

    /**
     * Get the parent frame of this panel.
     *
     * @return The frame of the panel.
     */
    public Frame getFrame() {
		return frame;
    }

    /**
     * Return if the form has been modified.
     *
     * @return The modified state of the form.
     */
    public boolean getModified() {
		return modified;
    }

    /**
     * Whether the form is complete or not.
     *
     * @return True is complete, false otherwise.
     */
    public boolean isComplete() {
		// The base form is always complete. Subclasses override this and set incompleteReason.
		completeChecked = true;
		incompleteReason = "Form is complete.";
		return true;
    }

    public void setModified(boolean modify) {
		modified = modify;
		// Marking the form modified forces getIncompleteReason to run isComplete again. Clearing
		// the flag keeps the last result.
		if(modify) completeChecked = false;
    }

    /**
     * Reset the frame to a new frame.
     *
     * @param frame The new frame.
     */
    public void setFrame(Frame frame) {
		this.frame = frame;
    }    
}
