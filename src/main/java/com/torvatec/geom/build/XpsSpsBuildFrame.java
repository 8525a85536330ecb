/*
 * Swing editor for fixed-column survey geometry text files: XPS, SPS and RPS, plus UKOOA files
 * viewed in a second frame. Header lines go into an editable text area and data records into a
 * JTable backed by DataFileTable. Each open, create or import sets fileStyle, the column names and
 * the column ranges before the table panel reads the file. Column ranges come from built-in arrays
 * or from an XML pattern file named after the data file. A "simple" view hides all but a few
 * columns and keeps the removed TableColumn objects so "all" view can put them back. A UKOOA frame
 * can copy selected rows into the frame that opened it, matching columns by name.
 */
package com.torvatec.geom.build;

import com.torvatec.Debug;
import com.torvatec.gui.util.ActionPanel;
import com.torvatec.gui.util.CustomTableCellRenderer;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.Preferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Main editor window. It is handed to GeoIODialog as the listener, together with the name of the
 * method to run once an output file name is chosen.
 */
public class XpsSpsBuildFrame extends JFrame implements GeoIODialog.Listener {
    private static final long serialVersionUID = 1L;
    /**
     * File-style codes stored in fileStyle. checkFileType and checkTypeFromPatternFile return one
     * of them, or -1 when nothing matches.
     */
    public static final int XPS = 0;
    public static final int SPS = 1;
    public static final int RPS = 2;
    public static final int UKO = 3;
    /**
     * Suffixes of pattern files; getPatternFileName builds the same shape, so "line.sps" maps to
     * "line_s.xml", which ends with SpsPATTERN_EXTENSION.
     */
    public static final String XpsPATTERN_EXTENSION = "_x.xml";
    public static final String SpsPATTERN_EXTENSION = "_s.xml";
    public static final String RpsPATTERN_EXTENSION = "_r.xml";
    /**
     * A line starting with one of these letters counts as a data record; any other line is treated
     * as header text by displayData and loadFileData.
     */
    public static final String XpsLineHeader = "X";
    public static final String SpsLineHeader = "S";
    public static final String RpsLineHeader = "R";

    /**
     * Fifteen column headings for XPS records, one for each start/end pair in indexXps.
     */
    static final String columnNamesXps[] =
        { "Record Identification", "Field Tape Number", "Field Record Number",
            "Field Record Increment", "Instrument Code",
            "Source Line Number", "Point Number", "Point Index", "From Channel",
            "To Channel", "Channel Increment", "Receiver Line Number",
            "From Receiver", "To Receiver", "Receiver Index" };

    /**
     * Fifteen start/end pairs, in the same order as columnNamesXps; for example the second pair
     * 2,7 belongs to "Field Tape Number". A loaded pattern file replaces this with the same pair
     * layout.
     */
    static final int indexXps[] =
        { 1, 1, 2, 7, 8, 11, 12, 12, 13, 13, 14, 29, 30, 37, 38, 38, 39, 42,
            43, 46, 47, 47, 48, 63, 64, 71, 72, 79, 80, 80 };

    static final int indexXps0[] =
        { 7, 11, 13, 29, 29, 37, 37, 38, 38, 42, 42, 46, 46, 47, 47, 63, 63, 71, 71, 79 };

    /**
     * Model column positions left visible in the simple view of an XPS table; simpleData removes
     * every other column.
     */
    private final int[] xpsSimple =
        { 2, 5, 6, 8, 9, 10, 11, 12 };

    /**
     * Fifteen headings for UKOOA records, paired with the fifteen start/end pairs of indexUKO;
     * doImportUKO installs both on the new frame.
     */
    static String columnNamesUKO[] =
        { "Record Identification", "Line Name", "Spare", "Vessel ID",
            "Source ID", "Tailbuoy/OtherID", "Point Number", "Latitude",
            "Longitude", "Map Grid Easting", "Map Grid Northing",
            "Water Depth Or Elevation", "Julian Day of Year", "Time", "Spare" };

    /**
     * Start/end pairs for UKOOA records, in the order of columnNamesUKO.
     */
    static final int indexUKO[] =
        { 1, 1, 2, 13, 14, 16, 17, 17, 18, 18, 19, 19, 20, 25, 26, 35, 36, 46,
            47, 55, 56, 64, 65, 70, 71, 73, 74, 79, 80, 80 };

    /**
     * SPS headings. RPS files use these too, in openRpsFile and doCreateRpsFile.
     */
    static final String columnNamesSps[] =
        { "Record Identification", "Line Number", "Point Number",
            "Point Index", "Point Code", "Static Correction", "Point Depth",
            "Seismic Datum", "Uphole Time", "Water Depth", "Map Grid Easting",
            "Map Grid Northing", "Surface Elevation", "Day Of Year",
            "Time hhmmss" };

    /**
     * Default SPS start/end pairs, also used for RPS when no pattern file exists.
     */
    static final int indexSps[] =
        { 1, 1, 2, 17, 18, 25, 26, 26, 27, 28, 29, 32, 33, 36, 37, 40, 41, 42,
            43, 46, 47, 55, 56, 65, 66, 71, 72, 74, 75, 80 };
    static final int indexSps0[] =
        { 1, 17, 17, 25, 25, 26, 26, 27, 28, 32, 32, 36, 36, 40, 40, 42, 42, 46, 46, 55, 55, 65, 65, 71 };

    /**
     * Column positions kept visible in the simple view of both SPS and RPS tables.
     */
    private final int[] spsSimple =
        { 1, 2, 6, 10, 11, 12 };

    /**
     * Static, so every frame shares one value. This class only clears it, in init and before each
     * create, open or import command.
     */
    static String xsrAsciiFileName = null;
    static int xsrAsciiFileHeaderLine = -1;

    /**
     * Header text area plus data table for the current file; its model is replaced whenever a file
     * is opened or created.
     */
    TablePanel tablePanel;
    ActionPanel actionPanel;
    JMenuBar menuBar;
    private JMenu fileMenu = null;

    /**
     * Path of the file being edited. Save writes to it, and the pattern file name is derived from
     * it; open, create and Save As update it.
     */
    String openedFileName = null;
    ImageIcon iconImage;
    JMenu edit;
    JMenu option;
    private JMenu create;
    private JMenu open;
    private JMenuItem importUKO;
    private JMenuItem importUKO2;
    JMenuItem save;
    JMenuItem saveAs;
    JMenuItem pattern = null;

    /**
     * Most recent insert or delete row dialog.
     */
    EditDialog insertDialog;
    /**
     * Starts at XPS (0) until an open, create or import handler sets the real style.
     */
    private int fileStyle = 0;

    /**
     * One row per pattern element: name, startCol and endCol strings, as returned by
     * convertToIIDArray.
     */
    private String[][] patternData = null;

    /**
     * Start/end pairs in use. setupDefaultIndexes assigns the static arrays by reference, so
     * writing into an element would change the shared table for every frame; loadXmlPattern builds
     * a fresh array instead.
     */
    private int currentIndexes[] = null;
    private int defaultIndexes[] = null;
    private String[] currentColumnNames = null;

    /**
     * Filled by loadFileData: header lines are joined with newlines, and data lines are kept one
     * per entry.
     */
    private StringBuffer headerBuffer = null;
    private ArrayList<String> contentVectorData = null;
    /**
     * Set only on a UKOOA frame: the frame that opened it, whose table doTransfer writes into.
     */
    XpsSpsBuildFrame creatingSegyFrame = null;

    private EditPatternDialog patternDialog = null;

    /**
     * Default frame. It builds SPS-style menus, which are the only ones holding the UKOOA items.
     * The action panel's Save button is hidden and disabled, so saving goes through the File menu.
     * Closing the window disposes it.
     */
    public XpsSpsBuildFrame() {
        setTitle("Edit Geometry File");
        iconImage = Preferences.getResourceImageIcon("images/tomo.gif");
        setIconImage(iconImage.getImage());
        init(SPS);
        setSize(1200, 600);
        actionPanel.okButton.setVisible(false);
        actionPanel.okButton.setEnabled(false);

        WindowListener wl = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        };
        this.addWindowListener(wl);
    }

    /**
     * Titled frame with RPS-style menus, so it has no UKOOA items. doImportUKO uses it for the
     * UKOOA view. Its action panel stays visible.
     */
    public XpsSpsBuildFrame(String title) {
        setTitle(title);
        iconImage = Preferences.getResourceImageIcon("images/tomo.gif");
        setIconImage(iconImage.getImage());
        init(RPS);
        setSize(900, 600);

        WindowListener wl = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        };
        this.addWindowListener(wl);
    }

    /**
     * The dialog is modal and shows itself in its constructor, so this call returns only after the
     * dialog is closed.
     */
    protected void importUKO() {
        new ImportUKODialog(this, true);
    }

    /**
     * Asks for a UKOOA file. On Apply it hides itself and passes the name to the enclosing frame's
     * doImportUKO.
     */
    public class ImportUKODialog extends JDialog {
        private static final long serialVersionUID = 1L;
        private ActionPanel ukoActionPanel = null;
        FilePanel outputPane = null;

        public ImportUKODialog(Frame parent, boolean modal) {
            super(parent, modal);
            Container contentPane = getContentPane();
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            contentPane.setLayout(layout);

            // The OK button is labelled Apply and the cancel button Close.
            ukoActionPanel = new ActionPanel("Apply", "Close", true);
            outputPane =
                new FilePanel("Open UKOOA file", "Open UKOOA file",
                    FilePanel.LOAD, true, "*.uko;*.UKO");
            outputPane.setColumns(30);

            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 1;
            c.weighty = 1;
            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(10, 10, 0, 10);
            layout.setConstraints(outputPane, c);
            contentPane.add(outputPane);

            c.gridx = 0;
            c.gridy = 1;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(10, 10, 10, 10);
            layout.setConstraints(ukoActionPanel, c);
            contentPane.add(ukoActionPanel);
            ActionListener l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doImportUKO();
                }
            };
            ukoActionPanel.getOkButton().addActionListener(l);
            l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setVisible(false);
                    ImportUKODialog.this.dispose();
                }
            };
            ukoActionPanel.getCancelButton().addActionListener(l);

            // setVisible on a modal dialog blocks, so the remaining constructor code has already
            // run by the time the user can interact.
            pack();
            setLocationRelativeTo(parent);
            setVisible(true);
        }

        /**
         * If the file panel is incomplete, shows its reason and keeps the dialog open. Otherwise
         * the dialog is hidden before the new frame is built and disposed afterwards.
         */
        void doImportUKO() {
            String fileName = null;
            if (outputPane.isComplete()) {
                fileName = outputPane.getFileName();
            } else {
                JOptionPane.showMessageDialog(this,
                    outputPane.getIncompleteReason());
                return;
            }
            setVisible(false);
            XpsSpsBuildFrame.this.doImportUKO(fileName);
            this.dispose();
        }
    }

    /**
     * Opens the UKOOA file in a new frame. fileStyle, indexes and column names are set before
     * displayData, because displayData branches on fileStyle and hands the frame to DataFileTable.
     */
    private void doImportUKO(String fileName) {
        XpsSpsBuildFrame newFrame =
            new XpsSpsBuildFrame("UKOOA File: " + fileName);
        newFrame.openedFileName = fileName;

        newFrame.fileStyle = UKO;
        newFrame.setCurrentIndexes(indexUKO);
        newFrame.setCurrentColumnNames(columnNamesUKO);
        newFrame.tablePanel.displayData(fileName, newFrame);
        newFrame.actionPanel.getOkButton().setText("Apply");
        newFrame.actionPanel.getCancelButton().setText("Close");
        // Removes the Save As dispatch that init attached, so Apply only runs the transfer below.
        ActionListener[] ls = newFrame.actionPanel.getOkButton().getActionListeners();
        for (int i = 0; i < ls.length; i++) {
            newFrame.actionPanel.getOkButton().removeActionListener(ls[i]);
        }

        ActionListener newListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doTransfer(newFrame);
            }
        };
        newFrame.actionPanel.getOkButton().addActionListener(newListener);

        // The UKOOA frame can save its file, but its Create and Open menus are disabled.
        newFrame.create.setEnabled(false);
        newFrame.open.setEnabled(false);
        newFrame.save.setEnabled(true);
        newFrame.saveAs.setEnabled(true);
        // Back-reference used by doTransfer as the destination table.
        newFrame.creatingSegyFrame = this;

        // Tested on the opening frame: when it holds an XPS file, Apply in the UKOOA frame starts
        // disabled.
        if (fileStyle == XPS)
            newFrame.actionPanel.getOkButton().setEnabled(false);

        WindowUtil.show(this, newFrame);
    }

    /**
     * Copies rows from the UKOOA frame into the same row numbers of the opening frame. It takes
     * the span from the first to the last selected row, so selecting rows 2 and 5 also copies 3
     * and 4. Columns are matched by case-insensitive name. The destination's "Surface Elevation"
     * column also takes the source's "Water Depth Or Elevation". Nothing happens without a
     * back-reference or a selection.
     */
    protected void doTransfer(XpsSpsBuildFrame newFrame) {
        int[] selectedRows = newFrame.tablePanel.dataTable.getSelectedRows();
        int selRowNum = selectedRows.length;
        newFrame.tablePanel.dataTable.getSelectedRows();
        if (newFrame.creatingSegyFrame == null || selRowNum <= 0)
            return;

        DataFileTable srcTransfered = newFrame.tablePanel.model;
        DataFileTable dstTransfered =
            newFrame.creatingSegyFrame.tablePanel.model;
        int imin = selectedRows[0];
        int imax = selectedRows[selRowNum - 1];
        for (int i = imin; i <= imax; i++) {
            for (int j = 0; j < dstTransfered.getColumnCount(); j++) {
                for (int k = 0; k < srcTransfered.getColumnCount(); k++) {
                    if (dstTransfered.getColumnName(j).equalsIgnoreCase(
                        "Surface Elevation")
                        && srcTransfered.getColumnName(k).equalsIgnoreCase(
                            "Water depth or elevation")) {
                        dstTransfered.setValueAt(srcTransfered.getValueAt(i, k),
                            i, j);
                    }
                    if (dstTransfered.getColumnName(j).equalsIgnoreCase(
                        srcTransfered.getColumnName(k))) {
                        dstTransfered.setValueAt(srcTransfered.getValueAt(i, k),
                            i, j);
                    }
                }
            }
        }
        // One full-data notification after the loops, so the destination redraws once.
        dstTransfered.fireTableDataChanged();
    }

    /**
     * Builds the menu bar, table panel and action panel. Edit and Options stay disabled until a
     * file is opened or created. menuItemlistener is a field initializer, so it is already set
     * when this runs from a constructor.
     */
    public void init(int type) {
        menuBar = new JMenuBar();
        setJMenuBar(menuBar);
        fileMenu = createFileMenu(type);
        menuBar.add(fileMenu);
        edit = new JMenu("Edit");
        edit.setEnabled(false);
        menuBar.add(edit);

        JMenuItem insert = new JMenuItem("Insert Rows");
        JMenuItem delete = new JMenuItem("Delete Rows");
        JMenuItem switchCol = new JMenuItem("Switch Cols");
        JMenuItem copyCol = new JMenuItem("Copy Cols");
        JMenuItem moveCols = new JMenuItem("Move Cols");
        JMenuItem cleanCols = new JMenuItem("Delete Cols");
        JMenuItem interpRows = new JMenuItem("Interpolation");

        edit.add(insert);
        edit.add(delete);
        edit.addSeparator();
        edit.add(switchCol);
        edit.add(copyCol);
        edit.add(moveCols);
        edit.add(cleanCols);
        edit.addSeparator();
        edit.add(interpRows);
        insert.setActionCommand("insert");
        delete.setActionCommand("delete");
        switchCol.setActionCommand("switchCol");
        copyCol.setActionCommand("copyCol");
        moveCols.setActionCommand("moveCols");
        cleanCols.setActionCommand("cleanCols");
        interpRows.setActionCommand("interpRows");
        // Every Edit item shares one listener that dispatches on its action command.
        insert.addActionListener(menuItemlistener);
        delete.addActionListener(menuItemlistener);
        switchCol.addActionListener(menuItemlistener);
        copyCol.addActionListener(menuItemlistener);
        moveCols.addActionListener(menuItemlistener);
        cleanCols.addActionListener(menuItemlistener);
        interpRows.addActionListener(menuItemlistener);

        option = new JMenu("Options");
        option.setEnabled(false);
        menuBar.add(option);
        pattern = new JMenuItem("Map");
        pattern.setActionCommand("pattern");
        pattern.addActionListener(menuItemlistener);
        option.add(pattern);
        option.addSeparator();
        // Simple view is the default, matching the simpleData call made after each open or create.
        simpleItem = new JRadioButtonMenuItem("Simple Table Data");
        JRadioButtonMenuItem allItem =
            new JRadioButtonMenuItem("All Table Data");
        option.add(simpleItem);
        option.add(allItem);

        ButtonGroup g = new ButtonGroup();
        g.add(simpleItem);
        g.add(allItem);
        // The button group keeps exactly one of Simple and All selected.
        simpleItem.setSelected(true);

        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                simpleData();
            }
        };
        simpleItem.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                allData();
            }
        };
        allItem.addActionListener(l);

        option.addSeparator();
        ImageIcon icon1 = Preferences.getResourceImageIcon("images/columnInc.gif");
        ImageIcon icon2 = Preferences.getResourceImageIcon("images/columnDec.gif");
        JMenuItem columnIncItem = new JMenuItem("Column Width Increase",
                icon1);
        JMenuItem columnDecItem = new JMenuItem("Column Width Decrease",
                icon2);
        option.add(columnIncItem);
        option.add(columnDecItem);
        
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // 1.25 and 0.8 are reciprocals, so one increase and then one decrease return a
                // 100-pixel width to 100, unless clamping to 20..200 intervened.
                columnWidth(1.25f);
            }
        };
        columnIncItem.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                columnWidth(0.8f);
            }
        };
        columnDecItem.addActionListener(l);
        
        
        JMenu help = new JMenu("Help");
        menuBar.add(help);
        JMenuItem helpManualItem = new JMenuItem("XPS/SPS/RPS Build Manual");
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                manual();
            }
        };

        helpManualItem.addActionListener(l);
        help.add(helpManualItem);

        // The table panel fills the frame centre and the action panel sits below it.
        tablePanel = new TablePanel();
        add(tablePanel, BorderLayout.CENTER);
        actionPanel = new ActionPanel("Save", "Close", true);
        this.add(actionPanel, BorderLayout.SOUTH);
        // The OK button carries the "saveAs" command, so pressing it behaves like File > Save As.
        actionPanel.getOkButton().addActionListener(menuItemlistener);
        actionPanel.getOkButton().setActionCommand("saveAs");
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        };
        actionPanel.getCancelButton().addActionListener(l);
        // A new frame starts with the shared ASCII-file state cleared.
        xsrAsciiFileName = null;
        xsrAsciiFileHeaderLine = -1;
    }

    /**
     * Builds the File menu. create and open are kept in fields so doImportUKO can disable them.
     * The UKOOA items exist only for type SPS. Import UKOOA starts disabled and is enabled by SPS
     * and RPS open or create, and disabled for XPS. Save and Save As start disabled.
     */
    private JMenu createFileMenu(int type) {
        JMenu fileMenu = new JMenu("File");
        create = new JMenu("Create");
        JMenuItem createXps = new JMenuItem("XPS File");
        JMenuItem createSps = new JMenuItem("SPS File");
        JMenuItem createRps = new JMenuItem("RPS File");
        create.add(createXps);
        create.add(createSps);
        create.add(createRps);
        open = new JMenu("Open");
        JMenuItem openXps = new JMenuItem("XPS File");
        JMenuItem openSps = new JMenuItem("SPS File");
        JMenuItem openRps = new JMenuItem("RPS File");
        open.add(openXps);
        open.add(openSps);
        open.add(openRps);

        fileMenu.add(create);
        fileMenu.add(open);
        createXps.setActionCommand("createXps");
        createXps.addActionListener(menuItemlistener);
        createSps.setActionCommand("createSps");
        createSps.addActionListener(menuItemlistener);
        createRps.setActionCommand("createRps");
        createRps.addActionListener(menuItemlistener);
        openXps.setActionCommand("openXps");
        openXps.addActionListener(menuItemlistener);
        openSps.setActionCommand("openSps");
        openSps.addActionListener(menuItemlistener);
        openRps.setActionCommand("openRps");
        openRps.addActionListener(menuItemlistener);

        if (type == SPS) {
            importUKO = new JMenuItem("Open UKOOA");
            importUKO.setActionCommand("importUKO");
            importUKO.addActionListener(menuItemlistener);
            fileMenu.add(importUKO);

            importUKO2 = new JMenuItem("Import UKOOA");
            importUKO2.setEnabled(false);
            importUKO2.setActionCommand("importUKO2");
            importUKO2.addActionListener(menuItemlistener);
            fileMenu.addSeparator();
            fileMenu.add(importUKO2);
        }

        fileMenu.addSeparator();
        save = new JMenuItem("Save");
        save.setEnabled(false);

        saveAs = new JMenuItem("Save As");
        saveAs.setEnabled(false);
        save.setActionCommand("save");
        save.addActionListener(menuItemlistener);
        fileMenu.add(save);

        saveAs.setActionCommand("saveAs");
        saveAs.addActionListener(menuItemlistener);
        fileMenu.add(saveAs);
        fileMenu.addSeparator();
        JMenuItem exit = new JMenuItem("Exit");
        fileMenu.add(exit);

        exit.setActionCommand("Exit");
        exit.addActionListener(menuItemlistener);
        return fileMenu;
    }

    /**
     * Single dispatcher for menu and button action commands. Commands that load or start a file
     * first clear the shared ASCII-file state. Unknown commands are ignored.
     */
    ActionListener menuItemlistener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            if (cmd.equals("createXps")) {
                xsrAsciiFileName = null;
                xsrAsciiFileHeaderLine = -1;
                createXpsFile();
            } else if (cmd.equals("createSps")) {
                xsrAsciiFileName = null;
                xsrAsciiFileHeaderLine = -1;
                createSpsFile();
            } else if (cmd.equals("createRps")) {
                xsrAsciiFileName = null;
                xsrAsciiFileHeaderLine = -1;
                createRpsFile();
            } else if (cmd.equals("openXps")) {
                xsrAsciiFileName = null;
                xsrAsciiFileHeaderLine = -1;
                openXpsFile();
            } else if (cmd.equals("openSps")) {
                xsrAsciiFileName = null;
                xsrAsciiFileHeaderLine = -1;
                openSpsFile();
            } else if (cmd.equals("openRps")) {
                xsrAsciiFileName = null;
                xsrAsciiFileHeaderLine = -1;
                openRpsFile();
            } else if (cmd.equals("save")) {
                // update table model
                tablePanel.model.fireTableDataChanged();
                // Writes header text and rows back to the currently opened path.
                tablePanel.save(openedFileName);
            } else if (cmd.equals("saveAs")) {
                // Save dialog chosen by fileStyle. When a name comes back, the file is written and
                // the pattern file is copied before openedFileName changes, because copyPattern
                // derives the source pattern name from the old path. Later Saves then go to the
                // new path.
                String name = null;
                TomoFileDialog fileDialog = null;
                if (fileStyle == XPS) {
                    fileDialog =
                        new TomoFileDialog(XpsSpsBuildFrame.this, "Save XPS File",
                            FileDialog.SAVE, ".xps");
                    name = fileDialog.getFileName();
                    setTitle("XPS File: " + name);
                } else if (fileStyle == SPS) {
                    fileDialog =
                        new TomoFileDialog(XpsSpsBuildFrame.this, "Save SPS File",
                            FileDialog.SAVE, "*.sps");
                    name = fileDialog.getFileName();
                    setTitle("SPS File: " + name);
                } else if (fileStyle == RPS) {
                    fileDialog =
                        new TomoFileDialog(XpsSpsBuildFrame.this, "Save RPS File",
                            FileDialog.SAVE, "*.rps");
                    name = fileDialog.getFileName();
                    setTitle("RPS File: " + name);
                } else if (fileStyle == UKO) {
                    fileDialog =
                        new TomoFileDialog(XpsSpsBuildFrame.this, "Save UKO File",
                            FileDialog.SAVE, "*.uko");
                    name = fileDialog.getFileName();
                    setTitle("UKO File: " + name);
                }
                if (name != null) {
                    tablePanel.save(name);
                    copyPattern(openedFileName, name);
                    openedFileName = name;
                }
            } else if (cmd.equals("Exit")) {
                cancel();
            } else if (cmd.equals("insert")) {
                // Insert needs a selected row as its anchor; the dialog then asks for a count.
                int selectedRow = tablePanel.dataTable.getSelectedRow();
                if (selectedRow >= 0) {
                    insertDialog = new EditDialog("insert");
                    insertDialog.setVisible(true);
                    insertDialog.setAlwaysOnTop(true);
                    insertDialog.setLocationRelativeTo(tablePanel);
                } else {
                    JOptionPane.showMessageDialog(null,
                        "Please select a postion to insert row.", "Warning",
                        JOptionPane.INFORMATION_MESSAGE);
                }
            } else if (cmd.equals("delete")) {
                // Delete needs a selection; the dialog asks how many rows to remove, starting at
                // the first selected row.
                int selectedRow = tablePanel.dataTable.getSelectedRow();
                int numRows = tablePanel.dataTable.getSelectedRowCount();
                if (selectedRow >= 0 && numRows > 0) {
                    insertDialog = new EditDialog("Delete");
                    insertDialog.setVisible(true);
                    insertDialog.setAlwaysOnTop(true);
                    insertDialog.setLocationRelativeTo(tablePanel);
                } else {
                    JOptionPane.showMessageDialog(null,
                        "Please select the row to be deleted.", "Warning",
                        JOptionPane.INFORMATION_MESSAGE);
                }
            } else if (cmd.equals("switchCol")) {
                // The column dialogs report back through columnTransferListener, which reads their
                // static parameters.
                XpsSpsEdit.showSwitchColsDialog(XpsSpsBuildFrame.this, columnTransferListener);
            } else if (cmd.equals("copyCol")) {
                XpsSpsEdit.showCopyColsDialog(XpsSpsBuildFrame.this, columnTransferListener);
            } else if (cmd.equals("moveCols")) {
                XpsSpsEdit.showMoveColsDialog(XpsSpsBuildFrame.this, columnTransferListener);
            } else if (cmd.equals("cleanCols")) {
                XpsSpsEdit.showCleanColsDialog(XpsSpsBuildFrame.this, columnTransferListener);
            } else if (cmd.equals("interpRows")) {
                // Opens the sample-interval dialog that drives model.interpRowData.
                InterpDialog interpDialog = new InterpDialog("Interpolation");
                interpDialog.setVisible(true);
                interpDialog.setAlwaysOnTop(true);
                interpDialog.setLocationRelativeTo(tablePanel);
            } else if (cmd.equals("pattern")) {
                openPatternDialog();
            } else if (cmd.equals("importUKO")) {
                xsrAsciiFileName = null;
                xsrAsciiFileHeaderLine = -1;
                importUKO();
            } else if (cmd.equals("importUKO2")) {
                xsrAsciiFileName = null;
                xsrAsciiFileHeaderLine = -1;
                importUKO2();
            }
        }
    };

    /**
     * A cancelled file dialog returns null, and the method then does nothing.
     */
    public void openRpsFile() {
        TomoFileDialog fileDialog =
            new TomoFileDialog(this, "Open RPS File", FileDialog.LOAD,
                "*.rps;*.RPS;*.r;*.R");
        String fileName = fileDialog.getFileName();
        if (fileName == null) {
            return;
        }
        openRpsFile(fileName);
    }

    /**
     * Order matters here. openedFileName and fileStyle are set before setupDefaultIndexes, which
     * uses the first to find a pattern file and the second to pick defaults. Resetting
     * tableDataFlag to 0 stops simpleData from returning early, so it records the columns of the
     * new model.
     */
    public void openRpsFile(String fileName) {
        openedFileName = fileName;
        this.setTitle("RPS File: " + openedFileName);
        fileStyle = RPS;
        setupDefaultIndexes();
        setCurrentColumnNames(columnNamesSps);
        tablePanel.displayData(openedFileName, this);
        tableDataFlag = 0;
        simpleData();
        save.setEnabled(true);
        saveAs.setEnabled(true);
        edit.setEnabled(true);
        option.setEnabled(true);
        importUKO2.setEnabled(true);
    }

    /**
     * The dialog calls back doCreateSpsFile by name once an output path is chosen.
     */
    protected void createSpsFile() {
        new GeoIODialog(this, GeoIODialog.OUTPUT, "*.sps;*.SPS;*.s;*.S",
            "Output SPS File", "Output SPS File Name", "doCreateSpsFile", this);
    }

    /**
     * Starts an empty SPS table by installing a fresh DataFileTable built only from the style.
     * Simple view is then applied, and the remembered width is set on every column.
     */
    public void doCreateSpsFile(String fileName) {
        setTitle("SPS File: " + fileName);
        openedFileName = fileName;
        fileStyle = SPS;
        setCurrentColumnNames(columnNamesSps);
        tablePanel.model = new DataFileTable(fileStyle);
        tablePanel.dataTable.setModel(tablePanel.model);
        tablePanel.model.fireTableStructureChanged();
        tableDataFlag = 0;
        simpleData();
        setColumnWidth();
        save.setEnabled(true);
        saveAs.setEnabled(true);
        edit.setEnabled(true);
        option.setEnabled(true);
        importUKO2.setEnabled(true);
    }

    /**
     * The dialog calls back doCreateXpsFile by name once an output path is chosen.
     */
    protected void createXpsFile() {
        new GeoIODialog(this, GeoIODialog.OUTPUT, "*.xps;*.XPS;*.x;*.X",
            "Output XPS File", "Output XPS File Name", "doCreateXpsFile", this);
    }

    /**
     * Same as doCreateSpsFile but for XPS; Import UKOOA stays disabled.
     */
    public void doCreateXpsFile(String fileName) {
        setTitle("XPS File: " + fileName);
        openedFileName = fileName;
        fileStyle = XPS;
        setCurrentColumnNames(columnNamesXps);
        tablePanel.model = new DataFileTable(fileStyle);
        tablePanel.dataTable.setModel(tablePanel.model);
        tablePanel.model.fireTableStructureChanged();
        tableDataFlag = 0;
        simpleData();
        setColumnWidth();
        save.setEnabled(true);
        saveAs.setEnabled(true);
        edit.setEnabled(true);
        option.setEnabled(true);
        importUKO2.setEnabled(false);
    }

    /**
     * The dialog calls back doCreateRpsFile by name once an output path is chosen.
     */
    protected void createRpsFile() {
        new GeoIODialog(this, GeoIODialog.OUTPUT, "*.rps;*.RPS;*.r;*.R",
            "Output RPS File", "Output RPS File Name", "doCreateRpsFile", this);
    }

    /**
     * RPS uses the SPS column names but keeps fileStyle RPS, which selects the RPS save dialog and
     * header scanning.
     */
    public void doCreateRpsFile(String fileName) {
        openedFileName = fileName;
        this.setTitle("RPS File: " + openedFileName);
        fileStyle = RPS;
        setCurrentColumnNames(columnNamesSps);
        tablePanel.model = new DataFileTable(fileStyle);
        tablePanel.dataTable.setModel(tablePanel.model);
        tablePanel.model.fireTableStructureChanged();
        tableDataFlag = 0;
        simpleData();
        setColumnWidth();
        save.setEnabled(true);
        saveAs.setEnabled(true);
        edit.setEnabled(true);
        option.setEnabled(true);
        importUKO2.setEnabled(true);
    }

    /**
     * A cancelled file dialog returns null, and the method then does nothing.
     */
    public void openSpsFile() {
        TomoFileDialog fileDialog =
                new TomoFileDialog(this, "Open SPS File", FileDialog.LOAD,
                        "*.sps;*.SPS;*.s;*.S");
        String fileName = fileDialog.getFileName();
        if (fileName == null) {
            return;
        }
        openSpsFile(fileName);
    }

    /**
     * Same sequence as openRpsFile with fileStyle SPS; defaults come from indexSps unless a
     * "_s.xml" pattern sits next to the file.
     */
    public void openSpsFile(String fileName) {
        openedFileName = fileName;
        this.setTitle("SPS File: " + openedFileName);
        fileStyle = SPS;
        setupDefaultIndexes();
        setCurrentColumnNames(columnNamesSps);
        tablePanel.displayData(openedFileName, this);
        tableDataFlag = 0;
        simpleData();
        save.setEnabled(true);
        saveAs.setEnabled(true);
        edit.setEnabled(true);
        option.setEnabled(true);
        importUKO2.setEnabled(true);
    }

    /**
     * Handles results from the column dialogs by reading the static parameters of
     * ColumnTransferDialog. A null array, or -1 for clean, means there is nothing to do. MOVE_COLS
     * reads the same two-value parameters as COPY_COLS.
     */
    ActionListener columnTransferListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            if (cmd.equals("SWITCH_COLS")) {
                int[] parm = ColumnTransferDialog.getSwitchParm();
                if (parm == null) {
                    return;
                }
                switchCols(parm);
            } else if (cmd.equals("COPY_COLS")) {
                int[] parm = ColumnTransferDialog.getCopyParm();
                if (parm == null) {
                    return;
                }
                copyCols(parm);
            } else if (cmd.equals("MOVE_COLS")) {
                int[] parm = ColumnTransferDialog.getCopyParm();
                if (parm == null) {
                    return;
                }
                moveCols(parm);
            } else if (cmd.equals("CLEAN_COLS")) {
                int parm = ColumnTransferDialog.getCleanParm();
                if (parm == -1) {
                    return;
                }
                cleanCols(parm);
            } else if (cmd.equals("FILL_FIELD")) {
                Object[] parm = ColumnTransferDialog.getFillFieldParm();
                if (parm == null) {
                    return;
                }
                fillValues(parm);
            } else if (cmd.equals("SHIFT_FIELD")) {
                Object[] parm = ColumnTransferDialog.getShiftFieldParm();
                if (parm == null) {
                    return;
                }
                shiftFields(parm);
            }
        }
    };

    /**
     * A cancelled file dialog returns null, and the method then does nothing.
     */
    public void openXpsFile() {
        TomoFileDialog fileDialog =
            new TomoFileDialog(this, "Open XPS File", FileDialog.LOAD,
                "*.xps;*.XPS;*.x;*.X");
        String fileName = fileDialog.getFileName();
        if (fileName == null) {
            return;
        }
        openXpsFile(fileName);
    }

    /**
     * Same sequence as openSpsFile with fileStyle XPS and the XPS headings; Import UKOOA stays
     * disabled.
     */
    public void openXpsFile(String fileName) {
        openedFileName = fileName;
        this.setTitle("XPS File: " + openedFileName);
        fileStyle = XPS;
        setupDefaultIndexes();
        setCurrentColumnNames(columnNamesXps);
        tablePanel.displayData(openedFileName, this);
        tableDataFlag = 0;
        simpleData();
        save.setEnabled(true);
        saveAs.setEnabled(true);
        edit.setEnabled(true);
        option.setEnabled(true);
        importUKO2.setEnabled(false);
    }

    /**
     * Works on the column last picked in the header (TablePanel.selectedColumn), not on a column
     * named in the dialog.
     */
    protected void fillValues(Object[] parm) {
        tablePanel.model.fillValues(parm, tablePanel.selectedColumn);
    }

    protected void shiftFields(Object[] parm) {
        tablePanel.model.shiftFields(parm, tablePanel.selectedColumn);
    }

    /**
     * Passes the dialog's single column parameter straight to the model.
     */
    protected void cleanCols(int parm) {
        tablePanel.model.cleanCols(parm);
    }

    /**
     * parm[0] and parm[1] are passed in order as the model's first and second column arguments.
     */
    protected void moveCols(int[] parm) {
        tablePanel.model.moveCols(parm[0], parm[1]);
    }

    protected void copyCols(int[] parm) {
        tablePanel.model.copyCols(parm[0], parm[1]);
    }

    /**
     * Splits a file into headerBuffer and contentVectorData, choosing the branch by file extension
     * rather than fileStyle. The first line is always appended to the header. The loop then starts
     * from that same line, so it is classified a second time. For an unknown extension only the
     * first line is read.
     */
    private void loadFileData(String aOpenedFileName) {
        BufferedReader reader = null;
        headerBuffer = new StringBuffer();
        contentVectorData = new ArrayList<String>();
        try {
            reader = new BufferedReader(new FileReader(aOpenedFileName));
            int endLine = 0;
            String line = reader.readLine();
            if (line != null) {
                headerBuffer.append(line + "\n");
                endLine++;
            }
            int key = checkFileType(aOpenedFileName);
            switch (key) {
            case XPS: {
                while (line != null) {
                    if (!validateLineHeader(line)) {
                        headerBuffer.append(line + "\n");
                    } else {
                        contentVectorData.add(line);
                    }
                    line = reader.readLine();
                    endLine++;
                }
                reader.close();
                break;
            }
            case SPS:
            case RPS: {
                while (line != null) {
                    if (!validateLineHeader(line)) {
                        headerBuffer.append(line + "\n");
                    } else {
                        contentVectorData.add(line);
                    }
                    line = reader.readLine();
                    endLine++;
                }
                reader.close();
                break;
            }
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any of the three record letters counts, whatever the file type; for example, an "R" line
     * inside an SPS file is taken as data.
     */
    private boolean validateLineHeader(String line) {
        return line.startsWith(XpsLineHeader) || line.startsWith(SpsLineHeader) || line.startsWith(RpsLineHeader);
    }

    /**
     * Replaces currentIndexes with the pairs from a pattern XML file. If the file is missing, the
     * defaults are used. If parsing fails, a message is shown and currentIndexes is left
     * unchanged. Every child element needs name, startCol and endCol attributes holding integers;
     * a non-numeric value throws NumberFormatException out of this method.
     */
    public void loadXmlPattern(File pattern) {
        if (!pattern.exists()) {
            setupDefaultIndexes();
            return;
        }
        // Non-validating parser: no DTD or schema check is made.
        SAXBuilder builder =
            new SAXBuilder(false);
        Document doc = null;
        Element root = null;
        try {
            doc = builder.build(new FileInputStream(pattern));
            root = doc.getRootElement();
        } catch (Exception e1) {
            JOptionPane.showMessageDialog(this, "Canot read the \""
                + pattern.getAbsolutePath() + "\"");
            return;
        }

        patternData = convertToIIDArray(root.getChildren());
        currentIndexes = new int[patternData.length * 2];

        // Each element fills two slots. For example, startCol="2" endCol="7" on the first child
        // sets currentIndexes[0]=2 and [1]=7.
        int i = 0, index = 0;
        while (i < patternData.length) {
            currentIndexes[index] = Integer.parseInt(patternData[i][1]);
            currentIndexes[++index] = Integer.parseInt(patternData[i][2]);
            i++;
            index = index + 1;
        }
    }

    /**
     * A pattern file next to the data file wins over the built-in arrays. For UKO there is no
     * built-in default here, so currentIndexes keeps its previous value.
     */
    private void setupDefaultIndexes() {
        String patternFileName = getPatternFileName(openedFileName);
        if (patternFileName != null && new File(patternFileName).exists()) {
            File patternFile = new File(patternFileName);
            loadXmlPattern(patternFile);
            return;
        }
        switch (fileStyle) {
        case XPS:
            currentIndexes = indexXps;
            break;
        case SPS:
            currentIndexes = indexSps;
            break;
        case RPS:
            currentIndexes = indexSps;
            break;
        default:
            break;
        }

    }

    /**
     * Replaces the text after the last dot with "_", the lowercased first letter of the extension,
     * and ".xml". For example, "/data/line1.SPS" becomes "/data/line1_s.xml". Returns null for a
     * null name or one without a dot. A name ending in a dot throws
     * StringIndexOutOfBoundsException at charAt(0).
     */
    private String getPatternFileName(String currentFileName) {
        if (currentFileName == null) {
            return null;
        }
        int index = currentFileName.lastIndexOf('.');
        if (index != -1) {
            StringBuffer strBuff = new StringBuffer();
            strBuff.append(currentFileName.substring(0, index));
            strBuff.append("_");
            String ext =
                currentFileName.substring(index + 1, currentFileName.length())
                    .toLowerCase();
            char c = ext.charAt(0);
            strBuff.append(c).append(".xml");
            return strBuff.toString();
        }
        return null;
    }

    /**
     * Turns pattern elements into rows of trimmed {name, startCol, endCol}; the row order follows
     * the XML order.
     */
    public String[][] convertToIIDArray(List children) {
        if (children == null) {
            return null;
        }
        int i;
        Element child = null;
        String[][] v = new String[children.size()][3];
        for (i = 0; i < children.size(); i++) {
            child = (Element) children.get(i);
            v[i][0] = child.getAttributeValue("name").trim();
            v[i][1] = child.getAttributeValue("startCol").trim();
            v[i][2] = child.getAttributeValue("endCol").trim();
        }
        return v;
    }

    /**
     * @see com.torvatec.geom.build.XpsSpsBuildFrame#getPatternFileName(String)
     */
    protected void openPatternDialog() {
        // The dialog gets the derived pattern name and the type inferred from its suffix; the
        // pattern file need not exist yet.
        String patternFileName = getPatternFileName(openedFileName);
        int type = checkTypeFromPatternFile(patternFileName);
        patternDialog = new EditPatternDialog(this, patternFileName, type);
    }

    /**
     * Matches only all-lowercase or all-uppercase extensions, so "line.Sps" returns -1. Only
     * .x/.xps, .s/.sps and .r/.rps are recognised.
     */
    public int checkFileType(String tempName) {
        if (tempName == null) {
            return -1;
        }
        if (tempName.endsWith(".x") || tempName.endsWith(".X")
            || tempName.endsWith(".xps") || tempName.endsWith(".XPS")) {
            return XPS;
        } else if (tempName.endsWith(".s") || tempName.endsWith(".S")
            || tempName.endsWith(".sps") || tempName.endsWith(".SPS")) {
            return SPS;
        } else if (tempName.endsWith(".r") || tempName.endsWith(".R")
            || tempName.endsWith(".rps") || tempName.endsWith(".RPS")) {
            return RPS;
        }
        return -1;
    }

    // tempName is the name of a pattern xml file
    int checkTypeFromPatternFile(String tempName) {
        // An "_r.xml" pattern is reported as SPS, consistent with RPS files using the SPS headings
        // and default indexes.
        if (tempName == null) {
            return -1;
        }
        if (tempName.endsWith(XpsPATTERN_EXTENSION)) {
            return XPS;
        }
        if (tempName.endsWith(SpsPATTERN_EXTENSION)) {
            return SPS;
        }
        if (tempName.endsWith(RpsPATTERN_EXTENSION)) {
            return SPS;
        }
        return -1;
    }

    protected void switchCols(int[] cols) {
        // Swaps the two columns given by the dialog's parameters.
        tablePanel.model.switchCol(cols[0], cols[1]);
    }

    /**
     * Shared by the window close box, the Close button and File > Exit; hides and disposes this
     * frame only.
     */
    private void cancel() {
        this.setVisible(false);
        this.dispose();
    }

    /*****************************************************************************/
    /** Interpolation Dialog! */

    public class InterpDialog extends JDialog {

        /**
         * Last integer parsed from the text field; it keeps its old value when parsing fails.
         */
        int sampleInter = 0;
        JTextField text;

        /**
         * Non-modal dialog. The argument is not read; the title is always "Sample Interval".
         */
        public InterpDialog(String type) {
            setResizable(false);
            setSize(400, 300);
            init();
            pack();
        }

        private void init() {
            JPanel pane = new JPanel(new BorderLayout());
            JLabel label = new JLabel("Enter the sample interval:");
            text = new JTextField(5);
            text.setEditable(true);
            setTitle("Sample Interval");

            pane.add(label, BorderLayout.WEST);
            pane.add(text, BorderLayout.EAST);

            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            Container contentPane = getContentPane();
            contentPane.setLayout(layout);

            int row = 0, col = 0;

            c.gridx = col;
            c.gridy = row++;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(0, 0, 0, 0);
            c.anchor = GridBagConstraints.NORTH;
            layout.setConstraints(pane, c);
            contentPane.add(pane);

            row++;
            // The dialog declares no actionPanel, so this assigns the enclosing frame's field. The
            // frame's own Save/Close panel stays on screen, but the field now refers to this
            // dialog's panel.
            actionPanel = new ActionPanel();

            c.gridx = col;
            c.gridy = row++;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = GridBagConstraints.BOTH;
            c.insets = new Insets(10, 0, 0, 0);
            c.anchor = GridBagConstraints.SOUTH;
            layout.setConstraints(actionPanel, c);
            contentPane.add(actionPanel);

            setVisible(true);

            setLocationRelativeTo(this);

            // Apply parses the interval. A non-integer shows a prompt and leaves the dialog open.
            // A valid number runs interpolation on the whole model and closes the dialog.
            ActionListener l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        sampleInter = Integer.parseInt(text.getText());
                    } catch (NumberFormatException ne) {
                        JOptionPane.showConfirmDialog(tablePanel,
                            "Please enter the integer number.");
                        return;
                    }
                    tablePanel.model.interpRowData(sampleInter);
                    closeDialog();
                }
            };
            actionPanel.getOkButton().addActionListener(l);

            l = new ActionListener() {
                public void actionPerformed(ActionEvent e1) {
                    closeDialog();
                }
            };
            actionPanel.getCancelButton().addActionListener(l);
        }

        /**
         * Returns the interval from the last successful Apply, or 0 before any.
         */
        private int getSampleInterval() {
            return sampleInter;
        }

        private void closeDialog() {
            setVisible(false);
            dispose();
        }
    }

    /*****************************************************************************/
    /** Insert or delete rows dialog! */
    public class EditDialog extends JDialog {

        /**
         * Row-count input, operation kind and the selection read at Apply time.
         */
        JTextField text;
        String opType;
        int numRows;
        int selectedRow;

        /**
         * opType "insert" inserts rows; any other value, such as the "Delete" passed by the menu,
         * takes the delete branch on Apply.
         */
        public EditDialog(String type) {
            opType = type;
            setResizable(false);
            setSize(250, 100);
            init();
            pack();
        }

        public void init() {
            JPanel pane = new JPanel(new BorderLayout());
            JLabel label = new JLabel("Enter the number of rows:");
            text = new JTextField(5);
            text.setEditable(true);
            if (opType == "insert") {
                text.setText("");
                setTitle("Insert");

            } else if (opType == "delete") {
                text.setText("");
                setTitle("Delete");
            }

            pane.add(label, BorderLayout.WEST);
            pane.add(text, BorderLayout.EAST);

            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            Container contentPane = getContentPane();
            contentPane.setLayout(layout);
            int row = 0, col = 0;
            c.gridx = col;
            c.gridy = row;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(0, 0, 0, 0);
            c.anchor = GridBagConstraints.NORTH;
            layout.setConstraints(pane, c);
            contentPane.add(pane);

            row++;
            // As in InterpDialog, this reassigns the enclosing frame's actionPanel field.
            actionPanel = new ActionPanel();

            c.gridx = col;
            row++;
            c.gridy = row;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = GridBagConstraints.BOTH;
            c.insets = new Insets(10, 0, 0, 0);
            c.anchor = GridBagConstraints.SOUTH;
            layout.setConstraints(actionPanel, c);
            contentPane.add(actionPanel);

            setVisible(true);
            setLocationRelativeTo(this);

            ActionListener l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The selection is read when Apply is pressed, not when the dialog opened.
                    // parseInt is not guarded, so non-numeric text throws out of the listener and
                    // the dialog stays open.
                    selectedRow = tablePanel.dataTable.getSelectedRow();
                    numRows = Integer.parseInt(text.getText());
                    if (opType == "insert") {
                        System.out.println("xpsspsfram1503 add " + numRows
                                + " from " + selectedRow);
                        // Each InsertRows call inserts at the same index, so n calls place n new
                        // rows at that position. For example, 3 at row 10 fills rows 10..12.
                        for (int i = 0; i < numRows; i++) {
                            tablePanel.InsertRows(selectedRow);
                        }
                    } else {
                        tablePanel.DeleteRows(selectedRow, numRows);
                    }
                    closeDialog();
                }
            };
            actionPanel.getOkButton().addActionListener(l);

            l = new ActionListener() {
                public void actionPerformed(ActionEvent e1) {
                    closeDialog();
                }
            };
            actionPanel.getCancelButton().addActionListener(l);
        }

        /**
         * Clearing the selection stops a stale range from feeding the next edit.
         */
        private void closeDialog() {
            tablePanel.dataTable.clearSelection();
            setVisible(false);
            dispose();
        }
    }

    /**************************************************************************************************************/
    /** Data output table panel */
    public class TablePanel extends JPanel implements MouseListener,
            MouseMotionListener, ActionListener {
        /**
         * Table panel: a split pane with the header text area on top and the data table below. It
         * listens to mouse events on both the table body and its header. selectedColumn, a model
         * index, is set by header clicks and is the target of every header-popup action.
         */
        XpsSpsBuildFrame parent;
        DataFileTable model;
        CustomTableCellRenderer render;
        JTable dataTable;
        JTextArea textArea;
        JScrollPane headerPane;
        JScrollPane tablePane;
        private BufferedReader reader;
        /**
         * endLine counts header lines consumed in displayData; row and col record the last
         * non-right press on the table.
         */
        int startLine, endLine, row, col;
        JTableHeader header;
        int selectedColumn = -1;
        int selectedRow = -1;
        int selectedRows = -1;
        int userSearchedRow = -1;
        int userSearchedCol = -1;
        int dataCol = -1;
        Color userSelColor = null;
        int userBgRow = -1;
        int popupCol = -1;
        JPopupMenu colHeaderPopup = null;
        JPopupMenu rowPopup = null;
        boolean ascend = true;
        
        public static final String FIXED_COLUMNS = "FixedColumns";

        /**
         * A 30×15 placeholder table is shown until displayData or a create handler installs a
         * DataFileTable. terminateEditOnFocusLost commits a cell edit when focus leaves the table,
         * so saves pick it up.
         */
        public TablePanel() {
            setLayout(new BorderLayout());
            dataTable = new JTable(30, 15);
            textArea = new JTextArea(2, 80);
            textArea.setEditable(true);
            dataTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
            dataTable.setRowSelectionAllowed(true);
            dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            dataTable.getTableHeader().setReorderingAllowed(false);
            setupPopupForHeader();
            headerPane = new JScrollPane(textArea);
            headerPane.setBorder(new TitledBorder(new EtchedBorder(), "HEADER",
                TitledBorder.CENTER, TitledBorder.TOP, null, Color.darkGray));
            headerPane.setPreferredSize(new Dimension(900, 500));
            tablePane = new JScrollPane(dataTable, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            JSplitPane vpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true,
                headerPane, tablePane);
            vpane.setDividerLocation(150);
            vpane.setVisible(true);

            add(vpane, BorderLayout.CENTER);

            header = dataTable.getTableHeader();

            dataTable.addMouseListener(this);
            header.addMouseMotionListener(this);
            header.addMouseListener(this);
            dataTable.setColumnSelectionAllowed(false);
            dataTable.setRowSelectionAllowed(true);
        }

        /**
         * Rebuilt on every right-click in the table body. Delete Row removes all selected rows;
         * Add Row inserts at the right-clicked row stored in selectedRow.
         */
        public void setupPopupForRow() {
            rowPopup = new JPopupMenu();
            JMenuItem menuItem = null;

            menuItem = new JMenuItem("Row Color");
            menuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showColorChooser(selectedRow);
                }
            });
            rowPopup.add(menuItem);

            menuItem = new JMenuItem("Delete Row");
            menuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int[] deleteRows = dataTable.getSelectedRows();
                    model.deleteRows(deleteRows);
                }
            });
            rowPopup.add(menuItem);

            menuItem = new JMenuItem("Add Row");
            menuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    InsertRows(selectedRow);
                }
            });
            rowPopup.add(menuItem);
        }

        /**
         * Header popup. maybeShowPopup sets selectedColumn before the popup shows, so each item
         * acts on the clicked column.
         */
        public void setupPopupForHeader() {
            colHeaderPopup = new JPopupMenu();
            JMenuItem menuItem = new JMenuItem("Import ASCII File");
            menuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    importAscFile();
                }
            });
            colHeaderPopup.add(menuItem);

            menuItem = new JMenuItem("Export ASCII File");
            menuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    exportAscFile();
                }
            });
            colHeaderPopup.add(menuItem);
            menuItem = new JMenuItem("Shift Selected Field");
            menuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    shiftSelectedField();
                }
            });
            colHeaderPopup.add(menuItem);

            menuItem = new JMenuItem("Fill Field Values");
            menuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fillField();
                }
            });
            colHeaderPopup.add(menuItem);
            menuItem = new JMenuItem("Delete Field");
            menuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    deleteField();
                }
            });
            colHeaderPopup.add(menuItem);
            menuItem = new JMenuItem("Copy Field");
            menuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    copyFrom();
                }
            });
            colHeaderPopup.add(menuItem);
            menuItem = new JMenuItem("Find/Replace Field");
            menuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    searchReplaceField();
                }
            });
            colHeaderPopup.add(menuItem);

            menuItem = new JMenuItem("Sort Ascend");
            menuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ascend = true;
                    sort();
                }
            });
            colHeaderPopup.add(menuItem);

            menuItem = new JMenuItem("Sort Descend");
            menuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ascend = false;
                    sort();
                }
            });
            colHeaderPopup.add(menuItem);

            menuItem = new JMenuItem("Format");
            menuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    formatCells();
                }
            });
            colHeaderPopup.add(menuItem);
        }

        /**
         * Sorts the whole column in place over rows 0..rowCount-1. Only columns whose model type
         * code is 2 are sorted; any other type returns without change.
         */
        protected void sort() {
            int type = -1;
            if (model != null) {
                int totalRow = model.getRowCount();
                type = model.getColumnType(selectedColumn);
                if (type != 2) {
                    return;
                }

                if (ascend) {
                    model.quickSortColumn(selectedColumn, 0, totalRow - 1,
                        true, type);
                } else {
                    model.quickSortColumn(selectedColumn, 0, totalRow - 1,
                        false, type);
                }
            }
        }

        protected void searchReplaceField() {
            if (model != null) {
                new SearchReplaceDialog(XpsSpsBuildFrame.this, model);
            }
        }

        protected void formatCells() {
            if (model != null) {
                // selectedColumn is a model index, and it indexes the heading array directly.
                String colName =
                    XpsSpsBuildFrame.this.currentColumnNames[selectedColumn];
                new FormatDialog(XpsSpsBuildFrame.this, model, colName,
                    selectedColumn);
            }
        }

        /**
         * Clears the selected field through the model, then redraws.
         */
        protected void deleteField() {
            if (model != null) {
                model.deleteField(selectedColumn);
                model.fireTableDataChanged();
            }
        }

        protected void fillField() {
            XpsSpsEdit.showFillFieldsDialog(XpsSpsBuildFrame.this, columnTransferListener);
        }

        protected void shiftSelectedField() {
            XpsSpsEdit.showShiftFieldsDialog(XpsSpsBuildFrame.this, columnTransferListener);
        }

        /**
         * Writes the selected column's values to a text file, one per line and in row order.
         * Errors show a message, and the writer is closed in finally either way.
         */
        protected void exportAscFile() {
            if (model != null) {
                TomoFileDialog fileDialog =
                    new TomoFileDialog(JOptionPane
                        .getFrameForComponent(TablePanel.this),
                        "Output ASCII File", FileDialog.SAVE, "*.txt");
                String fileName = fileDialog.getFileName();
                if (fileName == null) {
                    return;
                }
                String value = null;
                PrintWriter writer = null;
                try {
                    writer =
                        new PrintWriter(new FileOutputStream(fileName));
                    model.fireTableDataChanged();
                    for (int i = 0; i < model.getRowCount(); i++) {
                        value = model.getValueAt(i, selectedColumn).toString();
                        if (value != null) {
                            writer.println(value);
                        }
                    }
                    writer.flush();
                } catch (Exception e) {
                    Debug.printStackTrace(e);
                    JOptionPane.showMessageDialog(TablePanel.this,
                        "Error: To export file.", "Error",
                        JOptionPane.ERROR_MESSAGE);
                } finally {
                    if (writer != null) {
                        writer.close();
                    }
                }
            }
        }

        /**
         * Hands the selected column and its model name to the import dialog, which fills that
         * column.
         */
        protected void importAscFile() {
            if (model != null) {
                ImportAsciiFile2Dialog d =
                    new ImportAsciiFile2Dialog(XpsSpsBuildFrame.this, model,
                        this.selectedColumn,
                        model.getColumnName(this.selectedColumn));
                d.pack();
                WindowUtil.show(XpsSpsBuildFrame.this, d);
            }
        }

        /**
         * The heading is shown in the dialog as the "To Field".
         */
        private void copyFrom() {
            if (model == null) {
                return;
            }
            String name = currentColumnNames[selectedColumn];
            new CopyFromDialog(XpsSpsBuildFrame.this, name);

        }

        /**
         * Copies one column into selectedColumn, optionally applying arithmetic. col is
         * zero-based. In simple view it is mapped through simpleIndex, so with SPS and a user
         * entry of 3 it becomes spsSimple[2] = 6. Copying a column onto itself does nothing.
         * Results are collected first and written in one importAscFile call, so an abort leaves
         * the target column untouched.
         */
        void runCopyfrom(JDialog parent, int col, int type, int operand) {
            if (tableDataFlag == 1) {
                col = simpleIndex[col];
            }
            if (col == selectedColumn) {
                return;
            }
            ArrayList<String> list = new ArrayList<String>();
            model.fireTableDataChanged();
            int nRows = model.getRowCount();
            for (int i = 0; i < nRows; i++) {
                String value = model.getValueAt(i, col).toString();
                if (value != null) {
                    // type 1..4 means +, -, ×, ÷ by the integer operand, as set by
                    // CopyFromDialog.getTypeValue; 0 copies text unchanged.
                    if (type > 0) {
                        value = value.trim();
                        int n = value.length();
                        boolean floating = false;
                        for (int j = 0; j < n; j++) {
                            char ch = value.charAt(j);
                            // Any letter aborts the whole copy, which includes exponent forms such
                            // as "1.5E3".
                            if (Character.isLetter(ch)) {
                                JOptionPane
                                    .showMessageDialog(this,
                                        "The data is not a number : " + ch);
                                return;
                            }
                            if (ch == '.')
                                floating = true;
                        }
                        try {
                            // A dot selects float arithmetic: "7.0" ÷ 2 gives "3.5". Otherwise
                            // integer arithmetic truncates: "7" ÷ 2 gives "3". Integer division by
                            // zero throws and is reported below, while float division by zero
                            // yields "Infinity".
                            if (floating) {
                                float v = Float.parseFloat(value);
                                if (type == 1) {
                                    v += operand;
                                } else if (type == 2) {
                                    v -= operand;
                                } else if (type == 3) {
                                    v *= operand;
                                } else if (type == 4) {
                                    v /= operand;
                                }
                                value = Float.toString(v);
                            } else {
                                int v = Integer.parseInt(value);
                                if (type == 1) {
                                    v += operand;
                                } else if (type == 2) {
                                    v -= operand;
                                } else if (type == 3) {
                                    v *= operand;
                                } else if (type == 4) {
                                    v /= operand;
                                }
                                value = Integer.toString(v);
                            }
                        } catch (Exception e) {
                            JOptionPane.showMessageDialog(parent,
                                "Error to do arithmetic: " + e.getMessage());
                            return;
                        }
                    }
                    list.add(new String(value));
                }
            }
            model.importAscFile(list, selectedColumn);
        }

        /**
         * Loads a file. This reader only collects the header lines into the text area, stopping at
         * the first record that starts with the style's letter. The DataFileTable constructor then
         * reads the file again for the rows. Column widths come from the remembered columnWidth.
         * Exceptions are printed only.
         */
        private void displayData(String openedFileName, XpsSpsBuildFrame app) {
            try {
                reader = new BufferedReader(new FileReader(openedFileName));
                endLine = 0;
                String line = reader.readLine();
                // A first line that is not a record becomes the start of the header text.
                if (line != null && (!line.startsWith(XpsLineHeader) && !line.startsWith(SpsLineHeader) && !line.startsWith(RpsLineHeader))) {
                    startLine = endLine + 1;
                    textArea.setText(line + "\n");
                    endLine++;
                }

                if (fileStyle == XPS) {
                    while (line != null && (!line.startsWith(XpsLineHeader))) {
                        line = reader.readLine();
                        if (line != null) {
                            if ((line.startsWith(XpsLineHeader))) {
                                break;
                            }
                            textArea.append(line + "\n");
                        }
                        endLine++;
                    }
                } else if (fileStyle == SPS) {
                    while (line != null && (!line.startsWith(SpsLineHeader))) {
                        line = reader.readLine();
                        if (line != null) {
                            if (line.startsWith(SpsLineHeader)) {
                                break;
                            }
                            textArea.append(line + "\n");
                        }
                        endLine++;
                    }
                } else if (fileStyle == RPS) {
                    while (line != null && (!line.startsWith(RpsLineHeader))) {
                        line = reader.readLine();
                        if (line != null) {
                            if ((line.startsWith(RpsLineHeader))) {
                                break;
                            }
                            textArea.append(line + "\n");
                        }
                        endLine++;
                    }
                } else if (fileStyle == UKO) {
                    while (line.startsWith("H")) {
                        line = reader.readLine();
                        if (line != null) {
                            if (!line.startsWith("H")) {
                                break;
                            }
                            textArea.append(line + "\n");
                        }
                        endLine++;
                    }
                }

                model = new DataFileTable(openedFileName, app);
                dataTable.setModel(model);
                int len = dataTable.getRowCount();
                model.initRowColorList(len);
                dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                for (int i = 0; i < dataTable.getColumnCount(); i++) {
                    dataTable.getColumnModel().getColumn(i)
                            .setPreferredWidth(columnWidth);
                }
                dataTable.setDragEnabled(false);
                header = dataTable.getTableHeader();
                header.setReorderingAllowed(false);
                // The listeners are removed before being added again so that repeated loads leave
                // exactly one registration, and each click is handled once.
                dataTable.removeMouseListener(this);
                header.removeMouseMotionListener(this);
                header.removeMouseListener(this);
                dataTable.addMouseListener(this);
                header.addMouseMotionListener(this);
                header.addMouseListener(this);
                dataTable.setColumnSelectionAllowed(false);
                dataTable.setRowSelectionAllowed(true);
                dataTable.setSelectionForeground(Color.BLACK);
                // Publishes the row count as the static column length used by
                // ColumnTransferDialog.
                ColumnTransferDialog.EACH_COL_LENGTH = model.data.size();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Writes the header text and then each model row. StringTokenizer skips empty tokens, so
         * blank header lines are not written back. Rows for which getRow returns null are skipped.
         * Failures show an error message.
         */
        private void save(String fileName) {
            String line = null;
            try {
                model.fireTableDataChanged();
                dataTable.editCellAt(0, 0);
                PrintWriter writer =
                    new PrintWriter(new FileOutputStream(fileName));
                String text = textArea.getText();
                StringTokenizer token = new StringTokenizer(text, "\n");
                while (token.hasMoreTokens()) {
                    writer.println(token.nextToken());
                }
                int m = model.getRowCount();
                for (int i = 0; i < m; i++) {
                    line = model.getRow(i);
                    if (line != null) {
                        writer.println(line);
                    }
                }
                writer.flush();
                writer.close();
            } catch (Exception e) {
                Debug.printStackTrace(e);
                JOptionPane.showMessageDialog(this, "Error: To save file.",
                    "Error", JOptionPane.ERROR_MESSAGE);
            }
        }

        /**
         * Removes num rows starting at rowNumber; for example, (5, 3) removes rows 5..7 and
         * notifies listeners for that range.
         */
        public void DeleteRows(int rowNumber, int num) {
            model.DeleteRow(rowNumber, num);
            model.fireTableDataChanged();
            int lastRows = rowNumber + num;
            model.fireTableRowsDeleted(rowNumber, rowNumber + num - 1);

        }

        /**
         * Adds a single row at rowNumber and notifies listeners for that one index.
         */
        public void InsertRows(int rowNumber) {
            model.InsertRow(rowNumber);
            model.fireTableDataChanged();
            model.fireTableRowsInserted(rowNumber, rowNumber);
        }

        /**
         * Shows the heading under the pointer as the header tooltip.
         */
        public void mouseMoved(MouseEvent me) {
            if (model == null) {
                return;
            }
            header = dataTable.getTableHeader();
            int column = dataTable.columnAtPoint(me.getPoint());
            String tip = model.getColumnName(column);
            header.setToolTipText(tip);
        }

        public void mouseDragged(MouseEvent e) {
        }

        /**
         * Left and middle presses record the cell under the pointer. Header presses also pick
         * selectedColumn and may show the popup. Swing reports the popup trigger on press on some
         * platforms and on release on others, so both handlers check it.
         */
        public void mousePressed(MouseEvent me) {

            if (!SwingUtilities.isRightMouseButton(me)) {
                col = dataTable.columnAtPoint(me.getPoint());
                row = dataTable.rowAtPoint(me.getPoint());
                dataTable.setRowSelectionAllowed(true);
            }
            if (me.getSource() instanceof JTableHeader) {
                maybeShowPopup(me);
                popupCol = dataTable.columnAtPoint(me.getPoint());
            }
        }

        /**
         * Installs the search renderer on column col and default renderers on the rest; the row
         * loop only checks that row is in range. The red border appears only where userSearchedRow
         * and userSearchedCol point, so callers set those first.
         */
        public void highlightCell(int row, int col, String searchedVal) {
            TableColumnModel cols = dataTable.getColumnModel();
            int numRow = dataTable.getRowCount();
            TableColumn column = null;
            for (int r = 0; r < numRow; r++) {
                if (r == row) {
                    for (int i = 0; i < cols.getColumnCount(); i++) {
                        column = cols.getColumn(i);
                        if (i == col) {
                            column.setCellRenderer(new SearchedTableCellRenderer());
                        } else {
                            column.setCellRenderer(new DefaultTableCellRenderer());
                        }
                    }
                }
            }
            dataTable.updateUI();
        }

        /**
         * Scrolls so the cell sits near the viewport centre. The cell rectangle is made
         * viewport-relative, then offset by half the free space. With an 800×400 view and a 100×20
         * cell the offsets are 350 and 190; each offset is negated when the cell lies before that
         * point.
         */
        public void scrollToCenter(int rowIndex, int vColIndex) {
            if (!(dataTable.getParent() instanceof JViewport)) {
                return;
            }
            JViewport viewport = (JViewport) dataTable.getParent();
            Rectangle rect = dataTable.getCellRect(rowIndex, vColIndex, true);
            Rectangle viewRect = viewport.getViewRect();
            rect.setLocation(rect.x - viewRect.x, rect.y - viewRect.y);

            int centerX = (viewRect.width - rect.width) / 2;
            int centerY = (viewRect.height - rect.height) / 2;
            if (rect.x < centerX) {
                centerX = -centerX;
            }
            if (rect.y < centerY) {
                centerY = -centerY;
            }
            rect.translate(centerX, centerY);
            viewport.scrollRectToVisible(rect);
        }

        /**
         * Marks the selected model column with the selection-span renderer. Every other column
         * gets a default renderer, which also drops any row-colour or search renderer.
         */
        public void highlight() {
            TableColumnModel cols = dataTable.getColumnModel();
            TableColumn column = null;
            for (int i = 0; i < cols.getColumnCount(); i++) {
                column = cols.getColumn(i);
                if (column.getModelIndex() == selectedColumn) {
                    column.setCellRenderer(new SampleTableCellRenderer());
                } else {
                    column.setCellRenderer(new DefaultTableCellRenderer());
                }
            }
            dataTable.updateUI();
        }

        /**
         * Copies the selection into the static fields of ColumnTransferDialog as 1-based row
         * numbers. Selecting rows 4..9 gives "5" and "10" as the range and "6" as the fill count;
         * the count is the number of selected rows, not the span.
         */
        public void mouseReleased(MouseEvent me) {
            int[] selectedRows = dataTable.getSelectedRows();
            int selRowNum = selectedRows.length;
            if (selRowNum > 0) {
                int imin = selectedRows[0] + 1;
                int imax = selectedRows[selRowNum - 1] + 1;
                ColumnTransferDialog.shiftFromField1.setText(imin + "");
                ColumnTransferDialog.shiftFromField2.setText(imax + "");
                ColumnTransferDialog.fillField1.setText(imin + "");
                ColumnTransferDialog.fillField5.setText(selRowNum + "");
            }
            if (me.getSource() instanceof JTableHeader) {
                maybeShowPopup(me);
            }
        }

        /**
         * The column is found from the X position and converted to a model index, so popup actions
         * work on the model column even in simple view.
         */
        private void maybeShowPopup(MouseEvent e) {
            TableColumnModel columnModel = dataTable.getColumnModel();
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            selectedColumn = dataTable.convertColumnIndexToModel(viewColumn);
            highlight();
            if (e.isPopupTrigger()) {
                colHeaderPopup.show((JComponent) e.getSource(), e.getX(), e
                    .getY());
            }
        }

        /**
         * Clicks in the table body may open the row popup; header clicks are handled by press and
         * release.
         */
        public void mouseClicked(MouseEvent me) {
            if (!(me.getSource() instanceof JTableHeader)) {
                rowPopUpMenu(me);
            }
        }

        private void rowPopUpMenu(MouseEvent me) {
            if (!(me.getSource() instanceof JTableHeader)) {
                int modifiers = me.getModifiers();
                // Only a button-3 click opens the row popup, and it records the clicked row in
                // selectedRow for the popup's actions.
                if ((modifiers & InputEvent.BUTTON3_MASK) != 0) {
                    selectedRow = dataTable.rowAtPoint(me.getPoint());
                    setupPopupForRow();
                    rowPopup.show((JComponent) me.getSource(), me.getX(), me
                        .getY());
                }
            }
        }

        /**
         * A cancelled chooser returns null and changes nothing. Otherwise the colour is stored in
         * the model and row-colour renderers are installed.
         */
        private void showColorChooser(int row) {
            System.out.println("XpsSpsBuildFrame 2347 showColorChooser");
            Color c = JColorChooser.showDialog(XpsSpsBuildFrame.this,
                "color chooser", Color.WHITE);
            if (c == null) {
                return;
            }
            model.setRowColor(row, c);
            setRowBackGround(row, c);
        }

        /**
         * Installs a TableRowRenderer on every column. The renderer reads colours from the model,
         * so every row with a stored colour is painted, not just this one. The outer loop only
         * checks that selectedRow is in range.
         */
        private void setRowBackGround(int selectedRow, Color c) {
            int numRow = dataTable.getRowCount();
            TableColumnModel cols = dataTable.getColumnModel();
            TableColumn column = null;
            for (int i = 0; i < numRow; i++) {
                if (i == selectedRow) {
                    for (int j = 0; j < cols.getColumnCount(); j++) {
                        column = cols.getColumn(j);
                        column
                            .setCellRenderer(new TableRowRenderer(selectedRow, c));
                    }
                }
            }
            dataTable.updateUI();
        }


        public void mouseEntered(MouseEvent me) {
        }

        public void mouseExited(MouseEvent me) {
        }

        /**
         * Row insert and delete driven by a check-box menu item's label. getSelectedObjects
         * returns the label only while the item is selected, and null otherwise.
         */
        public void actionPerformed(ActionEvent ae) {
            int selectedRow = dataTable.getSelectedRow();
            int numRows = dataTable.getSelectedRowCount();
            Object[] label =
                ((JCheckBoxMenuItem) ae.getSource()).getSelectedObjects();
            if (label[0].equals("Insert")) {
                if (selectedRow >= 0) {
                    InsertRows(selectedRow);
                } else {
                    JOptionPane.showMessageDialog(null,
                        "Please select a postion for inserting row.",
                        "Warning", JOptionPane.INFORMATION_MESSAGE);
                }
            } else if (label[0].equals("Delete")) {
                if (selectedRow >= 0 && numRows > 0) {
                    DeleteRows(selectedRow, numRows);
                } else {
                    JOptionPane.showMessageDialog(null,
                        "Please select the row to be deleted.", "Warning",
                        JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }

    }

    /**
     * Re-reads the file from disk into a new model, so unsaved table edits are dropped.
     */
    public void reloadCurrentFile() {
        if (openedFileName != null) {
            tablePanel.displayData(openedFileName, this);
        }
    }

    public String [] getCurrentColumnNames() {
        return currentColumnNames;
    }

    public void setCurrentColumnNames(String[] currentColumnNames) {
        this.currentColumnNames = currentColumnNames;
    }

    public int [] getCurrentIndexes() {
        return currentIndexes;
    }

    public void setCurrentIndexes(int[] currentIndexes) {
        this.currentIndexes = currentIndexes;
    }

    public int getFileStyle() {
        return fileStyle;
    }

    public void setFileStyle(int fileStyle) {
        this.fileStyle = fileStyle;
    }

    /**
     * Recomputed on each call from fileStyle; for UKO it returns whatever was last stored.
     */
    public int [] getDefaultIndexes() {
        if (fileStyle == XPS)
            defaultIndexes = indexXps;
        if (fileStyle == SPS || fileStyle == RPS)
            defaultIndexes = indexSps;
        return defaultIndexes;
    }

    public void setDefaultIndexes(int[] defaultIndexes) {
        this.defaultIndexes = defaultIndexes;
    }

    public String [][] getPatternData() {
        return patternData;
    }

    public void setPatternData(String[][] patternData) {
        this.patternData = patternData;
    }

    /**
     * Delegates to the current model; valid only after a model has been installed.
     */
    public String [][] getOriginalData() {
        return tablePanel.model.getOriginalData();
    }

    /**
     * Adds a 3-pixel red border to the one cell at userSearchedRow and userSearchedCol; the column
     * compared is the view column passed by JTable.
     */
    private class SearchedTableCellRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            Component cell =
                super.getTableCellRendererComponent(table, value, isSelected,
                    hasFocus, row, column);
            if (column == XpsSpsBuildFrame.this.tablePanel.userSearchedCol
                    && row == XpsSpsBuildFrame.this.tablePanel.userSearchedRow) {
                ((JLabel) cell).setBorder(BorderFactory.createLineBorder(
                    Color.RED, 3));
            }
            return cell;
        }
    }

    private class TableRowRenderer extends DefaultTableCellRenderer {
        int theRow = -1;

        /**
         * Only the row is kept; the colour argument is not stored, because colours are read from
         * the model.
         */
        public TableRowRenderer(int selectedRow, Color c) {
            theRow = selectedRow;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            Component cell =
                super.getTableCellRendererComponent(table, value, isSelected,
                    hasFocus, row, column);
            // A row with a stored model colour is painted in it, and any other row uses the table
            // background.
            DataFileTable myModel = (DataFileTable) table.getModel();
            if (row == theRow) {
                cell.setBackground(myModel.getRowColor(row));
            } else {
                if (myModel.getRowColor(row) != null) {
                    cell.setBackground(myModel.getRowColor(row));
                } else {
                    cell.setBackground(table.getBackground());
                }
            }
            return cell;
        }
    }

    private class SampleTableCellRenderer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            Component cell =
                super.getTableCellRendererComponent(table, value, isSelected,
                    hasFocus, row, column);
            // A cell turns blue only in the selected model column, only while selected, and only
            // between the first and last selected rows. Every other cell uses the table
            // background.
            int[] selectedRows = table.getSelectedRows();
            int imin = -1;
            int imax = -1;
            if (selectedRows.length > 0) {
                imin = selectedRows[0];
                imax = selectedRows[selectedRows.length - 1];
            }
            if (table.convertColumnIndexToModel(column) == XpsSpsBuildFrame.this.tablePanel.selectedColumn
                    && isSelected) {
                if (row <= imax && row >= imin) {
                    cell.setBackground(Color.BLUE);
                } else {
                    cell.setBackground(table.getBackground());
                }
            } else {
                cell.setBackground(table.getBackground());
            }
            return cell;
        }
    }

    private void manual() {
    }

    /**
     * 0 means no view applied yet for the current model, 1 simple and 2 all. Each handler returns
     * early when its view is already active.
     */
    private int tableDataFlag = 0;
    /**
     * Visible-column list of the current style (xpsSimple or spsSimple); null until simpleData
     * runs.
     */
    private int simpleIndex[];
    /**
     * Every column of the current model, stored from last to first. For columns A, B, C the list
     * is [C, B, A], and allData re-adds from the end to restore A, B, C.
     */
    private ArrayList<TableColumn> tableColumns = new ArrayList<TableColumn>();
    private JRadioButtonMenuItem simpleItem;

    /**
     * Applies the simple view. It must start while the table shows all columns, which holds after
     * a new model (flag 0) or after allData (flag 2). Columns are visited from the last one down,
     * so each removal leaves the indexes still to visit unchanged.
     */
    private void simpleData() {
        simpleItem.setSelected(true);

        if (tableDataFlag == 1) {
            return;
        }
        tableDataFlag = 1;
        JTable table = tablePanel.dataTable;
        int n = table.getColumnCount();
        tableColumns.clear();
        if (fileStyle == XPS) {
            simpleIndex = xpsSimple;
        } else if (fileStyle == SPS || fileStyle == RPS) {
            simpleIndex = spsSimple;
        }
        int np = simpleIndex.length;
        DefaultTableColumnModel columnModel =
            (DefaultTableColumnModel) table.getColumnModel();
        for (int i = n - 1; i >= 0; i--) {
            TableColumn tableColumn = columnModel.getColumn(i);
            tableColumns.add(tableColumn);
            boolean ok = false;
            for (int j = 0; j < np; j++) {
                if (i == simpleIndex[j]) {
                    ok = true;
                    break;
                }
            }
            if (!ok) {
                table.removeColumn(tableColumn);
            }
        }
        table.invalidate();
        table.validate();
        table.repaint();
    }

    /**
     * Clears the column model and re-adds the saved columns. It relies on simpleData having filled
     * tableColumns for the current model; with an empty list the table would be left with no
     * columns.
     */
    private void allData() {

        if (tableDataFlag == 2) {
            return;
        }
        tableDataFlag = 2;
        JTable table = tablePanel.dataTable;
        int n = table.getColumnCount();
        DefaultTableColumnModel columnModel =
            (DefaultTableColumnModel) table.getColumnModel();
        for (int i = n - 1; i >= 0; i--) {
            TableColumn tableColumn = columnModel.getColumn(i);
            table.removeColumn(tableColumn);
        }
        n = tableColumns.size();
        for (int i = n - 1; i >= 0; i--) {
            TableColumn tableColumn = tableColumns.get(i);
            table.addColumn(tableColumn);
        }
        table.invalidate();
        table.validate();
        table.repaint();
    }

    /**
     * Width in pixels used for newly loaded columns; kept within 20..200 by columnWidth(float).
     */
    private int columnWidth = 100;

    /**
     * Scales every remembered column, hidden ones included, and the default width by r, clamping
     * to 20..200. For example, 180 × 1.25 = 225 becomes 200, and 100 × 0.8 = 80.
     */
    private void columnWidth(float r) {
        int n = tableColumns.size();
        for (int i = 0; i < n; i++) {
            TableColumn tableColumn = tableColumns.get(i);
            int w = (int) (r * tableColumn.getPreferredWidth());
            if (w < 20) {
                w = 20;
            } else if (w > 200) {
                w = 200;
            }
            tableColumn.setPreferredWidth(w);
        }
        columnWidth = (int) (columnWidth * r);
        if (columnWidth < 20) {
            columnWidth = 20;
        } else if (columnWidth > 200) {
            columnWidth = 200;
        }
        JTable table = tablePanel.dataTable;
        table.invalidate();
        table.validate();
        table.repaint();
    }

    /**
     * Applies the remembered width to all saved columns; used after creating an empty table.
     */
    private void setColumnWidth() {
        int n = tableColumns.size();
        for (int i = 0; i < n; i++) {
            TableColumn tableColumn = tableColumns.get(i);
            tableColumn.setPreferredWidth(columnWidth);
        }
        JTable table = tablePanel.dataTable;
        table.invalidate();
        table.validate();
        table.repaint();
    }
    
    /**
     * Merges a UKOOA file into this frame's table through ImportUkooaToTable; a cancelled dialog
     * does nothing.
     */
    private void importUKO2() {
        TomoFileDialog fileDialog =
            new TomoFileDialog(this, "Import UKOOA File", FileDialog.LOAD, "*.uko;*.UKO");
        String fileName = fileDialog.getFileName();
        if (fileName == null) {
            return;
        }
        new ImportUkooaToTable(this, fileName);
    }

    /**
     * Non-modal copy dialog. The four radio buttons are not in a ButtonGroup, so the listeners
     * clear the others by hand. Clicking the selected one again turns all four off, which means a
     * plain copy.
     */
    private class CopyFromDialog extends JDialog {
        JTextField collumnField;
        JTextField dataField;
        JRadioButton plusRBtn;
        JRadioButton minusRBtn;
        JRadioButton multiplyRBtn;
        JRadioButton divideRBtn;
        JButton okBtn;
        JButton closeBtn;

        CopyFromDialog(JFrame frame, String name) {
            super(frame, false);
            setTitle("Copy");
            init(name);
            pack();
            WindowUtil.show(frame, this);
            WindowListener l = new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    close();
                }
            };
            this.addWindowListener(l);
        }

        private void init(String name) {
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            setLayout(layout);
            int row = 0, col = 0;
            JLabel label = new JLabel(" To Field:  " + name);
            c.gridx = col;
            c.gridy = row++;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10, 10, 0, 10);
            layout.setConstraints(label, c);
            add(label);

            JPanel panel = new JPanel();
            panel.setLayout(new FlowLayout(FlowLayout.LEFT));
            c.gridx = col;
            c.gridy = row++;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(10, 10, 0, 10);
            layout.setConstraints(panel, c);
            add(panel);
            label = new JLabel("From Field:  ");
            collumnField = new JTextField(5);
            panel.add(label);
            panel.add(collumnField);

            panel = new JPanel();
            panel.setLayout(new FlowLayout(FlowLayout.LEFT));
            c.gridx = col;
            c.gridy = row++;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(10, 10, 0, 10);
            layout.setConstraints(panel, c);
            add(panel);
            label = new JLabel("Arithmetic: ");
            plusRBtn = new JRadioButton("+");
            minusRBtn = new JRadioButton("-");
            multiplyRBtn = new JRadioButton("x");
            divideRBtn = new JRadioButton("/");
            dataField = new JTextField(5);
            panel.add(label);
            panel.add(plusRBtn);
            panel.add(minusRBtn);
            panel.add(multiplyRBtn);
            panel.add(divideRBtn);
            panel.add(dataField);

            panel = new JPanel();
            panel.setLayout(new FlowLayout(FlowLayout.LEFT));
            c.gridx = col;
            c.gridy = row++;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(20, 10, 10, 10);
            layout.setConstraints(panel, c);
            add(panel);
            okBtn = new JButton("Apply");
            // Clicks within 1000 ms of the previous one are ignored, so a double click applies
            // only once.
            okBtn.setMultiClickThreshhold(1000);
            closeBtn = new JButton("Close");
            closeBtn.setMultiClickThreshhold(1000);
            panel.add(okBtn);
            panel.add(closeBtn);

            ActionListener l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (plusRBtn.isSelected()) {
                        minusRBtn.setSelected(false);
                        multiplyRBtn.setSelected(false);
                        divideRBtn.setSelected(false);
                    }
                }
            };

            plusRBtn.addActionListener(l);

            l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (minusRBtn.isSelected()) {
                        plusRBtn.setSelected(false);
                        multiplyRBtn.setSelected(false);
                        divideRBtn.setSelected(false);
                    }
                }
            };
            minusRBtn.addActionListener(l);

            l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (multiplyRBtn.isSelected()) {
                        plusRBtn.setSelected(false);
                        minusRBtn.setSelected(false);
                        divideRBtn.setSelected(false);
                    }
                }
            };
            multiplyRBtn.addActionListener(l);

            l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (divideRBtn.isSelected()) {
                        plusRBtn.setSelected(false);
                        minusRBtn.setSelected(false);
                        multiplyRBtn.setSelected(false);
                    }
                }
            };
            divideRBtn.addActionListener(l);

            l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    apply();
                }
            };
            okBtn.addActionListener(l);

            l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    close();
                }
            };
            closeBtn.addActionListener(l);
        }

        /**
         * Codes shared with runCopyfrom: 1 add, 2 subtract, 3 multiply, 4 divide, 0 plain copy.
         */
        private int getTypeValue() {
            if (plusRBtn.isSelected()) {
                return 1;
            }
            if (minusRBtn.isSelected()) {
                return 2;
            }
            if (multiplyRBtn.isSelected()) {
                return 3;
            }
            if (divideRBtn.isSelected()) {
                return 4;
            }
            return 0;
        }

        private void close() {
            setVisible(false);
            dispose();
        }

        /**
         * The From Field is 1-based. It is checked against the number of simple columns in simple
         * view, for example 1..6 for SPS, or against all columns otherwise. The operand is parsed
         * only when an operation is chosen. The zero-based index goes to runCopyfrom.
         */
        private void apply() {
            int type = getTypeValue();
            int col = 0;
            int operand = 0;
            try {
                col = Integer.parseInt(collumnField.getText());
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this,
                    "From Field is not valid\n" + e.getMessage());
                return;
            }
            if (tableDataFlag == 1) {
                if (col <= 0 || col > simpleIndex.length) {
                    JOptionPane.showMessageDialog(this,
                        "Index is out of range\n");
                    return;
                }
            } else {
                if (col <= 0 || col > tableColumns.size()) {
                    JOptionPane.showMessageDialog(this,
                        "Index is out of range\n");
                    return;
                }
            }

            if (type > 0) {
                try {
                    operand = Integer.parseInt(dataField.getText());
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(this,
                        "Operand is not valid\n" + e.getMessage());
                    return;
                }
            }
            tablePanel.runCopyfrom(this, col - 1, type, operand);
        }
    }

    /**
     * @return the mySimpleIndex
     */
    public Integer [] getSimpleIndex() {
        // Copies simpleIndex into boxed Integers; needs simpleData to have run, since simpleIndex
        // is null before that.
        Integer[] mySimpleIndex = new Integer[simpleIndex.length];
        for (int i = 0; i < simpleIndex.length; i++) {
            mySimpleIndex[i] = simpleIndex[i];
        }
        return mySimpleIndex;
    }

    private void copyPattern(String inName, String outName) {
        // Copies the input's pattern file next to the output. For example, a.sps saved as b.sps
        // copies a_s.xml to b_s.xml. Saving a.sps as a.s maps both to a_s.xml, so nothing is done.
        // Any existing output pattern is deleted first, so when the input has no pattern the
        // output ends up with none.
        String outPatternFileName = getPatternFileName(outName);
        if (outPatternFileName == null) {
            return;
        }
        if (outPatternFileName.equals(getPatternFileName(inName))) {
            return;
        }
        File file = new File(outPatternFileName);
        if (file.exists()) {
            file.delete();
        }
        String patternFileName = getPatternFileName(inName);
        if (patternFileName != null && (new File(patternFileName)).exists()) {
            // stream copy
            try {
                BufferedReader reader =
                    new BufferedReader(new FileReader(patternFileName));
                String line = null;
                PrintWriter writer =
                    new PrintWriter(new FileOutputStream(outPatternFileName));
                // Line-by-line copy; read or write errors are swallowed and may leave a partial
                // output pattern.
                while ((line = reader.readLine()) != null) {
                    writer.println(line);
                }
                reader.close();
                writer.flush();
                writer.close();
            } catch (Exception e) {
                // leave blank
            }
            return;
        }
    }
}
