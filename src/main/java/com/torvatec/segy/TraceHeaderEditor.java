/*
 * A non-modal Swing dialog collects an input and output SEGY file, an optional trace range, a
 * table of header variables (name, byte offset, size code) and an assignment formula such as X = A
 * + B * 2. Apply checks these inputs in order and stops at the first error with a message box. It
 * then parses the formula into an operator list and an operand list, builds a two-level tree of
 * Variable objects from them, and starts a RunTask thread that calls processData with the file
 * names and range. getTableValue must run before getFunction and hashFunction, because operand
 * checks and lookups read traceParms.
 */
package com.torvatec.segy;

import com.torvatec.gui.util.FilePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class TraceHeaderEditor extends JDialog implements ActionListener {

	private JFrame frame;
	
    private JTable 	table;
    private MyTableModel tableModel;

    private FilePanel inputFilePanel;
    private FilePanel outputFilePanel;

    private JTextField startIndex;
    private JTextField endIndex;
    
    private JTextField nameText;
    private JTextField offsetText;
    private JTextField byteText;
    private JTextField functionText;

    private JButton addButton;
    private JButton deleteButton;
    private JButton applyButton;
    private JButton closeButton;
    
    private JProgressBar progressBar;

    /**
     * Rebuilt by getTableValue on each Apply. getVariable returns a new copy of an entry on each
     * call, so the processType and list set there are not stored on the table entries.
     */
    private Variable[] traceParms;

	private Vector variableList;
	// a list of variables involved in the function term, Strings of variable name
	
	private Vector processList;
	// processList 0: =
	//             1: +
	//             2: -
	//             3: *
	//             4: /

	private Variable hashTable;
	
	private Vector traceParmList; 
	// list of variables in function

	private String errorMsg;

	public TraceHeaderEditor (JFrame frame) {

		// The false flag makes the dialog non-modal, so the owner frame stays usable while it is
		// open.
		super (frame, false);
		
        setTitle ("Trace Header Editor");
        setResizable (false);
        
        this.frame = frame;
        init ();
	}
	
	private void init() {

        Container contentPane = getContentPane();
        contentPane.setLayout (new BorderLayout (0, 0));

        JPanel panel = new JPanel();
        panel.setLayout (new BorderLayout (0, 10));
        contentPane.add (panel, BorderLayout.CENTER);

        setFileNamePanel (panel);
        setTablePanel (panel );
        setActionPanel (panel );

        progressBar = new JProgressBar();
        progressBar.setMinimum (0);
        progressBar.setMaximum (100);
        contentPane.add (progressBar, BorderLayout.SOUTH);
        
	}
	
    private void setFileNamePanel ( JPanel contentPane) {

        inputFilePanel = new FilePanel (" Input SEGY File", "Input SEGY File", FileDialog.LOAD, true, "*.sgy");
        inputFilePanel.setColumns (38);
        outputFilePanel = new FilePanel (" Output SEGY File *", "Output SEGY File", FileDialog.SAVE, true, "*.sgy");
        outputFilePanel.setColumns (38);
        
        JLabel label1 = new JLabel ("Start Trace*");
        JLabel label2 = new JLabel ("        End Trace*");

        startIndex = new JTextField (8);
        endIndex = new JTextField (8);

        JPanel textPanel = new JPanel ();
        textPanel.setLayout (new FlowLayout (FlowLayout.LEFT) );
        textPanel.add (label1);
        textPanel.add (startIndex);
        textPanel.add (label2);
        textPanel.add (endIndex);
        
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout (new BorderLayout (0, 5));
        
        mainPanel.add ( inputFilePanel, BorderLayout.NORTH);
        mainPanel.add ( outputFilePanel, BorderLayout.CENTER);
        mainPanel.add ( textPanel, BorderLayout.SOUTH);

        contentPane.add ( mainPanel, BorderLayout.NORTH);

    }

    private void setTablePanel ( JPanel contentPane) {


        Object[] head = {"Variable", "Offset", "Byte"};
       
        tableModel = new MyTableModel (head);

        table = new JTable (tableModel );
        table.setGridColor(Color.red);
        table.setPreferredScrollableViewportSize(new Dimension(200, 100));
        JScrollPane scrollPane = new JScrollPane(table);

        JLabel xLabel = new JLabel ("Variable");
        JLabel yLabel = new JLabel (" Offset");
        JLabel zLabel = new JLabel (" Byte");
        
        nameText = new JTextField (5);
        offsetText = new JTextField (5);
        byteText = new JTextField (5);
        addButton = new JButton ("Add");
        addButton.addActionListener (this);
        deleteButton = new JButton ("Remove");
        deleteButton.addActionListener (this);

        JPanel textPanel = new JPanel ();
        textPanel.setLayout (new FlowLayout (FlowLayout.LEFT) );
        textPanel.add (xLabel);
        textPanel.add (nameText);
        textPanel.add (yLabel);
        textPanel.add (offsetText);
        textPanel.add (zLabel);
        textPanel.add (byteText);
        textPanel.add (addButton);
        textPanel.add (deleteButton);

        JLabel functionLabel = new JLabel
        	(" Function:   e.g. ( X = A + B * C - B / D * E * 100 + 50 )");
        functionText = new JTextField (10);
        functionText.setPreferredSize(new Dimension(200, 25));

        JPanel functionPanel = new JPanel();
        functionPanel.setLayout (new GridLayout (2, 1));
        functionPanel.add (functionLabel);
        functionPanel.add (functionText);

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout (new BorderLayout());        
        mainPanel.add ( scrollPane, BorderLayout.NORTH);
        mainPanel.add ( textPanel, BorderLayout.CENTER);
        mainPanel.add ( functionPanel, BorderLayout.SOUTH);
        
        contentPane.add ( mainPanel, BorderLayout.CENTER);

    }

    private void setActionPanel ( JPanel contentPane) {
        
        applyButton = new JButton ("Apply");
        applyButton.addActionListener (this);

        closeButton = new JButton ("Close");
        closeButton.addActionListener (this);

        JPanel actionPanel = new JPanel();
        actionPanel.add (applyButton);
        actionPanel.add (closeButton);
        contentPane.add (actionPanel, BorderLayout.SOUTH);
        
    }


	@Override
	public void actionPerformed(ActionEvent event) {

		Object object = event.getSource();

		if (object == addButton) {
			addData ();
		} else if (object == deleteButton) {
			deleteData ();
		}else if (object == applyButton) {
			apply ();
		} else if (object == closeButton) {
			close ();
		}
		
	}

	/**
	 * Stores the three fields as raw strings, which are parsed only later by getTableValue; if any
	 * field is empty, nothing is added and the fields are kept.
	 */
	private void addData(){
		
        String name = nameText.getText();
        String offset = offsetText.getText();
        String bytes = byteText.getText();

		if (name==null || name.length()==0) return;
		if (offset==null || offset.length()==0) return;
		if (bytes==null || bytes.length()==0) return;

		Object newData[] = {name, offset, bytes};
		tableModel.addRow (newData);

        nameText.setText("");
        offsetText.setText("");
        byteText.setText("");
		
	}

	private void deleteData(){

		int ii[] = table.getSelectedRows();

		if (ii.length>0) {
			// Removes rows from the highest selected index down, because JTable returns selected
			// rows in ascending order and each removal shifts later rows up; with {1,3}, removing
			// row 1 first would move old row 3 to index 2.
			for (int i=ii.length-1; i>=0; i--)
				tableModel.removeRow ( ii[i]);
		} else {
			// With no row selected, Remove clears the entry fields instead.
			nameText.setText("");
			offsetText.setText("");
			byteText.setText("");
		}


	}

	private void apply(){

        String msg = null;
		String inputFileName = inputFilePanel.getFileName();
		// Only the input name is checked here; the output name is passed on as it is, possibly
		// null.
		if (inputFileName==null) {
			msg = "Input File Name is not valid";
            JOptionPane.showMessageDialog (this, msg, "Error", JOptionPane.ERROR_MESSAGE);
    		return;
		}
		String outputFileName = outputFilePanel.getFileName();

		// -1 stands for a blank start or end field.
		int start = -1;
		int end = -1;

		try {
			
            // msg is set before each parse so the catch reports the field that failed.
            msg = "Start Trace is not valid";
			String str = startIndex.getText();
			if (str!=null && str.trim().length()>0) 
				start = Integer.parseInt (str);
			
            msg = "End Trace is not valid";
			str = endIndex.getText();
			if (str!=null && str.trim().length()>0) 
				end = Integer.parseInt (str);
		
		} catch (Exception e){
            JOptionPane.showMessageDialog (this, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return;
		}

		// JTable.editCellAt first stops any cell edit in progress, so a value still being typed
		// reaches the model before getTableValue reads it.
		table.editCellAt(0,0);
		// traceParms must be set before getFunction, since variableOK looks operand names up in
		// it.
		traceParms = getTableValue();
		if (traceParms==null) return;

		// Default message; variableOK replaces it when an operand names no table variable.
		errorMsg = "Function is not valid";
		if (!getFunction()) {
            JOptionPane.showMessageDialog (this, errorMsg, "Error", JOptionPane.ERROR_MESSAGE);
            return;
		}
		
		hashFunction();

		// Work runs on a separate thread so the dialog stays responsive during processing.
		RunTask task = new RunTask (inputFileName, outputFileName, start, end);
		task.start();

	}

	private void close(){
		this.setVisible(false);
		dispose();
	}

    private Variable[] getTableValue() {
        
        int[] offset = new int[1];
        int[] bytes = new int[1];
        
        int row = tableModel.getRowCount();
        if (row==0){
        	String msg = "Variable is not available";
        	JOptionPane.showMessageDialog (this, msg, "Error", JOptionPane.ERROR_MESSAGE);
        	return null;
        }
        
        Variable[] data = new Variable[row];

        String msg = null;
        String name = null;
        String str = null;
        Object value;
        int offs = 0;
        int byt = 0;
            
        try {
    		for (int i = 0; i<row; i++) {
    			
                value = tableModel.getValueAt ( i, 0);
                // Only the name is trimmed; offset and byte text go to Integer.parseInt as they
                // are, so surrounding spaces make the row invalid.
                name = value.toString().trim();

                msg = "Offset is not valid";
                value = tableModel.getValueAt ( i, 1);
                str = value.toString();
                offset[0] = Integer.parseInt (str);
                offs = offset[0];

                msg = "Byte is not valid";
                value = tableModel.getValueAt ( i, 2);
                str = value.toString();

            	// The byte column encodes type in the number: a trailing f adds 1 and F adds 2, so
            	// "4" gives 4, "4f" gives 5, and "8F" gives 10.
            	if (str.endsWith("f")) { // float
            		String s = str.substring(0, str.length()-1);
            		bytes[0] = Integer.parseInt (s) + 1;
            	} else if (str.endsWith("F")) { // double float
            		String s = str.substring(0, str.length()-1);
                    bytes[0] = Integer.parseInt (s) + 2;
            	} else { // integer
                    bytes[0] = Integer.parseInt (str);
            	}
           		byt = bytes[0];
            	data[i] = new Variable ( name, offs, byt);
			}
        } catch (Exception e) {
            JOptionPane.showMessageDialog (this, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        // two variables have same name
    	for (int i=0; i<row; i++) {
    		String name1 = data[i].name;
    		for (int j=i+1; j<row; j++) {
    			String name2 = data[j].name;
    			if (name1.compareToIgnoreCase(name2)==0) {
    				msg = "Two variables have same name";
    	        	JOptionPane.showMessageDialog (this, msg, "Error", JOptionPane.ERROR_MESSAGE);
    	        	return null;
    			}
    		}

    	}

        return data;
    }

	/**
	 * Scans the text once and treats each of = + - * / as a split point, recording its code in
	 * processList and its position. Any other character that is not a letter, digit or whitespace,
	 * such as '(' or '.', rejects the formula. For "X = A + B * 2", processList becomes [0,1,3]
	 * and variableList [X,A,B,2], so there is always one more operand than operator.
	 */
	private boolean getFunction() {

		String str = functionText.getText();
		if (str==null) return false;
		str = str.trim();
		if (str.length()==0) return false;

		variableList = new Vector();
		processList = new Vector();

		char[] chars = str.toCharArray();

		Character e = new Character ('=');
		Character p = new Character ('+');
		Character m = new Character ('-');
		Character t = new Character ('*');
		Character d = new Character ('/');

		int ne = 0;
		Vector list = new Vector();
		for (int i=0; i<chars.length; i++) {
			if ( !Character.isLetterOrDigit(chars[i]) &&
				 !Character.isWhitespace(chars[i]) ) {
				Character C1 = new Character ( chars[i]);
				if ( C1.compareTo(e)==0 ||
					 C1.compareTo(p)==0 ||
					 C1.compareTo(m)==0 ||
					 C1.compareTo(t)==0 ||
					 C1.compareTo(d)==0 ) {
					if ( C1.compareTo(e)==0 ) {
						ne++;
						processList.add ( new Integer (0));
					} else if ( C1.compareTo(p)==0 ) {
						processList.add ( new Integer (1));
					} else if ( C1.compareTo(m)==0 ) {
						processList.add ( new Integer (2));
					} else if ( C1.compareTo(t)==0 ) {
						processList.add ( new Integer (3));
					} else if ( C1.compareTo(d)==0 ) {
						processList.add ( new Integer (4));
					}
					list.add ( new Integer (i));
				} else {
					return false;
				}
			}
		}

		// Exactly one '=' is allowed, and it must be the first operator, so the left side is a
		// single operand.
		if (ne!=1) return false;
		if (list.size()==0) return false;
		if ( ((Integer)processList.get(0)).intValue()!=0) return false;

		String variable;
		int ip1 = 0;
		// The target operand runs from the start of the text up to the first operator.
		int ip2 = ((Integer)list.get(0)).intValue();
		variable = str.substring ( ip1, ip2).trim();
		if (!variableOK(variable)) return false;
		variableList.add(variable);
		
		// Each middle operand lies between two neighbouring operators; two adjacent operators give
		// an empty operand, which variableOK rejects.
		for (int i=1; i<list.size(); i++) {
			ip1 = ((Integer)list.get(i-1)).intValue() + 1;
			ip2 = ((Integer)list.get(i)).intValue();
			variable = str.substring ( ip1, ip2).trim();
			if (!variableOK(variable)) return false;
			variableList.add(variable);
		}

		// The last operand follows the final operator; a trailing operator leaves it empty and
		// fails.
		ip1 = ((Integer)list.get(list.size()-1)).intValue() + 1;
		ip2 = str.length();
		variable = str.substring ( ip1, ip2).trim();
		if (!variableOK(variable)) return false;
		variableList.add(variable);

		return true;
	}

	/**
	 * An operand starting with a digit must be all digits, so signs and decimal points are
	 * rejected; any other operand must exactly match a table name. Inner whitespace, as in "A B",
	 * is rejected.
	 */
	private boolean variableOK(String str) {

		if (str.length()==0) return false;

		char[] chars = str.toCharArray();

		for (int i=0; i<chars.length; i++)
			if (Character.isWhitespace (chars[i])) return false;


		if (!Character.isDigit (chars[0])) {
			
			boolean ok = false;
			for (int i=0; i<traceParms.length; i++)
				if (str.compareTo(traceParms[i].name)==0) {
					ok = true;
					break;
				}
			if (!ok) {
				errorMsg = str + " is not in Variable Table";
				return false;
			}

		} else {
			for (int i=1; i<chars.length; i++)
				if (!Character.isDigit (chars[i])) return false;
		}

		return true;
	}

	/**
	 * Builds the tree rooted at hashTable, the target variable with type 0. For "X = A + B * C - D
	 * / 2", processList is [0,1,3,2,4], so hashTable.list becomes [A, B, D], B.list [C] and D.list
	 * [2]. Multiplication and division therefore bind to the term before them. traceParmList
	 * collects the named operands on the right side in formula order.
	 */
	private void hashFunction() {

		traceParmList = new Vector();

		String str = (String)variableList.get (0);
		hashTable = getVariable (str, 0);
		hashTable.list = new Vector();

		// terms joined by =, +, - go to the top level; * and / attach to the preceding term
		Vector list = null;
		int size = processList.size();

		for (int i=0; i<size; i++) {			
			int type = ((Integer)processList.get (i)).intValue();
			str = (String)variableList.get (i+1);
			Variable variable = getVariable (str, type);
			if (type==0 || type==1 || type==2) {
				hashTable.list.add (variable);
				// Resetting list means a later * or / starts a sublist on the new top-level term,
				// not the previous one.
				list = null;
			} else {
				if (list==null) {
					// The first operator is always '=', so a top-level term exists before any * or
					// /.
					Variable v = (Variable)hashTable.list.lastElement();
					if (v.list==null) v.list = new Vector();
					list = v.list;
				}
				list.add (variable);
			}
			// Constants have a null name and are left out of traceParmList.
			if (variable.name!=null) traceParmList.add (variable);
		}

	}

	/**
	 * Digit-led text becomes a constant Variable holding the parsed value in data; a name becomes
	 * a new Variable copying that table entry's offset and bytes. null is returned only for an
	 * unknown name, which getFunction has already rejected.
	 */
	private Variable getVariable (String str, int type) {

		char c = str.charAt(0);
		if (Character.isDigit (c)) {
			float f = Float.parseFloat (str);
			Variable v = new Variable (null, 0, 0);
			v.data = f;
			v.processType = type;
			return v;
		}

		for (int i=0; i<traceParms.length; i++)
			if (str.compareTo (traceParms[i].name)==0) {
				Variable v = new Variable (traceParms[i].name, traceParms[i].offset, traceParms[i].bytes);
				v.processType = type;
				return v;
			}

		return null;
		
	}

	private void processData ( String inputFileName, String outputFileName, int start, int end) {
		
	}

    /**
     * All cells are editable, so users can correct names, offsets and byte codes in place; Apply
     * reads them back as text.
     */
    class MyTableModel extends DefaultTableModel{

        public MyTableModel (Object[] name) {
        	super (name, 0);
        }

        public MyTableModel (Object[] name, Object[][] data) {
        	super (data, name);
        }
        
        @Override
    	public boolean isCellEditable (int r, int c) {
        	return true;
        }
        
    }

    /**
     * A node in the formula tree: either a header field (name, offset, bytes) or a constant (null
     * name, value in data). processType holds the processList code of the operator before it, and
     * list holds the * and / terms attached to it.
     */
    class Variable{

    	String name = null;
		int offset;
		int bytes;
		float data;
		int processType;
		Vector list = null;
		
	    public Variable ( String name, int offset, int bytes) {
	    	this.name = name;
	    	this.offset = offset;
	    	this.bytes = bytes;
	    }

    }

    /**
     * Carries the file names and trace range read at Apply into a background thread that calls
     * processData.
     */
    class RunTask extends Thread {

    	String inputFileName;
    	String outputFileName;
    	int start, end;

    	public RunTask ( String inputFileName, String outputFileName, int start, int end) {
    		this.inputFileName = inputFileName;
    		this.outputFileName = outputFileName;
    		this.start = start;
    		this.end = end;
    	}
        
    	@Override
    	public void run() {
    		processData ( inputFileName, outputFileName, start, end);
    	}
    }

}
