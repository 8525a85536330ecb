/*
 * Keeps one seismic SEG-Y dataset open for mute picking and layer-line editing, in one of two
 * modes chosen by the gather type. Single-shot mode builds one synthetic shot and its traces from
 * the file header information, and stores mutes in a side ".mute" file. Multi-shot mode reads shot
 * and receiver tables from ".shot" and ".rec" files and reads or writes per-trace records in a
 * ".trace" index file; these files are created first if missing, and the index is rewritten if its
 * version marker differs. The current position (thShot or thReceiver, with commonType choosing
 * shot or receiver gathers) decides which traces setTrace loads into the shared Trace buffers.
 * Unpicked mute times are negative (-1000); checkMuteTime fills them from the nearest fully picked
 * neighbouring gathers, then fills gaps and smooths before the caller saves.
 */
package com.torvatec.thrustLine.postprocess;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.Document;
import com.torvatec.gui.util.StatusListener;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.segy.Receiver;
import com.torvatec.segy.Shot;
import com.torvatec.segy.Trace;
import com.torvatec.thrustLine.postp.GridDoc;
import com.torvatec.thrustLine.psdm.NewProject;
import com.torvatec.tomoplus.timepicker.stationData;
import com.torvatec.util.Point;
import com.quavilio.jgeo.seismic.segy.cgSegyReader;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Listens to header reading, model loading and index creation, and forwards their progress to the
 * single registered StatusListener. The Trace buffers are reused on every load, so a returned
 * gather stays valid only until the next load into the same buffer.
 */
public class PostpDoc extends Document implements  SgeyFileInformation.Listener,
                                                       GridDoc.Listener,
                                                       NewProject.Listener
{
    String projectFileName, outputFileName;
    String segyFileName, csgSegyFileName;
    private String shotFileName;
    /**
     * Opened read-only by both open paths and closed, with errors ignored, in dispose.
     */
    public RandomAccessFile segyFile;

    private SgeyFileInformation sgyInfo;
    private cgSegyReader segyData;
    private cgSegyReader segyDataCSG;
    /**
     * Each Shot's start and end are inclusive record indices into the trace index file;
     * single-shot mode holds one synthetic shot covering every receiver.
     */
    private Shot shots[];
    private Receiver receivers[];
    private stationData [] stations;
    /**
     * Opened "rw" in multi-shot mode; its first long is a version marker, and trace records are
     * read and written by record index through Trace.read2 and save2.
     */
    RandomAccessFile traceFile;

    /**
     * The gather currently shown; in multi-shot mode its elements are the maxTraces objects
     * themselves, so loading another gather overwrites them in place.
     */
    Trace traces[];
    /**
     * Sized to the larger of the shot count and the largest shot's trace count, so one buffer
     * holds a shot gather (one slot per trace) or a receiver gather (one slot per shot).
     */
    private Trace maxTraces[];
    /**
     * Separate buffers for the previous-gather (maxTraces1) and next-gather (maxTraces2) searches,
     * so neither overwrites the current traces or the other neighbour while mutes are
     * interpolated.
     */
    private Trace maxTraces1[];
    private Trace maxTraces2[];

    public String shotList;
    boolean staticsDirty;
    /**
     * Set to -1 by open, so no previous shot exists until the first move.
     */
    public int prevThShot = 0;
    /**
     * Zero-based index into shots; setShot(int) takes a one-based number and subtracts one.
     */
    public int thShot = 0;
    public int prevThReceiver = 0;
    public int thReceiver = 0;
    /**
     * Inclusive record range of the current shot; getTraceCount is endIndex - startIndex + 1.
     */
    public  int startIndex, endIndex;

    private StatusListener statusListener;
    public GridDoc modeldoc;
    public Vector layers;
    /**
     * 1 loads shot gathers and 2 loads common-receiver gathers in loadTraces; open resets it to 1.
     */
    public int commonType = 1;

    public PostpDoc(){
    }

    public void addStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }


    @Override
    public void dispose(){
        projectFileName = null;
        segyFileName = null;
        shotFileName = null;
        try{
            if(segyFile != null) segyFile.close();
        }
        catch(Exception ex){
        }
        segyFile = null;
        try{
            if(traceFile != null) traceFile.close();
        }
        catch(Exception ex){
        }
        traceFile = null;

        traces = null;

        segyData = null;

        shots = null;

        receivers = null;

        statusListener = null;

        if(modeldoc != null) modeldoc.dispose();

        modeldoc = null;
        layers = null;

        super.close();

    }

    /**
     * Resets the receiver, layer and station state and the gather position, opens the file in the
     * mode its gather type needs, then loads a velocity model for file types 3 and 4; an exception
     * from either open path propagates to the caller.
     */
    public void open(String segyFileName, Frame ownerFrame, ProcessType ptype) throws Exception {

        receivers = null;
        layers = null;
        stations = null;

        commonType = 1;

        thShot = 0;
        prevThShot = -1;

        thReceiver = 0;
        prevThReceiver = -1;

        // Gather types 2, 3 and 4 need the shot, receiver and trace index files; any other value
        // is treated as a single gather.
        if(ptype.gatherType == 2 || ptype.gatherType == 3 || ptype.gatherType == 4){
            open_multipleShot(segyFileName, ptype);
        }
        else{
            open_singleShot(segyFileName);
        }

        if(ptype.fileType ==3 || ptype.fileType == 4){
            loadModel(ownerFrame);
        }


    }

    /**
     * Tries the last process file name built from "_velmod" and ".mdl" first and asks the user
     * only when that is null; a null name from the dialog leaves modeldoc unchanged.
     */
    public void loadModel(Frame ownerFrame){
        String modelFileName = FileNameManager.getLastProcessBaseFileName("_velmod", ".mdl");
        if(modelFileName == null){
            TomoFileDialog dlg=new TomoFileDialog(ownerFrame,"Load Model File", FileDialog.LOAD,"*.mdl");
            modelFileName = dlg.getFileName();
        }

        if(modelFileName != null){
            modeldoc = new GridDoc(this);
            modeldoc.loadData(modelFileName);
        }

    }
    /**
     * Fills the single-gather state from the SEG-Y file itself, without any index file.
     */
    private void open_singleShot(String segyFileName) throws Exception {

        if(statusListener != null) statusListener.statusUpdate(20, "reading project");
        projectFileName = segyFileName;

        this.segyFileName = segyFileName;
        segyFile = new RandomAccessFile(segyFileName, "r");
        // Must run before setShot and setTrace1, which size the shot and traces from
        // sgyInfo.nReceiver.
        readSegyInfo();

        openSegyFile();

        setShot();

        setTrace1();

        // Runs after setTrace1 because it writes into the traces that call creates.
        loadMute0();

        if(statusListener != null) statusListener.statusUpdate(0, "  ");

    }
    /**
     * Derives the index file names by replacing everything after the last '.' of the SEG-Y name,
     * so the name must contain a dot; for example "line1.sgy" gives "line1.shot", "line1.rec" and
     * "line1.trace".
     */
    private void open_multipleShot(String segyFileName, ProcessType ptype) throws Exception {

        if(statusListener != null) statusListener.statusUpdate(0, "reading project");
        projectFileName = segyFileName;

        this.segyFileName = segyFileName;
        int k = projectFileName.lastIndexOf(".");
        shotFileName = projectFileName.substring(0, k) + ".shot";
        String recFileName = projectFileName.substring(0, k) + ".rec";
        String traceIndexFileName = projectFileName.substring(0, k) + ".trace";

        File fs = new File(shotFileName);
        File fr = new File(recFileName);
        File ft = new File(traceIndexFileName);
        // If any one of the three files is missing, all of them are rebuilt through NewProject
        // before anything is read.
        if(!fs.exists() || !fr.exists() || !ft.exists()){
            createShotTraceIndexFile(ptype);
        }

        segyFile = new RandomAccessFile(segyFileName, "r");
        openSegyFile(segyFileName);


        readShotInfo(shotFileName);

        setReceivers(recFileName);

        traceFile = new RandomAccessFile(traceIndexFileName, "rw");
        // A header long other than the expected marker means the older layout, so the file is
        // closed, rewritten by undateTraceFile, and reopened before any record is read.
        long version = traceFile.readLong();
        if(version != 2005012801L){
            traceFile.close();
            undateTraceFile(traceIndexFileName);
            traceFile = new RandomAccessFile(traceIndexFileName, "rw");
        }

        // Both lengths matter: shot gathers use one slot per trace, receiver gathers one slot per
        // shot.
        int ntmax = Math.max(getShotCount(), getMaxNumberTrace());
        maxTraces = new Trace[ntmax];
        for(int i = 0; i < ntmax; i++) maxTraces[i] = new Trace();
        maxTraces1 = new Trace[ntmax];
        for(int i = 0; i < ntmax; i++) maxTraces1[i] = new Trace();
        maxTraces2 = new Trace[ntmax];
        for(int i = 0; i < ntmax; i++) maxTraces2[i] = new Trace();

        // Loads the gather at thShot, which open has already set to 0.
        setTrace();

        segyDataCSG = null;

        if(statusListener != null) statusListener.statusUpdate(0, " ");
    }

    private void openSegyFile(String segyFileName) throws Exception {
        segyData = new cgSegyReader(segyFileName);
    }

    /**
     * The shot file layout is an int count, four floats that are read and discarded, then count
     * Shot records read by the Shot constructor; the file is closed even when reading fails.
     */
    private void readShotInfo(String shotFileName) throws Exception {
        if(statusListener != null) statusListener.statusUpdate(0, "Reading Shot Information");
        RandomAccessFile f = new RandomAccessFile(shotFileName, "rw");
        try{
            f.seek(0);
            int n = f.readInt();
            shots = new Shot[n];
            f.readFloat();
            f.readFloat();
            f.readFloat();
            f.readFloat();
            for(int is = 0; is < n; is++){
                shots[is] = new Shot(f);
            }
        }
        finally{
            f.close();
        }
    }

    /**
     * Returns false only when already at the last shot; otherwise moves forward by k, clamped to
     * the last shot, e.g. 10 shots, thShot 7, k 5 gives 12, clamped to 9.
     */
    public boolean nextShot(int k){
        if(thShot >= getShotCount()-1) return false;

        prevThShot = thShot;
        thShot += k;
        if(thShot >= getShotCount()) thShot = getShotCount()-1;

        setTrace();

        return true;
    }

    /**
     * Returns false only at the first shot; a step past the start is clamped to 0.
     */
    public boolean prevShot(int k){
        if(thShot <= 0) return false;

        prevThShot = thShot;
        thShot -= k;
        if(thShot < 0) thShot = 0;

        setTrace();

        return true;
    }

    /**
     * Moves the receiver position like nextShot, and refreshes the station list before loading so
     * both describe the same receiver.
     */
    public boolean nextReceiver(int k){
        if(thReceiver >= getReceiverCount()-1) return false;

        prevThReceiver = thReceiver;
        thReceiver += k;
        if(thReceiver >= getReceiverCount()) thReceiver = getReceiverCount()-1;

        setStation();
        setTrace();

        return true;
    }

    public boolean prevReceiver(int k){
        if(thReceiver <= 0) return false;

        prevThReceiver = thReceiver;
        thReceiver -= k;
        if(thReceiver < 0) thReceiver = 0;

        setStation();
        setTrace();

        return true;
    }

    /**
     * Receiver-major numbering, ns records per receiver: with 20 shots, receiver index 3 spans 60
     * to 79 (see getEndTrace_commonReceiver).
     */
    public int getStartTrace_commonReceiver(){
        int ns = shots.length;
        return ns * thReceiver;
    }

    public int getEndTrace_commonReceiver(){
        int ns = shots.length;
        return ns * thReceiver + ns - 1;
    }

    /**
     * Takes a one-based shot number; numbers outside 1 to getShotCount are rejected with false and
     * nothing is loaded.
     */
    public boolean setShot(int sid){
        if(0 < sid && sid <= getShotCount()){
            prevThShot = thShot;
            thShot = sid-1;
            setTrace();
            return true;
        }
        return false;
    }

    public boolean setReceiver(int rid){
        if(0 < rid && rid <= getReceiverCount()){
            prevThReceiver = thReceiver;
            thReceiver = rid - 1;
            setStation();
            setTrace();
            return true;
        }
        return false;
    }
    /**
     * 当前关心的cdp的道集指标
     * @param is int
     */
    public void setTrace(int is){
        prevThShot = thShot;
        thShot = is;
        setTrace();
    }

    /**
     * Sets startIndex and endIndex from the current shot even when commonType is 2, then loads the
     * gather that commonType selects.
     */
    public void setTrace(){
        Shot shot = shots[thShot];
        startIndex = shot.start;
        endIndex = shot.end;

        loadTraces();
    }

    public int getShotCount(){
        return shots.length;
    }

    public int getReceiverCount(){
        return receivers.length;
    }

    public Receiver getNthReceiver(int n){
        return receivers[n];
    }

    /**
     * Linear search returning the first receiver with a matching id, or null if none matches.
     */
    public Receiver getReceiver(int receiverID){

        Receiver aReceiver = null;

        int receiverCount = getReceiverCount();

        for(int i=0;i<receiverCount;i++){

            aReceiver = receivers[i];

            if(aReceiver.id == receiverID){

                return aReceiver;
            }
        }

        return null;
    }

    /**
     * Uses exact float equality on x and z, so only a shot with identical coordinates matches;
     * returns the first match or null.
     */
    public Shot getShot(float x, float z){
        if(shots == null) return null;

        Shot aShot = null;
        int len = shots.length;
        for(int i = 0; i < len; i++){
            aShot = shots[i];
            if(aShot.x == x && aShot.z == z) return aShot;
        }

        return null;
    }

    public Shot[] getShots(){
        return shots;
    }

    public Shot getShot(int shotID){

        Shot aShot = null;

        int shotCount = getShotCount();

        for(int i=0;i<shotCount;i++){

            aShot = shots[i];

            if(aShot.shotID == shotID){

                return aShot;
            }
        }

        return null;
    }

    /**
     * Returns the one-based number of the first shot whose inclusive range holds the record index,
     * or -1 when no shot does.
     */
    public int getShotOfTrace(int iTrace){

        for(int i=0;i< shots.length;i++){
            if(shots[i].start <= iTrace && iTrace <= shots[i].end) return i+1;
        }

        return -1;
    }

    public Shot getNthShot(int n){
        return shots[n];
    }

    public Shot getShot(){
        return shots[thShot];
    }

    public int getShotID(){
        return shots[thShot].shotID;
    }

    public int getTraceCount(){
        return endIndex - startIndex+1;
    }

    /**
     * Starts from the current gather's size, so the result is never larger than getTraceCount.
     */
    public int getMinNumberTrace(){
        int nr = getTraceCount();
        int ns = shots.length;
        for(int i = 0; i < ns; i++){
            int n = shots[i].end - shots[i].start + 1;
            if(nr > n) nr = n;

        }
        return nr;
    }

    /**
     * Returns 0 when there are no shots.
     */
    public int getMaxNumberTrace(){
        int nr = 0;
        int ns = shots.length;
        for(int i = 0; i < ns; i++){
            int n = shots[i].end - shots[i].start + 1;
            if(nr < n) nr = n;
        }
        return nr;

    }

    public int getTotalNumberTrace(){
        int n = 0;
        int ns = shots.length;
        for(int i = 0; i < ns; i++){
            n = n + shots[i].end - shots[i].start + 1;
        }
        return n;

    }

    public int getNumbetSamples(){
        return segyData.getMetaData().getSamplesPerTrace();

    }

    public float getSamplesInterval(){
        return (float)segyData.getMetaData().getSampleRate();
    }


    public String getSEGYFileName(){
        return segyFileName;
    }

    public String getShotFileName(){
        return shotFileName;
    }

    public int getFirstShotID(){
        return shots[0].shotID;
    }

    public int getLastShotID(){
        return shots[shots.length -1].shotID;
    }

    /**
     * Sample interval times sample count times 1000, truncated to int; e.g. 0.004 and 1500 samples
     * give 6000.
     */
    public int getTraceLength(){
        int l = (int)(getSamplesInterval()*getNumbetSamples()*1000f);
        return l;
    }


    private void openSegyFile() throws Exception {
        segyData = new cgSegyReader(segyFileName);
    }

    /**
     * A missing file raises an exception naming the path; an unreadable file raises one with no
     * message.
     */
    private void readSegyInfo() throws Exception {

        File f = new File(segyFileName);
        if(!f.exists()){
            String message = "SEGY file \"" + f.getPath() + "\" not found.";
            throw new Exception(message);
        }
        if(!f.canRead()) {
            throw new Exception();
        }
        sgyInfo = new SgeyFileInformation(segyFileName, this);
    }

    /**
     * Clamps the index into the receiver table, so -1 reads entry 0 and any index past the end
     * reads the last entry; saveLines relies on this when it passes ix - 1.
     */
    public float getRecX(int i){
        if(i < 0) i = 0;
        else if(i >= sgyInfo.rx.length) i = sgyInfo.rx.length - 1;

        return sgyInfo.rx[i];
    }
    public float getRecZ(int i){
        if(i < 0) i = 0;
        else if(i >= sgyInfo.rz.length) i = sgyInfo.rz.length - 1;

        return sgyInfo.rz[i];
    }
    public int getNumberTrace(){
        return sgyInfo.nReceiver;
    }

    public float getMinT(){
        return sgyInfo.minT;
    }

    public float getMaxT(){
        return sgyInfo.maxT;
    }

    public float getMinX(){
        return sgyInfo.minX;
    }

    public float getMaxX(){
        return sgyInfo.maxX;
    }

    public float getDT(){
        return sgyInfo.dt;
    }

    /**
     * Without header information (multi-shot mode) the spacing falls back to the x distance
     * between the first two loaded traces.
     */
    public float getDX(){
        if(sgyInfo != null){
            return sgyInfo.dx;
        }
        return receiverInterval();
    }

    public int getNumSamples(){
        return sgyInfo.nSamples;
    }

    /**
     * Returns 0 when no header information was read.
     */
    public int getUnit(){
        if(sgyInfo == null) return 0;
        else
            return sgyInfo.iUnit;
    }

    public float getAmin(){
        return sgyInfo.amin;
    }

    public float getAmax(){
        return sgyInfo.amax;
    }


    /**
     * Counts pairs of shots (i before j) that share an ID, not the number of distinct repeated
     * IDs: three shots with one ID give 3; counting stops at 100.
     */
    public String getShotUnique(){
        int nUnique = 0;
        String msg = " ";
        int ns = shots.length;

        for(int i = 1; i <= ns; i++){
            Shot s1 = shots[i-1];
            for(int j = i+1; j <= ns; j++){
                Shot s2 = shots[j-1];
                if(s1.shotID == s2.shotID) {
                    nUnique++;
                    if(nUnique>=100) break;
                }
            }
            if(nUnique>=100) break;
        }

        // A blank string means every shot ID is unique; otherwise the message ends with a newline.
        if(nUnique >= 100){
            msg = "More than " + nUnique +" Shot IDs are not unique \n";
        }
        else if(nUnique > 0){
            msg = "" + nUnique +" Shot ID(s) are not unique \n";
        }

        return msg;
    }

    /**
     * Returns {minX, maxX, minZ, maxZ}; with no shots the min entries stay +infinity and the max
     * entries -infinity.
     */
    public float[] getShotRange(){
        float[] v = new float[4];
        v[0] = Float.POSITIVE_INFINITY;
        v[1] = Float.NEGATIVE_INFINITY;
        v[2] = Float.POSITIVE_INFINITY;
        v[3] = Float.NEGATIVE_INFINITY;
        for(int i = 0;  i < shots.length; i++){
            Shot s = shots[i];
            if(v[0] > s.x) v[0] = s.x;
            if(v[1] < s.x) v[1] = s.x;
            if(v[2] > s.z) v[2] = s.z;
            if(v[3] < s.z) v[3] = s.z;
        }

        return v;

    }


    public float[] getReceiverRange(){
        float[] v = new float[4];
        v[0] = Float.POSITIVE_INFINITY;
        v[1] = Float.NEGATIVE_INFINITY;
        v[2] = Float.POSITIVE_INFINITY;
        v[3] = Float.NEGATIVE_INFINITY;
        for(int i = 0;  i < receivers.length; i++){
            Receiver r = receivers[i];
            if(v[0] > r.x) v[0] = r.x;
            if(v[1] < r.x) v[1] = r.x;
            if(v[2] > r.z) v[2] = r.z;
            if(v[3] < r.z) v[3] = r.z;
        }

        return v;

    }

    @Override
    public void statusUpdate(float v) {
        if(statusListener != null) statusListener.statusUpdate(v, "");
    }

    @Override
    public void statusUpdate(float v, String message) {
        if(statusListener != null) statusListener.statusUpdate(v, message);
    }

    /**
     * The synthetic shot sits at the origin, starts at record 0, and ends at the last receiver
     * index.
     */
    private void setShot(){
        shots = new Shot[1];
        shots[0] = new Shot();

        shots[0].shotOffset = 0L;
        shots[0].shotID = 1;
        shots[0].start = 0;
        shots[0].end = sgyInfo.nReceiver-1;
        shots[0].traceOffset = 0L;
        shots[0].x = 0f;
        shots[0].y = 0f;
        shots[0].z = 0f;
        shots[0].pickCount = 0;
    }

    /**
     * Builds one trace per receiver, with one-based seqNum and recID, receiver coordinates from
     * the header information, and zero time.
     */
    private void setTrace1(){

        startIndex = 0;
        endIndex = sgyInfo.nReceiver - 1;

        traces = new Trace[getTraceCount()];

        for(int i = 0; i < sgyInfo.nReceiver; i++) {
            traces[i] = new Trace();

            traces[i].seqNum = i+1;
            traces[i].shotID = 1;
            traces[i].recID = i+1;
            traces[i].recX = sgyInfo.rx[i];
            traces[i].recY = 0f;
            traces[i].recZ = sgyInfo.rz[i];

            traces[i].time = 0f;
        }

    }

    /**
     * A single trace returns 1 so the spacing is never zero for a one-trace gather.
     */
    private float receiverInterval(){
        if(traces.length == 1) return 1f;
        return Math.abs(traces[0].recX - traces[1].recX);
    }

    /**
     * The ".mute" file holds one float per trace in trace order; a missing file leaves the mute
     * times as they are, and a read failure is logged after the traces read so far have been
     * updated.
     */
    private void loadMute0(){
        String muteFileName = FileNameManager.getFileName(segyFileName, ".mute");
        File fp = new File(muteFileName);
        if(!fp.exists()) return;
        RandomAccessFile f = null;
        try{
            f = new RandomAccessFile(muteFileName, "rw");
            for(int i = 0; i < traces.length; i++){
                traces[i].muteTime1 = f.readFloat();
            }
            f.close();
        }
        catch(Exception ex){
            Debug.printStackTrace(ex);
            try{
                if(f != null) f.close();
            }
            catch(Exception e){
            }
        }
    }

    /**
     * Writes the same one-float-per-trace layout from the start of the file; failures are only
     * logged.
     */
    private void saveMute0(){
        String muteFileName = FileNameManager.getFileName(segyFileName, ".mute");
        try{
            RandomAccessFile f = new RandomAccessFile(muteFileName, "rw");
            for(int i = 0; i < traces.length; i++){
                f.writeFloat(traces[i].muteTime1);
            }
            f.close();
        }
        catch(Exception ex){
            Debug.printStackTrace(ex);
        }
    }

    /**
     * Same header layout as the shot file: an int count, four discarded floats, then count
     * Receiver records; the file is closed even on failure.
     */
    private void setReceivers(String recFileName) throws Exception {
        RandomAccessFile f = new RandomAccessFile(recFileName, "r");
        try{
            f.seek(0);
            int n = f.readInt();
            receivers = new Receiver[n];
            f.readFloat();
            f.readFloat();
            f.readFloat();
            f.readFloat();

            for(int i = 0; i< n; i++) {

                Receiver r = new Receiver();

                r.load(f);
                receivers[i] = r;
            }
        }
        finally{
            f.close();
        }
    }

    /**
     * Any commonType other than 1 or 2 leaves traces unchanged.
     */
    public void loadTraces() {
        if(commonType == 1) {
            traces = getTarce(thShot);

        } else if(commonType == 2) {
            traces = getTrace_CommonReceiver();
        }

    }

    /**
     * Seeks once to the shot's first record and then reads the following records in order, so the
     * shot's records must be contiguous; the returned array shares the maxTraces objects.
     */
    private Trace[] getTarce(int is){
        Trace[] theTraces = null;

        try{
            Shot s = shots[is];
            int n = s.getTraceCount();
            theTraces = new Trace[n];

            maxTraces[0].seek2(traceFile, s.start);
            for(int i = 0; i < n; i++){
                maxTraces[i].read2(traceFile);
                theTraces[i] = maxTraces[i];
            }

        }
        catch(Exception ex){
        }

        return theTraces;
    }


    /**
     * Writes each trace back at its own seqNum, so the records' order in the array does not
     * matter.
     */
    public void saveTarce() {
        try{
            int n = traces.length;

            for(int i = 0; i < n; i++){
                traces[i].save2(traceFile, traces[i].seqNum);
            }

        }
        catch(Exception ex){
            Debug.printStackTrace(ex);
            statusUpdate(0, "Error: could not save traces");
        }

    }

    /**
     * Moves the chosen mute times into float1 or float2 and marks the mute as unpicked (-1000)
     * before each record is saved, so the flags decide which of the two mutes are stored.
     */
    public void saveTarce_muteTime(boolean okmute1, boolean okmute2) {
        try{
            int n = traces.length;

            for(int i = 0; i < n; i++){
                if(okmute1){
                    traces[i].float1 = traces[i].muteTime1;
                    traces[i].muteTime1 = -1000f;
                }

                if(okmute2){
                    traces[i].float2 = traces[i].muteTime2;
                    traces[i].muteTime2 = -1000f;
                }

                traces[i].save2(traceFile, traces[i].seqNum);
            }

        }
        catch(Exception ex){
            Debug.printStackTrace(ex);
            statusUpdate(0, "Error: could not save traces");
        }

    }



    /**
     * Clamps the index to the loaded traces, like getRecX.
     */
    public int getKillFlag(int i){
        if(i < 0) i = 0;
        else if(i >= traces.length) i = traces.length - 1;

        return traces[i].kill;
    }

    public float getMuteTime1(int i){

        return traces[i].muteTime1;
    }

    public float getMuteTime2(int i){

        return traces[i].muteTime2;
    }

    /**
     * Types 0 and 1 both reset muteTime1 and type 2 resets muteTime2; -1000 is the unpicked marker
     * used by every mute check here.
     */
    public void initMuteTime(int type){

        int np = traces.length;
        if(type == 0 || type == 1){
            for(int i = 0; i < np; i++){
                traces[i].muteTime1 = -1000f;
            }
        }
        else if(type == 2){
            for(int i = 0; i < np; i++){
                traces[i].muteTime2 = -1000f;
            }
        }

    }
    /**
     * Fills gaps first; type 0 (single-shot mode) saves to the ".mute" file, and every other type
     * writes to the trace index file.
     */
    public  void updateMuteData(int type){
        checkMuteTimeOfEachTrace(type);

        if(type == 0) saveMute0();
        else
            saveTarce();

    }

    /**
     * Copies the picks into a separate array so the gap filling reads only the user's original
     * picks, never values filled earlier in the same pass; for any type other than 0, 1 or 2 the
     * copy is all zeros and nothing is filled.
     */
    public  void checkMuteTimeOfEachTrace(int type){
        int np = traces.length;
        float[] time = new float[np];
        if(type == 0 || type == 1){
            for(int i = 0; i < np; i++){
                time[i] = traces[i].muteTime1;
            }
        }
        else if(type == 2){
            for(int i = 0; i < np; i++){
                time[i] = traces[i].muteTime2;
            }
        }

        checkMuteTimeOfEachTrace(time, type);
    }
    /**
     * For each unpicked trace, finds the nearest picked trace on each side and interpolates
     * linearly, e.g. picks of 10 at trace 3 and 30 at trace 7 give 20 at trace 5.
     */
    private void checkMuteTimeOfEachTrace(float[] time, int type){
        int np = traces.length;
        float t = 0f;
        for(int ip = 0; ip < np; ip++){
            if(time[ip] < 0f){
                int ip1 = -1;
                int ip2 = -1;

                int iq = ip -1;
                while(iq >= 0){
                    if(time[iq] >= 0f){
                        ip1 = iq;
                        break;
                    }
                    iq--;
                }
                iq = ip + 1;

                while(iq < np){
                    if(time[iq] >= 0f){
                        ip2 = iq;
                        break;
                    }
                    iq++;
                }

                // With no pick anywhere the whole pass stops, leaving every trace unpicked.
                if(ip1 == -1 && ip2 == -1) return;
                // With picks on one side only, a second pick further out on that side is found so
                // the line can be extrapolated; picks of 20 at trace 5 and 26 at trace 8 give 26 +
                // (2-8)*(20-26)/(5-8) = 14 at trace 2.
                if(ip1 == -1){
                    iq = ip2 + 1;
                    while(iq < np){
                        if(time[iq] >= 0f){
                            ip1 = iq;
                            break;
                        }
                        iq++;
                    }
                }
                else if(ip2 == -1){
                    iq = ip1 - 1;
                    while(iq >= 0){
                        if(time[iq] >= 0f){
                            ip2 = iq;
                            break;
                        }
                        iq--;
                    }
                }

                // If only one pick exists, its time is copied unchanged.
                if(ip1 == -1 || ip2 == -1){
                    if(ip1 != -1){
                        t = time[ip1];
                    }
                    else if(ip2 != -1){
                        t = time[ip2];
                    }
                }
                else{
                    float t1 = time[ip1];
                    float t2 = time[ip2];

                    t = t1 + (ip - ip1) * (t2 - t1)/(ip2 - ip1);
                }

                // Filled values are clamped to the range 0 to 100.
                if(t < 0f) t = 0f;
                else if(t > 100f) t = 100f;

                if(type == 0 || type == 1){
                    traces[ip].muteTime1 = t;
                }
                else{
                    traces[ip].muteTime2 = t;
                }
            }

        }
    }


    /**
     * Returns false when every trace in the gather already has a pick of the given type (or the
     * type is not 1 or 2); otherwise fills the mute from neighbouring gathers and returns true.
     */
    public boolean checkMuteTime(int type, ProcessType ptype){
        boolean ok = true;
        int nt = traces.length;
        if(type ==  1){
            for(int i = 0; i < nt; i++){
                if(traces[i].muteTime1 < 0f){
                    ok = false;
                    break;
                }
            }
        }
        else if(type == 2){
            for(int i = 0; i < nt; i++){
                if(traces[i].muteTime2 < 0f){
                    ok = false;
                    break;
                }
            }
        }

        if(ok) return false;
        interpolateMuteTime(type, ptype);

        return true;
    }

    /**
     * Puts the current gather on an offset axis, finds the nearest fully picked gather before and
     * after it, projects their mute curves onto the current offsets, and blends them by distance.
     */
    private void interpolateMuteTime(int type, ProcessType ptype){
        Trace[] muteData1 = null;
        Trace[] muteData2 = null;
        if(commonType == 1){
            Shot shot = shots[thShot];
            // Gather type 3 uses trace-index offsets; other types use distances from the shot or
            // receiver position.
            if(ptype.gatherType == 3){
                setOffset(traces);
            }
            else{
                setOffset(shot.x, shot.y, traces);
            }
            muteData1 = getPreviousMuteShot(thShot, type, ptype);
            muteData2 = getNextMuteShot(thShot, type, ptype);
        }
        else if(commonType == 2){
            Receiver receiver = receivers[thReceiver];
            if(ptype.gatherType == 3){
                setOffset(traces);
            }
            else{
                setOffset(receiver.x, receiver.y, traces);
            }
            muteData1 = getPreviousMuteReceiver(thReceiver, type, ptype);
            muteData2 = getNextMuteReceiver(thReceiver, type, ptype);
        }

        float t = 0f;

        int np = traces.length;

        // The projection reads the current traces' offsets, so it must run after the setOffset
        // call above.
        float[] time1 = getProjectMuteTime(muteData1, type);
        float[] time2 = getProjectMuteTime(muteData2, type);

        if(time1 != null && time2 != null){



            float ds1 = 1f;
            float ds2 = 1f;
            float ds = 2f;

            // Distances are measured between gather positions in x and y; in receiver mode the
            // neighbours are looked up by the recID of their first trace.
            if(commonType == 1){
                Shot shot = shots[thShot];

                Shot shot1 = getShot(muteData1[0].shotID);
                Shot shot2 = getShot(muteData2[0].shotID);

                float x = shot.x;
                float y = shot.y;
                float x1 = shot1.x;
                float y1 = shot1.y;
                float x2 = shot2.x;
                float y2 = shot2.y;

                ds1 = (float)Math.sqrt((x - x1)*(x - x1) + (y - y1)*(y - y1));
                ds2 = (float)Math.sqrt((x - x2)*(x - x2) + (y - y2)*(y - y2));
                ds = ds1 + ds2;

            }
            else if(commonType == 2){
                Receiver receiver = receivers[thReceiver];

                Receiver receiver1 = getReceiver(muteData1[0].recID);
                Receiver receiver2= getReceiver(muteData2[0].recID);

                float x = receiver.x;
                float y = receiver.y;
                float x1 = receiver1.x;
                float y1 = receiver1.y;
                float x2 = receiver2.x;
                float y2 = receiver2.y;

                ds1 = (float)Math.sqrt((x - x1)*(x - x1) + (y - y1)*(y - y1));
                ds2 = (float)Math.sqrt((x - x2)*(x - x2) + (y - y2)*(y - y2));
                ds = ds1 + ds2;

            }


            // Each neighbour is weighted by the other's distance, so the nearer one counts more:
            // ds1 100, ds2 300, times 40 and 60 give (40*300 + 60*100)/400 = 45.
            for(int i = 0; i < np; i++){
                if(time1[i] >= 0f && time2[i] >= 0f)
                    t = (time1[i] * ds2 + time2[i] * ds1) /ds;
                else
                    t = -1000f;
                if(type == 1){
                    traces[i].muteTime1 = t;
                }
                else if(type == 2){
                    traces[i].muteTime2 = t;
                }
            }
        }
        else if(time1 != null){
            if(type == 1){
                for(int i = 0; i < np; i++){
                    traces[i].muteTime1 = time1[i];
                }

            }
            else{
                for(int i = 0; i < np; i++){
                    traces[i].muteTime2 = time1[i];
                }

            }
        }
        else if(time2 != null){
            if(type == 1){
                for(int i = 0; i < np; i++){
                    traces[i].muteTime1 = time2[i];
                }

            }
            else{
                for(int i = 0; i < np; i++){
                    traces[i].muteTime2 = time2[i];
                }

            }
        }
        else {
            if(type == 1){
                for(int i = 0; i < np; i++){
                    traces[i].muteTime1 = -1000f;
                }

            }
            else{
                for(int i = 0; i < np; i++){
                    traces[i].muteTime2 = -1000f;
                }

            }
        }

        // Gaps left where only one neighbour had a pick are filled before the curve is smoothed.
        checkMuteTimeOfEachTrace(type);
        smoothLine(traces, type);
    }

    /**
     * Needs at least two traces in traces1, ordered by rising offset; returns one time per current
     * trace, or null when there is no neighbour.
     */
    private float[] getProjectMuteTime(Trace[] traces1, int type){
        if(traces1 == null) return null;
        int nTrace = traces.length;
        int nTrace1 = traces1.length;
        float[] time = new float[nTrace];
        Trace t11=traces1[0], t12=traces1[1];
        Trace t21=traces1[nTrace1-1], t22=traces1[nTrace1-2];
        for(int i = 0; i < nTrace; i++){
            Trace t = traces[i];
            // Offsets at or before the first neighbour trace are extrapolated along its first two
            // traces and clamped to 0 to 100; the last two traces are used past the far end.
            if(t.offset <= t11.offset){
                if(type == 1){
                    time[i] = t11.muteTime1 +
                        (t.offset - t11.offset)*(t12.muteTime1 - t11.muteTime1)/(t12.offset - t11.offset);
                }
                else{
                    time[i] = t11.muteTime2 +
                        (t.offset - t11.offset)*(t12.muteTime2 - t11.muteTime2)/(t12.offset - t11.offset);

                }

                if(time[i] < 0f) time[i] = 0f;
                else if(time[i] > 100f) time[i] = 100f;
            }
            else if(t.offset >= t21.offset){
                if(type == 1){
                    time[i] = t21.muteTime1 +
                        (t.offset - t21.offset)*(t22.muteTime1 - t21.muteTime1)/(t22.offset - t21.offset);
                }
                else{
                    time[i] = t21.muteTime2 +
                        (t.offset - t21.offset)*(t22.muteTime2 - t21.muteTime2)/(t22.offset - t21.offset);
                }
                if(time[i] < 0f) time[i] = 0f;
                else if(time[i] > 100f) time[i] = 100f;
            }
            else{
                // binary search for the pair of traces bracketing this offset
                int index1 = 0;
                // Bisection keeps a bracket [index1, index2] and returns the plain average of the
                // two bracketing mute times, not an offset-weighted one: offsets -100, -50, 0, 50,
                // 100 and target 20 move the bracket to entries 2 and 3 and average their times.
                int index2 = nTrace1/2;
                int index3 = nTrace1;
                float d = t.offset;
                float d1, d2;

                while(true){
                    d1 = traces1[index1].offset;
                    d2 = traces1[index2].offset;
                    if(d1<= d && d <= d2){
                        if(Math.abs(index1 - index2) <= 1){
                            if(type == 1){
                                time[i] = (traces1[index1].muteTime1 +
                                           traces1[index2].muteTime1)/2f;
                            }
                            else{
                                time[i] = (traces1[index1].muteTime2 +
                                           traces1[index2].muteTime2)/2f;
                            }
                            break;
                        }
                        index3 = index2;
                        index2 = (index2 + index1)/2;

                    }
                    else{
                        if(Math.abs(index3 - index2) <= 1){
                            if(type == 1){
                                time[i] = (traces1[index3].muteTime1 +
                                           traces1[index2].muteTime1)/2f;
                            }
                            else{
                                time[i] = (traces1[index3].muteTime2 +
                                           traces1[index2].muteTime2)/2f;
                            }
                            break;
                        }
                        index1 = index2;
                        index2 = (index2 + index3)/2;
                    }
                }
            }
        }

        return time;
    }


    /**
     * Scans earlier shots from nearest to farthest and returns the first whose every trace has a
     * pick of the given type, with offsets set relative to that shot; null if none is found or a
     * read fails.
     */
    private Trace[] getPreviousMuteShot(int is0, int type, ProcessType ptype){
        Trace[] theTraces = null;
        boolean ok;

        try{
            for(int is = is0-1; is >= 0; is--){

                Shot s = shots[is];

                // Reading only the first record rejects most unpicked shots cheaply; the remaining
                // records are then read in sequence after it.
                maxTraces1[0].seek2(traceFile, s.start);
                maxTraces1[0].read2(traceFile);

                if( (type == 1 && maxTraces1[0].muteTime1 >= 0f)
                   ||
                   (type == 2 && maxTraces1[0].muteTime2 >= 0f)
                   ){

                    int n = s.getTraceCount();
                    theTraces = new Trace[n];

                    theTraces[0] = maxTraces1[0];

                    for(int i = 1; i < n; i++){

                        maxTraces1[i].read2(traceFile);

                        theTraces[i] = maxTraces1[i];

                    }

                    ok = true;

                    if(type == 1){
                        for(int i = 0; i < n; i++){
                            if(theTraces[i].muteTime1 < 0f){
                                ok = false;
                                break;
                            }
                        }
                    }
                    else if(type == 2){
                        for(int i = 0; i < n; i++){
                            if(theTraces[i].muteTime2 < 0f){
                                ok = false;
                                break;
                            }
                        }
                    }
                    if(ok){
                        if(ptype.gatherType == 3){
                            setOffset(theTraces);
                        }
                        else{
                            setOffset(s.x, s.y, theTraces);
                        }
                        break;
                    }
                    theTraces = null;
                }
            }
        }
        catch(Exception ex){
            Debug.printStackTrace(ex);
            theTraces = null;
        }


        return theTraces;

    }

    /**
     * Mirror of getPreviousMuteShot that scans later shots and reads into maxTraces2, so the two
     * neighbours never share objects.
     */
    private Trace[] getNextMuteShot(int is0, int type, ProcessType ptype){
        Trace[] theTraces = null;
        boolean ok;

        try{

            for(int is = is0+1; is < shots.length; is++){

                Shot s = shots[is];

                maxTraces2[0].seek2(traceFile, s.start);
                maxTraces2[0].read2(traceFile);

                if( (type == 1 && maxTraces2[0].muteTime1 >= 0f)
                                   ||
                                   (type == 2 && maxTraces2[0].muteTime2 >= 0f)
                                   ){

                    int n = s.getTraceCount();
                    theTraces = new Trace[n];

                    theTraces[0] = maxTraces2[0];

                    for(int i = 1; i < n; i++){

                        maxTraces2[i].read2(traceFile);

                        theTraces[i] = maxTraces2[i];

                    }

                    ok = true;

                    if(type == 1){
                        for(int i = 0; i < n; i++){
                            if(theTraces[i].muteTime1 < 0f){
                                ok = false;
                                break;
                            }
                        }
                    }
                    else if(type == 2){
                        for(int i = 0; i < n; i++){
                            if(theTraces[i].muteTime2 < 0f){
                                ok = false;
                                break;
                            }
                        }
                    }
                    if(ok){
                        if(ptype.gatherType == 3){
                            setOffset(theTraces);
                        }
                        else{
                            setOffset(s.x, s.y, theTraces);
                        }
                        break;
                    }
                    theTraces = null;
                }
            }
        }
        catch(Exception ex){
            Debug.printStackTrace(ex);
            theTraces = null;
        }


        return theTraces;

    }

    /**
     * Builds a receiver gather for each later receiver by scanning every shot's records for the
     * first one whose recID matches, and returns the first gather whose every match is picked.
     */
    private Trace[] getNextMuteReceiver(int ir0, int type, ProcessType ptype){
        Trace[] theTraces = null;
        ArrayList list = new ArrayList(30);

        try{
            for(int ir = ir0+1; ir < receivers.length; ir++){

                Receiver r = receivers[ir];

                int rid = r.id;

                boolean ok = true;

                list.clear();



                for(int is = 0; is < shots.length; is++){

                    int i1 = shots[is].start;
                    int i2 = shots[is].end;

                    for(int it = i1; it <= i2; it++){

                        // Slot is is reused for one shot's records until the match is found, which
                        // is why the buffers need at least one slot per shot.
                        maxTraces2[is].read2(traceFile, it);

                        if(maxTraces2[is].recID != rid) continue;


                        if( ( type== 1 && maxTraces2[is].muteTime1 < 0f)
                                           ||
                                           (type == 2 && maxTraces2[is].muteTime2 < 0f)
                                           ){
                            ok = false;
                            break;
                        }
                        // The receiver fields are replaced with the shot position so setOffset
                        // measures each trace's distance from the receiver to its shot.
                        maxTraces2[is].recX = shots[is].x;
                        maxTraces2[is].recY = shots[is].y;

                        list.add(maxTraces2[is]);

                        break;
                    }

                    if(!ok) break;

                }

                // A receiver with any unpicked match, or found in no shot, is skipped and the
                // search moves on.
                if(!ok) continue;
                int np = list.size();
                if(np == 0) continue;

                theTraces = new Trace[np];
                for(int i = 0; i < np; i++){
                    theTraces[i] = (Trace)list.get(i);
                }

                if(ok){
                    if(ptype.gatherType == 3){
                        setOffset(theTraces);
                    }
                    else{
                        setOffset(r.x, r.y, theTraces);
                    }
                    break;
                }
                theTraces = null;
            }
        }
        catch(Exception ex){
            Debug.printStackTrace(ex);
            theTraces = null;
        }


        return theTraces;

    }


    /**
     * Mirror of getNextMuteReceiver that scans earlier receivers into maxTraces1.
     */
    private Trace[] getPreviousMuteReceiver(int ir0, int type, ProcessType ptype){
        Trace[] theTraces = null;
        ArrayList list = new ArrayList(30);

        try{
            for(int ir = ir0-1; ir >= 0; ir--){

                Receiver r = receivers[ir];

                int rid = receivers[ir].id;

                boolean ok = true;
                list.clear();

                for(int is = 0; is < shots.length; is++){

                    int i1 = shots[is].start;
                    int i2 = shots[is].end;

                    for(int it = i1; it <= i2; it++){

                        maxTraces1[is].read2(traceFile, it);

                        if(maxTraces1[is].recID != rid) continue;


                        if( (type == 1 && maxTraces1[is].muteTime1 < 0f)
                                           ||
                           (type == 2 && maxTraces1[is].muteTime2 < 0f)
                                           ){
                            ok = false;
                            break;
                        }
                        maxTraces1[is].recX = shots[is].x;
                        maxTraces1[is].recY = shots[is].y;

                        list.add(maxTraces1[is]);
                        break;
                    }

                    if(!ok) break;
                }

                if(!ok) continue;
                int np = list.size();
                if(np == 0) continue;

                theTraces = new Trace[np];
                for(int i = 0; i < np; i++){
                    theTraces[i] = (Trace)list.get(i);
                }

                if(ok){
                    if(ptype.gatherType == 3){
                        setOffset(theTraces);
                    }
                    else{
                        setOffset(r.x, r.y, theTraces);
                    }
                    break;
                }
                theTraces = null;
            }
        }
        catch(Exception ex){
            Debug.printStackTrace(ex);
            theTraces = null;
        }


        return theTraces;

    }



    /**
     * Keeps only the two most recent lines, dropping the oldest; the Vector clone is shallow, so
     * the Point objects are still shared with the caller. The file is written each time two lines
     * are held.
     */
    public void updateLayer(Vector points, ProcessType ptype){
        if(layers == null) layers = new Vector();
        if(layers.size() >= 2) layers.remove(0);

        layers.add( (Vector) points.clone());

        if(layers.size() == 2) saveLines(ptype);

    }
    /**
     * Picks the output name from the project name when one is set, otherwise from projectFileName;
     * only file type 1 or 4 with gather type 1 yield a name, and any other combination leaves fn
     * null, so opening the stream fails and the error is only logged.
     */
    public void saveLines(ProcessType ptype){
        int nLayer = layers.size();
        if(nLayer < 2) return;

        String fn = null;
        if(FileNameManager.projectName != null){
            if(ptype.fileType == 1 &&
               ptype.gatherType == 1
                    ){
                fn = FileNameManager.getFileName("_postp_pstm.line");
            }
            else if(ptype.fileType == 4 &&
               ptype.gatherType == 1
                    ){
                fn = FileNameManager.getFileName("_postp_psdm.line");
            }
        }
        else{
            if(ptype.fileType == 1 &&
               ptype.gatherType == 1
                    ){
                fn = FileNameManager.getFileName(projectFileName, "_postp_pstm.line");

            }
            else if(ptype.fileType == 4 &&
               ptype.gatherType == 1
                    ){
               fn = FileNameManager.getFileName(projectFileName, "_postp_psdm.line");

            }
        }

        FileOutputStream fs = null;
        try{
            fs = new FileOutputStream(fn);
            PrintWriter f = new PrintWriter(fs);

            f.println(nLayer);

            Vector line1 = (Vector)layers.get(0);
            Vector line2 = (Vector)layers.get(1);

            Point p1 = (Point)line1.get(0);
            Point p2 = (Point)line2.get(0);
            Vector[] out = new Vector[2];

            // Writes the line whose first point has the smaller y first, so the order in the file
            // follows depth, not the order of editing.
            if(p1.y < p2.y){
                out[0] = line1;
                out[1] = line2;
            }
            else{
                out[0] = line2;
                out[1] = line1;
            }
            for(int i = 0; i < 2; i++){
                Vector line = out[i];
                int np = line.size();
                f.println(np);
                for(int j = 0; j < np; j++){
                    Point p = (Point)line.get(j);
                    // ix is a one-based trace number, so the receiver x written beside it comes
                    // from index ix - 1.
                    int ix = (int)p.x;
                    float recX = getRecX(ix-1);
                    f.println("" + ix + "  " + recX + "  " + p.y);
                }
            }

            f.flush();
            f.close();
            fs.close();

        }
        catch(Exception ex){
            Debug.printStackTrace(ex);
            try{
                if(fs != null) fs.close();
            }
            catch(Exception e){
            }
        }
    }

    /**
     * Reads the layout saveLines writes: a layer count, then for each layer a point count and
     * lines of "ix recX y"; recX is parsed and discarded. Any error sets layers to null.
     */
    public void loadLines(String fn){
        layers = new Vector();
        BufferedReader bufReader = null;
        try{
            bufReader = new BufferedReader(new FileReader(fn));
            String str = null;
            StringTokenizer tkn = null;
            str = bufReader.readLine();

            tkn = new StringTokenizer(str);
            int nLayer = Integer.parseInt(tkn.nextToken().trim());

            for(int i = 0; i < nLayer; i++){
                Vector layer = new Vector();
                str = bufReader.readLine();
                tkn = new StringTokenizer(str);
                int np =  Integer.parseInt(tkn.nextToken().trim());
                for(int j = 0; j < np; j++){
                    str = bufReader.readLine();
                    tkn = new StringTokenizer(str);
                    int ix = Integer.parseInt(tkn.nextToken().trim());
                    Float.parseFloat(tkn.nextToken().trim());
                    float y = Float.parseFloat(tkn.nextToken().trim());
                    layer.add(new Point(ix, y));
                }
                layers.add(layer);
            }
            bufReader.close();
        }
        catch(Exception ex){
            Debug.printStackTrace(ex);
            layers = null;
            try{
                if(bufReader != null) bufReader.close();
            }
            catch(Exception e){
            }
        }
    }

    /**
     * Takes a one-based trace number and writes the whole trace record back; returns false without
     * a trace index file or when the write fails.
     */
    public boolean saveKillFlag(int itrace, int flag){
        if(traceFile == null) return false;
        try{
            itrace--;
            traces[itrace].kill = flag;
            traces[itrace].save2(traceFile, traces[itrace].seqNum);
            return true;
        }
        catch(Exception ex){
            Debug.printStackTrace(ex);
        }
        return false;
    }

    /**
     * Takes record start + thReceiver from every shot, so it assumes each shot stores its
     * receivers in the same order; the neighbour search instead matches recID.
     */
    private Trace[] getTrace_CommonReceiver(){
        int ns = shots.length;

        try{
            for(int is=0;is<ns;is++){

                int i = shots[is].start + thReceiver;

                maxTraces[is].read2(traceFile, i);

                // Stores the shot position in the receiver fields so offsets for this gather are
                // measured to the shots.
                maxTraces[is].recX = shots[is].x;
                maxTraces[is].recY = shots[is].y;

            }
        }
        catch(Exception ex){
            Debug.printStackTrace(ex);
            return null;
        }

        Trace[] theTraces = new Trace[ns];
        for(int i = 0; i < ns; i++){
            theTraces[i] = maxTraces[i];
        }

        return theTraces;
    }

    /**
     * Turns a false result from the rewrite into an exception so open_multipleShot stops.
     */
    private void undateTraceFile(String traceFileName) throws Exception{
        boolean ok = undateTraceFile(traceFileName, statusListener);
        if(!ok) throw new Exception("Error: To update trace file");
    }

    public void setStation(){
        stations = getStation(thReceiver);
    }

    public stationData[] getStation(){
        return stations;
    }

    /**
     * The stations array is created once per opened file at the shot count and then refilled in
     * place for receiver ir.
     */
    private stationData[] getStation(int ir){
        int ns = getShotCount();
        if(stations == null){
            stations = new stationData[ns];
            for(int is = 0; is < ns; is++) stations[is] = new stationData();
        }

        try{
            for(int is = 0; is < ns; is++){
                stations[is].seqShot = is;
                // Positional, like getTrace_CommonReceiver: the receiver's record in shot is is
                // assumed to be start + ir.
                stations[is].seqTrace = shots[is].start + ir;
                stations[is].seqStation = ir;
             }

        }
        catch(Exception ex){
            // Any failure while filling drops the array, so getStation then returns null.
            stations = null;
        }

        return stations;
    }

    public int getStationCount(){
        return stations.length;
    }

    /**
     * NewProject reports progress through setProgressBar on this document while it builds the
     * index files for the gather type.
     */
    private void createShotTraceIndexFile(ProcessType ptype){

        NewProject m = new NewProject(segyFileName);
        m.addListener(this);
        m.createShotTraceFile(ptype.gatherType);

        if(statusListener != null) statusListener.statusUpdate(0, " ");

    }

    @Override
    public void setProgressBar(float v){
        if(statusListener != null) statusListener.statusUpdate(v, "Wait, Create index file...");
    }

    /**
     * Moving average with a half-width of min(2, size/20) that shrinks near both ends so the end
     * points keep their values: 100 traces use 2, 30 use 1, and fewer than 20 are left unchanged.
     */
    private void smoothLine(Trace[] theTraces, int type){
        int size = theTraces.length;
        float[] mute = new float[size];
        int step = Math.min(2, size/20);

        int n0 = 0;
        int n1 = size - 1;

        for(int i = n0; i <= n1; i++){
            int N = 0;
            float sum = 0f;
            int k = 0;
            if(i - n0 < n1 - i){
                k = i- n0;
            }
            else{
                k = n1 - i;

            }
            k = Math.min(step, k);
            for(int j = i - k; j <= i + k; j++){
                if(j < n0 || j > n1) continue;
                if(type == 1){
                    sum += theTraces[j].muteTime1;
                }
                else{
                    sum += theTraces[j].muteTime2;
                }
                N++;
            }
            // Results go to a separate array and are written back only after the loop, so each
            // average uses unsmoothed neighbours.
            mute[i] = sum/N;
        }
        if(type == 1){

            for(int i = 0; i < size; i++) theTraces[i].muteTime1 = mute[i];
        }
        else
        {
            for(int i = 0; i < size; i++) theTraces[i].muteTime2 = mute[i];
        }

    }



    // offsets before the trace nearest to (sx, sy) are made negative
    private void setOffset(float sx, float sy, Trace[] theTraces){
        int nr = theTraces.length;
        float d2 = Float.MAX_VALUE;
        int index = 0;
        for(int i = 0; i < nr; i++){
            Trace t = theTraces[i];
            float rx = t.recX;
            float ry = t.recY;
            // Distances are rounded to whole units; on a tie the first trace at the smallest
            // distance is the centre, e.g. distances 30, 20, 10, 0, 10, 20 become -30, -20, -10,
            // 0, 10, 20.
            t.offset = Math.round(Math.sqrt((sx - rx)*(sx - rx) + (sy - ry)*(sy - ry)));

            if(d2 > t.offset){
                d2 = t.offset;
                index = i;
            }
        }


        for(int i = 0; i < index; i++){
            Trace t = theTraces[i];
            t.offset = (-1)*t.offset;
        }

    }
    /**
     * Uses the trace index as the offset, centred on (int)((nr + 0.9) / 2): 5 traces give -2 to 2,
     * and 4 traces give -2, -1, 0, 1.
     */
    private void setOffset(Trace[] theTraces){
        int nr = theTraces.length;
        int index = (int)((nr + 0.9f)/2f);
        for(int i = 0; i < nr; i++){
            Trace t = theTraces[i];

            t.offset = i - index;
        }

    }

    /**
     * Copies the old file, read as headerless 28-byte records through Trace.read, into a temporary
     * file that starts with the version marker and is written with save2, then deletes the old
     * file and renames the temporary one in its place.
     */
    private boolean undateTraceFile(String traceFileName, StatusListener status){

        RandomAccessFile fs = null;
        RandomAccessFile ft = null;
        try{

            String tempTraceFileName = traceFileName.substring(0, traceFileName.lastIndexOf(".")) + "_temp.trace";

            fs = new RandomAccessFile(traceFileName, "rw");
            ft = new RandomAccessFile(tempTraceFileName, "rw");

            long version = 2005012801L;
            ft.writeLong(version);

            int nt = (int)(fs.length()/28L);

            Trace t = new Trace();

            // Reports progress about every hundredth record; 1000 records give a step of 11.
            int nStep = nt/100 + 1;
            int iStep = 0;

            for(int it = 0; it < nt; it++){

                if(status != null && iStep == nStep){
                    status.statusUpdate( (float)(it+1)/nt, "Update trace to new format");
                    iStep = 0;
                }
                iStep++;

                t.read(fs);

                t.save2(ft);
            }
            fs.close();
            ft.close();
            File f1 = new File(traceFileName);
            File f2 = new File(tempTraceFileName);
            // Returns false if the old file cannot be deleted or the new one renamed; a failure
            // mid-copy closes both files and also returns false.
            if(!f1.delete() || !f2.renameTo(f1)) return false;
        }
        catch(Exception ex){
            Debug.printStackTrace(ex);
            try{
                if(fs != null) fs.close();
            }
            catch(Exception e){
            }
            try{
                if(ft != null) ft.close();
            }
            catch(Exception e){
            }
            return false;
        }

        if(status != null) status.statusUpdate(0, " ");

        return true;


    }

    public cgSegyReader getOriginalData() {
        return segyData;
    }

    public cgSegyReader getCSGData() {
        return segyDataCSG;
    }

    /**
     * Replaces the extension after the last '.'; with no dot, or a dot only at the start, the
     * whole name is kept: "data.sgy" gives "data.mute" and ".hidden" gives ".hidden.mute". Returns
     * null when either argument is null.
     */
    public String getFileName(String baseName, String EXTENSION){


        if(baseName == null || EXTENSION == null) return null;

        int p = baseName.lastIndexOf('.');

        if(p < 1)
            p = baseName.length();

        String name = baseName.substring(0, p) + EXTENSION;

        return name;
    }


}
