/*
 * Positions the first children of a SpringLayout container as a row-major grid by setting each
 * child's x, y, width and height springs and the container's EAST and SOUTH edges. makeGrid gives
 * every cell one common size, while makeCompactGrid sizes each column and each row on its own.
 * Both get the layout through getLayout and return without change, after a message on standard
 * error, when the container uses another layout.
 */
package com.torvatec.gui.util;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Lays out the children of a container that uses SpringLayout as a grid of rows and columns,
 * filled row by row in the order the children were added.
 */
public class SpringUtilities {

    /**
     * Every cell gets the size of the largest child; the container is sized to hold the grid.
     */
    public static void makeGrid(Container parent, int rows, int cols,
            int initialX, int initialY, int xPad, int yPad) {
        SpringLayout layout = getLayout(parent);
        if (layout == null) return;
        // Only rows*cols children are placed; extra children keep their constraints, and with
        // fewer children just the first cells are filled.
        int n = Math.min(rows * cols, parent.getComponentCount());
        if (n == 0) return;

        // The widest and the highest of the placed children set the size of every cell.
        Spring maxWidth = Spring.constant(0);
        Spring maxHeight = Spring.constant(0);
        for (int i = 0; i < n; i++) {
            SpringLayout.Constraints c = layout.getConstraints(parent.getComponent(i));
            maxWidth = Spring.max(maxWidth, c.getWidth());
            maxHeight = Spring.max(maxHeight, c.getHeight());
        }

        SpringLayout.Constraints last = null;
        for (int i = 0; i < n; i++) {
            SpringLayout.Constraints c = layout.getConstraints(parent.getComponent(i));
            c.setWidth(maxWidth);
            c.setHeight(maxHeight);
            // The first cell of each row starts at initialX; any other cell starts xPad right of
            // the EAST edge of the cell before it.
            if (i % cols == 0) {
                c.setX(Spring.constant(initialX));
            } else {
                c.setX(Spring.sum(last.getConstraint(SpringLayout.EAST), Spring.constant(xPad)));
            }
            // Cells of the first row start at initialY; later ones start yPad below the SOUTH edge
            // of the cell cols places earlier, the one directly above.
            if (i < cols) {
                c.setY(Spring.constant(initialY));
            } else {
                SpringLayout.Constraints above = layout.getConstraints(parent.getComponent(i - cols));
                c.setY(Spring.sum(above.getConstraint(SpringLayout.SOUTH), Spring.constant(yPad)));
            }
            last = c;
        }

        SpringLayout.Constraints pc = layout.getConstraints(parent);
        // The container's right and bottom edges follow the last placed child, plus one padding.
        pc.setConstraint(SpringLayout.EAST, Spring.sum(Spring.constant(xPad), last.getConstraint(SpringLayout.EAST)));
        pc.setConstraint(SpringLayout.SOUTH, Spring.sum(Spring.constant(yPad), last.getConstraint(SpringLayout.SOUTH)));
    }

    /**
     * Each column is as wide as its widest child and each row as high as its highest child.
     */
    public static void makeCompactGrid(Container parent, int rows, int cols,
            int initialX, int initialY, int xPad, int yPad) {
        SpringLayout layout = getLayout(parent);
        if (layout == null) return;
        // Unlike makeGrid, every cell needs a child; a grid larger than the child count is refused
        // with a message and nothing is changed.
        if (rows * cols > parent.getComponentCount()) {
            System.err.println("SpringUtilities: " + rows + "x" + cols + " grid for "
                    + parent.getComponentCount() + " components");
            return;
        }

        // x accumulates column widths: with initialX 6, xPad 6 and columns 50 and 80 wide, the
        // columns start at 6 and 62 and x ends at 148.
        Spring x = Spring.constant(initialX);
        for (int col = 0; col < cols; col++) {
            Spring width = Spring.constant(0);
            for (int row = 0; row < rows; row++) {
                width = Spring.max(width, cell(layout, parent, row, col, cols).getWidth());
            }
            for (int row = 0; row < rows; row++) {
                SpringLayout.Constraints c = cell(layout, parent, row, col, cols);
                c.setX(x);
                c.setWidth(width);
            }
            x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
        }

        // Rows are handled the same way, each as high as its highest cell, with y adding yPad
        // after every row.
        Spring y = Spring.constant(initialY);
        for (int row = 0; row < rows; row++) {
            Spring height = Spring.constant(0);
            for (int col = 0; col < cols; col++) {
                height = Spring.max(height, cell(layout, parent, row, col, cols).getHeight());
            }
            for (int col = 0; col < cols; col++) {
                SpringLayout.Constraints c = cell(layout, parent, row, col, cols);
                c.setY(y);
                c.setHeight(height);
            }
            y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
        }

        SpringLayout.Constraints pc = layout.getConstraints(parent);
        // The final x and y include a trailing padding, so the container ends xPad right of the
        // last column and yPad below the last row.
        pc.setConstraint(SpringLayout.SOUTH, y);
        pc.setConstraint(SpringLayout.EAST, x);
    }

    private static SpringLayout.Constraints cell(SpringLayout layout, Container parent,
            int row, int col, int cols) {
        // Children are taken in row-major order: the cell at row r and column c is child r*cols+c.
        Component c = parent.getComponent(row * cols + col);
        return layout.getConstraints(c);
    }

    private static SpringLayout getLayout(Container parent) {
        if (parent.getLayout() instanceof SpringLayout) {
            return (SpringLayout) parent.getLayout();
        }
        System.err.println("SpringUtilities: the container does not use SpringLayout");
        return null;
    }
}
