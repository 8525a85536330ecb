/*
 * Shows a dialog for editing a SEGY trace header map: where each trace header holds the source X
 * coordinate, the model top Z0, the elevation scaler and the coordinate scaler, each with a byte
 * code, and whether Z0 is an elevation or a depth. The constructor builds the widgets and then
 * fills them from the given map file, or from a default map when no name is given. Edits reach the
 * shared segyMap only when isComplete copies them back, and Apply and File|Save both call it
 * first. Apply writes the map only when it differs from the file, then passes the file name to the
 * listener.
 */
package com.torvatec.segy;

import com.torvatec.Debug;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.UIntField;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ModelSegyHeaderMapDialog extends com.torvatec.gui.util.Dialog
{
  /**
   * Parent window for the file choosers and for the trace header viewer.
   */
  private Frame frame;
  /**
   * segyMapFileName names the map file the dialog works on, where null or empty means none yet.
   * Apply replaces it with the name it saved to and reports that name.
   */
  private String segyFileName, segyMapFileName;
  /**
   * Working map. The widgets change it only through isComplete, and Apply and File|Save write this
   * object, not the widgets, to disk.
   */
  private SEGYHeaderMap segyMap;
  private int type;

  private JButton viewButton;
  private ActionPanel actionPanel;
  private SEGYMapPanel segyMapPanel;

  /**
   * Holds a single listener, so addListener replaces any earlier one; it may stay null, which ok
   * checks.
   */
  private Listener listener;

  public ModelSegyHeaderMapDialog(Frame frame,
    JDialog dialog,
    String segyFileName,
    String segyMapFileName, int type)
  {
    super(frame, false);
    setTitle("SEGY Map");

    this.frame = frame;
    this.segyFileName = segyFileName;
    this.segyMapFileName = segyMapFileName;
    this.type = type;

    // init must come first because setParameters writes into segyMapPanel, which init creates.
    init();
    setParameters();
  }

  public void addListener(Listener listener)
  {
    this.listener = listener;
  }

  /**
   * Loads the map named by segyMapFileName, or a default map when the name is null, and shows it
   * in the panel only; segyMap is left untouched. Any exception is dropped, so the panel keeps the
   * default values that init gave it.
   */
  private void setParameters()
  {
    try
    {
      com.torvatec.segy.SEGYHeaderMap map = null;

      if(segyMapFileName == null)
        map = new com.torvatec.segy.SEGYHeaderMap();
      else
        map = new com.torvatec.segy.SEGYHeaderMap(segyMapFileName);

      segyMapPanel.setParameters(map);
    }
    catch(Exception e)
    {
    }
  }

  private void init()
  {
    Container contentPane = getContentPane();
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    contentPane.setLayout(layout);

    createMenuBar();

    int row = 0;

    viewButton = new JButton("View SEGY Trace Headers");
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = c.BOTH;
    c.anchor = c.CENTER;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(viewButton, c);
    contentPane.add(viewButton);

    ActionListener l = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        viewSEGY();
      }
    };
    viewButton.addActionListener(l);

    // Must be created before SEGYMapPanel, whose init reads this map's fields as its starting
    // values.
    segyMap = new com.torvatec.segy.SEGYHeaderMap();

    segyMapPanel = new SEGYMapPanel();
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = c.BOTH;
    c.anchor = c.CENTER;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(segyMapPanel, c);
    contentPane.add(segyMapPanel);

    actionPanel = new ActionPanel();
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1.0;
    // Zero vertical weight keeps the button row at its natural height, so extra height goes to the
    // view button and the map panel.
    c.weighty = 0.0;
    c.fill = c.HORIZONTAL;
    c.anchor = c.CENTER;
    c.insets = new Insets(30, 10, 10, 10);
    layout.setConstraints(actionPanel, c);
    contentPane.add(actionPanel);

    l = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        ok();
      }
    };
    actionPanel.getSaveAsButton().addActionListener(l);

    l = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        cancel();
      }
    };
    actionPanel.getCancelButton().addActionListener(l);
  }

  private void ok()
  {
    // Besides checking input, isComplete copies the widget values into segyMap, so the comparison
    // and save below see the edits.
    if(!isComplete())
    {
      String msg = "Input is incomplete.";
      JOptionPane.showMessageDialog(this, msg, "Error",
        JOptionPane.ERROR_MESSAGE);
      return;
    }

    com.torvatec.segy.SEGYHeaderMap map = null;

    // Rebuilds the reference map from the file (or a default map) to tell whether anything
    // changed; if loading throws, map stays null and is passed on as is.
    try
    {
      if(segyMapFileName == null || segyMapFileName.length() == 0)
        map = new com.torvatec.segy.SEGYHeaderMap();
      else
        map = new com.torvatec.segy.SEGYHeaderMap(segyMapFileName);
    }
    catch(Exception e)
    {
    }

    // When nothing differs, no file is written and the current name, possibly null, goes straight
    // to the listener.
    if(segyMap.differences(map))
    {
      String name = segyMapFileName;
      if(segyMapFileName == null || segyMapFileName.length() == 0)
      {
        TomoFileDialog fileDialog = new TomoFileDialog(
          frame, "SEGY Map", FileDialog.SAVE, "*.map");
        name = fileDialog.getFileName();
      }

      // A null name from the chooser ends Apply with nothing saved, no listener call, and the
      // dialog still open.
      if(name == null) return;

      try
      {
        segyMap.saveHeaderMap(name);
      }
      catch(Exception e)
      {
        JOptionPane.showMessageDialog(this, "Could not save SEGY map file " + name + ".",
          "Error", JOptionPane.ERROR_MESSAGE);
        return;
      }

      // The name is adopted only after a successful save, so a failed save leaves segyMapFileName
      // as it was.
      segyMapFileName = name;
    }

    if(listener != null)
    {
      listener.setSEGYMapFileName(segyMapFileName);
    }

    // Ends through cancel(), the same handler the Cancel button calls.
    cancel();
  }

  public boolean isComplete()
  {
    return segyMapPanel.isComplete();
  }

  /**
   * Apply (held as saveAsButton) and Cancel side by side; the dialog attaches their handlers
   * through the getters.
   */
  class ActionPanel extends JPanel
  {
    private JButton cancelButton, saveAsButton;

    public ActionPanel()
    {
      init();
    }

    private void init()
    {
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      setLayout(layout);

      int col = 0;

      this.saveAsButton = new JButton("Apply");
      c.gridx = col++;
      c.gridy = 0;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = c.NONE;
      c.anchor = c.CENTER;
      c.insets = new Insets(0, 0, 0, 0);
      layout.setConstraints(saveAsButton, c);
      add(saveAsButton);

      this.cancelButton = new JButton("Cancel");
      c.gridx = col++;
      c.gridy = 0;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = c.NONE;
      c.anchor = c.WEST;
      c.insets = new Insets(0, 10, 0, 0);
      layout.setConstraints(cancelButton, c);
      add(cancelButton);
    }

    public JButton getCancelButton()
    {
      return cancelButton;
    }

    public JButton getSaveAsButton()
    {
      return saveAsButton;
    }
  }

  /**
   * Offset fields are shown one-based while segyMap stores them zero-based. For example, a stored
   * sourceX_Coordinate of 8 shows as 9, and entering 9 stores 8.
   */
  class SEGYMapPanel extends JPanel
  {
    private UIntField sXField, sXbField;
    private UIntField seField, sebField, esField,
                      esbField, csField, csbField;
    private JRadioButton reverseSourceBtn, reverseSourceBtn2;

    public SEGYMapPanel()
    {
      init();
    }

    private void init()
    {
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      setLayout(layout);

      String tmpStr = null;
      int row = 0;

      try
      {
        tmpStr = "X-coordinate Offset";
        sXField = new UIntField(tmpStr, segyMap.sourceX_Coordinate + 1, 1);
        sXbField = new UIntField("   byte ", segyMap.sourceX_Coordinate_byte, 1);

        tmpStr = "Model Top Z0";
        seField = new UIntField(tmpStr, segyMap.sourceElevation + 1, 1);
        sebField = new UIntField("   byte ", segyMap.sourceElevation_byte, 1);

        esField = new UIntField("Elevation Scaler Offset",
            segyMap.elevationScaler + 1, 1);
        esbField = new UIntField("   byte ", segyMap.elevationScaler_byte, 1);

        csField = new UIntField("Coordinate Scaler Offset",
          segyMap.coordinateScaler + 1, 1);
        csbField = new UIntField("   byte ", segyMap.coordinateScaler_byte, 1);
      }
      catch(Exception e)
      {
      }

      sXField.setColumns(5);
      seField.setColumns(5);
      esField.setColumns(5);
      csField.setColumns(5);

      sXbField.setColumns(3);
      sebField.setColumns(3);
      esbField.setColumns(3);
      csbField.setColumns(3);

      c.weightx = 1.0;
      c.weighty = 0.0;
      c.fill = c.NONE;
      c.anchor = c.EAST;

      c.gridy = row++;
      c.insets = new Insets(5, 0, 0, 0);
      layout.setConstraints(sXField, c);
      add(sXField);
      c.gridx = 1;
      c.insets = new Insets(5, 0, 0, 0);
      layout.setConstraints(sXbField, c);
      add(sXbField);

      c.gridx = 0;
      c.gridy = row++;
      c.insets = new Insets(5, 0, 0, 0);
      layout.setConstraints(seField, c);
      add(seField);
      c.gridx = 1;
      c.insets = new Insets(5, 0, 0, 0);
      layout.setConstraints(sebField, c);
      add(sebField);

      // Both radio buttons share one row in column 0: row is not advanced here, and the second
      // button's east anchor and 150-pixel left inset put it to the right of the first.
      this.reverseSourceBtn = new JRadioButton("Z0 in Elevation");
      // Selected only for -1; any value other than -1 or 1 starts with neither button selected.
      this.reverseSourceBtn.setSelected(segyMap.reverseSourceElevation == -1);
      c.anchor = c.WEST;
      c.gridx = 0;
      c.gridy = row;
      c.insets = new Insets(5, 10, 0, 0);
      layout.setConstraints(reverseSourceBtn, c);
      add(reverseSourceBtn);

      this.reverseSourceBtn2 = new JRadioButton("Z0 in Depth");
      this.reverseSourceBtn2.setSelected(segyMap.reverseSourceElevation == 1);
      c.anchor = c.EAST;
      c.gridx = 0;
      c.gridy = row++;
      c.insets = new Insets(5, 150, 0, 0);
      layout.setConstraints(reverseSourceBtn2, c);
      add(reverseSourceBtn2);

      // The group lets only one of the two Z0 choices be selected at a time.
      ButtonGroup g = new ButtonGroup();
      g.add(reverseSourceBtn);
      g.add(reverseSourceBtn2);

      c.anchor = c.EAST;
      c.gridx = 0;
      c.gridy = row++;
      // The larger top inset sets the two scaler rows apart from the coordinate rows.
      c.insets = new Insets(20, 0, 0, 0);
      layout.setConstraints(esField, c);
      add(esField);
      c.gridx = 1;
      c.insets = new Insets(20, 0, 0, 0);
      layout.setConstraints(esbField, c);
      add(esbField);

      c.gridx = 0;
      c.gridy = row++;
      c.insets = new Insets(5, 0, 0, 0);
      layout.setConstraints(csField, c);
      add(csField);
      c.gridx = 1;
      c.insets = new Insets(5, 0, 0, 0);
      layout.setConstraints(csbField, c);
      add(csbField);
    }

    /**
     * Copies each widget into segyMap, subtracting 1 from offsets and leaving byte codes
     * unchanged. If any getValue throws, the stack trace is printed and false is returned. Fields
     * assigned before the failure stay changed in segyMap.
     */
    public boolean isComplete()
    {
      int v;
      String reason;

      try
      {
        reason = "Invalid Input";

        v = sXField.getValue();
        segyMap.sourceX_Coordinate = v - 1;
        v = sXbField.getValue();
        segyMap.sourceX_Coordinate_byte = v;

        v = seField.getValue();
        segyMap.sourceElevation = v - 1;
        v = sebField.getValue();
        segyMap.sourceElevation_byte = v;

        v = esField.getValue();
        segyMap.elevationScaler = v - 1;
        v = esbField.getValue();
        segyMap.elevationScaler_byte = v;

        v = csField.getValue();
        segyMap.coordinateScaler = v - 1;
        v = csbField.getValue();
        segyMap.coordinateScaler_byte = v;

        // With neither button selected the map gets 1, the same as choosing Z0 in Depth.
        if(reverseSourceBtn.isSelected())
          segyMap.reverseSourceElevation = -1;
        else
          segyMap.reverseSourceElevation = 1;

        return true;
      }
      catch(Exception e)
      {
        Debug.printStackTrace(e);
      }

      return false;
    }

    /**
     * The parameter hides the outer segyMap field, so this fills only the widgets from the given
     * map. A null map leaves them unchanged.
     */
    private void setParameters(com.torvatec.segy.SEGYHeaderMap segyMap)
    {
      if(segyMap == null) return;

      sXField.setValue(segyMap.sourceX_Coordinate + 1);
      // Byte codes go through setUIntField with type 2, so only codes 2, 4, 5 and 6 change the
      // field.
      setUIntField(sXbField, segyMap.sourceX_Coordinate_byte, 2);

      seField.setValue(segyMap.sourceElevation + 1);
      setUIntField(sebField, segyMap.sourceElevation_byte, 2);

      esField.setValue(segyMap.elevationScaler + 1);
      setUIntField(esbField, segyMap.elevationScaler_byte, 2);

      csField.setValue(segyMap.coordinateScaler + 1);
      setUIntField(csbField, segyMap.coordinateScaler_byte, 2);

      reverseSourceBtn.setSelected(segyMap.reverseSourceElevation == -1);
      reverseSourceBtn2.setSelected(segyMap.reverseSourceElevation == 1);
    }

    /**
     * Type 1 shows data unchanged. Any other type keeps 2 and 4 as numbers, shows 5 as "4f" (5
     * minus 1) and 6 as "4F" (6 minus 2), and leaves the field unchanged for any other code.
     */
    private void setUIntField(UIntField field, int data, int type)
    {
      if(type == 1)
      {
        field.setValue(data);
      }
      else
      {
        if(data == 2 || data == 4)
          field.setValue(data);
        else if(data == 5)
        {
          data--;
          field.setValue("" + data + "f");
        }
        else if(data == 6)
        {
          data -= 2;
          field.setValue("" + data + "F");
        }
      }
    }
  }

  /**
   * Opens the trace header viewer on segyFileName so header offsets can be looked up. It warns and
   * returns when there is no file name, and a read failure shows an error.
   */
  private void viewSEGY()
  {
    if(segyFileName == null || segyFileName.length() < 1)
    {
      JOptionPane.showMessageDialog(this, "No SEGY File",
        "Warning", JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    try
    {
      // The same readerMode value must reach both SEGYData and the header frame.
      int readerMode = com.torvatec.segyheaderviewer.SEGYData.UNIFORM_TRACE_HEADER_READER;
      com.torvatec.segyheaderviewer.SEGYData segyData
        = new com.torvatec.segyheaderviewer.SEGYData(segyFileName, readerMode);
      com.torvatec.segyheaderviewer.TraceHeaderFrame.createApp(
        frame, segyFileName, segyData, readerMode);
    }
    catch(Exception e)
    {
      JOptionPane.showMessageDialog(this, "Could not read SEGY file " + segyFileName + ".",
        "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Load fills only the widgets from a chosen file; Save writes the edited map to a newly chosen
   * file.
   */
  private void createMenuBar()
  {
    JMenuBar menuBar = new JMenuBar();
    menuBar.setBorderPainted(true);

    // File
    JMenu fileMenu = new JMenu("File");
    menuBar.add(fileMenu);

    // File|Load
    JMenuItem loadItem = new JMenuItem("Load");
    fileMenu.add(loadItem);

    ActionListener l = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        loadMap();
      }
    };
    loadItem.addActionListener(l);

    // File|Save
    JMenuItem saveItem = new JMenuItem("Save");
    fileMenu.add(saveItem);

    l = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        saveMap();
      }
    };
    saveItem.addActionListener(l);

    setJMenuBar(menuBar);
  }

  /**
   * Changes only the widgets: segyMap and segyMapFileName stay as they were, so a later Apply
   * still compares against, and saves to, the original file.
   */
  private void loadMap()
  {
    TomoFileDialog fileDialog = new TomoFileDialog(
      frame, "SEGY Map", FileDialog.LOAD, "*.map");
    String fileName = fileDialog.getFileName();
    if(fileName == null || fileName.length() < 1)
    {
      return;
    }

    try
    {
      com.torvatec.segy.SEGYHeaderMap map
        = new com.torvatec.segy.SEGYHeaderMap(fileName);
      segyMapPanel.setParameters(map);
    }
    catch(Exception e)
    {
      JOptionPane.showMessageDialog(this, "Could not load SEGY map file " + fileName + ".",
        "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Unlike Apply, it always asks for a file name and saves without comparing. It doesn't change
   * segyMapFileName, call the listener or close the dialog.
   */
  private void saveMap()
  {
    if(!isComplete())
    {
      String msg = "Input is incomplete.";
      JOptionPane.showMessageDialog(this, msg, "Error",
        JOptionPane.ERROR_MESSAGE);
      return;
    }

    TomoFileDialog fileDialog = new TomoFileDialog(
      frame, "SEGY Map", FileDialog.SAVE, "*.map");
    String fileName = fileDialog.getFileName();
    if(fileName == null || fileName.length() < 1)
    {
      return;
    }

    try
    {
      segyMap.saveHeaderMap(fileName);
    }
    catch(Exception e)
    {
      JOptionPane.showMessageDialog(this, "Could not save SEGY map file " + fileName + ".",
        "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Receives the map file name that Apply ends with.
   */
  public static interface Listener
  {
    public void setSEGYMapFileName(String fileName);
  }
}
