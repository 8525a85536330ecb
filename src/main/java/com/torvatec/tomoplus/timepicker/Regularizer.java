/*
 * Writes geometry and picked times from a text geometry file into the trace headers of a SEG-Y
 * file, editing it in place after checking that its shots match the document's shots. saveToSegy
 * walks the geometry file shot by shot and receiver by receiver. A running trace counter addresses
 * the matching 240-byte trace header, so both sources must list traces in the same order. Each
 * header is read, rewritten through a fresh SEGYHeaderMap and written back, and that map is then
 * saved beside the SEG-Y file. setTimeToSegy writes only the time field at the configured byte,
 * and every failure shows an error dialog and returns false.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.segy.Shot;
import com.torvatec.util.ByteUtil;

import static com.torvatec.util.ByteUtil.getFloat;
import static com.torvatec.util.ByteUtil.getInt;
import static com.torvatec.util.ByteUtil.getShort;
import static com.torvatec.util.ByteUtil.putFloat;
import static com.torvatec.util.ByteUtil.putInt;
import static com.torvatec.util.ByteUtil.putShort;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class Regularizer {

    private Frame frame;
    private String segyName;
    private String geomName;
    private TimePickerDoc doc;
    /**
     * Given as a 1-based byte position in the trace header; the constructor turns it into a
     * 0-based offset.
     */
    private int timeOffset;
    /**
     * A value of 4 stores times as rounded ints; any other value stores them as 4-byte floats.
     */
    private int timeOffsetByte;
    /**
     * Multiplier applied only to positive picked times.
     */
    private float timeScaling;
    
    private Listener listener = null;
    
    private StatusBar statusBar;
    
    /**
     * Progress is reported to this bar when set; with null no progress is shown.
     */
    public void setStatusBar(StatusBar staBar)
    {
        statusBar = staBar;
    }

    /**
     * Keeps only the most recently added listener.
     */
    public void addListener(Listener listener) {
        this.listener = listener;
    }  
    
    public Regularizer(Frame frame, String segyName, String geomName, 
            TimePickerDoc doc, int timeOffset, int timeOffsetByte, float timeScaling){
        
        this.frame = frame;
        this.segyName = segyName;
        this.geomName = geomName;
        this.doc = doc;
        this.timeOffset = timeOffset;
        this.timeOffsetByte = timeOffsetByte;
        this.timeScaling = timeScaling;
        
        // Converts the 1-based byte position to a 0-based offset, for example 197 becomes 196,
        // which serves both as a buffer index and as a seek offset from the trace start.
        this.timeOffset--;
        
        // A zero scaling would turn every positive time into zero, so it falls back to 1.
        if(this.timeScaling==0)
            this.timeScaling = 1;  
        
    }

    /**
     * With hasTime, each receiver line must carry a fifth token, which is stored as the picked
     * time. It returns true only when every shot and trace has been written and the map file
     * saved.
     */
    public boolean saveToSegy(boolean hasTime) {

        RandomAccessFile f = null;
        BufferedReader g = null;
        try {

            // Opened read-write because headers are patched in place rather than copied to a new
            // file.
            f = new RandomAccessFile(segyName, "rw");
            
            g = new BufferedReader(new FileReader(geomName));
            Shot[] shots = doc.getShots();
            int ns = shots.length;

            // The first line holds the shot count and the distance unit code.
            String line = g.readLine();
            StringTokenizer t = new StringTokenizer(line);
            int ns_tt = Integer.parseInt(t.nextToken());
            int iunit = Integer.parseInt(t.nextToken());

            // On a count mismatch, both files are closed and false is returned before anything is
            // written.
            if (ns_tt != ns) {
                String msg = "Number of Shots in SEGY is " + ns + ".\n"
                        + "Number of Shots in all.3dtt is " + ns_tt + ".";
                printInformation("Error: "+msg);
                
                f.close();
                g.close();
                
                return false;
            }

            //*************** Save the unit of distance *******************
            f.seek(3254);
            // Offset 3254 lies in the 400-byte binary header that follows the 3200-byte textual
            // header, where SEG-Y keeps the measurement-system code.
            f.writeShort(iunit);  //written as 2 bytes
            //*************************************************************
            
            f.seek(3714);
            // Offset 3714 is byte 114 of the first trace header, its sample count. Every trace is
            // taken to have this length with 4-byte samples, so with 1000 samples traceLen is 4240
            // and trace 2 starts at 3600 + 8480 = 12080.
            int nSamples = f.readUnsignedShort();
            long traceLen = 240 + nSamples * 4;
            byte[] bytes_segy = new byte[240];
            
            // Sized to the largest receiver count of any shot and reused for every shot.
            int max = doc.getMaxReceiverOfShot();
            int[]  rIDs = new int[max];
            float[]  rXs = new float[max];
            float[]  rYs = new float[max];
            float[]  rZs = new float[max];
            int[]  rOs = new int[max];
            float[] times = new float[max];
            
            //re-map the header
            SEGYHeaderMap map_old = doc.segyMap;//the map of old segy file
            SEGYHeaderMap map_new = new SEGYHeaderMap();
            
            ByteUtil ibmByteUtil = new ByteUtil();

            int nStep = ns_tt / 100 + 1;
            int iStep = 0;

            // Counts traces across all shots in file order, so it is never reset per shot.
            int itrace = 0;
            for (int is = 1; is <= ns_tt; is++) {
                
                // Progress is the fraction of shots started, for example shot 50 of 200 gives
                // 0.25.
                if (statusBar != null)
                    statusBar.setProgressValue((float)is / ns_tt);

                line = g.readLine();
                t = new StringTokenizer(line);

                int sid_tt = Integer.parseInt(t.nextToken());
                int nr_tt = Integer.parseInt(t.nextToken());

                float sx_tt_0 = Float.parseFloat(t.nextToken());
                float sy_tt_0 = Float.parseFloat(t.nextToken());
                // Depth from the file is negated; receiver z below is treated the same way.
                float sz_tt_0 = -1.0f * Float.parseFloat(t.nextToken());

                Shot s = shots[is-1];
                
                // The i-th shot in the geometry file must carry the same ID as the i-th shot of
                // the document.
                if (sid_tt != s.shotID) {
                    printInformation("Error: Shot " + is + " has different ID.\n"
                            + "In SEGY is " + s.shotID + ".\n"
                            +"In all.3dtt is " + sid_tt + ".");
                    
                    f.close();
                    g.close();
                    return false;
                }

                int nr = s.getTraceCount();
                if (nr_tt != nr) {
                    printInformation("Error: Shot "+is+" has different number of traces.\n"
                            + "In SEGY is " + nr + ".\n"
                            + "In all.3dtt is " + nr_tt + ".");
                    
                    f.close();
                    g.close();
                    
                    return false;
                }

                // d tracks the smallest rounded horizontal source-receiver distance, and index
                // tracks the receiver that has it.
                int d = Integer.MAX_VALUE;
                int index = 0;

                //read Rs parameters
                for (int ir = 0; ir < nr_tt; ir++) {

                    line = g.readLine();
                    t = new StringTokenizer(line);
                    rIDs[ir] = Integer.parseInt(t.nextToken());
                    rXs[ir] = Float.parseFloat(t.nextToken());
                    rYs[ir] = Float.parseFloat(t.nextToken());
                    rZs[ir] = -1.0f * Float.parseFloat(t.nextToken());
                    
                    if(hasTime){
                        times[ir] = Float.parseFloat(t.nextToken());
                        
                        // Non-positive times become the marker -1000, and others are scaled; for
                        // example 12.5 with scaling 0.001 gives 0.0125.
                        if(times[ir]>0)
                            times[ir] *= this.timeScaling; // signal delay time 
                        else
                            times[ir] = -1000;
                    }

                    //get the min_offset and the index
                    rOs[ir] = (int) Math.round(Math.sqrt(
                            (rXs[ir] - sx_tt_0) * (rXs[ir] - sx_tt_0)
                            + (rYs[ir] - sy_tt_0) * (rYs[ir] - sy_tt_0)));
                    // The distance ignores z. The strict comparison keeps the first receiver when
                    // several share the minimum.
                    if (d > rOs[ir]) {
                        d = rOs[ir];
                        index = ir;
                    }
                }
                //adjust offset
                for (int ir = 0; ir < index; ir++) {
                    // Receivers listed before the nearest one get negative offsets, so distances
                    // 30, 10, 20 become -30, 10, 20.
                    rOs[ir] = -1 * rOs[ir];
                }

                //write parameters to SEGY
                for (int ir = 0; ir < nr_tt; ir++) {

                    //seek to the right trace header position
                    long pf = 3600 + traceLen * (itrace++);
                    // itrace was already incremented, so the next receiver addresses the following
                    // trace.
                    f.seek(pf);

                    //read header of the old SEGY file
                    f.read(bytes_segy, 0, 240);

                    //get scalar 
                    short eleScaler0 = getShort(bytes_segy, map_old.elevationScaler);
                    float eleScaler = eleScaler0;
                    // Follows the SEG-Y scalar rule: 0 means 1, a negative -N means divide by N
                    // (so -100 gives 0.01), and a positive value multiplies.
                    if (eleScaler == 0) {
                        eleScaler = 1;
                    } else if (eleScaler < 0) {
                        eleScaler = -1.0f / eleScaler;
                    }
                    // The coordinate scaler follows the same rule as the elevation scaler.
                    short locScaler0 = getShort(bytes_segy, map_old.coordinateScaler);
                    float locScaler = locScaler0;
                    if (locScaler == 0) {
                        locScaler = 1;
                    } else if (locScaler < 0) {
                        locScaler = -1.0f / locScaler;
                    }

                    //get source elevation
                    float sourceElevationFloat = 0.0f;
                    // A field width of 2 or 4 means a short or int scaled by eleScaler, 5 an IEEE
                    // float, and 6 an IBM float. Any other value leaves the elevation at 0.
                    if (map_old.sourceElevation_byte == 2) {
                        sourceElevationFloat = eleScaler
                                * getShort(bytes_segy, map_old.sourceElevation);
                    } else if (map_old.sourceElevation_byte == 4) {
                        sourceElevationFloat = eleScaler
                                * getInt(bytes_segy, map_old.sourceElevation);
                    } else if (map_old.sourceElevation_byte == 5) {
                        sourceElevationFloat = getFloat(bytes_segy, map_old.sourceElevation);
                    } else if (map_old.sourceElevation_byte == 6) {
                        sourceElevationFloat = ibmByteUtil.getFloat_ibm(bytes_segy, map_old.sourceElevation);
                    } 
                    
                    //Set header parameters to map_new
                    //Source Parameters
                    int sx_tt = (int) (sx_tt_0 / locScaler);
                    // Dividing by the scaler turns real coordinates into stored integers, for
                    // example 1234.56 with locScaler 0.01 gives 123456. The cast truncates toward
                    // zero.
                    int sy_tt = (int) (sy_tt_0 / locScaler);
                    int sz_tt = (int) (sz_tt_0 / eleScaler);                    
                    int rx_tt = (int) (rXs[ir] / locScaler);
                    int ry_tt = (int) (rYs[ir] / locScaler);
                    int rz_tt = (int) (rZs[ir] / eleScaler);
                    // For short and int fields this undoes the earlier multiplication and restores
                    // the stored value, while float fields become scaled integers.
                    int sourceElevationInt = (int) (sourceElevationFloat/eleScaler);
                    
                    // Fields are written into the same buffer, so bytes that map_new does not
                    // touch keep their original contents.
                    putInt(sid_tt, bytes_segy, map_new.sourceID);
                    putInt(sx_tt, bytes_segy, map_new.sourceX_Coordinate);
                    putInt(sy_tt, bytes_segy, map_new.sourceY_Coordinate);
                    putInt(sourceElevationInt, bytes_segy, map_new.sourceElevation);
                        
                    //set Source Depth
                    putInt(sz_tt, bytes_segy, 56);
                    
                    //if the index is valid, deal with the source depth
                    if(map_old.sourceDepth>=0 && map_new.sourceDepth>=0)
                    {
                        // The source depth is copied only when both maps define a position for it,
                        // marked by a non-negative value.
                        int sd = getInt(bytes_segy, map_old.sourceDepth);
                        putInt(sd, bytes_segy, map_new.sourceDepth);
                    }
                    
                    //Receiver parameters
                    putInt(rIDs[ir], bytes_segy, map_new.receiverID);
                    putInt(rx_tt, bytes_segy, map_new.receiverX_Coordinate);
                    putInt(ry_tt, bytes_segy, map_new.receiverY_Coordinate);
                    putInt(rz_tt, bytes_segy, map_new.receiverElevation);
                    
                    //set Receiver Depth
                    putInt(rz_tt, bytes_segy, 52);
                    
                    //Offset
                    putInt(rOs[ir], bytes_segy, 36);
                    
                    //Scalars
                    putShort(eleScaler0, bytes_segy, map_new.elevationScaler);
                    // The original scaler shorts are written back unchanged, so the new integers
                    // decode with the same scale.
                    putShort(locScaler0, bytes_segy, map_new.coordinateScaler);
                    
                    //Picked time
                    if(hasTime){
                        // The -1000 marker is written as-is in both formats.
                        if(this.timeOffsetByte==4){
                            putInt(Math.round(times[ir]), bytes_segy, this.timeOffset);
                        }else{
                            putFloat(times[ir], bytes_segy, this.timeOffset);
                        }
                    }
                    
                    //seek to the right trace header position
                    f.seek(pf);

                    //write header to new SEGY file
                    f.write(bytes_segy, 0, 240);

                }//for (ir)

            }
            
            // The header map is saved only after every shot has been written without error.
            f.close();
            g.close();
            
            //write header map
            int p = segyName.lastIndexOf('.');
            // The map name replaces the text after the last dot, so line.sgy becomes line.map.
            String newSegyMapFileName = segyName.substring(0, p)+".map";
            map_new.saveHeaderMap(newSegyMapFileName);//save for later using
            
        } catch (Exception ex) {
            // Parse, I/O and index errors all end here. Headers already rewritten stay changed in
            // the file.
            ex.printStackTrace();
            Debug.closeQuietly(f);
            Debug.closeQuietly(g);
            printInformation("Error: Set Geometry To Segy.\n" + ex.toString());
            
            return false;
        }
        
        // Progress is reset only on success; the early mismatch returns leave it unchanged.
        if (statusBar != null)
            statusBar.setProgressValue(0);
        
        return true;
        
    }//end of this function   
    
    public boolean setGeometryToSegy() {
        
        return saveToSegy(false);
        
    }//end of this function

    public boolean setGeometryAndTimeToSegy() {
        
        return saveToSegy(true);

    }//end of this function

    /**
     * Reads the same geometry file but writes only times. It ignores the unit token and the source
     * coordinates, and skips the four leading tokens of each receiver line.
     */
    public boolean setTimeToSegy() {
        RandomAccessFile f = null;
        BufferedReader g = null;
        try {
            f = new RandomAccessFile(segyName, "rw");
            
            g = new BufferedReader(new FileReader(geomName));
            Shot[] shots = doc.getShots();
            int ns = shots.length;

            String line = g.readLine();
            StringTokenizer t = new StringTokenizer(line);
            int ns_tt = Integer.parseInt(t.nextToken());

            if (ns_tt != ns) {
                String msg = "Number of Shots in SEGY is " + ns + ".\n"
                        + "Number of Shots in all.3dtt is " + ns_tt + ".";
                printInformation("Error: " + msg);
                f.close();
                g.close();

                return false;
            }

            // Trace length is derived the same way as in saveToSegy, from the first trace's sample
            // count.
            f.seek(3714);
            int nSamples = f.readUnsignedShort();
            long traceLen = 240 + nSamples * 4;

            int nStep = ns_tt / 100 + 1;
            int iStep = 0;

            int itrace = 0;
            for (int is = 1; is <= ns_tt; is++) {
                if (iStep == nStep) {
                    iStep = 0;
                }
                iStep++;

                line = g.readLine();
                t = new StringTokenizer(line);

                int sid_tt = Integer.parseInt(t.nextToken());
                int nr_tt = Integer.parseInt(t.nextToken());

                Shot s = shots[is-1];
                
                if (sid_tt != s.shotID) {
                    printInformation("Error: Shot " + is + " has different ID.\n"
                            + "In SEGY is " + s.shotID + ".\n"
                            +"In all.3dtt is " + sid_tt + ".");
                    
                    f.close();
                    g.close();
                    return false;
                }

                int nr = s.getTraceCount();
                if (nr_tt != nr) {
                    printInformation("Error: Shot "+is+" has different number of traces.\n"
                            + "In SEGY is " + nr + ".\n"
                            + "In all.3dtt is " + nr_tt + ".");
                    
                    f.close();
                    g.close();
                    
                    return false;
                }

                float rt_tt;
                //read the time and set the time to segy
                for (int ir = 0; ir < nr_tt; ir++) {

                    line = g.readLine();
                    t = new StringTokenizer(line);
                    //pass the first 4 parameters
                    t.nextToken();
                    t.nextToken();
                    t.nextToken();
                    t.nextToken();

                    rt_tt = Float.parseFloat(t.nextToken());
                    if(rt_tt>0){
                        rt_tt *= this.timeScaling;
                    }else{
                        rt_tt = -1000;
                    }

                    // Seeks straight to the time field inside the header. writeInt and writeFloat
                    // write 4 big-endian bytes, which matches the SEG-Y byte order.
                    long pf = 3600 + traceLen * (itrace++);
                    f.seek(pf+this.timeOffset);
                    if(this.timeOffsetByte==4){
                        f.writeInt(Math.round(rt_tt));
                                                              
                    } else{
                        f.writeFloat(rt_tt);                       
                    }           

                }
                // Unlike saveToSegy, progress here is updated after each shot is written.
                if (statusBar != null)
                    statusBar.setProgressValue((float)is / ns_tt);
            }
            f.close();  
            g.close();
            
        } catch (Exception ex) {
            ex.printStackTrace();
            Debug.closeQuietly(f);
            Debug.closeQuietly(g);
            printInformation("Error: Set Geometry To Segy.\n" + ex.toString());
            return false;
        }
        if (statusBar != null)
            statusBar.setProgressValue(0);
        
        return true;
        
    }//end of this function
    
    private void printInformation(String msg)
    {
        // Every message is shown as a modal dialog titled "Error", centred on frame.
        JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);

    }
    
    public interface Listener {

        /**
         * Receives progress as a fraction.
         */
        void statusUpdate(float progress);
    }
       

}
