/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.segy;

import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jgeo.seismic.data.cgDataFormat;
import com.quavilio.jgeo.seismic.data.cgSeismicMetaData;
import com.quavilio.jgeo.seismic.data.cgSeismicReader;
import com.quavilio.jgeo.seismic.data.cgTraceData;
import com.quavilio.jgeo.seismic.data.cgTraceMetaData;
import com.quavilio.jgeo.seismic.util.cgRangeInt;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads a big-endian SEGY file: 3200-byte text header, 400-byte binary header (sample interval in
 * microseconds at byte 3216, samples per trace at 3220, data format at 3224), then traces of a
 * 240-byte header and the samples (1 IBM float, 2 int32, 3 int16, 5 IEEE float, 8 int8).
 */
public class cgSegyReader implements cgSeismicReader {
    public static final int TEXT_HEADER_LENGTH = 3200;
    public static final int BINARY_HEADER_LENGTH = 400;
    public static final int TRACE_HEADER_LENGTH = 240;

    private String fileName;
    private cgDataFormat dataFormat;
    private RandomAccessFile file;
    private int formatCode;
    private int bytesPerSample;
    private int samplesPerTrace;
    private int numberOfTraces;
    private cgSeismicMetaData metaData;

    public cgSegyReader(String f) throws IOException {
        this(f, new cgStandardSegyFormat());
    }

    public cgSegyReader(String f, cgDataFormat fmt) throws IOException {
        fileName = f;
        dataFormat = (fmt == null) ? new cgStandardSegyFormat() : fmt;
        file = new RandomAccessFile(f, "r");
        try {
            byte[] bin = new byte[BINARY_HEADER_LENGTH];
            file.seek(TEXT_HEADER_LENGTH);
            file.readFully(bin);
            int interval = getShort(bin, 16) & 0xffff;
            samplesPerTrace = getShort(bin, 20) & 0xffff;
            formatCode = getShort(bin, 24);

            byte[] th = new byte[TRACE_HEADER_LENGTH];
            double start = 0;
            if (file.length() >= TEXT_HEADER_LENGTH + BINARY_HEADER_LENGTH + TRACE_HEADER_LENGTH) {
                file.readFully(th);
                if (samplesPerTrace == 0) {
                    samplesPerTrace = getShort(th, 114) & 0xffff;
                }
                if (interval == 0) {
                    interval = getShort(th, 116) & 0xffff;
                }
                // delay recording time, milliseconds
                start = getShort(th, 108) / 1000.0;
            }

            switch (formatCode) {
            case 1:
            case 2:
            case 5:
                bytesPerSample = 4;
                break;
            case 3:
                bytesPerSample = 2;
                break;
            case 8:
                bytesPerSample = 1;
                break;
            default:
                throw new IOException(f + ": unsupported SEGY data format " + formatCode);
            }

            long traceLength = TRACE_HEADER_LENGTH + (long)samplesPerTrace * bytesPerSample;
            numberOfTraces = (int)((file.length() - TEXT_HEADER_LENGTH - BINARY_HEADER_LENGTH) /
               traceLength);
            metaData = new cgSeismicMetaData(numberOfTraces, samplesPerTrace, interval / 1.0e6,
               start, this);
        }
        catch (IOException e) {
            file.close();
            throw e;
        }
    }

    private static int getShort(byte[] b, int p) {
        return (short)(((b[p] & 0xff) << 8) | (b[p + 1] & 0xff));
    }

    private static int getInt(byte[] b, int p) {
        return ((b[p] & 0xff) << 24) | ((b[p + 1] & 0xff) << 16) | ((b[p + 2] & 0xff) << 8) |
           (b[p + 3] & 0xff);
    }

    /** IBM System/360 single precision to IEEE. */
    public static float ibmToFloat(int bits) {
        int mantissa = bits & 0x00ffffff;
        if (mantissa == 0) {
            return 0f;
        }
        int exponent = ((bits >>> 24) & 0x7f) - 64;
        double value = mantissa / 16777216.0 * Math.pow(16.0, exponent);
        return (float)((bits < 0) ? -value : value);
    }

    private long traceOffset(int id) {
        return TEXT_HEADER_LENGTH + BINARY_HEADER_LENGTH +
           (long)id * (TRACE_HEADER_LENGTH + (long)samplesPerTrace * bytesPerSample);
    }

    public String getFileName() {
        return fileName;
    }

    public cgDataFormat getDataFormat() {
        return dataFormat;
    }

    public cgSeismicMetaData getMetaData() {
        return metaData;
    }

    public cgTraceMetaData getTraceMetaData(int i) {
        byte[] th = new byte[TRACE_HEADER_LENGTH];
        try {
            synchronized (this) {
                file.seek(traceOffset(i));
                file.readFully(th);
            }
        }
        catch (IOException e) {
            throw new IllegalArgumentException("Cannot read trace header " + i + " of " + fileName);
        }
        return new cgTraceMetaData(dataFormat, th);
    }

    public boolean process(int id, cgRangeInt r, cgTraceData d) {
        return readTrace(id, r, d);
    }

    private synchronized boolean readTrace(int id, cgRangeInt r, cgTraceData d) {
        if (file == null || id < 0 || id >= numberOfTraces) {
            return false;
        }
        int first = 0;
        int last = samplesPerTrace - 1;
        if (r != null) {
            first = Math.max(0, r.getStart());
            last = Math.min(last, r.getEnd());
        }
        int n = Math.max(0, last - first + 1);
        byte[] buf = new byte[n * bytesPerSample];
        try {
            file.seek(traceOffset(id) + TRACE_HEADER_LENGTH + (long)first * bytesPerSample);
            file.readFully(buf);
        }
        catch (IOException e) {
            return false;
        }
        float[] s = d.getSamples();
        if (s == null || s.length != n) {
            s = new float[n];
        }
        for (int i = 0; i < n; i++) {
            int p = i * bytesPerSample;
            switch (formatCode) {
            case 1:
                s[i] = ibmToFloat(getInt(buf, p));
                break;
            case 2:
                s[i] = getInt(buf, p);
                break;
            case 5:
                s[i] = Float.intBitsToFloat(getInt(buf, p));
                break;
            case 3:
                s[i] = getShort(buf, p);
                break;
            default:
                s[i] = buf[p];
                break;
            }
        }
        d.setSamples(s);
        return true;
    }

    public cgRect getModelLimits() {
        return new cgRect(0, metaData.getStartValue(), numberOfTraces,
           metaData.getStartValue() + samplesPerTrace * metaData.getSampleRate());
    }

    public synchronized void close() {
        if (file != null) {
            try {
                file.close();
            }
            catch (IOException e) {
            }
            file = null;
        }
    }
}
