/*
 * Reads a 3D grid of 32-bit big-endian floats from a file with a 40-byte header and serves traces,
 * planes and point slices from it. The header holds three int sizes, three float increments, three
 * float origin values and a float rotation angle. The constructors open one RandomAccessFile,
 * check the sizes against the file length, and set the value range either from a user "max~min"
 * string or by scanning all the data; every later read seeks that same file. Samples are stored x
 * fastest, then y, then z, so sample (i,j,k) sits at byte 40 + 4*(k*nx*ny + j*nx + i). Plane reads
 * fill reusable raw-byte buffers, which convertFloatToByte then maps to signed bytes using the
 * range and the contrast.
 */
package com.torvatec.powerpick.viewer3D.model;

import java.awt.Point;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;

import javax.vecmath.Matrix3f;
import javax.vecmath.Point3f;
import javax.vecmath.Point3i;

/** 
 * Read <code>float</code> type Geot3D model data from 3MDLB file.
 *
 */
public class Geot3mdlbReader implements GeotReader
{  
    /**
     * Size of the header read in init: ten 4-byte values, so sample data starts at byte 40.
     */
    private int _headOffset = 40;
    /**
     * Strips sign extension when getFloat widens a byte to int.
     */
    private final int mask = 0xFF;
    
    /**
     * Width of the signed byte range -128..127 that convertFloatToByte scales samples onto.
     */
    protected static final float _MAX_BYTE = 255f;
    
    protected int _nx;    // number of x samples.
    protected int _ny;    // number of y samples.
    protected int _nz;    // number of z samples.

    protected float _dx;    // x increment.
    protected float _dy;    // y increment.
    protected float _dz;    // z increment.

    protected float _x0;    // x origin.
    protected float _y0;    // y origin.
    protected float _z0;    // z origin.

    /**
     * Value range used by getTraceData and convertFloatToByte; set in init from the user string or
     * from the full scan.
     */
    protected float _max;   // maximum float value
    protected float _min;   // minimum float value

    protected float _t0 = 0f;      // start time;
    protected float _dt = 1.0f ;   // time increment;

    /**
     * Reusable raw-byte buffers, four bytes per sample, sized in init for one plane of each
     * orientation. The plane readers overwrite and return them, and findMaxMinValue also uses the
     * Z buffer as scratch space.
     */
    private byte[] _Xslice = null;
    private byte[] _Yslice = null;
    private byte[] _Zslice = null;

    protected String _filename = null;     // file name.
    private float  _angle = 0f;

    /**
     * One open handle shared by every read. Each read seeks it before reading, so reads must not
     * run concurrently.
     */
    private RandomAccessFile _reader = null;

    protected String _path = null;     //Full Path.

    protected int _unit = 1;

    /**
     * Divides the half-range in convertFloatToByte; a value above 1 narrows the window, so more
     * samples saturate.
     */
    private float _contrast = 1.0F;
    
    // constructor
    protected Geot3mdlbReader()
    {
        //hidden
    }

    public Geot3mdlbReader(File file)
    {
        this(file,null);
    }

    /**
     * Copies the URL's stream into a temporary file in 1 KB chunks and opens that file, so
     * random-access reads also work on remote data; the file is removed when the JVM exits. An
     * IOException while copying becomes an IllegalArgumentException, and failures inside init
     * already arrive as IllegalArgumentException. Path and name are then replaced with the URL's
     * text, so callers see the source rather than the temp file.
     */
    public Geot3mdlbReader(URL url, String readerMaxMin)
    {
        try
        {
            File f = File.createTempFile("tmp3mdlb","3mdlb");
            f.deleteOnExit();
            FileOutputStream tmpout = new FileOutputStream(f);
            try
            {
                byte[] bf = new byte[1024];
                BufferedInputStream rd = new BufferedInputStream(url.openStream());
                try
                {
                    int n;
                    while( (n = rd.read(bf)) != -1 )
                    {
                        tmpout.write(bf, 0, n);
                    }
                }
                finally
                {
                    rd.close();
                }
            }
            finally
            {
                tmpout.close();
            }

            init(f,readerMaxMin);
        }
        catch(IOException e)
        {
            System.out.println(e);
            throw new IllegalArgumentException("Cannot read 3MDLB URL: " + url, e);
        }

        _path = url.toString();
        _filename = url.getFile();
    }

    /** 
     * Creates a Geot3mdlbReader object to read an existing file.
     *
     * @param file   the 3MDL File object.
     * @param readerMaxMin  the current reader Maximum and Minimum value, defined by user, alternatively set null.
     * @see RandomAccessFile
     */
    public Geot3mdlbReader(File file, String readerMaxMin)
    {
        init(file, readerMaxMin);
    }
    
    /**
     * Reads the header fields in the order the file stores them: three ints, then seven floats.
     * The slice buffers are allocated only after checkDimensions, so their sizes cannot overflow
     * int. readerMaxMin has the form "max~min"; reversed input such as "2~10" is swapped to max
     * 10, min 2. If anything throws, including a parse failure, the finally block closes the file,
     * because ok is set only at the end.
     */
    private void init(File file, String readerMaxMin)
    {
        boolean ok = false;
        try
        {
            _reader = new RandomAccessFile(file, "r");

            _nx = _reader.readInt();
            _ny = _reader.readInt();
            _nz = _reader.readInt();

            _dx = _reader.readFloat();
            _dy = _reader.readFloat();
            _dz = _reader.readFloat();

            _x0 = _reader.readFloat();
            _y0 = _reader.readFloat();
            _z0 = _reader.readFloat();

            _angle = _reader.readFloat();

            checkDimensions(_reader);
      
            _Xslice = new byte[_ny * _nz * 4];
            _Yslice = new byte[_nx * _nz * 4];
            _Zslice = new byte[_nx * _ny * 4];

	    if( readerMaxMin != null )
	    {
                String[] str = readerMaxMin.split("~");
                _max = Float.parseFloat(str[0]);
                _min = Float.parseFloat(str[1]);
                if(_min > _max) {
                    float tmp = _min;
                    _min = _max;
                    _max = tmp;
                }
	    }
	    else
	    {
            findMaxMinValue( _reader, _Zslice);
	    }

            _filename = file.getName();
            _path = file.getPath();
            ok = true;
        }
        catch(IOException exc)
        {
	    exc.printStackTrace();
            throw new IllegalArgumentException("Cannot read 3MDLB file: " + file, exc);
        }
        finally
        {
            if (!ok && _reader != null)
            {
                close();
            }
        }
    }

    /**
     * Rejects non-positive sizes, plane buffers over Integer.MAX_VALUE bytes, and grids larger
     * than the data after the header. For example, a 440-byte file holds (440-40)/4 = 100 samples;
     * with nx = ny = 5 that allows nz up to 100/25 = 4, so nz = 5 fails. Long arithmetic keeps
     * these products from overflowing.
     */
    private void checkDimensions(RandomAccessFile reader) throws IOException
    {
        long samples = (reader.length() - _headOffset) / 4L;
        if (_nx <= 0 || _ny <= 0 || _nz <= 0
                || (long) _ny * _nz * 4L > Integer.MAX_VALUE
                || (long) _nx * _nz * 4L > Integer.MAX_VALUE
                || (long) _nx * _ny * 4L > Integer.MAX_VALUE
                || _nz > samples / ((long) _nx * _ny))
        {
            throw new IOException("Invalid 3MDLB dimensions: " + _nx + " x " + _ny + " x " + _nz);
        }
    }

    /**
     * True when the grid is a single plane along any axis.
     */
    public boolean isOneSlice()
    {
        return (_nx == 1 || _ny == 1 || _nz == 1);
    }   

    public int getUnit() {
        return _unit;
    }

    public Point3f getOrigin() {
        return new Point3f(_x0, _y0, _z0);
    }
    
    /**
     * Returns one step vector per axis with only that axis's component set; the rotation angle is
     * not applied.
     */
    public Point3f[] getIncrement() {
        Point3f[] increment = {new Point3f(), new Point3f(), new Point3f()};
        increment[0].x =_dx;
        increment[1].y =_dy;
        increment[2].z =_dz;
        return increment;
    }
    
    /**
     * Builds the eight corners of the grid box, with corners 0-3 at z0 and 4-7 at the far z, then
     * rotates them about the z axis by _angle degrees. Corners 1-3 turn about corner 0, and 5-7
     * turn about corner 4. Corners 0 and 4 share x and y, so both layers turn about the same
     * vertical line and stay aligned.
     */
    public Point3f[] getCorner() {
        Point3f[] vCorner = new Point3f[8];

        vCorner[0] = new Point3f(_x0, _y0, _z0);
        vCorner[1] = new Point3f(_x0+_nx*_dx, _y0, _z0);
        vCorner[2] = new Point3f(_x0+_nx*_dx, _y0+_ny*_dy, _z0);
        vCorner[3] = new Point3f(_x0, _y0+_ny*_dy, _z0);
        vCorner[4] = new Point3f(_x0, _y0, _z0+_nz*_dz);
        vCorner[5] = new Point3f(_x0+_nx*_dx, _y0, _z0+_nz*_dz);
        vCorner[6] = new Point3f(_x0+_nx*_dx, _y0+_ny*_dy, _z0+_nz*_dz);
        vCorner[7] = new Point3f(_x0, _y0+_ny*_dy, _z0+_nz*_dz);

        Matrix3f mtr = new Matrix3f();
        mtr.rotZ((float)(Math.PI *_angle / 180.f));
        for(int i=1; i<4; i++) {
            vCorner[i].sub(vCorner[0]);
            mtr.transform(vCorner[i]);
            vCorner[i].add(vCorner[0]);
            vCorner[i+4].sub(vCorner[4]);
            mtr.transform(vCorner[i+4]);
            vCorner[i+4].add(vCorner[4]);
        }
        return vCorner;
    }

    public Point3i getDimention() {
        return new Point3i(_nx, _ny, _nz);
    }

    @Override
    public String getFileName() {
        return _filename;
    }

    /**
     * Midpoint of the value range, the same centre convertFloatToByte uses.
     */
    public float getAverage() {
        return (_max+_min)/2f;
    }

    public RandomAccessFile getRAF() {
        return _reader;
    }
   
    /**
     * Get Trace Proccess flag, 
     * @return   Returm allways 0
     */
    public int getTP() {
        return 0;
    }
   
    /**
     * Do nothing for 3MDLB file
     * @param set  Trace Process flag in [NO_TP=0, TP_1=1, ... TP_SP=4]
     */
    public void setTP(int set) {
    }
     
    /**
     * Do nothing for 3MDLB file
     * @param n  agc value window length.
     */
    public void setAGCN(int n){
    }

    /** 
     * Get AGC window size in samples. 
     * @return   window length in samples.
     */
    public int getAGCN() {
        return 1;
    }

    public void setContrast(float c)
    {
        _contrast = c;
    }

    public float getContrast()
    {
        return _contrast;
    }

    /**
     * Returns Full Path name of the file.
     * @return Full Path name
     */
    @Override
    public String getPath() {
          return _path;
    }

    /**
     * Reads the nz samples of column (p.x, p.y), one seek per depth, and maps [min, max] linearly
     * onto [-max, max]. With min 0 and max 10 the factor is 2: a stored 0 gives -10, 5 gives 0 and
     * 10 gives 10. tracedata must hold at least nz values; a read error is printed and the
     * remaining entries are left unchanged.
     */
    public void getTraceData(Point p, float[] tracedata)
    {
        try
        {
            float vfactor = 2*_max/(_max-_min);
            for(int k=0; k<_nz; k++) {
                long index = _headOffset + ((long) k * _nx*_ny + (p.y * _nx) + p.x) * 4L;
                _reader.seek(index);
                tracedata[k] = (_reader.readFloat()-_min)*vfactor - _max;
            }
        }
        catch(IOException exc)
        {
	    exc.printStackTrace(); 
        }      
    }

    /**
     * Gathers raw bytes for a list of grid columns depth by depth, so fSlice holds nz rows of
     * p.length samples, with row k holding every point at depth k. convertFloatToByte fills as
     * many entries as slice holds, so slice must not be longer than p.length*nz.
     */
    public void getSliceData(Point[] p, byte[] slice)
    {
        int count = 0;
        int numTrace = p.length;
        byte[] fSlice = new byte[numTrace * _nz * 4];
        try
        {
            for(int k=0; k<_nz; k++)
                for( int s = 0; s < numTrace; s++ )
                {
                    long index = _headOffset + ((long) k * _nx*_ny + (p[s].y * _nx) + p[s].x) * 4L;
                    _reader.seek(index);
                    _reader.readFully(fSlice, count, 4);
                    count += 4;
                }
        }
        catch(IOException exc)
        {
	    exc.printStackTrace(); 
        }
        convertFloatToByte(fSlice, slice);
    }

    /**
     * planeID 0 reads the plane at x = planeNum (ny*nz samples), 1 the plane at y = planeNum
     * (nx*nz samples), and 2 the layer at z = planeNum (nx*ny samples); any other ID leaves slice
     * unchanged. Each call overwrites the matching buffer. slice must be no longer than that
     * plane's sample count.
     */
    public void getSliceData(int planeID, int planeNum, byte[] slice)
    {
        if (planeID == 0)
        {
	        _Xslice = readXplane(planeNum, _reader);
            convertFloatToByte(_Xslice, slice);
        }
        else if (planeID == 1)
        {
	        _Yslice = readYplane(planeNum, _reader);
            convertFloatToByte(_Yslice, slice);
        }
        else if (planeID == 2)
        {
	        _Zslice = readZplane(planeNum, _reader);
            convertFloatToByte(_Zslice, slice);
        }
    }

    public float getMaximumValue()
    {
        return _max;
    }

    public float getMinimumValue()
    {
        return _min;
    }

    /**
     * Scans all nz layers in order from the start of the data, reading one whole layer per
     * readFully into the Z buffer, so the file is read once with no per-sample seeks. NaN samples
     * fail both comparisons and never change the range. A read error is printed, and the range
     * found so far is kept.
     */
    private void findMaxMinValue(RandomAccessFile reader, byte[] zSlice)
    {
        int numbFloat = zSlice.length / 4;
        _max = java.lang.Float.NEGATIVE_INFINITY;
        _min = java.lang.Float.MAX_VALUE;

        try
        {
            reader.seek(_headOffset);
            for(int i=0; i<_nz; i++)
            {
                reader.readFully(zSlice);
                for (int j=0; j<numbFloat; j++) {
                    float value = getFloat(zSlice,j*4);
                    if(_min > value) {
                        _min = value;
                    }
                    if(_max < value) {
                        _max = value;
                    }
                }
            }
        }
        catch(IOException exc)
        {
	    exc.printStackTrace();
        }
    }
    
    /**
     * Maps each 4-byte sample to a signed byte over a window centred on the range midpoint, with
     * half-width (max-min)/2/contrast; values below the window become -128 and values above it
     * become 127. With min 0, max 100 and contrast 1 the window is 0..100: 100 maps to -128+255 =
     * 127, and 50 maps to -0.5, which the cast truncates to 0. Contrast 2 narrows the window to
     * 25..75. inSlice must hold four bytes for each entry of outSlice.
     */
    private void convertFloatToByte(byte[] inSlice, byte[] outSlice)
    {
        float mid = 0.5f*(_max+_min);
        float l = 0.5f*(_max-_min)/_contrast;
        float lb = mid - l;     //Lower bound
        float ub = mid + l;     //Upper bound
        float minmax = l+l;

        float sample = 0f;
        for (int i=0; i<outSlice.length; i++)
        {
            sample = getFloat(inSlice, i*4);
            if(sample < lb) {
                outSlice[i] = Byte.MIN_VALUE;
            }
            else if(sample > ub) {
                outSlice[i] = Byte.MAX_VALUE;
            }
            else {
                outSlice[i] = (byte)((float)Byte.MIN_VALUE + _MAX_BYTE*(sample-lb)/minmax);
            }
        }
    }
    
    /**
     * Assembles four bytes most-significant first, the big-endian order RandomAccessFile.readFloat
     * uses, then reinterprets the bits as a float.
     */
    private float getFloat(byte[] data, int offset) {
        int n = 0;
        n |=  (data[offset]   & mask);
        n <<= 8;
        n |=  (data[offset+1] & mask);
        n <<= 8;
        n |=  (data[offset+2] & mask);
        n <<= 8;
        n |=  (data[offset+3] & mask);
        return java.lang.Float.intBitsToFloat(n);
    }

    /**
     * Needs one seek per sample because x varies fastest in the file. The output runs through y
     * for each z, ny*nz samples in all.
     */
    private byte[] readXplane(long sliceNum, RandomAccessFile reader)
    {
        int count = 0;
        try
        {
            for(int k=0; k<_nz; k++)
                for (int j=0; j<_ny; j++)
                {
                    long index = _headOffset + ((long) k * _nx*_ny + (j * _nx) + sliceNum) * 4;
                    reader.seek(index);
                    reader.readFully(_Xslice, count, 4);
                    count += 4;
                }
        }
        catch(IOException exc)
        {
            exc.printStackTrace(); 
        }          
        return _Xslice;
    }

    /**
     * Each row at fixed y and z is nx contiguous samples, so one readFully per depth is enough.
     */
    private byte[] readYplane(long sliceNum, RandomAccessFile reader)
    {
        int count = 0;
        int length = _nx * 4;
        try
        {
            for(int k=0; k<_nz; k++)
            {
                long index = _headOffset + ((long) k * _nx*_ny + (sliceNum * _nx)) * 4;   
                reader.seek(index);
                reader.readFully(_Yslice, count, length);
                count += length; 
            }
        }
        catch(IOException exc)
        {
            exc.printStackTrace(); 
        }
        return _Yslice;
    }
    
    /**
     * A z layer is one contiguous block of nx*ny samples. sliceNum is a long, so the offset is
     * computed without int overflow.
     */
    private byte[] readZplane(long sliceNum, RandomAccessFile reader) {
        long offset = _headOffset + sliceNum * _nx * _ny * 4;
        try {
            reader.seek(offset);
            reader.readFully(_Zslice);
        }
        catch(IOException exc) {
            exc.printStackTrace(); 
        }
        return _Zslice;
    }

    /** 
     * Release current object and close 3mdlb file.
     */
    public void close() {
        // For a reader opened from a URL, the temp file itself stays until the JVM exits, through
        // deleteOnExit.
        try {
            _reader.close();
        }
        catch(IOException exc){
            System.out.println("Error Geot3mdlbReader.close()");
        }
    }
    
     /** 
     * Returns TraceIds array.
     */
    protected int[] getTraceIds() {
        return traceIds;
    }

    /**
     * offset is an absolute byte position that includes the header, not a sample index; a read
     * error returns -1.
     */
    public float getBytesValue(long offset)
    {
        try
        {
            _reader.seek(offset);
            return _reader.readFloat();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return -1;
    }
    
    private int[] traceIds;
}
