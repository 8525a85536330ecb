/*
 * Builds a narrow vertical legend view with one colored swatch and numeric label for each distinct
 * value, plus a rotated title down the left side. The constructor stores the value array, the
 * height and an optional title, then calls viewBuild. viewBuild removes duplicate values and sorts
 * the rest, asks the supplied ColorBarPlot for each swatch color, and adds every shape to one
 * layer of a container model 92 units wide. setNewBounds later stretches that same view vertically
 * instead of rebuilding it.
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
    SeparateColorBarPlot extends cgPlot
{
    /**
     * Built once in viewBuild and kept so that setNewBounds can rescale it.
     */
    private cgPlotView   _plotView;

    /**
     * Gives each value its swatch color through getColor(float).
     */
    ColorBarPlot colorBar;
    /**
     * sortVelocity replaces this with a sorted copy that holds each distinct value once.
     */
    float        velocity[] = null;
    /**
     * Starts as the height passed in and loses 180 in viewBuild. After that it is the height the
     * view was built or last rescaled to, and setNewBounds divides by it.
     */
    float        frameH     = 0;
    /**
     * Title text. When this is null the title falls back to " Velocity".
     */
    String       _cbName    = null;


    public
        SeparateColorBarPlot(ColorBarPlot cbPlot,
                             float        v[],
                             float        h
        )
    {
        colorBar = cbPlot;
        velocity = v;
        frameH   = h;
        viewBuild();
    }

    public
        SeparateColorBarPlot(ColorBarPlot cbPlot,
                             float        v[],
                             float        h,
                             String       s
        )
    {
        colorBar = cbPlot;
        velocity = v;
        frameH   = h;
        _cbName  = s;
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
        sortVelocity();
        int nv = velocity.length;
        float oriX = 20;
        float oriY = 60;
        // Takes the height less 60 at top and bottom, plus 16, and splits it evenly among the
        // values. For example, a height of 800 becomes 620, and with 4 values h = (620-60-60+16)/4
        // = 129 and dh = 12.9.
        float h    = (frameH-oriY-oriY+16)/nv;
        float dh   = h/10; // <= 10% space
        cgGraphicAttribute attr = new cgGraphicAttribute();
        attr.setLineColor(Color.black);
        attr.setFont(new Font("Times New Roman", Font.PLAIN, 12));
        for(int i=0; i<nv; ++i)
        {
            // Each swatch is inset by dh at top and bottom, so neighbouring swatches are separated
            // by a gap of 2*dh.
            cgRectangle rectangle = new cgRectangle(oriX, oriY+dh,
                                                    oriX+15, oriY+h-dh);
            Color c = colorBar.getColor(velocity[i]);
            cgGraphicAttribute attrRec = new cgGraphicAttribute();
            attrRec.setFillColor(c);
            attrRec.setLineColor(c);
            attrRec.setLineWidth(1);
            rectangle.setAttribute(attrRec);
            layer.addShape(rectangle);
            String str = " "+velocity[i];
            // The label sits to the right of the swatch and starts at the swatch's vertical
            // middle.
            cgText text = new cgText(oriX+20, oriY+h/2,
                                     oriX+80, oriY+h/2+10,
                                     1, str, false, true);
            text.setScalableWidthEnabled(true);
            text.setScalableHeightEnabled(true);
            text.setAttribute(attr);
            layer.addShape(text);
            oriY += h;
        }
        attr = new cgGraphicAttribute();
        attr.setLineColor(Color.black);
        attr.setFont(new Font("Times New Roman", Font.PLAIN, 18));
        String str;
        if(_cbName==null)
            str = " Velocity";
        else
            str = _cbName;
        // The title box grows by 4 units per character on each side of the middle. " Velocity" has
        // 9 characters, so m = 36 and the box spans frameH/2+36 to frameH/2-36.
        int m = str.length()*4;
        // The -1.570796 radian angle turns the title a quarter turn so that it reads vertically.
        cgText text = new cgText(0, frameH/2+m,
                                 20, frameH/2-m,
                                 -1.570796F, 1, str, false, true);
        text.setScalableWidthEnabled(true);
        text.setScalableHeightEnabled(true);
        text.setAttribute(attr);
        layer.addShape(text);
        setView(_plotView);
    }

        /**
         * The new height loses the same 180 margin, and the view is scaled vertically by the ratio
         * to the current height. For example, H = 1000 becomes 820, which against a current 620
         * gives a scale of about 1.32. frameH keeps the new value, so the next call scales
         * relative to it.
         */
        public void
    setNewBounds(float H)
    {
        H -= 180;
        float scale = H/frameH;
        frameH      = H;
        _plotView.scaleTo(1, scale);
    }

        /**
         * Keeps the first occurrence of each value and marks later equal entries in dup. It then
         * copies the unmarked values into a new array and sorts that array ascending with an
         * exchange sort, so {3, 1, 3, 2} becomes {1, 2, 3}.
         */
        private void
    sortVelocity()
    {
        int nv = velocity.length;
        boolean dup[] = new boolean[nv];
        for(int i=0; i<nv; ++i)
          for(int j=i+1; j<nv; ++j)
              if(!dup[i] && velocity[i]==velocity[j])
              {
                  velocity[j]=0;
                  dup[j]=true;
              }
        int m = 0;
        for(int i=0; i<nv; ++i)
            if(!dup[i])
                ++m;
        float v[] = new float[m];
        m = 0;
        for(int i=0; i<nv; ++i)
            if(!dup[i])
              v[m++]=velocity[i];
        m = v.length;
        for(int i=0; i<m-1; ++i)
          for(int j=i+1; j<m; ++j)
            if(v[i]>v[j])
            {
                float w=v[i];
                v[i]=v[j];
                v[j]=w;
            }
        velocity = null;
        velocity = v;
    }
}
