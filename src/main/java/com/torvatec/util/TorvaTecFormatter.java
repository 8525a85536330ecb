/*
 * Hands out shared DecimalFormat objects, chosen either by a count of decimal places or by a named
 * category, through one lazily created instance. Each category maps to a fixed count, counts 0 to
 * 6 are preset, and any other count gets a formatter that is built and cached on first request.
 */
package com.torvatec.util;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 *
 * <p>Title: TorvaTecFormatter</p>
 *
 * <p>Description: it manages the number format</p>
 *
 *
 */

public class TorvaTecFormatter {
    public static final String INTEGER = "Integer";
    public static final String DISTANCE = "Distance";
    public static final String TIME = "Time";
    public static final String AMPLITUDE = "Amplitude";

    private static TorvaTecFormatter instance = null;

    private HashMap<String, Integer> nameToDecimal = null;
    private HashMap<Integer, DecimalFormat> decimalToFormatter = null;

    private TorvaTecFormatter() {
        nameToDecimal = new HashMap<String, Integer>();
        decimalToFormatter = new HashMap<Integer, DecimalFormat>();

        // The category names map to decimal counts: Integer 0, Distance 1, Time 3, Amplitude 6.
        nameToDecimal.put(INTEGER, new Integer(0));
        nameToDecimal.put(DISTANCE, new Integer(1));
        nameToDecimal.put(TIME, new Integer(3));
        nameToDecimal.put(AMPLITUDE, new Integer(6));

        decimalToFormatter.put(new Integer(0), new DecimalFormat("0"));
        decimalToFormatter.put(new Integer(1), new DecimalFormat("0.0"));
        decimalToFormatter.put(new Integer(2), new DecimalFormat("0.00"));
        decimalToFormatter.put(new Integer(3), new DecimalFormat("0.000"));
        decimalToFormatter.put(new Integer(4), new DecimalFormat("0.0000"));
        decimalToFormatter.put(new Integer(5), new DecimalFormat("0.00000"));
        decimalToFormatter.put(new Integer(6), new DecimalFormat("0.000000"));
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized TorvaTecFormatter instance() {
        if (null == instance) {
            instance = new TorvaTecFormatter();
        }
        return instance;
    }

    public DecimalFormat getFormatter(String name) {
        int d = 0;
        // Unknown or null names fall back to 0 decimals, which gives the "0" pattern.
        if (this.nameToDecimal.containsKey(name)) {
            d = this.nameToDecimal.get(name).intValue();
        }
        return this.getFormatter(d);
    }

    public DecimalFormat getFormatter(int decimal) {
        // Negative counts are clamped to 0. A count above 6, for example 8, builds "0." plus eight
        // zeros and stores the result for later calls.
        if (decimal < 0) decimal = 0;
        DecimalFormat format = this.decimalToFormatter.get(new Integer(
                decimal));
        if (format == null) {
            String formatStr = "0.";
            for (int i = 0; i < decimal; i++) {
                formatStr += "0";
            }
            format = new DecimalFormat(formatStr);
            this.decimalToFormatter.put(new Integer(decimal), format);
        }

        // The same object goes to every caller, so any change made to it is seen by all users.
        return format;
    }
}
