/*
 * A Swing table model over fixed-width text records, each held as a row of string fields. The
 * index array gives each field's 1-based start and end positions as consecutive pairs. readData
 * uses it to cut the shared aLine into fields, format pads fields back to width, and the position
 * lookups map a character position to a field and an offset. Loading keeps only lines whose first
 * non-blank character matches the file suffix, or, for UKO files, lines not starting with H. It
 * falls back to 30 blank rows when nothing is read. Column edits change the row arrays in place
 * and fire a full data-changed event.
 */
package com.torvatec.gui.util;

import com.torvatec.Debug;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class DataFileTable extends AbstractTableModel {

    /**
     * Every row built by readData has exactly this many fields, and index needs twice this many
     * entries, one start and one end per field.
     */
    public static int NUM_COLS = 15;
    protected ArrayList<String[]> data;
    protected String[] columnNames;
    protected String dataFile;
    /**
     * The line being parsed. readData reads it from this field, so each loader assigns it before
     * every call.
     */
    String aLine = null;
    /**
     * index[2f] is where field f starts and index[2f+1] is where it ends, inclusive, both counted
     * from 1.
     */
    int[] index;
    int[] defaultIndex = null;

    public DataFileTable(String fileName) {
        dataFile = fileName;
        init(0);
    }

    /**
     * With no file name, init only chooses the layout (1 or 2 selects the Sps names and positions,
     * anything else the Xps ones) and fills 30 blank rows.
     */
    public DataFileTable(int type) {
        init(type);
    }

    /**
     * The layout comes from the given frame instead of the static tables, and only this
     * constructor recognises the UKO suffix.
     */
    public DataFileTable(String fileName, XpsSpsSegyFrame app) {
        dataFile = fileName;
        index = app.getCurrentIndexes();
        columnNames = app.getCurrentColumnNames();
        data = new ArrayList<String[]>();
        try {
            if (dataFile == null) {
                for (int i = 0; i < 30; i++) {
                    String[] row = new String[columnNames.length];
                    for (int j = 0; j < row.length; j++) {
                        row[j] = "";
                    }
                    data.add(row);
                }
            } else {
                FileInputStream fin = new FileInputStream(dataFile);
                BufferedReader br = new BufferedReader(new InputStreamReader(fin));
                aLine = br.readLine();
                while (aLine != null) {
                    // Filter for X file
                    if (dataFile.endsWith(".x") || dataFile.endsWith(".x".toUpperCase())) {
                        if (aLine.trim().startsWith("X")) {
                            readData();
                        }
                    } // Filter for S file
                    else if (dataFile.endsWith(".s") || dataFile.endsWith(".s".toUpperCase())) {
                        if (aLine.trim().startsWith("S")) {
                            readData();
                        }
                    } // Filter for R file
                    else if (dataFile.endsWith(".r") || dataFile.endsWith(".r".toUpperCase())) {
                        if (aLine.trim().startsWith("R")) {
                            readData();
                        }
                    } // Filter for UKO file, skipping header lines
                    else if (dataFile.endsWith(".UKO") || dataFile.endsWith(".uko")) {
                        // UKO files are filtered by exclusion: every line except those starting
                        // with H becomes a row.
                        if (!aLine.trim().startsWith("H")) {
                            readData();
                        }
                    }
                    aLine = br.readLine();
                }
                br.close();
                // A file with no matching lines still yields 30 editable blank rows, the same as
                // having no file.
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
            // Any failure, including a missing file, is printed, and the rows read before it stay
            // in the table.
            Debug.printStackTrace(e);
        }
    }

    public void init(int type) {
        data = new ArrayList<String[]>();
        try {

            // The defaults come first, then the type argument, then the file suffix, and the last
            // matching step wins.
            columnNames = XpsSpsSegyFrame.columnNamesXps;
            index = XpsSpsSegyFrame.indexXps;
            if (type == 1 || type == 2) {
                columnNames = XpsSpsSegyFrame.columnNamesSps;
                index = XpsSpsSegyFrame.indexSps;
            }

            if (dataFile == null) {
                for (int i = 0; i < 30; i++) {
                    String[] row = new String[columnNames.length];
                    for (int j = 0; j < row.length; j++) {
                        row[j] = "";
                    }
                    data.add(row);
                }
            } else {
                FileInputStream fin = new FileInputStream(dataFile);
                BufferedReader br = new BufferedReader(new InputStreamReader(fin));

                // Only the final character is tested here, so any name ending in x, s or r, with
                // or without a dot, selects a layout and a filter.
                if (dataFile.endsWith("x") || dataFile.endsWith("X")) {
                    columnNames = XpsSpsSegyFrame.columnNamesXps;
                    index = XpsSpsSegyFrame.indexXps;
                }
                if (dataFile.endsWith("s") || dataFile.endsWith("S")
                        || dataFile.endsWith("r") || dataFile.endsWith("R")) {
                    columnNames = XpsSpsSegyFrame.columnNamesSps;
                    index = XpsSpsSegyFrame.indexSps;
                }
                aLine = br.readLine();
                while (aLine != null) {
                    if (dataFile.endsWith("x") || dataFile.endsWith("X")) {
                        if (aLine.trim().startsWith("X")) {
                            readData();
                        }
                    } else if (dataFile.endsWith("s") || dataFile.endsWith("S")) {
                        if (aLine.trim().startsWith("S")) {
                            readData();
                        }
                    } else if ((dataFile.endsWith("r") || dataFile.endsWith("R"))) {
                        if (aLine.trim().startsWith("R")) {
                            readData();
                        }
                    }
                    aLine = br.readLine();
                }
                br.close();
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
     * Cuts aLine into NUM_COLS fields; dex moves two per field, once inside the substring and once
     * in the loop. Example: start 2 and end 5 give substring(1, 5), characters 2 to 5. A line
     * shorter than a field's end position gives that field only the characters present.
     */
    private void readData() {
        String[] st = new String[NUM_COLS];
        for (int i = 0, dex = 0; i < NUM_COLS; i++, dex++) {
            st[i] = aLine.substring(Math.min(index[dex] - 1, aLine.length()),
                    Math.min(index[++dex], aLine.length()));
        }
        data.add(st);
    }

    public char[][] extractSamples() {
        // Each inner array is replaced by the row's concatenated fields, so its length is that
        // total and not 80. At least 10 rows must exist.
        char[][] samplesData = new char[10][80];
        String[] temp = null;
        StringBuffer strBuff = null;
        for (int i = 0; i < 10; i++) {
            strBuff = new StringBuffer();
            temp = data.get(i);
            for (int j = 0; j < temp.length; j++) {
                strBuff.append(temp[j]);
            }
            samplesData[i] = strBuff.toString().toCharArray();
        }
        return samplesData;
    }

    public int getRowCount() {
        // For an empty list it reports 30 rows, which getValueAt answers with empty strings.
        if (data.size() == 0) {
            return 30;
        }
        return data.size();
    }

    public int getColumnCount() {
        return NUM_COLS;
    }

    public String getColumnName(int columnIndex) {
        if (columnIndex >= NUM_COLS || columnIndex < 0) {
            return "";
        }
        if (columnNames == null) {
            return "";
        }
        return columnNames[columnIndex];
    }

    public Class getColumnClass(int columnIndex) {
        return String.class;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return true;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex < 0 || rowIndex > getRowCount()) {
            return null;
        } else if (columnIndex < 0 || columnIndex > getColumnCount()) {
            return null;
        } else {
            // Rows at or past data.size() read as empty strings instead of touching the list.
            if (rowIndex <= data.size() - 1) {
                String[] row = data.get(rowIndex);
                return row[columnIndex];
            } else {
                return "";
            }
        }
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Writes outside the stored rows are ignored, and the value is stored as its toString()
        // text.
        if (rowIndex < 0 || rowIndex >= data.size()) {
            return;
        } else if (columnIndex < 0 || columnIndex > getColumnCount()) {
            return;
        } else {
            String[] row = data.get(rowIndex);
            row[columnIndex] = aValue.toString();
        }
    }

    /**
     * Rebuilds the fixed-width line by passing each field through format, so the result length is
     * the sum of all field widths.
     */
    public String getRow(int index) {
        if (index < 0 || index >= getRowCount()) {
            return null;
        }

        String[] line = data.get(index);
        StringBuilder builder = new StringBuilder(80);
        for (int i = 0; i < NUM_COLS; i++) {
            builder.append(format(line[i], i));
        }

        return builder.toString();
    }

    public String getFormatterRow(int index) {
        if (index < 0 || index >= getRowCount()) {
            return null;
        }

        String[] line = data.get(index);
        StringBuilder builder = new StringBuilder(80);
        for (int i = 0; i < NUM_COLS; i++) {
            builder.append(format(line[i], i));
        }

        return builder.toString();
    }

    public void InsertRow(int index) {
        // The new row has one empty field per column name. dataFile is read below with no null
        // check, so this needs a table loaded from a file name.
        String[] insertData = new String[columnNames.length];
        for (int i = 0; i < columnNames.length; i++) {
            insertData[i] = "";
        }

        if (dataFile.endsWith("x") || dataFile.endsWith("X")) {
            insertData[0] = "X";
        } else if (dataFile.endsWith("s") || dataFile.endsWith("S")) {
            insertData[0] = "S";
        } else if (dataFile.endsWith("r") || dataFile.endsWith("R")) {
            insertData[0] = "R";
        }

        // index may equal the row count to append, and every row at or after it moves down one.
        data.add(index, insertData);
    }

    public void DeleteRow(int index, int num) {
        // Each removal shifts the later rows up, so removing at the same index num times deletes
        // rows index through index+num-1.
        for (int i = 0; i < num; i++) {
            data.remove(index);
        }
    }

    private String format(String value, int col) {
        boolean rightAlign = false;
        // Right align certain columns
        if (col == 6 || col == 12 || col == 13) {
            rightAlign = true;
        }

        // After the pre-increment, k is 2*col+1, so the width is the end minus the start plus one.
        // Example: start 2 and end 5 give width 4, so "ab" becomes "ab  ", or "  ab" in columns 6,
        // 12 and 13, and "abcdef" is cut to "abcd".
        int k = col * 2;
        int length = index[++k] - index[k - 1] + 1;
        if (value.length() >= length) {
            return value.substring(0, length);
        }

        int pad = length - value.length();
        String ret = value;
        for (int i = 0; i < pad; i++) {
            if (rightAlign) {
                ret = " " + ret;
            } else {
                ret += " ";
            }
        }
        return ret;

    }

    /**
     * Import asc file values into the selected column. The value at each
     * position in the list goes to the row with the same position; blank
     * values are skipped.
     *
     * @param list
     * @param selectedColumn
     */
    public void importAscFile(ArrayList<String> list, int selectedColumn) {
        String value = null;
        for (int i = 0; i < list.size(); i++) {
            value = list.get(i);

            if (value.trim() == null || value.trim().equalsIgnoreCase("")) {
                continue;
            }

            // Rows past the stored data are dropped by setValueAt, so a longer list adds no rows.
            setValueAt(value, i, selectedColumn);
        }
        fireTableDataChanged();
    }

    // blanks the character at the selected column in every row
    public void cleanCols(int col1) {

        int[] positons;
        // col1 is a 1-based character position in the record, which is turned into a field number
        // and an offset within that field.
        positons = findPositions(col1);

        int index1 = positons[0];
        int subIndex1 = positons[1];

        // A position past the last field's end gives -1, and every row is left unchanged.
        // Otherwise each row's field must be longer than the offset, or substring throws.
        if (index1 != -1 && subIndex1 != -1) {
            String str1 = null;
            String[] st = null;
            StringBuffer buff = null;
            for (int i = 0; i < data.size(); i++) {
                buff = new StringBuffer();
                st = data.get(i);
                str1 = st[index1];
                buff.append(str1.substring(0, subIndex1));
                buff.append(' ');
                buff.append(str1.substring(subIndex1 + 1, str1.length()));
                st[index1] = buff.toString();
                data.set(i, st);
            }
        }
        fireTableDataChanged();
    }

    // finds the index and sub-index of the selected column
    private int[] findPositions(int col1) {
        int index1 = -1;
        int subIndex1 = -1;
        boolean f1 = true;
        for (int i = 0; i < index.length; i++) {
            // The first index entry at or above the position picks the field (i/2), and the offset
            // is measured from that field's start. Example: with entries 1,1,2,5, position 3 fails
            // against 1, 1 and 2, then matches 5 at i=3, giving field 1 and offset 3-2=1.
            if (f1 && col1 <= index[i]) {
                index1 = i / 2;
                subIndex1 = col1 - index[index1 * 2];
                f1 = false;
            }
        }
        return new int[]{index1, subIndex1};
    }

    // finds the indexes and sub-indexes of both columns
    private int[] findPositions(int col1, int col2) {
        int index1 = -1;
        int index2 = -1;
        int subIndex1 = -1;
        int subIndex2 = -1;
        boolean f1 = true;
        boolean f2 = true;
        for (int i = 0; i < index.length; i++) {
            if (f1 && col1 <= index[i]) {
                index1 = i / 2;
                subIndex1 = col1 - index[index1 * 2];
                f1 = false;
            }

            if (f2 && col2 <= index[i]) {
                index2 = i / 2;
                subIndex2 = col2 - index[index2 * 2];
                f2 = false;
            }
        }
        // The order is both fields, then both offsets.
        return new int[]{index1, index2, subIndex1, subIndex2};
    }

    // moves character from one column to another and removes
    // it from previous one
    public void moveCols(int col1, int col2) {
        // The copy must come first, since cleaning first would copy a blank. When col1 equals
        // col2, the character ends up blank.
        copyCols(col1, col2);
        cleanCols(col1);
    }

    // finds the indexes and sub-indexes of selected columns
    // and copies value from col1 to col2
    public void copyCols(int col1, int col2) {

        int index1 = -1;
        int index2 = -1;
        int subIndex1 = -1;
        int subIndex2 = -1;
        boolean f1 = true;
        boolean f2 = true;

        // This is the same lookup as findPositions, done for both positions in one pass.
        for (int i = 0; i < index.length; i++) {
            if (f1 && col1 <= index[i]) {
                index1 = i / 2;
                subIndex1 = col1 - index[index1 * 2];
                f1 = false;
            }

            if (f2 && col2 <= index[i]) {
                index2 = i / 2;
                subIndex2 = col2 - index[index2 * 2];
                f2 = false;
            }
        }
        if (index1 != -1 && index2 != -1) {
            String str1 = null;
            String str2 = null;
            String[] st = null;
            for (int i = 0; i < data.size(); i++) {
                st = data.get(i);
                str1 = st[index1];
                str2 = st[index2];
                // Only the target field changes, and the source character is read again for each
                // row.
                st[index2] = replaceCopy(str1, subIndex1, str2, subIndex2);
                data.set(i, st);
            }
        }
        fireTableDataChanged();
    }

    // replaces the character of str2 at subIndex2 with the character
    // of str1 at subIndex1
    private String replaceCopy(String str1, int subIndex1, String str2, int subIndex2) {
        StringBuffer buf = new StringBuffer();
        // The result keeps str2's length, with one character replaced at subIndex2.
        char ch = str1.charAt(subIndex1);
        buf.append(str2.substring(0, subIndex2));
        buf.append(ch);
        buf.append(str2.substring(subIndex2 + 1, str2.length()));
        return buf.toString();
    }

    // swaps values between two columns
    public void switchCol(int col1, int col2) {
        int index1 = -1;
        int index2 = -1;
        int subIndex1 = -1;
        int subIndex2 = -1;
        boolean f1 = true;
        boolean f2 = true;

        for (int i = 0; i < index.length; i++) {
            if (f1 && col1 <= index[i]) {
                index1 = i / 2;
                subIndex1 = col1 - index[index1 * 2];
                f1 = false;
            }

            if (f2 && col2 <= index[i]) {
                index2 = i / 2;
                subIndex2 = col2 - index[index2 * 2];
                f2 = false;
            }
        }
        if (index1 != -1 && index2 != -1) {
            String str1 = null;
            String str2 = null;
            String[] st = null;
            String[] temp = null;
            for (int i = 0; i < data.size(); i++) {
                st = data.get(i);
                str1 = st[index1];
                str2 = st[index2];
                // When both positions fall in one field, one string takes both edits. Two separate
                // rebuilds of that field would each start from the original, and writing both back
                // would keep only the last.
                if (index1 == index2) {
                    st[index1] = replaceBetween(str1, subIndex1, subIndex2);
                } else {
                    temp = replaceBetween(str1, subIndex1, str2, subIndex2);
                    st[index1] = temp[0];
                    st[index2] = temp[1];
                }
                data.set(i, st);
            }
        }
        fireTableDataChanged();
    }

    // swaps values in columns within the same index
    private String replaceBetween(String str1, int subIndex1, int subIndex2) {
        StringBuffer buf = new StringBuffer();
        // Both characters are read before any edit, so the second rebuild still places the
        // original ch1.
        char ch1 = str1.charAt(subIndex1);
        char ch2 = str1.charAt(subIndex2);
        buf.append(str1.substring(0, subIndex1));
        buf.append(ch2);
        buf.append(str1.substring(subIndex1 + 1, str1.length()));
        str1 = buf.toString();
        buf = new StringBuffer();
        buf.append(str1.substring(0, subIndex2));
        buf.append(ch1);
        buf.append(str1.substring(subIndex2 + 1, str1.length()));
        return buf.toString();
    }

    // swaps values between two different indexes
    private String[] replaceBetween(String str1, int subIndex1, String str2, int subIndex2) {
        String[] st = new String[2];
        StringBuffer buf = new StringBuffer();
        char ch1 = str1.charAt(subIndex1);
        char ch2 = str2.charAt(subIndex2);
        buf.append(str1.substring(0, subIndex1));
        buf.append(ch2);
        buf.append(str1.substring(subIndex1 + 1, str1.length()));
        st[0] = buf.toString();
        buf = new StringBuffer();
        buf.append(str2.substring(0, subIndex2));
        buf.append(ch1);
        buf.append(str2.substring(subIndex2 + 1, str2.length()));
        st[1] = buf.toString();
        return st;
    }

    // shifts the values up and down inside a column
    public void shiftFields(Object[] params, int j) {
        // params holds the up flag, the 1-based first and last rows and the offset, in that order.
        // j is the field index.
        boolean isUp = (Boolean) params[0];
        int startRow = (Integer) params[1] - 1;
        int endRow = (Integer) params[2] - 1;
        int offset = (Integer) params[3];
        String st[] = null;
        // The values are saved before any blanking, so the writes below use the originals.
        String temp[] = new String[(endRow - startRow) + 1];
        int k = 0;
        for (int i = startRow; i <= endRow; i++) {
            st = data.get(i);
            temp[k] = st[j];
            // The trailing offset rows are blanked. Example: up, rows 5 to 7, offset 1 moves the
            // values to rows 4 to 6 and blanks row 7. The shifted range must stay inside the data.
            if (isUp && i > endRow - offset) {
                st[j] = "";
                data.set(i, st);
            } else if (!isUp && i < startRow + offset) {
                st[j] = "";
                data.set(i, st);
            }
            k++;
        }
        if (isUp) {
            startRow = startRow - offset;
            endRow = endRow - offset;
        } else {
            startRow = startRow + offset;
            endRow = endRow + offset;
        }
        k = 0;
        for (int i = startRow; i <= endRow; i++) {
            st = data.get(i);
            st[j] = temp[k];
            data.set(i, st);
            k++;
        }
        fireTableDataChanged();
    }

    // auto-fills a column with values from range
    public void fillValues(Object[] params, int selectedColumn) {
        // params holds the 1-based start row, the start value, the row step, the value step and a
        // row span. numRows bounds the span, not the number of rows written.
        int startRow = (Integer) params[0] - 1;
        float startVal = (Float) params[1];
        int incRow = (Integer) params[2];
        float incVal = (Float) params[3];

        int numRows = (Integer) params[4];

        String[] temp = null;

        // Example: start row 1, value 10, step 2, increment 0.5 and numRows 5 write "10.0", "10.5"
        // and "11.0" to rows 1, 3 and 5. incRow must be at least 1 for the loop to advance.
        for (int i = startRow; i < (startRow + numRows); i += incRow) {
            temp = data.get(i);
            temp[selectedColumn] = startVal + "";
            data.set(i, temp);
            startVal += incVal;
        }

        fireTableDataChanged();

    }
}
