/*
 * Shows a P1/90 positioning file in a non-modal dialog with an index panel and three tables:
 * general survey facts, one row per source, and the receivers of one chosen source. The File
 * menu's Open records a file name and calls updateTables, which reads the document on a worker
 * thread through inputFile.openFile and then rebuilds the tables on the event thread. The
 * document's shot field holds the source whose receivers are listed; it starts at the first shot
 * and changes through clicks or arrow and page keys in the sources table, which go to
 * updateTable3. Closing disposes the document and nulls it, and the event-thread rebuild checks
 * for that null.
 */
package com.torvatec.segd;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Owned by a parent dialog and built around a document supplied by the caller; the layout is made
 * once and only the holders' contents are replaced on each load.
 */
public class P190DataViewer extends JDialog {

  /**
   * The document whose public fields the table builders read directly; null after close.
   */
  private P190DataDoc inputFile;
  /**
   * Name picked last in the open dialog; while it is null, updateTables does nothing.
   */
  private String fileName;

  /**
   * The holders keep their places in the split panes for the dialog's life, so a reload swaps
   * their contents without rebuilding the layout.
   */
  private JPanel indexHolder, generalHolder, sourcesHolder, receiversHolder;
  /**
   * sourcesTable and receiversTable are reached later by listeners; receiversTable's model is
   * edited in place when another source is chosen.
   */
  private JTable generalTable, sourcesTable, receiversTable;
  /**
   * Kept as fields so each rebuild can put the same labels back after removeAll; receiversLabel's
   * text follows the chosen source.
   */
  private JLabel indexLabel, generalLabel, sourcesLabel, receiversLabel;

  private StatusBar statusBar;

  /**
   * Passing false to the superclass makes the dialog non-modal, so the parent stays usable while
   * it is open. The status bar is added before the document is given it, and pack runs after the
   * layout so the holders' preferred sizes set the first window size.
   */
  public P190DataViewer(JDialog parent, P190DataDoc inputFile) {
    super(parent, false);
    setTitle("P1/90 Viewer");
    statusBar = new StatusBar();
    add(statusBar, BorderLayout.SOUTH);

    this.inputFile = inputFile;
    // Hands the document this dialog and the status bar before any file is opened.
    this.inputFile.set(this, statusBar);
    this.initMenu();
    this.initTable();

    // Closing the window goes through close, the same path as the Close menu item, so the document
    // is disposed and not just hidden.
    WindowListener wl = new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        P190DataViewer.this.close();
      }
    };
    this.addWindowListener(wl);

    pack();
    WindowUtil.show(parent, this);
  }

  /**
   * Builds a File menu with Open and Close; Close shares close with the window-closing listener.
   */
  private void initMenu() {
    JMenuBar mBar = new JMenuBar();
    setJMenuBar(mBar);

    JMenu fileMenu = new JMenu("File");
    mBar.add(fileMenu);

    JMenuItem openMI = new JMenuItem("Open File");
    fileMenu.add(openMI);
    ActionListener listener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        P190DataViewer.this.openFile();
      }
    };
    openMI.addActionListener(listener);
  
    fileMenu.addSeparator();
    JMenuItem exitItem = new JMenuItem("Close");
    fileMenu.add(exitItem);
    listener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        P190DataViewer.this.close();
      }
    };
    exitItem.addActionListener(listener);
  }

  /**
   * Hides the dialog first, then disposes the document and drops component references. The null
   * inputFile is what a rebuild already queued on the event thread tests before touching any
   * field.
   */
  private void close() {
    this.setVisible(false);

    if (inputFile != null) { inputFile.dispose(); }
    inputFile = null;

    indexHolder = null;
    generalHolder = null;
    sourcesHolder = null;
    receiversHolder = null;

    generalTable = null;
    sourcesTable = null;
    receiversTable = null;

    indexLabel = null;
    generalLabel = null;
    sourcesLabel = null;
    receiversLabel = null;

    this.dispose();
  }

  /**
   * Builds the fixed layout: index above general on the left, sources beside receivers on the
   * right. The divider positions match the preferred sizes: 400 is the index holder's height, 500
   * the left column's width and 750 the sources holder's width.
   */
  private void initTable() {
    Dimension minDimension = new Dimension(200, 200);

    // The index panel gets this dialog and the document, and its action component sits below its
    // scroll pane.
    P190DataIndex indexPanel = new P190DataIndex(this, inputFile);
    JScrollPane scrollPane = new JScrollPane(indexPanel, 
                                             JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
                                             JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED
    );  

    indexLabel = new JLabel("Index");
    indexLabel.setFont(new Font(getFont().getName(), Font.BOLD, 18));
    indexHolder = new JPanel();
    indexHolder.setLayout(new BorderLayout());
    indexHolder.setMinimumSize(minDimension);
    indexHolder.setPreferredSize(new Dimension(500, 400));
    JPanel panel = new JPanel();
    panel.add(indexLabel);
    indexHolder.add(panel, BorderLayout.NORTH);
    indexHolder.add(scrollPane, BorderLayout.CENTER);
    indexHolder.add(indexPanel.action, BorderLayout.SOUTH);

    // The general, sources and receivers holders start empty; displayTables fills them once a file
    // is read.
    generalLabel = new JLabel("General");
    generalLabel.setFont(new Font(getFont().getName(), Font.BOLD, 18));
    generalHolder = new JPanel();
    generalHolder.setLayout(new BorderLayout());
    generalHolder.setMinimumSize(minDimension);
    generalHolder.setPreferredSize(new Dimension(500, 500));

    sourcesLabel = new JLabel("Sources");
    sourcesLabel.setFont(new Font(getFont().getName(), Font.BOLD, 18));
    sourcesHolder = new JPanel();
    sourcesHolder.setLayout(new BorderLayout());
    sourcesHolder.setMinimumSize(minDimension);
    sourcesHolder.setPreferredSize(new Dimension(750, 900));

    receiversLabel = new JLabel("Receivers");
    receiversLabel.setFont(new Font(getFont().getName(), Font.BOLD, 18));
    receiversHolder = new JPanel();
    receiversHolder.setLayout(new BorderLayout());
    receiversHolder.setMinimumSize(minDimension);
    receiversHolder.setPreferredSize(new Dimension(450, 900));

    // topSplit stacks index over general, bottomSplit puts sources beside receivers, and
    // outerSplit sets these two side by side.
    JSplitPane topSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    JSplitPane bottomSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    JSplitPane outerSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

    topSplit.setOneTouchExpandable(true);
    topSplit.setDividerSize(8);
    topSplit.setDividerLocation(400);

    bottomSplit.setOneTouchExpandable(true);
    bottomSplit.setDividerSize(8);
    bottomSplit.setDividerLocation(750);

    outerSplit.setOneTouchExpandable(true);
    outerSplit.setDividerSize(8);
    outerSplit.setDividerLocation(500);

    topSplit.setLeftComponent(indexHolder);
    topSplit.setRightComponent(generalHolder);

    bottomSplit.setLeftComponent(sourcesHolder);
    bottomSplit.setRightComponent(receiversHolder);

    outerSplit.setLeftComponent(topSplit);
    outerSplit.setRightComponent(bottomSplit);

    add(outerSplit, BorderLayout.CENTER);

    invalidate();
    validate();
    repaint();
  }

  /**
   * A null or empty name means the dialog was cancelled, and the current file and tables stay as
   * they are.
   */
  private void openFile() {
    TomoFileDialog fileDialog = new TomoFileDialog(this, "Open P1/90 data File", FileDialog.LOAD, "*.p190;*.P190");
    String name = fileDialog.getFileName();
    if (name == null || name.length() == 0) { return; }

    this.setTitle("P1/90 Data Viewer -- " + name);
    this.fileName = name;
    updateTables();
  }

  /**
   * Public so the file last opened can be read again; it does nothing before the first open.
   */
  public void updateTables() {
    if (fileName == null) { return; }

    // File opening runs on a new thread, not on the caller's thread. The dialog takes no input
    // until the tables are rebuilt, as the menu, the index panel and the sources table all use
    // the document being read.
    setEnabled(false);
    // The finally block re-enables the dialog even when displayTables throws or the file fails to
    // open. The re-enable is posted to the event thread because it changes Swing state.
    new Thread() {
      public void run() {
        try {
          displayTables();
        } finally {
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              setEnabled(true);
            }
          });
        }
      }
    }.start();
  }

  /**
   * Runs on the worker thread. If openFile returns false, nothing is posted and the previous
   * tables stay on screen.
   */
  private void displayTables() {
    if (!inputFile.openFile(fileName)) { return; }
    // The tables are built on the event thread. A dialog closed meanwhile has no document left.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (inputFile == null) { return; }
        // The receivers table starts with the first source, matching the "Source Index 1" label
        // set below.
        inputFile.shot = inputFile.shotList.get(0);

        // removeAll also drops the label panel, so a new panel around the same label is added back
        // before the table.
        generalHolder.removeAll();
        JPanel panel = new JPanel();
        panel.add(generalLabel);
        generalHolder.add(panel, BorderLayout.NORTH);

        generalHolder.add(getTabel1(), BorderLayout.CENTER);

        sourcesHolder.removeAll();
        panel = new JPanel();
        panel.add(sourcesLabel);
        sourcesHolder.add(panel, BorderLayout.NORTH);
        sourcesHolder.add(getTabel2(), BorderLayout.CENTER);

        receiversHolder.removeAll();
        receiversLabel.setText("The Receivers of Source Index 1");
        panel = new JPanel();
        panel.add(receiversLabel);
        receiversHolder.add(panel, BorderLayout.NORTH);
        receiversHolder.add(getTabel3(), BorderLayout.CENTER);

        // getTabel2 makes a new table on every rebuild, so this key listener is attached once per
        // table and does not pile up across reloads.
        sourcesTable.addKeyListener(new KeyAdapter() {
                 public void keyReleased(KeyEvent evt) {
                   tableKeyReleased(evt);
                 }
        });

  
        invalidate();
        validate();
        repaint();
      }
    });
  }

  /**
   * Builds a two-column, read-only table of labels and document values. Each range reads as "min
   * to  max", so minimum 100 and maximum 250 show as "100  to  250".
   */
  private JScrollPane getTabel1() {
    String[] names = {
      "General Information", 
      "Data"
    };
    String[][] object = {
      {"Survey Area", inputFile.survey_area}, 
      {"Survey Details", inputFile.survey_details}, 
      {"Client", inputFile.client}, 
      {"Geophysical Contractor", inputFile.geophysical_contractor}, 
      {"Date of Survey", inputFile.survey_date}, 
      {"Date of Issue of Post-Plot Tape", inputFile.tape_date}, 
      {"Clock Time", inputFile.clock_time}, 
      {"Geodetic Datum as Surveyed", inputFile.geodeti_survey}, 
      {"Geodetic Datum as Plotted", inputFile.geodeti_plot}, 
      {"Projection Type", inputFile.projection_type}, 
      {"Projection Zone", inputFile.projection_zone}, 
      {"Grid Units", inputFile.grid_unit}, 
      {"Number of Receiver Groups per Shot", inputFile.receivers_per_shot}, 
      {"Number of Source Lines", String.valueOf(inputFile.nsLine)}, 
      {"Number of Sources", String.valueOf(inputFile.ns)}, 
      {"Number of Receiver Lines", String.valueOf(inputFile.nrLine)}, 
      {"Number of Receivers", String.valueOf(inputFile.nr)}, 
      {"Source X Range", String.valueOf(inputFile.sxMin) + "  to  " + 
                         String.valueOf(inputFile.sxMax)}, 
      {"Source Y Range", String.valueOf(inputFile.syMin) + "  to  " + 
                         String.valueOf(inputFile.syMax)}, 
      {"Source Z Range", String.valueOf(inputFile.szMin) + "  to  " + 
                         String.valueOf(inputFile.szMax)}, 
      {"Receiver X Range", String.valueOf(inputFile.rxMin) + "  to  " + 
                           String.valueOf(inputFile.rxMax)}, 
      {"Receiver Y Range", String.valueOf(inputFile.ryMin) + "  to  " + 
                           String.valueOf(inputFile.ryMax)}, 
      {"Receiver Z Range", String.valueOf(inputFile.rzMin) + "  to  " + 
                           String.valueOf(inputFile.rzMax)}
    };
    MyTableModel tableModel = new MyTableModel(names, object);

    JTable table = new JTable(tableModel);
    generalTable = table;
    // Both columns prefer a width of 500, splitting the table evenly between label and value.
    table.getColumnModel().getColumn(0).setPreferredWidth(500);
    table.getColumnModel().getColumn(1).setPreferredWidth(500);
    table.setRowHeight(24);
    table.setFont(new Font(getFont().getName(), Font.PLAIN, 14));
    // Only the header height is set here, to 30; the width is taken from the header's current
    // width.
    table.getTableHeader().setPreferredSize(new Dimension(table.getTableHeader().getWidth(), 30));
    table.getTableHeader().setFont(new Font(getFont().getName(), Font.BOLD, 16));
    table.setRowSelectionAllowed(false);
    table.setCellSelectionEnabled(false);
        
    JScrollPane scrollPane = new JScrollPane(table, 
                                             JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
                                             JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED
    );

    return scrollPane;
  }

  /**
   * Builds one row for each of the document's ns sources. The Index column counts from one, so row
   * 0 shows 1, and updateTable3 uses the same row-plus-one rule for its label.
   */
  private JScrollPane getTabel2() {
    String[] names = {
      "Index", 
      "Line\nName", 
      "Point\nNumber", 
      "Source X", 
      "Source Y", 
      "Source Z", 
      "Channels", 
      "Vessel Reference Point", 
      "Tailbuoy Position"
    };
    // Nine columns, one for each header name above.
    String[][] object = new String[inputFile.ns][9];
    for (int i = 0; i < inputFile.ns; i++) {
      int j = 0;
      P190DataDoc.SHOT shot = inputFile.shotList.get(i);
      object[i][j++] = String.valueOf(i + 1);
      object[i][j++] = shot.name;
      object[i][j++] = String.valueOf(shot.id);
      object[i][j++] = String.valueOf(shot.x);
      object[i][j++] = String.valueOf(shot.y);
      object[i][j++] = String.valueOf(shot.z);
      object[i][j++] = String.valueOf(shot.nr);
      // A vn of zero shows "N / A"; otherwise only the first vessel reference pair is shown.
      if (shot.vn == 0) {object[i][j++] = "N / A"; }
      else {object[i][j++] = String.valueOf(shot.vx[0]) + " , " + String.valueOf(shot.vy[0]); }
      if (shot.tn == 0) {object[i][j++] = "N / A"; }
      else {
        // Every tailbuoy position is joined into one cell, so two positions (a, b) and (c, d) show
        // as "(a , b), (c , d)". The first position sets the cell and later ones append, since the
        // cell starts null and appending to it would put "null" in front.
        for (int k = 0; k < shot.tn; k++) {
          if (k == 0) object[i][j] = "(" + String.valueOf(shot.tx[k]) + " , " + String.valueOf(shot.ty[k]) + ")";
          else object[i][j] += ", (" + String.valueOf(shot.tx[k]) + " , " + String.valueOf(shot.ty[k]) + ")";
        }
      }
    }
    MyTableModel tableModel = new MyTableModel(names, object);

    JTable table = new JTable(tableModel);
    // With auto-resize off, the preferred widths below set the table width:
    // 60+120+100+140+140+120+100+200+650 = 1630. That is why the header width is 1630 and the
    // horizontal scrollbar is always shown.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    table.getTableHeader().setReorderingAllowed(false);
    table.getTableHeader().setResizingAllowed(true); 
    
    sourcesTable = table;
    table.getColumnModel().getColumn(0).setPreferredWidth(60);
    table.getColumnModel().getColumn(1).setPreferredWidth(120);
    table.getColumnModel().getColumn(2).setPreferredWidth(100);
    table.getColumnModel().getColumn(3).setPreferredWidth(140);
    table.getColumnModel().getColumn(4).setPreferredWidth(140);
    table.getColumnModel().getColumn(5).setPreferredWidth(120);
    table.getColumnModel().getColumn(6).setPreferredWidth(100);
    table.getColumnModel().getColumn(7).setPreferredWidth(200);
    table.getColumnModel().getColumn(8).setPreferredWidth(650);
    table.setRowHeight(24);
    table.setFont(new Font(getFont().getName(), Font.PLAIN, 14));
    // The 44-pixel header height leaves room for the two-line names drawn by
    // MultiLineHeaderRenderer.
    table.getTableHeader().setPreferredSize(new Dimension(1630, 44));
    table.getTableHeader().setFont(new Font(getFont().getName(), Font.BOLD, 16));
    // Single selection gives the key handler exactly one selected row to read.
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	  // A click passes the row under the pointer to updateTable3 through mouseClickRow.
	  table.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent e) {
        mouseClickRow(e, sourcesTable);
      }
    });

    TableColumnModel tcm = table.getColumnModel();
    MultiLineHeaderRenderer mlhr = new MultiLineHeaderRenderer();
    // Only columns 1 and 2 ("Line\nName" and "Point\nNumber") have line breaks, so only they get
    // the multi-line renderer, and both share one renderer instance.
    for (int i = 1; i <= 2; i++) {
      TableColumn tc = tcm.getColumn(i);
      tc = tcm.getColumn(i);
      tc.setHeaderRenderer(mlhr);
    }
        
    JScrollPane scrollPane = new JScrollPane(table, 
                                             JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
                                             JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS
    );

    return scrollPane;
  }

  /**
   * Lists receivers 0 to nr-1 of inputFile.shot, so the shot must be set before this runs, as
   * displayTables does.
   */
  private JScrollPane getTabel3() {
    String[] names = {
      "Group\nNumber", 
      "Receiver X", 
      "Receiver Y", 
      "Receiver Z"
    };
    String[][] object = new String[inputFile.shot.nr][4];
    for (int i = 0; i < inputFile.shot.nr; i++) {
      int j = 0;
      object[i][j++] = String.valueOf(inputFile.shot.receivers[i].id);
      object[i][j++] = String.valueOf(inputFile.shot.receivers[i].x);
      object[i][j++] = String.valueOf(inputFile.shot.receivers[i].y);
      object[i][j++] = String.valueOf(inputFile.shot.receivers[i].z);
    }
    MyTableModel tableModel = new MyTableModel(names, object);

    JTable table = new JTable(tableModel);
    receiversTable = table;
    table.getColumnModel().getColumn(0).setPreferredWidth(100);
    table.getColumnModel().getColumn(1).setPreferredWidth(140);
    table.getColumnModel().getColumn(2).setPreferredWidth(140);
    table.getColumnModel().getColumn(3).setPreferredWidth(120);
    table.setRowHeight(24);
    table.setFont(new Font(getFont().getName(), Font.PLAIN, 14));
    table.getTableHeader().setPreferredSize(new Dimension(table.getTableHeader().getWidth(), 44));
    table.getTableHeader().setFont(new Font(getFont().getName(), Font.BOLD, 16));
    table.setRowSelectionAllowed(false);
    table.setCellSelectionEnabled(false);
    
    TableColumnModel tcm = table.getColumnModel();
    MultiLineHeaderRenderer mlhr = new MultiLineHeaderRenderer();
    // Only column 0, "Group\nNumber", has a line break.
    for (int i = 0; i <= 0; i++) {
      TableColumn tc = tcm.getColumn(i);
      tc = tcm.getColumn(i);
      tc.setHeaderRenderer(mlhr);
    }
        
    JScrollPane scrollPane = new JScrollPane(table, 
                                             JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
                                             JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED
    );

    return scrollPane;
  }

  /**
   * Reuses the receivers table's model. The first rows are overwritten, missing rows are added and
   * surplus rows are removed. With 5 rows shown and a new shot of nr 3, rows 0 to 2 are
   * overwritten and rows 4 and 3 are removed; with nr 7, rows 0 to 4 are overwritten and 5 and 6
   * are added.
   */
  private void updateTable3(int row) {
    // Selecting the shot already shown does nothing. The shot itself is compared, as sources on
    // different lines can share a point number.
    if (inputFile.shot == inputFile.shotList.get(row)) { return; }

    // The old row count is taken before any row is added, so the removal loop below works only on
    // rows from the previous shot.
    int m = receiversTable.getRowCount();
    inputFile.shot = inputFile.shotList.get(row);
	  for (int i = 0; i < inputFile.shot.nr; i++) {
      int j = 0;
      if (i < m) {
        receiversTable.setValueAt(String.valueOf(inputFile.shot.receivers[i].id), i, j++);
        receiversTable.setValueAt(String.valueOf(inputFile.shot.receivers[i].x), i, j++);
        receiversTable.setValueAt(String.valueOf(inputFile.shot.receivers[i].y), i, j++);
        receiversTable.setValueAt(String.valueOf(inputFile.shot.receivers[i].z), i, j++);
      } else {
        Vector<Object> data = new Vector<Object>();
        data.add(String.valueOf(inputFile.shot.receivers[i].id));
        data.add(String.valueOf(inputFile.shot.receivers[i].x));
        data.add(String.valueOf(inputFile.shot.receivers[i].y));
        data.add(String.valueOf(inputFile.shot.receivers[i].z));
        MyTableModel model = (MyTableModel)receiversTable.getModel();
        model.addRow(data);
      }
    }

    // Rows are removed from the end, so removing one does not shift the rows still to be removed.
    for (int i = m - 1; i >= inputFile.shot.nr; i--) {
      MyTableModel model = (MyTableModel)receiversTable.getModel();
      model.removeRow(i);
    }
  
    // The label counts sources from one, like the sources table's Index column.
    receiversLabel.setText("The Receivers of Source Index " + (row + 1));
    receiversLabel.invalidate();
    receiversLabel.validate();
    receiversLabel.repaint();
    receiversTable.invalidate();
    receiversTable.validate();
    receiversTable.repaint();
  }

  /**
   * Read-only model used by all three tables. The two-argument constructor hands data first and
   * names second to DefaultTableModel, and the one-argument constructor starts with no rows;
   * addRow and removeRow are used by updateTable3.
   */
  private class MyTableModel extends DefaultTableModel {
    public MyTableModel(Object[] name) {
      super(name, 0);
    }

    public MyTableModel(Object[] name, Object[][] data) {
      super(data, name);
    }
    public boolean isCellEditable(int r, int c) {
      return false;
    }
  }

  /**
   * Maps a mouse press on the given header to a column index and prints that index to standard
   * error.
   */
  private class HeaderListener extends MouseAdapter {
    JTableHeader header;
    HeaderListener(JTableHeader header) {
      this.header = header;
    }
    public void mousePressed(MouseEvent e) {
      int column = header.columnAtPoint(e.getPoint());
      System.err.println(column);
    }
  }

  /**
   * Only the row under the pointer is used to choose the shot whose receivers are shown.
   */
  private void mouseClickRow(MouseEvent me, JTable table) {
    Point p = me.getPoint();     
    int row = table.rowAtPoint(p);
    int col = table.columnAtPoint(p);
    updateTable3(row);
  }    

  /**
   * Acts on key release, after the table has already moved its selection, so the selected row is
   * the source just reached.
   */
  private void tableKeyReleased(KeyEvent evt) {
    int key = evt.getKeyCode();
    if (key == KeyEvent.VK_UP || key == KeyEvent.VK_DOWN || 
        key == KeyEvent.VK_PAGE_DOWN || key == KeyEvent.VK_PAGE_UP) {
      int row = sourcesTable.getSelectedRow();
      int col = sourcesTable.getSelectedColumn();
      updateTable3(row);
    }
  }

  /**
   * Draws a header cell as a column of centred bold labels, one per line of the header name split
   * on "\n", so "Line\nName" becomes "Line" above "Name". Each call clears and rebuilds the same
   * panel, which is why one instance can serve several columns. The look-and-feel border keeps
   * these cells matching the default header cells.
   */
  private class MultiLineHeaderRenderer extends JPanel implements TableCellRenderer {
    public Component getTableCellRendererComponent(final JTable table,
						   final Object value,
						   final boolean isSelected,
						   final boolean hasFocus,
						   final int row, final int column) {
      removeAll();
      // The header value is cast to String, so every column given this renderer needs a String
      // name.
      final String[] header = ((String)value).split("\n");
      setLayout(new GridLayout(header.length, 1));
      for (final String s : header) {
	      final JLabel l = new JLabel(s, SwingConstants.CENTER);
	      l.setFont(new Font(getFont().getName(), Font.BOLD, 16));
        add(l);
      }
      LookAndFeel.installBorder(this, "TableHeader.cellBorder");
      return this;
    }
  }
}
