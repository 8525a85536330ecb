/*
 * Runs one depth migration or demigration job on a background thread, picking the engine from
 * app.MIG_TYPE and feeding it fields of parms. The object is the engine's iteration listener, so
 * callbacks write percentages to the status bar; for demigration a second thread also polls the
 * engine's status each second. msgStatus is shared by these threads: it is set to 1 as the job
 * starts and cleared when it ends, on stopRun and on every iteration callback. Demigration first
 * checks the SEG-Y header trace count against the file size. Success writes a .hst XML history
 * beside the output; a nonzero engine status deletes the output and shows the engine's error.
 */
package com.torvatec.thrustLine.psdm;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.format.XmlUtility;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.segyheaderviewer.GlobalHeader;
import com.torvatec.segyheaderviewer.TraceHeader;
import com.torvatec.thrustLine.demig.demigApp;
import com.torvatec.thrustLine.depthm.depthmApp;

import java.awt.Frame;
import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProgressClass implements depthmApp.IterationListener, demigApp.IterationListener {
	private Frame frame;
    private psdmApp app;
    private demigApp demig_app;
    private depthmApp depthm_app;
    private psdmParms parms;
    private StatusBar statusBar;
    private psdmControlPanel.ActionPanel action;
    private boolean cIsdone=false;
    /**
     * Nonzero while a job is in progress; MessageTask keeps polling only while it stays nonzero.
     */
    private int msgStatus;
    
    /**
     * SEG-Y layout: a 3600-byte file header, textual plus binary, comes before the traces, and
     * each trace starts with a 240-byte header.
     */
    public static final int FILE_HEADER_LENGTH = 3600;
	public static final int TRACE_HEADER_LEN = 240;
	private GlobalHeader globalHeader; 
	public int dataFormat; //data format code
	/**
	 * Set from dataFormat in checkKeyInfo: 4 for codes 1, 2, 4 and 5, and 2 for code 3. Any other
	 * code keeps the earlier value, which is 0 before the first check.
	 */
	private int fieldLen; //size of the field for computing number of samples.
	private long fileLength;
	private int numofReceiver;
        
    /**
     * Calls run() before returning, so the job thread is already going when the caller gets the
     * object.
     */
    public ProgressClass(Frame frame, psdmApp app, psdmParms parms, StatusBar statusBar, psdmControlPanel.ActionPanel action) {
        this.frame = frame;
        this.app = app;
        this.parms = parms;
        this.statusBar = statusBar;
        this.action = action;
        run();
    }
    
    public void dispose() {
    	app = null;
    	demig_app = null;
    	depthm_app = null;
    	parms = null;
    	frame = null;
    	statusBar = null;
    }

	public void iterationComplete(int iteration, int total) {
		// Clearing msgStatus ends the MessageTask loop, so after the first callback the progress
		// bar follows these percentages rather than the polled status.
		msgStatus = 0;
		// The percentage is truncated: iteration 3 of 8 gives 300 / 8 = 37. total must be nonzero
		// or the division throws.
		int percent = iteration * 100 / total;
		statusBar.setText(" Processing " + percent + "% ");
		statusBar.setProgressValue(percent);
	}
	// MIG_TYPE 3: post-stack depth migration, 4: demigration
	public void stopRun(){
		msgStatus = 0;
		// Only the engine for the current type is stopped, so RunTask must already have created
		// it.
		if (app.MIG_TYPE == app.DEPTHM){
			depthm_app.stopRun();
    	}else if (app.MIG_TYPE == app.DEMIG){
    		demig_app.stopRun();
    	}
    	
    	statusBar.setText("Job is cancelled");
		statusBar.setProgressValue(0);
		action.getRunButton().setEnabled(true);
	}

	public void run() {
    	RunTask runTask = new RunTask(this);
    	runTask.start();
    	// RunTask starts MessageTask itself, in the demigration branch, once the header check passes.
    }
	
    class RunTask extends Thread {
    	private ProgressClass parent;
    	
    	public RunTask(ProgressClass parent){
    		this.parent = parent;
    	}
    	
    	public void run() {
    		int status = 0;
    		String return_msg = null;
    		String outFileName = parms.outImageFileName;
    		msgStatus = 1;
    		if (app.MIG_TYPE == app.DEPTHM) {
    			statusBar.setText(" Wait, Job is running...");
				depthm_app = new depthmApp();
				depthm_app.addIterationListener( parent );
				return_msg = "DEPTHM_sgy";
				status = depthm_app.runTask(parms.inSegyFileName,
							   				parms.inVelocityFileName,
							   				parms.outImageFileName,
							   				parms.bpfLow,
							   				parms.bpfHigh,
							   				parms.tpLow,
							   				parms.tpHigh,
							   				parms.nParallel,
							   				parms.tmax,
							   				parms.tmax2,
							   				parms.dzvel,
							   				parms.elevation,
							   				parms.waveType);
    		}else if (app.MIG_TYPE == app.DEMIG) {
    			demig_app = new demigApp();
    			demig_app.addIterationListener( parent );
    			return_msg = "DEMIG_sgy";
    			try{
					// A failed count check shows an error and returns at once, which skips the
					// status reset, history and completion steps below; no polling thread has been
					// started at this point.
					if (!checkKeyInfo()){
						JOptionPane.showMessageDialog(frame,
								"The total number of data traces in Header is different with SEGY data.",
								"Error",
								JOptionPane.ERROR_MESSAGE);
						action.getRunButton().setEnabled(true);
						return;
					}else{
						// The polling thread is started only here, after the header check passes;
						// depth migration updates progress only through iteration callbacks.
						cIsdone=true;
						new MessageTask().start();
						statusBar.setText(" Wait, Job is running...");
	    				status = demig_app.runTask(parms.inSegyFileName,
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
					}
    			}catch (Exception e){
    				// Any exception from the header check or the engine becomes status -1, which
    				// takes the error path and deletes the output file.
    				e.printStackTrace();
    				status = -1;
    			}
			}
    		// Resetting the bar and clearing msgStatus here lets the polling thread exit on its
    		// next check.
    		statusBar.setText(" ");
			statusBar.setProgressValue(0);
			msgStatus = 0;
    		if (status!=0) {//error in migration
    			String error = null;
    			if (app.MIG_TYPE == app.DEPTHM) {
    				error = depthm_app.getErrorMessage();
    			} else if (app.MIG_TYPE == app.DEMIG) {
    				error = demig_app.getErrorMessage();
    			}
    			//clean up
        		String fileName = parms.outImageFileName;
        		if (fileName != null) {
        			File file = new File(fileName);
        	   		file.delete();
        		}
        		String msg = "Warning in Migration:\n" + error;
        		JOptionPane.showMessageDialog(frame,
        							  msg,
        		                      "Warning",
        		                      JOptionPane.INFORMATION_MESSAGE);
    		}else {
    			app.resetButtom();
				// Depth migration passes the output file name as the property's new value, and
				// demigration passes true. The history file is written first in both cases.
				if (app.MIG_TYPE == app.DEPTHM) {
					saveHisFile("DEPTHM");
				    app.firePropertyChange(return_msg, null, outFileName);
				} else if (app.MIG_TYPE == app.DEMIG) {
					saveHisFile("DEMIG");
					app.firePropertyChange(return_msg, true);
				}
				if (app.MIG_TYPE == app.DEMIG)
					app.displaySEGY();
				String msg = null;
				if (app.MIG_TYPE == app.DEMIG) msg="Demigration has been completed.";
				else if (app.MIG_TYPE == app.DEPTHM) msg="Post-stack depth migration has been completed.";
				JOptionPane.showMessageDialog(frame,
						  msg,
	                      "Info",
	                      JOptionPane.INFORMATION_MESSAGE);
    		}
			action.getRunButton().setEnabled(true);
    	}    	
    }
    
    /**
     * Writes the job history as XML next to the output image and replaces any existing file.
     * Exceptions are logged and not rethrown, so a history failure does not stop the completion
     * dialog.
     */
    private void saveHisFile(String module) {
    	try {
    		String output = parms.outImageFileName;
    		// The text after the last dot is replaced with .hst, so out.sgy becomes out.hst. A
    		// name with no dot, or only a leading dot, gets .hst appended, so .sgy becomes
    		// .sgy.hst.
    		int dotIndex = output.lastIndexOf('.');
    		String xmlFile = null;
    		if (dotIndex > 0) {
    		   xmlFile = output.substring(0, dotIndex)+".hst";
    		}else
    			xmlFile = output+".hst";
    		File file = new File(xmlFile);
    		if (file.exists())
    			file.delete();
    		String input = parms.inSegyFileName;
    		// The resulting tree has a ThrustLineHistory root holding project, module, parent,
    		// input (with Model and Parameters children) and output (with a CRP child).
    		Document xdoc = XmlUtility.createXMLDocument();
        	Element rootEle = xdoc.createElement("ThrustLineHistory");
        	xdoc.appendChild(rootEle);
        	
        	String value = FileNameManager.projectName;
        	if (value == null) value = "null";
        	Element fieldEle = xdoc.createElement("project");
        	XmlUtility.appendTextNode(fieldEle, "Name", value, xdoc);
        	rootEle.appendChild(fieldEle);
        	
        	fieldEle = xdoc.createElement("module");
        	XmlUtility.appendTextNode(fieldEle, "Name", module, xdoc);
        	rootEle.appendChild(fieldEle);
        	
        	fieldEle = xdoc.createElement("parent");
        	XmlUtility.appendTextNode(fieldEle, "Name", FileNameManager.getFileName(input, ".hst"), xdoc);
        	rootEle.appendChild(fieldEle);
        	
        	fieldEle = xdoc.createElement("input");
        	XmlUtility.appendTextNode(fieldEle, "Name", input, xdoc);
        	rootEle.appendChild(fieldEle);
        		Element subfieldEle = xdoc.createElement("Model");
        		XmlUtility.appendTextNode(subfieldEle, "Name", parms.inVelocityFileName, xdoc);
        		fieldEle.appendChild(subfieldEle);
        		subfieldEle = xdoc.createElement("Parameters");
        			XmlUtility.appendTextNode(subfieldEle, "Shot_Range_Min_Max_Inc", 
        									  parms.startShotID + " " + parms.endShotID + " " + parms.shotInterval, xdoc);
        			XmlUtility.appendTextNode(subfieldEle, "Velocity_Range_Min_Max_Inc", 
        									  parms.startVel + " " + parms.endVel + " " + parms.velInterval, xdoc);
    				XmlUtility.appendTextNode(subfieldEle, "Frequency_Low", Float.toString(parms.bpfLow), xdoc);
    				XmlUtility.appendTextNode(subfieldEle, "Frequency_High", Float.toString(parms.bpfHigh), xdoc);
    				XmlUtility.appendTextNode(subfieldEle, "Max_Offset", Float.toString(parms.maxoffset), xdoc);
    				XmlUtility.appendTextNode(subfieldEle, "Replacement_Velocity", Float.toString(parms.repVelocity), xdoc);
    			fieldEle.appendChild(subfieldEle);

        	fieldEle = xdoc.createElement("output");
        	XmlUtility.appendTextNode(fieldEle, "Name", output, xdoc);
        		subfieldEle = xdoc.createElement("CRP");
    			XmlUtility.appendTextNode(subfieldEle, "Name", parms.outImageFileName1, xdoc);
    			fieldEle.appendChild(subfieldEle);
        	rootEle.appendChild(fieldEle);
        		
        	XmlUtility.saveXMLDocument(xdoc, xmlFile);
    	}catch (Exception e){
    		Debug.printStackTrace(e);
    	}
    }
    
    /**
     * Copies the engine's status into the progress bar once a second until msgStatus is cleared or
     * the status bar is dropped, then re-enables the run button.
     */
    class MessageTask extends Thread {
    	
    	public void run() {
    		setPriority(MIN_PRIORITY);
    		int istep = 4;
    		while (msgStatus != 0 && statusBar != null) {
    			try{
    				Thread.sleep(1000); // 1 second
    			}catch (Exception e) {}
    			// Checked again after the sleep so no value is written if the run ended during
    			// that second.
    			if (msgStatus == 0 || statusBar == null) break;
    			if (app.MIG_TYPE == app.DEMIG) {
    				istep = demig_app.getStatus();
    			}else{
    				istep = depthm_app.getStatus();
    			}
    			statusBar.setProgressValue(istep);
    		}
    		action.getRunButton().setEnabled(true);
    	}  
    }
    
    /**
     * Reads the binary header and the first trace header, works out the trace count from the file
     * size and compares it with the header's count. The finally block closes the file on every
     * path.
     */
    public boolean checkKeyInfo() throws Exception{
         	
		RandomAccessFile segyFile = new RandomAccessFile(parms.inSegyFileName, "r");
		try {
		this.globalHeader = new GlobalHeader(segyFile);
		this.dataFormat = getGlobalHeader().getDataFormat();
		if (dataFormat == 1 || dataFormat == 2 || dataFormat == 4 ||dataFormat ==5) {
			fieldLen = 4; //32 bit
		} else if (dataFormat == 3) {
			fieldLen = 2; // 16 bit
		}
		fileLength = segyFile.length();
		int totalTraceLen = TRACE_HEADER_LEN + fieldLen * getFirstNumberOfSamples(segyFile);
		// Example: with format 1, 1000 samples and a length of 427600, each trace is 240 + 4 *
		// 1000 = 4240 bytes, so (427600 - 3600) / 4240 = 100 traces. Integer division drops any
		// trailing bytes that do not fill a whole trace.
		numofReceiver = (int)((fileLength - FILE_HEADER_LENGTH) / totalTraceLen);
		int nReceiver; 
		// Offset 3212 is bytes 13-14 of the binary header, the trace count that the file size is
		// checked against. readUnsignedShort reads it big-endian, as SEG-Y stores it.
		segyFile.seek(3212);
		nReceiver = segyFile.readUnsignedShort();
		if (nReceiver==numofReceiver){
			return true;
		}else{
			return false;
		}
		} finally {
			segyFile.close();
		}
    }

    public GlobalHeader getGlobalHeader() {
		return this.globalHeader;
	}
	
	private int getFirstNumberOfSamples(RandomAccessFile segyFile) throws Exception {
		TraceHeader firstTraceHeader = new TraceHeader(segyFile, FILE_HEADER_LENGTH);
		return firstTraceHeader.getNumberOfSamples();
	}
	
}
