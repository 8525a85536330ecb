package com.quavilio.v3d.tool;

import com.quavilio.v3d.event.v3dToolListener;

import java.util.EventObject;

/**
 * This is the base class for all tools.<br>
 */
public abstract class v3dEventTool {

   /**
    * TimePickingTool sets this only while notifying listeners and clears it afterwards.
    */
   private EventObject _event = null;

   /**
    * Tools start enabled.
    */
   private boolean _enabled = true;

   /**
    * Modifier mask that event modifiers must equal exactly. It is 0 until a subclass sets one.
    */
   private int _modifier = 0;

   /**
    * Adds a new ToolListener into the internal list.
    * @param listener v3dToolListener
    */
   public abstract void addToolListener(v3dToolListener listener);

   /**
    * Removes a ToolListener from the internal list.
    * @param listener ToolListener
    */
   public abstract void removeToolListener(v3dToolListener listener);

   public int getModifier() {
      return _modifier;
   }

   public void setModifier(int modifier) {
      _modifier = modifier;
   }

   /**
    * Enables/Disables this event tool.
    */
   public void setEnabled(boolean enable) {
      _enabled = enable;
   }

   /**
    * Checks if this event tool is enable or not.
    */
   public boolean isEnabled() {
      return _enabled;
   }

   protected void setCurrentEvent(EventObject event) {
      _event = event;
   }

   /**
    * @return current EventObject.
    */
   public EventObject getCurrentEvent() {
      return _event;
   }

   /**
    * <ul>
    * <li>Clear data and any other objects created by this tool.
    * <li>Disable tool.
    * </ul>
    */
   public abstract void dispose();

}
