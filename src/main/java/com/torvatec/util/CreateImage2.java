/*
 * Turns numeric grids, scattered points and count arrays into raster images or sector polygons,
 * and places them as shapes on a drawing layer. Each constructor stores the world bounds xmin,
 * zmin, xmax, zmax. Depending on its arguments, it then renders a value grid, a point cloud or a
 * density map straight away. The bounds-only constructor leaves drawing to the public
 * drawGridImage and drawGridImage3 methods. Every raster render fills the image field with the
 * pixels and the _image field with the shape that wraps them, which getImage and getLayerImage
 * return.
 */
package com.torvatec.util;

import com.torvatec.gui.plot.ColorBarPlot;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.shapes.cgImage;
import com.quavilio.jcarnac2d.model.shapes.cgPolygon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class CreateImage2 {
    /**
     * Raster from the most recent render; the two color-array drawGridImage methods reuse it
     * instead of allocating a new one.
     */
    private BufferedImage image;
    /**
     * Image shape wrapping the raster, positioned in world coordinates and added to the layer.
     */
    private cgImage _image;
    private float xmin, zmin, xmax, zmax;
    private float vmin, vmax;
    /**
     * Only the full grid constructor sets this. When it is true, grid rows are read bottom-up and
     * the image is anchored at zmax instead of zmin.
     */
    private boolean reverseImageV;

    /**
     * Stores the bounds only; nothing is rendered until a public draw method is called.
     */
    public CreateImage2(float xmin, float zmin, float xmax, float zmax) {
        this.xmin = xmin;
        this.zmin = zmin;
        this.xmax = xmax;
        this.zmax = zmax;
    }
    public CreateImage2(Color[] color, float[][] data,
                        float xmin, float zmin, float xmax, float zmax) {
        this(null, color, data, xmin, zmin, xmax, zmax);
    }
    public CreateImage2(cgShapeListLayer layer, Color[] color, float[][] data,
                        float xmin, float zmin, float xmax, float zmax) {
        // The pair -1, -1 tells drawGridImage2 to derive the color range from the data.
        this(layer, color, data, xmin, zmin, xmax, zmax, -1, -1);
    }
    public CreateImage2(cgShapeListLayer layer, Color[] color, float[][] data,
                        float xmin, float zmin, float xmax, float zmax, float vmin, float vmax) {
        this(layer, color, data, xmin, zmin, xmax, zmax, vmin, vmax, false);
    }
    public CreateImage2(cgShapeListLayer layer, Color[] color, float[][] data,
                        float xmin, float zmin, float xmax, float zmax, float vmin, float vmax, boolean reverseImageV) {
        this.xmin = xmin;
        this.zmin = zmin;
        this.xmax = xmax;
        this.zmax = zmax;
        this.vmin = vmin;
        this.vmax = vmax;
        this.reverseImageV = reverseImageV;
        // Swapping keeps the image width xmax - xmin positive; the z bounds are not reordered.
        if (this.xmin > this.xmax) {
            float temp = this.xmin;
            this.xmin = this.xmax;
            this.xmax = temp;
        }
        drawGridImage2(layer, color, data);
    }
    public CreateImage2(cgShapeListLayer layer, Color pointColor, float[] xdata, float[] ydata,
                        float xmin, float zmin, float xmax, float zmax) {
        this.xmin = xmin;
        this.zmin = zmin;
        this.xmax = xmax;
        this.zmax = zmax;
        drawPointImage(layer, pointColor, xdata, ydata);
    }
    public CreateImage2(cgShapeListLayer layer, ColorBarPlot colorBar, int[][] pCount,
                        float xmin, float zmin, float xmax, float zmax) {
        this.xmin = xmin;
        this.zmin = zmin;
        this.xmax = xmax;
        this.zmax = zmax;
        drawDensityImage(layer, colorBar, pCount);
    }
    /**
     * data is indexed [column][row], so data.length gives the image width and data[0].length gives
     * its height; an empty outer or inner array fails here.
     */
    private void drawGridImage2(cgShapeListLayer layer, Color[] color, float[][] data) {
        int width = data.length;
        int height = data[0].length;

        float min = data[0][0];
        float max = data[0][0];
        // vmin and vmax both -1 means: take the value range from the data
        if (vmin == -1 && vmax == -1) {
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    if (min > data[j][i]) {
                        min = data[j][i];
                    }
                    if (max < data[j][i]) {
                        max = data[j][i];
                    }
                }
            }
        } else {
            min = vmin;
            max = vmax;
        }

        // Scale from value to color index. Example: five colors over min 0 and max 2 give r = 2,
        // so a value of 1.3 maps to round(2.6) = 3.
        float r = (color.length - 1) / (max - min);

        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        int index = 0;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                if (reverseImageV) {
                    // Reading row height-1-i flips the grid vertically, so the last data row
                    // becomes the top image row.
                    index = Math.round((data[j][height - 1 - i] - min) * r);
                } else {
                    index = Math.round((data[j][i] - min) * r);
                }
                // Values outside min..max, possible when vmin and vmax are given, produce indexes
                // past either end and are clamped to the first or last color.
                if (index < 0) {
                    index = 0;
                } else if (index >= color.length) {
                    index = color.length - 1;
                }
                image.setRGB(j, i, color[index].getRGB());
            }
        }
        if (reverseImageV) {
            _image = new cgImage(xmin, zmax, xmax - xmin, zmax - zmin, image, false, false);
        } else {
            _image = new cgImage(xmin, zmin, xmax - xmin, zmax - zmin, image, false, false);
        }
        _image.setAttribute(new cgGraphicAttribute());
        // Without a layer the image is only built and can be fetched through the getters; with
        // one, the layer's earlier shapes are replaced.
        if (layer != null) {
            layer.removeAllShapes();
            layer.addShape(_image);
        }
    }
    /**
     * Always scans the data for its range and never flips it. The layer must not be null, since it
     * is cleared and refilled.
     */
    public void drawGridImage(cgShapeListLayer layer, Color[] color, float[][] data) {
        int width = data.length;
        int height = data[0].length;
        // An existing raster is reused as it stands, so data must not be larger than it in either
        // direction.
        if (image == null) {
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        }

        float min = data[0][0];
        float max = data[0][0];
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                if (min > data[j][i]) {
                    min = data[j][i];
                }
                if (max < data[j][i]) {
                    max = data[j][i];
                }
            }
        }
        float r = (color.length - 1) / (max - min);

        int index = 0;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                index = Math.round((data[j][i] - min) * r);
                if (index < 0) {
                    index = 0;
                } else if (index >= color.length) {
                    index = color.length - 1;
                }
                image.setRGB(j, i, color[index].getRGB());
            }
        }
        _image = new cgImage(xmin, zmin, xmax - xmin, zmax - zmin, image, false, false);
        _image.setAttribute(new cgGraphicAttribute());

        layer.removeAllShapes();
        layer.addShape(_image);
    }
    /**
     * Uses the caller's min and max as the color range instead of scanning the data, and honours
     * reverseImageV like drawGridImage2.
     */
    public void drawGridImage(cgShapeListLayer layer, Color[] color, float[][] data,
                              float min, float max, float airVelocity) {
        int width = data.length;
        int height = data[0].length;
        double xs = 1.0;
        double ys = 1.0;

        if (image == null) {
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        }

        float r = (color.length - 1) / (max - min);

        float v = 0;
        int index = 0;
        for (int i = 0; i < data[0].length; i++) {
            for (int j = 0; j < data.length; j++) {

                if (reverseImageV)
                    v = data[j][height-1-i];
                else
                    v = data[j][i];
                // cells at or below the air velocity are drawn gray
                if (v <= airVelocity + 0.001f) {
                    image.setRGB((int)(j * xs), (int)(i * ys), Color.lightGray.getRGB());
                } else {
                    index = Math.round((v - min) * r);
                    if (index < 0) {
                        index = 0;
                    } else if (index >= color.length) {
                        index = color.length - 1;
                    }
                    // With xs and ys at 1.0 this rounds back to j and i; the min calls keep the
                    // pixel inside the raster.
                    int x = (int) (j * xs + 0.5);
                    int y = (int) (i * ys + 0.5);
                    x = Math.min(x, width-1);
                    y = Math.min(y, height-1);
                    image.setRGB(x, y, color[index].getRGB());
                }
            }
        }
        if (reverseImageV) {
            _image = new cgImage(xmin, zmax, xmax - xmin, zmax - zmin, image, false, false);
        } else {
            _image = new cgImage(xmin, zmin, xmax - xmin, zmax - zmin, image, false, false);
        }

        _image.setAttribute(new cgGraphicAttribute());

        layer.removeAllShapes();
        layer.addShape(_image);

    }
    /**
     * Draws into a fixed 400 by 400 raster regardless of the point count. xdata and ydata are read
     * pairwise, so ydata must be at least as long as xdata.
     */
    private void drawPointImage(cgShapeListLayer layer, Color pointColor, float[] xdata, float[] ydata) {
        int ww = 400;
        int hh = 400;
        image = new BufferedImage(ww, hh, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        g2d.setColor(pointColor);

        // Pixels per world unit. Example: xmin 0 and xmax 100 give rx = 4, so x = 25 lands on
        // pixel column 100.
        float rx = (ww) / (xmax - xmin);
        float rz = (hh) / (zmax - zmin);
        int x, y;
        int np = xdata.length;
        // each point is drawn as a small cross
        for (int ip = 0; ip < np; ip++) {
            x = (int) ((xdata[ip] - xmin) * rx);
            // Measuring from zmax puts larger z values nearer the top row, since raster rows grow
            // downward.
            y = (int) ((zmax - ydata[ip]) * rz);
            g2d.drawLine(x - 2, y, x + 2, y);
            g2d.drawLine(x, y - 2, x, y + 2);
        }
        g2d.dispose();
        // Unlike the grid renders, this shape starts at 0, 0 and is added without clearing the
        // layer, so repeated calls stack shapes.
        _image = new cgImage(0.0, 0.0, xmax - xmin, zmax - zmin, image, true, false);
        _image.setAttribute(new cgGraphicAttribute());
        if (layer!=null)
            layer.addShape(_image);
    }
    /**
     * pCount is indexed [x cell][y cell]; cells with a count of zero or less stay transparent.
     */
    private void drawDensityImage(cgShapeListLayer layer, ColorBarPlot colorBar, int[][] pCount) {

        int ww = 400;
        int hh = 400;
        image = new BufferedImage(ww, hh, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();

        int nx = pCount.length;
        int ny = pCount[0].length;

        // Example: 30 columns give a cell width of 13.33 pixels, and ceil rounds the fill width up
        // to 14 so neighbouring cells overlap slightly instead of leaving gaps.
        float cellSizeX = (float) ww / nx;
        float cellSizeY = (float) hh / ny;
        int cellX = (int) Math.ceil(cellSizeX);
        int cellY = (int) Math.ceil(cellSizeY);

        // Without a color bar, every nonzero cell is filled white.
        Color color = Color.white;

        for (int ix = 0; ix < nx; ix++) {
            int x = (int) (cellSizeX * ix);
            for (int iy = 0; iy < ny; iy++) {
                int v = pCount[ix][iy];
                if (v > 0) {
                    // Subtracting from hh puts cell row 0 at the bottom of the raster.
                    int y = hh - (int) (cellSizeY * (iy + 1));
                    if (colorBar != null) {
                        color = colorBar.getColor(v);
                    }
                    g2d.setColor(color);
                    g2d.fillRect(x, y, cellX, cellY);
                }
            }
        }
        g2d.dispose();

        _image = new cgImage(0.0, 0.0, xmax - xmin, zmax - zmin, image, true, false);
        _image.setAttribute(new cgGraphicAttribute());

        if (layer!=null)
            layer.addShape(_image);
    }
    /**
     * pCount is indexed [row][column][slice], and only slice 0 is drawn. A fresh raster sized
     * columns by rows is made on every call, so non-positive cells stay transparent.
     */
    public void drawGridImage(cgShapeListLayer layer, ColorBarPlot colorBar, float[][][] pCount) {
        int ny = pCount.length;
        int nx = pCount[0].length;
        image = new BufferedImage(nx, ny, BufferedImage.TYPE_INT_ARGB);
        float v;
        Color c;
        for (int iy = 0; iy < ny; iy++) {
            for (int ix = 0; ix < nx; ix++) {
                // Row ny-iy-1 puts the last data row at the top of the image, matching the zmax
                // anchor below.
                v = pCount[ny - iy - 1][ix][0];
                if (v > 0) {
                    c = colorBar.getColor(v);
                    image.setRGB(ix, iy, c.getRGB());
                }
            }
        }
        _image = new cgImage(xmin, zmax, xmax - xmin, zmax - zmin, image, false, false);
        _image.setAttribute(new cgGraphicAttribute());

        layer.removeAllShapes();
        layer.addShape(_image);
    }
    /**
     * Draws each cell as a set of pie sectors. Slice k of pCount[row][column] becomes a filled
     * polygon spanning a1 + k*(a2-a1) through a further a2-a1 degrees, measured clockwise along
     * the cell outline from the middle of its top edge. Cells with one slice or fewer are skipped,
     * as are zero values, and the layer is cleared first.
     */
    public void drawGridImage3(cgShapeListLayer layer, ColorBarPlot colorBar, float[][][] pCount,
                               float a1, float a2, float cellSizeX, float cellSizeY) {
        int nx = pCount[0].length;
        int ny = pCount.length;

        float da = a2 - a1;

        // Seven slots fit the cell center, the two edge points of the sector and up to four
        // corners.
        double[] xPoints = new double[7];
        double[] yPoints = new double[7];

        // angles of the cell corners, over two turns
        int nAngles = 8;
        int[] angles = new int[nAngles];
        angles[0] = 45;
        angles[1] = 135;
        angles[2] = 225;
        angles[3] = 315;
        angles[4] = 405;
        angles[5] = 495;
        angles[6] = 585;
        angles[7] = 675;


        layer.removeAllShapes();

        for (int ix = 0; ix < nx; ix++) {
            float x1 = xmin + cellSizeX * ix;
            float x2 = x1 + cellSizeX;

            // Slot 0 holds the cell center, shared by every sector of the cell.
            xPoints[0] = (x1 + x2) / 2;

            for (int iy = 0; iy < ny; iy++) {

                int na = pCount[ny - iy - 1][ix].length;

                if (na > 1) {
                    // y1 is the upper edge of the cell row and y2 is the lower one, as rows are
                    // counted down from zmax.
                    float y1 = zmax - cellSizeY * iy;
                    float y2 = y1 - cellSizeY;

                    yPoints[0] = (y1 + y2) / 2;

                    for (int k = na - 1; k >= 0; k--) {

                        float v = pCount[ny - iy - 1][ix][k];

                        if (v != 0) {

                            Color color = colorBar.getColor(v);

                            float aa1 = a1 + da * k;
                            float aa2 = aa1 + da;

                            float xx1 = getXX(x1, x2, y1, y2, aa1);
                            float yy1 = getYY(x1, x2, y1, y2, aa1);
                            float xx2 = getXX(x1, x2, y1, y2, aa2);
                            float yy2 = getYY(x1, x2, y1, y2, aa2);


                            // Example: a1 0 and a2 90 with k 0 give aa1 0 and aa2 90, so the
                            // polygon runs center, top-edge middle, top-right corner at 45, then
                            // right-side middle.
                            int nPoints = 1;
                            xPoints[nPoints] = xx1;
                            yPoints[nPoints] = yy1;
                            nPoints++;

                            // Starts the corner search at the first corner not below a1, skipping
                            // corners before the first sector.
                            int ia = 0;
                            for (int ii = 0; ii < nAngles; ii++) {
                                if (angles[ii] >= a1) {
                                    ia = ii;
                                    break;
                                }
                            }
                            // add every cell corner that lies inside the sector
                            for (int ii = ia; ii < nAngles; ii++) {
                                // Strict comparisons leave out a corner that falls exactly on a
                                // sector edge, where the edge point already sits.
                                if (aa1 < angles[ii] && aa2 > angles[ii]) {
                                    if (angles[ii] == 45 || angles[ii] == 405) {
                                        xPoints[nPoints] = x2;
                                        yPoints[nPoints] = y1;
                                    } else if (angles[ii] == 135 || angles[ii] == 495) {
                                        xPoints[nPoints] = x2;
                                        yPoints[nPoints] = y2;
                                    } else if (angles[ii] == 225 || angles[ii] == 585) {
                                        xPoints[nPoints] = x1;
                                        yPoints[nPoints] = y2;
                                    } else if (angles[ii] == 315 || angles[ii] == 675) {
                                        xPoints[nPoints] = x1;
                                        yPoints[nPoints] = y1;
                                    }
                                    nPoints++;
                                }
                            }

                            xPoints[nPoints] = xx2;
                            yPoints[nPoints] = yy2;
                            nPoints++;


                            cgGraphicAttribute attr = new cgGraphicAttribute();
                            attr.setLineColor(color);
                            attr.setFillColor(color);

                            cgPolygon polyline = new cgPolygon(nPoints, xPoints, yPoints);
                            polyline.setAttribute(attr);
                            layer.addShape(polyline);

                        }
                    }
                }
            }
        }
    }

    /**
     * Maps an outline angle to the y of the matching point on the cell edge. Angles 0 to 45 and
     * 315 to 360 stay on the top edge y1, angles 135 to 225 sit on the bottom edge y2, and the
     * sides interpolate linearly. Angles up to 720 are folded once by 360; anything outside 0..720
     * returns 0.
     */
    private float getYY(float x1, float x2, float y1, float y2, float a) {

        if (a > 360) {
            a -= 360;
        }
        if (a >= 0 && a <= 45) {
            return y1;
        } else if (a >= 45 && a <= 135) {
            return y1 + (a - 45) * (y2 - y1) / 90;
        } else if (a >= 135 && a <= 225) {
            return y2;
        } else if (a >= 225 && a <= 315) {
            return y2 + (a - 225) * (y1 - y2) / 90;
        } else if (a >= 315 && a <= 360) {
            return y1;
        }
        return 0;
    }

    /**
     * Counterpart for x: 0 is the top-edge midpoint, 45 to 135 is the right side x2, and 225 to
     * 315 is the left side x1. Example: 180 gives x2 + (x1-x2)*45/90, the bottom-edge midpoint.
     */
    private float getXX(float x1, float x2, float y1, float y2, float a) {

        if (a > 360) {
            a -= 360;
        }
        if (a >= 0 && a <= 45) {
            return (x1 + x2) / 2 + (x2 - (x1 + x2) / 2) * a / 45;
        } else if (a >= 45 && a <= 135) {
            return x2;
        } else if (a >= 135 && a <= 225) {
            return x2 + (x1 - x2) * (a - 135) / 90;
        } else if (a >= 225 && a <= 315) {
            return x1;
        } else if (a >= 315 && a <= 360) {
            return x1 + (((x1 + x2) / 2 - x1) * (a - 315) / 45);
        }
        return 0;
    }

    public BufferedImage getImage() {
        return image;
    }
    public cgImage getLayerImage() {
        return _image;
    }
}
