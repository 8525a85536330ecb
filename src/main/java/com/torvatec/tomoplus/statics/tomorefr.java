/*
 * Runs the native Tomo-Refr statics time calculation on its own thread, with every input captured
 * in fields by the constructor so that start() needs no arguments. run derives forward and
 * backward travel-time file names from timeName, calls the native run, and reports the result in a
 * message dialog, after which the finally block clears the status bar. processComplete, a public
 * progress hook, writes a phase label and a one-based count to the same status bar.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.gui.framework.StatusBar;

import java.awt.Frame;

import javax.swing.JOptionPane;

public class tomorefr extends Thread
{	
	Frame frame;
	StatusBar statusBar;
	String velName;
    String timeName;
    String fullTimeName;
    String outFileName;    
    float minVelocity;
    int type;
    int type1;
    String datumName;
    String datumNameF;  
    float depth;
    float zele;
    float rpvel;
    int timeUnit;  
    
    /**
     * it tracks the progress phase: 0 before any iteration of 1, then 1 while sorting geometry,
     * then 2 once raytracing starts; msg holds the matching label.
     */
    int it=0;
    String msg=null;
	
	public tomorefr(
				Frame frame,
				StatusBar statusBar,
    			String velName,
    			String timeName,
    			String timeFullName,
    			String outFileName,    
    			float minVelocity,
    			int type,
    			int type1,
    			String datumName, 
    			String datumNameF, 
    			float depth, 
    			float zele,
    			float rpvel,
    			int timeUnit
	)
	{
		this.frame        = frame; 
		this.statusBar    = statusBar;
		this.velName      = velName;
		this.timeName     = timeName;
		this.fullTimeName = timeFullName;
		this.outFileName  = outFileName;
		this.minVelocity  = minVelocity;
		this.type         = type;
		this.type1        = type1;
		this.datumName    = datumName;
		this.datumNameF   = datumNameF;
		this.zele         = zele;
		this.depth        = depth;
		this.rpvel        = rpvel;
		this.timeUnit     = timeUnit;		
	}

	public void run() 
	{   
   		// Both names need a '.' in timeName; these calls sit before the try, so an exception here
   		// shows no dialog and skips the status bar reset.
   		String outFileNameArg1 = getFileName(timeName,"_fwd.tt");
       	String outFileNameArg2 = getFileName(timeName,"_bwd.tt");
       	
        int ierr;
        try
        {
 			ierr = this.run (
 				velName, timeName, fullTimeName, outFileName, outFileNameArg1, outFileNameArg2, minVelocity,       	
            	type, type1,
            	datumName, datumNameF,
            	depth, zele, rpvel, timeUnit);
 			if(ierr!=0)
			{	
		 		String msg="Calculate Tomo-Refr Statics Times is terminated.";
			 	// A nonzero result becomes an exception carrying the native error text, so the
			 	// catch below shows it in the same Fatal Error dialog as any other failure.
			 	throw new Exception(msg+"\n"+tomorefr.getErrorMessage());
			}			 		    
			String msg="Calculate Tomo-Refr Statics Times is finished";		
			JOptionPane.showMessageDialog(frame, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
		}
        catch(Throwable e)  
		{	
			JOptionPane.showMessageDialog(frame, e, 
					"Fatal Error", JOptionPane.ERROR_MESSAGE);
        }
		finally
		{
			statusBar.setText(" ");
 			statusBar.setProgressValue(0);
        }
	}
	private String getFileName(String projectName, String EXTENSION)
	{
		String name=null;
		// Cuts at the last dot, so "line1.tt" with "_fwd.tt" gives "line1_fwd.tt"; with no dot p
		// is -1 and substring throws StringIndexOutOfBoundsException.
		int p = projectName.lastIndexOf('.');
	 	name = projectName.substring(0,p)+EXTENSION; 
		return name;
	}    
    public void processComplete(int iteration, int total)
	{
        // An iteration of 1 switches the label, the first time to Sorting Geometry and the second
        // to Raytracing; later ones leave it as it is.
        if(iteration==1 && it==0) {msg="Sorting Geometry : "; it=1;}
       	else if(iteration==1 && it==1) {msg="Raytracing in progress : "; it=2;}
       	// Progress is shown one-based: iteration 4 of total 10 gives k=5, a bar value of 0.5 and
       	// text ending "5 of 10".
       	int k=iteration+1;
       	float v = (float)k/total;
 		statusBar.setProgressValue(v);
       	statusBar.setText(msg + k + " of " + total);
       	try
       	{
       		// Each callback pauses the calling thread about 10 ms; any exception from the sleep,
       		// interruption included, is ignored.
       		Thread.sleep(10);             
       	}
       	catch (Exception e) {};
    }
    private native int run(
    			String velName,
    			String timeName,
    			String timeFullName,
    			String outFileName,
    			String outFileNameArg1,
    			String outFileNameArg2,
    			float minVelocity,
	        	int type,
    			int type1,
    			String datumName, 
    			String datumNameF, 
    			float depth, 
    			float zele,
    			float rpvel,
    			int timeUnit
    );
    public static native String getErrorMessage();
    public static native int getStatus();
}
