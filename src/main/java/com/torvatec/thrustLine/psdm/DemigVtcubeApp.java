/*
 * Demigrates a SEG-Y file whose traces are grouped into panels, one panel at a time on a
 * background thread. runTask reads the panel geometry from fixed header offsets, checks it against
 * the file length and copies the 3600-byte header to the output. For each panel in [start, end) it
 * writes a constant-velocity model, writes the panel as a temporary SEG-Y, runs demigApp.runTask,
 * then copies the returned samples under the panel's own trace headers. stopRun sets a volatile
 * flag that the loop checks at the start of each panel. The temporary files named in parms are
 * deleted between panels and at every exit.
 */
package com.torvatec.thrustLine.psdm;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.thrustLine.demig.demigApp;
import com.torvatec.util.ByteUtil;
import com.torvatec.Debug;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;

import javax.swing.JOptionPane;

public class DemigVtcubeApp implements demigApp.IterationListener
{
	private Frame          frame;
	private demigApp       demig_app;
	private psdmParms  parms;
	private StatusBar      statusBar;
	private psdmControlPanel.ActionPanel action;
	/**
	 * Volatile because the UI thread sets it while the worker thread reads it.
	 */
	private volatile boolean stopRun;
	private String  vtcubeSegyFileName;
	private String		outSegyFileName;
	private int				  nCPUs;
	/**
	 * A value of -1 means the first panel for start and all panels (nv) for end; the range is
	 * half-open.
	 */
	private int            start;
	private int            end;
	/**
	 * Counts the panels written to the output.
	 */
	public int m;

	/**
	 * The constructor starts the job itself, so callers never call run.
	 */
	public DemigVtcubeApp(Frame frame, psdmParms parms, String vtcubeSegyFileName, String outSegyFileName,int nCPUs,
		StatusBar statusBar,psdmControlPanel.ActionPanel action,int start,int end)
	{
		this.frame  = frame;
		this.parms = parms;
		this.statusBar = statusBar;
		this.action = action;
		this.vtcubeSegyFileName = vtcubeSegyFileName;
		this.outSegyFileName = outSegyFileName;
		this.nCPUs = nCPUs;
		this.start = start;
		this.end = end;
		m = 0;
		stopRun = false;
		run();
	}

/**
 * Releases the references held by this job.
 */
	public void dispose()
	{
		demig_app = null;
		parms = null;
		frame = null;
		statusBar = null;
	}

	/**
	 * Per-iteration callbacks are ignored; progress is reported once per panel instead.
	 */
	public void iterationComplete(int iteration, int total)
	{
	}
	
	/**
	 * The loop only sees the flag between panels, so the running demigApp is also asked to stop;
	 * the UI controls are reset at once.
	 */
	public void stopRun()
	{
		stopRun = true;
		if(demig_app != null) demig_app.stopRun();
		if(statusBar != null) statusBar.setText(" ");
		if(statusBar != null) statusBar.setProgressValue(0);
		if(action != null) action.getRunButton().setEnabled(true);
		if(action != null) action.getCloseButton().setText("Close");
	}
	
	private void run()
	{
		
		// Resets the status bar and the buttons after runTask returns by any path, including
		// errors and stops.
		new Thread() {
			public void run()
			{
				runTask();
				if(statusBar != null) statusBar.setText(" ");
				if(statusBar != null) statusBar.setProgressValue(0);
				if(action != null) action.getRunButton().setEnabled(true);
				if(action != null) action.getCloseButton().setText("Close");
			}
		}.start();
	}
	
 // Build the velocity model.
	private void buildModel(String fileName, float v, int nx, int nz, 
		float x0, float z0, float dx, float dz,int iunit) throws Exception
	{
		// Writes a header line, then nz rows of nx copies of v, six values per text line. For nx =
		// 14 each row prints 6, 6 and 2 values. k is reset at 6, so the final println always runs;
		// when nx is a multiple of 6, the row ends with an extra line holding a single space.
		System.out.println("Velocity = "+v);
		FileOutputStream stream = new FileOutputStream(fileName);
		PrintWriter   writer = new PrintWriter(stream);
		writer.println(nx+"  "+nz+"  "+dx+"  "+dz+"  "+x0+"  "+z0+"  "+iunit);
		for(int iz = 0; iz < nz; iz++)
		{
			int k = 0;
			for(int ix = 0; ix < nx; ix++)
			{
				writer.print("  "+v);
				if(++k == 6)
				{
					writer.println(" ");
					k = 0;
				}
			}
			if(k != 6) writer.println(" ");
		}
		writer.flush();
		writer.close();
		stream.close();
	}
	
	/**
	 * Deletes files derived from the parms names through FileNameManager suffixes; it runs only
	 * after a successful run.
	 */
	private void deleteTempFiles2()
	{
		String fileName = FileNameManager.getFileName(parms.inSegyFileName,"_demig_input.parm");
		if(fileName != null) {File file = new File(fileName); file.delete();}
		fileName = FileNameManager.getFileName(parms.outImageFileName,"_demig.parm");
		if(fileName != null) {File file = new File(fileName); file.delete();}
		fileName = FileNameManager.getFileName(parms.outImageFileName,".log");
		if(fileName != null) {File file = new File(fileName); file.delete();}
	}
	
	/**
	 * Deletes the three per-panel files named in parms. Clearing them before each panel matters
	 * because "rw" mode does not truncate an existing file.
	 */
	private void deleteTempFiles()
	{
		String fileName = parms.inSegyFileName;
		if(fileName != null) {File file = new File(fileName); file.delete();}
		fileName = parms.timeModelFileName;
		if(fileName != null) {File file = new File(fileName); file.delete();}
		fileName = parms.outImageFileName;
		if(fileName != null) {File file = new File(fileName); file.delete();}
	}
	
	private void runTask()
	{
		if(statusBar != null) statusBar.setText(" Wait, Job is running...");
		// Any previous output is removed first because "rw" mode would otherwise overwrite it in
		// place without shrinking it.
		File file = new File(outSegyFileName);
		if(file.exists()) file.delete();
		demig_app = new demigApp();
		demig_app.addIterationListener(this);
		String error = null;
		RandomAccessFile inSegyFile = null;
		RandomAccessFile outSegyFile = null;
		RandomAccessFile tmpSegyFile = null;
		try
		{
			inSegyFile = new RandomAccessFile(vtcubeSegyFileName,"r");
			outSegyFile = new RandomAccessFile(outSegyFileName,"rw");
			
			// Offsets 3212 and 3232 hold traces per panel and panel count, matching the 1-based
			// 3213 and 3233 in the error message.
			inSegyFile.seek(3212);
			int   nx = inSegyFile.readUnsignedShort();
			inSegyFile.seek(3232);
			int   nv = inSegyFile.readShort();
			inSegyFile.seek(3234);
			// Stored in tenths, so a raw 250 gives dx = 25.0.
			float dx = inSegyFile.readUnsignedShort()/10.0f;
			inSegyFile.seek(3254);
			int  mUnit = inSegyFile.readShort();
			
			inSegyFile.seek(3714);
			int   nz  = inSegyFile.readUnsignedShort();
			inSegyFile.seek(3716);
			// Divided by one million, so a raw 4000 gives dz = 0.004.
			float dz  = inSegyFile.readUnsignedShort()/1000.0f/1000.0f;
			
			// Each trace is a 240-byte header plus nz 4-byte samples. For nz = 1000 and nx = 200
			// that gives 4240 bytes per trace and 848000 per panel.
			int    traceSize = 240 + nz*4;
			int    vSliceSize = nx*traceSize;
			long  length = inSegyFile.length();
			// The traces after the 3600-byte header must fill exactly nv panels of nx traces,
			// otherwise the job is refused.
			int  totalNumberOfTraces = (int)((length-3600)/traceSize);
			if(totalNumberOfTraces != nx*nv)
			{
				inSegyFile.close();
				outSegyFile.close();
				String msg = "Error in SEGY file header:\n";
				msg = msg + "The total number of traces in SEGY = "+totalNumberOfTraces+"\n";
				msg = msg + "The number of panels (3233) = "+nv+"\n";
				msg = msg + "The traces per panel (3213) = "+nx;
				if(action != null)JOptionPane.showMessageDialog(frame,msg,"Error",JOptionPane.ERROR_MESSAGE);
				return;
			}
			byte  headerBuffer[] = new byte[3600];
			byte   traceBuffer[] = new byte[traceSize];
			byte     segyBuffer[] = new byte[vSliceSize];
			
			inSegyFile.seek(0);
			inSegyFile.read(headerBuffer,0,3600);
			outSegyFile.write(headerBuffer,0,3600);
			
			if(start == -1) start = 0;
			if(end == -1) end = nv;
			
			// With start = 0 no seek is needed, because reading the header already left the
			// pointer at 3600.
			if(start > 0) inSegyFile.seek(3600 + (long)start*vSliceSize);
			
			int it = 0;
			for(int iv = start; iv < end; iv++)
			{
			    if(stopRun)
			    {
					inSegyFile.close();
					outSegyFile.close();
					deleteTempFiles();
					return;
			     }
			     if(statusBar != null) statusBar.setText(" Processing "+(iv-start+1)+" / "+(end-start));
			     if(statusBar != null) statusBar.setProgressValue((float)(iv-start+1)/(end-start));
			     deleteTempFiles();
			     inSegyFile.read(segyBuffer,0,vSliceSize);

			     // v and x0 come from the first trace header of the panel. A location scaler of 0
			     // counts as 1, and a negative one divides: -100 with a raw x of 123400 gives x0 =
			     // 1234.0.
			     float v = ByteUtil.getInt(segyBuffer,36);
			        float locScaler = ByteUtil.getShort(segyBuffer,70);
			        if(locScaler  == 0) locScaler = 1;
			        else if(locScaler < 0) locScaler = -1.0f / locScaler;
			     float x0 = locScaler*ByteUtil.getInt(segyBuffer,72);

			     buildModel(parms.timeModelFileName,v,nx,nz,x0,0,dx,dz,mUnit);

			     // The temporary input is the original file header followed by this single panel.
			     tmpSegyFile = new RandomAccessFile(parms.inSegyFileName,"rw");
			     tmpSegyFile.write(headerBuffer,0,3600);
			     tmpSegyFile.write(segyBuffer,0,vSliceSize);
			     tmpSegyFile.close();

			     parms.nParallel = nCPUs;

			     int status = demig_app.runTask(
					parms.inSegyFileName,
					parms.inVelocityFileName,
					parms.timeModelFileName,
					parms.outImageFileName,
					parms.bpfLow,
					parms.bpfHigh,
					parms.tpLow,
					parms.tpHigh,
					parms.nParallel,
					parms.elevation,
					parms.waveType,
					parms.demigFlag,
		     	parms.dzvel,
		     	parms.tmax2);
				// A nonzero status aborts the whole run after cleanup and, when a UI is attached,
				// shows demigApp's error message.
				if(status != 0)
				{
					error = demig_app.getErrorMessage();
					deleteTempFiles();
					
					inSegyFile.close();
					outSegyFile.close();
					if(action != null)
					{
						String msg = "Error in DeMigration:\n"+error;
						JOptionPane.showMessageDialog(frame,msg,"Error",JOptionPane.ERROR_MESSAGE);
					}
					return;
				}
				
			    // Skips the demigrated file's 3600-byte header. Each of its traces supplies only
			    // the samples; the 240-byte header stays from the input panel.
			    tmpSegyFile = new RandomAccessFile(parms.outImageFileName,"r");
			    tmpSegyFile.seek(3600);
			    for(int i = 0; i < nx; i++)
			    {
			    		it++;
			    		int pt = i*traceSize;

                    // The first two header ints get a running number it that continues across
                    // panels, so panel 0 gets 1..nx and the next gets nx+1..2nx.
                    ByteUtil.putInt(it, segyBuffer, pt);
	                    ByteUtil.putInt(it, segyBuffer, pt+4);

			        tmpSegyFile.read(traceBuffer,0,traceSize);
			        System.arraycopy(traceBuffer,240,segyBuffer,pt+240,traceSize-240);
			     }
			     tmpSegyFile.close();
			     // Panels are appended in order, so the output holds only panels start to end-1.
			     outSegyFile.write(segyBuffer,0,vSliceSize);
			     m++;
			}  // for
			inSegyFile.close();
			outSegyFile.close();
	         }catch(Exception e)
	    	   {
			Debug.closeQuietly(inSegyFile);
			Debug.closeQuietly(outSegyFile);
			Debug.closeQuietly(tmpSegyFile);
			deleteTempFiles();
	        	e.printStackTrace();
	        	
	        	if(action != null) JOptionPane.showMessageDialog(frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
	        	return;
	         }  // try
	         // Reached only when every panel finished; this also removes the suffix-derived files.
	         deleteTempFiles();
	         deleteTempFiles2();
	         if(statusBar != null) statusBar.setText(" ");
	         if(statusBar != null) statusBar.setProgressValue(0);
	         if(action != null)
	         {
	         	String msg = "Demigrate Vtcube has been completed.";
	         	JOptionPane.showMessageDialog(frame,msg,"Info",JOptionPane.INFORMATION_MESSAGE);
	         }
	}

}
