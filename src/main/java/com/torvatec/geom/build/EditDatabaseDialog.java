/*
 * Provides a non-modal dialog for running arithmetic over the trace header fields of the open
 * geometry database. The user builds rows of "operand, operator, operand, output" in one table and
 * optional "field, comparison, value" filter rows in a second table. Apply validates both tables
 * into string rows and then starts a worker thread. The thread turns those rows into numeric code
 * arrays, backs up the database file, and rewrites every trace record field by field. It finishes
 * by rescanning IDs or coordinates if needed and firing an "UpdateDatabase" property change. The
 * table models, combo boxes and status bar are shared between the event thread that fills them and
 * the worker that reports through them.
 */
package com.torvatec.geom.build;

import com.torvatec.Debug;
import com.torvatec.geom.GeomDoc;
import com.torvatec.geom.GeomFieldData;
import com.torvatec.geom.GeomTraceData;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.TomoFileDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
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
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

/**
 * EditDatabaseDialog - edit database.
 */

public class EditDatabaseDialog extends JDialog implements ActionListener {
  /**
   * Document holding the open database file, its field index and the trace field names that fill
   * every combo box and resolve every name to an index.
   */
  private GeomDoc doc;
  private StatusBar statusBar;
  /**
   * Column titles of the math table; the order here (operand1, operator, operand2, output) is the
   * column index order that getTableValue and getMathData rely on.
   */
  private String[] dataHeaders;
  private JTable dataTable;
  private MyTableModel dataTableModel;
  private JCheckBox operand1Type;
  private JCheckBox operand2Type;
  private JTextField operand1Text;
  private JTextField operand2Text;
  private JComboBox operand1Box;
  private JComboBox operand2Box;
  private JComboBox outputBox;
  private JComboBox operatorBox;

  /**
   * Column titles of the condition table, in the order getTableValue2 and getConditionData read
   * them: field, comparison, value.
   */
  private String[] dataHeaders2;
  private JTable dataTable2;
  private MyTableModel dataTableModel2;
  private JTextField operandText2;
  private JComboBox operandBox2;
  private JComboBox operatorBox2;
  
  private JButton applyButton;
  /**
   * Last thread started by apply; close checks it so that a running job keeps the doc and widgets
   * it still uses.
   */
  private Thread worker;

  public EditDatabaseDialog(Frame frame, GeomDoc doc) {
    super(frame, false);
    this.setTitle("Edit Database");
    this.setResizable(true);
    this.doc = doc;
    init();
    WindowListener l = new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        EditDatabaseDialog.this.close();
      }
    };
    this.addWindowListener(l);
  }

  /**
   * Stacks five rows top to bottom: math table, math input, condition panel, Apply/Close buttons,
   * status bar. setButtonEnabled runs last so the text fields start disabled, because both
   * Constant boxes start unchecked.
   */
  private void init() {
    addMenu();

    Container contentPane = this.getContentPane();
    GridBagLayout contentLayout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    contentPane.setLayout(contentLayout);
    int row = 0;

    JPanel panel = getTable();
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(10, 10, 0, 10);
    contentLayout.setConstraints(panel, c);
    contentPane.add(panel);

    panel = getInput();
    c.gridy = row++;
    c.fill = GridBagConstraints.NONE;
    contentLayout.setConstraints(panel, c);
    contentPane.add(panel);

    panel = getConditionPanel();
    c.gridy = row++;
    c.fill = GridBagConstraints.NONE;
    contentLayout.setConstraints(panel, c);
    contentPane.add(panel);
    
    panel = getActionPanel();
    c.gridy = row++;
    contentLayout.setConstraints(panel, c);
    contentPane.add(panel);

    statusBar = new StatusBar();
    c.gridy = row++;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(0, 0, 0, 0);
    contentLayout.setConstraints(statusBar, c);
    contentPane.add(statusBar);

    setButtonEnabled();
  }

  /**
   * Builds a File menu whose items call load, save and close through anonymous listeners.
   */
  private void addMenu() {
    JMenuBar mb = new JMenuBar();
    setJMenuBar(mb);

    JMenu fileMenu = new JMenu("File");
    mb.add(fileMenu);

    JMenuItem loadItem = new JMenuItem("Load Parameters");
    ActionListener l = 
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          load();
        }
      };
    loadItem.addActionListener(l);

    JMenuItem saveItem = new JMenuItem("Save Parameters");
    l = 
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          save();
        }
      };
    saveItem.addActionListener(l);

    JMenuItem exitItem = new JMenuItem("Exit");
    fileMenu.add(exitItem);
    l = 
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          close();
        }
      };
    exitItem.addActionListener(l);
  }

  /**
   * Builds the four-column math table inside a scroll pane. Column reordering is off, so view
   * column j stays model column j, as the validators expect.
   */
  private JPanel getTable() {
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout(0, 0));

    String[] headers = {
        "Operand1", "Operator", "Operand2", "Output"};
    dataHeaders = headers;

    dataTableModel = new MyTableModel(dataHeaders);
    dataTable = new JTable(dataTableModel);

    dataTable.setGridColor(Color.gray);
    dataTable.setPreferredScrollableViewportSize(new Dimension(500, 100));
    dataTable.getColumn(dataHeaders[0]).setMinWidth(120);
    dataTable.getColumn(dataHeaders[1]).setMinWidth(40);
    dataTable.getColumn(dataHeaders[2]).setMinWidth(120);
    dataTable.getColumn(dataHeaders[3]).setMinWidth(120);

    dataTable.getTableHeader().setReorderingAllowed(false);
    dataTable.setCellSelectionEnabled(false);
    dataTable.setColumnSelectionAllowed(false);
    dataTable.setRowSelectionAllowed(true);

    JScrollPane scrollPane = new JScrollPane(dataTable);
    panel.add(scrollPane);

    return panel;
  }

  /**
   * Builds the three-column condition table the same way as getTable; rows are added and removed
   * only through the condition panel buttons.
   */
  private JPanel getTable2() {
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout(0, 0));

    String[] headers = {
        "Operand", "Condition", "Data"};
    dataHeaders2 = headers;

    dataTableModel2 = new MyTableModel(dataHeaders2);
    dataTable2 = new JTable(dataTableModel2);

    dataTable2.setGridColor(Color.gray);
    dataTable2.setPreferredScrollableViewportSize(new Dimension(400, 100));
    dataTable2.getColumn(dataHeaders2[0]).setMinWidth(150);
    dataTable2.getColumn(dataHeaders2[1]).setMinWidth(60);
    dataTable2.getColumn(dataHeaders2[2]).setMinWidth(150);

    dataTable2.getTableHeader().setReorderingAllowed(false);
    dataTable2.setCellSelectionEnabled(false);
    dataTable2.setColumnSelectionAllowed(false);
    dataTable2.setRowSelectionAllowed(true);

    JScrollPane scrollPane = new JScrollPane(dataTable2);
    panel.add(scrollPane);

    return panel;
  }
  
  /**
   * Table model that refuses all cell edits, so table contents change only through the Add and
   * Remove handlers, which validate first.
   */
  private class MyTableModel extends DefaultTableModel {
    public MyTableModel(Object[] name) {
      super(name, 0);
    }

    /**
     * DefaultTableModel takes the data first and the column names second, so the arguments are
     * swapped relative to this constructor.
     */
    public MyTableModel(Object[] name, Object[][] data) {
      super(data, name);
    }

    public boolean isCellEditable(int r, int c) {
      return false;
    }
  }

  /**
   * Builds the math input grid: label in column 0 and a left-flowing row panel in column 1 for
   * each of operand1, operator, operand2 and output, then a centred Add/Remove row spanning both
   * columns. Each operand row pairs a field combo with a number text field, and its Constant check
   * box chooses which one getInputData reads.
   */
  private JPanel getInput() {
    JPanel panel = new JPanel();
    panel.setBorder(new TitledBorder(new EtchedBorder(), "Database Math",
                                     TitledBorder.CENTER, TitledBorder.TOP,
                                     new Font("Times", Font.PLAIN, 12),
                                     Color.black));
    GridBagLayout contentLayout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    panel.setLayout(contentLayout);

    JLabel label = new JLabel("Operand1 :");
    operand1Text = new JTextField(8);
    operand1Type = new JCheckBox("Constant");
    operand1Box = new JComboBox();
    // Operand lists start at index 0, so every trace field, including the first four, can be read.
    setBoxData(operand1Box, 0);
    operand1Box.setSelectedIndex(-1);
    JPanel rowPanel = new JPanel();
    rowPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    rowPanel.add(operand1Box);
    rowPanel.add(operand1Text);
    rowPanel.add(operand1Type);

    int row = 0;
    c.gridx = 0;
    c.gridy = row;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0, 10, 0, 10);
    contentLayout.setConstraints(label, c);
    panel.add(label);
    c.gridx = 1;
    c.gridy = row++;
    contentLayout.setConstraints(rowPanel, c);
    panel.add(rowPanel);

    label = new JLabel("Operator :");
    operatorBox = new JComboBox();
    // Operator items are padded with spaces; getInputData trims them, so the table stores "+",
    // "-", "x", "/" or "%", the exact strings getTableValue and getMathData compare against.
    operatorBox.addItem("  +  ");
    operatorBox.addItem("  -  ");
    operatorBox.addItem("  x  ");
    operatorBox.addItem("  /  ");
    operatorBox.addItem("  %  ");
    operatorBox.setSelectedIndex( -1);
    rowPanel = new JPanel();
    rowPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    rowPanel.add(operatorBox);
    c.gridx = 0;
    c.gridy = row;
    contentLayout.setConstraints(label, c);
    panel.add(label);
    c.gridx = 1;
    c.gridy = row++;
    contentLayout.setConstraints(rowPanel, c);
    panel.add(rowPanel);

    label = new JLabel("Operand2 :");
    operand2Text = new JTextField(8);
    operand2Type = new JCheckBox("Constant");
    operand2Box = new JComboBox();
    setBoxData(operand2Box, 0);
    operand2Box.setSelectedIndex( -1);
    rowPanel = new JPanel();
    rowPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    rowPanel.add(operand2Box);
    rowPanel.add(operand2Text);
    rowPanel.add(operand2Type);
    c.gridx = 0;
    c.gridy = row;
    contentLayout.setConstraints(label, c);
    panel.add(label);
    c.gridx = 1;
    c.gridy = row++;
    contentLayout.setConstraints(rowPanel, c);
    panel.add(rowPanel);

    label = new JLabel("Output :");
    outputBox = new JComboBox();
    // The output list starts at index 4, so the first four trace fields, which getTableValue
    // rejects as outputs, are never offered.
    setBoxData(outputBox, 4);
    outputBox.setSelectedIndex( -1);
    rowPanel = new JPanel();
    rowPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    rowPanel.add(outputBox);
    c.gridx = 0;
    c.gridy = row;
    contentLayout.setConstraints(label, c);
    panel.add(label);
    c.gridx = 1;
    c.gridy = row++;
    contentLayout.setConstraints(rowPanel, c);
    panel.add(rowPanel);

    JButton addButton = new JButton("Add");
    JButton deleteButton = new JButton("Remove");
    rowPanel = new JPanel();
    rowPanel.add(addButton);
    rowPanel.add(deleteButton);
    c.gridx = 0;
    c.gridy = row++;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.CENTER;
    contentLayout.setConstraints(rowPanel, c);
    panel.add(rowPanel);

    // Action commands are set explicitly so actionPerformed can tell these buttons apart from the
    // identically labelled Add/Remove buttons in the condition panel.
    addButton.setActionCommand("Add Source");
    addButton.addActionListener(this);
    deleteButton.setActionCommand("Remove Source");
    deleteButton.addActionListener(this);
    operand1Type.setActionCommand("Constant Operand1");
    operand1Type.addActionListener(this);
    operand2Type.setActionCommand("Constant Operand2");
    operand2Type.addActionListener(this);
    
    return panel;
  }

  /**
   * Builds the condition panel: the condition table on top, and below it one row with the field
   * combo, comparison combo, value text field and the Add/Remove buttons for conditions.
   */
  private JPanel getConditionPanel() {
    JPanel panel = new JPanel();
    panel.setBorder(new TitledBorder(new EtchedBorder(), "Math Condition",
                                     TitledBorder.CENTER, TitledBorder.TOP,
                                     new Font("Times", Font.PLAIN, 12),
                                     Color.black));
    GridBagLayout contentLayout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    panel.setLayout(contentLayout);
    int row = 0;

    JPanel rowPanel = getTable2();
    c.gridx = 0;
    c.gridy = row;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0, 10, 0, 0);
    contentLayout.setConstraints(rowPanel, c);
    panel.add(rowPanel);

    operandBox2 = new JComboBox();
    setBoxData(operandBox2, 0);
    operandBox2.setSelectedIndex( -1);

    operatorBox2 = new JComboBox();
    operatorBox2.addItem("  >  ");
    operatorBox2.addItem("  <  ");
    operatorBox2.addItem("  >=  ");
    operatorBox2.addItem("  <=  ");
    operatorBox2.addItem("  ==  ");
    operatorBox2.addItem("  !=  ");
    operatorBox2.setSelectedIndex( -1);

    operandText2 = new JTextField(8);

    JButton addButton = new JButton("Add");
    JButton deleteButton = new JButton("Remove");
    rowPanel = new JPanel();
    rowPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    rowPanel.add(operandBox2);
    rowPanel.add(operatorBox2);
    rowPanel.add(operandText2);
    rowPanel.add(addButton);
    rowPanel.add(deleteButton);
    row++;
    c.gridy = row;
    contentLayout.setConstraints(rowPanel, c);
    panel.add(rowPanel);

    addButton.setActionCommand("Add Source 2");
    addButton.addActionListener(this);
    deleteButton.setActionCommand("Remove Source 2");
    deleteButton.addActionListener(this);

    return panel;
  }

  /**
   * Appends trace names to a combo box starting at index strat. For example, strat 4 with ten
   * names adds names 4 through 9. A strat at or beyond the name count adds nothing.
   */
  private void setBoxData(JComboBox box, int strat) {
    String[] names = doc.elementName.traceNames;
    int n = names.length;
    for (int i = strat; i < n; i++) {
      box.addItem(names[i]);
    }
  }

  /**
   * Makes each operand row exclusive: a checked Constant box enables the text field and disables
   * the combo, and an unchecked one does the reverse.
   */
  private void setButtonEnabled() {
    boolean ok1 = operand1Type.isSelected();
    boolean ok2 = operand2Type.isSelected();
    operand1Text.setEnabled(ok1);
    operand2Text.setEnabled(ok2);
    operand1Box.setEnabled(!ok1);
    operand2Box.setEnabled(!ok2);
  }

  private JPanel getActionPanel() {
    applyButton = new JButton("Apply");
    // No action command is set, so the command is the label "Apply" (and "Close" below), which
    // actionPerformed matches.
    applyButton.addActionListener(this);

    JButton closeButton = new JButton("Close");
    closeButton.addActionListener(this);

    JPanel actionPanel = new JPanel();
    actionPanel.add(applyButton);
    actionPanel.add(closeButton);
    return actionPanel;
  }

  /**
   * Dispatches on the trimmed action command. The first chain handles the math input, Apply, Close
   * and the Constant check boxes. The second handles the condition buttons. compareTo needs exact
   * equality, so "Add Source" never matches "Add Source 2".
   */
  public void actionPerformed(ActionEvent event) {
    String msg = event.getActionCommand().trim();
    if (msg.compareTo("Add Source") == 0) {
      addSources();
    } else if (msg.compareTo("Remove Source") == 0) {
      deleteSources();
    } else if (msg.compareTo("Apply") == 0) {
      apply(null);
    } else if (msg.compareTo("Close") == 0) {
      close();
    } else if (msg.compareTo("Constant Operand1") == 0) {
      setButtonEnabled();
    } else if (msg.compareTo("Constant Operand2") == 0) {
      setButtonEnabled();
    }

    if (msg.compareTo("Add Source 2") == 0) {
      addSources2();
    } else if (msg.compareTo("Remove Source 2") == 0) {
      deleteSources2();
    }
  }

  /**
   * Reads all four math inputs and adds a row only if every one is present. Otherwise it shows one
   * message listing every invalid input. Any appended message is longer than one character, which
   * is what the err.length() > 1 test detects.
   */
  private void addSources() {
    String operand1 = getInputData(operand1Box, operand1Text, operand1Type);
    String operand2 = getInputData(operand2Box, operand2Text, operand2Type);
    String operator = getInputData(operatorBox, null, null);
    String output = getInputData(outputBox, null, null);
    String err = "";
    if (operand1 == null) {
      err += "Operand1 is not valid.\n";
    }
    if (operand2 == null) {
      err += "Operand2 is not valid.\n";
    }
    if (operator == null) {
      err += "Operator is not valid.\n";
    }
    if (output == null) {
      err += "Output is not valid.\n";
    }
    if (err.length() > 1) {
      JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    Object[] newData = {operand1, operator, operand2, output};
    dataTableModel.addRow(newData);
  }

  /**
   * Same pattern as addSources for the condition row. The comparison value always comes from the
   * text field and must parse as a float, for example "12.5".
   */
  private void addSources2() {
    String operand = getInputData(operandBox2, null, null);
    String operator = getInputData(operatorBox2, null, null);
    String data = getInputData(null, operandText2, null);
    String err = "";
    if (operand == null) {
      err += "Operand is not valid.\n";
    }
    if (operator == null) {
      err += "Operator is not valid.\n";
    }
    if (data == null) {
      err += "Data is not valid.\n";
    }
    if (err.length() > 1) {
      JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    Object[] newData = {operand, operator, data};
    dataTableModel2.addRow(newData);
  }
  /**
   * Chooses the source of a value. With no combo it reads the text field. With a text field and
   * check box it reads the text only when the box is checked. Otherwise it reads the combo. Text
   * must parse as a float and is returned trimmed, so " 3 " gives "3", while "abc" or empty text
   * gives null. An unselected combo (index -1) also gives null.
   */
  private String getInputData(JComboBox comboBox, JTextField textField,
                              JCheckBox checkBox) {
    boolean ok = false;
    if(comboBox == null) {
      ok = true;
    }else if(textField != null && checkBox != null) {
      ok = checkBox.isSelected();
    }

    if (ok) {
      try {
        String str = textField.getText();
        Float.parseFloat(str.trim());
        return str.trim();
      }
      catch (Exception e) {
        return null;
      }
    }
    else {
      Object object = comboBox.getSelectedItem();
      if (object == null) {
        return null;
      }
      else {
        return ( (String) object).trim();
      }
    }
  }

  /**
   * getSelectedRows lists rows in ascending order, so removing from the last one down keeps the
   * remaining indices valid. For example, with rows 1 and 3 selected, row 3 goes first and row 1
   * still refers to the same row.
   */
  private void deleteSources() {
    int[] ii = dataTable.getSelectedRows();
    if (ii.length > 0) {
      for (int i = ii.length - 1; i >= 0; i--) {
        dataTableModel.removeRow(ii[i]);
      }
    }
  }

  private void deleteSources2() {
    int[] ii = dataTable2.getSelectedRows();
    if (ii.length > 0) {
      for (int i = ii.length - 1; i >= 0; i--) {
        dataTableModel2.removeRow(ii[i]);
      }
    }
  }
  
  /**
   * Clears every row of the math table, working from the bottom up for the same index-shift reason
   * as deleteSources.
   */
  private void deleteAll() {
    int m = dataTable.getRowCount();
    if (m > 0) {
      for (int i = m - 1; i >= 0; i--) {
        dataTableModel.removeRow(i);
      }
    }
  }

  /**
   * Runs the job, or saves when fileName is given. The math table must have rows and pass
   * getTableValue. An empty condition table yields null, which runTask treats as "no filter".
   * Apply stays disabled until runTask re-enables it, so a second job cannot start while one is
   * running.
   */
  private void apply(final String fileName) {
    int rows = dataTableModel.getRowCount();
    if (rows == 0) {
      JOptionPane.showMessageDialog(this, "Warning: No data in the table.",
                                    "Warning",
                                    JOptionPane.WARNING_MESSAGE);
      return;
    }

    final ArrayList<String[]> parms = getTableValue(dataTableModel);
    if(parms == null) return;

    final ArrayList<String[]> parms2 = getTableValue2(dataTableModel2);
    
    if (fileName != null) {
      save(fileName, parms, parms2);
      return;
    }

    applyButton.setEnabled(false);
    Thread thread = new Thread() {
      public void run() {
        runTask(parms, parms2);
      }
    };
    worker = thread;
    thread.start();
  }

  /**
   * Drops references to the doc and widgets before disposing the dialog, unless the math thread
   * is still using them.
   */
  private void close() {
    if (worker != null && worker.isAlive()) {
      setVisible(false);
      dispose();
      return;
    }
    doc = null;
    statusBar = null;
    dataHeaders = null;
    dataTable = null;
    dataTableModel = null;
    operand1Type = null;
    operand2Type = null;
    operand1Text = null;
    operand1Text = null;
    operand2Text = null;
    operand1Box = null;
    operand2Box = null;
    outputBox = null;
    operatorBox = null;
    
    setVisible(false);
    dispose();
  }

  /**
   * Re-checks each math row and copies its trimmed cells. Operands must be a trace name or a
   * float. The operator must be one of the five symbols. The output must be a trace name with an
   * index of 4 or more. The first failure is reported with 1-based row and column numbers: a bad
   * operator at i=2, j=1 reads "row 3 column 2". It then returns null.
   */
  private ArrayList<String[]> getTableValue(MyTableModel tableModel) {
    int row = tableModel.getRowCount();
    int col = tableModel.getColumnCount();
    ArrayList<String[]> parms = new ArrayList<String[]> ();
    int i = 0, j = 0;
    try {
      for (i = 0; i < row; i++) {
        String[] data = new String[col];
        for (j = 0; j < col; j++) {
          Object value = tableModel.getValueAt(i, j);
          String str = value.toString().trim();
          if (j == 0 || j == 2) {
            int index = getTraceField(str);
            if (index == -1) {
              Float.parseFloat(str);
            }
          }
          else if (j == 1) {
            if (str.compareTo("+") != 0 &&
                str.compareTo("-") != 0 &&
                str.compareTo("x") != 0 &&
                str.compareTo("/") != 0 &&
                str.compareTo("%") != 0) {
              throw new Exception("Operator is not + - x /");
            }
          }
          else if (j == 3) {
            int index = getTraceField(str);
            if (index == -1) throw new Exception("Output was not specified.");
            else if (index == 0) throw new Exception("Output can not be Sqr#.");
            else if (index == 1) throw new Exception("Output can not be Trace#.");
            else if (index == 2) throw new Exception("Output can not be FFID.");
            else if (index == 3) throw new Exception("Output can not be Channel Number.");
          }
          data[j] = str;
        }
        parms.add(data);
      }
      return parms;
    }
    catch (Exception e) {
      i++;
      j++;
      String err = "The math data is not valid, at row " + i + " column " + j + ".\n" +
          e.getMessage();
      JOptionPane.showMessageDialog(this, err, "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return null;
    }
  }

  /**
   * Returns null for an empty table so runTask skips filtering. Otherwise it checks each row's
   * comparison symbol and that the value parses as a float, reporting failures like getTableValue.
   */
  private ArrayList<String[]> getTableValue2(MyTableModel tableModel) {
    int row = tableModel.getRowCount();
    int col = tableModel.getColumnCount();
    if (row == 0) return null;
    
    ArrayList<String[]> parms = new ArrayList<String[]> ();
    int i = 0, j = 0;
    try {
      for (i = 0; i < row; i++) {
        String[] data = new String[col];
        for (j = 0; j < col; j++) {
          Object value = tableModel.getValueAt(i, j);
          String str = value.toString().trim();
          if (j == 0) {
            getTraceField(str);
          }
          else if (j == 1) {
            if (str.compareTo(">") != 0 &&
                str.compareTo("<") != 0 &&
                str.compareTo(">=") != 0 &&
                str.compareTo("<=") != 0 &&
                str.compareTo("==") != 0 &&
                str.compareTo("!=") != 0
                ) {
              throw new Exception("Operator is not valid");
            }
          }
          else if (j == 2) {
            Float.parseFloat(str);
          }
          data[j] = str;
        }
        parms.add(data);
      }
      return parms;
    }
    catch (Exception e) {
      i++;
      j++;
      String err = "The condition data is not valid, at row " + i + " column " + j + ".\n" +
          e.getMessage();
      JOptionPane.showMessageDialog(this, err, "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return null;
    }
  }

  /**
   * Linear search for an exact, case-sensitive name match in the doc's trace names. It returns
   * that position, which is also the field code used by GeomTraceData, or -1 when no name matches.
   */
  private int getTraceField(String str) {
    String[] names = doc.elementName.traceNames;
    int n = names.length;
    for (int i = 0; i < n; i++) {
      if (str.compareTo(names[i]) == 0) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Shows the load file dialog for *_geom_edit.parm files and then clears the math table.
   */
  private void load() {
    TomoFileDialog fileDialog = new TomoFileDialog(this, "Load Parameters",
                                                   FileDialog.LOAD,
                                                   "*_geom_edit.parm");
    fileDialog.getFileName();
    deleteAll();
  }

  /**
   * Asks for a *_geom_edit.parm file name. If one is chosen, it goes through apply so the tables
   * are validated before save(fileName, ...) receives them.
   */
  private void save() {
    TomoFileDialog fileDialog = new TomoFileDialog(this, "Save Parameters",
                                                   FileDialog.SAVE,
                                                   "*_geom_edit.parm");
    String fileName = fileDialog.getFileName();
    if (fileName != null) {
      apply(fileName);
    }
  }

  private void save(String fileName, ArrayList<String[]> parms, ArrayList<String[]> parms2) {
    
  }

  /**
   * Runs on the worker thread. Steps: encode the rows, back up the file, rewrite the traces, and
   * optionally rescan. Then it notifies listeners with "UpdateDatabase". The backup must precede
   * doJobs because doJobs writes in place. Any exception skips the remaining steps and is shown as
   * an error. Either way, Apply is re-enabled and the status bar is reset.
   */
  private void runTask(ArrayList<String[]> parms, ArrayList<String[]> parms2) {

    try {
      int size = parms.size();
      Object[] object = getMathData(parms);
      int[] type1 = (int[])object[0];
      int[] type2 = (int[])object[1];
      int[] type3 = (int[])object[2];
      int[] type4 = (int[])object[3];
      float[] data1 = (float[])object[4];
      float[] data2 = (float[])object[5];
      int outputType = getOutputType(parms);
      int size2 = 0;
      int type21[] = null;
      int type22[] = null;
      float data20[] = null;
      if(parms2 != null) {
        size2 = parms2.size();
        Object[] object2 = getConditionData(parms2);
        type21 = (int[])object2[0];
        type22 = (int[])object2[1];
        data20 = (float[])object2[2];
      }
      copyFile();
      doJobs(type1, type2, type3, type4, data1, data2, size,
             type21, type22, data20, size2);

      if(outputType != 0) {
        scanData(outputType);
      }
      firePropertyChange("UpdateDatabase", null, new Boolean(true));
      JOptionPane.showMessageDialog(this, "Editing database has been finished.",
                                    "Info", JOptionPane.INFORMATION_MESSAGE);
    }
    catch (Exception e) {
      Debug.printStackTrace(e);
      JOptionPane.showMessageDialog(this, e.getMessage(),
                                    "Error", JOptionPane.ERROR_MESSAGE);
    }

    applyButton.setEnabled(true);
    statusBar.setText("");
    statusBar.setProgressValue(0);
  }

  /**
   * Encodes math rows into parallel arrays at the same index. type1 and type3 hold an operand's
   * field index, or -1 with the constant in data1 or data2. type2 holds the operator code 1..5 for
   * + - x / %. type4 holds the output field index. For example, row {"3.5","x","<name at
   * 7>","<name at 9>"} gives type1=-1, data1=3.5, type2=3, type3=7, type4=9.
   */
  private Object[] getMathData(ArrayList<String[]> parms) {
    Object[] object = new Object[6];
    int size = parms.size();
    int[] type1 = new int[size];
    int[] type2 = new int[size];
    int[] type3 = new int[size];
    int[] type4 = new int[size];
    float[] data1 = new float[size];
    float[] data2 = new float[size];
    object[0] = type1;
    object[1] = type2;
    object[2] = type3;
    object[3] = type4;
    object[4] = data1;
    object[5] = data2;

    for (int i = 0; i < size; i++) {
      String[] str = parms.get(i);
      type1[i] = getTraceField(str[0]);
      if (type1[i] == -1) {
        data1[i] = Float.parseFloat(str[0]);
      }

      if (str[1].compareTo("+") == 0) {
        type2[i] = 1;
      }
      else if (str[1].compareTo("-") == 0) {
        type2[i] = 2;
      }
      else if (str[1].compareTo("x") == 0) {
        type2[i] = 3;
      }
      else if (str[1].compareTo("/") == 0) {
        type2[i] = 4;
      }
      else if (str[1].compareTo("%") == 0) {
        type2[i] = 5;
      }

      type3[i] = getTraceField(str[2]);
      if (type3[i] == -1) {
        data2[i] = Float.parseFloat(str[2]);
      }

      type4[i] = getTraceField(str[3]);
    }
    return object;
  }

  /**
   * Encodes condition rows into the field index (type1), the comparison code 1..6 for > < >= <= ==
   * != (type2), and the comparison value (data).
   */
  private Object[] getConditionData(ArrayList<String[]> parms) {
    Object[] object = new Object[3];
    int size = parms.size();
    int[] type1 = new int[size];
    int[] type2 = new int[size];
    float[] data = new float[size];
    
    object[0] = type1;
    object[1] = type2;
    object[2] = data;

    for (int i = 0; i < size; i++) {
      String[] str = parms.get(i);
      type1[i] = getTraceField(str[0]);

      if (str[1].compareTo(">") == 0) {
        type2[i] = 1;
      }
      else if (str[1].compareTo("<") == 0) {
        type2[i] = 2;
      }
      else if (str[1].compareTo(">=") == 0) {
        type2[i] = 3;
      }
      else if (str[1].compareTo("<=") == 0) {
        type2[i] = 4;
      }
      else if (str[1].compareTo("==") == 0) {
        type2[i] = 5;
      }
      else if (str[1].compareTo("!=") == 0) {
        type2[i] = 6;
      }

      data[i] = Float.parseFloat(str[2]);
    }

    return object;
  }

  /**
   * Returns the rescan mode for the first row whose output name contains one of the listed
   * phrases. An ID field gives 1, and a shot or receiver X, Y, Z or depth gives 2. Later rows are
   * not examined. If no row matches, it returns 0 and runTask skips scanData.
   */
  private int getOutputType(ArrayList<String[]> parms) {
    int size = parms.size();
    for (int i = 0; i < size; i++) {
      String[] str = parms.get(i);
      if(str[3].contains("Shot ID")) {
        return 1;
      }
      else if(str[3].contains("Receiver ID")) {
        return 1;
      }
      else if(str[3].contains("Shot X")) {
        return 2;
      }
      else if(str[3].contains("Shot Y")) {
        return 2;
      }
      else if(str[3].contains("Receiver X")) {
        return 2;
      }
      else if(str[3].contains("Receiver Y")) {
        return 2;
      }
      else if(str[3].contains("Shot Z")) {
        return 2;
      }
      else if(str[3].contains("Shot Depth")) {
        return 2;
      }
      else if(str[3].contains("Receiver Z")) {
        return 2;
      }
      else if(str[3].contains("Receiver Depth")) {
        return 2;
      }
    }
    return 0;
  }
  
  /**
   * Backs up the database next to itself: "site.gdb" becomes "site_copy.gdb". The copy is skipped
   * only when the backup file exists and doc.hasCopy is already 1, so it normally happens once per
   * document. A leftover file with the flag unset is copied again.
   */
  private void copyFile() throws Exception {
    String copyName = doc.databaseFileName.replace(".gdb", "_copy.gdb");
    File file = new File(copyName);
    if(file.exists() && doc.hasCopy==1) {
      return;
    }

    statusBar.setText("Backup Database ...");
    doc.hasCopy = 1;
    doc.copyFile(doc.databaseFileName, copyName);
  }

  /**
   * Runs the shot/receiver rescan synchronously on the current worker thread; mode 1 or 2 comes
   * from getOutputType.
   */
  private void scanData(int outputType) throws Exception {
    ScanShotReceiverID scan = new ScanShotReceiverID(doc, statusBar, outputType);
    scan.run();
  }
  
  /**
   * Rewrites the database one field at a time. The buffer is sized for the largest field and
   * reused. Each pass reads the field's traces, start through end, as one contiguous block, edits
   * each record in the buffer, and then writes the block back at the same offset.
   */
  private void doJobs(int[] type1, int[] type2, int[] type3, int[] type4,
                      float[] data1, float[] data2, int size,
                      int[] type21, int[] type22, float[] data20, int size2
      ) throws Exception {
    statusBar.setText("Running Database Math...");

    RandomAccessFile rmFile = doc.databaseFile;
    int nFields = doc.headerData.nFields;
    // each trace record is 120 bytes, after a 200-byte file header
    byte[] buf = new byte[doc.getMaxTraceOfField() * 120];
    GeomTraceData trace = new GeomTraceData();

    int nt, traceLen, p, io, condition;
    long pf;
    double op1=0, op2=0, out=0;
    boolean ok;
    
    for (int i = 0; i < nFields; i++) {
      // Progress is the fraction of fields started; with 3 fields it reports about 0.33, 0.67 and
      // 1.0.
      statusBar.setProgressValue( (1 + i) / (float) nFields);
      GeomFieldData field = doc.getField(i);
      // For example, a field with start 10 and end 19 has 10 traces, so 1200 bytes are read from
      // offset 200 + 10*120 = 1400.
      nt = field.end - field.start + 1;
      traceLen = nt * 120;
      pf = 200L + field.start * 120L;
      rmFile.seek(pf);
      rmFile.read(buf, 0, traceLen);

      for (int it = 0; it < nt; it++) { //loop for traces
        p = 120 * it;
        trace.getData(buf, p);

        // All conditions must hold (logical AND), and the loop stops at the first false one. A
        // skipped trace is neither changed nor re-encoded, so its original bytes are written back
        // unchanged.
        if(size2 > 0) {//check condition
          ok = true;
          for(io=0 ; io<size2 ; io++) { 
            op1 = trace.getFloatValue(type21[io], it);
            op2 = data20[io];
            condition = type22[io];
            // Field indices 0 and 1 are compared after adding 1. For example, a stored value of 9
            // passes "> 9" because 10 > 9.
            if(type21[io] == 0 || type21[io] == 1) op1 += 1;

            if (condition == 1) {
              ok = op1 >  op2;
            }
            else if (condition == 2) {
              ok = op1 <  op2;
            }
            else if (condition == 3) {
              ok = op1 >= op2;
            }
            else if (condition == 4) {
              ok = op1 <= op2;
            }
            else if (condition == 5) {
              // Equality and inequality use a 1e-4 tolerance instead of exact float comparison, so
              // 5.00005 counts as equal to 5.
              ok = Math.abs(op1-op2) < 1.0E-4F;
            }
            else if (condition == 6) {
              ok = Math.abs(op1-op2) > 1.0E-4F;
            }

            if(!ok) break;
          }
          if(!ok) continue;
        }
        
        // Applies every math row in table order to this trace. A -1 operand type uses its
        // constant, and any other type reads that field from the trace.
        for (io = 0; io < size; io++) {
          if (type1[io] == -1) {
            op1 = data1[io];
          }
          else {
            op1 = trace.getFloatValue(type1[io], it);
          }

          if (type3[io] == -1) {
            op2 = data2[io];
          }
          else {
            op2 = trace.getFloatValue(type3[io], it);
          }

          if (type2[io] == 1) {
            out = op1 + op2;
          }
          else if (type2[io] == 2) {
            out = op1 - op2;
          }
          else if (type2[io] == 3) {
            out = op1 * op2;
          }
          else if (type2[io] == 4) {
            // A divisor within 1e-8 of zero makes the result 0 rather than infinity or NaN; the
            // remainder below follows the same rule.
            if (Math.abs(op2) < 1.0E-8) {
              out = 0;
            } else {
              out = op1 / op2;
            }
          }
          else if (type2[io] == 5) {
            if (Math.abs(op2) < 1.0E-8) {
              out = 0;
            } else {
              out = op1 % op2;
            }
          }

          trace.putValue(type4[io], out);
        }

        // Encodes the edited record back into the buffer at the same offset it was read from, so
        // the block write below persists it.
        trace.putData(buf, p);
      }

      rmFile.seek(pf); 
      rmFile.write(buf, 0, traceLen);
    }

    statusBar.setText("");
    statusBar.setProgressValue(0);
  }

}
