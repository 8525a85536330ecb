/*
 * Reorders the traces of a SEG-Y file so that all traces sharing one receiver id, or one shot id
 * when toCSG is set, sit together in the output. The constructor stores both header field
 * positions and their encodings. crg2csg reads both ids from every trace header and collects the
 * distinct values in first-seen order. It refuses input that is already grouped, then copies the
 * 3600-byte file header followed by the traces group by group, renumbering them.
 */
package com.torvatec.gui.util;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.util.ByteUtil;

import java.io.RandomAccessFile;

public class SortCRG2CSG
{
    private String inSegyFile;
    private String outSegyFile;
    private int sidOffset;
    private int ridOffset;
    private int sidByte;
    private int ridByte;
    private boolean toCSG;

    public SortCRG2CSG(String inSegyFile, String outSegyFile, int sidOffset,
    int sidByte, int ridOffset, int ridByte, boolean toCSG)
    {
	this.inSegyFile = inSegyFile;
	this.outSegyFile = outSegyFile;
	// Offsets arrive 1-based, the way SEG-Y header byte positions are quoted, and are stored
	// 0-based for seeking, so 9 becomes 8.
	this.sidOffset = sidOffset-1;
	this.sidByte = sidByte;
	this.ridOffset = ridOffset-1;
	this.ridByte = ridByte;
	this.toCSG = toCSG;
    }

    
    public void crg2csg(StatusBar statusBar)
	throws Exception
    {
	
	RandomAccessFile inFile = new RandomAccessFile(inSegyFile, "r");
	RandomAccessFile outFile = null;
	try
	{
	
	int seqNo = 1;
	long flen = inFile.length();
	// The file header is 3600 bytes, so 3714 is offset 114 of the first trace header, the SEG-Y
	// sample-count field. Every trace is then taken as that many 4-byte samples plus a 240-byte
	// header.
	inFile.seek(3714);
	int nSamples = inFile.readUnsignedShort();
	int traceLen = nSamples*4+240;
	byte[] buf;
	// buf must hold both the 3600-byte file header and one whole trace, so it takes the larger
	// size.
	if (traceLen>3600) buf = new byte[traceLen];
	else buf = new byte[3600];
	// Integer division drops a trailing partial trace; 3600+10*1240+100 bytes with 1240-byte
	// traces gives 10.
	int nTraces = (int)((flen-3600)/traceLen);
	int[] sids = new int[nTraces];
	int[] rids = new int[nTraces];

	//get sids and rids
	int istep = nTraces/200;
	if (istep == 0) istep = 1;
	for (int i = 0; i<nTraces; ++i)
	{
	    // Progress is sent about 200 times in all; with 1000 traces istep is 5, so updates happen
	    // at i = 0, 5, 10 and so on.
	    if (i/istep*istep == i)
		statusBar.setProgressValue((i+1.0f)/nTraces);
	    long fpos = 3600+(long)i*traceLen;
	    inFile.seek(fpos+sidOffset);
	    // Byte code 4 reads a big-endian int, 2 a signed short, 5 a float rounded to the nearest
	    // int; any other code leaves the id at 0.
	    if (sidByte == 4) sids[i] = inFile.readInt();
	    else if (sidByte == 2) sids[i] = inFile.readShort();
	    else if (sidByte == 5) sids[i] = Math.round(inFile.readFloat());
	    inFile.seek(fpos+ridOffset);
	    if (ridByte == 4) rids[i] = inFile.readInt();
	    else if (ridByte == 2) rids[i] = inFile.readShort();
	    else if (ridByte == 5) rids[i] = Math.round(inFile.readFloat());
	}

	//get number of shots
	int nshots = 1;
	// Distinct ids are kept in first-appearance order by a linear scan per trace; this order sets
	// the group order in the output.
	int[] usid = new int[nTraces];
	usid[0] = sids[0];
	for (int i = 1; i<nTraces; ++i)
	{
	    boolean bound = false;
	    for (int j = 0; j<nshots; ++j)
		if (usid[j] == sids[i])
		{
		    bound = true;
		    break;
		}
	    if (!bound)
		usid[nshots++] = sids[i];
	}

	//get number of receivers
	int nreceivers = 1;
	int[] urid = new int[nTraces];
	urid[0] = rids[0];
	for (int i = 1; i<nTraces; ++i)
	{
	    boolean bound = false;
	    for (int j = 0; j<nreceivers; ++j)
		if (urid[j] == rids[i])
		{
		    bound = true;
		    break;
		}
	    if (!bound)
		urid[nreceivers++] = rids[i];
	}
	
	//write text/bin header
	inFile.seek(0);
	// The file header is read into buf now and written out only once the output file is opened.
	inFile.read(buf, 0, 3600);

	//written by receiver
	if (!toCSG)
	{

	    int seqNum = 0;
	    boolean sorted = true;
	// The input counts as already grouped when every trace of the first id comes first, then every
	// trace of the next, and so on. With ids 7,7,3,3 the positions match 0..3; with 7,3,7 the
	// second 7 sits at j=2 while seqNum is 1, so sorting goes ahead.
	for (int i = 0; i<nreceivers; ++i)
	{
	    int rcvId = urid[i];
	    for (int j = 0; j<nTraces; ++j)
	    {
		if (rids[j] != rcvId) continue;
		if (j == seqNum)
		{
		    ++seqNum;
		}
		else
		{
		    sorted = false;
		    break;
		}
	    }
	    if (!sorted) break;
	}
	if (sorted)throw new Exception("Input data already in order!");

	outFile = new RandomAccessFile(outSegyFile, "rw");
	outFile.setLength(0);
	outFile.write(buf, 0, 3600);
	for (int i = 0; i<nreceivers; ++i)
	{
	    statusBar.setProgressValue((i+1.0f)/nreceivers);
	    int rcvId = urid[i];
	    for (int j = 0; j<nTraces; ++j)
	    {
		if (rids[j] == rcvId)
		{
		    long fpos = 3600+(long)j*traceLen;
		    inFile.seek(fpos);
		    inFile.read(buf, 0, traceLen);
		    // The same running number goes into bytes 0 and 4 of each trace header, and it keeps
		    // counting across groups from 1.
		    ByteUtil.putInt(seqNo, buf, 0);
		    ByteUtil.putInt(seqNo++, buf, 4);
		    outFile.write(buf, 0, traceLen);
		}
	    }
	}
	}
	//written by shot
	else
	{
	    int seqNum = 0;
	    boolean sorted = true;
	for (int i = 0; i<nshots; ++i)
	{
	    int shotId = usid[i];
	    for (int j = 0; j<nTraces; ++j)
	    {
		if (sids[j] != shotId) continue;
		if (j == seqNum)
		{
		    ++seqNum;
		}
		else
		{
		    sorted = false;
		    break;
		}
	    }
	    if (!sorted) break;
	}
	if (sorted)throw new Exception("Input data already in order!");
	
	outFile = new RandomAccessFile(outSegyFile, "rw");
	outFile.setLength(0);
	outFile.write(buf, 0, 3600);
	for (int i = 0; i<nshots; ++i)
	{
	    statusBar.setProgressValue((i+1.0f)/nshots);
	    int shotId = usid[i];
	    for (int j = 0; j<nTraces; ++j)
	    {
		if (sids[j] == shotId)
		{
		    long fpos = 3600+(long)j*traceLen;
		    inFile.seek(fpos);
		    inFile.read(buf, 0, traceLen);
		    ByteUtil.putInt(seqNo, buf, 0);
		    ByteUtil.putInt(seqNo++, buf, 4);
		    outFile.write(buf, 0, traceLen);
		}
	    }
	}
	}


	}
	finally
	{
	inFile.close();
	if (outFile != null) outFile.close();
	}
	// Reached only when no exception was thrown.
	statusBar.setProgressValue(0.0f);
    }

    public static void main(String[] s)
    {
	SortCRG2CSG sort = new SortCRG2CSG("fault_crp.sgy", "test.sgy",
	9, 4, 13, 4, true);
	try
	{ sort.crg2csg(null);
	}catch(Exception ex){Debug.printStackTrace(ex);}
    }
}
