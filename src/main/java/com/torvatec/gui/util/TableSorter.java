/*
 * Wraps a table model and serves its rows in the order kept in viewToModel, a view-row to
 * model-row array that modelIndex builds lazily. Header clicks go through sortBy, which cycles the
 * direction and fires a data change. Every fired change, including those forwarded from the
 * wrapped model, passes through fireTableChanged, which drops the array so the next row access
 * sorts again.
 */
package com.torvatec.gui.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another model sorted by one column. A click on a column
 * header sorts by that column, ascending first, then descending, then in model order again.
 * Values are compared as numbers when both parse as numbers, otherwise numbers come before
 * text and two texts are compared as text.
 * getValueAt, setValueAt and isCellEditable take view rows and map them to model rows.
 */
public class TableSorter extends AbstractTableModel {

    private final TableModel model;
    private int sortColumn = -1;
    private int direction = 0; // 1 ascending, -1 descending, 0 model order
    private Integer[] viewToModel;

    public TableSorter(TableModel model, JTableHeader header) {
        this.model = model;
        // Any change in the wrapped model is reported as a change of the whole table, which also
        // drops the cached order.
        model.addTableModelListener(e -> fireTableChanged(new TableModelEvent(TableSorter.this)));
        if (header != null) {
            header.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    JTableHeader h = (JTableHeader) e.getSource();
                    int viewColumn = h.getColumnModel().getColumnIndexAtX(e.getX());
                    if (viewColumn < 0) return;
                    JTable table = h.getTable();
                    // The click position is converted to a model column, so sorting follows the
                    // clicked column even after columns have been moved.
                    int column = table == null ? viewColumn : table.convertColumnIndexToModel(viewColumn);
                    sortBy(column);
                }
            });
        }
    }

    private void sortBy(int column) {
        if (column != sortColumn) {
            sortColumn = column;
            direction = 1;
        } else {
            // Repeated clicks on the same column cycle 1, -1, 0, 1; a different column always
            // starts ascending.
            direction = direction == 1 ? -1 : (direction == -1 ? 0 : 1);
        }
        fireTableDataChanged();
    }

    public void fireTableChanged(TableModelEvent e) {
        viewToModel = null;
        super.fireTableChanged(e);
    }

    private synchronized int modelIndex(int viewRow) {
        int n = model.getRowCount();
        // The order is rebuilt when it was dropped or when the row count no longer matches it.
        if (viewToModel == null || viewToModel.length != n) {
            Integer[] index = new Integer[n];
            for (int i = 0; i < n; i++) index[i] = i;
            if (direction != 0 && sortColumn >= 0 && sortColumn < model.getColumnCount()) {
                final int col = sortColumn;
                final int dir = direction;
                // Arrays.sort on objects is stable, so rows with equal values keep model order;
                // multiplying by dir reverses the comparison for descending.
                Arrays.sort(index, new Comparator<Integer>() {
                    public int compare(Integer a, Integer b) {
                        return dir * compareValues(model.getValueAt(a, col), model.getValueAt(b, col));
                    }
                });
            }
            viewToModel = index;
        }
        // A row outside 0..n-1 is handed to the wrapped model unchanged.
        return viewRow >= 0 && viewRow < n ? viewToModel[viewRow] : viewRow;
    }

    private static int compareValues(Object a, Object b) {
        // Null sorts before any value, and two nulls are equal.
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        // Values are compared by their trimmed text: " 12" and "9" both parse, so 9 comes before
        // 12, while "abc" comes after either of them.
        String sa = a.toString().trim();
        String sb = b.toString().trim();
        Double da = parseNumber(sa);
        Double db = parseNumber(sb);
        if (da != null && db != null) {
            return Double.compare(da, db);
        }
        if (da != null || db != null) {
            return da != null ? -1 : 1;
        }
        return sa.compareToIgnoreCase(sb);
    }

    private static Double parseNumber(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public int getRowCount() {
        return model.getRowCount();
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    public Class<?> getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        return model.isCellEditable(modelIndex(row), column);
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(modelIndex(row), column);
    }

    public void setValueAt(Object value, int row, int column) {
        model.setValueAt(value, modelIndex(row), column);
    }
}
