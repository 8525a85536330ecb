/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.pipeline;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Colour table for variable density: size colours from the most negative to the most positive
 * amplitude, a ramp of at least that many slots, and a background colour. Saved as text: a line
 * "background r g b a" and one line "r g b a" per colour.
 */
public class cgColorMap implements Cloneable {
    private Color[] colors;
    private int size;
    private int rampSize;
    private Color background = Color.white;
    private int backgroundIndex = -1;

    public cgColorMap(int n, boolean a, boolean b) {
        size = Math.max(1, n);
        rampSize = size;
        colors = new Color[size];
        // blue - white - red until the caller sets its own colours
        for (int i = 0; i < size; i++) {
            double f = (size == 1) ? 0.5 : i / (double)(size - 1);
            if (f < 0.5) {
                int c = (int)Math.round(255 * f * 2);
                colors[i] = new Color(c, c, 255);
            }
            else {
                int c = (int)Math.round(255 * (1 - f) * 2);
                colors[i] = new Color(255, c, c);
            }
        }
    }

    /** Loads a colour map written by save. Unreadable files give a grey ramp. */
    public cgColorMap(File f) {
        this(64, false, true);
        List<Color> list = new ArrayList<Color>();
        try (BufferedReader in = new BufferedReader(new FileReader(f))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] t = line.trim().split("\\s+");
                if (t.length == 5 && t[0].equals("background")) {
                    background = new Color(Integer.parseInt(t[1]), Integer.parseInt(t[2]),
                       Integer.parseInt(t[3]), Integer.parseInt(t[4]));
                }
                else if (t.length == 4) {
                    list.add(new Color(Integer.parseInt(t[0]), Integer.parseInt(t[1]),
                       Integer.parseInt(t[2]), Integer.parseInt(t[3])));
                }
            }
        }
        catch (IOException | RuntimeException e) {
            list.clear();
        }
        if (list.isEmpty()) {
            for (int i = 0; i < 64; i++) {
                int c = i * 255 / 63;
                list.add(new Color(c, c, c));
            }
        }
        colors = list.toArray(new Color[0]);
        size = colors.length;
        rampSize = size;
    }

    public void save(File f) {
        try (PrintWriter out = new PrintWriter(new FileWriter(f))) {
            out.println("background " + background.getRed() + " " + background.getGreen() + " " +
               background.getBlue() + " " + background.getAlpha());
            for (int i = 0; i < size; i++) {
                Color c = colors[i];
                out.println(c.getRed() + " " + c.getGreen() + " " + c.getBlue() + " " + c.getAlpha());
            }
        }
        catch (IOException e) {
            System.err.println("Cannot save colour map " + f + ": " + e.getMessage());
        }
    }

    public Object clone() {
        try {
            cgColorMap m = (cgColorMap)super.clone();
            m.colors = colors.clone();
            return m;
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    private void ensure(int n) {
        if (colors.length < n) {
            int old = colors.length;
            colors = Arrays.copyOf(colors, n);
            for (int i = old; i < n; i++) {
                colors[i] = background;
            }
        }
    }

    public Color getColor(int i) {
        if (i < 0 || i >= colors.length) {
            return background;
        }
        return colors[i];
    }

    public void setColor(int i, Color c, boolean update) {
        if (i < 0) {
            return;
        }
        ensure(i + 1);
        colors[i] = c;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int n) {
        size = Math.max(1, n);
        ensure(size);
    }

    public int getRampSize() {
        return rampSize;
    }

    public void setRampSize(int n) {
        rampSize = n;
        ensure(n);
    }

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color c) {
        background = c;
        if (backgroundIndex >= 0) {
            setColor(backgroundIndex, c, false);
        }
    }

    public void setBackgroundIndex(int i) {
        backgroundIndex = i;
        setColor(i, background, false);
    }

    /** Colour of a normalized amplitude a: -1 gives the first colour, 1 the last. */
    public Color getColorFor(float a) {
        if (Float.isNaN(a)) {
            return background;
        }
        a = Math.max(-1f, Math.min(1f, a));
        int i = Math.round((a + 1f) / 2f * (size - 1));
        return colors[i];
    }
}
