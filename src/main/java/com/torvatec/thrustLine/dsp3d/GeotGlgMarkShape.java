/*
 * Builds one cube-shaped marker for each point the parent reader supplies and shows them all as
 * one mesh inside a container. buildVertices places an eight-corner cube template of half-size
 * _scale at every point and flips Z. expandIndices repeats the index pattern for the current
 * geometry type once per cube, offsetting each copy by eight. createShape turns both into a line,
 * quad or triangle mesh coloured by _color. A listener changes colour, scale or geometry type
 * through rebuildShape, and toString writes the settings as key=value pairs that the map
 * constructor reads back.
 */
package com.torvatec.thrustLine.dsp3d;

import com.quavilio.v3d.model.v3dShape;
import com.quavilio.v3d.model.v3dTriangleMesh;
import com.quavilio.v3d.model.v3dLineMesh;
import com.quavilio.v3d.model.v3dContainer;
import com.quavilio.v3d.model.v3dQuadMesh;
import com.quavilio.v3d.model.v3dSingleColor;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.vecmath.Color4f;
import javax.vecmath.Point3f;

public class GeotGlgMarkShape extends GeotShape
{
    /**
     * Only ever changed in place with set(), so a caller holding the result of getColor sees later
     * changes.
     */
    private Color4f _color = new Color4f(new Color(0, 0.5f, 1));
    /**
     * Attribute of the current mesh; createShape replaces it on every rebuild, so the colour
     * handler reaches the visible mesh.
     */
    private v3dSingleColor _attribute = null;
    /**
     * Selects the index pattern in getIndices, 0 to 5; also the number after "rbutton" in a
     * listener command.
     */
    private int _geomType = 0;
    /**
     * Half the edge length of each cube; the listener keeps it between 1 and 100 in steps of one.
     */
    private float _scale = 10;

    public String toString()
    {
        // Keys match those the map constructor parses, e.g.
        // "ShapeType=GEOLOGICALMARK$Source=<path>$Scale=10.0$GeomType=0$Color=...$Visible=true".
        String path = "ShapeType=GEOLOGICALMARK$Source="+
                      ((GeotReader)getParent()).getPath()+"$";
        path += "Scale="+_scale+"$";
        path += "GeomType="+_geomType+"$";
        path += "Color="+_color.toString()+"$";
        path += "Visible="+isVisible();

        return path;
    }

    public GeotGlgMarkShape(Object parent)
    {
        this(parent, null);
    }

    public GeotGlgMarkShape(Object parent, HashMap prop)
    {
        super(parent);
        boolean visible = true;

        if (prop != null) {
            // A given map must hold Scale, Color, GeomType and Visible as strings, or a parse
            // throws; they must be read before buildVertices and createShape below, which use
            // _scale and _geomType.
            _scale = Float.parseFloat((String)prop.get("Scale"));
            _color.set(Resource.parseColor4f((String)prop.get("Color")));
            _geomType = Integer.parseInt((String)prop.get("GeomType"));
            visible = ((String)prop.get("Visible")).equals("true")?true:false;
        }

        // The parent must be a GeotgmkReader; each entry of its data array gets one cube.
        GeotgmkReader _reader = (GeotgmkReader)parent;
        setName(_reader.getFileName());
        float[] vertices = buildVertices(_reader.getData());
        v3dShape shape = createShape(vertices,_reader.getData().length, _geomType);
        // The container holds visibility and user data, so rebuildShape can swap the mesh inside
        // it without replacing the shape.
        v3dContainer hs = new v3dContainer();
        hs.addChild(shape);
        hs.setVisible(visible);
        hs.setUserData(this);
        setShape(hs);
    }

    public Color4f getColor()
    {
        return _color;
    }

    private void negateZ(float[] p)
    {
        // p holds x,y,z triples, so only every third value, the Z, is negated.
        int np = p.length/3;

        for (int i=0; i<np; i++)
        {
            p[3*i+2] = -p[3*i+2];
        }
    }

    /**
     * geomType must be 0..5; getIndices has no pattern for other values. Types 0-1 give lines, 2-3
     * quads, 4-5 a v3dTriangleMesh.
     */
    private v3dShape createShape(float[] vertices,int num, int geomType)
    {
        v3dShape shape = null;
        // n cubes with a pattern of L indices give n*L indices, each cube's copy offset by 8.
        int[] index = expandIndices(num, geomType);

        switch (geomType)
        {
        case 0 :
        case 1 : //wire frame
            shape = new v3dLineMesh(vertices, index);
            break;
        case 2 : //solid
        case 3 :
            shape = new v3dQuadMesh(vertices, null, index);
            break;
        case 4 :
        case 5 :
            shape = new v3dTriangleMesh(vertices, null, index);
            break;
        }
        // The field follows the newest attribute so the colour handler changes the mesh on screen.
        _attribute = new v3dSingleColor(_color);
        shape.setAttribute(_attribute);
        shape.setUserData(this);

        return shape;
    }

    private void rebuildShape(float[] vertices, int geomType)
    {
        v3dContainer hs = (v3dContainer)getShape();
        Object[] shapes = hs.getObjectList().toArray();

        // A null array means only the geometry type changed, so the first child's coordinates are
        // reused instead of rebuilt from the reader.
        if (vertices == null)
            vertices = ((v3dShape)shapes[0]).getCoordRefFloat();

        // Every old child is removed before the new mesh is added, leaving the container with one
        // child.
        for (int i=0; i<shapes.length; i++)
            hs.removeChild((v3dShape)shapes[i]);
        v3dShape shape = createShape(vertices, ((GeotgmkReader)getParent()).getData().length, geomType);
        hs.addChild(shape);
    }

    private int[] getIndices(int geomType)
    {

        switch (geomType)
        {
        case 0 :
             // Pairs of opposite corners, e.g. 0 (-,-,+) and 6 (+,+,-): the four diagonals through
             // each cube.
             return new int[]{0,6,1,7,2,4,3,5};
        case 1 : //wire frame
            // The twelve edges: the +Z face 0-3, the -Z face 4-7, then the four links between
            // them.
            return new int[]{
            0,1,1,2,2,3,3,0,
            4,5,5,6,6,7,7,4,
            0,4,1,5,2,6,3,7};
        case 2 : //solid
            // The six faces of the cube as quads.
            int idx[] = new int[]{0,1,2,3, 0,4,5,1, 1,5,6,2, 2,6,7,3, 3,7,4,0, 7,6,5,4};
            return idx;
        case 3 :
            // Two quads cutting the cube along its diagonal planes: 0,4,6,2 lies in x=y and
            // 1,5,7,3 in x=-y.
            return new int[]{0,4,6,2, 1,5,7,3};
        case 4 :
            return new int[]{0,1,3,1,4,5,5,7,6,3,2,7,0,7,4,1,6,2};
        case 5 :
            return new int[]{0,5,2,0,2,7,0,7,5,2,5,7,0,5,2};
        }

        return null;
    }

    private int[] expandIndices(int n, int geomType)
    {
        int svalue = 0;
        int[] initIndex = getIndices(geomType);
        // Example: two cubes with type 3 (eight indices) give 0,4,6,2,1,5,7,3 then
        // 8,12,14,10,9,13,15,11.
        int[] index = new int[initIndex.length*n];
        int pos = 0;

        for (int i=0; i<n; i++)
        {
            pos = i * initIndex.length;
            System.arraycopy(initIndex, 0, index, pos, initIndex.length);
            svalue = i * 8;
            for (int k=0; k<initIndex.length; k++)
                index[pos+k] += svalue;

        }
        return index;
    }

    private float[] buildVertices(Point3f[] center)
    {
        // Corners 0-3 form the +Z face and 4-7 the -Z face in the same x,y order, which the index
        // patterns rely on.
        float[] initVertices = new float[]{
           -_scale,-_scale, _scale,
            _scale,-_scale, _scale,
            _scale, _scale, _scale,
           -_scale, _scale, _scale,
           -_scale,-_scale,-_scale,
            _scale,-_scale,-_scale,
            _scale, _scale,-_scale,
           -_scale, _scale,-_scale};
        int nv = initVertices.length/3;
        // Eight corners of three floats each, so 24 floats per point.
        float[] vertices = new float[center.length*initVertices.length];
        int pos = 0;
        Point3f p = null;

        for (int i=0; i<center.length; i++)
        {
            pos = i * initVertices.length;
            System.arraycopy(initVertices, 0, vertices, pos, initVertices.length);
            p = center[i];
            for (int k=0; k<nv; k++) {
                // Example: point (1,2,3) with scale 10 moves corner 0 from (-10,-10,10) to
                // (-9,-8,13).
                vertices[pos+3*k] += p.x;
                vertices[pos+3*k+1] += p.y;
                vertices[pos+3*k+2] += p.z;
            }
         }
         // Z is flipped after the offset, so that corner ends at (-9,-8,-13) and the cube spans z
         // from -13 to 7.
         negateZ(vertices);

        return vertices;
    }

    protected JDialog createEditor()
    {

        return null;
    }

    private ActionListener _listener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            String command = e.getActionCommand();
            Color color = null;

            if (command.equals("rColor"))
            {
                // A cancelled chooser returns null and leaves the colour untouched.
                color = JColorChooser.showDialog(null, "change color", _color.get());
                if (color == null) return;
                _color.set(color);
                // Changes the current mesh's attribute directly, so no rebuild is needed.
                _attribute.setColor(0, _color);
                ((JButton)e.getSource()).setBackground(color);
            }
            else if (command.equals("Ok"))
            {
                _editor.setVisible(false);
                _editor.dispose();
                _editor = null;
            }
            else if (command.equals("Apply"))
            {
            }
            else if (command.equals("-"))
            {
                // The scale never drops below 1; each step needs new vertices from the reader's
                // points.
                if (_scale>1)
                {
                    _scale -= 1;
                    rebuildShape( buildVertices( ((GeotgmkReader)getParent()).getData() ), _geomType);
                }
            }
            else if (command.equals("+"))
            {
                if (_scale<100)
                {
                    _scale += 1;
                    rebuildShape( buildVertices( ((GeotgmkReader)getParent()).getData() ), _geomType);
                }
            }
            else if (command.startsWith("rbutton"))
            {
                // The text after "rbutton" is the new type, e.g. "rbutton3" gives 3, and must be
                // 0..5; the null vertex array keeps the current coordinates.
                _geomType = Integer.parseInt(command.substring(7));
                rebuildShape(null, _geomType);
            }
        }

    };

    /**
     * The container is disposed before the superclass cleanup.
     */
    public void dispose()
    {
        ((v3dContainer)getShape()).dispose();
        super.dispose();
    }
}
