/*
 * Dialog that extends a velocity model laterally. The user picks a geometry file, an input model,
 * two location values for the 1D velocity and an output file, then presses Apply. create()
 * validates the form and reads only the first line of the model file to work out the model's
 * horizontal extent. It passes that extent and the other inputs to ExtModel.run, which reports
 * progress through the shared status bar. The outer dialog's getters and completeness check all
 * delegate to the inner form panel, and Apply stays disabled from the start of a run until it ends
 * or fails.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.util.LicenseMgr;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Extend Velocity Model, laterally by geometry bounds.
 *
 */
public class ExtendVelocityModel extends Dialog {

    /**
     * Holds the Apply and Close buttons; create() disables and re-enables Apply through it.
     */
    private ActionPanel actionPanel;

    /**
     * Form holding every input. The constructor, the getters and create() all read it, so init()
     * must build it before anything else touches it.
     */
    private CreateModelPanel createPanel;

    /**
     * Passed to ExtModel so the run can post progress; create() clears it whenever a run ends.
     */
    private StatusBar statusBar;

    /**
     * The layout is built first because the file panels set below exist only after init(). The
     * geometry file defaults to the name FileNameManager builds with the "_all.tt" suffix, and the
     * velocity file to the caller's argument; the user can change both before Apply.
     */
    public ExtendVelocityModel(Frame parent, String velocityFileName) {
        super(parent, false);

        setTitle("Extend Velocity Model Laterally");

        init();

        createPanel.inputGeometryFile.setFileName(FileNameManager.getFileName("_all.tt"));
        createPanel.inputVelocityModelFile.setFileName(velocityFileName);
    }

    //**** Methods ******************************************************** */
    private void init() {
        // Three rows in one column. The form grows with the dialog (weights 1.0, fill BOTH), while
        // the button row and the status bar keep their preferred height.
        Container contentPane = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);

        actionPanel = new ActionPanel();

        // Create
        createPanel = new CreateModelPanel();

        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(createPanel, c);
        contentPane.add(createPanel);

        // Action
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 10, 10, 10);
        layout.setConstraints(actionPanel, c);
        contentPane.add(actionPanel);

        // Apply runs create() and Close runs the inherited cancel(), both from Swing's event
        // thread.
        ActionListener l;
        l = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                create();
            }
        };
        actionPanel.getOkButton().addActionListener(l);

        l = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        };
        actionPanel.getCancelButton().addActionListener(l);

        // Status Bar
        statusBar = new StatusBar();
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 0.0;
        c.weighty = 0.0;
        // The status bar spans the full width with no side insets.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(10, 0, 0, 0);
        layout.setConstraints(statusBar, c);
        contentPane.add(statusBar);
    }

    // Update extend model in tomo model progress
    public void updateProgress(int done, int total) {
        // Shows done/total as a fraction of the bar; for example, done 25 of total 100 gives 0.25.
        // The division is in float, so a total of 0 gives NaN or infinity instead of throwing.
        statusBar.setText("Extending Velocity Model....");
        statusBar.setProgressValue((float) done / (float) total);
    }

    @Override
    public String getIncompleteReason() {
        // Returns the reason recorded by the panel's latest isComplete() call, so it only has
        // meaning after that check.
        return createPanel.getIncompleteReason();
    }

    public String getInputGeometryFile() {
        return createPanel.getInputGeometryFile();
    }

    public String getInputVelocityModelFile() {
        return createPanel.getInputVelocityModelFile();
    }

    public float getLMEleft() throws InvalidFieldException {
        return createPanel.getLMEleft();
    }

    public float getLMEright() throws InvalidFieldException {
        return createPanel.getLMEright();
    }

    public float getSVleft() throws InvalidFieldException {
        return createPanel.getSVleft();
    }

    public float getSVright() throws InvalidFieldException {
        return createPanel.getSVright();
    }

    public String getOutputVelocityModelFile() {
        return createPanel.getOutputVelocityModelFile();
    }

    @Override
    public boolean isComplete() {
        // Sets the inherited completeChecked flag on this dialog; the panel sets its own flag when
        // its isComplete() runs.
        completeChecked = true;
        return createPanel.isComplete();
    }

    //**** Creation Event Handler    
    private void create() {
        // The license check runs before any form validation or file access.
        LicenseMgr.validateLicense();

        // Used as the owner of every message dialog below.
        Frame frame = JOptionPane.getFrameForComponent(this);

        // Validate the form
        if (!isComplete()) {
            String msg = "Unable to run, form is incomplete.\n" + getIncompleteReason();
            JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Validate the model file and read its params
        String modelFileName = getInputVelocityModelFile();
        float xmin = 0.0f;
        float xmax = 0.0f;

        try {
            // Apply is disabled for the length of the run. Each exit path below turns it back on:
            // the catch of this block, or the finally of the next.
            actionPanel.getOkButton().setEnabled(false);

            BufferedReader reader;
            // Only the header line is read, and the reader is closed right after. An empty file
            // gives a null line, and tokenizing that null throws into the catch below.
            reader = new BufferedReader(new FileReader(modelFileName));
            String line;
            line = reader.readLine();
            reader.close();

            StringTokenizer tokenizer;
            tokenizer = new StringTokenizer(line);
            // Header token order: nx, one skipped field, dx, an extra field only when there are
            // seven tokens, then the origin x0.
            int m = tokenizer.countTokens();

            int nx = Integer.parseInt(tokenizer.nextToken());
            tokenizer.nextToken();
            float dx = Float.parseFloat(tokenizer.nextToken());
            // The 7-column header has one more field before the origin
            if (m == 7) {
                tokenizer.nextToken();
            }
            float x0 = Float.parseFloat(tokenizer.nextToken());

            // The extent runs from the first node to the last. For example, nx 101, dx 5 and x0
            // 1000 give xmin 1000 and xmax 1000 + 5 * 100 = 1500.
            xmin = x0;
            xmax = x0 + dx * (nx - 1);
        } catch (Exception e) {
            // Any read or number-format failure ends the run here, so Apply is restored in this
            // block; the finally block further down is never reached from this path.
            String msg = "Error: To read model file.\n" + e.toString();
            JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
            actionPanel.getOkButton().setEnabled(true);
            return;
        }

        try {
            // Extend the model
            ExtModel extM = new ExtModel(statusBar);
            int status = extM.run(
                    getInputGeometryFile(),
                    modelFileName,
                    xmin, xmax,
                    getSVleft(), getSVright(),
                    getOutputVelocityModelFile());
            if (status != 0) {
                String msg = "Fatal error in creating velocity model.\n" + ExtModel.getErrorMessage();
                JOptionPane.showMessageDialog(frame, msg, "Fatal Error", JOptionPane.ERROR_MESSAGE);
            } else {
                String msg = "Extending Velocity Model has been completed.";
                JOptionPane.showMessageDialog(frame, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Exception e) {
            // An exception here, including InvalidFieldException from a getter, is shown in a
            // message. The finally block still runs.
            String msg = "Error: To extend velocity model.\n" + e.toString();
            JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            // Runs on success, failure and exception alike. It leaves the dialog ready for another
            // Apply, with an empty, zeroed status bar.
            actionPanel.getOkButton().setEnabled(true);

            statusBar.setText("");
            statusBar.setProgressValue(0);
        }
    }

    // class ActionPanel
    class ActionPanel extends JPanel {

        /**
         * Button row: Apply sits in column 0 and Close in column 1, with Close offset by a
         * 10-pixel left inset.
         */
        private JButton cancelButton;

        private JButton okButton;

        public ActionPanel() {
            init();
        }

        private void init() {
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            setLayout(layout);

            // Apply button
            okButton = new JButton("Apply");
            // col++ assigns the current column and then advances it, so the buttons fill columns 0
            // and 1 in the order they are created.
            int col = 0;
            c.gridx = col++;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            c.insets = new Insets(0, 0, 0, 0);
            layout.setConstraints(okButton, c);
            add(okButton);

            // Close button        
            cancelButton = new JButton("Close");
            c.gridx = col++;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            c.insets = new Insets(0, 10, 0, 0);
            layout.setConstraints(cancelButton, c);
            add(cancelButton);
        }

        public JButton getCancelButton() {
            return cancelButton;
        }

        public JButton getOkButton() {
            return okButton;
        }
    }    // class ActionPanel

    /**
     * Form with three file choosers and two numeric fields. Its getters parse or return the
     * current text, and isComplete() checks the inputs in display order, keeping the first
     * failure's text as the reason.
     */
    class CreateModelPanel extends FormPanel {

        /**
         * Package-private so the enclosing dialog's constructor can set their initial file names.
         */
        FilePanel inputGeometryFile;
        FilePanel inputVelocityModelFile;

        private FilePanel outputVelocityModelFile;

        /**
         * init() builds SVleft and SVright, and isComplete() reads them.
         */
        private Field LMEleft;
        private Field LMEright;
        private Field SVleft;
        private Field SVright;

        public CreateModelPanel() {
            init();
        }

        private void init() {
            // Rows are counted with row++. The label and both SV fields share one row, which only
            // advances after SVright.
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            setLayout(layout);

            int row = 0;

            // inputGeometryFile
            inputGeometryFile = new FilePanel(
                    "Input Geometry File:",
                    "Input Geometry File:",
                    FileDialog.LOAD,
                    true,
                    "*.tt");
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(5, 0, 0, 10);
            // All three file panels use the same 37-column width.
            inputGeometryFile.setColumns(37);
            layout.setConstraints(inputGeometryFile, c);
            add(inputGeometryFile);
            // Input model file
            inputVelocityModelFile = new FilePanel(
                    "Input Velocity Model File:",
                    "Input Velocity Model File:",
                    FileDialog.LOAD,
                    true,
                    "*.mdl");
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(5, 0, 0, 10);
            inputVelocityModelFile.setColumns(37);
            layout.setConstraints(inputVelocityModelFile, c);
            add(inputVelocityModelFile);

            // Locations of the 1D velocity: SVleft SVright
            JLabel label = new JLabel("Select 1D Velocity at Locations:");
            c.gridx = 0;
            // The label, SVleft and SVright all go in cell (0, row) with a WEST anchor. Only their
            // left insets (0, 190, 290) move the fields to the right of the label.
            c.gridy = row;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;

            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10, 0, 0, 10);
            layout.setConstraints(label, c);
            add(label);

            try {
                SVleft = new Field(Field.LEFT, "Left ");
            } catch (Exception e) {
            }
            SVleft.setColumns(4);
            c.gridx = 0;
            c.gridy = row;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;

            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10, 190, 0, 10);
            layout.setConstraints(SVleft, c);
            add(SVleft);

            try {
                SVright = new Field(Field.LEFT, "Right ");
            } catch (Exception e) {
            }
            SVright.setColumns(4);
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;

            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10, 290, 0, 10);
            layout.setConstraints(SVright, c);
            add(SVright);

            // Output model file
            outputVelocityModelFile = new FilePanel(
                    "Output Velocity Model File",
                    "Output Velocity Model File",
                    FileDialog.SAVE,
                    true,
                    "*.mdl");

            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(10, 0, 0, 10);
            outputVelocityModelFile.setColumns(37);
            layout.setConstraints(outputVelocityModelFile, c);
            add(outputVelocityModelFile);
        }

        @Override
        public boolean isComplete() {
            // The reason starts as a success text and is replaced by the first failure found,
            // checked in this order: geometry file, input model, output file, then the two
            // numbers.
            completeChecked = true;
            incompleteReason = "Document is complete.";

            if (!inputGeometryFile.isComplete()) {
                incompleteReason = inputGeometryFile.getIncompleteReason();
                return false;
            }
            
            if (!inputVelocityModelFile.isComplete()) {
                incompleteReason = inputVelocityModelFile.getIncompleteReason();
                return false;
            }

            if (!outputVelocityModelFile.isComplete()) {
                // Only the output file's reason gets an extra leading line.
                incompleteReason
                        = "Output 2D time-velocity file name is invalid.\n"
                        + outputVelocityModelFile.getIncompleteReason();
                return false;
            }

            try {
                // The parsed values are thrown away; these calls only confirm that both fields
                // hold numbers.
                getSVleft();
                getSVright();
                return true;
            } catch (InvalidFieldException ife) {
                incompleteReason = ife.getMessage();
                return false;
            }
        }

        public float getLMEleft() throws InvalidFieldException {
            String text = LMEleft.getText();
            float val = 0.0f;

            try {
                val = Float.valueOf(text).floatValue();
                return val;
            } catch (NumberFormatException nfe) {
                throw new InvalidFieldException("Left must be a decimal number.");
            }
        }

        public float getLMEright() throws InvalidFieldException {
            String text = LMEright.getText();
            float val = 0.0f;

            try {
                val = Float.valueOf(text).floatValue();
                return val;
            } catch (NumberFormatException nfe) {
                throw new InvalidFieldException("Xmax must be a decimal number.");
            }
        }

        public float getSVleft() throws InvalidFieldException {
            String text = SVleft.getText();
            float val = 0.0f;

            // Float.valueOf accepts forms such as "12", "-3.5" or "1e2". Empty or non-numeric text
            // raises NumberFormatException, which becomes an InvalidFieldException whose message
            // serves as the form's incomplete reason.
            try {
                val = Float.valueOf(text).floatValue();
                return val;
            } catch (NumberFormatException nfe) {
                throw new InvalidFieldException("Left must be a decimal number.");
            }
        }

        public float getSVright() throws InvalidFieldException {
            String text = SVright.getText();
            float val = 0.0f;

            try {
                val = Float.valueOf(text).floatValue();
                return val;
            } catch (NumberFormatException nfe) {
                throw new InvalidFieldException("Right must be a decimal number.");
            }
        }

        public String getInputGeometryFile() {
            // Returns whatever name the panel holds; validity is only checked in isComplete().
            return inputGeometryFile.getFileName();
        }

        public String getInputVelocityModelFile() {
            return inputVelocityModelFile.getFileName();
        }

        public String getOutputVelocityModelFile() {
            return outputVelocityModelFile.getFileName();
        }
    }    // class CreateModelPanel

}//class ExtendVelocityModel
