package com.quavilio.v3d.tool;

import com.quavilio.v3d.internal.v3dInternalViewHelper;
import com.quavilio.v3d.model.v3dQuadSurface;
import com.quavilio.v3d.model.v3dSurfaceBase;
import com.quavilio.v3d.model.v3dLineBase;
import com.quavilio.v3d.v3dView;
import com.sun.j3d.utils.picking.PickCanvas;
import com.sun.j3d.utils.picking.PickIntersection;
import com.sun.j3d.utils.picking.PickResult;
import com.sun.j3d.utils.picking.PickTool;

import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Bounds;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Switch;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

/**
 * <p/>
 * Title: v3dIntersect.
 * This class is used for intersect with user defined shape or object.
 * Return which shape or object(s) hits with a given coordinate.
 * <p/>
 *
 */

class v3dIntersect {

   /**
    * Every pick method resets location, mode and tolerance on this shared canvas.
    */
   private PickCanvas pickScene = null;

   /**
    * Result of the last pick, kept between calls for pickSwitch.
    */
   private Switch pickedSwitch = null;

   /**
    * Scratch centre used for bounding-sphere checks.
    */
   private Point3d center = new Point3d();

   /**
    * Set only by intersectAllShape. It keeps an earlier value when a pick gives a null array or a
    * single hit.
    */
   private Switch lineObject;

   private Switch quadObject;

   public v3dIntersect(v3dView viewer) {
      v3dInternalViewHelper helper = (v3dInternalViewHelper) viewer.getViewHelper();
      BranchGroup scene = helper.getViewCreator().getTopScene();
      pickScene = new PickCanvas(helper.getCanvas3D(), scene);
   }

   /**
    * Intersect with any object that have user data set based on their type.
    *
    * @param x    the x-coordinate of the mouse position.
    * @param y    the y-coordinate of the mouse position.
    * @param type the kind of object to pick.
    * @return the Java3D Switch node picked.
    */
   protected Switch pickObject(int x, int y, int type) {
      pickScene.setShapeLocation(x, y);
      pickScene.setMode(PickTool.GEOMETRY_INTERSECT_INFO);
      // Hits within 2 pixels of the mouse count.
      pickScene.setTolerance(2.0f);

      PickResult[] results = pickScene.pickAll();

      if (results == null || results.length == 0) {
         return null;
      }
      for (int i = 0; i < results.length; i++) {
         pickedSwitch = (Switch) results[i].getNode(PickResult.SWITCH);
         // Type 1 accepts v3dLineBase user data and types 2 to 4 accept v3dSurfaceBase. Any other type returns
         // null.
         if (type == 1 &&
            pickedSwitch.getUserData() instanceof v3dLineBase) {
            break; // find the cross ruler
         } else if ((type == 2 ||
            type == 3 ||
            type == 4) &&
            pickedSwitch.getUserData() instanceof v3dSurfaceBase) {
            break; // find the top surface
         } else {
            // Cleared so that a search with no match returns null.
            pickedSwitch = null;
         }
      }
      return pickedSwitch;
   }

   /**
    * Intersect with any object that have user data set.
    *
    * @param x the x-coordinate of the mouse position.
    * @param y the y-coordinate of the mouse position.
    * @return the Java3D Switch node intersected.
    */
   protected Switch pickObject(int x, int y) {
      pickScene.setShapeLocation(x, y);
      pickScene.setMode(PickTool.GEOMETRY_INTERSECT_INFO);
      pickScene.setTolerance(2.0f);

      PickResult result = pickScene.pickClosest();

      if (result != null) {
         result.setFirstIntersectOnly(true);
            pickedSwitch = (Switch) result.getNode(PickResult.SWITCH);
         return pickedSwitch;
      }
      return null;

   }

   /**
    * Intersect with the closest object.
    *
    * @param x
    * @param y
    * @param coor
    * @return true if intersected.
    */
   protected boolean intersectShape3D(int x, int y, Point3f coor) {
      pickScene.setShapeLocation(x, y);
      pickScene.setMode(PickTool.GEOMETRY_INTERSECT_INFO);
      pickScene.setTolerance(2.0f);

      PickResult result = pickScene.pickClosest();
      // Any exception reports no hit, though pickedSwitch may already be updated.
      try {
         if (result == null) {
            return false;
         }
         result.setFirstIntersectOnly(true);
         pickedSwitch = (Switch)result.getNode(PickResult.SWITCH);
         PickIntersection interResult =
            result.getClosestIntersection(pickScene.getStartPosition());
         coor.set(interResult.getPointCoordinates());
      }
      catch (Exception e) {
         return false;
      }
      return true;
   }

   /**
    * Intersect with both 2D line and surface object
    *
    * @param x
    * @param y
    * @param coor
    * @return true if intersected.
    */
   protected boolean intersectHorizontalShape(int x, int y, Point3f coor) {
      pickScene.setShapeLocation(x, y);
      pickScene.setMode(PickTool.GEOMETRY_INTERSECT_INFO);
      pickScene.setTolerance(2.0f);
      PickResult[] result = pickScene.pickAllSorted();

      // A null or empty result leaves pickedSwitch unchanged.
      if (result == null) {
         return false;
      } else if (result.length == 0) {
         return false;
      }
                // The point always comes from the nearest hit.
                PickIntersection interResult =
              result[0].getClosestIntersection(pickScene.getStartPosition());
      coor.set(interResult.getPointCoordinates());
      // With one hit pickedSwitch is unchanged. With more, the second hit is used unless the first
      // hit's bounds centre has z below -1.
      if(result.length > 1){
       pickedSwitch = (Switch)result[1].getNode(PickResult.SWITCH);
       ((BoundingSphere)result[0].getNode(PickResult.SWITCH).getBounds()).getCenter(center);
       if (center.z < -1.0){
	   pickedSwitch = (Switch)result[0].getNode(PickResult.SWITCH);   
	   }
      }	      
      return true;
   }

  /**
    * Intersect with both 2D line and 3D object
    * @param x
    * @param y
    * @param coor
    * @return true if intersected.
    */
   protected boolean intersectAllShape(int x, int y, Point3f coor, boolean pickSeed) {
      pickScene.setShapeLocation(x, y);
      pickScene.setMode(PickTool.GEOMETRY_INTERSECT_INFO);
      // Uses a wider 5-pixel tolerance than the other picks.
      pickScene.setTolerance(5.0f);
      PickResult[] result = pickScene.pickAllSorted();

      if (result == null) {
         return false;
      } else if (result.length == 0) {
           lineObject = null;
           quadObject = null;
           pickedSwitch = null;

         return false;
      }
      PickIntersection interResult =
         result[0].getClosestIntersection(pickScene.getStartPosition());
      coor.set(interResult.getPointCoordinates());
      // Every hit is visited in order. lineObject ends as the last hit if that is v3dLineBase and null
      // otherwise. quadObject keeps the last match, or its earlier value if nothing matches.
      if (result.length > 1) {
         int counter = 0;
         while (counter < result.length){
        	 pickedSwitch = (Switch)result[counter].getNode(PickResult.SWITCH);
        		  
        	 if (pickedSwitch.getUserData() instanceof v3dLineBase ){
        		 lineObject = pickedSwitch;
        	 }else{
        		 lineObject = null;
        	     Bounds b = pickedSwitch.getBounds();
        	     ((BoundingSphere)b).getCenter(center);

        	     // A quad needs v3dQuadSurface user data and a bounds centre with z below -1.
        	     if (pickedSwitch.getUserData() instanceof v3dQuadSurface && center.z < -1.0){
        		       quadObject = pickedSwitch;
        		       // With pickSeed, the returned point moves to the hit on this quad.
        		       if (pickSeed) {
        		    	   interResult = result[counter].getClosestIntersection(pickScene.getStartPosition());
        		    	   coor.set(interResult.getPointCoordinates());
        		       }
        		    		
        	     }
        	   }
        	 
        	 counter++;
             }                
      }
      return true;
   }

   /**
    * return the line Object intersected
    */
   protected  Switch getLineObject(){
	   return lineObject;
	     
   }

   protected  Switch getQuadObject(){
	   return quadObject;
   }

   /**
    * Return directly pickedSwitch without doing any picking.
    */
   protected Switch pickSwitch() {
      // Does no picking.
      return pickedSwitch;
   }
}
