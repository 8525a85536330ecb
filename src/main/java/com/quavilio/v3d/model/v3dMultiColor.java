/*
 * Holds one Color4f per colour slot and copies them in order into a Shape3D's by-reference RGBA
 * colour buffer in updateColors. The panel from createEditingPanel shows the colour count and
 * opens a ColormapEditor, whose EditorHandler writes back an edited array of the same length. The
 * panel also has a slider that sets one alpha value on every colour.
 */
package com.quavilio.v3d.model;

import com.quavilio.hue.ColormapEvent;
import com.quavilio.hue.ColormapListener;
import com.quavilio.hue.ColormapEditor;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.media.j3d.IndexedGeometryArray;
import javax.media.j3d.Shape3D;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Color4f;

/**
 * The multi-color class indexes each vector 
 * element its own color.
 */
public class v3dMultiColor extends v3dAttribute {

    /**
     * updateColors reads one colour per group of four floats in the target buffer, so this array
     * needs at least that many entries.
     */
    public v3dMultiColor(Color4f [] colors) {
        super(colors);
    }

    /**
     * Set a color at the given index of the object.
     * @param index index of the color.
     * @param color color to be put on to the object.
     */
    public void setColor(int index, Color4f color) {
        super.setColor(index, color);
    }

    /**
     * Set an array of color to the object.
     * @param colors colors to be put on to the object.
     */
    public void setColor(Color4f colors[]) {
        super.setColor(colors);
    }

    /**
     * create a Panel to edit vector colors
     * @return a Panel
     */
    public JComponent createEditingPanel() {
        return new MultiColorPanel();
    }

    /**
     * The buffer length drives the loop, not the colour array, and colour k fills floats 4k
     * through 4k+3.
     */
    public void updateColors(Object[] obj) {
        // Inputs that are not a Shape3D are skipped; the geometry must be an IndexedGeometryArray,
        // or the cast throws ClassCastException.
        if (!(obj[0] instanceof Shape3D)) {
            return;
        }
        Shape3D shape = (Shape3D) obj[0];
        IndexedGeometryArray array = (IndexedGeometryArray) shape.getGeometry();
        float[] cv = array.getColorRefFloat();
        Color4f[] objc = this.getColor();
        int k = 0;
        // For example, a 12-float buffer takes colours 0, 1 and 2. A colour array shorter than
        // cv.length / 4 throws ArrayIndexOutOfBoundsException, and a longer one leaves its tail
        // unused.
        for (int i = 0; i < cv.length; i += 4) {
            cv[i] = objc[k].x;
            cv[i + 1] = objc[k].y;
            cv[i + 2] = objc[k].z;
            cv[i + 3] = objc[k].w;
            k++;
        }
        array.setColorRefFloat(cv);
    }

    class MultiColorPanel extends JPanel {

        MultiColorPanel() {
            this.setBorder(BorderFactory.createTitledBorder("Multi-Color"));
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            JPanel p1 = new JPanel();
            p1.setBorder(
                    BorderFactory.createTitledBorder("Index of Color"));
            p1.add(new JLabel(
                    "The number of colors:  " + v3dMultiColor.this.getColor().length));

            JPanel p2 = new JPanel();
            p2.setBorder(
                    BorderFactory.createTitledBorder("Array of Color"));
            JButton but = new JButton("Editing Color ...");
            but.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            ColormapEditor editor = new ColormapEditor();
                            editor.addColormapEditorListener(new EditorHandler());
                            editor.setTitle("Color Map Editor");
                            // The editor works on java.awt.Color, so each Color4f is converted
                            // with get(); edits come back through EditorHandler.
                            Color _color[] = new Color[v3dMultiColor.this.getColor().length];
                            for (int i = 0; i < _color.length; i++) {
                                _color[i] = v3dMultiColor.this.getColor()[i].get();
                            }
                            editor.addColorArray("User", _color);
                            editor.setVisible(true);
                        }
                    });
            p2.add(but);


            JPanel p3 = new JPanel();
            p3.setBorder(
                    BorderFactory.createTitledBorder("Transparency"));
            // Orientation 0 is horizontal. The knob starts at the transparency of colour 0, (1 −
            // w) × 255 truncated, so w = 0.8 gives about 51; the colour array must not be empty
            // here.
            JSlider slider = new JSlider(0, 0, 255, (int) ((1.0F
                    - v3dMultiColor.this.getColor()[0].w) * 255));
            p3.add(slider);
            slider.setPaintLabels(true);
            slider.setMajorTickSpacing(255);
            slider.setMinorTickSpacing(255);
            slider.putClientProperty(
                    "JSlider.isFilled", Boolean.TRUE);

            slider.addChangeListener(
                    new ChangeListener() {
                        public void stateChanged(ChangeEvent e) {
                            int a = ((JSlider) e.getSource()).getValue();
                            Color4f[] colors = v3dMultiColor.this.getColor();
                            for (int i = colors.length - 1; i >= 0; i--) {
                                // The slider value a becomes alpha 1 − a/255 on every colour, so a
                                // = 0 gives fully opaque w = 1 and a = 255 gives w = 0.
                                colors[i].w = (1.0f - a / 255.0f);
                            }
                            // The changed entries go through setColor, the same path the editor's
                            // result takes.
                            v3dMultiColor.this.setColor(colors);
                        }
                    });


            add(p1);
            add(p2);
            add(p3);
        }
    }

    class EditorHandler implements ColormapListener {

        /**
         * Button presses from the editor need no handling here.
         */
        public void buttonPressed(ColormapEvent e) {
        }

        public void colorArrayChanged(ColormapEvent event) {
            // An edited array of a different length is dropped, so the count of colours never
            // changes through the editor.
            if (v3dMultiColor.this.getColor().length == event.getColorArray().length) {
                Color4f[] outputColors = new Color4f[event.getColorArray().length];
                for (int i = event.getColorArray().length - 1; i >= 0; i--) {
                    outputColors[i] = new Color4f(event.getColorArray()[i]);
                }
                v3dMultiColor.this.setColor(outputColors);
            }
        }
    }
}
