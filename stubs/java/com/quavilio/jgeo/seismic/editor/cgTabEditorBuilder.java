/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.editor;

import com.quavilio.jgeo.seismic.math.editor.cgTaperFilterPanel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * Builder whose pages sit in a JTabbedPane. After apply its Listeners get updateEditorBuilder.
 */
public class cgTabEditorBuilder extends cgAbstractEditorBuilder {
    /** Told after the user applied the edits. */
    public interface Listener {
        void updateEditorBuilder();
    }

    private JTabbedPane panels = new JTabbedPane();
    private List<Listener> tabListeners = new ArrayList<Listener>();

    public JTabbedPane getPanels() {
        return panels;
    }

    public void addListener(Listener l) {
        if (!tabListeners.contains(l)) {
            tabListeners.add(l);
        }
    }

    public void removeListener(Listener l) {
        tabListeners.remove(l);
    }

    protected void fireUpdateEditorBuilder() {
        for (Listener l : new ArrayList<Listener>(tabListeners)) {
            l.updateEditorBuilder();
        }
    }

    public JComponent getComponent() {
        return panels;
    }

    /** Commits the pages this class knows (filter panels added by callers). */
    protected void commitPages() {
        for (Component c : panels.getComponents()) {
            if (c instanceof cgTaperFilterPanel) {
                ((cgTaperFilterPanel)c).commit();
            }
        }
    }

    public void apply() {
        commitPages();
        fireUpdateEditorBuilder();
    }

    public void reset() {
        for (Component c : panels.getComponents()) {
            if (c instanceof cgTaperFilterPanel) {
                ((cgTaperFilterPanel)c).reset();
            }
        }
    }
}
