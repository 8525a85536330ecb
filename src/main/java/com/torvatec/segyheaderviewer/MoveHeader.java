/*
 * Copies a SEGY file to another file on a background thread while moving or swapping one value
 * between two byte positions of every trace header. moveHeader takes the trace length from the
 * first trace header, copies the 3600-byte file header unchanged, then reads, edits and writes
 * each trace in turn; run reports success or failure in a message box. Width code 2 means a short,
 * 5 a float and any other value an int.
 */
package com.torvatec.segyheaderviewer;

import com.torvatec.util.ByteUtil;

import java.io.RandomAccessFile;

import javax.swing.JOptionPane;

class MoveHeader extends Thread {
    private String inFileName, outFileName;
    /**
     * Offsets are 0-based byte positions within each trace, as the dialog passes them.
     */
    private int curOffset, curByte, newOffset, newByte;
    private boolean isMove;
    private MoveHeaderDialog dlg;
    private ByteUtil byteUtil;

    public MoveHeader(String inFileName, String outFileName, int curOffset,
            int curByte, int newOffset, int newByte, boolean isMove,
            MoveHeaderDialog dlg) {
        this.inFileName = inFileName;
        this.outFileName = outFileName;
        this.curOffset = curOffset;
        this.curByte = curByte;
        this.newOffset = newOffset;
        this.newByte = newByte;
        this.isMove = isMove;
        this.dlg = dlg;
        this.byteUtil = new ByteUtil();
    }

    public void run() {
        try {
            moveHeader();
        } catch (Exception e) {
            String msg = "Failure to Move Trace Header.\n" + e;
            JOptionPane.showMessageDialog(dlg, msg, "Error",
                    JOptionPane.ERROR_MESSAGE);
            dispose();
            return;
        }
        JOptionPane.showMessageDialog(null, "Move Trace Header Finished",
                "Info", JOptionPane.INFORMATION_MESSAGE);
        dispose();
    }

    public void dispose() {
    }

    private void moveHeader() throws Exception {
        RandomAccessFile inFile = new RandomAccessFile(inFileName, "r");
        RandomAccessFile outFile = null;
        try {
        outFile = new RandomAccessFile(outFileName, "rw");
        //read file head
        inFile.seek(3600 + 114);
        // The sample count comes from the first trace header, 114 bytes after the 3600-byte file
        // header, and is used for every trace.
        int nSamples = inFile.readUnsignedShort();
        // Counts 4 bytes per sample plus a 240-byte trace header; for example 1000 samples give
        // 4240 bytes.
        int traceLen = nSamples * 4 + 240;
        // Integer division drops a partial trace at the end; a file of 3600 + 2 x 4240 + 100 bytes
        // yields 2 traces and its last 100 bytes are not copied.
        int nTraces = (int)((inFile.length() - 3600)/traceLen);
        // One buffer holds both the file header and each trace, so it is sized for the larger of
        // the two.
        byte[] buf = new byte[Math.max(3600, traceLen)];
        //write file head
        inFile.seek(0);
        inFile.read(buf, 0, 3600);
        outFile.write(buf, 0, 3600);
        //write all traces
        double curValue, newValue;
        for (int i = 0; i < nTraces; i++) {
            inFile.read(buf, 0, traceLen);
            curValue = 0;
            if (curByte == 2) {
                curValue = byteUtil.getShort(buf, curOffset);
            } else if (curByte == 5) {
                curValue = byteUtil.getFloat(buf, curOffset);
            } else {
                curValue = byteUtil.getInt(buf, curOffset);
            }
            // Exchange first writes the new-position value into the current position; move leaves
            // the current position as it was.
            if (!isMove) {
                newValue = 0;
                if (newByte == 2) {
                    newValue = byteUtil.getShort(buf, newOffset);
                } else if (newByte == 5) {
                    newValue = byteUtil.getFloat(buf, newOffset);
                } else {
                    newValue = byteUtil.getInt(buf, newOffset);
                }
                // Values are rounded when stored as a short or int, and a value outside the short
                // range wraps on the cast, so 40000 becomes -25536.
                if (curByte == 2) {
                    byteUtil.putShort((short)Math.round(newValue), buf, curOffset);
                } else if (curByte == 5) {
                    byteUtil.putFloat((float)newValue, buf, curOffset);
                } else {
                    byteUtil.putInt((int)Math.round(newValue), buf, curOffset);
                }
            }
            // The value read from the current position before any change is written to the new
            // position in both modes, which makes an exchange a swap.
            if (newByte == 2) {
                byteUtil.putShort((short)Math.round(curValue), buf, newOffset);
            } else if (newByte == 5) {
                byteUtil.putFloat((float)curValue, buf, newOffset);
            } else {
                byteUtil.putInt((int)Math.round(curValue), buf, newOffset);
            }
            outFile.write(buf, 0, traceLen);
        }
        // Cut what an older, longer output left behind; the output may be the input itself, so it
        // is not emptied before the copy.
        outFile.setLength(outFile.getFilePointer());
        } finally {
            inFile.close();
            if (outFile != null) {
                outFile.close();
            }
        }
    }

}
