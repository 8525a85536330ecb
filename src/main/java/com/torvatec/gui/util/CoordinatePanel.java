/*
 * Makes a TuplePanel into a coordinate entry. The constructors supply the "  X", "  Y", "  Z"
 * captions, or only X and Z for two values, or caller-given captions with no title. The three
 * getters read the first, second and third values back through getX1 to getX3.
 */
package com.torvatec.gui.util;

public class CoordinatePanel extends TuplePanel {

    public CoordinatePanel(String title) {
        super(title, "  X", "  Y", "  Z",
                0.0f, 0.0f, 0.0f);
    }

    public CoordinatePanel(String title, String x, String z) {
        super(title, "  X", "  Z", x, z);
    }

    public CoordinatePanel(String title, String x, String y, String z) {
        super(title, "  X", "  Y", "  Z", x, y, z);
    }

    public CoordinatePanel(String dx, String dy, String dz,
            String x, String y, String z) {
        super(null, dx, dy, dz, x, y, z);
    }

    public float getFirstCoordinate() throws InvalidFieldException {
        return (getX1());
    }

    public float getSecondCoordinate() throws InvalidFieldException {
        return (getX2());
    }

    public float getThirdCoordinate() throws InvalidFieldException {
        return (getX3());
    }
}
