/*
 * Builds a 3D velocity cube file by stacking 2D velocity sections that each sit at a known y, then
 * writes one nx by nz slab per y step. start runs the work on a new thread: load2dVelocity reads
 * every listed section, then buildAndSave3dVelocity interpolates between the two sections that
 * bracket each y and writes big-endian floats after a fixed header. Progress and messages go to an
 * optional Listener, and a dialog reports success or failure.
 */
package com.torvatec.update;

import com.torvatec.Debug;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class MdlxBuilder {
	private Frame frame;
	private int nx, ny, nz;
	private float dx, dy, dz;
	private float x0, y0, z0;
	private float vmin, vmax;
	private int iunit;
	/**
	 * Parallel lists from the caller: section file names and their y positions as Float values,
	 * matched by index.
	 */
	private ArrayList _names, _modelY;
	private ArrayList _velocity, _depth;
	private String _filename;
	private Listener listener;

	public interface Listener {
		public void messageUpdate(String msg);

		public void messageUpdate(float percent);

		public void dataUpdate(String outmdlx);
	}

	public void AddListener(Listener r) {
		listener = r;
	}

	public MdlxBuilder(Frame frame, int nx, int ny, int nz, float dx, float dy,
			float dz, float x0, float y0, float z0, int iunit, ArrayList lists[], String outmdlx) {
		this.frame = frame;
		this.nx = nx;
		this.ny = ny;
		this.nz = nz;
		this.dx = dx;
		this.dy = dy;
		this.dz = dz;
		this.x0 = x0;
		this.y0 = y0;
		this.z0 = z0;
		this.iunit = iunit;
		_names = lists[0];
		_modelY = lists[1];
		_filename = outmdlx;
		// Any existing output file is removed up front, so a failed build never leaves an old cube
		// behind.
		File file = new File(_filename);
		if(file.exists())
			file.delete();
	}

	public void start() {
		RunTask run = new RunTask();
		run.start();
	}

	class RunTask extends Thread {
		public void run() {
			// The build only runs if at least one section loaded.
			if (!load2dVelocity()) {
				JOptionPane.showMessageDialog(frame,
						"Error to load 2D model file.", "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (!buildAndSave3dVelocity()) {
				JOptionPane.showMessageDialog(frame,
						"Error to build 3D model.", "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			JOptionPane.showMessageDialog(frame,
					"Build Velocity Cube has been completed.", "Info",
					JOptionPane.INFORMATION_MESSAGE);
			if (listener != null)
				listener.dataUpdate(_filename);
		}
	}
	/**
	 * load all 2D velocity models
	 */
	private boolean load2dVelocity() {
		if (listener != null)
			listener.messageUpdate("Wait, Loading 2D Velocity...");
		// A depth is added only when its section loads, so _velocity and _depth stay aligned when
		// some files fail.
		_velocity = new ArrayList();
		_depth = new ArrayList();
		for (int it = 0, nn = _names.size(); it < nn; it++) {
			if (listener != null)
				listener.messageUpdate((1 + it) / (float) nn);
			String name = (String) _names.get(it);
			float vv[][] = load2dVelocity(name);
			if (vv != null) {
				_velocity.add(vv);
				_depth.add((Float) _modelY.get(it));
			}
		}
		if (listener != null)
			listener.messageUpdate(0.0f);
		if (listener != null)
			listener.messageUpdate("");
		if (_velocity.size() == 0)
			return false;
		return true;
	}

	/**
	 * load 2D velocity file
	 */
	private float[][] load2dVelocity(String filename) {
		// Each section must match the cube's nx and nz; the array is indexed [ix][iz].
		float velocity[][] = new float[nx][nz];
		BufferedReader dfin = null;
		try {
			dfin = new BufferedReader(new FileReader(filename));
			// The first line is read and skipped as a header.
			String aLine = dfin.readLine();
			StringTokenizer st = null;
			for (int iz = 0; iz < nz; iz++) {
				// Values fill x first within each z row, and a row may span several text lines. A
				// file that ends too soon gives a null line and an exception, which the catch
				// turns into a null result.
				for (int ix = 0; ix < nx;) {
					aLine = dfin.readLine();
					st = new StringTokenizer(aLine);
					while (st.hasMoreTokens()) {
						velocity[ix++][iz] = Float.parseFloat(st.nextToken());
					}
				}
			}
			dfin.close();
		} catch (Exception ex) {
			velocity = null;
			Debug.printStackTrace(ex);
			Debug.closeQuietly(dfin);
		}
		return velocity;
	}

	/**
	 * Build 3D Velocity Cube file
	 */
	private boolean buildAndSave3dVelocity() {
		int iy, ix, iz;
		float yy;
		if (listener != null)
			listener.messageUpdate("Wait, Building 3D model...");
		// initial vectors
		vmin = Float.POSITIVE_INFINITY;
		vmax = Float.NEGATIVE_INFINITY;
		int size = _velocity.size();
		// One y slab of nx*nz floats at 4 bytes each, reused for every iy.
		byte data[] = new byte[nx * nz * 4];
		float v1[][] = null;
		float v2[][] = null;
		float y1 = 0, y2 = 0;
		// The bracket search below assumes these y positions ascend in list order.
		float[] yRange = new float[size];
		for (int i = 0; i < size; i++)
			yRange[i] = (Float) _depth.get(i);
		RandomAccessFile out = null;
		try {
			out = new RandomAccessFile(_filename, "rw");
			// write header to out file
			out.writeInt(100);
			out.writeInt(nx);
			out.writeInt(ny);
			out.writeInt(nz);
			out.writeFloat(dx);
			out.writeFloat(dy);
			out.writeFloat(dz);
			out.writeFloat(x0);
			out.writeFloat(y0);
			out.writeFloat(z0);
			out.writeFloat(0);
			out.writeFloat(0);
			out.writeFloat(0);
			out.writeInt(iunit);
			// Slab data starts at byte 100, the same value written as the first header int.
			out.seek(100);
			for (iy = 0; iy < ny; iy++) {
				if (listener != null)
					listener.messageUpdate((1 + iy) / (float) ny);
				// Above the first section or below the last one, the nearest section is copied
				// unchanged; between two sections the values are interpolated.
				yy = y0 + iy * dy;
				// find related layer
				if (yy <= yRange[0]) { // above first layer
					v1 = null;
					v2 = (float[][]) _velocity.get(0);
					y1 = 0.0f;
					y2 = yRange[0];
				} else if (yy >= yRange[size - 1]) { // below last layer
					v1 = (float[][]) _velocity.get(size - 1);
					v2 = null;
					y1 = yRange[size - 1];
					y2 = 0.0f;
				} else { // within range
					for (int i = 1; i < size; i++) {
						if (yRange[i - 1] <= yy && yy <= yRange[i]) {
							v1 = (float[][]) _velocity.get(i - 1);
							v2 = (float[][]) _velocity.get(i);
							y1 = yRange[i - 1];
							y2 = yRange[i];
							break;
						}
					}
				}
				// A null v1 marks the case above the first section, where only v2 is set.
				if (v1 == null) { // on top of the first layer
					for (ix = 0; ix < nx; ix++) {
						for (iz = 0; iz < nz; iz++) {
							// first layer
							putFloat(v2[ix][iz], data, (ix * nz + iz) * 4);
							// get global min, max
							if (vmin > v2[ix][iz])
								vmin = v2[ix][iz];
							if (vmax < v2[ix][iz])
								vmax = v2[ix][iz];
						}
					}
				} else if (v2 == null) { // onto the last layer
					for (ix = 0; ix < nx; ix++) {
						for (iz = 0; iz < nz; iz++) {
							// last layer
							putFloat(v1[ix][iz], data, (ix * nz + iz) * 4);
							// get global min, max
							if (vmin > v1[ix][iz])
								vmin = v1[ix][iz];
							if (vmax < v1[ix][iz])
								vmax = v1[ix][iz];
						}
					}
				} else {
					for (ix = 0; ix < nx; ix++) {
						for (iz = 0; iz < nz; iz++) {
							// interpolate
							float vv1 = v1[ix][iz];
							float vv2 = v2[ix][iz];
							// Linear interpolation in y. Example: y1=10, y2=20, yy=15, vv1=2000,
							// vv2=3000 gives 2500.
							float vv = vv1 + (yy - y1) * (vv2 - vv1)
									/ (y2 - y1);
							// store interpolated velocity
							putFloat(vv, data, (ix * nz + iz) * 4);
							// get global min, max
							if (vmin > vv)
								vmin = vv;
							if (vmax < vv)
								vmax = vv;
						}
					}
				}
				// Slabs are written in iy order, each laid out with ix outer and iz inner at byte
				// (ix*nz+iz)*4.
				out.write(data);
			}
			// update min and max into header
			out.seek(44);
			// After all slabs, the second and third zero header floats at bytes 44 and 48 are
			// overwritten with the global minimum and maximum velocity.
			out.writeFloat(vmin);
			out.writeFloat(vmax);
			out.close();
		} catch (Exception e) {
			Debug.printStackTrace(e);
			Debug.closeQuietly(out);
			return false;
		}
		if (listener != null)
			listener.messageUpdate(0.0f);
		if (listener != null)
			listener.messageUpdate("");
		return true;
	}
	// set int-mask for byte assignment
	private final int mask = 0xFF;

	/**
	 * Puts an integer in byte array.
	 */
	private void putInt(int num, byte bytes[], int from) {
		int n;
		// Writes the highest byte first, matching RandomAccessFile.writeFloat. Example: 1.0f has
		// bits 0x3F800000 and becomes 3F 80 00 00.
		n = mask & num;
		bytes[from + 3] = (byte) n;	
		n = mask & (num >>= 8);
		bytes[from + 2] = (byte) n;	
		n = mask & (num >>= 8);
		bytes[from + 1] = (byte) n;
		n = mask & (num >> 8);
		bytes[from] = (byte) n;
	}	
	/*
	 * Put a float n byte[] for serilization
	 */
	private void putFloat(float fnum, byte bytes[], int from) {
		// The raw IEEE bits are stored, so the slab bytes read back with readFloat.
		int num = Float.floatToIntBits(fnum);
		putInt(num, bytes, from);
	}


} // end of class
