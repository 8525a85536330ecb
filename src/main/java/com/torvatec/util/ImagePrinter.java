package com.torvatec.util;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Prints one image on one page, scaled to fit the printable area with its aspect ratio kept.
 */
public class ImagePrinter implements Printable {

    private final BufferedImage image;

    public ImagePrinter(BufferedImage image) {
        this.image = image;
    }

    /**
     * Shows the print dialog and prints the image unless the dialog is cancelled.
     */
    public void print() {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(this);
        if (job.printDialog()) {
            try {
                job.print();
            } catch (PrinterException e) {
                com.torvatec.Debug.printStackTrace(e);
            }
        }
    }

    public int print(Graphics g, PageFormat pf, int pageIndex) {
        if (pageIndex > 0 || image == null) {
            return NO_SUCH_PAGE;
        }
        Graphics2D g2 = (Graphics2D) g;
        double w = image.getWidth();
        double h = image.getHeight();
        double scale = Math.min(pf.getImageableWidth() / w, pf.getImageableHeight() / h);
        g2.translate(pf.getImageableX(), pf.getImageableY());
        g2.scale(scale, scale);
        g2.drawImage(image, 0, 0, null);
        return PAGE_EXISTS;
    }
}
