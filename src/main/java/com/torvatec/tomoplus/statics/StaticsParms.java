/*
 * Plain holder for the inputs of a statics run: model, geometry, statics and datum file names,
 * datum type, depth, file format, elevation and ray-path settings, set and read through accessors
 * with no checks.
 */
package com.torvatec.tomoplus.statics;

/*
 * Statics parameters
 * 
 */
class StaticsParms {
	
public String modelFileName;
public String geometryFileName; 
public String staticsFileName;
public String datumFileName;
public int datumType;
public float depth;
public int fileFormat;
public float zele;
public String rayPathName;
public float rpvel;

public StaticsParms() 
{
}

/**
 * Clears only the four file names; the numbers and rayPathName stay.
 */
public void dispose()
{
	modelFileName = null;
	geometryFileName = null;
	staticsFileName = null;
	datumFileName = null;
}

public String getRayPathName()
{
	return rayPathName;
}

public float getDepth()
{
	return depth;
}

public int getDatumType()
{
	return datumType;
}

/**
 * fileFormat is stored as an int and widened to float here.
 */
public float getFileFormat()
{
	return fileFormat;
}

public float getZele()
{
	return zele;
}

public float getRpvel()
{
	return rpvel;
}

public String getGeometryFileName()
{
	return geometryFileName;
}


public String getModelFileName()
{
	return modelFileName;
}

public String getDatumFileName()
{
	return datumFileName;
}

public String getStaticsFileName()
{
	return staticsFileName;
}

public void setGeometryFileName(String geometryFileName)
{
	this.geometryFileName = geometryFileName;
}

public void setModelFileName(String modelFileName)
{
	this.modelFileName = modelFileName;
}

public void setStaticsFileName(String staticsFileName)
{
	this.staticsFileName = staticsFileName;
}

public void setDepth(float depth)
{
	this.depth = depth;
}

public void setFileFormat(int format)
{
	fileFormat = format;
}

/**
 * Takes an int but stores a float, so fractional values cannot be set through this setter or
 * setRpvel.
 */
public void setZele(int zele)
{
	this.zele = zele;
}

public void setRpvel(int rpvel)
{
	this.rpvel = rpvel;
}

public void setRayPathName(String path)
{
	rayPathName = path;
}

}
