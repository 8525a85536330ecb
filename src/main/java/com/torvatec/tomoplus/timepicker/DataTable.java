/*
 * Shows a read-only dialog table of numeric rows: a leading 1-based row-number column, then the
 * caller's columns, each cell turned into an Integer or a Float by the matching entry of the type
 * array. Every value is held twice, in the double matrix tableData, which header-click sorting and
 * saving work on, and in the Swing table model, which is rewritten from that matrix after each
 * sort or reload. When built with a TimePickerDoc, a button bar moves between shots and reloads
 * the rows from that shot's packed trace records. When built without one and given a negative
 * sample count, rows whose second column holds a shot ID flagged in the project's relocation file
 * are painted cyan.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.FileNameManager;
import com.torvatec.geom.NonUniqueTableDataSave;
import com.torvatec.segy.Shot;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.Preferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class DataTable extends JDialog {
	private MyTableModel tableModel;
    /**
     * Row-major copy of the displayed values; column 0 is the row number and column j+1 holds the
     * value typed by type[j], so its columns line up with the table model's columns.
     */
    private double[][] tableData;
    private String[] headers;
    /**
     * One entry per data column, without the row-number column; only "Integer" and "Float" produce
     * cell values, and any other string leaves that cell empty.
     */
    private String[] type;
    private int nHeader;
    /**
     * Number of rows now in the table model; sort, saving and reloads use it as the row count, and
     * updateTraces resets it to each new shot's trace count.
     */
    private int nSample;
    private TimePickerDoc doc;
    private JTextField shotIntervalText;
    private JTextField sequenceText;
    private JTextField shotIDText;
    /**
     * Zero-based sequence index of the shot on show, moved by the navigation controls.
     */
    private int ishot;
    private EditInfoDialog2 traceEdit;

    /**
     * Leaves every field unset, so no table, model or menu is built.
     */
    public DataTable() {
    }

    /**
     * The sign of ns is a flag: a negative value asks for relocated-shot highlighting, and its
     * absolute value is the row count, so -120 gives 120 rows with highlighting and 120 gives 120
     * plain rows.
     */
    public DataTable(Frame frame, String title,
                     String[] headers, String[] type, double[][] data, int ns) {
        super(frame, false);
        setTitle(title);

        this.type = type;
        this.headers = headers;
        this.nHeader = headers.length;
        nSample = Math.abs(ns);

        addMenuBar();

        // Returns null for a positive ns, with no project, with no relocation file, or when no
        // shot is flagged, and each of these falls back to the plain table.
        HashSet<Integer> relocatedShots = getRelocatedShots(ns);
        if (relocatedShots == null || relocatedShots.size() == 0)
            init(headers, data);
        else 
            init(headers, data, relocatedShots);

        // Closing from the window frame goes through the same cleanup as the Exit menu item.
        WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                exit();
            }
        };
        addWindowListener(l);
    }

    /**
     * With a document the dialog shows the document's current shot and gets the navigation bar;
     * updateText must follow init because it writes into the text fields that getButtons creates.
     */
    public DataTable(Frame frame, TimePickerDoc doc, String title,
                     String[] headers, String[] type, double[][] data, int nSample) {
        super(frame, false);
        setTitle(title);
        this.doc = doc;

        this.type = type;
        this.headers = headers;
        this.nHeader = headers.length;
        this.nSample = nSample;

        ishot = doc.thShot;

        addMenuBar();
        init(headers, data);
        updateText();
        WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                exit();
            }
        };
        addWindowListener(l);
    }

    /**
     * Gives the dialog a File menu with Save Column Data and Exit; addMenu can later replace this
     * whole menu bar.
     */
    private void addMenuBar() {
        JMenuBar mb = new JMenuBar();
        setJMenuBar(mb);

        JMenu fileMenu = new JMenu("File");
        mb.add(fileMenu);

        JMenuItem saveItem = new JMenuItem("Save Column Data");
        JMenuItem exitItem = new JMenuItem("Exit");

        fileMenu.add(saveItem);
        fileMenu.addSeparator();
        fileMenu.add(exitItem);

        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveColumnData();
            }
        };
        saveItem.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exit();
            }
        };
        exitItem.addActionListener(l);
    }
    
    /***
     * Returns a list of relocated shot IDs.
     * Returns null if the relocation file is missing or no shot is marked as relocated.
     */
    private HashSet<Integer> getRelocatedShots(int ns) {
    	// Only a negative ns requests highlighting, so a positive count skips the file completely.
    	if (ns > 0)
    		return null;
    	if (FileNameManager.projectName == null)
    		return null;
    		
    	HashSet<Integer> relocatedShots = new HashSet<Integer>();
    	try {
        	// The relocation file name is built by FileNameManager from the project and a fixed
        	// suffix.
        	String relocFile = FileNameManager.getFileName("_relocation.loc");
    		File f = new File(relocFile);
    		if (!f.exists()) {
    			return null;
    		}

    		FileReader fr = new FileReader(relocFile);
    		BufferedReader br = new BufferedReader(fr);
    		
    		try {
    		String line = null;
    		while ((line = br.readLine()) != null) {
    			// Each line is split on runs of whitespace: field 0 is the shot ID and field 7 is
    			// the relocation flag, so a line with fewer than eight fields raises an exception
    			// that ends the whole read.
    			String[] numbers = line.trim().split("\\s+");
    			int shotID = Integer.parseInt(numbers[0]);
    			int relocated = Integer.parseInt(numbers[7]);
    			// Only a flag of exactly 1 marks a shot; 0 or any other value leaves it out.
    			if (relocated == 1) {
    				relocatedShots.add(shotID);
    			}
    		}
    		} finally {
    		// Closing the FileReader in finally releases the file even when a line fails to parse.
    		fr.close();
    		}
    	} catch (Exception e) {
    		// A read or parse failure is only printed, and whatever shot IDs were collected before
    		// it are still returned below.
    		e.printStackTrace();
    	}
    	// An empty set is turned into null so callers need only the null test to pick the plain
    	// table.
    	if (relocatedShots.size() == 0)
    		return null;
    	else 
    		return relocatedShots;
    }
    
    private void init(String[] headers, double[][] data) {
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        // The table fills the center of the dialog, and the shot-navigation bar, present only when
        // a document is set, goes along the top.
        JScrollPane scrollPane = getTabel(headers, data);
        contentPane.add(scrollPane, BorderLayout.CENTER);

        JPanel panel = getButtons();
        if (panel != null)
            contentPane.add(panel, BorderLayout.NORTH);
    }

    private JScrollPane getTabel(String[] headers, double[][] data) {
        // Without a document the matrix holds exactly nSample rows; with one it is sized to the
        // largest receiver count of any shot, so updateTraces can later load a longer shot into it
        // without reallocating.
        if (doc == null) {
            tableData = new double[nSample][nHeader];
        } else
            tableData = new double[doc.getMaxReceiverOfShot()][nHeader];

        // Each input row data[i] supplies nHeader-1 values that land in columns 1 onward, after
        // the generated row number; data must have at least nSample rows.
        Object[][] object = new Object[nSample][nHeader];
        for (int i = 0; i < nSample; i++) {
            tableData[i][0] = i + 1;
            object[i][0] = new Integer(i + 1);

            for (int j = 0; j < (nHeader - 1); j++) {
                tableData[i][j + 1] = data[i][j];
                if (type[j].compareTo("Integer") == 0)
                    object[i][j + 1] = new Integer((int) data[i][j]);
                else if (type[j].compareTo("Float") == 0)
                    object[i][j + 1] = new Float((float) data[i][j]);
            }// for j
        } //for i

        // The model's cells come from the Object array, while sorting and saving read tableData,
        // so the two must be kept in step.
        tableModel = new MyTableModel(headers, object);
        JTable table = new JTable(tableModel);
        TableColumn column = table.getColumnModel().getColumn(0);
        column.setPreferredWidth(30);

        // A single button renderer serves every header cell, and the listener below both shows the
        // pressed look and starts the sort.
        ButtonHeaderRenderer renderer = new ButtonHeaderRenderer();
        TableColumnModel model = table.getColumnModel();
        int n = headers.length;
        for (int i = 0; i < n; i++) {
            model.getColumn(i).setHeaderRenderer(renderer);
        }

        JTableHeader header = table.getTableHeader();
        header.addMouseListener(new HeaderListener(header, renderer));

        JScrollPane scrollPane = new JScrollPane(table,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        return scrollPane;
    }

    /**
     * Same layout as the plain init, but the center table highlights relocated shots.
     */
    private void init(String[] headers, double[][] data, HashSet<Integer> relocatedShots) {
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        JScrollPane scrollPane = getTabel(headers, data, relocatedShots);
        contentPane.add(scrollPane, BorderLayout.CENTER);

        JPanel panel = getButtons();
        if (panel != null)
            contentPane.add(panel, BorderLayout.NORTH);
    }
    
    /**
     * Fills tableData and the model exactly like the plain getTabel; the only difference is that a
     * HighlightTable paints the rows.
     */
    private JScrollPane getTabel(String[] headers, double[][] data, HashSet<Integer> relocatedShots) {
        if (doc == null) {
            tableData = new double[nSample][nHeader];
        } else
            tableData = new double[doc.getMaxReceiverOfShot()][nHeader];

        Object[][] object = new Object[nSample][nHeader];
        for (int i = 0; i < nSample; i++) {
            tableData[i][0] = i + 1;
            object[i][0] = new Integer(i + 1);

            for (int j = 0; j < (nHeader - 1); j++) {
                tableData[i][j + 1] = data[i][j];
                if (type[j].compareTo("Integer") == 0)
                    object[i][j + 1] = new Integer((int) data[i][j]);
                else if (type[j].compareTo("Float") == 0)
                    object[i][j + 1] = new Float((float) data[i][j]);
            }// for j
        } //for i

        tableModel = new MyTableModel(headers, object);
        // HighlightTable reads column 1 of each row as an Integer shot ID, so type[0] must be
        // "Integer" for this table.
        JTable table = new HighlightTable(tableModel, relocatedShots);
        TableColumn column = table.getColumnModel().getColumn(0);
        column.setPreferredWidth(30);

        ButtonHeaderRenderer renderer = new ButtonHeaderRenderer();
        TableColumnModel model = table.getColumnModel();
        int n = headers.length;
        for (int i = 0; i < n; i++) {
            model.getColumn(i).setHeaderRenderer(renderer);
        }

        JTableHeader header = table.getTableHeader();
        header.addMouseListener(new HeaderListener(header, renderer));

        JScrollPane scrollPane = new JScrollPane(table,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        return scrollPane;
    }

    /**
     * The navigation bar exists only for a document-backed table; returning null tells init to
     * leave the top of the dialog empty.
     */
    private JPanel getButtons() {
        if (doc == null)
            return null;

        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));

        Dimension dimension1 = new Dimension(25, 25);
        Dimension dimension2 = new Dimension(44, 20);
        Dimension dimension3 = new Dimension(88, 20);

        ImageIcon iconFileName = Preferences.getResourceImageIcon("tomoplus.icon.prev");
        JButton prevButton = new JButton(iconFileName);
        prevButton.setToolTipText("Previous Shot");
        prevButton.setPreferredSize(dimension1);
        prevButton.setMinimumSize(dimension1);
        panel.add(prevButton);

        iconFileName = Preferences.getResourceImageIcon("tomoplus.icon.next");
        JButton nextButton = new JButton(iconFileName);
        nextButton.setToolTipText("Next Shot");
        nextButton.setPreferredSize(dimension1);
        nextButton.setMinimumSize(dimension1);
        panel.add(nextButton);

        JLabel label = new JLabel("  Interval");
        panel.add(label);

        // The step used by the previous and next buttons starts at 1.
        shotIntervalText = new JTextField("1");
        shotIntervalText.setPreferredSize(dimension2);
        shotIntervalText.setMinimumSize(dimension2);
        panel.add(shotIntervalText);

        label = new JLabel("  Seq#");
        panel.add(label);

        sequenceText = new JTextField();
        sequenceText.setPreferredSize(dimension2);
        sequenceText.setMinimumSize(dimension2);
        panel.add(sequenceText);

        label = new JLabel("  ShotID");
        panel.add(label);

        shotIDText = new JTextField();
        shotIDText.setPreferredSize(dimension3);
        shotIDText.setMinimumSize(dimension3);
        panel.add(shotIDText);

        // Only Enter in the Seq# and ShotID fields triggers a jump; the interval field is read
        // only when a previous or next button is pressed.
        setActionListener(prevButton, nextButton, sequenceText, shotIDText);

        return panel;
    }

    private void setActionListener(JButton prevButton, JButton nextButton,
                                   JTextField sequenceText, JTextField shotIDText) {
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
     * Hides the dialog, drops the model and data arrays, then disposes the window; no sort or
     * reload can run after this.
     */
    private void exit() {
        setVisible(false);
        tableModel = null;
        tableData = null;
        type = null;
        dispose();
    }

    // To make cells in the table uneditable
    class MyTableModel extends DefaultTableModel {
        public MyTableModel(Object[] name) {
            super(name, 0);
        }

        /**
         * DefaultTableModel takes the row data first and the column names second, the reverse of
         * this constructor's order.
         */
        public MyTableModel(Object[] name, Object[][] data) {
            super(data, name);
        }

        public boolean isCellEditable(int r, int c) {
            return (false);
        }
    }

    class HeaderListener extends MouseAdapter {
        JTableHeader header;
        ButtonHeaderRenderer renderer;

        HeaderListener(JTableHeader header, ButtonHeaderRenderer renderer) {
            this.header = header;
            this.renderer = renderer;
        }

        /**
         * The header column is turned into a model index before sorting, so a column the user has
         * dragged to a new place still sorts the matching tableData column; clicks outside any
         * column give -1 and only repaint.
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
         * Releasing the button clears the pressed look on every header.
         */
        public void mouseReleased(MouseEvent e) {
            header.columnAtPoint(e.getPoint());
            renderer.setPressedColumn(-1);
            header.repaint();
        }
    }

    /**
     * Draws each header cell as a button and shows the column recorded by setPressedColumn as
     * pressed and armed.
     */
    class ButtonHeaderRenderer extends JButton implements TableCellRenderer {
        int pushedColumn = -1;

        public ButtonHeaderRenderer() {
            setMargin(new Insets(0, 0, 0, 0));
        }

        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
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
     * Clicking a header reverses that column's current order. The first and last rows decide which
     * way it runs, with the middle row as tiebreak: for values 1,4,9 the first is below the last,
     * so after the ascending quicksort the rows are reversed to 9,4,1, while values 9,4,1 sort
     * back to 1,4,9.
     */
    private void sort(int index) {
        double f01 = tableData[0][index];
        double f02 = tableData[nSample - 1][index];
        if (f01 == f02)
            f02 = tableData[nSample / 2][index];
        boolean ascending = true;
        if (f01 < f02)
            ascending = false;

        // Quicksort swaps entire rows, so each row keeps its values together; column 0 is sorted
        // like any other column.
        quicksort(tableData, index, 0, nSample - 1);
        if (ascending == false) {
            // Swaps row i with row nSample-1-i for the first half of the rows; with an odd count
            // the middle row stays where it is.
            int m = nSample / 2;
            for (int i = 0; i < m; i++) {
                for (int k = 0; k < nHeader; k++) {
                    double temp = tableData[i][k];
                    tableData[i][k] = tableData[nSample - 1 - i][k];
                    tableData[nSample - 1 - i][k] = temp;

                }
            }
        }

        // Every cell is rewritten from the sorted matrix, column 0 as Integer and each other
        // column as its type dictates, since the model itself never sorts.
        for (int i = 0; i < nSample; i++) {
            for (int j = 0; j < nHeader; j++) {
                if (j == 0 || type[j - 1].compareTo("Integer") == 0)
                    tableModel.setValueAt(new Integer((int) tableData[i][j]), i, j);
                else if (type[j - 1].compareTo("Float") == 0) {
                    tableModel.setValueAt(new Float((float) tableData[i][j]), i, j);
                }
            }
        }
    }

    /**
     * Sorts rows lo to hi, both inclusive, ascending by the given column, using the middle row's
     * value as pivot. The scans stop at values equal to the pivot, so i and j cannot run past the
     * range, and each swap moves all data[0].length columns so rows stay whole.
     */
    public void quicksort(double[][] data, int index, int lo, int hi) {
        double temp;
        int i = lo;
        int j = hi;
        double x = data[(lo + hi) / 2][index];

        int mData = data[0].length;

        while (true) {
            while (data[i][index] < x) i++;
            while (data[j][index] > x) j--;
            if (i <= j) {
                for (int k = 0; k < mData; k++) {
                    temp = data[i][k];
                    data[i][k] = data[j][k];
                    data[j][k] = temp;
                }
                i++;
                j--;
            }
            // Once i passes j, rows lo to j are all at most the pivot and rows i to hi are all at
            // least it, so the two sides are sorted on their own.
            if (i > j)
                break;
        }
        if (lo < j)
            quicksort(data, index, lo, j);
        if (i < hi)
            quicksort(data, index, i, hi);
    }

    /**
     * Yields -1 for null, blank or non-numeric text, so a typed -1 cannot be told apart from bad
     * input; callers reject it either way.
     */
    private int getIntFromTextField(JTextField text) {
        String str = text.getText();
        if (str == null)
            return -1;
        str = str.trim();
        if (str.length() == 0)
            return -1;
        try {
            int value = Integer.parseInt(str);
            return value;
        } catch (java.lang.NumberFormatException nfe) {
        }
        return -1;
    }

    private int getInterval() {
        int ii = getIntFromTextField(shotIntervalText);
        // Zero, negative and unreadable intervals are all rejected with a message and the shot
        // does not move.
        if (ii <= 0) {
            String msg = "Interval is not valid.";
            JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return -1;
        } else
            return ii;
    }

    /**
     * Already at the first shot does nothing. Otherwise the step is subtracted and clamped into
     * range: from shot index 3 with interval 5 the result is -2, which becomes 0.
     */
    private void previous() {
        if (ishot == 0)
            return;

        int ii = getInterval();
        if (ii > 0) {
            ishot = ishot - ii;
            if (ishot > (doc.getShotCount() - 1))
                ishot = doc.getShotCount() - 1;
            if (ishot < 0)
                ishot = 0;

            updateTraces();
        }
    }

    /**
     * At the last shot nothing happens; a step past the end stops at the last shot, so index 8 of
     * 10 shots with interval 5 lands on index 9.
     */
    private void next() {
        if (ishot == (doc.getShotCount() - 1))
            return;

        int ii = getInterval();
        if (ii > 0) {
            ishot = ishot + ii;
            if (ishot > (doc.getShotCount() - 1))
                ishot = doc.getShotCount() - 1;

            updateTraces();
        }
    }

    /**
     * The sequence number typed is 1-based and must lie between 1 and the shot count; it is stored
     * zero-based, so Seq# 1 loads shot index 0.
     */
    private void sequence() {
        int ii = getIntFromTextField(sequenceText);
        if (ii == -1) {
            String msg = "Seq# is not valid.";
            JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        if ((ii > 0) && (ii <= doc.getShotCount())) {
            ishot = ii - 1;
            updateTraces();
        } else {
            String msg = "Seq# is out of range.";
            JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void shotID() {
        int ii = getIntFromTextField(shotIDText);
        // The typed ID is handed to the document even when the text did not parse, and a -1 coming
        // back is shown as an invalid ShotID.
        ii = doc.getShotSequencefromID(ii);
        if (ii == -1) {
            String msg = "ShotID is not valid.";
            JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        ishot = ii;
        updateTraces();
    }

    /**
     * Writes the 1-based sequence number and the document's shot ID for the current shot into the
     * navigation fields.
     */
    private void updateText() {
        sequenceText.setText(Integer.toString(ishot + 1));
        shotIDText.setText(Integer.toString(doc.getShotIDfromSequence(ishot)));
    }

    /**
     * Reloads the table from the current shot's trace buffer, then grows or shrinks the model to
     * that shot's trace count; the text fields are updated first, so they show the new shot even
     * if reading fails.
     */
    private void updateTraces() {
        updateText();

        try {
            Shot s = doc.getNthShot(ishot);
            byte[] traceBuff = doc.getTrace_CommonShot(s);

            double d = Double.POSITIVE_INFINITY;
            int index = 0;

            int nt = s.getTraceCount();
            // Each trace record in the buffer is 28 bytes long
            for (int i = 0; i < nt; i++) {
                // Record layout read below: ints at bytes 0, 4 and 8, then floats at 12, 16, 20
                // and 24; the int at 0 is shown plus one, and the floats at 12 and 16 are the
                // receiver X and Y.
                int p = i * 28;
                float recX = ByteUtil.getFloat(traceBuff, p + 12);
                float recY = ByteUtil.getFloat(traceBuff, p + 16);

                tableData[i][0] = i + 1;
                tableData[i][1] = ByteUtil.getInt(traceBuff, p + 0) + 1;
                tableData[i][2] = ByteUtil.getInt(traceBuff, p + 4);
                tableData[i][3] = ByteUtil.getInt(traceBuff, p + 8);
                tableData[i][4] = recX;
                tableData[i][5] = recY;
                tableData[i][6] = ByteUtil.getFloat(traceBuff, p + 20);
                // Column 7 is the straight-line distance from the shot's x, y to the receiver, and
                // the loop also tracks the first trace where that distance is smallest.
                tableData[i][7] = Math.sqrt((s.x - recX) * (s.x - recX) +
                                               (s.y - recY) * (s.y - recY));
                tableData[i][8] = ByteUtil.getFloat(traceBuff, p + 24);

                if (d > tableData[i][7]) {
                    d = tableData[i][7];
                    index = i;
                }
            }

            // Traces before the one nearest to the shot get a negative offset
            for (int i = 0; i < index; i++)
                tableData[i][7] = -1.0 * tableData[i][7];

            // When the new shot has no more traces than rows on show, the first nt rows are
            // overwritten and the rest are removed from the bottom up, so each index stays valid
            // while rows go.
            if (nt <= nSample) {
                for (int i = 0; i < nt; i++) {
                    for (int j = 0; j < nHeader; j++) {
                        if (j == 0 || type[j - 1].compareTo("Integer") == 0)
                            tableModel.setValueAt(new Integer((int) tableData[i][j]), i, j);
                        else if (type[j - 1].compareTo("Float") == 0) {
                            tableModel.setValueAt(new Float((float) tableData[i][j]), i, j);
                        }
                    }
                }

                for (int i = nSample - 1; i >= nt; i--)
                    tableModel.removeRow(i);
            } else {
                // A longer shot overwrites every existing row, then appends one row per extra
                // trace, built with the same Integer or Float typing per column.
                for (int i = 0; i < nSample; i++) {
                    for (int j = 0; j < nHeader; j++) {
                        if (j == 0 || type[j - 1].compareTo("Integer") == 0)
                            tableModel.setValueAt(new Integer((int) tableData[i][j]), i, j);
                        else if (type[j - 1].compareTo("Float") == 0) {
                            tableModel.setValueAt(new Float((float) tableData[i][j]), i, j);
                        }
                    }
                }

                for (int i = nSample; i < nt; i++) {
                    Vector data = new Vector();
                    for (int j = 0; j < nHeader; j++) {
                        if (j == 0 || type[j - 1].compareTo("Integer") == 0)
                            data.add(new Integer((int) tableData[i][j]));
                        else if (type[j - 1].compareTo("Float") == 0) {
                            data.add(new Float((float) tableData[i][j]));
                        }
                    }
                    tableModel.addRow(data);
                }
            }

            // The row count now matches the shot, so later sorting, saving and navigation use the
            // new length.
            nSample = nt;
        } catch (Exception e) {
            // Any failure, including a reading error or a trace count beyond the matrix, is shown
            // in a dialog, and the rows may then be partly updated.
            String msg = "Error to read trace data.\n" + e.getMessage();
            JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    class HighlightTable extends JTable {
    	HashSet<Integer> relocatedShots;

        HighlightTable(MyTableModel model, HashSet<Integer> relocatedShots) {
            super(model);
            this.relocatedShots = relocatedShots;
        }

        /**
         * Looks up column 1 of the row as a shot ID and paints flagged shots cyan and all others
         * in the table's normal background.
         */
        protected Color colorForRow(int row) {
            int shotID = (Integer)getValueAt(row, 1);
        	if (relocatedShots.contains(shotID)) 
        		return Color.cyan;
        	else 
        		return getBackground();
        }

        /**
         * Selected cells keep the look-and-feel selection colors, so highlighting never hides a
         * selection; all others get the row color with the default foreground.
         */
        public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
            Component c = super.prepareRenderer(renderer, row, column);

            // highlight rows of relocated shots
            if (!isCellSelected(row, column)) {
                c.setBackground(colorForRow(row));
                c.setForeground(UIManager.getColor("Table.foreground"));
            } else {
                c.setBackground(UIManager.getColor("Table.selectionBackground"));
                c.setForeground(UIManager.getColor("Table.selectionForeground"));
            }

            return c;
        }
    }

    /**
     * Replaces the menu bar built in the constructor with one whose save item hands the current
     * matrix to the given trace editor rather than the column saver.
     */
    public void addMenu(EditInfoDialog2 traceEdit0) {
        traceEdit = traceEdit0;

        JMenuBar mb = new JMenuBar();
        setJMenuBar(mb);

        JMenu fileMenu = new JMenu("File");
        mb.add(fileMenu);

        JMenuItem saveItem = new JMenuItem("Save As ASCII File");
        fileMenu.add(saveItem);
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                traceEdit.save(DataTable.this, tableData);
            }
        };
        saveItem.addActionListener(l);

        fileMenu.addSeparator();

        JMenuItem exitItem = new JMenuItem("Exit");
        fileMenu.add(exitItem);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exit();
            }
        };
        exitItem.addActionListener(l);
    }
    
    /**
     * Passes the current matrix, headers, types and row count to the saver, which builds its own
     * save handling from them.
     */
    private void saveColumnData() {
    	new NonUniqueTableDataSave(this, tableData, headers, type, nHeader, nSample);
    }
}
