/*
 * Turns a geometry database into a set of binary project index files and a rebuilt project file on
 * a background thread started by createNewProject. The run is doJobs: delete old outputs,
 * optionally export SEG-Y, then writeTraceStation reads each shot's 120-byte database records once
 * and writes the .trace and .station files. It also gathers per-shot flag lists into krFlag and
 * pick counts into the shot data. The .rec, .shot, .shotd and .offset writers and the optional
 * receiver/offset gather build follow, and they depend on that first pass. The edit file, project
 * file, information dialog and history XML come last, and the static stop flag can end the run
 * early.
 */
package com.torvatec.geom.build;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.format.XmlUtility;
import com.torvatec.geom.GeomDoc;
import com.torvatec.geom.GeomTraceData;
import com.torvatec.geom.GeomUniqueData;
import com.torvatec.geom.InformationApp;
import com.torvatec.gui.util.StatusListener;
import com.torvatec.segy.Shot;
import com.torvatec.tomoplus.timepicker.NewProject;
import com.torvatec.tomoplus.timepicker.NewReceiverOffsetSegyBlock;
import com.torvatec.util.ByteUtil;

import java.awt.Frame;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BuildProjectFromDatabase {
    
    /**
     * Extensions are appended to the project file name with its last extension removed, so every
     * output sits beside the .prj file.
     */
    private final String SHOT_EXTENSION = ".shot";
    private final String SHOT_DEPTH_EXTENSION = ".shotd";
    private final String RECEIVER_EXTENSION = ".rec";
    
    private final String TRACE_EXTENSION = ".trace";
    private final String STATION_EXTENSION = ".station";
    private final String OFFSET_EXTENSION = ".offset";
    
    /**
     * Files for the common receiver and common offset gathers; deleteAllFiles removes them before
     * each build even when buildCRGCOG is false.
     */
    private final String CRGINDEX_EXTENSION = "_crg.index";
    private final String CRGSEY_EXTENSION = "_crg.sgy";
    private final String COGINDEX_EXTENSION = "_cog.index";
    private final String COGSEY_EXTENSION = "_cog.sgy";
    
    private final String CRGTRACE_EXTENSION = "_crg.trace";
    private final String CRGSHOT_EXTENSION = "_crg.shot";
    private final String COGTRACE_EXTENSION = "_cog.trace";
    private final String COGSHOT_EXTENSION = "_cog.shot";
    
    /**
     * Static, so one stop request reaches every build; the constructor clears it, and
     * writeTraceStation checks it once per shot.
     */
    public static volatile boolean stop = false;
    
    private Frame frame;
    private GeomDoc doc;
    /**
     * Opened in newProject and written by writeTraceStation, then read back from the start by
     * buildOffsetIndex, so it must stay open until both have finished.
     */
    private RandomAccessFile traceFile;
    private RandomAccessFile stationFile;
    
    /**
     * Scratch buffers sized from the largest shot; the receiver, shot, depth and offset writers
     * reuse segyBuffer when it is big enough.
     */
    private byte[] segyBuffer;
    private byte[] traceBuffer;
    private byte[] stationBuffer;
    
    /**
     * One entry per shot that has flagged traces, each a list of int[4] {shot ID, receiver ID,
     * flag for code 2, flag for code 9}; writeKillReverseFile turns it into the edit file.
     */
    private ArrayList krFlag;
    
    private boolean exportToSegy;
    private boolean buildCRGCOG;
    private boolean withShot;
    private boolean withRec;
    /**
     * A value of 1 selects the x/y coordinates of shots and receivers; any other value selects
     * xx/yy. saveProject also tests it against 2.
     */
    private int dataType;
    private StatusListener statusListener;
    private PropertyChangeSupport propertyChangeSupport;
    
    public void addPropertyChangeListener (PropertyChangeListener l){
        // The support object is made on the first call. The fire at the end of a build needs this
        // method to have been called first.
        if(this.propertyChangeSupport == null) this.propertyChangeSupport = new PropertyChangeSupport(this);
        this.propertyChangeSupport.addPropertyChangeListener(l);
    }      
    
    /**
     * propertyChangeSupport exists only after addPropertyChangeListener, so with no listener added
     * the call at the end of doJobs throws a NullPointerException, which doJobs catches and
     * reports as a build error.
     */
    private void firePropertyChange(String name, Object prev_val, Object new_val) {
        this.propertyChangeSupport.firePropertyChange(name, prev_val, new_val);
    }
    
    /**
     * Resetting the static stop flag here lets a new build run after an earlier one was stopped.
     */
    public BuildProjectFromDatabase(Frame frame, GeomDoc doc) {
        this.frame = frame;
        this.doc = doc;
        
        stop = false;
    }
    
    public void addStatusListener(StatusListener statusListener){
        this.statusListener = statusListener;
    }
    
    /**
     * Stores the options in fields for the worker thread and returns at once; outputName is not
     * used here.
     */
    public void createNewProject(final boolean exportToSegy, final boolean buildCRGCOG, final int dataType, String outputName, boolean withShot, boolean withRec){
        this.exportToSegy = exportToSegy;
        this.buildCRGCOG = buildCRGCOG;
        this.dataType = dataType;
        this.withShot = withShot;
        this.withRec = withRec;
        
            // The build runs on its own thread, so progress reaches the caller only through
            // statusListener, the property change event and dialogs.
            Thread runner = new Thread("BuildGeomProject"){
                public void run(){
                    doJobs();
                }
            };
            runner.start();
            
    }
    
    /**
     * The order matters: old outputs are removed first, the SEG-Y export runs before the indexes
     * are built, and the edit file needs the krFlag lists filled by newProject. Any exception
     * stops the rest of the steps and is shown in an error dialog.
     */
    private void doJobs(){
        try{
            krFlag = new ArrayList();
            Thread.sleep(100);
            
            // Removing old files first means no index from an earlier build survives a build that
            // fails partway.
            deleteAllFiles();
            exoprtToSegyFile();
            newProject();
            // A stop during writeTraceStation returns here, so the edit file, project file and
            // history are not rewritten.
            if(stop == true) return;
            writeKillReverseFile();
            // Rewrites the .prj file itself; doc.projectFileName must already name it.
            saveProject();
            showInformationDialog();
            createHisFile();
            
            krFlag.clear();
            krFlag = null;
            
            // The old value null and new value " " differ, so PropertyChangeSupport always
            // delivers this event.
            firePropertyChange("BuildProjectIndexFile", null, " ");
            JOptionPane.showMessageDialog(frame, "Building project index has been finished.", "Info", JOptionPane.INFORMATION_MESSAGE);
        }catch(Exception e){
            e.printStackTrace();
            String err = "Error to build project index.\n" + e.getMessage();
            Debug.printStackTrace(e);
            JOptionPane.showMessageDialog(frame, err, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Writes a small history XML beside the project with the project name, module GEOM, no parent,
     * the SEG-Y file as input and the database file as output.
     */
    private void createHisFile(){
        String prj = doc.projectFileName;
        // String.replace changes every ".prj" in the path, so "line1.prj" becomes
        // "line1_geom.hst".
        String xmlFile = prj.replace(".prj", "_geom.hst");
        
        Document xdoc = XmlUtility.createXMLDocument();
        Element rootEle = xdoc.createElement("GeoThrustHistory");
        xdoc.appendChild(rootEle);
        Element fieldEle;
        
        String value = FileNameManager.projectName;
        // A missing project name is written as the text "null" rather than leaving the node empty.
        if(value == null) value = "null";
        
        fieldEle = xdoc.createElement("project");
        XmlUtility.appendTextNode(fieldEle, "Name", value, xdoc);
        rootEle.appendChild(fieldEle);
        
        fieldEle = xdoc.createElement("module");
        XmlUtility.appendTextNode(fieldEle, "name", "GEOM", xdoc);
        rootEle.appendChild(fieldEle);
        
        fieldEle = xdoc.createElement("parent");
        XmlUtility.appendTextNode(fieldEle, "name", "null", xdoc);
        rootEle.appendChild(fieldEle);
        
        fieldEle = xdoc.createElement("input");
        XmlUtility.appendTextNode(fieldEle, "name", doc.segyFileName, xdoc);
        rootEle.appendChild(fieldEle);
        
        fieldEle = xdoc.createElement("output");
        XmlUtility.appendTextNode(fieldEle, "name", doc.databaseFileName, xdoc);
        rootEle.appendChild(fieldEle);
        
        try {
            XmlUtility.saveXMLDocument(xdoc, xmlFile);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(frame,
                    "Can not save to "   + xmlFile);
        }
    }
    
    /**
     * Each file is deleted only if it exists, and a failed delete is ignored. The last two names
     * come from the SEG-Y file name, not the project name, matching where writeKillReverseFile
     * writes the edit file.
     */
    private void deleteAllFiles(){
        File file = new File(buildProjectFileName (TRACE_EXTENSION));
        if (file.exists() == true) {
            file.delete();
        }

        file = new File(buildProjectFileName (STATION_EXTENSION));
        if (file.exists() == true) {
            file.delete();
        }

        file = new File(buildProjectFileName (SHOT_EXTENSION));
        if (file.exists() == true) {
            file.delete();
        }
        
        file = new File(buildProjectFileName (SHOT_DEPTH_EXTENSION));
        if (file.exists() == true) {
            file.delete();
        }

        file = new File(buildProjectFileName (RECEIVER_EXTENSION));
        if (file.exists() == true) {
            file.delete();
        }

        file = new File(buildProjectFileName (OFFSET_EXTENSION));
        if (file.exists() == true) {
            file.delete();
        }

        file = new File(buildProjectFileName (CRGINDEX_EXTENSION));
        if (file.exists() == true) {
            file.delete();
        }

        file = new File(buildProjectFileName (CRGSEY_EXTENSION));
        if (file.exists() == true) {
            file.delete();
        }

        file = new File(buildProjectFileName (COGINDEX_EXTENSION));
        if (file.exists() == true) {
            file.delete();
        }
        
        file = new File(buildProjectFileName (COGSEY_EXTENSION));
        if (file.exists() == true) {
            file.delete();
        }
        
        file = new File(buildProjectFileName (CRGTRACE_EXTENSION));
        if (file.exists() == true) {
            file.delete();
        }

        file = new File(buildProjectFileName (CRGSHOT_EXTENSION));
        if (file.exists() == true) {
            file.delete();
        }
        
        file = new File(buildProjectFileName (COGTRACE_EXTENSION));
        if (file.exists() == true) {
            file.delete();
        }
        
        file = new File(buildProjectFileName (COGSHOT_EXTENSION));
        if (file.exists() == true) {
            file.delete();
        }

        file = new File(buildProjectFileName ("_pp.pick"));
        if (file.exists() == true) {
            file.delete();
        }

        file = new File(buildProjectFileName ("_picker_projectline.dat"));
        if (file.exists() == true) {
            file.delete();
        }

        file = new File(buildProjectFileName (doc.segyFileName, "_picker.edit"));
        if (file.exists() == true) {
            file.delete();
        }

        file = new File(buildProjectFileName (doc.segyFileName, "_prep.mute"));
        if (file.exists() == true) {
            file.delete();
        }
    }
    
    /**
     * Opens the trace and station index files in "rw" mode. deleteAllFiles has already removed any
     * old copies, so each file starts empty.
     */
    private void newProject() throws Exception {
        traceFile = new RandomAccessFile(buildProjectFileName(TRACE_EXTENSION), "rw");
        stationFile = new RandomAccessFile(buildProjectFileName(STATION_EXTENSION), "rw");
        
        writeTraceStation ();
    }
    
    /**
     * Builds the per-trace indexes one shot at a time. Each shot's 120-byte database records are
     * read into segyBuffer and decoded into GeomTraceData. Each trace gives a 12-byte station
     * record and a 28-byte trace record, and flagged traces are gathered for the edit file. The
     * receiver, shot, depth and offset files come next, then the optional gather build.
     */
    private void writeTraceStation () throws Exception {
        String statusMsg = "Creating SEGY Trace Index ";
        statusListener.statusUpdate(0, statusMsg);
        
        int totalNumberOfTraces = doc.headerData.nTraces;
        // Batches are one shot long, so no shot may have more traces than getMaxTraceOfShot or the
        // buffer reads and writes below would overrun.
        int numberOfTracesPerBatch = doc.getMaxTraceOfShot();
        
        int bufferSize = numberOfTracesPerBatch * 120;
        segyBuffer = new byte[bufferSize];
        traceBuffer = new byte[numberOfTracesPerBatch * 28];
        stationBuffer = new byte[numberOfTracesPerBatch * 12];
        
        GeomTraceData t = new GeomTraceData();
        
        int tssn = 0;
        int ns = doc.getShotCount();
        // Progress is reported about 100 times at most: with 250 shots nstep is 3, so an update
        // fires every third shot.
        int nstep = ns / 100 + 1;
        int istep = 0;
        for(int is = 0; is < ns; is++){
            if(stop == true){
                stationFile.close();
                traceFile.close();
                return;
            }
            
            if(istep == nstep) {
                String str = statusMsg + (is + 1) + " / " + ns;
                statusListener.statusUpdate(((float)(is + 1)) / ns , str);
                istep = 0; 
            }
            istep++;
            
            GeomUniqueData s = doc.shotData[is];
            int traceLeng = 240 + 4*doc.headerData.nSamples;
            // start and end are inclusive trace numbers, so a shot covering traces 10..19 has nt =
            // 10.
            int nt = s.end - s.start + 1;
            
            // Database records start at byte 200 and are 120 bytes each, so a shot starting at
            // trace 5 is read from byte 800.
            long p = 200L +  s.start * 120L ;
            doc.databaseFile.seek(p);
            doc.databaseFile.read(segyBuffer, 0, 120 * nt);
            
            ArrayList klist = new ArrayList();
            
            int pickCount = 0;
            int traceStart = 0;
            for(int it = 0; it < nt; ){
                p = it * 120;
                t.getData(segyBuffer, (int)p);

                // A receiver ID missing from receiverMap falls back to receiver index 0, so the
                // receiver lookup below still gets a valid index.
                Integer seqReceiver = doc.receiverMap.get(t.receiverID);
                if(seqReceiver == null){
                    seqReceiver = 0;
                }

                // Station record: shot index, running trace number across all shots (tssn) and
                // receiver index, 4 bytes each.
                p = it * 12;
                ByteUtil.putInt(is, stationBuffer, (int)p + 0);
                ByteUtil.putInt(tssn, stationBuffer, (int)p + 4);
                ByteUtil.putInt(seqReceiver.intValue(), stationBuffer, (int)p + 8);

                // Trace record: sequence, shot ID, receiver ID, then receiver x, y, z and travel
                // time as floats at bytes 12, 16, 20 and 24.
                p = it * 28;
                ByteUtil.putInt(t.sequence, traceBuffer, (int)p + 0);
                ByteUtil.putInt(t.shotID, traceBuffer, (int)p + 4);
                ByteUtil.putInt(t.receiverID, traceBuffer, (int)p + 8);
                
                float rx = t.receiverX;
                float ry = t.receiverY;
                // With withRec the receiver table replaces the coordinates from the trace record,
                // using the same x/y or xx/yy choice as writeReceiverFile.
                if(withRec == true){
                    GeomUniqueData r = doc.receiverData[seqReceiver.intValue()];
                    if(dataType != 1) {
                        rx = r.xx;
                        ry = r.yy;
                    } else {
                        rx = r.x;
                        ry = r.y;
                    }
                    
                    t.receiverZ = r.z;
                }
                
                ByteUtil.putFloat(rx, traceBuffer, (int)p + 12);
                ByteUtil.putFloat(ry, traceBuffer, (int)p + 16);
                ByteUtil.putFloat(t.receiverZ, traceBuffer, (int)p + 20);
                ByteUtil.putFloat(t.traveltime, traceBuffer, (int)p + 24);
                // Only a positive travel time counts as a pick; the count is stored on the shot
                // and written to the .shot file.
                if(t.traveltime > 0) pickCount++;
                
                // Code 2 sets the first flag and code 9 the second; traces with other codes add
                // nothing.
                if(t.identificationCode == 2){
                    int[] kill = new int[4];
                    kill[0] = t.shotID;
                    kill[1] = t.receiverID;
                    kill[2] = 1;
                    kill[3] = 0;
                    klist.add(kill);
                } else if(t.identificationCode == 9){
                    int[] kill = new int[4];
                    kill[0] = t.shotID;
                    kill[1] = t.receiverID;
                    kill[2] = 0;
                    kill[3] = 1;
                    klist.add(kill);
                }
                
                // tssn is never reset between shots, so it numbers traces 0..nTraces-1 across the
                // whole survey.
                tssn++;
                it++;
                traceStart += traceLeng;
            }
            
            // The trace and station records are appended shot after shot, so shot i's records
            // follow those of every earlier shot in order.
            traceFile.write(traceBuffer, 0, nt * 28);
            stationFile.write(stationBuffer, 0, nt * 12);
            
            s.pickCount = pickCount;
            // Only shots with flagged traces are added, so every list in krFlag has at least one
            // entry.
            if(klist.size() > 0) krFlag.add(klist);
        }
        
        // These run after the loop because writeShotFile needs the pickCount values, and
        // buildOffsetIndex reads the finished trace records.
        writeReceiverFile(segyBuffer);
        writeShotFile(segyBuffer);
        writeShotDepthFile(segyBuffer);
        buildOffsetIndex(segyBuffer);
        
        traceFile.close();
        stationFile.close();
        stationBuffer = null;
        
        // The gather build needs nOffsetMax, which buildOffsetIndex sets, so it must come after
        // buildOffsetIndex.
        if(buildCRGCOG == true){
            //Copy segy trace data into common receiver gather data , common offset gather data -------
            NewProject newProject = new NewProject(doc.projectFileName);
            
            ArrayList<Shot> shotsV = new ArrayList<Shot>(100);
            for(int is =0; is < ns; is++){
                GeomUniqueData data = doc.shotData[is];
                
                Shot s = new Shot();
                s.start = data.start;
                s.end = data.end;
                shotsV.add(s);
            }
            
            // Full SEG-Y traces are copied in batches of at most 4000, and fewer when the survey
            // has fewer traces.
            numberOfTracesPerBatch = 4000;
            if(numberOfTracesPerBatch > totalNumberOfTraces) numberOfTracesPerBatch = totalNumberOfTraces;

            // A trace is a 240-byte header plus 4 bytes per sample, for example 240 + 4 * 1000 =
            // 4240 bytes.
            int traceLength = 240 + doc.headerData.nSamples * 4;

            bufferSize = numberOfTracesPerBatch * traceLength;
            segyBuffer = new byte[bufferSize];

            new NewReceiverOffsetSegyBlock(newProject, 
                                                    doc.segyFileName, 
                                                    totalNumberOfTraces, 
                                                    traceLength, 
                                                    numberOfTracesPerBatch, 
                                                        bufferSize, 
                                                        segyBuffer, 
                                                        shotsV, 
                                                    nOffsetMax, 
                                                        doc.getReceiverCount(), 
                                                        statusListener);

        }

        segyBuffer = null;
        traceBuffer = null;
    }
    
    /**
     * .rec layout: a 20-byte header with receiver count, minX, maxX, minY and maxY, then one
     * 16-byte record per receiver: id, x, y, z. Three receivers give 20 + 48 = 68 bytes. With no
     * receivers the bounds stay at the infinities they start with.
     */
    private void writeReceiverFile(byte[] segyBuffer) throws Exception {
        float maxX = Float.NEGATIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        float minX = Float.POSITIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        
        int count = doc.getReceiverCount();
        byte[] bytebuf = segyBuffer;
        // segyBuffer is reused when it holds the whole file, and a new array is made otherwise.
        if(segyBuffer.length < (count * 16 + 20))bytebuf = new byte[count * 16 + 20];
        
        float x = 0f, y = 0f;
        int p;
        for(int i = 0; i < count; i++){
            GeomUniqueData r = doc.receiverData[i];         

            p = 20 + i * 16;
            ByteUtil.putInt(r.id, bytebuf, p + 0);

            if(dataType == 1) {
                x = r.x;
                y = r.y;
            } else {
                x = r.xx;
                y = r.yy;
            }
            
            ByteUtil.putFloat(x, bytebuf, p + 4);
            ByteUtil.putFloat(y, bytebuf, p + 8);
            ByteUtil.putFloat(r.z, bytebuf, p + 12);
            
            if(minX > x) minX = x;
            if(maxX < x) maxX = x;
            
            if(minY > y) minY = y;
            if(maxY < y) maxY = y;
        }
        
        // The header is filled after the loop because the bounds are known only once every
        // receiver has been seen.
        ByteUtil.putInt(count, bytebuf, 0);
        ByteUtil.putFloat(minX, bytebuf, 4);
        ByteUtil.putFloat(maxX, bytebuf, 8);
        ByteUtil.putFloat(minY, bytebuf, 12);
        ByteUtil.putFloat(maxY, bytebuf, 16);
        
        File file = new File(buildProjectFileName (RECEIVER_EXTENSION));
        if (file.exists() == true) file.delete();
        
        RandomAccessFile receiverFile = new RandomAccessFile(file, "rw");
        receiverFile.write(bytebuf, 0, count * 16 + 20);
        receiverFile.close();
    }
    
    /**
     * .shot layout: the same 20-byte count-and-bounds header as .rec, then 36-byte records: id,
     * start, end, a long byte offset into .trace, x, y, z and pick count.
     */
    private void writeShotFile(byte[] segyBuffer) throws Exception {
        float maxX = Float.NEGATIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        float minX = Float.POSITIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        
        int count = doc.getShotCount();
        byte[] bytebuf = segyBuffer;
        if(segyBuffer.length < (count * 36 + 20))bytebuf = new byte[count * 36 + 20];
        
        float x = 0f, y = 0f;
        int p;
        for(int i = 0; i < count; i++){
            GeomUniqueData s = doc.shotData[i];
            
            if(dataType == 1) {
                x = s.x;
                y = s.y;
            } else {
                x = s.xx;
                y = s.yy;
            }
            
            // Trace records are 28 bytes, so a shot starting at trace 500 has its first record at
            // byte 14000 of the .trace file.
            long traceOffset = s.start * 28L;
            
            p = 20 + i * 36;
            ByteUtil.putInt(s.id, bytebuf, p + 0);
            ByteUtil.putInt(s.start, bytebuf, p + 4);
            ByteUtil.putInt(s.end, bytebuf, p + 8);
            ByteUtil.putLong(traceOffset, bytebuf, p + 12);
            
            ByteUtil.putFloat(x, bytebuf, p + 20);
            ByteUtil.putFloat(y, bytebuf, p + 24);
            ByteUtil.putFloat(s.z, bytebuf, p + 28);
            ByteUtil.putInt(s.pickCount, bytebuf, p + 32);
            
            if(minX > x) minX = x;
            if(maxX < x) maxX = x;
            
            if(minY > y) minY = y;
            if(maxY < y) maxY = y;
        }
        
        ByteUtil.putInt(count, bytebuf, 0);
        ByteUtil.putFloat(minX, bytebuf, 4);
        ByteUtil.putFloat(maxX, bytebuf, 8);
        ByteUtil.putFloat(minY, bytebuf, 12);
        ByteUtil.putFloat(maxY, bytebuf, 16);
        
        File file = new File(buildProjectFileName (SHOT_EXTENSION));
        if (file.exists() == true) file.delete();
        
        RandomAccessFile shotFile = new RandomAccessFile(file, "rw");
        shotFile.write(bytebuf, 0, count * 36 + 20);
        shotFile.close();
    }
    
    /**
     * .shotd layout: version 1 and shot count, then 8-byte records of shot ID and depth; for 10
     * shots that is 88 bytes.
     */
    private void writeShotDepthFile(byte[] segyBuffer) throws Exception {        
        int count = doc.getShotCount();
        byte[] bytebuf = segyBuffer;
        if(segyBuffer.length < (count * 8 + 8))bytebuf = new byte[count * 8 + 8];
        
        int p;
        ByteUtil.putInt(1, bytebuf, 0);//Version
        ByteUtil.putInt(count, bytebuf, 4);
        
        for(int i = 0; i < count; i++){
            GeomUniqueData s = doc.shotData[i];

            p = 8 + i * 8;
            ByteUtil.putInt(s.id, bytebuf, p + 0);
            ByteUtil.putFloat(s.depth, bytebuf, p + 4);
        }
        
        File file = new File(buildProjectFileName (SHOT_DEPTH_EXTENSION));
        if (file.exists() == true) file.delete();
        
        RandomAccessFile shotdFile = new RandomAccessFile(file, "rw");
        shotdFile.write(bytebuf, 0, count * 8 + 8);
        shotdFile.close();
    }

    
    /**
     * Swaps the text after the last '.' for the given suffix, so "line1.prj" with ".trace" gives
     * "line1.trace"; a name without a dot just has the suffix appended.
     */
    public String buildProjectFileName (String extension) {
        String fileName = null;
        int extensionIndex = doc.projectFileName.lastIndexOf ('.');
        if (extensionIndex == -1) fileName = doc.projectFileName + extension;
        else {
            fileName = (doc.projectFileName.substring (0, extensionIndex) + extension);
        }

        return (fileName);
    }
    
    /**
     * Same rule as the one-argument form, applied to any base name; it is used for the files named
     * after the SEG-Y file.
     */
    private String buildProjectFileName (String baseName, String extension) {
        String fileName = null;
        int extensionIndex = baseName.lastIndexOf ('.');
        if (extensionIndex == -1) fileName = baseName + extension;
        else {
            fileName = (baseName.substring (0, extensionIndex) + extension);
        }

        return (fileName);
    }
    
    /**
     * Running offset bounds, set in the first pass of buildOffsetIndex and then widened to bin
     * edges.
     */
    private float minOffset = Float.POSITIVE_INFINITY;
    private float maxOffset = Float.NEGATIVE_INFINITY;
    /**
     * .offset layout: bytes 0-15 hold nOffset, dOffset, minOffset and maxOffset, and bytes 16-23
     * hold the smallest and largest bin counts. From byte 100 come 16-byte records per trace: shot
     * index, trace number, bin index and offset. Errors here are logged and passed on.
     */
    private void buildOffsetIndex(byte[] segyBuffer){
        File file = new File(buildProjectFileName (OFFSET_EXTENSION));
        if (file.exists() == true) file.delete();
        
        try{
            RandomAccessFile offsetFile = new RandomAccessFile(file, "rw");
            // The first 100 bytes are left for the header, which is written once the bounds and
            // bin counts are known.
            offsetFile.seek(100L);
            
            int ns = doc.getShotCount();
            int nStep = ns / 100 + 1;
            int iStep = 0;
            
            // The trace records are read back in the order writeTraceStation wrote them, one shot
            // after another.
            traceFile.seek(0L);
            
            int maxTrace = doc.getMaxTraceOfShot();
            byte[] buf = segyBuffer;
            // Both passes need nt * 28 bytes at most, so a buffer that fits the largest shot
            // serves both.
            if(segyBuffer.length < maxTrace * 28)buf = new byte[maxTrace * 28];
            float[] offset = new float[maxTrace];
            
            float sx = 0f, sy = 0f;
            
            for(int i = 0; i < ns; i++){
                if(iStep == nStep){
                    statusListener.statusUpdate((float)(i+1) / ns, "Building Offset Index ...");
                    iStep = 0;
                }
                iStep++;
                
                GeomUniqueData shot = doc.shotData[i];
                int nt = shot.end - shot.start + 1;
                
                if(dataType == 1) {
                    sx = shot.x;
                    sy = shot.y;
                } else {
                    sx = shot.xx;
                    sy = shot.yy;
                }              
                
                traceFile.read(buf, 0, nt * 28);
                
                
                // When is2d3d is 2, offsets get a sign: traces on one side of the nearest receiver
                // become negative, and the rest stay positive.
                if(doc.is2d3d == 2){
                    
                    float mind = Float.POSITIVE_INFINITY;
                    int ii = 0;

                    for(int j = 0; j < nt; j++){
                        
                        float rx = ByteUtil.getFloat(buf, j * 28 + 12);
                        float ry = ByteUtil.getFloat(buf, j * 28 + 16);
                            
                        float d = (float)Math.sqrt((sx-rx)*(sx-rx) + (sy-ry)*(sy-ry));
                        offset[j] = d;
                            
                        // ii ends as the index of the receiver nearest the source, the first one
                        // on ties.
                        if(mind > d) {
                            mind = d;
                            ii = j;
                        }
                    }
                        
                    // The direction to the nearest receiver is measured as atan2(dx, dy) in
                    // degrees and folded into 0..360.
                    double rx = ByteUtil.getFloat(buf, ii * 28 + 12) - sx;
                    double ry = ByteUtil.getFloat(buf, ii * 28 + 16) - sy;
                        
                    // If the nearest receiver lies within 0.1 of the source in both x and y, no
                    // direction can be taken, and traces before it become negative as they are.
                    if(Math.abs(rx) > 0.1 || Math.abs(ry) > 0.1){
                        float a1 = (float)(Math.atan2(rx, ry) * 180 / Math.PI);
                        if(a1 < 0) a1 = 360  + a1;
                            
                        // The nearest receiver is compared with the far end of the spread: the
                        // last trace when it is the first trace, else the first trace.
                        if(ii == 0) {
                            rx = ByteUtil.getFloat(buf, (nt-1) * 28 + 12) - sx;
                            ry = ByteUtil.getFloat(buf, (nt-1) * 28 + 16) - sy;
                        } else {
                            rx = ByteUtil.getFloat(buf, 12) - sx;
                            ry = ByteUtil.getFloat(buf, 16) - sy;
                        }
                            
                        float a2 = (float)(Math.atan2(rx, ry) * 180 / Math.PI);
                        if(a2 < 0) a2 = 360  + a2;
                        
                        // The difference is folded to 0..180, so 350 and 10 degrees differ by 20.
                        float a12 = Math.abs(a1-a2);
                        if(a12 > 180) a12 = 360 - a12;
                        
                        // At index 0, a gap over 90 degrees means the first trace faces away from
                        // the rest, and only it goes negative. Elsewhere, a gap under 90 degrees
                        // puts the nearest receiver on the first trace's side, so it joins the
                        // negative group.
                        if(ii == 0){
                            if(a12 > 90) ii += 1;
                        } else {
                            if(a12 < 90) ii += 1;
                        }
                    }
                        
                    // Example: source at x=0 and receivers at -20, -10, 5, 15 on one line. The
                    // nearest is index 2, about 90 degrees, and the first trace is at 270 degrees.
                    // The 180-degree gap leaves ii at 2, giving offsets -20, -10, 5, 15.
                    for(int j = 0; j < ii; j++){
                        offset[j] = -1.0f*offset[j];
                    }   
                    
                } else {
                    for(int j = 0; j < nt; j++){
                        
                        float rx = ByteUtil.getFloat(buf, j * 28 + 12);
                        float ry = ByteUtil.getFloat(buf, j * 28 + 16);
                            
                        float d = (float)Math.sqrt((sx-rx)*(sx-rx) + (sy-ry)*(sy-ry));
                        offset[j] = d; 
                    }
                }
                
                int p;
                for(int j = 0; j < nt; j++){
                    p = j * 16;
                    ByteUtil.putInt(i, buf, p + 0);
                    // The trace number is global, shot.start plus j, so it matches the sequence
                    // used in the station file.
                    ByteUtil.putInt(j + shot.start, buf, p + 4);
                    
                    // The bin index is not known until the full offset range is, so 0 is written
                    // now and replaced in the second pass.
                    ByteUtil.putInt(0, buf, p + 8);
                    
                    ByteUtil.putFloat(offset[j], buf, p + 12); 
                    
                    if(minOffset > offset[j]) minOffset = offset[j];
                    if(maxOffset < offset[j]) maxOffset = offset[j];
                }
            
                offsetFile.write(buf, 0, nt * 16);
            }
            
            // Spacing above 1 is rounded to a whole number (12.5 to 13), and smaller spacing to
            // two decimals (0.257 to 0.26).
            dOffset = doc.headerData.receiverSpacing;
            if(dOffset > 1.0f) dOffset = Math.round(dOffset);
            else dOffset = (float)Math.round(dOffset * 100) / 100.0f;
            
            // The range is widened by half a bin and cut to whole numbers. With offsets -300..300
            // and dOffset 13, min is -306, max is 306, and nOffset is (int)(612 / 13) + 1 = 48.
            minOffset = (int)(minOffset - dOffset/2);
            maxOffset = (int)(maxOffset + dOffset/2);
            nOffset = (int)((maxOffset - minOffset) / dOffset) + 1;
            
            int[] ntOffset = new int[nOffset];
            
            offsetFile.seek(0L);
            offsetFile.writeInt(nOffset);
            
            offsetFile.writeFloat(dOffset);
            offsetFile.writeFloat(minOffset);
            offsetFile.writeFloat(maxOffset);
            
            // The second pass walks the 16-byte records from byte 100 in the same shot order they
            // were written in.
            long p = 100L;
            for(int i = 0; i < ns; i++){
                if(iStep == nStep){
                    statusListener.statusUpdate((float)(i+1) / ns, "Building Offset Index ...");
                    iStep = 0;
                }
                iStep++;
                
                GeomUniqueData shot = doc.shotData[i];
                int nt = shot.end - shot.start + 1;
                
                offsetFile.seek(p);
                offsetFile.read(buf, 0, nt * 16);
                
                int ii;
                for(int j = 0; j < nt; j++){
                    float o = ByteUtil.getFloat(buf, j * 16 + 12);
                    
                    // Bin index is the distance above minOffset in whole bins; with the numbers
                    // above, an offset of 300 falls in bin (int)(606 / 13) = 46.
                    ii = (int)((o - minOffset) / dOffset);
                    ByteUtil.putInt(ii, buf, j * 16 + 8);
                    ntOffset[ii]++;
                }
                
                offsetFile.seek(p);
                offsetFile.write(buf, 0, nt * 16);
                
                p += (nt * 16);
            }
            
            
            // These are the smallest and largest trace counts over all bins; empty bins count too,
            // so nOffsetMin can be 0.
            nOffsetMin = Integer.MAX_VALUE;
            nOffsetMax = Integer.MIN_VALUE;
            for(int j = 0; j < nOffset; j++){
                if(nOffsetMin > ntOffset[j]) nOffsetMin = ntOffset[j];  
                if(nOffsetMax < ntOffset[j]) nOffsetMax = ntOffset[j];
            }
           
            // Bytes 16-23 come after the four header values written in the first 16 bytes.
            offsetFile.seek(16L);
            offsetFile.writeInt(nOffsetMin);
            offsetFile.writeInt(nOffsetMax);
            
            offsetFile.close();
            
            // Kept in the header data as well, and nOffsetMax goes on to the gather build in
            // writeTraceStation.
            doc.headerData.nOffsetMin = nOffsetMin;
            doc.headerData.nOffsetMax = nOffsetMax;
            
        }catch(Exception e){
            com.torvatec.util.Debug.printStackTrace(e);
            throw new RuntimeException(e);
        }
        
        statusListener.statusUpdate(0, " ");
    }
    
    private float dOffset;
    private int nOffset, nOffsetMin, nOffsetMax;
    
    /**
     * Reopens the finished .trace file and hands it to InformationApp, which uses the same
     * dataType and status listener; the file is closed once runDataInformation returns.
     */
    private void showInformationDialog() throws Exception {
        traceFile = new RandomAccessFile(buildProjectFileName (TRACE_EXTENSION), "rw");
        InformationApp app = new InformationApp(frame, doc, dataType, statusListener);
        app.runDataInformation(traceFile);
        traceFile.close();
    }
    
    /**
     * Edit file layout: the number of shots with flagged traces, then per shot its ID, an entry
     * count and 12-byte entries of receiver ID and the two flags. With no flagged traces it holds
     * only the count 0.
     */
    private void writeKillReverseFile() throws Exception {
        RandomAccessFile killReverseFile = new RandomAccessFile(buildProjectFileName(doc.segyFileName, "_picker.edit"), "rw");
        
        int ns = krFlag.size();
        int max = 0;
        for(int i =0; i < ns; i++){
            ArrayList list = (ArrayList)krFlag.get(i);
            int nt = list.size();
            if(max < nt) max = nt;
        }
        // Sized for the largest shot list, so every shot's entries fit in one write.
        byte[] buffer = new byte[12*max];
        
        killReverseFile.writeInt(ns);
        
        int index;
        for(int i =0; i < ns; i++){
            ArrayList list = (ArrayList)krFlag.get(i);
            int nt = list.size();
            
            // The shot ID is taken from the first entry, since all entries in one list come from
            // the same shot.
            int[] p = (int[])list.get(0);
            killReverseFile.writeInt(p[0]);
            
            killReverseFile.writeInt(nt);
            for(int j = 0; j < nt; j++){
                index = j * 12;
                p = (int[])list.get(j);
                ByteUtil.putInt(p[1], buffer, index + 0);
                ByteUtil.putInt(p[2], buffer, index + 4);
                ByteUtil.putInt(p[3], buffer, index + 8);
            }
            
            killReverseFile.write(buffer, 0, nt * 12);
        }
        
        killReverseFile.close();
    }
    
    /**
     * Runs only when export was requested, and picks the 3D or 2D exporter from
     * FileNameManager.is3D; both get the same data type and coordinate options.
     */
    private void exoprtToSegyFile() throws Exception {
        if(exportToSegy == true){
            if(FileNameManager.is3D == true){
                ExportToSegy export = new ExportToSegy(doc, dataType, withShot, withRec);
                export.export();
            } else {
                ExportToSegy2D export = new ExportToSegy2D(doc, dataType, withShot, withRec);
                export.export();
            }
        }
    }
    
    /**
     * The project file is rewritten as four lines: SEG-Y file, map file, a geometry flag and the
     * export flag. The flag is the transform type (1 or 2) only when dataType is 2, and 0
     * otherwise.
     */
    private void saveProject() throws Exception {       
        int geomFlag = 0;
        
        if(dataType == 2){
            if(doc.headerData.transformType == 1) geomFlag = 1;
            else if(doc.headerData.transformType == 2) geomFlag = 2;
        }
        
        // FileWriter truncates the existing project file, so the previous contents are replaced,
        // not appended to.
        PrintWriter projectFile = new PrintWriter(new BufferedWriter(
                new FileWriter(doc.projectFileName)));
        
        projectFile.println(doc.segyFileName);
        projectFile.println(doc.mapFileName);
        projectFile.println("ProjectGeometry  " + geomFlag);
        
        projectFile.println("ApplyToSegy  " + (exportToSegy == true ? 1 : 0));
        
        projectFile.flush();
        projectFile.close();
    }
}
