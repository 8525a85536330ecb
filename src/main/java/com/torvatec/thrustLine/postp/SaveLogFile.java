/*
 * Records the settings of a post-processing run as text. The constructor stores the filter and AGC
 * values, writes them to a parameter file, then writes one log chosen by ProcessType.fileType and,
 * for types 1 and 4, ProcessType.fileType2. Each log writer gets its output stack name from
 * FileNameManager and derives the log name from it with a .log extension. It then writes a title,
 * the date, file names and the shared parameter and process-flag blocks between <<Start>> and
 * <<End>> markers. Write errors are caught and discarded, so a failed log raises nothing to the
 * caller.
 */
package com.torvatec.thrustLine.postp;

import com.torvatec.FileNameManager;
import com.torvatec.util.CurrentTime;

import java.io.FileOutputStream;
import java.io.PrintWriter;

public class SaveLogFile {

    /**
     * Input stack path, printed as the first file line of every log.
     */
    private String inSegyFileName;
    /**
     * These five values are written with the same keys by both saveInputParameters and
     * savePorcessParameters, so the parameter file and the logs share one format.
     */
    private int opLen = 0;
    private int predLen = 0;
    private float lowF1 = 0;
    private float highF4 = 0;
    private int agcMs = 0;

    public SaveLogFile(String inSegyFileName, int opLen, int predLen,
                       float lowF1, float highF4, int agcMs) {

        this.inSegyFileName = inSegyFileName;
        this.opLen = opLen;
        this.predLen = predLen;
        this.lowF1 = lowF1;
        this.highF4 = highF4;
        this.agcMs = agcMs;
        // Written before any log, so the parameter file exists even when no log branch matches.
        saveInputParameters();

        // Types 1 and 4 choose among three variants by fileType2, while types 2 and 3 ignore it.
        // Any other pair, such as fileType 1 with fileType2 0, writes no log, only the parameter
        // file.
        if (ProcessType.fileType == 1) {
            if (ProcessType.fileType2 == 1)
                savePSTM1();
            else if (ProcessType.fileType2 == 2)
                savePSTM2();
            else if (ProcessType.fileType2 == 3)
                savePSTM3();
        } else if (ProcessType.fileType == 2)
            saveDEMIG();
        else if (ProcessType.fileType == 3)
            savePOSTDM();
        else if (ProcessType.fileType == 4) {
            if (ProcessType.fileType2 == 1)
                savePSDM1();
            else if (ProcessType.fileType2 == 2)
                savePSDM2();
            else if (ProcessType.fileType2 == 3)
                savePSDM3();
        }


    }

    /**
     * Logs an unmigrated stack run, labelling the input and output stacks.
     */
    private void saveDEMIG() {
        String outSegyFileName = FileNameManager.getLastProcessBaseFileName("_postp_demig", ".sgy");
        String logFileName = FileNameManager.getFileName(outSegyFileName, ".log");
        CurrentTime calendar = new CurrentTime();
        // Timestamp taken at logging time, written as the line after the title.
        String date = calendar.getCurrentTime();
        int type = ProcessType.type;
        try {
            // Opening the stream creates or truncates the log, so rerunning a process replaces its
            // earlier log instead of appending.
            FileOutputStream fos = new FileOutputStream(logFileName);
            PrintWriter out = new PrintWriter(fos);

            out.println("ThrustLine POSTP-DEMIG Log File");
            out.println(date);
            out.println("<<Start>>");
            out.println("Input Unmigrated Stack File : " + inSegyFileName);
            out.println("Output Unmigrated Stack File After Processing : " + outSegyFileName);
            savePorcessParameters(out);
            saveProcessFlag(out);
            out.println("<<End>>");

            // Flushing pushes buffered lines to the file before the streams close.
            out.flush();
            out.close();
            fos.close();
        } catch (Exception e) {
        }
    }

    /**
     * Same layout as the demigration log, differing only in title, output suffix and labels.
     */
    private void savePOSTDM() {
        String outSegyFileName = FileNameManager.getLastProcessBaseFileName("_postp_velmod_postdm", ".sgy");
        String logFileName = FileNameManager.getFileName(outSegyFileName, ".log");
        CurrentTime calendar = new CurrentTime();
        String date = calendar.getCurrentTime();
        int type = ProcessType.type;
        try {
            FileOutputStream fos = new FileOutputStream(logFileName);
            PrintWriter out = new PrintWriter(fos);

            out.println("ThrustLine POSTP-POSTDM Log File");
            out.println(date);
            out.println("<<Start>>");
            out.println("Input Poststack Depth Migration File : " + inSegyFileName);
            out.println("Output Poststack Depth Migration After Processing : " + outSegyFileName);
            savePorcessParameters(out);
            saveProcessFlag(out);
            out.println("<<End>>");

            out.flush();
            out.close();
            fos.close();
        } catch (Exception e) {
        }
    }

    /**
     * Variant 1 also records a correlation-window horizons file, named by FileNameManager from a
     * fixed suffix rather than from the output name.
     */
    private void savePSTM1() {
        String outSegyFileName = FileNameManager.getLastProcessBaseFileName("_postp_pstm", ".sgy");
        String logFileName = FileNameManager.getFileName(outSegyFileName, ".log");
        String lineFileName = FileNameManager.getFileName("_postp_pstm.line");
        CurrentTime calendar = new CurrentTime();
        String date = calendar.getCurrentTime();
        try {
            FileOutputStream fos = new FileOutputStream(logFileName);
            PrintWriter out = new PrintWriter(fos);

            out.println("ThrustLine POSTP-PSTM Log File");
            out.println(date);
            out.println("<<Start>>");
            out.println("Input CRP Stack File : " + inSegyFileName);
            out.println("Correlation Window Horizons File : " + lineFileName);
            out.println("Output Stack File After Processing : " + outSegyFileName);
            savePorcessParameters(out);
            saveProcessFlag(out);
            out.println("<<End>>");

            out.flush();
            out.close();
            fos.close();
        } catch (Exception e) {
        }
    }

    /**
     * Variants 2 and 3 record a statics data file in place of a horizons file. Both use the same
     * _postp_pstm_statics.dat name and differ only in output suffix and gather labels.
     */
    private void savePSTM2() {
        String outSegyFileName = FileNameManager.getLastProcessBaseFileName("_postp_pstm_crp_stack", ".sgy");
        String logFileName = FileNameManager.getFileName(outSegyFileName, ".log");
        String staticsDataFileName = FileNameManager.getFileName("_postp_pstm_statics.dat");
        CurrentTime calendar = new CurrentTime();
        String date = calendar.getCurrentTime();
        int type = ProcessType.type;
        try {
            FileOutputStream fos = new FileOutputStream(logFileName);
            PrintWriter out = new PrintWriter(fos);

            out.println("ThrustLine POSTP-PSTM Log File");
            out.println(date);
            out.println("<<Start>>");
            out.println("Input CRP Gather File : " + inSegyFileName);
            out.println("CRP Statics File : " + staticsDataFileName);
            out.println("Output CRP Stack File After Residual Statics : " + outSegyFileName);
            savePorcessParameters(out);
            saveProcessFlag(out);
            out.println("<<End>>");

            out.flush();
            out.close();
            fos.close();
        } catch (Exception e) {
        }
    }

    private void savePSTM3() {
        String outSegyFileName = FileNameManager.getLastProcessBaseFileName("_postp_pstm_cip_stack", ".sgy");
        String logFileName = FileNameManager.getFileName(outSegyFileName, ".log");
        String staticsDataFileName = FileNameManager.getFileName("_postp_pstm_statics.dat");
        CurrentTime calendar = new CurrentTime();
        String date = calendar.getCurrentTime();
        int type = ProcessType.type;
        try {
            FileOutputStream fos = new FileOutputStream(logFileName);
            PrintWriter out = new PrintWriter(fos);

            out.println("ThrustLine POSTP-PSTM Log File");
            out.println(date);
            out.println("<<Start>>");
            out.println("input CIP Gather File : " + inSegyFileName);
            out.println("CRP Statics File : " + staticsDataFileName);
            out.println("Output CIP Stack File After Residual Statics : " + outSegyFileName);
            savePorcessParameters(out);
            saveProcessFlag(out);
            out.println("<<End>>");

            out.flush();
            out.close();
            fos.close();
        } catch (Exception e) {
        }
    }

    /**
     * Same layout as savePSTM1, with psdm suffixes and title.
     */
    private void savePSDM1() {
        String outSegyFileName = FileNameManager.getLastProcessBaseFileName("_postp_psdm", ".sgy");
        String logFileName = FileNameManager.getFileName(outSegyFileName, ".log");
        String lineFileName = FileNameManager.getFileName("_postp_psdm.line");
        CurrentTime calendar = new CurrentTime();
        String date = calendar.getCurrentTime();
        int type = ProcessType.type;
        try {
            FileOutputStream fos = new FileOutputStream(logFileName);
            PrintWriter out = new PrintWriter(fos);

            out.println("ThrustLine POSTP-PSDM Log File");
            out.println(date);
            out.println("<<Start>>");
            out.println("Input Stack File : " + inSegyFileName);
            out.println("Correlation Window Horizons File : " + lineFileName);
            out.println("Output Stack File After Processing : " + outSegyFileName);
            savePorcessParameters(out);
            saveProcessFlag(out);
            out.println("<<End>>");

            out.flush();
            out.close();
            fos.close();
        } catch (Exception e) {
        }
    }

    /**
     * Same layout as savePSTM2, with psdm suffixes, so savePSDM2 and savePSDM3 also share one
     * statics file name.
     */
    private void savePSDM2() {
        String outSegyFileName = FileNameManager.getLastProcessBaseFileName("_postp_psdm_crp_stack", ".sgy");
        String logFileName = FileNameManager.getFileName(outSegyFileName, ".log");
        String staticsDataFileName = FileNameManager.getFileName("_postp_psdm_statics.dat");
        CurrentTime calendar = new CurrentTime();
        String date = calendar.getCurrentTime();
        int type = ProcessType.type;
        try {
            FileOutputStream fos = new FileOutputStream(logFileName);
            PrintWriter out = new PrintWriter(fos);

            out.println("ThrustLine POSTP-PSDM Log File");
            out.println(date);
            out.println("<<Start>>");
            out.println("Input CRP Gather File : " + inSegyFileName);
            out.println("CRP Statics File : " + staticsDataFileName);
            out.println("Output CRP Stack File After Residual Statics : " + outSegyFileName);
            savePorcessParameters(out);
            saveProcessFlag(out);
            out.println("<<End>>");

            out.flush();
            out.close();
            fos.close();
        } catch (Exception e) {
        }
    }

    private void savePSDM3() {
        String outSegyFileName = FileNameManager.getLastProcessBaseFileName("_postp_psdm_cip_stack", ".sgy");
        String logFileName = FileNameManager.getFileName(outSegyFileName, ".log");
        String staticsDataFileName = FileNameManager.getFileName("_postp_psdm_statics.dat");
        CurrentTime calendar = new CurrentTime();
        String date = calendar.getCurrentTime();
        int type = ProcessType.type;
        try {
            FileOutputStream fos = new FileOutputStream(logFileName);
            PrintWriter out = new PrintWriter(fos);

            out.println("ThrustLine POSTP-PSDM Log File");
            out.println(date);
            out.println("<<Start>>");
            out.println("Input CIP Gather File : " + inSegyFileName);
            out.println("CRP Statics File : " + staticsDataFileName);
            out.println("Output CIP Stack File After Residual Statics : " + outSegyFileName);
            savePorcessParameters(out);
            saveProcessFlag(out);
            out.println("<<End>>");

            out.flush();
            out.close();
            fos.close();
        } catch (Exception e) {
        }
    }


    /**
     * Opens with a four-space separator line, then writes the five values. Floats print with a
     * decimal point, so a low cut of 5 appears as "Low_cut  5.0".
     */
    private void savePorcessParameters(PrintWriter out) throws Exception {
        out.println("    ");
        out.println("Operator_Length  " + opLen);
        out.println("Prediction_Length  " + predLen);
        out.println("Low_cut  " + lowF1);
        out.println("High_Cut  " + highF4);
        out.println("Agc_Length  " + agcMs);
    }

    /**
     * Reads fixed slots of ProcessType.sequence, so the array needs at least 20 entries; slots 0,
     * 16 and 18 are not read. A step is logged only when its slot equals exactly 1, so sequence[4]
     * == 1 writes "Deconvolution    1", while 0 or 2 writes nothing.
     */
    private void saveProcessFlag(PrintWriter out) throws Exception {
        int balance1 = ProcessType.sequence[1];
        int mute = ProcessType.sequence[2];
        int d2tconversion = ProcessType.sequence[3];
        int deconvolution = ProcessType.sequence[4];
        int tvsw = ProcessType.sequence[5];
        int wbpf = ProcessType.sequence[7];
        int fxdecon = ProcessType.sequence[6];
        int balance2 = ProcessType.sequence[9];
        int agc = ProcessType.sequence[10];
        int inside_mute = ProcessType.sequence[11];
        int outside_mute = ProcessType.sequence[12];
        int kill = ProcessType.sequence[13];
        int calculate_statics = ProcessType.sequence[14];
        int apply_statics = ProcessType.sequence[15];
        int wbpf2 = ProcessType.sequence[17];
        int stack = ProcessType.sequence[19];
        int t2dconversion = ProcessType.sequence[8];

        out.println("    ");
        // Output order is not slot order: slot 7 prints before slot 6, and slot 8 prints last.
        if (balance1 == 1) out.println("First_Balance    " + balance1);
        if (mute == 1) out.println("Mute    " + mute);
        if (d2tconversion == 1) out.println("ZT_Conversion    " + d2tconversion);
        if (deconvolution == 1) out.println("Deconvolution    " + deconvolution);
        if (tvsw == 1) out.println("Time-Variant_Spectral_Whitening    " + tvsw);
        if (wbpf == 1) out.println("First_TimeBandpass_Filter    " + wbpf);
        if (fxdecon == 1) out.println("FX-Decon    " + fxdecon);
        if (balance2 == 1) out.println("Second_Balance    " + balance2);
        if (agc == 1) out.println("AGC    " + agc);
        if (inside_mute == 1) out.println("Inside_Mute    " + inside_mute);
        if (outside_mute == 1) out.println("Outside_Mute    " + outside_mute);
        if (kill == 1) out.println("Kill_Trace    " + kill);
        if (calculate_statics == 1) out.println("Calculate_Statics    " + calculate_statics);
        if (apply_statics == 1) out.println("Residual_Statics    " + apply_statics);
        if (wbpf2 == 1) out.println("Second_TimeBandpass_Filter    " + wbpf2);
        if (stack == 1) out.println("Apply_Stack    " + stack);
        if (t2dconversion == 1) out.println("TZ_Conversion    " + t2dconversion);
        // Trailing separator line before the caller writes <<End>>.
        out.println("    ");

    }

    /**
     * Writes only the five numeric values, with no title or markers, to a fixed name from
     * FileNameManager, replacing any earlier copy. A write failure is ignored, like in the log
     * writers.
     */
    private void saveInputParameters() {
        String fileName = FileNameManager.getFileName("_postp_input.parm");
        try {
            FileOutputStream fos = new FileOutputStream(fileName);
            PrintWriter out = new PrintWriter(fos);

            out.println("Operator_Length  " + opLen);
            out.println("Prediction_Length  " + predLen);
            out.println("Low_cut  " + lowF1);
            out.println("High_Cut  " + highF4);
            out.println("Agc_Length  " + agcMs);

            out.flush();
            out.close();
            fos.close();
        } catch (Exception e) {
        }

    }

}
