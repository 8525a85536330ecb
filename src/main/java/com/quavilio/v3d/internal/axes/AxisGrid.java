/*
 * Draws the grid across one axis facet from the tick positions of its four bounding lines. The
 * geometry itself is built by a single AxisGridProxy: render() builds it under a Switch using the
 * grid settings' appearance, and update() refreshes it after tick positions change.
 */
package com.quavilio.v3d.internal.axes;

import javax.media.j3d.Switch;

/**
 * The rendered surface of the grid
 * 
 * 
 */
class AxisGrid
{
    private AxisFacet plane;

    /**
     * The same proxy is used by both render() and update(), so update() acts on the geometry that
     * render() created.
     */
    private AxisGridProxy proxy = new AxisGridProxy();

    public AxisGrid(AxisFacet plane)
    {
        this.plane = plane;
    }

    /**
     * Render the grid axis plane on the background
     */
    public void render(GridSettings setting, Switch gridsw)
    {
        AxisLine[] line = plane.getAxisLine();
        if (line.length != 4) return;
        // The four tick arrays are passed in the facet's line order, which the proxy relies on to
        // pair opposite edges.
        float[] c1 = line[0].getLineProxy().getTickPosition();
        float[] c2 = line[1].getLineProxy().getTickPosition();
        float[] c3 = line[2].getLineProxy().getTickPosition();
        float[] c4 = line[3].getLineProxy().getTickPosition();
        proxy.render(c1, c2, c3, c4, setting.getAppearance(), gridsw);
    }

    /**
     * Update the grid in the AxisGridProxy
     */
    public void update()
    {
        AxisLine[] line = plane.getAxisLine();
        if (line.length != 4) return;
        float[] c1 = line[0].getLineProxy().getTickPosition();
        float[] c2 = line[1].getLineProxy().getTickPosition();
        float[] c3 = line[2].getLineProxy().getTickPosition();
        float[] c4 = line[3].getLineProxy().getTickPosition();
        proxy.updateGeometry(c1, c2, c3, c4);
    }

}// AxisGrid class
