/*
 * Shows one SEGD file in a non-modal dialog as three read-only tables and a trace plot, laid out
 * in four panels inside nested split panes. A File menu item calls openFile, which picks a file
 * and starts a worker thread running displayTables. That method reads the file through
 * SEGD2SEGYFast and, if the read succeeds, passes the work to the event thread, where getTabel1
 * through getTabel4 build the views from the reader's header. The reader, plot, panels and status
 * bar are fields shared by these steps. close releases the reader and plot and nulls the panels,
 * and a null panel1 is how a read that ends late learns the dialog is gone.
 */
package com.torvatec.segd;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class is to display SEGD data in 3 tables and a plot.
 *
 */
public class SegdDataViewer extends JDialog {
    /**
     * The reader whose header feeds all four views. It is assigned only on the event thread once a
     * read succeeds, so the getTabel methods always see a fully read file, and close disposes it.
     */
    private SEGD2SEGYFast inputFile;

    /**
     * Panels 1 to 3 hold the tables and panel 4 the plot. close nulls them, and the queued update
     * in displayTables checks panel1 for null so that it does nothing for a dialog already closed.
     */
    private JPanel panel1, panel2, panel3, panel4;
    /**
     * References to the tables last built; each getTabel method replaces its own one on every
     * successful read.
     */
    private JTable table1, table2, table3;
    /**
     * Bold 18-point titles shown above the first three tables. They are placed in the panels only
     * after a file has been read.
     */
    private JLabel label1, label2, label3;

    /**
     * Handed to the plot's constructor in getTabel4, so it must still be non-null whenever a plot
     * is built.
     */
    private StatusBar statusBar;
    /**
     * Plot from the most recent read. It is kept even when its err flag is set, so close disposes
     * it either way.
     */
    private SegdDataPlot sgdPlot;
    /**
     * Both open items are disabled while a read runs and re-enabled on the event thread when it
     * ends, so only one read runs at a time.
     */
    private JMenuItem openMI, printoutMI;

    /**
     * Builds the menu and the empty four-panel layout, adds the status bar at the bottom, then
     * packs the dialog and shows it through WindowUtil relative to the parent. The false argument
     * makes the dialog non-modal, so the parent stays usable while it is open.
     */
    public SegdDataViewer(JDialog parent) {
        super(parent, false);
        setTitle("SEGD Viewer");
        initMenu();
        initTable();
        statusBar = new StatusBar();
        add(statusBar, BorderLayout.SOUTH);

        // Sending the window's close button through close means that closing by the frame and
        // closing by the File menu release the reader and plot in the same way.
        WindowListener wl = new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    close();
                }
            };
        addWindowListener(wl);
        // pack must come after every component is added, because the panels' preferred sizes set
        // the first window size.
        pack();
        WindowUtil.show(parent, this);
    }

    /**
     * Both open items call openFile and differ only in the printout flag passed on to the reader.
     * The Close item uses the same close path as the window button.
     */
    private void initMenu() {
        JMenuBar mBar = new JMenuBar();
        setJMenuBar(mBar);

        JMenu fileMenu = new JMenu("File");
        mBar.add(fileMenu);
        openMI = new JMenuItem("Open File");
        fileMenu.add(openMI);
        ActionListener ml = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    openFile(false);
                }
            };
        openMI.addActionListener(ml);
        fileMenu.addSeparator();
        printoutMI = new JMenuItem("Open File with Printout");
        fileMenu.add(printoutMI);
        ml = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    openFile(true);
                }
            };
        printoutMI.addActionListener(ml);
        fileMenu.addSeparator();
        JMenuItem exitItem = new JMenuItem("Close");
        fileMenu.add(exitItem);

        ml = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    close();
                }
            };
        exitItem.addActionListener(ml);
    }

    /**
     * Hides the dialog first, then disposes the reader and plot if present. All fields are nulled
     * before dispose. Because close and the queued update both run on the event thread, an update
     * that runs after this sees the null panel1 and returns.
     */
    private void close() {
        setVisible(false);
        // inputFile is still null if no file has been read successfully, so the guard skips
        // dispose.
        if(inputFile != null)
            inputFile.dispose();
        inputFile = null;

        // sgdPlot is null until getTabel4 has run at least once.
        if(sgdPlot != null)
            sgdPlot.dispose();
        sgdPlot = null;

        panel1 = null;
        panel2 = null;
        panel3 = null;
        panel4 = null;

        table1 = null;
        table2 = null;
        table3 = null;

        label1 = null;
        label2 = null;
        label3 = null;

        statusBar = null;

        dispose();
    }

    /**
     * Create the 4 panels and labels, arranged in split panes.
     */
    private void initTable() {
        // Each panel can shrink to 200 by 200 when a divider is dragged. The preferred sizes
        // decide the packed size of the dialog.
        Dimension minDimension = new Dimension(200, 200);
        panel1 = new JPanel();
        panel1.setLayout(new BorderLayout());
        panel1.setMinimumSize(minDimension);
        panel1.setPreferredSize(new Dimension(500, 200));
        panel2 = new JPanel();
        panel2.setLayout(new BorderLayout());
        panel2.setMinimumSize(minDimension);
        panel2.setPreferredSize(new Dimension(500, 700));
        panel3 = new JPanel();
        panel3.setLayout(new BorderLayout());
        panel3.setMinimumSize(minDimension);
        panel3.setPreferredSize(new Dimension(600, 900));
        panel4 = new JPanel();
        panel4.setLayout(new BorderLayout());
        panel4.setMinimumSize(minDimension);
        panel4.setPreferredSize(new Dimension(600, 900));

        label1 = new JLabel("  ");
        // Each title uses the dialog's own font name in bold 18 point, so it follows the platform
        // font.
        label1.setFont(new Font(getFont().getName(), Font.BOLD, 18));
        label2 = new JLabel("  ");
        label2.setFont(new Font(getFont().getName(), Font.BOLD, 18));
        label3 = new JLabel("  ");
        label3.setFont(new Font(getFont().getName(), Font.BOLD, 18));

        // sp1 stacks panel1 over panel2, sp2 places that column to the left of panel3, and sp3
        // places everything to the left of panel4. The divider positions match the preferred
        // sizes: panel1 is 200 tall, the column is 500 wide, and 500 plus panel3's 600 gives the
        // 1100 of sp3.
        JSplitPane sp1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        sp1.setOneTouchExpandable(true);
        sp1.setDividerSize(8);
        sp1.setDividerLocation(200);
        sp1.setLeftComponent(panel1);
        sp1.setRightComponent(panel2);
        JSplitPane sp2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        sp2.setOneTouchExpandable(true);
        sp2.setDividerSize(8);
        sp2.setDividerLocation(500);
        sp2.setLeftComponent(sp1);
        sp2.setRightComponent(panel3);
        JSplitPane sp3 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        sp3.setOneTouchExpandable(true);
        sp3.setDividerSize(8);
        sp3.setDividerLocation(1100);
        sp3.setLeftComponent(sp2);
        sp3.setRightComponent(panel4);
        add(sp3, BorderLayout.CENTER);

        // Validating again after the split panes are added makes the new layout take effect before
        // the dialog is packed.
        invalidate();
        validate();
        repaint();
    }

    /**
     * The read runs on a new thread, so a long file read does not hold up the dialog's menu
     * handling. Both open items stay disabled until it ends. An empty or null name means the
     * chooser was cancelled, and the title is left unchanged.
     */
    private void openFile(boolean printout) {
        // The chooser opens for loading and lists files ending in .sgd or .segd.
        TomoFileDialog fileDialog =
            new TomoFileDialog(this, "Open SEGD data File",
                                    FileDialog.LOAD, "*.sgd;*.segd");

        String fileName = fileDialog.getFileName();

        if ((fileName == null) || (fileName.length() == 0)) {
            return;
        }

        setTitle("SEGD Data Viewer -- " + fileName);
        // Copied into a final local so the anonymous thread can read it.
        final String selected = fileName;
        openMI.setEnabled(false);
        printoutMI.setEnabled(false);
        // Only the file read runs on this thread. Everything that changes the views is queued back
        // to the event thread inside displayTables.
        new Thread() {
            public void run() {
                try {
                    displayTables(selected, printout);
                } finally {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            openMI.setEnabled(true);
                            printoutMI.setEnabled(true);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * This function is the entry point to read SEGD data and
     * call 4 functions to display SEGD head information.
     * @param fileName A string of SEGD file name.
     * @param printout A boolean variable to decide if
     *                  intermediate results are printed.
     */
    public void displayTables(String fileName, boolean printout) {
        // A local reader, separate from the field, so the views keep using the previous file until
        // the new one is set on the event thread.
        SEGD2SEGYFast inputFile = new SEGD2SEGYFast(this, printout);
        // readSegd returns null on success. Any other value is error text, which is shown in a
        // message box, and the method ends without touching the views.
        String err = inputFile.readSegd(fileName);

        if (err != null) {
            JOptionPane.showMessageDialog(this,
                                          "Error to read SEGD file:\n" + err,
                                          "Error",
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The tables and the plot are built on the event thread. A dialog closed meanwhile has no
        // panels left.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (panel1 == null)
                    return;
                // The field must be set before the getTabel calls below, because they all read it.
                SegdDataViewer.this.inputFile = inputFile;
                // removeAll also drops the title panel added to NORTH for the previous file, so
                // titles do not stack up across reads.
                panel1.removeAll();
                panel1.add(getTabel1(), BorderLayout.CENTER);
                panel2.removeAll();
                panel2.add(getTabel2(), BorderLayout.CENTER);
                panel3.removeAll();
                panel3.add(getTabel3(), BorderLayout.CENTER);
                panel4.removeAll();
                panel4.add(getTabel4(), BorderLayout.CENTER);

                // Each label goes inside its own FlowLayout panel, which centers it across the
                // top. Panel 4, the plot, gets no title.
                label1.setText("Common Information");
                JPanel panel = new JPanel();
                panel.add(label1);
                panel1.add(panel, BorderLayout.NORTH);
                label2.setText("General Header / Chan Set");
                panel = new JPanel();
                panel.add(label2);
                panel2.add(panel, BorderLayout.NORTH);
                label3.setText("Trace Information");
                panel = new JPanel();
                panel.add(label3);
                panel3.add(panel, BorderLayout.NORTH);

                // The panels' contents changed after the dialog was shown, so layout and painting
                // are redone.
                invalidate();
                validate();
                repaint();
            }
        });


    }

    /**
     * This function is two column table to display
     * some important information of SEGD.
     * @return the scroll pane holding the table
     */
    private JScrollPane getTabel1() {
        // Each row pairs a label with a header value converted by String.valueOf. For example, a
        // fieldNum of 1024 shows as "1024" next to "FFID".
        String[] headers = {"Item", "Data"};
        String[][] object = {
            {"FFID", String.valueOf(inputFile.header.fieldNum)},
            {"Data Format", String.valueOf(inputFile.header.format)},
            {"Sample Interval (ms)",
                String.valueOf(inputFile.header.interval)},
            {"Samples per Trace",
                String.valueOf(inputFile.header.nsamples)},
            {"Total Traces", String.valueOf(inputFile.header.ntraces)}
        };

        MyTableModel tableModel = new MyTableModel(headers, object);
        JTable table = new JTable(tableModel);
        table1 = table;
        // A first column of 300 and a second of 150 leave room for the longer labels. The same
        // widths are used in the general header table.
        table.getColumnModel().getColumn(0).setPreferredWidth(300);
        table.getColumnModel().getColumn(1).setPreferredWidth(150);
        table.setRowHeight(24);
        table.setFont(new Font(getFont().getName(), Font.PLAIN, 14));
        // The header keeps its current width and only its height is set to 30, so the bold
        // 16-point header font fits.
        table.getTableHeader().setPreferredSize(
            new Dimension(table.getTableHeader().getWidth(), 30));
        table.getTableHeader().setFont(
            new Font(getFont().getName(), Font.BOLD, 16));
        // Both kinds of selection are turned off, so clicks leave the table display-only.
        table.setRowSelectionAllowed(false);
        table.setCellSelectionEnabled(false);

        JScrollPane scrollPane =
            new JScrollPane(table,
                            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        return scrollPane;
    }

    /**
     * This function is two column table to display
     * general header information of SEGD.
     * @return the scroll pane holding the table
     */

    private JScrollPane getTabel2() {
        // Joins hour, minute and second with " : " without zero padding; for example 9, 5 and 30
        // give "9 : 5 : 30".
        String date = String.valueOf(inputFile.header.h) + " : "
            + String.valueOf(inputFile.header.mi) + " : "
            + String.valueOf(inputFile.header.se);
        String[] headers = {"Item", "Data"};
        // Every value except mcode passes through String.valueOf; mcode is placed as is. The units
        // row shows "N/A" when the unit is 0 and the number otherwise.
        String[][] object = {
            {"File Number", String.valueOf(inputFile.header.fieldNum)},
            {"Format Code", String.valueOf(inputFile.header.format)},
            {"Year", String.valueOf(inputFile.header.year)},
            {"Julian Days", String.valueOf(inputFile.header.days)},
            {"Hour, Minute and Second", date},
            {"Number of Blocks in General Header",
                String.valueOf(inputFile.header.block)},
            {"Manufacturers Code", inputFile.header.mcode},
            {"Bytes per Scan",
                String.valueOf(inputFile.header.serial)},
            {"Base Scan Interval",
                String.valueOf(inputFile.header.interval)},
            {"Polarity",
                String.valueOf(inputFile.header.psbx)},
            {"Scans per Block Exponent",
                String.valueOf(inputFile.header.sb)},
            {"Record Type",
                String.valueOf(inputFile.header.z_r1)},
            {"Record Length",
                String.valueOf(inputFile.header.r)},
            {"Scan Types per Record",
                String.valueOf(inputFile.header.str)},
            {"Channel Sets per Scan Type",
                String.valueOf(inputFile.header.cs)},
            {"Skew Blocks",
                String.valueOf(inputFile.header.sk)},
            {"Extended Header Block",
                String.valueOf(inputFile.header.ec)},
            {"External Header Block",
                String.valueOf(inputFile.header.ex)},
            {"SEGD Reversion Number",
                String.valueOf(inputFile.header.revision)},
            {"Number of Blocks of General Trailer",
                String.valueOf(inputFile.header.gtnb)},
            {"Extended Record Length (ms)",
                String.valueOf(inputFile.header.exLength)},
            {"Units of Measurement",
                inputFile.header.unit == 0 ? "N/A" :
                String.valueOf(inputFile.header.unit)},
            {"Source Line Number",
                String.valueOf(inputFile.header.sourceLine)},
            {"Source Point Number",
                String.valueOf(inputFile.header.sourcePoint)},
            {"Source Point Index",
                String.valueOf(inputFile.header.sourcePointIndex)},
            {"Channel Set Starting Time (ms)",
                String.valueOf(inputFile.header.start)},
            {"Channel Set End Time (ms)",
                String.valueOf(inputFile.header.end)},
            {"Number of Channels in this Set",
                String.valueOf(inputFile.header.ntraces)},
            {"Number of Samples per Channel",
                String.valueOf(inputFile.header.nsamples)},
            {"Channel Type",
                String.valueOf(inputFile.header.channelType)},
            {"Channel Gain Multiplier Value",
                String.valueOf(inputFile.header.channelGain)}
        };

        MyTableModel tableModel = new MyTableModel(headers, object);
        JTable table = new JTable(tableModel);
        table2 = table;
        table.getColumnModel().getColumn(0).setPreferredWidth(300);
        table.getColumnModel().getColumn(1).setPreferredWidth(150);
        table.setRowHeight(24);
        table.setFont(new Font(getFont().getName(), Font.PLAIN, 14));
        table.getTableHeader().setPreferredSize(
            new Dimension(table.getTableHeader().getWidth(), 30));
        table.getTableHeader().setFont(
            new Font(getFont().getName(), Font.BOLD, 16));
        table.setRowSelectionAllowed(false);
        table.setCellSelectionEnabled(false);

        JScrollPane scrollPane =
            new JScrollPane(table,
                            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        return scrollPane;
    }

    /**
     * This function is a multi-column table to display
     * per-trace information of SEGD.
     * @return the scroll pane holding the table
     */
    private JScrollPane getTabel3() {
        String[] headers = {"Index", "Receiver\nLine", "Receiver\nPoint",
                            "Point\nIndex", "Trace\nNumber", "Sensor\nType",
                            "Channel\nSet", "Time\nTrace"};
        // One row per trace, counted by header.ntraces. The per-trace arrays read below need at
        // least that many entries, or the loop throws ArrayIndexOutOfBoundsException; an ntraces
        // of 0 gives a table with headers only.
        String[][] object = new String[inputFile.header.ntraces][headers.length];
        for (int i = 0; i < inputFile.header.ntraces; i++) {
            int j = 0;
            // The index column counts from 1, so the trace at array position 0 shows as "1".
            object[i][j++] = String.valueOf(i + 1);
            object[i][j++] = String.valueOf(inputFile.header.receiverLine[i]);
            object[i][j++] = String.valueOf(inputFile.header.receiverPoint[i]);
            object[i][j++] = String.valueOf(inputFile.header.receiverPointIndex[i]);
            object[i][j++] = String.valueOf(inputFile.header.trace_num[i]);
            object[i][j++] = String.valueOf(inputFile.header.sensor_type[i]);
            object[i][j++] = String.valueOf(inputFile.header.chan_set[i]);
            // The "Time Trace" column shows the notAux value for the trace.
            object[i][j++] = String.valueOf(inputFile.header.notAux[i]);
        }

        MyTableModel tableModel = new MyTableModel(headers, object);
        JTable table = new JTable(tableModel);
        table3 = table;
        table.getColumnModel().getColumn(0).setPreferredWidth(60);
        table.getColumnModel().getColumn(1).setPreferredWidth(110);
        table.getColumnModel().getColumn(2).setPreferredWidth(110);
        table.getColumnModel().getColumn(3).setPreferredWidth(80);
        table.getColumnModel().getColumn(4).setPreferredWidth(100);
        table.getColumnModel().getColumn(5).setPreferredWidth(100);
        table.getColumnModel().getColumn(6).setPreferredWidth(100);
        table.getColumnModel().getColumn(7).setPreferredWidth(90);
        table.setRowHeight(24);
        table.setFont(new Font(getFont().getName(), Font.PLAIN, 14));
        // A header height of 44 instead of 30 leaves room for the two lines of text each header
        // after the first splits into.
        table.getTableHeader().setPreferredSize(
            new Dimension(table.getTableHeader().getWidth(), 44));
        table.getTableHeader().setFont(
            new Font(getFont().getName(), Font.BOLD, 16));
        table.setRowSelectionAllowed(false);
        table.setCellSelectionEnabled(false);

        // Column 0 ("Index") has no line break and keeps the default header renderer. Columns 1 to
        // 7 share one renderer, which rebuilds its labels on every call.
        TableColumnModel tcm = table.getColumnModel();
        MultiLineHeaderRenderer mlhr = new MultiLineHeaderRenderer();
        for (int i = 1; i < headers.length; i++) {
            TableColumn tc = tcm.getColumn(i);
            tc = tcm.getColumn(i);
            tc.setHeaderRenderer(mlhr);
        }

        JScrollPane scrollPane =
            new JScrollPane(table,
                            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        return scrollPane;
    }

    /**
     * Plot the SEGD data in 2D image.
     * @return the plot panel, or an empty panel if plotting failed
     */
    private JPanel getTabel4() {
        // The plot is built from the per-trace sample data, the trace and sample counts, the
        // sample interval and the status bar. If it sets err, an empty panel takes its place in
        // panel 4, while sgdPlot still holds it for close to dispose.
        sgdPlot = new SegdDataPlot(this, inputFile.header.traces,
                                   inputFile.header.ntraces,
                                   inputFile.header.nsamples,
                                   inputFile.header.interval,
                                   statusBar);
        if (sgdPlot.err)
            return new JPanel();
        else
            return sgdPlot;
    }

    /**
     * A table model whose cells cannot be edited.
     */
    private class MyTableModel extends DefaultTableModel {
        /**
         * Builds an empty model with the given columns and zero rows.
         */
        public MyTableModel(Object[] name) {
            super(name, 0);
        }

        /**
         * DefaultTableModel takes the data first and the column names second, the reverse of this
         * constructor's parameter order.
         */
        public MyTableModel(Object[] name, Object[][] data) {
            super(data, name);
        }

        /**
         * This function makes each cell non-editable.
         */
        public boolean isCellEditable(int r, int c) {
            // Returning false for every cell stops edits, such as starting one by double-clicking
            // a cell.
            return false;
        }
    }


    /**
     * On a mouse press over the header it prints the index of the column under the pointer to
     * standard error. columnAtPoint gives -1 when no column is there.
     */
    private class HeaderListener extends MouseAdapter {
        JTableHeader header;

        HeaderListener(JTableHeader header) {
            this.header = header;
        }

        public void mousePressed(MouseEvent e) {
            int column = header.columnAtPoint(e.getPoint());
            System.err.println(column);
        }
    }

    /**
     * Converts the event point to the row and column under it; rowAtPoint and columnAtPoint return
     * -1 when the point falls outside the table.
     */
    private void mouseClickRow(MouseEvent me, JTable table) {
        Point p = me.getPoint();
        int row = table.rowAtPoint(p);
        int column = table.columnAtPoint(p);
    }

    /**
     * Make the table head multi-line
     *
     */
    private class MultiLineHeaderRenderer extends JPanel
        implements TableCellRenderer {
        /**
         * The single panel is reused for every column, so removeAll clears the previous column's
         * labels first. The header value must be a String, and it is split on newlines into one
         * centered bold label per line, stacked in a one-column grid; for example "Receiver\nLine"
         * gives two rows.
         */
        public Component getTableCellRendererComponent
            (JTable table, Object value, boolean isSelected, boolean hasFocus,
             int row, int column) {

            removeAll();

            String[] header = ((String) value).split("\n");
            setLayout(new GridLayout(header.length, 1));
            for (String s : header) {
                JLabel label = new JLabel(s, SwingConstants.CENTER);
                label.setFont
                    (new Font(getFont().getName(), Font.BOLD, 16));
                add(label);
            }
            // The border comes from the look and feel's table header cell border, so these headers
            // are drawn like the default header of column 0.
            LookAndFeel.installBorder(this, "TableHeader.cellBorder");
            return this;
        }
    }
}
