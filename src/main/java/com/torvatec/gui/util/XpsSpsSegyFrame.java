/*
 * Shows and edits line-oriented text files with fixed-column records in a Swing frame: header
 * lines go into an editable text area, and the record lines go into a table whose columns come
 * from start/end column pairs. Opening a file sets fileStyle, then loads the index pairs from a
 * sibling "_<ext>.xml" pattern file (or the built-in defaults), then sets the column headings, and
 * only then calls TablePanel.displayData, which passes this frame to a new DataFileTable. Menu and
 * header-popup commands arrive at one string-dispatching listener or at columnTransferListener,
 * and these forward edits to the table model; saving writes the header text followed by every
 * model row. Create and import commands open further instances of this frame. A frame opened by
 * UKOOA import keeps a link to the frame that opened it, and its Apply button copies columns with
 * matching names into that frame's table.
 */
package com.torvatec.gui.util;

import com.torvatec.Debug;
import com.torvatec.util.Preferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * One class serves as the main viewer, as the window for newly created files and as the UKOOA
 * import window. It is also the GeoIODialog listener for the three create dialogs.
 */
public class  XpsSpsSegyFrame extends JFrame implements GeoIODialog.Listener{
    
    /**
     * Default serial version UID.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Style codes are stored in fileStyle, passed to DataFileTable(int) and returned by
     * checkFileType and checkTypeFromPatternFile. UKO is set only by doImportUKO.
     */
    public static final int XPS = 0;
    public static final int SPS =1;
    public static final int RPS = 2;
    public static final int UKO = 3;

    /**
     * checkFileType compares these with a case-sensitive endsWith, while the open dialogs list
     * both cases (".x;.X") and displayData tests both cases itself.
     */
    public static final String XPS_EXTENSION = ".x";
    public static final String SPS_EXTENSION = ".s";
    public static final String RPS_EXTENSION = ".r";
    public static final String UKO_EXTENSION = ".uko";
    /**
     * getPatternFileName forms "<base>_<extension in lower case>.xml", so "line.S" becomes
     * "line_s.xml", which ends with SpsPATTERN_EXTENSION and maps back to SPS.
     */
    public static final String XpsPATTERN_EXTENSION = "_x.xml";
    public static final String SpsPATTERN_EXTENSION = "_s.xml";
    public static final String RpsPATTERN_EXTENSION = "_r.xml";
    /**
     * displayData treats the first line that starts with this letter as the first data record and
     * stops copying header text there.
     */
    public static final String XpsLineHeader="X";
    public static final String SpsLineHeader="S";
    public static final String RpsLineHeader="R";
    /**
     * One heading per start/end pair in indexXps. "Line Name" appears twice, so doTransfer fills
     * both of those columns from the same source column.
     */
    static  String[] columnNamesXps={
        "Record Identification",
        "Field Tape Number",
        "Field Record Number",
        "Field Record Increment",
        "Instrument Code",
        "Line Name",
        "Point number",
        "Point Index",
        "From Channel",
        "To Channel",
        "Channel Increment",
        "Line Name",
        "From Receiver",
        "To Receiver",
        "Receiver Index"
    };
    /**
     * Fifteen start/end pairs, one per heading: 1,1 is "Record Identification", 2,7 is "Field Tape
     * Number", and the last pair, 80,80, is "Receiver Index". loadXmlPattern builds currentIndexes
     * in this same flat layout from a pattern file.
     */
    static int[] indexXps= {1,1,2,7,8,11,12,12,13,13,14,29,30,37,38,38,39,42,43,46,47,47,48,63,64,71,72,79,80,80};

    /**
     * UKOOA headings. "Water Depth Or Elevation" is the source that doTransfer also copies into a
     * destination column named "Surface Elevation".
     */
    static String[] columnNamesUKO={
        "Record Identification",
        "Line Name",
        "Spare",
        "Vessel ID",
        "Source ID",
        "Tailbuoy/OtherID",
        "Point Number",
        "Latitude",
        "Longitudel",
        "Map Grid Easting",
        "Map Grid Northing",
        "Water Depth Or Elevation",
        "Julian Day of year",
        "Time",
        "Spare"
    };
    /**
     * Pairs for the UKOOA layout, for example 2,13 for "Line Name" and 36,46 for "Latitude". Only
     * doImportUKO installs them; loadXmlPattern never does.
     */
    static int[] indexUKO= {1,1,2,13,14,16,17,17,18,18,19,19,20,25,26,35,36,46,47,55,56,64,65,70,71,73,74,79,80,80};
    
    /**
     * SPS headings. The RPS open path uses them as well.
     */
    final static String[] columnNamesSps={
        "Record Identification",
        "Line Name",
        "Point Number",
        "Point Index",
        "Point Code",
        "Static Correction",
        "Point Depth",
        "Seismic Datum", 
        "Uphole Time", 
        "Water Depth",
        "Map Grid Easting", 
        "Map Grid Northing",
        "Surface Elevation",
        "Day Of Year",
        "Time hhmmss"
    };
    /**
     * Default pairs for both SPS and RPS when no pattern file exists, for example 2,17 for "Line
     * Name" and 47,55 for "Map Grid Easting".
     */
    final static int[] indexSps={1,1,2,17,18,25,26,26,27,28,29,32,33,36,37,40,41,42,43,46,47,55,56,65,66,71,72,74,75,80};

    
    /**
     * Used only as the component whose frame owns the file choosers.
     */
    JPanel panel;
    JPanel menuPanel;
    /**
     * Holds the JTable and its DataFileTable model. Each load or create replaces the model inside
     * it.
     */
    TablePanel tablePanel;
    
    ActionPanel actionPanel;
 
    JMenuBar menuBar;
    private JMenu fileMenu =null;
    /**
     * Target of Save and the Save button, and the base for the pattern file name. It stays null
     * until a file is chosen or created.
     */
    String openedFileName=null;
    private String fileDir=null;
    ImageIcon iconImage;
    JMenuItem save;
    JMenuItem saveAs;
    /**
     * Kept as a field so that frames for newly created files can disable the Map item.
     */
    JMenuItem pattern=null;
    /**
     * Holds the most recently opened insert/delete dialog.
     */
    EditDialog insertDialog;
    
    /**
     * Chooses the Save As filter, the default index pairs and the wording of the pattern prompt.
     * Each open path sets it before calling loadXmlPattern.
     */
    private int fileStyle = XPS; 
    
 


    /**
     * Rows of name, startCol and endCol, taken from the last pattern file that was read.
     */
    private String[][] patternData =null;
    /**
     * A flat array of start/end pairs. It is either built from a pattern file or points at one of
     * the static default arrays.
     */
    private int[] currentIndexes=null;
    private int[] defaultIndexes =null;
    private String[] currentColumnNames=null;

    private StringBuffer headerBuffer=null;
    private ArrayList<String> contentVectorData=null;
    private boolean isCreating=false;
    
    /**
     * Set only in a UKOOA import frame, where it names the frame that Apply copies into.
     * doTransfer does nothing while it is null.
     */
    XpsSpsSegyFrame creatingSegyFrame=null;
    
    /**
     * Kept so that column edits can refresh the samples the open pattern dialog shows.
     */
    private EditPatternDialog patternDialog = null;
    
    /**
     * Frames built with this constructor have no "Import UKOOA" menu item. doCreateXpsFile and
     * doCreateRpsFile use it.
     */
    public XpsSpsSegyFrame(){
        super();
        this.setTitle("SEGY VIEWER");
        iconImage = Preferences.getResourceImageIcon("images/tomo.gif");
        this.setIconImage(iconImage.getImage());
        
        this.init();
    }
    
    /**
     * Frames built with this constructor also get the "Import UKOOA" menu item.
     */
    public XpsSpsSegyFrame(String title){
        super();
        this.setTitle(title);
        iconImage = Preferences.getResourceImageIcon("images/tomo.gif");
        this.setIconImage(iconImage.getImage());
        
        this.initTwo();
    }

    
    /**
     * init must run first, because it creates fileMenu. Insert position 2 places the item after
     * Create and Open, ahead of the separator.
     */
    private void initTwo() {
        this.init();
        
        JMenuItem importUKO = new JMenuItem("Import UKOOA");

        importUKO.setActionCommand("importUKO");
        importUKO.addActionListener(this.menuItemlistener);
        
        fileMenu.add(importUKO, 2);
    }
    
    /**
     * The dialog is modal and shows itself in its constructor, so this call returns only after the
     * dialog is hidden.
     */
    protected void importUKO() {
        new ImportUKODialog(this,true);
    }
    
    /**
     * A file picker with OK and Cancel buttons. OK checks the picker and hands the chosen path to
     * the outer doImportUKO.
     */
    public class ImportUKODialog extends JDialog {

        private static final long serialVersionUID = 1L;      
        
        private ActionPanel ukoActionPanel = null;
        FilePanel outputPane = null;

        public ImportUKODialog(Frame parent, boolean modal){
            super(parent, modal);
            
            Container contentPane = getContentPane();
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            contentPane.setLayout(layout);
            
            ukoActionPanel = new ActionPanel("Ok", "Cancel",true);
            outputPane = new FilePanel("Import UKOOA file","Import UKOOA file", JFileChooser.FILES_ONLY ,true,".UKO");
            outputPane.setColumns(30);
            
            // The picker row takes all extra space in both directions.
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 1;
            c.weighty = 1;
            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(10, 10, 0, 10);
            layout.setConstraints(outputPane, c);
            contentPane.add(outputPane);
            
            // The button row keeps its natural size, centred below the picker.
            c.gridx = 0;
            c.gridy = 1;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(10, 10, 10, 10);
            
            layout.setConstraints(ukoActionPanel, c);
            contentPane.add(ukoActionPanel);
            
            ActionListener l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doImportUKO();
                }        
            };
            ukoActionPanel.getOkButton().addActionListener(l);
      
            l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setVisible(false);
                    dispose();       
                }        
            };
            ukoActionPanel.getCancelButton().addActionListener(l);
            
            // pack must come before setLocationRelativeTo, so the dialog is centred at its final
            // size. setVisible(true) on a modal dialog blocks the constructor until the dialog is
            // hidden.
            pack();
            setLocationRelativeTo(parent);
            setVisible(true);
        }
        
        /**
         * An incomplete picker shows its reason and leaves the dialog open. A complete picker
         * hides the dialog first, which releases the modal block, and then opens the import frame.
         */
        void doImportUKO(){
            String fileName= null;
            if (outputPane.isComplete()){
                fileName = outputPane.getFileName();
                setVisible(false);
                XpsSpsSegyFrame.this.doImportUKO(fileName);
            } else {
                JOptionPane.showMessageDialog(this, outputPane.getIncompleteReason());
            }
        }
    }
    /**
     * Builds a second frame in UKO style (3) for the chosen file. The UKOOA index pairs and
     * headings are set before displayData, because displayData passes this new frame to its
     * DataFileTable.
     */
    private void doImportUKO(String fileName){
        XpsSpsSegyFrame newFrame = new XpsSpsSegyFrame("UKOOA File: "+fileName);
        newFrame.openedFileName = fileName;
        newFrame.fileStyle=3;
        newFrame.setSize(1000, 700);
        newFrame.isCreating=true;
        newFrame.save.setEnabled(true);
        newFrame.saveAs.setEnabled(true);
        newFrame.setCurrentIndexes(this.indexUKO);
        newFrame.setCurrentColumnNames(this.columnNamesUKO);
        // displayData picks the UKOOA header scan because the file name ends with ".UKO" or
        // ".uko".
        newFrame.tablePanel.displayData(fileName, newFrame);
        newFrame.actionPanel.getOkButton().setText("Apply");
        newFrame.actionPanel.getCancelButton().setText("Close");

        // init wired the OK button to save openedFileName, which here is the UKOOA source file.
        // Removing every listener first means that Apply only transfers rows and never writes the
        // source.
        ActionListener[] ls = newFrame.actionPanel.getOkButton().getActionListeners();
        for(int i=0;i<ls.length;i++){
            newFrame.actionPanel.getOkButton().removeActionListener(ls[i]);
        }
        // newFrame is never reassigned, so the anonymous listener can capture it.
        ActionListener newListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doTransfer(newFrame);            
            }
        };
        newFrame.actionPanel.getOkButton().addActionListener(newListener);


        // The back link lets doTransfer find the destination model when Apply is pressed.
        newFrame.creatingSegyFrame= this;
        
        newFrame.setVisible(true);
    }
    /**
     * Copies the selected rows of the import frame into the frame that opened it. Each row keeps
     * its index, and columns are paired by heading.
     */
    protected void doTransfer(XpsSpsSegyFrame newFrame) {
        int[] selectedRows = newFrame.tablePanel.dataTable.getSelectedRows();
        int selRowNum= selectedRows.length;
        newFrame.tablePanel.dataTable.getSelectedRows();
        // Returns with no change when nothing is selected or the frame has no destination.
        if(newFrame.creatingSegyFrame==null||selRowNum<=0) return;
        DataFileTable srcTransfered = newFrame.tablePanel.model;
        DataFileTable dstTransfered = newFrame.creatingSegyFrame.tablePanel.model;
        // The range runs from the first selected row to the last one, so unselected rows in
        // between are copied too. Selecting rows 2 and 5 copies rows 2, 3, 4 and 5.
        int imin=selectedRows[0];
        int imax=selectedRows[selRowNum-1];
        
       // Every destination column is compared with every source column, so each row costs columns
       // × columns name comparisons.
       for(int i=imin;i<=imax;i++){
           for(int j=0;j<dstTransfered.getColumnCount();j++)
               for(int k=0;k<srcTransfered.getColumnCount();k++){
                   // This one pair is mapped across different names. The comparison ignores case,
                   // so it matches the UKOOA heading "Water Depth Or Elevation".
                   if(dstTransfered.getColumnName(j).equalsIgnoreCase("Surface Elevation")&&srcTransfered.getColumnName(k).equalsIgnoreCase("Water depth or elevation"))
                      dstTransfered.setValueAt(srcTransfered.getValueAt(i, k), i, j);
                   
                   // Headings are compared without regard to case. If several source columns share
                   // a name, such as the two "Spare" columns, the later one overwrites the earlier
                   // in the destination cell.
                   if(dstTransfered.getColumnName(j).equalsIgnoreCase(srcTransfered.getColumnName(k)))
                      dstTransfered.setValueAt(srcTransfered.getValueAt(i, k), i, j);
           }

       }
       // A single refresh after all writes repaints the destination table once.
       dstTransfered.fireTableDataChanged();
        
    }
    /**
     * Builds the menus, the table panel and the Save/Close buttons. menuItemlistener is already
     * set when the constructors call this method, because field initialisers run before a
     * constructor body.
     */
    public void init(){
        menuPanel = new JPanel(new BorderLayout());
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        Container contentPane = this.getContentPane();
        contentPane.setLayout(layout);
        this.setResizable(false);
        this.panel=new JPanel();
        this.menuBar= new JMenuBar();

        // createFileMenu also creates the save and saveAs fields that the open and create paths
        // enable later.
        fileMenu = this.createFileMenu();
        menuBar.add(fileMenu);
        
        JMenu edit = new JMenu("Edit");
        menuBar.add(edit);
        JMenuItem insert = new JMenuItem("Insert Rows");
        JMenuItem delete = new JMenuItem("Delete Rows");
        JMenuItem switchCol = new JMenuItem("Switch Cols");
        JMenuItem copyCol = new JMenuItem("Copy Cols");
        JMenuItem moveCols = new JMenuItem("Move Cols");
        JMenuItem cleanCols = new JMenuItem("Delete Cols");
        
        edit.add(insert);
        edit.add(delete);
        edit.addSeparator();
        edit.add(switchCol);
        edit.add(copyCol);
        edit.add(moveCols); 
        edit.add(cleanCols);
        edit.addSeparator();
        
        // Each edit item is identified only by its action command string, which must match a
        // branch in menuItemlistener.
        insert.setActionCommand("insert");
        delete.setActionCommand("delete");
        switchCol.setActionCommand("switchCol");
        copyCol.setActionCommand("copyCol");
        moveCols.setActionCommand("moveCols");
        cleanCols.setActionCommand("cleanCols");
        insert.addActionListener(this.menuItemlistener);
        delete.addActionListener(this.menuItemlistener);
        switchCol.addActionListener(this.menuItemlistener);
        copyCol.addActionListener(this.menuItemlistener);
        moveCols.addActionListener(this.menuItemlistener);
        cleanCols.addActionListener(this.menuItemlistener);
        
        JMenu option = new JMenu("Options");
        menuBar.add(option);
        // The "Map" item opens the pattern dialog through the "pattern" command.
        this.pattern = new JMenuItem("Map");
        this.pattern.setActionCommand("pattern");
        this.pattern.addActionListener(menuItemlistener);
        option.add(this.pattern);

        JMenu help = new JMenu("Help");
        menuBar.add(help);


        
        // The menu bar is added to a panel in the content grid rather than set as the frame's menu
        // bar, so its position depends on the constraints below.
        menuPanel.add(menuBar);


        int row = 0;
        int col = 0;
        c.gridx = col;
        c.gridy = row;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The negative top inset moves the menu panel up by 30 pixels within its grid cell.
        c.insets = new Insets(-30, 0, 0, 0);
        c.anchor = GridBagConstraints.NORTH;
        layout.setConstraints(menuPanel, c);
        contentPane.add(menuPanel);
        
        tablePanel = new TablePanel();
        c.gridx = col;
        // The post-increment yields 0, so the table panel gets the same cell (0,0) as the menu
        // panel, and row becomes 1 for the buttons.
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 0, 0, 0);
        c.anchor = GridBagConstraints.CENTER;
        layout.setConstraints(tablePanel, c);
        contentPane.add(tablePanel);

        // The OK button is labelled "Save" here. doImportUKO relabels it "Apply" and replaces its
        // listener.
        actionPanel= new ActionPanel(" Save", "Close", true);
        
 
        c.gridx = col;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(40, 0, 0, 0);
        c.anchor = GridBagConstraints.SOUTH;
        layout.setConstraints(actionPanel, c);
        contentPane.add(actionPanel);
        // Writes the header text and every table row back to whichever file is currently open.
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tablePanel.save(openedFileName);
            }        
        };
        actionPanel.getOkButton().addActionListener(l);
  
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();       
            }        
        };
        actionPanel.getCancelButton().addActionListener(l);
        
        this.pack();
  
    }
    







    /**
     * Builds the Create and Open submenus for each record type, plus Save, Save As and Exit. Save
     * and Save As start disabled; every open or create path turns them on. Every item reaches
     * menuItemlistener through its action command.
     */
    private JMenu createFileMenu() {
        JMenu fileMenu = new JMenu("File");
        JMenu create = new JMenu("Create");
        JMenuItem createXps = new JMenuItem("XPS File");
        JMenuItem createSps = new JMenuItem("SPS File");
        JMenuItem createRps = new JMenuItem("RPS File");
        create.add(createXps);
        create.add(createSps);
        create.add(createRps);
        
        
        JMenu open = new JMenu("Open");
        JMenuItem openXps = new JMenuItem("XPS File");
        JMenuItem openSps = new JMenuItem("SPS File");
        JMenuItem openRps = new JMenuItem("RPS File");
        open.add(openXps);
        open.add(openSps);
        open.add(openRps);
        
        save= new JMenuItem("Save"); 
        save.setEnabled(false);
        saveAs= new JMenuItem("Save As...");
        saveAs.setEnabled(false);
        
        fileMenu.add(create);
        fileMenu.add(open);

        createXps.setActionCommand("createXps");
        createXps.addActionListener(menuItemlistener);
        createSps.setActionCommand("createSps");
        createSps.addActionListener(menuItemlistener);
        createRps.setActionCommand("createRps");
        createRps.addActionListener(menuItemlistener);

        openXps.setActionCommand("openXps");
        openXps.addActionListener(menuItemlistener);
        openSps.setActionCommand("openSps");
        openSps.addActionListener(menuItemlistener);
        openRps.setActionCommand("openRps");
        openRps.addActionListener(menuItemlistener);
        
        JSeparator sep= new JSeparator();
        fileMenu.add(sep);
        
        save.setActionCommand("save");
        save.addActionListener(menuItemlistener);
        fileMenu.add(save);
        saveAs.setActionCommand("saveAs");
        saveAs.addActionListener(menuItemlistener);
        fileMenu.add(saveAs);
        fileMenu.addSeparator();
        
        JMenuItem exit = new JMenuItem("Exit");
        fileMenu.add(exit);

        exit.setActionCommand("Exit");
        exit.addActionListener(menuItemlistener);

        return fileMenu;
    }
    /**
     * A single dispatcher keyed on action command strings. A command with no matching branch is
     * ignored.
     */
    ActionListener menuItemlistener = new ActionListener(){
        public void actionPerformed(ActionEvent e){
            String cmd= e.getActionCommand();
            if( cmd.equals("createXps")){
                createXpsFile();
            } else if( cmd.equals("createSps")){
                createSpsFile();
            } else if(cmd.equals("createRps")){
                createRpsFile();
            } else if(cmd.equals("openXps")) {
                openXpsFile();
            } else if(cmd.equals("openSps")){
                openSpsFile();
            } else if(cmd.equals("openRps")){
                openRpsFile();
            } else if(cmd.equals("save")){
                // The model is refreshed before writing; save also refreshes it itself.
                tablePanel.model.fireTableDataChanged();
                tablePanel.save(openedFileName);
            } else if(cmd.equals("saveAs")){
                String name;
                // Only the file filter and the title change by style. The final else branch covers
                // both RPS and UKO frames.
                if( fileStyle== XPS){
                   TomoFileDialog fileDialog = new TomoFileDialog(
                        JOptionPane.getFrameForComponent(panel),"Open XPS File", JFileChooser.SAVE_DIALOG,  XPS_EXTENSION);

                    name = fileDialog.getFileName();
                    setTitle("XPS File: "+name);
                } else if( fileStyle== SPS){
                    TomoFileDialog fileDialog = new TomoFileDialog(
                            JOptionPane.getFrameForComponent(panel),"Open XPS File", JFileChooser.SAVE_DIALOG,  "*.s");
                    name = fileDialog.getFileName();
                    setTitle("SPS File: "+name);
                } else{
                    TomoFileDialog fileDialog = new TomoFileDialog(
                            JOptionPane.getFrameForComponent(panel),"Open XPS File", JFileChooser.SAVE_DIALOG,  "*.r");
                    name = fileDialog.getFileName();
                    setTitle("SPS File: "+name);
                }
                // A cancelled chooser returns null, and then nothing is written. Otherwise the new
                // name becomes openedFileName, so later Saves go to the new file.
                if( name!=null) {
                    tablePanel.save(name);
                    openedFileName=name;
                }
            } else if( cmd.equals("Exit")){
                cancel();
            } else if(cmd.equals("insert")){
                // Inserting needs a selected row as the position. The number of rows comes from
                // the dialog.
                int selectedRow= tablePanel.dataTable.getSelectedRow();
                if(selectedRow>=0){
                    insertDialog = new EditDialog("insert");
                    insertDialog.setVisible(true);
                    insertDialog.setAlwaysOnTop(true);
                    insertDialog.setLocationRelativeTo(tablePanel);
                }
                else
                    JOptionPane.showMessageDialog(null, "Please select a postion to insert row ", "Warning", JOptionPane.INFORMATION_MESSAGE);
            } else if(cmd.equals("delete")){
                // Deleting starts at the first selected row. The count typed into the dialog, not
                // the number of selected rows, decides how many rows go.
                int selectedRow= tablePanel.dataTable.getSelectedRow();
                int numRows= tablePanel.dataTable.getSelectedRowCount();
                if((selectedRow>=0)&&(numRows>0)) {
                    insertDialog = new EditDialog("Delete");
                    insertDialog.setVisible(true);
                    insertDialog.setAlwaysOnTop(true);
                    insertDialog.setLocationRelativeTo(tablePanel);
                }
                else
                    JOptionPane.showMessageDialog(null, "Please select the row to be deleted", "Warning", JOptionPane.INFORMATION_MESSAGE);
                
            }else if(cmd.equals("switchCol")){
                // The column dialogs report their result through columnTransferListener, which
                // performs the edit.
                XpsSpsEditDialog.showSwitchColsDialog(XpsSpsSegyFrame.this,columnTransferListener);
                
            } else if(cmd.equals("copyCol")){
                XpsSpsEditDialog.showCopyColsDialog(XpsSpsSegyFrame.this,columnTransferListener);
            } else if(cmd.equals("moveCols")){
                XpsSpsEditDialog.showMoveColsDialog(XpsSpsSegyFrame.this,columnTransferListener);
            } else if(cmd.equals("cleanCols")){
                XpsSpsEditDialog.showCleanColsDialog(XpsSpsSegyFrame.this, columnTransferListener);
            } else if(cmd.equals("pattern")){
                openPatternDialog();
            }  else if(cmd.equals("importUKO")){
                importUKO();
            } 
        }
    };
    /**
     * Opens an RPS file. fileStyle must be set before loadXmlPattern, so that a missing pattern
     * file falls back to the RPS defaults (the SPS layout).
     */
    protected void openRpsFile() {
        TomoFileDialog fileDialog = new TomoFileDialog(
                JOptionPane.getFrameForComponent(panel)
                ,"Open RPS File"
                ,JFileChooser.OPEN_DIALOG
                ,  ".r;.R"
        );

        openedFileName=fileDialog.getFileName();
        if (openedFileName==null) return;
        this.fileStyle=RPS;  
        // For "a/line.r" the pattern file looked up is "a/line_r.xml".
        this.loadXmlPattern(new File(this.getPatternFileName(openedFileName)));
        
        // RPS records are shown with the SPS headings.
        this.setCurrentColumnNames(columnNamesSps);
        
        tablePanel.displayData(openedFileName,this);
        save.setEnabled(true);
        saveAs.setEnabled(true);
        setTitle("RPS File: "+openedFileName);
    }
    /**
     * Passes this frame as the listener, together with the name of the matching public doCreate
     * method.
     */
    protected void createSpsFile() {
        new GeoIODialog(this,GeoIODialog.OUTPUT,".x","Output SPS File","Output SPS File Name","doCreateSpsFile",this);
    }
    /**
     * Opens a new, empty SPS frame that will save to fileName. It uses the titled constructor, so
     * this frame also has "Import UKOOA".
     */
    public void doCreateSpsFile(String fileName){
        XpsSpsSegyFrame newSegyFrame = new XpsSpsSegyFrame("New SPS File: "+fileName);
        newSegyFrame.openedFileName=fileName;
        newSegyFrame.fileStyle = SPS;
        newSegyFrame.setSize(1000, 700);
        newSegyFrame.setVisible(true);
        newSegyFrame.isCreating=true;
        newSegyFrame.save.setEnabled(true);
        newSegyFrame.saveAs.setEnabled(true);
        newSegyFrame.pattern.setEnabled(false);
        // The empty model is built from the style alone, not from a file. It is installed on the
        // JTable and announced as a structure change so the columns are rebuilt.
        newSegyFrame.tablePanel.model = new DataFileTable(SPS);
        newSegyFrame.tablePanel.dataTable.setModel(newSegyFrame.tablePanel.model);
        newSegyFrame.tablePanel.model.fireTableStructureChanged();
    }
    /**
     * Same flow as createSpsFile, with doCreateXpsFile as the named callback.
     */
    protected void createXpsFile() {
        new GeoIODialog(this,GeoIODialog.OUTPUT,".x","Output XPS File","Output XPS File Name","doCreateXpsFile",this);
    }
    /**
     * Opens a new, empty XPS frame built with the no-argument constructor, so it has no "Import
     * UKOOA" item.
     */
    public void doCreateXpsFile(String fileName) {
        XpsSpsSegyFrame newFrame = new XpsSpsSegyFrame();
        newFrame.setSize(1000, 700);
        newFrame.fileStyle=XPS;
        newFrame.openedFileName=fileName;
        newFrame.setTitle("New XPS File: " + fileName);
        setIconImage(iconImage.getImage());
        newFrame.setVisible(true);
        newFrame.pattern.setEnabled(false);
        newFrame.save.setEnabled(true);
        newFrame.saveAs.setEnabled(true);
        newFrame.tablePanel.textArea.cut();
        // The model type follows fileStyle, which is set to XPS above.
        newFrame.tablePanel.model = new DataFileTable(newFrame.fileStyle);
        newFrame.tablePanel.dataTable.setModel(newFrame.tablePanel.model);
        newFrame.tablePanel.model.fireTableStructureChanged();


    }
    /**
     * Same flow as createSpsFile, with doCreateRpsFile as the named callback.
     */
    protected void createRpsFile() {
        new GeoIODialog(this,GeoIODialog.OUTPUT,".x","Output RPS File","Output RPS File Name","doCreateRpsFile",this);
    }
    /**
     * Opens a new, empty RPS frame that will save to fileName, in the same way as doCreateXpsFile.
     */
    public void doCreateRpsFile(String fileName){
        XpsSpsSegyFrame newFrame = new XpsSpsSegyFrame();
        newFrame.setSize(1000, 700);
        newFrame.openedFileName=fileName;
        newFrame.fileStyle=RPS;
        newFrame.setTitle("New RPS File: " + fileName);
        setIconImage(iconImage.getImage());
        newFrame.setVisible(true);
        newFrame.pattern.setEnabled(false);
        newFrame.save.setEnabled(true);
        newFrame.saveAs.setEnabled(true);
        newFrame.tablePanel.textArea.cut();
        newFrame.tablePanel.model = new DataFileTable(newFrame.fileStyle);
        newFrame.tablePanel.dataTable.setModel(newFrame.tablePanel.model);
        newFrame.tablePanel.model.fireTableStructureChanged();
        
    }
    /**
     * Opens an SPS file in the same order as openRpsFile: style, then pattern or defaults, then
     * headings, then table.
     */
    protected void openSpsFile(){
        TomoFileDialog fileDialog = new TomoFileDialog(JOptionPane.getFrameForComponent(panel),
                "Open SPS File",JFileChooser.OPEN_DIALOG,  ".s;.S");

        openedFileName=fileDialog.getFileName();
        if (openedFileName==null) return;
        fileStyle=SPS;
        this.loadXmlPattern(new File(this.getPatternFileName(openedFileName)));
        
        this.setCurrentColumnNames(columnNamesSps);
        
        tablePanel.displayData(openedFileName,this);
        save.setEnabled(true);
        saveAs.setEnabled(true);
        setTitle("SPS File: "+openedFileName);
    }
    /**
     * Shared by all the column dialogs. Each command reads its parameters from a static getter on
     * ColumnTransferDialog; a null result, or -1 for the clean command, means there is nothing to
     * do.
     */
    ActionListener columnTransferListener= new ActionListener(){

        public void actionPerformed(ActionEvent e) {
            String cmd= e.getActionCommand();
            // The getters throw on text that is not a number. This listener runs before the
            // dialog's own OK listener, which then reports it, so it only returns here.
            try {
                if(cmd.equals("SWITCH_COLS")) {
                    int[] parm = ColumnTransferDialog.getSwitchParm();
                    if (parm==null) return;
                    switchCols(parm);
                } else if( cmd.equals("COPY_COLS")) {
                    int[] parm = ColumnTransferDialog.getCopyParm();
                    if (parm==null) return;
                    copyCols(parm);
                } else if(cmd.equals("MOVE_COLS")) {
                    // Move reads the same pair of column numbers as copy.
                    int[] parm = ColumnTransferDialog.getCopyParm();
                    if (parm==null) return;
                    moveCols(parm);
                } else if(cmd.equals("CLEAN_COLS")) {
                    int parm = ColumnTransferDialog.getCleanParm();
                    if (parm==-1) return;
                    cleanCols(parm);
                } else if(cmd.equals("FILL_FIELD")){
                    Object[] parm = ColumnTransferDialog.getFillFieldParm();
                    if(parm==null) return;
                    fillValues(parm);
                } else if( cmd.equals("SHIFT_FIELD")){
                    Object[] parm = ColumnTransferDialog.getShiftFieldParm();
                    if(parm==null) return;
                    shiftFields(parm);
                }
            } catch (NumberFormatException ex) {
                return;
            }
            // keep the open pattern dialog's samples in step with the edited table
            if(XpsSpsSegyFrame.this.patternDialog!=null)
                XpsSpsSegyFrame.this.patternDialog.fireSamplesDataChanged();
            
        }
        
    };
    /**
     * Opens an XPS file in the same order as the other open paths, with the XPS headings.
     */
    protected void openXpsFile() {
        TomoFileDialog fileDialog = new TomoFileDialog(JOptionPane.getFrameForComponent(panel),
                "Open XPS File",JFileChooser.OPEN_DIALOG, ".x;.X");

        openedFileName=fileDialog.getFileName();
        if (openedFileName==null) return;
        fileStyle=XPS;
        this.loadXmlPattern(new File(this.getPatternFileName(openedFileName)));
        
        this.setCurrentColumnNames(columnNamesXps);
        
        tablePanel.displayData(openedFileName,this);
        save.setEnabled(true);
        saveAs.setEnabled(true);
        setTitle("XPS File: "+openedFileName);
    }
    /**
     * Fill and shift act on the column chosen by the last header press. selectedColumn stays -1
     * until a header has been pressed.
     */
    protected void fillValues(Object[] parm) {
        tablePanel.model.fillValues(parm,tablePanel.selectedColumn);
    }
    protected void shiftFields(Object[] parm) {
        tablePanel.model.shiftFields(parm,tablePanel.selectedColumn);
        
    }
    /**
     * parm is the single column index read by getCleanParm.
     */
    protected void cleanCols(int parm) {
        tablePanel.model.cleanCols(parm);
    }
    /**
     * parm[0] and parm[1] are passed straight to the model as source and target.
     */
    protected void moveCols(int[] parm) {
        tablePanel.model.moveCols(parm[0],parm[1]);
        
    }
    protected void copyCols(int[] parm) {
        tablePanel.model.copyCols(parm[0],parm[1]);
    }
    private void loadFileData(String fileName){
        BufferedReader reader =null;
        this.headerBuffer=new StringBuffer();
        this.contentVectorData=new ArrayList<String>();
        String line;
        try {
            reader = new BufferedReader(new FileReader(fileName));
            int endLine = 0;
            line = reader.readLine();  
            if(line!=null){
               this.headerBuffer.append(line+"\n"); endLine++;
            }
                
            int key = this.checkFileType(fileName);
                switch(key){
                case XPS:
                case SPS:
                case RPS:
                    // data lines start with "X", "S" or "R"; everything else goes to the header
                    while(line!=null){
                        if(! validateLineHeader(line)){
                            this.headerBuffer.append(line+"\n");
                        }else {
                            this.contentVectorData.add(line);
                        }
                        line = reader.readLine(); endLine ++;
                    }
                    reader.close();
                    
                    break;
                }
                
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    private boolean validateLineHeader(String line) {
        return ((line.startsWith("X"))||(line.startsWith("S"))||(line.startsWith("R")));
    }
    
    /**
     * Fills patternData and currentIndexes from a pattern file. A missing file leaves patternData
     * unchanged and switches to the defaults for the current fileStyle.
     */
    private void loadXmlPattern(File pattern) {
        if(!pattern.exists()) {
            setupDefaultIndexes();
            return ;
        }
        // The builder does not validate, so a well-formed document with any element names is read.
        SAXBuilder builder = new SAXBuilder(false);
        Document doc=null;
        Element root =null;
        try{
           doc = builder.build(new FileInputStream(pattern));
           root= doc.getRootElement();
        }catch(Exception e){
            // On a read error only a message is shown, and patternData and currentIndexes keep
            // their previous values.
            JOptionPane.showMessageDialog(this, "Canot read the \""+pattern.getAbsolutePath()+"\"");
            return;
        };
        patternData=this.convertToIIDArray(root.getChildren());
        
        // Two ints per item. For items with startCol/endCol of 1/1 and 2/17, currentIndexes
        // becomes {1,1,2,17}.
        this.currentIndexes= new int[patternData.length*2]; 
        int index =0;
        for(int i=0;i<patternData.length;i++){
            // A non-integer startCol or endCol makes parseInt throw, and nothing in this method
            // catches that.
            this.currentIndexes[index]=Integer.parseInt(patternData[i][1]);
            index++;
            this.currentIndexes[index]=Integer.parseInt(patternData[i][2]);
            index++;         
        }
    }
    
    /**
     * Assigns the static array itself, not a copy, so a write into the array from
     * getCurrentIndexes changes the default for every frame. The UKO style matches no case and
     * leaves currentIndexes as it was.
     */
    private void setupDefaultIndexes() {
        switch(this.fileStyle){
        case XPS:
            this.currentIndexes=this.indexXps;
            break;
        case SPS:
            this.currentIndexes=this.indexSps;
            break;
        case RPS:
            this.currentIndexes=this.indexSps;
            break;
        }
    }
    /**
     * Turns "dir/line.S" into "dir/line_s.xml": the part after the last dot is lower-cased and
     * placed after an underscore. A name with no dot, or a null name, gives null.
     */
    private String getPatternFileName(String currentFileName){
        if(currentFileName==null) return null;
        int index = currentFileName.lastIndexOf('.');
        StringBuffer strBuff = new StringBuffer();
        if(index!=-1){
            strBuff.append(currentFileName.substring(0,index));
            strBuff.append("_");
            strBuff.append(currentFileName.substring(index+1, currentFileName.length()).toLowerCase());
            strBuff.append(".xml");
            return strBuff.toString();
        }
        return null;
    }
    /**
     * 
     *<items>
     *<item name="itemName" startCol="startColNum" endCol="endColNum"/>
     *</items>
     * @param children
     * @return String[][], will be 2 dimentians array
     */
    public String[][] convertToIIDArray(List children) {
       
        
        // A null list gives null. Otherwise each item element becomes one row of name, startCol
        // and endCol.
        if(children==null)
            return null;
        
        String[][] v = new String[children.size()][3];
        
        for(int i=0;i<children.size();i++){
            Element child=(Element)children.get(i);
            
            // JDOM returns null for an absent attribute, so an item without name, startCol or
            // endCol makes trim throw.
            v[i][0]=child.getAttributeValue("name").trim();
            v[i][1]=child.getAttributeValue("startCol").trim();
            v[i][2]=child.getAttributeValue("endCol").trim();
        }
        
        return v;
    }
   /**
    * Three cases. With no derivable pattern name, the user may pick a new pattern file. If the
    * derived file exists, it is edited. If it does not exist, the user is asked whether to create
    * it under the derived name.
    */
   protected void openPatternDialog(){
       String patternFileName = getPatternFileName(this.openedFileName);
       File patternFile=null;
       if((patternFileName)!=null){
           patternFile = new File(patternFileName);
       }
       
       
       // Reached when no file is open or the open file name has no dot.
       if(patternFileName==null) {
           
           int key = JOptionPane.showConfirmDialog(this, "Do you want to creat a new pattern file?");
           if(key==JOptionPane.YES_OPTION){
               TomoFileDialog fileDialog = new TomoFileDialog(this,"Create a new pattern",JFileChooser.SAVE_DIALOG,"*.xml");
               String tempName = fileDialog.getFileName();
               if(tempName==null) return ;
               // The type comes from the chosen file's suffix. A name without one of the pattern
               // suffixes is rejected here.
               int type = checkTypeFromPatternFile(tempName);
               if(type==-1){
                   JOptionPane.showMessageDialog(this, "Pattern file must end with \""+XpsPATTERN_EXTENSION+"\" or \""+SpsPATTERN_EXTENSION+"\".");
                   return;
               }

               // Keeping the dialog lets columnTransferListener refresh its samples after table
               // edits.
               this.patternDialog= new EditPatternDialog(this,tempName,type);
           } else 
           {
               return;
           }
       } else 
       {
           if(patternFile.exists())
               this.patternDialog= new EditPatternDialog(this,patternFile);
           else
           {
               // The prompt names the record type from fileStyle. A UKO frame gets no type words.
               StringBuffer info = new StringBuffer("There is no pattern file related to opened ");
               switch(this.fileStyle){
               case XPS:
                   info.append("XPS file. ");
                   break;
               case SPS: 
                   info.append("SPS file. ");
                   break;
               case RPS: 
                   info.append("RPS file. ");
                   break;
               }
               info.append( "Do you want to create a new pattern file?");
               int key= JOptionPane.showConfirmDialog(this, info.toString());
               if(key==JOptionPane.YES_OPTION)
               {
                   // The type is derived from the generated name, for example "line_r.xml", which
                   // checkTypeFromPatternFile maps to SPS.
                   int type = checkTypeFromPatternFile(patternFileName);
                   this.patternDialog = new EditPatternDialog(this,patternFileName,type);
               }else {
                   return;
               }
           }
       }
   }
   /**
    * Matches the lower-case extensions only, so "line.X" gives -1, as does a null name.
    */
   public int checkFileType(String tempName){
        if(tempName==null) return -1;
        if(tempName.endsWith(XPS_EXTENSION)) return XPS;
        else if(tempName.endsWith(SPS_EXTENSION)) return SPS;
        else if(tempName.endsWith(RPS_EXTENSION)) return RPS;
        else return -1;
    }
   
    /**
     * An RPS pattern file gives SPS. This matches setupDefaultIndexes, which also gives RPS the
     * SPS layout.
     */
    int checkTypeFromPatternFile(String tempName) {
        if(tempName==null) return -1;
       if(tempName.endsWith(XpsPATTERN_EXTENSION)) return XPS;
       else if(tempName.endsWith(this.SpsPATTERN_EXTENSION)) return SPS;
       else if(tempName.endsWith(this.RpsPATTERN_EXTENSION)) return SPS;
       else return -1;
    }
    private void ok(){
        if(openedFileName!=null)
        {
            tablePanel.save(openedFileName);
            if(openedFileName.endsWith("x") || openedFileName.endsWith("X"))
            {
                XpsSEGYDialog d = new XpsSEGYDialog(this);
                d.input.xpsFile.textField.setText(openedFileName);
                d.pack();
                WindowUtil.showCentered(d);
            } else if (openedFileName.endsWith("s") || openedFileName.endsWith("S") || openedFileName.endsWith("r") || openedFileName.endsWith("R")){
                SpsSEGYDialog d = new  SpsSEGYDialog(this);
                if(openedFileName.endsWith("r") || openedFileName.endsWith("R")){
                    d.input.rpsFile.textField.setText(openedFileName);
                } else {
                    d.input.spsFile.textField.setText(openedFileName);
                }
                d.pack();
                WindowUtil.showCentered(d);
            }
        }
        
    }

    /**
     * cols[0] and cols[1] are the two columns whose contents are swapped by the model.
     */
    protected void switchCols(int[] cols) {
        tablePanel.model.switchCol(cols[0],cols[1]);
    }

    /**
     * Hides and disposes only this frame. Other frames, including one linked through
     * creatingSegyFrame, stay open.
     */
    private void cancel(){
        this.setVisible(false);
        this.dispose();
    }
    

    /**
     * A small non-modal dialog that asks for a row count and then inserts or deletes that many
     * rows at the table's selected row.
     */
    public class EditDialog extends JDialog {

        JTextField text;
        String opType;
        /**
         * Both values are read when OK is pressed, not when the dialog opens.
         */
        int numRows;
        int selectedRow;

        public EditDialog(String type) {
            opType= type;
            this.setResizable(false);
            this.setSize(250, 100);
            this.init();
            this.pack();
        }

        

        public void init(){
            JPanel pane = new JPanel(new BorderLayout());
          
            JLabel label = new JLabel("Enter the number of rows:");
            text = new JTextField(5);
            text.setEditable(true);

            // opType is compared with ==, which matches only the identical interned literal. The
            // "Delete" passed by the menu matches neither branch here, and the OK listener sends
            // every type other than "insert" to DeleteRows.
            if(opType=="insert") {
                text.setText(""); this.setTitle("Insert");
            }
            else if(opType=="delete") {
                text.setText("");this.setTitle("Delete");
            }
            pane.add(label, BorderLayout.WEST);
            pane.add(text, BorderLayout.EAST);
            
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            Container contentPane = this.getContentPane();
            contentPane.setLayout(layout);
            int row = 0;
            int col = 0;
            c.gridx = col;
            c.gridy = row;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(0, 0, 0, 0);
            c.anchor = GridBagConstraints.NORTH;
            layout.setConstraints(pane, c);
            contentPane.add(pane);     
            row++;
            
            actionPanel= new ActionPanel();
 
            c.gridx = col;
            // row is incremented twice, so the buttons sit at gridy 2. The empty row 1 takes no
            // space in a GridBagLayout.
            row++;
            c.gridy = row;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = GridBagConstraints.BOTH;
            c.insets = new Insets(10, 0, 0, 0);
            c.anchor = GridBagConstraints.SOUTH;
            layout.setConstraints(actionPanel, c);
            contentPane.add(actionPanel);
            
            
            
            // The dialog is shown before its listeners are attached. Because it is not modal,
            // control returns to the menu handler straight away.
            this.setVisible(true);
            this.setLocationRelativeTo(this);
            
            ActionListener l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The selection is read again at OK time, so the rows used are those selected
                    // at that moment.
                    selectedRow= tablePanel.dataTable.getSelectedRow();
                    // Text that is not an integer makes parseInt throw before closeDialog, so the
                    // dialog stays open and the table is unchanged.
                    numRows= Integer.parseInt(text.getText());
                    if(opType=="insert"){
                     // Each InsertRows call adds one row at the same index, so the count entered
                     // is the number of rows added there.
                     for(int i=0;i<numRows;i++)                        
                        tablePanel.InsertRows(selectedRow);
                    }
                    else 
                        tablePanel.DeleteRows(selectedRow, numRows);
                    closeDialog();
                }
            };
            actionPanel.getOkButton().addActionListener(l);
            l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    closeDialog();
                }        
            };
            actionPanel.getCancelButton().addActionListener(l);

         }
        /**
         * Clearing the selection stops a later command from reusing the old rows.
         */
        private void closeDialog() {
            tablePanel.dataTable.clearSelection();
            setVisible(false);
            dispose();
        }

    }

    
    /**
     * Holds the header text area and the data table in a split pane. It also tracks the chosen
     * column and offers a header popup for whole-column operations.
     */
    public class TablePanel extends JPanel implements MouseListener,MouseMotionListener,ActionListener{
        XpsSpsSegyFrame parent;
        DataFileTable model;
        CustomTableCellRenderer render;
        JTable dataTable;
        JTextArea textArea;
        JScrollPane headerPane;
        JScrollPane tablePane;
        private BufferedReader reader;
        /**
         * Set by displayData: startLine is 1, and endLine counts the lines read while scanning the
         * header.
         */
        int startLine,endLine;
        /**
         * The cell under the last press that was not a right click.
         */
        int row,col;
        JTableHeader header;
        /**
         * The model index of the column under the last header press or release. Fill, shift,
         * delete field, ASCII import/export and the highlight all use it; it is -1 until the first
         * header press.
         */
        int selectedColumn=-1;
        JPopupMenu popup=null;
        public static final String FIXED_COLUMNS = "FixedColumns";
        
        TablePanel(){
            super();
            this.init();
        }

        public void init() {
              
            // A placeholder 30×15 grid shown until displayData or a create path installs a real
            // model.
            dataTable= new JTable(30,15);
            header= dataTable.getTableHeader();
            textArea = new JTextArea(2,80);
            textArea.setEditable(true);
            // With this Swing client property, a cell edit ends when focus leaves the table, so a
            // pending edit is not lost when a menu is used.
            dataTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);            

            dataTable.setRowSelectionAllowed(true);
            dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            for(int i=0;i<dataTable.getColumnCount();i++){
                dataTable.getColumnModel().getColumn(i).setPreferredWidth(150);       
            }

           // The popup is built once and reused for every header press.
           this.setupPopupForHeader();
            
           headerPane = new JScrollPane(textArea);     
           headerPane.setBorder(new TitledBorder(new EtchedBorder(),"HEADER", TitledBorder.CENTER, TitledBorder.TOP,null,Color.darkGray));
           headerPane.setPreferredSize(new Dimension(950,100));
           dataTable.setPreferredSize(new Dimension (1000,500));
           tablePane = new JScrollPane(dataTable);

            // VERTICAL_SPLIT puts the header text above the table.
            JSplitPane vpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, headerPane,tablePane);
            // The header area initially takes 150 pixels above the table.
            vpane.setDividerLocation(150);
            vpane.setVisible(true);
            this.add(vpane);

            dataTable.setAutoscrolls(true);
            header=dataTable.getTableHeader();
            // The listeners are added here once. displayData removes and re-adds them on each
            // load.
            dataTable.addMouseListener(this );

            header.addMouseMotionListener(this);
            header.addMouseListener(this);

            dataTable.setColumnSelectionAllowed(false);
            dataTable.setRowSelectionAllowed(true);

        }
           
        /**
         * Each popup entry acts on selectedColumn, which the same header press that opened the
         * popup has just set.
         */
        public void setupPopupForHeader(){
            popup = new JPopupMenu();
            JMenuItem menuItem = new JMenuItem("Import ASCII File");
            menuItem.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    importAscFile();
                }

                });
            popup.add(menuItem);
            menuItem = new JMenuItem("Export ASCII File");
            menuItem .addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    exportAscFile();
                }

                });
            popup.add(menuItem);
            menuItem = new JMenuItem("Shift Selected Field");
            menuItem.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    shiftSelectedField();
                }

                });
            popup.add(menuItem);
            menuItem = new JMenuItem("Fill Field Values");
            menuItem.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    fillField();
                }

                });
            popup.add(menuItem);
            menuItem = new JMenuItem("Delete Field");
            menuItem.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                   deleteField();
                }

                });
            popup.add(menuItem);
            
        }
       
        /**
         * Blanks every row of the chosen column and repaints once at the end. Nothing happens
         * before a model exists.
         */
        protected void deleteField() {
            if(model!=null) {
                for(int i=0;i<model.getRowCount();i++){
                    model.setValueAt("", i, selectedColumn);
                }
                model.fireTableDataChanged();
            }
        }

        protected void fillField() {
            XpsSpsEditDialog.showFillFieldsDialog(XpsSpsSegyFrame.this, columnTransferListener);
            
        }
        protected void shiftSelectedField() {
            XpsSpsEditDialog.showShiftFieldsDialog(XpsSpsSegyFrame.this,columnTransferListener);
            
        }
        
        /**
         * Writes the chosen column to a text file, one cell value per line. Any failure is logged
         * and reported in an error dialog, and the writer is always closed.
         */
        protected void exportAscFile() {
            if(model!=null){
                TomoFileDialog fileDialog = new TomoFileDialog(
                        JOptionPane.getFrameForComponent(this),"Output ASCII File",JFileChooser.SAVE_DIALOG,  "*.txt");
                String fileName = fileDialog.getFileName();
                String value=null;
                PrintWriter writer = null;
                try{
                    writer = new PrintWriter(new FileOutputStream(fileName));
                    this.model.fireTableDataChanged();
                    for(int i=0;i<model.getRowCount();i++){
                        value=model.getValueAt(i, selectedColumn).toString();
                        if(value!=null) writer.println(value);
                    }
                    writer.flush();
                } catch (Exception e){
                    Debug.printStackTrace(e);
                    JOptionPane.showMessageDialog(this, "Error: To export file.", "Error", JOptionPane.ERROR_MESSAGE);
                } finally {
                    if(writer!=null) writer.close();
                }
            }
            
        }
        
        /**
         * Reads every line of a chosen text file and gives the list to the model for the chosen
         * column. A cancelled chooser returns at once.
         */
        protected void importAscFile() {
            if(model!=null){
                TomoFileDialog fileDialog = new TomoFileDialog(
                        JOptionPane.getFrameForComponent(this),"Open SPS File",JFileChooser.OPEN_DIALOG,  "*.txt");
             
                String ascFileName=fileDialog.getFileName();
                if(ascFileName==null) return;
                FileInputStream fin= null;
                BufferedReader br = null;
                String value = null;
                ArrayList<String> list = new ArrayList<String>();
                try{
                    fin = new FileInputStream(ascFileName);
                    br = new BufferedReader(new InputStreamReader(fin));
                    while((value=br.readLine())!=null){
                        list.add(value);
                    }
                    
                } catch(FileNotFoundException e){
                    JOptionPane.showConfirmDialog(this, "An exception happened when reading a file.Please check the file."); 
                } catch (IOException e) {
                    
                    e.printStackTrace();
                } finally {
                    // Closing the reader also closes the stream under it, so the stream is closed
                    // directly only when the reader was never made.
                    try{ if(br!=null) br.close(); else if(fin!=null) fin.close(); }catch(IOException e){ e.printStackTrace(); }
                }
                // The model receives whatever lines were read, possibly none after an error.
                model.importAscFile(list,selectedColumn);
            }
            
        }

        /**
         * Puts the file's leading header lines into the text area and builds a new DataFileTable
         * from the file name and the frame. The reader here only gathers header text; the model
         * reads the records itself.
         */
        private void displayData(String openedFileName, XpsSpsSegyFrame app){
           
            try {
            reader = new BufferedReader(new FileReader(openedFileName));
            String line;
            endLine=0;
            // The first line always goes into the header, whatever letter it starts with.
            line = reader.readLine();
            
            if(line!=null){    
                startLine=endLine+1;
                textArea.setText(line+"\n"); endLine++;
            }
                  
                // header lines are copied to the text area until the first data line
                if(openedFileName.endsWith(".x") || openedFileName.endsWith(".x".toUpperCase())){
                    while((line != null) && (!line.startsWith(XpsLineHeader))){
                        line = reader.readLine();
                        if(line!=null) 
                            if(line.startsWith(XpsLineHeader))
                                break;
                            else
                                textArea.append(line+"\n"); 
                        endLine++;
                    }
                   
                } else if(openedFileName.endsWith(".s") || openedFileName.endsWith(".s".toUpperCase())){
                    while((line != null) && (!line.startsWith(SpsLineHeader))){
                            line = reader.readLine();
                            if(line!=null)
                                if(line.startsWith(SpsLineHeader))
                                    break;
                                else
                                    textArea.append(line+"\n"); 
                            endLine++;
                    }
                    
                } else if(openedFileName.endsWith(".r") || openedFileName.endsWith(".r".toUpperCase())){
                    while((line != null) && (!line.startsWith(RpsLineHeader))){
                        line = reader.readLine();
                        if(line!=null) {
                            if(line.startsWith(RpsLineHeader)){
                                break;
                            } else {
                                textArea.append(line+"\n");
                            }
                        }                                
                        endLine++;
                    }
                    
                } else if(openedFileName.endsWith(".UKO") || openedFileName.endsWith(".uko")){
                    // UKOOA header lines start with "H". Scanning stops at the first line that
                    // does not.
                    while(line.startsWith("H")){
                        line=reader.readLine();
                        if(line!=null)
                            if(line.startsWith("H"))
                                textArea.append(line+"\n"); 
                            else
                                break;
                        endLine++;
                    }
                }
                 // A file with none of the four extensions skips the header scan and still gets a
                 // model.
                 model=new DataFileTable(openedFileName, app);
                
                 dataTable.setModel(model);
                 dataTable.setAutoscrolls(true);
                 dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
                 // The new model brings new columns, so the widths and the header settings are
                 // applied again.
                 for(int i=0;i<dataTable.getColumnCount();i++){
                     dataTable.getColumnModel().getColumn(i).setPreferredWidth(150);       
                 }
                 dataTable.setPreferredSize(new Dimension (1000,500)); 
                 dataTable.setDragEnabled(false);
                 header=dataTable.getTableHeader();
                 header.setReorderingAllowed(false);
                 // The header object stays the same across loads. Removing before adding keeps one
                 // registration each, so a press is not handled twice after a reload.
                 dataTable.removeMouseListener(this);
                 header.removeMouseMotionListener(this);
                 header.removeMouseListener(this);
                 dataTable.addMouseListener(this);
                 header.addMouseMotionListener(this);
                 header.addMouseListener(this);
                 dataTable.setColumnSelectionAllowed(false);
                 dataTable.setRowSelectionAllowed(true);
                 // A static field, so it holds the row count of the table loaded most recently in
                 // any frame.
                 ColumnTransferDialog.EACH_COL_LENGTH=model.data.size();
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                try{ if(reader!=null) reader.close(); }catch(Exception e){ e.printStackTrace(); }
            }
        }        
      
        /**
         * Overwrites fileName with the header text followed by every non-null row string from the
         * model. Errors are logged and reported in a dialog.
         */
        private void save(String fileName){
            String line= null;
            try{               
                PrintWriter writer = new PrintWriter(new FileOutputStream(fileName));
                
                this.model.fireTableDataChanged();
                
                int i=0;
                String text =this.textArea.getText();
                // StringTokenizer merges consecutive newlines, so blank header lines are dropped
                // from the saved file.
                StringTokenizer token = new StringTokenizer(text,"\n");
                while(token.hasMoreTokens()){
                    writer.println(token.nextToken());
                }
                
                while(i<model.getRowCount()){
                    line = model.getRow(i);
                    if(line!=null){
                        writer.println(line);
                    }
                    i++;
                }
                
                writer.flush();
                writer.close();
            } catch (Exception e){
                Debug.printStackTrace(e);
                JOptionPane.showMessageDialog(this, "Error: To save file.", "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
        /**
         * Removes num rows starting at rowNumber. For row 4 and num 3, the deleted-rows event
         * covers rows 4 to 6.
         */
        public void DeleteRows(int rowNumber,int num){
            model.DeleteRow(rowNumber,num);
            model.fireTableDataChanged();
            model.fireTableRowsDeleted( rowNumber, rowNumber+num-1);
        }
        /**
         * Inserts one row at rowNumber and announces just that row.
         */
        public void InsertRows(int rowNumber){
            model.InsertRow(rowNumber);
            model.fireTableDataChanged();
            model.fireTableRowsInserted( rowNumber, rowNumber);
        }
       
        /**
         * Shows the full heading of the column under the pointer as the header tooltip. Nothing
         * happens before a model exists.
         */
        public void mouseMoved( MouseEvent me){
            if(model==null) return;
            header=dataTable.getTableHeader();
            int column=dataTable.columnAtPoint(me.getPoint());
            String tip = model.getColumnName(column);
            header.setToolTipText(tip);        
            
        }
        /**
         * A right-button press does not change the recorded cell, so opening the popup keeps row
         * and col.
         */
        public void mousePressed(MouseEvent me){
            
            if(! SwingUtilities.isRightMouseButton(me)){
                col = dataTable.columnAtPoint( me.getPoint() );
                row = dataTable.rowAtPoint(me.getPoint());           
                dataTable.setRowSelectionAllowed(true);
            } 
            
            // The popup trigger arrives on press on some platforms and on release on others, so
            // both handlers pass header events to maybeShowPopup.
            if(me.getSource() instanceof JTableHeader){
                this.maybeShowPopup(me);
            }
            
            
        }
        /**
         * Installs a new renderer on every column: the chosen column gets the blue-selection
         * renderer and the rest get the default.
         */
        public void highlight(){
            
            TableColumnModel cols = this.dataTable.getColumnModel();
            TableColumn column =null;
            for(int i=0;i<cols.getColumnCount();i++){
                column = cols.getColumn(i);
                if(i==selectedColumn)
                    column.setCellRenderer(new SampleTableCellRenderer());
                else 
                    column.setCellRenderer(new DefaultTableCellRenderer());
            }
            // Forces the table to take up the new renderers and repaint.
            this.dataTable.updateUI();
        }
        /**
         * Copies the selection, as 1-based row numbers, into the static ColumnTransferDialog
         * fields. Selecting 0-based rows 4 to 9 sets "5" and "10" as the range and "6" as the
         * count.
         */
        public void mouseReleased (MouseEvent me){
            
            int[] selectedRows= dataTable.getSelectedRows();
            int selRowNum= selectedRows.length;
            if(selRowNum >0) {
                int imin= selectedRows[0]+1;
                int imax = selectedRows[selRowNum-1]+1;
                ColumnTransferDialog.shiftFromField1.setText(imin+"");
                ColumnTransferDialog.shiftFromField2.setText(imax+"");
                ColumnTransferDialog.fillField1.setText(imin+"");
                ColumnTransferDialog.fillField5.setText(selRowNum+"");
            }
            if(me.getSource() instanceof JTableHeader){
                this.maybeShowPopup(me);
            }
        }
        /**
         * Every header press or release, not only a popup trigger, chooses the column and redraws
         * the highlight. The view index is converted to a model index.
         */
        private void maybeShowPopup(MouseEvent e){
                TableColumnModel columnModel = dataTable.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                selectedColumn = dataTable.convertColumnIndexToModel(viewColumn);
                this.highlight();
                if(e.isPopupTrigger()){
                    popup.show((JComponent)e.getSource(),e.getX(),e.getY());
                }
            
        }
        public void mouseClicked(MouseEvent me){
           
            
        }
        public void mouseEntered(MouseEvent me){
            
        }
        public void mouseExited(MouseEvent me){
            
        }
        public void mouseDragged(MouseEvent me){
        }
        public void actionPerformed(ActionEvent ae){
            int selectedRow= dataTable.getSelectedRow(); //original selected row number
            int numRows=dataTable.getSelectedRowCount();
            Object[] label= ((JCheckBoxMenuItem)ae.getSource()).getSelectedObjects();
            
            if(label[0].equals("Insert")){
                if(selectedRow>=0) 
                    InsertRows(selectedRow);
                else
                    JOptionPane.showMessageDialog(null, "Please select a postion for inserting row ", "Warning", JOptionPane.INFORMATION_MESSAGE);
            }
            else if(label[0].equals("Delete")){
                if((selectedRow>=0)&&(numRows>0)) 
                    DeleteRows(selectedRow, numRows);
                else
                    JOptionPane.showMessageDialog(null, "Please select the row to be deleted", "Warning", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }
    
    /**
     * Reads the open file from disk again, replacing the table model and the header text. Without
     * an open file it does nothing.
     */
    public void  reloadCurrentFile(){
        if(this.openedFileName!=null) 
            tablePanel.displayData(this.openedFileName, this);
    }

    public String[] getCurrentColumnNames() {
        return currentColumnNames;
    }

    public void setCurrentColumnNames(String[] currentColumnNames) {
        this.currentColumnNames = currentColumnNames;
    }

    /**
     * Returns the array itself, which may be one of the shared static default arrays.
     */
    public int[] getCurrentIndexes() {
        return currentIndexes;
    }

    public void setCurrentIndexes(int[] currentIndexes) {
        this.currentIndexes = currentIndexes;
    }

    public int getFileStyle() {
        return fileStyle;
    }

    public void setFileStyle(int fileStyle) {
        this.fileStyle = fileStyle;
    }

    public int[] getDefaultIndexes() {
        return defaultIndexes;
    }

    public void setDefaultIndexes(int[] defaultIndexes) {
        this.defaultIndexes = defaultIndexes;
    }

    public String[][] getPatternData() {
        return patternData;
    }

    public void setPatternData(String[][] patternData) {
        this.patternData = patternData;
    }
    
    /**
     * Delegates to the current model, so it needs a model to be installed.
     */
    public char[][] getSamplesData(){
        return tablePanel.model.extractSamples();
    }
    
    /**
     * Paints the cells of the chosen column blue where they are selected and lie within the
     * selected row range.
     */
    private class SampleTableCellRenderer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = 1L;
        
        public Component getTableCellRendererComponent(JTable table,
                         Object value,
                         boolean isSelected,
                         boolean hasFocus,
                         int row,
                         int column) {
            // The default renderer reuses one component for every cell, so the background must be
            // set on every call, or one cell's colour would carry over to the next.
            Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            
            int[] selectedRows = table.getSelectedRows();
            int imin=-1,imax=-1;
            if(selectedRows.length>0){
                imin=selectedRows[0];
                imax=selectedRows[selectedRows.length-1];
            }
            
            // With rows 3 to 7 selected in the chosen column, those five cells turn blue.
            if ((column == tablePanel.selectedColumn)&&(isSelected)&&(row<=imax)&&(row>=imin)) {
                // Cell (row, column) will have a blue background; other cells will have the
                //    table's default background color.
                cell.setBackground(Color.BLUE);
            }
            else {
                // Every other cell gets the table's plain background, even when it is selected, so
                // only the chosen column shows the selection.
                cell.setBackground( table.getBackground() );
            }
            return cell;
        }

    }



}
