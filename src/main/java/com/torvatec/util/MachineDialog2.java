/*
 * Shows a non-modal dialog for picking cluster nodes from a list of available machines, adding
 * them to a machine file, and then launching a start script for them. init reads the available
 * names, hides any already in the machine file, and builds either a two-list chooser or an error
 * panel. The error panel appears when no available list can be read. The >> and << buttons move
 * selected names between two backing Vectors and refresh the lists. Add writes the chosen names to
 * a new temp file and appends them to the machine file, then closes the dialog and runs
 * rc.<type>_start with the temp file and working directory. A static helper reports the host name.
 */
package com.torvatec.util;

import com.torvatec.FileNameManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Not modal, so the owner frame stays usable while it is open; the Close buttons, the window close
 * box and a successful Add all hide and dispose it.
 */
public class MachineDialog2 extends JDialog {
    /**
     * Values for MACHINE_TYPE, which starts as CLUSTER and is public and non-final, so any code
     * can reassign it.
     */
    public static final int SINGLE_PROCESSOR = 0;
    public static final int CLUSTER = 1;
    public static int MACHINE_TYPE = CLUSTER;
    /**
     * Fallback source of available names, read only when the available-machine file named by
     * FileNameManager is missing or not a regular file.
     */
    private String baseMachineFileName = Preferences.getPrefHome()+"machines.txt";
    private String selectedFile = null;
    private String tmpFile = null;
    /**
     * va backs the Available Machines list and vs the Added Machines list; both hold trimmed,
     * non-blank names, and doSelect and doRemove move entries between them.
     */
    private Vector va, vs;
    private JButton selectBtn, removeBtn;
    private ActionPanel ap;
    private JList listA, listS;
    private String masterNode = null;
    private String _type = null;
    private String _workingdir = null;
    
    /**
     * type picks the start script rc.<type>_start, workingdir becomes its last argument, and
     * machineFile is both read to hide existing nodes and appended to by Add.
     */
    public MachineDialog2(Frame parent, String type, String workingdir, String machineFile) {
        super(parent, false);
        _type = type;
        _workingdir = workingdir;
        selectedFile = machineFile;
        this.setTitle("Add New Node");
        init();
        // Runs after init, so this 400 by 300 size is the one the dialog keeps, whichever layout
        // init built.
        this.setSize(400, 300);
        WindowListener l = new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                doClose();
            }
        };
        this.addWindowListener(l);
    }
    
    private void init() {
        va = new Vector();
        vs = new Vector();
        int passID = 0;
        // Any failure here, including neither file being readable, sets passID to 1 so the dialog
        // shows the error panel instead of the lists.
        try { // populate available nodes
            File am = new File(FileNameManager.baseAvailableMachineFileName);
            FileReader fr;
            if(am.exists() && am.isFile()) {
                fr = new FileReader(FileNameManager.baseAvailableMachineFileName);
            }
            else
                fr = new FileReader(baseMachineFileName);
            BufferedReader br = new BufferedReader(fr);
            String line = null;
            while((line = br.readLine()) != null) {
                line = line.trim();
                // Blank lines are skipped so they never show as empty list rows.
                if(line.length() == 0) continue;
                va.addElement(line);
            }
            br.close();
        }
        catch(Exception e) {
            passID = 1;
        }
        
        if(passID == 0) {
            // A missing machine file makes FileReader throw, and the empty catch below leaves the
            // available list unchanged.
            try { // populate selected nodes, remove it if found in available nodes
                FileReader fr = new FileReader(selectedFile);
                BufferedReader br = new BufferedReader(fr);
                String line = null;
                while((line = br.readLine()) != null) {
                    line = line.trim();
                    if(line.length() == 0) continue;
                    vs.addElement(line);
                }
                br.close();
                if(masterNode != null) { // move masterNode to the first entry
                    for(int i=0; i<vs.size(); i++) {
                        String name1 = (String)vs.elementAt(i);
                        if(name1.equalsIgnoreCase(masterNode)) {
                            vs.remove(i);
                            break;
                        }
                    }
                    vs.add(0, masterNode);
                }
                
                // Each name already in the machine file removes only its first case-insensitive
                // match from va, so NodeA in the file hides nodea, but a name listed twice as
                // available keeps one copy.
                for(int i=0; i<vs.size(); i++) {
                    String name1 = (String)vs.elementAt(i);
                    for(int j=0; j<va.size(); j++) {
                        String name2 = (String)va.elementAt(j);
                        if(name1.equalsIgnoreCase(name2)) {
                            va.remove(j);
                            break;
                        }
                    }
                }
                // Emptied after filtering, so Added Machines starts blank and Add appends only
                // names picked in this session instead of repeating the file's contents.
                vs.clear();
            }
            catch(Exception e) { }
        }
        
        if(passID == 0) {
            Container contentPane = getContentPane();
            contentPane.setLayout(new BorderLayout());
            
        if(masterNode != null) {
            JPanel panel = new JPanel();
            panel.setLayout(new FlowLayout(FlowLayout.LEFT));
            JLabel label = new JLabel("The MasterNode :  "+masterNode);
            panel.add(label);
            getContentPane().add(panel, BorderLayout.NORTH);
        }

            JPanel mainPanel = new JPanel();
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            mainPanel.setLayout(layout);
            contentPane.add(mainPanel, BorderLayout.CENTER);
            
            JPanel p1 = new JPanel();
            p1.setLayout(new BorderLayout());
            p1.setMinimumSize(new Dimension(150, 300));
            JPanel p2 = new JPanel();
            // Eight equal rows with three blank labels first put >> and << in rows four and five,
            // near the middle of the column.
            p2.setLayout(new GridLayout(8,1));
            JPanel p3 = new JPanel();
            p3.setMinimumSize(new Dimension(150, 300));
            p3.setLayout(new BorderLayout());
            c.gridx = 0;
            c.gridy = 0;
            // The side columns get weight 45 each and the button column 10, so extra width is
            // split 45:10:45; weighty 0 keeps extra height from going to the row.
            c.weightx = 45;
            c.weighty = 0;
            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(0, 0, 0, 0);
            layout.setConstraints(p1, c);
            mainPanel.add(p1);
            c.gridx = 1;
            c.gridy = 0;
            c.weightx = 10;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(0, 0, 0, 0);
            layout.setConstraints(p2, c);
            mainPanel.add(p2);
            c.gridx = 2;
            c.gridy = 0;
            c.weightx = 45;
            c.weighty = 0;
            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(0, 0, 0, 0);
            layout.setConstraints(p3, c);
            mainPanel.add(p3);
            
            listA = new JList(va);
            JScrollPane scrollPane = new JScrollPane(listA);
            scrollPane.setMinimumSize(new Dimension(150,300));
            scrollPane.setPreferredSize(new Dimension(150,300));
            p1.add(new JLabel("  Available Machines"), BorderLayout.NORTH);
            p1.add(scrollPane, BorderLayout.CENTER);
            selectBtn = new JButton(">>");
            removeBtn = new JButton("<<");
            p2.add(new JLabel(" "));
            p2.add(new JLabel(" "));
            p2.add(new JLabel(" "));
            p2.add(selectBtn);
            p2.add(removeBtn);
            listS = new JList(vs);
            scrollPane = new JScrollPane(listS);
            scrollPane.setMinimumSize(new Dimension(150,300));
            scrollPane.setPreferredSize(new Dimension(150,300));
            p3.add(new JLabel("  Added Machines"), BorderLayout.NORTH);
            p3.add(scrollPane, BorderLayout.CENTER);
            
            ap = new ActionPanel();
            contentPane.add(ap, BorderLayout.SOUTH);

                // add listeners
            ActionListener l = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if(e.getSource() == ap.getRunButton())
                        doApply();
                    else if(e.getSource() == ap.getCloseButton())
                        doClose();
                    else if(e.getSource() == selectBtn)
                        doSelect();
                    else if(e.getSource() == removeBtn)
                        doRemove();
                }
            };
            ap.getRunButton().addActionListener(l);
            ap.getCloseButton().addActionListener(l);
            selectBtn.addActionListener(l);
            removeBtn.addActionListener(l);
            this.setSize(360, 360);
        }
        else { // error condition
            Container contentPane = getContentPane();
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            contentPane.setLayout(layout);
            // row is incremented after each use, placing the five labels in rows 0 to 4 and the
            // button in row 5.
            int row = 0;
            
            JLabel label = new JLabel("Error in locating machine file(machines.txt) ");
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 1.0;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(5, 15, 0, 10);
            layout.setConstraints(label, c);
            getContentPane().add(label);
            
            JLabel label1 = new JLabel("Click Configure Cluster in main menu or ");
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 1.0;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(5, 15, 0, 10);
            layout.setConstraints(label1, c);
            getContentPane().add(label1);
            
            JLabel label2 = new JLabel("you may put it in ${TOMO_HOME}/cluster/mpi");
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 1.0;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(5, 15, 0, 10);
            layout.setConstraints(label2, c);
            getContentPane().add(label2);
            
            JLabel label3 = new JLabel("with name: machines.txt ");
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 1.0;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(5, 15, 0, 10);
            layout.setConstraints(label3, c);
            getContentPane().add(label3);
            
            JLabel label4 = new JLabel("  ");
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 1.0;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(5, 15, 0, 10);
            layout.setConstraints(label4, c);
            getContentPane().add(label4);
            
            // The removeBtn field is reused for this Close button, whose listener only hides and
            // disposes the dialog.
            removeBtn = new JButton("Close");
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 1;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(5, 10, 10, 10);
            layout.setConstraints(removeBtn, c);
            contentPane.add(removeBtn);
            
            ActionListener l = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    setVisible(false);
                    dispose();
                }
            };
            removeBtn.addActionListener(l);
            this.setSize(300, 170);
        }
    }
    
    /**
     * Holds Add and Close side by side in one row; the dialog attaches its listener through the
     * getters, so init must create both buttons during construction.
     */
    class ActionPanel extends JPanel {
        private JButton runButton, closeButton;
        
        public ActionPanel() {
            init();
        }
        
        private void init() {
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            setLayout(layout);
            
            int col = 0;
            runButton = new JButton("Add");
            c.gridx = col++;
            c.gridy = 0;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            c.insets = new Insets(10, 0, 10, 0);
            layout.setConstraints(runButton, c);
            add(runButton);
            
            closeButton = new JButton("Close");
            c.gridx = col++;
            c.gridy = 0;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            c.insets = new Insets(10, 10, 10, 0);
            layout.setConstraints(closeButton, c);
            add(closeButton);
        }
        
        public JButton getCloseButton() {
            return closeButton;
        }
        
        public JButton getRunButton() {
            return runButton;
        }
    }
    
    /**
     * Moves each selected available name into vs, sorts vs, then calls setListData on both lists
     * so they show the changed Vectors.
     */
    private void doSelect() {
        Object[] objs = listA.getSelectedValues();
        for(int i=0; i<objs.length; i++) {
            va.remove(objs[i]);
            vs.add(objs[i]);
        }
        int sortStart = 0;
        if(masterNode != null) { // move masterNode to the first entry
            boolean ok = false;
            for(int i=0; i<vs.size(); i++) {
                String name = (String)vs.elementAt(i);
                if(name.equalsIgnoreCase(masterNode)) {
                    vs.remove(i);
                    ok = true;
                    break;
                }
            }
            if(ok) {
                vs.add(0, masterNode);
            }
            sortStart = 1;
        }
        
        // sort the added nodes by name
        for(int i=sortStart; i<vs.size(); i++) {
            // Swaps position i with any later name that compareTo ranks lower, which is
            // case-sensitive, so uppercase names come before lowercase; for example [c, a, b]
            // becomes [a, c, b] and then [a, b, c].
            String name1 = (String)vs.elementAt(i);
            for(int j=i+1; j<vs.size(); j++) {
                String name2 = (String)vs.elementAt(j);
                name1.compareTo(name2);
                if(name1.compareTo(name2) > 0) {
                    vs.setElementAt(name2, i);
                    vs.setElementAt(name1, j);
                    // name1 must follow the new value at position i so that later comparisons use
                    // the smallest name found so far.
                    name1 = name2;
                }
            }
        }
        
        listA.setListData(va);
        listS.setListData(vs);
    }
    
    /**
     * Returned names go to the end of the available list unsorted; Vector.remove drops the first
     * equal entry from vs.
     */
    private void doRemove() {
        Object[] objs = listS.getSelectedValues();
        for(int i=0; i<objs.length; i++) {
            vs.remove(objs[i]);
            va.add(objs[i]);
        }
        listA.setListData(va);
        listS.setListData(vs);
    }
    
    /**
     * Writes the added names twice: to a fresh temp file in the default temp directory, which the
     * start script receives, and appended to the machine file, whose parent folders are created
     * first if the file does not exist yet.
     */
    private void doApply() {
        PrintWriter out = null;
        PrintWriter cat =null;
        try {
            tmpFile = File.createTempFile("machine", "add").getAbsolutePath();
            FileOutputStream stream = new FileOutputStream(tmpFile);
            out = new PrintWriter(stream);
            File sfile = new File(selectedFile);
            if(!sfile.exists()) sfile.getParentFile().mkdirs();
            cat = new PrintWriter(new FileWriter(sfile, true));
            // With vs empty the loop writes nothing, yet an empty temp file is still created and
            // the script still runs.
            for(int i=0; i<vs.size(); i++) {
                String mName = (String)vs.elementAt(i);
                // A trailing asterisk is stripped before writing, so node3* is stored as node3.
                if(mName.endsWith("*"))
                    mName = mName.substring(0, mName.length()-1);
                out.println(mName);
                if(cat != null)
                    cat.println(mName);
            }
            // checkError flushes each writer and reports any earlier write failure, which
            // PrintWriter does not throw; the catch then shows a message and returns, leaving the
            // dialog open.
            if(out.checkError() || (cat != null && cat.checkError())) throw new IOException("Error writing " + tmpFile);
        }
        catch(Exception e) {
            com.torvatec.Debug.printStackTrace(e);
            JOptionPane.showMessageDialog(this, "Error to save node.\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        finally {
            // Both writers are closed on success and failure; on success this happens before the
            // script is started, so the temp file is complete when it is read.
            if(out != null) out.close();
            if(cat != null) cat.close();
        }
        // The dialog closes and the start script runs only after the writes succeeded.
        doClose();
        startcommand(tmpFile, _type);
    }
  /**
   * Launch failures are only printed through Debug; the user sees no message, because the dialog
   * has already been closed.
   */
  private void startcommand(String adfile, String type){
      try{
      // For example, type "mpi" runs <prefHome>bin/rc.mpi_start -a <tmpFile> <workingdir>.
      // Each part is passed as a single argument, so paths may contain spaces.
      String[] cmd={Preferences.getPrefHome()+"bin/rc."+type+"_start", "-a", adfile, _workingdir};
      // The process is not waited on; its output goes to this program's own output.
      Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
      // Closing the child's standard input means a script that reads input gets end of file
      // instead of waiting.
      p.getOutputStream().close();
      }catch(Exception e){com.torvatec.Debug.printStackTrace(e);}
  }
    /**
     * Shared by the Close button, the window close box and a successful Add; dispose releases the
     * dialog's native window resources.
     */
    private void doClose() {
        setVisible(false);
        dispose();
    }
    
    // Relies on "uname -n"
    public static String getMasterName() {
        String execStr = "uname -n";
        String nodeStr = execWithMsg(execStr);
        // Null only when the command cannot be run; otherwise the trimmed text, which may be
        // empty.
        if(nodeStr == null) return null;
        nodeStr = nodeStr.trim();
        return nodeStr;
    }
    
    /**
     * Reads one chunk of at most 100 bytes and cuts it at the first byte below 32 or above 122;
     * bytes above 127 are negative as Java bytes, so they also end the text. For example, node01
     * followed by a newline gives slen 6 and the result node01.
     */
    private static String execWithMsg(String execStr) {
        try {
            Runtime rt = Runtime.getRuntime();
            Process myproc = rt.exec(execStr);
            BufferedInputStream is = new BufferedInputStream(myproc.getInputStream());
            byte[] buffer = new byte[100];
            is.read(buffer, 0, 100);
            int slen = 0;
            // A short read leaves zero bytes after the data, which stop the scan there; if no byte
            // in all 100 stops it, slen stays 0 and the result is empty.
            for(int i=0; i<100; i++) {
                if(buffer[i]<32 || buffer[i]>122) {
                    slen = i;
                    break;
                }
            }
            // Decodes with the platform default charset; the process is never waited on.
            String result = new String(buffer, 0, slen);
            is.close();
            return result;
        }
        catch(IOException e) { return null; }
    }
}
