/*
 * Imports picked travel times from a text .tt or .3dtt file, or a binary .3dttb file, into a
 * project's shot and trace files. run picks the format from the file suffix, opens the project
 * files and loads the shot table. If asked, it clears every existing pick, then streams the time
 * file shot by shot: it matches shot IDs to loaded shots and receiver IDs to 28-byte trace
 * records, then writes the records and the shot table back in place. The shot array, the shared
 * trace buffer, both open files and the shot and trace counters are state shared across these
 * steps. createAllFile, loadShots and the buffer sizing must run before any trace is loaded or
 * saved.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.powerpick.PickRegister;
import com.torvatec.segy.Shot;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.Debug;

import java.awt.Cursor;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

 /**
 * Class define an object is used to import picked times from a TT, 3DTT or 3DTTB travel time file into project shot and trace files
 *
 */
public class ConvertTP {

    private TimePickerView view;
    private JDialog parent;
    private Frame frame;
    private String timeFileName;
    private String projectFileName;
    /**
     * When true, every trace time is set to -1000 and every pick count to zero before importing,
     * so only imported times remain picked.
     */
    private boolean remove;
    private RandomAccessFile shotFile;
    private RandomAccessFile traceFile;
    private Shot[] shots;  //List of all shots
    /**
     * Holds one shot's trace records, 28 bytes each, with the receiver ID as an int at offset 8
     * and the pick time as a float at offset 24; run sizes it from the largest shot.
     */
    private byte[] traceBuff;
    /**
     * Format code from getTravelTimeType: 1 mtt, 2 tt, 3 3dtt, 4 3dttb, 0 unrecognised.
     */
    private int type;
    /**
     * Reset for each project in run, so the final message reports counts for the last project
     * processed.
     */
    private int nshot;  //Number of shots
    /**
     * Counts trace records that received a non-negative imported time.
     */
    private int ntrace; //Number of traces
    private StatusBar statusBar;
    
    /**
     * Construct an object to import picked times from a travel time file into a project
     * 
     * @param timeFile travel time file
     * @param projectFile project file
     * @param frame main frame
     * @param view time picker view
     * @param parent a dialog
     * @param statusBar status bar showing progress
     * @param remove true to remove all existing picks first
     */
    public ConvertTP(String timeFile, String projectFile, Frame frame, TimePickerView view, JDialog parent, StatusBar statusBar, boolean remove) {
        this.timeFileName = timeFile;
        this.projectFileName = projectFile;
        this.frame = frame;
        this.view = view;
        this.parent = parent;
        this.statusBar = statusBar;
        this.remove = remove;
    }

    /**
     * Run to convert travel time file
     *
     */
    public void run() {

        try {
            // The format is chosen by suffix alone, before any file is opened; an unknown suffix
            // ends the import and disposes the dialog.
            type = getTravelTimeType();
            if (type == 0) {
                String msg = "Error: The input file is not a traveltime file";
                JOptionPane.showMessageDialog(parent, msg, "Error", JOptionPane.ERROR_MESSAGE);
                dispose();
                return;
            }

            parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // The .shot name comes from the chosen project; if that file is missing, every project
            // in the view's multi-project list is imported instead.
            String dotshot = buildFileName(".shot");
            ArrayList<String> numPrj = new ArrayList<String>();
            numPrj.add(projectFileName);
            if (!new File(dotshot).exists()) {
                numPrj = view.app.multiProjects;
            }

            for (int i = 0; i < numPrj.size(); i++) {
                // Each pass rebinds projectFileName, so buildFileName and createAllFile below work
                // on the current project.
                projectFileName = numPrj.get(i);

            // Must precede loadShots, which reads from the shotFile opened here.
            createAllFile();
            loadShots();

            nshot = 0;
            ntrace = 0;
            // Example: if the largest shot has 240 traces, traceBuff holds 240 * 28 = 6720 bytes,
            // enough for loadTrace on any shot of this project.
            int maxNR = getMaxTraceOfShot();
            traceBuff = new byte[maxNR * 28];

            // remove all existing picks
            if (remove) {
                // Clearing comes before conversion, so receivers absent from the time file end up
                // unpicked instead of keeping old times.
                removeAllTime();
            }
            
            if (type == 1) {
                convert_mtt();
            } else if (type == 2) {
                convert_tt();
            } else if (type == 3) {
                convert_3dtt();
            } else if (type == 4) {
                convert_3dttb();
            }

            // Writes back the pick counts that the conversion recounted for each matched shot.
            saveShots();
            if (shotFile != null) {
                shotFile.close();
            }
            if (traceFile != null) {
                traceFile.close();
            }

            // Printed on the second pass, so it appears only when more than one project is
            // imported.
            if (i == 1){
                Debug.printMessage("Import Picks to Multi-SEGY Project");
            }
            }

            // The view is refreshed only after all projects are written.
            view.updateTracPickTime();
            statusBar.setText("");
            statusBar.setProgressValue(0);
            parent.setCursor(Cursor.getDefaultCursor());
            frame.setCursor(Cursor.getDefaultCursor());
            String msg = "Importing Picks to Project has been completed.\n";
            msg += "Total Shots = " + nshot + "\n";
            msg += "Total Traces = " + ntrace + "\n";
            JOptionPane.showMessageDialog(parent, msg, "Info", JOptionPane.INFORMATION_MESSAGE);

        } catch (Exception e) {
            // Any failure, including a parse error in the time file, lands here; open files are
            // closed quietly and the cursors and status bar are reset before the error is shown.
            Debug.printStackTrace(e);
            com.torvatec.Debug.closeQuietly(shotFile);
            com.torvatec.Debug.closeQuietly(traceFile);
            statusBar.setText("");
            statusBar.setProgressValue(0);
            parent.setCursor(Cursor.getDefaultCursor());
            frame.setCursor(Cursor.getDefaultCursor());
            String msg = "Error: To Import Picks to Project\n" + e.toString();
            JOptionPane.showMessageDialog(parent, msg, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Release all
     */
    public void dispose() {
        // Only the dialog is disposed; the file references are cleared without being closed here.
        frame = null;
        view = null;
        if (parent != null) {
            parent.dispose();
        }
        parent = null;
        timeFileName = null;
        projectFileName = null;
        shotFile = null;
        traceFile = null;
    }

    /**
     * Open the project shot and trace files and delete the pick register file
     *
     * @exception Exception
     */
    private void createAllFile() throws Exception {
    	
        // Project files
        File file = new File(buildFileName(".shot"));
        // Opened read-write so saveShots and saveTrace can update records in place; run closes
        // both at the end of each pass.
        shotFile = new RandomAccessFile(file, "rw");
        file = new File(buildFileName(".trace"));
        traceFile = new RandomAccessFile(file, "rw");
        
        // Any pick register file built from the project name with the _pp.pick suffix is deleted
        // before picks are imported.
        String ppfile = PickRegister.getFileName(projectFileName,"_pp.pick");
        File ppFile = new File(ppfile);
        if(ppFile.exists()) ppFile.delete();
    }
    
    /**
     * Get type of travel time 
     * 
     * @return int  return 0 for Error,1 - MTT,2 - TT,3 - 3DTT,4 - 3DTTB 
     */
    private int getTravelTimeType() throws Exception {
        // Suffix tests are case-sensitive, and neither .3dtt nor .3dttb ends with .tt, so the
        // order of the tests does not change the result.
        int type = 0;
        if (timeFileName.endsWith(".mtt")) {
            type = 1;
        } else if (timeFileName.endsWith(".tt")) {
            type = 2;
        } else if (timeFileName.endsWith(".3dtt")) {
            type = 3;
        } else if (timeFileName.endsWith(".3dttb")) {
            type = 4;
        }
        return type;
    }

    /**
     * Convert from *.mtt format (does nothing)
     *
     * @exception Exception
     */
    private void convert_mtt() throws Exception {
    }

    /**
     * Convert from *.tt format
     *
     * @exception Exception
     */
    private void convert_tt() throws Exception {

        // Starting capacity; the arrays grow below when a shot lists more receivers.
        int maxNR = getMaxTraceOfShot();
        int rID[] = new int[maxNR];
        float time[] = new float[maxNR];

        BufferedReader reader = new BufferedReader(new FileReader(timeFileName));
        try {

        String line = reader.readLine();
        StringTokenizer tokenizer = new StringTokenizer(line);
        int ns = Integer.parseInt(tokenizer.nextToken());

        // Progress is posted about 100 times: for ns = 250, nStep = 3, so the bar updates at is =
        // 2, 5, 8 and so on, first showing 3/250.
        int nStep = ns / 100 + 1;
        int iStep = 1;
        for (int is = 0; is < ns; is++) {
            if (iStep == nStep) {
                if (statusBar != null) {
                    statusBar.setProgressValue((float) (1 + is) / (float) ns);
                }
                iStep = 0;
            }
            iStep++;

            // Shot header line: shot ID, then receiver count.
            line = reader.readLine();
            tokenizer = new StringTokenizer(line);
            int shotID = Integer.parseInt(tokenizer.nextToken());
            int nr = Integer.parseInt(tokenizer.nextToken());

            // The line after each shot header is read and not used.
            line = reader.readLine();
            Shot shot = getShot(shotID);
            // Shots not in the project are passed over by reading their nr receiver lines, which
            // keeps the reader aligned on the next shot header.
            if (shot == null) {
                for (int ir = 0; ir < nr; ir++) {
                    line = reader.readLine();
                }
                continue;
            }

            if (maxNR < nr) {
                // Grows with 100 spare slots, e.g. nr = 300 gives arrays of 400.
                maxNR = nr + 100;
                rID = new int[maxNR];
                time = new float[maxNR];
            }

            for (int ir = 0; ir < nr; ir++) {
                line = reader.readLine();
                tokenizer = new StringTokenizer(line);
                // Receiver line: ID, two skipped fields, then the time as the fourth token.
                rID[ir] = Integer.parseInt(tokenizer.nextToken());
                tokenizer.nextToken();
                tokenizer.nextToken();
                time[ir] = Float.parseFloat(tokenizer.nextToken());
            }

            convert_tt(shot, rID, time, nr);
        }

        } finally {
            reader.close();
        }
    }

    /**
     * Convert from *.3dtt format
     *
     * @exception Exception
     */
    private void convert_3dtt() throws Exception {
        int maxNR = getMaxTraceOfShot();
        int rID[] = new int[maxNR];
        float time[] = new float[maxNR];

        BufferedReader reader = new BufferedReader(new FileReader(timeFileName));
        try {

        String line = reader.readLine();
        StringTokenizer tokenizer = new StringTokenizer(line);
        int ns = Integer.parseInt(tokenizer.nextToken());

        int nStep = ns / 100 + 1;
        int iStep = 1;
        for (int is = 0; is < ns; is++) {
            if (iStep == nStep) {
                if (statusBar != null) {
                    statusBar.setProgressValue((float) (1 + is) / (float) ns);
                }
                iStep = 0;
            }
            iStep++;

            // Unlike .tt, no extra line follows the shot header here.
            line = reader.readLine();
            tokenizer = new StringTokenizer(line);
            int shotID = Integer.parseInt(tokenizer.nextToken());
            int nr = Integer.parseInt(tokenizer.nextToken());

            Shot shot = getShot(shotID);
            if (shot == null) {
                for (int ir = 0; ir < nr; ir++) {
                    line = reader.readLine();
                }
                continue;
            }

            if (maxNR < nr) {
                maxNR = nr + 100;
                rID = new int[maxNR];
                time = new float[maxNR];
            }

            for (int ir = 0; ir < nr; ir++) {
                line = reader.readLine();
                tokenizer = new StringTokenizer(line);
                // The .3dtt receiver line has three fields between the ID and the time, one more
                // than .tt.
                rID[ir] = Integer.parseInt(tokenizer.nextToken());
                tokenizer.nextToken();
                tokenizer.nextToken();
                tokenizer.nextToken();
                time[ir] = Float.parseFloat(tokenizer.nextToken());
            }

            convert_tt(shot, rID, time, nr);
        }

        } finally {
            reader.close();
        }
    }

    /**
     * Convert from *.3dttb format
     *
     * @exception Exception
     */
    private void convert_3dttb() throws Exception {  
        int maxNR = getMaxTraceOfShot();
        // Receiver records are 28 bytes each, so the buffer starts at the largest shot's trace
        // count times 28.
        byte[] byteBuff = new byte[maxNR * 28];

        RandomAccessFile reader = new RandomAccessFile(timeFileName, "r");
        try {

        int ns = reader.readInt();
        reader.readInt();  // skip second header value

        int nStep = ns / 100 + 1;
        int iStep = 1;
        for (int is = 0; is < ns; is++) {
            if (iStep == nStep) {
                if (statusBar != null) {
                    statusBar.setProgressValue((float) (1 + is) / (float) ns);
                }
                iStep = 0;
            }
            iStep++;

            // Each shot header is itself a 28-byte record, with the shot ID at offset 0 and the
            // receiver count at offset 4.
            reader.read(byteBuff, 0, 28);
            int shotID = ByteUtil.getInt(byteBuff, 0);
            int nr = ByteUtil.getInt(byteBuff, 4);

            Shot shot = getShot(shotID);
            if (shot == null) {
                // Skips the unknown shot's receiver records so the next read lands on a shot
                // header.
                reader.skipBytes(nr * 28);
                continue;
            }

            if (maxNR < nr) {
                maxNR = nr + 100;
                byteBuff = new byte[maxNR * 28];
            }

            // Reads all of this shot's receiver records, each with the receiver ID at offset 0 and
            // the time at offset 24.
            reader.read(byteBuff, 0, nr * 28);

            convert_3dttb(shot, byteBuff, nr);
        }

        } finally {
            reader.close();
        }
    }

    /**
     * Apply the binary receiver records of one shot to its traces
     */
    private void convert_3dttb(Shot shot, byte byteBuff[], int nr) throws Exception {  
        
        // Counts every shot found in the project, whether or not any receiver matches.
        nshot++;
        int recID;
        int rID = 0;
        float time = 0;
        // Recounted below over all traces, so it includes picks kept from before the import as
        // well as new ones.
        shot.pickCount = 0;

        // Reads this shot's trace records into traceBuff; a shot without a trace offset yields
        // zero traces and nothing is written back.
        int nt = loadTrace(shot);
        for (int it = 0; it < nt; it++) {
            int p = it * 28;
            recID = ByteUtil.getInt(traceBuff, p + 8);

            // Linear search over receiver records: the first record with the trace's receiver ID
            // decides, and a negative time leaves the trace's current time.
            for (int i = 0; i < nr; i++) {

                rID = ByteUtil.getInt(byteBuff, i * 28 + 0);

                time = ByteUtil.getFloat(byteBuff, i * 28 + 24);

                if (recID != rID) {
                    continue;
                }
                if (time >=0) {
                    ByteUtil.putFloat(time, traceBuff, p + 24);
                    ntrace++;
                }
                break;
            }
            // A trace counts as picked when its time is non-negative, so the -1000 marker is never
            // counted.
            float t = ByteUtil.getFloat(traceBuff, p + 24);
            if (t >= 0) {
                shot.pickCount++;
            }
        }
        // Writes the whole shot's records back to the offset they were read from.
        saveTrace(shot, nt);
    }

    /**
     * Apply the receiver IDs and times of one shot to its traces
     */
    private void convert_tt(Shot shot, int rID[], float time[], int nr) throws Exception {   
        
        nshot++;
        int recID;
        shot.pickCount = 0;

        // Same trace loop as the binary form, taking IDs and times from the parsed arrays.
        int nt = loadTrace(shot);
        for (int it = 0; it < nt; it++) {
            int p = it * 28;
            recID = ByteUtil.getInt(traceBuff, p + 8);

            for (int i = 0; i < nr; i++) {
                if (recID != rID[i]) {
                    continue;
                }
                // Example: a trace with receiver 17 and record time 0.125 gets 0.125 at offset 24
                // and adds one to ntrace; a time of -1 leaves the stored value unchanged.
                if (time[i] >=0) {
                    ByteUtil.putFloat(time[i], traceBuff, p + 24);
                    ntrace++;
                }
                break;
            }
            float t = ByteUtil.getFloat(traceBuff, p + 24);
            if (t >= 0) {
                shot.pickCount++;
            }
        }
        saveTrace(shot, nt);
    }

    /**
     * Build file name
     *
     * @param extension file extension
     */
    private String buildFileName(String extension) {
        String fileName = null;
        // Only the text after the last dot is replaced: survey.prj becomes survey.shot, and a name
        // without a dot gets the extension appended.
        int extensionIndex = projectFileName.lastIndexOf('.');
        if (extensionIndex == -1) {
            fileName = projectFileName + extension;
        } else {
            fileName = projectFileName.substring(0, extensionIndex) + extension;
        }
        return fileName;
    }

    /**
     * Load all shots
     *
     * @exception Exception
     */
    private void loadShots() throws Exception {

        shotFile.seek(0L);
        // Shot file header: the shot count int plus four floats, 20 bytes, which is where
        // saveShots starts rewriting.
        int shotCount = shotFile.readInt();
        shots = new Shot[shotCount];

        Debug.printMessage("Total shots in file = " + shotCount);

        // skip four header floats
        shotFile.readFloat();
        shotFile.readFloat();
        shotFile.readFloat();
        shotFile.readFloat();

        for (int i = 0; i < shotCount; ++i) {
            if (statusBar != null) {
                statusBar.setProgressValue((float) (1 + i) / (float) shotCount);
            }

            // Each Shot reads its own record from the current file position, so records must be
            // read in order.
            shots[i] = new Shot(shotFile);
            if (remove)
                shots[i].pickCount = 0;
            // A missing trace offset is derived from the shot's start trace: start 50 gives 50 *
            // 28 = 1400 bytes.
            if (shots[i].traceOffset < 0) {
                shots[i].traceOffset = (long) shots[i].start * (long) 28;
            }

        }
        if (statusBar != null) {
            statusBar.setProgressValue(0);
        }
    }

    /**
     * Save all shots
     *
     * @exception Exception
     */
    private void saveShots() throws Exception {

        // Seek past the file header to the shot list
        shotFile.seek(20L);

        // Shots are rewritten in load order over the same records, so the table layout is kept.
        int shotCount = shots.length;
        for (int i = 0; i < shotCount; ++i) {
            if (statusBar != null) {
                statusBar.setProgressValue((float) (1 + i) / (float) shotCount);
            }

            shots[i].save(shotFile);
        }
        if (statusBar != null) {
            statusBar.setProgressValue(0);
        }
    }

    /**
     * Get max number of traces of shots
     */
    private int getMaxTraceOfShot() {
        int m = 0;
        int ns = shots.length;
        for (int i = 0; i < ns; i++) {
            // With no shots the result is 0, which leaves traceBuff empty.
            int nr = shots[i].getTraceCount();
            if (m < nr) {
                m = nr;
            }
        }
        return m;
    }

    /**
     * Get shot by shot ID
     *
     * @param sid Shot id
     * @return the shot, or null if not found
     */
    private Shot getShot(int sid) {
        int ns = shots.length;
        for (int i = 0; i < ns; i++) {
            // Linear scan; if shot IDs repeat, the first loaded shot is returned.
            if (sid == shots[i].shotID) {
                return shots[i];
            }
        }
        return null;
    }

    /**
     * Load traces of a shot
     *
     * @param s shot
     * @exception Exception
     */
    private int loadTrace(Shot s) throws Exception {

        int traceCount = s.getTraceCount();
        // Returning 0 makes callers skip the trace loop, and saveTrace then writes nothing for
        // this shot.
        if (s.traceOffset < 0){
            return 0;
        }
        traceFile.seek(s.traceOffset);
        // traceBuff must hold traceCount * 28 bytes; run sizes it from the largest shot so this
        // read fits.
        traceFile.read(traceBuff, 0, traceCount * 28);

        return traceCount;
    }

    /**
     * Save traces of a shot
     *
     * @param s shot
     * @param traceCount number of traces
     * @exception Exception
     */
    private void saveTrace(Shot s, int traceCount) throws Exception {   
    	// Mirrors the check in loadTrace, so a shot that was not loaded is never written.
    	if (s.traceOffset < 0){
    		return;
    	}
        traceFile.seek(s.traceOffset);
        traceFile.write(traceBuff, 0, traceCount * 28);
    }

    /**
     * Remove all picked times
     */
    private void removeAllTime() throws Exception {

        int shotCount = shots.length;
        for (int i = 0; i < shotCount; ++i) {
            if (statusBar != null) {
                statusBar.setProgressValue((float) (1 + i) / (float) shotCount);
            }
            int nt = loadTrace(shots[i]);
            for (int it = 0; it < nt; it++) {
                int p = it * 28;
                // -1000 marks an unpicked trace; every pick count here tests time >= 0, so such a
                // trace is never counted.
                ByteUtil.putFloat(-1000.0f, traceBuff, p + 24);
            }
            saveTrace(shots[i], nt);
            shots[i].pickCount = 0;
        }
        if (statusBar != null) {
            statusBar.setProgressValue(0);
        }
    }
}
