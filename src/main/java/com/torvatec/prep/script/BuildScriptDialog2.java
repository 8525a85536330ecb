/*
 * Builds one bash run script per selected parameter file for a module, working inside its own
 * dialog. Par files come from a file chooser or a saved parameter file. They are read into
 * ScriptEntry objects kept in parFileList, listed in a JList, and shown line by line in a
 * parameter panel when selected. The index and lock fields coordinate refreshes: lock stops the
 * selection listener while the list is rebuilt in code, and index records which row the panel last
 * showed. Apply checks the inputs, saves the settings, counts lines in the machine file, then
 * writes the scripts on a background thread and re-enables Apply when that thread ends.
 */
package com.torvatec.prep.script;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.SpringUtilities;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.MachineDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

/**
 * Each instance creates, fills and shows one dialog from its constructor; all later work is driven
 * by that dialog's menu, buttons and list listeners.
 */
public class BuildScriptDialog2
{
  /**
   * The dialog this object builds, not its owner; it anchors every message box and file chooser
   * and is disposed by close().
   */
  private JDialog  _parent = null;
  private JLabel   parameterLabel = null;
  private JPanel   parameterPanel = null;
  private JList    _algList = null;
  /**
   * Backing store for the JList; every change to it is followed by setListData so the displayed
   * rows and this list keep the same order.
   */
  private ArrayList<ScriptEntry> parFileList = null;
  private String  moduleName;
  /**
   * Pieces of the run command: [0] comes before the core count, [1] comes between the count and
   * the quoted project path, and [2] is the ending every par file name must have.
   */
  private String  []mpiCommands;
  private String  parFileEnd;
  private JTextField  _cpuspn = null;
  private FilePanel _scriptFilePanel = null;
  private StatusBar sbar;
  /**
   * Row last shown in the parameter panel; code sets it to the list size, which no selected row
   * can equal, to force updatePanel to redraw.
   */
  private int       index;
  /**
   * True while the list is changed in code, so the selection listener does not redraw the panel
   * halfway through.
   */
  private boolean   lock;
  private JButton   applyBtn;

  public BuildScriptDialog2(JDialog frame, String projectName, String moduleName,
                            String []mpiCommands)
  {
    JDialog f;
    f = new JDialog(frame, moduleName +" - Standalone Script");
    // The menu bar can be built before init because the _al listener is a field initializer and
    // already exists when the constructor body runs.
    f.setJMenuBar(createMenuBar());
    f.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    // init needs mpiCommands to hold at least three entries, since it reads element 2.
    init(f, projectName,  moduleName, mpiCommands);
    f.setSize(1000,800);
    WindowUtil.show(frame, f);
  }

  public BuildScriptDialog2(Frame frame, String projectName, String moduleName,
                            String []mpiCommands)
  {
    JDialog f;
    f = new JDialog(frame, moduleName +" - Standalone Script");
    f.setJMenuBar(createMenuBar());
    f.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    init(f, projectName, moduleName, mpiCommands);
    f.setSize(1000,800);
    WindowUtil.show(frame, f);
  }

  /**
   * Layout must be built before the projectName branch, because that branch writes into
   * _scriptFilePanel, which createCenter creates.
   */
  private void init(JDialog f, String projectName, String moduleName,
                    String []mpiCommands)
  {
    _parent = f;
    this.moduleName = moduleName;
    this.mpiCommands = mpiCommands;
    // Kept separately because checkFiles, the import filter and saveScript all compare file names
    // against this ending.
    parFileEnd = mpiCommands[2];

    Container ct = f.getContentPane();
    ct.setLayout(new BorderLayout());
    JPanel center = createCenter();
    sbar = new StatusBar();

    ct.add(center, "Center");
    ct.add(sbar, "South");

    f.addWindowListener(new WindowAdapter(){
      public void windowClosing(WindowEvent e)
        { e.getWindow().dispose(); }});

    parFileList = new ArrayList<ScriptEntry>();
    // Without a project name the script file field stays empty, and Apply will refuse to run until
    // the user fills it.
    if ( projectName != null )
    {
      String name = FileNameManager.getFileName(projectName, 
                                              "_" +moduleName+ "_script.sh");
      // Proposes a default master script name built from the project name and a
      // "_<module>_script.sh" ending.
      _scriptFilePanel.setFileName(name);
    }
  }

  private JMenuBar createMenuBar()
  {
    JMenuBar mnb = new JMenuBar();
    JMenu mn;
    JMenuItem mit;

    mn = new JMenu("File");
    mnb.add(mn);

    mit = new JMenuItem("Import Par Files");
    mit.addActionListener(_al);
    mit.setActionCommand("par");
    mn.add(mit);

    mn.addSeparator();

    mit = new JMenuItem("Load Parameters");
    mit.addActionListener(_al);
    mit.setActionCommand("load");
    mn.add(mit);

    mit = new JMenuItem("Save Parameters");
    mit.addActionListener(_al);
    mit.setActionCommand("svas");
    mn.add(mit);

    mn.addSeparator();

    mit = new JMenuItem("Close");
    mit.addActionListener(_al);
    mit.setActionCommand("cancel");
    mn.add(mit);

    return mnb;
  }

  /**
   * Builds the split pane above a three-row bottom area: nodes and cores, master script file, and
   * Apply/Close buttons.
   */
  private JPanel createCenter()
  {
    JPanel pn;

    pn = new JPanel();
    pn.setLayout(new BorderLayout());

    JSplitPane center = createSplitP();
    pn.add(center, "Center");

    JPanel sorth = new JPanel();
    sorth.setLayout(new FlowLayout(FlowLayout.LEFT));
  
    JButton bt;
    bt = new JButton("Select Nodes");
    bt.setActionCommand("snode");
    // A 1000 ms threshold makes repeated clicks within one second count as one action, so a double
    // click does not open two dialogs or start two runs.
    bt.setMultiClickThreshhold(1000);
    bt.addActionListener(_al);
    sorth.add(bt);

    sorth.add(Box.createRigidArea(new Dimension(100,10)));
    {
      sorth.add(new JLabel("Cores per Node "));

      // Cores per node starts at 2; apply() later parses this text and rejects anything that is
      // not a positive integer.
      _cpuspn = new JTextField("2");
      _cpuspn.setColumns(6);
      sorth.add(_cpuspn);
    }

    _scriptFilePanel = new FilePanel ( "The Master Script File Name",
                                       "The Master Script File Name",
                                       FileDialog.SAVE, true,
                                       "*_script.sh");
    _scriptFilePanel.setColumns(38);

    JPanel okp = new JPanel();
    applyBtn = new JButton("Apply");
    applyBtn.setActionCommand("ok");
    applyBtn.setMultiClickThreshhold(1000);
    applyBtn.addActionListener(_al);
    okp.add(applyBtn);
    bt = new JButton("Close");
    bt.setActionCommand("cancel");
    bt.setMultiClickThreshhold(1000);
    bt.addActionListener(_al);
    okp.add(bt);

    JPanel all;
    all = new JPanel(new SpringLayout());
    all.add(sorth);
    all.add(_scriptFilePanel);
    all.add(okp);
    // Lays the three bottom rows out as a 3-by-1 grid with 5-pixel padding and gaps.
    SpringUtilities.makeCompactGrid(all, 3, 1, 5,5, 5,5);

    pn.add(all, "South");

    return pn;
  }

  /**
   * Left side lists the par files with a Remove button; right side shows the selected file's full
   * path above its lines in a scrolling panel.
   */
  private JSplitPane createSplitP()
  {
    JPanel pB = new JPanel();
    pB.setBorder(new TitledBorder(new EtchedBorder(),
                                  "Par Files"));
    pB.setLayout(new BorderLayout());
    pB.add(algorithmList(), "Center");

    Dimension dimension;
    dimension = new Dimension(80,25);

    JButton bt;
    JPanel panel;
    bt = new JButton("Remove");
    bt.setActionCommand("remove");
    bt.setPreferredSize(dimension);
    bt.setMaximumSize(dimension);
    bt.setMultiClickThreshhold(400);
    bt.addActionListener(_al);

    panel = new JPanel();
    panel.add(bt);
    pB.add(panel, "South");

    parameterLabel = new JLabel(" ");

    panel = new JPanel();
    panel.setLayout(new BorderLayout());

    JScrollPane sC;
    parameterPanel = new JPanel();
    parameterPanel.setBorder(new TitledBorder(new EtchedBorder(),
                                  "Parameters"));
    parameterPanel.setLayout(new BoxLayout(parameterPanel,
                                                 BoxLayout.Y_AXIS));
    sC = (new JScrollPane (parameterPanel,
              JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
              JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));
    panel.add(parameterLabel, "North");
    panel.add(sC, "Center");

    JSplitPane spright = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                        true,
                                        pB, panel);
    spright.setDividerLocation(0.4);
    return spright;
  }

  private JScrollPane algorithmList()
  {
    JList jlst;
    jlst = new JList();
    // Multiple selection lets Remove delete several rows at once, while the parameter panel shows
    // only the first selected row.
    jlst.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    jlst.addMouseListener(_mouseAction);
    JScrollPane jsp;
    jsp = new JScrollPane(jlst,
              JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
              JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    jlst.addListSelectionListener(new ListSelectionListener() {
    public void valueChanged(ListSelectionEvent event)
    {
      // Selection changes made in code run under lock and refresh the panel themselves, so only
      // user-driven changes reach updatePanel here.
      if ( ! lock )  updatePanel();
    }});

    _algList = jlst;
    return jsp;
  }

  /**
   * Imported files are appended to the current list; loading a parameter file instead replaces it.
   */
  private void psAction()
  {
    File files [] = getFiles(moduleName +" Par File(s)", parFileEnd);
    if( files != null )  readParData(files);
  }

  /**
   * Replaces the whole list with the given files, then hands off to the array version, which does
   * the reading and refresh.
   */
  private void readParData(ArrayList<File> list)
  {
    lock = true;
    parFileList.clear();
    _algList.removeAll();

    int size = list.size();
    File files [] = new File[size];
    for ( int i=0; i<size; i++ ) files[i] = list.get(i);
    readParData(files);
  }

  /**
   * Reads each file into a ScriptEntry, reporting progress, then reselects the previous row or the
   * first row and forces a redraw.
   */
  private void readParData(File [] files)
  {
    lock = true;
    // Saves the current selection so it can be restored after setListData resets the JList.
    index = _algList.getSelectedIndex();

    int n = files.length;
    for( int i=0; i<n; i++ )
    {
      sbar.setText("Par file:  "+(1+i)+" / " +n);
      sbar.setProgressValue((float)(i+1)/n);
      String fname = files[i].getAbsolutePath();
      // Only names ending in ".par" are read; other files are skipped silently, and unreadable
      // ones are skipped after a warning from loadPar.
      if( fname.endsWith(".par") )
      {
          ScriptEntry se 
              = loadPar(fname);
          if( se != null ) parFileList.add(se);
      }
    }

    _algList.setListData(parFileList.toArray());
    // With no previous selection the first row is chosen, so the panel shows something right after
    // an import.
    if ( index < 0 )  
      _algList.setSelectedIndex(0);
    else
      _algList.setSelectedIndex(index);

    sbar.setText(" ");
    sbar.setProgressValue(0);
    // forces updatePanel to refresh the parameter view
    index = parFileList.size();
    updatePanel();
    lock = false;
  }

  /**
   * Returns the chosen files, or null if the chooser is cancelled; it starts in the last used
   * directory and otherwise in the working directory.
   */
  private File [] getFiles(String name, String filter)
  {
    JFileChooser chooser = new JFileChooser();
    if ( TomoFileDialog.directory == null )
    {
      File file = new File(System.getProperty("user.dir"));
      chooser.setCurrentDirectory(file);
    }
    else
    {
      File file = new File(TomoFileDialog.directory);
      chooser.setCurrentDirectory(file);
    }

    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    chooser.setMultiSelectionEnabled(true);
    chooser.setDialogTitle("Load File(s)");
    chooser.setFileFilter(new MyFileFilter(name, filter));
    int retval = chooser.showOpenDialog(_parent);

    if( retval != JFileChooser.APPROVE_OPTION )  return(null);

    // Stores the chosen directory in the shared static field so the next chooser, here or
    // elsewhere, opens there too.
    TomoFileDialog.directory 
       = chooser.getCurrentDirectory().getAbsolutePath();

    TomoFileDialog fileDialog = new TomoFileDialog();
    fileDialog.saveRecentFile(TomoFileDialog.directory);

    File [] files = chooser.getSelectedFiles();
    return(files);
  }

  /**
   * Filters the chooser by name ending; a null pattern accepts every file.
   */
  private class MyFileFilter extends FileFilter
  {
    private String description;
    private String pattern;

    public MyFileFilter(String description, String pattern)
    {
      this.description = description;
      this.pattern = pattern;
    }

    public boolean accept(File file)
    {
      if( file.isFile() )
      {
        String file_path = file.getAbsolutePath();
        if( pattern == null )   return(true);
        if( file_path.endsWith(pattern) )   return(true);
        else      return(false);
      }
      // Directories always pass so the user can still browse into folders.
      return(true);
    }

    public String getDescription()
    {
      return(description);
    }
  }

  /**
   * Returns the file's trimmed, non-empty lines with its path, or null after a warning if reading
   * fails; the finally block closes the reader in both cases.
   */
  private ScriptEntry loadPar(String fileName)
  {
    ArrayList<String> list = new ArrayList<String>();
    BufferedReader reader = null;
    try
    {
      reader =
            new BufferedReader(new FileReader(fileName));

      String line = null;
      while ( (line = reader.readLine()) != null )
      {
        line = line.trim();
        if( line.length() > 0 ) list.add(line);
      }
    }
    catch ( Exception e )
    {
      JOptionPane.showMessageDialog(_parent,
            "Error to read par file:\n"+fileName+"\n"
           +e.getMessage(),
            "Error", JOptionPane.WARNING_MESSAGE);
      return(null);
    }
    finally
    {
      try { if( reader != null ) reader.close(); } catch ( Exception e ) {}
    }
    
    ScriptEntry entry = new ScriptEntry(fileName, list);
    return(entry);
  }

  /**
   * A click refreshes the panel under lock; if the row already shown is clicked again, updatePanel
   * only updates the status bar.
   */
  private MouseListener _mouseAction = new MouseAdapter() {
    public void mousePressed(MouseEvent e)
    {
      lock = true;
      updatePanel();
      lock = false;
    }
    public void mouseEntered(MouseEvent e)
      { _parent.requestFocus(); }
  };

  /**
   * Shows the 1-based row number in the status bar, then rebuilds the panel with one label per
   * stored line unless that row is already shown.
   */
  private void updatePanel()
  {
    int k = _algList.getSelectedIndex();
    if( k>=0 )  sbar.setText(" Row = " +(1+k));
    else sbar.setText("   ");
    if( index == k )  return;

    index = k;
    parameterLabel.setText("  ");
    parameterPanel.removeAll();

    // With several rows selected this returns the lowest one, and with none it is null and the
    // panel is left empty.
    ScriptEntry ap = (ScriptEntry)_algList.getSelectedValue();
    if( ap == null )
    {
      parameterPanel.revalidate();
      parameterPanel.updateUI();
      return;
    }

    parameterLabel.setText(ap.fileName);

    for( int i=0; i<ap.contents.size();  i++ )
      parameterPanel.add(new JLabel(ap.contents.get(i)));

    parameterPanel.revalidate();
    parameterPanel.updateUI();
  }

  /**
   * Deletes every selected row, then selects the row that was shown, or the new last row if that
   * row is gone.
   */
  private void remove()
  {
   int ids [] = _algList.getSelectedIndices();
   if ( ids.length == 0 ) return;
   lock = true;

   // getSelectedIndices returns indices in ascending order, so deleting from the end keeps the
   // earlier indices valid; for selections 1 and 3, row 3 is removed before row 1.
   for ( int i=ids.length-1; i>=0; i-- )   parFileList.remove(ids[i]);
   _algList.setListData(parFileList.toArray());

   // Example: with 5 rows, index 4 shown and rows 3 and 4 removed, 3 rows remain and index drops
   // to 2; if none remain it becomes -1 and nothing is selected.
   if ( index >= parFileList.size() )  index = parFileList.size()-1;
   if ( index >= 0 )   _algList.setSelectedIndex(index);

   // forces updatePanel to refresh the parameter view
   index = parFileList.size();
   updatePanel();
   lock = false;
  }

  /**
   * Routes menu and button commands; "ok" builds the scripts, while "svas" runs the same checks
   * but only saves the parameters to a file the user picks.
   */
  private ActionListener _al = new ActionListener()
  {
  public void actionPerformed(ActionEvent e)
  {
   String cmd = e.getActionCommand();

   if ( cmd.equals("par") )
   {
    psAction();
   }
   else if ( cmd.equals("ok") )  apply(true);

   else if ( cmd.equals("cancel") )  close();
   else if ( cmd.equals("svas") )    apply(false);
   else if ( cmd.equals("load") )    load();
   else if ( cmd.equals("remove") )  remove();
   else if ( cmd.equals("snode") )   selectNode();
  }};

  /**
   * Opens the node editor on the machine file named by FileNameManager.
   */
  private void selectNode()
  {
    Dialog dl=new MachineDialog(JOptionPane.getFrameForComponent(_parent),
                              FileNameManager.MachineFile);
    WindowUtil.show(_parent, dl);
  }

  /**
   * Returns null when the list is fit to run, otherwise a message naming the 1-based row(s) at
   * fault.
   */
  private String checkFiles()
  {
    int size = parFileList.size();
    if ( size == 0 )  return("No par file");
    for ( int i=0; i<size; i++ )
    {
       ScriptEntry se1 = parFileList.get(i);
       if( ! se1.fileName.endsWith(parFileEnd) )
         return("Wrong file at rows of "+(i+1)+"\n"
               +"The filename must be ended with "+parFileEnd);
       // Pairs are compared ignoring case, so "A.par" and "a.par" at rows 2 and 5 give "Duplicate
       // file at rows of 2 and 5".
       for ( int j=i+1; j<size; j++ )
       {
         ScriptEntry se2 = parFileList.get(j);
         if( se1.fileName.compareToIgnoreCase(se2.fileName) == 0 )
           return("Duplicate file at rows of "+(i+1) +" and "+(j+1)
                  +"\n"+se1.fileName);
       }
    }
    return(null);
  }

  /**
   * One par file: its full path and its trimmed, non-empty lines.
   */
  private class ScriptEntry
  {
    String fileName;
    ArrayList<String> contents;
    public ScriptEntry(String fileName,
                  ArrayList<String>contents)
    {
      this.fileName = fileName;
      this.contents = contents;
    }

    /**
     * The base name is both the text shown in the list and the name that saveScript uses for the
     * run script.
     */
    public String toString()
    {
      return(new File(fileName).getName());
    }
  }

  /**
   * Reads a file written by save(): "name = value" header lines up to "$PAR File", then paths up
   * to "&PAR File", which replace the current list.
   */
  private void load()
  {
    TomoFileDialog fileDialog
        = new TomoFileDialog(_parent, "Load File", FileDialog.LOAD,
                                  "*" + "_BuildScript.parm");
    String fileName = fileDialog.getFileName();
    if( fileName == null)   return;

    BufferedReader reader = null;
    try
    {
      reader =
              new BufferedReader(new FileReader(fileName));

      String line=null;
      while ( (line = reader.readLine()) != null )
      {
        line = line.trim();
        if( line.startsWith("$PAR File") )  break;
        StringTokenizer tokenizer = new StringTokenizer(line, "=");
        // A header line without "=" or without a value makes nextToken throw; the catch below
        // reports it as a read error.
        String name = tokenizer.nextToken().trim();
        String data = tokenizer.nextToken().trim();

        if( name.equalsIgnoreCase("Module Name") )
        {
          // The module name must match exactly, including case; a mismatch stops the load before
          // any par file is read, and the finally block still closes the reader.
          if( data.compareTo(moduleName) != 0 )
          {
            JOptionPane.showMessageDialog(_parent,
                    "Wrong file:  It is "+data+" parameter file",
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
            return;
          }
        }
        else if( name.equalsIgnoreCase("Cores Per Node") )
          _cpuspn.setText(data);
        else if( name.equalsIgnoreCase("The Master Script File Name") )
          _scriptFilePanel.setFileName(data);
      }
      // END for while

      ArrayList<File> list = new ArrayList<File>();
      while ( (line = reader.readLine()) != null )
      {
        line = line.trim();
        if( line.startsWith("&PAR File") ) break;
        // Only lines ending in ".par" become files; the saved par file count is not checked
        // against them.
        if( line.endsWith(".par"))
          list.add( new File(line));
      }
      if( list.size() == 0 )
      {
          JOptionPane.showMessageDialog(_parent,
                                        "No par file", "Error",
                                        JOptionPane.ERROR_MESSAGE);
          return;
      }
      readParData(list);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      JOptionPane.showMessageDialog(_parent,
                                    "Error to read file: "+e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
    }
    finally
    {
      try { if( reader != null ) reader.close(); } catch ( Exception e ) {}
    }
  }

  /**
   * A null fileName asks the user for a target; the written layout is the one load() expects, with
   * the par file paths between the two markers.
   */
  private void save(String fileName, int ncpu, String outFileName)
  {
    if( fileName == null )
    {
        TomoFileDialog fileDialog
            = new TomoFileDialog(_parent, "Save File", FileDialog.SAVE,
                                         "*" + "_BuildScript.parm");
        fileName = fileDialog.getFileName();
        if( fileName == null)   return;
    }

    try
    {
      FileOutputStream stream = new FileOutputStream(fileName);
      PrintWriter writer = new PrintWriter(stream);

      writer.println("Module Name = " +moduleName);
      writer.println("Cores Per Node = " +ncpu); 
      writer.println("The Master Script File Name = " +outFileName);
      writer.println("Number of Par Files = " +parFileList.size());
      writer.println("$PAR File");

      for( int i=0; i<parFileList.size();  i++ )
      {
        ScriptEntry se = parFileList.get(i);
        writer.println(se.fileName);
      }

      writer.println("&PAR File");
      writer.flush();
      writer.close();
      stream.close();
    }
    catch (Exception e)
    {
      JOptionPane.showMessageDialog(_parent,
                                    "Error to save inputed data: "+e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Disposing the dialog ends this window; any script thread already started keeps running.
   */
  private void close()
  {
    _parent.dispose();
    _parent.setVisible(false);
  }

  /**
   * Checks the par files, core count and script name in that order, stopping at the first failure;
   * isApply false only saves parameters, true also writes the scripts.
   */
  private void apply(boolean isApply)
  {
    String err = checkFiles();
    if( err != null )
    {
      JOptionPane.showMessageDialog(_parent, err, "Warning",
                                    JOptionPane.WARNING_MESSAGE);
      return;
    }

    int ncpu = 0;
    try
    {
      // Both parse errors and zero or negative values land in the catch, so the warning shows
      // either the parse message or "<= 0".
      ncpu = Integer.parseInt(_cpuspn.getText());
      if( ncpu <= 0 ) throw new Exception("<= 0");
    }
    catch ( Exception e )
    {
      JOptionPane.showMessageDialog(_parent,
                                    "Cores per Node is not valid: "
                                         +e.getMessage(),
                                    "Warning",
                                    JOptionPane.WARNING_MESSAGE);
      return;
    }

    String outFileName = _scriptFilePanel.getFileName();
    if( outFileName == null )
    {
      JOptionPane.showMessageDialog(_parent,
                                    "The Master Script File Name is empty",
                                    "Warning",
                                    JOptionPane.WARNING_MESSAGE);
      return;
    }
    // The ".sh" ending is required because runTask cuts the last three characters off to get the
    // base name for each run script.
    if( ! outFileName.endsWith(".sh") )
    {
      JOptionPane.showMessageDialog(_parent,
                                    "The Master Script File Name is not valid",
                                    "Warning",
                                    JOptionPane.WARNING_MESSAGE);
      return;
    }

    if( isApply == false )
    {
      save(null, ncpu, outFileName);   
      return;
    }

    // On Apply the parameters are saved automatically under a name derived from the master script,
    // without asking.
    String parameterFile = FileNameManager.getFileName(outFileName, 
                                                       "_BuildScript.parm");
    save(parameterFile, ncpu, outFileName);   

    int count =0;
    String machines = null;
    try
    {
      String homedir = System.getProperty("user.home");
      machines = homedir +"/.torvatec/thrustline/machines.txt";
      FileReader fr = new FileReader(machines);
      BufferedReader br = new BufferedReader(fr);
      while( br.readLine() != null )  count++;
      br.close();
      fr.close();
    }
    catch ( Exception e )
    {
      JOptionPane.showMessageDialog(_parent,
             "Error to read machine file: " +machines
               +"\n" +e.getMessage(),
             "Warning",
             JOptionPane.WARNING_MESSAGE);
      return;
    }

    // Apply stays disabled until runTask ends, either through finished() or its error branch.
    applyBtn.setEnabled(false);
    final int ncpu2 = count*ncpu;
    // The thread works on a copy, so later edits of the list do not affect this run.
    final ArrayList<ScriptEntry> runList = new ArrayList<ScriptEntry>(parFileList);
    new Thread() {
      public void run()
      { runTask(ncpu2, outFileName, runList); }
    }.start();
  }

  private void runTask(int numberCPUs, String masterFileName,
                       ArrayList<ScriptEntry> runList)
  {
    int size = runList.size();
    String format = null;

    // Pads the run number to the width of the file count: with 25 files "%02d" turns 3 into "03",
    // and counts of 10000 or more use six digits.
    if( size < 10 )          format= "%d";
    else if( size < 100 )    format= "%02d";
    else if( size < 1000 )   format= "%03d";
    else if( size < 10000 )  format= "%04d";
    else                     format= "%06d";

    // This strips only the ".sh" suffix, e.g. "/w/run_script.sh" becomes "/w/run_script".
    masterFileName = masterFileName.substring(0, masterFileName.length()-3);
    try
    {
      // Scripts are written in list order and numbered from 1; if one fails, those already written
      // remain on disk.
      for( int i=0; i<size; i++ )
      {
          sbar.setText("Script file:  "+(1+i)+" / " +size);
          sbar.setProgressValue((float)(i+1)/size);
          ScriptEntry se = runList.get(i);
          saveScript(masterFileName, se.fileName,
                     se.toString(), 
                     numberCPUs, format, i+1);
      }
    }
    catch ( Exception e )
    {
      e.printStackTrace();
      JOptionPane.showMessageDialog(_parent,
                                "Error to create a script file: " +e.getMessage(),
                                "Error",
                                JOptionPane.ERROR_MESSAGE);
      applyBtn.setEnabled(true);
      return;
    }
    sbar.setText(" ");
    sbar.setProgressValue(0);
    finished();
  }

  /**
   * Example: master "/w/run_script", format "%02d", index 3 and parName "a.par" give run script
   * "/w/run_script_03_a.sh" and log "/w/run_script_03_a.log".
   */
  private void saveScript(String masterFileName, String parFileName,
                          String parName,
                          int numberCPUs, String format, int index)
    throws Exception
  {
    String runScriptStr = masterFileName +"_"
                          + String.format(format, index) +"_"
                          + parName.replace(".par", ".sh");

    // The project path is the par file path with its required ending replaced by ".prj"; the run
    // command is given this project file.
    String projectName = parFileName.replace(parFileEnd, ".prj");
    String logFile = runScriptStr.replaceAll("\\.sh$", ".log");
    // Builds the run line from the two command pieces around the total core count, sending both
    // stdout and stderr to the log file.
    String migStr = mpiCommands[0] + numberCPUs
                    +mpiCommands[1] + "\"" + projectName + "\""
                    +" > \"" +logFile +"\" 2>&1";

    FileOutputStream scriptStream;
    PrintWriter scriptWriter;
    scriptStream = new FileOutputStream(runScriptStr);
    scriptWriter = new PrintWriter(scriptStream);
    scriptWriter.println("#!/bin/bash ");
    scriptWriter.println("  ");
    scriptWriter.println("echo ");
    scriptWriter.println("echo ");
    scriptWriter.println("echo \"Parameter File=" +parFileName+"\"");
    scriptWriter.println("echo \"Log File=" +logFile+"\"");
    scriptWriter.println(migStr);
    scriptWriter.println("echo ");
    scriptWriter.println("echo ");
    scriptWriter.flush();

    scriptStream.flush();
    scriptWriter.close();
    scriptStream.close();

    // On other systems the script is made executable with chmod 755 in a child process; this
    // method does not wait for it to finish.
    if( FileNameManager.osName != "window" )
    {
      String[] cmdStr = { "chmod", "755", runScriptStr };
      Runtime.getRuntime().exec(cmdStr);
    } 
  }

  /**
   * Called at the end of a successful run to re-enable Apply and report completion.
   */
  public void finished()
  {
    applyBtn.setEnabled(true);
    JOptionPane.showMessageDialog(_parent,
                      "Build "+ moduleName +" Script has been completed",
                      "Info",
                      JOptionPane.INFORMATION_MESSAGE);
  }
}
