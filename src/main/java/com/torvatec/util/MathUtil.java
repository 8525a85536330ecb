package com.torvatec.util;

import java.math.BigDecimal;

public class MathUtil {


	/**
	 * Format a double convert to float.
	 * @param pFloat The double value need to format.
	 * @param decimalPlaces The digital after decimal point.
	 * @return Formatted float.
	 */
	public static float formatDecimal(double pFloat, int decimalPlaces) {
		// new BigDecimal(double) keeps the exact binary value. So 2.675 at two places rounds to
		// 2.67, because its stored value is just below 2.675.
		BigDecimal oldBd = new BigDecimal(pFloat);
		BigDecimal newBd = oldBd.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);

		float value = newBd.floatValue();
		long raw = Double.doubleToLongBits(value);

		if (decimalPlaces == 0) {
			return Math.round(value);
		} else {
			return value;
		}
		
	}


	public static int formatInt(double pFloat) {
		BigDecimal oldBd = new BigDecimal(pFloat);
		// HALF_UP rounds ties away from zero, so -2.5 gives -3.
		BigDecimal newBd = oldBd.setScale(0, BigDecimal.ROUND_HALF_UP);

		int value = newBd.intValue();
		long raw = Double.doubleToLongBits(value);

		return value;
	}

	/**
	 * Format a double convert to float.
	 * @param pFloat The double value need to format.
	 * @return Formatted float.
	 */
	public static float formatDecimal(double pFloat) {
		BigDecimal oldBd = new BigDecimal(pFloat);
		BigDecimal newBd = oldBd.setScale(1, BigDecimal.ROUND_HALF_UP);

		float value = newBd.floatValue();
		long raw = Double.doubleToLongBits(value);
		return value;
	}
	
}
