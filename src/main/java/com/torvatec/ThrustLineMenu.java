/*
 * Builds the application's menu bar (File, the UtilityMenu, Help) and forwards each File and Help
 * item click to one Listener callback. It also keeps a recent-projects list. On construction the
 * history file is read into recentProjects, oldest first, and the Recent Projects submenu is
 * filled newest first. syncRecentProjects moves an opened path to the end, caps the list at eight,
 * rewrites the file and rebuilds the submenu. The shared recentProjectListener opens a chosen
 * path, or, if that path is no longer an existing file, drops it from the list, the submenu and
 * the file.
 */
package com.torvatec;

import com.torvatec.gui.framework.AppListener;
import com.torvatec.util.UtilityMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class ThrustLineMenu extends JMenuBar {

    /**
     * Each File and Help handler reads this field at click time, so replacing it later through
     * AddListener redirects those items. The UtilityMenu instead receives whatever value the field
     * held when setMenu ran.
     */
    private Listener listener;

    /**
     * These are the callbacks the menu bar invokes. newProject gets 1 from New Project With
     * Geometry and 2 from New Project Without Geometry.
     */
    public interface Listener extends AppListener {
        public void newProject(int t);
        public void openProject();
        public void openProject(String projectPath);
        public void projectMap();
        public void information();
        public void clear();
        public void exit();
        public void aboutItemAction();
        public void helpManualItemAction();
    }

    /**
     * This replaces the listener rather than adding one: only one listener is kept.
     */
    public void AddListener(Listener l) {
        listener = l;
    }

    /**
     * syncRecentProjects applies this cap. When the list already holds eight entries, the oldest
     * (index 0) is dropped before the new one is appended.
     */
    public static final int MAX_NUM_RECENT_PROJECTS = 8;
    /**
     * Paths are kept in history-file order, oldest first and most recent last; the submenu shows
     * them in reverse.
     */
    private ArrayList<String> recentProjects = new ArrayList<String>();
    private JMenu recentProjMenu = new JMenu("Recent Projects");
    /**
     * The file holds one path per line under the user's home directory. loadRecentProjects reads
     * it; syncRecentProjects and the recent-item handler rewrite it in full, the handler after
     * dropping a stale entry.
     */
    final String historyFile = System.getProperty("user.home")
                + File.separator + ".torvatec" + File.separator + "thrustline"
                + File.separator + "RecentProjects.txt";
    /**
     * Every recent-project item shares this listener, which relies on each item's action command
     * being the full path.
     */
    private ActionListener recentProjectListener;

    public ThrustLineMenu(Listener l) {
        this(l, false);
    }

    /**
     * The listener field is set before setMenu so the item handlers and UtilityMenu see it.
     * recentProjectListener is built before loadRecentProjects attaches it to the items.
     */
    public ThrustLineMenu(final Listener l, boolean forTomoPlus) {
        listener = l;
        recentProjectListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                String projName = e.getActionCommand();
                File proj = new File(projName);
                // Only an existing regular file is opened; a missing path or a directory goes to
                // the removal branch.
                if (proj.exists() && !proj.isDirectory()) {
                    listener.openProject(e.getActionCommand());

                    FileNameManager.saveRecentFile(e.getActionCommand());
                    FileNameManager.loadRecentFile();
                } else {
                    String msg = projName + " does not exist.";
                    JOptionPane.showMessageDialog(recentProjMenu, msg,
                            "Warning", JOptionPane.WARNING_MESSAGE);
                    // The clicked item, the list entry and the history file are all updated, so
                    // the stale path does not reappear on the next start.
                    recentProjMenu.remove((JMenuItem) e.getSource());
                    recentProjects.remove(projName);

                    int size = recentProjects.size();
                    // The file is rewritten from the shortened list. If writing fails, an error is
                    // shown, but the item and list entry stay removed for this session.
                    try {
                        FileOutputStream stream = new FileOutputStream(
                                historyFile);
                        PrintWriter writer = new PrintWriter(stream);
                        for (int i = 0; i < size; i++) {
                            writer.println(recentProjects.get(i));
                        }
                        writer.flush();
                        writer.close();
                        stream.close();
                    } catch (Exception ee) {
                        String err = "Error synchronizing history file: "
                                + historyFile;
                        JOptionPane.showMessageDialog(recentProjMenu, err,
                                "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
            }
        };
        this.setMenu();
        this.loadRecentProjects();
    }

    /**
     * Builds the three top-level menus in the order File, UtilityMenu, Help. The File menu embeds
     * recentProjMenu, which loadRecentProjects and syncRecentProjects fill later.
     */
    private void setMenu() {
        JMenuItem menuItem;
        JMenu file = new JMenu("File");
        ActionListener l;

        menuItem = new JMenuItem("New Project With Geometry");
        l = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                listener.newProject(1);
            }
        };
        menuItem.addActionListener(l);
        file.add(menuItem);

        menuItem = new JMenuItem("New Project Without Geometry");
        l = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                listener.newProject(2);
            }
        };
        menuItem.addActionListener(l);
        file.add(menuItem);
        file.addSeparator();

        menuItem = new JMenuItem("Open Project");
        l = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                listener.openProject();
            }
        };
        menuItem.addActionListener(l);
        file.add(menuItem);
        file.addSeparator();

        menuItem = new JMenuItem("Close Project");
        l = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                listener.clear();
            }
        };
        menuItem.addActionListener(l);
        file.add(menuItem);
        file.addSeparator();

        file.add(recentProjMenu);

        file.addSeparator();
        menuItem = new JMenuItem("Survey Map");
        l = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                listener.projectMap();
            }
        };
        menuItem.addActionListener(l);
        file.add(menuItem);
        file.addSeparator();

        menuItem = new JMenuItem("Field Information");
        l = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                listener.information();
            }
        };
        menuItem.addActionListener(l);
        file.add(menuItem);
        file.addSeparator();

        menuItem = new JMenuItem("Exit");
        l = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                listener.exit();
            }
        };
        menuItem.addActionListener(l);
        file.add(menuItem);

        this.add(file);

        this.add(new UtilityMenu(listener));

        /**
         * Help menu
         */
        JMenu help = new JMenu("Help");

        JMenuItem helpManualItem = new JMenuItem("ThrustLine Manual");
        helpManualItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                listener.helpManualItemAction();
            }
        });
        help.add(helpManualItem);

        help.addSeparator();

        JMenuItem aboutItem = new JMenuItem("About ThrustLine");
        aboutItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                listener.aboutItemAction();
            }
        });
        help.add(aboutItem);

        this.add(help);
    }

    /**
     * Reads the history file line by line, trimming each line, then adds one item per path, newest
     * first. Any read failure, including a missing file on first start, clears the list and leaves
     * the submenu empty. A successful read appends to whatever the list already holds.
     */
    void loadRecentProjects() {
        try {
            BufferedReader reader = new BufferedReader(
                    new FileReader(historyFile));

            String line = reader.readLine();
            while (line != null) {
                line = line.trim();
                if (line == null) {
                    break;
                }

                recentProjects.add(line);

                line = reader.readLine();
            }
            reader.close();
        } catch (Exception e) {
            recentProjects.clear();
            return;
        }

        int size = recentProjects.size();
        if (size == 0) {
            return;
        }

        // Walking from the end puts the last line, the most recent project, at the top of the
        // submenu.
        for (int i = size - 1; i >= 0; i--) {
            JMenuItem recent = new JMenuItem(recentProjects.get(i));
            recent.setActionCommand(recentProjects.get(i));
            recent.addActionListener(recentProjectListener);
            recentProjMenu.add(recent);
        }
    }

    /**
     * Moves projectJustOpened to the most-recent end. Example: with eight entries a..h, opening i
     * drops a and gives b..h,i, shown as i,h,...,b. Opening c instead removes c, leaving seven so
     * nothing is dropped, and gives a,b,d..h,c.
     */
    void syncRecentProjects(String projectJustOpened) {
        int size = recentProjects.size();
        if (size != 0) {
            // When the path is already the most recent entry, the list, file and submenu are left
            // as they are.
            if (projectJustOpened.equals(recentProjects.get(size - 1))) {
                return;
            }
        }

        // Removes the first earlier occurrence, if any, so a reopened path moves rather than
        // repeats.
        recentProjects.remove(projectJustOpened);
        size = recentProjects.size();
        if (size == MAX_NUM_RECENT_PROJECTS) {
            recentProjects.remove(0);
        }

        recentProjects.add(projectJustOpened);
        size = recentProjects.size();
        // The file is written before the submenu is rebuilt. On a write failure the method returns
        // after the error dialog, leaving the list updated but the submenu showing its old items.
        try {
            FileOutputStream stream = new FileOutputStream(historyFile);
            PrintWriter writer = new PrintWriter(stream);
            for (int i = 0; i < size; i++) {
                writer.println(recentProjects.get(i));
            }
            writer.flush();
            writer.close();
            stream.close();
        } catch (Exception e) {
            String err = "Error synchronizing history file: " + historyFile;
            JOptionPane.showMessageDialog(this, err, "Error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Rebuilds the submenu from scratch in the same newest-first order as loadRecentProjects.
        recentProjMenu.removeAll();
        for (int i = size - 1; i >= 0; i--) {
            JMenuItem recent = new JMenuItem(recentProjects.get(i));
            recent.setActionCommand(recentProjects.get(i));
            recent.addActionListener(recentProjectListener);
            recentProjMenu.add(recent);
        }
    }
}
