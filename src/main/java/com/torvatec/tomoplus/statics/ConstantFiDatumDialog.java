/*
 * Shows a form for the flat final datum that asks for a depth for elevation correction and a
 * constant replacement velocity, both prefilled from the last layer file. In "grid" mode it also
 * offers a straight or curved ray choice. The outer dialog only hosts the inner ConstantDatumPanel
 * and forwards every getter to it. The panel builds its fields in init and then fills them in
 * setData, so that order is required. OK runs isComplete, which parses elevation and velocity into
 * static fields shared by all instances, then either shows the error or hides the dialog so
 * callers can read the values through the getters.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.tomoplus.gridmodel.LayerDoc;
import com.torvatec.util.DataRound;
import com.torvatec.util.Line;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

class ConstantFiDatumDialog extends Dialog {
    /**
     * Decides whether the ray choice is built; only the "grid" literal enables it, and the first
     * constructor leaves this null.
     */
    String mode;
    Frame myParent;

    /**
     * Static, so shared by every instance: isComplete stores the last parsed elevation here, and
     * -10101 remains until a check succeeds; velocity below works the same way.
     */
    private static float elevation = -10101;
    private static float velocity = -10101;
    private ConstantDatumPanel constantDatumPanel;

    public ConstantFiDatumDialog(Frame parent) {
        super(parent, false);

        // Leaves mode and myParent null, so the panel is built without the straight and curved ray
        // buttons.
        init();
    }

    public ConstantFiDatumDialog(Frame parent, String s) {
        super(parent, false);

        this.myParent = parent;
        this.mode = s;

        init();
    }

    public void init() {
        setTitle("Flat Final Datum Dialog");
        Container contentPane = getContentPane();
        GridBagLayout contentlayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(contentlayout);

        // Must come after mode is set, because the panel decides in its own init whether to build
        // the ray buttons from this value.
        constantDatumPanel = new ConstantDatumPanel(this, mode);

        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 0, 10);
        // The panel sits alone in cell (0,0), anchored west, with a 10 pixel gap on its right.
        contentlayout.setConstraints(constantDatumPanel, c);
        contentPane.add(constantDatumPanel);
    }

    /**
     * This and the other getters ask the panel directly, so they read whatever the fields hold at
     * call time, whether or not OK was pressed.
     */
    public float getDepth() throws InvalidFieldException {
        return constantDatumPanel.getDepth();
    }

    public float getElevation() throws InvalidFieldException {
        return constantDatumPanel.getElevation();
    }

    public float getVelocity() throws InvalidFieldException {
        return constantDatumPanel.getVelocity();
    }

    public String getRayPathName() {
        return constantDatumPanel.getRayPathName();
    }

    public int getRayType() {
        return constantDatumPanel.getRayType();
    }

    /**
     * Holds the input fields and the OK/Cancel panel; it closes or cancels the enclosing dialog
     * through the dialog reference it keeps.
     */
    class ConstantDatumPanel extends FormPanel {

        private Field depthField;
        private Field elevationDepthField;
        private Field replacementVelocity;
        private Dialog dialog;
        private Frame frame;
        private DatumOKPanel okPanel;
        private String mode;
        private String rayName = null;
        /**
         * 0 means straight rays and 1 means curved; it starts at 0 to match Straight Rays being
         * selected first.
         */
        private int rayType = 0;
        private JRadioButton straightRays;
        private JRadioButton curvedRays;
        private FilePanel inputFilePanel;

        public ConstantDatumPanel(Dialog owner, String s) {
            this.dialog = owner;
            mode = s;
            // The frame comes from the owner and is passed on to init.
            this.frame = owner.getParentFrame();

            init(frame);

            // Runs after init because it writes into elevationDepthField and replacementVelocity,
            // which init creates.
            setData();
        }

        /**
         * Prefills velocity and elevation depth from the last .lay file used; with no such file,
         * or a file with no lines, the fields keep their empty text, and so does a field whose layer
         * has no points.
         */
        private void setData() {
            String fileName = FileNameManager.getLastFileName(".lay");

            if (fileName != null) {
                LayerDoc doc = new LayerDoc();

                doc.loadLines(fileName);

                if (doc.lineSet != null &&
                        doc.lineSet.size() > 0) {
                    int nLayer = doc.getLayerCount();

                    // Velocity is taken from the second layer (index 1) when there are several
                    // layers, and from the first when the file holds exactly one.
                    int nn = 1;

                    if (nLayer == 1) {
                        nn = 0;
                    }

                    Line line = doc.getLayer(nn);

                    float v0 = 0;

                    // Averages the z values of the chosen layer's points; for example z values of
                    // 1500, 1600 and 1700 sum to 4800 and divide to 1600, which DataRound.roundUp
                    // turns into the integer shown.
                    for (int i = 0; i < line.getViewPointCount(); i++) {
                        v0 += line.getViewPoint(i).z;
                    }

                    // The guard keeps the division from using a zero count; with no points the
                    // velocity field keeps its current text.
                    if (line.getViewPointCount() > 0) {
                        v0 /= line.getViewPointCount();

                        DataRound round = new DataRound();
                        int v = round.roundUp(v0);
                        replacementVelocity.setText(v + "");
                    }

                    // The elevation depth always comes from the first layer, whatever layer gave
                    // the velocity.
                    line = doc.getLayer(0);

                    if (line.getViewPointCount() > 0) {
                        // Finds the smallest y among the points; for example y values of 120, 95
                        // and 110 give 95, which DataRound.roundDown turns into the integer shown.
                        float dd0 = line.getViewPoint(0).y;

                        for (int i = 0; i < line.getViewPointCount(); i++) {
                            float y = line.getViewPoint(i).y;

                            if (dd0 > y) {
                                dd0 = y;
                            }
                        }

                        DataRound round = new DataRound();
                        int d = round.roundDown(dd0);
                        elevationDepthField.setText(d + "");
                    }
                }

                // Runs for any file name that was found, including a file whose line set was
                // empty.
                doc.dispose();
                doc = null;
            }
        }

        public void init(Frame frame) {
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();

            setLayout(layout);

            // Each label takes the current row and its field takes row++, so a label and its field
            // share one grid row. The field's left inset of 240 then places it to the right of the
            // label within the same column-0 cell.
            int row = 0;

            //Enter weathering correction replacement datum...
            JLabel label = new JLabel("Depth for Weathering Correction:  ");
            c.gridx = 0;
            c.gridy = row;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10, 10, 0, 10);
            layout.setConstraints(label, c);

            try {
                depthField = new Field(null, null);
            } catch (Exception e) {
            }

            depthField.setColumns(6);

            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10, 240, 0, 0);
            layout.setConstraints(depthField, c);

            // The test compares references; the "grid" literal passed by DatumInputPanel matches
            // because equal string literals share one instance.
            if (mode == "grid") {
                straightRays = new JRadioButton("Straight Rays");
                straightRays.setSelected(true);
                c.gridx = 0;
                c.gridy = row;
                c.weightx = 0.0;
                c.weighty = 0.0;
                c.fill = GridBagConstraints.NONE;
                c.anchor = GridBagConstraints.WEST;
                c.insets = new Insets(0, 10, 0, 10);
                layout.setConstraints(straightRays, c);

                curvedRays = new JRadioButton("Curved Rays");
                c.gridx = 0;
                c.gridy = row++;
                c.weightx = 0.0;
                c.weighty = 0.0;
                c.fill = GridBagConstraints.NONE;
                c.anchor = GridBagConstraints.WEST;
                c.insets = new Insets(0, 120, 0, 10);
                layout.setConstraints(curvedRays, c);

                // The group makes the two buttons mutually exclusive, so only one ray type can be
                // selected.
                ButtonGroup group = new ButtonGroup();
                group.add(straightRays);
                group.add(curvedRays);
                straightRays.setSelected(true);

                ActionListener l = new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        rayType = 0;
                    }
                };

                straightRays.addActionListener(l);

                // Each Curved Rays click sets rayType to 1 and opens a file prompt, replacing
                // rayName with the name it returns, which may be null. Choosing Straight Rays
                // afterwards changes only rayType and leaves rayName as it was.
                l = new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        rayType = 1;
                        rayName = inputFileName();
                    }
                };

                curvedRays.addActionListener(l);
            }

            //Enter elevation correction datuming depth ...
            label = new JLabel("Depth for Elevation Correction *:  ");
            c.gridx = 0;
            c.gridy = row;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            // A negative top inset pulls the label up toward the previous row; the velocity label
            // below uses -20 to pull it further.
            c.insets = new Insets(-10, 10, 0, 10);
            layout.setConstraints(label, c);
            add(label);

            try {
                elevationDepthField = new Field(null, null);
            } catch (Exception e) {
            }

            elevationDepthField.setColumns(6);

            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(0, 240, 10, 0);
            layout.setConstraints(elevationDepthField, c);
            add(elevationDepthField);

            //Enter constant replacement velocity ...
            label = new JLabel("Constant Replacement Velocity *:  ");
            c.gridx = 0;
            c.gridy = row;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(-20, 10, 0, 10);
            layout.setConstraints(label, c);
            add(label);

            try {
                replacementVelocity = new Field(null, null);
            } catch (Exception e) {
            }

            replacementVelocity.setColumns(6);

            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(-10, 240, 10, 0);
            layout.setConstraints(replacementVelocity, c);
            add(replacementVelocity);

            okPanel = new DatumOKPanel();
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(10, 0, 10, 0);
            layout.setConstraints(okPanel, c);
            add(okPanel);

            // OK validates before hiding the dialog, while Cancel hands straight to the dialog's
            // own cancel.
            ActionListener l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    okay();
                }
            };

            okPanel.getOKButton().addActionListener(l);

            l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cancel();
                }
            };

            okPanel.getCancelButton().addActionListener(l);
        }

        public String inputFileName() {
            String name = null;

            Frame f = JOptionPane.getFrameForComponent(this);

            // The prompt is built with the component's frame and the text "***".
            selectFileName fileName = new selectFileName(f, "***");

            Toolkit tk = getToolkit();
            Dimension d = tk.getScreenSize();
            Point l = getLocation();
            Dimension s = getSize();
            // Places the prompt relative to the screen centre using this panel's size; on a
            // 1920x1080 screen with a 300x200 panel, x = 960 - 50 = 910 and y = 540 - 100 = 440.
            Point center = new Point(d.width / 2, d.height / 2);
            l.x = center.x - s.width / 6;
            l.y = center.y - s.height / 2;

            fileName.setLocation(l);

            fileName.setVisible(true);

            // Reads the name once setVisible returns and hands it to the curved-ray listener.
            name = fileName.getFileName();

            return name;
        }

        /**
         * The dialog stays open with an error message until both elevation and velocity parse.
         */
        public void okay() {
            //if not complete, prompt user
            if (!isComplete()) {
                JOptionPane.showMessageDialog(dialog, getIncompleteReason(),
                                              "Error", JOptionPane.ERROR_MESSAGE);
            }
            //if complete, return to mainframe
            else {
                dialog.setVisible(false);
            }
        }

        public void cancel() {
            dialog.cancel();
        }

        /**
         * Only elevation and velocity are checked; the depth field and ray choice are not. Both
         * values go into the shared static fields before returning true. On failure the exception
         * text is appended to a fixed prefix to form the reason.
         */
        public boolean isComplete() {
            completeChecked = true;

            try {
                elevation = getElevation();
                velocity = getVelocity();

                return true;
            } catch (InvalidFieldException ife) {
                String msg = "Datuming depth field is invlaid \n";
                incompleteReason = msg + ife.getMessage();

                return false;
            }
        }


        /**
         * Unlike elevation and velocity there is no default here, so empty text fails to parse and
         * raises InvalidFieldException.
         */
        public float getDepth() throws InvalidFieldException {
            String text = depthField.getText();
            float val = 0;

            try {
                val = Float.valueOf(text).floatValue();

                return val;
            } catch (NumberFormatException nfe) {
                throw new InvalidFieldException(
                        "Depth must be a decimal number.");
            }
        }

        /**
         * Trims first, so a field of only spaces counts as empty and yields -10000, while " 12.5 "
         * parses to 12.5.
         */
        public float getElevation() throws InvalidFieldException {
            String text = elevationDepthField.getText().trim();

            if (text != null && !text.equals("")) {
                float val = 0;

                try {
                    val = Float.valueOf(text).floatValue();

                    return val;
                } catch (NumberFormatException nfe) {
                    throw new InvalidFieldException(
                            "Depth must be a decimal number.");
                }
            }

            return -10000; //default value = -10000
        }

        /**
         * Not trimmed: Float.valueOf itself ignores surrounding whitespace, so " 1800 " parses to
         * 1800, but a field holding only spaces is not empty and raises InvalidFieldException;
         * truly empty text yields -10000.
         */
        public float getVelocity() throws InvalidFieldException {
            String text = replacementVelocity.getText();

            if (text != null && !text.equals("")) {
                float val = 0;

                try {
                    val = Float.valueOf(text).floatValue();

                    return val;
                } catch (NumberFormatException nfe) {
                    throw new InvalidFieldException(
                            "Velocity must be a decimal number.");
                }
            }

            return -10000; //default value = -10000
        }

        /**
         * Null until the Curved Rays listener stores a prompt result.
         */
        public String getRayPathName() {
            return rayName;
        }

        public int getRayType() {
            return rayType;
        }
    }
}
