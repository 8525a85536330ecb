/*
 * Shows a dialog table with one row per slot (node name, processor id, percentage) and fills it
 * from a child process's output. setTB starts a background thread that reads the process's
 * standard output line by line. Each line starting with "Progress" is split on ':' and passed to
 * actionPerformed on the event thread as a synthetic ActionEvent. That event's id is the row, and
 * its source holds the new cell values. The Close button and the window's close box only hide the
 * dialog.
 */
package com.torvatec.thrustLine.pstm;

import com.torvatec.Debug;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class CheckStatus implements ActionListener {
    private JDialog _dlg = null;
    private JTable _tb = null;

    /**
     * Starts with nn blank rows whose percentage reads 0; progress lines can only address rows 0
     * to nn-1.
     */
    public CheckStatus(Container c, int nn) {
        String[][] st = new String[nn][3];
        for(int i = 0; i < nn; i++) {
            st[i][0] = "";
            st[i][1] = "";
            st[i][2] = "0";
        }
        _dlg = createStretchDialog(c, st);
    }

    /**
     * Each call starts a new reader thread. The thread reads the proc field when it runs, so a
     * null process ends it at once.
     */
    public void setTB(Process proc_) {
        proc = proc_;
        Thread tr = new Thread(_progressReader);
        tr.start();
    }
    private Process proc = null;

    private Runnable _progressReader = new Runnable() {
        public void run() {
            if(proc == null)
                return;
            InputStream inp = proc.getInputStream();
            if(inp == null)
                return;
            boolean set = true;
            BufferedReader br = new BufferedReader(new InputStreamReader(inp));
            String line = null;
            String[] st = null;
            try {
                while(set) {
                    line = br.readLine();
                    // end of the process output
                    if(line == null)
                        break;
                    line = line.trim();
                    // Blank lines and EOD markers are skipped without stopping the loop.
                    if(line.length() == 0 || line.equals("EOD"))
                        continue;
                    if(line.startsWith("Progress")) {
                        // The expected form is Progress:row:percent:node. For example
                        // "Progress:2:45:n1" writes n1, 2 and 45 into row 2. A line with fewer
                        // than four parts, a non-numeric row or a row outside the table throws,
                        // and that ends the reader.
                        st = line.split(":");
                        final int v0 = Integer.parseInt(st[1]);
                        final String[] ss = {st[3], st[1], st[2]};
                        // The event id carries the row index and the source carries the three cell
                        // values. The update runs on the event thread while this reader waits.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                actionPerformed(new ActionEvent(ss, v0, "pgupdate"));
                            }
                        });
                        // Only row 0 can end reading. A line like "Progress:0:-1:n1" is still
                        // shown, then its -1 percentage stops the loop.
                        if(v0 != 0)
                            continue;

                        int v = Integer.parseInt(st[2]);
                        if(v == -1)
                            set = false;
                    }
                }
            }
            catch(Exception e) {
                // Any parse or dispatch failure ends reading; the stream is closed either way.
                Debug.printStackTrace(e);
            }
            finally {
                try {
                    br.close();
                }
                catch(Exception e) {
                    Debug.printStackTrace(e);
                }
            }

        }
    };

    public void setVisible(boolean set) {
        _dlg.setVisible(set);
    }

    private JDialog createStretchDialog(Container c, String[][] dt) {
        _dlg = new JDialog(JOptionPane.getFrameForComponent(c));
        _dlg.setTitle("Check Status");

        Container contentp = _dlg.getContentPane();
        contentp.setLayout(new BorderLayout());

        String[] cl = {"NodeName", "Processor ID", "Percentage"};
        DefaultTableModel tm = new DefaultTableModel(dt, cl);
        JTable tb = new JTable(tm);
        // Disabling blocks user selection and editing, but model updates from progress lines still
        // show.
        tb.setEnabled(false);
        _tb = tb;
        JScrollPane sp = new JScrollPane(tb, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        contentp.add(sp, BorderLayout.CENTER);

        JPanel okPanle = new JPanel();
        okPanle.setLayout(new FlowLayout());
        contentp.add(okPanle, BorderLayout.SOUTH);

        JButton bt = new JButton("Close");
        bt.setActionCommand("close");
        okPanle.add(bt);
        bt.addActionListener(this);

        _dlg.setSize(265, 200);

        // Closing only hides the dialog, so setVisible(true) can show it again with its rows intact.
        _dlg.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                _dlg.setVisible(false);
            }
        });

        return _dlg;
    }

    /**
     * Handles both the Close button's command and the reader's pgupdate events. For pgupdate the
     * event id is the row, and the String[] source holds node name, processor id and percentage in
     * column order.
     */
    public void actionPerformed(ActionEvent e) {
        String com = e.getActionCommand();
        if(com.equals("close"))
            _dlg.setVisible(false);
        else if(com.equals("pgupdate")) {
            int id = e.getID();
            String[] st = (String[])e.getSource();
            TableModel tm = _tb.getModel();
            tm.setValueAt(st[0], id, 0);
            tm.setValueAt(st[1], id, 1);
            tm.setValueAt(st[2], id, 2);
        }
    }

}
