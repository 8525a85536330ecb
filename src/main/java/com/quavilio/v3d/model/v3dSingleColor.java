package com.quavilio.v3d.model;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.media.j3d.IndexedGeometryArray;
import javax.media.j3d.Shape3D;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Color3f;
import javax.vecmath.Color4f;

/**
 * This class is a single color appearance.
 */
public class v3dSingleColor extends v3dAttribute {
    /**
     * Constructs a v3dSingleColor with the default color.
     */
    public v3dSingleColor() {
        super();
    }

    /**
     * Constructs a v3dSingleColor with specified color.
     *
     * @param color The color should be in RGBA format.
     */
    public v3dSingleColor(Color4f color) {
        super(color);
    }

    /**
     * Sets the color for this appearance.
     *
     * @param color The color should be in RGBA format.
     */
    public void setColor(Color4f color) {
        // The base class takes an array of colors, so the single color is wrapped as element 0.
        Color4f col[] = {color};
        super.setColor(col);
    }

    /*
     * Uses the single color as the diffuse color of the material.
     */
    public void setMaterial(v3dMaterial mm) {
        // Only red, green and blue become the diffuse color, because Color3f has no alpha.
        // Transparency stays in the appearance color.
        Color3f dcol = new Color3f(_objColors[0].get());
        mm.setDiffuseColor(dcol);
        super.setMaterial(mm);
    }

    public JComponent createEditingPanel() {
        return new SingleColorPanel();
    }

    /**
     * Only geom[0] is used. Anything that is not a Shape3D leaves the geometry unchanged.
     */
    public void updateColors(Object[] geom) {
        // set every vertex color of the geometry to the single color
        if (!(geom[0] instanceof Shape3D)) return;

        // The geometry must be an IndexedGeometryArray whose colors are stored by reference as
        // floats, or the cast or color read fails.
        IndexedGeometryArray ga = (IndexedGeometryArray)((Shape3D)geom[0]).getGeometry();

        float[] color = ga.getColorRefFloat();

        Color4f[] c = getColor();

        // The array holds four floats per vertex in RGBA order. For example, 3 vertices give 12
        // floats.
        for(int j = 0; j < color.length; j += 4){
            color[j] = c[0].x;
            color[j+1] = c[0].y;
            color[j+2] = c[0].z;
            color[j+3] = c[0].w;
        }
        // The same array is handed back so the geometry sees the new values.
        ga.setColorRefFloat(color);
    }

    /**
     * This class is a panel that allow users to modify color and transparencys
     * for the drawable.
     */
    class SingleColorPanel extends JPanel implements ActionListener, ChangeListener {
        JButton     edit;
        JSlider     transpa;

        SingleColorPanel() {
            super();
            setBorder(BorderFactory.createTitledBorder("Single Color"));
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            JPanel pp = new JPanel();
            pp.setBorder(BorderFactory.createTitledBorder("Color of Appearance"));
            edit = new JButton("Editing Color...");
            // The button background shows the current color and seeds the chooser dialog.
            edit.setBackground(v3dSingleColor.this.getColor()[0].get());
            edit.addActionListener(this);
            pp.add(edit);

            JPanel tpa = new JPanel();
            tpa.setBorder(BorderFactory.createTitledBorder("Transparency"));
            // The slider shows transparency, the inverse of alpha. Alpha 1.0 gives 0, and alpha
            // 0.5 gives 127 because the cast truncates 127.5.
            transpa = new JSlider(JSlider.HORIZONTAL,
                                  0,
                                  255,
                                  (int)((1.0f-v3dSingleColor.this.getColor()[0].w)*255.0f)
                                  );
            tpa.add(transpa);
            transpa.setPaintLabels(true);
            transpa.setPaintTicks(true);
            transpa.setMajorTickSpacing(255);
            transpa.setMinorTickSpacing(128);
            transpa.getAccessibleContext().setAccessibleName("Transparency");
            transpa.getAccessibleContext().setAccessibleDescription("Move the slider to choose the transparency");
            transpa.addChangeListener(this);

            add(pp);
            add(tpa);
        }

        public void actionPerformed(ActionEvent ev) {
            Color chosen = JColorChooser.showDialog(this, "color chooser", edit.getBackground());
            // A null result means the dialog was cancelled, so the color is kept.
            if (chosen == null) return;
            edit.setBackground(chosen);
            Color4f ncol = new Color4f(chosen);
            ncol.w = v3dSingleColor.this.getColor()[0].w;
            v3dSingleColor.this.setColor(ncol);
        }

        public void stateChanged(ChangeEvent e) {
            // Changes are ignored until the panel is on screen.
            if (!isShowing()) return ;
            JSlider source = (JSlider)e.getSource();
            int value = source.getValue();
            Color4f col[] = v3dSingleColor.this.getColor();
            // This inverts the slider mapping: 0 gives alpha 1.0 (opaque) and 255 gives alpha 0.0.
            col[0].w = 1.0f-value/255.0f;
            v3dSingleColor.this.setColor(col);
        }
    }

}
