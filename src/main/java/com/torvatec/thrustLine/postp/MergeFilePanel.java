/*
 * Builds a form with two input SEGY files, a numeric weight for each, and an output name, and
 * writes an output file whose trace samples are the weighted sums of the matching traces in the
 * two inputs. Pressing Run calls mergeFiles(), which checks the license key, validates the form
 * through isComplete(), and asks before replacing an existing output before it starts a RunTask
 * thread. That thread reads the names and weights from the fields again and calls the
 * five-argument mergeFiles. That method streams both files trace by trace, advances the status
 * bar, and returns a status that RunTask reports in a message box.
 */
package com.torvatec.thrustLine.postp;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.Convertor;
import com.torvatec.util.LicenseMgr;
import com.torvatec.util.MsgLog;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.JOptionPane;

class MergeFilePanel extends FormPanel {
    private Dialog dialog;
    private Frame frame;
    private FilePanel inputFileBrowsePanel1;
    private FilePanel inputFileBrowsePanel2;
    private FilePanel outputFileBrowsePanel;
    private Field weightField1;
    private Field weightField2;
    /**
     * Both weights start at 1 and are overwritten by isComplete() with the parsed field values.
     * The merge itself takes its weights from getWeight1() and getWeight2() inside RunTask.
     */
    private float weight1 = 1;
    private float weight2 = 1;
    private StatusBar statusBar;

    /**
     * The parent frame is fetched once here and owns the overwrite question and the completion and
     * error boxes.
     */
    public MergeFilePanel(Dialog dialog) {
        this.dialog = dialog;
        this.frame = dialog.getParentFrame();
        init(frame);
    }

    private void init(Frame frame) {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(layout);

        // Grid rows: 0 holds file 1 and its weight, 1 holds file 2 and its weight, 2 the output
        // name, 3 the Run and Close buttons, and 4 the status bar across both columns.
        int row = 0;
        inputFileBrowsePanel1 = new FilePanel("SEGY File 1", "SEGY File 1",
                0, true, "*.sgy");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 0, 0, 10);
        inputFileBrowsePanel1.setColumns(20);
        layout.setConstraints(inputFileBrowsePanel1, c);
        this.add(inputFileBrowsePanel1);

        weightField1 = new Field("Weight", "",
                0, 40, 40);
        weightField1.setColumns(6);
        weightField1.setText("1.0");
        c.gridx = 1;
        // row is advanced only after the second cell of the row, so file 2 lands on the next row
        // and the weight shares row 0 with file 1.
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(20, 0, 0, 0);
        c.anchor = GridBagConstraints.EAST;
        layout.setConstraints(weightField1, c);
        this.add(weightField1);

        inputFileBrowsePanel2 = new FilePanel("SEGY File 2", "SEGY File 2",
                0, true, "*.sgy");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 0, 0, 10);
        inputFileBrowsePanel2.setColumns(20);
        layout.setConstraints(inputFileBrowsePanel2, c);
        this.add(inputFileBrowsePanel2);

        weightField2 = new Field("Weight", "",
                0, 40, 40);
        weightField2.setColumns(6);
        weightField2.setText("1.0");
        c.gridx = 1;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(20, 0, 0, 0);
        c.anchor = GridBagConstraints.EAST;
        layout.setConstraints(weightField2, c);
        this.add(weightField2);

        outputFileBrowsePanel = new FilePanel("Output SEGY File Name",
                "Output SEGY File Name",
                1, true, "*.sgy");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 0, 0, 10);
        outputFileBrowsePanel.setColumns(20);
        layout.setConstraints(outputFileBrowsePanel, c);
        this.add(outputFileBrowsePanel);

        MergePanel mergePanel = new MergePanel();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 0, 0, 0);
        layout.setConstraints(mergePanel, c);

        // Close and Run are wired to methods of this panel rather than to the dialog, so
        // mergeFiles() can validate before any work starts.
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        };
        mergePanel.getCloseButton().addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mergeFiles();
            }
        };
        mergePanel.getRunButton().addActionListener(l);
        this.add(mergePanel);

        statusBar = new StatusBar();
        c.gridx = 0;
        c.gridy = row;
        // The status bar spans both grid columns, under the file panels and the weight fields.
        c.gridwidth = 2;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        layout.setConstraints(statusBar, c);
        c.insets = new Insets(0, 0, 0, 0);
        this.add(statusBar);
    }

    /**
     * Converts the trace counter to a fraction of the whole. For example, i = 5 and n = 20 give
     * 0.25. Because it is called before each trace is processed, the last value shown is (n - 1) /
     * n.
     */
    private void updateStatusBar(long i, long n) {
        float f = (float) ((double) i / (double) n);
        statusBar.setProgressValue(f);
    }

    /**
     * Float.valueOf accepts forms such as "1.0", "-2" or "3e-1" with surrounding spaces. Empty or
     * non-numeric text becomes an InvalidFieldException that carries a message naming weight 1.
     */
    public float getWeight1() throws InvalidFieldException {
        String text = weightField1.getText();
        float val = 0.0f;
        try {
            val = Float.valueOf(text).floatValue();
        } catch (NumberFormatException nfe) {
            throw new InvalidFieldException("Weight 1 must be a number.");
        }
        return val;
    }

    public float getWeight2() throws InvalidFieldException {
        String text = weightField2.getText();
        float val = 0.0f;
        try {
            val = Float.valueOf(text).floatValue();
        } catch (NumberFormatException nfe) {
            throw new InvalidFieldException("Weight 2 must be a number.");
        }
        return val;
    }

    public void close() {
        dialog.close();
    }

    /**
     * Validation runs in a fixed order: license, input names and weights, output name present,
     * output name valid, overwrite confirmation. Any failure returns before a RunTask is created,
     * so no file is touched.
     */
    public void mergeFiles() {
        // The license is validated only when LicenseMgr reports key 1.
        if (LicenseMgr.getKey() == 1) {
            LicenseMgr.validateLicense();
        }
        if (!isComplete()) {
            String msg = "Unable to sum files, files are incomplete.\n" +
                    getIncompleteReason();
            JOptionPane.showMessageDialog(dialog, msg,
                    "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // isComplete() checks only the two inputs and the weights, so the output name is checked
        // here in two steps, first for absence and then for validity.
        if (getOutputFileName() == null) {
            incompleteReason = "Output file is not specified.";
            JOptionPane.showMessageDialog(dialog, incompleteReason,
                    "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        if (!outputFileBrowsePanel.isComplete()) {
            incompleteReason = "Output file name is invalid.\n"
                    + outputFileBrowsePanel.getIncompleteReason();
            JOptionPane.showMessageDialog(dialog, incompleteReason,
                    "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        File file = new File(getOutputFileName());
        if (file.exists()) {
            String msg = "File " + file.getPath() + "\n exists. Replace?";
            int reply = JOptionPane.showConfirmDialog(frame, msg, "Question",
                    JOptionPane.YES_NO_OPTION);
            // Declining the overwrite returns without a message box. The reason is left in
            // incompleteReason.
            if (reply != JOptionPane.YES_OPTION) {
                incompleteReason = "File " + file.getPath()
                        + "\n already exists.";
                return;
            }
        }

        // The merge runs on its own thread so the dialog stays responsive while the status bar
        // advances.
        try {
            RunTask task = new RunTask();
            task.start();
        } catch (Exception e) {
            MsgLog.appWrite(e.getMessage());
            JOptionPane.showMessageDialog(frame,
                    e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public String getOutputFileName() {
        return (outputFileBrowsePanel.getFileName());
    }

    public String getInputFileName1() {
        return (inputFileBrowsePanel1.getFileName());
    }

    public String getInputFileName2() {
        return (inputFileBrowsePanel2.getFileName());
    }

    /**
     * Checks run in order: both input names present, both weights numeric, both file panels valid.
     * The first failure sets incompleteReason and returns false. As a side effect, a successful
     * parse stores the weights in weight1 and weight2.
     */
    public boolean isComplete() {
        completeChecked = true;
        incompleteReason = "Panel is complete.";
        if (inputFileBrowsePanel1.getFileName() == null) {
            incompleteReason = "Input file 1 is not specified.";
            return (false);
        }

        if (inputFileBrowsePanel2.getFileName() == null) {
            incompleteReason = "Input file 2 is not specified.";
            return (false);
        }

        try {
            weight1 = getWeight1();
            weight2 = getWeight2();
        } catch (Exception e) {
            incompleteReason = "Invalid weight number";
            Debug.printStackTrace(e);
            return false;
        }

        if (!inputFileBrowsePanel1.isComplete()) {
            incompleteReason = "Input file name 1 is invalid.\n"
                    + inputFileBrowsePanel1.getIncompleteReason();
            return (false);
        }

        if (!inputFileBrowsePanel2.isComplete()) {
            incompleteReason = "Input file name 2 is invalid.\n"
                    + inputFileBrowsePanel2.getIncompleteReason();
            return (false);
        }

        return (true);
    }

    /**
     * Returns 3 when the two input lengths differ, 1 when reading or writing fails, else 0. Sample
     * count and trace length come from file 1 and are used for both files.
     */
    public int mergeFiles(String segyName1, String segyName2, String outputName, float w1, float w2) {
        RandomAccessFile inFile = null;
        RandomAccessFile inFile2 = null;
        RandomAccessFile outFile = null;
        try {
            inFile = new RandomAccessFile(segyName1, "r");
            inFile2 = new RandomAccessFile(segyName2, "r");

            // number of samples, taken from the first trace header
            inFile.seek(3714);
            int nSamples = inFile.readUnsignedShort();
            // Each trace is a 240-byte header followed by nSamples 4-byte samples. For example,
            // 1000 samples give 4240 bytes.
            int traceLen = nSamples * 4 + 240;
            long flen = inFile.length();
            long flen2 = inFile2.length();
            // The lengths are compared before the output is opened, so mismatched inputs return 3
            // without creating or truncating the output file.
            if (flen != flen2) {
                return 3;
            }
            outFile = new RandomAccessFile(outputName, "rw");
            // Truncating the output removes bytes left from a longer file that is being replaced.
            outFile.setLength(0);
            // The 3600 header bytes are removed and the rest is divided into whole traces. For
            // example, a 46000-byte file with 4240-byte traces gives 10, and any trailing partial
            // trace is ignored.
            int nTraces = (int) ((flen - 3600) / traceLen);
            // Each buffer must hold both the 3600-byte file header and one trace, whichever is
            // larger.
            byte[] buf = new byte[Math.max(3600, traceLen)];
            byte[] buf2 = new byte[Math.max(3600, traceLen)];
            float[] trace1 = new float[nSamples];
            float[] trace2 = new float[nSamples];
            // data sample format code from the binary header (1 = IBM float)
            inFile.seek(3224);
            int format1 = inFile.readShort();
            inFile2.seek(3224);
            int format2 = inFile2.readShort();

            //write text and binary header
            inFile.seek(0);
            // The output takes its text and binary headers from file 1. The read also leaves file
            // 1 positioned at its first trace.
            inFile.read(buf, 0, 3600);
            // The output's sample format code is set to 1 whatever the input codes are.
            ByteUtil.putShort((short) 1, buf, 3224);
            outFile.write(buf, 0, 3600);
            // File 2's headers are skipped so both readers start at their first trace.
            inFile2.seek(3600);

            for (int i = 0; i < nTraces; i++) {
                updateStatusBar(i, nTraces);
                inFile.read(buf, 0, traceLen);
                if (format1 == 1) {
                    // The samples are copied to the start of buf2 so the IBM converter reads them
                    // from offset 0 instead of after the 240-byte trace header.
                    for (int j = 0; j < nSamples * 4; j++) {
                        buf2[j] = buf[240 + j];
                    }
                    Convertor.convertIbmToIeee(buf2, trace1, nSamples);
                    for (int j = 0; j < nSamples; j++) {
                        trace1[j] *= w1;
                    }
                } else {
                    // Samples in any format code other than 1 are read as 4-byte floats through
                    // ByteUtil.getFloat.
                    for (int j = 0; j < nSamples; j++) {
                        trace1[j] = ByteUtil.getFloat(buf, 240 + j * 4) * w1;
                    }
                }
                // buf is reused for file 2, so after this read its first 240 bytes are file 2's
                // trace header. The output traces therefore carry file 2's trace headers.
                inFile2.read(buf, 0, traceLen);
                if (format2 == 1) {
                    for (int j = 0; j < nSamples * 4; j++) {
                        buf2[j] = buf[240 + j];
                    }
                    Convertor.convertIbmToIeee(buf2, trace2, nSamples);
                    for (int j = 0; j < nSamples; j++) {
                        trace2[j] *= w2;
                    }
                } else {
                    for (int j = 0; j < nSamples; j++) {
                        trace2[j] = ByteUtil.getFloat(buf, 240 + j * 4) * w2;
                    }
                }

                // The weighted samples are summed and written back over the sample area of buf,
                // leaving the trace header in place. For example, weights 1 and 0.5 with samples
                // 2.0 and 4.0 give 4.0.
                for (int j = 0; j < nSamples; j++) {
                    ByteUtil.putFloat(Convertor.cvfis(trace1[j] + trace2[j]), buf, 240 + j * 4);
                }
                outFile.write(buf, 0, traceLen);
            }
            outFile.close();
            inFile.close();
            inFile2.close();
        } catch (Exception e) {
            Debug.printStackTrace(e);
            MsgLog.appWrite(String.valueOf(e.getMessage()));
            return 1;
        } finally {
            Debug.closeQuietly(outFile);
            Debug.closeQuietly(inFile);
            Debug.closeQuietly(inFile2);
        }
        return 0;
    }


    class RunTask extends Thread {
        public RunTask() {
        }

        public void run() {
            // status stays 1 if reading a weight throws before mergeFiles returns.
            int status = 1;
            try {
                status = mergeFiles(getInputFileName1(),
                        getInputFileName2(),
                        getOutputFileName(),
                        getWeight1(),
                        getWeight2());
            } catch (Exception e) {
                status = 1;
            }
            // Any nonzero status, 1 for a read or write error or 3 for unequal lengths, gives the
            // same termination message, which is also written to the log.
            if (status != 0) {
                String msg = "Summing files has been terminated.\n";
                MsgLog.appWrite(msg);
                JOptionPane.showMessageDialog(frame, msg,
                        "Error", JOptionPane.ERROR_MESSAGE);
            } else {
                String msg = "Summing files has been completed.";
                JOptionPane.showMessageDialog(frame, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }
}
