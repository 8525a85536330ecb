package com.quavilio.v3d.tool;

import com.quavilio.v3d.event.v3dMouseEvent;
import com.quavilio.v3d.event.v3dToolEvent;
import com.quavilio.v3d.event.v3dToolListener;

import java.util.ArrayList;

/**
 * This is the base class for all tools that interact with the user using the
 * mouse. Mouse tools are typically combined into one of the constants defined
 * for button 1, button 2, or button 3 of the mouse, using the modifier
 * constants defined in v3dMouseTool ( much like the MouseListener objects in
 * Java 1.1), which specify the type of mouse click for which the given tool
 * should be active.
 * 
 */
public abstract class v3dMouseTool extends v3dEventTool {
    /**
     * detailed actions notifiers of <code>MouseToolEvent</code>
     */
    protected ArrayList listeners = new ArrayList();
    /**
     * Masks are combined by adding, as v3dPickingTool does: SHIFT_MASK + BUTTON1_MASK = 8 + 1 = 9.
     * Subclasses compare the sum with == against the event's modifiers, so it must match exactly.
     */
    public static final int BUTTON1_MASK = 1;
    public static final int BUTTON2_MASK = 50;
    public static final int BUTTON3_MASK = 4;
    public static final int SHIFT_MASK = 8;
    public static final int CTRL_MASK = 16;
    public static final int ALT_MASK = 34;

    /**
     * finalize allocated memory manually
     */
    @Override
    public void dispose() {
       // After dispose listeners is null. addToolListener, removeToolListener and
       // notifyToolListener then throw NullPointerException, and so does any subclass handler that
       // reads listeners.size() without a null check.
       if (listeners != null) {
           listeners.clear();
           listeners = null;
       }
   }

    /**
     * Attaches a listener object to the tool, notifying interested
     *  <code>v3dToolListeners</code> of the tool's
     * <code>v3dToolEvents</code>. Multiple listeners can be attaches
     * to a given tool.
     * 
     * @see v3dView#addMouseTool(v3dMouseTool, int)
     * @see v3dToolEvent
     * @see v3dToolListener#toolUpdated
     */
    @Override
    public void addToolListener(v3dToolListener to) {
        // Duplicates are kept and notified once per copy.
        listeners.add(to);
    }

    /**
     * Removes a listener object from the tool.
     */
    @Override
    public void removeToolListener(v3dToolListener to) {
        listeners.remove(to);
    }

    /**
     * Implements Java 1.1 <code>mouseClicked()</code> to execute the tool
     * when the mouse is clicked within the view window.
     */
    protected void mouseClicked(v3dMouseEvent e) {
    }

    /**
     * Implement Java 1.1 <code>mouseEntered()</code> to trigger
     * appropriate listeners when the mouse enters the view window.
     */
    protected void mouseEntered(v3dMouseEvent e) {
    }

    /**
     * Implements Java 1.1 <code>mouseExited()</code> to trigger
     * appropriate listeners when the mouse exits the view
     * window.
     */
    protected void mouseExited(v3dMouseEvent e) {
    }

    /**
     * Implements Java 1.1 <code>mousePressed()</code> to trigger
     * appropriate listeners when the mouse button is pressed within
     * the view window.
     */
    protected void mousePressed(v3dMouseEvent e) {
    }

    /**
     * Implements Java 1.1 <code>mouseReleased()</code> to execute
     * the tool when the mouse is released within the view window.
     */
    protected void mouseReleased(v3dMouseEvent e) {
    }

    /**
     * Implements Java 1.1 <code>mouseMoved()</code> to to trigger
     * appropriate listeners when the mouse is moved within the view
     * window.
     */
    protected void mouseMoved(v3dMouseEvent e) {
    }

    /**
     * Implements Java 1.1 <code>mouseDragged()</code> to execute the
     * tool when the mouse is dragged within the view window.
     */
    protected void mouseDragged(v3dMouseEvent e) {
    }

    /**
     * An internal notification mechnism to notify interested
     *  <code>v3dToolListeners</code> of the tool's
     * <code>v3dToolEvents</code>.
     */
    protected void notifyToolListener(v3dToolEvent to) {
        // Listeners are notified in registration order. The handlers above are empty, so
        // subclasses override only the events they use.
        for (int i = 0; i < listeners.size(); i++) {
            ((v3dToolListener) listeners.get(i)).toolUpdated(to);
        }
    }

}
