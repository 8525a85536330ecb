/*
 * Keeps one shared marker for dragging a surface vertex along a direction: a yellow point at the
 * edited vertex plus four coloured two-point segments spanning the shape's bounding box along that
 * direction. startEdit must run first: it records the start vertex and mouse y, finds where the
 * direction line leaves the box on each side, and attaches the marker under the shape's Switch.
 * edit and getVertexEndPoint then move the vertex by an amount built from vertical mouse travel,
 * the view's z scale and the shape's maximum length. endEdit detaches the marker and resets the
 * state. Every public method reads the v3dPickingTool inside the tool event, so that tool's
 * current event and picked shape must be set.
 */
package com.quavilio.v3d.tool;

import com.quavilio.v3d.event.v3dMouseEvent;
import com.quavilio.v3d.event.v3dToolEvent;
import com.quavilio.v3d.internal.v3dInternalViewHelper;
import com.quavilio.v3d.model.v3dShape;
import com.quavilio.v3d.model.v3dScaleColor;

import java.util.Arrays;
import java.util.BitSet;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.LineStripArray;
import javax.media.j3d.PointArray;
import javax.media.j3d.PointAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * This class supports function related to geometry editing.<br>
 * A graphic vector will be created for marking geometry editing start and end vector.<br>
 */

public class v3dGeomEditVector {
    /**
     * Created on the first instance() call; every caller then shares one marker and one started
     * flag.
     */
    private static v3dGeomEditVector _instance = null;
    /**
     * startEdit returns early while this is set, and edit and endEdit return early while it is
     * clear.
     */
    private boolean _start = false; // if this is started
    private Point3f _location; //start edit point location
    /**
     * startEdit points this at the object returned by getClosestVertex, so moves write into that
     * object itself; endEdit points it back at _location.
     */
    private Point3f _point; //currently edit point
    private Point3f _top; //top point
    private Point3f _bottom; //bottom point
    private Point3f _top_out; //top point
    private Point3f _bottom_out; //bottom point
    private Vector3f _direction; //move to direction of edit point
    private BranchGroup _bg; //the graphic material used for display
    private PointArray _geoPoint;
    private LineStripArray _geoLine;

    private int _last_x;  //last mouse_x as reference point
    /**
     * Updated after each edit, so each drag step measures only the travel since the previous step.
     */
    private int _last_y;  //last mouse_y as reference point
    private boolean attached = false;
    private Transform3D _allTF; //transformation which moves object from shaped coordinate to physical coordinate
    private Vector3d _zoom; //used for zoom scale
    public static v3dGeomEditVector instance() {

      return (_instance == null) ? (_instance = new v3dGeomEditVector()) : _instance;
    }
    /**
     * Set by getVertexEndPoint so that the edit following it refreshes the graphics without
     * applying the same move a second time.
     */
    private boolean _getfinal = false; //if get final intersect point
    /**
     * Ordered +x, -x, +y, -y, +z, -z; entry i pairs with _plane_ofset[i].
     */
    private Vector3f[] _normal = {new Vector3f(1.0f, 0, 0), 
                                  new Vector3f(-1.0f, 0, 0), 
                                  new Vector3f(0, 1f, 0), 
                                  new Vector3f(0, -1f, 0), 
                                  new Vector3f(0, 0, 1f), 
                                  new Vector3f(0, 0, -1f)}; //plane normal vector
    /**
     * Plane constants d for which a point p on face i satisfies normal[i]·p + d = 0.
     */
    private float[] _plane_ofset; //ofset for plane
    /**
     * Endpoint pairs for the four strips: top to top_out, top_out to location, location to
     * bottom_out, bottom_out to bottom. The array holds the same Point3f objects as the fields.
     */
    private Point3f[] _lvert = null;
    /**
     * Scratch values reused across calls; in startEdit lp first holds the lower boundary corner,
     * and getTopAndBottom then overwrites it with candidate hits, so the offsets must be computed
     * first.
     */
    private Point3f lp = new Point3f();
    private Point3f up = new Point3f();
    private Vector3f tmp = new Vector3f();

    /**
     * Get the start edit point of the surface
     * @return The start edit point of the surface
     */
    public Point3f getVertexStartPoint() {
    	if(!_start){
    		return null;
    	}
    	// A copy is returned, so callers cannot move the stored start point.
    	return new Point3f(_location);
    }
    /**
     * Get the end edit point of the surface
     * @param toolevent The tool event
     * @return The end edit point of the surface
     */
    public Point3f getVertexEndPoint(v3dToolEvent toolevent) {
 	   // Applies the same step as edit but leaves _last_y alone. Example: last y 200, event y 190,
 	   // max length 4, z scale 0.5 gives move = 0.5 * (10 * 4) = 20 along _direction, so moving
 	   // the mouse up gives a positive move.
 	   v3dMouseEvent mouseEvent = (v3dMouseEvent) ((v3dPickingTool)toolevent.getTool()).getCurrentEvent();
   	   v3dInternalViewHelper viewHelper = (v3dInternalViewHelper)((v3dPickingTool)toolevent.getTool()).getView().getViewHelper();
   	   v3dShape shape = ((v3dPickingTool)toolevent.getTool()).getPickedShape();
  	      viewHelper.getViewCreator().getAllTransform(_allTF);
  	      _allTF.getScale(_zoom);
  	      float move = (float) _zoom.z * ((_last_y - mouseEvent.getY()) * shape.getMaxLength());
  	      _point.scaleAdd(move, _direction, _point);
  	      _getfinal = true;
  	      return new Point3f(_point);
    }
    private v3dGeomEditVector() {
        _location = new Point3f();
        // An alias, not a copy, so until startEdit both names refer to one point.
        _point = _location;
        _top = new Point3f();
        _bottom = new Point3f();
        _top_out = new Point3f();
        _bottom_out = new Point3f();
        _direction = new Vector3f();
        _plane_ofset = new float[6];
        _allTF = new Transform3D();
        _zoom = new Vector3d();

        _bg = createGraphic();
    }

    /**
     * Java3D copies coordinates into the geometry in this mode, so later changes to the shared
     * points show only when startEdit and edit write them again.
     */
    private BranchGroup createGraphic() {
        //create _lvert
        _lvert = new Point3f[]{_top, _top_out, _top_out, _location, _location, _bottom_out, _bottom_out, _bottom};
        
        Color3f red= new Color3f(1.0f, 0.0f, 0.0f);
        Color3f white = new Color3f(1.0f, 1.0f, 1.0f);
        Color3f blue = new Color3f(0.0f, 0.0f, 1.0f);
        Color3f green = new Color3f(0.0f, 1.0f, 0.0f);
        Color3f yellow = new Color3f(1.0f, 1.0f, 0.0f);
        
        // One colour per vertex of _lvert: green for the two outer segments, red from top_out to
        // the start, blue from the start to bottom_out.
        Color3f[] colors = {green, green, red, red, blue, blue, green, green}; //const colors
                
        _geoPoint = new PointArray(1, GeometryArray.COORDINATES);
        _geoPoint.setCapability(GeometryArray.ALLOW_INTERSECT);
        _geoPoint.setCapability(GeometryArray.ALLOW_COORDINATE_READ);
        // Write access has to be granted before the graph goes live so the marker point can be
        // moved afterwards.
        _geoPoint.setCapability(GeometryArray.ALLOW_COORDINATE_WRITE);
        Point3f[] verts = new Point3f[]{_point};
        _geoPoint.setCoordinates(0, verts);

        Appearance pointAAtt = new Appearance();
        ColoringAttributes colAtt = new ColoringAttributes(yellow, ColoringAttributes.FASTEST);
        pointAAtt.setColoringAttributes(colAtt);
        PointAttributes pa = new PointAttributes(5.0f, false);

        pointAAtt.setPointAttributes(pa);
        Shape3D sp = new Shape3D(_geoPoint, pointAAtt);
        // Neither marker shape is pickable, so the marker never shows up in picks.
        sp.setPickable(false);

        // create line using all verts
        int[] stripcount = new int[4];
        Arrays.fill(stripcount, 2);
        // Four strips of two vertices give the eight vertices declared.
        _geoLine = new LineStripArray(8, LineStripArray.COORDINATES | LineStripArray.COLOR_3, stripcount); //line not able to be pick
        _geoLine.setCapability(GeometryArray.ALLOW_COORDINATE_WRITE);
        _geoLine.setCapability(GeometryArray.ALLOW_INTERSECT);
        
        _geoLine.setCoordinates(0, _lvert);
        _geoLine.setColors(0, colors);

        Appearance vectorApp = new Appearance();
            
        Shape3D vector_line = new Shape3D(_geoLine, vectorApp);
        vector_line.setPickable(false);
        
        TransformGroup viewTrans = new TransformGroup();
        viewTrans.addChild(sp);
        viewTrans.addChild(vector_line);
        _bg = new BranchGroup();
        // Required so the live branch can later be removed from the Switch.
        _bg.setCapability(BranchGroup.ALLOW_DETACH);
        _bg.addChild(viewTrans);
        return _bg;
    }

    /**
     * Start edit geometry
     * @param toolevent
     * @param dir the direction that is perpendicular to the surface
     *
     */
    public  void startEdit(v3dToolEvent toolevent, Vector3f dir) {
        // A second start while editing is ignored, and the first vertex is kept.
        if (_start) {
        	return;
        }
        v3dMouseEvent mouseEvent = (v3dMouseEvent) ((v3dPickingTool)toolevent.getTool()).getCurrentEvent();
        
        _last_y = mouseEvent.getY();
        Point3f vert = ((v3dPickingTool) toolevent.getTool()).getClosestVertex();
        _location.set(vert);
        _point = vert;
        
        _direction.set(dir);
        v3dShape shape = ((v3dPickingTool) toolevent.getTool()).getPickedShape();
        shape.getBoundary(lp, up);
        // Example: a box from lp (0,0,0) to up (2,3,4) gives offsets -2, 0, -3, 0, -4, 0, so the
        // +x face holds x = 2 and the -x face holds x = 0.
        _plane_ofset[0] = -up.x;
        _plane_ofset[1] = up.x - (up.x - lp.x);
        _plane_ofset[2] = -up.y;
        _plane_ofset[3] = up.y - (up.y - lp.y);
        _plane_ofset[4] = -up.z;
        _plane_ofset[5] = up.z - (up.z - lp.z);
        // The exit on one side is found, then the direction is flipped for the other side and
        // flipped back so later moves keep the original sign.
        getTopAndBottom(_top_out);
        _direction.negate();
        getTopAndBottom(_bottom_out);
        _direction.negate();
        
        // The outer ends lie one shape max length from the start, along and against the direction.
        _top.scaleAdd(shape.getMaxLength(), _direction, _location);
        _bottom.scaleAdd(-shape.getMaxLength(), _direction, _location);

        _geoLine.setCoordinates(0, _lvert);
        _geoPoint.setCoordinate(0, _point);
        
        v3dInternalViewHelper viewHelper = (v3dInternalViewHelper) ((v3dPickingTool)toolevent.getTool()).getView().getViewHelper();
              
        // The shape's info must be an array whose first element is its Switch; the marker is added
        // there and shown through the child mask.
        attachAndDettach((Switch) ((Object[])shape.getInfo())[0], _bg, true);        	
        _getfinal = false;
        _start = true;
    }

    /**
     * Keeps in target the nearest point where the line location + t·direction meets a face plane,
     * counting only faces whose normal is within 90 degrees of the direction. Example: location
     * (1,1,1) in the box above with direction +x: the perpendicular faces give cos 0 and are
     * skipped, and the +x face gives t = -(-2 + 1) / 1 = 1, so target is (2,1,1).
     */
    private void getTopAndBottom(Point3f target) {
        float distance = 0;

        int setfirst = 1;
        for (int i = 0; i < 6; i++) {

            if ((_direction.angle(_normal[i]) * 180 / (float) Math.PI) > 90) // move direction vs normal
                continue; // if angel bigger than 90 degree, then ignore it

            float cos = _direction.dot(_normal[i]);

            
            if (cos != 0) {
                tmp.set(_location);
                // Solves normal·(location + t·direction) + offset = 0 for t.
                float t = -(_plane_ofset[i] + tmp.dot(_normal[i])) / cos; //check move to which direction

                tmp.set(_direction);
                tmp.scaleAdd(t, _location);
                lp.set(tmp);
                
                // The first face that qualifies sets the minimum; later faces replace it only when
                // strictly closer.
                if (setfirst == 1) {
                	distance = _location.distance(lp);
                	target.set(lp);
                	setfirst = 0;
                }else if(distance > _location.distance(lp)){
                	distance = _location.distance(lp);
                	target.set(lp);
                }
                
            }
        }
    }
    /**
     * Moves _point by the vertical travel since the last call unless getVertexEndPoint already
     * did, then refreshes the marker point, the Shape3D children of the shape's Switch and any
     * v3dScaleColor colours.
     */
    public void edit(v3dToolEvent toolevent) {
        if (!_start) return;
        
        v3dMouseEvent mouseEvent = (v3dMouseEvent) ((v3dPickingTool)toolevent.getTool()).getCurrentEvent();        
        v3dInternalViewHelper viewHelper = (v3dInternalViewHelper) ((v3dPickingTool)toolevent.getTool()).getView().getViewHelper();
        v3dShape shape = ((v3dPickingTool)toolevent.getTool()).getPickedShape();
              
        if (!_getfinal) {
        	 viewHelper.getViewCreator().getAllTransform(_allTF);
        	 _allTF.getScale(_zoom);

        	 float move = (float)_zoom.z * ((_last_y - mouseEvent.getY()) * shape.getMaxLength());
        	 // scaleAdd writes into the object from getClosestVertex, so the move lands in that
        	 // object.
        	 _point.scaleAdd(move, _direction, _point);        
             
        }
        Switch swt = (Switch) ((Object[])shape.getInfo())[0];
        _geoPoint.setCoordinate(0, _point);
        
        
        // Only Shape3D children are refreshed; other children, such as the marker's branch, are
        // skipped.
        for (int i = 0; i < swt.numChildren(); i++) {

         if (swt.getChild(i) instanceof Shape3D) {
              Shape3D shapeP = (Shape3D) swt.getChild(i);
              GeometryArray geo = (GeometryArray) shapeP.getGeometry();  
              // re-set the coordinate reference to refresh the geometry
              geo.setCoordRefFloat(((GeometryArray) shapeP.getGeometry()).getCoordRefFloat());

           }
       }
        // The colour is re-applied only for v3dScaleColor attributes.
        if (shape.getAttribute() instanceof v3dScaleColor) {
        	
        	((v3dScaleColor)shape.getAttribute()).setColor(shape.getAttribute().getColor());
        }
        
   	    _last_y = (mouseEvent).getY();

   	    _getfinal = false;
     }
    
    public void endEdit(v3dToolEvent toolevent) {
        if (!_start) return;
        
        v3dShape shape = ((v3dPickingTool)toolevent.getTool()).getPickedShape();
        v3dInternalViewHelper viewHelper = (v3dInternalViewHelper) ((v3dPickingTool)toolevent.getTool()).getView().getViewHelper();
        
        // The marker has to be removed while the shape is still picked, because the Switch comes
        // from that shape's info.
        attachAndDettach((Switch) ((Object[])shape.getInfo())[0], _bg, false);
        shape.setCoordRefFloat(shape.getCoordRefFloat());
        
        _point = _location;
        _getfinal = false;
        _start = false;    
    }

    /**
     * Acts only when the branch's live state differs from the request. True appends bg and sets
     * its mask bit so the Switch renders it; false expects bg to be the last child and removes
     * that index.
     */
    private void attachAndDettach(Switch swt, BranchGroup bg, boolean rule){
    	if (rule != bg.isLive() && swt != null) {
        if(rule){
    		BitSet mask = swt.getChildMask();
        	swt.addChild(bg);
        	mask.set(swt.numChildren()-1);
            swt.setChildMask(mask);           	
        }else{
        	BitSet mask = swt.getChildMask();
        	int childnum = swt.numChildren() - 1;
        	mask.set(childnum);
        	swt.removeChild(childnum);
        	swt.setChildMask(mask);
        }
    	}
        
    }
}
