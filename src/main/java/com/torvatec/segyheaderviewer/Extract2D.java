/*
 * Reads shot and receiver geometry and travel-time picks from SEG-Y trace headers and writes them
 * out shot by shot, either as a text table (extract2D, through SEGYData) or as a binary file of
 * 28-byte records (extract3D, reading the SEG-Y file directly). Both paths group consecutive
 * traces with the same shot ID into one shot, take the coordinate and elevation scalars from the
 * first trace header, and give positions relative to a chosen origin. extract3D decodes headers
 * from the shared traceHeader buffer with big-endian helpers and writes placeholder counts that
 * saveCountToTimeFile patches afterwards. Progress goes to one optional IterationListener through
 * iterationComplete.
 */
package com.torvatec.segyheaderviewer;

import com.torvatec.gui.framework.App;
import com.torvatec.gui.framework.AppControlPanel;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Extracts travel time picks from segy trace headers.
 */
public class Extract2D extends App {
	/**
	 * Only one listener is held: addIterationListener replaces any earlier one, and dispose clears
	 * it.
	 */
	private IterationListener iterationListener;
	/**
	 * Scratch buffer for one 240-byte trace header; readSegyTraceHeader refills it and getShort,
	 * getInt and getFloat decode from it, so extract3D depends on it holding the current trace.
	 */
	private byte []traceHeader=new byte[240];
	/**
	 * One 28-byte receiver record built by extract3D: int ID, double x, double y, float z and
	 * float time, in big-endian order.
	 */
	private byte []timeData=new byte[28];
	/**
	 * Keeps only the low byte when putShort, putInt and putLong split a value into bytes.
	 */
	private final int mask=0xff;
	private final long longmask=0xffL;

    public void addIterationListener(IterationListener iterationListener)
    {
    	this.iterationListener=iterationListener;
    }
	
	/**
	 * Constructor to create an Extract2D.
	 */
	public Extract2D(String appName) {
		super (appName);
	}


	/**
	 * Raises iteration complete event.
	 */
	public void iterationComplete(int numberComplete,int numberToComplete,int stage)	
	{
		// The listener is optional, so progress events are dropped when none is set.
		if(iterationListener!=null)
		iterationListener.iterationComplete(numberComplete,numberToComplete,stage);
	}
	
	public void closeWindow()
	{
		// Exits the app first, then disposes the control panel and the Frame that holds it, or the
		// shared owner frame that getFrameForComponent falls back to.
		this.exit();
		AppControlPanel controlPanel=this.getControlPanel();
		Frame f=JOptionPane.getFrameForComponent(controlPanel);
		controlPanel.dispose();
        f.dispose();
        
	}
	/**
	 * Disposes Extract2D
	 */
	public void dispose() {
		// Drops the listener reference before the base class disposes.
		iterationListener=null;
		super.dispose();
	}

/**
 * Writes a text file with the line "shotCount unit", then for each shot a line "shotID
 * traceCount", a line "shotDistance shotZ" and one line "receiverID receiverDistance receiverZ
 * timePick" per trace, fields separated by three spaces. A first pass counts the traces per shot,
 * and a second pass reads the traces in file order.
 */
public void extract2D(ExtractParms parms) throws Exception
{										
File file=new File(parms.outputFileName);										
										
FileOutputStream fileOutputStream=new FileOutputStream(file);
PrintWriter printWriter=new PrintWriter(fileOutputStream);			

SEGYData segyData=new SEGYData(parms.inputFileName,SEGYData.UNIFORM_TRACE_HEADER_READER);
// The trace count is narrowed to int, and traces are addressed from 1.
int maxLength=((new Long(segyData.getNumberOfTraces())).intValue());
GlobalHeader globalHeader=segyData.getGlobalHeader();
int unit=globalHeader.getUnit();

int shotCount=0;
// receiverCount[s] counts the traces of shot s after its first one, so shot s has
// receiverCount[s]+1 traces; index 0 is never used, and maxLength+1 slots allow one shot per
// trace.
int []receiverCount=new int[maxLength+1];//shots are counted from 1
int receiverLength=0;
int shotID=-1,traceShotID;
for(int traceNo=1;traceNo<=maxLength;traceNo++)
{
iterationComplete(traceNo,maxLength,1);

TraceHeader traceHeader=segyData.getUniformTraceHeader(traceNo);
traceShotID=traceHeader.getValue(parms.shotIDOffset,parms.shotIDBytes);
// A new shot starts whenever the ID differs from the previous trace, so a shot's traces must be
// contiguous, and an ID that appears again later counts as another shot. Example: IDs 7,7,7,9,9
// give shotCount 2, receiverCount[1]=2 and receiverCount[2]=1.
if(shotID==traceShotID)
{receiverCount[receiverLength]++;
}else
{shotID=traceShotID;			
 receiverLength++;
 shotCount++;
}
}//end for()

printWriter.println(shotCount+ "   "+unit);
int totalTraces=0;
int realTraceNo=0;

// Trace 1 supplies the origin candidates and the scalars, and it also serves as the first trace of
// shot 1 in the second pass.
TraceHeader traceHeader=segyData.getUniformTraceHeader(1);
float shotX=traceHeader.getValue(parms.shotXOffset,parms.shotXBytes);
float shotY=traceHeader.getValue(parms.shotYOffset,parms.shotYBytes);
float receiverX=traceHeader.getValue(parms.receiverXOffset,parms.receiverXBytes);
float receiverY=traceHeader.getValue(parms.receiverYOffset,parms.receiverYBytes);
/*-------------------------------------------------------------------------------------------*/
float eScale=(float)traceHeader.getValue(68,2);
float cScale=(float)traceHeader.getValue(70,2);
// The scalars from header bytes 68 (elevation) and 70 (coordinate) become multipliers: 0 becomes
// 1, a positive value is kept, and a negative value is turned into its reciprocal, e.g. -100 gives
// 0.01.
if(cScale==0) cScale=1;
if(eScale==0) eScale=1;
if(cScale<0) cScale=(float)-1.0/cScale;
if(eScale<0) eScale=(float)-1.0/eScale;
/*---------------------------------------------------------------------------------------------*/
float xCoord=0,yCoord=0;
// coordOrigin 0 uses the shot position of trace 1, 1 uses its receiver position, and any other
// value uses the parms coordinates; the origin is taken unscaled here.
if(parms.coordOrigin==0)//shot as origin.
{xCoord=shotX;
yCoord=shotY;
}else if(parms.coordOrigin==1)
{xCoord=receiverX;//Receiver as origin.
yCoord=receiverY;
}else
{xCoord=parms.xCoord;
 yCoord=parms.yCoord;
}								  
// Scaling is skipped only when both parms flags are zero; otherwise the else branch writes the
// same layout with cScale applied to distances and eScale to elevations.
if(parms.elevationScale==0&&parms.coordinateScale==0)
{
for(int i=1;i<=shotCount;i++)
{
// traceHeader holds the first trace of shot i here, so the shot fields come from it.
iterationComplete(i,shotCount,2);
          //get shot id
                               shotID=traceHeader.getValue(parms.shotIDOffset,parms.shotIDBytes);
                               //get shot x
                               shotX=traceHeader.getValue(parms.shotXOffset,parms.shotXBytes);
                               //get shot y
                               shotY=traceHeader.getValue(parms.shotYOffset,parms.shotYBytes);
                               //get shot z
                               float shotZ=traceHeader.getValue(parms.shotZOffset,parms.shotZBytes);
                               // Header bytes 48-51 are subtracted from the shot elevation, unless
                               // the shot Z field is itself 4 bytes at offset 48, where the
                               // subtraction would cancel it to zero.
                               float beneathZ=traceHeader.getValue(48,4);
                               if(parms.shotZOffset==48&&parms.shotZBytes==4) beneathZ=0;
                       
                              // The first pass did not count each shot's first trace, hence the
                              // +1.
                              printWriter.println(shotID+"   "+(receiverCount[i]+1));
                              
                              ///compute the distance
                              float shotR=(float)Math.sqrt((shotX-xCoord)*(shotX-xCoord)+(shotY-yCoord)*(shotY-yCoord));
                              // A zSign of -1 flips the sign of the elevation.
                              shotZ=(shotZ-beneathZ)*parms.zSign;
                              printWriter.println(shotR+ "   "+shotZ);                                
                              
                            float receiverZ;
                            float timePick;      								
                                 for(int traceNo=1;traceNo<=receiverCount[i]+1;traceNo++)//+1 for the first trace of the shot
                                { //enable to find each trace's information
                                    // realTraceNo is the 1-based trace number in the file; with
                                    // shots of 3 and 2 traces, shot 2 reads traces 4 and 5.
                                    realTraceNo=totalTraces+traceNo;               
                                      traceHeader=segyData.getUniformTraceHeader(realTraceNo);
                                      //get receiver id
                                      int receiverID=traceHeader.getValue(parms.receiverIDOffset,parms.receiverIDBytes);
                                      //get receiver x
                                      receiverX=traceHeader.getValue(parms.receiverXOffset,parms.receiverXBytes);
                                      //get receiver y
                                      receiverY=traceHeader.getValue(parms.receiverYOffset,parms.receiverYBytes);
                                      //get receiver z
                                      receiverZ=traceHeader.getValue(parms.receiverZOffset,parms.receiverZBytes);
                                      
                                           timePick=0;
                              // Type 1 reads an integer pick of the given width, type 2 a real
                              // value at the offset, and any other type leaves the pick at 0.
                              if(parms.timeOffSetType==1)
                              {
                                 timePick=traceHeader.getValue(parms.timePickOffset,parms.timePickBytes);
                              }else if(parms.timeOffSetType==2)                             
                              { timePick=traceHeader.getValue_Real(parms.timePickOffset);
                              }

                                      //Computer the distance
                                     float receiverR=(float)Math.sqrt((receiverX-xCoord)*(receiverX-xCoord)+(receiverY-yCoord)*(receiverY-yCoord));
                                              // The raw pick is multiplied by parms.scaler, and
                                              // receiver Z gets only the sign, with no beneathZ
                                              // subtraction.
                                              timePick*=parms.scaler;
                                      
                                        receiverZ*=parms.zSign;
                                        
                                        printWriter.println(receiverID+"   "+receiverR+"   "+receiverZ+"   "+timePick);

                                 }//end for() trace

                                 // Moves to the first trace of the next shot, so the next
                                 // iteration reads that shot's fields.
                                 totalTraces=realTraceNo;
                                 traceHeader=segyData.getUniformTraceHeader(totalTraces+1);

                     }//for() shot

                    printWriter.flush();
                    printWriter.close();
                    fileOutputStream.close();

 }//end ==0
else
{//apply coordinate and elevation scales.
for(int i=1;i<=shotCount;i++)
{//get shot id
	iterationComplete(i,shotCount,2);
                      shotID=traceHeader.getValue(parms.shotIDOffset,parms.shotIDBytes);
                      //get shot x
                      shotX=traceHeader.getValue(parms.shotXOffset,parms.shotXBytes);
                      //get shot y
                      shotY=traceHeader.getValue(parms.shotYOffset,parms.shotYBytes);
                      //get shot z
                      float shotZ=traceHeader.getValue(parms.shotZOffset,parms.shotZBytes);
                      float beneathZ=traceHeader.getValue(48,4);
                      if(parms.shotZOffset==48&&parms.shotZBytes==4) beneathZ=0;
              
                     printWriter.println(shotID+"   "+(receiverCount[i]+1));
                     
                     ///compute the distance
                     float shotR=(float)Math.sqrt((shotX-xCoord)*(shotX-xCoord)+(shotY-yCoord)*(shotY-yCoord));
                     // Distances are computed in raw header units and then multiplied by cScale;
                     // the shot elevation gets eScale and zSign after beneathZ is subtracted.
                     shotR*=cScale;
                     shotZ=(shotZ-beneathZ)*eScale*parms.zSign;
                     printWriter.println(shotR+ "   "+shotZ);                                
                     
                    float receiverZ;
                    float timePick;      								
                    for(int traceNo=1;traceNo<=receiverCount[i]+1;traceNo++)//+1 for the first trace of the shot
                    { //enable to find each trace's information
                         realTraceNo=totalTraces+traceNo;               
                         traceHeader=segyData.getUniformTraceHeader(realTraceNo);
                         //get receiver id
                         int receiverID=traceHeader.getValue(parms.receiverIDOffset,parms.receiverIDBytes);
                         //get receiver x
                         receiverX=traceHeader.getValue(parms.receiverXOffset,parms.receiverXBytes);
                         //get receiver y
                         receiverY=traceHeader.getValue(parms.receiverYOffset,parms.receiverYBytes);
                         //get receiver z
                         receiverZ=traceHeader.getValue(parms.receiverZOffset,parms.receiverZBytes);
                           
                              timePick=0;
                              if(parms.timeOffSetType==1)
                              {
                                 timePick=traceHeader.getValue(parms.timePickOffset,parms.timePickBytes);
                              }else if(parms.timeOffSetType==2)                             
                              { timePick=traceHeader.getValue_Real(parms.timePickOffset);
                              }

                              //Computer the distance
                              float receiverR=(float)Math.sqrt((receiverX-xCoord)*(receiverX-xCoord)+(receiverY-yCoord)*(receiverY-yCoord));
                              receiverR*=cScale;
                             timePick*=parms.scaler;

                             // The receiver elevation is scaled, but beneathZ is not subtracted
                             // from it.
                             receiverZ=receiverZ*eScale*parms.zSign;
                             
                            printWriter.println(receiverID+"   "+receiverR+"   "+receiverZ+"   "+timePick);
                     }//end for() trace

                      totalTraces=realTraceNo;
                      traceHeader=segyData.getUniformTraceHeader(totalTraces+1);

          }//for() shot

           printWriter.flush();
           printWriter.close();
           fileOutputStream.close();
}//==else                                                                                                 
}//end extract2D()
	
	
/**
 * Extracts 3D travel times from the segy file into a binary time file.
 */
public void extract3D(ExtractParms parms) throws Exception
{
	  // Output layout: int shotCount and int unit, then for each shot a 28-byte record (int ID,
	  // int receiver count, double x, double y, float z) followed by that many 28-byte receiver
	  // records (int ID, double x, double y, float z, float time), all big-endian.
	  RandomAccessFile segyFile=new RandomAccessFile(parms.inputFileName,"r");
	  RandomAccessFile timeFile=new RandomAccessFile(parms.outputFileName,"rw");
	  // Truncation is needed because "rw" mode would keep old bytes past the new end of the file.
	  timeFile.setLength(0);
	  
	  // Used only as the total in progress reports.
	  int totalTraces=getTraceCount(segyFile);	  
	  int shotID=-1,sid;
	  int rid;
	  int shotCount=0;
	  // Bytes 3254-3255, offset 54 in the binary header, hold the unit code, read as a signed
	  // short.
	  int unit=(int)getSegyHeadValue(segyFile,3254,0);
	  // shotCount is written as 0 here and overwritten by saveCountToTimeFile once it is known.
	  timeFile.writeInt(shotCount);
	  timeFile.writeInt(unit);

	  int receiverCount=0;
	  // Collects each shot's trace count when the shot closes; element 0 is the 0 added when the
	  // first shot starts.
	  Vector receiverVector=new Vector(100);
	  float sx=0,sy=0,sz=0,rx=0,ry=0,rz=0,beneathZ=0, time=0;
	  
	  // Format code 3 means 2-byte samples, and every other code is treated as 4 bytes.
	  int dataFormat=(int)getSegyHeadValue(segyFile,3224,0);//2bytes.
	  // Offset 3714 is byte 114 of the first trace header; its sample count is used for every
	  // trace.
	  segyFile.seek(3714);
	  int nSamples=segyFile.readUnsignedShort();
	  // nSamples now holds the byte length of one trace's samples, e.g. 1000 samples in a 4-byte
	  // format give 4000, so headers are 4240 bytes apart.
	  if(dataFormat==3)
	  nSamples*=2;
	  else nSamples*=4;
	  long segySize=segyFile.length();  //byte size
	  
	  // Trace headers start at 3600, after the 3200-byte text header and the 400-byte binary
	  // header.
	  readSegyTraceHeader(segyFile,3600);
	  float eScale=(float)getShort(traceHeader,68);
	  float cScale=(float)getShort(traceHeader,70);
	  if(cScale==0) cScale=1;
	  if(eScale==0) eScale=1;
	  if(cScale<0) cScale=(float)-1.0/cScale;
	  if(eScale<0) eScale=(float)-1.0/eScale;
	  //-----------------------------------------------------------
	 float xCoord=0,yCoord=0;
	 // Unlike extract2D, the origin taken from trace 1 is scaled by cScale, to match the scaled
	 // coordinates it is subtracted from.
	 if(parms.coordOrigin==0)//shot as origin.
	 {
		 // A width of 2 reads a signed short, and any other width reads a 4-byte int.
		 if(parms.shotXBytes==2) sx=getShort(traceHeader,parms.shotXOffset);
		 else sx=getInt(traceHeader,parms.shotXOffset);
		 if(parms.shotYBytes==2) sy=getShort(traceHeader,parms.shotYOffset);
		 else sy=getInt(traceHeader,parms.shotYOffset);
		 xCoord=sx*cScale;
		 yCoord=sy*cScale;
	 }else if(parms.coordOrigin==1)
	 {
		 if(parms.receiverXBytes==2) rx=getShort(traceHeader,parms.receiverXOffset);
		 else rx=getInt(traceHeader,parms.receiverXOffset);
		 if(parms.receiverYBytes==2)	ry=getShort(traceHeader,parms.receiverYOffset);
		 else ry=getInt(traceHeader,parms.receiverYOffset);
		 xCoord=rx*cScale;
		 yCoord=ry*cScale;
	 }else
	 {
		 xCoord=parms.xCoord;
		 yCoord=parms.yCoord;
	 }
	//-----------------------------------------------------------
	 long startByte=3600;
	 int it=1;
	 while(true)
	 {
	 // it counts the headers read and is reported against the estimate from getTraceCount.
	 iterationComplete(it++,totalTraces,1);
	  readSegyTraceHeader(segyFile,startByte);

	     if(parms.shotIDBytes==2) sid=getShort(traceHeader,parms.shotIDOffset);
	     else sid=getInt(traceHeader,parms.shotIDOffset);

	  // A change of shot ID writes a new shot record and closes the previous shot's receiver
	  // count.
	  if(sid!=shotID)
	  {
		  if(parms.shotXBytes==2) sx=getShort(traceHeader,parms.shotXOffset);
		  else sx=getInt(traceHeader,parms.shotXOffset);
		  if(parms.shotYBytes==2) sy=getShort(traceHeader,parms.shotYOffset);
		  else sy=getInt(traceHeader,parms.shotYOffset);
		  if(parms.shotZBytes==2) sz=getShort(traceHeader,parms.shotZOffset);
		  else sz=getInt(traceHeader,parms.shotZOffset);
          beneathZ=getInt(traceHeader,48);
          //if use defintion as water height, set it as 0.
          if(parms.shotZOffset==48&&parms.shotZBytes==4) beneathZ=0;
          // Positions are stored as offsets from the origin after scaling, e.g. sx 123400 with
          // cScale 0.01 and xCoord 1000 gives 234.
          sx=sx*cScale-xCoord;
          sy=sy*cScale-yCoord;
          sz=(sz-beneathZ)*eScale*parms.zSign;
          timeFile.writeInt(sid);
          timeFile.writeInt(0);//receiver count, filled in by saveCountToTimeFile()
          timeFile.writeDouble(sx);
          timeFile.writeDouble(sy);
          timeFile.writeFloat(sz);
        	  
          shotID=sid;
          shotCount++;
          // Stores the finished shot's count; for the first shot this stores 0, which
          // saveCountToTimeFile skips by starting at index 1.
          receiverVector.add(new Integer(receiverCount));
          receiverCount=0;
	  }
	  
	     if(parms.receiverIDBytes==2) rid=getShort(traceHeader,parms.receiverIDOffset);
	     else rid=getInt(traceHeader,parms.receiverIDOffset);

	     if(parms.receiverXBytes==2) rx=getShort(traceHeader,parms.receiverXOffset);
	     else  rx=getInt(traceHeader,parms.receiverXOffset);
	     if(parms.receiverYBytes==2) ry=getShort(traceHeader,parms.receiverYOffset);
	     else ry=getInt(traceHeader,parms.receiverYOffset);
	     if(parms.receiverZBytes==2) rz=getShort(traceHeader,parms.receiverZOffset);
	     else  rz=getInt(traceHeader,parms.receiverZOffset);
	     if(parms.timeOffSetType==1)
         	{
            	 if(parms.timePickBytes==2) time=(float)getShort(traceHeader,parms.timePickOffset);
            	 else time=getInt(traceHeader,parms.timePickOffset);
         	}else if(parms.timeOffSetType==2)                             
         	{  time=getFloat(traceHeader,parms.timePickOffset);
         	}
	     
	     rx=rx*cScale-xCoord;
		 ry=ry*cScale-yCoord;
		 rz=rz*eScale*parms.zSign;
		 time*=parms.scaler;
		 // The fields sit at offsets 0, 4, 12, 20 and 24 and fill the 28-byte record.
		 putInt(rid,timeData,0);
		 putDouble(rx,timeData,4);
		 putDouble(ry,timeData,4+8);
		 putFloat(rz,timeData,4+8+8);
		 putFloat(time,timeData,4+8+8+4);
		 
		 timeFile.write(timeData);
		 receiverCount++;
		
		 // The loop ends only when the next header offset reaches the file length, and at that
		 // point the last shot's count is stored.
		 startByte+=240+nSamples;
		 if(startByte>=segySize)
		 {receiverVector.add(new Integer(receiverCount));
		  break;
		 }
	 }//end while()
	 segyFile.close();
	 // Counts are patched after the SEG-Y file is closed, while timeFile is still open.
	 saveCountToTimeFile(timeFile,shotCount,receiverVector);
	 timeFile.close();
}//end extract3D()

 /**
  * Estimates (length - 3600) / (240 + 4*nSamples), taking 4 bytes per sample whatever the format
  * code; e.g. 3600 + 10*4240 bytes with 1000 samples gives 10.
  */
 private int getTraceCount(RandomAccessFile segyFile) throws Exception
{long length=segyFile.length();
 segyFile.seek(3714);
 long nSamples=segyFile.readUnsignedShort();
 //2 format,floating-point(4bytes/value)
 int nTraces=(int)((length-3600)/(240+nSamples*4));
 return nTraces;
}

/**
 * Rewrites the shot count at offset 0 and each shot's receiver count in place. The first count is
 * at byte 12 (8 header bytes plus the shot ID), and each later one is 28 bytes for the shot record
 * plus 28 per receiver further on; e.g. 5 receivers move it from 12 to 180.
 */
private void saveCountToTimeFile(RandomAccessFile timeFile,int shotCount,Vector receiverVector) throws Exception
{

 timeFile.seek(0);
 timeFile.writeInt(shotCount);
 Integer I;
 int nr=0;
 // 8 is taken by shotcount and unit, 4 by the shot id
 long p=12;
 for(int i=0;i<shotCount;i++)
 {
  I=(Integer)receiverVector.get(i+1);
  nr=I.intValue();
  timeFile.seek(p);
  timeFile.writeInt(nr);
  p+=28+nr*28L;
 }
}
/*
* read segy trace header only
*/
private void readSegyTraceHeader(RandomAccessFile segyFile,long byteStart) throws Exception
{    
	// Overwrites the shared traceHeader buffer, so values from the previous header must be decoded
	// before the next call.
	segyFile.seek(byteStart);
	segyFile.read(traceHeader);
	
}

/**
 * Reads big-endian, as RandomAccessFile does; a type outside 0-4 leaves the result at 0.
 */
private double getSegyHeadValue(RandomAccessFile segyFile,long position,int type) throws Exception
{    
	double v=0;
	//[0 short;1 int;2 float;3 double;4 unsigned short]
	segyFile.seek(position);
	if(type==0)
	{v=(double)segyFile.readShort();
	}else if(type==1)
	{v=(double)segyFile.readInt();
	}else if(type==2)
	{v=(double)segyFile.readFloat();
	}else if(type==3)
	{v=segyFile.readDouble();
	}else if(type==4)
	{v=(double)segyFile.readUnsignedShort();
	}
	return v;
}

 /**
  * Big-endian decode; the cast sign-extends, so bytes FF 9C give -100.
  */
 private short getShort(byte[] data,int offset)
 {int n=0;
  n|=(data[offset]&0xff);
  n<<=8;
  n|=(data[offset+1]&0xff);
  return (short)n;
 }
 /**
  * Big-endian 32-bit decode, with the first byte most significant.
  */
 private int getInt(byte[] data,int offset)
 {int n=0;
  n|=(data[offset]&0xff);
  n<<=8;
  n|=(data[offset+1]&0xff);
  n<<=8;
  n|=(data[offset+2]&0xff);
  n<<=8;
  n|=(data[offset+3]&0xff);
  return n;
 }
 private long getLong(byte[] data,int offset)
 {long n=0;
  n|=(data[offset]&0xff);
  n<<=8;
  n|=(data[offset+1]&0xff);
  n<<=8;
  n|=(data[offset+2]&0xff);
  n<<=8;
  n|=(data[offset+3]&0xff);
  n<<=8;
  n|=(data[offset+4]&0xff);
  n<<=8;
  n|=(data[offset+5]&0xff);
  n<<=8;
  n|=(data[offset+6]&0xff);
  n<<=8;
  n|=(data[offset+7]&0xff);

  return n;
 }
 /**
  * Reinterprets the four bytes as an IEEE float, so float picks must be stored in IEEE form.
  */
 private float getFloat(byte []data,int offset)
 {return Float.intBitsToFloat(getInt(data,offset));
 }
 private double getDouble(byte[] data,int offset)
 {
 return Double.longBitsToDouble(getLong(data,offset));
 
 }
 
 /**
  * Writes the low 16 bits, with the high byte at offset.
  */
 private void putShort(int num,byte []data,int offset)
 { //simply 16bits.
   int n=0;
   n=mask&num;
   data[offset+1]=(byte)n;
   num>>=8;
   n=mask&num;
   data[offset]=(byte)n;
 
 }
 /**
  * Big-endian, the same order RandomAccessFile.writeInt uses, so timeData records match the shot
  * records written directly.
  */
 private void putInt(int num,byte []data,int offset)
 { //simply 32bits.
   int n=0;
   n=mask&num;
   data[offset+3]=(byte)n;  
   num>>=8;
   n=mask&num;
   data[offset+2]=(byte)n;
   
   num>>=8;
   n=mask&num;
   data[offset+1]=(byte)n;
 
   num>>=8;
   n=mask&num;
   data[offset]=(byte)n;
 }
 private void putLong(long num,byte []data,int offset)
 { //simply 64bits.
   long n=0;
   n=longmask&num;
   data[offset+7]=(byte)n;  
   num>>=8;
   n=longmask&num;
   data[offset+6]=(byte)n;
   
   num>>=8;
   n=longmask&num;
   data[offset+5]=(byte)n;
 
   num>>=8;
   n=longmask&num;
   data[offset+4]=(byte)n;

   num>>=8;
   n=longmask&num;
   data[offset+3]=(byte)n;  
   num>>=8;
   n=longmask&num;
   data[offset+2]=(byte)n;
   
   num>>=8;
   n=longmask&num;
   data[offset+1]=(byte)n;
 
   num>>=8;
   n=longmask&num;
   data[offset]=(byte)n;
 }
 /**
  * The bit pattern goes through putInt, which gives the same bytes as RandomAccessFile.writeFloat.
  */
 private void putFloat(float fnum,byte[] data,int offset)
 { int num=Float.floatToIntBits(fnum);
   putInt(num,data,offset);
 }
 private void putDouble(double fnum,byte[] data,int offset)
 { long num=Double.doubleToLongBits(fnum);
   putLong(num,data,offset);
 }
 /**
  * Copies forward one byte at a time, so with overlapping ranges where toOffset is after
  * fromOffset it reads bytes it has already overwritten.
  */
 private void moveBytes(byte[] data,int fromOffset,int toOffset,int nBytes)
 {
	 for(int i=0;i<nBytes;i++) data[toOffset+i]=data[fromOffset+i];
 }
 
  //============================================================================================
  //Interfaces.
  //============================================================================================
 public static interface IterationListener
 {
 	/**
 	 * stage is 1 while traces are scanned in either extract and 2 while extract2D writes shots;
 	 * numberComplete starts at 1.
 	 */
 	public void iterationComplete(int numberComplete,int numberToComplete,int stage);
 }
}
