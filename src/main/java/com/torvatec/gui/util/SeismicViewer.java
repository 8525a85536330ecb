/*
 * A Swing frame that lets a user open one or two SEG-Y files, show one slice at a time in inline,
 * crossline or time-slice orientation, zoom, change amplitude, step through slices and run a timed
 * slide show. SeismicController holds the loaded files, the current file, the orientation and the
 * slice index. Setup, orientation changes and file switches each build a new cgSeismicPipeline on
 * the controller's memory reader, wrap it in a cgSeismicView and cgSeismicPlot, and swap that plot
 * into topPanel. The controller's slow work runs on worker threads, which post control updates to
 * the event thread. Display attributes for the file are loaded when a plot is built and offered
 * for saving before it is replaced or the last file is closed.
 */
package com.torvatec.gui.util;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.util.BackgroundPanel;
import com.torvatec.util.Preferences;
import com.torvatec.util.SEGYInfoGenerator;
import com.torvatec.util.SEGYTransposer;
import com.quavilio.jgeo.seismic.editor.cgSeismicEditor;
import com.quavilio.jgeo.seismic.pipeline.cgPipeline;
import com.quavilio.jgeo.seismic.pipeline.cgSeismicPipeline;
import com.quavilio.jgeo.seismic.pipeline.cgTraceAGC;
import com.quavilio.jgeo.seismic.pipeline.cgTraceNormalization;
import com.quavilio.jgeo.seismic.pipeline.cgTraceRasterizer;
import com.quavilio.jgeo.seismic.view.cgSeismicPlot;
import com.quavilio.jgeo.seismic.view.cgSeismicTransformation;
import com.quavilio.jgeo.seismic.view.cgSeismicView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The frame is its own slide-show Runnable, slider ChangeListener, go-to field KeyListener,
 * progress listener for transposing and SEG-Y scanning, and pointer coordinate listener for the
 * rubber view.
 */
public class SeismicViewer extends JFrame
   implements
   Runnable,
   ChangeListener,
   KeyListener,
   SEGYTransposer.TransposeListener,
   SEGYInfoGenerator.SEGYInfoGeneratorListener,
   SeismicRubberView.CoordinateListener {
    private final static String TITLE = "TorvaTec 3D Seismic Viewer";

    /**
     * The two factors are reciprocals, so one zoom in followed by one zoom out gives 1.25 * 0.8 =
     * 1.0 and restores the scale.
     */
    private final static double ZOOMIN_FACTOR = 1.25;
    private final static double ZOOMOUT_FACTOR = 0.8;
    /**
     * moveSlice multiplies these signs by step, so BACKWARD with step 4 moves the slice index by
     * -4.
     */
    private final static int BACKWARD = -1;
    private final static int FORWARD = 1;

    private JPanel topPanel;
    private StatusBar statusBar;

    private cgSeismicPlot seismicPlot;
    private cgSeismicView seismicView;
    private cgPipeline pipeline;
    /**
     * Holds the attributes loaded by readParameters for the plot on screen. saveParameters resets
     * it to null on every path past its own null check, so each plot's attributes are offered for
     * saving at most once.
     */
    private SeismicViewerParameters parameters = null;

    private SeismicController seismicController;
    /**
     * Set by prev, next and the two fast buttons; the slide show reads it on every tick through
     * moveSlice.
     */
    private int direction = FORWARD;
    /**
     * Slices moved per step. prev and next reset it to 1, and each fast button press doubles it.
     */
    private int step = 1;

    /**
     * The slide-show thread. run keeps looping only while this field still refers to the running
     * thread, so a newer thread stored here makes an older one stop.
     */
    private volatile Thread sliceDisplayer;
    /**
     * True while a slide show runs. It is volatile because the slide-show thread reads it in its
     * loop while the event thread sets and clears it.
     */
    private volatile boolean showing = false;
    /**
     * True while an orientation change or file switch is in progress, so that stopShow leaves the
     * view and file controls for that worker's restore step.
     */
    private boolean transposing = false;
    /**
     * When true, moveSlice scrolls the plot's horizontal scroll bar back to 0 on every step. The
     * two View menu radio items set and clear it.
     */
    private boolean barAtStart = false;

    private ActionListener actionListener;
    private JMenuItem closeFirst;
    private JMenuItem closeSecond;
    private JCheckBox showSecond;
    private IconButton inline;
    private IconButton crossline;
    private IconButton timeslice;
    private IconButton zoomIn;
    private IconButton zoomOut;
    private IconButton fitIn;
    private IconButton zoomInX;
    private IconButton zoomOutX;
    private IconButton zoomInY;
    private IconButton zoomOutY;
    private IconButton prev;
    private IconButton next;
    private IconButton fastBackward;
    private IconButton fastForward;
    private IconButton stop;
    private IconButton ampDown;
    private IconButton ampUp;

    private JTextField goTo;
    private JSlider slider;
    private JLabel sliderPos;

    private ImageIcon torvatecIcon;

    /**
     * Placeholder panel shown in topPanel while no plot exists. setup swaps it out and closeFile
     * puts it back.
     */
    private BackgroundPanel bkpanel;

    private JLabel speedLabel;

    public SeismicViewer() {
        super(TITLE);

        // The controller is created and its listeners are registered before anything else, because
        // later steps and the window-closing handler use it.
        seismicController = new SeismicController();
        seismicController.setTransposeListener(this);
        seismicController.setSegyInfoListener(this);

        torvatecIcon = Preferences.getResourceImageIcon("images/tomo.gif");

        setIconImage(torvatecIcon.getImage());

        String msg = "Failed to load preferences.";
        // Without preferences the viewer cannot continue, so a load failure shows the message and
        // ends the process with status 1.
        try {
            Preferences.load();
        }
        catch (Exception ex) {
            JOptionPane.showMessageDialog(null, msg + "\n" + ex.getMessage(),
               "Error", JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }

        bkpanel = new BackgroundPanel(1200, 800);
        topPanel = new JPanel();

        topPanel.setBorder(BorderFactory.createEtchedBorder(
           EtchedBorder.LOWERED));

        topPanel.setLayout(new BorderLayout());

        statusBar = new StatusBar();
        statusBar.setText(TITLE);
        getContentPane().add(topPanel, BorderLayout.CENTER);
        getContentPane().add(statusBar, BorderLayout.SOUTH);
        topPanel.add(bkpanel, BorderLayout.CENTER);

        // One listener serves every menu item and toolbar button and dispatches on the action
        // command. It must be assigned before createMenuAndToolbar runs, because that method
        // registers this field on each control.
        actionListener =
           new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String command = e.getActionCommand();
                if (command == null) {
                    return;
                }

                // Opening runs on its own thread because openFiles and setup use
                // SwingUtilities.invokeAndWait, which cannot be called from the event thread.
                if (command.equals("open")) {
                    new Thread() {
                        public void run() {
                            openFiles();
                        }
                    }.start();
                }

                // This test is separate from the else-if chain that follows; "closeFirst" matches
                // none of the later commands.
                if (command.equals("closeFirst")) {
                    closeFile(1);
                }

                if (command.equals("closeSecond")) {
                    closeFile(2);
                }
                else if (command.equals("inline")) {
                    setViewOrientation(0);
                }
                else if (command.equals("crossline")) {
                    setViewOrientation(1);
                }
                else if (command.equals("timeslice")) {
                    setViewOrientation(2);
                }
                else if (command.equals("zoomIn")) {
                    zoom(ZOOMIN_FACTOR, ZOOMIN_FACTOR);
                }
                else if (command.equals("zoomOut")) {
                    zoom(ZOOMOUT_FACTOR, ZOOMOUT_FACTOR);
                }
                else if (command.equals("fitIn")) {
                    fitScreen();
                }
                else if (command.equals("zoomInX")) {
                    zoom(ZOOMIN_FACTOR, 1.);
                }
                else if (command.equals("zoomOutX")) {
                    zoom(ZOOMOUT_FACTOR, 1.);
                }
                else if (command.equals("zoomInY")) {
                    zoom(1., ZOOMIN_FACTOR);
                }
                else if (command.equals("zoomOutY")) {
                    zoom(1., ZOOMOUT_FACTOR);
                }
                else if (command.equals("ampUp")) {
                    amplitudeChange(2.0f);
                }
                else if (command.equals("ampDown")) {
                    amplitudeChange(0.5f);
                }
                else if (command.equals("prev")) {
                    // Single steps always use a step of 1, which drops any speed left over from a
                    // fast show.
                    direction = BACKWARD;
                    step = 1;
                    moveSlice();
                }
                else if (command.equals("next")) {
                    direction = FORWARD;
                    step = 1;
                    moveSlice();
                }
                else if (command.equals("barAtStart")) {
                    barAtStart = true;
                }
                else if (command.equals("barAtCurrent")) {
                    barAtStart = false;
                }
                else if (command.equals("fastBackward")) {
                    fastBackwardShow();
                }
                else if (command.equals("fastForward")) {
                    fastForwardShow();
                }
                else if (command.equals("stop")) {
                    stopShow();
                }
                else if (command.equals("exit")) {
                    seismicController.close();
                    setVisible(false);
                    dispose();
                }
            }
        };

        // Builds every control with actionListener attached and leaves all of them disabled until
        // a file is loaded.
        createMenuAndToolbar();

        addWindowListener(
           new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                if (seismicController != null) {
                    seismicController.close();
                }

                setVisible(false);
                dispose();
            }
        });
    }

    /**
     * A negative batch means no batch count is known, so only the text is shown and progress is 0.
     * For example, batch 3 of 12 shows "processing 3 of 12 batches." with progress 0.25.
     */
    public void updateTransposeProgress(String transpose, int batch,
       int numBatches) {
        String message = transpose;
        float pos = 0;

        if (batch >= 0) {
            message += " processing " + batch + " of " + numBatches +
               " batches.";
            pos = (float)batch / (float)numBatches;
        }

        statusBar.setText(message);
        statusBar.setProgressValue(pos);
        statusBar.doRefresh();
    }

    /**
     * A batch of -1 signals that scanning has finished and resets progress to 0. Otherwise, for
     * example, batch 5 of 20 gives progress 0.25.
     */
    public void updateInfoScanProgress(int batch, int numBatches) {
        float progress = 0.0f;
        String msg = "  SEGY scanning has been completed.";

        if (batch != -1) {
            progress = (float)batch / (float)numBatches;
            msg = "  Scanning SEGY: " + batch + " of " + numBatches +
               " slices...";
        }

        statusBar.setText(msg);
        statusBar.setProgressValue(progress);
        statusBar.doRefresh();
    }

    /**
     * Converts a pointer position on the plot into model coordinates for the status bar. A
     * negative x restores the plain title.
     */
    public void updateCoords(int x, int y) {
        String message = TITLE;

        if (x < 0) {
            statusBar.setText(message);

            return;
        }

        // With no view yet, p stays null and the status bar shows only the title.
        Point2D.Double p = (seismicView == null) ? null : seismicView.screenToModel(x, y);
        // In a time slice (orientation 2) the model x and y are the inline and crossline numbers.
        // Each is rounded to the nearest integer by adding 0.5 and truncating, so 41.6 gives 42.
        if (seismicController.getDisplayOrientation() == 2) {
            if (p != null) {
                message = "Inline: " + (int)(p.x + 0.5) + "          Crossline: " +
                    (int)(p.y + 0.5);
            }
        }
        else {
            if (p != null) {
                // Trace numbers are rounded the same way, and time is rounded to hundredths:
                // 1.23456 becomes 123.456 + 0.5, truncated to 123, divided to 1.23 seconds.
                message = "Trace No.: " + (int)(p.x + 0.5) + "       Time: " +
                    ((int)(p.y * 100. + 0.5)) / 100. + " seconds";
            }
        }

        statusBar.setText(message);
    }

    /**
     * The slider is 1-based and the controller is 0-based. showSlice also calls slider.setValue,
     * so slice moves made by buttons, the go-to field or the slide show reach this method too, and
     * the enabling below runs after each of them.
     */
    public void stateChanged(ChangeEvent e) {
        JSlider source = (JSlider)e.getSource();
        int slice = source.getValue() - 1;
        showSlice(slice);

        int max = seismicController.getNumSlices();
        // The enabling here follows the new position. Ends disable their own direction and, while
        // no slide show is running, enable the other; middle positions enable all four only while
        // no slide show is running.
        if (slice == 0) {
            prev.setEnabled(false);
            fastBackward.setEnabled(false);
            if (!showing && slice < max - 1) {
                next.setEnabled(true);
                fastForward.setEnabled(true);
            }
        }
        else if (slice >= max - 1) {
            next.setEnabled(false);
            fastForward.setEnabled(false);
            if (!showing) {
                prev.setEnabled(true);
                fastBackward.setEnabled(true);
            }
        }
        else if (!showing) {
            prev.setEnabled(true);
            fastBackward.setEnabled(true);
            next.setEnabled(true);
            fastForward.setEnabled(true);
        }
    }

    /**
     * Drops every typed character that is neither a digit nor a control character. Backspace and
     * delete still pass, so the go-to field accepts only digits.
     */
    public void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        if (!Character.isDigit(c) && !Character.isISOControl(c)) {
            e.consume();
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    /**
     * Filters at key-press level as well. Digits, arrows, backspace and delete pass through, and
     * Enter triggers the jump without being consumed.
     */
    public void keyPressed(KeyEvent e) {
        int keyCode = e.getKeyCode();

        switch (keyCode) {
            case KeyEvent.VK_BACK_SPACE:
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_0:
            case KeyEvent.VK_1:
            case KeyEvent.VK_2:
            case KeyEvent.VK_3:
            case KeyEvent.VK_4:
            case KeyEvent.VK_5:
            case KeyEvent.VK_6:
            case KeyEvent.VK_7:
            case KeyEvent.VK_8:
            case KeyEvent.VK_9:
            case KeyEvent.VK_DELETE:
            case KeyEvent.VK_KP_LEFT:
            case KeyEvent.VK_KP_RIGHT:
                break;

            case KeyEvent.VK_ENTER:
                doGoTo();

                return;

            default:

                e.consume(); // Only digits and editing keys are accepted.
        }
    }

    /**
     * Jumps to the slice typed in the go-to field, which is 1-based. An empty field fails parsing
     * and shows the number message.
     */
    private void doGoTo() {
        int slice;
        try {
            slice = Integer.parseInt(goTo.getText());
        }
        catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(this, "Slice index must be a number.");

            return;
        }

        // Values above the slice count are rejected. With 50 slices, "51" is refused and "50"
        // becomes index 49, the last slice.
        if (slice > seismicController.getNumSlices()) {
            JOptionPane.showMessageDialog(this,
               "Slice index greater than " + seismicController.getNumSlices());

            return;
        }

        if (slice == 0) {
            JOptionPane.showMessageDialog(this, "Slice index starts from 1.");

            return;
        }

        // The field is 1-based, so the value is converted to the controller's 0-based index before
        // showing.
        slice--;
        showSlice(slice);

        // The end branches here do not test showing because goTo is disabled during a slide show,
        // so this method only runs when no show is active.
        int max = seismicController.getNumSlices();
        if (slice == 0) {
            prev.setEnabled(false);
            fastBackward.setEnabled(false);
            next.setEnabled(true);
            fastForward.setEnabled(true);
        }
        else if (slice >= max - 1) {
            prev.setEnabled(true);
            fastBackward.setEnabled(true);
            next.setEnabled(false);
            fastForward.setEnabled(false);
        }
        else if (!showing) {
            prev.setEnabled(true);
            fastBackward.setEnabled(true);
            next.setEnabled(true);
            fastForward.setEnabled(true);
        }
    }

    /**
     * Only 1 and 2 name a file, and any other value is ignored.
     */
    private void closeFile(int which) {
        if ((which != 1) && (which != 2)) {
            return;
        }

        // The controller drops the file. A nonzero result leads below to selecting the other file
        // through the showSecond check box.
        int avail = seismicController.removeSegy(which);

        if (which == 1) {
            closeFirst.setEnabled(false);
            if (avail != 0) {
                // Changing the check box fires its item listener, which starts a SwitchFileThread
                // to make the second file current. Clearing it in the else branch switches back to
                // the first file the same way.
                showSecond.setSelected(true);
            }
        }
        else {
            closeSecond.setEnabled(false);
            if (avail != 0) {
                showSecond.setSelected(false);
            }
        }

        // At most one file remains after a close, so comparing files is no longer possible.
        showSecond.setEnabled(false);

        // With nothing loaded, every control is reset to its startup state and the plot is
        // replaced by the background panel.
        if (seismicController.isNoFileAvailable()) {
            inline.setEnabled(false);
            crossline.setEnabled(false);
            timeslice.setEnabled(false);
            zoomIn.setEnabled(false);
            zoomOut.setEnabled(false);
            fitIn.setEnabled(false);
            zoomInX.setEnabled(false);
            zoomOutX.setEnabled(false);
            zoomInY.setEnabled(false);
            zoomOutY.setEnabled(false);
            ampDown.setEnabled(false);
            ampUp.setEnabled(false);
            prev.setEnabled(false);
            next.setEnabled(false);
            fastBackward.setEnabled(false);
            fastForward.setEnabled(false);
            stop.setEnabled(false);
            slider.setEnabled(false);
            slider.setValue(0);
            goTo.setEnabled(false);
            goTo.setText("");
            sliderPos.setText("");

            topPanel.remove(seismicPlot);
            topPanel.add(bkpanel);
            topPanel.repaint();

            setTitle(TITLE);

            // Gives the user a chance to save the closed plot's display attributes. saveParameters
            // does nothing if none were loaded.
            saveParameters();
        }
        else {
            // With a file still loaded, the viewer goes back to inline orientation.
            // OrientationThread does nothing if inline is already the current orientation.
            setViewOrientation(0);
        }
    }

    /**
     * Runs off the event dispatch thread, started from the "open" command. The viewer's controls
     * and plot are set on the event thread.
     */
    private void openFiles() {
        SeismicComparisonFileChooser chooser =
           new SeismicComparisonFileChooser(this, seismicController);

        // A cancelled or invalid choice disposes the chooser and shows the chooser's reason, if it
        // gives one.
        if (!chooser.isOK()) {
            chooser.dispose();

            String reason = chooser.getReason();

            if (reason != null) {
                JOptionPane.showMessageDialog(this, reason);
            }

            return;
        }

        String fileName1 = chooser.getFirstFileName();
        String fileName2 = chooser.getSecondFileName();
        chooser.dispose();

        try {
            // setup replaces the plot and sets orientation to inline. The control states below
            // match that: inline disabled, slice 1 of N, and only forward navigation enabled.
            if (!setup(fileName1, fileName2)) {
                return;
            }

            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    inline.setEnabled(false);
                    crossline.setEnabled(true);
                    timeslice.setEnabled(true);
                    zoomIn.setEnabled(true);
                    zoomOut.setEnabled(true);
                    fitIn.setEnabled(true);
                    zoomInX.setEnabled(true);
                    zoomOutX.setEnabled(true);
                    zoomInY.setEnabled(true);
                    zoomOutY.setEnabled(true);
                    ampDown.setEnabled(true);
                    ampUp.setEnabled(true);
                    prev.setEnabled(false);
                    next.setEnabled(true);
                    fastBackward.setEnabled(false);
                    fastForward.setEnabled(true);
                    // The minimum and value are set before the maximum. setValue(1) also reaches
                    // stateChanged, which shows index 0.
                    slider.setMinimum(1);
                    slider.setValue(1);
                    slider.setMaximum(seismicController.getNumSlices());
                    goTo.setText("1");
                    sliderPos.setText(" of " + seismicController.getNumSlices() +
                       " slices");
                    goTo.setEnabled(true);
                    slider.setEnabled(true);
                }
            });
        }
        catch (Exception e) {
            // Failures from setup or from invokeAndWait are printed and shown in a dialog from
            // this worker thread.
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, e);

            return;
        }
    }

    /**
     * Starts the transpose on an OrientationThread, then sleeps one second on the calling thread.
     * An interruption of that sleep is only printed.
     */
    private void setViewOrientation(int orientation) {
        Thread thread = new OrientationThread(orientation);

        try {
            thread.start();
            Thread.sleep(1000);
        }
        catch (Exception ite) {
            ite.printStackTrace(System.err);
        }
    }

    /**
     * Changes the display orientation (0 inline, 1 crossline, 2 time slice) off the event thread,
     * then rebuilds the plot on the event thread.
     */
    class OrientationThread extends Thread {
        int orientation;

        public OrientationThread(int orientation) {
            this.orientation = orientation;
        }

        public void run() {
            if (seismicController == null) {
                return;
            }

            // Asking for the orientation already shown does nothing, so no transpose or rebuild
            // happens.
            int current = seismicController.getDisplayOrientation();

            if (orientation == current) {
                return;
            }

            // Only the transpose runs on this thread. The controls, the dialogs and the new
            // pipeline, view and plot are handled on the event thread, which zooms and moves slices
            // on them.
            final boolean[] enabled = new boolean[4];
            final boolean orientationSet;
            try {
                // Both runnables posted by this thread go to the same event queue and run in
                // posting order. So the states saved here are always written before the restore
                // runnable below reads them.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        enabled[0] = showSecond.isEnabled();
                        enabled[1] = inline.isEnabled();
                        enabled[2] = crossline.isEnabled();
                        enabled[3] = timeslice.isEnabled();

                        showSecond.setEnabled(false);
                        inline.setEnabled(false);
                        crossline.setEnabled(false);
                        timeslice.setEnabled(false);
                        transposing = true;
                    }
                });

                // The controller's transpose runs on this worker thread. Its progress reaches the
                // status bar through updateTransposeProgress.
                orientationSet = seismicController.setDisplayOrientation(orientation);
            }
            catch (final Exception e) {
                e.printStackTrace();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(SeismicViewer.this, e);
                    }
                });

                return;
            }

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        transposing = false;

                        // During a slide show the saved states are not restored. stopShow
                        // re-enables these controls when the show ends.
                        if (!showing) {
                            showSecond.setEnabled(enabled[0]);
                            inline.setEnabled(enabled[1]);
                            crossline.setEnabled(enabled[2]);
                            timeslice.setEnabled(enabled[3]);
                        }

                        // A false result from the controller means no new orientation was set, so
                        // the current plot is kept.
                        if (!orientationSet) {
                            return;
                        }

                        // Offers to save the outgoing plot's attributes. This must happen before
                        // the pipeline and view fields are replaced, because saveParameters reads
                        // them.
                        saveParameters();

                        // The time-slice plot uses the six-argument constructor and its own
                        // titles. Its sample axes show whole inline and crossline numbers, with no
                        // fraction digits.
                        if (orientation == 2) {
                            pipeline =
                               new cgSeismicPipeline(seismicController.getMemoryReader());
                            pipeline.setName("Display Control");

                            cgTraceAGC agcProcess = new cgTraceAGC();
                            pipeline.setTraceAGC(agcProcess);
                            topPanel.remove(seismicPlot);
                            seismicView = new cgSeismicView(pipeline);

                            seismicPlot = new cgSeismicPlot(seismicView, 5, 5, 0, 0, 0);
                            // readParameters must follow creation of the plot because it reads the
                            // new pipeline's stages and the view's transformation.
                            readParameters();
                            seismicPlot.setTitle("Time Slice View");
                            seismicPlot.setTopLabel("Inline");
                            seismicPlot.setLeftLabel("Crossline");

                            NumberFormat numberformat = NumberFormat.getInstance();
                            numberformat.setMaximumFractionDigits(0);

                            seismicPlot.setSampleAxesNumberFormat(numberformat);
                            seismicPlot.updateMiscAnnotation();
                            seismicPlot.updateSampleAxes();

                            SeismicRubberView rubber =
                               new SeismicRubberView(seismicPlot);

                            // The rubber view forwards pointer positions to updateCoords through
                            // the coordinate listener added next.
                            rubber.setCacheMode(3);
                            seismicView.add(rubber);
                            rubber.addCoordinateListener(SeismicViewer.this);
                            topPanel.add(seismicPlot);
                            topPanel.invalidate();
                            topPanel.validate();
                            topPanel.repaint();
                        }
                        else {
                            pipeline =
                               new cgSeismicPipeline(seismicController.getMemoryReader());
                            pipeline.setName("Display Control");

                            cgTraceAGC agcProcess = new cgTraceAGC();
                            pipeline.setTraceAGC(agcProcess);

                            if (seismicPlot != null) {
                                topPanel.remove(seismicPlot);
                            }

                            seismicView = new cgSeismicView(pipeline);

                            seismicPlot = new cgSeismicPlot(seismicView, 5, 5, 0);
                            // The other orientations share this branch and differ only in what the
                            // controller supplies.
                            readParameters();

                            SeismicRubberView rubber =
                               new SeismicRubberView(seismicPlot);

                            rubber.setCacheMode(3);
                            seismicView.add(rubber);
                            rubber.addCoordinateListener(SeismicViewer.this);
                            topPanel.add(seismicPlot);
                            topPanel.invalidate();
                            topPanel.validate();
                            topPanel.repaint();
                        }

                        // A new orientation starts again at slice 1 of the controller's new slice
                        // count.
                        slider.setMinimum(1);
                        slider.setValue(1);
                        slider.setMaximum(seismicController.getNumSlices());
                        goTo.setText("1");
                        sliderPos.setText(" of " + seismicController.getNumSlices() +
                           " slices");
                        setTitle(TITLE + " -- " + seismicController.getSEGYDisplay() +
                           " -- " + seismicController.getDisplayOrientationName());
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        JOptionPane.showMessageDialog(SeismicViewer.this, e);

                        return;
                    }

                    // The new plot starts at the first slice, so only forward navigation is
                    // enabled. The button for the orientation now shown is disabled below.
                    fitIn.setEnabled(true);
                    prev.setEnabled(false);
                    next.setEnabled(true);
                    fastBackward.setEnabled(false);
                    fastForward.setEnabled(true);

                    if (showing) {
                        return;
                    }

                    if (orientation == 0) {
                        inline.setEnabled(false);
                        crossline.setEnabled(true);
                        timeslice.setEnabled(true);
                    }
                    else if (orientation == 1) {
                        inline.setEnabled(true);
                        crossline.setEnabled(false);
                        timeslice.setEnabled(true);
                    }
                    else {
                        inline.setEnabled(true);
                        crossline.setEnabled(true);
                        timeslice.setEnabled(false);
                    }
                }
            });
        }
    }

    /**
     * Starts the file switch on a worker thread without waiting for it. The item listener of the
     * showSecond check box calls this.
     */
    private void setCurrentSegy(int which) {
        Thread thread = new SwitchFileThread(which);

        try {
            thread.start();
        }
        catch (Exception ite) {
            ite.printStackTrace(System.err);
        }
    }

    /**
     * Makes the first or second file current (SeismicController.FIRST or SECOND), then rebuilds
     * the plot on the event thread with that file's attributes.
     */
    class SwitchFileThread extends Thread {
        int which;

        public SwitchFileThread(int which) {
            this.which = which;
        }

        public void run() {
            if (seismicController == null) {
                return;
            }

            // As in the orientation change, only the file switch runs on this thread.
            final boolean[] enabled = new boolean[4];
            final boolean fileSet;
            try {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        enabled[0] = showSecond.isEnabled();
                        enabled[1] = inline.isEnabled();
                        enabled[2] = crossline.isEnabled();
                        enabled[3] = timeslice.isEnabled();

                        showSecond.setEnabled(false);
                        inline.setEnabled(false);
                        crossline.setEnabled(false);
                        timeslice.setEnabled(false);
                        transposing = true;
                    }
                });

                // The controller's switch runs on this worker thread. A false result keeps the
                // current plot.
                fileSet = seismicController.setCurrentSegy(which);
            }
            catch (final Exception e) {
                e.printStackTrace();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(SeismicViewer.this, e);
                    }
                });

                return;
            }

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        transposing = false;

                        if (!showing) {
                            showSecond.setEnabled(enabled[0]);
                            inline.setEnabled(enabled[1]);
                            crossline.setEnabled(enabled[2]);
                            timeslice.setEnabled(enabled[3]);
                        }

                        if (!fileSet) {
                            return;
                        }

                        // The outgoing plot's attributes are offered for saving before the
                        // pipeline and view fields are overwritten.
                        saveParameters();

                        if (seismicPlot != null) {
                            topPanel.remove(seismicPlot);
                        }

                        pipeline =
                           new cgSeismicPipeline(seismicController.getMemoryReader());
                        pipeline.setName("Display Control");

                        cgTraceAGC agcProcess = new cgTraceAGC();
                        pipeline.setTraceAGC(agcProcess);


                        seismicView = new cgSeismicView(pipeline);

                        // The annotation editor's owner window is cast to Frame to give it the
                        // viewer's icon. Any exception here is caught below and shown in a dialog.
                        cgSeismicEditor editor = seismicView.getAnnotationEditor();
                        ((Frame)editor.getOwner()).setIconImage(torvatecIcon.getImage());

                        seismicPlot = new cgSeismicPlot(seismicView, 5, 5, 0);
                        readParameters();

                        SeismicRubberView rubber = new SeismicRubberView(seismicPlot);

                        rubber.setCacheMode(3);
                        seismicView.add(rubber);
                        rubber.addCoordinateListener(SeismicViewer.this);
                        topPanel.add(seismicPlot);
                        topPanel.invalidate();
                        topPanel.validate();
                        topPanel.repaint();
                        setTitle(TITLE + " -- " + seismicController.getSEGYDisplay() +
                           " -- " + seismicController.getDisplayOrientationName());
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        JOptionPane.showMessageDialog(SeismicViewer.this, e);

                        return;
                    }
                }
            });

            return;
        }
    }

    /**
     * Moves to a 0-based slice index. The existing pipeline gets the controller's new reader, so
     * zoom, AGC and normalization settings carry over from slice to slice.
     */
    private boolean showSlice(int index) {
        if (seismicController == null) {
            return false;
        }

        try {
            // The controller decides whether the index is acceptable. A refusal leaves the
            // display, slider and field unchanged.
            if (!seismicController.setSliceIndex(index)) {
                return false;
            }

            pipeline.setSeismicReader(seismicController.getMemoryReader());

            // Notifying the main view's listeners makes the view redraw from the updated reader.
            seismicView.getMainView().notifyViewListeners();
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(this, e);

            return false;
        }

        // Slider and field show the 1-based slice number. When the value changes, setValue also
        // runs stateChanged.
        slider.setValue(index + 1);
        goTo.setText(String.valueOf(index + 1));
        sliderPos.setText(" of " + seismicController.getNumSlices() +
           " slices");

        return true;
    }

    /**
     * Returns false at either end without moving, which is how displayUpdater knows to stop a
     * slide show.
     */
    private boolean moveSlice() {
        if (seismicController == null) {
            return false;
        }

        int slice = seismicController.getSliceIndex();

        if ((direction == BACKWARD) &&
        (seismicController.getSliceIndex() == 0)) {
            return false;
        }

        int max = seismicController.getNumSlices();

        if ((direction == FORWARD) &&
        (seismicController.getSliceIndex() == max - 1)) {
            return false;
        }

        // Overshoot is clamped. For example, with 10 slices, index 7 forward by step 4 gives 11,
        // clamped to 9, which disables next and fastForward; index 2 backward by 4 gives -2,
        // clamped to 0.
        slice += direction * step;

        if (slice <= 0) {
            slice = 0;
            prev.setEnabled(false);
            fastBackward.setEnabled(false);
        }
        else if (slice >= max - 1) {
            slice = max - 1;
            next.setEnabled(false);
            fastForward.setEnabled(false);
        }
        else if (!showing) {
            prev.setEnabled(true);
            fastBackward.setEnabled(true);
            next.setEnabled(true);
            fastForward.setEnabled(true);
        }

        // With barAtStart set, each step scrolls the plot horizontally back to its start.
        if (barAtStart) {
            seismicPlot.getHorizontalScrollBar().setValue(0);
        }

        return showSlice(slice);
    }

    private void fitScreen() {
        // Scale the plot so that its full content fits the visible area.
        cgSeismicTransformation tr =
           (cgSeismicTransformation)seismicView.getTransformation();

        // Fitting is refused while the transformation rounds the trace scale. readParameters turns
        // that rounding off whenever a plot is built.
        if (tr.getTraceScaleRoundOff()) {
            JOptionPane.showMessageDialog(this,
               "FitScreen option only works when the 'Constant Trace Spacing' in Trace Interpolation is turned off.");

            return;
        }

        Dimension fullScrollable = null;
        Dimension plotSize = null;

        double northAnnHeight = 0;
        double southAnnHeight = 0;
        double westAnnWidth = 0;
        double eastAnnWidth = 0;
        double scrollBarHeight = 0;
        double scrollBarWidth = 0;
        fullScrollable = seismicPlot.getScrollableAmount();
        plotSize = seismicPlot.getSize();
        northAnnHeight = seismicPlot.getNorthAnnotationHeight();
        southAnnHeight = seismicPlot.getSouthAnnotationHeight();
        westAnnWidth = seismicPlot.getWestAnnotationWidth();
        eastAnnWidth = seismicPlot.getEastAnnotationWidth();

        if (seismicPlot.getHorizontalScrollBar() != null) {
            scrollBarHeight = seismicPlot.getHorizontalScrollBar().getHeight();
        }

        if (seismicPlot.getVerticalScrollBar() != null) {
            scrollBarWidth = seismicPlot.getVerticalScrollBar().getWidth();
        }

        // The space left after annotations and scroll bars is divided by the full scrollable
        // extent. For example, a width of 1000 minus west 80, east 20 and scroll bar 15 leaves
        // 885; with a scrollable width of 1770, xscale is 0.5.
        double xscale = (plotSize.getWidth() - westAnnWidth - eastAnnWidth -
           scrollBarWidth) / fullScrollable.width;
        double yscale = (plotSize.getHeight() - northAnnHeight -
           southAnnHeight - scrollBarHeight) / fullScrollable.height;

        seismicPlot.scaleTo(xscale, yscale);
        seismicPlot.repaint();
    }

    /**
     * Scales about the centre of the view. For an 800 by 600 view the fixed point is (400, 300),
     * and a factor of 1.0 leaves that axis unchanged.
     */
    private void zoom(double xscale, double yscale) {
        int x = seismicView.getSize().width / 2;
        int y = seismicView.getSize().height / 2;

        seismicPlot.scaleTo(x, y, xscale, yscale, true);
        seismicPlot.repaint();
    }

    /**
     * Scales the normalization stage of the current pipeline. ampUp doubles the scale and ampDown
     * halves it, so 1.0 becomes 2.0 and then 4.0, and one of each cancels out.
     */
    private void amplitudeChange(float scale) {
        cgTraceNormalization normProcess = (cgTraceNormalization)pipeline.getTraceNormalization();

        normProcess.setScale(normProcess.getScale() * scale);

        // Listeners are notified so the traces are rasterized again with the new scale before the
        // repaint.
        seismicView.getMainView().notifyViewListeners();
        seismicView.repaint();
    }

    /**
     * Offers to save the current plot's display attributes for the file, at most once per loaded
     * plot. It must run while pipeline and seismicView still refer to that plot.
     */
    private void saveParameters() {
        // Null means no plot was set up since the last call, so there is nothing to compare or
        // save.
        if (parameters == null) {
            return;
        }

        cgTraceAGC agcProcess = pipeline.getTraceAGC();
        cgTraceRasterizer rasterizer = (cgTraceRasterizer)pipeline.getTraceRasterizer();
        cgTraceNormalization normProcess = (cgTraceNormalization)pipeline.getTraceNormalization();
        cgSeismicTransformation tr = (cgSeismicTransformation)seismicView.getTransformation();

        // If every attribute still equals what was loaded, exact equality included for the
        // numbers, the user is not asked.
        if ((pipeline.getTraceInterpolator().getInterpolationType() == parameters.interpolationType) &&
        (agcProcess.isApplied() == parameters.agcApply) &&
        (agcProcess.getUnits() == parameters.agcUnits) &&
        (agcProcess.getWindowLength() == parameters.agcLength) &&
        (rasterizer.getPlotType() == parameters.rasterizerPlotType) &&
        (rasterizer.getClippingValue() == parameters.rasterizerClippingFactor) &&
        (rasterizer.getDecimationThreshold() ==
        parameters.rasterizerDecimationSpacing) &&
        (normProcess.getNormalizationMode() == parameters.normalizationType) &&
        (normProcess.getScale() == parameters.normalizationScale) &&
        (normProcess.getNormLimitMin() == parameters.normalizationMinLimit) &&
        (normProcess.getNormLimitMax() == parameters.normalizationMaxLimit) &&
        (tr.getTraceScale() == parameters.transformationTracesPerInch) &&
        (tr.getSampleScale() == parameters.transformationInchesPerSecond)) {
            parameters = null;

            return;
        }

        // Any answer other than yes, including closing the dialog, discards the changes without
        // saving.
        int answer =
           JOptionPane.showConfirmDialog(this,
              "Do you want to save the graphic attributes?", "Please Confirm",
              JOptionPane.YES_NO_OPTION);

        if (answer != JOptionPane.YES_OPTION) {
            parameters = null;

            return;
        }

        // Copies each current setting back into the parameters object before it persists them.
        parameters.interpolationType =
           pipeline.getTraceInterpolator().getInterpolationType();
        parameters.agcApply = agcProcess.isApplied();
        parameters.agcUnits = agcProcess.getUnits();
        parameters.agcLength = agcProcess.getWindowLength();
        parameters.rasterizerPlotType = rasterizer.getPlotType();
        parameters.rasterizerClippingFactor = rasterizer.getClippingValue();
        parameters.rasterizerDecimationSpacing =
           rasterizer.getDecimationThreshold();
        parameters.normalizationType = normProcess.getNormalizationMode();
        parameters.normalizationScale = normProcess.getScale();
        parameters.normalizationMinLimit = normProcess.getNormLimitMin();
        parameters.normalizationMaxLimit = normProcess.getNormLimitMax();
        parameters.transformationTracesPerInch = tr.getTraceScale();
        parameters.transformationInchesPerSecond = tr.getSampleScale();

        parameters.save();

        parameters = null;
    }

    /**
     * Creates the parameters object for the current file and applies any stored attributes to the
     * new pipeline and view. This must run after both exist and before the plot is shown.
     */
    private void readParameters() {
        cgTraceAGC agcProcess = pipeline.getTraceAGC();
        cgTraceRasterizer rasterizer = (cgTraceRasterizer)pipeline.getTraceRasterizer();
        cgTraceNormalization normProcess = (cgTraceNormalization)pipeline.getTraceNormalization();
        cgSeismicTransformation tr = (cgSeismicTransformation)seismicView.getTransformation();

        String segyFile = null;

        // If the controller cannot name the file, segyFile stays null and the parameters object is
        // built with null.
        try {
            segyFile = seismicController.getSEGY();
        }
        catch (Exception e) {
        }

        parameters = new SeismicViewerParameters(segyFile);

        // With nothing stored, the rasterizer gets plot type 16 and the stages otherwise keep
        // their own settings.
        if (!parameters.loaded) {
            rasterizer.setPlotType(16);
            tr.setTraceScaleRoundOff(false, false);

            return;
        }

        pipeline.getTraceInterpolator().setInterpolationType(parameters.interpolationType);

        agcProcess.applyAGC(parameters.agcApply);
        agcProcess.setUnits(parameters.agcUnits);
        agcProcess.setWindowLength(parameters.agcLength);
        rasterizer.setPlotType(parameters.rasterizerPlotType);
        rasterizer.setClippingValue(parameters.rasterizerClippingFactor);
        rasterizer.setDecimationThreshold(parameters.rasterizerDecimationSpacing);
        normProcess.setNormalizationMode(parameters.normalizationType);
        normProcess.setScale(parameters.normalizationScale);
        normProcess.setNormalizationLimits(parameters.normalizationMinLimit,
           parameters.normalizationMaxLimit);
        tr.setTraceScale(parameters.transformationTracesPerInch);
        tr.setSampleScale(parameters.transformationInchesPerSecond);
        // Trace scale round-off is always turned off, which is the condition fitScreen needs.
        tr.setTraceScaleRoundOff(false, false);
    }

    /**
     * Loads the chosen files and builds the first plot in inline orientation. It must not run on
     * the event thread, because it calls invokeAndWait.
     */
    private boolean setup(String fileName1, String fileName2)
       throws Exception {
        // The controller's setup returns which file is current. A result of 2 selects the second
        // file in the check box below.
        final int which = seismicController.setup(fileName1, fileName2);
        // The controls, the dialog and the new pipeline, view and plot are handled on the event
        // thread; only the controller's work runs on the calling thread.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Changing the check box's selection fires its item listener, which starts a file
                // switch on a SwitchFileThread.
                if (which == 2) {
                    showSecond.setSelected(true);
                }
                else {
                    showSecond.setSelected(false);
                }

                // Comparing is possible only when both files are loaded.
                showSecond.setEnabled(seismicController.isBothFilesAvailable());

                if (seismicController.isFirstFileAvailable()) {
                    closeFirst.setEnabled(true);
                }

                if (seismicController.isSecondFileAvailable()) {
                    closeSecond.setEnabled(true);
                }

                // The previous plot's attributes, if any, are offered for saving before this
                // method replaces the pipeline and view.
                saveParameters();
            }
        });

        // The orientation is set on the calling thread, and the title is built there too. This
        // keeps the controller's work off the event thread.
        seismicController.setDisplayOrientation(0);
        final String title = TITLE + " -- " + seismicController.getSEGYDisplay() + " -- " +
           seismicController.getDisplayOrientationName();

        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                if (seismicPlot != null) {
                    topPanel.remove(seismicPlot);
                }

                pipeline =
                   new cgSeismicPipeline(seismicController.getMemoryReader());
                pipeline.setName("Display Control");

                cgTraceAGC agcProcess = new cgTraceAGC();
                pipeline.setTraceAGC(agcProcess);


                seismicView = new cgSeismicView(pipeline);

                cgSeismicEditor editor = seismicView.getAnnotationEditor();
                ((Frame)editor.getOwner()).setIconImage(torvatecIcon.getImage());

                seismicPlot = new cgSeismicPlot(seismicView, 5, 5, 0);
                readParameters();

                SeismicRubberView rubber = new SeismicRubberView(seismicPlot);

                rubber.setCacheMode(3);
                seismicView.add(rubber);
                rubber.addCoordinateListener(SeismicViewer.this);
                // The background panel is removed here. closeFile puts it back when the last file
                // is closed.
                topPanel.remove(bkpanel);
                topPanel.add(seismicPlot);
                topPanel.invalidate();
                topPanel.validate();
                topPanel.repaint();

                setTitle(title);
            }
        });

        return true;
    }

    /**
     * One slide-show step. run executes it on the event thread through invokeAndWait, so Swing
     * controls are only touched there.
     */
    private final Runnable displayUpdater =
       new Runnable() {
        public void run() {
            // A failed move means an end was reached or the slice could not be shown. The show
            // then stops and the speed returns to 1.
            if (!moveSlice()) {
                stopShow();
                step = 1;
            }
        }
    };

    /**
     * Ends a slide show and re-enables the controls that the fast buttons disabled. It is called
     * from the stop button and from displayUpdater.
     */
    private void stopShow() {
        // Clearing this ends the run loop on its next check, at most one 500 ms sleep later.
        showing = false;

        // While an orientation change or file switch is running, the view and file controls are
        // left to that worker's restore step.
        if (!transposing) {
            showSecond.setEnabled(seismicController.isBothFilesAvailable());
        }

        if ((seismicController.getDisplayOrientation() != 0) &&
        !transposing) {
            inline.setEnabled(true);
        }

        if ((seismicController.getDisplayOrientation() != 1) &&
        !transposing) {
            crossline.setEnabled(true);
        }

        if ((seismicController.getDisplayOrientation() != 2) &&
        !transposing) {
            timeslice.setEnabled(true);
        }

        // Navigation is re-enabled by position. For example, at index 0 of 10 only next and
        // fastForward come back.
        int slice = seismicController.getSliceIndex();
        int max = seismicController.getNumSlices();

        if (slice > 0) {
            prev.setEnabled(true);
            fastBackward.setEnabled(true);
        }

        if (slice < max - 1) {
            next.setEnabled(true);
            fastForward.setEnabled(true);
        }

        slider.setEnabled(true);
        goTo.setEnabled(true);
        stop.setEnabled(false);
        speedLabel.setText("");
    }

    /**
     * Each press doubles the step, cycling through 2, 4, 8, 16, 32 and back to 1, because 64
     * exceeds 32. fastForward stays enabled during a forward show, so pressing it again only
     * changes the speed of the running show.
     */
    private void fastForwardShow() {
        step *= 2;

        if (step > 32) {
            step = 1;
        }

        String speed = "Showing every ";

        if (step == 1) {
            speed += " slice...";
        }
        else if (step == 2) {
            speed += " other slice...";
        }
        else {
            speed += " other " + step + " slice...";
        }

        speedLabel.setText(">> X" + step);

        // If a show is already running, only the step changes, and the running thread uses it on
        // its next tick.
        if (showing) {
            return;
        }

        direction = FORWARD;
        showing = true;
        showSecond.setEnabled(false);
        inline.setEnabled(false);
        crossline.setEnabled(false);
        timeslice.setEnabled(false);
        prev.setEnabled(false);
        next.setEnabled(false);
        fastBackward.setEnabled(false);
        slider.setEnabled(false);
        goTo.setEnabled(false);
        stop.setEnabled(true);
        // The frame itself is the Runnable, and storing the new thread in sliceDisplayer is what
        // lets run keep looping.
        sliceDisplayer = new Thread(this);
        sliceDisplayer.start();
    }

    /**
     * Mirrors fastForwardShow in the backward direction. fastBackward stays enabled during a
     * backward show so repeated presses change the step.
     */
    private void fastBackwardShow() {
        step *= 2;

        if (step > 32) {
            step = 1;
        }

        String speed = "Showing every ";

        if (step == 1) {
            speed += " slice...";
        }
        else if (step == 2) {
            speed += " other slice...";
        }
        else {
            speed += " other " + step + " slice...";
        }

        speedLabel.setText(">> X" + step);

        if (showing) {
            return;
        }

        direction = BACKWARD;
        showing = true;
        showSecond.setEnabled(false);
        inline.setEnabled(false);
        crossline.setEnabled(false);
        timeslice.setEnabled(false);
        prev.setEnabled(false);
        next.setEnabled(false);
        fastForward.setEnabled(false);
        slider.setEnabled(false);
        goTo.setEnabled(false);
        stop.setEnabled(true);
        sliceDisplayer = new Thread(this);
        sliceDisplayer.start();
    }

    /**
     * The slide-show loop. It advances one step about every half second until showing is cleared
     * or another thread replaces sliceDisplayer.
     */
    public void run() {
        try {
            while (showing && sliceDisplayer == Thread.currentThread()) {
                // invokeAndWait blocks until the step has run on the event thread, so the 500 ms
                // pause starts only after the slice is shown.
                SwingUtilities.invokeAndWait(displayUpdater);
                Thread.sleep(500);
            }
        }
        catch (InvocationTargetException ite) {
            ite.printStackTrace(System.err);
        }
        catch (InterruptedException ie) {
        }
    }

    /**
     * Builds the menus and both toolbars, wiring every control to actionListener. The slider, the
     * go-to field and the check box get their own listeners.
     */
    private void createMenuAndToolbar() {
        Dimension minor = new Dimension(1, 5);

        JMenu menu;
        JMenuBar menubar = new JMenuBar();
        setJMenuBar(menubar);

        menu = new JMenu("File");

        JMenuItem menuItem = new JMenuItem("Open");
        menuItem.setActionCommand("open");
        menuItem.setToolTipText("Open Both SEGY Files...");
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);

        closeFirst = new JMenuItem("Close First");
        closeFirst.setActionCommand("closeFirst");
        closeFirst.setToolTipText("Close The First SEGY File");
        closeFirst.addActionListener(actionListener);
        closeFirst.setEnabled(false);
        menu.add(closeFirst);

        closeSecond = new JMenuItem("Close Second");
        closeSecond.setActionCommand("closeSecond");
        closeSecond.setToolTipText("Close The Second SEGY File");
        closeSecond.addActionListener(actionListener);
        closeSecond.setEnabled(false);
        menu.add(closeSecond);

        menuItem = new JMenuItem("Exit");
        menuItem.setActionCommand("exit");
        menuItem.setToolTipText("Exit the viewer");
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        menubar.add(menu);

        ButtonGroup group = new ButtonGroup();
        menu = new JMenu("View");

        JRadioButtonMenuItem radioItem;
        // "Display the start" and "Display the current" set and clear barAtStart through
        // actionListener.
        radioItem = new JRadioButtonMenuItem("Display the start", true);
        radioItem.addActionListener(actionListener);
        radioItem.setActionCommand("barAtStart");
        menu.add(radioItem);
        group.add(radioItem);

        radioItem = new JRadioButtonMenuItem("Display the current");
        radioItem.setActionCommand("barAtCurrent");
        radioItem.addActionListener(actionListener);
        menu.add(radioItem);
        group.add(radioItem);
        menubar.add(menu);

        JPanel p = new JPanel();
        FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
        p.setLayout(layout);
        getContentPane().add(p, BorderLayout.NORTH);

        JToolBar operationToolBar = new JToolBar();
        JToolBar playingToolBar = new JToolBar();
        p.add(operationToolBar);
        p.add(playingToolBar);

        showSecond = new JCheckBox("SecondSEGY");

        showSecond.setToolTipText("Show the second SEGY file to compare.");
        operationToolBar.add(showSecond);
        showSecond.setEnabled(false);

        ItemListener il =
           new ItemListener() {
            // Selecting the check box shows the second file, and clearing it shows the first.
            // Selection changes made by setup and closeFile arrive here as well.
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    setCurrentSegy(SeismicController.SECOND);
                }
                else {
                    setCurrentSegy(SeismicController.FIRST);
                }
            }
        };

        showSecond.addItemListener(il);

        inline = new IconButton("X");
        inline.setActionCommand("inline");
        inline.setToolTipText("Inline View");
        inline.addActionListener(actionListener);
        operationToolBar.add(inline);
        operationToolBar.addSeparator(minor);

        crossline = new IconButton("Y");
        crossline.setActionCommand("crossline");
        crossline.setToolTipText("Cross Line View");
        crossline.addActionListener(actionListener);
        operationToolBar.add(crossline);
        operationToolBar.addSeparator(minor);

        timeslice = new IconButton("Z");
        timeslice.setActionCommand("timeslice");
        timeslice.setToolTipText("Time Slice View");
        timeslice.addActionListener(actionListener);
        operationToolBar.add(timeslice);
        operationToolBar.add(new JSeparator(SwingConstants.VERTICAL));

        ImageIcon icon;

        icon = Preferences.getResourceImageIcon("images/zoom+sm.gif");
        zoomIn = new IconButton(icon);
        zoomIn.setActionCommand("zoomIn");
        zoomIn.setToolTipText("Zoomin by scale of 2");
        zoomIn.addActionListener(actionListener);
        operationToolBar.add(zoomIn);
        operationToolBar.addSeparator(minor);

        icon = Preferences.getResourceImageIcon("images/zoom-sm.gif");
        zoomOut = new IconButton(icon);
        zoomOut.setActionCommand("zoomOut");
        zoomOut.setToolTipText("zoomOut by scale of 2");
        zoomOut.addActionListener(actionListener);
        operationToolBar.add(zoomOut);
        operationToolBar.addSeparator(minor);

        icon = Preferences.getResourceImageIcon("images/fitscreen.gif");
        fitIn = new IconButton(icon);
        fitIn.setActionCommand("fitIn");
        fitIn.setToolTipText("Zoom to the full content");
        fitIn.addActionListener(actionListener);
        operationToolBar.add(fitIn);
        operationToolBar.addSeparator(minor);

        icon = Preferences.getResourceImageIcon("images/traceincrease.gif");
        zoomInX = new IconButton(icon);
        zoomInX.setActionCommand("zoomInX");
        zoomInX.setToolTipText("ZoominX by scale of 2");
        zoomInX.addActionListener(actionListener);
        operationToolBar.add(zoomInX);
        operationToolBar.addSeparator(minor);

        icon = Preferences.getResourceImageIcon("images/tracedecrease.gif");
        zoomOutX = new IconButton(icon);
        zoomOutX.setActionCommand("zoomOutX");
        zoomOutX.setToolTipText("zoomOutX by scale of 2");
        zoomOutX.addActionListener(actionListener);
        operationToolBar.add(zoomOutX);
        operationToolBar.addSeparator(minor);

        icon = Preferences.getResourceImageIcon("images/timeincrease.gif");
        zoomInY = new IconButton(icon);
        zoomInY.setActionCommand("zoomInY");
        zoomInY.setToolTipText("ZoominY by scale of 2");
        zoomInY.addActionListener(actionListener);
        operationToolBar.add(zoomInY);
        operationToolBar.addSeparator(minor);

        icon = Preferences.getResourceImageIcon("images/timedecrease.gif");
        zoomOutY = new IconButton(icon);
        zoomOutY.setActionCommand("zoomOutY");
        zoomOutY.setToolTipText("zoomOutY by scale of 2");
        zoomOutY.addActionListener(actionListener);
        operationToolBar.add(zoomOutY);
        operationToolBar.add(new JSeparator(SwingConstants.VERTICAL));

        icon = Preferences.getResourceImageIcon("images/ampdn.gif");
        ampDown = new IconButton(icon);
        ampDown.setActionCommand("ampDown");
        ampDown.setToolTipText("Amplitude Decrease");
        ampDown.addActionListener(actionListener);
        operationToolBar.add(ampDown);
        operationToolBar.addSeparator(minor);

        icon = Preferences.getResourceImageIcon("images/ampup.gif");
        ampUp = new IconButton(icon);
        ampUp.setActionCommand("ampUp");
        ampUp.setToolTipText("Amplitude Increase");
        ampUp.addActionListener(actionListener);
        operationToolBar.add(ampUp);

        icon = Preferences.getResourceImageIcon("images/arleftfast.gif");
        fastBackward = new IconButton(icon);
        fastBackward.setActionCommand("fastBackward");
        fastBackward.setToolTipText("Fast Backward");
        fastBackward.addActionListener(actionListener);
        playingToolBar.add(fastBackward);
        playingToolBar.addSeparator(minor);

        icon = Preferences.getResourceImageIcon("images/arleft.gif");
        prev = new IconButton(icon);
        prev.setActionCommand("prev");
        prev.setToolTipText("Previous Slice");
        prev.addActionListener(actionListener);
        playingToolBar.add(prev);
        playingToolBar.addSeparator(minor);

        icon = Preferences.getResourceImageIcon("images/pause.gif");
        stop = new IconButton(icon);
        stop.setActionCommand("stop");
        stop.setToolTipText("Stop the slice show");
        stop.addActionListener(actionListener);
        playingToolBar.add(stop);
        playingToolBar.addSeparator(minor);

        icon = Preferences.getResourceImageIcon("images/arright.gif");
        next = new IconButton(icon);
        next.setActionCommand("next");
        next.setToolTipText("Next Slice");
        next.addActionListener(actionListener);
        playingToolBar.add(next);
        playingToolBar.addSeparator(minor);

        icon = Preferences.getResourceImageIcon("images/arrightfast.gif");
        fastForward = new IconButton(icon);
        fastForward.setActionCommand("fastForward");
        fastForward.setToolTipText("Fast Forward");
        fastForward.addActionListener(actionListener);
        playingToolBar.add(fastForward);
        playingToolBar.addSeparator(minor);

        // Placeholder range of 1 to 100. openFiles and each rebuild set the real range to 1
        // through the slice count.
        slider = new JSlider(JSlider.HORIZONTAL, 1, 100, 1);
        playingToolBar.add(slider);
        goTo = new JTextField(4);
        goTo.setHorizontalAlignment(SwingConstants.RIGHT);
        playingToolBar.add(goTo);
        sliderPos = new JLabel();
        playingToolBar.add(sliderPos);
        slider.addChangeListener(this);
        // The frame's keyTyped and keyPressed filter the go-to field and handle Enter.
        goTo.addKeyListener(this);

        playingToolBar.add(new JLabel("        "));

        speedLabel = new JLabel();
        speedLabel.setFont(speedLabel.getFont().deriveFont(Font.BOLD));
        playingToolBar.add(speedLabel);

        // Everything stays disabled until openFiles or a rebuild enables the controls that fit the
        // loaded data.
        inline.setEnabled(false);
        crossline.setEnabled(false);
        timeslice.setEnabled(false);
        zoomIn.setEnabled(false);
        zoomOut.setEnabled(false);
        fitIn.setEnabled(false);
        zoomInX.setEnabled(false);
        zoomOutX.setEnabled(false);
        zoomInY.setEnabled(false);
        zoomOutY.setEnabled(false);
        ampDown.setEnabled(false);
        ampUp.setEnabled(false);
        prev.setEnabled(false);
        next.setEnabled(false);
        fastBackward.setEnabled(false);
        fastForward.setEnabled(false);
        stop.setEnabled(false);
        slider.setEnabled(false);
        goTo.setEnabled(false);
    }

    public static void main(String[] args) {
        SeismicViewer seismic = new SeismicViewer();
        seismic.pack();
        // The explicit size of 1200 by 900 replaces whatever size pack computed.
        seismic.setSize(1200, 900);
        seismic.setVisible(true);
    }
}
