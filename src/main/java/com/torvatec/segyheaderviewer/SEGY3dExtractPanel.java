/*
 * Form for extracting 3D time picks from a SEGY file. It holds an InputPanel with header
 * locations, scales and coordinate settings, an output chooser for .3dttb files, and the Extract
 * and Close buttons. Most getters just delegate to InputPanel. Pressing Extract runs extractSEGY,
 * which validates the form through isComplete, copies every value into a fresh ExtractParms and
 * opens a ProgressDialog with type 3, so the 3D path runs. The Extract button stays disabled while
 * that dialog exists and is re-enabled when it closes.
 */
package com.torvatec.segyheaderviewer;

import com.torvatec.gui.framework.AppControlPanel;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.InvalidFieldException;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.RandomAccessFile;

import javax.swing.JButton;
import javax.swing.JOptionPane;

// The top-level panel displaying all the components.

class SEGY3dExtractPanel extends AppControlPanel {

    /**
     * Source of every header setting; the offset, ending and byte getters below pass on whatever
     * it throws.
     */
    private InputPanel inputPanel;
    private FilePanel outputTimeFilePanel;
    private ActionPanel actionPanel;

    private SEGYData segyData;

    public
    SEGY3dExtractPanel(String segyFileName) {
        super();
        init(segyFileName);
    }

    /**
     * Exposed so SEGY3dExtractApp can attach its close handler.
     */
    public
    JButton getCloseButton() {
        return actionPanel.getCloseButton();
    }

    public
    JButton getExtractButton() {
        return actionPanel.getExtractButton();
    }

    public
    int getElevationScale() {
        return inputPanel.getElevationScale();
    }

    public
    int getZSign() {
        return inputPanel.getZSign();
    }

    public
    int getCoordinateScale() {
        return inputPanel.getCoordinateScale();
    }

    public
    String getInputSEGYFileName() {
        return inputPanel.getInputSEGYFileName();
    }

    /**
     * The offset, ending and byte getters declare Exception because InputPanel's do, and
     * extractSEGY relies on that to report a bad field.
     */
    public
    int getShotIDOffset() throws Exception {    
        return inputPanel.getShotIDOffset();
    }

    public
    int getShotIDEnding() throws Exception {    
        return inputPanel.getShotIDEnding();
    }

    public
    int getReceiverIDOffset() throws Exception {    
        return inputPanel.getReceiverIDOffset();
    }

    public
    int getReceiverIDEnding() throws Exception {    
        return inputPanel.getReceiverIDEnding();
    }

    public
    int getShotXOffset() throws Exception {    
        return inputPanel.getShotXOffset();
    }

    public
    int getShotXEnding() throws Exception {    
        return inputPanel.getShotXEnding();
    }

    public
    float getScaler() throws Exception {
        return inputPanel.getScaler();
    }

    public
    int getReceiverXOffset() throws Exception {    
        return inputPanel.getReceiverXOffset();
    }

    public
    int getReceiverXEnding() throws Exception {    
        return inputPanel.getReceiverXEnding();
    }

    public
    int getShotYOffset() throws Exception {    
        return inputPanel.getShotYOffset();
    }

    public
    int getShotYEnding() throws Exception {    
        return inputPanel.getShotYEnding();
    }

    public
    int getReceiverYOffset() throws Exception {    
        return inputPanel.getReceiverYOffset();
    }

    public
    int getReceiverYEnding() throws Exception {    
        return inputPanel.getReceiverYEnding();
    }

    public
    int getShotZOffset() throws Exception {    
        return inputPanel.getShotZOffset();
    }

    public
    int getShotZEnding() throws Exception {    
        return inputPanel.getShotZEnding();
    }

    public
    int getReceiverZOffset() throws Exception {    
        return inputPanel.getReceiverZOffset();
    }

    public
    int getReceiverZEnding() throws Exception {    
        return inputPanel.getReceiverZEnding();
    }

    public
    int getTimePickOffset() throws Exception {    
        return inputPanel.getTimePickOffset();
    }

    public
    int getTimePickEnding() throws Exception {    
        return inputPanel.getTimePickEnding();
    }

    public
    int getShotIDBytes() throws Exception {    
        return inputPanel.getShotIDBytes();
    }

    public
    int getReceiverIDBytes() throws Exception {    
        return inputPanel.getReceiverIDBytes();
    }

    public
    int getReceiverXBytes() throws Exception {    
        return inputPanel.getReceiverXBytes();
    }

    public
    int getReceiverYBytes() throws Exception {    
        return inputPanel.getReceiverYBytes();
    }

    public
    int getReceiverZBytes() throws Exception {    
        return inputPanel.getReceiverZBytes();
    }

    public
    int getShotXBytes() throws Exception {    
        return inputPanel.getShotXBytes();
    }

    public
    int getShotYBytes() throws Exception {    
        return inputPanel.getShotYBytes();
    }

    public
    int getShotZBytes() throws Exception {    
        return inputPanel.getShotZBytes();
    }

    public
    int getTimePickBytes() throws Exception {    
        return inputPanel.getTimePickBytes();
    }

    public
    String getOutputTimeFileName() {
        return outputTimeFilePanel.getFileName();
    }

    /**
     * The coordinate getters throw InvalidFieldException, which the catch in extractSEGY also
     * handles as an Exception.
     */
    public
    float getXCoord() throws InvalidFieldException {    
        return inputPanel.getXCoord();
    }

    public
    float getYCoord() throws InvalidFieldException {        
        return inputPanel.getYCoord();
    }

    public
    int getCoordOrigin() {
        return inputPanel.getCoordOrigin();
    }

    public
    int getTimePickType() {
        return inputPanel.getTimePickType();
    }

    private
    void init(String segyFileName) {

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(layout);

        int row = 0;

        // Row 0
        inputPanel = new InputPanel(segyFileName);
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(inputPanel, c);
        add(inputPanel);


        // Row 1
        outputTimeFilePanel =
            new FilePanel("Output Time File",
                          "Output Time File", FilePanel.SAVE, true,
                          "*.3dttb");
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(outputTimeFilePanel, c);
        outputTimeFilePanel.setColumns(35);

        add(outputTimeFilePanel);


        // Row 2
        actionPanel = new ActionPanel();
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 10, 10, 10);
        layout.setConstraints(actionPanel, c);
        add(actionPanel);

        // Register anonymous listener.
        ActionListener l = new ActionListener() {
            public
            void actionPerformed(ActionEvent e) {
                extractSEGY();
            }
        };
        // Only Extract is wired here; SEGY3dExtractApp wires the Close button through
        // getCloseButton.
        actionPanel.getExtractButton().addActionListener(l);

    }

    public
    boolean isComplete() {

        // completeChecked and incompleteReason are inherited from AppControlPanel. The reason is
        // reset first so a passing check leaves the complete message, and each failing check
        // overwrites it and returns at once.
        completeChecked = true;
        incompleteReason = "Document is complete.";

        // Checks run in order and stop at the first failure: the input panel, then a missing
        // output name, then an invalid one.
        if (!inputPanel.isComplete()) {
            incompleteReason = inputPanel.getIncompleteReason();
            return false;
        }

        // The null check comes before isComplete, so a missing output file gets its own message
        // instead of the invalid-name one.
        if (outputTimeFilePanel.getFileName() == null) {
            incompleteReason = "Output time file is not specified.";
            return false;
        }
        if (!outputTimeFilePanel.isComplete()) {
            incompleteReason = "Output time file name is invalid.\n" +
                               outputTimeFilePanel.getIncompleteReason();
            return false;
        } 

        return true;
    }

    public
    void showPlotRight(Window window) {

        // Places the window with its left edge a quarter of its width right of screen centre, and
        // centres it vertically. On a 1920 by 1080 screen, a 300 by 150 window goes to (1035,
        // 465).
        Toolkit tk = window.getToolkit();
        Dimension d = tk.getScreenSize();
        Point l = window.getLocation();
        Dimension s = window.getSize();
        Point center = new Point(d.width / 2, d.height / 2);
        l.x = center.x + s.width / 4;
        l.y = center.y - s.height / 2;
        window.setLocation(l);

        window.setVisible(true);
    }

    // Extracts SEGY file with SEGY file name, shot and receiver byte offset and bytes, and time file name.
    private
    void extractSEGY() {
        String msg = null;
        // The enclosing Frame owns the error messages and the progress dialog.
        Frame frame = JOptionPane.getFrameForComponent(this);

        // Validation runs first, so the user sees the specific incomplete reason before any value
        // is read.
        if (!isComplete()) {
            msg = "Unable to run, form is incomplete.\n" + getIncompleteReason();
            JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        ExtractParms parms = new ExtractParms();

        // msg is set before each group of three reads, so if a getter throws, the catch names the
        // group that failed. For example, a bad receiver X ending reports the receiver X message
        // followed by the exception.
        try {
            msg = "Illegal Shot ID offset.\n";
            parms.shotIDOffset = getShotIDOffset();
            parms.shotIDEnding = getShotIDEnding();
            parms.shotIDBytes = getShotIDBytes();

            msg = "Illegal Receiver ID offset.\n";
            parms.receiverIDOffset = getReceiverIDOffset();
            parms.receiverIDEnding = getReceiverIDEnding();
            parms.receiverIDBytes = getReceiverIDBytes();

            msg = "Illegal Shot X offset.\n";
            parms.shotXOffset = getShotXOffset();
            parms.shotXEnding = getShotXEnding();
            parms.shotXBytes = getShotXBytes();

            msg = "Illegal Shot Y offset.\n";
            parms.shotYOffset = getShotYOffset();
            parms.shotYEnding = getShotYEnding();
            parms.shotYBytes = getShotYBytes();

            msg = "Illegal Shot Z offset.\n";
            parms.shotZOffset = getShotZOffset();
            parms.shotZEnding = getShotZEnding();
            parms.shotZBytes = getShotZBytes();

            msg = "Illegal Receiver X offset.\n";
            parms.receiverXOffset = getReceiverXOffset();
            parms.receiverXEnding = getReceiverXEnding();
            parms.receiverXBytes = getReceiverXBytes();

            msg = "Illegal Receiver Y offset.\n";
            parms.receiverYOffset = getReceiverYOffset();
            parms.receiverYEnding = getReceiverYEnding();
            parms.receiverYBytes = getReceiverYBytes();

            msg = "Illegal Receiver Z offset.\n";
            parms.receiverZOffset = getReceiverZOffset();
            parms.receiverZEnding = getReceiverZEnding();
            parms.receiverZBytes = getReceiverZBytes();

            msg = "Illegal Time Pick offset.\n";
            parms.timePickOffset = getTimePickOffset();
            parms.timePickEnding = getTimePickEnding();
            parms.timePickBytes = getTimePickBytes();

            // These scale, z sign, origin and pick type getters declare no checked exception;
            // getXCoord, getYCoord and getScaler do.
            parms.elevationScale = getElevationScale();
            parms.coordinateScale = getCoordinateScale();
            parms.zSign = getZSign();

            parms.coordOrigin = getCoordOrigin();
            parms.xCoord = getXCoord();
            parms.yCoord = getYCoord();

            parms.scaler = getScaler();

            parms.inputFileName = getInputSEGYFileName();
            parms.outputFileName = getOutputTimeFileName();

            parms.timeOffSetType = getTimePickType(); 

        } catch (Exception e) {
            // Nothing starts on a failed read, so the user can correct the form and press Extract
            // again.
            JOptionPane.showMessageDialog(frame, msg + e, "Error", JOptionPane.ERROR_MESSAGE);
           return;
        }

        // Type 3 is not 2, so the ProgressPanel worker calls extract3D.
        ProgressDialog progressDialog = new ProgressDialog(frame, parms, 3);
        // The size is set before showPlotRight, which positions the window using that size.
        progressDialog.setSize(300, 150);
        showPlotRight(progressDialog);

        // Disabling Extract keeps a second run from starting from this panel while the dialog is
        // open. windowClosed fires when the dialog is disposed, whether by Close, the window's
        // close box or the worker after success.
        actionPanel.getExtractButton().setEnabled(false);
        // The button is enabled again once the progress dialog is disposed.
        progressDialog.addWindowListener(new WindowAdapter() {
            public
            void windowClosed(WindowEvent e) {
                actionPanel.getExtractButton().setEnabled(true);
            }
        });
        // start is called last, after the listener is registered, so even a run that finishes
        // quickly re-enables the button.
        progressDialog.start();
    }

    /**
     * Reads one big-endian value at a byte position in the file and returns it as a double.
     */
    private
    double getSegyHeadValue(String fileName, long position, int type) {

        RandomAccessFile segyFile = null;
        double value = 0.0;

        try {
            // The file is opened and closed on each call, so every read starts with a fresh open.
            segyFile = new RandomAccessFile(fileName, "r");
            segyFile.seek(position);
            // type selects the format: 0 is signed 16-bit, 1 signed 32-bit int, 2 32-bit float, 3
            // 64-bit double and 4 unsigned 16-bit; any other type returns 0.0.
            if (type == 0) {
               value = segyFile.readShort();
            } else if (type == 1) {
                 value = segyFile.readInt();
            } else if (type == 2) {
                value = segyFile.readFloat();
            } else if (type == 3) {
                value = segyFile.readDouble();
            } else if (type == 4) {
                 value = segyFile.readUnsignedShort();
            }
            segyFile.close();
        } catch (Exception e) {

        }

        // Any failure to open, seek or read is ignored, and the value read so far, normally 0.0,
        // is returned.
        return value;
    }
}
