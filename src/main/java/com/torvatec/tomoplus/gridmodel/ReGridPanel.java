/*
 * Provides the re-grid form: new cell sizes dx and dz, an output .mdl file chooser, Apply and
 * Close buttons, and a status bar with a progress value. Pressing Apply calls sendData, which
 * validates through isComplete and then disables Apply. It runs ReGrid on the file name given at
 * construction, using the parsed sizes and output name, and reports success or the error text in a
 * message box. A finally block then re-enables Apply and clears the status bar. Close delegates to
 * the owning dialog.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.util.LicenseMgr;
import com.torvatec.util.MsgLog;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class ReGridPanel extends FormPanel {
    private Dialog dialog;
    private String fileName;
    private Frame frame;
    private Field dxField;
    private Field dzField;
    private FilePanel outputFileBrowsePanel;
    private StatusBar statusBar;
    private RunPanel runPanel;

    public ReGridPanel(Dialog dialog, String fileName) {
        this.dialog = dialog;
        // The parent frame is fetched once here and later used as the owner of the result and
        // error message boxes.
        this.frame = dialog.getParentFrame();
        this.fileName = fileName;
        init(frame);
    }

    /**
     * Shows done/total as a fraction; for example done = 25 of total = 100 sets the bar to 0.25.
     * The casts to float keep the division from truncating to 0.
     */
    public void updateProgress(int done, int total) {
        statusBar.setText("Re-griding Model....");
        statusBar.setProgressValue((float) done / (float) total);
    }

    private String getFileName() {
        return fileName;
    }

    private void init(Frame frame) {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(layout);

        dxField = new Field(Field.LEFT, "New Grid Size: dx");
        dxField.setColumns(6);
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = c.NONE;
        c.anchor = c.WEST;
        c.insets = new Insets(10, 1, 0, 10);
        layout.setConstraints(dxField, c);
        add(dxField);

        dzField = new Field(Field.LEFT, "dz");
        dzField.setColumns(6);
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = c.NONE;
        c.anchor = c.WEST;
        // dz shares grid cell (0, 0) with dx; the 180-pixel left inset pushes it to the right so
        // both fields appear on one line.
        c.insets = new Insets(10, 180, 0, 10);
        layout.setConstraints(dzField, c);
        add(dzField);

        outputFileBrowsePanel = new FilePanel("Output New Velocity File",
                "Output New Velocity File", FileDialog.SAVE, true, "*.mdl");
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1;
        c.weighty = 0;
        c.gridwidth = 1;
        c.fill = c.NONE;
        c.anchor = c.WEST;
        c.insets = new Insets(10, 0, 0, 10);
        outputFileBrowsePanel.setColumns(30);
        layout.setConstraints(outputFileBrowsePanel, c);
        add(outputFileBrowsePanel);

        // Its constraints are set here, but the panel is added only after its button listeners are
        // attached; gridy = 2 still places it between the file chooser and the status bar.
        runPanel = new RunPanel();
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 0;
        c.weighty = 0;
        c.gridwidth = 1;
        c.fill = c.HORIZONTAL;
        c.anchor = c.CENTER;
        c.insets = new Insets(10, 0, 0, 0);
        layout.setConstraints(runPanel, c);

        statusBar = new StatusBar();
        c.gridx = 0;
        c.gridy = 3;
        c.weightx = 1;
        c.weighty = 0;
        c.gridwidth = 1;
        c.fill = c.BOTH;
        c.anchor = c.EAST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(statusBar, c);
        add(statusBar);

        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        };
        runPanel.getCloseButton().addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sendData();
            }
        };
        runPanel.getRunButton().addActionListener(l);
        add(runPanel);
    }

    /**
     * Parses the dx text with Float.valueOf, which trims surrounding whitespace. Only the format
     * is checked, so zero or negative sizes are returned as they are. Unparseable text becomes an
     * InvalidFieldException whose message isComplete shows to the user.
     */
    public float getDX() throws InvalidFieldException {
        String text = dxField.getText();
        float val = 0.0f;

        try {
            val = Float.valueOf(text).floatValue();
        } catch (NumberFormatException nfe) {
            throw new InvalidFieldException("Grid size must be a decimal number.");
        }
        return val;
    }

    /**
     * Same parsing and error message as getDX, applied to the dz field.
     */
    public float getDZ() throws InvalidFieldException {
        String text = dzField.getText();
        float val = 0.0f;

        try {
            val = Float.valueOf(text).floatValue();
        } catch (NumberFormatException nfe) {
            throw new InvalidFieldException("Grid size must be a decimal number.");
        }
        return val;
    }

    public void close() {
        dialog.close();
    }

    public void sendData() {

        // A license check runs only when LicenseMgr reports key 1; otherwise processing goes
        // straight to validation.
        if (LicenseMgr.getKey() == 1) {
            LicenseMgr.validateLicense();
        }

        // Validation happens before the run button is disabled, so an incomplete form returns with
        // no state to restore.
        if (!isComplete()) {
            String msg = "Unable to process, the input is incomplete.\n\n"
                    + getIncompleteReason();
            JOptionPane.showMessageDialog(dialog, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        try {
            runPanel.getRunButton().setEnabled(false);
            statusBar.setText("Re-griding Model ...");

            ReGrid regrid = new ReGrid(statusBar);
            // The run happens inside this button handler and returns a status. Any nonzero value
            // is an error whose text comes from ReGrid.getErrorMessage and is also written to the
            // application log.
            int status = regrid.run(fileName, getOutputFileName(), getDX(), getDZ());
            if (status != 0) {
                String msg = "Re-griding Model has been terminated.\n"
                        + ReGrid.getErrorMessage();
                MsgLog.appWrite(msg);
                JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
            } else {
                String msg = "Re-griding Model has been completed.\n";
                JOptionPane.showMessageDialog(frame, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Exception e) {
            // Any exception from the run, including an InvalidFieldException, is logged and shown
            // instead of propagating out of the listener.
            MsgLog.appWrite(e.getMessage());
            JOptionPane.showMessageDialog(frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            // Runs on every path, so Apply is usable again and the status bar returns to empty
            // text and zero progress.
            runPanel.getRunButton().setEnabled(true);
            statusBar.setText("");
            statusBar.setProgressValue(0.0f);
        }
    }

    public String getOutputFileName() {
        return outputFileBrowsePanel.getFileName();
    }

    /**
     * Sets the inherited completeChecked flag and incompleteReason text. dx is tested before dz,
     * and both before the output file, so the reported message is the first failure in that order.
     */
    public boolean isComplete() {
        completeChecked = true;
        incompleteReason = "Panel is complete.";
        try {
            getDX();
            getDZ();
        } catch (InvalidFieldException ife) {
            incompleteReason = ife.getMessage();
            return false;
        }
        if (!outputFileBrowsePanel.isComplete()) {
            incompleteReason = "Output File name is not valid.\n"
                    + outputFileBrowsePanel.getIncompleteReason();
            return false;
        }
        return true;
    }

    /**
     * Holds the Apply and Close buttons side by side; the enclosing panel attaches listeners
     * through the getters.
     */
    class RunPanel extends JPanel {
        private JButton runButton;
        private JButton closeButton;

        public RunPanel() {
            init();
        }

        private void init() {
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            setLayout(layout);

            //... Buttons.
            runButton = new JButton("Apply");
            runButton.setMnemonic('A');
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = c.NONE;
            c.anchor = c.EAST;
            c.insets = new Insets(0, 0, 0, 0);
            layout.setConstraints(runButton, c);
            add(runButton);

            closeButton = new JButton("Close");
            closeButton.setMnemonic('C');
            c.gridx = 1;
            c.gridy = 0;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = c.NONE;
            c.anchor = c.EAST;
            c.insets = new Insets(0, 10, 0, 0);
            layout.setConstraints(closeButton, c);
            add(closeButton);
        }

        public JButton getCloseButton() {
            return closeButton;
        }

        public JButton getRunButton() {
            return runButton;
        }
    }

}
