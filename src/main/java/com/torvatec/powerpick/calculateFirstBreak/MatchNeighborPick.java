/*
 * Builds first-break pick grids for a SEG-Y file laid out as ny shots of nx traces, stored shot
 * after shot. calculate turns seeded picks into a grid[trace][shot] and spreads each positive time
 * onto its unpicked neighbours, reading trace headers as it goes. readTraceIds returns the first
 * header int of every trace in the same layout. autoPicker and autoPicking both start from seed
 * times in flat arrays indexed trace + shot*nx, fill gaps with a tracking picker, and write the
 * grid as text. Their offsets assume a 240-byte header plus 4-byte samples per trace.
 */
package com.torvatec.powerpick.calculateFirstBreak;

import com.torvatec.powerpick.PickRegister;
import com.torvatec.powerpick.PowerPickListener;
import com.torvatec.powerpick.UpdateTraceFile;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.segy.Trace;
import com.torvatec.segyheaderviewer.SEGYData;
import com.torvatec.segyheaderviewer.TraceHeader;
import com.torvatec.tomoplus.timepicker.TimePickerDoc;
import com.torvatec.tomoplus.timepicker.TrackingPicker;
import com.torvatec.tomoplus.timepicker.TrackingPickerShot;
import com.torvatec.util.Debug;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Vector;

public class MatchNeighborPick {
    /**
     * Returns {nx, ny, grid}, with grid[trace][shot] holding a pick time or missingValue. Seeds
     * are gathered shot by shot first, and the SEG-Y file is then read to spread them.
     */
    public static Object[] calculate(String segyFileName, String pickFileName, PowerPickListener listener, TimePickerDoc pickInfo)
    throws IOException, Exception {
        // Filled by readPickInfo with one array of seed sequence numbers per seeded shot; the
        // index counter below walks it in step with the flagged shots.
        Vector<int[]> shotPick = new Vector<int[]>();
        Vector<int[]> offsetPick = new Vector<int[]>();
        // Being negative, this is also what calculateNeighborValue treats as a cell it may fill.
        float missingValue = -0.001f;
        boolean[][] seedInfo = PickRegister.readPickInfo(pickFileName, shotPick, offsetPick);
        int nx = seedInfo[1].length;
        int ny = seedInfo[0].length;
        int index = 0;
        float[][] data = new float[nx][ny];
        // The loop runs over trace positions and replaces each row of the two-dimensional
        // allocation with a new array filled with missingValue.
        for (int iy=0; iy<nx; iy++) {
            data[iy] = new float[ny];
            Arrays.fill(data[iy], missingValue);
        }
        
        float[] moveout = listener.getMoveoutValues();
        UpdateTraceFile updater = new UpdateTraceFile();
        for (int i=0; i<ny; i++) {
            if (seedInfo[0][i]) {
                Trace[] traces = updater.getShotTraceWithMoveout(i, moveout[0], moveout[1], moveout[2], moveout[3], pickInfo);
                // The k-th entry of shotPick is paired with the k-th shot whose flag is set.
                int[] seeds = shotPick.get(index);
                for (int j=0; j<traces.length; j++) {
                    // A trace whose sequence number is not among this shot's seeds still takes its
                    // slot, but with missingValue. Only seeded traces carry a positive time into
                    // the grid.
                    if (!PickRegister.findMatchIndex(traces[j].seqNum, seeds)) {
                        traces[j].time = missingValue;
                    }
                    data[traces[j].traceID][i] = traces[j].time;
                }
                index++;
            }
        }
        updater.close();
        Debug.logger.info("The number of shots containing seeds is "+index);
        
        RandomAccessFile segyFile = new RandomAccessFile(segyFileName, "r");
        try {
        // Byte 3220 is the samples-per-trace field of the SEG-Y binary header. Each trace then
        // takes 240 header bytes plus 4 per sample, e.g. 1000 samples give 4240 bytes.
        segyFile.seek(3220);
        int numSamples = segyFile.readUnsignedShort();
        long bytesPerTrace = 240 + 4*numSamples;

        segyFile.seek(3716);
        // The value is divided by 1e6 below, so a value of 2000 gives a rate of 0.002.
        int sampleRate = segyFile.readShort();
        float ratesecond = sampleRate/1e6f;
        segyFile.seek(3280);
        float shot_x = segyFile.readFloat();
        float shot_y = segyFile.readFloat();
        int seqnum = 0;
        long start = 0;
        // Each shot row is swept left to right and then right to left, so one positive time
        // reaches every negative cell of the row on both sides.
        for (int i=0; i<ny; i++) {
            if (listener != null)
                listener.statusUpdate( (1+i)/(float)ny);
            for (int j=0; j<nx; j++) {
                // Trace j of shot i starts at 3600 + (i*nx + j)*bytesPerTrace. A negative first
                // header int blanks the cell.
                segyFile.seek(3600+(i*nx+j)*bytesPerTrace);
                seqnum = segyFile.readInt();
                if (seqnum < 0)
                    data[j][i] = missingValue;
                else if (data[j][i] > 0) {
                    start = 3600+(i*nx+j)*bytesPerTrace + 240;
                    // Throws IOException when the pick's sample index reaches numSamples, which
                    // ends the whole calculation.
                    findAmplitude(segyFile, data[j][i], ratesecond, start, numSamples);
                    // Filled neighbours become positive, so the next j repeats the fill. For
                    // example, a lone pick at trace 3 fills traces 2 and 4..nx-1 going forward,
                    // then 1 and 0 going back, and also touches the adjacent shot columns.
                    calculateNeighborValue(data, i, j, nx, ny);
               }
            }
            
            //Traverse horizontally in the opposite direction
            for (int j=nx-1; j>=0; j--) {
                segyFile.seek(3600+(i*nx+j)*bytesPerTrace);
                seqnum = segyFile.readInt();
                if (seqnum < 0)
                    data[j][i] = missingValue;
                else if (data[j][i] > 0) {
                    start = 3600+(i*nx+j)*bytesPerTrace + 240;
                    findAmplitude(segyFile, data[j][i], ratesecond, start, numSamples);
                    calculateNeighborValue(data, i, j, nx, ny);
               }
            }
        }
        } finally {
            segyFile.close();
        }
        if (listener != null)
            listener.statusUpdate(0, " Ready");
        
        // Missing cells are scanned too, so min is at most -0.001 whenever any cell stayed
        // unpicked.
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (int i=0; i<nx; i++) {
            for (int j=0; j<ny; j++) {
                if (min > data[i][j])
                    min = data[i][j];
                if (max < data[i][j])
                    max = data[i][j];
            }
        }
        Debug.logger.info("Range of Auto Picks is ("+min+","+max+")");
        // nx and ny are boxed as Float so all three results travel in one Object array.
        return new Object[] {new Float(nx), new Float(ny), data};
    }
    
    /**
     * Copies data[j][i] into each of up to eight surrounding cells that are still negative, where
     * j is a trace bounded by nt and i is a shot bounded by ns. For example, 0.25 at (3,5)
     * replaces -0.001 at (4,5) but leaves 0.3 at (3,6), so existing picks win.
     */
    private static void calculateNeighborValue(float[][] data, int i, int j, int nt, int ns) {
        //look upwards  look downwards
        if (i>0 && data[j][i-1] < 0)
            data[j][i-1] = data[j][i];
        if (j>0 && data[j-1][i] < 0)
            data[j-1][i] = data[j][i];
        if (j<nt-1 && data[j+1][i] < 0)
            data[j+1][i] = data[j][i];
        if (i<ns-1 && data[j][i+1] < 0)
            data[j][i+1] = data[j][i];

        //look 4 side corners
        if (i>0 && j>0 && data[j-1][i-1] < 0)
            data[j-1][i-1] = data[j][i];
        if (j<nt-1 && i<ns-1 && data[j+1][i+1] < 0)
            data[j+1][i+1] = data[j][i];
        if (i>0 && j<nt-1 && data[j+1][i-1] < 0)
            data[j+1][i-1] = data[j][i];
        if (i<ns-1 && j>0 && data[j-1][i+1] < 0)
            data[j-1][i+1] = data[j][i];
    }

    /**
     * Truncates time/rate to a sample index, e.g. 0.1 at 0.002 gives 50, and rejects an index at
     * or past the trace end. It counts sign flips over samples 0..index-1, with zero counted as
     * non-positive. It returns that count and the amplitude of sample index.
     */
    private static Object[] findAmplitude(RandomAccessFile segyFile, float time, float rate, long start, int number) throws IOException {
        int index = (int)(time/rate);
        if (index >= number) throw new IOException("Wrong seed value!");
        int zerocrossing = 0;
        segyFile.seek(start);
        boolean positive = false;
        for (int i=0; i<index; i++) {
            boolean current = segyFile.readFloat() > 0;
            if (i == 0)
                positive = current;
            else if (current != positive) {
                positive = current;
                zerocrossing++;
            }
        }
        
        float temp = segyFile.readFloat();
        return new Object[] {zerocrossing, temp};
    }
    
    /**
     * Scans samples index-5..index+4, clipped to the trace, for a negative run followed by a
     * non-negative sample and returns the time of the last negative one; with no such pair it
     * returns index*rate. For example, index 50, samples 45-46 non-negative, 47-48 negative and 49
     * positive gives 48*0.002 = 0.096.
     */
    private static float matchAmplitude(RandomAccessFile segyFile, float time, float rate, long start, int number) throws IOException {
        int index = (int)(time/rate);
        int zeroindex = index;
        boolean findnegative = false;
        segyFile.seek(start+index*4L);
        float temp = 0;
        for (int i=-5; i<5; i++) {
            if ((index+i) >= 0 && (index+i) < number) {
                segyFile.seek(start+(index+i)*4L);
                temp = segyFile.readFloat();
                if (temp < 0)
                    findnegative = true;
                else if (findnegative) {
                    zeroindex = index+i-1;
                    break;
                }
            }
        }
        return zeroindex*rate;
    }
    
    /**
     * Returns traceSeqs[trace][shot], the first header int of every trace, sized by the two ints
     * at byte 3264. It returns null if the listener reports closed or any exception occurs. Here
     * nSamples is the whole trace length in bytes.
     */
    public static int[][] readTraceIds(String segyFileName, PowerPickListener listener) {
        try {
            RandomAccessFile segyFile = new RandomAccessFile(segyFileName, "r");
            try {
            segyFile.seek(3264);
            int nx = segyFile.readInt();
            int ny = segyFile.readInt();
            segyFile.seek(3220);
            long nSamples = 240+ 4*segyFile.readUnsignedShort();
            int[][] traceSeqs = new int[nx][ny];
            for (int i=0; i<ny; i++) {
                // Checked once per shot row, so a close takes effect between rows.
                if (listener != null && listener.isClosed())
                    return null;
                for (int j=0; j<nx; j++) {
                    segyFile.seek(3600+nSamples*(i*nx+j));
                    traceSeqs[j][i] = segyFile.readInt();
                }
            }
            return traceSeqs;
            } finally {
                segyFile.close();
            }
        } catch(Exception e) {
            if (listener != null)
                listener.statusUpdate(0, " Error, in reading trace seq id!");
            return null;
        }
    }
    
    /**
     * Fills an nx-by-ny time grid indexed trace + shot*nx from the seeds and writes it to
     * pick3DFileName. Only algorithmOption 1 or 3 runs tracking. For each pair of consecutive
     * seeded shots it fills gaps along both shots, then straight columns between them, then
     * slanted paths at the ends of their picked extents.
     */
    public static int autoPicker(String segyFileName, String mapFileName, String pick3DFileName,
            int nx, int ny, int nt, float dx, float dy, float dt, float x0, float y0, float t0,
            int nShotPick, int nOffsetPick, int[] shotPickIndex, int[] offsetPickIndex, float[] shotPickTime, float[] offsetPickTime,
            int algorithmOption, TrackingPicker trackerParam, PowerPickListener listener) throws IOException
    {

        int trackerType = trackerParam.trackerType; 
        float  trackerTraceLen = trackerParam.trackerTraceLen;
        float  trackerStep = trackerParam.trackerStep;
        float  trackerWindow = trackerParam.trackerWindow;
        int trackerTraces = trackerParam.trackerTraces;
        
        // -1000 marks an unpicked cell. isr flags seeds and gap fills only, since the column and
        // slant passes write times without setting it.
        float[] ttime = new float[nx*ny];
        Arrays.fill(ttime, -1000);
        boolean[] isr = new boolean[nx*ny];
        Arrays.fill(isr, false);
        int is = 0, it = 0, iis = 0;
        for (is=0; is<nShotPick; is++) {
            iis = shotPickIndex[is];
            for (it=0; it<nx; it++) {
                // shotPickTime holds nShotPick rows of nx times, row is belonging to shot
                // shotPickIndex[is]. Negative times are not seeds.
                if (shotPickTime[it+is*nx] < 0)
                    continue;
                ttime[it+iis*nx] = shotPickTime[it+is*nx];
                isr[it+iis*nx] = true;
            }
        }

        for (it=0; it<nOffsetPick; it++) {
            iis = offsetPickIndex[it];
            for (is=0; is<ny; is++) {
                // offsetPickTime holds nOffsetPick rows of ny times, each one trace position taken
                // across all shots.
                if (offsetPickTime[is+it*ny] < 0)
                    continue;
                ttime[iis+is*nx] = offsetPickTime[is+it*ny];
                isr[iis+is*nx] = true;
            }
        }
        // Reads seek to 3840 + n*tralen, which is the first sample of trace n past the 3600
        // file-header bytes and its own 240-byte header.
        long tralen = 240+nt*4;
        is = nx;
        if (ny > nx)
            is = ny;
        // Buffers take the longer of a shot row or a trace column, because the tracker runs along
        // both.
        float[] traces = new float[is*nt];
        float[] picks = new float[is];
        float[] xyz = new float[is*3];
        
        RandomAccessFile inSEGY = new RandomAccessFile(segyFileName, "r");
        byte[] trace = new byte[nt*4];
        // The view reads the raw bytes as big-endian, the ByteBuffer default, and the absolute
        // get(iik) does not depend on the buffer position.
        FloatBuffer fb = ByteBuffer.wrap(trace).asFloatBuffer();
        try {

        TrackingPicker tracker = new TrackingPicker();
        if (algorithmOption == 1 || algorithmOption==3) {
            //The seed points based auto-picking
            int done, total, ix1=0, ix2=0;
            int istart1, istart2, iend1, iend2, it0, it1=0, it2=0, iik;
            float sx=0, sy=0, sz=0;
            int is1, is2, izero;
            for (is=0; is<nShotPick-1; is++) {
                istart1 = istart2 = 0;
                iend1 = iend2 = nx-1;
                total = nShotPick*10;
                done = 0;

                is1 = shotPickIndex[is];
                is2 = shotPickIndex[is+1];
                for (int j=0; j<=is2-is1; j++) {
                    xyz[3*j] = 0;
                    xyz[3*j+1] = 0;
                    xyz[3*j+2] = 0;
                }
                ix1 = ix2 = -1;

                //Try to interpolate those picks
                for (int k=(is==0? 0:2); k<4; k++) {
                    ix1 = ix2 = -1;
                    for (it=1; it<nx-1; it++) {
                        //Locate the left and right boundary
                        int isx;
                        if (k<2)
                            isx = is1;
                        else
                            isx = is2;
                        // ix1 is the last flagged trace before an unflagged run and ix2 the first
                        // flagged trace after it. A run touching either end of the shot gets no
                        // pair here.
                        if (ix1 < 0) {
                            if (!isr[it+isx*nx] && isr[it+isx*nx-1])
                                ix1 = it-1;
                        } else {
                            if (ix2 < 0 && it>ix1 && isr[it+isx*nx] && !isr[it+isx*nx-1])
                                ix2 = it;
                        }

                        //Then interpolate those points if it is a new segment needed to be interpolated
                        if (ix1>=0 && ix2>=0) {
                            for (int j=ix1; j<=ix2; j++) {
                                // x is the offset from the middle trace times dx, e.g. trace 40 of
                                // 100 with dx 25 gives -250.
                                xyz[3*(j-ix1)] = (j-nx/2)*dx;
                                inSEGY.seek(3840+(j+(long)isx*nx)*tralen);
                                inSEGY.read(trace);
                                fb.rewind();
                                for (iik=0; iik<nt; iik++) {
                                    traces[iik+(j-ix1)*nt] = fb.get(iik);
                                }
                                picks[j-ix1] = ttime[isx*nx+j];
                            }

                            if (k%2==0) {
                                for (int j=ix1; j<=ix2; j++) {
                                    izero = 1;
                                    for (int i=0; i<nt; i++)
                                        if (traces[(j-ix1)*nt+i] != 0)
                                            izero = 0;

                                    if (izero == 1) {
                                        // For example, ix1=10 at 0.2, ix2=14 at 0.3 and j=12 give
                                        // (0.2*2+0.3*2)/4 = 0.25. The flag set here splits the gap
                                        // for the odd pass.
                                        ttime[isx*nx+j] = (picks[0]*(ix2-j)+picks[(ix2-ix1)]*(j-ix1))/(ix2-ix1);
                                        isr[isx*nx+j] = true;
                                    }
                                }
                                // Resetting both bounds lets the same sweep find the next gap
                                // further along.
                                ix1 = ix2 = -1;
                            } else {
                                tracker.run(0, ttime[ix1+isx*nx], picks.length, nt, dt, sx, sy, sz, picks, traces, xyz,
                                        trackerTraceLen, trackerStep, trackerWindow, trackerTraces, trackerType);
                                // The boundary times are restored after tracking, so only interior
                                // traces take tracker output.
                                picks[ix2-ix1] = ttime[ix2+isx*nx];
                                picks[0] = ttime[ix1+isx*nx];
                                for (int j=ix1+1; j<ix2; j++) {
                                    ttime[j+isx*nx] = picks[j-ix1];
                                    isr[j+isx*nx] = true;
                                }
                                ix1 = ix2 = -1;
                            }
                        }
                    }
                }

                //Pick seismic events in vertical direction
                for (it=0; it<nx; it++) {
                    // Only trace positions flagged in both shots get a column pass, which fills
                    // the shots strictly between them.
                    if (!isr[it+is1*nx] || !isr[it+is2*nx])
                        continue;
                    
                    done = -1;
                    // Progress is reported every nx/10 traces, e.g. nx=200 reports at is*10 +
                    // it/20.
                    if (it%(nx/10)==0 || it==nx-1)
                        done = is*10 + (it/(nx/10));
                    if (done > 0)
                        listener.statusUpdate(done/(float)total, " Wait, Picking First Breaks ...");

                    for (int j=is1; j<=is2; j++) {
                        // The j*0.001 term gives each shot in the column a distinct x while all
                        // share one trace offset.
                        xyz[3*(j-is1)] = (it-nx/2+j*0.001f)*dx;
                        inSEGY.seek(3840+(it+j*nx)*tralen);
                        inSEGY.read(trace);
                        fb.rewind();
                        for (iik=0; iik<nt; iik++)
                            traces[iik+(j-is1)*nt] = fb.get(iik);
                        picks[j-is1] = ttime[j*nx+it];
                    }

                    tracker.run(0, ttime[it+is1*nx], picks.length, nt, dt, sx, sy, sz, picks, traces, xyz,
                            trackerTraceLen, trackerStep, trackerWindow, trackerTraces, trackerType);
                    picks[is2-is1] = ttime[it+is2*nx];
                    picks[0] = ttime[it+is1*nx];
                    for (int j=is1+1; j<is2; j++)
                        ttime[j*nx+it] = picks[j-is1];
                }
    
                //At two seeds, start point is the left most traces of last segment
                //end point is the other side, right most traces of last segment
                for (it=0; it<nx; it++) {
                    if (isr[it+is1*nx])
                        iend1 = it;
                    if (isr[it+is2*nx])
                        iend2 = it;
                    if (isr[nx-1-it+is1*nx])
                        istart1 = nx-1-it;
                    if (isr[nx-1-it+is2*nx])
                        istart2 = nx-1-it;
                }
    
                //Interpolation between two seeds from start traces
                for (it=Math.min(istart1,istart2); it<=Math.max(istart1,istart2)-1; it++) {
                    it1 = istart1;
                    it2 = istart2;
                    if (istart1 > istart2)
                        it2 = it;
                    else
                        it1 = it;
    
                    for (int j=is1; j<=is2; j++) {
                        // Each shot j takes the rounded linear blend of it1 and it2, e.g. is1=0,
                        // is2=4, it1=10, it2=6 gives trace 8 at j=2.
                        it0 = (int)(0.5f+((float)((is2-j)*it1+(j-is1)*it2))/(is2-is1));
                        xyz[3*(j-is1)] = (it0-nx/2+j*0.001f)*dx;
                        inSEGY.seek(3840+(it0+j*nx)*tralen);
                        inSEGY.read(trace);
                        fb.rewind();
                        for (iik=0; iik<nt; iik++) {
                            traces[iik+(j-is1)*nt] = fb.get(iik);
                        }
                        // Only the path ends carry known times; -1000 leaves the interior for the
                        // tracker.
                        if  (j==is1 ||j==is2)
                            picks[j-is1] = ttime[j*nx+it0];
                        else
                            picks[j-is1] = -1000;
                    }
    
                    tracker.run(0, ttime[it2+is2*nx], picks.length, nt, dt, sx, sy, sz, picks, traces, xyz,
                            trackerTraceLen, trackerStep, trackerWindow, trackerTraces, trackerType);
                    picks[is2-is1] = ttime[it2+is2*nx];
                    picks[0] = ttime[it1+is1*nx];
    
                    for (int j=is1; j<=is2; j++) {
                        it0 = (int)(0.5f+((float)((is2-j)*it1+(j-is1)*it2))/(is2-is1));
                        // Results are written back along the same rounded path; the ends were
                        // restored to their stored times just above.
                        ttime[j*nx+it0] = picks[j-is1];
                    }
                }
    
                //Interpolation between two seeds from end traces
                for (it=Math.min(iend1,iend2); it<=Math.max(iend1,iend2)-1; it++) {
                    it1 = iend1;
                    it2 = iend2;
                    if (iend1 > iend2)
                        it1 = it;
                    else
                        it2 = it;
    
                    for (int j=is1; j<=is2; j++) {
                        it0 = (int)(0.5f+((float)((is2-j)*it1+(j-is1)*it2))/(is2-is1));
                        xyz[3*(j-is1)] = (it0-nx/2+j*0.001f)*dx;
                        inSEGY.seek(3840+(it0+(long)j*nx)*tralen);
                        inSEGY.read(trace);
                        fb.rewind();
                        for (iik=0; iik<nt; iik++)
                            traces[iik+(j-is1)*nt] = fb.get(iik);
                        if  (j==is1 || j==is2)
                            picks[j-is1] = ttime[j*nx+it0];
                        else
                            picks[j-is1] = -1000;
                    }
    
                    tracker.run(0, ttime[it2+is2*nx], picks.length, nt, dt, sx, sy, sz, picks, traces, xyz,
                            trackerTraceLen, trackerStep, trackerWindow, trackerTraces, trackerType);
                    picks[is2-is1] = ttime[it2+is2*nx];
                    picks[0] = ttime[it1+is1*nx];
    
                    for (int j=is1; j<=is2; j++) {
                        it0 = (int)(0.5f+((float)((is2-j)*it1+(j-is1)*it2))/(is2-is1));
                        ttime[j*nx+it0] = picks[j-is1];
                    }
                }
            }
        }
        } finally {
            inSEGY.close();
        }
        traces = null;
        xyz = null;
        picks = null;
    
        // The header line is nx ny dx dy x0 y0, followed by ny shot rows of nx times, wrapped
        // after every sixth value and at each row end.
        PrintWriter output = new PrintWriter(new FileWriter(pick3DFileName));
        output.println(nx+" "+ny+" "+dx+" "+dy+" "+" "+x0+" "+y0);
        for (int i=0; i<ny; i++) {
            for (int j=0; j<nx; j++) {
                output.print(ttime[i*nx+j]+" ");
                if ( (j+1)%6 == 0 || j ==nx-1)
                    output.println();
            }
        }
        output.close();
        ttime = null;
        isr = null;
        fb.clear();
        fb = null;
        trace = null;
        return 0;
    }


    /**
     * Picks each shot gather on its own with TrackingPickerShot, from the same seed arrays as
     * autoPicker, and writes the same text format. Seed cells are kept, and other cells take the
     * snapped pick or -0.001. trackerStep and trackerTraceLen are changed on the passed object.
     */
    public static int autoPicking(String segyFileName, String mapFileName, String pick3DFileName,
            int nx, int ny, int nt, float dx, float dy, float dt, float x0, float y0, float t0,
            int nShotPick, int nOffsetPick, int[] shotPickIndex, int[] offsetPickIndex, float[] shotPickTime, float[] offsetPickTime,
            int algorithmOption, TrackingPicker trackingPicker, PowerPickListener listener, TimePickerDoc doc) throws IOException
    {
        float[] alltime = new float[nx*ny];
        Arrays.fill(alltime, -1000);
        boolean[] isr = new boolean[nx*ny];
        Arrays.fill(isr, false);
        int is = 0, it = 0, iis = 0;
        for (is=0; is<nShotPick; is++) {
            iis = shotPickIndex[is];
            for (it=0; it<nx; it++) {
                if (shotPickTime[it+is*nx] < 0)
                    continue;
                alltime[it+iis*nx] = shotPickTime[it+is*nx];
                isr[it+iis*nx] = true;
            }
        }
    
        for (is=0; is<nOffsetPick; is++) {
            iis = offsetPickIndex[is];
            for(it=0; it<ny; it++) {
                if (offsetPickTime[it+is*ny] < 0)
                    continue;
                alltime[iis+it*nx] = offsetPickTime[it+is*ny];
                isr[iis+it*nx] = true;
            }
        }
        try {
            // The raised step stays on the caller's TrackingPicker after the call.
            if (trackingPicker.trackerStep < 20)
                trackingPicker.trackerStep = 20;
            
            boolean IsStop = false;
            
            SEGYHeaderMap smap = new SEGYHeaderMap(mapFileName);
            SEGYData reader = new SEGYData(segyFileName, SEGYData.VARIABLE_TRACE_HEADER_READER);
            try {
            // The sample count of trace 1 is used for all traces. Trace numbers are 1-based, so
            // shot i starts at trace i*nx+1.
            TraceHeader header = reader.getUniformTraceHeader(1);
            int np = header.getNumberOfSamples();
            for (int i=0, numShots=ny; i<numShots; i++) {
                listener.statusUpdate( (i+1f)/numShots );
                if (IsStop)
                    break;
                
                float[] shot_xyz = new float[3];
                header = reader.getUniformTraceHeader(i*nx+1);
                shot_xyz[0] = header.getValueF(smap.sourceX_Coordinate, smap.sourceX_Coordinate_byte);
                shot_xyz[1] = header.getValueF(smap.sourceY_Coordinate, smap.sourceY_Coordinate_byte);
                shot_xyz[2] = header.getValueF(smap.sourceElevation, smap.sourceElevation_byte);
                
                int traceCount = nx;
                float[] trace_xyz = new float[traceCount*3];
                for (int j=0; j<traceCount; j++) {
                    header = reader.getUniformTraceHeader(i*nx+j+1);
                    trace_xyz[3*j] = header.getValueF(smap.receiverX_Coordinate, smap.receiverX_Coordinate_byte);
                    trace_xyz[3*j+1] = header.getValueF(smap.receiverY_Coordinate, smap.receiverY_Coordinate_byte);
                    trace_xyz[3*j+2] = header.getValueF(smap.receiverDepth, smap.receiverDepth_byte);
                }
                float[] picktime = new float[traceCount];
                
                // maxTime is the shot's latest positive pick, at least 0.1. It sets the window to
                // maxTime*1500 truncated, e.g. 0.4 gives 600, capped one below dt*np*1000 (1999
                // for dt 0.002 and 1000 samples).
                float maxTime = 0.1f;
                for(int j=0; j<traceCount; j++) {
                    picktime[j] = alltime[j+i*nx];
                    if ((picktime[j] > 0) && (maxTime < picktime[j]))
                        maxTime = picktime[j];
                }
                
                trackingPicker.trackerTraceLen = (int)(maxTime*1500);
                if (trackingPicker.trackerTraceLen > dt*np*1000)
                    trackingPicker.trackerTraceLen = (int)(dt*np*1000) -1;

                //Picking in shot-gather mode
                int realTraces = np;
                // The array holds all nx traces of the shot with np samples each, so trace j
                // starts at j*np.
                float[] data = reader.getUniformTraceData(i*traceCount+1, traceCount);
                new TrackingPickerShot().run(traceCount, realTraces, dt, shot_xyz[0], shot_xyz[1], shot_xyz[2], picktime, data, trace_xyz,
                        trackingPicker.trackerTraceLen, trackingPicker.trackerStep, trackingPicker.trackerWindow, trackingPicker.trackerTraces, trackingPicker.trackerType);

                float[] offset = new float[picktime.length];
                float[] distan = new float[picktime.length];
                for (int j=0; j<picktime.length; j++) {
                    // offset is the horizontal shot-to-receiver distance. distan is the horizontal
                    // spacing to the previous receiver, and is zero for the first.
                    offset[j] = (float)Math.sqrt((shot_xyz[0] - trace_xyz[3*j])*(shot_xyz[0] - trace_xyz[3*j]) + (shot_xyz[1] - trace_xyz[3*j+1])*(shot_xyz[1] - trace_xyz[3*j+1]));
                    if (j == 0)
                        distan[j] = 0;
                    else
                        distan[j] = (float)Math.sqrt((trace_xyz[3*j] - trace_xyz[3*(j-1)])*(trace_xyz[3*j] - trace_xyz[3*(j-1)]) + (trace_xyz[3*j+1] - trace_xyz[3*(j-1)+1])*(trace_xyz[3*j+1] - trace_xyz[3*(j-1)+1]));
                }
                
                // doc.mUnit==1 is passed as a flag. When spike removal returns true, the shot is
                // tracked again from the edited picktime.
                if (TrackingPicker.delSpikeCSGWithOffset(picktime, picktime.length, doc.mUnit==1, trackingPicker.minVelocity, trackingPicker.maxVelocity, offset, distan, 0, picktime.length-1, true)) {
                    new TrackingPickerShot().run(traceCount, np, dt, shot_xyz[0], shot_xyz[1], shot_xyz[2], picktime, data, trace_xyz,
                            trackingPicker.trackerTraceLen, trackingPicker.trackerStep, trackingPicker.trackerWindow, trackingPicker.trackerTraces, trackingPicker.trackerType);
                }

                for (int j=0; j<picktime.length; j++) {
                    if (picktime[j] > 0) {
                        float[] samples = new float[realTraces];
                        System.arraycopy(data, j*realTraces, samples, 0, realTraces);
                        // Each positive pick is moved by snap onto the peak or trough chosen by
                        // peakOrTrough within its own trace's samples.
                        picktime[j] = (float)TrackingPicker.snap(samples, dt, picktime[j], trackingPicker.peakOrTrough);
                    }
                }
                
                for (int j=0; j<nx; j++) {
                    // Seeded cells are left as they are. Other cells take the new pick, or -0.001
                    // when none is positive.
                    if (!isr[j+i*nx]) {
                        if (picktime[j]>0)
                            alltime[j+i*nx] = picktime[j];
                        else
                            alltime[j+i*nx] = -0.001f;
                    }
                }
            }
            } finally {
                reader.close();
            }
            listener.statusUpdate( 0, " ");
        } catch(Exception e) {
            // An exception stops the shot loop. Shots not yet reached keep their seeds and -1000,
            // and the file below is still written.
            listener.statusUpdate( 0, "Error:"+e.getMessage());
            Debug.printStackTrace(e);
        }

        PrintWriter output = new PrintWriter(new FileWriter(pick3DFileName));
        output.println(nx+" "+ny+" "+dx+" "+dy+" "+" "+x0+" "+y0);
        for (int i=0; i<ny; i++) {
            for (int j=0; j<nx; j++) {
                output.print(alltime[i*nx+j]+" ");
                if ( (j+1)%6 == 0 || j ==nx-1)
                    output.println();
            }
        }
        output.close();
        alltime = null;
        isr = null;
        return 0;
    }    
}
