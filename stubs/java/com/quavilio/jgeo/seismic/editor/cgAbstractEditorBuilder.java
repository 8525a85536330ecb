/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.editor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Builds the content of a cgSeismicEditor: getComponent is shown in the dialog, apply writes the
 * edits back, reset shows the current values again.
 */
public abstract class cgAbstractEditorBuilder {
    private List<cgEditorBuilderListener> listeners = new ArrayList<cgEditorBuilderListener>();

    public void addEditorBuilderListener(cgEditorBuilderListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeEditorBuilderListener(cgEditorBuilderListener l) {
        listeners.remove(l);
    }

    /** Called by the editor when it closes. */
    public void fireCloseEditor() {
        cgEditorBuilderEvent e = new cgEditorBuilderEvent(this);
        for (cgEditorBuilderListener l : new ArrayList<cgEditorBuilderListener>(listeners)) {
            l.closeEditor(e);
        }
    }

    public abstract JComponent getComponent();

    /** Writes the edited values back. */
    public abstract void apply();

    /** Shows the current values. */
    public abstract void reset();
}
