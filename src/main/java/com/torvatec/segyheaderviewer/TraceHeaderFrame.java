package com.torvatec.segyheaderviewer;

import com.torvatec.gui.framework.AppControlPanel;
import com.torvatec.gui.framework.AppView;
import com.torvatec.gui.util.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Frame for managing the trace header app dialog.
 * @see TraceHeaderApp
 */
public class TraceHeaderFrame extends JDialog
{

    /**
     * Construct the frame
     */
    public TraceHeaderFrame(Frame frame, TraceHeaderApp app)
    {
        // The dialog is non-modal, so the parent frame stays usable while it is open.
        super(frame, false);

        init(app);

        WindowListener windowListener = new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                setVisible(false);
                // By default a JDialog is only hidden on close; dispose() also releases its native
                // window resources.
                dispose();
            }
        };
        addWindowListener(windowListener);
    }

    /**
     * Create the application.
     * @param frame parent frame
     * @param inputFileName name of the input file, used as the dialog title
     * @param segyData SEGYData object which contains the traces
     * @param readerMode 1-trace from a file or 2-connected to a SEGYData object
     */
    public static TraceHeaderApp createApp(Frame frame, String inputFileName, SEGYData segyData, int readerMode)
    {
        TraceHeaderApp traceHeader = new TraceHeaderApp(segyData,readerMode);

        TraceHeaderFrame dialog = new TraceHeaderFrame(frame, traceHeader);
        dialog.setTitle(inputFileName);
        // The size is set before showCentered so the centering uses the final size.
        dialog.setSize(1400, 1000);

        WindowUtil.showCentered(dialog);

        return traceHeader;
    }

    /**
     * Initialize the application contents.
     * @param app application implementation to display in this frame.
     */
    private void init(TraceHeaderApp app)
    {
        Container contentPane = this.getContentPane();
        contentPane.setLayout(new BorderLayout());

        // Add the control panel

        AppControlPanel controlPanel = app.getControlPanel();
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        // Placing the control panel at NORTH inside a BorderLayout panel keeps it at its preferred
        // height instead of stretching it down the west column.
        panel.add(controlPanel, BorderLayout.NORTH);
        contentPane.add(panel, BorderLayout.WEST);

        // Add the app view

        AppView appView = app.getAppView();
        // The app view takes all the remaining space.
        contentPane.add(appView, BorderLayout.CENTER);
    }

}
