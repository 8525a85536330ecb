/*
 * Two tests build the launcher window on the event thread, each after pointing
 * Preferences.PREF_HOME at a new temporary folder, and each disposes of the window in a finally
 * block. One walks the component tree and menu bar; the other calls the private adjustProject by
 * reflection on a project file written beforehand and checks how that file is rewritten.
 */
package com.torvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.torvatec.gui.util.IconButton;
import com.torvatec.util.Preferences;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Builds the launcher's window as its main does and finds the stage buttons and the menus.
 */
public class ThrustLineAppTest {

    @Test
    public void launcherShowsStageButtonsAndMenus() throws Exception {
        File home = Files.createTempDirectory("thrustline").toFile();
        Preferences.PREF_HOME = home.getPath() + "/";
        final ThrustLineApp[] app = new ThrustLineApp[1];
        // The one-element array lets the lambda hand the window back; invokeAndWait builds it on
        // the event thread and waits until it exists.
        SwingUtilities.invokeAndWait(() -> app[0] = new ThrustLineApp());
        try {
            List<IconButton> buttons = new ArrayList<>();
            collect(app[0].getContentPane(), buttons);
            assertEquals(16, buttons.size());
            for (IconButton b : buttons) {
                assertEquals(1, b.getActionListeners().length);
                assertNotNull(b.getIcon());
            }

            JMenuBar bar = app[0].getJMenuBar();
            assertEquals(3, bar.getMenuCount());
            assertEquals("File", bar.getMenu(0).getText());
            assertEquals("Utility", bar.getMenu(1).getText());
            assertEquals("Help", bar.getMenu(2).getText());
            List<String> file = new ArrayList<>();
            // Only JMenuItem children are kept, so separators drop out while a submenu such as
            // Recent Projects, being a JMenu, is listed.
            for (Component c : bar.getMenu(0).getMenuComponents())
                if (c instanceof JMenuItem) file.add(((JMenuItem) c).getText());
            assertEquals(List.of("New Project With Geometry", "New Project Without Geometry",
                    "Open Project", "Close Project", "Recent Projects", "Survey Map",
                    "Field Information", "Exit"), file);
        } finally {
            SwingUtilities.invokeAndWait(() -> app[0].dispose());
        }
    }

    @Test
    public void openingKeepsAMapInsideTheProjectFolder() throws Exception {
        File dir = Files.createTempDirectory("thrustline").toFile();
        Preferences.PREF_HOME = dir.getPath() + "/";
        new File(dir, "line.sgy").createNewFile();
        String map = new File(dir, "line.map").getPath();
        File prj = new File(dir, "p.prj");
        // The first line names a SEG-Y file in a folder that does not exist; the same file name
        // does exist in the project folder, so it is the only line expected to change.
        Files.write(prj.toPath(), List.of("/elsewhere/line.sgy", map, "x"));
        final ThrustLineApp[] app = new ThrustLineApp[1];
        SwingUtilities.invokeAndWait(() -> app[0] = new ThrustLineApp());
        try {
            FileNameManager.projectName = prj.getPath();
            // adjustProject is private and takes its project from FileNameManager.projectName,
            // which is set just above.
            Method adjust = ThrustLineApp.class.getDeclaredMethod("adjustProject");
            adjust.setAccessible(true);
            adjust.invoke(app[0]);
            assertEquals(List.of(new File(dir, "line.sgy").getPath(), map, "x"),
                    Files.readAllLines(prj.toPath()));
        } finally {
            SwingUtilities.invokeAndWait(() -> app[0].dispose());
        }
    }

    /**
     * Depth-first walk; an IconButton is collected but its own children are not searched.
     */
    private static void collect(Container c, List<IconButton> out) {
        for (Component child : c.getComponents()) {
            if (child instanceof IconButton) out.add((IconButton) child);
            else if (child instanceof Container) collect((Container) child, out);
        }
    }
}
