/*
 * Draws a horizontal range bar with a red handle for the low end and a blue handle for the high
 * end. A histogram can sit above the bar, with each bar colored from the colormap. The range ends
 * are read from two target fields given to setMinTarget and setMaxTarget. A press arms a handle,
 * dragging moves it within limits, and release turns its pixel position back into a value written
 * to that handle's field.
 */
package com.torvatec.powerpick.actions;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class MinMaxPanel extends JPanel
        implements MouseListener, MouseMotionListener
{
    private static final long serialVersionUID = 1L;

    private int width = 300;
    private int height = 50;
    private int lineY = 20;
    private int minX = 10;
    /**
     * A non-positive maxX means the high handle has not been dragged yet. It is then drawn and
     * hit-tested at width - 25, the right end of the range.
     */
    private int maxX = -20;
    private int textY = 2 * lineY + 5;

    private boolean enabledDragMin = false;
    private boolean enabledDragMax = false;

    private Color minColor = Color.red;
    private Color maxColor = Color.blue;

    private Dimension size = new Dimension(width, height);

    private float defaultMin;
    private float defaultMax;

    private JTextField minField;
    private JTextField maxField;

    /**
     * Root locale, no grouping and at most one fraction digit, so 1234.56 shows as 1234.6 on any
     * system.
     */
    private DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ROOT);

    private int[] histo;
    private Color[] colormap;

    MinMaxPanel() {
        super.setLayout(null);
        super.setMinimumSize(size);
        super.setPreferredSize(size);
        addMouseListener(this);
        addMouseMotionListener(this);

        format.setMaximumFractionDigits(1);
        format.setGroupingUsed(false);
    }

    protected void paintComponent(Graphics g) {
        size = getSize();
        if (size.width > 0) {
            width = size.width;
            height = size.height;
        }

        g.setColor(getBackground());
        g.fillRect(0, 0, width, height);
        if (histo != null && colormap != null) {
            // Bins share width - 40 pixels, and the tallest bin is 20 pixels high, standing on the
            // bar at y = 20. With width 300 and 26 bins each bar is 10 pixels wide, and a bin at
            // half the peak count is 10 pixels tall. colormap needs at least as many entries as
            // histo.
            float dHisto = (width - 40.0f) / (float)histo.length;
            int hmax = 0;
            for (int i = 0; i < histo.length; i++) {
                if (hmax < histo[i]) hmax = histo[i];
            }
            // an all-zero histogram has no bars to draw
            for (int i = 0; hmax > 0 && i < histo.length; i++) {
                g.setColor(colormap[i]);
                g.fillRect((int)(dHisto * i) + 10,
                           20 - 20 * histo[i] / hmax,
                           (int)dHisto,
                           20 * histo[i] / hmax);
            }
        }
        g.setColor(getForeground());
        g.draw3DRect(10, lineY, width - 30, 10, true);
        g.draw3DRect(11, lineY + 1, width - 32, 8, true);
        g.drawString(format.format(defaultMin), 5, textY);
        g.drawString(format.format(defaultMax), width - 30, textY);
        g.setColor(minColor);
        g.fillRect(minX, lineY, 5, 10);
        g.setColor(maxColor);
        if (maxX > 0) {
            g.fillRect(maxX, lineY, 5, 10);
        } else {
            g.fillRect(width - 25, lineY, 5, 10);
        }
    }

    public void mouseClicked(MouseEvent me) {
    }

    public void mouseEntered(MouseEvent me) {
    }

    public void mouseExited(MouseEvent me) {
    }

    /**
     * A press arms a handle when it lands within the handle's 5 pixels horizontally and inside the
     * bar's 10-pixel height. Any press outside that band disarms both handles.
     */
    public void mousePressed(MouseEvent e) {
        if (e.getX() >= minX && e.getX() <= minX + 5) {
            enabledDragMin = true;
        } else {
            enabledDragMin = false;
        }
        if (maxX > 0) {
            if (e.getX() >= maxX && e.getX() <= maxX + 5) {
                enabledDragMax = true;
            } else {
                enabledDragMax = false;
            }
        } else {
            if (e.getX() >= width - 25 && e.getX() <= width - 20) {
                enabledDragMax = true;
            } else {
                enabledDragMax = false;
            }
        }
        if (e.getY() < lineY || e.getY() > lineY + 10) {
            enabledDragMax = false;
            enabledDragMin = false;
        }
    }

    public void mouseReleased(MouseEvent me) {
        // Converts pixels to a value as defaultMin + (defaultMax - defaultMin) * (x - 10) / (width
        // - 25). With width 300 and a range of 0 to 100, x = 120 gives 40.0. Nothing is written
        // until a target field has been set.
        if (enabledDragMin && minField != null) {
            minField.setText(format.format(defaultMin
                    + (defaultMax - defaultMin) * (minX - 10.0f) / (width - 25.0f)));
            enabledDragMin = false;
        }
        if (enabledDragMax && maxField != null) {
            maxField.setText(format.format(defaultMin
                    + (defaultMax - defaultMin) * ((maxX > 0 ? maxX : width - 25) - 10.0f)
                    / (width - 25.0f)));
            enabledDragMax = false;
        }
    }

    public void mouseDragged(MouseEvent e) {
        // The low handle follows only while x stays right of 10 and left of the high handle.
        // Leaving that range disarms it, so it stays where it last was until the next press.
        if (enabledDragMin) {
            if (e.getX() > 10) {
                if (maxX > 0) {
                    if (e.getX() < maxX) {
                        minX = e.getX();
                    } else {
                        enabledDragMin = false;
                    }
                } else {
                    if (e.getX() < width - 20) {
                        minX = e.getX();
                    } else {
                        enabledDragMin = false;
                    }
                }
            } else {
                enabledDragMin = false;
            }
        }
        if (enabledDragMax) {
            // The high handle must stay right of the low handle and at most at width - 20.
            if (e.getX() > minX && e.getX() <= width - 20) {
                maxX = e.getX();
            } else {
                enabledDragMax = false;
            }
        }
        repaint(0, 0, width, height);
    }

    public void mouseMoved(MouseEvent e) {
    }

    /**
     * Parses the field's current text as the low end, throwing NumberFormatException if the text
     * is not a number. The field is kept to receive later drag results.
     */
    public void setMinTarget(JTextField f) {
        defaultMin = Float.parseFloat(f.getText());
        minField = f;
    }

    public void setMaxTarget(JTextField f) {
        defaultMax = Float.parseFloat(f.getText());
        maxField = f;
    }

    public void setMapColors(Color minColor, Color maxColor) {
        this.minColor = minColor;
        this.maxColor = maxColor;
    }
    /**
     * The handle colors become the first and last colormap entries, so colors must not be empty.
     * The histogram is drawn only once both arrays are non-null.
     */
    public void setMapColors(Color[] colors, int[] histogram) {
        this.minColor = colors[0];
        this.maxColor = colors[colors.length - 1];
        this.colormap = colors;
        this.histo = histogram;
    }


}
