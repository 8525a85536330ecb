/*
 * Shows extraction progress as a label above a bar and runs the extraction on its own thread. The
 * constructor builds the widgets and an Extract instance, and registers this panel as that
 * instance's iteration listener. start launches RunTask, which calls extract2D or extract3D
 * according to type. Each callback from Extract arrives at iterationComplete, which updates the
 * bar. When the run ends, the worker shows a message and disposes the owning dialog; the Close
 * button disposes it at any time.
 */
package com.torvatec.segyheaderviewer;

import com.torvatec.util.Debug;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

class ProgressPanel extends JPanel implements Extract.IterationListener {

    private Extract app;
    private ExtractParms parms;
    private JDialog frame;

    private ProgressBar progressBarA;
    private ActionPanel actionPanel;

    private RunTask runTask;
    private int type;
    private int runCount = 0;
    /**
     * True until the first callback, which fixes reportInterval from that call's total.
     */
    private boolean first = true;
    private int reportInterval;

    public
    ProgressPanel(JDialog frame, ExtractParms parms, int type) {
        super();
        this.type = type;
        init(frame, parms);
        app = new Extract("Extracting");
        app.addIterationListener(this);

    }

    public
    void dispose() {
        // Disposes the extractor before the references are dropped. Afterwards the panel holds no
        // extractor, widgets or thread.
        if (app != null) {
            app.dispose();
        }
        app = null;
        frame = null;
        parms = null;
        progressBarA = null;
        actionPanel = null;
        runTask = null;
    }

    public
    void iterationComplete(int current, int total, int kind) {

        String name;
        // kind 1 labels progress by trace; any other kind labels it by shot.
        if (kind == 1) {
            name = "Extracting trace ";
        } else {
            name = "Extracting shot ";
        }

        // Determine the report interval from the total count.
        if (first) {
            first = false;
            // Only the first call's total counts. A first total of 20000 gives 500, 1000 gives 50
            // and 200 gives 1, and later totals never change it.
            if (total > 10000) {
                reportInterval = 500;
            } else if (total > 500) {
                reportInterval = 50;
            } else {
                reportInterval = 1;
            }
        }

        // Always count.
        ++runCount;

        // Always update the progress bar.
        progressBarA.setValue(current, total, kind, name);

        // Reset the counter after each interval and at the end.
        if (runCount == reportInterval || current == total) {
            runCount = 0;
        }
    }

    private
    void init(JDialog frame, ExtractParms parms) {

        this.frame = frame;
        this.parms = parms;

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(layout);

        int row = 0;

        progressBarA = new ProgressBar(100, "Extracting ...");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(progressBarA, c);
        add(progressBarA);

        actionPanel = new ActionPanel();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(10, 10, 10, 10);
        layout.setConstraints(actionPanel, c);
        add(actionPanel);


        ActionListener l = new ActionListener() {
    		public
            void actionPerformed(ActionEvent e) {
    			closeWindow();
    		}
    	};
        JButton closeButton = actionPanel.getCloseButton();
        closeButton.addActionListener(l);

    }

    public
    void closeWindow() {

        // Hiding before disposing removes the dialog from view at once. For a ProgressDialog,
        // dispose also disposes this panel and its extractor.
        frame.setVisible(false);
        frame.dispose();
    }

    // Call from parent to start.
    public
    void start() {
        // Each call creates and starts a new worker thread.
        runTask = new RunTask();
        runTask.start();
    }

    class RunTask extends Thread {

        public RunTask() {
        }

        public
        void run() {
            try {
                // Waits one second before the extraction begins.
                sleep(1000);

                if (type == 2) {
                    app.extract2D(parms);
                } else {
                    app.extract3D(parms);
                }

                String msg = "Extracting has been completed.\n\n";
                // showMessageDialog blocks this thread until the user dismisses the message, so
                // the dialog is disposed only after that.
                JOptionPane.showMessageDialog(frame, msg, "Info",
                    JOptionPane.INFORMATION_MESSAGE);
                frame.dispose(); // since we're done.

            } catch (Exception e) {
                // On failure the error is logged and shown, and the dialog stays open for the user
                // to close with its Close button.
                Debug.printStackTrace(e);
                JOptionPane.showMessageDialog(frame, e.getMessage(), "Error",
                    JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    class ActionPanel extends JPanel {

        private JButton stopButton;
        private JButton closeButton;

        public
        ActionPanel() {
            super();
            init();
        }

        private
        void init() {

            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            setLayout(layout);

            int row = 0;

            closeButton = new JButton("Close");
            closeButton.setMnemonic('C');
            // Here row++ advances the column, so the button sits in column 0 of a single row.
            c.gridx = row++;
            c.gridy = 0;
            c.weightx    = 0;
            c.weighty    = 0;
            c.fill       = GridBagConstraints.NONE;
            c.anchor     = GridBagConstraints.EAST;
            c.insets     = new Insets(0, 10, 0, 0);
            layout.setConstraints(closeButton, c);
            add(closeButton);
        }

        public
        JButton getCloseButton() {
            return closeButton;
        }
    }

    /**
     * A text label above a JProgressBar whose range runs from 0 to the given maximum.
     */
    class ProgressBar extends JPanel {
        private JProgressBar progressBar;
        private JLabel valueLabel;

        public
        ProgressBar(int max, String name) {
            super();
            init(max, name);
        }

        private
        void init(int max, String name) {

            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            setLayout(layout);

            int row = 0;

            valueLabel = new JLabel(name);
            c.gridx      = 0;
            c.gridy      = row++;
            c.weightx    = 1;
            c.weighty    = 0;
            c.fill       = GridBagConstraints.HORIZONTAL;
            c.anchor     = GridBagConstraints.CENTER;
            c.insets     = new Insets(0, 0, 0, 0);
            layout.setConstraints(valueLabel, c);
            add(valueLabel);

            progressBar = new JProgressBar();
            progressBar.setMinimum(0);
            progressBar.setMaximum(max);
            c.gridx      = 0;
            c.gridy      = row++;
            c.weightx    = 1;
            c.weighty    = 0;
            c.fill       = GridBagConstraints.HORIZONTAL;
            c.anchor     = GridBagConstraints.CENTER;
            c.insets     = new Insets(10, 0, 0, 0);
            layout.setConstraints(progressBar, c);
            add(progressBar);
        }

        public
        void setValue(int value, int total, int kind, String name) {

            valueLabel.setText(name + Integer.toString(value) +
                               " of " + total + " ...");

            if (value < total) {
                // Scales the count to the bar's range: with a maximum of 100, item 250 of 1000
                // gives 25.
                progressBar.setValue(value * progressBar.getMaximum() / total);
            } else {
                // Once value reaches total the bar is emptied. Only kind 2 also replaces the label
                // with a completion message, so kind 1 keeps showing the final count.
                if (kind == 2) {
                    valueLabel.setText("Extracting has been completed");
                }
                progressBar.setValue(0);
            }
        }
    }
}
