/*
 * Builds a modal dialog that either shows read-only statistics about a grid velocity model or
 * hosts the form for re-gridding it, depending on the info flag given to the constructor. init
 * lays out one label per row in a GridBagLayout, showing the current extents, cell counts and cell
 * sizes read from the model document. In info mode it then adds topography depth bounds, optional
 * top-layer depth bounds and an OK button; otherwise it embeds a ReGridPanel. The depth helpers
 * scan the model's flat row-major grid, or the points of the first layer, and round each result to
 * two decimals.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.gui.util.Dialog;
import com.torvatec.util.Line;
import com.torvatec.util.Point;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

public class ReGridDialog extends Dialog {
    /**
     * Created only in re-grid mode; stays null when the dialog is built for information.
     */
    private ReGridPanel reGridPanel;
    private GridModelDoc doc;
    private boolean info = false;

    /**
     * Re-grid mode: info keeps its false default and no layer document is passed on.
     */
    public ReGridDialog(Frame parent, String fileName, GridModelDoc doc) {
        super(parent, true);

        this.doc = doc;
        init(fileName, null);
    }

    public ReGridDialog(Frame parent, String fileName, GridModelDoc doc, LayerDoc layerdoc, boolean info) {
        super(parent, true);

        this.doc = doc;
        // Set before init because init reads info to pick the title and which rows to build.
        this.info = info;
        init(fileName, layerdoc);
    }

    private void init(String fileName, LayerDoc layerdoc) {
        if (info)
            setTitle("Model Information");
        else
            setTitle("Re-grid model");

        // One GridBagConstraints object is reused for every row. This works because
        // GridBagLayout.setConstraints stores a copy, so later changes to c do not move components
        // already placed.
        Container contentPane = this.getContentPane();
        GridBagLayout contentLayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(contentLayout);

        int row = 0;
        String header = "Current Model Size: ";
        String xRange = "    Xmin = " + doc.getXMin() + " ,   Xmax = " + doc.getXMax();
        String zRange = "    Zmin = " + doc.getZMin() + " ,   Zmax = " + doc.getZMax();
        String gridSize = "    Grid Size    dx=" + doc.getCellWidth() + "    dz=" + doc.getCellHeight();
        String cellCount = "    nx = " + doc.getColumns() + " ,   nz = " + doc.getRows();

        JLabel message = new JLabel(header);
        c.gridx = 0;
        // row is post-incremented for each component, so rows stack in the order they are added.
        // The OK button or the form panel therefore lands after however many labels were built.
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = c.NONE;
        c.anchor = c.WEST;
        // The first row of each group gets a top inset of 10 while the rows that follow use 0,
        // which spaces the groups apart.
        c.insets = new Insets(10, 10, 0, 10);
        contentLayout.setConstraints(message, c);
        contentPane.add(message);

        message = new JLabel(xRange);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = c.NONE;
        c.anchor = c.WEST;
        c.insets = new Insets(0, 10, 0, 10);
        contentLayout.setConstraints(message, c);
        contentPane.add(message);

        message = new JLabel(zRange);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = c.NONE;
        c.anchor = c.WEST;
        c.insets = new Insets(0, 10, 0, 10);
        contentLayout.setConstraints(message, c);
        contentPane.add(message);

        message = new JLabel(cellCount);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = c.NONE;
        c.anchor = c.WEST;
        c.insets = new Insets(0, 10, 0, 10);
        contentLayout.setConstraints(message, c);
        contentPane.add(message);

        message = new JLabel(gridSize);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = c.NONE;
        c.anchor = c.WEST;
        c.insets = new Insets(0, 10, 0, 10);
        contentLayout.setConstraints(message, c);
        contentPane.add(message);

        if (info) {
            String minSurface = "    Minimum Depth Bound Of Topography: " + getMinSurfave();
            message = new JLabel(minSurface);
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = c.NONE;
            c.anchor = c.WEST;
            c.insets = new Insets(10, 10, 0, 10);
            contentLayout.setConstraints(message, c);
            contentPane.add(message);

            String maxSurface = "    Maximum Depth Bound Of Topography: " + getMaxSurfave();
            message = new JLabel(maxSurface);
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = c.NONE;
            c.anchor = c.WEST;
            c.insets = new Insets(0, 10, 0, 10);
            contentLayout.setConstraints(message, c);
            contentPane.add(message);

            // The layer rows need both a document and at least one layer, because getMinLayer and
            // getMaxLayer read layer 0 directly.
            if (layerdoc != null && layerdoc.getLayerCount() > 0) {
                String minLayer = "    Minimum Depth Of Top Layer : " + getMinLayer(layerdoc);
                message = new JLabel(minLayer);
                c.gridx = 0;
                c.gridy = row++;
                c.weightx = 0;
                c.weighty = 0;
                c.fill = c.NONE;
                c.anchor = c.WEST;
                c.insets = new Insets(10, 10, 0, 10);
                contentLayout.setConstraints(message, c);
                contentPane.add(message);

                String maxLayer = "    Maximum Depth Of Top Layer : " + getMaxLayer(layerdoc);
                message = new JLabel(maxLayer);
                c.gridx = 0;
                c.gridy = row++;
                c.weightx = 0;
                c.weighty = 0;
                c.fill = c.NONE;
                c.anchor = c.WEST;
                c.insets = new Insets(0, 10, 0, 10);
                contentLayout.setConstraints(message, c);
                contentPane.add(message);
            }

            JButton ok = new JButton("OK");
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = c.NONE;
            c.anchor = c.CENTER;
            c.insets = new Insets(20, 0, 10, 0);
            contentLayout.setConstraints(ok, c);
            contentPane.add(ok);
            ActionListener l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // close is inherited from the base Dialog; the OK button is the only control
                    // added in info mode.
                    close();
                }
            };
            ok.addActionListener(l);

        } else {
            reGridPanel = new ReGridPanel(this, fileName);
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = c.NONE;
            c.insets = new Insets(10, 10, 10, 10);
            contentLayout.setConstraints(reGridPanel, c);

            contentPane.add(reGridPanel);
        }
    }

    /**
     * Returns the depth of the shallowest grid row that contains any non-air cell. Rows are
     * scanned from iz = 0 downward and the first hit returns at once; for example zMin = 0, dz =
     * 2.5 and a first non-air cell in row 3 give 7.5. If every cell is air, zMin is returned
     * without rounding.
     */
    private float getMinSurfave() {
        float[] grid = doc.getGrid();
        int nx = doc.getColumns();
        int nz = doc.getRows();
        float zMin = doc.getZMin();
        float dz = doc.getCellHeight();
        int iunit = doc.iunit;
        // Cells at or below the speed of sound in air for the unit are treated as air
        float airVelocity = 0;
        // Unit codes other than 1, 2 and 3 leave the threshold at 0, so any positive cell counts
        // as non-air.
        if (iunit == 1) {
            airVelocity = 340.0f;
        } else if (iunit == 2) {
            airVelocity = 1116.0f;
        } else if (iunit == 3) {
            airVelocity = 0.34f;
        }

        for (int iz = 0; iz < nz; iz++) {
            for (int ix = 0; ix < nx; ix++) {
                // The grid is stored row by row with nx values per row, so cell (ix, iz) sits at
                // nx * iz + ix.
                int index = nx * iz + ix;
                if (grid[index] > airVelocity) {
                    float depth = zMin + dz * iz;
                    // Rounds to two decimals: 12.3456 becomes 1234.56, rounds to 1235, and divides
                    // back to 12.35.
                    depth = Math.round(depth * 100f) / 100f;
                    return depth;
                }
            }
        }
        return zMin;
    }

    /**
     * Returns the deepest of the per-column surface depths. Each column is scanned downward to its
     * first non-air cell, and the largest such depth is kept; with zMin = 0, dz = 1 and columns
     * whose first non-air rows are 2 and 5, the result is 5.0. Columns that are all air contribute
     * nothing, and because depth starts at zMin the result is never shallower than zMin.
     */
    private float getMaxSurfave() {
        float[] grid = doc.getGrid();
        int nx = doc.getColumns();
        int nz = doc.getRows();
        float zMin = doc.getZMin();
        float dz = doc.getCellHeight();
        int iunit = doc.iunit;
        float airVelocity = 0;
        if (iunit == 1) {
            airVelocity = 340.0f;
        } else if (iunit == 2) {
            airVelocity = 1116.0f;
        } else if (iunit == 3) {
            airVelocity = 0.34f;
        }
        float depth = zMin;
        for (int ix = 0; ix < nx; ix++) {
            for (int iz = 0; iz < nz; iz++) {
                int index = nx * iz + ix;
                if (grid[index] > airVelocity) {
                    float d = zMin + dz * iz;
                    if (depth < d)
                        depth = d;
                    // Leaves only the inner loop, moving on to the next column once this column's
                    // surface is found.
                    break;
                }
            }
        }
        depth = Math.round(depth * 100f) / 100f;
        return depth;
    }

    /**
     * Smallest y among the view points of layer 0, rounded to two decimals; the caller ensures at
     * least one layer exists.
     */
    private float getMinLayer(LayerDoc layerdoc) {
        float depth = Float.MAX_VALUE;
        Line line = layerdoc.getLayer(0);
        for (int i = 0; i < line.getViewPointCount(); i++) {
            Point p = line.getViewPoint(i);
            if (depth > p.y)
                depth = p.y;
        }
        depth = Math.round(depth * 100f) / 100f;
        return depth;
    }

    private float getMaxLayer(LayerDoc layerdoc) {
        // Starts at the most negative float so the first point's y always replaces it.
        float depth = -Float.MAX_VALUE;
        Line line = layerdoc.getLayer(0);
        for (int i = 0; i < line.getViewPointCount(); i++) {
            Point p = line.getViewPoint(i);
            if (depth < p.y)
                depth = p.y;
        }
        depth = Math.round(depth * 100f) / 100f;
        return depth;
    }

}
