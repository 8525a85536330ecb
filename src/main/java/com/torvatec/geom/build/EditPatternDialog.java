/*
 * A dialog for editing the start and end character columns of each field of an XPS or SPS record
 * layout, saved as an XML pattern file. setupData copies the owner frame's current column indexes,
 * stored as start/end pairs, into editable rows and into a backup array; init then builds the
 * field table above an 80-column preview of the owner's original data, with two sliders as the
 * preview's header. Selecting a row moves the sliders to that row's columns, and moving a slider
 * writes its value back into the selected row and shades the matching preview columns. Apply
 * validates the rows, pushes the indexes to the owner, reloads it and writes the pattern file.
 * Reset restores the backup and applies it, and Open replaces both rows and backup from a chosen
 * file.
 */
package com.torvatec.geom.build;

import com.torvatec.gui.util.ActionPanel;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class EditPatternDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    /**
     * Column 0 holds the field name and is read-only through TableModel1; columns 1 and 2 hold the
     * start and end as text.
     */
    private String[] columnNames = {"Field", "Start Column", "End Column"};

    /**
     * save names the element for row i patternTags[i], so the row order fixes which tag each field
     * is written under.
     */
    private String[] patternTags = {"recID", "tapeNum", "fieldNum", "fieldInc", "increCode", "lineName", "pointNum",
            "pointIdx", "fromChannel", "toChannel", "channelInc", "lineName", "fromRec", "toRec", "recIdx"};

    /**
     * Passed as the constructor type to choose the XPS field names in setupData; SPS, and also the
     * value 2, choose the SPS names.
     */
    public static final int XPS = 0;

    public static final int SPS = 1;

    static final int S_MIN = 1;

    /**
     * The sliders run from 1 to 81 while the preview has 80 columns, so a slider value of 81 maps
     * to column index 80 and shades nothing.
     */
    static final int S_MAX = 81;

    static final int S_INIT = 1;

    private int patternStyle;

    private XpsSpsBuildFrame parent = null;

    private JTable contentTable = null;

    private JTable locTable = null;

    private TableModel1 tableModel = null;

    /**
     * Rows of {field name, start, end} as strings. The table model keeps its own copy of the rows,
     * so save and refreshIndexes copy the edited values back here explicitly.
     */
    private String[][] data = null;

    /**
     * The file that save writes to; saveAs replaces it for all later saves.
     */
    private String savePatternFileName = null;

    private JSlider locStart = null;

    private JSlider locEnd = null;

    /**
     * Backup of the start/end pairs, flattened as {start0, end0, start1, end1, ...}; reset
     * restores the rows from it.
     */
    private int[] originalIndexes;

    // for xps, sps
    public EditPatternDialog(XpsSpsBuildFrame owner, String patternFileName, int type) {

        super(owner);
        setTitle("Pattern");
        this.parent = owner;
        this.patternStyle = type;
        this.savePatternFileName = patternFileName;
        // setupData must run before init, because init builds the table model from data.
        setupData();
        init();
        this.pack();
        WindowUtil.show(owner, this);

    }

    /**
     * Splits the owner's flat index array into rows, two values per field. For example, indexes
     * {1, 6, 7, 10} with two fields give rows {name0, "1", "6"} and {name1, "7", "10"}. An unknown
     * type returns early and leaves data null.
     */
    private void setupData() {

        String[] fields = null;
        switch (patternStyle) {
            case XPS:
                fields = XpsSpsBuildFrame.columnNamesXps;
                break;
            case SPS:
            case 2:
                fields = XpsSpsBuildFrame.columnNamesSps;
                break;
            default:
                return;
        }
        int[] indexes = parent.getCurrentIndexes();
        originalIndexes = new int[indexes.length];
        // Copied element by element, so the backup stays fixed even if the owner's array changes
        // later.
        for (int i = 0; i < indexes.length; i++)
            originalIndexes[i] = indexes[i];
        data = new String[fields.length][3];

        for (int i = 0, j = 0; i < fields.length; i++) {
            data[i][0] = fields[i];
            data[i][1] = indexes[j++] + "";
            data[i][2] = indexes[j++] + "";
        }

    }

    /**
     * Loads a pattern file with DTD validation off and external entities disabled, turns the
     * root's children into rows through the owner, and resets the view. A read or parse failure
     * shows a message and returns before any state is touched.
     */
    private void setupData(File file) {

        SAXBuilder builder = new SAXBuilder(false);
        // do not resolve external entities in pattern files
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = null;
        Element root = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            doc = builder.build(in);
            root = doc.getRootElement();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Canot read the \"" + file.getAbsolutePath() + "\"");
            return;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        // root is set here, because every failure path above returns.
        data = parent.convertToIIDArray(root.getChildren());
        // reset sliders, table, model
        locStart.setValue(1);
        locEnd.setValue(1);
        highlight(0);
        tableModel.setDataVector(data, columnNames);
        tableModel.fireTableDataChanged();

        // reset backup indexes
        originalIndexes = new int[data.length * 2];
        for (int i = 0, j = 0; i < data.length; i++) {
            originalIndexes[j++] = Integer.parseInt(data[i][1]);
            originalIndexes[j++] = Integer.parseInt(data[i][2]);
        }

    }

    /**
     * Close runs the same cancel as the window's close button, so it discards any edits that were
     * not applied.
     */
    private JMenuBar createMenuBar() {

        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        JMenuItem open = new JMenuItem("Open");
        JMenuItem save = new JMenuItem("Save");
        JMenuItem saveAs = new JMenuItem("Save As");
        JMenuItem close = new JMenuItem("Close");

        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                open();
            }
        };
        open.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        };
        save.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveAs();
            }
        };
        saveAs.addActionListener(l);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        };
        close.addActionListener(l);

        fileMenu.add(open);
        fileMenu.addSeparator();
        fileMenu.add(save);
        fileMenu.add(saveAs);
        fileMenu.addSeparator();
        fileMenu.add(close);

        menuBar.add(fileMenu);

        return menuBar;
    }

    /**
     * Nothing is loaded when the chooser gives a null name or the file does not exist.
     */
    protected void open() {

        TomoFileDialog fileDialog = new TomoFileDialog(this, "Load pattern", FileDialog.LOAD, "*.xml");
        String tempName = fileDialog.getFileName();
        File file;
        if (tempName != null) {
            file = new File(tempName);
            if (file.exists())
                setupData(file);
        }
    }

    /**
     * A mouse press on the field table moves the sliders to the clicked row.
     */
    MouseAdapter mouseListener = new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
            refreshSliderLocation();
        }
    };

    private void init() {

        this.setResizable(true);
        this.setJMenuBar(createMenuBar());
        this.getContentPane().setLayout(new BorderLayout());

        tableModel = new TableModel1(data, columnNames);
        contentTable = new JTable(tableModel);
        contentTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        contentTable.getTableHeader().setReorderingAllowed(false);
        contentTable.getTableHeader().setResizingAllowed(true);

        // Sliders follow typed values as well: when an edit in the default editor stops, they are
        // moved to the selected row.
        TableCellEditor t = contentTable.getDefaultEditor(Object.class);
        t.addCellEditorListener(new CellEditorListener() {
            public void editingStopped(ChangeEvent e) {
                refreshSliderLocation();
            }

            public void editingCanceled(ChangeEvent e) {
            }

        });
        contentTable.addMouseListener(mouseListener);

        JScrollPane aboveScrollPane = new JScrollPane(contentTable);
        // The preview sits inside a panel in a scroll pane, and the slider panel becomes that
        // pane's column header, so the sliders scroll sideways with the preview columns.
        locTable = createLocationTable();

        JPanel aPane = new JPanel();
        aPane.add(locTable);
        JScrollPane locationTablePane = new JScrollPane(aPane, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        locationTablePane.setPreferredSize(new Dimension(1400, 500));

        JLabel sliderStartLabel = new JLabel(" Start Column", SwingConstants.LEFT);
        locStart = new JSlider(JSlider.HORIZONTAL, S_MIN, S_MAX, S_INIT);
        locStart.setAlignmentX(LEFT_ALIGNMENT);
        // Sized to the preview's width plus a small margin, so each slider step lines up roughly
        // with one 24-pixel preview column.
        locStart.setPreferredSize(new Dimension(locTable.getPreferredSize().width + 15, 20));
        locStart.setMajorTickSpacing(S_MIN);
        locStart.setPaintTicks(false);
        locStart.setPaintLabels(false);
        locStart.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));

        JLabel sliderEndLabel = new JLabel(" End Column", SwingConstants.LEFT);
        locEnd = new JSlider(JSlider.HORIZONTAL, S_MIN, S_MAX, S_INIT);
        locEnd.setAlignmentX(LEFT_ALIGNMENT);
        locEnd.setPreferredSize(new Dimension(locTable.getPreferredSize().width + 15, 40));
        locEnd.setMajorTickSpacing(S_MIN);
        locEnd.setPaintTicks(false);
        locEnd.setPaintLabels(true);
        locEnd.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));

        // One change listener per slider; each handler updates its own column of the selected row
        // and re-shades the preview.
        ChangeListener cl = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                handerStartSliderMoved(e);
            }
        };
        locStart.addChangeListener(cl);

        cl = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                handerEndSliderMoved(e);
            }
        };
        locEnd.addChangeListener(cl);

        JPanel sliderPane = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        sliderPane.setLayout(layout);

        // start label
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.WEST;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(sliderStartLabel, c);
        sliderPane.add(sliderStartLabel);

        // start slider
        c.gridy = 1;
        c.fill = GridBagConstraints.WEST;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 10, 0, 0);
        layout.setConstraints(locStart, c);
        locStart.setIgnoreRepaint(false);
        sliderPane.add(locStart);

        // end label
        c.gridy = 2;
        c.fill = GridBagConstraints.WEST;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(sliderEndLabel, c);
        sliderPane.add(sliderEndLabel);


        // end slider
        c.gridy = 3;
        c.fill = GridBagConstraints.WEST;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 10, 0, 0);
        layout.setConstraints(locEnd, c);
        locEnd.setIgnoreRepaint(false);
        sliderPane.add(locEnd);

        locationTablePane.setColumnHeaderView(sliderPane);

        // action panel
        ActionPanel actionPane = new ActionPanel("Apply", "Close", "Reset");

        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        };
        actionPane.getOkButton().addActionListener(l);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        };
        actionPane.getCancelButton().addActionListener(l);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                reset();
            }
        };
        // Reset also applies and saves, because reset ends by calling ok.
        actionPane.getresetButton().addActionListener(l);

        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, aboveScrollPane, locationTablePane);
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerLocation(300);
        splitPane.setPreferredSize(new Dimension(1400, 800));

        this.getContentPane().add(splitPane, BorderLayout.CENTER);
        this.getContentPane().add(actionPane, BorderLayout.SOUTH);

        // Closing the window only disposes the dialog; the owner's indexes change only through ok.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
    }

    /**
     * Moves the sliders to the selected row's start and end. Setting locStart triggers
     * handerStartSliderMoved, which writes the same value back into the row. For a row with start
     * 5 and end 12, columns 5 and 12 end up shaded once locEnd is set.
     */
    protected void refreshSliderLocation() {

        int row = contentTable.getSelectedRow();
        if (row != -1) {
            int start = Integer.parseInt(contentTable.getValueAt(row, 1).toString());
            int end = Integer.parseInt(contentTable.getValueAt(row, 2).toString());
            locStart.setValue(start);
            locEnd.setValue(end);
        }

    }

    /**
     * Paints every cell of a column light gray; the slider handlers install it on the columns that
     * mark the current start and end.
     */
    private class SampleTableCellRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;

        public SampleTableCellRenderer() {
            super();
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {

            Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            setBackground(Color.lightGray);

            return cell;

        }
    }

    /**
     * Writes the start slider's value into column 1 of the selected row, if a row is selected. It
     * then gives the start and end columns the gray renderer and every other column a plain one.
     * For example, with start 5 and end 12, the preview columns labelled 5 and 12 (indexes 4 and
     * 11) are shaded. updateUI forces a repaint with the new renderers.
     */
    protected void handerStartSliderMoved(ChangeEvent e) {

        int value = locStart.getValue();
        int row = contentTable.getSelectedRow();
        if (row != -1) {
            contentTable.setValueAt(value, row, 1);
        }
        // highlight
        TableColumnModel cols = locTable.getColumnModel();
        TableColumn column = null;
        for (int i = 0; i < cols.getColumnCount(); i++) {
            column = cols.getColumn(i);
            if ((i != value - 1) && (i != locEnd.getValue() - 1))
                column.setCellRenderer(new DefaultTableCellRenderer());
            else
                column.setCellRenderer(new SampleTableCellRenderer());
        }
        locTable.updateUI();

    }

    protected void handerEndSliderMoved(ChangeEvent e) {
        // The source is locEnd, the only slider this listener is attached to; its value goes into
        // column 2 of the selected row.
        JSlider source = (JSlider) e.getSource();
        int value = source.getValue();
        int row = contentTable.getSelectedRow();
        if (row != -1) {
            contentTable.setValueAt(value, row, 2);
        }
        // highlight
        TableColumnModel cols = locTable.getColumnModel();
        TableColumn column = null;
        for (int i = 0; i < cols.getColumnCount(); i++) {
            column = cols.getColumn(i);
            if ((i != value - 1) && (i != locStart.getValue() - 1))
                column.setCellRenderer(new DefaultTableCellRenderer());
            else
                column.setCellRenderer(new SampleTableCellRenderer());
        }
        locTable.updateUI();
    }

    /**
     * Builds the read-only preview: 80 fixed 24-pixel columns labelled 1 to 80, with rows taken
     * from the owner's original data.
     */
    private JTable createLocationTable() {

        JTable table = new JTable();
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(false);
        table.setRowSelectionAllowed(false);
        table.setCellSelectionEnabled(false);
        String[] columnId = new String[80];
        for (int i = 0; i < columnId.length; i++)
            columnId[i] = String.valueOf(i + 1);
        TableModel2 model = new TableModel2(parent.getOriginalData(), columnId);
        table.setModel(model);
        // should set after setModel, otherwise, it will be reset.
        TableColumnModel cols = table.getColumnModel();
        TableColumn column = null;
        for (int i = 0; i < cols.getColumnCount(); i++) {
            column = cols.getColumn(i);
            column.setPreferredWidth(24);
            column.setMinWidth(24);
            column.setResizable(false);
        }
        return table;
    }

    /**
     * Order matters: the rows are checked first, the owner receives the new indexes before
     * reloading its file, and the pattern file is written last. save repeats the check.
     */
    protected void ok() {

        if (!validateModelData())
            return;

        refreshIndexes();
        parent.reloadCurrentFile();
        save();

    }

    /**
     * Writes the backup pairs back into data, resets the sliders and shading, replaces the model,
     * then applies and saves through ok.
     */
    protected void reset() {

        for (int i = 0, j = 0; i < data.length; i++) {
            data[i][1] = originalIndexes[j++] + "";
            data[i][2] = originalIndexes[j++] + "";
        }

        // reset sliders, table, model
        locStart.setValue(1);
        locEnd.setValue(1);
        highlight(0);
        tableModel.setDataVector(data, columnNames);
        tableModel.fireTableDataChanged();
        ok();
    }

    /**
     * Shades only the column at index col; highlight(0) marks the column labelled 1, matching both
     * sliders at 1.
     */
    private void highlight(int col) {
        TableColumnModel cols = locTable.getColumnModel();
        TableColumn column = null;
        for (int i = 0; i < cols.getColumnCount(); i++) {
            column = cols.getColumn(i);
            if (i == col)
                column.setCellRenderer(new SampleTableCellRenderer());
            else
                column.setCellRenderer(new DefaultTableCellRenderer());
        }
        locTable.updateUI();
    }

    /**
     * editCellAt ends any active edit first; column 0 is not editable, so no new editor opens. The
     * model values are then copied into data and flattened, so rows (1, 6) and (7, 10) give {1, 6,
     * 7, 10}. This is the same layout setupData reads from the owner.
     */
    private void refreshIndexes() {

        contentTable.editCellAt(0, 0);
        int[] currentIndexes = null;
        for (int i = 0; i < data.length; i++) {
            data[i][1] = tableModel.getValueAt(i, 1).toString();
            data[i][2] = tableModel.getValueAt(i, 2).toString();
        }
        currentIndexes = new int[data.length * 2];
        for (int i = 0, index = 0; i < data.length; i++) {
            currentIndexes[index] = Integer.parseInt(data[i][1]);
            index++;
            currentIndexes[index] = Integer.parseInt(data[i][2]);
            index++;
        }
        parent.setCurrentIndexes(currentIndexes);

    }

    /**
     * A row passes when start is not greater than end, so equal values are allowed. A first row
     * with start 12 and end 5 reports row 1 and returns false.
     */
    private boolean validateModelData() {
        // Commits a pending cell edit, as in refreshIndexes, so the check sees the typed value. A
        // non-numeric cell is reported to the user and fails the check.
        try {
        contentTable.editCellAt(0, 0);
        String startText = null;
        String endText = null;
        for (int i = 0; i < data.length; i++) {
            startText = tableModel.getValueAt(i, 1).toString();
            endText = tableModel.getValueAt(i, 2).toString();
            if (Integer.parseInt(startText) > Integer.parseInt(endText)) {
                int row = i + 1;
                JOptionPane.showMessageDialog(this,
                        "The start column should smaller than the end column on the " + row + "th row.");
                return false;
            }
        }
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, "The start and end columns should be numbers.");
            return false;
        }
        return true;
    }

    /**
     * Checks the rows, copies the model values into data, and builds a formatter root with one
     * child per row carrying name, startCol and endCol attributes. It then overwrites
     * savePatternFileName. Any error is shown in a message dialog and leaves the in-memory rows
     * updated.
     */
    public void save() {

        if (!validateModelData())
            return;

        for (int i = 0; i < data.length; i++) {
            data[i][1] = tableModel.getValueAt(i, 1).toString();
            data[i][2] = tableModel.getValueAt(i, 2).toString();
        }

        try {
            Document newDoc = new Document(new Element("formatter"));
            Element element = null;
            for (int i = 0; i < data.length; i++) {
                element = new Element(patternTags[i]);
                element.setAttribute("name", data[i][0]);
                element.setAttribute("startCol", data[i][1]);
                element.setAttribute("endCol", data[i][2]);
                newDoc.getRootElement().addContent(element);
            }
            XMLOutputter outputter = new XMLOutputter();
            FileWriter writer = new FileWriter(savePatternFileName);
            outputter.output(newDoc, writer);
            writer.close();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Canot save the file \"" + savePatternFileName + "\"\n" + e.getMessage());
        }
    }

    /**
     * The rows are checked before the file chooser opens, and a null name leaves the current
     * target unchanged.
     */
    public void saveAs() {

        if (!validateModelData())
            return;
        TomoFileDialog savaAsFileDialog = new TomoFileDialog(this, "Save pattern", FileDialog.SAVE, "*.xml");
        String savingFile = savaAsFileDialog.getFileName();
        if (savingFile == null)
            return;
        savePatternFileName = savingFile;
        save();

    }

    /**
     * Hides and disposes the dialog without touching the owner, so edits that were not applied are
     * lost.
     */
    protected void cancel() {
        this.setVisible(false);
        this.dispose();
    }

    /**
     * The field name column is read-only, so only the start and end cells can be edited.
     */
    private class TableModel1 extends DefaultTableModel {

        public TableModel1(Object[][] data, Object[] columnNames) {
            super(data, columnNames);
        }

        public boolean isCellEditable(int row, int column) {
            if (column == 0)
                return false;
            else
                return true;
        }

    }

    /**
     * Every cell is read-only, so the preview only ever changes through its column renderers.
     */
    private class TableModel2 extends DefaultTableModel {

        public TableModel2(Object[][] data, Object[] columnNames) {
            super(data, columnNames);
        }

        public boolean isCellEditable(int row, int column) {
            return false;
        }

    }

}
