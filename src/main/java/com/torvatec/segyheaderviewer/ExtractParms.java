/*
 * Holds the choices for an extraction: input and output paths, the position and width of each
 * trace header field, the origin, and the scaling and sign options, all as public fields that the
 * caller fills in directly.
 */
package com.torvatec.segyheaderviewer;

public class ExtractParms
{
	public String inputFileName;
	public String outputFileName;
	/**
	 * extract3D uses offsets as 0-based indices into its 240-byte header buffer; a Bytes value of
	 * 2 means a short, and any other value a 4-byte int.
	 */
	public int shotIDOffset;
	public int shotIDEnding;
	public int shotIDBytes;
	public int receiverIDOffset;
	public int receiverIDEnding;
	public int receiverIDBytes;
	public int shotXOffset;
	public int shotXEnding;
	public int shotXBytes;
	public int shotYOffset;
	public int shotYEnding;
	public int shotYBytes;
	public int shotZOffset;
	public int shotZEnding;
	public int shotZBytes;
	public int receiverXOffset;
	public int receiverXEnding;
	public int receiverXBytes;
	public int receiverYOffset;
	public int receiverYEnding;
	public int receiverYBytes;
	public int receiverZOffset;
	public int receiverZEnding;
	public int receiverZBytes;
	
	public int timePickOffset;
	public int timePickEnding;
	public int timePickBytes;
	/**
	 * extract2D skips the header scalars only when this and coordinateScale are both 0.
	 */
	public int elevationScale;
	public int coordinateScale;
	/**
	 * 0 takes trace 1's shot position as origin, 1 its receiver position, and anything else xCoord
	 * and yCoord.
	 */
	public int coordOrigin;
	public float xCoord;
public float yCoord;
	public float scaler;
	public int timeOffSetType;//1 integer time pick, 2 float time pick
	public int zSign;//z sign : -1/1.
}
