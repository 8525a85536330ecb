/*
 * Builds a read-only history report of a seismic processing workflow and appends it, section by
 * section, to a Swing panel. Each section gets a heading, a description, a two-column name/value
 * table and, for some steps, an illustration image. Row names and values come from the saved
 * _History.xml when it loads. Otherwise they come from fixed display names plus key/value log
 * files. Per-module .hst XML files are then read, and their parent elements are followed from one
 * step back to earlier ones, writing into the data arrays and table models kept on the shared
 * History object. Because those later writes reach into tables built by earlier sections, the load
 * calls in run must keep their order, with the active module's refresh last.
 */
package com.torvatec.thrustLine.deliv;

import com.torvatec.FileNameManager;
import com.torvatec.format.XmlUtility;
import com.torvatec.util.Debug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.border.MatteBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Runs as its own thread, so the one-second pause and all file reading happen away from the
 * caller. Sections appear on mainPanel in the order the load methods call add, which is the order
 * of the calls in run.
 */
class HistoryTask extends Thread {
    /**
     * Copied from the History at construction; run checks it for null before sending status text,
     * and loadIllustration reads the image directory from it.
     */
    History.Listener listener;
    JPanel mainPanel;
    History history;
    /**
     * Parsed saved history, or null when _History.xml is missing or fails to parse. Every section
     * loader branches on it: rows come from the matching element when it is set, and from
     * DISPLAY_NAMES defaults plus log files when it is null.
     */
    Document doc = null;
    /**
     * Module file names indexed by delivApp constants such as STATS, VIEWM, DEMIG, INTVEL, PSTM
     * and PSDM. Entries may be null, so each use checks for null or for the file's existence
     * before following it.
     */
    String[] modulesName;
    /**
     * Log path whose contents the PREP table currently shows; updatePREPTable compares against it
     * so a second walk to the same PREP log does not rebuild the table.
     */
    String lastPrepLog;
    /**
     * Index into modulesName of the module whose history updateParameters refreshes at the end of
     * run; it also triggers extra reads in loadSTATS and loadVELMOD.
     */
    int activeIndex = 0;
    /**
     * Kept so updatePREPTable can swap the model of the existing first PREP table instead of
     * adding another table.
     */
    JTable tablePrep;

    /**
     * Only stores references and parses the saved history; nothing is added to the panel until
     * run. A parse failure is logged and leaves doc null, which sends every loader down its
     * default-and-log-file branch.
     */
    HistoryTask(History hist, JPanel parent, String[] modules, int active) {
        history = hist;
        mainPanel = parent;
        listener = hist.listener;
        modulesName = modules;
        activeIndex = active;
        String xmlFile = FileNameManager.getFileName("_History.xml");
        if (xmlFile != null && new File(xmlFile).exists()) {
            try {
                doc = XmlUtility.loadXMLDocument(new FileInputStream(xmlFile));
            } catch (Exception e) {
                Debug.printMessage("There is error in loading " + xmlFile);
                Debug.printStackTrace(e);
            }
        }
    }

    @Override
    public void run() {
        if (listener != null)
            listener.statusUpdate(0.f, " Wait, Loading Data");
        // Order matters here: loadTTIME and loadTOMO must create their arrays and models before
        // loadVIEWM and loadSTATS, whose history walks write into them through updateTOMO.
        // loadVIEWM must precede loadSTATS because updateVIEWM writes to the VIEWM model. loadPREP
        // must precede loadPSTM and loadPSDM, since updatePREPTable uses tablePrep.
        // updateParameters goes last because it writes into models the loaders created.
        try {
            Thread.sleep(1000);
            loadFieldInformation();
            loadGEOM();
            loadPICKER();
            loadTTIME();
            loadTOMO();
            loadVIEWM();
            loadSTATS();
            loadPREP();
            loadVTCUBE();
            loadRMSVEL();
            loadPSTM();
            loadDEMIG();
            loadVELMOD();
            loadPSDM();
            loadPOSTP();
            loadDELIV();
            updateParameters();
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
        if (listener != null)
            listener.statusUpdate(0.f, " Loading is completed");
    }

    /**
     * Re-reads the active module's .hst file and pushes its values into tables that are already
     * built. For STATS, the file's parent chain is followed. VIEWM goes through updateFromVIEWM,
     * and PSTM, PSDM and POSTDM go through updatePOSTSGY. Any other index only passes the
     * existence check and logs the path.
     */
    private void updateParameters() throws IOException {
        // Index 0 and negative indices mean there is no active module to refresh.
        if (activeIndex < 1)
            return;

        String cname = modulesName[activeIndex];
        String xmlFile = FileNameManager.getFileName(cname, ".hst");
        if (xmlFile == null)
            return;

        if (!new File(xmlFile).exists()) {
            Debug.printMessage("Warning : History file does not exist : " + xmlFile);
            return;
        }

        Debug.printMessage("Updating History File = " + xmlFile);
        if (activeIndex == delivApp.STATS) {
            Document doc = XmlUtility.loadXMLDocument(new FileInputStream(xmlFile));

            NodeList nlist = doc.getElementsByTagName("module");
            Node node = nlist.item(0);
            String moduleName = XmlUtility.getChildNodeValue(node, "Name");

            node = doc.getElementsByTagName("parent").item(0);
            String parent = XmlUtility.getChildNodeValue(node, "Name");
            // For a residual-statics history, its parent file is itself read through
            // updateFromSTATS. That fills the tomographic-statics rows of statsData and returns
            // the next parent up. Column 1 is then pushed into the model with setValueAt, because
            // updateFromSTATS writes only into the array.
            if (moduleName.equalsIgnoreCase("STATS_RESIDUAL")) {
                parent = updateFromSTATS(history.statsData, parent);
                for (int i = 0; i < history.statsData.length; i++) {
                    history.statsTableModel.setValueAt(history.statsData[i][1], i, 1);
                }
                history.statsTableModel.fireTableDataChanged();
            }
            // At this point parent names the next history file up: the residual file's
            // grandparent, or the active file's own parent otherwise. updateTOMO fills the TOMO
            // rows if it is a TOMO history and follows its parent on to TTIME.
            if (parent != null && new File(parent).exists())
                updateTOMO(parent);
        } else if (activeIndex == delivApp.VIEWM) {
            updateFromVIEWM(modulesName[delivApp.VIEWM]);
        } else if (activeIndex == delivApp.POSTDM || activeIndex == delivApp.PSTM || activeIndex == delivApp.PSDM) {
            updatePOSTSGY(modulesName[activeIndex]);
        }

    }

    /**
     * Adds a spacer and a bold heading, then the field table. Unlike the other sections, this
     * table gets the column names "Field Name" and "Field Value" instead of getTableModel's
     * placeholders. The array is stored on history before it is filled, so the filled values are
     * visible through that field.
     */
    private boolean loadFieldInformation() {

        JLabel label = new JLabel(" ");
        mainPanel.add(label);

        // FieldInformation
        Font font = new Font("Times New Roman", Font.BOLD, 16);
        mainPanel.add(new LabelPanel("Field Information", font));
        int col = 2;
        String[][] data = new String[HistoryInformation.NUM_ROWS][col];
        history.informationData = data;

        if (doc != null) {
            try {
                // Row i takes the Desc and Value children of the i-th child node of the
                // FieldInformation element. An error part-way leaves the later rows null and is
                // only printed.
                Node n = doc.getElementsByTagName("FieldInformation").item(0);
                NodeList nlist = n.getChildNodes();
                for (int i = 0; i < HistoryInformation.NUM_ROWS; i++) {
                    Node node = nlist.item(i);
                    data[i][0] = XmlUtility.getChildNodeValue(node, "Desc");
                    data[i][1] = XmlUtility.getChildNodeValue(node, "Value");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            for (int i = 0; i < HistoryInformation.NUM_ROWS; i++) {
                data[i][0] = HistoryInformation.DISPLAY_NAMES[i];
                data[i][1] = new String("");
            }
            // Without saved history, values come from the field-information log. loadField matches
            // log tags against the names in the first 25 rows, so a value lands only where a row
            // name equals its tag exactly.
            String fileName = FileNameManager.getFileName("_FieldInformation.log");
            if (fileName != null)
                loadField(fileName, data, 25, col);
        }

        String[] colNames = new String[2];
        colNames[0] = "Field Name";
        colNames[1] = "Field Value";
        // HistoryTableModel is an inner class of History, so it is created on the shared history
        // instance.
        history.informationTableModel = history.new HistoryTableModel(data, colNames);
        JTable table = new JTable(history.informationTableModel);
        addTable(table);

        return true;
    }

    /**
     * The geometry step has only a heading, a fixed description and illustration 0; there is no
     * table.
     */
    private void loadGEOM() {
        String content = "Define a line traverse geometry along a crooked line. This line traverse is the "
                + "target output location of all processing results.";
        setText(mainPanel, "GEOM\n", content);
        loadIllustration(0);
    }

    /**
     * The picker .hst file is read whether or not saved history exists, so any value it supplies
     * replaces the saved or default one in the same row.
     */
    private boolean loadPICKER() {

        setText(mainPanel,
                "PICKER\n",
                "Starting with the SEGY file of the field records with geometry in trace headers, pick "
                        + "first-arrival times, and edit traces for high noise level or for lack of signal, and "
                        + "for polarity reversals.  When picking first-arrival times, you may wish to use manual,"
                        + " semi-automatic or automatic picking strategies depending on the quality of the first "
                        + "breaks.  Whatever the strategy, picking stage is when you also first become acquainted "
                        + "with the nature of the noise and signal in your data.");
        int col = 2;
        String[][] data = new String[PickerInformation.NUM_ROWS][col];
        history.pickerData = data;

        if (doc != null) {
            try {
                Node n = doc.getElementsByTagName("Picker").item(0);
                NodeList nlist = n.getChildNodes();
                for (int i = 0; i < PickerInformation.NUM_ROWS; i++) {
                    Node node = nlist.item(i);
                    data[i][0] = XmlUtility.getChildNodeValue(node, "Desc");
                    data[i][1] = XmlUtility.getChildNodeValue(node, "Value");
                }
            } catch (Exception e) {
                Debug.printStackTrace(e);
            }
        } else {
            for (int i = 0; i < PickerInformation.NUM_ROWS; i++) {
                data[i][0] = PickerInformation.DISPLAY_NAMES[i];
                data[i][1] = new String("");
            }
        }

        // The history file name is derived from the project's "_picker.hst" suffix; a missing file
        // leaves the rows as they were built above.
        String xmlFile = FileNameManager.getFileName("_picker.hst");
        if (xmlFile != null && new File(xmlFile).exists()) {
            try {
                Document doc = XmlUtility.loadXMLDocument(new FileInputStream(xmlFile));
                NodeList nlist = doc.getElementsByTagName("module");
                Node node = nlist.item(0);
                XmlUtility.getChildNodeValue(node, "Name");
                node = doc.getElementsByTagName("output").item(0);
                String outputName = XmlUtility.getChildNodeValue(node, "Name");
                node = doc.getElementsByTagName("input").item(0);
                String inputName = XmlUtility.getChildNodeValue(node, "Name");
                node = doc.getElementsByTagName("Parameters").item(0);
                // Row layout: 0 input file, 1 first shot, 2 last shot, 3 picking interval, 4
                // Y-offset correction, 5 sample interval in ms, 6 output file. Absent parameters
                // keep the earlier value, while rows 0 and 6 take whatever the input and output
                // lookups return.
                data[0][1] = inputName;
                String value = XmlUtility.getChildNodeValue(node, "First_Shot_ID");
                if (value != null)
                    data[1][1] = value;
                value = XmlUtility.getChildNodeValue(node, "Last_Shot_ID");
                if (value != null)
                    data[2][1] = value;
                value = XmlUtility.getChildNodeValue(node, "Shot_Interval_for_Picking");
                if (value != null)
                    data[3][1] = value;
                value = XmlUtility.getChildNodeValue(node, "Correct_Picks_for_Y_Offset");
                if (value != null)
                    data[4][1] = value;
                value = XmlUtility.getChildNodeValue(node, "Sample_Interval_ms");
                if (value != null)
                    data[5][1] = value;
                data[6][1] = outputName;
            } catch (Exception e) {
                Debug.printMessage("There is error in loading " + xmlFile);
                Debug.printStackTrace(e);
            }
        }
        history.pickerTableModel = getTableModel(data);
        JTable table = new JTable(history.pickerTableModel);
        addTable(table);

        return true;
    }

    /**
     * This step has no history file of its own read here. Its input, pick limits, layer pairs and
     * output are filled later by updateTOMO, when a TOMO history's parent is a TTIME history. For
     * that reason history.ttimeData is published before the model is built.
     */
    private boolean loadTTIME() {
        setText(
                mainPanel,
                "TTIME\n",
                "Combine all the picked first-arrival times , and edit for bad picks.  Check the reciprocal errors"
                        + " and make sure that they are sufficiently small.  In general, the maximum reciprocal error "
                        + "should be less than 20 ms, and the average of the reciprocal errors for all shots should be "
                        + "less than 10 ms.  In theory, reciprocity principal states that interchanging of the shot and "
                        + "receiver locations does not alter the first-arrival traveltime.  However, in practice, errors "
                        + "in geometry, irregularities in geometry, charge depth, mispicks, and heterogeneities in the "
                        + "vicinity of the shot and receiver locations can cause differences between the reciprocal "
                        + "times.  Large reciprocal errors are often caused by geometry and/or picking errors."
                        + "  Therefore, the reciprocal error display and the shot-receiver location diagram along the"
                        + " line traverse are used to quality control the geometry and traveltime picks.  Next,"
                        + " bundle the traveltime trajectories to form a general trend that can be associated with "
                        + "laterally invariant but vertically varying velocities within the near surface.  Pick a"
                        + " traveltime trajectory while honoring the change in gradient.  Determine the near-surface"
                        + " layer velocities and thicknesses inferred by the picked traveltime trajectory.  Then, build"
                        + " an initial model for the near-surface based on these layer velocities and thicknesses.  "
                        + "After estimating the final velocity-depth model for the near-surface by way of nonlinear "
                        + "traveltime tomography in TOMO, examine the discrepancy between the observed (picked) traveltimes "
                        + "and modeled traveltimes associated with the final velocity-depth model. ");
        int col = 2;
        String[][] data = new String[TTimeInformation.NUM_ROWS][col];
        history.ttimeData = data;

        if (doc != null) {
            try {
                Node n = doc.getElementsByTagName("TTime").item(0);
                NodeList nlist = n.getChildNodes();
                for (int i = 0; i < TTimeInformation.NUM_ROWS; i++) {
                    Node node = nlist.item(i);
                    data[i][0] = XmlUtility.getChildNodeValue(node, "Desc");
                    data[i][1] = XmlUtility.getChildNodeValue(node, "Value");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            for (int i = 0; i < TTimeInformation.NUM_ROWS; i++) {
                data[i][0] = TTimeInformation.DISPLAY_NAMES[i];
                data[i][1] = new String("");
            }
        }

        history.ttimeTableModel = getTableModel(data);
        JTable table = new JTable(history.ttimeTableModel);
        addTable(table);

        return true;
    }

    /**
     * history.tomoData is assigned after filling but still before loadVIEWM runs; updateTOMO
     * writes through both tomoData and tomoTableModel, so both must exist by then.
     */
    private boolean loadTOMO() {
        setText(
                mainPanel,
                "TOMO\n",
                "Perform ray tracing to compute the traveltimes associated with the initial velocity-depth model using "
                        + "the shot and receiver locations.  Then, perturb the initial model parameters until the difference "
                        + "between the modeled and the picked traveltimes is minimum in the least-squares sense using "
                        + "nonlinear traveltime tomography that accounts for changes in traveltime gradient.  Iterate "
                        + "until the discrepancy between the modeled and the picked traveltimes, measured as the rms "
                        + "error in inversion, has been reduced to a sufficiently small value comparable to the "
                        + "reciprocal errors. ");
        int col = 2;
        String[][] data = new String[TomoInformation.NUM_ROWS][col];
        if (doc != null) {
            try {
                Node n = doc.getElementsByTagName("Tomo").item(0);
                NodeList nlist = n.getChildNodes();
                for (int i = 0; i < TomoInformation.NUM_ROWS; i++) {
                    Node node = nlist.item(i);
                    data[i][0] = XmlUtility.getChildNodeValue(node, "Desc");
                    data[i][1] = XmlUtility.getChildNodeValue(node, "Value");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            for (int i = 0; i < TomoInformation.NUM_ROWS; i++) {
                data[i][0] = TomoInformation.DISPLAY_NAMES[i];
                data[i][1] = new String("");
            }
        }
        history.tomoData = data;
        history.tomoTableModel = getTableModel(data);

        JTable table = new JTable(history.tomoTableModel);
        addTable(table);

        return true;
    }

    /**
     * Saved or default rows are built first. The VIEWM module's history is then followed, which
     * writes into the TOMO and TTIME tables built earlier rather than this one, so the VIEWM model
     * can be created afterwards.
     */
    private boolean loadVIEWM() {
        setText(
                mainPanel,
                "VIEWM\n",
                "View the near-surface model derived by the nonlinear traveltime tomography, and pick the floating datum "
                        + "that is a smoothed form of the topography and the intermediate datum that defines the "
                        + "interface between the near-surface with relatively low velocities and the subsurface. "
                        + "Also, compute the replacement velocity taken as the lateral average of the velocities "
                        + "along the intermediate datum.  Examine the raypaths associated with the near-surface model "
                        + "and make sure that they do not hit the bottom of the model.  This is an indispensable quality "
                        + "control to judge as to the acceptance of the near-surface model. Also, examine the discrepancy "
                        + "between the modeled traveltimes associated with the tomography solution for the near-surface "
                        + "and the picked traveltimes, and make sure that the match between the modeled and the picked "
                        + "traveltimes is satisfactory.");

        int col = 2;
        String[][] data = new String[ViewmInformation.NUM_ROWS][col];
        history.viewmData = data;

        if (doc != null) {
            try {
                Node n = doc.getElementsByTagName("Viewm").item(0);
                NodeList nlist = n.getChildNodes();
                for (int i = 0; i < ViewmInformation.NUM_ROWS; i++) {
                    Node node = nlist.item(i);
                    data[i][0] = XmlUtility.getChildNodeValue(node, "Desc");
                    data[i][1] = XmlUtility.getChildNodeValue(node, "Value");
                }
            } catch (Exception e) {
                Debug.printStackTrace(e);
            }
        } else {
            for (int i = 0; i < ViewmInformation.NUM_ROWS; i++) {
                data[i][0] = ViewmInformation.DISPLAY_NAMES[i];
                data[i][1] = new String("");
            }
        }

        // A null VIEWM entry skips the walk; updateFromVIEWM itself returns quietly when the
        // derived .hst file does not exist.
        if (modulesName[delivApp.VIEWM] != null) {
            try {
                updateFromVIEWM(modulesName[delivApp.VIEWM]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        history.viewmTableModel = getTableModel(data);

        JTable table = new JTable(history.viewmTableModel);
        addTable(table);
        loadIllustration(1);

        return true;
    }

    /**
     * Wraps a table in a white panel padded 5 pixels top and bottom and 20 at the sides, and
     * appends it to mainPanel. Cell selection is turned off and a one-pixel black border is drawn
     * around the table.
     */
    private void addTable(JTable table) {
        table.setCellSelectionEnabled(false);
        table.setBorder(new MatteBorder(1, 1, 1, 1, Color.black));
        JTablePanel tablePanel = new JTablePanel(new BorderLayout());
        tablePanel.setBorder(BorderFactory.createEmptyBorder(5, 20, 5, 20));
        tablePanel.setBackground(Color.white);
        tablePanel.add(table);
        mainPanel.add(tablePanel);
    }

    /**
     * The STATS history is read here only when STATS is the active module, straight into the array
     * before the model exists. Its final-datum lookup may reach updateVIEWM, which writes to the
     * VIEWM model that loadVIEWM created.
     */
    private boolean loadSTATS() {
        setText(
                mainPanel,
                "STATS\n",
                "Using the near-surface model estimated in TOMO, the floating datum and intermediate datum picked in "
                        + "VIEWM, and the replacement velocity determined also in VIEWM, compute the shot and receiver "
                        + "statics.  The computation is in two steps:  first, shots and receivers are moved down from "
                        + "topography to the intermediate datum using the velocity field associated with the near-surface; "
                        + "second, they are moved up to the floating datum using the replacement velocity.  The shot and "
                        + "receiver statics are to be applied in the next step.  At this stage, you can also calculate "
                        + "refraction-based shot and receiver residual statics.");
        int col = 2;
        String[][] data = new String[StatsInformation.NUM_ROWS][col];
        history.statsData = data;

        if (doc != null) {
            try {
                Node n = doc.getElementsByTagName("Stats").item(0);
                NodeList nlist = n.getChildNodes();
                for (int i = 0; i < StatsInformation.NUM_ROWS; i++) {
                    Node node = nlist.item(i);
                    data[i][0] = XmlUtility.getChildNodeValue(node, "Desc");
                    data[i][1] = XmlUtility.getChildNodeValue(node, "Value");
                }
            } catch (Exception e) {
                Debug.printStackTrace(e);
            }
        } else {
            for (int i = 0; i < StatsInformation.NUM_ROWS; i++) {
                data[i][0] = StatsInformation.DISPLAY_NAMES[i];
                data[i][1] = new String("");
            }
        }
        if (activeIndex == delivApp.STATS)
            updateFromSTATS(data, null);

        history.statsTableModel = getTableModel(data);

        JTable table = new JTable(history.statsTableModel);
        addTable(table);
        loadIllustration(2);

        return true;
    }

    /**
     * The PREP table is built from the newest PREP log, not from saved history.
     * PrepInformation.getData receives a two-slot array. Slot 0 names the log to read, and slot 1,
     * preset to "", is read back afterwards as the next log in the chain. With no log found, a
     * single empty row is shown.
     */
    private boolean loadPREP() {
        setText(mainPanel, "PREP\n Signal Processing and Near-Surface Corrections \n",
                "Perform signal processing of the edited shot records from PICKER.  After each process, examine the "
                        + "average amplitude spectrum, time-variant spectrum, and the autocorrelogram for assessment and "
                        + "quality control of the processing parameters.  The signal processing for typical land data "
                        + "may include resampling, inside muting for surface waves and outside trace muting, t-squared "
                        + "scaling for spherical spreading compensation, predictive deconvolution to compress the source "
                        + "wavelet to a desired length and attenuate short-period multiples and reverberations, time-"
                        + "variant spectral whitening to account for signal nonstationarity and thus flatten the spectrum "
                        + "within the recoverable signal passband, bandpass filtering, AGC, and f-x dip filtering of "
                        + "coherent linear noise such as surface waves.  Using the data attributes --- average amplitude "
                        + "spectrum, time-variant spectrum, and autocorrelogram, we can decide on an optimum signal "
                        + "processing sequence with appropriate parameters.  At this stage, you also apply statics "
                        + "corrections calculated in STATS.");

        // The base name of the newest "_prep" SEG-Y output gives the log path; lastPrepLog records
        // it for updatePREPTable's comparison.
        String name = FileNameManager.getLastProcessBaseFileName("_prep", ".sgy");
        lastPrepLog = FileNameManager.getFileName(name, ".log");
        Debug.printMessage("Looking for PREP " + lastPrepLog);
        String[] lognames = null;
        if (lastPrepLog != null) {
            lognames = new String[2];
            lognames[0] = lastPrepLog;
            lognames[1] = "";
            history.prepData = PrepInformation.getData(lognames);
            name = lognames[1];
        } else {
            history.prepData = new String[1][2];
            name = null;
        }

        // getTableModel sizes its columns from data[0], so an empty result returns before any
        // model or table is made, and no PREP table is added.
        if (history.prepData.length == 0)
            return false;

        history.prepTableModel = getTableModel(history.prepData);
        PrepInformation prep = new PrepInformation();
        tablePrep = new JTable(history.prepTableModel);
        // Column 1 gets PrepInformation's text-area renderer; the renderer is an inner class,
        // hence the PrepInformation instance created just above.
        tablePrep.getColumnModel().getColumn(1).setCellRenderer(prep.new TextAreaRenderer());
        addTable(tablePrep);

        // Follow the chain of parent log files
        while (name != null && new File(name.trim()).exists()) {
            // Each older log in the chain gets its own table below the first. A log yielding no
            // rows adds no table, but its slot 1 still names the next file. The walk ends when
            // that name is null or names no existing file after trimming.
            lognames = new String[2];
            lognames[0] = name.trim();
            lognames[1] = "";
            String[][] data = PrepInformation.getData(lognames);
            name = lognames[1];
            Debug.printMessage("Parent Log File=" + name);
            if (data.length > 0) {
                JTable table = new JTable(getTableModel(data));
                table.getColumnModel().getColumn(1).setCellRenderer(prep.new TextAreaRenderer());
                addTable(table);
            }
        }

        return true;
    }

    /**
     * Without saved history, values come from the log beside the newest VTCUBE output: the base
     * name of the last "_vtcube" SEG-Y gives its "_vtcube.log", and only the first 9 row names are
     * matched.
     */
    private boolean loadVTCUBE() {
        setText(mainPanel, "VTCUBE\n Estimation of the Subsurface Velocity-Depth Model \n",
                "Perform prestack time migration of shot gathers from the floating datum using a constant velocity "
                        + "and sum the individual images from all the shot gathers to obtain a composite image of the "
                        + "subsurface.  Repeat this process for a range of constant velocities and thus obtain a set of "
                        + "multiple images of the subsurface.  By placing these constant-velocity image panels together, "
                        + "you create a velocity cube, which is then interpreted in the next step to derive an rms velocity "
                        + "field associated with events in their migrated positions. This rms velocity field is better "
                        + "suited for Dix conversion to derive an interval velocity field as in VELMOD, compared to Dix "
                        + "conversion of stacking or DMO velocities, which are associated with events in their unmigrated "
                        + "positions.");

        int col = 2;
        String[][] data = new String[VtcubeInformation.NUM_ROWS][col];
        history.vtcubeData = data;

        if (doc != null) {
            try {
                Node n = doc.getElementsByTagName("Vtcube").item(0);
                NodeList nlist = n.getChildNodes();
                for (int i = 0; i < VtcubeInformation.NUM_ROWS; i++) {
                    Node node = nlist.item(i);
                    data[i][0] = XmlUtility.getChildNodeValue(node, "Desc");
                    data[i][1] = XmlUtility.getChildNodeValue(node, "Value");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            for (int i = 0; i < VtcubeInformation.NUM_ROWS; i++) {
                data[i][0] = VtcubeInformation.DISPLAY_NAMES[i];
                data[i][1] = new String("");
            }

            String name = FileNameManager.getLastProcessBaseFileName("_vtcube", ".sgy");
            String fileName = FileNameManager.getFileName(name, "_vtcube.log");
            if (fileName != null)
                loadField(fileName, data, 9, col);
        }
        history.vtcubeTableModel = getTableModel(data);
        JTable table = new JTable(history.vtcubeTableModel);
        addTable(table);

        return true;
    }

    /**
     * In the fallback, the base name returned for "_rmsvel_model" with ".log" is passed straight
     * to loadField as the path, unlike the other sections, which derive the log path through
     * getFileName; loadField checks that it exists.
     */
    private boolean loadRMSVEL() {
        setText(
                mainPanel,
                "RMSVEL\n",
                "Display the three cross-sections of the velocity cube for picking the rms velocities --- image panel "
                        + "for a specific velocity, semblance spectrum at a specific location along the line traverse, and "
                        + "time slice or horizon-consistent semblance spectrum.  Scan the image panels and pick horizon "
                        + "strands associated with the best image with the highest amplitude. Then, pick the velocity "
                        + "strand associated with each horizon strand from the horizon-consistent semblance spectrum.  "
                        + "Use the semblance spectrum for quality control of the picked velocity strands.  While the image "
                        + "panels provide structural consistency, the time slices or horizon-consistent semblance spectra "
                        + "provide the lateral consistency in picking the velocity strands.  After picking all the time "
                        + "horizon and rms velocity strands, create an rms velocity field associated with events in their "
                        + "migrated positions.");

        int col = 2;
        String[][] data = new String[RmsvelInformation.NUM_ROWS][col];
        history.rmsvelData = data;

        if (doc != null) {
            try {
                Node n = doc.getElementsByTagName("Rmsvel").item(0);
                NodeList nlist = n.getChildNodes();
                for (int i = 0; i < RmsvelInformation.NUM_ROWS; i++) {
                    Node node = nlist.item(i);
                    data[i][0] = XmlUtility.getChildNodeValue(node, "Desc");
                    data[i][1] = XmlUtility.getChildNodeValue(node, "Value");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            for (int i = 0; i < RmsvelInformation.NUM_ROWS; i++) {
                data[i][0] = RmsvelInformation.DISPLAY_NAMES[i];
                data[i][1] = new String("");
            }

            String fileName = FileNameManager.getLastProcessBaseFileName("_rmsvel_model", ".log");
            if (fileName != null)
                loadField(fileName, data, 4, col);
        }

        history.rmsvelTableModel = getTableModel(data);
        JTable table = new JTable(history.rmsvelTableModel);
        addTable(table);
        loadIllustration(3);

        return true;
    }

    /**
     * The PSTM table ends with illustration 4.
     */
    private boolean loadPSTM() {
        setText(
                mainPanel,
                "PSTM\n",
                "Migrate the shot gathers from PREP from the floating datum, individually, using the rms velocity "
                        + "field from RMSVEL and sort the shot images to common-receiver gathers.  Each trace in a "
                        + "common-receiver gather represents the subsurface image beneath the receiver location "
                        + "contributed by a particular shot.  If the rms velocity field is defined correctly, then"
                        + " the traces in a common-receiver gather can be treated as the replicas of the same subsurface"
                        + " image.  Thus, events on a common-receiver gather should be flat with no residual moveout. "
                        + "To obtain the image from prestack time migration, simply stack the traces in each "
                        + "common-receiver gather.");

        int col = 2;
        String[][] data = new String[PstmInformation.NUM_ROWS][col];
        history.pstmData = data;
        if (doc != null) {
            try {
                Node n = doc.getElementsByTagName("Pstm").item(0);
                NodeList nlist = n.getChildNodes();
                for (int i = 0; i < PstmInformation.NUM_ROWS; i++) {
                    Node node = nlist.item(i);
                    data[i][0] = XmlUtility.getChildNodeValue(node, "Desc");
                    data[i][1] = XmlUtility.getChildNodeValue(node, "Value");
                }
            } catch (Exception e) {
                Debug.printStackTrace(e);
            }
        } else {
            for (int i = 0; i < PstmInformation.NUM_ROWS; i++) {
                data[i][0] = PstmInformation.DISPLAY_NAMES[i];
                data[i][1] = new String("");
            }
        }
        // When the PSTM output file exists, its .hst is read into the array before the model is
        // built. updatePSTDM writes rows 0 to 6 and may replace the PREP table with the log its
        // parent points to.
        if (modulesName[delivApp.PSTM] != null && new File(modulesName[delivApp.PSTM]).exists())
            updateFromPSTDM("PSTM", modulesName[delivApp.PSTM], data);

        history.pstmTableModel = getTableModel(data);
        JTable table = new JTable(history.pstmTableModel);
        addTable(table);
        loadIllustration(4);

        return true;
    }

    /**
     * The DEMIG table ends with illustration 5.
     */
    private boolean loadDEMIG() {
        setText(
                mainPanel,
                "DEMIG\n",
                "Unmigrate the resulting image from prestack time migration using the same rms velocity field from "
                        + "RMSVEL as for prestack time migration.  The demigrated section is a representation of a "
                        + "zero-offset wavefield; as such, it is the appropriate input to poststack depth migration "
                        + "in VELMOD compared to the conventional stack, which is only an approximate representation "
                        + "of a zero-offset section.");

        int col = 2;
        String[][] data = new String[DemigInformation.NUM_ROWS][col];
        history.demigData = data;

        if (doc != null) {
            try {
                Node n = doc.getElementsByTagName("Demig").item(0);
                NodeList nlist = n.getChildNodes();
                for (int i = 0; i < DemigInformation.NUM_ROWS; i++) {
                    Node node = nlist.item(i);
                    data[i][0] = XmlUtility.getChildNodeValue(node, "Desc");
                    data[i][1] = XmlUtility.getChildNodeValue(node, "Value");
                }
            } catch (Exception e) {
                Debug.printStackTrace(e);
            }
        } else {
            for (int i = 0; i < DemigInformation.NUM_ROWS; i++) {
                data[i][0] = DemigInformation.DISPLAY_NAMES[i];
                data[i][1] = new String("");
            }
        }

        // updateDEMIG fills rows 0 input, 1 model, 2 and 3 frequencies, and 4 output, but does not
        // follow the parent, so the PREP table is left alone.
        if (modulesName[delivApp.DEMIG] != null && new File(modulesName[delivApp.DEMIG]).exists())
            updateDEMIG(modulesName[delivApp.DEMIG], data);

        history.demigTableModel = getTableModel(data);
        JTable table = new JTable(history.demigTableModel);
        addTable(table);
        loadIllustration(5);

        return true;
    }

    /**
     * Model statistics come from the interval-velocity grid named by modulesName[INTVEL]. The
     * applied flag prevents reading the grid twice. Without saved history, it is read in the
     * fallback and read again for an active INTVEL module only if that first read failed. With
     * saved history and an active INTVEL module, the grid values replace the saved rows 1 to 6.
     */
    private boolean loadVELMOD() {
        setText(
                mainPanel,
                "VELMOD\n",
                "You may choose two different strategies for earth modeling in depth:  (a) Perform Dix conversion of the "
                        + "rms velocities from step 8 to derive an interval velocity field.  Next, perform poststack depth "
                        + "migration of the demigrated section from DEMIG using the interval velocity field.  Overlay the "
                        + "image from poststack depth migration and the interval velocity field to check for consistency "
                        + "of the earth image with the earth model.  Then, interpret a set of depth horizons associated "
                        + "with layer boundaries with significant velocity contrast.  Divide each layer into a set of thin "
                        + "layers by creating phantom horizons so as to preserve the fine-grained vertical and lateral "
                        + "velocity variations within each layer inferred by the interval velocity field.  (b) "
                        + "Alternatively, perform earth modeling by constant-half-space velocity analysis layer-by-layer "
                        + "starting with the near-surface model at the top.  Consider an intermediate stage in the analysis "
                        + "whereby you have already estimated a portion of the earth model from the top.  Assign a "
                        + "constant velocity or a constant vertical gradient to the half-space that represents the "
                        + "underlying substratum with layers yet to be resolved.  Perform prestack depth migration using "
                        + "the known overburden model and the underlying constant-velocity or constant-gradient "
                        + "half-space.  Repeat prestack depth migration using the same overburden model but with "
                        + "different half-space velocities or gradients and collect the image panels in the form of a "
                        + "velocity cube in depth.  Convert the image panels from depth to time and pick the event "
                        + "associated with the base of the layer under consideration.  Then, extract the horizon-"
                        + "consistent semblance spectrum from the velocity cube and pick the interval velocity or"
                        + " gradient strand along the line traverse.  Assign the estimated interval velocity field "
                        + "to the half-space and perform prestack depth migration to pick the horizon strand associated with the base of "
                        + "the layer under consideration, now in depth.  Combine the interval velocity strand and the "
                        + "depth horizon strand to build a new velocity-depth model in which the estimated layer is "
                        + "now part of the known overburden model.  Repeat  this exercise for each of the layers under "
                        + "consideration to estimate the final model layer-by-layer --- alternating between velocity "
                        + "estimation and reflector geometry delineation.");

        int col = 2;
        boolean applied = true;
        String[][] data = new String[VelmodInformation.NUM_ROWS][col];
        if (doc != null) {
            try {
                Node n = doc.getElementsByTagName("Velmod").item(0);
                NodeList nlist = n.getChildNodes();
                for (int i = 0; i < VelmodInformation.NUM_ROWS; i++) {
                    Node node = nlist.item(i);
                    data[i][0] = XmlUtility.getChildNodeValue(node, "Desc");
                    data[i][1] = XmlUtility.getChildNodeValue(node, "Value");
                }
            } catch (Exception e) {
                Debug.printStackTrace(e);
            }
        } else {
            for (int i = 0; i < VelmodInformation.NUM_ROWS; i++) {
                data[i][0] = VelmodInformation.DISPLAY_NAMES[i];
                data[i][1] = new String("");
            }
            // Row 0 shows the grid file itself; rows 1 to 6 are filled by updateVELMOD.
            String fileName = modulesName[delivApp.INTVEL];
            if (fileName != null && new File(fileName).exists()) {
                data[0][1] = fileName;
                applied = updateVELMOD(data, fileName);
            }
        }

        // applied is still true here when saved history was used, when no grid file exists, or
        // when the fallback read failed; only in those cases is a second read attempted.
        if (activeIndex == delivApp.INTVEL && applied) {
            String fileName = modulesName[delivApp.INTVEL];
            if (fileName != null && new File(fileName).exists()) {
                data[0][1] = fileName;
                applied = updateVELMOD(data, fileName);
            }
        }

        history.velmodData = data;
        history.velmodTableModel = getTableModel(data);
        JTable table = new JTable(history.velmodTableModel);

        addTable(table);
        loadIllustration(6);

        return true;
    }

    // Returns false once the model grid has been read, true if it still needs to be loaded
    private boolean updateVELMOD(String[][] data, String fileName) {
        // Rows filled: 1 minimum velocity, 2 maximum velocity, 3 x minimum and maximum joined by
        // ";", 4 dx, 5 z minimum and maximum joined by ";", 6 dz. An exception during the read or
        // while filling is logged; rows written before it keep their values.
        GridDoc gdoc = new GridDoc(fileName, "");
        try {
            gdoc.run(fileName, null);
            data[1][1] = Float.toString(gdoc.getMinVelocity());
            data[2][1] = Float.toString(gdoc.getMaxVelocity());
            data[3][1] = gdoc.getXMin() + ";" + gdoc.getXMax();
            data[4][1] = Float.toString(gdoc.getDx());
            data[5][1] = gdoc.getZMin() + ";" + gdoc.getZMax();
            data[6][1] = Float.toString(gdoc.getDz());
            gdoc.dispose();
            return false;
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
        return true;
    }

    /**
     * The PSDM table ends with illustration 8.
     */
    private boolean loadPSDM() {
        setText(
                mainPanel,
                "PSDM\n",
                "Perform depth migration of the shot gathers from PREP from the floating datum, individually, and "
                        + "sort the shot images to common-receiver gathers in depth.  Each trace in a common-receiver "
                        + "gather represents the subsurface image beneath the receiver location contributed by a "
                        + "particular shot.  If the interval velocity field is defined correctly, then the traces "
                        + "in a common-receiver gather can be treated as the replicas of the same subsurface image "
                        + "in depth.  Thus, events on a common-receiver gather should be flat with no residual moveout. "
                        + " To obtain the image from prestack depth migration, simply stack the traces in each "
                        + "common-receiver gather.");

        int col = 2;
        String[][] data = new String[PsdmInformation.NUM_ROWS][col];
        history.psdmData = data;

        if (doc != null) {
            try {
                Node n = doc.getElementsByTagName("Psdm").item(0);
                NodeList nlist = n.getChildNodes();
                for (int i = 0; i < PsdmInformation.NUM_ROWS; i++) {
                    Node node = nlist.item(i);
                    data[i][0] = XmlUtility.getChildNodeValue(node, "Desc");
                    data[i][1] = XmlUtility.getChildNodeValue(node, "Value");
                }
            } catch (Exception e) {
                Debug.printStackTrace(e);
            }
        } else {
            for (int i = 0; i < PsdmInformation.NUM_ROWS; i++) {
                data[i][0] = PsdmInformation.DISPLAY_NAMES[i];
                data[i][1] = new String("");
            }
        }
        // Same path as PSTM, except that only a history whose module name starts with "PSDM" fills
        // the rows.
        if (modulesName[delivApp.PSDM] != null && new File(modulesName[delivApp.PSDM]).exists())
            updateFromPSTDM("PSDM", modulesName[delivApp.PSDM], data);

        history.psdmTableModel = getTableModel(data);
        JTable table = new JTable(history.psdmTableModel);
        addTable(table);
        loadIllustration(8);

        return true;
    }

    /**
     * Adds one heading and description, then four subsections with smaller headings, in the order
     * PSTM, DEMIG, POSTDM, PSDM. Each subsection stores its array in the single history.postpData
     * field in turn.
     */
    private boolean loadPOSTP() {
        setText(
                mainPanel,
                "POSTP\n",
                "Apply appropriate signal processing to the outputs from prestack time migration (PSTM), demigration "
                        + "(DEMIG), poststack depth migration (VELMOD), and prestack depth migration (PSDM). The signal "
                        + "processing may include predictive deconvolution to restore the flatness of the spectrum within "
                        + "the signal passband, time-variant spectral whitening to account for signal nonstationarity, "
                        + "bandpass filtering, f-x deconvolution for attenuation of random noise uncorrelated from trace "
                        + "to trace, and AGC.  Using the data attributes --- average amplitude spectrum, time-variant "
                        + "spectrum, and autocorrelogram, we can decide on an optimum signal processing sequence with "
                        + "appropriate parameters.  Additionally, you can perform residual statics corrections to the CRP "
                        + "or CIP gathers from PSTM and PSDM.");

        // The subsections call setText with null content, which draws their titles at 12 points
        // without bold.
        postp_PSTM();
        postp_DEMIG();
        postp_POSTDM();
        postp_PSDM();
        return true;
    }

    /**
     * The fallback reads two logs: the newest postprocessed PSTM output's log and the stacked
     * output's log. Both are matched against the same first 14 row names, so when a tag appears in
     * both logs, the stack log's value is the one kept.
     */
    private void postp_PSTM() {
        setText(mainPanel, "Processing of PSTM Output\n", null);

        int col = 2;
        String[][] data = new String[PostpPstm.NUM_ROWS][col];
        history.postpData = data;

        if (doc != null) {
            try {
                Node n = doc.getElementsByTagName("PostpPSTM").item(0);
                NodeList nlist = n.getChildNodes();
                for (int i = 0; i < PostpPstm.NUM_ROWS; i++) {
                    Node node = nlist.item(i);
                    data[i][0] = XmlUtility.getChildNodeValue(node, "Desc");
                    data[i][1] = XmlUtility.getChildNodeValue(node, "Value");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            for (int i = 0; i < PostpPstm.NUM_ROWS; i++) {
                data[i][0] = PostpPstm.DISPLAY_NAMES[i];
                data[i][1] = new String("");
            }

            String postpName = FileNameManager.getLastProcessBaseFileName("_postp_pstm", ".sgy");
            String fileName = FileNameManager.getFileName(postpName, ".log");
            if (fileName != null) {
                loadField(fileName, data, 14, col);
            }

            postpName = FileNameManager.getLastProcessBaseFileName("_postp_pstm_stack", ".sgy");
            fileName = FileNameManager.getFileName(postpName, ".log");
            if (fileName != null) {
                loadField(fileName, data, 14, col);
            }
        }
        history.postpPstmTableModel = getTableModel(data);
        JTable table = new JTable(history.postpPstmTableModel);
        addTable(table);

    }

    /**
     * No log fallback here. Rows come only from saved history or display names, and row 0 can be
     * set later by updatePOSTSGY for a POSTP_DEMIG history.
     */
    private void postp_DEMIG() {
        setText(mainPanel, "Processing of DEMIG Output\n", null);

        int col = 2;
        String[][] data = new String[PostpDemig.NUM_ROWS][col];
        history.postpData = data;

        if (doc != null) {
            try {
                Node n = doc.getElementsByTagName("PostpDEMIG").item(0);
                NodeList nlist = n.getChildNodes();
                for (int i = 0; i < PostpDemig.NUM_ROWS; i++) {
                    Node node = nlist.item(i);
                    data[i][0] = XmlUtility.getChildNodeValue(node, "Desc");
                    data[i][1] = XmlUtility.getChildNodeValue(node, "Value");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            for (int i = 0; i < PostpDemig.NUM_ROWS; i++) {
                data[i][0] = PostpDemig.DISPLAY_NAMES[i];
                data[i][1] = new String("");
            }
        }

        history.postpDemigTableModel = getTableModel(data);
        JTable table = new JTable(history.postpDemigTableModel);
        addTable(table);
    }

    /**
     * The fallback reads the newest postprocessed poststack-depth log, matching the first 12 row
     * names. Illustration 7 follows the table.
     */
    private void postp_POSTDM() {
        setText(mainPanel, "Processing of POSTDM Output\n", null);

        int col = 2;
        String[][] data = new String[PostpPostdm.NUM_ROWS][col];
        history.postpData = data;

        if (doc != null) {
            try {
                Node n = doc.getElementsByTagName("PostpPOSTDM").item(0);
                NodeList nlist = n.getChildNodes();
                for (int i = 0; i < PostpPostdm.NUM_ROWS; i++) {
                    Node node = nlist.item(i);
                    data[i][0] = XmlUtility.getChildNodeValue(node, "Desc");
                    data[i][1] = XmlUtility.getChildNodeValue(node, "Value");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            for (int i = 0; i < PostpPostdm.NUM_ROWS; i++) {
                data[i][0] = PostpPostdm.DISPLAY_NAMES[i];
                data[i][1] = new String("");
            }

            String postpName = FileNameManager.getLastProcessBaseFileName("_postp_velmod_postdm", ".sgy");
            String fileName = FileNameManager.getFileName(postpName, ".log");
            if (fileName != null)
                loadField(fileName, data, 12, col);
        }

        history.postpPostdmTableModel = getTableModel(data);
        JTable table = new JTable(history.postpPostdmTableModel);
        addTable(table);

        loadIllustration(7);
    }

    /**
     * As for PSTM, two logs are read against the first 16 row names, and values from the stack log
     * override matching tags from the first log.
     */
    private void postp_PSDM() {
        setText(mainPanel, "Processing of PSDM Output\n", null);

        int col = 2;
        String[][] data = new String[PostpPsdm.NUM_ROWS][col];
        history.postpData = data;

        if (doc != null) {
            try {
                Node n = doc.getElementsByTagName("PostpPSDM").item(0);
                NodeList nlist = n.getChildNodes();
                for (int i = 0; i < PostpPsdm.NUM_ROWS; i++) {
                    Node node = nlist.item(i);
                    data[i][0] = XmlUtility.getChildNodeValue(node, "Desc");
                    data[i][1] = XmlUtility.getChildNodeValue(node, "Value");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            for (int i = 0; i < PostpPsdm.NUM_ROWS; i++) {
                data[i][0] = PostpPsdm.DISPLAY_NAMES[i];
                data[i][1] = new String("");
            }

            String postpName = FileNameManager.getLastProcessBaseFileName("_postp_psdm", ".sgy");
            String fileName = FileNameManager.getFileName(postpName, ".log");
            if (fileName != null)
                loadField(fileName, data, 16, col);

            postpName = FileNameManager.getLastProcessBaseFileName("_postp_psdm_stack", ".sgy");
            fileName = FileNameManager.getFileName(postpName, ".log");
            if (fileName != null)
                loadField(fileName, data, 16, col);
        }

        history.postpPsdmTableModel = getTableModel(data);
        JTable table = new JTable(history.postpPsdmTableModel);
        addTable(table);

    }

    /**
     * Lists the final deliverable file names. With saved history, they come from its Deliv
     * element. Otherwise the newest output of each step is looked up by suffix.
     */
    private boolean loadDELIV() {
        setText(
                mainPanel,
                "DELIV\n",
                "In this final step, all deliverables from ThrustLine workflow are collected for presentation and"
                        + " reporting.  The deliverables include:  the near-surface model, the rms velocity field "
                        + "estimated at the reflector positions, the image from prestack time migration, the demigrated"
                        + " section, the interval velocity field estimated at the reflector positions, the image from "
                        + "poststack depth migration, and the image from prestack depth migration, with a complete history "
                        + "of the data analysis.  The history includes all the parameters and file names for each step in "
                        + "the analysis.");

        int col = 2;
        String[][] data = new String[DelivInformation.NUM_ROWS][col];
        history.delivData = data;

        if (doc != null) {
            try {
                Node n = doc.getElementsByTagName("Deliv").item(0);
                NodeList nlist = n.getChildNodes();
                for (int i = 0; i < DelivInformation.NUM_ROWS; i++) {
                    Node node = nlist.item(i);
                    data[i][0] = XmlUtility.getChildNodeValue(node, "Desc");
                    data[i][1] = XmlUtility.getChildNodeValue(node, "Value");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            int i = 0;
            for (i = 0; i < DelivInformation.NUM_ROWS; i++) {
                data[i][0] = DelivInformation.DISPLAY_NAMES[i];
                data[i][1] = new String("");
            }
            i = 0;

            // Load from the default name in case there is no HistoryInformation
            String name = FileNameManager.getLastProcessBaseFileName("_rmsvel", ".mdl");
            // Rows 0 to 5 in order: rms velocity model, PSTM image, demigrated section, interval
            // velocity model, poststack depth image, PSDM image. Each image row prefers the newest
            // postprocessed file and falls back to the raw module output. For example, with no
            // "_postp_demig" SEG-Y, row 2 takes the newest "_demig" one, and it stays null if
            // neither exists.
            data[i++][1] = name;
            name = FileNameManager.getLastProcessBaseFileName("_postp_pstm", ".sgy");
            if (name == null)
                name = FileNameManager.getLastProcessBaseFileName("_pstm", ".sgy");
            data[i++][1] = name;
            name = FileNameManager.getLastProcessBaseFileName("_postp_demig", ".sgy");
            if (name == null)
                name = FileNameManager.getLastProcessBaseFileName("_demig", ".sgy");
            data[i++][1] = name;
            name = FileNameManager.getLastProcessBaseFileName("_velmod", ".mdl");
            data[i++][1] = name;
            name = FileNameManager.getLastProcessBaseFileName("_postp_velmod_postdm", ".sgy");
            if (name == null)
                name = FileNameManager.getLastProcessBaseFileName("_velmod_postdm", ".sgy");
            data[i++][1] = name;
            name = FileNameManager.getLastProcessBaseFileName("_postp_psdm", ".sgy");
            if (name == null)
                name = FileNameManager.getLastProcessBaseFileName("_psdm", ".sgy");
            data[i++][1] = name;
        }

        history.delivTableModel = getTableModel(data);
        JTable table = new JTable(history.delivTableModel);
        addTable(table);

        return true;
    }

    /**
     * Appends a new text pane to the given panel. It holds a 6-point blank line for spacing, then
     * the heading, then the description at 12 points. The heading is bold at 16 points when a
     * description follows, and plain at 12 points when content is null. The parameter shadows the
     * mainPanel field, and the local doc shadows the saved-history field.
     */
    private void setText(JPanel mainPanel, String name, String content) {
        StyleContext sc = new StyleContext();
        DefaultStyledDocument doc = new DefaultStyledDocument(sc);
        JTextPane textPane = new JTextPane(doc);
        mainPanel.add(textPane);
        SimpleAttributeSet attr = new SimpleAttributeSet();
        StyleConstants.setFontFamily(attr, "Times New Roman");
        try {
            StyleConstants.setFontSize(attr, 6);
            doc.insertString(doc.getLength(), "  \n", attr);
            if (content == null)
                StyleConstants.setFontSize(attr, 12);
            else {
                StyleConstants.setFontSize(attr, 16);
                StyleConstants.setBold(attr, true);
            }
            doc.insertString(doc.getLength(), name, attr);

            if (content == null)
                return;
            StyleConstants.setFontSize(attr, 12);
            StyleConstants.setBold(attr, false);
            // Wrap the description into lines of roughly 140 characters
            StringTokenizer tokenizer = new StringTokenizer(content);
            int nWord = tokenizer.countTokens();
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < nWord; i++) {
                buffer.append(tokenizer.nextToken() + " ");
                // A line is flushed once the buffer reaches 140 characters, so a line can exceed
                // 140 by up to one word plus its trailing space. For example, if a word takes the
                // buffer from 136 to 145 characters, all 145 go out as one line. After the final
                // word no newline is added, so the text does not end on a blank line.
                if (buffer.length() >= 140) {
                    String piece = null;

                    if (i == nWord - 1)
                        piece = buffer.toString();
                    else
                        piece = buffer.toString() + "\n";
                    doc.insertString(doc.getLength(), piece, attr);
                    buffer.delete(0, buffer.length());
                }
            }
            // Words left after the last flush, fewer than 140 characters, form the closing line.
            if (buffer.length() > 0)
                doc.insertString(doc.getLength(), buffer.toString(), attr);
        } catch (BadLocationException e) {
        }
    }

    /**
     * Fills column 1 of table from a log of "tag: value" or "tag value" lines by matching each tag
     * to the names in column 0 of the first row rows. Returns false when the name is null, the
     * file is missing or reading fails, and true after a full pass; the callers ignore the result.
     * A later line with the same tag overwrites an earlier value.
     */
    private boolean loadField(String fileName, String[][] table, int row, int col) {
        if (fileName == null)
            return false;
        File file = new File(fileName);
        if (!file.exists())
            return false;

        try {
            BufferedReader reader = new BufferedReader(new FileReader(fileName));
            String line = null;
            int i, j;
            String tag = null;
            String data = null;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0)
                    continue;
                // A line containing ": " after its first character is split at the first colon, so
                // "Sample Interval: 4 ms" gives tag "Sample Interval" and value "4 ms". Any other
                // line must have exactly two whitespace-separated tokens: "dt 4" gives tag "dt"
                // and value "4", while "dt 4 ms" is skipped.
                if (line.indexOf(": ") > 0) {
                    int length = line.length();
                    int colon = line.indexOf(':');
                    // colon is the first ':' in the line, which can come before the ": " just
                    // found; a line that begins with ':' is skipped here.
                    if (length == 0 || colon <= 0)
                        continue;
                    tag = line.substring(0, colon).trim();
                    data = line.substring(colon + 1, length).trim();
                } else {
                    StringTokenizer tokenizer = new StringTokenizer(line);
                    if (tokenizer.countTokens() != 2)
                        continue;
                    tag = tokenizer.nextToken();
                    data = tokenizer.nextToken();
                }
                // With col equal to 2, the outer loop runs once with j = 0, so column 0 holds
                // names and column 1 receives values. Every row whose name equals the tag,
                // compared case-sensitively, gets the value.
                for (j = 0; j < col; j = j + 2) {
                    for (i = 0; i < row; i++) {
                        if (tag.compareTo(table[i][j]) == 0) {
                            table[i][j + 1] = data;
                        }
                    }
                }
            }
            reader.close();
            return true;
        } catch (Exception e) {
            com.torvatec.Debug.printStackTrace(e);
        }
        return false;
    }

    /**
     * Adds a spacer, then looks up the project file for the image name at index and reads an image
     * of that bare file name from the listener's image directory. A missing name, a read error, or
     * a format ImageIO cannot decode (read returns null) leaves only the spacer. On success, the
     * image panel and a second spacer are added.
     */
    private void loadIllustration(int index) {
        mainPanel.add(new JLabel("  "));
        String imageName = FileNameManager.getFileName("_" + delivApp.IMAGE_NAMES[index]);
        if (imageName == null)
            return;
        
        // Only the file name survives; any directory in the looked-up path is replaced by the
        // listener's image directory.
        imageName = new File(imageName).getName();
        String fileName = listener.getImageDir() + File.separator +  imageName;
        BufferedImage image = null;

        try {
            if (fileName != null)
                image = ImageIO.read(new File(fileName));
        } catch (Exception e) {
            return;
        }
        if (image == null)
            return;
        ImageHTMLPanel p = new ImageHTMLPanel(image, new File(fileName).getName(), image.getWidth(), image.getHeight());
        mainPanel.add(p);
        mainPanel.add(new JLabel("  "));
    }

    /**
     * The column count comes from the first row, so data must hold at least one row. Every column
     * is named "dummy", and the model is created on the shared history instance.
     */
    private History.HistoryTableModel getTableModel(String[][] data) {
        int numCol = data[0].length;
        String[] colNames = new String[numCol];
        for (int i = 0; i < numCol; i++)
            colNames[i] = "dummy";
        return history.new HistoryTableModel(data, colNames);

    }

    /**
     * Maps a module file name to its .hst history and hands it to updateTOMO; a null or missing
     * history file is skipped without a message.
     */
    private void updateFromVIEWM(String cname) throws IOException {
        String xmlFile = FileNameManager.getFileName(cname, ".hst");
        if (xmlFile != null && new File(xmlFile).exists())
            updateTOMO(xmlFile);
    }

    /**
     * Reads one history file and, if its module is TOMO, fills history.tomoData and pushes it into
     * the TOMO model. Then, whatever the module, it opens the parent file the history names, and
     * if that parent is a TTIME history, fills the TTIME table the same way. Any error is logged
     * and ends the update, leaving rows already written in place.
     */
    private void updateTOMO(String xmlFile) {
        Debug.printMessage("Loading History File = " + xmlFile);

        try {
            Document doc = XmlUtility.loadXMLDocument(new FileInputStream(xmlFile));
            NodeList nlist = doc.getElementsByTagName("module");
            Node node = nlist.item(0);
            String moduleName = XmlUtility.getChildNodeValue(node, "Name");
            node = doc.getElementsByTagName("output").item(0);
            String outputName = XmlUtility.getChildNodeValue(node, "Name");
            node = doc.getElementsByTagName("input").item(0);
            String inputName = XmlUtility.getChildNodeValue(node, "Name");

            node = doc.getElementsByTagName("parent").item(0);
            String hstName = XmlUtility.getChildNodeValue(node, "Name");
            Debug.printMessage("Looking for history file = " + hstName);
            // The module comparison is case-insensitive. A history of another module leaves the
            // TOMO rows untouched, but its parent is still followed below.
            if (moduleName != null && moduleName.equalsIgnoreCase("TOMO")) {
                // TOMO rows: 0 input, 1 to 16 from the named Parameters children, 17 output; an
                // absent parameter keeps the row's earlier value.
                history.tomoData[0][1] = inputName;

                node = doc.getElementsByTagName("Parameters").item(0);
                String value = XmlUtility.getChildNodeValue(node, "Travel_Time_File");
                if (value != null)
                    history.tomoData[1][1] = value;

                value = XmlUtility.getChildNodeValue(node, "Number_of_Iterations");
                if (value != null)
                    history.tomoData[2][1] = value;

                value = XmlUtility.getChildNodeValue(node, "Minimum_Velocity");
                if (value != null)
                    history.tomoData[3][1] = value;

                value = XmlUtility.getChildNodeValue(node, "Maximum_Velocity");
                if (value != null)
                    history.tomoData[4][1] = value;

                value = XmlUtility.getChildNodeValue(node, "Smoothing_Control");
                if (value != null)
                    history.tomoData[5][1] = value;

                value = XmlUtility.getChildNodeValue(node, "X_Z_Smoothing_Ratio");
                if (value != null)
                    history.tomoData[6][1] = value;

                value = XmlUtility.getChildNodeValue(node, "First_Order_Continuity");
                if (value != null)
                    history.tomoData[7][1] = value;

                value = XmlUtility.getChildNodeValue(node, "Second-Order-Continuity");
                if (value != null)
                    history.tomoData[8][1] = value;

                value = XmlUtility.getChildNodeValue(node, "Inversion_Grid_Size_for_DX");
                if (value != null)
                    history.tomoData[9][1] = value;

                value = XmlUtility.getChildNodeValue(node, "Inversion_Grid_Size_for_DZ");
                if (value != null)
                    history.tomoData[10][1] = value;

                value = XmlUtility.getChildNodeValue(node, "Fix_Velocities_Near_Edges_Left");
                if (value != null)
                    history.tomoData[11][1] = value;

                value = XmlUtility.getChildNodeValue(node, "Fix_Velocities_Near_Edges_Right");
                if (value != null)
                    history.tomoData[12][1] = value;

                value = XmlUtility.getChildNodeValue(node, "Apply_Priori_Constant");
                if (value != null)
                    history.tomoData[13][1] = value;

                value = XmlUtility.getChildNodeValue(node, "Refine_Velocity_Solution");
                if (value != null)
                    history.tomoData[14][1] = value;

                value = XmlUtility.getChildNodeValue(node, "Apply_Well_Control");
                if (value != null)
                    history.tomoData[15][1] = value;

                value = XmlUtility.getChildNodeValue(node, "Extend_Refractor_Velocity");
                if (value != null)
                    history.tomoData[16][1] = value;

                // After row 17, every value is pushed into the model with setValueAt, followed by
                // one fireTableDataChanged so the view repaints once.
                history.tomoData[17][1] = outputName;
                for (int i = 0; i < TomoInformation.NUM_ROWS; i++) {
                    history.tomoTableModel.setValueAt(history.tomoData[i][1], i, 1);
                }
                history.tomoTableModel.fireTableDataChanged();
            }
            // Only the immediate parent is examined here; updateTOMO does not walk further than
            // one level up.
            if (hstName != null && new File(hstName).exists()) {
                doc = XmlUtility.loadXMLDocument(new FileInputStream(hstName));
                nlist = doc.getElementsByTagName("module");
                node = nlist.item(0);
                moduleName = XmlUtility.getChildNodeValue(node, "Name");
                node = doc.getElementsByTagName("output").item(0);
                outputName = XmlUtility.getChildNodeValue(node, "Name");
                node = doc.getElementsByTagName("input").item(0);
                inputName = XmlUtility.getChildNodeValue(node, "Name");

                // TTIME rows: 0 input, 1 shots picked, 2 minimum pick time, 3 maximum pick time, 4
                // to 7 up to four layers, 8 output.
                if (moduleName != null && moduleName.equalsIgnoreCase("TTIME")) {
                    history.ttimeData[0][1] = inputName;
                    node = doc.getElementsByTagName("Parameters").item(0);

                    String value = XmlUtility.getChildNodeValue(node, "Number_of_Shots_Picked");
                    if (value != null)
                        history.ttimeData[1][1] = value;
                    value = XmlUtility.getChildNodeValue(node, "Minimum_Pick_Time");
                    if (value != null)
                        history.ttimeData[2][1] = value;

                    value = XmlUtility.getChildNodeValue(node, "Maximum_Pick_Time");
                    if (value != null)
                        history.ttimeData[3][1] = value;

                    // Each of the first four Layer elements becomes one row holding thickness and
                    // velocity joined by a single backslash. For example, thickness 10 and
                    // velocity 600 give "10\600" in row 4. With fewer layers, the later rows keep
                    // their earlier values.
                    nlist = doc.getElementsByTagName("Layer");
                    for (int i = 0; i < 4 && i < nlist.getLength(); i++) {
                        node = nlist.item(i);
                        value = XmlUtility.getChildNodeValue(node, "Thickness") + "\\";

                        value = value + XmlUtility.getChildNodeValue(node, "Velocity");
                        if (value != null)
                            history.ttimeData[i + 4][1] = value;
                    }
                    history.ttimeData[8][1] = outputName;
                    for (int i = 0; i < TTimeInformation.NUM_ROWS; i++) {
                        history.ttimeTableModel.setValueAt(history.ttimeData[i][1], i, 1);
                    }
                    history.ttimeTableModel.fireTableDataChanged();
                }
            }
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
    }

    /**
     * With xmlFile null, the STATS module's own .hst is read; otherwise the given path is used as
     * is. Rows are filled according to which statics module wrote the file. The method returns the
     * path in the parent element, or null when the file is missing or loading fails before that
     * element is read.
     */
    private String updateFromSTATS(String[][] data, String xmlFile) {
        if (xmlFile == null) {
            String stsFile = modulesName[delivApp.STATS];
            xmlFile = FileNameManager.getFileName(stsFile, ".hst");
        }
        Debug.printMessage("Load " + xmlFile);
        String parent = null;
        File file = new File(xmlFile);
        if (file.exists()) {
            try {
                String value;
                Document doc = XmlUtility.loadXMLDocument(new FileInputStream(xmlFile));
                NodeList nlist = doc.getElementsByTagName("module");
                Node node = nlist.item(0);
                String moduleName = XmlUtility.getChildNodeValue(node, "Name");
                node = doc.getElementsByTagName("output").item(0);
                String outputName = XmlUtility.getChildNodeValue(node, "Name");
                node = doc.getElementsByTagName("parent").item(0);
                parent = XmlUtility.getChildNodeValue(node, "Name");
                node = doc.getElementsByTagName("input").item(0);
                String inputName = XmlUtility.getChildNodeValue(node, "Name");
                // Residual-statics rows: 12 "Apply", 13 geometry file, 14 input, 15 offset range,
                // 16 output. The parameter lookups here and in the next branch use node, which at
                // this point is the input element.
                if (moduleName.equalsIgnoreCase("STATS_RESIDUAL")) {
                    data[12][1] = "Apply";
                    String name = XmlUtility.getChildNodeValue(node, "Geometry_File");
                    if (name != null)
                        data[13][1] = name;
                    data[14][1] = inputName;
                    name = XmlUtility.getChildNodeValue(node, "Offset_Min_Max");
                    if (name != null)
                        data[15][1] = name;
                    data[16][1] = outputName;
                } else if (moduleName.equalsIgnoreCase("STATS_TOMO")) {
                    // Tomographic-statics rows: 0 "Apply", 1 input, 2 geometry file, 7
                    // intermediate datum, 8 final datum, 9 replacement velocity, 10 output. Rows 3
                    // to 6 and 11 are not touched by either branch.
                    data[0][1] = "Apply";
                    data[1][1] = inputName;
                    value = XmlUtility.getChildNodeValue(node, "Geometry_File");
                    if (value != null)
                        data[2][1] = value;
                    value = XmlUtility.getChildNodeValue(node, "Intermediate_Datum");
                    if (value != null)
                        data[7][1] = value;
                    value = XmlUtility.getChildNodeValue(node, "Final_Datum");
                    if (value != null) {
                        data[8][1] = value;
                        // The final-datum value doubles as a file base name. Its .hst, when
                        // present, goes to updateVIEWM, which sets the VIEWM output row for a
                        // VIEWM history and then follows its parent through updateTOMO.
                        String hstFile = FileNameManager.getFileName(value, ".hst");
                        if (hstFile != null && new File(hstFile).exists())
                            updateVIEWM(hstFile);
                    }
                    value = XmlUtility.getChildNodeValue(node, "Replacement_Velocity");
                    if (value != null)
                        data[9][1] = value;
                    data[10][1] = outputName;
                }
            } catch (Exception e) {
                Debug.printMessage("There is error in loading " + xmlFile);
                Debug.printStackTrace(e);

            }
        }
        return parent;
    }

    /**
     * Maps the migration output file to its .hst path. module is "PSTM" or "PSDM" and selects
     * which module-name prefix updatePSTDM accepts.
     */
    private void updateFromPSTDM(String module, String sgyName, String[][] data) {
        String xmlFile = FileNameManager.getFileName(sgyName, ".hst");
        Debug.printMessage("Load " + module + " : " + xmlFile);
        updatePSTDM(module, xmlFile, data);
    }

    /**
     * Rows: 0 input, 1 model name, 2 low frequency, 3 high frequency, 4 to 6 shot range. The
     * module match is a case-sensitive prefix. When the history comes from the requested module,
     * its parent is followed to refresh the PREP table. When it is a PREP history itself, that
     * file is used directly. A missing file prints a warning to standard output.
     */
    private void updatePSTDM(String module, String xmlFile, String[][] data) {
        if (xmlFile != null && new File(xmlFile).exists()) {
            try {
                Document doc = XmlUtility.loadXMLDocument(new FileInputStream(xmlFile));
                NodeList nlist = doc.getElementsByTagName("module");
                Node node = nlist.item(0);
                String moduleName = XmlUtility.getChildNodeValue(node, "Name");

                node = doc.getElementsByTagName("parent").item(0);
                String hstName = XmlUtility.getChildNodeValue(node, "Name");

                node = doc.getElementsByTagName("input").item(0);
                String inputName = XmlUtility.getChildNodeValue(node, "Name");

                if (moduleName.startsWith(module)) {
                    node = doc.getElementsByTagName("Model").item(0);
                    data[0][1] = inputName;
                    String value = XmlUtility.getChildNodeValue(node, "Name");
                    if (value != null)
                        data[1][1] = value;

                    node = doc.getElementsByTagName("Parameters").item(0);
                    value = XmlUtility.getChildNodeValue(node, "Frequency_Low");
                    if (value != null)
                        data[2][1] = value;

                    value = XmlUtility.getChildNodeValue(node, "Frequency_High");
                    if (value != null)
                        data[3][1] = value;
                    // The shot range holds whitespace-separated minimum, maximum and increment; "1
                    // 240 2" fills rows 4, 5 and 6 with "1", "240" and "2". Fewer than three
                    // tokens throws, which the catch logs, keeping the rows already written and
                    // skipping the PREP refresh.
                    value = XmlUtility.getChildNodeValue(node, "Shot_Range_Min_Max_Inc");
                    if (value != null) {
                        StringTokenizer token = new StringTokenizer(value);
                        data[4][1] = token.nextToken();
                        data[5][1] = token.nextToken();
                        data[6][1] = token.nextToken();
                    }
                    // The parent named in a migration history is taken to be the PREP history
                    // whose log should be shown.
                    if (hstName != null && new File(hstName).exists())
                        updatePREPTable(hstName);
                } else if (moduleName.startsWith("PREP"))
                    updatePREPTable(xmlFile);
            } catch (Exception e) {
                Debug.printMessage("There is error in loading " + xmlFile);
                Debug.printStackTrace(e);

            }
        } else {
            System.out.println("Warning: " + xmlFile + " does not exist.");
        }

    }

    /**
     * Replaces the contents of the first PREP table with the log belonging to a PREP history file;
     * tables for older logs added by loadPREP stay as they are. The renderer is set again after
     * fireTableStructureChanged because the table rebuilds its columns from the new model,
     * dropping the renderer on the old column 1.
     */
    private void updatePREPTable(String hstName) {
        String prepLog = FileNameManager.getFileName(hstName, ".log");
        // The log is skipped when it is the one already shown; lastPrepLog is updated after
        // loading, so a repeated walk to the same log does nothing.
        if (prepLog != null && new File(prepLog).exists() && !prepLog.equals(lastPrepLog)) {
            String[] lognames = new String[2];
            lognames[0] = prepLog;
            lognames[1] = "";
            history.prepData = PrepInformation.getData(lognames);
            lastPrepLog = prepLog;
            history.prepTableModel = getTableModel(history.prepData);
            tablePrep.setModel(history.prepTableModel);
            history.prepTableModel.fireTableStructureChanged();
            PrepInformation prep = new PrepInformation();
            tablePrep.getColumnModel().getColumn(1).setCellRenderer(prep.new TextAreaRenderer());
        }
    }

    /**
     * For a VIEWM history, row 0 of the VIEWM table becomes the output name, written both to
     * viewmData and through the model. The parent is passed to updateTOMO whatever the module was.
     */
    private void updateVIEWM(String xmlFile) {
        Debug.printMessage("Load VIEWM " + xmlFile);
        if (xmlFile != null && new java.io.File(xmlFile).exists()) {
            try {
                Document doc = XmlUtility.loadXMLDocument(new FileInputStream(xmlFile));
                NodeList nlist = doc.getElementsByTagName("module");
                Node node = nlist.item(0);
                String moduleName = XmlUtility.getChildNodeValue(node, "Name");

                node = doc.getElementsByTagName("parent").item(0);
                String hstName = XmlUtility.getChildNodeValue(node, "Name");

                node = doc.getElementsByTagName("output").item(0);
                String outputName = XmlUtility.getChildNodeValue(node, "Name");
                if (moduleName.equalsIgnoreCase("VIEWM")) {
                    history.viewmData[0][1] = outputName;
                    history.viewmTableModel.setValueAt(outputName, 0, 1);
                    history.viewmTableModel.fireTableDataChanged();
                }

                updateTOMO(hstName);
            } catch (Exception e) {
                Debug.printMessage("There is error in loading " + xmlFile);
                Debug.printStackTrace(e);

            }
        }
    }

    /**
     * Rows: 0 input, 2 low frequency, 3 high frequency, 4 output. Row 1, the model name, is
     * written only when a Model element exists, and then even if its Name lookup returns null.
     */
    private void updateDEMIG(String fileName, String[][] data) {
        String xmlFile = FileNameManager.getFileName(fileName, ".hst");
        Debug.printMessage("Load DEMIG History :" + xmlFile);
        if (xmlFile != null && new File(xmlFile).exists()) {
            try {
                Document doc = XmlUtility.loadXMLDocument(new FileInputStream(xmlFile));
                Node node = doc.getElementsByTagName("output").item(0);
                String outputName = XmlUtility.getChildNodeValue(node, "Name");
                node = doc.getElementsByTagName("input").item(0);
                String inputName = XmlUtility.getChildNodeValue(node, "Name");
                data[0][1] = inputName;

                node = doc.getElementsByTagName("Model").item(0);
                if (node != null) {
                    String value = XmlUtility.getChildNodeValue(node, "Name");
                    data[1][1] = value;
                }
                node = doc.getElementsByTagName("Parameters").item(0);
                String value = XmlUtility.getChildNodeValue(node, "Frequency_Low");
                if (value != null)
                    data[2][1] = value;

                value = XmlUtility.getChildNodeValue(node, "Frequency_High");
                if (value != null)
                    data[3][1] = value;
                data[4][1] = outputName;
            } catch (Exception e) {
                Debug.printMessage("There is error in loading " + xmlFile);
                Debug.printStackTrace(e);

            }
        }

    }

    /**
     * Walks up a chain of history files starting from a postprocessed or migration output. Each
     * POSTP history sets row 0 of its own postprocessing table to its input. The walk stops at the
     * first history whose module starts with PSTM or PSDM and refreshes that table through
     * updatePSTDM; otherwise it recurses on the parent. For example, a POSTP_PSTM history whose
     * parent is a PSTM history fills the PSTM-postprocessing input row, then the PSTM rows and the
     * PREP table.
     */
    private void updatePOSTSGY(String name) {
        String xmlFile = FileNameManager.getFileName(name, ".hst");
        File file = new File(xmlFile);
        // A missing history file ends the walk, which is how recursion stops when a chain reaches
        // no PSTM or PSDM history.
        if (!file.exists())
            return;

        try {
            Document doc = XmlUtility.loadXMLDocument(new FileInputStream(xmlFile));
            NodeList nlist = doc.getElementsByTagName("module");
            Node node = nlist.item(0);
            String moduleName = XmlUtility.getChildNodeValue(node, "Name");
            node = doc.getElementsByTagName("output").item(0);
            XmlUtility.getChildNodeValue(node, "Name");
            node = doc.getElementsByTagName("input").item(0);
            String inputName = XmlUtility.getChildNodeValue(node, "Name");

            node = doc.getElementsByTagName("parent").item(0);
            String hstName = XmlUtility.getChildNodeValue(node, "Name");

            // After loadPOSTP, history.postpData is the array from its last call, postp_PSDM, so
            // only a POSTP_PSDM input is written into it.
            if (moduleName.equalsIgnoreCase("POSTP_PSDM"))
                history.postpData[0][1] = inputName;

            // These module comparisons are case-insensitive, while the PSTM and PSDM checks below
            // use case-sensitive prefixes.
            if (moduleName.equalsIgnoreCase("POSTP_DEMIG")) {
                history.postpDemigTableModel.setValueAt(inputName, 0, 1);
                history.postpDemigTableModel.fireTableDataChanged();
            } else if (moduleName.equalsIgnoreCase("POSTP_PSTM")) {
                history.postpPstmTableModel.setValueAt(inputName, 0, 1);
                history.postpPstmTableModel.fireTableDataChanged();
            } else if (moduleName.equalsIgnoreCase("POSTP_PSDM")) {
                history.postpPsdmTableModel.setValueAt(inputName, 0, 1);
                history.postpPsdmTableModel.fireTableDataChanged();
            } else if (moduleName.equalsIgnoreCase("POSTP_POSTDM")) {
                history.postpPostdmTableModel.setValueAt(inputName, 0, 1);
                history.postpPostdmTableModel.fireTableDataChanged();
            }

            if (moduleName.startsWith("PSTM")) {
                updatePSTDM("PSTM", xmlFile, history.pstmData);
                // updatePSTDM writes only into the array, so each row is then copied into the
                // model before one data-changed event.
                for (int i = 0; i < PstmInformation.NUM_ROWS; i++) {
                    history.pstmTableModel.setValueAt(history.pstmData[i][1], i, 1);
                }
                history.pstmTableModel.fireTableDataChanged();
                return;
            }

            if (moduleName.startsWith("PSDM")) {
                updatePSTDM("PSDM", xmlFile, history.psdmData);
                for (int i = 0; i < PsdmInformation.NUM_ROWS; i++) {
                    history.psdmTableModel.setValueAt(history.psdmData[i][1], i, 1);
                }
                history.psdmTableModel.fireTableDataChanged();
                return;
            }

            // Walk up to the parent history file
            updatePOSTSGY(hstName);
        } catch (Exception e) {
            Debug.printMessage("There is error in loading " + xmlFile);
            Debug.printStackTrace(e);
        }
    }
}
