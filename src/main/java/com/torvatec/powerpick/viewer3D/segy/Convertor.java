package com.torvatec.powerpick.viewer3D.segy;

import java.util.Arrays;

/**
 * Provides methods to typecast or convert  bytes into the
 * appropriate data type and various functions for preparing the field
 * data based upon the current state of the byte array.
 *
 */

class Convertor 
{

    /**
     * Lookup tables for convertIbmToIeee, indexed by the nine sign-and-exponent bits of a word
     * (512 rows) and by a column. They are built on the first call and then shared by every later
     * call.
     */
    private static int[][] _ibm2ieee_m1;
    private static float[][] _ibm2ieee_r1;
    /**
     * Set to false once the tables are built, so later calls skip the construction step.
     */
    private static boolean _ibm2ieee_first = true;

    /**
     * Takes a float array and scales each element
     * such that the mean of the absolute values of
     * the array will equal <i> desired </i>.
     *
     * @param source the array to scale.
     * @param desired the desired mean of the absolute values of the array.
     * @return the scaled float array.
     *
     */
    public static float[] tav(float[] source, float desired) {
        // Scales in place: the returned array is the same object as source.
        int n = source.length;
        float tsum = 0;
        for (int i = 0; i < n; i++) {
            tsum += Math.abs(source[i]);
        }

        // When all samples are zero, or the array is empty, the factor stays 0 and no division by
        // zero occurs. Example: {1, -3} with desired 4 gives tsum 4 and factor 4*2/4 = 2, so the
        // result is {2, -6} with mean absolute value 4.
        float factor = 0;
        if (tsum > 0) {
            factor = (desired * n) / tsum;
        }

        for (int i = 0; i < n; i++) {
            source[i] *= factor;
        }

        return source;
    }

    /**
     * Takes a float array and scales each element such
     * that the maximum absolute value equals <i> desired </i>.
     *
     * @param source the array to scale.
     * @param desired the desired maximum absolute value of the array.
     * @return the scaled float array.
     *
     */
    public static float[] tmax(float[] source, float desired) {
        int n = source.length;
        // Starts below every absolute value, so the first sample always sets max. An empty array
        // leaves max at negative infinity and the factor at 0.
        float max = Float.NEGATIVE_INFINITY;
        float v = 0;
        for (int i = 0; i < n; i++) {
            v = Math.abs(source[i]);
            if (v > max) {
                max = v;
            }
        }

        // Stays 0 for an all-zero or empty array. Example: {2, -5} with desired 1 gives factor 0.2
        // and result {0.4, -1}.
        double factor = 0;
        if (max > 0) {
            factor = desired / max;
        }

        for (int i = 0; i < n; i++) {
            source[i] = (float) (source[i] * factor);
        }

        return source;
    }

    /**
     * Takes a float array and scales each element such that the
     * rms (root-mean-square) value will equal <i> desired </i>.
     *
     * @param source the array to scale.
     * @param desired the desired rms value of the array.
     * @return the scaled float array.
     *
     */
    public static float[] trms(float[] source, float desired) {
        int n = source.length;
        double sumX2 = 0;

        for (int i = 0; i < n; i++) {
            // Each square is formed in float and then summed in double. Example: {3, 4} gives
            // sumX2 25 and rms sqrt(12.5), about 3.54.
            sumX2 += source[i] * source[i];
        }
        // For an empty array this is 0/0 = NaN. NaN > 0 is false, so the factor stays 0.
        double trms = Math.sqrt(sumX2 / (n));

        double factor = 0;
        if (trms > 0) {
            factor = desired / trms;
        }

        for (int i = 0; i < n; i++) {
            source[i] = (float) (source[i] * factor);
        }

        return source;
    }

    /**
     * Performs automatic gain control on the float array. A sliding window
     * of <i> np </i> samples (made odd) is moved along the trace and each
     * sample is scaled so that the mean absolute amplitude within its window
     * is the desired amplitude. Samples near the ends reuse the gain of the
     * nearest full window.
     *
     * @param source the float array to process
     * @param desired the desired mean absolute amplitude of each agc window
     * @param np the length of the agc window in samples
     * @return the scaled float array
     *
     */
    public static float[] agc(float[] source, float desired, int np) {
        // Precondition: source must hold at least N samples, where N is np made odd. Otherwise the
        // first window reads past the end.
        int size = source.length;

        // ensure the number of points is odd
        int N = np;
        // An even np is rounded up to the next odd number: np 4 gives N 5, and np 5 stays 5. N/2
        // is the half-width on each side of the centre.
        N = (N / 2) * 2 + 1;

        // Multiplying by N turns the window sum into a mean: desired*N/sum = desired/(sum/N).
        desired *= N;

        // The output goes into a new array, so source itself is not modified.
        float[] gt = new float[size];
        Arrays.fill(gt, 0f);

        // Sum of absolute values over the first full window, which is centred at index N/2.
        float sum = 0;
        for (int i = 0; i < N; i++) {
            sum += Math.abs(source[i]);
        }
        // A window whose sum is 0.001 or less keeps gain 0, so near-silent stretches come out as
        // zeros.
        if (sum > 0.001f) {
            gt[N / 2] = (desired) / sum;
        }


        // Slides the window one sample at a time. It adds the sample entering at i+N/2 and drops
        // the one leaving at i-N/2-1. Centres stop at size-1-N/2, the last position with a full
        // window.
        for (int i = N / 2 + 1; i < size - (N / 2); i++) {
            sum += (Math.abs(source[(i + (N / 2))]) - Math.abs(source[(i - (N / 2) - 1)]));
            if (sum > 0.001f) {
                gt[i] = desired / sum;
            }

        }
        // remaining gains are constant
        for (int i = 0; i < N / 2; i++) {
            gt[i] = gt[N / 2];
            gt[size - 1 - i] = gt[size - 1 - (N / 2)];
        }

        // gt now changes from holding gains to holding output: each entry becomes sample times
        // gain.
        for (int i = 0; i < size; i++) {
            gt[i] = source[i] * gt[i];
        }
        return gt;
    }

    /**
     * Typecasts a byte value to double value per
     * the Java language specification (using
     * two's complement.
     *
     * @param source the byte array containing the value
     * @param offset the offset into the byte array at which the value exists
     * @return the double value
     *
     */
    public static double typecastToDouble(byte[] source, int offset) {
        // Reads eight bytes, most significant first, and reinterprets the bits as an IEEE 754
        // double. Masking each byte with 0xff stops sign extension.
        return Double.longBitsToDouble((((((long) source[offset]) & 0xff) << 56) | ((((long) source[offset + 1]) & 0xff) << 48) | ((((long) source[offset + 2]) & 0xff) << 40) | ((((long) source[offset + 3]) & 0xff) << 32) | ((((long) source[offset + 4]) & 0xff) << 24) | ((((long) source[offset + 5]) & 0xff) << 16) | ((((long) source[offset + 6]) & 0xff) << 8) | ((((long) source[offset + 7]) & 0xff))));
    }

    /**
     * Typecasts a byte array to a double array per
     * the Java language specification (using
     * two's complement.
     *
     * @param source the byte array containing the value
     * @param dest the double array to hold the value
     * @param offset the offset into the byte array at which the value exists
     * @param numElements the number of double elements to hold
     *
     */
    public static void typecastToDoubleArray(byte[] source, double[] dest, int offset, int numElements) {
        // Each element uses 8 bytes, so source needs offset + 8*numElements bytes. dest is filled
        // from index 0 whatever the offset.
        int currentOffset = offset;
        for (int i = 0; i < numElements; i++) {
            dest[i] = Double.longBitsToDouble((((((long) source[currentOffset]) & 0xff) << 56) | ((((long) source[currentOffset + 1]) & 0xff) << 48) | ((((long) source[currentOffset + 2]) & 0xff) << 40) | ((((long) source[currentOffset + 3]) & 0xff) << 32) | ((((long) source[currentOffset + 4]) & 0xff) << 24) | ((((long) source[currentOffset + 5]) & 0xff) << 16) | ((((long) source[currentOffset + 6]) & 0xff) << 8) | ((((long) source[currentOffset + 7]) & 0xff))));
            currentOffset += 8;
        }
    }

    /**
     * Typecasts a byte value to float per the
     * Java language specification (using
     * two's complement).
     *
     * @param source the byte array containing the value
     * @param offset the offset into the byte array at which the value exists
     * @return the float value
     *
     */
    public static float typecastToFloat(byte[] source, int offset) {

        // The bits are reinterpreted as an IEEE float, not converted numerically. For example, the
        // bytes of int 1 give a tiny denormal, not 1.0f.
        int byte_val = typecastToInt(source, offset);
        float ret_float = Float.intBitsToFloat(byte_val);

        return ret_float;
    }

    /**
     * Typecasts a byte array to a float array per
     * the Java language specification (using
     * two's complement.
     *
     * @param source the byte array containing the value
     * @param dest the float array to hold the value
     * @param offset the offset into the byte array at which the value exists
     * @param numElements the number of float elements to hold
     *
     */
    public static void typecastToFloatArray(byte[] source, float[] dest, int offset, int numElements) {
        // Each element uses 4 bytes, and dest is filled from index 0.
        int currentOffset = offset;
        for (int i = 0; i < numElements; i++) {
            dest[i] = typecastToFloat(source, currentOffset);
            currentOffset += 4;
        }
    }

    /**
     * Typecasts a byte value to an unsigned byte
     * per the Java language specification (using
     * two's complement).
     *
     * @param source the byte array containing the value
     * @param offset the offset into the byte array at which the value exists
     * @return the unsigned byte value
     *
     */
    public static short typecastToUByte(byte[] source, int offset) {
        // The result is widened to short because a Java byte is signed. Example: byte -1 gives
        // 255.
        return (short) ((source[offset]) & 0xff);
    }

    /**
     * Typecasts a byte array to an unsigned byte array per
     * the Java language specification (using
     * two's complement.
     *
     * @param source the byte array containing the value
     * @param dest the short array to hold the value
     * @param offset the offset into the byte array at which the value exists
     * @param numElements the number of elements to hold
     *
     */
    public static void typecastToUByteArray(byte[] source, short[] dest, int offset, int numElements) {
        int currentOffset = offset;
        for (int i = 0; i < numElements; i++) {
            dest[i] = (short) ((source[currentOffset]) & 0xff);
            currentOffset += 1;
        }
    }

    /**
     * Typecasts a byte value to a short value, per
     * the Java language specification (using two's
     * complement).
     *
     * @param source the byte array containing the value
     * @param offset the offset into the byte array at which the value exists
     * @return the short value
     *
     */
    public static short typecastToShort(byte[] source, int offset) {

        // Reads two bytes, most significant first. The short cast keeps the sign: 0xFF 0xFE gives
        // -2.
        return (short) (((source[offset]) & 0xff) << 8 | ((source[offset + 1]) & 0xff));
    }

    /**
     * Typecasts a byte array to short array per
     * the Java language specification (using
     * two's complement.
     *
     * @param source the byte array containing the value
     * @param dest the short array to hold the value
     * @param offset the offset into the byte array at which the value exists
     * @param numElements the number of elements to hold
     *
     */
    public static void typecastToShortArray(byte[] source, short[] dest, int offset, int numElements) {
        int currentOffset = offset;
        for (int i = 0; i < numElements; i++) {
            dest[i] = (short) (((source[currentOffset]) & 0xff) << 8 | ((source[currentOffset + 1]) & 0xff));
            currentOffset += 2;
        }
    }

    /**
     * Typecasts a byte value to an unsigned short value,
     * per the Java language specification (using two's
     * complement).
     *
     * @param source the byte array containing the value
     * @param offset the offset into the byte array at which the value exists
     * @return the unsigned short value
     *
     */
    public static int typecastToUShort(byte[] source, int offset) {
        // Same bytes as typecastToShort but without the cast, so the range is 0..65535. Example:
        // 0xFF 0xFE gives 65534.
        return ((source[offset]) & 0xff) << 8 | ((source[offset + 1]) & 0xff);
    }

    /**
     * Typecasts a byte array to unsigned short array per
     * the Java language specification (using
     * two's complement.
     *
     * @param source the byte array containing the value
     * @param dest the int array to hold the value
     * @param offset the offset into the byte array at which the value exists
     * @param numElements the number of elements to hold
     *
     */
    public static void typecastToUShortArray(byte[] source, int[] dest, int offset, int numElements) {
        int currentOffset = offset;
        for (int i = 0; i < numElements; i++) {
            dest[i] = ((source[currentOffset]) & 0xff) << 8 | ((source[currentOffset + 1]) & 0xff);
            currentOffset += 2;
        }
    }

    /**
     * Typecasts a byte value to an int value, per
     * the Java language specification (using two's
     * complement).
     *
     * @param source the byte array containing the value
     * @param offset the offset into the byte array at which the value exists
     * @return the int value
     *
     */
    public static int typecastToInt(byte[] source, int offset) {
        // Reads four bytes, most significant first. The high bit of the first byte becomes the
        // sign.
        return (((source[offset]) & 0xff) << 24 | ((source[offset + 1]) & 0xff) << 16 | ((source[offset + 2]) & 0xff) << 8 | ((source[offset + 3]) & 0xff));
    }

    /**
     * Typecasts a byte array to int array per
     * the Java language specification (using
     * two's complement.
     *
     * @param source the byte array containing the value
     * @param dest the int array to hold the value
     * @param offset the offset into the byte array at which the value exists
     * @param numElements the number of elements to hold
     *
     */
    public static void typecastToIntArray(byte[] source, int[] dest, int offset, int numElements) {
        int currentOffset = offset;
        for (int i = 0; i < numElements; i++) {
            dest[i] = (((source[currentOffset]) & 0xff) << 24 | ((source[currentOffset + 1]) & 0xff) << 16 | ((source[currentOffset + 2]) & 0xff) << 8 | ((source[currentOffset + 3]) & 0xff));
            currentOffset += 4;
        }
    }

    /**
     * Typecasts a byte value to an unsigned int value,
     * per the Java language specification (using two's
     * complement).
     *
     * @param source the byte array containing the value
     * @param offset the offset into the byte array at which the value exists
     * @return the unsigned int value
     *
     */
    public static long typecastToUInt(byte[] source, int offset) {
        // The int is widened to long and masked with 0xffffffffL, giving 0..4294967295. Example:
        // four 0xFF bytes give 4294967295, not -1.
        return (((source[offset]) & 0xff) << 24 | ((source[offset + 1]) & 0xff) << 16 | ((source[offset + 2]) & 0xff) << 8 | ((source[offset + 3]) & 0xff)) & 0xffffffffL;
    }

    /**
     * Typecasts a byte array to longs array per
     * the Java language specification (using
     * two's complement.
     *
     * @param source the byte array containing the value
     * @param dest the long array to hold the value
     * @param offset the offset into the byte array at which the value exists
     * @param numElements the number of elements to hold
     *
     */
    public static void typecastToUIntArray(byte[] source, long[] dest, int offset, int numElements) {
        int currentOffset = offset;
        for (int i = 0; i < numElements; i++) {
            dest[i] = (((source[currentOffset]) & 0xff) << 24 | ((source[currentOffset + 1]) & 0xff) << 16 | ((source[currentOffset + 2]) & 0xff) << 8 | ((source[currentOffset + 3]) & 0xff)) & 0xffffffffL;
            currentOffset += 4;
        }
    }

    /**
     * Converts 'length' 32 bit IBM floating point values from the
     * input byte array 'source' starting at byte 0 and makes
     * them into IEEE floats in destination starting at index 0.<p>
     * Note: this method does not check for overflows or underflows
     * @param source
     * @param destination
     * @param length
     *  
     */
    public static void convertIbmToIeee(byte source[], float destination[],
            int length) {

        // Selects which table column is applied to each value in the loop below.
        int idirec = 0;
        // While true, each word is read most significant byte first. The other branch reads least
        // significant byte first.
        boolean byte_swap = true;

        // * Build the lookup tables on first use.
        if (_ibm2ieee_first) {
            _ibm2ieee_m1 = new int[512][2];
            _ibm2ieee_r1 = new float[512][2];
            _ibm2ieee_first = false;
            for (int i = 0; i < 512; i++) {
                // * calculate exponent for next float
                int esource = ((i) & 0xff) >> 1;
                final int mhsource = (i & 1);
                // An IBM value 0.f x 16^(e-64) with its top fraction bit set equals 1.x x
                // 2^(4e-257). Adding the IEEE bias 127 gives 4e-130. Example: e = 64 gives 126,
                // which is 0.5.
                int esun = 4 * esource - 130;
                if (esun > 0 && esun <= 255) {

                    // * normal number
                    _ibm2ieee_m1[i][0] = (esun ^ (i & 0xff)) << 23;
                    // A set top fraction bit serves as IEEE's hidden 1, so no correction is
                    // needed. Otherwise the hidden 1 is cancelled by adding a float of the same
                    // sign and exponent. Example: IBM 1.0 (0x41100000) reads as IEEE 9.0, the
                    // correction is -8.0, and the sum is 1.0.
                    if (mhsource == 1) {
                        _ibm2ieee_r1[i][0] = 0.0f;
                    } else {
                        final int temp = (esun | (i & 0x100)) << 23;
                        _ibm2ieee_r1[i][0] = -Float.intBitsToFloat(temp);
                    }
                } else if (esun <= 0) {

                    // * underflow
                    _ibm2ieee_m1[i][0] = i << 23;
                    _ibm2ieee_r1[i][0] = 0.0f;
                } else {

                    // * overflow
                    _ibm2ieee_m1[i][0] = i << 23;
                    if (i < 256) {
                        _ibm2ieee_r1[i][0] = Float.MAX_VALUE;
                    } else {
                        _ibm2ieee_r1[i][0] = -Float.MAX_VALUE;
                    }
                }

                // Column 1 maps the other way. Example: IEEE 1.0 (row 127) gets m1 = 0 and r1 =
                // 8.0, and 1.0 + 8.0 = 9.0 has the bits of IBM 1.0.
                if (i == 0) {
                    _ibm2ieee_m1[i][1] = 0x00000000;
                    _ibm2ieee_r1[i][1] = 0.0f;
                } else {
                    esun = (i & 0xff);
                    /* * divide by four */
                    esource = (esun + 133) >> 2; // rounding
                        /* * re-bias for IEEE */
                    int emod = 4 * esource - esun - 130;
                    // emod, from 0 to 3, is how many places the fraction must move to reach a
                    // base-16 boundary. When it is 0, only the exponent bits are rewritten and no
                    // correction is added.
                    if (emod == 0) {

                        // * already normalized
                        _ibm2ieee_m1[i][1] = (esun | (2 * esource + 1)) << 23;
                        _ibm2ieee_r1[i][1] = 0.0f;
                    } else {

                        // * unnormalized, shift right to
                        // * accomodate exponent
                        _ibm2ieee_m1[i][1] = (esun ^ (2 * esource - emod)) << 23;
                        final int temp = (2 * esource + (i & 0x100)) << 23;
                        _ibm2ieee_r1[i][1] = Float.intBitsToFloat(temp);
                    }

                }

            }

        } // * end if _ibm2ieee_first

        // j steps through source 4 bytes at a time from byte 0, so source needs at least 4*length
        // bytes. destination is filled from index 0.
        int j = 0;
        for (int i = 0; i < length; i++) {

            int input_value;
            if (!byte_swap) {
                input_value = ((source[j]) & 0xff)
                        | ((source[j + 1]) & 0xff) << 8
                        | ((source[j + 2]) & 0xff) << 16
                        | ((source[j + 3]) & 0xff) << 24;

            } else {
                input_value = ((source[j]) & 0xff) << 24
                        | ((source[j + 1]) & 0xff) << 16
                        | ((source[j + 2]) & 0xff) << 8
                        | ((source[j + 3]) & 0xff);
            }

            // * Sign and exponent bits select the table entry.
            final int ibm_exponent = (input_value >>> 23) & 0x1ff;

            // * Convert IBM float to IEEE float.
            input_value = _ibm2ieee_m1[ibm_exponent][idirec] ^ input_value;

            // Float addition of the correction renormalizes the result. The tables must be built
            // before this line runs.
            destination[i] = Float.intBitsToFloat(input_value)
                    + _ibm2ieee_r1[ibm_exponent][idirec];

            j += 4;
        }
    }
}
