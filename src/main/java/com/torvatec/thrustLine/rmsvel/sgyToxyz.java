/*
 * Converts a SEG-Y file made of ny blocks of nx traces into three byte cubes (.vy, .vz, .vx) that
 * share a 76-byte header. A constructor opens the input with openf, which reads grid sizes, steps
 * and the value range from fixed header offsets. The shared Runnable _rnb may ask for a contrast
 * value and then calls createvxyz. createvxyz writes the y-ordered cube with writey, transposes it
 * into time faces with YfToZf and then into x faces with ZfToXf, and writes the headers last.
 * Progress reaches the ActionListener as events whose command is "Progress".
 */
package com.torvatec.thrustLine.rmsvel;

import com.torvatec.Debug;
import com.torvatec.util.Convertor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.swing.JOptionPane;

/**
 * sgyToxyz class serves as the assistant file converting between sgy and
 * vxyz format.
 */
public class sgyToxyz {

	private static final int FH = 3600; // sgy file header size
	private static final int TH = 240; // trace header length for sgy file

	private static final int HS =  76; // head length for vtcube file
	private ActionListener _outl = null;
	private RandomAccessFile _fr = null;
	/**
	 * Read from the input header; they set the clip window in writey and are also copied into
	 * every output header.
	 */
	private float _min, _max;
	/**
	 * Cube dimensions: _nx traces per block, _ny blocks, _nt samples per trace.
	 */
	private int _nx, _ny, _nt;
	private float _xmin, _ymin, _tmin;
	private float _dx, _dy, _dt;
	private String _out = null;
	/**
	 * Any value other than 1 makes writey read the samples as IEEE floats without conversion.
	 */
	private int _dformate = 1; // 1=ibm float
	/**
	 * Divides half the value range to set the clip window; the user may replace it before
	 * conversion unless _dfScale is true.
	 */
	private float _contrast = 12.0f;
	private boolean _dfScale = false;

	/**
	 * Runs the whole conversion, including any contrast prompt, on the caller's thread before
	 * returning; if the input cannot be opened, nothing happens and no event is sent.
	 */
	public sgyToxyz(String infile, String outfile, boolean dfscale,
			ActionListener l,int temp) {
		_dfScale = dfscale;
		_outl = l;
		_out = outfile;
		_fr = openf(infile);
		if (_fr == null)
			return;
                _rnb.run();    
	}
        
	/**
	 * Same setup, but the conversion runs on a new thread, so the constructor returns at once and
	 * completion is signalled only by the "end" event.
	 */
	public sgyToxyz(String infile, String outfile, boolean dfscale,
			ActionListener l) {
		_dfScale = dfscale;
		_outl = l;
		_out = outfile;
		_fr = openf(infile);
		if (_fr == null)
			return;
		Thread s = new Thread(_rnb);
		s.start();
	}

	/**
	 * Leaves _dfScale false, so the user is asked for the contrast before the background
	 * conversion starts.
	 */
	public sgyToxyz(String infile, String outfile, ActionListener l) {
		_outl = l;
		_out = outfile;
		_fr = openf(infile);
		if (_fr == null)
			return;
		Thread s = new Thread(_rnb);
		s.start();
	}

	// open sgy file
	private RandomAccessFile openf(String f) {
		// Returns null, and sends no event, when the path is missing, is not a regular file, or
		// any read fails.
		RandomAccessFile fr = null;
		try {
			if (!new File(f).exists())
				return null;
			if (!new File(f).isFile())
				return null;
			fr = new RandomAccessFile(f, "r");

			// Each field is read big-endian from a fixed offset inside the 3600-byte file header;
			// _nt is read unsigned, so sample counts up to 65535 survive.
			fr.seek(3224);
			_dformate = fr.readShort();

			fr.seek(3232);
			_ny = fr.readShort();
			fr.seek(3212);
			_nx = fr.readShort();
                        fr.seek(3220);
			_nt = fr.readUnsignedShort();
   		
			fr.seek(3234);
			// Raw values are scaled: a raw 250 at 3234 gives _dx = 25.0, and a raw 4000 at 3216
			// gives _dt = 0.004.
			_dx = fr.readShort() / 10.0f;
			fr.seek(3216);
			_dt = fr.readShort() / 1e6f;
			fr.seek(3230);
			_dy = fr.readShort();

			fr.seek(3261);
			_min = fr.readFloat();
			fr.seek(3265);
			_max = fr.readFloat();

			_xmin = 0;
			fr.seek(3226);
			_ymin = fr.readShort();

			_tmin = 0;

			return fr;
		} catch (Exception e) {
			Debug.printStackTrace(e);
			Debug.closeQuietly(fr);
		}
		return null;
	}

	// write vxyz file
	private void createvxyz(String pth) {
		// All three outputs are opened read-write; each data section starts at offset HS, and the
		// header goes to offset 0 only after the data are complete.
		RandomAccessFile xr = null, tr = null, yr = null;
		try {
			// build .vx file
			File xf = new File(pth);
			xr = new RandomAccessFile(xf, "rw");

			// build .vz file
			pth = xf.getPath().replaceAll("\\.vx", "\\.vz");
			File zf = new File(pth);
			tr = new RandomAccessFile(zf, "rw");

			// build .vy file
			pth = xf.getPath().replaceAll("\\.vx", "\\.vy");
			File yf = new File(pth);
			yr = new RandomAccessFile(yf, "rw");

                      
			// write .vy file
			writey(yr);
			// .vz file from .vy, then .vx file from .vz
			YfToZf(yr, tr, 1, _nx, _ny, _nt);
                   
			ZfToXf(tr, xr, 1, _nx, _ny, _nt);
			// The header fills exactly HS bytes: six ints (24 bytes) and thirteen floats (52
			// bytes); its second int stays 0 for .vx and is overwritten with 1 for .vy and 2 for
			// .vz.
			byte[] sl = new byte[HS];
			ByteBuffer bbuf = ByteBuffer.wrap(sl);
			bbuf.putInt(HS);
			bbuf.putInt(0);
			bbuf.putInt(1);

			bbuf.putInt(_nx);
			bbuf.putInt(_ny);
			bbuf.putInt(_nt);

			bbuf.putFloat(_xmin);
			bbuf.putFloat(_ymin);
			bbuf.putFloat(_tmin);
			bbuf.putFloat(_dx);
			bbuf.putFloat(_dy);
			bbuf.putFloat(_dt);

			bbuf.putFloat(0);
			bbuf.putFloat(1);
			bbuf.putFloat(_min);
			bbuf.putFloat(_max);
			bbuf.putFloat(0);
			bbuf.putFloat(0);
			bbuf.putFloat(0);

			xr.seek(0);
			xr.write(sl);

			yr.seek(0);
			yr.write(sl);
			yr.seek(4);
			yr.writeInt(1);

			tr.seek(0);
			tr.write(sl);
			tr.seek(4);
			tr.writeInt(2);
			xr.close();
			yr.close();
			tr.close(); 

			// On failure the catch below closes the files quietly and neither of these events is
			// sent, so "end" arrives only after a full conversion.
			_outl.actionPerformed(new ActionEvent("", 0, "Progress"));
			_outl.actionPerformed(new ActionEvent("", 0, ("end")));

		} catch (Exception e) {
			Debug.printStackTrace(e);
			Debug.closeQuietly(xr);
			Debug.closeQuietly(yr);
			Debug.closeQuietly(tr);
		}
	}

	/**
	 * converts each y index face to a time index face
	 * 
	 * @param yw
	 *            file with Y faces
	 * @param zw
	 *            file with time index faces
	 */
	private void YfToZf(RandomAccessFile yw, RandomAccessFile zw, int nb,
			int nx, int ny, int nz) {
		// Each time face gathers row i of every y face. Row i of y face j starts at HS + j*nx*nz +
		// i*nx; with nx=4 and nz=3, j=1 and i=2 start at HS+12+8 = HS+20.
		byte[] zs = new byte[nx * ny];
		final long bsz = nx * ny * nz;
		long ps1 = 0;
                int b, i , j;
		try {
			zw.seek(HS);
			for (b = 0; b < nb; b++) {
				for (i = 0; i < nz; i++) {
					// The event id carries the percentage done; i=5 of nz=20 gives 25.
					_outl.actionPerformed(new ActionEvent("Converting VTCUBE_Y2Z for 3D Display ...", (int) ((float)i /nz * 100), "Progress"));
					for (j = 0; j < ny; j++) {
						ps1 = HS + (b * bsz + (long) j * nx * nz + (long) i * nx);
						yw.seek(ps1);
						yw.read(zs, j * nx, nx);
					}
					
					// Time faces are written back to back from HS, each holding ny rows of nx
					// bytes.
					zw.write(zs);
				}
			}
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
	}

	/**
	 * converts each time index face to x faces
	 * 
	 * @param zw
	 *            file with time index faces
	 * @param xw
	 *            file with X faces
	 */
	private void ZfToXf(RandomAccessFile zw, RandomAccessFile xw, int nb,
			int nx, int ny, int nz) {
		// Reads time faces in order and scatters their columns: column j of face i becomes row i
		// of x face j, and each x face holds nz rows of ny bytes. With ny=3 and nz=4, j=2 and i=1
		// go to HS + 3 + 24 = HS+27.
		final long bsz = nx * ny * nz;
		long pos1 = 0;
		byte[] face = new byte[nx * ny];
		byte[] ln = new byte[ny];
		try {
			zw.seek(HS);
			for (int b = 0; b < nb; b++) {
				for (int i = 0; i < nz; i++) {
					_outl.actionPerformed(new ActionEvent("Converting VTCUBE_Z2X for 3D Display ...", (int) ((float)i /nz * 100), "Progress"));
					zw.readFully(face);
					for (int j = 0; j < nx; j++) {
						fsToln(face, ln, j, nx, ny);
						pos1 = HS + (b * bsz + (long) i * ny + (long) j * ny * nz);

						xw.seek(pos1);
						xw.write(ln);
					}
				}
			}
			
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
	}

	/** converts face to a line along the y direction */
	private void fsToln(byte[] face, byte[] ln, int ix, int nx, int ny) {
		// Takes column ix from a face of ny rows by nx bytes; with nx=4 and ix=1 it reads indices
		// 1, 5, 9 and so on.
		for (int i = 0; i < ny; i++)
			ln[i] = face[i * nx + ix];
	}

	// convert sgy file into Y faces
	private void writey(RandomAccessFile wt) {
		// Reads one block of _nx whole traces, headers included, per y index in a single read, and
		// writes an _nt-row by _nx-byte face at consecutive positions from HS.
		try {
			float v = 0.0f;
			long pt = 0;
	
			byte[] sl = new byte[(_nt * 4 + TH) * _nx];
			ByteBuffer bbuf = ByteBuffer.wrap(sl);
			FloatBuffer fb = bbuf.asFloatBuffer(); 
			float[] tmpfb = null;
			// For IBM data the whole block, trace headers included, is converted and written back
			// through the float view, so the later getFloat calls read IEEE values.
			if (_dformate == 1)
				tmpfb = new float[sl.length / 4];
			
			byte[] nsl = new byte[_nx * _nt];
			wt.seek(HS);

			// encoding algorithm parameters
			float l = (_max - _min) * 0.5f / _contrast;
			// The window is centred on zero, not on the data midpoint: with _max-_min = 240 and
			// _contrast = 12, l = 10, so values outside [-10, 10] saturate.
			float lb = -l, ub = +l;
			final float _MAX_BYTE = 255f;
			final float minmax = l + l;
		
		
		
			for (int i = 0; i < _ny; i++) {
				_outl.actionPerformed(new ActionEvent("Converting VTCUBE for 3D Display ...", (int) ((float)i /_ny * 100), "Progress"));
				pt = FH + (long) i * (_nt * 4 + TH) * _nx;
				_fr.seek(pt);
				_fr.readFully(sl);
				if (_dformate == 1) {
					Convertor.convertIbmToIeee(sl, tmpfb, tmpfb.length);
					fb.rewind();
					fb.put(tmpfb);
				}
				for (int j = 0; j < _nx; j++) {
					for (int k = 0; k < _nt; k++) {
						// Sample k of trace j sits just after that trace's TH-byte header.
						v = bbuf.getFloat(j * (_nt * 4 + TH) + TH + k * 4);

						// nsl is filled time-major: sample k of trace j goes to row k, column j.
						if (v < lb)
							nsl[k * _nx + j] = Byte.MIN_VALUE;
						else if (v > ub)
							nsl[k * _nx + j] = Byte.MAX_VALUE;
						else {
							// Maps [lb, ub] linearly onto -128..127: v = 0 gives -128 + 255*10/20
							// = -0.5, truncated to 0, and v = 10 gives 127.
							nsl[k * _nx + j] = (byte) (int) ((float)Byte.MIN_VALUE + _MAX_BYTE * (v - lb) / minmax);
						}
					}	
				}
				bbuf.rewind();
				wt.write(nsl);
			}
			
			
		} catch (Exception e) {

			Debug.printStackTrace(e);
			// Rethrowing lets the catch in createvxyz close the three outputs and skip the final
			// events.
			throw new RuntimeException(e);
		}
	}
	
        
    	private Runnable _rnb = new Runnable() {
		public void run() {

			if (!_dfScale) {
				// A cancelled dialog returns null, so v.trim() throws into the same branch as a
				// non-numeric entry, which closes the input and stops without output or an "end"
				// event.
				String v = JOptionPane.showInputDialog(
						"Input scale value for the Float to Byte covertion",
						"" + _contrast);
				try {
					
					_contrast = Float.parseFloat(v.trim());
					
				} catch (Exception eee) {
					JOptionPane.showMessageDialog(null,
							"Incorrect input value or canceled");
					Debug.closeQuietly(_fr);
					return;
				}
			}
			createvxyz(_out);
			try {
				if (_fr != null)
					_fr.close();

			} catch (Exception ex) {
				Debug.printStackTrace(ex);
			}
		   
		}
	};

}
