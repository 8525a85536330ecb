/*
 * Offers a form for picking an input shot-gather traveltime file and an output receiver-gather
 * file, then converts one into the other on a background thread. The Apply button calls gather(),
 * which validates the license, checks the form through GatherPanel, copies both file names into a
 * FileParms and starts a RunGatherTask. That task runs Gather with the dialog's status bar and
 * receives per-step progress through gatherComplete. When the task ends, it re-enables Apply and
 * clears the bar. finished() lets other code, such as GatherProgressPanel, announce the new output
 * file to property-change listeners.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.LicenseMgr;
import com.torvatec.util.MsgLog;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Receiver-gather traveltime dialog
 */
class GatherDialog extends Dialog {

    // Data 
    private ActionPanel actionPanel;
    /**
     * Holds both file choosers; every file-name and completeness query on the dialog is delegated
     * to it.
     */
    private GatherPanel gatherPanel;
    /**
     * Name used to prefill the input file field.
     */
    private String timeFileName;
    /**
     * Status bar under the buttons; RunGatherTask writes progress and stage text to it and resets
     * it when a run ends.
     */
    private StatusBar progressbar;

    /**
     * Create a receiver-gather traveltime dialog
     */
    public GatherDialog(Frame parent, String timeFileName) {

        super(parent, false);
        // Assigned before init() because GatherPanel.init reads this field to prefill the input
        // file chooser.
        this.timeFileName = timeFileName;
        setTitle("Create Receiver-Gather Traveltimes");
        init();
    }

    /**
     * Create, pack and show a receiver-gather traveltime dialog
     */
    public static GatherDialog createDialog(Frame parent, String timeFileName) {

        GatherDialog d = new GatherDialog(parent, timeFileName);
        // Packing first gives the dialog its preferred size before it is positioned and shown.
        d.pack();
        WindowUtil.showCentered(d);
        return d;
    }

    /**
     * Get the reason the form is incomplete
     */
    public String getIncompleteReason() {

        // GatherPanel rewrites the reason on each isComplete() call, so call that first to get a
        // current message.
        return gatherPanel.getIncompleteReason();
    }

    /**
     * Get traveltime input file name
     */
    public String getInputFileName() {

        return gatherPanel.getInputFileName();
    }

    /**
     * Get traveltime output file name
     */
    public String getOutputFileName() {

        return gatherPanel.getOutputFileName();
    }

    /**
     * Initialize panel
     */
    private void init() {

        Container contentPane = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        contentPane.setLayout(layout);

        // Panels
        actionPanel = new ActionPanel();
        gatherPanel = new GatherPanel();

        // Layout and Add dialog components
        c.gridx = 0;
        // Row 0: the file form takes all extra space in both directions.
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(gatherPanel, c);
        contentPane.add(gatherPanel);

        // Row 1: the buttons keep their preferred size and stay centered.
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 10, 10, 10);
        layout.setConstraints(actionPanel, c);
        contentPane.add(actionPanel);

        // Add button listeners
        ActionListener l = new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                gather();
            }
        };

        // Apply runs gather() from the listener on the event thread.
        actionPanel.getOkButton().addActionListener(l);

        l = new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                cancel();
            }
        };

        // Close is routed to cancel(), inherited from Dialog.
        actionPanel.getCancelButton().addActionListener(l);

        // Row 2: the status bar stretches across the full width, left aligned.
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 10, 10);
        progressbar = new StatusBar();
        layout.setConstraints(progressbar, c);
        contentPane.add(progressbar);
    }

    /**
     * Show dialog to right of input window
     *
     * @param window - window
     */
    public void showPlotRight(Window window) {

        Toolkit tk = window.getToolkit();
        Dimension d = tk.getScreenSize();
        Point l = window.getLocation();
        Dimension s = window.getSize();
        Point center = new Point(d.width / 2, d.height / 2);

        // Moves and shows the window passed in, not this dialog. Example: a 1920x1080 screen and
        // an 800x600 window give center (960, 540), x = 960 + 200 = 1160 and y = 540 - 300 = 240,
        // so the window is vertically centered with its left edge a quarter of its width right of
        // screen center.
        l.x = center.x + s.width / 4;
        l.y = center.y - s.height / 2;
        window.setLocation(l);
        window.setVisible(true);
    }

    /**
     * Dialog has been completed
     */
    @Override
    public boolean isComplete() {

        // Records that a check was made, then defers entirely to GatherPanel.
        completeChecked = true;
        return gatherPanel.isComplete();
    }

    /**
     * Create receiver gather (Apply button)
     */
    private void gather() {

        // Check license
        LicenseMgr.validateLicense();

        // Check completeness
        if (!isComplete()) {

            // The reason comes from the isComplete() call just made, so it names the first invalid
            // file.
            JOptionPane.showMessageDialog(getParentFrame(),
                    getIncompleteReason(), "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Get file parms
        FileParms parms = new FileParms();
        // Read only after the completeness check, so both names have passed their FilePanel
        // validation.
        parms.inputFileName = getInputFileName();
        parms.outputFileName = getOutputFileName();



        // Run gather task
        try {
            // Construction creates the Gather, registers the task as its listener and sets the
            // status text, all on the event thread.
            RunGatherTask task = new RunGatherTask(this, parms);
            task.start();
            // Disabled only after start() succeeds, so Apply cannot launch a second run until
            // RunGatherTask's finally block re-enables it. If construction or start throws, the
            // button stays enabled and the error is logged and shown.
            actionPanel.getOkButton().setEnabled(false);

        } catch (Exception e) {

            com.torvatec.util.MsgLog.appWrite(e.getMessage());
            JOptionPane.showMessageDialog(getParentFrame(), e.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);

        }




    }

    // Property change
    public void finished() {
        // A null old value makes the event fire on every call; the new value is the output file
        // name in the form at that moment.
        firePropertyChange("New_TravelTime", null, getOutputFileName());
    }

    /**
     * Action panel for a form
     */
    class ActionPanel extends JPanel {

        // Swing objects
        private JButton cancelButton;
        private JButton okButton;

        /**
         * Action panel
         */
        public ActionPanel() {

            super();
            init();
        }

        /**
         * Initialize panel
         */
        private void init() {

            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();

            // Create Layout
            setLayout(layout);

            // Create button panel
            okButton = new JButton("Apply");
            okButton.setMnemonic('A');
            // Column counter places Apply at column 0 and Close at column 1.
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

            cancelButton = new JButton("Close");
            cancelButton.setMnemonic('C');

            c.gridx = col++;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            // Close gets a 10-pixel gap to the left of Apply.
            c.insets = new Insets(0, 10, 0, 0);
            layout.setConstraints(cancelButton, c);
            add(cancelButton);
        }

        /**
         * Get cancel button
         */
        public JButton getCancelButton() {

            return cancelButton;
        }

        /**
         * Get ok button
         */
        public JButton getOkButton() {

            return okButton;
        }
    }

    /**
     * Gather panel
     */
    class GatherPanel extends FormPanel {

        // Text Fields
        private FilePanel gatherFilePanel;
        private FilePanel inputFilePanel;

        /**
         * Gather panel
         */
        public GatherPanel() {

            super();
            init();
        }

        /**
         * Initialize panel
         */
        private void init() {

            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();

            // Create Layout
            setLayout(layout);

            // Input traveltime file panel
            inputFilePanel = new FilePanel("Input Shot-Gather Travel Time File",
                    "Input Shot-Gather Travel Time File",
                    FileDialog.LOAD, true, "*.tt");

            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(5, 0, 0, 10);
            inputFilePanel.setColumns(30);

            // Set input file from the given name
            inputFilePanel.setFileName(timeFileName);
            layout.setConstraints(inputFilePanel, c);
            add(inputFilePanel);


            gatherFilePanel = new FilePanel("Output Receiver-Gather Travel Time File", "Output Receiver-Gather Travel Time File",
                    FileDialog.SAVE, true, "*.tt");

            c.gridx = 0;
            c.gridy = 1;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(5, 0, 0, 10);
            gatherFilePanel.setColumns(30);
            // The output field starts with a name from FileNameManager for the .tt extension.
            String name = FileNameManager.getNewFileName(".tt");
            gatherFilePanel.setFileName(name);
            layout.setConstraints(gatherFilePanel, c);
            add(gatherFilePanel);





        }

        /**
         * Form has been completed
         */
        @Override
        public boolean isComplete() {

            completeChecked = true;
            // Reset on every call so a message from an earlier failed check does not outlive a
            // passing check.
            incompleteReason = "Document is complete.";

            // Input is checked before output, so when both are invalid only the input problem is
            // reported.
            if (!inputFilePanel.isComplete()) {

                incompleteReason = "Input shot-gather Travel Time file name is invalid.\n"
                        + inputFilePanel.getIncompleteReason();
                return false;
            }
            if (!gatherFilePanel.isComplete()) {

                incompleteReason = "Output receiver-gather file name is invalid.\n"
                        + gatherFilePanel.getIncompleteReason();
                return false;
            }           

            return true;

        }

        /**
         * Get output traveltime file name
         */
        public String getOutputFileName() {

            return gatherFilePanel.getFileName();
        }

        /**
         * Get input traveltime file name
         */
        public String getInputFileName() {

            return inputFilePanel.getFileName();
        }

        
    }

    /**
     * Worker thread for one run; gather() creates a new one for each Apply. It is also the Gather
     * listener and turns step callbacks into status-bar updates.
     */
    class RunGatherTask extends Thread implements Gather.GatherListener {

        private Gather app;
        private FileParms parms;

        public RunGatherTask(GatherDialog parent, FileParms parms) {

            // This Gather is constructed with the dialog's status bar.
            app = new Gather("Create Receiver-Gather Travel Times from Shot-Gather Travel Times", progressbar);
            app.addGatherListener(this);
            this.parms = parms;
            progressbar.setText("Creating Receiver-Gather Traveltimes ...");
        }

        /**
         * Run the gather in the background.
         */
        public void run() {

            try {

                // Run app
                int status = app.run(parms);
                // Any nonzero status counts as termination and is logged; zero is success.
                if (status != 0) {

                    String msg = "Creating Receiver-Gather Traveltimes has been terminated.";
                    MsgLog.appWrite(msg);
                    JOptionPane.showMessageDialog(gatherPanel, msg,
                            "Error", JOptionPane.ERROR_MESSAGE);

                } else {

                    String msg = "Creating Receiver-Gather Traveltimes has been completed.";
                    JOptionPane.showMessageDialog(gatherPanel, msg,
                            "Info", JOptionPane.INFORMATION_MESSAGE);
                }

            } catch (Exception e) {

                com.torvatec.util.MsgLog.appWrite(e.getMessage());
                JOptionPane.showMessageDialog(gatherPanel, e.getMessage(),
                        "Error", JOptionPane.ERROR_MESSAGE);

            } finally {

                 // Runs after success, failure or exception, so Apply is always re-enabled and the
                 // bar reset for the next run.
                 actionPanel.getOkButton().setEnabled(true);
                 progressbar.setText("");
                 progressbar.setProgressValue(0);
            }
        }

        public void gatherComplete(int step, int total, int stage) {

            String name;
            // Stage 0 is labelled as reading; any other stage is labelled as gather creation.
            if (stage == 0) {
                name = "Reading Data ... ";
            } else {
                name = "Creating Receiver Gather ... ";
            }

            if (step < total) {
                // Counts the current step as done: step 4 of total 10 gives (4 + 1) / 10 = 0.5,
                // and the last step, 9, gives 1.0. The float cast keeps the division from
                // truncating to zero.
                progressbar.setProgressValue(((float) step + 1.0f) / total);
            } else {
                // Reached once step reaches total; the bar drops back to zero.
                if (stage == 1) {
                    progressbar.setText("Creating receiver gather has been completed");
                }
                progressbar.setProgressValue(0);
            }

            // Set after both branches, so the stage label is the text left on the bar.
            progressbar.setText(name);
        }
    }
}
