/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.editor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modeless dialog showing an editor builder with Apply and Close buttons. Closing tells the
 * builder's cgEditorBuilderListeners.
 */
public class cgSeismicEditor extends JDialog {
    private cgAbstractEditorBuilder builder;

    public cgSeismicEditor(Frame f, cgAbstractEditorBuilder b) {
        this(f, "Seismic Editor", b);
    }

    public cgSeismicEditor(Frame f, String t, cgAbstractEditorBuilder b) {
        super(f, t, false);
        builder = b;
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton apply = new JButton("Apply");
        JButton close = new JButton("Close");
        buttons.add(apply);
        buttons.add(close);
        getContentPane().add(buttons, BorderLayout.SOUTH);

        apply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                builder.apply();
            }
        });
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                builder.fireCloseEditor();
            }
        });
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                builder.fireCloseEditor();
            }
        });
        // a builder may be shared by several editors: take its content when shown
        addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                attachBuilder();
                builder.reset();
            }
        });
        attachBuilder();
        pack();
    }

    private void attachBuilder() {
        if (builder.getComponent().getParent() != getContentPane()) {
            getContentPane().add(builder.getComponent(), BorderLayout.CENTER);
            validate();
        }
    }

    public cgAbstractEditorBuilder getBuilder() {
        return builder;
    }
}
