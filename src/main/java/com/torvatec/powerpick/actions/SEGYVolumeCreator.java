/*
 * Builds a regular shot-by-offset SEG-Y volume from an input SEG-Y file and a trace index. Shots
 * are sorted along the axis where their positions spread more, and a shot index file records each
 * shot's sorted and original order. For each sorted shot, each of nx offset bins takes the first
 * trace whose signed offset falls in it, or gets a zeroed dead trace. Before writing, samples can
 * get a constant shift, a datum static and a linear moveout, and they are decimated toward a 4000
 * µs rate; all header values are written big-endian. A static helper separately gathers shot and
 * offset picks with moveout, optionally reordered by an old-to-new shot map.
 */
package com.torvatec.powerpick.actions;

import com.torvatec.powerpick.PickRegister;
import com.torvatec.powerpick.PowerPickListener;
import com.torvatec.powerpick.UpdateTraceFile;
import com.torvatec.segy.Shot;
import com.torvatec.segy.Trace;
import com.torvatec.tomoplus.timepicker.TimePickerDoc;
import com.torvatec.util.Debug;

import java.awt.Cursor;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class SEGYVolumeCreator
{
    /**
     * Keeps the low byte of a value in the big-endian put helpers.
     */
    private final int mask = 0xFF;
    /**
     * Decremented before each dead trace, so dead traces get ids -1, -2, and so on; as an instance
     * field it keeps counting across calls on the same object.
     */
    private long zeroTraceId = 0;
    
    /**
     * Decodes samples as big-endian IEEE floats from byte 240 of the trace. Each active step
     * writes into destination and copies back, so the next step reads its output. Shift and static
     * times add to t.moveoutTime and the velocity time subtracts. The final loop writes
     * destination back into the same byte buffer.
     */
    private void processTrace(Trace t, Shot s, byte[] traceData, float[] source, float[] destination, 
                              float moveVelocity, float shiftTime, float repVelocity, float finalDat, float dt)
    {
        for(int i = 0; i<source.length; i++)
            source[i] = Float.intBitsToFloat(getInt(traceData,240+4*i));
        if(shiftTime>0)
        {
            t.moveoutTime += shiftTime(source, destination, shiftTime, dt);
            System.arraycopy(destination, 0, source, 0, destination.length);
        }
        
        if(repVelocity>0) 
        {
            t.moveoutTime += staticMoveOut(source, destination, t.recZ, s.z, finalDat, repVelocity, dt);
            System.arraycopy(destination, 0, source, 0, destination.length);
        }
        
        if(moveVelocity>0) 
        {
            // Unsigned horizontal shot-receiver distance, recomputed here because t.offset may
            // already carry a negative sign.
            float offset = (float)Math.sqrt((s.x-t.recX)*(s.x-t.recX) + (s.y-t.recY)*(s.y-t.recY));
            t.moveoutTime -= velocityMoveOut(source, destination, offset, moveVelocity, dt);
        }
        
        for(int i = 0; i<destination.length; i++)
            putFloat(destination[i], traceData,240+4*i);
    }
    
    /**
     * Deletes old outputs, sorts and indexes the shots, patches and copies the file header, then
     * writes nshot*nx traces in sorted-shot, increasing-bin order. The default cursor is restored
     * in the finally around the trace loop.
     */
    public void createVolumeFile(String segyFileName, String projectFileName, Shot[] shots, int nx, RandomAccessFile segyFile, RandomAccessFile traceFile,
                                 float shotInterval, float recInterval, float minOffsetValue, float maxOffsetValue, float moveVelocity, 
                                 float timeSecond, float shiftTime, float finalDatum, float repVelocity, PowerPickListener status) throws Exception
    {
        float[] source = null;
        float[] destination = null;
        
        status.setAppCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // read number of samples (bytes 3715 to 3716 == position number 3714 to 3715)
        segyFile.seek(3714);
        int nSamples = segyFile.readUnsignedShort();
        // read sample interval (bytes 3717 to 3718 == data position 3716 to 3717)
        segyFile.seek(3716);
		int sampleRate = segyFile.readUnsignedShort(); // sample rate is in microseconds
		// Record length in seconds, e.g. 1000 samples at 2000 µs gives 2.0 s.
		float maxTime = nSamples*sampleRate/1000000f;
        // Decimation factor toward 4000 µs: 1000 µs gives 4, so every fourth sample is kept; 3000
        // µs gives 1 by integer division, and rates at or above 4000 stay at 1.
        int factor = 1;
        int standardRate = 4000;
        if(sampleRate<standardRate) 
            factor = standardRate/sampleRate;
        // new segy file name
        String newSegyFileName = getFileName(projectFileName, "_pp.sgy");
        File file = new File(newSegyFileName);
        // Existing outputs are removed so the files opened "rw" below start empty.
        if(file.exists()) file.delete();
        // new shot index file name
        String shotdb = getFileName(newSegyFileName, ".shotdb");
        file = new File(shotdb);
        if(file.exists()) file.delete();
        // new picked updated file name
        String pick3DFileName = getFileName(projectFileName, "_pp.auto");
        file = new File(pick3DFileName);
        if(file.exists()) file.delete();
        // sort shots on the bases s-sx or s-sy
        int nshot = shots.length;
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        // Bounding box of the shot positions, used only to choose the sort axis.
        for(int is = 0; is < nshot; is++)
        {
            if(minX>shots[is].x) minX = shots[is].x;
            if(maxX<shots[is].x) maxX = shots[is].x;
            if(minY>shots[is].y) minY = shots[is].y;
            if(maxY<shots[is].y) maxY = shots[is].y;
        }
        boolean sortInX = true;
        // Sorts by y only when the y extent is strictly larger; ties use x.
        if(Math.abs(maxY-minY)>Math.abs(maxX-minX)) sortInX = false;
        // sorting shots
        Shot[] newShots = new Shot[nshot];
        // Copies the array so the original order in shots survives for the original-index lookup
        // below.
        for(int is = 0; is < nshot; is++) newShots[is] = shots[is];
        // sort
        if(sortInX)
        {
            Arrays.sort(newShots, new Comparator<Shot>()
            {
                public int compare(Shot s1, Shot s2)
                {
                    if(s1.x==s2.x) return 0;
                    if(s1.x>s2.x) return 1;
                    return -1;
                }
            });
        }
        else
        {
            Arrays.sort(newShots, new Comparator<Shot>()
            {
                public int compare(Shot s1, Shot s2)
                {
                    if(s1.y==s2.y) return 0;
                    if(s1.y>s2.y) return 1;
                    return -1;
                }
            });
        }
        // new shotdb file
        RandomAccessFile newShotFile = new RandomAccessFile(shotdb,"rw");
        try {
        // Each record holds three big-endian ints, 12 bytes: shot id, sorted position, original
        // position.
        for(int is = 0; is < nshot; is++)
        {
            Shot s = newShots[is];
            // new shot id
            newShotFile.writeInt(s.shotID);
            // sorted seqNum
            newShotFile.writeInt(is);
            // original seqNum
            int oldOrder = 0;
            // Linear search by shotID: duplicate ids resolve to the first match, and an id that is
            // never found leaves 0.
            for(int os = 0; os < nshot; os++)
            {
                if(s.shotID==shots[os].shotID)
                {
                    oldOrder = os;
                    break;
                }
            }
            newShotFile.writeInt(oldOrder);
        }
        } finally {
        newShotFile.close();
        }
        
        // total number of traces
        int allTraces = nshot*nx;
        // open new segy file
		RandomAccessFile newSegyFile = new RandomAccessFile(newSegyFileName,"rw");
		try {

        // length of a old trace in bytes
        long bytesPerTrace = 240 + nSamples*4;
        // create local array
        if(shiftTime>0 || repVelocity>0 || moveVelocity>0)
        {
            // Work buffers sized to the full input sample count, allocated only when some
            // processing step is active.
            source = new float[nSamples];
            destination = new float[nSamples];
        }
        int newSamples = nSamples/factor;
        if(timeSecond>0)
        {
            // Output length from the requested time, e.g. timeSecond 1.0, 1000 samples, maxTime
            // 2.0 gives 499. nSamples is cut only when this is smaller, then divided by factor.
            newSamples = (int)(timeSecond*nSamples/maxTime) - 1;
            if(newSamples<nSamples)
                nSamples = newSamples;
        }
        newSamples = nSamples/factor;
        // Bins are one receiver interval wide: bin ir covers [minOffsetValue+ir*step,
        // minOffsetValue+(ir+1)*step).
        float offsetStep = recInterval;
        // copy segy header
        segyFile.seek(0);
        // The 3600-byte header is the 3200-byte text header plus the 400-byte binary header.
        byte[] header = new byte[3600];
        segyFile.readFully(header);
		newSegyFile.seek(0);
		saveFileHeader(newSegyFile, header, allTraces, nx, nshot, recInterval, shotInterval, newSamples, standardRate, moveVelocity, finalDatum, repVelocity, shiftTime, minOffsetValue, maxOffsetValue);
		// Sized for a full input trace, since bytesPerTrace uses the sample count before
		// truncation.
		byte[] onetrace = new byte[(int)bytesPerTrace];
		// loop over each shot
		float minOffset = minOffsetValue;
		for(int is = 0; is < nshot; is++)
		{   
			// Progress fraction runs from 1/nshot up to 1.0.
			status.statusUpdate((is+1.0f)/(float)nshot, "Creating Volume Segy File ...");
			// read shot information
			Shot s = newShots[is];
			// read all traces with this shot id
			Trace[] traces = s.getTraces(traceFile);
			// calculate offset
			calculateOffset(s, traces);
			for(int ir = 0; ir < nx; ir++)
			{
				// search offset
				Trace t = searchTrace(traces, minOffset+ir*offsetStep, minOffset+(ir+1)*offsetStep);
				// An empty bin still gets a trace, so every shot holds exactly nx traces.
				if(t==null)
				{
					// this is a dead trace
					// reset
					Arrays.fill(onetrace, (byte)0);
					// write
					saveZeroTrace(newSegyFile, onetrace, --zeroTraceId, s.shotID, newSamples, standardRate);
				}
				else
				{
					// current read position in input segy file
					long offset = 3600+t.seqNum*bytesPerTrace;
					// Input traces are assumed to be fixed length, so trace seqNum starts at 3600
					// + seqNum*bytesPerTrace.
					segyFile.seek(offset);
					// read
					segyFile.readFully(onetrace);
					// process
					if(shiftTime>0 || repVelocity>0 || moveVelocity>0)
                        processTrace(t, s, onetrace, source, destination, moveVelocity, shiftTime, repVelocity, finalDatum, sampleRate/1000000f);
					// write
					saveNewTrace(newSegyFile, onetrace, newSamples, factor, standardRate, s, t);
				}
			}
		}
		} finally {
		// close
		newSegyFile.close();
		// set cursor
		status.setAppCursor(Cursor.getDefaultCursor());
		}
		source = null;
		destination = null;
		newShots = null;
    }
    
    /**
     * Moves samples earlier by offset/velocity, e.g. offset 1000, velocity 2000, dt 0.004 gives
     * 0.5 s and index 125. The tail is zero-filled, and all samples become zero when the shift
     * reaches the trace length. Returns the time in seconds.
     */
    private float velocityMoveOut(float[] sArray, float[] dArray, float traceOffset,
            float moveoutVelocity, float dt)
    {
        int size = sArray.length;
        float time = traceOffset/moveoutVelocity;
        int index = (int)(time/dt);
        if(index<size)
        {
            for(int j = 0; j<size-index; j++) dArray[j] = sArray[j+index];
            for(int j = size-index; j<size; j++) dArray[j] = 0.0f;
        }
        else
        {
            for(int j = 0; j<size; j++) dArray[j] = 0.0f;
        }
        return time;
    }
    
    /**
     * Sums receiver and shot terms to the final datum, e.g. datum 100, recZ 80, shotZ 90, velocity
     * 2000 gives 0.015 s. With dt 0.002 that is index 7, since the cast truncates toward zero. A
     * negative time moves data earlier.
     */
    private float staticMoveOut(float[] sArray, float[] dArray, float traceZ, 
            float shotZ, float finalDatum, float repVelocity, float dt)
    {
        // time shot - receiver
        float time = (finalDatum-traceZ)/repVelocity;
        time += (finalDatum-shotZ)/repVelocity;
        int index = (int)(time/dt);
        shift(sArray, dArray, index);
        return time;
    }
    
    /**
     * Applies a constant delay and returns the requested time, not the time rounded to whole
     * samples.
     */
    private float shiftTime(float[] sArray, float[] dArray, float shiftTime, float dt)
    {
        int index = (int)(shiftTime/dt);
        shift(sArray, dArray, index);
        return shiftTime;
    }
    
    /**
     * A positive index delays the data and zero-fills the front. Zero or a negative index copies
     * or advances it and zero-fills the end. Indexes beyond the length are clamped, so the whole
     * output becomes zero.
     */
    private void shift(float[] sArray, float[] dArray, int index)
    {
        int size = sArray.length;
        if(index>0)
        {
            if(index>size) index = size;
            for(int j = 0; j<index; j++) dArray[j] = 0.0f;
            for(int j = index; j<size; j++) dArray[j] = sArray[j-index];
        }
        else
        {
            if(size+index<0) index = -size;
            for(int j = 0; j<size+index; j++) dArray[j] = sArray[j-index];
            for(int j = size+index; j<size; j++) dArray[j] = 0.0f;
        }
    }
    
    /**
     * Sets each trace's offset to its horizontal distance and keeps the unsigned value in d.
     * Traces before the first closest trace in array order get negative offsets, so the array
     * order decides which side is left.
     */
    private void calculateOffset(Shot shot, Trace[] traces)
    {
        int nr = traces.length;
        float d = Float.POSITIVE_INFINITY;
        int index = 0;
        for(int i = 0; i < nr; i++)
        {
            traces[i].offset = (float)Math.sqrt((shot.x-traces[i].recX)*(shot.x-traces[i].recX) +
                                                (shot.y-traces[i].recY)*(shot.y-traces[i].recY));
            if(d>traces[i].offset)
            {
                d = traces[i].offset;
                index = i;
            }
            traces[i].d = traces[i].offset;
        }
        // assign negative sign to left traces
        for(int i = 0; i<index; i++)
            traces[i].offset *= -1;
    }
    
    /**
     * Returns the first trace in array order whose offset lies in the half-open range [start,
     * end), or null; later traces in the same bin are never written.
     */
    private Trace searchTrace(Trace[] traces, float start, float end)
    {
        Trace t = null;
        float offValue = 0;
        for(int i = 0; i < traces.length; i++)
        {
            offValue = traces[i].offset;
            if(offValue>=start && offValue<end)
            {
                t = traces[i];
                break;
            }
        }
        return t;
    }
     
    /**
     * Fills the header in a zeroed buffer: the negative id goes into bytes 0 and 4, and the dead
     * flag is 1. Only 240 + nSamples*4 bytes are written, using the output sample count.
     */
    private void saveZeroTrace(RandomAccessFile rf, byte[] bytes, long it, int shotID, int nSamples, int tt) throws Exception
    {
        putInt((int)it, bytes, 0);
		putInt((int)it, bytes, 4);
		putShort(nSamples, bytes,114);
		putShort(tt, bytes,116);
		putShort(1, bytes,180); // trace isdead
		putInt(shotID, bytes, 184); // shot id
        putFloat(-1000, bytes, 228); // elevation
		putFloat(-1000, bytes, 232); // surface elevation
		// save trace header
		rf.write(bytes, 0, 240+nSamples*4);
    }
    
    /**
     * Overwrites the header fields in the input trace buffer. With factor 1 it writes a contiguous
     * prefix. Otherwise it writes every factor-th sample one 4-byte word at a time, e.g. factor 2
     * and 500 samples read k = 0, 2, …, 998.
     */
    private void saveNewTrace(RandomAccessFile rf, byte[] bytes, int nSample, int factor, int tt, Shot s, Trace t) throws Exception
    {
        putInt(t.seqNum, bytes, 0);
		putInt(t.seqNum, bytes, 4);
		putShort(nSample, bytes,114);
		putShort(tt, bytes,116);
		putShort(0, bytes,180); // trace isdead
        putInt(t.shotID, bytes, 184);
		putInt(t.recID, bytes, 188);
		putFloat(s.x, bytes, 200); // x
		putFloat(s.y, bytes, 204); // y
		putFloat(s.z, bytes, 208); // z
		putFloat(t.recX, bytes, 212); // x
		putFloat(t.recY, bytes, 216); // y
		putFloat(t.recZ, bytes, 220); // z
        putFloat(t.offset, bytes, 224); // offset
        putFloat(-1000, bytes, 228); // elevation
		putFloat(-1000, bytes, 232); // surface elevation
        putFloat(t.moveoutTime, bytes, 236); // moveout time
		// save trace header
		if(factor==1)
		{
		    // save trace header plus data
		    rf.write(bytes, 0, 240+nSample*4);
		}
		else
		{
		    // save trace header
		    rf.write(bytes, 0, 240);
		    // save trace data
		    for(int k = 0; k < nSample*factor; k+=factor)
				rf.write(bytes, 240+k*4, 4);
		}
    }
    
    /**
     * Patches the copied binary header in place with the trace count, sample rate, sample count,
     * grid and processing parameters, then writes all 3600 bytes at the current position.
     */
    private void saveFileHeader(RandomAccessFile rf, byte[] bytes, int nTrace, int nx, int ny, float dx, float dy, int newSamples, int tt,
            float moveoutVelocity, float finalDatum, float repVelocity, float shiftTime, float minOffset, float maxOffset) throws Exception
    {
        putShort(nTrace, bytes, 3212);
		putShort(nTrace, bytes, 3214);
		putShort(tt, bytes, 3216);
		putShort(tt, bytes, 3218);
		putShort(newSamples, bytes, 3220);
		putShort(newSamples, bytes, 3222);
		Debug.printMessage("Volume Size: ("+nx+","+ny+","+newSamples+")");
		// number of samples in each direction // could be wrong
		putInt(nx, bytes, 3264);
		putInt(ny, bytes, 3268);
		putInt(newSamples, bytes, 3260); 
		// grid size in x and y-axis // could be wrong
		putFloat(dx, bytes, 3280);
		putFloat(dy, bytes, 3284);
		// start in the time direction // could be wrong
		putFloat(tt/1000.0f, bytes, 3296); 
		// start x and start y
		putFloat(0.0f, bytes, 3272);
		putFloat(0.0f, bytes, 3276);
		// angle between inline and real north direction
		putFloat(0.0f, bytes, 3288);
		// min and max offset
		putFloat(minOffset, bytes, 3316);
		putFloat(maxOffset, bytes, 3320);
		// process parameters
		putFloat(finalDatum, bytes, 3400);
		putFloat(repVelocity, bytes, 3404);
		putFloat(shiftTime, bytes, 3408);
        putFloat(moveoutVelocity, bytes, 3412);
        // undefined field
		putFloat(-1.0f, bytes, 3416);
		putFloat(-1.0f, bytes, 3420);
		putFloat(0.0f, bytes, 3424);
		putFloat(0.0f, bytes, 3428);
		// save
		rf.write(bytes, 0, 3600);
    }
    
    /**
     * Writes the low 16 bits big-endian, e.g. 4000 = 0x0FA0 becomes 0x0F, 0xA0; higher bits are
     * dropped, so values above 65535 wrap.
     */
    private void putShort(int num, byte[] data, int offset)
	{
		int n = 0;
		n = mask & (num);
		data[offset+1] = (byte)n;
		num >>= 8;
		n = mask & (num);
		data[offset] = (byte) n;
	} 
    
    /**
     * Big-endian read; masking each byte with 0xff stops sign extension from filling the upper
     * bits.
     */
    private int getInt(byte[] data, int offset)
    {
        int n = 0;
        n |= (data[offset] & 0xff);
        n <<= 8;
        n |= (data[offset + 1] & 0xff);
        n <<= 8;
        n |= (data[offset + 2] & 0xff);
        n <<= 8;
        n |= (data[offset + 3] & 0xff);
        return n;
    }
    
    /**
     * Big-endian write of all four bytes, most significant byte at offset.
     */
    private void putInt(int num, byte[] data, int offset)
	{
		int n = 0;
		n = mask & (num);
		data[offset+3] = (byte)n;
		num >>= 8;
		n = mask & (num);
		data[offset+2] = (byte) n;
		num >>= 8;
		n = mask & (num);
		data[offset+1] = (byte) n;
		num >>= 8;
		n = mask & (num);
		data[offset] = (byte) n;
	} 
     
    /**
     * Stores the raw IEEE 754 bits, so header floats decode back with Float.intBitsToFloat.
     */
    private void putFloat(float fnum, byte[] data, int offset)
	{
		int num = Float.floatToIntBits(fnum);
        putInt(num, data, offset);
	}
     
    /**
     * Replaces everything from the last '.' in the whole path, e.g. "proj.ppk" plus "_pp.sgy"
     * gives "proj_pp.sgy"; with no dot the suffix is appended.
     */
    private String getFileName(String fileName, String fileType)
    {
        int extensionIndex = fileName.lastIndexOf('.');
        String newFileName = null;
        if(extensionIndex==-1)
            newFileName = fileName + fileType;
        else
            newFileName = fileName.substring(0, extensionIndex)+fileType;
        return newFileName;
    }
    
    /**
     * Returns four arrays in order: picked shot indices, picked offset indices, shot pick times
     * and offset pick times. Times are flattened with one row per picked item; shot rows are
     * seedInfo[1].length long and offset rows seedInfo[0].length. -1000 marks samples without a
     * pick. Throws if the file can't be read or holds no picks.
     */
    public static ArrayList loadPickInfoWithMouveout(String pickFileName, float[] mouveouts, TimePickerDoc pickDoc, HashMap<Integer,Integer> old2New) throws Exception
    {
        ArrayList<int[]> shotPick = new ArrayList<int[]>();
        ArrayList<int[]> offsetPick = new ArrayList<int[]>();
        boolean[][] seedInfo = PickRegister.readPickInfo(pickFileName, shotPick, offsetPick);
        if(seedInfo==null) throw new IllegalStateException("Cannot read pick file");
        int nShotPick = 0;
        int nOffsetPick = 0;
        // Row 0 flags shots and row 1 flags offsets; true means picked.
        for(int i = 0; i<seedInfo[0].length; i++) if(seedInfo[0][i]) nShotPick++;
        for(int i = 0; i<seedInfo[1].length; i++) if(seedInfo[1][i]) nOffsetPick++;
        if(nShotPick==0 && nOffsetPick==0) throw new IllegalStateException("No picked points!");
        int[] shotPickIndex = new int[nShotPick];
        float[] shotPickTime = new float[nShotPick*seedInfo[1].length];
        int[] offsetPickIndex = new int[nOffsetPick];
        float[] offsetPickTime = new float[nOffsetPick*seedInfo[0].length];
        Arrays.fill(shotPickTime, -1000);
        // set info for shot picking
        int index = 0;
        int i = 0;
        int j = 0;
        UpdateTraceFile updater = new UpdateTraceFile();
        // shot index
        index = 0;
        // two pick crosscheck (original number)
        for(i = 0; i<seedInfo[0].length; i++)
        {
            // true means picked
            if(seedInfo[0][i])
            {
                // get shot trace with moveout
                Trace[] traces = updater.getShotTraceWithMoveout(i, mouveouts[0], mouveouts[1], mouveouts[2], mouveouts[3], pickDoc);
                // modify pick
                // get seed points
                int[] seeds = shotPick.get(index);
                // update
                for(j = 0; j<traces.length; j++)
                {
                    if(PickRegister.findMatchIndex(traces[j].seqNum, seeds))
                    {
                        // Row index, column traceID; only traces whose seqNum matches a seed in
                        // this shot's pick get a time.
                        shotPickTime[index*seedInfo[1].length+traces[j].traceID] = traces[j].time;
                    }
                }
                // assign index
                shotPickIndex[index] = i;
                index++;
            }
        }
        // re-sort shot index (new number)
        int[] sortedIndex = null; 
        float[] sortedPickTime = null; 
        // A null map keeps the original shot numbers and row order.
        if(old2New==null)
        {
            sortedIndex = shotPickIndex;
            sortedPickTime = shotPickTime;
        }
        else
        {
            sortedIndex = new int[shotPickIndex.length];
            sortedPickTime = new float[shotPickTime.length];
            // Maps to new numbers and sorts ascending; a shot absent from the map fails when the
            // null value is unboxed.
            for(i = 0; i<shotPickIndex.length; i++) sortedIndex[i] = old2New.get(shotPickIndex[i]);
            Arrays.sort(sortedIndex);
            // resort time picks
            index = 0;
            // For each sorted position, finds the row whose mapped number matches and copies it.
            // E.g. picked shots 3 and 7 mapped to 5 and 1 sort to [1, 5], so row 0 takes row 1's
            // times.
            for(i = 0; i<shotPickIndex.length; i++) 
            {
                if(sortedIndex[i]==old2New.get(shotPickIndex[i]))
                {
                    index = i;
                }
                else
                {
                    // With duplicate mapped numbers, the last matching row wins.
                    for(j = 0; j<shotPickIndex.length; j++) if(sortedIndex[i]==old2New.get(shotPickIndex[j])) index = j;
                }
                for(j = 0; j<seedInfo[1].length; j++)
                    sortedPickTime[i*seedInfo[1].length+j] = shotPickTime[index*seedInfo[1].length+j];
            }
            shotPickIndex = null;
            shotPickTime = null;
            
        }
        
        // set info for offset picking
        index = 0;
        Arrays.fill(offsetPickTime,-1000);
        // two pick crosscheck
        for(i = 0; i<seedInfo[1].length; i++)
        {
            // true means picked
            if(seedInfo[1][i])
            {
                // get offset traces with moveout
                Trace[] traces = updater.getOffsetTraces(i, mouveouts[0], mouveouts[1], mouveouts[2], mouveouts[3], pickDoc, old2New);
                // modify pick
                // get seed points
                int[] seeds = offsetPick.get(index);
                // update
                for(j = 0; j<traces.length; j++)
                {
                    if(PickRegister.findMatchIndex(traces[j].seqNum, seeds))
                    {
                        // Offset rows are indexed by traceID across shots, so their width is the
                        // shot count.
                        offsetPickTime[index*seedInfo[0].length+traces[j].traceID] = traces[j].time;
                    }
                }
                // assign index
                offsetPickIndex[index] = i;
                index++;
            }
        }
        updater.close();
        // The order of the four entries is the contract callers read by position.
        ArrayList infoList = new ArrayList(5);
        infoList.add(sortedIndex);
        infoList.add(offsetPickIndex);
        infoList.add(sortedPickTime);
        infoList.add(offsetPickTime);
        return infoList;
    }
}
