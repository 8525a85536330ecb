package com.quavilio.v3d.tool;

import com.quavilio.v3d.v3dView;

/**
 * This is the base class for all event dispatch tools such as mouse or
 * keyboard.<br>
 * The concrete class must implement all abstract methods of this interface.
 */
public interface v3dEventDispatcher {

   /**
    * Attaches the specific view with the event tool.
    * Subclass needs to implement this method for an event dispatcher
    * works with its specific {@link com.quavilio.v3d.v3dView}  instance.
    */
   public void attachView(v3dView viewer);

   /**
    * Detaches the specific view from the event tool.
    * Subclass needs to implement this method for a event dispatcher
    * works with its specific {@link com.quavilio.v3d.v3dView} instance.
    */
   public void detachView(v3dView viewer);

   /**
    * Adds a new v3dEventTool into the dispatcher.
    */
   public void addEventTool(v3dEventTool eventTool);

   /**
    * Removes a v3dEventTool from the dispatcher.
    *
    */
   public void removeEventTool(v3dEventTool eventTool);

   /**
    * Releases what the dispatcher holds. Each implementation decides what this clears for attached
    * views and tools.
    */
   public void dispose();

}
