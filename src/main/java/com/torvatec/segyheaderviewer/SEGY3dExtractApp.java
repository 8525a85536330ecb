/*
 * Application object for the 3D pick extraction window. It installs a SEGY3dExtractPanel for the
 * given SEGY file as its control panel and wires the panel's Close button to closeWindow.
 * closeWindow calls exit, then disposes the panel and the Frame that contains it.
 */
package com.torvatec.segyheaderviewer;

import com.torvatec.gui.framework.App;
import com.torvatec.gui.framework.AppControlPanel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public
class SEGY3dExtractApp extends App {

    public
    SEGY3dExtractApp(String name, String segyFileName) {
        super(name);
        init(segyFileName);
    }

    public
    void closeWindow() {
        exit();

        AppControlPanel controlPanel = getControlPanel();
        // getFrameForComponent finds the Frame that holds the panel, so the whole window is
        // disposed and not just the panel.
        Frame f = JOptionPane.getFrameForComponent(controlPanel);
        controlPanel.dispose();
        f.dispose();
    }

    private
    void init(String segyFileName) {

        SEGY3dExtractPanel controlPanel = new SEGY3dExtractPanel(segyFileName);
        setControlPanel(controlPanel);

        // Register anonymous listener.
        ActionListener l = new ActionListener() {
            public
            void actionPerformed(ActionEvent e) {
                closeWindow();
            }
        };
        controlPanel.getCloseButton().addActionListener(l);
    }
}
