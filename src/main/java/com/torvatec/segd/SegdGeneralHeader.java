package com.torvatec.segd;

import com.torvatec.util.ByteUtil;

import java.io.IOException;
import java.io.RandomAccessFile;

/** reads the general header of a SEG-D file. */
public class SegdGeneralHeader {
    private final int BIT_SHIFT = Byte.SIZE / 2;
    private final int BIT_MASK = 0x0F;
    private int BCD_FFF = 1665;
    
    /** file number, from header block #1,bytes 1-2,bit0-16. */
    public int fieldNum;
    /** format code. */
    public int format;
    /** year, from header block #1,byte 11,blk[10]. */
    public short year;
    /** number of blocks in general header. */
    public short block;
    /** recording day of year, from header block #1,bytes 12-13. */
    public short days;
    /** hour, from header block #1,byte 14,blk[13]. */
    public short h;
    /** minute, from header block #1, byte 15, blk[14]. */
    public short mi;
    /** sec, from header block #1, byte 16, blk[15]. */
    public short se;
    /** scans per block exponent, from header block #1, bytes 24-25. */
    public short sb;
    /** record type, from header block #1, byte 26. */
    public short z_r1;
    /** record length, from header block #1, bytes 26-27. */
    public short r;
    /** number of scan types per record, from header block #1, byte 28, blk[27]. */
    public short str;
    /** number of channel sets per scan type, from header block #1, byte 29, blk[28]. */
    public short cs;
    /** numeber of blocks in each skew block sequence, from header block #1, byte 30,blk[29]. */
    public short sk;
    /** extended header blocks, from header block #1, byte 31, blk[30]. */
    public short ec;
    /** external header blocks, from header block #1, byte 32, blk[31]. */
    public short ex;
    /** polarity. */
    public short psbx;
    /** manufacturer's code from general header block#1, bytes 17~19, decoded as digits. */
    public String mcode;
    /** bytes per scan, from header block #1, bytes 20-22. */
    public int serial;
    /** base scan interval, from header block #1, byte 23. */
    public float interval;
    /** file start time. */
    public float start;
    /** file ending time. */
    public float end;
    /** number of data samples. */
    public int nsamples;
    /** number of traces. */
    public int ntraces;
    /** seg-d reversion number, from header block #2, 11-12. */
    public String revision;
    /** general trailer, number of blocks, from header block #2, bytes 13-14, bit 97-112. */
    public int gtnb;
    /** extended record length (ms), from header block #2, bytes 15-17. */
    public int exLength;
    /** units of measurement. */
    public int unit;

    public int channelType;
    public int identificationCode;
    public float channelGain;
    public int sourceLine;
    public int sourcePoint;
    public int sourcePointIndex;

    public int[] receiverLine;
    public int[] receiverPoint;
    public int[] receiverPointIndex;

    public int[] trace_num;
    public int[] sensor_type;
    /** channel set of each trace. */
    public short[] chan_set;
    /** true where the trace is not an auxiliary trace. */
    public boolean[] notAux;
    /** trace data, [ntraces,nsamples]. */
    public float[][] traces;
    /** input minimum amplitude. */
    public float minAmp;
    /** input maximum amplitude. */
    public float maxAmp;
	
	public void dispose() {
		receiverLine = null;
	    receiverPoint = null;
	    receiverPointIndex = null;
	    trace_num = null;
	    sensor_type = null;
	    chan_set = null;
	    notAux = null;
	    traces = null;
	}

    private byte[] bloc1;
    private byte[] byte4;
    private byte[] byte3;
    private byte [] byte2;

    public SegdGeneralHeader() {
    	bloc1 = new byte[32];
        byte4 = new byte[4];
        byte3 = new byte[3];
        byte2 = new byte[2];
    }

    /** allocates the per-trace arrays when they are missing or too small. */
    public void initVariables() {
        if(receiverLine==null||receiverLine.length<ntraces)
            receiverLine = new int[ntraces];
        if(receiverPoint==null||receiverPoint.length<ntraces)
            receiverPoint = new int[ntraces];
        if(receiverPointIndex==null||receiverPointIndex.length<ntraces)
            receiverPointIndex = new int[ntraces];
        if(trace_num==null||trace_num.length<ntraces)
            trace_num = new int[ntraces];
        if(sensor_type==null||sensor_type.length<ntraces)
            sensor_type = new int[ntraces];
        if(traces==null||traces.length<ntraces||traces[0].length<nsamples) {
        	traces = new float[ntraces][nsamples];
        }
        if(chan_set==null||chan_set.length<ntraces)
            chan_set = new short[ntraces];
        if(notAux==null||notAux.length<ntraces)
            notAux = new boolean[ntraces];
        minAmp = Float.POSITIVE_INFINITY;
        maxAmp = Float.NEGATIVE_INFINITY;
    }
    
    public String err = null;

    /**
     * reads the general header and the channel set descriptors.
     */
    public void readSegdHeader(String input, boolean verbose) throws IOException {
        try (RandomAccessFile reader = new RandomAccessFile(input, "r")) {
            reader.seek(0L);

            err = "Error to read Header Block 1";
            showHeader1(reader, verbose);
            err = "Error to read Header Block 2";
            showHeader2(reader, verbose);
            err = "Error to read Channel Set";
            showChannelSet(reader, verbose);
        }
        err = null;
    }

	private void showHeader1(RandomAccessFile reader, boolean verbose) throws IOException {
        //1. read params from header block #1
        //a) get fileNumber-bytes 1~2, bit0-16, get format

		reader.read(bloc1);
		
        fieldNum = convertBCD(bloc1[0], bloc1[1]);
        if(verbose) System.out.println("File Number : " + fieldNum);
        format = convertBCD(bloc1[2], bloc1[3]);
        if(verbose) System.out.println("Format Code : " + format);

        //b)get days,hour,minutes,second
        year = convertBCD(bloc1[10]);
        if(year < 30) year += 2000;
        else year += 1900;
        if(verbose) System.out.println("Year : " + year);
        
        block = convertBCD((byte) ((bloc1[11]>>BIT_SHIFT)&0xF));
        if(verbose) System.out.println("Number of Blocks in General Header: " + block);
        byte2[0] = (byte)(bloc1[11]&0xF);
        byte2[1] = bloc1[12];
        days = (short) convertBCD(byte2[0], byte2[1]);
        if(verbose) System.out.println("Julian Days : " + days);
        h = convertBCD(bloc1[13]);
        mi = convertBCD(bloc1[14]);
        se = convertBCD(bloc1[15]);
        if(verbose) System.out.println("Hour : " + h +"    Minute : "+mi+ "    Second : " + se);
        byte3[0] = bloc1[16];
        byte3[1] = bloc1[17];
        byte3[2] = bloc1[18];
                
        mcode = decodeAsString(byte3);
        if(verbose) System.out.println("Manufacturers Code : "+mcode);

        //bytes 20-22, use 3 bytes to fill in byte3
        byte3[0] = bloc1[19];
        byte3[1] = bloc1[20];
        byte3[2] = bloc1[21];
        serial = Integer.parseInt(decodeAsString(byte3));
        if(verbose) System.out.println("Bytes per Scan : "+serial);

        short intH  = convertBCD((byte) ((bloc1[22]>>BIT_SHIFT)&0xF));
        short intL = convertBCD((byte) (bloc1[22]&0xF));
        interval = (intH + (intL / 16f));
        if(verbose) System.out.println("Base Scan Interval : " + interval);
        //e)polarity,for shot
        psbx = (short)(bloc1[23]>>BIT_SHIFT&0xF);
        if(verbose) System.out.println("Polarity : " + psbx);
        //g)scans per block exponent
        byte2[0] = (byte)(bloc1[23]&0xF);
        byte2[1] = bloc1[24];
        sb = ByteUtil.getShort(byte2, 0);
        if(verbose) System.out.println("Scans per Block Exponent : " + sb);

        z_r1 = convertBCD((byte) ((bloc1[25]>>BIT_SHIFT&0xF)));
        if(verbose) System.out.println("Record Type : " + z_r1);
        byte2[0] = (byte)(bloc1[25]&0xF);
        byte2[1] = bloc1[26];
        r = ByteUtil.getShort(byte2, 0);
        if(verbose) System.out.println("Record Length : " + r);
        str = convertBCD(bloc1[27]);
        if(verbose) System.out.println("Scan Types per Record : " + str);
        cs = convertBCD(bloc1[28]);
        if(verbose) System.out.println("Channel Sets per Scan Type : " + cs);
        sk = convertBCD(bloc1[29]);
        if(verbose) System.out.println("Skew Blocks : " + sk);
        ec = convertBCD(bloc1[30]);
        if(verbose) System.out.println("Extended Header Block : "+ec);
        ex = convertBCD(bloc1[31]);
        if(verbose) System.out.println("External Header Block : "+ex);
    }

	private void showHeader2(RandomAccessFile reader, boolean verbose) throws IOException {
        // header block #2; all-F BCD values in block #1 mean the value is stored here
		if(block > 0) {
	        reader.read(bloc1);
	        if(fieldNum == 16665) {
	        	fieldNum = ByteUtil.get3BytesInt(bloc1, 0);
	            if(verbose) System.out.println("#2: Expanded File Number: "+fieldNum);
	        }
	        if(cs == 165) {
	        	cs = (short)ByteUtil.getUnsignedShort(bloc1, 3);
	            if(verbose) System.out.println("#2: Extended Channel Sets per Scan Types: "+cs);
	        }
	        if(ec == 165) {
	        	ec = (short)ByteUtil.getUnsignedShort(bloc1, 5);
	            if(verbose) System.out.println("#2: Extended Header Blocks: "+ec);
	        }
	        if(ex == 165) {
	        	ex = (short)ByteUtil.getUnsignedShort(bloc1, 7);
	            if(verbose) System.out.println("#2: External Header Blocks: "+ex);
	        }
	        revision = bloc1[10] + "."+bloc1[11];
	        if(verbose) System.out.println("SEGD Reversion Number: " + revision);
	        gtnb = ByteUtil.getShort(bloc1, 12);
	        if(verbose) System.out.println("General Trailer, Number of Blocks: " + gtnb);
	        exLength = ByteUtil.get3BytesInt(bloc1, 14);
	        if(verbose) System.out.println("Extended Record Length (ms) : " + exLength);
	        unit = convertBCD(bloc1[19]);
	        if(verbose) System.out.println("Units of Measurement : " + unit);

	        reader.skipBytes((block - 1) * 32);
		}
	}
	
	private void showChannelSet(RandomAccessFile reader, boolean verbose) throws IOException {
	    // sum the channels of all channel set descriptors, skipping the skew blocks of each scan type
		int n_chan = 0;
		for (int i_scan = 0; i_scan < str; i_scan++) {
			for (int i_cs = 0; i_cs < cs; i_cs++) {
                 reader.read(bloc1);
                 n_chan = n_chan + convertBCD(bloc1[8], bloc1[9]);
                 if (i_scan == 0 && i_cs == 0) {
                    byte4[0] = (byte)0;
                     byte4[1] = (byte)0;
                     byte4[2] = bloc1[2];
                     byte4[3] = bloc1[3];
                     start = ByteUtil.getInt(byte4, 0) * 2;
                     byte4[0] = (byte)0;
                     byte4[1] = (byte)0;
                     byte4[2] = bloc1[4];
                     byte4[3] = bloc1[5];
                     end = ByteUtil.getInt(byte4, 0) * 2;
                     if(verbose) System.out.println("Start Time: "+start+"    End Time: "+end);
                 }
              }
		      reader.skipBytes(sk * 32);
	    }

        ntraces = n_chan;
        nsamples = Math.round((end - start)/ interval);
        if(verbose) System.out.println("Traces per File: " + ntraces);
        if(verbose) System.out.println("Samples per Trace: " + nsamples);
        long leng = reader.length();
        if(verbose) System.out.println("File Length: " + leng);
	}

    /**
     * convert two BCD bytes to int.
     */
    public int convertBCD(byte b0, byte b1) {
        int val = 0;
              
        val = 1000 * (byte) ((b0 >> BIT_SHIFT) & BIT_MASK);
        val += 100 * (byte) (b0 & BIT_MASK);
        val += 10 * (byte) ((b1 >> BIT_SHIFT) & BIT_MASK);
        val += (byte) (b1 & BIT_MASK);
        return val;
    }

    /**
     * convert a BCD byte to short.
     */
    public short convertBCD(byte b1) {
        short val = 0;

        val += 10 * (byte) ((b1 >> BIT_SHIFT) & BIT_MASK);
        val += (byte) (b1 & BIT_MASK);
        return val;
    }

    /**
     * Decode bytes as String, two characters per byte.
     */
    public String decodeAsString(final byte[] bytes) {
        char tmpChar[] = new char[(bytes.length) << 1];
        decodeBytes(bytes, tmpChar);
        return (String.valueOf(tmpChar));
    }

    /** binary to string. */
    public void decodeBytes(final byte[] bytes, final char[] results) {
        // copy contents and decode
        int offset = 0;
        for (byte aByte : bytes) {
            results[offset++] = decodeByte((byte) (0x000F & aByte >> BIT_SHIFT));
            results[offset++] = decodeByte((byte) (0x000F & aByte));
        }

    }

    /** converts a digit value to its character. */
    public char decodeByte(final byte digit) {
        // just add 48 ('0')
        return (char) (48 + digit);
    }

    /**
     * checks that the value is a single decimal digit.
     */
    public final void checkByteValue(final byte digit) {
        if (!(digit >= 0 && digit <= 9)) {
            throw new IllegalArgumentException("Byte value is out of range");
        }
    }
}
