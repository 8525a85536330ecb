/*
 * Converts field recordings in SEG-D format into one SEG-Y file, with two modes. The first mode
 * pairs each SEG-D file with a tilt file by list index and takes shot and receiver coordinates
 * from the P1/90 file whose file number matches. It can rotate each group of four traces using
 * tilt vectors interpolated in time. The second mode copies every trace one to one with no
 * geometry. Both modes reuse one set of readers and one byte buffer across files, poll isRun to
 * allow cancelling, and leave counters in fields for the caller to read. Each mode writes a flaw
 * log, and the first mode also writes a no-geometry log; a log is deleted at the end when nothing
 * was recorded in it.
 */
package com.torvatec.segd;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.segy.EBCDICWriter;
import com.torvatec.util.ByteUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class FreeCableRotationDoc {
    /**
     * Owner of the error dialogs; it is also handed to the SEG-D reader.
     */
    private JDialog parent;
    private StatusBar statusBar;
	
	/**
	 * Each of these three readers is reused for every input file, so its header and arrays
	 * describe only the file read last.
	 */
	private TiltDataDoc tiltFileReader;
	private SEGD2SEGYFast segdFileReader;
	private P190DataDoc p190FileReader;
	/**
	 * Cancel flag polled between files and steps; the caller must set it to true before a
	 * conversion, or the loop returns false on the first file.
	 */
	boolean isRun;
	
	/**
	 * Run statistics for the caller. nfile, nffid and ntrace2 are set only by the geometry-free
	 * conversion, the xyz counters and np190geom only by the geometry conversion, and nshot and
	 * ntrace by both.
	 */
	int nfile, nffid, nshot, ntrace, ntrace2, nshotxyz, nshotxyz2, ntracexyz, np190geom;
	/**
	 * Error counters: es counts SEG-D read failures and format changes, et tilt open failures, ep
	 * P1/90 open failures, and est trace/module count mismatches.
	 */
	int es, et, ep, est;

	/**
	 * Leaves statusBar and the readers null, so only the two-argument constructor prepares an
	 * object that can convert or be disposed.
	 */
	public FreeCableRotationDoc() {		
	}
	public FreeCableRotationDoc(JDialog parent, StatusBar statusBar) {
	    this.parent = parent;
	    this.statusBar = statusBar;
	    
	    tiltFileReader = new TiltDataDoc(null);
	    segdFileReader = new SEGD2SEGYFast(parent, false);
		p190FileReader = new P190DataDoc();
	}
	
	/**
	 * Releases the three readers and drops them; no conversion can run on this object afterwards.
	 */
	public void dispose() {
		tiltFileReader.dispose();
		tiltFileReader = null;
		segdFileReader.dispose();
		segdFileReader = null;
		p190FileReader.dispose();
		p190FileReader = null;
	}
	
	/**
	 * Builds the text header as pairs of strings, either (byte range, description) or (line,
	 * null), and EBCDICWriter writes them into segyBuffer. A rotationType of 1 relabels trace
	 * codes 12 to 14; any other value keeps the vertical, cross-line and in-line labels. The P1/90
	 * reader must already hold a file so that its survey fields are filled.
	 */
	private void setEbcdHeader(byte[] segyBuffer, P190DataDoc p190FileReader, int rotationType) {
		String t1 = "12 = Vertical Component";
		String t2 = "13 = Cross-Line Component";
		String t3 = "14 = In-Line Component";
		if(rotationType == 1) {
			t1 = "12 = Transverse Y2";
			t2 = "13 = Transverse Y1";
			t3 = "14 = In-Line X";
		}
				
		String[] ebcdHeader = { 
				"CLIENT: " + p190FileReader.client, null,
				"Geophysical Contractor: " + p190FileReader.geophysical_contractor, null,
				"Survey Area: " + p190FileReader.survey_area + " / " + p190FileReader.survey_details, null,
				"Date of Survey: " + p190FileReader.survey_date, null,
				"Geodetic Datum as Surveyed: " + p190FileReader.geodeti_survey, null,
				"Geodetic Datum as Plotted: " + p190FileReader.geodeti_plot, null,
				"Projection Type: " + p190FileReader.projection_type, null,
				"Projection Zone: " + p190FileReader.projection_zone, null,
				"  ",null,
				"<Byte Numbers>","<Description>",
				"  9 -  12","Shot ID (Source Line Number + SP)",
				" 13 -  16","Receiver ID (Receiver Line Number + RP)",
				" 29 -  30","Trace Identification Code:",
				" ","11 = Seismic Pressure Sensor",
				" ",t1,
				" ",t2,
				" ",t3,
				" 69 -  70","Elevation Scalar",
				" 71 -  72","Coordinate Scalar",
				" 45 -  48","Source Elevation",
				" 73 -  76","Source X",
				" 77 -  80","Source Y",
				" 41 -  44","Receiver Elevation",
				" 81 -  84","Receiver X",
				" 85 -  88","Receiver Y",
				"115 - 116","Number of Samples",
				"117 - 118","Sample Interval",
				"157 - 158","Year",
				"159 - 160","Day",
				"161 - 162","Hour",
				"163 - 164","Minute",
				"165 - 166","Second",
				"167 - 168","Time Basis Code: 1=Local, 2=GMT, 3=Other, 4=UTC",
				"181 - 184","Source Line Number",
				"185 - 188","Source Point Number",
				"189 - 192","Receiver Line Number",
				"193 - 196","Receiver Point Number",
				"197 - 200","SEGD File Number",
				"201 - 204","Sail Line Number"
		};    
		EBCDICWriter.write(segyBuffer, ebcdHeader);
	}
	
	/**
	 * Text header for the geometry-free conversion; its byte ranges match the trace header fields
	 * that the second segdToSegyFile fills.
	 */
	private void setEbcdHeader(byte[] segyBuffer) {
		String[] ebcdHeader = { 
				"<Byte Numbers>","<Description>",
				"  9 -  12","File Number",
				" 13 -  16","Channel Number",
				" 17 -  20","Channel Set Number",
				" 29 -  30","Trace Identification Code:",
				"115 - 116","Number of Samples",
				"117 - 118","Sample Interval",
				"157 - 158","Year",
				"159 - 160","Day",
				"161 - 162","Hour",
				"163 - 164","Minute",
				"165 - 166","Second",
				"181 - 184","Source Line Number",
				"185 - 188","Source Point Number",
				"189 - 192","Receiver Line Number",
				"193 - 196","Receiver Point Number",
				"197 - 200","Shot ID (Source Line Number + SP)",
				"201 - 204","Receiver ID (Receiver Line Number + RP)"
		};    
		EBCDICWriter.write(segyBuffer, ebcdHeader);
	}
	
	/**
	 * tiltList and segdList are matched by index, and p190List must be sorted by file_number for
	 * quicksearch. c1 to c4 pick which trace of each group of four feeds v1 to v4. An outputType
	 * of 0 writes all four traces of each group, while 1 to 4 writes only one. A rotationType of 0
	 * turns rotation on. Returns false when the user cancels or when errorStop ends the run;
	 * otherwise returns true.
	 */
	public boolean segdToSegyFile(ArrayList<FreeCableRotationUtil.FileNameMsg> tiltList, ArrayList<FreeCableRotationUtil.FileNameMsg> segdList, 
			ArrayList<FreeCableRotationUtil.FileNameMsg> p190List, String outSegyFileName,
			int c1, int c2, int c3, int c4,
			int outputType, int rotationType,
			int shotIDScaler, int receiverIDScaler, boolean errorStop, int nSmoothPoint) throws Exception {

		//Local variables. =========================================		
		File file = new File(outSegyFileName);
		// RandomAccessFile in "rw" mode does not truncate, so an older and longer file would keep
		// stale bytes after the new data.
		if(file.exists()) {
			file.delete();
		}

		RandomAccessFile outSegyFile = new RandomAccessFile(outSegyFileName, "rw");
		// Both log names are derived from the output name, so each run replaces the logs of the
		// previous run for the same output.
		String errFileName = FileNameManager.getFileName(outSegyFileName, "_flawfile.log");
		FileOutputStream stream = new FileOutputStream(errFileName);
		PrintWriter errorWriter = new PrintWriter(stream);

		String nogeomFileName = FileNameManager.getFileName(outSegyFileName, "_nogeomfile.log");
		FileOutputStream nostream = new FileOutputStream(nogeomFileName);
		PrintWriter nogeomWriter = new PrintWriter(nostream);
		
		es = 0; et = 0; ep = 0; est = 0;
		float interval = 0f;
		int samples = 0;
		int nTraces = 0;
		int traceByte = 0;
		int sample_interval = 0;
		int bufferSize = 0;
		
		byte[] segyBuffer = null;
		
		try {
		float t1=0f,t2=0f,t3=0f;
		
		// m is the number of SEG-Y traces written per group of four SEG-D traces.
		boolean rotation = (rotationType == 0);
		int m = (outputType == 0)?4:1;
		nshot = 0;
		ntrace = 0;
		nshotxyz = 0;
		nshotxyz2 = 0;
		ntracexyz = 0;
		np190geom = 0;
		int numP190ReceiverPerShot = 0;
		
		// The maps are used as sets. shotIDMap counts distinct shot IDs, shotIDMap1 counts FFIDs
		// with no shot geometry, and shotIDMap2 counts FFIDs whose receivers ran out.
		HashMap<Integer, Integer> shotIDMap = new HashMap<Integer, Integer>();
		HashMap<Integer, Integer> shotIDMap1 = new HashMap<Integer, Integer>();
		HashMap<Integer, Integer> shotIDMap2 = new HashMap<Integer, Integer>();
		
		// This sentinel differs from any real file number, so the first SEG-D file always loads
		// its P1/90 file.
		int file_number = Integer.MAX_VALUE;
		FreeCableRotationUtil.FileNameMsg mp = null;
		boolean segyHeader = true;
		
		//Convert to segy. =========================================
		int nfile = segdList.size();		
		// The status bar updates about every hundredth of the list. For example, 250 files give
		// nstep 3, so the text first changes at the fourth file and then every third file.
		int nstep = nfile/100+1;
		int istep = 0;
		for(int ifile = 0; ifile < nfile; ifile++) {
			if(istep >= nstep) {
				statusBar.setText("Wait, processing file:  " + (ifile+1) + " / " + nfile);  
	        	statusBar.setProgressValue((float)(ifile+1)/nfile);
	        	istep = 0;
			}
			istep++;
			
			if(!isRun) {
				outSegyFile.close();
				errorWriter.println("#The process has been closed by user");
				errorWriter.flush();
				errorWriter.close();
				
				nogeomWriter.close();
				return false;
			}
			
			// tiltList must be at least as long as segdList, because each SEG-D entry takes the
			// tilt entry at the same index.
			FreeCableRotationUtil.FileNameMsg mt = tiltList.get(ifile);
			FreeCableRotationUtil.FileNameMsg ms = segdList.get(ifile);
			
			String tiltFileName = mt.fileName;
			String segdFileName = ms.fileName;
			int cable_number = ms.cable_number;
			
			// When the tilt file fails, the SEG-D file is not even read, and none of its traces
			// reach the output.
			if(!tiltFileReader.openFile(tiltFileName)) {
				et++;
				errorWriter.println("#" + tiltFileReader.errorMsg);
				// With errorStop, the logs and output are closed before the dialog, so the partial
				// SEG-Y and logs stay on disk. Without it, only the counter rises and the loop
				// moves on; the same pattern repeats in every error branch below.
				if(errorStop) {
					errorWriter.flush();
					errorWriter.close();
					nogeomWriter.close();
					outSegyFile.close();

					JOptionPane.showMessageDialog(parent, tiltFileReader.errorMsg, "Error", JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
			else {
				String err = segdFileReader.readSegd(segdFileName);			
				if(err != null) {
					es++;
					errorWriter.println("#Error to read SEGD file:\n" + segdFileName + "\n" + err);
					if(errorStop) {
						errorWriter.flush();
						errorWriter.close();
						nogeomWriter.close();
						outSegyFile.close();

						JOptionPane.showMessageDialog(parent, "Error to read SEGD file: \n" + segdFileName + "\n" + err, "Error", JOptionPane.ERROR_MESSAGE);						
						return false;
					}
				}
				else if(tiltFileReader.number_module*4 != segdFileReader.header.ntraces) {
					est++;
					err = "#The number of SEGD trace does not match the number of Tilt module.\n" + 
							"SEGD file = " + segdFileName + "\n" +
							"Tilt file = " + tiltFileName + "\n" +
							"SEGD traces = " + segdFileReader.header.ntraces + "\n" +
							"Tilt modules = " + tiltFileReader.number_module;
					errorWriter.println(err);
					if(errorStop) {
						errorWriter.flush();
						errorWriter.close();
						nogeomWriter.close();
						outSegyFile.close();

						JOptionPane.showMessageDialog(parent, err, "Error", JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
				else {
					// The P1/90 file is reloaded only when the file number changes, so consecutive
					// SEG-D entries with the same number share one loaded file and one smoothing
					// pass. If quicksearch finds no match it returns -1, and p190List.get then
					// throws.
					if(file_number != ms.file_number) {
						file_number = ms.file_number;
						int index = quicksearch(p190List, file_number);						
						mp = p190List.get(index);
						String p190FileName = mp.fileName;
						
						//read p1/90.
						if(!p190FileReader.openFile(p190FileName)) {
							ep++;
							errorWriter.println("#" + p190FileReader.errorMsg);
							if(errorStop) {
								errorWriter.flush();
								errorWriter.close();
								nogeomWriter.close();
								outSegyFile.close();

								JOptionPane.showMessageDialog(parent, p190FileReader.errorMsg, "Error", JOptionPane.ERROR_MESSAGE);
								return false;
							}
						}
						// Receivers are split evenly between two cables. With nrMax 480, cable 1
						// uses receiver indexes 0 to 239 and cable 2 uses 240 to 479.
						numP190ReceiverPerShot = p190FileReader.nrMax/2;
						
						//do the smooth.
						if(nSmoothPoint > 1) {
							p190FileReader.smoothCommonChannel(nSmoothPoint);
						}
					}
					
					// The shot is looked up by FFID; a null result sends the whole file to the
					// missing-shot branch below.
					P190DataDoc.SHOT p190 = p190FileReader.getShot(segdFileReader.header.fieldNum);
					if(p190 != null) {
						// pnr is the number of P1/90 receivers available to this cable. With 240
						// per cable and nr 400, cable 1 gets 240, and cable 2 gets 400 - 240 = 160
						// because 400 is less than 480.
						int pnr = (p190.nr >= numP190ReceiverPerShot*cable_number)?numP190ReceiverPerShot:(p190.nr-numP190ReceiverPerShot*(cable_number-1));
						// More P1/90 receivers than tilt modules is only logged to the no-geometry
						// log. The surplus is added to np190geom and conversion continues.
						if(tiltFileReader.number_module < pnr) {
							err = "#P1/90 has more geometry than SEGD.\n" + 
							"SEGY may have wrong geometry.\n" + 
							"SEGD file = " + segdFileName + "\n" +
							"P190 file = " + p190FileReader.fileName + "\n" +		
							"FFID / Source Point Number = " + segdFileReader.header.fieldNum + "\n" + 
							"Cable number = " + cable_number + "\n" + 
							"SEGD receivers = " + tiltFileReader.number_module + "\n" +
							"P1/90 receivers = " + p190.nr + "\n" +
							"Difference = " + (pnr-tiltFileReader.number_module);

							nogeomWriter.println(err);
							if(errorStop) {
								errorWriter.flush();
								errorWriter.close();
								nogeomWriter.close();
								outSegyFile.close();

								JOptionPane.showMessageDialog(parent, err, "Error", JOptionPane.ERROR_MESSAGE);
								return false;
							}
							np190geom += pnr-tiltFileReader.number_module;
						}
						
						mt.type = 0; ms.type = 0; mp.type = 0;
			
						if(!isRun) {
							outSegyFile.close();
							errorWriter.println("#The process has been closed by user");
							errorWriter.flush();
							errorWriter.close();
							
							nogeomWriter.close();

							return false;
						}
						
						// The first file that reaches this point fixes the sample interval, sample
						// count and trace length for the whole output, and writes the 3600-byte
						// file header.
						if(segyHeader) {
							segyHeader = false;
							interval = segdFileReader.header.interval;
							samples = segdFileReader.header.nsamples;
							nTraces = segdFileReader.header.ntraces;
							
							// The interval is scaled by 1000 and rounded, so an interval of 2.0
							// becomes 2000.
							sample_interval = Math.round(interval*1000f);
							int unit = segdFileReader.header.unit;
							
							// When the SEG-D unit is 0, the unit reported by the P1/90 reader is
							// used instead.
							if(unit == 0) unit = p190FileReader.getUnit();
							
							// Each trace is a 240-byte header plus 4-byte samples. For example,
							// 3001 samples give 12244 bytes, and 240 traces need 2938560 bytes.
							traceByte = 240+samples*4;
							bufferSize = nTraces*traceByte;
							
							// The buffer is at least 3600 bytes so that it can also hold the file
							// header, even when the traces are short.
							segyBuffer = new byte[Math.max(3600, bufferSize)];
							
							setEbcdHeader(segyBuffer, p190FileReader, rotationType);
							// These are the binary header slots for sample interval, sample count
							// and format code. Code 5 marks 4-byte IEEE float samples, which
							// matches putFloat below.
							ByteUtil.putShort2(sample_interval, segyBuffer, 3216);
							ByteUtil.putShort2(sample_interval, segyBuffer, 3218);
							ByteUtil.putShort2(samples, segyBuffer, 3220);
							ByteUtil.putShort2(samples, segyBuffer, 3222);
							ByteUtil.putShort((short)5, segyBuffer, 3224);
							
							ByteUtil.putShort((short)unit, segyBuffer, 3254);
							
							outSegyFile.write(segyBuffer, 0, 3600);
							
							// The header bytes are cleared so they don't show up in the first
							// trace headers. Later files reuse the buffer without clearing, so
							// each field is simply overwritten.
							Arrays.fill(segyBuffer, (byte)0);
						}
						else {
							err = null;
							// Every later file must match the first file's interval and sample
							// count, or it is counted in es and skipped. When both differ, only
							// the sample-count message is kept.
							if(interval != segdFileReader.header.interval) {
								err = "SEGD sample interval changes from " + interval + " to " + segdFileReader.header.interval;
							}
							if(samples != segdFileReader.header.nsamples) {
								err = "SEGD samples changes from " + samples + " to " + segdFileReader.header.nsamples;
							}							
							if(err != null) {
								es++;
								errorWriter.println("#Error to read SEGD file:\n" + segdFileName + "\n" + err);
								if(errorStop) {
									errorWriter.flush();
									errorWriter.close();
									nogeomWriter.close();
									outSegyFile.close();
	
									JOptionPane.showMessageDialog(parent, "Error to read SEGD file: \n" + segdFileName + "\n" + err, "Error", JOptionPane.ERROR_MESSAGE);						
									return false;
								}
								continue;
							}
							
							// A different trace count only reallocates the buffer with a zeroed
							// array; traceByte is unchanged because the sample count already
							// matched.
							if(nTraces != segdFileReader.header.ntraces) {
								nTraces = segdFileReader.header.ntraces;
								bufferSize = nTraces*traceByte;
								segyBuffer = new byte[Math.max(3600, bufferSize)];
							}
						}
						
						//process
						if(!isRun) {
							outSegyFile.close();
							errorWriter.println("#The process has been closed by user");
							errorWriter.flush();
							errorWriter.close();
							nogeomWriter.close();

							return false;
						}
						
						int sID = segdFileReader.header.sourceLine*shotIDScaler + segdFileReader.header.sourcePoint;
						if(!shotIDMap.containsKey(sID)) {
							nshot++;
							shotIDMap.put(sID, 0);
						}
						
						int iReceiver = 0;
						
						// it always points at the first trace of a tilt module's group of four.
						for(int it = 0; it < nTraces; it+=4) {
							// With all four outputs, group it starts at byte traceByte*it. With a
							// single output, each group takes one trace. For example, it=8 and
							// traceByte 12244 give offset 97952, or 24488 for a single output.
							int pf = traceByte*it;
							if(outputType != 0) pf /= 4;
							
							int rID = segdFileReader.header.receiverLine[it]*receiverIDScaler + segdFileReader.header.receiverPoint[it];	
							
							// ir indexes the P1/90 receiver array. Cable 2 starts after cable 1's
							// half, and iReceiver counts the groups already written.
							int ir = (cable_number-1)*numP190ReceiverPerShot+iReceiver;
							
							// Conversion stops at the first group beyond the available receivers.
							// The remaining traces are counted as having no geometry; for example,
							// 240 traces with 50 groups done add 40. Only the written groups are
							// flushed later.
							if(ir >= p190.nr || (cable_number == 1 && iReceiver >= numP190ReceiverPerShot)) {
								err = "#SEGD trace can not find receiver geometry.\n" + 
										"SEGD file = " + segdFileName + "\n" +
										"P190 file = " + p190FileReader.fileName + "\n" +		
										"FFID / Source Point Number = " + segdFileReader.header.fieldNum + "\n" + 
										"Cable number = " + cable_number + "\n" +
										"SEGD traces = " + nTraces + "\n" +
										"P1/90 receivers = " + p190.nr;

								nogeomWriter.println(err);
								if(errorStop) {
									errorWriter.flush();
									errorWriter.close();
									nogeomWriter.close();
									outSegyFile.close();

									JOptionPane.showMessageDialog(parent, err, "Error", JOptionPane.ERROR_MESSAGE);
									return false;
								}
								if(!shotIDMap2.containsKey(segdFileReader.header.fieldNum)) {
									nshotxyz2 ++;
									shotIDMap2.put(segdFileReader.header.fieldNum, 0);
								}
								ntracexyz += (nTraces-iReceiver*4);
								
								break;
							}
	
							iReceiver++;
							// One pass per output trace. Sequence numbers at bytes 0 and 4 are
							// 1-based and continue across all files through ntrace.
							for(int i = 0; i < m; i++) {
								int pt = pf+i*traceByte;
								ByteUtil.putInt(ntrace+1+i, segyBuffer, pt+0);
								ByteUtil.putInt(ntrace+1+i, segyBuffer, pt+4);
								ByteUtil.putInt(sID, segyBuffer, pt+8);	
								ByteUtil.putInt(rID, segyBuffer, pt+12);
								
								//Trace Identification Code.
								if(outputType == 0) {
									ByteUtil.putShort((short)(14-i), segyBuffer, pt+28);
								}
								else {
									ByteUtil.putShort((short)(14-outputType+1), segyBuffer, pt+28);
								}
								
								//Scalars and coordinates.
								ByteUtil.putShort((short)-100, segyBuffer, pt+68);
								ByteUtil.putShort((short)-100, segyBuffer, pt+70);
								ByteUtil.putInt(Math.round(-p190.z*100f), segyBuffer, pt+44);
								ByteUtil.putInt(Math.round(p190.x*100f), segyBuffer, pt+72);
								ByteUtil.putInt(Math.round(p190.y*100f), segyBuffer, pt+76);
								ByteUtil.putInt(Math.round(-p190.receivers[ir].z*100f), segyBuffer, pt+40);
								ByteUtil.putInt(Math.round(p190.receivers[ir].x*100f), segyBuffer, pt+80);
								ByteUtil.putInt(Math.round(p190.receivers[ir].y*100f), segyBuffer, pt+84);
								
								//Interval and ns.
								ByteUtil.putShort2(samples, segyBuffer, pt+114);
								ByteUtil.putShort2(sample_interval, segyBuffer, pt+116);
								
								// When vn is 0, bytes 132 and 136 get -999900; otherwise they get
								// the first vx and vy scaled by 100.
								if(p190.vn == 0) {
									ByteUtil.putInt(-999900, segyBuffer, pt+132);
									ByteUtil.putInt(-999900, segyBuffer, pt+136);
								}
								else {
									ByteUtil.putInt(Math.round(p190.vx[0]*100f), segyBuffer, pt+132);
									ByteUtil.putInt(Math.round(p190.vy[0]*100f), segyBuffer, pt+136);
								}
									
								// Bytes 140 to 155 default to -999900. They are replaced by tx/ty
								// pairs 0 and 1 for cable 1, or pairs 2 and 3 for cable 2, only
								// when tn holds enough entries.
								ByteUtil.putInt(-999900, segyBuffer, pt+140);
								ByteUtil.putInt(-999900, segyBuffer, pt+144);
								ByteUtil.putInt(-999900, segyBuffer, pt+148);
								ByteUtil.putInt(-999900, segyBuffer, pt+152);
								if(cable_number == 1 && p190.tn >= 2) {
									ByteUtil.putInt(Math.round(p190.tx[0]*100f), segyBuffer, pt+140);
									ByteUtil.putInt(Math.round(p190.ty[0]*100f), segyBuffer, pt+144);
									ByteUtil.putInt(Math.round(p190.tx[1]*100f), segyBuffer, pt+148);
									ByteUtil.putInt(Math.round(p190.ty[1]*100f), segyBuffer, pt+152);
								}
								else if(cable_number == 2 && p190.tn >= 4) {
									ByteUtil.putInt(Math.round(p190.tx[2]*100f), segyBuffer, pt+140);
									ByteUtil.putInt(Math.round(p190.ty[2]*100f), segyBuffer, pt+144);
									ByteUtil.putInt(Math.round(p190.tx[3]*100f), segyBuffer, pt+148);
									ByteUtil.putInt(Math.round(p190.ty[3]*100f), segyBuffer, pt+152);
								}	
								
								//time.
								ByteUtil.putShort(segdFileReader.header.year, segyBuffer, pt+156);
								ByteUtil.putShort(segdFileReader.header.days, segyBuffer, pt+158);
								ByteUtil.putShort(segdFileReader.header.h, segyBuffer, pt+160);
								ByteUtil.putShort(segdFileReader.header.mi, segyBuffer, pt+162);
								ByteUtil.putShort(segdFileReader.header.se, segyBuffer, pt+164);
								ByteUtil.putShort(p190FileReader.clock_time_type, segyBuffer, pt+166);	//Time basis code
								
								//Geometry
								ByteUtil.putInt(segdFileReader.header.sourceLine, segyBuffer, pt+180);
								ByteUtil.putInt(segdFileReader.header.sourcePoint, segyBuffer, pt+184);
								// Each output trace takes receiver line and point from its own
								// SEG-D trace it+i. In single-output mode only trace it is used.
								ByteUtil.putInt(segdFileReader.header.receiverLine[it+i], segyBuffer, pt+188);
								ByteUtil.putInt(segdFileReader.header.receiverPoint[it+i], segyBuffer, pt+192);
								ByteUtil.putInt(segdFileReader.header.fieldNum, segyBuffer, pt+196);	//FFID
								ByteUtil.putInt(p190.sail_number, segyBuffer, pt+200);
								
								// The tilt module's xx, yy and zz are stored multiplied by 1000,
								// with 1000 written at byte 216. Without rotation, bytes 216 to
								// 231 keep whatever the buffer held.
								if(rotation) {
									int im = it/4;	//tilt module index.	
									float xx = tiltFileReader.getXX(im);
									float yy = tiltFileReader.getYY(im);
									float zz = tiltFileReader.getZZ(im);
									
									ByteUtil.putInt(1000, segyBuffer, pt+216);	//Scalar Trace header
									ByteUtil.putInt(Math.round(xx*1000f), segyBuffer, pt+220);
									ByteUtil.putInt(Math.round(yy*1000f), segyBuffer, pt+224);
									ByteUtil.putInt(Math.round(zz*1000f), segyBuffer, pt+228);
								}
							}				

							//Data.
							
							if(rotation) {
								int im = it/4;	//tilt module index.
								
								// The tilt series has its own interval and length, and each data
								// sample looks up the tilt at its own time. t and tilt_interval
								// must be in the same units.
								float tilt_interval = tiltFileReader.sample_interval;
								int tilt_samples = tiltFileReader.sample_per_module;

								float[] vectorX = tiltFileReader.getVectoyX(im);
								float[] vectorY = tiltFileReader.getVectoyY(im);
								float[] vectorZ = tiltFileReader.getVectoyZ(im);
								
								for(int ip = 0; ip < samples; ip++) {
									float t = interval*ip + segdFileReader.header.start;
									
									//Interpolate the tilt vector at the sample time.
									int tIndex = (int)(t/tilt_interval);
									if(tIndex >= tilt_samples-1) {
										t1 = vectorX[tilt_samples-1];
										t2 = vectorY[tilt_samples-1];
										t3 = vectorZ[tilt_samples-1];
									}	
									else {
										float r = (t-tilt_interval*tIndex)/tilt_interval;
										t1 = vectorX[tIndex] + r*(vectorX[tIndex+1]-vectorX[tIndex]);
										t2 = vectorY[tIndex] + r*(vectorY[tIndex+1]-vectorY[tIndex]);
										t3 = vectorZ[tIndex] + r*(vectorZ[tIndex+1]-vectorZ[tIndex]);
									}
									
									float v1 = segdFileReader.header.traces[it+c1][ip];
									float v2 = segdFileReader.header.traces[it+c2][ip];
									float v3 = segdFileReader.header.traces[it+c3][ip];
									float v4 = segdFileReader.header.traces[it+c4][ip];
									// vv equals sqrt(t2²+t3²) times the length of (t1,t2,t3). s1
									// uses a vector orthogonal to the tilt vector, and s2 uses
									// (0,t3,-t2), so both are unit projections. s3 is a plain dot
									// product with the tilt vector. When t2 and t3 are both 0, the
									// divisors are 0 and float division gives NaN or infinity.
									float vv = (float)Math.sqrt(t3*t3*t3*t3 + t2*t2*t2*t2 + 2*t2*t2*t3*t3 + t1*t1*t2*t2 + t1*t1*t3*t3);
									
									float s1 = ((t3*t3+t2*t2)*v1-t1*t2*v2-t1*t3*v3)/vv;
									vv = (float)Math.sqrt(t2*t2 + t3*t3);
									float s2 = (t3*v2-t2*v3)/vv;
									float s3 = t1*v1 + t2*v2 + t3*v3;
									
									// In four-output mode the samples of the four traces sit
									// exactly traceByte apart. v4 is written without rotation.
									int pt = pf+240+ip*4;
									if(outputType == 0) {
										ByteUtil.putFloat(s1, segyBuffer, pt);
										ByteUtil.putFloat(s2, segyBuffer, pt+traceByte);
										ByteUtil.putFloat(s3, segyBuffer, pt+traceByte+traceByte);
										ByteUtil.putFloat(v4, segyBuffer, pt+traceByte+traceByte+traceByte);
									}				
									else if(outputType == 1) {
										ByteUtil.putFloat(s1, segyBuffer, pt);
									}
									else if(outputType == 2) {
										ByteUtil.putFloat(s2, segyBuffer, pt);
									}
									else if(outputType == 3) {
										ByteUtil.putFloat(s3, segyBuffer, pt);
									}
									else if(outputType == 4) {
										ByteUtil.putFloat(v4, segyBuffer, pt);
									}
								}
							}
							else {
								// Without rotation, the traces chosen by c1 to c4 are copied
								// unchanged.
								for(int ip = 0; ip < samples; ip++) {
									float v1 = segdFileReader.header.traces[it+c1][ip];
									float v2 = segdFileReader.header.traces[it+c2][ip];
									float v3 = segdFileReader.header.traces[it+c3][ip];
									float v4 = segdFileReader.header.traces[it+c4][ip];
									
									int pt = pf+240+ip*4;
									if(outputType == 0) {
										ByteUtil.putFloat(v1, segyBuffer, pt);
										ByteUtil.putFloat(v2, segyBuffer, pt+traceByte);
										ByteUtil.putFloat(v3, segyBuffer, pt+traceByte+traceByte);
										ByteUtil.putFloat(v4, segyBuffer, pt+traceByte+traceByte+traceByte);
									}				
									else if(outputType == 1) {
										ByteUtil.putFloat(v1, segyBuffer, pt);
									}
									else if(outputType == 2) {
										ByteUtil.putFloat(v2, segyBuffer, pt);
									}
									else if(outputType == 3) {
										ByteUtil.putFloat(v3, segyBuffer, pt);
									}
									else if(outputType == 4) {
										ByteUtil.putFloat(v4, segyBuffer, pt);
									}
								}
							}
							ntrace+=m;
						} //trace loop.
						
						if(!isRun) {
							outSegyFile.close();
							errorWriter.println("#The process has been closed by user");
							errorWriter.flush();
							errorWriter.close();
							
							nogeomWriter.close();

							return false;
						}
						// When every group found a receiver, the full buffer is written (a quarter
						// of it for a single output). Otherwise only the iReceiver groups filled
						// before the break are written.
						if(nTraces == iReceiver*4) {
							if(outputType == 0) {
								outSegyFile.write(segyBuffer, 0, bufferSize);
							}
							else {
								outSegyFile.write(segyBuffer, 0, bufferSize/4);
							}
						}
						else {
							if(outputType == 0) {
								outSegyFile.write(segyBuffer, 0, iReceiver*4*traceByte);
							}
							else {
								outSegyFile.write(segyBuffer, 0, iReceiver*traceByte);
							}
						}
					}
					else {						
						// A shot missing from P1/90 drops all traces of the file, and all of them
						// are counted in ntracexyz.
						err = "#SEGD trace can not find shot geometry.\n" +
								"SEGD file = " + segdFileName + "\n" +
								"P190 file = " + p190FileReader.fileName + "\n" +
								"FFID / Source Point Number = " + segdFileReader.header.fieldNum;						
						nogeomWriter.println(err);
						if(errorStop) {
							errorWriter.flush();
							errorWriter.close();
							nogeomWriter.close();
							outSegyFile.close();

							JOptionPane.showMessageDialog(parent, err, "Error", JOptionPane.ERROR_MESSAGE);
							return false;
						}
						if(!shotIDMap1.containsKey(segdFileReader.header.fieldNum)) {
							nshotxyz++;
							shotIDMap1.put(segdFileReader.header.fieldNum, 0);
						}
						ntracexyz += segdFileReader.header.ntraces;
					}
				}
			}
		}		
		
		// The totals are appended to the no-geometry log before the finally block closes it.
		if(nshotxyz > 0) {
			nogeomWriter.println("#No geometry shots = " + nshotxyz);
		}
		if(nshotxyz2 > 0) {
			nogeomWriter.println("#Missing receiver geometry shots = " + nshotxyz2);
		}
		if(ntracexyz > 0) {
			nogeomWriter.println("#No geometry traces = " + ntracexyz);
		}
		} finally {
			// This runs on a normal exit and on an exception. Early returns also pass through here
			// after closing the streams themselves.
			outSegyFile.close();
			errorWriter.close();
			nogeomWriter.close();
		}
		
		//no error.
		if(es == 0 && et == 0 && ep == 0 && est == 0) {
			file = new File(errFileName);
			file.delete();
		}
		
		if(nshotxyz == 0 && nshotxyz2 == 0 && ntracexyz == 0 && np190geom == 0) {
			file = new File(nogeomFileName);
			file.delete();
		}

		segyBuffer = null;
		
		// This only hints that the JVM should reclaim the large buffer; it guarantees nothing.
		System.gc();
		
		return true;
	}
	
	/**
	 * Each readable SEG-D trace becomes one SEG-Y trace with zeroed coordinates. Entries that fail
	 * are set to null in the caller's segdList, so the caller can see which files were rejected.
	 * With skipTrace, traces with identification code 0 or 3 are left out.
	 */
	public boolean segdToSegyFile(ArrayList<String> segdList, String outSegyFileName, 
			int shotIDScaler,   int receiverIDScaler, 
			boolean skipTrace, boolean errorStop) throws Exception {
		File file = new File(outSegyFileName);
		if(file.exists()) {
			file.delete();
		}
		RandomAccessFile outSegyFile = new RandomAccessFile(outSegyFileName, "rw");
		
		String errFileName = FileNameManager.getFileName(outSegyFileName, "_flawfile.log");
		FileOutputStream stream = new FileOutputStream(errFileName);
		PrintWriter errorWriter = new PrintWriter(stream);
		
		// This mode keeps no P1/90 or tilt data, so only es is tracked and there is no no-geometry
		// log.
		es = 0;	//error to read segd.
		float interval = 0f;
		int samples = 0;
		int nTraces = 0;
		int traceByte = 0;
		int sample_interval = 0;
		int bufferSize = 0;
		byte[] segyBuffer = null;
		
		try {
		//field file.
		nffid = 0;
		//shot.
		nshot = 0;
		//trace.
		ntrace = 0;		
		//zero or dummy trace.
		ntrace2 = 0;
		
		// These maps are used as sets to count distinct FFIDs and shot IDs across all files.
		HashMap<Integer, Integer> ffIDMap = new HashMap<Integer, Integer>();	//used for calculating FFID.
		HashMap<Integer, Integer> shotIDMap = new HashMap<Integer, Integer>();
		
		boolean segyHeader = true;

		nfile = segdList.size();
		int nstep = nfile/100+1;
		int istep = 0;
		for(int ifile = 0; ifile < nfile; ifile++) {
			if(istep >= nstep) {
				statusBar.setText("Wait, processing file:  " + (ifile+1) + " / " + nfile);  
	        	statusBar.setProgressValue((float)(ifile+1)/nfile);
	        	istep = 0;
			}
			istep++;
			
			if(!isRun) {
				outSegyFile.close();
				errorWriter.println("#The process has been closed by user");
				errorWriter.flush();
				errorWriter.close();
				return false;
			}
			
			String segdFileName = segdList.get(ifile);						
			file = new File(segdFileName);				
			// A missing file is counted, nulled in the list and skipped without calling the
			// reader.
			if(!file.exists()) { 
				es++;
				segdList.set(ifile, null);
				errorWriter.println("#Error: no SEGD file:\n" + segdFileName);
				if(errorStop) {						
					errorWriter.flush();
					errorWriter.close();
					outSegyFile.close();

					JOptionPane.showMessageDialog(parent, "Error no SEGD file: \n" + segdFileName, "Error", JOptionPane.ERROR_MESSAGE);						
					return false;
				}
				continue;
			}				
			
			String err = segdFileReader.readSegd(segdFileName);
			if(err != null) {
				es++;
				segdList.set(ifile, null);
				errorWriter.println("#Error to read SEGD file:\n" + segdFileName + "\n" + err);
				if(errorStop) {
					errorWriter.flush();
					errorWriter.close();
					outSegyFile.close();

					JOptionPane.showMessageDialog(parent, "Error to read SEGD file: \n" + segdFileName + "\n" + err, "Error", JOptionPane.ERROR_MESSAGE);						
					return false;
				}
				continue;
			}
			
			if(!isRun) {
				outSegyFile.close();
				errorWriter.println("#The process has been closed by user");
				errorWriter.flush();
				errorWriter.close();
				
				return false;
			}
			
			//write.
			if(segyHeader) {
				segyHeader = false;
				interval = segdFileReader.header.interval;
				samples = segdFileReader.header.nsamples;
				nTraces = segdFileReader.header.ntraces;
				
				sample_interval = Math.round(interval*1000f);
				int unit = segdFileReader.header.unit;
				
				traceByte = 240+samples*4;
				bufferSize = nTraces*traceByte;
				
				segyBuffer = new byte[Math.max(3600, bufferSize)];
				
				setEbcdHeader(segyBuffer);
				ByteUtil.putShort2(sample_interval, segyBuffer, 3216);
				ByteUtil.putShort2(sample_interval, segyBuffer, 3218);
				ByteUtil.putShort2(samples, segyBuffer, 3220);
				ByteUtil.putShort2(samples, segyBuffer, 3222);
				ByteUtil.putShort((short)5, segyBuffer, 3224);
				
				ByteUtil.putShort((short)unit, segyBuffer, 3254);
				
				outSegyFile.write(segyBuffer, 0, 3600);
				
				Arrays.fill(segyBuffer, (byte)0);
			}
			else {
				err = null;
				if(interval != segdFileReader.header.interval) {
					err = "SEGD sample interval changes from " + interval + " to " + segdFileReader.header.interval;
				}
				if(samples != segdFileReader.header.nsamples) {
					err = "SEGD samples changes from " + samples + " to " + segdFileReader.header.nsamples;
				}							
				if(err != null) {
					es++;
					segdList.set(ifile, null);
					errorWriter.println("#Error to read SEGD file:\n" + segdFileName + "\n" + err);
					if(errorStop) {
						errorWriter.flush();
						errorWriter.close();
						outSegyFile.close();

						JOptionPane.showMessageDialog(parent, "Error to read SEGD file: \n" + segdFileName + "\n" + err, "Error", JOptionPane.ERROR_MESSAGE);						
						return false;
					}
					continue;
				}
				
				if(nTraces != segdFileReader.header.ntraces) {
					nTraces = segdFileReader.header.ntraces;
					bufferSize = nTraces*traceByte;
					segyBuffer = new byte[Math.max(3600, bufferSize)];
				}
			}
			
			if(!isRun) {
				outSegyFile.close();
				errorWriter.println("#The process has been closed by user");
				errorWriter.flush();
				errorWriter.close();
				
				return false;
			}
			
			int ffID = segdFileReader.header.fieldNum;
			if(!ffIDMap.containsKey(ffID)) {
				nffid++;
				ffIDMap.put(ffID, 0);
			}
			
			int sID = segdFileReader.header.sourceLine*shotIDScaler + segdFileReader.header.sourcePoint;
			if(!shotIDMap.containsKey(sID)) {
				nshot++;
				shotIDMap.put(sID, 0);
			}
			
			//write trace.
			int mTrace = 0;
			// mTrace packs the kept traces back to back, so skipped traces leave no gap. ntrace2
			// counts code 0 and 3 traces even when they are kept, while ntrace counts only the
			// traces written.
			for(int it = 0; it < nTraces; it++) {
				short idenCode = segdFileReader.getSegyTraceIdentificationCode(segdFileReader.header.sensor_type[it], segdFileReader.header.notAux[it]);
				
				if(idenCode == 0 || idenCode == 3) {
					ntrace2++;
					
					if(skipTrace) continue;
				}
				
				int pt = mTrace*traceByte;
				mTrace++;
				
				// Bytes 8, 12 and 16 hold FFID, trace number and channel set, matching the text
				// header; the shot and receiver IDs go to bytes 196 and 200.
				ByteUtil.putInt(ntrace+1, segyBuffer, pt+0);
				ByteUtil.putInt(ntrace+1, segyBuffer, pt+4);
				ByteUtil.putInt(segdFileReader.header.fieldNum, segyBuffer, pt+8);	//ffid
				ByteUtil.putInt(segdFileReader.header.trace_num[it], segyBuffer, pt+12);
				ByteUtil.putInt(segdFileReader.header.chan_set[it], segyBuffer, pt+16);
				ByteUtil.putShort(idenCode, segyBuffer, pt+28);
				
				//Scalars and coordinates.
				ByteUtil.putShort((short)0, segyBuffer, pt+68);
				ByteUtil.putShort((short)0, segyBuffer, pt+70);
				ByteUtil.putInt(0, segyBuffer, pt+44);
				ByteUtil.putInt(0, segyBuffer, pt+72);
				ByteUtil.putInt(0, segyBuffer, pt+76);
				ByteUtil.putInt(0, segyBuffer, pt+40);
				ByteUtil.putInt(0, segyBuffer, pt+80);
				ByteUtil.putInt(0, segyBuffer, pt+84);
				
				//Interval and ns.
				ByteUtil.putShort2(samples, segyBuffer, pt+114);
				ByteUtil.putShort2(sample_interval, segyBuffer, pt+116);
							
				//time.
				ByteUtil.putShort(segdFileReader.header.year, segyBuffer, pt+156);
				ByteUtil.putShort(segdFileReader.header.days, segyBuffer, pt+158);
				ByteUtil.putShort(segdFileReader.header.h, segyBuffer, pt+160);
				ByteUtil.putShort(segdFileReader.header.mi, segyBuffer, pt+162);
				ByteUtil.putShort(segdFileReader.header.se, segyBuffer, pt+164);
				
				//Geometry
				ByteUtil.putInt(segdFileReader.header.sourceLine, segyBuffer, pt+180);
				ByteUtil.putInt(segdFileReader.header.sourcePoint, segyBuffer, pt+184);
				
				ByteUtil.putInt(segdFileReader.header.receiverLine[it], segyBuffer, pt+188);
				ByteUtil.putInt(segdFileReader.header.receiverPoint[it], segyBuffer, pt+192);
				int rID = segdFileReader.header.receiverLine[it]*receiverIDScaler + segdFileReader.header.receiverPoint[it];
				ByteUtil.putInt(sID, segyBuffer, pt+196);	//Shot ID.
				ByteUtil.putInt(rID, segyBuffer, pt+200);
				
				//data.
				for(int ip = 0; ip < samples; ip++) {
					float v = segdFileReader.header.traces[it][ip];
					int ii = pt+240+ip*4;
					ByteUtil.putFloat(v, segyBuffer, ii);
				}
				
				// Cancelling is checked after each trace; traces already built for this file are
				// not written.
				if(!isRun) {
					outSegyFile.close();
					errorWriter.println("#The process has been closed by user");
					errorWriter.flush();
					errorWriter.close();
					
					return false;
				}
				ntrace++;
			}
			
			// A file whose traces were all skipped writes nothing.
			if(mTrace > 0) {
				outSegyFile.write(segyBuffer, 0, mTrace*traceByte);
			}			
		}				
		} finally {
			outSegyFile.close();
			errorWriter.close();
		}
		
		if(es == 0) {
			file = new File(errFileName);
			file.delete();
		}
		
		segyBuffer = null;
		
		System.gc();
		
		return true;
	}
	
	public boolean segyToSegyFile(ArrayList<FreeCableRotationUtil.FileNameMsg> tiltList, String inSegyFileName, 
			String outSegyFileName,	boolean errorStop) throws Exception {
		return true;
	}
	

	/* returns index of found key, or -1 if not found */
	public int quicksearch(ArrayList<FreeCableRotationUtil.FileNameMsg> list, int key) {
		int left, right, middle, v;
		left = 0;
		right = list.size() - 1; /* sets range of search */
		while (right >= left) {
			middle = (right + left) / 2;
			v = list.get(middle).file_number;
			if (key == v) {
				return middle;			
			}
			if (key < v) {
				right = middle - 1; /* adjusts range */
			} else {
				left = middle + 1;
			}
		}
		return -1; /* failed if search range is broken */
	}	
}
