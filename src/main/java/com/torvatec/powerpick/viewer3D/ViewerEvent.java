package com.torvatec.powerpick.viewer3D;

public class ViewerEvent {

    public static final int SELECT_SHAPE = 5;
    public static final int DELETE_SHAPE = 6;
    public static final int SPEAK = 7;
    public static final int SYSTEMZ_STRECH = 8;
    public static final int ZSTRECH_DIALOG = 9;
    public static final int PICK_POINT = 10;
    public static final int SHOW_PROPERTY = 11;
    public static final int PICKER = 13;
    public static final int NO_TYPE = 99;
    /**
     * Starts at -1 in the constructor and is then always overwritten by the given id.
     */
    private int _id;
    /**
     * Stays 0 unless setUserID is called.
     */
    private int userId;
    private Object _parent;
    private Object _child;

    /**
     * Creates an event for communication between Viewers and their adaptors.
     */
    public ViewerEvent(Object parent, Object child, int id) {
        _id = -1;
        _parent = null;
        _child = null;

        _parent = parent;
        _child = child;

        _id = id;
    }

    /**
     * Returns the parent that casts this event.
     */
    public Object getParent() {
        return _parent;
    }

    /**
     * Returns the child of this event.
     */
    public Object getChild() {
        return _child;
    }

    /**
     * Returns the ID of this event.
     */
    public int getID() {
        return _id;
    }

    public int getUserID() {
        return userId;
    }

    public void setUserID(int id) {
        userId = id;
    }
}
