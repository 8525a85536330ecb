/*
 * Reads one 240-byte trace header from a RandomAccessFile at a given offset into an int-per-byte
 * cache, then decodes that cache on demand as arrays of 16-bit, 32-bit, IEEE-float or IBM-float
 * values, or as the field-by-field values laid out by SEGYMap. The bigByteOrder flag chooses which
 * byte of each group is most significant. getValue_Real and getValue_IBM_Real do not use the
 * cache: they seek the shared file to traceOffset plus an offset and re-read it, moving the file
 * pointer. IBM floats are converted with two 512-entry lookup tables built on the first conversion
 * and then reused by every later call on the instance.
 */
package com.torvatec.segyheaderviewer;

import java.io.RandomAccessFile;

public class TraceHeader {
/**
 * Fixed header size; it gives the decode arrays 120 shorts or 60 ints or floats.
 */
private final int HEADER_LEN = 240;
/**
 * Stays true unless the three-argument constructor passes false.
 */
private boolean bigByteOrder = true;

/**
 * Holds each byte as RandomAccessFile.read returns it, 0 to 255, or -1 past end of file, so the
 * shifts below treat bytes as unsigned.
 */
private int  dataAsByte[];
private SEGYMap segyMap;
private long traceOffset;  // trace offset in bytes from the beginning of the file


/**
 * Kept so the float getters can seek and re-read after construction; the file is shared with the
 * caller.
 */
private RandomAccessFile segyFile;


  public TraceHeader(RandomAccessFile inputFile, long byteOffset)
      throws Exception {

    segyFile = inputFile;
    traceOffset = byteOffset;
    // The header is read before the map is created, so a failed read throws out of the
    // constructor.
    read(inputFile, byteOffset);
    segyMap = new SEGYMap();
  }



  public TraceHeader(RandomAccessFile inputFile, long ByteOffset,
                     boolean bigOrder) throws Exception {

    segyFile = inputFile;
    traceOffset = ByteOffset;
    bigByteOrder = bigOrder;
    read(inputFile, ByteOffset);
    segyMap = new SEGYMap();
  }

  /**
   * Seeks, then makes 240 single-byte reads into a fresh array. It can load another block, but
   * traceOffset keeps the constructor's value for the re-reading getters.
   */
  public void read(RandomAccessFile inputFile, long ByteOffset) throws
      Exception {

    dataAsByte = new int[HEADER_LEN];

    inputFile.seek(ByteOffset);

    /* Read in the header info.  */
    int i;

    for (i = 0; i < HEADER_LEN; i++) {
      dataAsByte[i] = inputFile.read();
    }
  }

  /**
   * Pairs bytes and casts to short so the high bit sign-extends: big-endian bytes 0xFF,0xFE give
   * 65534, which the cast turns into -2.
   */
  public int[] getDataAsShort() {
    int dataAsShort[] = new int[HEADER_LEN / 2];

    for (int inx = 0; inx < dataAsShort.length; inx++) {
      int data = 0;
      int shift8Bits = 0;
      int noShift = 0;
      if (bigByteOrder) {
        shift8Bits = dataAsByte[2 * inx] << 8;
        noShift = dataAsByte[2 * inx + 1];
      } else {
        shift8Bits = dataAsByte[2 * inx + 1] << 8;
        noShift = dataAsByte[2 * inx];

      }
      data = shift8Bits + noShift;
      dataAsShort[inx] = (short)data;
    }
    return (dataAsShort);
  }

  /**
   * No cast is needed, because the top byte shifted by 24 lands in the int's sign bit; big-endian
   * bytes 0,0,1,2 give 258.
   */
  public int[] getDataAsInt() {
    final int intSize = 4;
    int dataAsInt[] = new int[HEADER_LEN / intSize];

    for (int inx = 0; inx < dataAsInt.length; inx++) {
      int data = 0;
      int shift24Bits = 0;
      int shift16Bits = 0;
      int shift8Bits = 0;
      int noShift = 0;
      if (bigByteOrder) {
        shift24Bits = dataAsByte[intSize * inx] << 24;
        shift16Bits = dataAsByte[intSize * inx + 1] << 16;
        shift8Bits = dataAsByte[intSize * inx + 2] << 8;
        noShift = dataAsByte[intSize * inx + 3];
      } else {
        shift24Bits = dataAsByte[intSize * inx + 3] << 24;
        shift16Bits = dataAsByte[intSize * inx + 2] << 16;
        shift8Bits = dataAsByte[intSize * inx + 1] << 8;
        noShift = dataAsByte[intSize * inx];

      }
      data = shift24Bits + shift16Bits + shift8Bits + noShift;
      dataAsInt[inx] = data;
    }
    return (dataAsInt);
  }

  /**
   * Builds the same 32-bit pattern as getDataAsInt and reinterprets it as IEEE 754, so 0x3F800000
   * becomes 1.0.
   */
  public float[] getDataAsFloat() {
    final int intSize = 4;
    float dataAsInt[] = new float[HEADER_LEN / intSize];

    for (int inx = 0; inx < dataAsInt.length; inx++) {
      int integer = 0;
      int shift24Bits = 0;
      int shift16Bits = 0;
      int shift8Bits = 0;
      int noShift = 0;
      if (bigByteOrder) {
        shift24Bits = dataAsByte[intSize * inx] << 24;
        shift16Bits = dataAsByte[intSize * inx + 1] << 16;
        shift8Bits = dataAsByte[intSize * inx + 2] << 8;
        noShift = dataAsByte[intSize * inx + 3];
      } else {
        shift24Bits = dataAsByte[intSize * inx + 3] << 24;
        shift16Bits = dataAsByte[intSize * inx + 2] << 16;
        shift8Bits = dataAsByte[intSize * inx + 1] << 8;
        noShift = dataAsByte[intSize * inx];
      }
      integer = shift24Bits + shift16Bits + shift8Bits + noShift;
      dataAsInt[inx] = Float.intBitsToFloat(integer);
    }
    return (dataAsInt);
  }

  /**
   * Puts each group into byte4 most-significant first, reversing for little order, because
   * convertIbmToIeee treats source[0] as the high byte; byte4 is a field, so this overwrites its
   * contents.
   */
  public float[] getDataAsFloat_ibm() {
    float dataAsFloat[] = new float[HEADER_LEN / 4];
    for (int inx = 0; inx < dataAsFloat.length; inx++) {
      if (bigByteOrder) {
        byte4[0] = (byte) dataAsByte[4 * inx ];
        byte4[1] = (byte) dataAsByte[4 * inx + 1];
        byte4[2] = (byte) dataAsByte[4 * inx + 2];
        byte4[3] = (byte) dataAsByte[4 * inx + 3];
      } else {
        byte4[3] = (byte) dataAsByte[4 * inx ];
        byte4[2] = (byte) dataAsByte[4 * inx + 1];
        byte4[1] = (byte) dataAsByte[4 * inx + 2];
        byte4[0] = (byte) dataAsByte[4 * inx + 3];
      }
      dataAsFloat[inx] = convertIbmToIeee(byte4) ;
    }
    return dataAsFloat;
  }


  /**
   * Gets value of trace header entries defined in the SEGY map.
   *
   * @return the values of the trace header fields
   */
  public int[] getTraceHeaderValues() throws Exception {
    // getTraceFields must return at least 101 entries or the loop fails with an index error.
    int TRACE_FIELD_COUNT = 101;
    int traceHeaderValues[] = new int[TRACE_FIELD_COUNT];
    int byteCount = 0;
    SEGYMap.Field[] traceField = new SEGYMap.Field[TRACE_FIELD_COUNT];
    traceField = segyMap.getTraceFields();
    // byteCount advances 4 for INT and 2 for the two 2-byte types, so the map's fields must follow
    // header order with no gaps.
    for (int inx = 0; inx < TRACE_FIELD_COUNT; inx++) {
      String type = traceField[inx].type;
      int integer = 0;
      int shift24Bits = 0;
      int shift16Bits = 0;
      int shift8Bits = 0;
      int noShift = 0;
      // The == compares references, so each type must be the same String object as the SEGYMap
      // constant.
      if (type == SEGYMap.INT) {
        if (bigByteOrder) {
          shift24Bits = dataAsByte[byteCount] << 24;
          byteCount++;
          shift16Bits = dataAsByte[byteCount] << 16;
          byteCount++;
          shift8Bits = dataAsByte[byteCount] << 8;
          byteCount++;
          noShift = dataAsByte[byteCount];
          byteCount++;
        } else {
          noShift = dataAsByte[byteCount];
          byteCount++;
          shift8Bits = dataAsByte[byteCount] << 8;
          byteCount++;
          shift16Bits = dataAsByte[byteCount] << 16;
          byteCount++;
          shift24Bits = dataAsByte[byteCount] << 24;
          byteCount++;
        }
        integer = shift24Bits + shift16Bits + shift8Bits + noShift;
        traceHeaderValues[inx] = integer;
      } else if (type == SEGYMap.SHORT) {
        int data = 0;
        if (bigByteOrder) {
          shift8Bits = dataAsByte[byteCount] << 8;
          byteCount++;
          noShift = dataAsByte[byteCount];
          byteCount++;
        } else {
          noShift = dataAsByte[byteCount];
          byteCount++;
          shift8Bits = dataAsByte[byteCount] << 8;
          byteCount++;
        }
        data = shift8Bits + noShift;
        // SHORT is sign-extended, so 0xFFFF gives -1.
        traceHeaderValues[inx] = (short) data;
      } else if (type == SEGYMap.INT2B) {
        int data = 0;
        if (bigByteOrder) {
          shift8Bits = dataAsByte[byteCount] << 8;
          byteCount++;
          noShift = dataAsByte[byteCount];
          byteCount++;
        } else {
          noShift = dataAsByte[byteCount];
          byteCount++;
          shift8Bits = dataAsByte[byteCount] << 8;
          byteCount++;
        }
        data = shift8Bits + noShift;
        // INT2B keeps the unsigned sum, so 0xFFFF gives 65535.
        traceHeaderValues[inx] = data;
      } else {
        // One unknown type aborts the whole call, and no partial array is returned.
        throw new Exception("Invalid data format");
      }

    }

    // fields 19 and 20 are always taken as 2-byte values at offsets 68 and 70
    traceHeaderValues[19] = getValue(68, 2);
    // These overwrite whatever the loop decoded for fields 19 and 20, and are signed because they
    // go through getValue.
    traceHeaderValues[20] = getValue(70, 2);

    return traceHeaderValues;
  }

  /**
   *
   * @return int
   */
  public int getNumberOfSamples() {
    // Reads bytes 114 and 115 without a short cast, giving 0 to 65535; big-endian 0x0F,0xA0 gives
    // 4000.
    int data = 0;
    int shift8Bits = 0;
    int noShift = 0;
    if (bigByteOrder) {
      shift8Bits = dataAsByte[114] << 8;
      noShift = dataAsByte[115];
    } else {
      shift8Bits = dataAsByte[115] << 8;
      noShift = dataAsByte[114];
    }
    data = shift8Bits + noShift;
    return data;
  }

  /**
   * Gets a value from the trace header.
   *
   * @param offset int  offset from the start of the trace in byte
   * @param bytes int number of bytes
   *
   * @return int
   */
  public int getValue(int offset, int bytes) {


    // Any count other than 4, such as 1 or 8, takes the signed 2-byte path; offset plus the bytes
    // read must stay below 240.
    if (bytes == 4) {
      int result = 0;
      int shift24Bits = 0;
      int shift16Bits = 0;
      int shift8Bits = 0;
      int noShift = 0;
      if (bigByteOrder) {
        shift24Bits = dataAsByte[offset] << 24;
        shift16Bits = dataAsByte[offset + 1] << 16;
        shift8Bits = dataAsByte[offset + 2] << 8;
        noShift = dataAsByte[offset + 3];
      } else {
        noShift = dataAsByte[offset];
        shift8Bits = dataAsByte[offset + 1] << 8;
        shift16Bits = dataAsByte[offset + 2] << 16;
        shift24Bits = dataAsByte[offset + 3] << 24;
      }
      result = shift24Bits + shift16Bits + shift8Bits + noShift;
      return (result);

    } else {
      int result = 0;
      int shift8Bits = 0;
      int noShift = 0;
      if (bigByteOrder) {
        shift8Bits = dataAsByte[offset] << 8;
        noShift = dataAsByte[offset + 1];
      } else {
        noShift = dataAsByte[offset];
        shift8Bits = dataAsByte[offset + 1] << 8;

      }
      result = shift8Bits + noShift;
      return (short)result;
    }


  }

  /**
   * Gets a value from the trace header.
   *
   * @param offset int  offset from the start of the trace in byte
   * @param bytes int number of bytes
   *
   * @return float
   */
  public float getValueF(int offset, int bytes) throws Exception {
    // bytes acts as a selector. Values 6 and 5 re-read 4 bytes from the file as IBM or IEEE
    // floats. Value 4 and all others decode the cached bytes in the order bigByteOrder gives.
    if (bytes == 6) {
      return getValue_IBM_Real(offset);
    } else if (bytes == 5) {
      // 4 byte real, big-endian
      return getValue_Real(offset);
    } else if (bytes == 4) {
      // The int is widened to float, so magnitudes above 2^24 can lose low digits.
      return getValue(offset, 4);
    } else {
      // Unlike getValue, this 2-byte path has no short cast and returns 0 to 65535.
      int result = 0;
      int shift8Bits = 0;
      int noShift = 0;
      if (bigByteOrder) {
        shift8Bits = dataAsByte[offset] << 8;
        noShift = dataAsByte[offset + 1];
      } else {
        noShift = dataAsByte[offset];
        shift8Bits = dataAsByte[offset + 1] << 8;
      }
      result = shift8Bits + noShift;
      return (result);
    }
  }

  /**
   * getValue_Real
   * 4 bytes, IEEE float point, big endian
   * @param offset int
   * @return float
   */
  public float getValue_Real(long offset) {
    // Returns -1.0 when the seek or read throws. readFloat always reads big-endian, whatever
    // bigByteOrder says.
    float v = -1.0f;
    try {
      segyFile.seek(traceOffset + offset);
      v = segyFile.readFloat();
    } catch (Exception ex) {
    }
    return v;
  }


  /**
   * Scratch buffer shared by getDataAsFloat_ibm and getValue_IBM_Real.
   */
  private byte byte4[] = new byte[4];
  /**
   * Indexed by the top nine bits of an IBM word, then by direction; filled on the first
   * conversion.
   */
  private int _ibm2ieee_m1[][];
  private float _ibm2ieee_r1[][];

  /**
   * getValue_IBM_Real
   * 4 bytes, IBM format
   * @param offset int
   * @return float
   */
  public float getValue_IBM_Real(long offset) throws Exception {
    // Bytes are passed in file order, with no swap for bigByteOrder; a failed or short read throws.
    getSegyHeadByte(traceOffset + offset, byte4);
    return convertIbmToIeee(byte4);
  }

  /**
   * getSegyHeadByte
   *
   * @param offset long
   * @param bytes byte[]
   * @throws Exception
   */
  private void getSegyHeadByte(long offset, byte bytes[]) throws Exception {
    // readFully throws EOFException if fewer than four bytes remain.
    segyFile.seek(offset);
    segyFile.readFully(bytes);
  }




  /**
   *  flag for one time calculation
   */
  private boolean _ibm2ieee_first = true;

  /**
   * Convert from IBM-hex to host-float.
   *
   * Input: Four bytes of IBM-hex float (in source).
   * (direction = 0) host-float or
   * (direction = 1) host-double.
   */
  private float convertIbmToIeee(byte[] source)

  {
    float destination = 0.0f;
    int length = 1;

    // Selects column 0 of the tables; column 1 is filled below but is read only when idirec is 1.
    int idirec = 0;  /* support host-double and host-float conversion */

    // Being true, the packing below always treats source[0] as the most significant byte.
    boolean byte_swap = true; /* decide whether to swap byte order or not */

    // Tables are built once per instance and reused by every later conversion.
    if (_ibm2ieee_first) {
      _ibm2ieee_m1 = new int[512][2];
      _ibm2ieee_r1 = new float[512][2];

      _ibm2ieee_first = false;

      for (int i = 0; i < 512; i++) {
        // Index i holds the sign bit (0x100), the 7-bit IBM exponent and the mantissa's top bit (i
        // & 1).
        int esource = (i & 0xff) >> 1;
        int mhsource = i & 1;               /* mantissa high bit on source */

        /* single precision constants                                   */
        int esun = 4 * esource - 130;
        // XORing m1 puts esun in the exponent bits. When the mantissa's top bit is 0, r1 subtracts
        // the implicit leading one IEEE adds; when it is 1, that bit serves as the implicit one
        // and r1 is zero.
        if (esun > 0 && esun <= 255) {
          _ibm2ieee_m1[i][0] = (esun ^ (i & 0xff)) << 23;
          if (mhsource == 1) {
            _ibm2ieee_r1[i][0] = 0.0f;
          } else {
            int temp = (esun | (i & 0x100)) << 23;
            _ibm2ieee_r1[i][0] = -Float.intBitsToFloat(temp);
          }
        } else if (esun <= 0) {
          // Exponents too small for float clear the top nine bits and leave only the low mantissa
          // bits.
          _ibm2ieee_m1[i][0] = i << 23;
          _ibm2ieee_r1[i][0] = 0.0f;
        } else {
          // Exponents too large clear the top bits, and r1 adds plus or minus Float.MAX_VALUE by
          // sign.
          _ibm2ieee_m1[i][0] = i << 23;
          if (i < 256)
            _ibm2ieee_r1[i][0] = Float.MAX_VALUE;
          else
            _ibm2ieee_r1[i][0] = -Float.MAX_VALUE;
        }
        if (i == 0) {
          _ibm2ieee_m1[i][1] = 0;
          _ibm2ieee_r1[i][1] = 0.0f;
        } else {
          // Column 1 uses the same XOR-and-add scheme with different constants.
          esun = i & 0xff;
          esource = (esun + 133) >> 2;
          int emod = (4 * esource) - esun - 130;

          if (emod == 0) {
            _ibm2ieee_m1[i][1] = (esun | (2 * esource + 1)) << 23;
            _ibm2ieee_r1[i][1] = 0.0f;
          } else {
            _ibm2ieee_m1[i][1] = (esun ^ (2 * esource - emod)) << 23;
            int temp = (((i & 0x100) + (2 * esource)) << 23);
            _ibm2ieee_r1[i][1] = Float.intBitsToFloat(temp);
          }
        }
      }
    }
    int input_value;
    if (!byte_swap) {
      input_value = ( (source[0 ]) & 0xff) | ( (source[1]) & 0xff) << 8 |
          ( (source[2]) & 0xff) << 16 |
          ( (source[3]) & 0xff) << 24;
    } else {
      // Packs the four bytes big-endian into one int.
      input_value = ( (source[0]) & 0xff) << 24 | ( (source[1]) & 0xff) << 16 |
          ( (source[2]) & 0xff) << 8 |
          ( (source[3]) & 0xff);
    }
    // For IBM 1.0, 0x41100000, this index is 130, giving esource 65, esun 130, m1 0 and r1 -8.
    int ibm_exponent = (input_value >>> 23) & 0x1ff;
    input_value ^= _ibm2ieee_m1[ibm_exponent][idirec];

    // Worked through: 0x41100000 read as IEEE is 9.0, and adding r1 -8 gives 1.0.
    destination = Float.intBitsToFloat(input_value) +
        _ibm2ieee_r1[ibm_exponent][idirec];


    return destination;
  }

}  // End:  TraceHeader class
