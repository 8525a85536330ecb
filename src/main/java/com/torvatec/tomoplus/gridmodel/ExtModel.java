/*
 * Exposes native routines: an instance-level run over data and model files, static conversions
 * between 2D and 3D models, a well routine, an error-message query and free. iterationComplete
 * converts an iteration count into a fraction on the status bar when one was supplied.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.gui.framework.StatusBar;

public class ExtModel {
    private StatusBar progressBar;
    public static native String getErrorMessage();
    public ExtModel(StatusBar progress){
        this.progressBar=progress;
    }

    public native int  run( String dataFileName,
                            String modelFileName,
                            float  par1,
                            float  par2,
                            float  par3,
                            float  par4,
                            String fbdFileName);

    public static native int Devw2d(String velFileName,
                            String wellFileName,
                            String fbdFileName,
                            String excelFileName);

    public static native void free();
    public static native int Mod2dto3d(String filename1,String filename2,int nproc, float minX, float cellDim);
    public static native int Mod3dto2d(String filename1,String filename2,int nproc, float rX, int nx);


    /**
     * Float division means total = 0 yields NaN or infinity rather than an exception; for 3 of 10
     * the bar receives 0.3.
     */
    public void iterationComplete( int iterationNumber , int total){
        if(progressBar!=null){
            progressBar.setProgressValue((float)iterationNumber/(float)total);
        }
    }
    
}
