package com.torvatec.geom.build;

import com.torvatec.Debug;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * This class represents the xps/sps table model for SPS build application
 */

public class DataFileTable extends AbstractTableModel {

    private int type;
    static public int NUM_COLS = 15;//the number of columns in SPS/XPS tables
    protected ArrayList<String[]> data;//this data is actual display in table.
    private ArrayList<String> lines;//store the original data.
    protected String[] columnNames;
    protected String dataFile;
    int[] index;
    public static final int ZERO = 0;
    public static final int ONE = 1;
    public static final int TWO = 2;
    public static final int THREE = 3;
    public static final int FOUR = 4;
    public static final int FIVE = 5;
    public static final int SIX = 6;
    public static final int SEVEN = 7;
    public static final int EIGHT = 8;
    public static final int NINE = 9;

    int numPlace = 0;
    int[] deleteRows;
    ArrayList<Color> rowColours = new ArrayList<>();
    XpsSpsBuildFrame clientApp = null;

    /**
     * Create an AbstractTableModel for SPS/XPS savefiles
     * and take the type to distinguish xps and sps table
     * @param type
     */
    public DataFileTable(int type) {

        this.type = type;
        init(type);
    }

    /**
     * Create an AbstractTableModel for SPS/XPS savefiles
     * and set table columns names
     * @param fileName
     * @param app
     */
    public DataFileTable(String fileName, XpsSpsBuildFrame app) {
        clientApp = app;
        type = app.getFileStyle();
        dataFile = fileName;
        index = app.getCurrentIndexes();
        columnNames = app.getCurrentColumnNames();
        data = new ArrayList<>();
        lines = new ArrayList<>();
        try {
            //without a file, start with empty rows
            if (dataFile == null) {
                // These blank rows hold "" cells, unlike init and InsertRow, which fill each field
                // with width spaces.
                for (int i = 0; i < 30; i++) {
                    String[] row = new String[columnNames.length];
                    for (int j = 0; j < row.length; j++) {
                        row[j] = "";
                    }
                    data.add(row);
                }
            } else {
                //open and read the file line by line
                FileInputStream fin = new FileInputStream(dataFile);
                BufferedReader br = new BufferedReader(new InputStreamReader(fin));
                String aLine = br.readLine();
                while (aLine != null) {
                    //identify lines of type xps
                    if (type == 0) {
                        if (aLine.trim().startsWith("X")) {
                            readData(aLine);
                        }
                        //identify lines of type sps
                    } else if (type == 1) {
                        if (aLine.trim().startsWith("S")) {
                            readData(aLine);
                        }
                        //identify lines of type rps
                    } else if (type == 2) {
                        if (aLine.trim().startsWith("R")) {
                            readData(aLine);
                        }
                        //otherwise read every line that does not start with H
                    } else if (type == 3) {
                        if (!aLine.trim().startsWith("H")) {
                            readData(aLine);
                        }
                    }
                    aLine = br.readLine();
                }
                br.close();
                //make empty rows if the data is empty
                if (data.size() == 0) {
                    for (int i = 0; i < 30; i++) {
                        String[] row = new String[columnNames.length];
                        for (int j = 0; j < row.length; j++) {
                            row[j] = "";
                        }
                        data.add(row);
                    }
                }
            }
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
    }
    
    /**
     * Initialise table.
     * @param type SPS or XPS file
     */
    private void init(int type) {
        data = new ArrayList<>();
        try {
            if (type == 0) {
                columnNames = XpsSpsBuildFrame.columnNamesXps;
                index = XpsSpsBuildFrame.indexXps;
            }
            if (type == 1 || type == 2) {
                columnNames = XpsSpsBuildFrame.columnNamesSps;
                index = XpsSpsBuildFrame.indexSps;
            }

            if (data.size() == 0) {
                for (int i = 0; i < 30; i++) {
                    String[] row = new String[columnNames.length];
                    //apply space value for every data
                    for (int j = 0; j < row.length; j++) {
                        // Each cell starts as width spaces so getRow lays out a full fixed-width
                        // line; the first column then gets the record letter.
                        int width = checkWidth(j);
                        row[j] = "";
                        for (int k = 0; k < width; k++) {
                            //create an empty row
                            row[j] = row[j] + " ";
                        }
                    }
                    //set character X, S or R for first column for different type of rps file
                    if (type == 0) {
                        row[0] = "X";
                    } else if (type == 1) {
                        row[0] = "S";
                    } else if (type == 2) {
                        row[0] = "R";
                    }
                    data.add(row);
                }
            }
        } catch (Exception e) {
            Debug.printStackTrace(e);
            e.printStackTrace();
        }
    }

    /**
     * Initialise a list to declare the color for each of the row.
     * @param len the length of data
     */
    public void initRowColorList(int len) {
        for (int i = 0; i < len; i++) {
            rowColours.add(i, null);
        }
    }

    /**
     * Read data from line and set the new data to a row.
     * @param aLine data string for each of the row
     */
    private void readData(String aLine) {
        //if the line length is less than 80, then all the rest column data will be empty, fill them with spaces
        if (aLine.length() < 80) {
            int lineWidth = aLine.length();
            for (int i = 0; i < 80 - lineWidth; i++) {
                aLine = aLine + " ";
            }
        }
        //make new array and add data to each of the column according to index
        String[] st = new String[NUM_COLS];
        int i = 0;
        int dex = 0;
        // dex moves by two per column, so it always points at column i's start entry in index (dex
        // = 2 * i).
        while (i < NUM_COLS) {
            st[i] = controlData(aLine, i, dex);
            dex++;
            i++;
            dex++;
        }
        data.add(st);
        lines.add(aLine);
    }

    /**
     * Set up offset according to the column index, so it can take data
     * from its correct start index of the line.
     * @param aLine line data
     * @param i the index in name array
     * @param dex the index in actual data array
     * @return
     */
    private String controlData(String aLine, int i, int dex) {
        int maxWidth = checkWidth(i);
        int start;
        if (index[dex + 1] - index[dex] > maxWidth - 1) {//index holds the start and end position of each field
            start = index[dex + 1] - maxWidth;//if the found data has wider width than the default name, then shift the striping start
        } else {
            start = index[dex] - 1;
        }
        // Start and end are 1-based and inclusive, so the start is lowered by one and the end is
        // used as the exclusive bound. Example: start 2, end 5 gives substring(1, 5), 4
        // characters. The end must not exceed the line length, which readData pads to at least 80.
        String string = aLine.substring(start, index[dex + 1]);
        //filling too short values up
        int interval = maxWidth - string.length();
        if (interval > 0) {
            for (int j = 0; j < interval; j++) {
                //adding characters on the left side to have standard names
                string = " " + string;
            }
        }
        return string;
    }

    /**
     * Measure the width of a column from its start and end positions
     * @param i the index of the column
     * @return the width of the column
     */
    public int checkWidth(int i) {
        // index holds a 1-based inclusive start/end pair per column, so column i uses index[2i]
        // and index[2i+1]. Example: start 4, end 10 gives width 7. With NUM_COLS 15, index needs
        // at least 30 entries.
        return (index[i * 2 + 1]) - index[i * 2] + 1;
    }

    /**
     * Cast the original data to a String array
     * @return 2d string array for original data
     */
    public String[][] getOriginalData() {
        int size = lines.size();
        String samplesData[][] = new String[size][80];
        for (int i = 0; i < size; i++) {
            String aLine = lines.get(i);
            int m = Math.min(80, aLine.length());
            for (int j = 0; j < m; j++) {
                samplesData[i][j] = String.valueOf(aLine.charAt(j));
            }
        }
        return samplesData;
    }

    /**
     * Return the number of cols
     * @return
     */
    @Override
    public int getColumnCount() {
        return NUM_COLS;
    }

    /**
     * Return the size of the data as number of rows
     * @return
     */
    @Override
    public int getRowCount() {
        // An empty table still reports 30 rows so the user has blank lines to type into.
        if (data.size() == 0) {//if there is no data reset numer to 30 lines, which can be filled up with new values
            return 30;
        } else {
            return data.size();
        }
    }

    /**
     * Return the column name
     * @param columnIndex
     * @return
     */
    @Override
    public String getColumnName(int columnIndex) {
        if (columnIndex >= NUM_COLS || columnIndex < 0 || columnNames == null) {
            return "";
        }
        return columnNames[columnIndex];
    }

    /**
     * Every column holds strings
     * @param columnIndex
     * @return
     */
    @Override
    public Class getColumnClass(int columnIndex) {
        return String.class;
    }

    /**
     * Make every cell editable.
     * @param rowIndex
     * @param columnIndex
     * @return
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return true;
    }

    /**
     * Return the value of a cell.
     * @param rowIndex
     * @param columnIndex
     * @return
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        //check row and column index
        if (rowIndex < 0 || rowIndex > getRowCount()) {
            return null;
        }
        if (columnIndex < 0 || columnIndex > getColumnCount()) {
            return null;
        }
        // Rows past the stored data, such as the 30 reported for an empty table, read as "".
        if (rowIndex > data.size() - 1) {
            return "";
        }
        //read the cell and return the value
        String[] row = data.get(rowIndex);
        return row[columnIndex];
    }

    /**
     * Set a value at the cell
     * @param rowIndex
     * @param columnIndex
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        //check the row and column index
        if (rowIndex < 0 || rowIndex >= data.size()) {
            return;
        }
        if (columnIndex < 0 || columnIndex >= getColumnCount()) {
            return;
        }
        //set new data to the cell
        String[] row = data.get(rowIndex);
        row[columnIndex] = aValue.toString();
    }

    public void setRowColor(int row, Color c) {
        // Replaces the colour in place. initRowColorList must have created an entry for this row
        // first.
        rowColours.remove(row);
        rowColours.add(row, c);
        fireTableRowsUpdated(row, row);
    }

    public Color getRowColor(int row) {
        return rowColours.get(row);
    }

    /**
     * One buffer is shared by every getRow call and reset to spaces each time, so the buffer is
     * never handed out, only a new String built from it.
     */
    private char sbuilder[] = new char[80];

    /**
     * Build the fixed-width 80 character line of a row.
     * @param index the row index
     * @return the line, or null if the index is out of range
     */
    public String getRow(int index) {
        //check the row index
        if (index < 0 || index >= getRowCount()) {
            return null;
        }
        for (int i = 0; i < 80; i++) {
            sbuilder[i] = ' ';
        }
        String[] line = data.get(index);
        int[] indexDefault = this.index;
        for (int i = 0, width; i < NUM_COLS; i++) {
            String s = line[i];
            width = checkWidth(i);
            // A cell longer than its field keeps only its rightmost characters. Example: width 4
            // and "123456" skip 2 characters and write "3456".
            if (s.length() > width) {
                width = s.length() - width;
            } else {
                width = 0;
            }
            int start = indexDefault[i * 2] - 1;
            int end = indexDefault[i * 2 + 1] - 1;
            int m = Math.min(s.length(), end - start + 1);
            for (int k = 0; k < m; k++) {
                // Characters that would land past position 80 are dropped.
                if (k + start >= 80) {
                    break;
                }
                sbuilder[k + start] = s.charAt(k + width);
            }
        }
        return String.valueOf(sbuilder);
    }

    /**
     * Insert rows using interpolation
     * @param sampleInter the amount of rows that will be added between two rows.
     */
    public void interpRowData(int sampleInter) {

        int numCol = NUM_COLS;
        int numRow = data.size();

        ArrayList<String[]> calVals = new ArrayList<>();
        int insertRows = sampleInter;
        for (int i = 0; i < numRow; i++) {
            ArrayList<String[]> newRowSet = new ArrayList<>();

            // The last row has no successor, so n rows give n - 1 gaps to fill.
            if ((i + 1) == numRow) {
                break;
            }
            String[] rowDatas1 = data.get(i);
            String[] rowDatas2 = data.get(i + 1);
            newRowSet = prepareAddRows(rowDatas1, rowDatas2, insertRows, numCol);
            calVals.addAll(newRowSet);
        }

        insertRows(calVals, insertRows);
        fireTableDataChanged();
        fireTableStructureChanged();

    }

    /**
     * Insert the new but filled rows by interpolation to data.
     * @param calVals the new rows
     * @param insertLen the length of two interpolation rows
     */
    private void insertRows(List<String[]> calVals, int insertLen) {
        int index = -1;
        int numRow = data.size();
        int allInsert = calVals.size();
        int finalLen = numRow + allInsert;
        int j = 0;
        int iter = 1;
        int lastIndex = 0;
        // Each pass splices one batch of insertLen rows right after an original row, and j jumps
        // insertLen + 1 so it lands after the batch it just added. Example: 3 rows, sampleInter 2,
        // gives 4 new rows; j = 0, 3, 6 inserts rows 0-1 at 1 and rows 2-3 at 4, then an empty
        // batch at 7, for 7 rows in total.
        for (j = 0; j < finalLen; j = (j + insertLen + 1)) {

            ArrayList<String[]> temp = new ArrayList<>();
            int fetchStart = 0;
            for (int i = 0; i < insertLen; i++) {
                if (iter == 1) {
                    fetchStart = i;
                } else {
                    // After the first batch, fetching resumes one past the last calVals position
                    // taken, so each batch continues where the previous one stopped.
                    fetchStart = lastIndex + i + 1;
                }
                if (fetchStart < calVals.size()) {
                    temp.add(calVals.get(fetchStart));
                }
            }
            if (j == 0) {
                index = (j + 1);
            } else {
                index = j + 1;
            }
            lastIndex = fetchStart;
            data.addAll(index, temp);

            iter++;

        }
    }

    /**
     * Prepare the interpolated rows.
     * @param rowDatas1 data from the first row
     * @param rowDatas2 data from it's next row
     * @param insertRows the length of insert rows
     * @param numCol the number of columns
     * @return 
     */
    private ArrayList<String[]> prepareAddRows(String[] rowDatas1, String[] rowDatas2, int insertRows, int numCol) {
        ArrayList<String[]> addRowList = new ArrayList<>();
        for (int r = 0; r < insertRows; r++) {
            String[] rowStr = new String[numCol];
            for (int c = 0, width; c < numCol; c++) {

                width = checkWidth(c);
                rowStr[c] = "";

                String cellStr1 = rowDatas1[c].trim();
                String cellStr2 = rowDatas2[c].trim();

                for (int j = 0; j < width; j++) {
                    rowStr[c] = rowStr[c] + " ";
                }
                if (isNumeric(cellStr1) && isNumeric(cellStr2)) {

                    int rIndex = (r + 1);
                    // Equal values are appended after width spaces, so the cell is longer than its
                    // field; getRow keeps the rightmost width characters, which leaves the value
                    // right-aligned.
                    if (cellStr1.equals(cellStr2)) {
                        rowStr[c] = rowStr[c] + String.valueOf(cellStr1);
                    } else {

                        double cellValDouble1 = Double.parseDouble(cellStr1);
                        double cellValDouble2 = Double.parseDouble(cellStr2);
                        String val = calculateDoubleValue(cellValDouble1, cellValDouble2, insertRows, rIndex);

                        // An over-long value is cut to its first width characters.
                        if (val.length() > width) {
                            String str = val.substring(0, width);
                            rowStr[c] = str;
                        } else {
                            rowStr[c] = val;
                        }
                    }

                } else {
                    // Cells that are not both numeric, such as negative or signed values, copy the
                    // first row's cell unchanged.
                    rowStr[c] = rowDatas1[c];
                }
                if (type == 0) {
                    rowStr[0] = "X";
                } else if (type == 1) {
                    rowStr[0] = "S";
                } else if (type == 2) {
                    rowStr[0] = "R";
                }

            }
            addRowList.add(rowStr);
        }

        return addRowList;
    }

    /**
     * Check if a String is numeric
     * @param str
     * @return
     */
    public boolean isNumeric(String str) {
        // Accepts only unsigned digits with an optional fraction; signs, exponents and blanks do
        // not match.
        return (str.matches("\\d+(\\.\\d+)?"));  //match an unsigned number with optional decimal part.
    }

    /**
     * Check if a String is Integer
     * @param str
     * @return
     */
    public boolean isInteger(String str) {
        return (str.matches("\\d+"));  //match an unsigned whole number.
    }

    /**
     * Check if a String is Double
     * @param str
     * @return
     */
    public boolean isDouble(String str) {
        return (str.matches("\\d+(\\.\\d+)"));  //match an unsigned number with a decimal part.
    }

    /**
     *
     * @param cellVal1 the first value for calculation
     * @param cellVal2 the second value for calculation
     * @param M insert rows
     * @param addIndex the index of the first row to be added
     * @return the value after interpolation
     */
    private String calculateDoubleValue(double cellVal1, double cellVal2, int M, int addIndex) {

        // Linear interpolation: value k of M inserted values is v1 + (v2 - v1) / (M + 1) * k.
        // Example: 10 and 20 with M 4 give 12, 14, 16, 18. The result has at most two decimals.
        double dif = cellVal2 - cellVal1;
        double derm = M + 1;
        double temp = dif / derm;
        double newCellVal = cellVal1 + temp * addIndex;
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(newCellVal);
    }

    /**
     *
     * @param cellVal1 the first value for calculation
     * @param cellVal2 the second value for calculation
     * @param M insert rows
     * @param addIndex the index of the first row to be added
     * @return the value after interpolation
     */
    private double calculateInterpValue(double cellVal1, double cellVal2, int M, int addIndex) {
        double dif = cellVal2 - cellVal1;
        double derm = M + 1;
        double temp = dif / derm;
        double newCellVal = cellVal1 + temp * addIndex;

        return newCellVal;
    }

    /**
     * Insert an empty row at index.
     * @param index
     */
    public void InsertRow(int index) {
        System.out.println("DataFileTable468 addRow start index:" + index);
        
        // The blank row is sized by columnNames, while readData always makes NUM_COLS cells.
        String[] insertData = new String[columnNames.length];

        for (int i = 0; i < columnNames.length; i++) {
            int width = checkWidth(i);
            insertData[i] = "";
            for (int j = 0; j < width; j++) {
                insertData[i] = insertData[i] + " ";
            }
        }
        if (type == 0) {
            insertData[0] = "X";
        } else if (type == 1) {
            insertData[0] = "S";
        } else if (type == 2) {
            insertData[0] = "R";
        }

        data.add(index, insertData);

    }

    /**
     * Delete as many rows as given, starting at the first given index.
     * @param deleteRows
     */
    public void deleteRows(int[] deleteRows) {
        int len = deleteRows.length;
        // Removes len rows all at deleteRows[0], so the indexes must form one contiguous block
        // starting there. The array must not be empty, because deleteRows[0] is read after the
        // loop.
        for (int i = 0; i < len; i++) {
            System.out.println("DataFileTable 695 delete row:" + deleteRows[0]);
            data.remove(deleteRows[0]);
        }
        fireTableDataChanged();
        int firstIndex = deleteRows[0];
        int lastIndex = deleteRows[len - 1];
        fireTableRowsDeleted(firstIndex, lastIndex);
    }

    /**
     * Delete num rows at index.
     * @param index
     * @param num
     */
    public void DeleteRow(int index, int num) {
        // Repeated removal at the same index deletes num consecutive rows.
        for (int i = 0; i < num; i++) {
            System.out.println("DataFileTable 511 deleted index=" + index);
            data.remove(index);
        }
    }

    /**
     * Open asc file and import data to this data file.
     * @param list value lists of a column from asc file
     * @param selectedColumn selected column
     */
    public void importAscFile(ArrayList<String> list, int selectedColumn) {
        int width;
        String value = null;
        for (int i = 0; i < list.size(); i++) {
            width = checkWidth(selectedColumn);
            value = list.get(i);
            value = value.trim();
            // Only the first space-delimited token of each value is kept.
            if (value.contains(" ")) {
                int index = value.indexOf(' ');
                value = value.substring(0, index);
            }

            //filling too short values up
            int interval = width - value.length();
            if (interval > 0) {
                for (int j = 0; j < interval; j++) {
                    //adding characters on the left side to have standard names
                    value = " " + value;
                }
            } else {
                // Unlike fillValues, an over-long value keeps its leftmost width characters.
                value = value.substring(0, width);
            }
            // List entries beyond the row count are ignored by setValueAt.
            setValueAt(value, i, selectedColumn);
            fireTableDataChanged();
        }
        fireTableDataChanged();
    }

    /**
     * Sort rows for selected column.
     * @param index the index of the selected column
     * @param lo start index
     * @param hi end index
     * @param asc ascending flag
     * @param type  the column data type- 0: not numeric, 2: numeric
     */
    public void quickSortColumn(int index, int lo, int hi, boolean asc, int type) {
        int i = lo, j = hi;
        // Hoare-style partition around the middle row's value. Both rows are swapped cell by cell,
        // so whole records move together. With type 2, any cell in the range that does not parse
        // as a number throws NumberFormatException. asc false sorts descending.
        String dataStr = data.get((lo + hi) / 2)[index].trim();
        int mData = data.get(0).length;
        if (type == 0) {
            // Non-numeric columns are left unsorted.
            return;
        }
        do {
            if (asc) {
                if (type == 2) {
                    while (Double.parseDouble(data.get(i)[index].trim()) < Double.parseDouble(dataStr)) {
                        i++;
                    }
                    while (Double.parseDouble(data.get(j)[index].trim()) > Double.parseDouble(dataStr)) {
                        j--;
                    }

                }
            } else if (type == 2) {
                while (Double.parseDouble(data.get(i)[index].trim()) > Double.parseDouble(dataStr)) {
                    i++;
                }
                while (Double.parseDouble(data.get(j)[index].trim()) < Double.parseDouble(dataStr)) {
                    j--;
                }
            }

            if (i <= j) {
                for (int k = 0; k < mData; k++) {
                    String temp = data.get(i)[k];
                    String data2 = data.get(j)[k];
                    String[] dataArray1 = data.get(i);
                    dataArray1[k] = data2;
                    String[] dataArray2 = data.get(j);
                    dataArray2[k] = temp;
                }
                i++;
                j--;
            }
        } while (i <= j);

        if (lo < j) {
            quickSortColumn(index, lo, j, asc, type);
        }
        if (i < hi) {
            quickSortColumn(index, i, hi, asc, type);
        }
        fireTableDataChanged();
    }

    public int getColumnType(int col) {

        String[] record = data.get(0);
        String dataStr = record[col];

        // The type is decided from the first row only.
        if (isInteger(dataStr.trim()) || isDouble(dataStr.trim())) {
            return 2;
        }
        return 0;

    }

    /**
     * Clean up all data from a certain column
     * @param col1 the index of a column
     */
    public void cleanCols(int col1) {
        for (int i = 0; i < data.size(); i++) {
            String string = getRow(i);
            int dex = 0;
            String[] st = new String[NUM_COLS];
            char[] charArray = string.toCharArray();
            // col1 is a 1-based character position in the 80-character line, not a table column.
            // The line is then split again into fields so the change shows up in whichever field
            // covers that position.
            charArray[col1 - 1] = ' '; // clean the data in this col with whitespace
            String aLine = String.valueOf(charArray);
            for (int j = 0; j < NUM_COLS; j++) {
                st[j] = controlData(aLine, j, dex);
                dex++;
                dex++;
            }
            data.set(i, st);
        }
        fireTableDataChanged();
    }

    /**
     * Move data from col1 to col2 and clean data in col1.
     * @param col1 one column index
     * @param col2 another column index
     */
    public void moveCols(int col1, int col2) {
        copyCols(col1, col2);
        cleanCols(col1);
    }

    /**
     * Read data from col1 and copy to col2.
     * @param col1 one column index
     * @param col2 another column index
     */
    public void copyCols(int col1, int col2) {
        for (int i = 0; i < data.size(); i++) {
            String string = getRow(i);
            int dex = 0;
            String[] st = new String[NUM_COLS];
            char[] charArray = string.toCharArray();
            // Copies a single character at 1-based position col1 to position col2 in the rebuilt
            // line.
            char c1 = charArray[col1 - 1];
            charArray[col2 - 1] = c1;
            String aLine = String.valueOf(charArray);
            for (int j = 0; j < NUM_COLS; j++) {
                st[j] = controlData(aLine, j, dex);
                dex++;
                dex++;
            }
            data.set(i, st);
        }
        fireTableDataChanged();
    }

    /**
     * Switch the values between two columns.
     * @param col1 one column index
     * @param col2 another column index
     */
    public void switchCol(int col1, int col2) {
        for (int i = 0; i < data.size(); i++) {
            String string = getRow(i);
            System.out.println("DataFileTable730 rowStr= " + string);
            int dex = 0;
            String[] st = new String[NUM_COLS];
            char[] charArray = string.toCharArray();
            // Swaps single characters at two 1-based line positions, then re-splits the line into
            // fields.
            char c1 = charArray[col1 - 1];
            char c2 = charArray[col2 - 1];
            charArray[col1 - 1] = c2;
            charArray[col2 - 1] = c1;

            String aLine = String.valueOf(charArray);
            for (int j = 0; j < NUM_COLS; j++) {
                st[j] = controlData(aLine, j, dex);
                dex++;
                dex++;
            }
            data.set(i, st);
        }
        fireTableDataChanged();
    }

    /**
     * Shifts field.
     * @param parm direction, start, end, amount
     * @param j column
     */
    public void shiftFields(Object[] parm, int j) {
        boolean isUp = (Boolean) parm[0];//true to shift up, false to shift down
        // Rows in parm are 1-based.
        int startRow = (int) parm[1] - 1;
        int endRow = (int) parm[2] - 1;
        int offset = (int) parm[3];
        int width = checkWidth(j);

        int rowNumbers = endRow - startRow + 1;
        if (isUp) {//shift up
            // Up means smaller row numbers, so the offset is negated.
            offset = -offset;
        }
        // Shifting up walks from the top row and shifting down from the bottom row, so no moved
        // cell is overwritten before it is read. The target row index + offset must exist in data.
        for (int i = 0; i < rowNumbers; i++) {
            int index;
            if (isUp) {
                index = startRow;
                startRow++;
            } else {
                index = endRow;
                endRow--;
            }
            String startString[] = data.get(index);
            String offsetString[] = data.get(index + offset);
            offsetString[j] = startString[j];
            String string = "";
            for (int k = 0; k < width; k++) {
                string = " " + string;
            }
            startString[j] = string;
            setValueAt(startString[j], index, j);
            setValueAt(offsetString[j], index + offset, j);
        }
        fireTableDataChanged();
    }

    /**
     * Fill a column with incrementing values
     * @param parm start row, start value, row step, value step, number of rows
     * @param selectedColumn
     */
    public void fillValues(Object[] parm, int selectedColumn) {
        int startRow = (int) parm[0] - 1;
        int startVal = (int) parm[1];
        int incRow = (int) parm[2];
        float incVal = (float) parm[3];
        int numRows = (int) parm[4];
        int width = checkWidth(selectedColumn);
        // The end is capped at the row count, so rows past the table are not filled.
        int endRow = Math.min(getRowCount(), startRow + numRows * incRow);
        for (int i = startRow; i < endRow; i = i + incRow) {
            String string = String.valueOf(startVal);
            if (string.length() < width) {
                //filling too short values up
                int interval = width - string.length();
                for (int j = 0; j < interval; j++) {
                    //adding characters on the left side to have standard names
                    string = " " + string;
                }
            } else {
                // A value wider than the field keeps its rightmost width characters.
                string = string.substring(string.length() - width);
            }
            String temp[] = data.get(i);
            temp[selectedColumn] = string;
            data.set(i, temp);
            // The step is truncated to int on every row. Example: start 0 with step 1.5 gives 0,
            // 1, 2, 3, because 1 + 1.5 truncates to 2.
            startVal = (int) (startVal + incVal);
        }
        fireTableDataChanged();
    }

    /**
     * Delete whole column
     * @param selectedColumn
     */
    public void deleteField(int selectedColumn) {
        int width = checkWidth(selectedColumn);
        String string = "";
        for (int i = 0; i < width; i++) {
            string = string + " ";
        }
        for (int i = 0; i < data.size(); i++) {
            String temp[] = data.get(i);
            temp[selectedColumn] = string;
            data.set(i, temp);
        }
        fireTableDataChanged();
    }

    /**
     * Format the cell according to the given decimal place
     * @param decimal the given decimal place
     * @param selectedCol
     * @return  the sign that application will do further processing
     */
    public int formatCell(String decimal, int selectedCol) {
        // Result: -1 when there are no rows, 1 when a cell is not a number, 2 when a formatted
        // value is wider than the field, 3 when every cell was formatted. On 1 or 2, earlier rows
        // are already rewritten, but no change event is fired.
        int done = -1;
        int deciPos = Integer.parseInt(decimal);
        int numRow = data.size();
        int c = selectedCol;

        DecimalFormat deciPosFormater;
        deciPosFormater = getDecimalFormater(deciPos);

        int cellWith = checkWidth(selectedCol);
        for (int i = 0; i < numRow; i++) {

            String[] rowDatas = data.get(i);
            String cellVal = rowDatas[c].trim();
            try {
                Double.parseDouble(cellVal);
            } catch (NumberFormatException nfe) {
                done = 1;
                break;
            }
            double valDouble = Double.parseDouble(cellVal);
            String formatDeci = deciPosFormater.format(valDouble);
            if (formatDeci.length() > cellWith) {
                done = 2;
                break;
            }
            done = 3;
            rowDatas[c] = formatDeci;
        }
        if (done == 3) {
            fireTableDataChanged();
        }
        return done;
    }
    
    /**
     * Format the cell to the given pattern
     *
     * @param deciPos
     * @return
     */
    private DecimalFormat getDecimalFormater(int deciPos) {
        numPlace = deciPos;
        int digit = -1;
        int decimal = -1;
        DecimalFormat df = new DecimalFormat("#.#");
        String pattern = "00";

        // Values 1 to 9 give that many fixed decimals; any other value falls back to "#.#".
        // numPlace keeps the last value asked for.
        switch (numPlace) {
            case 1:
                df = new DecimalFormat("#.0");
                break;
            case 2:
                df = new DecimalFormat("#.00");
                break;
            case 3:
                df = new DecimalFormat("#.000");
                break;
            case 4:
                df = new DecimalFormat("#.0000");
                break;
            case 5:
                df = new DecimalFormat("#.00000");
                break;
            case 6:
                df = new DecimalFormat("#.000000");
                break;
            case 7:
                df = new DecimalFormat("#.0000000");
                break;
            case 8:
                df = new DecimalFormat("#.00000000");
                break;
            case 9:
                df = new DecimalFormat("#.000000000");
                break;

            default:
                break;
        }
        return df;
    }
    
    /**
     * Format the cell to the given pattern
     * @param numDigit
     * @return
     */
    private DecimalFormat getDigitFormater(int numDigit) {
        numPlace = numDigit;
        int digit = -1;
        int decimal = -1;
        DecimalFormat df = new DecimalFormat("#.#");
        String pattern = "00";

        // 1 and 2 give whole numbers with at least that many digits; 3 to 9 give that many fixed
        // decimals; any other value uses "#.#".
        switch (numPlace) {
            case 1:
                df = new DecimalFormat("0");
                break;
            case 2:
                df = new DecimalFormat("00");
                break;
            case 3:
                df = new DecimalFormat("#.000");
                break;
            case 4:
                df = new DecimalFormat("#.0000");
                break;
            case 5:
                df = new DecimalFormat("#.00000");
                break;
            case 6:
                df = new DecimalFormat("#.000000");
                break;
            case 7:
                df = new DecimalFormat("#.0000000");
                break;
            case 8:
                df = new DecimalFormat("#.00000000");
                break;
            case 9:
                df = new DecimalFormat("#.000000000");
                break;

            default:
                break;
        }
        return df;
    }

    String foundVal = null;
    boolean replace = false;
    ArrayList<Integer> seRowList = new ArrayList<>();

    /**
     * Search the next cell of the current selected cell which contains the searched string.
     * @param searchedVal the string searched
     * @param findNext direction of search
     * @param isSimple whether simple view is chosen(false for "all")
     */
    public void searchCell(String searchedVal, boolean findNext, boolean isSimple) {
        if (data.size() == 0 || searchedVal == null) {
            return;
        }
        int row;
        int numRow = data.size();
        int numCol = NUM_COLS;

        Integer[] viewCols = clientApp.getSimpleIndex();
        row = clientApp.tablePanel.userSearchedRow;

        if (findNext) {
            findNext(numRow, numCol, viewCols, searchedVal, isSimple);
        } else {
            findPrev(numRow, numCol, viewCols, searchedVal, isSimple);
        }
    }

    private void findNext(int numRow, int numCol, Integer[] viewCols, String searchedVal, boolean isSimple) {
        boolean render = false;
        int row = -1, col = -1;

        int start = -1;
        if (clientApp.tablePanel.userSearchedRow != -1) {
            if (!replace) {
                start = clientApp.tablePanel.userSearchedRow;
            } else {
                start = clientApp.tablePanel.userSearchedRow - 1;
            }
        }
        for (int i = start + 1; i < numRow; i++) {
            System.out.println("findNext start= " + start);
            // The row of the current hit is skipped, so the same row is not found again.
            if (clientApp.tablePanel.userSearchedRow == i) {
                render = false;
                start = i;
            } else {
                String[] rowDatas = data.get(i);

                for (int c = 0; c < numCol; c++) {
                    // Matches the whole trimmed cell exactly; the first matching column in a row
                    // wins.
                    if (rowDatas[c].trim().equals(searchedVal)) {
                        clientApp.tablePanel.userSearchedRow = i;
                        row = i;
                        clientApp.tablePanel.dataCol = c;
                        if (isSimple) {
                            // In simple view the data column is mapped to its view position, or -1
                            // when that column is not shown.
                            col = findViewCol(viewCols, c);
                        } else {
                            col = c;
                        }
                        clientApp.tablePanel.userSearchedCol = col;

                        foundVal = searchedVal;
                        render = true;
                        break;
                    }
                }
                if (render) {
                    break;
                }

            }
        }
        if (render) {
            clientApp.tablePanel.highlightCell(row, col, searchedVal);
            clientApp.tablePanel.scrollToCenter(row, col);
        }
    }

    private void findPrev(int numRow, int numCol, Integer[] viewCols, String searchedVal, boolean isSimple) {
        boolean render = false;
        int row = -1, col = -1;

        int start = numRow - 1;
        if (clientApp.tablePanel.userSearchedRow != -1) {
            if (!replace) {
                start = clientApp.tablePanel.userSearchedRow;
            } else {
                start = clientApp.tablePanel.userSearchedRow + 1;
            }
        }
        // Searches upward from the row before start, skipping the current hit's row.
        for (int i = start - 1; i > -1; i--) {
            System.out.println("findPrev start= " + start);
            if (clientApp.tablePanel.userSearchedRow == i) {
                render = false;
                start = i;
            } else {
                String[] rowDatas = data.get(i);

                for (int c = 0; c < numCol; c++) {
                    if (rowDatas[c].trim().equals(searchedVal)) {
                        clientApp.tablePanel.userSearchedRow = i;
                        row = i;
                        clientApp.tablePanel.dataCol = c;
                        if (isSimple) {
                            col = findViewCol(viewCols, c);
                        } else {
                            col = c;
                        }
                        clientApp.tablePanel.userSearchedCol = col;
                        foundVal = searchedVal;
                        render = true;
                        break;
                    }
                }
                if (render) {
                    break;
                }

            }
        }
        if (render) {
            clientApp.tablePanel.highlightCell(row, col, searchedVal);
            clientApp.tablePanel.scrollToCenter(row, col);
        }
    }

    private int findViewCol(Integer[] ueserViewCols, int viewCol) {
        int col = -1;
        for (int vcol = 0; vcol < ueserViewCols.length; vcol++) {
            if (ueserViewCols[vcol] == Integer.valueOf(viewCol)) {
                col = vcol;
                break;
            }
        }
        return col;
    }

    /**
     * Search and replace the searched value with the replace value
     * @param replaceVal the string to be replaced
     * @param seVal the searched string
     * @param findNext direction of search
     * @param isSimple whether simple view is chosen
     */
    public void replaceCell(String replaceVal, String seVal, boolean findNext, boolean isSimple) {
        replace = true;
        // The row and the column are both those of the current hit, taken before the search moves
        // on to the next one.
        int row = clientApp.tablePanel.userSearchedRow;
        int col = clientApp.tablePanel.dataCol;
        clientApp.getSimpleIndex();
        searchCell(seVal, findNext, isSimple);

        if (row < 0) {
            return;
        }
        int width = checkWidth(col);
        String formatedRepVal = String.valueOf(replaceVal);
        if (formatedRepVal.length() < width) {
            //filling too short values up
            int interval = width - formatedRepVal.length();
            for (int j = 0; j < interval; j++) {
                //adding characters on the left side to have standard names
                formatedRepVal = " " + formatedRepVal;
            }
        } else {
            // A value wider than the field keeps its rightmost width characters.
            formatedRepVal = formatedRepVal.substring(formatedRepVal.length() - width);
        }
        String temp[] = data.get(row);
        temp[col] = formatedRepVal;
        fireTableDataChanged();
    }

}
