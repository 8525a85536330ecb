package com.quavilio.v3d.model;

import com.quavilio.hue.ColormapEvent;
import com.quavilio.hue.ColormapListener;
import com.quavilio.hue.ColormapEditor;
import com.quavilio.v3d.event.v3dAttributeEvent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.media.j3d.IndexedGeometryArray;
import javax.media.j3d.Shape3D;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Color4f;

/**
 * The range-color class maps the color 
 * array to the data depending on the values.
 */
public class v3dScaleColor extends v3dAttribute {

    // range-color range
    private float[] _colorRange = null;
    /**
     * The default range is 0..1 until a range is set.
     */
    private float lowerRange = 0f;
    private float upperRange = 1f;
    // scale orientation
    /**
     * Orient vector data along the x-axis.
     */
    public static final int SCALE_ORIENTATION_X = 0;
    /**
     * Orient vector data along the y-axis.
     */
    public static final int SCALE_ORIENTATION_Y = 1;
    /**
     * Orient vector data along the z-axis.
     */
    public static final int SCALE_ORIENTATION_Z = 2;
    /**
     * Orient vector data for 4D supports.
     */
    public static final int SCALE_ORIENTATION_4D = 3;
    /**
     * default orientation
     */
    private int _orientation = SCALE_ORIENTATION_Z;
    /**
     * False when the range was given high-to-low; lookups then mirror the data inside [lowerRange,
     * upperRange].
     */
    private boolean _order = true;
    /**
     * Rebuilt on each updateColors with one counter per bucket, and counted in lookupColor.
     */
    private int[] histogram = null;

    /**
     * constructor of class
     */
    public v3dScaleColor(Color4f[] colors) {
        super(colors);
    }

    /**
     * With two range values, the span is divided evenly: 4 colors and {0, 8} give a step of 2 and
     * thresholds 2, 4, 6. A longer array is used as the thresholds directly, with its first and
     * last values as the bounds.
     */
    public v3dScaleColor(Color4f[] colors, float[] ranges) {
        super(colors);
        lowerRange = ranges[0];
        upperRange = ranges[ranges.length - 1];
        if (ranges.length == 2) {
            // n colors need n - 1 thresholds between them.
            _colorRange = new float[colors.length - 1];
            float unit = (upperRange - lowerRange) / colors.length;
            for (int i = 0; i < colors.length - 1; i++) {
                _colorRange[i] = lowerRange + (i + 1) * unit;
            }
        } else {
            _colorRange = ranges;
        }
    }

    public v3dScaleColor(String method) {
        super(method);
    }

    public v3dScaleColor() {
        super();
    }

    /**
     * Gets the orientation.
     * @return orientation of vector.
     * @see #SCALE_ORIENTATION_X
     * @see #SCALE_ORIENTATION_Y
     * @see #SCALE_ORIENTATION_Z
     * @see #SCALE_ORIENTATION_4D
     */
    public int getOrientation() {
        return _orientation;
    }

    /**
     * Sets the orientation of vector.
     * @param orient new orientation.
     * @see #SCALE_ORIENTATION_X
     * @see #SCALE_ORIENTATION_Y
     * @see #SCALE_ORIENTATION_Z
     * @see #SCALE_ORIENTATION_4D
     */
    public void setOrientation(int orient) {
        _orientation = orient;
        notifyAttributeListeners(new v3dAttributeEvent(this, null, v3dAttributeEvent.SCALE_ORIENTATION));
    }

    /**
     * gets the color range.
     * @return color range.
     */
    public float[] getColorRange() {
        return _colorRange;
    }

    public float getLowerRange() {
        return lowerRange;
    }

    public float getUpperRange() {
        return upperRange;
    }

    /**
     * set the color range.
     * the middle of the range is divided to evenly 
     * and the range is set to corresponding color.
     * @param lowerRange the practical lower range.
     * @param upperRange the practical upper range.
     */
    public void setColorRange(float lowerRange, float upperRange) {
        // Reversed bounds are swapped, and the mapping is marked inverse; (10, 0) stores 0..10
        // with _order false.
        if (lowerRange > upperRange) {
            this.lowerRange = upperRange;
            this.upperRange = lowerRange;
            _order = false;
        } else {
            this.lowerRange = lowerRange;
            this.upperRange = upperRange;
            _order = true;
        }
        // Thresholds follow the current color count; 5 colors over 0..10 give 2, 4, 6, 8.
        _colorRange = new float[_objColors.length - 1];
        float unit = (this.upperRange - this.lowerRange) / (_objColors.length);
        for (int i = 0; i < _objColors.length - 1; i++) {
            _colorRange[i] = this.lowerRange + (i + 1) * unit;
        }
        notifyAttributeListeners(new v3dAttributeEvent(this, null, v3dAttributeEvent.SCALE_RANGE));
    }

    /**
     * set a color range to map to corresponding color.
     * @param range an array of the color range data.
     */
    public void setColorRange(float range[]) {
        // _order is left as it was, so a previous inverse setting still applies.
        this.lowerRange = range[0];
        this.upperRange = range[range.length - 1];
        if (range.length == 2) {
            _colorRange = new float[_objColors.length - 1];
            float unit = (this.upperRange - this.lowerRange) / (_objColors.length);
            for (int i = 0; i < _colorRange.length; i++) {
                _colorRange[i] = this.lowerRange + (i + 1) * unit;
            }
        } else {
            // The array is kept as passed, so its length may differ from colors - 1; lookups clip
            // to the shorter of the two.
            this._colorRange = range;
        }
        notifyAttributeListeners(new v3dAttributeEvent(this, null, v3dAttributeEvent.SCALE_RANGE));
    }

    /**
     * divide the color data region to several 
     * regions for matching color array.
     * @param _n_color_users the data corresponding 
     * the length of color array.
     */
    private void resetColorRange(int _n_color_users) {
        // Needs at least one color; one color gives no thresholds, so every value maps to index 0.
        _colorRange = new float[_n_color_users - 1];
        for (int i = 0; i < _n_color_users - 1; i++) {
            _colorRange[i] = lowerRange + (i + 1)
                    * (upperRange - lowerRange) / (_n_color_users);
        }
    }

    /**
     * get the index of color array.
     * @param data input data for mapping.
     * @return the index of color array corresponding to the Vector data
     */
    public int lookupIndex(float data) {
        if (_colorRange == null) {
            resetColorRange(_objColors.length);
        }
        // The smaller of the threshold count and colors - 1 keeps the result inside the color
        // array.
        int length = (_colorRange.length < _objColors.length - 1)
                ? _colorRange.length : _objColors.length - 1;
        int i;

        // Returns the first threshold the data is below. Data at or above every threshold gets the
        // last index; with thresholds 2, 4, 6, data 4 gives 2 and data 7 gives 3.
        if (_order) {
            for (i = 0; i < length; i++) {
                if (data < _colorRange[i]) {
                    return i;
                }
            }
        } else { // inverse
            for (i = 0; i < length; i++) {
                // The data is mirrored within the bounds; over 0..10, data 3 is looked up as 7.
                if (lowerRange + upperRange - data < _colorRange[i]) {
                    return i;
                }
            }
        }
        return i;
    }

    /**
     * get the color of color array.
     * @param data input data for mapping.
     * @return the color of color array corresponding to the Vector data
     */
    public Color4f lookupColor(float data) {
        if (_colorRange == null) {
            resetColorRange(_objColors.length);
        }
        int length = (_colorRange.length < _objColors.length - 1)
                ? _colorRange.length : _objColors.length - 1;
        int i;

        if (_order) {
            for (i = 0; i < length; i++) {
                if (data < _colorRange[i]) {
                    break;
                }
            }
        } else {
            for (i = 0; i < length; i++) {
                if (lowerRange + upperRange - data < _colorRange[i]) {
                    break;
                }
            }
        }
        // The histogram has `length + 1` slots, so a value landing in the top bucket (i == length)
        // is counted too.
        if (histogram != null && i < histogram.length) {
            histogram[i]++;
        }
        return _objColors[i];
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
    public void setColor(Color4f[] colors) {
        // When the color count changes, the thresholds are rebuilt evenly from the current bounds,
        // and any custom thresholds are dropped. This happens before the new colors are stored.
        if (getColor() != null && colors.length != getColor().length) {
            resetColorRange(colors.length);
        }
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
     * create the Panel to edit vector colors.
     * @return a Component
     */
    public JComponent createEditingPanel() {
        return new ScaleColorPanel();
    }

    public boolean checkData4dSupport() {
        return true;
    }

    /**
     * obj[0] is the shape, obj[1] holds x, y, z triples per vertex, and obj[2] holds one scalar
     * per vertex for 4D mode.
     */
    public void updateColors(Object[] obj) {
        if (!(obj[0] instanceof Shape3D)) {
            return;
        }
        Shape3D shape = (Shape3D) obj[0];
        IndexedGeometryArray array = (IndexedGeometryArray) shape.getGeometry();
        float[] cv = array.getColorRefFloat();
        int mapOrient = this.getOrientation();
        if (_colorRange == null) {
            resetColorRange(_objColors.length);
        }
        // The counters are reset on every update, one per bucket: the lookup length plus one.
        histogram = new int[((_colorRange.length < _objColors.length - 1) ? _colorRange.length : _objColors.length - 1) + 1];
        if (mapOrient == SCALE_ORIENTATION_4D) {
            // The dialog is shown and the geometry is left as it was.
            if (obj[2] == null) {
                JOptionPane.showMessageDialog(null, "No Data4D is available!");
                return;
            }
            Color4f color;
            int k = 0;
            float[] vect = null;
            if (obj[2] == null) {
                return;
            } else {
                vect = ((float[]) (obj[2]));
            }
            for (int i = 0; i < cv.length; i += 4) {
                color = lookupColor(vect[k]);
                cv[i] = color.x;
                cv[i + 1] = color.y;
                cv[i + 2] = color.z;
                cv[i + 3] = color.w;
                k++;
            }
        } else {
            if(obj[1] == null) return;
            Color4f color;
            // Starting at the orientation picks one component of each triple, and stepping by 3
            // moves to the next vertex; orientation Y reads vect[1], vect[4], and so on.
            int k = mapOrient;
            float[] vect = ((float[]) (obj[1]));
            for (int i = 0; i < cv.length; i += 4) {
                color = lookupColor(vect[k]);
                cv[i] = color.x;
                cv[i + 1] = color.y;
                cv[i + 2] = color.z;
                cv[i + 3] = color.w;
                k += 3;
            }
        }
        array.setColorRefFloat(cv);
    }

    public int[] getHistogram() {
        return histogram;
    }

    class ScaleColorPanel extends JPanel implements ActionListener, ChangeListener {

        JLabel min;
        JLabel max;
        JTextField minValue;
        JTextField maxValue;

        ScaleColorPanel() {
            this.setBorder(BorderFactory.createTitledBorder("Scale Color"));
            this.setLayout(
                    new BoxLayout(this, BoxLayout.Y_AXIS));

            min = new JLabel("Min Range:    ", JLabel.LEFT);
            minValue = new JTextField("   ", 5);
            minValue.setPreferredSize(new Dimension(50, 25));
            minValue.setMaximumSize(new Dimension(50, 25));
            minValue.setText("" + getLowerRange());
            minValue.addActionListener(this);

            max = new JLabel("Max Range:    ", JLabel.LEFT);
            maxValue = new JTextField("   ", 5);
            maxValue.setPreferredSize(new Dimension(50, 25));
            maxValue.setMaximumSize(new Dimension(50, 25));
            maxValue.setText("" + getUpperRange());
            maxValue.addActionListener(this);

            JPanel p1 = new JPanel();
            p1.setBorder(
                    BorderFactory.createTitledBorder("Range of Color"));
            p1.setLayout(new GridLayout(2, 2));
            p1.add(min);
            p1.add(minValue);
            p1.add(max);
            p1.add(maxValue);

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
                            Color _color[] = new Color[v3dScaleColor.this.getColor().length];
                            for (int i = 0; i < _color.length; i++) {
                                _color[i] = v3dScaleColor.this.getColor()[i].get();
                            }
                            editor.addColorArray("User", _color);
                            editor.setVisible(true);
                        }
                    });
            p2.add(but);

            JPanel p3 = new JPanel();
            p3.setBorder(BorderFactory.createTitledBorder("Transparency"));
            JSlider slider = new JSlider(0, 0, 255, (int) ((1.0F
                    - v3dScaleColor.this.getColor()[0].w) * 255));
            p3.add(slider);
            slider.setPaintLabels(true);
            slider.setMajorTickSpacing(255);
            slider.setMinorTickSpacing(255);
            slider.putClientProperty(
                    "JSlider.isFilled", Boolean.TRUE);

            slider.addChangeListener(this);

            add(p1);
            add(p2);
            add(p3);
        }

        public void actionPerformed(ActionEvent e) {
            // Fires on Enter in either field. Text that is not a number throws
            // NumberFormatException, and the range is left unchanged. A min greater than max makes
            // the mapping inverse.
            float min = Float.parseFloat(minValue.getText());
            float max = Float.parseFloat(maxValue.getText());
            v3dScaleColor.this.setColorRange(min, max);
        }

        public void stateChanged(ChangeEvent e) {
            int a = ((JSlider) e.getSource()).getValue();
            Color4f[] colors = v3dScaleColor.this.getColor();
            for (int i = colors.length - 1; i >= 0; i--) {
                // The same alpha goes to every color, then the array is passed back through
                // setColor.
                colors[i].w = (1.0f - a / 255f);
            }
            v3dScaleColor.this.setColor(colors);
        }
    }

    class EditorHandler implements ColormapListener {

        public void buttonPressed(ColormapEvent e) {
        }

        public void colorArrayChanged(ColormapEvent event) {
            // Edits that change the number of colors are ignored, so the thresholds stay matched
            // to the colors.
            if (v3dScaleColor.this.getColor().length == event.getColorArray().length) {
                Color4f[] outputColors = new Color4f[event.getColorArray().length];
                for (int i = event.getColorArray().length - 1; i >= 0; i--) {
                    outputColors[i] = new Color4f(event.getColorArray()[i]);
                }
                v3dScaleColor.this.setColor(outputColors);
            }
        }
    }
}
