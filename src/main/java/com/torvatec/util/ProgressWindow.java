/*
 * Shows an undecorated window with a Loading title for the given name and an indeterminate
 * progress bar, visible as soon as the constructor returns. destroy removes it later on the Swing
 * event thread, so a background thread can call it.
 */
package com.torvatec.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class ProgressWindow extends JWindow {
    private JProgressBar pbar;

    public ProgressWindow(String file) {
        ImageIcon iconImage = new ImageIcon("images" + File.separator + "tomo.gif");

        JPanel parent = new JPanel();
        parent.setLayout( new BoxLayout(parent, BoxLayout.Y_AXIS) );
        parent.setBorder(BorderFactory.createMatteBorder(5, 5, 5, 5, Color.blue));

        JPanel icon = new JPanel( new FlowLayout(FlowLayout.LEFT) );
        JLabel title = new JLabel("Loading " + file, iconImage, JLabel.LEFT);
        title.setFont(new Font("Dialog", Font.BOLD,12));
        icon.add(title);
        parent.add(icon);

        pbar = new JProgressBar();
        pbar.setIndeterminate( true );

        JPanel bottom = new JPanel(new BorderLayout());
        bottom.setBorder(BorderFactory.createLoweredBevelBorder());
        bottom.add(pbar);
        parent.add(bottom);

        getContentPane().add(parent);

        pack();
        setVisible(true);
    }

    public void destroy() {
        // The teardown is queued to the event thread, so the window stays up until that queue
        // reaches it; pbar is null afterwards, so the object cannot be reused.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                pbar.setIndeterminate( false );
                pbar.setVisible(false);
                pbar = null;
                setVisible(false);
                dispose();
            }
        });
    }

    /**
     * Demo that shows the window for twenty seconds, then removes it and exits.
     */
    public static void main(String[] args) {
        ProgressWindow win = new ProgressWindow("/data/sample/thrust3d/salt");
        try {
            Thread.sleep(20000);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        win.destroy();
        System.exit(0);
    }
}
