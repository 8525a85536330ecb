/*
 * Converts a binary time file into a SEGY file from a small non-modal Swing dialog. The OK button
 * runs apply, which checks the file names with isComplete, disables OK and starts an ApplyTask
 * thread; that thread calls saveSegyFile and then re-enables OK on the event thread. saveSegyFile
 * reads the time file in order and writes to the output in order: a 3600-byte global header, then
 * one 240-byte trace header and one 400-byte trace per receiver record. Every output block is
 * first built in the shared data buffer by the big-endian put helpers and then written by
 * saveSegyData at the current file position.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.util.ActionPanel;
import com.torvatec.util.Convertor;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.RandomAccessFile;
import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class TraverTimeToSegyDialog extends Dialog
{
    /**
     * Callback for progress; in this file, only saveSegyFile1 calls it, with statusUpdate(0) after
     * it finishes.
     */
    public static interface Listener
    {
        public void statusUpdate(float progress, String message);

        public void statusUpdate(float progress);
    }

    public TraverTimeToSegyDialog(Frame frame, Listener listener)
    {
        super(frame, false);
        setTitle("Time To SEGY");
        this.listener = listener;
        init();
    }

    /**
     * Drops the references to the panels, the listener and the byte buffer before the inherited
     * dispose runs.
     */
    public void dispose()
    {
        inTimeFilePanel = null;
        outSegyFilePanel = null;
        listener = null;
        data = null;
        super.dispose();
    }

    protected void finalize() throws Throwable
    {
        super.finalize();
    }

    FilePanel inTimeFilePanel;
    FilePanel outSegyFilePanel;
    Listener listener;
    /**
     * Scratch buffer that every header and trace is built in, always at index 0. Each save run
     * replaces it with a new zero-filled 1,000,000-byte array.
     */
    byte[] data;

    /**
     * Builds a single-column GridBagLayout; row++ gives the input panel, output panel, buttons and
     * status bar rows 0 to 3 in that order.
     */
    private void init()
    {
        Container contentPane = getContentPane();

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        contentPane.setLayout(layout);

        int row = 0;

        inTimeFilePanel = new FilePanel("Input Time File Name",
                "Time File Name", FilePanel.LOAD, true,
                "*.3dttb");
        inTimeFilePanel.setColumns(20);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 10, 10, 10);
        layout.setConstraints(inTimeFilePanel, c);
        contentPane.add(inTimeFilePanel);

        outSegyFilePanel = new FilePanel("Output SEGY File Name",
                "SEGY File Name", FilePanel.SAVE, true, "*.sgy");
        outSegyFilePanel.setColumns(20);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 10, 10, 10);
        layout.setConstraints(outSegyFilePanel, c);
        contentPane.add(outSegyFilePanel);

        // Action buttons
        actionPanel = new ActionPanel();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20, 10, 10, 10);
        layout.setConstraints(actionPanel, c);
        contentPane.add(actionPanel);
        ActionListener l = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                apply();
            }
        };
        actionPanel.getOkButton().addActionListener(l);
        l = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancel();
            }
        };
        actionPanel.getCancelButton().addActionListener(l);

        // Status bar
        statusBar = new StatusBar();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(10, 0, 0, 0);
        layout.setConstraints(statusBar, c);
        contentPane.add(statusBar);

    }

    /**
     * Checks run in a fixed order, and the first failure sets incompleteReason and returns false.
     * The names are compared ignoring case, so an input of "a.3dttb" and an output of "A.3DTTB"
     * are rejected as the same file.
     */
    public boolean isComplete()
    {
        completeChecked = true;

        incompleteReason = "Dialog is complete.";

        if(inTimeFilePanel.getFileName() == null)
        {
            incompleteReason = "Input file name not specified.";
            return false;
        }

        if(outSegyFilePanel.getFileName() == null)
        {
            incompleteReason = "Output file name not specified.";
            return false;
        }

        if(outSegyFilePanel.getFileName().equalsIgnoreCase(
                inTimeFilePanel.getFileName()))
        {
            incompleteReason = "Can't write to input file.";
            return false;
        }

        return true;
    }

    private void apply()
    {
        if(!isComplete())
        {
            JOptionPane.showMessageDialog(this, incompleteReason, "Error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Apply stays off until the run ends, so two runs never write the same file at once.
        actionPanel.getOkButton().setEnabled(false);

        // Does the work in another thread so GUI can update
        ApplyTask runner = new ApplyTask();
        runner.start();
    }

    /**
     * The finally block re-enables OK through invokeLater, so the button comes back even when
     * saveSegyFile returns false or throws.
     */
    class ApplyTask extends Thread
    {
        public void run()
        {
            try
            {
                saveSegyFile();
            }
            finally
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        actionPanel.getOkButton().setEnabled(true);
                    }
                });
            }
        }
    }

    private ActionPanel actionPanel;
    private StatusBar statusBar;

    /**
     * Expects big-endian input: int shot count and int unit, then for each shot an int id, an int
     * receiver count, two doubles and a float, then for each receiver an int id, two doubles, a
     * float and a float time. The output size is 3600 + 640 per receiver record, so 2 shots with 3
     * receivers each give 3600 + 6 * 640 = 7440 bytes.
     */
    boolean saveSegyFile()
    {
        data = new byte[1000000]; // 1,000,000 bytes

        String inTimeFileName = inTimeFilePanel.getFileName();
        String outSegyFileName = outSegyFilePanel.getFileName();
        RandomAccessFile timeFile = null;
        RandomAccessFile segyFile = null;

        statusBar.setText("Saving SEGY file...");

        try
        {
            timeFile = new RandomAccessFile(inTimeFileName, "r");
            // "rw" does not truncate, so an existing file is emptied first; else it would keep any
            // bytes beyond what this run writes.
            segyFile = new RandomAccessFile(outSegyFileName, "rw");
            segyFile.setLength(0);

            // Read Time Header
            int ns = timeFile.readInt();
            int iunit = timeFile.readInt();

            // Save Global Headers at front of SEGY file
            saveGlobalHeader(segyFile, ns, iunit);

            // Save Traces
            int pStep = ns / 100;
            if(pStep == 0)
                pStep = 1;

            int is, ir;
            // Trace sequence number counts across all shots and is not reset per shot: shot 0 with
            // 3 receivers uses 1 to 3, and shot 1 starts at 4.
            int sq = 1;
            for(is = 0; is < ns; is++)
            {
                // Progress reaches 1.0 on the last shot; when the shot count is 0 the loop body
                // never runs, so there is no division by zero.
                statusBar.setProgressValue((1.0f + is) / ns);

                // Read Shot Data
                int shotID = timeFile.readInt();
                int nr = timeFile.readInt();

                // The stored doubles are narrowed to float here, before saveTraceHeader scales
                // them by 10.
                float sx = (float)timeFile.readDouble();
                float sy = (float)timeFile.readDouble();
                float sz = timeFile.readFloat();

                for(ir = 0; ir < nr; ir++)
                {
                    // Read Receiver Data
                    int receiverID = timeFile.readInt();

                    float rx = (float)timeFile.readDouble();
                    float ry = (float)timeFile.readDouble();
                    float rz = timeFile.readFloat();

                    // Read Time Value
                    float time = timeFile.readFloat();

                    saveTraceHeader(segyFile, sq++, is, shotID, sx, sy, sz, ir,
                            receiverID, rx, ry, rz, time);

                    saveTrace(segyFile, time);

                }
            }

            timeFile.close();
            segyFile.close();

            JOptionPane.showMessageDialog(this,
                    "Creating SEGY has been finished", "Info",
                    JOptionPane.INFORMATION_MESSAGE);

            statusBar.setText("");
            statusBar.setProgressValue(0);
            return true;

        }
        catch(Exception e)
        {
            // Any failure, including an EOFException when the file holds fewer records than its
            // counts say, ends here with false.
            JOptionPane.showMessageDialog(this,
                    "Error: To read Time and save SEGY data.\n" + e, "Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Patches an existing output file in place instead of writing a new one. It rewrites the
     * 3600-byte header with 1168 at 3220 and 3222. It then walks 182 blocks of 4912 bytes from
     * offset 3600 and overwrites header fields at the start of each block. 4912 equals 240 plus
     * 1168 four-byte values, which matches the 1168 written at 114.
     */
    boolean saveSegyFile1()
    {
        data = new byte[1000000]; // 1,000,000 bytes

        String outSegyFileName = outSegyFilePanel.getFileName();
        RandomAccessFile timeFile = null;
        RandomAccessFile segyFile = null;

        try
        {
            segyFile = new RandomAccessFile(outSegyFileName, "rw");

            // data parm
            // byte 1 ~ 3600
            segyFile.seek(0);
            readSegyData(segyFile, 0, 3600);
            putShort(1168, data, 3220);
            putShort(1168, data, 3222);
            segyFile.seek(0);
            saveSegyData(segyFile, 3600);

            // data trace hd
            clearData(240);
            int nBytes = 4912;
            int byteStart = 3600;
            int byteEnd = byteStart + nBytes;
            for(int i = 0; i < 182; i++)
            {
                segyFile.seek(byteStart);
                readSegyData(segyFile, byteStart, byteEnd);

                putInt(i, data, 0);
                putInt(i, data, 4);
                putInt(1, data, 8);
                putInt(i, data, 12);
                putInt(i, data, 72);
                putInt(0, data, 76);
                putInt(0, data, 44);
                // Each block is read back first, so only the fields put here change and the rest
                // of the block is kept.
                putInt(i + 1, data, 80);
                putInt(240, data, 84);
                putInt(0, data, 40);
                putShort(1168, data, 114);
                putShort(4000, data, 116);
                putShort(10, data, 70);

                segyFile.seek(byteStart);
                saveSegyData(segyFile, nBytes);

                byteStart += nBytes;
                byteEnd = byteStart + nBytes;
            }

            segyFile.close();
            JOptionPane.showMessageDialog(this, "Create SEGY Finished",
                    "Info", JOptionPane.INFORMATION_MESSAGE);
            if(listener != null)
                listener.statusUpdate(0);

            return true;

        }
        catch(Exception e)
        {
            JOptionPane.showMessageDialog(this,
                    "Error: To read Time and save SEGY data.\n" + e, "Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Does not clear the buffer, so it relies on saveSegyFile having just allocated a zeroed one;
     * the first 3200 bytes go out as zeros. SEGY binary-header slots set: sample interval and its
     * original (3216, 3218), samples per trace and its original (3220, 3222), format code (3224),
     * fold (3226) and measurement system (3254), which gets iunit. It is written at file position
     * 0 because the output was just truncated.
     */
    private void saveGlobalHeader(RandomAccessFile segyFile, int ns, int iunit)
            throws Exception
    {
        putShort(1000, data, 3216);
        putShort(1000, data, 3218);
        putShort(100, data, 3220);
        putShort(100, data, 3222);
        putShort(1, data, 3224);
        putShort(1, data, 3226);
        putShort(iunit, data, 3254);
        saveSegyData(segyFile, 3600);

    }

    private void saveTraceHeader(RandomAccessFile segyFile, int sq, int is,
            int shotID, float sx, float sy, float sz, int ir, int receiverID,
            float rx, float ry, float rz, float time) throws Exception
    {
        // Only the 240 header bytes are cleared, so fields left over from the previous trace never
        // carry into this one.
        clearData(240);

        putInt(sq, data, 0);
        putInt(sq, data, 4);
        putInt(shotID, data, 8);
        putInt(receiverID, data, 12);

        // Coordinates are scaled by 10 and truncated toward zero to match the -10 scalars at 68
        // and 70, which tell readers to divide by 10. For example, sx 123.45 is stored as 1234 and
        // reads back as 123.4.
        int isx = (int)(sx * 10);
        int isy = (int)(sy * 10);
        // Depth values are negated, so z 5.0 is stored as -50 and reads back as -5.0 in the
        // elevation slots at 44 and 40.
        int isz = (int)(sz * -10);
        int irx = (int)(rx * 10);
        int iry = (int)(ry * 10);
        int irz = (int)(rz * -10);

        putInt(isx, data, 72);
        putInt(isy, data, 76);
        putInt(isz, data, 44);
        putInt(irx, data, 80);
        putInt(iry, data, 84);
        putInt(irz, data, 40);
        putShort(-10, data, 68);
        putShort(-10, data, 70);
        // The 100 samples here match the 400-byte trace that saveTrace writes, and the 1000
        // matches the interval at 3216.
        putShort(100, data, 114);
        putShort(1000, data, 116);
        putShort(1, data, 28);
        putShort(1, data, 88);

        // The time is multiplied by 1000 and truncated, so 0.0125 is stored as 12.
        int t = (int)(time * 1000);
        putInt(t, data, 180);
        putInt(-1000, data, 184);
        saveSegyData(segyFile, 240);

    }

    /**
     * Always writes 400 bytes, which is 100 four-byte samples: zero but for 1 and -1 at samples 10
     * and 11, as IBM floats (format 1 at 3224).
     */
    private void saveTrace(RandomAccessFile segyFile, float time)
            throws Exception
    {
        clearData(400);

        putFloat(Convertor.cvfis(1f), data, 10 * 4);
        putFloat(Convertor.cvfis(-1f), data, 11 * 4);
        saveSegyData(segyFile, 400);

    }

    /**
     * Zeroes only the span the caller is about to fill, not the whole 1,000,000-byte buffer.
     */
    private void clearData(int nBytes)
    {
        // zero the first nBytes of the buffer
        Arrays.fill(data, 0, nBytes, (byte)0);
    }

    /**
     * Always fills the buffer from index 0, so offsets into data are relative to byteStart, not to
     * the file.
     */
    private void readSegyData(RandomAccessFile segyFile, long byteStart,
            long byteEnd) throws Exception
    {
        segyFile.seek(byteStart);
        int n0 = (int)(byteEnd - byteStart);
        segyFile.read(data, 0, n0);

    }

    /**
     * Writes at the file pointer left by the previous write; saveSegyFile never seeks, so the
     * output order follows the call order.
     */
    private void saveSegyData(RandomAccessFile segyFile, int nBytes)
            throws Exception
    {
        segyFile.write(data, 0, nBytes);
    }

    // get SEGY header must be followed by BIG_ENDIAN, and use "readXX()",
    // otherwise you will get wrong value.
    private short getSegyHeadShort(long p, RandomAccessFile segyFile)
            throws Exception
    {
        short v = -1;

        segyFile.seek(p);
        v = segyFile.readShort();

        return v;
    }

    /**
     * The value is read as unsigned, from 0 to 65535: bytes FF FF give 65535 here but -1 from
     * getSegyHeadShort. The preset -1 is never returned, because the read either returns a value
     * or throws.
     */
    private int getSegyHeadUnsignedShort(long p, RandomAccessFile segyFile)
            throws Exception
    {
        int v = -1;
        segyFile.seek(p);
        v = segyFile.readUnsignedShort();

        return v;
    }

    private int getSegyHeadInt(long p, RandomAccessFile segyFile)
            throws Exception
    {
        int v = -1;

        segyFile.seek(p);
        v = segyFile.readInt();

        return v;
    }

    private float getSegyHeadFloat(long p, RandomAccessFile segyFile)
            throws Exception
    {
        float v = -1;

        segyFile.seek(p);
        v = segyFile.readFloat();

        return v;
    }

    private double getSegyHeadDouble(long p, RandomAccessFile segyFile)
            throws Exception
    {
        double v = -1;

        segyFile.seek(p);
        v = segyFile.readDouble();

        return v;
    }

    // convert byte data to number
    private final int mask = 0xff;
    /**
     * Long mask, so that getLong and putLong keep each byte in the 0 to 255 range when widening,
     * without sign extension.
     */
    private final long longmask = 0xff;

    /**
     * Big-endian: bytes 01 2C give 300, and FF FE give 65534, which the cast turns into -2.
     */
    private short getShort(byte[] data, int offset)
    {
        int n = 0;

        n |= (data[offset] & mask);
        n <<= 8;
        n |= (data[offset + 1] & mask);

        return (short)n;
    }

    private int getInt(byte[] data, int offset)
    {
        int n = 0;

        n |= (data[offset] & mask);
        n <<= 8;
        n |= (data[offset + 1] & mask);
        n <<= 8;
        n |= (data[offset + 2] & mask);
        n <<= 8;
        n |= (data[offset + 3] & mask);

        return n;
    }

    private long getLong(byte[] data, int offset)
    {
        long n = 0;

        n |= (data[offset] & longmask);
        n <<= 8;
        n |= (data[offset + 1] & longmask);
        n <<= 8;
        n |= (data[offset + 2] & longmask);
        n <<= 8;
        n |= (data[offset + 3] & longmask);
        n <<= 8;
        n |= (data[offset + 4] & longmask);
        n <<= 8;
        n |= (data[offset + 5] & longmask);
        n <<= 8;
        n |= (data[offset + 6] & longmask);
        n <<= 8;
        n |= (data[offset + 7] & longmask);

        return n;
    }

    private float getFloat(byte[] data, int offset)
    {
        return Float.intBitsToFloat(getInt(data, offset));

    }

    private double getDouble(byte[] data, int offset)
    {
        return Double.longBitsToDouble(getLong(data, offset));
    }

    // convert number to byte data
    private void putShort(int num, byte[] data, int offset)
    {
        // Only the low 16 bits of num are kept, high byte first: 1000 is stored as 03 E8 and -10
        // as FF F6.
        int n = 0;

        n = mask & num;
        data[offset + 1] = (byte)n;
        num >>= 8;
        n = mask & num;
        data[offset] = (byte)n;
    }

    /**
     * Big-endian in all four bytes; the arithmetic shift does no harm because each byte is masked,
     * so -1000 is stored as FF FF FC 18.
     */
    private void putInt(int num, byte[] data, int offset)
    {
        int n = 0;

        n = mask & num;
        data[offset + 3] = (byte)n;
        num >>= 8;
        n = mask & num;
        data[offset + 2] = (byte)n;
        num >>= 8;
        n = mask & num;
        data[offset + 1] = (byte)n;
        num >>= 8;
        n = mask & num;
        data[offset] = (byte)n;

    }

    private void putLong(long num, byte[] data, int offset)
    {
        long n = 0;

        n = longmask & num;
        data[offset + 7] = (byte)n;
        num >>= 8;
        n = longmask & num;
        data[offset + 6] = (byte)n;
        num >>= 8;
        n = longmask & num;
        data[offset + 5] = (byte)n;
        num >>= 8;
        n = longmask & num;
        data[offset + 4] = (byte)n;
        num >>= 8;
        n = longmask & num;
        data[offset + 3] = (byte)n;
        num >>= 8;
        n = longmask & num;
        data[offset + 2] = (byte)n;
        num >>= 8;
        n = longmask & num;
        data[offset + 1] = (byte)n;
        num >>= 8;
        n = longmask & num;
        data[offset] = (byte)n;

    }

    private void putFloat(float fnum, byte[] data, int offset)
    {
        // Stores the float's raw 32-bit pattern as it is, so a value already converted by
        // Convertor keeps its bits unchanged.
        int num = Float.floatToIntBits(fnum);
        putInt(num, data, offset);

    }

    private void putDouble(double fnum, byte[] data, int offset)
    {
        long num = Double.doubleToLongBits(fnum);
        putLong(num, data, offset);
    }

    /**
     * Copies forward one byte at a time, so for overlapping ranges with toOffset after fromOffset
     * the source is overwritten as it is read. For example, from 0 to 1 with 3 bytes turns A B C D
     * into A A A A.
     */
    private void moveBytes(byte[] data, int fromOffset, int toOffset,
            int nBytes)
    {
        for(int i = 0; i < nBytes; i++)
            data[toOffset + i] = data[fromOffset + i];
    }

}
