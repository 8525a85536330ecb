package com.torvatec.format;

import com.torvatec.util.ByteUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * 
 * .mdlx file DataModel interface
 * 
 */
public class VelocityModelDoc {

  private String modelFile = null;

  private int nX = -1, nY = -1, nZ = -1, unit = -1;

  private float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ =
    Float.MAX_VALUE, intervalX = -1f, intervalY = -1f, intervalZ = -1f;

  private float vMax = -1f, vMin = -1f;

  // [y][x][z]
  private float[][][] data = null;

  /**
   * Constructor for veclocity model doc
   *
   * @param model
   *          the <code>String</code> path of the model file
   * @param headerOnly
   *          the <code>boolean</code> value indicate if only read the header of
   *          the velocity model
   * @exception Exception
   *              if an error occurs
   */
  public VelocityModelDoc(String model, boolean headerOnly) throws Exception {
    this.readHeader(model, headerOnly);
  }

  /**
   * return model file
   *
   * @return the <code>String</code> value
   */
  public String getModelFile() {
    return modelFile;
  }

  /**
   * Build interface based on model file.
   * 
   * @param model
   *          String model file name.
   */
  private void readHeader(String model, boolean headerOnly) throws Exception {
    if (!model.endsWith(".mdlx"))
      throw new Exception(model + " is not a " + ".mdlx file.");

    // check if file exists and is a flat file.
    File orig = new File(model);
    if (!orig.exists() || orig.isDirectory())
      throw new Exception(model + " is not a valid file.");

    long fileSize = orig.length();
    // read the header and make model
    RandomAccessFile srcFile = new RandomAccessFile(model, "r");
    // The header is 52 bytes. The fields below are read from offsets 4 to 48, and the first four
    // bytes are not read here.
    byte header[] = new byte[52];
    srcFile.read(header);
    nX = ByteUtil.getInt(header, 4);
    nY = ByteUtil.getInt(header, 8);
    nZ = ByteUtil.getInt(header, 12);
    if (nX <= 0 || nY <= 0 || nZ <= 0) {
      srcFile.close();
      throw new Exception(model + " has non-positive nX/nY/nZ.");
    }

    // read the header and make verifications of model definition.
    if (fileSize != 52L + (long) nY * nX * nZ * 4) {
      srcFile.close();
      throw new Exception(model + " nX/nY/nZ do not sum up to the file length.");
    }
    intervalX = ByteUtil.getFloat(header, 16);
    intervalY = ByteUtil.getFloat(header, 20);
    intervalZ = ByteUtil.getFloat(header, 24);

    minX = ByteUtil.getFloat(header, 28);
    minY = ByteUtil.getFloat(header, 32);
    minZ = ByteUtil.getFloat(header, 36);

    // The unit is stored in the file as a float and truncated to an int here.
    unit = (int) ByteUtil.getFloat(header, 40);
    vMin = ByteUtil.getFloat(header, 44);
    vMax = ByteUtil.getFloat(header, 48);

    this.modelFile = model;

    // In header-only mode, data stays null until readData(String) is called.
    if (headerOnly) {
      srcFile.close();
    } else {
      readData(srcFile);
    }

  }

  /**
   * The file pointer must already sit on the first sample, just past the 52-byte header. This
   * method closes the file it is given.
   */
  private void readData(RandomAccessFile srcFile) throws Exception {
    try {
    // read the float data.
    data = new float[nY][nX][nZ];

    // read data to cube, then copy to the array
    int cubeSize = nY * nX * nZ;
    int cubeSizeInBytes = cubeSize * 4;
    float[] cube = new float[cubeSize];
    byte[] cubeInBytes = new byte[cubeSizeInBytes];
    srcFile.read(cubeInBytes); // read all the data to cube
    // ByteBuffer.wrap uses big-endian order by default, so samples are decoded as big-endian
    // floats.
    FloatBuffer fb = ByteBuffer.wrap(cubeInBytes).asFloatBuffer();
    fb.get(cube);

    for (int i = 0; i < nY; i++) {
      for (int j = 0; j < nX; j++) {
        // In the file, z varies fastest, then x, then y. With nX=10 and nZ=30, row y=1, x=2 starts
        // at (1*10+2)*30 = 360.
        int start = (i * nX + j) * nZ;
        System.arraycopy(cube, start, data[i][j], 0, nZ);
      }
    }
    cube = null;
    cubeInBytes = null;
    } finally {
      srcFile.close();
    }

  }

  /**
   * Read the data of the given model file, skipping its header. The file is
   * closed afterwards.
   * 
   * @param model
   *          the model file name
   * @throws Exception
   *           if an error occurs
   */
  public void readData(String model) throws Exception {
    RandomAccessFile srcFile = new RandomAccessFile(model, "r");
    // This skips the header and reuses the nX/nY/nZ already read by the constructor. The given
    // file is not checked against those sizes.
    srcFile.seek(52);
    readData(srcFile);
  }

  /**
   * Get nX.
   * 
   * @return the <code>int</code> value
   */
  public int getNumbersOfX() {
    return nX;
  }

  /**
   * Get nY.
   * 
   * @return the <code>int</code> value
   */
  public int getNumbersOfY() {
    return nY;
  }

  /**
   * Get nZ.
   * 
   * @return the <code>int</code> value
   */
  public int getNumbersOfZ() {
    return nZ;
  }

  /**
   * Get minX.
   * 
   * @return the <code>float</code> value
   */
  public float getMinimumX() {
    return minX;
  }

  /**
   * Get minY.
   * 
   * @return the <code>float</code> value
   */
  public float getMinimumY() {
    return minY;
  }

  /**
   * Get minZ.
   * 
   * @return the <code>float</code> value
   */
  public float getMinimumZ() {
    return minZ;
  }

  /**
   * Get maxX.
   * 
   * @return the <code>float</code> value
   */
  public float getMaximumX() {
    // This is the coordinate of the last grid node. For example, minX=100, nX=11, intervalX=5
    // gives 150.
    return minX + (nX - 1) * intervalX;
  }

  /**
   * Get maxY.
   * 
   * @return the <code>float</code> value
   */
  public float getMaximumY() {
    return minY + (nY - 1) * intervalY;
  }

  /**
   * Get maxZ.
   * 
   * @return the <code>float</code> value
   */
  public float getMaximumZ() {
    return minZ + (nZ - 1) * intervalZ;
  }

  /**
   * Get intervalX.
   * 
   * @return the <code>float</code> value
   */
  public float getIntervalX() {
    return intervalX;
  }

  /**
   * Get intervalY.
   * 
   * @return the <code>float</code> value
   */
  public float getIntervalY() {
    return intervalY;
  }

  /**
   * Get intervalZ.
   * 
   * @return the <code>float</code> value
   */
  public float getIntervalZ() {
    return intervalZ;
  }

  /**
   * Get min velocity.
   * 
   * @return the <code>float</code> value
   */
  public float getMinVeclocity() {
    return vMin;
  }

  /**
   * Get max velocity.
   * 
   * @return the <code>float</code> value
   */
  public float getMaxVeclocity() {
    return vMax;
  }

  /**
   * Get the internal velocity cube of the model.
   * 
   * @return the <code>float[][][]</code> value
   */
  public float[][][] getData() {
    return data;
  }

  /**
   * After this call, getData returns null until readData(String) reloads the cube.
   */
  public void releaseData() {
    data = null;
  }

  public int getUnit() {
    return unit;
  }

}
