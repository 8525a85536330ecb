/*
 * Builds a Swing form for choosing a SEG-Y input file and, for each header value (shot and
 * receiver ID, X, Y and Z, and the time pick), the first and last byte positions where it is
 * stored. The form also holds a time-pick number type, elevation and coordinate scalar panels, a Z
 * sign, a travel-time scale factor and a coordinate origin. The constructor puts every control in
 * one GridBagLayout column and places controls side by side within a row by their left insets.
 * Getters read the fields on demand, turn typed 1-based positions into 0-based ones, and check
 * that a span is 2 or 4 bytes. isComplete runs the position getters in a fixed order and records
 * the first problem; coordinateSelected opens a CoordinateDialog whose values getXCoord and
 * getYCoord read later.
 */
package com.torvatec.segyheaderviewer;

import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.gui.util.UIntField;
import com.torvatec.gui.util.WindowUtil;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

/**
 * In init, coordinatePanel registers this panel through addSelectionListener, so its choices
 * arrive at coordinateSelected.
 */
class InputPanel extends FormPanel
implements ElevationScalarPanel.SelectionListener,
           CoordinateScalarPanel.SelectionListener,
           CoordinatePanel.SelectionListener {

    /**
     * Holds the chosen SEG-Y file; isComplete checks its name first for null and checks the panel
     * itself last.
     */
    private FilePanel inputSEGYPanel;

    /**
     * Each offset/ending pair holds 1-based byte positions as the user types them; the matching
     * getters subtract 1, so the shot ID defaults 9 and 12 come back as 8 and 11, a 4-byte span.
     */
    private UIntField shotIDOffsetField;
    private UIntField shotIDEndingField;

    private UIntField shotXOffsetField;
    private UIntField shotXEndingField;

    private UIntField shotYOffsetField;
    private UIntField shotYEndingField;

    private UIntField shotZOffsetField;
    private UIntField shotZEndingField;

    private UIntField receiverIDOffsetField;
    private UIntField receiverIDEndingField;

    private UIntField receiverXOffsetField;
    private UIntField receiverXEndingField;

    private UIntField receiverYOffsetField;
    private UIntField receiverYEndingField;

    private UIntField receiverZOffsetField;
    private UIntField receiverZEndingField;

    /**
     * Unlike the other pairs, the time pick fields get no default text in init, so their values
     * depend entirely on what the user enters.
     */
    private UIntField timePickOffsetField;
    private UIntField timePickEndingField;

    /**
     * Read by getScaler as raw text parsed to a float, not through getValue, so a value such as
     * 1.0 or 0.5 can be returned.
     */
    private UIntField scalerField;

    private ElevationScalarPanel elevationScalarPanel;
    private z3dSignPanel zSign;

    private CoordinateScalarPanel coordinateScalarPanel;
    /**
     * Public and created early in init with this panel as its listener, but added to the layout
     * only in the final row.
     */
    public CoordinatePanel coordinatePanel;
    /**
     * Assigned only in coordinateSelected when system 2 is chosen, so it stays null until then;
     * each new choice of 2 replaces it with a fresh dialog.
     */
    public CoordinateDialog coordinateDialog;

    /**
     * Both buttons share one ButtonGroup, so exactly one is selected at a time; getTimePickType
     * maps intBtn to 1 and floatBtn to 2.
     */
    public JRadioButton intBtn;
    public JRadioButton floatBtn;

    /**
     * The given file name is preset into the file panel before the form is shown.
     */
    public InputPanel(String segyFileName) {
        init(segyFileName);
    }

    /**
     * Every control uses gridx 0, so controls with the same gridy share one cell and are spread
     * across it only by left insets of 0, 150, 230 and 400. row is incremented only on the last
     * control of each visual row, so adding a row++ earlier, or changing an inset, moves or
     * overlaps controls.
     */
    private void init(String segyFileName) {
        GridBagLayout layout   = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        setLayout(layout);
        int row = 0;

        // This is the only control with weighty 1, so any extra vertical space in the panel goes
        // to the file row.
        inputSEGYPanel = new FilePanel("SEG-Y Input File", "SEG-Y Input File", FilePanel.LOAD,
                                       true, "*.sgy; *.segy");
        inputSEGYPanel.setFileName(segyFileName);
        gbc.gridx  = 0;
        gbc.gridy  = row++;
        gbc.weightx= 1;
        gbc.weighty= 1;
        gbc.fill   = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 0, 10, 0);
        // A width of 35 columns keeps long paths visible without stretching the field, since fill
        // is NONE.
        inputSEGYPanel.setColumns(35);
        layout.setConstraints(inputSEGYPanel, gbc);
        add(inputSEGYPanel);

        try {
            // The first field row starts here: the shot ID defaults 9 to 12 sit at inset 0 and
            // 150, and row is left unchanged so the receiver ID pair joins the same row.
            shotIDOffsetField = new UIntField("Shot ID Offset:", "", 0, 98);
            shotIDOffsetField.setText("9");
        } catch (InvalidFieldException e) {}
        shotIDOffsetField.setColumns(3);
        gbc.gridx  = 0;
        gbc.gridy  = row;
        gbc.weightx= 1;
        gbc.weighty= 0;
        gbc.fill   = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 0, 10, 0);
        gbc.anchor = GridBagConstraints.WEST;
        layout.setConstraints(shotIDOffsetField, gbc);
        add(shotIDOffsetField);

        try {
            shotIDEndingField = new UIntField("to", "", 0, 12);
            shotIDEndingField.setText("12");
        } catch (InvalidFieldException i) {}
        shotIDEndingField.setColumns(3);
        gbc.gridx  = 0;
        gbc.gridy  = row;
        gbc.weightx= 0;
        gbc.weighty= 0;
        gbc.fill   = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 150, 10, 0);
        gbc.anchor = GridBagConstraints.WEST;
        layout.setConstraints(shotIDEndingField, gbc);
        add(shotIDEndingField);

        try {
            // Receiver ID defaults 13 to 16 also give a 4-byte span (12 to 15 after the getters
            // subtract 1), placed at insets 230 and 400.
            receiverIDOffsetField = new UIntField("Receiver ID Offset: ", "", 0, 110);
            receiverIDOffsetField.setText("13");
        } catch (InvalidFieldException e) {}
        receiverIDOffsetField.setColumns(3);
        gbc.gridx  = 0;
        gbc.gridy  = row;
        gbc.weightx= 1;
        gbc.weighty= 0;
        gbc.fill   = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 230, 10, 0);
        gbc.anchor = GridBagConstraints.WEST;
        layout.setConstraints(receiverIDOffsetField, gbc);
        add(receiverIDOffsetField);

        try {
            receiverIDEndingField = new UIntField("to", "", 0, 12);
            receiverIDEndingField.setText("16");
        } catch (InvalidFieldException i) {}
        receiverIDEndingField.setColumns(3);
        gbc.gridx  = 0;
        // row++ here closes the ID row, so the X pairs start on the next grid row.
        gbc.gridy  = row++;
        gbc.weightx= 0;
        gbc.weighty= 0;
        gbc.fill   = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 400, 10, 0);
        gbc.anchor = GridBagConstraints.WEST;
        layout.setConstraints(receiverIDEndingField, gbc);
        add(receiverIDEndingField);

        // shot x offset
        try {
            // Shot X defaults 73 to 76 and, on the same row, receiver X defaults 81 to 84, each a
            // 4-byte span.
            shotXOffsetField = new UIntField("Shot X Offset:", "", 0, 98);
            shotXOffsetField.setText("73");
        } catch (InvalidFieldException e) {}
        shotXOffsetField.setColumns(3);
        gbc.gridx  = 0;
        gbc.gridy  = row;
        gbc.weightx= 1;
        gbc.weighty= 0;
        gbc.fill   = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 0, 10, 0);
        gbc.anchor = GridBagConstraints.WEST;
        layout.setConstraints(shotXOffsetField, gbc);
        add(shotXOffsetField);

        try {
            shotXEndingField = new UIntField("to", "", 0, 12);
            shotXEndingField.setText("76");
        } catch (InvalidFieldException i) {}
        shotXEndingField.setColumns(3);
        gbc.gridx  = 0;
        gbc.gridy  = row;
        gbc.weightx= 0;
        gbc.weighty= 0;
        gbc.fill   = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 150, 10, 0);
        gbc.anchor = GridBagConstraints.WEST;
        layout.setConstraints(shotXEndingField, gbc);
        add(shotXEndingField);

        // receiver x offset
        try {
            receiverXOffsetField = new UIntField("Receiver X Offset:", "", 0, 110);
            receiverXOffsetField.setText("81");
        } catch (InvalidFieldException e) {}
        receiverXOffsetField.setColumns(3);
        gbc.gridx  = 0;
        gbc.gridy  = row;
        gbc.weightx= 1;
        gbc.weighty= 0;
        gbc.fill   = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 230, 10, 0);
        gbc.anchor = GridBagConstraints.WEST;
        layout.setConstraints(receiverXOffsetField, gbc);
        add(receiverXOffsetField);

        try {
            receiverXEndingField = new UIntField("to", "", 0, 12);
            receiverXEndingField.setText("84");
        } catch (InvalidFieldException i) {}
        receiverXEndingField.setColumns(3);
        gbc.gridx  = 0;
        gbc.gridy  = row++;
        gbc.weightx= 0;
        gbc.weighty= 0;
        gbc.fill   = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 400, 10, 0);
        gbc.anchor = GridBagConstraints.WEST;
        layout.setConstraints(receiverXEndingField, gbc);
        add(receiverXEndingField);

        // shot y offset
        try {
            // Shot Y defaults 77 to 80 and receiver Y defaults 85 to 88, each a 4-byte span.
            shotYOffsetField = new UIntField("Shot Y Offset:", "", 0, 98);
            shotYOffsetField.setText("77");
        } catch (InvalidFieldException e) {}
        shotYOffsetField.setColumns(3);
        gbc.gridx  = 0;
        gbc.gridy  = row;
        gbc.weightx= 1;
        gbc.weighty= 0;
        gbc.fill   = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 0, 10, 0);
        gbc.anchor = GridBagConstraints.WEST;
        layout.setConstraints(shotYOffsetField, gbc);
        add(shotYOffsetField);

        try {
            shotYEndingField = new UIntField("to", "", 0, 12);
            shotYEndingField.setText("80");
        } catch (InvalidFieldException i) {}
        shotYEndingField.setColumns(3);
        gbc.gridx  = 0;
        gbc.gridy  = row;
        gbc.weightx= 0;
        gbc.weighty= 0;
        gbc.fill   = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 150, 10, 0);
        gbc.anchor = GridBagConstraints.WEST;
        layout.setConstraints(shotYEndingField, gbc);
        add(shotYEndingField);

        // receiver y offset
        try {
            receiverYOffsetField = new UIntField("Receiver Y Offset:", "", 0, 110);
            receiverYOffsetField.setText("85");
        } catch (InvalidFieldException e) {}
        receiverYOffsetField.setColumns(3);
        gbc.gridx  = 0;
        gbc.gridy  = row;
        gbc.weightx= 1;
        gbc.weighty= 0;
        gbc.fill   = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 230, 10, 0);
        gbc.anchor = GridBagConstraints.WEST;
        layout.setConstraints(receiverYOffsetField, gbc);
        add(receiverYOffsetField);

        try {
            receiverYEndingField = new UIntField("to", "", 0, 12);
            receiverYEndingField.setText("88");
        } catch (InvalidFieldException i) {}
        receiverYEndingField.setColumns(3);
        gbc.gridx  = 0;
        gbc.gridy  = row++;
        gbc.weightx= 0;
        gbc.weighty= 0;
        gbc.fill   = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 400, 10, 0);
        gbc.anchor = GridBagConstraints.WEST;
        layout.setConstraints(receiverYEndingField, gbc);
        add(receiverYEndingField);

        // shot z offset
        try {
            // Shot Z defaults 45 to 48 and receiver Z defaults 41 to 44; both spans are 4 bytes.
            shotZOffsetField = new UIntField("Shot Z Offset:", "", 0, 98);
            shotZOffsetField.setText("45");
        } catch (InvalidFieldException e) {}
        shotZOffsetField.setColumns(3);
        gbc.gridx  = 0;
        gbc.gridy  = row;
        gbc.weightx= 1;
        gbc.weighty= 0;
        gbc.fill   = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 0, 10, 0);
        gbc.anchor = GridBagConstraints.WEST;
        layout.setConstraints(shotZOffsetField, gbc);
        add(shotZOffsetField);

        try {
            shotZEndingField = new UIntField("to", "", 0, 12);
            shotZEndingField.setText("48");
        } catch (InvalidFieldException i) {}
        shotZEndingField.setColumns(3);
        gbc.gridx  = 0;
        gbc.gridy  = row;
        gbc.weightx= 0;
        gbc.weighty= 0;
        gbc.fill   = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 150, 10, 0);
        gbc.anchor = GridBagConstraints.WEST;
        layout.setConstraints(shotZEndingField, gbc);
        add(shotZEndingField);

        // receiver z offset
        try {
            receiverZOffsetField = new UIntField("Receiver Z Offset:", "", 0, 110);
            receiverZOffsetField.setText("41");
        } catch (InvalidFieldException e) {}
        receiverZOffsetField.setColumns(3);
        gbc.gridx  = 0;
        gbc.gridy  = row;
        gbc.weightx= 1;
        gbc.weighty= 0;
        gbc.fill   = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 230, 10, 0);
        gbc.anchor = GridBagConstraints.WEST;
        layout.setConstraints(receiverZOffsetField, gbc);
        add(receiverZOffsetField);

        try {
            receiverZEndingField = new UIntField("to", "", 0, 12);
            receiverZEndingField.setText("44");
        } catch (InvalidFieldException i) {}
        receiverZEndingField.setColumns(3);
        gbc.gridx  = 0;
        gbc.gridy  = row++;
        gbc.weightx= 0;
        gbc.weighty= 0;
        gbc.fill   = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 400, 10, 0);
        gbc.anchor = GridBagConstraints.WEST;
        layout.setConstraints(receiverZEndingField, gbc);
        add(receiverZEndingField);

        // time pick
        try {
            // The time pick row holds the offset and ending fields at insets 0 and 150 and the two
            // type radio buttons at 230 and 300.
            timePickOffsetField = new UIntField("Time Pick Offset:", "", 0, 98);
        } catch (InvalidFieldException i) {}
        timePickOffsetField.setColumns(3);
        gbc.gridx  = 0;
        gbc.gridy  = row;
        gbc.weightx= 1;
        gbc.weighty= 0;
        gbc.fill   = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 0, 10, 0);
        gbc.anchor = GridBagConstraints.WEST;
        layout.setConstraints(timePickOffsetField, gbc);
        add(timePickOffsetField);

        try {
            timePickEndingField = new UIntField("to", "", 0, 12);
        } catch (InvalidFieldException i) {}
        timePickEndingField.setColumns(3);
        gbc.gridx  = 0;
        gbc.gridy  = row;
        gbc.weightx= 0;
        gbc.weighty= 0;
        gbc.fill   = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 150, 10, 0);
        gbc.anchor = GridBagConstraints.WEST;
        layout.setConstraints(timePickEndingField, gbc);
        add(timePickEndingField);

        // time pick type
        intBtn = new JRadioButton("int/short", true);
        gbc.gridx   = 0;
        gbc.gridy   = row;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.fill    = GridBagConstraints.NONE;
        gbc.insets  = new Insets(0, 230, 10, 0);
        gbc.anchor  = GridBagConstraints.WEST;
        layout.setConstraints(intBtn, gbc);
        add(intBtn);

        floatBtn = new JRadioButton("float");
        gbc.gridx   = 0;
        // This row++ closes the time pick row only after both radio buttons are placed on it.
        gbc.gridy   = row++;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.fill    = GridBagConstraints.NONE;
        gbc.insets  = new Insets(0, 300, 10, 0);
        gbc.anchor  = GridBagConstraints.WEST;
        layout.setConstraints(floatBtn, gbc);
        add(floatBtn);

        // Grouping makes the two buttons mutually exclusive; intBtn is created selected, so
        // getTimePickType returns 1 until the user picks float.
        ButtonGroup group = new ButtonGroup();
        group.add(intBtn);
        group.add(floatBtn);

        // elevation scalar
        elevationScalarPanel = new ElevationScalarPanel();

        // The elevation scalar panel, the coordinate scalar panel and zSign all use the same
        // gridy, and row is advanced only when zSign is placed.
        gbc.gridx  = 0;
        gbc.gridy  = row;
        gbc.weightx= 0;
        gbc.weighty= 0;
        gbc.fill   = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(0, 0, 0, 10);
        layout.setConstraints(elevationScalarPanel, gbc);
        add(elevationScalarPanel);

        // coordinates
        coordinateScalarPanel = new CoordinateScalarPanel();

        gbc.gridx  = 0;
        gbc.gridy  = row;
        gbc.weightx= 0;
        gbc.weighty= 0;
        gbc.fill   = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        // The top inset of 25 pushes the coordinate scalar panel below the elevation panel inside
        // the shared cell.
        gbc.insets = new Insets(25, 0, 0, 10);
        layout.setConstraints(coordinateScalarPanel, gbc);
        add(coordinateScalarPanel);

        // Created here so the listener is registered early, but placed only at the bottom, after
        // the scaler row.
        coordinatePanel = new CoordinatePanel();
        coordinatePanel.addSelectionListener(this);

        zSign = new z3dSignPanel();
        gbc.gridx  = 0;
        gbc.gridy  = row++;
        gbc.weightx= 1;
        gbc.weighty= 0;
        gbc.fill   = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        // A left inset of 100 with horizontal fill moves zSign to the right of the two scalar
        // panels in the same cell.
        gbc.insets = new Insets(0, 100, 0, 10);
        layout.setConstraints(zSign, gbc);
        add(zSign);

        try {
            // The field starts with the text 1.0, which getScaler parses as a float.
            scalerField = new UIntField("Multiply a Travel Time Scaling Factor", "1.0", 1);
        } catch (InvalidFieldException i) {}

        scalerField.setColumns(3);
        gbc.gridx  = 0;
        gbc.gridy  = row++;
        gbc.weightx= 0;
        gbc.weighty= 0;
        gbc.fill   = GridBagConstraints.NONE;
        gbc.insets = new Insets(10, 0, 0, 0);
        gbc.anchor = GridBagConstraints.WEST;
        layout.setConstraints(scalerField, gbc);
        add(scalerField);

        // The coordinate panel takes the last row and fills horizontally, so it spans the width of
        // the form.
        gbc.gridx  = 0;
        gbc.gridy  = row++;
        gbc.weightx= 1;
        gbc.weighty= 0;
        gbc.fill   = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(10, 0, 0, 10);
        layout.setConstraints(coordinatePanel, gbc);
        add(coordinatePanel);
    }

    /**
     * Returns what the file panel holds; a null result is what isComplete treats as no file
     * chosen.
     */
    public String getInputSEGYFileName() {
        return inputSEGYPanel.getFileName();
    }

    /**
     * Subtracts 1 to turn the typed 1-based position into a 0-based one, for example 9 becomes 8.
     * A NumberFormatException from getValue is rethrown as an InvalidFieldException with a
     * field-specific message; every other offset and ending getter follows the same pattern.
     */
    public int getShotIDOffset() throws InvalidFieldException {
        int val = 0;
        try {
            val = shotIDOffsetField.getValue() - 1;
        } catch (NumberFormatException nfe) {
            throw new InvalidFieldException("Number of shot ID offset must be an integer.");
        }

        return val;
    }

    /**
     * Parses the raw text with Float, so both 2 and 0.5 are accepted, returning 2.0f and 0.5f;
     * text that is not a number becomes an InvalidFieldException.
     */
    public float getScaler() throws InvalidFieldException {
        float val = 0.0F;
        try {
            String s  = scalerField.getText();
            Float  f  = new Float(s);
            val = f.floatValue();
        } catch (NumberFormatException nfe) {
            throw new InvalidFieldException("scaler must be an integer or float.");
        }

        return val;
    }

    public int getShotIDEnding() throws InvalidFieldException {
        int val = 0;
        try {
            val = shotIDEndingField.getValue() - 1;
        } catch (NumberFormatException nfe) {
            throw new InvalidFieldException("Shot ID ending bytes must be an integer.");
        }

        return val;
    }

    /**
     * The span is inclusive, ending minus offset plus one: with the defaults, 11 - 8 + 1 = 4.
     * Positions 9 to 10 give 2, while 9 to 11 give 3 and an ending before the offset gives 0 or
     * less, and all of these are rejected. A parse error in either getter propagates unchanged.
     */
    public int getShotIDBytes() throws InvalidFieldException {
        int bytes = getShotIDEnding() - getShotIDOffset() + 1;

        if (bytes != 4 && bytes != 2) {
            throw new InvalidFieldException("Number of bytes could only be 2 bytes or 4 bytes.");
        }

        return bytes;
    }

    public int getShotXOffset() throws InvalidFieldException {
        int val = 0;
        try {
            val = shotXOffsetField.getValue() - 1;
        } catch (NumberFormatException nfe) {
            throw new InvalidFieldException("Number of shot X offset must be an integer.");
        }

        return val;
    }

    public int getShotXEnding() throws InvalidFieldException {
        int val = 0;
        try {
            val = shotXEndingField.getValue() - 1;
        } catch (NumberFormatException nfe) {
            throw new InvalidFieldException("Shot X ending bytes must be an integer.");
        }

        return val;
    }

    /**
     * Same inclusive span rule: with the defaults, 75 - 72 + 1 = 4.
     */
    public int getShotXBytes() throws InvalidFieldException {
        int bytes = getShotXEnding() - getShotXOffset() + 1;

        if (bytes != 4 && bytes != 2) {
            throw new InvalidFieldException("Number of bytes could only be 2 bytes or 4 bytes.");
        }

        return bytes;
    }

    public int getShotYOffset() throws InvalidFieldException {
        int val = 0;
        try {
            val = shotYOffsetField.getValue() - 1;
        } catch (NumberFormatException nfe) {
            throw new InvalidFieldException("Number of shot Y offset must be an integer.");
        }

        return val;
    }

    public int getShotYEnding() throws InvalidFieldException {
        int val = 0;
        try {
            val = shotYEndingField.getValue() - 1;
        } catch (NumberFormatException nfe) {
            throw new InvalidFieldException("Shot Y ending bytes must be an integer.");
        }

        return val;
    }

    /**
     * With the defaults, 79 - 76 + 1 = 4.
     */
    public int getShotYBytes() throws InvalidFieldException {
        int bytes = getShotYEnding() - getShotYOffset() + 1;

        if (bytes != 4 && bytes != 2) {
            throw new InvalidFieldException("Number of bytes could only be 2 bytes or 4 bytes.");
        }

        return bytes;
    }

    public int getShotZOffset() throws InvalidFieldException {
        int val = 0;
        try {
            val = shotZOffsetField.getValue() - 1;
        } catch (NumberFormatException nfe) {
            throw new InvalidFieldException("Number of shot Z offset must be an integer.");
        }

        return val;
    }

    public int getShotZEnding() throws InvalidFieldException {
        int val = 0;
        try {
            val = shotZEndingField.getValue() - 1;
        } catch (NumberFormatException nfe) {
            throw new InvalidFieldException("Shot Z ending bytes must be an integer.");
        }

        return val;
    }

    /**
     * With the defaults, 47 - 44 + 1 = 4.
     */
    public int getShotZBytes() throws InvalidFieldException {
        int bytes = getShotZEnding() - getShotZOffset() + 1;

        if (bytes != 4 && bytes != 2) {
            throw new InvalidFieldException("Number of bytes could only be 2 bytes or 4 bytes.");
        }

        return bytes;
    }

    public int getReceiverIDOffset() throws InvalidFieldException {
        int val = 0;
        try {
            val = receiverIDOffsetField.getValue() - 1;
        } catch (NumberFormatException nfe) {
            throw new InvalidFieldException("Number of receiver ID offset must be an integer.");
        }

        return val;
    }

    public int getReceiverIDEnding() throws InvalidFieldException {
        int val = 0;
        try {
            val = receiverIDEndingField.getValue() - 1;
        } catch (NumberFormatException nfe) {
            throw new InvalidFieldException("Receiver ID ending bytes must be an integer.");
        }

        return val;
    }

    /**
     * With the defaults, 15 - 12 + 1 = 4.
     */
    public int getReceiverIDBytes() throws InvalidFieldException {
        int bytes = getReceiverIDEnding() - getReceiverIDOffset() + 1;

        if (bytes != 4 && bytes != 2) {
            throw new InvalidFieldException("Number of bytes could only be 2 bytes or 4 bytes.");
        }

        return bytes;
    }

    public int getReceiverXOffset() throws InvalidFieldException {
        int val = 0;
        try {
            val = receiverXOffsetField.getValue() - 1;
        } catch (NumberFormatException nfe) {
            throw new InvalidFieldException("Number of receiver X offset must be an integer.");
        }

        return val;
    }

    public int getReceiverXEnding() throws InvalidFieldException {
        int val = 0;
        try {
            val = receiverXEndingField.getValue() - 1;
        } catch (NumberFormatException nfe) {
            throw new InvalidFieldException("Receiver X ending bytes must be an integer.");
        }

        return val;
    }

    /**
     * With the defaults, 83 - 80 + 1 = 4.
     */
    public int getReceiverXBytes() throws InvalidFieldException {
        int bytes = getReceiverXEnding() - getReceiverXOffset() + 1;

        if (bytes != 4 && bytes != 2) {
            throw new InvalidFieldException("Number of bytes could only be 2 bytes or 4 bytes.");
        }

        return bytes;
    }

    public int getReceiverYOffset() throws InvalidFieldException {
        int val = 0;
        try {
            val = receiverYOffsetField.getValue() - 1;
        } catch (NumberFormatException nfe) {
            throw new InvalidFieldException("Number of receiver Y offset must be an integer.");
        }

        return val;
    }

    public int getReceiverYEnding() throws InvalidFieldException {
        int val = 0;
        try {
            val = receiverYEndingField.getValue() - 1;
        } catch (NumberFormatException nfe) {
            throw new InvalidFieldException("Receiver Y ending bytes must be an integer.");
        }

        return val;
    }

    /**
     * With the defaults, 87 - 84 + 1 = 4.
     */
    public int getReceiverYBytes() throws InvalidFieldException {
        int bytes = getReceiverYEnding() - getReceiverYOffset() + 1;

        if (bytes != 4 && bytes != 2) {
            throw new InvalidFieldException("Number of bytes could only be 2 bytes or 4 bytes.");
        }

        return bytes;
    }

    public int getReceiverZOffset() throws InvalidFieldException {
        int val = 0;
        try {
            val = receiverZOffsetField.getValue() - 1;
        } catch (NumberFormatException nfe) {
            throw new InvalidFieldException("Number of receiver Z offset must be an integer.");
        }

        return val;
    }

    public int getReceiverZEnding() throws InvalidFieldException {
        int val = 0;
        try {
            val = receiverZEndingField.getValue() - 1;
        } catch (NumberFormatException nfe) {
            throw new InvalidFieldException("Receiver Z ending bytes must be an integer.");
        }

        return val;
    }

    /**
     * With the defaults, 43 - 40 + 1 = 4.
     */
    public int getReceiverZBytes() throws InvalidFieldException {
        int bytes = getReceiverZEnding() - getReceiverZOffset() + 1;

        if (bytes != 4 && bytes != 2) {
            throw new InvalidFieldException("Number of bytes could only be 2 bytes or 4 bytes.");
        }

        return bytes;
    }

    public int getTimePickOffset() throws InvalidFieldException {
        int val = 0;
        try {
            val = timePickOffsetField.getValue() - 1;
        } catch (NumberFormatException nfe) {
            throw new InvalidFieldException("Number of time pick offset must be an integer.");
        }

        return val;
    }

    /**
     * Returns 1 when int/short is selected and 2 otherwise; the initial 1 is always overwritten by
     * the branch.
     */
    public int getTimePickType() {
        int val = 1;
        if (intBtn.isSelected())
            val = 1;
        else
            val = 2;

        return val;
    }

    public int getTimePickEnding() throws InvalidFieldException {
        int val = 0;
        try {
            val = timePickEndingField.getValue() - 1;
        } catch (NumberFormatException nfe) {
            throw new InvalidFieldException("Time pick ending bytes must be an integer.");
        }

        return val;
    }

    /**
     * There are no defaults here, so the span comes only from user input: typing 1 and 2 gives 0
     * and 1, so 2 bytes; typing 1 and 4 gives 4 bytes.
     */
    public int getTimePickBytes() throws InvalidFieldException {
        int bytes = getTimePickEnding() - getTimePickOffset() + 1;

        if (bytes != 4 && bytes != 2) {
            throw new InvalidFieldException("Number of bytes could only be 2 bytes or 4 bytes.");
        }

        return bytes;
    }

    /**
     * Marks the check as done and stops at the first failure, storing a heading plus the getter's
     * message as incompleteReason. The order is: null file name, then shot ID, receiver ID, shot
     * X, Y and Z, receiver X, time pick, receiver Y and Z, then the file panel's own check. Only
     * whether each offset and ending can be read is tested here; the 2- or 4-byte span rule is
     * applied only by the Bytes getters.
     */
    public boolean isComplete() {
        completeChecked = true;
        // The reason is reset before any check, so a run that passes every test leaves this
        // message in place.
        incompleteReason = "Document is complete.";

        if (inputSEGYPanel.getFileName() == null) {
            incompleteReason = "SEG-Y input file is not specified.";
            return false;
        }

        try {
            getShotIDOffset();
            getShotIDEnding();
        } catch (InvalidFieldException ife) {
            String msg = "The number of shot ID offset is not valid.";
            // The heading and the exception's own message are joined with a newline, so both show
            // when the reason is displayed.
            incompleteReason = msg + "\n" + ife.getMessage();
            return false;
        }

        try {
            getReceiverIDOffset();
            getReceiverIDEnding();
        } catch (InvalidFieldException ife) {
            String msg = "The number of receiver ID offset is not valid.";
            incompleteReason = msg + "\n" + ife.getMessage();
            return false;
        }

        try {
            getShotXOffset();
            getShotXEnding();
        } catch (InvalidFieldException ife) {
            String msg = "The number of shot X offset is not valid.";
            incompleteReason = msg + "\n" + ife.getMessage();
            return false;
        }

        try {
            getShotYOffset();
            getShotYEnding();
        } catch (InvalidFieldException ife) {
            String msg = "The number of shot Y offset is not valid.";
            incompleteReason = msg + "\n" + ife.getMessage();
            return false;
        }

        try {
            getShotZOffset();
            getShotZEnding();
        } catch (InvalidFieldException ife) {
            String msg = "The number of shot Z offset is not valid.";
            incompleteReason = msg + "\n" + ife.getMessage();
            return false;
        }

        try {
            getReceiverXOffset();
            getReceiverXEnding();
        } catch (InvalidFieldException ife) {
            String msg = "The number of receiver X offset is not valid.";
            incompleteReason = msg + "\n" + ife.getMessage();
            return false;
        }

        try {
            getTimePickOffset();
            getTimePickEnding();
        } catch (InvalidFieldException ife) {
            String msg = "The number of time pick offset is not valid.";
            incompleteReason = msg + "\n" + ife.getMessage();
            return false;
        }

        try {
            getReceiverYOffset();
            getReceiverYEnding();
        } catch (InvalidFieldException ife) {
            String msg = "The number of receiver Y offset is not valid.";
            incompleteReason = msg + "\n" + ife.getMessage();
            return false;
        }

        try {
            getReceiverZOffset();
            getReceiverZEnding();
        } catch (InvalidFieldException ife) {
            String msg = "The number of receiver Z offset is not valid.";
            incompleteReason = msg + "\n" + ife.getMessage();
            return false;
        }

        // This runs after all field checks, so a bad position is reported before a file name
        // problem other than null.
        if (!inputSEGYPanel.isComplete()) {
            incompleteReason = "SEG-Y input file name is invalid.\n" +
                               inputSEGYPanel.getIncompleteReason();
            return false;
        }

        return true;
    }

    public void elevationScalarSelected(int scale) {
        // elevation scalar panel is disabled when scale is 1
        elevationScalarPanel.setEnabled(scale != 1);
    }

    public int getElevationScale() {

        return elevationScalarPanel.getScale();
    }

    public int getZSign() {
        
        return zSign.getZSign();
    }

    /**
     * Mirrors elevationScalarSelected for the coordinate scalar panel; for example a scale of 100
     * enables it.
     */
    public void coordinateScalarSelected(int scale) {
        // coordinate scalar panel is disabled when scale is 1
        coordinateScalarPanel.setEnabled(scale != 1);
    }

    public int getCoordinateScale() {

        return coordinateScalarPanel.getScale();
    }

    /**
     * System 0 disables the coordinate panel and any other value enables it. Choosing 2 also
     * builds a new CoordinateDialog, sizes it with pack and shows it centered; any coordinates
     * typed into an earlier dialog are lost because the field is replaced.
     */
    public void coordinateSelected(int system) {
        coordinatePanel.setEnabled(system != 0);

        if (system == 2) {
            // Finds the frame that owns this panel so the dialog has a parent window.
            Frame frame = JOptionPane.getFrameForComponent(this);
            coordinateDialog = new CoordinateDialog(frame);
            coordinateDialog.pack();
            WindowUtil.showCentered(coordinateDialog);
        }
    }

    /**
     * The origin code comes straight from the coordinate panel; 2 is the value for which getXCoord
     * and getYCoord read the dialog.
     */
    public int getCoordOrigin() {
        return coordinatePanel.getCoordOrigin();
    }

    /**
     * When the origin is 2 the value comes from the dialog, so coordinateSelected(2) must have run
     * first or coordinateDialog is still null; any other origin returns 0.
     */
    public float getXCoord() throws InvalidFieldException {
        if (getCoordOrigin() == 2) {
            return coordinateDialog.getXCoord();
        } else {
            return 0;
        }
    }

    /**
     * Same rule as getXCoord: origin 2 reads the dialog created by coordinateSelected, and any
     * other origin returns 0.
     */
    public float getYCoord() throws InvalidFieldException {
        if (getCoordOrigin() == 2) {
            return coordinateDialog.getYCoord();
        } else {
            return 0;
        }    
    }
}
