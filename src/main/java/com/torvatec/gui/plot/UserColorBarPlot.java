/*
 * Draws a vertical legend from a UserColorBarData table. Each entry gets one equal-height band
 * with its lower bound printed at the band's top, the last entry's upper bound is printed at the
 * bottom, and a rotated title is added. The same table answers value lookups: getColor(float) and
 * getIndex(float) find the band whose half-open range holds a value, and getColor(int) clamps an
 * index. Every lookup assumes at least one entry, and setNewBounds rescales the view that was
 * built.
 */
package com.torvatec.gui.plot;

import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.models.cgContainerModel;
import com.quavilio.jcarnac2d.model.shapes.cgRectangle;
import com.quavilio.jcarnac2d.model.shapes.cgText;
import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;
import com.quavilio.jcarnac2d.view.cgPlot;
import com.quavilio.jcarnac2d.view.cgPlotView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

public class
    UserColorBarPlot extends cgPlot
{
    private cgPlotView   _plotView;

    /**
     * Shared with the caller. Lookups read it on each call, but the drawn bands show it only as it
     * was when the constructor ran.
     */
    UserColorBarData data;
    /**
     * The 180 margin is removed from this in viewBuild, and setNewBounds divides by it.
     */
    float        frameH;


        public
    UserColorBarPlot(UserColorBarData d, float H)
    {
        data   = d;
        frameH = H;
        viewBuild();
    }

        private void
    viewBuild()
    {
        // usable height excludes a 180 pixel margin
        frameH -= 180;
        cgShapeListLayer layer = new cgShapeListLayer();
        cgContainerModel containerModel = new cgContainerModel ();
        containerModel.setBoundingBox(new cgRect(0, 0, 92, frameH));
        _plotView = new cgPlotView(containerModel);
        containerModel.addLayer(layer);
        cgTransformation tr = new cgTransformation();
        tr.setToScale(1.0, 1.0);
        _plotView.setTransformation(tr);
        _plotView.setPreferredSize(new Dimension(92, (int)frameH));
        float oriX = 20;
        float oriY = 50;
        // Bands fill the height less 50 at top and bottom, plus 8. A height of 800 becomes 620,
        // and 5 colors give h = (620-50-50+8)/5 = 105.6, so the bands run from 50 to 578.
        float h    = (frameH-oriY-oriY+8)/data.nColors;
        cgGraphicAttribute attr = new cgGraphicAttribute();
        attr.setLineColor(Color.black);
        attr.setFont(new Font("Times New Roman", Font.PLAIN, 12));
        for(int i=0; i<data.nColors; ++i)
        {
            // Bands are stacked edge to edge with no gap.
            cgRectangle rectangle = new cgRectangle(oriX, oriY,
                                                    oriX+15, oriY+h);
            Color c = new Color(data.redVelocity[i],
                                data.greenVelocity[i],
                                data.blueVelocity[i]);
            cgGraphicAttribute attrRec = new cgGraphicAttribute();
            attrRec.setFillColor(c);
            attrRec.setLineColor(c);
            attrRec.setLineWidth(1);
            rectangle.setAttribute(attrRec);
            layer.addShape(rectangle);
            // Each label shows the band's lower bound, in a box from 5 above to 10 below the
            // band's top edge.
            String str = " "+data.minVelocity[i];
            cgText text = new cgText(oriX+20, oriY-5,
                                     oriX+80, oriY+10,
                                     1, str, false, true);
            text.setScalableWidthEnabled(true);
            text.setScalableHeightEnabled(true);
            text.setAttribute(attr);
            layer.addShape(text);
            oriY += h;
        }
        // label for the upper limit of the last color
        oriY -= 5;
        // After the loop, oriY is the bottom edge of the last band (578 in the example above),
        // moved up by 5.
        String str = " "+ data.maxVelocity[data.nColors-1];
        cgText text = new cgText(oriX+20, oriY-5,
                                 oriX+80, oriY+10,
                                 1, str, false, true);
        text.setScalableWidthEnabled(true);
        text.setScalableHeightEnabled(true);
        text.setAttribute(attr);
        layer.addShape(text);
        attr = new cgGraphicAttribute();
        attr.setLineColor(Color.blue);
        attr.setFont(new Font("Times New Roman", Font.PLAIN, 18));
        str = " Velocity";
        // A fixed box of 100 units centred on the middle height, turned a quarter turn by the
        // -1.570796 radian angle. The title text is always " Velocity", drawn in blue.
        text = new cgText(0, frameH/2+50,
                          20, frameH/2-50,
                          -1.570796F, 1, str, false, true);
        text.setScalableWidthEnabled(true);
        text.setScalableHeightEnabled(true);
        text.setAttribute(attr);
        layer.addShape(text);
        setView(_plotView);
    }
    
        public Color
    getColor(float v)
    {
        Color c = null;
        // Values at or below the first lower bound, and at or above the last upper bound, clamp to
        // the end colors, so out-of-range values still get a color.
        if(v<=data.minVelocity[0])
        {
            c = new Color(data.redVelocity[0],
                          data.greenVelocity[0],
                          data.blueVelocity[0]);
            return c;
        }
        if(v>=data.maxVelocity[data.nColors-1])
        {
            c = new Color(data.redVelocity[data.nColors-1],
                          data.greenVelocity[data.nColors-1],
                          data.blueVelocity[data.nColors-1]);
            return c;
        }
        // Ranges are half-open, so with bands [0,10) and [10,20) a value of 10 gets the second
        // color. A value that falls in a gap between ranges matches no band and leaves c null.
        for(int i=0; i<data.nColors; ++i)
        {
            if(data.minVelocity[i]<=v && v<data.maxVelocity[i])
            {
                c = new Color(data.redVelocity[i],
                              data.greenVelocity[i],
                              data.blueVelocity[i]);
                break;
            }
        }
        return c;
    }
    
        public Color
    getColor(int i)
    {
        // Out-of-range indices clamp to the first or last entry: -3 gives entry 0 and nColors+2
        // gives the last entry.
        if(i<0)
            i = 0;
        if(i>=data.nColors)
            i =data.nColors-1;
        Color c = new Color(data.redVelocity[i],
                            data.greenVelocity[i],
                            data.blueVelocity[i]);
        return c;
    }
    
        public int
    getIndex(float v)
    {
        // Works like getColor(float) but returns the band index. A value that matches no range
        // returns 0, the same result as a value in the first band.
        int index = 0;
        if(v<=data.minVelocity[0])
        {
            index = 0;
            return index;
        }
        if(v>=data.maxVelocity[data.nColors-1])
        {
            index = data.nColors-1;
            return index;
        }
        for(int i=0; i<data.nColors; ++i)
        {
            if(data.minVelocity[i]<=v && v<data.maxVelocity[i])
            {
                index = i;
                break;
            }
        }
        return index;
    }
    
        /**
         * Uses the same scheme as SeparateColorBarPlot.setNewBounds. The new height loses the 180
         * margin, the view is scaled vertically by the ratio to the current height, and frameH
         * keeps the new value for the next call.
         */
        public void
    setNewBounds(float H)
    {
        H -= 180;
        float scale = H/frameH;
        frameH      = H;
        _plotView.scaleTo(1, scale);
    }
}
