/*
 * Shows a two-dimensional array of numbers in a read-only table inside a non-modal dialog, with a
 * leading 1-based row-number column, and sorts the rows when a column header is pressed. The
 * constructor builds both a double copy of the data (tableData) and display objects typed by the
 * type array. sort reorders tableData and then rewrites every cell of the shared MyTableModel from
 * it. HeaderListener and the single ButtonHeaderRenderer work together so the pressed header is
 * drawn pushed while the click triggers the sort. A set of handlers moves a zero-based position
 * ishot by an interval, a sequence number or an ID read from text fields.
 */
package com.torvatec.prep;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class DataTable extends JDialog { 

    private MyTableModel tableModel; 

    /**
     * Numeric copy of the table, nSample rows by nHeader columns; column 0 holds the row number
     * and columns 1.. hold data columns 0.., so sorting works on full doubles while the model
     * shows Integer or Float values.
     */
    private double[][] tableData; 

    /**
     * One entry per data column, aligned with table column j + 1; only "Integer" and "Float" are
     * recognised.
     */
    private String[] type; 

    /**
     * Column count including the row-number column, taken from header.length, so header[0] labels
     * the row numbers.
     */
    private int nHeader; 

    private int nSample; 

    private JTextField shotIntervalText; 

    private JTextField sequenceText; 

    private JTextField shotIDText; 

    /**
     * Zero-based current position changed by previous, next, sequence and shotID; updateText shows
     * it as ishot + 1.
     */
    private int ishot; 

    public DataTable(Frame frame, String title, String[] header, String[] type, double[][] data, int nSample) {
        // false makes the dialog non-modal, so the owner frame stays usable while the table is
        // open.
        super(frame, false);

        setTitle(title);

        this.type = type;

        nHeader = header.length;
        this.nSample = nSample;

        init(header, data);

        // Closing the window goes through exit, so references are dropped before dispose.
        WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                exit();
            }
        };
        addWindowListener(l);
    }

    private void init(String[] header, double[][] data) {
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        JScrollPane scrollPane = getTabel(header, data);
        contentPane.add(scrollPane, BorderLayout.CENTER);

        JPanel panel = getButtons();
        // The toolbar is added only when getButtons supplies one.
        if (panel != null) {
            contentPane.add(panel, BorderLayout.NORTH);
        }
    }

    private JScrollPane getTabel(String[] header, double[][] data) {
        // With header {"#","A","B"}, type {"Integer","Float"} and a data row {2.7, 3.5}, row i
        // gets tableData {i+1, 2.7, 3.5} and displays {i+1, 2, 3.5}; a type other than these two
        // leaves the display cell null.
        tableData = new double[nSample][nHeader];
        Object[][] object = new Object[nSample][nHeader];
        for (int i = 0; i < nSample; i++) {
            tableData[i][0] = i + 1;
            object[i][0] = new Integer(i + 1);

            for (int j = 0; j < nHeader - 1; j++) {
                tableData[i][j + 1] = data[i][j];

                if (type[j].compareTo("Integer") == 0) object[i][j + 1] = new Integer((int) data[i][j]); else if (type[j].compareTo("Float") == 0) object[i][j + 1] = new Float((float) data[i][j]);
            }
        }
        tableModel = new MyTableModel(header, object);
        JTable table = new JTable(tableModel);

        TableColumn col = table.getColumnModel().getColumn(0);

        col.setPreferredWidth(30);

        // One renderer instance stamps every header cell, and the listener receives the same
        // instance so it can mark which column is pressed.
        ButtonHeaderRenderer ButtonHeaderRenderer = new ButtonHeaderRenderer();
        TableColumnModel colmodel = table.getColumnModel();
        int n = header.length;
        for (int i = 0; i < n; i++) colmodel.getColumn(i).setHeaderRenderer(ButtonHeaderRenderer);

        JTableHeader tableheader = table.getTableHeader();
        tableheader.addMouseListener(new HeaderListener(tableheader, ButtonHeaderRenderer));

        JScrollPane scrollPane = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        return scrollPane;
    }

    private JPanel getButtons() {

        return null;
    }

    /**
     * Wires the two buttons to step by the interval, and pressing Enter in the sequence or ID
     * field to jump there.
     */
    private void setActionListener(JButton prevButton, JButton nextButton, JTextField sequenceText, JTextField shotIDText) {
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                previous();
            }
        };
        prevButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                next();
            }
        };
        nextButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sequence();
            }
        };
        sequenceText.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                shotID();
            }
        };
        shotIDText.addActionListener(l);

    }

    /**
     * Hides the dialog first, then releases the arrays and model before dispose frees the window
     * resources.
     */
    private void exit() {
        setVisible(false);

        tableModel = null;
        tableData = null;
        type = null;
        dispose();
    }

    /**
     * Every cell is read-only; table contents change only when sort writes them from tableData.
     */
    class MyTableModel extends DefaultTableModel { 
        public MyTableModel(Object[] name) {
            super(name, 0);
        }

        /**
         * DefaultTableModel takes data first and column names second, hence the swapped argument
         * order.
         */
        public MyTableModel(Object[] name, Object[][] data) {
            super(data, name);
        }

        public boolean isCellEditable(int r, int c) {
            return false;
        }
    }

    class HeaderListener extends MouseAdapter {
        JTableHeader header; 

        ButtonHeaderRenderer renderer; 

        HeaderListener(JTableHeader h, ButtonHeaderRenderer r) {
            header = h;
            renderer = r;
        }

        /**
         * columnAtPoint gives -1 outside any column; the view index is converted to the model
         * index because columns can be dragged into a new order, while tableData follows model
         * order.
         */
        public void mousePressed(MouseEvent e) {
            int col = header.columnAtPoint(e.getPoint());
            renderer.setPressedColumn(col);
            header.repaint();

            if (col != -1) {
                sort(header.getTable().convertColumnIndexToModel(col));
            }
        }

        /**
         * Clearing the pressed column on release makes the header button pop back up.
         */
        public void mouseReleased(MouseEvent e) {
            int col = header.columnAtPoint(e.getPoint());
            renderer.setPressedColumn(-1);
            header.repaint();
        }
    }

    /**
     * A single JButton reused as a stamp: each call sets the text and pressed state for the column
     * being painted, then returns itself.
     */
    class ButtonHeaderRenderer extends JButton implements TableCellRenderer { 

        int pushedColumn; 

        public ButtonHeaderRenderer() {
            pushedColumn = -1;
            // Zero margins leave the whole header width for the column title.
            setMargin(new Insets(0, 0, 0, 0));
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            setText((value == null) ? "" : value.toString());
            boolean isPressed = (column == pushedColumn);
            getModel().setPressed(isPressed);
            getModel().setArmed(isPressed);

            return this;
        }

        public void setPressedColumn(int col) {
            pushedColumn = col;
        }
    }

    /**
     * Guesses the current order from the first and last rows, sorts rows ascending by the chosen
     * column, reverses them if needed, then rewrites every model cell. Example: values 5, 2, 9
     * give f1 5 < f2 9, so the result is 9, 5, 2; pressing again sees 9 and 2 and sorts ascending
     * to 2, 5, 9.
     */
    private void sort(int column) {
        double f1 = tableData[0][column];
        double f2 = tableData[nSample - 1][column];
        // Equal end values fall back to the middle row to decide the order; if it also equals
        // them, the sort stays ascending.
        if (f1 == f2) {
            f2 = tableData[nSample / 2][column];
        }

        // A column that already looks ascending is sorted descending, toggling the order
        boolean ascending = true;
        if (f1 < f2) { 
            ascending = false;
        }

        quicksort(tableData, column, 0, nSample - 1);

        // Reversal swaps whole rows between the two ends; with an odd count the middle row stays
        // put.
        if (ascending == false) {
            int m = nSample / 2;
            for (int i = 0; i < m; i++) {
                for (int k = 0; k < nHeader; k++) {
                    double temp = tableData[i][k];
                    tableData[i][k] = tableData[nSample - 1 - i][k];
                    tableData[nSample - 1 - i][k] = temp;
                }
            }
        }

        // Column 0 is always written as Integer, and other columns follow type[j - 1], matching
        // the layout built in getTabel. The row numbers move with their rows, so they keep showing
        // each row's original position.
        for (int i = 0; i < nSample; i++)
            for (int j = 0; j < nHeader; j++) {
                if (j == 0 || type[j - 1].compareTo("Integer") == 0) tableModel.setValueAt(new Integer((int) tableData[i][j]), i, j); else if (type[j - 1].compareTo("Float") == 0) tableModel.setValueAt(new Float((float) tableData[i][j]), i, j);
            }
    }

    /**
     * In-place ascending quicksort over rows lo..hi inclusive, keyed on one column, with the
     * middle row's value as the pivot. Whole rows are swapped across all mData columns so every
     * column stays aligned with its key.
     */
    private void quicksort(double[][] a, int column, int lo, int hi) {
        int i = lo;
        int j = hi;
        double x = a[(lo + hi) / 2][column];
        int mData = a[0].length;

        do {
            while (a[i][column] < x) {
                i = i + 1;
            }
            while (a[j][column] > x) {
                j = j - 1;
            }
            // Swapping equal keys when i == j leaves the data unchanged and pushes i past j so the
            // loop ends.
            if (i <= j) {
                for (int k = 0; k < mData; k++) {
                    double temp = a[i][k];
                    a[i][k] = a[j][k];
                    a[j][k] = temp;
                }

                i = i + 1;
                j = j - 1;
            }
        } while (i <= j);

        // After partitioning, lo..j holds keys no greater than the pivot and i..hi holds keys no
        // smaller; each side is sorted only if it holds more than one row.
        if (lo < j) {
            quicksort(a, column, lo, j);
        }
        if (i < hi) {
            quicksort(a, column, i, hi);
        }
    }

    /**
     * Returns -1 for null, blank or non-integer text; a typed -1 cannot be told apart from these,
     * so callers treat -1 as invalid.
     */
    private int getIntFromTextField(JTextField text) {
        String str = text.getText();
        if (str == null) return -1;

        str = str.trim();
        if (str.length() == 0) return -1;

        try {
            int intValue = Integer.parseInt(str);
            return intValue;
        } catch (NumberFormatException nfe) {
            return -1;
        }
    }

    /**
     * Only a positive interval is accepted; anything else shows an error and returns -1, which
     * previous and next treat as no move.
     */
    private int getInterval() {
        int ii = getIntFromTextField(shotIntervalText);
        if (ii <= 0) {
            String msg = "Interval is not valid.";
            JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return -1;
        }

        return ii;
    }

    private void previous() {
        // At position 0 the method returns before the interval field is read.
        if (ishot == 0) 
            return;

        int ii = getInterval();
        if (ii > 0) {
            ishot -= ii;

            updateTraces();
        }
    }

    private void next() {
        int ii = getInterval();
        if (ii > 0) {
            ishot += ii;

            updateTraces();
        }
    }

    /**
     * Seq# is 1-based, so entering 5 sets ishot to 4; -1 and other non-positive numbers get
     * different messages.
     */
    private void sequence() {
        int ii = getIntFromTextField(sequenceText);
        if (ii == -1) {
            String msg = "Seq# is not valid.";
            JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);

            return;
        }
        if (ii <= 0) {
            String msg = "Seq# is out of range.";
            JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);

            return;
        }

        ishot = ii - 1;

        updateTraces();
    }

    /**
     * Unlike sequence, the value is stored unchanged, and only -1 is rejected.
     */
    private void shotID() {
        int ii = getIntFromTextField(shotIDText);
        if (ii == -1) {
            String msg = "ShotID is not valid.";
            JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);

            return;
        }
        ishot = ii;

        updateTraces();
    }

    private void updateTraces() {

    }

    private void updateText() {
        sequenceText.setText(Integer.toString(ishot + 1));

    }

}
