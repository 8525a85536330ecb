/*
 * Writes text records of a post-processing run, all from within the constructor. It first saves
 * the five filter parameters to an input-parameter file, then picks one log writer from the
 * process type's fileType and gatherType. Each writer derives an output SEG-Y name and a matching
 * .log name through FileNameManager. It then writes a title, the current time, a <<Start>> marker,
 * the relevant file names, the shared parameter block, the process type's own flags and an <<End>>
 * marker. Every exception is caught and discarded, so the caller gets no sign of whether a file
 * was written.
 */
package com.torvatec.thrustLine.postprocess;

import com.torvatec.FileNameManager;
import com.torvatec.util.CurrentTime;

import java.io.FileOutputStream;
import java.io.PrintWriter;

public class SaveLogFile {

	/**
	 * Echoed as the input-file line of every log.
	 */
	private String inSegyFileName;
	/**
	 * These run parameters are captured once and written in the same way to the input-parameter
	 * file and to each log's parameter block.
	 */
	private int opLen = 0;
	private int predLen = 0;
	private float lowF1 = 0;
	private float highF4 = 0;
	private int agcMs = 0;

	private PostpView view;

	public SaveLogFile(PostpView view, String inSegyFileName, int opLen, int predLen, float lowF1, float highF4, int agcMs) {

		this.inSegyFileName = inSegyFileName;
		this.opLen = opLen;
		this.predLen = predLen;
		this.lowF1 = lowF1;
		this.highF4 = highF4;
		this.agcMs = agcMs;

		this.view = view;

		// This runs before the dispatch, so the parameter file is written even when fileType or
		// gatherType match no case below and no log is produced.
		saveInputParameters();

		// fileType 1 and 4 choose savePSTM1/2/3 or savePSDM1/2/3 by gatherType 1, 2 or 3; fileType
		// 2 and 3 ignore gatherType. For example, fileType 4 with gatherType 2 writes the PSDM CRP
		// re-stack log, while fileType 1 with gatherType 0 writes nothing.
		if(view.getProcessType().fileType == 1) { // time migration
			
			if(view.getProcessType().gatherType == 1) {
				savePSTM1();
			}
			else if(view.getProcessType().gatherType == 2) {
				savePSTM2();
			}
			else if(view.getProcessType().gatherType == 3) {
				savePSTM3();
			}
		} 
		else if(view.getProcessType().fileType == 2) {
			saveDEMIG();
		}
		else if(view.getProcessType().fileType == 3) {
			savePOSTDM();
		}
		else if(view.getProcessType().fileType == 4) { // pre-stack depth migration
			
			if(view.getProcessType().gatherType == 1) {
				savePSDM1();
			}
			else if(view.getProcessType().gatherType == 2) {
				savePSDM2();
			}
			else if(view.getProcessType().gatherType == 3) {
				savePSDM3();
			}
		} 
	}

	/**
	// ================================================= Edit Stack DEMIG
	*/
	private void saveDEMIG() {

	    	// ================== New File Name and Current Time for Log File	    	
	    	String outSegyFileName = FileNameManager.getLastProcessBaseFileName("_postp_demig",".sgy");

	    	// The log name is derived from the output SEG-Y name, so each log is tied to the stack
	    	// it describes; every writer below uses the same two-step naming.
	    	String logFileName = FileNameManager.getFileName(outSegyFileName,".log"); 

		CurrentTime  calendar  =  new  CurrentTime();
		String date = calendar.getCurrentTime();

		int type = view.getProcessType().type;

		try {
		     	// FileOutputStream truncates an existing file, so a rerun that resolves to the
		     	// same name replaces the old log. If opening fails, the empty catch drops the
		     	// exception and no log is written.
		     	FileOutputStream   fout = new FileOutputStream(logFileName);
		     	PrintWriter   pout = new PrintWriter(fout);

		    	pout.println("ThrustLine POSTP-DEMIG Log File");
		    	pout.println(date);

		    	pout.println("<<Start>>");

		    	// ================== File Name

			pout.println("Input Unmigrated Stack File : " + inSegyFileName);
			pout.println("Output Unmigrated Stack File After Processing : " + outSegyFileName);

			// Parameters come before the process flags, so every log has the same order after its
			// file-name lines.
			savePorcessParameters(pout);
			saveProcessFlag(pout);

		    	pout.println("<<End>>");

		    	// PrintWriter reports write errors only through checkError, which nothing here
		    	// reads. Closing the writer also closes fout, so the later fout.close() has no
		    	// further effect.
		    	pout.flush();
		    	pout.close();
		    	fout.close();

		} catch(Exception e) {}
	}
	
	/**
	// ================================================= Edit Stack POSTDM
	*/
	private void savePOSTDM() {

	    	// ================== New File Name and Current Time for Log File	    	
	    	String outSegyFileName = FileNameManager.getLastProcessBaseFileName("_postp_velmod_postdm",".sgy");

	    	// Same layout as saveDEMIG, with a POSTDM title and labels and the
	    	// _postp_velmod_postdm output suffix.
	    	String logFileName = FileNameManager.getFileName(outSegyFileName,".log"); 

		CurrentTime  calendar  =  new  CurrentTime();
		String date = calendar.getCurrentTime();

		int type = view.getProcessType().type;

		try {
		     	FileOutputStream   fout = new FileOutputStream(logFileName);
		     	PrintWriter   pout = new PrintWriter(fout);

		    	pout.println("ThrustLine POSTP-POSTDM Log File");
		    	pout.println(date);

		    	pout.println("<<Start>>");

		    	// ================== File Name

			pout.println("Input Poststack Depth Migration File : " + inSegyFileName);
			pout.println("Output Poststack Depth Migration After Processing : " + outSegyFileName);

			savePorcessParameters(pout);
			saveProcessFlag(pout);

		    	pout.println("<<End>>");

		    	pout.flush();
		    	pout.close();
		    	fout.close();

		} catch(Exception e) {}
	}

	/**
	// ================================================= Edit Stack PSTM
	*/
	private void savePSTM1() {

	    	// ================== New File Name and Current Time for Log File	    	
	    	String outSegyFileName = FileNameManager.getLastProcessBaseFileName("_postp_pstm",".sgy");

	    	String logFileName = FileNameManager.getFileName(outSegyFileName,".log"); 
	    	// The horizons name is built from a fixed suffix alone, not from the output name, so
	    	// it does not change with the output stack. It is only recorded in the log here, not
	    	// opened.
	    	String lineFileName = FileNameManager.getFileName("_postp_pstm.line"); 

		CurrentTime  calendar  =  new  CurrentTime();
		String date = calendar.getCurrentTime();

		try {
		     	FileOutputStream   fout = new FileOutputStream(logFileName);
		     	PrintWriter   pout = new PrintWriter(fout);

		    	pout.println("ThrustLine POSTP-PSTM Log File");
		    	pout.println(date);

		    	pout.println("<<Start>>");

		    	// ================== File Name

			pout.println("Input CRP Stack File : " + inSegyFileName);
			pout.println("Correlation Window Horizons File : " + lineFileName);
			pout.println("Output Stack File After Processing : " + outSegyFileName);

			savePorcessParameters(pout);
			saveProcessFlag(pout);

		    	pout.println("<<End>>");

		    	pout.flush();
		    	pout.close();
		    	fout.close();

		} catch(Exception e) {}
	}

	/**
	// ================================================= Edit Gather PSTM CRP Re-Stacking
	*/
	private void savePSTM2() {

	    	// ================== New File Name and Current Time for Log File	    	
	    	String outSegyFileName = FileNameManager.getLastProcessBaseFileName("_postp_pstm_crp_stack",".sgy"); 

	    	String logFileName = FileNameManager.getFileName(outSegyFileName,".log"); 
	    	// The statics name comes from the fixed _postp_pstm_statics.dat suffix, the same one
	    	// savePSTM3 records, so the CRP and CIP time-migration logs name one statics file.
	    	String staticsDataFileName = FileNameManager.getFileName("_postp_pstm_statics.dat");

		CurrentTime  calendar  =  new  CurrentTime();
		String date = calendar.getCurrentTime();

		int type = view.getProcessType().type;

		try {
		     	FileOutputStream   fout = new FileOutputStream(logFileName);
		     	PrintWriter   pout = new PrintWriter(fout);

		    	pout.println("ThrustLine POSTP-PSTM Log File");
		    	pout.println(date);

		    	pout.println("<<Start>>");

		    	// ================== File Name

			pout.println("Input CRP Gather File : " + inSegyFileName);
			pout.println("CRP Statics File : " + staticsDataFileName);
			pout.println("Output CRP Stack File After Residual Statics : " + outSegyFileName);

			savePorcessParameters(pout);
			saveProcessFlag(pout);

		    	pout.println("<<End>>");

		    	pout.flush();
		    	pout.close();
		    	fout.close();

		} catch(Exception e) {}
	}

	/**
	// ================================================= Edit Gather PSTM CIP Re-Stacking
	*/
	private void savePSTM3() {

	    	// ================== New File Name and Current Time for Log File	    	
	    	String outSegyFileName = FileNameManager.getLastProcessBaseFileName("_postp_pstm_cip_stack",".sgy");

	    	String logFileName = FileNameManager.getFileName(outSegyFileName,".log"); 
	    	String staticsDataFileName = FileNameManager.getFileName("_postp_pstm_statics.dat");

		CurrentTime  calendar  =  new  CurrentTime();
		String date = calendar.getCurrentTime();

		int type = view.getProcessType().type;

		try {
		     	FileOutputStream   fout = new FileOutputStream(logFileName);
		     	PrintWriter   pout = new PrintWriter(fout);

		    	pout.println("ThrustLine POSTP-PSTM Log File");
		    	pout.println(date);

		    	pout.println("<<Start>>");

		    	// ================== File Name

			pout.println("input CIP Gather File : " + inSegyFileName);
			pout.println("CRP Statics File : " + staticsDataFileName);
			pout.println("Output CIP Stack File After Residual Statics : " + outSegyFileName);

			savePorcessParameters(pout);
			saveProcessFlag(pout);

		    	pout.println("<<End>>");

		    	pout.flush();
		    	pout.close();
		    	fout.close();

		} catch(Exception e) {}
	}

	/**
	// ================================================= Edit Stack PSDM
	*/
	private void savePSDM1() {

	    	// ================== New File Name and Current Time for Log File	    	
	    	String outSegyFileName = FileNameManager.getLastProcessBaseFileName("_postp_psdm",".sgy");

	    	String logFileName = FileNameManager.getFileName(outSegyFileName,".log"); 
	    	// Mirrors savePSTM1 for depth migration, with the _postp_psdm.line horizons suffix and
	    	// a POSTP-PSDM title.
	    	String lineFileName = FileNameManager.getFileName("_postp_psdm.line"); 

		CurrentTime  calendar  =  new  CurrentTime();
		String date = calendar.getCurrentTime();

		int type = view.getProcessType().type;

		try {
		     	FileOutputStream   fout = new FileOutputStream(logFileName);
		     	PrintWriter   pout = new PrintWriter(fout);

		    	pout.println("ThrustLine POSTP-PSDM Log File");
		    	pout.println(date);

		    	pout.println("<<Start>>");

		    	// ================== File Name

			pout.println("Input Stack File : " + inSegyFileName);
			pout.println("Correlation Window Horizons File : " + lineFileName);
			pout.println("Output Stack File After Processing : " + outSegyFileName);

			savePorcessParameters(pout);
			saveProcessFlag(pout);

		    	pout.println("<<End>>");

		    	pout.flush();
		    	pout.close();
		    	fout.close();

		} catch(Exception e) {}
	}

	/**
	// ================================================= Edit Gather PSDM CRP Re-Stacking
	*/
	private void savePSDM2() {

	    	// ================== New File Name and Current Time for Log File	    	
	    	String outSegyFileName = FileNameManager.getLastProcessBaseFileName("_postp_psdm_crp_stack",".sgy"); 

	    	String logFileName = FileNameManager.getFileName(outSegyFileName,".log"); 
	    	// Like savePSTM2 but with the depth-migration statics suffix, which savePSDM3 also
	    	// uses.
	    	String staticsDataFileName = FileNameManager.getFileName("_postp_psdm_statics.dat");

		CurrentTime  calendar  =  new  CurrentTime();
		String date = calendar.getCurrentTime();

		int type = view.getProcessType().type;

		try {
		     	FileOutputStream   fout = new FileOutputStream(logFileName);
		     	PrintWriter   pout = new PrintWriter(fout);

		    	pout.println("ThrustLine POSTP-PSDM Log File");
		    	pout.println(date);

		    	pout.println("<<Start>>");

		    	// ================== File Name

			pout.println("Input CRP Gather File : " + inSegyFileName);
			pout.println("CRP Statics File : " + staticsDataFileName);
			pout.println("Output CRP Stack File After Residual Statics : " + outSegyFileName);

			savePorcessParameters(pout);
			saveProcessFlag(pout);

		    	pout.println("<<End>>");

		    	pout.flush();
		    	pout.close();
		    	fout.close();

		} catch(Exception e) {}
	}

	/**
	// ================================================= Edit Gather PSDM CIP Re-Stacking
	*/
	private void savePSDM3() {

	    	// ================== New File Name and Current Time for Log File	    	
	    	String outSegyFileName = FileNameManager.getLastProcessBaseFileName("_postp_psdm_cip_stack",".sgy");

	    	String logFileName = FileNameManager.getFileName(outSegyFileName,".log"); 
	    	// Same statics name as savePSDM2; only the CIP labels and the _postp_psdm_cip_stack
	    	// output suffix differ.
	    	String staticsDataFileName = FileNameManager.getFileName("_postp_psdm_statics.dat");

		CurrentTime  calendar  =  new  CurrentTime();
		String date = calendar.getCurrentTime();

		int type = view.getProcessType().type;

		try {
		     	FileOutputStream   fout = new FileOutputStream(logFileName);
		     	PrintWriter   pout = new PrintWriter(fout);

		    	pout.println("ThrustLine POSTP-PSDM Log File");
		    	pout.println(date);

		    	pout.println("<<Start>>");

		    	// ================== File Name

			pout.println("Input CIP Gather File : " + inSegyFileName);
			pout.println("CRP Statics File : " + staticsDataFileName);
			pout.println("Output CIP Stack File After Residual Statics : " + outSegyFileName);

			savePorcessParameters(pout);
			saveProcessFlag(pout);

		    	pout.println("<<End>>");

		    	pout.flush();
		    	pout.close();
		    	fout.close();

		} catch(Exception e) {}
	}


	/**
	 * Writes a whitespace-only separator line, then the five parameters as name, two spaces,
	 * value. For example, opLen 32 gives "Operator_Length  32" and lowF1 8.0 gives "Low_cut  8.0".
	 * The keys match saveInputParameters.
	 */
	private void savePorcessParameters(PrintWriter pout) throws Exception {

		pout.println("    "); 

    		pout.println("Operator_Length  " + opLen); 
    		pout.println("Prediction_Length  " + predLen); 
    		pout.println("Low_cut  " + lowF1); 
    		pout.println("High_Cut  " + highF4); 
    		pout.println("Agc_Length  " + agcMs); 
	}

	/**
	 * Passes the open writer to the process type, which appends its own flag lines. An exception
	 * from it lands in the caller's empty catch, which skips the <<End>> line and the closes.
	 */
	private void saveProcessFlag(PrintWriter pout) throws Exception {

		view.getProcessType().writeLogFile(pout);
	}

	/**
	*  --------- Save input Parameters to file
	*/
	private void saveInputParameters() {

		// The name comes from a fixed suffix and not from the output stack, so runs that resolve
		// to the same name overwrite the previous parameter file.
		String fileName = FileNameManager.getFileName("_postp_input.parm");

		try {
			FileOutputStream   os = new FileOutputStream(fileName);
			PrintWriter   out = new PrintWriter(os);

    			// Same five lines as the log's parameter block, but without the leading separator
    			// line.
    			out.println("Operator_Length  " + opLen); 
    			out.println("Prediction_Length  " + predLen); 
    			out.println("Low_cut  " + lowF1); 
    			out.println("High_Cut  " + highF4); 
    			out.println("Agc_Length  " + agcMs); 

			out.flush();
			out.close();
			os.close();

		} catch(Exception e) {}
	}
}
