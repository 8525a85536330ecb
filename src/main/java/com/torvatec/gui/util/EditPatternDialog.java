/*
 * A dialog for editing a field layout, where each row names a field and gives its start and end
 * column. The rows come from the parent frame's default column tables, from the parent's pattern
 * data, or from an XML file. Below that table, a 10 by 80 grid shows sample characters from the
 * parent, and two sliders set the start and end of the selected row and mark those grid columns.
 * Apply checks the rows, passes flat start/end pairs to the parent, reloads its file and closes
 * the dialog. Save and Save As write the rows as XML.
 */
package com.torvatec.gui.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class EditPatternDialog extends JDialog{
	private static final long serialVersionUID = 1L;
    /**
     * Column 0 holds the field name, column 1 the start column and column 2 the end column; every
     * read and write of the model uses these positions.
     */
    private String[] columnNames ={"Field", "Start Column", "End Column"};
    /**
     * Element names used by position when a new XML file is written, so row n becomes an element
     * named patternTags[n]. A table with more than 15 rows fails in that loop.
     */
    private String[] patternTags = {
    		"recID", "tapeNum", "fieldNum", "fieldInc", "increCode", "lineName", 
    		"pointNum", "pointIdx", "fromChannel", "toChannel", "channelInc", 
    		"lineName", "fromRec", "toRec", "recIdx" };
    
    /**
     * Pattern style codes read by setupData(), which also treats 2 like SPS.
     */
    public static final int XPS=0; 
    public static final int SPS = 1; 
    /**
     * The sliders run from 1 to 81 while the sample grid has columns 0 to 79, so slider value v
     * marks grid column v-1 and value 81 marks none.
     */
    final static int S_MIN = 1;              //minimum of the slider
    final static int S_MAX = 81;        //maximum of the slider
    final static int S_INIT = 1;        //starting value position
	
	/**
	 * Picks which default column tables setupData() loads. Only the three-argument constructor
	 * sets it, so otherwise it stays 0 (XPS).
	 */
	private int patternStyle;

    private XpsSpsSegyFrame parent = null;
    private JTable contentTable = null;
    private JTable locTable = null;
    private DefaultTableModel tableModel = null;
    /**
     * Rows of {name, start, end} as strings. The table model keeps its own copy, so Apply, Save
     * and Save As copy the edited cells back here first.
     */
    private String[][] data = null;
	/**
	 * When set, Save updates this existing file in place; otherwise Save writes a new document to
	 * savePatternFileName.
	 */
	private File patternFile = null;
	private String savePatternFileName = null;
	private JSlider locStart = null;
	private JSlider locEnd = null;

	/**
	 * Passes no save file name and uses the parent's current file style to choose the default
	 * rows.
	 */
	public EditPatternDialog(XpsSpsSegyFrame parent){
		this(parent, null, parent.getFileStyle());
	}

	/**
	 * Takes its rows from the parent's current pattern data instead of the defaults; Save then
	 * edits the given file.
	 */
	public EditPatternDialog(XpsSpsSegyFrame parent, File patternFile){
		super(parent);
		this.parent = parent;
		this.patternFile = patternFile;
		this.data = parent.getPatternData();
		init();
	}

	public EditPatternDialog(XpsSpsSegyFrame parent, String patternFileName, int patternType){
		super(parent);
		this.parent = parent;
		this.patternStyle = patternType;
		this.savePatternFileName = patternFileName;
		
		// Must run before init(), because init() builds the table model from data.
		setupData(); 
		init();
	}

	/**
	 * Rebuilds data from the parent's static names and flat index array. For example, with names
	 * {A, B} and indexes {1,5,6,9} it gives rows {A,1,5} and {B,6,9}.
	 */
	private void setupData() {
		String[] fields = null;
		int[] indexes = null;
		switch(patternStyle){
			case XPS:
				fields = XpsSpsSegyFrame.columnNamesXps;
				indexes= XpsSpsSegyFrame.indexXps;
				break;
			case SPS: 
			case 2: 
				fields = XpsSpsSegyFrame.columnNamesSps;
				indexes= XpsSpsSegyFrame.indexSps;
				break;
			default:
				// unknown style: keep the current data
				return;
		}
		
		int i=0, j=0;
		data = new String[fields.length][3];
		// indexes holds start/end pairs, one pair per field
		for(i=0,j=0; i<fields.length; i++,j++){
			data[i][0] = fields[i];
			// j is 2i on entry, so the post-increment reads the start at 2i and leaves j at 2i+1
			// for the end; the loop's own j++ then moves it to 2(i+1).
			data[i][1] = indexes[j++]+"";
			data[i][2] = indexes[j]+"";
		}
	}

	/**
	 * Loads rows from an XML pattern file into the live table. It uses tableModel, so it works
	 * only after init(); open() is its only caller.
	 */
	private void setupData(File file) {
		SAXBuilder builder = new SAXBuilder(false);
		// Stops the parser from loading external entities named in the file.
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = null;
        Element root=null;
        try {
            doc = builder.build(file);
            root = doc.getRootElement();
        } catch (Exception e) {
            // On any parse error the table and data are left as they were.
            JOptionPane.showMessageDialog(this, "Canot read the \"" + file.getAbsolutePath() + "\"");
            return;
        }
        
        // The parent turns the root's child elements into rows; the whole table is then replaced.
        data = parent.convertToIIDArray(root.getChildren());
        tableModel.setDataVector(data, columnNames);
        tableModel.fireTableDataChanged();
	}

	/**
	 * Builds a File menu whose Open, Save and Save As items call open(), save() and saveAs().
	 */
	private JPanel createMenuBar() {
		JPanel menuPanel = new JPanel(new BorderLayout());
		
		JMenuBar menuBar = new JMenuBar();
		
	    JMenu fileMenu = new JMenu("File");
	    JMenuItem open = new JMenuItem("Open");
	    JMenuItem save = new JMenuItem("Save");
	    JMenuItem saveAs = new JMenuItem("Save As...");
	    
	    ActionListener listener = new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
	    };
	    save.addActionListener(listener);
	    
	    listener = new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				open();
			}
	    };
	    open.addActionListener(listener);
	    
	    listener = new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				saveAs();
			}
	    };
	    saveAs.addActionListener(listener);
	   
	    fileMenu.add(open);
	    fileMenu.add(save);
	    fileMenu.add(saveAs);
	    menuBar.add(fileMenu);
	    
	    menuPanel.add(menuBar);
	    return menuPanel;
	}

	/**
	 * Lets the user pick a pattern file and loads it into the table. patternFile is not changed,
	 * so a later Save still targets the earlier file or name.
	 */
	protected void open() {

    	TomoFileDialog fileDialog = null;
    	String tempName =null;
    	
    	String filterName = "*.xml";
    	// The style-specific filter applies only when the parent has a file open; otherwise all
    	// XML files are offered.
    	if(parent.openedFileName != null){
    		int style = parent.getFileStyle();
    		switch(style){
    			case XPS:
    				filterName = "_x.xml";
    				break;
    			case SPS:
    				filterName = "_s.xml";
    				break;
    			default:
    		}
    	}
        fileDialog = new TomoFileDialog(this, "Create a new pattern", FileDialog.LOAD, filterName);
        tempName = fileDialog.getFileName();
        
        // A cancelled dialog or a name that does not exist leaves the table unchanged.
        if (tempName != null) {
        	File file = new File(tempName);
        	if(file.exists()){
        		setupData(file);
        	}
        }
	}
	
    /**
     * Clicking a row in the field table moves both sliders to that row's stored columns.
     */
    MouseAdapter ml = new MouseAdapter(){
    	public void mousePressed(MouseEvent e){
    		refreshSliderLocation();
    	}
    };

	/**
	 * Builds the field table, the sample grid with its sliders, the menu and the buttons, lays
	 * them out in one column, and shows the dialog. The fields used by the listeners are set here,
	 * so nothing else may run before it.
	 */
	private void init() {
		tableModel = new DefaultTableModel(data, columnNames);
		contentTable =new JTable(tableModel);
		contentTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		// editingStopped fires after a typed value is committed, so the sliders follow the new
		// number.
		TableCellEditor editor = contentTable.getDefaultEditor(Object.class);
		editor.addCellEditorListener(new CellEditorListener(){
			public void editingCanceled(ChangeEvent e) {
				
			}
			public void editingStopped(ChangeEvent e) {
				refreshSliderLocation();
			}
		});
		contentTable.addMouseListener(ml);
        
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        Container contentPane = this.getContentPane();
        contentPane.setLayout(layout);
        setResizable(false);
        
        JScrollPane aboveScrollPane = new JScrollPane(contentTable);
        
        JPanel locationPane = new JPanel();
        locationPane.setLayout(layout);
       
        locTable = createLocationTable();

        JPanel aPane = new JPanel();
        aPane.add(locTable);
        
        // The grid sits inside a plain panel so it keeps its preferred width inside the scroll
        // pane.
        JScrollPane locationTablePane = new JScrollPane(aPane);
        locationTablePane.setPreferredSize(new Dimension(800,500));
        
        JLabel sliderStartLabel  = new JLabel("Start Column", JLabel.LEFT);
        locStart = new JSlider(JSlider.HORIZONTAL, S_MIN, S_MAX, S_INIT);
        locStart.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Made a little wider than the grid so the slider ticks line up roughly with the 18-pixel
        // grid columns.
        locStart.setPreferredSize(new Dimension(aPane.getPreferredSize().width+15,40));
        locStart.setMajorTickSpacing(1);
        locStart.setPaintTicks(true);
        locStart.setBorder(BorderFactory.createEmptyBorder(0,0,10,0));
        
        JLabel sliderEndLabel  = new JLabel("End Column", JLabel.LEFT);
        locEnd = new JSlider(JSlider.HORIZONTAL, S_MIN, S_MAX, S_INIT);
        locEnd.setAlignmentX(Component.LEFT_ALIGNMENT);
        locEnd.setPreferredSize(new Dimension(aPane.getPreferredSize().width+15,50));
        locEnd.setMajorTickSpacing(1);
        locEnd.setPaintTicks(true);
        locEnd.setPaintLabels(true);
        locEnd.setBorder(BorderFactory.createEmptyBorder(0,0,10,0));
        
        // Slider moves write back into the selected row and remark the grid. Setting a slider from
        // code also fires these, so refreshSliderLocation() and reset() write values into the
        // table too.
        ChangeListener changeListener = new ChangeListener(){
			@Override
			public void stateChanged(ChangeEvent e) {
				handerStartSliderMoved(e);
			}
        };
        locStart.addChangeListener(changeListener);
        
        changeListener = new ChangeListener(){
			@Override
			public void stateChanged(ChangeEvent e) {
				handerEndSliderMoved(e);
			}
        };
        locEnd.addChangeListener(changeListener);
        
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.fill = 17;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0,0,0,0);
        layout.setConstraints(sliderStartLabel, constraints);
        locationPane.add(sliderStartLabel);
        
        constraints.gridy = 1;
        constraints.fill = 17;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0,0,0,0);
        layout.setConstraints(locStart, constraints);
        locationPane.add(locStart);
        
        constraints.gridy = 2;
        constraints.fill = 17;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0,0,0,0);
        layout.setConstraints(sliderEndLabel, constraints);
        locationPane.add(sliderEndLabel);
        
        constraints.gridy = 3;
        constraints.fill = 17;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0,0,0,0);
        layout.setConstraints(locEnd, constraints);
        locEnd.setIgnoreRepaint(false);
        locationPane.add(locEnd);
        
        // As the scroll pane's column header, the sliders scroll sideways with the grid but stay
        // above it vertically.
        locationTablePane.setColumnHeaderView(locationPane);
        
        
        // The OK button is labelled Apply and the Cancel button Close.
        ActionPanel actionPane = new ActionPanel("Apply", "Close", "Reset");
		ActionListener listener = new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		};
        actionPane.getOkButton().addActionListener(listener);

		listener = new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		};
        actionPane.getCancelButton().addActionListener(listener);
        
        listener = new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				reset();
			}
		};
        actionPane.getresetButton().addActionListener(listener);

        JPanel menuPane = createMenuBar();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(menuPane, constraints);
        contentPane.add(menuPane);

        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, aboveScrollPane, locationTablePane);
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerLocation(300);
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(splitPane, constraints);
        contentPane.add(splitPane);

        constraints.gridx = 0;
        constraints.gridy = 2; 
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.insets = new Insets(10, 0, 0, 0);
        layout.setConstraints(actionPane, constraints);
        contentPane.add(actionPane);
        
        splitPane.setPreferredSize(new Dimension(600,600));
        pack();
        
        // The window close button goes through cancel(), the same path as Close.
        this.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e) {
			    cancel();
			}
		});
        setVisible(true);
	}
	
	/**
	 * Copies the selected row's start and end into the sliders; nothing happens when no row is
	 * selected. A cell that is not a whole number throws NumberFormatException.
	 */
	protected void refreshSliderLocation() {
		int row = contentTable.getSelectedRow();
		if(row != -1){
			int start = Integer.parseInt( contentTable.getValueAt(row, 1).toString());
			int end = Integer.parseInt( contentTable.getValueAt(row, 2).toString());
			locStart.setValue(start);
			locEnd.setValue(end);
		}
	}

	/**
	 * Paints every cell of a marked grid column blue, selected or not; one instance is made per
	 * marked column.
	 */
	private class SampleTableCellRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			
			Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
						row, column);
			setBackground(Color.BLUE);
			return cell;
		}
		
	}
	
	/**
	 * Writes the start slider's value into column 1 of the selected row, then marks the grid
	 * columns for both sliders. For example, start 5 and end 12 mark columns 4 and 11 only, not
	 * the columns between them.
	 */
	protected void handerStartSliderMoved(ChangeEvent e) {
		int value = locStart.getValue();
		
		int row = contentTable.getSelectedRow();
		if(row != -1){
			// This stores an Integer where loaded rows hold Strings, which is why every later read
			// goes through toString().
			contentTable.setValueAt(value, row, 1);
		}

		TableColumnModel cols = locTable.getColumnModel();
        TableColumn column=null;
		for(int i=0; i<cols.getColumnCount(); i++){
			column = cols.getColumn(i);
			
			if(i==value-1 || i==locEnd.getValue()-1){
				column.setCellRenderer(new SampleTableCellRenderer());
			}else{
				column.setCellRenderer(new DefaultTableCellRenderer());
			}
		}
		// Forces the grid to redraw so the swapped renderers take effect.
		locTable.updateUI();
	}

	/**
	 * Mirrors the start handler for column 2, taking the value from the event's slider, which is
	 * always locEnd.
	 */
	protected void handerEndSliderMoved(ChangeEvent e) {
		JSlider source = (JSlider) e.getSource();
		int value = source.getValue();
		
		int row = contentTable.getSelectedRow();
		if(row != -1){
			contentTable.setValueAt(value, row, 2);
		}
		
		TableColumnModel cols = locTable.getColumnModel();
        TableColumn column=null;
		for(int i=0; i<cols.getColumnCount(); i++){
			column = cols.getColumn(i);
			if(i==value-1 || i==locStart.getValue()-1 ){
				column.setCellRenderer(new SampleTableCellRenderer());
			}else{
				column.setCellRenderer(new DefaultTableCellRenderer());
			}
		}
		locTable.updateUI();
	}

	/**
	 * Builds the 80-column sample grid with headers "0" to "79". Each column is fixed at 18 pixels
	 * so one column matches one character position.
	 */
	private JTable createLocationTable() {
        String[] columnId = new String[80];
        for(int i=0; i<columnId.length; i++){
        	columnId[i] = i+"";
        }
        JTable table = new JTable();
        DefaultTableModel model = new DefaultTableModel(extractSamplesData(), columnId);
        table.setModel(model);
        
        TableColumnModel cols = table.getColumnModel();
        TableColumn column=null;
		for(int i=0; i<cols.getColumnCount(); i++){
			column = cols.getColumn(i);
			column.setPreferredWidth(18);
			column.setResizable(false);
		}
		return table;
	}
	
	/**
	 * Copies the first 10 rows and 80 characters of the parent's samples into strings. The
	 * parent's array must be at least that large, or this throws ArrayIndexOutOfBoundsException.
	 */
	private String[][] extractSamplesData() {
		char[][] samples = parent.getSamplesData();
		
		String[][] datas = new String[10][80];
		for(int i=0; i<datas.length; i++){
			for(int j=0; j<datas[i].length; j++){
				datas[i][j] = samples[i][j]+"";
			}
		}
		return datas;
	}
	
	/**
	 * Restores the default rows for patternStyle, puts both sliders back to 1 and marks only grid
	 * column 0.
	 */
	protected void reset(){
		setupData();
		// These slider writes land in the old table rows, which setDataVector below then replaces,
		// so they do not reach the restored defaults.
		locStart.setValue(1);
		locEnd.setValue(1);
		highlight(0);
		tableModel.setDataVector(data, columnNames);
		tableModel.fireTableDataChanged();
	}
	
	
	/**
	 * Marks exactly one grid column; an index outside 0-79 clears every mark.
	 */
	private void highlight(int col) {
		TableColumnModel cols = locTable.getColumnModel();
        TableColumn column=null;
		for(int i=0; i<cols.getColumnCount(); i++){
			column = cols.getColumn(i);
			if(i==col){
				column.setCellRenderer(new SampleTableCellRenderer());
			}else{
				column.setCellRenderer(new DefaultTableCellRenderer());
			}
		}
		locTable.updateUI();
	}

	/**
	 * If any row is invalid the dialog stays open with an error shown; otherwise the parent gets
	 * the new columns, reloads its file and the dialog closes.
	 */
	protected void ok() {
		if( !validateModelData() ) return;
		refreshIndexes();
		parent.reloadCurrentFile();
		cancel();
	}
	
	/**
	 * Copies the edited cells back into data and sends them to the parent as one flat array.
	 */
	private void refreshIndexes() {
		// refresh the current indexes in the parent frame
		tableModel.fireTableDataChanged();

		int[] currentIndexes=null;
		for(int i=0; i< data.length; i++){
			data[i][1] = tableModel.getValueAt(i,1).toString();
			data[i][2] = tableModel.getValueAt(i,2).toString();
		}
		// Two ints per row, start then end. Rows {A,1,5} and {B,6,9} give {1,5,6,9}, the same
		// layout that setupData() reads.
		currentIndexes = new int[data.length*2];
		int i=0,index=0;
		for(i=0,index=0; i<data.length; i++, index++){
			currentIndexes[index] = Integer.parseInt(data[i][1]);
			index++;
			currentIndexes[index] = Integer.parseInt(data[i][2]);
			
		}
		parent.setCurrentIndexes(currentIndexes);
	}

	/**
	 * Accepts the table only if every row's start and end parse as integers and start is not
	 * greater than end; equal values pass. It stops at the first bad row and reports it with a
	 * 1-based number. An empty table passes.
	 */
	private boolean validateModelData(){
		tableModel.fireTableDataChanged();
		// Commits a cell still being typed so the check sees its value.
		if(contentTable.isEditing()) contentTable.getCellEditor().stopCellEditing();
		String startValue=null, endValue = null;
		for(int i=0; i< data.length; i++){
			startValue = tableModel.getValueAt(i, 1).toString();
			endValue = tableModel.getValueAt(i, 2).toString();
			int start, end;
			try{
				start = Integer.parseInt(startValue);
				end = Integer.parseInt(endValue);
			}catch(NumberFormatException e){
			    JOptionPane.showMessageDialog(this, "The start and end columns should be numbers on the "+ (i+1) +"th row");
			    return false;
			}
			if( start > end){
				int row = i+1;
			    JOptionPane.showMessageDialog(this, "The start column should smaller than the end column on the "+ row +"th row");
			    return false;
			}
		}
		return true;
	}
	
	/**
	 * Validates the rows, copies them into data, then writes them to patternFile or, if that is
	 * unset, to savePatternFileName. Any failure shows one message and leaves data updated but the
	 * file unwritten.
	 */
	public void save() {
		tableModel.fireTableDataChanged();
		
		if( ! validateModelData() ) return;

		int i=0,index=0;
		for(i=0,index=0; i<data.length; i++, index++){
			data[i][1] = tableModel.getValueAt(i, 1).toString();
			data[i][2] = tableModel.getValueAt(i, 2).toString();
		}
	
		//write the data to the file
		SAXBuilder builder = new SAXBuilder(false);
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = null;
        Element root=null;
        
        String savingFile = null;
        try {
        	// An existing file is parsed again and only its attributes are changed, so elements
        	// and attributes this dialog does not know about are kept.
        	if(patternFile != null){
        		savingFile = patternFile.getAbsolutePath();
        		doc = builder.build(patternFile);
	            root = doc.getRootElement();
	            List dataList = root.getChildren();
	            String field=null;
	        	// Each row updates every child whose trimmed name attribute equals the row's field
	        	// name; a row that matches no child is not saved.
	        	for(int row=0, rowCount=0; row<data.length; row++){
	        		 // match the tags (attribute 'name') of the existing pattern
	        		for(int j=0; j< dataList.size(); j++){
	        			org.jdom.Element child = (org.jdom.Element)dataList.get(j);
	           			field= (child.getAttributeValue("name")).trim();
	           			if( field.equals(data[row][0])){
	           				child.setAttribute("startCol", data[row][1]);
	           				child.setAttribute("endCol", data[row][2]);
	           			}
	        		}
	        		rowCount++;
	        	}
		        
	        	XMLOutputter outputter = new XMLOutputter();
	        	// rewrite to the file
	        	FileWriter writer = new FileWriter(patternFile);
	        	outputter.output(doc, writer);
	        	writer.close();
        	}else{
        		// With no existing file, a new document is built whose root element is "formatter"
        		// and which has one child element per row.
        		savingFile = savePatternFileName;
		        Document newDoc = new Document(new Element("formatter"));  
		        Element element=null;
		        for(int row=0; row<data.length; row++){
		        	// Each element's tag comes from the row's position, while the field name goes
		        	// into the name attribute.
		        	element = new Element(patternTags[row]);  
		        	element.setAttribute("name", data[row][0]);
		        	element.setAttribute("startCol", data[row][1]);
		        	element.setAttribute("endCol", data[row][2]);
		        	newDoc.getRootElement().addContent(element);  
		        }
			    XMLOutputter outputter = new XMLOutputter();
	        	FileWriter writer = new FileWriter(savePatternFileName);
		        outputter.output(newDoc, writer);
		        writer.close();
        	}
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Canot save the file \"" + savingFile + "\"");
            return;
        }
	}

	/**
	 * Validates and copies the rows like save(), then always writes a new document to a file the
	 * user picks. The chosen name is not kept, so a later Save still uses the old target.
	 */
	public void saveAs(){
		tableModel.fireTableDataChanged();
		
		if( ! validateModelData() ) return;
		
		int i=0,index=0;
		for(i=0,index=0; i<data.length; i++, index++){
			data[i][1] = tableModel.getValueAt(i, 1).toString();
			data[i][2] = tableModel.getValueAt(i, 2).toString();
		}
	
		//write the data to the file
		TomoFileDialog savaAsFileDialog = new TomoFileDialog(this, "Save as", FileDialog.SAVE, ".xml");
		String savingFile = null;
		savingFile = savaAsFileDialog.getFileName();
        // A cancelled file dialog returns without writing anything.
        if (savingFile == null) return;

        try {
		    Document newDoc = new Document(new Element("formatter"));  
		    Element element=null;
		    for(int row=0; row<data.length; row++){
		    	element = new Element(patternTags[row]);  
		    	element.setAttribute("name", data[row][0]);
		    	element.setAttribute("startCol", data[row][1]);
		    	element.setAttribute("endCol", data[row][2]);
		    	newDoc.getRootElement().addContent(element);  
		    }
	        XMLOutputter outputter = new XMLOutputter();
	        FileWriter writer = new FileWriter(savingFile);
	        outputter.output(newDoc, writer);
	        writer.close();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Canot save the file \"" + savingFile + "\"");
            return;
        }
	}

	/**
	 * Hides and releases the dialog without sending any edits to the parent.
	 */
	protected void cancel() {
		setVisible(false);
		dispose();
	}

	/**
	 * Reloads the sample grid in place from the parent's current samples; the column marks and the
	 * field table are left unchanged.
	 */
	public void fireSamplesDataChanged() {
		String[][] strs = extractSamplesData();
		for(int i=0; i<strs.length; i++){
			for(int j=0; j<strs[i].length; j++){
				 locTable.setValueAt(strs[i][j], i, j);
			}
		}
	}
}
