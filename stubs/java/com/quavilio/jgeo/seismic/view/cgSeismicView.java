/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.view;

import com.quavilio.jgeo.seismic.editor.cgSeismicEditor;
import com.quavilio.jgeo.seismic.editor.viewimage.cgPipelineEditorBuilder;
import com.quavilio.jgeo.seismic.pipeline.cgDataSelector;
import com.quavilio.jgeo.seismic.pipeline.cgPipeline;
import com.quavilio.jgeo.seismic.pipeline.cgSeismicPipeline;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * The seismic display: pipelines drawn in a main view (the first one sets the model extent, the
 * others are drawn over it), overlays, zoom, scrolling, and an editor per pipeline plus an
 * annotation editor, reachable from a popup menu (right button) and getMenu.
 */
public class cgSeismicView extends cgBaseSeismicView {
    private Map<cgPipeline, cgSeismicEditor> pipelineEditors = new HashMap<cgPipeline, cgSeismicEditor>();
    private cgSeismicEditor annotationEditor;
    private boolean popupMenuEnabled = true;
    private JPopupMenu popupMenu;

    public cgSeismicView() {
        super();
    }

    public cgSeismicView(cgPipeline p) {
        this();
        addPipelineInternal(p);
    }

    public void addPipeline(cgSeismicPipeline p) {
        addPipelineInternal(p);
    }

    public void removePipeline(cgSeismicPipeline p) {
        removePipelineInternal(p);
        pipelineEditors.remove(p);
    }

    /**
     * Model point under the view pixel (x, y): x is the primary key (trace number) of the first
     * pipeline's data selector, y the sample value. null outside the data.
     */
    public Point2D.Double screenToModel(int x, int y) {
        Point2D v = deviceToVirtual(x, y);
        if (v == null || !getModelLimits().contains(v)) {
            return null;
        }
        cgPipeline p = getPipeline();
        double px = v.getX();
        if (p != null) {
            cgDataSelector s = p.getDataSelector();
            px = s.getPrimaryKeyStart() + (v.getX() - 1) * s.getPrimaryKeyStep();
        }
        return new Point2D.Double(px, v.getY());
    }

    /** Sets the zoom factors (1 = the transformation's own scales). */
    public void scaleTo(float zx, float zy) {
        setZoom(zx, zy);
    }

    public void setDirtyMark(boolean b) {
        mainView.setDirtyMark(b);
        repaint();
    }

    /** Size in pixels of the whole display (for export). */
    public Dimension getExportSize() {
        return getLimits();
    }

    /** The preferred size of the view. */
    public void setLimits(int w, int h) {
        setPreferredSize(new Dimension(w, h));
        revalidate();
    }

    // ---- editors ----

    private Frame owner() {
        return JOptionPane.getFrameForComponent(this);
    }

    public cgSeismicEditor getPipelineEditor(cgSeismicPipeline p) {
        return editorFor(p);
    }

    public cgSeismicEditor getPipelineEditor(int i) {
        if (i < 0 || i >= pipelines.size()) {
            return null;
        }
        return editorFor(pipelines.get(i));
    }

    private cgSeismicEditor editorFor(cgPipeline p) {
        if (p == null) {
            return null;
        }
        cgSeismicEditor e = pipelineEditors.get(p);
        if (e == null && p instanceof cgSeismicPipeline) {
            e = new cgSeismicEditor(owner(), p.getName(),
               new cgPipelineEditorBuilder((cgSeismicPipeline)p, this));
            pipelineEditors.put(p, e);
        }
        return e;
    }

    public void setPipelineEditor(cgSeismicPipeline p, cgSeismicEditor e) {
        pipelineEditors.put(p, e);
    }

    public cgSeismicEditor getAnnotationEditor() {
        if (annotationEditor == null) {
            annotationEditor = new cgSeismicEditor(owner(), "Annotation",
               new cgAnnotationEditorBuilder(this));
        }
        return annotationEditor;
    }

    public void setAnnotationEditor(cgSeismicEditor e) {
        annotationEditor = e;
    }

    // ---- menus ----

    public void setPopupMenuEnabled(boolean b) {
        popupMenuEnabled = b;
    }

    private void showEditor(cgSeismicEditor e) {
        if (e == null) {
            return;
        }
        if (e.getWidth() < 50) {
            e.setSize(300, 500);
        }
        e.setLocationRelativeTo(this);
        e.setVisible(true);
    }

    private JMenuItem[] menuItems() {
        JMenuItem pipe = new JMenuItem("Display Control...");
        pipe.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showEditor(getPipelineEditor(0));
            }
        });
        JMenuItem ann = new JMenuItem("Annotation...");
        ann.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showEditor(getAnnotationEditor());
            }
        });
        return new JMenuItem[] {pipe, ann};
    }

    public JPopupMenu getPopupMenu() {
        if (popupMenu == null) {
            popupMenu = new JPopupMenu();
            for (JMenuItem i : menuItems()) {
                popupMenu.add(i);
            }
        }
        return popupMenu;
    }

    /** A menu with the editors, for a menu bar. */
    public JMenu getMenu() {
        JMenu m = new JMenu("Seismic");
        for (JMenuItem i : menuItems()) {
            m.add(i);
        }
        return m;
    }

    protected void processMouseEvent(MouseEvent e) {
        super.processMouseEvent(e);
        if (popupMenuEnabled && e.isPopupTrigger() && !e.isConsumed()) {
            getPopupMenu().show(this, e.getX(), e.getY());
        }
    }
}
