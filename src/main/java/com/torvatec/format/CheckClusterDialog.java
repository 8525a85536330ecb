/*
 * Checks run when the dialog opens and each time Check is pressed. check() reads the node list on
 * the event thread, adds one "checking ..." row per node, and starts a background thread that
 * probes the nodes one after another. Each result goes back to the event thread with invokeLater
 * and lands in the row with the same position as its node, so the row order must match the list
 * order. The Check button stays disabled from the start of a run until the thread has handled
 * every node.
 */
package com.torvatec.format;

import com.torvatec.FileNameManager;
import com.torvatec.util.Preferences;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Checks that every node of the cluster answers: for each machine of the machine file it runs
 * "<app.shell> <node> hostname" (rsh when app.shell is unset) and lists the node as OK when the
 * command ends with status 0 within 20 seconds, otherwise as not answering. The machine file is
 * the one MonitorClusterDialog reads.
 */
public class CheckClusterDialog extends JDialog {
    /**
     * The limit applies to each node. Since the nodes are probed in turn, a run over 5 silent
     * nodes can take up to 100 seconds.
     */
    private static final long TIMEOUT_SECONDS = 20;

    private final String machineFileName = Preferences.getPrefHome() + "machines.txt";
    private DefaultTableModel model;
    private JButton checkButton;

    public CheckClusterDialog(Frame parent) {
        // false makes the dialog modeless, so the parent frame stays usable while a check runs.
        super(parent, false);
        setTitle("Check Cluster");

        model = new DefaultTableModel(new Object[] {"Node", "Status"}, 0) {
            public boolean isCellEditable(int row, int col) { return false; }
        };
        JTable table = new JTable(model);
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(420, 260));
        getContentPane().add(scroll, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout());
        checkButton = new JButton("Check");
        JButton closeButton = new JButton("Close");
        buttons.add(checkButton);
        buttons.add(closeButton);
        getContentPane().add(buttons, BorderLayout.SOUTH);

        checkButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { check(); }
        });
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { dispose(); }
        });
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { dispose(); }
        });

        // The dialog therefore shows results without a click, and this first run disables the
        // Check button like any later one.
        check();
    }

    private void check() {
        model.setRowCount(0);
        final ArrayList<String> nodes;
        try {
            nodes = readNodes();
        } catch (Exception e) {
            model.addRow(new Object[] {machineFileName, "cannot be read: " + e.getMessage()});
            return;
        }
        for (String node : nodes) {
            model.addRow(new Object[] {node, "checking ..."});
        }
        // The button is disabled so that a second run cannot clear and refill the rows while the
        // worker thread still writes statuses into them.
        checkButton.setEnabled(false);
        new Thread() {
            public void run() {
                for (int i = 0; i < nodes.size(); i++) {
                    final int row = i;
                    final String status = checkNode(nodes.get(i));
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // The bound check skips the update if the table has fewer rows than
                            // the thread expects, since setValueAt would otherwise fail.
                            if (row < model.getRowCount()) model.setValueAt(status, row, 1);
                        }
                    });
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() { checkButton.setEnabled(true); }
                });
            }
        }.start();
    }

    private ArrayList<String> readNodes() throws Exception {
        File am = new File(FileNameManager.baseAvailableMachineFileName);
        // A file at the available-machines path is preferred, and machines.txt in the preference
        // home is only the fallback.
        String name = am.isFile() ? am.getPath() : machineFileName;
        ArrayList<String> nodes = new ArrayList<String>();
        BufferedReader br = new BufferedReader(new FileReader(name));
        String line;
        while ((line = br.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines of a single character after trimming are left out.
            if (line.length() > 1) {
                nodes.add(line);
            }
        }
        br.close();
        return nodes;
    }

    private String checkNode(String node) {
        String shell = System.getProperty("app.shell");
        if (shell == null) {
            shell = "rsh";
        }
        try {
            Process p = new ProcessBuilder(shell, node, "hostname").redirectErrorStream(true).start();
            // With its input closed at once, the remote command gets end of input instead of
            // waiting on a stream that is never written.
            p.getOutputStream().close();
            if (!p.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                // A process that outlives the timeout is killed, so the thread can move on to the
                // next node.
                p.destroyForcibly();
                return "no answer (timeout)";
            }
            return p.exitValue() == 0 ? "OK" : "no answer (exit " + p.exitValue() + ")";
        } catch (Exception e) {
            return "no answer (" + e.getMessage() + ")";
        }
    }
}
