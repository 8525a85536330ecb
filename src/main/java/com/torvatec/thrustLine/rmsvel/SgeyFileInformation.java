package com.torvatec.thrustLine.rmsvel;

import com.torvatec.segy.SEGYHeaderMap;

import java.io.RandomAccessFile;

/**
 * This file contains information about the segy file.
 *
 *
 */
public class SgeyFileInformation {

	// the segy map
    private SEGYHeaderMap segyMap;
    
    public int nv, nx;
    public int iUnit, type;
    public int nShot, nReceiver;
    public float[] velocity; //velocity array
    public float[] rx, rz; // array of receiver
    public float minV, maxV, dv; // velocity information
    public float minT, maxT; // time information
    public float minX, maxX; // offset information
    public float dt, dx; // spacing information
    public int nSamples;
    public float amin, amax;
    public float hMaxT, vMaxX;
    
    /**
     * Constructor
     */
    public SgeyFileInformation( String filename ) throws Exception {
        super();
        getParameters( filename );
    }
        
    /**
     * Dispose all data held by objects in this class. Torch
     * the values of all variables so that they will be garbage
     * collected.
     */
    public void dispose() {
	velocity = null;
	rx = null;
	rz = null;
    }
    
    /**
     * Read the parameters of this SEGY File
     */
    private void getParameters( String filename )
	throws Exception {
    	segyMap = new SEGYHeaderMap();
    	        
    	//set up the file
    	RandomAccessFile segyFile = new RandomAccessFile( filename, "r" );
    	float x, z;
    	try {
    	
    	// RandomAccessFile reads big-endian, which matches the SEG-Y byte order of these header
    	// fields.
    	iUnit = getSegyHeadShort( segyMap.measurementSystem, segyFile );
    	// A stored 2000 gives 0.002 s.
    	dt    = getSegyHeadShort( 3216, segyFile )/1.0e6f; // microseconds to seconds
    	nSamples = getSegyHeadShort(3220, segyFile);


    	//velocity information
    	nShot   = getSegyHeadShort(3232, segyFile );
    	nReceiver = getSegyHeadShort(3212, segyFile);
    	minV  = getSegyHeadSignedShort(3226, segyFile);
    	maxV   = getSegyHeadSignedShort(3228, segyFile);
    	dv     = getSegyHeadSignedShort(3230, segyFile);

    	dx    = getSegyHeadSignedShort(3234, segyFile);
    	// A short converts exactly, so only a stored 0 is replaced; it becomes 0.1 after the
    	// tenths step.
    	if ( (int) dx == 0 ) {
    	    // avoid a zero spacing
    	    dx = 1.0f;
    	}
    	// Spacing is stored in tenths: 250 becomes 25.0.
    	dx = dx/10.0f;
    	type  = getSegyHeadSignedShort(3236, segyFile);

    	amin   = getSegyHeadFloat(3260, segyFile);
    	amax   = getSegyHeadFloat(3264, segyFile);


    	nx = getSegyHeadInt(3308, segyFile);
    	// Stored in milliseconds: 100 becomes 0.1 s.
    	minT   = getSegyHeadFloat(3324, segyFile)/1000.0f;
    	// A 0.002 s spacing and 1000 samples starting at 0 give 2.0.
    	maxT   = minT + dt*nSamples;
    	long traceStart = 3600;
    	// Position and elevation come from the first trace header only.
    	float eleScaler = getSegyHeadSignedShort(traceStart+segyMap.elevationScaler,
    					       segyFile);
    	int Scaler = getSegyHeadSignedShort(traceStart+segyMap.coordinateScaler,
    				     segyFile);
    	float locScaler = 1;
    	if ( eleScaler == 0 ) eleScaler = 1;
    	if ( Scaler == 0 ) locScaler = 1;
    	// Negative scalers divide, as in SEG-Y: -100 gives 0.01. A zero elevation scaler counts as
    	// 1, and a positive coordinate scaler multiplies.
    	if ( eleScaler < 0 ) eleScaler = -1/eleScaler;
    	if ( Scaler < 0 ) locScaler = -1/(float)Scaler;
    	if ( Scaler > 0 ) locScaler = Scaler;
    	int xx = getSegyHeadInt(traceStart+segyMap.receiverX_Coordinate,
    			     segyFile);
    	x = locScaler*xx;
    	float y = locScaler*getSegyHeadInt(traceStart+segyMap.receiverY_Coordinate,
    				    segyFile);
    	z = eleScaler*getSegyHeadInt(traceStart+segyMap.receiverElevation,
    				    segyFile);

    	} finally {
    	    segyFile.close();
    	}

    	minX = x;
    	maxX = x + dx*nReceiver;
    	hMaxT = dt * nShot;
    	vMaxX = nShot + 1;
    	
    	// For type 2 the velocity fields are divided by 100, so 2500 becomes 25.0.
    	if(type == 2){
    		minV /= 100.0f;
    		maxV /= 100.0f;
    		dv /= 100.0f;
    	}
    	   
    	//setup velocity array
    	velocity = new float[nShot];
    	nv = nShot; //number of velocity stacked
        // minV 1500 and dv 100 give 1500, 1600, 1700 and so on.
        for( int i = 0; i < nShot; i++ )
            velocity[i] = (minV+dv*i);
    	rx = new float[nReceiver];
    	rz = new float[nReceiver];
    	// All receivers share the first trace's elevation and are spaced dx apart starting from x.
    	for( int i = 0; i < nReceiver; i++ ) {
    	    rx[i] = x + dx*i;
    	    rz[i] = z;
    	}
    	segyFile = null;
    	segyMap = null;
    }
    
    /**
     * get the seg-y header which is a signed short.
     */
    private int getSegyHeadSignedShort(long offset, RandomAccessFile segyFile) throws Exception{
    	int value = -1;
    	segyFile.seek(offset);
    	value = segyFile.readShort();
    	return value;
    }
    
    /**
     * get the seg-y header which is an unsigned short
     */
    private int getSegyHeadShort(long offset, RandomAccessFile segyFile) throws Exception{
    	int value = -1;
    	segyFile.seek(offset);
    	value = segyFile.readUnsignedShort();
    	return value;
    }
    
    /**
     * get the seg-y header which is an integer
     */
    private int getSegyHeadInt(long offset, RandomAccessFile segyFile) throws Exception{
    	int value = -1;
    	segyFile.seek(offset);
    	value = segyFile.readInt();
    	return value;
    }
    
    /**
     * get the seg-y header which is a float (4 byte)
     */
    private float getSegyHeadFloat(long offset, RandomAccessFile segyFile) throws Exception{
    	float value = -1;
    	segyFile.seek(offset);
    	value = segyFile.readFloat();
    	return value;
    }
    
    public int getSegyGatherIndex(int iy, int ix, int iv){
	// iv varies fastest: with nx 3 and nv 4, (1, 2, 3) maps to 12 + 8 + 3 = 23.
	int index = iy*nx*nv+ix*nv+iv;
	return index;
    }
 
    protected void modifyOffset(){
	// The velocity array built earlier is not recomputed.
	minV = minV/10;
	maxV = maxV/10;
	dv = dv/10;
    }
}
