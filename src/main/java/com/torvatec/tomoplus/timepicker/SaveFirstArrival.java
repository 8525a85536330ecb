/*
 * Splits a SEG-Y file into two new SEG-Y files on a background thread. One file keeps only a
 * tapered window around each trace's first-arrival pick. The other zeroes everything before the
 * pick plus a mute length. run calls exportFirst, then shows either success or the exception
 * message in a dialog, clears the status bar and re-enables the OK button. exportFirst makes two
 * sequential passes over the source traces, shot by shot, building a per-trace pick time by
 * interpolating the document's pick records, and muteTrace applies the tapered gains. The first
 * pass stores each shot's interpolated picks so the mute pass can reuse them.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.ActionPanel;
import com.torvatec.segy.Shot;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.Convertor;

import java.awt.Frame;
import java.io.RandomAccessFile;

import javax.swing.JOptionPane;

class SaveFirstArrival extends Thread {
    private TimePickerDoc doc;
    private TimePickerView view;
    private Frame frame;
    private String firstFileName;
    private String muteFileName;
    /**
     * Window bounds around each pick: the first-arrival file keeps samples from pick minus backLen
     * to pick plus waveletLen, in seconds because they are divided by dt, which is derived in
     * seconds.
     */
    private float backLen, waveletLen;
    private FirstArrivalDialog dlg;
    private int muteType;
    /**
     * Delay after the pick at which the mute file's samples are back to full amplitude.
     */
    private float muteLen;
    private ActionPanel actionPane;
    private StatusBar statusBar;

    public SaveFirstArrival(TimePickerDoc doc, Frame frame,
            String firstFileName, String muteFileName,
            float backLen, float waveletLen,
            int muteType, float muteLen,
            ActionPanel actionPane, FirstArrivalDialog dlg) {
        this.doc = doc;
        this.frame = frame;
        this.firstFileName = firstFileName;
        this.muteFileName = muteFileName;
        this.backLen = backLen;
        this.waveletLen = waveletLen;
        this.muteType = muteType;
        this.muteLen = muteLen;
        this.dlg = dlg;
        this.actionPane = actionPane;
        statusBar = dlg.getStatusBar();
    }

    @Override
    public void run() {
        // Every failure, such as an unsupported format or incomplete picking, ends here with its
        // message shown; both outcomes re-enable the OK button so the export can be run again.
        try {
            exportFirst();
        } catch (Exception e) {
            String msg = e.getMessage();
            JOptionPane.showMessageDialog(dlg, msg, "Error", JOptionPane.ERROR_MESSAGE);
            statusBar.setText(" ");
            statusBar.setProgressValue(0);
            actionPane.getOkButton().setEnabled(true);
            dispose();
            return;
        }
        JOptionPane.showMessageDialog(dlg, "Separate First Arrival Finished", "Info", JOptionPane.INFORMATION_MESSAGE);
        statusBar.setText(" ");
        statusBar.setProgressValue(0);
        actionPane.getOkButton().setEnabled(true);
        dispose();
    }

    public void dispose() {

    }

    /**
     * Returns silently when the document has no SEG-Y file name. Otherwise it reads the format,
     * sample count and interval, refuses to run until every shot has a pick, then writes both
     * outputs.
     */
    private void exportFirst() throws Exception {
        if (doc.segyFileName == null) {
            return;
        }
        RandomAccessFile segyFile = new RandomAccessFile(doc.getSEGYFileName(), "r");

        // Byte 3224 of the 3600-byte SEG-Y header holds the data sample format code; only 1 (IBM
        // float) and 5 (IEEE float) are decoded below.
        segyFile.seek(3224);
        int dataFormat = segyFile.readShort(); //3225
        if (dataFormat != 1 && dataFormat != 5) {
            segyFile.close();
            throw new Exception("Unsupported data format: " + dataFormat);
        }
        // 3714 is byte 114 of the first trace header (3600 + 114), the sample count, followed by
        // the sample interval in microseconds; every trace is taken to share them, so traceLen is
        // fixed, e.g. 1000 samples give 4240-byte traces.
        segyFile.seek(3714);
        int nSamples = segyFile.readUnsignedShort();
        float dt = segyFile.readShort() / 1000000.0f;
        int traceLen = nSamples * 4 + 240;

        Shot[] shots = doc.getShots();
        int shotCount = doc.getShotCount();
        int pickedShotsCount = 0;
        statusBar.setText("Export First...");

        for (int i = 0; i < shotCount; i++) {
            if (shots[i].pickCount > 0) {
                pickedShotsCount++;
            }
        }

        // A shot counts as picked when its pickCount is above zero; if any shot is unpicked,
        // nothing is created and the message states how many are picked.
        if (pickedShotsCount < shotCount) {
            segyFile.close();
            throw new Exception("First pick not complete: " + pickedShotsCount + " of " + shotCount + " shots picked");
        }

        RandomAccessFile firstFile = new RandomAccessFile(firstFileName, "rw");
        firstFile.setLength(0);
        RandomAccessFile muteFile = new RandomAccessFile(muteFileName, "rw");
        muteFile.setLength(0);
        // Sized to hold either the 3600-byte file header or one whole trace.
        byte[] buf = new byte[Math.max(3600, traceLen)];
        byte[] buf2 = new byte[Math.max(3600, traceLen)];

        segyFile.seek(0);
        segyFile.read(buf, 0, 3600);
        // Both copied headers declare format 5 because samples are always written back as floats
        // by ByteUtil.putFloat, whatever the input format.
        ByteUtil.putShort((short) 5, buf, 3224);
        // 3225 store data format
        firstFile.write(buf, 0, 3600);
        muteFile.write(buf, 0, 3600);
        float trace1[] = new float[nSamples];
        float trace2[] = new float[nSamples];
        float pickTime[] = null;
        float pkX[] = null;
        float pkY[] = null;
        // Holds a copy of each shot's interpolated picks for the mute pass; a shot with fewer than
        // two usable picks stays null.
        float[][] shotPicks = new float[shotCount][];

        for (int i = 0; i < shotCount; i++) {
            int traces = shots[i].end - shots[i].start + 1;
            // These arrays only grow, so they are reused across shots and later by the mute pass,
            // where the widest shot has already sized them.
            if (pickTime == null || pickTime.length < traces) {
                pickTime = new float[traces];
                pkX = new float[traces];
                pkY = new float[traces];
            }
            //for fitst in mute.
            byte[] traceBuff = doc.getTrace_CommonShot(shots[i]);
            int counter = 0;
            for (int k = 0; k < traces; k++) {
                int p = k * 28;
                float time = ByteUtil.getFloat(traceBuff, p + 24);//time
                if (time < 0 || time > 20) {
                    continue;
                }
                pkY[counter] = time;
                pkX[counter++] = k;
            }
            // Interpolation needs two points; with fewer, the shot's traces are skipped in the
            // source and none are written, so the output then has fewer traces than the input.
            if (counter < 2) {
                segyFile.seek(segyFile.getFilePointer() + (long) traces * traceLen);
                continue;
            }
            // Linear interpolation by trace index, extrapolated from the last two picks past the
            // end and from the first two before the start (idx stays 0), e.g. picks 0.1 at k=2 and
            // 0.3 at k=6 give 0.2 at k=4 and 0.0 at k=0.
            for (int k = 0; k < traces; k++) {
                int idx = 0;
                if (k >= pkX[counter - 1]) {
                    idx = counter - 2;
                }
                else {
                    for (int j = 0; j < counter - 1; j++) {
                        if (k >= pkX[j] && k <= pkX[j + 1]) {
                            idx = j;
                            break;
                        }
                    }
                }
                float a = (k - pkX[idx]) / (pkX[idx + 1] - pkX[idx]);
                pickTime[k] = pkY[idx] * (1 - a) + a * pkY[idx + 1];
            }

            // Cloned because the next shot overwrites pickTime.
            shotPicks[i] = pickTime.clone();
            for (int k = 0; k < traces; k++) {
                // Traces are read sequentially, so shots must cover consecutive traces from the
                // start of the data in file order.
                segyFile.read(buf, 0, traceLen);

                if (dataFormat == 5) {
                    for (int j = 0; j < nSamples; j++) // skip trace header
                    {
                        trace1[j] = ByteUtil.getFloat(buf, 240 + j * 4);
                    }
                }
                else if (dataFormat == 1) {
                    // Copies the samples without the 240-byte trace header so the IBM conversion
                    // starts at the first sample.
                    for (int j = 0; j < (nSamples * 4); j++) // skip trace header
                    {
                        buf2[j] = buf[(j + 240)];
                    }

                    Convertor.convertIbmToIeee(buf2, trace1, nSamples);

                }

                for (int j = 0; j < nSamples; j++) {
                    trace2[j] = trace1[j];
                }

                // Two 8-sample tapers form the window, e.g. pick 0.1, backLen 0.02, waveletLen
                // 0.05 and dt 0.001 give mute1 80 and mute2 150, so samples up to 72 are zeroed,
                // 72..80 ramp up, 150..158 ramp down and those past 158 are zeroed.
                int ntap = 8;
                int mute1 = Math.round((pickTime[k] - backLen) / dt);

                muteTrace(trace2, nSamples, mute1 - ntap, mute1, 0.0f, 1.0f);

                int mute2 = Math.round((pickTime[k] + waveletLen) / dt);

                muteTrace(trace2, nSamples, mute2, mute2 + ntap, 1.0f, 0.0f);
                // TWO tap here

                for (int j = 0; j < nSamples; j++) {
                    // Only the samples are replaced; the trace header bytes already in buf are
                    // written out unchanged.
                    ByteUtil.putFloat(trace2[j], buf, 240 + j * 4);
                }

                firstFile.write(buf, 0, traceLen);
            }
            // show statusBar
            statusBar.setText("Ouput First Arrival: " + i + " / " + pickedShotsCount);
            statusBar.setProgressValue(i * 1.0f / shotCount);
        }

        //mute data
        segyFile.seek(3600);
        // The second pass rebuilds picks the same way and writes the mute file, reusing pickTime,
        // pkX and pkY from the first pass.
        for (int i = 0; i < shotCount; i++) {
            int traces = shots[i].end - shots[i].start + 1;
            //for fitst in mute.
            byte[] traceBuff = doc.getTrace_CommonShot(shots[i]);
            int counter = 0;
            for (int k = 0; k < traces; k++) {
                float pkTime;
                // muteType 0 uses the raw picked times. Any other value uses the interpolated
                // picks of the same shot from the first pass.
                if (muteType == 0) {
                    int p = k * 28;
                    pkTime = ByteUtil.getFloat(traceBuff, p + 24);//time
                }
                else {
                    pkTime = shotPicks[i] == null ? -1 : shotPicks[i][k];
                }
                if (pkTime < 0 || pkTime > 20) {
                    continue;
                }
                pkY[counter] = pkTime;
                pkX[counter++] = k;
            }
            if (counter < 2) {
                segyFile.seek(segyFile.getFilePointer() + (long) traces * traceLen);
                continue;
            }
            for (int k = 0; k < traces; k++) {
                int idx = 0;
                if (k >= pkX[counter - 1]) {
                    idx = counter - 2;
                }
                else {
                    for (int j = 0; j < counter - 1; j++) {
                        if (k >= pkX[j] && k <= pkX[j + 1]) {
                            idx = j;
                            break;
                        }
                    }
                }
                float a = (k - pkX[idx]) / (pkX[idx + 1] - pkX[idx]);
                pickTime[k] = pkY[idx] * (1 - a) + a * pkY[idx + 1];
            }

            for (int k = 0; k < traces; k++) {
                segyFile.read(buf, 0, traceLen);

                if (dataFormat == 5) {
                    for (int j = 0; j < nSamples; j++) // skip trace header
                    {
                        trace1[j] = ByteUtil.getFloat(buf, 240 + j * 4);
                    }
                }
                else if (dataFormat == 1) {
                    for (int j = 0; j < (nSamples * 4); j++) // skip trace header
                    {
                        buf2[j] = buf[(j + 240)];
                    }

                    Convertor.convertIbmToIeee(buf2, trace1, nSamples);

                }
                for (int j = 0; j < nSamples; j++) {
                    trace2[j] = trace1[j];
                }

                // The taper ends at pick plus muteLen: with mute2 = 120, samples 0..112 are
                // zeroed, 112..120 ramp up and later samples are kept.
                int ntap = 8;
                int mute2 = Math.round((pickTime[k] + muteLen) / dt);

                muteTrace(trace2, nSamples, mute2 - ntap, mute2, 0.0f, 1.0f);

                for (int j = 0; j < nSamples; j++) {
                    ByteUtil.putFloat(trace2[j], buf, 240 + j * 4);
                }

                muteFile.write(buf, 0, traceLen);
            }
            // show statusBar
            statusBar.setText("Output Muted File:" + i + " / " + pickedShotsCount);
            statusBar.setProgressValue(i * 1.0f / shotCount);
        }

        firstFile.close();
        muteFile.close();
        segyFile.close();
        statusBar.setText("Separate First Arrival" + pickedShotsCount + " / " + pickedShotsCount);
        statusBar.setProgressValue(1.0f);

    }

    /**
     * Multiplies each sample by gain a1 up to index t1, a2 from t2 on and a linear blend between.
     * t1 and t2 may lie outside the trace, so one constant gain can cover it all. t2 must exceed
     * t1, which the 8-sample tapers used here guarantee. E.g. t1 72, t2 80, a1 0, a2 1 give sample
     * 74 a gain of 0.25.
     */
    private void muteTrace(float[] trace, int size, int t1, int t2, float a1, float a2) {
        for (int i = 0; i < size; i++) {
            float a;
            if (i <= t1) {
                a = a1;
            }
            else if (i >= t2) {
                a = a2;
            }
            else {
                float c = (i - t1) * 1.0f / (t2 - t1);
                a = a1 * (1 - c) + a2 * c;
            }
            trace[i] *= a;
        }
    }
}
