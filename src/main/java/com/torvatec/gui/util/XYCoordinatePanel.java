/*
 * Two-field coordinate panel labelled X and Y; the title-only constructor starts both fields at
 * 0.0, and the getters read the first and second fields.
 */
package com.torvatec.gui.util;

public class XYCoordinatePanel extends TuplePanel {
    public XYCoordinatePanel(String title) {
        super(title, "X", "Y", 0.0f, 0.0f);
    }

    public XYCoordinatePanel(String title, String x, String z) {
        super(title, "X", "Y", x, z);
    }

    public float getXCoordinate() throws InvalidFieldException {
        return this.getX1();
    }

    public float getYCoordinate() throws InvalidFieldException {
        return this.getX2();
    }
}
