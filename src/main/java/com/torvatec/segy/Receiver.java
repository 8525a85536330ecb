/*
 * Holds one receiver's id, position and working values, and reads or writes a 16-byte record of
 * id, x, y and z at the file's current position.
 */
package com.torvatec.segy;

import com.torvatec.util.ByteUtil;

import java.io.RandomAccessFile;

public class Receiver
{
  public int id;
  public int i;
  public float x, y;
  public float z;
  public float r;
  public float xx, yy;
  public byte kill = 0;
  public boolean ok;

  /**
   * Scratch buffer shared by every instance; each load and save fills all 16 bytes before using
   * them.
   */
  private static byte [] byteBuf = new byte[16];

  public Receiver()
  {
  }

  public Receiver(int id)
  {
    this.id = id;
  }

  public Receiver(int id, float x, float y, float z)
  {
    this.id = id;
    this.x = x;
    this.y = y;
    this.z = z;
  }

  /**
   * Reads an int id at byte 0 and floats x, y and z at bytes 4, 8 and 12 via ByteUtil. readFully
   * throws when fewer than 16 bytes remain.
   */
  public void load(RandomAccessFile raf)
    throws Exception
  {
    raf.readFully(byteBuf, 0, 16);
    int index = 0;
    id = ByteUtil.getInt(byteBuf, index);
    index += 4;
    x = ByteUtil.getFloat(byteBuf, index);
    index += 4;
    y = ByteUtil.getFloat(byteBuf, index);
    index += 4;
    z = ByteUtil.getFloat(byteBuf, index);
  }

  /**
   * Writes the same layout that load reads; i, r, xx, yy, kill and ok are not stored.
   */
  public void save(RandomAccessFile raf)
    throws Exception
  {
    int index = 0;
    ByteUtil.putInt(id, byteBuf, index);
    index += 4;
    ByteUtil.putFloat(x, byteBuf, index);
    index += 4;
    ByteUtil.putFloat(y, byteBuf, index);
    index += 4;
    ByteUtil.putFloat(z, byteBuf, index);
    raf.write(byteBuf, 0, 16);
  }
}
