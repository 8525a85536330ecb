/*
 * Plots the RMS misfit of each tomography iteration as blue star symbols joined by lines.
 * iterationComplete records each misfit in tomographyParms.Misfit and then either rebuilds the
 * view or appends one point through addPoint. startX and startY hold the previous point, so each
 * new line starts where the last one ended. run must precede any plotting; both constructors call
 * it.
 */
package com.torvatec.tomoplus.tomography;

import com.torvatec.gui.plot.CommonPlot;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.StarSymbolPainter;

import java.awt.Color;

class ProgressPlot extends CommonPlot{

    private StarSymbolPainter painter;
    private cgGraphicAttribute attrStar;
    public TomographyParms tomographyParms;

    private float startX, startY;

    public ProgressPlot(TomographyParms tp) {
        tomographyParms = tp;
        this.run();
    }

    public ProgressPlot(TomographyParms tp, int axisOffset) {
        tomographyParms = tp;
        axisLabel = axisOffset;
        this.run();
    }

    @Override
    public void dispose() {
        tomographyParms = null;
    }

    /**
     * Creates the painter and blue attribute that every symbol and line shares.
     */
    public void run() {
        painter = new StarSymbolPainter();
        attrStar = new cgGraphicAttribute();
        attrStar.setLineColor(Color.blue);
    }

    /**
     * The y range runs from zero to twice the first misfit plus 0.05, so a first misfit of 3 ms
     * gives a top of 6.05. The x range of 0 to iterations+1 leaves one unit of margin at each end.
     */
    private void setPlotModel(int iterations, float max) {
        setViewSize(275f, 175f);
        reverseModel(true);
        setEditAxis(0f, 1f, 0, 0f, 0f, 0);

        float zmin = 0f;
        float zmax = (float) iterations + 1;
        max = (max * 2) + .05f;
        String label1 = "RMS Misfit (ms)";
        String label2 = "Iteration";

        hasGrid = true;
        hasScrollbarH = false;
        hasScrollbar = false;
        buildView(zmin, 0f, zmax, max, label1, label2, "RMS Misfit of All Shots");
    }

    public void iterationComplete(int iteration, float misfit) {
        tomographyParms.Misfit.add(Float.valueOf(misfit));

        //if this is the first point or the parameters were changed, rebuild the plot
        if(iteration == 1 || tomographyParms.parmsChanged == 2) {
            if(tomographyParms.parmsChanged == 2) {
                // The Misfit list already includes the current value, so Misfit.get(iter) stays in
                // range for every iter below iteration.
                if((iteration < tomographyParms.iterationCount)) {
                    tomographyParms.parmsChanged = 0;

                    //for each iteration up until the first pass after the parms change
                    for(int iter = 1; iter < iteration; iter++) {
                        startX = (float) iter;
                        startY = tomographyParms.Misfit.get(iter - 1).floatValue();

                        //plot point
                        cgSymbol symbol = new cgSymbol(iter, tomographyParms.Misfit.get(iter - 1).floatValue(), 10, 10, 5, painter, false, true);
                        symbol.setAttribute(attrStar);
                        _layer.addShape(symbol);

                        //draw line
                        cgLine line = new cgLine(startX, startY, (float) iter + 1, tomographyParms.Misfit.get(iter).floatValue());
                        line.setAttribute(attrStar);
                        _layer.addShape(line);

                        repaint();
                    }
                }
            }
            //update startx,y point
            startX = (float) iteration;
            startY = misfit;
            setPlotModel(tomographyParms.iterationCount, tomographyParms.Misfit.get(0).floatValue());
        } else {
            addPoint(iteration, misfit);
            return;
        }
        
        //plot point
        cgSymbol symbol = new cgSymbol((float) iteration, misfit, 10, 10, 5, painter, false, true);
        symbol.setAttribute(attrStar);
        _layer.addShape(symbol);

        this.invalidate();
        this.validate();
        this.repaint();
    }

    public void addPoint(int iteration, float misfit) {
        //plot point
        cgSymbol symbol = new cgSymbol((float) iteration, misfit, 10, 10, 5, painter, false, true);
        symbol.setAttribute(attrStar);
        _layer.addShape(symbol);

        //draw line
        cgLine line = new cgLine(startX, startY, (float) iteration, misfit);
        line.setAttribute(attrStar);
        _layer.addShape(line);

        //update startx,y point
        startX = (float) iteration;
        startY = misfit;
    }

}
