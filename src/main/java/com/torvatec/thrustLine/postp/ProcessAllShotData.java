/*
 * Runs a chain of post-processing steps over a SEG-Y file: mute-time setup, statics calculation,
 * residual statics, band-pass filtering, muting and stacking. processSegyTrace drives the chain.
 * It keeps the name of the file the next step should read, and moves that name to the output file
 * only after a step that writes it succeeds. Per-trace attributes such as mute times, kill flags,
 * receiver ids and receiver x come from doc.traceFile, read in the same trace order as the SEG-Y
 * data, so both files must list traces identically. Most steps locate trace i at 3600 + i × (240 +
 * 4 × samples), which assumes fixed-length traces after a 3600-byte header. Progress goes to one
 * registered Listener, and Resstat and ModelTraces feed it as well.
 */
package com.torvatec.thrustLine.postp;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.util.SegyFileEditor;
import com.torvatec.segy.Shot;
import com.torvatec.segy.Trace;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.Convertor;
import com.torvatec.util.TaperFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * Implements the editor and Resstat listener interfaces so that their progress callbacks reach
 * this object's own Listener through statusUpdate(float) and iterationComplete.
 */
public class ProcessAllShotData implements SegyFileEditor.Listener, Resstat.IterationListener
{

    /**
     * Receives progress for the running step, either as a fraction or as a short step label such
     * as " Mute trace".
     */
    public static interface Listener
    {
        /** From 0 to 1 */
        public void statusUpdate(float f);

        /**
         * Called with a label when each step starts, and with " Finished" at the end of
         * processSegyTrace.
         */
        public void statusUpdate(String str);
    }

    /**
     * Only one listener is held. When it is null, every progress call is skipped.
     */
    private Listener listener = null;

    /**
     * Supplies the shot and receiver layout, the per-trace store, the velocity model and the
     * shot-list text. setMuteTime changes its current gather index and loaded traces for a time
     * and then restores them.
     */
    private postpDoc doc;
    
    
    /**
     * The document must already have its trace store open, because muteTrace, apply_filter_depth
     * and both stacking methods read doc.traceFile directly.
     */
    public ProcessAllShotData(postpDoc doc)
    {
        this.doc = doc;
    }


    /** Float value is between 0.0f and 1.0f */
    public void addListener(Listener listener)
    {
        // Replaces any earlier listener instead of adding another, so progress reaches only the
        // most recent one.
        this.listener = listener;
    }


    /**
     * Only drops the listener, so later steps run without progress reports. No files are closed
     * here.
     */
    public void dispose()
    {
        listener = null;
    }


    /**
     * Each int flag turns on its step only when it equals 1. Steps run in a fixed order: mute-time
     * calculation, statics calculation, residual statics, filtering, copy, the two mutes, then
     * stacking. A failed step is printed or shown in a dialog and the chain goes on, reading
     * whichever file the last successful step produced.
     */
    public boolean processSegyTrace(String originalSegyFile, String outSegyFile, 
        String staticsTimeFileName, String layerFileName, String stackSegyFileName,
        int d2tconversion, int muteTrace1,  int muteTrace2, int killTrace, 
        int calculate_statics, int apply_statics, 
        int stack, int t2dconversion, int wbpf2, 
        float lowF1, float highF4, 
        int d2tconversion2, int t2dconversion2, float[][] staticsData)
    {
        // Names the file the next step reads. It starts as the caller's original and is moved to
        // outSegyFile by steps that write there.
        String inputSegyFileName = originalSegyFile;

        if(muteTrace1 == 1 || muteTrace2 == 1)
        {
            if(listener != null) listener.statusUpdate(" Calculate mute time");
            // Must run before muteTrace, because it stores the mute times in the trace store that
            // muteTrace reads trace by trace.
            setMuteTime(muteTrace1, muteTrace2);
        }
        if(calculate_statics == 1)
        {
            if(listener != null) listener.statusUpdate(" Calculate statics");
            try{
                // Writes only the statics text files. It never changes which SEG-Y file later
                // steps read, and its boolean result is not used.
                calculate_statics(inputSegyFileName, staticsTimeFileName, layerFileName);
            }catch(Exception ex)
            {
                Debug.printStackTrace(ex);
            }
        }
        
        if(apply_statics == 1)
        {
            if(listener != null) listener.statusUpdate(" Residual statics");
            try{
                boolean applied = true;
                // With a statics table, each trace gets the shift from its matching table row.
                // Without one, apply_statics3 works out shifts by correlating traces with model
                // traces. That method returns nothing and reports failure only by throwing, so
                // applied stays true when it returns.
                if(staticsData != null)
                    applied = apply_statics(inputSegyFileName, outSegyFile, staticsData); 
                else
                    apply_statics3(inputSegyFileName, outSegyFile);
                // Set only when the step succeeds. After a failure, later steps still read
                // the original file.
                if(applied) inputSegyFileName = outSegyFile;
            }catch(Exception e)
            {
                Debug.printStackTrace(e);
                // Shows the exception text in a modal dialog with no parent window, after the
                // stack trace has been printed.
                JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }

        if(wbpf2 == 1)
        {
            if(listener != null) listener.statusUpdate(" Apply Filter");
            boolean filtered;
            // Either conversion flag marks the data as depth samples, so filtering goes through a
            // depth-to-time-to-depth round trip. Otherwise the band-pass works on the time samples
            // directly.
            if(d2tconversion2 == 1 || t2dconversion2 == 1)
            {
                filtered = apply_filter_depth(inputSegyFileName, outSegyFile, lowF1, highF4);
            }else
            {
                filtered = apply_filter(inputSegyFileName, outSegyFile, lowF1, highF4);
            }
            // If filtering fails, inputSegyFileName keeps pointing at the statics output or at the
            // original.
            if(filtered) inputSegyFileName = outSegyFile;
        }
        
        // Compares references, not contents, so this holds only while no earlier step has
        // reassigned the name. The copy lets the in-place mutes below edit outSegyFile and leave
        // the original file untouched.
        if((muteTrace1 == 1 || muteTrace2 == 1) && inputSegyFileName == originalSegyFile)
        {
            if(listener != null) listener.statusUpdate(" Copy SEGY file");
            copySegyFile( inputSegyFileName, outSegyFile);
            inputSegyFileName = outSegyFile;
        }

        if(muteTrace1 == 1)
        {
            if(listener != null) listener.statusUpdate(" Mute trace");
            // The muteTrace1 flag selects mute type 2 and muteTrace2 selects type 1, matching the
            // checkMuteTime arguments used in setMuteTime. When both flags are set, both mutes
            // edit the same file one after the other.
            muteTrace(inputSegyFileName, 2);
        }

        if(muteTrace2 == 1)
        {
            if(listener != null) listener.statusUpdate(" Mute trace");
            muteTrace(inputSegyFileName, 1);
        }

        if(stack == 1 && stackSegyFileName != null)
        {
            if(listener != null) listener.statusUpdate(" Stack");
            // File type 4 builds one output trace per receiver position, summed across shots.
            // Other types build one output trace per shot, summed over that shot's traces.
            if(ProcessType.fileType2 == 4)
            {
                stack_csg(inputSegyFileName, stackSegyFileName, killTrace);
            }else
            {
                stack(inputSegyFileName, stackSegyFileName, killTrace);
            }
        }
        
        // Resets the progress fraction to zero before the final label, so the last bar state does
        // not stay on screen.
        if(listener != null) listener.statusUpdate(0);
        
        if(listener != null) listener.statusUpdate(" Finished");

        // The result is true even when a step failed. Failures show up only as printed stack
        // traces or the statics error dialog.
        return true;
    }

    /**
     * Forwards a 0 to 1 fraction from the editor and statics callbacks, and from setMuteTime, to
     * the listener.
     */
    public void statusUpdate(float v)
    {
        if(listener != null) listener.statusUpdate(v);
    }
    /**
     * Deliberately empty; this callback has no effect on progress reporting.
     */
    public void statusUpdateDown()
    {
    }

    /**
     * Turns Resstat's iteration count into a fraction. For example, iteration 3 of sum 10 reports
     * 0.3.
     */
    public void iterationComplete(int iteration, int sum)
    {
        if(listener != null) listener.statusUpdate((float)iteration/(float)sum);
    }

    /**
     * Copies the file byte for byte in 1,000,000-byte chunks, after deleting any existing output.
     * Returns false if the input does not exist or any I/O call throws, and closes both streams on
     * that path.
     */
    private boolean copySegyFile(String inName, String outName)
    {
        FileInputStream input = null;
        FileOutputStream output = null;
        try{
            File file = new File(inName);
            if(!file.exists()) return false;
    
            file = new File(outName);
            if(file.exists())
                file.delete();
    
            file = new File(inName);
            // The size is read only to scale progress. An empty input ends the loop on the first
            // read, so no division by zero takes place.
            long size = file.length();
            long mm= 0;
            file = null;
    
            input = new FileInputStream(inName);
            output = new FileOutputStream(outName);
            byte[] buf = new byte[1000000];
            while(true)
            {
                int m = input.read(buf);
                // read returns -1 at end of file, and <= 0 also stops on a zero-length read, so
                // the loop cannot spin forever.
                if(m <= 0) break;
                output.write(buf,0,m);
                mm += m;
                if(listener != null) listener.statusUpdate(mm/(float)size);
            }
            output.close();
            input.close();
        }catch(Exception e)
        {
            Debug.closeQuietly(output);
            Debug.closeQuietly(input);
            Debug.printStackTrace(e);
            return false;
        }
        
        return true;
    }


    /**
     * Mutes every trace in place in segyFileName. It decodes each trace's samples, asks MemorySegy
     * to mute at the time stored for that trace, and writes the samples back at the same offset.
     * It returns false and closes the file if anything throws.
     */
    private boolean muteTrace(String segyFileName, int type)
    {
        RandomAccessFile writer = null;
        try{
            MemorySegy process = new MemorySegy(null, null);

            RandomAccessFile traceFile = doc.traceFile;
            // Skips the first 8 bytes of the trace store so that each later read2 returns the next
            // trace's record in file order.
            traceFile.seek(8);
            Trace t = new Trace();

            writer = new RandomAccessFile(segyFileName,"rw");

            long p = 3216;
            writer.seek(p);
            // The sample interval is stored in microseconds and converted to seconds. For example,
            // 2000 becomes 0.002.
            float dt = writer.readShort()/1000f/1000f;
            
            p = 3220;
            writer.seek(p);
            // Read unsigned so sample counts up to 65535 stay positive.
            int nSamples = writer.readUnsignedShort();
            // Record length in seconds, used to skip type-2 mutes beyond the end. For example,
            // 0.002 s × 1500 samples gives 3.0.
            float maxTime = dt*nSamples;
            p = 3224;
            writer.seek(p);
            int dataFormat = writer.readShort();
            
            // Format 3 means 2-byte integer samples. Every other format is treated as 4 bytes per
            // sample.
            int nSamplesByte = nSamples*4;
            if(dataFormat == 3) nSamplesByte = nSamples*2;
            float[] trace = new float[nSamples];
            byte[] buf = new byte[nSamplesByte];

            // Offset of the current trace header. Samples start 240 bytes later, and the offset
            // moves by 240 + nSamplesByte per trace.
            long byteStart = 3600;
            
            int nTrace = doc.getTotalNumberTrace();
            float muteTime = 0;
            // Gives about 100 progress reports. For example, 250 traces gives nskip 3. iskip
            // starts equal to nskip, so the first trace reports at once.
            int nskip = nTrace/100 + 1;
            int iskip= nskip;
            for(int i=0; i < nTrace; i++)
            {
                if(listener != null)
                {
                    if(iskip == nskip)
                    {
                        listener.statusUpdate((1f+i)/nTrace);
                        iskip= 0;
                    }
                    iskip++;
                }

                writer.seek(byteStart + 240);
                writer.read(buf,0,nSamplesByte);
                // Format 1 holds IBM floats, which are converted to IEEE before muting.
                if(dataFormat == 1)
                    Convertor.convertIbmToIeee(buf, trace, nSamples);
                else if(dataFormat == 3)
                    for(int j=0; j < nSamples; j++)
                        trace[j] = ByteUtil.getShort(buf, j*2);
                else
                    for(int j=0; j < nSamples; j++)
                        trace[j] = ByteUtil.getFloat(buf, j*4);

                // Must be read once per trace, in step with the SEG-Y loop, so the header matches
                // the trace being muted.
                t.read2(traceFile);

                if(type == 1)
                {
                    // -1000 is used when neither the picked mute time nor the fallback value is
                    // positive. A picked mute time takes precedence over the float field.
                    muteTime = -1000;
                    if(t.muteTime1 > 0)
                        muteTime = t.muteTime1;
                    else if(t.float1 > 0)
                        muteTime = t.float1;
                    process.muteTrace1(trace, muteTime, dt);
                }else
                if(type == 2)
                {
                    muteTime = -1000;
                    if(t.muteTime2 > 0)
                        muteTime = t.muteTime2;
                    else
                    if(t.float2 > 0)
                        muteTime = t.float2;
                    // Type-2 mutes are skipped when the time is at or past the end of the record.
                    // Type-1 mutes are always applied, even with the -1000 value.
                    if(muteTime < maxTime)
                        process.muteTrace2(trace, muteTime, dt);
                }
                
                // Format 3 samples are rounded back to shorts. All other formats are written as
                // IEEE floats, so IBM input no longer matches its header.
                if(dataFormat == 3)
                    for(int j=0; j < nSamples; j++)
                        ByteUtil.putShort((short)Math.round(trace[j]), buf, j*2);
                else
                    for(int j=0; j < nSamples; j++)
                        ByteUtil.putFloat(trace[j], buf, j*4);

                writer.seek(byteStart + 240);
                writer.write(buf,0,nSamplesByte);

                byteStart = byteStart + 240 + nSamplesByte;
            }
            // Relabels IBM input as format code 5, which the SEG-Y standard defines as IEEE float,
            // to match the samples just written.
            if(dataFormat == 1)
            {
                writer.seek(3224);
                writer.writeShort(5);
            }
            writer.close();
        }catch(Exception e)
        {
            Debug.closeQuietly(writer);
    		Debug.printStackTrace(e);
            return false;
        }
        return true;
    }

    /**
     * For each shot gather (commonType 1) or receiver gather (commonType 2), loads the gather, has
     * doc check the requested mute types, and saves the mute times when a check reports true. Any
     * other commonType does nothing.
     */
    private void setMuteTime(int muteTrace1, int muteTrace2)
    {
        boolean ok1, ok2;
        
        if(doc.commonType == 1)
        {
            int temp_thShot;
            int ns = doc.getShotCount();
            Trace[] temp_traces = doc.traces;
            temp_thShot = doc.thShot;
            for(int i=0; i < ns; i++)
            {
                statusUpdate((1f+i)/ns);
                doc.thShot = i;
                doc.loadTraces();
                // A gather that fails to load ends the scan early. The restore lines below still
                // run.
                if(doc.traces == null) break;
                ok1 = false;
                ok2 = false;
                if(muteTrace1 == 1)
                    ok1 = doc.checkMuteTime(2);
                if(muteTrace2 == 1)
                    ok2 = doc.checkMuteTime(1);
                // Passes the type-1 result first and the type-2 result second.
                if(ok1 || ok2)
                    doc.saveTarce_muteTime(ok2, ok1);
           }
           // Puts back the gather that was loaded before the scan, so the document's current view
           // is unchanged.
           doc.traces = temp_traces;
           doc.thShot = temp_thShot;
           return;
           
        }else if(doc.commonType == 2)
        {
            // Same pass as the shot branch, but over receiver gathers using doc.thReceiver.
            int nr = doc.getReceiverCount();
            Trace[] temp_traces = doc.traces;
            int temp_thReceiver = doc.thReceiver;
            for(int i=0; i < nr; i++)
            {
                statusUpdate((1f+i)/nr);
                doc.thReceiver = i;
                doc.loadTraces();
                if(doc.traces == null) break;
                ok1 = false;
                ok2 = false;
                if(muteTrace1 == 1)
                    ok1 = doc.checkMuteTime(2);
                if(muteTrace2 == 1)
                    ok2 = doc.checkMuteTime(1);
                if(ok1 || ok2)
                    doc.saveTarce_muteTime(ok2, ok1);
            }
            doc.traces = temp_traces;
            doc.thReceiver = temp_thReceiver;
            return;
        }
    }

    /**
     * Runs Resstat on the input, then rewrites its statics text output as a .sts file. The .sts
     * file has a header line "nshots 0" and one line per row, holding the row's first three tokens
     * and the sum of its fourth token over all passes. Returns false if Resstat returns nonzero.
     */
    private boolean calculate_statics(String inputSegyFileName, String staticsFileName, String layerFileName) throws Exception
    {
        // Byte offsets in each trace header that are handed to Resstat. In the SEG-Y layout these
        // are the source X and group X words.
        int sxOffst = 72;
        int rxOffset = 80;

        // Sample interval in seconds. If the header cannot be read, the -1 fallback gives a
        // negative interval.
        float dt = getSegyHeadShort(3216, inputSegyFileName)/1e6f;

        Resstat statics = new Resstat();
        statics.addIterationListener(this);
        int r = statics.start(inputSegyFileName, staticsFileName, layerFileName, sxOffst, rxOffset, dt);
        // On failure the .dat file is not read and no .sts file is written.
        if(r != 0) return false;
        
        // The statics name must contain ".dat". If it does not, indexOf gives -1, substring
        // throws, and processSegyTrace catches and prints it.
        String stsFileName = staticsFileName.substring(0,staticsFileName.indexOf(".dat")) + ".sts";
        FileReader fr = new FileReader(staticsFileName);
        BufferedReader br = new BufferedReader(fr);
        FileOutputStream fos = null;
        try{
        String line = br.readLine();
        StringTokenizer stk = new StringTokenizer(line);
        // The first line gives the number of passes, then the number of rows per pass. Each
        // following line needs at least four tokens.
        int nloop = Integer.parseInt(stk.nextToken());
        int nshots = Integer.parseInt(stk.nextToken());

        fos = new FileOutputStream(stsFileName);
        PrintStream pw = new PrintStream(fos);
        // The .sts header line is the row count followed by a literal 0.
        pw.println(""+nshots + "  0");
        float[] stsTime = new float[nshots];
        for(int j=0; j < nshots; j++) stsTime[j] = 0;
        // Reads nloop blocks of nshots lines. A short file makes readLine return null, and the
        // StringTokenizer then throws.
        for(int ip=0; ip < nloop; ip++)
        {
            for(int j=0; j < nshots; j++)
            {
                line = br.readLine();
                stk = new StringTokenizer(line);
                String tk1 = stk.nextToken();
                String tk2 = stk.nextToken();
                String tk3 = stk.nextToken();
                // Adds up the fourth token per row across passes. For example, 1.5 in pass one and
                // -0.5 in pass two gives 1.0.
                stsTime[j] += Float.parseFloat(stk.nextToken());
                // Only the last pass prints, so the first three tokens come from the final block.
                if(ip == nloop -1)
                    pw.println(tk1+"  "+tk2+"  "+tk3+"  "+stsTime[j]);
            }
        }
        pw.close();
        }finally{
            Debug.closeQuietly(fos);
            Debug.closeQuietly(br);
        }

        return true;
    }


    /**
     * Reads one big-endian short at a byte offset and closes the file. Returns -1 if opening or
     * reading fails.
     */
    private short getSegyHeadShort(long p, String name)
    {
        short v = -1;
        try{
            RandomAccessFile segyFile = new RandomAccessFile(name,"r");
            segyFile.seek(p);
            v = segyFile.readShort();
            segyFile.close();
        }catch(Exception e)
        {
    		Debug.printStackTrace(e);
        }
        return v;
    }


//****************************************************************************

    private boolean apply_statics(String segyFileName, String outFileName, float[][] staticsData)
    {
        // Copies the 3600-byte header, then walks the traces shot by shot in doc order. Each
        // trace's scaled header X is matched against column 0 of staticsData, and its samples are
        // shifted by column 1. Traces with no match are copied unchanged. Output is written in
        // sequence, so it follows the shot ranges, not the input file order. time holds the
        // current matched shift.
        float time = 0;
        
        MemorySegy process = new MemorySegy(null, null);
        
        RandomAccessFile segyFile = null;
        RandomAccessFile outFile = null;

        try{
            segyFile = new RandomAccessFile(segyFileName,"r");
            outFile = new RandomAccessFile(outFileName,"rw");
            segyFile.seek(3216);
            float dt = segyFile.readShort()/1000f/1000f;
            segyFile.seek(3220);
            int nSamples = segyFile.readUnsignedShort();
            int nSamplesByte = nSamples*4;
            int traceLen = nSamplesByte + 240;
            
            // Reads the coordinate scalar at offset 70 of the first trace header (3600 + 70). That
            // one value is used for every trace.
            segyFile.seek(3670);
            float locScaler = segyFile.readShort();
            // Follows the SEG-Y scalar rule: 0 means 1, and a negative value divides. For example,
            // -100 becomes 0.01. Positive values multiply as they are.
            if(locScaler == 0) locScaler = 1f;
            else if(locScaler < 0) locScaler = -1f/locScaler;
            
            byte[] buf = new byte[Math.max(3600, traceLen)];
            float[] trace = new float[nSamples];
 
            int ns = doc.getShotCount();

            segyFile.seek(0);
            segyFile.read(buf,0,3600);
            // The output starts with an unchanged copy of the textual and binary headers.
            outFile.write(buf,0,3600);
            for(int is=0; is < ns; is++)
            {
                if(listener != null) listener.statusUpdate((float)(is+1)/ns);
                Shot shot = doc.getNthShot(is);
                int startIndex = shot.start;
                int endIndex = shot.end;
                // Shot ranges include both ends, and trace indexes are positions in the input
                // file.
                for(int ir=startIndex; ir <= endIndex; ir++)
                {
                    long byteStart = 3600;
                    // Multiplies in long so offsets beyond 2 GB do not overflow. For example,
                    // trace 1000 with 4240-byte traces starts at byte 4,243,600.
                    byteStart = byteStart + ir*(long)traceLen;

                    segyFile.seek(byteStart + 72);
                    float x_id = locScaler*segyFile.readInt();

                    boolean ok = false;
                    // Takes the first table row whose id is within 0.001 of the trace's scaled X.
                    for(int i=0; i < staticsData.length; i++)
                    {
                        float id = staticsData[i][0];
                        if(Math.abs(x_id - id) < 0.001f)
                        {
                            time = staticsData[i][1];
                            ok = true;
                            break;
                        }
                    }
                    segyFile.seek(byteStart);
                    segyFile.read(buf,0,traceLen);
                    // Unmatched traces are copied byte for byte, header included.
                    if(!ok)
                    {
                        outFile.write(buf,0,traceLen);
                        continue;
                    }
                    for(int j=0; j < nSamples; j++)
                        trace[j] = ByteUtil.getFloat(buf, 240 + j*4);

                    // Keeps the returned array, which the loops below write back into the buffer.
                    trace = process.apply_statics(trace, time, dt);
                
                    for(int j=0; j < nSamples; j++)
                        ByteUtil.putFloat(trace[j], buf, 240 + j*4);

                    outFile.write(buf,0,traceLen);
                }
            }
            segyFile.close();
            outFile.close();
            
        }catch(Exception e)
        {
            Debug.closeQuietly(outFile);
            Debug.closeQuietly(segyFile);
            Debug.printStackTrace(e);
            return false;
        }
        
        return true;
    }


    /**
     * Band-pass filters every trace with a TaperFilter and writes the whole file to outFileName.
     * The trace count comes from the file length, so a trailing partial trace is ignored. Returns
     * false and closes both files on any exception.
     */
    private boolean apply_filter(String segyFileName, String outFileName, float f1, float f4)
    {
        RandomAccessFile segyFile = null;
        RandomAccessFile outFile = null;

        try{
            segyFile = new RandomAccessFile(segyFileName,"r");
            outFile = new RandomAccessFile(outFileName,"rw");
            segyFile.seek(3216);
            float dt = segyFile.readShort()/1000f/1000f;
            segyFile.seek(3220);
            int nSamples = segyFile.readUnsignedShort();
            int traceLen = nSamples*4 + 240;
            // For example, a 1,000,000-byte file with 1000 samples per trace (4240 bytes each)
            // holds (1,000,000 - 3600) / 4240 = 235 traces.
            int nTraces = (int)((segyFile.length() - 3600)/traceLen);
            
            // Taper ramps take a tenth of the band on each side. For example, f1 10 and f4 60 give
            // f2 15 and f3 55.
            float dh = (f4 - f1)/10;
            float f2 = f1 + dh;
            float f3 = f4 - dh;
            TaperFilter filter = new TaperFilter(nSamples, dt, f1, f2, f3, f4);

            byte[] buf = new byte[Math.max(3600, traceLen)];
            float[] trace = new float[nSamples];
            long fpos = 3600;
            
            int nskip = nTraces/100 + 1;
            // Starts at 0, so the first progress report comes after nskip traces, not on the first
            // trace.
            int iskip= 0;
            segyFile.seek(0);
            segyFile.read(buf,0,3600);
            outFile.write(buf,0,3600);
            for(int i=0; i < nTraces; i++)
            {
                if(listener != null)
                {
                    if(iskip == nskip)
                    {
                        listener.statusUpdate((1f+i)/nTraces);
                        iskip = 0;
                    }
                    iskip++;
                }
                // Each trace offset is computed from its index. The output is written in sequence
                // after the copied header, so both files stay aligned.
                fpos = 3600L + (long)traceLen*i;
                segyFile.seek(fpos);
                segyFile.read(buf,0,traceLen);
                for(int j=0; j < nSamples; j++)
                    trace[j] = ByteUtil.getFloat(buf, 240 + j*4);
                float[] data = filter.apply(trace,nSamples);
                for(int j=0; j < nSamples; j++)
                    ByteUtil.putFloat(data[j], buf, 240 + j*4);
                outFile.write(buf,0,traceLen);
            }
            segyFile.close();
            outFile.close();
            
        }catch(Exception e)
        {
            Debug.closeQuietly(outFile);
            Debug.closeQuietly(segyFile);
            Debug.printStackTrace(e);
            return false;
        }
        
        return true;
    }

    /**
     * Filters depth-sampled traces. Each trace is converted to time with the velocity column at
     * its receiver X, filtered there, converted back to depth, and written to outFileName. Returns
     * false and closes both files on any exception.
     */
    private boolean apply_filter_depth(String segyFileName, String outFileName, float f1, float f4)
    {
        RandomAccessFile segyFile = null;
        RandomAccessFile outFile = null;

        try{
            segyFile = new RandomAccessFile(segyFileName,"r");
            outFile = new RandomAccessFile(outFileName,"rw");
            segyFile.seek(3216);
            float dt = segyFile.readShort()/1000f/1000f;
            segyFile.seek(3220);
            int nSamples = segyFile.readUnsignedShort();
            int traceLen = nSamples*4 + 240;
            int nTraces = (int)((segyFile.length() - 3600)/traceLen);

            // The depth model from doc.modeldoc gives the grid size, spacing and velocity used for
            // both conversions.
            TraceConversionTD traceConversion = new TraceConversionTD();
            int mnz = doc.modeldoc.getNz();
            float mdz = doc.modeldoc.getDz();
            float velmin = doc.modeldoc.getMinVelocity();
            float[] vmod = new float[mnz];
                        
            // Fixed 0.004 time step for the converted traces. The filter is built on this step,
            // not on the header interval.
            float dtt = 0.004f;
            // Enough time samples for the two-way time to the deepest sample at the slowest
            // velocity. For example, 1000 samples with 2-unit depth steps reach depth 2000, and at
            // velocity 2000 that is 2 s, which is 500 samples.
            int ntt = (int)(2f*nSamples*dt*1000/velmin/dtt);
            // The header's interval field is read as the depth step here. A stored 2000 becomes
            // 0.002, and then 2 after ×1000.
            float dzz = dt*1000;
            int nzz = nSamples;
            float[] tdata = new float[ntt];
            float[] zdata = new float[nzz];
            
            float dh = (f4 - f1)/10;
            float f2 = f1 + dh;
            float f3 = f4 - dh;
            // Same ramp rule as apply_filter, but built on the converted time axis (ntt samples at
            // dtt).
            TaperFilter filter = new TaperFilter(ntt, dtt, f1, f2, f3, f4);

            RandomAccessFile traceFile = doc.traceFile;
            // Positions the trace store at its first record, so read2 below gives each trace's
            // receiver X in file order.
            traceFile.seek(8);
            Trace t = new Trace();

            byte[] buf = new byte[Math.max(3600, traceLen)];
            float[] trace = new float[nSamples];
            long fpos = 3600;
            
            int nskip = nTraces/100 + 1;
            int iskip= 0;
            segyFile.seek(0);
            segyFile.read(buf,0,3600);
            outFile.write(buf,0,3600);
            for(int i=0; i < nTraces; i++)
            {
                if(listener != null)
                {
                    if(iskip == nskip)
                    {
                        listener.statusUpdate((1f+i)/nTraces);
                        iskip = 0;
                    }
                    iskip++;
                }
                fpos = 3600L + (long)traceLen*i;
                segyFile.seek(fpos);
                segyFile.read(buf,0,traceLen);
                for(int j=0; j < nSamples; j++)
                    trace[j] = ByteUtil.getFloat(buf, 240 + j*4);
                t.read2(traceFile);
                // Fills vmod with the velocity profile for this trace's receiver position.
                doc.modeldoc.getVelModel(t.recX, vmod);
                // Depth samples go to tdata, are filtered, and come back into zdata, which then
                // replaces the trace samples.
                traceConversion.z2tConversion(tdata, ntt, dtt, trace, nzz, dzz, vmod, mnz, mdz);
                float[] data = filter.apply(tdata, ntt);
                traceConversion.t2zConversion(data, ntt, dtt, zdata, nzz, dzz, vmod, mnz, mdz);

                for(int j=0; j < nSamples; j++)
                    ByteUtil.putFloat(zdata[j], buf, 240 + j*4);
                outFile.write(buf,0,traceLen);
            }
            segyFile.close();
            outFile.close();
            
        }catch(Exception e)
        {
            Debug.closeQuietly(outFile);
            Debug.closeQuietly(segyFile);
            Debug.printStackTrace(e);
            return false;
        }
        
        return true;
    }

    
    /**
     * Writes one stacked trace per shot. Each shot's traces are summed after dropping killed
     * traces, traces whose receiver id is not in the parsed list, and traces
     * MemorySegy.isValidTrace rejects. The log file is written first, even if stacking later
     * fails.
     */
    private boolean stack(String inSegyFileName, String stackSegyFileName, int killTrace)
    {
        int[][] shotList = getShotList();
        // Writes the shot-list log next to the stack file, including the "all shots" case when no
        // list was given.
        saveLogFile(doc.shotList, shotList, stackSegyFileName);
        
        int NS = 0;
        if(shotList != null)
            NS = shotList[0].length;

        RandomAccessFile reader = null;
        RandomAccessFile writer = null;
        try{
            reader = new RandomAccessFile(inSegyFileName,"r");
            writer = new RandomAccessFile(stackSegyFileName,"rw");

            reader.seek(3220);
            int nSamples = reader.readUnsignedShort();
            int nSamplesByte = nSamples*4;
            int traceLength = nSamplesByte + 240;

            int ns = doc.getShotCount();
            byte[] buf = new byte[Math.max(3600, traceLength)];
            float[] trace = new float[nSamples];
            float[] count= new float[nSamples];
            float[] data = new float[nSamples];
            Trace t = new Trace();

            reader.seek(0);
            int m = 3600;
            int mm = reader.read(buf,0,m);
            // Per the SEG-Y layout, 3212 holds traces per ensemble and 3224 holds the format code.
            // They are set to the shot count and to code 1.
            ByteUtil.putShort((short)ns,buf,3212);
            ByteUtil.putShort((short)1,buf,3224);
            writer.write(buf,0,m);

            for(int is=0; is < ns; is++)
            {
                if(listener != null) listener.statusUpdate((float)(is+1)/ns);

                Shot shot = doc.getNthShot(is);
                int startIndex = shot.start;
                int endIndex = shot.end;

                // The output header for each shot starts as a copy of that shot's first input
                // trace header.
                long byteStart = 3600;
                byteStart = byteStart + startIndex*(long)traceLength;
                reader.seek(byteStart);
                m = 240;
                mm = reader.read(buf,0,m);
                // Renumbers the header: both sequence numbers and the trace number become the
                // 1-based shot number, and the record number becomes 1.
                ByteUtil.putInt(is+1, buf, 0);
                ByteUtil.putInt(is+1, buf, 4);
                ByteUtil.putInt(1, buf, 8);
                ByteUtil.putInt(is+1, buf, 12);

                // Stores shot X in tenths, in both the source X and group X words. For example,
                // 123.45 becomes 1234.
                ByteUtil.putInt((int)(shot.x*10f), buf, 72);
                ByteUtil.putInt((int)(shot.x*10f), buf, 80);
                // The coordinate scalar -10 tells readers to divide by 10, which turns 1234 back
                // into 123.4.
                ByteUtil.putShort((short)(-10), buf, 70);

                writer.write(buf,0,m);

                // Clears the accumulators before each shot, because the same arrays are reused for
                // every shot.
                for(int j=0; j < nSamples; j++) trace[j] = 0;
                for(int j=0; j < nSamples; j++) count[j] = 0;
                int nTrace = 0;
                for(int ir=startIndex; ir <= endIndex; ir++)
                {
                    byteStart = 3600;
                    byteStart = byteStart + ir*(long)traceLength;

                    // The trace store is read only when a filter needs it.
                    if(killTrace == 1 || shotList != null)
                    {
                        t.read2(doc.traceFile, ir);
                        if(killTrace == 1 && t.kill == 1) continue;
                        if(shotList != null)
                        {
                            boolean ok = false;
                            for(int i=0; i < NS; i++)
                            {
                                if(t.recID == shotList[1][i])
                                {
                                    ok = true;
                                    break;
                                }
                            }
                            if(!ok) continue;
                        }
                    }
                    
                    reader.seek(byteStart + 240);
                    mm = reader.read(buf,0,nSamplesByte);
                    for(int j=0; j < nSamples; j++)
                        data[j] = ByteUtil.getFloat(buf, j*4);
                    // Sums only traces that MemorySegy.isValidTrace accepts.
                    if(MemorySegy.isValidTrace(data))
                    {
                        nTrace++;
                        for(int j=0; j < nSamples; j++) trace[j] += data[j];
                        for(int j=0; j < nSamples; j++)
                            if(data[j] != 0) count[j] = count[j] + 1;
                    }
                }
                if(nTrace == 0) nTrace = 1;
                // Writes the sum in trace, passed through Convertor.cvfis before it is stored as
                // 4-byte floats.
                for(int j=0; j < nSamples; j++)
                    ByteUtil.putFloat( Convertor.cvfis(trace[j]),buf,j*4);
                writer.write(buf,0,nSamplesByte);
            }
            reader.close();
            writer.close();
        }catch(Exception e)
        {
            Debug.closeQuietly(writer);
            Debug.closeQuietly(reader);
            Debug.printStackTrace(e);
            return false;
        }

        return true;
    }


    /**
     * Builds one output trace per receiver position i. It sums trace i + is × nr from every
     * selected shot, so every shot must hold exactly nr traces in the same receiver order. Killed
     * traces and shots whose id is not in the parsed list are skipped.
     */
    private boolean stack_csg(String inSegyFileName, String stackSegyFileName, int killTrace)
    {
        int[][] shotList = getShotList();
        saveLogFile(doc.shotList, shotList, stackSegyFileName);
        
        int NS = 0;
        if(shotList != null)
            NS = shotList[0].length;

        RandomAccessFile reader = null;
        RandomAccessFile writer = null;
        try{
            reader = new RandomAccessFile(inSegyFileName,"r");
            writer = new RandomAccessFile(stackSegyFileName,"rw");

            reader.seek(3220);
            int nSamples = reader.readUnsignedShort();
            int nSamplesByte = nSamples*4;
            // A long length makes every offset product below use long arithmetic.
            long traceLength = nSamplesByte + 240L;

            int ns = doc.getShotCount();
            int nr = doc.getReceiverCount();
            
            byte[] buf = new byte[(int)Math.max(3600L, traceLength)];
            float[] trace = new float[nSamples];
            Trace t = new Trace();

            reader.seek(0);
            int m = 3600;
            int mm = reader.read(buf,0,m);
            // The ensemble count becomes the receiver count and the format code becomes 1, as in
            // stack.
            ByteUtil.putShort((short)nr,buf,3212);
            ByteUtil.putShort((short)1,buf,3224);
            writer.write(buf,0,m);

            for(int i=0; i < nr; i++)
            {
                if(listener != null) listener.statusUpdate((float)(i+1)/nr);

                // Output header i is copied from input trace i, which is receiver i of the first
                // shot.
                long byteStart = 3600;
                byteStart = byteStart + i*traceLength;
                reader.seek(byteStart);
                mm = reader.read(buf,0,240);
                writer.write(buf, 0, 240);                

                int nTrace = 0;
                for(int j=0; j < nSamples; j++) trace[j] = 0;
                for(int is=0; is < ns; is++)
                {
                    // Here the parsed list holds shot ids, which are compared with each shot's
                    // shotID.
                    if(shotList != null)
                    {
                        Shot shot = doc.getNthShot(is);
                        boolean ok = false;
                        for(int j=0; j < NS; j++)
                        {
                            if(shot.shotID == shotList[1][j])
                            {
                                ok = true;
                                break;
                            }
                        }
                        if(!ok) continue;
                    }
                    
                    // For example, with 48 receivers, receiver 5 of shot 3 (both counted from 0)
                    // is trace 5 + 144 = 149.
                    int ir = i + is*nr;
                    // Unlike stack, the trace store is read only for the kill flag, and no
                    // validity test is applied to the samples.
                    if(killTrace == 1)
                    {
                        t.read2(doc.traceFile, ir);
                        if(t.kill == 1) continue;
                    }

                    byteStart = 3600;
                    byteStart = byteStart + ir*traceLength;

                    // Accumulates straight from the read buffer. The header bytes are not needed
                    // again.
                    reader.seek(byteStart + 240);
                    mm = reader.read(buf,0,nSamplesByte);
                    for(int j=0; j < nSamples; j++)
                        trace[j] = trace[j] + ByteUtil.getFloat(buf, j*4);
                    nTrace++;
                }
                if(nTrace == 0) nTrace = 1;
                for(int j=0; j < nSamples; j++)
                    ByteUtil.putFloat( Convertor.cvfis(trace[j]),buf,j*4);
                writer.write(buf,0,nSamplesByte);
            }
            reader.close();
            writer.close();
        }catch(Exception e)
        {
            Debug.closeQuietly(writer);
            Debug.closeQuietly(reader);
            Debug.printStackTrace(e);
            return false;
        }

        return true;
    }

    
//****************************************************************
    private int[][] getShotList()
    {
        // Parses doc.shotList as comma-separated, 1-based items: "N", "A-B" or "A-B/S". It returns
        // an int[2][n] whose row 0 holds 0-based indexes and row 1 holds the matching shot or
        // receiver ids. Null means no filter: either empty text or any unparseable item. For
        // example, "1,3-7/2" with 10 gathers gives indexes 0, 2, 4, 6. Duplicates are kept.
        String data = doc.shotList;
        // Empty or missing text means every gather is used.
        if(data == null || data.length()==0) return null;
        StringTokenizer tokenizer = new StringTokenizer(data,",");
        Character ch1 = new Character('-');
        Character ch2 = new Character('/');

        ArrayList shotList = new ArrayList(30);
        
        // Shot gathers (file type 4) are stacked over the listed shots, the other gathers over the
        // listed receivers.
        int nr = ProcessType.fileType2 == 4 ? doc.getShotCount() : doc.getReceiverCount();
        while(tokenizer.hasMoreElements())
        {
            String str = tokenizer.nextToken().trim();
            
            int n= str.length();
            if(n == 0) continue;
            // Any '-' or '/' sends the token to range parsing, so a negative number such as "-3"
            // fails there because its dash is at position 0.
            boolean isDigit = true;
            for(int i=0; i < n; i++)
            {
                char c = str.charAt(i);
                if(c == '-' || c == '/')
                {
                    isDigit = false;
                    break;
                }
            }

            if(isDigit)
            {
                try{
                    int is = Integer.parseInt(str);
                    // A plain number outside 1..nr is dropped without comment. A non-numeric token
                    // makes the whole list null.
                    if(is > 0 && is <= nr)
                        shotList.add(new Integer(is - 1));
                }catch(Exception e)
                {
                    return null;
                }
                
            }else
            {
                int start = 0;
                int dashPos = str.indexOf("-");
                int slashPos = str.indexOf("/");
                // Rejects tokens with no dash, a dash at either end, a slash at either end, or a
                // slash before the dash.
                if(dashPos == -1 || dashPos == 0 || dashPos == n-1) return null;
                if(slashPos == 0 || slashPos == n-1) return null;
                if(slashPos != -1 && dashPos > slashPos) return null;
                String s1 = str.substring(start, dashPos);
                String s2 = null, s3 = null;
                if(slashPos == -1)
                {
                    s2 = str.substring(dashPos+1, n);
                }
                else
                {
                    s2 = str.substring(dashPos+1, slashPos);
                    s3 = str.substring(slashPos+1, n);
                }
                int is1 = 0, is2 = 0, is3 = 1;
                try{
                    is1 = Integer.parseInt(s1);
                    is2 = Integer.parseInt(s2);
                    if(s3 != null) is3 = Integer.parseInt(s3);
                    // Out-of-range bounds reject the whole list, unlike single numbers. The start
                    // must be at least 1, the end at most nr, the start no greater than the end,
                    // and the step positive.
                    if(is1 < 1 || is2 > nr || is1 > is2 || is3 <= 0) return null;
                }catch(Exception e)
                {
                    return null;
                }
                // The end is included only if the step lands on it. For example, "2-9/3" adds 2, 5
                // and 8, which are stored as 1, 4 and 7.
                for(int is = is1; is <= is2; is += is3)
                    shotList.add(new Integer(is - 1));
            }
        }
        int n = shotList.size();
        // Gives an empty two-row array, not null, when every token was dropped as out of range.
        int[][] shots = new int[2][n];
        for(int i=0; i < n; i++)
        {
            Integer I1 = (Integer)shotList.get(i);
            int is = I1.intValue();
            shots[0][i] = is;
            shots[1][i] = ProcessType.fileType2 == 4 ? doc.getNthShot(is).shotID : doc.getNthReceiver(is).id;
        }
        return shots;
    }

    /**
     * Writes a text log whose name comes from the stack file name with "_shot.log". A null list is
     * logged as "all shots". Otherwise it writes the input text, then "index id" pairs with
     * 1-based indexes, nine pairs per line. Any I/O error is ignored.
     */
    private void saveLogFile(String dataString, int[][] shotList, String stackSegyFileName)
    {
        String name = FileNameManager.getFileName(stackSegyFileName, "_shot.log");
        try{
            FileOutputStream stream = new FileOutputStream(name);
            PrintWriter writer  = new PrintWriter(stream);
            // Null means getShotList returned no list: either no text was given or an item could
            // not be parsed.
            if(shotList == null)
            {
                writer.println("Input :   all shots");
                writer.flush();
                writer.close();
                stream.close();
                return;
            }
            int k = 0;
            writer.println("Input :   "+dataString);
            // Starts a new line after every nine pairs.
            for(int i=0; i < shotList[0].length; i++)
            {
                int is = shotList[0][i];
                int sid = shotList[1][i];
                int m = is + 1;
                writer.print(""+m+"  "+sid+"    ");
                k++;
                if(k == 9)
                {
                    writer.println("");
                    k = 0;
                }
            }
            writer.flush();
            writer.close();
            stream.close();
            
        }catch(Exception ex)
        {
            // Log-writing failures are deliberately ignored so that stacking still runs.
            return;
        }
    }

//****************************************************************************
    private void apply_statics3(String segyFileName, String outFileName) throws Exception  
    {
        // Residual statics without a table. Traces are split into gathers wherever the int at
        // header offset 80 changes. Each gather gets one model trace, either summed from its
        // traces or taken from ProcessType.rsStackFile, and ModelTraces filters it. Each trace is
        // then correlated with its gather's model, shifted, and written in input order.
        int sidOffset = 80;
        
        // Opened before the try but closed in the finally block. If the output cannot be opened,
        // this file is still released.
        RandomAccessFile segyFile = new RandomAccessFile(segyFileName,"r");
        RandomAccessFile outFile = null;
        try{
        outFile = new RandomAccessFile(outFileName,"rw");
        segyFile.seek(3216);
        float dt = segyFile.readShort()/1000f/1000f;
        segyFile.seek(3220);
        int nSamples = segyFile.readUnsignedShort();
        int traceLen = nSamples*4 + 240;
        // The trace count comes from the file length, so a trailing partial trace is ignored.
        int nTraces = (int)((segyFile.length() - 3600)/traceLen);

        byte[] buf = new byte[Math.max(traceLen, 3600)];
        float[] trace = new float[nSamples];
        float[] trace2 = new float[nSamples];
        float[] stack = new float[nSamples];

        // Picks an oversampling factor that brings the interval to about 0.5 ms. For example,
        // 0.002 s / 0.000499 = 4.008, which truncates to 4, giving 0.0005 s. A 0.004 s interval
        // gives 8.
        int intp_rate=(int)(dt/4.99e-4f);
        float dt_intp=dt/intp_rate;
        int nSamples_intp=nSamples*intp_rate;
        float[] trace_intp=new float[nSamples_intp];
        float[] trace2_intp=new float[nSamples_intp];

        segyFile.seek(0);
        segyFile.read(buf,0,3600);
        outFile.write(buf,0,3600);

        // Holds the first trace index of each gather plus an end marker, so at most 19999 gathers
        // fit before an index exception.
        int[] shot1st = new int[20000];
        int nShots = 0;
        int preShot = -1;
        int thisShot;
        // Starts at the offset-80 word of trace 0 and steps one trace at a time.
        long fpos = 3600 + sidOffset;
        for(int i=0; i < nTraces; i++)
        {
            segyFile.seek(fpos);
            fpos += traceLen;
            
            thisShot = segyFile.readInt();
            // Only consecutive equal values form a gather. A value that comes back later starts a
            // new gather.
            if(thisShot != preShot)
            {
                shot1st[nShots++] = i;
                preShot = thisShot;
            }
        }
        // The end marker lets gather ns span shot1st[ns] up to, but not including, shot1st[ns+1].
        shot1st[nShots] = nTraces;

        float[][] mTraces;
        // A stack file must hold exactly one trace per gather with the same sample count, or
        // readStackTraces throws.
        if(ProcessType.rsStackFile == null)
            mTraces = buildTraces(segyFile, nShots, nSamples, shot1st);
        else
            mTraces = readStackTraces(nShots, nSamples);
        // The constructor filters mTraces in place, so the rows used below are already filtered
        // model traces. The interval is passed in milliseconds.
        ModelTraces model = new ModelTraces(mTraces, nShots, nSamples, dt*1000, listener);

        float[][] shiftTime = null;
        int[] sid = null;
        float[] sx = null;
        int ntra = 0;
        for(int ns=0; ns < nShots; ns++)
        {
            if(listener != null) listener.statusUpdate((float)(ns+1)/nShots);

            int ntra1 = shot1st[ns];
            int ntra2 = shot1st[ns+1];
            ntra = ntra2 - ntra1;
            if(ns == 0)
            {
                shiftTime = new float[nShots][ntra];
                sid = new int[ntra];
                sx = new float[ntra];
            }
            shiftTime[ns] = new float[ntra];
            
            // The model trace is oversampled once per gather and reused for every trace in that
            // gather.
            trace_intp(mTraces[ns], trace2_intp, nSamples, nSamples_intp, dt*1000, dt_intp*1000);
            for(int i=0; i < ntra; i++)
            {
                fpos = 3600 + (i+ntra1)*(long)traceLen;
                segyFile.seek(fpos);
                segyFile.read(buf,0,traceLen);

                // Per-trace values are kept only for the first gather. The coordinate scalar
                // follows the usual rule: 0 means 1, and -10 means divide by 10.
                if(ns == 0)
                {
                    float xscale = ByteUtil.getShort(buf, 70);
                    if(xscale == 0f)
                        xscale = 1f;
                    else if(xscale < 0)
                        xscale=-1f/xscale;
                    sid[i] = ByteUtil.getInt(buf, 8);
                    sx[i] = xscale * ByteUtil.getInt(buf, 72);
                }

                for(int j=0; j < nSamples; j++)
                {
                    trace[j] = ByteUtil.getFloat(buf, 240 + j*4);
                    trace2[j] = mTraces[ns][j];
                }
                shiftTime[ns][i] = 0;

                // Uses this class's own validity test. Traces it rejects are written as all zeros.
                if(isValidTrace(trace))
                {
                    trace_intp(trace, trace_intp, nSamples, nSamples_intp, dt*1000, dt_intp*1000);
                    shiftTime[ns][i] = applyTraceShift(trace_intp, trace2_intp, nSamples_intp, dt_intp*1000);
                    // Shifts the oversampled trace, then keeps every intp_rate-th sample. With a
                    // rate of 4, output samples come from indexes 0, 4, 8 and so on.
                    for(int j=0; j < nSamples; j++)
                        trace[j] = trace_intp[j*intp_rate];
                }else
                {
                    // Rejected traces keep their header but have every sample set to zero.
                    for(int j=0; j < nSamples; j++)
                        trace[j] = 0;
                }
                
                for(int j=0; j < nSamples; j++)
                    ByteUtil.putFloat(trace[j], buf, 240 + j*4);
                outFile.write(buf,0,traceLen);
            }
        }
        
        segyFile.close();
        outFile.close();
        }finally{
            Debug.closeQuietly(outFile);
            Debug.closeQuietly(segyFile);
        }
    }

    
    
    /**
     * Checks about 100 evenly spaced samples. The trace is rejected if any checked sample is NaN,
     * if all checked samples are zero, or if the leading zero run extends past the last sixth of
     * the trace. NaNs between checked samples are not seen.
     */
    private static boolean isValidTrace(float[] trace)
    {
        int len = trace.length;
        int izero = 0;
        // For example, 600 samples gives a step of 6. Traces under 100 samples check every sample.
        int n = len/100;
        if(n == 0) n = 1;
        float sum = 0;
        for(int i=0; i < len; i+=n)
        {
            if(Float.isNaN(trace[i]))
                return false;
            sum += Math.abs(trace[i]);
            // izero ends up as the last checked index before the first nonzero value. For example,
            // with 600 samples and the first nonzero value at 540, izero is 534, which exceeds
            // 500, so the trace is rejected.
            if(sum == 0)
                izero = i;
        }
        if(sum == 0) return false;
        if(izero > len - len/6) return false;
        return true;
    }


    /**
     * Cross-correlates the trace with the model over overlapping windows and picks the best lag
     * per window. The lags are turned into a smooth shift curve that is linear between window
     * centres and then box-smoothed. The trace is resampled along that curve, overwritten in
     * place, and the mean window lag is returned in samples.
     */
    private float applyTraceShift(float[] trace, float[] trace2, int nSamples, float dtms)
    {
	    float dt = dtms;
		// The maximum shift is taken in milliseconds and turned into samples. For example, 10 ms
		// at 0.5 ms gives 20, so 41 lags are tested.
		int ntpick = Math.round(ProcessType.rsMaxShift/dt);
		int smooth = 0;
		int smooth2 = 0;
		float smooth_f = 0;

        // The smoothing length is about 33 ms in samples, made odd so it centres on j. For
        // example, 0.5 ms gives 66, then 67, with a half-width of 33.
        smooth = (int)(33.333333f/dt);
    	smooth = (smooth/2)*2 + 1;
        smooth2 = smooth/2;
       	smooth_f = 1f/smooth;

        // Window centres sit at multiples of wstep, and each window reaches wstep on each side.
        // For example, 4000 samples with 5 windows gives wstep 399 and nwin 9.
        int NWINS = ResidualStaticsDialog.NWINS;
        int wstep = (nSamples-1)/(2*NWINS);
        int wlen = wstep;
        if(wstep > (nSamples-1)/2)
            wstep = (nSamples-1)/2;
        // One fewer than the number of whole steps, so the last centre stays inside the trace.
        int nwin = (nSamples - 1)/wstep - 1;

        float[][] coef = new float[nwin][2*ntpick+1];
        float[] tmax = new float[nwin];
        float[] sum = new float[nSamples];
        float[] temp = new float[nSamples];

    	// For each lag, builds a running sum of trace[j] × model[j+k]. A window's correlation is
    	// then the difference of two running sums.
    	for(int k=-ntpick; k <= ntpick; k++)
     	{
            // The running sum starts from index 1, so sample 0 never contributes.
            sum[0] = 0;
            for (int j=1; j < ntpick; j++)
                if(j+k >= 0 && j+k < nSamples)
                    sum[j] = sum[j-1]+trace[j]*trace2[j+k];
                else
                    sum[j] = sum[j-1];
            // No bounds check is needed here, because |k| ≤ ntpick keeps j+k inside the array.
            for (int j=ntpick; j < nSamples -ntpick; j++)
                sum[j] = sum[j-1]+trace[j]*trace2[j+k];
            for (int j=nSamples -ntpick; j < nSamples; j++)
                if(j+k >= 0 && j+k < nSamples)
                    sum[j] = sum[j-1]+trace[j]*trace2[j+k];
                else
                    sum[j] = sum[j-1];
      		// Windows are clipped to the trace. The first and last windows therefore cover fewer
      		// samples.
      		for(int n=0; n < nwin; n++)
   			{
       			int m1 = (n+1)*wstep - wlen;
       			int m2 = (n+1)*wstep + wlen;
       			if(m1 < 0) m1 = 0;
       			if(m2 > nSamples-1) m2 = nSamples-1;
                coef[n][k+ntpick] = sum[m2]-sum[m1];
   			}
    	}

        // maxlag also normalises each correlation row in place, but only the returned lag is used.
        float avgShift = 0;
        for(int n=0; n < nwin; n++)
        {
            tmax[n] = maxlag(coef[n], 2*ntpick+1);
            avgShift += tmax[n];
        }
        avgShift = avgShift/nwin;

        // Before the first centre the first lag is used, and past the last centre the last lag. In
        // between, the lag is interpolated linearly between neighbouring centres.
        for(int j=0; j < nSamples; j++)
        {
            if(j < wstep)
                sum[j] = tmax[0];
            else if(j >= nwin*wstep)
                sum[j] = tmax[nwin-1];
            else
            {
                int idx = j/wstep;
                float a = (j - idx*wstep)/(float)wstep;
                sum[j] = (1-a)*tmax[idx-1] + a*tmax[idx];
            }
        }

        // A running sum of the shift curve allows a box average with a fixed number of operations
        // per sample.
        temp[0] = sum[0];
        for (int j=1; j < nSamples; j++)
            temp[j]=temp[j-1]+sum[j];

        // Only the interior is smoothed. The first smooth2+1 and last smooth2 samples keep their
        // interpolated shifts.
        for (int j=smooth2+1; j < nSamples -smooth2; j++)
            sum[j]=smooth_f*(temp[j+smooth2]-temp[j-smooth2-1]);

        // Each output sample reads the trace at j minus its shift, with linear interpolation. For
        // example, a shift of 2.5 at j = 100 averages samples 97 and 98. Positions outside the
        // trace become 0.
        for (int j=0; j < nSamples; j++)
        {
            float stime = (float)j - sum[j];
            int idx = (int)stime;
            if(idx < 0 || idx > nSamples-2)
            {
                sum[j] = 0;
                continue;
            }
            float a = stime - idx;
            sum[j] = (1-a)*trace[idx] + a*trace[idx+1];
        }

        // The shifted samples replace the caller's array, which apply_statics3 then decimates.
        for(int j=0; j < nSamples; j++) trace[j] = sum[j];

        // Returned in oversampled samples, not milliseconds. apply_statics3 stores this value in
        // shiftTime.
        return avgShift;
    }


    /**
     * Returns the offset of the largest value from the centre index, then divides the whole array
     * by that value. For example, 41 values with the maximum at index 23 give +3.
     */
    private int maxlag(float[] trace, int nt)
    {
        float max = 0;
        int centr = nt/2;

        // find max of real array and set real normalize value
        max = trace[centr];
        // Starting at the centre with a strict comparison means a tie with the centre value
        // returns 0. Otherwise the first highest value wins.
        int lag = centr;
        int i;
        for(i=0; i < nt; i++)
        {
            if(trace[i] > max)
            {
                max = trace[i];
                lag = i;
            }
        }

        // The array is modified in place. A zero maximum makes this division produce NaN or
        // infinity.
        for(i=0; i < nt; i++) trace[i] = trace[i]/max;

        return lag - centr;
    }

    
    
//*************************************************************************
//*************************************************************************
    
    /* Builds model traces by a pre-whitened preferred stack over neighbouring traces. */
    class ModelTraces
    {
        private float dx;    // trace spacing
        private  float dt;   // time sampling interval
        private  int nt;     // length of data traces
        private  int m;      // odd number, aperture
        private  int np;     // slowness dimension
        private  float pmin; // minimum slowness
        private  float pmax; // maximum slowness
        private  float dp;   // slowness interval
        private  float[][] data;  // input data array
        private  float [][] s;    // semblance array
        private  float [] p;      // valid slowness
        
        
        /**
         * The gather model traces. filterTraces overwrites each row with its filtered version, so
         * the caller's array changes.
         */
        private float[][] traces;
        private int nTraces, nSamples;
        private int mfWindow = 30000;
        private RandomAccessFile raf;
        private Listener listener;

        /**
         * Uses unit trace spacing and sample interval, so slowness is measured in samples per
         * trace. Filtering runs inside the constructor, so it is finished when the object exists.
         */
        public ModelTraces(float[][] traces, int nTraces, int nSamples, float dtms, Listener listener)
        {
            this.listener = listener;
            this.traces = traces;
            this.nTraces = nTraces;
            nt = nSamples;
            dx = 1;  // trace spacing
            dt = 1;  // time sampling interval
            // Converts slowness from milliseconds per trace to samples per trace. For example, -2
            // ms at 2 ms sampling gives -1.
            pmin = ProcessType.rsMinSlow/dtms;   // minimum slowness
            pmax = ProcessType.rsMaxSlow/dtms;   // maximum slowness
            // Forces the aperture odd so one trace sits at the centre. For example, 10 gives 11
            // traces and 6 slowness values.
            m   = ProcessType.rsAperture/2*2 + 1;      // odd number
            np  = ProcessType.rsAperture/2 + 1;
            if(pmin > pmax)
            {
                float ptmp = pmin;
                pmin = pmax;
                pmax = ptmp;
            }

            // For example, a slowness range of -1 to 1 with 6 values gives steps of 0.4.
            dp =(pmax-pmin)/(np-1); // slowness interval
            // space memory for all elements
            s = new float[np][nt];
            p = new float[nt];

            // Fills traces[idx] for each idx with the filtered result before the constructor
            // returns.
            filterTraces();
        }


        /**
         * Copies the full length of src, so dsc must be at least as long.
         */
        private void copyTraceData(float[] dsc, float[] src)
        {
            System.arraycopy(src, 0, dsc, 0, src.length);
        }


        /**
         * Slides a window of m traces along the gather, with trace idx always in the centre row
         * m/2. Rows are rotated, not reallocated. num and offset mark the rows that hold real
         * traces near the ends. The gather needs at least m/2+1 traces to fill the first window.
         */
        private void filterTraces()
        {
            float[][] data = new float[m][nt];
            float[] traceData = new float[nt];
            
            int num = m/2 + 1;
            int offset = m/2;
            for(int idx=0; idx < nTraces; idx++)
            {
                if(listener != null) listener.statusUpdate((float)(idx+1)/nTraces);
                
                // For the first trace, rows m/2 to m-1 receive traces 0 to m/2, and rows above the
                // centre stay empty.
                if(idx == 0)
                {
                    num = m/2 + 1;
                    offset = m/2;
                    for(int i=0; i < m/2+1; i++)
                        copyTraceData(data[m/2+i], traces[i]);
                }else
                {
                    // For example, with m 5, 10 traces and idx 1, the new row 4 gets trace 3, num
                    // becomes 4 and offset 1, so rows 1 to 4 hold traces 0 to 3.
                    int readTrace = m/2 + idx;
                    if(readTrace > nTraces-1) readTrace = nTraces-1;
                    num = m/2 + 1 + Math.min(idx, nTraces-1-idx);
                    if(num > m) num = m;
                    offset = m/2 - idx;
                    if(offset < 0) offset = 0;
                    
                    // Moving row references up and reusing the oldest row for the new trace avoids
                    // copying the other m-1 rows.
                    float[] temp = data[0];
                    for(int i=0; i < m-1; i++)
                        data[i] = data[i+1];
                    data[m-1] = temp;
                    copyTraceData(data[m-1], traces[readTrace]);
                }

                apply(data, traceData, num, offset);
                // Finds the first nonzero sample of the centre input trace, or nt-1 if it is all
                // zero.
                int nZero = nt - 1;
                for(int j=0; j < nt; j++)
                    if(data[m/2][j] != 0f)
                    {
                        nZero = j;
                        break;
                    }
                Arrays.fill(traceData, 0, nZero, 0f);

                // The window reads only traces ahead of idx, which have not been overwritten yet,
                // so every output is built from unfiltered input.
                copyTraceData(traces[idx], traceData);
            }
        }


        /**
         * Fills outTrace for the centre trace of data. It first computes coherence over the
         * slowness range, then picks a slowness per sample, then stacks along it. With a single
         * valid trace, the centre trace is copied unchanged.
         */
        private void apply(float[][] data, float[] outTrace, int num, int offset)
        {
            this.data = data;
            // compute semblance on uniform slowness range
            semblance(num, offset);
            // dynamic slowness estimation
            vel_estimation();

            // compute preferred stack
            prefered_stack(outTrace, num, offset);
            // A window of one trace has no neighbours to stack, so the input samples are passed
            // through.
            if(num == 1)
                for(int i=0; i < nt; i++)
                    outTrace[i] =  data[m/2][i];
        }


        // compute slowness-time image by semblance method
        private void semblance(int num, int offset)
        {
            // For each slowness, shifts every valid trace by p times its distance from the centre.
            // The coherence is the squared mean of the shifted traces divided by the sum of
            // squared deviations from that mean, plus a small constant.
            float[] stemp2 = new float[nt];
            for(int i=0; i < s.length; i++)
                Arrays.fill(s[i], 0f);
            
            // Starts one step below pmin, so the first increment gives exactly pmin.
            float p = pmin - dp; //slowness from pmin to pmax.
            for(int ip=0; ip < np; ip++)
            {
                p   = p + dp;
                Arrays.fill(stemp2, 0f);
                // compute semblance value for given p
                float x2 = (offset-m/2)*dx - dx;
                // After its first increment, x2 is the distance of row i2 from the centre row, for
                // example -1 for the row just above.
                for(int i2 = offset; i2 < offset+num; i2++)
                {
                    x2 = x2 + dx; // x2 = (i2-(m-1)/2)*dx;
                    // The delay is in samples. Its integer and fractional parts drive the linear
                    // interpolation between id and id+1.
                    float delay = p*x2/dt;
                    int idl = (int)Math.floor(delay);
                    float dfrac = delay - idl;
                    int start = Math.max(0, -idl);
                    // Limits i1 so that both id and id+1 stay between 0 and nt-1.
                    int end = Math.min(nt-1-idl, nt-1);
                    for(int i1 = start; i1 < end; i1++) //line interpolation
                    {
                        int id = i1+idl;
                        float tempf = data[i2][id] + dfrac* (data[i2][id+1]-data[i2][id]);
                        s[ip][i1] = s[ip][i1] + tempf/num;
                    }
                }

                // A second pass over the same traces, now that s[ip] holds their mean.
                x2 = (offset-m/2)*dx - dx;
                for(int i2 = offset; i2 < offset+num; i2++)
                {
                    x2 = x2 + dx; // x2 = (i2-(m-1)/2)*dx;
                    float delay = p*x2/dt;
                    int idl = (int)Math.floor(delay);
                    float dfrac = delay - idl;
                    int start = Math.max(0, -idl);
                    int end = Math.min(nt-1-idl, nt-1);
                    for(int i1 = start; i1 < end; i1++) //line interpolation
                    {
                        int id = i1+idl;
                        float tempf = data[i2][id] + dfrac* (data[i2][id+1]-data[i2][id]);
                        tempf = tempf-s[ip][i1];
                        stemp2[i1] = stemp2[i1]  + tempf*tempf;
                    }
                }

                // The mean is squared here, so s[ip] becomes the squared mean.
                for(int i1 = 0; i1 < nt; i1++)
                    s[ip][i1] = s[ip][i1]*s[ip][i1];

                // The 1e-9 term prevents division by zero when every trace equals the mean
                // exactly.
                for(int i1 = 0; i1 < nt; i1++)
                    s[ip][i1] = s[ip][i1]/(stemp2[i1] + 1.0e-9f);
            } // end ip
        }



        // P wave dynamic velocity estimation
        private void vel_estimation()
        {
            // Running sums used for a box smoothing of the picked coherence and of the
            // coherence-weighted slowness.
            float[] up = new float[nt]; // up and low used for line smooth
            float[] low =new float[nt];
            
            // With dt fixed at 1, the window is 33 samples and its half-width is 16.
            int time_window = (int)(33.333333f/dt);
            time_window = (time_window/2)*2 + 1;
            int time_window2 = time_window/2;

            // Picks the slowness with the highest coherence at each sample. It starts from pmin,
            // and ties keep the lower slowness.
            for(int i1=0; i1 < nt; i1++)
            {
                p[i1] = pmin;
                float smax= s[0][i1];
                for(int i2 = 0; i2 < np; i2++)
                {
                    if(s[i2][i1] > smax)
                    {
                        smax  = s[i2][i1];
                        p[i1] = pmin + i2*dp;//slowness
                    }
                }
                // The best coherence is stored in row 0, whose original values are no longer
                // needed.
                s[0][i1] = smax;
            }
            
            // up holds running coherence and low holds running coherence × slowness, so one
            // subtraction gives each window sum.
            up[0]   = s[0][0];
            low[0]  = p[0]*s[0][0];
            for(int i1=1; i1 < nt; i1++) up[i1]  = up[i1-1]  + s[0][i1];
            for(int i1=1; i1 < nt; i1++) low[i1] = low[i1-1] + p[i1]*s[0][i1];
            // In the interior, row 0 becomes the window sum of coherence and p becomes the window
            // sum of weighted slowness.
            for(int j=time_window2+1; j < nt-time_window2; j++) 
                s[0][j]=  up[j+time_window2] - up[j-time_window2-1];    //smooth each trace
            for(int j=time_window2+1; j < nt-time_window2; j++)  
                p[j]=  low[j+time_window2] - low[j-time_window2-1];  //smooth each trace
            // Dividing the two window sums gives the coherence-weighted mean slowness for interior
            // samples.
            for(int i1=0; i1 < nt; i1++)
                if(s[0][i1] > 0) p[i1]=  p[i1]/s[0][i1];
        }



        // pre-whitened preferred stack
        private void prefered_stack(float[] trace, int num, int offset)
        {
            // Stacks each output sample along its picked slowness using triangular weights. With m
            // 5, the centre trace weighs 3, its neighbours 2 and the outer traces 1. The total
            // weight counts only samples that fall inside the trace.
            for(int i1=0; i1 < nt; i1++)
            {
                trace[i1] = 0f;
                float x2 = (offset-m/2)*dx - dx;
                float w_total=0f;
                for(int i2 = offset; i2 < offset+num; i2++)
                {
                    x2 = x2+ dx; //x2 = (i2-(m-1)/2)*dx;
                    // Weights fall off with distance from the centre trace and stay positive
                    // across the window.
                    float weight = Math.abs(x2);
                    weight =  (m/2+1)*dx - weight;
                    float delay = p[i1]*x2/ dt;              
                    int id = (int)(i1+delay);
                    // Skips samples whose shifted position falls outside the trace, and leaves
                    // them out of the weight total.
                    if(id >= 0 && id <= nt-2)
                    {
                        w_total = w_total+weight;
                        float dfrac = (i1+delay)-id;
                        trace[i1] = trace[i1] + (data[i2][id] + dfrac*(data[i2][id+1]-data[i2][id]))*weight; //line interpolation
                    }
                }
                // Avoids dividing by a near-zero weight total, leaving the sum as is.
                if(w_total > 1.0e-5f) trace[i1] = trace[i1]/w_total;
            }
        }




        // find max absolute value of data from t over window samples.
        // dt unit is ms, t unit is ms.
        private float localMaximum(float[] data, float t, float dt, int window)
        {
            // Returns the largest absolute value in window samples from index t/dt, clipped to the
            // array. A negative start returns 0.
            int len = data.length;
            int nt  = (int)(t/dt);
            float maxValue = 0;
            
            // Negative start times give 0 without scanning.
            if(nt < 0) return maxValue;
            
            for(int i=nt; i < Math.min(nt+window, len); i++)
                if(Math.abs(data[i]) > maxValue)
                    maxValue = Math.abs(data[i]);
            
            return maxValue;
        }
    }

    
    /**
     * Reads ProcessType.rsStackFile as the model traces, one per gather. It throws if its trace
     * count or sample count differs from the gathers.
     */
    private float[][] readStackTraces(int nTraces, int nSamples) throws Exception
    {
        String stackFileName = ProcessType.rsStackFile;
        RandomAccessFile stkFile = new RandomAccessFile(stackFileName, "r");
        stkFile.seek(3220);
        int samples = stkFile.readUnsignedShort();
        int traceLen = samples*4 + 240;
        int traces = (int)((stkFile.length() - 3600)/traceLen);
        // Checks the count from the file length and the header sample count before any sample is
        // read.
        if(nTraces != traces || samples != nSamples)
        {
            stkFile.close();
            throw new Exception("The stack file does not match the CRP / CIP gather file!");
        }
        float[][] mtraces = new float[nTraces][nSamples];
        byte[] buf = new byte[traceLen];
        for(int i=0; i < nTraces; i++)
        {
            stkFile.seek(3600 + i*(long)traceLen);
            stkFile.read(buf,0,traceLen);
            for(int j=0; j < nSamples; j++)
                mtraces[i][j] = ByteUtil.getFloat(buf, 240 + j*4);
        }
        stkFile.close();
        return mtraces;
    }
    

    /**
     * Builds one model trace per gather by summing its traces that MemorySegy.isValidTrace
     * accepts. Gather bounds come from shot1st, including its end marker.
     */
    private float[][] buildTraces(RandomAccessFile segyFile, int nShots, int nSamples, int[] shot1st) throws Exception
    {
        float[][] mtraces = new float[nShots][nSamples];
        
        float[] trace = new float[nSamples];
        int traceLen = 240 + nSamples*4;
        byte[] buf = new byte[traceLen];

        for(int ns=0; ns < nShots; ns++)
        {
            if(listener != null) listener.statusUpdate((float)(ns+1)/nShots);
            int ntra1 = shot1st[ns];
            int ntra2 = shot1st[ns+1];

            for(int j=0; j < nSamples; j++)
                mtraces[ns][j] = 0f;
            // Reads each trace of the gather by absolute offset, so the current file position does
            // not matter.
            for(int i=ntra1; i < ntra2; i++)
            {
                long fpos = 3600 + i*(long)traceLen;
                segyFile.seek(fpos);
                segyFile.read(buf,0,traceLen);
                for(int j=0; j < nSamples; j++)
                    trace[j] = ByteUtil.getFloat(buf, 240 + j*4);
                // A gather with no accepted traces leaves an all-zero model trace.
                if(MemorySegy.isValidTrace(trace))
                    for(int j=0; j < nSamples; j++)
                        mtraces[ns][j] += trace[j];
            }
        }
        return mtraces;
    }



    /**
     * Resamples a trace to a finer step. Interior points use 4-point cubic Lagrange weights, while
     * the first interval and the last two samples use linear weights. Output times past the last
     * input sample are extrapolated linearly from the last two samples.
     */
    private void trace_intp(float[] image_in, float[] image_out, int nt_in, int nt_out, float dt_in, float dt_out)
    {
        for(int it=0; it < nt_out; it++)
        {
            float t = it*dt_out; //time on output trace
            // For example, input 2 ms and output 0.5 ms: output 5 lies at 2.5 ms, which gives
            // input index 1 and fraction 0.25.
            int it_in = (int)(t/dt_in); //corresponding index on input trace
            float tt = (t-it_in*dt_in)/dt_in;  //interpolation factor
            float y0, y1, y2, y3;
            float a0, a1, a2, a3;
            // 4 points cubic formula
            if(it_in == 0)
            {
                // The first interval has no sample before it, so it interpolates linearly between
                // samples 0 and 1.
                y0 = image_in[0];
                y1 = image_in[1];
                a0 = 1 - tt;
                a1 = tt;
                image_out[it] = a0*y0 + a1*y1;
            }else if(it_in >= 1 && it_in < nt_in-2)
            {
                // Uses the samples at -1, 0, +1 and +2 around it_in. The four weights always add
                // up to 1.
                y0 = image_in[it_in-1];
                y1 = image_in[it_in];
                y2 = image_in[it_in+1];
                y3 = image_in[it_in+2];
                a0 = tt*(1-tt)*(tt-2)/6;
                a1 = (1+tt)*(tt-1)*(tt-2)/2;
                a2 = tt*(1+tt)*(2-tt)/2;
                a3 = tt*(1+tt)*(tt-1)/6;
                image_out[it] = a0*y0 + a1*y1 + a2*y2 + a3*y3;
            }else if(it_in >= nt_in-2)
            {
                // Measures tt from sample nt_in-2. For example, it_in equal to nt_in-1 with
                // fraction 0.5 gives tt 1.5, which extrapolates past the last sample.
                tt += it_in - (nt_in-2);
                y0 = image_in[nt_in-2];
                y1 = image_in[nt_in-1];
                a0 = 1 - tt;
                a1 = tt;
                image_out[it] = a0*y0 + a1*y1;
            }
        }
    }



}
