/*
 * Declares the callback through which viewers and their adapters pass ViewerEvent objects.
 */
package com.torvatec.powerpick.viewer3D;

public interface ViewerEventListener {

    public void processViewerEvent(ViewerEvent e);
}
