/*
 * Edits a 1-based, paged list of ASCII uphole file entries. Each entry holds a file name, a header
 * line count and column indexes for x, y, z and v. The constructor loads the saved list from the
 * default parameter file and shows entry 1. Paging, delete, load and save all go through
 * getParameters, updateData and updateInput, which copy between the text fields, the scratch
 * fields and the list. Apply stores the current page, saves the list to the default parameter file
 * and reads every file into points. It passes those to doubleData and hands the resulting
 * UpholeData array to the registered Listener.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.util.Point;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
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
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class ImportAsciiUpholeFileDialog extends JDialog
{
	private JLabel indexLabel;
	/**
	 * Current page, 1-based; a value of list.size()+1 is a new entry that is not yet stored in the
	 * list.
	 */
	private int index = 1;
	
	public String filename;
	/**
	 * These scratch fields hold the last values parsed by getParameters. updateInput uses them to
	 * prefill a page past the end of the list, so a new entry starts with the previous entry's
	 * settings.
	 */
	private int headLine = 0;
	private int xCol = 1;
	private int yCol = 2;
	private int zCol = 3;
	private int vCol = 4;
	
	private JTextField asciiFileFile;
	private JButton asciiFileBtn;
	
 	private JTextField lineTextField;
	private JTextField xColTextField;
	private JTextField yColTextField;
	private JTextField zColTextField;
	private JTextField vColTextField;

	/**
	 * Holds InputWellData entries; loadInputData replaces it with a new list, so it is never null
	 * once the constructor has run.
	 */
	private ArrayList list;
	/**
	 * Copied into every UpholeData built by the conversion methods.
	 */
	private int iunit;

	/**
	 * Only one listener is kept; a later call replaces the earlier one.
	 */
	private Listener listener;
	
	public void AddListener(Listener listener)
	{
		this.listener = listener;
	}

	public ImportAsciiUpholeFileDialog(Frame frame, int iunit) 
	{
		super(frame, true);
		this.setTitle("Input ASCII Uphole");

		// init must run first because it creates the label and text fields that updateInput writes
		// to. loadInputData must run before updateInput because updateInput reads list.size().
		init();
		addMenuBar();
		loadInputData(null);
		updateInput();
		this.iunit = iunit;
		WindowListener l = new WindowAdapter() 
		{
			public void windowClosing(WindowEvent e) 
			{
				close();

			}
		}; 
		this.addWindowListener(l);
	}
	
	private void addMenuBar()
	{
		JMenuBar mb = new JMenuBar();
		this.setJMenuBar(mb);
		
		JMenu fileMenu = new JMenu("File");
		mb.add(fileMenu);
		
		JMenuItem loadItem = new JMenuItem("Load Parameters");
		JMenuItem saveItem = new JMenuItem("Save Parameters");
		JMenuItem exitItem = new JMenuItem("Exit");
		
		fileMenu.add(loadItem);
		fileMenu.add(saveItem);
		fileMenu.addSeparator();
		fileMenu.add(exitItem);
		
		ActionListener l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				loadFile();
			}
		}; 
		loadItem.addActionListener(l);
		
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				saveFile();
			}
		}; 
		saveItem.addActionListener(l);
		
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				close();
			}
		}; 
		exitItem.addActionListener(l);
	
	}

	/**
	 * All top-level components use column 0 and are placed side by side only through their left
	 * insets. For example, the three buttons and the index label share one row at offsets 10, 55,
	 * 100 and 180.
	 */
	private void init()
	{
		Container contentPane = this.getContentPane();
		
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);

		
		ActionListener l = null;
		int row = 0;
		JButton prevBtn = new JButton("<");
		prevBtn.setToolTipText("Previous File");
		c.gridx = 0; c.gridy = row;
		c.weightx = 1; c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(prevBtn, c);
		contentPane.add(prevBtn);

		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				prevAsciiFile();
			}
		};
		prevBtn.addActionListener(l);

		
		JButton nextBtn = new JButton(">");
		nextBtn.setToolTipText("Next File");
		c.gridx = 0; c.gridy = row;
		c.weightx = 1; c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 55, 0, 10);
		layout.setConstraints(nextBtn, c);
		contentPane.add(nextBtn);
		
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				nextAsciiFile();
			}
		}; 
		nextBtn.addActionListener(l);
		
		JButton deleteBtn = new JButton("X");
		deleteBtn.setToolTipText("Remove File");
		c.gridx = 0; c.gridy = row;
		c.weightx = 1; c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 100, 0, 10);
		layout.setConstraints(deleteBtn, c);
		contentPane.add(deleteBtn);
		
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				deleteAsciiFile();
			}
		}; 
		deleteBtn.addActionListener(l);
		
		indexLabel = new JLabel(""+index);
		// row advances only here, after all four components of the first row have been placed on
		// it.
		c.gridx = 0; c.gridy = row++;
		c.weightx = 1; c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 180, 0, 10);
		layout.setConstraints(indexLabel, c);
		contentPane.add(indexLabel);

		int extraInset = 0;
		// When compareToIgnoreCase does not return 0, 50 pixels are added to the Browse button and
		// header-field offsets.
		if (FileNameManager.osName.compareToIgnoreCase("window") != 0)
			extraInset = 50;

		JLabel label = new JLabel("Input Uphole Data File (ASCII) :");
		c.gridx = 0; c.gridy = row++;
		c.weightx = 1; c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		asciiFileFile = new JTextField(16);
		c.gridx = 0; c.gridy = row;
		c.weightx = 1; c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(asciiFileFile, c);
		contentPane.add(asciiFileFile);
		
		asciiFileBtn = new JButton("Browse");
		c.gridx = 0; c.gridy = row++;
		c.weightx = 1; c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 200+extraInset, 0, 10);
		layout.setConstraints(asciiFileBtn, c);
		contentPane.add(asciiFileBtn);
		
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				getAsciiFile();
			}
		}; 
		asciiFileBtn.addActionListener(l);

		// Header line count
		TextInputPanel textPanel = new TextInputPanel ("Number of Header Lines: ", 8, 160+extraInset);
		c.gridx = 0; c.gridy = row++;
		c.weightx = 1; c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(20, 10, 0, 10);
		layout.setConstraints(textPanel, c);
		contentPane.add(textPanel);
		lineTextField = textPanel.getTextField();
 	
		
		Font font = new Font("Times", Font.BOLD, 12);
		
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
		panel.setBorder(new TitledBorder( new EtchedBorder(), 
				"Column Index in the File", TitledBorder.LEFT, 
				TitledBorder.TOP, font, Color.darkGray));
		c.gridx = 0; c.gridy = row++;
		c.weightx = 1; c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 0);
		layout.setConstraints(panel, c);
		contentPane.add(panel);

		
		// X column index
		textPanel = new TextInputPanel ("X Column : ", 8, 80);
		panel.add(textPanel);
		xColTextField = textPanel.getTextField();
 	
		// Y column index
		textPanel = new TextInputPanel ("Y Column : ", 8, 80);
		panel.add(textPanel);
		yColTextField = textPanel.getTextField();

		// Z column index
		textPanel = new TextInputPanel ("Z Column : ", 8, 80);
		panel.add(textPanel);
		zColTextField = textPanel.getTextField();

		// V column index
		textPanel = new TextInputPanel ("V Column : ", 8, 80);
		panel.add(textPanel);
		vColTextField = textPanel.getTextField();

		JButton okButton = new JButton("Apply");
		// Apply and Close share one row; the -80 and 80 left insets push them to either side of
		// the centred anchor.
		c.gridx = 0; c.gridy = row;
		c.weightx = 1; c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20, -80, 10, 0);
		layout.setConstraints(okButton, c);

		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				ok();
			}
		}; 
		okButton.addActionListener(l);
		contentPane.add(okButton);
		
		JButton closeButton = new JButton("Close");
		c.gridx = 0; c.gridy = row++;
		c.weightx = 1; c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20, 80, 10, 0);
		layout.setConstraints(closeButton, c);

		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				close();
			}
		}; 
		closeButton.addActionListener(l);
		contentPane.add(closeButton);
	}
	
	/**
	 * Puts a label and a text field in the same grid cell; the field is shifted right by the
	 * location inset so it sits after the label.
	 */
	private class TextInputPanel extends JPanel
	{
		private JTextField inputText;
		
		public TextInputPanel (String labelText, int size)
		{
			// The two-argument form uses a default offset of 30 pixels.
			this(labelText, size, 30);	
		}
		
		public TextInputPanel (String labelText, int size, int location)
		{
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			this.setLayout(layout);
						
			JLabel label = new JLabel(labelText);
			c.gridx = 0; c.gridy = 0;
			c.weightx = 1; c.weighty = 1;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 0, 0, 0);
			layout.setConstraints(label, c);
			this.add(label);
				
			inputText = new JTextField(size);
			inputText.setMinimumSize(new Dimension(100, 30));
			c.gridx = 0; c.gridy = 0;
			c.weightx = 1; c.weighty = 1;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, location, 0, 10);
			layout.setConstraints(inputText, c);
			this.add(inputText);
		}
		
		public JTextField getTextField()
		{
			return inputText;
		}

	}
		
	private void prevAsciiFile()
	{
		// Entry 1 has no previous page, so nothing happens and the fields stay as typed.
		if (index == 1) return;
		// invalid input is discarded, valid input is stored before moving
		String msg = getParameters();
		if (msg != null)
		{
			index--;
			updateInput();
			return;
		}
		updateData();
		index--;
		updateInput();
	}
		
	/**
	 * Unlike going back, moving forward refuses invalid input and shows the error, so no blank or
	 * broken page is stored before a new one opens.
	 */
	private void nextAsciiFile()
	{
		// get parameters
		String msg = getParameters();
		if (msg != null)
		{
			JOptionPane.showMessageDialog(
					this,
					msg,
			"Error",JOptionPane.ERROR_MESSAGE);
			return;
		}
		// update index data
		updateData();
		index++;
		updateInput();
	}
	
	/**
	 * Removing from the list shifts later entries down, so the same index now shows the entry that
	 * followed. On an unsaved page past the end, only the fields are cleared.
	 */
	private void deleteAsciiFile()
	{
		int n = list.size();
		if (index <= n)
		{
			list.remove(index-1);
			updateInput();
		}
		else
		{
			asciiFileFile.setText("");
			lineTextField.setText("");
			xColTextField.setText("");
			yColTextField.setText("");
			zColTextField.setText("");
			vColTextField.setText("");
		}
	}

	/**
	 * Writes the scratch fields from getParameters into the current entry, so it must follow a
	 * successful getParameters call. If index is past the end of the list, a new entry is appended
	 * at the end.
	 */
	private void updateData()
	{
		int n = list.size();
		if (index > n)
		{
			InputWellData data = new InputWellData();
			data.filename = filename;
			data.headLine = headLine;
			data.xCol = xCol;
			data.yCol = yCol;
			data.zCol = zCol;
			data.vCol = vCol;
			list.add(data);
		}
		else
		{
			InputWellData data = (InputWellData) list.get(index-1);
			data.filename = filename;
			data.headLine = headLine;
			data.xCol = xCol;
			data.yCol = yCol;
			data.zCol = zCol;
			data.vCol = vCol;
		}
	}

	private void updateInput()
	{
		indexLabel.setText(""+index);
		int n = list.size();
		// A page past the end shows a blank file name but keeps the last parsed header and column
		// values as defaults.
		if (index > n)
		{
			asciiFileFile.setText("");
			lineTextField.setText(""+headLine);
			xColTextField.setText(""+xCol);
			yColTextField.setText(""+yCol);
			zColTextField.setText(""+zCol);
			vColTextField.setText(""+vCol);
		}
		else
		{
			InputWellData data = (InputWellData) list.get(index-1);
			asciiFileFile.setText(data.filename);
			lineTextField.setText(""+data.headLine);
			xColTextField.setText(""+data.xCol);
			yColTextField.setText(""+data.yCol);
			zColTextField.setText(""+data.zCol);
			vColTextField.setText(""+data.vCol);
		}
	}
	
	
	/**
	 * Validation and storing come first so that both the saved parameter file and the loaded data
	 * include the page currently on screen.
	 */
	private void ok()
	{
		String msg = getParameters();
		if (msg != null)
		{
			JOptionPane.showMessageDialog(
					this,
					msg,
			"Error",JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		updateData();
		saveInputData(null);
		
		ArrayList data = loadData();
		// A read failure in any file has already been reported by loadData, and then nothing is
		// passed to the listener.
		if (data == null) return;
		UpholeData[] wdata = doubleData(data);
		listener.addNewUphole(wdata);
	}
	
	/**
	 * Both the Close button and the window close box come here; the dialog is disposed, not just
	 * hidden.
	 */
	private void close()
	{
		this.setVisible(false);
		this.dispose();
	}
	
		
	private void getAsciiFile()
	{
		TomoFileDialog fileDialog = new TomoFileDialog (this,
				"Load Uphole Data File", FileDialog.LOAD, "*.txt");
		String fileName = fileDialog.getFileName();	
		if (fileName == null || fileName.length() < 1) return;
		asciiFileFile.setText(fileName);
	}
	
	/**
	 * Returns null on success, or the message for the first field that fails. Each field is parsed
	 * straight into its scratch field, so fields checked before a failure are already updated. msg
	 * is set before each parse so a NumberFormatException reports that field: for example, "abc"
	 * in the Y column gives "Error: yCol is invalid".
	 */
	private String getParameters()
	{
		String msg = null;
		try	{
			msg = "Error: file name is invalid";
			filename = asciiFileFile.getText();
			// The header count may be 0, but every column index must be at least 1 because columns
			// are counted from 1.
			if (filename == null || filename.trim().length() == 0) return msg;

			msg = "Error: Num of Header Lines is invalid";
			headLine = Integer.parseInt(lineTextField.getText());
			if (headLine < 0) return msg;

			msg = "Error: xCol is invalid";
			xCol = Integer.parseInt(xColTextField.getText());
			if (xCol <= 0) return msg;

			msg = "Error: yCol is invalid";
			yCol = Integer.parseInt(yColTextField.getText());
			if (yCol <= 0) return msg;

			msg = "Error: zCol is invalid";
			zCol = Integer.parseInt(zColTextField.getText());
			if (zCol <= 0) return msg;

			msg = "Error: vCol is invalid";
			vCol = Integer.parseInt(vColTextField.getText());
			if (vCol <= 0) return msg;

		} catch(Exception e) {
			return msg;	
		}
		return null;
	}
	
	/**
	 * Reads every entry's file, in list order, into one inner list of Point per entry. The first
	 * error closes the reader, shows the file name and returns null, discarding the entries read
	 * so far.
	 */
	private ArrayList loadData()
	{
		ArrayList wList = new ArrayList();
		InputWellData data = null;
		String line = null;
		float x = 0, y = 0, z = 0, v = 0;
		BufferedReader reader = null;
		
		int n = list.size();
		try {
			for (int i = 0; i<n; i++)
			{
				ArrayList well = new ArrayList();
				data = (InputWellData) list.get(i);
				
				// The largest column index is the number of tokens each line must supply. For
				// example, with columns 1, 2, 3 and 5, max is 5: a line with 4 tokens is skipped,
				// and token 4 is read but not used.
				int max = Math.max(data.xCol, data.yCol);
				max = Math.max(max, data.zCol);
				max = Math.max(max, data.vCol);
				
				reader = new BufferedReader(
						new FileReader(data.filename));
				
				// Header lines are consumed without being examined; a file shorter than headLine
				// just ends up with no points.
				for (int j = 0; j<data.headLine; j++)
					line = reader.readLine();
				
				while ((line = reader.readLine()) != null)
				{
					StringTokenizer tokenizer = new StringTokenizer(line);
					if (tokenizer.countTokens() < max) continue;
					// Tokens are matched in an else-if chain, so if two column indexes are equal
					// only the first matching coordinate takes the token. The other coordinate
					// keeps its value from the previous line, or 0 on the first line.
					for (int j=1; j<=max; j++)
					{
						String token = tokenizer.nextToken();
						if (j == data.xCol)
						{
							x = Float.parseFloat(token);
						}
						else if (j == data.yCol)
						{
							y = Float.parseFloat(token);
						}
						else if (j == data.zCol)
						{
							z = Float.parseFloat(token);
						}
						else if (j == data.vCol)
						{
							v = Float.parseFloat(token);
						}
					}
					// Any value that fails Float.parseFloat throws and aborts the whole load, not
					// just this line.
					well.add(new Point(x, y, z, v));
				}
				reader.close();
				wList.add(well);
			}
		} catch (Exception e) {
			Debug.printStackTrace(e);
			Debug.closeQuietly(reader);
			JOptionPane.showMessageDialog(
					this,
					"Error: To load uophole file.\n"+
					data.filename + "\n" + e.getMessage(),
			"Error",JOptionPane.ERROR_MESSAGE);
			return null;
		}
		return wList;
	}

   /**
    * One page of the dialog; column indexes are 1-based token positions within a
    * whitespace-separated line.
    */
   private class InputWellData
   {
	  	String filename;
		int headLine;
		int xCol;
		int yCol;
		int zCol;
		int vCol;
   }
   
   private void loadFile()
   {
		TomoFileDialog fileDialog = new TomoFileDialog (this,
				"Load Uphole Parameters", FileDialog.LOAD, "*importuphole*.parm");
		String fileName = fileDialog.getFileName();	
		if (fileName == null || fileName.length() < 1) return;
	   loadInputData(fileName);
	   updateInput();
   }
   
   /**
    * The file format is a count line, then for each entry a file-name line and a line of five
    * integers: header count and x, y, z, v columns. Any read or parse error is ignored, and the
    * entries read before it stay in the list. A missing, unreadable or directory path, or a null
    * default name, leaves the list empty.
    */
   private void loadInputData(String fileName)
   {
		list = new ArrayList();
		if (fileName == null)
			fileName = FileNameManager.getFileName("_picker_importuphole.parm");
		if (fileName == null) return;
	   	
		File file = new File(fileName);
		if (!file.exists() || !file.canRead() || file.isDirectory()) return;
		
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String line;

			line = reader.readLine();
			// Leading and trailing spaces around the count and file names are removed, so paths
			// with such spaces do not survive a reload.
			line = line.trim();
			// Number of entries
			int n = Integer.parseInt(line);
			for (int i=0; i<n; i++)
			{
				InputWellData data = new InputWellData();
				
				line = reader.readLine();
				data.filename = line.trim();
				
				line = reader.readLine();
				StringTokenizer tokenizer = new StringTokenizer(line);
				data.headLine = Integer.parseInt(tokenizer.nextToken());
				data.xCol = Integer.parseInt(tokenizer.nextToken());
				data.yCol = Integer.parseInt(tokenizer.nextToken());
				data.zCol = Integer.parseInt(tokenizer.nextToken());
				data.vCol = Integer.parseInt(tokenizer.nextToken());
				list.add(data);
			}
			reader.close();
		} catch (Exception e) {
			Debug.closeQuietly(reader);
		}
   }
   
   /**
    * The current page is validated before the save dialog is shown. It is written into the list
    * only after a file name is chosen, so cancelling leaves the list unchanged.
    */
   private void saveFile()
   {
	   String msg = getParameters();
	   if (msg != null)
	   {
	       JOptionPane.showMessageDialog(this,
				msg,
				"Error",JOptionPane.ERROR_MESSAGE);
		   return;
	   }

       TomoFileDialog fileDialog = new TomoFileDialog (this,
               "Save Uphole Parameters", FileDialog.SAVE, "*importuphole*.parm");
       String fileName = fileDialog.getFileName();
       if (fileName == null || fileName.length() < 1) return;
       updateData();
       saveInputData(fileName);
   }
   
   /**
    * With a null name, writes to the default file that the constructor reads. The output matches
    * loadInputData's format, for example "2", "a.txt", "1  1  2  3  4", "b.txt", "0  1  2  3  5".
    */
   private void saveInputData(String fileName)
   {
	   	if (fileName == null)
	   		fileName = FileNameManager.getFileName("_picker_importuphole.parm");
		if (fileName == null) return;

		try {
	        	
			PrintWriter writer = new PrintWriter(
				    new BufferedWriter(new FileWriter(fileName)));
	        	
			int n = list.size();
			writer.println(n);
			for (int i=0; i<n; i++)
			{
				InputWellData data = (InputWellData) list.get(i);
				writer.println(data.filename);
				writer.println(data.headLine+"  "+
							   data.xCol+"  "+
							   data.yCol+"  "+
							   data.zCol+"  "+
							   data.vCol);
			}
			writer.flush();
			writer.close();
		} catch (Exception e) {
			Debug.printStackTrace(e);
			JOptionPane.showMessageDialog(
					this,
					"Error: To save parameter file.\n"+
					fileName + "\n" + e.getMessage(),
			"Error",JOptionPane.ERROR_MESSAGE);
		}
   }
   
   /**
    * Receives one UpholeData per list entry, with id numbers 1, 2, 3 and so on in list order.
    */
   public interface Listener
   {
	   public void addNewUphole(UpholeData[] wdata);
   }
   
   /**
    * Copies each entry's points unchanged and computes its x, y and z bounds. The bounds start at
    * opposite infinities, so an entry with no points keeps x1 = +infinity and x2 = -infinity.
    */
   private UpholeData[] originalData(ArrayList wList)
   {
		int n = wList.size();
		UpholeData[] wdata = new UpholeData[n];

		for (int i=0; i<n; i++)
		{
			ArrayList well = (ArrayList) wList.get(i);
			int np = well.size();
			wdata[i] = new UpholeData();
			wdata[i].iunit = iunit;
			wdata[i].id = i+1;
			wdata[i].np = np;
			wdata[i].points = new Point[np];
			
			wdata[i].x1 = Float.POSITIVE_INFINITY;
			wdata[i].x2 = Float.NEGATIVE_INFINITY;
			wdata[i].y1 = Float.POSITIVE_INFINITY;
			wdata[i].y2 = Float.NEGATIVE_INFINITY;
			wdata[i].z1 = Float.POSITIVE_INFINITY;
			wdata[i].z2 = Float.NEGATIVE_INFINITY;

			for (int j = 0; j<np; j++)
			{
				Point p = (Point) well.get(j); 
				
				wdata[i].points[j] = p;
				
				if (wdata[i].x1 > p.x) wdata[i].x1 = p.x;
				if (wdata[i].x2 < p.x) wdata[i].x2 = p.x;
				if (wdata[i].y1 > p.y) wdata[i].y1 = p.y;
				if (wdata[i].y2 < p.y) wdata[i].y2 = p.y;
				if (wdata[i].z1 > p.z) wdata[i].z1 = p.z;
				if (wdata[i].z2 < p.z) wdata[i].z2 = p.z;
			}
		}
		return wdata;
   }
	
   
   // Resamples each well at unit depth steps by linear interpolation
   private UpholeData[] gridData(ArrayList wList)
   {
		// Takes the depth range from the first and last points, so it expects points in ascending
		// depth order. Each well needs at least one point for get(0) to succeed.
		int n = wList.size();
		UpholeData[] wdata = new UpholeData[n];

		for (int i=0; i<n; i++)
		{
			ArrayList well = (ArrayList) wList.get(i);
			int np = well.size();
			Point p1 = (Point)well.get(0);
			Point p2 = (Point)well.get(np-1);
			float z1 = p1.z;
			float z2 = p2.z;
			
			ArrayList griddata = new ArrayList();
			int step = 0;
			// startJ keeps the interval search moving forward: the next depth starts at the
			// interval where the previous one was found, not at the start.
			int startJ = 1;
			
			while (true)
			{
				// For example, with z1 = 0 and z2 = 2.5, the depths 0, 1 and 2 are sampled and 3
				// ends the loop. A depth that falls in no interval adds no point.
				float z = z1  + 1.0f*step++;
				if ( z > z2) break;
				for (int j=startJ; j<np; j++)
				{
					p1 = (Point)well.get(j-1);
					p2 = (Point)well.get(j);
					if (p1.z <= z && z <= p2.z)
					{
						// x, y and v are scaled by the depth fraction. For example, between z 0
						// with v 1000 and z 1.5 with v 1600, depth 1 gives 1000 + 1 * 600 / 1.5 =
						// 1400.
						float x =  p1.x + (z-p1.z)*(p2.x-p1.x)/(p2.z-p1.z);
						float y =  p1.y + (z-p1.z)*(p2.y-p1.y)/(p2.z-p1.z);
						float v =  p1.v + (z-p1.z)*(p2.v-p1.v)/(p2.z-p1.z);
						griddata.add(new Point(x, y, z, v));
						startJ = j;
						break;
					}
				}	
			}
			
			np = griddata.size();
			wdata[i] = new UpholeData();
			wdata[i].iunit = iunit;
			wdata[i].id = i+1;
			wdata[i].np = np;
			wdata[i].points = new Point[np];
			
			wdata[i].x1 = Float.POSITIVE_INFINITY;
			wdata[i].x2 = Float.NEGATIVE_INFINITY;
			wdata[i].y1 = Float.POSITIVE_INFINITY;
			wdata[i].y2 = Float.NEGATIVE_INFINITY;
			wdata[i].z1 = Float.POSITIVE_INFINITY;
			wdata[i].z2 = Float.NEGATIVE_INFINITY;

			for (int j = 0; j<np; j++)
			{
				Point p = (Point) griddata.get(j); 
				
				wdata[i].points[j] = p;
				
				if (wdata[i].x1 > p.x) wdata[i].x1 = p.x;
				if (wdata[i].x2 < p.x) wdata[i].x2 = p.x;
				if (wdata[i].y1 > p.y) wdata[i].y1 = p.y;
				if (wdata[i].y2 < p.y) wdata[i].y2 = p.y;
				if (wdata[i].z1 > p.z) wdata[i].z1 = p.z;
				if (wdata[i].z2 < p.z) wdata[i].z2 = p.z;
			 }
		}
		return wdata;
   }
   
   
   // Each point is followed by a copy at the next point's depth, giving a stepped velocity profile
   private UpholeData[] doubleData(ArrayList wList)
   {
 		int n = wList.size();
 		UpholeData[] wdata = new UpholeData[n];

 		for (int i=0; i<n; i++)
 		{
 			ArrayList well = (ArrayList) wList.get(i);
 			int np = well.size();
 			
 			wdata[i] = new UpholeData();
 			wdata[i].iunit = iunit;
 			wdata[i].id = i+1;
 			// The output holds two points for each input point, and the bounds are taken only from
 			// the input points.
 			wdata[i].np = np*2;
 			wdata[i].points = new Point[np*2];
  			
 			wdata[i].x1 = Float.POSITIVE_INFINITY;
 			wdata[i].x2 = Float.NEGATIVE_INFINITY;
 			wdata[i].y1 = Float.POSITIVE_INFINITY;
 			wdata[i].y2 = Float.NEGATIVE_INFINITY;
 			wdata[i].z1 = Float.POSITIVE_INFINITY;
 			wdata[i].z2 = Float.NEGATIVE_INFINITY;

 			for (int j = 0; j<np; j++)
 			{
 				Point p = (Point) well.get(j);
 				if (wdata[i].x1 > p.x) wdata[i].x1 = p.x;
 				if (wdata[i].x2 < p.x) wdata[i].x2 = p.x;
 				if (wdata[i].y1 > p.y) wdata[i].y1 = p.y;
 				if (wdata[i].y2 < p.y) wdata[i].y2 = p.y;
 				if (wdata[i].z1 > p.z) wdata[i].z1 = p.z;
 				if (wdata[i].z2 < p.z) wdata[i].z2 = p.z;

 				wdata[i].points[j*2] = p;

				// The last point is repeated unchanged. For example, inputs (z 0, v 1000) and (z
				// 10, v 1500) become (0,1000), (10,1000), (10,1500), (10,1500).
				if (j == np-1)
					wdata[i].points[j*2+1] = p;
				else
				{
					Point pp = (Point) well.get(j+1);
					// Keeps this point's x, y and velocity, and takes only the depth from the next
					// point.
					wdata[i].points[j*2+1] = new Point(p.x, p.y, pp.z, p.v);
				}
				
 			 }
 		}
 		return wdata;
   }
}
