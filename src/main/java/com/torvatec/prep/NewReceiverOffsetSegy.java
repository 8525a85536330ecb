/*
 * Builds receiver-gather (CRG) or offset-gather (COG) output for the timepicker project named in
 * prepDoc. Each method gathers the trace count, sample count and shots from prepDoc, constructs a
 * NewReceiverOffsetSegyBlock and keeps no reference to it. The CRG variants pass offset 0 with the
 * receiver count, and the COG variants pass nOffsetMax with 0. The traceshot variants pass no
 * buffer or trace size.
 */
package com.torvatec.prep;

import com.torvatec.gui.util.StatusListener;
import com.torvatec.segy.Shot;
import com.torvatec.tomoplus.timepicker.NewReceiverOffsetSegyBlock;

import java.util.ArrayList;

public class NewReceiverOffsetSegy {	
	private prepDoc doc;
	private StatusListener statusListener;
	
	public NewReceiverOffsetSegy(prepDoc doc) {
		this.doc = doc;
	}
	/**
	 * Set this before any creat method; otherwise the block receives a null listener.
	 */
	public void setStatusListener(StatusListener sListener) {
		statusListener = sListener;
	}
    public void creatCRG() throws Exception {
    	String projectFileName = doc.projectFileName;
    	String segyFileName = doc.segyFileName;	
		int totalNumberOfTraces = doc.getTotalNumberTrace();
		// Bytes per trace: a 240-byte trace header plus 4 bytes per sample. For example, 1000
		// samples gives 4240, and times 4000 traces gives a 16,960,000-byte buffer.
		int nSamples = 240 + doc.getNumbetSamples()*4;
		int numberOfTracesPerBatch = 4000;
		int bufferSize = numberOfTracesPerBatch*nSamples;
		byte[] segyBuffer = new byte[bufferSize];
		ArrayList<Shot> shots = getShots();		
		// The station count is the length of the receivers array.
		int nStation = doc.receivers.length;	
		com.torvatec.tomoplus.timepicker.NewProject newProject = new com.torvatec.tomoplus.timepicker.NewProject(projectFileName);
		new NewReceiverOffsetSegyBlock(newProject, segyFileName, totalNumberOfTraces, nSamples, 
				numberOfTracesPerBatch, bufferSize, segyBuffer, shots, 0, nStation, statusListener);
    }
    public void creatCOG() throws Exception {
    	String projectFileName = doc.projectFileName;
    	String segyFileName = doc.segyFileName;	
		int totalNumberOfTraces = doc.getTotalNumberTrace();
		int nSamples = 240 + doc.getNumbetSamples()*4;
		int numberOfTracesPerBatch = 4000;
		int bufferSize = numberOfTracesPerBatch*nSamples;
		byte[] segyBuffer = new byte[bufferSize];
		ArrayList<Shot> shots = getShots();		
		int nOffsetMax = doc.nOffsetMax;		
		com.torvatec.tomoplus.timepicker.NewProject newProject = new com.torvatec.tomoplus.timepicker.NewProject(projectFileName);
		new NewReceiverOffsetSegyBlock(newProject, segyFileName, totalNumberOfTraces, nSamples, 
				numberOfTracesPerBatch, bufferSize, segyBuffer, shots, nOffsetMax, 0, statusListener);	
    }
    
    public void creatCRG_traceshot() throws Exception {
    	String projectFileName = doc.projectFileName;
    	String segyFileName = doc.segyFileName;	
		int totalNumberOfTraces = doc.getTotalNumberTrace();
		int numberOfTracesPerBatch = 4000;
		ArrayList<Shot> shots = getShots();		
		int nStation = doc.receivers.length;	
		com.torvatec.tomoplus.timepicker.NewProject newProject = new com.torvatec.tomoplus.timepicker.NewProject(projectFileName);
		new NewReceiverOffsetSegyBlock(newProject, segyFileName, totalNumberOfTraces,
				numberOfTracesPerBatch, shots, 0, nStation, statusListener);
    }
    
    public void creatCOG_traceshot() throws Exception {
    	String projectFileName = doc.projectFileName;
    	String segyFileName = doc.segyFileName;	
		int totalNumberOfTraces = doc.getTotalNumberTrace();
		int numberOfTracesPerBatch = 4000;
		ArrayList<Shot> shots = getShots();		
		int nOffsetMax = doc.nOffsetMax;		
		com.torvatec.tomoplus.timepicker.NewProject newProject = new com.torvatec.tomoplus.timepicker.NewProject(projectFileName);
		new NewReceiverOffsetSegyBlock(newProject, segyFileName, totalNumberOfTraces, 
				numberOfTracesPerBatch, shots, nOffsetMax, 0, statusListener);
    }

	/**
	 * Copies the shots in index order from 0 to getShotCount()-1 into a new list.
	 */
	private ArrayList<Shot> getShots() {
		ArrayList<Shot> shots = new ArrayList<Shot> ();
		int ns = doc.getShotCount();
		for(int i = 0; i < ns; i++) {
			shots.add(doc.getNthShot(i));
		}
		return shots;
	}
}
