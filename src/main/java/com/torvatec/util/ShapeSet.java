/*
 * A Vector of Shape elements with typed access. createShape builds an empty Shape whose id is the
 * current shapesCreated value but does not add it; the caller adds it with addShape. getShapes
 * copies the element references into a new array in index order.
 */
package com.torvatec.util;

import java.util.Vector;

public class ShapeSet extends Vector {
    private int shapesCreated = 0;


    public ShapeSet() {
        super();
    }

    public ShapeSet(int initialCapacity) {
        super(initialCapacity);
    }

    public ShapeSet(Shape[] shapes) {
        super();
        setShapes(shapes);
    }

    public void addShape(Shape shp) {
        addElement(shp);
    }

    public Shape createShape() {
        Shape s = new Shape();
        s.id = shapesCreated;
        return s;
    }

    public Shape createShape(int initialCapasity) {
        Shape s = new Shape(initialCapasity);
        s.id = shapesCreated;
        return s;
    }

    public Shape getShape(int i) {

        return (Shape) elementAt(i);
    }

    public Shape[] getShapes() {
        int len = size();
        Shape[] shapes = new Shape[len];
        for (int i = 0; i < len; i++) {
            shapes[i] = (Shape) elementAt(i);
        }
        return shapes;
    }

    public int getShapeCount() {

        return size();
    }

    /**
     * The shapes are appended after any existing elements; a null array throws at shapes.length.
     */
    public void setShapes(Shape[] shapes) {
        int len = shapes.length;
        for (int i = 0; i < len; i++) {
            addElement(shapes[i]);
        }
    }
}
