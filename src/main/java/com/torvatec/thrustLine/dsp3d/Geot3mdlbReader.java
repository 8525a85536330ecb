/*
 * Reads a 3D cube from three companion files, one per slicing direction, whose names differ only
 * in the .vx, .vy or .vz extension. The constructor opens all three and takes the grid size,
 * origin, spacing, value range and unit from the .vx header, with the viewer's flag overriding
 * some of these. The geometry getters build corners and step vectors from those fields. Slice
 * reads seek past the header size stored in the file, and the x, y and z planes come from their
 * own files. Call close once to release the three handles.
 */
package com.torvatec.thrustLine.dsp3d;

import com.torvatec.Debug;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.vecmath.Point3f;
import javax.vecmath.Point3i;

public class Geot3mdlbReader implements GeotReader
{
	protected int _nx,_ny,_nz;
	protected float _dx,_dy,_dz;
	protected float _x0,_y0,_z0;
	protected float _max=Float.NEGATIVE_INFINITY;
	protected float _min=Float.POSITIVE_INFINITY;
	protected String _filename=null;
	private RandomAccessFile _rx=null,_ry=null,_rz=null;
	protected String _path=null;
	protected int _unit=1;
	private float _contrast=1.0f;
	private int _hsize=0;
	private int _numBlock=0;

	public Geot3mdlbReader(String path, Viewer viewer)
	{

		_path=path;
		_filename=new File(_path).getName();
		// replaceAll treats the pattern as a regex and swaps every ".v" plus x, y or z in the
		// path, so opening "cube.vy" still yields "cube.vx", "cube.vy" and "cube.vz".
		String fx=_path.replaceAll("\\.v[xyz]", "\\.vx");
		String fy=_path.replaceAll("\\.v[xyz]", "\\.vy");
		String fz=_path.replaceAll("\\.v[xyz]", "\\.vz");
		try
		{
			_rx=new RandomAccessFile(fx,"r");
			_ry=new RandomAccessFile(fy,"r");
			_rz=new RandomAccessFile(fz,"r");
			// header: size, block count, then dimensions, origin, spacing and value range
			long hoffset=0;
			_hsize=_rx.readInt();
			// The int at offset 4 is skipped, so the block count sits at offset 8 and the grid
			// fields start at 12.
			hoffset+=8;
			_rx.seek(hoffset);
			_numBlock=_rx.readInt();
			hoffset+=4;
			_rx.seek(hoffset);
			// Byte offsets run nx 12, ny 16, nz 20, origin 24 to 32, spacing 36 to 44, min 48, max
			// 52; the unit int read last sits at 56.
			_nx=_rx.readInt(); _ny=_rx.readInt(); _nz=_rx.readInt();
			_x0=_rx.readFloat(); _y0=_rx.readFloat(); _z0=_rx.readFloat();
			_dx=_rx.readFloat(); _dy=_rx.readFloat();
			// The stored z spacing is multiplied by 1000, so a stored 0.004 becomes 4.
			_dz=_rx.readFloat()*1000;

			_min=_rx.readFloat();
			_max=_rx.readFloat();
			// Any non-zero viewer flag replaces the file's x and z origins and trace spacing with
			// the viewer's (VELMOD's reading of the SEGY), and for velocity panels (flags 1, 2) the
			// panel origin and step too: VELMOD's cube keeps them in the trace headers, not in the
			// binary header slots the .vx header is made from.
			if(viewer.flag!=0)
			{
				this._x0=viewer._xMin;
				this._z0=viewer._zMin;
				this._dx=viewer._segyDx;
			}

			if(viewer.flag==3||viewer.flag==4)
			{
				// Flags 3 and 4 keep the file's y origin and step but scale them down, e.g. 25000
				// becomes 2.5.
				_y0/=10000f;
				_dy/=10000f;
			}else if(viewer.flag!=0)
			{
				this._y0=viewer._vMin;
				this._dy=viewer._dv;
			}
			// The unit is read only after the overrides, but they seek nowhere, so the file
			// pointer is still at offset 56.
			_unit=_rx.readInt();
		}
		catch(Exception e)
		{
			// A failure is logged; a missing companion file also closes the files already opened.
			// Fields read so far keep their values, and unread ones keep their defaults (zero
			// sizes, infinite min and max).
			Debug.printStackTrace(e);
			// _rz is still null only if one of the three opens (or an earlier step) failed, so
			// only that case closes the x and y handles.
			if(_rz==null)
			{
				Debug.closeQuietly(_rx);
				Debug.closeQuietly(_ry);
			}
		}

	}
	public ArrayList getinfor()
	{
		ArrayList info=new ArrayList();
		info.add("Inline # Trace:="+_nx);
		info.add("Inline Trace Spacing:="+_dx);
		info.add("Crossline # Trace:="+_ny);
		info.add("Crossline Trace Spacing:="+_dy);
		info.add("# Samples/Trace:="+_nz);
		info.add("Sampling Rate:="+_dz);
		info.add("Min Value:="+_min);
		info.add("Max Value:="+_max);
		// The vertical range ends at the last sample, e.g. z0 0, nz 501, dz 4 gives [0.0 ~
		// 2000.0].
		info.add("Vertical Range:=["+_z0+" ~ "+(_z0+(_nz-1)*_dz) +"]");
		return info;

	}
	public int getUnit()
	{
		return _unit;
	}
	public Point3f getOrigin()
	{
		return new Point3f(_x0,_y0,_z0);
	}


	/**
	 * Returns one index step per axis as a vector, found by taking corners 1, 3 and 4 (the far
	 * ends of x, y and z) minus corner 0 and dividing by size minus one. getCorner returns fresh
	 * points, so scaling them in place changes nothing held by the reader.
	 */
	public Point3f[] getIncrement()
	{
		Point3f[] cn=this.getCorner();
		Point3f corner0=cn[0];
		Point3f corner1=cn[1];
		Point3f corner3=cn[3];
		Point3f corner4=cn[4];
		corner1.sub(corner0);  corner3.sub(corner0);  corner4.sub(corner0);
    	corner1.scale(1.0f/(_nx-1));corner3.scale(1.0f/(_ny-1));corner4.scale(1.0f/(_nz-1));
        Point3f[] increment = new Point3f[]{corner1,corner3,corner4};
		return increment;
	}



	/**
	 * Corners 0 to 3 walk the near-z face as (x0,y0), (xmax,y0), (xmax,ymax), (x0,ymax), and 4 to
	 * 7 repeat that order on the far-z face; getIncrement depends on indices 1, 3 and 4.
	 */
	public Point3f[] getCorner()
	{
		Point3f[]vCorner=new Point3f[8];

	    vCorner[0]= new Point3f(_x0,_y0,_z0);
	    vCorner[1]= new Point3f(_x0+_dx*(_nx-1) ,_y0,_z0);
	    vCorner[2]= new Point3f(_x0+_dx*(_nx-1) ,_y0+_dy*(_ny-1),_z0);
	    vCorner[3]= new Point3f(_x0 ,_y0+_dy*(_ny-1),_z0);
	    vCorner[4]= new Point3f(_x0,_y0,_z0+_dz*(_nz-1));
	    vCorner[5]= new Point3f(_x0+_dx*(_nx-1) ,_y0,_z0+_dz*(_nz-1));
	    vCorner[6]= new Point3f(_x0+_dx*(_nx-1) ,_y0+_dy*(_ny-1),_z0+_dz*(_nz-1));
	    vCorner[7]= new Point3f(_x0 ,_y0+_dy*(_ny-1),_z0+_dz*(_nz-1));
		return vCorner;
	}


	public Point3i getDimention()
	{
		return new Point3i(_nx,_ny,_nz);
	}

	public String getFileName()
	{

		return _filename;
	}
	public String getPath()
	{
		return _path;
	}
	/**
	 * Plane ids 0, 1 and 2 read from the .vx, .vy and .vz files; any other id leaves slice
	 * untouched.
	 */
	public void getSliceData(int planeID,int planeNum,byte[]slice)
	{
		if(planeID==0){
			readXplane(planeNum,_rx,slice);
		}else if(planeID==1){
			readYplane(planeNum,_ry,slice);
		}else if(planeID==2){
			readZplane(planeNum,_rz,slice);
		}

	}

	public float getMaximumValue()
	{

		return this._max;
	}
	public float getMinimumValue()
	{

		return this._min;
	}


	public void setContrast(float contrast)
	{
		this._contrast=contrast;
	}
	public float getContrast()
	{
		return this._contrast;
	}

    /**
     * Maps floats into a window centred on zero whose half-width is (max-min)/2 divided by
     * contrast, clamping outside it to -128 and 127. With min -10, max 10, contrast 1, a sample of
     * 0 gives -128+255*10/20 = -0.5, truncated to 0. A contrast of 2 halves the window, to plus or
     * minus 5.
     */
    private void convertFloatToByte(ByteBuffer inSlice, byte[] outSlice)
    {
        float mid=0.0f;
        float half=(this._max-this._min)*0.5f/this._contrast;
        float lb=mid-half;
        float ub=mid+half;
        float maxByte=255.0f;
        float minmax=half+half;
        float sample=0;

        FloatBuffer fb=inSlice.asFloatBuffer();
        for(int i=0;i<outSlice.length;i++)
        {
        	sample=fb.get(i);

        	if(sample<lb){
        		outSlice[i]=(byte)-128;
        		continue;
        	}else if(sample>ub){
        		outSlice[i]=(byte)127;
        		continue;
        	}
        	else{
        		outSlice[i]=(byte)(-128.0f+maxByte*(sample-lb)/minmax);
        		continue;
        	}

        }
    }

    /**
     * Samples the cube along a surface: sampleData holds one y value per (x, z) node, stored
     * x-fastest, and each output byte is the cube value at that y. It streams whichever plane
     * direction gives fewer reads, x planes when nz exceeds nx and z planes otherwise.
     */
    public byte[]extlyv(float[] sampleData)
    {
    	byte[]bytes=new byte[sampleData.length];
    	int id=0;
    	if(_nz>_nx)
    	{
    		byte[] slice=new byte[_ny*_nz];
    		for(int i=0;i<_nx;i++)
    		{
    			readXplane(i,_rx,slice);
    			for(int j=0;j<_nz;j++)
    			{
    				// An x plane is laid out y-fastest, so with y0 1500, dy 10, a value of 1520 at
    				// row j=3 and ny 50, the id is 2+3*50 = 152.
    				id=(int) ((sampleData[i+j*_nx]-_y0)/_dy+j*_ny);
    				// Negative ids, from values below y0, are clamped to the first element.
    				if(id<0) id=0;
    				bytes[i+j*_nx]=slice[id];
    			}
    		}

    	}else{
    		byte[] slice=new byte[_ny*_nx];
    		for(int i=0;i<_nz;i++)
    		{
    			readZplane(i,_rz,slice);
    			for(int j=0;j<_nx;j++)
    			{
    				// A z plane is laid out x-fastest, so the y index is multiplied by nx and the
    				// column j is added.
    				id=j+_nx*(int) ((sampleData[j+i*_nx]-_y0)/_dy);
    				if(id<0) id=0;
        			bytes[j+i*_nx]=slice[id];
    			}
    		}
    	}
    	return bytes;
    }

    private void readXplane(int sliceNum,RandomAccessFile reader,byte[] slice)
    {
        try{
            // The long cast is applied before the multiplications, so large planes times the slice
            // number do not overflow int.
            long index=_hsize+(long)_ny*_nz*sliceNum;
            reader.seek(index);
            reader.readFully(slice);

        }catch(IOException exc)
        {
             // On a failed seek or short read the error is only logged, and slice keeps whatever
             // bytes it held or was partly given.
             Debug.printStackTrace(exc);
        }
    }
    private void readYplane(int sliceNum,RandomAccessFile reader,byte[] slice)
    {
        try{
            long index=_hsize+(long)_nx*_nz*sliceNum;
            reader.seek(index);
            reader.readFully(slice);

        }catch(IOException exc)
        {
             Debug.printStackTrace(exc);
        }
    }
    private void readZplane(int sliceNum,RandomAccessFile reader,byte[]slice)
    {
        try{
            long offset=_hsize+(long)sliceNum*_nx*_ny;
            reader.seek(offset);
            reader.readFully(slice);
        }catch(IOException exc)
        {
             Debug.printStackTrace(exc);
        }
    }
	public void close()
	{
		try{
			// The handles close in x, y, z order; an IOException skips the rest without any
			// report.
			_rx.close();_rx=null;
			_ry.close();_ry=null;
			_rz.close();_rz=null;
		}catch(IOException exc){}

	}

}
