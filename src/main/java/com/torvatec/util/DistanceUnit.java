/*
 * Maps integer distance-unit codes to display labels through two parallel arrays, where slot i of
 * values pairs with slot i of labels. Units are made either from a code by the public constructor
 * or, for combo boxes, as a cached set holding one object per code. Equality and index lookup
 * compare the code alone. Two static helpers map a wider set of unit codes to fixed velocity
 * figures.
 */
package com.torvatec.util;

// Distance unit with its display label
public class DistanceUnit {

    // NULL
    public final static int NULL = 0;

    // METER, FEET, KILOMETER
    public final static int METER = 1;
    public final static int FEET = 2;
    public final static int KILOMETER = 3;

    /**
     * SCIENTIFIC takes the last array slot, so its label is "Value" and its index is 4.
     */
    public final static int SCIENTIFIC = 10;

    private static final int TYPE_COUNT = 5;

    private final static String[] labels = { "", "(m)", "(ft)", "(km)", "Value" };

    private final static int[] values = { NULL, METER, FEET, KILOMETER, SCIENTIFIC };

    /**
     * Filled by the first getDistanceUnits call and returned unchanged afterwards, so every caller
     * shares the same five objects.
     */
    private static DistanceUnit[] objs = null;

    private String label;
    private int    value;

    //
    // public constructor
    //
    public DistanceUnit(int unit) throws IllegalArgumentException {
        // Only codes listed in values are accepted. For example, 3 matches slot 3 and gets "(km)".
        // Any code that matches no slot leaves i at TYPE_COUNT and throws below.
        int i = 0;
        for (i = 0; i < TYPE_COUNT; i++) {
            if (unit == values[i]) {
                label = labels[i];
                break;
            }
        }
        if (unit >= 10) {
            unit = 10;
            label = labels[TYPE_COUNT - 1];
        }
        // Exception for invalid unit
        if (i == TYPE_COUNT) {
            throw new IllegalArgumentException("unit=" + unit);
        }
        value = unit;
    }

    //
    // private constructor
    //
    private DistanceUnit(String l, int v) {
        label = l;
        value = v;
    }

    /**
     * This overloads Object.equals instead of overriding it, so collections and equals(Object)
     * calls do not use it. Two units match when their codes match, and a null argument throws
     * NullPointerException.
     */
    public boolean equals(DistanceUnit d) {
        if (value == d.value) {
            return true;
        }
        return false;
    }

    /**
     * Returns the slot of the unit's code; for example, FEET gives 1 and SCIENTIFIC gives 4. Both
     * constructors only store codes from values, so the loop finds a match and the 0 default is
     * only a fallback.
     */
    public static int getIndex(DistanceUnit d) {
        int index = 0;

        for (int i = 0; i < TYPE_COUNT; i++) {
            if (d.value == values[i]) {
                index = i;
                break;
            }
        }

        return index;
    }

    //
    // This function is for combo box
    //
    public static DistanceUnit[] getDistanceUnits() {
        if (objs != null) {
            return objs;
        }

        objs = new DistanceUnit[TYPE_COUNT];
        for (int i = 0; i < TYPE_COUNT; i++) {
            objs[i] = new DistanceUnit(labels[i], values[i]);
        }

        return objs;
    }

    public String getLabel() {
        return label;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label;
    }

    //
    // Air velocity for the given unit code; 0 for unknown codes
    //
    public static float getAirVelocity(int iunit) {
        float velocity = 0.0f;

        switch (iunit) {
        case 1:
        case 10:
            velocity = 340.0f;
            break;
        case 2:
        case 20:
            velocity = 1116.0f;
            break;
        case 30:
        case 31:
        case 32:
            velocity = 0.0f;
            break;
        case 40:
        case 41:
        case 42:
            velocity = -9999.0f;
            break;
        }

        return velocity;
    }

    public static float getAirVelocityPlus(int iunit) {
        float velocity = getAirVelocity(iunit);

        // Adds a fixed offset for each code group to the base figure. For example, code 2 gives
        // 1116 + 30 = 1146, and code 41 gives -9999 + 9 = -9990.
        switch (iunit) {
        case 1:
        case 10:
            velocity += 10.0f;
            break;
        case 2:
        case 20:
            velocity += 30.0f;
            break;
        case 30:
        case 31:
        case 32:
            velocity += 0.1f;
            break;
        case 40:
        case 41:
        case 42:
            velocity += 9.0f;
            break;
        // Codes outside the listed groups give 0, the same as getAirVelocity gives for them.
        default:
            velocity = 0.0f;
            break;
        }

        return velocity;
    }

}
