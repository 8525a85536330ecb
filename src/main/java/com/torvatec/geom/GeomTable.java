/*
 * Shows one of five geometry lists (header, field, shot, receiver or trace, chosen by flag) as an
 * editable Swing table backed by a String grid, tableData, that is refilled from GeomDoc. The
 * constructor fills tableData through a setXxxData method, then builds the JTable, sets which
 * toolbar buttons in GeomButtons are enabled, and puts a text editor on editable columns. Clicks,
 * arrow keys and highLightRow select rows and report them to listeners through a "TableRowUpdate"
 * property change. Edits are kept in the table model and copied back into tableData by
 * extractTableModel. The header popup menu leads to find, sort and ASCII import, all acting on the
 * column last pressed in the header.
 */
package com.torvatec.geom;

import com.torvatec.geom.build.ImportAsciiFileDialog;
import com.torvatec.gui.util.WindowUtil;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GeomTable extends JPanel {

    private GeomDoc doc;
    private GeomButtons geomButtons;

    /**
     * Model shown by the JTable; updata methods replace it when the doc's row count changes, so
     * callers should not keep their own reference.
     */
    public MyTableModel tableModel;
    /**
     * Row-major grid of cell strings, nSample rows by nHeader columns; sorting, searching and
     * charting read this array, not the model.
     */
    public String[][] tableData;
    public String[] headers;
    public String[] types;
    /**
     * Per-column edit flags for shot, receiver and trace tables; null for header and field tables.
     */
    public boolean[] editables;
    private JTable table;
    private JScrollBar verticalScrollBar;

    private JPopupMenu popupMenu;
    private JMenuItem asciiMenuItem;
    /**
     * Column under the last mouse press on the header; the popup menu actions read it when chosen.
     */
    private int mouseColumn;

    public int nHeader, nSample;
    public int flag;
    /**
     * Set true by any key press inside a cell editor; it is not reset after that within this code.
     */
    public boolean dirty;
    /**
     * Row and column of the last mouse click, or the row set by highLightRow; the Enter handler
     * and getCurrentRowSeqID read them.
     */
    private int currentRow, currentColumn;

    /**
     * Column chosen for colorbar data by getSelectedDataForColor; stays -1 until that method
     * succeeds.
     */
    public int icolumnm = -1;
    /**
     * Two-column numeric copy of the chart columns, one row per table row, built by
     * getSelectedData.
     */
    public float[][] columnData;
    public String[] columnName;
    public String[] columnType;

    // flag: 1 = header, 2 = field, 3 = shot, 4 = receiver, 5 = trace table
    public GeomTable(GeomDoc geomDoc, GeomButtons geomButtons, int flag) {
        this.doc = geomDoc;
        this.geomButtons = geomButtons;
        this.flag = flag;

        // An unknown flag returns here, leaving the panel empty and the buttons and doc untouched.
        if (flag == 1) {
            setHeaderData();
        } else if (flag == 2) {
            setFieldData();
        } else if (flag == 3) {
            setShotData();
        } else if (flag == 4) {
            setReceiverData();
        } else if (flag == 5) {
            setTraceData();
        } else {
            return;
        }

        // From here on the table is known to be valid, so the doc records its type and the save
        // button starts disabled until the user edits a cell.
        geomDoc.tableType = flag;
        dirty = false;
        geomButtons.saveButton.setEnabled(false);

        // The column button works only on shot, receiver and trace tables.
        if (flag == 1) {
            geomButtons.columnButton.setEnabled(false);
        } else if (flag == 2) {
            geomButtons.columnButton.setEnabled(false);
        } else if (flag == 3) {
            geomButtons.columnButton.setEnabled(true);
        } else if (flag == 4) {
            geomButtons.columnButton.setEnabled(true);
        } else if (flag == 5) {
            geomButtons.columnButton.setEnabled(true);
        }

        if (flag == 1) {
            geomButtons.tableChartButton.setEnabled(false);
        } else if (flag == 2) {
            geomButtons.tableChartButton.setEnabled(true);
        } else if (flag == 3) {
            geomButtons.tableChartButton.setEnabled(true);
        } else if (flag == 4) {
            geomButtons.tableChartButton.setEnabled(true);
        } else if (flag == 5) {
            geomButtons.tableChartButton.setEnabled(true);
        }

        // Selection applies only to the shot and receiver tables.
        if (flag == 1) {
            geomButtons.selectButton.setEnabled(false);
        } else if (flag == 2) {
            geomButtons.selectButton.setEnabled(false);
        } else if (flag == 3) {
            geomButtons.selectButton.setEnabled(true);
        } else if (flag == 4) {
            geomButtons.selectButton.setEnabled(true);
        } else if (flag == 5) {
            geomButtons.selectButton.setEnabled(false);
        }

        this.setLayout(new GridLayout(1, 1));
        add(getTabel());

        DefaultTableColumnModel tableColumnModel = (DefaultTableColumnModel) table.getColumnModel();
        // Only columns found editable get the custom editor, whose key listener marks the table
        // dirty; in the header table that is column 3, whose rows are further filtered by
        // isCellEditable.
        for (int i = 0; i < nHeader; i++) {
            boolean ok = false;
            if (flag == 1) {
                ok = i == 3;
            } else if (flag == 3) {
                ok = geomDoc.elementName.shotEditable[i];
            } else if (flag == 4) {
                ok = geomDoc.elementName.receiverEditable[i];
            } else if (flag == 5) {
                ok = geomDoc.elementName.traceEditable[i];
            }

            if (ok) {
                TableColumn tableColumn = tableColumnModel.getColumn(i);
                tableColumn.setCellEditor(new MyCellEditor());
            }
        }
        setupPopupMenuForHeader();
    }

    /**
     * The header table has one row per header entry; headerData writes both the names and the
     * values into tableData.
     */
    private void setHeaderData() {
        headers = doc.elementName.headerNames;
        types = doc.elementName.headerTypes;
        editables = null;
        nHeader = headers.length;
        nSample = doc.getHeaderSize();
        tableData = new String[nSample][nHeader];
        doc.headerData.setHeaderTable(tableData, doc.elementName.headerRowNames);
    }

    private void setFieldData() {
        headers = doc.elementName.ffidNames;
        types = doc.elementName.ffidTypes;
        editables = null;
        nHeader = headers.length;
        // One row per field record; updataFieldData fills the cells.
        nSample = doc.getFieldCount();
        tableData = new String[nSample][nHeader];
        updataFieldData();
    }

    private void setShotData() {
        headers = doc.elementName.shotNames;
        types = doc.elementName.shotTypes;
        editables = doc.elementName.shotEditable;
        nHeader = headers.length;
        nSample = doc.getShotCount();
        tableData = new String[nSample][nHeader];
        updataShotData();
    }

    private void setReceiverData() {
        headers = doc.elementName.receiverNames;
        types = doc.elementName.receiverTypes;
        editables = doc.elementName.receiverEditable;
        nHeader = headers.length;
        nSample = doc.getReceiverCount();
        tableData = new String[nSample][nHeader];
        updataReceiverData();
    }

    private void setTraceData() {
        headers = doc.elementName.traceNames;
        types = doc.elementName.traceTypes;
        editables = doc.elementName.traceEditable;
        nHeader = headers.length;
        nSample = doc.getTraceCount();
        tableData = new String[nSample][nHeader];
        updataTraceData();
    }

    /**
     * Builds the JTable over tableData, sets up selection, listeners and header buttons, and wraps
     * it in a scroll pane whose vertical bar highLightRow uses for scrolling.
     */
    private JScrollPane getTabel() {
        tableModel = new MyTableModel(headers, tableData);
        table = new JTable(tableModel);

        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // The header table selects single cells; all other tables start in column-selection mode,
        // which getSelectedData and getSelectedDataForColor need to read the chosen columns.
        if (flag == 1) {
            table.setCellSelectionEnabled(true);
            table.setColumnSelectionAllowed(false);
            table.setRowSelectionAllowed(false);
        } else {
            table.setCellSelectionEnabled(false);
            table.setColumnSelectionAllowed(true);
            table.setRowSelectionAllowed(false);
        }

        // Reordering is blocked because all code indexes columns by position; a moved column would
        // break those indexes.
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(true);
        // Lets the cell editor take focus as soon as a key is typed, so the editor's key listener
        // sees the keys.
        table.setSurrendersFocusOnKeystroke(true);

        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                mouseClickColumn(event);
            }
        });
        // keyListener2 handles arrow keys while the table is in row-selection mode.
        table.addKeyListener(keyListener2);

        for (int i = 0; i < nHeader; i++) {
            TableColumn tableColumn = table.getColumnModel().getColumn(i);
            tableColumn.setMinWidth(10);
            tableColumn.setMaxWidth(240);
            // Column 2 of the header table gets a wider default width than the usual 80 pixels.
            if (flag == 1 && i == 2) {
                tableColumn.setPreferredWidth(200);
            } else {
                tableColumn.setPreferredWidth(80);
            }
        }

        // One shared button renderer draws every header cell; it shows the pressed look only for
        // its recorded column.
        ButtonHeaderRenderer buttonHeaderRenderer = new ButtonHeaderRenderer();
        TableColumnModel tableColumnModel = table.getColumnModel();
        for (int i = 0; i < nHeader; i++) {
            tableColumnModel.getColumn(i).setHeaderRenderer(buttonHeaderRenderer);
        }

        JTableHeader tableHeader = table.getTableHeader();
        tableHeader.addMouseListener(new HeaderListener(tableHeader, buttonHeaderRenderer));
        JScrollPane jscrollPane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        verticalScrollBar = jscrollPane.getVerticalScrollBar();
        return jscrollPane;
    }

    /**
     * Text-field cell editor with no border whose key listener marks the table dirty and copies
     * the value into tableData on Enter.
     */
    private class MyCellEditor extends DefaultCellEditor {

        private final JTextField tf;

        public MyCellEditor() {
            super(new JTextField());
            tf = (JTextField) getComponent();
            tf.setBorder(cellBorder);
            tf.addKeyListener(keyListener);
        }
    }
    private EmptyBorder cellBorder = new EmptyBorder(0, 0, 0, 0);
    private KeyListener keyListener = new KeyListener() {
        @Override
        public void keyTyped(KeyEvent ke) {
        }

        @Override
        public void keyPressed(KeyEvent ke) {
            dirty = true;
            if (!geomButtons.saveButton.isEnabled()) {
                geomButtons.saveButton.setEnabled(true);
            }

            // editCellAt on another cell first stops the current editor,
            // which puts the typed text into the model. That value is then trimmed and copied into
            // tableData.
            if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
                table.editCellAt(0, 0);
                // currentRow and currentColumn come from the last mouse click, so this assumes the
                // edited cell is the one that was clicked.
                String tableV = (String) tableModel.getValueAt(currentRow, currentColumn);
                tableData[currentRow][currentColumn] = tableV.trim();
            }
        }

        @Override
        public void keyReleased(KeyEvent ke) {
        }
    };
    /**
     * Arrow-key handler for row-selection mode: it works out the neighbour row from the first
     * selected row, clamps it to 0..nSample-1, and reports it through setRowNumber. For example,
     * with row 0 selected, UP stays at row 0; any other key reports the selected row itself.
     */
    private KeyListener keyListener2 = new KeyListener() {
        @Override
        public void keyTyped(KeyEvent ke) {
        }

        @Override
        public void keyPressed(KeyEvent ke) {
            if (table.getRowSelectionAllowed()) {
                int selectedRows[] = table.getSelectedRows();
                int rowID = selectedRows[0];

                if (ke.getKeyCode() == KeyEvent.VK_UP) {
                    rowID = rowID - 1;
                    if (rowID < 0) {
                        rowID = 0;
                    }
                } else if (ke.getKeyCode() == KeyEvent.VK_DOWN) {
                    rowID = rowID + 1;
                    if (rowID >= nSample) {
                        rowID = nSample - 1;
                    }
                }

                setRowNumber(rowID);
            }
        }

        @Override
        public void keyReleased(KeyEvent ke) {
        }
    };

    /**
     * Scales each column's preferred width by ratio and keeps it in 20..200 pixels. For example,
     * ratio 1.5 on 80 gives 120, while ratio 0.2 on 80 gives 16, which is raised to 20.
     */
    public void setColumnWidth(float ratio) {
        for (int i = 0; i < nHeader; i++) {
            TableColumn tableColumn = table.getColumnModel().getColumn(i);
            int w = (int) (ratio * tableColumn.getPreferredWidth());
            if (w < 20) {
                w = 20;
            } else if (w > 200) {
                w = 200;
            }
            tableColumn.setPreferredWidth(w);
        }
    }

    public void clearSelection() {
        table.clearSelection();
    }

    /**
     * Builds the header popup with Find, Sort Rows and Import ASCII File; each acts on
     * mouseColumn, set by the header mouse press just before the menu is shown.
     */
    private void setupPopupMenuForHeader() {
        popupMenu = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem("Find");
        menuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                find(mouseColumn);
            }
        });
        popupMenu.add(menuItem);

        menuItem = new JMenuItem("Sort Rows");
        menuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                sort(mouseColumn);
            }
        });
        popupMenu.add(menuItem);

        asciiMenuItem = new JMenuItem("Import ASCII File");
        asciiMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                asciiFile(mouseColumn);
            }
        });
        popupMenu.add(asciiMenuItem);
    }

    /**
     * Import is offered only for shot columns 3 to 6 and receiver columns 2 to 5, which
     * updataShotData and updataReceiverData fill with x, y, z and depth; in every other case the
     * item is hidden.
     */
    private void setPopupMenu(int col) {
        boolean ok = (flag == 3 && (col == 3 || col == 4 || col == 5 || col == 6))
                || (flag == 4 && (col == 2 || col == 3 || col == 4 || col == 5));
        asciiMenuItem.setEnabled(ok);
        asciiMenuItem.setVisible(ok);
    }

    private void asciiFile(int col) {
        ImportAsciiFileDialog dialog = new ImportAsciiFileDialog(doc.frame, doc.statusBar, geomButtons, this, col);
        dialog.pack();
        WindowUtil.show(doc.frame, dialog);
    }

    /**
     * Drops references to the data and table so they can be collected; it does not remove the
     * scroll pane from the panel.
     */
    public void dispose() {
        tableModel = null;
        tableData = null;
        headers = null;
        types = null;
        table = null;

        columnData = null;
        columnName = null;
        columnType = null;
    }

    /**
     * Table model whose editability follows the doc's element-name flags instead of the default
     * every-cell-editable rule.
     */
    private class MyTableModel extends DefaultTableModel {

        public MyTableModel(Object[] columnNames) {
            super(columnNames, 0);
        }

        public MyTableModel(Object[] columnNames, Object[][] rowNames) {
            super(rowNames, columnNames);
        }

        @Override
        public boolean isCellEditable(int i, int j) {
            // Header table: only column 3 can be edited, and only in rows whose headerEditable
            // flag is set; every other column falls through to false.
            if (flag == 1) {
                if (j == 3) {
                    return doc.elementName.headerEditable[i];
                }
            } else if (flag == 2) {
                return false;
            } else if (flag == 3) {
                return doc.elementName.shotEditable[j];
            } else if (flag == 4) {
                return doc.elementName.receiverEditable[j];
            } else if (flag == 5) {
                return doc.elementName.traceEditable[j];
            }
            return false;
        }
    }

    /**
     * Mouse handler on the table header that marks the pressed column, draws it pressed, and opens
     * the popup menu at the press point.
     */
    private class HeaderListener extends MouseAdapter {

        JTableHeader header;
        ButtonHeaderRenderer renderer;

        HeaderListener(JTableHeader tableHeader, ButtonHeaderRenderer buttonHeaderRenderer) {
            this.header = tableHeader;
            this.renderer = buttonHeaderRenderer;
        }

        @Override
        public void mousePressed(MouseEvent event) {
            mouseColumn = header.columnAtPoint(event.getPoint());
            renderer.setPressedColumn(mouseColumn);
            header.repaint();
            setPopupMenu(mouseColumn);
            // The popup opens on every press with any mouse button, after setPopupMenu has shown
            // or hidden the import item for this column.
            popupMenu.show((JComponent) event.getSource(), event.getX(), event.getY());
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // Release clears the pressed look for all columns.
            renderer.setPressedColumn(-1);
            header.repaint();
        }
    }

    /**
     * Draws each header cell as a button; the column recorded by setPressedColumn is drawn pressed
     * and armed.
     */
    private class ButtonHeaderRenderer extends JButton
            implements TableCellRenderer {

        /**
         * -1 means no column is drawn pressed.
         */
        int pushedColumn = -1;

        public ButtonHeaderRenderer() {
            setMargin(new Insets(0, 0, 0, 0));
        }

        @Override
        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            setText((value == null) ? "" : value.toString());
            boolean isPressed = (col == pushedColumn);
            getModel().setPressed(isPressed);
            getModel().setArmed(isPressed);
            return this;
        }

        public void setPressedColumn(int col) {
            pushedColumn = col;
        }

    }

    /**
     * Sorts whole rows of tableData by column ic, switching order by comparing the first and last
     * cells before sorting. If they are equal, the middle row's cell is used in place of the last.
     * If the column already runs ascending, the rows end up descending; otherwise they end up
     * ascending. The sorted grid is then written back into the model.
     */
    private void sort(int ic) {
        // Returns with nothing changed when the first, last or middle cell of the column is blank,
        // since these cells decide the order and are parsed below.
        if (tableData[0][ic].trim().length() == 0 || tableData[nSample - 1][ic].trim().length() == 0 || tableData[nSample / 2][ic].trim().length() == 0) {
            return;
        }

        // A sort changes the receiver rows, so the save button is enabled for the receiver table.
        if (flag == 4 && !geomButtons.saveButton.isEnabled()) {
            geomButtons.saveButton.setEnabled(true);
        }

        clearSelection();
        // Pulls any user edits from the model into tableData first, so the sort moves the edited
        // values and not the older ones.
        extractTableModel();
        boolean ascending = true;
        int f01, f02, half;

        if (types[ic].compareTo("Integer") == 0) {
            f01 = Integer.parseInt(tableData[0][ic]);
            f02 = Integer.parseInt(tableData[nSample - 1][ic]);
            if (f01 == f02) {
                f02 = Integer.parseInt(tableData[nSample / 2][ic]);
            }

            // Example: first 3 and last 9 means the column is ascending, so ascending is set false
            // and the rows are reversed after the quicksort, giving 9 down to 3.
            if (f01 < f02) {
                ascending = false;
            }
            quicksort_int(tableData, ic, 0, nSample - 1);
        } else if (types[ic].compareTo("Float") == 0) {
            float ff01 = Float.parseFloat(tableData[0][ic]);
            float ff02 = Float.parseFloat(tableData[nSample - 1][ic]);
            if (ff01 == ff02) {
                ff02 = Float.parseFloat(tableData[nSample / 2][ic]);
            }

            if (ff01 < ff02) {
                ascending = false;
            }
            quicksort_float(tableData, ic, 0, nSample - 1);
        } else {
            return;
        }

        // Quicksort always sorts ascending; reversing the rows around the midpoint turns the
        // result into descending order. For odd nSample the middle row stays in place.
        if (ascending == false) {
            half = nSample / 2;
            for (int i = 0; i < half; i++) {
                for (int j = 0; j < nHeader; j++) {
                    String myswap = tableData[i][j];
                    tableData[i][j] = tableData[nSample - 1 - i][j];
                    tableData[nSample - 1 - i][j] = myswap;
                }
            }
        }

        // Copies every cell back to the model so the view matches the sorted grid.
        for (int i = 0; i < nSample; i++) {
            for (int j = 0; j < nHeader; j++) {
                tableModel.setValueAt(tableData[i][j], i, j);
            }
        }
    }

    /**
     * Hoare-style quicksort of rows a[lo..hi] by the integer value in column id, with the middle
     * row's value as pivot. Each swap exchanges whole rows across all ncol columns, so the cells
     * of a row stay together.
     */
    private void quicksort_int(String[][] a, int id, int lo, int hi) {
        int i = lo, j = hi;
        int x = Integer.parseInt(a[(lo + hi) / 2][id]);

        int ncol = a[0].length;

//  partition
        do {
            while (Integer.parseInt(a[i][id]) < x) {
                i++;
            }
            while (Integer.parseInt(a[j][id]) > x) {
                j--;
            }
            // Swaps only while the two scans have not crossed; stepping past the swapped pair
            // keeps the loop moving even when values equal the pivot.
            if (i <= j) {
                String myswap;
                for (int k = 0; k < ncol; k++) {
                    myswap = a[i][k];
                    a[i][k] = a[j][k];
                    a[j][k] = myswap;
                }
                i++;
                j--;
            }
        } while (i <= j);

//  recursion
        if (lo < j) {
            quicksort_int(a, id, lo, j);
        }
        if (i < hi) {
            quicksort_int(a, id, i, hi);
        }
    }

    /**
     * Same row quicksort as quicksort_int, but compares cells parsed as float.
     */
    private void quicksort_float(String[][] a, int id, int lo, int hi) {
        int i = lo, j = hi;
        float x = Float.parseFloat(a[(lo + hi) / 2][id]);

        int ncol = a[0].length;

//  partition
        do {
            while (Float.parseFloat(a[i][id]) < x) {
                i++;
            }
            while (Float.parseFloat(a[j][id]) > x) {
                j--;
            }

            if (i <= j) {
                String myswap;
                for (int k = 0; k < ncol; k++) {
                    myswap = a[i][k];
                    a[i][k] = a[j][k];
                    a[j][k] = myswap;
                }
                i++;
                j--;
            }
        } while (i <= j);

//  recursion
        if (lo < j) {
            quicksort_float(a, id, lo, j);
        }
        if (i < hi) {
            quicksort_float(a, id, i, hi);
        }
    }

    /**
     * Loads two numeric columns into columnData for charting. When both col1 and col2 are 0, the
     * columns come from the user's selection, which must be exactly two Integer or Float columns
     * confirmed in a dialog; any other pair is used directly with no dialogs. Returns false on any
     * refusal or parse error.
     */
    public boolean getSelectedData(Component parent, int col1, int col2) {
        if (col1 == 0 && col2 == 0) {
            int[] index = table.getSelectedColumns();
            int n = index.length;
            String err;

            if (n < 2) {
                err = "Warning: You must select two columns.";
                JOptionPane.showMessageDialog(parent, err, "Error", JOptionPane.WARNING_MESSAGE);
                return false;
            }

            if (n > 2) {
                err = "Warning: You can only select two columns.";
                JOptionPane.showMessageDialog(parent, err, "Error", JOptionPane.WARNING_MESSAGE);
                return false;
            }

            // getSelectedColumns lists columns in ascending index order, so col1 is always the
            // leftmost selected column.
            col1 = index[0];
            col2 = index[1];

            if (types[col1].compareTo("Integer") != 0 && types[col1].compareTo("Float") != 0) {
                err = "Warning: The firse column is not valid.";
                JOptionPane.showMessageDialog(parent, err, "Error", JOptionPane.WARNING_MESSAGE);
                return false;
            }

            if (types[col2].compareTo("Integer") != 0 && types[col2].compareTo("Float") != 0) {
                err = "Warning: The second column is not valid.";
                JOptionPane.showMessageDialog(parent, err, "Error", JOptionPane.WARNING_MESSAGE);
                return false;
            }

            int reply = JOptionPane.showConfirmDialog(parent, "Are you sure you want to draw column chart ?",
                    "Confirm", JOptionPane.YES_NO_OPTION);
            if (reply != JOptionPane.YES_OPTION) {
                return false;
            }
        }

        columnData = new float[nSample][2];
        // err holds the message for the loop that is running, so a parse failure names the column
        // it came from.
        String err = null;

        try {
            err = "The cell data in first column is not valid";
            for (int i = 0; i < nSample; i++) {
                // A null cell is skipped and keeps the 0 the new array starts with; a blank Float
                // cell becomes NaN, while an Integer cell is parsed even when blank and fails
                // there.
                if (tableData[i][col1] != null) {
                    if (types[col1].compareTo("Integer") == 0) {
                        columnData[i][0] = Integer.parseInt(tableData[i][col1]);
                    } else if (types[col1].compareTo("Float") == 0) {
                        if (tableData[i][col1].trim().length() > 0) {
                            columnData[i][0] = Float.parseFloat(tableData[i][col1]);
                        } else {
                            columnData[i][0] = Float.NaN;
                        }
                    }
                }
            }

            err = "The cell data in second column is not valid";
            for (int i = 0; i < nSample; i++) {
                if (tableData[i][col2] != null) {
                    if (types[col2].compareTo("Integer") == 0) {
                        columnData[i][1] = Integer.parseInt(tableData[i][col2]);
                    } else if (types[col2].compareTo("Float") == 0) {
                        if (tableData[i][col2].trim().length() > 0) {
                            columnData[i][1] = Float.parseFloat(tableData[i][col2]);
                        } else {
                            columnData[i][1] = Float.NaN;
                        }
                    }
                }
            }
        } catch (Exception err1) {
            err = err + "\n" + err1.getMessage();
            JOptionPane.showMessageDialog(parent, err, "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The names, types and indices of the chart columns are stored here and in the doc only
        // after both columns have parsed.
        columnName = new String[2];
        columnName[0] = headers[col1];
        columnName[1] = headers[col2];

        columnType = new String[2];
        columnType[0] = types[col1];
        columnType[1] = types[col2];

        doc.colIndex1 = col1;
        doc.colIndex2 = col2;

        return true;
    }

    /**
     * Picks one numeric column as colorbar data and stores its index in icolumnm. Method 1 is
     * allowed only on shot and receiver tables; method 2 also on the trace table. For method 2 the
     * index is shifted by a table-specific offset after a range check.
     */
    public boolean getSelectedDataForColor(Component parent, int method) {
        if ((method == 1 && flag != 3 && flag != 4)
                || (method == 2 && flag != 3 && flag != 4 && flag != 5)) {
            String err = "Warning: The table is not valid.";
            JOptionPane.showMessageDialog(parent, err, "Error", JOptionPane.WARNING_MESSAGE);
            return false;
        }

        int[] index = table.getSelectedColumns();
        int n = index.length;
        String err;

        if (n < 1) {
            err = "Warning: You must select one column.";
            JOptionPane.showMessageDialog(parent, err, "Error", JOptionPane.WARNING_MESSAGE);
            return false;
        }

        if (n > 1) {
            err = "Warning: You can only select one column.";
            JOptionPane.showMessageDialog(parent, err, "Error", JOptionPane.WARNING_MESSAGE);
            return false;
        }

        int ii = index[0];
        if (types[ii].compareTo("Integer") != 0 && types[ii].compareTo("Float") != 0) {
            err = "Warning: The column is not valid.";
            JOptionPane.showMessageDialog(parent, err, "Error", JOptionPane.WARNING_MESSAGE);
            return false;
        }

        // Method 2 maps shot columns 2 to 6 to 8 to 12 and receiver columns 1 to 5 to 12 to 16;
        // trace columns keep their index.
        if (method == 2) {
            if (flag == 3) {
                if (ii < 2 || ii > 6) {
                    err = "Warning: The column is not valid.";
                    JOptionPane.showMessageDialog(parent, err, "Error", JOptionPane.WARNING_MESSAGE);
                    return false;
                }
                ii = ii + 6;
            } else if (flag == 4) {
                if (ii < 1 || ii > 5) {
                    err = "Warning: The column is not valid.";
                    JOptionPane.showMessageDialog(parent, err, "Error", JOptionPane.WARNING_MESSAGE);
                    return false;
                }
                ii = ii + 11;
            }
        }
        int reply = JOptionPane.showConfirmDialog(parent, "Are you sure you want to change colorbar data ?",
                "Confirm", JOptionPane.YES_NO_OPTION);
        if (reply != JOptionPane.YES_OPTION) {
            return false;
        }

        icolumnm = ii;
        return true;
    }

    /**
     * Returns the header of column ic, or a single space when ic is out of range, so callers
     * always get a non-null label.
     */
    public String getName(int ic) {
        if (ic >= 0 && ic < headers.length) {
            return headers[ic];
        } else {
            return " ";
        }
    }

    /**
     * Left click puts the table in column-selection mode and enables chart and color buttons by
     * table type and display type. Right click on a field, shot or receiver table, with display
     * type 1 to 3, selects the clicked row and reports it. Modifiers are compared for exact
     * equality, so a click with a modifier key held matches neither branch.
     */
    private void mouseClickColumn(MouseEvent event) {
        Point point = event.getPoint();
        currentRow = table.rowAtPoint(point);
        currentColumn = table.columnAtPoint(point);

        if (flag == 2 || flag == 3 || flag == 4 || flag == 5) {
            if (event.getModifiers() == InputEvent.BUTTON1_MASK) {
                table.setRowSelectionAllowed(false);
                table.setColumnSelectionAllowed(true);
                if (flag == 2) {
                    geomButtons.colorMapButton.setEnabled(false);
                } else if (flag == 5) {
                    // For the trace table the color map is allowed only in display type 2; for
                    // shot and receiver tables it is allowed in any display type but 3.
                    geomButtons.colorMapButton.setEnabled(doc.displayType == 2);
                } else {
                    geomButtons.colorMapButton.setEnabled(doc.displayType != 3);
                }
                geomButtons.tableChartButton.setEnabled(true);
            } else if (event.getModifiers() == InputEvent.BUTTON3_MASK) {
                if ((flag == 2 || flag == 3 || flag == 4)
                        && (doc.displayType == 1 || doc.displayType == 2 || doc.displayType == 3)) {
                    table.setColumnSelectionAllowed(false);
                    table.setRowSelectionAllowed(true);
                    table.setRowSelectionInterval(currentRow, currentRow);
                    geomButtons.colorMapButton.setEnabled(false);
                    geomButtons.tableChartButton.setEnabled(false);
                    // Row mode turns off the magnify and pick-line toggles, so the reported row is
                    // not mixed with those modes.
                    geomButtons.magnifyButton.setSelected(false);
                    geomButtons.pickLineTraverseButton.setSelected(false);
                    setRowNumber(currentRow);
                    // Focus is requested so the arrow keys reach keyListener2 and can move the
                    // selected row.
                    table.requestFocus();
                }
            }
        }
    }

    /**
     * Finds the row whose id matches the shot (shot table, column 2) or receiver (receiver table,
     * column 1) and highlights it. Integer.MAX_VALUE means no id, the same value getTableRow
     * returns when nothing matches; other tables and unmatched ids do nothing.
     */
    public void highLightRow(int shot, int recv) {
        int id = 0;
        if (flag == 3) {
            if (shot == Integer.MAX_VALUE) {
                return;
            }
            id = shot;
        } else if (flag == 4) {
            if (recv == Integer.MAX_VALUE) {
                return;
            }
            id = recv;
        } else {
            return;
        }

        int iRow = -1, rowID = 0;
        for (int i = 0; i < nSample; i++) {
            if (flag == 3) {
                rowID = Integer.parseInt(tableData[i][2]);
            } else {
                rowID = Integer.parseInt(tableData[i][1]);
            }

            if (id == rowID) {
                iRow = i;
                break;
            }
        }

        if (iRow == -1) {
            return;
        }

        // Entering row highlight disables the color map and chart buttons, matching the
        // right-click row mode.
        if (geomButtons.colorMapButton.isEnabled()) {
            geomButtons.colorMapButton.setEnabled(false);
        }
        if (geomButtons.tableChartButton.isEnabled()) {
            geomButtons.tableChartButton.setEnabled(false);
        }

        highLightRow(iRow);
    }

    /**
     * Selects row id in row mode, scrolls so that it shows, and reports it for shot and receiver
     * tables.
     */
    public void highLightRow(int id) {
        currentRow = id;
        if (table.getColumnSelectionAllowed()) {
            table.setColumnSelectionAllowed(false);
        }

        if (!table.getRowSelectionAllowed()) {
            table.setRowSelectionAllowed(true);
        }

        table.setRowSelectionInterval(currentRow, currentRow);

        int min = verticalScrollBar.getMinimum();
        int max = verticalScrollBar.getMaximum();
        // Maps the row to a scroll position about ten rows above it. Example: min 0, max 5000,
        // nSample 500, row 60 gives (60 - 10) * 5000 / 500 = 500. The long cast keeps the product
        // from overflowing an int; rows under 10 give values below min and are clamped.
        id = min + (int) ((long) (id - 10) * max / nSample);
        if (id < min) {
            id = min;
        } else if (id > max) {
            id = max;
        }

        verticalScrollBar.setValue(id);
        table.repaint();
        table.requestFocus();

        if (flag == 3 || flag == 4) {
            setRowNumber(currentRow);
        }
    }

    /**
     * Sends the row's column 0 number, its column 1 value, the column 2 shot point for shot tables
     * (otherwise 0) and the flag to "TableRowUpdate" listeners. A column 1 cell holding "-", such
     * as a joined FFID list from findFFID, is sent as -1. Because the old value is null, the event
     * is always fired.
     */
    private void setRowNumber(int id) {
        // The wait cursor shows while listeners handle the event, which runs synchronously within
        // firePropertyChange.
        table.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        int values[] = new int[4];
        values[0] = Integer.parseInt(tableData[id][0]);
        if (tableData[id][1].contains("-")) {
            values[1] = -1;
        } else {
            values[1] = Integer.parseInt(tableData[id][1]);
        }

        if (flag == 3) {
            values[2] = Integer.parseInt(tableData[id][2]);
        }
        values[3] = flag;
        firePropertyChange("TableRowUpdate", null, values);

        table.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Refills tableData from the doc for this table type, then copies every cell into the model
     * and repaints; the shot, receiver and trace refills may replace the grid and the model first.
     */
    public void updata() {
        if (flag == 1) {
            updataHeaderData();
        } else if (flag == 2) {
            updataFieldData();
        } else if (flag == 3) {
            updataShotData();
        } else if (flag == 4) {
            updataReceiverData();
        } else if (flag == 5) {
            updataTraceData();
        }

        for (int i = 0; i < nSample; i++) {
            for (int j = 0; j < nHeader; j++) {
                tableModel.setValueAt(tableData[i][j], i, j);
            }
        }
        table.repaint();
    }

    private void updataHeaderData() {
        doc.headerData.setHeaderTable(tableData, doc.elementName.headerRowNames);
    }

    /**
     * Field rows show a 1-based row number, the ffid, and the trace range converted from 0-based
     * indices. Example: start 0 and end 239 give count 240, first 1 and last 240.
     */
    private void updataFieldData() {
        GeomFieldData fd;
        for (int i = 0; i < nSample; i++) {
            fd = doc.getField(i);
            tableData[i][0] = String.valueOf(i + 1);
            tableData[i][1] = String.valueOf(fd.id);                //ffid
            tableData[i][2] = String.valueOf(fd.end - fd.start + 1); //trace count
            tableData[i][3] = String.valueOf(fd.start + 1);         //first trace
            tableData[i][4] = String.valueOf(fd.end + 1);           //last trace
        }
    }

    private void updataShotData() {
        // When the doc's shot count has changed, the grid and model are rebuilt at the new size
        // before filling.
        if (nSample != doc.shotData.length) {
            nSample = doc.shotData.length;
            tableData = new String[nSample][nHeader];
            tableModel = new MyTableModel(headers, tableData);
            table.setModel(tableModel);
        }

        GeomUniqueData shotD;
        for (int i = 0; i < nSample; i++) {
            shotD = doc.shotData[i];
            tableData[i][0] = String.valueOf(i + 1);
            // Column 1 is a placeholder here; the loop below sets the FFID once every row holds
            // its shot data.
            tableData[i][1] = " ";
            tableData[i][2] = String.valueOf(shotD.id);             //shot point number
            tableData[i][3] = String.valueOf(shotD.x);              //x
            tableData[i][4] = String.valueOf(shotD.y);              //y
            tableData[i][5] = String.valueOf(shotD.z);              //z
            tableData[i][6] = String.valueOf(shotD.depth);          //depth hole
            tableData[i][7] = String.valueOf(shotD.xx);
            tableData[i][8] = String.valueOf(shotD.yy);
            tableData[i][9] = String.valueOf(shotD.end - shotD.start + 1); //trace count
            tableData[i][10] = String.valueOf(shotD.start + 1);     //first trace
            tableData[i][11] = String.valueOf(shotD.end + 1);       //last trace
            tableData[i][12] = String.valueOf(shotD.kill);          //kill
            // A NaN static is shown as an empty cell, not as the text NaN.
            tableData[i][13] = Float.isNaN(shotD.getStatics()) ? "" : String.valueOf(shotD.getStatics()); //static 
        }

        int nf = doc.getFieldCount();
        for (int i = 0; i < nSample; i++) {
            shotD = doc.shotData[i];
            // When shot i covers exactly the trace range of field i, that field's id is used;
            // otherwise findFFID searches all fields for the ones that span the shot's traces.
            if (i < nf) {
                GeomFieldData fieldD = doc.getField(i);
                if (shotD.start == fieldD.start && shotD.end == fieldD.end) {
                    tableData[i][1] = String.valueOf(fieldD.id);
                } else {
                    tableData[i][1] = findFFID(nf, shotD.start, shotD.end);
                }
            } else {
                tableData[i][1] = findFFID(nf, shotD.start, shotD.end);
            }
        }
    }

    /**
     * Returns the ids of the fields from the one holding trace start up to the one holding trace
     * end, joined with "-". Example: fields 101 over traces 0 to 99 and 102 over 100 to 199, with
     * start 50 and end 150, give "101-102". If no field holds start or end, the matching index
     * stays 0.
     */
    private String findFFID(int nf, int start, int end) {
        int f1 = 0, f2 = 0;
        GeomFieldData fieldD;
        for (int i = 0; i < nf; i++) {
            fieldD = doc.getField(i);
            if (fieldD.start <= start && start <= fieldD.end) {
                f1 = i;
            }
            if (fieldD.start <= end && end <= fieldD.end) {
                f2 = i;
                break;
            }
        }

        String s = null;
        for (int i = f1; i <= f2; i++) {
            fieldD = doc.getField(i);
            if (s == null) {
                s = String.valueOf(fieldD.id);
            } else {
                s += "-" + String.valueOf(fieldD.id);
            }
        }
        return s;
    }

    private void updataReceiverData() {
        // As for shots, a changed receiver count rebuilds the grid and model before filling.
        if (nSample != doc.receiverData.length) {
            nSample = doc.receiverData.length;
            tableData = new String[nSample][nHeader];
            tableModel = new MyTableModel(headers, tableData);
            table.setModel(tableModel);
        }

        GeomUniqueData recD;
        for (int i = 0; i < nSample; i++) {
            recD = doc.receiverData[i];
            tableData[i][0] = String.valueOf(i + 1);
            tableData[i][1] = String.valueOf(recD.id);
            tableData[i][2] = String.valueOf(recD.x);
            tableData[i][3] = String.valueOf(recD.y);
            tableData[i][4] = String.valueOf(recD.z);
            tableData[i][5] = String.valueOf(recD.depth);
            tableData[i][6] = String.valueOf(recD.xx);
            tableData[i][7] = String.valueOf(recD.yy);
            tableData[i][8] = String.valueOf(recD.kill);
            // A NaN static is shown as an empty cell.
            tableData[i][9] = Float.isNaN(recD.getStatics()) ? "" : String.valueOf(recD.getStatics());
        }
    }

    private void updataTraceData() {
        // A changed trace count rebuilds the grid and model before filling.
        if (nSample != doc.traceData.length) {
            nSample = doc.traceData.length;
            tableData = new String[nSample][nHeader];
            tableModel = new MyTableModel(headers, tableData);
            table.setModel(tableModel);
        }

        GeomTraceData traceD;
        for (int i = 0; i < nSample; i++) {
            traceD = doc.traceData[i];
            int i1 = 0;
            // i1 steps through the columns in order, so the order of these lines sets the column
            // order of the trace table.
            tableData[i][i1++] = String.valueOf(i + 1);
            tableData[i][i1++] = String.valueOf(traceD.sequence + 1);
            tableData[i][i1++] = String.valueOf(traceD.fieldFileID);
            tableData[i][i1++] = String.valueOf(traceD.channelNumber);
            tableData[i][i1++] = String.valueOf(traceD.identificationCode);
            tableData[i][i1++] = String.valueOf(traceD.surfaceGridID);
            tableData[i][i1++] = String.valueOf(traceD.shotID);
            tableData[i][i1++] = String.valueOf(traceD.shotX);
            tableData[i][i1++] = String.valueOf(traceD.shotY);
            tableData[i][i1++] = String.valueOf(traceD.shotZ);
            tableData[i][i1++] = String.valueOf(traceD.shotDepth);
            tableData[i][i1++] = String.valueOf(traceD.shotWaterDepth);
            tableData[i][i1++] = String.valueOf(traceD.receiverID);
            tableData[i][i1++] = String.valueOf(traceD.receiverX);
            tableData[i][i1++] = String.valueOf(traceD.receiverY);
            tableData[i][i1++] = String.valueOf(traceD.receiverZ);
            tableData[i][i1++] = String.valueOf(traceD.receiverDepth);
            tableData[i][i1++] = String.valueOf(traceD.receiverWaterDepth);
            tableData[i][i1++] = String.valueOf(traceD.receiverOffset);
            tableData[i][i1++] = String.valueOf(traceD.rmsAplitude);
            tableData[i][i1++] = String.valueOf(traceD.traveltime);
        }
    }

    /**
     * Copies edited model values back into tableData. It does nothing unless the save button is
     * enabled, which is how this code marks unsaved edits; editCellAt(0, 0) first ends any open
     * editor so its text reaches the model.
     */
    public void extractTableModel() {
        if (!geomButtons.saveButton.isEnabled()) {
            return;
        }

        table.editCellAt(0, 0);
        for (int i = 0; i < nSample; i++) {
            for (int j = 0; j < nHeader; j++) {
                tableData[i][j] = (String) tableModel.getValueAt(i, j);
            }
        }
    }

    /**
     * Reads from the model, so it returns edits that extractTableModel has not yet copied into
     * tableData.
     */
    public String getValueAt(int i, int j) {
        return (String) tableModel.getValueAt(i, j);
    }

    public void setValueAt(String str, int i, int j) {
        tableModel.setValueAt(str, i, j);
    }

    /**
     * Sets the x and y cells of the first row whose id matches: shot columns 3 and 4, or receiver
     * columns 2 and 3. It writes only to the model, so tableData changes only after
     * extractTableModel, and an unmatched id changes nothing.
     */
    public void setValueAt(int id, float x, float y) {
        int sid = 0;
        for (int i = 0; i < nSample; i++) {
            if (flag == 3) {
                sid = Integer.parseInt(tableData[i][2]);
            } else {
                sid = Integer.parseInt(tableData[i][1]);
            }

            if (sid == id) {
                if (flag == 3) {
                    tableModel.setValueAt(String.valueOf(x), i, 3);
                    tableModel.setValueAt(String.valueOf(y), i, 4);
                } else {
                    tableModel.setValueAt(String.valueOf(x), i, 2);
                    tableModel.setValueAt(String.valueOf(y), i, 3);
                }
                return;
            }
        }
    }

    /**
     * Returns the index of the first row whose shot (column 2) or receiver (column 1) id equals
     * id, or Integer.MAX_VALUE if none does.
     */
    public int getTableRow(int id) {
        int sid = 0;
        for (int i = 0; i < nSample; i++) {
            if (flag == 3) {
                sid = Integer.parseInt(tableData[i][2]);
            } else {
                sid = Integer.parseInt(tableData[i][1]);
            }

            if (sid == id) {
                return i;
            }
        }
        return Integer.MAX_VALUE;
    }

    private void find(int col) {
        FindDialog dialog = new FindDialog(doc.frame, this, col);
        dialog.pack();
        WindowUtil.show(doc.frame, dialog);
    }

    /**
     * Column 0 holds the 1-based row number written by the updata methods; it travels with its row
     * in a sort, so after sorting it still gives the row's place in the doc order.
     */
    public int getCurrentRowSeqID() {
        return Integer.parseInt(tableData[currentRow][0]);
    }
}
