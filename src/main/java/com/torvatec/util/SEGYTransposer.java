package com.torvatec.util;

import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.JOptionPane;

/**
 * Transposes normal sgy to crossline sgy for 3d display.
 */
public class SEGYTransposer {
    /** Another name for x  direction.*/
    public static final int INLINE = 0;

    /** Another name for y  direction.*/
    public static final int CROSS_LINE = 1;

    /** Another name for z direction */
    public static final int TIME_SLICE = 2;

    /** Inline view string. */
    public static final String INLINE_STR = "Inline View";

    /** Cross line view string. */
    public static final String CROSS_LINE_STR = "Cross Line View";

    /** Time slice view string. */
    public static final String TIME_SLICE_STR = "Time Slice View";

    /** Time slice modifier */
    public static final String TIME_SLICE_MOD = "_slice";

    /** Cross line modifier */
    public static final String CROSS_LINE_MOD = "_xline";

    /** The extension name for sgy format.*/
    private static final String EXTENSION1 = "sgy";

    /** The extension name for segy format.*/
    private static final String EXTENSION2 = "segy";

    /** File header length indicates the header length of the seg file. It
     * normally is 3600 bytes.
     */
    public static final int FILE_HEADER_LENGTH = 3600;

    /** Trace header length of one trace.*/
    public static final int TRACE_HEADER_LEN = 240;

  /*
   * Data members.
   ***********************************************************************/

    /** SEGY file to transform.*/
    private String segy = null;

    /** number of trace along x direction. */
    private int nX = -1;

    /** number of trace along y direction. */
    private int nY = -1;

    /** number of samples along z direction. */
    private int nZ = -1;

    /** The start position value along x direction. */
    private float minX = Float.MAX_VALUE;

    /** The start position value along y direction. */
    private float minY = Float.MAX_VALUE;

    /** The start position value along z direction. */
    private float minZ = Float.MAX_VALUE;

    /** The value interval along x direction. */
    private float intervalX = -1.0f;

    /** The value interval along y direction. */
    private float intervalY = -1.0f;

    /** The value interval along z direction. */
    private float intervalZ = -1.0f;

    /** The display orientation in which the SEGY is displayed. */
    private int displayOrientation = -1;

    /** Listener to transposition. */
    private TransposeListener transposeListener = null;

    /** Listener for segy info scanning. */
    private SEGYInfoGenerator.SEGYInfoGeneratorListener infoListener = null;

    /*
     * Constructors.
     *************************************************************************/

    /**
     * Constructor.
     */
    public SEGYTransposer() {
    }

    /**
     * Constructor.
     * @param segy the segy file to handle.
     * @param l the listener for segy info scanning.
     * @throws  Exception if segy has some problems.
     */
    public SEGYTransposer(String segy, SEGYInfoGenerator.SEGYInfoGeneratorListener l)
        throws Exception {
        // The listener is set first because setSEGY scans the file at once and reports progress to
        // it.
        setSegyInfoListener(l);
        setSEGY(segy);
    }

    /*
     * Public methods
     ****************************************************************************************/

    /**
     * Set the transposition listener.
     * @param l the given listener.
     */
    public void setTransposeListener(TransposeListener l) {
        // A null listener is ignored, so one already set cannot be cleared here.
        if (l != null) {
            transposeListener = l;
        }
    }

    /**
     * Set segy info listener.
     * @param l the given listener.
     */
    public void setSegyInfoListener(SEGYInfoGenerator.SEGYInfoGeneratorListener l) {
        // A null listener is ignored, so one already set cannot be cleared here.
        if (l != null) {
            infoListener = l;
        }
    }

    /**
     * Returns the inline segy handled by this transposer.
     * @return inline segy.
     */
    public String getInlineSEGY() {
        return this.segy;
    }

    /**
     * Sets the segy handled by the transposer and reads its information.
     * @param s the given segy file.
     * @return true if successfully set to the segy, false if the given segy
     * is the same as the current one.
     * @throws Exception Once this exception is thrown, it means the file is not
     * find or its extension is incorrect.
     */
    public boolean setSEGY(String s)
        throws Exception {
        // The same path as the current one is not reread, and the counts are kept.
        if ((segy != null) && segy.equals(s)) {
            return false;
        }

        File orig = new File(s);

        if (!orig.exists() || orig.isDirectory()) {
            throw new Exception(s + " is not a valid file.");
        }

        String name = orig.getName();

        // Rejects a name that is only the extension text.
        if (name.equalsIgnoreCase(EXTENSION1) ||
                name.equalsIgnoreCase(EXTENSION2)) {
            // Too short.
            throw new Exception(s +
                " file name is too short to contain '.sgy' or '.segy'.");
        }

        // The suffix test is case-sensitive and does not require a dot.
        if (name.endsWith(EXTENSION1) || name.endsWith(EXTENSION2)) {
            // With force false, a header that passes the TorvaTec checks supplies the values
            // without a scan.
            SEGYInfoGenerator info = new SEGYInfoGenerator(s, infoListener, false);

            nY = info.getNY();
            nX = info.getNX();
            nZ = info.getNZ();
            minX = info.getMinX();
            minZ = info.getMinZ();
            intervalX = info.getIntervalX();
            intervalZ = info.getIntervalZ();
            minY = info.getMinY();
            intervalY = info.getIntervalY();

            // Only the numbers are copied out. The generator's reader is closed here, and each
            // transform reopens the file.
            info.closeReader();
            // segy is replaced only after the scan succeeded. An exception from the generator
            // leaves the previous file and counts in place.
            segy = s;

            return true;
        }

        throw new Exception(s + " does not have a valid extension.");
    }

    /**
     * Returans the orientation the current sgy displayed.
     * @return the value of the orientation. It takes the value of:
     * INLINE, CROSS_LINE, TIME_SLICE.
     **/
    public int getDisplayOrientation() {
        return displayOrientation;
    }

    /**
     * Returns the name of the current display orientation.
     * @return the name of the current display orientation.
     * It takes one value of:
     * INLINE_STR, CROSS_LINE_STR, TIME_SLICE_STR.
     */
    public String getDisplayOrientationName() {
        // Any value other than CROSS_LINE or TIME_SLICE, including the initial -1, reports as
        // inline.
        String name = INLINE_STR;

        if (displayOrientation == CROSS_LINE) {
            name = CROSS_LINE_STR;
        } else if (displayOrientation == TIME_SLICE) {
            name = TIME_SLICE_STR;
        }

        return name;
    }

    /**
     * Sets the display orientation.
     * @param orientation the new orientation. It should takes one value of:
     * INLINE, CROSS_LINE, TIME_SLICE.
     * @return true if the orientation is settable. or false otherwise.
     */
    public boolean setDisplayOrientation(int orientation)
        throws Exception {
        if ((orientation != INLINE) && (orientation != CROSS_LINE) &&
                (orientation != TIME_SLICE)) {
            return false;
        }

        displayOrientation = orientation;

        return true;
    }

    /**
     * Returns the number of slices for the current display orientation.
     * @return the number of slices for current display orientation.
     */
    public int getNumSlices() {
        // Inline slices run along y, crossline slices along x and time slices along z. Any other
        // orientation counts as inline.
        int num = nY;

        if (displayOrientation == CROSS_LINE) {
            num = nX;
        } else if (displayOrientation == TIME_SLICE) {
            num = nZ;
        }

        return num;
    }

    /**
     * Returns number of traces along x direction.
     *
     * @return   Number of traces along x direction.
     */
    public int getNumbersOfX() {
        return this.nX;
    }

    /**
     * Returns number of traces along y direction(slices).
     *
     * @return   Number of traces along y direction.
     */
    public int getNumbersOfY() {
        return this.nY;
    }

    /**
     * Returns number of samples along z direction.
     *
     * @return   Number of samples along z direction.
     */
    public int getNumbersOfZ() {
        return this.nZ;
    }

    /**
     * Returns the minumum value along x direction.
     *
     * @return   Minimum value along x direction.
     */
    public float getMinumumX() {
        return this.minX;
    }

    /**
     * Returns the minumum value along y direction.
     *
     * @return   MinumumY among the array of y direction.
     */
    public float getMinumumY() {
        return this.minY;
    }

    /**
     * Returns the minimum value along z direction.
     *
     * @return   Minumum value along z direction.
     */
    public float getMinumumZ() {
        return this.minZ;
    }

    /**
     * Returns the interval value along x direction.
     *
     * @return   Interval value along x direction.
     */
    public float getIntervalX() {
        return this.intervalX;
    }

    /**
     * Returns the interval value along y direction.
     *
     * @return   Interval value along y direction.
     */
    public float getIntervalY() {
        return this.intervalY;
    }

    /**
     * Returns the interval value along z direction.
     *
     * @return   Interval value along z direction.
     */
    public float getIntervalZ() {
        return this.intervalZ;
    }

    /**
     * Get the segy  with current orientation.
     * @return the segy  with current orientation.
     * @throws Exception when encounter such conditions:
     * the transposed file exists but it is a directory, or the transposed
     * file is outdated and cannot be removed.
     */
    public String getSEGY()
        throws Exception {
        // Only INLINE returns the original. Any other value, including the -1 left before
        // setDisplayOrientation is called, takes the crossline path below.
        if (displayOrientation == INLINE) {
            return segy;
        }

        File orig = new File(segy);
        String path = orig.getParent();
        String name = orig.getName();

        String modName = (displayOrientation == TIME_SLICE)
            ? TIME_SLICE_MOD : CROSS_LINE_MOD;
        // a.sgy becomes a.sgy_xline or a.sgy_slice in the same directory.
        String transFileName = name + modName;
        File transFile = new File(path, transFileName);
        String transSegy = transFile.getAbsolutePath();

        if (transFile.exists() && transFile.isDirectory()) {
            throw new Exception(transSegy + " exists and is a directory.");
        }

        // Equal timestamps count as outdated, so the user is asked.
        if (transFile.exists()) {
            // transformation has already been done.
            if (orig.lastModified() < transFile.lastModified()) {
                // The transposed file is newer than the original, use it.
                return transSegy;
            }

            // Blocks on a modal dialog with no parent window. Answering no deletes the file and
            // rebuilds it below.
            int answer = JOptionPane.showConfirmDialog(null,
                    "The existing transposed crossline segy file is out dated. Use it anyway?",
                    "title",
                    JOptionPane.YES_NO_OPTION);

            if (answer == JOptionPane.YES_OPTION) {
                return transSegy;
            }

            // Try deleting the out-dated transposed file.
            if (!transFile.delete()) {
                throw new Exception("Out dated " + transSegy +
                    " can not be removed.");
            }
        }

        try {
            if (displayOrientation == TIME_SLICE) {
                transformTimeSlice(transSegy);
            } else {
                transformCrossLine(transSegy);
            }
        } catch (Exception e) {
            transFile.delete();
            throw e;
        }

        return transSegy;
    }

    /**
     * Transforms the given original sgy to time slice view.
     * @param transposed Given transposed file to write.
     * @throws Exception Should the file header of the origial sgy is in
     * invalid data format, or an IOException, throw an exception together
     * with its reason.
     */
    private void transformTimeSlice(String transposed)
        throws Exception {
        RandomAccessFile srcFile = new RandomAccessFile(segy, "r");
        RandomAccessFile dstFile = null;

        try {
        dstFile = new RandomAccessFile(transposed, "rw");

        // 1. Write File Header.
        dstFile.seek(0L);

        // The 3600-byte file header is copied unchanged, then patched below.
        byte[] buf = new byte[FILE_HEADER_LENGTH];

        srcFile.read(buf);
        dstFile.write(buf);

        // 2. Modify File Header.
        // 2.1 Get data format.
        srcFile.seek(0xC80 + 24); // data format code
        int dataFormat = srcFile.readShort();

        // Only codes 1 to 5 are accepted. Code 3 means 2-byte samples; all other codes are taken
        // as 4 bytes.
        if (dataFormat < 1 || dataFormat > 5) {
            throw new Exception("Data format defined in " + segy +
                " is invalid: " + dataFormat);
        }

        int fieldLen = SEGYInfoGenerator.SEGY_FIELD_LENGTH;

        if (dataFormat == 3) {
            fieldLen = 2;
        }

        // This must run before any size is computed from nX, nY and nZ.
        checkDimensions(srcFile, fieldLen);

        // In the output each trace is one row of a time slice, one sample per y, so the sample
        // count becomes nY.
        dstFile.seek(0xC80 + 20); // # samples per trace. modified
        dstFile.writeShort(nY);
        dstFile.seek(0xC80 + 100); // #output (y).
        dstFile.writeInt(nZ);

        dstFile.seek(0xC80 + 140); // starting depth/time (z).
        dstFile.writeFloat(minZ);
        dstFile.seek(0xC80 + 144); // interval depth/time (z).
        dstFile.writeFloat(intervalZ);

        dstFile.seek(0xC80 + 124); // first input coordinate (y).
        dstFile.writeFloat(minY);
        dstFile.seek(0xC80 + 136); // interval input (y)
        dstFile.writeFloat(intervalY);

        // 2.2 Modify parameter of traces - interval value of trace.
        dstFile.seek(0xC80 + 16); // sample interval.
        // The y spacing becomes the sample interval. The short cast drops fractions, so 12.5
        // becomes 12.
        dstFile.writeShort((short) intervalY);
        dstFile.seek(0xC80 + 18); // original field recording.
        dstFile.writeShort((short) intervalY);
        dstFile.seek(0xC80 + 20); // #samples per trace.
        dstFile.writeShort((short) nY);
        dstFile.seek(0xC80 + 22); // # samples per trace original.
        dstFile.writeShort((short) nY);

        // Every output trace gets a copy of the first input trace header, with its sample count
        // (0x72) and sample interval (0x74) patched.
        byte[] traceHeaderBuf = new byte[TRACE_HEADER_LEN];

        srcFile.seek(FILE_HEADER_LENGTH);
        srcFile.read(traceHeaderBuf);

        // Modify some stuffs in trace header.
        ByteUtil.putShort((short) nY, traceHeaderBuf, 0x72);
        ByteUtil.putShort((short) intervalY, traceHeaderBuf, 0x74); // sample interval.

        // 3. Start transpose data.
        int traceLen = TRACE_HEADER_LEN + nY * fieldLen;

        // Use only close to 20M memory.
        int poolBufSize = 20000000;
        // A layer holds layerThickness columns of x across all nY rows of full input traces. With
        // nY = 100, nZ = 500 and 4-byte samples, a trace is 2240 bytes and one x column is 224,000
        // bytes. That gives layerThickness = 89 and a pool of 19,936,000 bytes. layerThickness is
        // at least 1, so when nY full traces pass 20,000,000 bytes the pool holds one x column.
        int layerThickness = Math.max(1, poolBufSize /
            (nY * (TRACE_HEADER_LEN + nZ * fieldLen)));

        poolBufSize = layerThickness * nY *
            (TRACE_HEADER_LEN + nZ * fieldLen);

        buf = new byte[poolBufSize];

        int numLayers = nX / layerThickness;
        int numResidueSlices = nX % layerThickness;

        int sliceSize = nX * (TRACE_HEADER_LEN + nZ * fieldLen);
        int readStripeSize = layerThickness *
            (TRACE_HEADER_LEN + nZ * fieldLen);
        byte[] readStripeBuf = new byte[readStripeSize];
        int writeStripeSize = layerThickness * traceLen;
        byte[] writeStripeBuf = new byte[writeStripeSize];

        // Input traces are laid out x fastest, so trace (x, y) sits at y * nX + x. A layer is read
        // as nY stripes of layerThickness traces, sliceSize bytes apart, stacked in buf as [y][x
        // in layer].
        for (int i = 0; i < numLayers; i++) {
            // Reading an layer. using all the memory buf.
            long position = FILE_HEADER_LENGTH + i * readStripeSize;

            for (int j = 0; j < nY; j++) {
                srcFile.seek(position);
                srcFile.read(readStripeBuf);
                position += sliceSize;
                System.arraycopy(readStripeBuf, 0, buf, j * readStripeSize,
                    readStripeSize);
            }

            // Write a layer.
            for (int j = 0; j < nZ; j++) {
                if (transposeListener != null) {
                    // Progress counts layers out of numLayers + 1, the extra one being the residue
                    // pass. The same value repeats for every slice j.
                    transposeListener.updateTransposeProgress(segy +
                        ": Time Slice Transpose...", i + 1, numLayers + 1);
                }

                for (int k = 0; k < layerThickness; k++) { // each Fx
                    System.arraycopy(traceHeaderBuf, 0, writeStripeBuf,
                        k * traceLen, TRACE_HEADER_LEN);

                    for (int l = 0; l < nY; l++) { // each out put channel.
                        // Sample j of input trace (x = i * layerThickness + k, y = l) becomes
                        // sample l of output trace k in slice j.
                        System.arraycopy(buf,
                            TRACE_HEADER_LEN +
                            (l * layerThickness + k) *
                            (TRACE_HEADER_LEN + nZ * fieldLen) +
                            j * fieldLen,
                            writeStripeBuf,
                            TRACE_HEADER_LEN + k * traceLen + l * fieldLen,
                            fieldLen);
                    }
                }

                // Output traces are ordered slice first, trace (j, x) at j * nX + x. This slice's
                // stripe for the layer therefore lands at x = i * layerThickness.
                dstFile.seek(FILE_HEADER_LENGTH +
                    ((long) j * nX + (long) i * layerThickness) * traceLen);
                dstFile.write(writeStripeBuf);
            }
        }

        // The nX % layerThickness leftover columns are handled the same way with a narrower
        // stripe.
        if (numResidueSlices != 0) {
            // Residue data transposition.
            // Reading phrase.
            poolBufSize = numResidueSlices * nY *
                (TRACE_HEADER_LEN + nZ * fieldLen);
            buf = new byte[poolBufSize];

            // These start pointers use the full-layer stripe sizes, so they must be computed
            // before readStripeSize and writeStripeSize are reassigned below.
            long refWritePointer = FILE_HEADER_LENGTH +
                numLayers * writeStripeSize;
            long refReadPointer = FILE_HEADER_LENGTH +
                numLayers * readStripeSize;

            readStripeSize = numResidueSlices *
                (TRACE_HEADER_LEN + nZ * fieldLen);
            readStripeBuf = new byte[readStripeSize];

            writeStripeSize = numResidueSlices * traceLen;
            writeStripeBuf = new byte[writeStripeSize];

            for (int j = 0; j < nY; j++) {
                srcFile.seek(refReadPointer);
                srcFile.read(readStripeBuf);
                refReadPointer += sliceSize;

                System.arraycopy(readStripeBuf, 0, buf, j * readStripeSize,
                    readStripeSize);
            }

            // Write phrase.
            for (int j = 0; j < nZ; j++) {
                if (transposeListener != null) {
                    transposeListener.updateTransposeProgress(segy +
                        ": Time Slice Transpose...", numLayers + 1,
                        numLayers + 1);
                }

                for (int k = 0; k < numResidueSlices; k++) { // each Fx
                    System.arraycopy(traceHeaderBuf, 0, writeStripeBuf,
                        k * traceLen, TRACE_HEADER_LEN);

                    for (int l = 0; l < nY; l++) { // each out put channel.
                        System.arraycopy(buf,
                            TRACE_HEADER_LEN +
                            (l * numResidueSlices + k) *
                            (TRACE_HEADER_LEN + nZ * fieldLen) +
                            j * fieldLen,
                            writeStripeBuf,
                            TRACE_HEADER_LEN + k * traceLen + l * fieldLen,
                            fieldLen);
                    }
                }

                dstFile.seek(refWritePointer);
                dstFile.write(writeStripeBuf);
                // The next slice holds the same x columns, one whole slice (nX output traces)
                // further on.
                refWritePointer += (nX * traceLen);
            }
        }

        // (-1, -1) marks completion.
        if (transposeListener != null) {
            transposeListener.updateTransposeProgress(segy +
                ": Time Slice Transpose Finished.", -1, -1);
        }
        } finally {
            com.torvatec.Debug.closeQuietly(srcFile);
            com.torvatec.Debug.closeQuietly(dstFile);
        }
    }

    /**
     * Transforms the given original sgy to crossline view.
     * @param transposed Given transposed file to write.
     * @throws Exception Should the file header of the origial sgy is in
     * invalid data format, or an IOException, throw an exception together
     * with its reason.
     */
    private void transformCrossLine(String transposed)
        throws Exception {
        RandomAccessFile srcFile = new RandomAccessFile(segy, "r");
        RandomAccessFile dstFile = null;

        try {
        dstFile = new RandomAccessFile(transposed, "rw");

        // 1. Write File Header.
        dstFile.seek(0L);

        byte[] buf = new byte[FILE_HEADER_LENGTH];

        srcFile.read(buf);
        dstFile.write(buf);

        // 2. Modify File Header.
        // 2.1 Get data format.
        srcFile.seek(0xC80 + 24); // data format code
        int dataFormat = srcFile.readShort();

        if (dataFormat < 1 || dataFormat > 5) {
            throw new Exception("Data format defined in " + segy +
                " is invalid: " + dataFormat);
        }

        int fieldLen = SEGYInfoGenerator.SEGY_FIELD_LENGTH;

        if (dataFormat == 3) {
            fieldLen = 2;
        }

        checkDimensions(srcFile, fieldLen);

        // x and y swap roles, so the two trace counts trade places in the binary header.
        dstFile.seek(0xC80 + 100); // # traces (y field).
        dstFile.writeInt(nX);
        dstFile.seek(0xC80 + 108); // # traces (x field).
        dstFile.writeInt(nY);

        dstFile.seek(0xC80 + 120); // starting trace (y).
        dstFile.writeFloat(minY);
        dstFile.seek(0xC80 + 132); // interval trace (y).
        dstFile.writeFloat(intervalY);

        dstFile.seek(0xC80 + 140); // starting trace (x).
        dstFile.writeFloat(minX);
        dstFile.seek(0xC80 + 144); // interval trace (x).
        dstFile.writeFloat(intervalX);

        // 3. Main transpose step.
        int traceLen = TRACE_HEADER_LEN + nZ * fieldLen;
        // Each batch holds about 10,000,000 bytes of whole traces. A traceLen of 4240 gives 2358
        // traces and a 9,997,920-byte buffer.
        int batchSize = 10000000 / traceLen;
        int bufferSize = batchSize * traceLen;
        long dstFilePointer = FILE_HEADER_LENGTH;

        int batchIndex = 0;
        // This is only a progress total; the loops below do not depend on it.
        int numBatches = (int) (srcFile.length() - FILE_HEADER_LENGTH) /
            (bufferSize) + 1;

        int tracePointer = 0;

        buf = new byte[bufferSize];

        // Output order is y fastest: output trace i * nY + j is input trace j * nX + i, with its
        // header copied as is.
        for (int i = 0; i < nX; i++) {
            for (int j = 0; j < nY; j++) {
                int origPos = j * nX + i;

                srcFile.seek(FILE_HEADER_LENGTH + (long) origPos * traceLen);
                srcFile.read(buf, tracePointer * traceLen, traceLen);

                tracePointer++;

                // A full buffer is flushed in one piece. Output is written strictly in order, so
                // dstFilePointer only grows.
                if (tracePointer == batchSize) {
                    dstFile.seek(dstFilePointer);
                    dstFile.write(buf);

                    tracePointer = 0;
                    dstFilePointer += bufferSize;
                    batchIndex++;

                    if (transposeListener != null) {
                        transposeListener.updateTransposeProgress(segy +
                            ": Cross Line Transpose...", batchIndex,
                            numBatches);
                    }
                }
            }
        }

        // The last partial batch writes only the traces it holds, not the whole buffer.
        if (tracePointer != 0) {
            batchIndex++;

            if (transposeListener != null) {
                transposeListener.updateTransposeProgress(segy +
                    ": Cross Line Transpose...", batchIndex, numBatches);
            }

            dstFile.seek(dstFilePointer);
            dstFile.write(buf, 0, tracePointer * traceLen);
        }

        batchIndex++;

        if (transposeListener != null) {
            transposeListener.updateTransposeProgress(segy +
                ": Cross Line Transpose Finished.", -1, -1);
        }
        } finally {
            com.torvatec.Debug.closeQuietly(srcFile);
            com.torvatec.Debug.closeQuietly(dstFile);
        }
    }

    /**
     * Checks that the trace counts are positive and that the original sgy
     * holds at least nX * nY traces of nZ samples each.
     * @param srcFile the original sgy.
     * @param fieldLen byte length of one sample.
     * @throws Exception if the counts do not fit the original sgy.
     */
    private void checkDimensions(RandomAccessFile srcFile, int fieldLen)
        throws Exception {
        // Long arithmetic keeps nX * nY and the trace length from overflowing int. With nZ = 500
        // and 4-byte samples a trace is 2240 bytes, and a file of 3600 + 2240 * 1000 bytes passes
        // only when nX * nY <= 1000.
        long origTraceLen = TRACE_HEADER_LEN + (long) nZ * fieldLen;

        if (nX < 1 || nY < 1 || nZ < 1 ||
                (long) nX * nY >
                (srcFile.length() - FILE_HEADER_LENGTH) / origTraceLen) {
            throw new Exception("Trace dimensions defined in " + segy +
                " do not match the file length.");
        }
    }

    /**
     * @param args String[].
     */
    public static void main(String[] args) {
        String name = null;

        try {
            // displayOrientation is still -1 here, so getSEGY builds or reuses the crossline file.
            String sgy = "c:\\SampleData\\salt-psdm-4040-t40.sgy";
            SEGYTransposer transposer = new SEGYTransposer(sgy, null);

            System.out.println("nx = " + transposer.getNumbersOfX());
            System.out.println("ny = " + transposer.getNumbersOfY());
            System.out.println("nz = " + transposer.getNumbersOfZ());
            System.out.println("min_x = " + transposer.getMinumumX());
            System.out.println("min_y = " + transposer.getMinumumY());
            System.out.println("min_z = " + transposer.getMinumumZ());
            System.out.println("inv_x = " + transposer.getIntervalX());
            System.out.println("inv_y = " + transposer.getIntervalY());
            System.out.println("inv_z = " + transposer.getIntervalZ());

            long cur = System.currentTimeMillis();

            name = transposer.getSEGY();
            System.out.println("TimeSlice = " + name);

            long last = System.currentTimeMillis() - cur;

            System.out.println("program lasted milliseconds: " + last);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is listener through which all the listeners can detect the progress
     * of the transposition.
     *
     */
    public interface TransposeListener {
        /**
         * Informs the caller of the updates to the progress.
         * @param msg the progress message.
         * @param current the current progress number.
         * @param total the total number of segments.
         */
        public void updateTransposeProgress(String msg, int current, int total);
    }
}
