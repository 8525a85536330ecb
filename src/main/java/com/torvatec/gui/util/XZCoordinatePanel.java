/*
 * Two-field coordinate panel labelled X and Z; the title-only constructor starts both fields at
 * 0.0, and the getters read the first and second fields.
 */
package com.torvatec.gui.util;

public class XZCoordinatePanel extends TuplePanel {
    public XZCoordinatePanel(String title) {
        super(title, "X", "Z", 0.0f, 0.0f);
    }

    public XZCoordinatePanel(String title, String x, String z) {
        super(title, "X", "Z", x, z);
    }

    public float getXCoordinate() throws InvalidFieldException {
        return this.getX1();
    }

    public float getZCoordinate() throws InvalidFieldException {
        return this.getX2();
    }
}
