/*
 * Runs one post-processing display step for a postpView as a Thread, choosing its path by the
 * process type. Type 15 builds or reuses a statics time file and swaps a StaticsPlot into the
 * center of the view. Any other type shows SEGY traces in a postpPlot and, when the view has a QC
 * panel, recomputes the amplitude spectrum, time-variant spectrum and autocorrelation plots from
 * that plot's reader. Type 20 first builds a stack SEGY file through ProcessAllShotData and a save
 * dialog when its reader slot is empty. The task reads and writes state shared with the view and
 * doc (plot, staticsPlot, reader slots, staticsDirty) and the static ProcessType settings, and its
 * finally block re-enables navigation whatever the outcome.
 */
package com.torvatec.thrustLine.postp;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.util.TomoFileDialog;
import com.quavilio.jgeo.seismic.segy.cgSegyReader;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;

import javax.swing.JOptionPane;

/**
 * The two file names are set only when this task produces a file, and are then used as the frame
 * title.
 */
public class OpenPostpTask extends Thread {
	postpView view;
	postpDoc doc;
	ProcessType postpType;
	private String calculate_statics_fileName = null;
	private String stackSegyFile = null;
	
	public OpenPostpTask(postpView v) {
		this.view = v;
		this.postpType = v.getProcessType();	
		// The task works on the same doc object the view holds, so changes made here are seen by
		// the view.
		this.doc = v.doc;
	}
	
	@Override
	public void run() {
		String msg = null;
		try {
			view.tracesLabel.setText(" Wait, Processing Data ...");
			
			// Statics are rebuilt only when slot 14 of the reader cache or the statics plot is
			// missing; slot 14 is then filled with slot 0's reader, so later type 15 runs reuse
			// the existing plot.
			if( postpType.type == 15 ) {
				if( view.plot.menorySegy.mreader[14] == null ||
				   	view.staticsPlot == null ){
					calculate_statics_fileName = calculate_statics();
					// A null name means the layer file was missing or the run failed; the return
					// still passes through finally.
					if( calculate_statics_fileName == null ) return;
					view.staticsPlot = new StaticsPlot(calculate_statics_fileName, 
								view.frameW, view.frameH, view, view.plot._pickView.lineThickness);
					view.plot.menorySegy.mreader[14] = view.plot.menorySegy.mreader[0];
				}
				
				// The main panel is removed first so that only one component holds
				// BorderLayout.CENTER.
				view.remove(view.mainPanel);
				view.add(view.staticsPlot, BorderLayout.CENTER);

				view.tracesLabel.setText(" ");

				if( ProcessType.fileType2 == 2 ||
					ProcessType.fileType2 == 3 ||
					ProcessType.fileType2 == 4) {
					Frame frame = JOptionPane.getFrameForComponent(view);
					frame.setTitle(calculate_statics_fileName);
				}
				
				// Without validate the swapped component would not be laid out; repaint then draws
				// it.
				view.invalidate();
				view.validate();
				view.repaint();
			}
			else {
				cgSegyReader segyData;
				int startTraceIndex, endTraceIndex;

				// msg names the current stage and is updated before each later stage, so the catch
				// block logs where a failure happened.
				msg = "Error: In Trace Plot";
				view.statusUpdate(" Process SEGY Traces");	
				segyData = doc.segyData;
				startTraceIndex = doc.startIndex;	
				endTraceIndex = doc.endIndex;
				
				if( postpType.type == 20 ) {
					// For type 20 this checks slot 19. When it is empty, a new stack file is built
					// and the old plot is dropped, so a new PostpPlot is made over the stack data
					// below.
					if( view.plot.menorySegy.mreader[postpType.type - 1] == null ) {
						stackSegyFile = stack();
						if( stackSegyFile == null ) return;
						segyData = new cgSegyReader(stackSegyFile);
						view.tracesPanel.remove(view.plot);
						view.plot = null;
					}
					
					// The stack range covers every receiver for fileType2 4 and every shot
					// otherwise, e.g. 120 receivers give indices 0 to 119.
					if(ProcessType.fileType2 == 4) {
						startTraceIndex = 0;
						endTraceIndex = doc.getReceiverCount() - 1;
					}
					else {
						startTraceIndex = 0;
						endTraceIndex = doc.getShotCount() - 1;
					}
					
					if( ProcessType.fileType2 == 2 ||
						ProcessType.fileType2 == 3 ||
						ProcessType.fileType2 == 4) {
						Frame frame = JOptionPane.getFrameForComponent(view);
						frame.setTitle(stackSegyFile);
					}												
				}
				else if( ProcessType.fileType2 == 2 ||
						 ProcessType.fileType2 == 3 ||
						 ProcessType.fileType2 == 4) {
					Frame frame = JOptionPane.getFrameForComponent(view);
					if(doc.commonType == 2 && doc.segyDataCSG != null)
						frame.setTitle(doc.csgSegyFileName);
					else
						frame.setTitle(doc.segyFileName);
				}

				// A null plot means a first run or a type 20 rebuild; without a QC panel the plot
				// is 1.5 times the frame width less 40, e.g. frameW 800 gives 1160.
				if( view.plot == null ) {
					view.plot = new postpPlot(view, segyData, startTraceIndex, endTraceIndex);
					view.tracesPanel.add(view.plot, BorderLayout.CENTER);
					
					if( !view.hasQCPanel ) {
						view.plot.setPlotSize(view.frameW + view.frameW / 2 - 40, view.frameH);					
					}
				}
				else {
					// Only common types 1 and 2 reload the plot's data; for any other value the
					// old data stays, though layers are still redrawn.
					if(doc.commonType == 1)
						view.plot.updatePlot(segyData, startTraceIndex, endTraceIndex);
					else if(doc.commonType == 2) {
						// Type 20 keeps the stack range even when CSG data is loaded.
						if(doc.segyDataCSG != null && 
								postpType.type != 20) {
							
							segyData = doc.segyDataCSG;
							startTraceIndex = doc.getStartTrace_commonReceiver();
							endTraceIndex = doc.getEndTrace_commonReceiver();

							view.plot.updatePlot(segyData, startTraceIndex, endTraceIndex);
						}
						else view.plot.updatePlot(segyData, doc.getStation());
					}
					
					// Picked layer lines are redrawn over the refreshed data; a newly created plot
					// skips this.
					if( doc.layers != null ) {
						view.plot._pickView.drawLine(doc.layers);
					}
				}
				
				// The statics plot an earlier step put in the center gives way to the main panel.
				if( view.mainPanel.getParent() != view ) {
					view.remove(view.staticsPlot);
					view.add(view.mainPanel, BorderLayout.CENTER);
					
					view.invalidate();
					view.validate();
					view.repaint();				
				}
				
				// For common type 1 the index thShot is shown 1-based, e.g. thShot 4 shows as 5;
				// common type 2 does the same with thReceiver.
				if( ProcessType.fileType2 == 1 ){
					view.tracesLabel.setText(" Total Traces " + doc.getTraceCount() + 
									 "          " + postpType.getName());
				}
				else if( postpType.type == 20 ) {
					view.tracesLabel.setText(" Total Traces " + doc.getShotCount() + 
									 "          " + postpType.getName());					
				}
				else {
					if( doc.commonType == 1 ) {
						int m = doc.thShot + 1;
						view.tracesLabel.setText("  Receiver " + m + " of " + 
							doc.getShotCount() + "    Total Traces " + doc.getTraceCount() +
					        "    " + postpType.getName());
					}
					else if( doc.commonType == 2 ) {
						int m = doc.thReceiver + 1;
						view.tracesLabel.setText("  Shot " + m + " of " + 
							doc.getReceiverCount() + "    Total Traces " + doc.getStationCount() +
					        "    " + postpType.getName());
					}
				}
				
				// Each QC plot is created and added to displayPanel once, then reused; both
				// spectra are recomputed on every run.
				if( view.hasQCPanel ) {
					view.statusUpdate(" Process Average Amplitude Spectrum");	
					msg = "Error: In Average Amplitude Spectrum";
					if( view._asPlot == null ) {
						view._asPlot = new AverageSpecPlot(view);
						view.displayPanel.add(view._asPlot); 
					}
					view._asPlot.FFT_Process(view.plot._reader, view.plot.menorySegy);
					
					view.statusUpdate(" Process T-Variant Spectrum");	
					msg = "Error: In T-Variant Spectrum";
					if( view._tvsPlot == null ) { 
						view._tvsPlot = new TVariantSpecPlot(view);
						view.displayPanel.add(view._tvsPlot);
					}
					view._tvsPlot.FFT_Process(view.plot._reader, view.plot.menorySegy);
					
					view.statusUpdate(" Process Auto Correlation");	
					msg = "Error: In Auto Correlation";
					if( view._acPlot == null ) {
						view._acPlot = new AutoCorrelPlot(view, view.plot._reader);
						view.displayPanel.add(view._acPlot);
					}
					else {
						// The trace count passed matches the data shown: shots for type 20, traces
						// for common type 1, stations for common type 2.
						if( postpType.type == 20 )
							view._acPlot.updatePlot(view.plot._reader, doc.getShotCount());
						else if( doc.commonType == 1 )
							view._acPlot.updatePlot(view.plot._reader, doc.getTraceCount());
						else if( doc.commonType == 2 )
							view._acPlot.updatePlot(view.plot._reader, doc.getStationCount());
					}
				}
			}
		}
		catch( Exception e ) {
			// The exception is logged with the stage message and not rethrown, so the thread ends
			// normally.
			Debug.printMessage(msg);
			Debug.printStackTrace(e);
		}
		// These lines also run after a return from inside the try block (statics or stack gave
		// null), so the buttons are enabled again.
		finally {
			view.nextButton.setEnabled(true);
			view.prevButton.setEnabled(true);
			view.toolBar.getNextProcessButton().setEnabled(true);
			view.toolBar.getPrevProcessButton().setEnabled(true);
			
			view.statusUpdate(" Finished");		
		}
	}

	/**
	 * Returns the statics time file name for type 15, or null. A file that exists is reused while
	 * doc.staticsDirty is false; otherwise the layer file must exist and a full processSegyTrace
	 * run is made, with success clearing staticsDirty. Layer and statics names are chosen only for
	 * fileType 1 (pstm) and 4 (psdm).
	 */
	private String calculate_statics()
	{	
		String staticsTimeFileName, outputSegyFile, layerFileName;
		String originalSegyFile = doc.getSEGYFileName();
		
		// The name lookup without a base is tried first, then one derived from the original SEGY
		// file name.
		outputSegyFile = FileNameManager.getFileName("_postp_processed.sgy");
		if( outputSegyFile == null )
			outputSegyFile = FileNameManager.getFileName(originalSegyFile, "_postp_processed.sgy");
		
		File file = new File(outputSegyFile);
		// A leftover output from an earlier run is deleted before processing writes a new one.
		if( file.exists() ) file.delete();
		
		layerFileName = staticsTimeFileName = null;
		if( postpType.fileType == 1 ){
			layerFileName = FileNameManager.getFileName("_postp_pstm.line");
			staticsTimeFileName = FileNameManager.getFileName("_postp_pstm_statics.dat");
			if( layerFileName == null )
				layerFileName = FileNameManager.getFileName(originalSegyFile, "_postp_pstm.line");
			if( staticsTimeFileName == null )
				staticsTimeFileName = FileNameManager.getFileName(originalSegyFile, "_postp_pstm_statics.dat");
		}
		else if( postpType.fileType == 4 ){
			layerFileName = FileNameManager.getFileName("_postp_psdm.line");
			staticsTimeFileName = FileNameManager.getFileName("_postp_psdm_statics.dat");
			if( layerFileName == null )
				layerFileName = FileNameManager.getFileName(originalSegyFile, "_postp_psdm.line");
			if( staticsTimeFileName == null )
				staticsTimeFileName = FileNameManager.getFileName(originalSegyFile, "_postp_psdm_statics.dat");
		}

		if( !doc.staticsDirty ) {
			file = new File(staticsTimeFileName);
			if( file.exists() ) return staticsTimeFileName;
		}

		// The layer file holds the two time-lines picked on the stack; without it the user is
		// warned and null leaves the display unchanged.
		file = new File(layerFileName);
		if( !file.exists() ) {
			Frame frame = JOptionPane.getFrameForComponent(view);
			String msg = "Warning : No time data file \n" +
						 layerFileName + "\n" + 
						 "Pick two time-lines from " + "\"Stack\" SEGY \n";
			JOptionPane.showMessageDialog(frame, msg, "Warning", 
							JOptionPane.WARNING_MESSAGE);
			return null;
		}
		
		ProcessAllShotData process = new ProcessAllShotData(doc);
		process.addListener(view);

		// Only the file names and a single flag of 1 are set; every other option is passed as zero
		// or null.
		boolean b = process.processSegyTrace(
								originalSegyFile,
								outputSegyFile,
								staticsTimeFileName,
								layerFileName,
								null,
								0,
								0,
								0,
								0,
								1,
								0,
								0,
								0,
								0,
								0.0f,
								0.0f,
								0,
								0,
								null
								);
						
		// The processed SEGY output is intermediate and is deleted whether or not the run
		// succeeded.
		file = new File(outputSegyFile);
		if( file.exists() ) file.delete();
    	
    	if( b == true ) {
			doc.staticsDirty = false;
			return staticsTimeFileName;
		}
		else return null;
	}
	
	/**
	 * Builds a stack SEGY file and returns the name the user chose, or null on cancel or failure;
	 * exceptions reach the catch block in run.
	 */
	public String stack() throws Exception
	{	
		String staticsTimeFileName, outputSegyFile, stackSegyFile;
		String originalSegyFile = doc.getSEGYFileName();

		outputSegyFile = FileNameManager.getFileName("_postp_processed.sgy");
		if( outputSegyFile == null )
			outputSegyFile = FileNameManager.getFileName(originalSegyFile, "_postp_processed.sgy");

		File file = new File(outputSegyFile);
		if( file.exists() ) file.delete();

		staticsTimeFileName =
			FileNameManager.getFileName("_postp_pstm_statics.dat");
		if( staticsTimeFileName == null )
			staticsTimeFileName = 
				FileNameManager.getFileName(originalSegyFile, "_postp_pstm_statics.dat");
		
		// The default name depends on fileType and fileType2, e.g. fileType 4 with fileType2 3
		// asks for a new "_postp_psdm_cip_stack" name; other pairs fall back to "_postp_stack.sgy"
		// beside the original file.
		stackSegyFile = null;
		if( postpType.fileType == 1 ){
			if( ProcessType.fileType2 == 2 )
				stackSegyFile = FileNameManager.getNewProcessBaseFileName("_postp_pstm_crp_stack", ".sgy");
			else if( ProcessType.fileType2 == 3 )
				stackSegyFile = FileNameManager.getNewProcessBaseFileName("_postp_pstm_cip_stack", ".sgy");
			else if( ProcessType.fileType2 == 4 )
				stackSegyFile = FileNameManager.getNewProcessBaseFileName("_postp_pstm_csg_stack", ".sgy");
		}
		else if( postpType.fileType == 4 ){
			if( ProcessType.fileType2 == 2 )
				stackSegyFile = FileNameManager.getNewProcessBaseFileName("_postp_psdm_crp_stack", ".sgy");
			if( ProcessType.fileType2 == 3 )
				stackSegyFile = FileNameManager.getNewProcessBaseFileName("_postp_psdm_cip_stack", ".sgy");
			if( ProcessType.fileType2 == 4 )
				stackSegyFile = FileNameManager.getNewProcessBaseFileName("_postp_psdm_csg_stack", ".sgy");
		}
				
		if( stackSegyFile == null )
			stackSegyFile = FileNameManager.getFileName(originalSegyFile, "_postp_stack.sgy");		
		
    	Frame frame = JOptionPane.getFrameForComponent(view);
		TomoFileDialog d = new TomoFileDialog(frame, 
										 "Stack File", 
										 stackSegyFile, 
										 FileDialog.SAVE,
										 "*.sgy;*.dat");
		// The name picked in the dialog replaces the default; null means the user cancelled.
		stackSegyFile = d.getFileName();
		if( stackSegyFile == null ) return null;
		
		ProcessAllShotData process = new ProcessAllShotData(doc);
		process.addListener(view);
		
		int muteTrace1, muteTrace2, killTrace;
		// Mute, kill and statics flags come from ProcessType.sequence slots 11, 12, 13 and 15.
		muteTrace1 = ProcessType.sequence[11];
		muteTrace2 = ProcessType.sequence[12];
		killTrace =  ProcessType.sequence[13];
		int apply_statice = ProcessType.sequence[15];
		int wbpf2, d2tconversion2, t2dconversion2;
    	float lowF1, highF4;

		// Band-pass and both conversions are off, yet the view's lowest and highest frequencies
		// are still passed.
		wbpf2 = 0; 
		d2tconversion2 = 0;
		t2dconversion2 = 0;
    	lowF1 = view.getLowestFrequency(); 
    	highF4 = view.getHighestFrequency();
    	
    	// Statics shifts taken from the last row of the statics plot
    	float[][] staticsData = null;
		// Shifts come from the last row of staticsPlot.data, two values per point, e.g. 3 rows of
		// 50 points give a 50 by 2 array from row 2; otherwise null is passed.
		if( apply_statice == 1 && view.staticsPlot != null ) {
			int size1 = view.staticsPlot.data.length - 1;
			int size2 = view.staticsPlot.data[0].length;
			staticsData = new float[size2][2];
			for( int i = 0; i < size2; i++ ) {
				staticsData[i][0] = view.staticsPlot.data[size1][i][0];
				staticsData[i][1] = view.staticsPlot.data[size1][i][1];
			}			
		}
		
		boolean b = process.processSegyTrace(
								originalSegyFile,
								outputSegyFile,
								staticsTimeFileName,
								null,
								stackSegyFile,
								0,
								muteTrace1,
								muteTrace2,
								killTrace,
								0,
								apply_statice,
								1,
								0,
								wbpf2,
								lowF1,
								highF4,
								d2tconversion2,
								t2dconversion2,
								staticsData
								);
	
		// The log is saved after the run whether it succeeded or not.
		view.saveLogFile();
		
		file = new File(outputSegyFile);
		if( file.exists() ) file.delete();
		
		if( b == true ) return stackSegyFile;
		else return null;
	}
}
