/*
 * Converts a SEG-Y volume into three byte-valued cube files, .vy, .vz and .vx, each holding the
 * same samples in a different axis order behind a 76-byte header. openf reads dimensions, sampling
 * values and a min/max from the file header. The shared _rnb task may ask for a contrast value;
 * createvxyz then has writey fill .vy, YfToZf transpose it into .vz, and ZfToXf transpose that
 * into .vx. Progress events and a final "end" event go to the ActionListener. If the input cannot
 * be opened, no constructor runs the task.
 */
package com.torvatec.segy;

import com.torvatec.Debug;
import com.torvatec.util.Convertor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.swing.JOptionPane;

public class SgyToXyz {

    /**
     * FH and TH are the SEG-Y file and trace header sizes; HS is the header size of each output
     * cube, after which the voxel bytes begin.
     */
    private static final int FH=3600;
    private static final int TH=240;
    private static final int HS=76;///header size
    private ActionListener _outl=null;
    private RandomAccessFile _fr=null;
    private float _min;
    private float _max;
    private int _nx;
    private int _ny;
    private int _nt;
    private float _xmin;
    private float _ymin;
    private float _tmin;
    private float _dx;
    private float _dy;
    private float _dt;
    private String _out=null;
    /**
     * Holds the data format code from the file header; a value of 1 (IBM float) makes writey
     * convert samples to IEEE first.
     */
    private int _dformate=1;
    /**
     * Divides half the min-max range to set writey's clipping window; a larger value narrows the
     * window, so more samples clip.
     */
    private float _contrast=12.0f;
    private boolean _dfScale=false;

    /**
     * Runs the task on the calling thread, so this constructor returns only after the files are
     * written or an error is printed.
     */
    public SgyToXyz(String infile, String outfile,boolean dfscale,ActionListener l,int temp){
       _dfScale=dfscale;
       _outl=l;
       _out=outfile;
       _fr=openf(infile);
       if( _fr==null )return;
        _rnb.run();
    }

    public SgyToXyz(String infile, String outfile,boolean dfscale,ActionListener l){
        _dfScale=dfscale;
        _outl=l;
        _out=outfile;
        _fr=openf(infile);
        if( _fr==null )return;
        Thread s=new Thread(_rnb);
        s.start();
    }

    public SgyToXyz(String infile, String outfile,ActionListener l){
        _outl=l;
        _out=outfile;
        _fr=openf(infile);
        if( _fr==null )return;
        Thread s=new Thread(_rnb);
        s.start();
    }

    /**
     * Returns null for a missing path, a non-regular file, or a read error (after closing the
     * stream). Only header values are read here. The format code, sample count and sample interval
     * come from their SEG-Y binary-header positions; the interval is divided by a million to turn
     * microseconds into seconds.
     */
    private RandomAccessFile openf(String f){
        RandomAccessFile fr=null;
        try{
            if(!new File(f).exists())return null;
            if(!new File(f).isFile())return null;
            fr=new RandomAccessFile(f,"r");
            fr.seek(3224);_dformate=fr.readShort();
            fr.seek(3232);_ny=fr.readUnsignedShort();
            fr.seek(3212);_nx=fr.readUnsignedShort();
            fr.seek(3220);_nt=fr.readUnsignedShort();
            fr.seek(3234);_dx=fr.readShort()/10f;
            fr.seek(3216);_dt=fr.readUnsignedShort()/1000000f;
            fr.seek(3230);_dy=fr.readShort();
            fr.seek(3261);_min=fr.readFloat();
            fr.seek(3265);_max=fr.readFloat();
            long target=3600;_xmin=0;
            fr.seek(3226);_ymin=fr.readShort();
            _tmin=0;
            return fr;
        }catch(Exception e){Debug.printStackTrace(e);Debug.closeQuietly(fr);}
        return null;
    }

    /**
     * The .vz and .vy names are made by replacing ".vx" in the given path. .vy must be filled
     * first because YfToZf reads it, and .vx is built from .vz. The headers are written last, into
     * the first HS bytes that the converters skipped.
     */
    private void createvxyz(String pth){
        RandomAccessFile xr=null,tr=null,yr=null;
        try{
            File xf=new File(pth);////这里指向xf文件
            xr= new RandomAccessFile(xf, "rw");
            pth=xf.getPath().replaceAll("\\.vx", "\\.vz");
            File zf=new File(pth);
            tr=new RandomAccessFile(zf, "rw");
            pth=xf.getPath().replaceAll("\\.vx", "\\.vy");
            File yf=new File(pth);
            yr=new RandomAccessFile(yf, "rw");
            writey(yr);
            YfToZf(yr, tr,1,_nx, _ny, _nt);
            ZfToXf(tr, xr,1,_nx, _ny, _nt);
            byte[] sl=new byte[76];
            ByteBuffer bbuf=ByteBuffer.wrap(sl);
            // The header is 19 big-endian four-byte values (76 bytes): 76, an order code, 1, three
            // dimensions, three origins, three steps, 0 and 1, min and max, then three zeros.
            bbuf.putInt(76);bbuf.putInt(0);
            bbuf.putInt(1);
            bbuf.putInt(_nx);bbuf.putInt(_ny);bbuf.putInt(_nt);
            bbuf.putFloat(_xmin);bbuf.putFloat(_ymin);bbuf.putFloat(_tmin);
            bbuf.putFloat(_dx);bbuf.putFloat(_dy);bbuf.putFloat(_dt);
            bbuf.putFloat(0);bbuf.putFloat(1);
            bbuf.putFloat(_min);bbuf.putFloat(_max);
            bbuf.putFloat(0);bbuf.putFloat(0);bbuf.putFloat(0);
            xr.seek(0);xr.write(sl);

            yr.seek(0);yr.write(sl);
            // All three files get the same header except the second int, which is 0 for .vx, 1 for
            // .vy and 2 for .vz.
            yr.seek(4);yr.writeInt(1);
            tr.seek(0);tr.write(sl);
            tr.seek(4);tr.writeInt(2);
            xr.close();yr.close();tr.close();
            _outl.actionPerformed(new ActionEvent("",0,"Progress"));
            _outl.actionPerformed(new ActionEvent("",0,"end"));
        }catch(Exception e){Debug.printStackTrace(e);Debug.closeQuietly(xr);Debug.closeQuietly(yr);Debug.closeQuietly(tr);}
    }

    private void YfToZf(RandomAccessFile yw,RandomAccessFile zw,int nb, int nx, int ny, int nz){
        byte[] zs=new byte[nx*ny];
        long bsz=nx*ny*nz;
        long ps1=0;
        try{
                zw.seek(HS);
                for(int b=0;b<nb;b++)
                    for(int i=0;i<nz;i++){
                    _outl.actionPerformed(new ActionEvent("Converting VTCUBE for 3D Display ...",
                                                         (int)(((float)i/(float)nz)*100),"Progress"));
                      for(int j=0;j<ny;j++){
                          {
                              ps1=HS+(b*bsz+(long)j*nx*nz+(long)i*nx);
                              yw.seek(ps1);
                              yw.read(zs,j*nx,nx);
                          }
                      }
                      zw.write(zs);

                }
        }catch(Exception e){Debug.printStackTrace(e);}

    }

    /**
     * Reorders .vz into .vx, laid out [x][t][y]: each time slice is read in sequence, and every x
     * column of ny bytes is written at HS + j*ny*nz + i*ny.
     */
    private void ZfToXf(RandomAccessFile zw,RandomAccessFile xw,int nb,int nx,int ny, int nz){
        long bsz=nx*ny*nz;long pos1=0;
        byte[] face=new byte[nx*ny];
        byte[] ln=new byte[ny];
        try{
                zw.seek(HS);
                for(int b=0;b<nb;b++)
                    for(int i=0;i<nz;i++){
                     _outl.actionPerformed(new ActionEvent("Converting VTCUBE for 3D Display ...",
                                                          (int)(((float)i/(float)nz)*100),"Progress"));
                     zw.readFully(face);
                     for(int j=0;j<nx;j++){
                         fsToln(face, ln, j,nx,ny);
                         pos1=HS+(b*bsz+i*ny+(long)j*ny*nz);
                         xw.seek(pos1);
                         xw.write(ln);
                     }
                }
        }catch(Exception e){Debug.printStackTrace(e);}
    }

    /**
     * Extracts column ix from a row-major slice with ny rows and nx columns, giving one byte per
     * y.
     */
    private void fsToln(byte[] face,byte[] ln,int ix,int nx, int ny){
        for(int i=0;i<ny;i++){ln[i]=face[i*nx+ix];}
    }

    /**
     * Each outer step reads nx consecutive traces (one y line) as a single block. It maps every
     * sample to a signed byte and writes nx*nt bytes in [t][x] order. Samples outside ±l clip to
     * -128 or 127. Example: min -100, max 100 and contrast 12 give l of about 8.33; a sample of 0
     * maps to -0.5, which the byte cast truncates to 0.
     */
    private void writey(RandomAccessFile wt){
        try{
            float v=0;long pt=0;
            byte[] sl=new byte[(_nt*4+TH)*_nx];
            ByteBuffer bbuf=ByteBuffer.wrap(sl);
            FloatBuffer fb=bbuf.asFloatBuffer();
            float[] tmpfb=null;
            if(_dformate==1)tmpfb=new float[sl.length/4];
            byte[] nsl=new byte[_nx*_nt];
            wt.seek(HS);
            float l=(_max-_min)*0.5f/_contrast;
            float lb=-l;float ub=l;float _MAX_BYTE=255;
            float minmax=l+l;
            for(int i=0;i<_ny;i++){
                _outl.actionPerformed(new ActionEvent("Converting VTCUBE for 3D Display ...",
                                                     (int)(((float)i/(float)_ny)*100),"Progress"));
                pt=FH+(long)i*(_nt*4+TH)*_nx;//TH=trace header size,FH=file header size
                _fr.seek(pt);_fr.readFully(sl);
                if(_dformate==1){
                   // The whole block is converted, trace headers included, and fb.put writes the
                   // IEEE values back over sl so the reads below see them. Those reads skip each
                   // trace's TH header bytes.
                   Convertor.convertIbmToIeee(sl, tmpfb, tmpfb.length);fb.rewind();
                   fb.put(tmpfb);
                }
                for(int j=0;j<_nx;j++)
                    for(int k=0;k<_nt;k++){
                        v=bbuf.getFloat(j*(_nt*4+TH)+TH+k*4);
                        if(v<lb)nsl[k*_nx+j]=-128;
                        else if(v>ub)nsl[k*_nx+j]=127;
                        else
                            nsl[k*_nx+j]=(byte)(-128+_MAX_BYTE*(v-lb)/minmax);//映射到(-128, 127)
                }
                bbuf.rewind();wt.write(nsl);
            }
        }catch(Exception e){Debug.printStackTrace(e);throw new RuntimeException(e);}
    }

    /**
     * Unless the default scale was requested, this prompts for _contrast. A cancelled prompt (null
     * text) or unparsable input shows a message, closes the input and stops without writing.
     * Otherwise it writes the cubes; createvxyz catches its own errors, so the input is closed
     * afterwards.
     */
    private Runnable _rnb=new Runnable(){
        public void run(){
            if(!_dfScale){
                String v=JOptionPane.showInputDialog("Input scale value for the Float to Byte covertion",""+_contrast);
                try{_contrast=Float.parseFloat(v.trim());}
                catch(Exception eee){
                    JOptionPane.showMessageDialog(null, "Incorrect input value or canceled");
                    Debug.closeQuietly(_fr);
                    return;
                }
            }
            createvxyz(_out);
            Debug.closeQuietly(_fr);
        }
    };
}
