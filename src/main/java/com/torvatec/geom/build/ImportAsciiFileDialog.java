/*
 * Shows a modal dialog that fills one column of a GeomTable from a whitespace-separated text file.
 * The user picks a file, a header line count, the one-based column of the value and, optionally,
 * an ID column. ok() validates these and stores them in static fields, which setData() puts back
 * the next time the dialog opens. It then starts a RunTask thread that calls runTask(). runTask()
 * writes values either row by row from row 0 or to the row matching each line's ID, then marks the
 * table dirty and enables the save button.
 */
package com.torvatec.geom.build;

import com.torvatec.geom.GeomButtons;
import com.torvatec.geom.GeomTable;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.TomoFileDialog;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ImportAsciiFileDialog extends JDialog
{
	private JTextField asciiFileFile;
	private JButton asciiFileBtn; 
	private JTextField lineTextField;
	private JTextField xyzColTextField;
	private JTextField idColTextField;        
	private JRadioButton seqRBtn;
	private JRadioButton idRBtn;
	
	private StatusBar statusBar;	 
	private GeomButtons geomButtons;
	private	GeomTable table; 
	private int col;
		
	/**
	 * These statics outlive each dialog instance, so the last accepted inputs are offered again;
	 * the column indexes are kept one-based, as the user typed them.
	 */
	private static String _fileName = null;
	private static int _hLine = -1;
	private static int _xyzIndex = -1;
	/**
	 * Stays at 0 or below after a sequence-mode import because ok() stores idIndex+1 with idIndex
	 * -1, which makes setData() select sequence mode.
	 */
	private static int _idIndex = -1;
	

	public ImportAsciiFileDialog(Frame parent,StatusBar statusBar,GeomButtons geomButtons,
			                     GeomTable table,int col)
	{
		
		super(parent, true);
		
		String title = "";
		// Only flags 3 and 4 add a prefix; any other flag gives a title such as "<column name>
		// Data".
		if(table.flag == 3)title = "Import Shot ";
		else if(table.flag == 4)title = "Import Receiver ";
		title = title + table.getName(col) + " Data";
		setTitle(title);
		setResizable(false);
		
		this.statusBar = statusBar;
		this.geomButtons = geomButtons;
		this.table = table;
		this.col = col;
		
		// init() must run before setData(), which writes into the text fields and radio buttons
		// that init() creates.
		init();
		setData();
		
		WindowListener frameListener = new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{ close(); }
		};
		addWindowListener(frameListener);
	
	}
	private void setData()
	{
		if(_fileName != null)asciiFileFile.setText(_fileName);
		if(_hLine != -1)lineTextField.setText(""+_hLine);
		if(_xyzIndex > 0)xyzColTextField.setText(""+_xyzIndex);
		if(_idIndex > 0)idColTextField.setText(""+_idIndex);
		// doClick on a radio button selects it within its ButtonGroup; no action listeners are
		// attached to these buttons.
		if(_idIndex <= 0)seqRBtn.doClick();
		else idRBtn.doClick();
	}
	/**
	 * Lays every component out in a single grid column, using the counter no to put each one on
	 * the next row.
	 */
	private void init()
	{
		Container pane;
		GridBagLayout gbl;        
		GridBagConstraints gbc;
		
		pane = getContentPane();
		gbl = new GridBagLayout(); 
		gbc = new GridBagConstraints(); 
		pane.setLayout(gbl);
		
		ActionListener listener = null;
		int no = 0;
		     
		//**********************************************************
		//  Import File Panel
		//**********************************************************
		//Import Data Label
		
		JLabel label = new JLabel("Import ASCII File :");
        gbc.gridx = 0;
        gbc.gridy = no++;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(10,10,0,10);
        gbl.setConstraints(label,gbc);
        pane.add(label); 
        
        //ASCII File
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));  
		
		gbc.gridx = 0;
        gbc.gridy = no++;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0,0,0,0);
        gbl.setConstraints(panel,gbc);
        pane.add(panel);
        
        asciiFileFile = new JTextField(26);
    	asciiFileBtn = new JButton("Browse");
		
		panel.add(asciiFileFile);
		panel.add(asciiFileBtn);
        
		listener = new ActionListener()
        {
        	public void actionPerformed(ActionEvent event)
			{ getAsciiFile(); }
        };
        asciiFileBtn.addActionListener(listener);
        
        //*************************************************************
        //  Import Parameter Panel
        //************************************************************ 
        
        //Number of Head Line
        TextInputPanel textPanel = new TextInputPanel("Number of Header Lines: ",8,180);
		gbc.gridx = 0;
        gbc.gridy = no++;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(10,10,0,10);
        gbl.setConstraints(textPanel,gbc);
        pane.add(textPanel); 
        lineTextField = textPanel.getTextField();
        
        //X Y Z column index
        textPanel = new TextInputPanel(table.getName(col) + " Column Index in the File: ",8,180);
        xyzColTextField = textPanel.getTextField();
		gbc.gridx = 0;
        gbc.gridy = no++;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(10,10,0,0);
        gbl.setConstraints(textPanel,gbc);
        pane.add(textPanel); 
                
        //ID column index
        textPanel = new TextInputPanel("ID Column Index in the File: ",8,180);
        idColTextField = textPanel.getTextField();
		gbc.gridx = 0;
        gbc.gridy = no++;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(10,10,0,0);
        gbl.setConstraints(textPanel,gbc);
        pane.add(textPanel); 
        
        //**********************************************************
        //  Import Method
        //**********************************************************
        
        //Import Method 
		panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
					
		gbc.gridx = 0;
        gbc.gridy = no++;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0,0,0,0);
        gbl.setConstraints(panel,gbc);
        pane.add(panel);
        
        // Sequence mode is preselected here, and setData() then reselects from the stored ID
        // column.
        seqRBtn = new JRadioButton("Import by Sequence",true);
        idRBtn  = new JRadioButton("    Import by ID"); 
        
        panel.add(seqRBtn);
        panel.add(idRBtn);
        
    	ButtonGroup group = new ButtonGroup();
    	group.add(seqRBtn);
    	group.add(idRBtn);
    	
		//*************************************************************
		//  Apply and Close Button
		//*************************************************************
		//Apply Button
		JButton okBtn = new JButton("Apply");
		
		gbc.gridx = 0;
        // Apply takes gridy = no without incrementing, so Close below lands in the same cell; the
        // -70 and 70 left insets shift the two buttons apart.
        gbc.gridy = no;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(10,-70,10,0);
        gbl.setConstraints(okBtn,gbc); 
        
		listener = new ActionListener()
        {
        	public void actionPerformed(ActionEvent event)
			{ ok(); }
        };
        okBtn.addActionListener(listener);
    	pane.add(okBtn);
    	
    	//Close Button
		JButton closeBtn = new JButton("Close");
		gbc.gridx = 0;
        gbc.gridy = no++;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(10,70,10,0);
        gbl.setConstraints(closeBtn,gbc);
        
        listener = new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
			{ close(); }
        };
        closeBtn.addActionListener(listener);
	   	pane.add(closeBtn);
	   		   		   		  	  		   	
 	}
	private void getAsciiFile()
	{
		// A null file name leaves the text field unchanged, so cancelling the chooser keeps the
		// earlier entry.
		TomoFileDialog fileDialog = new TomoFileDialog(this,"Load ASCII File",FileDialog.LOAD,"*.txt");
		String fileName = fileDialog.getFileName();
		if(fileName != null)asciiFileFile.setText(fileName);
	}
	
	/**
	 * Pairs a label with a text field in one grid cell, using the location inset to place the
	 * field to the right of the label.
	 */
	private class TextInputPanel extends JPanel
	{
		private JTextField inputText;    	
		
		public TextInputPanel(String labelText,int size)
		{
			// Without an explicit offset, the field starts 30 pixels from the left edge of the
			// cell.
			this(labelText,size,30);
		}
		public TextInputPanel(String labelText,int size,int location)
		{
			super();
			
			GridBagLayout gbl = new GridBagLayout(); 
			GridBagConstraints gbc = new GridBagConstraints();
			setLayout(gbl);
			
			JLabel label = new JLabel(labelText);	
			
			gbc.gridx = 0;
			gbc.gridy = 0;	
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.fill = GridBagConstraints.NONE;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(0,0,0,0);
			gbl.setConstraints(label, gbc);
			add(label);
			
			inputText = new JTextField(size);	    
			inputText.setMinimumSize(new Dimension(100,30));
			
			gbc.gridx = 0;
			gbc.gridy = 0;	
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.fill = GridBagConstraints.NONE;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(0,location,0,10);
			gbl.setConstraints(inputText, gbc);
			add(inputText);
 		}
	    
		public JTextField getTextField()
		{
			return inputText;
		}
		
	}
	
	/**
	 * Also runs when the window is closed from its frame, through the WindowAdapter set up in the
	 * constructor.
	 */
	public void close()
	{
		setVisible(false);
		
		//null pointers
		asciiFileFile = null;
		asciiFileBtn = null;
		lineTextField = null;
		xyzColTextField = null;
		idColTextField = null;        
		seqRBtn = null;
		idRBtn = null;
		
		dispose();
	}
	
	/**
	 * Checks the table, then the file name, then the numbers, stopping at the first failure with
	 * an error message. Valid input is saved for reuse and the import is handed to a background
	 * thread.
	 */
	public void ok()
	{
		String err ="";
		if(table.tableModel == null)
		{
			err = "Table is not valid, close wimdow.";
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		String fileName = asciiFileFile.getText();
		if(fileName != null)fileName = fileName.trim();
		if(fileName == null || fileName.length() == 0)
		{
			err = "Import ASCII File is not valid.";
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		int nLine = 0;
		int xyzIndex = 0;
		int idIndex = -1;
		try
		{
			// err is reset before each parse so that the catch block reports the field that
			// failed, whether parseInt threw or a value was below one.
			err = "Number of Header Lines is not valid.";
 			nLine = Integer.parseInt(lineTextField.getText());
 			
 			err = table.getName(col) + " Column Index in the File is not valid.";
 			// Converts to zero-based: entering 3 gives xyzIndex 2, and entering 0 gives -1, which
 			// the next line rejects.
 			xyzIndex = Integer.parseInt(xyzColTextField.getText()) - 1;
 			if(xyzIndex < 0)throw new Exception("");
 			
 			// In sequence mode idIndex stays -1, and runTask() treats -1 as the sign for sequence
 			// mode.
 			if(idRBtn.isSelected())
 			{
 				err = "ID Column Index in the File is not valid.";
 				idIndex = Integer.parseInt(idColTextField.getText()) - 1;
 				if(idIndex < 0)throw new Exception("");
 			}
 			
		} catch(Exception e)
		{
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		_fileName = fileName; 
		_hLine = nLine;
		_xyzIndex = xyzIndex+1;
		_idIndex = idIndex+1;
				
		// start() returns at once, so ok() does not wait for the file to be read.
		RunTask task = new RunTask(fileName,nLine,xyzIndex,idIndex);
		task.start();
		
	}
	
	/**
	 * Holds a copy of the validated inputs and calls runTask() on its own thread.
	 */
	private class RunTask extends Thread
	{
		String fileName;
		int nLine;
		int xyzIndex;
		int idIndex;
			
		public RunTask(String fileName,int nLine,int xyzIndex,int idIndex)
		{
			this.fileName = fileName;
			this.nLine = nLine;
			this.xyzIndex = xyzIndex;
			this.idIndex = idIndex;
		}
		public void run()
		{
			runTask(fileName,nLine,xyzIndex,idIndex);
		}
	}
	
	/**
	 * Reads the file line by line after skipping nLine lines, keeping only lines with enough
	 * tokens. In ID mode a value goes to the row that getTableRow() maps the ID to. In sequence
	 * mode values fill rows 0, 1, 2 and so on, stopping once nSample rows are written.
	 */
	private void runTask(String fileName,int nLine,int xyzIndex,int idIndex)
	{
		statusBar.setText("Importing ASCII File ...");
		
		int nSample = table.nSample;
		// In sequence mode this is just xyzIndex, because idIndex is -1.
		int maxCol = Math.max(xyzIndex,idIndex);
		
		String xyz = null;
		int index = 0;
		// Counts the rows written plus one and drives the progress fraction: after 9 rows with
		// nSample 20, the bar shows 10/20.
		float iSample = 1.0f;
		BufferedReader reader = null;
		
		try
		{
			String line = null;
			reader = new BufferedReader(new FileReader(fileName));
			
			//Skip head lines.
			for(int i=0;i<nLine;++i)reader.readLine();
			
			//Read all data.
			while((line = reader.readLine()) != null)
			{
				// If the file has fewer lines than nLine, the extra readLine calls return null and
				// this loop reads nothing.
				statusBar.setProgressValue(iSample/nSample);
				
				StringTokenizer tokenizer = new StringTokenizer(line);
				//Skip lines without enough columns (maxCol is a zero-based index).
				if(tokenizer.countTokens() <= maxCol) continue;
				
				if(idIndex != -1)
				{
					// Example: for the line "101 5.2 7" with idIndex 0 and xyzIndex 1, xyz becomes
					// "5.2" and index becomes 101. A non-numeric ID token throws and ends the
					// whole import in the catch block.
					for(int i=0;i<=maxCol;++i)
					{
						String data = tokenizer.nextToken();
						if(i == xyzIndex)xyz = data;
						else if(i == idIndex)index = Integer.parseInt(data);
					}
					
					// Replaces the ID with a table row; the code treats Integer.MAX_VALUE as no
					// matching row and skips the line.
					index = table.getTableRow(index);
					if(index != Integer.MAX_VALUE)
					{
						table.setValueAt(xyz,index,col);
						iSample+= 1.0f;
					}
				}
				else
				{
					for(int i=0;i<=xyzIndex;++i)
					{
						String data = tokenizer.nextToken();
						if(i == xyzIndex)
						{
							// The value is written as the raw token string, and index then
							// advances to the next table row.
							table.setValueAt(data,index,col);
							index++;
							iSample+= 1.0f;
						}
					}
					
					// This cap applies only in sequence mode; ID mode writes every matched line up
					// to the end of the file.
					if(index == nSample)break;
				}
				
			}
			
			reader.close();
			
			// Reached only when the whole file has been read, so a failed import neither marks the
			// table dirty nor enables saving.
			table.dirty = true;
			geomButtons.saveButton.setEnabled(true);
			
			statusBar.setText("");
			statusBar.setProgressValue(0);
			
		} catch(Exception e)
		{
			statusBar.setText("");
			statusBar.setProgressValue(0);
			
			// The exception's message is appended, so the user sees, for example, the bad token
			// from a NumberFormatException or the cause of a file error.
			String err = "Error to import ASCII data.\n" + e.getMessage();
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
		} finally
		{
			if(reader != null)
			{
				// On the success path the reader is already closed here; closing a BufferedReader
				// a second time has no effect.
				try { reader.close(); } catch(Exception e) {}
			}
		}
		
	}
	
}
