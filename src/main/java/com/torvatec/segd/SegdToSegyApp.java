/*
 * Collects conversion settings in a non-modal dialog: the SEGD input (a folder or a text list of
 * file names), the shot and receiver ID scalers, two skip options and an output SEGY name. Apply
 * checks the inputs, writes them to a parameter file and starts a RunTask thread. That thread
 * gathers the SEGD names through getSegdListFileName, hands them to a FreeCableRotationDoc for
 * conversion and then shows a summary. The doc field is shared between that thread and cancel():
 * Close first clears the doc's isRun flag to stop a run, and closes the dialog only once Apply is
 * enabled again. Load and Save Parameters use the same key=value format, and the View menu opens
 * helper viewers.
 */
package com.torvatec.segd;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segy.SEGY_Display;
import com.torvatec.segyheaderviewer.SEGYHeaderAnalysisFrame;

import java.awt.Color;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The SegdToSegyApp class converts SEGD files to a SEGY file.
 */
public class SegdToSegyApp extends JDialog implements FilePanel.BrowseButtonListener {
    /**
     * Parent frame; it owns the file dialogs and the SEGY trace display.
     */
    private Frame frame;

    // Input SEGD file
    private JRadioButton segdRBtn, segyRBtn;
    /**
     * Its browse mode and label follow the Folder/List File radio buttons, and apply() reads the
     * input name from it.
     */
    private FilePanel inputSegdFilePanel;

    // Shot ID = source line number x scaler + source line point number
    private JComboBox shotComboBox, receiverComboBox;
    /**
     * skipTraceBox feeds the skipTrace option; errorStopBox ("Skip flawed SEGD file") is saved as
     * errorStop as it stands but inverted before it reaches the run.
     */
    private JCheckBox skipTraceBox, errorStopBox;
    /**
     * Labels around the scaler combo boxes that spell out the ID formula the scalers feed.
     */
    private JLabel sidLabel, slpLabel, ridLabel, rlpLabel;

    // Output SEGY file
    private FilePanel outputSegyFilePanel;

    /**
     * Both buttons are created inside ActionPanel, so they stay null until addPanel() builds that
     * panel.
     */
    private JButton okButton;
    /**
     * Relabelled "Cancel" while a run is active; its listener calls cancel() in both states.
     */
    private JButton cancelButton;

    // Status Bar
    private StatusBar statusBar;

    /**
     * Last input name seen, set by the browse callback, by apply() and by load(); RunTask keeps
     * its own copy.
     */
    private String segdFolderName;

    /**
     * Created in the constructor after addPanel(), so the status bar it receives already exists;
     * cleared by cancel().
     */
    private FreeCableRotationUtil util;
    /**
     * Set by runTask() for a conversion and cleared when it ends; cancel() reads it from the event
     * thread to stop the run through its isRun flag.
     */
    private FreeCableRotationDoc doc;

    // Creates a new Segd To Segy App.
    public SegdToSegyApp(Frame frame) {
        // False makes the dialog non-modal, so the parent frame stays usable while the converter
        // is open.
        super(frame, false);

        setTitle("Segd To Segy Converter");

        this.frame = frame;

        // Adds a menu bar.
        addMenu();
        // Adds components.
        addPanel();

        // Handles the closing event.
        WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing the window goes through the same cancel() as the Close button, so an
                // active run is offered for cancelling instead of the window closing.
                cancel();
            }
        }; // end WindowListener
        addWindowListener(l);

        pack();
        WindowUtil.show(frame, this);

        // util needs statusBar, which exists only after addPanel() above.
        util = new FreeCableRotationUtil(this, statusBar);
    }

    //  Adds a menu bar.
    private void addMenu() {
        JMenuBar mb = new JMenuBar();
        setJMenuBar(mb);

        // File menu.
        JMenu fileMenu = new JMenu("File");
        mb.add(fileMenu);

        // Load menu item.
        JMenuItem loadItem = new JMenuItem("Load Parameters");
        fileMenu.add(loadItem);
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                load();
            }
        }; // end ActionListener
        loadItem.addActionListener(l);

        // Save menu item.
        JMenuItem saveItem = new JMenuItem("Save Parameters");
        fileMenu.add(saveItem);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Goes through apply(), so the fields get the same checks as for a run before the
                // file is written.
                save();
            }
        }; // end ActionListener
        saveItem.addActionListener(l);

        fileMenu.addSeparator();

        // Close menu item.
        JMenuItem exitItem = new JMenuItem("Close");
        fileMenu.add(exitItem);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        }; // end ActionListener
        exitItem.addActionListener(l);

        // View menu.
        JMenu viewMenu = new JMenu("View");
        mb.add(viewMenu);

        JMenuItem displayMenuItem = new JMenuItem("View SEGD Data");
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                viewSegdHeader();
            }
        }; // end ActionListener
        displayMenuItem.addActionListener(l);
        viewMenu.add(displayMenuItem);

        displayMenuItem = new JMenuItem("View SEGD File Name");
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                viewSegdFile();
            }
        }; // end ActionListener
        displayMenuItem.addActionListener(l);
        viewMenu.add(displayMenuItem);

        viewMenu.addSeparator();

        displayMenuItem = new JMenuItem("View SEGY Trace");
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                viewSegyTrace();
            }
        }; // end ActionListener
        displayMenuItem.addActionListener(l);
        viewMenu.add(displayMenuItem);

        displayMenuItem = new JMenuItem("View SEGY Header");
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                viewSegyHeader();
            }
        }; // end ActionListener
        displayMenuItem.addActionListener(l);
        viewMenu.add(displayMenuItem);
    }

    // Adds components.
    private void addPanel() {
        // The components are layout with GridBagLayout in contentPane.
        Container contentPane = getContentPane();
        GridBagLayout contentLayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(contentLayout);

        // Each block takes the next grid row in column 0, so the vertical order of components is
        // the order of the blocks below.
        int row = 0;
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 0);
        contentLayout.setConstraints(panel, c);
        contentPane.add(panel);

        // Folder is selected at start, matching the folder label the input FilePanel is created
        // with below.
        segdRBtn = new JRadioButton("Folder", true);
        segyRBtn = new JRadioButton("List File");
        //Group the radio buttons.
        ButtonGroup g0 = new ButtonGroup();
        g0.add(segdRBtn);
        g0.add(segyRBtn);

        panel.add(new JLabel("The SEGD File From:        "));
        panel.add(segdRBtn);
        panel.add(new JLabel("        "));
        panel.add(segyRBtn);

        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                inputSegdFilePanel.setBrowseDir(true);
                inputSegdFilePanel.setFieldLabel("Input SEGD File Folder Name");
            }
        }; // end ActionListener
        segdRBtn.addActionListener(l);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                inputSegdFilePanel.setBrowseDir(false);
                inputSegdFilePanel.setFieldLabel("Input SEGD List File Name");
            }
        }; // end ActionListener
        segyRBtn.addActionListener(l);

        // Browse results from this panel are reported to BrowseButton with ID 1.
        inputSegdFilePanel = new FilePanel("Input SEGD File Folder Name", "Input SEGD Files",
                FilePanel.LOAD, true, "*.txt", true);
        inputSegdFilePanel.addBrowseButtonListener(this, 1);
        inputSegdFilePanel.setColumns(48);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        contentLayout.setConstraints(inputSegdFilePanel, c);
        contentPane.add(inputSegdFilePanel);

        // Shot ID
        panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 0);
        contentLayout.setConstraints(panel, c);
        contentPane.add(panel);

        sidLabel = new JLabel("Shot ID = Source Line Number x ");
        // Items are the scaler values themselves; getIDScaler and setIDScaler translate between
        // index and value by position, so this order must stay in step with them.
        shotComboBox = new JComboBox<>(new String[]{"0", "100", "1000", "10000", "100000"});
        slpLabel = new JLabel(" + Source Line Point Number");
        shotComboBox.setSelectedIndex(2);
        panel.add(sidLabel);
        panel.add(shotComboBox);
        panel.add(slpLabel);

        // Receiver ID
        panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5, 10, 0, 0);
        contentLayout.setConstraints(panel, c);
        contentPane.add(panel);

        ridLabel = new JLabel("Receiver ID = Receiver Line Number x ");
        receiverComboBox = new JComboBox<>(new String[]{"0", "100", "1000", "10000", "100000"});
        rlpLabel = new JLabel(" + Receiver Line Point Number");
        receiverComboBox.setSelectedIndex(2);
        panel.add(ridLabel);
        panel.add(receiverComboBox);
        panel.add(rlpLabel);

        // Its state reaches the run as skipTrace and also chooses the wording of the non-seismic
        // count in the summary.
        skipTraceBox = new JCheckBox("Skip Non-Seismic Trace");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        contentLayout.setConstraints(skipTraceBox, c);
        contentPane.add(skipTraceBox);

        // Saved as errorStop=1 when checked, while apply() passes the negated value to the run, so
        // a checked box means errorStop false for the doc.
        errorStopBox = new JCheckBox("Skip flawed SEGD file");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        contentLayout.setConstraints(errorStopBox, c);
        contentPane.add(errorStopBox);

        // Output SEGY File
        outputSegyFilePanel = new FilePanel("Output SEGY File Name:", "Output SEGY File Name", FilePanel.SAVE, true,
                "*.sgy");
        outputSegyFilePanel.setColumns(48);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(15, 10, 0, 10);
        contentLayout.setConstraints(outputSegyFilePanel, c);
        contentPane.add(outputSegyFilePanel);

        // The ActionPanel constructor assigns okButton and cancelButton, so it must be built
        // before the listeners below are attached.
        ActionPanel action = new ActionPanel();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(20, 10, 10, 10);
        contentLayout.setConstraints(action, c);
        contentPane.add(action);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A null save file name makes apply() run the conversion instead of only saving
                // parameters.
                apply(null);
            }
        }; // end ActionListener
        okButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        }; // end ActionListener
        cancelButton.addActionListener(l);

        // util is created in the constructor after this method and is given this status bar.
        statusBar = new StatusBar();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 0, 0, 0);
        contentLayout.setConstraints(statusBar, c);
        contentPane.add(statusBar);
    }

    /**
     * Callback from the input FilePanel's browse button; only ID 1 is registered, and apply()
     * later overwrites the stored name with the panel text anyway.
     */
    public void BrowseButton(String name, int buttonID) {
        if (buttonID == 1) {
            segdFolderName = name;
        }
    }

    //  View SEGD data
    private void viewSegdHeader() {
        new SegdDataViewer(this);
    }

    //  View SEGY traces
    private void viewSegyTrace() {
        new SEGY_Display(frame, null);
    }

    //  View SEGD file names
    private void viewSegdFile() {
        // segd file
        boolean folder;
        // Uses the current radio choice, not any loaded in_type.
        folder = segdRBtn.isSelected();
        String file = inputSegdFilePanel.getFileName();
        // With an empty field the user is asked for a name; folder mode aborts only on null, while
        // list mode also aborts on an empty name.
        if (file == null) {
            if (folder) {
                TomoFileDialog fileDialog = new TomoFileDialog(frame, "Input SEGD File Folder Name:", true);
                file = fileDialog.getFileName();
                if (file == null)
                    return;
            } else {
                TomoFileDialog fileDialog = new TomoFileDialog(frame, "Input SEGD List File Name", FileDialog.LOAD, "*.txt");
                file = fileDialog.getFileName();
                if (file == null || file.length() == 0)
                    return;
            }
        } else {
            if (folder) {
                // A typed name is checked only by its ".txt" ending: folder mode rejects it and
                // list mode requires it, so "shots.txt" is refused in Folder mode.
                if (file.endsWith(".txt")) {
                    JOptionPane.showMessageDialog(this, "Input Name must be a folder name", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            } else {
                if (!file.endsWith(".txt")) {
                    JOptionPane.showMessageDialog(this, "Input Name must be a text file name", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        }

        // Shares the scanning path with the run; null means the folder scan or list read failed.
        ArrayList<String> list = getSegdListFileName(folder, file);
        if (list == null)
            return;

        int size = list.size();
        // Progress is updated once every nstep rows, so there are about a hundred updates at most;
        // for example, 250 names give nstep 3, and the bar moves at rows 4, 7, 10 and so on.
        int nstep = size / 100 + 1;
        int istep = 0;

        DataTable2 table;
        String[] headers = null;
        {
            headers = new String[]{"Sqr#", "File Name"};
        }
        String[][] data = new String[size][headers.length];
        for (int i = 0; i < size; i++) {
            if (istep >= nstep) {
                statusBar.setProgressValue((float) (i + 1) / size);
                istep = 0;
            }
            istep++;

            int ii = 0;
            String fileName = list.get(i);
            // Column 0 is the 1-based sequence number and column 1 is the name as listed.
            data[i][ii++] = String.valueOf(i + 1);
            data[i][ii++] = fileName;
        }
        // Reset after filling so the bar does not keep the last fraction.
        statusBar.setProgressValue(0);
        table = new DataTable2(this, "List of SEGD Files", headers, data);
        table.setSize(800, 600);
        WindowUtil.show(this, table);
    }

    //  View SEGY header
    private void viewSegyHeader() {
        TomoFileDialog fileDialog = new TomoFileDialog(frame, "Open SEGY file", FileDialog.LOAD, "*.sgy;*.segy");
        String name = fileDialog.getFileName();
        // Nothing opens for a null or empty name.
        if (name != null && name.length() != 0)
            SEGYHeaderAnalysisFrame.createApp2(this, name);
    }

    /**
     * Maps the combo index to a scaler value in the same order as the combo items; any other
     * index, such as -1 with no selection, yields 0.
     */
    private int getIDScaler(JComboBox cBox) {
        int i = cBox.getSelectedIndex();
        if (i == 0)
            return 0;
        else if (i == 1)
            return 100;
        else if (i == 2)
            return 1000;
        else if (i == 3)
            return 10000;
        else if (i == 4)
            return 100000;
        return 0;
    }
    /**
     * Inverse of getIDScaler for values read from a parameter file: 0, 100, 1000, 10000 and 100000
     * become indexes 0 to 4 (10000 selects index 3), and any other value is used as the index as
     * it stands.
     */
    private void setIDScaler(JComboBox cBox, int i) {
        if (i == 0)
            i = 0;
        else {
            if (i == 100)
                i = 1;
            else if (i == 1000)
                i = 2;
            else if (i == 10000)
                i = 3;
            else if (i == 100000)
                i = 4;
        }

        cBox.setSelectedIndex(i);
    }

    // Validates the inputs, then saves the parameters or starts the conversion.
    private void apply(String saveFileName) {
        // Re-reads the field text, so a typed name wins over one stored by the browse callback.
        segdFolderName = inputSegdFilePanel.getFileName();
        // A null name from the panel is treated as empty input.
        if (segdFolderName == null) {
            JOptionPane.showMessageDialog(this, "Input Name is empty", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        boolean folder = segdRBtn.isSelected();
        if (folder) {
            if (segdFolderName.endsWith(".txt")) {
                JOptionPane.showMessageDialog(this, "Input Name must be a folder name", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
        } else {
            if (!segdFolderName.endsWith(".txt")) {
                JOptionPane.showMessageDialog(this, "Input Name must be a text file name", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        String outSegyFileName = outputSegyFilePanel.getFileName();
        if (outSegyFileName == null) {
            JOptionPane.showMessageDialog(this, "Output SEGY File Name is empty", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        int shotScaler = getIDScaler(shotComboBox);
        int recerverScaler = getIDScaler(receiverComboBox);

        boolean skipTrace = skipTraceBox.isSelected();
        boolean errorStop = errorStopBox.isSelected();

        // A non-null name means Save Parameters: the settings are written there and no conversion
        // starts.
        if (saveFileName != null) {
            String err = save(saveFileName, segdFolderName, outSegyFileName, shotScaler, recerverScaler, folder, skipTrace,
                    errorStop);
            if (err != null) {
                JOptionPane.showMessageDialog(this, "Error to save parameters\n" + err, "Error", JOptionPane.ERROR_MESSAGE);
            }
            return;
        }
        // Each run also stores its settings in a parameter file that FileNameManager names from
        // the output name and the _segdsegy.parm suffix; a write failure stops the run before
        // anything is deleted.
        String parmFileName = FileNameManager.getFileName(outSegyFileName, "_segdsegy.parm");
        String err = save(parmFileName, segdFolderName, outSegyFileName, shotScaler, recerverScaler, folder, skipTrace,
                errorStop);
        if (err != null) {
            JOptionPane
                    .showMessageDialog(this, "Error to save parameters\n" + err, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The old output is deleted here on the event thread, before the worker starts.
        File file = new File(outSegyFileName);
        if (file.exists()) {
            file.delete();
        }

        // The last argument inverts the checkbox: with "Skip flawed SEGD file" unchecked, the doc
        // gets errorStop true.
        RunTask task = new RunTask(segdFolderName, outSegyFileName, shotScaler, recerverScaler, folder, skipTrace, (!errorStop));
        task.start();
    }

    private void cancel() {
        // Local copy because the worker thread sets doc to null when it finishes, which may happen
        // between the check and the use.
        FreeCableRotationDoc runDoc = doc;
        if (runDoc != null && runDoc.isRun == true) {
            int reply = JOptionPane.showConfirmDialog(this, "Cancel running process?", "Confirm", JOptionPane.YES_NO_OPTION);
            if (reply != JOptionPane.YES_OPTION)
                return;

            // Only clears the flag that runTask() checks and the doc carries; the dialog stays
            // open and can be closed once Apply is enabled again.
            runDoc.isRun = false;
            return;
        }
        // Apply stays disabled until the worker has finished, so the dialog is not released
        // while it still uses the buttons, status bar or util.
        if (okButton != null && !okButton.isEnabled())
            return;

        // Fields are cleared after hiding, so the dialog drops its references to panels, buttons,
        // status bar and util before dispose().
        setVisible(false);
        inputSegdFilePanel = null;
        outputSegyFilePanel = null;
        okButton = null;
        cancelButton = null;
        statusBar = null;
        segdFolderName = null;
        util = null;

        dispose();
    }

    //This panel manages Apply and Close buttons.
    private class ActionPanel extends JPanel {
        /**
         * Fills the outer class's okButton and cancelButton fields, which addPanel() uses right
         * after constructing this panel.
         */
        public ActionPanel() {
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            setLayout(layout);

            // OK button
            okButton = new JButton("Apply");
            // Swing ignores further clicks within 1000 ms of the last one, so a quick double click
            // does not call apply() twice.
            okButton.setMultiClickThreshhold(1000);
            int col = 0;
            c.gridx = col++;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            c.insets = new Insets(0, 0, 0, 0);
            layout.setConstraints(okButton, c);
            add(okButton);
            // Cancel button
            cancelButton = new JButton("Close");
            cancelButton.setMultiClickThreshhold(1000);
            c.gridx = col++;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(0, 0, 0, 0);
            layout.setConstraints(cancelButton, c);
            add(cancelButton);
        }
    }

    // Saves the parameters to the specific file.
    private String save(String fileName, String inFileName, String outFileName, int shotScaler, int recerverScaler,
                      boolean type, boolean skipTrace, boolean errorStop) {
        // Returns null on success or the exception message on failure; scalers are written as
        // values such as 1000, not as combo indexes, and the flags as 1 or 0.
        try {
            // FileOutputStream creates or truncates the file, so an existing parameter file is
            // replaced.
            FileOutputStream stream = new FileOutputStream(fileName);
            PrintWriter writer = new PrintWriter(stream);

            writer.println("in_segd=" + inFileName);
            writer.println("out_segy=" + outFileName);
            writer.println("shotScaler=" + shotScaler);
            writer.println("recerverScaler=" + recerverScaler);
            // 0: folder, 1: list file
            writer.println("in_type=" + (type ? 0 : 1));
            writer.println("skipTrace=" + (skipTrace ? 1 : 0));
            writer.println("errorStop=" + (errorStop ? 1 : 0));

            writer.flush();
            stream.flush();

            writer.close();
            stream.close();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    // Loads the parameters from the specific file.
    private boolean load(String fileName) {
        // Returns false for a null name or a missing file, and true once every line is read, even
        // if no key matched.
        if (fileName == null)
            return false;

        File file = new File(fileName);
        if (!file.exists())
            return false;

        // Cleared first so a file without in_segd leaves no stale name.
        segdFolderName = null;
        try (BufferedReader reader = new BufferedReader(new FileReader(fileName))) {
            String line = null;

            while ((line = reader.readLine()) != null) {
                // Lines are split on '=', so a value holding another '=' keeps only the part
                // before it; an empty line gives no tokens and is skipped.
                StringTokenizer tokenizer = new StringTokenizer(line, "=");
                if (tokenizer.countTokens() == 0)
                    continue;
                String name = tokenizer.nextToken().trim();
                // A key with nothing after '=' has one token, so this call throws and the catch
                // returns false, leaving the settings read so far in place.
                String data = tokenizer.nextToken().trim();
                // The literal "null" in any case means no value; save() writes it when a name is
                // null, since string concatenation turns null into "null".
                if (data.compareToIgnoreCase("null") == 0)
                    data = null;

                if (name.compareToIgnoreCase("in_segd") == 0) {
                    inputSegdFilePanel.setFileName(data);
                    segdFolderName = data;
                } else if (name.compareToIgnoreCase("out_segy") == 0) {
                    outputSegyFilePanel.setFileName(data);
                } else if (name.compareToIgnoreCase("shotScaler") == 0) {
                    // Integer.parseInt throws on non-numeric text, which also ends the load with
                    // false.
                    int type = Integer.parseInt(data);
                    setIDScaler(shotComboBox, type);
                } else if (name.compareToIgnoreCase("recerverScaler") == 0) {
                    int type = Integer.parseInt(data);
                    setIDScaler(receiverComboBox, type);
                } else if (name.compareToIgnoreCase("in_type") == 0) {
                    int type = Integer.parseInt(data);
                    // doClick() fires the radio listeners, so the input panel's browse mode and
                    // label follow the loaded type.
                    if (type == 0)
                        segdRBtn.doClick();
                    else
                        segyRBtn.doClick();
                } else if (name.compareToIgnoreCase("skipTrace") == 0) {
                    int type = Integer.parseInt(data);
                    // Only 1 selects the box; any other number clears it.
                    skipTraceBox.setSelected(type == 1);
                } else if (name.compareToIgnoreCase("errorStop") == 0) {
                    int type = Integer.parseInt(data);
                    errorStopBox.setSelected(type == 1);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Loads a parameter file.
    private void load() {
        // The file dialog is owned by the frame that holds this dialog.
        Frame frame = JOptionPane.getFrameForComponent(this);

        TomoFileDialog fileDialog = new TomoFileDialog(frame, "Load Parameter File", FileDialog.LOAD, "*_segdsegy.parm");
        String fileName = fileDialog.getFileName();
        if (fileName == null)
            return;

        load(fileName);
    }

    // Saves a parameter file.
    private void save() {
        Frame frame = JOptionPane.getFrameForComponent(this);

        TomoFileDialog fileDialog = new TomoFileDialog(frame, "Save Parameter File", FileDialog.SAVE, "*_segdsegy.parm");
        String fileName = fileDialog.getFileName();
        if (fileName == null)
            return;

        // apply() with a file name checks the fields and writes them there without starting a
        // conversion.
        apply(fileName);
    }

    /**
     * @param segdFolderName    segd folder name or list file name.
     * @param outSegyFileName   output file name
     * @param shotIDScaler      shot ID scaler
     * @param receiverIDScaler  receiver ID scaler
     * @param folder            input segdFolderName: true-file folder; false-file list file name.
     */
    private class RunTask extends Thread {
        /**
         * Copies of the inputs taken at Apply time, so later edits in the dialog do not reach a
         * running conversion.
         */
        String segdFolderName;
        String outSegyFileName;
        int shotIDScaler, receiverIDScaler;
        boolean folder;
        boolean skipTrace;
        boolean errorStop;

        public RunTask(String segdFolderName, String outSegyFileName, int shotIDScaler, int receiverIDScaler, boolean folder,
                       boolean skipTrace, boolean errorStop) {
            this.segdFolderName = segdFolderName;
            this.outSegyFileName = outSegyFileName;
            this.shotIDScaler = shotIDScaler;
            this.receiverIDScaler = receiverIDScaler;
            this.folder = folder;
            this.skipTrace = skipTrace;
            this.errorStop = errorStop;
        }

        public void run() {
            // Disabling Apply also keeps cancel() from closing the dialog until the run ends; the
            // relabelled Cancel button still calls the same cancel().
            okButton.setEnabled(false);
            cancelButton.setText("Cancel");

            runTask(segdFolderName, outSegyFileName, shotIDScaler, receiverIDScaler, folder, skipTrace, errorStop);
            // Cleared here as well, since runTask() returns early on a failed scan or a cancel
            // without clearing doc.
            doc = null;

            // Runs after every outcome of runTask(), which catches exceptions from the conversion
            // itself.
            okButton.setEnabled(true);
            cancelButton.setText("Close");
            statusBar.setText(" ");
            statusBar.setProgressValue(0);
        }
    }

    // Gets the array of all segd file names.
    // folder: true-file folder; false-file list file name.
    // if true-file folder, segdFolderName is segd file folder.
    // if false-file list file name, segdFolderName is file which contains all file names.
    private ArrayList<String> getSegdListFileName(boolean folder, String segdFolderName) {
        // Returns the names in list order, or null when the folder scan or list read fails; an
        // empty list file gives an empty list.
        ArrayList<String> segdList = new ArrayList<>();

        if (folder) {
            // sgd file folder
            statusBar.setText("Wait, scanning SEGD folder...");
            statusBar.setProgressValue(0);
            // Collects files ending in .sgd or .segd; util gets the message to use when there are
            // none, and a null result from it ends this call with null.
            ArrayList<FreeCableRotationUtil.FileNameMsg> List = util.getFolderFiles(segdFolderName, ".sgd", ".segd",
                    "No SEGD file.");
            if (List == null)
                return null;

            int nfile = List.size();
            for (int ifile = 0; ifile < nfile; ifile++) {
                FreeCableRotationUtil.FileNameMsg ms = List.get(ifile);
                String segdFileName = ms.fileName;
                segdList.add(segdFileName);
            }
        } else {
            // sgd file list
            try {
                BufferedReader reader = new BufferedReader(new FileReader(segdFolderName));
                String line = null;

                while ((line = reader.readLine()) != null) {
                    // Trimmed lines of one character or less, blank ones included, are dropped;
                    // each kept line is used as a file name as written.
                    line = line.trim();
                    if (line.length() > 1)
                        segdList.add(line);
                }
                reader.close();
            } catch (Exception e) {
                String err = "Error to  read list file: " + e.getMessage();
                // Called from viewSegdFile() on the event thread and from runTask() on the worker
                // thread; in both cases the error is shown here and null is returned.
                JOptionPane.showMessageDialog(this, err, "Warning", JOptionPane.WARNING_MESSAGE);
                return null;
            }
        }

        return segdList;
    }

    // Processes SEGD To SEGY task.
    private void runTask(String segdFolderName, String outSegyFileName, int shotIDScaler, int receiverIDScaler,
            boolean folder, boolean skipTrace, boolean errorStop) {
        // The doc is stored before scanning so cancel() can stop the run while the folder is still
        // being read.
        doc = new FreeCableRotationDoc(this, statusBar);
        doc.isRun = true;

        ArrayList<String> segdList = getSegdListFileName(folder, segdFolderName);
        if (segdList == null)
            return;

        // Removes an earlier _workfile.log that FileNameManager names from the output name.
        String fileName = FileNameManager.getFileName(outSegyFileName, "_workfile.log");
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
        // Catches a cancel made during scanning, before conversion starts.
        if (!doc.isRun)
            return;

        statusBar.setText("Wait, processing...");
        statusBar.setProgressValue(0);

        try {
            boolean ok = doc.segdToSegyFile(segdList, outSegyFileName, shotIDScaler, receiverIDScaler, skipTrace, errorStop);
            // Results are copied out before doc.dispose() and before doc is cleared.
            boolean isRun = doc.isRun;
            int nfile = doc.nfile;
            int nffid = doc.nffid;
            int nshot = doc.nshot;
            int ntrace = doc.ntrace;
            int ntrace2 = doc.ntrace2;
            int es = doc.es;

            doc.dispose();
            doc = null;
            // A cancelled run ends quietly, with no work files and no summary.
            if (!isRun)
                return;

            statusBar.setText("  ");
            statusBar.setProgressValue(0);

            if (ok) {
                statusBar.setText("Wait, saving working files...");
                statusBar.setProgressValue(0);
                // Work files are written only when segdToSegyFile reports success; a false result
                // shows nothing.
                util.saveWorkFiles(outSegyFileName, segdList, nffid, nshot, ntrace, ntrace2, es, skipTrace);

                statusBar.setText("  ");
                statusBar.setProgressValue(0);

                JPanel panel = new JPanel();
                panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
                panel.add(new JLabel("SEGD To SEGY Converter has been completed."));
                panel.add(new JLabel("Number of SEGD files = " + nfile));
                panel.add(new JLabel("Number of FFIDs = " + nffid));
                panel.add(new JLabel("Unique SEGY shots = " + nshot));
                panel.add(new JLabel("Total SEGY traces = " + ntrace));
                // Red lines appear only for non-zero counts; the wording depends on whether
                // non-seismic traces were skipped or kept.
                if (ntrace2 > 0) {
                    JLabel label = null;
                    if (skipTrace)
                        label = new JLabel("Skipped non-seismic traces = " + ntrace2);
                    else
                        label = new JLabel("Non-seismic traces = " + ntrace2);

                    label.setForeground(Color.red);
                    panel.add(label);
                }
                if (es > 0) {
                    JLabel label = new JLabel("Skipped flawed SEGD files = " + es);
                    label.setForeground(Color.red);
                    panel.add(label);
                }

                JOptionPane.showMessageDialog(this, panel, "Information", JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Exception e) {
            // Exceptions from the conversion or from saving work files are reported here, so
            // RunTask still restores the buttons afterward.
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Error to run SEGD To SEGY Converter.\n" + e.getMessage(), "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }
}
