/*
 * Prints a BufferedImage through the java.awt.print Printable callback, which the print system
 * calls per page index. print asks getLastPageIndex how many pages the page mode and fit mode
 * need, and returns NO_SUCH_PAGE beyond that. Otherwise printPage draws the whole image or one
 * tile of it, then the optional title. The image and both modes are fields read on every call, so
 * changing them between calls changes the page count.
 */
package com.quavilio.v3d.internal;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterGraphics;

/**
 * Prints one image scaled to keep its aspect ratio, with an optional title line. In multi page
 * mode each page prints its own tile of the image.
 */
public class v3dPrinter implements Printable {

    public static final int PRN_WYSWYG_MODE = 0;

    public static final int PRN_SINGLE_PAGE = PRN_WYSWYG_MODE;
    public static final int PRN_MULTI_PAGE = PRN_WYSWYG_MODE + 1;

    public static final int PRN_BESTFIT_MODE = 0;

    /**
     * Only width fit and height fit are tested by value. Every other fit mode takes the
     * screen-resolution scale in multi page mode, and single page printing ignores the fit mode.
     */
    public static final int PRN_SCALEFIT_MODE = PRN_BESTFIT_MODE + 1;
    public static final int PRN_WIDTHFIT_MODE = PRN_BESTFIT_MODE + 2;
    public static final int PRN_HEIGHTFIT_MODE = PRN_BESTFIT_MODE + 3;
    public static final int PRN_ASIS_MODE = PRN_BESTFIT_MODE + 4;

    private static Font font=new Font("SanSerif",Font.PLAIN,12);

    private int _pageMode = PRN_SINGLE_PAGE;
    private int _fitMode = PRN_BESTFIT_MODE;
    private BufferedImage _cmp=null;
    private String title=null;

    public v3dPrinter(BufferedImage cmp,String title) {
        _cmp=cmp;
        this.title=title;
    }

    public void setComponent(BufferedImage cmp)
    {
        _cmp = cmp;
    }

    public final void setPageMode(int mode)
    {
        _pageMode = mode;
    }

    public final int getPageMode()
    {
        return _pageMode;
    }

    public final void setFitMode(int mode)
    {
        _fitMode = mode;
    }

    public final int getFitMode()
    {
        return _fitMode;
    }

    /**
     * Returns -1 without an image, so page 0 already gets NO_SUCH_PAGE, and returns 0 in single
     * page mode. For width fit, an 800x2000 image on a 500x700 area scales to height 1250, and
     * 1250/700 truncates to 1, so pages 0 and 1 print.
     */
    public final int getLastPageIndex(PageFormat pageFormat)
    {
        if (_cmp == null) return -1;
        if (_pageMode == PRN_SINGLE_PAGE) return 0;

        double pageW = pageFormat.getImageableWidth();
        double pageH = pageFormat.getImageableHeight();
        int cmpW = _cmp.getWidth();
        int cmpH = _cmp.getHeight();

        if (_fitMode == PRN_WIDTHFIT_MODE)
        {
            double nH = (double)cmpH * (pageW / (double)cmpW);
            return (int)(nH / pageH);
        }

        if (_fitMode == PRN_HEIGHTFIT_MODE)
        {
            double nW = (double)cmpW * (pageH / (double)cmpH);
            return (int)(nW / pageW);
        }

        // The scale maps screen pixels to 72-per-inch points. At 96 dpi it is 0.75, so a 1600x1200
        // image becomes 1200x900 points and needs 3 columns by 2 rows on a 500x700 area, making
        // the last index 5.
        double scale = 72.0D /  Toolkit.getDefaultToolkit().getScreenResolution();

        return Math.max((int) Math.ceil(cmpW * scale / pageW), 1) *
                Math.max((int) Math.ceil(cmpH * scale / pageH), 1) - 1;
    }

    public int print(Graphics g, PageFormat pageFormat, int pageIndex)
    {
        if (pageIndex > getLastPageIndex(pageFormat)) return NO_SUCH_PAGE;

        printPage(g, pageFormat, pageIndex);

        return PAGE_EXISTS;
    }

    private void printPage(Graphics g,
                           PageFormat pageFormat,
                           int pageIndex)
    {
        Graphics2D g2d=(Graphics2D)g;
        g2d.setBackground(Color.white);

        double pageW = pageFormat.getImageableWidth();
        double pageH = pageFormat.getImageableHeight();
        int cmpW = _cmp.getWidth();
        int cmpH = _cmp.getHeight();
        int imgW = cmpW;
        int imgH = cmpH;

        int pageX = (int)pageFormat.getImageableX();
        int pageY = (int)pageFormat.getImageableY();

        // imageableWidth is the width the image would take if scaled to the page height. Below
        // cmpW, the image is wider than the page in proportion, so it is fitted to the width. A
        // 1000x500 image on a 500x700 area gives 357, so it prints at 500x250.
        int imageableWidth=(int)(cmpH*pageW/pageH);
        int wtmp=0;
        int htmp=0;

        if(imageableWidth<cmpW){
            wtmp=(int)pageW;
            htmp=(int)(pageW*cmpH/cmpW);
        }else{
            htmp=(int)pageH;
            wtmp=(int)(pageH*cmpW/cmpH);
        }

        if (_pageMode == PRN_MULTI_PAGE)
        {
            // The image is scaled and laid out in pages as getLastPageIndex counts them: one
            // column for width fit, one row for height fit, otherwise row by row. The page shows
            // its own tile, clipped to the imageable area.
            double scale = _fitMode == PRN_WIDTHFIT_MODE ? pageW / cmpW
                    : _fitMode == PRN_HEIGHTFIT_MODE ? pageH / cmpH
                    : 72.0D / Toolkit.getDefaultToolkit().getScreenResolution();
            int cols = _fitMode == PRN_WIDTHFIT_MODE ? 1 : _fitMode == PRN_HEIGHTFIT_MODE
                    ? Integer.MAX_VALUE : Math.max((int) Math.ceil(cmpW * scale / pageW), 1);
            Graphics tile = g.create(pageX, pageY, (int) pageW, (int) pageH);
            // The column is pageIndex % cols and the row is pageIndex / cols. With 3 columns, page
            // 4 is column 1, row 1, so the image is shifted one page width left and one height up
            // inside the clipped tile. Height fit's huge column count keeps every page in row 0.
            tile.drawImage(_cmp, -(int) (pageIndex % cols * pageW),
                    -(int) (pageIndex / cols * pageH), (int) (cmpW * scale), (int) (cmpH * scale),
                    null);
            tile.dispose();
        }
        else
            g.drawImage(_cmp, pageX, pageY,pageX+wtmp,pageY+htmp, 0, 0, imgW, imgH, null);

        if(title!=null){
            g2d.setFont(font);
            // The title is placed at x 0, 10 points above the paper's bottom edge, not relative to
            // the imageable area.
            g2d.drawString(title,0,(int)pageFormat.getPaper().getHeight()-10);
        }

        if(g2d instanceof PrinterGraphics){
            System.gc();
        }else{
            g2d.dispose();
        }
    }
}
