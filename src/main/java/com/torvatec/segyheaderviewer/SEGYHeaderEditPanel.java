/*
 * Writes numbers from a whitespace-separated ASCII table into chosen trace-header fields of a
 * SEG-Y file, either in place or in a copy of the input. Pressing Apply runs applay. It first
 * calls isComplete, which fills the file names, scalers, sort-ID byte ranges and parsed parameter
 * ranges held in fields. Then checkFile counts the table and reads it into assciiData. Last, a
 * background thread copies the input if needed and calls medifySEGYFile, which walks the traces
 * one by one using each trace's sample count. For each trace it either writes table row i to trace
 * i, or finds a row by one or two sort-ID header values and writes that row. The editing thread
 * reads the fields that isComplete and checkFile set, so those two must run first.
 */
package com.torvatec.segyheaderviewer;

import com.torvatec.Debug;
import com.torvatec.gui.framework.AppControlPanel;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.gui.util.UIntField;
import com.torvatec.util.StreamReader;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.RandomAccessFile;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class SEGYHeaderEditPanel extends AppControlPanel
{
	StatusBar view;
	private FilePanel inputSEGYPanel;
	private FilePanel inputASCIIPanel;
	private FilePanel outputSEGYPanel;
	private UIntField sortID1OffsetField_f;
	private UIntField sortID1OffsetField_t;
	private UIntField sortID2OffsetField_f;
	private UIntField sortID2OffsetField_t;
	private UIntField parameterField;
	private UIntField eScalerField;
	private UIntField cScalerField;
	private ActionEditPanel actionPanel;
	private StatusBar statusBar;

	private String inputFileName;
	private String outputFileName;
	private String asciiFileName;

	private long offset;
	/**
	 * These hold 1-based header byte numbers, first and last, for each sort ID; a value of -1
	 * means the field text was not an integer.
	 */
	private int sortID1F;
	private int sortID1T;
	private int sortID2F;
	private int sortID2T;
	/**
	 * These choose how medifySEGYFile matches rows to traces, and how many leading table columns
	 * saveSortValue skips.
	 */
	private boolean useID1;
	private boolean useID2;

	/**
	 * Row 0 holds the 1-based first byte and row 1 the last byte of each target header field, one
	 * column per comma-separated range.
	 */
	private int[][] inputParameter;
	private int nParameters;
	/**
	 * Each scaler is 0 when its field is empty and 10101 when it holds 0, a value saveSortValue
	 * treats as "no scaling"; otherwise it is the value as typed.
	 */
	private int eScaler;
	private int cScaler;
	private String parameterString;
	private String incompleteReason;
	/**
	 * nRow counts the non-blank lines of the ASCII file, and nCol counts the numbers on its first
	 * non-blank line; checkFile sets both.
	 */
	private int nRow;
	private int nCol;
	/**
	 * This is the table row matched by checkSortValue; the saveSortValue overload that takes only
	 * an offset reads it.
	 */
	private int index;
	private double [][] assciiData;
	private JRadioButton writeOverBtn;
	private JRadioButton writeNewBtn;

	/**
	 * Every control sits in a single grid column. Paired controls share one gridy and are pushed
	 * apart by larger left insets, so row only advances after the second of each pair.
	 */
	public SEGYHeaderEditPanel(String segyFileName, StatusBar view)
	{
		this.view = view;
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(layout);
		int row = 0;
		
		inputSEGYPanel = new FilePanel("Input SEG-Y File", "Input SEG-Y File",
				JFileChooser.OPEN_DIALOG, true, "*.sgy");
		inputSEGYPanel.setFileName(segyFileName);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 10, 10);
		inputSEGYPanel.setColumns(30);
		layout.setConstraints(inputSEGYPanel, c);
		add(inputSEGYPanel);
		
		inputASCIIPanel = new FilePanel("Input ASCII Header File", "Input ASCII Header File",
				JFileChooser.OPEN_DIALOG, true, "*.txt");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		inputASCIIPanel.setColumns(30);
		layout.setConstraints(inputASCIIPanel, c);
		add(inputASCIIPanel);
		
		// The second field of each sort-ID pair holds a byte count, not an end byte.
		// getSortID1OffsetT adds the start to it, so the defaults 9 and 4 give bytes 9 to 12.
		sortID1OffsetField_f = new UIntField(1, "1st Sort ID Offset *:   ");
		sortID1OffsetField_f.setColumns(5);
		sortID1OffsetField_f.setText("9");
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(10, 10, 0, 0);
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(sortID1OffsetField_f, c);
		add(sortID1OffsetField_f);
		
		// This field uses the same gridy as the start field and sits to its right because of the
		// 200-pixel left inset; row advances only here.
		sortID1OffsetField_t = new UIntField(1, "      Byte ");
		sortID1OffsetField_t.setColumns(5);
		sortID1OffsetField_t.setText("4");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(10, 200, 0, 0);
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(sortID1OffsetField_t, c);
		add(sortID1OffsetField_t);
		
		sortID2OffsetField_f = new UIntField(1, "2nd Sort ID Offset *:  ");
		sortID2OffsetField_f.setColumns(5);
		sortID2OffsetField_f.setText("13");
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(10, 10, 0, 0);
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(sortID2OffsetField_f, c);
		add(sortID2OffsetField_f);
		
		sortID2OffsetField_t = new UIntField(1,  "      Byte ");
		sortID2OffsetField_t.setColumns(5);
		sortID2OffsetField_t.setText("4");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(10, 200, 0, 0);
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(sortID2OffsetField_t, c);
		add(sortID2OffsetField_t);
		
		parameterField = new UIntField(0,
				 "Input-Parameter Offsets in Trace Header (e.g. 13-16, 45-48,...):");
		// Each default range spans four bytes, which checkParameter accepts and saveSortValue
		// writes as an int.
		parameterField.setText("73-76, 45-48, 81-84, 41-44");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(parameterField, c);
		parameterField.setColumns(30);
		add(parameterField);

		eScalerField = new UIntField(1, "Elevation Scaler *: ");
		eScalerField.setValue(1);
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 0);
		layout.setConstraints(eScalerField, c);
		eScalerField.setColumns(5);
		add(eScalerField);
		
		cScalerField = new UIntField(1, "      Coordinate Scaler *: ");
		cScalerField.setValue(1);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 180, 0, 10);
		layout.setConstraints(cScalerField, c);
		cScalerField.setColumns(5);
		add(cScalerField);
		
		outputSEGYPanel = new FilePanel("Output SEG-Y File", "Output SEG-Y File",
				JFileChooser.SAVE_DIALOG, true, "*.sgy");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 0);
		layout.setConstraints(outputSEGYPanel, c);
		outputSEGYPanel.setColumns(30);
		add(outputSEGYPanel);
				
		// writeOverBtn reuses this gridy and sits beside this button because of its wider left
		// inset.
		writeNewBtn   = new JRadioButton("Output New SEG-Y");      
		c.gridy = row++;
		c.insets = new Insets(2, 10, 0, 0);
		layout.setConstraints(writeNewBtn, c);
		add(writeNewBtn);
		
		writeOverBtn    = new JRadioButton("Overwrite Input SEG-Y");  
		c.insets = new Insets(2, 160, 0, 0);
		layout.setConstraints(writeOverBtn, c);
		add(writeOverBtn);
		ButtonGroup bg = new ButtonGroup();
		bg.add(writeOverBtn);  
		bg.add(writeNewBtn);
		writeNewBtn.setSelected(true);
		
		// When overwrite is selected the output picker is disabled, and isComplete then uses the
		// input name as the output.
		ActionListener al = new ActionListener() 
		{
			public void actionPerformed(ActionEvent ae) 
			{
				if(writeNewBtn.isSelected())
				{
					outputSEGYPanel.setEnabled(true);
				}
				else
				{
					outputSEGYPanel.setEnabled(false);
				}
			}
		};
		
		writeOverBtn.addActionListener(al);  
		writeNewBtn.addActionListener(al);

		actionPanel = new ActionEditPanel();
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20, 10, 10, 10);
		layout.setConstraints(actionPanel, c);
		add(actionPanel);
		ActionListener l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				applay();
			}
		};
		actionPanel.getEditButton().addActionListener(l);

		// The status bar goes on the row after the action buttons and shows copy and edit
		// progress.
		statusBar = new StatusBar();
		c.gridx = 0;
		row++;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(10, 0, 0, 0);
		layout.setConstraints(statusBar, c);
		add(statusBar);
	}

	/**
	 * Checks run in form order and stop at the first failure, with incompleteReason set for applay
	 * to show. On success, every derived field that checkFile and the editing thread need has been
	 * filled.
	 */
	public boolean isComplete()
	{
		inputFileName = inputSEGYPanel.getFileName();
		if (inputFileName == null)
		{
			incompleteReason = "SEG-Y input file is not specified.";
			return false;
		}
		
		asciiFileName = inputASCIIPanel.getFileName();
		if (asciiFileName == null)
		{
			incompleteReason = "ASCII input file is not specified.";
			return false;
		}

		// In overwrite mode the output name equals the input name, so the editing thread later
		// asks before editing in place.
		if(writeNewBtn.isSelected())
		{
			outputFileName = outputSEGYPanel.getFileName();
		}
		else
		{
			outputFileName = inputFileName;
		}
		
		if (outputFileName == null)
		{
			incompleteReason = "SEG-Y output file is not specified.";
			return false;
		}
		
		try
		{
			// Text that is not an integer makes parseInt throw, and the error is reported here
			// with its message.
			eScaler = getElevationScaler(inputFileName);
		}
		catch (Exception ife)
		{
			String msg = "The Elevation Scaler is invalid.";
			incompleteReason = msg + "\n" + ife.getMessage();
			return false;
		}
		
		try
		{
			cScaler = getCoordinateScaler(inputFileName);
		}
		catch (Exception ife)
		{
			String msg = "The Coordinate Scaler is invalid.";
			incompleteReason = msg + "\n" + ife.getMessage();
			return false;
		}
			
		if (!checkParameter())
		{
			incompleteReason = "Wrong input data in \"Input-Parameter Offsets in Trace Head.\"";
			return false;
		}

		// The sort-ID getters catch NumberFormatException themselves and return -1, so bad text is
		// caught by the span checks below, not here.
		try
		{
			sortID1F = getSortID1OffsetF();
			sortID1T = getSortID1OffsetT();
			sortID2F = getSortID2OffsetF();
			sortID2T = getSortID2OffsetT();
		}
		catch (Exception ex)
		{
		}

		// A span (last byte minus first) of 3 reads an int, 1 reads a short, and 0 is also
		// allowed. If both fields are blank, both values are -1, so the span is 0 and passes, and
		// useID1 becomes false.
		incompleteReason = "Wrong input data in 1st SortID Offset: from  to";
		if (sortID1T - sortID1F != 3 && sortID1T - sortID1F != 1 && sortID1T - sortID1F != 0)
		{
			return false;
		}

		incompleteReason = "Wrong input data in 2nd SortID Offset: from  to";
		if (sortID2T - sortID2F != 3 && sortID2T - sortID2F != 1 && sortID2T - sortID2F != 0)
		{
			return false;
		}

		if (sortID1F != -1 && sortID1T != -1)
		{
			useID1 = true;
		}
		else
		{
			useID1 = false;
		}

		if (sortID2F != -1 && sortID2T != -1)
		{
			useID2 = true;
		}
		else
		{
			useID2 = false;
		}

		return true;
	}

	/**
	 * Turns text such as "73-76, 45-48" into inputParameter. Adding a trailing comma makes every
	 * range end with a comma, so the comma count equals the range count. For that example the
	 * first pass finds '-' at index 2 and ',' at index 5, parses 73 and 76, and resumes at index
	 * 6.
	 */
	private boolean checkParameter()
	{
		String str = getParameterString().trim();
		
		if (!str.endsWith(","))
		{
			str += ",";
		}
		
		int n = str.length();
		nParameters = 0;
		
		// Empty input becomes "," of length 1 and is rejected here.
		if(n < 3) return false;
		
		for (int i = 0; i < n; i++)
		{
			char c = str.charAt(i);
			// Only digits, whitespace, commas and hyphens may appear.
			if (!Character.isDigit(c) && !Character.isWhitespace(c) && c != ',' && c != '-')
			{
				return false;
			}
			if (c == ',')
			{
				nParameters++;
			}
		}
		
		inputParameter = new int[2][nParameters];
		int p0 = 0;
		int pm = 0;
		int pc = 0;

		// A range with no '-' before its comma makes substring or parseInt throw, and the catch
		// returns false. For example, "73, 45-48" fails because the first '-' found lies after the
		// first comma.
		try
		{
			for (int i = 0; i < nParameters; i++)
			{
				pm = str.indexOf('-', p0);
				pc = str.indexOf(',', p0);
				String str1 = str.substring(p0, pm).trim();
				String str2 = str.substring(pm + 1, pc).trim();
				inputParameter[0][i] = Integer.parseInt(str1);
				inputParameter[1][i] = Integer.parseInt(str2);
				
				if (inputParameter[0][i] < 0 || inputParameter[1][i] < 0)
				{
					return false;
				}
								
				// Each target field must be 4 bytes (span 3) or 2 bytes (span 1) long.
				if (inputParameter[1][i] - inputParameter[0][i] != 3
					&& inputParameter[1][i] - inputParameter[0][i] != 1)
				{
					return false;
				}

				p0 = pc + 1;
			}
			return true;

		}
		catch (Exception ee)
		{
			return false;
		}
	}

	public String getInputSegyFileName()
	{
		return inputSEGYPanel.getFileName();
	}

	public String getInputASCIIFileName()
	{
		return inputASCIIPanel.getFileName();
	}
	
	public String getOutputSegyFileName()
	{
		return outputSEGYPanel.getFileName();
	}
	
	/**
	 * Text that does not parse returns -1, which marks this sort ID as unused.
	 */
	private int getSortID1OffsetF() throws InvalidFieldException
	{
		String s;
		int val = 0;

		try
		{
			s = sortID1OffsetField_f.getText();
			val = Integer.parseInt(s);
		}
		catch (NumberFormatException nfe)
		{
			val = -1;
		}

		return val;
	}

	/**
	 * Turns the byte count into a last byte number: start + count - 1. For example, start 13 and
	 * count 2 give 14.
	 */
	private int getSortID1OffsetT() throws InvalidFieldException
	{
		String s;
		int val = 0;

		try
		{
			s = sortID1OffsetField_t.getText();
			val = Integer.parseInt(s);
		}
		catch (NumberFormatException nfe)
		{
			val = -1;
		}
		
		if (val != -1)
			val += getSortID1OffsetF() - 1;
		
		return val;
	}

	private int getSortID2OffsetF() throws InvalidFieldException
	{
		String s;
		int val = 0;

		try
		{
			s = sortID2OffsetField_f.getText();
			val = Integer.parseInt(s);
		}
		catch (NumberFormatException nfe)
		{
			val = -1;
		}

		return val;
	}

	private int getSortID2OffsetT() throws InvalidFieldException
	{
		String s;
		int val = 0;

		try
		{
			s = sortID2OffsetField_t.getText();
			val = Integer.parseInt(s);
		}
		catch (NumberFormatException nfe)
		{
			val = -1;
		}

		if (val != -1)
			val += getSortID2OffsetF() - 1;
		
		return val;
	}

	public String getParameterString()
	{
		return parameterField.getText();
	}

	/**
	 * Empty text returns 0, text "0" returns the marker 10101, and any other integer is returned
	 * as typed; the file argument is not read.
	 */
	public int getElevationScaler(String f) throws Exception
	{
		int val = 1;
		String s = eScalerField.getText().trim();
		
		if(s == null || s.length() == 0 ) return 0;

		val = Integer.parseInt(s);
		if (val == 0)	val = 10101;

		return val;
	}

	public int getCoordinateScaler(String f) throws Exception
	{
		int val = 1;
		String s = cScalerField.getText().trim();
		
		if(s == null || s.length() == 0 ) return 0;
		
		val = Integer.parseInt(s);
		if (val == 0)	val = 10101;
		
		return val;
	}
	
	public JButton getCloseButton()
	{
		return actionPanel.getCloseButton();
	}

	public JButton getEditButton()
	{
		return actionPanel.getEditButton();
	}
	
	/**
	 * Runs on the event thread. Validation and reading the ASCII file finish before the edit is
	 * handed to a background thread.
	 */
	private void applay()
	{
		if (!isComplete())
		{
			JOptionPane.showMessageDialog(this, incompleteReason, "Warning", JOptionPane.ERROR_MESSAGE);
			return;
		}

		if(!checkFile())
		{
			JOptionPane.showMessageDialog(this, incompleteReason, "Warning", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		editSEGY();
	}

	/**
	 * Only the first non-blank line sets the column count. A column ends wherever a digit is
	 * followed by whitespace, and the two appended spaces close the last number. For example, "101
	 * 7 250.5" gives 3 columns.
	 */
	private boolean checkFile()
	{
		try
		{
			FileReader fr = new FileReader(asciiFileName);
			LineNumberReader lnr = new LineNumberReader(fr);

			String str = " ";
			nRow = 0;
			nCol = 0;
			String data;
			while((data = lnr.readLine()) != null)
			{
				String dataStr = data.trim();
				if(dataStr.length() == 0) continue;
				nRow++;

				if(nRow == 1) str = dataStr;
			}

			lnr.close();
			fr.close();

			str += "  ";
			int n = str.length();
			for(int i = 1; i < n; i++)
			{
				char c1 = str.charAt(i-1);
				char c2 = str.charAt(i);
				if(Character.isDigit(c1) && Character.isWhitespace(c2)) nCol++;
			}

			// Sort-ID columns come first in each row, so the remaining columns must match the
			// parameter ranges. With one sort ID and four ranges, the table needs five columns.
			int k = 0;
			if(useID1) k++;
			if(useID2) k++;
			if(nCol-k != nParameters)
			{
				incompleteReason = "Number of input parameters is different from ASSCII file.";
				return false;
			}

			readASSCIIFile();
			return true;
		}
		catch(Exception e)
		{
			incompleteReason = "Error to read ASCII file.\n"+e;
			return false;
		}
	}
	
	/**
	 * Holds the Apply and Close buttons side by side. Only Apply is wired in this class; the Close
	 * button is reached through getCloseButton.
	 */
	class ActionEditPanel extends JPanel
	{
		private JButton editButton;
		private JButton closeButton;

		public ActionEditPanel()
		{
			init();
		}

		private void init()
		{
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			setLayout(layout);
			editButton = new JButton("Apply");
			editButton.setMnemonic('E');
			c.gridx = 0;
			c.gridy = 0;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(0, 0, 0, 0);
			layout.setConstraints(editButton, c);
			add(editButton);

			closeButton = new JButton("Close");
			closeButton.setMnemonic('C');
			c.gridx = 1;
			c.gridy = 0;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(0, 10, 0, 0);
			layout.setConstraints(closeButton, c);
			add(closeButton);
		}

		public JButton getCloseButton()
		{
			return closeButton;
		}

		public JButton getEditButton()
		{
			return editButton;
		}
	}

	/**
	 * Apply stays disabled until the thread's run method enables it again, so a second edit cannot
	 * start while one is running.
	 */
	private void editSEGY()
	{
		actionPanel.editButton.setEnabled(false);
		SEGYEditingTask t = new SEGYEditingTask(this);
		t.start();
	}

	class SEGYEditingTask extends Thread
	{
		SEGYHeaderEditPanel parent;
		
		SEGYEditingTask(SEGYHeaderEditPanel parent)
		{
			this.parent = parent;
		}

		/**
		 * Runs medifySEGYFile either on the input itself or on a fresh copy, and enables Apply
		 * again on every return path.
		 */
		public void run()
		{
			try
			{
				Thread.sleep(100);
			}
			catch (Exception ew)
			{
			}

			String msg = null;
			
			// The names are compared as exact strings. Equal names edit the input in place, but
			// only after the user confirms.
			if(inputFileName.compareTo(outputFileName) == 0)
			{
				msg = "Input SEG-Y file name " + inputFileName + "\nis same as the output SEG-Y file name. Replace?";
				int reply = JOptionPane.showConfirmDialog(parent, msg, "Question", JOptionPane.YES_NO_OPTION);
				
				if (reply != JOptionPane.YES_OPTION)
				{
					// Answering No clears the output field and leaves both files untouched.
					outputSEGYPanel.setFileName("");
					actionPanel.editButton.setEnabled(true);
					return;
				}
				
				medifySEGYFile();
			}
			else
			{
				writeNewSEGYFile();
			}
			actionPanel.editButton.setEnabled(true);
		}
	}
	
	/**
	 * Fills the table row by row from one stream, nCol values per row, through
	 * StreamReader.readDouble. The stream is closed even when a read throws.
	 */
	private void readASSCIIFile() throws Exception
	{
		assciiData = new double[nRow][nCol];
		
		FileInputStream stream =  new FileInputStream(asciiFileName);
		try
		{
			for(int i = 0; i < nRow; i++)
			{
				for (int j = 0; j < nCol; j++)
				{
					assciiData[i][j] = StreamReader.readDouble(stream);
				}
			}
		}
		finally
		{
			stream.close();
		}
	}

	private void writeNewSEGYFile()
	{
		// The copy is edited only if copying succeeded.
		if(createNewSegyFile()) medifySEGYFile();
	}

	
	/**
	 * Copies the input byte for byte in chunks of up to 100000 bytes, or in one piece if the file
	 * is smaller. Progress is the running total of chunk sizes divided by the file size, computed
	 * before each read. An empty input returns false, and no edit follows.
	 */
	private boolean createNewSegyFile()
	{
		RandomAccessFile inSegyFile = null;
		RandomAccessFile outSegyFile = null;
		try
		{
			inSegyFile = new RandomAccessFile(inputFileName, "r");
			outSegyFile = new RandomAccessFile(outputFileName, "rw");
			long size = inSegyFile.length();
			if(size == 0) return false;
			int num = 100000;
			if(num > size) num = (int) size;
			
			int n = 0;
			byte[] data = new byte[num];
			float sum = (float) num;
			float v;
			statusBar.setText("Writing to new SEGY file...");

			while(true)
			{
				v = sum/size;
				sum += (float) num;
				statusBar.setProgressValue(v);
				
				n = inSegyFile.read(data, 0, num);
				if(n == -1) break;
				outSegyFile.write(data, 0, n);
			}
			// An older, longer output file is cut where the copy ends.
			outSegyFile.setLength(outSegyFile.getFilePointer());
			
			inSegyFile.close();
			outSegyFile.close();
			statusBar.setProgressValue(0);
			statusBar.setText("");
			
			return true;
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(this, "Wrong to Open SEGY file", "Warning", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		finally
		{
			Debug.closeQuietly(inSegyFile);
			Debug.closeQuietly(outSegyFile);
		}
	}

	/**
	 * Edits outputFileName in place. The trace count comes from getTraceCount, and the first trace
	 * header starts at byte 3600, after the SEG-Y textual and binary file headers.
	 */
	private void medifySEGYFile()
	{
		int nTraces = getTraceCount();
		if(nTraces == 0) return;
		int num = 0;
		
		RandomAccessFile segyFile = null;
		try
		{	
			segyFile = new RandomAccessFile(outputFileName, "rw");
			// Reads the sample format code from the SEG-Y binary header. Code 3 means 2-byte
			// samples; every other code is counted as 4 bytes.
			int dataFormat = (int) getSegyHeadValue(3224L, 0, segyFile);
			int dx = 4;
			if(dataFormat == 3) dx = 2;
			long traceOffset = 3600L;
			
			int readType1;
			// A sort ID spanning 4 bytes is read as an int and a 2-byte one as a short. The same
			// spans were checked in isComplete.
			if (sortID1T - sortID1F == 3)
				readType1 = 1;  // int
			else
				readType1 = 0;  // short
					
			int readType2;
			if (sortID2T - sortID2F == 3)
				readType2 = 1;  // int
			else
				readType2 = 0;		
		
			String str = null;
			int kk = 0;
			int kkDelay;
			// Progress is updated every 500 traces for files over 10000 traces and every 100
			// traces otherwise.
			if(nTraces > 10000) kkDelay = 500;
			else kkDelay = 100;

			for (int i = 0; i < nTraces; i++)
			{
				if(++kk == kkDelay)
				{
					kk = 0;
					float v = (float) (i+1)/nTraces;
					str = "Trace: " + i + " / " + nTraces;
					statusBar.setProgressValue(v);
					statusBar.setText(str);
				}
				// With no sort IDs, row i goes to trace i, and the loop stops once the table rows
				// run out.
				if (!useID1 && !useID2)
				{
					if(i >= nRow) break;
					num++;
					saveSortValue(i, traceOffset, segyFile);
				}				
				else
				{
					int v1 = -1;
					if (useID1)
					{
						// Header byte numbers are 1-based. For the first trace with sort bytes 9
						// to 12, this reads at 3600 + 8 = 3608.
						long p = traceOffset + sortID1F - 1;
						v1 = (int) getSegyHeadValue(p, readType1, segyFile);
					}

					int v2 = -1;
					if (useID2)
					{
						long p = traceOffset + sortID2F - 1;
						v2 = (int) getSegyHeadValue(p, readType2, segyFile);
					}
					
					if(checkSortValue(v1, v2))
					{
						num++;
						saveSortValue(traceOffset, segyFile);
					}
				}
				
				// Get the sample numbers.
				segyFile.seek(traceOffset + 114);
				int nSamples = segyFile.readUnsignedShort();
				// Each trace advances by its own length: 240 header bytes plus samples times bytes
				// per sample. For example, 1500 four-byte samples move 6240 bytes.
				traceOffset += 240L + nSamples * dx;
			}

			segyFile.close();
			
			str = "Trace: " + nTraces + " / " + nTraces;
			statusBar.setProgressValue(1);
			statusBar.setText(str);
			// num counts only the traces that were written: matched rows in sort mode, or rows
			// used in order otherwise.
			JOptionPane.showMessageDialog(this, " "+num+" traces of headers have been edited", "Info", JOptionPane.INFORMATION_MESSAGE);
			statusBar.setProgressValue(0);
			statusBar.setText("");
			return;
		}
		catch (Exception e)
		{
			Debug.printStackTrace(e);
			statusBar.setProgressValue(0);
			statusBar.setText("");
			JOptionPane.showMessageDialog(this, "Error editing SEGY file.\n" + e, "Warning", JOptionPane.ERROR_MESSAGE);
		}
		finally
		{
			Debug.closeQuietly(segyFile);
		}
	}
	
	/**
	 * Values read from the headers are compared with table values truncated to int. An unused ID
	 * arrives as -1. With one ID in use, column 0 must equal that value; with both, column 0 must
	 * equal v1 and column 1 must equal v2. The first match wins.
	 */
	private boolean checkSortValue(int v1, int v2)
	{
		for (int i = 0; i < nRow; i++)
		{
			if( (v1 == -1 && v2 == (int) assciiData[i][0]) ||
				(v1 == (int) assciiData[i][0] && v2 == -1) || 
				(v1 == (int) assciiData[i][0] && v2 == (int) assciiData[i][1]))
			{
				index = i;
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Writes row index into the trace at traceOffset. Parameter i comes from column i + k,
	 * skipping the k sort-ID columns; for example, with one sort ID, the ranges 73-76 and 45-48
	 * take columns 1 and 2.
	 */
	private void saveSortValue(long traceOffset, RandomAccessFile segyFile) throws Exception
	{
		long p = 0;
		long pScaler = 0;
		int v = 0;
		int k = 0;
		
		if(useID1) k++;
		if(useID2) k++;
	
		for (int i = 0; i < nParameters; i++)
		{
			p = traceOffset + inputParameter[0][i] - 1;
			
			// Fields from byte 41 to 68 are covered by the SEG-Y elevation scaler at bytes 69-70
			// (offset 68). A nonzero scaler is written there before the value is scaled.
			if (eScaler != 10101 && (inputParameter[0][i] >= 41 && inputParameter[0][i] <= 68) ) 				
			{		
				pScaler = traceOffset + 68;				
				segyFile.seek(pScaler);	
				short el = (short) eScaler;		
				if(el != 0) segyFile.writeShort(el);
	
				// A positive scaler divides the value and a negative one multiplies by its
				// magnitude, and the int cast truncates. For example, 1234.5 with -100 stores
				// 123450.
				if(el > 0) 
				{
					v = (int) (assciiData[index][i+k]/el);
				}
				else if(el == 0) 
				{
					v = (int) assciiData[index][i+k];
				}
				else
				{
					v = (int) (-1.0*(assciiData[index][i+k]*el));
				}			
			}				
			
			else if (cScaler != 10101 && (inputParameter[0][i] >= 73 && inputParameter[0][i] <= 88) ) 				
			{		
				pScaler = traceOffset + 70;				
				segyFile.seek(pScaler);	
				short cs = (short) cScaler;		
				if(cs != 0) segyFile.writeShort(cs);
	
				if(cs > 0) 
				{
					v = (int) (assciiData[index][i+k]/cs);
				}
				else if(cs == 0) 
				{
					v = (int) assciiData[index][i+k];
				}
				else
				{
					v = (int) (-1.0*(assciiData[index][i+k]*cs));
				}			
			}
			
			else
			{
				v = (int) assciiData[index][i+k];
			}

			// A 4-byte range is written with writeInt; a 2-byte range uses writeShort, which keeps
			// the low 16 bits of v.
			segyFile.seek(p);
			
			if(inputParameter[1][i]-inputParameter[0][i] == 3) segyFile.writeInt(v);
			else segyFile.writeShort(v);
		}
	}

	/**
	 * Used only when no sort ID is set. Here k is the table row, not a column shift, and parameter
	 * i comes straight from column i. The scaling follows the same rules as the other overload.
	 */
	private void saveSortValue(int k, long traceOffset, RandomAccessFile segyFile) throws Exception
	{
		long p = 0;
		int v  = 0;
		
		for (int i = 0; i < nParameters; i++)
		{
			p = traceOffset + inputParameter[0][i] - 1;
										
			if (eScaler != 10101 && (inputParameter[0][i] >= 41 && inputParameter[0][i] <= 68) ) 				
			{		
				long pScaler = traceOffset + 68;				
				segyFile.seek(pScaler);	
				short el = (short) eScaler;		
				if(el != 0) segyFile.writeShort(el);

				if(el > 0) 
				{
					v = (int) (assciiData[k][i]/el);
				}
				else if(el == 0) 
				{
					v = (int) assciiData[k][i];
				}
				else
				{
					v = (int) (-1.0*(assciiData[k][i]*el));
				}			
			}				
			else if (cScaler != 10101 && (inputParameter[0][i] >= 73 && inputParameter[0][i] <= 88) ) 				
			{		
				long pScaler = traceOffset + 70;				
				segyFile.seek(pScaler);	
				short cs = (short) cScaler;		
				if(cs != 0) segyFile.writeShort(cs);

				if(cs > 0) 
				{
					v = (int) (assciiData[k][i]/cs);
				}
				else if(cs == 0) 
				{
					v = (int) assciiData[k][i];
				}
				else
				{
					v = (int) (-1.0*(assciiData[k][i]*cs));
				}			
			}			
			else
			{
				v = (int) assciiData[k][i];
			}
			
			segyFile.seek(p);
				
			if(inputParameter[1][i]-inputParameter[0][i] == 3) segyFile.writeInt(v);
			else segyFile.writeShort(v);
		}
	}
	
	/**
	 * Reads a big-endian value at p: type 0 is a short, 1 an int, 2 a float, 3 a double and 4 an
	 * unsigned short. Any other type returns -1, and the file pointer is left just after the
	 * value.
	 */
	private double getSegyHeadValue(long p, int type, RandomAccessFile segyFile) throws Exception
	{
		double v = -1;
		segyFile.seek(p);
		
		if(type == 0) 
		{	// Short
			v = (double) segyFile.readShort();
		}
		else if(type == 1)
		{	// Int
			v = (double) segyFile.readInt();
		}
		else if(type == 2)
		{	// Float
			v = (double) segyFile.readFloat();
		}
		else if(type == 3)
		{	// Double
			v = segyFile.readDouble();
		}
		else if(type == 4)
		{	// Unsigned Short
			v = (double) segyFile.readUnsignedShort();
		}
				
		return v;
	}

	/**
	 * Counts traces from the input file's length rather than by walking the headers, so the loop
	 * bound in medifySEGYFile depends on the first trace's size.
	 */
	public int getTraceCount()
	{
		RandomAccessFile segyFile = null;
		int nTraces = 0;

		try
		{
			segyFile = new RandomAccessFile(inputFileName, "r");
			long length = segyFile.length();
			segyFile.seek(3224);
			int dx = 4;
			if(segyFile.readShort() == 3) dx = 2;
			segyFile.seek(3714);
			// Reads the sample count from bytes 115-116 of the first trace header (3600 + 114),
			// takes 2 bytes per sample for format code 3 and 4 otherwise, and assumes equal-length
			// traces. For example, a 1000-sample trace of 4-byte samples
			// takes 240 + 4000 bytes, so 3600 + 10 × 4240 bytes gives 10 traces.
			int nSamples = segyFile.readUnsignedShort() * dx;
			// The integer division drops any bytes left after the last whole trace.
			nTraces = (int) ((length - 3600L) / (nSamples + 240));
			// Any I/O failure is shown and leaves nTraces at 0, which makes medifySEGYFile return
			// without editing.
			segyFile.close();
			segyFile = null;
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(this, "Error reading SEGY file.\n" + ex, "Warning", JOptionPane.ERROR_MESSAGE);
		}
		finally
		{
			Debug.closeQuietly(segyFile);
			segyFile = null;
		}

		return nTraces;
	}

}
