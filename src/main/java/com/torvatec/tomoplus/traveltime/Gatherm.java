package com.torvatec.tomoplus.traveltime;

import com.torvatec.gui.framework.App;
import com.torvatec.gui.framework.AppControlPanel;

import java.awt.Frame;

import javax.swing.JOptionPane;

/**
 * create a receiver gather from traveltime
 */
public class Gatherm extends App {

    /**
     * Only one listener is held; a later addGatherListener replaces the earlier one.
     */
    private GatherListener gatherListener;

    public void addGatherListener(GatherListener gatherListener) {
        this.gatherListener = gatherListener;        
    }

    /** 
    * Create the gather app.
    */
    public Gatherm(String name) {
        super(name);
    }   
    
 
     /**
     * Close window.
     */
    public void closeWindow() {

        // The frame is looked up before the control panel is disposed, while the panel still has
        // its parent chain.
        exit();
        AppControlPanel controlPanel = getControlPanel();
        Frame f = JOptionPane.getFrameForComponent(controlPanel);
        controlPanel.dispose();
        f.dispose();
    }

    /**
     * Dispose of all subcomponents
     */
    public void dispose() {


        // Cleared so no progress callbacks reach the listener after disposal.
        gatherListener = null;

        super.dispose();
    }

    /**
    * Event fired when a gather step is complete.
    *
    *  @param step         - current step
    *  @param total        - total # of steps
    *  @param stage        - 0 while reading data, otherwise creating the gather
    */
   public void gatherComplete(int step, int total, int stage) {
       // With no listener registered, progress reports are dropped.
       if (gatherListener != null) {
            gatherListener.gatherComplete(step, total, stage);
        }
    }

    /*
     * Get error message
     */
    public static native String getErrorMessage();

    /*
     * Get status
     */
    public static native int getStatus();

   /**
    * Run Gather
    */
   public int run(FileParms parms)  {

       // The native run returns nothing, so the outcome is read from getStatus() afterwards.
       // Callers treat 0 as success.
       run(parms.inputFileName, parms.outputFileName);
       return getStatus();
   }
   
    /**
    * Run Gather
    */
   private native void run(String inputFileName, String outputFileName);
     
    
    /**
     * Stage 0 means reading data; any other value means creating the gather.
     */
    public interface GatherListener {
       public void gatherComplete(int step, int total, int stage);
    }
}
