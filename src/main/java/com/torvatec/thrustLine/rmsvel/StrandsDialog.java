/*
 * Shows a non-modal dialog that lists every layer line of a LayerModelDoc as one radio button,
 * with label content chosen by a type code from 1 to 4. The constructor calls one setParameters_
 * builder to fill rBtn, and most builders preselect the line whose velocity field equals a current
 * value held by rmsvelDoc. setPanel then lays the buttons into a scroll pane above a Close button.
 * Picking a different button stores its position in index and calls apply, which reports type, the
 * line's velocity field and its id to the Listener. Closing the window or pressing Close hides and
 * disposes the dialog.
 */
package com.torvatec.thrustLine.rmsvel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.DecimalFormat;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

/**
 *
 *  Picking strands information dialog
 *
 */
public class StrandsDialog extends JDialog {
    private Frame frame;
    private rmsvelDoc doc;
    private LayerModelDoc layerdoc;
    /**
     * Type code: 1 XT, 2 VX, 3 VT, 4 time horizon; it picks the title and builder and is passed
     * back unchanged in updateStrand.
     */
    private int type;
    /**
     * Position in rBtn and in the layer list of the selected line, or -1 when none is selected.
     */
    private int index;
    private JRadioButton rBtn[];
    private StrandsDialog.Listener listener;
    /**
     * Label word for the value columns: "Percentage" when doc.sgyInfo.type is 2, otherwise
     * "Velocity".
     */
    private String vstr;

    /**
     * Replaces the listener given to the constructor; only one listener is held at a time.
     */
    public void AddDocListener(Listener listener) {
        this.listener = listener;
    }

    public StrandsDialog(Frame frame, rmsvelDoc doc, LayerModelDoc layerdoc, int type, Listener listener) {
        super(frame, false);
        this.frame = frame;
        this.doc = doc;
        this.layerdoc = layerdoc;
        this.type = type;
        this.listener = listener;
        setMinimumSize(new Dimension(200, 200));
        setMaximumSize(new Dimension(400, 400));
        setPreferredSize(new Dimension(400, 400));
       
        if (type == 1) {
            setTitle("XT Strands Information");
        } else if (type == 2) {
            setTitle("VX Strands Information");
        } else if (type == 3) {
            setTitle("VT Strands Information");
        }  else if (type == 4) {
            setTitle("Time Horizon Information");
        }

        // vstr must be set before the builders run, because they put it into every label.
        if (doc.sgyInfo.type==2)
            vstr = "Percentage";
        else {
            vstr = "Velocity";
        }    
        // Reset before building so that a builder which finds a matching line can overwrite it;
        // that preselection does not call apply.
        index = -1;
        if (type == 1) {
            setParameters_xt();
        } else if (type == 2) {
            setParameters_vx();
        } else if (type == 3) {
            setParameters_vt();
        } else if (type == 4) {
            setParameters_curve();
        }

        setPanel();
        WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        };
        addWindowListener(l);
    }

    /**
     * For each layer, the label holds its 1-based number, its velocity truncated to int, the trace
     * range from the x of the first and last points, and the time range taken as min and max y.
     * For example, first y 0.4, last y 0.9 and a view point at 0.2 give "Time 0.20 -- 0.90".
     */
    private void setParameters_xt() {
        DecimalFormat dataFormat = new DecimalFormat("0.00");
        int size = layerdoc.getLayerCount();
        rBtn = new JRadioButton[size];
        SymAction symAction = new SymAction();
        ButtonGroup group = new ButtonGroup();
        float data = doc.getVelocity();
        for (int iLayer = 0; iLayer < size; iLayer++) {
            Line line = layerdoc.getLayer(iLayer);
            int k = iLayer + 1;
            int k1 = (int) line.getFirstPoint().x;
            int k2 = (int) line.getLastPoint().x;
            float t1 = line.getFirstPoint().y;
            float t2 = line.getLastPoint().y;
            // The first and last y only seed the range; the scan widens it to the smallest and
            // largest view point y.
            for (int i = 0; i < line.getViewPointCount(); i++) {
                float t = line.getViewPoint(i).y;
                if (t1 > t) {
                    t1 = t;
                }
                if (t2 < t) {
                    t2 = t;
                }
            }
            String msg = " Line " + k +
                    "    "+ vstr +" " + (int) line.velocity +
                    "    Trace " + k1 + " -- " + k2 +
                    "    Time " + dataFormat.format(t1) + " -- " + dataFormat.format(t2);
            rBtn[iLayer] = new JRadioButton(msg);
            rBtn[iLayer].setActionCommand("" + iLayer);
            rBtn[iLayer].addActionListener(symAction);
            group.add(rBtn[iLayer]);
            // Exact float comparison with doc.getVelocity(); if several lines match, the last one
            // keeps the selection and the index.
            if (line.velocity == data) {
                index = iLayer;
                rBtn[iLayer].setSelected(true);
            }
        }
    }

    /**
     * x gives the trace range; y is divided by dt and truncated to a sample index, and the min and
     * max indices are converted with doc.getVelocity. The line whose velocity field equals
     * doc.theTime is preselected.
     */
    private void setParameters_vx() {
        DecimalFormat dataFormat = new DecimalFormat("0.00");
        int size = layerdoc.getLayerCount();
        rBtn = new JRadioButton[size];
        SymAction symAction = new SymAction();
        ButtonGroup group = new ButtonGroup();
        float data = doc.theTime;
        float dt = doc.getDT();
        String msg=null;
        for (int iLayer = 0; iLayer < size; iLayer++) {
            Line line = layerdoc.getLayer(iLayer);
            int k = iLayer + 1;
            int t1 = (int) line.getFirstPoint().x;
            int t2 = (int) line.getLastPoint().x;
            // With dt 0.004, a y of 0.5 gives sample index 125.
            int v1 = (int) (line.getFirstPoint().y / dt);
            int v2 = (int) (line.getLastPoint().y / dt);
            for (int i = 0; i < line.getViewPointCount(); i++) {
                int v = (int) (line.getViewPoint(i).y / dt);
                if (v1 > v) {
                    v1 = v;
                }
                if (v2 < v) {
                    v2 = v;
                }
            }
            // Conversion happens after the min and max search, so the range is chosen over sample
            // indices, not over converted values.
            v1 = (int) doc.getVelocity(v1);
            v2 = (int) doc.getVelocity(v2);
            // The negative-velocity test comes first, so a line with velocity below zero shows
            // CurveID even when its id is positive; only lines with velocity at least zero and id
            // at most zero show the velocity field as a time.
            if (line.velocity<0){
              msg = " Line " + k + "    CurveID " + line.id + "    Trace " + t1 + " -- " + t2 +
                    "    "+ vstr +" " + v1 + " -- " + v2;
            } else if (line.id>0){
              msg = " Line " + k + "    ID " + line.id + "    Trace " + t1 + " -- " + t2 +
                    "    "+ vstr +" " + v1 + " -- " + v2;
            } else {
              msg = " Line " + k + "    Time " + dataFormat.format(line.velocity) + "    Trace " + t1 + " -- " + t2 +
                    "    "+ vstr +" " + v1 + " -- " + v2;
            } 

            rBtn[iLayer] = new JRadioButton(msg);
            rBtn[iLayer].setActionCommand("" + iLayer);
            rBtn[iLayer].addActionListener(symAction);
            group.add(rBtn[iLayer]);
            if (line.velocity == data) {
                index = iLayer;
                rBtn[iLayer].setSelected(true);                
            }
        }
    }

    /**
     * The time range comes only from the first and last y, smaller value first; the value range
     * comes from the min and max x over the view points, passed to doc.getVelocity. The label
     * shows the velocity field as the trace, and the line whose velocity field equals doc.theTrace
     * is preselected.
     */
    private void setParameters_vt() {
        DecimalFormat dataFormat = new DecimalFormat("0.00");
        int size = layerdoc.getLayerCount();
        rBtn = new JRadioButton[size];
        SymAction symAction = new SymAction();
        ButtonGroup group = new ButtonGroup();
        float data = doc.theTrace;
        for (int iLayer = 0; iLayer < size; iLayer++) {
            Line line = layerdoc.getLayer(iLayer);
            int k = iLayer + 1;
            String t1 = null;
            String t2 = null;
            // When both y values are equal, the else branch gives the same two strings.
            if (line.getFirstPoint().y < line.getLastPoint().y) {
                t1 = dataFormat.format(line.getFirstPoint().y);
                t2 = dataFormat.format(line.getLastPoint().y);
            } else {
                t1 = dataFormat.format(line.getLastPoint().y);
                t2 = dataFormat.format(line.getFirstPoint().y);
            }
            int v1 = (int) line.getFirstPoint().x;
            int v2 = (int) line.getLastPoint().x;
            for (int i = 0; i < line.getViewPointCount(); i++) {
                int v = (int) line.getViewPoint(i).x;
                if (v1 > v) {
                    v1 = v;
                }
                if (v2 < v) {
                    v2 = v;
                }
            }
            v1 = (int) doc.getVelocity(v1);
            v2 = (int) doc.getVelocity(v2);

            String msg = "  Line " + k + "    Trace " + (int) line.velocity +
                    "    Time " + t1 + " -- " + t2 +
                    "    " + vstr + " " + v1 + " -- " + v2;
            rBtn[iLayer] = new JRadioButton(msg);
            rBtn[iLayer].setActionCommand("" + iLayer);
            rBtn[iLayer].addActionListener(symAction);
            group.add(rBtn[iLayer]);
            if (line.velocity == data) {
                index = iLayer;
                rBtn[iLayer].setSelected(true);
            }
        }
    }

    /**
     * Uses only the first and last points, with no view-point scan, and preselects nothing, so
     * index stays -1 until the user picks a line.
     */
    private void setParameters_curve() {
        DecimalFormat dataFormat = new DecimalFormat("0.00");
        int size = layerdoc.getLayerCount();
        rBtn = new JRadioButton[size];
        SymAction symAction = new SymAction();
        ButtonGroup group = new ButtonGroup();
        for (int iLayer = 0; iLayer < size; iLayer++) {
            Line line = layerdoc.getLayer(iLayer);
            int k = iLayer + 1;
            int k1 = (int) line.getFirstPoint().x;
            int k2 = (int) line.getLastPoint().x;
            float t1 = line.getFirstPoint().y;
            float t2 = line.getLastPoint().y;
            String msg = " Line " + k +
                    "    ID " + line.id +
                    "    Trace " + k1 + " -- " + k2 +
                    "    Time " + dataFormat.format(t1) + " -- " + dataFormat.format(t2);
            rBtn[iLayer] = new JRadioButton(msg);
            rBtn[iLayer].setActionCommand("" + iLayer);
            rBtn[iLayer].addActionListener(symAction);
            group.add(rBtn[iLayer]);
        }
    }

    /**
     * Reads rBtn, so it must run after a builder has filled it.
     */
    private void setPanel() {
        int size = rBtn.length;
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        // Buttons are added in layer order, so each button's action command also names its layer.
        for (int i = 0; i < size; i++) {
            mainPanel.add(rBtn[i]);
        }
        JScrollPane scrollPane = new JScrollPane(mainPanel);
        contentPane.add(scrollPane, BorderLayout.CENTER);
        JPanel closePanel = new JPanel();
        contentPane.add(closePanel, BorderLayout.SOUTH);
        JButton closeBtn = new JButton("Close");
        closePanel.add(closeBtn);

        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        };
        closeBtn.addActionListener(l);
    }

    /**
     * The action command is the layer position written as text by the builders; clicking the
     * button that is already selected does nothing.
     */
    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            String name = event.getActionCommand();
            int temp = Integer.parseInt(name);
            if (temp != index) {
                index = temp;
                apply();
            }
        }
    }

    public interface Listener {
        void updateStrand(int type, float velocity, int id);
    }

    /**
     * Sends the line's velocity field, which the labels show as a velocity, a time or a trace
     * depending on type, together with the line id.
     */
    private void apply() {
        Line line = layerdoc.getLayer(index);
        float value = line.velocity;
        if (listener != null) {
            listener.updateStrand(type, value, line.id);
        }
    }

    public void close() {
        setVisible(false);
        dispose();
    }

    /**
     * Drops references to the documents, buttons and listener before Swing releases the window.
     */
    public void dispose() {
        frame = null;
        doc = null;
        layerdoc = null;
        rBtn = null;
        listener = null;
        super.dispose();
    }
}
