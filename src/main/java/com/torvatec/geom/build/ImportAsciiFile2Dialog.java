/*
 * Imports one whitespace-separated column of a text file into a chosen column of a DataFileTable.
 * The user gives the file, a count of header lines and a 1-based column index. ok checks these
 * values, stores the file name and header count in static fields of XpsSpsBuildFrame, and starts a
 * RunTask thread. The constructor reads those fields back to prefill the next dialog. The thread
 * calls runTask, which reads the file and hands the collected values to model.importAscFile on the
 * event thread. The dialog is modeless and the constructor does not show it, so the caller must
 * make it visible.
 */
package com.torvatec.geom.build;

import com.torvatec.gui.util.TomoFileDialog;

import java.awt.Container;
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
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class ImportAsciiFile2Dialog extends JDialog {	
	private DataFileTable model;
	private int columnIndex;
	private String name;	
	
	private JTextField asciiFileFile;
	private JButton asciiFileBtn;		
	private JTextField lineTextField;
	private JTextField colTextField;
		
	public ImportAsciiFile2Dialog(Frame frame, DataFileTable model, int columnIndex, String name) {
		super(frame, false);
		this.model = model;
		this.columnIndex = columnIndex;
		this.name = name;
		
		setTitle("Import \""+name+"\"");
		setResizable(false);
		
		init();
		// A null name and a header count of -1 mean nothing has been remembered yet, and the
		// fields are left empty.
		if (XpsSpsBuildFrame.xsrAsciiFileName != null)
			asciiFileFile.setText(XpsSpsBuildFrame.xsrAsciiFileName);
		if (XpsSpsBuildFrame.xsrAsciiFileHeaderLine != -1)
			lineTextField.setText(""+XpsSpsBuildFrame.xsrAsciiFileHeaderLine);
				
		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		};
		addWindowListener(l);	    
	}
	
	private void init(){
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		contentPane.setLayout(layout);
		
		ActionListener l = null;
		
		int row = 0;
		
		JLabel label = new JLabel("Import ASCII File :");
		
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		
		layout.setConstraints(label, c);
		contentPane.add(label);
					
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
				
		layout.setConstraints(panel, c);
		contentPane.add(panel);
		
		asciiFileFile = new JTextField(26);
		asciiFileBtn = new JButton("Browse");
		
		panel.add(asciiFileFile);
		panel.add(asciiFileBtn);
				
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {								
				getAsciiFile();
			}
		};
		asciiFileBtn.addActionListener(l);
				
		TextInputPanel textPanel = new TextInputPanel("Number of Header Lines: ", 8);
		
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(10, 10, 0, 10);
				
		layout.setConstraints(textPanel, c);
		contentPane.add(textPanel);
		lineTextField = textPanel.getTextField();
		
		textPanel = new TextInputPanel("\""+name+"\" Column Index in the File: ", 8);
		colTextField = textPanel.getTextField();
		
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(10, 10, 0, 10);
		
		layout.setConstraints(textPanel, c);
		contentPane.add(textPanel);
		
		JButton okButton = new JButton("Apply");
		
		c.gridx = 0;
		// row is not advanced here, so Apply and Close share the same grid cell. The left insets
		// of -70 and 70 push the two buttons to either side of the centre.
		c.gridy = row;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20, -70, 10, 0);
				
		layout.setConstraints(okButton, c);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {								
				ok();
			}
		};
		okButton.addActionListener(l);
		contentPane.add(okButton);
				
		JButton closeButton = new JButton("Close");
		
		c.gridx = 0;
		c.gridy = row++;		
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20, 70, 10, 0);
		
		layout.setConstraints(closeButton, c);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {								
				close();
			}
		};
		closeButton.addActionListener(l);
		
		contentPane.add(closeButton);
	}
	
	private void getAsciiFile(){					
		TomoFileDialog fileDialog = new TomoFileDialog(this,
				"Load ASCII File", FileDialog.LOAD, "*.txt");
		String fileName = fileDialog.getFileName();		
		// A null file name from the file dialog leaves the current text unchanged.
		if (fileName != null)
			asciiFileFile.setText(fileName);
	}		
	
	/**
	 * Puts a label and a text field in a right-aligned row. The rows are anchored EAST, so both
	 * input fields line up on the right edge.
	 */
	private class TextInputPanel extends JPanel {
		private JTextField inputText;
		
		public TextInputPanel(String text, int size) {
			setLayout(new FlowLayout(FlowLayout.RIGHT));
			
			JLabel label = new JLabel(text);
			add(label);
			
			inputText = new JTextField(size);
			add(inputText);
		}
		
		public JTextField getTextField() {
			return inputText;
		}
	}
	
	/**
	 * Used by both the Close button and window closing. A RunTask already started keeps running
	 * after this, because runTask uses only its arguments, model and columnIndex, none of which
	 * are cleared here.
	 */
	public void close() {				
		setVisible(false);
		asciiFileFile = null;
		asciiFileBtn = null;		
		lineTextField = null;
		colTextField = null;
		dispose();
	}
	
	public void ok() {		
		String err = "";
    	
    	String fileName = asciiFileFile.getText();
    	if (fileName != null)
    		fileName = fileName.trim();
    	if (fileName == null || fileName.length() == 0) {    		
    		err = "Import ASCII File is not valid.";
    		JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
    		return;
    	}
    	
    	int nLine = 0;
    	int index = 0;
    	try {
    		// err is set before each parse, so the catch block reports whichever field failed.
    		err = "Number of Header Lines is not valid.";
    		nLine = Integer.parseInt(lineTextField.getText());
    		
    		err = "Column Index in the File is not valid.";
    		// The user enters the column as 1-based, so "3" gives index 2. An entry of "0" gives
    		// -1, and the throw routes it to the same column error message.
    		index = Integer.parseInt(colTextField.getText()) - 1;
    		
    		if (index < 0)
    			throw new Exception("");
    	} catch (Exception e) {
    		JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
    		return;
    	}
    	
    	// These values are stored before the import runs, so they are remembered even if reading
    	// the file fails.
    	XpsSpsBuildFrame.xsrAsciiFileName = fileName;
    	XpsSpsBuildFrame.xsrAsciiFileHeaderLine = nLine;
    	    	    	    	
    	// The file is read on a separate thread, so a large file does not block the event thread.
    	RunTask task = new RunTask(fileName, nLine, index);
    	task.start();
	}
	
	private class RunTask extends Thread {
		String fileName = null;
    	int nLine = 0;
    	int index = 0;
    	
    	public RunTask(String fileName, int nLine, int index) {
    		this.fileName = fileName;
    		this.nLine = nLine;
    		this.index = index;
    	}
    	
    	public void run() {
    		runTask(fileName, nLine, index);
    	}
	}
	
	private void runTask(String fileName, int nLine, int index) {
		try  {
	    	final ArrayList<String> list = new ArrayList<String>();
	    	
	    	// FileReader decodes the file with the platform's default charset.
	    	BufferedReader reader = new BufferedReader(new FileReader(fileName));
	    	try {
		    	// Header lines are counted as raw lines, blank ones included. A negative count
		    	// skips nothing.
		    	for (int i=0; i<nLine; i++) {
		    		reader.readLine();
		    	}
		    	
		    	String line = null;
		    	while ((line = reader.readLine()) != null) {
		    		StringTokenizer tokenizer = new StringTokenizer(line);
		    		// Blank or whitespace-only lines after the header are skipped and add no entry
		    		// to the list.
		    		if (tokenizer.countTokens() == 0) {
		    			continue;
		    		}
		    		
		    		// Tokens before index are consumed and dropped. A line with too few tokens
		    		// aborts the whole import: with index 2, the line "1.0 2.0" makes the third
		    		// nextToken throw NoSuchElementException, which the outer catch reports, and
		    		// nothing is passed to the model.
		    		for (int i=0; i<=index; i++) {
		    			String data = tokenizer.nextToken();
		    			if (i == index) {
		    				list.add(data);
		    			}
		    		}
		    	}
	    	} finally {
	    		reader.close();
	    	}
	    	
	    	// The table and the message are reached on the event thread, where they are shown.
	    	SwingUtilities.invokeLater(new Runnable() {
	    		public void run() {
	    			model.importAscFile(list, columnIndex);
	    		}
	    	});
		} catch (Exception e) {
    		// IO and parsing failures both end here. The text is built on this thread and shown on
    		// the event thread.
    		final String err = "Error to import ASCII data.\n" + e.getMessage();
    		SwingUtilities.invokeLater(new Runnable() {
    			public void run() {
    				JOptionPane.showMessageDialog(ImportAsciiFile2Dialog.this, err, "Error", JOptionPane.ERROR_MESSAGE);
    			}
    		});
		}
	}
}
