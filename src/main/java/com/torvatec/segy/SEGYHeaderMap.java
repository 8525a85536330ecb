/*
 * Keeps a table of trace-header fields as public int pairs: a zero-based byte position, and a byte
 * count in the matching _byte field, with -1 marking a field that is not mapped. The file
 * constructor and saveHeaderMap move this table to and from a text file of two-token lines.
 * Positions are shifted to one-based on write and back on read, so a save followed by a load gives
 * the same values for every key that is written. differences compares two maps field by field, and
 * switchHeader swaps the source and receiver entries in place. offsetOk checks the table for
 * clashing positions and unsupported byte counts, and isHeaderUsed asks whether a position is
 * already taken. All state lives in the public fields, so callers can also set them directly
 * between these calls.
 */
package com.torvatec.segy;

import com.torvatec.Debug;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

/**
 * Each quantity is a pair of fields. The bare name holds where the value starts, counted in bytes
 * from zero, and name_byte holds how many bytes it spans. The defaults of receiverDepth,
 * pickedTime and surfaceGridID show -1 used as the not-mapped mark.
 */
public class SEGYHeaderMap {
	public int traceSequenceNumber=0x04;
	/**
	 * The byte count is written in hex here, but 0x04 is the same 4 bytes that the other counts
	 * spell in decimal.
	 */
	public int traceSequenceNumber_byte=0x04;
	
	public int sourceID=0x08;
	public int sourceID_byte=4;

// source shot Number
	public int sourceX_Coordinate=0x48;
	public int sourceX_Coordinate_byte=4;
	public int sourceY_Coordinate=0x4c;
	public int sourceY_Coordinate_byte=4;
	public int sourceElevation=0x2C;
	public int sourceElevation_byte=4;
	public int sourceDepth=0x30;
	public int sourceDepth_byte=4;
	
// destination station number
	public int receiverID=0x0C;
	public int receiverID_byte=4;
	public int receiverX_Coordinate=0x50;
	public int receiverX_Coordinate_byte=4;
	public int receiverY_Coordinate=0x54;
	public int receiverY_Coordinate_byte=4;
	public int receiverElevation=0x28;
	public int receiverElevation_byte=4;	
	/**
	 * receiverDepth and receiverOffset have no key in the text file, so they keep these defaults
	 * unless switchHeader or a direct assignment changes them.
	 */
	public int receiverDepth=-1;
	public int receiverDepth_byte=-1;
	public int receiverOffset=0x24;
	public int receiverOffset_byte=4;
	
	public int elevationScaler=0x44;
	public int elevationScaler_byte=2;	
	public int coordinateScaler=0x46;
	public int coordinateScaler_byte=2;
	/**
	 * measurementSystem also has no key in the text file. It is still compared by differences and
	 * checked by offsetOk, where it fills the last slot, 23.
	 */
	public int measurementSystem=0xCB6;
	public int measurementSystem_byte=2;		
	
	public int pickedTime=-1;
	public int pickedTime_byte=-1;
	public int pickedTimeScaler=-1;
	public int pickedTimeScaler_byte=-1;
	/**
	 * timeScaling is a factor, not a position. The file reads and writes it without the one-based
	 * shift, and it has no byte-count partner.
	 */
	public float timeScaling=.001f;
	
	/**
	 * The two reverse flags are plain ints stored as read, with no shift and no offset line after
	 * them in the file; switchHeader exchanges them.
	 */
	public int reverseSourceElevation=-1;
	public int reverseReceiverElevation=-1;
	
	/**
	 * fieldFileID defaults to the same position as sourceID, and channelNumber to the same
	 * position as receiverID. Each pair therefore reads the same header bytes until one member is
	 * remapped.
	 */
	public int fieldFileID=0x08;
	public int fieldFileID_byte=4;
	public int channelNumber=0x0c;
	public int channelNumber_byte=4;
	public int traceCode=0x1C;
	public int traceCode_byte=2;
	public int sourceWaterDepth=0x3C;
	public int sourceWaterDepth_byte=4;
	public int receiverWaterDepth=0x40;
	public int receiverWaterDepth_byte=4;
	public int surfaceGridID=-1;
	public int surfaceGridID_byte=-1;
	public int rmsAplitude=-1;
	public int rmsAplitude_byte=-1;
	
	/**
	 * The primary group defaults to the source ID, X, Y and elevation positions. isHeaderUsed
	 * looks at this group, but offsetOk does not check it and switchHeader leaves it alone.
	 */
	public int primaryID=0x08;
	public int primaryID_byte=4;
	public int primaryX=0x48;
	public int primaryX_byte=4;
	public int primaryY=0x4c;
	public int primaryY_byte=4;
	public int primaryZ=0x2c;
	public int primaryZ_byte=4;
	
	/**
	 * Leaves every field at its declared default.
	 */
	public SEGYHeaderMap() {
	}
	/**
	 * Reads a mapping file line by line, splitting each line on whitespace into a key and a
	 * number, in either order and compared without case. Most keys then take the next line as
	 * their byte count through getOffset, so a key line must be followed directly by its offset
	 * line. Unknown keys are skipped, a repeated key overwrites the earlier value, and an empty
	 * file leaves every default in place. A line with fewer than two tokens makes nextToken throw
	 * NoSuchElementException, and a bad number throws NumberFormatException. The reader is closed
	 * in finally in every case.
	 */
	public SEGYHeaderMap(String file) throws Exception {
		BufferedReader br=new BufferedReader(new FileReader(file));
		try {
		String line=null;
		while( (line=br.readLine()) != null ) {
			StringTokenizer st=new StringTokenizer(line);
			String data1=st.nextToken();
			String data2=st.nextToken();

			if( data1.compareToIgnoreCase("traceSequenceNumber")==0 ) {
				// The file stores one-based positions, so 1 is taken off. A line reading 73
				// sourceX_Coordinate stores 72 (0x48), and a file value of 0 comes back as -1, the
				// not-mapped mark.
				traceSequenceNumber=Integer.parseInt(data2)-1;
				// This readLine advances the same reader the loop uses, so the offset line is
				// consumed here and never tested as a key line.
				traceSequenceNumber_byte=getOffset(br.readLine());
			} else if( data2.compareToIgnoreCase("traceSequenceNumber")==0 ) {
				traceSequenceNumber=Integer.parseInt(data1)-1;
				traceSequenceNumber_byte=getOffset(br.readLine());
			} else if( data1.compareToIgnoreCase("sourceID")==0 ) {
				sourceID=Integer.parseInt(data2)-1;
				sourceID_byte=getOffset(br.readLine());
			} else if( data2.compareToIgnoreCase("sourceID")==0 ) {
				sourceID=Integer.parseInt(data1)-1;
				sourceID_byte=getOffset(br.readLine());

			} else if( data1.compareToIgnoreCase("sourceX_Coordinate")==0 ) {
				sourceX_Coordinate=Integer.parseInt(data2)-1;
				sourceX_Coordinate_byte=getOffset(br.readLine());
			} else if( data2.compareToIgnoreCase("sourceX_Coordinate")==0 ) {
				sourceX_Coordinate=Integer.parseInt(data1)-1;
				sourceX_Coordinate_byte=getOffset(br.readLine());

			} else if( data1.compareToIgnoreCase("sourceY_Coordinate")==0 ) {
				sourceY_Coordinate=Integer.parseInt(data2)-1;
				sourceY_Coordinate_byte=getOffset(br.readLine());
			} else if( data2.compareToIgnoreCase("sourceY_Coordinate")==0 ) {
				sourceY_Coordinate=Integer.parseInt(data1)-1;
				sourceY_Coordinate_byte=getOffset(br.readLine());
			
			} else if( data1.compareToIgnoreCase("sourceElevation")==0 ) {
				sourceElevation=Integer.parseInt(data2)-1;
				sourceElevation_byte=getOffset(br.readLine());
			} else if( data2.compareToIgnoreCase("sourceElevation")==0 ) {
				sourceElevation=Integer.parseInt(data1)-1;
				sourceElevation_byte=getOffset(br.readLine());

			} else if( data1.compareToIgnoreCase("sourceDepth")==0 ) {
				sourceDepth=Integer.parseInt(data2)-1;
				sourceDepth_byte=getOffset(br.readLine());
			} else if( data2.compareToIgnoreCase("sourceDepth")==0 ) {
				sourceDepth=Integer.parseInt(data1)-1;
				sourceDepth_byte=getOffset(br.readLine());

			} else if( data1.compareToIgnoreCase("receiverID")==0 ) {
				receiverID=Integer.parseInt(data2)-1;
				receiverID_byte=getOffset(br.readLine());
			} else if( data2.compareToIgnoreCase("receiverID")==0 ) {
				receiverID=Integer.parseInt(data1)-1;
				receiverID_byte=getOffset(br.readLine());
				
			} else if( data1.compareToIgnoreCase("receiverX_Coordinate")==0 ) {
				receiverX_Coordinate=Integer.parseInt(data2)-1;
				receiverX_Coordinate_byte=getOffset(br.readLine());
			} else if( data2.compareToIgnoreCase("receiverX_Coordinate")==0 ) {
				receiverX_Coordinate=Integer.parseInt(data1)-1;
				receiverX_Coordinate_byte=getOffset(br.readLine());
				
			} else if( data1.compareToIgnoreCase("receiverY_Coordinate")==0 ) {
				receiverY_Coordinate=Integer.parseInt(data2)-1;
				receiverY_Coordinate_byte=getOffset(br.readLine());
			} else if( data2.compareToIgnoreCase("receiverY_Coordinate")==0 ) {
				receiverY_Coordinate=Integer.parseInt(data1)-1;
				receiverY_Coordinate_byte=getOffset(br.readLine());

			} else if( data1.compareToIgnoreCase("receiverElevation")==0 ) {
				receiverElevation=Integer.parseInt(data2)-1;
				receiverElevation_byte=getOffset(br.readLine());
			} else if( data2.compareToIgnoreCase("receiverElevation")==0 ) {
				receiverElevation=Integer.parseInt(data1)-1;
				receiverElevation_byte=getOffset(br.readLine());
			
			} else if( data1.compareToIgnoreCase("elevationScaler")==0 ) {
				elevationScaler=Integer.parseInt(data2)-1;
				elevationScaler_byte=getOffset(br.readLine());
			} else if( data2.compareToIgnoreCase("elevationScaler")==0 ) {
				elevationScaler=Integer.parseInt(data1)-1;
				elevationScaler_byte=getOffset(br.readLine());

			} else if( data1.compareToIgnoreCase("coordinateScaler")==0 ) {
				coordinateScaler=Integer.parseInt(data2)-1;
				coordinateScaler_byte=getOffset(br.readLine());
			} else if( data2.compareToIgnoreCase("coordinateScaler")==0 ) {
				coordinateScaler=Integer.parseInt(data1)-1;
				coordinateScaler_byte=getOffset(br.readLine());
			
			} else if( data1.compareToIgnoreCase("reverseSourceElevation")==0 ) {
				// No shift and no second line are read here: the value is kept as written, and the
				// loop's next read is a new key line.
				reverseSourceElevation=Integer.parseInt(data2);
			} else if( data2.compareToIgnoreCase("reverseSourceElevation")==0 ) {
				reverseSourceElevation=Integer.parseInt(data1);
			
			} else if( data1.compareToIgnoreCase("reverseReceiverElevation")==0 ) {
				reverseReceiverElevation=Integer.parseInt(data2);
			} else if( data2.compareToIgnoreCase("reverseReceiverElevation")==0 ) {
				reverseReceiverElevation=Integer.parseInt(data1);
			
			} else if( data1.compareToIgnoreCase("pickedTime")==0 ) {
				pickedTime=Integer.parseInt(data2)-1;
				pickedTime_byte=getOffset(br.readLine());
			} else if( data2.compareToIgnoreCase("pickedTime")==0 ) {
				pickedTime=Integer.parseInt(data1)-1;
				pickedTime_byte=getOffset(br.readLine());
			
			} else if( data1.compareToIgnoreCase("pickedTimeScaler")==0 ) {
				pickedTimeScaler=Integer.parseInt(data2)-1;
				pickedTimeScaler_byte=getOffset(br.readLine());
			} else if( data2.compareToIgnoreCase("pickedTimeScaler")==0 ) {
				pickedTimeScaler=Integer.parseInt(data1)-1;
				pickedTimeScaler_byte=getOffset(br.readLine());
			
			} else if( data1.compareToIgnoreCase("timeScaling")==0 ) {
				// Parsed as a float with no shift, and, like the reverse flags, not followed by an
				// offset line.
				timeScaling=Float.parseFloat(data2);
			}  else if( data2.compareToIgnoreCase("timeScaling")==0 ) {
				timeScaling=Float.parseFloat(data1);

			} else if( data1.compareToIgnoreCase("fieldFileID")==0 ) {
				fieldFileID=Integer.parseInt(data2)-1;
				fieldFileID_byte=getOffset(br.readLine());
			} else if( data2.compareToIgnoreCase("fieldFileID")==0 ) {
				fieldFileID=Integer.parseInt(data1)-1;
				fieldFileID_byte=getOffset(br.readLine());

			} else if( data1.compareToIgnoreCase("channelNumber")==0 ) {
				channelNumber=Integer.parseInt(data2)-1;
				channelNumber_byte=getOffset(br.readLine());
			}  else if( data2.compareToIgnoreCase("channelNumber")==0 ) {
				channelNumber=Integer.parseInt(data1)-1;
				channelNumber_byte=getOffset(br.readLine());
			
			} else if( data1.compareToIgnoreCase("traceCode")==0 ) {
				traceCode=Integer.parseInt(data2)-1;
				traceCode_byte=getOffset(br.readLine());
			} else if( data2.compareToIgnoreCase("traceCode")==0 ) {
				traceCode=Integer.parseInt(data1)-1;
				traceCode_byte=getOffset(br.readLine());
			
			} else if( data1.compareToIgnoreCase("sourceWaterDepth")==0 ) {
				sourceWaterDepth=Integer.parseInt(data2)-1;
				sourceWaterDepth_byte=getOffset(br.readLine());
			}  else if( data2.compareToIgnoreCase("sourceWaterDepth")==0 ) {
				sourceWaterDepth=Integer.parseInt(data1)-1;
				sourceWaterDepth_byte=getOffset(br.readLine());
			
			} else if( data1.compareToIgnoreCase("receiverWaterDepth")==0 ) {
				receiverWaterDepth=Integer.parseInt(data2)-1;
				receiverWaterDepth_byte=getOffset(br.readLine());
			}  else if( data2.compareToIgnoreCase("receiverWaterDepth")==0 ) {
				receiverWaterDepth=Integer.parseInt(data1)-1;
				receiverWaterDepth_byte=getOffset(br.readLine());
				
			} else if( data1.compareToIgnoreCase("surfaceGridID")==0 ) {
				surfaceGridID=Integer.parseInt(data2)-1;
				surfaceGridID_byte=getOffset(br.readLine());
			}  else if( data2.compareToIgnoreCase("surfaceGridID")==0 ) {
				surfaceGridID=Integer.parseInt(data1)-1;
				surfaceGridID_byte=getOffset(br.readLine());
				
			} else if( data1.compareToIgnoreCase("rmsAplitude")==0 ) {
				rmsAplitude=Integer.parseInt(data2)-1;
				rmsAplitude_byte=getOffset(br.readLine());
			}  else if( data2.compareToIgnoreCase("rmsAplitude")==0 ) {
				rmsAplitude=Integer.parseInt(data1)-1;
				rmsAplitude_byte=getOffset(br.readLine());
				
			} else if( data1.compareToIgnoreCase("primaryID")==0 ) {
				primaryID=Integer.parseInt(data2)-1;
				primaryID_byte=getOffset(br.readLine());
			} else if( data2.compareToIgnoreCase("primaryID")==0 ) {
				primaryID=Integer.parseInt(data1)-1;
				primaryID_byte=getOffset(br.readLine());

			} else if( data1.compareToIgnoreCase("primaryX")==0 ) {
				primaryX=Integer.parseInt(data2)-1;
				primaryX_byte=getOffset(br.readLine());
			}  else if( data2.compareToIgnoreCase("primaryX")==0 ) {
				primaryX=Integer.parseInt(data1)-1;
				primaryX_byte=getOffset(br.readLine());
			
			} else if( data1.compareToIgnoreCase("primaryY")==0 ) {
				primaryY=Integer.parseInt(data2)-1;
				primaryY_byte=getOffset(br.readLine());
			}  else if( data2.compareToIgnoreCase("primaryY")==0 ) {
				primaryY=Integer.parseInt(data1)-1;
				primaryY_byte=getOffset(br.readLine());
			
			} else if( data1.compareToIgnoreCase("primaryZ")==0 ) {
				primaryZ=Integer.parseInt(data2)-1;
				primaryZ_byte=getOffset(br.readLine());
			}  else if( data2.compareToIgnoreCase("primaryZ")==0 ) {
				primaryZ=Integer.parseInt(data1)-1;
				primaryZ_byte=getOffset(br.readLine());
			} 
		}
		} finally {
			br.close();
		}
	}
	
	/**
	 * Splits an offset line into two tokens and returns the number that sits beside the word
	 * offset, in either order. If neither token is offset it returns 0, a byte count that offsetOk
	 * later rejects. A null line, as at end of file, makes the StringTokenizer constructor throw
	 * NullPointerException.
	 */
	private int getOffset(String line) {
		StringTokenizer st=new StringTokenizer(line);
		String data1=st.nextToken();
		String data2=st.nextToken();
		if( data1.compareToIgnoreCase("offset")==0 ) {
			return Integer.parseInt(data2);
		} else if( data2.compareToIgnoreCase("offset")==0 ) {
			return Integer.parseInt(data1);
		} else {
				return 0;
		}
	}
	/**
	 * Writes the map in the format the file constructor reads: the position plus 1 beside its key,
	 * then the byte count beside the word offset. The first group puts the number first and the
	 * later group puts the key first; the reader accepts both orders. For example,
	 * sourceX_Coordinate at 72 with 4 bytes is written as 73  sourceX_Coordinate then 4  offset,
	 * and it reloads as 72 and 4. measurementSystem, receiverDepth and receiverOffset are not
	 * written.
	 */
	public void saveHeaderMap(String f) throws Exception {
		FileOutputStream fos;
		PrintWriter pw;
		
		fos=new FileOutputStream(f);
		pw=new PrintWriter(fos);
		// The message is printed once the stream is open, before any line is written.
		Debug.printMessage(f+" is saved");

		// Adding 1 gives the one-based form the reader expects, and the reader's minus one undoes
		// it.
		int k=traceSequenceNumber+1;
		pw.println(k+"  traceSequenceNumber");
		pw.println(traceSequenceNumber_byte+"  offset");

		k=sourceID+1;
		pw.println(k+"  sourceID");
		pw.println(sourceID_byte+"  offset");
		
		k=sourceX_Coordinate+1;
		pw.println(k+"  sourceX_Coordinate");
		pw.println(sourceX_Coordinate_byte+"  offset");
		
		k=sourceY_Coordinate+1;
		pw.println(k+"  sourceY_Coordinate");
		pw.println(sourceY_Coordinate_byte+"  offset");
		
		k=sourceElevation+1;
		pw.println(k+"  sourceElevation");
		pw.println(sourceElevation_byte+"  offset");
		
		k=sourceDepth+1;
		pw.println(k+"  sourceDepth");
		pw.println(sourceDepth_byte+"  offset");

		k=receiverID+1;
		pw.println(k+"  receiverID");
		pw.println(receiverID_byte+"  offset");
		
		k=receiverX_Coordinate+1;
		pw.println(k+"  receiverX_Coordinate");
		pw.println(receiverX_Coordinate_byte+"  offset");
		
		k=receiverY_Coordinate+1;
		pw.println(k+"  receiverY_Coordinate");
		pw.println(receiverY_Coordinate_byte+"  offset");
		
		k=receiverElevation+1;
		pw.println(k+"  receiverElevation");
		pw.println(receiverElevation_byte+"  offset");

		k=elevationScaler+1;
		pw.println(k+"  elevationScaler");
		pw.println(elevationScaler_byte+"  offset");		
		
		k=coordinateScaler+1;
		pw.println(k+"  coordinateScaler");
		pw.println(coordinateScaler_byte+"  offset");
		
		// The reverse flags go out as they are, with no offset line, which matches how the reader
		// takes them.
		pw.println("reverseSourceElevation  " + reverseSourceElevation);
		pw.println("reverseReceiverElevation  " + reverseReceiverElevation);
		
		// With the default pickedTime of -1, this writes pickedTime  0 and then offset  -1.
		// Reading that back gives -1 and -1 again.
		k=(pickedTime+1);
		pw.println("pickedTime  " + k);
		pw.println("offset  "+pickedTime_byte);
		
		k=pickedTimeScaler+1;
		pw.println("pickedTimeScaler  " + k);
		pw.println("offset  "+pickedTimeScaler_byte);
		
		// Float concatenation writes the shortest decimal form, which Float.parseFloat in the
		// reader turns back into the same float.
		float f1 = timeScaling;
		pw.println("timeScaling  " + f1);
		
		k=primaryID+1;
		pw.println("primaryID  " + k);
		pw.println("offset  "+primaryID_byte);
		
		k=primaryX+1;
		pw.println("primaryX  " + k);
		pw.println("offset  "+primaryX_byte);
		
		k=primaryY+1;
		pw.println("primaryY  " + k);
		pw.println("offset  "+primaryY_byte);
		
		k=primaryZ+1;
		pw.println("primaryZ  " + k);
		pw.println("offset  "+primaryZ_byte);
		
		k=fieldFileID+1;
		pw.println("fieldFileID  " + k);
		pw.println("offset  "+fieldFileID_byte);
		
		k=channelNumber+1;
		pw.println("channelNumber  " + k);
		pw.println("offset  "+channelNumber_byte);
		
		k=traceCode+1;
		pw.println("traceCode  " + k);
		pw.println("offset  "+traceCode_byte);
		
		k=sourceWaterDepth+1;
		pw.println("sourceWaterDepth  " + k);
		pw.println("offset  "+sourceWaterDepth_byte);
		
		k=receiverWaterDepth+1;
		pw.println("receiverWaterDepth  " + k);
		pw.println("offset  "+receiverWaterDepth_byte);
		
		k=surfaceGridID+1;
		pw.println("surfaceGridID  " + k);
		pw.println("offset  "+surfaceGridID_byte);
		
		k=rmsAplitude+1;
		pw.println("rmsAplitude  " + k);
		pw.println("offset  "+rmsAplitude_byte);
		
		// PrintWriter buffers its output, so the lines reach the file only on flush or close.
		pw.flush();
		pw.close();
		fos.close();
	}
	
	/**
	 * Returns true at the first field where hm and this map disagree. It returns false only when
	 * every compared position, byte count, reverse flag and timeScaling match. receiverDepth and
	 * receiverOffset take no part in the comparison. The fields of hm are read directly, so hm
	 * must not be null.
	 */
	public boolean differences(SEGYHeaderMap hm) {
		
		if( hm.traceSequenceNumber!=traceSequenceNumber ) {
			return true;
		}
		if( hm.traceSequenceNumber_byte!=traceSequenceNumber_byte ) {
			return true;
		}
		if( hm.sourceID!=sourceID ) {
			return true;
		}
		if( hm.sourceID_byte!=sourceID_byte ) {
			return true;
		}
		if( hm.sourceX_Coordinate!=sourceX_Coordinate ) {
			return true;
		}
		if( hm.sourceX_Coordinate_byte!=sourceX_Coordinate_byte ) {
			return true;
		}
		if( hm.sourceY_Coordinate!=sourceY_Coordinate ) {
			return true;
		}
		if( hm.sourceY_Coordinate_byte!=sourceY_Coordinate_byte ) {
			return true;
		}
		if( hm.sourceElevation!=sourceElevation ) {
			return true;
		}
		if( hm.sourceElevation_byte!=sourceElevation_byte ) {
			return true;
		}
		if( hm.sourceDepth!=sourceDepth ) {
			return true;
		}
		if( hm.sourceDepth_byte!=sourceDepth_byte ) {
			return true;
		}
		if( hm.receiverID!=receiverID ) {
			return true;
		}
		if( hm.receiverID_byte!=receiverID_byte ) {
			return true;
		}
		if( hm.receiverX_Coordinate!=receiverX_Coordinate ) {
			return true;
		}
		if( hm.receiverX_Coordinate_byte!=receiverX_Coordinate_byte ) {
			return true;
		}
		if( hm.receiverY_Coordinate!=receiverY_Coordinate ) {
			return true;
		}
		if( hm.receiverY_Coordinate_byte!=receiverY_Coordinate_byte ) {
			return true;
		}
		if( hm.receiverElevation!=receiverElevation ) {
			return true;
		}
		if( hm.receiverElevation_byte!=receiverElevation_byte ) {
			return true;
		}
		if( hm.elevationScaler!=elevationScaler ) {
			return true;
		}
		if( hm.elevationScaler_byte!=elevationScaler_byte ) {
			return true;
		}
		if( hm.coordinateScaler!=coordinateScaler ) {
			return true;
		}
		if( hm.coordinateScaler_byte!=coordinateScaler_byte ) {
			return true;
		}
		if( hm.measurementSystem!=measurementSystem ) {
			return true;
		}
		if( hm.measurementSystem_byte!=measurementSystem_byte ) {
			return true;
		}
		if( hm.pickedTime!=pickedTime ) {
			return true;
		}
		if( hm.pickedTime_byte!=pickedTime_byte ) {
			return true;
		}
		if( hm.pickedTimeScaler!=pickedTimeScaler ) {
			return true;
		}
		if( hm.pickedTimeScaler_byte!=pickedTimeScaler_byte ) {
			return true;
		}
		if( hm.timeScaling!=timeScaling ) {
			return true;
		}
		if( hm.reverseSourceElevation!=reverseSourceElevation ) {
			return true;
		}
		if( hm.reverseReceiverElevation!=reverseReceiverElevation ) {
			return true;
		}
		
		if( hm.fieldFileID!=fieldFileID ) {
			return true;
		}
		if( hm.fieldFileID_byte!=fieldFileID_byte ) {
			return true;
		}
		if( hm.channelNumber!=channelNumber ) {
			return true;
		}
		if( hm.channelNumber_byte!=channelNumber_byte ) {
			return true;
		}
		if( hm.traceCode!=traceCode ) {
			return true;
		}
		if( hm.traceCode_byte!=traceCode_byte ) {
			return true;
		}
		if( hm.sourceWaterDepth!=sourceWaterDepth ) {
			return true;
		}
		if( hm.sourceWaterDepth_byte!=sourceWaterDepth_byte ) {
			return true;
		}
		if( hm.receiverWaterDepth!=receiverWaterDepth ) {
			return true;
		}
		if( hm.receiverWaterDepth_byte!=receiverWaterDepth_byte ) {
			return true;
		}
		if( hm.surfaceGridID!=surfaceGridID ) {
			return true;
		}
		if( hm.surfaceGridID_byte!=surfaceGridID_byte ) {
			return true;
		}
		if( hm.rmsAplitude!=rmsAplitude ) {
			return true;
		}
		if( hm.rmsAplitude_byte!=rmsAplitude_byte ) {
			return true;
		}
		
		if( hm.primaryID!=primaryID ) {
			return true;
		}
		if( hm.primaryID_byte!=primaryID_byte ) {
			return true;
		}
		if( hm.primaryX!=primaryX ) {
			return true;
		}
		if( hm.primaryX_byte!=primaryX_byte ) {
			return true;
		}
		if( hm.primaryY!=primaryY ) {
			return true;
		}
		if( hm.primaryY_byte!=primaryY_byte ) {
			return true;
		}
		if( hm.primaryZ!=primaryZ ) {
			return true;
		}
		if( hm.primaryZ_byte!=primaryZ_byte ) {
			return true;
		}
		
		return false;
	}
	/**
	 * Swaps the source and receiver entries in place for ID, X, Y, elevation and depth, each
	 * together with its byte count, and also swaps the two reverse flags; calling it twice
	 * restores the map. With the defaults, sourceDepth 0x30 and receiverDepth -1 trade places, so
	 * afterward the source depth is unmapped and the receiver depth sits at 48. The water depths,
	 * the primary group, fieldFileID and channelNumber are not moved.
	 */
	public void switchHeader() {
		int itmp;
		itmp=sourceID;
		sourceID=receiverID;
		receiverID=itmp;
		itmp=sourceID_byte;
		sourceID_byte=receiverID_byte;
		receiverID_byte=itmp;
		
		itmp=sourceX_Coordinate;
		sourceX_Coordinate=receiverX_Coordinate;
		receiverX_Coordinate=itmp;
		itmp=sourceX_Coordinate_byte;
		sourceX_Coordinate_byte=receiverX_Coordinate_byte;
		receiverX_Coordinate_byte=itmp;
		
		itmp=sourceY_Coordinate;
		sourceY_Coordinate=receiverY_Coordinate;
		receiverY_Coordinate=itmp;
		itmp=sourceY_Coordinate_byte;
		sourceY_Coordinate_byte=receiverY_Coordinate_byte;
		receiverY_Coordinate_byte=itmp;
		
		itmp=sourceElevation;
		sourceElevation=receiverElevation;
		receiverElevation=itmp;
		itmp=sourceElevation_byte;
		sourceElevation_byte=receiverElevation_byte;
		receiverElevation_byte=itmp;

		itmp=sourceDepth;
		sourceDepth=receiverDepth;
		receiverDepth=itmp;
		itmp=sourceDepth_byte;
		sourceDepth_byte=receiverDepth_byte;
		receiverDepth_byte=itmp;
		
		itmp=reverseSourceElevation;
		reverseSourceElevation=reverseReceiverElevation;
		reverseReceiverElevation=itmp;
	}
	
	/**
	 * Returns the first problem it finds as a message, or null when the map passes. First,
	 * sourceID and receiverID must be other than -1 and 0. Next, the 24 listed positions must not
	 * clash, with -1 entries ignored. Last, each byte count must be -1, 2, 4, 5 or 6.
	 */
	public String offsetOk() {
		// n1 sizes the name and position arrays and n2 the byte-count array. Both are 24, and
		// every index from 0 to 23 is filled below, so adding an entry means raising both.
		int n1=24;
		int n2=24;
		String[] name=new String[n1];
		int[] offset1=new int[n1];
		int[] offset2=new int[n2];
		name[0]="Trace Sequence Number";
		offset1[0]=traceSequenceNumber;
		offset2[0]=traceSequenceNumber_byte;
		
		name[1]="Source X Coordinate";
		offset1[1]=sourceX_Coordinate;
		offset2[1]=sourceX_Coordinate_byte;
		
		name[2]="Source Y Coordinate";
		offset1[2]=sourceY_Coordinate;
		offset2[2]=sourceY_Coordinate_byte;
		
		name[3]="Source Elevation";	
		offset1[3]=sourceElevation;
		offset2[3]=sourceElevation_byte;
		
		name[4]="Source Depth";	
		offset1[4]=sourceDepth;
		offset2[4]=sourceDepth_byte;
		
		name[5]="ReceiverX Coordinate";
		offset1[5]=receiverX_Coordinate;
		offset2[5]=receiverX_Coordinate_byte;				
		
		name[6]="ReceiverY Coordinate";
		offset1[6]=receiverY_Coordinate;
		offset2[6]=receiverY_Coordinate_byte;	
		
		name[7]="Receiver Elevation";
		offset1[7]=receiverElevation;
		offset2[7]=receiverElevation_byte;
		
		name[8]="Receiver Depth";
		offset1[8]=receiverDepth;
		offset2[8]=receiverDepth_byte;
		
		name[9]="Receiver Offset";
		offset1[9]=receiverOffset;
		offset2[9]=receiverOffset_byte;
				
		name[10]="Elevation Scaler";
		offset1[10]=elevationScaler;
		offset2[10]=elevationScaler_byte;
		
		name[11]="Coordinate Scaler";
		offset1[11]=coordinateScaler;
		offset2[11]=coordinateScaler_byte;
 
		// Slot 23 is filled out of order. The checks loop only by index, so the order of these
		// assignments does not matter.
		name[23]="Measurement System";
		offset1[23]=measurementSystem;
		offset2[23]=measurementSystem_byte;
				
		name[12]="Picked Time";
		offset1[12]=pickedTime;
		offset2[12]=pickedTime_byte;
		
		name[13]="PickedTime Scaler";
		offset1[13]=pickedTimeScaler;
		offset2[13]=pickedTimeScaler_byte;
		
		name[14]="Trace Identification Code";
		offset1[14]=traceCode;
		offset2[14]=traceCode_byte;
		
		name[15]="Source Water Depth";
		offset1[15]=sourceWaterDepth;
		offset2[15]=sourceWaterDepth_byte;
		
		name[16]="Receiver Water Depth";
		offset1[16]=receiverWaterDepth;
		offset2[16]=receiverWaterDepth_byte;		

		name[17]="Field File ID";
		offset1[17]=fieldFileID;
		offset2[17]=fieldFileID_byte;
		
		name[18]="Channel Number";
		offset1[18]=channelNumber;
		offset2[18]=channelNumber_byte;
		
		name[19]="Source ID";
		offset1[19]=sourceID;
		offset2[19]=sourceID_byte;
		
		name[20]="Receiver ID";
		offset1[20]=receiverID;
		offset2[20]=receiverID_byte;

		name[21]="Surface Grid ID";
		offset1[21]=surfaceGridID;
		offset2[21]=surfaceGridID_byte;
		
		name[22]="RMS Aplitude";
		offset1[22]=rmsAplitude;
		offset2[22]=rmsAplitude_byte;
		
		// 0 is rejected as well as -1. A file value of 1 becomes 0 after the reader's minus one,
		// and a file value of 0 becomes -1.
		if( sourceID==-1||sourceID==0 ) {
			return "Offset of Source ID is not valid";
		}
		if( receiverID==-1||receiverID==0 ) {
			return "Offset of Receiver ID is not valid";
		}
		
		// Scans each pair once with i<j and reports the first clash found, naming the lower index
		// first. For example, if sourceX_Coordinate and receiverX_Coordinate both held 72, i=1 and
		// j=5 would give Offset of Source X Coordinate and ReceiverX Coordinate are conflict.
		for(int i=0;i<n1;i++) {
			if( offset1[i]==-1 ) {
				continue;
			}
			for(int j=i+1;j<n1;j++) {
				if( offset1[j]==-1 ) {
					continue;
				}
				if( offset1[i]==offset1[j] ) {
					return "Offset of "+name[i]+" and "+name[j]+" are conflict.";
				}
			}
		}
		
		// The byte-count check covers all 24 entries, even those whose position is -1. A 0 from
		// getOffset fails here: traceCode_byte at 0 gives Byte of Trace Identification Code is not
		// valid.
		for(int i=0;i<n1;i++) {
			if( offset2[i]!=-1 && offset2[i]!=2 && offset2[i]!=4 && offset2[i]!=5 && offset2[i]!=6 ) {
				return "Byte of "+name[i]+" is not valid";
			}
		}
		// it is ok
		return null;
	}
	
	/**
	 * Returns true if offset equals any of 17 positions. These are the source ID, X, Y, elevation
	 * and depth; the receiver ID, X, Y and elevation; the two scalers; fieldFileID; channelNumber;
	 * and the primary group. The argument must be on the same zero-based scale as the fields. Only
	 * start positions are compared, so a field that starts elsewhere but spans offset does not
	 * count. Passing -1 returns true whenever one of these positions is unmapped.
	 */
	public boolean isHeaderUsed(int offset) {
		if( sourceID==offset ) {
			return true;
		}
		if( sourceX_Coordinate==offset ) {
			return true;
		}
		if( sourceY_Coordinate==offset ) {
			return true;
		}
		if( sourceElevation==offset ) {
			return true;
		}
		if( sourceDepth==offset ) {
			return true;
		}
		if( receiverID==offset ) {
			return true;
		}
		if( receiverX_Coordinate==offset ) {
			return true;
		}
		if( receiverY_Coordinate==offset ) {
			return true;
		}
		if( receiverElevation==offset ) {
			return true;
		}
		if( elevationScaler==offset ) {
			return true;
		}
		if( coordinateScaler==offset ) {
			return true;
		}		
		if( fieldFileID==offset ) {
			return true;
		}
		if( channelNumber==offset ) {
			return true;
		}
		if( primaryID==offset ) {
			return true;
		}
		if( primaryX==offset ) {
			return true;
		}
		if( primaryY==offset ) {
			return true;
		}
		if( primaryZ==offset ) {
			return true;
		}

		return false;
	}
}
