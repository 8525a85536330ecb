package com.torvatec.thrustLine.deliv;

import com.torvatec.Debug;

import java.io.RandomAccessFile;

import javax.swing.JOptionPane;

public class SegyInformation
{
	public int nx;			// number of data traces
	public int nv;			// number of velocity samples
	public int nr;			// number of time samples
	public int nz;			// number of depth samples
	public float xMin, xMax, dx;		// min/max/interval data trace
	public float vMin, vMax, dv;		// min/max/interval velocity sample
	public float rMin, rMax, dr;		// min/max/interval time sample
	public float zMin, zMax, dz;		// min/max/interval depth sample
	
	// type of data in the velocity file
	private int segyType;

	SegyInformation(String filename)
	{
		RandomAccessFile segyFile = null;
		try
		{
			// need a random access file for the segy file
			segyFile = new RandomAccessFile(filename, "r");

			// get the number of shots
			segyFile.seek(3212L);
			nx = segyFile.readInt();

			// get the get sample interval
			segyFile.seek(3216L);
			dz = segyFile.readUnsignedShort();
			// The raw interval is divided by 1000, so 4000 becomes 4.0.
			dz = dz/1000;

			// get the number of traces per shot gather
			segyFile.seek(3220L);
			nz = segyFile.readUnsignedShort();
			// zMin is never read and keeps its default of 0. With dz = 4.0 and nz = 1001, zMax =
			// 4004.
			zMax = zMin + dz * nz;	// depth (time) starts at 0.0
			
			// get the scalar
			float locScalar = 1.0f;
			segyFile.seek(3670L);
			locScalar = (float) segyFile.readShort();
			// A negative scalar divides, so -100 becomes 0.01. A zero scalar means no scaling and
			// becomes 1.
			if (locScalar == 0.0f) locScalar = 1.0f;
			if (locScalar < 0.0) locScalar = -1.0f/locScalar;
			
			// get the x min
			segyFile.seek(3680L);
			xMin = segyFile.readInt() * locScalar;
			
			// get the trace sample interval in time sample to get the x interval
			segyFile.seek(3920L + nz * 4L);
			// The interval is the difference between the two traces. For example, 1000 and 1025
			// with scalar 1 give dx = 25.
			dx = segyFile.readInt() * locScalar - xMin;
			// nx traces span nx-1 intervals. With xMin = 1000, dx = 25 and nx = 5, xMax = 1100.
			xMax = xMin + dx * (nx-1);
			
			// get the number of velocity samples
			segyFile.seek(3232L);
			nv = segyFile.readShort();
			
			// get the velocity min
			segyFile.seek(3226L);
			vMin = (float) segyFile.readShort();

			// get the velocity interval
			segyFile.seek(3230L);
			dv = (float) segyFile.readShort();
			vMax = vMin + dv * nv;

			// get the number of time samples
			segyFile.seek(3304L);
			// RandomAccessFile always reads big-endian, so ints, shorts and floats must be stored
			// that way.
			nr = segyFile.readInt();
			
			// get the time min
			segyFile.seek(3316L);
			rMin = segyFile.readFloat();

			// get the time interval
			segyFile.seek(3328L);
			dr = segyFile.readFloat();
			rMax = rMin + dr * nr;

			// type of data in the file
			segyFile.seek(3236L);
			segyType = segyFile.readShort();

			// convert m/s to km/s
			if (segyType == 1)
			{
				// Runs after vMax is computed, so all three velocity values are scaled together.
				vMin/=1000.0f; vMax/=1000.0f; dv/=1000.0f;
			}

		}
		catch (Exception e)
		{
			// Nothing is rethrown. Fields read before the failure keep their values and the rest
			// stay 0.
			Debug.printStackTrace(e);

			String err = "Error to read SEGY file.\n";
			err += "Number of X in 3209.\n";
			err += "Number of panel in 3233\n";
			err += "Traces per panel in 3305\n";
			err += "Samples per trace in 3313\n";
			err += "X interval in 3333\n";
			err += "Trace interval in 3329\n";
			err += "Sample interval in 3217\n";
			JOptionPane.showMessageDialog(null, err + e.getMessage(),
				"Error", JOptionPane.ERROR_MESSAGE);
		}
		finally
		{
			if (segyFile != null)
			{
				try { segyFile.close(); } catch (Exception ex) { Debug.printStackTrace(ex); }
			}
		}
	}
}
