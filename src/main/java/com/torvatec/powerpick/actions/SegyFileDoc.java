/*
 * Builds an output SEG-Y style file trace by trace through one shared byte buffer, optionally
 * filtering, time-shifting and cutting each trace on the way. The constructor turns its parameters
 * into processing flags, a tapered band-pass filter and a sample window. saveNewTrace expects a
 * trace already in the buffer, for example from readSegyData. It runs processTrace and
 * extractSamples, then writes the trimmed header-plus-samples block. saveZeroTrace and
 * saveFileHeader fill and write the same buffer, and all numbers are stored big-endian through the
 * get/put helpers.
 */
package com.torvatec.powerpick.actions;

import com.torvatec.segy.Shot;
import com.torvatec.segy.Trace;
import com.torvatec.util.TaperFilter;

import java.io.RandomAccessFile;
import java.util.Arrays;

public class SegyFileDoc {
    private final int mask = 0xff;
    private final short shortmask = (short)0xff;

    /**
     * Shared work buffer reused by every read and write. Contents carry over between calls, so
     * each save overwrites only the fields it sets.
     */
    private byte[] bytes;
    
    /**
     * Decoded samples and processing output, allocated only when some processing flag is set,
     * which is the only case in which processTrace touches them.
     */
    private float[] source;
    private float[] destination;
    
    private TaperFilter filter;
    
    private boolean hasShiftTime = false;
    private boolean hasStatics = false;
    private boolean hasMoveout = false;
    private boolean hasBandpassFilter = false;
    private boolean hasCutTime = false;
    
    private float shiftTime;   
    private float finalDatum;   
    private float repVelocity;   
    private float moveoutVelocity;   
    private float lowcutFrequence;   
    private float highcutFrequence;   
    private float time1;  
    private float time2;
    private int nSamples;
    private int tt;
    private float dt;
    
    /**
     * Inclusive sample window kept when cutting. newSamples and newBytes give the size of each
     * written trace block.
     */
    private int start;
    private int end;
    private int newSamples, newBytes;
    
    public SegyFileDoc(
            float shiftTime,   
            float finalDatum,   
            float repVelocity,   
            float moveoutVelocity,   
            float lowcutFrequence,   
            float highcutFrequence,   
            float time1,  
            float time2,
            int nSamples,
            int tt,
            float dt) {
        this.shiftTime = shiftTime;
        this.finalDatum = finalDatum;
        this.repVelocity = repVelocity;
        this.moveoutVelocity = moveoutVelocity;
        this.lowcutFrequence = lowcutFrequence;
        this.highcutFrequence = highcutFrequence;
        this.time1 = time1;
        this.time2 = time2;
        this.nSamples = nSamples;
        this.tt = tt;
        this.dt = dt;
        
        // Zero or negative values switch a step off; band-pass needs both corners positive.
        if (shiftTime > 0) hasShiftTime = true;
        if (repVelocity > 0) hasStatics = true;
        if (moveoutVelocity > 0) hasMoveout = true;
        if (lowcutFrequence > 0 && highcutFrequence > 0) {
            hasBandpassFilter = true;
            // Each taper is a tenth of the band wide: low 10 and high 60 give corners 10, 15, 55
            // and 60.
            float dh = (highcutFrequence - lowcutFrequence)/10f;
            float lowF1 = lowcutFrequence;
            float lowF2 = lowcutFrequence + dh;
            float highF3 = highcutFrequence - dh;
            float highF4 = highcutFrequence;
            filter = new TaperFilter(dt, lowF1, lowF2, highF3, highF4);
        }
        
        if (hasShiftTime || hasStatics || hasMoveout || hasBandpassFilter) {
            source = new float[nSamples];
            destination = new float[nSamples];
        }
        
        // Cutting is off only when both times are negative. Otherwise a negative time1 starts at
        // sample 0, and a non-positive time2 or one past the last sample ends at nSamples-1. For
        // example, dt 2, time1 100 and time2 500 on at least 251 samples give start 50, end 250
        // and 201 samples.
        if (time1 < 0 && time2 < 0) {
            newSamples = nSamples;
            this.time2 = this.time1 = 0;
        } else {
            hasCutTime = true;
            
            start = (int)(time1/dt);
            end = (int)(time2/dt);
            
            if (start < 0) start = 0;
            if (end <= 0 || end >= nSamples) end = nSamples - 1;
            newSamples = end - start + 1;
            
            if (time1 < 0) this.time1 = 0;
            // A non-positive time2 is replaced by the duration of the kept window, dt*newSamples.
            if (time2 <=0) this.time2 = dt*newSamples;
        }
        
        // 240-byte trace header plus 4 bytes per float sample.
        newBytes = 240 + newSamples*4;
        
        // Must hold both the 3600-byte file header and a full uncut trace, since cutting happens
        // in place after processing.
        bytes = new byte[Math.max(3600, 240 + nSamples*4)];
    }
    
    /**
     * Reads at the file's current position into the start of the shared buffer, so len is bounded
     * by the buffer size.
     */
    public void readSegyData(RandomAccessFile rf, int len) throws Exception {
        rf.read(bytes,0,len);
    }
   
    public void readSegyData(RandomAccessFile rf, long offset, int len) throws Exception {
        rf.seek(offset);
        rf.read(bytes,0,len);
    }
    
    public void saveSegyData(RandomAccessFile rf, int len) throws Exception {
        rf.write(bytes,0,len);
    }
    
    public void saveSegyData(RandomAccessFile rf, long offset, int len) throws Exception {
        rf.seek(offset);
        rf.write(bytes,0,len);
    }
    
    /**
     * Overwrites selected binary-header fields and writes 3600 bytes from the buffer. All other
     * bytes, including the 3200-byte text part, are whatever the buffer already holds, such as a
     * header read by readSegyData.
     */
    public void saveFileHeader(RandomAccessFile rf, int nTrace, int nx, int ny, float dx, float dy) throws Exception {
        putShort(nTrace, bytes, 3212);
        putShort(nTrace, bytes, 3214);
        
        // The kept sample count, not nSamples, is recorded so the header matches the cut traces.
        putShort(newSamples, bytes, 3220);
        putShort(newSamples, bytes, 3222);
        
        putInt(nx, bytes, 3264);
        putInt(ny, bytes, 3268);
        
        putInt(newSamples, bytes, 3260);
        
        putFloat(dx, bytes, 3280);
        putFloat(dy, bytes, 3284);
        
        putFloat(tt/1000f, bytes, 3296);

        //x1,y1
        putFloat(0, bytes, 3272);
        putFloat(0, bytes, 3276);
        
        //z1
        putFloat(time1, bytes, 3288);

        //x2,y2
        putFloat(0, bytes, 3316);
        putFloat(0, bytes, 3320);
        
        // Parameters are stored as given, so disabled steps show their zero or negative values;
        // time1 and time2 are the values adjusted by the constructor.
        putFloat(finalDatum,   bytes, 3400);
        putFloat(repVelocity,  bytes, 3404);
        putFloat(shiftTime,    bytes, 3408);
        putFloat(moveoutVelocity,   bytes, 3412);
        putFloat(lowcutFrequence,   bytes, 3416);
        putFloat(highcutFrequence,   bytes, 3420);
        putFloat(time1,    bytes, 3424);  
        putFloat(time2,    bytes, 3428);  
        
        rf.write(bytes,0,3600);
    }
    
    /**
     * Writes a placeholder trace of newBytes bytes, all zero except the sequence numbers, the shot
     * id and the fields set below.
     */
    public void saveZeroTrace(RandomAccessFile rf, int it, int shotID, int sOffset, int sByte) throws Exception {
        Arrays.fill(bytes, 0, newBytes, (byte)0);
        
        putInt(it,bytes,0);
        putInt(it,bytes,4);

        // The shot-id slot is chosen by the caller; any width other than 2 or 4 leaves it zero.
        if (sByte == 2)
            putShort(shotID,bytes,sOffset);
        else if (sByte == 4)
            putInt(shotID,bytes,sOffset);
        
        putShort(newSamples,bytes,114);
        putShort(tt,bytes,116);

        // 1 here versus 0 in saveNewTrace distinguishes zero traces from processed ones in this
        // header word.
        putShort(1,bytes,180);
        
        putInt(shotID,bytes,184);
        
        putFloat(-1000,bytes,228);
        putFloat(-1000,bytes,232);
        rf.write(bytes, 0, newBytes);
    }
    
    /**
     * Expects the buffer to hold this trace's 240-byte header and all nSamples samples. It patches
     * header fields, processes the samples, moves the window to byte 240, then writes newBytes
     * bytes.
     */
    public void saveNewTrace(RandomAccessFile rf, int it, int is, int ir, Shot s, Trace t, int centerIndex) throws Exception {
	    float offset = 0;
		// Receivers before centerIndex get a negative offset: d 120 at ir 3 with centerIndex 5
		// becomes -120.
		if (ir < centerIndex) {
		    offset = -1*t.d;
		} else {
		    offset = t.d;
		}
		
		is++; ir++;
		
		putInt(it,bytes,0);
        putInt(it,bytes,4);
        
        putShort(newSamples,bytes,114);
        putShort(tt,bytes,116);

        putShort(0,bytes,180);
        
        putInt(t.shotID,bytes,184);
        putInt(t.recID,bytes,188);

        putFloat(s.x,bytes,200);
        putFloat(s.y,bytes,204);
	    putFloat(s.z,bytes,208);

	    putFloat(t.recX,bytes,212);
        putFloat(t.recY,bytes,216);
        putFloat(t.recZ,bytes,220);

        putFloat(offset,bytes,224);
        putFloat(-1000,bytes,228);
        putFloat(-1000,bytes,232);
        
        // Must come before extractSamples, which drops samples outside the window, and before
        // moveoutTime is written, since processTrace updates it.
        processTrace(t,s);
        extractSamples();
        
        // moveoutTime is added to, not reset, so it holds any value the Trace already carried plus
        // this pass's shifts.
        putFloat(t.moveoutTime,bytes,236);
        rf.write(bytes,0,newBytes);
    }
    
    /**
     * Unsigned big-endian 16-bit read, giving 0 to 65535.
     */
    public int getShort(byte[] data, int offset) {
        int n = 0;

        n |= data[offset] & mask;
        n <<= 8;
        n |= data[offset + 1] & mask;

        return n;
    }
    
    /**
     * Big-endian 32-bit read; the first byte lands in the sign bit.
     */
    public int getInt(byte[] data, int offset) {
        int n = 0;

        n |= data[offset] & mask;
        n <<= 8;
        n |= data[offset + 1] & mask;
        n <<= 8;
        n |= data[offset + 2] & mask;
        n <<= 8;
        n |= data[offset + 3] & mask;

        return n;
    }
    
    public float getFloat(byte[] data, int offset) {
        return Float.intBitsToFloat(getInt(data, offset));
    }
    
    /**
     * Stores the low 16 bits big-endian and drops higher bits, so 1000 (0x03E8) becomes 0x03,
     * 0xE8.
     */
    public void putShort(int num, byte[] data, int offset) {
        int n = 0;

        n = mask & num;
        data[offset+1] = (byte) n;
        
        num >>= 8;         
        n = mask & num;
        data[offset] = (byte) n;
    }
    
    /**
     * Only the low byte is kept after each shift, so sign extension from >>= has no effect.
     */
    public void putInt(int num, byte[] data, int offset) {
        int n = 0;

        n = mask & num;
        data[offset+3] = (byte) n;
        
        num >>= 8;         
        n = mask & num;
        data[offset+2] = (byte) n;
        
        num >>= 8;         
        n = mask & num;
        data[offset+1] = (byte) n;
        
        num >>= 8;         
        n = mask & num;
        data[offset] = (byte) n;
    }
    
    /**
     * Stores the raw IEEE 754 bits, matching getFloat.
     */
    public void putFloat(float fnum, byte[] data, int offset) {
        int num = Float.floatToIntBits(fnum);
        putInt(num, data, offset);
    }
    
    /**
     * Moves the kept window down to byte 240 in place. Each read position is at or after its write
     * position, so copying forward never overwrites bytes still to be read.
     */
    private void extractSamples() {
        if(hasCutTime == false) return;
        int n = 240 + start*4;
        for(int i =0; i < newSamples*4; i++)
            bytes[240+i] = bytes[n+i];
    }
    
    /**
     * Decodes all nSamples samples, runs the chain and encodes the result back over the same
     * bytes; does nothing when every processing flag is off.
     */
    private void processTrace(Trace t, Shot s) {
        if (hasShiftTime == false && hasStatics == false 
            && hasMoveout == false && hasBandpassFilter == false)
            return;
      
        for (int i = 0; i < nSamples; i++)
            source[i] = getFloat(bytes,240 + i*4);
        
        processTrace(source, destination, t, s);
        
        for (int i = 0; i < nSamples; i++) 
            putFloat(destination[i], bytes, 240 + i*4);
    }   
    
    /**
     * Steps run in the order band-pass, fixed shift, statics, moveout. Each reads src and writes
     * dst, and dst is copied back into src only when a later step follows, so the final result
     * always ends in dst.
     */
    private void processTrace(float[] src, float[] dst, Trace t, Shot s) {
	    if (hasBandpassFilter) {
	        if (isValidTrace(src)) {
			    float[] result = filter.apply(src, src.length);
			    System.arraycopy(result, 0, dst, 0, result.length);
			} else {
			    Arrays.fill(dst, 0);
			}
			
			if (hasShiftTime || hasStatics || hasMoveout) {
	        	System.arraycopy(dst, 0, src, 0, dst.length);
	        }
	    } 
	    
	    if(hasShiftTime) {
	        t.moveoutTime += shiftTime(src, dst);
	        if (hasStatics || hasMoveout)
	        	System.arraycopy(dst, 0, src, 0, dst.length);
	    }
	    
	    if(hasStatics) {
	        t.moveoutTime += staticMoveOut(src, dst, t.recZ, s.z);
	        if (hasMoveout)
	        	System.arraycopy(dst, 0, src, 0, dst.length);
	    }
	    
	    // Moveout subtracts its time, while the other shifts add theirs.
	    if(hasMoveout) 
	        t.moveoutTime -= velocityMoveOut(src, dst, t.d);
	}
    
    /**
     * Checks about 100 evenly spaced samples: 1000 samples are checked at every 10th index, and
     * fewer than 200 are checked at every index. A NaN or an all-zero sum marks the trace invalid.
     */
    private boolean isValidTrace(float[] trace) {
        int len = trace.length;
        int n = len/100;
        if (n == 0) n = 1;
        
        float sum = 0f;
        for (int i = 0; i < len; i += n) {
            if (Float.isNaN(trace[i]))
                return false;
            
            sum += Math.abs(trace[i]);
        }
        
        if (sum == 0f)
            return false;
        
        return true;
    }
    
    /**
     * Pulls the trace earlier by offset/velocity. Offset 1000, velocity 500 and dt 0.5 give time 2
     * and index 4, so dst[j] = src[j+4] with the last 4 zeroed; a shift of the whole length or
     * more zeroes everything.
     */
    private float velocityMoveOut(float[] sArray, float[] dArray, float traceOffset) {
        int size = sArray.length;
        float time = traceOffset/moveoutVelocity;
        int index = (int)(time/dt);
                
        if (index < size) {
            for (int j = 0; j < size - index; j++)
                dArray[j] = sArray[j + index];

            for (int j = size - index; j < size; j++)
                dArray[j] = 0f;
        } else {
            for (int j = 0; j < size; j++) 
                dArray[j] = 0f;
        }
       
        return time;
    }
    
    /**
     * Sums receiver and shot corrections to finalDatum. Datum 100, receiver z 40, shot z 60 and
     * velocity 10 give 6 + 4 = 10, which with dt 2 delays the trace 5 samples.
     */
    private float staticMoveOut(float[] sArray, float[] dArray, float traceZ, float shotZ) {
        float time = (finalDatum - traceZ)/repVelocity;
        time += (finalDatum - shotZ)/repVelocity;
        int index = (int)(time/dt);
        
        shift(sArray, dArray, index);
        return time;
      
    }
    
    /**
     * The sample shift is truncated toward zero, but the full shiftTime is returned for
     * moveoutTime.
     */
    private float shiftTime(float[] sArray, float[] dArray) {
        int index = (int)(shiftTime/dt);
        shift(sArray, dArray, index);
        return shiftTime;
    }
    
    /**
     * A positive index delays and a negative one advances, zero-filling the vacated end and
     * clamping the amount to the length. With size 5, index 2 gives [0,0,s0,s1,s2] and index -2
     * gives [s2,s3,s4,0,0].
     */
    private void shift(float[] sArray, float[] dArray, int index) {
        int size = sArray.length;
        if (index > 0) {
            if (index > size) index = size;

            for (int j = 0; j < index; j++)
                dArray[j] = 0f;
            for (int j = index; j < size; j++)
                dArray[j] = sArray[j - index];
        } else {
            if (size + index < 0) index = - size;

            for (int j = 0; j < size + index; j++)
                dArray[j] = sArray[j - index];
            for (int j = size + index; j < size; j++)
                dArray[j] = 0f;
        }
    }
    
}
