/*
 * Collects the inputs for a datuming run: a velocity model file, a geometry or travel-time file,
 * and the down going (intermediate) and up going (final) datum choices. Choosing a type in the
 * DatumTypePanel calls back datumTypeSelected, which replaces any earlier dialog of that kind with
 * a new one and shows it centred. The getters read from whichever dialog matches the current
 * selection, so they expect that dialog to have been opened. isComplete checks the file panels,
 * both selections and the datum file names in a fixed order and keeps the reason for the first
 * failure.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.tomoplus.gridmodel.LayerDoc;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JOptionPane;

public class DatumInputPanel extends FormPanel implements DatumTypePanel.SelectionListener {
    FilePanel modelFilePanel;
    FilePanel geometryFilePanel;
    private Field depthField;
    DatumTypePanel datumTypePanel;
    /**
     * Each dialog field holds the latest dialog opened for its datum type; choosing that type
     * again disposes it and creates a new one.
     */
    private ConstantDatumDialog constantDatumDialog;
    private VariableDatumDialog variableDatumDialog;
    private ConstantFiDatumDialog constantFiDatumDialog;
    private VariableFiDatumDialog variableFiDatumDialog;
    /**
     * Package-private. This class only reads these two names and never assigns them past null, and
     * isComplete requires them for the non-flat choices.
     */
    String intermediateDatumFileName = null;
    String finalDatumFileName = null;
    /**
     * Returned as-is by getVelocity; -1000 remains unless something else assigns it.
     */
    float reVelocity = -1000;

    public DatumInputPanel() {
        init();
    }

    public void datumTypeSelected(int type) {
        // Calls setEnabled(false) on the type panel when the flat intermediate datum is chosen,
        // and setEnabled(true) for every other choice.
        datumTypePanel.setEnabled(type != DatumTypePanel.CONSTANT_DATUM);
        Frame frame = JOptionPane.getFrameForComponent(this);

        if (type == DatumTypePanel.CONSTANT_DATUM) {
            // Disposing the old dialog first leaves at most one dialog of each kind referenced by
            // this panel.
            if (constantDatumDialog != null) constantDatumDialog.dispose();
            constantDatumDialog = new ConstantDatumDialog(frame, "grid");
            constantDatumDialog.pack();

            WindowUtil.showCentered(constantDatumDialog);
        } else if (type == DatumTypePanel.VARIABLE_DATUM) {
            if (variableDatumDialog != null) variableDatumDialog.dispose();
            variableDatumDialog = new VariableDatumDialog(frame, this);

            variableDatumDialog.pack();

            WindowUtil.showCentered(variableDatumDialog);
        } else if (type == DatumTypePanel.CONSTANT_FINAL_DATUM) {
            if (constantFiDatumDialog != null) constantFiDatumDialog.dispose();
            // The "grid" literal makes the flat final dialog build its straight/curved ray
            // buttons.
            constantFiDatumDialog = new ConstantFiDatumDialog(frame, "grid");

            constantFiDatumDialog.pack();

            WindowUtil.showCentered(constantFiDatumDialog);
        } else if (type == DatumTypePanel.VARIABLE_FINAL_DATUM) {
            if (variableFiDatumDialog != null) variableFiDatumDialog.dispose();
            variableFiDatumDialog = new VariableFiDatumDialog(frame, this);

            variableFiDatumDialog.pack();

            WindowUtil.showCentered(variableFiDatumDialog);
        }
    }

    public int getDatumType() {
        return datumTypePanel.getType();
    }

    public int getFinalDatumType() {
        return datumTypePanel.getFinalType();
    }

    /**
     * Only the flat intermediate datum supplies a depth, from its dialog; every other choice gives
     * 0.
     */
    public float getDepth() throws InvalidFieldException {
        if (getDatumType() == DatumTypePanel.CONSTANT_DATUM)
        {
            return constantDatumDialog.getDepth();
        } else {
            return 0;
        }
    }

    public int getFinalType() {
        return datumTypePanel.getFinalType();
    }


    /**
     * Follows the final selection, not the intermediate one; for example with Floating Datum
     * chosen this returns 0 without touching any dialog.
     */
    public float getElevation() throws InvalidFieldException {
        if (datumTypePanel.getFinalType() == DatumTypePanel.CONSTANT_FINAL_DATUM) {
            return constantFiDatumDialog.getElevation();
        } else {
            return 0;
        }
    }


    /**
     * Reads constantDatumDialog whatever the current type, so that dialog must have been created
     * by an earlier flat-intermediate selection.
     */
    public String getRayPathName() {
        return constantDatumDialog.getRayPathName();
    }

    /**
     * Returns -1 to mark that no ray type applies when the intermediate datum is not flat.
     */
    public int getRayType() {
        if (getDatumType() == DatumTypePanel.CONSTANT_DATUM) {
            return constantDatumDialog.getRayType();
        }

        return -1;
    }

    public float getVelocity() {
        return reVelocity;
    }

    public String getGeometryFileName() {
        return geometryFilePanel.getFileName();
    }

    public String getModelFileName() {
        return modelFilePanel.getFileName();
    }

    public String getDatumFileName() {
        return intermediateDatumFileName;
    }

    /**
     * Returns a .srd name unchanged. Any other name is loaded as a layer file and written out as a
     * temporary SRD file, whose name is returned. Null is returned when no final file is set or
     * the write fails.
     */
    public String getFinalDatumFileName() {
        if (finalDatumFileName != null) {
            String layerName = finalDatumFileName;

            if (layerName.endsWith(".srd")) {
                return layerName;
            } else {
                // Convert the layer file to a temporary SRD file
                LayerDoc layerDoc = new LayerDoc();
                layerDoc.loadLines(layerName);

                String srdFileName = null;

                if (FileNameManager.projectName == null) {
                    // Without a project, the extension is replaced. For example "top.lay" has its
                    // dot at index 3 and gives "top_temp.srd". A name with no dot, or with its
                    // only dot at index 0 (p < 1), keeps its full text, so ".lay" gives
                    // ".lay_temp.srd".
                    int p = layerName.lastIndexOf('.');

                    if (p < 1) {
                        p = layerName.length();
                    }

                    srdFileName = layerName.substring(0, p) +
                            "_temp.srd";
                } else {
                    srdFileName = FileNameManager.getFileName("_temp.srd");
                }

                File file = new File(srdFileName);

                // Any earlier temporary file is removed before saveSRD writes a new one.
                if (file.exists()) {
                    file.delete();
                }

                if (layerDoc.saveSRD(srdFileName)) {
                    return srdFileName;
                }
            }
        }

        return null;
    }

    /**
     * Null for the flat intermediate datum; otherwise it needs variableDatumDialog to exist from
     * an earlier variable selection.
     */
    public String getOutputTopoFile() {
        if (getDatumType() == DatumTypePanel.CONSTANT_DATUM) {
            return null;
        } else {
            return variableDatumDialog.getDatumFileName();
        }
    }

    /**
     * Smoothing is fixed at 0.
     */
    public int getSmoothing() {
        return 0;
    }

    private void init() {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        setLayout(layout);

        int row = 0;

        // Three stacked rows are built: model file, geometry file, then the datum type choice. The
        // file rows stretch horizontally and the type panel keeps its preferred size, anchored
        // west.
        modelFilePanel = new FilePanel("Input Velocity File",
                "Input Velocity File",
                FilePanel.LOAD,
                true, "*.mdl");
        modelFilePanel.setColumns(28);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(modelFilePanel, c);
        add(modelFilePanel);

        //geometry file
        geometryFilePanel = new FilePanel("Input Geometry or Travel Time File",
                "Input Geometry or Travel Time File",
                FilePanel.LOAD,
                true, "*.tt");
        geometryFilePanel.setColumns(28);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 0, 0, 0);
        layout.setConstraints(geometryFilePanel, c);
        add(geometryFilePanel);

        datumTypePanel = new DatumTypePanel();
        datumTypePanel.addSelectionListener(this);

        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 0, 10, 0);
        layout.setConstraints(datumTypePanel, c);
        add(datumTypePanel);
    }

    /**
     * The reason is preset to a success text and overwritten by the first failing check, which
     * returns false at once.
     */
    public boolean isComplete() {
        incompleteReason = "Panel is complete.";
        completeChecked = true;

        if (!modelFilePanel.isComplete()) {
            incompleteReason = "Input model file name is invalid.\n" +
                    modelFilePanel.getIncompleteReason();

            return false;
        }

        if (modelFilePanel.getFileName() == null) {
            incompleteReason = "Input model file is not specified.";

            return false;
        }

        if (!modelFilePanel.isComplete()) {
            incompleteReason = "Input model file name is invalid.\n" +
                    modelFilePanel.getIncompleteReason();

            return false;
        }

        if (geometryFilePanel.getFileName() == null) {
            incompleteReason = "Geometry input file is not specified.";

            return false;
        }

        if (!geometryFilePanel.isComplete()) {
            incompleteReason = "Geometry input file name is invalid.\n" +
                    geometryFilePanel.getIncompleteReason();

            return false;
        }

        if (datumTypePanel.getType() == DatumTypePanel.NON_SELECTED) {
            incompleteReason = "Must choose intermediate datuming.\n";

            return false;
        }

        if (datumTypePanel.getFinalType() == DatumTypePanel.NON_SELECTED) {
            incompleteReason = "Must choose final datuming.\n";

            return false;
        }

        // A file name is required for every intermediate choice except flat. For example, choosing
        // Intermediate Datum with no file set fails here with "Must choose intermediate
        // datuming."; the final check below applies the same rule to the final datum.
        if (intermediateDatumFileName == null
                && datumTypePanel.getType() != DatumTypePanel.CONSTANT_DATUM) {
            incompleteReason = "Must choose intermediate datuming.\n";

            return false;
        }

        if (finalDatumFileName == null
                && datumTypePanel.getFinalType() != DatumTypePanel.CONSTANT_FINAL_DATUM) {
            incompleteReason = "Must choose final datuming.\n";

            return false;
        }

        return true;
    }
}
