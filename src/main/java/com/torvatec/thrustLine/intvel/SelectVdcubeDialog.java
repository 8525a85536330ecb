/*
 * Lets the user pick cube files of one kind, set by the constructor's type, from the directory of
 * the project file, and merges them into one output file of velocity panels. init lists the
 * matching .sgy names and builds the two name lists with move buttons, a radio-button option, an
 * output-name field and Apply/Close buttons. Apply starts a background thread that runs one of two
 * merge routines, chosen by the option. Both routines read each input's headers, split its traces
 * into equal panels, sort all panels by velocity and copy their traces into the output, padded to
 * the largest sample count; one of them drops all but the longest panel for each repeated
 * velocity. The vectors availableFiles and selectedFiles are the state shared between the list
 * buttons and the merge, which reads selectedFiles and prefixes each name with prjHome, set by
 * init.
 */
package com.torvatec.thrustLine.intvel;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.util.ByteUtil;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

/**
 * The dialog's own state is the two name vectors and the running merge thread; the merge methods
 * read the option button and output field directly from the worker thread.
 */
public class SelectVdcubeDialog extends Dialog {

    // data
    private Vector availableFiles;

    /**
     * Names chosen for merging, in the order they were moved across; this order decides which
     * panel comes first among equal velocities, since the velocity sort keeps ties in input order.
     */
    private Vector selectedFiles;

    // GUI
    private JButton selectBtn, removeBtn;

    private ActionPanel actionPanel;

    private JList availableList, selectedList;

    /**
     * Directory of the project file including its trailing separator, e.g. "/data/" for
     * "/data/survey.prj"; every input path is built as prjHome plus a listed name.
     */
    private String prjHome = null;

    private FilePanel outFile;

    private StatusBar statusBar;

    private int nOutSamples;

    /**
     * When selected, Apply runs sumVdcubeFile_NoDuplicate instead of sumVdcubeFile_SumAll; it is
     * read on the worker thread when the merge starts.
     */
    private JRadioButton noDuplicateButton;

    /**
     * typeStr1 is the name infix that selects input files and forms the default output name;
     * typeStr2 only labels the title, captions and messages.
     */
    private String typeStr1, typeStr2;

    /**
     * Most recently started merge thread; doApply refuses to start another while it is alive.
     */
    private MegerTask mergeTask;

    public SelectVdcubeDialog(Frame parent, int type) {
        super(parent, false);

        // Type 1 selects vdcube files and any other value selects vtcube files.
        if (type == 1) {
            typeStr1 = "_vdcube_";
            typeStr2 = "VDCUBE";
        } else {
            typeStr1 = "_vtcube_";
            typeStr2 = "VTCUBE";
        }
        // init runs last because file filtering, the default output name and every caption read
        // typeStr1 and typeStr2.
        init();
    }

    // get the number from name
    private int getNameNumber(int offset, String name) {
        // Parses the digits from offset up to the next underscore, e.g. offset 4 in "abc_12_x"
        // finds '_' at 6 and returns 12. With no underscore after offset, indexOf gives -1 and
        // substring throws; non-digits make parseInt throw.
        int idx = name.indexOf('_', offset);
        return Integer.parseInt(name.substring(offset, idx));
    }

    // bubble sort of names
    private void sortingName(Vector v) {
        // Orders by String.compareTo, so numbers compare as text: "p_vdcube_10.sgy" sorts before
        // "p_vdcube_2.sgy". Elements must be non-null Strings, which is why init sorts before
        // appending its null entry.
        int nsize = v.size();
        for (int i = nsize - 1; i >= 1; i--) {
            for (int j = 0; j < i; j++) {
                String str1 = (String) v.elementAt(j);
                String str2 = (String) v.elementAt(j + 1);

                // Swapping only on strictly greater leaves equal names in place; after pass i the
                // largest remaining name sits at index i.
                if (str1.compareTo(str2) > 0) {
                    v.setElementAt(str1, j + 1);
                    v.setElementAt(str2, j);
                }
            }
        }
    }

    private void init() {
        int listWidth = 200;
        availableFiles = new Vector();
        selectedFiles = new Vector();

        availableList = new JList();
        availableList.setFixedCellWidth(listWidth);
        selectedList = new JList();
        selectedList.setFixedCellWidth(listWidth);

        // collect names of the cube files in the project directory
        String vdcubeBaseName = "";

        try {
            // FileNameManager.projectName is taken as a path to the project file. Any failure
            // below, such as listFiles returning null for a missing directory, lands in the catch
            // and leaves the list showing whatever was collected so far.
            File file = new File(FileNameManager.projectName);
            String path = file.getPath();
            String prjName = file.getName();

            // project name without its extension
            String prjBaseName = prjName.substring(0, prjName.length() - 4);

            // Yields e.g. "survey_vdcube_", the prefix of the default output name set below.
            vdcubeBaseName = prjBaseName + typeStr1;
            // directory of the project file
            prjHome = path.substring(0, path.length() - prjName.length());
            file = new File(prjHome);

            File[] files = file.listFiles();

            int lastNo = 0;

            int vdcubeBaseName_len = vdcubeBaseName.length();

            for (int i = 0; i < files.length; i++) {
                String fname = files[i].getName();

                // filter out the file
                if (fname.indexOf(typeStr1) < 0 || !fname.endsWith(".sgy")) {
                    // A name passes when it contains the infix anywhere and ends in .sgy; the
                    // project base name is not required, so cubes of other projects in the same
                    // directory are listed too.
                    continue;
                }
                availableFiles.addElement(fname);
            }

            // sort the collected names
            sortingName(availableFiles);
            // A null entry is appended after sorting; if it is moved to the selected list, both
            // merge methods skip it and it contributes no panels because its numPanel stays 0.
            availableFiles.addElement(null);
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
        availableList.setListData(availableFiles);

        //
        // UI
        //

        setTitle("Merge " + typeStr2 + " Files");

        Container contentPane = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        contentPane.setLayout(layout);
        int row = 0;
        // Horizontal offsets inside column 0: pos1 = 240 places the move buttons just right of the
        // 200-pixel available list, and pos2 = 296 places the selected list and its caption to the
        // right of the buttons.
        int pos1 = 40 + listWidth, pos2 = 96 + listWidth;

        JLabel label = new JLabel("Available " + typeStr2 + " Files");

        // One GridBagConstraints is reused for every component, so each setting stays in force
        // until changed; layout.setConstraints takes a copy at the time of the call.
        constraints.gridx = 0;
        constraints.gridy = row;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(10, 10, 0, 0);
        layout.setConstraints(label, constraints);

        contentPane.add(label);

        label = new JLabel("Selected " + typeStr2 + " Files");
        // gridy takes row before the post-increment, so both captions share row 0 and row becomes
        // 1; this caption is shifted right by its left inset rather than by a new column.
        constraints.gridy = row++;
        constraints.insets = new Insets(10, pos2, 0, 10);
        layout.setConstraints(label, constraints);
        contentPane.add(label);

        availableList.setListData(availableFiles);
        JScrollPane scrollPane = new JScrollPane(availableList,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setMinimumSize(new Dimension(150, 200));
        constraints.gridy = row;
        constraints.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(scrollPane, constraints);
        contentPane.add(scrollPane);

        selectBtn = new JButton(">>");
        selectBtn.setMinimumSize(new Dimension(60, 30));
        constraints.gridy = row;
        constraints.insets = new Insets(0, pos1, 0, 0);
        layout.setConstraints(selectBtn, constraints);
        contentPane.add(selectBtn);

        removeBtn = new JButton("<<");
        removeBtn.setMinimumSize(new Dimension(60, 30));
        constraints.gridy = row;
        // Same cell as the select button; the 60-pixel top inset drops it below ">>".
        constraints.insets = new Insets(60, pos1, 0, 0);
        layout.setConstraints(removeBtn, constraints);
        contentPane.add(removeBtn);

        selectedList.setListData(selectedFiles);
        JScrollPane scrollPaneS = new JScrollPane(selectedList,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPaneS.setMinimumSize(new Dimension(150, 200));
        // Row 1 is shared by both lists and both buttons, separated only by insets; the
        // post-increment moves on to row 2.
        constraints.gridy = row++;
        constraints.insets = new Insets(10, pos2, 0, 10);
        layout.setConstraints(scrollPaneS, constraints);
        contentPane.add(scrollPaneS);

        // option to drop duplicated velocity panels
        noDuplicateButton = new JRadioButton("Remove Duplicated Velocity Panels");
        constraints.gridx = 0;
        constraints.gridy = row++;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(noDuplicateButton, constraints);
        contentPane.add(noDuplicateButton);
        noDuplicateButton.setSelected(false);

        outFile = new FilePanel("Output Merged " + typeStr2 + " File", "Output Merged " + typeStr2 + " File", 1, true, "*.sgy");
        outFile.setColumns(36);
        // Default output name, e.g. "/data/survey_vdcube_sum.sgy"; the user may edit it before
        // Apply.
        outFile.setFileName(prjHome + vdcubeBaseName + "sum" + ".sgy");

        constraints.gridy = row++;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(10, 10, 0, 10);

        layout.setConstraints(outFile, constraints);
        contentPane.add(outFile);

        actionPanel = new ActionPanel();
        constraints.gridy = row++;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.insets = new Insets(10, 0, 0, 0);
        layout.setConstraints(actionPanel, constraints);
        contentPane.add(actionPanel);

        statusBar = new StatusBar();
        constraints.gridy = row++;
        // fill BOTH is set only here, after every other component has been added, so only the
        // status bar stretches across its cell.
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(statusBar, constraints);
        contentPane.add(statusBar);

        // Listener
        ActionListener listener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // One listener serves all four buttons and dispatches on the event source.
                if (e.getSource() == actionPanel.getRunButton()) {
                    doApply();
                } else if (e.getSource() == actionPanel.getCloseButton()) {
                    doClose();
                } else if (e.getSource() == selectBtn) {
                    doSelect();
                } else if (e.getSource() == removeBtn) {
                    doRemove();
                }
            }
        };

        actionPanel.getRunButton().addActionListener(listener);
        actionPanel.getCloseButton().addActionListener(listener);
        selectBtn.addActionListener(listener);
        removeBtn.addActionListener(listener);
    }

    /**
     * Holds the Apply and Close buttons side by side; the dialog attaches its listener through the
     * two getters.
     */
    class ActionPanel extends JPanel {

        // Buttons
        private JButton runButton;

        private JButton closeButton;

        public ActionPanel() {
            init();
        }

        /**
         * Apply goes in column 0 and Close in column 1, with a 10-pixel left gap before Close.
         */
        private void init() {
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints constraints = new GridBagConstraints();
            setLayout(layout);

            int col = 0;

            runButton = new JButton("Apply");
            constraints.gridx = col++;
            constraints.gridy = 0;
            constraints.weightx = 0.0;
            constraints.weighty = 0.0;
            constraints.fill = GridBagConstraints.NONE;
            constraints.anchor = GridBagConstraints.EAST;
            constraints.insets = new Insets(10, 0, 10, 0);
            layout.setConstraints(runButton, constraints);
            add(runButton);

            closeButton = new JButton("Close");
            constraints.gridx = col++;
            constraints.gridy = 0;
            constraints.weightx = 0.0;
            constraints.weighty = 0.0;
            constraints.fill = GridBagConstraints.NONE;
            constraints.anchor = GridBagConstraints.EAST;
            constraints.insets = new Insets(10, 10, 10, 0);
            layout.setConstraints(closeButton, constraints);
            add(closeButton);
        }

        public JButton getCloseButton() {
            return closeButton;
        }

        public JButton getRunButton() {
            return runButton;
        }
    }

    private void doSelect() {
        // getSelectedValues returns the highlighted items in list order; each one is removed from
        // availableFiles by equality and appended to selectedFiles.
        Object[] objs = availableList.getSelectedValues();

        for (int i = 0; i < objs.length; i++) {
            availableFiles.remove(objs[i]);
            selectedFiles.add(objs[i]);
        }
        // The JLists are given the vectors again after each change so they show the new contents.
        availableList.setListData(availableFiles);
        selectedList.setListData(selectedFiles);
    }

    private void doRemove() {
        // Mirror of doSelect: moved names are appended to the end of availableFiles, so the
        // alphabetical order from init is not restored.
        Object[] objs = selectedList.getSelectedValues();

        for (int i = 0; i < objs.length; i++) {
            selectedFiles.remove(objs[i]);
            availableFiles.add(objs[i]);
        }
        availableList.setListData(availableFiles);
        selectedList.setListData(selectedFiles);
    }

    /**
     * Only the output name is checked, so an empty selection passes. With no panels,
     * sumVdcubeFile_SumAll writes an empty output and reports Finished, while
     * sumVdcubeFile_NoDuplicate fails on traceLen[0] and shows its merge error.
     */
    @Override
    public boolean isComplete() {
        // Simple check of the output file field.
        String outFileName = outFile.getFileName();
        if (outFileName == null || outFileName.length() == 0) {
            String msg = "The input is incomplete. \n\n";
            JOptionPane.showMessageDialog(this, msg, "Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    private void doApply() {
        if (!isComplete()) {
            return;
        }

        // A click while a merge is still running is ignored with no message.
        if (mergeTask != null && mergeTask.isAlive()) {
            return;
        }
        // A new Thread object is needed each time because a Thread can be started only once.
        mergeTask = new MegerTask();
        mergeTask.start();
    }

    /**
     * Runs the merge off the event thread so the dialog stays responsive; the mode is read from
     * noDuplicateButton when the thread runs.
     */
    private class MegerTask extends Thread {
        @Override
        public void run() {
            try {
                if (noDuplicateButton.isSelected()) {
                    sumVdcubeFile_NoDuplicate();
                } else {
                    sumVdcubeFile_SumAll();
                }
            } catch (Exception e) {
                // Both merge methods catch their own exceptions inside their try blocks, so this
                // reports only what escapes them, such as a failure in the steps before those
                // blocks.
                Debug.printStackTrace(e);
                JOptionPane.showMessageDialog(SelectVdcubeDialog.this,
                        "Error: To Sum " + typeStr2 + " File" + "\n"
                                + e.toString(), "Error",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Output layout: a 3600-byte header copied from the file of the lowest-velocity panel, then
     * every panel of every selected file ordered by velocity, each trace padded to the largest
     * sample count among the inputs.
     */
    private void sumVdcubeFile_SumAll() {
        // merge all the selected vdcube files into one output file
        String inFileName, outFileName = outFile.getFileName();
        File file = new File(outFileName);
        
        // RandomAccessFile in "rw" mode does not truncate, so the old file is removed first;
        // otherwise a longer previous output would leave its tail after the new data.
        if (file.exists()) { // delete it if existed.
            file.delete();
        }
        
        RandomAccessFile outRaf = null, inRaf = null;
        try {
            outRaf = new RandomAccessFile(outFileName, "rw");

            // Integer.MIN_VALUE marks that no sampling rate has been read yet; the first opened
            // file sets it and each later file must match it exactly.
            int nSamplesRate, nOutSamplesRate = Integer.MIN_VALUE;
            int nOutSamples = 0;
            int vMin = 10000, vMax = 0;

            int count, i, icount;
            int cubeNum = selectedFiles.size();
            int[] vStart = new int[cubeNum];
            int[] vEnd = new int[cubeNum];
            int[] vStep = new int[cubeNum];
            int[] tracePerPanel = new int[cubeNum];
            int[] nTracesArray = new int[cubeNum];

            int[] fileTraceLen = new int[cubeNum];
            int[] numPanel = new int[cubeNum];
            String[] fileName = new String[cubeNum];
            int totalPanel = 0, panelcount, velocity;

            long flen;

            // read sampling rate, number of samples and velocity headers
            // of the files to be merged
            for (count = 0; count < cubeNum; count++) {
                fileName[count] = (String) selectedFiles.elementAt(count);

                if (fileName[count] == null || fileName[count].length() == 0) {
                    continue;
                }

                // Names are stored bare, so they are resolved against prjHome.
                inRaf = new RandomAccessFile(prjHome + fileName[count], "r");
                flen = inRaf.length();

                // nSamplesRate
                inRaf.seek(3716);
                // Offset 3716 is 3600 plus 116, a field of the first trace header, since traces
                // start right after the 3600-byte file header.
                nSamplesRate = inRaf.readShort();

                if (nOutSamplesRate == Integer.MIN_VALUE) {
                    nOutSamplesRate = nSamplesRate;
                } else if (nSamplesRate != nOutSamplesRate) { // if they are different
                    // On a mismatch both files are closed and the method returns with the output
                    // left empty; no Finished message is shown.
                    Debug.closeQuietly(inRaf);
                    Debug.closeQuietly(outRaf);
                    JOptionPane.showMessageDialog(this,
                            "Error occurs (different sampling rate)",
                            "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // nSamples
                inRaf.seek(3714);
                // Offset 3714 is 3600 plus 114, the same trace-header field the copy loop later
                // overwrites with nOutSamples. It is read unsigned, so counts up to 65535 are
                // kept.
                int nSamples = inRaf.readUnsignedShort();
                if (count == 0) {
                    // nOutSamples ends as the largest count among the files; shorter traces are
                    // zero-padded to it.
                    nOutSamples = nSamples;
                } else if (nSamples > nOutSamples) {
                    nOutSamples = nSamples;
                }
                // Each trace is a 240-byte header plus 4 bytes per sample, e.g. 1001 samples give
                // 4244 bytes; the trace count is then (length - 3600) / 4244 by integer division,
                // so a partial trailing trace is ignored.
                fileTraceLen[count] = nSamples * 4 + 240;

                // calculate number of traces for each file.
                nTracesArray[count] = (int) ((flen - 3600) / fileTraceLen[count]);
                
                // velocity range, step and number of velocity panels
                inRaf.seek(3226);
                // Velocity of the first panel, read from offset 3226; the merged header is written
                // back at these same offsets, so a merged file can itself be merged again.
                vStart[count] = inRaf.readShort();

                inRaf.seek(3228);
                vEnd[count] = inRaf.readShort();

                inRaf.seek(3230);
                vStep[count] = inRaf.readShort();

                inRaf.seek(3232);
                // Panel count at 3232; a zero makes the division below throw ArithmeticException,
                // which the catch reports as a merge error.
                numPanel[count] = inRaf.readShort();
                
                // Traces are split evenly into panels, e.g. 100 traces and 4 panels give 25 traces
                // per panel; any remainder traces are never copied.
                tracePerPanel[count] = nTracesArray[count] / numPanel[count];

                // determine the range of the velocities
                if (count == 0) {
                    // The first list entry seeds the range; later files only widen it.
                    vMin = vStart[count];
                    vMax = vEnd[count];
                } else {
                    if (vStart[count] < vMin) {
                        vMin = vStart[count];
                    }

                    if (vEnd[count] > vMax) {
                        vMax = vEnd[count];
                    }
                }

                // totalPanel sizes the panel table; inputs skipped as null or empty add nothing to
                // it.
                totalPanel += numPanel[count];
                inRaf.close();
            }

            // create panels
            int[] velPanel = new int[totalPanel];
            String[] panelFileName = new String[totalPanel];
            int[] startTrace = new int[totalPanel];
            int[] endTrace = new int[totalPanel];
            int[] traceLen = new int[totalPanel];
            icount = 0;

            for (count = 0; count < cubeNum; count++) {
                for (panelcount = 0; panelcount < numPanel[count]; panelcount++) 
                {
                    // Each panel is one index across the parallel arrays: source file, inclusive
                    // first and last trace, bytes per trace, and velocity.
                    panelFileName[icount] = fileName[count];
                    
                    // With 25 traces per panel, panel 2 covers traces 50 to 74 and, with start
                    // 1500 and step 100, has velocity 1700.
                    startTrace[icount] = tracePerPanel[count] * panelcount;
                    endTrace[icount] = startTrace[icount] + tracePerPanel[count] - 1;
                    traceLen[icount] = fileTraceLen[count];
                    velPanel[icount] = vStart[count] + panelcount * vStep[count];
                    
                    icount++;
                }
            }

            // insertion sorting, compare number one-by-one
            for (i = 1; i < totalPanel; i++) {
                // Stable insertion sort on velocity that moves all five parallel arrays together;
                // the strict > keeps equal velocities in their input order. Velocities 1500, 1600,
                // 1550 end as 1500, 1550, 1600.
                velocity = velPanel[i];
                int startT = startTrace[i];
                int endT = endTrace[i];
                String fileN = panelFileName[i];
                int lenN = traceLen[i];

                for (icount = i - 1; (icount >= 0) && (velPanel[icount] > velocity); icount--) {
                    velPanel[icount + 1] = velPanel[icount];
                    startTrace[icount + 1] = startTrace[icount];
                    endTrace[icount + 1] = endTrace[icount];
                    panelFileName[icount + 1] = panelFileName[icount];
                    traceLen[icount + 1] = traceLen[icount];
                }

                // icount stopped one below the insertion point, or at -1 when the value is the
                // smallest so far.
                velPanel[icount + 1] = velocity;
                startTrace[icount + 1] = startT;
                endTrace[icount + 1] = endT;
                panelFileName[icount + 1] = fileN;
                traceLen[icount + 1] = lenN;
            }

            // merge
            int outTraceLen = nOutSamples * 4 + 240;
            
            // outTraceLen is the padded trace size shared by every output trace, e.g. 1501 samples
            // give 6244 bytes.
            for (count = 0; count < totalPanel; count++) 
            {
                inFileName = panelFileName[count];
                
                if (inFileName == null || inFileName.length() == 0) {
                    continue;
                }

                // The file is reopened for each panel, so panels of one file are read in velocity
                // order, not in file order.
                inRaf = new RandomAccessFile(prjHome + inFileName, "r");
                byte[] headerbuf = new byte[3600];
                byte[] buf = new byte[outTraceLen];

                inRaf.seek(0);
                // The header comes from the file of the first sorted panel, the lowest velocity,
                // which need not be the first selected file.
                if (count == 0) { // write headers using info. from the first file
                    inRaf.read(headerbuf, 0, 3600);
                    // change the headers
                    ByteUtil.putShort((short) nOutSamples, headerbuf, 3220);

                    // Both 3220 and 3222 receive the padded sample count.
                    ByteUtil.putShort((short) nOutSamples, headerbuf, 3222);

                    // vMin and vMax span the start and end values read from every input's header.
                    ByteUtil.putShort((short) vMin, headerbuf, 3226);

                    ByteUtil.putShort((short) vMax, headerbuf, 3228);

                    // The step is the gap between the two lowest sorted velocities. With only one
                    // panel, the copied header's step is kept.
                    if (totalPanel > 1) ByteUtil.putShort((short) (velPanel[1]-velPanel[0]), headerbuf, 3230);

                    // The panel count is the total over all inputs, matching the number of panels
                    // written below.
                    ByteUtil.putShort((short) totalPanel, headerbuf, 3232);

                    outRaf.write(headerbuf, 0, 3600);
                }
                updateStatusBar(inFileName);

                // endTrace is inclusive, so the loop copies tracePerPanel traces.
                for (i = startTrace[count]; i <= endTrace[count]; i++) {
                    // Trace i starts after the 3600-byte header at i times the input trace length;
                    // the long cast keeps the product from overflowing int for large files.
                    long fpos = 3600L + (long) i * traceLen[count];
                    // Progress within the panel, e.g. trace 12 of 25 shows 0.48.
                    updateStatusBar(i-startTrace[count], endTrace[count]-startTrace[count]+1);

                    inRaf.seek(fpos);
                    inRaf.read(buf, 0, traceLen[count]);

                    // change information of the headers
                    ByteUtil.putShort((short) nOutSamples, buf, 114);

                    // fill with zero
                    for (int j = traceLen[count]; j < outTraceLen; j += 4) {
                        // buf is reused across traces, and the tail past the input length is
                        // zeroed again for every trace, e.g. a 4244-byte input in a 6244-byte
                        // output gets 500 zero samples. Starting at traceLen keeps the writes
                        // 4-byte aligned because traceLen is 240 plus a multiple of 4.
                        ByteUtil.putFloat(0.0f, buf, j);
                    }

                    // keep the original number of samples in the first trace of the panel
                    if (i == startTrace[count]) {
                        // The panel's first trace records its input sample count at offset 180,
                        // e.g. (4244 - 240) / 4 = 1001, since offset 114 now holds the padded
                        // count.
                        ByteUtil.putShort((short) ((traceLen[count] - 240) / 4), buf, 180);
                    }

                    // Every output trace has the same length, so any trace can be located by index
                    // in the output.
                    outRaf.write(buf, 0, outTraceLen);
                }
                                
                // Clears the file name and progress before the next panel.
                updateStatusBar("");
                updateStatusBar(0L, 1L);
                inRaf.close();
            }
            outRaf.close();
        } catch (Exception e) {
            // Both files are closed on error, but the partly written output stays on disk.
            Debug.closeQuietly(inRaf);
            Debug.closeQuietly(outRaf);
            JOptionPane.showMessageDialog(this,
                    "Error occurs during merging", "Error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        JOptionPane.showMessageDialog(this, "Finished", "Info",
                JOptionPane.INFORMATION_MESSAGE);
    }
    
    
    /**
     * Same flow as sumVdcubeFile_SumAll, but after sorting it keeps one panel per velocity, the
     * one with the largest trace length, and writes the header from the first kept panel.
     */
    private void sumVdcubeFile_NoDuplicate() {
        // merge the selected vdcube files into one output file, one panel per velocity
        String inFileName, outFileName = outFile.getFileName();
        File file = new File(outFileName);
        
        if (file.exists()) { // delete it if existed.
            file.delete();
        }
        
        RandomAccessFile outRaf = null, inRaf = null;
        try {
            outRaf = new RandomAccessFile(outFileName, "rw");

            int nSamplesRate, nOutSamplesRate = Integer.MIN_VALUE;
            int nOutSamples = 0;
            int vMin = 100000, vMax = 0;

            int count, i, icount;
            int cubeNum = selectedFiles.size();
            int[] vStart = new int[cubeNum];
            int[] vEnd = new int[cubeNum];
            int[] vStep = new int[cubeNum];
            int[] tracePerPanel = new int[cubeNum];
            int[] nTracesArray = new int[cubeNum];

            int[] fileTraceLen = new int[cubeNum];
            int[] numPanel = new int[cubeNum];
            String[] fileName = new String[cubeNum];
            int totalPanel = 0, panelcount, velocity;

            long flen;

            // read sampling rate, number of samples and velocity headers
            // of the files to be merged
            for (count = 0; count < cubeNum; count++) {
                fileName[count] = (String) selectedFiles.elementAt(count);

                if (fileName[count] == null || fileName[count].length() == 0) {
                    continue;
                }

                // Bare names are resolved against prjHome, as in sumVdcubeFile_SumAll.
                inRaf = new RandomAccessFile(prjHome + fileName[count], "r");
                flen = inRaf.length();

                // nSamplesRate
                inRaf.seek(3716);
                nSamplesRate = inRaf.readShort();

                if (nOutSamplesRate == Integer.MIN_VALUE) {
                    nOutSamplesRate = nSamplesRate;
                } else if (nSamplesRate != nOutSamplesRate) { // if they are different
                    Debug.closeQuietly(inRaf);
                    Debug.closeQuietly(outRaf);
                    JOptionPane.showMessageDialog(this,
                            "Error occurs (different sampling rate)",
                            "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // nSamples
                inRaf.seek(3714);
                int nSamples = inRaf.readUnsignedShort();
                if (count == 0) {
                    nOutSamples = nSamples;
                } else if (nSamples > nOutSamples) {
                    nOutSamples = nSamples;
                }
                fileTraceLen[count] = nSamples * 4 + 240;

                // calculate number of traces for each file.
                nTracesArray[count] = (int) ((flen - 3600) / fileTraceLen[count]);
                
                // velocity range, step and number of velocity panels
                inRaf.seek(3226);
                vStart[count] = inRaf.readShort();

                inRaf.seek(3228);
                vEnd[count] = inRaf.readShort();

                inRaf.seek(3230);
                vStep[count] = inRaf.readShort();

                inRaf.seek(3232);
                numPanel[count] = inRaf.readShort();
                
                // Same even split as sumVdcubeFile_SumAll; a zero panel count throws and is
                // reported as a merge error.
                tracePerPanel[count] = nTracesArray[count] / numPanel[count];

                // determine the range of the velocities
                if (count == 0) {
                    vMin = vStart[count];
                    vMax = vEnd[count];
                } else {
                    if (vStart[count] < vMin) {
                        vMin = vStart[count];
                    }

                    if (vEnd[count] > vMax) {
                        vMax = vEnd[count];
                    }
                }

                totalPanel += numPanel[count];
                inRaf.close();
            }

            // create panels
            int[] velPanel = new int[totalPanel];
            String[] panelFileName = new String[totalPanel];
            int[] startTrace = new int[totalPanel];
            int[] endTrace = new int[totalPanel];
            int[] traceLen = new int[totalPanel];
            icount = 0;
            // Flags which sorted panels are written; they are set after the sort, because equal
            // velocities must first be adjacent.
            boolean [] longest = new boolean [totalPanel];

            for (count = 0; count < cubeNum; count++) {
                for (panelcount = 0; panelcount < numPanel[count]; panelcount++) {
                    panelFileName[icount] = fileName[count];
                    startTrace[icount] = tracePerPanel[count] * panelcount;
                    endTrace[icount] = startTrace[icount] + tracePerPanel[count] - 1;
                    traceLen[icount] = fileTraceLen[count];
                    velPanel[icount] = vStart[count] + panelcount * vStep[count];
                    icount++;
                }
            }

            // insertion sorting, compare number one-by-one
            for (i = 1; i < totalPanel; i++) {
                // Stable sort: equal velocities keep selection order, which decides the winner
                // when lengths tie below.
                velocity = velPanel[i];
                int startT = startTrace[i];
                int endT = endTrace[i];
                String fileN = panelFileName[i];
                int lenN = traceLen[i];

                for (icount = i - 1; (icount >= 0) && (velPanel[icount] > velocity); icount--) {
                    velPanel[icount + 1] = velPanel[icount];
                    startTrace[icount + 1] = startTrace[icount];
                    endTrace[icount + 1] = endTrace[icount];
                    panelFileName[icount + 1] = panelFileName[icount];
                    traceLen[icount + 1] = traceLen[icount];
                }

                velPanel[icount + 1] = velocity;
                startTrace[icount + 1] = startT;
                endTrace[icount + 1] = endT;
                panelFileName[icount + 1] = fileN;
                traceLen[icount + 1] = lenN;
            }
            
            // for each velocity keep only the panel with the longest traces
            for (i=0; i<totalPanel; i++) longest[i]=false;
            
            int longest_id, longest_len;
            longest_id= 0;
            // traceLen[0] throws when no panels were collected, which the catch reports as a merge
            // error.
            longest_len = traceLen[0];
            longest[0] = true; 
            // Runs of equal velocity are adjacent after sorting. Within a run only a strictly
            // longer trace replaces the current keeper, so ties keep the earliest panel.
            // Velocities 1500, 1500, 1600 with lengths 4244, 6244, 4244 give flags false, true,
            // true.
            for (int k = 1; k < totalPanel; k++) {
              if(velPanel[k] == velPanel[k-1]) {
                   if(traceLen[k] > longest_len) {
                        longest[longest_id] = false; 
                        longest_id = k;
                        longest_len = traceLen[k];
                        longest[k]=true; 
                   }
              } else {
                  // A new velocity starts a new run whose first panel is kept until a longer one
                  // appears.
                  longest_id = k;
                  longest_len = traceLen[k];
                  longest[k]=true; 
              }
            }
            
            // get number of merged non-duplicated panels
            int mergePanel = 0;
            // mergePanel is the number of distinct velocities and is written as the output's panel
            // count.
            for (i=0; i<totalPanel; i++) if(longest[i]) mergePanel++;                        
            
            // merge
            int outTraceLen = nOutSamples * 4 + 240;
            // A flag replaces the count == 0 test of sumVdcubeFile_SumAll because the first sorted
            // panel may have been dropped.
            boolean isFirstPanel = true;
            
            for (count = 0; count < totalPanel; count++) {
                
            // Dropped duplicates are skipped before their file is opened.
            if(!longest[count]) continue; 
                                
                inFileName = panelFileName[count];
                
                if (inFileName == null || inFileName.length() == 0) {
                    continue;
                }

                inRaf = new RandomAccessFile(prjHome + inFileName, "r");
                byte[] headerbuf = new byte[3600];
                byte[] buf = new byte[outTraceLen];

                inRaf.seek(0);
                // The header comes from the file of the first kept panel.
                if (isFirstPanel) { // write headers using info. from the first file
                    inRaf.read(headerbuf, 0, 3600);
                    // change the headers
                    ByteUtil.putShort((short) nOutSamples, headerbuf, 3220);

                    ByteUtil.putShort((short) nOutSamples, headerbuf, 3222);

                    ByteUtil.putShort((short) vMin, headerbuf, 3226);

                    ByteUtil.putShort((short) vMax, headerbuf, 3228);

                    // The step is the gap between the two lowest distinct velocities, and vMin
                    // and vMax also include the dropped panels. With one distinct velocity, the
                    // copied header's step is kept.
                    int next = 1;
                    while (next < totalPanel && velPanel[next] == velPanel[0]) next++;
                    // next skips past the panels with the lowest velocity; when it reaches
                    // totalPanel there is no second distinct velocity.
                    if (next < totalPanel) ByteUtil.putShort((short) (velPanel[next]-velPanel[0]), headerbuf, 3230);

                    // Only kept panels are counted, matching the number of panels written below.
                    ByteUtil.putShort((short) mergePanel, headerbuf, 3232);

                    outRaf.write(headerbuf, 0, 3600);
                    
                    isFirstPanel=false;
                }
                                
                updateStatusBar(inFileName);

                // Same copy as sumVdcubeFile_SumAll: each trace is padded to outTraceLen, the
                // padded count goes at 114, and the original count goes at 180 of the panel's
                // first trace.
                for (i = startTrace[count]; i <= endTrace[count]; i++) {
                    long fpos = 3600L + (long) i * traceLen[count];
                    updateStatusBar(i-startTrace[count], endTrace[count]-startTrace[count]+1);

                    inRaf.seek(fpos);
                    inRaf.read(buf, 0, traceLen[count]);

                    // change information of the headers
                    ByteUtil.putShort((short) nOutSamples, buf, 114);

                    // fill with zero
                    for (int j = traceLen[count]; j < outTraceLen; j += 4) {
                        ByteUtil.putFloat(0.0f, buf, j);
                    }

                    // keep the original number of samples in the first trace of the panel
                    if (i == startTrace[count]) {
                        ByteUtil.putShort((short) ((traceLen[count] - 240) / 4), buf, 180);
                    }

                    outRaf.write(buf, 0, outTraceLen);
                }
                                
                updateStatusBar("");
                updateStatusBar(0L, 1L);
                inRaf.close();
            }
            outRaf.close();
        } catch (Exception e) {
            // Closes both files and leaves any partial output in place.
            Debug.closeQuietly(inRaf);
            Debug.closeQuietly(outRaf);
            JOptionPane.showMessageDialog(this,
                    "Error occurs during merging", "Error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        JOptionPane.showMessageDialog(this, "Finished", "Info",
                JOptionPane.INFORMATION_MESSAGE);
    }
    
    

    /**
     * Converts done/total to a fraction in double, then float, e.g. 12 of 25 gives 0.48; callers
     * pass a total of at least 1, and (0, 1) resets the bar.
     */
    private void updateStatusBar(long done, long total) {
        float f = (float) (((double) done) / (double) total);
        statusBar.setProgressValue(f);
    }

    /**
     * Sets the status text; the merge passes an empty string to clear it between panels.
     */
    private void updateStatusBar(String msg) {
        statusBar.setText(msg);
    }

    /**
     * Hides and releases the dialog; a merge thread already started is not stopped here.
     */
    private void doClose() {
        setVisible(false);
        dispose();
    }

}
