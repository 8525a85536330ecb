/*
 * Builds a Swing dialog in which a user assembles a processing flow of executable files and par
 * files, then saves or runs it as a shell script through BuildPrepDoc. The ordered list _prep is
 * the single source of truth: each par entry is followed directly by the SUB entries parsed from
 * its file, and every change is pushed into the JList with setListData. Selecting a row saves the
 * previously shown entry's edits back from the parameter panel, then rebuilds that panel for the
 * new row. Remove, up and down keep each par entry and its SUB entries together as one block.
 * prepDoc stays set after a successful apply until finished, abort or close clears it.
 */
package com.torvatec.prep.script;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.SpringUtilities;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.prep.AlgPro;
import com.torvatec.util.Debug;
import com.torvatec.util.MachineDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

/**
 * Implements KeyListener so that typed letters work as shortcuts; the listener is registered on
 * the dialog in createSplitP, and the list's mouse handler pulls focus back to the dialog so those
 * keys arrive.
 */
public class BuildScriptDialog implements KeyListener {
    /**
     * The dialog built in the constructor; it is the owner of every chooser and message box and
     * the target of the key listener.
     */
    JDialog _parent = null;
    /**
     * Cores-per-node text; it starts at "2" and is overwritten whenever a par file supplies a
     * value.
     */
    JTextField _cpuspn = null;
    FilePanel _scriptFilePanel = null;
    private JPanel _paramPanel = null;
    private JList _algList = null;
    /**
     * Flow rows in script order, with a top-level entry's SUB entries placed directly after it;
     * the JList only holds an array snapshot, so every change must be followed by setListData.
     */
    ArrayList<ScriptEntry> _prep = null;
    StatusBar sbar;
    /**
     * Entry whose values are currently shown on _paramPanel; updatePanel saves the panel into it
     * before showing another entry.
     */
    private ScriptEntry lastEntry;
    JButton applyBtn;
    private JButton ps;
    /**
     * Set to "PREP" in the constructor; isModule checks on it choose PS or VTCUBE entries and
     * decide whether a par header line is parsed.
     */
    private String moduleName;
    /**
     * Document of the last successful apply; while it is non-null, close asks before aborting it,
     * and finished, abort or a failed apply set it back to null.
     */
    private BuildPrepDoc prepDoc = null;

    public BuildScriptDialog(Frame frame, String projectName) {
        JDialog dialog = new JDialog(frame, "Standalone Script");
        // createMenuBar reads _al, which is safe here because instance field initializers run
        // before the constructor body.
        dialog.setJMenuBar(createMenuBar());
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        _parent = dialog;
        moduleName = "PREP";
        Container contentPane = dialog.getContentPane();
        contentPane.setLayout(new BorderLayout());
        JPanel center = createCenter();
        sbar = new StatusBar();
        contentPane.add(center, BorderLayout.CENTER);
        contentPane.add(sbar, BorderLayout.SOUTH);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                e.getWindow().dispose();
            }
        });
        dialog.setSize(1000, 600);
        WindowUtil.show(frame, dialog);
        // The list is created only after the dialog is shown, starting the flow empty.
        _prep = new ArrayList<ScriptEntry>();
        _algList.setListData(_prep.toArray());
        _parent.requestFocus();
        // With a project name, the default output script is that name given the "_prep_script.sh"
        // suffix by FileNameManager.
        if (projectName != null) {
            String name = FileNameManager.getFileName(projectName, "_prep_script.sh");
            _scriptFilePanel.setFileName(name);
        }
    }

    /**
     * Each menu item is routed through _al by its action command: "load", "svas" (save as) and
     * "cancel" (close).
     */
    private JMenuBar createMenuBar() {
        JMenuBar mnb = new JMenuBar();
        JMenu mn = new JMenu("File");
        mnb.add(mn);

        JMenuItem mit = new JMenuItem("Load");
        mit.addActionListener(_al);
        mit.setActionCommand("load");
        mn.add(mit);

        mit = new JMenuItem("Save As");
        mit.addActionListener(_al);
        mit.setActionCommand("svas");
        mn.add(mit);
        mn.add(new JSeparator());
        mit = new JMenuItem("Exit");
        mit.addActionListener(_al);
        mit.setActionCommand("cancel");
        mn.add(mit);
        return mnb;
    }

    /**
     * The south area is a three-row SpringLayout grid: node selection and cores per node, the
     * output file panel, and the Apply/Abort/Close buttons. makeCompactGrid(all, 3, 1, ...) relies
     * on exactly three children being added.
     */
    private JPanel createCenter() {
        JPanel pn = new JPanel();
        pn.setLayout(new BorderLayout());

        JSplitPane center = createSplitP();
        pn.add(center, BorderLayout.CENTER);

        JPanel sorth = new JPanel();
        sorth.setLayout(new FlowLayout(FlowLayout.LEFT));
        JButton bt = new JButton("Select Nodes");
        bt.setActionCommand("snode");
        bt.addActionListener(_al);
        sorth.add(bt);
        sorth.add(Box.createRigidArea(new Dimension(100, 10)));
        sorth.add(new JLabel("Cores per Node "));
        _cpuspn = new JTextField("2");
        _cpuspn.setColumns(6);
        sorth.add(_cpuspn);

        _scriptFilePanel = new FilePanel(" Output Script File", "Output Script File", 1, true, "*_script.sh");

        _scriptFilePanel.setColumns(38);

        JPanel okp = new JPanel();
        applyBtn = new JButton("Apply");
        applyBtn.setActionCommand("ok");
        applyBtn.addActionListener(_al);
        okp.add(applyBtn);

        bt = new JButton("Abort");
        bt.setActionCommand("abort");
        bt.addActionListener(_al);
        okp.add(bt);
        bt = new JButton("Close");
        bt.setActionCommand("cancel");
        bt.addActionListener(_al);
        okp.add(bt);

        JPanel all = new JPanel(new SpringLayout());
        all.add(sorth);
        all.add(_scriptFilePanel);
        all.add(okp);

        SpringUtilities.makeCompactGrid(all, 3, 1, 5, 5, 5, 5);
        pn.add(all, BorderLayout.SOUTH);

        return pn;
    }

    /**
     * Left column holds the program buttons and library box; the right split pairs the flow list
     * (40%) with the scrolling parameter panel, and the outer split gives the left column 20%.
     */
    private JSplitPane createSplitP() {
        JPanel left = new JPanel();
        JPanel pB = new JPanel();

        _paramPanel = new JPanel();
        _paramPanel.setBorder(new TitledBorder(new EtchedBorder(), "Parameters"));
        JScrollPane sC = new JScrollPane(_paramPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        left.setLayout(new BoxLayout(left, BoxLayout.Y_AXIS));

        pB.setBorder(new TitledBorder(new EtchedBorder(), "Processing Flow"));
        JSplitPane spright = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, pB, sC);
        spright.setDividerLocation(0.4);

        JSplitPane spall = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, left, spright);
        spall.setDividerLocation(0.2);

        JPanel pA = new JPanel();
        pA.setBorder(new TitledBorder(new EtchedBorder(), "Programs"));
        pA.setLayout(new GridLayout(3, 1, 15, 15));

        // The red letter marks the shortcut handled in keyTyped: 'e' here and 'p' for the par
        // button.
        JButton exec = new JButton("<html><font color=#FF0000>E</font>xecutable File</html>");
        // _parent must already hold the dialog, which the constructor sets before calling
        // createCenter.
        _parent.addKeyListener(this);
        pA.add(exec);
        exec.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                exeAction();
            }
        });
        ps = new JButton("<html>PREP <font color=#FF0000>P</font>ar File</html>");
        pA.add(ps);
        ps.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                psAction();
            }
        });
        left.add(pA);
        JPanel pC = new JPanel();
        pC.setBorder(new TitledBorder(new EtchedBorder(), "Library"));
        JButton todo = new JButton("Third Party");
        todo.setEnabled(false);
        pC.add(todo);
        pC.setPreferredSize(new Dimension(180, 400));
        left.add(pC);
        pB.setLayout(new BorderLayout());
        JPanel bp = new JPanel();
        bp.setLayout(new GridLayout(1, 3, 5, 5));
        JButton bt = new JButton("Up");
        bt.setActionCommand("up");
        bt.addActionListener(_al);
        bt = new JButton("Down");
        bt.setActionCommand("dn");
        bt.addActionListener(_al);
        bp.add(new JLabel("     "));
        Dimension dimension = new Dimension(50, 25);
        // Remove sits in the middle cell of a 1x3 grid, with empty labels on either side.
        bt = new JButton("Remove");
        bt.setActionCommand("remove");
        bt.setPreferredSize(dimension);
        bt.setMaximumSize(dimension);
        bt.addActionListener(_al);
        bp.add(bt);
        bp.add(new JLabel("     "));
        pB.add(bp, BorderLayout.SOUTH);
        pB.add(algorithmList(), BorderLayout.CENTER);
        return spall;
    }

    /**
     * Picks ".exe" or ".sh" from FileNameManager.osName and appends each chosen file as an EXE
     * entry at the end of the flow. Replacing the list data clears the JList selection, so the
     * index selected beforehand is restored after each refresh.
     */
    private void exeAction() {
        String extension = FileNameManager.osName == "window" ? ".exe" : ".sh";
        File[] files = getFiles("Excutable Script File(s)", extension);
        if (files == null) {
            return;
        }
        int n = files.length;
        for (int i = 0; i < n; i++) {
            String fname = files[i].getAbsolutePath();
            int index = _algList.getSelectedIndex();
            _prep.add(new ScriptEntry(fname, ScriptEntry.EXE));
            _algList.setListData(_prep.toArray());
            _algList.setSelectedIndex(index);
        }
    }

    /**
     * Only files ending in ".par" are taken; each becomes a PS entry in the PREP module (VTCUBE
     * otherwise) and is expanded by loadPar. A chooser cancel returns without touching the flow.
     */
    private void psAction() {

        File[] files = getFiles(getModuleName() + " Par File(s)", ".par");
        if (files == null) {
            return;
        }
        int n = files.length;
        for (int i = 0; i < n; i++) {
            String fname = files[i].getAbsolutePath();
            int index = _algList.getSelectedIndex();
            if (fname.endsWith(".par")) {
                ScriptEntry se = null;
                if (isModule("PREP")) {
                    se = new ScriptEntry(fname, ScriptEntry.PS);
                } else {
                    se = new ScriptEntry(fname, ScriptEntry.VTCUBE);
                }
                // The par entry is appended first and loadPar appends its sub entries after it.
                // The par entry is removed again when loadPar returns false.
                _prep.add(se);
                if (!loadPar(se, _prep)) {
                    _prep.remove(se);
                }
            }

            _algList.setListData(_prep.toArray());
            _algList.setSelectedIndex(index);
        }
    }

    /**
     * Opens a multi-select file chooser in the shared TomoFileDialog.directory, or in the working
     * directory when none is stored. On approval it stores the chosen directory back into that
     * static field and the recent-file list, so the next chooser opens there; on cancel it returns
     * null.
     */
    private File[] getFiles(String name, String filter) {
        JFileChooser chooser = new JFileChooser();
        if (TomoFileDialog.directory == null) {
            File file = new File(System.getProperty("user.dir"));
            chooser.setCurrentDirectory(file);
        } else {
            File file = new File(TomoFileDialog.directory);
            chooser.setCurrentDirectory(file);
        }
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(true);
        chooser.setDialogTitle("Load File(s)");
        chooser.setFileFilter(new BuildScriptDialog.MyFileFilter(name, filter));
        int retval = chooser.showOpenDialog(_parent);
        if (retval != JFileChooser.APPROVE_OPTION)
            return null;
        TomoFileDialog.directory = chooser.getCurrentDirectory().getAbsolutePath();
        TomoFileDialog fileDialog = new TomoFileDialog();
        fileDialog.saveRecentFile(TomoFileDialog.directory);
        File[] files = chooser.getSelectedFiles();
        return files;
    }

    /**
     * Directories are always accepted so the user can navigate; a file passes when suffix is null
     * or its absolute path ends with suffix. The match is case-sensitive, so "a.PAR" is hidden by
     * the ".par" filter.
     */
    private class MyFileFilter extends FileFilter {
        private String description;
        private String suffix;

        public MyFileFilter(String description, String suffix) {
            this.description = description;
            this.suffix = suffix;
        }

        public boolean accept(File file) {
            if (file.isFile()) {
                String file_path = file.getAbsolutePath();
                if (suffix == null)
                    return true;
                else if (file_path.endsWith(suffix))
                    return true;
                else
                    return false;
            } else {
                return true;
            }
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Single selection keeps every index-based operation (remove, up, dn) working on exactly one
     * row.
     */
    private JScrollPane algorithmList() {
        JList jlst = new JList();
        jlst.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane jsp = new JScrollPane(jlst, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jlst.addMouseListener(_mouseAction);
        _algList = jlst;
        return jsp;
    }

    /**
     * Parses a par file into entry's arguments and appends one SUB entry per process to plist. In
     * PREP mode, the first line is split on "=": the second field is the process count and the
     * third the cores per node, so "n=3=4" gives 3 processes and cores "4". Header lines "#Input
     * sgy File", "#Output sgy File" and "#CPUs per Node" take the next line as their value. Any
     * exception, including reaching the end of the file before "&PREP" (readLine returns null),
     * ends in the message box and false.
     */
    private boolean loadPar(ScriptEntry entry, ArrayList<ScriptEntry> plist) {
        if (entry.getFullPath() == null)
            return false;

        Frame frame = JOptionPane.getFrameForComponent(_parent);
        String filename = entry.getFullPath();
        String st = null;
        LineNumberReader rd = null;
        try {
            rd = new LineNumberReader(new FileReader(filename));
            int numF = 0;
            if (isModule("PREP")) {
                st = rd.readLine().trim();
                String stt[] = st.split("=");
                st = stt[1];
                numF = Integer.parseInt(st);
                _cpuspn.setText(stt[2]);
            }

            entry.initArgument();
            // Every AlgPro created from this file receives the par path with the ".prj" suffix.
            String pName = FileNameManager.getFileName(filename, ".prj");
            while (true) {
                st = rd.readLine().trim();

                if (st.startsWith("#Input sgy File")) {
                    entry.setArgument(1, rd.readLine().trim());
                    continue;
                }
                if (st.startsWith("#Output sgy File")) {
                    entry.setArgument(2, rd.readLine().trim());
                    continue;
                }
                if (st.startsWith("#CPUs per Node")) {
                    _cpuspn.setText(rd.readLine().trim());
                    continue;
                }

                // Once "&PREP" is found, one line is skipped. Then, for each of the numF
                // processes, a header line is read, readOneProcess collects its block, and one
                // more line after that block is consumed.
                if (st.startsWith("&PREP")) {
                    if (st.startsWith("&PREP") && isModule("PREP")) {
                        if (isModule("PREP")) {
                            st = rd.readLine().trim();
                            AlgPro[] children = new AlgPro[numF];
                            for (int i = 0; i < numF; i++) {
                                st = rd.readLine().trim();
                                children[i] = new AlgPro(frame, _parent, readOneProcess(st, rd), pName);
                                // Each SUB entry records entry as its parent, which remove, up and
                                // dn use to keep the block together.
                                plist.add(new ScriptEntry(children[i], entry));
                                st = rd.readLine().trim();
                            }
                            entry.children = children;
                            _algList.setListData(plist.toArray());
                        }
                        return true;
                    } else {
                        // An "&PREP" line while another module is active means the file belongs to
                        // a different module; it is rejected and the caller drops the entry.
                        JOptionPane.showMessageDialog(_parent, "Wrong " + getModuleName() + " par file:\n" + filename + "\nIt is " + st, "Error", JOptionPane.WARNING_MESSAGE);
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(_parent, "Error to read " + getModuleName() + " par file:\n" + filename + "\n" + st + "\n" + e.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
            return false;
        } finally {
            if (rd != null) try {
                rd.close();
            } catch (IOException e) { }
        }
    }

    /**
     * Returns st plus every following line up to and including the first one starting with "&". On
     * a read error, the stack trace is printed and the lines gathered so far are returned.
     */
    private LinkedList<String> readOneProcess(String st, LineNumberReader rd) {
        LinkedList<String> lst = new LinkedList<String>();
        lst.add(st);
        try {
            do {
                st = rd.readLine().trim();
                lst.add(st);
            } while (!st.startsWith("&"));
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
        return lst;
    }

    /**
     * Rebuilds the flow from a saved script, replacing the current list and selection. Comment and
     * blank lines are skipped. A line containing "PS" or "Execuable" sets the current name (text
     * after the first "=", cut at a quote after position 0) and type. Each later line that does
     * not start with "echo" creates an entry from them. A read error is printed and whatever was
     * parsed is still shown.
     */
    private void loadScript(String output) {
        if (output == null)
            return;
        _prep.clear();
        lastEntry = null;
        _algList.clearSelection();

        LineNumberReader rd = null;
        try {
            rd = new LineNumberReader(new FileReader(output));
            String stt = rd.readLine();
            int type = ScriptEntry.EXE;
            String name = "";
            while (stt != null) {
                if (stt.startsWith("#") || stt.trim().length() == 0) {
                    stt = rd.readLine();
                    continue;
                }
                // The "PS" test is a plain substring check and runs before the "Execuable" test,
                // so a line containing both is read as PS.
                if (stt.contains("PS")) {
                    type = ScriptEntry.PS;
                    name = stt.split("=")[1];
                    if (name.indexOf('\"') > 0) {
                        name = name.substring(0, name.indexOf('\"'));
                    }
                } else if (stt.contains("Execuable")) {
                    name = stt.split("=")[1];
                    if (name.indexOf('\"') > 0) {
                        name = name.substring(0, name.indexOf('\"'));
                    }
                    type = ScriptEntry.EXE;
                } else if (!stt.startsWith("echo")) {
                    //load arguments from input >output
                    ScriptEntry se = new ScriptEntry(name, type);
                    se.initArgument();
                    // Worked example with name "/bin/run.sh" and line "mpirun /bin/run.sh -a x >
                    // out.log": argument 3 is "1" (MPI), argument 2 is "1" because there is no
                    // trailing "&", and argument 1 is " -a x ", the text between the name and ">".
                    if (type == ScriptEntry.EXE) {
                        if (stt.contains("mpirun")) {
                            se.setArgument(3, "1");
                        } else {
                            se.setArgument(3, "0");
                        }
                        if (stt.trim().endsWith("&")) {
                            se.setArgument(2, "0");
                        } else {
                            se.setArgument(2, "1");
                        }
                        se.setArgument(1, stt.substring(stt.indexOf(name) + name.length(), stt.indexOf(">")));
                    }
                    _prep.add(se);

                    // PS rows also get the sub entries of their par file appended right after
                    // them.
                    if (type == ScriptEntry.PS) {
                        loadPar(se, _prep);
                    }

                }
                stt = rd.readLine();
            }
        } catch (Exception e) {
            Debug.printStackTrace(e);
        } finally {
            if (rd != null) try {
                rd.close();
            } catch (IOException e) { }
        }

        _algList.setListData(_prep.toArray());
    }

    /**
     * A click rebuilds the parameter panel for the clicked row; entering the list gives focus back
     * to the dialog so shortcut keys keep working.
     */
    private MouseListener _mouseAction = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            updatePanel();
        }

        public void mouseEntered(MouseEvent e) {
            _parent.requestFocus();
        }
    };

    /**
     * Saves the panel into lastEntry before clearing it, so edits that were not committed with
     * Enter still reach the entry that was shown. The panel is then rebuilt for the selected type:
     * EXE gets text fields and checkboxes, PS gets file panels, and SUB gets the process's own
     * panel.
     */
    private void updatePanel() {
        ScriptEntry ap = (ScriptEntry) _algList.getSelectedValue();
        if (ap == null)
            return;

        if (lastEntry != null)
            lastEntry.save(_paramPanel);
        lastEntry = ap;

        _paramPanel.removeAll();

        if (ap.getScriptType() == ScriptEntry.EXE) {
            // Component order matters to ScriptEntry.save(JPanel): the path field is skipped, the
            // second text field becomes argument 1, Cascaded becomes 2 and MPI becomes 3.
            _paramPanel.setLayout(new GridLayout(10, 1, 5, 5));
            _paramPanel.add(new JLabel("Path:"));
            JTextField arg = new JTextField(ap.getFullPath());
            arg.setPreferredSize(new Dimension(180, 25));
            _paramPanel.add(arg);
            _paramPanel.add(new JLabel(""));
            _paramPanel.add(new JLabel("Arguments:"));
            final JTextField arg1 = new JTextField(ap.getArgument(1));

            arg1.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    ScriptEntry ap = (ScriptEntry) _algList.getSelectedValue();
                    ap.setArgument(1, ((JTextField) event.getSource()).getText());
                }
            });
            arg1.setPreferredSize(new Dimension(180, 25));
            _paramPanel.add(arg1);
            _paramPanel.add(new JLabel(""));
            final JCheckBox ca = new JCheckBox("Cascaded", ap.getArgument(2).trim() != "0");
            final JCheckBox mpi = new JCheckBox("MPI");

            _paramPanel.add(ca);
            _paramPanel.add(mpi);
            ca.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    ScriptEntry ap = (ScriptEntry) _algList.getSelectedValue();
                    ap.setArgument(2, ((JCheckBox) event.getSource()).isSelected() ? "1" : "0");
                }
            });
            // Checking MPI forces Cascaded on and locks it; unchecking MPI only unlocks it.
            mpi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    ScriptEntry ap = (ScriptEntry) _algList.getSelectedValue();
                    ap.setArgument(3, ((JCheckBox) event.getSource()).isSelected() ? "1" : "0");
                    if (((JCheckBox) event.getSource()).isSelected()) {
                        ca.setSelected(true);
                        ca.setEnabled(false);
                    } else {
                        ca.setEnabled(true);

                    }
                }
            });

            // setSelected fires no action event, so restoring the MPI box here does not rewrite
            // argument 3 or lock Cascaded.
            String arg3 = ap.getArgument(3);
            if (arg3.contains("1"))
                mpi.setSelected(true);
        } else if (ap.getScriptType() == ScriptEntry.PS) {
            // For PS rows, the browse button ids 1 and 2 map directly onto arguments 1 (input) and
            // 2 (output).
            FilePanel.BrowseButtonListener listener = new FilePanel.BrowseButtonListener() {
                public void BrowseButton(String path, int buttonID) {
                    ScriptEntry ap = (ScriptEntry) _algList.getSelectedValue();
                    ap.setArgument(buttonID, path);
                }
            };

            _paramPanel.setLayout(new GridLayout(6, 1, 5, 5));
            _paramPanel.add(new JLabel("Path:"));
            _paramPanel.add(new JLabel(ap.getFullPath()));
            FilePanel fp = new FilePanel("Input SEGY File:", "Input SEGY", 0, true, "*.sgy");
            fp.setFileName(ap.getArgument(1));
            fp.setColumns(30);
            fp.addBrowseButtonListener(listener, 1);
            _paramPanel.add(fp);
            FilePanel fp2 = new FilePanel("Output SEGY File:", "Output SEGY", 0, true, "*.sgy");
            fp2.setFileName(ap.getArgument(2));
            fp2.setColumns(30);
            fp2.addBrowseButtonListener(listener, 2);
            _paramPanel.add(fp2);
        } else if (ap.getScriptType() == ScriptEntry.SUB) {
            _paramPanel.setLayout(new FlowLayout());
            _paramPanel.add(ap.getProcess().getPanel());
        }
        // Refresh is needed because components were removed and added after the panel was laid
        // out.
        _paramPanel.revalidate();
        _paramPanel.updateUI();
    }

    /**
     * A SUB row with a parent cannot be removed on its own. Removing a top-level PS row also
     * removes the SUB rows that follow it and name it as parent. Example: [A(PS), a1, a2, B] with
     * A selected becomes [B], and B is then selected.
     */
    private void remove() {
        int id = _algList.getSelectedIndex();
        if (id == -1)
            return;

        ScriptEntry removed = _prep.get(id);
        if (removed.type == ScriptEntry.SUB && removed.parent != null)
            return;
        if (removed.type == ScriptEntry.PS && removed.parent == null) {
            _prep.remove(id);
            while (id < _prep.size() && _prep.get(id).parent == removed) {
                _prep.remove(id);
            }
        } else
            _prep.remove(id);

        removed = null;
        _algList.setListData(_prep.toArray());
        _paramPanel.removeAll();
        _paramPanel.revalidate();
        _paramPanel.updateUI();
        // When the removed block was at the end, selection moves to the last row that is not a
        // child SUB; an emptied list leaves nothing selected.
        if (id >= _prep.size()) {
            for (int i = _prep.size() - 1; i >= 0; i--) {
                removed = _prep.get(i);
                if (removed.type != ScriptEntry.SUB || removed.parent == null) {
                    id = i;
                    break;
                }
            }
            if (id >= _prep.size())
                return;
        }

        _algList.setSelectedIndex(id);
        updatePanel();
    }

    // Moves the selected entry, together with its sub entries, above the previous top-level entry.
    private void up() {
        // Example: [A, a1, a2, B] with B selected. pre walks back over a2 and a1 to A at 0, B is
        // removed, and then inserted at 0, giving [B, A, a1, a2] with row 0 selected.
        int id = _algList.getSelectedIndex();
        if (id <= 0)
            return;
        int pre = id - 1;
        int last = id;
        ScriptEntry selected = _prep.get(last);
        if (selected.type == ScriptEntry.SUB && selected.parent != null)
            return;
        ScriptEntry candidate = _prep.get(pre);
        // Moving back past child rows ensures the block lands above a whole top-level block rather
        // than inside one.
        while ((candidate.type == ScriptEntry.PS || candidate.type == ScriptEntry.SUB) && candidate.parent != null) {
            pre--;
            candidate = _prep.get(pre);
        }
        ScriptEntry next = id + 1 < _prep.size() ? _prep.get(id + 1) : null;
        ArrayList<ScriptEntry> block = new ArrayList<ScriptEntry>();
        block.add(selected);
        _prep.remove(selected);
        // The block's SUB rows are taken from index id, which holds the next row after each
        // removal; the size check stops at the end of the list.
        while (next != null && next.type == ScriptEntry.SUB && next.parent == selected) {
            block.add(next);
            _prep.remove(next);
            if (id == _prep.size())
                break;
            next = _prep.get(id);
        }
        _prep.addAll(pre, block);
        block.clear();
        block = null;

        _algList.setListData(_prep.toArray());
        _algList.setSelectedIndex(pre);
    }

    /**
     * Moves the selected top-level entry, together with its sub entries, below the next top-level
     * entry and that entry's sub entries.
     */
    private void dn() {
        // Implemented as up() on the next top-level row. Example: [A, a1, B] with A selected: next
        // skips a1 to B at 2, up moves B to 0, giving [B, A, a1], and A is reselected at index 1.
        int id = _algList.getSelectedIndex();
        if (id == -1 || id == _algList.getModel().getSize() - 1)
            return;
        ScriptEntry first = _prep.get(id);
        if (first.type == ScriptEntry.SUB && first.parent != null)
            return;
        int next = id + 1;
        while (next < _prep.size() && _prep.get(next).parent != null)
            next++;
        if (next >= _prep.size())
            return;
        _algList.setSelectedIndex(next);
        up();
        _algList.setSelectedIndex(_prep.indexOf(first));
    }

    /**
     * Dispatches on the action commands set on buttons and menu items; an unknown command does
     * nothing.
     */
    private ActionListener _al = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            if (cmd.equals("ok")) {
                apply();
            } else if (cmd.equals("abort")) {
                abort();
            } else if (cmd.equals("cancel")) {
                close();
            } else if (cmd.equals("svas")) {
                save();
            } else if (cmd.equals("load")) {
                // A cancelled file dialog yields null, which loadScript ignores.
                TomoFileDialog fileDialog = new TomoFileDialog(_parent, "Input File", 0, "*_prep_script.sh");
                String st = fileDialog.getFileName();
                loadScript(st);
            } else if (cmd.equals("remove")) {
                remove();
            } else if (cmd.equals("up")) {
                up();
            } else if (cmd.equals("dn")) {
                dn();
            } else if (cmd.equals("snode")) {
                selectNode();
            }

        }
    };

    /**
     * Lets the user edit the node list kept in FileNameManager.MachineFile.
     */
    private void selectNode() {
        Dialog dl = new MachineDialog(JOptionPane.getFrameForComponent(_parent), FileNameManager.MachineFile);
        dl.setVisible(true);
    }

    /**
     * Returns false, after a warning, when the path has no parent directory (for example a bare
     * "out.sh"), when an existing directory is not writable, or when an existing file is not
     * writable. A directory that does not exist yet passes.
     */
    boolean checkPermission(String fileName) {
        File file = new File(fileName);
        File dir = file.getParentFile();

        if (dir == null) {
            JOptionPane.showMessageDialog(_parent, fileName + "\nThe output file path is not right, please browse full path", "Warning", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        if (dir.exists() && !dir.canWrite()) {
            JOptionPane.showMessageDialog(_parent, " Does not have write permission.\nCan not write to the folder :" + fileName, "Permission denied", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        if (file.exists() && !file.canWrite()) {
            JOptionPane.showMessageDialog(_parent, " Does not have write permission.\nCan not write to the file :" + fileName, "Permission denied", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * One flow row, either a top-level file (EXE, PS, VTCUBE, ...) or a SUB row wrapping one
     * AlgPro of a par file. For EXE rows, argument 1 is the command-line text, 2 the cascaded flag
     * and 3 the MPI flag; for PS rows, 1 and 2 are the input and output sgy files.
     */
    class ScriptEntry {
        String fullPath = "";
        String[] arguments;
        int type = 0;
        static final int EXE = 1;
        static final int PS = 2;
        static final int LIB = 3;
        static final int SUB = 4;
        static final int LIMIT = 5;
        final static int VTCUBE = 6;
        ScriptEntry parent;
        AlgPro process;
        AlgPro[] children;

        ScriptEntry(String path, int type0) {
            this.fullPath = path;
            this.type = type0;
        }

        /**
         * SUB rows keep the empty fullPath and are identified by process and parent.
         */
        ScriptEntry(AlgPro process, ScriptEntry parent) {
            this.process = process;
            this.parent = parent;
            this.type = SUB;
        }

        /**
         * SUB rows are indented by three spaces under their par row; other rows show only the file
         * name.
         */
        public String toString() {
            if (this.process != null)
                return "   " + this.process.toString();
            return new File(this.fullPath).getName();
        }

        String getFullPath() {
            return this.fullPath;
        }

        private int getScriptType() {
            return this.type;
        }

        /**
         * Arguments are 1-based; out-of-range numbers or unset arguments give "".
         */
        String getArgument(int which) {
            if (which >= 1 && arguments != null && which <= arguments.length)
                return this.arguments[which - 1];
            return "";
        }

        /**
         * Resets all five slots to "", so getArgument returns "" rather than null for slots nobody
         * set.
         */
        private void initArgument() {
            this.arguments = new String[5];
            for (int i = 0; i < arguments.length; i++)
                arguments[i] = "";
        }

        /**
         * Only slots 1 to 3 are writable. When the array is created here, the other slots stay
         * null, so getArgument can then return null for them.
         */
        private void setArgument(int num, String text) {
            if (num < 1 || num > 3)
                return;
            if (this.arguments == null) {
                this.arguments = new String[5];
            }
            this.arguments[num - 1] = text;
        }

        private AlgPro getProcess() {
            return this.process;
        }

        // The first text field holds the path and is skipped; the following fields map to arguments 1, 2, ...
        private void save(JPanel container) {
            // Labels and other components are ignored; each checkbox takes the next argument
            // number after the text fields.
            int num = container.getComponentCount();
            int index = 0;
            for (int i = 0; i < num; i++) {
                Component com = container.getComponent(i);
                if (com instanceof JTextField) {
                    if (index == 0)
                        index++;
                    else
                        setArgument(index++, ((JTextField) com).getText());
                } else if (com instanceof JCheckBox) {
                    setArgument(index++, ((JCheckBox) com).isSelected() ? "1" : "0");
                }
            }
        }

        /**
         * Only PS rows are written. The par file is copied up to and including its "&PREP" line,
         * with the line after each sgy header replaced by argument 1 or 2. Then a blank line is
         * written, filling the line loadPar skips after "&PREP", and each child process writes its
         * own block followed by a blank line. The original lines after "&PREP" are not copied.
         */
        void save(String name) {
            if (this.type != PS)
                return;

            PrintWriter wr = null;
            LineNumberReader rd = null;
            try {
                wr = new PrintWriter(new File(name));
                rd = new LineNumberReader(new FileReader(this.fullPath));
                String line = rd.readLine();
                while (line != null) {
                    wr.println(line);
                    if (line.startsWith("&PREP")) {
                        break;
                    }
                    if (line.startsWith("#Input sgy File")) {
                        line = rd.readLine();
                        wr.println(getArgument(1));
                    } else if (line.startsWith("#Output sgy File")) {
                        line = rd.readLine();
                        wr.println(getArgument(2));
                    }
                    line = rd.readLine();
                }
                wr.println("");
                rd.close();
                rd = null;
                if (this.children != null)
                    for (int i = 0; i < this.children.length; i++) {
                        this.children[i].save(wr);
                        wr.println();
                    }
            } catch (IOException e) {
                Debug.printStackTrace(e);
            } finally {
                if (rd != null) try {
                    rd.close();
                } catch (IOException e) { }
                if (wr != null) {
                    wr.flush();
                    wr.close();
                }
            }
        }
    }

    public void keyPressed(KeyEvent event) { }

    public void keyReleased(KeyEvent event) {

    }

    /**
     * Shortcuts are lowercase only: e adds an executable, p a par file, u and d move the row, n
     * opens node selection.
     */
    public void keyTyped(KeyEvent ke) {
        char c = ke.getKeyChar();
        if (c == 'e')
            exeAction();
        else if (c == 'p')
            psAction();
        else if (c == 'u')
            up();
        else if (c == 'd')
            dn();
        else if (c == 'n')
            selectNode();

    }

    /**
     * Case-insensitive, so "prep" matches the "PREP" module.
     */
    private boolean isModule(String name) {
        return moduleName.compareToIgnoreCase(name) == 0;
    }

    private String getModuleName() {
        return moduleName;
    }

    /**
     * Save As writes the document without running it (apply(false)), and the document is not kept.
     */
    private void save() {
        if (isModule("PREP")) {
            prepDoc = new BuildPrepDoc(this);
            prepDoc.apply(false);
            prepDoc = null;
        }
    }

    /**
     * A successful run keeps prepDoc so Abort and Close can reach the job until finished() clears
     * it.
     */
    private void apply() {
        if (isModule("PREP")) {
            prepDoc = new BuildPrepDoc(this);
            boolean b = prepDoc.apply(true);
            if (!b)
                prepDoc = null;
        }
    }

    private void abort() {
        if (isModule("PREP")) {
            if (prepDoc != null)
                prepDoc.abort();
            prepDoc = null;
        }
    }

    /**
     * Clears the running document, returns focus to the dialog and enables Apply again.
     */
    public void finished() {
        prepDoc = null;
        _parent.requestFocus();
        applyBtn.setEnabled(true);
    }

    /**
     * With a job still set, answering No keeps the dialog open; Yes aborts the job before
     * disposing of the dialog.
     */
    private void close() {
        if (prepDoc != null) {
            int reply = JOptionPane.showConfirmDialog(_parent,
                    "Job is running, abort it?",
                    "Confirm", JOptionPane.YES_NO_OPTION);
            if (reply != JOptionPane.YES_OPTION)
                return;
            abort();
        }
        _parent.dispose();
        _parent.setVisible(false);
    }
}
