/*
 * Shows a labelled progress bar and a Close button for one receiver-gather run and acts as the
 * Gather listener. start() launches a RunTask thread that calls Gather.run with the saved
 * FileParms and reports the outcome in a message box. On success it notifies the owning
 * GatherDialog through finished() and disposes the frame. Each gatherComplete callback becomes a
 * label and bar update. dispose(), reached through the frame's dispose, releases all references,
 * so the panel is not usable afterwards.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.util.MsgLog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Show progress of receiver-gather creation
 */
class GatherProgressPanel extends JPanel implements Gather.GatherListener{

    // Data
    private Gather app;
    /**
     * Set in init() and read by RunTask when the run starts.
     */
    private FileParms parms;
    /**
     * Needed by closeWindow() and RunTask; null after dispose().
     */
    private GatherProgressDialog frame;

    // Swing objects
    private GatherProgressBar progressBarA;
    private ActionPanel actionPanel;

    // Tasks
    private RunTask runTask;

    /**
     * Progress panel
     */
    public GatherProgressPanel(GatherProgressDialog frame, FileParms parms) {

        super();
        this.frame = frame;
        init(parms);
        // Created after init(), so the bar already exists when the listener is registered.
        app = new Gather("Create Receiver-Gather Travel Times from Shot-Gather Travel Times");
        app.addGatherListener(this);
    }

    /**
     * Dispose of this panel.
     */
    public void dispose() {

        // Releases references so nothing is held once the frame is disposed. The gather, which
        // may still be running, drops this listener, so its later progress no longer reaches the
        // bar released here.
        app.dispose();
        // After this, start() and closeWindow() meet null fields, so the panel must not be reused.
        app = null;
        parms = null;
        frame = null;
        progressBarA = null;
        actionPanel = null;
        runTask = null;
    }

    // Notification
    public void gatherComplete(int step, int total, int stage) {

        String name = null;
        if (stage == 0) {
            name = "Reading Data ... ";
        } else {
            name = "Creating Receiver Gather ... ";
        }

        // Passes raw step counts; GatherProgressBar scales them to its own range.
        progressBarA.setValue(step, total, stage, name);
    }

    /**
     * Initialize panel
     */
    private void init(FileParms parms) {

        // Save parms
        this.parms = parms;


        // Create Layout
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(layout);

        // Add each panel to display
        int row = 0;

        // A maximum of 100 makes the bar value a percentage.
        progressBarA = new GatherProgressBar(100, "Create Receiver-Gather ...");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(progressBarA, c);
        add(progressBarA);

        actionPanel = new ActionPanel();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(10, 10, 10, 10);
        layout.setConstraints(actionPanel, c);
        add(actionPanel);

        // Add button listeners
        ActionListener l = new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                closeWindow();
            }
        };

        JButton closeButton = actionPanel.getCloseButton();
        closeButton.addActionListener(l);

    }

    /**
     * Close frame
     */
    public void closeWindow() {

        // Disposing the frame also disposes this panel through GatherProgressDialog.dispose().
        frame.setVisible(false);
        frame.dispose();
    }

    /**
     * Start the gather task.
     */
    public void start() {

        // Each call makes a fresh thread and replaces runTask.
        runTask = new RunTask();
        runTask.start();
    }

    /**
     * Labelled progress bar.
     */
    class GatherProgressBar extends JPanel {

        private JProgressBar progressBar;
        private JLabel valueLabel;

        /**
         * GatherProgressBar.
         */
        public GatherProgressBar(int max, String name) {

            super();
            init(max, name);
        }

        /**
         * Initialize panel
         */
        private void init(int max, String name) {

            // Create Layout
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            setLayout(layout);

            // Add label
            int row = 0;

            // The label above the bar shows the current stage text.
            valueLabel = new JLabel(name);
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(0, 0, 0, 0);
            layout.setConstraints(valueLabel, c);
            add(valueLabel);

            // Add progress bar
            progressBar = new JProgressBar();
            progressBar.setMinimum(0);
            progressBar.setMaximum(max);
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(10, 0, 0, 0);
            layout.setConstraints(progressBar, c);
            add(progressBar);
        }

        /**
         * Set progress bar.
         */
        public void setValue(int step, int total, int stage, String name) {

            valueLabel.setText(name);
            // Because step < total here, total is greater than step, so a nonnegative step means
            // the division never sees zero.
            if (step < total) {

                // Integer scaling: step 25 of 200 with maximum 100 gives 25 * 100 / 200 = 12 after
                // truncation. Unlike the dialog's status bar, the current step is not counted.
                progressBar.setValue(step * progressBar.getMaximum() / total);

            } else {

                // Once step reaches total, stage 1 gets a completion message and the bar empties;
                // stage 0 keeps its stage label.
                if (stage == 1) {
                    valueLabel.setText("Creating receiver gather has been completed");
                }
                progressBar.setValue(0);
            }
        }
    }

    /**
     * Action panel for a form
     */
    class ActionPanel extends JPanel {

        // Swing objects
        private JButton stopButton;
        private JButton closeButton;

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
            int row = 0;

            closeButton = new JButton("Close");
            closeButton.setMnemonic('C');

            // The single Close button sits in column 0 with a 10-pixel left inset.
            c.gridx = row++;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            c.insets = new Insets(0, 10, 0, 0);
            layout.setConstraints(closeButton, c);
            add(closeButton);
        }

        /**
         * Get close button
         */
        public JButton getCloseButton() {

            return closeButton;
        }
    }

    /**
     * Run task.
     */
    class RunTask extends Thread {

        /**
         * Construct a RunTask.
         */
        public RunTask() {

        }

        /**
         * Run the gather in the background.
         */
        public void run() {

            // Kept for the whole run: closing the window clears the panel's frame while the gather
            // goes on.
            GatherProgressDialog frame = GatherProgressPanel.this.frame;
            try {

                // Run app
                int status = app.run(parms);
                // A nonzero status is logged and shown as termination; the frame stays open for
                // the user to close.
                if (status != 0) {
                    String msg = "Creating Receiver-Gather has been terminated.";
                    MsgLog.appWrite(msg);
                    JOptionPane.showMessageDialog(frame, msg,
                            "Error", JOptionPane.ERROR_MESSAGE);


                } else {
                    // showMessageDialog blocks until dismissed, so the parent is notified and the
                    // frame disposed only after the user closes the message.
                    String msg = "Creating Receiver-Gather has been completed.";
                    JOptionPane.showMessageDialog(frame, msg,
                            "Info", JOptionPane.INFORMATION_MESSAGE);

                    // Property change
                    frame.parent.finished();

                    // This follows frame.parent.finished(); dispose() reaches this panel's
                    // dispose(), which releases the panel's references.
                    frame.dispose();
                }

            } catch (Exception e) {

                // An exception logs its message and leaves the frame open; finished() is not
                // called.
                com.torvatec.util.MsgLog.appWrite(e.getMessage());
                JOptionPane.showMessageDialog(frame, e.getMessage(),
                        "Error", JOptionPane.ERROR_MESSAGE);

            }
        }
    }
}
