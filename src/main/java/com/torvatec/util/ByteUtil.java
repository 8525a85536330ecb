/*
 * Reads and writes big-endian primitive values at a byte offset in an array, and converts
 * IBM-format floats to IEEE. Each getter builds its value most significant byte first by masking,
 * shifting and OR-ing. Each putter writes the value's bytes from the last index back to offset.
 * Float and double go through their raw bit patterns via the int and long methods. The IBM
 * conversion is the only instance behaviour: it keeps a scratch buffer and lookup tables that are
 * built once per instance. No method checks bounds, so an offset too near the end throws
 * ArrayIndexOutOfBoundsException.
 */
package com.torvatec.util;

public class ByteUtil{
 
  
  private final static short shortmask = 0xff;
  /**
   * Masking a byte promoted to int drops its sign extension: byte 0x80 is -128, widens to
   * 0xFFFFFF80, and & 0xff leaves 0x80.
   */
  private final static int mask = 0xff;
  private final static long longmask = 0xffL;

  public static byte getByte(byte[] data, int offset)
  {
    return data[offset];
  }
  
  /**
   * Reads an unsigned 24-bit value in 0..16777215; bytes 0x01 0x02 0x03 give 66051.
   */
  public static int get3BytesInt(byte[] data, int offset)
  {
    int n = data[offset]&mask;
    n <<= 8;
    n |= (data[offset+1]&mask);
    n <<= 8;
    n |= (data[offset+2]&mask);
    return n;
  }
  
  
  /**
   * Returns 0..65535; bytes 0xFF 0xFE give 65534, where getShort gives -2 for the same input.
   */
  public static int getUnsignedShort(byte[] data, int offset)
  {
    int n = data[offset]&mask;
    n <<= 8;
    n |= (data[offset+1]&mask);
    return n;
  }

  public static short getShort(byte[] data, int offset)
  {
    int n = data[offset]&mask;
    n <<= 8;
    n |= (data[offset+1]&mask);
    return (short) n;
  }
  
  public static int getInt(byte[] data, int offset)
  {
    int n = data[offset]&mask;
    n <<= 8;
    n |= (data[offset+1]&mask);
    n <<= 8;
    n |= (data[offset+2]&mask);
    n <<= 8;
    n |= (data[offset+3]&mask);
    return n;
  }
  
  public static long getLong(byte[] data, int offset)
  {
    long n = data[offset]&longmask;
    n <<= 8;
    n |= (data[offset+1]&longmask);
    n <<= 8;
    n |= (data[offset+2]&longmask);
    n <<= 8;
    n |= (data[offset+3]&longmask);
    n <<= 8;
    n |= (data[offset+4]&longmask);
    n <<= 8;
    n |= (data[offset+5]&longmask);
    n <<= 8;
    n |= (data[offset+6]&longmask);
    n <<= 8;
    n |= (data[offset+7]&longmask);
    return n;
  }
  
  
  public static float getFloat(byte[] data, int offset)
  {
    int n = getInt(data, offset);
    return Float.intBitsToFloat(n);
  }
  
  public static double getDouble(byte[] data, int offset)
  {
    long n = getLong(data, offset);
    return Double.longBitsToDouble(n);
  }
 
  /**
   * Copies the four bytes into byte4, so every call on one instance reuses that buffer.
   */
  public float getFloat_ibm(byte[] data, int offset)
  {
    byte4[0] = data[offset];
    byte4[1] = data[offset+1];
    byte4[2] = data[offset+2];
    byte4[3] = data[offset+3];
    return convertIbmToIeee(byte4);
    
  }

  /**
   * The lowest byte of num goes to offset+7 and the highest to offset, the inverse of getLong.
   */
  public static void putLong(long num, byte[] data, int offset)
  {
    long n=0;
    n = (num) & longmask;
    data[offset+7] = (byte) n;
    n = (num>>8) & longmask;
    data[offset+6] = (byte) n;
    n = (num>>16)&longmask;
    data[offset+5] = (byte) n;
    n = (num>>24)&longmask;
    data[offset+4] = (byte) n;
    n = (num>>32)&longmask;
    data[offset+3] = (byte) n;
    n = (num>>40)&longmask;
    data[offset+2] = (byte) n;
    n = (num>>48)&longmask;
    data[offset+1] = (byte) n;
    n = (num>>56)&longmask;
    data[offset] = (byte) n;
  }
  public static void putInt(int num, byte[] data, int offset)
  {
    int n=0;
    n = (num) & mask;
    data[offset+3] = (byte) n;
    n = (num>>8) & mask;
    data[offset+2] = (byte) n;
    n = (num>>16)&mask;
    data[offset+1] = (byte) n;
    n = (num>>24)&mask;
    data[offset] = (byte) n;
    
    
  }
  
  /**
   * The shift of the sign-extended short still leaves the high byte in the low eight bits, which
   * the mask keeps; -2 writes 0xFF 0xFE.
   */
  public static void putShort(short num, byte[] data, int offset)
  {
    int n=0;
    n = (num) & mask;
    data[offset+1] = (byte) n;
    n = (num>>8) & mask;
    data[offset] = (byte) n;   
  }
  
  /**
   * Like putShort but takes an int and writes only its low 16 bits: 70000 (0x11170) writes 0x11
   * 0x70.
   */
  public static void putShort2(int num, byte[] data, int b)
  {
    int n=0;
    n = (num) & mask;
    data[b+1] = (byte) n;
    n = (num>>8) & mask;
    data[b] = (byte) n;   
  }
  
  public static void putByte(byte num, byte[] data, int offset)
  {
    data[offset] = num;
  }
 
  public static void putFloat(float fnum, byte[] data, int b)
  {
    int num = Float.floatToIntBits(fnum);
    putInt(num, data, b);
  }

  public static void putDouble(double fnum, byte[] data, int b)
  {
    long num = Double.doubleToLongBits(fnum);
    putLong(num, data, b);
  }
  
  private byte[] byte4 = new byte[4];
  /**
   * Rows are indexed by the top nine bits of the input word; the int is XOR-ed into the word and
   * the float is added after it is read back as a float.
   */
  private int[][] _ibm2ieee_m1;
  private float[][] _ibm2ieee_r1;
  private boolean _ibm2ieee_first = true;

  // Converts a big-endian IBM float to IEEE; the lookup tables are built on the first call.
  private float convertIbmToIeee(byte[] source){
      float destination = 0;
      int idirec = 0, ibm_exponent;
      boolean byte_swap = true;
      
      if (this._ibm2ieee_first) {
          this._ibm2ieee_m1 = new int[0x200][2];
          this._ibm2ieee_r1 = new float[0x200][2];
          this._ibm2ieee_first = false;
          for (int i = 0; i < 0x200; i++) {
              // Bits 1..7 of i give esource and bit 0 gives mhsource; i=0x82 gives esource 65 and
              // esun 130, while i=0 gives esun -130.
              int esource = (i & 0xff) >> 1, mhsource = i & 1, esun = 4 * esource - 130, emod;
              if (esun > 0 && esun <= 0xff) {
                  this._ibm2ieee_m1[i][0] = (esun ^ (i & 0xff)) << 23;
                  if (mhsource == 1) {
                      this._ibm2ieee_r1[i][0] = 0;
                  } else {
                      // Bit 0x100 of i lands on bit 31 after the shift, so the correction carries
                      // the input's sign.
                      int temp = (esun | (i & 0x100)) << 23;
                      this._ibm2ieee_r1[i][0] = -Float.intBitsToFloat(temp);
                  }
              } else {
                  if (esun <= 0) {
                      this._ibm2ieee_m1[i][0] = (i) << 23;
                      this._ibm2ieee_r1[i][0] = 0;

                  } else {
                      this._ibm2ieee_m1[i][0] = (i) << 23;
                      if (i < 0x100) {
                          this._ibm2ieee_r1[i][0] = Float.MAX_VALUE;
                      } else {
                          this._ibm2ieee_r1[i][0] = -Float.MAX_VALUE;
                      }
                  }

              }
              if (i == 0) {
                  this._ibm2ieee_m1[i][1] = 0;
                  this._ibm2ieee_r1[i][1] = 0;
              } else {
                  esun = i & 0xff;
                  esource = (esun + 133) >> 2;
                  emod = 4 * esource - esun - 130;
                  if (emod == 0) {
                      this._ibm2ieee_m1[i][1] = (esun | (2 * esource + 1)) << 23;
                      this._ibm2ieee_r1[i][1] = 0;
                  } else {
                      this._ibm2ieee_m1[i][1] = (esun ^ (2 * esource - emod)) << 23;
                      int temp = (((i & 0x100) + (2 * esource))) << 23;
                      this._ibm2ieee_r1[i][1] = Float.intBitsToFloat(temp);
                  }
              }

          }
      }

      if (!byte_swap) {
          int input_value = (source[0] & 0xff) | ((source[1] & 0xff) << 8) | ((source[2] & 0xff) << 16) | ((source[3] & 0xff) << 24);
          ibm_exponent = (input_value >>> 23) & 0x1ff;
          input_value = input_value ^ this._ibm2ieee_m1[ibm_exponent][idirec];
          destination = Float.intBitsToFloat(input_value) + this._ibm2ieee_r1[ibm_exponent][idirec];
      } else {
          // Bits 23..31 of the big-endian word pick the table row; bytes 0x41 0x10 select row
          // 0x82.
          int input_value = ((source[0] & 0xff) << 24) | ((source[1] & 0xff) << 16) | ((source[2] & 0xff) << 8) | (source[3] & 0xff);
          ibm_exponent = (input_value >>> 23) & 0x1ff;
          input_value = input_value ^ this._ibm2ieee_m1[ibm_exponent][idirec];
          destination = Float.intBitsToFloat(input_value) + this._ibm2ieee_r1[ibm_exponent][idirec];
      }

      return destination;
  }
}
