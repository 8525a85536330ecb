/*
 * Lists node names in a dialog and, when one is clicked, opens a terminal window that follows the
 * run log in the directory given at construction. The two constructors differ only in the parent
 * window. init builds the dialog and shows it at once, so callers need no separate show call.
 */
package com.torvatec.thrustLine.psdm;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class ViewLogDialog
        {
        private String _path;
  public ViewLogDialog(Frame parentFrame, Object[] lst, String path)
        {
        _path = path;
        final JDialog dl = new JDialog(parentFrame, "View log on a selected node");
        init(dl, lst);
        }

  public ViewLogDialog(JDialog parentDialog, Object[] lst, String path)
        {
        _path = path;
        final JDialog dl = new JDialog(parentDialog, "View log on a selected node");
        init(dl, lst);
        }

private void init(final JDialog dl, Object[] ar)
        {
        Container c = dl.getContentPane();
        c.setLayout(new BorderLayout());

        // The click handler casts the selection to String, so the array passed in should hold
        // strings.
        JList jlst = new JList(ar);
        jlst.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jlst.setFixedCellWidth(110);
        jlst.addMouseListener(mouseAdapter);

        JScrollPane jsp = new JScrollPane(jlst,
                               JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                               JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        c.add(jsp, BorderLayout.CENTER);

        // close button

        JButton bt = new JButton("Close");
        bt.addActionListener(new ActionListener()
                {
                public void actionPerformed(ActionEvent e)
                        {
                        // Closes the dialog and releases its window resources.
                        dl.dispose();
                        }
                });

        c.add(bt, BorderLayout.SOUTH);

        dl.setSize(200, 350);
        dl.setVisible(true);
        }

private MouseListener mouseAdapter = new MouseAdapter()
        {
        // Every click on the list starts another terminal for the node selected after the click,
        // even when the same node is clicked again.
        public void mouseClicked(MouseEvent e)
                {
                JList lst = (JList)e.getSource();
                String nm = (String)lst.getSelectedValue();
                // Every node uses the same log file name; only the node argument placed after the
                // shell prefix differs.
                String log = _path+"/psdmlog.0";
                String shell = System.getProperty("app.shell");

                // The terminal is held open, has a scrollbar and is titled with the node name. Its
                // command is the app.shell property split on whitespace, then the node name, then
                // tail -f on psdmlog.0 under the path.
                ArrayList<String> com = new ArrayList<String>();
                com.add("xterm");
                com.add("-hold");
                com.add("-sb");
                com.add("-rightbar");
                com.add("-si");
                com.add("-title");
                com.add(nm);
                com.add("-e");
                StringTokenizer st = new StringTokenizer(String.valueOf(shell));
                while(st.hasMoreTokens()) com.add(st.nextToken());
                com.add(nm);
                com.add("tail");
                com.add("-f");
                com.add(log);

                try{
                Runtime rt = Runtime.getRuntime();
                rt.exec(com.toArray(new String[com.size()]));
                } catch(Exception ex){}
                }
        };
}
