package com.quavilio.v3d.tool;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * This interface should be implemented by any class wants to listen to the
 * mouse inputs from {@link com.quavilio.v3d.v3dView}.
 * 
 */
public interface MouseActionListener extends MouseListener, MouseMotionListener {
}
