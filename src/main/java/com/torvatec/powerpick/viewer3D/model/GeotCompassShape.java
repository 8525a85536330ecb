/*
 * Builds a three-arm axis indicator for the 3D viewer: X, Y and Z arrows in red, green and blue,
 * plus "N" and "E" text labels, placed at a corner of a box given as a Point3f array. The
 * constructor sets the arm end points from the box. createShape then turns each arm into three
 * two-point line strips (the shaft and two arrowhead barbs) with its own colour attribute, and the
 * resulting container becomes this shape. A Swing properties dialog changes the line width, arm
 * colours and label visibility through one shared action listener, which works on the container's
 * children by position.
 */
package com.torvatec.powerpick.viewer3D.model;

import com.quavilio.v3d.model.v3dContainer;
import com.quavilio.v3d.model.v3dText3D;
import com.quavilio.v3d.model.v3dLineBase;
import com.quavilio.v3d.model.v3dLineStrips;
import com.quavilio.v3d.model.v3dSingleColor;

import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.AbstractList;
import java.util.Arrays;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.vecmath.Color4f;
import javax.vecmath.Point3f;

public class GeotCompassShape extends GeotShape
{
    /**
     * Arm colours, changed in place by handleColor; createShape builds the matching attributes
     * below from them once.
     */
    private Color4f  _xColor = new Color4f(new Color(1.0f, 0.0f, 0.0f, 1.0f ));
    private Color4f  _yColor = new Color4f(new Color(0.0f, 1.0f, 0.0f, 1.0f ));
    private Color4f  _zColor = new Color4f(new Color(0.0f, 0.0f, 1.0f, 1.0f ));
    private v3dSingleColor        _xatt = null;
    private v3dSingleColor        _yatt = null;
    private v3dSingleColor        _zatt = null;
    /**
     * Arm base and arm tips; setUpPoint moves them from these defaults onto the box corner.
     */
    private Point3f   _origin = new Point3f( 0.0f, 0.0f, 0.0f );
    private Point3f    _plusX = new Point3f( 1.0f, 0.0f, 0.0f );
    private Point3f    _plusY = new Point3f( 0.0f, 1.0f, 0.0f );
    private Point3f    _plusZ = new Point3f( 0.0f, 0.0f, 1.0f );
    /**
     * Arrowhead barb points, overwritten for each arm by creatPointer.
     */
    private Point3f _arrowRight = new Point3f();
    private Point3f _arrowLeft = new Point3f();
    private Point3f _arrowUp = new Point3f();
    private final static int _pointNum = 6;
    /**
     * Shared vertex array returned by creatPointer: the shaft plus two barbs, two points each, six
     * in all.
     */
    private Point3f[] _line = new Point3f[_pointNum];
    /**
     * Label handles kept so the dialog checkbox can toggle their visibility.
     */
    private v3dText3D _tn = null;
    private v3dText3D _te = null;

    @Override
    public String toString() {
        // Encodes the settings as "$"-separated key=value pairs, starting with the shape type.
        return "ShapeType=Compass$Xcolor=" +
                _xColor.toString() + "$" +
                "Ycolor="+
                _yColor.toString() + "$" +
                "Zcolor="+
                _zColor.toString() +"$" +
                "LineWidth="+_lineWidth;
    }
    
    /**
     * Selects the corner case in setUpPoint and the direction of the up barb in creatPointer;
     * nothing in this class changes it from 0.
     */
    private  int  _conner   = 0;
    private float _lineWidth = 2f;
    
    /**
     * obj must be a Point3f array holding at least the box corners bn[0] and bn[1], and setUpPoint
     * may change bn[0] in place. The order of steps matters: the points are set before createShape
     * uses them, and setLineWidth needs the container already installed by setShape.
     */
    public GeotCompassShape(Object obj)
    {
        super(obj, GeotShape.COMPASS);
        setID("Compass");
        Point3f[] bn = (Point3f[])obj;
        setUpPoint(_conner, bn);
        v3dContainer cont = createShape();
        setShape(cont);
        setLineWidth(_lineWidth);
    }

    /**
     * Places the origin at a box corner and makes each arm 15% of the box extent along its axis.
     * For bn[0] = (0,0,0) and bn[1] = (100,200,50), d = (15,30,7.5). Case 0 lifts bn[0] to z = 50,
     * giving origin (0,0,50) and tips (15,0,50), (0,30,50) and (0,0,42.5). Cases 1, 2 and 4 use
     * other corners and signs; any other value leaves the default unit points at the world origin.
     */
    private void setUpPoint(int cn, Point3f[] bn)
    {
        Point3f d = new Point3f();
        d.sub( bn[1], bn[0] );
        d.scale( 0.15f);
        switch(cn)
        {
        case 0:
            bn[0].z = bn[1].z;
            setORG( bn[0] );
            _plusX.x += d.x;  
            _plusY.y += d.y;  
            _plusZ.z -= d.z;
            break;
        case 1:
            bn[1].y = bn[0].y;
            setORG( bn[1] );
            _plusX.x -= d.x;  
            _plusY.y += d.y;  
            _plusZ.z -= d.z;
            break;
        case 2:
            setORG( bn[1] );
            _plusX.x -= d.x;  
            _plusY.y -= d.y;  
            _plusZ.z -= d.z;
            break;
        case 4:
            setORG( bn[0] );
            _plusX.x += d.x;  
            _plusY.y += d.y;  
            _plusZ.z += d.z;
            break;
        }
    }

    /**
     * Resets all four points to the corner, so setUpPoint's offsets start from it.
     */
    private void setORG(Point3f p)
    {
        _origin.set(p);
        _plusX.set(p);
        _plusY.set(p);
        _plusZ.set(p);
    }

    /**
     * Each arm uses pnum {2,2,2}, which splits the six points from creatPointer into three
     * separate two-point strips. Colour attributes are created only while still null and are kept
     * in fields so handleColor can recolour them later. Children are added in the order X, Y and Z
     * lines, then the N label at the Y tip and the E label at the X tip; setLineWidth relies on
     * the lines being children 0 to 2.
     */
    private v3dContainer createShape()
    {
        int pnum[] = new int[3];
        Arrays.fill(pnum, 2);
        Point3f[] verts = null;
        v3dLineBase shape = null;
        v3dContainer cont = new v3dContainer();

        if(_xatt == null)
        {
            _xatt = new v3dSingleColor(_xColor);
        }
        verts = creatPointer(0, _plusX,_plusY,_plusZ);
        shape = new v3dLineStrips(verts, pnum);
        shape.setAttribute(_xatt);
        shape.setUserData(this);
        cont.addChild(shape);

        if(_yatt == null)
        {
            _yatt = new v3dSingleColor(_yColor);
        }
        verts = creatPointer(1, _plusY,_plusX,_plusZ);
        shape = new v3dLineStrips(verts, pnum);
        shape.setAttribute(_yatt);
        shape.setUserData(this);
        cont.addChild(shape);

        if(_zatt == null)
        {
            _zatt = new v3dSingleColor(_zColor);
        }
        verts = creatPointer(2, _plusZ,_plusX,_plusY);
        shape = new v3dLineStrips(verts, pnum);
        shape.setAttribute(_zatt);
        shape.setUserData(this);
        cont.addChild(shape);

        v3dText3D tx = new v3dText3D(_plusY, new Font("Courier", Font.PLAIN, 24), "N" );
        tx.setScale(5.f);
        tx.setBoundAutoUpdate(false);
        tx.setPosition(_plusY);
        tx.setColor( new Color4f( 0.5f, 0.8f, 0.8f, 1.0f ) );
        _tn = tx;
        cont.addChild(tx);
        tx = new v3dText3D(_plusY, new Font("Courier", Font.PLAIN, 24), "E" );
        tx.setScale(5.f);
        tx.setBoundAutoUpdate(false);
        tx.setPosition(_plusX);
        tx.setColor( new Color4f( 0.8f, 0.5f, 0.8f, 1.0f ) );
        _te = tx;
        cont.addChild(tx);

        return cont;
    }

    /**
     * Scratch point for the barb base, reused by every creatPointer call.
     */
    Point3f tmp = new Point3f();
    /**
     * Fills _line with the shaft from origin to tip and two barbs. Each barb runs from the tip
     * back to a point 10% of the way toward the origin, pushed sideways by 3% of the arm length.
     * Exactly two of the three barb blocks run for each of types 0, 1 and 2, so index ends at 6.
     * For the X arm from (0,0,50) to (15,0,50), the base is (13.5,0,50), the offset is 0.45, and
     * the barbs end at (13.5,0.45,50) and (13.5,0,49.55).
     */
    private Point3f[] creatPointer(int type, Point3f forward, Point3f right, Point3f up)
    {
        int index = 0;
        _line[index] = _origin;  index++;
        _line[index] = forward;    index++;
        tmp.interpolate(forward, _origin, 0.1f);
        float d = forward.distance(_origin);
        d *= 0.03f;
        // create arrow points
        if( type == 0 || type == 2)
        {
            _line[index] = forward;  index++;
            _arrowRight.set(tmp);
            _arrowRight.y += d;
            _line[index] = _arrowRight;  index++;
        }
        if( type == 1 || type == 2)
        {
            _line[index] = forward;  index++;
            _arrowLeft.set(tmp);
            _arrowLeft.x += d;
            _line[index] = _arrowLeft;  index++;
        }
        if( type == 0 || type == 1)
        {
            _line[index] = forward;  index++;
            _arrowUp.set(tmp);
            // At corner 0 the up barb points toward lower z, the same way case 0 sets up the Z
            // arm.
            if(_conner == 0)
                _arrowUp.z -= d;
            else
                _arrowUp.z += d;
            _line[index] = _arrowUp;  index++;
        }

        return _line;
    }

    @Override
    protected JDialog createEditor()
    {
        // Each button sends its action command to _al, which dispatches on the command string.
        // Closing the window disposes the dialog and clears _editor, the same end state as the Ok
        // button.
        _editor = new JDialog(_rootWindow);
        _editor.setTitle(" Properties: "+ getID());
        Container contp = _editor.getContentPane();
        contp.setLayout(new BoxLayout(contp,  BoxLayout.Y_AXIS));

        // line width
        JPanel lwp = new JPanel();
        lwp.add(new JLabel("Line Width:", JLabel.LEFT));
        JButton bt = new JButton("-<");
        bt.setActionCommand("-lw");
        bt.addActionListener(_al);
        lwp.add(bt);
        bt = new JButton(">+");
        bt.setActionCommand("+lw");
        bt.addActionListener(_al);
        lwp.add(bt);
        contp.add(lwp);

        // x, y, z colors
        JPanel xc = new JPanel();
        xc.add(new JLabel("X Color:", JLabel.LEFT));
        bt = new JButton("Select Color");
        bt.setActionCommand("xColor");
        bt.addActionListener(_al);
        xc.add(bt);
        JPanel yc = new JPanel();
        yc.add(new JLabel("Y Color:", JLabel.LEFT));
        bt = new JButton("Select Color");
        bt.setActionCommand("yColor");
        bt.addActionListener(_al);
        yc.add(bt);
        JPanel zc = new JPanel();
        zc.add(new JLabel("Z Color:", JLabel.LEFT));
        bt = new JButton("Select Color");
        bt.setActionCommand("zColor");
        bt.addActionListener(_al);
        zc.add(bt);
        JPanel ne = new JPanel();
        ne.add(new JLabel("Show Text:", JLabel.LEFT));
        JCheckBox cb = new JCheckBox();
        // The checkbox starts from the N label's visibility, and both labels are toggled together
        // so they stay in step.
        cb.setSelected( _tn.isVisible() );
        cb.setActionCommand("ne");
        cb.addActionListener(_al);
        ne.add(cb);
        contp.add(xc);
        contp.add(yc);
        contp.add(zc);
        contp.add(ne);

        //Ok
        JPanel okPanle = new JPanel();
        okPanle.setLayout(new FlowLayout());
        bt = new JButton("Ok");
        bt.setActionCommand("Ok");
        bt.addActionListener(_al);
        okPanle.add(bt);
        contp.add(okPanle);

        _editor.addWindowListener( new WindowAdapter()
        { @Override
          public void windowClosing(WindowEvent e)
            { _editor.dispose(); _editor = null; }
        });
        _editor.setSize(220, 270);
        _editor.setLocation(new Point(600, 0));

        return _editor;
    }

    /**
     * Applies the width only to the three line children, which createShape's order puts at indices
     * 0 to 2; the labels at 3 and 4 are skipped.
     */
    public void setLineWidth(float wd)
    {
        v3dContainer cont = (v3dContainer)getShape();
        AbstractList list = cont.getObjectList();
        ((v3dLineBase)list.get(0)).setWidth( wd );
        ((v3dLineBase)list.get(1)).setWidth( wd );
        ((v3dLineBase)list.get(2)).setWidth( wd );
        _lineWidth = wd;
    }

    /**
     * Reads only the X line, since setLineWidth keeps all three lines equal.
     */
    public float getLineWidth()
    {
        v3dContainer cont = (v3dContainer)getShape();
        AbstractList list = cont.getObjectList();
        return ((v3dLineBase)list.get(0)).getWidth();
    }

    private ActionListener _al = new ActionListener()
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            String com1 = e.getActionCommand();
            if(com1.equals("-lw"))
            {
                float wd = getLineWidth();
                // Steps of 0.5 never reach zero: a width of 1.0 goes to 0.5, but 0.5 stays at 0.5
                // because 0.0 would not be positive. Increases have no upper limit.
                if(wd - 0.5f <= 0f) return;
                wd -= 0.5f;
                setLineWidth(wd);
            }
            else if(com1.equals("+lw"))
            {
                float wd = getLineWidth();
                wd += 0.5f;
                setLineWidth(wd);
            }
            else if(com1.equals("xColor"))
            {
                handleColor(0);
            }
            else if(com1.equals("yColor"))
            {
                handleColor(1);
            }
            else if(com1.equals("zColor"))
            {
                handleColor(2);
            }
            else if(com1.equals("ne"))
            {
                boolean b = ((JCheckBox)e.getSource()).isSelected();
                _tn.setVisible( b );
                _te.setVisible( b );
            }
            else if(com1.equals("Ok"))
            {
                _editor.setVisible(false);
                _editor.dispose();
                _editor = null;
            }
        }
    };

    /**
     * 0 selects X, 1 selects Y and any other value selects Z. Cancelling the chooser returns null
     * and keeps the colour. Otherwise the Color4f field is updated in place and pushed to the
     * attribute at index 0, so the drawn line changes without rebuilding the shape.
     */
    private void handleColor(int i)
    {
        Color4f color = null;
        v3dSingleColor att  = null;
        if(i == 0)
        {
            color = _xColor;
            att   = _xatt;
        }
        else if(i == 1)
        {
            color = _yColor;
            att   = _yatt;
        }
        else
        {
            color = _zColor;
            att   = _zatt;
        }

        Color c = JColorChooser.showDialog(_rootWindow, "change color", color.get());
        if(c == null) return;
        color.set(c);
        att.setColor(0, color);
    }

    @Override
    public void dispose()
    {
        // Frees the container before the base class releases its own state.
        v3dContainer con = (v3dContainer)getShape();
        con.dispose();
        super.dispose();
    }
}
