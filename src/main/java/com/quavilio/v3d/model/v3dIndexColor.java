/*
 * Keeps a palette of Color4f values plus an index array, and writes one RGBA group per index into
 * a Shape3D's by-reference colour buffer, so several entries can share one palette colour.
 * Replacing the index array fires a COLOR4 attribute event, while palette changes go through the
 * inherited setColor methods. The panel from createEditingPanel shows the index count and opens a
 * ColormapEditor, whose EditorHandler writes back an edited palette of the same length. The panel
 * also has a slider that sets one alpha on every palette entry.
 */
package com.quavilio.v3d.model;

import com.quavilio.hue.ColormapEvent;
import com.quavilio.hue.ColormapListener;
import com.quavilio.hue.ColormapEditor;
import com.quavilio.v3d.event.v3dAttributeEvent;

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
 * The index-color-index class maps the indexed color
 * to each vector element.
 */
public class v3dIndexColor extends v3dAttribute {

    // color index data
    private int[] _colorIndex;

    /**
     * The index array is kept by reference, so later edits the caller makes to it show up here;
     * each entry must be a valid position in the palette once updateColors runs.
     */
    public v3dIndexColor(Color4f [] color, int [] colorIndex) {
        super(color);
        _colorIndex = colorIndex;
    }

    /**
     * The same index rule holds as for the Color4f constructor; only the way the palette is
     * supplied differs.
     */
    public v3dIndexColor(String method, int[] colorIndex) {
        super(method);
        _colorIndex = colorIndex;
    }

    /**
     * Gets the index array.
     * @return an array of index.
     */
    public int[] getColorIndex() {
        // Returns the stored array itself, so a caller that edits it changes the mapping without
        // any event being fired.
        return _colorIndex;
    }

    /**
     * Sets the index array.
     * @param _colorIndex an array of index.
     */
    public void setColorIndex(int[] _colorIndex) {
        this._colorIndex = _colorIndex;
        // Listeners receive a COLOR4 event, so a new index layout is reported the same way as a
        // colour change.
        notifyAttributeListeners(new v3dAttributeEvent(this, null, v3dAttributeEvent.COLOR4));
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
     * Set the color of the object from a string.
     * @param colors color description to be put on to the object.
     */
    public void setColor(String colors) {
        super.setColor(colors);
    }

    /**
     * create a Panel to edit vector colors
     * @return a Panel
     */
    public JComponent createEditingPanel() {
        return new IndexColorPanel();
    }

    /**
     * Walks the index array rather than the buffer, looking up each index in the palette.
     */
    public void updateColors(Object[] obj) {
        // Any other first element is skipped without notice; obj[0] must also carry an
        // IndexedGeometryArray, or the cast below throws ClassCastException.
        if (!(obj[0] instanceof Shape3D)) return;
        Shape3D shape =(Shape3D) obj[0];
        IndexedGeometryArray array = (IndexedGeometryArray)shape.getGeometry();
        float [] cv = array.getColorRefFloat();
        Color4f [] objc = this.getColor();
        int[] colorIndex = this.getColorIndex();
        // k walks the flat RGBA buffer: for colorIndex {2, 0}, cv[0..3] gets palette colour 2 and
        // cv[4..7] gets colour 0, so the buffer needs at least 4 × colorIndex.length floats.
        int k =0;
        for (int i = 0; i < colorIndex.length; i++) {
            cv[k++] = objc[colorIndex[i]].x;
            cv[k++] = objc[colorIndex[i]].y;
            cv[k++] = objc[colorIndex[i]].z;
            cv[k++] = objc[colorIndex[i]].w;
        }
        array.setColorRefFloat(cv);
    }

    class IndexColorPanel extends JPanel {

        IndexColorPanel() {
            this.setBorder(BorderFactory.createTitledBorder("Index-Color"));
            this.setLayout(
                    new BoxLayout(this, BoxLayout.Y_AXIS));

            JPanel p1 = new JPanel();
            p1.setBorder(
                    BorderFactory.createTitledBorder("Index of Color"));
            // The label shows the length of the index array, not the size of the palette.
            p1.add(new JLabel("The number of indexed colors:  " + v3dIndexColor.this.getColorIndex().length));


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
                            // with get(); the edited result comes back through EditorHandler.
                            Color _color[] = new Color[v3dIndexColor.this.getColor().length];
                            for (int i = 0; i < _color.length; i++) {
                                _color[i] = v3dIndexColor.this.getColor()[i].get();
                            }
                            editor.addColorArray("User", _color);
                            editor.setVisible(true);
                        }
                    });
            p2.add(but);


            JPanel p3 = new JPanel();
            p3.setBorder(BorderFactory.createTitledBorder("Transparency"));
            // Orientation 0 is horizontal. The knob starts at the transparency of palette colour
            // 0, (1 − w) × 255 truncated to an int, so w = 0.8 gives about 51; the palette must
            // not be empty here.
            JSlider slider = new JSlider(0, 0, 255, (int) ((1.0F - v3dIndexColor.this.getColor()[0].w) * 255));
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
                            Color4f[] colors = v3dIndexColor.this.getColor();
                            for (int i = colors.length - 1; i >= 0; i--) {
                                // The slider value a maps back to alpha 1 − a/255 for every entry,
                                // so a = 51 gives w = 0.8 and all colours end up with the same
                                // alpha.
                                colors[i].w = (1.0f - a / 255.0f);
                            }
                            // The changed entries are handed to setColor, the same path the
                            // editor's result takes.
                            v3dIndexColor.this.setColor(colors);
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
            // An edited array of a different length is ignored, so the palette size, and with it
            // the set of valid indices, never changes through the editor.
            if (v3dIndexColor.this.getColor().length == event.getColorArray().length) {
                Color4f[] outputColors = new Color4f[event.getColorArray().length];
                for (int i = event.getColorArray().length - 1; i >= 0; i--) {
                    outputColors[i] = new Color4f(event.getColorArray()[i]);
                }
                v3dIndexColor.this.setColor(outputColors);
            }
        }
    }
}
