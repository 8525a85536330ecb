/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.editor;

/**
 * Told when an editor showing the builder is closed.
 */
public interface cgEditorBuilderListener {
    void closeEditor(cgEditorBuilderEvent e);
}
