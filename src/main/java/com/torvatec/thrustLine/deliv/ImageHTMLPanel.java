package com.torvatec.thrustLine.deliv;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Shows one saved deliverable image in the history report, and writes it as an IMG tag when the
 * report is exported to HTML (the image file sits beside the HTML file).
 */
public class ImageHTMLPanel extends JPanel {

    private BufferedImage image;
    private String fileName;
    private int width, height;

    public ImageHTMLPanel(BufferedImage img, String fileName, int w, int h) {
        super(new FlowLayout(FlowLayout.LEFT));
        this.image = img;
        this.fileName = fileName;
        this.width = w;
        this.height = h;
        setBackground(Color.white);
        setPreferredSize(new Dimension(w, h));
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.drawImage(image, 0, 0, width, height, this);
    }

    public String toHTMLString() {
        return "<P><IMG SRC=\"" + fileName + "\" WIDTH=" + width + " HEIGHT=" + height + "></P>";
    }
}
