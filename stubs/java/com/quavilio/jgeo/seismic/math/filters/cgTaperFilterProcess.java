/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.math.filters;

/**
 * Pipeline step applying a cgTaperFilter to every trace while it is switched on.
 */
public class cgTaperFilterProcess {
    private cgTaperFilter filter = new cgTaperFilter();
    private boolean applied = false;

    public cgTaperFilterProcess() {
    }

    public void applyTaper(boolean b) {
        applied = b;
    }

    public boolean isApplied() {
        return applied;
    }

    public cgTaperFilter getTaperFilter() {
        return filter;
    }
}
