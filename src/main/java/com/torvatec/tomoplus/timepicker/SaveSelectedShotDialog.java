/*
 * Builds a non-modal dialog that marks which seismic shots and receivers fall inside a selection
 * region and then writes their traces to a new SEG-Y file. The region is either a closed polygon
 * of user points or a band of quadrilaterals along a project line, widened by an editable offset.
 * Selection flags are stored on the shot and receiver objects (or per-project geometry arrays) by
 * setData/setData2, and the writers later read those same flags. Source data comes from the single
 * document when shotList is null, otherwise from each project in multiProjects. Counting and
 * writing run on background threads, and the listener is told when the offset changes and when the
 * dialog closes.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.segy.Shot;
import com.torvatec.util.ActionPanel;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.Point;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The constructor used decides the selection mode: a polygon from points, or a line band from
 * projectLine with offset.
 */
class SaveSelectedShotDialog extends Dialog {

    /**
     * Callbacks to the owner: the float overload fires when a new offset is entered, and the
     * no-argument overload fires on close in line mode only, just before SaveSelectedShotFinished.
     */
    public interface SaveSelectedShotListener {
        public void SaveSelectedShotFinished();

        public void SaveSelectedShotOffset(float offset);

        public void SaveSelectedShotOffset();
    }

    private TimePickerDoc doc;
    private ShotPlot plot;
    /**
     * Polyline vertices as [i][0]=x, [i][1]=y, set only by the line-band constructor; each
     * consecutive pair becomes one Area.
     */
    private float[][] projectLine;
    /**
     * Polygon vertices; when null, inObject switches to the line-band test, so this field also
     * acts as the mode flag.
     */
    private float[][] points;
    /**
     * Vertex count of whichever of points or projectLine was supplied.
     */
    private int nPoint;
    private float offset;
    private JLabel textLabel1, textLabel2;
    private JRadioButton rBtn1, rBtn2, typeBtn1, typeBtn2;
    private JTextField offsetField;
    private FilePanel segyFilePanel;
    private StatusBar progressBar;
    private JButton applyButton;
    private SaveSelectedShotListener listener;
    /**
     * Project file paths in multi-project mode; index i must match shotList.get(i) because
     * saveSegyFile2 pairs them by position.
     */
    private ArrayList<String> multiProjects;
    private ArrayList<GeometryShotData> shotList;
    /**
     * Receiver geometry keyed by receiver id; in multi-project mode the writer looks up each
     * trace's receiver id here, so every id in a trace file must be present.
     */
    private HashMap<Integer,GeometryReceiverData> receivers;
    /**
     * Filled by setData in single-document mode so the writer can map a trace's receiver id back
     * to its Receiver and ok flag.
     */
    private HashMap<Integer,Receiver> receiverMap;
    /**
     * Quadrilaterals around each project-line segment, rebuilt whenever offset changes; nArea
     * caches its size for inObject2.
     */
    private ArrayList<Area> areaList;
    private int nArea;
    /**
     * nShot/nReceiver are totals and mShot/mReceiver the selected counts shown in the labels;
     * numTrace is the running count of written traces reported after a save.
     */
    private int nShot, mShot, nReceiver, mReceiver, numTrace;

    /**
     * Polygon mode: the Vector elements must be Point objects, and at least one is needed because
     * inObject reads points[0].
     */
    public SaveSelectedShotDialog(Frame frame, TimePickerDoc doc, Vector pointsV, SaveSelectedShotListener listener,
            ArrayList<String> multiProjects, ArrayList<GeometryShotData> shotList, HashMap<Integer,GeometryReceiverData> receivers) {
        super(frame, false);  // not modal
        setTitle("Save SEGY of Selected Shots & Receivers");
        this.doc = doc;
        points = getPoints(pointsV);
        this.listener = listener;
        this.multiProjects = multiProjects;
        this.shotList = shotList;
        this.receivers = receivers;
        nPoint = points.length;
        // The labels must exist before the background thread starts, because checkData writes to
        // them.
        init(1);
        Thread thread = new Thread() {
            public void run() {
                checkData();
            }
        };
        thread.start();
    }

    /**
     * Line-band mode: projectLine gives the path, offset the half-width handed to
     * plot.setLineArea.
     */
    public SaveSelectedShotDialog(Frame frame, TimePickerDoc doc, ShotPlot plot, float[][] projectLine,
            float offset, SaveSelectedShotListener listener,
            ArrayList<String> multiProjects, ArrayList<GeometryShotData> shotList, HashMap<Integer,GeometryReceiverData> receivers) {
        super(frame, false);  // not modal
        setTitle("Save SEGY of Selected Shots & Receivers");
        this.doc = doc;
        this.plot = plot;
        this.projectLine = projectLine;
        this.offset = offset;
        this.listener = listener;
        this.multiProjects = multiProjects;
        this.shotList = shotList;
        this.receivers = receivers;
        nPoint = projectLine.length;
        init(2);
        // offsetField exists only after init(2) has built the line-mode controls.
        offsetField.setText("" + offset);
        Thread thread = new Thread() {
            public void run() {
                // Areas must be built before checkData, since inObject2 iterates areaList when
                // points is null.
                areaList = setLineTraverseArea();
                nArea = areaList.size();
                checkData();
            }
        };
        thread.start();
    }

    @Override
    public void dispose() {
        points = null;
        segyFilePanel = null;
        rBtn1 = null;
        rBtn2 = null;
        progressBar = null;
        applyButton = null;
        super.dispose();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Picks the counting routine by data source, then refreshes both labels with the totals and
     * selected counts it produced.
     */
    private void checkData() {
        if (shotList == null) {
            setData();
        } else {
            setData2();
        }
        textLabel1.setText("Total :  " + nShot + " Shots      " + nReceiver + " Receivers");
        textLabel2.setText("Selected :  " + mShot + " Shots      " + mReceiver + " Receivers");
    }

    // this returns a 2D array of points: points[i][0] = point.x, points[i][1] = point.y.
    private float[][] getPoints(Vector points) {
        // Casts each element to Point; any other element type raises ClassCastException.
        int np = points.size();
        float[][] data = new float[np][2];
        for (int i = 0; i < np; i++) {
            Point p = (Point) points.get(i);
            data[i][0] = p.x;
            data[i][1] = p.y;
        }
        return data;
    }

    /**
     * Single-document selection: every shot and receiver from doc gets its ok flag set true only
     * if its position lies in the region, so flags from an earlier run are overwritten, not
     * accumulated.
     */
    private void setData() {
        Shot[] shots;
        // This local array shadows the receivers map field, which this method leaves untouched.
        Receiver[] receivers;
        mShot = 0;
        mReceiver = 0;
        shots = doc.getShots();
        nShot = shots.length;
        for (int is = 0; is < nShot; is++) {
            if (inObject(shots[is].x, shots[is].y)) {
                mShot++;
                shots[is].ok = true;
            } else {
                shots[is].ok = false;
            }
        }
        // Rebuilt on each call so it always matches the receiver array just read from doc.
        receiverMap = new HashMap<Integer,Receiver>();
        receivers = doc.getReceivers();
        nReceiver = receivers.length;
        for (int is = 0; is < nReceiver; is++) {
            Receiver r = receivers[is];
            receiverMap.put(r.id, r);
            if (inObject(r.x, r.y)) {
                mReceiver++;
                r.ok = true;
            } else {
                r.ok = false;
            }
        }
    }

    /**
     * Multi-project selection: nShot sums the shot counts of every GeometryShotData, and each
     * shot's flag goes into a fresh ok array in the same order as its id/x/y arrays.
     */
    private void setData2() {
        nShot = 0;
        nReceiver = 0;
        mShot = 0;
        mReceiver = 0;
        int n = shotList.size();
        for (int i = 0;i < n;i++) {
            GeometryShotData data = shotList.get(i);
            int ns = data.id.length;
            // A new array per call keeps ok the same length as id even if the geometry changed
            // since the last count.
            data.ok = new boolean[ns];
            nShot += ns;
            for (int j = 0;j < ns;j++) {
                if (inObject(data.x[j], data.y[j])) {
                    mShot++;
                    data.ok[j] = true;
                } else {
                    data.ok[j] = false;
                }
            }
        }
        // Every receiver in the map counts toward the total, and the same ok flag is then read by
        // saveSegyFile2.
        nReceiver = receivers.size();
        Iterator<GeometryReceiverData> iterator = receivers.values().iterator();
        while (iterator.hasNext()) {
            GeometryReceiverData receiver = iterator.next();
            if (inObject(receiver.x, receiver.y)) {
                mReceiver++;
                receiver.ok = true;
            } else {
                receiver.ok = false;
            }
        }
    }

    /**
     * Lays out one GridBag column: count labels, the mode-specific controls, the output file
     * chooser, OK/Cancel and a progress bar. type 1 adds include/exclude and shot-only choices;
     * any other value adds the offset field.
     */
    private void init(int type) {
        Container contentPane = this.getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        contentPane.setLayout(layout);

        int row = 0;

        textLabel1 = new JLabel("Total :  " + nShot + " Shots      " + nReceiver + " Receivers");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(textLabel1, c);
        contentPane.add(textLabel1);

        textLabel2 = new JLabel("Selected :  " + mShot + " Shots      " + mReceiver + " Receivers");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(textLabel2, c);
        contentPane.add(textLabel2);

        if (type == 1) {
            // rBtn1 keeps the current row and rBtn2 advances it, so the pair shares one row; the
            // 100-pixel left inset moves the second button to the right.
            rBtn1 = new JRadioButton("Include", true);
            c.gridx = 0;
            c.gridy = row;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10, 10, 0, 10);
            layout.setConstraints(rBtn1, c);
            contentPane.add(rBtn1);

            rBtn2 = new JRadioButton("Exclude");
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10, 100, 0, 10);
            layout.setConstraints(rBtn2, c);
            contentPane.add(rBtn2);

            ButtonGroup g = new ButtonGroup();
            g.add(rBtn1);
            g.add(rBtn2);

            // Same row-sharing pattern: "Shot" alone filters only shots, while "Shot & Receiver"
            // also filters each trace by its receiver.
            typeBtn1 = new JRadioButton("Shot", true);
            c.gridx = 0;
            c.gridy = row;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10, 10, 0, 10);
            layout.setConstraints(typeBtn1, c);
            contentPane.add(typeBtn1);

            typeBtn2 = new JRadioButton("Shot & Receiver");
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10, 100, 0, 10);
            layout.setConstraints(typeBtn2, c);
            contentPane.add(typeBtn2);

            ButtonGroup g2 = new ButtonGroup();
            g2.add(typeBtn1);
            g2.add(typeBtn2);
        } else {
            JPanel panel = new JPanel();
            panel.setLayout(new FlowLayout(FlowLayout.LEFT));
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10, 5, 0, 10);
            layout.setConstraints(panel, c);
            contentPane.add(panel);

            JLabel label = new JLabel("Line-Traverse Offset ");
            offsetField = new JTextField();
            offsetField.setColumns(6);
            panel.add(label);
            panel.add(offsetField);

            // Fires when Enter is pressed in the field; leaving the field without Enter does not
            // apply the new value.
            ActionListener l = new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    updateOffset();
                }
            };
            offsetField.addActionListener(l);
        }

        segyFilePanel = new FilePanel("Output SEGY File Name", "SEGY File Name",
                FilePanel.SAVE, true, "*.sgy");
        segyFilePanel.setColumns(30);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 10, 10, 10);
        layout.setConstraints(segyFilePanel, c);
        contentPane.add(segyFilePanel);

        ActionPanel actionPanel = new ActionPanel();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 10, 10, 10);
        layout.setConstraints(actionPanel, c);
        contentPane.add(actionPanel);

        ActionListener l = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        };
        applyButton = actionPanel.getOkButton();
        applyButton.addActionListener(l);

        l = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                exit();
            }
        };
        actionPanel.getCancelButton().addActionListener(l);

        progressBar = new StatusBar();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(0, 10, 0, 0);
        layout.setConstraints(progressBar, c);
        contentPane.add(progressBar);
    }

    /**
     * Runs on the event thread: an unchanged value does nothing, and a new value notifies the
     * listener, rebuilds the band and recounts the selection.
     */
    private void updateOffset() {
        try {
            float d = Float.parseFloat(offsetField.getText());
            if (offset != d) {
                offset = d;
                listener.SaveSelectedShotOffset(d);
                areaList = setLineTraverseArea();
                nArea = areaList.size();
                checkData();
            }
        } catch (Exception e) {
            String err = "Line-Traverse Offset is not valid.\n" + e.getMessage();
            JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Polygon test via GeneralPath.contains, whose default non-zero winding rule decides
     * self-intersecting outlines; with no polygon, it falls back to the line-band areas.
     */
    private boolean inObject(float x, float y) {
        if (points == null) {
            return inObject2(x, y);
        } else {
            // The path is rebuilt for every tested point; building it once per count would give
            // the same result.
            GeneralPath p2d = new GeneralPath();

            p2d.moveTo(points[0][0], points[0][1]);
            for (int ip = 1; ip < nPoint; ip++) {
                p2d.lineTo(points[ip][0], points[ip][1]);
            }
            p2d.closePath();

            if (p2d.contains(x, y)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /*
     * exit
     */
    private void exit() {
        // projectLine non-null means line mode, the only mode that sends the no-argument offset
        // callback.
        if (projectLine != null && listener != null) {
            listener.SaveSelectedShotOffset();
        }
        if (listener != null) {
            listener.SaveSelectedShotFinished();
        }
        cancel();
    }

    /*
     * isComplete
     */
    @Override
    public boolean isComplete() {
        // completeChecked and incompleteReason are inherited fields, and apply shows
        // incompleteReason when this returns false.
        completeChecked = true;
        incompleteReason = "Dialog is complete.";
        if (segyFilePanel.getFileName() == null) {
            incompleteReason = "Output file name not specified.";
            return false;
        }
        // Compares only against the document's SEG-Y name, ignoring case; project files read in
        // multi-project mode are not checked here.
        if (segyFilePanel.getFileName().equalsIgnoreCase(doc.getSEGYFileName())) {
            incompleteReason = "Can't write to original file.";
            return false;
        }
        return true;
    }

    /**
     * Validates, translates the radio buttons into two flags, removes any old output file and
     * starts the save on its own thread with OK disabled.
     */
    private void apply() {
        if (!isComplete()) {
            JOptionPane.showMessageDialog(this, incompleteReason, "Error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // type 0 keeps shots inside the region and type 1 keeps those outside; line mode has no
        // radio buttons, so it always uses 0.
        int type = 0;
        if (points != null && rBtn2.isSelected()) {
            type = 1;
        }
        // type2 1 means shot-only filtering; 0 also requires each trace's receiver to pass the
        // same include/exclude test. Line mode always uses 0.
        int type2 = 0;
        if (points != null && typeBtn1.isSelected()) {
            type2 = 1;
        }
        String outSegyFileName = segyFilePanel.getFileName();
        File file = new File(outSegyFileName);
        // RandomAccessFile in "rw" mode does not truncate, so deleting first prevents bytes from a
        // longer earlier file remaining after the new data.
        if (file.exists()) {
            file.delete();
        }

        applyButton.setEnabled(false);

        RunTask runner;
        runner = new RunTask(type, type2, outSegyFileName);

        runner.start();
    }

    /**
     * Background save: numTrace is reset and then increased by the writer, the result dialog
     * reports it, and OK is re-enabled whether the save succeeded or failed.
     */
    private class RunTask extends Thread {
        int type, type2;
        String outSegyFileName;

        public RunTask(int type, int type2, String outSegyFileName) {
            this.type = type;
            this.type2 = type2;
            this.outSegyFileName = outSegyFileName;
        }

        public void run() {
            boolean ok;

            numTrace = 0;

            ok = false;
            if (shotList == null) {
                ok = saveSegyFile(type, type2, outSegyFileName);
            } else {
                ok = saveSegyFile2(type, type2, outSegyFileName);
            }
            // The bar is reset before the message, so it is left empty after either outcome.
            progressBar.setProgressValue(0);
            if (ok) {
                JOptionPane.showMessageDialog(SaveSelectedShotDialog.this, "Save SEGY file has been completed.\nTotal Traces = " + numTrace, "Info",
                        JOptionPane.INFORMATION_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(SaveSelectedShotDialog.this, "Error to save SEGY file.", "Error",
                        JOptionPane.ERROR_MESSAGE);
            }
            applyButton.setEnabled(true);
        }
    }

    /**
     * Single-document writer: it copies the 3600-byte text and binary header, then, shot by shot,
     * reads all of that shot's traces in one block, keeps the selected ones and appends them
     * packed together. Returns false after printing the stack trace on any exception.
     */
    private boolean saveSegyFile(int type, int type2, String outSegyFileName) {
        try {
            String inSegyFileName = doc.getSEGYFileName();
            RandomAccessFile inSegyFile = new RandomAccessFile(inSegyFileName, "r");
            RandomAccessFile outSegyFile = new RandomAccessFile(outSegyFileName, "rw");

            inSegyFile.seek(3220);
            // Offset 3220 is the SEG-Y binary-header samples-per-trace field; each trace is a
            // 240-byte header plus 4 bytes per sample, e.g. 1000 samples give 4240 bytes.
            int nBytes = 240 + 4 * inSegyFile.readUnsignedShort();  // nBytes: Bytes for each trace
            int max = doc.getMaxReceiverOfShot();
            // Sized for the largest shot's traces and never below 3600, so the same buffer also
            // holds the file headers.
            byte[] segyBuff = new byte[Math.max(3600, nBytes * max)];
            byte[] outBuff = new byte[nBytes * max];

            // write text and SEGY file header
            inSegyFile.seek(0);
            inSegyFile.read(segyBuff, 0, 3600);
            // Sets the binary-header job, line and reel numbers to 1 and the data and auxiliary
            // traces-per-ensemble fields to 0.
            ByteUtil.putInt(1, segyBuff, 3200);
            ByteUtil.putInt(1, segyBuff, 3204);
            ByteUtil.putInt(1, segyBuff, 3208);
            ByteUtil.putShort((short) 0, segyBuff, 3212);
            ByteUtil.putShort((short) 0, segyBuff, 3214);

            outSegyFile.write(segyBuff, 0, 3600);

            Shot[] shots = doc.getShots();
            int ns = shots.length;

            int sequence = 0;
            // Updates progress about every 1% of shots: ns = 250 gives nstep = 3, so the bar moves
            // on every third shot.
            int nstep = ns / 100 + 1, istep = 0;
            for (int is = 0; is < ns; is++) {
                if (istep == nstep) {
                    progressBar.setProgressValue((1.0f + is) / ns);
                    istep = 0;
                }
                istep++;
                Shot s = shots[is];
                boolean inside = s.ok;
                if (type == 0) {
                    if (!inside) {
                        continue;
                    }
                } else if (type == 1) {
                    if (inside) {
                        continue;
                    }
                }
                int startTrace = s.start;
                int endTrace = s.end;
                // m: number of receivers for this shot
                int m = endTrace - startTrace + 1;
                // The long arithmetic avoids int overflow: trace 1,000,000 at 4240 bytes is about
                // 4.24e9 bytes, past the int range.
                long byteStart = 3600L + (long) startTrace * nBytes;
                inSegyFile.seek(byteStart);
                inSegyFile.read(segyBuff, 0, nBytes * m);
                // Per-trace records are 28 bytes each, and the receiver id sits at byte 8 of each
                // record.
                byte[] traceBuff = doc.getTrace_CommonShot(s);
                int nr = 0;
                for (int it = 0; it < m; it++) {
                    int pt = it * 28;
                    if (type2 == 0) {
                        int rid = ByteUtil.getInt(traceBuff, pt + 8);
                        Receiver r = receiverMap.get(rid);
                        inside = r.ok;
                        if (type == 0) {
                            if (!inside) {
                                continue;
                            }
                        } else if (type == 1) {
                            if (inside) {
                                continue;
                            }
                        }
                    }

                    // Kept traces are packed from the start of outBuff, so nr counts kept traces
                    // and pf is where the next one goes.
                    int pf = nr * nBytes;
                    System.arraycopy(segyBuff, it * nBytes, outBuff, pf, nBytes);
                    // Trace-header bytes 0 and 4 (sequence within line and within file) are both
                    // renumbered from 1, running on across every shot written.
                    ByteUtil.putInt(sequence + 1, outBuff, pf + 0);
                    ByteUtil.putInt(sequence + 1, outBuff, pf + 4);
                    nr++;
                    sequence++;
                    numTrace++;
                }

                // A shot whose traces were all filtered out writes nothing.
                if (nr > 0) {
                    outSegyFile.write(outBuff, 0, nr * nBytes);
                }

            }
            inSegyFile.close();
            outSegyFile.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Multi-project writer: headers and trace length come from the first project's SEG-Y only, and
     * every later project is read with that same nBytes. Shots are loaded from each project's
     * .shot file and receiver ids from its .trace file.
     */
    private boolean saveSegyFile2(int type, int type2, String outSegyFileName) {
        try {
            // nBytes: Bytes for each trace
            int max = 1000, nBytes = 0;
            byte[] segyBuff = null;
            byte[] outBuff = null;
            byte[] traceBuff = null;
            String projectName, inSegyName, shotFileName, traceFileName;

            int sequence = 0;
            RandomAccessFile outSegyFile = new RandomAccessFile(outSegyFileName, "rw");
            int nf = multiProjects.size();
            // Each project gets an equal share of the bar: with nf = 4, i = 2 and halfway through
            // its shots, r = 0.5 + 0.125 = 0.625.
            float rf = 1.0f / nf;
            for (int i = 0; i < nf; i++) {
                projectName = multiProjects.get(i);
                inSegyName = getSegyFileName(projectName);
                shotFileName = FileNameManager.getFileName(projectName, ".shot");
                traceFileName = FileNameManager.getFileName(projectName, ".trace");
                RandomAccessFile inSegyFile = new RandomAccessFile(inSegyName, "r");
                // Only the first project's header is written, so the output carries a single file
                // header.
                if (i == 0) {
                    inSegyFile.seek(3220);
                    nBytes = 240 + 4 * inSegyFile.readUnsignedShort();
                    segyBuff = new byte[Math.max(3600, nBytes * max)];
                    outBuff = new byte[nBytes * max];
                    traceBuff = new byte[28 * max];

                    // write text and SEGY file header
                    inSegyFile.seek(0);
                    inSegyFile.read(segyBuff, 0, 3600);
                    ByteUtil.putInt(1, segyBuff, 3200);
                    ByteUtil.putInt(1, segyBuff, 3204);
                    ByteUtil.putInt(1, segyBuff, 3208);
                    ByteUtil.putShort((short) 0, segyBuff, 3212);
                    ByteUtil.putShort((short) 0, segyBuff, 3214);

                    outSegyFile.write(segyBuff, 0, 3600);
                }

                RandomAccessFile traceFile = new RandomAccessFile(traceFileName, "r");
                Shot[] shots = loadShot(shotFileName);
                int ns = shots.length;
                Shot s;
                boolean inside;
                int startTrace, endTrace, nr, pf, pt;
                int it, is, m;
                long byteStart;
                GeometryShotData data = shotList.get(i);
                int nstep = ns / 100 + 1, istep = 0;
                float r;
                for (is = 0; is < ns; is++) {
                    if (istep == nstep) {
                        r = rf * i + rf * (1.0f + is) / ((float) ns);
                        progressBar.setProgressValue(r);
                        istep = 0;
                    }
                    istep++;
                    s = shots[is];
                    // Flags are matched by position: shot is of loadShot must be entry is of the
                    // ok array from setData2.
                    inside = data.ok[is];
                    if (type == 0) {
                        if (!inside) {
                            continue;
                        }
                    } else if (type == 1) {
                        if (inside) {
                            continue;
                        }
                    }
                    startTrace = s.start;
                    endTrace = s.end;
                    // m: number of receivers for this shot
                    m = endTrace - startTrace + 1;

                    // Growth adds 100 traces of headroom, e.g. a 1500-trace shot makes max 1600;
                    // old contents are dropped, which is fine because each shot refills the
                    // buffers.
                    if (m > max) {
                        max = m + 100;
                        segyBuff = new byte[nBytes * max];
                        outBuff = new byte[nBytes * max];
                        traceBuff = new byte[28 * max];
                    }

                    byteStart = 3600L + (long) startTrace * nBytes;
                    inSegyFile.seek(byteStart);
                    inSegyFile.read(segyBuff, 0, nBytes * m);

                    // The .trace file holds 28-byte records indexed like the SEG-Y traces, so
                    // start*28 finds this shot's first record.
                    traceFile.seek(s.start * 28L);
                    traceFile.read(traceBuff, 0, m * 28);
                    nr = 0;
                    for (it = 0; it < m; it++) {
                        pt = it * 28;
                        if (type2 == 0) {
                            int rid = ByteUtil.getInt(traceBuff, pt + 8);
                            // Receiver ids from the trace file are resolved in the shared
                            // receivers map, which setData2 flagged.
                            GeometryReceiverData r2 = receivers.get(rid);
                            inside = r2.ok;
                            if (type == 0) {
                                if (!inside) {
                                    continue;
                                }
                            } else if (type == 1) {
                                if (inside) {
                                    continue;
                                }
                            }
                        }

                        pf = nr * nBytes;
                        System.arraycopy(segyBuff, it * nBytes, outBuff, pf, nBytes);
                        ByteUtil.putInt(sequence + 1, outBuff, pf + 0);
                        ByteUtil.putInt(sequence + 1, outBuff, pf + 4);
                        nr++;
                        sequence++;
                        numTrace++;
                    }
                    if (nr > 0) {
                        outSegyFile.write(outBuff, 0, nr * nBytes);
                    }

                }

                traceFile.close();
                inSegyFile.close();
            }
            outSegyFile.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private Shot[] loadShot(String shotFileName) throws Exception {
        // Reads a shot count, skips the four floats stored after it, then lets each Shot read its
        // own record in sequence.
        RandomAccessFile shotFile = new RandomAccessFile(shotFileName, "r");
        int shotCount = shotFile.readInt();
        // skip the four float values that follow the shot count
        shotFile.readFloat();
        shotFile.readFloat();
        shotFile.readFloat();
        shotFile.readFloat();

        Shot[] shots = new Shot[shotCount];
        for (int i = 0; i < shotCount; i++) {
            shots[i] = new Shot(shotFile);
        }
        shotFile.close();
        return shots;
    }

    /**
     * Resolves a project's SEG-Y path from the project file's first line, which must end with
     * ".sgy" (case-sensitive) and must not be empty or "null".
     */
    private String getSegyFileName(String projectFileName) throws Exception {
        String name, msg;
        File file;

        file = new File(projectFileName);
        if (!file.exists()) {
            msg = "Project file \"" + file.getPath() + "\" not found.";
            throw new Exception(msg);
        }
        if (!file.canRead()) {
            throw new Exception("Can not read");
        }
        // Only the first line is read; the rest of the project file is ignored here.
        BufferedReader stream = new BufferedReader(new FileReader(projectFileName));
        name = stream.readLine();
        stream.close();
        if (name == null) {
            throw new Exception("Empty project");
        } else if (name.equalsIgnoreCase("null")) {
            throw new Exception("Empty project");
        }
        if (!name.endsWith(".sgy")) {
            throw new Exception("No SEGY file in project");
        }

        String segyFileName = null;
        file = new File(name);
        // A stored path that exists is used as is; otherwise the base name is looked for beside
        // the project file.
        if (file.exists()) {
            segyFileName = name;
        } else {
            // The platform separator is tried first, then '\\', then '/', so names saved on
            // another system still split correctly.
            int projectDirIndex = projectFileName.lastIndexOf(File.separator),
                    nameSepIndex = name.lastIndexOf(File.separator),
                    nameLength = name.length();
            if (nameSepIndex == -1) {
                nameSepIndex = name.lastIndexOf('\\');
                if (nameSepIndex == -1) {
                    nameSepIndex = name.lastIndexOf('/');
                }
            }
            // Example: project "/p/a.prj" and stored "C:\\old\\line.sgy" on a '/' system give
            // "/p/line.sgy"; with no separator in the project path the prefix is empty.
            segyFileName = projectFileName.substring(0, projectDirIndex + 1)
                    + name.substring(nameSepIndex + 1, nameLength);
            file = new File(segyFileName);
            if (!file.exists()) {
                // Last fallback is FileNameManager.getRightFileName; a null result or a file that
                // does not exist makes this method throw.
                segyFileName = FileNameManager.getRightFileName(segyFileName);
                if (segyFileName == null) {
                    throw new Exception("No SEGY file");
                } else {
                    file = new File(segyFileName);
                    if (!file.exists()) {
                        throw new Exception("No SEGY file");
                    }
                }
            }
        }
        return segyFileName;
    }

    /**
     * Produces one Area per consecutive pair of line points, so fewer than two points yield an
     * empty list and nothing is selected.
     */
    private ArrayList<Area> setLineTraverseArea() {
        ArrayList<Area> list = new ArrayList<Area>();
        double[] xx = new double[4];
        double[] yy = new double[4];
        int np = projectLine.length;  // same for both X and Y
        for (int i = 1; i < np; i++) {
            float x1 = projectLine[i - 1][0];
            float y1 = projectLine[i - 1][1];
            float x2 = projectLine[i][0];
            float y2 = projectLine[i][1];
            // setLineArea fills xx/yy with the segment's four corners; reusing the arrays is fine
            // because Area copies them into its own float arrays.
            plot.setLineArea(xx, yy, x1, y1, x2, y2, offset);
            list.add(new Area(xx, yy));
        }
        return list;

    }

    /**
     * A point is selected if any segment's area contains it.
     */
    private boolean inObject2(float x, float y) {
        Area data;
        for (int i = 0; i < nArea; i++) {
            data = areaList.get(i);
            boolean ok = inObject2(x, y, data);
            if (ok) {
                return true;
            }
        }
        return false;
    }

    // check if the point (x,y) is inside or outside of the area
    private boolean inObject2(float x, float y, Area data) {
        // Crossing-number test on a four-corner Area: count edges crossed by a ray from (x,y)
        // toward +x, with odd meaning inside. Boundary points count as inside.
        float x1, y1, x2, y2;
        int count;
        // A bounding-box check rejects most points before any edge work.
        if (x < data.xmin || x > data.xmax || y < data.ymin || y > data.ymax) {
            return false;
        }

        count = 0;
        int ip1, ip2;
        // Edge i runs from corner i-1 to corner i, and edge 0 wraps from corner 3.
        for (int i = 0; i < 4; i++) {
            ip2 = i;
            ip1 = i - 1;
            if (i == 0) {
                ip1 = 3;
            }
            x1 = data.x[ip1];
            y1 = data.y[ip1];
            x2 = data.x[ip2];
            y2 = data.y[ip2];
            // Touching a corner exactly counts as inside.
            if (x == x2 && y == y2) {  // x,y exactly at point (x2,y2)
                return true;
            }
            // Edges whose ends differ in y by under 0.1 coordinate units are treated as
            // horizontal, and a point within 0.1 of their y and between their ends counts as on
            // the edge.
            if (Math.abs(y1 - y2) < 0.1f) { // (x1,y1) and (x2,y2) have almost the same y
                if (Math.abs(y - y1) < 0.1f || Math.abs(y - y2) < 0.1f) {  // x,y approximately at line (x1,y1)-(x2,y2)
                    if ((x1 <= x && x <= x2) || (x2 <= x && x <= x1)) {  // x inbetween x1,x2, so (x,y) is on the line
                        return true;
                    } else if (x < x1) {  // (x,y) seems on this line (y is equal to y1 or y2), but it is outside of the two points
                        count++;
                    }
                }
            } else if (y == y2) {  // only (x2,y2) case is checked
                // Gets the vertex after (x2,y2), wrapping 3 to 0, so a ray passing exactly through
                // a vertex is counted once when the outline crosses, not when it only touches.
                ip2 = i + 1;
                if (ip2 >= 4) {
                    ip2 = 0;
                }
                float x3 = data.x[ip2];
                float y3 = data.y[ip2];
                // count the vertex only when it is not a local extreme in y
                if (!((y2 < y1 && y2 < y3) || (y2 > y1 && y2 > y3))) {
                    if ((x < x2)) {
                        count++;
                    }
                }
            } else if ((y > y1 && y < y2) || (y < y1 && y > y2)) {
                // Linear interpolation: edge (0,0)-(10,10) at y = 5 gives x0 = 5, so a point with
                // x = 3 adds one crossing.
                float x0 = x1 + (y - y1) * (x2 - x1) / (y2 - y1);
                if (x < x0) {
                    count++;
                }
            }
        }
        // Example: square (0,0),(10,0),(10,10),(0,10) with point (5,5): only the x = 10 edge lies
        // to the right, count = 1, so it is inside.
        if (count % 2 == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * One quadrilateral of the line band: four float corners in order, plus their bounding box.
     */
    private class Area {
        float x[], y[];
        float xmin, xmax, ymin, ymax;

        Area(double[] xx, double[] yy) {
            // Starting at the infinities lets the first corner set every bound.
            xmin = Float.POSITIVE_INFINITY;
            xmax = Float.NEGATIVE_INFINITY;
            ymin = Float.POSITIVE_INFINITY;
            ymax = Float.NEGATIVE_INFINITY;
            x = new float[4];
            y = new float[4];
            for (int i = 0; i < 4; i++) {
                x[i] = (float) xx[i];
                y[i] = (float) yy[i];
                if (xmin > x[i]) {
                    xmin = x[i];
                }
                if (xmax < x[i]) {
                    xmax = x[i];
                }
                if (ymin > y[i]) {
                    ymin = y[i];
                }
                if (ymax < y[i]) {
                    ymax = y[i];
                }
            }

        }

    }

}
