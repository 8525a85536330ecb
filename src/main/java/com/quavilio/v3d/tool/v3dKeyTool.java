package com.quavilio.v3d.tool;

import com.quavilio.v3d.event.v3dKeyEvent;
import com.quavilio.v3d.event.v3dToolEvent;
import com.quavilio.v3d.event.v3dToolListener;

import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

/**
 * This tool deals with the <code>KeyboardEvent</code>. User can pop up a 
 * customized dialog accroding to specific keyboard event (press or release
 * of a certain key together with the tool's modifier).
 * 
 * @see v3dEventDispatcher
 * @see v3dView#addKeyTool
 * @see v3dKeyEvent
 * 
 * 
 */
public class v3dKeyTool extends v3dEventTool {
    /**
     * a list to store the registered tool listeners
     */
    private ArrayList listeners = new ArrayList();
    /**
     * internal store the key code which to trigger the <code>KeyEvent<\code>
     * we provide a default key code <code>VK_U<\code>, if user don't
     * specify one
     */
    private int _keyCode = KeyEvent.VK_U;
    /**
     * internal store the dialog editor which used to do some editting work
     * by user, after the key event happened.
     * Since we see a <code>Dialog<\code> is more obsious as a editor, 
     * <code>Dialog<\code> needs to be passed.
     */
    private Dialog _editor = null;

    /**
     * Common use public constructor to just create this object.
     * 
     * @throws Exception
     */
    public v3dKeyTool() throws Exception {
    }

    /**
     * Sets a dialog editor for futher editting and the key code that
     * shows it.
     * @return no return.
     * @param dialog_editor_
     *            A dialog that used to do some editting work, after the key 
     *            event happened.
     * @param key_code
     *            A key code which triggers the <code>KeyEvent<\code>
     */
    public void setEditor(Dialog dialog_editor_, int key_code) {
        // There is no null check here, so passing null clears the editor, unlike the one-argument
        // overload.
        _keyCode = key_code;
        _editor = dialog_editor_;
    }

    /**
     * Sets a dialog editor for futher editting, keeping the current key
     * code. A null dialog is ignored.
     * 
     * @return no returns
     * @param dialog_editor_
     *            A dialog that used to do some editting work, after the key 
     *            event happened.
     */
    public void setEditor(Dialog dialog_editor_) throws Exception {
        // Because null is ignored, this overload can never clear the editor. setEditor(null,
        // getKeyCode()) does.
        if (dialog_editor_ == null)
            return;
        _editor = dialog_editor_;
    }

    /**
     * Attaches a listener object to the tool, notifying interested
     * <code>v3dToolListeners</code> of the tool's
     * <code>v3dToolEvent</code>s. Multiple listeners can be attaches
     * to a given tool.
     * 
     * @see v3dView#addKeyTool
     * @see v3dToolEvent
     * @see v3dToolListener#toolUpdated
     * @param to
     *            <code>v3dToolListener</code> object
     */
    @Override
    public void addToolListener(v3dToolListener to) {
        // Duplicates are kept, and each copy is notified separately.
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
     * Processes the key event and brings up the dialog editor.
     * 
     * @return no return.
     * @param event
     *            The processed <code>KeyEvent<\code> from a particular view
     */
    protected void keyPressed(v3dKeyEvent event) {
        //return when the key is not expected one
        if (event.getKeyCode() != _keyCode
                || (event.getModifiers() & getModifier()) == 0)
            return;
        //save current key event
        setCurrentEvent(event);
        //show dialog editor
        if (_editor != null)
            _editor.setVisible(true);
        //notify listener (key pressed)
        if (listeners.size() > 0)
            notifyToolListener(new v3dToolEvent(this, v3dToolEvent.KEY_PRESS));
        // The guard above needs a matching key code and at least one modifier bit shared with
        // getModifier(). A tool modifier of 0 therefore never fires. With a modal editor,
        // setVisible blocks until the dialog closes, so listeners hear of the press only
        // afterwards. The current event is cleared so it is visible only during those calls.
        setCurrentEvent(null);
    }

    /**
     * Get dialog editor which obtained from <code>setEditor<\code> methods.
     * 
     * @return <code>Dialog<\code> object 
     */
    public Dialog getEditor() {
        return _editor;
    }

    /**
     * Just store the <code>v3dKeyEvent<\code> and clear it again
     * 
     * @param event
     *            The processed <code>KeyEvent<\code> from a particular view
     */
    protected void keyTyped(v3dKeyEvent event) {
        // No editor or listener runs between these two calls, so a typed key leaves no lasting
        // state.
        setCurrentEvent(event);
        setCurrentEvent(null);
    }

    /**
     * Notify the listener that current key tool event has been triggered.
     * 
     * @param ke
     *            The processed <code>KeyEvent<\code> from a particular view
     */
    protected void keyReleased(v3dKeyEvent ke) {
        //return when the key is not expected one
        if (ke.getKeyCode() != _keyCode
                || (ke.getModifiers() & getModifier()) == 0)
            return;
        //save current key event
        setCurrentEvent(ke);
        //notify listeners (key released)
        if (listeners.size() > 0)
            notifyToolListener(new v3dToolEvent(this, v3dToolEvent.KEY_RELEASE));
        // Cleared so the event is exposed only while listeners run. The guard uses the same
        // key-and-modifier rule as keyPressed.
        setCurrentEvent(null);
    }

    /**
     * Get the relating key code fron key event
     * 
     * @return key code which triggers the key <code>KeyEvent<\code>
     */
    public int getKeyCode() {
        return _keyCode;
    }

    /**
     * Set the relating key code fron key event
     * @param key_code specify the key code which will trigger the 
     *               <ccode>KeyEvent<\code>
     * @return none.
     */
    public void setKeyCode(int key_code) {
        // Any int is accepted. It is compared as is with the event's key code, and the default is
        // VK_U.
        _keyCode = key_code;
    }

    /**
     * an internal mechanism to notify  the listener when the event occurs.
     */
    protected void notifyToolListener(v3dToolEvent to) {
        // Listeners are notified in registration order on the dispatching thread.
        for (int i = 0; i < listeners.size(); i++) {
            ((v3dToolListener) listeners.get(i)).toolUpdated(to);
        }
    }

    /**
     * dispose the editor and release the listeners
     * @return none
     */
    @Override
    public void dispose() {
        // After dispose listeners is null, so adding a listener or a matching key press throws
        // NullPointerException.
        if (_editor != null)
            _editor.dispose();
        _editor = null;
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
    }

}
