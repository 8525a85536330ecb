/*
 * Converts SEG-Y panels of a depth-sampled common shot record into time and builds a velocity
 * energy panel along a horizon line. loadSEGY reads the binary header and the per-panel velocity
 * or gradient values through setParameters, then opens a cgSegyReader for random trace access. The
 * createSegyTime methods stream the input file trace by trace into a new file, shifting each trace
 * at a layer and converting it with TraceConversionTD. setHorizonSemblance reads windowed energy
 * for every panel at each horizon point, resamples it onto the semblance0 grid, and normalizes it
 * into semblance for display. Progress goes to the Listener, which must be set first.
 */
package com.torvatec.velmod;

import com.torvatec.Debug;
import com.torvatec.util.ByteUtil;
import com.quavilio.jgeo.seismic.data.cgTraceData;
import com.quavilio.jgeo.seismic.segy.cgSegyReader;
import com.quavilio.jgeo.seismic.util.cgRangeInt;

import java.awt.Frame;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JOptionPane;

public class SegyDoc {

    /**
     * Owner window for the error dialogs that loadSEGY and setParameters show.
     */
    private java.awt.Frame frame;
    /**
     * Supplies the window sizes read by readHorizonData and the scale settings used by
     * updateAmplitude; only the three-argument constructor sets it.
     */
    private PlotParameters parms;

    //Segy parameters
    public String segyFileName;
    public String originalSegyFileName;
    public cgSegyReader reader;
    /**
     * segyType decides how the per-panel values are scaled in setParameters: read values are
     * divided by 1000 for 1 and by 100 for 2.
     */
    public int segyType; //0: unknown, 1: mm/sec, 2: cm/sec
    /**
     * Number of panels, read from the binary header; a zero there is treated as one panel.
     */
    public int nShot;
    public int nReceiver;
    public int nSamples;
    /**
     * xMin is the scaled group X of the first trace and xMax is xMin plus dx times (nReceiver -
     * 1).
     */
    public float xMin, xMax;
    public float dx; //trace interval
    /**
     * zMax is zMin + dz * nSamples, so with zMin 0, dz 2 and 500 samples it is 1000.
     */
    public float zMin, zMax;
    public float dz; //sample interval
    /**
     * Lower limit applied to every velocity ramp built in the v-model conversions; setParameters
     * sets it to 340 for unit code 1 and 1116 for unit code 2 and leaves it unchanged for other
     * codes.
     */
    private float airVelocity;

    //Velocity/Gradient parameters
    public float[] velocity;
    /**
     * Smallest and largest entries of velocity; they are only recomputed when there is more than
     * one panel.
     */
    public float vMin, vMax;
    /**
     * Even spacing from vMin to vMax over the panels, for example values 1500 to 3000 over 4
     * panels give 500; setTraceDataToGrid uses it as the target velocity step.
     */
    public float dv;
    /**
     * Two floats read from bytes 3348 and 3352 of the file header.
     */
    public float amin;
    public float amax;

    //Layer Parameters
    public int vdcubeLineID;
    /**
     * Microseconds from the header converted to seconds; getTimeDistance scales it by sample
     * count.
     */
    public float timeInterval; //sec

    //current shot
    public int ishot;
    /**
     * start and end are 1-based inclusive trace numbers of the current panel, kept in step with
     * ishot by every shot method.
     */
    public int start;
    public int end;
    /**
     * Reusable read buffer and sample window for readHorizonData; both are only created by
     * loadSEGY when there is more than one panel.
     */
    private cgTraceData traceData;
    private cgRangeInt sampleRange;

    //horizon
    private int nTraces;
    /**
     * Horizon last given to setHorizonSemblance; null means the bottom of all lines.
     */
    public Line line;
    /**
     * Horizontal extent of the semblance rows, used by getAmplitude to map an x position to a row.
     */
    public float xhMin, xhMax;
    /**
     * Mean energy per horizon point (first index) and panel (second index), replaced by a
     * velocity-regridded copy when panel values are not evenly spaced.
     */
    public float[][] horizonTraceData;
    /**
     * Display copy rebuilt from semblance0 and normalized to 0..100 on every updateAmplitude call.
     */
    public float[][] semblance;
    /**
     * Filled by setSemblance and smoothed in setHorizonSemblance; updateAmplitude only reads it,
     * so display scaling can be redone without rereading traces.
     */
    public float[][] semblance0; //original semblance, never changed
    /**
     * True when consecutive panel values differ by the same step within dv/100; set in
     * setParameters only for more than one panel.
     */
    private boolean constantInterval;

    /**
     * Trace buffer for getTraceAmplitude; only the three-argument constructor creates it.
     */
    private cgTraceData tdata;

    /**
     * Must be called before the conversions and setHorizonSemblance, which call the listener
     * without a null check.
     */
    public void AddListener(Listener thelistener) {
        listener = thelistener;
    }
    private Listener listener;

    /**
     * Leaves parms and tdata unset, so updateAmplitude, readHorizonData and getTraceAmplitude need
     * the other constructor.
     */
    public SegyDoc(java.awt.Frame frame) {
        this.frame = frame;
    }

    public SegyDoc(java.awt.Frame frame, PlotParameters parms, float zmin) {
        this.frame = frame;
        this.parms = parms;
        this.zMin = zmin;
        tdata = new cgTraceData();
    }

    /**
     * Drops the frame, file name and reader; the arrays stay until clear is called.
     */
    public void dispose() {
        frame = null;
        segyFileName = null;
        reader = null;
    }

    /**
     * Resets the document so a failed load leaves no state from the previous file; panel counts
     * and header values are kept.
     */
    public void clear() {
        segyFileName = null;
        reader = null;
        velocity = null;
        traceData = null;
        sampleRange = null;
        horizonTraceData = null;
        semblance = null;
        semblance0 = null;
    }

    /**
     * Loads the header and opens the reader, then selects panel shot (0-based), falling back to 0
     * when shot is past the last panel. For example with 48 traces per panel and shot 2, start is
     * 97 and end is 144. Returns false without a dialog when the file is missing, unreadable or a
     * directory.
     */
    public boolean loadSEGY(String filename, int shot) {
        if(filename==null) return false;
        File file = new File(filename);
        if(!(file.exists() && file.canRead() && !file.isDirectory())) return false;
        // Clearing first means a load that fails in setParameters or in the reader still leaves no
        // old arrays or reader behind.
        clear();
        if(!setParameters(filename)) {
            return false;
        }
        try {
            reader = new cgSegyReader(filename);
        } catch (Exception e) {
            clear();
            Debug.printStackTrace(e);
            String err = "Error: To open SEGY file." + "\n" + filename + "\n" + e.getMessage();
            JOptionPane.showMessageDialog(frame, err, "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        segyFileName = filename;
        ishot = 0;
        start = 1;
        end = nReceiver;

        if(shot>0) {
            ishot = shot;
            if(ishot>=nShot) ishot = 0;
            start = ishot * nReceiver + 1;
            end = start + nReceiver - 1;
        }
        // The horizon and semblance buffers are only needed for multi-panel files; semblance grids
        // have at least 400 rows and 200 columns so the display stays smooth for small files.
        if(nShot>1) {
            traceData = new cgTraceData();
            sampleRange = new cgRangeInt();

            horizonTraceData = new float[nReceiver + 1][nShot];
            semblance = new float[Math.max(400,nReceiver + 1)][Math.max(200, nShot)];
            semblance0 = new float[Math.max(400,nReceiver + 1)][Math.max(200, nShot)];
        }
        return true;
    }

    /**
     * Reads the 3600-byte file header and the first two trace headers at fixed offsets, fills the
     * geometry and panel value fields, and checks them, showing one dialog listing every invalid
     * field. Each trace is a 240-byte header plus nSamples 4-byte floats. The file is closed
     * before checking; on any exception it is closed quietly and false is returned.
     */
    private boolean setParameters(String filename) {
        RandomAccessFile segyFile = null;
        try {
            // read segy file header
            segyFile = new RandomAccessFile(filename, "r");
            segyFile.seek(3216);
            // The header holds the interval divided by 1000 into dz, so a stored 2000 gives dz =
            // 2.
            dz = segyFile.readUnsignedShort() / 1000f;
            segyFile.seek(3220);
            nSamples = segyFile.readUnsignedShort();
            zMax = zMin + dz * nSamples;
            segyFile.seek(3232);
            nShot = segyFile.readShort();
            if(nShot==0) nShot = 1; //common shot record
            segyFile.seek(3212);
            nReceiver = segyFile.readShort();
            // coordinate scaler, bytes 71-72 of the first trace header
            segyFile.seek(3670); // scalerCoordinatesType
            float locScaler = segyFile.readShort();
            if (locScaler == 0) {
                locScaler = 1;
            } else if (locScaler < 0) {
                locScaler = -1 / locScaler;
            }
            segyFile.seek(3680); // group X of the first trace
            xMin = locScaler * segyFile.readInt();
            // 3920 + 4 * nSamples is 3600 + 240 + 4 * nSamples + 80, the same header position in
            // the second trace; dx is the absolute difference of the two group X values.
            segyFile.seek(3920 + 4 * nSamples); // group X of the second trace
            float xMin2 = locScaler * segyFile.readInt();
            dx = Math.abs(xMin2 - xMin);
            xMax = xMin + dx * (nReceiver-1);

            //read SegyType
            segyFile.seek(3236);
            segyType = segyFile.readShort();
            velocity = new float[nShot];
            long p;
            int i, m;

            // Reads one value per panel from header byte 36 of the first trace in each panel.
            if(nShot>1) {
                //common shot record, read velocity/gradient values
                vMin = Float.POSITIVE_INFINITY;
                vMax = Float.NEGATIVE_INFINITY;
                p = 3600 + 36; //byte 36
                // m is the byte length of a whole panel, so p moves from the first trace of one
                // panel to the first trace of the next.
                m = (240 + nSamples * 4) * nReceiver;
                for(i=0; i<nShot; i++) {
                    segyFile.seek(p);
                    velocity[i] = segyFile.readInt();
                    if(segyType==1) { //mm/sec
                        velocity[i] = velocity[i]/1000;
                    } else if(segyType==2) { //cm/sec
                        velocity[i] = velocity[i]/100; //cm/s
                    }
                    if(vMin>velocity[i]) vMin = velocity[i];
                    if(vMax<velocity[i]) vMax = velocity[i];
                    p += (long)m;
                }
                // nShot > 1 here, so the division is by at least 1.
                dv = (vMax-vMin)/(nShot-1);
                constantInterval = isConstantInterval();
            }

            //read layer time interval
            segyFile.seek(3364);
            vdcubeLineID = segyFile.readInt();
	    // Two ints in a row: line ID at 3364, then the time interval at 3368 in microseconds,
	    // divided by 10^6 to get seconds.
	    timeInterval = segyFile.readInt()/1000f/1000f; //1000us //sec

            //read absolute data range when exported
            segyFile.seek(3348);
            amin = segyFile.readFloat();
            amax = segyFile.readFloat();

            // read unit
            segyFile.seek(3254);
            int iunit = segyFile.readShort();
            if(iunit==1) {
                //meter
                airVelocity = 340;
            } else if(iunit==2) {
                //feet
                airVelocity = 1116;
            }

            // Closed before the checks so the dialog below never holds the file open.
            segyFile.close();

            //check parameters
            String err = "";
            if(nShot<=0) {
                err += "Number of panel is not valid, 3232." + '\n';
            }
            if(nReceiver<=0) {
                err += "Traces per panel is not valid, 3212" + '\n';
            }
            if(nSamples<=0) {
                err += "Samples per trace is not valid, 3220" + '\n';
            }
            if(nShot>1 && dv<=0) {
                err+= "Velocity/Gradient interval is not valid, 3230" + '\n';
            }
            if(dx<=0) {
                err+= "Trace interval is not valid, 3680" + '\n';
            }
            if(dz<=0) {
                err+= "Sample interval is not valid, 3216" + '\n';
            }
            if(nShot>1 && (segyType<0 || segyType>2)) {
                err += "SegyType is not valid, 3236" + '\n';
            }
            if(iunit==0) {
                err += "Unit is not valid, 3254" + '\n';
            }
            // err is empty only when every check passed.
            if(err.length()<=1) return true;
            JOptionPane.showMessageDialog(frame, err, "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        } catch (Exception e) {
            Debug.printStackTrace(e);
            Debug.closeQuietly(segyFile);
            String err = "Error: To read SEGY file." + "\n" + filename + "\n" + e.getMessage();
            JOptionPane.showMessageDialog(frame, err, "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Compares every step with the first; with dv 500 a step may differ from the first by up to 5.
     * Needs at least two panels, which the caller ensures.
     */
    private boolean isConstantInterval() {
        float dv1, dv2;
        dv1 = velocity[1] - velocity[0];
        for (int i = 2; i < nShot; i++) {
            dv2 = velocity[i] - velocity[i - 1];
            if (Math.abs(dv1 - dv2) > dv / 100) {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves inc panels forward, clamping at the last panel; returns false with nothing changed
     * when no file is loaded or the last panel is already shown.
     */
    public boolean nextShot(int inc) {
        if(reader==null) return false;
        if(ishot==nShot-1) return false;
        ishot += inc;
        if(ishot>=nShot) ishot = nShot - 1;
        start = ishot * nReceiver + 1;
        end = start + nReceiver - 1;
        return true;
    }

    /**
     * Moves inc panels back, clamping at panel 0; returns false when no file is loaded or panel 0
     * is already shown.
     */
    public boolean previousShot(int inc) {
        if(reader==null) return false;
        if(ishot==0) return false;
        ishot -= inc;
        if(ishot<0) ishot = 0;
        start = ishot * nReceiver + 1;
        end = start + nReceiver - 1;
        return true;
    }

    /**
     * No range check: shot must be from 0 to nShot - 1 or start and end point outside the file.
     */
    public void setShot(int shot) {
        ishot = shot;
        start = ishot * nReceiver + 1;
        end = start + nReceiver - 1;
    }

    /**
     * Value of the current panel after unit scaling.
     */
    public float getVelocity() {
        return velocity[ishot];
    }

    /**
     * Returns the 1-based panel number whose value is nearest v, with ties going to the higher
     * panel, assuming the values rise with panel index. For values 1500, 2000, 2500 and v = 1800,
     * the loop stops at i = 1; 300 is not below 200, so the result is 2, the panel holding 2000.
     */
    public int getSequence(float v) {
        if(v<=velocity[0]) return 1;
        if(v>=velocity[nShot-1]) return nShot;
        float dv1, dv2;
        for(int i=1; i<nShot; i++) {
            if(v>=velocity[i-1] && v<=velocity[i]) {
                dv1 = Math.abs(v - velocity[i-1]);
                dv2 = Math.abs(v - velocity[i]);
                if(dv1<dv2) return i;
                else return (i+1);
            }
        }
        return -1; //never
    }

    /**
     * Returns, per receiver, the object layer points that doc.objectdoc finds at that trace's x.
     */
    private ArrayList[] getTraceObjectLayerY(Line line, LayerDoc doc) {
        // for each trace, collect the object layer points at the trace position

        int ir;
        ArrayList list[] = new ArrayList[this.nReceiver];
        for (ir = 0; ir < this.nReceiver; ir++) {
            float x = xMin + dx * ir;
            // Reset before each query so each trace gets its own point list.
            doc.objectdoc.plist = null;
            ArrayList points = doc.objectdoc.getObjectLayerPointFromX(line, x);
            list[ir] = points;
        }
        return list;
    }

    /**
     * Rewrites each point in place: p.ip becomes its rounded sample index clamped to the trace,
     * and when a model is given p.v becomes the model value at the point, with model indexed
     * [x][z], x truncated and z rounded, both clamped. Returns the number of points per trace,
     * which the callers use as loop limits.
     */
    private int[] setTraceObjectLayerIndex(ArrayList[] pointsList, float[][] model, float model_x0, float model_z0, float model_dx, float model_dz) {
        // for each trace point, set its sample index and, if a model is given, its model velocity
        int ir, ip, np;
        int model_nx = 0, model_nz = 0;
        if (model != null) {
            model_nx = model.length;
            model_nz = model[0].length;
        }
        int m[] = new int[this.nReceiver];
        for (ir = 0; ir < this.nReceiver; ir++) {
            ArrayList points = pointsList[ir];
            np = points.size();
            m[ir] = np;
            int ix, iz;
            for (ip = 0; ip < np; ip++) {
                Point p = (Point) points.get(ip);
                p.ip = Math.round((p.y - this.zMin) / dz);
                if (p.ip < 0) {
                    p.ip = 0;
                } else if (p.ip >= this.nSamples) {
                    p.ip = this.nSamples - 1;
                }
                if(model!=null) {
                    ix = (int) ((p.x - model_x0) / model_dx);
                    if (ix < 0) {
                        ix = 0;
                    } else if (ix >= model_nx) {
                        ix = model_nx - 1;
                    }
                    iz = Math.round((p.y - model_z0) / model_dz);
                    if (iz < 0) {
                        iz = 0;
                    } else if (iz >= model_nz) {
                        iz = model_nz - 1;
                    }
                    p.v = model[ix][iz];
                }
            }
        }
        return m;
    }

    /**
     * Interpolates the line depth at each trace position, holding the end values beyond the first
     * and last view points. The segment is found by assuming view points spaced line_dx apart from
     * the first one; for example with the first point at 0, line_dx 10 and x = 25, segment 2 to 3
     * is used.
     */
    private float[] getTraceLayerY(Line line, float line_dx) {
        float[] yy = new float[this.nReceiver];
        int np = line.getViewPointCount();
        Point p1, p2, p01, p02;
        p01 = line.getViewPoint(0);
        p02 = line.getViewPoint(np - 1);
        float y = 0, x;
        for (int ir = 0; ir < this.nReceiver; ir++) {
            x = xMin + dx * ir;
            if (x <= p01.x) {
                y = p01.y;
            } else if (x >= p02.x) {
                y = p02.y;
            } else {
                int ii = (int) ((x - p01.x) / line_dx);
                if (ii < 0) {
                    // Clamping to np - 2 keeps ii + 1 a valid view point.
                    ii = 0;
                } else if (ii >= np - 1) {
                    ii = np - 2;
                }

                p1 = line.getViewPoint(ii);
                p2 = line.getViewPoint(ii + 1);
                y = p1.y + (x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
            }
            yy[ir] = y;
        }
        return yy;
    }

    /**
     * Rounds each depth to its nearest sample index and clamps it into 0..nSamples - 1, so a layer
     * above or below the data still maps to a valid sample.
     */
    private int[] getTraceLayerIndex(float[] indexY) {
        int[] index = new int[this.nReceiver];
        for (int ir = 0; ir < this.nReceiver; ir++) {
            index[ir] = Math.round((indexY[ir] - zMin) / dz);
            if (index[ir] < 0) {
                index[ir] = 0;
            } else if (index[ir] >= nSamples) {
                index[ir] = nSamples - 1;
            }
        }
        return index;
    }

    /**
     * Samples model, indexed [x][z], at each trace x and its layer depth, x truncated and depth
     * rounded, both clamped into the model.
     */
    private float[] getTraceLayervelocity(float[] indexY, float[][] model, float model_x0, float model_z0, float model_dx, float model_dz) {
        float[] modelVelocity = new float[this.nReceiver];
        float x;
        int ix, iz;
        int model_nx = model.length;
        int model_nz = model[0].length;
        for (int ir = 0; ir < this.nReceiver; ir++) {
            x = xMin + dx * ir;
            ix = (int) ((x - model_x0) / model_dx);
            if (ix < 0) {
                ix = 0;
            } else if (ix >= model_nx) {
                ix = model_nx - 1;
            }
            iz = Math.round((indexY[ir] - model_z0) / model_dz);
            if (iz < 0) {
                iz = 0;
            } else if (iz >= model_nz) {
                iz = model_nz - 1;
            }
            modelVelocity[ir] = model[ix][iz];
        }
        return modelVelocity;
    }

    /**
     * Scales the layer time interval by the number of samples between two depths, so timeInterval
     * 0.004, dz 2 and a span of 10 give 0.02 seconds.
     */
    public float getTimeDistance(float z1, float z2) {
        return this.timeInterval * (z2 - z1) / this.dz;
    }

    /**
     * Writes a time-converted copy of the whole file where every panel uses its own value as a
     * constant velocity. Each trace keeps its header and the samples above the layer; from the
     * layer index down, the samples are converted so the layer becomes time zero. The existing
     * output file is deleted first; returns false on any I/O error.
     */
    public boolean createSegyTime2(String shiftSegyFileName, Line line, float line_dx, float[][] model, float model_x0, float model_z0, float model_dx, float model_dz) {
        //a common shot record, v/g version
        File file = new File(shiftSegyFileName);
        if (file.exists()) {
            file.delete();
        }

        float[] vmod = new float[nSamples];

        float[] inData = new float[nSamples];
        float[] outData = new float[nSamples];

        float[] indexY = getTraceLayerY(line, line_dx);
        int[] index = getTraceLayerIndex(indexY);

        //get time interval of shift SEGY
        float dtt = dz * 2 / velocity[0]; //sec

        //round to milliseconds if dtt is less than 0.01, loss of decimal!!!
        dtt = Math.round(dtt * 1000) / 1000f;
        // dtt is two sample intervals over the first panel velocity, rounded to whole milliseconds
        // and at least 1 ms; dz 2 and 2000 give 0.002, and a result under 0.0005 rounds to 0 and
        // becomes 0.001.
        if (dtt < 0.001f) {
            dtt = 0.001f;
        }
        // Created once and reused for every trace.
        TraceConversionTD traceConversion = new TraceConversionTD();
        RandomAccessFile inSegyFile = null;
        RandomAccessFile outSegyFile = null;
        try {
            inSegyFile = new RandomAccessFile(segyFileName, "r");
            outSegyFile = new RandomAccessFile(shiftSegyFileName, "rw");
            int is, ir, ip, indx, nz;
            int m = 240 + nSamples * 4;
            byte[] byteBuf = new byte[Math.max(3600, m)]; //use big buffer
            // The header is copied with two fields replaced, and the input is then read
            // sequentially, so traces come out in the same order as the file.
            inSegyFile.read(byteBuf, 0, 3600);

            ByteUtil.putInt(line.id, byteBuf, 3364); //line ID
            ByteUtil.putInt((int) (dtt * 1000 * 1000), byteBuf, 3368); //time interval, microseconds
            outSegyFile.write(byteBuf, 0, 3600); //copy file header
            float vel;
            for (is = 0; is < nShot; is++) {
                listener.statusUpdate((1.0f + is) / nShot);
                vel = velocity[is];

                //set velocity model for depth to time conversion
                Arrays.fill(vmod, vel);

                // The input pointer already sits on the next trace, so panel is, receiver ir is
                // read without a seek.
                for (ir = 0; ir < nReceiver; ir++) {
                    inSegyFile.read(byteBuf, 0, m);
                    indx = index[ir];
                    // Samples are shifted so the layer sample becomes index 0 of the conversion
                    // input; the output is written back starting at the same index.
                    for (ip = indx; ip < nSamples; ip++) {
                        inData[ip - indx] = ByteUtil.getFloat(byteBuf, 240 + ip * 4);
                        outData[ip - indx] = 0; ///must clear
                    }
                    nz = nSamples - indx;
                    d2tConversion(traceConversion, inData, nz, dz, outData, nz, dtt, vmod, nSamples, dz);
                    for (ip = indx; ip < nSamples; ip++) {
                        ByteUtil.putFloat(outData[ip - indx], byteBuf, 240 + ip * 4);
                    }
                    outSegyFile.write(byteBuf, 0, m);
                }
            }
            inSegyFile.close();
            outSegyFile.close();
        } catch (Exception e) {
            Debug.printStackTrace(e);
            Debug.closeQuietly(inSegyFile);
            Debug.closeQuietly(outSegyFile);
            shiftSegyFileName = null;
            return false;
        }
        return true;
    }

    /**
     * Like createSegyTime2 but treats each panel value as a gradient: every trace gets its own
     * velocity ramp starting at the model velocity at that trace's layer. The output time step is
     * fixed from dz rather than a velocity. The existing output file is deleted first; returns
     * false on any I/O error.
     */
    public boolean createSegyTime3(String shiftSegyFileName, Line line, float line_dx, float[][] model, float model_x0, float model_z0, float model_dx, float model_dz) {
        //a common shot record, v-model version
        File file = new File(shiftSegyFileName);
        if (file.exists()) {
            file.delete();
        }

        float[] vmod = new float[nSamples];

        float[] inData = new float[nSamples];
        float[] outData = new float[nSamples];

        float[] indexY = getTraceLayerY(line, line_dx);
        int[] index = getTraceLayerIndex(indexY);

        float[] modelVelocity = getTraceLayervelocity(indexY, model, model_x0, model_z0, model_dx, model_dz);

        float vv;
        float v, v0, v1, v2;
        vv = Float.MAX_VALUE;
        for (int ir = 0; ir < nReceiver; ir++) {
            v1 = modelVelocity[ir];
            v2 = v1 + velocity[0] * dz * (nSamples - index[ir]);
            if (v2 < airVelocity) {
                v2 = airVelocity;
            }
            v = (v1 + v2) / 2;
            if (vv > v) {
                vv = v; //interval velocity for mute, DMO..
            }
        }
        // With dz 2 this is 0.002 seconds; after rounding to whole milliseconds it cannot go below
        // 0.001.
        float dtt = dz / 1000; //always use a fixed dtt

        //round to milliseconds if dtt is less than 0.01, loss of decimal!!!
        dtt = Math.round(dtt * 1000) / 1000f;
        if (dtt < 0.001f) {
            dtt = 0.001f;
        }
        TraceConversionTD traceConversion = new TraceConversionTD();
        RandomAccessFile inSegyFile = null;
        RandomAccessFile outSegyFile = null;
        try {
            inSegyFile = new RandomAccessFile(segyFileName, "r");
            outSegyFile = new RandomAccessFile(shiftSegyFileName, "rw");
            int is, ir, ip, indx, nz;
            int m = 240 + nSamples * 4;
            byte[] byteBuf = new byte[Math.max(3600, m)]; //use big buffer
            inSegyFile.read(byteBuf, 0, 3600);
            ByteUtil.putInt(line.id, byteBuf, 3364); //line ID
            ByteUtil.putInt((int) (dtt * 1000 * 1000), byteBuf, 3368); //time interval, microseconds
            outSegyFile.write(byteBuf, 0, 3600); //copy file header

            float gradient;
            for (is = 0; is < nShot; is++) {
                listener.statusUpdate((1.0f + is) / nShot);
                gradient = velocity[is];
                // The ramp is rebuilt per trace because the starting velocity differs for each
                // receiver.
                for (ir = 0; ir < nReceiver; ir++) {
                    v0 = modelVelocity[ir];
                    for (ip = 0; ip < nSamples; ip++) {
                        // vmod[0] pairs with the shifted layer sample, so the ramp starts at the
                        // model velocity at the layer; with v0 1800, gradient 0.5 and dz 2, sample
                        // 100 gets 1900.
                        vmod[ip] = v0 + gradient * dz * ip;
                        if (vmod[ip] < airVelocity) {
                            vmod[ip] = airVelocity;
                        }
                    }

                    inSegyFile.read(byteBuf, 0, m);
                    indx = index[ir];
                    for (ip = indx; ip < nSamples; ip++) {
                        inData[ip - indx] = ByteUtil.getFloat(byteBuf, 240 + ip * 4);
                        outData[ip - indx] = 0; ///must clear
                    }
                    nz = nSamples - indx;
                    d2tConversion(traceConversion, inData, nz, dz, outData, nz, dtt, vmod, nSamples, dz);
                    for (ip = indx; ip < nSamples; ip++) {
                        ByteUtil.putFloat(outData[ip - indx], byteBuf, 240 + ip * 4);
                    }
                    outSegyFile.write(byteBuf, 0, m);
                }
            }
            inSegyFile.close();
            outSegyFile.close();
        } catch (Exception e) {
            Debug.printStackTrace(e);
            Debug.closeQuietly(inSegyFile);
            Debug.closeQuietly(outSegyFile);
            shiftSegyFileName = null;
            return false;
        }
        return true;
    }

    /**
     * Like createSegyTime2, but a trace can cross the object layer several times. Each point found
     * in that trace starts its own conversion from its sample down, and all conversions read the
     * untouched trace. Samples between the first and last point that are not inside the object
     * layer are then put back. No model is passed, so only sample indexes are set on the points.
     */
    public boolean createSegyTime2_objectlayer(String shiftSegyFileName, Line line, LayerDoc doc, float[][] model, float model_x0, float model_z0, float model_dx, float model_dz) {
        //a common shot record, v/g version
        File file = new File(shiftSegyFileName);
        if (file.exists()) {
            file.delete();
        }

        float[] vmod = new float[nSamples];

        float[] inData = new float[nSamples];
        float[] outData = new float[nSamples];

        ArrayList[] pointsList = getTraceObjectLayerY(line, doc);
        int[] nIndexY = setTraceObjectLayerIndex(pointsList, null, model_x0, model_z0, model_dx, model_dz);

        //get time interval of shift SEGY
        float dtt = dz * 2 / velocity[0]; //sec

        //round to milliseconds if dtt is less than 0.01, loss of decimal!!!
        dtt = Math.round(dtt * 1000) / 1000f;
        if (dtt < 0.001f) {
            dtt = 0.001f;
        }
        TraceConversionTD traceConversion = new TraceConversionTD();
        RandomAccessFile inSegyFile = null;
        RandomAccessFile outSegyFile = null;
        try {
            inSegyFile = new RandomAccessFile(segyFileName, "r");
            outSegyFile = new RandomAccessFile(shiftSegyFileName, "rw");
            int is, ir, ip, indx, nz;
            int m = 240 + nSamples * 4;
            // Keeps the unmodified trace so every conversion and the restore step read the
            // original samples.
            byte[] byteBuf0 = new byte[m]; //only for one trace, not for whole SEGY
            byte[] byteBuf = new byte[Math.max(3600, m)]; //use big buffer
            inSegyFile.read(byteBuf, 0, 3600);

            ByteUtil.putInt(line.id, byteBuf, 3364); //line ID
            ByteUtil.putInt((int) (dtt * 1000 * 1000), byteBuf, 3368); //time interval, microseconds
            outSegyFile.write(byteBuf, 0, 3600); //copy file header
            float vel;
            for (is = 0; is < nShot; is++) {
                listener.statusUpdate((1.0f + is) / nShot);
                vel = velocity[is];

                //set velocity model for depth to time conversion
                Arrays.fill(vmod, vel);

                for (ir = 0; ir < nReceiver; ir++) {
                    inSegyFile.read(byteBuf, 0, m);
                    System.arraycopy(byteBuf, 0, byteBuf0, 0, m);

                    ArrayList pp = pointsList[ir];
                    // Points are applied in list order, so a later point overwrites the deeper
                    // samples written for earlier ones.
                    for (int i = 0; i < nIndexY[ir]; i++) {
                        Point p = (Point) pp.get(i);
                        indx = p.ip;
                        for (ip = indx; ip < nSamples; ip++) {
                            inData[ip - indx] = ByteUtil.getFloat(byteBuf0, 240 + ip * 4);
                            outData[ip - indx] = 0; ///must clear
                        }
                        nz = nSamples - indx;
                        d2tConversion(traceConversion, inData, nz, dz, outData, nz, dtt, vmod, nSamples, dz);
                        for (ip = indx; ip < nSamples; ip++) {
                            ByteUtil.putFloat(outData[ip - indx], byteBuf, 240 + ip * 4);
                        }
                    }

                    //restore original samples between the first and last layer points that lie outside the object layer
                    if (nIndexY[ir] > 1) {
                        Point p = (Point) pp.get(0);
                        int indx1 = p.ip;
                        p = (Point) pp.get(nIndexY[ir] - 1);
                        int indx2 = p.ip;
                        float x = xMin + dx * ir;
                        float z;
                        for (int iz = indx1 + 1; iz < indx2; iz++) {
                            z = zMin + dz * iz;
                            if (!doc.objectdoc.inObjectLayer(x, z, line)) {
                                for (int j = 0; j < 4; j++) {
                                    byteBuf[240 + iz * 4 + j] = byteBuf0[240 + iz * 4 + j];
                                }
                            }
                        }
                    }
                    outSegyFile.write(byteBuf, 0, m);

                }
            }
            inSegyFile.close();
            outSegyFile.close();
        } catch (Exception e) {
            Debug.printStackTrace(e);
            Debug.closeQuietly(inSegyFile);
            Debug.closeQuietly(outSegyFile);
            shiftSegyFileName = null;
            return false;
        }
        return true;
    }

    /**
     * Object-layer version of createSegyTime3: each layer point in a trace converts from its own
     * sample down with a ramp starting at its model velocity p.v. The output time step comes from
     * the slowest mean velocity over all points. Samples between the first and last point outside
     * the object layer are restored from the original trace.
     */
    public boolean createSegyTime3_objectlayer(String shiftSegyFileName, Line line, LayerDoc doc, float[][] model, float model_x0, float model_z0, float model_dx, float model_dz) {
        //a common shot record, v-model version
        File file = new File(shiftSegyFileName);
        if (file.exists()) {
            file.delete();
        }

        float[] vmod = new float[nSamples];
        float[] inData = new float[nSamples];
        float[] outData = new float[nSamples];

        ArrayList[] pointsList = getTraceObjectLayerY(line, doc);
        // Passing the model here fills p.v, which both the time-step scan below and the ramps
        // need.
        int[] nIndexY = setTraceObjectLayerIndex(pointsList, model, model_x0, model_z0, model_dx, model_dz);

        float vv;
        float v, v1, v2;
        vv = Float.MAX_VALUE;
        // vv is the smallest mean of p.v and the ramp end at the last sample, floored at
        // airVelocity; p.v 1500, first panel value 0.5, dz 2 and 1000 samples below give 2500, a
        // mean of 2000 and dtt 0.002. With no points vv stays at Float.MAX_VALUE and dtt is
        // clamped to 0.001.
        for (int ir = 0; ir < nReceiver; ir++) {
            ArrayList pp = pointsList[ir];
            int np = pp.size();
            for (int i = 0; i < np; i++) {
                Point p = (Point) pp.get(i);
                v1 = p.v;
                v2 = v1 + velocity[0] * dz * (nSamples - p.ip);
                if (v2 < airVelocity) {
                    v2 = airVelocity;
                }
                v = (v1 + v2) / 2;
                if (vv > v) {
                    vv = v; //interval velocity for mute, DMO..
                }
            }
        }

        //get time interval of shift SEGY
        float dtt = dz * 2 / vv; //sec

        //round to milliseconds if dtt is less than 0.01, loss of decimal!!!
        dtt = Math.round(dtt * 1000) / 1000f;
        if (dtt < 0.001f) {
            dtt = 0.001f;
        }
        TraceConversionTD traceConversion = new TraceConversionTD();
        RandomAccessFile inSegyFile = null;
        RandomAccessFile outSegyFile = null;
        try {
            inSegyFile = new RandomAccessFile(segyFileName, "r");
            outSegyFile = new RandomAccessFile(shiftSegyFileName, "rw");
            int is, ir, ip, indx, nz;
            int m = 240 + nSamples * 4;
            // Both buffers use the larger size, though only the first m bytes are used per trace.
            byte[] byteBuf0 = new byte[Math.max(3600, m)]; //use big buffer
            byte[] byteBuf = new byte[Math.max(3600, m)]; //use big buffer
            inSegyFile.read(byteBuf, 0, 3600);
            ByteUtil.putInt(line.id, byteBuf, 3364); //line ID
            ByteUtil.putInt((int) (dtt * 1000 * 1000), byteBuf, 3368); //time interval, microseconds
            outSegyFile.write(byteBuf, 0, 3600); //copy file header

            float gradient;
            for (is = 0; is < nShot; is++) {
                listener.statusUpdate((1.0f + is) / nShot);
                gradient = velocity[is];
                for (ir = 0; ir < nReceiver; ir++) {
                    inSegyFile.read(byteBuf, 0, m);
                    System.arraycopy(byteBuf, 0, byteBuf0, 0, m);

                    ArrayList pp = pointsList[ir];
                    for (int i = 0; i < nIndexY[ir]; i++) {
                        Point p = (Point) pp.get(i);
                        // The ramp depends on the point, so it is rebuilt for each point of each
                        // trace.
                        for (ip = 0; ip < nSamples; ip++) {
                            vmod[ip] = p.v + gradient * dz * ip;
                            if (vmod[ip] < airVelocity) {
                                vmod[ip] = airVelocity;
                            }
                        }

                        indx = p.ip;
                        for (ip = indx; ip < nSamples; ip++) {
                            inData[ip - indx] = ByteUtil.getFloat(byteBuf0, 240 + ip * 4);
                            outData[ip - indx] = 0; ///must clear
                        }
                        nz = nSamples - indx;
                        d2tConversion(traceConversion, inData, nz, dz, outData, nz, dtt, vmod, nSamples, dz);
                        for (ip = indx; ip < nSamples; ip++) {
                            ByteUtil.putFloat(outData[ip - indx], byteBuf, 240 + ip * 4);
                        }
                    }

                    //restore original samples between the first and last layer points that lie outside the object layer
                    if (nIndexY[ir] > 1) {
                        Point p = (Point) pp.get(0);
                        int indx1 = p.ip;
                        p = (Point) pp.get(nIndexY[ir] - 1);
                        int indx2 = p.ip;
                        float x = xMin + dx * ir;
                        float z;
                        for (int iz = indx1 + 1; iz < indx2; iz++) {
                            z = zMin + dz * iz;
                            if (!doc.objectdoc.inObjectLayer(x, z, line)) {
                                for (int j = 0; j < 4; j++) {
                                    byteBuf[240 + iz * 4 + j] = byteBuf0[240 + iz * 4 + j];
                                }
                            }
                        }
                    }
                    outSegyFile.write(byteBuf, 0, m);
                }
            }
            inSegyFile.close();
            outSegyFile.close();
        } catch (Exception e) {
            Debug.printStackTrace(e);
            Debug.closeQuietly(inSegyFile);
            Debug.closeQuietly(outSegyFile);
            shiftSegyFileName = null;
            return false;
        }
        return true;
    }

    /**
     * Reorders the arguments for z2tConversion, which takes the time output first, then the depth
     * input, then the velocity model.
     */
    private void d2tConversion(TraceConversionTD traceConversion, float[] zdata, int nz, float dz, float[] tdata, int nt, float dt, float[] vmod, int mnz, float mdz) {
        traceConversion.z2tConversion(tdata, nt, dt, zdata, nz, dz, vmod, mnz, mdz);
    }

    /**
     * Sets the horizontal range for the given line and, for multi-panel files, rebuilds semblance0
     * and semblance. The steps must run in order: read energies, regrid to even velocity steps,
     * interpolate onto the fixed grid, smooth, then normalize for display. Returns false only when
     * reading the traces fails.
     */
    public boolean setHorizonSemblance(Line line, VelmodDoc doc) {
        this.line = line;
        if(line==null) {
            //bottom line of all lines
            xhMin = doc.xMin;
            xhMax = doc.xMax;
            return true;
        }

        // For line type 3 the range runs from 0 to the d value of the last view point; for other
        // types it uses the document extent.
        if (line.lineType == 3) {
            int n = line.getViewPointCount();
            Point p = line.getViewPoint(n-1);
            xhMin = 0;
            xhMax = p.d;
        } else {
            xhMin = doc.xMin;
            xhMax = doc.xMax;
        }

        if (nShot > 1) {
            //read horizon traces
            if (!readHorizonData(line)) {
                return false;
            }
            //resample onto a regular velocity grid
            if (!constantInterval) {
                // setSemblance assumes the panel axis is evenly spaced in velocity, so uneven
                // values are resampled first.
                setTraceDataToGrid();
            }

            setSemblance(); // interpolate grid
            // Smooths the base grid in place before updateAmplitude copies it.
            doc.smoothModel(semblance0, semblance0.length, semblance0[0].length, 2, 2);
            updateAmplitude(); //maximum
            listener.statusUpdate(0, "");
        }
        return true;
    }

    /**
     * For each horizon point, averages the squared samples in a window around the point's depth
     * for the matching trace in every panel. For line type 2 it walks the real points and uses
     * view points for the stretch starting one before the real point whose x matches view point 1.
     * Points whose x or window fall outside the data stay at zero.
     */
    private boolean readHorizonData(Line line) {
        listener.statusUpdate(0.0f, "Wait, loading SEGY data...");
        Point p;
        int np = 0;
        if(line.lineType==2) {
            np = line.getRealPointCount();
        } else {
            np = line.getViewPointCount();
        }
        try {
            // Window in samples: with slideWindow 40, shiftWindow 5 and dz 2, h1 is 7 above and h2
            // is 12 below, so 20 samples in all before clamping.
            int h1 = (int)((parms.slideWindow/2f - parms.shiftWindow)/dz);
            int h2 = (int)((parms.slideWindow/2f + parms.shiftWindow)/dz);

            // The array is reused when the point count matches and cleared, so skipped points
            // always read as zero.
            if(np!=horizonTraceData.length) {
                horizonTraceData = new float[np][nShot];
            } else {
                for(int ip=0; ip<np; ip++) {
                    for(int is=0; is<nShot; is++) {
                        horizonTraceData[ip][is] = 0;
                    }
                }
            }

            p = null;

            int ii1 = 0, ii2 = 0, nn;
            Point pr = null;

            if(line.lineType==2) {
                p = line.getViewPoint(1);
                for(int i=0; i<np; i++) {
                    pr = line.getRealPoint(i);
                    if(Math.abs(p.x - pr.x)<0.0001f) {
                        ii1 = i - 1;
                        break;
                    }
                }
                nn = line.getViewPointCount();
                ii2 = ii1 + nn - 1;
            }

            for(int ip = 0; ip < np; ip++) {
                listener.statusUpdate((1.0f + ip) / np);
                if(line.lineType==2) {
                    if(ii1<=ip && ip<=ii2) {
                        p = line.getViewPoint(ip-ii1);
                    } else {
                        p = line.getRealPoint(ip);
                    }
                } else {
                    p = line.getViewPoint(ip);
                }
                // Rounded to the nearest receiver; xMin + 2.6 * dx maps to receiver 3.
                int ir = Math.round((p.x - xMin)/dx);
                if(ir<0 || ir>=nReceiver) continue; //out of range

                int tIndex = (int)((p.y - zMin) / dz);
                int tIndex1 = tIndex - h1;
                int tIndex2 = tIndex + h2;

                if(tIndex1<0) tIndex1 = 0;
                if(tIndex2>=nSamples) tIndex2 = nSamples - 1;
                if(tIndex2<0 || tIndex1>=nSamples) continue; //out of range

                int mm = tIndex2 - tIndex1 + 1;
                sampleRange.setRange(tIndex1, tIndex2);

                int is, j, k;
                float[] temp;
                float m;
                for(is=0; is<nShot; is++) {
                    // k is the 0-based trace index of receiver ir in panel is.
                    k = ir + is * nReceiver;
                    reader.process(k, sampleRange, traceData);
                    temp = traceData.getSamples();
                    m = 0;
                    for(j=0; j<mm; j++) {
                        m += temp[j]*temp[j]; //energy summation
                    }
                    // Dividing by the window length keeps energies comparable where clamping
                    // shortened the window.
                    horizonTraceData[ip][is] = m/mm;
                }
            }
        } catch (Exception e) {
            Debug.printStackTrace(e);
            listener.statusUpdate(0, "");
            return false;
        }
        return true;
    }

    /**
     * Bilinearly resamples horizonTraceData onto the semblance0 grid by proportional position.
     * With 51 points and 401 rows, rx is 0.125, so row 10 falls at 1.25, using points 1 and 2 with
     * weight 0.25. Needs at least two points and two panels so that ix + 1 and iy + 1 exist.
     */
    private void setSemblance() {
        int nx1 = semblance0.length;
        int ny1 = semblance0[0].length;
        int nx2 = horizonTraceData.length; //horizon points
        int ny2 = horizonTraceData[0].length; //shots
        int ix, iy, ix1, iy1;
        float xx, yy;
        float rx = (float) (nx2 - 1) / (nx1 - 1);
        float ry = (float) (ny2 - 1) / (ny1 - 1);

        float z1,z2,z3,z4,z;

        // Column positions and weights are the same for every row, so they are computed once.
        int[] yInt = new int[ny1];
        float[] yFloat = new float[ny1];

        //bilinear interpolation
        for (iy1 = 0; iy1 < ny1; iy1++) {
            yy = ry * iy1;
            iy = (int) yy;
	    if(iy >= ny2 - 1) iy = ny2 - 2;
            yInt[iy1] = iy;
            yFloat[iy1] = yy - iy;
        }

        for (ix1 = 0; ix1 < nx1; ix1++) {
            listener.statusUpdate((1.0f + ix1) / nx1);
            xx = rx * ix1;
            ix = (int) (rx * ix1);
            // Clamping to nx2 - 2 keeps ix + 1 in range; for the last row the fraction becomes 1,
            // which gives exactly the last point's value.
            if (ix >= nx2 - 1) {
                ix = nx2 - 2;
            }
            xx = xx - ix;
            for (iy1 = 0; iy1 < ny1; iy1++) {
                iy = yInt[iy1];
                yy = yFloat[iy1];
                z1 = horizonTraceData[ix][iy];
                z2 = horizonTraceData[ix + 1][iy];
                z3 = horizonTraceData[ix + 1][iy + 1];
                z4 = horizonTraceData[ix][iy + 1];
                z = (1 - xx) * (1 - yy) * z1 + xx * (1 - yy) * z2 + xx * yy * z3 + (1 - xx) * yy * z4;
                semblance0[ix1][iy1] = z;
            }
        }
    }

    /**
     * Replaces the panel axis with evenly spaced velocities vMin + dv * i, interpolating each
     * point's energy between the two panels that bracket the target, assuming values rise with
     * panel index. For values 1000, 1200, 2000 the targets are 1000, 1500, 2000; 1500 lies between
     * 1200 and 2000 with weight 0.375.
     */
    private void setTraceDataToGrid() {
        // horizonTraceData[npoint][nShot]
        int nx = horizonTraceData.length;
        int ny = horizonTraceData[0].length;
        int i;
        float[][] gridTraceData = new float[nx][ny];
        int[] indexes = new int[ny];
        float[] vv = new float[ny];
        float v, v1, v2;
        for (i = 0; i < ny; i++) {
            v = vMin + dv * i;
            vv[i] = v;
            // The top target uses the last interval with weight 1, which yields the last panel's
            // energy.
            if (v >= vMax) {
                indexes[i] = ny - 1;
                continue;
            }
            for (int j = 1; j < ny; j++) {
                v1 = velocity[j - 1];
                v2 = velocity[j];
                if (v1 <= v && v <= v2) {
                    indexes[i] = j;
                    break;
                }
            }
        }
        int index;
        float a1, a2;
        for (int ip = 0; ip < nx; ip++) {
            for (int is = 0; is < ny; is++) {
                index = indexes[is];
                v1 = velocity[index - 1];
                v2 = velocity[index];
                a1 = horizonTraceData[ip][index - 1];
                a2 = horizonTraceData[ip][index];
                gridTraceData[ip][is] = a1 + (vv[is] - v1) * (a2 - a1) / (v2 - v1);
            }
        }
        horizonTraceData = gridTraceData;
    }

    /**
     * Scales each row separately to 0..100 with its own maximum but the global minimum, so rows
     * keep a common zero. With global minimum 2 and row maximum 12, r is 10 and a value of 7
     * becomes 50; a flat row only has the minimum subtracted.
     */
    private void traceMax() {
        // normalized for each row, using the global minimum
        float min, max;
        int j, i;
        int nt, np;
        float r;
        min = semblance[0][0];
        nt = semblance.length;
        np = semblance[0].length;
        for (j = 0; j < nt; j++) {
            for (i = 0; i < np; i++) {
                if (min > semblance[j][i]) {
                    min = semblance[j][i];
                }
            }
        }

        // normalize each row, maximum 100, minimum 0
        for (j = 0; j < nt; j++) {
            max = semblance[j][0];
            for (i = 0; i < np; i++) {
                if (max < semblance[j][i]) {
                    max = semblance[j][i];
                }
            }
            r = 1;
            if (max - min > 0) {
                r = 100 / (max - min);
            }
            for (i = 0; i < np; i++) {
                semblance[j][i] = (semblance[j][i] - min) * r;
            }
        }
    }

    /**
     * Scales the whole grid to 0..100 with one minimum and maximum; a flat grid only has the
     * minimum subtracted.
     */
    private void maximum() {
        // normalized over all semblance
        float min, max;
        int j, i;
        int nt, np;
        float r;
        min = semblance[0][0];
        max = semblance[0][0];
        nt = semblance.length;
        np = semblance[0].length;
        for (j = 0; j < nt; j++) {
            for (i = 0; i < np; i++) {
                if (min > semblance[j][i]) {
                    min = semblance[j][i];
                }
                if (max < semblance[j][i]) {
                    max = semblance[j][i];
                }
            }
        }

        // maximum 100, minimum 0
        r = 1;
        if (max - min > 0) {
            r = 100 / (max - min);
        }
        for (j = 0; j < nt; j++) {
            for (i = 0; i < np; i++) {
                semblance[j][i] = (semblance[j][i] - min) * r;
            }
        }
    }

    /**
     * Both grids are allocated with the same size in loadSEGY, so indexing semblance0 with
     * semblance's bounds stays in range.
     */
    private void copySemblance() {
        int nt = semblance.length;
        int np = semblance[0].length;
        for (int i = 0; i < nt; i++) {
            for (int j = 0; j < np; j++) {
                semblance[i][j] = semblance0[i][j];
            }
        }
    }

    /**
     * Rebuilds semblance from semblance0 each time so scaling never builds up across calls. A
     * scale within 1% of 1 is skipped; otherwise values are multiplied and capped at 100 only from
     * above, so 80 at a scale of 1.5 becomes 100.
     */
    public void updateAmplitude() {
        copySemblance();
        if (parms.traceMaximum == 1) {
            traceMax();
        } else {
            maximum();
        }
        float r = parms.velocityPanelScale; // scale*100% for display
        if (Math.abs(r - 1.) > 0.01) { // it is not 100%
            int nt = semblance.length;
            int np = semblance[0].length;
            for (int i = 0; i < nt; i++) {
                for (int j = 0; j < np; j++) {
                    semblance[i][j] *= r;
                    if (semblance[i][j] > 100) {
                        semblance[i][j] = 100;
                    }
                }
            }
        }
    }

    /**
     * Returns the semblance cell that holds horizontal position x and velocity y, clamping both to
     * the grid. With xhMin 0, xhMax 1000 and 400 rows, x = 250 maps to row 100.
     */
    public float getAmplitude(float x, float y) {
        if(semblance==null) return 0;

        //get velocity panel energy
        int nt = semblance.length;
        int np = semblance[0].length;

        //nearest grid cell
        int it, ip;
        it = (int) ((x - xhMin) * nt / (xhMax - xhMin));
        ip = (int) ((y - vMin) * np / (vMax - vMin));

        if(ip<0) ip = 0;
        else if(ip>=np) ip = np - 1;

        if(it<0) it = 0;
        else if(it>=nt) it = nt - 1;

        return semblance[it][ip];
    }

    /**
     * Returns the current panel's sample at a depth position, or 0 outside the panel extent. start
     * is 1-based, so with start 97 and x = xMin + 3 * dx the reader gets 0-based trace 99. The
     * whole trace is read on each call.
     */
    public float getTraceAmplitude(float x, float y) {
        if(x<xMin || x>xMax || y<zMin || y>zMax) {
            return 0;
        }

        int ir = (start - 1) + (int)((x - xMin)/dx);
        int it = (int) ((y - zMin)/dz);

        if(ir<0) ir = 0;
        else if(ir>=nReceiver*nShot) ir = nReceiver*nShot - 1;

        if(it<0) it = 0;
        else if(it>=nSamples) it = nSamples - 1;

        reader.process(ir, null, tdata);
        float[] src = tdata.getSamples();
        return src[it];
    }

    /**
     * Velocity grid step shown to the user, one tenth of the panel value range.
     */
    public float getGridSizeV() {
        return (vMax-vMin)/10;
    }

    /**
     * Writes the layer into the headers of the given file opened read-write: the line ID into the
     * file header, and for each trace of the first panel the layer depth divided by the coordinate
     * scaler and the model velocity. setParameters runs first and replaces this document's header
     * fields and panel values with those of that file.
     */
    public boolean setLayerIntoSegy(VelmodDoc doc, Line line, String segyFileName) {
        if(!setParameters(segyFileName)) return false;

        // get layer index, trace header bytes 49-52
        float[] indexY = getTraceLayerY(line, doc.dx);
        float[] modelVelocity = getTraceLayervelocity(indexY, doc.phantomVelocity, doc.xMin, doc.zMin, doc.dx, doc.dz);

        int p, m, ir;
        float scaler;
        try {
            RandomAccessFile inSegyFile = new RandomAccessFile(segyFileName, "rw");
            m = 240 + nSamples*4;
            inSegyFile.seek(3364);
            inSegyFile.writeInt(line.id);

            for(ir=0; ir<nReceiver; ir++) {
                // Only the first nReceiver traces, the first panel, get the layer values.
                p = 3600 + m * ir;
                // The scaler at trace offset 68 is decoded like the coordinate scaler; with -100
                // it becomes 0.01, so a depth of 12.5 is stored as 1250.
                inSegyFile.seek(p+68);
                scaler = inSegyFile.readShort();
                if (scaler == 0) {
                    scaler = 1;
                } else if (scaler < 0) {
                    scaler = -1 / scaler;
                }
                inSegyFile.seek(p+48);
                inSegyFile.writeInt((int)(indexY[ir]/scaler));
                inSegyFile.seek(p+92);
                // The velocity is cast to short, so the fraction is dropped.
                inSegyFile.writeShort((short)modelVelocity[ir]);
            }
            inSegyFile.close();
        } catch (Exception e) {
            Debug.printStackTrace(e);
            return false;
        }
	return true;
    }

    /**
     * Reads the line ID that the createSegyTime methods write at byte 3364; returns -1 if the file
     * cannot be read.
     */
    public int getShiftSegyLayerID(String shiftSegyFileName) {
        RandomAccessFile inSegyFile = null;
        try {
            inSegyFile = new RandomAccessFile(shiftSegyFileName, "r");
            inSegyFile.seek(3364);
            int id = inSegyFile.readInt();
            inSegyFile.close();
            return id;
        } catch (Exception e) {
            Debug.printStackTrace(e);
            Debug.closeQuietly(inSegyFile);
            return -1;
        }
    }

    /**
     * Progress sink: the value is a fraction from 0 to 1, and the two-argument form also sets a
     * label, with 0 and an empty label used to reset it.
     */
    public interface Listener {

        void statusUpdate(float valueV, String labelV);

        void statusUpdate(float valueV);
    }
}
