/*
 * Reads a SEG-Y volume through SegyReader and presents it as a regular 3D grid of traces for the
 * viewer. The constructor first registers user header fields at the offsets in _fid, then reads
 * origin, spacing, sizes, time fields and offsets from the metadata, and finally calls setContrast
 * and then setTP to fix the amplitude range. Every read method locates a trace by the index x +
 * nx*y. Planes or point lists are filled trace by trace, optionally passed through a SegyReader
 * scaling filter chosen by the trace-process id, and quantised to signed bytes against the clip
 * level _big. Progress of x and y plane reads is published through the static PERCENT.
 */
package com.torvatec.powerpick.viewer3D.model;

import com.torvatec.powerpick.viewer3D.segy.SEG_YFormat;
import com.torvatec.powerpick.viewer3D.segy.SegyFormat;
import com.torvatec.powerpick.viewer3D.segy.SegyReader;
import com.torvatec.powerpick.viewer3D.segy.SeismicMetaData;
import com.torvatec.powerpick.viewer3D.segy.TraceData;

import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.vecmath.Point3f;
import javax.vecmath.Point3i;

/**
 * Read SEG-Y files.
 */

public class GeotSEGYReader extends Geot3mdlbReader {
    private SegyReader _reader   = null;
    /**
     * Byte offsets of the user header fields, paired by index with the names in setHeaderField;
     * the constructor reads each grid value by indexing into this array.
     */
    private final int[] _fid     = {60,64,68,72,76,80,84,88,92,96,100,104,108,112,116,120};
    /**
     * Symmetric clip level for converToByte: the larger of |_max| and |_min| divided by the
     * contrast, recomputed by setTP and setContrast.
     */
    private float _big           = 0.0f;
    private int _nagc            = 30;       //Number of samples to apply AGC
    /**
     * Selects the per-trace filter in readXplane and readYplane: 6 is AGC, 0 trms, 2 tmax, 4 tav,
     * any other value leaves samples raw; setTP also uses it to choose _max and _min.
     */
    private int _isagc           = 0;        //Trace Process id AGC
    private float _minOffset;
    private float _maxOffset;
    
    /**
     * Static, so one progress value is shared by all instances and only grows with CONT; nothing
     * here resets either field.
     */
    public static float PERCENT = 0.0f;
    private static int CONT     = 0;
    
    /**
     * Class Constructor
     * 
     * @param file File
     */
    public GeotSEGYReader(File file) {        
        // Fields must be added to the format before SegyReader is built with it, so that the
        // metadata can report them.
        SEG_YFormat fm               = new SEG_YFormat();
        this.setHeaderField(fm);
        this._reader                 = new SegyReader(file, fm);
        this._filename               = file.getName();
        this._path                   = file.getPath();
        SeismicMetaData sMetaD       = this._reader.getMetaData();
        this._unit                   = sMetaD.getSampleUnits();
        this._x0                     = sMetaD.getFieldAsFloat(this._fid[3]);
        this._y0                     = sMetaD.getFieldAsFloat(this._fid[4]);
        this._z0                     = sMetaD.getFieldAsFloat(this._fid[7]);
        this._dx                     = sMetaD.getFieldAsFloat(this._fid[5]);
        this._dy                     = sMetaD.getFieldAsFloat(this._fid[6]);
        this._dz                     = sMetaD.getFieldAsFloat(this._fid[9]);
        this._nx                     = sMetaD.getFieldAsInt(this._fid[1]);
        this._ny                     = sMetaD.getFieldAsInt(this._fid[2]);
        this._nz                     = sMetaD.getFieldAsInt(this._fid[0]);
        this._t0                     = sMetaD.getFieldAsFloat(this._fid[10]);      
        this._dt                     = sMetaD.getFieldAsFloat(this._fid[12]);
        this._minOffset              = sMetaD.getFieldAsFloat(this._fid[14]);
        this._maxOffset              = sMetaD.getFieldAsFloat(this._fid[15]);
        // setContrast runs first so that setTP, which divides by getContrast, sees the contrast of
        // 5 when it computes the final _big.
        this.setContrast(5.0f);
        this.setTP(this._isagc);
    }
    
    public float getOffset(){
        return this._maxOffset;
    }
    public float getMinOffset(){
        return this._minOffset;
    }
  
   /*
    * Criar as fields no header da trace 
    */
    private void setHeaderField(SegyFormat fm) {
        String fname[] = {"Nv","Nx","Ny", "X0","Y0", "Dx","Dy","V0","Vm", "Dv","T0","Tm", "Dt","Nt","Min", "Max"};
        for (int i= 0; i< this._fid.length; i++) {
            // Indices 0, 1, 2 and 13 (Nv, Nx, Ny, Nt) are registered with length 4, all others
            // with 16.
            if(i > 2 && i != 13){
                fm.addUserBinaryField(16, this._fid[i], fname[i]);
            }else{
                fm.addUserBinaryField(4, this._fid[i], fname[i]);
            }            
        }
    }

    
    public String getTraceHeaderOfsetMap(){
        return null;
    }
  
   /*
    * Return the origin point3f
    */
    @Override
    public Point3f getOrigin() {       
        return new Point3f(this._x0,this._y0,this._z0);
    }

    
    /* 
     * Return the increment
     */ 
    @Override
    public Point3f[] getIncrement() {
        // Each vector carries the spacing on one axis only, so index 0 steps along x, 1 along y
        // and 2 along z.
        Point3f[] increment = {new Point3f(), new Point3f(), new Point3f()};
        increment[0].x      = this._dx;
        increment[1].y      = this._dy;
        increment[2].z      = this._dz;        
        return increment;
    }

    
    /*
     * return the dimenssion of x,y,z 
     */
    @Override
    public Point3i getDimention() {
        return new Point3i(this._nx, this._ny, this._nz);
    }
       
    @Override
    public float getAverage(){
        return  (float) this._reader.getMetaData().getAverage();
    }
    
    @Override
    public float getMaximumValue(){
        return this._reader.getMetaData().getMaximumAmplitude();
    }
    
    @Override
    public float getMinimumValue(){
        return this._reader.getMetaData().getMinimumAmplitude();
    }

    /* 
     * Return the data trace
     */
    @Override
    public void getTraceData(Point p, float[] tracedata) {
        TraceData traceData = new TraceData();       // Holder for the samples read from the trace
        traceData.setSamples(tracedata);            // Add the array inside of TraceData
        // Traces are stored x-fastest: with nx = 100, the point (3, 2) gives trace 2*100 + 3 =
        // 203.
        int traceId = this._nx * p.y + p.x;  
        this._reader.readTrace(traceId, null, traceData);
    }
    
   /*
    * Reads the traces at the given points into a slice
    */
    @Override
    public void getSliceData(Point[] p, byte[] slice) {
        int numTrace  = p.length;
        TraceData traceData = new TraceData();
        float[] tData = null;
        int traceCont = 0;
        for(int i=0; i < numTrace; i++){
            int traceId = this._nx * p[i].y + p[i].x;
            this._reader.readTrace(traceId, null, traceData);
            tData = traceData.getSamples();
            for(int j= 0; j < tData.length; j++) {
                // Sample j of the i-th point lands at i + j*numTrace, so each row of the slice
                // holds one depth across all points; with 4 points, sample 2 of point 1 goes to 9.
                slice[traceCont + j * numTrace] = converToByte(tData[j]);
            }
            traceCont += 1;
        }
    }
    
    /*
     * Returns the random access file
     */
    @Override
    public RandomAccessFile getRAF(){
        return this._reader.getRAF();
    }
    /* 
     * get the slices data
     */
    @Override
    public void getSliceData(int planeID, int planeNum, byte[] slice ) {
        // An id other than 0, 1 or 2 leaves the slice untouched.
        if(planeID == 0){       //plane x
            this.readXplane(planeNum, this._reader, slice);
        }else if(planeID == 1){ //plane y
            this.readYplane(planeNum, this._reader, slice);
        }else if(planeID == 2){ //plane z
            this.readZplane(planeNum, this._reader, slice);
        }
    }
 
  
   /*
    * Return the real coords of the cube
    */
    @Override
    public  Point3f[] getCorner(){
           // Corners 0 to 3 walk the base square at z0 and 4 to 7 repeat it at the far z; the far
           // edge is origin + (n-1)*spacing, so x0 = 100, nx = 11, dx = 2.5 gives 125.
           Point3f[] vCorner = {
                   new Point3f(this._x0, this._y0, this._z0),
                   new Point3f((this._x0 + (this._nx-1) * this._dx),this._y0,this._z0),
                   new Point3f((this._x0 + (this._nx-1) * this._dx),(this._y0 + (this._ny-1) * this._dy), this._z0),
                   new Point3f(this._x0,(this._y0 + (this._ny-1) * this._dy), this._z0 ),
                   new Point3f(this._x0,this._y0,(this._z0 + (this._nz-1)* this._dz)),   
                   new Point3f((this._x0 + (this._nx-1) * this._dx),this._y0,(this._z0 + (this._nz-1)* this._dz)),
                   new Point3f((this._x0 + (this._nx-1) * this._dx),(this._y0 + (this._ny-1) * this._dy), (this._z0 + (this._nz-1)* this._dz)),
                   new Point3f(this._x0,(this._y0 + (this._ny-1) * this._dy),(this._z0 + (this._nz-1)* this._dz) )
            };
           return vCorner;
    }
    
    @Override
    public int getTP(){
        return this._isagc;
    }
    
    @Override
    public void setTP(int set){ 
        this._isagc          = set; 
        SeismicMetaData sMetaD = this._reader.getMetaData();
        // Modes 0 and 1 use RMS and modes 4 and 5 the average as a symmetric range; for example a
        // max of 40 and min of -50 under the amplitude branch with contrast 5 gives _big = 50/5 =
        // 10.
        if(set == 0 || set == 1){
            this._max        = (float)sMetaD.getRMS();
            this._min        = -this._max;
        }else if(set == 4 || set == 5){
            this._max        = (float)sMetaD.getAverage();
            this._min        = -this._max;
        }else{
            this._max        = sMetaD.getMaximumAmplitude();
            this._min        = sMetaD.getMinimumAmplitude();
        }
        this._big   = Math.abs(this._max) < Math.abs(this._min) ? Math.abs(this._min) : Math.abs(this._max);
        this._big   = this._big / getContrast();
    }
    
    @Override
    public void setAGCN(int n){
        this._nagc = n;
    }
    
    @Override
    public int getAGCN(){
        return this._nagc;
    }  
    @Override
    public void setContrast(float c){
        // The parent is updated first so a later getContrast call in setTP returns the same c used
        // here.
        super.setContrast(c);
        this._big   = Math.abs(this._max) < Math.abs(this._min) ? Math.abs(this._min) : Math.abs(this._max);
        this._big   = this._big / c;
    }
   /*
    * plane X read
    */
    private void readXplane(int sliceNum, SegyReader reader, byte[] slice) {
        TraceData traceData  = new TraceData();
        float[] tData         = null; 
        float big            = Math.abs(this._max) > Math.abs(this._min) ? Math.abs(this._max) : Math.abs(this._min);
        int traceCont        = 0;
        for(int i=0; i < this._ny; i++){
            // Fixed x column: for sliceNum 5 and nx 100, row i reads trace 5 + 100*i, walking the
            // ny traces along y.
            int traceId = sliceNum + this._nx * i;
            this._reader.readTrace(traceId, null, traceData);
            tData = traceData.getSamples();
            // A trace with no samples is skipped without advancing traceCont, so later traces
            // shift one column left in the slice.
            if(tData != null){
                // AGC runs only when its window is shorter than the trace; it clips against a
                // tenth of the larger |_max|, |_min|, while the other filters use a tenth of _max.
                if(this._isagc == 6 && (this._nagc < tData.length)){                   
                    tData = SegyReader.agc( tData, big * 0.1f, this._nagc);
                }else if(this._isagc == 0){
                    tData= SegyReader.trms(tData,this._max*0.1f);
                }else if(this._isagc == 2){
                    tData= SegyReader.tmax( tData,this._max*0.1f);
                }else if(this._isagc == 4){
                    tData= SegyReader.tav( tData,this._max*0.1f);
                }

                for(int j= 0; j < tData.length; j++) {
                    slice[traceCont + j * this._ny] = converToByte(tData[j]);
                }
                traceCont++;
                CONT++;
                // With nx = 100, ny = 50 and CONT = 45 this gives (45/3)/150*100 = 10 percent.
                PERCENT = (CONT / 3.0f) / (this._nx + this._ny) * 100.0f;
            }
        }
    }
            
   /*
    * plane Y read
    */
    private void readYplane(int sliceNum, SegyReader reader, byte[] slice) {
        float big     = Math.abs(this._max) > Math.abs(this._min) ? Math.abs(this._max) : Math.abs(this._min);
        TraceData traceData  = new TraceData();
        float[] tData         = null;
        int traceCont         = 0;
        for(int i=0; i < this._nx; i++){
            // Fixed y row: the nx consecutive trace ids starting at sliceNum*nx.
            int traceId = sliceNum * this._nx + i;
            this._reader.readTrace(traceId, null, traceData);
            tData = traceData.getSamples();
            if(this._isagc == 6 && (this._nagc < tData.length)){               
                tData = SegyReader.agc(tData, big * 0.1f, this._nagc);
            }else if(this._isagc == 0){
                tData= SegyReader.trms(tData,this._max*0.1f);
            }else if(this._isagc == 2){
                tData= SegyReader.tmax( tData,this._max*0.1f);
            }else if(this._isagc == 4){
                tData= SegyReader.tav(tData,this._max*0.1f);
            }
            for(int j= 0; j < tData.length; j++) {
                // Output is laid out with stride nx, so row j of the slice is depth sample j
                // across the x positions.
                slice[traceCont + j * this._nx] = converToByte(tData[j]);
            }
            CONT++;
            PERCENT = (CONT / 3.0f) / (this._nx + this._ny) * 100.0f;
            traceCont   += 1;
        }
    }
    
   /*
    * plane Z read
    */
    private void readZplane(int sliceNum, SegyReader reader, byte[] slice) {
        TraceData traceData  = new TraceData();
        float[] tData         = null;
        int nsp              = this._reader.getMetaData().getSamplesPerTrace();
        int[] sampleRange    = new int[2];

        // AGC needs neighbouring samples, so this branch reads each whole trace, applies AGC and
        // then picks sample sliceNum; modes 0, 2 and 4 are not applied on either z branch, and
        // neither updates PERCENT.
        if(this._isagc == 6 && (this._nagc < nsp)){
            sampleRange[0]   = 0;
            sampleRange[1]   = nsp -1;  
            float big     = Math.abs(this._max) > Math.abs(this._min) ? Math.abs(this._max) : Math.abs(this._min);
            int i                = 0;
            for(int y=0; y < this._ny; y++){
                for(int x=0; x < this._nx; x++){
                    int traceId = y * this._nx + x;
                    this._reader.readTrace(traceId, sampleRange, traceData);
                    tData= traceData.getSamples();
                    tData= SegyReader.agc(tData, big * 0.1f, this._nagc);
                    slice[i] = converToByte( tData[sliceNum] );
                    i += 1;
                }
            }
        }else{
            // Without AGC only the single sample sliceNum is requested per trace, so the returned
            // array holds it at index 0.
            sampleRange[0]   = sliceNum;
            sampleRange[1]   = sampleRange[0];
            int i                = 0;
            for(int y=0; y < this._ny; y++){
                for(int x=0; x < this._nx; x++){
                    int traceId = y * this._nx + x;
                    this._reader.readTrace(traceId, sampleRange, traceData);
                    tData= traceData.getSamples();
                    // Slice index i equals y*nx + x, matching the trace numbering.
                    slice[i] = converToByte( tData[0] );
                    i += 1;
                }
            }
        }
    }

   /*
    * Convert to 256 levels
    */
    private byte converToByte(float sample){
        // Values beyond plus or minus _big saturate at -128 or 127.
        if(sample< -this._big){
            return -128;
        }if(sample>this._big){
            return 127;
        }
        // Linear map of [-_big, _big] onto [-128, 127]: with _big = 10, a sample of 5 gives -128 +
        // 255*15/20 = 63.25, cast to 63. If _big is 0, a sample of 0 yields NaN, which the cast
        // turns into 0.
        return (byte)(-128+ 255*(sample + this._big)/(2*this._big));
    }
    
    
    @Override
    public void close(){
        this._reader.close();
    }

    @Override
    public float getBytesValue(long offset){
        try{
            // The offset is an absolute byte position in the file, and readFloat reads four bytes
            // as a big-endian IEEE float.
            this._reader.getRAF().seek(offset);
            return this._reader.getRAF().readFloat();
        }catch(IOException e){
            e.printStackTrace();
            // On a read failure the stack trace is printed and -1 is returned in place of a value.
            return -1;
        }
    }

}
