/*
 * Writes an edited copy of the document's SEG-Y file. doJobs optionally reorders shots, saves a
 * header map beside the output, calls saveSegy to stream traces shot by shot, then points the
 * project at the new file. saveSegy copies the 3600-byte file header, then for each shot reads its
 * block of traces into a buffer, optionally sorts them by receiver position, drops unwanted
 * traces, flips polarity, rewrites header fields through export, renumbers sequence words and
 * appends the kept traces. GeomTraceData records and trace byte blocks are kept in matching order,
 * so any reordering must move both; toibm supplies IBM bit patterns for IBM-format fields.
 */
package com.torvatec.geom.build;

import com.torvatec.FileNameManager;
import com.torvatec.geom.GeomDoc;
import com.torvatec.geom.GeomTraceData;
import com.torvatec.geom.GeomUniqueData;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.tomoplus.timepicker.NewProject;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.EBCDICHeader;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;

import javax.swing.JOptionPane;

public class DoTraceEditThenExport {
	/**
	 * doc supplies the shot and receiver tables, header data, the open input file and the project
	 * name; statusBar shows stage text and progress.
	 */
	private GeomDoc doc;
	private StatusBar statusBar;
	public DoTraceEditThenExport(GeomDoc doc, StatusBar statusBar) {
		this.doc = doc;
		this.statusBar = statusBar;
	}

	
	/**
	 * ks skips killed shots, kr drops traces with an unknown or killed receiver, kt keeps only
	 * certain trace codes, rv reverses polarity, sort orders shots and traces, and export rewrites
	 * headers. dataType is handed to saveSegy as its originalXY, which chooses x/y or xx/yy
	 * coordinates; cog reaches the project update as 1 or 0.
	 */
	public void doJobs(String outputSegyFileName, boolean ks, boolean kr, 
			boolean kt, boolean rv, boolean sort, int geoType, int xyType,
			boolean export, boolean cog, int dataType, boolean withShot, boolean withRec) throws Exception {

		File file;
		file = new File(outputSegyFileName);
		// RandomAccessFile in "rw" mode does not truncate, so deleting first keeps bytes of an
		// older, longer file from trailing the new one.
		if(file.exists()) {
			file.delete();
		}
		GeomUniqueData[] shotData;
		shotData = doc.shotData;
		// sortShots returns a new array, so doc.shotData keeps its order.
		if(sort)
			shotData = sortShots(doc.shotData,geoType, xyType);

		// Without a map file the default SEGYHeaderMap layout is used; either way the map is saved
		// beside the output so the project reads the same byte layout.
		SEGYHeaderMap segyMap=null;
		if(doc.mapFileName==null) segyMap = new SEGYHeaderMap();
		else segyMap = new SEGYHeaderMap(doc.mapFileName);
		// replace changes every ".sgy" and is case-sensitive: "line.sgy" gives "line.map", while
		// "line.SGY" is unchanged and so becomes "line.SGY.map".
		String newMapFileName = outputSegyFileName.replace(".sgy", ".map");
		if(newMapFileName.equals(outputSegyFileName)) newMapFileName = outputSegyFileName + ".map";
		segyMap.saveHeaderMap(newMapFileName);
		
		
		saveSegy(shotData, outputSegyFileName,ks, kr, kt, rv, sort, geoType, dataType, xyType, export, withShot, withRec, segyMap);

		
		try {
			Thread.sleep(100);
			NewProject np = new NewProject();
			np.addStatusListener(statusBar);
			// The project is given the new SEG-Y and map names; cog becomes 1 or 0 and the last
			// argument is fixed at 0.
			np.updateProject(JOptionPane.getRootFrame(),  doc.projectFileName, outputSegyFileName, newMapFileName, cog?1:0, doc.is2d3d, 0);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The new array holds copy() results of each shot, which are then sorted. geoType 1 sorts by x
	 * or y, geoType 2 by xx or yy, with xyType 1 for the first and 2 for the second; any other
	 * combination returns the copies in their original order. The progress values 50 and 100 cover
	 * only the copy step.
	 */
	private GeomUniqueData[] sortShots(GeomUniqueData[] inData, int geoType, int xyType) {
		statusBar.setText("Sorting shot ...");
		statusBar.setProgressValue(50);

		int ns;
		ns = inData.length;
		GeomUniqueData[] shotData = new GeomUniqueData[ns];
		for(int i=0; i<ns; i++) {
			shotData[i]  = inData[i].copy();
		}
		statusBar.setProgressValue(100);

		if(geoType==1) {
			if(xyType==1) {
				// X
				quicksort_x(shotData, 0, ns-1);
			}else if(xyType==2) {
				// Y
				quicksort_y(shotData, 0, ns-1);				
			}
		}else if(geoType==2) {
			if(xyType==1) {
				// X
				quicksort_xx(shotData, 0, ns-1);
			}else if(xyType==2) {
				// Y
				quicksort_yy(shotData, 0, ns-1);				
			}			
		}
		statusBar.setText(" ");
		statusBar.setProgressValue(0);
		return shotData;

	}
	
	/**
	 * Precondition: no shot may hold more traces than doc.getMaxTraceOfShot(), since both buffers
	 * are sized from it. Kept traces are renumbered from 1 across the whole output.
	 */
	private void saveSegy(GeomUniqueData[] shotData, 
			String outputSegyFileName, 
			boolean ks, boolean kr, 
			boolean kt, boolean rv, boolean sort, 
			int geoType,
			int originalXY,
			int xyType, boolean export, boolean withShot, boolean withRec, SEGYHeaderMap segyMap) throws Exception {

		statusBar.setText("Save SEGY ...");

		GeomUniqueData[] receiverData = doc.receiverData;
		HashMap<Integer, Integer> receiverMap = doc.receiverMap;
		int size;
		// Bytes per trace: a 240-byte header plus 4 bytes per sample, e.g. 1000 samples gives
		// 4240.
		size = 240 + doc.headerData.nSamples*4;
		byte[] inSegyByteBuff = new byte[Math.max(3600,  doc.getMaxTraceOfShot()*size)];
		byte[] outSegyByteBuff = new byte[doc.getMaxTraceOfShot()*size];
		int ip,m, pp,np,nt, is,it;
		long pf;
		int seq;

		RandomAccessFile inSegyFile;
		RandomAccessFile outSegyFile;
		
		// The input file belongs to doc and stays open; only the output file is closed in the
		// finally block.
		inSegyFile = doc.segyFile;
		outSegyFile = new RandomAccessFile(outputSegyFileName, "rw");
		LineTraverse lineTraverse=null;
		try {
 		inSegyFile.seek(0);
		inSegyFile.read(inSegyByteBuff, 0, 3600);
		outSegyFile.write(inSegyByteBuff, 0, 3600);
		// format stays 5 unless rv is set; only format 1 selects IBM handling, both in polarity
		// reversal and in the flag passed to EBCDICHeader.write.
		int format=5;
		ByteUtil ut = null;		
		if(rv) {
			// Offset 3224 is the SEG-Y binary header's sample format code, read big-endian by
			// readShort; code 1 means IBM floating point.
			inSegyFile.seek(3224);
			format = inSegyFile.readShort();
			if(format==1) ut = new ByteUtil();
		}
		
		// export adds map offsets directly to a trace start, so they are 0-based; the +1 passes
		// 1-based byte numbers.
		EBCDICHeader.write(outSegyFile, 
				segyMap.sourceID+1,
				segyMap.receiverID+1,
				segyMap.sourceElevation+1,
				segyMap.receiverElevation+1,
				segyMap.sourceDepth+1,
				segyMap.sourceX_Coordinate+1,
				segyMap.sourceY_Coordinate+1,
				segyMap.receiverX_Coordinate+1,
				segyMap.receiverY_Coordinate+1,
				format==1);

		// Trace output starts right after the 3600-byte file header, wherever the header writer
		// left the file pointer.
		outSegyFile.seek(3600);
		// seq counts only kept traces, so dropped traces leave no gaps in the numbering.
		seq = 1;
		int ns = shotData.length;
		// Progress is updated once every nstep shots: 250 shots gives nstep 3, fewer than 100
		// gives 1.
		int nstep = ns/100+1;
		int istep=0;
		
		// Receiver projection onto the project line is needed only for 2D data when receiver
		// records are not written and originalXY is 2; the same test guards xx and yy below, so
		// they are non-null wherever read.
		if((!FileNameManager.is3D) && (!withRec) && (originalXY==2)) {
			float[][] projectLine = doc.lineTraverseDoc.projectLine;
			lineTraverse = new LineTraverse(projectLine);
		}
				
		for (is = 0; is<ns; is++) {
			if(istep==nstep) {
				statusBar.setText("Saving SEGY ...");
				statusBar.setProgressValue((1.0f+is)/ns);
				istep=0;
			}
			istep++;
			GeomUniqueData shot = shotData[is];
			// Killed shots are skipped before their bytes are read, so they add no traces and use
			// no sequence numbers.
			if((ks)&&(shot.kill==1)) continue;
			nt = shot.end - shot.start + 1;
			// shot.start is the 0-based index of the shot's first trace; the long cast keeps the
			// byte offset from overflowing int on large files.
			pf = 3600L + (long) shot.start*size;
			inSegyFile.seek(pf);
			inSegyFile.read(inSegyByteBuff, 0, nt*size);
			// tperShot[i] describes the trace at inSegyByteBuff offset i*size; everything below
			// relies on this pairing.
			GeomTraceData[] tperShot = doc.loadTracesWithoutProgress(shot.start, shot.end);
			
			if(sort) {			
				// Reorders records and byte blocks together so that pairing holds.
				sortTraces(receiverData, receiverMap, tperShot, inSegyByteBuff, nt, size, geoType, xyType);
			}
			
			// receiver positions projected onto the 2D line
			float[] xx=null; float[] yy=null;
			if((!FileNameManager.is3D) && (!withRec) && (originalXY==2)) {
				xx = new float[nt]; yy = new float[nt];
				for(it=0; it<nt; it++) {
					xx[it] = (tperShot[it].receiverX); yy[it] = (tperShot[it].receiverY);
					// geom_to_line leaves its result in lineTraverse.xout and yout, read back
					// right after each call.
					lineTraverse.geom_to_line(xx[it], yy[it]);
					xx[it] = lineTraverse.xout;	yy[it] = lineTraverse.yout;
				}	
			}
			
			m = 0;
			// m counts this shot's kept traces and is their slot in outSegyByteBuff; it falls
			// behind it for each dropped trace.
			for(it=0; it<nt; it++) {
				int rid = tperShot[it].receiverID;
				// The lookup uses the trace's receiverID as loaded, before export may replace that
				// ID below.
				Integer recindex = receiverMap.get(rid); 
				int flag;
				// kt keeps only identification codes 1, 11, 12, 13 and 14; any other code drops
				// the trace.
				if(kt) {
					flag =  tperShot[it].identificationCode;
					if(flag!=1) if (flag!=11) if(flag!=12) if (flag!=13) if(flag!=14) continue;
				}
				// kr drops traces with no matching receiver record as well as those whose receiver
				// is killed.
				if(kr ) {
					if(recindex==null) continue;
					if(receiverData[recindex].kill==1) continue;
				}
												
				// Only traces with identification code 9 are reversed, negating every sample in
				// place in the shot buffer; IBM samples are decoded, negated and re-encoded
				// through toibm, any other format is treated as IEEE floats.
				if(rv) {
					int flag1 = tperShot[it].identificationCode;
					if(flag1==9) {
						pp = it*size+240;
						np = doc.headerData.nSamples;
						statusBar.setText(" Reversing polarity");
						for (ip=0; ip<np; ip++) {
							if(format==1) {
								float f = -ut.getFloat_ibm(inSegyByteBuff, pp+ip*4); // ibm
								ByteUtil.putFloat(toibm(f), inSegyByteBuff, pp+ip*4);
							}else {
								float f = -ByteUtil.getFloat(inSegyByteBuff, pp+ip*4);
								ByteUtil.putFloat(f, inSegyByteBuff, pp+ip*4);
							}
						}

					}
				}
				// export rewrites header fields in the input buffer, so the edited header is the
				// one copied to the output below.
				if(export) {
					pp = it*size;
					// With withShot, ID, depth, elevation and position come from the shot record,
					// using x/y when originalXY is 1 and xx/yy otherwise; without it, originalXY 2
					// still replaces the shot position with xx/yy.
					if(withShot) {
						tperShot[it].shotID=shot.id;
						tperShot[it].shotDepth = shot.depth;
						tperShot[it].shotZ = shot.z;
						if(originalXY!=1) {
							tperShot[it].shotX = shot.xx;
							tperShot[it].shotY = shot.yy;
						}else{
							tperShot[it].shotX = shot.x;
							tperShot[it].shotY = shot.y;
						}
					}else if(originalXY==2) {
						tperShot[it].shotX = shot.xx;
						tperShot[it].shotY = shot.yy;
					}
					// Receiver fields follow the same x/y versus xx/yy rule; otherwise the 2D case
					// uses the projected line positions, and any remaining case keeps the
					// positions loaded from the file.
					if(withRec&&(recindex!=null)) {
						tperShot[it].receiverID = receiverData[recindex].id;
						tperShot[it].receiverDepth = receiverData[recindex].depth;
						tperShot[it].receiverZ = receiverData[recindex].z;
						if(originalXY!=1) {
							tperShot[it].receiverX = receiverData[recindex].xx;
							tperShot[it].receiverY = receiverData[recindex].yy;
						}else{
							tperShot[it].receiverX = receiverData[recindex].x;
							tperShot[it].receiverY = receiverData[recindex].y;
						}
					}else if((!FileNameManager.is3D) && (!withRec) && (originalXY==2)) {
						tperShot[it].receiverX = xx[it];	tperShot[it].receiverY = yy[it];
					}
					export(tperShot[it], inSegyByteBuff, pp, segyMap);
				}
				// Bytes 0-3 and 4-7 of the copied header get the running number; if a 3-trace
				// first shot drops one trace, the kept traces get 1 and 2 and the next shot starts
				// at 3.
				System.arraycopy(inSegyByteBuff, it*size, outSegyByteBuff, (m)*size, size);
				ByteUtil.putInt(seq, outSegyByteBuff, m*size);
				ByteUtil.putInt(seq, outSegyByteBuff, m*size+4);
				m++;
				seq++;
			}
			// Only the m kept traces are appended; a shot with every trace dropped writes nothing.
			outSegyFile.write(outSegyByteBuff, 0, m*size);
		}
		} finally {
			outSegyFile.close();
		}
		if(lineTraverse!=null) {
			lineTraverse.dispose();
			lineTraverse = null;
		}
		statusBar.setText(" ");
		statusBar.setProgressValue(0);
	}
	
	/**
	 * Writes one trace's header values into byteBuff at trace start p, at offsets from segyMap.
	 * Each field's _byte value picks the encoding: 2 short, 4 int, 5 IEEE float, 6 IBM float via
	 * toibm; any other value leaves the field untouched, and ID, code, file and channel fields
	 * accept only 2 or 4. Int casts drop the fraction.
	 */
	private void export(GeomTraceData t, byte[] byteBuff, int p, SEGYHeaderMap segyMap) {

		if(segyMap.traceCode_byte==2) {
			ByteUtil.putShort((short) t.identificationCode, byteBuff, p+segyMap.traceCode);
		}else if(segyMap.traceCode_byte==4) {
			ByteUtil.putInt( t.identificationCode, byteBuff, p+segyMap.traceCode);
		}
		
		if(segyMap.surfaceGridID_byte==2) {
			ByteUtil.putShort((short) t.surfaceGridID, byteBuff, p+segyMap.surfaceGridID);
		}else if(segyMap.surfaceGridID_byte==4) {
			ByteUtil.putInt( t.surfaceGridID, byteBuff, p+segyMap.surfaceGridID);
		}

		// Both scalers are written as -100, which under the SEG-Y convention means stored values
		// are divided by 100; so coordinates and elevations are multiplied by 100 below, e.g.
		// shotX 1234.567 is stored as the int 123456.
		float eleScaler = 100f;
		float locScaler = 100f;
		if(segyMap.elevationScaler_byte==2) {
			ByteUtil.putShort((short) -eleScaler, byteBuff, p+segyMap.elevationScaler);
		}else if(segyMap.elevationScaler_byte==4) {
			ByteUtil.putInt((int) -eleScaler, byteBuff, p+segyMap.elevationScaler);
		}else if(segyMap.elevationScaler_byte==5) {
			ByteUtil.putFloat( -eleScaler, byteBuff, p+segyMap.elevationScaler);
		}else if(segyMap.elevationScaler_byte==6) {
			ByteUtil.putFloat( toibm(-eleScaler), byteBuff, p+segyMap.elevationScaler);
		}
		if(segyMap.coordinateScaler_byte==2) {
			ByteUtil.putShort((short) -locScaler, byteBuff, p+segyMap.coordinateScaler);
		}else if(segyMap.coordinateScaler_byte==4) {
			ByteUtil.putInt((int) -locScaler, byteBuff, p+segyMap.coordinateScaler);
		}else if(segyMap.coordinateScaler_byte==5) {
			ByteUtil.putFloat( -locScaler, byteBuff, p+segyMap.coordinateScaler);
		}else if(segyMap.coordinateScaler_byte==6) {
			ByteUtil.putFloat( toibm(-locScaler), byteBuff, p+segyMap.coordinateScaler);
		}
		
		if(segyMap.sourceID_byte==2) {
			ByteUtil.putShort((short) t.shotID, byteBuff, p+segyMap.sourceID);
		}else if(segyMap.sourceID_byte==4) {
			ByteUtil.putInt( t.shotID, byteBuff, p+segyMap.sourceID);
		}
		if(segyMap.sourceX_Coordinate_byte==2) {
			ByteUtil.putShort((short)( t.shotX*locScaler), byteBuff, p+segyMap.sourceX_Coordinate);
		}else if(segyMap.sourceX_Coordinate_byte==4) {
			ByteUtil.putInt( (int) (t.shotX*locScaler), byteBuff, p+segyMap.sourceX_Coordinate);
		}else if(segyMap.sourceX_Coordinate_byte==5) {
			ByteUtil.putFloat(t.shotX*locScaler, byteBuff, p+segyMap.sourceX_Coordinate);
		}else if(segyMap.sourceX_Coordinate_byte==6) {
			ByteUtil.putFloat( toibm(t.shotX*locScaler), byteBuff, p+segyMap.sourceX_Coordinate);
		}
		if(segyMap.sourceY_Coordinate_byte==2) {
			ByteUtil.putShort((short) (t.shotY*locScaler), byteBuff, p+segyMap.sourceY_Coordinate);
		}else if(segyMap.sourceY_Coordinate_byte==4) {
			ByteUtil.putInt( (int) (t.shotY*locScaler), byteBuff, p+segyMap.sourceY_Coordinate);
		}else if(segyMap.sourceY_Coordinate_byte==5) {
			ByteUtil.putFloat(t.shotY*locScaler, byteBuff, p+segyMap.sourceY_Coordinate);
		}else if(segyMap.sourceY_Coordinate_byte==6) {
			ByteUtil.putFloat( toibm(t.shotY*locScaler), byteBuff, p+segyMap.sourceY_Coordinate);
		}
		// Elevations are negated as well as scaled, so shotZ -12.5 is stored as 1250; depths and
		// water depths are scaled but keep their sign.
		if(segyMap.sourceElevation_byte==2) {
			ByteUtil.putShort((short)( -t.shotZ*eleScaler), byteBuff, p+segyMap.sourceElevation);
		}else if(segyMap.sourceElevation_byte==4) {
			ByteUtil.putInt( (int) (-t.shotZ*eleScaler), byteBuff, p+segyMap.sourceElevation);
		}else if(segyMap.sourceElevation_byte==5) {
			ByteUtil.putFloat(-t.shotZ*eleScaler, byteBuff, p+segyMap.sourceElevation);
		}else if(segyMap.sourceElevation_byte==6) {
			ByteUtil.putFloat( toibm(-t.shotZ*eleScaler), byteBuff, p+segyMap.sourceElevation);
		}
		if(segyMap.sourceDepth_byte==2) {
			ByteUtil.putShort((short)( t.shotDepth*eleScaler), byteBuff, p+segyMap.sourceDepth);
		}else if(segyMap.sourceDepth_byte==4) {
			ByteUtil.putInt( (int) (t.shotDepth*eleScaler), byteBuff, p+segyMap.sourceDepth);
		}else if(segyMap.sourceDepth_byte==5) {
			ByteUtil.putFloat(t.shotDepth*eleScaler, byteBuff, p+segyMap.sourceDepth);
		}else if(segyMap.sourceDepth_byte==6) {
			ByteUtil.putFloat( toibm(t.shotDepth*eleScaler), byteBuff, p+segyMap.sourceDepth);
		}
		if(segyMap.sourceWaterDepth_byte==2) {
			ByteUtil.putShort((short)( t.shotWaterDepth*eleScaler), byteBuff, p+segyMap.sourceWaterDepth);
		}else if(segyMap.sourceWaterDepth_byte==4) {
			ByteUtil.putInt( (int) (t.shotWaterDepth*eleScaler), byteBuff, p+segyMap.sourceWaterDepth);
		}else if(segyMap.sourceWaterDepth_byte==5) {
			ByteUtil.putFloat(t.shotWaterDepth*eleScaler, byteBuff, p+segyMap.sourceWaterDepth);
		}else if(segyMap.sourceWaterDepth_byte==6) {
			ByteUtil.putFloat( toibm(t.shotWaterDepth*eleScaler), byteBuff, p+segyMap.sourceWaterDepth);
		}
		
		if(segyMap.receiverID_byte==2) {
			ByteUtil.putShort((short) t.receiverID, byteBuff, p+segyMap.receiverID);
		}else if(segyMap.receiverID_byte==4) {
			ByteUtil.putInt( t.receiverID, byteBuff, p+segyMap.receiverID);
		}
		if(segyMap.receiverX_Coordinate_byte==2) {
			ByteUtil.putShort((short) (t.receiverX*locScaler), byteBuff, p+segyMap.receiverX_Coordinate);
		}else if(segyMap.receiverX_Coordinate_byte==4) {
			ByteUtil.putInt( (int) (t.receiverX*locScaler), byteBuff, p+segyMap.receiverX_Coordinate);
		}else if(segyMap.receiverX_Coordinate_byte==5) {
			ByteUtil.putFloat( t.receiverX*locScaler, byteBuff, p+segyMap.receiverX_Coordinate);
		}else if(segyMap.receiverX_Coordinate_byte==6) {
			ByteUtil.putFloat( toibm(t.receiverX*locScaler), byteBuff, p+segyMap.receiverX_Coordinate);
		}
		if(segyMap.receiverY_Coordinate_byte==2) {
			ByteUtil.putShort((short) (t.receiverY*locScaler), byteBuff, p+segyMap.receiverY_Coordinate);
		}else if(segyMap.receiverY_Coordinate_byte==4) {
			ByteUtil.putInt( (int) (t.receiverY*locScaler), byteBuff, p+segyMap.receiverY_Coordinate);
		}else if(segyMap.receiverY_Coordinate_byte==5) {
			ByteUtil.putFloat( t.receiverY*locScaler, byteBuff, p+segyMap.receiverY_Coordinate);
		}else if(segyMap.receiverY_Coordinate_byte==6) {
			ByteUtil.putFloat( toibm(t.receiverY*locScaler), byteBuff, p+segyMap.receiverY_Coordinate);
		}
		
		if(segyMap.receiverElevation_byte==2) {
			ByteUtil.putShort((short)( -t.receiverZ*eleScaler), byteBuff, p+segyMap.receiverElevation);
		}else if(segyMap.receiverElevation_byte==4) {
			ByteUtil.putInt( (int) (-t.receiverZ*eleScaler), byteBuff, p+segyMap.receiverElevation);
		}else if(segyMap.receiverElevation_byte==5) {
			ByteUtil.putFloat(-t.receiverZ*eleScaler, byteBuff, p+segyMap.receiverElevation);
		}else if(segyMap.receiverElevation_byte==6) {
			ByteUtil.putFloat( toibm(-t.receiverZ*eleScaler), byteBuff, p+segyMap.receiverElevation);
		}
		if(segyMap.receiverDepth_byte==2) {
			ByteUtil.putShort((short)( t.receiverDepth*eleScaler), byteBuff, p+segyMap.receiverDepth);
		}else if(segyMap.receiverDepth_byte==4) {
			ByteUtil.putInt( (int) (t.receiverDepth*eleScaler), byteBuff, p+segyMap.receiverDepth);
		}else if(segyMap.receiverDepth_byte==5) {
			ByteUtil.putFloat(t.receiverDepth*eleScaler, byteBuff, p+segyMap.receiverDepth);
		}else if(segyMap.receiverDepth_byte==6) {
			ByteUtil.putFloat( toibm(t.receiverDepth*eleScaler), byteBuff, p+segyMap.receiverDepth);
		}
		if(segyMap.receiverWaterDepth_byte==2) {
			ByteUtil.putShort((short)( t.receiverWaterDepth*eleScaler), byteBuff, p+segyMap.receiverWaterDepth);
		}else if(segyMap.receiverWaterDepth_byte==4) {
			ByteUtil.putInt( (int) (t.receiverWaterDepth*eleScaler), byteBuff, p+segyMap.receiverWaterDepth);
		}else if(segyMap.receiverWaterDepth_byte==5) {
			ByteUtil.putFloat(t.receiverWaterDepth*eleScaler, byteBuff, p+segyMap.receiverWaterDepth);
		}else if(segyMap.receiverWaterDepth_byte==6) {
			ByteUtil.putFloat( toibm(t.receiverWaterDepth*eleScaler), byteBuff, p+segyMap.receiverWaterDepth);
		}
		// Offset and RMS amplitude are written unscaled.
		if(segyMap.receiverOffset_byte==2) {
			ByteUtil.putShort((short) t.receiverOffset, byteBuff, p+segyMap.receiverOffset);
		}else if(segyMap.receiverOffset_byte==4) {
			ByteUtil.putInt( (int)t.receiverOffset, byteBuff, p+segyMap.receiverOffset);
		}else if(segyMap.receiverOffset_byte==5) {
			ByteUtil.putFloat(t.receiverOffset, byteBuff, p+segyMap.receiverOffset);
		}else if(segyMap.receiverOffset_byte==6) {
			ByteUtil.putFloat( toibm(t.receiverOffset), byteBuff, p+segyMap.receiverOffset);
		}

		
		if(segyMap.rmsAplitude_byte==2) {
			ByteUtil.putShort((short)t.rmsAplitude, byteBuff, p+segyMap.rmsAplitude);
		}else if(segyMap.rmsAplitude_byte==4) {
			ByteUtil.putInt( (int) t.rmsAplitude, byteBuff, p+segyMap.rmsAplitude);
		}else if(segyMap.rmsAplitude_byte==5) {
			ByteUtil.putFloat(t.rmsAplitude, byteBuff, p+segyMap.rmsAplitude);
		}else if(segyMap.rmsAplitude_byte==6) {
			ByteUtil.putFloat( toibm(t.rmsAplitude), byteBuff, p+segyMap.rmsAplitude);
		}
		// Picked time is traveltime divided by segyMap.timeScaling, e.g. 120 with scaling 2 stores
		// 60.
		if(segyMap.pickedTime_byte==2) {
			ByteUtil.putShort((short) (t.traveltime/segyMap.timeScaling), byteBuff, p+segyMap.pickedTime);
		}else if(segyMap.pickedTime_byte==4) {
			ByteUtil.putInt( (int) (t.traveltime/segyMap.timeScaling), byteBuff, p+segyMap.pickedTime);
		}else if(segyMap.pickedTime_byte==5) {
			ByteUtil.putFloat(t.traveltime/segyMap.timeScaling, byteBuff, p+segyMap.pickedTime);
		}else if(segyMap.pickedTime_byte==6) {
			ByteUtil.putFloat( toibm(t.traveltime/segyMap.timeScaling), byteBuff, p+segyMap.pickedTime);
		}
		if(segyMap.fieldFileID_byte==2) {
			ByteUtil.putShort((short) t.fieldFileID, byteBuff, p+segyMap.fieldFileID);
		}else if(segyMap.fieldFileID_byte==4) {
			ByteUtil.putInt( t.fieldFileID, byteBuff, p+segyMap.fieldFileID);
		}
		if(segyMap.channelNumber_byte==2) {
			ByteUtil.putShort((short) t.channelNumber, byteBuff, p+segyMap.channelNumber);
		}else if(segyMap.channelNumber_byte==4) {
			ByteUtil.putInt( t.channelNumber, byteBuff, p+segyMap.channelNumber);
		}
	}
	
	
	/**
	 * During the sort receiverX holds the sort key (x, y, xx or yy of the matched receiver), and
	 * receiverX and receiverY are restored afterwards. Traces whose receiverID is not in
	 * receiverMap, or whose index is out of range, use their own receiverX as the key.
	 */
	private void sortTraces(GeomUniqueData[] receiverData, HashMap<Integer, Integer> receiverMap,
			GeomTraceData[] tperShot, byte[] inSegyByteBuff, int nt, int segySile, int geoType, int xyType){
		// receiverX temporarily holds the sort key
		float[] origX = new float[nt];
		float[] origY = new float[nt];
		for(int it=0; it<nt; it++) {
			origX[it] = tperShot[it].receiverX;
			origY[it] = tperShot[it].receiverY;
			// receiverY temporarily holds the trace's starting index as a float, exact below 2^24,
			// so after the sort each record can find its own saved position.
			tperShot[it].receiverY = it;
			int rid = tperShot[it].receiverID;
			Integer index = receiverMap.get(rid);
			GeomUniqueData receiver;
			if(index!=null) {
				if(index<receiverData.length) {
					receiver = receiverData[index];
				if(geoType==1) {
					if(xyType==1) {
						// X
						tperShot[it].receiverX = receiver.x;
					}else if(xyType==2) {
						// Y
						tperShot[it].receiverX = receiver.y;
					}
				}else if(geoType==2) {
					if(xyType==1) {
						// X
						tperShot[it].receiverX = receiver.xx;
					}else if(xyType==2) {
						// Y
						tperShot[it].receiverX = receiver.yy;
					}			
				}
				}
			}
		}
		// segySile is the trace size in bytes; records and byte blocks move together.
		quicksort_bytes(tperShot, inSegyByteBuff, segySile, 0, nt-1);
		for(int it=0; it<nt; it++) {
			// Slot it now holds the trace that started at index k, so its saved receiverX and
			// receiverY come from index k.
			int k = (int) tperShot[it].receiverY;
			tperShot[it].receiverX = origX[k];
			tperShot[it].receiverY = origY[k];
		}
	}
	

	/**
	 * Quicksort on receiverX over lo..hi inclusive with the middle element's key as pivot. The
	 * three copy calls rotate record contents through the scratch swap object while the matching
	 * segySile-byte blocks are exchanged through buffer, so record i keeps describing block i.
	 * Equal keys may change order.
	 */
	private void quicksort_bytes(GeomTraceData[] tperShot, byte[] inSegyByteBuff,int segySile,int lo, int hi)
	{
	    int i=lo, j=hi;
	    float x=tperShot[(lo+hi)/2].receiverX;
	    GeomTraceData swap = new GeomTraceData();
	    byte[] buffer = new byte[segySile];
	    // Both scans stop at the pivot's own value, which keeps i and j inside lo..hi.
	    do {
	        while(tperShot[i].receiverX< x) i++;
	        while(tperShot[j].receiverX> x) j--;
	        if(i<=j)
	        {
	        	tperShot[i].copy(swap);
	        	tperShot[j].copy(tperShot[i]);
	        	swap.copy(tperShot[j]);
	        	System.arraycopy(inSegyByteBuff, i*segySile, buffer, 0, segySile);
	        	System.arraycopy(inSegyByteBuff, j*segySile, inSegyByteBuff, i*segySile, segySile);
	        	System.arraycopy(buffer, 0, inSegyByteBuff, j*segySile, segySile);
	            
	            i++; 
	            j--;
	        }
	    } while(i<=j);
	    swap = null;
	    buffer = null;

	    // After partitioning, lo..j holds keys no greater than the pivot and i..hi keys no less;
	    // each part is sorted recursively.
	    if(lo<j) quicksort_bytes(tperShot, inSegyByteBuff, segySile, lo, j);
	    if(i<hi) quicksort_bytes(tperShot, inSegyByteBuff, segySile, i, hi);
	}

	
	/**
	 * Same partition scheme on shots by x, swapping array references only. With x = 3,1,2 the
	 * pivot is 1, i stops at 0 and j at 1, the swap gives 1,3,2, then i=1 and j=0 end the pass and
	 * only 1..2 recurses.
	 */
	private void quicksort_x(GeomUniqueData[] data,int lo, int hi)
	{
	    int i=lo, j=hi;
	    float x=data[(lo+hi)/2].x;
	    do {
	        while(data[i].x< x) i++;
	        while(data[j].x> x) j--;
	        if(i<=j)
	        {
	        	GeomUniqueData datai = data[i];
	        	GeomUniqueData dataj = data[j];
	        	data[i] = dataj;
	        	data[j] = datai;
	            i++; 
	            j--;
	        }
	    } while(i<=j);
	    if(lo<j) quicksort_x(data, lo, j);
	    if(i<hi) quicksort_x(data, i, hi);
	}
	/**
	 * Same scheme as quicksort_x, keyed on y.
	 */
	private void quicksort_y(GeomUniqueData[] data,int lo, int hi)
	{
	    int i=lo, j=hi;
	    float y=data[(lo+hi)/2].y;
	    do {
	        while(data[i].y< y) i++;
	        while(data[j].y> y) j--;
	        if(i<=j)
	        {
	        	GeomUniqueData datai = data[i];
	        	GeomUniqueData dataj = data[j];
	        	data[i] = dataj;
	        	data[j] = datai;
	            
	            i++; 
	            j--;
	        }
	    } while(i<=j);
	    if(lo<j) quicksort_y(data, lo, j);
	    if(i<hi) quicksort_y(data, i, hi);
	}
	
	/**
	 * Same scheme as quicksort_x, keyed on xx.
	 */
	private void quicksort_xx(GeomUniqueData[] data,int lo, int hi)
	{
	    int i=lo, j=hi;
	    float xx=data[(lo+hi)/2].xx;
	    do {
	        while(data[i].xx< xx) i++;
	        while(data[j].xx> xx) j--;
	        if(i<=j)
	        {
	        	GeomUniqueData datai = data[i];
	        	GeomUniqueData dataj = data[j];
	        	data[i] = dataj;
	        	data[j] = datai;
	            
	            i++; 
	            j--;
	        }
	    } while(i<=j);
	    if(lo<j) quicksort_xx(data, lo, j);
	    if(i<hi) quicksort_xx(data, i, hi);
	}	

	/**
	 * Same scheme as quicksort_x, keyed on yy.
	 */
	private void quicksort_yy(GeomUniqueData[] data,int lo, int hi)
	{
	    int i=lo, j=hi;
	    float yy=data[(lo+hi)/2].yy;
	    do {
	        while(data[i].yy< yy) i++;
	        while(data[j].yy> yy) j--;
	        if(i<=j)
	        {
	        	GeomUniqueData datai = data[i];
	        	GeomUniqueData dataj = data[j];
	        	data[i] = dataj;
	        	data[j] = datai;
	            
	            i++; 
	            j--;
	        }
	    } while(i<=j);
	    if(lo<j) quicksort_yy(data, lo, j);
	    if(i<hi) quicksort_yy(data, i, hi);
	}	
	
	
	/**
	 * Returns a float whose bit pattern is the IBM encoding of f, so ByteUtil.putFloat writes IBM
	 * bytes; the result has no meaning as an IEEE number.
	 */
	private float toibm(float f) {
		int ival = Float.floatToIntBits(f);
		int oval =toibm_(ival); 
		return Float.intBitsToFloat(oval);
	}
	
	/**
	 * IFIRST masks the sign bit, ZERO is compared with the magnitude bits, and IFBMAN is the
	 * implicit leading mantissa bit of a normal IEEE float.
	 */
	private int  IFIRST = 0x80000000;
	private int ZERO = 0;
	private int IFBMAN = 0x00800000;
	/**
	 * Converts the bits of an IEEE float to the bits of an IBM float.
	 */
	private int toibm_(int pinbuf)
	{
	    int  man,exp,sign,mod;

	    man = pinbuf;
	    sign = man & IFIRST;
	    man &= 0x7fffffff;

	    // A zero magnitude returns only the sign bit, so +0 and -0 stay zero in IBM form.
	    if((man != ZERO))
	    {
	        // IEEE exponent minus 126 is the power of 2 for a mantissa of the form 0.1xxx; IBM
	        // uses a power of 16 biased by 64, so exp is split into exp/4 and the remainder mod.
	        exp = (man >> 23) - 126;
	        mod = exp % 4;
	        exp = exp / 4 + 64;
	        // A positive remainder raises the hex exponent by one and shifts the mantissa right by
	        // 4-mod; zero or negative remainders (Java % keeps the dividend's sign) shift by -mod.
	        // For 100.0f: exp 7, mod 3, hex exponent 66, shift 1, giving 0x42640000; for 0.25f:
	        // exp -1, mod -1, hex exponent 64, shift 1, giving 0x40400000.
	        if((mod > 0))
	        {
	           exp += 1;
	           mod = 4 - mod;
	        }
	        else
	        {
	           mod = -mod;
	        }
	        man = ((man & 0x7fffff) | IFBMAN) >> mod;
	        // The exponent fills bits 24-30 above the 24-bit fraction, and the IEEE sign bit stays
	        // at bit 31.
	        man = (exp << 24) | sign | man;
	    }

	    return man;

	}
	
}
