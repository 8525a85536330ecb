/*
 * Collects shot and receiver layouts for one or more sub-lines in a non-modal dialog and, on
 * Apply, turns them into a geometry table. Each sub-line is a page that reuses the same text
 * fields. The < and > buttons first validate the visible page and store it as an InputData in
 * inputData at position index, then load the neighbouring page or blank the fields for a new one.
 * Validation runs through setParameter, which parses every field into the scalar fields ns, ds,
 * xso and so on, so after a successful read those fields hold the visible page's values. Apply
 * also stores the visible page, requires exactly nGroup stored pages and an output file name, then
 * builds a Parameter from the dialog and shows it in a ParameterTable.
 */
package com.torvatec.util;

import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.UIntField;
import com.torvatec.gui.util.WindowUtil;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Geometry 를 생성한다.
 */
public class BuilderDialog extends JDialog {

    /**
     * Counts of shots and receivers on the page most recently parsed by setParameter; ns also sets
     * how many entries checkParameter demands in the shot ID list.
     */
    int ns, nr;
    /**
     * Shot and receiver spacing; each getter rejects zero, so after a successful parse both are
     * nonzero, though negative values pass.
     */
    float ds, dr;
    /**
     * First shot X and Z coordinates, parsed from the visible page's text fields.
     */
    float xso, zso;
    float xro, zro;
    int firstReceiverID;
    /**
     * Shot ID list as typed and not trimmed, e.g. "10, 11,12"; checkParameter has already
     * confirmed that it holds exactly ns integers.
     */
    String shotsID;

    // 라인 갯수를 나타낸다.
    int nGroup = 1;
    //  index 값은 현재의 group 을 값을 갖는다.
    int index = 0;

    // 단위 1-meter, 2-feet
    int iunit = 1;

    /**
     * Owner of this dialog, of every message box it shows and of the ParameterTable.
     */
    private Frame frame;
    /**
     * Built only in setGeometry, from the dialog itself, and handed to the ParameterTable.
     */
    private Parameter parameter;
    private JTextField nshotsTextField;
    private JTextField shotSpacingTextField;
    private JTextField shotXTextField;
    private JTextField shotZTextField;
    private JTextField nreceiverTextField;
    private JTextField receiverSpacingTextField;
    private JTextField receiverXTextField;
    private JTextField receiverZTextField;
    private JRadioButton meterButton, feetButton;
    private JButton okButton, closeButton;

    private JRadioButton geomButton ;
    private JTextField geomTextField;

    /**
     * Holds the number of sub-lines (nGroup); getTotalShots disables it after the first successful
     * parse, so the count is fixed for the rest of the dialog's life.
     */
    private JTextField totalShotsTextField;
    /**
     * Shows the one-based page number, index + 1; previous and next write it with a leading blank,
     * as " 2".
     */
    private JLabel indexLabel;
    /**
     * One InputData per visited sub-line, kept in page order; a new page is appended only when
     * index equals the size, so each entry's position matches its index.
     */
    Vector inputData;
    private FilePanel outputFilePanel;
    /**
     * Set by ok from the output FilePanel; ok stops and asks again while it is null.
     */
    String outputFileName;

    private UIntField sIDField, rIDField;

    /**
     * Non-modal (second argument false), so the owner frame stays usable while the builder is
     * open.
     */
    public BuilderDialog(Frame frame) {
        super(frame, false);
        this.frame = frame;
        init();
        inputData = new Vector();
    }

    /**
     * Builds the whole form with one GridBagConstraints object reused for every component, so any
     * attribute that is not reset carries over. From rIDField onward gridwidth stays 3, so the
     * separator, unit buttons, file panel and Apply/Close all span the three columns.
     */
    private void init() {

        setTitle("Geometry Builder");
        setResizable(false);
        Container contentPane = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);

        //    Number Of Shot Group set
        int row = 0;

        // Row 0 puts the label, sub-line count, page number and both arrow buttons into the same
        // cell (gridx 0, spanning three columns, anchored west); only their left insets of 10,
        // 135, 180, 210 and 260 pixels spread them apart.
        JLabel label = new JLabel("Number of Sub-Lines: ");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridwidth = 3;  // Span all three columns
        c.fill = GridBagConstraints.NONE;  // Restore default
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 0);
        layout.setConstraints(label, c);
        contentPane.add(label);

        // Number of Total shot field
        totalShotsTextField = new JTextField("1", 3);
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridwidth = 3;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 135, 0, 0);
        layout.setConstraints(totalShotsTextField, c);
        contentPane.add(totalShotsTextField);

        // Total Shot index label
        indexLabel = new JLabel("1");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridwidth = 3;  // Span all three columns
        c.fill = GridBagConstraints.NONE;  // Restore default
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 180, 0, 0);
        layout.setConstraints(indexLabel, c);
        contentPane.add(indexLabel);

        // Previous Button
        JButton previousButton = new JButton("<");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridwidth = 3;  // Span all three columns
        c.fill = GridBagConstraints.NONE;  // Restore default
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 210, 0, 0);
        layout.setConstraints(previousButton, c);
        contentPane.add(previousButton);
        // Both arrow buttons store the visible page before moving, so neither arrow can leave a
        // page that holds bad input.
        ActionListener l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    previous();
                }
            };
        previousButton.addActionListener(l);

        //Next Button
        JButton nextButton = new JButton(">");
        c.gridx = 0;
        // Only the last component of row 0 advances row, because all five share that row.
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridwidth = 3;  // Span all three columns
        c.fill = GridBagConstraints.NONE;  // Restore default
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 260, 0, 0);
        layout.setConstraints(nextButton, c);
        contentPane.add(nextButton);
        l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    next();
                }
            };
        nextButton.addActionListener(l);

        // Create horizontal separator
        JSeparator sep = new JSeparator(SwingConstants.HORIZONTAL);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridwidth = 3;  // Span all three columns
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 0, 0, 0);
        layout.setConstraints(sep, c);
        contentPane.add(sep);


        //    Shot Group set
        label = new JLabel("Number Of Shots: ");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1.0;
        // gridwidth drops back to 1, so each label sits in column 0 and its field in column 1.
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;  // Restore default
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(10, 10, 0, 0);
        layout.setConstraints(label, c);
        contentPane.add(label);

        // Number of Shot field
        nshotsTextField = new JTextField(5);
        c.gridx = 1;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 15, 0, 10);
        layout.setConstraints(nshotsTextField, c);
        contentPane.add(nshotsTextField);

        // Shot Spacing Field
        label = new JLabel("Shot Spacing: ");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(10, 10, 0, 0);
        layout.setConstraints(label, c);
        contentPane.add(label);

        shotSpacingTextField = new JTextField(5);
        c.gridx = 1;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 15, 0, 10);
        layout.setConstraints(shotSpacingTextField, c);
        contentPane.add(shotSpacingTextField);

        // First Shot Coordinate Field
        label = new JLabel("First Shot Coordinate: ");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(10, 10, 0, 0);
        layout.setConstraints(label, c);
        contentPane.add(label);

        // The " X" label and shotXTextField share cell (1, row); the field's left inset of 15
        // pushes it to the right of the label. The Z pair works the same way in column 2.
        label = new JLabel(" X");
        c.gridx = 1;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 0, 0, 0);
        layout.setConstraints(label, c);
        contentPane.add(label);

        shotXTextField = new JTextField(5);
        c.gridx = 1;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 15, 0, 10);
        layout.setConstraints(shotXTextField, c);
        contentPane.add(shotXTextField);


        label = new JLabel(" Z");
        c.gridx = 2;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 0, 0, 0);
        layout.setConstraints(label, c);
        contentPane.add(label);

        shotZTextField = new JTextField(5);
        c.gridx = 2;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 15, 0, 10);
        layout.setConstraints(shotZTextField, c);
        contentPane.add(shotZTextField);

        // ShotsID field
        sIDField = new UIntField(1, "Shot ID: ");
        // sIDField takes a comma-separated list with one integer per shot, so it is 20 columns
        // wide and spans all three grid columns. Its weights are zeroed here and set back to 1.0
        // by the next label.
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = 3;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 30, 0, 0);
        layout.setConstraints(sIDField, c);
        sIDField.setColumns(20);
        contentPane.add(sIDField);


        //    Receiver Group set
        label = new JLabel("Number Of Receivers: ");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;  // Restore default
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(20, 10, 0, 0);
        layout.setConstraints(label, c);
        contentPane.add(label);

        // Number of Receiver field
        nreceiverTextField = new JTextField(5);
        c.gridx = 1;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(20, 15, 0, 10);
        layout.setConstraints(nreceiverTextField, c);
        contentPane.add(nreceiverTextField);

        // Receiver Spacing Field
        label = new JLabel("Receiver Spacing: ");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(10, 10, 0, 0);
        layout.setConstraints(label, c);
        contentPane.add(label);

        receiverSpacingTextField = new JTextField(5);
        c.gridx = 1;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 15, 0, 10);
        layout.setConstraints(receiverSpacingTextField, c);
        contentPane.add(receiverSpacingTextField);

        // First Receiver Coordinate Field

        label = new JLabel("First Receiver Coordinate:");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(10, 10, 0, 0);
        layout.setConstraints(label, c);
        contentPane.add(label);

        label = new JLabel(" X");
        c.gridx = 1;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 0, 0, 0);
        layout.setConstraints(label, c);
        contentPane.add(label);

        receiverXTextField = new JTextField(5);
        c.gridx = 1;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 15, 0, 10);
        layout.setConstraints(receiverXTextField, c);
        contentPane.add(receiverXTextField);


        label = new JLabel(" Z");
        c.gridx = 2;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 0, 0, 0);
        layout.setConstraints(label, c);
        contentPane.add(label);

        receiverZTextField = new JTextField(5);
        c.gridx = 2;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 15, 0, 10);
        layout.setConstraints(receiverZTextField, c);
        contentPane.add(receiverZTextField);

        // First receiver ID field
        rIDField = new UIntField(1, "First Receiver ID: ");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = 3;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 0);
        layout.setConstraints(rIDField, c);
        rIDField.setColumns(5);
        contentPane.add(rIDField);

        // Create horizontal separator
        sep = new JSeparator(SwingConstants.HORIZONTAL);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridwidth = 3;  // Span all three columns
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(15, 0, 0, 0);
        layout.setConstraints(sep, c);
        contentPane.add(sep);

        //  Unit field
        meterButton = new JRadioButton("meter");
        // The unit is one value for the whole dialog and is not stored per sub-line. The meter and
        // feet buttons share a cell and differ only by a left inset of 10 versus 100.
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(meterButton, c);
        contentPane.add(meterButton);

        // iunit follows the radio buttons: 1 for meter, 2 for feet.
        l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    iunit = 1;
                }
            };
        meterButton.addActionListener(l);

        feetButton = new JRadioButton("feet");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 100, 0, 10);
        layout.setConstraints(feetButton, c);
        contentPane.add(feetButton);

        l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    iunit = 2;
                }
            };
        feetButton.addActionListener(l);

        ButtonGroup group = new ButtonGroup();
        group.add(meterButton);
        group.add(feetButton);

        // setSelected does not fire the ActionListener, so iunit keeps its initial 1, which
        // matches the selected meter button.
        meterButton.setSelected(true);

        // output file
        outputFilePanel = new FilePanel("Output File",
                                        "Output File", FilePanel.SAVE, true, "*.*");
        // The FilePanel is set up in SAVE mode with a "*.*" pattern and centred across the three
        // columns.
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 0, 10, 0);
        outputFilePanel.setColumns(19);
        layout.setConstraints(outputFilePanel, c);
        contentPane.add(outputFilePanel);


        okButton = new JButton("Apply");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        // Apply and Close share one centred cell; left insets of -80 and 80 shift them apart.
        c.insets = new Insets(20, -80, 10, 0);
        layout.setConstraints(okButton, c);
        l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ok();
                }
            };
        okButton.addActionListener(l);
        contentPane.add(okButton);

        closeButton = new JButton("Close");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20, 80, 10, 0);
        layout.setConstraints(closeButton, c);
        l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    close();
                }
            };
        closeButton.addActionListener(l);
        contentPane.add(closeButton);

    }

    /**
     * Stores the visible page first so the last page counts too. It then checks the page count and
     * the output file, and only if both pass does it build the geometry and close the dialog.
     */
    private void ok() {

        if(!setInputData())  return;

        // Example: with nGroup 3, pressing Apply on page 2 after filling pages 1 and 2 leaves two
        // entries, so the user is asked for another sub-line and the dialog stays open.
        if(inputData.size() != nGroup) {
            JOptionPane.showMessageDialog(frame,
                                          "Add Another Sub-Line",
                                          "Info",
                                          JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        outputFileName = outputFilePanel.getFileName();

        if(outputFileName == null) {
            JOptionPane.showMessageDialog(frame,
                                          "Output file is not specified.",
                                          "Info",
                                          JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // setGeometry runs before setVisible(false) and dispose, so the Parameter is built from
        // the dialog while its state is still intact.
        setGeometry();

        setVisible(false);
        dispose();
    }

    private void close() {
        setVisible(false);
        dispose();
    }

    /**
     * Both ok and close end here. The text fields, unit buttons and Apply/Close references are
     * nulled before the window's own dispose, so afterwards the getters that read those fields
     * have no field to read.
     */
    public void dispose() {

        nshotsTextField =
                shotSpacingTextField =
                shotXTextField =
                shotZTextField =
                nreceiverTextField =
                receiverSpacingTextField =
                receiverXTextField =
                receiverZTextField = null;
        meterButton = feetButton = null;
        okButton = closeButton = null;

        geomButton = null;
        geomTextField = null;

        // Only requests garbage collection; the JVM may ignore the request.
        System.gc();
        super.dispose();
    }

    /**
     * Parses every field of the visible page into the scalar fields in a fixed order. nGroup comes
     * first, and ns must be set before getShotsID, because checkParameter counts the shot IDs
     * against ns. Fields parsed before a failing one keep their new values.
     */
    private void setParameter() throws Exception {

        try {
            nGroup = getTotalShots();
            ns = getShotCount();
            ds = getShotSpacing();
            xso = getShotX();
            zso = getShotZ();

            nr = getReceiverCount();
            dr = getReceiverSpacing();
            xro = getReceiverX();
            zro = getReceiverZ();

            firstReceiverID = getReceiverID();
            shotsID = getShotsID();

        }
        catch(Exception e) {
            // Shows only the text after the last colon of toString, so "java.lang.Exception: Shot
            // spacing must not be zero." becomes " Shot spacing must not be zero.", leading blank
            // included.
            String s = e.toString();
            int l = s.lastIndexOf(":") + 1;
            String msg = s.substring(l, s.length());

            JOptionPane.showMessageDialog(frame,
                                          msg,
                                          "Error",
                                          JOptionPane.ERROR_MESSAGE);
            // A bare Exception tells setInputData to stop; the user has already seen the message.
            throw new Exception();
        }
    }

    /**
     * Builds the Parameter from the dialog, then packs its ParameterTable, owned by the same
     * frame, and shows it through WindowUtil.showCentered.
     */
    private void setGeometry() {

        parameter = new Parameter(this);
        ParameterTable pt = new ParameterTable(frame, parameter);
        pt.pack();
        WindowUtil.showCentered(pt);
    }

    /**
     * Float parsing trims surrounding blanks and accepts forms such as "1e3", "NaN" or "Infinity".
     * Anything it cannot parse, including an empty field, is reported with this method's own
     * message.
     */
    public float getReceiverX() throws Exception  {
        float val = 0.0f;
        try {
            String s = receiverXTextField.getText();
            Float f = new Float(s);
            val = f.floatValue();
        }
        catch(Exception nfe) {
            throw new Exception("Receiver X coordinate is invalid.");
        }
        return val;
    }
    public float getReceiverZ() throws Exception {
        float val = 0.0f;
        try {
            String s = receiverZTextField.getText();
            Float f = new Float(s);
            val = f.floatValue();
        }
        catch(Exception nfe) {
            throw new Exception("Receiver Z coordinate is invalid.");
        }
        return val;
    }

    public float getShotX() throws Exception {
        float val = 0.0f;
        try {
            String s = shotXTextField.getText();
            Float f = new Float(s);
            val = f.floatValue();
        }
        catch(Exception nfe) {
            throw new Exception("Shot X coordinate is invalid.");
        }
        return val;
    }
    public float getShotZ() throws Exception {

        float val = 0.0f;
        try {
            String s = shotZTextField.getText();
            Float f = new Float(s);
            val = f.floatValue();
        }
        catch(Exception nfe) {
            throw new Exception("Shot Z coordinate is invalid.");
        }
        return val;
    }

    /**
     * Integer parsing does not trim, so " 12" is rejected here while the same text is accepted in
     * a Float field; zero and negative counts pass.
     */
    public int getShotCount() throws Exception {

        int val = 0;
        try {
            String s = nshotsTextField.getText();
            Integer f = new Integer(s);
            val = f.intValue();
        }
        catch(Exception nfe) {
            throw new Exception("Number of shot count must be an integer.");
        }
        return val;
    }

    public int getReceiverCount() throws Exception {

        int val = 0;
        try {
            String s = nreceiverTextField.getText();
            Integer f = new Integer(s);
            val = f.intValue();
        }
        catch(Exception nfe) {
            throw new Exception("Number of receiver count must be an integer.");
        }
        return val;
    }

    /**
     * The zero test also rejects "-0", since -0.0f == 0.0f; negative spacing passes.
     */
    public float getShotSpacing() throws Exception {

        float val = 0.0f;
        try {
            String s = shotSpacingTextField.getText();
            Float f = new Float(s);
            val = f.floatValue();
        }
        catch(Exception nfe) {
            throw new Exception("Shot spacing must be a decimal number.");
        }
        if(val == 0.0f)
            throw new Exception("Shot spacing must not be zero.");

        return val;
    }

    public float getReceiverSpacing() throws Exception {

        float val = 0.0f;
        try {
            String s = receiverSpacingTextField.getText();
            Float f = new Float(s);
            val = f.floatValue();
        }
        catch(Exception nfe) {
            throw new Exception("Receiver spacing must be a decimal number.");
        }
        if(val == 0.0f)
            throw new Exception("Receiver spacing must not be zero.");

        return val;
    }

    /**
     * Because the field is disabled inside the try, it locks only once the count parses. Later
     * calls read the same disabled text again.
     */
    public int getTotalShots() throws Exception {

        int val = 0;
        try {
            String s = totalShotsTextField.getText();
            Integer f = new Integer(s);
            val = f.intValue();
            totalShotsTextField.setEnabled(false);
        }
        catch(Exception nfe) {
            throw new Exception("Number of total shots must be an integer.");
        }
        return val;
    }

    /**
     * rIDField is a UIntField, but its text is still parsed here; a number beyond the int range
     * fails with this message.
     */
    public int getReceiverID() throws Exception {

        int val = 0;
        try {
            String s = rIDField.getText();
            Integer f = new Integer(s);
            val = f.intValue();
        }
        catch(Exception nfe) {
            throw new Exception("Number of first receiver id must be an integer.");
        }
        return val;
    }

    /**
     * Calls checkParameter twice on the same text. Code 2 (a bad character, or an entry that does
     * not parse) is tested before code 1 (wrong entry count). The untrimmed text is what gets
     * returned and stored.
     */
    public String getShotsID() throws Exception {
        String s = sIDField.getText();

        if(checkParameter(s) == 2) {
            throw new Exception("Error in ShotID.");
        }

        if(checkParameter(s) == 1) {
            throw new Exception("Wrong number of ShotID in \"ShotID Field\".");
        }
        return s;
    }

    /**
     * return 1 : 파라메터 수가 맞지 않는 경우 - 숫자 들어는 갔지만 갯수가 틀릴때
     * return 2 : 파라메터(number) 가 아닌 값이 들어간 경우
     */
    private int checkParameter(String text) {

        // Trims the text, then appends a comma so that every entry, the last one included, ends in
        // a comma. For example, "10, 11,12" becomes "10, 11,12," with three commas for three
        // entries.
        String str = text.trim();
        str = str + ",";

        int n = str.length();
        int nParameters=0 ;

        int i;
        if(n == 0) return 1;

        // 문자를 하나하나 체크하여 숫자나 ',' '-' 'space' 가 아닐 때
        // 즉 숫자가 아닌 char 가 있을 때는 '2'를 돌린다.
        for(i = 0 ; i < n ; i++) {
            char ch = str.charAt(i);
            if((Character.isDigit(ch)==false) &&
                    (Character.isWhitespace(ch) == false) &&
                    (ch != ',') && (ch != '-')) {
                return 2;
            }
            // Any character other than a digit, blank, comma or minus returns 2 at once, before
            // the count is checked, so "10,a" gives 2 even when the count is also wrong. The
            // commas counted here are the entries compared with ns.
            if(ch == ',') nParameters++;
        }

        // 숫자가 올바르게 들어갔지만 개수가 맞지 않을 때 '1' 을 리턴
        if(nParameters != ns) return 1;

        int startIndex = 0;
        int commaIndex = 0;

        try {
            for(i = 0 ; i < nParameters ; i++) {
                // Each slice between commas is trimmed and parsed. With ns 3, "1,2," becomes
                // "1,2,,", which passes the count, but its empty last slice fails to parse and
                // gives 2.
                commaIndex = str.indexOf( ',' , startIndex);
                String strV = str.substring(startIndex , commaIndex).trim();
                // Blanks around an entry such as " 4" are trimmed before parsing, as the scan
                // above lets them through; a lone "-" or "4-2" gives 2 here.
                Integer.parseInt(strV);
                startIndex = commaIndex + 1;
            }
            return 0;
        }
        catch(Exception exception) {
            // Any parse failure ends the scan with 2, including a value past the int range such as
            // "99999999999".
            return 2;
        }
    }

    /**
     * Returns false and stores nothing when any field fails. Otherwise it wraps the scalar fields
     * into an InputData tagged with the current index.
     */
    private boolean setInputData() {

        try {
            setParameter();
        }
        catch(Exception e) { return false; }

        int size = inputData.size();
        // Pages are reached only one step at a time and each is stored before moving, so index
        // never exceeds the size, and appending here places the entry at position index.
        if (index >= size) {
            inputData.add(new InputData(
                              ns, nr,
                              ds, dr,
                              xso, zso,
                              xro, zro,
                              firstReceiverID, shotsID, index));
        }
        else {
            // Revisited pages are overwritten, so edits on an earlier page replace its stored
            // values.
            inputData.setElementAt(new InputData(
                                       ns, nr,
                                       ds, dr,
                                       xso, zso,
                                       xro, zro,
                                       firstReceiverID, shotsID,  index
                                   ), index);
        }

        return true;
    }

    private void previous() {
        if(!setInputData())  return;

        // On page 0 the step is undone, and the page 0 just stored is reloaded into the fields.
        index--;
        if(index < 0) index++;

        setTextBox(index);

        // The label is one-based: index 0 shows " 1".
        int l = index + 1;
        indexLabel.setText(" " + l);
    }

    /**
     * Moves one page forward after storing the visible one. If index would reach nGroup, it undoes
     * the step and leaves the fields and label as they are.
     */
    private void next() {
        if(!setInputData())  return;

        index++;
        if(index >= nGroup)  {
            index--;
            return;
        }

        int k;
        // A page not yet stored (index equal to the size) gets -1, which blanks the fields for
        // fresh input.
        if(index < inputData.size())
            k = index;
        else
            k = -1;

        setTextBox(k);

        int l = index + 1;
        indexLabel.setText(" " + l);
    }

    /**
     * Fills the ten page fields from stored entry i, or clears them when i is -1. The unit
     * buttons, output file and sub-line count are shared by all pages and left alone.
     */
    private void setTextBox(int i) {

        if(i == -1) {
            nshotsTextField.setText("");
            shotSpacingTextField.setText("");
            shotXTextField.setText("");
            shotZTextField.setText("");

            nreceiverTextField.setText("");
            receiverSpacingTextField.setText("");
            receiverXTextField.setText("");
            receiverZTextField.setText("");

            sIDField.setText("");
            rIDField.setText("");

        }
        else {
            InputData data = (InputData)inputData.elementAt(i);

            nshotsTextField.setText(""+ data.ns);
            // Floats come back through string concatenation, so a spacing typed as "25" is shown
            // as "25.0" and parses back to the same value.
            shotSpacingTextField.setText("" + data.ds);
            shotXTextField.setText("" + data.xso);
            shotZTextField.setText("" + data.zso);

            nreceiverTextField.setText("" + data.nr);
            receiverSpacingTextField.setText("" + data.dr);
            receiverXTextField.setText("" + data.xro);
            receiverZTextField.setText("" + data.zro);

            // shotID is written back exactly as typed, blanks included.
            sIDField.setText(data.shotID);
            rIDField.setText("" + data.firstReceiverID);
        }
    }

}
