/*
 * Turns a reader's gridded layer into a quad-mesh surface coloured through a colour scale. Each of
 * the nx by ny cell values is averaged onto the (nx+1) by (ny+1) cell corners. The corners become
 * vertices with the value on the axis chosen by _orientation, and cells whose value is NaN are
 * dropped from the index list. applyColors colours the surface along Y between two bound points,
 * or by per-cell data from set4D over a range narrowed by _scale. An editor dialog and a colormap
 * editor change the drawing mode, transparency and colours of that same attribute.
 */
package com.torvatec.thrustLine.dsp3d;

import com.torvatec.util.Preferences;
import com.quavilio.hue.ColormapEvent;
import com.quavilio.hue.ColormapListener;
import com.quavilio.hue.ColormapEditor;
import com.quavilio.v3d.model.v3dShape;
import com.quavilio.v3d.model.v3dQuadMesh;
import com.quavilio.v3d.model.v3dAttribute;
import com.quavilio.v3d.model.v3dScaleColor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Color4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

public class GeotInterfaceShape extends GeotShape implements ChangeListener
{
    /**
     * Only the low two bits of the drawing mode pick solid (2), wire frame (1) or point (0).
     */
    private static final int DRAWING_MODE_MASK = 3;
    private ColormapEditor _colorEditor = null;
    private Color[] _colors = null;
    /**
     * Read from the reader; fills vertices before they are laid out and marks corners that no
     * valid cell touches.
     */
    private float _nullValue;
    /**
     * Per-corner values from set4D; while null the surface is coloured along Y instead.
     */
    private float[] _data4d = null;
    /**
     * Chooses the axis for the layer value in fillVertices: 2 puts it on Z (negated), 0 on X, any
     * other value on Y.
     */
    private int _orientation = 1;
    private v3dAttribute _attribute;
    private Geot3layReader _reader = null;
    /**
     * The y values of the two points give the colour range when no 4D data is set.
     */
    private Point3d[] _bounds = null;
    /**
     * Divides the 4D colour range; larger values narrow it.
     */
    private float _scale = 2;

    public GeotInterfaceShape(Object parent, Color[] s, Point3d[] bd)
    {
        super(parent);
        _colors = s;
        _bounds = bd;
        _reader = (Geot3layReader)parent;
        setName(_reader.getFileName());
        _nullValue = _reader.getNullValue();
        // If every cell is NaN, createShape returns null and the constructor stops here with no
        // shape set.
        v3dShape vd =  createShape(_reader);
        if (vd == null) return;
        // applyColors creates _attribute on this first call, so it must run before setAttribute.
        applyColors(vd, _colors, _data4d);
        vd.setAttribute(_attribute);
        setShape(vd);
    }

    private v3dShape createShape(Geot3layReader reader)
    {
        int nx = reader.getLayerNx();
        int ny = reader.getLayerNy();
        float dx = reader.getLayerDx();
        float dy = reader.getLayerDy();
        // The origin is the centre of the first cell, so corners lie half a cell away, e.g. origin
        // 100 and dx 10 give corners at 95, 105, 115 and so on.
        float x0 = reader.getLayerOriginX()-dx/2;
        float y0 = reader.getLayerOriginY()-dy/2;

        // Example: nx 3 and ny 2 give 12 corner points for 6 cells.
        int numPoint = (nx+1)*(ny+1);

        Point3f nullp = new Point3f();
        float[] verts = new float[3*numPoint];

        Arrays.fill(verts, _nullValue);

        int[] index = computeIndices(nx, ny);

        float[] orgData = reader.getLayerData();
        float[] data = averageToPoints(orgData, index, numPoint);
        fillVertices(data, nx, ny, dx, dy, x0, y0, verts);
        // The first non-NaN entry is taken as the start of a triple, since vertices are written
        // three floats at a time.
        for (int j=0; j<verts.length; j++) {
            if (!Float.isNaN(verts[j])) {
                nullp.set(verts[j], verts[j+1], verts[j+2]);
                break;
            }
        }
        // Corners still NaN belong to no valid cell, so the compacted indices never use them; they
        // are moved onto a defined point so no coordinate stays NaN.
        for (int j=0; j<numPoint; j++) {
            if (Float.isNaN(verts[j*3])) {
                verts[j*3] = nullp.x;
                verts[j*3+1] = nullp.y;
                verts[j*3+2] = nullp.z;
            }
        }

        // Compaction tests the per-cell data, not the corner averages, so a cell is dropped only
        // when its own value is NaN.
        index = compactIndices(index, orgData);
        if (index == null)
            return null;

        return new v3dQuadMesh(verts, null, index);
    }
    private void fillVertices(float[] data, int nx, int ny, float dx, float dy, float x0, float y0, float[] verts)
    {
        // Counts become points per row and column; cont walks data in the same row-major order as
        // the vertex triples.
        nx += 1;
        ny += 1;
        int cont = 0;
        for (int j=0; j<ny; j++)
        {
            for (int i=0; i<nx; i++)
            {
                // Corners whose data is NaN keep the fill value.
                if (!Float.isNaN(data[cont]))
                {
                    if (_orientation == 2)
                    {
                        verts[j*nx*3+i*3] = x0+i*dx;
                        verts[j*nx*3+i*3+1] = y0+j*dy;
                        verts[j*nx*3+i*3+2] = -data[cont];
                    }
                    else if (_orientation == 0)
                    {
                        verts[j*nx*3+i*3] = data[cont];
                        verts[j*nx*3+i*3+1] = x0+i*dx;
                        verts[j*nx*3+i*3+2] = -(y0+j*dy);
                    }
                    else
                    {
                        verts[j*nx*3+i*3] = x0+i*dx;
                        verts[j*nx*3+i*3+1] = data[cont];
                        verts[j*nx*3+i*3+2] = -(y0+j*dy);
                    }
                }
                cont++;
            }
        }
    }

    private float[] averageToPoints(float[] input, int[] index, int numpoint)
    {
        float[] data = new float[numpoint];
        int[] count = new int[numpoint];
        Arrays.fill(data, 0);
        Arrays.fill(count, 0);
        int quad = 0;
        // One step per cell of four indices, so input needs at least nx*ny values in
        // computeIndices order; e.g. a corner shared by cells holding 4 and 6 averages to 5, and
        // NaN cells add nothing.
        for (int i=0; i<index.length; i+=4)
        {
            if (Float.isNaN(input[quad])) {
                quad++;
                continue;
            }
            data[index[i]] += input[quad];
            count[index[i]] ++;
            data[index[i+1]] += input[quad];
            count[index[i+1]] ++;
            data[index[i+2]] += input[quad];
            count[index[i+2]] ++;
            data[index[i+3]] += input[quad];
            count[index[i+3]] ++;
            quad++;
        }

        for (int i=0; i<numpoint; i++) {
            if (count[i] != 0)
                data[i] = data[i]/count[i];
            else
                data[i] = _nullValue;

        }

        return data;
    }

    public boolean isVisible()
    {
        // Here the mesh itself is the shape, so visibility is read and set on it directly.
        return ((v3dShape)getShape()).isVisible();
    }

    public void setVisible(boolean set)
    {
        ((v3dShape)getShape()).setVisible(set);
    }

    private int[] computeIndices(int nx, int ny)
    {
        // Cell (i,j) lists corners (i,j), (i+1,j), (i+1,j+1), (i,j+1); e.g. with nx 3, cell (1,0)
        // gives 1,2,6,5.
        int cont = nx+1;
        int[] index = new int[nx*ny*4];

        for (int j=0; j<ny; j++)
        {
            for (int i=0; i<nx; i++)
            {
                index[j*nx*4+i*4+0] = j*cont+i;
                index[j*nx*4+i*4+1] = j*cont+i+1;
                index[j*nx*4+i*4+2] = (j+1)*cont+i+1;
                index[j*nx*4+i*4+3] = (j+1)*cont+i;
            }
        }

        return index;
    }

    private int[] compactIndices(int[] index, float[] orgdata)
    {
        int cont = 0;
        // Kept quads are copied to the front of the same array; the write position never passes
        // the read position, so unread entries survive. j counts cells in step with each four
        // indices.
        for (int i=0, j=0; i<index.length; i+= 4, j++)
        {
            if (Float.isNaN(orgdata[j]))
                continue;
            index[cont] = index[i];
            cont++;
            index[cont] = index[i+1];
            cont++;
            index[cont] = index[i+2];
            cont++;
            index[cont] = index[i+3];
            cont++;
        }

        // Quads are kept whole, so fewer than four indices means no valid cell remained.
        if (cont < 4)
            return null;


        int[] nIndex = new int[cont];
        for (int j=0; j<cont; j++)
            nIndex[j] = index[j];
        return nIndex;
    }

    //#####################
    //    GUI
    //#####################
    protected JDialog createEditor()
    {
        // The dialog is stored in _editor, which the Ok, Cancel and window-close handlers dispose
        // and set to null.
        _editor = new JDialog(_rw);
        _editor.setTitle(getName());
        Container cp = _editor.getContentPane();
        cp.setLayout(new BorderLayout());

        JPanel okPanle = new JPanel();
        okPanle.setLayout(new FlowLayout());
        cp.add(okPanle, BorderLayout.SOUTH);
        JPanel contp = new JPanel();
        contp.setLayout(new GridLayout(3,2));
        contp.setBorder(new TitledBorder(new EtchedBorder(), "Material"));
        cp.add(contp, BorderLayout.CENTER);

        JPanel drawp = new JPanel();
        drawp.setBorder(new TitledBorder(new EtchedBorder(), "Display"));
        drawp.setLayout(new FlowLayout());
        cp.add(drawp, BorderLayout.NORTH);

        //--- radio button
        ButtonGroup group = new ButtonGroup();
        JRadioButton rbt = new JRadioButton("Solid");
        rbt.setActionCommand("Solid");
        rbt.addActionListener(_listener);
        // Each radio button starts selected when its mode matches the attribute's current one.
        rbt.setSelected((_attribute.getDrawingMode()&DRAWING_MODE_MASK) == 2);
        group.add(rbt);
        drawp.add(rbt);
        rbt = new JRadioButton("Wire Frame");
        rbt.setActionCommand("WireFrame");
        rbt.addActionListener(_listener);
        rbt.setSelected((_attribute.getDrawingMode()&DRAWING_MODE_MASK) == 1);
        group.add(rbt);
        drawp.add(rbt);
        rbt = new JRadioButton("Point");
        rbt.setActionCommand("Point");
        rbt.addActionListener(_listener);
        rbt.setSelected((_attribute.getDrawingMode()&DRAWING_MODE_MASK) == 0);
        group.add(rbt);
        drawp.add(rbt);

        //--- Color bar
        JLabel lb = new JLabel("Color: ", JLabel.LEFT);

        JButton bt = new JButton("      ");
        bt.setActionCommand("ColorBar");
        bt.addActionListener(_listener);
        JPanel clp = new JPanel();
        clp.add(bt);

        contp.add(lb);
        contp.add(clp);

        lb = new JLabel("Transparent:", JLabel.LEFT);
        contp.add(lb);
        JSlider sd = new JSlider();
        sd.setMinimum(0);
        sd.setMaximum(100);
        Color4f[] cs = _attribute.getColor();
        // The slider starts at the first colour's alpha times 100; stateChanged writes one alpha
        // back to every colour.
        sd.setValue((int)(100*cs[0].w));
        sd.addChangeListener(this);
        contp.add(sd);

        bt = new JButton("Ok");
        bt.setActionCommand("Ok");
        okPanle.add(bt);
        bt.addActionListener(_listener);


        _editor.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                _editor.dispose();
                _editor = null;
            }
        });
            _editor.setSize(250,250);
        _editor.setLocation(new Point(600,0));

        return _editor;
    }

    public void stateChanged(ChangeEvent e)
    {
        JSlider s = (JSlider)e.getSource();
        // E.g. slider 40 sets alpha 0.4 on each colour of the scale.
        int value = s.getValue();
        Color4f[] cs = _attribute.getColor();
        for (int i=0; i<cs.length; i++)
            cs[i].w = value/(float)100;
        // Passing the array back makes the attribute take the new alphas.
        _attribute.setColor(cs);
    }

    private ActionListener _listener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            String command = e.getActionCommand();

            if (command.equals("ColorBar"))
            {
                showColorMap();
            }
            else if (command.equals("Solid"))
                _attribute.setDrawingMode(2);
            else if (command.equals("WireFrame"))
                _attribute.setDrawingMode(1);
            else if (command.equals("Point"))
                _attribute.setDrawingMode(0);
            else if (command.equals("Ok"))
            {
                _editor.setVisible(false);
                _editor.dispose();
                _editor = null;
            }
            else if (command.equals("Cancel"))
            {
                _editor.setVisible(false);
                _editor.dispose();
                _editor = null;
            }
        }
    };

    private void showColorMap()
    {
        // The colormap editor is built on first use and reused afterwards.
        if (_colorEditor == null)
        {
            _colorEditor = new ColormapEditor(_editor);
            _colorEditor.setPath(Preferences.getPrefHome()+"/colormap");

            // Falls back to the bundled contour colormap when no colours were given.
            if (_colors == null)
                _colors = Resource.loadCMPColor("colormap/contour.cmp");
            _colorEditor.addColorArray("Surface ColorMap", _colors );
            _colorEditor.addColormapEditorListener(new ColormapListener()
            {
                public void colorArrayChanged(ColormapEvent ce)
                {
                    ColormapEditor ecm = (ColormapEditor)ce.getSource();
                    // Only the first named array, the one added above, drives the surface colours.
                    _colors = ecm.getColorArray((String)ecm.getNameArrays().get(0));
                    applyColors((v3dShape)getShape(), _colors, _data4d);
                }

                public void buttonPressed(ColormapEvent ce)
                {
                }
            });
        }

        _colorEditor.setVisible(true);
    }

    public void updateColor(Color[] c, boolean is_static0)
    {
        setColor(c);

        // Colours are always stored but applied only when the flag matches the mode: static with
        // no 4D data, or non-static with 4D data.
        if (is_static0 && _data4d != null)
            return;
        if (!is_static0 && _data4d == null)
            return;

        applyColors((v3dShape)getShape(), _colors, _data4d);
    }

    public void setColor(Color[] c)
    {
        _colors = c;
    }

    public void set4D(float[] data4d)
    {
        // 4D values are per cell and averaged onto corners like the layer data, so data4d needs at
        // least nx*ny entries; null returns to colouring along Y.
        if (data4d != null) {
            int nx = _reader.getLayerNx();
            int ny = _reader.getLayerNy();
            int numPoint = (nx+1)*(ny+1);
            int[] index = computeIndices(nx, ny);
            _data4d = data4d;
            _data4d = averageToPoints(_data4d, index, numPoint);
        } else
            _data4d = null;

        applyColors((v3dShape)getShape(), _colors, _data4d);
    }

    public void setScale(float scale)
    {
        _scale = scale;
        // _scale only affects the 4D range, so without 4D data nothing needs redoing.
        if (_data4d == null) return;
        applyColors((v3dShape)getShape(), _colors, _data4d);
    }

    private void applyColors(v3dShape vd, Color[] colors, float[] data4d)
    {
        float max = Float.NEGATIVE_INFINITY;
        float min = Float.MAX_VALUE;

        // colors must be non-null; each Color becomes a Color4f for the scale.
        Color4f[] cl = new Color4f[colors.length];
        for (int i=0; i<colors.length; i++)
            cl[i] = new Color4f(colors[i]);
        // The first call creates the attribute; later calls reuse it with the new colours.
        if (_attribute == null)
            _attribute = new v3dScaleColor(cl);
        else
            _attribute.setColor(cl);
        if (data4d != null) {
            for (int i=0; i<data4d.length; i++) {
                if (data4d[i]>max) max = data4d[i];
                if (data4d[i]<min) min = data4d[i];
            }

            // The 4D range is centred on zero, half the data span divided by _scale, e.g. data
            // from 2 to 10 with scale 2 gives -2 to 2.
            float hl = (max-min)/2;
            max = hl/_scale;
            min = -hl/_scale;

            vd.setData4D(data4d);
            ((v3dScaleColor)_attribute).setOrientation(v3dScaleColor.SCALE_ORIENTATION_4D);
        } else {
            // Without 4D data the colours run along Y between the two bound points.
            min = (float)_bounds[0].y;
            max = (float)_bounds[1].y;
            ((v3dScaleColor)_attribute).setOrientation(v3dScaleColor.SCALE_ORIENTATION_Y);
        }
        ((v3dScaleColor)_attribute).setColorRange(min, max);
    }

    public void dispose()
    {
        ((v3dShape)getShape()).remove();
        // The colormap editor exists only if showColorMap ran, hence the null check.
        if (_colorEditor != null)
            _colorEditor.dispose();
        super.dispose();
    }
}
