package com.torvatec.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * <p>
 * Generates SEGY file information for display. User may request information
 * such as number of traces etc.
 * </p>
 */
public class SEGYInfoGenerator {
    /* Byte length of global SEG-Y header. */
    public static final int GLOBAL_SEGYHEADER_LENGTH = 3600;

    /* Byte length of trace header for SEG-Y */
    public static final int SEGY_TRACEHEADER_LENGTH = 240;

    /* Byte length of every field value for SEG-Y */
    public static final int SEGY_FIELD_LENGTH = 4;

    /**
     * Constant that represents the orientation of the display. It is along x
     * direction.
     */
    public static final int X_ORIENTATION = 0;

    /**
     * Constant that represents the orientation of the display. It is along Y
     * direction.
     */
    public static final int Y_ORIENTATION = 1;

    /* The X coordinate of ensemble */
    public static final int GROUP_X = 80;

    /* The Y coordinate of ensemble */
    public static final int GROUP_Y = 84;

    /** number of trace along x direction. */
    private int nX = -1;

    /** number of trace along y direction. */
    private int nY = -1;

    /** number of point along v direction. */
    private int nV = -1;

    /** number of samples along z direction. */
    private int nZ = -1;

    /** The minimum velocity. */
    private float minV = Float.MAX_VALUE;

    /** Start position value along x direction. */
    private float minX = Float.MAX_VALUE;

    /** The interval velocity. */
    private float intervalV = -1.0f;

    /** Start position value along y direction. */
    private float minY = Float.MAX_VALUE;

    /** Start position value along z direction. */
    private float minZ = Float.MAX_VALUE;

    /** Interval value along X direction. */
    private float intervalX = -1.0f;

    /** Interval value along Y direction. */
    private float intervalY = -1.0f;

    /** Interval value along Z direction. */
    private float intervalZ = -1.0f;

    /** Listener whose purpose is to monitor the progress of information scan. */
    private SEGYInfoGeneratorListener listener = null;

    /** The display orientation in which the SEGY is displayed. */
    private int displayOrientation = -1;

    /** Whether the scan is forced regardless of it is TorvaTec segy or not. */
    private boolean forcedToScan = false;

    /** Scaling value for trace header values. */
    private float scaler = 1.0f;

    /**
     * Minimum amplitude. Because the amplitudes in difference cells could be
     * different, the real minimum amplitude value is defined to be the minimum
     * value among all the amplitudes.
     */
    private float minAmp = Float.MAX_VALUE;

    /**
     * Maximum amplitude. Because the amplitudes in difference cells could be
     * different, the real maximum amplitude value is defined to be the maximum
     * value among all the amplitudes.
     */
    private float maxAmp = -Float.MAX_VALUE;

    /** Current loaded data sgy */
    private String sgy = null;

    /** The total length of the binary sgy data file */
    private long fileLength = 0;

    /** A random accessor of the binary sgy data file */
    private RandomAccessFile reader = null;

    /** Data Format Code */
    private int dataFormat = 1;

    /*
     *  Constructors.
     */

    /**
     * Constructor.
     *
     *
     * @param sgyFileName  the sgy filename.
     * @param listener To be notified the progress.
    */
    public SEGYInfoGenerator(String sgyFileName,
        SEGYInfoGeneratorListener listener) throws Exception {
        // Delegates with force false, so a file whose header passes the isTorvaTecSEGY checks is
        // read from its header block and not scanned.
        this(sgyFileName, listener, false);
    }

    /**
     * Constructor.
     * @param sgyFileName  the sgy filename.
     * @param listener To be notified the progress.
     * @param force Whether to force a scan of the file.
     * If force=false, means regardless of the generation method, just use the
     * information in the TorvaTec SEGY header. This method is much more faster
     * than scanning to get the informtion.
     */
    @SuppressWarnings({"ResultOfMethodCallIgnored"})
    public SEGYInfoGenerator(String sgyFileName,
        SEGYInfoGeneratorListener listener, boolean force) throws Exception {
        sgy = sgyFileName;
        this.listener = listener;

        forcedToScan = force;

        File sgyFile = new File(sgyFileName);

        // A missing path or a directory throws before any file is opened, so no reader is left
        // behind to close.
        if (sgyFile.exists() && !sgyFile.isDirectory()) {
            reader = new RandomAccessFile(sgyFile, "r");
        } else {
            throw new Exception(sgyFileName + " is not a valid file.");
        }

        try {
            // read data format code from the file, bytes 3225-3226
            reader.seek(0xc80 + 24);
            // 0xc80 is 3200, the start of the binary file header, so this reads the data format code.
            // The code is kept for getDataFormat only; every read in this class treats samples as
            // 4-byte values.
            dataFormat = reader.readShort();

            // assume data format is valid.
            fileLength = reader.length();

            // extractInfo reads through reader, and reader stays open afterwards. The caller must call
            // closeReader or take the reader through getReader.
            extractInfo();
        } catch (Exception e) {
            closeReader();
            throw e;
        }
    }

    /**
     * Closes the reader once; later calls do nothing, and getReader returns null afterwards.
     * Errors on close are dropped.
     */
    public void closeReader() {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                // Ignore.
            }

            reader = null;
        }
    }

    /**
     * Set listener for information scan.
     * @param l the given listener.
     */
    public void setSEGYInfoGeneratorListener(SEGYInfoGeneratorListener l) {
        // A null listener is ignored, so a listener already set cannot be cleared this way.
        if (l != null) {
            listener = l;
        }
    }

    /**
     * Extracts the information of the sgy file.
     * @exception Exception If an unexpected condition happens.
     */
    private void extractInfo() throws Exception {
        // isTorvaTecSEGY runs first even when forcedToScan is set, because it loads nZ and scaler,
        // which the scan needs. Swapping the two operands would skip it on a forced scan.
        if (isTorvaTecSEGY() && (!forcedToScan)) {
            // Notice isTorvaTecSEGY has changed nZ. So this conditional is valid.
            extractInfoAsTorvaTec();
        } else {
            extractInfoAsCommon();
        }

        // A single-point axis has no spacing to measure, so its interval is set to 1 rather than
        // left at -1 or a header value.
        if (nV == 1) {
            intervalV = 1;
        }

        if (nX == 1) {
            intervalX = 1;
        }

        if (nY == 1) {
            intervalY = 1;
        }

        if (nZ == 1) {
            intervalZ = 1;
        }
    }

    /**
     * Extracts the information of the sgy file as regular format.
     * In other words, using regular scan to get the information of sgy.
     *
     * The TorvaTec SEGY format encodes all the information needed in the
     * file header, but the SEG-Y standard does not require this.
     * For SEGY files that only comply with the standard, we need to scan the
     * file.
     *
     *
     * @exception Exception If unexpected condition happens.
     */
    private void extractInfoAsCommon() throws Exception {
        // nZ comes from the binary header read in isTorvaTecSEGY. With no samples no trace length
        // can be formed, so every count stays -1.
        if (nZ < 1) {
            // No samples per trace.
            return;
        }

        // Samples count as 4 bytes each. With nZ = 1000 a trace is 240 + 4000 = 4240 bytes, and a
        // file of 3600 + 100 * 4240 bytes holds 100 traces. A trailing partial trace is dropped.
        int traceLen = SEGY_TRACEHEADER_LENGTH + nZ * SEGY_FIELD_LENGTH;
        int nTraces = (int) ((fileLength - GLOBAL_SEGYHEADER_LENGTH) / traceLen);

        // Start from the first trace after file header.
        int firstTraceIndex = GLOBAL_SEGYHEADER_LENGTH;

        // The second trace.
        int secondTraceIndex = GLOBAL_SEGYHEADER_LENGTH + traceLen;

        // Compares the first two traces and also sets intervalY or intervalX from their coordinate
        // step.
        displayOrientation = checkOrientation(firstTraceIndex, secondTraceIndex);

        float cha = 0;

        // Y_ORIENTATION means y changes fastest: traces are counted until group X first increases,
        // which gives nY and the X spacing. X_ORIENTATION is the mirror case. Only an increase is
        // detected. If the coordinate never increases, or the orientation is -1, nX and nY both
        // stay -1 and no amplitudes are scanned.
        switch (displayOrientation) {
            case Y_ORIENTATION:

                float oldFirstX = getGroupX(firstTraceIndex);

                for (int i = 0; i < nTraces; i++) {
                    cha = getGroupX(firstTraceIndex + i * traceLen) - oldFirstX;

                    if (cha > 0) {
                        nY = i;
                        intervalX = cha;

                        break;
                    }
                }

                break;

            case X_ORIENTATION:

                int oldFirstY = getGroupY(firstTraceIndex);

                for (int i = 0; i < nTraces; i++) {
                    cha = getGroupY(firstTraceIndex + i * traceLen) - oldFirstY;

                    if (cha > 0) {
                        nX = i;
                        intervalY = cha;

                        break;
                    }
                }

                break;

            default:

                // Do nothing.
                break;
        }

        // With 100 traces and nX = 10, nY = 10. Remainder traces are ignored.
        if (nX > 0) {
            nY = nTraces / nX;
        } else if (nY > 0) {
            nX = nTraces / nY;
        }

        // start X coordinate.
        minX = getGroupX(firstTraceIndex);

        // start Y coordinate.
        minY = getGroupY(firstTraceIndex);

        // interval time between trace pointers, in microseconds.
        reader.seek(0xc80 + 16);
        // The header holds microseconds, and dividing by 1000 turns them into milliseconds: 4000
        // gives 4 and 2500 gives 2.5.
        intervalZ = reader.readUnsignedShort() / 1000f;

        intervalV = 1;

        minV = 0;

        // Start depth z.
        reader.seek(0xc80 + 26);
        // This is read as a signed 2-byte value and used as the start of z. minZ is never
        // multiplied by scaler.
        minZ = reader.readShort();

        nV = 1;


        // One trace's sample bytes, reused for every trace.
        byte[] bf = new byte[nZ * SEGY_FIELD_LENGTH];

        // Traces are read back to back from here, nX per row for nY rows. Each step must advance
        // exactly one header plus one sample block.
        reader.seek(firstTraceIndex);

        // x orientation.
        for (int i = 0; i < nY; i++) {
            if (listener != null) {
                // Progress is reported after every tenth row, as 10, 20, ... out of nY. The final
                // (-1, -1) call marks the end of the scan.
                if (i % 10 == 9) {
                    listener.updateInfoScanProgress(i + 1, nY);
                }
            }

            for (int j = 0; j < nX; j++) {
                reader.skipBytes(SEGY_TRACEHEADER_LENGTH);
                reader.read(bf);
                setMinAndMaxAmp(bf);
            }
        }

        if (listener != null) {
            listener.updateInfoScanProgress(-1, -1);
        }

        // Coordinates and spacings were taken from raw integer header values and are scaled only
        // here, after the amplitude scan. z values are not scaled.
        if (scaler == 1f) {
            return;
        }

        minX *= scaler;
        minY *= scaler;
        intervalX *= scaler;
        intervalY *= scaler;
    }

    /**
     * Based on the given buffer, find out the minimum and maximum amplitude.
     * @param bytes amplitude values.
     */
    public void setMinAndMaxAmp(byte[] bytes) {
        // Widens minAmp and maxAmp over the first nZ samples of bytes, each taken as a big-endian
        // 4-byte IEEE float. bytes must hold at least nZ * 4 bytes. Earlier results are kept, so
        // repeated calls accumulate.
        float value = Float.MAX_VALUE;

        for (int i = 0; i < nZ; i++) {
            value = typecastToFloat(bytes, i * SEGY_FIELD_LENGTH);

            if (minAmp > value) {
                minAmp = value;
            }

            if (maxAmp < value) {
                maxAmp = value;
            }
        }
    }

    /**
    * Concert bytes to float.
    *
    * @return The float value
    * @param  source   The source byte array
    * @param  offset   The offset in the source array
    */
    public static float typecastToFloat(byte[] source, int offset) {
        // Reinterprets the bits, not the numeric value: bytes 3F 80 00 00 give 1.0f.
        int byte_val = typecastToInt(source, offset);
        float ret_float = Float.intBitsToFloat(byte_val);
        return ret_float;
    }

    /**
    * Concert bytes to integer.
    *
    * @return The integer value
    * @param  source   The source byte array
    * @param  offset   The offset in the source array
    */
    public static int typecastToInt(byte[] source, int offset) {

        // Big-endian: the byte at offset is the most significant, and four bytes from offset must
        // exist. Masking with 0xff stops sign extension, so bytes 00 00 01 02 give 258.
        return ((source[offset] & 0xff) << 24) |
            ((source[offset + 1] & 0xff) << 16) |
            ((source[offset + 2] & 0xff) << 8) | (source[offset + 3] & 0xff);
    }

    /**
     * Reads the 4-byte value at GROUP_Y within the trace header that starts at byte i. The reader
     * position moves.
     */
    private int getGroupY(int i)
        throws Exception {
        reader.seek(i + GROUP_Y);

        return reader.readInt();
    }

    /**
     * Reads the 4-byte value at GROUP_X within the trace header that starts at byte i. The reader
     * position moves.
     */
    private int getGroupX(int i)
        throws Exception {
        reader.seek(i + GROUP_X);

        return reader.readInt();
    }

    /**
     * This method need to be defined, as the SEGSY file format standard is not
     * strict (or easy) enough so that we can easily tell which one is crossline
     * view based on the two traces given.
     * Tries to get the orientation based on the existing two traces.
     * @param firstTraceIndex first trace start index.
     * @param secondTraceIndex second trace start index.
     * @return The orientation in a number.
     * @throws Exception An IOException happens.
     */
    private int checkOrientation(int firstTraceIndex, int secondTraceIndex)
        throws Exception {
        int firstX;
        int firstY;
        int secondX;
        int secondY;

        try {
            // GROUP_X and GROUP_Y are adjacent (80 and 84), so one seek reads both coordinates in
            // order.
            reader.seek(firstTraceIndex + GROUP_X);

            firstX = reader.readInt();
            firstY = reader.readInt();

            reader.seek(secondTraceIndex + GROUP_X);

            secondX = reader.readInt();
            secondY = reader.readInt();

            // Equal X means the second trace moved in y, so y varies fastest. If both coordinates
            // match, Y_ORIENTATION is returned with intervalY 0.
            if (firstX == secondX) {
                intervalY = secondY - firstY;

                return Y_ORIENTATION;
            } else if (firstY == secondY) {
                intervalX = secondX - firstX;

                return X_ORIENTATION;
            } else {
                // -1 means the two traces share neither coordinate. The scan then finds no counts.
                return -1;
            }
        } catch (IOException e) {
            throw new Exception("Cannot check the orientation for the file: " +
                sgy);
        }
    }

    /**
     * Extracts the information of the sgy file as TorvaTec SEGY format.
     * @exception Exception If unexpected happens.
     */
    private void extractInfoAsTorvaTec() throws Exception {
        try {
            // 0xce4 is byte 3300. The values follow each other as 4-byte big-endian fields, so the
            // read order here defines the layout: nY, nV, nX, one skipped int, then ten floats.
            // isTorvaTecSEGY tests the same words at 3300 to 3312.
            reader.seek(0x0ce4);
            nY = reader.readInt();
            nV = reader.readInt();
            nX = reader.readInt();

            // Unknown field, ignored.
            reader.readInt();

            minV = reader.readFloat();
            minX = reader.readFloat();
            minZ = reader.readFloat();
            intervalV = reader.readFloat();
            intervalX = reader.readFloat();
            intervalZ = reader.readFloat();
            minY = reader.readFloat();
            intervalY = reader.readFloat();

            minAmp = reader.readFloat();
            maxAmp = reader.readFloat();
        } catch (IOException e) {
            throw new Exception("Cannot read the file: " + sgy);
        }
    }

    /**
     * Returns whether the file is TorvaTec SEGY. It does not check if the file
     * header is valid for TorvaTec, but check whether nZ equals to nSample.
     * @return true if the nZ stored in SEGY equals to nSmaple (1st
     * parameter for SEGY). Other wise, return false.
     */
    private boolean isTorvaTecSEGY() {
        // Besides answering, this sets nZ and scaler. nZ is loaded before any early return, so the
        // scan path always has it.
        int xLoc = 0;
        int yLoc = 0;
        int nRMOs = 0;
        int nSample1 = 0;

        try {
            // Coordinate scalar of the first trace header.
            reader.seek(GLOBAL_SEGYHEADER_LENGTH + 70);
            // A negative scalar means divide, so -100 gives 0.01. A positive scalar multiplies as
            // is.
            scaler = (float) reader.readShort();

            if (scaler < 0) {
                scaler = -1 / scaler;
            } else if (scaler == 0) {
                scaler = 1;
            }

            reader.seek(3312);
            nSample1 = reader.readInt();

            reader.seek(3220);
            nZ = reader.readUnsignedShort();

            // Compares the standard samples-per-trace count with the int at 3312. Any failing test
            // below sends the file to the plain scan.
            if (nSample1 != nZ) {
                return false;
            }

            reader.seek(3308);
            xLoc = reader.readInt();

            if (xLoc == 0) {
                return false;
            }

            reader.seek(3300);
            yLoc = reader.readInt();

            if (yLoc == 0) {
                return false;
            }

            reader.seek(3304);
            nRMOs = reader.readInt();

            // True only when every check passed and the int at 3304 is exactly 1.
            if (nRMOs == 1) {
                return true;
            }

            return false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns the interval value of traveltime or velocity point along y
     * direction.
     *
     * @return the interval of velocity point.
     */
    public float getIntervalV() {
        return intervalV;
    }

    /**
     * Returns the interval value of trace along x direction.
     *
     * @return the interval of trace along x direction.
     */
    public float getIntervalX() {
        return intervalX;
    }

    /**
     * Returns the interval value of trace along y direction.
     *
     * @return the interval of trace along y direction.
     */
    public float getIntervalY() {
        return intervalY;
    }

    /**
     * Returns the interval value of trace along z direction.
     *
     * @return the interval of trace along z direction.
     */
    public float getIntervalZ() {
        return intervalZ;
    }

    /**
     * Returns the maximum amplitude.
     *
     * @return the maximum amplitude.
     */
    public float getMaxAmp() {
        return maxAmp;
    }

    /**
     * Returns the minimum amplitude.
     *
     * @return the minimum amplitude.
     */
    public float getMinAmp() {
        return minAmp;
    }

    /**
     * Returns the minimum velocity value along velocity direction.
     *
     * @return the minimum velocity.
     */
    public float getMinV() {
        return minV;
    }

    /**
     * Returns the start position along x direction.
     *
     * @return the start position along x direction.
     */
    public float getMinX() {
        return minX;
    }

    /**
     * Returns the start position along y direction.
     *
     * @return the start position along y direction.
     */
    public float getMinY() {
        return minY;
    }

    /**
     * Returns the start position along z direction.
     *
     * @return the minimum axis z.
     */
    public float getMinZ() {
        return minZ;
    }

    /**
     * Returns the number of velocity points.
     *
     * @return the number of velocity point.
     */
    public int getNV() {
        return nV;
    }

    /**
     * Returns the number of trace along x direction.
     *
     * @return the number of trace.
     */
    public int getNX() {
        return nX;
    }

    /**
     * Returns the number of trace along y direction.
     *
     * @return the number of trace.
     */
    public int getNY() {
        return nY;
    }

    /**
     * Returns the number of samples along z direction.
     *
     * @return the number of samples.
     */
    public int getNZ() {
        return nZ;
    }

    /**
     * Returns the sgy file name handled by this generator.
     * @return The current sgy.
     */
    public String getSgy() {
        return sgy;
    }

    /**
     * Returns the data format of the file.
     * 1:	4 byte IBM floating point
     * 2:	4 byte, two's complement integer
     * 3:	2 byte, two's complement integer
     * 5:	4 byte IEEE floating point
     * @return data format code.
     */
    public int getDataFormat() {
        return dataFormat;
    }

    /**
     * Returns the random accessor of the sgy data file. Note not only the
     * coordinates, but also the amplitudes can be read directly from it.
     * @return file accessor of this segy file data.
     */
    public RandomAccessFile getReader() {
        return reader;
    }

    /**
     * This is listener through which all the listeners can detect the progress
     * of the information scan.
     *
     */
    public interface SEGYInfoGeneratorListener {
        /**
         * Informs the caller of the updates to the progress.
         * @param current the current progress number.
         * @param total the total number of segments.
         */
        public void updateInfoScanProgress(int current, int total);
    }
}
