/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.editor;

import java.util.EventObject;

/**
 * Sent to cgEditorBuilderListeners; the source is the editor builder.
 */
public class cgEditorBuilderEvent extends EventObject {
    public cgEditorBuilderEvent(Object source) {
        super(source);
    }
}
