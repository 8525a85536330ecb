package com.torvatec.geom.build;

import com.torvatec.Debug;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Loads the S (SPS table) or R (RPS table) records of a UKOOA P1/90 file into the table of an
 * XpsSpsBuildFrame. A table row with the same point number gets the record's easting, northing
 * and elevation; a record without such a row fills the next blank row, or a new row at the end,
 * with its line, point number, easting, northing and elevation. The columns are found by name.
 */
public class ImportUkooaToTable {

  private int updated;
  private int added;

  public ImportUkooaToTable(XpsSpsBuildFrame frame, String ukooaFile) {
    try {
      int style = frame.getFileStyle();
      if (style != XpsSpsBuildFrame.SPS && style != XpsSpsBuildFrame.RPS) {
        throw new Exception("UKOOA data can be imported into SPS or RPS tables only.");
      }
      DataFileTable model = frame.tablePanel.model;
      load(model, style == XpsSpsBuildFrame.SPS ? "S" : "R", ukooaFile);
      model.fireTableDataChanged();
      JOptionPane.showMessageDialog(frame, "Import UKOOA data finished.\nUpdated rows = " + updated
          + "\nAdded rows = " + added, "Info", JOptionPane.INFORMATION_MESSAGE);
    }
    catch (Exception e) {
      frame.tablePanel.model.fireTableDataChanged();
      Debug.printStackTrace(e);
      JOptionPane.showMessageDialog(frame, "Error to import UKOOA data.\n" + e.getMessage(),
          "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  private void load(DataFileTable model, String recordType, String fileName) throws Exception {
    int cRecord = column(model, "Record Identification");
    int cLine = column(model, "Line Number");
    int cPoint = column(model, "Point Number");
    int cX = column(model, "Map Grid Easting");
    int cY = column(model, "Map Grid Northing");
    int cZ = column(model, "Surface Elevation");

    BufferedReader reader = new BufferedReader(new FileReader(fileName));
    try {
    String line;
    while ((line = reader.readLine()) != null) {
      // UKOOA P1/90 columns: line name 2-13, point number 20-25, easting 47-55, northing 56-64,
      // water depth or elevation 65-70.
      if (line.length() < 70 || !line.startsWith(recordType)) {
        continue;
      }
      String lineName = line.substring(1, 13).trim();
      String point = line.substring(19, 25).trim();
      String x = line.substring(46, 55).trim();
      String y = line.substring(55, 64).trim();
      String z = line.substring(64, 70).trim();
      double pointValue = Double.parseDouble(point);

      ArrayList<String[]> rows = model.data;
      boolean found = false;
      int blank = -1;
      for (int i = 0; i < rows.size(); i++) {
        String p = rows.get(i)[cPoint].trim();
        if (p.length() == 0) {
          if (blank < 0) blank = i;
          continue;
        }
        try {
          if (Double.parseDouble(p) == pointValue) {
            set(model, i, cX, x);
            set(model, i, cY, y);
            set(model, i, cZ, z);
            found = true;
            updated++;
          }
        }
        catch (NumberFormatException e) {
          // not a point number, the row is left alone
        }
      }
      if (found) {
        continue;
      }
      int row = blank;
      if (row < 0) {
        String[] newRow = new String[DataFileTable.NUM_COLS];
        for (int j = 0; j < newRow.length; j++) {
          newRow[j] = pad("", model.checkWidth(j));
        }
        rows.add(newRow);
        row = rows.size() - 1;
      }
      set(model, row, cRecord, recordType);
      set(model, row, cLine, lineName);
      set(model, row, cPoint, point);
      set(model, row, cX, x);
      set(model, row, cY, y);
      set(model, row, cZ, z);
      added++;
    }
    }
    finally {
      reader.close();
    }
  }

  private static int column(DataFileTable model, String name) throws Exception {
    for (int j = 0; j < model.getColumnCount(); j++) {
      if (model.getColumnName(j).equalsIgnoreCase(name)) {
        return j;
      }
    }
    throw new Exception("No column " + name + " in the table.");
  }

  /** Cells hold their text right-aligned in the width of the field, as read from a file. */
  private static void set(DataFileTable model, int row, int col, String value) {
    model.data.get(row)[col] = pad(value, model.checkWidth(col));
  }

  private static String pad(String value, int width) {
    StringBuilder sb = new StringBuilder();
    for (int k = value.length(); k < width; k++) sb.append(' ');
    return sb.append(value).toString();
  }
}
