/*
 * Labels each trace of a SEG-Y file with an integer ID built from chosen trace-header fields, and
 * writes the ID back into the same file. apply checks the file name, the field list parsed by
 * getOffsetIndex and the output byte position, then starts a RunTask thread that calls runID.
 * runID reads each 240-byte trace header and decodes the chosen fields with getData. It then asks
 * checkList for the ID of that value combination. Equal combinations share one ID, numbered from 1
 * in order of first appearance. Progress goes to the status bar, and the final count is shown in a
 * message dialog.
 */
package com.torvatec.util;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class SegyGeometryID extends JDialog {

    /**
     * Written by both the dialog and the worker thread, which reports scan text and progress
     * through it.
     */
    private StatusBar statusBar;

    private FilePanel segyFilePanel;
    private Field geomField;
    private Field idOffsetField;

    public SegyGeometryID(Frame frame) {
        // The dialog is non-modal, so the owner frame stays usable while it is open.
        super(frame, false);
        this.setTitle("Geometry ID");
        init();
        WindowListener l = new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                close();
            }
        };
        // Closing the window goes through close, which hides and disposes the dialog.
        this.addWindowListener(l);
    }

    private void init() {
        Container contentPane = this.getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);

        // Every component sits in column 0, and row moves on once per component, giving five rows
        // from the file panel down to the status bar.
        int row = 0;

        segyFilePanel = new FilePanel("SEGY File", "SEGY File", FilePanel.LOAD, true, "*.sgy");
        segyFilePanel.setColumns(30);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(segyFilePanel, c);
        contentPane.add(segyFilePanel);

        geomField = new Field(Field.TOP, "Input Parameter Offset-Bytes In Trace Header : (71-4, 81-4f, 45-2 ...)");
        geomField.setColumns(30);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(geomField, c);
        contentPane.add(geomField);

        idOffsetField = new Field(Field.LEFT, "Output ID Offset:");
        idOffsetField.setColumns(6);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(idOffsetField, c);
        contentPane.add(idOffsetField);

        ActionPanel actionPane = new ActionPanel();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20, 0, 10, 0);
        layout.setConstraints(actionPane, c);
        contentPane.add(actionPane);
        // OK runs apply, which starts the background task only after validation; Cancel only
        // closes the dialog and does not stop a task that has already started.
        ActionListener l = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                apply();
            }
        };
        actionPane.getOkButton().addActionListener(l);
        l = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                close();
            }
        };
        actionPane.getCancelButton().addActionListener(l);

        statusBar = new StatusBar();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        // Only the status bar fills horizontally, so it spans the full width of the dialog.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(statusBar, c);
        contentPane.add(statusBar);
    }

    private void close() {
        this.setVisible(false);
        this.dispose();
    }

    private void apply() {
        String msg;
        String segyFileName = segyFilePanel.getFileName();
        if (segyFileName == null) {
            msg = "SEGY file is not valid";
            JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Each check returns early with an error dialog, so no thread starts until the file, the
        // field list and the output offset are all valid.
        int[][] offsetIndex = getOffsetIndex();
        if (offsetIndex == null) {
            msg = "Input Parameter Offset is not valid";
            JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        int outputOffset = -1;
        try {
            // The user types a 1-based byte position. Values 1 to 237 are accepted and stored
            // zero-based. Any parse failure leaves -1, which is reported below.
            outputOffset = Integer.parseInt(idOffsetField.getText()) - 1;
            if (outputOffset < 0 || outputOffset > 236) {
                outputOffset = -1;
            }
        } catch (Exception e) {
        }
        if (outputOffset == -1) {
            msg = "Output Offset is not valid";
            JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The scan runs on its own thread so the dialog stays responsive while a large file is
        // processed.
        RunTask task = new RunTask(segyFileName, offsetIndex, outputOffset);
        task.start();
    }

    /**
     * Each entry: [0] = zero-based byte offset in the trace header,
     * [1] = type code : 2=2-byte int, 4=4-byte int, 5=4-byte float ("4f"),
     * 6=4-byte IBM float ("4F")
     */
    private int[][] getOffsetIndex() {
        // Any malformed entry makes the method return null, so one bad token rejects the whole
        // list. For example, "71-4, 81-4f" gives {{70,4},{80,5}}.
        String idString = geomField.getText();
        if (idString == null) {
            return (int[][]) null;
        }
        // Empty tokens, such as the one between ",,", are skipped rather than rejected.
        StringTokenizer tokenizer = new StringTokenizer(idString, ",");
        int n = tokenizer.countTokens(), m;
        ArrayList list = new ArrayList();
        for (int i = 0; i < n; i++) {
            String str = tokenizer.nextToken().trim();
            if (str.length() == 0) {
                continue;
            }
            list.add(str);
        }
        n = list.size();
        if (n == 0) {
            return (int[][]) null;
        }
        int[][] index = new int[n][2];
        for (int i = 0; i < n; i++) {
            String str = (String) list.get(i);
            tokenizer = new StringTokenizer(str, "-");
            m = tokenizer.countTokens();
            // Each entry must split into exactly two parts around '-', so "71" and "71-4-2" are
            // both rejected.
            if (m != 2) {
                return (int[][]) null;
            }
            try {
                index[i][0] = Integer.parseInt(tokenizer.nextToken().trim()) - 1;
                if (index[i][0] < 0 || index[i][0] > 240) {
                    return (int[][]) null;
                }
                String str1 = tokenizer.nextToken().trim();
                if (str1.compareTo("2") == 0) {
                    index[i][1] = 2;
                } else if (str1.compareTo("4") == 0) {
                    index[i][1] = 4;
                } else if (str1.compareTo("4f") == 0) {
                    index[i][1] = 5;
                } else if (str1.compareTo("4F") == 0) {
                    index[i][1] = 6;
                } else {
                    return (int[][]) null;
                }
                // The field must end inside the 240-byte header. "239-4" gives 238+4=242 and is
                // rejected, while "237-4" gives 236+4=240 and passes.
                if (index[i][0] + (index[i][1] == 2 ? 2 : 4) > 240) {
                    return (int[][]) null;
                }
            } catch (Exception e) {
                return (int[][]) null;
            }
        }
        return index;
    }

    /**
     * Carries the validated inputs to runID on a separate thread; the fields are set once in the
     * constructor.
     */
    class RunTask extends Thread {

        String segyFileName;
        int[][] inOffsetIndex;
        int outOffset;

        public RunTask(String segyFileName, int[][] inOffsetIndex, int outOffset) {
            this.segyFileName = segyFileName;
            this.inOffsetIndex = inOffsetIndex;
            this.outOffset = outOffset;
        }

        public void run() {
            runID(segyFileName, inOffsetIndex, outOffset);
        }
    }

    /**
     * nSamples here is the trace length in bytes. Integer division drops a trailing partial trace:
     * 3600 + 3*1240 + 100 bytes with 1240-byte traces gives 3.
     */
    private int getTraceCount(RandomAccessFile segyFile, long nSamples) throws Exception {
        long length = segyFile.length();
        int nTraces = (int) ((length - 3600L) / nSamples);
        return nTraces;
    }

    /**
     * Float fields are multiplied by 100 and truncated toward zero so they can be compared as
     * ints: 12.345 becomes 1234 and -0.019 becomes 0.
     */
    private void getData(ByteUtil byteUtil, byte[] buf, int nOffset, int[][] inOffsetIndex, int[] data) {
        int offset, bytes;
        for (int i = 0; i < nOffset; i++) {
            offset = inOffsetIndex[i][0];
            bytes = inOffsetIndex[i][1];
            if (bytes == 2) {
                data[i] = ByteUtil.getShort(buf, offset);
            } else if (bytes == 4) {
                data[i] = ByteUtil.getInt(buf, offset);
            } else if (bytes == 5) {
                data[i] = (int) (ByteUtil.getFloat(buf, offset) * 100.0f);
            } else if (bytes == 6) {
                data[i] = (int) (byteUtil.getFloat_ibm(buf, offset) * 100.0f);
            }
        }
    }

    /**
     * Searches from the newest combination backward; a match returns its 1-based position.
     * Otherwise a copy of data is appended and the new count is returned. The copy is needed
     * because runID reuses data for every trace. The sequence A, B, A yields IDs 1, 2, 1.
     */
    private int checkList(ArrayList list, int[] data, int nOffset) {
        int nList = list.size();
        for (int i = nList - 1; i >= 0; i--) {
            int[] temp = (int[]) list.get(i);
            boolean find = true;
            for (int j = 0; j < nOffset; j++) {
                if (temp[j] != data[j]) {
                    find = false;
                    break;
                }
            }
            if (find) {
                return (i + 1);
            }
        }
        int[] temp = new int[nOffset];
        System.arraycopy(data, 0, temp, 0, nOffset);
        list.add(temp);
        return (nList + 1);
    }

    private void runID(String segyFileName, int[][] inOffsetIndex, long outOffset) {
        statusBar.setText("Wait, Scanning SEGY file.");
        ArrayList list = new ArrayList();
        RandomAccessFile segyFile = null;
        try {
            // The file is opened for writing because the IDs are written in place.
            segyFile = new RandomAccessFile(segyFileName, "rw");
            byte[] buf = new byte[240];
            ByteUtil byteUtil = new ByteUtil();
            // samples per trace from the binary file header
            segyFile.seek(3714);
            // A trace is a 240-byte header plus 4 bytes per sample, with the sample count read as
            // a big-endian unsigned short. For example, 1000 samples gives 4240 bytes.
            long nSamples = 240L + 4L * segyFile.readUnsignedShort();
            int nTrace = getTraceCount(segyFile, nSamples);
            int nOffset = inOffsetIndex.length;
            int[] data = new int[nOffset];
            int id;
            int nStep, iStep;
            // Progress refreshes every nStep traces. With 25000 traces, nStep is 251, giving about
            // 100 updates. The +1 keeps nStep at least 1 below 100 traces, and because iStep
            // starts equal to nStep, the first trace updates at once.
            nStep = nTrace / 100 + 1;
            iStep = nStep;
            for (int it = 0; it < nTrace; it++) {
                if (iStep == nStep) {
                    statusBar.setProgressValue((1 + it) / ((float) nTrace));
                    iStep = 0;
                }
                iStep++;
                // Traces follow 3600 bytes of file headers, so trace it starts at 3600 + it *
                // traceLength.
                long traceStart = 3600L + nSamples * it;
                segyFile.seek(traceStart);
                segyFile.read(buf, 0, 240);
                getData(byteUtil, buf, nOffset, inOffsetIndex, data);
                id = checkList(list, data, nOffset);
                // The explicit seek moves back from the end of the header read. writeInt then
                // overwrites 4 bytes at the chosen header position with the ID as a big-endian
                // int.
                segyFile.seek(traceStart + outOffset);
                segyFile.writeInt(id);
            }
            statusBar.setText("");
            statusBar.setProgressValue(0);
        } catch (Exception e) {
            com.torvatec.Debug.printStackTrace(e);
            String msg = "Error to set id.\n" + e.toString();
            JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            if (segyFile != null) {
                try {
                    segyFile.close();
                } catch (Exception e) {
                }
            }
        }
        // list.size() is the number of distinct combinations, which is also the largest ID
        // written.
        String msg = "Set ID has been finished.\nTotal " + list.size();
        JOptionPane.showMessageDialog(this, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
    }
}
