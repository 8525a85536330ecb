/*
 * Builds the main window for the velocity-model application and ties it to one VelmodApp, either
 * as a standalone program or as a child window opened from another tool. main optionally sets the
 * preferences home, loads native libraries, then createApp2 picks a look and feel from the OS
 * name, builds the frame, sets up the FileNameManager and restores or defaults the window
 * geometry. createApp builds a non-main frame and forwards the app's property changes to the
 * caller's listener. Closing a frame shuts the app down, and only a main frame also ends the JVM.
 * Resizing the frame pushes the new size into the app's view.
 */
package com.torvatec.velmod;

import com.torvatec.DemoMetalTheme;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.DocumentFrame;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.Preferences;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

/**
 * The ismain flag decides whether closing this window exits the whole JVM (true only for the frame
 * built by createApp2).
 */
public class VelmodFrame extends DocumentFrame implements ComponentListener {
    public VelmodApp app;
    private boolean ismain=false;
    

    /**
     * Registers itself as app.frame, so the app reaches its window through that field; a missing
     * icon resource leaves the default icon.
     */
    public VelmodFrame(VelmodApp app, boolean ismain) {
        super(app);
        
        this.app = app;
        this.ismain=ismain;
        this.app.frame = this;
        ImageIcon iconImage = Preferences.getResourceImageIcon("tomoplus.icon.gridModelApp");
        if (iconImage != null) {
            setIconImage(iconImage.getImage());
        }
        addComponentListener(this);
    }

    /**
     * Builds an embedded frame: ismain is false, so closing it disposes the app without ending the
     * process. If no saved window settings are found under "VELMODFrame", the frame opens at
     * 1000x700, centered.
     */
    public static VelmodFrame createApp(PropertyChangeListener l) {
        VelmodApp app = new VelmodApp();
        VelmodFrame frame = new VelmodFrame(app, false);
        app.propertyChangeSupport.addPropertyChangeListener(l);
        if (!FileNameManager.setWindowParmeters(frame, "VELMODFrame")) {
            frame.setSize(1000, 700);
            WindowUtil.showCentered(frame);
        }

        return frame;
    }

    /**
     * Sets FileNameManager.osName from a substring of the lowercased os.name, choosing the first
     * match in the order window, linux, unix, sunos; with no match osName is left unchanged.
     */
    private static void createApp2() {
        String osname = System.getProperty("os.name").toLowerCase();

        if (osname.indexOf("window") >= 0) {
            FileNameManager.osName = "window";
        } else if (osname.indexOf("linux") >= 0) {
            FileNameManager.osName = "linux";
        } else if (osname.indexOf("unix") >= 0) {
            FileNameManager.osName = "unix";
        } else if (osname.indexOf("sunos") >= 0) {
            FileNameManager.osName = "sunos";
        }

        // Unlike the chain above, these tests match the whole lowercased os.name, not a substring;
        // any value they don't match uses the platform's system look and feel.
        if (osname.equalsIgnoreCase("linux") || osname.equalsIgnoreCase("unix")) {
            MetalTheme selectedTheme = new DemoMetalTheme();
            MetalLookAndFeel.setCurrentTheme(selectedTheme);
            try {
                UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
            } catch (Exception ex) {
                System.err.println("UIManager.setLookAndFeel " + ex.toString());
            }
        } else if (osname.equalsIgnoreCase("window")) {
            try {
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            } catch (Exception ex) {
                System.err.println("Warning: Failed to set native look and feel.");
            }
        } else {
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception ex) {
                System.err.println("Warning: Failed to set native look and feel.");
            }
        }

        // The FileNameManager is created for this frame with a per-user settings folder before the
        // saved window geometry is looked up.
        VelmodApp app = new VelmodApp();
        VelmodFrame frame = new VelmodFrame(app, true);
        //create FileNameManager
        String path = System.getProperty("user.home") + "/.torvatec/velmod/";
        new FileNameManager(frame, path);
        if (!FileNameManager.setWindowParmeters(frame, "VELMODFrame")) {
            frame.setSize(1000, 700);
            WindowUtil.showCentered(frame);
        }
    }

    @Override
    public void dispose() {
        // Shuts down the app before the frame's own resources are released; a null app is skipped.
        VelmodApp app = (VelmodApp) getApp();
        if (app != null) {
            app.dispose();
        }
        super.dispose();

    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Order: the app exits first, then the framework's closing runs, and only then may the JVM be
     * stopped for a main frame.
     */
    public void windowIsClosing() {
        app.exit();
        super.windowIsClosing();
        exitFrame();
    }
    public void exitFrame() {
        if(ismain)
        System.exit(0);
    }

    /**
     * Both sizes follow the frame: the plot gets the full frame size, and the background panel
     * gets 10 px less width and 120 px less height, so a 1000x700 frame gives a 990x580 panel.
     */
    public void componentResized(ComponentEvent e) {
        Dimension d = getSize();
        app.view.setPlotSize(d.getWidth(), d.getHeight());
        if (app.view.bkpanel != null) {
            app.view.bkpanel.resizePaint(getWidth() - 10, getHeight() - 120);
        }
    }

    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
    }


    public static void main(String[] args) {

        // The first argument, if any, becomes the preferences home with a trailing slash appended;
        // extra arguments are ignored.
        if (args.length >= 1) {
            Preferences.PREF_HOME = args[0] + "/";
        }

        // Migration, demigration and the tracker are native; their libraries load before the app
        // starts.
        System.loadLibrary("ThrustLineLibC");
        System.loadLibrary("TomoPlusLibC");
        createApp2();
    }
}
