package com.torvatec.util;

/**
 * Static helpers that read big-endian values from a byte array at a given offset. The IBM
 * conversion tables below are shared by every caller of the array form of convertIbmToIeee.
 */
public class Convertor {
	/**
	 * Indexed by the top 9 bits of an IBM word (0..511): sign, 7-bit exponent and top fraction
	 * bit. The XOR mask applied to the raw bits.
	 */
	private static int[][] _ibm2ieee_m1;
	/**
	 * Same index as the mask table. The float added after the masked bits are read as IEEE.
	 */
	private static float[][] _ibm2ieee_r1;
	/**
	 * Cleared after the first table build, so the tables are filled only once.
	 */
	private static boolean _ibm2ieee_first = true;

	public Convertor() {
	}

	/*
	*********************************************************************
	* The function to convert bytes to numeric data
	*********************************************************************
	*/
	public static double typecastToDouble(byte[] source, int offset){
		return ByteUtil.getDouble(source, offset);
	}

	public static void typecastToDoubleArray(byte[] source, double[] dest, int offset, int numElements){
		int i = 0;
		int currentOffset = offset;

		while(i < numElements){
			dest[i] = typecastToDouble(source, currentOffset);
			i++;
			currentOffset += 8;
		}
	}

	/**
	 * Reinterprets the 4 big-endian bytes as IEEE bits, so 3F 80 00 00 gives 1.0f.
	 */
	public static float typecastToFloat(byte[] source, int offset){
		int byte_val;
		float ret_float;

		byte_val = typecastToInt(source, offset);
		ret_float = Float.intBitsToFloat(byte_val);
		return ret_float;
	}

	/**
	 * Consumes 4 * numElements bytes starting at offset.
	 */
	public static void typecastToFloatArray(byte[] source, float[] dest, int offset, int numElements){
		int i = 0;
		int currentOffset = offset;

		while (i < numElements){
			dest[i] = typecastToFloat(source, currentOffset);
			i++;
			currentOffset += 4;
		}
	}

	/**
	 * Masking keeps bytes above 0x7F positive, so 0xFF gives 255 rather than -1.
	 */
	public static short typecastToUByte(byte[] source, int offset){
		short ret_short = (short)(source[offset] & 0x00FF);
		return ret_short;
	}

	public static void typecastToUByteArray(byte[] source, short[] dest, int offset, int numElements){
		int i = 0;
		int currentOffset = offset;

		while (i < numElements){
			dest[i] = (short)(source[currentOffset] & 0x00FF);
			i++;
			currentOffset += 1;
		}
	}

	/**
	 * The short cast sign-extends, so FF FE gives -2.
	 */
	public static short typecastToShort(byte[] source, int offset){
		short ret_short = (short) ( ((source[offset] & 0x00FF) << 8) | (source[offset + 1] & 0x00FF) );
		return ret_short;
	}

	public static void typecastToShortArray(byte[] source, short[] dest, int offset, int numElements){
		int i = 0;
		int currentOffset = offset;

		while (i < numElements){
			dest[i] = (short) ( ((source[currentOffset] & 0x00FF) << 8)
							  | (source[currentOffset + 1] & 0x00FF) );
			i++;
			currentOffset += 2;
		}
	}

	/**
	 * Returned as an int so the full 0..65535 range stays positive; FF FE gives 65534.
	 */
	public static int typecastToUShort(byte[] source, int offset){
		int ret_int = ( (source[offset] & 0x00FF) << 8) | (source[offset + 1] & 0x00FF);
		return ret_int;
	}

	public static void typecastToUShortArray(byte[] source, int[] dest, int offset, int numElements){
		int i = 0;
		int currentOffset = offset;

		while (i < numElements){
			dest[i] = ( (source[currentOffset] & 0x00FF) << 8)
					| (source[currentOffset + 1] & 0x00FF);
			i++;
			currentOffset += 2;
		}
	}

	public static int typecastToInt(byte[] source, int offset){
		int ret_int = ((source[offset] & 0x00FF) << 24)
				    | ((source[offset + 1] & 0x00FF) << 16)
					| ((source[offset +2] & 0x00FF) << 8)
					| (source[offset + 3] & 0x00FF);
		return ret_int;
	}

	public static void typecastToIntArray(byte[] source, int[] dest, int offset, int numElements){
		int i = 0;
		int currentOffset = offset;

		while (i < numElements){
			dest[i] = ((source[currentOffset] & 0x00FF) << 24)
					| ((source[currentOffset + 1] & 0x00FF) << 16)
					| ((source[currentOffset +2] & 0x00FF) << 8)
					| (source[currentOffset + 3] & 0x00FF);
			i++;
			currentOffset += 4;
		}
	}

	/**
	 * Only the top byte needs the long cast. The other terms stay below 2^24, so they never carry
	 * a sign into the result. FF FF FF FF gives 4294967295.
	 */
	public static long typecastToUInt(byte[] source, int offset){
		long ret_long = ((long)(source[offset] & 0x00FF) << 24)
				    | ((source[offset + 1] & 0x00FF) << 16)
					| ((source[offset +2] & 0x00FF) << 8)
					| (source[offset + 3] & 0x00FF);
		return ret_long;
	}

	public static void typecastToUIntArray(byte[] source, long[] dest, int offset, int numElements){
		int i = 0;
		int currentOffset = offset;

		while (i < numElements){
			dest[i] = ((long)(source[currentOffset] & 0x00FF) << 24)
					| ((source[currentOffset + 1] & 0x00FF) << 16)
					| ((source[currentOffset +2] & 0x00FF) << 8)
					| (source[currentOffset + 3] & 0x00FF);
			i++;
			currentOffset += 4;
		}
	}


/********************************************************************
*!  Summary: Converts a source byte array in IBM format to a
*           destination float array.
*********************************************************************
*/
public static void convertIbmToIeee ( byte[] source, float[] destination, int length ) {
    // Reads 4 * length bytes from the start of source, big-endian, and writes length IEEE floats.
    // Only column 0 of the tables is used.
    int _ibm2ieee_direc = 0;  // never modified.

     /*************************************************!
      Operating on data is done using bit manipulations
      on ints.
      !*************************************************/

     /*************************************************!
       The following code is done only once, and
       not for each floating point datum to convert.
       Set up the correction arrays for later use.
      !*************************************************/
      if ( _ibm2ieee_first )
         {
         // In the index i, bit 0x100 is the IBM sign, (i & 0xFF) >> 1 is the exponent and bit 0 is
         // the top fraction bit.
         _ibm2ieee_m1 = new int[512][2];
         _ibm2ieee_r1 = new float[512][2];
         _ibm2ieee_first =false;

         /**
          We first take the 9 bit IBM word, and put it onto
          an integer type (esource, mhsource).
         **/
         for ( int i = 0; i < 512 ; ++i )
            {
             int esource  = ( i & 0xFF ) >> 1;          // isolation of the exponent and sign
             int mhsource = i & 1;                      // isolation of the mantissa and sign

             // Worked case: IBM 0x41100000 (1.0) has i = 130, exponent 65 and esun 130. The mask
             // is 0, so the raw bits read as IEEE 9.0. The mask and correction tables are applied
             // per value in the loop below.
             int esun = ( 4 * esource - 130 );          // convert to standard exponent
             if ( esun > 0 && esun <= 255 )
                {
                /**************************************************!
                    Here if the IBM number is representable by
                    the IEEE word format.
                !**************************************************/

                _ibm2ieee_m1[i][0] = ( esun ^ ( i & 0xFF ) ) << 23;  // early result
                // A set top fraction bit can stand in for IEEE's hidden 1, so flipping exponent
                // bits is enough. For IBM 0x41800000 (8.0), the mask 1 << 23 turns it into IEEE
                // 0x41000000, which is 8.0.
                if ( mhsource == 1 )
                   {
                   _ibm2ieee_r1[i][0] = 0.0f;
                   } // end if ( mhsource )
                else // mhsource == 0
                   {
                   int temp = ( (esun | (i & 0x100) ) << 23 );
                   // When the top fraction bit is clear, the raw read includes a spurious hidden 1
                   // scaled by 2^(esun-127). This subtracts it. In the 1.0 case it subtracts 8.0,
                   // so 9.0 becomes 1.0.
                   _ibm2ieee_r1[i][0] = -Float.intBitsToFloat( temp );
                   } // end else // mhsource == 0
                } // end if ( esun > 0 && esun <= 255 )
             else if ( esun <= 0 )
                {
                /**************************************************!
                    Here if the IBM result is too small to
                    be represented by the IEEE format.
                !**************************************************/
                _ibm2ieee_m1[i][0] = i << 23;
                // Exponents up to 32 underflow. The mask clears the top 9 bits, leaving at most a
                // subnormal from the low 23 fraction bits.
                _ibm2ieee_r1[i][0] = 0.0f;
                } // end else if ( esun <= 0 )
             else
                {
                /**************************************************!
                    Here if the IBM result is too large to
                    be represented by the IEEE format, and must
                    be set to the largest IEEE can represent, or
                    3.4E_38.
                !**************************************************/
                _ibm2ieee_m1[i][0] =  i << 23;
                // i below 256 means the sign bit is clear. Exponents 97..127 saturate to plus or
                // minus Float.MAX_VALUE.
                if ( i < 256 )  // depending upon whether the IBM number is
                   {            // positive or negative
                   _ibm2ieee_r1[i][0] =  Float.MAX_VALUE;
                   }
                else
                   {
                   _ibm2ieee_r1[i][0] = -Float.MAX_VALUE;
                   }
                } // end else

                /*
                 Here we look at the b-correction arrays, and do
                 essentially the same as is done for the a-corrections.
                */
                if ( i == 0 )
                  {
                  /**
                   Here if the IBM number is zero.
                  **/
                  _ibm2ieee_m1[i][1] = 0;
                  _ibm2ieee_r1[i][1] = 0.0f;
                  }
                else  // i != 0
                   {
                     esun = i & 0xFF;
                     esource = ( esun + 133 ) >> 2;
                     int emod = ( 4 * esource - esun - 130 );
                     if ( emod == 0 )
                        {
                        _ibm2ieee_m1[i][1] = ( esun | ( 2 * esource + 1 ) ) << 23;
                        _ibm2ieee_r1[i][1] = 0.0f;

                        }
                     else
                        {
                        _ibm2ieee_m1[i][1] = ( esun ^ ( 2 * esource - emod ) ) << 23;
                        int temp = ( ( ( i & 0x100 ) + 2 * esource ) << 23 );
                        _ibm2ieee_r1[i][1] = Float.intBitsToFloat( temp );
                        } // end else
                   } // end else // i != 0
           } // end for loop: int i
         } // end if ( _ibm2ieee_first )

          /*************************************************!
            This loop uses the previous corrections.
           *************************************************/

          for ( int i = 0, j = 0; i < length ; ++i, j = j + 4 )
             {
             // Swap bytes to put them in big endian format.
             int input_value;
             boolean byte_swap = true;
             if ( ! byte_swap )
                {
                input_value = (source[  j] &0x00FF)
                            | ((source[j+1]&0x00FF) << 8)
                            | ((source[j+2]&0x00FF) << 16)
                            | ((source[j+3]&0x00FF) << 24);
                }
             else
                {
                // Most significant byte first.
                input_value = ((source[  j] &0x00FF) << 24)
                            | ((source[j+1]&0x00FF) << 16)
                            | ((source[j+2]&0x00FF) <<  8)
                            | (source[j+3]&0x00FF);
                }

             // Use exponent to select an index in the correction arrays.
             // Note the unsigned right shift operator: >>>
             int ibm_exponent =  (input_value >>> 23) & 0x01FF;
             // Reset input value to format. (this step
             // corrects for the fact that the MSB of the
             // mantissa is not hidden).
             input_value = input_value ^ _ibm2ieee_m1[ibm_exponent][_ibm2ieee_direc];
             // The right-hand side consists of a correction for the
             // exponent, and for some of the loss of precision.
             // Put the floating point value into the destination.
             destination[ i ] = Float.intBitsToFloat( input_value ) +
                                _ibm2ieee_r1[ibm_exponent][_ibm2ieee_direc];
             }
     }

    /**
     * Sign bit mask.
     */
    private static int IFIRST = 0x80000000;
    private static int ZERO = 0;
    /**
     * The implicit leading 1 of an IEEE mantissa, made explicit because IBM fractions store it.
     */
    private static int IFBMAN =  0x800000;

    // Converts the bits of an IEEE single precision float to IBM 370 single precision format.
    static int cvfis_(int pinbuf)
		{
		// Returns the IBM bit pattern as an int. For 1.0f (0x3F800000): exp = 1, mod = 1, the
		// exponent becomes 65, mod becomes 3, and the mantissa 0x800000 >> 3 gives 0x41100000.
		int man = pinbuf;
		  int sign = man & IFIRST;
		  man &= 0x7fffffff;
		  // Plus and minus zero are returned unchanged, keeping the sign bit.
		  if ((man != ZERO))
		  {
		     // Uses 126 rather than 127 because IEEE 1.m equals 0.1m times 2, matching IBM's
		     // fraction in [0.5, 1) before base-16 alignment.
		     int exp = ( man >> 23) - 126;
		     int mod = exp % 4;
		     exp = exp / 4 + 64;
		     // Java % truncates toward zero, so negative exponents give mod <= 0. For 0.25f: exp =
		     // -1, mod = -1, the exponent becomes 64 and the shift is 1, giving 0x40400000.
		     if (mod > 0) {
		        exp++;
		        mod = 4 - mod;
		     } else {
		        mod = -mod;
		     }
		     man = (man & 0x7fffff | IFBMAN) >> mod;
		     man = (exp << 24 | sign | man);
		  }
		  return man;
	   }

    /**
     * The returned float carries IBM bits and is not a numeric value. It is only meaningful
     * through Float.floatToIntBits.
     */
    public static float cvfis(float f)
    {
      // Convert to an int type.
      int ival = Float.floatToIntBits( f );

      // Do the actual conversion.
      int oval = cvfis_( ival);

      // Convert back to float and return.
      return Float.intBitsToFloat( oval );
    }

    /**
     * Converts one value from source[0..3], rebuilding local tables on every call instead of using
     * the shared ones.
     */
    public static float convertIbmToIeee ( byte[] source ) {
	int _ibm2ieee_direc = 0;  // never modified.
	int[][] _ibm2ieee_m1 = new int[512][2];;
	float[][] _ibm2ieee_r1 = new float[512][2];;

     /*************************************************!
      Set up the correction arrays for the conversion.
      !*************************************************/
         /**
          We first take the 9 bit IBM word, and put it onto
          an integer type (esource, mhsource).
         **/
         for ( int i = 0; i < 512 ; ++i )
            {
	        int esource  = ( i & 0xFF ) >> 1;          // isolation of the exponent and sign
	        int mhsource = i & 1;                      // isolation of the mantissa and sign
	        int esun = ( 4 * esource - 130 );          // convert to standard exponent
		    if ( esun > 0 && esun <= 255 )
			{
				_ibm2ieee_m1[i][0] = ( esun ^ ( i & 0xFF ) ) << 23;
				if ( mhsource == 1 )
					_ibm2ieee_r1[i][0] = 0.0f;
				else // mhsource == 0
				{
					int temp = ( (esun | (i & 0x100) ) << 23 );
					_ibm2ieee_r1[i][0] = -Float.intBitsToFloat( temp );
				} // end else // mhsource == 0
			} // end if ( esun > 0 && esun <= 255 )
			else if ( esun <= 0 )
			{
				_ibm2ieee_m1[i][0] = i << 23;
				_ibm2ieee_r1[i][0] = 0.0f;
			} // end else if ( esun <= 0 )
			else
			{
				_ibm2ieee_m1[i][0] =  i << 23;
				if ( i < 256 )  // depending upon whether the IBM number is
					_ibm2ieee_r1[i][0] =  Float.MAX_VALUE;
				else // positive or negative
					_ibm2ieee_r1[i][0] = -Float.MAX_VALUE;
			} 
			// end else

                /*
                 Here we look at the b-correction arrays, and do
                 essentially the same as is done for the a-corrections.
                */
                if ( i == 0 )
                  {
					_ibm2ieee_m1[i][1] = 0;
					_ibm2ieee_r1[i][1] = 0.0f;
				}
				else  // i != 0
				{
					esun = i & 0xFF;
					esource = ( esun + 133 ) >> 2;
					int emod = ( 4 * esource - esun - 130 );
					if ( emod == 0 )
					{
						_ibm2ieee_m1[i][1] = ( esun | ( 2 * esource + 1 ) ) << 23;
						_ibm2ieee_r1[i][1] = 0.0f;
					}
					else
					{
						_ibm2ieee_m1[i][1] = ( esun ^ ( 2 * esource - emod ) ) << 23;
						int temp = ( ( ( i & 0x100 ) + 2 * esource ) << 23 );
						_ibm2ieee_r1[i][1] = Float.intBitsToFloat( temp );
					} // end else
				} // end else // i != 0
		} // end for loop: int i

          /*************************************************!
            The conversion uses the previous corrections.
           *************************************************/


     // Swap bytes to put them in big endian format.
		   int input_value;
		   // j stays 0, so only the first four bytes are read.
		   int j = 0;
		   boolean byte_swap = true;
           if ( ! byte_swap ) {
        	   input_value = (source[  j] &0x00FF)
			   			| ((source[j+1]&0x00FF) << 8)
				    	| ((source[j+2]&0x00FF) << 16)
				    	| ((source[j+3]&0x00FF) << 24);
			}
			else {
				input_value = ((source[  j] &0x00FF) << 24)
							| ((source[j+1]&0x00FF) << 16)
							| ((source[j+2]&0x00FF) <<  8)
							| (source[j+3]&0x00FF);
            }

             // Use exponent to select an index in the correction arrays.
             // Note the unsigned right shift operator: >>>
             int ibm_exponent =  (input_value >>> 23) & 0x01FF;
             // Reset input value to format. (this step
             // corrects for the fact that the MSB of the
             // mantissa is not hidden).
             input_value = input_value ^ _ibm2ieee_m1[ibm_exponent][_ibm2ieee_direc];
             // The right-hand side consists of a correction for the
             // exponent, and for some of the loss of precision.
             return (Float.intBitsToFloat( input_value ) +
                                _ibm2ieee_r1[ibm_exponent][_ibm2ieee_direc]);
    }



	/**
	 * Stores each big-endian int's numeric value, so 00 00 01 00 gives 256.0f. Values beyond 2^24
	 * in magnitude round to the nearest float. dest.length sets the count, and source is read from
	 * offset 0.
	 */
	public static void convert4BInt2Float(byte[] source, float[] dest) {
		int i = 0;

		int numElements = dest.length;
		int currentOffset = 0;
		while (i < numElements) {
			dest[i] = ((source[currentOffset] & 0x00FF) << 24)
					| ((source[currentOffset + 1] & 0x00FF) << 16)
					| ((source[currentOffset + 2] & 0x00FF) << 8)
					| (source[currentOffset + 3] & 0x00FF);
			i++;
			currentOffset += 4;
		}
	}
	/**
	 * Needs at least 2 * dest.length bytes in source.
	 */
	public static void convert2BShort2Short(byte[] source, short[] dest) {
		int i = 0;

		int numElements = dest.length;
		int currentOffset = 0;
		while (i < numElements) {
			dest[i] = (short) (((source[currentOffset] & 0x00FF) << 8)
							 | (source[currentOffset + 1] & 0x00FF));
			i++;
			currentOffset += 2;
		}
	}
	
	/**
	 * Signed 16-bit values, so FF FE gives -2.0f.
	 */
	public static void convert2BShort2Float(byte[] source, float[] dest) {
		int i = 0;

		int numElements = dest.length;
		int currentOffset = 0;
		while (i < numElements) {
			dest[i] = (short) (((source[currentOffset] & 0x00FF) << 8)
							 | (source[currentOffset + 1] & 0x00FF));
			i++;
			currentOffset += 2;
		}
	}
}
