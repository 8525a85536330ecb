/*
 * Edits the grid model held by view.doc in one of three modes, chosen by the type argument: 1
 * grows or trims each side of the grid, 2 moves its origin, and 3 converts its length unit. init
 * builds the controls for the chosen mode and a row with Apply and Close buttons. Apply runs ok,
 * which for modes 1 and 2 first reads and checks the fields through getParameters, then runs
 * extendModel or shiftModel; mode 3 goes straight to unitChange. Each operation changes view.doc
 * in place, then refreshes the plot through layerplot, plotContainer and updateDocument. The
 * dialog stays open afterwards, so Apply can be pressed again on the changed model.
 */
package com.torvatec.tomoplus.gridmodel;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * A non-modal dialog; its mode is fixed at construction, and ok, getParameters and init all branch
 * on the same type value.
 */
public class ExtendShiftModel extends JDialog {
    private GridModelView view;
    /**
     * Mode selector: 1 extend, 2 shift, 3 unit conversion. It decides which fields exist, so code
     * for one mode must not touch controls that only another mode creates.
     */
    private int type;

    /**
     * In mode 2, xMinField and zMinField hold the X and Z shifts, and xMaxField is never created.
     */
    private JTextField xMinField, xMaxField;
    private JTextField zMinField, zMaxField;
    private JRadioButton meter, feet, km;
    /**
     * Unit picked in the dialog: 1 meter, 2 feet, 3 kilometer, matching the radio listeners. It
     * only reaches view.doc when unitChange runs.
     */
    private int iunit;

    private float xMin, xMax, zMin, zMax;
    /**
     * Each flag records whether its matching float was parsed from a non-blank field on the last
     * Apply; the operations use a float only when its flag is set.
     */
    private boolean xMinb, xMaxb, zMinb, zMaxb;

    public ExtendShiftModel(Frame frame, GridModelView gridFile, int type) {
        super(frame, false);

        if (type == 1) {
            this.setTitle("Extend Model");
        } else if (type == 2) {
            this.setTitle("Shift Model");
        } else if (type == 3) {
            this.setTitle("Unit Conversion");
        }

        this.view = gridFile;
        this.type = type;
        // This must be set before init, because init reads iunit to pick which radio button starts
        // selected.
        iunit = gridFile.doc.iunit;

        init();
        pack();
    }

    private void init() {
        Container c = getContentPane();
        GridBagLayout gridBag = new GridBagLayout();
        GridBagConstraints gridC = new GridBagConstraints();
        c.setLayout(gridBag);

        JLabel label;
        // Grid row counter. Several components share a row at gridx 0 and are placed by their left
        // inset instead of by column, and focus++ on the last item of a row moves to the next one.
        int focus = 0;

        if (type == 1) {
            label = new JLabel("Model Size Increase(+) or Decrease(-)");
            gridC.gridx = 0;
            // Row layout for extend: row 1 holds Left at inset 10, its field at 45, Right at 130
            // and its field at 175; row 2 does the same for Top and Bottom.
            gridC.gridy = focus++;
            gridC.weightx = 1;
            gridC.weighty = 0;
            gridC.fill = GridBagConstraints.NONE;
            gridC.anchor = GridBagConstraints.WEST;
            gridC.insets = new Insets(10, 10, 10, 10);
            gridBag.setConstraints(label, gridC);
            c.add(label);

            label = new JLabel("Left*");
            gridC.gridx = 0;
            gridC.gridy = focus;
            gridC.weightx = 1;
            gridC.weighty = 0;
            gridC.fill = GridBagConstraints.NONE;
            gridC.anchor = GridBagConstraints.WEST;
            gridC.insets = new Insets(10, 10, 0, 0);
            gridBag.setConstraints(label, gridC);
            c.add(label);

            xMinField = new JTextField();
            xMinField.setColumns(5);
            gridC.gridx = 0;
            gridC.gridy = focus;
            gridC.weightx = 1;
            gridC.weighty = 0;
            gridC.fill = GridBagConstraints.NONE;
            gridC.anchor = GridBagConstraints.WEST;
            gridC.insets = new Insets(10, 45, 0, 0);
            gridBag.setConstraints(xMinField, gridC);
            c.add(xMinField);

            label = new JLabel(" Right*");
            gridC.gridx = 0;
            gridC.gridy = focus;
            gridC.weightx = 1;
            gridC.weighty = 0;
            gridC.fill = GridBagConstraints.NONE;
            gridC.anchor = GridBagConstraints.WEST;
            gridC.insets = new Insets(10, 130, 0, 0);
            gridBag.setConstraints(label, gridC);
            c.add(label);

            xMaxField = new JTextField();
            xMaxField.setColumns(5);
            gridC.gridx = 0;
            gridC.gridy = focus++;
            gridC.weightx = 1;
            gridC.weighty = 0;
            gridC.fill = GridBagConstraints.NONE;
            gridC.anchor = GridBagConstraints.WEST;
            gridC.insets = new Insets(10, 175, 0, 10);
            gridBag.setConstraints(xMaxField, gridC);
            c.add(xMaxField);

            label = new JLabel("Top*");
            gridC.gridx = 0;
            gridC.gridy = focus;
            gridC.weightx = 1;
            gridC.weighty = 0;
            gridC.fill = GridBagConstraints.NONE;
            gridC.anchor = GridBagConstraints.WEST;
            gridC.insets = new Insets(0, 10, 0, 0);
            gridBag.setConstraints(label, gridC);
            c.add(label);

            zMinField = new JTextField();
            zMinField.setColumns(5);
            gridC.gridx = 0;
            gridC.gridy = focus;
            gridC.weightx = 1;
            gridC.weighty = 0;
            gridC.fill = GridBagConstraints.NONE;
            gridC.anchor = GridBagConstraints.WEST;
            gridC.insets = new Insets(0, 45, 0, 0);
            gridBag.setConstraints(zMinField, gridC);
            c.add(zMinField);

            label = new JLabel(" Bottom*");
            gridC.gridx = 0;
            gridC.gridy = focus;
            gridC.weightx = 1;
            gridC.weighty = 0;
            gridC.fill = GridBagConstraints.NONE;
            gridC.anchor = GridBagConstraints.WEST;
            gridC.insets = new Insets(0, 120, 0, 0);
            gridBag.setConstraints(label, gridC);
            c.add(label);

            zMaxField = new JTextField();
            zMaxField.setColumns(5);
            gridC.gridx = 0;
            gridC.gridy = focus++;
            gridC.weightx = 1;
            gridC.weighty = 0;
            gridC.fill = GridBagConstraints.NONE;
            gridC.anchor = GridBagConstraints.WEST;
            gridC.insets = new Insets(0, 175, 0, 10);
            gridBag.setConstraints(zMaxField, gridC);
            c.add(zMaxField);
        } else if (type == 2) {
            label = new JLabel("Shift Model Coordinates By : ");
            gridC.gridx = 0;
            gridC.gridy = focus++;
            gridC.weightx = 1;
            gridC.weighty = 0;
            gridC.fill = GridBagConstraints.NONE;
            gridC.anchor = GridBagConstraints.WEST;
            gridC.insets = new Insets(10, 10, 10, 10);
            gridBag.setConstraints(label, gridC);
            c.add(label);

            label = new JLabel("X* ");
            gridC.gridx = 0;
            gridC.gridy = focus;
            gridC.weightx = 1;
            gridC.weighty = 0;
            gridC.fill = GridBagConstraints.NONE;
            gridC.anchor = GridBagConstraints.WEST;
            gridC.insets = new Insets(10, 10, 0, 0);
            gridBag.setConstraints(label, gridC);
            c.add(label);

            xMinField = new JTextField();
            xMinField.setColumns(5);
            gridC.gridx = 0;
            gridC.gridy = focus;
            gridC.weightx = 1;
            gridC.weighty = 0;
            gridC.fill = GridBagConstraints.NONE;
            gridC.anchor = GridBagConstraints.WEST;
            gridC.insets = new Insets(10, 30, 0, 0);
            gridBag.setConstraints(xMinField, gridC);
            c.add(xMinField);

            label = new JLabel("Z* ");
            gridC.gridx = 0;
            gridC.gridy = focus;
            gridC.weightx = 1;
            gridC.weighty = 0;
            gridC.fill = GridBagConstraints.NONE;
            gridC.anchor = GridBagConstraints.WEST;
            gridC.insets = new Insets(10, 120, 0, 0);
            gridBag.setConstraints(label, gridC);
            c.add(label);

            zMinField = new JTextField();
            zMinField.setColumns(5);
            gridC.gridx = 0;
            gridC.gridy = focus++;
            gridC.weightx = 1;
            gridC.weighty = 0;
            gridC.fill = GridBagConstraints.NONE;
            gridC.anchor = GridBagConstraints.WEST;
            gridC.insets = new Insets(10, 140, 0, 10);
            gridBag.setConstraints(zMinField, gridC);
            c.add(zMinField);
        } else if (type == 3) {
            meter = new JRadioButton("meter");
            gridC.gridx = 0;
            gridC.gridy = focus;
            gridC.weightx = 1;
            gridC.weighty = 0;
            gridC.fill = GridBagConstraints.NONE;
            gridC.anchor = GridBagConstraints.WEST;
            gridC.insets = new Insets(10, 10, 0, 0);
            gridBag.setConstraints(meter, gridC);
            c.add(meter);
            // The radio listeners only record the choice in iunit; the model is not changed until
            // Apply.
            ActionListener meterListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    iunit = 1;
                }
            };
            meter.addActionListener(meterListener);

            feet = new JRadioButton("feet");
            gridC.gridx = 0;
            gridC.gridy = focus;
            gridC.weightx = 1;
            gridC.weighty = 0;
            gridC.fill = GridBagConstraints.NONE;
            gridC.anchor = GridBagConstraints.WEST;
            gridC.insets = new Insets(10, 80, 0, 0);
            gridBag.setConstraints(feet, gridC);
            c.add(feet);
            ActionListener feetListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    iunit = 2;
                }
            };
            feet.addActionListener(feetListener);

            km = new JRadioButton("kilometer");
            gridC.gridx = 0;
            gridC.gridy = focus++;
            gridC.weightx = 1;
            gridC.weighty = 0;
            gridC.fill = GridBagConstraints.NONE;
            gridC.anchor = GridBagConstraints.WEST;
            gridC.insets = new Insets(10, 150, 0, 0);
            gridBag.setConstraints(km, gridC);
            c.add(km);
            ActionListener kmListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    iunit = 3;
                }
            };
            km.addActionListener(kmListener);

            ButtonGroup group = new ButtonGroup();
            group.add(meter);
            group.add(feet);
            group.add(km);
            // Any iunit other than 1 or 2 selects kilometer.
            if (iunit == 1) {
                meter.setSelected(true);
            } else if (iunit == 2) {
                feet.setSelected(true);
            } else {
                km.setSelected(true);
            }
        }

        // The button row takes the next free row, whatever mode filled the rows above it.
        ActionPanel actionPanel = new ActionPanel();
        gridC.gridx = 0;
        gridC.gridy = focus++;
        gridC.weightx = 0;
        gridC.weighty = 0;
        gridC.fill = GridBagConstraints.HORIZONTAL;
        gridC.anchor = GridBagConstraints.CENTER;
        gridC.insets = new Insets(20, 0, 10, 0);
        gridBag.setConstraints(actionPanel, gridC);
        ActionListener cancelListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        };

        actionPanel.getCancelButton().addActionListener(cancelListener);
        ActionListener okListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        };
        actionPanel.getOkButton().addActionListener(okListener);
        c.add(actionPanel);
    }

    /**
     * Close only hides and disposes the dialog; changes already applied stay in view.doc.
     */
    public void cancel() {
        setVisible(false);
        this.dispose();
    }

    /**
     * When getParameters fails, it has already shown an error, and ok returns without the
     * completion message. Mode 3 skips validation.
     */
    private void ok() {
        if (type == 3) {
            unitChange();
        } else if (getParameters()) {
            if (type == 1) {
                extendModel();
            } else if (type == 2) {
                shiftModel();
            }
        } else {
            return;
        }

        // In mode 3 this message appears even when unitChange returned early because the unit did
        // not change.
        String modName = null;

        if (type == 1) {
            modName = "Extend Model";
        } else if (type == 2) {
            modName = "Shift Model";
        } else if (type == 3) {
            modName = "Unit Conversion";
        }

        JOptionPane.showMessageDialog(this, modName + " has been completed in memory.\n" + "If you want to save, please go to File/Save Model As.");
    }

    /**
     * Reads the text fields into the float values and their flags. Returns false after showing an
     * error for a bad number, when all fields are empty, or when a decrease would leave no cells.
     * An empty or blank field means that side or axis is left unchanged.
     */
    public boolean getParameters() {
        String errMsg = null;
        if (type == 1) {
            try {
                String tmp = xMinField.getText();
                // errMsg is set before each parse, so the catch names the field whose text failed
                // Float.parseFloat.
                errMsg = "Left is invalid.";
                // Each flag is cleared before its field is read, so a value typed on an earlier
                // Apply is not reused once the field is blank.
                xMinb = false;
                if (tmp != null) {
                    tmp = tmp.trim();
                    if (tmp.length() > 0) {
                        xMin = Float.parseFloat(tmp);
                        xMinb = true;
                    }
                }

                tmp = xMaxField.getText();
                errMsg = "Right is invalid.";
                xMaxb = false;
                if (tmp != null) {
                    tmp = tmp.trim();
                    if (tmp.length() > 0) {
                        xMax = Float.parseFloat(tmp);
                        xMaxb = true;
                    }
                }

                tmp = zMinField.getText();
                errMsg = "Top is invalid.";
                zMinb = false;
                if (tmp != null) {
                    tmp = tmp.trim();
                    if (tmp.length() > 0) {
                        zMin = Float.parseFloat(tmp);
                        zMinb = true;
                    }
                }

                tmp = zMaxField.getText();
                errMsg = "Bottom is invalid.";
                zMaxb = false;
                if (tmp != null) {
                    tmp = tmp.trim();
                    if (tmp.length() > 0) {
                        zMax = Float.parseFloat(tmp);
                        zMaxb = true;
                    }
                }
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, errMsg + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (!xMinb && !zMinb && !xMaxb && !zMaxb) {
                errMsg = "No input data";
                JOptionPane.showMessageDialog(this, errMsg, "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // New extent along x is the old extent dx*nx plus both side amounts. Example: x0=0,
            // dx=10, nx=5 gives 50; Left=-20 and Right=-25 give 50-25-20=5, ceil(0.5)=1 cell,
            // accepted. Left=-30 gives -5, ceil(-0.5)=0, rejected.
            float spanX = (view.doc.x0 + view.doc.dx * view.doc.nx + (xMaxb ? xMax : 0)) - (view.doc.x0 - (xMinb ? xMin : 0));
            float spanZ = (view.doc.z0 + view.doc.dz * view.doc.nz + (zMaxb ? zMax : 0)) - (view.doc.z0 - (zMinb ? zMin : 0));
            // The same ceil rounding as extendModel is used, so a request that passes here gives
            // at least one cell there.
            if ((int) Math.ceil(spanX / view.doc.dx) <= 0 || (int) Math.ceil(spanZ / view.doc.dz) <= 0) {
                errMsg = "Decrease is larger than the model size.";
                JOptionPane.showMessageDialog(this, errMsg, "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else if (type == 2) {
            try {
                String tmp = xMinField.getText();
                errMsg = "X is invalid.";
                xMinb = false;
                if (tmp != null) {
                    tmp = tmp.trim();
                    if (tmp.length() > 0) {
                        xMin = Float.parseFloat(tmp);
                        xMinb = true;
                    }
                }
                tmp = zMinField.getText();
                errMsg = "Z is invalid.";
                zMinb = false;
                if (tmp != null) {
                    tmp = tmp.trim();
                    if (tmp.length() > 0) {
                        zMin = Float.parseFloat(tmp);
                        zMinb = true;
                    }
                }
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, errMsg + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Only X and Z are read in shift mode, and at least one of them must be given.
            if (!xMinb && !zMinb) {
                errMsg = "No input data";
                JOptionPane.showMessageDialog(this, errMsg, "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * A two-button row: Apply in column 0, and Close in column 1 with a 10 pixel gap. The outer
     * init attaches listeners through the getters.
     */
    class ActionPanel extends JPanel {
        private JButton okButton;
        private JButton cancelButton;

        public ActionPanel() {
            super();
            init();
        }

        private void init() {
            GridBagLayout gridBag = new GridBagLayout();
            GridBagConstraints gridC = new GridBagConstraints();
            this.setLayout(gridBag);

            okButton = new JButton("Apply");
            gridC.gridx = 0;
            gridC.gridy = 0;
            gridC.weightx = 0;
            gridC.weighty = 0;
            gridC.fill = GridBagConstraints.NONE;
            gridC.anchor = GridBagConstraints.EAST;
            gridC.insets = new Insets(0, 0, 0, 0);
            gridBag.setConstraints(okButton, gridC);
            this.add(okButton);

            cancelButton = new JButton("Close");
            gridC.gridx = 1;
            gridC.gridy = 0;
            gridC.weightx = 0;
            gridC.weighty = 0;
            gridC.fill = GridBagConstraints.NONE;
            gridC.anchor = GridBagConstraints.EAST;
            gridC.insets = new Insets(0, 10, 0, 0);
            gridBag.setConstraints(cancelButton, gridC);
            this.add(cancelButton);
        }

        public JButton getCancelButton() {
            return cancelButton;
        }

        public JButton getOkButton() {
            return okButton;
        }
    }

    /**
     * Builds a new row-major grid over the widened or narrowed bounds, filling it from the old
     * grid, and only then replaces the dimensions, origin and grid in view.doc. The fill loop
     * reads the old nx, nz and x0 from view.doc, so they must still be unchanged while it runs.
     */
    private void extendModel() {
        int nx = view.doc.nx;
        int nz = view.doc.nz;

        float newXMin = view.doc.x0;
        float newZMin = view.doc.z0;
        float newXMax = view.doc.x0 + view.doc.dx * view.doc.nx;
        float newZMax = view.doc.z0 + view.doc.dz * view.doc.nz;

        if (xMinb) {
            // A positive Left or Top moves the minimum edge outward, and a negative one moves it
            // inward; Right and Bottom move the maximum edge the same way.
            newXMin -= xMin;
        }
        if (zMinb) {
            newZMin -= zMin;
        }
        if (xMaxb) {
            newXMax += xMax;
        }
        if (zMaxb) {
            newZMax += zMax;
        }

        if (xMinb || xMaxb) {
            // The count is recomputed only for an axis whose sides changed, rounding a part cell
            // up. Example: x0=0, dx=10, nx=5, Left=15 gives span 65-(-15)... newXMin=-15,
            // newXMax=50, span 65, so nx=ceil(6.5)=7. The stored extent then runs to -15+70=55.
            nx = (int) Math.ceil((newXMax - newXMin) / view.doc.dx);
        }
        if (zMinb || zMaxb) {
            nz = (int) Math.ceil((newZMax - newZMin) / view.doc.dz);
        }

        // getParameters refuses decreases larger than the extent, so nx and nz are positive here.
        int cellCount = nx * nz;
        // Width and height come from the whole cell count, so after rounding up they can exceed
        // the requested span.
        float width = view.doc.dx * nx;
        float height = view.doc.dz * nz;
        float grid[] = new float[cellCount];

        int ix, iz;
        // Offset of the new first cell in old cell units, cut toward zero by the int cast. With
        // the example above, (-15-0)/10=-1.5 gives -1, so new column ix reads old column ix-1.
        int ixo = (int) ((newXMin - view.doc.x0) / view.doc.dx);
        int izo = (int) ((newZMin - view.doc.z0) / view.doc.dz);

        // rows above the old model get air velocity; other cells copy the nearest old cell
        for (iz = 0; iz < nz; iz++) {
            int iz0 = izo + iz;
            // A row whose old index is negative lies above the old top edge, and all of its cells
            // get airVelocity.
            if (iz0 < 0) {
                for (ix = 0; ix < nx; ix++) {
                    int k = nx * iz + ix;
                    grid[k] = view.doc.airVelocity;
                }
                continue;
            }
            // Rows below the old bottom repeat the last old row.
            if (iz0 >= view.doc.nz) {
                iz0 = view.doc.nz - 1;
            }
            for (ix = 0; ix < nx; ix++) {
                int ix0 = ixo + ix;
                // Columns beyond either old side repeat the nearest edge column, so a widened
                // model carries its edge values outward.
                if (ix0 < 0) {
                    ix0 = 0;
                } else if (ix0 >= view.doc.nx) {
                    ix0 = view.doc.nx - 1;
                }
                int k = nx * iz + ix;
                // The old index uses the old row length view.doc.nx, which is still unchanged
                // here.
                int ko = view.doc.nx * iz0 + ix0;
                grid[k] = view.doc.grid[ko];
            }
        }

        view.doc.nx = nx;
        view.doc.nz = nz;
        view.doc.x0 = newXMin;
        view.doc.z0 = newZMin;
        view.doc.cellCount = cellCount;
        view.doc.width = width;
        view.doc.height = height;
        view.doc.grid = grid;

        // Layers are re-gridded only when the x extent changed; a z-only change just passes them
        // the new bounds.
        reSetLayers((xMinb || xMaxb));
        // lineDirty is set after the layers have been refit to the new bounds.
        view.layerdoc.lineDirty = true;

        view.layerplot.updatePlot();
        view.plotContainer.createImage = null;
        view.updateDocument();
    }

    private void shiftModel() {
        // The shift is added to the origin. The grid values and cell counts do not change, and
        // unlike extendModel, shiftModel does not call reSetLayers.
        if (xMinb) {
            view.doc.x0 += xMin;
        }
        if (zMinb) {
            view.doc.z0 += zMin;
        }

        view.layerplot.updatePlot();
        view.plotContainer.createImage = null;
        view.updateDocument();
    }

    private void unitChange() {
        // Choosing the unit already in use changes nothing.
        if (iunit == view.doc.iunit) {
            return;
        }
        // conver is the factor from the old unit, view.doc.iunit, to the new unit, iunit; 3.281 is
        // feet per meter. Examples: feet to meter is 1/3.281 (about 0.3048), km to feet is 3281,
        // and feet to km is 0.001/3.281 (about 0.000305).
        float conver = 3.281f;
        if (iunit == 1 && view.doc.iunit == 2) {
            conver = 1.0f / conver;
        } else if (iunit == 1 && view.doc.iunit == 3) {
            conver = 1000.0f;
        } else if (iunit == 2 && view.doc.iunit == 1) {
            // meters to feet: keep the default factor
        } else if (iunit == 2 && view.doc.iunit == 3) {
            conver *= 1000.0f;
        } else if (iunit == 3 && view.doc.iunit == 1) {
            conver = 0.001f;
        } else if (iunit == 3 && view.doc.iunit == 2) {
            conver = 0.001f / conver;
        }
        // The velocity range, the origin, dx, dz, width, height and the grid values are
        // multiplied here.
        view.doc.iunit = iunit;
        view.doc.minVelocity *= conver;
        view.doc.maxVelocity *= conver;
        view.doc.x0 *= conver;
        view.doc.z0 *= conver;
        view.doc.dx *= conver;
        view.doc.dz *= conver;
        view.doc.width *= conver;
        view.doc.height *= conver;
        // Every grid value is scaled in place; the array is not replaced.
        for (int k = 0; k < view.doc.grid.length; k++) {
            view.doc.grid[k] *= conver;
        }

        view.layerplot.updatePlot();
        view.plotContainer.createImage = null;
        view.updateDocument();
    }

    /**
     * Pushes the current model bounds, velocity range, cell size and counts into the layer
     * document, keeping its existing lineSet. When bb is true, the layers are first re-gridded on
     * the new x origin, spacing and column count, so that step comes before setParameters.
     */
    private void reSetLayers(boolean bb) {
        if (bb) {
            view.layerdoc.reGridLayers(view.doc.x0, view.doc.dx, view.doc.nx);
            view.layerdoc.setParameters(view.doc.getXMin(), view.doc.getXMax(), view.doc.getZMin(),
                view.doc.getZMax(), view.doc.getMinVelocity(), view.doc.getMaxVelocity(),
                view.doc.getCellWidth(), view.doc.getCellHeight(), view.doc.getColumns(), view.doc.getRows(), view.layerdoc.lineSet);
            return;
        }
        view.layerdoc.setParameters(view.doc.getXMin(), view.doc.getXMax(), view.doc.getZMin(),
            view.doc.getZMax(), view.doc.getMinVelocity(), view.doc.getMaxVelocity(),
            view.doc.getCellWidth(), view.doc.getCellHeight(), view.doc.getColumns(), view.doc.getRows(), view.layerdoc.lineSet);
    }
}
