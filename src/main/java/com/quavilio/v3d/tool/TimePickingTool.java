/*
 * Turns presses, drags, releases and moves of one configured mouse button into tool events for
 * registered listeners, and keeps the shape under the cursor selected. A v3dIntersect built from
 * the attached v3dView does the scene picking, writing the hit coordinates into _pickedPoint,
 * while the pick methods swap the selection from the old shape to the new one. Each handler stores
 * the triggering event before notifying listeners and clears it afterwards, so listeners can read
 * it only during notification. A view must be supplied through the view constructor or setView
 * before presses arrive, because mousePressed reads its view helper.
 */
package com.quavilio.v3d.tool;

import com.quavilio.v3d.event.v3dMouseEvent;
import com.quavilio.v3d.event.v3dToolEvent;
import com.quavilio.v3d.internal.v3dInternalViewHelper;
import com.quavilio.v3d.model.v3dShape;
import com.quavilio.v3d.model.v3dLineBase;
import com.quavilio.v3d.v3dView;

import java.awt.event.InputEvent;

import javax.media.j3d.Switch;
import javax.vecmath.Color4f;
import javax.vecmath.Point3f;

public class TimePickingTool extends v3dMouseTool {


	   /**
	    * Set by the view constructor or setView; mousePressed dereferences it, so it must be
	    * non-null once presses are handled.
	    */
	   protected v3dView _view = null;

	   /**
	    * One instance reused across picks: the intersect routines write into it, so a point
	    * returned by getPickedPoint changes on the next pick.
	    */
	   protected Point3f _pickedPoint = null;

	   /**
	    * The shape currently marked as picked; both pick methods deselect or recolour the previous
	    * one before replacing it.
	    */
	   protected v3dShape _pickedShape = null;

	   /**
	    * Null until a view is given, and in that state both pick methods clear the picked shape
	    * and return false.
	    */
	   private v3dIntersect _intersect = null;
	   
	   /**
	    * RGBA colour given to a picked v3dLineBase line.
	    */
	   private float[] highlight = { 1.0f, 0.0f, 0.0f, 1.0f}; //RGBA
	   
	   /**
	    * Colour captured from the first line that pickAllObject highlights, while this is still
	    * null, and written back to any v3dLineBase that later loses the pick.
	    */
	   private float[] orgColor = null;
	   
	   /**
	    * Passed to intersectAllShape; when true the hit point is taken from the matched quad
	    * instead of the nearest hit.
	    */
	   private boolean doSeed = false;

	   public TimePickingTool() {
	      super();
	      _pickedPoint = new Point3f();
	      // Handlers compare the event's modifiers for equality with this mask, so by default only
	      // right-button events with no other modifier are handled.
	      setModifier(InputEvent.BUTTON3_MASK);
	   }

	   public TimePickingTool(int mouseButton) {
	      super();
	      _pickedPoint = new Point3f();
	      setModifier(mouseButton);
	   }

	   /**
	    * Creates new TimePickingTool with the specific v3dView.
	    */
	   public TimePickingTool(v3dView view) {
	      // Chaining to the no-argument constructor sets the right-button default and the point
	      // buffer before the view is attached.
	      this();
	      _view = view;
	      _intersect = new v3dIntersect(_view);
	   }

	   /**
	    * Returns the closest point that was hit in object coordinate.
	    *
	    * @return the picked point.
	    *         <code>null</code> if the picking tool is disabled.
	    */
	   public Point3f getPickedPoint() {
	      if (!isEnabled()) {
	         return null;
	      }
	      return _pickedPoint;
	   }

	   /**
	    * Returns the picked shape.
	    *
	    * @return the picked shape.
	    *         <code>null</code> if the picking tool is disabled.
	    */
	   public v3dShape getPickedShape() {
	      if (!isEnabled()) {
	         return null;
	      }
	      return _pickedShape;
	   }

	   /**
	    * Sets the {@link com.quavilio.v3d.v3dView} for the picking tool.
	    */
	   public void setView(v3dView view) {
	      _view = view;
	      // A new v3dIntersect is needed because it binds to the view's canvas and top scene when
	      // constructed.
	      _intersect = new v3dIntersect(_view);
	   }

	   protected v3dView getView() {
	      return _view;
	   }

	   protected void mousePressed(v3dMouseEvent e) {
	      if (e.getEventModifiers() == getModifier() && isEnabled()) {
	         // Presses are ignored while the view helper reports drawing in progress, and the
	         // current selection is left unchanged.
	         if ((((v3dInternalViewHelper)_view.getViewHelper())).isDrawing()) {
	            return; // not support picking while drawing line
	         }
	         // The event is stored before picking so listeners called inside can read it; it is
	         // cleared afterwards on every path, ignored presses included.
	         setCurrentEvent(e);
	         if (pickObject(e)) {
	            if (listeners.size() > 0) {
	               notifyToolListener(new v3dToolEvent(this, v3dToolEvent.MOUSE_PRESS));
	            }
	         } // end pick
	      } // valid mouse button pressed
	      setCurrentEvent(null);
	   }

	   /**
	    * Returns true only when the switch chosen by intersectHorizontalShape carries a non-null
	    * shape as user data. Example: A selected, click over B's switch: A is deselected, B
	    * becomes picked and selected. If intersectHorizontalShape finds nothing, the previous
	    * shape stays picked and the method still returns true.
	    */
	   protected boolean pickObject(v3dMouseEvent e) {
	      int x;
	      int y;
	      if (_intersect != null) {
	         x = e.getPoint().x;
	         y = e.getPoint().y;

	         if (_intersect.intersectHorizontalShape(x, y, _pickedPoint)) {
	            Switch value = _intersect.pickSwitch();
	            // No switch at all: the old shape is deselected and dropped so nothing stays
	            // marked.
	            if (value == null) {
	               if (_pickedShape != null) {
	                  _pickedShape.setSelected(false);
	               }
	               _pickedShape = null;
	               return false;
	            }
	            if (_pickedShape != (v3dShape) value.getUserData() && _pickedShape != null) {
	               /*
	         * if another shape picked, then deselect the old one before
	         * choosing the new one
	         */
	               _pickedShape.setSelected(false);
	            }
	            // User data must be a v3dShape or null here; any other type throws
	            // ClassCastException.
	            _pickedShape = (v3dShape) (value.getUserData());

	            // A switch without user data reports no hit; the old shape was already deselected
	            // above, since it differed from null.
	            if (_pickedShape == null) {
	               return false;
	            } else {
	               _pickedShape.setSelected(true);
	            }
	         } // end intersect
	      } // end if intersect != null
	      else {
	         _pickedShape = null;
	         return false;
	      }
	      return true;
	   }

	   /**
	    * Intersect with both 2D line and 3D object
	    * @param e
	    * @return
	    */
	   protected boolean pickAllObject(v3dMouseEvent e) {
	      int x;
	      int y;
	      if (_intersect != null) {
	         x = e.getPoint().x;
	         y = e.getPoint().y;

	         // Lines show the pick by having their first colour painted with highlight, while
	         // other shapes use setSelected. When intersectAllShape returns false, nothing changes
	         // and the method still returns true.
	         if (_intersect.intersectAllShape(x, y, _pickedPoint, doSeed)) {
	            // The quad branch is tested first, so a matching quad wins even when a line was
	            // also hit.
	            if (_intersect.getQuadObject()!= null ) {
	            if (_pickedShape instanceof v3dLineBase ) {
	            	Color4f color = _pickedShape.getAttribute().getColor()[0];
	            	color.set(orgColor);
	                _pickedShape.getAttribute().setColor(0, color);
	            }
	            else if (_pickedShape != null ) {
	               _pickedShape.setSelected(false);       	
	            }
	                 // the associate v3dShape object of the quad
	               _pickedShape = (v3dShape) (_intersect.getQuadObject().getUserData());
	               if (_pickedShape != null )
	               _pickedShape.setSelected(true);
	         
	               } else if (_intersect.getLineObject() != null) {
	                   if (_pickedShape instanceof v3dLineBase ) {
		            	Color4f color = _pickedShape.getAttribute().getColor()[0];
		            	color.set(orgColor);
		                _pickedShape.getAttribute().setColor(0, color);
	                   } else if (_pickedShape != null ) {
	                        _pickedShape.setSelected(false);
	                   }

	                   _pickedShape = (v3dShape) (_intersect.getLineObject().getUserData());
	                   
	                   if (_pickedShape != null) {
	                	   // Only the first highlighted line's colour is captured; later restores
	                	   // reuse that same value for every line.
	                	   if (orgColor == null) {
	                		   orgColor = new float[4];
	                		   _pickedShape.getAttribute().getColor()[0].get(orgColor);
	                	   }
	                	   // The Color4f obtained from getColor is modified and then handed back
	                	   // through setColor at index 0.
	                	   Color4f color = _pickedShape.getAttribute().getColor()[0];
	                	   color.set(highlight);
	                       _pickedShape.getAttribute().setColor(0, color);
	                   }

	               } else {
	                   // Neither a quad nor a line was found: the old shape is restored or
	                   // deselected, cleared, and no pick is reported.
	                   if (_pickedShape instanceof v3dLineBase) {
		            	Color4f color = _pickedShape.getAttribute().getColor()[0];
		            	color.set(orgColor);
		                _pickedShape.getAttribute().setColor(0, color);
	                   } else if (_pickedShape != null ) {
	                        _pickedShape.setSelected(false);

	                   }
	                   _pickedShape = null;
	                   return false;
	               
	            }
	            
	         } // end intersect
	      } // end if intersect != null
	      else {
	         _pickedShape = null;
	         return false;
	      }
	      return true;
	   }

	   protected void mouseReleased(v3dMouseEvent e) {
	      // Releases and drags are reported only while a shape is picked, so a press that picked
	      // nothing suppresses both.
	      if (e.getEventModifiers() == getModifier() && _pickedShape != null && isEnabled()) {
	         setCurrentEvent(e);
	         if (listeners.size() > 0) {
	            notifyToolListener(new v3dToolEvent(this, v3dToolEvent.MOUSE_RELEASE));
	         }
	         setCurrentEvent(null);
	      }
	   }

	   protected void mouseDragged(v3dMouseEvent e) {
	      if (e.getEventModifiers() == getModifier() && _pickedShape != null && isEnabled()) {
	         setCurrentEvent(e);
	         // Each drag position is re-picked, so the selection follows the cursor and a drag
	         // event fires only while a shape is still found.
	         if (pickObject(e)) {
	            if (listeners.size() > 0) {
	               notifyToolListener(new v3dToolEvent(this, v3dToolEvent.MOUSE_DRAG));
	            }
	         } // end pick
	         setCurrentEvent(null);
	      } // end valid mouse button dragged
	   }

	   protected void mouseMoved(v3dMouseEvent e) {
	      // Moves are forwarded without any picking, so listeners get only the current event.
	      if (e.getEventModifiers() == getModifier() && isEnabled()) {
	         setCurrentEvent(e);
	         if (listeners.size() > 0) {
	            notifyToolListener(new v3dToolEvent(this, v3dToolEvent.MOUSE_MOVE));
	         }
	         setCurrentEvent(null);
	      }
	   }
	   
	   
	   /*
	    * similar with getPickedShape()
	    */
	    public v3dShape getSelectedShape() {
	       if (!isEnabled()) {
	          return null;
	       }
	       return _pickedShape;
	    }
	    
	    
	    public void enablePickingSeed(boolean on) {
	    	// Takes effect on the next pickAllObject call.
	    	doSeed = on;
	    }

	    
	   public void dispose() {
	      // The picked shape's selection or colour is left as it is; _intersect is not cleared
	      // here.
	      _pickedPoint = null;
	      _pickedShape = null;
	      _view = null;
	      super.dispose();
	   }



}
